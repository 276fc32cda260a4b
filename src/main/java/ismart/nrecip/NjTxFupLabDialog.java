/*
 * Edits one follow-up lab report, which is one dated row of the smart_fu_lab table, for a
 * transplant shown in a parent panel whose type is held in parType. The constructor only builds
 * the fixed-layout form. One initW overload loads an existing row through findData, which reads
 * the parent panel's data descriptor or, for NTXDIALOG, mData, and then calls showData. The other
 * overload clears the form for a new date. On save, makeUpdateStr turns the changed fields into a
 * SET list, and an optional insert, the update and an increment of the parent transplant's cc
 * counter go out as one SQLLIST batch; delete works the same way by uid. Bits in mMask lock
 * fields, and typing in the MPA fields recomputes the MPA-AUC estimate through calcMPAAUC.
 */
package ismart.nrecip;

import ismart.app.App;
import ismart.app.App.PANEL;
import ismart.base.iSmartApp;
import ismart.parecip.PaTxRecipPanel;
import ismart.parecip.PankreasTxPanel;

import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasTidpunkt;

import obderio.Privileges;
import obderio.R_string;
import obderio.date;
import obderio.db;
import obderio.gui;
import obderio.sql;

/**
 * Listens to its own two buttons and to key releases in every text field, since makeGUI passes
 * this as listener; only the three MPA fields react to keys.
 */
public class NjTxFupLabDialog extends JDialog implements ActionListener,KeyListener
{
  private static final long serialVersionUID = -2647404724481745874L;

  /**
   * Bit flags combined in the row's mask column; a set bit makes the matching field read-only once
   * it holds a value, and makeUpdateStr then skips that column. Each flag is a distinct power of
   * two, so for example mask 37 = 1|4|32 locks krea, konc_cya and mpa0.
   */
  public static final int MASK_KREA    = 1;
  public static final int MASK_eGFR    = 2;
  public static final int MASK_CYA     = 4;
  public static final int MASK_TACRO   = 8;
  public static final int MASK_GFR     = 16;
  public static final int MASK_MPA0    = 32;
  public static final int MASK_MPA30   = 64;
  public static final int MASK_MPA120  = 128;
  public static final int MASK_EVER    = 256;
  public static final int MASK_SIRI    = 512;
  public static final int MASK_AKI     = 1024;
  public static final int MASK_CYSTC   = 2048;
  public static final int MASK_HbA1c   = 4096;
  public static final int MASK_CPEPTID = 8192;

  /**
   * Parent panel; every use casts it to NjTxRecipPanel or PaTxRecipPanel according to parType, so
   * the two must agree.
   */
  Object       mPar;
  PANEL        parType;
  /**
   * Row of the current report in the parent's child data or in mData; -1 marks a report that is
   * not yet stored.
   */
  int          parDRow;
  boolean      _init = false;
  /**
   * Chooses insert-plus-update over plain update in saveFupLabData and turns on the date checks
   * for new reports.
   */
  boolean      _isnew = true;
  
  private JLabel mKreaTxt,mAKItxt,mGFRtxt,meGFRtxt,mHbA1cTxt,mCpeptidTxt;
  private JLabel mPCRtxt,mCMVtxt;
  private JLabel mTacroTxt,mCya0Txt,mCya2Txt,mAUCtxt,mMPA0Txt,mMPA30Txt,mMPA120Txt;
  private JLabel mEverTxt,mSiriTxt;
  private JLabel mAnv,mUid;
  private JTextField mKrea,mAKI,mGFR,meGFR,mHbA1c,mCpeptid,mBK,mCMV;
  private JTextField mTacro,mCya0,mCya2,mAUC,mMPA0,mMPA30,mMPA120;
  private JTextField mEver,mSiri; 
  private JPanel koncPanel;
  private JButton mOK,mRemove;
  private rasTidpunkt mDate;
  /**
   * Text appended to the dialog title; idStr and txnoStr below are the patient id and transplant
   * number that go unquoted into every WHERE clause.
   */
  String   mIdStr;
  String   idStr;
  String   txnoStr;
  String   dateStr;
  String   lockedStr;
  String   distribStr;
  String   maskStr;
  String   anvStr;
  String   stampStr;
  String   curCc;
  /**
   * Parsed value of maskStr; 0 when the column is empty, so no field is locked.
   */
  int      mMask;
  /**
   * Rows in the column order of makeSQLselectStr, read by findData only for NTXDIALOG parents;
   * replaced by an empty rasDB for new reports and in clearData.
   */
  private  rasDB mData;


  /**
   * Builds the GUI only; one of the initW overloads has to follow before the dialog holds any
   * data.
   */
  public NjTxFupLabDialog(Object par,PANEL pType)
  {
    mPar = par;
    parType = pType;
    makeGUI();
  }

  /**
   * Opens a stored report: id and txno are read from the row first because save and delete build
   * their SQL from them. With pRow -1 nothing is loaded or shown, and _isnew keeps its previous
   * value.
   */
  public void initW(int pRow,rasDB data,String idstr)
  {
    parDRow = pRow;
    mData = data;
    mIdStr = idstr; 
    if (pRow != -1)
    {
      idStr = findData("id");
      txnoStr = findData("txno");
      _isnew = false;
      showData();
    }
  }

  /**
   * clearData also empties idStr and txnoStr, so the new id and txno are assigned only after it.
   * The date field is enabled and focused because a new report needs a date before it can be
   * saved.
   */
  public void initW(String id,String txno,String idstr)  // Ny labdata
  {
    clearData();
    _isnew = true;
    parDRow = -1;
    mData = new rasDB("");
    mIdStr = idstr;
    idStr = id;
    txnoStr = txno;
    mDate.doEnable(true);
    mDate.doDim(false);
    mDate.focusDag();
    this.setVisible(true);
  }

  /**
   * Saves only when a date is filled in. The form is then cleared and hidden even if the save was
   * declined or rejected, so unsaved edits are lost.
   */
  public void setClosed()
  {
    if (!this.isVisible()) return;
    // kolla om datum ifyllt
    String d = this.mDate.getDate();
    if (db.dateToInt(d) != date.RAS_NO_DATE) saveFupLabData();
    clearData();
    setVisible(false);
  }

