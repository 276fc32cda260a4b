package ismart.ldonor;

import ismart.admin.CodeSystemPanel;
import ismart.app.App;
import ismart.app.Menus;
import ismart.base.ExpEnhDialog;
import ismart.base.iSmartApp;
import ismart.base.rasBokningsBok;
import ismart.nrecip.NjTxRecipPanel;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;

import obdeRio.PersonId;
import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasHtmlViewer;
import obdeRio.rasIdDocuments;
import obdeRio.rasPanel;
import obdeRio.rasScrollPane;

import obderio.Privileges;
import obderio.R_string;
import obderio.Roles;
import obderio.db;
import obderio.gui;
import obderio.sql;

public class LDnjure extends rasPanel {
    private static final long serialVersionUID = -2505367993978292980L;

    Timer t;

    public String curId = "";

    /** pnr + namn för aktuell donator */
    public String curIdStr;
    public rasDataDescriptor ddesc;

    int tick = 0;
    public db mExaminsData;
    public db mUppfView3Data;


    boolean _init = false;
    boolean isGuestDB = false;
    boolean showId;
    boolean stepMode = false;
    boolean scValid = false;


    //------- vis GUI ---------
    public JMenu flikMenu;
    public JMenuItem itemPrintAllData;
    public JMenuItem itemBlockReg;
    public JMenuItem xmlItem;

    public JTabbedPane mTab;
    private JPanel panelScandia;

    public PersonId mPid;
    JLabel mEnamnTxt;
    JLabel mFnamnTxt;
    JLabel mUtredEnhTxt;
    JLabel mNefrolTxt;
    JLabel mStatusTxt;
    JLabel mScnrTxt;
    JLabel mIdUser;
    JLabel mBlgrTxt;
    JLabel mVirusTxt1;
    JLabel mVirusTxt2;
    JLabel mVirusTxt3;
    JLabel mVTxt1;
    JLabel mVTxt2;
    JLabel mExpEnhTxt;
    JLabel mVTxt3;
    JLabel mRemDateTxt;
    JLabel mRegBlock;
    JLabel mAvskrivTxt;

    JLabel mAnv;

    JTextField mEnamn;
    JTextField mFnamn;
    JTextField mNefrol;
    JTextField mScnr;
    JTextField mOthFup;

    private JButton mSave;
    private JButton mExpEnh;
    private JButton mScValid;
    private JButton mScReg;
    private JButton mScGetFups;

    private JComboBox<String> mUtredEnhet;
    private JComboBox<String> mStatus;
    JComboBox<String> mAvskriv;

    private JCheckBox mRemitt;
    private JCheckBox mExtDB;

    public LDPersonData mPdataPanel;
    public LDutredPanel mUtredPanel;
    public LDremiss mRemiss;
    public LDuppfoljning mFUP;
    public LDview3 mRemView3Panel;
    public LDview3 mUppfView3Panel;

    LDadmin mLDadminW;

    // scandia...
    LD_yaswa yaswa = null;
    static String remember = "";


    //--------------  construct -----------------
    public LDnjure(JTabbedPane flik) {
      super(0, 0, flik.getWidth(), flik.getHeight(), null, null, 'n', null, flik);
      ddesc = new rasDataDescriptor(new String[] {"PU.dbo.unique_id", "ldonor_bas"}, false);
      ddesc.setOnColHash("PU.dbo.unique_id", "uid", false);
      ddesc.setOnColHash("ldonor_bas", "id", true);
      ddesc.addChildTables(new String[] {"PU.dbo.virusSerologi", 
                                         "PU.dbo.HLAtype", 
                                         "ldonor_remiss", 
                                         "ldonor_uppfoljn", 
                                         "ldonor_view3",
                                         "ldonor_utred",
                                         "examins"});
      ddesc.setChildOrderString("date desc", "PU.dbo.virusSerologi");
      ddesc.getChildDescriptor("ldonor_uppfoljn").setOrderString("date desc");
      ddesc.setAutocorrect_all(true);
      makeGUI();
      t = new Timer(300, e -> doTimeTask());
      t.setInitialDelay(300);
      t.start();
    }


    //-------- framework ----------
    @Override
    public boolean close() {
      if (t != null) t.stop();
      App.mMenus.removeMenuFromBar(flikMenu);
      return true;
    }

    @Override
    public void enter() {
      App.mMenus.addMenuToBar(flikMenu);
      if (t != null) t.restart();
    }

    @Override
    public void leave() {
      if (t != null) t.stop();
      App.mMenus.removeMenuFromBar(flikMenu);
      if (curId.length() == 0) return;
      saveLdData();
    }


    //--------- kontrollera uppdateringar -----------------
    public synchronized void doTimeTask() {
      if (!isVisible() || tick <= 75) {
        tick += 1;
        return;
      }
      tick = 0;
      if (findData("id").length() == 0 || stepMode) return;

      String sndstr = "select a.cc, b.cc, c.uid, c.cc, d.uid, d.cc from " + App.getDB() + ".dbo.ldonor_bas a left join ";
      sndstr   += App.getDB() + ".dbo.ldonor_remiss b on a.id=b.id left join ";
      sndstr   += App.getDB() + ".dbo.ldonor_uppfoljn c on a.id=c.id left join ";
      sndstr   += App.getDB() + ".dbo.ldonor_view3 d on a.id=d.id where a.id=" + findData("id");
      String res = App.sendDatabase(sndstr);
      if (db.gotERROR(res)) return;
      if (res.equals("OK")) return;

      boolean refresh;
      String[] row, data;
      Hashtable<String, String> hash1 = new Hashtable<String, String>(), // c uid-cc
                                hash2 = new Hashtable<String, String>(); // d uid-cc

      refresh = false;
      row = db.splitInRows(res);
      for (int i = 0 ; i < row.length ; i++) {
        data = db.splitRow(row[i]);
        if (data.length > 0 && !findData("cc").equals(data[0])) { getData(); return; } // omstart allt

        if (!refresh && data.length > 1 && !ddesc.findChildData("cc", "ldonor_remiss").equals(data[1]))
            refresh = true;
        if (data.length > 3 && !hash1.containsKey(data[2])) // c
            hash1.put(data[2], data[3]);
        if (data.length > 5 && !hash2.containsKey(data[4])) // d
          hash2.put(data[4], data[5]);
      }
      if (refresh) {
        ddesc.refreshChildData("ldonor_remiss");
        mRemiss.getDataDescriptor();
        mRemiss.showData(false);
      }
      if (checkTable_cc("ldonor_uppfoljn", hash1)) { // c
        ddesc.refreshChildData("ldonor_uppfoljn");
        mFUP.checkDateList();
        mFUP.showData(mFUP.uidStr);
      }
      if (checkTable_cc("ldonor_view3", hash2)) { // d
        ddesc.refreshChildData("ldonor_view3");
      }
      tick++;
    }

    /** true om data uppdaterats, dvs rad borttagen/ny rad eller ändrad cc */
    private boolean checkTable_cc(String table, Hashtable<String, String> hash) {
      rasDataDescriptor child = ddesc.getChildDescriptor(table);
      if (hash.size() != child.countRows()) return true;
      String uid, cc;
      Enumeration<String> keys;
      for (int j = 0 ; j < child.countRows() ; j++) {
        uid = child.findData("uid", j);
        cc = child.findData("cc", j);
        keys = hash.keys();
        while (keys.hasMoreElements()) {
          String key = keys.nextElement();
          if (key.equals(uid)) { // hittat uid, check cc
            if (!hash.get(key).equals(cc)) return true; // uppdaterad rad
            break; // keys
          }
        } // keys
      }
      return false;
    }


    //-------- procedures --------
    public String findData(String col) { return ddesc.findData(col); }


    @Override
    public void idSet(String idStr, boolean recordCreated) {
      idStr = rasDB.removeNonNumbers(idStr);
      if (idStr.length() == 0) return;

      if (recordCreated) {
        String sndstr = "update " + App.getDB() + ".dbo.ldonor_bas set enhKod=" + sqlLiteral(App.loginData.unit);
        sndstr += ",cc=1 where id=" + idStr;
        sndstr = App.sendDatabase(sndstr);
        db.ERROR(sndstr, true, " updating donor data");
      }
      curId = idStr;
      ddesc.setWhereString("id=" + curId);
      getData();
    }


    public void getData() {
      if (!App.privileges.maySelect(Privileges.PRIVILEGES.PRIV_LD)) return; // inte rättighet

      ddesc.setWhereString("id=" + curId);
      ddesc.getData();
      showData();
    }


