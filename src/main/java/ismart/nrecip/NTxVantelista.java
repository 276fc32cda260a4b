package ismart.nrecip;
import ismart.app.App;
import ismart.base.iSmartApp;
import ismart.coord.AdPanelFlik06;
import ismart.tx.nHLA;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasPanel;
import obderio.Roles;
import obderio.date;
import obderio.db;
import obderio.gui;

public class NTxVantelista extends rasPanel implements ListSelectionListener, KeyListener, TableModelListener,ChangeListener,ItemListener,ActionListener
{
	private static final long serialVersionUID = 8839938398528263805L;
	/**
	 * Index of the id cell in a table row.
	 */
	public static final int ID_COLUMN = 12; // Column for id
	/**
	 * Values of curSel, chosen from the tab menu.
	 */
	public static final int ONLIST = 1; // On waiting list
	public static final int TILLF_AV = 2; // point 2 Temporary unavailable
	public static final int LANGTID_AV = 3; // point 3 Permanently unavailable
	public static final int CHECK = 4; // point 4 Special check
	public static final int FORTUR = 5; // point 5 Traveller
	public static final int REMOVED = 6; // point 6 Removed from waiting list
	public static final int ACC_HCV = 7; // point 7 Accept HCV positive
	public static final int PANKREAS = 8; // point 8 Pancreas; both Pancreas
											// and Islet
	public static final int OTX = 9; // point 9 Other organs
	public static final int REG_CHANGE = 10; // point 10 Recent organ
												// regist. change
	public static final int ACC_DCD = 11; // point 11 Accept DCD
	public static final int MM_PROG = 12; // point 12 MM progress
	public static final int SNx = 13; // point 13 Accept SNx
	public static final int NOHOMEUNIT = 14; // point 14 Missing hometransplantationunit
	public enum TPLISTTYP {NJUR, PANKR, OTX};

	App             mApp                = App.mApp;

	public rasDataDescriptor mDataDesc          = null;
	int                      curSel             = ONLIST;
	boolean                  stopTplistRead;
	boolean                  curSelPatient      = false;
	boolean					 accABtoB			= false;
	boolean					 curADonor			= false;
	boolean disableFortur = false;
	public static boolean	 isProsang = true;
	public static boolean	 isPdf		= false;
	int						 curRowInData;
	String lastSelId = "";
	static boolean b = false;
	boolean showConvertedPdf = false;
	CurDonor curDonor;
	rasDB mXtestList = new rasDB("");

	//Menu stuff
	public static JMenu     flikMenu;
	public static JMenuItem fItemAll;
	public static JMenuItem fItemTfAv;
	public static JMenuItem fItemLtAv;
	public static JMenuItem fItemDCD;
	public static JMenuItem fItemHCV;
	public static JMenuItem fItemFortur;
	public static JMenuItem fItemPankr;
	public static JMenuItem fItemOtx;
	public static JMenuItem fItemMM;
	public static JMenuItem fItemSNx;
	public static JMenuItem fItemNoHome;
	public static JMenuItem fItemCheck;
	public static JMenuItem fItemRegCh;
	public static JMenuItem fItemRemoved;
	public static JMenuItem fItemExcel;
	public static JMenuItem	fItemPdf;
	public static JMenuItem fItemPrint;
	
	// GUI
	private JPanel  mSelKritPanel;
	private JPanel  mSearchKritPanel;
	private JPanel  mPatientPanel;
	private JPanel  mDonorPanel;
	private JPanel  mRecipientPanel;

	private JLabel  curVlTxt;
	private JLabel  partVlTxt;
	private JLabel  selBlgrTxt;
	private JLabel  selEnhTxt;
	private JLabel  mPnrTxt;
	private JLabel  mNameTxt;
	private JLabel  mScnrTxt;
	private JLabel  mPankrValTxt;
	private JLabel  changeVlTxt;
	private JLabel  donIdTxt;
	private JLabel  donScnrTxt;
	private JLabel  donHLAtxt1;
	private JLabel  donHLAtxt2;
	private JLabel  donAgeTxt;
	private JLabel  donRecTxt;
	private JLabel  donXtestTxt;
	private JLabel  donXtest1Txt;
	private JLabel  donXtest2Txt;
	private JLabel  donXtestUserstamp;
	private JLabel	donValjTxt;
	private JLabel	donRecName;
	private JLabel	donKDRItxt;
	private JLabel	donBlgrTxt;
	private JLabel	mMMProgTxt;
	private JLabel	mHemvistTxt;