  /**
   * Maps a column name to the current row's value. NJTXRECIPIENT and PATXRECIPIENT parents read
   * the smart_fu_lab child data of their descriptor at parDRow. NTXDIALOG reads mData by fixed
   * index.
   */
  public String findData(String col)
  {
    if (parType == PANEL.NJTXRECIPIENT) return(((NjTxRecipPanel)mPar).ddesc.findChildData(col,"smart_fu_lab",parDRow));
    else if (parType == PANEL.PATXRECIPIENT) return(((PaTxRecipPanel)mPar).mDataDesc.findChildData(col,"smart_fu_lab",parDRow));
    else if (parType == PANEL.NTXDIALOG)
    {
      // Indexes 0 to 24 follow the select list of makeSQLselectStr; for example "date" is column
      // 2, which arrives as an 8-digit yyyymmdd string from convert style 112.
      if (col.equals("id")) return(mData.getField(parDRow,0));
      else if (col.equals("txno")) return(mData.getField(parDRow,1));
      else if (col.equals("date")) return(mData.getField(parDRow,2));
      else if (col.equals("krea")) return(mData.getField(parDRow,3));
      else if (col.equals("cystC")) return(mData.getField(parDRow,4));
      else if (col.equals("eGFR")) return(mData.getField(parDRow,5));
      else if (col.equals("GFR")) return(mData.getField(parDRow,6));
      else if (col.equals("AKI")) return(mData.getField(parDRow,7));
      else if (col.equals("BKpcr")) return(mData.getField(parDRow,8));
      else if (col.equals("CMVpcr")) return(mData.getField(parDRow,9));
      else if (col.equals("konc_cya")) return(mData.getField(parDRow,10));
      else if (col.equals("konc_cyaC2")) return(mData.getField(parDRow,11));
      else if (col.equals("konc_tacro")) return(mData.getField(parDRow,12));
      else if (col.equals("konc_ever")) return(mData.getField(parDRow,13));
      else if (col.equals("konc_siri")) return(mData.getField(parDRow,14));
      else if (col.equals("mpaAUC")) return(mData.getField(parDRow,15));
      else if (col.equals("mpa0")) return(mData.getField(parDRow,16));
      else if (col.equals("mpa30")) return(mData.getField(parDRow,17));
      else if (col.equals("mpa120")) return(mData.getField(parDRow,18));
      else if (col.equals("locked")) return(mData.getField(parDRow,19));
      else if (col.equals("distrib")) return(mData.getField(parDRow,20));
      else if (col.equals("mask")) return(mData.getField(parDRow,21));
      else if (col.equals("anv")) return(mData.getField(parDRow,22));
      else if (col.equals("tstamp")) return(mData.getField(parDRow,23));
      else if (col.equals("cc")) return(mData.getField(parDRow,24));
      else if (col.equals("uid")) return(mData.getField(parDRow,25));
    }
    // Any other parent type, and any name not listed for NTXDIALOG, yields "" rather than null.
    return("");
  }

  /**
   * Reloads the smart_fu_lab child rows after a save or delete and redraws the parent's current
   * transplant so the change appears there; NTXDIALOG parents are not refreshed.
   */
  public void getData()  // p.g.a. ny labdata
  {
    if (parType == PANEL.NJTXRECIPIENT)
    {
      ((NjTxRecipPanel)mPar).ddesc.refreshChildData("smart_fu_lab");
      ((NjTxRecipPanel)mPar).mTxPanel.showTxData(((NjTxRecipPanel)mPar).mTxPanel.curTxno);
    }
    else if (parType == PANEL.PATXRECIPIENT)
    {
      ((PaTxRecipPanel)mPar).mDataDesc.refreshChildData("smart_fu_lab");
      ((PaTxRecipPanel)mPar).mTxPanel.showTxData(((PaTxRecipPanel)mPar).mTxPanel.curTxno);
    }
  }

  /**
   * Names the parent transplant table, qualified as <db>.dbo.<table>, whose cc column save and
   * delete increment; an unknown parent type gives "".
   */
  public String getParTableName()
  {
    String tname = App.getDB();
    if (parType == PANEL.NJTXRECIPIENT) tname += ".dbo.smart_tx";
    else if (parType == PANEL.PATXRECIPIENT) tname += ".dbo.pancreas_tx";
    else if (parType == PANEL.NTXDIALOG) tname += ".dbo.smart_tx";
    else tname = "";
    return(tname);
  }
  
  /**
   * Builds the query for all reports of one transplant, ordered by date. The date is converted
   * with style 112 to yyyymmdd so that it can be compared as digits. The column order must stay in
   * step with findData's NTXDIALOG indexes.
   */
  public static String makeSQLselectStr(String db,String id,String txno)
  {
    String s = "select id,txno,convert(char(8),date,112),krea,cystC,";
    s += "eGFR,GFR,AKI,BKpcr,CMVpcr,konc_cya,konc_cyaC2,konc_tacro,";
    s += "konc_ever,konc_siri,mpaAUC,mpa0,mpa30,mpa120,locked,distrib,mask,";
    s += "anv,tstamp,cc from "+db+".dbo.smart_fu_lab where id="+id;
    s += " and txno="+txno+" order by date";
    return(s);
  }
  
  /**
   * Estimates MPA-AUC from the three MPA concentrations with one of four linear formulas, chosen
   * by the age threshold and by isCYA. Any empty MPA field or a missing birthdate gives -1. A
   * comma is accepted as the decimal separator.
   */
  public int calcMPAAUC()  
  {
    String ps = rasDB.removeNonNumbersKeepKommaToPunkt(mMPA0.getText());
    if (ps.length() == 0) return(-1);
    final float f1 = Float.parseFloat(ps); 
    ps = rasDB.removeNonNumbersKeepKommaToPunkt(mMPA30.getText());
    if (ps.length() == 0) return(-1);
    final float f2 = Float.parseFloat(ps); 
    ps = rasDB.removeNonNumbersKeepKommaToPunkt(mMPA120.getText());
    if (ps.length() == 0) return(-1);
    final float f3 = Float.parseFloat(ps);
    
    // Only the two recipient panels supply a birthdate, so for other parents ps stays empty and
    // the result is -1.
    ps = "";
    if (parType == PANEL.NJTXRECIPIENT) ps = ((NjTxRecipPanel)mPar).ddesc.findData("birthdate");
    else if (parType == PANEL.PATXRECIPIENT) ps = ((PaTxRecipPanel)mPar).mDataDesc.findData("birthdate");
    if (ps.length() == 0) return(-1);

    int d1 = date.dateToInt(ps);
    // The dialog date is formatted and stripped to digits before conversion, so it matches the
    // form of the birthdate value.
    int d2 = date.dateToInt(rasDB.removeNonNumbers(db.formatDate(mDate.getDate(),1)));
    // The difference of the two dateToInt values divided by 365.25 and truncated is compared
    // against 16 below.
    int alder =(int)((d2-d1)/365.25);

    boolean cya = isCYA();
    
    float d = -1F;
    // Exactly 16 already takes the first pair of formulas.
    if (alder >= 16)
    {
      if (!cya) d =(float)(7.75 + 6.49*f1 + 0.76*f2 + 2.43*f3);
      else d =(float)(11.34 + 3.1*f1 + 1.102*f2 + 1.909*f3);
    }
    else  // Barn
    {
      if (!cya) d =(float)(10.01391+3.94791*f1+3.24253*f2+1.0108*f3);
      else d =(float)(18.609 + 4.309*f1 + 0.536*f2 + 2.148*f3);
    }
    // Adding 0.5 before the cast rounds positive results half up. For example, the first branch
    // without cyclosporin, with 2, 10 and 3, gives 7.75+12.98+7.6+7.29 = 35.62, returned as 36.
    return((int)(d+0.5));
  }

