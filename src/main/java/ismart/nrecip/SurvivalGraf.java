/*
 * Swing panel that plots survival curves for several groups of transplant rows, one db per group,
 * plus axis popups, a graft/patient selector and a tab-separated statistics export. setData or
 * setData45 stores the groups, resets the view settings and starts a RemoveDuplicates worker on
 * this panel. calc rebuilds one point per pixel column per group through makeArrayOfInts and
 * findPunkt. paintComponent then draws the axes and curves and records hotspots that mouse moves
 * use to show number at risk and half-life. The static COL_ column indexes are shared by all
 * instances and are rewritten per group by setColumnIdx, so reads of a group's rows must follow
 * setColumnIdx for that group.
 */
package ismart.nrecip;

import ismart.app.App;
import ismart.base.iSmartApp;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import obdeRio.rasDB;
import obdeRio.rasMath;

import obderio.date;
import obderio.db;
import obderio.gui;

/**
 * Survival graphics
 */
public class SurvivalGraf extends JPanel implements ItemListener, PopupMenuListener, ActionListener{
	private static final long serialVersionUID = 7666234470059193339L;
	/** graft survival */
	public static final short K_GRAFTSURVIVAL =1;	
	/** patient survival */
	public static final short K_PATIENTSURVIVAL =2;		

	//column indexes from db
	/** Csv column of patient ID */
	public static int COL_id=0;	
	/** Csv column of transplant number */
	public static int COL_txno=1;	
	/** Csv column of transplant date */
	public static int COL_txDate=6;	//6
	/** Csv column of follow up time */
	public static int COL_fTime=7;	//7
	/** csv column graft loss */
	public static int COL_graftLoss=8;	//8
	/** csv column death time */
	public static int COL_dTime=9;//9
	/** csv column dead */
	public static int COL_dead=10;//10
	/** csv column donor type */
	public static int COL_tpTyp=11;//11
	/** csv column recipient age */
	public static int COL_age=14;//14
	/** csv column donor age */
	public static int COL_donAge=15;//15
	/** csv column mmHLA A */
	public static int COL_mmHLA=16;//16
	/**
	 * Column whose integer value is binned in the statistics text into groups 1 to 5 (above 60 up
	 * to 720, then 720, 900, 1080 and 1260 as lower bounds).
	 */
	public static int COL_istid_nj=19;//19
	/** csv column PRA */
	public static int COL_PRA=20;//20	
	/**
	 * Column compared with "7001" to fill the diab column with Y or N.
	 */
	public static int COL_diagn=21;//21	
	/**
	 * Column parsed as float and written with five decimals, but only when it is above -10000.
	 */
	public static int COL_kreaRegr=22;//22	

	/**
	 * Set only at the end of the constructor, so itemStateChanged ignores selection events fired
	 * while the combo box is being filled.
	 */
	boolean isInit =false;
	/**
	 * Becomes true after the first paint that has point lists; the mouse handler returns before
	 * then because mHotspotList is still null.
	 */
	boolean _drawn =false;

	/** can be 1 (GrS) or 2 (PS) */
	short mKurvTyp=K_GRAFTSURVIVAL;
	/** max years on xaxel can be 1, 3,5, 10, 25 plus 0 for an unknown menu choice*/
	int maxX=5;
	/** 0=min0.0, can be 2,4....9 */
	int minY=0;
	/** ritordningen på de 4 grupperna */
	int paintOrder=0;
	/**
	 * 0 means no popup installed, 1 the y-axis menu and 2 the x-axis menu; actionPerformed reads
	 * it to decide how to interpret a menu command.
	 */
	int popupId=0;


	/** urval, en db per grupp*/
	ArrayList<db> mUrval;
	/** lista på de beräknade punktlistor */
	ArrayList<ArrayList<Point>> mPunktLists;
	/** list på hotspots för highlightningar */
	ArrayList<Rectangle> mHotspotList;	
	/** list med number at risk */
	ArrayList<Float> mNoAtRisk;
	/** list med lutningar för halvlivsberäkning */
	ArrayList<Float> mSlopes;
	/** list med grSurv6man-floats för halvlivsberäkning */
	ArrayList<Float> mGS6man;	
	/** list med patient survival-ints */
	ArrayList<Integer> mNoPatSurvival;
	/** list med graft survival-ints */
	ArrayList<Integer> mNoGraftSurvival;
	
