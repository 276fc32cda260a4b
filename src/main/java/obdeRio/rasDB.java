/*
 * Wraps a block of text as a table: rows end in '\r', fields in a row are split by '\t', and init
 * records where each row starts. getRow, getFieldPosition and getField turn row and column numbers
 * into substrings of that one string. setRow and setField splice new text into it and rerun init
 * so the offsets match again. A second rasDB set through setTable serves as a column list, and
 * field 3 of each of its rows names a column. The static methods build SQL text, clean number and
 * time input, pack bytes and build Swing widgets.
 */
package obdeRio;

import ismart.app.App;
import ismart.base.SmartDialog;
import ismart.base.iSmartApp;

import java.awt.Container;
import java.awt.Font;
import java.awt.event.ItemListener;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import obderio.db;
import obderio.gui;

public class rasDB {
	/**
	 * Whole table as one string; every edit rewrites it, and row_offset is only valid for the text
	 * it was computed from.
	 */
	private String data;
	private String curDb;
	private String curTable;
	/**
	 * Three key column names given to setKeyColumns; idx holds their positions in header row 0, or
	 * -1 when a name is empty or not found.
	 */
	private String [] keycol;
	private int rows;
	/**
	 * Start index in data of each row, filled by init; entry i+1 also marks where row i ends.
	 */
	private int [] row_offset;
	private int [] idx;
	/**
	 * Column list for the destination table: row i describes column i and field 3 holds its name,
	 * as read by both coldef-based lookups.
	 */
	rasDB coldef;
	
	public rasDB(String s) {
		// plain OK/ERROR replies are treated as empty data
		if (str_equals(s, "OK") || str_equals(s, "ERROR"))
			data = "";
		else
			data = s;
		
		curTable = "";
		curDb = "";
		keycol = new String[3];
		coldef = null;
		rows = 0;
		idx = new int[3];
		
		// init runs last because it reads data; for empty data it returns at once, so rows stays 0
		// and row_offset stays null, and the row readers then return "" or -1 through their range
		// checks.
		init();
	}
	
	private void init() {
		
		if (data == null || data.equals("")) return;

		rows = 0;
		int z = -1, cc = 0;
		
		// count rows
		do {
			// One row per '\r' plus one, but a '\r' at the very end adds no empty row: "a\rb\r"
			// gives z=1 then z=3, and 3 is not below length-1, so rows=2; "a\rb" also gives 2.
			rows++;
			z = data.indexOf('\r',z+1);
		} while (z != -1 && z < data.length() - 1);
				
		row_offset = new int[rows];
		
		// fill array with offsets
		cc = 0;
		z = 0;

		// Each row starts just after the previous '\r': for "a\rb\r" the offsets are 0 and 2.
		while (cc < rows) {
			row_offset[cc++] = z;
			z = data.indexOf('\r',z)+1;
		};
	}
	
	public void setDatabase(String s) {
		curDb = s;
	}
	
	public void setTable(String s, rasDB cdef) {
		curTable = s;
		coldef = cdef;
	}
	
	public void setKeyColumns(String s1, String s2, String s3) {
		keycol[0] = s1;
		keycol[1] = s2;
		keycol[2] = s3;
		// Each name must be non-null, because findColIndexInImportFile calls equals on it; the
		// lookup reads the header in row 0.
		for (int i=0; i<3; i++)
			idx[i] = findColIndexInImportFile(keycol[i]);
	}
	
	public int countRows() {
		return rows;
	}
	
	public int countFields(int row) {
		String rw = getRow(row);
		if (rw.length() == 0) return 0;
		// Counts fields by tabs; text after the last tab counts as a field only if non-empty, so
		// "x\ty\r" gives 2 and a last row "x\t" gives 1.
		int z = -1, st, cc = 0;
		
		for (;;) {
			st = z+1;
			z = rw.indexOf('\t', st);
			if (z != -1)
				cc++;
			else  {
				if (st != rw.length()) cc++;
				break;
			}
				
		}
		return cc;
	}

	@Override
	public String toString() {
		return data;
	}

	public int getFieldPosition(int row, int col) {

		// Returns an absolute index into data, not an index within the row; -1 for a bad row or
		// when the row has fewer than col tabs.
		if (row >= rows || row < 0) return -1;
		String rstr = getRow(row);
		int cc = 0;
		
		// Skips one tab per column: in row "a\tbb\tc" col 2 moves cc to 2, then to 5, so the
		// result is the row offset plus 5.
		while (col > 0) {
			cc = rstr.indexOf('\t', cc);
			if (cc == -1)
				return -1;
			cc++;
			col--;
		}
		return row_offset[row]+cc;
	}
	
