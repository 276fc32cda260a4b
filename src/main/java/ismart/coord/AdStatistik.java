/*
 * Builds and paints a donation statistics tab for a period and an optional hospital. The
 * constructor adds the panel as a new selected tab and calls analyze(), which loads donor rows
 * into ddesc. new_analyze() then fills the shared fields: donor counts, write-off counts per
 * status text, and resultHash. resultHash maps a receiving unit name to a ten-slot count array,
 * and each organ method writes its own slots into it. makeOrganArray orders the units for display,
 * and paintComponent draws everything once init is set. A second group of private overloads works
 * on itemListBas and mData through findTxEnhet and getHighest, producing ranked "name n=count"
 * strings.
 */
package ismart.coord;

import ismart.app.App;

import java.awt.Color;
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

import javax.swing.JTabbedPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasPanel;
import obdeRio.rasTidpunkt;

import obderio.date;
import obderio.gui;

public class AdStatistik extends rasPanel implements ActionListener, ItemListener, ListSelectionListener, KeyListener {
    private static final long serialVersionUID = -6646087476620418238L;
	/**
	 * Set only after analyze() has filled the result fields; paintComponent draws nothing until
	 * then.
	 */
	boolean init=false;
    String startDate,stopDate,hospStr;
    private rasDataDescriptor ddesc=null;
    /**
     * Unit name to count array. Slots: 0 kidney, 1 pancreas, 2 liver, 3 liver segment, 4
     * pancreatic islets, 5 heart, 6 lung, 7 multivisceral, 8 heart valves.
     */
    Hashtable<String,int[]> resultHash=null;
    /**
     * Built from resultHash by makeOrganArray: one entry per key, with the local unit moved first.
     */
    ArrayList<AdStatusData> resultArray=null;
    /**
     * Sums over countDonors: faktiskDonor counts status 8, noOrgans counts status 13, and
     * avbrutenOp counts a status above 8 with an op start but no op end.
     */
    int faktiskDonor, noOrgans,avbrutenOp;
    /**
     * Parallel to avskrivnNo: index j holds a status text and its count, in the Hashtable's
     * enumeration order.
     */
    ArrayList<String> avskrivnStr;
    ArrayList<Integer> avskrivnNo;
    ArrayList<StatItemDataBas> itemListBas=new ArrayList<>();
    ArrayList<StatItemDataMin> itemListMin=new ArrayList<>();
    /**
     * Filled by the int-parameter analyze overloads with ranked strings and organ totals.
     */
    StatDataBas mData = new StatDataBas();
    ArrayList<StatItemDataBas> mList;
    
    /**
     * countNoStatus compares column 0 of each of its rows with a status string.
     */
    rasDB mAvskrivna;
    rasDB mNoOrgansTx;// Donerade organ som ej transplanterades
    rasDB mAvbrutenOp;// Donationerade som avbröts i operationslokalen
    