	JTable               mVlTable;
	VLcheckBoxColumn     col_1_renderer;

	private JTextField   mNo;
	private JTextField   mPnr;          // Search pnr
	private JTextField   mName;         // Search name
	private JTextField   mScnr;         // Search scnr
	private JTextField   donId;
	private JTextField   donScnr;
	private JTextField   donAge;
	private JTextField   donRec;
	private JTextField   donXtestTtiter;
	private JTextField   donXtestBtiter;
	private JTextField   donKDRI;
	private JTextField	 donBlgr;

	private JTextArea    mVlText;
	private JTextArea    mNotText;

	private JCheckBox    selAv;						// Show perm/temp unavailable
	private JCheckBox	 mFtur;
	private JCheckBox    accHCV;
	private JCheckBox	 aktAB;
	private JCheckBox    mSNx;

	private JCheckBox    ciDSA;
	private JCheckBox    visaKvitto;

	private JComboBox<String>  selBlgr;					    // Search blodgroup
	private JComboBox<String>  selEnh;	 				    // Search waiting list unit
	private JComboBox<String>  mPankrVal;                   // choise pancreas, pancreatic islet, other organs
	private JComboBox<String>  changeVl;                    // changes on patients - final or remove from wl
	private JComboBox<String>  donXtestT;
	private JComboBox<String>  donXtestB;
	private JComboBox<String>  donPrio;
	private JComboBox<String>  mMMProg;
	private JComboBox<String>  mHemvist;

	private JButton      mClearKrit;            // Clear search field
	private JButton      mDSA;
	private JButton		 mOpenRecip;

	JButton              readVL;
	JButton              stopReadVL;
	private JButton      addKommVl;
	private JButton      saveDonXtest;
	private JButton      makeUrval;
	private JButton      searchOld;
	private JButton		mDCD;
	private JButton		 mHLA;
	private JProgressBar mProbar;
	private DCDDialog	 mDCDDialog;
	
	Timer t;
	// Values for the VL list
	public boolean isInit = false;
	public boolean isKoord;   //True if member of coordination group
	public boolean isIVA;     // True if member of IVA
	public boolean showId;
	public boolean itemValid = false;
	public String curId;
	public String mIdStr;
	public int    curCc;
	public int    curTab = 0;
	public int    confirmState;
	public int    sX;
	Map<String, String> hemvist;
	
	private AdPanelFlik06 mNjurflik = null;

	// Small keyboard for entering HLA data
	public nHLA mHLAd = null;

	/**
	 * Stops the refresh timer and removes the tab menu. The HLA keyboard window is disposed only
	 * if it was created.
	 */
	public boolean close() {
		t.stop();
        App.mMenus.removeMenuFromBar(flikMenu);
		if (mHLAd != null)
			mHLAd.w_dispose();
		return true;
	}

	/**
	 * Skips the periodic refresh while a patient is selected, so the user's selection and patient
	 * fields are not overwritten.
	 */
	public void doTimeTask() {
		if (isVisible() && !curSelPatient) {
			table_getData();
		}	
	}

	/**
	 * The HLA keyboard window is shown only if its panel exists.
	 */
	public void enter() {
        App.mMenus.addMenuToBar(flikMenu);
		if (mHLAd.mHLAdp != null)
			mHLAd.w_visible(true);
	}

	public void leave() {
        App.mMenus.removeMenuFromBar(flikMenu);
		if (mHLAd.mHLAdp != null)
			mHLAd.w_visible(false);
	}

	public void initGUI() {
		//Determine rights
		isKoord = (App.isMaster) ? true : Roles.findRoles(Roles.ROLES.KOORD);
		isIVA = (App.isMaster) ? true : Roles.findRoles(Roles.ROLES.IVA);
		mDCDDialog = new DCDDialog(NTxVantelista.this, "");
		// The traveller (ftur) option is disabled for the MA database.
		if (App.getDB().equals("MA"))
			disableFortur = true;
		makeGUI();
		setVisible(true);
	}

