/*
 * Builds a yearly statistics tab for one transplant unit. analyze() queries deceased-donor,
 * imported-kidney, kidney-transplant and waiting-list records for the year in arStr, tallies them
 * into hashtables and sorted StatusData lists held in fields, and paintComponent draws those
 * fields as text columns on a black background. The year combo box and the constructor set mode 1
 * and run analyze(); the "Väntelistan just nu" button runs analyzeVLcurrentDate(), which fills
 * vlNow and sets mode 2 so painting shows the current waiting list instead. Inside analyze() the
 * per-organ offer methods need ADidx from the donor loop, makeOrganArray() needs their results,
 * and analyzeVL() writes into the njurTxData object that analyzeNjurTx() creates, so that call
 * order must be kept. Missing-data remarks gathered in notes are shown in one dialog at the end of
 * analyze().
 */
package ismart.tx;

import ismart.admin.CodeSystemPanel;
import ismart.app.App;
import ismart.app.StatFunc;
import ismart.coord.OfferPanel;
import ismart.coord.OfferRecord2;
import ismart.coord.OrganAllocPanel;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import obdeRio.TextInputDialog;
import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasPanel;

import obderio.date;
import obderio.db;
import obderio.gui;
import obderio.math;

/**
 * Of the listener methods, actionPerformed forwards to rasPanel and the item, list-selection and
 * key handlers do nothing; the year menu and the current-waiting-list button react through the
 * lambdas added in the constructor.
 */
public class StatistikTotalt extends rasPanel implements ActionListener, ItemListener, ListSelectionListener, KeyListener
{
	private static final long serialVersionUID=2642573961027666805L;
	
	/**
	 * Result set of deceased donors from the last analyze(); makeNote and makeTrace read "id" and
	 * "anv" from it by row index, so the row numbers they get must come from this set and not from
	 * the local descriptors in analyzeNjurTx or analyzeVL.
	 */
	rasDataDescriptor datadesc=null;
	
	/**
	 * Stays false until the constructor has run its first analyze(); paintComponent returns at
	 * once while it is false, so the repaint issued inside that first analyze() draws nothing.
	 */
	boolean init=false;
	/**
	 * Four-character year used in the LIKE filters of analyze(), in the headings and in
	 * makeYearStart/makeYearEnd.
	 */
	String arStr="";
	String notes="";
	/**
	 * 1 draws the yearly summary, 2 draws the current waiting list through drawVLnow.
	 */
	int mode;
	
	Hashtable<String,int[]> ADhash=null;  // per sjukhus: faktiska, aktuella
	/**
	 * Keyed by a death-cause code built in analyze(); slot 0 counts actual donors with that code.
	 */
	Hashtable<String,int[]> ADdiagnos = null;
	/**
	 * Keyed by "A", "O", "AB", "B" or whatever other text the blgr column holds (including ""),
	 * slot 0 counts donors.
	 */
	Hashtable<String,int[]> ADblodgr = null;
	/**
	 * Keyed by unit name; ten slots filled by the offer analyses: 0 kidney, 1 pancreas, 2 liver, 3
	 * liver segment, 4 islets, 5 heart, 6 lungs, 7 multi, 8 heart valves.
	 */
	Hashtable<String,int[]> ADorganexport = null;
	/**
	 * Keyed by the source unit name from analyzeImportNjurar; slot 0 counts kidneys received from
	 * it.
	 */
	Hashtable<String,int[]> ADnjurimports = null;
	/**
	 * Keyed by the relation text of living donors; slot 0 is the count.
	 */
	Hashtable<String,int[]> LDslakt = null;
	/**
	 * Keyed by county text of the recipient; slot 0 counts transplants with one donor type, slot 1
	 * the other, as set in analyzeNjurTx.
	 */
	Hashtable<String,int[]> Hemlan = null;
	
	/**
	 * Each list holds one StatusData per key of the matching hashtable, sorted by tot with
	 * hospComp; paintComponent walks the list for row order and looks the counts up in the
	 * hashtable.
	 */
	ArrayList<StatusData> ADarray=null;
	ArrayList<StatusData> ADdiagnArray=null;
	ArrayList<StatusData> ADorgexpArray=null;
	ArrayList<StatusData> ADnjurImportArray=null;
	ArrayList<StatusData> LDslaktArray=null;
	ArrayList<StatusData> HemlanArray=null;
	/**
	 * Row 0 counts actual (faktiska) donors, row 1 current (aktuella) ones; the six columns come
	 * from the position of the first 'J' in beslut_grund, with column 5 as the fallback.
	 */
	int [][] ADinstallning=null;
	int ADman=0;
	int ADkvinna=0;
	int ADokant=0;
	/**
	 * Actual donors whose DCD field starts with 'J'.
	 */
	int ADdcd=0;
	ArrayList<Integer>ADage=null;
	/**
	 * Row numbers in datadesc of the actual donors; the organ offer analyses loop over these rows
	 * alone.
	 */
	ArrayList<Integer>ADidx=null;
	ArrayList<Float>ADkdri=null;
	
	NjurTxData njurTxData=null;
	VLnowData vlNow=null;
	
	StatDataBas mData=new StatDataBas();
	rasDB mAvskrivna, mNoOrgansTx, mAvbrutenOp;
	JComboBox<String> arsMenu;
	JCheckBox allUsers;
	JButton nowVL;
	
	/**
	 * Sizes the panel to the tab, builds the control row, adds and selects the tab, then runs the
	 * first analysis before enabling painting.
	 */
	public StatistikTotalt(JTabbedPane flik) 
	{
		super(0,0,flik.getWidth(),flik.getHeight(),null,null,'n',null,flik);
		panelType="ArsStatistik";
		
		// The first four characters of date.today() are taken as the default year.
		arStr=date.today().substring(0,4);
		mode=1;
		
		super.makeGUI();
			
		int x=35;
		arsMenu = gui.makeJComboBox(x, 2, 100, 18, App.mF10, false,true,this,null,null);
		arsMenu.setMaximumRowCount(30);
		arsMenu.addItem(arStr);
		// Decrement happens before adding, so the menu runs from the current year down to 2015:
		// with 2024 it adds 2023 first and stops after adding 2015, when ar has become 2015.
		for ( int ar = Integer.parseInt(arStr); ar>2015; ) 
			arsMenu.addItem(String.valueOf(--ar));
		gui.adjustJComboBoxWidth(arsMenu);
		// Setting mode back to 1 leaves the current-waiting-list view when another year is chosen,
		// and arStr must be updated before analyze() reads it.
		arsMenu.addActionListener(e -> {
			mode=1;
			arStr = (String) arsMenu.getSelectedItem();
			analyze();
		});
		
		// x is advanced past each control so the checkbox and button sit 10 pixels to the right of
		// the previous one.
		allUsers = gui.makeJCheckBox("Visa saknade data för alla användare", x+=arsMenu.getWidth()+10, 3, -1, 16, App.mF9, true, this, null, null);
		
		nowVL = gui.makeJButton("Väntelistan just nu", x+=allUsers.getWidth()+10, 2, 190, 18, App.mF10, true, this,null, null);
		nowVL.addActionListener(e -> {
			analyzeVLcurrentDate(); 
		});

		// getText(1) supplies the tab title in the current language.
		flik.addTab(getText(1), null, this, "");
		flik.setSelectedIndex(flik.getTabCount()-1);
		analyze();

		// Set only after the first analyze() so the panel is painted once all fields exist.
		init=true;
		repaint();
	}
	
