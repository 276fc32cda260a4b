/*
 * Edits the initial immunosuppression of one transplant: three induction-drug rows with dose
 * fields, five basal drug choices and one clinical study. The owning recipient panel, cast
 * according to parType, supplies the current values through findData and is refreshed through
 * getData after a save. initW stores the title id and calls showData, which fills the controls and
 * shows the dialog. The Save button and closing the window both go through saveBasimmData, which
 * builds a SET clause with makeUpdateStr, asks for confirmation and sends an UPDATE. The isInit
 * flag gates item events, so the induction-row shifting in updateIndGUI runs only after makeGUI
 * has finished.
 */
package ismart.tx;

import ismart.admin.CodeSystemPanel;
import ismart.app.App;
import ismart.nrecip.NjTxRecipPanel;
import ismart.parecip.PaTxRecipPanel;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import obdeRio.rasDB;

import obderio.Privileges;
import obderio.R_string;
import obderio.db;
import obderio.gui;
import obderio.sql;

public class TxBasimmDialog extends JDialog implements ActionListener, ItemListener, WindowListener {
  private static final long serialVersionUID = -7953321399457319343L;

  Object mPar;
  App.PANEL parType;
  /**
   * False until makeGUI finishes, and set false for a moment while updateIndGUI moves rows, so
   * itemStateChanged ignores the selection events these steps fire.
   */
  boolean isInit = false;
  String mIdStr;
  String mId;
  String mTxno;
  /**
   * Basal drug codes parsed by extractBasIs from the stored iniBasal value; null when that value
   * is empty.
   */
  String[] basIs = null;

  private JPanel 
    indPanel,
    basPanel,
    studPanel;

  private JComboBox<String>
    mInd[],
    mBas[],
    mStud;
  private JTextField
    [] mDos;

  private JLabel [] mTxt;

  private JButton
    mSave;

  public TxBasimmDialog(Object par, App.PANEL pType) {
    mPar = par;
    parType = pType;
    makeGUI();
  }


  public void initW(String idstr) {
    mIdStr = idstr;
    showData();
  }


  /**
   * Does nothing when the dialog is hidden. Otherwise it attempts the save and then hides the
   * dialog, whether or not the user confirmed and whether or not the update succeeded.
   */
  public void setClosed() {
    if (!isVisible())
      return;

    saveBasimmData();
    setVisible(false);
  }


  /**
   * Reads a column of the current transplant row from the parent's data: child table smart_tx or
   * pancreas_tx at index curTxno-1, so transplant number 1 is element 0. Any other panel type
   * yields an empty string.
   */
  public String findData(String col) {
    if (parType == App.PANEL.NJTXRECIPIENT)
       return ((NjTxRecipPanel)mPar).ddesc.findChildData(col, "smart_tx", ((NjTxRecipPanel)mPar).curTxno-1);
    else if (parType == App.PANEL.PATXRECIPIENT)
       return ((PaTxRecipPanel)mPar).mDataDesc.findChildData(col, "pancreas_tx", ((PaTxRecipPanel)mPar).curTxno-1);
    return "";
  }


  /**
   * Reloads the child table after an update and redraws the parent's transplant panel for its
   * current transplant, so findData and the parent show the saved values.
   */
  public void getData() {
    if (parType == App.PANEL.NJTXRECIPIENT) {
      ((NjTxRecipPanel)mPar).ddesc.refreshChildData("smart_tx");
      ((NjTxRecipPanel)mPar).mTxPanel.showTxData(((NjTxRecipPanel)mPar).mTxPanel.curTxno);
    }
    else if (parType == App.PANEL.PATXRECIPIENT) {
      ((PaTxRecipPanel)mPar).mDataDesc.refreshChildData("pancreas_tx");
      ((PaTxRecipPanel)mPar).mTxPanel.showTxData(((PaTxRecipPanel)mPar).mTxPanel.curTxno);
    }
  }


  /**
   * Joins the codes of the five basal combos, each followed by ':'. Combos whose text yields an
   * empty code are skipped, so codes 12, empty, 7 give '12:7:'.
   */
  private String constructBasIsStr() {
    String ps,s = "";

    for (int i=0; i<5; i++){
      ps = CodeSystemPanel.getCodeFromText((String)mBas[i].getSelectedItem(), CodeSystemPanel.IMMSUPDRUG, -1);
      if (ps.length() > 0)
        s += ps + ':';
    }

    return s;
  }


