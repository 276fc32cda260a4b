/*
 * Holds the metadata of one stored document. When its parent is an AdPanelBas, it also names the
 * table and counter column to increment. The full constructor copies its arguments and then calls
 * setParentData, which fills counter, ownerdb, tablename and update_cc. updateCounter builds one
 * SQL update from those fields and sends it, and getData asks the parent panel to reload.
 */
package ismart.tx;

import ismart.app.App;
import ismart.coord.AdPanelBas;

import java.util.ArrayList;

import obderio.db;

public class DocRecord {
	public String docUid="";
	public String fPath= "";
	public String fExt= "";
	public String label="";
	public String mDB="";
	public String id="";
	public String examinNo="";
	public String user="";
	public String tablename="";
	public String ownercol="";
	public String ownerdb="";
	public String counter="";	
	public ArrayList<String> hideData = new ArrayList<>();
	public Object par;
	public byte[] fContent;
	public boolean readFromFile=false;
	public boolean refresh=false;
	public boolean maysave=true;
	public boolean maydelete=false;
	public boolean update_cc=false;

	
    public DocRecord() {
	}
    
    public DocRecord(String fp,String idn,String mdb,String ext, String lab,String u,Object p){
    	docUid=fp;
    	id=idn;
    	mDB=mdb;
    	fExt=ext;
    	label=lab;
    	user=u;
    	par=p;
    	setParentData();
    }
    
    public void setParentData() {
    	if (par instanceof AdPanelBas) {
    		counter="doccc";
    		ownerdb="PU";
    		tablename="ddonor_bas";
    		update_cc=true;
    	}
    }
    
    public boolean hasOwnerColumn() {
    	return (tablename.length()!=0 && ownercol.length()!=0);
    }
    
    /**
     * Returns false without touching the database when tablename or counter is empty. Example:
     * ownerdb "PU", tablename "ddonor_bas", counter "doccc", update_cc true and id "7" give
     * "update PU.dbo.ddonor_bas set cc=cc+1,doccc=doccc+1 where id=7;".
     */
    public boolean updateCounter() {
    	if (tablename.length()!=0 && counter.length()!=0) {
    		// An empty ownerdb falls back to the logged-in database, and that value stays stored
    		// in the field for later calls.
    		if (ownerdb.length()==0)
    			ownerdb=App.loginData.db;
    		String sql="update "+ownerdb+".dbo."+tablename+" set ";
    		if (ownercol.length()>0)
    			sql+=ownercol+"="+docUid+",";
    		if (update_cc)
    			sql+="cc=cc+1,";
    		sql+=counter+"="+counter+"+1 where id="+id+";";
    		sql=App.sendDatabase(sql);
    		if (db.gotERROR(sql))
    			return false;
    		return true;
    	}
    	return false;    	
    }
    
    
    public void getData() {
    	if (par instanceof AdPanelBas) {
    		((AdPanelBas)par).getData();
    	}
    }

}
