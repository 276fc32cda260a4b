/*
 * Holds four strings for one record, id, txno and two dates; print writes them on one line.
 */
package ismart.admin;

class TxPost {
	String idStr;
	String txnoStr;
	String txDate;
	String lossDate;
	
	public TxPost(String id, String t, String d, String l) {
		idStr=id;
		txnoStr=t;
		txDate=d;
		lossDate=l;
	}
	
	public void print() {
		System.out.println(idStr+":"+txnoStr+" "+txDate+" "+lossDate);
	}

}