  /**
   * Reverses constructBasIsStr. For '12:7:' there are two colons, so two slots are made and filled
   * with '12' and '7' by cutting at each ':' in turn.
   */
  private void extractBasIs(String s) {
    int i, z;

    if (s.length() == 0) { basIs = null; return; }

    // Without separators every character is a code of its own
    if (s.indexOf(':') == -1) {
      basIs = new String[s.length()];
      for (i=0; i<s.length(); i++)
        basIs[i] = String.valueOf(s.charAt(i));
      return;
    }

    if ((z = db.countCharsInString(':', s)) == 0) { basIs = null; return; }
    basIs = new String[z];

    for (i=0; i<basIs.length; i++){
      z = s.indexOf(':');
      if (z > 0) {
        basIs[i] = s.substring(0,z);
        s = s.substring(z+1);
      }
    }
  }


  /**
   * Induction codes are stored one character per row in iniInduk, so row i shows the text for
   * character i, or an empty entry when the string is shorter. The dose fields and the basal and
   * study combos are filled next, and then the dialog is titled, centred and shown.
   */
  public void showData() {
    int i;
    String ps = "";

    mId = findData("id");
    mTxno = findData("txno");

    ps = findData("iniInduk");
    for (i=0; i<3; i++)
      mInd[i].setSelectedItem(ps.length() > i ? CodeSystemPanel.getTextFromCode(String.valueOf(ps.charAt(i)), CodeSystemPanel.INDUCTIONDRUG, -1) : "");

    mDos[0].setText(findData("indDos1"));
    mDos[1].setText(findData("indDos2"));
    mDos[2].setText(findData("indDos3"));

    extractBasIs(findData("iniBasal"));

    for (i=0; i<5; i++)
      mBas[i].setSelectedItem(basIs != null && basIs.length > i ? CodeSystemPanel.getTextFromCode(basIs[i], CodeSystemPanel.IMMSUPDRUG, -1) : "");

    ps = findData("iniStud");
    mStud.setSelectedIndex(rasDB.findJComboBoxIndex(mStud, CodeSystemPanel.getTextFromCode(ps, CodeSystemPanel.STUDIES, -1)));

    setTitle(getText(1) + mIdStr);
    gui.centerOnScreen(this);
    setVisible(true);
  }


  /**
   * Returns without asking when makeUpdateStr gives an empty clause. The UPDATE adds the current
   * user, the server time and an incremented cc to the changed columns, and targets the row by the
   * id and txno read in showData. On a reported database error it returns before refreshing, which
   * leaves the dialog open.
   */
  private void saveBasimmData() {
    String s = makeUpdateStr();
    if (s.length() == 0) return;

    int ok = JOptionPane.showConfirmDialog(this, getText(40), "", JOptionPane.YES_NO_OPTION); // Save immunosr data?
    if (ok != JOptionPane.YES_OPTION) return;

    String tableName = "";
    if (parType == App.PANEL.NJTXRECIPIENT)
      tableName = "smart_tx";
    else if (parType == App.PANEL.PATXRECIPIENT)
      tableName = "pancreas_tx";

    s = "update " + App.getDB()+".dbo." + tableName + " set " + s;
    s += ",anv='" + App.getFullUser() + "',tstamp=(select getdate()),";
    s += "cc=cc+1 where id=" + mId + " and txno=" + mTxno;

    s= App.sendDatabase(s);
    if (db.ERROR(s, true, s))
      return;

    getData();
    setVisible(false);
  }