	/**
	 * Draws a grey 25-pixel strip behind the controls and a black area below it, then either the
	 * current waiting list (mode 2) or the yearly layout. The layout uses column cursors col1Y,
	 * col2Y and col3Y that remember the lowest y drawn in each column, so later sections start 30
	 * pixels under the taller neighbour. Any exception stops drawing at that point and its text is
	 * passed to db.message.
	 */
	@Override
	protected void paintComponent(Graphics g)
	{
		if(!init) return;
		
		try {
			g.setColor(new Color(188,188,188));
			g.fillRect(0,0,this.getWidth(), 25);
			this.updateUI();
			
			g.setColor(Color.BLACK);
			g.fillRect(0,25,this.getWidth(),this.getHeight());
			g.setFont(App.mF10b);
			g.setColor(Color.WHITE);

			if(mode==2) {
				drawVLnow(g);
				return;
			}
			
			int avdX=20;
			int avdY=60;
			int col1Y=60;
			int col2Y=60;
			int col3Y=60;
			
			// The deceased-donor block is drawn when ADarray has rows and matches ADhash in size,
			// which holds when both come from the same analyze() run.
			int z = ADarray!=null ? ADarray.size():0;	
			if(z>0 && z==ADhash.size()) {
							
				// Avlidna donatorer
				
				int x=avdX;
			    int y=avdY;			    			    
				g.drawString("AVLIDNA DONATORER",avdX,avdY);
				
				String [] strs = new String[z];
				for(int i=0;i<z;i++) strs[i]=ADarray.get(i).fullname;
				// Name column width is the widest hospital text plus 25 pixels; the three count
				// columns then start at maxX, maxX+50 and maxX+100.
				int maxX = gui.findLongestText(strs, App.mF10b) +25;
				
				y+=15;
				g.setFont(App.mF9b);
				g.drawString("faktiska", x+maxX-15, y);
				g.drawString("aktuella", x+maxX+35, y);
				g.drawString("totalt", x+maxX+90, y);
				g.setFont(App.mF10b);
				
				int t1=0;
				int t2=0;
				y+=15;
				for(int i=0;i<z;i++) {
					StatusData itm = ADarray.get(i);
					int[] d = ADhash.get(itm.name);
					// Hospitals with rows in the year but neither an actual nor a current donor
					// keep their place in ADarray and are skipped here.
					if(d[0]+d[1]==0)
						continue;
					String fullname  = itm.fullname;
					x=20;
					g.drawString(fullname, x, y);
					g.drawString(String.valueOf(d[0]), x+=maxX, y);
					String s = String.valueOf(d[1]);
					g.drawString(s, x+=50, y);
					String s1 = String.valueOf(d[0]+d[1]);
					g.drawString(s1, x+=50, y);
					
					t1+=d[0];
					t2+=d[1];
					y+=16;
				}
				x=20;
				g.drawString("TOTALT", x, y);
				g.drawString(String.valueOf(t1), x+=maxX, y);
				String s = String.valueOf(t2);
				g.drawString(s, x+=50, y);
				String s1 = String.valueOf(t1+t2);
				g.drawString(s1, x+=50, y);
				
				// col1Y now marks the TOTALT line, so the DCD line is placed 30 pixels below it.
				col1Y=y;
				
				int dcdX=avdX;
				int dcdY=col1Y+30;
				
				// DCD
				
				String s2 = "DCD n=" + String.valueOf(ADdcd);		
				g.drawString(s2, x=dcdX, y=dcdY);
				col1Y=y;
				float m = math.medelF(ADkdri);
				float median = math.medianF(ADkdri);
				// The KDRI line is drawn when the mean or the median is above zero.
				if(m>0 || median>0)
					g.drawString("KDRI:   medel="+  db.floatToString(m,2)  +   "   median= " + db.floatToString(median,2), x+70,y);
				
				// Donationsregistrering
				
				int insX=avdX+340;
			    int insY=avdY+15;
			   
			    g.drawString("Den avlidnes inställning till organdonation känd via:",x=insX,y=insY);
			    int txtlen = gui.findTextLength("Aktuella donatorer:", App.mF10b);
			    
			    y+=15;
			    // Each printInstallning call draws a header and returns the x for the next header
			    // and the x where that header's counts are centred; x1 to x5 keep those centres.
			    int xx[]=printInstallning("Donationskort",x+=txtlen+30,y, App.mF10b,g);
			    int x1=xx[1];
			    xx=printInstallning("Donationsregistret",xx[0],y,App.mF10b,g);
			    int x2=xx[1];
			    xx=printInstallning("Muntligt/tolkning",xx[0],y,App.mF10b,g);
			    int x3=xx[1];
			    xx=printInstallning("Förmodat samtycke",xx[0],y,App.mF10b,g);
			    int x4=xx[1];
			    xx=printInstallning("Okänt",xx[0],y,App.mF10b,g);
			    int x5=xx[1];
			    
			    y+=15;
			    g.drawString("Faktiska donatorer:", insX+15, y);
			    // Header and slot do not line up one to one: Donationskort shows slot 1,
			    // Donationsregistret slot 0, Muntligt/tolkning the sum of slots 2 and 3, Förmodat
			    // samtycke slot 4 and Okänt slot 5.
			    g.drawString(String.valueOf(ADinstallning[0][1]), x1, y);
			    g.drawString(String.valueOf(ADinstallning[0][0]), x2, y);
			    g.drawString(String.valueOf(ADinstallning[0][2]+ADinstallning[0][3]), x3, y);
			    g.drawString(String.valueOf(ADinstallning[0][4]), x4, y);
			    g.drawString(String.valueOf(ADinstallning[0][5]), x5, y);
			    
			    y+=15;
			    g.drawString("Aktuella donatorer:", insX+15, y);
			    g.drawString(String.valueOf(ADinstallning[1][1]), x1, y);
			    g.drawString(String.valueOf(ADinstallning[1][0]), x2, y);
			    g.drawString(String.valueOf(ADinstallning[1][2]+ADinstallning[1][3]), x3, y);
			    g.drawString(String.valueOf(ADinstallning[1][4]), x4, y);
			    g.drawString(String.valueOf(ADinstallning[1][5]), x5, y);
			   								    
				// Donationsorsak

			    y+=30;
			    int orsX=insX;
			    int orsY=y;
				
			    x=orsX;
		    	// The remaining sections of this block (organ table, blood group, sex and age) are
		    	// nested in this test, so they appear only when at least one death cause was
		    	// recorded.
		    	z = ADdiagnArray.size();
		    	if(z>0) {
			    
				    strs = new String[z];	
				    for(int i=0;i<z;i++) strs[i]=ADdiagnArray.get(i).fullname;
					maxX = gui.findLongestText(strs, App.mF10b)+25;
					
					g.drawString("Orsak till total hjärninfarkt:", x, y);
				
					t1=0;
					for(int i=0;i<z;i++) {
						StatusData itm = ADdiagnArray.get(i);
						String ps = itm.fullname;
						// Label falls back from the code text to the raw key, and to "Uppgift
						// saknas" when the key itself is empty, which happens when both doddiagn
						// and dodsorsak were empty.
						if(ps.length()==0)
							ps = itm.name;
						if(ps.length()==0)
							ps = "Uppgift saknas";
						
						y+=15;
						g.drawString(ps, x+15, y);
						g.drawString(String.valueOf(itm.tot), x+30+maxX, y);
						t1+=itm.tot;
					}	
					y+=15;
					g.drawString("TOTALT", x+15, y);
					g.drawString(String.valueOf(t1), x+30+maxX, y);
					col2Y=y;
				
			    	// The organ table starts 300 pixels right of the cause list with its heading
			    	// on the same line.
			    	int expX=orsX+300;
			    	int expY=orsY;
			    	
					// Donerade organ
					
					z = ADorgexpArray!=null ? ADorgexpArray.size() : 0;
					if(z>0) {
						y=expY;
						x=expX;
		
						strs = new String[z];
						for(int i=0;i<z;i++) strs[i]=ADorgexpArray.get(i).name;
						maxX = gui.findLongestText(strs, App.mF10b)+25;
						
						g.drawString("Donerade organ fördelades enligt nedan:" , expX, y);
						
						y+=20;
								
						// Header order differs from the slot order of ADorganexport: the rows
						// below map headers to slots 0, 1, 2, 3, 5, 6, 7, 4 and 8.
						String[] ss = {"Njure",  "Pankr",  "Lever",  "-segm",  "Hjärta",  "Lungor",  "Multi",  "Pa-öar",  "Hj-klaffar"};
						int[][] xpos=new int[ss.length][2];
						
						// xpos[i][0] is a header's left edge and xpos[i][1] its pixel width; each
						// header starts 15 pixels after the previous one ends, and counts are
						// drawn at left + width/2 - 5 to sit roughly centred under it.
						xpos[0][0] = x + maxX+20;
						
						for(int i=0;i<xpos.length;i++) {
							xpos[i][1] = gui.findTextLength(ss[i], App.mF10b);
							if(i>0)
								xpos[i][0] = xpos[i-1][0] + xpos[i-1][1] + 15;
							g.drawString(ss[i], xpos[i][0], y);
						}
	
						int njTot = 0;
						int levTot = 0;
						int segmTot = 0;
						int pancrTot = 0;
						int isletTot = 0;
						int hjartTot = 0;
						int klaffTot = 0;
						int lungTot = 0;
						int multiTot = 0;
									
						for(int i=0;i<z;i++) strs[i]=ADorgexpArray.get(i).name;
						maxX = gui.findLongestText(strs, App.mF10b)+25;
						for(int i=0;i<z;i++) {
							StatusData itm = ADorgexpArray.get(i);
							if(itm==null)
								continue;
							// Units present in the sorted list but missing from the hashtable are
							// skipped.
							if(!ADorganexport.containsKey(itm.name))
								continue;
							int[] dd = ADorganexport.get(itm.name);
							if(dd!=null) {
								String name = itm.name;
								y+=15;
								g.drawString(name, expX+15, y);
								g.drawString(String.valueOf(dd[0]), xpos[0][0]+xpos[0][1]/2-5, y);
								g.drawString(String.valueOf(dd[1]), xpos[1][0]+xpos[1][1]/2-5, y);
								g.drawString(String.valueOf(dd[2]), xpos[2][0]+xpos[2][1]/2-5, y);
								g.drawString(String.valueOf(dd[3]), xpos[3][0]+xpos[3][1]/2-5, y);
								g.drawString(String.valueOf(dd[5]), xpos[4][0]+xpos[4][1]/2-5, y);
								
								g.drawString(String.valueOf(dd[6]), xpos[5][0]+xpos[5][1]/2-5, y);
								g.drawString(String.valueOf(dd[7]), xpos[6][0]+xpos[6][1]/2-5, y);
								g.drawString(String.valueOf(dd[4]), xpos[7][0]+xpos[7][1]/2-5, y);
								g.drawString(String.valueOf(dd[8]), xpos[8][0]+xpos[8][1]/2-5, y);
								
								// Totals are summed per slot, and each is drawn under the same
								// header as its row values, e.g. islets from slot 4 under
								// "Pa-öar".
								njTot+=dd[0];
								levTot+=dd[2];
								segmTot+=dd[3];
								pancrTot+=dd[1];
								isletTot+=dd[4];
								hjartTot+=dd[5];
								klaffTot+=dd[8];
								lungTot+=dd[6];
								multiTot+=dd[7];
							}
						}
						
						y+=15;
						g.drawString("TOTALT", expX+15, y);
						g.drawString(String.valueOf(njTot), xpos[0][0]+xpos[0][1]/2-5, y);
						g.drawString(String.valueOf(pancrTot), xpos[1][0]+xpos[1][1]/2-5, y);
						g.drawString(String.valueOf(levTot), xpos[2][0]+xpos[2][1]/2-5, y);
						g.drawString(String.valueOf(segmTot), xpos[3][0]+xpos[3][1]/2-5, y);
						g.drawString(String.valueOf(hjartTot), xpos[4][0]+xpos[4][1]/2-5, y);
						g.drawString(String.valueOf(lungTot), xpos[5][0]+xpos[5][1]/2-5, y);
						g.drawString(String.valueOf(multiTot), xpos[6][0]+xpos[6][1]/2-5, y);
						g.drawString(String.valueOf(isletTot), xpos[7][0]+xpos[7][1]/2-5, y);
						g.drawString(String.valueOf(klaffTot), xpos[8][0]+xpos[8][1]/2-5, y);	
					}
					col3Y=y;
								
					int blgrX=orsX;
					// The blood-group row starts 30 pixels below whichever of the cause list and
					// organ table ends lower.
					int blgrY=(col2Y>col3Y? col2Y:col3Y)+30;
							
					x=blgrX;
					y=blgrY;
					g.drawString("Donatorns blodgrupp", x, y);
					// Fixed display order; other keys in ADblodgr, such as "" for a missing group,
					// are not shown, and a group with no donors gets its label with no count.
					strs=new String[] {"A","O","AB","B"};
					for(int i=0;i<strs.length;i++) {
						String ps=strs[i];
						y+=15;
						g.drawString(ps, x+25, y);
						int[] d = ADblodgr.get(ps);
						if(d!=null)
							g.drawString(String.valueOf(d[0]), x+65, y);
					}
					
					int sexX=blgrX+150;
					int sexY=blgrY;
	
					x=sexX;
					y=sexY;
					g.drawString("Donatorns kön", x, y);
					
					String ps="Kvinna";
					maxX = gui.findTextLength(ps, App.mF10b);
					y+=15;
					g.drawString(ps, x+15, y);
					g.drawString(String.valueOf(ADkvinna), x+45+maxX, y);
					
					y+=15;
					g.drawString("Man", x+15, y);
					g.drawString(String.valueOf(ADman), x+45+maxX, y);
					
					// The "Saknas" row is added when at least one donor had no recognisable sex.
					if(ADokant>0) {
						y+=15;
						g.drawString("Saknas", x+15, y);
						g.drawString(String.valueOf(ADokant), x+45+maxX, y);										
					}
		
					int ageX=sexX+140;
					int ageY=sexY;
					
					// n is the number of donors with a parsed age, which can be lower than the
					// number of actual donors.
					s2 = "Donatorns ålder n=" +  String.valueOf(ADage.size());
					x=ageX;
					y=ageY;
					g.drawString(s2, ageX, ageY);
													
					maxX = gui.findTextLength("Median:", App.mF10b);
	
					y+=15;
					g.drawString("Medel:",x+15,y);
					g.drawString(String.valueOf(math.medel(ADage)) + " år",x+15+maxX+15,y);
					
					y+=15;
					g.drawString("Median:",x+15,y);
					ps = String.valueOf(math.median(ADage)) + " år  ("
						  + String.valueOf((int)math.min(ADage)) +"-"+ String.valueOf((int)math.max(ADage)) + ")";			
					g.drawString(ps,x+15+maxX+15,y);
					
					col2Y=y;
				}
			}
				
			// Imported kidneys go below the DCD line when the donor block was drawn, otherwise
			// below y=60.
			int impX=avdX;
			int impY=col1Y+30;
			
			// Njurar som importerats och använts
			
		    if(ADnjurImportArray.size()>0) {
		    	int x=impX;
				int y=impY;
				
				g.drawString("NJURAR SOM ERHÅLLITS FRÅN ANDRA CENTRA:", x, y);
					
				y+=20;
				
				z = ADnjurImportArray.size();
			    String [] strs = new String[z];		    	
			    for(int i=0;i<z;i++) strs[i]=ADnjurImportArray.get(i).name;
				int maxX = gui.findLongestText(strs, App.mF10b)+25;
				int t1=0;
				
				// Counts come from ADnjurimports by unit name; the list only supplies the row
				// order.
				for(int i=0;i<ADnjurImportArray.size();i++) {
					StatusData d = ADnjurImportArray.get(i);
					if(d!=null) {
						int dd[] = ADnjurimports.get(d.name);
						g.drawString(d.name, x+15, y);
						if(dd!=null)
							g.drawString(String.valueOf(dd[0]), x+maxX+30, y);
						t1+=dd[0];
						y+=16;
					}
				}
				g.drawString("TOTALT", x+15, y);
				g.drawString(String.valueOf(t1), x+maxX+30, y);
				col1Y=y;
			}

			// Right edge of the widest line in the kidney-transplant block; the home-county table
			// is placed 30 pixels right of it.
			int distrX=0;
			
			int njtxX=avdX;
			// Starts 30 pixels below the lower of the left column and the middle column.
			int njtxY=(col1Y>col2Y?col1Y:col2Y)+30;
						
			if(njurTxData!=null && njurTxData.tot>0) {
				
				// Njurtransplantationer
				
	    		String ps="NJURTRANSPLANTATIONER:";
				int x=njtxX;
				int y=njtxY;
				
				g.drawString(ps, x, y);
				
				// The total count is drawn just right of the heading text.
				g.drawString("n=" + String.valueOf(njurTxData.tot), x+15+gui.findTextLength(ps, App.mF10b), y);
				
				ps = "Blodgrupp: ";
				ps+="  A: "+String.valueOf(njurTxData.blgrA);
				ps+="   O: "+String.valueOf(njurTxData.blgrO);
				ps+="   B: "+String.valueOf(njurTxData.blgrB);
				ps+="   AB : "+String.valueOf(njurTxData.blgrAB);
				
				ps+="       Tx nummer: ";
				ps+="  1:a: "+String.valueOf(njurTxData.tx1); 
				if(njurTxData.tx2>0) ps+="   2:a: "+String.valueOf(njurTxData.tx2); 
				if(njurTxData.tx3>0) ps+="   3:e: "+String.valueOf(njurTxData.tx3); 
				if(njurTxData.tx4>0) ps+="   >3: "+String.valueOf(njurTxData.tx4);
				
				y+=22;
				g.drawString(ps, x+25, y);
					
				distrX=x+25+gui.findTextLength(ps, App.mF10b);
				// Label width of the longer of the two donor-type labels, used to align their
				// value text.
				int maxX=gui.findTextLength("Levande donator (LD):", App.mF10b);
				if(njurTxData.nAD>0) {
					
				y+=22;
				g.drawString("Avliden donator (AD):", x+25, y);
				ps= "n=" + String.valueOf(njurTxData.nAD)
					+ "    Ålder, median: " + db.floatToString(njurTxData.ageAD, 1)
					+ "  (" + db.floatToString(njurTxData.ageMinAD, 1) + "-" + db.floatToString(njurTxData.ageMaxAD, 1) + ")";
				g.drawString(ps,x+40+maxX, y);
						
				// Waiting time is held in days and divided by 30.44 to give months; 365 days gives
				// about 11.99.
				ps = "Väntetid (mån)    medel " + db.floatToString((float)(njurTxData.vtidMedel/30.44), 1);
				ps+= "    median " + db.floatToString((float)(njurTxData.vtidMedian/30.44), 1);
				ps+=" (" + db.floatToString((float)(njurTxData.vtidMin/30.44), 1) + "-";
				ps+= db.floatToString((float)(njurTxData.vtidMax/30.44), 1) + ")";
				
				y+=22;
				g.drawString(ps, x+50, y);
				
				// Cold ischaemia time is held in whole minutes and split with integer division and
				// remainder, so 725 becomes "12 tim 5 min".
				ps = "Kall ischemitid   medel " + String.valueOf(njurTxData.citMedel/60) + " tim ";
				ps+= String.valueOf(njurTxData.citMedel%60) + " min "; 
				ps+= "   median " + String.valueOf(njurTxData.citMedian/60) + " tim ";
				ps+= String.valueOf(njurTxData.citMedian%60) + " min "; 
				y+=22;
				g.drawString(ps, x+50, y);
				
				int _x=x+50+gui.findTextLength(ps, App.mF10b);
				if(_x>distrX)
					distrX=_x;
				
				}
				
				if(njurTxData.nLD>0) {
				
				y+=22;
				g.drawString("Levande donator (LD):", x+25, y);
				
				ps= "n=" + String.valueOf(njurTxData.nLD)
				  + "    Ålder, median: " + db.floatToString(njurTxData.ageLD, 1)
				  + "  (" + db.floatToString(njurTxData.ageMinLD, 1) + "-" + db.floatToString(njurTxData.ageMaxLD, 1) + ")";
				ps += "    Blodgruppsinkompatibla n=" + String.valueOf(njurTxData.blgrincomp);
				
				g.drawString(ps,x+40+maxX, y);
				
				int _x=x+40+maxX+gui.findTextLength(ps, App.mF10b);
				if(_x>distrX)
					distrX=_x;
				
				String p1="";
				String p2="";
				
				// Relation entries are appended to the first line until its pixel width reaches
				// 700, then to p1, then to p2; the width is tested before appending, so a line can
				// pass 700 by one entry.
				ps="Donatorns relation till recipienten: ";
				
				for(int i=0;i<LDslaktArray.size();i++) {
					StatusData d = LDslaktArray.get(i); 
				
					String nstr="  " + d.name + " " + String.valueOf(d.tot);
										
					if(gui.findTextLength(ps, App.mF10b)<700)
						ps+=nstr;
					else if(gui.findTextLength(p1, App.mF10b)<700)	
						p1+=nstr;
					else
						p2+=nstr;
				}
				
				y+=22;
				g.drawString(ps,x+50, y);
				
				_x=x+50+gui.findTextLength(ps, App.mF10b);
				if(_x>distrX)
					distrX=_x;
				
				if(p1.length()>0) {
					y+=18;
					g.drawString(p1,x+75, y);
					
					_x=x+75+gui.findTextLength(p1, App.mF10b);
					if(_x>distrX)
						distrX=_x;
				}
				if(p2.length()>0) {
					y+=18;
					g.drawString(p2,x+75, y);
					
					_x=x+75+gui.findTextLength(p2, App.mF10b);
					if(_x>distrX)
						distrX=_x;
				}
				} // LD
				// col1Y now marks the last kidney-transplant line, which the waiting-list section
				// starts from.
				col1Y=y;
				
				int t1=0;
				int t2=0;
				int t3=0;
				// The home-county table starts on the line below the kidney-transplant heading and
				// to the right of distrX, with count columns at maxX+30, +60 and +90; the column
				// headers are drawn last, back on that line.
				if(HemlanArray.size()>0) {
					g.drawString("Hemdistrikt:",x=distrX+30,y=njtxY+22);
					
					z = HemlanArray.size();
				    String [] strs = new String[z];
				    for(int i=0;i<z;i++) strs[i]=HemlanArray.get(i).name;
					maxX = gui.findLongestText(strs, App.mF10b)+25;
					
					t1=0;
					for(int i=0;i<z;i++) {
						StatusData itm = HemlanArray.get(i);
						ps=itm.name;
						y+=15;
						g.drawString(ps, x+15, y);
						int dd[] = Hemlan.get(ps);
						if(dd!=null) {
							g.drawString(String.valueOf(dd[0]), x+30+maxX, y);
							g.drawString(String.valueOf(dd[1]), x+60+maxX, y);
							// itm.tot is the sum of both slots, set when HemlanArray was built.
							g.drawString(String.valueOf(itm.tot), x+90+maxX, y);
						}
						t2+=dd[0];
						t3+=dd[1];					
						t1+=itm.tot;
					}
					y+=15;
					g.drawString("TOTALT", x+15, y);
					g.drawString(String.valueOf(t2), x+30+maxX, y);
					g.drawString(String.valueOf(t3), x+60+maxX, y);
					g.drawString(String.valueOf(t1), x+90+maxX, y);
					
					g.drawString("AD", x+27+maxX, njtxY+22);
					g.drawString("LD", x+57+maxX, njtxY+22);
					g.drawString("Tot", x+87+maxX, njtxY+22);
				}
			}
			
			int vlX=avdX;
			// The waiting-list heading goes 46 pixels below the last drawn line of the left
			// column.
			int vlY=col1Y+46;
			
			String ps="VÄNTELISTA NJURTX:";
			int x=vlX;
			int y=vlY;
			g.drawString(ps, x, y);
			
			// Counts of newly listed patients by previous transplants, filled by analyzeVL;
			// njurTxData must already exist here.
			int tot=njurTxData.nyVL_1st+njurTxData.nyVL_2nd+njurTxData.nyVL_3rd+njurTxData.nyVL_4plus;
			if(tot>0) {
				ps="Nyanmälda för AD under " + arStr + ":  n=" + String.valueOf(tot);
				ps+="    Ålder, median: " + db.floatToString(njurTxData.vlAgeMedian, 1)
				    + "  (" + db.floatToString(njurTxData.vlAgeMin, 1) + "-" + db.floatToString(njurTxData.vlAgeMax, 1) + ")";
				ps+="   1:agångs-tx: "+String.valueOf(njurTxData.nyVL_1st);
				if(njurTxData.nyVL_2nd>0)
					ps+="   2:agångs-tx: "+String.valueOf(njurTxData.nyVL_2nd);
				if(njurTxData.nyVL_3rd>0)
					ps+="   3:egångs-tx: "+String.valueOf(njurTxData.nyVL_3rd);
				if(njurTxData.nyVL_4plus>0)
					ps+="   >3:egångs-tx: "+String.valueOf(njurTxData.nyVL_4plus);
				
				y+=22;
				g.drawString(ps, x+25, y);
			}
			
		} catch(Exception e) {
			db.message(e.toString());
		}		
	}
	