	public void menuItemSelected(int z)
    {
		curSel = z;
		table_showTplist();
    }

	/**
	 * Builds the GUI and loads the list once. The timer then fires every 30 seconds, the first
	 * time after 1 second. hemvist is filled only for MA and PU.
	 */
	public NTxVantelista(JTabbedPane flik) {
		super(0, 0, flik.getWidth(), flik.getHeight(), null, null, 'n', null, flik);
		mHLAd = new nHLA(this, gui.mF9);
		panelType = "NTx_Vl_Panel";
		// LinkedHashMap keeps the cities in insertion order. TRELLEBORG maps to the same code as
		// MALMÖ.
		hemvist = new LinkedHashMap<String,String>();
		if (App.getDB().equals("MA") || App.getDB().equals("PU")) {
			hemvist.put("MALMÖ", "malm");
			hemvist.put("LUND", "lund");
			hemvist.put("HELSINGBORG", "hbrg");
			hemvist.put("KRISTIANSTAD", "krsd");
			hemvist.put("ÄNGELHOLM", "ahlm");
			hemvist.put("HÄSSLEHOLM", "hhlm");
			hemvist.put("YSTAD", "ystd");
			hemvist.put("TRELLEBORG", "malm");
			hemvist.put("HALMSTAD", "halm");
			hemvist.put("VÄXJÖ", "vxjo");
			hemvist.put("LJUNGBY", "ljby");
			hemvist.put("KARLSKRONA", "krna");
			hemvist.put("KARLSHAMN", "khmn");
		}
		
		initGUI();
		table_getData();
		t = new Timer(30000, this);
		t.setInitialDelay(1000);
		t.start();
	}

	public void testHLA() {
		String HLAstr = "HLA:  A*: 02,  A*: 02:01, 02:05 B*: 07, 49 B*: 07:02, 49:01 Bw: 6, 4 C*: 07,  C*: 07:01, 07:02 DPA1*: 01:03,  ";
		HLAstr += "DPB1*: 02:01, 04:02 DQA1*: 01:02, 05:05 DQB1*: , 06:04 DQB1*: 03, 06 DQB1*: 03:01,  DRB: 3, 3 DRB1*: , 13:02 ";
		HLAstr += "DRB1*: 11, 13 DRB1*: 11:04,  DRB3*: 02:02, 03:01 ";
		HLA_extractData(HLAstr, "DQB1*");
	}

	/**
	 * Rereads the list and refreshes the table. The row with id=0 is a header that holds the list
	 * date and, in tptext, the markers that set isProsang and isPdf. Those flags are only ever set
	 * to true here, never cleared.
	 */
	public void table_getData() {
		String dbStr = App.getDB();
		// The AD database reads the PU tables.
		if (dbStr.equals("AD"))
			dbStr = "PU";
		String s = "select anmdat, tptext from "+dbStr+".dbo.tplist where id=0";
		s=App.sendDatabase(s);
		String[] header = s.split("\t");
		curVlTxt.setText(getText(2)+header[0]);
		if (header.length > 1) {
			if (header[1].contains("Prosang"))
				isProsang = true;
			if (header[1].contains("Pdf"))
				isPdf = true;
		}
		String wStr = "onList='J' or removFlag='J'";
		String eStr = App.loginData.unit;
		// An empty unit or "mast" sees every unit. khmn and krna share one view, so each sees both
		// units' patients.
		if (eStr.length() > 0 && !eStr.equals("mast")) {
			if ( !eStr.equals("khmn") && !eStr.equals("krna"))
				wStr = "("+wStr+") and enhKod='"+eStr+"'";
			else
				wStr = "("+wStr+") and (enhKod='khmn' or enhKod='krna')";
		}
		mDataDesc.setWhereString(wStr);
		mDataDesc.setOrderString("blgr,anmdat");
		mDataDesc.getData();
		ArrayList<String> clearList = new ArrayList<String>();
		String ps;
		int sample;
		int today = db.dateToInt(date.today());
		// A reminder flag is cleared once the row has a sample newer than 90 dateToInt units. A
		// row with no sample gets -1 from findOldSample, so its difference is large and its flag
		// is kept.
		for (int i = 0; i < mDataDesc.countRows(); i++) {
			sample = findOldSample(rasDB.demaskTabReturn(mDataDesc.findData("tptext", i)));
			ps = mDataDesc.findData("sndRemind", i);
			if (today - sample < 90)
				if (ps.length() > 0)
					if (ps.charAt(0) == 'J') {
						clearList.add(mDataDesc.findData("id", i));
					}
		}
		if (clearList.size() > 0) {
			s = "update "+dbStr+".dbo.tplist set ";
			s += "sndRemind=null,sndRanv=null,sndRtime=null where ";
			for (int i = 0; i < clearList.size(); i++) {
				if (i > 0)
					s += " or ";
				s += "id="+clearList.get(i);
			}
			// After a successful update the method reads again. The cleared rows no longer match,
			// so the second pass reaches table_showTplist. If the update fails it returns without
			// redrawing the table.
			s=App.sendDatabase(s);
			if (!db.ERROR(s, true, s)) {
				table_getData();
			}
			return;
		}
		table_showTplist();
	}

