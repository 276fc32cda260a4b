/*
 * Builds and runs a Swing panel for one living-donor record, with fields for contact details,
 * recipient, planning, HLA and virus, lab values, the paired-kidney (STEP) link and operation
 * data. The panel reads every value through the parent's findData and turns edits back into column
 * updates. The constructor registers the panel on its parent and builds the layout once. showData
 * loads each column into its widget and then calls the gui_update helpers so dependent controls
 * match the loaded choices. updateData extends the caller's update statement and returns an empty
 * string when a date fails validation. The booking callback and the STEP couple and uncouple
 * buttons write straight to ldonor_bas and then reload the record through par.getData.
 */
package ismart.ldonor;

import ismart.admin.CodeSystemPanel;
import ismart.app.App;
import ismart.app.StatFunc;
import ismart.base.NTxUtredDialog;
import ismart.base.iSmartApp;
import ismart.base.rasBokningsBok;
import ismart.nrecip.NjTxRecipPanel;
import ismart.tx.Virus;
import ismart.tx.nHLA;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import obdeRio.TextInputDialog;
import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasKommentarer;
import obdeRio.rasPanel;
import obdeRio.rasTidpunkt;

import obderio.R_string;
import obderio.date;
import obderio.db;
import obderio.gui;
import obderio.lang;
import obderio.sql;

/**
 * Implements KeyListener so that the two date fields can be checked while the user types;
 * keyReleased does this, and the other two key callbacks do nothing.
 */