	/**
	 * Draws txt at (x, y) and returns {x + width + 10, x + width/2 - 3}: the start for the next
	 * header and the centre for this header's counts. With x=500 and a width of 80 it returns
	 * {590, 537}.
	 */
	private int [] printInstallning(String txt, int x, int y,Font f,Graphics g) {
		int [] r=new int[2];
		g.drawString(txt,x,y);
		int len=gui.findTextLength(txt, f);
		r[0]=x+len+10;
		r[1]=x+len/2-3;
		return r;
	}
	
	/**
	 * Draws the current-waiting-list summary from vlNow: total and temporarily inactive on one
	 * line, blood groups on the next, transplant numbers on the third. Each item starts 10 pixels
	 * after the previous one's measured width; transplant numbers after the first appear only when
	 * above zero.
	 */
	private void drawVLnow(Graphics g) {
		String ps="Totalt på väntelistan="+String.valueOf(vlNow.tot);
		int x=50;
		int y=75;
		g.drawString(ps, x, y);
		int len=gui.findTextLength(ps, App.mF10);
		
		g.drawString(" varav tillfälligt av="+String.valueOf(vlNow.tillfav), x+=len+10, y);
		
		ps="Blodgrupp: ";
		x=65;
		y+=30;
		g.drawString(ps, x, y);
		len=gui.findTextLength(ps, App.mF10);
		
		ps="A: " + String.valueOf(vlNow.a);
		g.drawString(ps, x+=len+10,y);
		len=gui.findTextLength(ps, App.mF10);
		
		ps="AB: " + String.valueOf(vlNow.ab);
		g.drawString(ps, x+=len+10,y);
		len=gui.findTextLength(ps, App.mF10);
		
		ps="B: " + String.valueOf(vlNow.b);
		g.drawString(ps, x+=len+10,y);
		len=gui.findTextLength(ps, App.mF10);
		
		ps="O: " + String.valueOf(vlNow.o);
		g.drawString(ps, x+=len+10,y);
		len=gui.findTextLength(ps, App.mF10);
		
		ps="Tx-nummer: ";
		x=65;
		y+=30;
		g.drawString(ps, x, y);
		len=gui.findTextLength(ps, App.mF10);
		
		ps="1:a: " + String.valueOf(vlNow._1st);
		g.drawString(ps, x+=len+10,y);
		len=gui.findTextLength(ps, App.mF10);
		
		if(vlNow._2nd>0) {
			ps="2:a: " + String.valueOf(vlNow._2nd);
			g.drawString(ps, x+=len+10,y);
			len=gui.findTextLength(ps, App.mF10);
		}
		
		if(vlNow._3rd>0) {
			ps="3:e: " + String.valueOf(vlNow._3rd);
			g.drawString(ps, x+=len+10,y);
			len=gui.findTextLength(ps, App.mF10);
		}
		
		if(vlNow._4th>0) {
			ps="4:e: " + String.valueOf(vlNow._4th);
			g.drawString(ps, x+=len+10,y);
			len=gui.findTextLength(ps, App.mF10);
		}
		
		if(vlNow._5th>0) {
			ps=">=5:e: " + String.valueOf(vlNow._5th);
			g.drawString(ps, x+=len+10,y);
			len=gui.findTextLength(ps, App.mF10);
		}
		
	}
	/**
	 * Quoted SQL date literal for January 1 of the chosen year, e.g. "'2023-01-01'".
	 */
	public String makeYearStart() {
		return "'" + arStr+"-01-01'";
	}
	/**
	 * Quoted SQL date literal for December 31 of the chosen year.
	 */
	public String makeYearEnd() {
		return "'" + arStr+"-12-31'";
	}
	
