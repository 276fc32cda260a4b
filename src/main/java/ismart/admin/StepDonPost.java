/*
 * Holds five constructor values unchanged: a database name, two id strings, Blgr and an HLA string
 * table kept by reference.
 */
package ismart.admin;

import java.util.Hashtable;

class StepDonPost {
	
	String mDB;
	String idStr;
	String Blgr;
	String recId;
	Hashtable<String,String> mHLA;

	public StepDonPost(String db, String dId, String rId, String dBlgr, Hashtable<String,String> hla) {
		mDB=db;
		idStr=dId;
		recId=rId;
		Blgr=dBlgr;
		mHLA=hla;
	}

}
