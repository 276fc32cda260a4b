/*
 * Provides a reusable date entry row — label, date field and optional hour:minute fields — and
 * static helpers that compare and subtract date-time strings in minutes. keyReleased on the
 * panel's own fields expands shortcut letters, checks input through rasDB, and calls tidpChanged
 * once the whole entry is valid or the date is emptied. tidpChanged fans the change out to added
 * listeners and then to one event listener or parent. makeTidpunktStr turns the fields into a
 * value, and the testXUpdate methods compare it with stored data to append "column=value" pieces
 * to a caller's update list.
 */
package obdeRio;

import interfaces.TidpunktListener;

import ismart.app.App;
import ismart.base.SmartDialog;
import ismart.base.rasBokningsBok;
import ismart.nrecip.NjTxOpDialog;
import ismart.parecip.PaTxOpDialog;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import obderio.date;
import obderio.db;
import obderio.gui;

/**
 * Date field with optional hour and minute fields. The panel listens to keys in its own fields and
 * reports each complete, valid change to one receiver and to the listeners added with
 * addTidpunktListener.
 */
public class rasTidpunkt extends JPanel implements KeyListener {
	private static final long serialVersionUID = 6734690214675547301L;
	
	/**
	 * Set only by the second constructor; when present, it replaces every setParent receiver in
	 * tidpChanged.
	 */
	private TidpunktListener eventListener = null;
	private final List<TidpunktListener> listeners = new ArrayList<TidpunktListener>();
	public final static int minutesInDay = 24*60;
	
	public JTextField mDag;
	public JTextField mTim;
	public JTextField mMin;
	/**
	 * Focus target after the date when the panel has no time fields.
	 */
	public JTextField mNext = null;
	private JLabel mText;
	private JLabel mKolon;
	
	private String mLabel = "";
	private Font mF = new Font("Verdana", Font.PLAIN, 9);

	/**
	 * When false, mTim, mMin and mKolon are never created and stay null.
	 */
	boolean mIncludeTime;

	SmartDialog mPar = null;
	rasPanel mParPan = null;
	rasBokningsBok mBokPar = null;
	NjTxOpDialog mOpPar = null;
	PaTxOpDialog mPaOpPar = null;

	/**
	 * Current total panel width; setLabelWidth keeps it in step with the label.
	 */
	int mW;
	
	public rasTidpunkt(String label, boolean inclTid, int x, int y, Container cont, Font f, ArrayList<rasTidpunkt> array) {
		mIncludeTime = inclTid;
		if (f!=null) mF = f;
		mLabel = label;
		setLayout(null);
		makeGUI();
		
		setLocation(x, y);
		if (cont!=null) cont.add(this);
		if (array!=null) array.add(this);
	}

	public rasTidpunkt(String label, boolean inclTid, 
			int x, int y, Container container, 
			Font f, TidpunktListener eListener, boolean b) {
		// The boolean argument is not read.
		eventListener = eListener;
		mIncludeTime = inclTid;
		if (f!=null) mF = f;
		mLabel = label;
		setLayout(null);
		makeGUI();
		setLocation(x, y);
		if (container!=null) container.add(this);
		
	}
	
	public void setParent(SmartDialog p) {mPar = p; }
	public void setParent(rasPanel p) {mParPan = p; }
	public void setParent(rasBokningsBok p) {mBokPar = p; }
	public void setParent(NjTxOpDialog p) {mOpPar = p; }
	public void setParent(PaTxOpDialog p) {mPaOpPar = p; }
	public void setNext(JTextField tf) {mNext = tf; }
	
	/**
	 * Every listener added with addTidpunktListener is notified. Of the rest, an event listener
	 * takes precedence; otherwise only the first parent that is set, in this order, is notified.
	 */
	private void tidpChanged() {
		for (TidpunktListener l : listeners) l.onTidpunktTrigger(this);
		if (eventListener != null) {
			doSynkOp(this);
		} else
			if (mPar!=null) mPar.tidpChanged(this);
			else if (mParPan!=null) mParPan.tidpChanged(this);
			else if (mBokPar!=null) mBokPar.tidpChanged(this);
			else if (mOpPar!=null) mOpPar.tidpChanged(this);
			else if (mPaOpPar!=null) mPaOpPar.tidpChanged(this);
	}
	
	/**
	 * target is not used; the listener always receives this panel, and eventListener must be set.
	 */
	public boolean doSynkOp(rasTidpunkt target) {
		return eventListener.onTidpunktTrigger(this);
	}
	