  /**
   * Builds the SET clause column by column. Each sql helper gets the accumulated string, the
   * stored value from findData and the value from the controls, and returns the extended string.
   * Induction codes are concatenated without separators to match the one-character-per-row reading
   * in showData.
   */
  private String makeUpdateStr() {
    String ps, s = "";

    ps = "";
    for (int i=0; i<3; i++)
      ps += CodeSystemPanel.getCodeFromText((String)mInd[i].getSelectedItem(), CodeSystemPanel.INDUCTIONDRUG, -1);
    s = sql.updSQLstr_str(s, "iniInduk", findData("iniInduk"), ps);

    // Non-digits are stripped from the dose text. An empty result is sent as the SQL literal null
    // so that the column is cleared.
    ps = rasDB.removeNonNumbers(mDos[0].getText());
    s = sql.updSQLstr_int(s, "indDos1", findData("indDos1"), ps.length() == 0 ? "null" : ps);

    ps = rasDB.removeNonNumbers(mDos[1].getText());
    s = sql.updSQLstr_int(s, "indDos2", findData("indDos2"), ps.length() == 0 ? "null" : ps);

    ps = rasDB.removeNonNumbers(mDos[2].getText());
    s = sql.updSQLstr_int(s, "indDos3", findData("indDos3"), ps.length() == 0 ? "null" : ps);
    s = sql.updSQLstr_str(s, "iniBasal", findData("iniBasal"), constructBasIsStr());
    s = sql.updSQLstr_str(s, "iniStud", findData("iniStud"), CodeSystemPanel.getCodeFromText((String)mStud.getSelectedItem(), CodeSystemPanel.STUDIES, -1));

    return s;
  }


  /**
   * Selecting a drug in row i focuses its dose field with the text selected. Choosing entry 0
   * clears the row: on the last row only the dose is emptied, and otherwise the later rows move
   * up. With rows A, B, C, clearing row 0 gives B, C, '-', and clearing row 1 gives A, C, '-'.
   */
  private void updateIndGUI(int i) {
    if (!isInit)
      return;
    // If i = 0 then nr 1 and 2 is to be set to nr 2 and 3. need a third step.
    if (mInd[i].getSelectedIndex() != 0){ // -> any induction
      rasDB.JTextField_selectAll(mDos[i]);
      mDos[i].requestFocusInWindow();	  
    }
    else{
      if (i == 2) // When last induction draw is set back to '-'
        mDos[i].setText("");
      else{ // else move the following set
        // Events are suppressed so that the programmatic selections below don't call back into
        // this method.
        isInit = false;
        mInd[i].setSelectedIndex(mInd[i+1].getSelectedIndex());
        mDos[i].setText(mDos[i+1].getText());
        if (i == 0){ // Third are only set to '-' if first are '-'
          mInd[1+i].setSelectedIndex(mInd[2+i].getSelectedIndex());
          mDos[1+i].setText(mDos[2+i].getText());
          // i is advanced so that the reset below targets row 2 instead of row 1.
          i++;
        }
        mInd[1+i].setSelectedIndex(0);
        mDos[1+i].setText("");
        isInit = true;
      }
    }
  }


