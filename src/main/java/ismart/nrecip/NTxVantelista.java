package ismart.nrecip;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import ismart.admin.ImportExportPanel;
import ismart.app.App;
import ismart.app.Menus;
import ismart.app.StatFunc;
import ismart.base.iSmartApp;
import ismart.coord.AdPanelFlik06;
import ismart.tx.nHLA;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Stream;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import obdeRio.NRID;
import obdeRio.PersonId;
import obdeRio.TextInputDialog;
import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasHtmlViewer;
import obdeRio.rasMessage;
import obdeRio.rasPDFeditor;
import obdeRio.rasPanel;
import obdeRio.rasScrollPane;
import obderio.IsKeyPressed;
import obderio.Privileges;
import obderio.Roles;
import obderio.crypt;
import obderio.date;
import obderio.db;
import obderio.gui;
import org.apache.pdfbox.cos.COSDocument;
import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * Panel whose shown methods pull fields out of prosang text lines, build an update string for the
 * HLAtype table and print the rows of a rasDataDescriptor as text.
 */
/**
 * Waiting-list panel; it dispatches its own menu items, button clicks, checkbox clicks and timer
 * ticks, and enables or disables the patient, recipient and donor controls.
 */
@SuppressWarnings("deprecation")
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

	//Linking data...
	public rasDataDescriptor mDataDesc          = null;
	/**
	 * List view selector that actionTaken sets from the chosen menu item; the start value 1 is the
	 * same code the "complete list" item sets.
	 */
	int                      curSel             = ONLIST;
	/**
	 * Set by the stop button; the handler never clears it again.
	 */
	boolean                  stopTplistRead;
	boolean                  curSelPatient      = false;
	boolean					 accABtoB			= false;
	/**
	 * When false, curDonor is never read by the DSA button handler, so curDonor may then be null
	 * or stale.
	 */
	boolean					 curADonor			= false;
	/**
	 * Only read while makeGUI builds the menu, so it must be set before makeGUI runs to disable
	 * the menu item.
	 */
	boolean disableFortur = false;
	public static boolean	 isProsang = true;
	public static boolean	 isPdf		= false;
	/**
	 * Row index into mDataDesc for the selected patient; the DSA handler reads id, birthdate,
	 * code1 and name from this row.
	 */
	int						 curRowInData;
	/**
	 * Id of the row last shown. The HLA and open-recipient buttons use this value, not the table's
	 * current selection.
	 */
	String lastSelId = "";
	static boolean b = false;
	boolean showConvertedPdf = false;
	CurDonor curDonor;
	rasDB mXtestList = new rasDB("");

	//Menu stuff
	/**
	 * The menu and its items are static, so each call to makeGUI replaces the ones any other
	 * instance refers to.
	 */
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
	private JButton		mDCD, mMarg;
	private JButton		 mHLA;
	private JProgressBar mProbar;
	private DCDDialog	 mDCDDialog;
	private MargDonorDialog mMargDialog;
	
	/**
	 * Its ticks arrive through actionPerformed and are told apart from other sources by reference.
	 */
	Timer t;
	// Values for the VL list
    /**
     * stateChanged returns at once while this is false.
     */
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
		mMargDialog = new MargDonorDialog(NTxVantelista.this, "");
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
			else if (curSel == REG_CHANGE)
				toadd = mDataDesc.findData("avFlag", i).startsWith("J");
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
		datarad[ID_COLUMN]=ps;
		return datarad;
	}

	
	public void tableitem_showRow(int z)  {
		// itemValid stays false until the whole row is loaded. This makes tableitem_updateHemvist
		// ignore the setSelectedItem call below. An early return leaves it false with the text
		// area cleared.
		itemValid = false;
		curSelPatient = true;
		if( mHLAd != null){
			mHLAd.w_dispose();
		}		
		mVlText.setText("");
		if(z==-1) return;
		curRowInData = findPositionInData_table(z);
		if(curRowInData==-1) return;

		// remember the current id so that selectLast can reselect it
		String encoding = mDataDesc.findData("encode",curRowInData);
		lastSelId = mDataDesc.findData("id",curRowInData);
		String ps = mDataDesc.findData("tptext",curRowInData);
		// Only "tptext" depends on the "encode" column. "UTF8" rows are decoded with fromUTF8.
		// Every other value, including empty, goes through restoreMacString, as "kommentar" always
		// does.
		if(encoding.equals("UTF8")){
			ps = db.fromUTF8(ps);
		} else {
			ps = db.restoreMacString(ps);
		}
		mVlText.setText(rasDB.demaskTabReturn(ps));
		mVlText.setCaretPosition(0);

		ps = mDataDesc.findData("kommentar",curRowInData);
		ps = db.restoreMacString(ps);
		mNotText.setText(rasDB.demaskTabReturn(ps));
		mNotText.setCaretPosition(0);
		
		ps = mDataDesc.findData("enhet",curRowInData);
		// An empty "enhet" falls back to a reverse lookup of "enhKod" in hemvist. If no code
		// matches, the empty string is selected.
		if(ps.length()==0){
			String home = mDataDesc.findData("enhKod",curRowInData);
			ps = findEnhetFromKod(home);
		}
		mHemvist.setSelectedItem(ps);
		ps = mDataDesc.findData("accHCV",curRowInData);
		// A flag counts as set only when the stored value starts with 'J'. Empty or any other
		// letter clears the box.
		accHCV.setSelected(ps.length()>0 &&	ps.charAt(0)=='J');
		ps = mDataDesc.findData("aktAB",curRowInData);
		aktAB.setSelected(ps.length()>0 &&	ps.charAt(0)=='J');
		ps = mDataDesc.findData("SNx",curRowInData);
		mSNx.setSelected(ps.length()>0 &&	ps.charAt(0)=='J');
		ps = mDataDesc.findData("ftur",curRowInData);
		mFtur.setSelected(ps.length()>0 &&	ps.charAt(0)=='J');

		// isInit is false only while the pankreas and MMP combo boxes are set from the row. It is
		// set back to true once both are set.
		isInit=false;
		ps = mDataDesc.findData("pankreas",curRowInData);
		// Index 0 covers an empty field and any letter not listed. The mapping is C=1, A=2, O=3,
		// B=4.
		mPankrVal.setSelectedIndex(0);
		if(ps.length()>0){
			char tkn = ps.charAt(0);
			if(tkn=='C') mPankrVal.setSelectedIndex(1);
			else if(tkn=='A') mPankrVal.setSelectedIndex(2);
			else if(tkn=='O') mPankrVal.setSelectedIndex(3);
			else if(tkn=='B') mPankrVal.setSelectedIndex(4);
		}

		ps = mDataDesc.findData("MMP",curRowInData);
		mMMProg.setSelectedIndex(0);
		if(ps.length()>0){
			char tkn = ps.charAt(0);
			if(tkn=='S') mMMProg.setSelectedIndex(1);
			else if(tkn=='L') mMMProg.setSelectedIndex(2);
		}


		isInit=true;

		App.sendDatabase(StatFunc.makeLoggStr("OPEN VL", lastSelId, 0, 0,
				App.loginData.unit+iSmartApp.getUser(), 
				App.getDB()));

		enablePatientGUI(true);
		if(curADonor){
			enableRecipientGUI(true);
			curDonor.rec_id = mDataDesc.findData("id",curRowInData);
			curDonor.rec_scnr = mDataDesc.findData("scnr",curRowInData);
			donRec.setText(curDonor.rec_scnr);
			donRecName.setText(db.restoreMacString(
					mDataDesc.findData("name",curRowInData)));
			saveDonXtest.setEnabled(true);
			visaKvitto.setEnabled(true);
			setXtestMeny(mDataDesc.findData("id",curRowInData));
		}
		itemValid = true;
	}
 
	private String findEnhetFromKod(String home) {
		// Reverse lookup by value. If two units share a code, whichever the map iterates first
		// wins.
		for (Map.Entry<String, String> entry : hemvist.entrySet()) {
			if (entry.getValue().equals(home)){
				return entry.getKey();
			}
		}
		return "";
	}

	private int findOldSample(String ps) {
		// returns the date of the latest serum found in the text, or -1

		ps = db.restoreMacString(ps);

		if(isProsang && isPdf){
			String tStr = "Senaste serum: ";
			int z1 = ps.indexOf(tStr);
			if(z1==-1) return -1;
			z1+="Senaste serum: ".length();
			int z2 = ps.indexOf(' ',z1);
			if(z2==-1) z2 = ps.length();
			tStr = ps.substring(z1, z2).trim();
			return db.dateToInt(tStr);
					
		} else {
			String tStr = "Senaste serum:";
			int z1 = ps.indexOf(tStr); 
			if(z1!=-1){
				
				// Each line after the "Senaste serum:" header is parsed as a date. The last date
				// before the first non-date line is returned, which is -1 if the first line is not
				// a date. The monthly label is searched only when every remaining line parses.
				String[] lines = ps.substring(z1).split(System.getProperty("line.separator"));
				int last=-1;
				for (int line = 1; line < lines.length; line++) {
					int z = db.dateToInt(lines[line]);
					if(z==date.RAS_NO_DATE)return last;
					last = z; 
				}
			}

			tStr = "Senaste månadsserum:";
			z1 = ps.indexOf(tStr); 
			if(z1==-1) return -1;
			
			//find next char not space
			z1+= tStr.length();
			while(ps.length()>z1){
				if(ps.charAt(z1) == ' ')z1++;
				else break;
			}
			//find first space
			while(ps.length()>z1){
				if(ps.charAt(z1) != ' ')z1++;
				else break;
			}
			//find first char not space
			while(ps.length()>z1){
				if(ps.charAt(z1) == ' ')z1++;
				else break;
			}
			// Fewer than ten characters left after the word means no date.
			if(ps.length()<z1+10) return -1;
			ps = ps.substring(z1, z1+10);
			return db.dateToInt(ps);
		}
	}	

	private void selectLast(){
		if(lastSelId.length()==0)return;
		for(int i=0;i<mVlTable.getRowCount();i++){
			// Column 12 of the view holds the row id. Every matching row is selected and shown in
			// turn.
			String idStr = (String)mVlTable.getValueAt(i,ID_COLUMN);
			if(idStr.equals(lastSelId)){
				mVlTable.setRowSelectionInterval(i,i);
				tableitem_showRow(i);
			}
		}
	}

	private int findPositionInData_table (int z){
		if(z==-1) return -1;
		// View rows and data rows are matched by id rather than by index. Returns -1 when the id
		// is no longer in mDataDesc.
		String idStr = (String)mVlTable.getValueAt(z,ID_COLUMN);
		for(int i=0;i<mDataDesc.countRows();i++){
			if(idStr.equals(mDataDesc.findData("id",i)))return i;
		}
		return -1;
	}

	private int findPositionInData_id (String idStr){
		if(idStr.length()==0) return -1;
		for(int i=0;i<mDataDesc.countRows();i++){
			if(idStr.equals(mDataDesc.findData("id",i)))return i;
		}
		return -1;
	}

	private int findPositionInData_scnr (String scnrStr){
		if(scnrStr.length()==0) return -1;
		for(int i=0;i<mDataDesc.countRows();i++){
			if(scnrStr.equals(mDataDesc.findData("scnr",i)))return i;
		}
		return -1;
	}

	private void printList(){
		String s= "";

		// Any curSel value not listed leaves the heading empty.
		if(curSel==ONLIST)s=getText(60);
		else if(curSel==TILLF_AV)s=getText(62);
		else if(curSel==LANGTID_AV)s=getText(64);
		else if(curSel==ACC_DCD)s=getText(18);
		else if(curSel==ACC_HCV)s=getText(63);
		else if(curSel==FORTUR)s=getText(66);
		else if(curSel==PANKREAS)s=getText(67);
		else if(curSel==CHECK)s=getText(70);
		else if(curSel==REG_CHANGE)s=getText(71);
		else if(curSel==REMOVED)s=getText(72);
		else if(curSel==MM_PROG)s=getText(115);
		
		String txt="<!DOCTYPE html><html><body>";

		txt+= rasHtmlViewer.addStringForPrinting(null, curVlTxt.getText(), true, 1);
		txt+= rasHtmlViewer.addStringForPrinting(null, s, true, 1);
		txt+= iSmartApp.addTableForPrinting(null,this.mVlTable, true,false,1);
		txt+="</html></body>";
		new rasHtmlViewer(txt,null);
	}

	private void listToPdf(){

		Document doc = new Document();

		try {
			File f = File.createTempFile("tplist_tmp",".pdf");
			f.deleteOnExit();
			PdfWriter.getInstance(doc, new FileOutputStream(f));

			doc.open();

			Font f1 = FontFactory.getFont("Courier", 9, BaseColor.BLACK);
			f1.setStyle(Font.BOLD);
			Font f2 = FontFactory.getFont("Courier", 9, BaseColor.BLACK);
			f2.setStyle(Font.ITALIC);
			Font f3 = FontFactory.getFont("Courier", 8, BaseColor.BLACK);
			f3.setStyle(Font.ITALIC);


			Paragraph p = new Paragraph();
			String s= "";

			if(curSel==ONLIST)s=getText(60);
			else if(curSel==TILLF_AV)s=getText(62);
			else if(curSel==LANGTID_AV)s=getText(64);
			else if(curSel==ACC_DCD)s=getText(18);
			else if(curSel==ACC_HCV)s=getText(63);
			else if(curSel==FORTUR)s=getText(66);
			else if(curSel==PANKREAS)s=getText(67);
			else if(curSel==CHECK)s=getText(70);
			else if(curSel==REG_CHANGE)s=getText(71);
			else if(curSel==REMOVED)s=getText(72);
			else if(curSel==MM_PROG)s=getText(115);
			
			rasPDFeditor.addChunk(p, curVlTxt.getText().trim(), f1," : "+s, f1, 0, 0);
			doc.add(p);
			doc.add(Chunk.NEWLINE);

			int cols = mVlTable.getColumnCount();
			// Columns 0 and 1 are left out of the PDF.
			String[] colstrs = new String[cols-2]; 
			for(int i=2;i<cols;i++){
				colstrs[i-2] = mVlTable.getColumnName(i);
			}

			PdfPTable tab = new PdfPTable(colstrs.length); 
			tab.setLockedWidth(false);
			tab.setWidthPercentage(100.0F);
			// setWidths needs exactly one width per PDF column. The 11 values here require the
			// table to have 13 columns, or a DocumentException is thrown.
			tab.setWidths(new float[] { 2.5f, 4.5f, 0.8f, 1.7f, 1.6f, 0.9f, 0.8f, 0.8f,0.7f,1.3f,1f }); 
 			 
			Stream.of(colstrs)
			.forEach(columnTitle -> {
				PdfPCell header = new PdfPCell();
				header.setHorizontalAlignment(Element.ALIGN_LEFT);
				header.setBackgroundColor(BaseColor.LIGHT_GRAY);
				header.setBorderWidth(0.5f);
				Phrase frais = new Phrase(columnTitle, FontFactory.getFont("Courier", 8, BaseColor.BLACK));
				header.setPhrase(frais);
				tab.addCell(header);
			});

			for (int i = 0; i < mVlTable.getRowCount(); i++) {
				for (int j = 2; j < cols; j++) {
					Object o = mVlTable.getValueAt(i, j);
					// Cells whose value is not a String are printed blank.
					if( o != null && (o.getClass().toString().equals("class java.lang.String"))){
						s = (String)o;
					} else {
						s= "";
					}

					PdfPCell cell = new PdfPCell(new Phrase(s, f3));
					// j is the table column index, so columns 4 and 7 to 10 are centred.
					if(j==4 || ( j>=7 && j<=10)){
						cell.setHorizontalAlignment(Element.ALIGN_CENTER);
					} else { 
						cell.setHorizontalAlignment(Element.ALIGN_LEFT);
					}
					tab.addCell(cell);
				}
			}
			doc.add(tab);

			doc.close();
			Desktop.getDesktop().open(f);

		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}	

	private void exportTextFile(){
		int rows = mVlTable.getRowCount();
		int cols = mVlTable.getColumnCount();

		HSSFWorkbook wb = new HSSFWorkbook();
		HSSFSheet sheet = wb.createSheet();
		HSSFRow row;

		row = sheet.createRow(0);
		int curCol=0;
		// These 11 headers line up with table columns 2 to 12, which are written at j-2 below.
		row.createCell(curCol++).setCellValue("Personnummer");
		row.createCell(curCol++).setCellValue("Namn");
		row.createCell(curCol++).setCellValue("Blodgrupp");
		row.createCell(curCol++).setCellValue("Anm datum");
		row.createCell(curCol++).setCellValue("Scandianr");
		row.createCell(curCol++).setCellValue("Tillf av");
		row.createCell(curCol++).setCellValue("Perm av");
		row.createCell(curCol++).setCellValue("Tx-M");
		row.createCell(curCol++).setCellValue("DCD");
		row.createCell(curCol++).setCellValue("MM-Prog");
		row.createCell(curCol++).setCellValue("Id");

		for (int i = 0; i < rows; i++) {
			row = sheet.createRow(i+1);
			for (int j = 2; j < cols; j++) {
				row.createCell(j-2).setCellValue((String) mVlTable.getValueAt(i, j));
			}
		}


		try {
			File f3 = File.createTempFile("tmpExcel",".xls");
			f3.deleteOnExit();
			wb.write(f3);
			wb.close();
			Desktop.getDesktop().open(f3);
		} catch (IOException e1) {
			db.message(e1.toString());
		} 
	}

	private void tableitem_updateHemvist() {
		if(!App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX)) return;
		if(!itemValid)return;


		int g = mVlTable.getSelectedRow();
		if(g==-1) return;
		String nhemvist = (String)mHemvist.getSelectedItem();

		//check if no change
		if(nhemvist.equals(mDataDesc.findData("enhet",curRowInData)))return;
		String s = getText(102)+mVlTable.getValueAt(g, 2)+" "+mVlTable.getValueAt(g,3);

		if(JOptionPane.showConfirmDialog(this, 
				s,
				"", 
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION ) {

			String idstr = mDataDesc.findData("id",curRowInData);

			String command = "update "+App.getDB()+".dbo.tplist set ";
			command+= "enhet='";
			command+= nhemvist;
			command+= "', enhKod='";
			// enhKod is taken from the same hemvist map that fills the combo box.
			command+= hemvist.get(nhemvist);
			command+= "'";

			command+=" where id="+idstr;
			String res = App.sendDatabase(command);
			if(!db.ERROR(res,true," updating waiting list")) {
				table_getData();
			}
		}

		// Runs even when the user answers no, so the current row is shown again.
		selectLast();
	}

	private void updateVlStatus(int z) {
		if(!App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX)) return;

		// The combo box is reset before anything else, so it returns to index 0 even when the user
		// cancels or lacks privileges.
		changeVl.setSelectedIndex(0);
		if(z==0)return;

		int g = mVlTable.getSelectedRow();
		if(g==-1) return;
		// z runs from 1 to 5 and picks strs[z-1] for the confirmation text.
		String[] strs = {getText(31),getText(50),getText(32),getText(33),getText(34)};
		String mess = getText(100)+mVlTable.getValueAt(g, 2)+" "+mVlTable.getValueAt(g,3)
		+ getText(101)+strs[z-1];

		if(JOptionPane.showConfirmDialog(this, 
				mess,
				"", 
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION ) return;

		String idstr = mDataDesc.findData("id",curRowInData);

		String command = "update "+App.getDB()+".dbo.tplist set ";
		if(z==1){
			command += "tillfAv='J', permAv=null";
		} else if(z==2){
			command += "tillfAv='L', permAv=null";
		} else if(z==3){//sätt på vl
			command += "tillfAv=null, permAv=null,onList='J'";
		} else if(z==4){
			command += "permAv='J', onList=null";
		} else if(z==5){
			command += "avFlag=null";
		} else return;
		// Options 1 to 3 also set avFlag unless the login unit is "mast". Option 5 only clears
		// avFlag.
		if(z==1 || z==2 || z==3) {
			if(!App.loginData.unit.equals("mast")){
				command += ",avFlag='J'";
			}
		}
		command+=" where id="+idstr;
		String res = App.sendDatabase(command);
		if(db.ERROR(res,true," updating waiting list")) return; 

		String s="VL ";
		if(z==1){ s+="OFF TEMP";
		} else if(z==2){			s+="OFF LTID";
		} else if(z==3){			s+="ON";
		} else if(z==4){			s+="OFF PERM";
		} 
		s = StatFunc.makeLoggStr(s, idstr, 0, 0,
				App.loginData.unit+iSmartApp.getUser(), 
				App.getDB());
		res = App.sendDatabase(s);		
		// Options 1 to 4 go on to tableitem_insertKommentar. Only option 5 reloads the table here.
		if(z<5)tableitem_insertKommentar(z);
		
		if(z==5)table_getData();

		selectLast();

	}

	private void updateVlData(int z) {
		if (!App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX))
			return;
		String ps="";
		JCheckBox box = null;
		if (z>0 && z < 4) {
			if (z == 1)
				box = accHCV;
			else if (z == 2)
				box = aktAB;
			else if (z == 3)
				box = mFtur;
			ps = box.isSelected() ? "'J'" : "'N'";
		} else if (z==4) {
			String[] chstr = {"","C","A","O","B"};
			int p = mPankrVal.getSelectedIndex();
			if (p==0)
				ps="null";
			else
				ps = "'"+chstr[p]+"'";
		} else if (z==5) {
			String[] chstr = {"","S","L"};
			int p = mMMProg.getSelectedIndex();
			if (p==0)
				ps="null";
			else
				ps = "'"+chstr[p]+"'";
		} else if (z==6) {
			ps = mSNx.isSelected() ? "'J'" : "'N'";
		} else
			return;
		
		
		int g = mVlTable.getSelectedRow();
		if (g==-1) return;

		String s = getText(100) +mVlTable.getValueAt(g, 2) +" " +mVlTable.getValueAt(g, 3) +getText(101);
		String p="";
		if (box != null)
			p = box.isSelected() ? getText(53+2*(z-1)) : getText(53+2*(z-1)+1);
		else if (z==4)
			p = getText(95+mPankrVal.getSelectedIndex());
		else if (z==5)
			p = getText(109+mMMProg.getSelectedIndex());
		else if (z==6)
			p = mSNx.isSelected() ? getText(86) : getText(87);
		s += p;
		if (JOptionPane.showConfirmDialog(this, s,"",JOptionPane.YES_OPTION) != JOptionPane.YES_OPTION) {
			if (z==1) accHCV.setSelected(!accHCV.isSelected());
			else if (z==2) aktAB.setSelected(!aktAB.isSelected());
			else if (z==3) mFtur.setSelected(!mFtur.isSelected());
			else if (z==6) mSNx.setSelected(!mSNx.isSelected());
			return;
		}

		String idstr = mDataDesc.findData("id", curRowInData);
		s = "update "+App.getDB() + ".dbo.tplist set ";
		if (z==1)
			s += "accHCV="+ps;
		else if (z==2)
			s += "aktAB="+ps;
		else if (z==3)
			s += "ftur="+ps;
		else if (z==4)
			s += "pankreas="+ps;
		else if (z==5)
			s += "MMP="+ps;
		else if (z==6)
			s += "SNx="+ps;
		else
			return;
		s += " where id="+idstr;
		
		s = App.sendDatabase(s);
		if (db.ERROR(s, true, " updating waiting list") ) {
			if (z==1) accHCV.setSelected(!accHCV.isSelected());
			else if (z==2) aktAB.setSelected(!aktAB.isSelected());
			else if (z==3) mFtur.setSelected(!mFtur.isSelected());
			 else if (z==6) mSNx.setSelected(!mSNx.isSelected());
			return;
		}
		s = "VL "+p;
		s = StatFunc.makeLoggStr(s, idstr, 0, 0, App.loginData.unit+iSmartApp.getUser(),App.getDB() );

		s = App.sendDatabase(s);
		table_getData();
		selectLast();
	}
	

	
	private void updateDCDdonor(boolean marg) {
		if (!App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX))
			return;
		String ps = rasDB.removeNonNumbers(mDataDesc.findData("birthdate", curRowInData));
		ps += "-"+mDataDesc.findData("code1",  curRowInData);
		
		String col = marg ? "margdon" : "dcd", curDCDVal = mDataDesc.findData(col,  curRowInData);
		if (marg) mMargDialog.setData(ps,mDataDesc.findData("name", curRowInData),curDCDVal);
		else mDCDDialog.setData(ps,mDataDesc.findData("name", curRowInData),curDCDVal);
		
		String s = marg ? mMargDialog.getData() : mDCDDialog.getData();
		if (curDCDVal.equals(s))
			return;
		if (JOptionPane.showConfirmDialog(this, iSmartApp.getText(102, ""),"",JOptionPane.YES_OPTION) != JOptionPane.YES_OPTION)
			return;
		
		String idstr = mDataDesc.findData("id", curRowInData);
		String s1 = "update " +App.getDB() +".dbo.tplist set "+col+"=";
		if (s.length() == 0)
			s1 += "null";
		else
			s1 += "'"+s.replace("'", "''")+"'";
		s1 += ", cc=cc+1 where id="+idstr;
		
		s1 = App.sendDatabase(s1);
		if (db.ERROR(s1, false, ""))
			JOptionPane.showMessageDialog(null, s1);
		else {
			table_getData();
			selectLast();
		}
	}
	
	public void tableitem_insertKommentar(int z) {
		if (z==0) return;
		TextInputDialog txtD = new TextInputDialog("", null, 300, 150, -1);
		
		String ps = db.adjustMacString(rasDB.maskTabReturn(txtD.getData()))	;
		if (ps.startsWith("CLOSE"))
			return;

		ps = getText(140+z)+ps.replace("'", "''") +" [' +  convert(char(19),getdate(),120) + ' " + App.getFullUser() +"]" +'\004'+'\004';
		String idstr = mDataDesc.findData("id", curRowInData);
		
		String s = "if (select kommentar from "+App.getDB()+".dbo.tplist where id="+idstr+") is not null";
		s += " update "+App.getDB();
		s += ".dbo.tplist set kommentar='"+ps+"'+kommentar, cc=cc+1 where id="+idstr;
		s += " else update "+App.getDB()+".dbo.tplist set kommentar='"+ps;
		s += "', cc=cc+1 where id="+idstr;
		
		s = App.sendDatabase(s);

		if (db.ERROR(s, true, "updating tplist data"))
			return;
		table_getData();
		selectLast();
	}
	
	
	public void setDonorData(String idstr, String dBlgr, String dScnr, String dAge,String dDR1, String dDR2,String dKDRI,AdPanelFlik06 nflik) {
		mNjurflik = nflik;
		curDonor = new CurDonor();
		curDonor.don_id = idstr;
		curDonor.don_blgr=dBlgr;
		curDonor.don_scnr=dScnr;
		curDonor.don_age=dAge;
		curDonor.don_DR1=dDR1;
		curDonor.don_DR2=dDR2;
		curDonor.don_KDRI=dKDRI;
		
		donId.setText(curDonor.don_id);
		donScnr.setText(curDonor.don_scnr);
		
		Hashtable<String,String> hlaData = nHLA.getHLAdata(curDonor.don_id);
		
		String hlaStr = nHLA.makeHLAstring(hlaData);
		int z = hlaStr.indexOf("DRB");
		if (z>0) {
			donHLAtxt1.setText(hlaStr.substring(0,z));
			donHLAtxt2.setText(hlaStr.substring(z));
		} else {
			donHLAtxt1.setText(hlaStr);
			donHLAtxt2.setText("");
		}
		
		donAge.setText(curDonor.don_age);
		
		donBlgr.setText(curDonor.don_blgr);
		donKDRI.setText(curDonor.don_KDRI);
		
		selAv.setSelected(false);
		selBlgr.setSelectedItem(curDonor.don_blgr);
		
		accABtoB = true;
		curADonor=true;
		
		String s = App.sendDatabase(getXtestSvar());
		if (!db.ERROR(s, true, " retrieving crossmatch list"))
			mXtestList = new rasDB(s);

		table_showTplist();
		enableADonorGUI(true);
	}

	private void setXtestMeny(String recId) {
		donXtestT.setSelectedIndex(0);
		donXtestB.setSelectedIndex(0);
		donXtestTtiter.setText("");
		donXtestBtiter.setText("");
		donXtestUserstamp.setText("");
		ciDSA.setSelected(false);
		for(int i=0; i<mXtestList.countRows(); i++) {
			if (mXtestList.getField(i, 2).equals(recId)) {
				String ps = mXtestList.getField(i, 4);
				if (ps.length()>0 && ps.charAt(0)=='N')
					donXtestT.setSelectedIndex(1);
				else if (ps.length()>0 && ps.charAt(0)=='P')
					donXtestT.setSelectedIndex(2);
					
				ps = mXtestList.getField(i, 5);
				if (ps.length()>0 && ps.charAt(0)=='N')
					donXtestB.setSelectedIndex(1);
				else if (ps.length()>0 && ps.charAt(0)=='P')
					donXtestB.setSelectedIndex(2);
				donXtestTtiter.setText(mXtestList.getField(i, 6));
				donXtestBtiter.setText(mXtestList.getField(i, 7));
				ps = mXtestList.getField(i, 10);
				if (ps.length()>19)
					ps = ps.substring(0,19);
				donXtestUserstamp.setText(iSmartApp.getText(26,"")+ps+iSmartApp.getText(27, "")+mXtestList.getField(i, 9));
				ps = mXtestList.getField(i, 11);
				ciDSA.setSelected(ps.length()>0 && ps.charAt(0)=='J');
			}
		}	
	}

	public void saveXtestSvar() {
		String recIdStr = mDataDesc.findData("id", curRowInData);
		
		String s = "if not exists (select don_id from PU.dbo.ddon_xtest where don_id=";
		s += curDonor.don_id+" and rec_id="+recIdStr+") insert into PU.dbo.ddon_xtest ";
		s += "(don_id,rec_id) values ("+curDonor.don_id+","+recIdStr+")";
		String s1 = "SQLLIST"+(char)1+s+(char)2;
	
		s = "update PU.dbo.ddon_xtest set rec_scnr='"+donRec.getText().replace("'", "''")+"',don_scnr='";
		s += curDonor.don_scnr+"',xtestT="+getXtextMeny(donXtestT)+",xtestB="+getXtextMeny(donXtestB);
		String ps = rasDB.removeNonNumbers(donXtestTtiter.getText());
		s += ",titerT="+(ps.length() == 0 ? "null" : ps);
		ps = rasDB.removeNonNumbers(donXtestBtiter.getText());
		s += ",titerB="+(ps.length() == 0 ? "null" : ps);
		s += ",ciDSA="+(ciDSA.isSelected() ? "'J'" : "null");
		s += ",anv='"+App.getFullUser() +"',tstamp=(select getdate()) where don_id=";
		s += curDonor.don_id +" and rec_id="+recIdStr;
		
		s1 += ((char)1)+s+((char)2) + ((char)1)+getXtestSvar()+((char)2);
		s = App.sendDatabase(s1);

		boolean[] b1 = db.ERROR_multi(s, true);
		if (db.getMultiERROR(b1, 2)) return;
		
		if (visaKvitto.isSelected()) {
			ps = db.extractSqlAnswer(s, 1);
			if (ps.length()==0)
				ps = "Data sparades";
			db.message(ps);
		}
		s = db.extractSqlAnswer(s, 2);
		mXtestList = new rasDB(s);
		donXtestT.setSelectedIndex(0);
		donXtestB.setSelectedIndex(0);
		donXtestTtiter.setText("");
		donXtestBtiter.setText("");
		donRec.setText("");
		donRecName.setText("");
		donXtestUserstamp.setText("");
		ciDSA.setSelected(false);
	}
	
	public String getXtestSvar() {
		String s = "select don_id,don_scnr,rec_id,rec_scnr,xtestT,xtestB,";
		s += "titerT,titerB,text,anv,tstamp,ciDSA from PU.dbo.ddon_xtest ";
		s += "where don_id="+curDonor.don_id;		
		return s;
	}

	private String getXtextMeny(JComboBox<String> box) {
		int z = box.getSelectedIndex();
		if (z==1) 
			return "'N'";
		else if (z==2)
			return "'P'";
		else
			return "null";
	}

	private int findXtest(String recId) {
		int r=0;
		for(int i=0; i<mXtestList.countRows(); i++) {
			if (mXtestList.getField(i, 2).equals(recId)) {
				if (!mXtestList.getField(i, 0).equals(curDonor.don_id))
					return -1;
				r = 0;
				String ps = mXtestList.getField(i, 4);
				if (ps.length()>0 && ps.charAt(0)=='P')
					r += 2;
				ps = mXtestList.getField(i, 5);
				if (ps.length()>0 && ps.charAt(0)=='P')
					r +=1;
				ps = mXtestList.getField(i, 11);
				if (ps.length()>0 && ps.charAt(0)=='J') {
					r+=2;
				}
					
				return r;
			}
		}
		return -1;	
	}
	
	public boolean updateLastSerum(boolean b, int row) {
        if (JOptionPane.showConfirmDialog(this, iSmartApp.getText(102, ""),"",JOptionPane.YES_OPTION) != JOptionPane.YES_OPTION)
        	return false;
		String s="update "+App.getDB()+".dbo.tplist set sndRemind=";
		s += b ? "'J'" : "null";
		s += ",sndRanv='"+App.getFullUser()+"',sndRtime=(select getdate()) ";
		s +="where id="+mVlTable.getValueAt(row,ID_COLUMN);
		s = App.sendDatabase(s);
		table_getData();
		return true;
	}	
	
	public void showVlInfo(String scnr) {
		lastSelId = "";
		mVlText.setText("");
		mNotText.setText("");
		int z = findPositionInData_scnr(scnr);
		if (z != -1) {
			mVlText.setText(db.restoreMacString(rasDB.demaskTabReturn(mDataDesc.findData("tptext",z))));
			mNotText.setText(db.restoreMacString(rasDB.demaskTabReturn(mDataDesc.findData("kommentar",z))));
		} else {
			String s = "select tptext, kommentar from ";
			s += App.getDB()+".dbo.tplist where scnr='"+scnr+"'";
			s = App.sendDatabase(s);
			if (db.ERROR(s, true, s))
				return;
			rasDB rDb = new rasDB(s);
			mVlText.setText(db.restoreMacString(rasDB.demaskTabReturn(rDb.getField(0, 0))));
			mNotText.setText(db.restoreMacString(rasDB.demaskTabReturn(rDb.getField(0, 1))));
		}
		mVlText.setCaretPosition(0);
		mNotText.setCaretPosition(0);
		
		enableRecipientGUI(false);
		enablePatientGUI(false);
	}
	
	public void findOfflist() {
		String s=mPnr.getText().trim();
		s = rasDB.removeNonNumbers(s);
		String eStr = App.loginData.unit;
		
		String bdate,code1;
		if (s.length() == 12 && PersonId.testPersonnummerSE(bdate=s.substring(0,8), code1=s.substring(8))) {
			String ps = "select tptext, kommentar from PU.dbo.unique_id b inner join "+App.getDB()+".dbo.tplist a on b.uid=a.id where b.birthdate='"+bdate+"' ";
			ps += "and b.code1='"+code1+"'";
			if (eStr.length()>0 && !eStr.equals("mast"))
				ps += " and enhKod='"+eStr+"'";
			ps = App.sendDatabase(ps);
			if (db.ERROR(ps, true, ps)==false && !ps.trim().equals("OK")) {
				rasDB rDb = new rasDB(ps);
				mVlText.setText(rasDB.demaskTabReturn(rDb.getField(0, 0)));
				mNotText.setText(rasDB.demaskTabReturn(rDb.getField(0, 1)));
				return;
			}
		}
		s = mScnr.getText().trim();
		s = rasDB.removeNonNumbers(s);
		if (s.length() > 4) {
			 String ps = "select tptext, kommentar from "+App.getDB()+".dbo.tplist where scnr='"+s+"'";
			 if (eStr.length()>0 && !eStr.equals("mast"))
			 	ps += " and enhKod='"+eStr+"'";
			 ps = App.sendDatabase(ps);
			 if (db.ERROR(ps, true, ps)==false && !ps.trim().equals("OK")) {
				 rasDB rDb = new rasDB(ps);
				 mVlText.setText(rasDB.demaskTabReturn(rDb.getField(0, 0)));
				 mNotText.setText(rasDB.demaskTabReturn(rDb.getField(0, 1)));
				 return;
			 }
		}
	}
	
	private void changeReminder() {
	}

	private void makeUrval() {
		String s = App.sendDatabase(getXtestSvar());
		if(db.ERROR(s, true, s))
			return;
		mXtestList = new rasDB(s);
		int today = db.dateToInt(date.today());

		ArrayList<TpListId> idList = new ArrayList<>();

		for(int i = 0; i<this.mVlTable.getRowCount(); i++) {
			String recIdStr = (String)mVlTable.getValueAt(i, ID_COLUMN);
			int z = findPositionInData_table(i);
			if(z != -1) {
				if(recIdStr.equals(mDataDesc.findData("id", z))) {
					TpListId item = new TpListId();
					item.id = recIdStr;
					int t = findXtest(recIdStr);
					item.vikt = t == 0 ? 1 : 0; 
					if(item.vikt != 0) {
						boolean isHomozygot = (curDonor.don_DR1.length() > 0 && curDonor.don_DR2.length() == 0) ||
								( curDonor.don_DR2.length() > 0 && curDonor.don_DR1.length() == 0) ||
								(curDonor.don_DR1.equals(curDonor.don_DR2));
						t = nHLA.calcMM(3, curDonor.don_DR1, curDonor.don_DR2, mDataDesc.findData("DR1", z), mDataDesc.findData("DR2", z));
						if(isHomozygot == false && t < 2 || (isHomozygot && t == 0))
							item.vikt *= 1000;
						int vdagar = db.dateToInt(mDataDesc.findData("anmdat", z));
						if(item.vikt > 0 && vdagar > 0)
							item.vikt = item.vikt + (today-vdagar);
												
						int d = today - db.dateToInt(mDataDesc.findData("birthdate",z));
						d = (int) (d/365.25);
						
						int y = Integer.parseInt(curDonor.don_age);
						t = Math.abs(y-d);
						float kv = (float) (y+100-t)/(y+100);
						item.vikt = (int)(item.vikt*kv);
						
						
						if(y >= 15 && y <= 40) {
							item.vikt = (int)(item.vikt*kv);
							if(d < 22)
								item.vikt += (25-d)*250;
						}
						else if(y < 15 && d < 15) 
							item.vikt += (15-d)*500;
						
						else if(y >= 65) {
							item.vikt = (int)(item.vikt*kv);
						}
						
						
						item.vikt = today - vdagar;
						if(item.vikt > 0)
							idList.add(item);
					}
				}
			}
		}
	
		Collections.sort(idList, comp);

		sortTplistTable(idList);
		
		
		db.message("F\u00f6r n\u00e4rvarande visas korstest-negativa, utan immunologisk kontraindikation - sorterade efter v\u00e4ntetid");
	}

	private Comparator<TpListId> comp = new Comparator<TpListId>() {
		@Override
		public int compare(TpListId item, TpListId item2) {
			return item.vikt > item2.vikt ? -1 : (item.vikt < item2.vikt ? 1 : 0);
		}
	};

	public void sortTplistTable(ArrayList<TpListId> idList) {
		mVlTable.getSelectionModel().removeListSelectionListener(this);
		((DefaultTableModel)mVlTable.getModel()).setRowCount(0);
		mNo.setText("0");
		int cc = 0;
		for(int i = 0; i<idList.size(); i++) {
			TpListId item = idList.get(i);
			int z = findPositionInData_id(item.id);
			if(z != -1) {
				Object[] datarad = table_makeRow(z);
				if(item.vikt > 0) {
					((DefaultTableModel)mVlTable.getModel()).addRow(datarad);
					cc++;
				}
			}
		}
		gui.adjustJTableColumnWidth(mVlTable, 0, true);
		mNo.setText(String.valueOf(cc));
		mVlTable.getSelectionModel().addListSelectionListener(this);
	}
	

	
	private void setPrioInKoordW() {
		if(mNjurflik != null) {
			mNjurflik.setKidneyPrio(donPrio.getSelectedIndex()-1, curDonor.rec_scnr);
			donPrio.setSelectedIndex(0);
		}
	}
	
	public static short addOneToTplist_LuMa(String pnr, String namn, String blgr) {
		pnr = db.removeNonNumbers(pnr);
		int idag = db.dateToInt(date.today());
		int anmdat = idag;
		if(!PersonId.testPersonnummerSE(pnr.substring(0, 8), pnr.substring(8, 12)))
			return -1;
		if(blgr.length() == 0) {
			db.message(getText(77));
			return 1;
		}
		if(JOptionPane.showConfirmDialog(null, iSmartApp.getText(102, ""), "", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return -1;

		String bdate = pnr.substring(0, 8);
		String pkod = pnr.substring(8, 12);

		String s1 = "select uid from PU.dbo.unique_id where birthdate='" + bdate + "' and code1='";
		s1 += pkod + "' and mode=1";
		s1 = App.sendDatabase(s1);
		if(db.ERROR(s1, true, s1))
			return -1;
		String idstr = s1.trim();
		s1 = "if not exists (select id from " + App.getDB() + ".dbo.tplist where id=" + idstr + ") insert into " + App.getDB() + ".dbo.tplist (id,cc) values (";
		s1 += idstr + ",1)";
		
		String s2 = "update " + App.getDB() + ".dbo.tplist set name='" + namn.replace("'", "''");
		s2 += "', onList='J', blgr=";
		if(blgr.length() > 0)
			s2 += "'" + blgr.replace("'", "''") + "'";
		else
			s2 += "null";
		s2 += ", anmdat='" + db.intToDate(anmdat) + "'";
		s2 += " where id=" + idstr + " and (onList='N' or onList is null)";
		s1 = "SQLLIST\u0001" + s1 + '\u0002' + '\u0001' + s2 + '\u0002';
		s2 = App.sendDatabase(s1);
		db.ERROR_multi(s2, true);
		return 0;
	}
	
	
	
	
	private void importVlist() {
		if(IsKeyPressed.Is_W_pressed())
			this.showConvertedPdf = true;
		
		FileDialog dDial = new FileDialog(App.mApp);
		dDial.setVisible(true);
		String _fname = dDial.getFile();
		if(_fname == null)
			return;
		
		String _path = dDial.getDirectory() + _fname;
		
		int z = _fname.lastIndexOf(".");
		String extstr = z == -1 ? "" : _fname.substring(z+1);
		
		try {
			RandomAccessFile f = new RandomAccessFile(_path, "r");
			byte[] b = new byte[(int) f.length()];
			f.readFully(b);
			f.close();
			boolean isPlain = false;
			boolean isUTF8 = false;
			String fInTextPlain = new String(b);
			fInTextPlain = fInTextPlain.substring(0, Math.min(300, fInTextPlain.length()));
			String fInTextUTF8 = new String(b, "UTF-8");
			fInTextUTF8 = fInTextUTF8.substring(0, Math.min(300, fInTextUTF8.length()));
			if(fInTextPlain.startsWith("%PDF")) {
				rasMessage me = new rasMessage("V\u00e4nta medan v\u00e4ntelistan s\u00e4kerhetssparas och konverteras", 400);
				saveTplistToServer(crypt.convertBinaryToString(b), extstr);
				me.destroy();
				PDF_importVlist(_path);
				return;
			}
			else if((isPlain = isValidTplist(fInTextPlain)) || (isUTF8 = isValidTplist(fInTextUTF8)) ) {
				saveTplistToServer(crypt.convertBinaryToString(b), extstr);
				if(isPlain)
					prosang_importVlistText(new String(b));
				else if(isUTF8)
					prosang_importVlistText(new String(b, "UTF-8"));
			}
			else
				db.message("Ogiltig v\u00e4ntelista");
		} catch (IOException e) {
			db.message(e.toString());
		}		
	}

	private boolean isValidTplist(String s) {
		String[] testingLines = {
				"Klinisk immunologi och transfusionmedici",
				"Transplantationsv\u00e4ntelista",
				"Transplantationsimmunologi",
				"Njure, VL"
		};
		String [] lines = s.split(System.getProperty("line.separator"));
		for(int i = 0; i<testingLines.length; i++) {
			if(hasLine(testingLines[i], lines) == false)
				return false;
		}
		return true;
	}
	
	private boolean hasLine(String text, String[] lines) {
		int x = Math.min(lines.length, 10);
		for(int i = 0; i<x; i++) {
			if(lines[i].startsWith(text))
				return true;
			else if(text.equals("Njure, VL") && lines[i].startsWith("VL njure"))
				return true;
		}
		return false;
	}

	private void saveTplistToServer(String fS, String extstr) {
		String ps = "if not exists (select fnamn from " + App.getDB() + ".dbo.labimport where fnamn='tplist')";
		ps += "insert into " + App.getDB() + ".dbo.labimport (fnamn) values ('tplist');";
		ps += "update " + App.getDB() + ".dbo.labimport set labdata='" + fS.replace("'", "''");
		ps += "',ext='" + extstr.replace("'", "''") + "',tstamp=(select getdate()) where fnamn='tplist';";
		ps = App.sendDatabase(ps);
	}

	private void PDF_importVlist(String _path) {
		isPdf = true;
		COSDocument cosDoc = null;
		PDDocument pdDoc = null;
		File file = new File(_path);
		try {
			PDFParser parser = new PDFParser(new org.apache.pdfbox.io.RandomAccessFile(file, "r")); 
			parser.parse();
			cosDoc = parser.getDocument();
			pdDoc = new PDDocument(cosDoc);
			PDFTextStripper pdfStripper = new PDFTextStripper();
			String parsedText = pdfStripper.getText(pdDoc); 
			
			if(showConvertedPdf) {
				File f = File.createTempFile("convTplist_", ".txt");
				f.setWritable(true);
				f.setReadable(true);
				f.deleteOnExit();
				FileWriter fw = new FileWriter(f);
				fw.write(parsedText);
				fw.close();
				Desktop.getDesktop().open(f);
				showConvertedPdf = false;
			}
			
			ProSang_extractTplist_LuMa(parsedText);
		}
		catch(FileNotFoundException fe) {
			db.message(fe.toString()); 
		}
		catch(IOException ie) { 
			db.message(ie.toString());
		}
		catch(Exception e) { 
			db.message(e.toString());
		}
		finally {
			try {
		    	if (cosDoc != null)
		    		cosDoc.close();
                   if (pdDoc != null) 
		    		pdDoc.close();
		        } 
	        catch(Exception e) { 
	        	e.printStackTrace();
	        }
		}
	}

	private void ProSang_extractTplist_LuMa(String vlStr) {
		isProsang = true;
		String[] lines = vlStr.split("\n");
		TPLISTTYP listTyp = TPLISTTYP.NJUR;
		String printDate = "";
		boolean validList = false;
		for(int i = 0; i<10; i++) {
			if(lines[i].startsWith("Sida "))
				break;
			ImportExportPanel.addLoggText(lines[i]);
			
			if(lines[i].contains("VL njure"))
				validList = true;
			if(lines[i].contains("LUND")) {
				int z = lines[i].indexOf("LUND")+4;
				printDate = lines[i].substring(z).trim();
			}
		}
		
		if(!validList) {
			db.message("Ogiltig v\u00e4ntelista - tagg 'VL njure' saknas");
			return;
		}
		
		
		ArrayList<ProsangItem> items = new ArrayList<>();
		String pnr = "";
		for(int i = 0; i<lines.length; i++) {
			String line = lines[i];
			int z = line.lastIndexOf(' ');
			
			if(z > 2 && z == (line.length() -11)) 
				pnr = NRID.removeNonDigitOrUpperLetter(line.substring(z-2));
			else {
				pnr = NRID.removeNonDigitOrUpperLetter(line);
				pnr = pnr.length() >= 12 ? pnr.substring(pnr.length() - 12) : "";
			}
			if(pnr.length() == 12) {
				if(NRID.isValid(pnr)) {
					int x = line.length() >= 14 ? 14 : line.length();
					items.add(new ProsangItem(pnr, line.substring(0, line.length()-x), i));
				}
				else if(!line.contains("LUND")) {
					
					if(PersonId.testPersonnummerSE(pnr.substring(0, 8), pnr.substring(8))) {
						items.add(new ProsangItem(pnr, line.substring(0, z-2), i));
					}
				}
			}
		}
		int x = lines.length-1;
		for(int i = items.size()-1; i>=0; i--) {
			ProsangItem item = items.get(i);
			item.endline = x;
			x = item.startline - 1;
			item.updateItem(lines);
		}
		int listDate = date.dateToInt(printDate);
		ArrayList<TpListItem> readItems = new ArrayList<>();
		for(int i = 0; i<items.size(); i++) {
			readItems.add(items.get(i).convertToTpListItem(listDate));
		}
		stopTplistRead = false;
		readVL.setEnabled(false);
		stopReadVL.setEnabled(true);
		new importTplistItems(readItems, listDate, listTyp, mProbar,  this).start();
	}

	
	private void prosang_importVlistText(String vlStr) {
		isProsang = true;
		ArrayList<TpListItem> readItems = new ArrayList<TpListItem>();
		TpListItem data;
		TPLISTTYP listTyp = TPLISTTYP.NJUR;
		int idag = db.dateToInt(date.today());
		String tagStr = "Utskriftsdatum:";
		int listDat;
		int c_pos, n_pos;
		c_pos = vlStr.indexOf(tagStr);
		if (c_pos > 0) {
			c_pos += tagStr.length();
			String ss = vlStr.substring(c_pos, c_pos + 20);
			ss = ss.trim();
			ss = ss.substring(0, 10);
			listDat = db.dateToInt(ss);
		}
		else
			listDat = date.RAS_NO_DATE;
		while (vlStr != "") {
			data = new TpListItem();
			tagStr = "Scandianummer";
			c_pos = vlStr.indexOf(tagStr);
			if (c_pos == -1) break;
			n_pos = vlStr.indexOf(tagStr, c_pos+tagStr.length());
			if (n_pos == -1)
				n_pos = vlStr.length();
			data.text = vlStr.substring(c_pos, n_pos);
			vlStr = vlStr.substring(n_pos);
			
			
			String[] lines = data.text.split(System.getProperty("line.separator"));
			String ps = "";
			
			data.scnr = prosang_tagData(prosang_getLine("scnr", lines), lines);
			int rowno = prosang_getLine("pnr", lines);
			if(rowno != -1) {
				ps = lines[rowno].trim().replace(" ", "").replace("-", "");
				data.pnr = (ps.length() >= 12 && PersonId.testPersonnummer(ps.substring(0, 8), ps.substring(8, 12), 1)) ? ps : "NO PNR";
				if(++rowno < lines.length) {
					data.namn = lines[rowno].trim();
					int z = data.namn.indexOf(' ');
					if(z != -1)
						data.namn = data.namn.substring(0, z) + ',' + data.namn.substring(z);
					if(data.namn.length() > 32)
						data.namn = data.namn.substring(0,32);
				}
			}
			data.blgr = 0;
			int blgrline = prosang_getLine("blgr", lines);	
			if(blgrline != -1) {
				ps = lines[blgrline];
				int z = ps.indexOf(' ');
				if(z != -1)
					ps = ps.substring(0,z).trim();
				else
					ps = "";
				if(ps.length() == 0)
					data.blgr = 0;
				else {
					char tkn = ps.charAt(0);
					if (tkn == 'A') {
						if(ps.length() == 1)
							data.blgr = 1;
						else if(ps.length() == 2 && ps.charAt(1) == 'B')
							data.blgr = 4;
					}
					else if(tkn == 'B')
						data.blgr = 3;
					else if(tkn == 'O')
						data.blgr = 2;
					else
						data.blgr = 0;
				}
			}
			ps = prosang_tagData(prosang_getLine("anmdat", lines), lines);
			ps = db.removeNonNumbers(ps);
			data.anmdat = date.dateToInt(ps);
			if(data.anmdat > 0)
				data.vtid = idag-data.anmdat;
			else
				data.vtid = -1;

			if(data.anmdat > 0) 
				data.vtid = idag - data.anmdat;
			
			int	tfline = prosang_getLine("taggar", lines);
			data.tillf = tfline != -1 ? lines[tfline].contains("VL pausad") : false; 
			ps = prosang_multiLineData(prosang_getLine("HLA_genomisk", lines), lines);
			data.HLAupdStr = prosang_HLA_makeUpdStr(ps);
			ps = prosang_multiLineData(prosang_getLine("HLA_serologisk", lines), lines);
			ps = prosang_lineData(prosang_getLine("enhet", lines), lines);

			data.enhet = ps;
			if(data.enhet.equals("MALM\u00d6")) data.enhkod = "malm";
			else if(data.enhet.equals("LUND")) data.enhkod = "lund";
			else if(data.enhet.equals("HELSINGBORG")) data.enhkod = "hbrg";
			else if(data.enhet.equals("\u00c4NGELHOLM")) data.enhkod = "ahlm";
			else if(data.enhet.equals("YSTAD")) data.enhkod = "ystd";
			else if(data.enhet.equals("KRISTIANSTAD")) data.enhkod = "krsd";
			else if(data.enhet.equals("H\u00c4SSLEHOLM")) data.enhkod = "hhlm";
			else if(data.enhet.equals("V\u00c4XJ\u00d6")) data.enhkod = "vxjo";
			else if(data.enhet.equals("HALMSTAD")) data.enhkod = "halm";
			else if(data.enhet.equals("TRELLEBORG")) data.enhkod = "malm";
			else if(data.enhet.equals("KARLSHAMN")) data.enhkod = "khmn";
			else if(data.enhet.equals("KARLSKRONA")) data.enhkod = "krna";
			else if(data.enhet.equals("LJUNGBY")) data.enhkod = "ljby";
			else data.enhkod = "";

			data.xtest = 0;
			data.prioVeto = false;
			data.prioTid = 0;
			data.prioAge = 0;
			data.prioHLA = 0;
			data.prioTot = 0L;
			data.encode = "";
				
			int zz = data.text.indexOf("/reports/investigationPatient/investigationPatient.jasper");
			if(zz != -1)
				data.text = data.text.substring(0,zz);
			
			data.text = rasDB.maskTabReturn(data.text);
			if(data.pnr.length() == 12 && PersonId.testPersonnummerSE(data.pnr.substring(0, 8), data.pnr.substring(8, 12)))
				readItems.add(data);
		}
		stopTplistRead = false;
		stopReadVL.setEnabled(true);
		new importTplistItems(readItems, listDat, listTyp, mProbar,  this).start(); 		
	}

   /*******************************************************

   * Kollar om ett datafält finns och på vilken rad     *

   * datat står.                                        *

   * Input                                              *

   * tag  : Tag                                         *

   * s[]  : data per rad                                *

   * Output                                             *

   * fält finns   : Rad nr                              *

   * fält finns ej: -1                                  *

   *******************************************************/

   private int prosang_getLine(String tag,String s[])

   {

       // Tag comparison ignores case. Unknown tags fall through to -1.
       if(tag.toLowerCase().equals("scnr")) /* Scandianummer? */

       {

           for(int i=0;i<s.length;i++)

              if(s[i].startsWith("Scandianummer")) /* Skall innehålla Scandianummer */

                  return i;

           return -1;

       }

       else if(tag.toLowerCase().equals("pnr")) /* Personnummer? */

       {

           for(int i=0;i<s.length;i++)

              if((s[i].startsWith("19 ")) ||   /* Personnummer börjar med 19 eller 20 */

                 (s[i].startsWith("20 "))

                )

                  return i;

           return -1;

       }

       else if(tag.toLowerCase().equals("blgr")) /* Blodgrupp? */

       {

           for(int i=0;i<s.length;i++)

              if((s[i].startsWith("A ")) ||   /* Blodgrupp börjar med A,AB,B, O */

                 (s[i].startsWith("AB ")) ||

                 (s[i].startsWith("B ")) ||

                 (s[i].startsWith("O "))

                )

                  return i;

           return -1;

       }

       else if(tag.toLowerCase().equals("anmdat")) /* Anmälningssdatum? */

       {

           for(int i=0;i<s.length;i++)

              if(s[i].startsWith("Uppsatt på väntelista"))

                  return i;

           return -1;

       }

       else if(tag.toLowerCase().equals("taggar")) /* Taggar? */

       {

           for(int i=0;i<s.length;i++)

              if(s[i].startsWith("Taggar"))

                  return i;

           return -1;

       }

       else if(tag.toLowerCase().equals("enhet")) /* Behandlande enhet? */

       {

           // For enhet and the HLA tags, the value is on the line after the heading, so i+1 is
           // returned. That can equal s.length, which the data readers treat as missing.
           for(int i=0;i<s.length;i++)

               if(s[i].startsWith("Behandlande enhet"))

                   return i+1;

           return -1;

       }

       else if(tag.toLowerCase().equals("hla_genomisk")) /* HLA_genomisk? */

       {

           for(int i=0;i<s.length;i++)

               if(s[i].startsWith("HLA-typ genomisk"))

                   return i+1;

           return -1;

       }

       else if(tag.toLowerCase().equals("hla_serologisk")) /* HLA_serologisk? */

       {

           for(int i=0;i<s.length;i++)

               if(s[i].startsWith("HLA-typ serologisk"))

                   return i+1;

           return -1;

       }

       return -1;

   }



   /******************************************

   * Hämtar datarad och trimmar den          *

   * input                                   *

   * line  : radnr                           *

   * s[]   : prosang data                    *

   * output                                  *

   * data  : datarad                         *

   ******************************************/

   private String prosang_lineData(int line, String s[])

   {

       // Only -1 and indexes past the end count as missing. Both give "".
       if((line == -1) ||

          (line >= s.length))

           return "";



       return s[line].trim();

   }



   /******************************************

   * Hämtar data som står på flera rader     *

   * input                                   *

   * line  : radnr                           *

   * s[]   : prosang data                    *

   * output                                  *

   * data  : datarad                         *

   ******************************************/

   private String prosang_multiLineData(int line, String s[])

   {

       if((line == -1) ||

          (line >= s.length))

           return "";



       // Following lines are appended with no separator until a line starting with "HLA-typ". That
       // keeps the genomisk block from running into the serologisk heading.
       String data = s[line];

       String si;

       int i = line + 1;



       while (i < s.length)

       {

          si = s[i];

          if(!si.startsWith("HLA-typ"))

              data += si;

          else

              break;

          i++;

       }

       return data.trim();

   }





   /*******************************************

   * Extraherar datarad ur prosang           *

   * Söker efter första tomrum i tagdata     *

   * input                                   *

   * line  : radnr                           *

   * s[]   : prosang data                    *

   * output                                  *

   * data  : datarad                         *

   ******************************************/

   private String prosang_tagData(int line, String s[])

   {

       if((line == -1) ||

          (line >= s.length))

           return "";

       // Returns the text after the first space, e.g. "Scandianummer 12345" gives "12345". A line
       // with no space gives "".
       int i = s[line].indexOf(' ');

       if(i == -1)

           return "";

       return s[line].substring(i).trim();

   }

   /******************************************

   * Omformaterar möjligt HLA-data           *

   * från prosang till formatt lämpligt för  *

   * lagring i tabellen HLAtype             *

   * input                                   *

   * s     : HLA data från prosang           *

   * output                                  *

   * updStr: uppdateringssträng               *

   ******************************************/

   public static String prosang_HLA_makeUpdStr(String s)

   {

     String updStr = "";

     Map<String, String[]> dict = new HashMap<String, String[]>();

     // HLA_makeUpdStr picks loci by position, so the order here must match the loci[0]..loci[11]
     // indexes used below. "Bw" is searched without an asterisk.
     String loci[] = {"A*","B*","Bw","C*","DRB1*","DQA1*","DQB1*","DPA1*","DPB1*","DRB3*","DRB4*","DRB5*"};



     // Extraherar varje lokus

     for(int i=0; i< loci.length; i++)

        dict.put(loci[i],HLA_extractData(s, loci[i]));



     // Lägger ihop till en uppdateringssträng

     DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

     Calendar cal = Calendar.getInstance();



     // The string ends with " where id=", so the caller must append the row id before running it.
     // cc is incremented on every update.
     updStr = "update PU.dbo.HLAtype set cc=cc+1";

     updStr += HLA_updStr("A1","A2",dict.get(loci[0]));

     updStr += HLA_updStr("B1","B2",dict.get(loci[1]));

     updStr += HLA_updStr("Bw1","Bw2",dict.get(loci[2]));

     updStr += HLA_updStr("Cw1","Cw2",dict.get(loci[3]));

     updStr += HLA_updStr("DR1","DR2",dict.get(loci[4]));

     updStr += HLA_updStr("DQa1","DQa2",dict.get(loci[5]));

     updStr += HLA_updStr("DQ1","DQ2",dict.get(loci[6]));

     updStr += HLA_updStr("DPa1","DPa2",dict.get(loci[7]));

     updStr += HLA_updStr("DP1","DP2",dict.get(loci[8]));

     // DRx1 and DRx2 are derived from the DRB1 pair together with the DRB3/4/5 results, not from a
     // single locus.
     updStr += HLA_updStr(dict,loci[4],loci[9],loci[10],loci[11]);

     updStr += ",anv='tplist imp',tstamp='";

     // Timestamp uses the local clock in the yyyy-MM-dd HH:mm:ss form.
     updStr += dateFormat.format(cal.getTime());

     updStr += "' where id=";



     return updStr;

   }





   /***********************************************

   * Söker igenom prosang-texten efter  HLA-typ  *

   * input                                       *

   * data  : text att leta i                     *

   * label : A*,B* tex                           *

   * output                                      *

   * HLA-typ : ex "A1","A2"                      *

   ***********************************************/

   public static String[] HLA_extractData(String data, String label)

   {

       String  repl[] = {"",""};

       String  ustr;

       String  str1,str2;



       // null means the label was not found at all. HLA_updStr then adds nothing for that locus.
       int z1 = data.indexOf(label);

       if(z1 == -1)

          return null;

       int z2;



       // Every occurrence of the label is scanned, and for each of the two positions the longest
       // cleaned value seen so far is kept.
       do

       {



         ///////////////////////////////////////////

         // Extraherar värde från en stringrad    //

         ///////////////////////////////////////////

         ustr = HLA_extractLocusData(data.substring(z1+label.length()));

         // Splits at the first comma into two alleles. Example: "02:01, 24:02" gives "0201" and
         // "2402" after cleaning. With no comma, the second allele is "".
         z2 = ustr.indexOf(',');

         str1 = (z2!=-1) ? ustr.substring(0,z2) :  ustr;

         str2 = (z2!=-1) ? ustr.substring(z2+1) :  "";



         ///////////////////////////////////////////

         // Tar bort onödiga characters           //

         ///////////////////////////////////////////

         str1 = HLA_removeSomeChars(str1).trim();

         str2 = HLA_removeSomeChars(str2).trim();



         ///////////////////////////////////////////

         // Väljer längsta strängen               //

         ///////////////////////////////////////////

         if(str1.length()>repl[0].length())

             repl[0] = str1;



         if(str2.length()>repl[1].length())

             repl[1] = str2;



         z1 = data.indexOf(label,z1+label.length());

       }while (z1 != -1);



       // Values are cut to 9 characters, the field width in the database.
       if(repl[0].length()>9) /* Dbasfältbredden */

           repl[0]=repl[0].substring(0,9);



       if(repl[1].length()>9)

           repl[1]=repl[1].substring(0,9);



       return repl;

   }

   /********************************************

   * Extraherar datat per lokus eller Bx      *

   * input                                    *

   * str : tex HLAtypdata                     *

   * output                                   *

   * HLA2-typ: ex "3"                         *

   ********************************************/

   public static String HLA_extractLocusData(String str)

   {



     // Returns the text before the next 'A', 'B', 'C' or 'D', which is where the next locus label
     // starts, trimmed. Example: "02:01, 24:02 B*07:02" gives "02:01, 24:02". An empty string
     // gives "".
     char  HLAChr[] = {'A','B','C','D'};



     for(int i=0;i<str.length();i++)

     {

       // If no letter is found before the last character, the whole remaining string is returned
       // untrimmed, including that last character.
       if(i == (str.length()-1))

           return str;



       char ch = str.charAt(i);

       if((ch == HLAChr[0]) ||

          (ch == HLAChr[1]) ||

          (ch == HLAChr[2]) ||

          (ch == HLAChr[3])

         )

           return str.substring(0,i).trim();

     }

     return "";

   }

   /**********************************************

   * Formaterar och returnerar uppdateringsdata  *

   * input                                       *

   * HLAlabel1 : A1,B1,DQa1 .. tex               *

   * HLAlabel2 : A2,B2,DQa2 .. tex               *

   * Data[] : HLA data                           *

   **********************************************/

   public static String HLA_updStr(String HLAlabel1,

                                   String HLAlabel2,

                                   String Data[])

   {

       // Data from HLA_extractData always has length 2, so Data[1] exists. The first column is
       // always quoted, even when empty. The second is written as null when empty.
       if(Data == null)

           return "";



       String ustr = "";



       if(Data.length>0)

       {

           ustr += "," + HLAlabel1 + "='" + Data[0]+"'";

           ustr += "," + HLAlabel2 + "=" + ((Data[1].length()>0)

                                                 ? "'"+Data[1]+"'" :

                                                   "null");

       }

       return ustr;

   }



   /**************************************************

   * Letar efter hur många bloodserologiska B3,B4,B5 *

   * som skall placeras på rätt DRB-lokus            *

   * input                                           *

   * dict : dictionary med HLA-data                  *

   * DR  : "DR"                                      *

   * DRB3: "DRB3"                                    *

   * DRB4: "DRB4"                                    *

   * DRB5: "DRB5"                                    *

   * output                                          *

   * resultatsträngen, ustr                          *

   **************************************************/

   public static String HLA_updStr(Map<String, String[]> dict, String DR, String DRB3, String DRB4, String DRB5)

   {

     // Pairs each DRB1 allele with a DRB3, DRB4 or DRB5 value, based on the first two digits of
     // the DRB1 value. Each allele takes the next unused entry of its group's array. If both DR
     // alleles fall in the same group, DRx1 gets entry 0 and DRx2 gets entry 1. Example: DR "0301"
     // and "1101" are both in the DRB3 list, so DRx1=B3s[0] and DRx2=B3s[1].
     if(dict == null)

         return "";



     String []DRs,B3s,B4s,B5s;



     DRs = dict.get(DR);

     B3s = dict.get(DRB3);

     B4s = dict.get(DRB4);

     B5s = dict.get(DRB5);



     int usedB3 = 0;

     int usedB4 = 0;

     int usedB5 = 0;

     int z;

     String Bx1str = "";

     String Bx2str = "";



     // Matchar DRB1*x och hittar tillhörande korr. B1 serologisakl typ

     // svegra matchning så används NULL

     if((DRs!=null) && (DRs.length>0))

     {

        String DR1 = DRs[0];

        DR1 = db.removeNonNumbers(DR1);

        // A DRB1 value with fewer than two digits matches no group, so its DRx column ends up
        // null. Longer values are cut to their first two digits, e.g. "1501" gives 15, which is in
        // the DRB5 list.
        if(DR1.length()>=2)

        {

           if(DR1.length()>2)

               DR1 = DR1.substring(0,2);

           z = Integer.parseInt(DR1);

           if(HLA_isDRB3(z))

           {

              if((B3s!=null) && (B3s.length > usedB3))

              {

                Bx1str = B3s[usedB3];

                usedB3++;

              }

           }

           else if(HLA_isDRB4(z))

           {

              if((B4s!=null) && (B4s.length > usedB4))

              {

                Bx1str = B4s[usedB4];

                usedB4++;

              }

           }

           else if(HLA_isDRB5(z))

           {

              if((B5s!=null) && (B5s.length > usedB5))

              {

                Bx1str = B5s[usedB5];

                usedB5++;

              }

           }

        }

     }

     if((DRs!=null) && (DRs.length>1))

     {

        String DR2 = DRs[1];

        DR2 = db.removeNonNumbers(DR2);

        if(DR2.length()>=2)

        {

           if(DR2.length()>2)

               DR2 = DR2.substring(0,2);

           z = Integer.parseInt(DR2);

           if(HLA_isDRB3(z))

           {

              if((B3s!=null) && (B3s.length > usedB3))

              {

                Bx2str = B3s[usedB3];

                usedB3++;

              }

           }

           else if(HLA_isDRB4(z))

           {

              if((B4s!=null) && (B4s.length > usedB4))

              {

                Bx2str = B4s[usedB4];

                usedB4++;

              }

           }

           else if(HLA_isDRB5(z))

           {

              if((B5s!=null) && (B5s.length > usedB5))

              {

                Bx2str = B5s[usedB5];

                usedB5++;

              }

           }

        }

     }

     String ustr="";

     // Both DRx columns are always written and set to null when nothing matched, even when no DRB1
     // data was found. Other loci are left out of the string when their label is missing, so their
     // stored values stay unchanged.
     ustr += ", DRx1=" + ((Bx1str.length()>0)

                                     ?"'" + Bx1str + "'"

                                     : "null");

     ustr += ", DRx2=" + ((Bx2str.length()>0)

                                     ?"'" + Bx2str + "'"

                                     : "null");

     return ustr;

   }









   /*************************************************

   * Kontrollerar om loki finns i listan            *

   * input                                          *

   * z: DRB1                                        *

   *************************************************/

   public static boolean HLA_isDRB3(int z)

   {

       // DRB1 two-digit groups paired with DRB3. The lists checked in HLA_isDRB4 and HLA_isDRB5
       // have no values in common with this one, so at most one branch matches.
       int []l = {3,17,18,5,6,11,12,13,14};

       for(int i=0;i<l.length;i++)

       {

          if(z==l[i])

              return true;

       }

       return false;

   }

   /*************************************************

   * Kontrollerar om loki finns i listan            *

   * input                                          *

   * z: DRB1                                        *

   *************************************************/

   public static boolean HLA_isDRB4(int z)

   {

       int []l = {4,7,9};

       for(int i=0;i<l.length;i++)

       {

          if(z==l[i])

              return true;

       }

       return false;

   }

   /*************************************************

   * Kontrollerar om loki finns i listan            *

   * input                                          *

   * z: DRB1                                        *

   *************************************************/

   public static boolean HLA_isDRB5(int z)

   {

       int []l = {2,15,16};

       for(int i=0;i<l.length;i++)

       {

          if(z==l[i])

              return true;

       }

       return false;

   }





   /**********************************

   * Tar bort onödiga characters     *

   * input                           *

   * str : Indata                    *

   * output                          *

   * str : Utdata                    *

   **********************************/

   private static String HLA_removeSomeChars(String str)

   {

       String rpl = "";

       char ch;



       for(int i=0;i<str.length();i++)

       {

          ch = str.charAt(i);

          // Keeps digits, parentheses and 'N', and drops colons, spaces and other letters.
          // Example: "01:01N" becomes "0101N".
          if(((ch >= '0') && (ch <= '9')) ||   // Till sist är N = null Major

             ((ch == '(') || (ch == ')')) ||

             (ch == 'N'))

              rpl += ch;

       }

       return rpl;

   }

   /********************************************

   * Returnerar data från rasDataDescriptorn   *

   * i textform.                               *

   * input                                     *

   * ddesc                                     *

   * output                                    *

   * datasträngen                              *

   ********************************************/

   public static String printAllData(rasDataDescriptor ddesc)

   {

       String txt = "";

       String ps,p1;

       // One text block per descriptor row. Each field is printed only when it is nonempty.
       int z =  ddesc.countRows();

       for(int i=0;i<z;i++)

       {

          ps = rasHtmlViewer.addTabForPrinting(1);

          if((p1=ddesc.findData("name",i)).length()>0)

             ps += rasHtmlViewer.addStringForPrinting2("Namn:",p1,false,3);



          if((p1=ddesc.findData("scnr",i)).length()>0)

             ps += rasHtmlViewer.addStringForPrinting2("Scandianr:",p1,false,3);



          if((p1=ddesc.findData("enhet",i)).length()>0)

             ps += rasHtmlViewer.addStringForPrinting2("Enhet:",p1,false,3);



          if((p1=ddesc.findData("enhKod",i)).length()>0)

             ps += rasHtmlViewer.addStringForPrinting2("Enhetskod:",p1,false,3);



          if((p1=ddesc.findData("blgr",i)).length()>0)

             ps += rasHtmlViewer.addStringForPrinting2("Blodgrupp:",p1,false,3);



          ps += rasHtmlViewer.addNewrowForPrinting();

          ps += rasHtmlViewer.addTabForPrinting(1);



          if((p1=ddesc.findData("anmdat",i)).length()>0)

             ps += rasHtmlViewer.addStringForPrinting2("Anmälningsdatum:",p1,false,3);



          if((p1=ddesc.findData("onList",i)).length()>0)

             ps += rasHtmlViewer.addStringForPrinting2("Aktiv:",p1,false,3);



           // Printed only when the stored value starts with 'J'. The value itself is not shown,
           // only the fixed text.
           if(((p1=ddesc.findData("tillfAv",i)).length()>0) &&

              (p1.charAt(0) == 'J'))

             ps += rasHtmlViewer.addStringForPrinting2("","Tillfälligt av",false,3);



           if(((p1=ddesc.findData("permAv",i)).length()>0) &&

              (p1.charAt(0) == 'J'))

             ps += rasHtmlViewer.addStringForPrinting2("","Permanent av",false,3);



           if((p1=ddesc.findData("margdon",i)).length()>0)

           {

             ps += rasHtmlViewer.addNewrowForPrinting();

             ps += rasHtmlViewer.addTabForPrinting(1);

             // Single-letter codes are mapped to dialog texts. An unrecognised code is printed as
             // it stands.
             if (p1.charAt(0) == 'P')

                 p1 = MargDonorDialog.getText(10);

             else if (p1.charAt(0) == 'W')

                 p1 = MargDonorDialog.getText(11);

             else if (p1.charAt(0) == 'N')

                 p1 = MargDonorDialog.getText(12);

             else if (p1.charAt(0) == 'J')

                 p1 = MargDonorDialog.getText(13);

             else if (p1.charAt(0) == 'D')

                 p1 = MargDonorDialog.getText(14);

             ps += rasHtmlViewer.addStringForPrinting2("Marg don:",p1,false,3);

          }

          // p1 only holds the last value this test evaluated, so each field is fetched again
          // below. The extra row and tab are added only if at least one of the four fields is
          // nonempty.
          if(((p1=ddesc.findData("dcd",i)).length()!=0) ||

             ((p1=ddesc.findData("accHCV",i)).length() !=0) ||

             ((p1=ddesc.findData("aktAB",i)).length() !=0) ||

             ((p1=ddesc.findData("ftur",i)).length() !=0) )

          {

             ps += rasHtmlViewer.addNewrowForPrinting();

             ps += rasHtmlViewer.addTabForPrinting(1);

             if((p1=ddesc.findData("dcd",i)).length() !=0)

             {

                 if (p1.charAt(0) == 'P')

                     p1 = MargDonorDialog.getText(10);

                 else if (p1.charAt(0) == 'W')

                     p1 = MargDonorDialog.getText(11);

                 else if (p1.charAt(0) == 'N')

                     p1 = MargDonorDialog.getText(12);

                 else if (p1.charAt(0) == 'J')

                     p1 = MargDonorDialog.getText(13);

                 ps += rasHtmlViewer.addStringForPrinting2("DCD:",p1,false,3);

             }

             if((p1=ddesc.findData("accHCV",i)).length() !=0)

             {

                 if (p1.charAt(0) == 'J')

                     p1 = "Ja";

                 else if (p1.charAt(0) == 'N')

                     p1 = "Nej";

                 ps += rasHtmlViewer.addStringForPrinting2("Accept HCV-pos donator:",p1,false,3);

             }

             if((p1=ddesc.findData("aktAB",i)).length() !=0)

             {

                 if (p1.charAt(0) == 'J')

                     p1 = "Ja";

                 else if (p1.charAt(0) == 'N')

                     p1 = "Nej";

                 ps += rasHtmlViewer.addStringForPrinting2("Aktuell för AB-njure:",p1,false,3);

             }

             if((p1=ddesc.findData("ftur",i)).length() !=0)

             {

                 if (p1.charAt(0) == 'J')

                     p1 = "Ja";

                 else if (p1.charAt(0) == 'N')

                     p1 = "Nej";

                 ps += rasHtmlViewer.addStringForPrinting2("Förtur:",p1,false,3);

             }

          }

          if((p1=ddesc.findData("pankreas",i)).length() !=0)

          {

              // Pankreas codes map to texts 81-84. Any other value is printed unchanged.
              if (p1.charAt(0) == 'C')

                  p1 = getText(81);

              else if (p1.charAt(0) == 'A')

                  p1 = getText(82);

              else if (p1.charAt(0) == 'O')

                  p1 = getText(83);

              else if (p1.charAt(0) == 'B')

                  p1 = getText(84);



              ps += rasHtmlViewer.addNewrowForPrinting();

              ps += rasHtmlViewer.addTabForPrinting(1);

              ps += rasHtmlViewer.addStringForPrinting2("Betacellsbehandling:",p1,false,3);

          }

          if((p1=ddesc.findData("MMP",i)).length()!=0)

          {

              if (p1.charAt(0) == 'S')

                  p1 = getText(110);

              else if (p1.charAt(0) == 'L')

                  p1 = getText(111);



              ps += rasHtmlViewer.addNewrowForPrinting();

              ps += rasHtmlViewer.addTabForPrinting(1);

              ps += rasHtmlViewer.addStringForPrinting2("Mismatch program:",p1,false,3);

          }

          // The request time and user are printed only when sndRemind starts with 'J'.
          if(((p1 = ddesc.findData("sndRemind",i)).length()>0) &&

             (p1.charAt(0) == 'J'))

          {

             p1 = ddesc.findData("sndRtime",i);

             // Only the first 16 characters of the stored time are kept.
             if(p1.length()>16)

                p1 = p1.substring(0,16);

             p1 += " " + ddesc.findData("sndRanv",i);



             ps += rasHtmlViewer.addNewrowForPrinting();

             ps += rasHtmlViewer.addTabForPrinting(1);

             ps += rasHtmlViewer.addStringForPrinting2("Begäran om månadsserum:",p1,false,3);



          }



          if((p1=ddesc.findData("kommentar",i)).length()>0)

          {

             p1 = db.demaskTabReturn(db.restoreMacString(p1));

             ps += rasHtmlViewer.addNewrowForPrinting();

             ps += rasHtmlViewer.addTabForPrinting(1);

             ps += rasHtmlViewer.addStringForPrinting2("Info/kommentarer:",p1,false,3);

          }

          if((p1=ddesc.findData("tptext",i)).length()>0)

          {

             p1 = db.demaskTabReturn(db.restoreMacString(p1));

             ps += rasHtmlViewer.addNewrowForPrinting();

             ps += rasHtmlViewer.addTabForPrinting(1);

             ps += rasHtmlViewer.addStringForPrinting2("Text:",p1,false,3);

          }



          txt += ps;

       }

       return txt;



   }
	
	@Override
	public void makeGUI() {
		super.makeGUI();
		flikMenu = new JMenu(getText(1));
		flikMenu.setFont(App.mF9);

		fItemAll = Menus.makeMenuItem(getText(60), true, flikMenu, null);
		fItemAll.addActionListener((e) -> menuItemSelected(1));
		fItemTfAv = Menus.makeMenuItem(getText(62), true, flikMenu, null);
		fItemTfAv.addActionListener((e) -> menuItemSelected(2));
		fItemLtAv = Menus.makeMenuItem(getText(64), true, flikMenu, null);
		fItemLtAv.addActionListener((e) -> menuItemSelected(3));
		fItemDCD = Menus.makeMenuItem(getText(18), true, flikMenu, null);
		fItemDCD.addActionListener((e) -> menuItemSelected(11));
		fItemHCV = Menus.makeMenuItem(getText(63), true, flikMenu, null);
		fItemHCV.addActionListener((e) -> menuItemSelected(7));
		flikMenu.addSeparator();
		fItemFortur = Menus.makeMenuItem(getText(66), true, flikMenu, null);
		fItemFortur.addActionListener((e) -> menuItemSelected(5));
		if (disableFortur) {
			fItemFortur.setEnabled(false);
		}
		fItemPankr = Menus.makeMenuItem(getText(67), true, flikMenu, null);
		fItemPankr.addActionListener((e) -> menuItemSelected(8));
		fItemOtx = Menus.makeMenuItem(getText(68), true, flikMenu, null);
		fItemOtx.addActionListener((e) -> menuItemSelected(9));
		fItemMM = Menus.makeMenuItem(getText(115), true, flikMenu, null);
		fItemMM.addActionListener((e) -> menuItemSelected(12));
		fItemSNx = Menus.makeMenuItem(getText(94), true, flikMenu, null);
		fItemSNx.addActionListener((e) -> menuItemSelected(13));

		flikMenu.addSeparator();
		fItemNoHome = Menus.makeMenuItem(getText(73), true, flikMenu, null);
		fItemNoHome.addActionListener((e) -> menuItemSelected(14));
		fItemCheck = Menus.makeMenuItem(getText(70), true, flikMenu, null);
		fItemCheck.addActionListener((e) -> menuItemSelected(4));
		fItemRegCh = Menus.makeMenuItem(getText(71), true, flikMenu, null);
		fItemRegCh.addActionListener((e) -> menuItemSelected(10));
		fItemRemoved = Menus.makeMenuItem(getText(72), true, flikMenu, null);
		fItemRemoved.addActionListener((e) -> menuItemSelected(6));
		
		flikMenu.addSeparator();
		fItemExcel = Menus.makeMenuItem(getText(76), true, flikMenu, null);
		fItemExcel.addActionListener((e) -> exportTextFile());
		fItemPdf = Menus.makeMenuItem(getText(78), true, flikMenu, null);
		fItemPdf.addActionListener((e) -> listToPdf());
		fItemPrint = Menus.makeMenuItem(getText(75), true, flikMenu, null);
		fItemPrint.addActionListener((e) -> printList());

		java.awt.Font f9 = App.mF9;
		java.awt.Font f10 = App.mF10;

		// Binds the descriptor to the two tables, keyed on uid in the first and id in tplist.
		mDataDesc = new rasDataDescriptor(new String[] { "PU.dbo.unique_id", "tplist" }, false);
		mDataDesc.setOnColHash("PU.dbo.unique_id", "uid", false);
		mDataDesc.setOnColHash("tplist", "id", true);
		mDataDesc.setAutocorrect_all(true);
		
		// Övre panel
		curVlTxt = gui.makeJLabel("", 10, 30, 250, 18, f10, true, this, null);
		partVlTxt = gui.makeJLabel("", 550, 30, 200, 18, f10, true, this, null);
		partVlTxt.setHorizontalAlignment(SwingConstants.RIGHT);

		// Thirteen columns. The width array and loop below assume exactly this count, and the HLA
		// button reads columns 2 and 3 for its title.
		Object[] header1 = new Object[] {"", "", iSmartApp.getText(20, ""), getText(5), getText(6), getText(7), getText(8), getText(9), getText(11), "Tx-M","DCD","MM-prog", "id" };

	    TableModel model = new DefaultTableModel(header1, 0) {
			private static final long serialVersionUID = 48662528049713176L;

			// specify if cell is editable
	        public boolean isCellEditable(int row, int column) {
	        	// Only column 1 can be edited, because that is where VLcheckBoxColumn is installed
	        	// as the editor.
	        	if (column == 1) return true;
	        	return false;
	        }

		};

		mVlTable = new JTable(model) {
			private static final long serialVersionUID = 6482632006107312532L;

			public String getToolTipText(MouseEvent e) {
				int col = columnAtPoint(e.getPoint());
				// Column 0 has its own tooltip; every other column falls back to the table's
				// default.
				if (col == 0) return App.lang.get("txVl_lastserumdefs");
				return super.getToolTipText(e);
			}
		} ;

		mVlTable.setFont(App.mF9);
		mVlTable.setDragEnabled(false);
		mVlTable.getTableHeader().setFont(App.mF2);

		// User cannot rearrange columns in table
		mVlTable.getTableHeader().setReorderingAllowed(false);

		// Single selection, so getSelectedRow always names the one row the click handler and HLA
		// button act on.
		mVlTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mVlTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		mVlTable.getSelectionModel().addListSelectionListener(this);

		DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
		centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);

		// One width per column, in header order. Each column's maximum is its preferred width plus
		// 100, e.g. 120 gives 220.
		int[] sz = new int[] {10, 120, 220, 50, 40, 40, 20, 50, 50, 50, 50, 60, 50};
		TableColumn column;
		for (int i = 0; i < 13; i++) {
		    column = mVlTable.getColumnModel().getColumn(i);
		    column.setPreferredWidth(sz[i]);
		    column.setMaxWidth(sz[i]+100);
		    if (i == 4 || i == 7 || i == 8 || i == 9 || i == 10 || i == 11) column.setCellRenderer(centerRenderer);
		}
		// Overrides the loop for column 0, pinning both preferred and maximum width to 20.
		TableColumn tc = mVlTable.getColumnModel().getColumn(0);
		tc.setCellRenderer(new SampleCellRenderer());
		tc.setPreferredWidth(20);
		tc.setMaxWidth(20);

		tc = mVlTable.getColumnModel().getColumn(1);
		col_1_renderer = new VLcheckBoxColumn(mVlTable, this);
	    tc.setCellEditor(col_1_renderer);
	    tc.setCellRenderer(col_1_renderer);

		gui.makeJPanel(10, 50, 780, 310, null, this, 'B').add(new JScrollPane(mVlTable));

		mVlTable.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// Shows the selected row, not the row under the pointer.
					int row = mVlTable.getSelectedRow();
					tableitem_showRow(row);
				}
			}
		);

		// Panel mitten
		mNo = gui.makeJTextField(790, 50, 50, 16, App.mF2, true, this, null, null);
		mNo.setEditable(false);
		mNo.setText("0");

		mVlText = gui.makeJTextArea(0, 0, 0, 0, App.mF9, false, this, false, null);
		mVlText.setLineWrap(true);
		mVlText.setWrapStyleWord(true);
		mVlText.setEditable(false);
		JScrollPane sc1 = new JScrollPane(mVlText);
		sc1.setEnabled(true);

		gui.makeJPanel(10, 360, 780, 220, null, this, 'B').add(sc1);

		mNotText = gui.makeJTextArea(0, 0, 0, 0, App.mF9, false, this, false, null);
		mNotText.setLineWrap(true);
		mNotText.setWrapStyleWord(true);
		mNotText.setEditable(false);
		JScrollPane sc2 = new JScrollPane(mNotText);
		sc2.setEnabled(true);
		gui.makeJPanel(10, 580, 780, 100, null, this, 'B').add(sc2);


		// Högerpanel övre del
		TitledBorder bord = BorderFactory.createTitledBorder(getText(36));
		bord.setTitleFont(App.mF10b);
		// Urvalskriterier
		mSelKritPanel = gui.makeJPanel(860, 45, 300, 100, bord, this, 'n');
		int x = 10;
		int y = 15;
		String text = getText(15);
		selAv = gui.makeJCheckBox(text, x, y, -1, 18, f9, true, mSelKritPanel, this, null);
		selAv.setSelected(true);
		y += 20;
		x = 15;
		text = getText(37);
		selBlgrTxt = gui.makeJLabel(text, x,y,-1, 18, f9, true, mSelKritPanel, null);
		x += selBlgrTxt.getWidth() + 5;
		selBlgr = gui.makeJComboBox(x, y, 60, 18, f9, false, true, mSelKritPanel, this, null);
		iSmartApp.fillBlgrMenu(selBlgr);

		x += 75;
		text = getText(38);
		selEnhTxt = gui.makeJLabel(text,x,y,-1, 18, f9, false, mSelKritPanel, null);
		x += selEnhTxt.getWidth() + 5;
		selEnh = gui.makeJComboBox(x, y, 80, 18, f9, false, false, mSelKritPanel, this, null);
		selEnh.addItem("");
		// Only the "mast" unit gets the unit filter filled and enabled. Other users keep a
		// disabled combo holding just the empty entry.
		if (App.loginData.unit.equals("mast")) {
			String s = "";
			s = App.sendDatabase("select enhet from PU.dbo.wtx_enheter where db='" + App.getDB()+"'");
			db _db = new db(s);
			// On a database error the combo keeps only the empty entry but is still enabled.
			if (!db.ERROR(s, false, "")) {
				for (int i = 0; i < _db.countRows(); i++) {
					s = _db.getField(i, 0);
					// "mast" and "uiva" are left out of the choices.
					if (!(s.equals("mast") || s.equals("uiva")))
						selEnh.addItem(s);
				}
			}
			selEnh.setMaximumRowCount(25);
			selEnhTxt.setEnabled(true);
			selEnh.setEnabled(true);
		}
		// Shrinks the panel to its last row plus 25 px. The next panel is placed from this height,
		// so the resize must come first.
		mSelKritPanel.setSize(mSelKritPanel.getWidth(), y + 25);


		// Sökkriterier
		bord = BorderFactory.createTitledBorder(getText(40));
		bord.setTitleFont(App.mF10b);
		// The right-hand panels are stacked at x 860, each starting at the previous one's Y plus
		// height.
		mSearchKritPanel = gui.makeJPanel(860, mSelKritPanel.getY() + mSelKritPanel.getHeight(), 300, 100, bord, this, 'n');
		x = 15;
		y = 15;
		text = getText(41);
		mPnrTxt = gui.makeJLabel(text, x,y,-1, 18, f9, true, mSearchKritPanel, null);
		x += mPnrTxt.getWidth() + 5;
		mPnr = gui.makeJTextField(x, y, 100, 18, f9, true, mSearchKritPanel, this, null);

		x = 15;
		y += 22;
		text = getText(42);
		mNameTxt = gui.makeJLabel(text,x,y,-1, 18, f9, true, mSearchKritPanel, null);
		x += mNameTxt.getWidth() + 5;
		mName = gui.makeJTextField(x, y, 150, 18, f9, true, mSearchKritPanel, this, null);

		x = 15;
		y += 22;
		text = getText(8) + ":";
		mScnrTxt = gui.makeJLabel(text,x,y,-1, 18, f9, true, mSearchKritPanel, null);
		x += mScnrTxt.getWidth() + 5;
		mScnr = gui.makeJTextField(x, y, 75, 18, f9, true, mSearchKritPanel, this, null);
		
		searchOld = gui.makeJButton(getText(150), mSearchKritPanel.getWidth()-125, y+1, 120, 16, f9, true, mSearchKritPanel, this, null);
		searchOld.setToolTipText(getText(151));

		mSearchKritPanel.setSize(mSearchKritPanel.getWidth(), y + 25);

		// Right-aligned under the search panel: 131 px in from its right edge with width 130,
		// leaving a 1 px margin.
		mClearKrit = gui.makeJButton(getText(46), mSearchKritPanel.getX() + mSearchKritPanel.getWidth() - 131, mSearchKritPanel.getY() + mSearchKritPanel.getHeight(), 130, 16, f9, true, this, this, null);

		// Patientdata
		bord = BorderFactory.createTitledBorder(getText(35));
		bord.setTitleFont(App.mF10b);
		mPatientPanel = gui.makeJPanel(860, mClearKrit.getY() + mClearKrit.getHeight(), 300, 130, bord, this, 'n');
		x = 10;
		y = 15;

		text = getText(39);
		mHemvistTxt = gui.makeJLabel(text,x,y,-1, 18, f9, false, mPatientPanel, null);
		x += mHemvistTxt.getWidth() + 5;
		mHemvist = gui.makeJComboBox(null, x, y, 125, 18, App.mF9, false, false, mPatientPanel, this, mComboBoxes);
		mHemvist.setMaximumRowCount(25);
		mHemvist.addItem("");
		// hemvist must be filled before makeGUI runs. Only its keys are listed, in the map's own
		// iteration order.
		Iterator<Map.Entry<String, String>> iter = hemvist.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			mHemvist.addItem(entry.getKey());
		}
		// The listener is added after the items are filled, so filling the combo does not call
		// tableitem_updateHemvist.
		mHemvist.addActionListener((e) -> tableitem_updateHemvist());
		
		text = getText(140);
		x = 10;
		y += 22;
		addKommVl = gui.makeJButton(text, x,y,160, 16, f9, false, mPatientPanel, this, null);
		addKommVl.addActionListener((e) -> tableitem_insertKommentar(5));
		
		x += 165;
		mHLA = gui.makeJButton("HLA",x,y,60,16, f9, false, mPatientPanel, this, null);
		mHLA.addActionListener((e) -> {
			// Closes any open HLA dialog before a new one is made, even when no row is selected.
			if (mHLAd != null) mHLAd.w_dispose();
			int g = mVlTable.getSelectedRow();
			if (g == -1) return;
			// HLA data is looked up by lastSelId rather than by the selected row's id column.
			Hashtable<String, String> hlaData = nHLA.getHLAdata(lastSelId);
			// Title is columns 2 and 3 of the selected row followed by the id.
			String pnr_name = mVlTable.getValueAt(g, 2) + " " + mVlTable.getValueAt(g, 3) + "    Id="+lastSelId;
			mHLAd.w_makedialog(hlaData,lastSelId, pnr_name, "",this);
		});

		
		text = getText(90);
		x += 62;
		mFtur = gui.makeJCheckBox(text,x,y-1,-1, 18, f10, false, mPatientPanel, this, null);

		text = getText(12);

		x = 10;
		y += 18;
		mDCD = gui.makeJButton(text, x,y,140, 16, f9, false, mPatientPanel, this, null);
		mMarg = gui.makeJButton(getText(20), x+145,y,140, 16, f9, false, mPatientPanel, this, null);


		text = getText(30) + ":";
		x = 10;
		y += 22;
		changeVlTxt = gui.makeJLabel(text, x,y, -1, 18, App.mF2, false, mPatientPanel, null);
		String[] strs = new String[] { "", getText(31), getText(50), getText(32), getText(33), getText(34) } ;
		x += changeVlTxt.getWidth() + 5;
		changeVl = gui.makeJComboBox(strs, x,y, 140, 18, App.mF9, false, true, mPatientPanel, this, mComboBoxes);


		text = getText(80) + ":";
		x = 10;
		y += 22;
		mPankrValTxt = gui.makeJLabel(text, x,y, -1, 18, App.mF2, false, mPatientPanel, null);
		x += mPankrValTxt.getWidth() + 5;
		mPankrVal = gui.makeJComboBox(x, y,200, 18, App.mF9, false, true, mPatientPanel, this, null);
		mPankrVal.addItem("");
		// Four choices taken from texts 81 to 84, after an empty entry.
		for (int i = 0; i < 4; i++) {
			mPankrVal.addItem(getText(81 + i));
		}
		
		
		text = getText(109) + ":";
		x = 10;
		y += 22;
		mMMProgTxt = gui.makeJLabel(text, x,y, -1, 18, App.mF2, false, mPatientPanel, null);
		x += mMMProgTxt.getWidth() + 5;
		mMMProg = gui.makeJComboBox(x, y,80, 18, App.mF9, false, true, mPatientPanel, this, null);
		mMMProg.addItem("");
		// Two choices from texts 110 and 111, after an empty entry.
		for (int i = 0; i < 2; i++) {
			mMMProg.addItem(getText(110 + i));
		}


		text = getText(16);
		x = 10;
		y += 22;
		accHCV = gui.makeJCheckBox(text, x,y,-1, 18, f9, false, mPatientPanel, this, null);

		text = getText(17);
		y += 18;
		aktAB = gui.makeJCheckBox(text, x,y,-1, 18, f9, false, mPatientPanel, this, null);
		
		text = getText(94);
		y += 18;
		mSNx = gui.makeJCheckBox(text, x,y,-1, 18, f9, false, mPatientPanel, this, null);

		// Right-aligned on the same row as mSNx, 90 px in from the panel's right edge.
		mDSA = gui.makeJButton("DSA", mPatientPanel.getWidth() - 90, y,75, 16, f9, false, mPatientPanel, this, null);
		y += 22;
		mOpenRecip = gui.makeJButton("Öppna recipient", 15, y,180, 16, f9, false, mPatientPanel, null, null);
		mOpenRecip.addActionListener((e) -> {
			String id = App.sendDatabase("select id from "+App.getDB()+".dbo.njtx_utred where id=" + lastSelId);
			// A blank or mismatching reply, including an empty lastSelId, shows a message and
			// opens nothing.
			if (!id.trim().equals(lastSelId)) {
				db.message("Recipientdata saknas");
				return;
			}
			// Reuses an open recipient tab for this id; only when none exists is a new one made
			// and reset to the id.
			NjTxRecipPanel pan = (NjTxRecipPanel) App.findAppTabPanelFromId(NjTxRecipPanel.class, id);
			if (pan == null) {
				pan = new NjTxRecipPanel(mApp.mAppTab);
				pan.reset(id);
			}
			
			// In both cases the recipient's second sub-tab is selected.
			pan.mUtredTab.setSelectedIndex(1);
		});
		
		// The panel ends 30 px below the last row. The open-recipient button then spans the panel
		// less 15 px on each side.
		mPatientPanel.setSize(mPatientPanel.getWidth(), y + 30);
		mOpenRecip.setSize(mPatientPanel.getWidth()-30, mOpenRecip.getHeight());

		// Donatorpanel, under patientpanelen

		bord = BorderFactory.createTitledBorder(getText(21));
		bord.setTitleFont(App.mF10b);
		mDonorPanel = gui.makeJPanel(860, mPatientPanel.getY() + mPatientPanel.getHeight(), 300, 224, bord, this, 'n');
		x = 15;
		y = 20;
		text = getText(22) + ":";
		donIdTxt = gui.makeJLabel(text, 15,20, -1, 16, f9, false, mDonorPanel, null);
		x += donIdTxt.getWidth() + 5;
		donId = gui.makeJTextField(x, y, 40, 16, f9, false, mDonorPanel, null, null);
		x += 60;
		text = getText(23) + ":";
		donScnrTxt = gui.makeJLabel(text, x,y, -1, 16, f9, false, mDonorPanel, null);
		x += donScnrTxt.getWidth() + 5;
		donScnr = gui.makeJTextField(x, y, 75, 16, f9, false, mDonorPanel, null, null);


		x = 15;
		y += 20;
		donHLAtxt1 = gui.makeJLabel("", 15,y, 280, 18, f9, false, mDonorPanel, null);
		x = 40;
		y += 20;
		donHLAtxt2 = gui.makeJLabel("", x,y, 280, 18, f9, false, mDonorPanel, null);


		text = getText(24) + ":";
		x = 15;
		y += 22;
		donAgeTxt = gui.makeJLabel(text, x,y, -1, 16, f9, false, mDonorPanel, null);
		x += donAgeTxt.getWidth() + 5;
		donAge = gui.makeJTextField(x, y, 40, 16, f9, false, mDonorPanel, null, null);

		text = getText(6) + ":";
		x += 50;
		donBlgrTxt = gui.makeJLabel(text, x,y, -1, 16, f9, false, mDonorPanel, null);
		x += donBlgrTxt.getWidth() + 5;
		donBlgr = gui.makeJTextField(x, y, 30, 16, f9, false, mDonorPanel, null, null);

		text = getText(92);
		x += 40;
		donKDRItxt = gui.makeJLabel(text, x,y, -1, 16, f9, false, mDonorPanel, null);
		x += donKDRItxt.getWidth() + 5;
		donKDRI = gui.makeJTextField(x, y, 50, 16, f9, false, mDonorPanel, null, null);
		
		mDonorPanel.setSize(mDonorPanel.getWidth(), y + 30);

		text = getText(28);

		x = 862;
		// The selection button sits just below the donor panel; the recipient panel starts 6 px
		// below the button.
		y = mDonorPanel.getY() + mDonorPanel.getHeight();
		makeUrval = gui.makeJButton(text, x,y,140, 18, f9, false, this, this, null);

		// Patient-mottagare
		bord = BorderFactory.createTitledBorder(getText(19));
		bord.setTitleFont(App.mF10b);
		mRecipientPanel = gui.makeJPanel(860, makeUrval.getY() + makeUrval.getHeight() + 6, 300, 224, bord, this, 'n');

		text = getText(29) + ":";
		y = 10;
		donValjTxt = gui.makeJLabel(text, 10,10, -1, 18, f9, false, mRecipientPanel, null);
		// The label is created first to learn its width, then moved right. With width 300, label
		// plus 5 px gap plus the 40 px combo ends at 295.
		x = mRecipientPanel.getWidth() - donValjTxt.getWidth() - 50;
		donValjTxt.setLocation(x, y);
		x += donValjTxt.getWidth() + 5;
		donPrio = gui.makeJComboBox(x, y, 40, 18, f9, false, false, mRecipientPanel, this, null);
		// Priority is blank or 1 to 5.
		donPrio.addItem("");
		donPrio.addItem("1");
		donPrio.addItem("2");
		donPrio.addItem("3");
		donPrio.addItem("4");
		donPrio.addItem("5");

		text = getText(25) + ":";
		x = 15;
		y += 20;
		donRecTxt = gui.makeJLabel(text, x,y, -1, 16, f9, false, mRecipientPanel, null);
		x += donRecTxt.getWidth() + 5;
		donRec = gui.makeJTextField(x, y, 55, 16, f9, false, mRecipientPanel, null, null);
		x += 60;
		donRecName = gui.makeJLabel("", x,y, 150, 16, f9, false, mRecipientPanel, null);

		text = getText(91);
		x = 15;
		y += 20;
		donXtestTxt = gui.makeJLabel(text, 15,y, -1, 18, App.mF10b, false, mRecipientPanel, null);


		text = getText(26) + ":";
		x = 15;
		y += 22;
		donXtest1Txt = gui.makeJLabel(text, x,y, -1, 18, f9, false, mRecipientPanel, null);
		x += donXtest1Txt.getWidth() + 5;
		donXtestT = gui.makeJComboBox(x, y, 50, 18, f9, false, false, mRecipientPanel, this, null);
		donXtestT.addItem("");
		donXtestT.addItem("neg");
		donXtestT.addItem("pos");
		x += donXtestT.getWidth() + 5;
		donXtestTtiter = gui.makeJTextField(x, y, 25, 18, f9, false, mRecipientPanel, null, mTextFields);

		text = getText(27) + ":";
		x += 28;
		donXtest2Txt = gui.makeJLabel(text, x,y, -1, 18, f9, false, mRecipientPanel, null);
		x += donXtest2Txt.getWidth() + 5;
		donXtestB = gui.makeJComboBox(x, y, 50, 18, f9, false, false, mRecipientPanel, this, null);
		donXtestB.addItem("");
		donXtestB.addItem("neg");
		donXtestB.addItem("pos");
		x += donXtestB.getWidth() + 5;
		donXtestBtiter = gui.makeJTextField(x, y, 25, 18, f9, false, mRecipientPanel, null, null);

		text = getText(93);
		x = 10;
		y += 22;
		ciDSA = gui.makeJCheckBox(text, x,y,-1, 18, f9, false, mRecipientPanel, this, null);

		text = iSmartApp.getText(1, "");
		y += 25;
		saveDonXtest = gui.makeJButton(text, 140,y,75, 16, f9, true, mRecipientPanel, this, null);
		
		visaKvitto = gui.makeJCheckBox("Visa kvitto", 215,y-1,-1, 18, App.mF8, false, mRecipientPanel, this, null);
		
		x = 10;
		y += 16;
		donXtestUserstamp = gui.makeJLabel("", x,y, 280, 18, App.mF8, true, mRecipientPanel, null);
		donXtestUserstamp.setHorizontalAlignment(SwingConstants.RIGHT);
		mRecipientPanel.setSize(mRecipientPanel.getWidth(), y + 20);

		enableADonorGUI(false);
		enableRecipientGUI(false);

		// Knapp för import av väntelista
		text = getText(3);
		x = 10;
		y = 680;
		readVL = gui.makeJButton(text, x,y, 150, 16, App.mF9, true, this, this, null);
		// Importing the waiting list is enabled only for the KOORD role.
		readVL.setEnabled(findRoles(Roles.ROLES.KOORD));
		readVL.addActionListener((e) -> importVlist());
	
		// Progressbar
		mProbar = new JProgressBar(0, 100);
		mProbar.setSize(150, 14);
		mProbar.setLocation(170, y+1);
		mProbar.setValue(0);
		add(mProbar);
		
		// Knapp för att stoppa läsning från tplist
		stopReadVL = gui.makeJButton(iSmartApp.getText(8, ""), 330,y, 75, 16, App.mF9, false, this, null, null);
		// Asks a running read to stop and hands the controls back: stop off, import on.
		stopReadVL.addActionListener((e) -> {
			stopTplistRead = true;
			stopReadVL.setEnabled(false);
			readVL.setEnabled(true);
		});

		// Preferred size covers the rightmost panel and the bottom button row plus 30 px, so the
		// wrapping scroll pane can reach all of it.
		setPreferredSize(new Dimension(mRecipientPanel.getX() + mRecipientPanel.getWidth(), stopReadVL.getY() + stopReadVL.getHeight() + 30));

		// The tab is added last and selected. isInit turns true only after every control exists.
		mAppTab.addTab(getText(1), null, new rasScrollPane(this), "");
		mAppTab.setSelectedIndex(mAppTab.getTabCount() - 1);
		isInit = true;

	}

    //Handle on/off patient functions
    protected void enablePatientGUI(boolean b)
	{
		// A unit of exactly "mast" counts as master; unit must not be null. Disabling a JPanel
		// does not disable its children in Swing, so each control is switched on its own below.
		// Some controls need only b, some also need master, and the editing controls also need
		// update rights for PRIV_NJURTX.
		boolean isMaster = App.loginData.unit.equals("mast");
		//Enable/disable full panel
		mPatientPanel.setEnabled(b && isMaster);

		//...and explicit components individually
		mHemvistTxt.setEnabled(b);
        mHemvist.setEnabled(b);
        mDCD.setEnabled(b && App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX) && isMaster);
        mMarg.setEnabled(mDCD.isEnabled());
		changeVlTxt.setEnabled(b && isMaster);
        changeVl.setEnabled(b && isMaster && App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX));
        addKommVl.setEnabled(b && App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX));
        mHLA.setEnabled(b);
        accHCV.setEnabled(b && App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX) && isMaster);
        aktAB.setEnabled(b && App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX) && isMaster);
        mSNx.setEnabled(b && App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX) && isMaster);
        // disableFortur keeps this checkbox off even for a master user with update rights.
        mFtur.setEnabled(b && !disableFortur && App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX) && isMaster);
        mPankrValTxt.setEnabled(b && App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX) && isMaster);
        mPankrVal.setEnabled(b && App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX) && isMaster);
        mMMProgTxt.setEnabled(b && App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX) && isMaster);
        mMMProg.setEnabled(b && App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX) && isMaster);
        mDSA.setEnabled(b);
        mOpenRecip.setEnabled(b);

        // setSelected does not fire an ActionEvent, so this clearing never reaches the
        // updateVlData calls in actionPerformed and writes no data.
        if (!b) 	//Clean controls checkBox and combo
		{
            accHCV.setSelected(false);
            aktAB.setSelected(false);
            mSNx.setSelected(false);
            mFtur.setSelected(false);
            // Each of these combos must hold at least one item, or setSelectedIndex(0) throws
            // IllegalArgumentException.
            changeVl.setSelectedIndex(0);
            mPankrVal.setSelectedIndex(0);
            mMMProg.setSelectedIndex(0);
        }
	}

	//Handle on/off recipient functions
    protected void enableRecipientGUI(boolean b)
	{
		// Unlike the other two enable methods, this one resets the crossmatch fields, recipient
		// text and priority on every call, so turning the panel on also starts from blank values.
		boolean isMaster = App.loginData.unit.equals("mast");

		//Enable/disable full panel
		mRecipientPanel.setEnabled(b && isMaster);

		donRecTxt.setEnabled(b && isMaster);
		donRecName.setEnabled(b && isMaster);
        donXtestTxt.setEnabled(b && isMaster);
        donXtest1Txt.setEnabled(b && isMaster);
        donXtest2Txt.setEnabled(b && isMaster);
        donXtestT.setEnabled(b && isMaster);
        donXtestB.setEnabled(b && isMaster);
		// The titer fields stay read-only whatever b is.
		donXtestTtiter.setEditable(false);
		donXtestBtiter.setEditable(false);
        // Same rule as above: donXtestT, donXtestB and donPrio need at least one item each.
        donXtestT.setSelectedIndex(0);
        donXtestB.setSelectedIndex(0);
		donXtestTtiter.setText("");
		donXtestBtiter.setText("");
		donRec.setText("");
		donRecName.setText("");
        ciDSA.setEnabled(b && isMaster);
        // The save button is always turned off here, even when b is true.
        saveDonXtest.setEnabled(false);
        donValjTxt.setEnabled(b && isMaster);
		donPrio.setEnabled(b && isMaster);
        donPrio.setSelectedIndex(0);
	}

	//Handle on/off ADonor functions
    protected void enableADonorGUI(boolean b)
	{
		// Enables the donor fields only for a master unit; their text is cleared only when
		// disabling, so enabling keeps any values already shown.
		boolean isMaster = App.loginData.unit.equals("mast");
		//Enable/disable full panel
		mDonorPanel.setEnabled(b && isMaster);

		donIdTxt.setEnabled(b && isMaster);
		donScnrTxt.setEnabled(b && isMaster);
		donHLAtxt1.setEnabled(b && isMaster);
		donHLAtxt2.setEnabled(b && isMaster);
		donAgeTxt.setEnabled(b && isMaster);
		donBlgrTxt.setEnabled(b && isMaster);
		donKDRItxt.setEnabled(b && isMaster);
		makeUrval.setEnabled(b && isMaster);

        if(!b)
		{ 	//clean up...
            donId.setText("");
            donScnr.setText("");
            donHLAtxt1.setText("");
            donHLAtxt2.setText("");
            donAge.setText("");
            donBlgr.setText("");
            donKDRI.setText("");
        }
	}

	@Override
	public void dimGUI(boolean dim)
	{
		super.dimGUI(dim);

		// mArkiv follows the dim state, but the archive menu is turned on in both cases.
		mArkiv.setEnabled(!dim);
		enableArkivMenu(true);
	}


	@Override
	public void clearGUI()
    {
        // The base class clears first, then the panel is dimmed, which leaves mArkiv disabled.
        super.clearGUI();
        dimGUI(true);
    }
    
	/**
	 * Returns the label for a numeric key in Swedish or English. The numbers are sparse, so a
	 * missing key is not a gap to fill. actionTaken compares menu text against these strings, so
	 * changing a label here also changes which menu item it matches.
	 */
	public static String getText(int key)
	{
		String lang = App.langStr;
		// Only an exact "SWE" gives Swedish; any other language value, including lower case, gives
		// English.
		switch (key)
		{
			case 1:
				if (lang.equals("SWE")) { 
                    return "V\u00e4ntelista"; 
                } else 		 { 
                    return "Waiting list"; 
                }
			case 2:
				if(lang.equals("SWE")){ 
                    return "Aktuell v\u00e4ntelista "; 
                } else 			   { 
                    return "Current waiting list ";
                }
			case 3:
				if (lang.equals("SWE")) { 
                    return "L\u00e4s in v\u00e4ntelistan"; 
                } else 			   { 
                    return "Read waiting list"; 
                }
			case 5:
				if (lang.equals("SWE")) { 
                    return "Namn"; 
                } else 			   { 
                    return "Name"; 
                }
			case 6:
				if (lang.equals("SWE")) { 
                    return "Blgr"; 
                } else 			   { 
                    return "Blgr"; 
                }
			case 7:
				if (lang.equals("SWE")) { 
                    return "Anm datum"; 
                } else 			   { 
                    return "Date"; 
                }
			case 8:
				if (lang.equals("SWE")) { 
                    return "Scandianr"; 
                } else 			   { 
                    return "Scandiano"; 
                }
			case 9:
				if (lang.equals("SWE")) { 
                    return "Tillf"; 
                } else 			   { 
                    return "Temp"; 
                }
			case 10:
				if (lang.equals("SWE")) {
                    return "Marg"; 
                } else 			   { 
                    return "Marg"; 
                }
			case 11:
				if (lang.equals("SWE")) { 
                    return "Perm";
                } else 			   { 
                    return "Perm"; 
                }
			case 12:
				if (lang.equals("SWE")) { 
                    return "DCD njure";
                } else 			   { 
                    return "DCD kidney";
                }
			case 15:
				if (lang.equals("SWE")) { 
                    return "Inkludera tillf\u00e4lligt av listan"; 
                } else 			   { 
                    return "Include temporary off list";
                }
			case 16:
				if (lang.equals("SWE")) { 
                    return "Accepterar HCV-pos njure"; 
                } else 			   { 
                    return "Accept HCV pos kidney";
                }
			case 17:
				if (lang.equals("SWE")) { 
                    return "Aktuell f\u00f6r AB-njure"; 
                } else 			   { 
                    return "Accept AB kidney";
                }
			case 18:
				if (lang.equals("SWE")) { 
                    return "Accepterar DCD-njure"; 
                } else 			   { 
                    return "Accept DCD kidney";
                }
			case 19:
				if (lang.equals("SWE")) { 
                    return "Recipient urval"; 
                } else 			   { 
                    return "Recipient selection";
                }
			case 20:
				if (lang.equals("SWE")) { 
                    return "Marginell donator"; 
                } else 			   { 
                    return "Marginal donor";
                }
			case 21:
				if (lang.equals("SWE")) { 
                    return "Donatordata"; 
                } else 			   { 
                    return "Donor data";
                }
			case 22:
				if (lang.equals("SWE")) { 
                    return "Id"; 
                } else 			   { 
                    return "Id";
                }
			case 23:
				if (lang.equals("SWE")) { 
                    return "Scandianr"; 
                } else 			   { 
                    return "Scandia no";
                }
			case 24:
				if (lang.equals("SWE")) { 
                    return "\u00c5lder"; 
                } else 			   { 
                    return "Age";
                }
			case 25:
				if (lang.equals("SWE")) { 
                    return "Scandianr"; 
                } else 			   { 
                    return "Scandiano";
                }
			case 26:
				if (lang.equals("SWE")) { 
                    return "T-celler"; 
                } else 			   { 
                    return "T cells";
                }
			case 27:
				if (lang.equals("SWE")) { 
                    return "B-celler"; 
                } else 			   { 
                    return "B cells";
                }
			case 28:
				if (lang.equals("SWE")) { 
                    return "S\u00f6k urval";
                } else 			   { 
                    return "Search selection";
                }
            case 29:
				if (lang.equals("SWE")) { 
                    return "Prioritet";
                } else 			   { 
                    return "Priority";
                }
            case 30:
				if (lang.equals("SWE")) { 
                    return "\u00c4ndra status p\u00e5 listan";
                } else 			   { 
                    return "Change status on list";
                }
            case 31:
				if (lang.equals("SWE")) { 
                    return "Tillf\u00e4llig avanm\u00e4lan";
                } else 			   { 
                    return "Temporary withdrawal";
                }
            case 32:
				if (lang.equals("SWE")) { 
                    return "\u00c5teranm\u00e4lan";
                } else 			   { 
                    return "Back on list";
                }
            case 33:
				if (lang.equals("SWE")) { 
                    return "Definitiv avanm\u00e4lan";
                } else 			   { 
                    return "Permanent withdrawal";
                }
            case 34:
				if (lang.equals("SWE")) { 
                    return "Regional \u00e4ndring \u00e5tg\u00e4rdad";
                } else 			   { 
                    return "Regional change taken care of";
                }
            case 35:
				if (lang.equals("SWE")) { 
                    return "Patientinformation";
                } else 			   { 
                    return "Patient information";
                }
            case 36:
				if (lang.equals("SWE")) { 
                    return "Urvalskriterier";
                } else 			   { 
                    return "Selection criteria";
                }
            case 37:
				if (lang.equals("SWE")) { 
                    return "Blodgrupp:";
                } else 			   { 
                    return "Blood group:";
                }
            case 38:
				if (lang.equals("SWE")) { 
                    return "Enhet:";
                } else 			   { 
                    return "Unit:";
                }
            case 39:
				if (lang.equals("SWE")) { 
                    return "Hemvist:";
                } else 			   { 
                    return "Place of home:";
                }

            case 40:
				if (lang.equals("SWE")) { 
                    return "S\u00f6kkriterier";
                } else 			   { 
                    return "Search criteria";
                }
            case 41:
				if (lang.equals("SWE")) { 
                    return "Personnummer:";
                } else 			   { 
                    return "Personal number:";
                }
            case 42:
				if (lang.equals("SWE")) { 
                    return "Namn:";
                } else 			   { 
                    return "Name:";
                }
            case 46:
				if (lang.equals("SWE")) { 
                    return "Rensa kriterier";
                } else 			   { 
                    return "Clear criteria";
                }
           case 50:
				if (lang.equals("SWE")) { 
                    return "L\u00e5ngtidsavanm\u00e4lan";
                } else 			   { 
                    return "Longtime withdrawal";
                }
			case 53:
				if (lang.equals("SWE")) { 
                    return "accepterar HCV-njure";
                } else 			   { 
                    return "accept HCV kidney";
                }
			case 54:
				if (lang.equals("SWE")) {
                    return "accepterar INTE HCV-njure";
                } else 			   { 
                    return "NOT accept HCV kidney";
                }
			case 55:
				if (lang.equals("SWE")) { 
                    return "aktuell f\u00f6r AB-njure";
                } else 			   { 
                    return "may get AB kidney";
                }
			case 56:
				if (lang.equals("SWE")) { 
                    return "INTE aktuell f\u00f6r AB-njure";
                } else 			   { 
                    return "may NOT get AB kidney";
                }
			case 57:
				if (lang.equals("SWE")) { 
                    return "f\u00f6rtur";
                } else 			   { 
                    return "priority";
                }
			case 58:
				if (lang.equals("SWE")) { 
                    return "INTE f\u00f6rtur";
                } else 			   { 
                    return "NOT priority";
                }
			case 60:
				if (lang.equals("SWE")) { 
                    return "Hela listan";
                } else 			   { 
                    return "Complete list";
                }
			case 61:
				if (lang.equals("SWE")) { 
                    return "Marginella listan";
                } else 			   { 
                    return "Marginal list";
                }
			case 62:
				if (lang.equals("SWE")) {
                    return "Tillf\u00e4lligt av listan";
                } else 			   { 
                    return "Temporary off list";
                }
			case 63:
				if (lang.equals("SWE")) { 
                    return "Accepterar HCV-pos njure";
                } else 			   { 
                    return "Accept HCV positive kidney";
                }
			case 64:
				if (lang.equals("SWE")) { 
                    return "L\u00e5ngtid av listan";
                } else 			   { 
                    return "Long time off list"; 
                }
			case 66:
				if (lang.equals("SWE")) { 
                    return "F\u00f6rtur";
                } else 			   { 
                    return "Prio";
                }
			case 67:
				if (lang.equals("SWE")) { 
                    return "BCB - pankreas helorgan";
                } else 			   { 
                    return "BCB - pancreas whole organ";
                }
			case 68:
				if (lang.equals("SWE")) {
                    return "BCB - \u00f6cellstransplantation";
                } else 			   { 
                    return "BCB - islet cell transplantation";
                }
			case 70:
				if (lang.equals("SWE")) {
                    return "Kontroll tillf/perm av listan";
                } else 			   { 
                    return "Check temp/perm of list";
                }
			case 71:
				if (lang.equals("SWE")) {
                    return "Regionala \u00e4ndringar";
                } else 			   { 
                    return "Regional changes";
                }
			case 72:
				if (lang.equals("SWE")) {
                    return "Borttagna under inl\u00e4sning";
                } else 			   { 
                    return "Removed during reading";
                }
			case 73:
				if (lang.equals("SWE")) {
                    return "Saknar uppgift on hemort";
                } else 			   { 
                    return "Lacks home unit information"; 
                }
			case 75:
				if (lang.equals("SWE")) { 
                    return "Skriv ut..."; 
                } else 			   { 
                    return "Print..."; 
                }
			case 76:
				if (lang.equals("SWE")) { 
                    return "Exportera Excelfil..."; 
                } else 			   { 
                    return "Export Excel file..."; 
                }
			case 77:
				if (lang.equals("SWE")) { 
                    return "Blodgrupp saknas - kan inte l\u00e4gga till tplistan"; 
                } else 			   { 
                    return "Blood group missing - cannot add to waiting list"; 
                }
			case 78:
				if (lang.equals("SWE")) { 
                    return "Lista till Pdf..."; 
                } else 			   { 
                    return "List to Pdf..."; 
                }
			case 80:
				if (lang.equals("SWE")) { 
                    return "BCB"; 
                } else 			   { 
                    return "BCB"; 
                }
			case 81:
				if (lang.equals("SWE")) { 
                    return "SPK (Kombinerad njure-pankreas)"; 
                } else 			   { 
                    return "SPK (Combined kidney-pancreas)"; 
                }
			case 82:
				if (lang.equals("SWE")) { 
                    return "PAK (pankreas efter njure)";
                } else 			   { 
                    return "PAK (pancreas after kidney)"; 
                }
			case 83:
				if (lang.equals("SWE")) { 
                    return "PTA (pankreas enbart)"; 
                } else 			   { 
                    return "PTA (pancreas alone)"; 
                }
			case 84:
				if (lang.equals("SWE")) {
                    return "OTX (\u00d6-cellstransplantation)";
                } else 			   { 
                    return "OTX (islet cell transplantation)"; 
                }
			case 86:
				if (lang.equals("SWE")) { 
                    return "aktuell f\u00f6r SN [simultan egenefrektomi]"; 
                } else 			   { 
                    return "may get SN [simultaneous nephrectomy]"; 
                }
			case 87:
				if (lang.equals("SWE")) {
                    return "INTE aktuell f\u00f6r SN [simultan egenefrektomi]";
                } else 			   { 
                    return "may NOT get SN [simultaneous nephrectomy]"; 
                }
			case 90:
				if (lang.equals("SWE")) { 
                    return "F\u00f6rtur"; 
                } else 			   { 
                    return "Priority"; 
                }
			case 91:
				if (lang.equals("SWE")) { 
                    return "Korstest:"; 
                } else 			   {
                    return "Crossmatch:"; 
                }
			case 92:
				if (lang.equals("SWE")) { 
                    return "KDRI:"; 
                } else 			   { 
                    return "KDRI:"; 
                }
			case 93:
				if (lang.equals("SWE")) { 
                    return "Immunologisk kontraindikation (ex. DSA)"; 
                } else 			   { 
                    return "Immunological contraindication (DSA etc)"; 
                }
			case 94:
				if (lang.equals("SWE")) { 
                    return "SN [Simultan egennefrektomi]"; 
                } else 			   { 
                    return "SN [Simultaneous nephrectomy native kidneys]";
                }
			case 95:
				if (lang.equals("SWE")) { 
                    return "INTE aktuell f\u00f6r pankreastransplantation";
                } else 			   { 
                    return "may NOT get a pancreas transplant"; 
                }
			case 96:
				if (lang.equals("SWE")) { 
                    return "pankreas transplantation (SPK)"; 
                } else 			   { 
                    return "pancreas transplany (SPK)"; 
                }
			case 97:
				if (lang.equals("SWE")) { 
                    return "pankreas transplantation (PAK)"; 
                } else 			   { 
                    return "pancreas transplany (PAK)"; 
                }
			case 98:
				if (lang.equals("SWE")) { 
                    return "pankreas transplantation (PTA)";
                } else 			   {
                    return "pancreas transplany (PTA)";
                }
			case 99:
				if (lang.equals("SWE")) {
                    return "\u00f6-cellstransplantation (OTX)";
                } else 			   {
                    return "islet cell transplantation (OTX)";
                }
			case 100:
				if (lang.equals("SWE")) {
                    return "\u00c4r det s\u00e4kert att v\u00e4ntelistestatus skall \u00e4ndras f\u00f6r ";
                } else 			   {
                    return "Is it certain that waiting list status shall be changed for "; 
                }
			case 101:
				if (lang.equals("SWE")) {
                    return " i form av  ";
                } else 			   {
                    return " by ";
                }
			case 102:
				if (lang.equals("SWE")) {
                    return "\u00c4r det s\u00e4kert att hemvist skall \u00e4ndras f\u00f6r ";
                } else 			   {
                    return "Is it certain that home location shall be changed for "; 
                }
			case 109:
				if (lang.equals("SWE")) {
                    return "Mismatch-program";
                } else 			   {
                    return "Mismatch-Programme"; 
                }
			case 110:
				if (lang.equals("SWE")) {
                    return "STAMP";
                } else 			   {
                    return "STAMP"; 
                }
			case 111:
				if (lang.equals("SWE")) {
                    return "LAMP";
                } else 			   {
                    return "LAMP"; 
                }
			case 115:
				if (lang.equals("SWE")) {
                    return "STAMP/LAMP";
                } else 			   {
                    return "STAMP/LAMP"; 
                }
			case 140:
				if (lang.equals("SWE")) {
                    return "L\u00e4gg till information";
                } else 			   {
                    return "Add information"; 
                }
			case 141:
				if (lang.equals("SWE")) {
                    return "TILLF AV ";
                } else 			   {
                    return "TEMP OFF "; 
                }
			case 142:
				if (lang.equals("SWE")) {
                    return "L\u00c5NGTID AV ";
                } else 			   {
                    return "LONG TIME OFF "; 
                }
			case 143:
				if (lang.equals("SWE")) {
                    return "P\u00c5 VL ";
                } else 			   {
                    return "ON WL "; 
                }
			case 144:
				if (lang.equals("SWE")) {
                    return "PERM AV ";
                } else 			   {
                    return "PERM OFF "; 
                }
			case 145:
				if (lang.equals("SWE")) {
                    return "INFO ";
                } else 			   {
                    return "INFO "; 
                }
			case 150:
				if (lang.equals("SWE")) {
                    return "S\u00f6k bland alla";
                } else 			   {
                    return "Search in all"; 
                }
			case 151:
				if (lang.equals("SWE")) {
                    return "S\u00f6ker \u00e4ven efter patienter som inte \u00e4r p\u00e5 listan (komplett personnummer eller scandianummer kr\u00e4vs). ";
                } else 			   {
                    return "Perform a seach also among patient not on the list (complete pernal number or scandia number nedded)."; 
                }
		}
		// Keys with no case, such as 4 or 13, fall through to here and get an empty string.
		return "";
	}

    @Override
    public void actionTaken(String txt)
	{
		// Printing returns early, so it neither changes curSel nor reloads the table.
		if(txt.equals(getText(75))) { printList(); return;}

        // The menu text is matched, not a command id, so the menu must be built with the same
        // language as the one current now. The curSel codes do not follow the key order, for
        // example 64 sets 3 and 62 sets 2.
        if(txt.equals(getText(60)))     { curSel=ONLIST;}
        else if(txt.equals(getText(64))){ curSel=LANGTID_AV;}
        else if(txt.equals(getText(62))){ curSel=TILLF_AV;}
        else if(txt.equals(getText(18))){ curSel=ACC_DCD;}
        else if(txt.equals(getText(63))){ curSel=ACC_HCV;}
        else if(txt.equals(getText(66))){ curSel=FORTUR;}
        else if(txt.equals(getText(67))){ curSel=PANKREAS;}
        else if(txt.equals(getText(70))){ curSel=CHECK;}
        else if(txt.equals(getText(72))){ curSel=REMOVED;}
        
		// This runs even when no item matched, in which case the table is reloaded with the
		// previous curSel.
		table_showTplist();
	}

    @Override
	public void actionPerformed(ActionEvent e)
    {
		// The base class handles the event first; the source checks below are exclusive, so each
		// event runs at most one branch.
		super.actionPerformed(e);
        
		if(e.getSource()==t)
		{
			doTimeTask();
		}
		else if(e.getSource()==selAv)
		{	table_showTplist();}
		else if(e.getSource()==searchOld)
		{	findOfflist();}
		else if(e.getSource()==accHCV)
		{	updateVlData(1);}
		else if(e.getSource()==aktAB)
		{	updateVlData(2);}
		else if(e.getSource()==mFtur)
		{	updateVlData(3);}
        else if(e.getSource()==mSNx)
		{	updateVlData(6);}
		else if(e.getSource()==mDCD || e.getSource()==mMarg)
		{	updateDCDdonor(e.getSource()==mMarg);}
		else if(e.getSource()==mDSA)
		{
			// All of these fields come from the current row, so curRowInData must point at the
			// selected patient.
			String recid = mDataDesc.findData("id", curRowInData);
			// The donor id is empty unless curADonor is set; when it is not set, curDonor is not
			// touched.
			String donid = curADonor ? curDonor.don_id:"";
			// Non-digits are stripped from the birthdate, so "1950-01-02" gives "19500102" and the
			// title reads "19500102-" + code1 + two spaces + name.
			String bd=rasDB.removeNonNumbers(mDataDesc.findData("birthdate", curRowInData));
            String name=bd + "-" + mDataDesc.findData("code1", curRowInData)+"  "+mDataDesc.findData("name", curRowInData);
			new FusionDialog(recid, donid).setWTitle(name);
		}
		else if(e.getSource()==makeUrval)
		{	makeUrval();}
		else if(e.getSource()==saveDonXtest)
		{	saveXtestSvar();}
		else if(e.getSource()==mClearKrit)
		{
			// Resetting the criteria sets selAv back to selected and the combos to their first
			// entry before the list is reloaded once.
			selAv.setSelected(true);
            selBlgr.setSelectedIndex(0);
            selEnh.setSelectedIndex(0);
            mPnr.setText("");
            mName.setText("");
            mScnr.setText("");
			table_showTplist();
		}
	}

    @Override
    public void tableChanged(TableModelEvent arg0) {	 }

    @Override
    public void stateChanged(ChangeEvent e)
	{
		if(!isInit) return;	
	}

    public void itemStateChanged(ItemEvent entry)
        {
        // Events that fire before isInit is set are ignored.
        if(!isInit) return;
        if(entry.getStateChange()==ItemEvent.SELECTED)
            {
            if(entry.getSource()==selBlgr) table_showTplist();
            else if(entry.getSource()==selEnh) table_showTplist();
            else if(entry.getSource()==changeVl) updateVlStatus(changeVl.getSelectedIndex());
            else if(entry.getSource()==mPankrVal) updateVlData(4);
            else if(entry.getSource()==mMMProg) updateVlData(5);
            else if(entry.getSource()==donXtestT)
                {
                if(entry.getStateChange()==ItemEvent.SELECTED)
                    {
                    int z=donXtestT.getSelectedIndex();
                    // The titer field can be edited only for choice 2; any other choice clears it.
                    donXtestTtiter.setEditable(z==2);
                    if(z!=2) donXtestTtiter.setText("");
                    donXtestTtiter.requestFocusInWindow();
                    }
                }
            else if(entry.getSource()==donXtestB)
                {
                if(entry.getStateChange()==ItemEvent.SELECTED)
                    {
                    int z=donXtestB.getSelectedIndex();
                    donXtestBtiter.setEditable(z==2);
                    if(z!=2) donXtestBtiter.setText("");
                    donXtestBtiter.requestFocusInWindow();
                    }
                }
            else if(entry.getSource()==donPrio) setPrioInKoordW();
            }
        }

    public void valueChanged(ListSelectionEvent entry)
        {
        if(entry.getSource()==mVlTable.getSelectionModel() && entry.getValueIsAdjusting()) changeReminder();
        }

    public void keyPressed(KeyEvent entry) { ; }

    public void keyTyped(KeyEvent entry) { ; }

    public void keyReleased(KeyEvent entry)
        {
        if(entry.getSource()==mPnr) table_showTplist();
        else if(entry.getSource()==mName) table_showTplist();
        else if(entry.getSource()==mScnr) table_showTplist();
        }

    public static void out(String s)
        {
        App.addInfoText(s);
        }

    private void OLD_importVlistText(String _path)
        {
        }

    private void DoReMi_extractTplist_LuMa(String vlStr)
        {
        ArrayList<TpListItem> readItems=new ArrayList<>();
        TPLISTTYP listTyp=null;
        int idag=db.dateToInt(date.today());
        int c_pos=vlStr.indexOf("Njurpatient Transplantationsv\u00e4ntelista");
        // The header may also be split by a CRLF line break. Only the kidney list (NJUR) is
        // recognised.
        if(c_pos==-1) c_pos=vlStr.indexOf("Njurpatient\r\nTransplantationsv\u00e4ntelista");
        if(c_pos>=0) listTyp=TPLISTTYP.NJUR;
        if(listTyp==null)
            {
            JOptionPane.showMessageDialog(null, "Detta är ingen relevant tplista");
            return;
            }
        c_pos=vlStr.indexOf("Utskriftsdatum:");
        int listDat;
        if(c_pos>0)
            {
            // "Utskriftsdatum:" is 15 characters plus one space, so the 10 characters from
            // c_pos+16 are the yyyy-mm-dd date.
            String ss=vlStr.substring(c_pos+16,c_pos+26);       // "Utskriftsdatum: yyyy-mm-dd"
            listDat=db.dateToInt(ss);
            }
        else listDat=date.RAS_NO_DATE;
        int z1=0,n_pos;
        while(true)
            {
            TpListItem data=new TpListItem();
            // Each pass cuts one record, from its "Scnr:" up to the next "Scnr:" or the end of the
            // text, then drops it from vlStr; without that cut the loop would never end.
            c_pos=vlStr.indexOf("Scnr:");
            if(c_pos==-1) break;
            // The search starts at c_pos+1 so it does not find this record's own "Scnr:" again.
            n_pos=vlStr.indexOf("Scnr:",c_pos+1);
            if(n_pos==-1) n_pos=vlStr.length();
            data.text=vlStr.substring(c_pos,n_pos);
            vlStr=vlStr.substring(n_pos);
            z1=data.text.indexOf("FlexLab/Blod - LIT");
            if(z1>=0) data.text=data.text.substring(0,z1);    // just skip the sub-data...
            int z=data.text.indexOf("KIT - Transplantationsimm.");
            if(z>0) data.text=data.text.substring(0,z);
            z=data.text.indexOf("Utskriftsdatum");
            if(z>0) data.text=data.text.substring(0,z);
            data.pnr="";
            int z2=DoReMi_extractScnr(data);
            data.namn=DoReMi_extractName(data.text,z2);
            data.blgr=DoReMi_extractBlgr(data.text);
            data.anmdat=DoReMi_extractAnmDatum(data.text);
            // If anmdat is not positive, vtid is -1.
            if(data.anmdat>0) data.vtid=idag-data.anmdat;
            else data.vtid=-1;
            data.pnr=DoReMi_extractPnr(data.text);
            /// now extract age
            data.alder=-1;
            // A "NO PNR" result is shorter than 8, so alder stays -1.
            if(data.pnr.length()>=8)
                {
                String ss=data.pnr.substring(0,8);
                if(db.testDate(ss))
                    {
                    z2=db.dateToInt(ss);
                    data.alder=(float)((idag-z2)/365.25);
                    }
                }
            data.tillf=DoReMi_extractTillfAv(data.text);
            data.enhet=DoReMi_extractEnhet(data.text);
            if(data.enhet.equals("MALMÖ")) data.enhkod="malm";
            else if(data.enhet.equals("LUND")) data.enhkod="lund";
            else if(data.enhet.equals("HELSINGBORG")) data.enhkod="hbrg";
            else if(data.enhet.equals("ÄNGELHOLM")) data.enhkod="ahlm";
            else if(data.enhet.equals("YSTAD")) data.enhkod="ystd";
            else if(data.enhet.equals("KRISTIANSTAD")) data.enhkod="krsd";
            else if(data.enhet.equals("HÄSSLEHOLM")) data.enhkod="hhlm";
            else if(data.enhet.equals("VÄXJÖ")) data.enhkod="vxjo";
            else if(data.enhet.equals("HALMSTAD")) data.enhkod="halm";
            else if(data.enhet.equals("TRELLEBORG")) data.enhkod="malm"; // same code as MALMÖ
            else if(data.enhet.equals("KARLSHAMN")) data.enhkod="khmn";
            else if(data.enhet.equals("KARLSKRONA")) data.enhkod="krna";
            else if(data.enhet.equals("LJUNGBY")) data.enhkod="ljby";
            else data.enhkod="";
            data.HLAupdStr="";
            z1=data.text.indexOf("HLA:");
            if(z1>0)
                {
                z2=data.text.indexOf("Screentest",z1);
                if(z2==-1) z2=data.text.length()-1;
                // z1+5 skips "HLA:" and one more character. Without "Screentest", the text runs to
                // the second-to-last character.
                String HLAstr=data.text.substring(z1+5,z2).trim();    // skip "HLA:"
                HLAstr=HLAstr.replace("\r","").replace("\n",""); // clean up
                // " , " must be replaced before ", ", otherwise a space would be left in front of
                // the comma.
                HLAstr=HLAstr.replace(" , ",",");
                HLAstr=HLAstr.replace(", ",","); // some cases a lone space is used
                HLAstr=HLAstr.replace("*,","*");
                HLAstr=HLAstr.replace(": ","");

                data.HLAupdStr=prosang_HLA_makeUpdStr(HLAstr);
                }

            data.xtest=0;
            data.prioVeto=false;
            data.prioTid=0;
            data.prioAge=0;
            data.prioHLA=0;
            data.prioTot=0;
            // Tabs and returns are masked only after every extractor has run, because the name
            // search looks for a carriage return (13) in the raw text.
            data.text=rasDB.maskTabReturn(data.text);

            // only entries with a valid personnummer are imported
            if(data.pnr.length()==12 && PersonId.testPersonnummerSE(data.pnr.substring(0,8),data.pnr.substring(8,12))) readItems.add(data);
            }
        // The stop flag is cleared before the stop button is enabled, so an earlier stop request
        // cannot cancel this import.
        stopTplistRead=false;
        stopReadVL.setEnabled(true);
        new importTplistItems(readItems,listDat,listTyp,mProbar,this).start();
        }

    private int DoReMi_extractScnr(TpListItem data)
        {
        // Index 5 is just past "Scnr:"; the spaces are skipped, then the digit run becomes scnr,
        // and the index after it is returned for the name search.
        int z1=5,z2;
        while(data.text.charAt(z1)==' ') z1++;
        z2=z1;
        while(data.text.charAt(z2)>='0' && data.text.charAt(z2)<='9') z2++;
        data.scnr=data.text.substring(z1,z2);
        return z2;
        }

    private String DoReMi_extractName(String s,int z) // starts from scnr length
        {
        // The character right after the scnr digits is skipped.
        z++;
        int z2=s.indexOf("Blodgrupp:",z);
        if(z2==-1) z2=s.indexOf("Anmäld:",z);
        if(z2==-1) z2=s.indexOf(13);
        if(z2==-1) z2=s.length();
        if(z2==-1) return "";
        s=s.substring(z,z2).trim();
        // The name ends at the first digit.
        for(int i=0;i<s.length();i++)
            {
            char c=s.charAt(i);
            if(c>='0' && c<='9')
                {
                s=s.substring(0,i).trim();
                break;
                }
            }
        if(s.length()>32) s=s.substring(0,32);
        String ps="";
        boolean makesmall=false;
        for(int i=0;i<s.length();i++)
            {
            char ch=s.charAt(i);
            // The first letter of each word, and each letter after a hyphen, keeps its case; the
            // rest become lower case, so "ABC-DEF GHI" becomes "Abc-Def Ghi".
            if(makesmall) ch=Character.toLowerCase(ch);     // set toLower for second letter etc
            ps+=ch;
            makesmall=(ch!=' ' && ch != '-');
            }

     return ps.trim();
        }

    private short DoReMi_extractBlgr(String s)
        {
        int z=s.indexOf("Blodgrupp:");
        if(z==-1) return 0;
        // "Blodgrupp:" is 10 characters plus one space.
        z+=11; // jump past ":"
        char tkn=s.charAt(z);
        // Codes are 1=A, 2=O, 3=B, 4=AB, and 0 for unknown. AB must be tested before A because
        // both start with 'A'.
        if(tkn=='A' && s.charAt(z+1)=='B') return 4;  // next char
        if(s.charAt(z)=='A') return 1;
        if(s.charAt(z)=='B') return 3;
        if(s.charAt(z)=='O') return 2;
        return 0;
        }

    private int DoReMi_extractAnmDatum(String s)
        {
        int z=s.indexOf("Anmäld:");
        if(z==-1) return date.RAS_NO_DATE;

        // "Anmäld:" is 7 characters plus one space, then a 10-character date. A '-' at position 4
        // is required.
        z+=8;
        s=s.substring(z,z+10);
        if(s.charAt(4)!='-') return date.RAS_NO_DATE;
        return db.dateToInt(s);
        }

    // pnr follows the registration date after "Anmäld:"; otherwise the whole text is scanned
    private String DoReMi_extractPnr(String s)
        {
        int z = s.indexOf("Anmäld:");
        
        // The length check z+32 covers the 19-character offset plus the 13-character window.
        if (z >= 0 && s.length() >= z+32) {
            // 19 skips "Anmäld: " (8), the date (10) and one separator. The 13-character window
            // fits yyyymmdd-nnnn, which is 12 digits once the dash is removed.
            z += 19;
            String ps = s.substring(z, z+13);
            ps = rasDB.removeNonNumbers(ps);
            
            if (ps.length() == 12 && PersonId.testPersonnummer(ps.substring(0,8), ps.substring(8,12), 1))
                return (ps);
        }
        // Fallback: every 13-character window is tried, and the first one that validates is
        // returned.
        int len = s.length() - 13;
        for (z=0; z<len; z++) {
            String ps = s.substring(z, z+13);
            ps = rasDB.removeNonNumbers(ps);

            if (ps.length() == 12 && PersonId.testPersonnummer(ps.substring(0, 8), ps.substring(8, 12), 1))
                return (ps);
          }

        return ("NO PNR");
        }

    private boolean DoReMi_extractTillfAv(String s)
        {
        int z1=s.indexOf("Tillfälligt");
        int z2=s.indexOf("Screentest -");
        // Counts only when "Tillfälligt" comes before the "Screentest -" part, or when there is no
        // such part.
        return (z1>0 && (z1<z2 || z2==-1));
        }

    private String DoReMi_extractEnhet(String s)
        {
        int z1=s.indexOf("Behandlande enhet:");
        if(z1==-1) return "";
        z1+=18;// just after ":"
        int z2 =s.indexOf("HLA",z1);
        String ps=z2==-1 ? s.substring(z1).trim() : s.substring(z1,z2).trim();    // up to "HLA"
        z1=ps.lastIndexOf(',');
        // Only the part after the last comma is kept, skipping the comma and the following space.
        // It is capped at 16 characters.
        if(z1>0) ps=ps.substring(z1+2);
        if(ps.length()>16) ps=ps.substring(0,16);

    return ps;
    }
}
