package obderio;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

/**
 * Static helpers for 8-digit yyyymmdd strings and for a day number that counts 19000101 as 1.
 */
public class date {
	// Date operations
	// ****************************************************************

	public static int RAS_NO_DATE = -1000000;
	/**
	 * Here "mm" means month. formatDate replaces the literal tokens "yyyy", "mm" and "dd".
	 */
	public static String ISO_8601_FORMAT = "yyyy-mm-dd";
	public static String US_FORMAT = "mm/dd/yyyy";

	public static String checkCenturyStr="";

	public static void setCheckCenturyStr(String s) {
		checkCenturyStr = s;
	}
	
	public static boolean testDate(String date1, String format) {
		return testDate(deformatDate(date1, format));
	}
	
	/**
	 * Only exactly 8 digits, after non-digits are removed, can pass. Leap years follow the
	 * Gregorian rule, so 19000229 fails and 20000229 passes.
	 */
	public static boolean testDate(String date1) { // normal yyyymmdd -> true or false ?
		String ps = db.removeNonNumbers(date1);
		int len = ps.length(), yr=0, mo=0, da=0, maxda=30;
		boolean skottar = false;
		if (len>8)
			return false;
		if (len>=4)
			yr = Integer.parseInt(ps.substring(0,4));
		if (len>=6) {
			mo = Integer.parseInt(ps.substring(4,6));
			if (mo<1 || mo>12)
				return false;
		}
		if (len==8) {
			da = Integer.parseInt(ps.substring(6,8));
			if (mo==1 || mo==3 || mo==5 || mo==7 || mo==8 || mo==10 || mo==12)
				maxda = 31;
			else if (mo==4 || mo==6 || mo==9 || mo==11)
				maxda = 30;
			else if (mo==2) {
				if (yr%4 == 0)
					skottar = true;
				if (skottar && ((yr%100==0 && yr%400!=0)))
					skottar = false;
				maxda = skottar ? 29 : 28;
			} else maxda = 0;
			if (da<1 || da>maxda)
				return false;
		} else
			return false;
		return true;
	}
	public static int dateToInt(String date1, String format) {
		return dateToInt(deformatDate(date1, format));
	}
	
	/**
	 * Only the first 8 digits are used, so a trailing time is ignored. Short or invalid input
	 * gives RAS_NO_DATE.
	 */
	public static int dateToInt(String d) { // normal yyyymmdd -> int
		d = db.removeNonNumbers(d);

		if (d.length()<8)
			return RAS_NO_DATE;
		// Test for valid date...
		if (!testDate(d.substring(0, 8)))
			return RAS_NO_DATE;

		int sum, sekel, ar, manad, dag;
		sekel = Integer.parseInt(d.substring(0,2));
		ar = Integer.parseInt(d.substring(2,4));
		manad = Integer.parseInt(d.substring(4,6));
		dag = Integer.parseInt(d.substring(6,8));
		// 19000101 gives 1
		sum = 365*ar;

		if (ar>0)
			sum += (ar-1)/4;
		// put one day for the leap year at the start of the century (on leap centuries)
		if (ar>0 && sekel % 4 == 0)
			sum++;
		int[] md = {0,31,59,90,120,151,181,212,243,273,304,334,365};
		sum += md[manad-1];
		// put leap day

		// when this is true, then put one day for leap reason...
		if ( (100-ar)%4 == 0 && manad>2 && (ar!=0 || (ar==0 && sekel%4==0)))
			sum++;
		// put leap day end
		sum += dag;
		// put day end
		// put days for each century
		sum += (sekel-19)*36524;
		// .... hur manga 100-i borjar och slutar???
		if (sekel<19)
			sum -= (20-sekel)/4;
		else if (sekel>19) {
			sum += (sekel-17)/4;
		}
		return sum;
	}

	public static String intToDate(int dint, String format) {
		return formatDate(intToDate(dint), format);
	}
	