	public void addTidpunktListener(TidpunktListener list) {
		listeners.add(list);
	}
	
	public int getLabelWidth() {
		return mText.getWidth();
	}
	
	/**
	 * Shifts every field right by the change in label width; e.g. a label going from 60 to 80
	 * pixels moves all fields 20 to the right and widens the panel by 20.
	 */
	public void setLabelWidth(int x) {
		int diff = x-mText.getWidth();
		mText.setSize(x, mText.getHeight());
		mDag.setLocation(mDag.getX()+diff,  mDag.getY());
		if (mIncludeTime) {
			mKolon.setLocation(mKolon.getX()+diff, mKolon.getY());
			mTim.setLocation(mTim.getX()+diff, mTim.getY());
			mMin.setLocation(mMin.getX()+diff, mMin.getY());
		}
		setSize(mW+=diff, 18);
	}
	
	/**
	 * First finds the widest label, then widens each label to it, so the date fields of all rows
	 * line up in one column.
	 */
	public static void adjustLabelWidth(rasTidpunkt[] tpArray) {
		int w = 0;
		for (int i=0; i<tpArray.length; i++) {
			int x = tpArray[i].mText.getWidth();
			if (x>w) w = x;
		}
		for (int i=0; i<tpArray.length; i++) {
			tpArray[i].setLabelWidth(w);
		}
	}
	
	/**
	 * The date needs at least 8 characters; time is expected as "HH:MM", e.g. "08:30" gives "08"
	 * and "30", and shorter text blanks the fields. The early return avoids the null time fields.
	 */
	public void showData(String date, String time) {
		// set date
		mDag.setText(date.length()>=8 ? db.formatDate(date, 1) : "");
		if (!mIncludeTime) return;
		
		// set time
		mTim.setText(time.length()>=2 ? time.substring(0, 2) : "");
		mMin.setText(time.length()>=5 ? time.substring(3, 5) : "");
	}
	
	public void showData(String datetime) {
		if (datetime==null) return;
		// After stripping to digits the layout is date (8), hours (2), minutes (2): 12 digits fill
		// all fields, 8 digits fill only the date and blank the time.
		datetime = rasDB.removeNonNumbers(datetime);
		
		// set data
		int len = datetime.length();
		
		mDag.setText(len>=8 ?  db.formatDate(datetime.substring(0, 8), 1) : "");
		if (mTim!=null) mTim.setText(len>=10 ? datetime.substring(8, 10) : "");
		if (mMin!=null) mMin.setText(len>=12 ? datetime.substring(10, 12) : "");
		
	}
	
	public void showToday() {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		String ps = dateFormat.format(cal.getTime());
		// "yyyy-MM-dd" stripped to digits is exactly 8 characters; the empty time clears any hour
		// and minute fields.
		ps = rasDB.removeNonNumbers(ps).substring(0,8);
		showData(ps, "");
	}
	
	/**
	 * Returns the difference in minutes between two times (datetime valued strings). 
	 * Only hours and minutes are used; seconds and fractions of seconds are ignored.
	 */
	public static int timeDiff(String s1, String s2) {
		// The dateToInt difference is scaled by minutesInDay, then the minute-of-day difference is
		// added, but only when both strings have a time after a space with at least 4 digits; e.g.
		// same date with 10:15 and 08:45 gives 615-525=90.
		int d1 = db.dateToInt(s1) - db.dateToInt(s2);
		d1 *= minutesInDay; 
		
		int tdiff = 0;
		int z = s1.indexOf(' ');
		s1 = z>0 ? db.removeNonNumbers(s1.substring(z+1)) : ""; // remove date; a plain date has no time
		if (s1.length()>3) {

			z = s2.indexOf(' ');
			s2 = z>0 ? db.removeNonNumbers(s2.substring(z+1)) : ""; // remove date; a plain date has no time
			if (s2.length()>3) {
				z = Integer.parseInt(s1.substring(0,2))*60;
				z+= Integer.parseInt(s1.substring(2,4)); 
				
				int z2 = Integer.parseInt(s2.substring(0,2))*60;
				z2+= Integer.parseInt(s2.substring(2,4)); 
				
				tdiff = z-z2;
			} 
		}
		return d1+tdiff;
	}
	
	
	
	public void showNow() {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		String ps = dateFormat.format(cal.getTime());
		ps = rasDB.removeNonNumbers(ps).substring(0,8);
		String hour = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
		// Hour and minute are zero-padded, e.g. 9 and 5 become "09:05", so showData's fixed
		// positions 0-2 and 3-5 hold.
		if (hour.length()==1) hour = "0"+hour;
		String minute  = String.valueOf(cal.get(Calendar.MINUTE));
		if (minute.length()==1) minute = "0"+minute;
		showData(ps, hour+":"+minute);
	}
	
