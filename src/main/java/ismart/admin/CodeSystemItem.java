/*
 * Plain value holder whose public fields kat, subkat, kod, text and idx are set once by its
 * constructor.
 */
package ismart.admin;

public class CodeSystemItem {
	public short kat;
	public short subkat;
	public String kod;
	public String text;
	public short idx;
	
	public CodeSystemItem(short k,short s,String c,String t,short z) {
		kat = k;
		subkat = s;
		kod = c;
		text = t;
		idx = z;
	}
}
