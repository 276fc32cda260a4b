/*
 * Lazily builds a static list of virus items from the serology table's column definitions,
 * skipping the non-result columns, and translates between column name, short label and full label.
 * Each lookup fills the list on first use while it is empty, scans it linearly and returns the
 * first match, or "" when nothing matches.
 */
package ismart.tx;

import ismart.app.App;

import java.util.ArrayList;

import obdeRio.rasDataDescriptor;

import obderio.ColumnDef;

class VirusItem {
	/**
	 * Shared by all lookups; if the table yields no virus columns, it stays empty and is rebuilt
	 * on every lookup.
	 */
	static ArrayList<VirusItem> viruses = new ArrayList<VirusItem>();
	String col;
	String shortName;
	String fullName;
	public VirusItem(String c, String sN, String fN) {
		col = c;
		shortName = sN;
		fullName = fN;
	}
	/**
	 * Used by Virus.makeListRow; an unknown column gives "", which leaves the list label empty.
	 */
	static String getShortNameFromCol (String col) {
		if(viruses.size()==0)
			makeVirusArray();
		for(int i=0; i<viruses.size(); i++) {
			VirusItem item = viruses.get(i);
			if(col.equals(item.col))
				return item.shortName;
		}
		return "";
	}
	/**
	 * Inverse of getShortNameFromCol; the short label must match exactly, for example "HBV-PCR"
	 * gives "HBpcr".
	 */
	static String getColFromShortName (String name) {
		if(viruses.size()==0)
			makeVirusArray();
		for(int i=0; i<viruses.size(); i++) {
			VirusItem item = viruses.get(i);
			if(name.equals(item.shortName))
				return item.col;
		}
		return "";
	}
	static String getFullNameFromShort (String n) {
		if(viruses.size()==0)
			makeVirusArray();
		for(int i=0; i<viruses.size(); i++) {
			VirusItem item = viruses.get(i);
			if(n.equals(item.shortName))
				return item.fullName;
		}
		return "";
	}
	private static void makeVirusArray() {
		ColumnDef[] def = rasDataDescriptor.getColumnDefs("PU.dbo.virusSerologi");
		// Clearing first keeps a rebuild from duplicating entries.
		viruses.clear();
		for(int i=0; i<def.length; i++) {
			String col = def[i].colname;
			// The listed bookkeeping, comment, lock and sample columns and every column starting
			// with "vacc" never become virus items.
			if(col.equals("uid") || col.equals("id") || 
					col.equals("date") || col.equals("komm") || col.equals("anv") || 
					col.equals("tstamp") || col.equals("cc") || 
					col.equals("locked") ||	col.equals("covid19sample") || col.startsWith("vacc"))
				continue;
			// A column without a case below keeps its own name as both labels, so a column "X"
			// becomes ("X", "X").
			String shortName = col, fullName = col;
			if(col.equals("HIV")) {
				shortName = "HIV";
				fullName = App.lang.get("virus_HIVtxt");
			} else
			if(col.equals("HIVrna")) {
				shortName = "HIV-RNA";
				fullName = "HIV antigen";
			} else
			if(col.equals("HTLV")) {
				shortName = "HTLV";
				fullName = App.lang.get("virus_HTLVtxt");
			} else
			if(col.equals("HBsAg")) {
				shortName = "HBsAg";
				fullName = App.lang.get("virus_HBsAgtxt");
			} else 
			if(col.equals("HBpcr")) {
				shortName = "HBV-PCR";
				fullName = "HBV-PCR";
			} else 
			if(col.equals("antiHBc")) {
				shortName = "anti-HBc";
				fullName = App.lang.get("virus_antiHBctxt");
			} else
			if(col.equals("antiHBs")) {
				shortName = "anti-HBs";
				fullName = App.lang.get("virus_antiHBstxt");
			} else
			if(col.equals("HCV")) {
				shortName = "HCV";
				fullName = App.lang.get("virus_HCVtxt");
			} else
			if(col.equals("HCVpcr")) {
				shortName = "HCV-PCR";
				fullName = "HCV-PCR";
			} else
			if(col.equals("HDV")) {
				shortName = "HDV";
				fullName = App.lang.get("virus_HDVtxt");
			} else
			if(col.equals("CMV")) {
				shortName = "CMV";
				fullName = App.lang.get("virus_CMVtxt");
			} else
			if(col.equals("HSV")) {
				shortName = "HSV";
				fullName = App.lang.get("virus_HSVtxt");
			} else
			if(col.equals("EBV")) {
				shortName = "EBV";
				fullName = App.lang.get("virus_EBVtxt");
			} else
			if(col.equals("VZV")) {
				shortName = "VZV";
				fullName = App.lang.get("virus_VZVtxt");
			} else
			if(col.equals("toxoplasmos")) {
				shortName = "Toxoplasma";
				fullName = "Toxoplasma gondi";
			} else
			if(col.equals("lues")) {
				shortName = "Lues";
				fullName = App.lang.get("virus_luestxt");
			} else
			if(col.equals("covid19RNA")) {
				shortName = "covid19-RNA";
				fullName = App.lang.get("virus_covid19agtxt");
			} else
			if(col.equals("anti_covid19")) {
				shortName = "anti-covid19";
				fullName = App.lang.get("virus_covid19abtxt");
			} else
			if(col.equals("Morbilli")) {
				shortName = "Morbilli";
				fullName = App.lang.get("virus_morbillitxt");
			}
			
			// Items keep the order of the column definitions, which decides which item a lookup
			// finds first.
			viruses.add(new VirusItem(col, shortName, fullName));
		}
	}
}