  /**
   * Walks the parent's follow-up immunosuppression rows from the last entry to the first. The
   * first row dated on or before this report with any non-empty drug1..drug5 decides: true if any
   * of its codes lies in 20..24, false otherwise. Rows with all drugs empty are passed over. If no
   * row decides, the transplant's iniBasal text is checked for an 'S'.
   */
  public boolean isCYA() // Kolla om pat ga cyklosporin-basal vid detta datum
  {
    String ps;
    // Uses the stored report date from findData, not the date currently shown in mDate.
    int d1 = date.dateToInt(findData("date"));
    
    if (parType == PANEL.NJTXRECIPIENT)
    {
      NjTxRecipPanel p = (NjTxRecipPanel)mPar;
      
      for (int i = p.mTxPanel.arrayFupIs.size()-1;i>= 0;i--)
      {
        String s = p.ddesc.findChildData("date","smart_fu_is",p.mTxPanel.arrayFupIs.get(i));
        if (date.dateToInt(s) <= d1)
        {
          String is[] = new String[5];
          // b records whether this row names any drug; a row without drugs must not end the
          // search.
          boolean b = false;
          int dr;
          for (int j = 0;j<5;j++)
          {
            is[j] = p.ddesc.findChildData("drug"+(j+1),"smart_fu_is",p.mTxPanel.arrayFupIs.get(i));
            if (is[j].length() > 0) b = true;
          }
          if (b)
          {
            for (int j1 = 0;j1<5;j1++)
            {
              if (is[j1].length() > 0)
              {
                // Drug values must be integer text, since Integer.parseInt throws on anything
                // else.
                dr = Integer.parseInt(is[j1]);
                if (dr >= 20 && dr < 25) return(true);
              }
            }
            return(false);
          }
        }
      }
      // Row curTxno-1 of smart_tx is read as the transplant's own row.
      ps = p.ddesc.findChildData("iniBasal","smart_tx",p.curTxno-1); // Gå till startbasal
      return(ps.indexOf('S') >= 0);
    }
    else if (parType == PANEL.PATXRECIPIENT) // PAT
    {
      // Same search as the kidney branch, but it reads through mDataDesc and takes the start basal
      // from pancreas_tx.
      PaTxRecipPanel p = (PaTxRecipPanel)mPar;
      
      for (int i = p.mTxPanel.arrayFupIs.size()-1;i>= 0;i--)
      {
        String s = p.mDataDesc.findChildData("date","smart_fu_is",p.mTxPanel.arrayFupIs.get(i));
        if (date.dateToInt(s) <= d1)
        {
          String is[] = new String[5];
          boolean b = false;
          int dr;
          for (int j = 0;j<5;j++)
          {
            is[j] = p.mDataDesc.findChildData("drug"+(j+1),"smart_fu_is",p.mTxPanel.arrayFupIs.get(i));
            if (is[j].length() > 0) b = true;
          }
          if (b)
          {
            for (int j1 = 0;j1<5;j1++)
            {
              if (is[j1].length() > 0)
              {
                dr = Integer.parseInt(is[j1]);
                if (dr >= 20 && dr < 25) return(true);
              }
            }
            return(false);
          }
        }
      }
      ps = p.mDataDesc.findChildData("iniBasal","pancreas_tx",p.curTxno-1); // Gå till startbasal
      return(ps.indexOf('S') >= 0);
    }
    // Parents of any other type are treated as not on cyclosporin.
    return(false);
  }
  
