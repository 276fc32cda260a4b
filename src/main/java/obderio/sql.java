package obderio;

/**
 * Builders for the SET list of an UPDATE: each adds ", col=value" to s only when the new value
 * differs from the old one, and returns s unchanged otherwise. An empty value is stored as null.
 */
public class sql {

	private static String add(String s, String col, String v) {
		return (s.length() > 0 ? s + ", " : "") + col + "=" + v;
	}

	public static String updSQLstr_str(String s, String col, String oldv, String newv) {
		newv = newv.trim();
		return newv.equals(oldv) ? s : add(s, col, newv.length() == 0 ? "null" : "'" + newv.replace("'", "''") + "'");
	}

	public static String updSQLstr_str(String s, String col, String oldv, String newv, int maxlen) {
		return updSQLstr_str(s, col, oldv, db.str_trunc(newv.trim(), maxlen));
	}

	public static String updSQLstr_int(String s, String col, String oldv, String newv) {
		String d = db.removeNonNumbers(newv);
		// a leading minus stays: "<500" is stored as -500
		newv = d.length() == 0 ? "" : String.valueOf(Integer.parseInt(newv.trim().startsWith("-") ? "-" + d : d));
		return newv.equals(oldv) ? s : add(s, col, newv.length() == 0 ? "null" : newv);
	}

	public static String updSQLstr_float(String s, String col, String oldv, String newv, int decs) {
		newv = db.floatToString(newv, decs);
		return newv.equals(db.floatToString(oldv, decs)) ? s : add(s, col, newv.length() == 0 ? "null" : newv);
	}

	public static String updSQLstr_date(String s, String col, String oldv, String newv) {
		int nd = db.dateToInt(newv);
		return nd == db.dateToInt(oldv) ? s : add(s, col, nd == date.RAS_NO_DATE ? "null" : "'" + db.intToDate(nd) + "'");
	}
}