	/**
	 * Turns ADorganexport into ADorgexpArray, one entry per unit with tot as the sum of all ten
	 * slots, sorts it by that total and then moves the row named by getTxEnhetName() to the front
	 * so the own unit is listed first. Must run after all the offer analyses have written into
	 * ADorganexport.
	 */
	private void makeOrganArray() {
								
		ADorgexpArray = new ArrayList<StatusData>();
		
		Enumeration<String> keys  = ADorganexport.keys();
		while(keys.hasMoreElements()) {
			String key = keys.nextElement();		
			int[] dd = ADorganexport.get(key);
			
			int tot=0;
			for(int i=0;i<dd.length;i++)
				tot+=dd[i];
			ADorgexpArray.add(new StatusData(key,"",tot));
		}
		
		Collections.sort(ADorgexpArray, hospComp);
		
		int i=0;
		for(;i<ADorgexpArray.size();i++)
			if(ADorgexpArray.get(i).name.equals(getTxEnhetName()))
				break;
		if(i<ADorgexpArray.size()) {
			StatusData data = ADorgexpArray.get(i);
			ADorgexpArray.remove(i);
			ADorgexpArray.add(0, data);
		}
	}
							
	/**
	 * Runs the whole yearly analysis. It loads deceased donors with status 8 or higher whose
	 * first-contact or operation-start time contains the year, restricted to the own unit, resets
	 * every aggregate, classifies each row as actual or current and tallies hospital, consent
	 * basis, DCD, KDRI, death cause, blood group, sex and age. It then builds the sorted lists,
	 * runs the organ, import, transplant and waiting-list analyses, shows collected notes and
	 * repaints. An exception stops the remaining steps, its text goes to db.message, and repaint
	 * still runs.
	 */
	public void analyze() {
		
		notes="";
		
		try {		
			datadesc = new rasDataDescriptor(new String[] {"PU.dbo.ddonor_bas"},true);
			datadesc.setWhereString(
					"status>=8 and " +
					"(tidp_1stcontact like '%"+arStr+"%' or tidp_opstart like '%"+arStr+"%')"+
					getTxEnhet());
			datadesc.getData();
			
			ADidx=new ArrayList<Integer>();
			ADhash=new Hashtable<String,int[]>();
			ADinstallning=new int[][]{new int[6],new int[6]};
			ADdiagnos=new Hashtable<String,int[]>();
			ADblodgr=new Hashtable<String,int[]>();
			ADorganexport=new Hashtable<String,int[]>();
			ADnjurimports=new Hashtable<String,int[]>();
			ADman=0;ADkvinna=0;ADokant=0;ADdcd=0;
			ADage=new ArrayList<Integer>();
			ADkdri=new ArrayList<Float>();
			
			// Every aggregate was recreated just above, so choosing another year starts all counts
			// from zero.
			for(int datarow=0;datarow<datadesc.countRows();datarow++) { 
								
				
				String sjh = datadesc.findData("sjukhus", datarow);
				
				// Rows with hospital code "41001" are split by ward text into suffix 'a', 'b' or
				// 'c'; "niva" is tested first because it also contains "iva". The suffixes a and b
				// later add ", NIVA" or ", IVA" to the display name.
				if(sjh.equals("41001")) {
					String ps=datadesc.findData("avd",datarow);
					if(ps.toLowerCase().indexOf("niva")!=-1)
						sjh+='a';
					else if(ps.toLowerCase().indexOf("iva")!=-1)
						sjh+='b';
					else
						sjh+='c';
				}
				
				// A hospital gets an entry for each donor row, even when the row ends up neither
				// actual nor current.
				int[] d = ADhash.get(sjh);
				if(d==null) {
					d = new int[2]; // faktiska, aktuella
					ADhash.put(sjh, d);
				}
				
				boolean isFaktisk=false;
				boolean isAktuell=false;
				// An empty status leaves 0; a non-numeric one throws and ends the analysis through
				// the outer catch.
				int status=0;
				String ps=datadesc.findData("status", datarow);
				if(ps.length()>0)
					status=Integer.parseInt(ps);
				// Status 8 counts as actual. Status 13, or any status above 8 whose operation
				// started in the year and has no end time, counts as current. Other rows, e.g.
				// status 9 with an end time, are counted in neither.
				if(status==8)
					isFaktisk=true;
				else if(status==13 || 
						   (status>8 
						    && datadesc.findData("tidp_opstart", datarow).indexOf(arStr)!=-1 
						    && datadesc.findData("tidp_opslut", datarow).length()==0)) 
					isAktuell=true;
					
				if(isFaktisk)
					d[0]++;
				else if(isAktuell)
					d[1]++;
				
				ADhash.replace(sjh, d);
								
				// Grund för donationsbeslut
				
				ps = datadesc.findData("beslut_grund", datarow);
				
				// A note is written for actual donors with an empty basis or with "NNNNNN".
				if(isFaktisk && (ps.length()==0 || ps.equals("NNNNNN"))) 
					makeNote("Grund för donbeslut saknas",datarow);
				
				// The first 'J' among positions 0 to 3 picks the column; position 4 is tested only
				// for six-character strings; shorter than four characters or no 'J' lands in
				// column 5. "NJNNNN" counts in column 1.
				if(isFaktisk) {
					if(ps.length()<4)
						ADinstallning[0][5]++;
					else if(ps.charAt(0)=='J')
						ADinstallning[0][0]++;
					else if(ps.charAt(1)=='J')
						ADinstallning[0][1]++;
					else if(ps.charAt(2)=='J')
						ADinstallning[0][2]++;
					else if(ps.charAt(3)=='J')
						ADinstallning[0][3]++;
					else if(ps.length()==6 && ps.charAt(4)=='J')
						ADinstallning[0][4]++;
					else
						ADinstallning[0][5]++;
				}
				else if(isAktuell) {
					if(ps.length()<4)
						ADinstallning[1][5]++;
					else if(ps.charAt(0)=='J')
						ADinstallning[1][0]++;
					else if(ps.charAt(1)=='J')
						ADinstallning[1][1]++;
					else if(ps.charAt(2)=='J')
						ADinstallning[1][2]++;
					else if(ps.charAt(3)=='J')
						ADinstallning[1][3]++;
					else if(ps.length()==6 && ps.charAt(4)=='J')
						ADinstallning[1][4]++;
					else ADinstallning[1][5]++;
				}
				
				// Genomförda donationstillfällen
				
				if(isFaktisk) {
					// Only actual donors are kept in ADidx and tallied below.
					ADidx.add(datarow);
					
					ps = datadesc.findData("DCD", datarow);
					if(ps.length()>0 && ps.charAt(0)=='J')
						ADdcd++;
				
					ps = datadesc.findData("KDRI", datarow);
					if(ps.length()>0)
						ADkdri.add(Float.parseFloat(ps));
					
					// Dödsorsak
					ps = datadesc.findData("doddiagn", datarow);
					// doddiagn values "4", "2" and "3" are rewritten as "940", "920" and "912";
					// when doddiagn is empty, dodsorsak with a leading "9" is used. The
					// key-building loop later looks three-character keys starting with 9 up in
					// BRAINDEATH by the digits after the 9, and other keys in DONOR_DEATH_CAUSE.
					if(ps.equals("4"))
						ps="940";
					else if(ps.equals("2"))
						ps="920";
					else if(ps.equals("3"))
						ps="912";
					
					if(ps.length()==0) {
						ps = datadesc.findData("dodsorsak", datarow);
						if(ps.length()>0)
							ps="9"+ps;
					}
					d = ADdiagnos.get(ps);
					if(d==null) {
						d=new int[2];
						ADdiagnos.put(ps, d);
						d=ADdiagnos.get(ps);
					}
					d[0]++;
					ADdiagnos.replace(ps, d);
					
					// Blodgrupp
					ps = datadesc.findData("blgr", datarow);
					// A1 and A2 are merged into A; an empty group is still counted, under the key
					// "", after writing a note.
					if(ps.length()>0 && (ps.equals("A1") || ps.equals("A2")))
						ps = "A";
					if(ps.length()==0)
						makeNote("Blodgrupp saknas",datarow);
					d = ADblodgr.get(ps);
					if(d==null) {
						d=new int[2];
						ADblodgr.put(ps, d);
						d=ADblodgr.get(ps);
					}
					d[0]++;
					ADblodgr.replace(ps, d);
					
					// Kön
					ps=datadesc.findData("kon",datarow);
					// Sex is read from the first character, 'M' or 'K'; anything else counts as
					// unknown and writes a note.
					if(ps.length()>0 && ps.charAt(0)=='M')
						ADman++;
					else if(ps.length()>0 && ps.charAt(0)=='K')
						ADkvinna++;
					else {
						ADokant++;
						makeNote("Kön saknas",datarow);
					}
					
					// Ålder
					ps=datadesc.findData("age",datarow);
					// Ages must be integers; a non-integer throws and ends this analysis run
					// through the outer catch.
					if(ps.length()>0) 
						ADage.add(Integer.parseInt(ps));
				}
			} // for
			
			ADarray=new ArrayList<StatusData>();
			java.util.Enumeration<String> keys  = ADhash.keys();
			while(keys.hasMoreElements()) {
				String key = keys.nextElement();
				// The display name comes from the hospital code after db.removeNonNumbers, then
				// the a or b suffix adds the ward text; the raw key is used when no text was
				// found.
				String ps=CodeSystemPanel.getTextFromCode(db.removeNonNumbers(key),CodeSystemPanel.HOSPITAL,-1);
				if(key.indexOf("a")!=-1)
					ps+=", NIVA";
				else if(key.indexOf("b")!=-1)
					ps+=", IVA";
				if(ps.length()==0)
					ps=key;
				int[] dd = ADhash.get(key);
				// tot is actual plus current, which decides the sort order of the hospital list.
				ADarray.add(new StatusData(key,ps,dd[0]+dd[1]));
			}
			Collections.sort(ADarray, hospComp);
					
			ADdiagnArray=new ArrayList<StatusData>();
			keys  = ADdiagnos.keys();
			while(keys.hasMoreElements()) {
				String key = keys.nextElement();
				String ps;
				// Keys produced by the "9" prefix rule above go to BRAINDEATH without that prefix;
				// "920" is looked up as "20".
				if(key.length()==3 && key.startsWith("9"))
					ps=CodeSystemPanel.getTextFromCode(db.removeNonNumbers(key.substring(1)),CodeSystemPanel.BRAINDEATH,-1);
				else
					ps=CodeSystemPanel.getTextFromCode(db.removeNonNumbers(key),CodeSystemPanel.DONOR_DEATH_CAUSE,-1);
				
				int[] dd = ADdiagnos.get(key);
				ADdiagnArray.add(new StatusData(key,ps,dd[0]+dd[1]));
			}
			Collections.sort(ADdiagnArray, hospComp);
			
			
			// The offer analyses read ADidx and write ADorganexport, makeOrganArray sorts that
			// result, and analyzeVL needs the njurTxData created by analyzeNjurTx, so these calls
			// must stay in this order.
			analyzeKidneyOffer(datadesc);
			analyzePancreasOffer(datadesc);	
			analyzeLiverOffer(datadesc);
			analyzeHjartOffer(datadesc);
			analyzeLungOffer(datadesc);
			analyzeMultiOffer(datadesc);
			
			makeOrganArray();
			
			analyzeImportNjurar();
			analyzeNjurTx();
			analyzeVL();
			
			// The note dialog appears only when at least one remark was collected during this run.
			if(notes.length()>0)
				new TextInputDialog(notes,400,600,0,true);
			
		} catch(Exception e) {
			db.message(e.toString());
		}
		repaint();
	}
	
