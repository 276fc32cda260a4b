/*
 * Keeps the referral and examination records of kidney-transplant candidates (the njtx_utred
 * table): an overview table filtered by status and sub-task, and an editor for one patient's
 * records spread over several tabs. getTableData fills the overview, and a click calls getData,
 * which sends one batched SQLLIST request for the patient's records, HLA data and function tests.
 * showData then copies the record at curidx into the widgets. Saving compares the widgets with the
 * loaded row and writes back only the differing columns. curId, curidx, mNData and mFtestData are
 * shared by nearly every method, so getData must run before showData, findData or any save. reset
 * first promotes statuses from the waiting-list and transplant tables.
 */
package ismart.base;

import ismart.admin.CodeSystemPanel;
import ismart.app.App;
import ismart.app.Menus;
import ismart.app.StatFunc;
import ismart.ldonor.LDnjure;
import ismart.nrecip.NTxPdataPanel;
import ismart.nrecip.NjTxImmunPanel;
import ismart.nrecip.NjTxRecipPanel;
import ismart.tx.nHLA;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import obdeRio.PersonId;
import obdeRio.rasDB;

import obderio.Privileges;
import obderio.R_string;
import obderio.Roles;
import obderio.date;
import obderio.db;
import obderio.gui;
import obderio.sql;

/**
 * Dialog that also listens to the function-test date list, so choosing a date shows that test in
 * the function-test panel.
 */
public class NTxUtredDialog extends SmartDialog implements ListSelectionListener {
  private static final long  serialVersionUID = -2157571604221396071L;
  
  /**
   * Column order of the per-patient query; findData turns a column name into its position here, so
   * reordering or removing entries changes which field every findData call returns.
   */
  private String[]  _colarray_id = { "a.id",
                                     "\u00a4birthdate",
                                     "code1",
                                     "mode",
                                     "a.enamn",
                                     "a.fnamn",
                                     "status",
                                     "njurenh",
                                     "enhKod",
                                     "ansvlak",
                                     "langd",
                                     "mott_tidp",
                                     "mott_uid",
                                     "regblock",
                                     "anv",
                                     "tstamp",
                                     "cc",
                                     "stDetails",
                                     "\u00a4inkDate",
                                     "remkomm",
                                     "hasLD",
                                     "blgr",
                                     "antiA",
                                     "antiB",
                                     "stepveto",
                                     "calcPRA",
                                     "a.uid" };
  
  /**
   * Columns of the overview query; showTable registers this array with setColumnArray before it
   * reads rows by name, and the b.* names come from the left-joined smart_id table.
   */
  private String[]  _colarray_table = { "a.id",
                                        "\u00a4birthdate",
                                        "code1",
                                        "a.enamn",
                                        "a.fnamn",
                                        "status",
                                        "enhKod",
                                        "njurenh",
                                        "stDetails",
                                        "mott_uid",
                                        "b.enamn",
                                        "b.fnamn",
                                        "b.fupklin" };
  
  
  App         mApp          = App.mApp;
  
  /**
   * Empty string means no patient is loaded; getData, doTimeTask and getDataIfCurId all test for
   * that.
   */
  public String               curId         = "";
  /**
   * Display label built in showData from the personal number and the names, and handed to the HLA
   * panel.
   */
  public String               curIdStr      = "";
  public String               curUid;
  private String              curCc         = "";
  /**
   * Row index into mNData of the record being shown; it matches the index of the same record's
   * date in mInk.
   */
  public int                  curidx        = 0;
  private rasDB               mFtestData;
  /**
   * Kept as raw answer text because the HLA panel is given it again whenever another record of the
   * same patient is picked in mInk.
   */
  String                      rawHLAdata    = "";
  private db                  mHLAdata;
  private boolean             readTable     = false;
  /**
   * Zero-based status of the shown record (stored status minus one); dimGUI uses it to decide
   * whether saving is allowed.
   */
  private int                 curStatus     = 0;
  
  JMenuBar                    mMBar;
  JMenu                       mMPatient;
  JMenuItem                   mMCopyPnr;
  JMenuItem                   mMPatBlockRegItem;
  
  private JTable              mNTxUtredTable;
  
  private JPanel              mTabPanel6;
  private JPanel              mTabPanel7;
  
  private JLabel              mEnamnTxt;
  private JLabel              mFnamnTxt;
  private JLabel              mStatusTxt;
  private JLabel              mNjurenhTxt;
  private JLabel              mNefrolTxt;
  
  private JLabel              mRegBlock;
  
  private JLabel              mMottTxt;
  private JLabel              mMottTid;
  private JLabel              mInkTxt;
  private JLabel              mRemKommTxt;
  private JLabel              mKallelseDocs;
  
  private JTextField          mEnamn;
  private JTextField          mFnamn;
  private JTextField          mNefrol;
  JTextArea                   mRemKomm;
  
  private JComboBox<String>   mChStatus;
  private JComboBox<String>   mStatus;
  private JComboBox<String>   mNjurenh;
  private JComboBox<String>   mRemDetails;
  private JComboBox<String>   mKallelser;
  private JComboBox<String>   mInk;
  
  private JTabbedPane         mNTxUtredTab;
  
  private JRadioButton        mSjgJA;
  private JRadioButton        mSjgNO;
  private ButtonGroup         grSjg;
  private JCheckBox           mScannad;
  private JCheckBox           mKomplett;
  private JCheckBox           mLD;
  private JCheckBox           mKallad;
  private JCheckBox           mReg;
  private JCheckBox           mUndoReg;
  
  private JList<String>       mFtestDates;
  private DefaultListModel<String> modelFtest;
  
  private JButton             mSave;
  private JButton             mClear;
  private JButton             mWebUtred;
  private JButton             mExport;
  private JButton             mSetMott;
  private JButton             mAddUtredn;
  
  private PersonId            mPid;
  
