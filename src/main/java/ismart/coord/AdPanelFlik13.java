package ismart.coord;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;

import ismart.app.App;
import ismart.app.StatFunc;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

import obdeRio.rasPDFeditor;
import obdeRio.rasPanel;
import obdeRio.rasScrollPane;
import obdeRio.rasTidpunkt;

import obderio.Roles;
import obderio.db;
import obderio.gui;
import obderio.lang;
import obderio.sql;

public class AdPanelFlik13 extends rasPanel {

  private static final long serialVersionUID = 8889092917549505420L;

  AdPanelBas par;

  int curRowInData; // index i ddonor_transport
  String curUid = ""; // aktuell transport uid, "" för ny transport

  private JLabel mNewTpTxt, mOrgTxt, mAndamalTxt, mBestalldTxt, mAvfardTxt, mAnkomstTxt, mAvfPlatsTxt, mAnkPlatsTxt, mDebitTxt;
  private JLabel mOrderTxt, mContactTxt;
  private JLabel mAnvTxt, mUidTxt;
  private JTextField mAvfPlats, mAnkPlats, mDebit, mOrder;
  private JComboBox<String> mNewTpt, mOrg;
  protected JPanel ntpPanel, transportPanel;
  private JTextArea mAndamal, mContact;
  private JCheckBox mDebiterad, mAkt, mAnkommit;
  private JTable transportTable;
  private JButton mSave, mDel;
  private rasTidpunkt tptBestalld, tptAvfard, tptAnkomst;

  public AdPanelFlik13(AdPanelBas p) {
    par = p;
    makeGUI();
  }

  @Override
  public void leave() {
    par.saveData(13, false);
  }// d-leave

  @Override
  public void enter() {
  }

  public void gotDBdata(String s, int uid) {
    db.message(s);
  }// d-gotDBdata

  @Override
  public void showData() {
    dimDetaljer(true);

    // rows grouped by status: ordered first, then ongoing, then ended
    ((DefaultTableModel) transportTable.getModel()).setRowCount(0); // clear
    int rows = par.mDataDesc.countChildRows("PU.dbo.ddonor_transport");
    for (int h = 0; h < 3; h++) { // 0=ordered, 1=ongoing, 2=ended
      for (int i = 0; i < rows; i++) {
        Object[] rowdata = new Object[8];

        // status
        rowdata[0] = "1";
        String ps = par.mDataDesc.findChildData("tptHasAvf", "PU.dbo.ddonor_transport", i);
        if (ps.length() > 0 && ps.charAt(0) == 'J')
          rowdata[0] = "2";
        ps = par.mDataDesc.findChildData("tptHasAnk", "PU.dbo.ddonor_transport", i);
        if (ps.length() > 0 && ps.charAt(0) == 'J')
          rowdata[0] = "3";
        if (h == 0 && !rowdata[0].equals("1"))
          continue;
        if (h == 1 && !rowdata[0].equals("2"))
          continue;
        if (h == 2 && !rowdata[0].equals("3"))
          continue;

        // Type
        ps = par.mDataDesc.findChildData("tptTyp", "PU.dbo.ddonor_transport", i);
        if (ps.length() > 0)
          ps = getText(10 + Integer.parseInt(ps));
        rowdata[1] = ps;

        rowdata[2] = db.restoreMacString(par.mDataDesc.findChildData("tptFirma", "PU.dbo.ddonor_transport", i));
        rowdata[3] = db.restoreMacString(par.mDataDesc.findChildData("tptAvfPlace", "PU.dbo.ddonor_transport", i));
        ps = par.mDataDesc.findChildData("tptAvfard", "PU.dbo.ddonor_transport", i);
        if (ps.length() >= 16)
          ps = ps.substring(11, 16);
        rowdata[4] = ps;
        rowdata[5] = db.restoreMacString(par.mDataDesc.findChildData("tptAnkPlace", "PU.dbo.ddonor_transport", i));
        ps = par.mDataDesc.findChildData("tptAnkomst", "PU.dbo.ddonor_transport", i);
        if (ps.length() >= 16)
          ps = ps.substring(11, 16);
        rowdata[6] = ps;

        rowdata[7] = par.mDataDesc.findChildData("no", "PU.dbo.ddonor_transport", i);

        ((DefaultTableModel) transportTable.getModel()).addRow(rowdata);
      }
    }
    gui.adjustJTableColumnWidth(transportTable, 5, true);
  }// d-showData