	/**
	 * Per group, six column indexes in the order id, txno, graftLoss, fTime, dead, dTime; it is
	 * null after setData45.
	 */
	ArrayList<Integer[]> mColIdx;
	/**
	 * Bottom-left origin of the plot in pixels; graf_len also sets how many time samples each
	 * curve gets, one per pixel column.
	 */
	Point graf_start;	
	int graf_len;
	int graf_height;
	
	JPopupMenu mXaxelMenu;
	JPopupMenu mYaxelMenu;
	Rectangle yRect;
	Rectangle xRect;
	JComboBox<String> mGraftOrPatient;
	JLabel mNumberAtRisk;
	JButton mStatFile;
	public JProgressBar mProbar;
	
	/**
	 * Built lazily by calc and shared by all instances; maps patient id to days from first
	 * transplant to latest follow-up.
	 */
	static Hashtable<String, Integer> maxFUhash =null;;

	/**
	 * With the fixed size 1030x175, graf_start is (30,155), graf_len 565 and graf_height 130;
	 * xRect is the strip below the x-axis and yRect the strip left of the y-axis.
	 */
	public SurvivalGraf(int x, int y) {
		setLocation(x, y);
		this.setSize(1030, 175);
		setLayout(null);
		graf_start = new Point(30,getHeight()-20);
		graf_len = getWidth()-465;
		graf_height =getHeight()-45;
		xRect =  new Rectangle(graf_start, new Dimension(graf_len,30));
		yRect =  new Rectangle(new Point(graf_start.x-30,graf_start.y-graf_height), new Dimension(30,graf_height));
		
		mXaxelMenu =new JPopupMenu();	
		// Item text is "max N " plus the year word, the exact string actionPerformed compares
		// against.
		for (int i =20; i<25; i++){
			JMenuItem itm = mXaxelMenu.add(getText(i)+getText(1));
			itm.setFont(App.mF9);
			itm.addActionListener(this);
		}
		mYaxelMenu =new JPopupMenu();
		for (int i =10; i<16; i++){
			JMenuItem itm =mYaxelMenu.add(getText(i));
			itm.setFont(App.mF9);
			itm.addActionListener(this);
		}	
		//menyerna reagerar enbart när musen är över xRect/yRect
		//och bara när grafen är ritad
		addMouseMotionListener(new MouseAdapter() {
			// Installs the matching axis popup only when the pointer region changes, so
			// setComponentPopupMenu is not called on every move.
			public void mouseMoved(MouseEvent e) {
				if (!_drawn)return;
				Point pt = e.getPoint();
				if (yRect.contains(pt)){
					if (popupId !=1){
						setComponentPopupMenu(mYaxelMenu);
						popupId=1;
					}
				}else if (xRect.contains(pt)){
					if (popupId !=2){
						setComponentPopupMenu(mXaxelMenu);
						popupId=2;
					}
				}else if (popupId !=0){
					setComponentPopupMenu(null);
					popupId=0;
				}
				// Each missed hotspot clears the label before the next one is tested, so the label
				// ends showing the hit group or empty; an empty hotspot list leaves the label
				// untouched.
				for (int i =0; i <mHotspotList.size(); i++){
					if (mHotspotList.get(i).contains(pt)){
						showNumberAtRisk(i);
						break;
					}
					//ingen träff -> göm texten
					mNumberAtRisk.setText("");
				}
			}
		});		
		// makeGUI must run before any paint or clear, since those use the combo box, button and
		// label it creates.
		makeGUI();
		isInit =true;
		repaint();
	}		
	protected void paintComponent(Graphics g){
		super.paintComponent(g);
		makeSurvialGraf(g);
	}
	/**
	 * With mColIdx null, setColumnIdx changes nothing and the static default column indexes are
	 * used for every group.
	 */
	public void setData45(ArrayList<db> urval) {
		mUrval =urval;
		mColIdx =null;
		_setdata();
	}
	public void setData(ArrayList<db> urval,ArrayList<Integer[]> colId) {
		mUrval =urval;
		mColIdx =colId;
		_setdata();
	}
	/**
	 * Resets the view to a 5-year x-axis from 0.0, empties the per-group lists, then starts a
	 * RemoveDuplicates worker with this panel and returns at once.
	 */
	private void _setdata(){
		paintOrder =0;
		maxX =5;
		minY=0;
		mNoPatSurvival = new ArrayList<Integer>();
		mNoGraftSurvival = new ArrayList<Integer>();
		mNoAtRisk = new ArrayList<Float>();
		mSlopes = new ArrayList<Float>();
		mGS6man = new ArrayList<Float>();
		RemoveDuplicates remdup = new RemoveDuplicates(this);
		remdup.start();
	}
	/**
	 * Overwrites only six of the static indexes; other columns such as txDate or age keep their
	 * values. Out-of-range z is ignored.
	 */
	public void setColumnIdx(int z) {
		if (mColIdx ==null || z >=mColIdx.size())return;
		COL_id=mColIdx.get(z)[0];
		COL_txno=mColIdx.get(z)[1];
		COL_graftLoss=mColIdx.get(z)[2];
		COL_fTime=mColIdx.get(z)[3];
		COL_dead=mColIdx.get(z)[4];
		COL_dTime=mColIdx.get(z)[5];
	}
	