	/**
	 * Inverse of dateToInt. It walks whole centuries from 1900, then years, then months.
	 * RAS_NO_DATE gives "00000000".
	 */
	public static String intToDate(int dint) { // int -> normal yyyymmdd
		if (dint==RAS_NO_DATE)
			return "00000000";
		int sekel=19,hlp,ar,manad,dag;
		hlp=36524;
		while (dint>hlp) {
			dint = dint-hlp;
			sekel++;
			if (sekel%4==0)
				hlp = 36525;
			else
				hlp = 36524;
		}

		while (dint<=0) {
			dint = dint+hlp;
			sekel--;
			if ((sekel-1)%4==0)
				hlp = 36525;
			else
				hlp = 36524;
		}

		ar = 0;
		boolean klar = false;
		do {
			hlp = 365;
			if ((100-ar)%4==0)
				hlp = 366;
			if (hlp==366 && ar==0 && sekel%4!=0)
				hlp = 365;

			if (dint<=hlp)
				klar = true;
			else {
				dint = dint-hlp;
				ar++;
			}
		} while (!klar);

		int[] md = {0,31,28,31,30,31,30,31,31,30,31,30,31};
		manad = 1;
		if ( (100-ar)%4==0 )
			md[2] = 29;
		if (md[2]==29 && ar==0 && sekel%4!=0)
			md[2] = 28;

		while (dint>md[manad]) {
			manad++;
			dint -= md[manad-1];
		}
		dag=dint;
		String s, ps;
		// Century, year, month and day are each zero-padded to two digits, so 2005-03-07 becomes
		// "20050307".
		ps = String.valueOf(sekel);
		if (ps.length()==1) ps="0"+ps;
		s = String.valueOf(ar);
		if (s.length()==1) s="0"+s;
		ps=ps+s;
		s = String.valueOf(manad);
		if (s.length()==1) s="0"+s;
		ps=ps+s;
		s = String.valueOf(dag);
		if (s.length()==1) s="0"+s;
		ps=ps+s;
		return ps;    
	}

	/**
	 * Only mode 1 with exactly 8 characters gets hyphens. Non-digits are removed only when the
	 * input is longer than 8.
	 */
	public static String formatDate(String date1, int mode) {
		// Format 8-digit date to ISO standard
		int len = date1.length();
		if (len>8) {
			date1 = db.removeNonNumbers(date1);
			len = date1.length();
		}
		if (mode==1 && len==8)
			return date1.substring(0,4)+"-"+date1.substring(4,6)+"-"+date1.substring(6,8);
		else
			return date1;
	}

	public static String formatDate(String date1, String format) {
		// Format 8-digit date to a given format
		int len = date1.length();
		if (len>8) {
			date1 = db.removeNonNumbers(date1);
		}
		// Anything that is not exactly 8 characters is returned as given.
		if (date1.length()!=8) // 8 digits by request...
			return date1;
		else {
			String ndate = format.replace("yyyy", date1.substring(0,4));
			ndate = ndate.replace("mm", date1.substring(4,6));
			ndate = ndate.replace("dd", date1.substring(6,8));
			return ndate;
		}
	}
	
	public static String formatDateTime(String d, String format) {
		// Only the part before the first space is reformatted. The time part is appended
		// unchanged.
		int z = d.indexOf(' ');
		if (z==-1)
			return formatDate(d, format);
		String datepart = d.substring( 0, z );
		datepart = formatDate(datepart, format);
		return datepart+d.substring(z);
	}

	public static String today(String format) {
		String d = today();
		return formatDate(d, format);
	}

	/**
	 * Result has hyphens, for example "2024-05-01". formatDate removes them because the length 10
	 * is over 8.
	 */
	public static String today() {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		return dateFormat.format(cal.getTime());
	}

	public static String dayOfTheWeek(String d, String format) {
		// Return day of the week of the date d, by format-specification.
		// DayOfTheWeek both of date and time!

		d = deformatDate(d, format);
		return dayOfTheWeek(d);
	}
	
	public static String dayOfTheWeek(String d) {
		// DayOfTheWeek both of date and time!
		String[] wd = {"SU", "MO", "TI", "ON", "TO", "FR", "LO"};
		// Day 1, which is 19000101, was a Monday, so index 1 is "MO" and 0 is Sunday.
		int z = dateToInt(d);
		if (z==RAS_NO_DATE)
			return "";
		// dates before 1900 give negative day numbers
		z = ((z % 7) + 7) % 7;
		return wd[z];
	}

	public static int dayOfTheWeekInt(String d, String format) {
		// Return day of the week of the date d, by format-specification.
		// DayOfTheWeek both of date and time!
		// Int style, 0=Sunday, 6=Saturday

		int z = dateToInt(d, format);
		if (z==RAS_NO_DATE)
			return -1;
		z = ((z % 7) + 7) % 7;
		return z;
	}
	
	public static int dayOfTheWeekInt(String d) {
		int z = dateToInt(d);
		if (z==RAS_NO_DATE)
			return -1;
		z = ((z % 7) + 7) % 7;
		return z;
	}