  // load existing data into Detailpanel
  private void showDetaljer() {
    String ps = (String) transportTable.getValueAt(transportTable.getSelectedRow(), 7);
    curRowInData = getRowInData(ps);
    if (curRowInData < 0)
      return;
    dimDetaljer(false);

    ps = par.mDataDesc.findChildData("tptTyp", "PU.dbo.ddonor_transport", curRowInData);
    ps = db.removeNonNumbers(ps);
    if (ps.length() > 0) {
      ps = getText(10 + Integer.parseInt(ps)); // 10=base text for transport type
      mNewTpt.setSelectedItem(ps);
    }

    ps = par.mDataDesc.findChildData("tptFirma", "PU.dbo.ddonor_transport", curRowInData);
    mOrg.setSelectedItem(db.restoreMacString(ps));
    ps = par.mDataDesc.findChildData("tptUppdrag", "PU.dbo.ddonor_transport", curRowInData);
    mAndamal.setText(db.restoreMacString(db.demaskTabReturn(ps)));
    ps = par.mDataDesc.findChildData("tptFlight", "PU.dbo.ddonor_transport", curRowInData);
    mOrder.setText(db.restoreMacString(db.demaskTabReturn(ps)));
    ps = par.mDataDesc.findChildData("tptKontakt", "PU.dbo.ddonor_transport", curRowInData);
    mContact.setText(db.restoreMacString(db.demaskTabReturn(ps)));

    ps = par.mDataDesc.findChildData("tptBest", "PU.dbo.ddonor_transport", curRowInData);
    tptBestalld.showData(ps);

    ps = par.mDataDesc.findChildData("tptAvfard", "PU.dbo.ddonor_transport", curRowInData);
    tptAvfard.showData(ps);

    ps = par.mDataDesc.findChildData("tptAvfPlace", "PU.dbo.ddonor_transport", curRowInData);
    mAvfPlats.setText(db.restoreMacString(db.demaskTabReturn(ps)));

    ps = par.mDataDesc.findChildData("tptHasAvf", "PU.dbo.ddonor_transport", curRowInData);
    mAkt.setSelected(ps.length() > 0 && ps.charAt(0) == 'J');

    ps = par.mDataDesc.findChildData("tptAnkomst", "PU.dbo.ddonor_transport", curRowInData);
    tptAnkomst.showData(ps);

    ps = par.mDataDesc.findChildData("tptAnkPlace", "PU.dbo.ddonor_transport", curRowInData);
    mAnkPlats.setText(db.restoreMacString(db.demaskTabReturn(ps)));

    ps = par.mDataDesc.findChildData("tptHasAnk", "PU.dbo.ddonor_transport", curRowInData);
    mAnkommit.setSelected(ps.length() > 0 && ps.charAt(0) == 'J');

    ps = par.mDataDesc.findChildData("tptDebit", "PU.dbo.ddonor_transport", curRowInData);
    mDebit.setText(db.restoreMacString(db.demaskTabReturn(ps)));

    ps = par.mDataDesc.findChildData("tptIsDebit", "PU.dbo.ddonor_transport", curRowInData);
    mDebiterad.setSelected(ps.length() > 0 && ps.charAt(0) == 'J');

    mSave.setText(lang.get(lang.UPDATE));

    // show user and date
    ps = par.mDataDesc.findChildData("tstamp", "PU.dbo.ddonor_transport", curRowInData);
    if (ps.length() > 16)
      ps = ps.substring(0, 16);
    ps = par.mDataDesc.findChildData("anv", "PU.dbo.ddonor_transport", curRowInData) + " " + ps;
    mAnvTxt.setText(ps);
    curUid = par.mDataDesc.findChildData("no", "PU.dbo.ddonor_transport", curRowInData); // unique id of transport
    mUidTxt.setText("#" + curUid);

  }// d-showDetaljer

  private int getRowInData(String uid) {
    int rows = par.mDataDesc.countChildRows("PU.dbo.ddonor_transport");
    for (int i = 0; i < rows; i++)
      if (uid.equals(par.mDataDesc.findChildData("no", "PU.dbo.ddonor_transport", i)))
        return i;
    return -1;
  }// d-getRowInData