  /**
   * Lays out the three bordered panels top to bottom with absolute positions. Each panel's height
   * is its last row's y plus 28, e.g. 18+2*18+28 = 82 for the induction panel, and each following
   * panel starts at the previous panel's y plus its height. Only the induction combos are created
   * with this dialog as listener.
   */
  protected void makeGUI() {
    int x = 0, y = 10;
    int w;
    String s;

    setAlwaysOnTop(true);
    setLayout(null);
    setResizable(false);
    Font f9 = new Font("Verdana", Font.PLAIN, 9);

    TitledBorder bord = BorderFactory.createTitledBorder(getText(2));
    bord.setTitleFont(f9);
    indPanel = gui.makeJPanel(x = 20, y, 320, 90, bord, this, 'n');

    mInd = new JComboBox[3];
    mDos = new JTextField[3];
    mTxt = new JLabel[3];

    ArrayList<String> list;
    list = CodeSystemPanel.getTextList(CodeSystemPanel.INDUCTIONDRUG, -1, false);
    for (int i=0; i<3; i++){
      y = 18+i*18;
      x = 20;
      mInd[i] = gui.makeJComboBox(x, y, -1, 16, f9, false, true, indPanel, this, null);
      mInd[i].setMaximumRowCount(30);
      gui.addComboBoxItems(mInd[i], list, true, true);
      mDos[i] = gui.makeJTextField((x += mInd[i].getWidth()+10), y, 30, 16, f9, true, indPanel, null, null);
      mTxt[i] = gui.makeJLabel(getText(5), x += 35, y, -1, 16, f9, true, indPanel, null);
    }
    indPanel.setSize(x += mTxt[0].getWidth()+20, y += 28);

    bord = BorderFactory.createTitledBorder(getText(3));
    bord.setTitleFont(f9);
    basPanel = gui.makeJPanel(x = 20, y = indPanel.getY() + indPanel.getHeight(), 320, 130, bord, this, 'n');

    mBas = new JComboBox[5];
    list = CodeSystemPanel.getTextList(CodeSystemPanel.IMMSUPDRUG, 2, false);
    for (int i=0; i<5; i++){
      y = 18+i*18;
      mBas[i] = gui.makeJComboBox(x, y, 200, 16, f9, false, true, basPanel, null, null);
      mBas[i].setMaximumRowCount(50);
      gui.addComboBoxItems(mBas[i], list, true, true);
    }
    basPanel.setSize(x += mBas[0].getWidth()+20, y += 28);

    bord = BorderFactory.createTitledBorder(getText(4));
    bord.setTitleFont(f9);
    studPanel = gui.makeJPanel(x = 20, y = basPanel.getY() + basPanel.getHeight(), 320, 50, bord, this, 'n');
    list = CodeSystemPanel.getTextList(CodeSystemPanel.STUDIES, 1, false);

    y = 18;
    mStud = gui.makeJComboBox(x, y, 200, 16, f9, false, true, studPanel, null, null);
    mStud.setMaximumRowCount(30);
    gui.addComboBoxItems(mStud, list, true, true);
    studPanel.setSize(x += mStud.getWidth()+20, y += 28);

    // Making panels equally wide
    w = indPanel.getWidth();
    if ((x = basPanel.getWidth()) > w) w = x;
    if ((x = studPanel.getWidth()) > w) w = x;
    indPanel.setSize(w, indPanel.getHeight());
    basPanel.setSize(w, basPanel.getHeight());
    studPanel.setSize(w, studPanel.getHeight());

    // The Save button is right-aligned under the study panel, 101 pixels left of the panel's right
    // edge, and its creation receives the result of the PRIV_NJURTX update privilege check.
    x = studPanel.getX() + studPanel.getWidth();
    y = studPanel.getY() + studPanel.getHeight();
    s = App.localize(R_string.R.SAVE);
    mSave = gui.makeJButton(s, x-101, y +=4, 100, 16, f9, App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX), this, this, null);

    // Set last so that item events fired while the combos above are filled are ignored.
    isInit = true;
    setSize(x += 20, y += 50);
    addWindowListener(this);
    gui.centerOnScreen(this);
  }


  /**
   * Returns the Swedish text when App.langStr is SWE and the English text otherwise. An unknown id
   * returns an empty string.
   */
  public static String getText(int z) {
    String lang = App.langStr;

    switch(z) {
    case 1:  // Initial IS for
      return lang.equals("SWE") ? "Initial IS för " : "Initial IS for ";
    case 2:  // Induction therapy
      return lang.equals("SWE") ? "Induktionsbehandling" : "Induction therapy";
    case 3:  // Basal immunsupression
      return lang.equals("SWE") ? "Basal immunsupression" : "Basal immunosupression";
    case 4:  // Participate in clinical trial
      return lang.equals("SWE") ? "Deltar i klinisk studie" : "Participate in clinical trial";
    case 5:  // doses/days
      return lang.equals("SWE") ? "doser/dagar" : "doses/days";
    case 40: // Save IS data
      return lang.equals("SWE") ? "Skall data om initial immunsupression sparas?" : "Shall data of initial immunosupression be saved? ";
    default:
      return "";
    }

  }


  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == mSave)
      saveBasimmData();
  }


  /**
   * Only SELECTED events on the three induction combos reach updateIndGUI, and none do before
   * isInit is set.
   */
  public void itemStateChanged(ItemEvent e) {
    if (isInit == false || e.getStateChange() == ItemEvent.DESELECTED)
      return;

    if (e.getSource() == mInd[0])
      updateIndGUI(0);
    else if (e.getSource() == mInd[1])
      updateIndGUI(1);
    else if (e.getSource() == mInd[2])
      updateIndGUI(2);
  }


  public void windowActivated(WindowEvent e) {}

  public void windowClosed(WindowEvent e) {}

  /**
   * Closing the window goes through setClosed, so pending changes are offered for saving before
   * the dialog hides. The dialog hides even if saving is declined.
   */
  public void windowClosing(WindowEvent e) {
    setClosed();
  }

  public void windowDeactivated(WindowEvent e) {}

  public void windowDeiconified(WindowEvent e) {}

  public void windowIconified(WindowEvent e) {}

  public void windowOpened(WindowEvent e) {}

}