    //------------------------------------------------------------------------
    public ArrayList<DateScnrList> getFupList444() {
      rasDataDescriptor dd = ddesc.getChildDescriptor("ldonor_uppfoljn");

      ArrayList<DateScnrList> list = new ArrayList<>();
      for (int i = 0 ; i < dd.countRows() ; i++)
        list.add(new DateScnrList(dd.findData("date", i),
                                  dd.findData("sc_row", i),
                                  dd.findData("uid", i)));

      return list;
    }


    @Override
    public void showData() {//--------- data on screen -------------
      curId = findData("id");
      if (curId.length() == 0) return;
      
      itemPrintAllData.setEnabled(Roles.findRoles(Roles.ROLES.ADMIN));
      xmlItem.setEnabled(Roles.findRoles(Roles.ROLES.ADMIN));

      boolean empty = ddesc.countRows() == 0;
      // dölj id för guestDB
      showId = ((!App.mMenus.isSecure()) && (!isGuestDB));
      mPid.setSecure(!showId);
      mPid.setData(findData("birthdate"), findData("code1"), findData("mode"), findData("NRID"), findData("id"));

      yaswa = new LD_yaswa(mPid, this);

      curIdStr = rasDB.removeNonNumbers(mPid.getBirthdate());
      if (showId) curIdStr += "-" + mPid.getCode1() + "   ";

      String ps = "";
      if (!empty) {
        ps = findData("regBlock"); // register, inte utred
        if (ps.length() > 0 && ps.charAt(0) == 'J') ps = iSmartApp.getText(80, "");
        else ps = "";
      }

      String p1 = db.restoreMacString(findData("enamn"));
      if (p1.length() > 1 && !showId) p1 = p1.substring(0,1);
      mEnamn.setText(empty ? "" : p1);
      if (!empty) curIdStr += mEnamn.getText() + ", ";
      p1 = db.restoreMacString(findData("fnamn"));
      if (p1.length() > 1 && !showId) p1 = p1.substring(0,1);
      mFnamn.setText(empty ? "" : p1);
      if(!empty) curIdStr += mFnamn.getText();

      mScnr.setText(empty ? "" : findData("scnr"));
      scValid = findData("scValid").equals("J");
      mScValid.setEnabled(!scValid);
      mUtredEnhet.setSelectedItem(db.restoreMacString(findData("enhet")));
      mUtredEnhet.setEditable(!isGuestDB);
      mNefrol.setText(db.restoreMacString(findData("nefrolog")));

      ps = findData("status");
      int status = ps.length() == 0 ? 0 : Integer.parseInt(ps);
      mStatus.setSelectedIndex(status);
      mExpEnhTxt.setEnabled(status == 6);
      mExpEnh.setEnabled(status == 6);

      ps = findData("enhKod");
      if(ps.equals("mast")) ps = "";
      mExpEnh.setText(ps); // this must be set before mOthFup

      mOthFup.setText(db.restoreMacString(findData("othFup")));
      mOthFup.setEditable(ps.length() == 0);

      ps = findData("externDB");
      mExtDB.setSelected(ps.length() > 0 && ps.charAt(0) == 'J');

      ps = findData("remitterad");
      mRemitt.setSelected(ps.length() > 0 && ps.charAt(0) == 'J');

      ps = findData("avskriven");
      mAvskriv.setSelectedIndex(ps.length() == 0 ? 0 : Integer.parseInt(ps));

      mPdataPanel.showData(isGuestDB);
      mUtredPanel.showData(isGuestDB);
      mRemiss.showData(isGuestDB);
      mFUP.showDataList();

      mAnv.setText(findData("tstamp") + " " + findData("anv"));

      mSave.setEnabled(App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_LD) && !isGuestDB);
      dimGUI(false);
      updAvskriven();
    }


    public void showFup(String date) {
      if (date == null) return;
      mTab.setSelectedIndex(3);
      if (date.startsWith("N")) return;
      mFUP.mDates.setSelectedValue(date, true);
      mFUP.showData(mFUP.mDates.getSelectedIndex());
    }


    //---------- save ---------------
    public void saveLdData() {
      int selectedTab = mTab.getSelectedIndex();

      String sndstr, exestr;
      sndstr  = updateLdData();
      exestr = "";
      if (selectedTab == 2) exestr = mRemiss.saveRemissStr();
      else if (selectedTab == 3) mFUP.saveData();

      if (sndstr.length() == 0 && exestr.length() == 0) return;

      if (!App.saveDialog.askSave(sndstr + exestr)) return;

      if (sndstr.length() > 0) {
        sndstr = "update " + App.getDB() + ".dbo.ldonor_bas set " + sndstr;
        sndstr += ", anv='" + App.getFullUser() + "'";
        sndstr += ",tstamp=(select getdate()),cc=cc+1";
        sndstr += " where id=" + curId + ";";
      }

      sndstr += exestr;
      String res = App.sendDatabase(sndstr);
      if (db.gotERROR(res)) return;
      getData();

  }


    public String updateLdData() {
      String sndstr = "";

      if (!App.mMenus.isSecure()) {
        sndstr = sql.updSQLstr_str(sndstr, "enamn", findData("enamn"), db.adjustMacString(rasDB.JTextField_getText(mEnamn, 32)));
        sndstr = sql.updSQLstr_str(sndstr, "fnamn", findData("fnamn"), db.adjustMacString(rasDB.JTextField_getText(mFnamn, 32)));
      }

      String ps = db.removeNonNumbers(mScnr.getText());
      if (ps.length() > 12) {
        db.message("Scandianumret är för långt max 12 siffror");
        mScnr.setText("");
        mScnr.requestFocusInWindow();
        return "";
      }
      sndstr = sql.updSQLstr_str(sndstr, "scnr", findData("scnr"), ps);

      sndstr = sql.updSQLstr_str(sndstr, "enhet", findData("enhet"), db.adjustMacString(rasDB.JComboBox_getText(mUtredEnhet, 32)));
      sndstr = sql.updSQLstr_str(sndstr, "nefrolog", findData("nefrolog"), db.adjustMacString(rasDB.JTextField_getText(mNefrol, 32)));


      sndstr = sql.updSQLstr_str(sndstr, "othFup", findData("othFup"), db.adjustMacString(mOthFup.getText()));


      ps = mExtDB.isSelected() ? "J" : "";
      sndstr = sql.updSQLstr_str(sndstr, "externDB", findData("externDB"), ps);

      int z =  mStatus.getSelectedIndex();
      sndstr = sql.updSQLstr_int(sndstr, "status", findData("status"), z == 0 ? findData("status") : String.valueOf(z));

      z =  mAvskriv.getSelectedIndex();
      sndstr = sql.updSQLstr_int(sndstr, "avskriven", findData("avskriven"), z == 0 ? findData("avskriven") : String.valueOf(z));

      ps = mRemitt.isSelected() ? "J" : "";
      sndstr = sql.updSQLstr_str(sndstr, "remitterad", findData("remitterad"), ps);

      sndstr = mPdataPanel.updateData(sndstr);
      sndstr = mUtredPanel.updateLDutredData(sndstr);
      return sndstr;
    }


    /** kontaktinfo adr - mob - hem - arb separeras med chr(1). */
    private static String[] extractKontaktInfo(String s) {
      String[] retur = {"", "", "", ""};

      s = db.restoreMacString(s);

      int z, z2;

      z = s.indexOf("Adr:");
      if (z != -1) {
        z2 = s.indexOf((char)1, z);
        if (z2 > 0) retur[0] = s.substring(z+4, z2);
      }
      z = s.indexOf("Mob:");
      if (z != -1) {
        z2 = s.indexOf((char)1, z);
        if (z2 > 0) retur[1] = s.substring(z+4, z2);
      }
      z = s.indexOf("Hem:");
      if (z != -1) {
        z2 = s.indexOf((char)1, z);
        if (z2 > 0) retur[2] = s.substring(z+4, z2);
      }
      z = s.indexOf("Arb:");
      if (z != -1) {
        z2 = s.indexOf((char)1, z);
        if (z2 > 0) retur[3] = s.substring(z+4, z2);
      }

      return retur;
    }


    private void changeExpEnh() {
      ExpEnhDialog dd = new ExpEnhDialog(App.loginData.language);
      String ps = dd.getData();
      if (ps.equals("CLOSE")) return;

      boolean empty = ps.length() == 0;
      String s = "update " + App.getDB() + ".dbo.ldonor_bas set enhKod=";
      s+= empty ? "null" : sqlLiteral(ps);
      if (!empty) s += ",othFup=null";
      s += ",cc=cc+1 where id=" + curId;

      String res = App.sendDatabase(s);
      if (db.gotERROR(res)) return;
      getData();
    }


    /** SQL string literal with embedded single quotes doubled. */
    private static String sqlLiteral(String s) {
      return "'" + s.replace("'", "''") + "'";
    }


    /** ex: extractSpecText("Intradural blödning: ", specText) */
    public static String extractSpecText(String label, String s) {
      int z = s.indexOf(label);
      if (z == -1) return "";

      z += label.length();
      int z2 = s.indexOf(';', z);
      if (z2 == -1) return s.substring(z);
      return s.substring(z, z2);
    }


    //-------- gui ---------------------------
    @Override
    public void makeGUI() {
      super.makeGUI();
      Font f9 = App.mF9;

      //------------ meny --------------
      flikMenu = new JMenu(getText(1));
      flikMenu.setFont(App.mF9);

      itemPrintAllData = Menus.makeMenuItem(NjTxRecipPanel.getText(59), false, flikMenu, this);
      itemPrintAllData.addActionListener(e -> printAllData());
      xmlItem = Menus.makeMenuItem(App.localize("print_xml").toLowerCase(), false, flikMenu, null);
      xmlItem.addActionListener(e -> printXml());
      itemBlockReg = Menus.makeMenuItem(getText(18), false, flikMenu, this);

      //------------ överst ---------------
      setLayout(null);
      int x=15,y=15;

      mPid = new PersonId(x,y, this, App.mF2, this, 0);
      mPid.setCurTable("ldonor_bas");
      mPid.setDatabase(App.getDB());
      mEnamnTxt = gui.makeJLabel(iSmartApp.getText(21,"") + ":", x += mPid.getWidth()+10, y, -1, 18, f9, false, this, mLabels);
      mEnamn   = gui.makeJTextField(x += mEnamnTxt.getWidth()+5, y+1, 120, 18, f9, false, this, null, mTextFields);
      mFnamnTxt = gui.makeJLabel(iSmartApp.getText(22,"") + ":", x += 130, y, -1, 18, f9, false, this, mLabels);
      mFnamn   = gui.makeJTextField(x += mFnamnTxt.getWidth()+5, y+1, 100, 18, f9, false, this, null, mTextFields);

      makeGUI_scandia(x + mFnamn.getWidth()+10, y-6);

      mUtredEnhTxt = gui.makeJLabel(getText(22) + ":", x = 15, y += 25, -1, 18, f9, false, this, mLabels);
      mUtredEnhet    = gui.makeJComboBox(x += mUtredEnhTxt.getWidth()+5, y + 1, 150, 17, f9, true, false, this, this, mComboBoxes);

      ArrayList<String> list = CodeSystemPanel.getTextList(CodeSystemPanel.NJURENHET, -1, true); // enh som har njur inkl kodade
      mUtredEnhet.addItem("");
      mUtredEnhet.setMaximumRowCount(30);
      for (int i = 0 ; i < list.size() ; i++) mUtredEnhet.addItem(list.get(i));

      mNefrolTxt = gui.makeJLabel(getText(24) + ":", x += 160, y, -1, 18, f9, false, this, mLabels);
      mNefrol  = gui.makeJTextField(x += mNefrolTxt.getWidth()+5, y + 1, 150, 18, f9, false, this, null, mTextFields);

      mRemitt = gui.makeJCheckBox(getText(42), x += 160, y, -1, 18, f9, false, this, null, mCheckBoxes);

      mStatusTxt = gui.makeJLabel(getText(25) + ":", x = 15, y += 25, -1, 18, f9, false, this, mLabels);
      mStatus = gui.makeJComboBox(x += mStatusTxt.getWidth() + 5, y + 1, 150, 18, f9, false, false, this, this, mComboBoxes);
      mStatus.addItem("");
      for (int i = 0 ; i < 6 ; i++) mStatus.addItem(getText(110 + i));
      mStatus.addActionListener(e -> {
        if(isGuestDB) { // pga låsa
          String ps = findData("status");
          boolean b = _init;
          _init = false;
          mStatus.setSelectedIndex(ps.length() == 0 ? 0 : Integer.parseInt(ps));
          _init = b;
        } else updAvskriven();
    } );
      mAvskrivTxt = gui.makeJLabel(getText(90) + ":", x += 160, y, -1, 18, f9, false, this, mLabels);
      mAvskriv = gui.makeJComboBox(x += mAvskrivTxt.getWidth()+5, y + 1, 200, 18, f9, false, false, this, this, mComboBoxes);
      mAvskriv.addItem("");
      for (int i = 0 ; i < 6 ; i++) mAvskriv.addItem(getText(200 + i));

      mExpEnhTxt = gui.makeJLabel(getText(222) + ":", x += mAvskriv.getWidth()+20, y, -1, 18, f9, false, this, mLabels);
      mExpEnh = gui.makeJButton("", x += mExpEnhTxt.getWidth()+5, y+1, 65, 16, f9, false, this, null, mButtons);
      mExpEnh.setToolTipText(getText(140));
      mExpEnh.addActionListener(e -> changeExpEnh());

      mOthFup = gui.makeJTextField(x += mExpEnh.getWidth()+5, y + 1, 150, 18, f9, false, this, null, null);
      mOthFup.setVisible(App.loginData.unit.equals("mast")); 

      mExtDB = gui.makeJCheckBox(getText(43) + App.getDB(), x = 15, y += 30, -1, 18, f9, false, this, null, mCheckBoxes);

      //----------- fliken ------------------
      mTab = rasDB.makeJTabbedPane(x = 15, y += 25, 1220, 590, f9, this);

      x = mTab.getX() + mTab.getWidth() - 81;
      y = mTab.getY() - 18;
      mSave = gui.makeJButton(App.localize(R_string.R.SAVE), x, y, 80, 16, f9,  false, this, null, null);
      mSave.addActionListener(e -> saveLdData());

      // skuggtext
      x = mSave.getX() + mSave.getWidth()-300;
      y +=16;
      mAnv = gui.makeJLabel("", x, y, 300, 16, f9, false, this, null);
      mAnv.setHorizontalAlignment(SwingConstants.RIGHT);

      mTab.addTab(getText(11), new LDPersonData(this));
      mTab.addTab(getText(12), mUtredPanel = new LDutredPanel(this));
      mTab.addTab(getText(13), mRemiss = new LDremiss(this));
      mTab.addTab(getText(15), mFUP = new LDuppfoljning(this));

      clearGUI();
      dimGUI(false);
      mAppTab.addTab(getText(1), null, new rasScrollPane(this), ""); // the last one
      App.AppTabSetLast();
      setVisible(true);

      mPid.setPRIVILEGES(App.privileges.maySelect(Privileges.PRIVILEGES.PRIV_LD), App.privileges.mayInsert(Privileges.PRIVILEGES.PRIV_LD));
      mPid.makeActive(true);
      _init = true;
    }


    private void updAvskriven() {
      if (!_init) return;

      String s = (String) mStatus.getSelectedItem();
      boolean _b = s.equals(getText(114));

      // check if prev status 5, means possible STEP part
      if (!_b && findData("status").equals("5")) {

        if (findData("STEPacc").equals("J") && findData("avskriven").equals("3")) {
          if (JOptionPane.showConfirmDialog(this,getText(240), getText(241), JOptionPane.YES_NO_OPTION) == 1) {
            mStatus.setSelectedIndex(5);
            return;
          }
        }
        mAvskriv.setSelectedIndex(0);
      }

      mAvskrivTxt.setEnabled(_b);
      mAvskriv.setEnabled(_b);
    }


    public static String testHLAlocus(Hashtable<String, String> hladata, String locus1, String locus2) {
      String retur = "";
      String s1 = hladata.containsKey(locus1) ? hladata.get(locus1) : "";
      String s2 = hladata.containsKey(locus2) ? hladata.get(locus2) : "";
      if (s1.length() == 0 && s2.length() == 0) retur += "    HLA-" + locus1.substring(0, locus1.length()-1) + " saknas\n";
      if (s1.length() > 0 && s1.length() < 4) retur += "    HLA-" + locus1 + " endast 2 positioner\n";
      if (s2.length() > 0 && s2.length() < 4) retur += "    HLA-" + locus2 + " endast 2 positioner\n";
      return retur;
    }


    // scandia panel

    private void makeGUI_scandia(int x, int y) {
      Font mF1 = App.mF10;
      Font mF2 = App.mF9;

      TitledBorder bord = BorderFactory.createTitledBorder("Scandiatransplant");
      bord.setTitleFont(mF1);
      panelScandia = gui.makeJPanel(x, y, 0, 0, bord, this, 'n');

      x = 10; y = 18; // panelens kordinater
      mScnrTxt = gui.makeJLabel("Scandianr:", x, y, -1, 16, mF1, false, panelScandia, mLabels);
      mScnr = gui.makeJTextField(x += mScnrTxt.getWidth()+5, y, 75, 18, mF2, false, panelScandia, null, mTextFields);

      mScValid = gui.makeJButton(getText(16), x += mScnr.getWidth()+10, y + 1, 100, 16, mF2, false, panelScandia, null, null);
      mScValid.addActionListener(e -> scandia_validate());

      mScReg = gui.makeJButton("Reg", x += mScValid.getWidth()+25, y+1, 70, 16, mF2, false, panelScandia, null, null);
      mScReg.addActionListener(e -> registerScandia());

      mScGetFups = gui.makeJButton("Fups", x += mScReg.getWidth()+5, y+1, 70, 16, mF2, false, panelScandia, null, null);
      mScGetFups.addActionListener(e -> scandia_getFups());

      panelScandia.setSize(x + 80, 44);
      panelScandia.setEnabled(false);
      add(panelScandia);
    }


    public boolean isScandiaValid() { return findData("scValid").equals("J"); }


    private void scandia_validate() { yaswa.validate(findData("scnr")); }


    private void registerScandia() {
    }


    /** Hämtar uppföljningar från Scandia via yaswa. */
    private void scandia_getFups() {
      LdFupRecord rec = new LdFupRecord(findData("scnr"), findData("id"), findData("cc"), findData("date"),
                                        findData("sc_cc"), findData("sc_row"), findData("uid"));
      rec.setFupList(null, mFUP.mDateScnrList);

      yaswa.getFups(mScnr.getText(), rec);
    }


    // -------- dim/undim ----------
    @Override
    public void dimGUI(boolean dim) {
      if (!_init) return;

      super.dimGUI(!dim);
      boolean edit = (!dim) && (!isGuestDB);
      mPid.makeActive(dim);

      panelScandia.setEnabled(!dim);
      mScnr.setEditable(edit && !isScandiaValid());
      mScValid.setEnabled(edit && !isScandiaValid());
      mScReg.setEnabled(edit && App.loginData.user.equals("100001"));
      mScGetFups.setEnabled(edit && (App.loginData.user.equals("100001") || App.loginData.user.equals("100002") || App.loginData.user.equals("100003")));

      mPdataPanel.dimGUI(dim);
      mUtredPanel.dimGUI(dim);

      // testservern
      if (iSmartApp.getSQLserver().equals("Test SSL")) mScGetFups.setEnabled(edit);

      if (mExtDB.isSelected()) {
        mExpEnhTxt.setEnabled(false);
        mExpEnh.setEnabled(false); // knapp för expert enhet
        mOthFup.setEnabled(false); // fri text
      }
    }


    // all data för donatorn som xml, sparas till fil och visas
    public void printXml() {
      String mDb = (App.getDB().equals("AD") || App.getDB().equals("PU")) ? null : App.getDB();
      String s = "<?xml version=\"1.0\" encoding=\"ISO8859-1\"?>";
      s += "<DATA>";
      s += rasDataDescriptor.print("PU.dbo.unique_id", ddesc, false, false);
      s += rasDataDescriptor.print("ldonor_bas", ddesc, false, false);
      s += rasDataDescriptor.print("PU.dbo.HLAtype", ddesc, true, false);
      s += rasDataDescriptor.print("PU.dbo.virusSerologi", ddesc, true, false);
      s += rasDataDescriptor.print("ldonor_remiss", ddesc, true, false);
      s += rasDataDescriptor.print("ldonor_uppfoljn", ddesc, true, false);
      s += rasDataDescriptor.print("ldonor_view3", ddesc, true, false);
      s += rasDataDescriptor.print("ldonor_utred", ddesc, true, false);
      s += rasDataDescriptor.print("examins", ddesc, true, false);
      ArrayList<String> exclude = new ArrayList<>();
      exclude.add("content");
      s += rasDataDescriptor.print("PU", "general_docs", curId, exclude); // idnr
      if (mDb != null) s += rasDataDescriptor.print(mDb, "general_docs", curId, exclude); // idnr
      s += "</DATA>";

      App.file_saveAs("LD" + ddesc.findData("id") + ".xml", s, true);
      App.showTempFile(s, "xml");

      ArrayList<String> dbs = new ArrayList<>();
      dbs.add("PU");
      dbs.add(App.getDB());
      rasIdDocuments.countNumberDocuments(ddesc.findData("id"), dbs);
    }

    static Hashtable<String, String> translate = null;


    public static Hashtable<String, String> getTranslateHash(String s) {
      if (translate == null) {
        translate = new Hashtable<>();
        translate.put(App.getDB() + ".dbo.ldonor_bas", "LEVANDE NJURDONATOR");
        App.addStandardTranslate(translate);

        translate.put("enhet", "UTREDANDE ENHET");
        translate.put("fnamn", "FÖRNAMN");
        translate.put("enamn", "EFTERNAMN");
        translate.put("blgr", "BLODGRUPP");
        translate.put("scnr", "DONORNUMBER I YASWA");
        translate.put("scValid", "KOPPLAD TILL YASWA");
        translate.put("enhKod", "KOD UPPFÖLJNINGSENHET");
        translate.put("kompltyp", "KOMPLIKATIONSTYP");
        translate.put("kontakt", "KONTAKTINFO");
        translate.put("slakt", "RELATION TILL RECIPIENT");
        translate.put("rec_pnr", "RECIPIENTENS PERSONNUMMER");
        translate.put("rec_namn", "RECIPIENTENS NAMN");
        translate.put("rec_nefrolog", "RECIPIENTENS NEFROLOG");
        translate.put("rec_enhet", "RECIPIENTENS NJURENHET");
        translate.put("rec_klar", "RECIPIENTENS UTREDNING KLAR");
        translate.put("dead", "AVLIDEN");
        translate.put("ddate", "AVLIDEN DATUM");
        translate.put("avskriven", "AVSKRIVEN SOM NJURDONATOR");
        translate.put("lost", "FÖRLORAD FÖR UPPFÖLJNING");
        translate.put("lostdate", "FÖRLORAD FÖR UPPFÖLJNING DATUM");
        translate.put("mott_dat", "MOTTAGNING DATUM");
        translate.put("mott_tidp", "MOTTAGNING TIDPUNKT");
        translate.put("mott_uid", "MOTTAGNING UNIKT ID-NUMMER");
        translate.put("nefrolog", "NEFROLOG");
        translate.put("text", "FRI TEXT");
        translate.put("externDB", "TILLHÖR EXTERN DATABAS");
        translate.put("utskr_dat", "UTSKRIVNINGSDATUM");
        translate.put("remitterad", "REMITTERAD");
        translate.put("op_dat", "OPERATIONSDATUM");
        translate.put("optyp", "OPERATIONSTYP");
        translate.put("opsida", "OPERATIONSSIDA");
        translate.put("art", "ARTÄRER");
        translate.put("noart", "ANTAL ARTÄRER");
        translate.put("art_x", "ARTÄRINFO");
        translate.put("antid", "ANESTESITID (MIN)");
        translate.put("optid", "OPERATIONSTID (MIN)");
        translate.put("opkompl", "OPERATIONSKOMPLIKATION");
        translate.put("opkonv", "KONVERTERAD TILL ÖPPEN OPERATION");
        translate.put("opkonv_text", "TEXT KONVERTERING");
        translate.put("komplTyp", "TYP AV OPERATIONSKOMPLIKATION");
        translate.put("specText", "SPECIFIKATION AV KOMPLIKATION");
        translate.put("blodenh", "ANTAL BLODTRANSFUSIONER");
        translate.put("kasserad", "NJURE KASSERAD");
        translate.put("Hb_0", "B-HEMOGLOBIN PREOPERATIVT");
        translate.put("Hb_1v", "B-HEMOGLOBIN EN VECKA POSTOP");
        translate.put("Hb_1m", "B-HEMOGLOBIN EN MÅNAD POSTOP");
        translate.put("krea_0", "S-KREATININ PREOPERATIVT");
        translate.put("krea_1v", "S-KREATININ EN VECKA POSTOP");
        translate.put("krea_1m", "S-KREATININ EN MÅNAD POSTOP");
        translate.put("GFR", "GLOMERULÄR FILTRATION PREOPERATIVT");
        translate.put("STEPinfo", "STEP INFORMATION GIVEN");
        translate.put("STEPacc", "ACCEPTERAT ATT DELTA I STEP");
        translate.put("STEPrid", "ID-NUMMER STEP-RECIPIENT");
        translate.put("STEPcc", "RÄKNARE STEP");
        translate.put("offSTEP", "TILLFÄLLIGT AV STEP-LISTAN");
        translate.put("txid", "ID-NUMMER RECIPIENT");
        translate.put("txno", "TX-NUMMER RECIPIENT");
        translate.put("lakbes1", "LÄKARBESÖK 1 TIDPUNKT");
        translate.put("lakbes1_klar", "LÄKARBESÖK 1 KLART");
        translate.put("lakbes2", "LÄKARBESÖK 2 TIDPUNKT");
        translate.put("lakbes2_klar", "LÄKARBESÖK 2 KLART");
        translate.put("kurator", "KURATORSBESÖK TIDPUNKT");
        translate.put("kurator_klar", "KURATORSBESÖK KLART");
        translate.put("kurator_str", "KURATORS BEDÖMNING");
        translate.put("letterrecdr", "BREV TILL RECIPIENTENS NEFROLOG TIDPUNKT");
        translate.put("letterrecdr_klar", "BREV TILL RECIPIENTENS NEFROLOG KLART");
        translate.put("prov_blgr", "BLODGRUPPERING TAGEN");
        translate.put("prov_rutin", "RUTINPROVER TAGNA");
        translate.put("prov_koag", "KOAGULATIONSSTATUS SKICKAT");
        translate.put("othFup", "ANNAN UPPFÖLJNINGSENHET");
        translate.put("ctangio", "UNIKT ID-NUMMER FÖR CT ANGIOGRAFI");
        translate.put("uljnjur", "UNIKT ID-NUMMER FÖR ULTTRALJUD NJURAR");
        translate.put("rtgpulm", "UNIKT ID-NUMMER FÖR LUNGRÖNTGEN");
        translate.put("arbekg", "UNIKT ID-NUMMER FÖR CT ANGIOGRAFI");
        translate.put("ukg", "UNIKT ID-NUMMER FÖR ULTRAKARDIOGRAFI");
        translate.put("myokardscint", "UNIKT ID-NUMMER FÖR MYOKARDSCINT");
        translate.put("glcbelast", "UNIKT ID-NUMMER FÖR GLUKOSBELASTNING");
        translate.put("xexam1", "UNIKT ID-NUMMER FÖR ANNAN UNDERSÖKNING 1");
        translate.put("xexam2", "UNIKT ID-NUMMER FÖR ANNAN UNDERSÖKNING 2");
      }
      return translate;
    }


    public static String printConvert(String colname, String data) {
      if(data.length() == 0) return data;

      if (colname.equals("scValid") ||
          colname.equals("offSTEP") ||
          colname.equals("rec_klar") ||
          colname.equals("opkompl") ||
          colname.equals("kasserad") ||
          colname.equals("lakbes1_klar") ||
          colname.equals("lakbes2_klar") ||
          colname.equals("kurator_klar") ||
          colname.equals("letterrecdr_klar") ||
          colname.equals("prov_blgr") ||
          colname.equals("prov_rutin") ||
          colname.equals("prov_koag") ||
          colname.equals("STEPinfo") ||
          colname.equals("STEPacc") ||
          colname.equals("offSTEP"))                    data += " [=" + data.replace("J","Ja").replace("Y","Ja").replace("N","Nej") + "]";
      else if (colname.equals("status")) {
        int x = Integer.parseInt(db.removeNonNumbers(data));
        data += " [=" + getText(109+x) + "]";
      }
      else if (colname.equals("optyp")) {
        int x = Integer.parseInt(db.removeNonNumbers(data));
        data += " [=" + getText(37+x) + "]";
      }
      else if (colname.equals("opsida"))            data += " [=" + data.replace("V","Vänster").replace("H","Höger") + "]";
      else if (colname.equals("art")) {
        remember = data;
        data += " [=" +                  data.replace("S","Singelartär").replace("M","Multipla artärer") + "]";
      }
      else if (colname.equals("art_x")) {
        String ps ="";
        if (data.startsWith("J")) {
          if       (remember.equals("S")) ps = getText(51);
          else if  (remember.equals("M")) ps = getText(53);
        }
        data += " [=" + ps + "]";
        remember = "";
      }
      else if (colname.equals("kompltyp")) {
        String ps ="";
        for (int i = 0 ; i < data.length() ; i++)
          if (data.charAt(i) == 'J') ps += getText(60+i) + " ";
        ps=ps.replace(" Enh:","").replace(" Kasserad?","");
        data += " [=" + ps.trim() + "]";
        remember = "";
      }
      else if (colname.equals("kontakt")) { // fälten Adr, Mob, Hem, Arb separerade med chr(1)
        data = data.replace("\u0001", "\\1");
        data += " [=" + data.replace("\\1"," ").replace("Adr", "Adress").replace("Mob", "Mobiltel").replace("Hem", "Hemtel").replace("Arb","Arbetstel").replace("#","").trim() + "]";
      }
      else if (colname.equals("kurator_str")) {
        String ps ="";
        if (data.length() > 0 && data.charAt(0) == 'J') ps += LDutredPanel.getText(25) + " ";
        if (data.length() > 1 && data.charAt(1) == 'J') ps += LDutredPanel.getText(28) + " ";
        if (data.length() > 2 && data.charAt(2) == 'J') ps += LDutredPanel.getText(27) + " ";
        if (data.length() > 3) {
          ps+= LDutredPanel.getText(30);
          if      (data.charAt(3) == 'P') ps += LDutredPanel.getText(33) + " ";
          else if (data.charAt(3) == 'H') ps += LDutredPanel.getText(32) + " ";
          else if (data.charAt(3) == 'N') ps += LDutredPanel.getText(31) + " ";
          else if (data.charAt(3) == 'O') ps += LDutredPanel.getText(34) + " ";
        }
        data += " [=" + ps.trim() + "]";
      }

      return data;
    }


    public void printAllData() {
      String txt = "<!DOCTYPE html><html><body>";

      txt += rasHtmlViewer.addStringForPrinting2("Personnummer:", db.removeNonNumbers(ddesc.findData("birthdate")) + "-" + ddesc.findData("code1"), false, 3);
      txt += rasHtmlViewer.addStringForPrinting2("Namn:", db.restoreMacString(ddesc.findData("enamn")) + ", " + db.restoreMacString(ddesc.findData("fnamn")), false, 3);
      txt += rasHtmlViewer.addStringForPrinting2("Idnr:", ddesc.findData("id"), false, 3);
      txt += rasHtmlViewer.addStringForPrinting2("Scandianummer:", ddesc.findData("scnr"), false, 2);
      String ps = ddesc.findData("blgr");
      txt += rasHtmlViewer.addStringForPrinting2("Blodgrupp: ", ps, false, 3);
      ps = ddesc.findData("status");
      if (ps.length() > 0) ps = getText(Integer.parseInt(ps) + 109);
      txt += rasHtmlViewer.addStringForPrinting2("Status:", ps, false, 3);
      ps = ddesc.findData("avskriven");
      if (ps.length() > 0) {
        ps = getText(Integer.parseInt(ps) + 199);
        txt += rasHtmlViewer.addStringForPrinting2("Orsak avskriven:", ps, false, 3);
      }
      ps = ddesc.findData("dead");
      if (ps.length() > 0 && ps.charAt(0) == 'J')
        txt += rasHtmlViewer.addStringForPrinting2("Avliden: ", ddesc.findData("ddate"), false, 3);
      ps = ddesc.findData("lost");
      if (ps.length() > 0 && ps.charAt(0) == 'J')
        txt += rasHtmlViewer.addStringForPrinting2("Förlorad för uppföljning: ", ddesc.findData("lostDate"), false, 3);

      txt += rasHtmlViewer.addNewrowForPrinting();
      ps = db.restoreMacString(ddesc.findData("enhet"));
      if (ps.length() > 0) txt += rasHtmlViewer.addStringForPrinting2(getText(22) + ":", ps, false, 3);
      ps = db.restoreMacString(ddesc.findData("nefrolog"));
      if (ps.length() > 0) txt += rasHtmlViewer.addStringForPrinting2(getText(24) + ":", ps, false, 2);

      ps = db.restoreMacString(ddesc.findData("kontakt"));
      if (ps.length() > 0) {
        String[] kdata = extractKontaktInfo(ps);
        ps = "";
        for (int i = 0 ; i < 4 ; i++)
          if (kdata[i].length() > 0) ps += getText(211+i) + ": " + kdata[i] + "  ";
        txt += rasHtmlViewer.addStringForPrinting2(getText(210) + ":", ps, false, 2);
      }

      ps = "";
      String p1 = ddesc.findData("STEPinfo");
      if (p1.length() > 0 && p1.charAt(0) == 'J') ps += getText(92) + " ";
      p1 = ddesc.findData("STEPacc");
      if (p1.length() > 0 && p1.charAt(0) == 'J') ps += getText(93) + " ";
      p1 = ddesc.findData("STEPrid");
      if (p1.length() > 0) ps += " Kopplad till: " + p1;
      if (ps.length() > 0) txt += rasHtmlViewer.addStringForPrinting2("STEP-data: ", ps, false, 2);

      ps = ddesc.findData("rec_pnr") + " " + db.restoreMacString(ddesc.findData("rec_namn"));
      ps += "  [" + db.restoreMacString(ddesc.findData("slakt")) + "]";
      p1 = db.restoreMacString(ddesc.findData("rec_nefrolog"));
      if (p1.length() > 0) ps += "  " + getText(24) + ": "+ p1; // recipientens nefrolog
      p1 = db.restoreMacString(ddesc.findData("rec_enhet"));
      if (p1.length() > 0) ps += "  Njurenhet: " + p1;
      p1 = ddesc.findData("rec_klar");
      if (p1.length() > 0 && p1.charAt(0) == 'J') ps += "  KLAR FÖR TX";
      txt += rasHtmlViewer.addStringForPrinting2(getText(26) + ": ", ps, false, 2);

      ps = ddesc.findData("mott_dat");
      ps = db.formatDate(ps, 1);
      p1 = ddesc.findData("mott_tidp");
      if (p1.length() > 16) p1 = p1.substring(0, 16);
      if (ps.length() > 0) ps += " " + p1;
      else ps = p1;
      p1 = ddesc.findData("remitterad");
      if (p1.length() > 0 && p1.charAt(0) == 'J') ps += "  Remitterad";
      txt += rasHtmlViewer.addStringForPrinting2("Mottagningstid: ", ps, false, 2);

      ps = ddesc.findData("mott_uid");
      if (ps.length() > 0) txt += "<B>Bokningsdata: </B>"+ rasBokningsBok.printAllData(ps);

      // op.
      ps = ddesc.findData("op_dat");
      if (ps.length() > 0)
        ps = db.formatDate(ps, 1);
      ps = getText(23) + ": " + ps;
      p1 = ddesc.findData("optyp");
      if (p1.length() > 0) ps += " " + getText(37 + Integer.parseInt(p1));
      p1 = ddesc.findData("opsida");
      if (p1.length() > 0 && p1.charAt(0) == 'V') ps += " vänster sida";
      else if (p1.length() > 0 && p1.charAt(0) == 'H') ps += " höger sida";
      p1 = ddesc.findData("utskr_dat");
      if (p1.length() > 0) {
        p1 = db.formatDate(p1, 1);
        ps = ps + "  " + getText(57) + ": " + p1;
      }
      txt += rasHtmlViewer.addStringForPrinting2(getText(10) + ":", ps, false, 2);

      ps = ddesc.findData("art");
      if (ps.length() > 0) {
        char c = ps.charAt(0);
        p1 = ddesc.findData("art_x");
        if (c == 'S') {
          ps = getText(49);
          if (p1.length() > 0 && p1.charAt(0) == 'J') ps += " [" + getText(51) + "]";
        }
        else if (c == 'M') {
          ps = getText(50) + " n=" + ddesc.findData("noart");
          if (p1.length() > 0 && p1.charAt(0) == 'J') ps += " [" + getText(53) + "]";
        }
      }
      txt += rasHtmlViewer.addStringForPrinting2(getText(48) + ":", ps, false, 2);

      // perop. compl
      ps = ddesc.findData("opkompl");
      if (ps.length() > 0 && ps.charAt(0) == 'J') ps = "Ja";
      else if (ps.length() > 0 && ps.charAt(0) == 'N') ps = "Nej";
      p1 = ddesc.findData("kompltyp");
      if (p1.length() > 0) {
        ps += " <font size=3>[ ";
        if (p1.charAt(0) == 'J') ps += getText(60) + ddesc.findData("blodenh") + " ";
        if (p1.length() > 1 && p1.charAt(1) == 'J') ps += getText(61) + " ";
        if (p1.length() > 2 && p1.charAt(2) == 'J') ps += getText(62) + " ";
        if (p1.length() > 3 && p1.charAt(3) == 'J') ps += getText(63) + " ";
        if (p1.length() > 4 && p1.charAt(4) == 'J') ps += getText(64).substring(0, getText(64).length()-1) + ": " + ddesc.findData("kasserad") + " ";
        if (p1.length() > 5 && p1.charAt(5) == 'J') ps += getText(65) + " ";
        ps += "]</font>";
      }
      txt += rasHtmlViewer.addTabForPrinting(1) + rasHtmlViewer.addStringForPrinting2(
               getText(54).substring(0, getText(54).length()-1) + ":", ps, false, 2);
      ps = ddesc.findData("optid");
      if (ps.length() > 0)
        txt += rasHtmlViewer.addTabForPrinting(1) + rasHtmlViewer.addStringForPrinting2(getText(55) + ":", ps, false, 3);
      ps = ddesc.findData("antid");
      if (ps.length() > 0)
        txt += rasHtmlViewer.addTabForPrinting(1) + rasHtmlViewer.addStringForPrinting2(getText(56) + ":", ps, false, 3);

      txt += rasHtmlViewer.addNewrowForPrinting();
      ps = "[preop: ";
      p1 = ddesc.findData("Hb_0");
      if (p1.length() > 0) ps += " Hb " + p1;
      p1 = ddesc.findData("krea_0");
      if (p1.length() > 0) ps += " Kreatinin " + p1;
      p1 = ddesc.findData("GFR");
      if (p1.length() > 0) ps += " GFR " + p1;
      ps += "] [1 vecka postop: ";
      p1 = ddesc.findData("Hb_1v");
      if (p1.length() > 0) ps += " Hb " + p1;
      p1 = ddesc.findData("krea_1v");
      if (p1.length() > 0) ps += " Kreatinin " + p1;
      ps += "] [1 mån postop: ";
      p1 = ddesc.findData("Hb_1m");
      if (p1.length() > 0) ps += " Hb " + p1;
      p1 = ddesc.findData("krea_1m");
      if (p1.length() > 0) ps += " Kreatinin " + p1 + "]";
      txt += rasHtmlViewer.addStringForPrinting2("Labdata:", ps, false, 2);

      txt += rasHtmlViewer.addStringForPrinting2("Uppföljningsenhet ", "kod: " + ddesc.findData("enhKod"), false, 3);
      ps = ddesc.findData("othFup");
      if (ps.length() > 0) txt += rasHtmlViewer.addStringForPrinting2("", "fri text: " + ps, false, 3);

      txt += rasHtmlViewer.addNewrowForPrinting();
      ps = db.restoreMacString(ddesc.findData("text"));
      if (ps.length() > 0) txt += rasHtmlViewer.addStringForPrinting2(getText(47) + ":", ps, false, 1);

      txt += rasHtmlViewer.addStringForPrinting2(getText(12) + ":", "", false, 2);
      ps = ddesc.findData("lakbes1");
      if (ps.length() > 16) ps = ps.substring(0, 16);
      p1 = ddesc.findData("lakbes1_klar");
      if (ps.length() > 0 || p1.length() > 0) {
        if (p1.length() > 0 && p1.charAt(0) == 'J') ps += " " + LDutredPanel.getText(4); // klar
        txt += rasHtmlViewer.addTabForPrinting(1) + rasHtmlViewer.addStringForPrinting2(LDutredPanel.getText(1) + ":", ps, false, 2);
      }
      ps = ddesc.findData("lakbes2");
      if (ps.length() > 16) ps = ps.substring(0, 16);
      p1 = ddesc.findData("lakbes2_klar");
      if (ps.length() > 0 || p1.length() > 0) {
        if (p1.length() > 0 && p1.charAt(0) == 'J') ps += " " + LDutredPanel.getText(4);
        txt += rasHtmlViewer.addTabForPrinting(1) + rasHtmlViewer.addStringForPrinting2(LDutredPanel.getText(2) + ":", ps, false, 2);
      }
      ps = ddesc.findData("kurator");
      if (ps.length() > 16) ps = ps.substring(0, 16);
      p1 = ddesc.findData("kurator_klar");
      if (ps.length() > 0 || p1.length() > 0) {
        if (p1.length() > 0 && p1.charAt(0) == 'J') ps += " " + LDutredPanel.getText(4);
        p1 = ddesc.findData("kurator_str");
        if (p1.length() > 0) {
          ps += " [";
          boolean isfirst = true;
          if (p1.length() > 1 && p1.charAt(1) == 'J') { ps += " " + LDutredPanel.getText(28); isfirst = false; }
          if (p1.charAt(0) == 'J') {
            if (!isfirst) ps += " +";
            ps += " " + LDutredPanel.getText(25);
            isfirst = false; }
          if (p1.length() > 2 && p1.charAt(2) == 'J') {
            if (!isfirst) ps += " +";
            ps += " " + LDutredPanel.getText(27);
            isfirst = false; }
          if (p1.length() > 3) {
            if (!isfirst) ps += " +";
            ps += " " + LDutredPanel.getText(30) + " ";
            if (p1.charAt(3) == 'N') ps += LDutredPanel.getText(31);
            else if (p1.charAt(3) == 'H') ps += LDutredPanel.getText(32);
            else if (p1.charAt(3) == 'P') ps += LDutredPanel.getText(33);
            else if (p1.charAt(3) == 'O') ps += LDutredPanel.getText(34);
            else ps += p1.charAt(3); }
          ps += " ]";
        }
        txt += rasHtmlViewer.addTabForPrinting(1) + rasHtmlViewer.addStringForPrinting2(LDutredPanel.getText(3) + ":", ps, false, 2);
      }
      ps = ddesc.findData("letterrecdr");
      if (ps.length() > 16) ps = ps.substring(0, 16);
      p1 = ddesc.findData("letterrecdr_klar");
      if (ps.length() > 0 || p1.length() > 0) {
        if (p1.length() > 0 && p1.charAt(0) == 'J') ps += " " + LDutredPanel.getText(4);
        txt += rasHtmlViewer.addTabForPrinting(1) + rasHtmlViewer.addStringForPrinting2(LDutredPanel.getText(5) + ":", ps, false, 2);
      }
      ps = "";
      p1 = ddesc.findData("prov_blgr");
      if (p1.length() > 0 && p1.charAt(0) == 'J') ps += LDutredPanel.getText(6) + " ";
      p1 = ddesc.findData("prov_rutin");
      if (p1.length() > 0 && p1.charAt(0) == 'J') ps += LDutredPanel.getText(7) + " ";
      p1 = ddesc.findData("prov_koag");
      if (p1.length() > 0 && p1.charAt(0) == 'J') ps += LDutredPanel.getText(8) + " ";
      if (ps.length() > 0) txt +=  rasHtmlViewer.addTabForPrinting(1) + rasHtmlViewer.addStringForPrinting2("Provtagning:", ps, false, 2);

      txt += mUtredPanel.printAllExaminData();

      // fup
      rasDataDescriptor datadesc = new rasDataDescriptor(new String[] {"ldonor_uppfoljn"}, true);
      datadesc.setAutocorrect_all(true);
      datadesc.setWhereString("id=" + curId);
      datadesc.getData();
      txt += rasHtmlViewer.addNewrowForPrinting() + rasHtmlViewer.addStringForPrinting2(getText(15) + ":",
                                                                                         ps, false, 2);
      for (int i = 0 ; i < datadesc.countRows() ; i++)
        txt += LDuppfoljning.printAllData(datadesc, i);

      txt += "</html></body>";
      iSmartApp.printViaHtmlApp(txt);
    }


    @Override
    public void actionPerformed(ActionEvent e) { super.actionPerformed(e); }


    //----------------------------------------------------------
    public static String getText(int z) {
      String lang = App.loginData.language;
      switch (z) {
        case 1 : { if      (lang.equals("SWE")) return "Njurdonator"; else return "Kidney donor"; }
        case 10: { if      (lang.equals("SWE")) return "Planering";   else return "Planning"; }
        case 11: { if      (lang.equals("SWE")) return "Persondata";  else return "Personal data"; }
        case 12: { if      (lang.equals("SWE")) return "Utredning";   else return "Check-up"; }
        case 13: { if      (lang.equals("SWE")) return "Remiss";      else return "Referral"; }
        case 14: { if      (lang.equals("SWE")) return "Donation";    else return "Donation"; }
        case 15: { if      (lang.equals("SWE")) return "Uppföljning";    else return "Follow-up"; }

        case 16: { if      (lang.equals("SWE")) return "Validera";    else return "Validate"; }
        case 17: { if      (lang.equals("SWE")) return "Aktuell patient"; else return "Current patient"; }

        case 18: { if      (lang.equals("SWE")) return "blockera kvalitetsregister"; else return "block quality registry"; }

        case 20: { if      (lang.equals("SWE")) return "Donator";     else return "Donor"; }
        case 21: { if      (lang.equals("SWE")) return "Recipient";   else return "Recipient"; }
        case 22: { if      (lang.equals("SWE")) return "Utredande enhet"; else return "Referral unit"; }
        case 23: { if      (lang.equals("SWE")) return "Datum donation"; else return "Date donation"; }
        case 24: { if      (lang.equals("SWE")) return "Nefrolog";    else return "Nephrologist"; }
        case 25: { if      (lang.equals("SWE")) return "Status";      else return "Status"; }

        case 26: { if      (lang.equals("SWE")) return "Recipientdata";else return "Recipient data"; }
        case 27: { if      (lang.equals("SWE")) return "Donatorns relation till recipienten";      else return "Donor relation to recipient"; }
        case 28: { if      (lang.equals("SWE")) return "Namn";        else return "Name"; }
        case 29: { if      (lang.equals("SWE")) return "Klar för transplantation"; else return "Ready for transplantation"; }
        case 30: { if      (lang.equals("SWE")) return "Inkludera sökkriterier";else return "Include search criteria"; }
        case 31: { if      (lang.equals("SWE")) return "Recipientens namn";      else return "Recipient name"; }
        case 32: { if      (lang.equals("SWE")) return "Op-datum";           else return "Op date"; }
        case 33: { if      (lang.equals("SWE")) return "Planeringsdata";       else return "Planning data"; }
        case 34: { if      (lang.equals("SWE")) return "Datum tp-mott";            else return "Date tx outclin"; }


        case 35: { if      (lang.equals("SWE")) return "Operationsdatum";else return "Operation date"; }
        case 36: { if      (lang.equals("SWE")) return "Operationsteknik";      else return "Operation technic"; }
        case 37: { if      (lang.equals("SWE")) return "Sida";        else return "Side"; }
        case 38: { if      (lang.equals("SWE")) return "Laparoskopisk strikt";             else return "Laparoscopic strict"; }
        case 39: { if      (lang.equals("SWE")) return "Öppen teknik";           else return "Open technic"; }
        case 40: { if      (lang.equals("SWE")) return "Kombinerad teknik"; else return "Combined technic"; }
        case 41: { if      (lang.equals("SWE")) return "Handassisted laparoskopisk";   else return "Handassisted laparoscopic"; }
        case 42: { if      (lang.equals("SWE")) return "Remitterad"; else return "Referral"; }
        case 43: { if      (lang.equals("SWE")) return "Tillhör annan databas d.v.s. donerar inte inom databasen "; else return "Belongs to other database that is is not donating within database "; }
        case 45: { if      (lang.equals("SWE")) return "vänster";             else return "left"; }
        case 46: { if      (lang.equals("SWE")) return "höger";             else return "right"; }
        case 47: { if      (lang.equals("SWE")) return "Kommentarer";             else return "Commentary"; }
        case 48: { if      (lang.equals("SWE")) return "Opdata";             else return "Operation data"; }
        case 49: { if      (lang.equals("SWE")) return "Singelartär";             else return "Single artery"; }
        case 50: { if      (lang.equals("SWE")) return "Multipla artärer";            else return "Mulpitle arteries"; }
        case 51: { if      (lang.equals("SWE")) return "Multipla artärer efter delning";             else return "Mulpitle arteries after division"; }
        case 52: { if      (lang.equals("SWE")) return "Antal";             else return "Number"; }
        case 53: { if      (lang.equals("SWE")) return "Minst en artär missad på preop röntgen";      else return "At least one missed artery at preop x-ray"; }
        case 54: { if      (lang.equals("SWE")) return "Peroperativ komplikation/incident?";            else return "Peroperative complication/incident?"; }
        case 55: { if      (lang.equals("SWE")) return "Operationstid (min)";            else return "Operation time (min)"; }
        case 56: { if      (lang.equals("SWE")) return "Intubationstid (min)";           else return "Intubation time (min)"; }
        case 57: { if      (lang.equals("SWE")) return "Utskriven datum";           else return "Discharged date"; }
        case 58: { if      (lang.equals("SWE")) return "Labdata";           else return "Lab data"; }

        case 60: { if      (lang.equals("SWE")) return "Transfusionskrävande blödning  Enh:";           else return "Transfusion demanding bleeding  Units:"; }
        case 61: { if      (lang.equals("SWE")) return "Visceral perforation";   else return "Visceral perforation"; }
        case 62: { if      (lang.equals("SWE")) return "Skada på njurkärl";  else return "Damage to renal vessels"; }
        case 63: { if      (lang.equals("SWE")) return "Annan peroperativ komplikation";    else return "Other peroperative complication"; }
        case 64: { if      (lang.equals("SWE")) return "Njurtumör  Kasserad?";      else return "Renal tumour  Discarded?"; }
        case 65: { if      (lang.equals("SWE")) return "Konverterad till öppen operation";    else return "Converted to open operation"; }

        case 70: { if      (lang.equals("SWE")) return "Preoperativt";           else return "Preoperative"; }
        case 71: { if      (lang.equals("SWE")) return "1 vecka postop";           else return "1 week postop"; }
        case 72: { if      (lang.equals("SWE")) return "1 månad postop";           else return "1 month postop"; }
        case 73: { if      (lang.equals("SWE")) return "Hb";              else return "Hb"; }
        case 74: { if      (lang.equals("SWE")) return "Krea";           else return "Crea"; }
        case 75: { if      (lang.equals("SWE")) return "GFR";             else return "GFR"; }

        case 77: { if      (lang.equals("SWE")) return "Laboratoriedata";  else return "Laboratory data"; }
        case 80: { if      (lang.equals("SWE")) return "Planering";      else return "Planning"; }
        case 81: { if      (lang.equals("SWE")) return "titer";           else return "titer"; }
        case 82: { if      (lang.equals("SWE")) return "std";             else return "std"; }
        case 83: { if      (lang.equals("SWE")) return "Donator-->Recipient";return "Donor-->Recipient"; }
        case 84: { if      (lang.equals("SWE")) return "Text";            else return "Text"; }
        case 85: { if      (lang.equals("SWE")) return "Nytt op-datum";            else return "New op date"; }
        case 90: { if      (lang.equals("SWE")) return "Orsak avskriven";          else return "Cause not accepted"; }
        case 91: { if      (lang.equals("SWE")) return "STEP";                     else return "Paired kidney"; }
        case 92: { if      (lang.equals("SWE")) return "Patientinformation lämnad";return "Patient information given"; }
        case 93: { if      (lang.equals("SWE")) return "Accepterat medverkan i STEP";                   else return "Accept to participate i paired kidney programme"; }
        case 94: { if      (lang.equals("SWE")) return "Koppla till...";                  else return "Couple to.."; }
        case 95: { if      (lang.equals("SWE")) return "Koppla loss";         else return "Uncouple"; }
        case 96: { if      (lang.equals("SWE")) return "Koppling till mottagare saknas - öppna mottagaren i utredningsfönstret för att koppla!";
          else return "Recipient link missing - open recipient to make the link!"; }
        case 97: { if      (lang.equals("SWE")) return "Skall koppling etableras mellan "; else return "Shall a link be established between "; }
        case 98: { if      (lang.equals("SWE")) return " och mottagaren ";                else return " and the recipient "; }
        case 99: { if      (lang.equals("SWE")) return "Skall kopplingen till recipienten tas bort?";
          else return "Shall the recipient link be removed?"; }
        case 100: { if    (lang.equals("SWE")) return "Sök och lista...";       else return "Search and list..."; }
        case 101: { if    (lang.equals("SWE")) return "planerade op-datum";       else return "planned op dates"; }
        case 102: { if    (lang.equals("SWE")) return "remitterade att boka";       else return "referred to book"; }
        case 103: { if    (lang.equals("SWE")) return "helt klara par";       else return "ready pairs"; }
        case 104: { if    (lang.equals("SWE")) return "aktuella utredningar";       else return "current check-ups"; }
        case 105: { if    (lang.equals("SWE")) return "utförda donationer";       else return "donations"; }
        case 106: { if    (lang.equals("SWE")) return "avskrivna utredningar";       else return "rejected check-ups"; }
        case 107: { if    (lang.equals("SWE")) return "STEP acceptans";       else return "Paired kidney acceptance"; }
        case 108: { if    (lang.equals("SWE")) return "Tillfälligt av STEP-programmet";       else return "Temporary off STEP programme"; }
        case 110: { if    (lang.equals("SWE")) return "Möjlig donator";       else return "Possible donor"; }
        case 111: { if    (lang.equals("SWE")) return "Utredning påbörjad";       else return "Checkup started"; }
        case 112: { if    (lang.equals("SWE")) return "Utredning färdig";       else return "Checkup completed"; }
        case 113: { if    (lang.equals("SWE")) return "Godkänd för donation";       else return "Accepted as donor"; }
        case 114: { if    (lang.equals("SWE")) return "Avskriven som donator";       else return "Not accepted as donor"; }
        case 115: { if    (lang.equals("SWE")) return "Donation utförd";       else return "Donation done"; }
        case 120: { if    (lang.equals("SWE")) return "Vald flik är inte njurrecipient";       else return "Selected tab is not a kidney recipient"; }
        case 121: { if    (lang.equals("SWE")) return "Njurrecipient saknas";       else return "Kidney recipient is missing"; }

        case 200: { if    (lang.equals("SWE")) return "Medicinsk orsak";       else return "Medical cause"; }
        case 201: { if    (lang.equals("SWE")) return "Psykosocial orsak";       else return "Psycosocial cause"; }
        case 202: { if    (lang.equals("SWE")) return "Inkompatibel med recipient";       else return "Incompatible recipient"; }
        case 203: { if    (lang.equals("SWE")) return "Recipient avskriven";       else return "Recipient not transplantable"; }
        case 204: { if    (lang.equals("SWE")) return "Recipient transplanterad";       else return "Recipient transplanted"; }
        case 205: { if    (lang.equals("SWE")) return "Annan orsak";       else return "Other cause"; }

        case 210: { if    (lang.equals("SWE")) return "Kontaktinformation";       else return "Contactinformation"; }
        case 211: { if    (lang.equals("SWE")) return "Adress";       else return "Address"; }
        case 212: { if    (lang.equals("SWE")) return "Tel Mobil";       else return "Phone: Cell"; }
        case 213: { if    (lang.equals("SWE")) return "Hem";       else return "Home"; }
        case 214: { if    (lang.equals("SWE")) return "Arbete";       else return "Work"; }

        case 220: { if    (lang.equals("SWE")) return "Spara Scandia donor number";       else return "Save Scandia donor number"; }
        case 222: { if    (lang.equals("SWE")) return "Uppföljningsenhet";       else return "Follow-up unit"; }

        case 240: { if    (lang.equals("SWE")) return "Åtgärden innebär att patienten avaktiveras i STEP - forsätta?";
                                              else return "This action removes the patient from the STEP analysis - continue?"; }
        case 241: { if    (lang.equals("SWE")) return "STEP VARNING! STEP VARNING! STEP VARNING! STEP VARNING! ";
                                              else return "STEP WARNING! STEP WARNING! STEP WARNING! STEP WARNING! "; }


      }
      return "";
    } // !!get text



} // !!class
