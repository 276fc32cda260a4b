/*
 * Accumulates an import text record and tracks, for diuresis and temperature, which code is
 * currently chosen. Candidate codes are ranked by their position in the static priority lists,
 * earlier meaning higher, and a code absent from a list ranks below every listed one. ReplaceText
 * rewrites one "col value;" entry inside the record or appends it.
 */
package ismart.coord;

class IVAimportData {
	String data;
	String curDiures;
	String curTemp;

	public enum LABTYPE {
		TEMP, DIURES
	}

	/**
	 * Lower index means higher priority; GetPrio returns this index.
	 */
	public static String[] prioDiures = { "426543000", "130953005" };
	public static String[] prioTemp = { "276885007", "698832009", "415974002", "415922000" };

	public IVAimportData(String s, String diurescode, String tempcode) {
		data = s;
		curDiures = diurescode;
		curTemp = tempcode;
	}

	public String GetData() {
		return data;
	}

	public void AddData(String s) {
		data += s;
	}

	public void SetCurCode(String code, LABTYPE typ) {
		if (typ == LABTYPE.DIURES)
			curDiures = code;
		else if (typ == LABTYPE.TEMP)
			curTemp = code;
	}

	public boolean IsPrioCode(String code, LABTYPE typ) {
		String[] prioList = null;
		if (typ == LABTYPE.DIURES)
			prioList = prioDiures;
		else if (typ == LABTYPE.TEMP)
			prioList = prioTemp;
		else
			return false;

		final int prioIdx = GetPrio(code, prioList);
		// 1000 is GetPrio's value for a code not in the list.
		return prioIdx != 1000;
	}

	public boolean IsHigherPrio(String code, LABTYPE typ, boolean setIfSame) {
		String curVal = "";
		String[] prioList = null;
		if (typ == LABTYPE.DIURES) {
			prioList = prioDiures;
			curVal = curDiures;
		} else if (typ == LABTYPE.TEMP) {
			prioList = prioTemp;
			curVal = curTemp;
		} else
			return false;

		// With no current code, any code wins, even one not in the list.
		if (curVal.length() == 0)
			return true;

		final int curPrio = GetPrio(curVal, prioList);
		final int newPrio = GetPrio(code, prioList);

		// Example: current "130953005" has index 1 and new "426543000" index 0, so the new one
		// wins; two unlisted codes both rank 1000 and fall through to setIfSame.
		if (newPrio < curPrio)
			return true;
		else if (curPrio < newPrio)
			return false;

		return setIfSame;
	}

	// Returns the index in the priority list, or 1000 if the code is not listed
	private int GetPrio(String code, String[] array) {
		for (int i = 0; i < array.length; ++i)
			if (array[i].equals(code))
				return i;
		return 1000;
	}

	/**
	 * Example: data "A=1;B=2;", col "A=", val "5" gives "A=5;B=2;". If no ';' follows col,
	 * everything after it is dropped, and a missing col is appended at the end.
	 */
	public void ReplaceText(String col, String val) {
		if (!val.endsWith(";"))
			val += ';';

		final int colIdx = data.indexOf(col);
		if (colIdx != -1) {
			final int endIdx = data.indexOf(';', colIdx);
			String rest = "";
			if (endIdx != -1)
				rest = data.substring(endIdx + 1);

			final String start = data.substring(0, colIdx);
			data = start + col + val + rest;
		} else
			data += col + val;
	}
}