	public String getRow(int row) {
		
		if (row >= rows || row < 0) return "";
		
		int begin_idx = row_offset[row];
		// Offsets are rechecked against data because extractString can shorten data without
		// rerunning init.
		if (begin_idx<0 || begin_idx>data.length()) return "";
		
		if (row == rows-1)
			return data.substring(begin_idx);
		else {
			int end_idx = row_offset[row+1];
			if (end_idx<begin_idx || end_idx > data.length()) return "";
			return data.substring(begin_idx, end_idx);
		}
	}
	public String getField(int row, int col) {
		int p1 = getFieldPosition(row, col);

		if (p1 == -1) return "";
		
		// The field ends where the next field or next row begins, so the substring still holds its
		// tab or '\r' and trim strips it: in "a\tbb\tc\r" col 1 spans 2 to 5 and "bb\t" trims to
		// "bb".
		int p2 = getFieldPosition(row, col+1);
		
		if (p2 == -1)
			p2 = getFieldPosition(row+1, 0);
		
		String s;
		
		if (p2 != -1)
			s = data.substring(p1, p2).trim();
		else
			s = data.substring(p1).trim();
		
		// convert text "NULL" to ""
		if (s.toLowerCase().equals("null")) s = "";
		
		return s;
	}
	public int getFieldInt(int row, int col) {
		String ps = getField(row,col);
		// An empty field yields -1, the same value as a stored -1; non-numeric text throws
		// NumberFormatException from Integer.parseInt.
		if (ps == null || ps.length() <= 0) return -1;
		return Integer.parseInt(ps);
	}
	public float getFieldFloat(int row, int col) {
		String ps = getField(row,col);
		// Same -1 marker as getFieldInt; floatToString(float, int) turns -1f back into "".
		if (ps == null || ps.length() <= 0) return -1f;
		return Float.parseFloat(ps);
	}
	
	public void setRow(int row, String s) {
		if (row >= rows) return;

		// The replaced span runs from the row start to the next row start, so unless it is the
		// last row, s must end with its own '\r' or it merges with the following row.
		boolean lastrow = (row == rows-1);
		int p1 = row_offset[row];
		int p2 = lastrow ? -1 : row_offset[row+1];
		String endstr = lastrow ? "" : data.substring(p2);
		data = data.substring(0, p1) + s + endstr;
		init();	
	}
	
	public void setField(int row, int col, String s) {
		if (row < 0 || col < 0) return;
		int p1 = getFieldPosition(row, col);
		if (p1 == -1) return;
		int p2 = getFieldPosition(row, col+1);
		if (p2 == -1) p2 = getFieldPosition(row+1, 0);
		if (p2 == -1) p2 = data.length();
		// Stepping back one keeps the separator at the end of the field: in "a\tbb\tc" col 1 gives
		// p1=2 and p2=4, so data becomes "a\t" + s + "\tc".
		p2--;
		data = data.substring(0, p1) + s + data.substring(p2);
		// Offsets change with the length of s, so they are rebuilt before any further read.
		init();
	}
	
	public static int findFieldPos(String colname, String[] colarray) {
		
		// Uses str_equals, so a null colname gives -1; findField below uses equals and so needs a
		// non-null colname.
		for(int i=0; i<colarray.length; i++) {
			if (str_equals(colname, colarray[i]))
				return i;
		}
		return -1;
	}
	
	// (colname, array from servidor, row)
	public String findData(String colname, String [] colarray, int row) {
		// The column index is the position of colname in colarray, which has to list the columns
		// in the order of this table's fields.
		if (row < 0) return "";
		
		for(int i=0; i<colarray.length; i++) {
			if (str_equals(colname, colarray[i]))
				return getField(row,i);
		}
		return "";
	}

	public String findData(String colname, int row) {
		if (row < 0 || coldef == null) return "";
		
		// Column i of this table is matched by coldef row i; without coldef the result is "".
		for(int i=0; i<coldef.countRows(); i++) {
			if (str_equals(colname, coldef.getField(i, 3)))
				return getField(row, i);
		}
		return "";
	}
	
	public boolean findIfColumnExsistsInDest(String coln) {
		// coldef must have been set through setTable, and coln must be non-null.
		for (int i=0; i<coldef.countRows(); i++) {
			if (coln.equals(coldef.getField(i, 3)))
				return true;
		}
		return false;
	}