	/**
	 * Orders StatusData with the larger tot first; used to sort every list this panel draws.
	 */
	private Comparator<StatusData> hospComp = new Comparator<StatusData>() {
		public int compare(StatusData arg0, StatusData arg1) {
			if(arg0.tot>arg1.tot)
				return -1;
			else
				return 1;
		}
	};
		
	
	/**
	 * Appends a line "text id=<id>  anv=<user>" to notes for donor row row. Rows entered by
	 * another user are skipped unless the allUsers checkbox is ticked. row must be an index into
	 * the donor result set in datadesc.
	 */
	private void makeNote(String txt, int row) {
		String usr = datadesc.findData("anv", row);
		if(!allUsers.isSelected() && !usr.equals(App.loginData.user))
			    return;
			
		notes+=txt + " id="+datadesc.findData("id", row) + "  anv="+usr+'\n';
	}
	
	/**
	 * For each actual donor, both kidneys are passed to OrganAllocPanel.analyze together with
	 * organ_expstr; its return value is kept as the running local count and exportList is handed
	 * in to gather destinations. After the loop the local count is written into slot 0 of the own
	 * unit's row and each name in exportList adds one to slot 0 of that unit.
	 */
	private void analyzeKidneyOffer(rasDataDescriptor datadesc) { 
				
		int nj_local=0;
		int nj_exp=0;
		ArrayList<String> exportList = new ArrayList<String>();
							
		for(int ix=0;ix<ADidx.size();ix++) {
			
			int i=ADidx.get(ix);
			
			String exportStr = datadesc.findData("organ_expstr",i);
			
			
			String njure1 = datadesc.findData("kidney_left",i);
			String njure2 = datadesc.findData("kidney_right",i);
			String noAccept = datadesc.findData("kidney_noaccept",i);
			
			// A leading 'J' in kidney_noaccept suppresses the missing-data notes for both kidneys.
			boolean noLocalAccept = noAccept.length()>0 && noAccept.charAt(0)=='J';
			datadesc.findData("offer_kidney",i);
			boolean missing=false;
			String s1 = "Njure 1";
			
			// A kidney value starting with something other than 'N' counts as filled; its third
			// character 'L' or not picks the side name used in later note text.
			if(njure1.length()>0 && njure1.charAt(0)!='N') {
				if(njure1.length()>2)
					s1 = njure1.charAt(2)=='L' ?  "Vä njure":"Hö njure";
			}
			else if(!noLocalAccept) {
				makeNote(s1+" saknar uppgifter",i);
				missing=true;
			}
		
			nj_local=OrganAllocPanel.analyze(njure1,"#KIDNEY1",exportStr,exportList,nj_local);
						
			missing=false;
			s1 = "Njure 2";
			if(njure2.length()>0 && njure2.charAt(0)!='N') {
				if(njure2.length()>2)
					s1 = njure2.charAt(2)=='L' ? "Vä njure":"Hö njure";
			}
			else if(!noLocalAccept) {
				makeNote(s1+" saknar uppgifter",i);
				missing=true;
			}
			nj_local=OrganAllocPanel.analyze(njure2,"#KIDNEY2",exportStr,exportList,nj_local);
			
		} // for
		
		// putHash sets slot 0 rather than adding, so it runs before the increments; running it
		// afterwards would overwrite any exports counted for the own unit.
		if(nj_local>0)
			putHash(ADorganexport,getTxEnhetName(),nj_local,0);
		
		for(int i=0;i<exportList.size();i++)
			incrementHash(ADorganexport,exportList.get(i),0);

	}
	
	/**
	 * Same pattern as the kidney analysis for whole pancreas (slot 1) and islets (slot 4). A donor
	 * whose pankr_info starts with 'J' is skipped for both, as the existing comment says; islets
	 * are analysed with the fixed value "E__" and tag "#OTX" against the same export string.
	 */
	private void analyzePancreasOffer(rasDataDescriptor datadesc) { 
		int pancr_no=0;
		int islets_no=0;
		ArrayList<String> exportList = new ArrayList<String>();
		ArrayList<String> isletExpList = new ArrayList<String>();
		
		for(int ix=0;ix<ADidx.size();ix++) {
							
			int i=ADidx.get(ix);
			
			String exportStr = datadesc.findData("organ_expstr",i);
			
			String pankreas = datadesc.findData("pancreas_whole",i);
			String info = datadesc.findData("pankr_info",i);
			
			String ps = datadesc.findData("offer_pankreas",i);
			
			// The note is written when both the pancreas value and the info field are empty.
			if(pankreas.length()==0 && info.length()==0)
				makeNote("Pankreas saknar uppgifter",i);
				
			if (!(info.length()>0 && info.charAt(0)=='J')) {
				pancr_no=OrganAllocPanel.analyze(pankreas,"#PANCREAS",exportStr,exportList,pancr_no);
				// info=J ger ingen export, varken för pankreas eller öar
				islets_no=OrganAllocPanel.analyze("E__","#OTX",exportStr,isletExpList,islets_no);
			}
		}
						
		if(pancr_no>0)
			putHash(ADorganexport,getTxEnhetName(),pancr_no,1);
		for(int i=0;i<exportList.size();i++)
			incrementHash(ADorganexport,exportList.get(i),1);
					
		if(islets_no>0)
			putHash(ADorganexport,getTxEnhetName(),islets_no,4);
		for(int i=0;i<isletExpList.size();i++)
			incrementHash(ADorganexport,isletExpList.get(i),4);
	}
	