	/** beräkna kurvdata */
	void calc(){
		mNoAtRisk = new ArrayList<Float>();
		mSlopes = new ArrayList<Float>();
		mGS6man = new ArrayList<Float>();
		if (maxFUhash ==null)maxFUhash =makeMaxLastFUhash();
		makeArrayOfInts();
		repaint();
	}
	/** huvudrutin, bygger grafen */
	public void makeSurvialGraf(Graphics g){
		g.setColor(Color.LIGHT_GRAY);
		g.fillRect(0, 0, this.getWidth()-400, this.getHeight());
		if (mUrval ==null || mUrval.size() ==0)return;
		makeXaxel(g);
		makeYaxel(g);
		mHotspotList = new ArrayList<Rectangle>();
		
		if (mPunktLists ==null)return;
		for (int i =0; i <mPunktLists.size(); i++){
			ArrayList<Point> pointArray = mPunktLists.get(i);			
			int x2 = graf_start.x;
			int y2 = graf_start.y-graf_height;
			// Colors follow group index; a fifth group or later is drawn gray.
			if (i ==0){
				g.setColor(Color.BLUE);
			}else if (i ==1){
				g.setColor(Color.GREEN);
			}else if (i ==2){
				g.setColor(Color.RED);
			}else if (i ==3){
				g.setColor(Color.ORANGE);
			}else {
				g.setColor(Color.GRAY);
			}
			int lastX=0;
			int lastY =0;
			for (int j=0; j<pointArray.size(); j++){
				int x1=x2;
				int y1 =y2;
				x2 =graf_start.x +pointArray.get(j).x;
				y2 =graf_start.y-graf_height; 
				// f is percent per pixel over the visible range; with minY 8, 20 percent spans 130
				// px (f about 0.154), so 90 percent lands 65 px below the top, at y 90.
				float f = (100-minY*10)/(float)graf_height;
				y2 +=(int)((100-pointArray.get(j).y)/f +0.5);
				//y2 får inte hamna under x-axeln
				if (y2 <=graf_start.y){
					lastX =x2;
					lastY =y2;
					g.drawLine(x1, y1, x2, y2);
				}
			}	
			// Maps the last drawn pixel back to survival: lastY 90 gives 65/130 = 0.5, then
			// 0.5*20/100 + 0.8 = 0.9 with minY 8.
			if (lastX >0){
				float f= ((float)graf_start.y-lastY)/graf_height;
				f= f*(100-minY*10)/100 +minY/10f;
				if (lastY<graf_start.y)g.drawString(rasDB.floatToString(f, 2), lastX+2,lastY+3);
				
				int no =-1;
				if (mKurvTyp ==K_GRAFTSURVIVAL && mNoGraftSurvival.size()>i){
					no =mNoGraftSurvival.get(i);
				}else if (mKurvTyp ==K_PATIENTSURVIVAL && mNoPatSurvival.size()>i){
					no =mNoPatSurvival.get(i);
				}
				// n is -1 when the count list for this group is shorter than the group index.
				g.drawString("grp"+String.valueOf(i+1)+"  n="+String.valueOf(no), graf_start.x+graf_len+40,lastY+3);
				// A hotspot is added only for groups that drew a point, so its list position
				// equals the group index only when every earlier group drew one.
				mHotspotList.add(new Rectangle(new Point(lastX+2, lastY-4), new Dimension(20,8)));
			}
		}//for i
		_drawn=true;
		mGraftOrPatient.setEnabled(true);
		mStatFile.setEnabled(true);
	}
	
	

