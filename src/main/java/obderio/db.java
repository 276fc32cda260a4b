package obderio;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;

import obdeRio.rasDB;

/**
 * A server answer (rows end '\r', fields tab-separated) plus the static helpers for answers.
 * "OK" (no rows) and "ERROR..." give empty data; "SQL EXCEPTION..." stays as row 0.
 */
public class db extends rasDB {
	private String table = "";
	private rasDB cols;
	private String[] keys = { "", "", "" };

	// display form of the Swedish letters and their stored (Mac) form, position by position
	private static final String WIN = "\u00e5\u00e4\u00f6\u00c5\u00c4\u00d6", MAC = "\u008c\u008a\u009a\u0081\u0080\u0085";

	public db(String s) {
		super(EMPTY(s) || (s != null && s.startsWith("ERROR")) ? "" : s);
	}

	@Override
	public void setTable(String s, rasDB cdef) {
		super.setTable(s, cdef);
		table = s;
		cols = cdef;
	}

	public String getTable() {
		return table;
	}

	// "" leaves a key unused
	@Override
	public void setKeyColumns(String s1, String s2, String s3) {
		keys = new String[] { s1, s2, s3 };
	}

	// indexes of the set keys among the table's columns (field 3 of each coldef row), -1 if absent
	public int[] getIdentifiersInt() {
		if (cols == null) return null;
		int n = keys[2].length() > 0 ? 3 : keys[1].length() > 0 ? 2 : 1;
		int[] x = new int[n];
		for (int k = 0; k < n; k++) {
			x[k] = -1;
			for (int i = 0; i < cols.countRows(); i++)
				if (keys[k].equals(cols.getField(i, 3))) x[k] = i;
		}
		return x;
	}

	// position of a column in the import file's header (row 0)
	private int fileCol(String c) {
		for (int i = 0; i < countFields(0); i++)
			if (c.equals(getField(0, i))) return i;
		return -1;
	}

	private static String sqlValue(String v) {
		return v.length() == 0 ? "null" : "'" + v.replace("'", "''") + "'";
	}

	// key values of an import row, null when one is missing
	private String[] keyValues(int row) {
		String[] v = new String[3];
		for (int k = 0; k < 3; k++) {
			if (keys[k].length() == 0) continue;
			int f = fileCol(keys[k]);
			if (f == -1 || getField(row, f).length() == 0) return null;
			v[k] = sqlValue(getField(row, f));
		}
		return v[0] == null ? null : v;
	}

	private String where(String[] v) {
		String w = "";
		for (int k = 0; k < 3; k++)
			if (v[k] != null) w += (w.length() > 0 ? " and " : "") + keys[k] + "=" + v[k];
		return w;
	}

	// inserts the key columns of import row 'row' unless that row exists; "" when a key is missing
	public String makeInsertQuery(int row) {
		String[] v = keyValues(row);
		if (v == null) return "";
		String c = "", d = "";
		for (int k = 0; k < 3; k++)
			if (v[k] != null) {
				c += (c.length() > 0 ? "," : "") + keys[k];
				d += (d.length() > 0 ? "," : "") + v[k];
			}
		return "if not exists (select * from " + makeFullTableName() + " where " + where(v) + ") insert into " + makeFullTableName() + " (" + c + ") values (" + d + ")";
	}

	// sets the other file columns the table has, in table order: col='value', ...; donId (the
	// donor, found by its old id) only in donor mode
	public String makeUpdateQuery(int row, boolean donorMode) {
		String[] v = keyValues(row);
		if (v == null || cols == null) return "";
		String s = "";
		for (int i = 0; i < cols.countRows(); i++) {
			String c = cols.getField(i, 3);
			int f = fileCol(c);
			if (f == -1 || c.equals(keys[0]) || c.equals(keys[1]) || c.equals(keys[2]) || (c.equals("donId") && !donorMode)) continue;
			String x = sqlValue(getField(row, f));
			s += (s.length() > 0 ? ", " : "") + c + "=" + (c.equals("donId") ? "(select uid from PU.dbo.unique_id where oid=" + x + ")" : x);
		}
		return s.length() == 0 ? "" : "update " + makeFullTableName() + " set " + s + " where " + where(v);
	}

	public static boolean EMPTY(String s) {
		return s != null && s.trim().equals("OK");
	}