  /**
   * Fills the form from findData for an existing report and shows the dialog; the date stays
   * read-only because it is part of the update key in saveFupLabData.
   */
  public void showData()
  {
    this.setTitle(getText(1)+mIdStr);
    mDate.showData(findData("date"));
    mDate.doEnable(false);
    mDate.doDim(false);
    maskStr = findData("mask");
    // An empty mask column counts as 0, so no field is locked.
    mMask = maskStr.length() > 0?Integer.parseInt(maskStr):0;
    showMaskData(findData("krea"),MASK_KREA,mKrea);
    // AKI and the drug concentrations are shown with one decimal through rasDB.floatToString.
    showMaskData(rasDB.floatToString(findData("AKI"),1),MASK_AKI,mAKI);
    showMaskData(findData("GFR"),MASK_GFR,mGFR);
    showMaskData(findData("eGFR"),MASK_eGFR,meGFR);
    
    // HbA1c+C-peptid
    showMaskData(findData("HbA1c"),MASK_HbA1c,mHbA1c); 
    showMaskData(findData("c_peptid"),MASK_CPEPTID,mCpeptid); 
    
    String ps = findData("BKpcr");
    // A negative stored PCR value means "below"; for example, -50 is shown as <50, the reverse of
    // the conversion in makeUpdateStr.
    if (ps.length() > 0 && ps.charAt(0) == '-') ps="<"+ps.substring(1);
    mBK.setText(ps);
    ps = findData("CMVpcr");
    if (ps.length() > 0 && ps.charAt(0) == '-') ps="<"+ps.substring(1);
    mCMV.setText(ps);
    // toFloat turns an empty stored value into -1F before formatting.
    showMaskData(rasDB.floatToString(toFloat(findData("konc_tacro")),1),MASK_TACRO,mTacro);
    showMaskData(findData("konc_cya"),MASK_CYA,mCya0);
    mCya2.setText(findData("konc_cyaC2"));
    showMaskData(rasDB.floatToString(toFloat(findData("konc_ever")),1),MASK_EVER,mEver);
    showMaskData(rasDB.floatToString(toFloat(findData("konc_siri")),1),MASK_SIRI,mSiri);
    mAUC.setText(findData("mpaAUC"));   
    showMaskData(rasDB.floatToString(toFloat(findData("mpa0")),1),MASK_MPA0,mMPA0);
    showMaskData(rasDB.floatToString(toFloat(findData("mpa30")),1),MASK_MPA30,mMPA30);
    showMaskData(rasDB.floatToString(toFloat(findData("mpa120")),1),MASK_MPA120,mMPA120);
    // toInt gives -1 for an empty stored AUC, so any positive calculated value differs from it and
    // the message below is shown.
    int AUCstr = toInt(findData("mpaAUC"));
    int mpaauc = calcMPAAUC(); // Beräkna
    // If the recalculated AUC differs, it replaces the shown value, so a later save writes the new
    // figure through makeUpdateStr.
    if (mpaauc > 0 && AUCstr != mpaauc)
    {
      db.message(getText(17)); // skiljer sig, visa beräknad AUC
      mAUC.setText(String.valueOf(mpaauc));
    }
    lockedStr = findData("locked");
    distribStr = findData("distrib");
    anvStr = findData("anv");
    curCc = findData("cc");
    String stampStr = findData("tstamp");
    // Only the first 19 characters of the timestamp are shown next to the user name.
    if (stampStr.length() > 19) stampStr = stampStr.substring(0,19);
    mAnv.setText(findData("anv")+"  "+stampStr);
    mUid.setText("#"+findData("uid"));
    // Both buttons depend on the kidney-transplant update privilege for every parent type.
    mOK.setEnabled(App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX));
    mRemove.setEnabled(App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX));
    gui.centerOnScreen(this);
    setVisible(true);
  }

  /**
   * Locks a field only when it has text and its mask bit is set in mMask; an empty field stays
   * editable. For example, with mMask 1, a krea value of "120" is read-only, while an empty krea
   * can be typed into.
   */
  private void showMaskData(String data,int mask,JTextField tf)
  {
    tf.setText(data);
    if (data.length() > 0 && mask > 0) tf.setEditable((mMask & mask)== 0);
    else tf.setEditable(true);
  }

  /**
   * Resets every field and string to the state of a new report. Passing "" through showMaskData
   * makes all masked fields editable again. Remove is disabled because nothing is stored yet.
   */
  public void clearData()
  {
    mData = new rasDB("");
    curCc = "";
    stampStr = "";
    anvStr = "";
    maskStr = "";
    mMask = 0;
    distribStr = "";
    lockedStr = "";
    
    dateStr = "";
    txnoStr = "";
    idStr = "";
    mIdStr = "";
    _isnew = true;
    setTitle("");
    mDate.clearGUI();
    mDate.doEnable(true);
    showMaskData("",MASK_KREA,mKrea);
    showMaskData("",MASK_AKI,mAKI);
    showMaskData("",MASK_GFR,mGFR);
    showMaskData("",MASK_eGFR,meGFR);
    showMaskData("",MASK_HbA1c,mHbA1c);
    showMaskData("",MASK_CPEPTID,mCpeptid);
    mBK.setText("");
    mCMV.setText("");
    showMaskData("",MASK_TACRO,mTacro);
    showMaskData("",MASK_CYA,mCya0);
    mCya2.setText("");
    showMaskData("",MASK_EVER,mEver);
    showMaskData("",MASK_SIRI,mSiri);
    mAUC.setText("");
    showMaskData("",MASK_MPA0,mMPA0);
    showMaskData("",MASK_MPA30,mMPA30);
    showMaskData("",MASK_MPA120,mMPA120);
    mAnv.setText("");
    mUid.setText("");
    mOK.setEnabled(true);
    mRemove.setEnabled(false);
  }

  /**
   * Compares the digits of the given date with the digits of every existing report date in the
   * parent's arrayFupLab rows, and returns true on the first match. Other parent types always
   * report no duplicate.
   */
  private boolean hasFupLabDate(String date) // Finns datum i labdata redan? 
  {
    date = db.removeNonNumbers(date);
    String isD;
    if (parType == PANEL.NJTXRECIPIENT)
    {
      ArrayList<Integer>arr = ((NjTxRecipPanel)mPar).mTxPanel.arrayFupLab;
      for (int i = 0;i < arr.size();i++)
      {
        isD = ((NjTxRecipPanel)mPar).ddesc.findChildData("date","smart_fu_lab",arr.get(i));
        isD = db.removeNonNumbers(isD);
        if (date.equals(isD)) return(true);
      }
      return(false);
    }
    else if (parType == PANEL.PATXRECIPIENT)
    {
      ArrayList<Integer>arr = ((PaTxRecipPanel)mPar).mTxPanel.arrayFupLab;
      for (int i = 0;i < arr.size();i++)
      {
        isD = ((PaTxRecipPanel)mPar).mDataDesc.findChildData("date","smart_fu_lab",arr.get(i));
        isD = db.removeNonNumbers(isD);
        if (date.equals(isD)) return(true);
      }
      return(false);
    }
    return(false);
  }

  
  /**
   * Saves in a fixed order: validate the date, build the change list, confirm, send one batch,
   * then refresh the parent and close. For a new report an invalid or already used date shows a
   * message, resets the date to today and keeps the dialog open. A stored report with no changes
   * returns without asking.
   */
  private void saveFupLabData()
  {
    String p1 = mDate.getDate();
    String s = "";
    // The date is formatted and then reduced to digits; this digit string is both the duplicate
    // key and the quoted date literal in the SQL.
    p1 = rasDB.removeNonNumbers(db.formatDate(p1,1));
    if (_isnew)
    {
      if (db.dateToInt(p1) == date.RAS_NO_DATE)
      {
        JOptionPane.showMessageDialog(this,iSmartApp.getText(105,""));
        mDate.showToday();
        mDate.focusDag();
        return;
      }
      // Labdata finns redan?
      if (hasFupLabDate(p1))
      {
        JOptionPane.showMessageDialog(this,getText(20));
        mDate.showToday();
        mDate.focusDag();
        return;
      }
    }
    
    s = makeUpdateStr();
    // A new report is inserted even when no value was entered, so an empty s still leads to the
    // insert with its date.
    if (!_isnew && s.length() == 0) return;
    if (JOptionPane.showConfirmDialog(this,getText(30),"",JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
    
    // The organ column gets 'N' for the kidney panel, 'P' for the pancreas panel, and SQL null
    // otherwise.
    String organStr = "null";
    if (parType == PANEL.NJTXRECIPIENT) organStr = "'N'";
    else if (parType == PANEL.PATXRECIPIENT) organStr = "'P'";
    
    String sndStr = "SQLLIST";
    if (_isnew)
    {
      // Each statement in the batch is enclosed between char 1 and char 2 after the SQLLIST
      // prefix. The insert writes only the key columns, the user, the server time and cc=1, and
      // the update below fills in the values.
      sndStr += ((char)1)+"insert into "+App.getDB()+".dbo.smart_fu_lab ";
      sndStr += "(id,txno,date,organ,cc,anv,tstamp)";
      sndStr += " values ("+idStr+","+txnoStr+",'"+p1+"',"+organStr+",1,'";
      sndStr += App.getFullUser()+"',(select getdate()))"+((char)2);
    }
    // The update finds the row by id, txno and date, which is why the date must be unique per
    // transplant and cannot be changed on a stored report.
    if (s.length() > 0)
    {
      sndStr += ((char)1)+"update "+App.getDB()+".dbo.smart_fu_lab set ";
      sndStr += s;
      // cc on the lab row counts edits, and anv and tstamp record the user and the database server
      // time.
      sndStr += ", anv='"+App.getFullUser()+"',tstamp=(select getdate()),cc=cc+1";
      sndStr += " where id="+idStr+" and txno="+txnoStr;
      sndStr += " and date='"+p1+"'"+((char)2);
    }

    String tname = getParTableName();
    String selstr = " where id="+idStr+" and txno="+txnoStr;
    // A null cc is set to 1 instead of incremented, because null+1 stays null in SQL; either way
    // the parent transplant's counter changes on every save.
    sndStr += ((char)1)+"if (select cc from "+tname+selstr+") is null update "+tname;
    sndStr += " set cc=1"+selstr+" else update "+tname+" set cc=cc+1"+selstr+((char)2);

    sndStr = App.sendDatabase(sndStr);
    // Errors from the batch are reported by ERROR_multi, but the refresh and closing below run
    // either way.
    db.ERROR_multi(sndStr,true);
    // The follow-up time is refreshed through the static method that matches the parent panel
    // type.
    if (parType == PANEL.NJTXRECIPIENT) NjurTxPanel.update_fTime(idStr,txnoStr);
    else if (parType == PANEL.PATXRECIPIENT) PankreasTxPanel.update_fTime(idStr,txnoStr);
    getData();
    clearData();
    setVisible(false);
  }

  /**
   * Deletes the current report by its uid after confirmation, bumps the parent transplant's cc
   * with the same null-safe statement as saveFupLabData in one batch, and then refreshes the
   * parent, clears the form and hides it.
   */
  private void deleteFupLabData()
  {
    if (JOptionPane.showConfirmDialog(this,iSmartApp.getText(104,""),"",
        JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;
    
    String s = "delete from "+App.getDB()+".dbo.smart_fu_lab"+
      " where uid="+findData("uid");
    String tname = getParTableName();
    String selstr = " where id="+idStr+" and txno="+txnoStr;
    String s2 = "if (select cc from "+tname+selstr+") is null update "+tname;
    s2 += " set cc=1"+selstr+" else update "+tname+" set cc=cc+1"+selstr;
    s = "SQLLIST"+((char)1)+s+((char)2)+((char)1)+s2+((char)2);
    
    s = App.sendDatabase(s);
    db.ERROR_multi(s,true);
    if (parType == PANEL.NJTXRECIPIENT) NjurTxPanel.update_fTime(idStr,txnoStr);
    else if (parType == PANEL.PATXRECIPIENT) PankreasTxPanel.update_fTime(idStr,txnoStr);
    getData();
    clearData();
    setVisible(false);
  }

  /**
   * Builds the SET list by passing, for each column, the accumulated string, the column name, the
   * stored value from findData and the cleaned field text to the sql helpers. saveFupLabData
   * treats an empty result as no change. Columns whose mask bit is set are skipped, so locked
   * values are never written. The float columns pass their decimal count: 2 for c_peptid and 1 for
   * the others.
   */
  private String makeUpdateStr()
  {
    String s = "";
    if ((mMask & MASK_KREA) == 0)
    s = sql.updSQLstr_int(s,"krea",findData("krea"),rasDB.removeNonNumbers(mKrea.getText()));
    if ((mMask & MASK_AKI) == 0)
    s = sql.updSQLstr_float(s,"AKI",findData("AKI"),rasDB.removeNonNumbersKeepKommaToPunkt(mAKI.getText()),1);
    if ((mMask & MASK_GFR) == 0)
    s = sql.updSQLstr_int(s,"GFR",findData("GFR"),rasDB.removeNonNumbers(mGFR.getText()));
    if ((mMask & MASK_eGFR) == 0)
    s = sql.updSQLstr_int(s,"eGFR",findData("eGFR"),rasDB.removeNonNumbers(meGFR.getText()));
    
    // HbA1c+c-peptid
    s = sql.updSQLstr_int(s,"HbA1c",findData("HbA1c"),rasDB.removeNonNumbers(mHbA1c.getText()));
    s = sql.updSQLstr_float(s,"c_peptid",findData("c_peptid"),rasDB.removeNonNumbersKeepKommaToPunkt(mCpeptid.getText()),2);

    // A leading '<' is stored as a negative number; for example, "< 050" becomes "050" after
    // cleaning, then 50 through parseInt, and is saved as -50. showData turns it back into "<50".
    String ps = mBK.getText();
    if (ps.length() > 0 && ps.charAt(0) == '<')
    {
      ps = rasDB.removeNonNumbers(ps.substring(1));
      if (ps.length() > 0) ps = "-"+String.valueOf(Integer.parseInt(ps));
    }
    else ps = rasDB.removeNonNumbers(ps);
    s = sql.updSQLstr_int(s,"BKpcr",findData("BKpcr"),ps);
    
    
    ps = mCMV.getText();
    if (ps.length() > 0 && ps.charAt(0) == '<')
    {
      ps = rasDB.removeNonNumbers(ps.substring(1));
      if (ps.length() > 0) ps = "-"+String.valueOf(Integer.parseInt(ps));
    }
    else ps = rasDB.removeNonNumbers(ps);
    s = sql.updSQLstr_int(s,"CMVpcr",findData("CMVpcr"),ps);

    
    if ((mMask & MASK_TACRO) == 0)
    s = sql.updSQLstr_float(s,"konc_tacro",findData("konc_tacro"),rasDB.removeNonNumbersKeepKommaToPunkt(mTacro.getText()),1);
    if ((mMask & MASK_CYA) == 0)
    s = sql.updSQLstr_int(s,"konc_cya",findData("konc_cya"),rasDB.removeNonNumbers(mCya0.getText()));
    s = sql.updSQLstr_int(s,"konc_cyaC2",findData("konc_cyaC2"),rasDB.removeNonNumbers(mCya2.getText()));
    if ((mMask & MASK_EVER) == 0)
    s = sql.updSQLstr_float(s,"konc_ever",findData("konc_ever"),rasDB.removeNonNumbersKeepKommaToPunkt(mEver.getText()),1);
    if ((mMask & MASK_SIRI) == 0)
    s = sql.updSQLstr_float(s,"konc_siri",findData("konc_siri"),rasDB.removeNonNumbersKeepKommaToPunkt(mSiri.getText()),1);
    s = sql.updSQLstr_int(s,"mpaAUC",findData("mpaAUC"),rasDB.removeNonNumbers(mAUC.getText()));
    if ((mMask & MASK_MPA0) == 0)
    s = sql.updSQLstr_float(s,"mpa0",findData("mpa0"),rasDB.removeNonNumbersKeepKommaToPunkt(mMPA0.getText()),1);
    if ((mMask & MASK_MPA30) == 0)
    s = sql.updSQLstr_float(s,"mpa30",findData("mpa30"),rasDB.removeNonNumbersKeepKommaToPunkt(mMPA30.getText()),1);
    if ((mMask & MASK_MPA120) == 0)
    s = sql.updSQLstr_float(s,"mpa120",findData("mpa120"),rasDB.removeNonNumbersKeepKommaToPunkt(mMPA120.getText()),1);
    return(s);
  }
  

  /**
   * Recomputes the creatinine regression of one transplant from every stored krea value and writes
   * it to smart_tx.kreaRegr. Each positive value becomes a labDot with an empty rectangle, its
   * date and its row index. A result of -1E6f is stored as null, and any other result with five
   * decimals.
   */
  public static void updateKreaRegr(String id,String txno,String txDate) // Beräkna kreatininregression för givet tx
  {
    int i,dat,krea;
    String s = "select date,krea from "+App.getDB()+".dbo.smart_fu_lab ";
    s += "where id="+id+" and txno="+txno; 
    s = App.sendDatabase(s);
    // A failed select stops here, so kreaRegr keeps its old value.
    if (db.ERROR(s,true,s)) return;
    rasDB db1 = new rasDB(s);
    ArrayList<labDot>kreaDots = new ArrayList<labDot>();
    for (i = 0;i < db1.countRows();i++)
    {
      dat = db.dateToInt(db1.getField(i,0));
      String ps = db1.getField(i,1);
      if (ps.length() > 0)
      { 
        krea = Integer.parseInt(ps);
        // Empty and non-positive krea values are left out of the regression.
        if (krea > 0) kreaDots.add(new labDot(new Rectangle(0,0,0,0),dat,krea,i));
      } 
    }
    float r = NjTxFupGraf.calcKreaRegr(kreaDots,db.dateToInt(txDate));
    String ps = r==-1E6f?"null":rasDB.floatToString(r,5); 
    s = "update "+App.getDB()+".dbo.smart_tx set ";
    s += "kreaRegr="+ps;
    s += " where id="+id+" and txno="+txno;
    s = App.sendDatabase(s);
    db.ERROR(s,true,s);
  }
  
  /**
   * Empty text gives -1; any other text must parse as an integer.
   */
  private int toInt(String s)
  {
    if (s.length() > 0) return(Integer.parseInt(s));
    else return(-1);
  }

  /**
   * Empty text gives -1F; any other text must parse as a float.
   */
  private float toFloat(String s)
  {
    if (s.length() > 0) return(Float.parseFloat(s));
    else return(-1F);
  }
  

  /**
   * Builds a one-line print text: the row's date followed by label=value pairs for non-empty
   * columns, each pair preceded by two spaces, wrapped in a size-3 font tag. For example, a row
   * with only krea 120 gives "<date>  Kreatinin=120".
   */
  public static String printAllData(rasDataDescriptor ddesc,int row)
  {
    String retur = "";
    retur += ddesc.findData("date",row);
    retur += addLabData("Kreatinin=",ddesc.findData("krea",row));
    retur += addLabData("Cystatin C=",ddesc.findData("cystC",row));
    retur += addLabData("eGFR=",ddesc.findData("eGFR",row));
    retur += addLabData("GFR=",ddesc.findData("GFR",row));
    retur += addLabData("AKI=",ddesc.findData("AKI",row));
    retur += addLabData("AKI=",ddesc.findData("AKI",row));
    retur += addLabData("HbA1c=",ddesc.findData("HbA1c",row));
    retur += addLabData("C-peptid=",ddesc.findData("C_peptid",row));
    retur += addLabData("CMV-PCR=",ddesc.findData("CMVpcr",row));
    retur += addLabData("Konc CyA=",ddesc.findData("konc_cya",row));
    retur += addLabData("Konc CyA 2 tim=",ddesc.findData("konc_cya2",row));
    retur += addLabData("Konc Tacrolimus=",ddesc.findData("konc_tacro",row));
    retur += addLabData("Konc Everolimus=",ddesc.findData("konc_ever",row));
    retur += addLabData("Konc Sirolimus=",ddesc.findData("konc_siri",row));
    retur += addLabData("MPA-AUC=",ddesc.findData("mpaAUC",row));
    retur += addLabData("MPA 0 min=",ddesc.findData("mpa0",row));
    retur += addLabData("MPA 30 min=",ddesc.findData("mpa30",row));
    retur += addLabData("MPA 120 min=",ddesc.findData("mpa120",row));
    return("<font size=3>"+retur+"</font");
  }

  /**
   * Returns "" for empty data, so missing values leave no label behind.
   */
  private static String addLabData(String label,String data)
  {
    if (data.length() == 0) return("");
    return("  "+label+data);
 }
  

  static Hashtable<String,String>translate = null;
  /**
   * Built on the first call and then returned as the same shared table for every caller. It maps
   * the qualified lab table name to "LAB-DATA", adds the standard entries from App and maps krea
   * to "KREATININ". The database name is fixed at that first call.
   */
  public static Hashtable<String,String>getTranslateHash(String s)
  {
    if (translate == null)
    {
      translate = new Hashtable<String,String>();
      translate.put(App.getDB()+".dbo.smart_fu_lab","LAB-DATA");
      App.addStandardTranslate(translate);
      translate.put("krea","KREATININ");
    }
    return(translate);
  }
  
  public static String printConvert(String colname,String data)
  {
    if (data.length() == 0) return(data);
    return(data);
    
  }


  /**
   * Lays out every control at absolute positions (null layout). Each label is followed by its
   * field 5 pixels further on, and rows are 25 pixels apart. The concentration panel uses its own
   * _x/_y coordinates. The dialog's width and height are derived from the widest panel row and
   * from the last label.
   */
  protected void makeGUI()
  {
    Font f9 = App.mF9;
    setAlwaysOnTop(true);
    this.setLayout(null);
    this.setResizable(false);
    this.setTitle(mIdStr);
    
    String s = App.localize(R_string.R.DATE)+":";
    int x = 20,y = 10;
    mDate = new rasTidpunkt(s,false,x,y,this,f9,null);
    mDate.doEnable(true);
    mDate.doDim(false);
    // The panel width is 20+148 plus the width of the four MPA label texts and four colons plus
    // 20, so the MPA row fits inside it.
    int x_max = 20 + 148 + getFontMetrics(f9).
      stringWidth(getText(11)+getText(12)+getText(13)+getText(14)+"::::")+20;
    
    s  =getText(2)+":";
    x = 20;
    y += 25;
    mKreaTxt = gui.makeJLabel(s,x,y,-1,18,f9,true,this,null);

    // x+= both moves the cursor past the label and gives the field its x position; the following x
    // += 50 then steps past the field's 45-pixel width plus a gap.
    mKrea = gui.makeJTextField(x+=mKreaTxt.getWidth()+5,y+1,45,18,f9,true,this,this,null);
    s  =getText(3)+":";
    x += 50;
    mAKItxt = gui.makeJLabel(s,x,y,-1,18,f9,true,this,null);
    mAKI = gui.makeJTextField(x+=mAKItxt.getWidth()+5,y+1,50,18,f9,true,this,this,null);

    s  =getText(4)+":";
    x += 55;
    mGFRtxt = gui.makeJLabel(s,x,y,-1,18,f9,true,this,null);
    mGFR = gui.makeJTextField(x+=mGFRtxt.getWidth()+5,y+1,35,18,f9,true,this,this,null);
    s  =getText(5)+":";
    x += 40;
    meGFRtxt = gui.makeJLabel(s,x,y,-1,18,f9,true,this,null);
    meGFR = gui.makeJTextField(x+=meGFRtxt.getWidth()+5,y+1,35,18,f9,true,this,this,null);

    s  =getText(18)+":";
    x = 20;
    y += 25;
    mHbA1cTxt = gui.makeJLabel(s,x,y,-1,18,f9,true,this,null);
    mHbA1c = gui.makeJTextField(x+=mHbA1cTxt.getWidth()+5,y+1,35,18,f9,true,this,this,null);

    s  =getText(19)+":";
    x += 40;
    mCpeptidTxt = gui.makeJLabel(s,x,y-1,-1,18,f9,true,this,null);
    mCpeptid = gui.makeJTextField(x+=mCpeptidTxt.getWidth()+5,y+1,35,18,f9,true,this,this,null);

    s  =getText(6)+":";
    x = 20;
    y += 25;
    mPCRtxt = gui.makeJLabel(s,x,y,-1,18,f9,true,this,null);
    mBK = gui.makeJTextField(x+=mPCRtxt.getWidth()+5,y+1,75,18,f9,true,this,this,null);
    s  =getText(7)+":";
    x += 80;
    mCMVtxt = gui.makeJLabel(s,x,y-1,-1,18,f9,true,this,null);
    mCMV = gui.makeJTextField(x+=mCMVtxt.getWidth()+5,y+1,75,18,f9,true,this,this,null);
      
    javax.swing.border.TitledBorder bord = javax.swing.BorderFactory.createTitledBorder(getText(8));
    bord.setTitleFont(f9);
    x = 20;
    y += 25;
    
    koncPanel = gui.makeJPanel(20,y,x_max,100,bord,this,'n');
    
    // The dialog is 52 pixels wider than the panel, which leaves margins on both sides.
    x_max += 52;
    
    s = getText(9)+":"; // "P-tacrolimus:"
    int _x = 10,_y = 20;
    mTacroTxt = gui.makeJLabel(s,10,20,-1,18,f9,true,koncPanel,null);
    mTacro = gui.makeJTextField(_x+=mTacroTxt.getWidth()+5,_y+1,32,18,f9,true,koncPanel,this,null);
    s = getText(10)+" C0:";
    _x += 37;
    mCya0Txt = gui.makeJLabel(s,_x,_y,-1,18,f9,true,koncPanel,null);
    mCya0 = gui.makeJTextField(_x+=mCya0Txt.getWidth()+5,_y+1,32,18,f9,true,koncPanel,this,null);
    _x += 37;
    mCya2Txt = gui.makeJLabel("C2:",_x,_y,-1,18,f9,true,koncPanel,null);
    mCya2 = gui.makeJTextField(_x+=mCya2Txt.getWidth()+5,_y+1,40,18,f9,true,koncPanel,this,null);
    s = getText(11)+":"; // MPA-AUC:
    _x = 10;
    _y += 24;
    mAUCtxt = gui.makeJLabel(s,10,_y,-1,18,f9,true,koncPanel,null);
    mAUC = gui.makeJTextField(_x+=mAUCtxt.getWidth()+5,_y+1,32,18,f9,true,koncPanel,this,null);
    s = getText(12)+":"; // MPA 0min:
    _x += 37;
    mMPA0Txt = gui.makeJLabel(s,_x,_y,-1,18,f9,true,koncPanel,null);
    mMPA0 = gui.makeJTextField(_x+=mMPA0Txt.getWidth()+5,_y+1,32,18,f9,true,koncPanel,this,null);
    s = getText(13)+":"; // MPA 30min:
    _x += 37;
    mMPA30Txt = gui.makeJLabel(s,_x,_y,-1,18,f9,true,koncPanel,null);
    mMPA30 = gui.makeJTextField(_x+=mMPA30Txt.getWidth()+5,_y+1,32,18,f9,true,koncPanel,this,null);
    s = getText(14)+":"; // MPA 120min:
    _x += 37;
    mMPA120Txt = gui.makeJLabel(s,_x,_y,-1,18,f9,true,koncPanel,null);
    mMPA120 = gui.makeJTextField(_x+=mMPA120Txt.getWidth()+5,_y+1,32,18,f9,true,koncPanel,this,null);
    s = getText(15)+":"; // P-everolimus:
    _x = 10;
    _y += 24;
    mEverTxt = gui.makeJLabel(s,10,_y,-1,18,f9,true,koncPanel,null);
    mEver = gui.makeJTextField(_x+=mEverTxt.getWidth()+5,_y+1,40,18,f9,true,koncPanel,this,null);
    s = getText(16)+":";
    _x += 45;
    mSiriTxt = gui.makeJLabel(s,_x,_y,-1,18,f9,true,koncPanel,null);
    mSiri = gui.makeJTextField(_x+=mSiriTxt.getWidth()+5,_y+1,40,18,f9,true,koncPanel,this,null);
  
    // Save is placed 197 pixels left of the dialog's right edge, and Remove 82 pixels further
    // right.
    x = x_max -197;
    y += 110;
    mOK = gui.makeJButton(App.localize(R_string.R.SAVE),x,y,80,16,f9,true,this,this,null);
    s = iSmartApp.getText(3,"");
    x+= 82;
    mRemove = gui.makeJButton(s,x,y,80,16,f9,true,this,this,null);
    y += 22;
    mAnv = gui.makeJLabel("",x_max-335,y,300,18,f9,true,this,null);
    mAnv.setHorizontalAlignment(SwingConstants.RIGHT);
    mUid = gui.makeJLabel("",0,y+16,50,18,f9,false,this,null);
    // The height is taken from the bottom of the lowest label plus 26 pixels of margin.
    this.setSize(x_max,mUid.getY()+ mUid.getHeight()+26);
    gui.centerOnScreen(this);
    _init = true;
  }
  
  /**
   * Returns the Swedish text when the login language is "SWE" and the English text otherwise;
   * codes without a case, such as 21 to 29, give "".
   */
  public static String getText(int z)
  {
    String s; 
    String lang = App.loginData.language;
    switch(z)
    {
      case 1:
        if (lang.equals("SWE"))s = "Labdata för ";
        else s = "Lab data for ";
        return(s);
      case 2:
        if (lang.equals("SWE"))s = "P-Kreatinin";
        else s = "P-Creatinine";
        return(s);
      case 3: 
        if (lang.equals("SWE"))s = "U-AKI";
        else s = "U-AKI";
        return(s);
      case 4: 
        if (lang.equals("SWE"))s = "GFR";
        else s = "GFR";
        return(s);
      case 5: 
        if (lang.equals("SWE"))s = "eGFR";
        else s = "eGFR";
        return(s);
      case 6:
        if (lang.equals("SWE"))s = "Virus PCR i blod   BK-virus";
        else s ="Virus PCR in blood   BK-virus";
        return(s);
      case 7: 
        if (lang.equals("SWE"))s = "CMV";
        else s ="CMV";
        return(s);
      case 8:
        if (lang.equals("SWE"))s = "Läkemedelskoncentrationer";
        else s ="Drug concentrations";
        return(s);
      case 9: 
        if (lang.equals("SWE"))s = "P-tacrolimus";
        else s ="P-tacrolimus";
        return(s);
      case 10: 
        if (lang.equals("SWE"))s = "P-cyklosporin";
        else s ="P-cyclosporine"; 
        return(s);
      case 11: 
        if (lang.equals("SWE"))s ="MPA-AUC";
        else s ="MPA-AUC"; 
        return(s);
      case 12: 
        if (lang.equals("SWE"))s ="MPA 0min";
        else s ="MPA 0min";
        return(s);
      case 13: 
        if (lang.equals("SWE"))s ="MPA 30min";
        else s ="MPA 30min";
        return(s);
      case 14: 
        if (lang.equals("SWE"))s ="MPA 120min";
        else s ="MPA 120min";
        return(s);
      case 15: 
        if (lang.equals("SWE"))s ="P-everolimus";
        else s ="P-everolimus"; 
        return(s);
      case 16: 
        if (lang.equals("SWE"))s ="P-sirolimus";
        else s ="P-sirolimus"; 
        return(s);
      case 17: 
        if (lang.equals("SWE"))s ="Beräknat AUC skiljer sig från sparat - nytt värde visas! Klicka spara för att spara det nya värdet.";
        else s ="Calculated AUC differ from saved value - new value is shown! Click save to save the new value."; 
        return(s);
      case 18:
        if (lang.equals("SWE")) s = "B-HbA1c";
        else s = "B-HbA1c";
        return(s);
      case 19:
        if (lang.equals("SWE")) s = "S-C-peptid";
        else s = "S-C-peptide";
        return(s);
      case 20:
        if (lang.equals("SWE")) s = "En labdata-rapport med detta datum finns redan!";
        else s = "A lab data report with this date already exists! ";
        return(s);
      case 30:
        if (lang.equals("SWE"))s = "Skall labdata sparas?";
        else s = "Shall lab data be saved? ";
        return(s);

    }
    return("");
  }

  /**
   * Save and Remove share this listener; the event source decides which action runs.
   */
  @Override public void actionPerformed(ActionEvent e)
  {
    if (e.getSource() == mOK) saveFupLabData();
    else if (e.getSource() == mRemove) deleteFupLabData();
  }

  @Override
  public void keyPressed(KeyEvent e)
  {
  }

  @Override
  public void keyTyped(KeyEvent e)
  {
  }

  /**
   * Any key release in an MPA field recomputes the AUC, and a result that is not positive,
   * including -1 for missing input, empties the AUC field.
   */
  @Override
  public void keyReleased(KeyEvent e)
  {
    if (e.getSource() == mMPA0 || e.getSource() == mMPA30 || e.getSource() == mMPA120) 
    {
      int z = calcMPAAUC(); // Beräkna
      mAUC.setText(z > 0?String.valueOf(z):""); 
    }
  }
  
  
}