	/** mHotspotList rect när mus träffar list med rectangles */
	private void showNumberAtRisk(int i){
		if (i >= mNoAtRisk.size() || i >= mSlopes.size() || i >= mGS6man.size())return;
		float no = mNoAtRisk.get(i);
		float slope = mSlopes.get(i);
		float adjusted = (500f -mGS6man.get(i)*1000f);
		adjusted = adjusted/slope;
		//182 dagar (6 mån) adderas
		float halflife =(float)((adjusted+182)/365.25);
		String s = "Number at risk: " +String.valueOf((int)no);
		s +="    "+getText(3)+rasDB.floatToString(halflife, 1)+" "+getText(1);
		mNumberAtRisk.setText(s);
	}
	/**
	 * clear graf
	 */
	public void clear(){
		this.mUrval =null;		
		this.paintOrder =0;
		mGraftOrPatient.setEnabled(false);
		mGraftOrPatient.setSelectedIndex(0);		
		mNumberAtRisk.setText("");
		mStatFile.setEnabled(false);
		repaint();
	
	}
	/** x-axel med legender år*/
	private void makeXaxel(Graphics g){
		g.setColor(Color.DARK_GRAY);		
		g.drawLine(graf_start.x,graf_start.y, graf_start.x+graf_len, graf_start.y);
		g.setFont(App.mF9);
		int fheight =this.getFontMetrics(App.mF9).getHeight();
		//maxX kan vara 1 3 5 10 25 år
		int v=5;
		int t=5;
		if (maxX ==1){
			v=4;
			t=1;
		}else if (maxX ==3){
			v=3;
			t=3;
		}else if (maxX ==10){
			t=10;
		}else if (maxX ==25){
			t=25;
		}
		for (int i =0; i<=v; i++){
			Point p1=new Point(graf_start.x+i*graf_len/v,graf_start.y);
			g.drawLine(p1.x, p1.y, p1.x, p1.y+4);
			String ps;
			if (i ==0){
				 ps ="tx";
			}else if(v ==4){
				ps = String.valueOf(i*12/v) +getText(2);
			}else{
				ps = String.valueOf(i*t/v) +getText(1);
			}

			
			int l =getFontMetrics(App.mF9).stringWidth(ps);
			g.drawString(ps,p1.x-l/2,p1.y+5 +fheight);
		}		
	}
	/** y-axel med legender 0- 1.0 */
	private void makeYaxel(Graphics g){
		g.setColor(Color.DARK_GRAY);
		g.drawLine(graf_start.x,graf_start.y, graf_start.x,graf_start.y-graf_height);
		float min=0f;
		float step =0.2f;
		int nostreck=0;
		int dec=1;
		if (minY == 9){
			min =0.9f;
			step =0.02f;
			nostreck=6;
			dec=2;
		}else if (minY == 8){
			min =0.8f;
			step =0.05f;
			nostreck=5;
			dec=2;
		}else if (minY == 6){
			min =0.6f;
			step =0.1f;
			nostreck=5;
		}else if (minY == 4){
			min =0.4f;
			step =0.1f;
			nostreck=7;
		}else if (minY == 2){
			min =0.2f;
			step =0.2f;
			nostreck=5;
		}else if (minY == 0){
			min =0f;
			step =0.2f;
			nostreck=6;
		}
		Font font = new Font("Verdana",Font.PLAIN,9);
		g.setFont(font);
		int fheight =this.getFontMetrics(font).getHeight();

		for (int i =0; i<nostreck; i++){
			Point p1=new Point(graf_start.x,graf_start.y-i*graf_height/(nostreck-1));
			g.drawLine(p1.x, p1.y, p1.x-4, p1.y);
			String ps =rasDB.floatToString(min+i*step, dec);
			g.drawString(ps,p1.x-(dec==2?29:26),p1.y+fheight/2 -1);
		}		
	}	
	/**
	 * Tid starts at -1 before the first group. Each pixel i maps to day i*maxX*365.25/graf_len,
	 * e.g. pixel 113 of 565 at 5 years is day 365, and survival is the running product of (1 -
	 * event fraction) per interval.
	 */
	private void makeArrayOfInts(){
		int Tid=-1;
		float f2[] ={0f,0f};
		mPunktLists = new ArrayList<ArrayList<Point>>();
		for (int u = 0; u< mUrval.size(); u++){
			ArrayList<Point> punktList = new ArrayList<Point>();
			ArrayList<Point> xyList = new ArrayList<Point>();
			db rDb =mUrval.get(u);
			//kolumnindex för gruppen
			setColumnIdx(u);
			float cumSurv =1f;
			for (int i =0; i <graf_len; i++){
				int oldTid =Tid;
				Tid = (int)(i*(maxX*365.25)/graf_len);
				f2 =findPunkt(mKurvTyp, Tid,oldTid,rDb);
				cumSurv *=(1.0 -f2[1]);
				// Records survival once, at the first sample reaching 182 days; ranges that never
				// reach it add nothing, and showNumberAtRisk then returns early.
				if (oldTid<182 && Tid>=182)mGS6man.add(cumSurv);
				//efter 182 dagar skrivs xy ned i xyList
				if (Tid >182)
					xyList.add(new Point((Tid+oldTid)/2,(int)(1000*(cumSurv +0.0005))));
				// y is -1 when the interval has no one at risk, which the painter pushes below the
				// axis.
				punktList.add(new Point(i,(int)(f2[0]>0?(cumSurv*100):-1)));			
			}
			// Number at risk reported is that of the last pixel interval.
			mNoAtRisk.add(f2[0]);			
			mSlopes.add(rasMath.calcSlope(xyList));
			mPunktLists.add(punktList);
		}
	}
	/**
	 * Returns {average at risk, events / average at risk} for the interval (oldTidp, curTidp].
	 * Example: 100 rows with follow-up at least oldTidp, 96 beyond curTidp and 2 graft losses give
	 * 98 and about 0.0204. Patient mode counts first transplants only and uses the hashed
	 * follow-up in place of fTime when positive.
	 */
	private float[] findPunkt(short mode, int curTidp,int oldTidp,db rDb) {
		float f[] ={0f,0f};
		int gLoss =0;
		int death =0;
		int atSbeginn=0;
		int atEnde =0;	
		for (int i =0; i<rDb.countRows(); i++){
			if (mode != K_PATIENTSURVIVAL || rDb.getFieldInt(i, COL_txno) ==1){
				int fTime =rDb.getFieldInt(i, COL_fTime);
				if (mode == K_PATIENTSURVIVAL){
					String idstr =rDb.getField(i, COL_id);
					int maxFUtime =-1;
					if (maxFUhash !=null && maxFUhash.containsKey(idstr))
						maxFUtime =maxFUhash.get(idstr);
					if (maxFUtime >0)fTime =maxFUtime;
				}
				int dTime =rDb.getFieldInt(i, COL_dTime);
				if (fTime >oldTidp && fTime <=curTidp && rDb.getField(i, COL_graftLoss).equals("J"))++gLoss;
				if (dTime >oldTidp && dTime <=curTidp && rDb.getField(i, COL_dead).equals("J"))++death;
				if (fTime >=oldTidp)++atSbeginn;
				if (fTime >curTidp)++atEnde;
			}
		}
		f[0] =(atSbeginn+atEnde)/2f;
		if (mode == K_GRAFTSURVIVAL ){
			f[1] = (float) (f[0]>0? gLoss/f[0]:0.0);
		}else if (mode == K_PATIENTSURVIVAL){
			f[1] = (float) (f[0]>0? death/f[0]:0.0);
		}
		return f;
	} 
	/**
	 * Makes a Hashtable with key=internal pid and value=maxFUtime
	 * @return Hashtable<String, Integer>
	 */
	public static Hashtable<String, Integer> makeMaxLastFUhash() {
		Hashtable<String, Integer> hash = new Hashtable<String, Integer>();
		String curId ="";
		String txDate ="";
		int maxFU=-1;
		String s ="select id,txno,txDate,lastFU from MA.dbo.smart_tx order by id,txno";
		String sx = App.sendDatabase(s);
		if (db.gotERROR(sx))return null;
		String[]rows =db.splitInRows(sx);
		for (int i =0; i<rows.length; i++){
			String[] cols = db.splitRow(rows[i]);
			String id =cols[0];
			if (!id.equals(curId)){
				if (curId.length()>0){
					int tid=maxFU -date.dateToInt(txDate);
					hash.put(curId,tid>=0? tid:0);
				}
				curId =id;
				txDate ="";
				maxFU=-1;
			}
			String txno =cols[1];
			if (txno.equals("1"))txDate =cols.length>2? cols[2]:"";
			int z =cols.length>3? date.dateToInt(cols[3]):-1;
			if (z >maxFU)maxFU =z;
			if (i == rows.length-1){
				int tid=maxFU -date.dateToInt(txDate);
				hash.put(curId,tid>=0? tid:0);
			}
		}	
		return hash;
	}