  // save ddonor_transport from detail panel
  private void saveData() {
    String s = "", uidStr, ps, p1, s1;
    boolean isnew = false;

    if (curUid.length() == 0) {
      isnew = true;
      int z = mNewTpt.getSelectedIndex();
      if (z == 0)
        return;
      // create new base record
      s = "set nocount off;";
      s += "insert into PU.dbo.ddonor_transport (id,tptTyp,cc) values (";
      s += par.curId + "," + String.valueOf(z) + ",1)";// cc 1
      s += ';';

      uidStr = "(select scope_identity())";
    } else
      uidStr = curUid;

    // only send changed fields, update with uid
    s1 = "";

    ps = db.adjustMacString((String) mOrg.getSelectedItem());
    if (ps.length() > 64)
      ps = ps.substring(0, 64);
    p1 = isnew ? "" : par.mDataDesc.findChildData("tptFirma", "PU.dbo.ddonor_transport", curRowInData);
    s1 = sql.updSQLstr_str(s1, "tptFirma", p1, ps);

    ps = db.maskTabReturn(db.adjustMacString(mAndamal.getText()));
    if (ps.length() > 4000)
      ps = ps.substring(0, 4000);
    p1 = isnew ? "" : par.mDataDesc.findChildData("tptUppdrag", "PU.dbo.ddonor_transport", curRowInData);
    s1 = sql.updSQLstr_str(s1, "tptUppdrag", p1, ps);
    ps = db.maskTabReturn(db.adjustMacString(mOrder.getText()));
    if (ps.length() > 64)
      ps = ps.substring(0, 64);
    p1 = isnew ? "" : par.mDataDesc.findChildData("tptFlight", "PU.dbo.ddonor_transport", curRowInData);
    s1 = sql.updSQLstr_str(s1, "tptFlight", p1, ps);
    ps = db.maskTabReturn(db.adjustMacString(mContact.getText()));
    if (ps.length() > 4000)
      ps = ps.substring(0, 4000);
    p1 = isnew ? "" : par.mDataDesc.findChildData("tptKontakt", "PU.dbo.ddonor_transport", curRowInData);
    s1 = sql.updSQLstr_str(s1, "tptKontakt", p1, ps);

    p1 = isnew ? "" : par.mDataDesc.findChildData("tptBest", "PU.dbo.ddonor_transport", curRowInData);
    s1 = tptBestalld.testTidpunktUpdate(s1, p1, "tptBest");

    p1 = isnew ? "" : par.mDataDesc.findChildData("tptAvfard", "PU.dbo.ddonor_transport", curRowInData);
    s1 = tptAvfard.testTidpunktUpdate(s1, p1, "tptAvfard");

    ps = db.maskTabReturn(db.adjustMacString(mAvfPlats.getText()));
    if (ps.length() > 64)
      ps = ps.substring(0, 64);
    p1 = isnew ? "" : par.mDataDesc.findChildData("tptAvfPlace", "PU.dbo.ddonor_transport", curRowInData);
    s1 = sql.updSQLstr_str(s1, "tptAvfPlace", p1, ps);

    ps = mAkt.isSelected() ? "J" : "";
    p1 = isnew ? "" : par.mDataDesc.findChildData("tptHasAvf", "PU.dbo.ddonor_transport", curRowInData);
    s1 = sql.updSQLstr_str(s1, "tptHasAvf", p1, ps);

    p1 = isnew ? "" : par.mDataDesc.findChildData("tptAnkomst", "PU.dbo.ddonor_transport", curRowInData);
    s1 = tptAnkomst.testTidpunktUpdate(s1, p1, "tptAnkomst");

    ps = db.maskTabReturn(db.adjustMacString(mAnkPlats.getText()));
    if (ps.length() > 64)
      ps = ps.substring(0, 64);
    p1 = isnew ? "" : par.mDataDesc.findChildData("tptAnkPlace", "PU.dbo.ddonor_transport", curRowInData);
    s1 = sql.updSQLstr_str(s1, "tptAnkPlace", p1, ps);

    ps = mAnkommit.isSelected() ? "J" : "";
    p1 = isnew ? "" : par.mDataDesc.findChildData("tptHasAnk", "PU.dbo.ddonor_transport", curRowInData);
    s1 = sql.updSQLstr_str(s1, "tptHasAnk", p1, ps);

    ps = db.maskTabReturn(db.adjustMacString(mDebit.getText()));
    if (ps.length() > 64)
      ps = ps.substring(0, 64);
    p1 = isnew ? "" : par.mDataDesc.findChildData("tptDebit", "PU.dbo.ddonor_transport", curRowInData);
    s1 = sql.updSQLstr_str(s1, "tptDebit", p1, ps);

    ps = mDebiterad.isSelected() ? "J" : "";
    p1 = isnew ? "" : par.mDataDesc.findChildData("tptIsDebit", "PU.dbo.ddonor_transport", curRowInData);
    s1 = sql.updSQLstr_str(s1, "tptIsDebit", p1, ps);

    // update the specific flik record
    if (s1.length() > 0) {
      s += "update PU.dbo.ddonor_transport set " + s1;
      s += ",anv='"+App.getFullUser()+"', tstamp=(select getdate()), cc=cc+1";
      s += " where no=" + uidStr + " and id=" + par.curId + ';';
    }

    if (s.length() == 0) { // no changes made
      db.message("Ingen ändring");
      dimDetaljer(true);
      return;
    }

    // also always update ddonor_bas with tptcc=tptcc+1 for this sample
    s += "update PU.dbo.ddonor_bas set tptcc=tptcc+1 where id=" + par.curId + ';';

    s = App.sendDatabase(s);

    dimDetaljer(true);
    par.getData();// force updated view
  }// d-saveData