	public static int compare(String d1, String d2) {
	
		// Returns -1 when d1 is later and 1 otherwise, including equal times; 0 means either value
		// is missing or both strings are identical.
		if (d1 == null || d1.length()==0 || d2 == null || d2.length()==0 || d1.equals(d2)) return 0;  // false
		
		// if dates are different return date result
		int r1 = d1.length()>=10 ? db.dateToInt(d1) : -1;
		// Strings shorter than 10 characters count as no date: a short d1 takes -1 and a short d2
		// takes 1, so a short d1 against a short d2 returns 1.
		int r2 = d2.length()>=10 ? db.dateToInt(d2) : 1;
		if (r1>r2) return -1;  // true
		if (r1<r2) return 1;  // false
		
		// same date: compare the time parts
	
		d1 = d1.length()>10 ? db.removeNonNumbers(d1.substring(10)) : "";
		d2 = d2.length()>10 ? db.removeNonNumbers(d2.substring(10)) : "";
		
		// All digits after position 10 form one number, e.g. " 10:15:00.0" becomes 1015000, so
		// times of the same format compare in order.
		r1 = d1.length()>0 ? Integer.parseInt(d1) : 0;
		r2 = d2.length()>0 ? Integer.parseInt(d2) : 0;
		
		if (r1>r2) return -1;  // true
		return 1; // false
	}
	
	/**
	 * The null checks let this work on date-only panels too.
	 */
	public void doEnable(boolean b) {
		if (mText!=null) mText.setEnabled(b);
		if (mKolon!=null) mKolon.setEnabled(b);
		mDag.setEditable(b);
		if (mTim!=null) mTim.setEditable(b);
		if (mMin!=null) mMin.setEditable(b);
	}
		
	public void focusDag() {mDag.requestFocusInWindow(); }
	public void focusTim() {mTim.requestFocusInWindow(); }
	public void focusMin() {mMin.requestFocusInWindow(); }
	
	public String getDate() {return mDag.getText(); }
	public int getDateInt() {return db.dateToInt(mDag.getText()); }
	/**
	 * Concatenates the raw field texts, e.g. "08" and "30" give "0830".
	 */
	public String getTime() {return mTim.getText()+mMin.getText(); }
	/**
	 * Minutes since midnight, empty fields counting as zero; e.g. "08" and "30" give 510.
	 */
	public int getTimeInt() { 
		String ps = rasDB.removeNonNumbers(mTim.getText());
		int t = Integer.parseInt(ps.length()==0 ? "0" : ps)*60;
		ps = rasDB.removeNonNumbers(mMin.getText());
		t+= Integer.parseInt(ps.length()==0 ? "0" : ps);
		return t; 
	}
	
	public static int calcDiffInMin(String t1, String t2) { 
		// it is assumed that t2 is before t1
		t1 = db.removeNonNumbers(t1);
		t2 = db.removeNonNumbers(t2);
		// Both values need at least 12 digits (date, hours, minutes); otherwise -1 is returned.
		if (t1.length()<12 || t2.length()<12) return -1;
		
		int d1 = db.dateToInt(t1.substring(0, 8));
		int d2 = db.dateToInt(t2.substring(0, 8));
		
		int m1 = Integer.parseInt(t1.substring(8, 10))*60;
		m1+= Integer.parseInt(t1.substring(10, 12));
		int m2 = Integer.parseInt(t2.substring(8, 10))*60;
		m2+= Integer.parseInt(t2.substring(10, 12));
		
		// When t2's clock time is later than t1's, a day is borrowed: with dateToInt values one
		// apart, 23:00 to 01:00 gives 1440+60-1380=120 minutes and dayDiff drops to 0.
		int minDiff = m2>m1 ? minutesInDay+m1-m2 : m1-m2;
		
		int dayDiff = d1-d2;
		if (m2>m1) dayDiff--;
		
		minDiff+=dayDiff*minutesInDay;
		
		return minDiff;
	}


	public void jumpToNext() {
		if (mIncludeTime) mTim.requestFocusInWindow();
		else if (mNext!=null) mNext.requestFocusInWindow();
		else if (mPar!=null) mPar.tidpChanged(this);
	}
	