	// an answer starting with ERROR or SQL EXCEPTION (or none at all); show adds text to the dialog
	public static boolean ERROR(String s, boolean show, String text) {
		boolean err = s == null || s.startsWith("ERROR") || s.startsWith("SQL EXCEPTION");
		if (err && show) message(text == s || text.equals(s) ? "" + s : (s + "\n" + text.trim()).trim());
		return err;
	}

	public static boolean gotERROR(String s) {
		return ERROR(s, true, s);
	}

	// part i of a SQLLIST answer; an answer without parts stands for every part
	public static String extractSqlAnswer(String s, int i) {
		return s.indexOf(1) == -1 ? s : findErrorQuery(i, s);
	}

	// one flag per part of a SQLLIST answer (true = error); for an answer without parts null on
	// error and an empty array on success
	public static boolean[] ERROR_multi(String s, boolean show) {
		int n = s == null ? 0 : countChars('\u0002', s);
		if (n == 0) {
			return ERROR(s, show, s) ? null : new boolean[0];
		}
		boolean[] b = new boolean[n];
		for (int i = 0; i < n; i++) {
			String p = findErrorQuery(i, s);
			b[i] = ERROR(p, show, p);
		}
		return b;
	}

	public static boolean getMultiERROR(boolean[] b, int idx) {
		return b == null || (b.length > 0 && (idx >= b.length || b[idx]));
	}

	private static String swap(String s, String from, String to) {
		if (s == null) return "";
		for (int i = 0; i < from.length(); i++)
			s = s.replace(from.charAt(i), to.charAt(i));
		return s;
	}

	// stored text -> shown text
	public static String restoreMacString(String s) {
		return swap(s, MAC, WIN);
	}

	// shown text -> stored text
	public static String adjustMacString(String s) {
		return swap(s, WIN, MAC);
	}

	// text stored as UTF-8 bytes, one char per byte
	public static String fromUTF8(String s) {
		return new String(s.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
	}

	public static String convertBinaryToUTF8(String hex) {
		byte[] b = crypt.convertStringToBinary(hex);
		return b == null ? "" : new String(b, StandardCharsets.UTF_8);
	}

	public static int dateToInt(String s) {
		return date.dateToInt(s);
	}

	public static String intToDate(int d) {
		return date.intToDate(d);
	}

	public static boolean testDate(String s) {
		return date.testDate(s);
	}

	public static String formatDate(String s, int mode) {
		return date.formatDate(s, mode);
	}

	public static String[] splitInRows(String s) {
		return s.length() == 0 || EMPTY(s) ? new String[0] : s.split("\r");
	}

	// every field kept, also trailing empty ones; trimmed, "null" -> "" as in getField
	public static String[] splitRow(String s) {
		String[] f = s.replaceAll("[\r\n]+$", "").split("\t", -1);
		for (int i = 0; i < f.length; i++) {
			f[i] = f[i].trim();
			if (f[i].equalsIgnoreCase("null")) f[i] = "";
		}
		return f;
	}

	public static String getStrArrayPart(String[] a, int i) {
		return i < a.length ? a[i] : "";
	}

	public static int countCharsInString(char c, String s) {
		return countChars(c, s);
	}

	public static String makeSelectStr(String[] cols) {
		return makeSelectStr(cols, false);
	}

	public static String convertFloatToString(float f, int decs) {
		return new BigDecimal(Float.toString(f)).setScale(decs, RoundingMode.HALF_UP).toPlainString();
	}

	public static String convertFloatToString(String s, int decs) {
		s = removeNonNumbersKeepKommaToPunkt(s);
		return s.length() == 0 ? "" : convertFloatToString(Float.parseFloat(s), decs);
	}

	// -1 as a bound means no bound
	public static boolean integer_isValid(String s, int min, int max) {
		try {
			int x = Integer.parseInt(s.trim());
			return (min == -1 || x >= min) && (max == -1 || x <= max);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static String integer_convertStr(String s) {
		return String.valueOf(Integer.parseInt(s.trim()));
	}

	public static boolean float_isValid(String s, float min, float max) {
		try {
			float x = Float.parseFloat(s.trim().replace(',', '.'));
			return (min == -1 || x >= min) && (max == -1 || x <= max);
		} catch (NumberFormatException e) {
			return false;
		}
	}

	public static String float_convertStr(String s) {
		return String.valueOf(Float.parseFloat(s.trim().replace(',', '.')));
	}
}