	/**
	 * Builds a tab separated statistics text and opens it as txt
	 */
	private void makeStatFile() {
		String s="fTime\t";		
		s +="gLoss\t";
		s +="dTime\t";
		s +="dead\t";
		s +="txYear\t";
		s +="donType\t";
		s +="txNo\t";
		s +="recAge\t";
		s +="donAge\t";
		s +="mmHLA_A\t";
		s +="mmHLA_B\t";
		s +="mmHLA_DR\t";
		s +="HLAcomp\t";
		s +="diab\t";
		s +="PRA\t";
		s +="isTime grp\t";
		s +="isTime\t";
		s +="creaRegr\t";
		s +="searchNo" +'\r';
		for (int i =0; i< mUrval.size(); i++){
			db rDb =mUrval.get(i);
			setColumnIdx(i);
			for (int j =0; j<rDb.countRows(); j++){
				s +=rDb.getField(j, COL_fTime) +'\t';
				s +=returnYes(rDb.getField(j, COL_graftLoss))+'\t';
				s +=rDb.getField(j, COL_dTime) +'\t';
				s +=returnYes(rDb.getField(j, COL_dead))+'\t';

				String ps =rDb.getField(j, COL_txDate);
				// Keeps the first four characters as the year.
				if (ps.length()>4)ps =ps.substring(0,4);
				s +=ps +'\t';	

				s +=rDb.getField(j, COL_tpTyp) +'\t';
				s +=rDb.getField(j, COL_txno) +'\t'; //txno

				ps =rDb.getField(j, COL_age);
				float f=0f;
				if (ps.length() >0){
					// Value divided by 365.25 and written with one decimal; zero or empty stays
					// blank. Non-numeric text makes parseFloat throw.
					f =(float)(Float.parseFloat(ps)/365.25);
				}
				ps =(f>0? rasDB.floatToString(f, 1):"");
				s +=ps +'\t';
				s +=rDb.getField(j, COL_donAge)+'\t'; //donAge

				ps =rDb.getField(j, COL_mmHLA);
				s +=ps +'\t';
				// Starts at -1 and is replaced by the first field when present; the next two
				// columns are added. HLAcomp is Y for a sum of 0, N for a positive sum and blank
				// for a negative one.
				int mm=-1;
				if (ps.length() >0){
					mm =Integer.parseInt(ps);
				}
				ps =rDb.getField(j, COL_mmHLA+1);
				s +=ps +'\t';
				if (ps.length() >0)mm +=Integer.parseInt(ps);
				
				ps =rDb.getField(j, COL_mmHLA+2);
				s +=ps +'\t';
				if (ps.length() >0)mm +=Integer.parseInt(ps);
				if (mm ==0)ps="Y";
				else if (mm>0)ps="N";
				else ps ="";
				s +=ps +'\t';
				
				ps =rDb.getField(j, COL_diagn);
				if (ps.length()>0)s +=(ps.equals("7001")?"Y":"N");
				s +='\t';
				s +=rDb.getField(j, COL_PRA)+'\t';
				
				ps =rDb.getField(j, COL_istid_nj);
				if (ps.length()>0){
					int z =Integer.parseInt(ps);
					if (z>60 &&z<720)s +="1\t";
					else if (z>=720 &&z<900)s +="2\t";
					else if (z>=900 &&z<1080)s +="3\t";
					else if (z>=1080 &&z<1260)s +="4\t";
					else if (z>=1260)s +="5\t";
					else s +='\t';
				}else
					s +='\t';
				// The raw value follows its group code in a separate column.
				s +=ps +'\t';

				ps=rDb.getField(j, COL_kreaRegr);
				if (ps.length()>0){
					f =Float.parseFloat(ps);
					if (f>-10000f)s +=rasDB.floatToString(f, 5);
				}		
				s +='\t';	
				s +=String.valueOf(i+1) +'\r';	
				
				
			}
		}
		iSmartApp.openViaAppExt(s, "txt");
	
	}
	/**
	 * Maps "J" or "Y" to "Y" and everything else to empty.
	 */
	private String returnYes(String s){
		if (s.equals("J") || s.equals("Y"))return "Y";
		else return"";
	}