	/**
	 * Returns "" for an empty date and also, after showing an error message, for an invalid one; a
	 * date-only panel returns the digits, otherwise the date text as typed plus " HH:MM:00.0".
	 */
	public String makeTidpunktStr() {
		String s = mDag.getText();
		String s1 = rasDB.removeNonNumbers(s);
		if (s1.equals("")) return "";
		if (s1.length()<8 || !db.testDate(s1) )  { 
			rasDB.message(rasTidpunkt.getText(1));
			return ""; 
		}
		if (!mIncludeTime) return s1;
		
		s1 = mTim.getText(); // hours
		// Single digits are zero-padded and empty fields become "00", e.g. hours "8" and empty
		// minutes give " 08:00:00.0".
		if (s1.length()==0) s1 = "00"; else 
		if (s1.length()==1) s1= "0"+s1; 
		s+=" "+s1;
		
		s1 =  mMin.getText(); // minutes
		if (s1.length()==0) s1 = "00"; else 
		if (s1.length()==1) s1= "0"+s1; 
		s+=":"+s1+":00.0";
		
		return s;
	}
	  
	/**
	 * Appends col=value to the comma-separated list s only when the first 16 characters of the new
	 * value differ from the stored date formatted with db.formatDate plus time ("00:00" when
	 * none); an empty value is written as null and quotes are doubled.
	 */
	public String testTidpunktUpdate(String s, String datData, String tidData, String col) {
		String s1 = makeTidpunktStr();

		// make comparsion data
		String s2 = datData;
		if (!s2.equals("")) {
			s2= db.formatDate(s2, 1);
			String s3 = tidData;
			if (s3.equals("")) s3="00:00";
			s2+=" "+s3;
		}
				
		String s3 = s1.length() < 16 ? "" : s1.substring(0, 16); // date and time up to minutes
		if (!s3.equals(s2)) {
			if (s.length()>0) s+=", ";
			if (s1.length()==0)
				s+= col+"=null";
			else
				s+= col+"='"+s1.replace("'", "''")+"'";
		}
		return s;
	}
	
    /**
     * Same idea with one stored value: only the first 12 digits (date, hour, minute) of new and
     * old are compared.
     */
    public String testTidpunktUpdate(String s, String oData, String col) {
        String _new = makeTidpunktStr();
        String s1 = rasDB.removeNonNumbers(_new);
        if (s1.length()>12) s1 = s1.substring(0, 12);
        String _old = oData!=null ? rasDB.removeNonNumbers(oData) : "";
        if (_old.length()>12) _old = _old.substring(0, 12);
	if (_old.equals(s1)) return s;
	if (s.length()>0) s+=", ";
	if (_new.length()==0)
            s+= col+"=null";
	else
            s+= col+"='"+_new.replace("'", "''")+"'";
		
	return s;
    }
	
    /**
     * Compares and writes only the 8 date digits, so a time change alone adds nothing.
     */
    public String testDateUpdate(String s, String oData, String col) {
        String _new = rasDB.removeNonNumbers(makeTidpunktStr());
        if (_new.length()>8) _new = _new.substring(0, 8);
        String _old = oData!=null ? rasDB.removeNonNumbers(oData) : "";
        if (_old.length()>8) _old = _old.substring(0, 8);
	if (_old.equals(_new)) return s;
	if (s.length()>0) s+=", ";
	if (_new.length()==0)
            s+= col+"=null";
	else
            s+= col+"='"+_new+"'";
		
	return s;
    }
	
	public boolean testIfCorrectData() {
		String s = mDag.getText();
		if (!db.testDate(s)) return false;
		if (mIncludeTime) {
			s = db.removeNonNumbers(mTim.getText()); // hours
			// Exactly two digits are required, so a single "8" fails even though makeTidpunktStr
			// would pad it.
			if (s.length()!=2) return false;
			int z = Integer.parseInt(s);
			if (z<0 || z>23) return false;
			s = db.removeNonNumbers(mMin.getText()); // minutes
			if (s.length()!=2) return false;
			z = Integer.parseInt(s);
			if (z<0 || z>59) return false;
		}
		return true;
	}
	
	/**
	 * Both values need at least 12 digits after stripping; the first 8 digits decide first, then
	 * digits 8-12 (hour and minute); equal values give false.
	 */
	public static boolean isLater(String t1, String t2) { // returns true iff t1 later than t2
		if (t1.length()==0 || t2.length()==0) return false;

		t1 = db.removeNonNumbers(t1);
		t2 = db.removeNonNumbers(t2);
		
		if (Integer.parseInt(t1.substring(0, 8)) < Integer.parseInt(t2.substring(0, 8))) return false;
		if (Integer.parseInt(t1.substring(0, 8)) > Integer.parseInt(t2.substring(0, 8))) return true;
		
		if (Integer.parseInt(t1.substring(8, 12)) < Integer.parseInt(t2.substring(8, 12))) return false;
		if (Integer.parseInt(t1.substring(8, 12)) > Integer.parseInt(t2.substring(8, 12))) return true;
		 
		return false;
	}