	/**
	 * Whole liver goes to slot 2 and liver segments to slot 3. Donors whose liver_info starts with
	 * 'J' are skipped; for the rest a note is written when both liver_main and liver_info are
	 * empty.
	 */
	private void analyzeLiverOffer(rasDataDescriptor datadesc) { 
		int liver_no=0;
		int segm_no=0;
		ArrayList<String> exportList = new ArrayList<String>();
		ArrayList<String> segmExpList = new ArrayList<String>();
		
		for(int ix=0;ix<ADidx.size();ix++) {
			
			int i=ADidx.get(ix);
			
			String exportStr = datadesc.findData("organ_expstr",i);
			
			String liver = datadesc.findData("liver_main",i);
			String segment = datadesc.findData("liver_seg",i);
			String info = datadesc.findData("liver_info",i);
			
			String ps = datadesc.findData("offer_liver",i);
						
			if(info.length()>0 && info.charAt(0)=='J') 
				;
			else {
				if(liver.length()==0 && info.length()==0)
					makeNote("Levern saknar uppgifter",i);
			
			
				liver_no=OrganAllocPanel.analyze(liver,"#LIVER",exportStr,exportList,liver_no);
			
				segm_no=OrganAllocPanel.analyze(segment,"#SEGMENT",exportStr,segmExpList,segm_no);
			}
		}
		if(liver_no>0)
			putHash(ADorganexport,getTxEnhetName(),liver_no,2);
		for(int i=0;i<exportList.size();i++)
			incrementHash(ADorganexport,exportList.get(i),2);
		
		if(segm_no>0)
			putHash(ADorganexport,getTxEnhetName(),segm_no,3);
		for(int i=0;i<segmExpList.size();i++)
			incrementHash(ADorganexport,segmExpList.get(i),3);
	}

	/**
	 * Donors with a heart contraindication flag 'J' are skipped. Otherwise a local transplant flag
	 * 'J' adds to the own unit's count; if not, the first accepting unit from the decoded offers,
	 * excluding entries with label getText(21), gets one heart export in slot 5; if there is none,
	 * the first accepting unit for that label gets one valve export in slot 8. A donor adds at
	 * most one entry.
	 */
	private void analyzeHjartOffer(rasDataDescriptor datadesc) { 
		
		int hjart_no=0;
		ArrayList<String> exportList = new ArrayList<String>();
		ArrayList<String> klaffExpList = new ArrayList<String>();
		
		for(int ix=0;ix<ADidx.size();ix++) {

			int i=ADidx.get(ix);
			
			String offer=datadesc.findData("offer_heart",i);
			
			String txlocal=datadesc.findData("heart_local",i);
			String contraindik = datadesc.findData("heart_kontra", i);
			
			if(contraindik.length()>0 && contraindik.charAt(0)=='J') {
				// kontraindikation: räknas inte
			}
			else {
				String label = OfferPanel.getText(21,"");		
				
				ArrayList<OfferRecord2> offers = OfferPanel.decodeOfferData(offer);
				ArrayList<String> jatack_hel = OfferRecord2.getJaTackExcluding(offers, label);
								
				ArrayList<String> jatack_klaffar = OfferRecord2.getJaTack(offers,label);
			
				if(txlocal.length()>0 && txlocal.charAt(0)=='J') 
					hjart_no++;
				else if(jatack_hel.size()>0)
					exportList.add(jatack_hel.get(0));
				else if(jatack_klaffar.size()>0)
					klaffExpList.add(jatack_klaffar.get(0));
			}
		}
		// Valves have no local count; slot 8 is filled by the export increments alone.
		if(hjart_no>0)
			putHash(ADorganexport,getTxEnhetName(),hjart_no,5);		
		for(int i=0;i<exportList.size();i++)
			incrementHash(ADorganexport,exportList.get(i),5);
	
		for(int i=0;i<klaffExpList.size();i++)
			incrementHash(ADorganexport,klaffExpList.get(i),8);
	}
	
	/**
	 * Donors with a lung contraindication flag 'J' are skipped. The expected number of lungs
	 * starts at 2, becomes 1 when lung_dbl starts with 'J', and drops by one for each kass flag
	 * 'J'. With at least one expected and one accepting unit, the first unit gets an export in
	 * slot 6; a second unit is added when two are expected. lung_dbl 'N' with kass1 'J' expects 1
	 * and adds one export.
	 */
	private void analyzeLungOffer(rasDataDescriptor datadesc) { 

		int lung_no=0;
		ArrayList<String> exportList = new ArrayList<String>();
		
		for(int ix=0;ix<ADidx.size();ix++) {
			
			int i=ADidx.get(ix);
			
			String offer=datadesc.findData("offer_lung",i);
			
			String kass1=datadesc.findData("lung_kass1",i);
			String kass2=datadesc.findData("lung_kass2",i);
			String dbl=datadesc.findData("lung_dbl",i);
			String contraindik = datadesc.findData("lung_kontra", i);
			
			if(contraindik.length()>0 && contraindik.charAt(0)=='J') {
				// kontraindikation: räknas inte
			}
			else {
				String label = OfferPanel.getText(21,"");
				
				ArrayList<OfferRecord2> offers = OfferPanel.decodeOfferData(offer);
				ArrayList<String> jatack = OfferRecord2.getJaTack(offers);
		
				int noExpected=2;
				if(dbl.length()>0 && dbl.charAt(0)=='J')
					noExpected=1;
				if(kass1.length()>0 && kass1.charAt(0)=='J')
					noExpected--;
				if(kass2.length()>0 && kass2.charAt(0)=='J')
					noExpected--;
				
				if(noExpected>0 && jatack.size()>0) {
					exportList.add(jatack.get(0));
					if(noExpected==2 && jatack.size()>1)
						exportList.add(jatack.get(1));
				}
			}
		}					
		if(lung_no>0)
			putHash(ADorganexport,getTxEnhetName(),lung_no,6);
		
		for(int i=0;i<exportList.size();i++)
			incrementHash(ADorganexport,exportList.get(i),6);
	}
	
	/**
	 * A non-contraindicated donor counts when multi_krit is filled and at least one of multi_visc
	 * or multi_tarm is filled, since && binds before ||. Each counted donor adds one to slot 7 of
	 * the "Göteborg" row.
	 */
	private void analyzeMultiOffer(rasDataDescriptor datadesc) { 

		ArrayList<String> exportList = new ArrayList<String>();
		
		for(int ix=0;ix<ADidx.size();ix++) {
			
			int i=ADidx.get(ix);	
			
			String krit=datadesc.findData("multi_krit",i);
			String mvisc=datadesc.findData("multi_visc",i);
			String tarm=datadesc.findData("multi_tarm",i);
			String contraindik = datadesc.findData("multi_kontra", i);
			
			if(contraindik.length()>0 && contraindik.charAt(0)=='J') {
				// kontraindikation: räknas inte
			}
			else if(krit.length()==0 || mvisc.length()==0 && tarm.length()==0) {
				// uppgifter saknas: räknas inte
			}
			else					
				exportList.add("Göteborg");
		}
		for(int i=0;i<exportList.size();i++)
			incrementHash(ADorganexport,exportList.get(i),7);
	}
	
	/**
	 * Builds a line with donor id, organ, the two strings, the first flag, "Uppgifter saknas" when
	 * b2 is true, and the in-situ time and user in brackets; it prints the line to standard output
	 * and returns it. idx is a row of the donor result set.
	 */
	private String makeTrace(String organ,int idx, String s1, String s2, boolean b1, boolean b2) {
		String trace=datadesc.findData("id", idx) + ": " + organ + " " + s1+"  " + s2+"  "+String.valueOf(b1);
		if(b2) 
			trace+="  Uppgifter saknas ";
		
		trace+= " ["+datadesc.findData("tidp_insitu",idx)+"]";
		trace+= " ["+datadesc.findData("anv",idx)+"]";
		
		System.out.println(trace);
		return trace;
	}
		
	/**
	 * Stores data under key, substituting a fresh ten-slot zero array for null; put and replace
	 * give the same result here.
	 */
	private void putHash(Hashtable<String,int[]>hash,String key,int[] data) {
		if(data==null)
			data=new int[10];
		if(!hash.containsKey(key))
			hash.put(key,data);
		else
			hash.replace(key, data);
	}
	
	/**
	 * Overwrites slot pos with data, creating a ten-slot array when the key is new; a pos beyond
	 * the array leaves it unchanged but still stores the array.
	 */
	private void putHash(Hashtable<String,int[]>hash,String key,int data, int pos) {
		int[] d = hash.containsKey(key) ? hash.get(key) : new int[10];
		if(pos<d.length)
			d[pos] = data;
		putHash(hash,key,d);
	}
	/**
	 * Adds one to slot pos; the first call for a new key creates a ten-slot array, so incrementing
	 * "Oslo" at pos 0 yields [1,0,0,...].
	 */
	private void incrementHash(Hashtable<String,int[]>hash,String key,int pos) {
		int[] d = hash.containsKey(key) ? hash.get(key) : new int[10];
		if(pos<d.length)
			d[pos]++;
		putHash(hash,key,d);
	}
	/**
	 * Prints each key, a tab and its slot values separated by spaces to standard output, after an
	 * optional label line.
	 */
	private void printHash(Hashtable<String,int[]>hash,String label) {
		
		if(label!=null && label.length()>0)
			System.out.println(label+':');
			
		Set<String> keys = hash.keySet();
		for(String key: keys) {
			int [] data = hash.get(key);
			System.out.print(key+'\t');
			for(int i=0;i<data.length;i++) {
				System.out.print(data[i]);
				System.out.print(" ");
			}
			System.out.println();
		}
	}

