/*
 * Date-and-optional-time entry panel: a label and a day field, plus hour and minute fields split
 * by a colon label when time is included. Key releases in the fields run checks through the date
 * helper, and changes in validity reach the listener through dateTimeIsValid and tidpChanged. The
 * showData variants, showNow and showToday fill the fields. makeTidpunktStr reads them back as one
 * string, which the test*Update methods compare with stored values before appending a column
 * assignment to an update string. Static helpers compute minute differences and orderings between
 * timestamp strings.
 */
package obderio.UI;

import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import obderio.date;
import obderio.db;
import obderio.interfaces.TidpunktListener;
import obderio.lang;

public class Tidpunkt extends Panel{
  private static final long serialVersionUID = 6734690214675547301L;
  /**
   * Minutes per day (1440), used to turn day differences into minutes in timeDiff and
   * calcDiffInMin.
   */
  public static final int minutesInDay = 60*24;
  private TidpunktListener eventListener = null;
  /**
   * Last validity state; it is set only through dateTimeIsValid, so the listener sees each change.
   */
  boolean valid=false;
  /**
   * UI pattern that the date helper uses to format and parse the day field; it is "yyyy-mm-dd"
   * when the constructor gets null.
   */
  public String dateFormat;
  // GUI
  public TextField mDag;
  public TextField mTim;
  public TextField mMin;
  /**
   * Focus target after the date when there are no time fields; set through setNext.
   */
  public TextField mNext=null;
  public Label mText;
  public Label mKolon;
  private String mLabel="";
  private Font mF=new Font("Verdana", Font.PLAIN, 9);
  /**
   * When false, mTim, mMin and mKolon are never created and stay null, so code that touches them
   * checks this flag or null.
   */
  boolean mIncludeTime;
  /**
   * False at construction, so makeLayout builds every field disabled and non-editable until
   * doEnable(true) is called.
   */
  boolean isEnabled;
  int mW;
  /**
   * Settings are stored before makeGUI because makeLayout reads mF, mLabel and mIncludeTime.
   */
  public Tidpunkt(String label, boolean inclTid, Font f, TidpunktListener eListener,String format) {
    if (format != null) dateFormat = format;
    else dateFormat="yyyy-mm-dd";
    eventListener=eListener;
    isEnabled=false;
    mIncludeTime=inclTid;
    if (f!=null) mF=f;
    mLabel=label;
    makeGUI();
  }
  /** lägg upp mDag och mTim, add action listeners 
   */
  @Override
  public void makeGUI(){
    makeLayout();
    // Day-field shortcuts: the C key clears everything, "i" or "t" gives today, "n" gives today
    // plus the current time, and "y" or "e" gives the first or last day of the current year. Any
    // other text is validated.
    mDag.addKeyListener(new KeyAdapter(){
      public void keyReleased(KeyEvent ke){
        if (ke.getKeyCode()==KeyEvent.VK_C){// 'c' clears date and time
          clearDateTime();
          mDag.adjustW();
          return;          
        }
        String t = date.today(dateFormat);
        String s = mDag.getText();
        boolean b=true;
        if  ((s.equals("i"))||(s.equals("t")))  mDag.setText(t);
        else if (s.equals("n"))                 showNow();
        else if ((s.equals("y"))||(s.equals("e"))) {
          // Keeps today's year part and replaces month and day with "01","01" or "12","31". The
          // parts are joined as digits and then reformatted to dateFormat.
          String[] d = date.extractDateParts(t,dateFormat);
          if (s.equals("y")){
            d[1]="01";
            d[2]="01";
          }
          if (s.equals("e")){
            d[1]="12";
            d[2]="31";
          }
          String ps=d[0]+d[1]+d[2];
          mDag.setText(date.formatDate(ps,dateFormat));
        }
        else {
          // On a failed check, the listener is told "invalid" only if the panel was valid before,
          // so repeated bad keystrokes do not send repeated events.
          b=date.checkDateInput(mDag,null,true,dateFormat);
          if (!b) if (valid) dateTimeIsValid(false);
        }
        mDag.adjustW();
        // After a passing check, focus moves to the hour field when time is included. "Valid" is
        // reported only when the whole panel passes testIfCorrectData.
        if (b){
          if (mIncludeTime) jumpToNext();
          if (testIfCorrectData()) dateTimeIsValid(true);
        }
        else if (s.length()==0) dateTimeIsValid(false);
      }
    });
    // Without time fields there is nothing more to wire, since mTim and mMin are null.
    if (!mIncludeTime) return;
    mTim.addKeyListener(new KeyAdapter(){
      public void keyReleased(KeyEvent ke){
        if (ke.getKeyCode()==KeyEvent.VK_C){
          clearDateTime();
          return;          
        }
        // Unlike the day field, every key release here reports the full panel validity, true or
        // false.
        date.checkTimInput(mTim,mMin);
        dateTimeIsValid(testIfCorrectData());
      }
    });
    mMin.addKeyListener(new KeyAdapter(){
      public void keyReleased(KeyEvent ke){
        if (ke.getKeyCode()==KeyEvent.VK_C){
          clearDateTime();
          return;          
        }
        date.checkMinInput(mMin);
        dateTimeIsValid(testIfCorrectData());
      }
    });
  }
  public void makeLayout(){//only GUI
    setLayout(new GridBagLayout());
    GridbagConstraints c=new GridbagConstraints();
    // One constraints object is reused; each add call changes its position and insets.
    c.position(0,0).anchor(21).insets(new Insets(2,4,2,2));// 21 = LINE_START
    add(mText=new Label(mLabel,mF,isEnabled),c.position(0,0));
    add(mDag=new TextField(mF,isEnabled,isEnabled,this,false),c.position(1,0).insets(new Insets(2,0,2,3)));
    mDag.setBorder(Color.GRAY,1);
    if (mIncludeTime) {
      add(mTim=new TextField(mF,isEnabled,isEnabled,this,false),c.position(2,0).insets(new Insets(2,0,2,0)));
      // Caps the hour field's width at 30, which is enough for two digits.
      mTim.maxW=30;
      mTim.setBorder(Color.GRAY,1);
      add(mKolon=new Label(":",new Font("Verdana", Font.PLAIN, 12),isEnabled),c.position(3,0).insets(new Insets(0,0,2,0)));
      add(mMin=new TextField(mF,isEnabled,isEnabled,this,false),c.position(4,0).insets(new Insets(2,0,2,4)));
      mMin.maxW=30;
      mMin.setBorder(Color.GRAY,1);
    }
  }
  /**
   * Empties all fields, refocuses the day field and reports "invalid".
   */
  private void clearDateTime (){
    mDag.setText("");
    if (mIncludeTime){
      mTim.setText("");
      mMin.setText("");
    }
    mDag.requestFocusInWindow();
    dateTimeIsValid(false);
  }
  /**
   * Notifies the listener on every call, even when v equals the current state.
   */
  void dateTimeIsValid(boolean v){
    valid=v;
    tidpChanged();
  }
  public void setNext(TextField tf){
    mNext=tf;
  }
  public void setBorder(Color c, int inset){
    setBorder(new CompoundBorder(BorderFactory.createLineBorder(c), new EmptyBorder(0, inset, 0, 0)));
  }
  public void setFonts(Font f){
    mText.setFont(f);mText.adjustW(5);
    mDag.setFont(f);mDag.adjustW();
    if (mTim!=null) {mTim.setFont(f);mTim.adjustW();}
    if (mKolon!=null) {mKolon.setFont(f);mKolon.adjustW(1);}
    if (mMin!=null) {mMin.setFont(f);mMin.adjustW();}
    }
  private void tidpChanged(){
    if (eventListener!=null) eventListener.onTidpunktTrigger(this,valid);
  }
  /**
   * Precondition: only valid when time is included, because mTim, mMin and mKolon are used without
   * null checks.
   */
  public void clearDisableTime(){
    mTim.setText("");
    mTim.setEnabled(false);
    mTim.setVisible(false);
    mMin.setText("");
    mMin.setEnabled(false);
    mMin.setVisible(false);
    mKolon.setVisible(false);
  }
  /** update fields with raw data 
   * 
   * @param d raw date, will be formatted to correct ui format 
   * @param time raw time as HH:MM
   */
  public void showData(String d, String time){
    // Dates shorter than 8 characters blank the field. The time must be "HH:MM": "09:45" gives
    // "09" and "45", while "9" leaves both empty.
    mDag.setText(d.length()>=8?date.formatDate(d, dateFormat):"");
    if (mIncludeTime) {
      mTim.setText(time.length()>=2?time.substring(0, 2):"");
      mMin.setText(time.length()>=5?time.substring(3, 5):"");
    }
  }
  /** same as showData, one input string
   * 
   * @param datetime
   */
  public void showData(String datetime){
    // After stripping non-digits, positions 0–8 are the date, 8–10 the hour and 10–12 the minute.
    // For example, 10 digits fill the date and hour and leave the minute empty.
    datetime=db.removeNonNumbers(datetime);
    int len = datetime.length();
    mDag.setText(len>=8?date.formatDate(datetime.substring(0,8),dateFormat):"");
    if (mTim!=null) mTim.setText(len>=10?datetime.substring(8,10):"");
    if (mMin!=null) mMin.setText(len>=12?datetime.substring(10,12):"");
  }
  public void showToday(){
    DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
    Calendar cal = Calendar.getInstance();
    String ps=format.format(cal.getTime());
    ps=db.removeNonNumbers(ps).substring(0,8);
    ps=date.formatDate(ps, dateFormat);
    // The empty time clears the hour and minute fields when time is included.
    showData(ps,"");
  }
  /** berakna tidsskillnad i minuter */
  public static int timeDiff(String s1, String s2, String dformat){
    // Takes the day difference in minutes, then adds the minute difference of the parts after the
    // first space, but only when both time parts have at least 4 digits. For example, "10:30"
    // minus "08:15" gives 630 − 495 = 135 on the same date.
    int d1 = date.dateToInt(s1,dformat)-date.dateToInt(s2,dformat);
    d1*=minutesInDay;
    int tdiff=0;
    int z = s1.indexOf(' ');
    if (z>0) s1=db.removeNonNumbers(s1.substring(z+1));
    if (s1.length()>3){
      z = s2.indexOf(' ');
      if (z>0) s2=db.removeNonNumbers(s2.substring(z+1));
      if (s2.length()>3){
        z=Integer.parseInt(s1.substring(0,2))*60;
        z+=Integer.parseInt(s1.substring(2,4));
        int z2=Integer.parseInt(s2.substring(0,2))*60;
        z2+=Integer.parseInt(s2.substring(2,4));
        tdiff=z-z2;
      }
    }
    return d1+tdiff;
  }
  /** visa aktuellt datum/tid */
  public void showNow(){
    // This local shadows the dateFormat field. The yyyy-MM-dd result is stripped to 8 digits
    // before showData reformats it.
    DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    Calendar cal = Calendar.getInstance();
    String ps=dateFormat.format(cal.getTime());
    ps=db.removeNonNumbers(ps).substring(0,8);
    String p1=String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
    // Zero-padding lets showData's substring(0,2) and substring(3,5) pick the right parts, so 7:05
    // becomes "07:05".
    if (p1.length()==1) p1="0"+p1;
    String p2=String.valueOf(cal.get(Calendar.MINUTE));
    if (p2.length()==1) p2="0"+p2;
    showData(ps,p1+":"+p2);
  }  
  /** test some tidpunkt */
  public static int compare(String d1, String d2, String dformat){
    // Returns 0 for null, empty or identical strings, −1 when d1's date value is larger and 1 when
    // d2's is larger. Strings shorter than 10 characters get −1 or 1 as their date value.
    if ((d1==null)||(d1.length()==0)||(d2==null)||(d2.length()==0)) return 0;
    if (d1.equals(d2)) return 0;
    int r1 = d1.length()>=10?date.dateToInt(d1,dformat):-1;
    int r2 = d2.length()>=10?date.dateToInt(d2,dformat):1;
    if (r1>r2) return -1;
    if (r1<r2) return 1;
    // On equal dates, the digits after position 10 are compared as one integer, so " 10:30"
    // becomes 1030. Equal times fall through to 1.
    d1=d1.length()>10?db.removeNonNumbers(d1.substring(10)):"";
    d2=d2.length()>10?db.removeNonNumbers(d2.substring(10)):"";
    r1=d1.length()>0?Integer.parseInt(d1):0;
    r2=d2.length()>0?Integer.parseInt(d2):0;
    if (r1>r2) return -1;
    return 1;
  }
  public void doEnable(boolean b){
    if (mText!=null) mText.setEnabled(b);
    if (mKolon!=null) mKolon.setEnabled(b);
    // Sets both enabled and editable, whereas setEditable and dimGUI change only editability.
    mDag.setEditable(b);
    mDag.setEnabled(b);
    if (mTim!=null){
      mTim.setEditable(b);
      mTim.setEnabled(b);
    }
    if (mMin!=null){
      mMin.setEditable(b);
      mMin.setEnabled(b);
    }
  }
  public void setEditable(boolean b){
    mDag.setEditable(b);
    if (mTim!=null) mTim.setEditable(b);
    if (mMin!=null) mMin.setEditable(b);
  }
  public void focusDag(){
    mDag.requestFocusInWindow();
  }
  public void focusTim(){
    mTim.requestFocusInWindow();
  }
  public void focusMin(){
    mMin.requestFocusInWindow();
  }
  public String getDate(){
    String s = mDag.getText();
    // Converts the UI-formatted text back to the raw date form.
    return date.deformatDate(s, dateFormat);
  }
  public int getDateInt(){
    String s = mDag.getText();
    return date.dateToInt(date.deformatDate(s, dateFormat));
  }
  public String getTime(){
    return mTim.getText()+":"+mMin.getText();
  }
  /**
   * Minutes since midnight, with empty fields counting as 0; for example "08" and "30" give 510.
   * Requires time fields.
   */
  public int getTimeInt(){
    String ps=db.removeNonNumbers(mTim.getText());
    int t=Integer.parseInt(ps.length()==0?"0":ps)*60;
    ps=db.removeNonNumbers(mMin.getText());
    t+=Integer.parseInt(ps.length()==0?"0":ps);
    return t;
  }
  /** return minute-timediff, or -1 if test was unsuccesfull */
  public static int calcDiffInMin(String t1, String t2, String dformat){
    t1=db.removeNonNumbers(t1);
    t2=db.removeNonNumbers(t2);
    if ((t1.length()<12)||(t2.length()<12)) return -1;
    int d1=date.dateToInt(t1.substring(0,8),dformat);
    int d2=date.dateToInt(t2.substring(0,8),dformat);
    int m1=Integer.parseInt(t1.substring(8,10))*60;
    m1+=Integer.parseInt(t1.substring(10,12));
    int m2=Integer.parseInt(t2.substring(8,10))*60;
    m2+=Integer.parseInt(t2.substring(10,12));
    // When t2's clock time is later, a day is borrowed. For example, 01:00 minus 23:00 with a day
    // difference of 1 gives minDiff = 1440 + 60 − 1380 = 120 and dayDiff = 0, so the result is
    // 120.
    int minDiff=(m2>m1)?minutesInDay+m1-m2:m1-m2;int dayDiff=d1-d2;
    if (m2>m1) dayDiff--;
    minDiff+=dayDiff*minutesInDay;
    return minDiff;
  }
  public void jumpToNext(){
    if (mIncludeTime) mTim.requestFocusInWindow();
    else if (mNext!=null) mNext.requestFocusInWindow();
  }
  /** skapa full tidpunkt ur textfält
   * @return huvudda datum som ns, med eventuell tid 
   */
  public String makeTidpunktStr(){
    // Returns "" for an empty date. A bad date, or one containing a quote or a backslash, shows a
    // message and also returns "".
    String s = mDag.getText();
    s=date.deformatDate(s, dateFormat);
    String s1 = db.removeNonNumbers(s);
    if (s1.equals("")) return "";
    if ((s1.length()<8)||(!db.testDate(s1))||(s.indexOf('\'')>=0)||(s.indexOf('\\')>=0)){
      db.message(lang.get(lang.BAD_DATE));
      return "";
    }
    // Without time, the result is digits only. With time, it is the deformatted date plus "
    // HH:MM:00.0", where an empty part becomes "00" and a single digit is zero-padded.
    if (!mIncludeTime) return s1;
    s1=db.removeNonNumbers(mTim.getText());
    if (s1.length()==0) s1="00";
    else if (s1.length()==1) s1="0"+s1;
    s+=" "+s1;
    s1=db.removeNonNumbers(mMin.getText());
    if (s1.length()==0) s1="00";
    else if (s1.length()==1) s1="0"+s1;
    s+=":"+s1+":00.0";
    return s;
  }
  /** sub-del i update-string 
   * @param s redan skapad del
   * @param datData ds-fliden
   * @param tidData tids-fliden
   * @param col db-fält
   * @return uppdaterad del
   */
  public String testTidpunktUpdate(String s, String datData, String tidData, String col){
    // Rebuilds the stored value as formatDate(datData,1), a space, and the time (or "00:00"). It
    // is compared with the first 16 characters of the current string; on a difference,
    // "col='value'" or "col=null" is appended with a comma separator.
    String s1 = makeTidpunktStr();
    //offersätt medelade fält med existerande data för att kunna jämföra
    String s2=datData;
    if (!s2.equals("")){
      s2=db.formatDate(s2,1);
      String s3=tidData;
      if (s3.equals("")) s3="00:00";
      s2+=" "+s3;
    }
    // A current string shorter than 16 characters compares as "", so an empty date matches empty
    // stored data.
    String s3 = s1.length()<16?"":s1.substring(0,16);
    if (!s3.equals(s2)){
      if (s.length()>0) s+=", ";
      if (s1.length()==0) s+=col+"=null";
      else s+=col+"='"+s1+"'";
    }
    return s;
  }
  /** sub-del i update-string
   * @param s redan skapad del 
   * @param oData ursprunglig tidpunkt som databas-sträng
   * @param col db-fältnamn
   * @return uppdaterad del
   */
  public String testTidpunktUpdate(String s, String oData, String col){
    String tidp = makeTidpunktStr();
    //offersätt medelade fält med existerande data för att kunna jämföra
    String s1 = db.removeNonNumbers(tidp);
    // Only the first 12 digits (date, hour, minute) are compared, so seconds and fractions in
    // oData are ignored.
    if (s1.length()>12) s1=s1.substring(0,12);
    String oData2 = oData!=null?db.removeNonNumbers(oData):"";
    if (oData2.length()>12) oData2=oData2.substring(0,12);
    if (!oData2.equals(s1)){
      if (s.length()>0) s+=", ";
      if (tidp.length()==0) s+=col+"=null";
      else s+=col+"='"+tidp+"'";
    }
    return s;
  }
  /** sub-del i update-string
   * @param s redan skapad del 
   * @param oData ursprunglig tidpunkt som databas-sträng
   * @param col db-fältnamn
   * @return uppdaterad del
   */
  public String testDateUpdate(String s, String oData, String col){
    // Compares only the 8 date digits and writes the value as digits.
    String s1 = makeTidpunktStr();
    //offersätt medelade fält med existerande data för att kunna jämföra
    s1 = db.removeNonNumbers(s1);
    if (s1.length()>8) s1=s1.substring(0,8);
    String oData2 = oData!=null?db.removeNonNumbers(oData):"";
    if (oData2.length()>8) oData2=oData2.substring(0,8);
    if (!oData2.equals(s1)){
      if (s.length()>0) s+=", ";
      if (s1.length()==0) s+=col+"=null";
      else s+=col+"='"+s1+"'";
    }
    return s;
  }
  /** check syntax in date+time, for interactive use 
   * 
   * @return true if date (and time) are valid
   */
  public boolean testIfCorrectData(){
    String s = mDag.getText();
    // The hour must be exactly two digits in 00–23 and the minute 00–59, so "9" fails until it
    // becomes "09".
    if (!db.testDate(s)) return false;
    if (mIncludeTime){
      s=db.removeNonNumbers(mTim.getText());
      if (s.length()!=2) return false;
      int z=Integer.parseInt(s);
      if ((z<0)||(z>23)) return false;
      s=db.removeNonNumbers(mMin.getText());
      if (s.length()!=2) return false;
      z=Integer.parseInt(s);
      if ((z<0)||(z>59)) return false;
    }
    return true;
  }
  /** return true if t1 is later than t2 (syntax is not checked) */
  public static boolean isLater(String t1,String t2){
    if ((t1.length()==0)||(t2.length()==0)) return false;
    t1=db.removeNonNumbers(t1);
    t2=db.removeNonNumbers(t2);
    if (Integer.parseInt(t1.substring(0,8))<Integer.parseInt(t2.substring(0,8))) return false;
    if (Integer.parseInt(t1.substring(0,8))>Integer.parseInt(t2.substring(0,8))) return true;
    if (Integer.parseInt(t1.substring(8,12))<Integer.parseInt(t2.substring(8,12))) return false;
    if (Integer.parseInt(t1.substring(8,12))>Integer.parseInt(t2.substring(8,12))) return true;
    return false;
  }
  /** grå ut gui - e.g vid nyinlägg när man inte har möjlighet att 
   * klicka (editerbart fält t) */
  @Override
  public void dimGUI(boolean dim){
    // Changes only the label's enabled state and the fields' editability, and leaves the fields'
    // enabled state alone.
    mText.setEnabled(!dim);
    mDag.setEditable(!dim);
    if (mIncludeTime){
      mTim.setEditable(!dim);
      mMin.setEditable(!dim);
      mKolon.setEnabled(!dim);
    }
  }
  @Override
  public void clearGUI(){
    mDag.setText("");
    if (mIncludeTime){
      mTim.setText("");
      mMin.setText("");
    }
    mDag.requestFocusInWindow();
  }
  public void doDim(boolean dim){
    // Affects only the label.
    mText.setEnabled(!dim);
  }
}
