/*
 * Holds one contact column value whose stored form is "name;tel;name;tel;...;label", where the
 * text after the last ';' is the label. The constructor splits this into data, label and name/tel
 * pairs, and updateSendData or makeData later joins data and label back together.
 */
package ismart.coord;

import java.util.ArrayList;

import obdeRio.rasDataDescriptor;

import obderio.db;

class KontaktItem {
	public String label;
	public String data;
	public String colname;
	public String olddata;
	ArrayList<String[]> array = new ArrayList<String[]>();
	rasDataDescriptor ddesc;

	KontaktItem(String defaultLabel, String colName, rasDataDescriptor dd) {
		colname = colName;
		ddesc = dd;
		label = "";

		// Without a descriptor the value starts empty and takes the default label.
		olddata = ddesc != null ? ddesc.findData(colName) : "";
		data = db.restoreMacString(olddata);
		final int semi = data.lastIndexOf(';');
		if (semi != -1) {
			// Example: "a;1;b;2;€L" gives label "€L", data "a;1;b;2;" and pairs [a,1] and [b,2];
			// text without ';' stays whole in data and receives the euro-prefixed default label.
			label = data.substring(semi + 1);
			data = data.substring(0, semi + 1);
		} else
			label = "" + '\u20AC' + defaultLabel;

		array = new ArrayList<String[]>();
		final String[] parts = data.split(";");
		for (int i = 0; i < parts.length - 1; i += 2)
			array.add(new String[] { parts[i], parts[i + 1] });
	}

	void setLabel(String s) {
		label = "" + '\u20AC' + s;
	}

	void setItemIfNotPresent(String name, String tel) {
		for (int j = 0; j < array.size(); ++j) {
			final String namn = db.adjustMacString(array.get(j)[0]);
			if (namn.equals(name) && array.get(j)[1].equals(tel)) {
				return; // Already there
			}
		}
		// The new pair is prepended to data only; array is left as it was.
		data = name + ";" + tel + ";" + data;
	}

	/**
	 * Adds "colname='value'" to the comma-separated list only when the rebuilt value differs from
	 * what was loaded; empty data leaves the list unchanged. Like makeData, this appends label to
	 * data itself.
	 */
	String updateSendData(String sndstr) {
		if (data.length() == 0)
			return sndstr;
		data += label;
		data = db.adjustMacString(data);
		if (!data.equals(olddata)) {
			if (sndstr.length() != 0)
				sndstr += ",";
			sndstr += colname + "='" + data + "'";
		}
		return sndstr;
	}

	String makeData() {
		data += label;
		data = db.adjustMacString(data);
		return data;
	}
}