	private void makeGUI() {
	 int x = 0;
	 mText = gui.makeJLabel(mLabel, (x), 0, -1, 18, mF, false, this, null);
	 // The date field starts 5 pixels after the label and is 80 wide; the hour field starts 85
	 // pixels after the date field's x.
	 mDag = gui.makeJTextField(x+=mText.getWidth()+5, 0, 80, 18, mF, false, this, this, null);
	 if (mIncludeTime) {
	   x+= 85;
		 mTim = gui.makeJTextField(x, 0, 22, 18, mF, false, this, this, null);
		 x+=22;
		 mKolon = gui.makeJLabel(":", (x), 0, -1, 18, new Font("Verdana", Font.PLAIN, 12), false, this, null);
		 mMin = gui.makeJTextField(x+=mKolon.getWidth()+1, 0, 22, 18, mF, false, this, this, null);
		 // mW ends at the minute field's right edge, or at the date field's right edge for
		 // date-only panels.
		 mW=x+22;
	 } else mW=x+80;

	 setSize(mW, 18);
	}
	
	
	public void dimGUI(boolean dim) {
	  mText.setEnabled(!dim);
	  mDag.setEditable(!dim);

	  if (mIncludeTime) {
	    mTim.setEditable(!dim);
	    mMin.setEditable(!dim);
	    mKolon.setEnabled(!dim);
	  }
	}
	
	public void clearGUI() {
	  mDag.setText("");
	  if (mIncludeTime) {
	    mTim.setText("");
	    mMin.setText("");
	  }
	  mDag.requestFocusInWindow();
	}
	
	/**
	 * Only greys the label; the fields stay editable, unlike dimGUI and doEnable.
	 */
	public void doDim(boolean dim) {
		mText.setEnabled(!dim);
	}

	
    public static String getText(int id) {
        String lang = App.loginData.language;
        switch (id) {
	case 1:
            if (lang.equals("SWE")) return "Felaktigt datum"; 
            return "Illegal date formate";
        }
        return "";
    }

	@Override
	public void keyPressed(KeyEvent e) {
		
		
	}

	@Override
	public void keyReleased(KeyEvent e) {
	  // Releasing C in any of the fields clears the whole entry and still notifies, so receivers
	  // see the empty value.
	  if (e.getKeyCode()==KeyEvent.VK_C) {
	    mDag.setText("");
	    if (mIncludeTime) {
	    	mTim.setText("");
	    	mMin.setText("");
	    }
	    mDag.requestFocusInWindow();
	    tidpChanged();
	  } else 
	  if (e.getSource()==mDag) {
		 String t = date.today();
		 String s = mDag.getText();
	
		 boolean b = true;
		 // Shortcut letters: "i" or "t" fill today, "y" the first and "e" the last day of the
		 // current year, "n" today plus the current time; any other text is checked by
		 // rasDB.checkDateInput.
		 if (s.equals("i") || s.equals("t")) mDag.setText(t); // today 
		 else
		 if (s.equals("y")) mDag.setText(t.substring(0,4)+"-01-01"); // year beginning
		 else 
		 if (s.equals("e")) mDag.setText(t.substring(0,4)+"-12-31"); // year ending
		 else 
		 if (s.equals("n")) showNow();
		 else b = rasDB.checkDateInput(mDag, null, true);
	     // A valid date moves focus to the hour field, but receivers are told only when date and
	     // time are all valid; an emptied date is reported too.
	     if (b) {
	       if (mIncludeTime) jumpToNext();
	       if (testIfCorrectData()) tidpChanged();
	     } else if (s.length()==0) tidpChanged();
	  } else
	  if (e.getSource()==mTim) {
	    // checkTimInput also gets the minute field.
	    rasDB.checkTimInput(mTim, mMin);
	    if (testIfCorrectData()) tidpChanged();
	    
	  } else if (e.getSource()==mMin) {
	    rasDB.checkMinInput(mMin);
	    if (testIfCorrectData()) tidpChanged();
	  }
	}

	@Override
	public void keyTyped(KeyEvent ke) {
		// do nothing
	}
	
}