	private int findColIndexInImportFile(String colnamn) {
		if (colnamn.equals("")) return -1;
		// Scans the header row 0; an empty name returns -1 before any scan.
		for (int i = 0; i<countFields(0); i++) {
			if (colnamn.equals(getField(0, i)))
				return i;
		}
		return -1;
	}

	public static int findField(String colname, String [] colarray) {
		for(int i=0; i<colarray.length; i++) {
			if (colname.equals(colarray[i]))
				return i;
		}
		return -1;
	}
	
	public String makeFullTableName() {
		// Joins database and table with the dbo schema, e.g. "sales" and "items" give
		// "sales.dbo.items".
		return curDb + ".dbo." + curTable;
	}

	public static String makeSelectStr(String [] arr, boolean removEndDate) {
		String s = "";
		
		for (int i=0; i<arr.length; i++) {
			// convert datetime yyyy-mm-dd hh:mm:00 to yyyymmdd
			String ps = arr[i];
			if (ps.length() > 0) {
				switch (ps.charAt(0)) {
					case '\u00a3':	
						ps = ps.substring(1);
						ps = "convert(varchar," + ps + ",120)";
						break;
					case '\u00a4':	
						ps = ps.substring(1);
						// optionally remove a trailing _date
						if (removEndDate && ps.endsWith("_date"))
							ps = ps.substring(0,ps.length()-5);
						ps = "convert(char(8)," + ps + ",112)";
						break;
			
					case '\u20ac':
						ps = ps.substring(1, ps.length()-5);		// kill _time
						if (ps.endsWith("_time"))
							ps = ps.substring(0, ps.length()-5);
						ps = "convert(char(5)," + ps + ",108)";
						break;
					}
			}
			s += ps + ",";
		}
		
		// Drops the comma added after the last name.
		return "select " + s.substring(0, s.length()-1);  
	}
	
	public static String findData(String colname, String [] _colarray, rasDB _data) {

		if (_data == null) return "";
		
		// convert date/time names
		int i = -1;
		char ch;
		for(i=0;i<_colarray.length;i++) {
			String s = _colarray[i];
			ch = s.charAt(0);
			if (ch == '\u00a4' || ch == '\u20ac' || ch == '\u00a3')
				s = s.substring(1);
			if (colname.equals(s))
				break;
		}
		
		if (i == -1 || i == _colarray.length) {
			return "";
		}
		// Only row 0 of _data is read, at the position where the name matched.
		return _data.getField(0, i);
	}
	
	public String extractString() {
		
		// Takes the first token up to and including whichever of tab or '\r' comes first, or all
		// of data when neither occurs.
		int z1 = data.indexOf('\t');
		int z2 = data.indexOf('\r');
		
		if (z1 == -1 && z2 == -1) z1 = data.length()-1;
		else if (z2 != -1 && (z1 == -1 || z2 < z1)) z1 = z2;
		
		if (data.length() == 0) return "";
		
		String ps = data.substring(0, z1+1);
		// Consumes the token from data without rerunning init: "ab\tcd\r" returns "ab\t" and
		// leaves "cd\r".
		if (z1 < data.length()-1)
			data = data.substring(z1+1);
		else data = "";
		return ps;
	}

	public static rasDB convertDataTo_rasDB(String s) {
		String ps = "";
		int z1, z2 = 0;
		String s1;
		
		// '#' separates records and ';' separates fields, and text before the first '#' is
		// dropped: "x#a;b#c;d" becomes "a\tb\rc\td\r". With no '#' the result is an empty table.
		z1 = s.indexOf("#");		// skip everything before the first #
		while(z1 != -1) {
			z2 = s.indexOf("#",z1+1);
			if (z2 > 0)
				s1 = s.substring(z1+1, z2);
			else
				s1 = s.substring(z1+1);
			s1 = s1.replace(';', '\t');
			ps = ps + s1 + '\r';
			if (z2 == -1) break;
			z1 = z2;
		}
		
		return new rasDB(ps);
	}

	public static boolean maySelect(String s) {
		// Each permission string holds one flag per character: position 0 select, 1 insert, 2
		// update, 3 delete, with 'J' meaning allowed; a string too short for a position denies it.
		if (s.length() < 1) return false;
		return (s.charAt(0) == 'J');
	}
	public static boolean mayInsert(String s) {
		if (s.length() < 2) return false;
		return (s.charAt(1) == 'J');
	}
	public static boolean mayUpdate(String s) {
		if (s.length() < 3) return false;
		return (s.charAt(2) == 'J');
	}
	public static boolean mayDelete(String s) {
		if (s.length() < 4) return false;
		return (s.charAt(3) == 'J');
	}