  private FuncTestPanel       mFtestPanel;
  private NjTxImmunPanel      mImmunPanel;
  
private NTxPdataPanel       mPdataPanel;
  
  
  /**
   * Builds the widgets and runs the first reset through init.
   */
  public NTxUtredDialog(Frame par, String title) {
    super(par, title);
    init();
  }
  
  
  /**
   * makeGUI must run before reset because reset uses mPid and the panels. isInit is set last so
   * that item events fired while the combo boxes are being filled are ignored by itemStateChanged.
   * The timer calls doTimeTask every 60000 ms.
   */
  public void init() {
    makeGUI();
    addWindowListener(this);
    reset();
    startTimer(this, 60000);
    isInit = true;
  }
  
  
  /**
   * Applies the select privilege to the person-id widget, runs the automatic status promotion,
   * forgets the current patient, and shows the dialog dimmed and empty.
   */
  public void reset() {
    mPid.setPRIVILEGES(App.privileges.maySelect(Privileges.PRIVILEGES.PRIV_NJURTX), false);
    
    updatePatientStatus();
    curId = "";
    setVisible(true);
    dimGUI(true);
    clearGUI();
  }
  
  
  @Override
  public void doTimeTask() {
    if (!isVisible()||(curId.length()==0)||(Integer.parseInt(curId)<=0)) {
      return;
    }
  }
  
  
  /**
   * z is the index chosen in mChStatus; index 0 is the blank entry, so it returns at once, and
   * indices 1 to 6 equal the stored status values because the items were added from text 30
   * upward. The table is emptied before the query, so an error or empty answer leaves it blank.
   * Units other than "mast" see only their own enhKod. The sub-task filter mRemDetails is shown
   * only for status 2.
   */
  private void getTableData(int z) {
    if (!App.privileges.maySelect(Privileges.PRIVILEGES.PRIV_NJURTX) || z<=0) {
      return;
    }
    ((DefaultTableModel) mNTxUtredTable.getModel()).setRowCount(0);
    
    String s = rasDB.makeSelectStr(_colarray_table,true);
    s += " from PU.dbo.unique_id y " +
         "inner join " + App.getDB() + ".dbo.njtx_utred a on y.uid=a.id " +
         "left join " + App.getDB() + ".dbo.smart_id b on a.id=b.id " +
    		 "where status=" + String.valueOf(z);
    if (!getEnhet().equals("mast")) {
      s += " and enhKod='" + getEnhet() + "'";
    }
    s = App.sendDatabase(s);
    if (db.ERROR(s, false, "") || db.EMPTY(s)) {
      return;
    }     
    // mTData keeps the unfiltered answer, so showTable can apply a new sub-task filter without
    // another query.
    mTData = new db(s);
    showTable(0);
    mRemDetails.setVisible(z==2);
  }
    
  
  /**
   * z is the mRemDetails index minus one: -1 (the prompt entry) does nothing and 0 shows every
   * row. Filters 1 to 3 become a position in the stDetails string and filters 4 to 6 become the
   * codes 10 to 12, which toInclude handles separately.
   */
  public void showTable(int z) {
    if (z<0) {
      return;
    }
    
    // map filter index to the detail position checked by toInclude
    switch (z) {
      // Example: "Register as complete" is index 3, so z arrives as 2 and becomes 3, and toInclude
      // then tests character 2, the complete flag; "Evaluate need for functional test" arrives as
      // 3 and tests character 1.
      case 2: z=3;break;
      case 3: z=2;break;
      case 4: z=10;break;
      case 5: z=11;break;
      case 6: z=12;break;
    }
        
    ((DefaultTableModel) mNTxUtredTable.getModel()).setRowCount(0);
    setColumnArray(_colarray_table);
    
    // Sized from the field count of the first row; the same array is filled again for every row
    // before addRow.
    Object[] datarad = new Object[mTData.countFields(0)];
    for (int i = 0; i<mTData.countRows(); i++) {
      String detaljer = findTableData("stDetails", i);      
      if (!toInclude(detaljer, z, i)) {
        continue;
      }
      // Personal number shown as the digits of the birth date, a dash and code1.
      datarad[0] = rasDB.removeNonNumbers(findTableData("\u00a4birthdate", i)) + "-" + findTableData("code1", i);
      // Names come from smart_id (b.*) when present and fall back to the copy in the examination
      // record (a.*); the unit column likewise prefers njurenh and falls back to b.fupklin.
      String ps = db.restoreMacString(findTableData("b.enamn", i));
      if (ps.length()==0) {
        ps = db.restoreMacString(findTableData("a.enamn", i));
      }
      datarad[1] = ps;
      
      ps = db.restoreMacString(findTableData("b.fnamn", i));
      if (ps.length()==0) {
        ps = db.restoreMacString(findTableData("a.fnamn", i));
      }
      datarad[2] = ps;
      
      ps = db.restoreMacString(findTableData("njurenh", i));
      if (ps.length()==0) {
        ps = db.restoreMacString(findTableData("b.fupklin", i));
      }
      datarad[3] = ps;
      
      datarad[4] = findTableData("enhKod", i);
      ps = findTableData("status", i);
      if (ps.length()>0) {
        // Status n is shown as text 29+n, for example status 3 gives text 32, the waiting-list
        // label.
        ps = getText(29 + Integer.parseInt(ps));
      }
      datarad[5] = ps;
      // Column 6 holds the patient id; the mouse listener and changeExpEnh identify rows by it.
      datarad[6] = findTableData("a.id", i);
      
      ((DefaultTableModel) mNTxUtredTable.getModel()).addRow(datarad);
    }
    gui.adjustJTableColumnWidth(mNTxUtredTable, 10, true);
  }
  
  
  /**
   * stDetails has one character per flag, in the order written by makeDetailStr: 0 scanned, 1
   * functional test needed (J/N), 2 complete, 3 invitation sent, 4 registered, 5 unregister. For z
   * 1 to 6 a row is kept while that flag is still undecided, so the list shows what is left to do.
   */
  private boolean toInclude(String s, int z, int idx) {
    if (z==0) {
      return true;
    }
    // The codes 10 to 12 require scanned, complete and a decided functional-test flag. 10 keeps
    // rows with no booking, 11 booked rows not yet invited, and 12 booked and invited rows not yet
    // registered. Example: "JNJJ##" with a booking fails 10 and 11 and passes 12.
    if ((z==10)||(z==11)||(z==12)) {
      int slen = s.length();
      if (slen<3) {
        return false;
      }
      boolean b = (s.charAt(0)=='J')&&(s.charAt(2)=='J')&&
                  ((s.charAt(1)=='J')||(s.charAt(1)=='N'));
      // An empty mott_uid means no clinic time has been booked for this row.
      boolean t = findTableData("mott_uid",idx).length()==0;
      if ((z==10)&&b&&t) {
        return true;
      }
      if ((z==11)&&b&&!t&&((slen<4)||(s.charAt(3)!='J'))) {
        return true;
      }
      if ((z==12)&&b&&!t&&(slen>3)&&(s.charAt(3)=='J')&&((slen<5)||(s.charAt(4)!='J'))) {
        return true;
      }
      return false;
    }
    // Example for z=1: "J#####" is dropped because scanning is already marked, while "######" is
    // kept.
    if ((s!=null)&&(s.length()>=z)&&((s.charAt(z-1)=='J')||(s.charAt(z-1)=='N'))) {
      return false;
    }
    return true;
  }
  
  
  /**
   * When the id was just created, one batch stores the unit and the 1-based status from mStatus on
   * the new record and adds a smart_id row only if none exists. Either way the patient is then
   * loaded with getData(false), so the opening is logged.
   */
  @Override
  public void idSet(String idStr, boolean tableCreated) {
    if (tableCreated) {
      String s = "SQLLIST";
      s += "\001update " + getDB() + ".dbo.njtx_utred set enhKod='";
      s += getEnhet() + "',status=" + String.valueOf(mStatus.getSelectedIndex() + 1);
      s += " where id=" + idStr + "\002";
      s += "\001if not exists (select id from " + getDB() + ".dbo.smart_id where id=" + 
           idStr + ")";
      s += "insert into " + getDB() + ".dbo.smart_id (id) values (" + 
           idStr + ")" + "\002";
      s = App.sendDatabase(s);
      db.ERROR_multi(s, true);
    }
    curId = idStr;
    getData(false);
  }
  
  
  /**
   * Linear lookup of the column position followed by the field in row z of mNData; a name not in
   * _colarray_id gives an empty string rather than an exception.
   */
  public String findData(String colname, int z) {
    int i=0;
    while ((i<_colarray_id.length)&&!colname.equals(_colarray_id[i])) {
      i++; 
    }
    if (i==_colarray_id.length) {
      return "";
    }
    return mNData.getField(z, i);
  }
  
  
  /**
   * Loads a patient by id without writing the open log entry.
   */
  public void getData(String cId) {
    curId = cId;
    getData(true);
  }
  
  
  /**
   * After loading, selects in mInk the record whose booked time matches mott_tid on its first 16
   * characters; each later match overrides an earlier one. Changing the selection fires
   * itemStateChanged, which shows that record. mott_tid must have at least 16 characters.
   */
  public void getData(String cId, String mott_tid) {
    curId = cId;
    getData(true);
    for(int i=0;i<mNData.countRows();i++) {
      String s = findData("mott_tidp",i);
      if (s.length()<16) {
        continue;
      }
      if (s.substring(0,16).equals(mott_tid.substring(0,16))) {
        mInk.setSelectedIndex(i);
      }      
    }
  }
  
  
  public String getId() {
    return curId;
  }
  
  
  public String getIdStr() {
    return curIdStr;
  }
  
  
  /**
   * Refreshes only when cId is the patient now shown, and then also rebuilds the overview for the
   * current status filter.
   */
  public void getDataIfCurId(String cId, boolean upd) {
    if ((cId.length()==0)||!cId.equals(curId)) {
      return;
    }
    getData(upd);
    getTableData(mChStatus.getSelectedIndex());
  }
  
  
  /**
   * One SQLLIST request carries up to four statements, each between \001 and \002, and
   * extractSqlAnswer(s, i) reads the i-th answer: 0 records, 1 HLA, 2 function tests, and a log
   * entry only when upd is false (a first opening). Records are ordered by inkDate descending, so
   * curidx 0 is the newest referral.
   */
  public void getData(boolean upd) {
    if (curId.length()==0) {
      return;
    }
    
    String s = rasDB.makeSelectStr(_colarray_id,true);
    s += " from PU.dbo.unique_id y inner join " + getDB() + ".dbo.njtx_utred a ";
    s += "on y.uid=a.id and a.id=" + curId;
    if (!getEnhet().equals("mast")) {
      s += " and enhKod='" + getEnhet()+"'";
    }
    s += " order by inkDate desc";
    s = "SQLLIST\001" + s + "\002";
    s += "\001" + nHLA.makeSelectHLAstr(curId) + "\002";
    s += "\001" + FuncTestPanel.makeSQLselectStr(getDB(), curId) + "\002";
    
    if (!upd) {
      s += "\001" + StatFunc.makeLoggStr("OPEN NTXU",curId, 0, 0, getEnhet() + getUser(), getDB()) + "\002";
    }
    s = App.sendDatabase(s);
    String ps = db.extractSqlAnswer(s, 0);
    db.ERROR(ps, true, ps);
    // No record visible to this unit: the patient is dropped entirely, so later findData calls
    // return row data from an empty set.
    if (db.EMPTY(ps)) {
      curId = "";
      mNData = new db("");
      return;
    }
    mNData = new db(ps);
    
    // isInit is lowered while mInk is refilled, because adding the first item selects it and would
    // otherwise call showData before the HLA and test data are loaded.
    isInit = false;
    mInk.removeAllItems();
    for(int i=0;i<mNData.countRows();i++) {
      mInk.addItem(db.formatDate(findData("\u00a4inkDate", i),1));
    }
    isInit = true;
    
    rawHLAdata = db.extractSqlAnswer(s, 1);
    mHLAdata = new db(rawHLAdata);
    
    ps = db.extractSqlAnswer(s, 2);
    // A failed function-test query is treated as no tests rather than aborting the load.
    if (db.ERROR(ps, false, "")) {
      ps = "";
    }
    mFtestData = new rasDB(ps);
    mFtestPanel.setData(mFtestData, curId);
    
    curidx = 0;
    showData();
    mImmunPanel.showData();
    mImmunPanel.mHLApanel.setData(rawHLAdata, curId, "","");
    // Tab 6 is the referral tab, added last by makeRemittGUI after the five earlier tabs and the
    // function-test tab.
    mNTxUtredTab.setSelectedIndex(6);
  }
  
  
  /**
   * Copies row curidx of mNData into every widget and recomputes curId, curCc and curIdStr. In
   * secure mode the names are cut to their first letter, which is why the save path ignores name
   * edits in that mode.
   */
  private void showData() {
    boolean isSec = App.mMenus.isSecure();    
    
    curId = findData("a.id", curidx);
    curCc = findData("cc", curidx);
    
    String ps = findData("regblock", curidx);
    // A leading J in regblock shows text 80 of the application as the registry-block notice;
    // anything else clears it.
    if ((ps.length()>0)&&(ps.charAt(0)=='J')) {
      ps = iSmartApp.getText(80, "");
    }
    else {
      ps = "";
    }
    mRegBlock.setText(ps);
    
    mPid.setSecure(isSec);
    mPid.setData(findData("\u00a4birthdate", curidx),
                 findData("code1", curidx),
                 findData("mode", curidx),
                 findData("NRID", curidx),
                 curId);
    
    ps = db.restoreMacString(findData("a.enamn", curidx));
    if (isSec && (ps.length() > 1)) {
      ps = ps.substring(0,1);
    }
    mEnamn.setText(ps);    
    
    ps = db.restoreMacString(findData("a.fnamn", curidx));
    if (isSec && (ps.length() > 1)) {
      ps = ps.substring(0,1);
    }    
    mFnamn.setText(ps);
    
    ps = findData("status", curidx);
    curStatus = 0;
    if (ps.length()>0) {
      // Stored status is 1-based; an empty status leaves curStatus at 0, so the first status entry
      // is shown.
      curStatus = Integer.parseInt(ps) - 1;
    }
    if (curStatus>=0) {
      mStatus.setSelectedIndex(curStatus);
    }
    mNjurenh.setSelectedItem(db.restoreMacString(findData("njurenh", curidx)));
    mNefrol.setText(findData("ansvlak", curidx));
    mFtestPanel.setLangd(findData("langd", curidx));
    
    mFtestPanel.setData(mFtestData, curId);
    
    ((DefaultListModel) mFtestDates.getModel()).removeAllElements();
    // Field 1 of each function-test row is its date, formatted for the list; findFtextIndex looks
    // dates up in this same form.
    for(int i=0;i<mFtestData.countRows();i++) {
      ((DefaultListModel) mFtestDates.getModel()).addElement(db.formatDate(mFtestData.getField(i, 1), 1));
    }
    
    // Decodes the stDetails flags into the checkboxes and the J/N radio pair; a missing or '#'
    // character leaves the control cleared.
    ps = findData("stDetails", curidx);
    mScannad.setSelected(false);
    if ((ps.length()>0)&&(ps.charAt(0)=='J')) {
      mScannad.setSelected(true);
    }
    grSjg.clearSelection();
    if (ps.length()>1) {
      char ch = ps.charAt(1);
      if (ch=='J') {
        mSjgJA.setSelected(true);
      }
      else if (ch=='N') {
        mSjgNO.setSelected(true);
      }
    }
    mKomplett.setSelected(false);
    if ((ps.length()>2)&&(ps.charAt(2)=='J')) {
      mKomplett.setSelected(true);
    }
    mKallad.setSelected(false);
    if ((ps.length()>3)&&(ps.charAt(3)=='J')) {
      mKallad.setSelected(true);
    }
    mReg.setSelected(false);
    if ((ps.length()>4)&&(ps.charAt(4)=='J')) {
      mReg.setSelected(true);
    }
    mUndoReg.setSelected(false);
    if ((ps.length()>5)&&(ps.charAt(5)=='J')) {
      mUndoReg.setSelected(true);
    }
    
    ps = findData("hasLD", curidx);
    mLD.setSelected(false);
    if ((ps.length()>0)&&(ps.charAt(0)=='J')) {
      mLD.setSelected(true);
    }
    ps = findData("mott_tidp", curidx);
    // Booked time is shown cut to 16 characters.
    if (ps.length()>16) {
      ps = ps.substring(0,16);
    }
    mMottTid.setText(ps);
    
    // demaskTabReturn reverses the maskTabReturn applied when the comment is saved.
    mRemKomm.setText(db.restoreMacString(rasDB.demaskTabReturn(findData("remkomm", curidx))));
    mRemKomm.setCaretPosition(0);
    
    mMCopyPnr.setEnabled(true);
    
    curIdStr = rasDB.removeNonNumbers(mPid.getBirthdate()) + "-" + mPid.getCode1() + " " +
               mEnamn.getText() + ", " + mFnamn.getText();
    dimGUI(false);
    // Records at index 2 or higher (waiting list onward) can be saved only by the "mast" unit;
    // otherwise the update privilege decides. This runs after dimGUI(false), so it overrides the
    // save state that dimGUI set.
    if ((mStatus.getSelectedIndex()>1)&&!App.loginData.unit.equals("mast")) {
      mSave.setEnabled(false);
    }
    else {
      mSave.setEnabled(App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_CD));
    }
  }
  
  
  @Override
  public int findFtextIndex(String s) { 
    if (s.length()==0) {
      return -1;
    }
    int z = mFtestDates.getModel().getSize();
    for(int i=0; i<z; i++) {
      String ps = mFtestDates.getModel().getElementAt(i);
      if (ps.equals(s)) {
        mFtestDates.setSelectedIndex(i);
        return i;
      }      
    }
    return -1;
  }
  

  /**
   * Opens the booking book on the current booking uid with the type "NJ_UTRED" and passes this
   * dialog, so the book can report the chosen slot back through mottTidpIsSetByBook.
   */
  public void setMottTidp() {
    StatFunc.showBoknBok(true);
    StatFunc.mBoknBokW.setSelectedTidp(findData("mott_uid",curidx), "NJ_UTRED", this);
  }
  
  
  /**
   * Called with the chosen time and booking uid; the same uid as now stored means nothing changed.
   * Otherwise it writes both to the shown record (keyed by id and record uid), then labels the
   * booking row with the name, 'R' and the functional-test flag (J, N, or x when undecided),
   * reloads the patient and shows the status-2 overview.
   */
  public void mottTidpIsSetByBook(String nTidp, String uidStr) {
    String ostr = findData("mott_uid",curidx);
    if (ostr.equals(uidStr)) {
      return;
    }
    
    String s1 = "update " + App.getDB() + ".dbo.njtx_utred set mott_tidp=";
    s1 += "'" + nTidp.replace("'", "''") + "', mott_uid=" + uidStr;
    s1 += " where id=" + curId + " and uid=" + findData("a.uid", curidx);
    s1 = App.sendDatabase(s1);
    if (db.ERROR(s1, true, s1)) {
      return; 
    }
    
    char tkn = 'x';
    if (mSjgJA.isSelected()) {
      tkn = 'J';
    }
    else if (mSjgNO.isSelected()) {
      tkn = 'N';
    }
    rasBokningsBok.updateRowExtern(uidStr, curId, 
                                   mEnamn.getText() + ", " + mFnamn.getText(),
                                   'R',
                                   tkn);
    getData(true);
    getTableData(2);
  }
  
  
  /**
   * s1 gathers the changed njtx_utred columns; s2 holds the function-test SQL only when tab 5, the
   * function-test tab, is active. Nothing is written unless one of them is non-empty and the user
   * answers yes (index 0 of YES_NO_OPTION).
   */
  public void saveUtredData() {
    String s1 = updateUtredData();
    String s2 = "";
    
    int z = mNTxUtredTab.getSelectedIndex();
    
    if (z==5) {
      s2 = mFtestPanel.updateData();
    }
    
    // Limits match the updates below: surname and responsible physician 32 characters, first name
    // 16.
    String  enamnStr = db.restoreMacString(mEnamn.getText());
    if (enamnStr.length()>32) {
      enamnStr = enamnStr.substring(0, 32);
    }
    String  fnamnStr = db.restoreMacString(mFnamn.getText());
    if (fnamnStr.length()>16) {
      fnamnStr = fnamnStr.substring(0, 16);
    }
    String  nefrolStr = db.restoreMacString(mNefrol.getText());
    if (nefrolStr.length()>32) {
      nefrolStr = nefrolStr.substring(0, 32);
    }
    // In secure mode the fields show only initials, so the stored names are used, and only the
    // physician can then trigger the smart_id update.
    if (App.mMenus.isSecure()) {
      enamnStr = findData("a.enamn", curidx);
      fnamnStr = findData("a.fnamn", curidx);
    }
    boolean updId = !enamnStr.equals(findData("a.enamn", curidx))
                 || !fnamnStr.equals(findData("a.fnamn", curidx))
                 || !nefrolStr.equals(findData("ansvlak", curidx));
    
    if ((s1.length()>0)||(s2.length()>0)) {
      if (JOptionPane.showConfirmDialog(this, iSmartApp.getText(102, mLanguage),
                                        "",
                                        JOptionPane.YES_NO_OPTION)==0) {
        
        if (s1.length()>0) {
          // Every record update also stamps the user, the time and cc+1, and is keyed on both the
          // patient id and the record uid, so only the shown referral changes.
          s1 = "\001" + "update " + getDB() + ".dbo.njtx_utred set " + s1;
          s1 += ", anv='" + getEnhet() + getUser() + "'";
          s1 += ", tstamp='" + iSmartApp.getCurrentDateTime() + "'";
          s1 += ", cc=cc+1 where id=" + curId;
          s1 += " and uid=" + findData("a.uid", curidx) + "\002";
          s1 = "SQLLIST" + s1;
          // The smart_id update is only added when s1 has changes, and it lists only the columns
          // that differ; isfirst decides where commas go. Example: only the first name changed
          // gives "fnamn='...', anv=..., tstamp=..., cc=cc+1".
          if (updId) {
            boolean isfirst = true;
            
            s1 +=  "\001" + "update " + getDB() + ".dbo.smart_id set ";
            if (!enamnStr.equals(findData("a.enamn", curidx))) {
              s1 += "enamn='" + enamnStr.replace("'", "''") + "'"; isfirst=false;
            }
            if (!fnamnStr.equals(findData("a.fnamn", curidx))) {
              if (!isfirst) s1+=",";
              s1 += "fnamn='" + fnamnStr.replace("'", "''") + "'"; isfirst=false;
            }
            if (!nefrolStr.equals(findData("ansvlak", curidx))) {
              if (!isfirst) s1+=",";
              s1 += "nefrol='" + nefrolStr.replace("'", "''") + "'"; isfirst=false;
            }
            s1 += ", anv='" + App.getFullUser() + "'";
            s1 += ", tstamp=(select getdate()),cc=cc+1 where id=" + curId + "\002";
          }
          s1 = App.sendDatabase(s1);
          if (db.ERROR(s1, true, iSmartApp.getText(10,""))) {
            return;
          }
        }
        
        if (s2.length()>0) {
          // A function-test SQLLIST yields two answers and each is checked on its own; a plain
          // statement yields one.
          boolean sqllist = s2.startsWith("SQLLIST");
          s2 = App.sendDatabase(s2);
          if (sqllist) {
            db.ERROR(db.extractSqlAnswer(s2,0), true, " inserting data");
            db.ERROR(db.extractSqlAnswer(s2,1), true, getText(50));
          }
          else {
            db.ERROR(s2, true, getText(50));
          }
        }
        // Reload before the follow-up steps, so the function-test panel, the recipient panels and
        // the overview see the saved values.
        getData(true);
        mFtestPanel.setCurSel();
        
        App.scanAllAppTabPanel("NjTxRecipPanel", 2, Integer.parseInt(curId));
        getTableData(mChStatus.getSelectedIndex());
      }
    }
  }
  
  
  /**
   * Adds a referral record dated today (digits only), with status 2 for the "mast" unit and 1 for
   * others, the user's unit and cc 1. The guard skips the insert when the patient already has a
   * record dated today, so a second click the same day adds nothing.
   */
  public void addUtredning() {
    String today = rasDB.removeNonNumbers(date.today());
    String status = App.loginData.unit.equals("mast") ? "2" : "1";
    
    String s = "if not exists (select id from " + App.getDB() + ".dbo.njtx_utred where id=";
    s += curId + " and inkDate='" + today + "') insert into " + App.getDB();
    s += ".dbo.njtx_utred (id,inkDate,status,enhKod,cc) values (" + curId + ",";
    s += "'" + today + "'," + status + ",'" + App.loginData.unit + "',1)";
    
    
    s = App.sendDatabase(s);
    if (db.ERROR(s, true, s)) {
      return; 
    }
    
    getData(true);
  }
  
  
  /**
   * Each sql.updSQLstr_* call gets the accumulated string, the column, the stored value and the
   * edited value; saveUtredData treats an empty result as nothing to save. The local curStatus is
   * the 1-based status string from mStatus.
   */
  public String updateUtredData() {
    String s = "";
    
    String curStatus = String.valueOf(mStatus.getSelectedIndex()+1);
    s = sql.updSQLstr_int(s, "status", findData("status", curidx), curStatus);
    
    readTable = (s.length()>0);
    
    // Names are skipped in secure mode because the fields then hold only initials.
    if (!App.mMenus.isSecure()) {
      s = sql.updSQLstr_str(s, "enamn", findData("a.enamn", curidx), rasDB.JTextField_getText(mEnamn, 32));
      s = sql.updSQLstr_str(s, "fnamn", findData("a.fnamn", curidx), rasDB.JTextField_getText(mFnamn, 32));
    }
    
    s = sql.updSQLstr_int(s, "langd", findData("langd", curidx), 
                          rasDB.removeNonNumbers(mFtestPanel.getLangd()));
    
    s = sql.updSQLstr_str(s, "ansvlak", findData("ansvlak", curidx), rasDB.JTextField_getText(mNefrol, 32));
    String ps = ((String)mNjurenh.getSelectedItem());
    if (ps.length()>32) {
      ps = ps.substring(0,32);
    }
    s = sql.updSQLstr_str(s, "njurenh", findData("njurenh", curidx), ps);
    
    ps = makeDetailStr();
    s = sql.updSQLstr_str(s, "stDetails", findData("stDetails", curidx), ps);
    
    ps = mLD.isSelected() ? "J" : "";
    s = sql.updSQLstr_str(s, "hasLD", findData("hasLD", curidx), ps);
    
    ps = findData("\u00a4inkDate", curidx);
    // A record that reaches status 2 without an inkDate receives today's date.
    if ((ps.length()==0)&&curStatus.equals("2")) {
      s = sql.updSQLstr_str(s, "inkDate", "", date.today());
    }
    
    s = sql.updSQLstr_str(s, "remkomm", findData("remkomm", curidx), 
                         rasDB.maskTabReturn(mRemKomm.getText()));
    
    // The immunology panel appends its own changed columns to the same assignment list.
    s = mImmunPanel.updateData(s);
    
    return s;
  }
  
  
  /**
   * Six flag characters, J for set and # for unset, with position 1 being J, N or #. Example:
   * scanned, functional test not needed, complete and nothing else gives "JNJ###". showData and
   * toInclude read the same positions, so the order must not change.
   */
  private String makeDetailStr() {
    String ps = (mScannad.isSelected()) ? "J" : "#";
    
    if (mSjgJA.isSelected()) {
      ps += "J";
    }
    else if (mSjgNO.isSelected()) {
      ps += "N";
    }
    else {
      ps += "#";
    }
    
    ps += (mKomplett.isSelected()) ? "J" : "#";
    ps += (mKallad.isSelected()) ? "J" : "#";
    ps += (mReg.isSelected()) ? "J" : "#";
    ps += (mUndoReg.isSelected()) ? "J" : "#";
    return ps;
  }
 
  
  /**
   * Copies birth date followed by code1 to the system clipboard with the first two characters
   * dropped; a 12-character concatenation therefore copies 10 characters.
   */
  private void copyPnr() {
    String ps = findData("\u00a4birthdate",curidx) + findData("code1",curidx);
    StringSelection stringSelection = new StringSelection(ps.substring(2));
    Clipboard clpbrd = Toolkit.getDefaultToolkit ().getSystemClipboard ();
    clpbrd.setContents (stringSelection, null);
  } 
  
  
  /**
   * ExpEnhDialog returns "CLOSE" to cancel and an empty string to clear the unit, which is stored
   * as NULL. After the update, the overview rows with this id get the new unit in column 4
   * directly, without a reload.
   */
  private void changeExpEnh() {
    ExpEnhDialog dd = new ExpEnhDialog(mLanguage);
    String ps = dd.getData();
    if (ps.equals("CLOSE")) {
      return;
    }
    String s = "update " + App.getDB() + ".dbo.njtx_utred set enhKod=";
    if (ps.length()==0) {
      s += "null";
    }
    else {
      s += "'" + ps.replace("'", "''") + "'";
    }
    s += " where id=" + curId + " and uid=" + findData("a.uid", curidx);
    s = App.sendDatabase(s);
    if (db.ERROR(s, true, " changing unit")) {
      return;
    }
    for(int i=0; i<((DefaultTableModel) mNTxUtredTable.getModel()).getRowCount(); i++) {
      if (mNTxUtredTable.getValueAt(i,6).equals(curId)) {
        mNTxUtredTable.setValueAt(ps, i, 4);
      }
    }
  }
  
  
  /**
   * The combo is reset to the blank entry first so the same document can be chosen again; that
   * reset fires an event with index 0, which returns at once. Index 1 opens a fixed document
   * through a Windows shell command, and a failure to start it is ignored.
   */
  protected void getKallelse(int z) {
    mKallelser.setSelectedIndex(0);
    if (z==0) {
      return;
    }
    if (z==1) {
      String s = "cmd /c start http://www.vendor.example/MA/kallelse_enkel.pdf";
      try {
        Runtime.getRuntime().exec(s);
      } catch (IOException e) {};
      return;
    }
  }
  
  
  protected void getAllDocuments() {
    rasDB.message("DOCS");
  }
  
    
  /**
   * Two passes promote statuses automatically. First, status 2 or 4 records whose patient is on
   * tplist with onList 'J' and an anmdat on or after the record's inkDate become 3. Then status 2,
   * 3 or 4 records with a smart_tx row dated on or after inkDate become 5. Because the second pass
   * includes status 3, a record can move from 2 to 3 to 5 in one run.
   */
  private void updatePatientStatus() {
    String s = "select id,inkDate from " + App.getDB();
    s += ".dbo.njtx_utred where inkDate is not null and (status=2 or status=4)";
    s = App.sendDatabase(s);
    if (db.ERROR(s, true, s)) {
      return;
    }
    
    rasDB basrDb = new rasDB(s);
    
    String s1 = "select id from " + App.getDB() + ".dbo.tplist where onList='J' and (";
    for(int i=0;i<basrDb.countRows();i++) {
      String idstr = basrDb.getField(i,0);
      String datstr = basrDb.getField(i,1);

      if (i>0) {
        s1+=" or ";
      }
      s1+="(id=" + idstr + " and anmdat>='" + datstr + "')";
    }
    s1+=")";
    // With no candidate records no query is sent, and "OK" stands in for the answer.
    s1 = basrDb.countRows()>0 ? App.sendDatabase(s1) : "OK";
    if (db.ERROR(s1, true, s1)) {
      return;
    }
    int cc = 0;
    if (!db.EMPTY(s1)) {
      rasDB rDb = new rasDB(s1);
      // The update matches by patient id only, so every record of that patient below status 5
      // changes; cc counts the returned ids, not the rows updated.
      s1 = "update " + App.getDB() + ".dbo.njtx_utred set status=3 where ";
      for(int i=0;i<rDb.countRows();i++) {
        if (i>0) s1+=" or ";
        s1+="(id=" + rDb.getField(i,0) + " and status<5)";
        cc++;
      }
      s1 = App.sendDatabase(s1);
      if (db.ERROR(s1, true, s1)) {
        return;
      }
    }
    if (cc>0) db.message("Uppdaterade " + String.valueOf(cc) + " patienter till 'Väntelista'");
      
    s = "select id,inkDate from " + App.getDB();
    s += ".dbo.njtx_utred where inkDate is not null and (status=2 or status=3 or status=4)";
    s = App.sendDatabase(s);
    if (db.ERROR(s, true, s)) {
      return;
    }
    
    basrDb = new rasDB(s);
    
    s1 = "select id from " + App.getDB() + ".dbo.smart_tx where ";
    for(int i=0;i<basrDb.countRows();i++) {
      String idstr = basrDb.getField(i,0);
      String datstr = basrDb.getField(i,1);
      if (i>0) {
        s1+=" or ";
      }
      s1+="(id=" + idstr + " and txDate>='" + datstr + "')";
    }
    s1 = basrDb.countRows()>0 ? App.sendDatabase(s1) : "OK";
    if (db.ERROR(s1, true, s1)) {
      return;
    }
    cc = 0;
    if (!db.EMPTY(s1)) {
      rasDB rDb = new rasDB(s1);
      s1 = "update " + App.getDB() + ".dbo.njtx_utred set status=5 where ";
      for(int i=0;i<rDb.countRows();i++) {
        if (i>0) {
          s1+=" or ";
        }
        s1+="(id=" + rDb.getField(i,0) + " and status<5)";
        cc++;
      }
      s1 = App.sendDatabase(s1);
      if (db.ERROR(s1, true, s1)) return;
    }
    if (cc>0) {
      db.message("Uppdaterade " + String.valueOf(cc) + " patienter till 'Transplanterad'");
    }
  }
  

  /**
   * Returns a newline-separated list of missing recipient data for rId, or an empty string when
   * nothing is missing; a failed read returns a single error message instead. One SQLLIST fetches
   * the newest record's blood group, titers and calculated PRA, the HLA typing, and two counts of
   * smart_fusion rows of type LS1 and LS2.
   */
  public static String checkSTEP(String rId) {
    String retur = "";
    
    String s = "SQLLIST";
    s += "\001select blgr,antiA,antiB,calcPRA from " + App.getDB() + ".dbo.njtx_utred where id=";
    s += rId +  " order by inkDate desc" + "\002";
    s += "\001" + nHLA.makeSelectHLAstr(rId) + "\002";
    // Cutoff is today's integer date from db.dateToInt minus 120, turned back into a date string
    // for the two count queries.
    int d1 = db.dateToInt(date.today())-120;
    String dstr = db.intToDate(d1);
    s += "\001select count(*) from " + App.getDB() + ".dbo.smart_fusion ";
    s += "where id=" + rId + " and date>='" + dstr + "' and type='LS1'" + "\002";
    s += "\001select count(*) from " + App.getDB() + ".dbo.smart_fusion ";
    s += "where id=" + rId + " and date>='" + dstr + "' and type='LS2'" + "\002";
    
    s = App.sendDatabase(s);
    String ps = db.extractSqlAnswer(s, 0);
    if (db.ERROR(ps,false,"")) {
      return "FEL vid läsning av recipientdata";
    }
    if (db.EMPTY(ps)) {
      ps = "";
    }
    
    db data = new db(ps);
    String blgrStr = data.getField(0,0).trim();
    if (blgrStr.length()==0) {
      retur += "Recipient blodgrupp saknas\n";
    }
    else {
      // A titer is required for each antigen the blood group lacks: "O" needs both anti-A and
      // anti-B, "A" needs only anti-B and "AB" needs neither.
      if ((blgrStr.indexOf('A')==-1)&&(data.getField(0,1).length()==0)) {
        retur += "Recipient anti-A titer saknas\n";
      }
      if ((blgrStr.indexOf('B')==-1)&&(data.getField(0,2).length()==0)) {
        retur += "Recipient anti-B titer saknas\n";
      }
    }
    
    if (data.getField(0,3).length()==0) {
      retur += "Recipient beräknat PRA saknas\n";
    }
    
    
    ps = db.extractSqlAnswer(s, 1);
    if (db.ERROR(ps,false,"")) {
      return "FEL vid läsning av recipient-HLA";
    }
    if (db.EMPTY(ps)) {
      ps = "";
    }
    Hashtable<String, String> HLAdata = nHLA.HLA_fillHashTable(ps);
    if ((data == null) || (data.countRows()==0)) {
      retur += "Recipient HLA saknas\n";
    }
    else {
      String s1 = "";
      // Each of the eight locus pairs is passed to LDnjure.testHLAlocus and the returned texts are
      // collected under one "incomplete" heading.
      s1 += LDnjure.testHLAlocus(HLAdata, "A1", "A2");
      s1 += LDnjure.testHLAlocus(HLAdata, "B1", "B2");
      s1 += LDnjure.testHLAlocus(HLAdata, "Cw1", "Cw2");
      s1 += LDnjure.testHLAlocus(HLAdata, "DR1", "DR2");
      s1 += LDnjure.testHLAlocus(HLAdata, "DQ1", "DQ2");
      s1 += LDnjure.testHLAlocus(HLAdata, "DQa1", "DQa2");
      s1 += LDnjure.testHLAlocus(HLAdata, "DP1", "DP2");
      s1 += LDnjure.testHLAlocus(HLAdata, "DPa1", "DPa2");
      if (s1.length()>0) {
        retur += "Recipient HLA inkomplett:\n" + s1;
      }
    }
    ps = db.extractSqlAnswer(s, 2);
    if (db.ERROR(ps,false,"")) {
      return "FEL vid läsning av recipient-DSA LS1";
    }
    // The answer is a count, so it must parse as an integer; zero means no LS1 screen since the
    // cutoff.
    if (Integer.parseInt(ps.trim())==0) {
      retur += "Aktuell Labscreen (LS1) saknas\n";
    }
    
    ps = db.extractSqlAnswer(s, 3);
    if (db.ERROR(ps,false,"")) {
      return "FEL vid läsning av recipient-DSA LS2";
    }
    if (Integer.parseInt(ps.trim())==0) {
      retur += "Aktuell Labscreen (LS2) saknas\n";
    }

    return retur;
  }
  
  
  /**
   * Absolute layout in a 1024 by 525 window centred on the screen. Tab order matters: 0 personal
   * data, 1 immunology, 2 to 4 label-only tabs, 5 function test, 6 referral; getData and
   * saveUtredData select and test tabs by these indices.
   */
  @Override
  public void makeGUI() {
    Toolkit toolkit =  Toolkit.getDefaultToolkit();
    Dimension dim = toolkit.getScreenSize();
    setSize(1024,525);
    setLocation(dim.width/2-getWidth()/2, dim.height/2-getHeight()/2);
    setLayout(null);
    setResizable(true);
    
    mMBar = new JMenuBar();
    setJMenuBar(mMBar);
    
    mMPatient = new JMenu(getText(5));
    mMPatient.setFont(App.mF9);
    mMPatient.setEnabled(false);    
    mMCopyPnr = Menus.makeMenuItem(getText(7),false, mMPatient, this);
    mMPatient.addSeparator();
    mMPatBlockRegItem = Menus.makeMenuItem(getText(6),false, mMPatient, this);
    
    mMBar.add(mMPatient);
    
    
    int x = 15, y=18;
    mNTxUtredTable = rasDB.makeJTable(x,y,650,125,
                               new String[]{iSmartApp.getText(20,mLanguage).toLowerCase(),
                                            iSmartApp.getText(21,mLanguage).toLowerCase(),
                                            iSmartApp.getText(22,mLanguage).toLowerCase(),                                          
                                            getText(22).toLowerCase(),
                                            "enhkod","status","id"},
                               this, this, 
                                null);
    // Columns 4 to 6 (unit, status, id) are centred.
    for(int i=4;i<7;i++) {
      mNTxUtredTable.getColumnModel().getColumn(i).setCellRenderer(StatFunc.centerRenderer);
    }
    mNTxUtredTable.setEnabled(true);
    mNTxUtredTable.addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        
        int z = mNTxUtredTable.getSelectedRow();
        if (z==-1) {
          return;
        }
        // The id is read from hidden-in-meaning column 6 of the model row, so the selected row
        // picks the patient regardless of sorting of the other columns.
        curId = (String) ((DefaultTableModel) mNTxUtredTable.getModel()).getValueAt(z, 6);
        
        int cc = e.getClickCount();
        // One click loads the patient with logging; a double click opens the recipient panel for
        // the same id.
        if (cc==1) {
          getData(false);
        }
        else if (cc==2) {
          NjTxRecipPanel p = new NjTxRecipPanel(mApp.mAppTab);
          p.reset(curId);
        }
      }
    });
    
    x += 655;
    mChStatus = gui.makeJComboBox(x,y,120,18,App.mF9,false,true,this,this,null);
    // Blank entry at index 0 so that index n selects status n in getTableData.
    mChStatus.addItem("");
    for(int i=30;i<36;i++) {
      mChStatus.addItem(getText(i));
    }
    
    x += 130;
    mRemDetails = gui.makeJComboBox(x,y,160,18,App.mF9,false,true,this,this,null);
    // Items for texts 100 to 107; index 0 is a prompt and index 1 means no filter, matching the
    // index minus one passed to showTable.
    for(int i=100;i<108;i++) {
      mRemDetails.addItem(getText(i));
    }
    mRemDetails.setVisible(false);
    
    x = 15;
    y=155;
    mPid = new PersonId(x, y, this, App.mF2, this, 0);
    mPid.setCurTable("njtx_utred");
    
    mEnamnTxt = gui.makeJLabel(iSmartApp.getText(21, mLanguage) + ":",x+=mPid.getWidth() + 5,y,-1,18,App.mF9,false,this,mLabels);
    mEnamn    = gui.makeJTextField(x+=mEnamnTxt.getWidth() + 5,y+1,120,18,App.mF2,false,this,null,mTextFields);
    
    String s = iSmartApp.getText(22, mLanguage) + ":";
    mFnamnTxt = gui.makeJLabel(s,x+=130,y,-1,18,App.mF9,false,this,mLabels);
    mFnamn    = gui.makeJTextField(x+=mFnamnTxt.getWidth() + 5,y+1,100,18,App.mF2,false,this,null,mTextFields);
    
    String s1 = iSmartApp.getText(25, mLanguage) + ":";
    mStatusTxt = gui.makeJLabel(s1,x+=110,y,-1,18,App.mF2,false,this,mLabels);
    mStatus = gui.makeJComboBox(x+=mStatusTxt.getWidth() + 5,y,120,18,App.mF9,false,false,this,this,mComboBoxes);
    for(int i=30; i<36;i++) {
      mStatus.addItem(getText(i));
    }
    // mStatus index is status minus one; "mast" starts at index 1 (status 2), the same default
    // that addUtredning stores.
    mStatus.setSelectedIndex(App.loginData.unit.equals("mast") ? 1 : 0);
    
    String s2 = getText(22) + ":";
    x = 15;
    y+=22;
    mNjurenhTxt = gui.makeJLabel(s2,x,y,-1,16,App.mF2,false,this,mLabels);    
    mNjurenh = gui.makeJComboBox(x += mNjurenhTxt.getWidth() + 5,y,140,17,App.mF2,true,false,this,null,mComboBoxes);
    // Unit names come from the code system list, with a blank first entry so that no unit can be
    // chosen; the combo is editable.
    ArrayList<String> list = CodeSystemPanel.getTextList(CodeSystemPanel.ENHCODES, -1, true);
    mNjurenh.addItem("");
    for(int i=0; i<list.size(); i++) {
      mNjurenh.addItem(list.get(i));
    }
    
    String text = getText(70);
    mExport =  gui.makeJButton(text,x+=150,y,100,16,App.mF9,false,this,this,mButtons);   
    
    String s3 = getText(20) + ":";
    mNefrolTxt = gui.makeJLabel(s3,x+=110,y,-1,18,App.mF9,false,this,mLabels);
    mNefrol    = gui.makeJTextField(x+=mNefrolTxt.getWidth() + 5,y+1,150,18,App.mF2,false,this,null,mTextFields);
    
    x = 15;
    
    y += 35;
    mNTxUtredTab = rasDB.makeJTabbedPane(x,y,800,250, App.mF9, this);
    
    mNTxUtredTab.addTab(getText(10), mPdataPanel = new NTxPdataPanel(this, mNTxUtredTab));
    mNTxUtredTab.addTab(getText(11), mImmunPanel = new NjTxImmunPanel(this, App.PANEL.NTXUTREDN, 115, 5));
    for(int i=0; i<3; i++) {
      mNTxUtredTab.addTab(getText(12+i),null);
    }
    
    // Must be called in this order so the function-test tab gets index 5 and the referral tab
    // index 6.
    makeFunktestGUI();
    makeRemittGUI();
    
    mRegBlock = gui.makeJLabel("",x+670,y - 8,300,18,App.mF2,true,this,null);
    mRegBlock.setHorizontalAlignment(SwingConstants.RIGHT);
    
    // The three buttons sit in a column to the right of the tabbed pane.
    mWebUtred  = gui.makeJButton(getText(21),x+810,y+20,170,16,App.mF9,true,this,this,null);
    mSave      = gui.makeJButton(App.localize(R_string.R.SAVE),x+810,y+40,170,16,App.mF9,true,this,this,null);
    mClear     = gui.makeJButton(iSmartApp.getText(4,""),x+810,y+57,170,16,App.mF9,true,this,this,null);
  }
  
  
  /**
   * Builds the function-test tab: a single-selection date list on the left, with this dialog as
   * its listener, and the FuncTestPanel placed on the same panel at offset 115,5.
   */
  private void makeFunktestGUI() {
    mTabPanel6 = new JPanel();
    mTabPanel6.setSize(1160,670);
    mTabPanel6.setLayout(null);
    
    mFtestDates = new JList<String>(new DefaultListModel<String>());
    modelFtest = (DefaultListModel<String>) mFtestDates.getModel();
    modelFtest.ensureCapacity(1000);
    mFtestDates.setFont(App.mF9);
    mFtestDates.setDragEnabled(false);
    mFtestDates.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    mFtestDates.getSelectionModel().addListSelectionListener(this);
    mFtestDates.setEnabled(true);
    
    gui.makeJPanel(10,5,95,210,null,mTabPanel6,'B').add(new JScrollPane(mFtestDates));   
    mFtestPanel = new FuncTestPanel(this,App.PANEL.NTXUTREDN, mTabPanel6, 115, 5);
    
    mNTxUtredTab.addTab(getText(15), mTabPanel6);
  }
  
  
  /**
   * Builds the referral tab: the referral date combo with an add button, the flag checkboxes and
   * radio pair, the booking row, the invitation documents and the comment area. The checkboxes
   * mirror the stDetails positions written by makeDetailStr.
   */
  private void makeRemittGUI() {
    mTabPanel7 = new JPanel();
    mTabPanel7.setSize(1160,670);
    mTabPanel7.setLayout(null);
    
    int x, y=15;
    mInkTxt = gui.makeJLabel(getText(38),x=25,y,-1,18,App.mF2,false,mTabPanel7,mLabels);
    mInk = gui.makeJComboBox(x+=mInkTxt.getWidth()+5,y,100,18,App.mF9,false,true,mTabPanel7,this,null);
    mAddUtredn = gui.makeJButton(getText(25),x+=mInk.getWidth()+10,y,150,16,App.mF9,false,mTabPanel7,this,null);
    
    x = 25; y += 25;
    mScannad = gui.makeJCheckBox(getText(57),x,y,-1,18,App.mF2,true,mTabPanel7,null,mCheckBoxes);
    mKomplett = gui.makeJCheckBox(getText(58),x+=mScannad.getWidth()+10,y,-1,18,App.mF2,true,mTabPanel7,null,mCheckBoxes);
    mLD = gui.makeJCheckBox(getText(63),x+=mKomplett.getWidth()+10,y,-1,18,App.mF2,true,mTabPanel7,null,mCheckBoxes);
    
    mButtonGroups.add(grSjg = new ButtonGroup());
    x = 25; y += 25;
    String text = getText(55);
    mSjgJA = gui.makeJRadioButton(text,x,y,-1,18,App.mF2,true,grSjg,mTabPanel7,null,mRadioButtons);
    mSjgNO = gui.makeJRadioButton(getText(56),x+=mSjgJA.getWidth()+5,y,-1,18,App.mF2,true,grSjg,mTabPanel7,null,mRadioButtons);
    
    // comment area is placed to the right of the radio buttons
    int commX = x + mSjgNO.getWidth()+15;
    x = 30; y += 25;
    mSetMott = gui.makeJButton("set",x,y,50,16,App.mF9,false,mTabPanel7,this,null);    
    mMottTxt = gui.makeJLabel(getText(40),x+=55,y-1,-1,18,App.mF2,false,mTabPanel7,mLabels);
    mMottTid = gui.makeJLabel("",x+=mMottTxt.getWidth()+5,y-1,120,18,App.mF9,true,mTabPanel7,null);
    
    x = 25; y += 24;
    mKallad = gui.makeJCheckBox(getText(59),x,y,-1,18,App.mF2,true,mTabPanel7,null,mCheckBoxes);
    mKallelseDocs = gui.makeJLabel(getText(151),x+=mKallad.getWidth()+20,y,-1,18,App.mF2,true,mTabPanel7,null);    
    mKallelser = gui.makeJComboBox(x+=mKallelseDocs.getWidth()+5,y,120,18,App.mF9,false,true,mTabPanel7,this,null);
    mKallelser.addItem("");
    // Only one document text (150) exists, after the blank entry.
    for(int i=150; i<151; i++) {
      mKallelser.addItem(getText(i));
    }
    
    mRemKommTxt = gui.makeJLabel(getText(41),commX,15,-1,18,App.mF2,false,mTabPanel7,mLabels);    
    mRemKomm = gui.makeJTextArea(commX,35,300,180,App.mF2,true,mTabPanel7,true,mTextAreas);
    
    String ps = getText(61);
    // The registration label gets an extra suffix when the database is "MA".
    if (App.getDB().equals("MA")) {
      ps += " i PASiS";
    }
    x = 25; y += 30;
    mReg = gui.makeJCheckBox(ps,x,y,-1,18,App.mF2,true,mTabPanel7,null,mCheckBoxes);
    mUndoReg = gui.makeJCheckBox(getText(62),x+=mReg.getWidth() + 10,y,-1,18,App.mF2,true,mTabPanel7,null,mCheckBoxes);
    
    mNTxUtredTab.addTab(getText(16), mTabPanel7);
  }
  
  
  /**
   * Besides the common dimming, adding a referral is never enabled for the "MA" database, and
   * blocking the quality registry needs the ADMIN role. Saving is allowed for the "mast" unit or
   * for records still at status 1 or 2 (curStatus 0 or 1), and never without the transplant select
   * privilege.
   */
  @Override
  protected void dimGUI(boolean dim) {
    super.dimGUI(dim);
    
    mAddUtredn.setEnabled(!dim && !App.getDB().equals("MA"));
    
    mPid.makeActive(false);
    mImmunPanel.dimGUI(dim);
    mMPatient.setEnabled(!dim);
    mMPatBlockRegItem.setEnabled(!dim && Roles.findRoles(Roles.ROLES.ADMIN));
    mFtestPanel.enableLangd(!dim);
    boolean b = false;    
    if (getEnhet().equals("mast")) {
      b = true;
    }
    else if (curStatus<2) {
      b=true;
    }
    if (!App.privileges.maySelect(Privileges.PRIVILEGES.PRIV_NJURTX)) {
      b = false;
    }
    mSave.setEnabled(!dim && b);
  }
  
  
  /**
   * Empties every panel and list and restores the unit-dependent default status, leaving the
   * dialog with no patient shown.
   */
  @Override
  protected void clearGUI() {
    super.clearGUI();
    mPid.clearGUI();
    mImmunPanel.clearGUI();
    mImmunPanel.mHLApanel.clearData();
    ((DefaultListModel) mFtestDates.getModel()).removeAllElements();
    mFtestPanel.clearGUI();
    mFtestPanel.clearTable();
    mFtestPanel.setLangd("");
    mMottTid.setText("");
    mInk.removeAllItems();
    mSave.setEnabled(false);
    mMCopyPnr.setEnabled(false);
    mStatus.setSelectedIndex(App.loginData.unit.equals("mast") ? 1 : 0);
    mPid.makeActive(false);
  }
  
  
  /**
   * Texts are chosen by App.langStr: Swedish for "SWE", English for anything else; an unknown
   * index gives an empty string. Indices 30 to 35 are the six statuses and 100 to 107 the sub-task
   * filters.
   */
  public static String getText(int z) {

    String lang = App.langStr;
    switch (z) {
      case 5: if (lang.equals("SWE")) return "Aktuell patient";
        else return "Current patient";
      case 6: if (lang.equals("SWE")) return "blockera kvalitetsregister";
        else return "block quality registry";
      case 7: if (lang.equals("SWE")) return "kopiera personnummer";
        else return "Copy personal number";
        
      case 10: if (lang.equals("SWE")) return "Personuppgifter";
               else return "Personal data";
      case 11: if (lang.equals("SWE")) return "Immunologi";
        else return "Immunology";
      case 12: if (lang.equals("SWE")) return "Lab-data";
        else return "Lab data";
      case 13: if (lang.equals("SWE")) return "Tandläk/vacc";
        else return "Dentist/vacc";
      case 14: if (lang.equals("SWE")) return "Hjärta-lungor";
        else return "Cor pulm";
        
      case 15: if (lang.equals("SWE")) return "Funktionellt test";
        else return "Functional test";
      case 16: if (lang.equals("SWE")) return "Remittering";
        else return "Referal";
        
      case 20: if (lang.equals("SWE")) return "Ansvarig läk";
        else return "Physician";
        
      case 21: if (lang.equals("SWE")) return "Web instruktioner";
        else return "Web instructions";
        
      case 22: if (lang.equals("SWE")) return "Njurenhet";
        else return "Nephrology department";
        
      case 25: if (lang.equals("SWE")) return "Lägg till ny remiss";
        else return "Add new referral";
        
      case 30: if (lang.equals("SWE")) return "Tp utredning";
        else return "Tx examination";
      case 31: if (lang.equals("SWE")) return "Remitterad";
        else return "asdfghjkil";
      case 32: if (lang.equals("SWE")) return "Väntelista";
        else return "Waiting list";
      case 33: if (lang.equals("SWE")) return "Avvaktan";
        else return "On something";
      case 34: if (lang.equals("SWE")) return "Transplanterad";
        else return "Transplanted";
      case 35: if (lang.equals("SWE")) return "Avskriven";
        else return "Not fghj";
        
      case 38: if (lang.equals("SWE")) return "Remiss inlagd:";
        else return "Referral added:";
      case 40: if (lang.equals("SWE")) return "Bokad mottagningstid:";
        else return "Booked outclinic time:";
      case 41: if (lang.equals("SWE")) return "Kommentarer:";
        else return "Commentary:";
        
      case 49: if (lang.equals("SWE")) return "Bokade oregistrerade";
        else return "Booked not registered";
      case 50: if (lang.equals("SWE")) return " vid uppdateringen";
        else return " while updating";
        
      case 55: if (lang.equals("SWE")) return "Funktionellt test behövs";
        else return "Functional test id needed";
      case 56: if (lang.equals("SWE")) return "behövs inte vid mottagningsbesök";
        else return "is not needed at visit";
      case 57: if (lang.equals("SWE")) return "Scanning klar";
        else return "Scanning ready";
      case 58: if (lang.equals("SWE")) return "Kompletta handlingar";
        else return "Documents in order";
      case 59: if (lang.equals("SWE")) return "Kallelse skickad";
        else return "Invitation sent";
      case 61: if (lang.equals("SWE")) return "Registrerad";
        else return "Registered";
        
      case 62: if (lang.equals("SWE")) return "Avregistrera";
        else return "Unregister";
      case 63: if (lang.equals("SWE")) return "Har LD";
        else return "Has LD";
        
      case 70: if (lang.equals("SWE")) return "Överflytta";
        else return "Transfer";
        
      case 100: if (lang.equals("SWE")) return "<Filtrera att göra>";
        else return "<Filter>";
      case 101: if (lang.equals("SWE")) return "Alla utan filter";
        else return "All without filter";
      case 102: if (lang.equals("SWE")) return "Registrera scanning klar";
        else return "Register scanning ready";
      case 103: if (lang.equals("SWE")) return "Registrera som komplett";
        else return "Register as complete";
      case 104: if (lang.equals("SWE")) return "Värdera funktionellt testbehov";
        else return "Evaluate need for functional test";
      case 105: if (lang.equals("SWE")) return "Redo att boka";
        else return "Ready to be booked";
      case 106: if (lang.equals("SWE")) return "Skicka kallelse";
        else return "Send invitation";
      case 107: if (lang.equals("SWE")) return "Registrering";
        else return "Registration";
        
      case 110: if (lang.equals("SWE")) return "Anmäl tp-lista";
        else return "Add to tx list";
      case 120: if (lang.equals("SWE")) return "Uppdatera status";
        else return "Update status";
      case 121: if (lang.equals("SWE")) return "Uppdaterar utifrån väntelista och transplantionsstatus";
        else return "Updating from waiting list and transplant status";
        
      case 150: if (lang.equals("SWE")) return "Enkel kallelse";
        else return "Simple call";
        
      case 151: if (lang.equals("SWE")) return "Kallelsedokument:";
        else return "Documents:";
        
      default: return "";        
    }
  }
  
  
  /**
   * Routes each button and menu item to its handler; the clear button also forgets the patient and
   * dims every panel.
   */
  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource()==mWebUtred) {
      try {
        Runtime.getRuntime().exec("cmd /c start http://www.healthregion.example/upload/Webbplatser/Sodra%20regionvardsnamnden/transplantation/njur/utredning/remiss_tpbedomn_tp025.pdf");
      }catch (IOException ioe) {};
    }
    else if (e.getSource()==mExport) {
      changeExpEnh();
    }
    else if (e.getSource()==mSetMott) {
      setMottTidp();
    }
    else if (e.getSource()==mSave) {
      saveUtredData();
    }
    else if (e.getSource()==mAddUtredn) {
      addUtredning();
    }
    else if (e.getSource()==mClear) {
      curId="";
      clearGUI();
      dimGUI(true);
      mFtestPanel.dimGUI(true);
      mPid.makeActive(false);
    }
    else if (e.getSource()==mMCopyPnr) {
      copyPnr();
    }
    else if (e.getSource()==mMPatBlockRegItem) {
      // Blocks the quality registry for the patient and reloads so the block notice appears.
      iSmartApp.blockKvalReg(curId,3);
      getData(true);
    }
  }
  
  
  @Override
  public void keyReleased(KeyEvent e) {}
  
  
  /**
   * Ignores events while the selection is still changing; the selected index, possibly -1, is
   * handed to the function-test panel.
   */
  @Override
  public void valueChanged(ListSelectionEvent e) {
    if (e.getSource() == mFtestDates.getSelectionModel()) {
      if (e.getValueIsAdjusting()) {
        return;
      }
      mFtestPanel.showData(mFtestDates.getSelectedIndex());
      return;
    }    
  }

  
  /**
   * Nothing is handled before init finishes or while getData refills mInk, and DESELECTED events
   * are skipped, so each combo change is handled once. Resetting mRemDetails to its prompt lets
   * the same filter be chosen again; the resulting event calls showTable(-1), which returns. A
   * choice in mInk switches curidx to that referral and redraws the record and its HLA data.
   */
  @Override
  public void itemStateChanged(ItemEvent e) {
    if (!isInit||(e.getStateChange()!=ItemEvent.SELECTED)) {
      return;
    }
    
    if (e.getSource()==mChStatus) {
      int z = mChStatus.getSelectedIndex();
      getTableData(mChStatus.getSelectedIndex());
 
      return;
    }    
    else if (e.getSource()==mRemDetails) {
      showTable(mRemDetails.getSelectedIndex()-1);
      mRemDetails.setSelectedIndex(0);
    }
    else if (e.getSource()==mKallelser) {
      getKallelse(mKallelser.getSelectedIndex());
    }
    else if (e.getSource()==mInk) {
      int z = mInk.getSelectedIndex();
      if (z>=0) {
        curidx = z;
        showData();
        mImmunPanel.showData();
        mImmunPanel.mHLApanel.setData(rawHLAdata, curId, curIdStr, "");
      }
    }
  }
}