	/**
	 * Acts only when the field holds exactly 8 digits. Otherwise it returns false and leaves the
	 * text alone. With a format, the digits are read through it and round-tripped to yyyymmdd.
	 */
	public static boolean checkDateInput(JTextField tf, JTextField next_tf, boolean rimligt, String format) {
		String ps = db.removeNonNumbers(tf.getText());
		if (ps.length()==8) {
			if (format != null) {
				int d = dateToInt(ps, format);
				ps = intToDate(d);
			}
			if (rimligt) {
				int ar = Integer.parseInt(ps.substring(0,2));
				// A century other than 19 or 20 asks for confirmation with checkCenturyStr, and
				// answering No clears the field.
				if ((ar<19 || ar>20) && JOptionPane.showConfirmDialog(null, checkCenturyStr, "", JOptionPane.YES_NO_OPTION)==JOptionPane.NO_OPTION) {
					tf.setText("");
					return false;
				}
			}
			if (db.testDate(ps)) {
				tf.setText(format != null ? formatDate(ps, format) : ps);
				if (next_tf!=null) {
					next_tf.setEditable(true);
					next_tf.requestFocusInWindow();
				}
				return true;
			} else {
				tf.setText("");
				return false;
			}
		}
		return false;
	}

	public static void checkTimInput(JTextField tf, JTextField next_tf) {
		String ps = tf.getText();
		ps = db.removeNonNumbers(ps);
		tf.setText(ps);
		// Only two digits are judged. 00–23 moves focus on, a higher value clears the field, and
		// one digit is left as it is.
		if (ps.length()==2) {
			int z = Integer.parseInt(ps);
			if (z>=0 && z<=23) {
				if (next_tf!=null)				
					next_tf.requestFocusInWindow();
			}
			else
				tf.setText("");
		}			
	}

	/**
	 * Two digits from 00 to 59 return true, a higher value clears the field, and fewer digits
	 * return false without clearing.
	 */
	public static boolean checkMinInput(JTextField tf) {
		String ps = tf.getText();
		ps = db.removeNonNumbers(ps);
		tf.setText(ps);
		if (ps.length()==2) {
			int z = Integer.parseInt(ps);
			if (z>=0 && z<=59) {
				return true;
			}
			tf.setText("");	
			return false;
		}	
		return false;
	}

	public static String getCurrentDateTime() {
		DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Calendar cal = Calendar.getInstance();
		return dateFormat.format(cal.getTime());
	}

	public static String getCurrentDateTime(String format) {
		String d = getCurrentDateTime();
		return formatDateTime(d,format);
	}

	public static String deformatDate(String date1, String format) {
		// Converts dates such as 16.03.2020 with format "dd.mm.yyyy" to standard yyyymmdd format
		// Currently not for date-time
		if (format.equals("yyyy-mm-dd"))
			return date1;
		String[] parts = extractDateParts(date1, format);
		return parts[0]+parts[1]+parts[2];
	}

	/**
	 * Positions index the digit-only string. "dd.mm.yyyy" gives y=4, m=2, d=0, so "16.03.2020"
	 * yields "2020", "03", "16". A part stays empty when the digits run out before it.
	 */
	public static String[] extractDateParts(String d, String dformat) {
		// Tolkar d enligt dformat och extraherar angiven datumdel.
		// Currently not for date-time
		String[] parts = {"","",""};
		d = db.removeNonNumbers(d);
		int[] form = decodeFormatPos(dformat);
		int dLen = d.length();
		if (dLen>form[0]) {
			int leftLen = dLen - form[0];
			if (leftLen > 4)
				leftLen = 4;
			parts[0] = d.substring(form[0], form[0]+leftLen);
		}
		if (dLen>form[1]) {
			int leftLen = dLen - form[1];
			if (leftLen > 2)
				leftLen = 2;				
			parts[1] = d.substring(form[1], form[1]+leftLen);
		}
		if (dLen>form[2]) {
			int leftLen = dLen - form[2];
			if (leftLen > 2)
				leftLen = 2;				
			parts[2] = d.substring(form[2], form[2]+leftLen);
		}
		return parts;
	}
	
	public static int[] decodeFormatPos(String format) {
		// Decodes a date or date/time format, and
		// returns a 3-array with position on year, month and day
		int[] retur = {-1, -1, -1};
		// Case is folded, so "MM" also means month. Only the first occurrence of each letter
		// counts, and an absent letter gives -1.
		format = format.toLowerCase();
		format = format.replaceAll("[^ymd]", "");
		retur[0] = format.indexOf('y');
		retur[1] = format.indexOf('m');
		retur[2] = format.indexOf('d');
		return retur;
	}
	

}