	/**
	 * Rebuilds the visible rows from mDataDesc without querying the database. curSel picks the
	 * category, then the search fields narrow it further.
	 */
	public void table_showTplist() {
		curSelPatient = false;
		isInit = false;
		enablePatientGUI(false);
		isInit = true;
		// The selection listener is detached while rows are cleared and added, so the rebuild does
		// not fire valueChanged. It is reattached once the table is full.
		mVlTable.getSelectionModel().removeListSelectionListener(this);
		Object[] datarad;
		((DefaultTableModel) mVlTable.getModel()).setRowCount(0);
		mNo.setText("0");
		int cc = 0;
		for (int i = 0; i < mDataDesc.countRows(); i++) {
			datarad = table_makeRow(i);
			boolean toadd = false;
			boolean isOnList = mDataDesc.findData("onList", i).equals("J");			
			if (curSel == ONLIST)
				toadd = isOnList;
			else if (curSel == TILLF_AV) {
				toadd = isOnList && mDataDesc.findData("tillfAv", i).equals("J");
				// Temporarily unavailable rows are otherwise dropped by the selAv filter below, so
				// this category forces selAv on.
				selAv.setSelected(true);
			}	else if (curSel == LANGTID_AV)
				toadd = isOnList && mDataDesc.findData("tillfAv", i).equals("L");
			else if (curSel == ACC_DCD)
				toadd = mDataDesc.findData("dcd", i).equals("J") && isOnList;
			else if (curSel == ACC_HCV) 
				toadd = mDataDesc.findData("accHCV", i).equals("J") && isOnList;
			else if (curSel == FORTUR)
				toadd = mDataDesc.findData("ftur", i).equals("J") && isOnList;
			else if (curSel == SNx) {
				String ps = mDataDesc.findData("SNx", i);
				toadd = ps.length() > 0 && ps.charAt(0)=='J' && isOnList;
			}

			else if (curSel == PANKREAS) {
				String ps = mDataDesc.findData("pankreas", i);
				toadd = ps.length() > 0 && ps.charAt(0) != 'B' && isOnList;
			}	else if (curSel == OTX) {
				String ps = mDataDesc.findData("pankreas", i);
				toadd = ps.length() > 0 && ps.charAt(0) == 'B' && isOnList;
			}	else if (curSel == CHECK) {
				String ps = mDataDesc.findData("tillfAv", i);
				boolean b1 = ps.equals("J") || ps.equals("L");
				boolean b2 = mDataDesc.findData("permAv", i).equals("J");
				boolean b3 = false;
				String p1 = db.restoreMacString(mDataDesc.findData("tptext", i));
				if (isProsang)
						b3 = p1.indexOf("VL pausad") > 0;
				else	b3 = p1.indexOf("Tillfälligt") > 0; 
				// Flags a mismatch: the unavailable flag (J or L) disagrees with the pause marker
				// in tptext, or the patient is permanently unavailable.
				toadd = isOnList && (b1 != b3 || b2);
			}	else if (curSel == REMOVED)
				toadd = mDataDesc.findData("removFlag", i).equals("J")
				    && !isOnList;
			else if (curSel == MM_PROG)
				toadd = mDataDesc.findData("MMP", i).length() > 0 && isOnList;
			else if (curSel == NOHOMEUNIT) {
				toadd = mDataDesc.findData("enhKod", i).length() == 0 && isOnList; 
			}
			String blgrStr = (String) (selBlgr.getSelectedItem());
			String rBlgrStr = mDataDesc.findData("blgr", i);
			boolean accAB = mDataDesc.findData("aktAB", i).equals("J");
			// With AB-to-B acceptance on, a B recipient marked aktAB is listed while searching for
			// AB donors, whatever the category. The blood-group check below lets such a row
			// through.
			if (accABtoB && accAB)
				if (blgrStr.equals("AB") && rBlgrStr.equals("B"))
					toadd = true;
			if (toadd) {
				// When selAv is off, rows that are temporarily (J) or long-term (L) unavailable
				// are hidden.
				if (selAv.isSelected() == false) {
					boolean b1 = mDataDesc.findData("tillfAv", i).equals("J")||mDataDesc.findData("tillfAv", i).equals("L"); 
					if (b1) {
						toadd = false;
					}	
				}
				if (blgrStr.length() > 0) {
					if (accABtoB && accAB) {
						if (!(blgrStr.equals("AB") && mDataDesc.findData("blgr", i).equals("B")))
							if (rBlgrStr.equals(blgrStr) == false) {
								toadd = false;
							}	
					} else if (rBlgrStr.equals(blgrStr) == false) {
						toadd = false;
					}	
				}
	
					String enhStr = (String) selEnh.getSelectedItem();
					if (enhStr.length() > 0)
						if (mDataDesc.findData("enhKod", i).equals(enhStr) == false) {
							toadd = false;
						}
				String s, pnrStr = mPnr.getText();
				if (pnrStr.length() > 0) {
					// The pnr search is a substring match against the birthdate digits plus "-"
					// plus code1.
					s = rasDB.removeNonNumbers(mDataDesc.findData("birthdate", i))+"-"+mDataDesc.findData("code1", i);
					if (s.indexOf(pnrStr) == -1) {
						toadd = false;
					}	
				}	
				String nameStr = mName.getText();
				nameStr = nameStr.toLowerCase();
				if (nameStr.length() > 0) {
					s = mDataDesc.findData("name", i).toLowerCase();
					if (s.indexOf(nameStr) == -1) {
						toadd = false;
					}	
				}	
				// Non-digits are stripped from the scnr input before matching.
				String scnrStr = rasDB.removeNonNumbers(mScnr.getText());
				if (scnrStr.length() > 0) {
					s = mDataDesc.findData("scnr", i);
					if (s.indexOf(scnrStr) == -1) {
						toadd= false;
					}	
				}
												
			}
			if (toadd) {
				cc++;
				TpListId tpitem = new TpListId();
				tpitem.id = (String) datarad[11];
				tpitem.vikt = 0;
				((DefaultTableModel) mVlTable.getModel()).addRow(datarad);
			}
		}
		gui.adjustJTableColumnWidth(mVlTable, 10, true);
		// Column 0 holds only the one-letter sample-age code, so it is kept very narrow.
		mVlTable.getColumnModel().getColumn(0).setPreferredWidth(2);
		mVlTable.getColumnModel().getColumn(0).setMaxWidth(2);
		mNo.setText(String.valueOf(cc));
		mVlTable.getSelectionModel().addListSelectionListener(this);
		if (curSel == ONLIST)
			partVlTxt.setText(getText(60));
		else if (curSel == LANGTID_AV)
			partVlTxt.setText(getText(64));
		else if (curSel == TILLF_AV)
			partVlTxt.setText(getText(62));
		else if (curSel == ACC_DCD)
			partVlTxt.setText(getText(18));
		else if (curSel == ACC_HCV)
			partVlTxt.setText(getText(63));
		else if (curSel == FORTUR)
			partVlTxt.setText(getText(66));
		else if (curSel == PANKREAS)
			partVlTxt.setText(getText(67));
		else if (curSel == CHECK)
			partVlTxt.setText(getText(70));
		else if (curSel == REG_CHANGE)
			partVlTxt.setText(getText(71));
		else if (curSel == REMOVED)
			partVlTxt.setText(getText(72));
		else if (curSel == MM_PROG)
			partVlTxt.setText(getText(115));
		else if (curSel == SNx)
			partVlTxt.setText(getText(92));
		else if (curSel == NOHOMEUNIT)
			partVlTxt.setText(getText(73));
	}