	/**
	 * Counts kidneys received from other units in the year and fills ADnjurimports and
	 * ADnjurImportArray. The first query takes status-8 donors joined to their organ rows whose
	 * txenh differs from the one StatFunc gives or is null, whose organ row belongs to the current
	 * database and whose in-situ time falls in the year. The second takes ddonor_min rows of the
	 * current database with an in-situ or first-contact time in the year and at least one kidney
	 * filled. Every row of both results adds one to its source unit.
	 */
	private void analyzeImportNjurar() {
		int import_no=0;
		ArrayList<Integer> importIdx = new ArrayList<Integer>();
		ArrayList<String> importList = new ArrayList<String>();
		
		// Njurar importerade från andra centra och använda här
		
		String startY="'"+arStr+"-01-01'";
		String endY="'"+arStr+"-12-31'";
		
		String s = "select a.id,txenh,sjukhus,status from PU.dbo.ddonor_bas a ";
		s+="inner join  PU.dbo.ddonor_organ b on a.id=b.id";
		s+=" where status=8 and (txenh!="+StatFunc.convertDbToTxenh("")+" or txenh is null)";
		s+=" and b.ownerDB='"+App.getDB()+"'";
		s+=" and tidp_insitu>="+startY+" and tidp_insitu<="+endY;

		s=App.sendDatabase(s);
		db.ERROR(s, true, "");
		if(db.EMPTY(s)) s="";
		
		// Field indexes follow the select order: 0 id, 1 txenh, 2 sjukhus.
		db mBas = new db(s);
		for(int i=0;i<mBas.countRows();i++) {
			// The source name comes from the transplant-unit code, else from the hospital code,
			// else becomes "Okänd" with a note.
			String ps = mBas.getField(i, 1);
			if(ps.length()>0)
				ps=CodeSystemPanel.getTextFromCode(ps, CodeSystemPanel.TXUNITS, -1);
			else {
				ps=mBas.getField(i, 2);
				if(ps.length()>0)
					ps = CodeSystemPanel.getTextFromCode(ps,CodeSystemPanel.HOSPITAL,-1);
				else {
					ps="Okänd";
					notes+="Okänd importenhet id: " + mBas.getField(i,0) + '\n';
				}
			}
			
			// Country names are replaced by a city name so they count under the same key as that
			// unit; "Danmark" is kept but writes a note.
			if(ps.equals("Norge"))
				ps="Oslo";
			else if(ps.equals("Finland"))
				ps="Helsingfors";
			
			if(ps.equals("Danmark"))
				notes+="Okänd importenhet id: " + mBas.getField(i,0) + '\n';
			
			importList.add(ps);
				
		}
		
		s = "select id,txenh,sjukhus,kidney1,kidney2 from PU.dbo.ddonor_min";
		s+=" where ((tidp_insitu>=" + startY + " and tidp_insitu<=" + endY + ")";
		s+=" or (tidp_1stcontact>=" + startY + " and tidp_1stcontact<=" + endY + "))";
		s+=" and ownerDB='"+App.getDB()+"'";
		s+=" and (kidney1 is not null or kidney2 is not null)";
		
		s=App.sendDatabase(s);
		db.ERROR(s, true, "");
		if(db.EMPTY(s)) s="";
		
		db mMin = new db(s);
		String txenhStr=db.removeNonNumbers(getTxEnhet());
		for(int i=0;i<mMin.countRows();i++) {
			String ps = mMin.getField(i, 1);
			
			// A row from the own unit loses its txenh so that its hospital name is used as the
			// source instead.
			if(ps.equals(txenhStr))
				ps="";
			
			if(ps.length()>0)
				ps=CodeSystemPanel.getTextFromCode(ps, CodeSystemPanel.TXUNITS, -1);
			else {
				ps=mMin.getField(i, 2);
				if(ps.length()>0)
					ps = CodeSystemPanel.getTextFromCode(ps,CodeSystemPanel.HOSPITAL,-1);
				else {
					ps="Okänd";
					notes+="Okänd importenhet id: " + mMin.getField(i,0) + '\n';
				}
			}
			
			if(ps.equals("Norge"))
				ps="Oslo";
			else if(ps.equals("Finland"))
				ps="Helsingfors";
			
			if(ps.equals("Danmark"))
				notes+="Danmark id: " + mMin.getField(i,0) + '\n';
			
			importList.add(ps);
		}
		
				
		// Each name in importList adds one to slot 0 of its entry; duplicates in the list add up.
		for(int i=0;i<importList.size();i++) {
			String ps = importList.get(i);

			int[] d = ADnjurimports.get(ps);
			if(d==null) {
				d = emptyInts2();
				ADnjurimports.put(ps,d);
				d=ADnjurimports.get(ps);
			}
			d[0]++;

			ADnjurimports.replace(ps, d);		
		}
		ADnjurImportArray=new ArrayList<StatusData>();
		java.util.Enumeration<String> keys  = ADnjurimports.keys();
		while(keys.hasMoreElements()) {
			String key = keys.nextElement();		
			int[] dd = ADnjurimports.get(key);
			int tot=0;
			for(int i=0;i<dd.length;i++)
				tot+=dd[i];
			ADnjurImportArray.add(new StatusData(key,"",tot));
		}
		
		Collections.sort(ADnjurImportArray, hospComp);
	}

	/**
	 * Collects kidney transplants with txDate in the year: counts by blood group and transplant
	 * number, then splits by tpTyp into "CD" and "LD" rows. For "CD" rows it gathers donor age,
	 * waiting time and cold ischaemia time; for "LD" rows donor age, blood-group incompatibility
	 * and donor ids, whose relation texts are fetched in a second query. The results go into
	 * njurTxData, LDslakt/LDslaktArray and Hemlan/HemlanArray.
	 */
	private void analyzeNjurTx() {
		njurTxData = new NjurTxData();
		ArrayList<Float> ageAD = new ArrayList<Float>();
		ArrayList<Float> ageLD = new ArrayList<Float>();
		ArrayList<Integer> vtider = new ArrayList<Integer>();
		ArrayList<Integer> cit = new ArrayList<Integer>();
		ArrayList<String> donId = new ArrayList<String>();
		ArrayList<String> slakt = new ArrayList<String>();
		ArrayList<String> lanAD = new ArrayList<String>();
		ArrayList<String> lanLD = new ArrayList<String>();
		LDslakt = new Hashtable<String,int[]>();
		Hemlan = new Hashtable<String,int[]>();   // AD=0,LD=1
		
		rasDataDescriptor datadesc = new rasDataDescriptor(new String[] {"smart_tx","smart_id"},true);
		datadesc.setWhereString("txDate>="+makeYearStart()+" and txDate<="+makeYearEnd());
		datadesc.getData();
		
		njurTxData.tot = datadesc.countRows();
		for(int i=0;i<njurTxData.tot;i++) {
			String ps = datadesc.findData("blgr", i);
			if(ps.length()>0) {
				// "AB" is tested before the first letter, so AB is not counted as A.
				if(ps.equals("AB")) njurTxData.blgrAB++;
				else if(ps.charAt(0)=='A') njurTxData.blgrA++;
				else if(ps.charAt(0)=='B') njurTxData.blgrB++;
				else if(ps.charAt(0)=='O') njurTxData.blgrO++;
			}
			else
				notes+="Blodgr saknas recip: " + datadesc.findData("id", i) + '\n';
			ps = datadesc.findData("txno", i);
			if(ps.length()>0) {
				int txno = Integer.parseInt(ps);
				if(txno==1) njurTxData.tx1++;
				else if(txno==2) njurTxData.tx2++;
				else if(txno==3) njurTxData.tx3++;
				else if(txno>3) njurTxData.tx4++;
			}	
			ps=datadesc.findData("lan", i);
			// County text is looked up from the LAN code; an empty result writes a "Hemlän saknas"
			// note for the recipient.
			String lanStr = db.restoreMacString(CodeSystemPanel.getTextFromCode(ps,CodeSystemPanel.LAN,-1));
	
			ps=datadesc.findData("tpTyp", i);
			if(ps.equals("CD")) {
				njurTxData.nAD++;
				
				String p1 = datadesc.findData("age", i);
				// Age is held in days and divided by 365.25; 18262 days gives about 50.0 years.
				if(p1.length()>0) ageAD.add((float)(Float.parseFloat(p1)/365.25));
				
				p1 = datadesc.findData("txDate", i);
				String p2 = datadesc.findData("accDate", i);
				// Waiting time in days is the transplant date minus the acceptance date; rows
				// missing either date are left out.
				if(p1.length()>0 && p2.length()>0)	vtider.add(date.dateToInt(p1)-date.dateToInt(p2));
				
				p1 = datadesc.findData("istid_njure", i);
				if(p1.length()>0) cit.add(Integer.parseInt(p1));
				
				if(lanStr.length()>0) {
					// These two county names write a note with the recipient id while still being
					// counted.
					if(lanStr.equals("Malmö kommun") || lanStr.equals("Malmöhus län") )
						notes+=lanStr+" id="+datadesc.findData("id", i) + '\n';
					lanAD.add(lanStr);
				}
				else
					notes+="Hemlän saknas recip: " + datadesc.findData("id", i) + '\n';
			}
			else if(ps.equals("LD")) {
				njurTxData.nLD++;
				
				String p1 = datadesc.findData("age", i);
				if(p1.length()>0) ageLD.add((float)(Float.parseFloat(p1)/365.25));
				
				p1 = datadesc.findData("blgrInkomp", i);
				if(p1.length()>0 && p1.charAt(0)=='J') njurTxData.blgrincomp++; 
		
				p1 = datadesc.findData("donId", i);
				if(p1.length()>0) donId.add(p1);
				
				if(lanStr.length()>0) {
					if(lanStr.equals("Malmö kommun") || lanStr.equals("Malmöhus län") )
						notes+=lanStr + " id="+datadesc.findData("id", i) + '\n';
					lanLD.add(lanStr);
				}
				else
					notes+="Hemlän saknas recip: " + datadesc.findData("id", i) + '\n';
					
			}
		} // for i
		
		// Builds an OR chain of ids, e.g. "where id=12 or id=34"; the query is sent only when at
		// least one donor id was found.
		String s ="select id,slakt from " + App.getDB() + ".dbo.ldonor_bas where ";
		boolean is1st=true;
		for(int i=0;i<donId.size();i++) {
			if(!is1st) s+= " or ";
			s+="id="+donId.get(i);
			is1st=false;
		}
		
		s=donId.size()>0 ? App.sendDatabase(s) : "";
		db.ERROR(s, true, "");
		if(db.EMPTY(s)) s="";
		
		db slaktDb = new db(s);
		for(int i=0;i<slaktDb.countRows();i++) {
			// Field 1 is the relation text from the select order "id,slakt".
			String p1 = db.restoreMacString(slaktDb.getField(i, 1));
			if(p1.length()>=0)
				slakt.add(p1);
		}
		
		njurTxData.ageAD = math.medianF(ageAD);
		njurTxData.ageLD = math.medianF(ageLD);
		njurTxData.ageMinAD = math.minF(ageAD);
		njurTxData.ageMinLD = math.minF(ageLD);
		njurTxData.ageMaxAD = math.maxF(ageAD);
		njurTxData.ageMaxLD = math.maxF(ageLD);
		
		njurTxData.vtidMedel = math.medel(vtider);
		njurTxData.vtidMedian = math.median(vtider);
		njurTxData.vtidMin = math.min(vtider);
		njurTxData.vtidMax = math.max(vtider);
		
		// Mean and median cold ischaemia are truncated to whole minutes for the hours/minutes
		// split in paintComponent.
		njurTxData.citMedel = (int)math.medel(cit);
		njurTxData.citMedian = (int)math.median(cit);
		
		for(int i=0;i<slakt.size();i++) {
			String ps = slakt.get(i);
		
			int[] d = LDslakt.get(ps);
			if(d==null) {
				d = emptyInts2();
				LDslakt.put(ps,d);
				d=LDslakt.get(ps);
			}
			d[0]++;

			LDslakt.replace(ps, d);		
		}
						
		LDslaktArray=new ArrayList<StatusData>();
		java.util.Enumeration<String> keys  = LDslakt.keys();
		while(keys.hasMoreElements()) {
			String key = keys.nextElement();		
			int[] dd = LDslakt.get(key);
			int tot=0;
			for(int i=0;i<dd.length;i++)
				tot+=dd[i];
			LDslaktArray.add(new StatusData(key,"",tot));
		}
		Collections.sort(LDslaktArray, hospComp);
		
		
		// Slot 0 counts "CD" recipients and slot 1 "LD" recipients per county; the list total is
		// their sum.
		for(int i=0;i<lanAD.size();i++) {
			String ps = lanAD.get(i);
			int[] d = Hemlan.get(ps);
			if(d==null) {
				d = emptyInts2();
				Hemlan.put(ps,d);
				d=Hemlan.get(ps);
			}
			d[0]++;
			Hemlan.replace(ps, d);
		}
		for(int i=0;i<lanLD.size();i++) {
			String ps = lanLD.get(i);
			int[] d = Hemlan.get(ps);
			if(d==null) {
				d = emptyInts2();
				Hemlan.put(ps,d);
				d=Hemlan.get(ps);
			}
			d[1]++;
			Hemlan.replace(ps, d);
		}
		HemlanArray = new ArrayList<StatusData>();
		keys  = Hemlan.keys();
		while(keys.hasMoreElements()) {
			String key = keys.nextElement();		
			int[] dd = Hemlan.get(key);
			int tot=0;
			for(int i=0;i<dd.length;i++)
				tot+=dd[i];
			HemlanArray.add(new StatusData(key,"",tot));
		}
		Collections.sort(HemlanArray, hospComp);
	}
	
