/*
 * Parses a privilege string into four-letter codes per area and answers select, insert, update and
 * delete checks from them. Until setPrivileges fills hash, every check returns false unless
 * isMaster is set.
 */
package obderio;

import java.util.Hashtable;

public class Privileges {
	public enum PRIVILEGES {PRIV_CD, PRIV_LD,PRIV_NJURTX,PRIV_VL, PRIV_NTXUTRED };
	public static int MAYSELECT=1,MAYINSERT=2,MAYUPDATE=4,MAYDELETE=8;
	public String privstr;
	Hashtable<PRIVILEGES,String> hash=new Hashtable<>();
	public static boolean isMaster = false;
	
	public void setPrivileges(String s) { 
		privstr = s;
		makeHash();
	}
	
	public void setMaster(boolean flag) { isMaster = flag; }
	
	@Override
	public String toString() { return privstr; }
	
	private void makeHash() {
		for (PRIVILEGES p: PRIVILEGES.values())
			hash.put(p,extractPrivs(p));
	}
	
	private String extractPrivs(PRIVILEGES priv) {
	
		String tstr="";
		if (priv==PRIVILEGES.PRIV_CD)
			tstr="cdn:";
		else if (priv==PRIVILEGES.PRIV_LD)
			tstr="ldu:";
		else if (priv==PRIVILEGES.PRIV_NJURTX)
			tstr="njf:";
		else if (priv==PRIVILEGES.PRIV_VL)
			tstr="njv:";
		else if (priv==PRIVILEGES.PRIV_NTXUTRED)
			tstr="nju:";
		else
			return "NNNN";
		// The four characters after the tag are the codes, so "cdn:JJNN" gives PRIV_CD the code
		// "JJNN". A missing tag yields "NNNN".
		int x=privstr.indexOf(tstr);
		return x==-1 ? "NNNN" : privstr.substring(x+4,x+8);
	}
	
	private boolean mayDo(PRIVILEGES priv, int pos) {
		if (isMaster)
			return true;
		if (!hash.containsKey(priv))
			return false;
		String p=hash.get(priv);
		
		// Positions 0 to 3 mean select, insert, update and delete, and 'J' or 'Y' grants, so
		// "JJNN" allows select and insert. isMaster is static, so setMaster affects every
		// instance.
		return p.length() > pos && p.charAt(pos) == 'J'
				|| p.charAt(pos) == 'Y';
	}
			 
	public boolean maySelect(PRIVILEGES priv) { return mayDo(priv,0); }
	public boolean mayInsert(PRIVILEGES priv) { return mayDo(priv,1); }
	public boolean mayUpdate(PRIVILEGES priv) { return mayDo(priv,2); }
	public boolean mayDelete(PRIVILEGES priv) { return mayDo(priv,3); }
	
}
