/*
 * Holds one imported kreatinin value with its id, date, source file name and txno as strings.
 */
package ismart.admin;

/**
 * Container class used for kreatinin import.
 *
 */
class KreaPost {
	String idStr,datStr,kreaStr,fStr,txno;
	
	public KreaPost(String id,String dat,String value,String fname,String no) {
		idStr = id; datStr = dat; kreaStr = value; fStr = fname; txno = no;
	}
	
}