	public void idSet(String idStr, boolean recordCreated) {
	}

	/**
	 * Builds the 13 table cells for data row i. The row id goes in the last cell, index 12, which
	 * matches ID_COLUMN.
	 */
	private Object[] table_makeRow(int i) {
		Object[] datarad = new Object[13];
		String encoding = mDataDesc.findData("encode", i);
		String ps;
		int today = db.dateToInt(date.today());
		int sample = findOldSample(rasDB.demaskTabReturn(mDataDesc.findData("tptext", i)));
		// Sample-age code, from the difference of the dateToInt values. For example, 120 gives
		// "b", 200 gives "c", 50 gives "a", and no sample gives "x".
		if (sample == -1)
			datarad[0] = "x";
		else if (today - sample > 180)
			datarad[0] = "c";
		else if (today - sample > 90)
			datarad[0] = "b";
		else
			datarad[0] = "a";
		ps = mDataDesc.findData("sndRemind", i);
		boolean snd = false;
		if (ps.length() > 0)
			if (ps.charAt(0) == 'J')
				snd = true;
		datarad[1] = snd ? Boolean.TRUE : Boolean.FALSE;
		ps = rasDB.removeNonNumbers(mDataDesc.findData("birthdate", i));
		// In secure mode code1 is left out and the name is masked.
		if (!iSmartApp.isSecure())
			ps += "-"+mDataDesc.findData("code1", i);
		// Falls back to NRID when no usable personal number remains, for example an empty
		// birthdate in secure mode.
		if (ps.length() < 2)
			ps = mDataDesc.findData("NRID", i);
		datarad[2] = ps;
		ps =  mDataDesc.findData("name", i);
		if (encoding.equals("UTF8"))
			ps = db.fromUTF8(ps);
		else
			ps = db.restoreMacString(ps);
		if (iSmartApp.isSecure())
			ps = iSmartApp.secureName(ps);
		datarad[3] =ps;
		datarad[4] =mDataDesc.findData("blgr", i);
		datarad[5] =mDataDesc.findData("anmdat", i);
		datarad[6] =mDataDesc.findData("scnr", i);
		ps = mDataDesc.findData("tillfAv", i);
		datarad[7] =(ps.length() > 0) ? ps : "";
		// Long-term unavailable ('L') replaces the sample-age code with "d".
		if (ps.length() > 0) {
			if (ps.charAt(0) == 'L')
				datarad[0] = "d";
		}
		ps = mDataDesc.findData("permAv", i);
		datarad[8] =ps.startsWith("J") ? "J" : "";
		ps = mDataDesc.findData("pankreas", i);
		if (ps.length() == 0)
			ps = "";
		else if (ps.charAt(0) == 'C')
			ps = "SPK";
		else if (ps.charAt(0) == 'A')
			ps = "PAK";
		else if (ps.charAt(0) == 'O')
			ps = "PTA";
		else if (ps.charAt(0) == 'B')
			ps = "Ötx";
		datarad[9] =ps;  
		datarad[10]=mDataDesc.findData("dcd", i);
		ps = mDataDesc.findData("MMP", i);
		if (ps.length() == 0)
			ps = "";
		else if (ps.charAt(0) == 'S')
			ps = getText(110);
		else if (ps.charAt(0) == 'L')
			ps = getText(111);
		datarad[11]= ps;
		ps = mDataDesc.findData("id", i);
		datarad[12]=ps;
		return datarad;
	}
}