	public static String removeNonNumbers(String s) {
		String ps = "";
		char ch;
		
		// Keeps only ASCII digits, so "12-34 5" becomes "12345" and a minus sign is lost.
		for (int i=0; i<s.length(); i++) {
			ch = s.charAt(i);
			if (ch >= '0' && ch <= '9')
				ps += ch;
		}
		return ps;
	}

	// replace , by . then remove other non-numbers
	public static String removeNonNumbersKeepKommaToPunkt(String s) {
		// Commas become points before filtering, so "1 234,5 kr" becomes "1234.5".
		String ps = "";
		char ch;
		

		if (s.length() > 0) s = s.replace(',', '.');
		for (int i=0; i<s.length(); i++) {
			ch = s.charAt(i);
			if ((ch >= '0' && ch <= '9') || ch == '.') 
				ps += ch;
		}
		return ps;
	}
	
	public static int countChars(char ch, String s) {
		int z = -1;
		int cc = 0;
		
		// Counts every occurrence of ch, stepping one past each match.
		while (true) {
			int st = z + 1;
			z = s.indexOf(ch, st);
			if (z != -1)
				cc++;
			else
				break;
		}
		return cc;
	}
	
	public static boolean str_equals(String s, String ps) {
		// Either side null gives false, even when both are null; otherwise the result is the same
		// as equals.
		if (s == null || ps == null)
			return false;
		
		// different lengths can never be equal
		if (s.length() != ps.length())
			return false;
		
		// both empty
		if (s.length() == 0)
			return true;
		
		return s.equals(ps);
	}
	
	// truncate a string based on z
	public static String str_trunc(String s, int z) {
		// Strings no longer than z come back unchanged.
		if (s.length() <= z) return s;
		return s.substring(0,z);
	}
	
	/**
	 * Natural String order by UTF-16 code units, so upper case sorts before lower case.
	 */
	public static Comparator<String> compAlfabet = new Comparator<String>() {
		public int compare(String item1, String item2) {
			return item1.compareTo(item2);  
		}
	};

	public static String setDecimals(String ps, int dec) {
		// Pads or truncates without rounding: "3" with 2 gives "3.00", "3.1" with 3 gives "3.100",
		// "3.14159" with 2 gives "3.14", and with 0 gives "3".
		int punktpos = ps.indexOf('.');
		String decimals;
		
		// add . and zeros at end if necessary.
		if (punktpos == -1 && dec > 0) {
			ps = ps + '.';
			while (dec > 0) {
				ps = ps + '0';
				dec--;
			}
		return ps;			
		}
		
		// no decimals to remove
		if (punktpos == -1) return ps;
		
		decimals = ps.substring(punktpos+1);
		int declen = decimals.length();
		
		// add zeroes
		if (declen < dec) {
			// Appends dec minus declen zeros.
			while (dec > declen) {
				ps = ps + '0';
				dec--;
			}
			return ps;
		}
		
		// remove decimals
		if (declen > dec) {
			
			//  special case: remove . as well
			if (dec == 0)
				ps = ps.substring(0, punktpos);
			else
				ps = ps.substring(0, punktpos + dec + 1);
		}
		return ps;
	}

