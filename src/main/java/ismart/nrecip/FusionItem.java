/*
 * Keeps a shared static list of result items, each with an id, date, sample id, method, catalogue
 * and a list of beads. findItem searches that list and appends a new item when nothing matches, so
 * it always returns a valid index. itemList must be assigned before findItem is called.
 */
package ismart.nrecip;

import java.util.ArrayList;

class FusionItem {
	public static ArrayList<FusionItem> itemList;
	String id;
	String date;
	String sampleId;
	String metod;
	String katalog;
	ArrayList<Bead> beadList;
	
	FusionItem(String id, String date, String sampleId, String metod, String katalog) {
		this.id = id;
		this.date = date;
		this.sampleId = sampleId;
		this.metod = metod;
		this.katalog = katalog;	
		// Presets 100 empty beads so beads can be set by index rather than appended.
		beadList = new ArrayList<Bead>();
		for (int i=0; i<100;i++) {
			beadList.add(new Bead("",0f));
		}
	}
	
	public static int findItem(String id, String date, String sample, String metod, String kat) {
		for (int i=0; i<itemList.size();i++) {
			FusionItem item = itemList.get(i);
			// The catalogue is not compared, so items differing only in kat share one entry.
			if (item.id.equals(id) && item.date.equals(date) && item.sampleId.equals(sample) && item.metod.equals(metod)) {
				return i;
			}
		}
		itemList.add(new FusionItem(id,date,sample,metod,kat));
		return itemList.size()-1;
	}
}