	/**
	 * Counts patients whose listing date falls in the year, stores their age median and range in
	 * years in njurTxData, and sorts them by how many transplants they had before that date. It
	 * writes into njurTxData, so analyzeNjurTx must have created it first.
	 */
	private void analyzeVL() {
		
		
		// Nyanmälda till väntelistan under året
		
		rasDataDescriptor datadesc = new rasDataDescriptor(new String[] {"PU.dbo.unique_id","tplist"},true);
		datadesc.setWhereString("anmdat>="+makeYearStart()+" and anmdat<="+makeYearEnd());
		datadesc.getData();
		
		ArrayList<String> idList = new ArrayList<String>();
		ArrayList<Integer> ageList = new ArrayList<Integer>();
		for(int i=0;i<datadesc.countRows();i++) { 
			idList.add(datadesc.findData("id", i));
			// Age in days at listing; values of zero or less are left out of the age statistics,
			// and more than 90 years (32872.5 days) also triggers a message with the id.
			int age = date.dateToInt(datadesc.findData("anmdat", i))-date.dateToInt(datadesc.findData("birthdate", i));
			if(age>0)
				ageList.add(age);
			if(age>365.25*90)
				db.message("Över 90 år: "+datadesc.findData("id", i));
		}
		
		njurTxData.vlAgeMedian =(float)(math.median(ageList)/365.25);
		njurTxData.vlAgeMin =(float)(math.min(ageList)/365.25);
		njurTxData.vlAgeMax =(float)(math.max(ageList)/365.25);
		
		// Transplant rows of all listed patients are fetched in one OR-chained query; columns
		// follow "id,txno,txDate".
		String s = "select id,txno,txDate from " + App.getDB() + ".dbo.smart_tx where ";
		boolean is1st=true;
		for(int i=0;i<idList.size();i++) {
			if(!is1st) s+= " or ";
			s+="id="+idList.get(i);
			is1st=false;
		}
		
		s=idList.size()>0 ? App.sendDatabase(s) : "";
		db.ERROR(s, true, "");
		if(db.EMPTY(s)) s="";
		
		db txs = new db(s);
		
		for(int i=0;i<idList.size();i++) {
			String idStr=idList.get(i);
			
			// The listing date is taken from the first row with this id; an id that appears in
			// several rows is classified once per row, each time with that first date.
			int anmDat=-1;
			for(int j=0;j<datadesc.countRows();j++) 
				if(idStr.equals(datadesc.findData("id", j))) {
					anmDat = date.dateToInt(datadesc.findData("anmdat", j));
					break;
			}
			int prTx = countPreviousTx(idStr,anmDat,txs);
			
			// 0 earlier transplants counts as a first, 1 as a second, 2 as a third, and 3 or more
			// as the fourth-or-later group.
			if(prTx==0)
				njurTxData.nyVL_1st++;
			else if(prTx==1)
				njurTxData.nyVL_2nd++;
			else if(prTx==2)
				njurTxData.nyVL_3rd++;
			else
				njurTxData.nyVL_4plus++;
		}
	}
	
	/**
	 * Summarises patients currently on the list: total, temporarily inactive ('J' in tillfAv) and
	 * blood groups, then their transplant history from smart_tx, and repaints in mode 2.
	 */
	private void analyzeVLcurrentDate() {
		mode=2; // paintComponent ritar då väntelistan
		
		ArrayList<String> idList = new ArrayList<String>();
		
		String s = "select id, tillfAv,blgr from "+App.getDB()+".dbo.tplist where onList='J'";
		s=App.sendDatabase(s);
		db dB = new db(s);

		vlNow = new VLnowData();
		vlNow.tot = dB.countRows();
		for(int i=0;i<dB.countRows();i++) {
			idList.add(dB.getField(i, 0));
			
			String ps = dB.getField(i, 1);
			if(ps.length()>0 && ps.charAt(0)=='J')
				vlNow.tillfav++;
			
			ps = dB.getField(i, 2);
			// "AB" is tested first and any other value starting with "A" counts as A; values
			// outside AB, A*, B and O are not counted in any group.
			if(ps.equals("AB")) vlNow.ab++;
			else if(ps.startsWith("A")) vlNow.a++;
			else if(ps.equals("B")) vlNow.b++;
			else if(ps.equals("O")) vlNow.o++;
		}
		
		if(idList.size()>0) {
			s = "select id,txno from "+App.getDB()+".dbo.smart_tx where id="+idList.get(0);
			for(int i=1;i<idList.size();i++)
				s+=" or id="+idList.get(i);
			
			s=App.sendDatabase(s);
			// When db.ERROR reports the reply as an error, all transplant-number counts, _1st
			// included, stay at zero.
			if(!db.ERROR(s, true, "")) {
				
				db dB2= new db(s);
				// Each patient's highest smart_tx txno n is counted toward the (n+1)-th transplant:
				// txno 1 goes to _2nd, 4 or more to _5th. _1st is whatever remains of the list total.
				Hashtable<String,Integer> maxTx = new Hashtable<String,Integer>();
				for(int i=0;i<dB2.countRows();i++) {
					String ps = dB2.getField(i, 1);
					int z = Integer.parseInt(ps);
					Integer prev = maxTx.get(dB2.getField(i, 0));
					if(prev==null || z>prev) maxTx.put(dB2.getField(i, 0), z);
				}
				for(int z : maxTx.values()) {
					if(z==1) vlNow._2nd++;
					else if(z==2) vlNow._3rd++;
					else if(z==3) vlNow._4th++;
					else if(z>=4) vlNow._5th++;
				}
				
				// With a total of 100 and highest txno values 1, 1 and 2, _2nd is 2, _3rd is 1 and
				// _1st becomes 97.
				vlNow._1st = vlNow.tot - (vlNow._2nd+vlNow._3rd+vlNow._4th+vlNow._5th);
			}
		}
		
		repaint();
	}
	
	/**
	 * Counts rows of dB whose id (field 0) equals idStr and whose transplant date (field 2) is
	 * earlier than date1; a transplant on the same day is not counted.
	 */
	private int countPreviousTx(String idStr, int date1, db dB) {
		int cc=0;
		for(int i=0;i<dB.countRows();i++) {
			if(!idStr.equals(dB.getField(i, 0)))
				continue;
			
			int txD = date.dateToInt(dB.getField(i, 2));
			if(txD<date1) cc++;
			
		}
		return cc;
	}
	
	/**
	 * Returns a where-clause fragment " and txenh=N" for the current database code: GB 4, MA 1, HU
	 * 3, UP 5, anything else 0. analyzeImportNjurar reuses it with the digits alone.
	 */
	public String getTxEnhet() {
		String s =" and txenh=";
		switch(App.getDB()) {
		  case "GB": s+="4"; break;
		  case "MA": s+="1"; break;
		  case "HU": s+="3"; break;
		  case "UP": s+="5"; break;
		  default:   s+="0";
		}
		return s;
	}
	/**
	 * Display name of the own unit for the same database codes, empty for any other code; it is
	 * the key under which local organ counts are stored and the row makeOrganArray moves first.
	 */
	public String getTxEnhetName() {
		String s ="";
		switch(App.getDB()) {
		  case "UP": s="Uppsala"; break;
		  case "GB": s="Göteborg"; break;
		  case "MA": s="Malmö"; break;
		  case "HU": s="Huddinge"; break;
		}
		return s;
	}
	
	/**
	 * Returns a fresh ten-slot zero array; callers use slot 0 or slots 0 and 1, and the list
	 * totals sum all ten slots.
	 */
	public static int[] emptyInts2() {
		return new int[10];
	}
	
	/**
	 * Returns the Swedish text when App.langStr is "SWE", otherwise English; an unknown index
	 * gives "".
	 */
	public static String getText(int z){
		String lang=App.langStr;
		switch(z) {
		  
		  case 1: if(lang.equals("SWE")) return "Årssammanfattning";
		  				return "Yearly Statistics";
		  case 2: if(lang.equals("SWE")) return "Antal donatorer=";
		  				return "Number of donors=";

		  case 3: if(lang.equals("SWE")) return "Antal avskrivna="; 	 			 
		  				return "Number of avskrivna=";
		  case 4: if(lang.equals("SWE")) return "Period: ";
		  				return "Period: ";
		  case 5: if(lang.equals("SWE")) return "Donation genomförd, inga organ transplanterade=";
		  				return "Donation performed, no organs transplanted=";
		  case 6: if(lang.equals("SWE")) return "Donation avbruten=";
		  				return "Donation canceled=";
		  				
		  case 7: if(lang.equals("SWE")) return "Medicinsk kontraindikation=";
		  				return "Medical contraindication=";
		  case 8: if(lang.equals("SWE")) return "Samtycke saknas=";
	  					return "Consent missing=";
		  case 9: if(lang.equals("SWE")) return "Anhörigveto=";
	  					return "Veto from relatives=";
		  case 10: if(lang.equals("SWE")) return "Annan orsak=";
					return "Other reason=";
					
		  default: return "";
		}	
	}
	
	public void itemStateChanged(ItemEvent e)
	{
		if(init && e.getStateChange()==ItemEvent.SELECTED)
			return;

	}

	/**
	 * Passes button and combo events on to rasPanel; the year and waiting-list reactions run in
	 * their own lambdas.
	 */
	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);		
	}
	
	public void valueChanged(ListSelectionEvent e) 
	{		
		if(e.getValueIsAdjusting())
			return;
		
	}


	public void keyPressed(KeyEvent arg0) {
	}
	public void keyTyped(KeyEvent e) {
	}
	public void keyReleased(KeyEvent e) {
	}

}