	public static boolean checkDateInput(JTextField tf, JTextField next_tf, boolean rimligt) {
		// The text is reduced to digits and must then have exactly 8, otherwise the field is left
		// as typed and false is returned.
		String ps = removeNonNumbers(tf.getText());
		
		// test if we have 8 digits
		if (ps.length() == 8) {
			// When rimligt is set, leading two digits outside 19..20 ask a yes/no question;
			// answering no clears the field and returns false.
			if (rimligt) {
				int ar = Integer.parseInt(ps.substring(0, 2));
				if ((ar < 19 || ar > 20)
						&& JOptionPane.showConfirmDialog(null, iSmartApp.getText(600, ""), "",
								JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
					tf.setText("");
					return false;
				}
			}
			
			// Only input accepted by db.testDate is rewritten with db.formatDate and unlocks and
			// focuses next_tf; rejected input clears the field.
			if (db.testDate(ps) == true) {
				tf.setText(db.formatDate(ps, 1));
				if (next_tf != null) {
					next_tf.setEditable(true);
					next_tf.requestFocusInWindow();
				}
				return true;
			}
			else tf.setText(""); 
		}
		return false;
	}
	
	public static void checkTimInput(JTextField tf, JTextField next_tf) {
		String ps = tf.getText();
		
		// The field is rewritten with digits only; fewer than two digits are left for further
		// typing, and two digits are accepted only from 00 to 23.
		ps = removeNonNumbers(ps);
		tf.setText(ps);

		if (ps.length() == 2) {
			int z = Integer.parseInt(ps);
			
			if (z >= 0 && z <=23) {
				if (next_tf != null) {
					next_tf.requestFocusInWindow();
				} 			
			}
			else {
				tf.setText(""); 
			}
		}	
	}
	
	public static boolean checkMinInput(JTextField tf) {
		String ps = tf.getText();
		
		// Returns true only for two digits from 00 to 59; out-of-range values clear the field.
		ps = removeNonNumbers(ps);
		tf.setText(ps);

		if (ps.length() == 2) {
			int z = Integer.parseInt(ps);
			
			if (z >= 0 && z <=59) {
				return true;			
			}
			else {
				tf.setText("");
				return false;
			}
		}
		return false;
	}
	
	public static String makeTidpunkt(JTextField f1, JTextField f2, JTextField f3) {
		String s = f1.getText();
		
		// Returns "" unless the date text passes db.testDate.
		if (s.equals("") || db.testDate(s) == false) return "";
		
		String s1 = f2.getText();
		// Hour and minute are padded to two digits, "" to "00" and "7" to "07", so date text D
		// with "7" and "" gives "D 07:00:00.000"; longer input is not cut.
		if (s1.length() == 0)
			s1 = "00";
		else if (s1.length() == 1) s1 = "0" + s1;
		s += " " + s1;
		s1 = f3.getText();
		if (s1.length() == 0)
			s1 = "00";
		else if (s1.length() == 1) s1 = "0" + s1;
		s += ":"+ s1 + ":00.000" ;
		
		return s;	
	}
	
	// datum kan jämförs som text. Tyvärr kan klockslaget ha 6 tecken om det är sent.

	public static String testTidpunktUpdate(String s, String nStr, String oStr_d, String oStr_t, String col) {
		
		// Appends "col=..." to the comma-separated list s only when the stored value and the new
		// one differ in their first 16 characters, and returns s unchanged otherwise.
		String ps;
		// support for empty time
		if (oStr_d.length() > 0) {
			oStr_d = db.formatDate(oStr_d, 1);
			// must empty time always have at least 00:00,so db will never have time < 5 len?
			if (oStr_t.length() == 0) oStr_t = "00:00";
			// The stored value is rebuilt as the formatted date, a space and the time, with an
			// empty time taken as "00:00".
			oStr_d += " " + oStr_t;
		}
		
		// Only the first 16 characters of each side are compared; an empty or short stored value
		// compares as "".
		if (oStr_d.length() < 16)
			ps = "";
		else
			ps = oStr_d.substring(0, 16);
		
		if (nStr.length() > 16)
			nStr = nStr.substring(0,16);
		
		// behöver uppdateras? 
		if (!ps.equals(nStr)) {
			// A separator is added only after an earlier entry, so "a=1" grows to "a=1,
			// col='...'".
			if(s.length() > 0) s += ", ";
			
			// empty new value is stored as null
			if (nStr.length() == 0) 
				s += col + "=null";
			else
				s += col + "='" + nStr.replace("'", "''") + "'";
			}
		return s;
	}
	
	public static String findErrorQuery(int z, String s) {
		// Segments start with char 1 and end with the next char 2; returns the text of segment z,
		// counted from 0, or "" when there are fewer.
		int z1 = 0;
		int cc = 0;
		
		for (;;) {
			z1 = s.indexOf(1, z1);
			if (z1 == -1) return "";
			
			int z2 = s.indexOf(2,z1);
			if (z2 == -1) break;
			if (z == cc)
				return s.substring(z1+1, z2);

			z1 = z2+1;
			cc++;
		}
		
		return "";
	}
	
	public static String floatToString(float val, int decs) {
		// -1f is the empty marker used by getFieldFloat and maps back to "".
		if (val == -1f) return "";
		// Rounds half up by adding 0.5 and truncating to int: 2.346 with 2 decimals gives
		// 234.6+0.5=235.1, so 235 and "2.35"; Float.toString prints 2.5 as "2.5", not "2.50".
		int i = (int) ((val * Math.pow(10,decs))+0.5);
		return Float.toString((float) (i/Math.pow(10,decs)));
	}
	
	public static String floatToString(String val, int decs) {
		float f = 0f;

		val = removeNonNumbersKeepKommaToPunkt(val);		
		// Cleaned text decides the result: nothing left after cleaning gives "".
		if (val.length()>0) f = Float.parseFloat(val);
		return val.length() == 0 ? "" : floatToString(f, decs);
	}
	
	public static int convertStringToInt(String s) {
		if (s == null) return -1;
		
		// Digits only are kept, so "-12" gives 12; null or digitless text gives -1, and too many
		// digits throw NumberFormatException.
		s = removeNonNumbers(s);
		if (s.length() == 0) return -1;
		return Integer.parseInt(s);
	}
	
	// masks tab and line breaks with control characters
	public static String maskTabReturn(String s) {
		// Tab, LF and CR become chars 3, 4 and 5 so the text can sit inside one field of the
		// tab/CR table format; demaskTabReturn undoes these, but the apostrophe-to-space swap is
		// not undone.
		if (s==null) return "";
		s = s.replace('\t', (char) 3);
		s = s.replace('\n', (char) 4);	// needed for queries with return
		s = s.replace('\r', (char) 5);	// needed for queries with return
		
		s = s.replace('\'',' ');  		// ' is replaced by a space
		
		return s;
	}
	
	// converts back
	public static String demaskTabReturn(String s) {
		if (s==null) return "";
		s = s.replace((char) 3, '\t');
		s = s.replace((char) 4, '\n');
		s = s.replace((char) 5, '\r');
		return s;		
	}

	public static String convertTextToTooltipText(String s) {
		
		String ps = "<html>";
		
		for (int i=0; i<s.length(); i++) {
			switch(s.charAt(i)) {
			// Masked and real line feeds both become a break; masked returns are dropped so a CR
			// LF pair gives one break.
			case 4:
			case 10:
				ps += "<BR>";
				break;
			case 5:
				ps += "";
				break;
			default:
				ps += s.charAt(i);
				break;
			}
		}
		
		ps += "</html>";
		return ps;
	}
	
	// writes the int in the platform's native byte order.
	public static byte[] convertIntToArray(int z) {
		// For 0x01020304 a little-endian platform gives {04, 03, 02, 01}, a big-endian one {01,
		// 02, 03, 04}.
		if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN) == true)
			return new byte [] { (byte) z, (byte) (z >>> 8), (byte) (z >>> 16),(byte) (z >>> 24) };
		else
			return new byte [] { (byte) (z >>> 24), (byte) (z >>> 16), (byte) (z >>> 8),(byte) z };
	}
	
	// reads a little endian short.
	public static short convertArrayToShort(byte[] b) {
		byte test = 1;
		short x = 1;
		// test is set to 1 just above, so the little-endian branch runs: {0x34, 0x12} gives
		// 0x1234.
		if (test == (byte)1) {
			// little Endian
			x = (short)((b[1]<<8) + (b[0]&0xff));
		} 
		else {
			// big Endian
			x = (short)((b[0]<<8) + ((b[1]&0xff)<<8));
			}
		return x;
	}
	
	// writes a little endian short.
	public static byte[] convertShortToArray(short z) {
		byte test = 1;
		// As above, the low byte comes first: 0x1234 gives {0x34, 0x12}.
		if (test == (byte)1)
			return new byte [] { 
				(byte) z, (byte) (z >>> 8)};
		else 
			return new byte [] { 
				(byte) (z >>> 8), (byte) z };
	}

	// writes a little endian int into b at st.
	public static void insertIntToArray(int z, byte [] b, int st) {
		byte test = 1;
		// Writes four bytes from st, low byte first, so b needs st+4 bytes.
		if (test == (byte)1)
		 {
			b[st] = (byte) z;
			b[st+1] = (byte) (z >>> 8);
			b[st+2] = (byte) (z >>> 16);
			b[st+3] = (byte) (z >>> 24);
		} 
		else 
		{
			b[st] = (byte) (z >>> 24);
			b[st+1] = (byte) (z >>> 16);
			b[st+2] = (byte) (z >>> 8);
			b[st+3] = (byte) z ;
		}
	}
	
	// writes a little endian short into b at st.
	public static void insertShortToArray(short z, byte [] b, int st) {
		byte test = 1;
		// Writes two bytes from st, low byte first.
		if (test == (byte)1)
		{
			b[st] = (byte) z;
			b[st+1] = (byte) (z >>> 8);
		} 
		else
		{
			b[st] = (byte) (z >>> 8);
			b[st+1] = (byte) z;
		}
	}
	
	// reads a little endian short from b at st.
	public static short extractShortFromArray(byte[] b, int st) {
		byte test = 1;
		short x = 1;
		// Reads the low byte at st and the high byte at st+1; the high byte keeps its sign.
		if (test == (byte)1) 	
		{
			// little endian
			x = (short)((b[st+1]<<8) + (b[st]&0xff));
		} 
		else
		{
			// big endian
			x = (short)((b[st]<<8) + ((b[st+1]&0xff)<<8));
		}
		return x;
	}
	
	// reads a little endian int from b at st.
	public static int extractIntFromArray(byte[] b, int st) {
		byte test = 1;
		int x = 1;
		// Lower bytes are masked with 0xff so their sign bits do not spill into higher bytes; only
		// the top byte keeps its sign, so {0xff, 0xff, 0xff, 0xff} gives -1.
		if (test == (byte)1) {
			// little endian
			x = ((b[st+3]<<24) + ((b[st+2]&0xff)<<16) + ((b[st+1]&0xff)<<8) + (b[st]&0xff));
			
		} else {
			// big endian
			x = (b[st]<<24) + ((b[st+1]&0xff)<<16) + ((b[st+2]&0xff)<<8) + (b[st+3]&0xff);
		}
		return x;
	}
	
	public static JToggleButton makeJToggleButton(String s,
			int x, int y, int xx, int yy,
			Font f, boolean enab,
			Container cont,
			ItemListener listn, ArrayList<JButton> array) {

		JToggleButton but = new JToggleButton(s);
		but.setSize(xx, yy);
		but.setLocation(x, y);
		but.setFont(f);
		but.setEnabled(enab);
		// Container and listener are both optional here; null skips the step.
		if (cont != null) cont.add(but);
		if (listn != null) but.addItemListener(listn);
			
		return but;	
	}
	
	public static JList<String> makeJList(
			int x, int y, int xx, int yy,
			Font f, boolean enab,
			Container cont,
			ItemListener listn) {
		JList<String> list = new JList<String>();
		list.setLocation(x, y);
		list.setSize(xx,yy);
		list.setEnabled(enab);
		list.setFont(f);
		// cont must be non-null, since the list is added without a check.
		cont.add(list);
		return list;
	}
	
	public static JTabbedPane makeJTabbedPane(
			int x, int y, int sizex, int sizey,
			Font font, Container cont) {
		
		JTabbedPane tp = new JTabbedPane();

		tp.setLocation(x, y);
		tp.setSize(sizex, sizey);
		tp.setFont(font);
		cont.add(tp);
		return tp;
	}

	public static JTable makeJTable (
			int x, int y, int sizex, int sizey, 
			String [] cols,
			Container cont, ListSelectionListener listn, ArrayList<JTable> array) {		
			
		// Cells can never be edited through this model, and the table is also disabled, so rows
		// are set only through code.
		TableModel tModel = new DefaultTableModel(cols,0) {
			private static final long serialVersionUID = -1;
			@Override
			public boolean isCellEditable(int row,int column){return false;}
		};
		
		JTable tabl = new JTable(tModel);
		tabl.setFont(App.mF2);
		tabl.setDragEnabled(false);
		tabl.getTableHeader().setFont(App.mF2);
		tabl.getTableHeader().setReorderingAllowed(false);
		tabl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tabl.setEnabled(false);
		tabl.getSelectionModel().addListSelectionListener(listn);
		
		// The table is shown through a scroll pane inside a panel made by gui.makeJPanel at the
		// given bounds.
		gui.makeJPanel(x, y, sizex, sizey, null, cont,'B').
			add(new JScrollPane(tabl));		
	
		if (array != null)
			array.add(tabl);
		return tabl;
	}
	public static JTable makeJTable (
			int x, int y, int sizex, int sizey, 
			TableModel tModel,
			Container cont, ListSelectionListener listn, ArrayList<JTable> array) {		
			
		// Editability here depends on the caller's model.
		JTable tabl = new JTable(tModel);
		tabl.setFont(App.mF2);
		tabl.setDragEnabled(false);
		tabl.getTableHeader().setFont(App.mF2);
		tabl.getTableHeader().setReorderingAllowed(false);
		tabl.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		tabl.setEnabled(false);
		tabl.getSelectionModel().addListSelectionListener(listn);
		
		gui.makeJPanel(x, y, sizex, sizey, null, cont,'B').
			add(new JScrollPane(tabl));		
	
		if (array != null)
			array.add(tabl);
		return tabl;
	}
	
	public static void JTextField_selectAll(JTextField tf) {
		tf.setCaretPosition(0);
		tf.moveCaretPosition(tf.getText().length()); //selects all
		tf.requestFocusInWindow();
	}
	public static void setTableColumnSize(JTable tab, int sz) {
		// The first column prefers 80 and every other sz, and all are capped at sz+100: with sz 60
		// the cap is 160.
		for (int i=0; i<tab.getColumnCount(); i++) {
			TableColumn column = tab.getColumnModel().getColumn(i);
			if (i == 0) 
				column.setPreferredWidth(80); // first column has a fixed width
			else
				column.setPreferredWidth(sz);
			column.setMaxWidth(sz+100);
		}	
	}
	
	public static JComboBox<String> setTableComboBoxEditor(String [] items, JTable table, int col, int w, int mw, boolean edit) {
		
		JComboBox <String> cB1 = new JComboBox<String>();
	    cB1.setFont(App.mF9);
	    cB1.setEditable(edit);
	    
	    for (int i=0; i<items.length; i++)
	    	cB1.addItem(items[i]);
	    // The drop-down shows every item without scrolling.
	    cB1.setMaximumRowCount(items.length);
	    
	    TableCellEditor cE1 = new DefaultCellEditor(cB1);
	    TableColumn tc= table.getColumnModel().getColumn(col);
	    tc.setPreferredWidth(w);
	    tc.setMaxWidth(mw);
	    tc.setCellEditor(cE1);
	    return cB1;
	}
	
	public static int findJComboBoxIndex(JComboBox<String> box, String s) {
		for (int i=0; i<box.getItemCount(); i++) {
			// Exact, case-sensitive match against each item; -1 when nothing matches.
			if (s.equals(box.getItemAt(i)))
				return i;
		}
		return -1;
	}
	
	public static int getCharPosition(char c, String s) {
		for (int i=0; i<s.length(); i++) {
			if (s.charAt(i) == c)
				return i;
		}
		return -1;
	}

	public static String JTextField_getText(JTextField tf, int maxchar) {
		String ps = tf.getText();
		// Caps the text at maxchar characters, e.g. "abcdef" with 4 gives "abcd".
		if (ps.length() > maxchar)
			ps = ps.substring(0, maxchar);
		return ps;
	}

	public static String JComboBox_getText(JComboBox<String> cb, int maxchar) {
		String ps = (String) cb.getSelectedItem();
		if (ps.length() > maxchar)
			ps = ps.substring(0, maxchar);
		return ps;
	}

	public static void JComboBox_resetChoice(JComboBox<String> cb, String s, SmartDialog dg) {
		// The listener is removed while the index is set so this change in code does not reach the
		// dialog's item handler; s holds the index as decimal text, with empty meaning 0.
		cb.removeItemListener(dg);
		cb.setSelectedIndex(s.length() == 0 ? 0 : Integer.parseInt(s));
		cb.addItemListener(dg);
	}	
	public static void JComboBox_resetChoice(JComboBox<String> cb, String s, rasPanel dg) {
		// Same as the SmartDialog overload, for a rasPanel listener.
		cb.removeItemListener(dg);
		cb.setSelectedIndex(s.length() == 0 ? 0 : Integer.parseInt(s));
		cb.addItemListener(dg);
	}
	
	public static void turnProxyOn(boolean b) {
		// Only true sets the property; false leaves it as it was.
		if (b == true)
			System.setProperty("java.net.useSystemProxies", (b==true?"true":"false"));
		
		// util test
		List<Proxy> list = null;
		try {
			// Asks the default selector which proxies it would use for a fixed http address and
			// reports each one through db.message.
			list = ProxySelector.getDefault().select(
					new URI("http://www.registry-portal.example"));
		} catch (URISyntaxException e) {
			db.message("ERROR: " + e.toString());
		}
		if (list != null) {
			for (Iterator<Proxy> iter = list.iterator(); iter.hasNext(); ) {
				Proxy proxy = iter.next();
				db.message("proxy type: " + proxy.type());
				// A proxy without an address is reported as "No proxy".
				InetSocketAddress addr = (InetSocketAddress) proxy.address();
				if (addr == null) {
					db.message("No proxy");
				} else {
					db.message("proxy hostname: " + addr.getHostName());
					db.message("proxy port: " + addr.getPort());
				}
			}
		}
	}

	public static void message(String s) {
		// Modal dialog with no parent component.
		JOptionPane.showMessageDialog(null, s);
	}
}