  private void deleteData() { // just 1 record
    if (JOptionPane.showConfirmDialog(this, lang.get(lang.DELETEDATA), "", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
      return;

    String s = "SQLLIST\u0001delete from PU.dbo.ddonor_transport";
    s = s + " where id=" + par.curId + " and no=" + curUid + '\u0002';
    // also always update ddonor_bas with tptcc=tptcc+1 for this sample
    s += ("\u0001update PU.dbo.ddonor_bas set tptcc=tptcc+1 where id=" + par.curId + '\u0002');
    s = App.sendDatabase(s);

    dimDetaljer(true);
    par.getData();// force updated view
  }// d-deleteData

  protected String updFlikData(String oldstr) {
    return oldstr;
  }// d-updFlikData

  public void addPdf(Document d) throws DocumentException {
    Paragraph p = new Paragraph();
    rasPDFeditor.addChunk(p, getText(1) + ": ", App.pdf_f1, "", App.pdf_f2, 0, 1);
    d.add(p);

    int rows = par.mDataDesc.countChildRows("PU.dbo.ddonor_transport");
    for (int h = 0; h < 3; h++) { // 0=ordered, 1=ongoing, 2=ended
      for (int i = 0; i < rows; i++) {
        String status = "1";
        String ps = par.mDataDesc.findChildData("tptHasAvf", "PU.dbo.ddonor_transport", i);
        if (ps.length() > 0 && ps.charAt(0) == 'J')
          status = "2";
        ps = par.mDataDesc.findChildData("tptHasAnk", "PU.dbo.ddonor_transport", i);
        if (ps.length() > 0 && ps.charAt(0) == 'J')
          status = "3";
        if (h == 0 && !status.equals("1"))
          continue;
        if (h == 1 && !status.equals("2"))
          continue;
        if (h == 2 && !status.equals("3"))
          continue;

        ps = par.mDataDesc.findChildData("tptTyp", "PU.dbo.ddonor_transport", i);
        if (ps.length() > 0)
          ps = getText(10 + Integer.parseInt(ps)); // 10=base text for transport type

        String p1 = "";
        String p2 = db.restoreMacString(par.mDataDesc.findChildData("tptFirma", "PU.dbo.ddonor_transport", i));
        if (p2.length() > 0)
          p1 += (getText(4) + " " + p2 + "  "); // Transportör:
        p = new Paragraph();
        p.setIndentationLeft(10.0f);
        rasPDFeditor.addChunk(p, ps + ": ", App.pdf_f1, p1, App.pdf_f2, 0, 1);
        d.add(p);

        addLine(d, getText(8), db.restoreMacString(par.mDataDesc.findChildData("tptUppdrag", "PU.dbo.ddonor_transport", i)));
        addLine(d, getText(24), db.restoreMacString(par.mDataDesc.findChildData("tptFlight", "PU.dbo.ddonor_transport", i)));
        addLine(d, getText(25), db.restoreMacString(par.mDataDesc.findChildData("tptKontakt", "PU.dbo.ddonor_transport", i)));

        ps = par.mDataDesc.findChildData("tptBest", "PU.dbo.ddonor_transport", i); // best
        if (ps.length() > 16)
          ps = ps.substring(0, 16);
        addLine(d, getText(5), ps); // Beställd:

        ps = par.mDataDesc.findChildData("tptAvfard", "PU.dbo.ddonor_transport", i); // avfard
        if (ps.length() > 16)
          ps = ps.substring(0, 16);
        p1 = db.restoreMacString(par.mDataDesc.findChildData("tptAvfPlace", "PU.dbo.ddonor_transport", i));
        if (p1.length() > 0)
          ps += (getText(100) + p1 + "  "); // ... från ...
        else
          ps += (" ");
        p1 = db.restoreMacString(par.mDataDesc.findChildData("tptHasAvf", "PU.dbo.ddonor_transport", i));
        if (p1.length() > 0 && p1.charAt(0) == 'J')
          ps += ("- " + getText(26)); // - har åkt
        addLine(d, getText(6), ps); // Avfärd:

        ps = par.mDataDesc.findChildData("tptAnkomst", "PU.dbo.ddonor_transport", i); // ankomst
        if (ps.length() > 16)
          ps = ps.substring(0, 16);
        p1 = db.restoreMacString(par.mDataDesc.findChildData("tptAnkPlace", "PU.dbo.ddonor_transport", i));
        if (p1.length() > 0)
          ps += (getText(101) + p1 + "  "); // ... till ...
        else
          ps += (" ");
        p1 = db.restoreMacString(par.mDataDesc.findChildData("tptHasAnk", "PU.dbo.ddonor_transport", i));
        if (p1.length() > 0 && p1.charAt(0) == 'J')
          ps += ("- " + getText(27)); // Ankommit
        addLine(d, getText(7), ps); // Ankomst:

        ps = db.restoreMacString(par.mDataDesc.findChildData("tptDebit", "PU.dbo.ddonor_transport", i));
        p1 = par.mDataDesc.findChildData("tptIsDebit", "PU.dbo.ddonor_transport", i);
        if (p1.length() > 0 && p1.charAt(0) == 'J')
          p1 = getText(23);// Debitering klar
        if (ps.length() > 0)
          ps += (" " + p1);
        else
          ps = p1;
        addLine(d, getText(22), ps); // Debiteras:
      }// for i
    } // for h
  }// d-addPdf

  private void addLine(Document d, String label, String body) throws DocumentException {
    if (body.length() > 0) {
      Paragraph p = new Paragraph();
      p.setIndentationLeft(30.0f);
      p.setFirstLineIndent(-10.0f); // start row with smaller indentation
      rasPDFeditor.addChunk(p, label + " ", App.pdf_f2, body, App.pdf_f2, 0, 0);
      d.add(p);
    }
  }// d-addLine

  static Hashtable<String, String> translate = null;

  public static Hashtable<String, String> getTranslateHash(String s) {
    if (translate == null) {
      translate = new Hashtable<String, String>();
      translate.put(App.getDB()+".dbo.ddonor_transport", "TRANSPORTINFORMATION");
      App.addStandardTranslate(translate);
      translate.put("no", "SEKVENSNUMMER");
      translate.put("tptTyp", "TYP AV TRANSPORT");
      translate.put("tptFirma", "TRANSPORTÖR");
      translate.put("tptUppdrag", "UPPDRAG/ÄNDAMÅL");
      translate.put("tptFlight", "FLIGHT/ORDER ID");
      translate.put("tptKontakt", "KONTAKT");
      translate.put("tptBest", "BESTÄLLD TID");
      translate.put("tptAvfard", "AVFÄRD TID");
      translate.put("tptAnkomst", "ANKOMST TID");
      translate.put("tptAvfPlace", "AVFÄRD FRÅN");
      translate.put("tptAnkPlace", "DESTINATION");
      translate.put("tptHasAvf", "HAR ÅKT");
      translate.put("tptHasAnk", "HAR ANKOMMIT");
      translate.put("tptDebit", "DEBITERAS");
      translate.put("tptIsDebit", "DEBITERING KLAR");
    }
    return translate;
  }// d-getTranslateHash

  // convert value into more readable string for printout
  public static String printConvert(String colname, String data) {
    if (data.length() == 0)
      return data;
    if (colname.equals("tptHasAvf") || colname.equals("tptHasAnk") || colname.equals("tptIsDebit"))
      data += (" [=" + data.replace("J", "Ja").replace("N", "Nej").replace("Y", "Yes") + "]");
    else if (colname.contains("tptTyp")) {
      int x = Integer.parseInt(db.removeNonNumbers(data));
      data += (" [=" + getText(10 + x) + "]");
    }
    return data;
  }// d-printConvert

  @Override
  public void makeGUI() {// ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---

    setLocation(0, 0);
    setSize(1200, 650);
    setLayout(null);

    String s;
    int i, x, y, w, h;
    TitledBorder bord = BorderFactory.createTitledBorder(getText(1));
    bord.setTitleFont(App.mF9);

    transportPanel = gui.makeJPanel(20, 15, 870, 450, bord, this, 'B');
    transportPanel.setEnabled(false);
    // JTable model-------------------------------------------
    // TransportTable
    transportTable = db.makeJTable(0, 0, 0, 0, new String[] { "", getText(39), getText(40), getText(41), getText(42), getText(43), getText(42), "uid" }, transportPanel, null, null);// i=39-43
    TableColumn tc = transportTable.getColumnModel().getColumn(0); // först status
    tc.setPreferredWidth(25);
    tc.setMaxWidth(25);
    tc.setCellRenderer(new TpCellRenderer());
    int[] cs = { 4, 6, 7 };
    for (i = 0; i < cs.length; i++) {
      tc = transportTable.getColumnModel().getColumn(cs[i]); // tid, tid, uid
      tc.setPreferredWidth(50);
      tc.setMaxWidth(50);
      tc.setCellRenderer(StatFunc.centerRenderer);
    }

    transportTable.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2) {
          int z = transportTable.getSelectedRow();
          if (z == -1)
            return;
          if (Roles.findRoles(Roles.ROLES.KOORD))
            showDetaljer();
        } else
          dimDetaljer(true);
      }// d-mouseClicked
    });// ---- ---- ---- ---- ---- ---- ---- ---- ---- ---- ---

    // DETAILS------------------------------------------------
    x = transportPanel.getX() + transportPanel.getWidth() + 10;
    s = getText(10); // Ny transport:
    y = 15;
    mNewTpTxt = gui.makeJLabel(s, x, y, -1, 20, App.mF9, false, this, null);
    mNewTpt = gui.makeJComboBox(x + mNewTpTxt.getWidth() + 10, y, 230, 20, App.mF9, false, false, this, null, null);
    mNewTpt.addItem("");
    for (i = 11; i < 18; i++) // 17
      mNewTpt.addItem(getText(i));
    mNewTpt.addItemListener(e -> {
      if (e.getStateChange() != ItemEvent.SELECTED)
        return;
      dimDetaljer(mNewTpt.getSelectedIndex() == 0);
      mOrg.requestFocusInWindow();
    });

    bord = BorderFactory.createTitledBorder(getText(3)); // detaljer transport:
    bord.setTitleFont(App.mF9);
    y += 25;
    ntpPanel = gui.makeJPanel(x, y, 320, 372, bord, this, 'n');
    ntpPanel.setEnabled(false);

    x = 10;
    y = 20;
    s = getText(4); // Transportör:
    mOrgTxt = gui.makeJLabel(s, x, y, -1, 20, App.mF9, false, ntpPanel, null);
    mOrg = gui.makeJComboBox(x += (mNewTpTxt.getWidth() + 5), y, 190, 20, App.mF9, true, false, ntpPanel, null, null);
    mOrg.addItem("");
    mOrg.addItem("RSyd");
    mOrg.addItem("RSyd/SAS");
    mOrg.addItem("RSyd/Finnair");
    mOrg.addItem("SAS");
    mOrg.addItem("Finnair");
    mOrg.addItem("Jetpack");
    mOrg.addItem("BEST");

    s = getText(8); // Uppdrag/Ändamål:
    x = 10;
    y += 24;
    mAndamalTxt = gui.makeJLabel(s, x, y, -1, 20, App.mF9, false, ntpPanel, null);
    x = 10;
    y += 20;
    mAndamal = gui.makeJTextArea(x, y, ntpPanel.getWidth() - 20, 60, App.mF9, false, ntpPanel, true, null); // uppdrag, pdf: tptUppdrag

    s = getText(24); // Flight/Order ID:
    x = 10;
    y += 70;
    mOrderTxt = gui.makeJLabel(s, x, y, -1, 20, App.mF9, false, ntpPanel, null);
    mOrder = gui.makeJTextField(x += (mOrderTxt.getWidth() + 5), y, 200, 20, App.mF9, false, ntpPanel, null, null); // order, tptFlight

    s = getText(25); // Kontaktinfo:
    x = 10;
    y += 22;
    mContactTxt = gui.makeJLabel(s, x, y, -1, 20, App.mF9, false, ntpPanel, null);
    x = 10;
    y += 20;
    mContact = gui.makeJTextArea(x, y, ntpPanel.getWidth() - 20, 40, App.mF9, false, ntpPanel, true, null); // kontakt

    w = gui.findLongestText(new String[] { getText(5), getText(6), getText(7) }, App.mF9) + 10; // widest of Beställd, avfärd or ankomst
    s = getText(5); // Beställd:
    x = 10;
    y += 45;
    mBestalldTxt = gui.makeJLabel(s, x, y, -1, 20, App.mF9, false, ntpPanel, null);
    tptBestalld = new rasTidpunkt("", true, x + w, y, ntpPanel, App.mF9, null); // i=5 , pdf: tptBest

    s = getText(6); // Avfärd:
    x = 10;
    y = mBestalldTxt.getY() + 22;
    mAvfardTxt = gui.makeJLabel(s, x, y, -1, 20, App.mF9, false, ntpPanel, null);
    tptAvfard = new rasTidpunkt("", true, x + w, y, ntpPanel, App.mF9, null); // i=6 , pdf: tptAvfard
    mAkt = gui.makeJCheckBox(getText(26), x + w + tptAvfard.getWidth() + 5, y - 1, -1, 20, App.mF9, false, ntpPanel, null, null); // har åkt

    s = getText(20); // Avfärd från:
    x = 20;
    y = mAvfardTxt.getY() + 22;
    mAvfPlatsTxt = gui.makeJLabel(s, x, y, -1, 20, App.mF9, false, ntpPanel, null);
    mAvfPlats = gui.makeJTextField(x + mAvfPlatsTxt.getWidth() + 5, y, 200, 20, App.mF9, false, ntpPanel, null, null); // tptAvfPlace

    s = getText(7);// Ankomst:
    x = 10;
    y = mAvfPlatsTxt.getY() + 22;
    mAnkomstTxt = gui.makeJLabel(s, x, y, -1, 20, App.mF9, false, ntpPanel, null);
    // nya raden
    tptAnkomst = new rasTidpunkt("", true, x + w, y, ntpPanel, App.mF9, null); // i=7 , pdf: tptAnkomst
    mAnkommit = gui.makeJCheckBox(getText(27), x + w + tptAnkomst.getWidth() + 5, y, -1, 20, App.mF9, false, ntpPanel, null, null); // Ankommit

    s = getText(21); // Destination:
    x = 20;
    y = mAnkomstTxt.getY() + 22;
    mAnkPlatsTxt = gui.makeJLabel(s, x, y, -1, 20, App.mF9, false, ntpPanel, null);
    mAnkPlats = gui.makeJTextField(x += (mAnkPlatsTxt.getWidth() + 5), y, 200, 20, App.mF9, false, ntpPanel, null, null); // pdf: tptAnkPlace, destination

    s = getText(22); // Debiteras:
    x = 10;
    y = mAnkPlatsTxt.getY() + 27;
    mDebitTxt = gui.makeJLabel(s, x, y, -1, 20, App.mF9, false, ntpPanel, null);
    mDebit = gui.makeJTextField(x += (mDebitTxt.getWidth() + 5), y, 200, 20, App.mF9, false, ntpPanel, null, null); // tptDebit

    s = getText(23); // Debitering klar
    x = 20;
    y += 24;
    mDebiterad = gui.makeJCheckBox(s, x, y, -1, 20, App.mF9, false, ntpPanel, null, null); // tptIsDebit

    s = lang.get(lang.DELETE);
    i = ntpPanel.getWidth() - 210;
    y = mDebiterad.getY() + 22;
    mDel = gui.makeJButton(s, i, y, 100, 18, App.mF9, false, ntpPanel, null, null);
    mDel.addActionListener(e -> deleteData());

    s = lang.get(lang.SAVE);
    y = mDebiterad.getY() + 22;
    mSave = gui.makeJButton(s, ntpPanel.getWidth() - 110, y, 100, 18, App.mF9, false, ntpPanel, null, null);
    mSave.addActionListener(e -> saveData());

    // show user, date and specific unique id
    mAnvTxt = gui.makeJLabel("", mSave.getX() - 100, mSave.getY() + 16, 200, 20, App.mF9, true, ntpPanel, null);
    mAnvTxt.setHorizontalAlignment(SwingConstants.RIGHT);
    ntpPanel.setSize(ntpPanel.getWidth(), mAnvTxt.getY() + 25);
    mUidTxt = gui.makeJLabel("", 4, ntpPanel.getHeight() - 20, 50, 18, App.mF9, false, ntpPanel, null);

    w = transportPanel.getX() + transportPanel.getWidth() + 10;
    h = transportPanel.getY() + transportPanel.getHeight() + 10;
    setPreferredSize(new Dimension(w, h));

    par.mNedreTab.addTab(getText(1), null, new rasScrollPane(this), getText(200));

  }// d-makeGUI

  @Override
  public void dimGUI(boolean dim) {
    // dimGUI dimmer all fields when editing starts
    super.dimGUI(dim);

    transportPanel.setEnabled(!dim);
    transportTable.setEnabled(!dim);
    transportTable.getTableHeader().setVisible(!dim);

    mNewTpTxt.setEnabled(!dim);
    mNewTpt.setEnabled(!dim);

    ntpPanel.setEnabled(dim);
  }// d-dimGUI

  public void dimDetaljer(boolean dim) {
    super.dimGUI(dim);

    // initialize
    if (dim) {
      curRowInData = -1;// ingen aktuell rad
      mNewTpt.setSelectedIndex(0);
    }

    ntpPanel.setEnabled(!dim);
    mOrgTxt.setEnabled(!dim);
    mOrg.setEnabled(!dim);

    mAndamalTxt.setEnabled(!dim);
    mAndamal.setEditable(!dim);

    mOrderTxt.setEnabled(!dim);
    mOrder.setEditable(!dim);

    mContactTxt.setEnabled(!dim);
    mContact.setEditable(!dim);

    mBestalldTxt.setEnabled(!dim);
    mAvfardTxt.setEnabled(!dim);
    mAnkomstTxt.setEnabled(!dim);

    tptBestalld.dimGUI(dim);
    tptAvfard.dimGUI(dim);
    tptAnkomst.dimGUI(dim);

    mAkt.setEnabled(!dim);
    mAnkommit.setEnabled(!dim);
    mDebiterad.setEnabled(!dim);
    mAvfPlatsTxt.setEnabled(!dim);
    mAvfPlats.setEditable(!dim);
    mAnkPlatsTxt.setEnabled(!dim);
    mAnkPlats.setEditable(!dim);
    mDebitTxt.setEnabled(!dim);
    mDebit.setEditable(!dim);

    // mSave, mDel only for coord
    mSave.setEnabled(!dim && Roles.findRoles(Roles.ROLES.KOORD));
    mDel.setEnabled(!dim && Roles.findRoles(Roles.ROLES.KOORD));
    mSave.setText(lang.get(lang.SAVE));

    // --- initiera fält
    mOrg.setSelectedIndex(0);
    mAndamal.setText("");
    mOrder.setText("");
    mContact.setText("");
    tptBestalld.clearGUI();
    tptAvfard.clearGUI();
    tptAnkomst.clearGUI();
    mAkt.setSelected(false);
    mAnkommit.setSelected(false);
    mDebiterad.setSelected(false);
    mAvfPlats.setText("");
    mAnkPlats.setText("");
    mDebit.setText("");
    mAnvTxt.setText("");
    mUidTxt.setText("");
    curUid = "";
  }// d-dimDetaljer

  @Override
  public void clearGUI() {
    super.clearGUI();
    tptBestalld.clearGUI();
    tptAvfard.clearGUI();
    tptAnkomst.clearGUI();
    mAnvTxt.setText("");
    mUidTxt.setText("");
  }// d-clearGUI

  public static String getText(int z) { // ------------------
    String lang = App.langStr;
    switch (z) {
    case 1:
      if (lang.equals("SWE"))
        return "Transporter";
      return "Transports"; // FIN/ENG
    case 3:
      if (lang.equals("SWE"))
        return "Detaljer transport";
      return "Details transport"; // FIN/ENG
    case 4:
      if (lang.equals("SWE"))
        return "Transportör:";
      return "Transporter:"; // FIN/ENG
    case 5:
      if (lang.equals("SWE"))
        return "Beställd:";
      return "Ordered:"; // FIN/ENG
    case 6:
      if (lang.equals("SWE"))
        return "Avfärd:";
      return "Departure:"; // FIN/ENG
    case 7:
      if (lang.equals("SWE"))
        return "Ankomst:";
      return "Arrival:"; // FIN/ENG
    case 8:
      if (lang.equals("SWE"))
        return "Uppdrag/Ändamål:";
      return "Mission/Purpose:"; // FIN/ENG
    case 10:
      if (lang.equals("SWE"))
        return "Ny transport:";
      return "New transport:"; // FIN/ENG
    case 11:
      if (lang.equals("SWE"))
        return "Marktransport - team";
      return "Ground transport - team"; // FIN/ENG
    case 12:
      if (lang.equals("SWE"))
        return "Marktransport - organ/prov";
      return "Ground transport - organ/sample"; // FIN/ENG
    case 13:
      if (lang.equals("SWE"))
        return "Flygtransport - team";
      return "Flight transport - team"; // FIN/ENG
    case 14:
      if (lang.equals("SWE"))
        return "Flygtransport, reguljär - organ/prov";
      return "Flight transport, regular - organ/sample"; // FIN/ENG
    case 15:
      if (lang.equals("SWE"))
        return "Flygtransport, chartrat - organ/prov";
      return "Flight transport, charter - organ/sample"; // FIN/ENG
    case 16:
      if (lang.equals("SWE"))
        return "Marktransport - recipient";
      return "Ground transport - recipient"; // FIN/ENG
    case 17:
      if (lang.equals("SWE"))
        return "Flygtransport - recipient";
      return "Flight transport - recipient"; // FIN/ENG

    case 20:
      if (lang.equals("SWE"))
        return "Avfärd från:";
      return "Depart from:"; // FIN/ENG
    case 21:
      if (lang.equals("SWE"))
        return "Destination:";
      return "Destination:"; // FIN/ENG
    case 22:
      if (lang.equals("SWE"))
        return "Debiteras:";
      return "Charge:"; // FIN/ENG
    case 23:
      if (lang.equals("SWE"))
        return "Debitering klar";
      return "Charge ready"; // FIN/ENG
    case 24:
      if (lang.equals("SWE"))
        return "Flight/order id:";
      return "Flight/order id:"; // FIN/ENG
    case 25:
      if (lang.equals("SWE"))
        return "Kontaktinfo:";
      return "Contact info:"; // FIN/ENG
    case 26:
      if (lang.equals("SWE"))
        return "Har åkt";
      return "Has departed"; // FIN/ENG
    case 27:
      if (lang.equals("SWE"))
        return "Ankommit";
      return "Arrived"; // FIN/ENG

    case 30:
      if (lang.equals("SWE"))
        return "Beställda transporter";
      return "Ordered transports"; // FIN/ENG
    case 31:
      if (lang.equals("SWE"))
        return "Pågående transporter";
      return "Ongoing transports"; // FIN/ENG
    case 32:
      if (lang.equals("SWE"))
        return "Avslutade transporter";
      return "Terminated transports"; // FIN/ENG

    case 39:
      if (lang.equals("SWE"))
        return "Transporttyp";
      return "Transport type"; // FIN/ENG
    case 40:
      if (lang.equals("SWE"))
        return "Transportör";
      return "Transporter"; // FIN/ENG
    case 41:
      if (lang.equals("SWE"))
        return "Avfärd från";
      return "Depart from"; // FIN/ENG
    case 42:
      if (lang.equals("SWE"))
        return "Tid";
      return "Time"; // FIN/ENG
    case 43:
      if (lang.equals("SWE"))
        return "Ankomst till";
      return "Arrival to"; // FIN/ENG

    case 100:
      if (lang.equals("SWE"))
        return " från ";
      return " from "; // FIN/ENG
    case 101:
      if (lang.equals("SWE"))
        return " till ";
      return " to "; // FIN/ENG
    case 102:
      if (lang.equals("SWE"))
        return "Transporter:";
      return "Transports:"; // FIN/ENG

    default:
      return "";
    }
  }// d-getText

}// class AdPanelFlik13
