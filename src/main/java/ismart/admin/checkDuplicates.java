/*
 * A thread that loads every row of the panel's current table and lists rows that agree on the
 * table's identifier columns. It reads mCurDB, mCurTable and rCols from DbEnhetPanel. It disables
 * the check button while running and re-enables it when it finishes or when the query or
 * identifier check fails. Each row is compared with every later row, and matches are added to the
 * panel's table with a uid check so that no row appears twice.
 */
package ismart.admin;

import ismart.app.App;

import javax.swing.table.DefaultTableModel;

import obderio.db;
import obderio.gui;

class checkDuplicates extends Thread {
		
	DbEnhetPanel mPar;
	int noCols=-1;
	int uidNo;
	db _data;
	
	public checkDuplicates(DbEnhetPanel par) {
		super();
		mPar=par;
	}
	

	@Override
	public void run() {
		
		DefaultTableModel dtm = (DefaultTableModel) mPar.mDataTable.getModel();
		dtm.setRowCount(0);
		mPar.mProbar.setValue(0);
		mPar.mCheckDupl.setEnabled(false);
		
		String s = "select * from "+mPar.mCurDB+".dbo."+mPar.mCurTable; 
		s=App.sendDatabase(s);
		if (db.ERROR(s,true,s)) {mPar.mCheckDupl.setEnabled(true); return;}
		_data = new db(s);
		_data.setDatabase(mPar.mCurDB);
		_data.setTable(mPar.mCurTable, mPar.rCols);
		DbEnhetPanel.setIdentifiers(_data);
		
		uidNo=-1;
		// Finds the column whose rCols entry has "uid" in its fourth field; that index is used in
		// both the data and the JTable.
		for (int i=0; i<mPar.rCols.countRows(); i++) if (mPar.rCols.getField(i, 3).equals("uid")) {uidNo=i;break;}
		
		int x[] = _data.getIdentifiersInt();
		// A first identifier of -1 means none are configured.
		if (x==null || x[0]==-1) {db.message("Identifiers not set"); mPar.mCheckDupl.setEnabled(true); return;}
		int noIdentifiers=x.length;

		String s1[]= new String[noIdentifiers];
		String s2[]= new String[noIdentifiers];
		
		mPar.setTableColnames();
		noCols=_data.countFields(0);

		// cc is 1.5 times the row count, so the progress formula works out to about
		// 100*(i+1)/rows; with 200 rows, i=199 gives 100*200*15/3000 = 100.
		int cc=(_data.countRows()*15/10);
		boolean b, hasFound=false;
		for (int i=0; i<_data.countRows()-1; i++) {
			
			for (int k=0; k<noIdentifiers; k++) s1[k]=_data.getField(i,x[k]);
			hasFound=false;
			for (int j=i+1; j<_data.countRows(); j++) {

				for (int k=0; k<noIdentifiers; k++) s2[k]=_data.getField(j,x[k]);
				b = s1[0].equals(s2[0]);
				// At most the first three identifiers are compared, even when more are loaded.
				if (b && noIdentifiers>1) b = s1[1].equals(s2[1]);
				if (b && noIdentifiers>2) b = s1[2].equals(s2[2]);
				
				if (b)	{
					// Row i is added only before its first match in this pass, and showTableRow
					// also skips uids already listed.
					if (!hasFound) {showTableRow(i); }
					showTableRow(j);
					gui.adjustJTableColumnWidth(mPar.mDataTable, 10, false);
					hasFound=true;
				}

			}
                       
			mPar.mProbar.setValue(100*(i+1)*15/(cc*10));
			
		}
		mPar.mProbar.setValue(0);
		mPar.mCheckDupl.setEnabled(true);
	}

	/**
	 * Adds row i unless its uid already appears in the table's uid column, checked by a linear
	 * scan.
	 */
	private void showTableRow(int i) {
		
		String curUid=_data.getField(i, uidNo);
		for (int f=0; f<mPar.mDataTable.getRowCount(); f++) if (curUid.equals(mPar.mDataTable.getValueAt(f, uidNo))) return;
		
		Object[] datarad=new Object[noCols];
		for (int h=0; h<noCols; h++) datarad[h]=new String(_data.getField(i,h));
		DefaultTableModel dtm = (DefaultTableModel) mPar.mDataTable.getModel();
		dtm.addRow(datarad);

	}
	
}