	/**
	 * The progress bar is public with range 0 to 300; combo index 0 is graft and 1 patient
	 * survival, as itemStateChanged expects.
	 */
	private void makeGUI() {
		mProbar = new JProgressBar(0,300);
		mProbar.setSize(300,14);
		mProbar.setLocation(graf_start.x, 0);
		mProbar.setStringPainted(true);
		mProbar.setFont(App.mF9);
		add(mProbar);
		mGraftOrPatient = gui.makeJComboBox(getWidth()-600, 0, 200, 16, App.mF2, false, false, this, this, null);
		mGraftOrPatient.addItem(getText(4));
		mGraftOrPatient.addItem(getText(5));
		mStatFile =gui.makeJButton(getText(6), getWidth()-155, 0, 130, 16, App.mF9, false, this, this, null);
		mNumberAtRisk =gui.makeJLabel("", getWidth()-380, this.getHeight()-15, 380, 16, App.mF2, true, this, null);
	}
	/**
	 * Swedish text when App.langStr is "SWE", else English; menu labels are built and compared
	 * through this same method, so they always match.
	 */
	private String getText(int z){
		String langStr =App.langStr;
		String s="";
		switch (z){
		case 1 :
			if (langStr.equals("SWE"))s="\u00e5r"; else s="yr"; break;
		case 2 :
			if (langStr.equals("SWE"))s="m\u00e5n"; else s="month";break;
		case 3 :
			if (langStr.equals("SWE"))s="Ber\u00e4knad halveringstid: "; else s="Estimated half-life time: ";break;
		case 4 :
			if (langStr.equals("SWE"))s="Graft\u00f6verlevnad"; else s="Graft survival";break;
		case 5 :
			if (langStr.equals("SWE"))s="Patient\u00f6verlevnad"; else s="Patient survival";break;
		case 6 :
			if (langStr.equals("SWE"))s="Spara statistik"; else s="Save statistics";break;
		case 10 :
				s="min 0.9";break;
		case 11 :
			s="min 0.8";break;
		case 12 :
			s="min 0.6";break;
		case 13 :
			s="min 0.4";break;
		case 14 :
			s="min 0.2";break;
		case 15 :
			s="min 0.0";break;
		case 20 :
			s="max 1 ";break;
		case 21 :
			s="max 3 ";break;
		case 22 :
			s="max 5 ";break;
		case 23 :
			s="max 10 ";break;
		case 24 :
			s="max 25 ";break;
		}
		return s;
	}
	@Override
	public void itemStateChanged(ItemEvent e) {
		if (!isInit)return;
		if (e.getSource() == mGraftOrPatient && e.getStateChange() ==ItemEvent.SELECTED){
			if (mGraftOrPatient.getSelectedIndex() == 0){
				mKurvTyp =1;
			}else{
				mKurvTyp =2;
			}	
			if (mUrval !=null)calc();
		}
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == mStatFile){
			makeStatFile();
		}		
		else if (popupId ==1){
			//yaxel
			if (e.getActionCommand().equals(getText(10))){
				minY=9;
			}else
			if (e.getActionCommand().equals(getText(11))){
				minY =8;
			}else
			if (e.getActionCommand().equals(getText(12))){
				minY =6;
			}
			else if (e.getActionCommand().equals(getText(13))){
				minY =4;
			}else if (e.getActionCommand().equals(getText(14))){
				minY =2;
			}else if (e.getActionCommand().equals(getText(15))){
				minY =0;
			}else minY =0;
			calc();
		}else if (popupId ==2){
			if (e.getActionCommand().equals(getText(20)+getText(1))){
				maxX =1;
			}
			else if (e.getActionCommand().equals(getText(21)+getText(1))){
				maxX =3;
			}
			else if (e.getActionCommand().equals(getText(22)+getText(1))){
				maxX =5;
			}
			else if (e.getActionCommand().equals(getText(23)+getText(1))){
				maxX =10;
			}
			else if (e.getActionCommand().equals(getText(24)+getText(1))){
				maxX =25;
			}else
				maxX =0;
			calc();
		}
	}

	@Override
	public void popupMenuCanceled(PopupMenuEvent arg0) {
		popupId=0;
		setComponentPopupMenu(null);
	}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0) {}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent arg0) {}

}