public class LDPersonData extends rasPanel implements KeyListener
  {
  private static final long serialVersionUID = -6587888974987961341L;
  /**
   * Parent donor view that supplies curId, ddesc, mTab, the name fields and the status combo, and
   * performs saveLdData and getData reloads.
   */
  public LDnjure par;
  /**
   * Set to true only at the end of the constructor, after makeGUI has built every widget; dimGUI
   * and clearGUI test it.
   */
  private boolean _init= false;
  /**
   * Set on each showData call. When true, contact and recipient identity are not loaded, the
   * relation and unit combos become non-editable, and updSTEP keeps the info, accept, couple and
   * uncouple controls disabled.
   */
  private boolean isGuestDB= false;
  public JPanel panelRecip;
  public JPanel panelKontakt;
  public JPanel panelPlanering;
  public JPanel hlavirusPanel;
  public JPanel labdataPanel;
  public JPanel stepPanel;
  public JPanel opPanel;
  private JLabel mRelRecipTxt;
  private JLabel mRecipNameTxt;
  private JLabel mRecipPnrTxt;
  private JLabel mRecipNefrolTxt;
  private JLabel mRecipUtredEnhTxt;
  private JLabel mAdressTxt;
  private JLabel mTelMobilTxt;
  private JLabel mTelHemTxt;
  private JLabel mTelArbTxt;
  private JLabel mMottDateTxt;
  private JLabel mOpDateTxt;
  private JLabel mOpTeknTxt;
  private JLabel mOpSidTxt;
  private JLabel mMottTxt;
  private JLabel mMottTid;
  private JLabel mBlgrTxt;
  private JTextField mAdress;
  private JTextField mTelMobil;
  private JTextField mTelHem;
  private JTextField mTelArb;
  private JTextField mRecipPnr;
  private JTextField mRecipName;
  private JTextField mRecipNefrol;
  private JTextField mMottDate;
  private JTextField mOpDate;
  private JComboBox<String> mRelRecip;
  private JComboBox<String> mRecipUtredEnh;
  private JComboBox<String> mOpTekn;
  private JComboBox<String> mOpSid;
  private JComboBox<String> mBlgrp;
  private JCheckBox mRecipKlar;
  private JCheckBox mStepInfo;
  private JCheckBox mStepAccept;
  private JCheckBox mStepOff;
  private JButton mSetMott;
  private JButton mSetStep;
  private JButton mClearStep;
  private JButton mCheckStep;
  /**
   * Indexes 0 to 2 hold the three row labels and indexes 3 to 5 hold the column headers laid out
   * in gui_makeLabPanel.
   */
  private JLabel mLabTxt[];
  /**
   * Seven lab fields, in order Hb_0, krea_0, GFR, Hb_1v, krea_1v, Hb_1m, krea_1m; showData and
   * updateData both rely on this index order.
   */
  private JTextField mLab[];
  private ButtonGroup grArt;
  private ButtonGroup grOpkompl;
  private ButtonGroup grKass;
  private JLabel mAntalTxt;
  private JLabel mPeropKomplTxt;
  private JLabel mOpminTxt;
  private JLabel mAnminTxt;
  private JTextField mAntal;
  private JTextField mEnh;
  private JTextField mOpmin;
  private JTextField mAnmin;
  private rasTidpunkt mVtid;
  private JRadioButton mArtS;
  private JRadioButton mArtM;
  private JRadioButton mOpkNO;
  private JRadioButton mOpkYES;
  private JRadioButton mKassYES;
  private JRadioButton mKassNO;
  private JCheckBox mArtDel;
  private JCheckBox mArtMissed;
  /**
   * Six complication checkboxes whose states are packed position by position into the kompltyp
   * column. Index 0 controls the units field and index 4 controls the discarded yes/no group.
   */
  private JCheckBox mOpK[];
  rasKommentarer mComments;
  nHLA mHLA;
  Virus mVirus;
  
  /**
   * Builds the panel once. After the constructor, showData must be called to load a record.
   */
  public LDPersonData(LDnjure p)
    {
    super();
    par= p;
    // The instanceof test is false only when p is null; otherwise the parent gets a reference back
    // to this panel.
    if (par instanceof LDnjure)
      par.mPdataPanel= this;
    makeGUI();
    _init= true;
    }

  /**
   * Every read in this class goes through here, and the callers call length() on the result
   * without a null check.
   */
  public String findData(String colname) {
  	return par.findData(colname);
  	}
  
  /**
   * Loads the current record into all widgets. Radio buttons and checkboxes are set before
   * gui_updateOp and gui_updateOpkompl run, because those helpers clear dependent fields whenever
   * their controlling choice is not selected.
   */
  public void showData(boolean guest)
    {
    isGuestDB= guest;
    String ps= findData("kontakt");
    if (!isGuestDB)
      showKontaktInfo(ps);
    // The combo is made editable for a moment so that setSelectedItem accepts a stored text
    // missing from the code list; editability is then set by the guest flag.
    mRelRecip.setEditable(true);
    mRelRecip.setSelectedItem(db.restoreMacString(findData("slakt")));
    mRelRecip.setEditable(!isGuestDB);
    if (!isGuestDB)
      {
      mRecipPnr.setText(findData("rec_pnr"));
      mRecipName.setText(db.restoreMacString(findData("rec_namn")));
      }
    mRecipUtredEnh.setEditable(true);
    mRecipUtredEnh.setSelectedItem(db.restoreMacString(findData("rec_enhet")));
    mRecipUtredEnh.setEditable(!isGuestDB);
    mRecipNefrol.setText(db.restoreMacString(findData("rec_nefrolog")));
    ps= findData("rec_klar");
    // Stored yes/no flags use "J" for yes, and an empty or any other value leaves the box
    // unchecked.
    mRecipKlar.setSelected(ps.length()>0 && ps.charAt(0)=='J');
    ps= findData("mott_tidp");
    // The booking time is shown cut to its first 16 characters.
    if (ps.length()>16)  ps= ps.substring(0,16);
    mMottTid.setText(ps);
    ps= findData("mott_dat");
    // An empty date stays empty; any other value is shown through db.formatDate in mode 1.
    mMottDate.setText((ps.length()==0? "":db.formatDate(ps,1)));
    ps= findData("op_dat");
    mOpDate.setText((ps.length()==0? "":db.formatDate(ps,1)));
    ps= findData("optyp");
    // optyp holds the combo index: 0 is the blank entry and 1 to 4 are the techniques from
    // getText(38) to getText(41). updateData writes null back for index 0.
    mOpTekn.setSelectedIndex(ps.length()==0? 0:Integer.parseInt(ps));
    ps= findData("opsida");
    // Only the first character of opsida counts: V selects left (index 1) and H selects right
    // (index 2). Any other non-empty value leaves the current selection as it is.
    if (ps.length()==0)       mOpSid.setSelectedIndex(0);
    else if (ps.charAt(0)=='V')  mOpSid.setSelectedIndex(1);
    else if (ps.charAt(0)=='H')  mOpSid.setSelectedIndex(2);
    mComments.setData(findData("text"));
    mBlgrp.setSelectedItem(findData("blgr"));
    // HLA data is read from the parent's descriptor for the current id; the virus panel loads
    // itself.
    mHLA.setData(par.ddesc, par.curId, "", "");
    mVirus.showData();
    mLab[0].setText(findData("Hb_0"));
    mLab[1].setText(findData("krea_0"));
    mLab[2].setText(findData("GFR"));
    mLab[3].setText(findData("Hb_1v"));
    mLab[4].setText(findData("krea_1v"));
    mLab[5].setText(findData("Hb_1m"));
    mLab[6].setText(findData("krea_1m"));
    ps= findData("STEPinfo");
    mStepInfo.setSelected(ps.length()>0 && ps.equals("J"));
    ps= findData("STEPacc");
    mStepAccept.setSelected(ps.length()>0 && ps.equals("J"));
    ps= findData("STEPrid");
    // When a recipient is linked, the couple button shows "Rec " plus the recipient id, and
    // uncouple and check are enabled. updSTEP, called next, can override these settings.
    mSetStep.setText(ps.length()==0? getText(94):"Rec "+ps);
    mClearStep.setEnabled(ps.length()>0);
    mCheckStep.setEnabled(ps.length()>0);
    ps= findData("offSTEP");
    mStepOff.setSelected(ps.length()>0 && ps.charAt(0)=='J');
    // Must run after the STEP fields are loaded, because it may disable the controls and untick
    // info and accept depending on the parent's status combo.
    updSTEP();
    // art is "S" for a single artery or "M" for multiple arteries; an empty value clears both
    // radio buttons.
    String art= findData("art");
    if (art.length()==0)  grArt.clearSelection();
    else if (art.equals("S"))  mArtS.setSelected(true);
    else if (art.equals("M"))  mArtM.setSelected(true);

    ps= findData("noart");
    if (ps.length()==0)  mAntal.setText("");
    else mAntal.setText(ps);

    // One art_x flag serves two checkboxes: it means "divided" when art is S and "missed" when art
    // is M. It is only ticked when the stored value is exactly "J".
    ps= findData("art_x");
    mArtDel.setSelected(ps.length()>0 && art.charAt(0)=='S' && ps.equals("J"));
    mArtMissed.setSelected(ps.length()>0 && art.charAt(0)=='M' && ps.equals("J"));

    // Runs after art, noart and art_x are loaded, so it enables only the sub-fields that belong to
    // the chosen artery type.
    gui_updateOp();

    ps= findData("opkompl");
    if (ps.length()==0)  grOpkompl.clearSelection();
    else if (ps.equals("J"))  mOpkYES.setSelected(true);
    else if (ps.equals("N"))  mOpkNO.setSelected(true);

    // Each character position i controls mOpK[i], and "J" ticks the box. A string shorter than six
    // leaves the remaining boxes unticked. For example, "NJNNJN" ticks boxes 1 and 4.
    ps= findData("kompltyp");
    for (int i= 0; i<6; i++)
      mOpK[i].setSelected(ps.length()>i && ps.charAt(i)=='J');

    mEnh.setText(findData("blodenh"));

    ps= findData("kasserad");
    if (ps.length()==0)  grKass.clearSelection();
    else if (ps.equals("J"))      mKassYES.setSelected(true);
    else if (ps.equals("N"))      mKassNO.setSelected(true);

    // Runs after kompltyp, units and discard state are loaded. If "no complication" or nothing is
    // chosen, it unticks all six boxes, clears the units field and clears the discard choice.
    gui_updateOpkompl();
    ps= findData("optid");
    if (ps.length()==0)  mOpmin.setText("");
    else mOpmin.setText(ps);

    ps= findData("antid");
    if (ps.length()==0)  mAnmin.setText("");
    else mAnmin.setText(ps);

    mVtid.showData(findData("utskr_dat"));
    // dimGUI(false) enables all panels. The two helpers then run again so the dependent enabled
    // and editable states are applied last.
    dimGUI(false);
    gui_updateOp();
    gui_updateOpkompl();
    return;
    }

  /**
   * Splits the stored contact string into the address and the three phone fields.
   */
  private void showKontaktInfo(String s)
    {
    String data[]= extractKontaktInfo(s);
    mAdress.setText(data[0]);
    mTelMobil.setText(data[1]);
    mTelHem.setText(data[2]);
    mTelArb.setText(data[3]);
    }

  /**
   * Finds each field by its four-character tag and takes the text from just after the tag up to
   * the next char 1 at or after it. A missing tag or terminator leaves that entry "". For example,
   * "Adr:X" + char1 + "Mob:Y" + char1 + "#" gives {"X", "Y", "", ""}.
   */
  private static String[] extractKontaktInfo(String s)
    {
    String retur[] = new String[]{"", "", "", ""};
    int z, z2;
    s= db.restoreMacString(s);
    // indexOf(1, z) with an int searches for the character whose code is 1, starting at the tag.
    // Because the tag itself occupies z, a match is always past it.
    if ((z= s.indexOf("Adr:"))!=-1)
      if ((z2= s.indexOf(1,z))>0)
        retur[0]= s.substring(z+4,z2);
    if ((z= s.indexOf("Mob:"))!=-1)
      if ((z2= s.indexOf(1,z))>0)
        retur[1]= s.substring(z+4,z2);
    if ((z= s.indexOf("Hem:"))!=-1)
      if ((z2= s.indexOf(1,z))>0)
        retur[2]= s.substring(z+4,z2);
    if ((z= s.indexOf("Arb:"))!=-1)
      if ((z2= s.indexOf(1,z))>0)
        retur[3]= s.substring(z+4,z2);
    return retur;
    }

  /**
   * Extends the update text s column by column. Each helper call gets the column name, the stored
   * value from findData and the widget's value, and returns the new text. On a bad date it returns
   * "", which drops everything built so far, so callers must treat "" as "do not save".
   */
  public String updateData(String s)
    {
    int i, z;
    String ps;

    // When App.mMenus.isSecure() is true, the contact string and the recipient's personal number
    // and name are left out of the update.
    if (!App.mMenus.isSecure())
      s= sql.updSQLstr_str(s, "kontakt", findData("kontakt"), makeKontaktInfo());
    s= sql.updSQLstr_str(s, "slakt", findData("slakt"),
                         db.adjustMacString((String)mRelRecip.getSelectedItem()), 32);
    s= sql.updSQLstr_str(s, "blgr", findData("blgr"),
                     (String)mBlgrp.getSelectedItem(), 2);
    if (!App.mMenus.isSecure())
      {
      s= sql.updSQLstr_str(s, "rec_pnr", findData("rec_pnr"), mRecipPnr.getText(),16);
      s= sql.updSQLstr_str(s, "rec_namn", findData("rec_namn"), db.adjustMacString(mRecipName.getText()),32);
      }
    s= sql.updSQLstr_str(s, "rec_enhet", findData("rec_enhet"),
                         db.adjustMacString((String)mRecipUtredEnh.getSelectedItem()),32);
    s= sql.updSQLstr_str(s, "rec_nefrolog", findData("rec_nefrolog"), db.adjustMacString(mRecipNefrol.getText()),32);
    s= sql.updSQLstr_str(s, "rec_klar", findData("rec_klar"), mRecipKlar.isSelected()? "J":"");
    ps= mMottDate.getText();
    // An empty date is accepted and written as empty. A non-empty date must pass date.testDate, or
    // the field is cleared, gets focus, and the method aborts.
    if (ps.length()>0 && !date.testDate(ps))
      {
      db.message(lang.get(lang.BAD_DATE));
      mMottDate.setText("");
      mMottDate.requestFocusInWindow();
      return "";
      }
    s= sql.updSQLstr_str(s, "mott_dat", findData("mott_dat"), ps);
    ps= mOpDate.getText();
    if (ps.length()>0 && !date.testDate(ps))
      {
      db.message(lang.get(lang.BAD_DATE));
      mOpDate.setText("");
      mOpDate.requestFocusInWindow();
      return "";
      }
    s= sql.updSQLstr_str(s, "op_dat", findData("op_dat"), ps);
    z= mOpTekn.getSelectedIndex();
    // Index 0, the blank technique, is written as the literal "null" through the int helper; other
    // indexes are written as their number.
    s= sql.updSQLstr_int(s, "optyp", findData("optyp"),
                     (z==0? "null":String.valueOf(z)));
    z= mOpSid.getSelectedIndex();
    // Reverses the showData mapping: index 1 becomes "V", index 2 becomes "H", and anything else
    // is stored as empty.
    if (z==1)  ps= "V";
    else if (z==2)  ps= "H";
    else     ps= "";
    s= sql.updSQLstr_str(s, "opsida", findData("opsida"), ps);

    // Each lab field is passed through removeNonNumbers before it is written to its integer
    // column, in the same index order as showData.
    ps= rasDB.removeNonNumbers(mLab[0].getText());
    s= sql.updSQLstr_int(s, "Hb_0", findData("Hb_0"), ps);
    ps= rasDB.removeNonNumbers(mLab[1].getText());
    s= sql.updSQLstr_int(s, "krea_0", findData("krea_0"), ps);
    ps= rasDB.removeNonNumbers(mLab[2].getText());
    s= sql.updSQLstr_int(s, "GFR", findData("GFR"), ps);
    ps= rasDB.removeNonNumbers(mLab[3].getText());
    s= sql.updSQLstr_int(s, "Hb_1v", findData("Hb_1v"), ps);
    ps= rasDB.removeNonNumbers(mLab[4].getText());
    s= sql.updSQLstr_int(s, "krea_1v", findData("krea_1v"), ps);
    ps= rasDB.removeNonNumbers(mLab[5].getText());
    s= sql.updSQLstr_int(s, "Hb_1m", findData("Hb_1m"), ps);
    ps= rasDB.removeNonNumbers(mLab[6].getText());
    s= sql.updSQLstr_int(s, "krea_1m", findData("krea_1m"), ps);

    ps= mStepInfo.isSelected()? "J":"";
    s= sql.updSQLstr_str(s, "STEPinfo", findData("STEPinfo"), ps);
    ps= mStepAccept.isSelected()? "J":"";
    s= sql.updSQLstr_str(s, "STEPacc", findData("STEPacc"), ps);
    ps= mStepOff.isSelected()? "J":"";
    s= sql.updSQLstr_str(s, "offSTEP", findData("offSTEP"), ps);

    // "S" or "M" follows the chosen radio button; when neither is chosen, art is stored empty.
    ps= "";
    if (mArtS.isSelected())    ps= "S";
    else if (mArtM.isSelected())    ps= "M";
    s= sql.updSQLstr_str(s, "art", findData("art"), ps);
    ps= rasDB.removeNonNumbers(mAntal.getText());
    s= sql.updSQLstr_int(s, "noart", findData("noart"), ps);
    ps= "";
    // art_x becomes "J" only when the checkbox that belongs to the chosen artery type is ticked; a
    // tick on the other type's box is ignored.
    if (mArtS.isSelected() && mArtDel.isSelected())    ps= "J";
    else if (mArtM.isSelected() && mArtMissed.isSelected())    ps= "J";
    s= sql.updSQLstr_str(s, "art_x", findData("art_x"), ps);

    ps= "";
    if (mOpkNO.isSelected())    ps= "N";
    else if (mOpkYES.isSelected())    ps= "J";
    s= sql.updSQLstr_str(s, "opkompl", findData("opkompl"), ps);

    ps= "";
    // Builds one J/N character per complication box. "NNNNNN" with "no complication" chosen is
    // stored as empty. With neither yes nor no chosen, "NNNNNN" is stored.
    for (i= 0; i<6; i++)
      ps= ps+(mOpK[i].isSelected()? "J":"N");
    if (ps.equals("NNNNNN") && mOpkNO.isSelected())  ps= "";
    s= sql.updSQLstr_str(s, "kompltyp", findData("kompltyp"), ps);

    ps= rasDB.removeNonNumbers(mEnh.getText());
    s= sql.updSQLstr_int(s, "blodenh", findData("blodenh"), ps);

    ps= "";
    if (mKassNO.isSelected())    ps= "N";
    else if (mKassYES.isSelected())    ps= "J";
    // The discarded answer is kept only while the tumour box, index 4, is ticked; otherwise it is
    // stored empty.
    if (!mOpK[4].isSelected())     ps= "";
    s= sql.updSQLstr_str(s, "kasserad", findData("kasserad"), ps);

    ps= rasDB.removeNonNumbers(mOpmin.getText());
    s= sql.updSQLstr_int(s, "optid", findData("optid"), ps);
    ps= rasDB.removeNonNumbers(mAnmin.getText());
    s= sql.updSQLstr_int(s, "antid", findData("antid"), ps);

    // The discharge-date widget adds its own change for utskr_dat to the text.
    s= mVtid.testTidpunktUpdate(s, findData("utskr_dat"), "utskr_dat");

    return s;
    }

  // Each field is tagged ("Adr:", "Mob:", ...) and terminated by char 1
  private String makeKontaktInfo()
    {
    // Empty fields are left out entirely, so extractKontaktInfo, which searches by tag, still
    // finds the rest. A closing "#" is added only when at least one field exists; four empty
    // fields give "". For example, an address of "A" alone gives "Adr:A" + char1 + "#".
    String s= "";
    String ps= mAdress.getText();
    if (ps.length()>0)      s+= "Adr:"+ps+(char)1;
    ps= mTelMobil.getText();
    if (ps.length()>0)      s+= "Mob:"+ps+(char)1;
    ps= mTelHem.getText();
    if (ps.length()>0)      s+= "Hem:"+ps+(char)1;
    ps= mTelArb.getText();
    if (ps.length()>0)      s+= "Arb:"+ps+(char)1;
    if (s.length()>0)      
      s+= "#";
    return db.adjustMacString(s);
    }

  /**
   * Opens the booking book, preselects the slot stored in mott_uid under "LD_UTRED", and passes
   * this panel so the book can call mottTidpIsSetByBook with the result.
   */
  public void setMottTidp()
    {
    StatFunc.showBoknBok(true);
    StatFunc.mBoknBokW.setSelectedTidp(findData("mott_uid"), "LD_UTRED", this);
    }
  
  /**
   * Called back by the booking book. It returns without writing when the uid equals the stored
   * mott_uid. A null or empty time clears both columns. Otherwise uidStr must parse as a long, or
   * nothing is written. Single quotes in the time are doubled to fit the SQL literal, so O'x
   * becomes O''x.
   */
  public void mottTidpIsSetByBook(String nTidp, String uidStr)
    {
    String s, ostr;
    ostr= findData("mott_uid");
    if (ostr.equals(uidStr))
      return;
    boolean remove= (nTidp==null || nTidp.length()==0);
    s= "update "+App.getDB()+".dbo.ldonor_bas set mott_tidp=";
    if (remove)
      s+= "null, mott_uid=null";
    else
      {
      long uid;
      try
        {
        uid= Long.parseLong(uidStr.trim());
        }
      catch (NumberFormatException e)
        {
        return;
        }
      s+= "'"+nTidp.replace("'", "''")+"', mott_uid="+uid;
      }
    s+= " where id="+par.curId;
    s= App.sendDatabase(s);
    // If the database reports an error, the booking row is not updated and the record is not
    // reloaded.
    if (db.gotERROR(s))  return;
    // After a new time is stored, the booking row is tagged with this donor's id and "surname,
    // first name"; the record is then reloaded so mott_tidp shows the new value.
    if (!remove)
      rasBokningsBok.updateRowExtern(uidStr, par.curId, par.mEnamn.getText()+", "+
                                     par.mFnamn.getText(), 'D', 'x');
      
      
    par.getData();
    }

  /**
   * Enables the STEP controls only when the parent's mAvskriv selection is the string returned by
   * getText(202). In a guest database the info, accept, couple and uncouple controls stay
   * disabled. When the controls are inactive, info and accept are unticked, so a later updateData
   * stores them empty.
   */
  private void updSTEP()
    {
    boolean b= ((String)par.mAvskriv.getSelectedItem()== getText(202));
    stepPanel.setEnabled(b);
    mStepInfo.setEnabled(b && !isGuestDB);
    mStepAccept.setEnabled(b && !isGuestDB);
    mSetStep.setEnabled(b && !isGuestDB);
    mClearStep.setEnabled(b && !isGuestDB);
    mCheckStep.setEnabled(b);
    mStepOff.setEnabled(b);
    if (!b)
      {
      mStepInfo.setSelected(false);
      mStepAccept.setSelected(false);
      mClearStep.setText(getText(95));
      mCheckStep.setEnabled(false);
      mStepOff.setEnabled(false);
      return;
      }
    }

  /**
   * When a link already exists, this only opens that recipient in a new tab, if none is open for
   * its id, and returns. Otherwise it picks a recipient from the open recipient tabs: with none it
   * shows a message, with one it takes that tab, and with several it asks through a list dialog.
   * It then saves, confirms and writes STEPrid.
   */
  private void coupleSTEP()
    {
    Component c;
    String s, rec_id= "", idstr= "", askstr= "";
    int z;
    
    String rId= findData("STEPrid");
    if (rId.length()>0)
      {
      Object pan= App.findAppTabPanelFromId(NjTxRecipPanel.class, rId);
      if (pan==null)
        {
        // Creates a recipient tab on the main tab pane and loads it through reset with the linked
        // id.
        NjTxRecipPanel flik= new NjTxRecipPanel(App.mApp.mAppTab);
        flik.reset(rId);
        }
      return;
      }
    ArrayList<Integer> list= App.mApp.tab_getListFromClass(NjTxRecipPanel.class);

    if (list.size()==0)
      {
      // rec_id and idstr stay empty here, so the check of idstr further down shows the "recipient
      // missing" message and stops.
      db.message("Ingen njurrecipient hittades bland flikarna!!");
      }
    else if (list.size()==1)
      {
      c= App.mApp.tab_getComponentAt(list.get(0));
      if (c instanceof NjTxRecipPanel)
        {
        NjTxRecipPanel pan= (NjTxRecipPanel)c;
        rec_id= pan.curId;
        idstr= pan.getIdStr();
        }
      }
    else
      {
      ArrayList<String> arr= new ArrayList<>();

      for (int i= 0; i<list.size(); i++)
        {
        c= App.mApp.tab_getComponentAt(list.get(i));
        if (c instanceof NjTxRecipPanel)
          {
          NjTxRecipPanel pan= (NjTxRecipPanel)c;
          rec_id= pan.curId;
          // Tabs whose recipient has no id are not offered. Each entry reads "n: idstr
          // [id=rec_id]", where n counts from 1 over the list of recipient tabs.
          if (rec_id.length()==0)       continue;
          idstr= pan.getIdStr();
          askstr= (i+1)+": "+idstr+" [id="+rec_id+"]";
          arr.add(askstr);
          }
        }
      TextInputDialog dialog= new TextInputDialog(arr);
      idstr= dialog.getData();
      // "CLOSE" is the dialog's result when nothing was chosen.
      if (idstr.equals("CLOSE"))        return;
      
      // Parses the chosen entry back. For example, "2: X [id=57]" becomes "X [id=57]" after the
      // first cut. From "[id=" on, substring(z+3) gives "=57]", and removeNonNumbers reduces it to
      // "57".
      z= idstr.indexOf(": ");
      if (z!=-1)
        idstr= idstr.substring(z+2);
      z= idstr.indexOf(": ");
      if (z!=-1)
        idstr= idstr.substring(0, z).trim();
      z= idstr.indexOf("[id=");
      if (z!=-1)
        rec_id= db.removeNonNumbers(idstr.substring(z+3)).trim();
      }
      
    // The question is built before the empty check so that it includes both the donor's id text
    // and the chosen recipient's text.
    askstr= getText(97)+par.curIdStr+getText(98)+idstr;
    if (idstr.length()==0)
      {
      db.message(getText(121));
      return;
      }

    // The current edits are saved before asking, so they are already stored when getData reloads
    // the record after the link is written. A No or Cancel still leaves this save done.
    par.saveLdData();
    if (JOptionPane.showConfirmDialog(this, askstr)!=JOptionPane.OK_OPTION)
      return;

    // rec_id is put into the statement unquoted, as a number.
    s= "update "+App.getDB()+".dbo.ldonor_bas set STEPrid=";
    s+= rec_id+" where id="+par.curId;
    s= App.sendDatabase(s);
    if (db.gotERROR(s))  return;
    par.getData();
    }

  /**
   * Asks for confirmation; the result 0 is JOptionPane's yes/OK answer. It then sets STEPrid to
   * null and reloads the record.
   */
  private void uncoupleSTEP()
    {
    String s;
    if (JOptionPane.showConfirmDialog(this, getText(99))!=0)
      return;
    s= "update "+App.getDB()+".dbo.ldonor_bas set STEPrid=null";
    s+= " where id="+par.curId;
    s= App.sendDatabase(s);
    if (db.gotERROR(s))  return;
    par.getData();
    }

  /**
   * Static so it can check any donor descriptor. It collects every gap into one message: blood
   * group, HLA rows, each HLA locus pair, and either the recipient's own STEP check or the missing
   * link. The message is always shown. It returns true only when nothing was reported.
   */
  public static boolean checkSTEP(rasDataDescriptor ddesc)
    {
    boolean b= false;
    String s1, result= "";
    String rId= ddesc.findData("STEPrid");
    String dBlgr= ddesc.findData("blgr");
    if (dBlgr==null || dBlgr.length()==0)
      result+= "Donator blodgrupp saknas\n";
    // A missing HLA child descriptor, or one with zero rows, is reported as missing HLA; otherwise
    // the first row's eight locus pairs are tested.
    rasDataDescriptor hla= ddesc.getChildDescriptor("PU.dbo.HLAtype");
    if (hla!=null && hla.countRows()!=0)
      {
      s1= "";
      s1+= testHLAlocus(hla, "A1", "A2");
      s1+= testHLAlocus(hla, "B1", "B2");
      s1+= testHLAlocus(hla, "Cw1", "Cw2");
      s1+= testHLAlocus(hla, "DR1", "DR2");
      s1+= testHLAlocus(hla, "DQ1", "DQ2");
      s1+= testHLAlocus(hla, "DQa1", "DQa2");
      s1+= testHLAlocus(hla, "DP1", "DP2");
      s1+= testHLAlocus(hla, "DPa1", "DPa2");
      if (s1.length()>0)
        result+= "Donator HLA inkomplett:\n"+s1;
      }
    else
        result+= "Donator HLA saknas\n";
    
    if (rId.length()>0)
      result+= NjTxRecipPanel.checkSTEP(rId);
    else
        result+= "Koppling till recipient saknas";    
    if (result.length()==0)
      {
      result= "Kompletta STEP-data";
      b= true;
      }
    db.message(result);
    return b;
    }

  /**
   * The two artery radio buttons are always enabled. "Divided" works only with a single artery,
   * while the count and "missed" work only with multiple arteries. Leaving S unticks divided, and
   * leaving M clears the count and unticks missed. This runs from both radio listeners and from
   * showData.
   */
  private void gui_updateOp()
    {
    mArtS.setEnabled(true);
    mArtM.setEnabled(true);
    mArtDel.setEnabled(mArtS.isSelected());
    if (!mArtS.isSelected())  mArtDel.setSelected(false);
    mAntalTxt.setEnabled(mArtM.isSelected());
    mAntal.setEditable(mArtM.isSelected());
    mArtMissed.setEnabled(mArtM.isSelected());
    if (!mArtM.isSelected())
      {
      mAntal.setText("");
      mArtMissed.setSelected(false);
      }
    }

  /**
   * The six complication boxes are enabled only while "yes" is chosen; otherwise they are all
   * unticked first. That cascades in the same call: the units field is cleared and locked, and the
   * discard group is cleared and disabled unless box 4 is still ticked.
   */
  private void gui_updateOpkompl()
    {
    mOpkYES.setEnabled(true);
    mOpkNO.setEnabled(true);
    for (int i= 0; i<6; i++)
      {
      mOpK[i].setEnabled(mOpkYES.isSelected());
      if (!mOpkYES.isSelected())  mOpK[i].setSelected(false);
      }
    mEnh.setEditable(mOpK[0].isSelected());
    if (!mOpK[0].isSelected())  mEnh.setText("");
    if (!mOpK[4].isSelected())  grKass.clearSelection();
    mKassYES.setEnabled(mOpK[4].isSelected());
    mKassNO.setEnabled(mOpK[4].isSelected());
    }

  /**
   * Returns report lines for one locus pair. If both values are empty, the locus name is printed
   * without its last character, so "A1" gives "HLA-A" and "DQa1" gives "HLA-DQa". Each non-empty
   * value shorter than four characters is reported, so "02" is flagged and "0201" passes. The text
   * is Swedish only.
   */
  public static String testHLAlocus(rasDataDescriptor ddesc, String locus1, String locus2)
    {
    String retur= "";
    String s1, s2;
    s1= ddesc.findData(locus1);
    s2= ddesc.findData(locus2);
    if (s1.length()==0 && s2.length()==0)
      retur+= "    HLA-"+locus1.substring(0, locus1.length()-1)+" saknas\n";
    if (s1.length()>0 && s1.length()<4)
      retur+= "    HLA-"+locus1+" endast 2 positioner\n";
    if (s2.length()>0 && s2.length()<4)
      retur+= "    HLA-"+locus2+" endast 2 positioner\n";

    return retur;
    }

  /**
   * Uses a null layout with absolute coordinates. The contact, recipient and planning panels are
   * stacked in the left column, each placed at the previous panel's y plus height, with the
   * comments box below them. The four helpers must run in the order shown, because each one places
   * its panel from the bounds of a panel built before it.
   */
  @Override
  public void makeGUI()
    {
    int i, x= 0, y= 0;
    String s, s1, s2, s3, s4, s5, s6, s7, s8, s9, text, text1;
    Font f9, f10;
    TitledBorder bord;
    
    // The panel takes the size of the parent's tab; with a null parent it stays 0 by 0.
    if (par instanceof LDnjure)
      {
      x= par.mTab.getWidth();
      y= par.mTab.getHeight();
      }
    setSize(x, y);
    setLocation(0, 0);
    setLayout(null);
    
    f9= App.mF9;
    f10= App.mF10;

    bord= BorderFactory.createTitledBorder(getText(210));
    bord.setTitleFont(f10);
    panelKontakt= gui.makeJPanel(15,15, 500, 75, bord, this, 'n');
    panelKontakt.setEnabled(false);

    s= getText(211)+":";
    x= 15;
    y= 20;
    mAdressTxt= gui.makeJLabel(s, 15, 20, -1, 18, f10, false, panelKontakt, mLabels);
    // Each field starts 5 pixels right of its label's measured width, so the layout follows the
    // label length in either language. For example, a 60-pixel label at x=15 puts its field at
    // x=80.
    mAdress= gui.makeJTextField(x+=mAdressTxt.getWidth()+5, y, 350, 18, f9, false, panelKontakt, null, mTextFields);
    
    s1= getText(212)+":";
    x= 15;
    y+=25;
    mTelMobilTxt= gui.makeJLabel(s1, 15, y, -1, 18, f10, false, panelKontakt, mLabels);
    mTelMobil= gui.makeJTextField(x+=mTelMobilTxt.getWidth()+5, y, 95, 18, f9, false, panelKontakt, null, mTextFields);
    
    mTelHemTxt= gui.makeJLabel(getText(213)+":", x+=mTelMobil.getWidth()+5, y, -1, 18, f10, false, panelKontakt, mLabels);
    mTelHem= gui.makeJTextField(x+=mTelHemTxt.getWidth()+5, y, 95, 18, f9, false, panelKontakt, null, mTextFields);
    
    mTelArbTxt= gui.makeJLabel(getText(214)+":", x+=mTelHem.getWidth()+5, y, -1, 18, f10, false, panelKontakt, mLabels);
    mTelArb= gui.makeJTextField(x+=mTelArbTxt.getWidth()+5, y, 95, 18, f9, false, panelKontakt, null, mTextFields);


    bord= BorderFactory.createTitledBorder(getText(26));
    bord.setTitleFont(f10);
    panelRecip= gui.makeJPanel(panelKontakt.getX(), panelKontakt.getY()+panelKontakt.getHeight(), 500, 130, bord, this, 'n');
    panelRecip.setEnabled(false);
    
    s2= getText(27)+":";
    x= 15;
    y= 20;
    mRelRecipTxt= gui.makeJLabel(s2, 15, 20, -1, 18, f10, false, panelRecip, mLabels);
    mRelRecip= gui.makeJComboBox(x+=mRelRecipTxt.getWidth()+5, y+1, 150, 17, f9, true, false, panelRecip, this, mComboBoxes);
    mRelRecip.setMaximumRowCount(30);
    // A blank first item lets an empty relation be shown and chosen. Stored values are matched by
    // text, not by index.
    ArrayList<String> list= CodeSystemPanel.getTextList(CodeSystemPanel.DONOR_RELATION, -1, true);
    mRelRecip.addItem("");
    for (i= 0; i<list.size(); i++)  mRelRecip.addItem(list.get(i));
    
    s3= iSmartApp.getText(20, "")+":";
    x= 15;
    y+=25;
    mRecipPnrTxt= gui.makeJLabel(s3, 15, y, -1, 18, f10, false, panelRecip, mLabels);
    mRecipPnr= gui.makeJTextField(x+=mRecipPnrTxt.getWidth()+5, y+1, 110, 18, f9, false, panelRecip, null, mTextFields);
    
    s4= getText(28)+":";
    mRecipNameTxt= gui.makeJLabel(s4, x+=120, y, -1, 18, f10, false, panelRecip, mLabels);
    mRecipName= gui.makeJTextField(x+=mRecipNameTxt.getWidth()+5, y+1, 150, 18, f9, false, panelRecip, null, mTextFields);
    
    s5= getText(22)+":";
    x= 15;
    y+=25;
    mRecipUtredEnhTxt= gui.makeJLabel(s5, 15, y, -1, 18, f10, false, panelRecip, mLabels);
    mRecipUtredEnh= gui.makeJComboBox(x+=mRecipUtredEnhTxt.getWidth()+5, y+1, 150, 17, f9, true, false, panelRecip, this, mComboBoxes);
    mRecipUtredEnh.setMaximumRowCount(30);
    list= CodeSystemPanel.getTextList(CodeSystemPanel.NJURENHET, -1, true);
    mRecipUtredEnh.addItem("");
    for (i= 0; i<list.size(); i++)  mRecipUtredEnh.addItem(list.get(i));
    
    s6= getText(24)+":";
    mRecipNefrolTxt= gui.makeJLabel(s6, x+=160, y, -1, 18, f10, false, panelRecip, mLabels);
    mRecipNefrol= gui.makeJTextField(x+=mRecipNefrolTxt.getWidth()+5, y+1, 150, 18, f9, false, panelRecip, null, mTextFields);
    
    text= getText(29);
    x= 13;
    y+=27;
    mRecipKlar= gui.makeJCheckBox(text, 13, y, -1, 18, f10, false, panelRecip, null, mCheckBoxes);
    
    bord= BorderFactory.createTitledBorder(getText(33));
    bord.setTitleFont(f10);
    panelPlanering= gui.makeJPanel(panelRecip.getX(), panelRecip.getY()+panelRecip.getHeight(), 500, 100, bord, this, 'n');
    panelPlanering.setEnabled(false);

    x= 15;
    y= 20;
    mSetMott= gui.makeJButton("set", 15, 20, 50, 16, App.mF9, false, panelPlanering, this, mButtons);
    // Opens the booking book; the chosen time comes back through mottTidpIsSetByBook.
    mSetMott.addActionListener(e -> setMottTidp());
    text1= NTxUtredDialog.getText(40);
    mMottTxt= gui.makeJLabel(text1, x+=55, y-1, -1, 18, App.mF2, false, panelPlanering, mLabels);
    mMottTid= gui.makeJLabel("", x+=mMottTxt.getWidth()+5, y-1, 105, 18, App.mF9, true, panelPlanering, mLabels);

    s7= getText(34)+":";
    x= 15;
    y+=20;
    mMottDateTxt= gui.makeJLabel(s7, 15, y, -1, 18, f10, false, panelPlanering, mLabels);
    // This panel is passed as the listener for both date fields, which keyReleased relies on.
    mMottDate= gui.makeJTextField(x+=mMottDateTxt.getWidth()+5, y+1, 80, 18, f9, false, panelPlanering, this, mTextFields);
    
    mOpDateTxt= gui.makeJLabel(getText(35)+":", x+=mMottDate.getWidth()+10, y, -1, 18, f10, false, panelPlanering, mLabels);
    mOpDate= gui.makeJTextField(x+=mOpDateTxt.getWidth()+5, y+1, 80, 18, f9, false, panelPlanering, this, mTextFields);
    
    s8= getText(36)+":";
    x= 15;
    y+=25;
    mOpTeknTxt= gui.makeJLabel(s8, 15, y, -1, 18, f10, false, panelPlanering, mLabels);
    mOpTekn= gui.makeJComboBox(x+=mOpTeknTxt.getWidth()+5, y+1, 200, 17, f9, false, false, panelPlanering, this, mComboBoxes);
    mOpTekn.addItem("");
    // Items 1 to 4 come from getText(38) to getText(41), and their order defines the optyp numbers
    // stored in the database.
    for (i= 0; i<4; i++) 
      {
      mOpTekn.addItem(getText(38+i));
      }
    
    s9= getText(37)+":";
    mOpSidTxt= gui.makeJLabel(s9, x+=210, y, -1, 18, f10, false, panelPlanering, mLabels);
    mOpSid= gui.makeJComboBox(x+=mOpSidTxt.getWidth()+5, y+1, 75, 17, f9, false, false, panelPlanering, this, mComboBoxes);
    mOpSid.addItem("");
    // Index 1 is left and index 2 is right, which matches the V and H codes used in showData and
    // updateData.
    for (i= 0; i<2; i++) 
      {
      mOpSid.addItem(getText(45+i));
      }
    mComments= new rasKommentarer(panelPlanering.getX(), panelPlanering.getY()+panelPlanering.getHeight(), this);
    mComments.setSize(500, 220);
    
    gui_makeHLAvirusPanel();
    gui_makeLabPanel();
    gui_makeStepPanel();
    gui_makeOpPanel();
    
    return;
    }
  
  /**
   * Takes the tab width to the right of the contact panel, less 10 pixels. The blood group combo
   * is display-only. The HLA strip is 24 pixels high under the combo, and the virus view fills the
   * rest of the 210-pixel panel, less an 8-pixel margin.
   */
  private void gui_makeHLAvirusPanel()
    {
    int x= panelKontakt.getX()+panelKontakt.getWidth();
    int y;
    int w= par.mTab.getWidth()-x-10;
    TitledBorder bord= BorderFactory.createTitledBorder(getText(77));
    bord.setTitleFont(gui.mF10);
    hlavirusPanel= gui.makeJPanel(x, panelKontakt.getY(), w, 210, bord, this, 'n');
    hlavirusPanel.setEnabled(false);
    
    String s= iSmartApp.getText(70, App.langStr)+":";
    x= 20;
    y= 20;
    mBlgrTxt= gui.makeJLabel(s, 20, 20, -1, 16, gui.mF9, false, hlavirusPanel, mLabels);
    mBlgrp= gui.makeJComboBox(x+=mBlgrTxt.getWidth()+5, y, 50, 16, gui.mF9, false, false, hlavirusPanel,
                              this, mComboBoxes);
    iSmartApp.fillBlgrMenu(mBlgrp);
    mBlgrp.setEnabled(false);
    
    y+= mBlgrp.getHeight()+4;
    hlavirusPanel.add(mHLA= new nHLA(this, gui.mF9));
    mHLA.setLocation(new Point(6, y));
    mHLA.setVisible(true);
    mHLA.setSize(hlavirusPanel.getWidth()-18, 24);
    
    y+= mHLA.getHeight();
    hlavirusPanel.add(mVirus= new Virus(par, Virus.VIRUSMODE.LDONOR, gui.mF9));
    mVirus.setLocation(new Point(10, y));
    int h= hlavirusPanel.getHeight();
    mVirus.setSize(mHLA.getWidth(), h-y-8);
    mVirus.setEnabled(false);
    }

  /**
   * The grid has three rows: the preoperative row has Hb, creatinine and GFR, and the 1-week and
   * 1-month rows have Hb and creatinine. x_max is the widest row label, so the fields start at 20
   * plus that width.
   */
  private void gui_makeLabPanel()
    {
    int i, x, y= 0, x_max;
    String ps;
    TitledBorder bord;

    x= hlavirusPanel.getX();
    y= hlavirusPanel.getY()+hlavirusPanel.getHeight();
    
    bord= BorderFactory.createTitledBorder(LDnjure.getText(58));
    bord.setTitleFont(gui.mF9);
    labdataPanel= gui.makeJPanel(x, y, 250, 100, bord, this, 'n');
    labdataPanel.setEnabled(false);

    mLabTxt= new JLabel[7];
    mLab= new JTextField[7];
    x= 15;
    y= 30;
    x_max= 0;
    for (i= 0; i<3; i++)
      {
      mLabTxt[i]= gui.makeJLabel(LDnjure.getText(70+i)+":", x, y+i*20, -1, 18, gui.mF9,
                                 false, labdataPanel, mLabels);
      if (mLabTxt[i].getWidth()>x_max)  x_max= mLabTxt[i].getWidth();
      }
    x= 20+x_max;
    y= 30;
    for (i= 0; i<7; i++)
      {
      mLab[i]= gui.makeJTextField(x, y, 40, 18, gui.mF9, false, labdataPanel, this, mTextFields);
      // After index 2 and after index 4 the next field starts a new row at the left edge;
      // otherwise it moves 42 pixels right. This gives rows of 3, 2 and 2 fields.
      if (i==2 || i==4)
        {
        y+= 20;
        x= 20+x_max;
        }
      else
        x+=42;
      }
    // An anonymous FontMetrics subclass measures the header text. Each header is centred over its
    // 40-pixel column field, so a 16-pixel-wide text over a field at x=100 goes at x=112.
    FontMetrics mnetr= new FontMetrics(gui.mF9) {
      private static final long serialVersionUID = 1L;};
    
    for (i= 0; i<3; i++)
      {
      ps= LDnjure.getText(73+i);
      Rectangle2D bounds= mnetr.getStringBounds(ps, null);
      x= (int)(mLab[i].getX()+(40.0-bounds.getWidth())/2.0);
      mLabTxt[3+i]= gui.makeJLabel(ps, x, 13, -1, 18, gui.mF9, false, labdataPanel, mLabels);
      }
    return;
    }

  /**
   * Stacks the info and accept checkboxes, the couple and uncouple buttons, a check button and the
   * off-programme box. The buttons call coupleSTEP, uncoupleSTEP and checkSTEP on the parent's
   * descriptor.
   */
  private void gui_makeStepPanel()
    {
    TitledBorder bord;
    Font f9= App.mF9;
    Font f10= App.mF10;
    
    bord= BorderFactory.createTitledBorder(getText(91));
    bord.setTitleFont(f10);
    stepPanel= gui.makeJPanel(labdataPanel.getX(), labdataPanel.getY()+labdataPanel.getHeight(), 250, 110, bord, this, 'n');
    stepPanel.setEnabled(false);
    
    mStepInfo= gui.makeJCheckBox(getText(92), 10, 12, -1, 18, f9, false, stepPanel, null, mCheckBoxes);
    mStepAccept= gui.makeJCheckBox(getText(93), 10, 30, -1, 18, f9, false, stepPanel, null, mCheckBoxes);
    mSetStep= gui.makeJButton(getText(94), 12, 50, 110, 16, f9, false, stepPanel, null, mButtons);
    mSetStep.addActionListener(e -> coupleSTEP() );
    mClearStep= gui.makeJButton(getText(95), 128, 50, 110, 16, f9, false, stepPanel, this, mButtons);
    mClearStep.addActionListener(e -> uncoupleSTEP() );
    mCheckStep= gui.makeJButton("Check", 128, 68, 110, 16, f9, false, stepPanel, this, mButtons);
    mCheckStep.addActionListener(e -> checkSTEP(par.ddesc) );
    mStepOff= gui.makeJCheckBox(getText(108), 10, 86, -1, 18, f9, false, stepPanel, null, mCheckBoxes);
    }
  
  /**
   * Places the operation panel right of the lab panel. It holds the artery type choice with its
   * sub-fields, the complication yes/no choice, six complication rows 20 pixels apart from y=103,
   * the two time fields and the discharge date. Every radio button and checkbox that controls
   * other fields calls the matching gui_update helper.
   */
  private void gui_makeOpPanel()
    {
    int i, w0, w1, w2, diff, x, y;
    String text, s, s1, s2;
    Font f9, f10;
    TitledBorder bord;
    
    f9= App.mF9;
    f10= App.mF10;
    
    bord= BorderFactory.createTitledBorder(LDnjure.getText(48));
    bord.setTitleFont(f10);
    opPanel= gui.makeJPanel(labdataPanel.getX()+labdataPanel.getWidth(), labdataPanel.getY(),
                            350, 305, bord, this, 'n');
    opPanel.setEnabled(false);
    
    grArt= new ButtonGroup();
    mArtS= gui.makeJRadioButton(LDnjure.getText(49), 10, 18, -1, 18, f9,
                                false, grArt, opPanel, this, null);
    mArtS.addActionListener(e -> gui_updateOp());

    mArtDel= gui.makeJCheckBox(LDnjure.getText(51), x=10+mArtS.getWidth()+5,
                               18, -1, 18, f9, false, opPanel, this, null);
    
    mArtM= gui.makeJRadioButton(LDnjure.getText(50), 10, 38, -1, 18, f9,
                                false, grArt, opPanel, this, null);
    mArtM.addActionListener(e -> gui_updateOp());
    
    mAntalTxt= gui.makeJLabel(LDnjure.getText(52)+":", x=10+mArtM.getWidth()+5,
                                38, -1, 18, f9, false, opPanel, null);

    mAntal= gui.makeJTextField(x+=mAntalTxt.getWidth()+5, 38, 25, 18, f9,
                               false, opPanel, null, null);
    mArtMissed= gui.makeJCheckBox(LDnjure.getText(53), 20, 58, -1, 18, f9,
                                  false, opPanel, this, null);
    
    text= LDnjure.getText(54);
    x= 15;
    mPeropKomplTxt= gui.makeJLabel(text, 15, 83, -1, 18, f9, false, opPanel, mLabels);
    
    grOpkompl= new ButtonGroup();
    mOpkNO= gui.makeJRadioButton(App.localize(R_string.R.NO), x+=mPeropKomplTxt.getWidth()+5, 83, -1, 18, f9,
                                 false, grOpkompl, opPanel, this, null);
    mOpkNO.addActionListener(e -> gui_updateOpkompl());

    mOpkYES= gui.makeJRadioButton(App.localize(R_string.R.YES), x+=mOpkNO.getWidth(), 83, -1, 18, f9,
                                  false, grOpkompl, opPanel, this, null);
    mOpkYES.addActionListener(e -> gui_updateOpkompl());
    
    mOpK= new JCheckBox[6];
    for (i= 0; i<6; i++)
      {
      mOpK[i]= gui.makeJCheckBox(LDnjure.getText(60+i), 25, 103+i*20, -1, 18, f9,
                                 false, opPanel, this, null);
      mOpK[i].addActionListener(e -> gui_updateOpkompl());
      // The units field sits directly right of the first complication box.
      if (i==0)
        mEnh= gui.makeJTextField(25+mOpK[i].getWidth(), 103+i*20, 25, 18, f9,
                                 false, opPanel, null, null);
      // The discarded no/yes radio buttons sit right of the tumour box and form their own button
      // group.
      if (i==4)
        {
        grKass= new ButtonGroup();
        mKassNO= gui.makeJRadioButton(App.localize(R_string.R.NO), x= mOpK[i].getWidth()+25, 103+i*20, -1, 18, f9,
                                     false, grKass, opPanel, this, null);
        mKassYES= gui.makeJRadioButton(App.localize(R_string.R.YES), x+=mKassNO.getWidth(), 103+i*20, -1, 18, f9,
                                     false, grKass, opPanel, this, null);
        }
      }
    
    s= LDnjure.getText(55)+":";
    x= 15;
    y= 230;
    mOpminTxt= gui.makeJLabel(s, 15, 230, -1, 18, f9, false, opPanel, mLabels);
    mOpmin= gui.makeJTextField(x+=mOpminTxt.getWidth()+5, y+1, 40, 18, f9,
                               false, opPanel, this, mTextFields);
    
    s1= LDnjure.getText(56)+":";
    x= 15;
    y+= 20;
    mAnminTxt= gui.makeJLabel(s1, 15, y, -1, 18, f9, false, opPanel, mLabels);
    mAnmin= gui.makeJTextField(x+=mAnminTxt.getWidth()+5, y+1, 40, 18, f9,
                               false, opPanel, this, mTextFields);
    
    s2= LDnjure.getText(57)+":";
    y+= 25;
    mVtid= new rasTidpunkt(s2, false, 15, y, opPanel, f9, mTidpunkter);

    // diff is the HLA panel's width minus the STEP and operation panel widths. The operation panel
    // grows by diff minus diff/2. For example, widths 620, 250 and 350 give diff 20, and the
    // operation panel becomes 360.
    w0= hlavirusPanel.getWidth();
    w1= stepPanel.getWidth();
    w2= opPanel.getWidth();
    diff= w0 - w1 - w2;
    w1+= diff/2;
    w2+= diff - diff/2;
    opPanel.setSize(w2, opPanel.getHeight());
    opPanel.setLocation(labdataPanel.getX()+labdataPanel.getWidth(),
                        labdataPanel.getY());
  
    return;
    }

  /**
   * Passes !dim to every section panel and the discharge-date widget, and dim itself to the
   * comments box.
   */
  @Override
  public void dimGUI(boolean dim)
    {
    super.dimGUI(!dim);
    panelKontakt.setEnabled(!dim);
    panelRecip.setEnabled(!dim);
    panelPlanering.setEnabled(!dim);
    hlavirusPanel.setEnabled(!dim);
    labdataPanel.setEnabled(!dim);
    stepPanel.setEnabled(!dim);
    opPanel.setEnabled(!dim);
    mVtid.doEnable(!dim);
    mComments.dimGUI(dim);

    if (!_init)  return;
    return;  
    }

  /**
   * Clears the base widgets and the comments box.
   */
  public void clearGUI(boolean clList)
    {
    super.clearGUI();
    mComments.clearGUI();
    if (!_init)  return;
    return;
    }

  /**
   * Returns a label by number: Swedish when App.langStr is "SWE", English for any other language,
   * and "" for a number with no case. Some accented letters are built from char codes. updSTEP
   * compares the status combo against entry 202.
   */
  public static String getText(int z)
    {
    String lang= App.langStr;
    switch (z)
      {
      case 10: if (lang.equals("SWE"))  return "Planering";
               else  return "Planning";
      case 11: if (lang.equals("SWE"))  return "Persondata";
               else  return "Personal data";
      case 12: if (lang.equals("SWE"))  return "Utredning";
               else  return "Check-up";
      case 13: if (lang.equals("SWE"))  return "Remiss";
               else  return "Referral";
      case 14: if (lang.equals("SWE"))  return "Donation";
               else  return "Donation";
      case 15: if (lang.equals("SWE"))  return "Uppf"+(char)246+"ljning";
               else  return "Follow-up";
      case 16: if (lang.equals("SWE"))  return "Validera";
               else  return "Validate";
      case 17: if (lang.equals("SWE"))  return "Aktuell patient";
               else  return "Current patient";
      case 18: if (lang.equals("SWE"))  return "blockera kvalitetsregister";
               else  return "block quality registry";
      case 20: if (lang.equals("SWE"))  return "Donator";
               else  return "Donor";
      case 21: if (lang.equals("SWE"))  return "Recipient";
               else  return "Recipient";
      case 22: if (lang.equals("SWE"))  return "Utredande enhet";
               else  return "Referral unit";
      case 23: if (lang.equals("SWE"))  return "Datum donation";
               else  return "Date donation";
      case 24: if (lang.equals("SWE"))  return "Nefrolog";
               else  return "Nephrologist";
      case 25: if (lang.equals("SWE"))  return "Status";
               else  return "Status";
      case 26: if (lang.equals("SWE"))  return "Recipientdata";
      				 else           return "Recipient data";
      case 27: if (lang.equals("SWE"))  return "Donatorns relation till recipienten";
      				 else           return "Donor relation to recipient";
      case 28: if (lang.equals("SWE"))  return "Namn";
      				 else           return "Name";
      case 29: if (lang.equals("SWE"))  return "Klar f"+(char)246+"r transplantation";
      				 else           return "Ready for transplantation";
      case 30: if (lang.equals("SWE"))  return "Inkludera s"+(char)246+"kkriterier";
              else     return "Include search criteria";
      case 31: if (lang.equals("SWE"))  return "Recipientens namn";
              else     return "Recipient name";
      case 32: if (lang.equals("SWE"))  return "Op-datum";
              else     return "Op date";
      case 33: if (lang.equals("SWE"))  return "Planeringsdata";
              else     return "Planning data";
      case 34: if (lang.equals("SWE"))  return "Datum tp-mott";
              else     return "Date tx outclin";
      case 35: if (lang.equals("SWE"))  return "Operationsdatum";
              else     return "Operation date";
      case 36: if (lang.equals("SWE"))  return "Operationsteknik";
              else     return "Operation technic";
      case 37: if (lang.equals("SWE"))  return "Sida";
              else     return "Side";
      case 38: if (lang.equals("SWE"))  return "Laparoskopisk strikt";
              else     return "Laparoscopic strict";
      case 39: if (lang.equals("SWE"))  return "\u00d6ppen teknik";
              else     return "Open technic";
      case 40: if (lang.equals("SWE"))  return "Kombinerad teknik";
              else     return "Combined technic";
      case 41: if (lang.equals("SWE"))  return "Handassisted laparoskopisk";
              else     return "Handassisted laparoscopic";
      case 42: if (lang.equals("SWE"))  return "Remitterad"; 
              else     return "Referral";
      case 43: if (lang.equals("SWE"))  return "Tillh"+(char)246+"r annan databas d.v.s. donerar inte inom databasen "; 
              else     return "Belongs to other database that is is not donating within database ";
      case 45: if (lang.equals("SWE"))  return "v"+(char)228+"nster"; 
              else     return "left";
      case 46: if (lang.equals("SWE"))  return "h"+(char)246+"ger"; 
              else     return "right";
      case 47: if (lang.equals("SWE"))  return "Kommentarer"; 
              else     return "Commentary";
      case 48: if (lang.equals("SWE"))  return "Opdata"; 
              else     return "Operation data";
      case 49: if (lang.equals("SWE"))  return "Singelart"+(char)228+"r"; 
              else     return "Single artery";
      case 50: if (lang.equals("SWE"))  return "Multipla art"+(char)228+"rer"; 
              else     return "Mulpitle arteries";
      case 51: if (lang.equals("SWE"))  return "Multipla art"+(char)228+"rer efter delning"; 
              else     return "Mulpitle arteries after division";
      case 52: if (lang.equals("SWE"))  return "Antal"; 
              else     return "Number";
      case 53: if (lang.equals("SWE"))  return "Minst en art"+(char)228+"r missad p"+(char)229+" preop r"+(char)246+"ntgen"; 
              else     return "At least one missed artery at preop x-ray";
      case 54: if (lang.equals("SWE"))  return "Peroperativ komplikation/incident?"; 
              else     return "Peroperative complication/incident?";
      case 55: if (lang.equals("SWE"))  return "Operationstid (min)"; 
              else     return "Operation time (min)";
      case 56: if (lang.equals("SWE"))  return "Intubationstid (min)"; 
              else     return "Intubation time (min)";
      case 57: if (lang.equals("SWE"))  return "Utskriven datum"; 
              else     return "Discharged date";
      case 58: if (lang.equals("SWE"))  return "Labdata"; 
              else     return "Lab data";
      
      case 60: if (lang.equals("SWE"))  return "Transfusionskr"+(char)228+"vande bl"+(char)246+"dning "+" Enh:"; 
              else     return "Transfusion demanding bleeding  Units:";
      case 61: if (lang.equals("SWE"))  return "Visceral perforation"; 
              else     return "Visceral perforation";
      case 62: if (lang.equals("SWE"))  return "Skada p"+(char)229+" njurk"+(char)228+"rl"; 
              else     return "Damage to renal vessels";
      case 63: if (lang.equals("SWE"))  return "Annan peroperativ komplikation"; 
              else     return "Other peroperative complication";
      case 64: if (lang.equals("SWE"))  return "Njurtum"+(char)246+"r "+" Kasserad?"; 
              else     return "Renal tumour  Discarded?";
      case 65: if (lang.equals("SWE"))  return "Konverterad till "+(char)246+"ppen operation"; 
              else     return "Converted to open operation";
      
      case 70: if (lang.equals("SWE"))  return "Preoperativt"; 
              else     return "Preoperative";
      case 71: if (lang.equals("SWE"))  return "1 vecka postop"; 
              else     return "1 week postop";
      case 72: if (lang.equals("SWE"))  return "1 m"+(char)229+"nad postop"; 
              else     return "1 month postop";
      case 73: if (lang.equals("SWE"))  return "Hb"; 
              else     return "Hb";
      case 74: if (lang.equals("SWE"))  return "Krea"; 
              else     return "Crea";
      case 75: if (lang.equals("SWE"))  return "GFR"; 
              else     return "GFR";
      case 77: if (lang.equals("SWE"))  return "Laboratoriedata"; 
              else     return "Laboratory data";
      
      case 80: if (lang.equals("SWE"))  return "Planering";
                                   else  return "Planning";
      case 81: if (lang.equals("SWE"))  return "titer";
                                   else  return "titer";
      case 82: if (lang.equals("SWE"))  return "std";
                                   else  return "std";
      case 83: if (lang.equals("SWE"))  return "Donator-->Recipient";
                                   else  return "Donor-->Recipient";
      case 84: if (lang.equals("SWE"))  return "Text"; 
                                   else  return "Text";
      case 85: if (lang.equals("SWE"))  return "Nytt op-datum"; 
                                else     return "New op date";
       
      case 90: if (lang.equals("SWE"))   return "Orsak avskriven";
                                    else return "Cause not accepted";
      case 91: if (lang.equals("SWE"))   return "STEP";
                                    else return "Paired kidney";
      case 92: if (lang.equals("SWE"))   return "Patientinformation l"+(char)228+"mnad";
                                    else return "Patient information given";
      case 93: if (lang.equals("SWE"))   return "Accepterat medverkan i STEP";
                                    else return "Accept to participate i paired kidney programme";
      case 94: if (lang.equals("SWE"))   return "Koppla till...";
                                    else return "Couple to..";
      case 95: if (lang.equals("SWE"))   return "Koppla loss";
                                    else return "Uncouple";
      case 96: if (lang.equals("SWE"))   return "Koppling till mottagare saknas - "+
                                              "\u00f6ppna mottagaren i utredningsf\u00f6nstret f\u00f6r att koppla!";
                                    else return "Recipient link missing - open recipient to make the link!";
      case 97: if (lang.equals("SWE"))   return "Skall koppling etableras mellan ";
                                    else return "Shall a link be established between ";
      case 98: if (lang.equals("SWE"))   return " och mottagaren ";
                                    else return " and the recipient ";
      case 99: if (lang.equals("SWE"))   return "Skall kopplingen till recipienten tas bort?";
                                    else return "Shall the recipient link be removed?";
        
      case 100: if (lang.equals("SWE"))   return "S"+(char)246+"k och lista...";
                                    else return "Search and list...";
      case 101: if (lang.equals("SWE"))   return "planerade op-datum";
                                    else return "planned op dates";
      case 102: if (lang.equals("SWE"))   return "remitterade att boka";
                                    else return "referred to book";
      case 103: if (lang.equals("SWE"))   return "helt klara par";
                                    else return "ready pairs";
      case 104: if (lang.equals("SWE"))   return "aktuella utredningar";
                                    else return "current check-ups";
      case 105: if (lang.equals("SWE"))   return "utf"+(char)246+"rda donationer";
                                    else return "donations";
      case 106: if (lang.equals("SWE"))   return "avskrivna utredningar";
                                    else return "rejected check-ups";
      case 107: if (lang.equals("SWE"))   return "STEP acceptans";
                                    else return "Paired kidney acceptance";
      case 108: if (lang.equals("SWE"))   return "Tillf"+(char)228+"lligt av STEP-programmet";
                                    else return "Temporary off STEP programme";
      case 110: if (lang.equals("SWE"))   return "M"+(char)246+"jlig donator";
                                    else return "Possible donor";
      case 111: if (lang.equals("SWE"))   return "Utredning p"+(char)229+"b"+(char)246+"rjad";
                                    else return "Checkup started";
      case 112: if (lang.equals("SWE"))   return "Utredning f"+(char)228+"rdig";
                                    else return "Checkup completed";
      case 113: if (lang.equals("SWE"))   return "Godk"+(char)228+"nd f"+(char)246+"r donation";
                                    else return "Accepted as donor";
      case 114: if (lang.equals("SWE"))   return "Avskriven som donator";
                                    else return "Not accepted as donor";
      case 115: if (lang.equals("SWE"))   return "Donation utf"+(char)246+"rd";
                                    else return "Donation done";
      case 120: if (lang.equals("SWE"))   return "Vald flik "+(char)228+"r inte njurrecipient";
                                    else return "Selected tab is not a kidney recipient";
      case 121: if (lang.equals("SWE"))   return "Njurrecipient saknas";
                                    else return "Kidney recipient is missing";

      case 200: if (lang.equals("SWE"))  return "Medicinsk orsak"; 
                               else     return "Medical cause";
      case 201: if (lang.equals("SWE"))  return "Psykosocial orsak"; 
                               else     return "Psycosocial cause";

      case 202: if (lang.equals("SWE"))  return "Inkompatibel med recipient";
                               else     return "Incompatible recipient";
      case 203: if (lang.equals("SWE"))  return "Recipient avskriven"; 
                               else     return "Recipient not transplantable";
      case 204: if (lang.equals("SWE"))  return "Recipient transplanterad"; 
                               else     return "Recipient transplanted";
      case 205: if (lang.equals("SWE"))  return "Annan orsak"; 
                               else     return "Other cause";
      
      case 210: if (lang.equals("SWE"))  return "Kontaktinformation"; 
                               else     return "Contactinformation";
      case 211: if (lang.equals("SWE"))  return "Adress"; 
                               else     return "Address";
      case 212: if (lang.equals("SWE"))  return "Tel Mobil"; 
                               else     return "Phone: Cell";
      case 213: if (lang.equals("SWE"))  return "Hem"; 
                               else     return "Home";
      case 214: if (lang.equals("SWE"))  return "Arbete"; 
                               else     return "Work";
      case 220: if (lang.equals("SWE"))  return "Spara Scandia donor number"; 
                               else     return "Save Scandia donor number";
      case 222: if (lang.equals("SWE"))  return "Uppf"+(char)246+"ljningsenhet";
              else return "Follow-up unit";
                              
      case 240: if (lang.equals("SWE"))  return "\u00c5tg"+(char)228+"rden inneb"+(char)228+"r att patienten avaktiveras i STEP - fors"+(char)228+"tta?"; 
                               else     return "This action removes the patient from the STEP analysis - continue?";
      case 241: if (lang.equals("SWE"))  return "STEP VARNING! STEP VARNING! STEP VARNING! STEP VARNING! "; 
                               else     return "STEP WARNING! STEP WARNING! STEP WARNING! STEP WARNING! ";

      }
    return "";
    }

  /**
   * After each key release in either date field, rasDB.checkDateInput runs on that field; key
   * events from other sources are ignored.
   */
  @Override
  public void keyReleased(KeyEvent e)
    {
    if (e.getSource()==mMottDate)
      rasDB.checkDateInput(mMottDate, null, true);
    else if (e.getSource()==mOpDate)
      rasDB.checkDateInput(mOpDate, null, true);
    }

  @Override
  public void keyTyped(KeyEvent e)  {}

  @Override
  public void keyPressed(KeyEvent e)  {}

  }
