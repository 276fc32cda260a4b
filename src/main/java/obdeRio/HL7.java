/*
 * Splits a '|'-delimited message into lines, each line into fields and each field into
 * '^'-separated components, and files the result in HL7dict under the line's first field. The
 * constructor builds the table once; the getters only read it, answering "" or -1 when a section
 * or index is absent. HL7dict is created before any parsing, so it is empty, not null, when
 * parsing gives up.
 */
package obdeRio;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import obderio.db;

public class HL7 {

	String fcontent = "";
	
	public Hashtable<String, ArrayList<ArrayList<String>>> HL7dict = null;
	
	public HL7(String fdata) {
		fcontent = fdata;
		makeDictionary(fcontent);
	}
	
	public Hashtable<String,ArrayList<ArrayList<String>>> makeDictionary(String data) {
	
		HL7dict = new Hashtable<>();
		String ns[] = null;
		
		int n = db.countCharsInString('\n', data);
		int r = db.countCharsInString('\r', data);
		
		// Equal counts of '\n' and '\r' are taken as CRLF endings, so the '\r' are dropped; with
		// unequal counts only '\n' splits and '\r' stays inside lines. Input with no line break at
		// all, even a single segment, returns null and leaves HL7dict empty.
		if (n > 0 && n == r ) ns = data.replace("\r","").split("\n");
		else if (n > 0) ns = data.split("\n");
		else if (r > 0) ns = data.split("\r");
		
		if (ns == null) return null;
		
		for (int z = 0; z < ns.length; z++) {

			String s = ns[z].replace('|', '\t');
			db outerfields = new db(s);
		
			for (int y = 0; y < outerfields.countRows(); y++) {
				String key = outerfields.getField(y, 0);
				ArrayList<ArrayList<String>> sectiondata = new ArrayList<>();
		
				// j starts at 0, so field 0 of each section holds the key's own text and the
				// fields after it begin at index 1.
				for (int j = 0; j < outerfields.countFields(y); j++) {
					ArrayList<String> innerList = new ArrayList<>();
					String items = outerfields.getField(y, j);
					items = items.replace('^','\t') + '\r';
					db innerlist = new db(items);
					for (int k = 0; k < innerlist.countFields(0); k++) {
						innerList.add(innerlist.getField(0, k));
					}
		
					sectiondata.add(innerList);
	
				}
	
				// repeated section keys get a numbered suffix, starting at "-2"
				String _k = key;
				int cc = 1;
				if (_k.length() > 0) {
					while (HL7dict.containsKey(_k) && cc < 100) {
						cc++;
						_k = key + "-" + String.valueOf(cc);
					}
					// The nth line with the same key gets suffix n and is stored only while n is
					// below 25, so the 25th and later repeats are dropped; lines with an empty key
					// are never stored.
					if (cc < 25) HL7dict.put(_k, sectiondata);
				}
			}
		}
		return HL7dict;
	}
	
	public ArrayList<String> GetSections() {
		ArrayList<String> retur = new ArrayList<>();
		// Hashtable keys come back in no fixed order, not in message order.
		Enumeration<String> e = HL7dict.keys();
		while (e.hasMoreElements()) {
			retur.add(e.nextElement());
		}
		return retur;
	}
	
	public String GetSectionStr(String section, int field) {
	
		String s = "";
		if (!HL7dict.containsKey(section)) return "";
		ArrayList<ArrayList<String>> a = HL7dict.get(section);
		if (field >= a.size()) return "";
	
		ArrayList<String> b = a.get(field);
	
		for (String ps : b) {
			s += ps + '^';
		}
	
		// Components ["X", "Y"] build "X^Y^", and cutting the last character gives "X^Y".
		s = s.substring(0,s.length() - 1);
	
		return s;
	}
	
	public String GetEntry(String section, int field, int subfield) {
	
		if (!HL7dict.containsKey(section)) return "";
		ArrayList<ArrayList<String>> a = HL7dict.get(section);
		if (field >= a.size()) return "";
	
		ArrayList<String> b = a.get(field);
		if (subfield >= b.size()) return "";
	
		return b.get(subfield);
	}
	
	public int SectionFieldsCount(String section) {
	
		if (!HL7dict.containsKey(section)) return -1;
		ArrayList<ArrayList<String>> a = HL7dict.get(section);
		return a.size();
	}
	
	/**
	 * subfield selects a field; the result is that field's component count, or -1 for a missing
	 * section, an index of -1 or an index past the end.
	 */
	public int SectionSubfieldsCount(String section, int subfield) {
	
		if (!HL7dict.containsKey(section)) return -1;
		ArrayList<ArrayList<String>> a = HL7dict.get(section);
	
		if (subfield == -1) return -1;
		if (subfield < a.size()) {
			ArrayList<String> b = a.get(subfield);
			return b.size();
		}
	
		return -1;
	}

}