    /**
     * Order matters: makeGUI runs before the tab is added, and analyze() runs before init is set,
     * so no paint can reach resultArray or avskrivnNo while they are still null.
     */
    public AdStatistik(JTabbedPane flik,String d1,String d2,String hosp) {
    	// Sized to the tab pane's current width and height; paintComponent later stretches the
    	// height to fit the drawn text.
    	super(0,0,flik.getWidth(),flik.getHeight(),null, null, 'n', null, flik);
    	startDate=d1;
    	stopDate=d2;
    	hospStr=hosp;
    	panelType="AdStatistik";
    	makeGUI();
    	flik.addTab(getText(1), null, this, "");
    	// addTab appends, so the new tab is the last index.
    	flik.setSelectedIndex(flik.getTabCount()-1);
    	analyze();
    	init=true;
    	repaint();
    }
    @Override
	protected void paintComponent(Graphics g) {
    	// Before analysis resultArray and avskrivnNo are null, and the loops below would fail on
    	// them.
    	if (!init) return;
		g.setColor(Color.BLACK);
		g.fillRect(0,0,getWidth(),getHeight());
		g.setFont(App.mF10b);
		int x,y,z;
		x=20;
		y=20;
		g.setColor(Color.WHITE);
		String ps;
		ps=getText(4)+date.formatDate(startDate,1)+" -- "+date.formatDate(stopDate,1);
		g.drawString(ps,x,y);
		if (hospStr.length()>0) {
			// Placed to the right of the period text: its measured width plus 25 pixels.
			g.drawString(getText(11)+" "+hospStr, x+gui.findTextLength(ps,App.mF10b)+25, y);
		}
		
		ps="Faktiska donatorer = "+String.valueOf(faktiskDonor);
		x=20;
		y+=20;
		g.drawString(ps,20,y);
		int slen=gui.findTextLength(ps,App.mF10b)+20;
		
		// Drawn at x = 20 + slen + 20. With a first string 150 pixels wide, slen is 170 and x is
		// 210. The total is noOrgans plus avbrutenOp, for example 3 + 1 = 4.
		ps="Aktuella donatorer = "+String.valueOf(noOrgans+avbrutenOp)+"    [inga organ transplanterade="+String.valueOf(noOrgans)+"  donation avbruten="+String.valueOf(avbrutenOp)+"]";
		g.drawString(ps,x+=slen+20,y);
		
		z=resultArray.size();
		// The organ table is drawn only when at least one unit has counts; y continues from its
		// TOTALT line.
		if (z>0) {
			x=20;
			y+=20;
			y=drawOrganTable(g, x, y, resultArray, resultHash);
			
		}
		
		// The heading and the per-reason lines appear only when the summed write-off count is
		// above zero.
		z=0;
		for (int i=0;i<avskrivnNo.size();i++) {
			z+=avskrivnNo.get(i).intValue();
		}
		
		if (z>0) {
			String s="Avskrivna = "+String.valueOf(z);
			x=22;
			y+=20;
			g.drawString(s,22,y);
			for (int j=0;j<avskrivnStr.size();j++) {
				s=avskrivnStr.get(j)+" = "+String.valueOf(avskrivnNo.get(j));
				x=30;
				y+=16;
				g.drawString(s,30,y);
			}
		}
		// Height follows the last drawn line, so a scrolling parent can show the whole text.
		setSize(getWidth(), y+20);
	}
    /**
     * Draws a header of nine organ columns, one row per unit in resultArray and a TOTALT row, and
     * returns the y of that last row. Each dd must come from resultHash under the item's name.
     * Arrays built by makeOrganArray from the same hash always have one, but other callers must
     * hold that too.
     */
    public static int drawOrganTable(Graphics g, int x, int y, ArrayList<AdStatusData> resultArray,Hashtable<String,int[]> resultHash) {
    	int z=resultArray.size();
		int njTot=0,levTot=0,segmTot=0,pancrTot=0,isletTot=0,hjartTot=0,klaffTot=0,lungTot=0,multiTot=0;
		
		String strs[]=new String[z];
		for (int i=0;i<z;i++) strs[i]=resultArray.get(i).name;
		// The first column starts after the longest unit name. For x=20 and a longest name of 80
		// pixels, max_x is 105 and the first column is at 133.
		int max_x = gui.findLongestText(strs, App.mF10b) + 25;
		
		g.drawString("Donerade organ fördelades enligt nedan:",x,y);
		y+=20;
		String[] ss={"Njure","Pankr","Lever","-segm","Hjärta","Lungor","Multi","Pa-öar","Hj-klaffar"};
		// xpos[i][0] is the column's left edge and xpos[i][1] is its header width. Each next
		// column starts 15 pixels after the previous one ends; with "Njure" 30 pixels wide, the
		// second column is at 178.
		int [][]xpos=new int[ss.length][2];
		xpos[0][0]=x+max_x+8;
		for (int i=0;i<xpos.length;i++) {
			xpos[i][1]=gui.findTextLength(ss[i], App.mF10b);
			if (i>0) xpos[i][0]=xpos[i-1][0]+xpos[i-1][1]+15;
			g.drawString(ss[i],xpos[i][0],y);
		}
		
		for (int i=0;i<z;i++) strs[i]=resultArray.get(i).name;
		max_x = gui.findLongestText(strs, App.mF10b) + 25;
		for (int i=0;i<z;i++) {
			AdStatusData itm=resultArray.get(i);
			if (itm!=null) {
				int[]dd=resultHash.get(itm.name);
				String name=itm.name;
				y+=15;
				g.drawString(name,x+8,y);
				
				// Each value is placed at left edge + width/2 - 5, near the header's centre.
				// Columns follow ss, not slot order: slot 4 (islets) is drawn in the eighth column
				// and slots 5 to 7 in columns five to seven.
				g.drawString(String.valueOf(dd[0]),xpos[0][0]+xpos[0][1]/2-5,y);
				g.drawString(String.valueOf(dd[1]),xpos[1][0]+xpos[1][1]/2-5,y);
				g.drawString(String.valueOf(dd[2]),xpos[2][0]+xpos[2][1]/2-5,y);
				g.drawString(String.valueOf(dd[3]),xpos[3][0]+xpos[3][1]/2-5,y);
				g.drawString(String.valueOf(dd[5]),xpos[4][0]+xpos[4][1]/2-5,y);
				g.drawString(String.valueOf(dd[6]),xpos[5][0]+xpos[5][1]/2-5,y);
				g.drawString(String.valueOf(dd[7]),xpos[6][0]+xpos[6][1]/2-5,y);
				g.drawString(String.valueOf(dd[4]),xpos[7][0]+xpos[7][1]/2-5,y);
				g.drawString(String.valueOf(dd[8]),xpos[8][0]+xpos[8][1]/2-5,y);
				
				// Totals use the same slot-to-column mapping as the rows above.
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
		g.drawString("TOTALT",x+8,y);
		
		g.drawString(String.valueOf(njTot),xpos[0][0]+xpos[0][1]/2-5,y);
		g.drawString(String.valueOf(pancrTot),xpos[1][0]+xpos[1][1]/2-5,y);
		g.drawString(String.valueOf(levTot),xpos[2][0]+xpos[2][1]/2-5,y);
		g.drawString(String.valueOf(segmTot),xpos[3][0]+xpos[3][1]/2-5,y);
		g.drawString(String.valueOf(hjartTot),xpos[4][0]+xpos[4][1]/2-5,y);
		g.drawString(String.valueOf(lungTot),xpos[5][0]+xpos[5][1]/2-5,y);
		g.drawString(String.valueOf(multiTot),xpos[6][0]+xpos[6][1]/2-5,y);
		g.drawString(String.valueOf(isletTot),xpos[7][0]+xpos[7][1]/2-5,y);
		g.drawString(String.valueOf(klaffTot),xpos[8][0]+xpos[8][1]/2-5,y);
		return y;
    }
    
    /**
     * Selects rows with status 8 or higher for the local unit and, if given, the hospital, where
     * first contact or op start falls in the period. With an empty stopDate only the lower bound
     * applies. With both dates the clause reads: status>=8  and txenh=N and ((tidp_1stcontact
     * >='A' and tidp_1stcontact<='B') or (tidp_opstart >='A' and tidp_opstart<='B')).
     */
    public void analyze() {
    	
    	ddesc = new rasDataDescriptor(new String[] {"PU.dbo.ddonor_bas"},true);
    	
    	// Quotes are doubled so the values cannot break out of the SQL literals
    	String hosp=hospStr.replace("'", "''");
    	String start=startDate.replace("'", "''");
    	String stop=stopDate.replace("'", "''");
    	
    	String whStr = "status>=8 ";
    	whStr+=getTxEnhet();
		if (hospStr.length()>0) whStr+=" and sjukhus='"+hosp+"'";
		whStr+=" and (";
		if (stopDate.length()>0) whStr+="(";
		whStr+="tidp_1stcontact >='"+start+"'";
		if (stopDate.length()>0) whStr+=" and tidp_1stcontact<='"+stop+"')";
		
		whStr+=" or ";
		if (stopDate.length()>0) whStr+="(";
		whStr+="tidp_opstart >='"+start+"'";
		if (stopDate.length()>0) whStr+=" and tidp_opstart<='"+stop+"')";
		whStr+=") ";
		
    	// getData must run before new_analyze, which reads every row from ddesc.
    	ddesc.setWhereString(whStr);
    	ddesc.getData();
    	
    	new_analyze();
    	
    }
    /**
     * Fills all displayed fields from ddesc. The counters are reset first, so a repeated call
     * replaces rather than adds.
     */
    private void new_analyze() {
    	
    	// Find all relevant AD rows
    	ArrayList<Integer>ADidList=new ArrayList<>();
    	// ADidList holds row indexes into ddesc, not donor ids; the organ methods only see rows
    	// whose status text is exactly "8".
    	for (int datarow=0;datarow<ddesc.countRows();datarow++) {
    		String ps=ddesc.findData("status", datarow);
    		if (ps.contentEquals("8")) ADidList.add(datarow);
    	}
    	resultHash = new Hashtable<>();
    	
    	avbrutenOp = 0;
    	faktiskDonor = 0;
    	noOrgans = 0;
    	
    	Hashtable<String, int[]> AdHash = countDonors();
		Enumeration<String> keys = AdHash.keys();
		// Bounded by size() so the enumeration yields each hospital key once.
		for (int i = 0;i< AdHash.size(); i++) {
			int[] ii = AdHash.get(keys.nextElement());
			faktiskDonor += ii[0];
			noOrgans += ii[1];
			avbrutenOp += ii[2];
		}
    	
		Hashtable<String, int[]> Avskrivn = countAvskrivna();
		keys = Avskrivn.keys();
		avskrivnStr = new ArrayList<String>();
		avskrivnNo = new ArrayList<Integer>();
		for (int i = 0;i< Avskrivn.size(); i++) {
			String key = keys.nextElement();
			int[] ii = Avskrivn.get(key);
			avskrivnStr.add(key);
			avskrivnNo.add(ii[0]);
		}
		
		// Kidney must run first: it puts a fresh array under getTxEnhetName(). The liver, pancreas
		// and heart methods fetch that entry without a null check when they have local counts.
		addToErrorList(analyzeKidneyOffer(ADidList,resultHash));
		addToErrorList(analyzeLiverOffer(ADidList,resultHash));
		
		addToErrorList(analyzePancreasOffer(ADidList,resultHash));
		addToErrorList(analyzeHjartOffer(ADidList,resultHash));
		addToErrorList(analyzeLungOffer(ADidList,resultHash));
		addToErrorList(analyzeMultiOffer(ADidList,resultHash));
		
		// Runs last so every slot is final when the display list is built.
		resultArray=makeOrganArray(resultHash);
    }
    /**
     * Groups rows by sjukhus and returns three counts per key: [0] status 8, [1] status 13, [2]
     * status above 8 (not 13) with an op start and no op end. An empty status counts as 0, which
     * creates the key but counts nothing. A non-numeric status throws NumberFormatException.
     */
    public Hashtable<String,int[]> countDonors() {
    	Hashtable<String, int[]>hash=new Hashtable<>();
    	
    	for (int i=0;i<ddesc.countRows();i++) {
    		String sjh=ddesc.findData("sjukhus",i);
    		// Rows of this one hospital code are split by avd into keys ending a, b or c. "niva"
    		// is tested before "iva" because any text containing "niva" also contains "iva".
    		if (sjh.equals("41001")) {
    			String ps=ddesc.findData("avd", i);
    			if (ps.toLowerCase().indexOf("niva")!=-1) sjh=sjh+ 'a';
    			else if (ps.toLowerCase().indexOf("iva")!=-1) sjh=sjh+ 'b';
    			else sjh=sjh+'c';
    		}
    		int[] d = hash.get(sjh);
    		if (d == null) {
    			d=new int[3];
    			hash.put(sjh, d);
    		}
    		
    		int status = 0;
    		String ps = ddesc.findData("status", i);
    		if (ps.length()>0) status=Integer.parseInt(ps);

    		if (status == 8) d[0]++;
    		else if (status == 13) d[1]++;
    		else if (status > 8 && ddesc.findData("tidp_opstart", i).length() > 0 && ddesc.findData("tidp_opslut", i).length() == 0) {
    				d[2]++;
    		}
    		
    		hash.replace(sjh, d);
    	}
    	
    	return hash;
    }
    /**
     * Groups each row with status above 8, except 13, by the text AD_Table_Panel.getText(status +
     * 99); status 10, for example, reads text 109. Statuses that share a text share a count, and
     * only d[0] is used.
     */
    public Hashtable<String,int[]> countAvskrivna() {
    	Hashtable<String, int[]>hash=new Hashtable<>();
    	
    	for (int i=0;i<ddesc.countRows();i++) {
    		int status = 0;
    		String ps = ddesc.findData("status", i);
    		if (ps.length()>0) status=Integer.parseInt(ps);

    		if (status > 8 && status != 13) {
    				String stStr = AD_Table_Panel.getText(status + 99);
    	    		int[] d = hash.get(stStr);
    	    		if (d == null) {
    	    			d=new int[3];
    	    			hash.put(stStr, d);
    	    		}
    				d[0]++;
    				hash.replace(stStr, d);
    		}
    		
    	}
    	
    	return hash;
    }
    /**
     * Sorts a larger tot first; any pair that is not strictly greater returns 1, including equal
     * totals.
     */
    private static Comparator<AdStatusData> hospComp=new Comparator<AdStatusData>() {
		@Override
		public int compare(AdStatusData arg0, AdStatusData arg1) {
			if (arg0.tot>arg1.tot) return -1;
			return 1;
		}};
    /**
     * tot is the sum of all slots: {3,0,1,0,...} gives 4. After sorting, the entry named
     * getTxEnhetName() is moved to index 0. If no entry has that name, the loop ends at i == size
     * and the order is kept.
     */
    public static ArrayList<AdStatusData> makeOrganArray(Hashtable<String,int[]>hash) {
    	ArrayList<AdStatusData>_array=new ArrayList<>();
    	Enumeration<String>keys = hash.keys();
    	
    	while (keys.hasMoreElements()) {
    		String key = keys.nextElement();
    		int[]dd = hash.get(key);
    		int tot=0;
    		for (int i=0;i<dd.length;i++) tot+=dd[i];
    		_array.add(new AdStatusData(key,"",tot));
    	}
    	
    	Collections.sort(_array,hospComp);
    	int i;
    	for (i=0;i<hash.size();i++) {
    		if (_array.get(i).name.equals(getTxEnhetName())) break;
    	}
    	if (i < _array.size()) {
    		AdStatusData	data = _array.get(i);
    		_array.remove(i);
    		_array.add(0, data);
    	}
    	
    	return _array;
    }
    /**
     * Counts kidneys into slot 0. n1 counts local use, and each exportList entry adds one kidney
     * to the accepting unit. The left/right values are read by their first letter: L is local, E
     * is export, K is kept but not counted. An empty value or N is logged when the donor has no
     * local refusal, unless the local refusal flag (kidney_noaccept) is J.
     */
    public ArrayList<String>analyzeKidneyOffer(ArrayList<Integer>adIdList,Hashtable<String,int[]> resultHash) {
    	int idx;
    	int n1=0,n2=0;
    	String ps;
    	String offer, sin,dx,kass1,kass2;
    	ArrayList<String> errorList = new ArrayList<>(),exportList = new ArrayList<>();
    	for (int i=0;i<adIdList.size();i++) {
    		idx = adIdList.get(i);
			offer = ddesc.findData("offer_kidney", idx);
			sin = ddesc.findData("kidney_left",idx);
			dx = ddesc.findData("kidney_right",idx);
			kass1=ddesc.findData("kidney_kass1",idx);
			kass2=ddesc.findData("kidney_kass2",idx);
			
			int kasserade=0;
			// kass1 = J gives 1, which skips the right-kidney block. kass2 = J, tested only when
			// kass1 is not J, gives 2, which drops the row.
			if (kass1.length() > 0 && kass1.charAt(0)=='J') kasserade++;
			else if (kass2.length() > 0 && kass2.charAt(0)=='J') kasserade+=2;
			
			if (kasserade == 2) continue; // båda kasserade vid preparering, faller bort
			
			ps=ddesc.findData("kidney_noaccept",idx);
			boolean noLocalAccept=ps.length()>0 && ps.charAt(0)=='J';
			
			char sinK = 'N';
			char dxK = 'N';
			
			if (sin.length() > 0 && sin.charAt(0)!='N') {
				if (sin.charAt(0)=='L') {
					sinK = 'L';
					n1++;
				}
				else if (sin.charAt(0)=='E') {
					sinK = 'E';
					n2++;
				}
				else if (sin.charAt(0)=='K') {
					sinK = 'K';
				}
				
			} else if (!noLocalAccept) {
				errorList.add("Vä njure saknar uppgifter id="+ddesc.findData("id", idx)+"  anv="+ddesc.findData("anv", idx));
			}
			
			if (kasserade != 1) {
				if (dx.length() > 0 && dx.charAt(0)!='N') {
					if (dx.charAt(0)=='L') {
						dxK='L';
						n1++;
					}
					else if (dx.charAt(0)=='E') {
						dxK='E';
						n2++;
					}
					else if (dx.charAt(0)=='K') {
						dxK='K';
					}
					
				} else if (!noLocalAccept) {
					errorList.add("Hö njure saknar uppgifter id="+ddesc.findData("id", idx)+"  anv="+ddesc.findData("anv", idx));
				}
			}
			
			// Check utnyttjande nationellt/lokalt
			if (sinK != 'L' || dxK != 'L') {
				ArrayList<OfferRecord2> offers = OfferPanel.decodeOfferData(offer);
				ArrayList<String> jatack = OfferRecord2.getJaTack(offers, null);
				if ((sinK == 'E' || sinK == 'N') && jatack.size() > 0) {
					// Endera njuren ska utnyttjas nationellt. Finns behov?
					exportList.add(jatack.get(0));
					// The first acceptance is kept for the right kidney when it is the only one
					// and the right side is E. For example, with both sides E and acceptances [X],
					// X gets two kidneys; with [X, Y], X and Y get one each.
					if (jatack.size() != 1 || dxK != 'E') {
						// Om endast ett ja, räknas dessa till hö. Annars till vä
						jatack.remove(0);
					} 
					if (sinK == 'N') { // Ett nej skulle blivit utnyttjad, räknas som exporterad
						n2++;
					}
					sinK = 'E';
				}
				else if (sinK == 'N' && !noLocalAccept)  { // Vä njure ska utnyttjas lokalt
		    		n1++;
		    	}
				
				if ((dxK == 'E' || dxK == 'N') && jatack.size() > 0) {
					// hö njure ska utnyttjas nationellt. Finns behov?
					exportList.add(jatack.get(0));
					jatack.remove(0);
					if (dxK == 'N') { // ett nej skulle ha blivit utnyttjad, nu räknas som exporterad
						n2++;
					}
					dxK = 'E';
				}
				else if (dxK == 'N' && !noLocalAccept) { // hö njure ska utnyttjas lokalt
		    		n1++;
		    	}
			}
    	}
    
    	// Always replaces any entry under the local name. Slot 0 is then set to n1, not added to
    	// it, and exports to the local name add on top.
    	int[]d=emptyInts();
    	resultHash.put(getTxEnhetName(), d);
    	if (n1 > 0) {
    		ps=getTxEnhetName();
    		d=resultHash.get(ps);
    		d[0]=n1;
    		resultHash.replace(ps, d);
    	}
    	for (int i=0;i<exportList.size();i++) {
    		ps=exportList.get(i);
    		d=resultHash.get(ps);
    		if (d==null) {
    			d=emptyInts();
    			resultHash.put(ps,d);
    			d=resultHash.get(ps);
    		}
    		d[0]++;
    		resultHash.replace(ps, d);
    	}
    	
    	return errorList;
    }
    /**
     * Counts whole livers into slot 2 and segments into slot 3. A J contraindication skips the
     * row. Local transplant wins; otherwise the first whole-liver acceptance gets the liver.
     * Unlike the kidney method, it never adds error messages.
     */
    public ArrayList<String>analyzeLiverOffer(ArrayList<Integer>adIdList,Hashtable<String,int[]> resultHash) {
    	int idx;
    	String ps;
    	String offer, txlocal,contraindik,split,segmexport;
    	int liver_no=0,segm_no=0,liverExp_no=0,segmExp_no=0;
    	ArrayList<String>errorList=new ArrayList<>(),exportList=new ArrayList<>(),segmExpList=new ArrayList<>();
    	for (int i=0;i<adIdList.size();i++) {
    		idx = adIdList.get(i);
			offer = ddesc.findData("offer_liver", idx);
			txlocal = ddesc.findData("liver_local",idx);
			contraindik=ddesc.findData("liver_kontra",idx);
			split=ddesc.findData("liver_split",idx);
			segmexport=ddesc.findData("liver_segexp",idx);
    		
    		if (contraindik.length() > 0 && contraindik.charAt(0)=='J') continue;
    		
			ArrayList<OfferRecord2> offers = OfferPanel.decodeOfferData(offer);
			ArrayList<String> jatack = OfferRecord2.getJaTack(offers, null); // Hel lever, inte segment
			// Acceptances of offers labelled with OfferPanel text 20; the split-liver comment
			// below chooses between this list and jatack.
			ArrayList<String> jatack_segm = OfferRecord2.getJaTack(offers,OfferPanel.getText(20,""));
			
    		if (txlocal.length() > 0 && txlocal.charAt(0)=='J') {
    			liver_no++;
    		}
    		else if (jatack.size() > 0) {
    			liverExp_no++;
    			exportList.add(jatack.get(0));
    		}
    		
    		// A split liver adds one segment: to the first segment acceptance when segments are
    		// exported, and otherwise to the first whole-liver acceptance; to "Okänt" when the
    		// list used has none.
    		if (split.length() > 0 && split.charAt(0)=='J') {
    			segm_no++;
    			if (segmexport.length() > 0 && segmexport.charAt(0)=='J') {
    				segmExp_no++;
    				if (jatack_segm.size() > 0) {
    					segmExpList.add(jatack_segm.get(0));
    				}
    				else {
    					segmExpList.add("Okänt");
    				}
    			}
    			else { // Splitlever för hel leverlista
    				segmExpList.add(jatack.size() > 0 ? jatack.get(0) : "Okänt");	
    			}
    		}
    	}
    	
    	int[]d;
    	// Needs the local entry that analyzeKidneyOffer put in resultHash; it overwrites slot 2
    	// rather than adding to it.
    	if (liver_no > 0) {
    		ps=getTxEnhetName();
    		d=resultHash.get(ps);
    		d[2]=liver_no;
    		resultHash.replace(ps, d);
    	}
    	
    	for (int i=0;i<exportList.size();i++) {
    		ps=exportList.get(i);;
    		d=resultHash.get(ps);
    		if (d==null) {
    			d=emptyInts();
    			resultHash.put(ps,d);
    			d=resultHash.get(ps);
    		}
    		d[2]++;
    		resultHash.replace(ps, d);
    	}
    	
    	// "Okänt" entries become a unit row of their own in the table.
    	for (int i=0;i<segmExpList.size();i++) {
    		ps=segmExpList.get(i);;
    		d=resultHash.get(ps);
    		if (d==null) {
    			d=emptyInts();
    			resultHash.put(ps,d);
    			d=resultHash.get(ps);
    		}
    		d[3]++;
    		resultHash.replace(ps, d);
    	}
    	
    	return errorList;
    }
    /**
     * Each donor without a contraindication counts at most once: local use goes to slot 1 of the
     * local unit, otherwise the first acceptance outside the OfferPanel text 19 offers goes to
     * slot 1, otherwise the first acceptance among text 19 offers goes to slot 4. For example, a
     * donor with only an accepted text 19 offer adds one to slot 4 of that unit.
     */
    public ArrayList<String>analyzePancreasOffer(ArrayList<Integer>adIdList,Hashtable<String,int[]> resultHash) {
    	int idx;
    	String ps;
    	String offer, txlocal,contraindik;
    	int pancr_no=0,pancrExp_no=0,isletExp_no=0;
    	ArrayList<String>errorList=new ArrayList<>(),exportList=new ArrayList<>(),isletExpList=new ArrayList<>();
    	for (int i=0;i<adIdList.size();i++) {
    		idx = adIdList.get(i);
			offer = ddesc.findData("offer_pankreas", idx);
			txlocal = ddesc.findData("pankr_local",idx);
			contraindik=ddesc.findData("pankr_kontra",idx);
    		
    		if (contraindik.length() > 0 && contraindik.charAt(0)=='J') continue;
    		
    		String label = OfferPanel.getText(19,"");
			ArrayList<OfferRecord2> offers = OfferPanel.decodeOfferData(offer);
			ArrayList<String> jatack_hel = OfferRecord2.getJaTackExcluding(offers, label); // Hel pankreas, exkl pankreasöar-erbjudanden
			ArrayList<String> jatack_islet = OfferRecord2.getJaTack(offers,label);
			
    		if (txlocal.length() > 0 && txlocal.charAt(0)=='J') {
    			pancr_no++;
    		}
    		else if (jatack_hel.size() > 0) {
    			pancrExp_no++;
    			exportList.add(jatack_hel.get(0));
    		}
    		else if (jatack_islet.size() > 0) {
    			isletExp_no++;
    			isletExpList.add(jatack_islet.get(0));
    		}
    	}
    	
    	int[]d;
    	// Relies on the local entry created by analyzeKidneyOffer.
    	if (pancr_no > 0) {
    		ps=getTxEnhetName();
    		d=resultHash.get(ps);
    		d[1]=pancr_no;
    		resultHash.replace(ps, d);
    	}
    	
    	for (int i=0;i<exportList.size();i++) {
    		ps=exportList.get(i);;
    		d=resultHash.get(ps);
    		if (d==null) {
    			d=emptyInts();
    			resultHash.put(ps,d);
    			d=resultHash.get(ps);
    		}
    		d[1]++;
    		resultHash.replace(ps, d);
    	}
    	
    	for (int i=0;i<isletExpList.size();i++) {
    		ps=isletExpList.get(i);;
    		d=resultHash.get(ps);
    		if (d==null) {
    			d=emptyInts();
    			resultHash.put(ps,d);
    			d=resultHash.get(ps);
    		}
    		d[4]++;
    		resultHash.replace(ps, d);
    	}
    	
    	return errorList;
    }
    /**
     * Same pattern as pancreas with label text 21. Local hearts go to slot 5, the first acceptance
     * outside text 21 offers to slot 5, and otherwise the first text 21 acceptance to slot 8.
     */
    public ArrayList<String>analyzeHjartOffer(ArrayList<Integer>adIdList,Hashtable<String,int[]> resultHash) {
    	int idx;
    	String ps;
    	String offer, txlocal,contraindik;
    	int hjart_no=0;
    	ArrayList<String>errorList=new ArrayList<>(),exportList=new ArrayList<>(),klaffExpList=new ArrayList<>();
    	for (int i=0;i<adIdList.size();i++) {
    		idx = adIdList.get(i);
			offer = ddesc.findData("offer_heart", idx);
			txlocal = ddesc.findData("heart_local",idx);
			contraindik=ddesc.findData("heart_kontra",idx);
    		
    		if (contraindik.length() > 0 && contraindik.charAt(0)=='J') continue;
    		String label =  OfferPanel.getText(21,"");
			ArrayList<OfferRecord2> offers = OfferPanel.decodeOfferData(offer);
			ArrayList<String> jatack_hel = OfferRecord2.getJaTackExcluding(offers, label); // Hel hjärta
			ArrayList<String> jatack_klaffar = OfferRecord2.getJaTack(offers,label);
			
    		if (txlocal.length() > 0 && txlocal.charAt(0)=='J') {
    			hjart_no++;
    		}
    		else if (jatack_hel.size() > 0) {
    			exportList.add(jatack_hel.get(0));
    		}
    		else if (jatack_klaffar.size() > 0) {
    			klaffExpList.add(jatack_klaffar.get(0));
    		}
    	}
    	
    	int[]d;
    	// Relies on the local entry created by analyzeKidneyOffer.
    	if (hjart_no > 0) {
    		ps=getTxEnhetName();
    		d=resultHash.get(ps);
    		d[5]=hjart_no;
    		resultHash.replace(ps, d);
    	}
    	
    	for (int i=0;i<exportList.size();i++) {
    		ps=exportList.get(i);;
    		d=resultHash.get(ps);
    		if (d==null) {
    			d=emptyInts();
    			resultHash.put(ps,d);
    			d=resultHash.get(ps);
    		}
    		d[5]++;
    		resultHash.replace(ps, d);
    	}
    	
    	for (int i=0;i<klaffExpList.size();i++) {
    		ps=klaffExpList.get(i);;
    		d=resultHash.get(ps);
    		if (d==null) {
    			d=emptyInts();
    			resultHash.put(ps,d);
    			d=resultHash.get(ps);
    		}
    		d[8]++;
    		resultHash.replace(ps, d);
    	}
    	
    	return errorList;
    }
    /**
     * All lung counts come from acceptances into slot 6; there is no local-use branch.
     */
    public ArrayList<String>analyzeLungOffer(ArrayList<Integer>adIdList,Hashtable<String,int[]> resultHash) {
    	int idx,noExpected;
    	String ps;
    	String offer, kass1,kass2,dbl,contraindik;
    	int lung_no=0;
    	ArrayList<String>errorList=new ArrayList<>(),exportList=new ArrayList<>();
    	for (int i=0;i<adIdList.size();i++) {
    		idx = adIdList.get(i);
			offer = ddesc.findData("offer_lung", idx);
			kass1 = ddesc.findData("lung_kass1",idx);
			kass2 = ddesc.findData("lung_kass2",idx);
			dbl = ddesc.findData("lung_dbl",idx);
			contraindik=ddesc.findData("lung_kontra",idx);
    		
    		if (contraindik.length() > 0 && contraindik.charAt(0)=='J') continue;
			OfferPanel.getText(21,"");
			ArrayList<OfferRecord2> offers = OfferPanel.decodeOfferData(offer);
			ArrayList<String> jatack = OfferRecord2.getJaTack(offers); // Lunga
			
			// Two lungs are expected, or one for a double-lung donor, minus one per discard. With
			// dbl J and kass1 J the result is 0 and nothing is exported. With 2 expected and two
			// acceptances, both units get one lung each; with 1 expected, only the first
			// acceptance counts.
			noExpected =  2;
			if (dbl.length() > 0 && dbl.charAt(0)=='J') noExpected = 1;
			if (kass1.length() > 0 && kass1.charAt(0)=='J') noExpected--;
			if (kass2.length() > 0 && kass2.charAt(0)=='J') noExpected--;
			
    		if (noExpected > 0 && jatack.size() > 0) {
    			exportList.add(jatack.get(0));
    			if (noExpected == 2 && jatack.size() > 1) {
    				exportList.add(jatack.get(1));
    			}
    		}
    	}
    	
    	int[]d;

    	for (int i=0;i<exportList.size();i++) {
    		ps=exportList.get(i);;
    		d=resultHash.get(ps);
    		if (d==null) {
    			d=emptyInts();
    			resultHash.put(ps,d);
    			d=resultHash.get(ps);
    		}
    		d[6]++;
    		resultHash.replace(ps, d);
    	}
    	
    	return errorList;
    }
    
    /**
     * A donor without a contraindication, with multi_krit set and either multi_visc or multi_tarm
     * set, adds one to slot 7 of a fixed unit name rather than a unit taken from offers.
     */
    public ArrayList<String>analyzeMultiOffer(ArrayList<Integer>adIdList,Hashtable<String,int[]> resultHash) {
    	int idx;
    	String ps;
    	String krit, mvisc,tarm,contraindik;
    	int hjart_no=0;
    	ArrayList<String>errorList=new ArrayList<>(),exportList=new ArrayList<>();
    	for (int i=0;i<adIdList.size();i++) {
    		idx = adIdList.get(i);
			krit = ddesc.findData("multi_krit", idx);
			mvisc = ddesc.findData("multi_visc",idx);
			tarm = ddesc.findData("multi_tarm",idx);
			contraindik=ddesc.findData("multi_kontra",idx);
    		if (contraindik.length() > 0 && contraindik.charAt(0)=='J') continue;
    		
    		if (krit.length() != 0) {
    			if (mvisc.length() != 0 || tarm.length() != 0) exportList.add("Göteborg");
    		}
    	}
    	
    	int[]d;

    	for (int i=0;i<exportList.size();i++) {
    		ps=exportList.get(i);;
    		d=resultHash.get(ps);
    		if (d==null) {
    			d=emptyInts();
    			resultHash.put(ps,d);
    			d=resultHash.get(ps);
    		}
    		d[7]++;
    		resultHash.replace(ps, d);
    	}
    	
    	return errorList;
    }
    private void addToErrorList(ArrayList<String> errorList) {
    	for (int i=0;i<errorList.size();i++) {
    		Object []datarad=new Object[1];
    		datarad[0]=errorList.get(i);
    	}
    }
    /**
     * The unit name for the database code from App.getDB(). It is the key for local counts and for
     * the front position in makeOrganArray; an unknown code gives "".
     */
    public static String getTxEnhetName() {
		switch(App.getDB()){
			case "UP": return "Uppsala";
			case "GB": return "Göteborg";
			case "HU": return "Huddinge";
			case "MA": return "Malmö";
			default: return "";
		}
    }
    /**
     * Ten zeroed slots: slots 0 to 8 are written by the analyze methods and drawn by
     * drawOrganTable.
     */
    public static int[]emptyInts() {
    	return new int[10];
    }
    /**
     * Returned with a leading " and " so it can follow "status>=8 " directly. An unknown database
     * code filters on txenh=0.
     */
    public String getTxEnhet() {
    	String s=" and txenh=";
    	switch(App.getDB()) {
    	case "UP":s+="5";break;
    	case "GB":s+="4";break;
    	case "HU":s+="3";break;
    	case "MA":s+="1";break;
    	default:s+="0";break;
    	}
    	return s;
    }
    /**
     * Fills mData from itemListBas. Column c3 = J skips an item. Column c2 = J means one kidney,
     * otherwise two are added to kidNo. Column c1 holds the offer text, decoded by findTxEnhet in
     * two-organ mode: units in slots 0 and 2 are counted per unit, offer types in slots 1 and 3
     * per type.
     */
    private void analyzeKidneyOffer(int c1, int c2,int c3) {
    	boolean twokidneys;
    	String ps="";
    	mData.kidneyStr= new ArrayList<>();
    	mData.kidneyOfferStr= new ArrayList<>();
    	mData.kidNo=0;
    	Hashtable<String, Integer> kidneyData = new Hashtable<>();
    	Hashtable<String, Integer> offerData = new Hashtable<>();
    	
		for (int i=0;i<itemListBas.size();i++) {
			ps = itemListBas.get(i).data.getField(0, c3);
			if (ps.length()> 0  && ps.charAt(0)=='J') continue;
			ps = itemListBas.get(i).data.getField(0, c2);
			twokidneys = ps.length()>0  && ps.charAt(0)=='J' ? false : true;;
			mData.kidNo += twokidneys ?2 : 1;
			ps = itemListBas.get(i).data.getField(0, c1).trim();
			if (ps.length()==0) continue;
			String enhs[]=findTxEnhet(ps, true);
			if (enhs[0].length()>0) {
				Integer n = kidneyData.get(enhs[0]);
				kidneyData.put(enhs[0],n==null ? 1 : (n.intValue()+1));
			}
			if (enhs[2].length()>0) {
				Integer n = kidneyData.get(enhs[2]);
				kidneyData.put(enhs[2],n==null ? 1 : (n.intValue()+1));
			}
			if (enhs[1].length()>0) {
				Integer n=offerData.get(enhs[1]);
				offerData.put(enhs[1],n==null ? 1 : (n.intValue()+1));
			}
			if (enhs[3].length()>0) {
				Integer n=offerData.get(enhs[3]);
				offerData.put(enhs[3],n==null ? 1 : (n.intValue()+1));
			}
		}
		// Drains the table highest first. {A:3, B:1} yields "A n=3" then "B n=1" and leaves the
		// table empty.
		while (true) {
			ps = getHighest(kidneyData);
			if (ps.length()==0) break;
			mData.kidneyStr.add(ps);
		}
		while (true) {
			ps = getHighest(offerData);
			if (ps.length()==0) break;
			mData.kidneyOfferStr.add(ps);
		}
    }
    /**
     * Single-organ decode: slot 0 is the whole-liver unit and counts toward livNo; slot 2 is the
     * split unit and counts toward splitNo.
     */
    private void analyzeLiverOffer(int col) {
    	String ps="";
    	mData.liverStr= new ArrayList<>();
    	mData.splitStr= new ArrayList<>();
    	mData.livNo=0;
    	mData.splitNo=0;
    	Hashtable<String, Integer> liverData = new Hashtable<>();
    	Hashtable<String, Integer> splitData = new Hashtable<>();
    	
		for (int i=0;i<itemListBas.size();i++) {
			ps = itemListBas.get(i).data.getField(0, col);
			String enhs[]=findTxEnhet(ps, false);
			if (enhs[0].length()>0) {
				mData.livNo++;
				Integer n = liverData.get(enhs[0]);
				liverData.put(enhs[0],n==null ? 1 : (n.intValue()+1));
			}
			if (enhs[2].length()>0) {
				mData.splitNo++;
				Integer n = splitData.get(enhs[2]);
				splitData.put(enhs[2],n==null ? 1 : (n.intValue()+1));
			}
		}
		while (true) {
			ps = getHighest(liverData);
			if (ps.length()==0) break;
			mData.liverStr.add(ps);
		}
		while (true) {
			ps = getHighest(splitData);
			if (ps.length()==0) break;
			mData.splitStr.add(ps);
		}
    }
    private void analyzeHjartOffer(int col) {
    	String ps="";
    	mData.hjartStr= new ArrayList<>();
    	mData.klaffStr= new ArrayList<>();
    	mData.hjartNo=0;
    	mData.klaffNo=0;
    	Hashtable<String, Integer> hjartData = new Hashtable<>();
    	Hashtable<String, Integer> klaffData = new Hashtable<>();
    	boolean isklaff;
    	
		for (int i=0;i<itemListBas.size();i++) {
			ps = itemListBas.get(i).data.getField(0, col);
			String enhs[]=findTxEnhet(ps, false);
			// An offer type that AllocPanel matches with 19 counts as a valve. Valves are tallied
			// under the offer type in enhs[1], hearts under the unit in enhs[0].
			isklaff=AllocPanel.checkOfferText(enhs[1],19);
			if (enhs[0].length()>0) {
				if (isklaff==false) {
					mData.hjartNo++;
					Integer n = hjartData.get(enhs[0]);
					hjartData.put(enhs[0],n==null ? 1 : (n.intValue()+1));
				}
				else {
					mData.klaffNo++;
					Integer n = klaffData.get(enhs[1]);
					klaffData.put(enhs[1],n==null ? 1 : (n.intValue()+1));
				}
			}
		}
		while (true) {
			ps = getHighest(hjartData);
			if (ps.length()==0) break;
			mData.hjartStr.add(ps);
		}
		while (true) {
			ps = getHighest(klaffData);
			if (ps.length()==0) break;
			mData.klaffStr.add(ps);
		}
    }
    /**
     * Parses an offer string into rows: the first character is dropped, '#' ends a row and ';'
     * separates fields. Columns used: 1 offer type, 2 unit, 5 yes time, 6 no time. Returns {unit,
     * type} for the first organ and, in slots 2 and 3, either the second organ or, in single-organ
     * mode, the split receiver.
     */
    private String[] findTxEnhet(String ps,boolean twoorgans) {
    	String [] ret={"","","",""};
    	if (ps.length() == 0) return ret;
    	ps=ps.substring(1)+'#';
    	ps=ps.replace('#','\r' );
    	ps=ps.replace(';', '\t');
    	
    	rasDB rDb=new rasDB(ps);
    	int _1storgan=-1;
    	for (int k=0;k<2;k++) {
    		if (k==1&&twoorgans==false) break;
	    	boolean rotaStarted=false;
	    	String splitErbj="", splitEnhet="";
	    	String curErbj="", curEnhet="";
	    	for (int i=0;i<rDb.countRows();i++) {
	    		// In the second pass the row chosen for the first organ is skipped, so two kidneys
	    		// are not given to the same offer row.
	    		if (_1storgan!=i) {
	    		
		    		String typErbj=rDb.getField(i,1);
		    		String txEnhet=rDb.getField(i,2);
		    		String jaStr=rDb.getField(i,5);
		    		String nejStr=rDb.getField(i,6);
		    		
		    		boolean isRota=AllocPanel.checkOfferText(typErbj,12);
		    		// Once an accepted offer of type 12 has been seen, later type 12 rows are
		    		// ignored, while other types are still read.
		    		if (rotaStarted==false || isRota==false) {
		    			// Accepted when only the yes time is set, or when rasTidpunkt.compare
		    			// orders the yes time before the no time. A later accepted row overwrites
		    			// earlier ones, so the last accepted non-split row wins each pass.
		    			if ((jaStr.length()>0&&nejStr.length()==0) || rasTidpunkt.compare(jaStr, nejStr)==-1) {
		    				if (AllocPanel.checkOfferText(typErbj,18)) {
		    					splitEnhet=txEnhet;
		    					splitErbj=typErbj;
		    				}
		    				else {
		    					curEnhet=txEnhet;
		    					curErbj=typErbj;
		    					if (k==0) _1storgan=i;
		    				}
		    				if (isRota) rotaStarted=true;
		    			}
		    		}
		    		// Written after every row, so the values left are those current after the
		    		// final row.
		    		ret[k*2+0]=curEnhet;
		    		ret[k*2+1]=curErbj;
		    		if (twoorgans==false&&splitEnhet.length()>0) {
		    			ret[2]=splitEnhet;
		    			ret[3]=splitErbj;
		    		}
	    		}
	    	}
	    }
    	return ret;
    }
    /**
     * Returns the key with the largest count as "key n=count" and removes it from tab. Ties keep
     * the first key met in enumeration. Starting at -1 lets a count of 0 be chosen. An empty table
     * returns "", which ends the callers' loops.
     */
    private String getHighest(Hashtable<String,Integer>tab) {
    	String maxKey="";
    	Integer x,maxVal=-1;
    	Enumeration<String> e=tab.keys();
    	String ps;
    	while (e.hasMoreElements()) {
    		ps=e.nextElement();
    		x=tab.get(ps);
    		if (x> maxVal) {
    			maxKey = ps;
    			maxVal=x;
    		}
    	}
    	tab.remove(maxKey);
    	return maxKey.length()==0 ? "" : maxKey+" n="+String.valueOf(maxVal);
    }
    	
    /**
     * Adds one item per id from column 0 that is not already in itemListBas, wrapping a new rasDB
     * built from that row. An id repeated within rDb is added once, because the first copy is
     * already in the list when the second is searched.
     */
    private void addStatItems_bas(rasDB rDb) {
    	boolean b=false;
    	for (int k=0;k<rDb.countRows();k++) {
    		int id =rDb.getFieldInt(k,0);
    		
	    	for (int i=0;i<itemListBas.size();i++) {
	    		b=false;
	    		if (itemListBas.get(i).id ==id) {
	    			b=true;
	    			break;
	    		}
	    	}
	    	if (b==false) itemListBas.add(new StatItemDataBas(id,new rasDB(rDb.getRow(k))));
    	}
    }
	
    /**
     * Same id check as addStatItems_bas, but each new item gets a rasDB built from an empty
     * string.
     */
    private void addStatItems_min(rasDB rDb) {
    	boolean b=false;

    	for (int k=0;k<rDb.countRows();k++) {
			int id =rDb.getFieldInt(k,0);
	    	for (int i=0;i<itemListMin.size();i++) {
	    		b=false;
	    		if (itemListMin.get(i).id == id) {
	    			b=true;
	    			break;
	    		}
	    	}
	    	if (b==false) itemListMin.add(new StatItemDataMin(id,new rasDB("")));
    	}
    }
    private int countNoStatus(String st) {
    	int cc=0;
    	for (int i=0;i<mAvskrivna.countRows();i++) {
    		if (st.equals(mAvskrivna.getField(i,0))) cc++;
    	}
    	return cc;
    }
	@Override
	public void makeGUI() {
        super.makeGUI();

	}
	/**
	 * Swedish text when App.langStr is "SWE", English otherwise. Numbers without a case, such as
	 * 11 used in paintComponent, give "".
	 */
	public static String getText(int z) {
		String lang=App.langStr;
		switch (z) {
		case 1:return lang.equals("SWE") ? "AD Statistik" : "DD Statistics";
		case 2:return lang.equals("SWE") ? "Antal donatorer=" : "Number of donors=";
		case 3:return lang.equals("SWE") ? "Antal avskrivna=" : "Number of avskrivna=";
		case 4:return lang.equals("SWE") ? "Period: " : "Period: ";
		case 5:return lang.equals("SWE") ? "Donation genomförd, inga organ transplanterade=" : "Donation performed, no organs transplanted=";
		case 6:return lang.equals("SWE") ? "Donation avbruten=" : "Donation canceled=";
		case 7:return lang.equals("SWE") ? "Medicinsk kontraindikation=" : "Medical contraindication=";
		case 8:return lang.equals("SWE") ? "Samtycke saknas=" : "Consent missing=";
		case 9:return lang.equals("SWE") ? "Anhörigveto=" : "Veto from relatives=";
		case 10:return lang.equals("SWE") ? "Annan orsak=" : "Other reason=";
		default:return "";
		}
	}
	@Override
	public void keyPressed(KeyEvent arg0) {}
	@Override
	public void keyTyped(KeyEvent e) {}
	@Override
	public void keyReleased(KeyEvent e) {}
	@Override
	public void itemStateChanged(ItemEvent e) {
		if (init && e.getStateChange() == ItemEvent.SELECTED) return;
	}
	@Override
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) return;
		
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		// Action handling is left to rasPanel.
		super.actionPerformed(e);
	}
}
