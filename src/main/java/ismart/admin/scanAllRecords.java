/*
 * A thread that walks every smart_tx row and finds the latest date for that id and txno in
 * smart_fu_lab and smart_fu_is. When either date is later than the row's lastFU, it calls
 * NjurTxPanel.update_fTime. The optional progress bar shows the scan's progress, and a failed
 * first query ends the scan.
 */
package ismart.admin;

import ismart.app.App;
import ismart.nrecip.NjurTxPanel;

import javax.swing.JProgressBar;

import obdeRio.rasDB;

import obderio.db;

class scanAllRecords extends Thread {
		
	JProgressBar bar;
	int mAction; 

	public scanAllRecords(int action, JProgressBar b) {
		mAction=action;
		bar=b;
	}

	public void run() {
	
		if (bar!=null) bar.setString("Scanning all records");
		// Style 112 formats lastFU as yyyymmdd text for db.dateToInt.
		String s = "select id,txno,convert(char(8),lastFU,112) from ";
		s+=App.getDB()+".dbo.smart_tx";
		s=App.sendDatabase(s);
		if (db.ERROR(s,true," retrieving all records")) return;

		rasDB rDb = new rasDB(s);
		int tot = rDb.countRows();
		for (int i=0; i<tot; i++) {
			
			// Progress ends at 250 on the last row; for example, with tot=500, row 249 gives 125.
			if (bar!=null) bar.setValue(250*(i+1)/tot);
			
			String idstr 	= rDb.getField(i, 0);
			String txnostr 	= rDb.getField(i, 1);
			int lastFu		= db.dateToInt(rDb.getField(i, 2).trim());
			
			
			s = "SQLLIST";
			String s1 = "select max(date) from "+App.getDB()+".dbo.smart_fu_lab "; 
			s1+= "where id="+idstr+" and txno="+txnostr;
			// Both queries go in one SQLLIST request, each framed by characters 1 and 2, and the
			// answers are read back by index 0 and 1.
			s+=(char)1+s1+(char)2;

			s1 = "select max(date) from "+App.getDB()+".dbo.smart_fu_is "; 
			s1+= "where id="+idstr+" and txno="+txnostr;
			s+=(char)1+s1+(char)2;

			s=App.sendDatabase(s);
			int maxFup 	= db.dateToInt(db.extractSqlAnswer(s, 0).trim());
			int maxIs 	= db.dateToInt(db.extractSqlAnswer(s, 1).trim());
			
			// The later of the two follow-up dates is the one compared with lastFU.
			if (maxIs>maxFup) maxFup=maxIs;
			
			if (maxFup>lastFu) NjurTxPanel.update_fTime(idstr,txnostr);
			
		}
		if (bar!=null) bar.setValue(0);
		if (bar!=null) bar.setString("");
		
	}
	
	


}
