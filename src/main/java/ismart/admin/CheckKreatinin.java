/*
 * Runs as a background thread that compares lab values decoded from imported lab files with values
 * already stored in the database, and reports the differences to the import panel's log. run calls
 * the steps in a fixed order. getLabFiles fills filedataHash, makePnrHash builds the lookup to
 * uid, and makeKreaList decodes each file into fileKreaList while lowering minDate. getSmartDBdata
 * then loads tx periods and stored values dated from minDate on, and evaluate1 matches each file
 * record. The order matters: decoding needs pnrHash, and the stored-value query uses the minDate
 * set during decoding.
 */
package ismart.admin;

import static ismart.admin.ImportExportPanel.addLoggText;
import static ismart.admin.ImportExportPanel.clearLoggText;

import ismart.app.App;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;

import javax.swing.DefaultListModel;

import obderio.date;
import obderio.db;

class CheckKreatinin extends Thread {
	public enum MODE {DECLab,LIMS}
	MODE mMode;
    String dbStr;
	
	
	/**
	 * Keyed by birthdate plus code1 with non-digits removed, valued by uid; filled by makePnrHash
	 * and looked up by both decoders.
	 */
	Hashtable <String,String> pnrHash = new Hashtable<String,String>();
	/**
	 * Per id, the tx rows in the query's id,txno order; getTxNo relies on this order by returning
	 * list position plus one.
	 */
	Hashtable <String,ArrayList<TxPost>> txHash = new Hashtable <String,ArrayList<TxPost>>();
	/**
	 * Index in dbKreaList of the first stored row for each id; valid only because that query sorts
	 * by id then date, so each id's rows are contiguous.
	 */
	Hashtable <String,Integer> startposHash = new Hashtable <String,Integer>();
	
	ArrayList <String> fileUidList = new ArrayList<String>();
	Hashtable <String,String> filedataHash =  new Hashtable <String,String>();
	ArrayList <KreaPost> fileKreaList = new ArrayList <KreaPost>();
	ArrayList <KreaPost> dbKreaList = new ArrayList <KreaPost>();
	ArrayList <KreaPost> tocheckList = new ArrayList <KreaPost>();
	ArrayList <KreaPost> nomatchList = new ArrayList <KreaPost>();
	/**
	 * Earliest lab date seen in the decoded files; starts at today in makeKreaList and limits the
	 * stored-value query.
	 */
	int minDate;
	
	public CheckKreatinin(MODE m) {
		mMode = m;
		dbStr = App.getDB();
		// PU and AD both read their tables from the MA schema.
		if (dbStr.equals("PU") || dbStr.equals("AD")) dbStr="MA";
	}
	

	@Override
	public void run() 	{
		getLabFiles();	
		pnrHash = makePnrHash();
		makeKreaList();
		getSmartDBdata();
		evaluate1();

			
		if (ImportExportPanel.mProbarImpExp != null) ImportExportPanel.mProbarImpExp.setValue(0);
		if (ImportExportPanel.mProbarImpExp != null) ImportExportPanel.mProbarImpExp.setString("");
	}
	
		
	
	
	private void getLabFiles() {
		fileUidList.clear();
		filedataHash.clear();
		fileKreaList.clear();
		
		String fS =""; //filter on fnamn in labimport table
		// Mode picks which file names in labimport are checked; rows with skip set are always
		// excluded.
		if (mMode == MODE.DECLab) fS = "(fnamn like 'KEMRES%' or fnamn like 'kemres%' )";
		else if (mMode == MODE.LIMS) fS = "(fnamn like 'lims2trans%' or fnamn like 'lims3trans%') ";
		String s ="select uid from "+dbStr+".dbo.labimport where skip is null and "+fS;

		if (ImportExportPanel.mKvartal.isSelected()) {
			// Subtracting 93 days limits the check to roughly the last quarter.
			int today=date.dateToInt(date.today());
			String kvartal =date.intToDate(today- (31+31+31));
			s +=" and tstamp>'"+date.formatDate(kvartal,1)+"'"; 
		}
		
		s = App.sendDatabase(s);
		if (db.gotERROR(s)) {
			return;
		}
		String [] rows = db.splitInRows(s);
		for (int i=0;i<rows.length;i++) {
			fileUidList.add(rows[i]);
		}
		clearLoggText();
		addLoggText("Antal filer som skall hämtas "+ fileUidList.size());
		
		// Contents are fetched in batches of at most 10 uids joined by "or". For 23 files the
		// batches are 10, 10 and 3, and the progress bar reads 108, 217 and 250.
		int z = fileUidList.size();
		int tot = z,cc=0;
		while (z >0) {
			s ="select fnamn,labdata from "+dbStr+".dbo.labimport where ";
			int x = z > 10 ? 10 : z ;
			z -= x;
			for (int i=0;i<x;i++) {
				// remove(0) consumes fileUidList, so the list is empty after the loop.
				s +="uid="+fileUidList.remove(0);
				if (i<x-1) s +=" or ";
			}

			s = App.sendDatabase(s);
			if (db.gotERROR(s)) {
				return;
			}
			rows = db.splitInRows(s);
			for (int i=0;i<rows.length;i++) {
				String [] cols = db.splitRow(rows[i]);
				// Keyed by file name, so a later row with the same fnamn replaces an earlier one.
				filedataHash.put(cols[0], cols[1]);
			}
			cc += x;
			if (ImportExportPanel.mProbarImpExp != null) ImportExportPanel.mProbarImpExp.setValue((250*cc)/tot);
		}
		
		addLoggText(""+tot+" filer hämtades ");
	}
	

	public static Hashtable <String,String> makePnrHash() {
		Hashtable <String,String> pnrHash = new Hashtable <String,String>();
		// Always reads the PU schema, whatever dbStr is.
		String s = "select uid,birthdate,code1 from PU.dbo.unique_id where mode=1";
		s = App.sendDatabase(s);

		if (db.gotERROR(s)) {
			// On a query error the caller receives null instead of a map.
			return null; 
		}
		String[] rows = db.splitInRows(s);
		for (int i = 0; i < rows.length; i++) {
			String[] cols = db.splitRow(rows[i]);
			{
			String pnr=cols[1]+cols[2];
			pnrHash.put(db.removeNonNumbers(pnr),cols[0]);
			}
		}
		addLoggText("Unika id n="+pnrHash.size());
		return (pnrHash);
	}

	
	private void getSmartDBdata() {
		txHash.clear();
		String s ="select id,txno,txDate,lossDate from "+dbStr+".dbo.smart_tx order by id,txno";
		s = App.sendDatabase(s);
		if (db.gotERROR(s)) return;
		String [] rows = db.splitInRows(s);
		for (int i=0;i<rows.length;i++) {
			String [] post = db.splitRow(rows[i]);
			String idstr=post[0];
			// Rows with missing trailing columns get empty dates.
			String txdate = post.length > 2 ? post[2] : "";
			String lossdate = post.length > 3 ? post[3] : "";
			TxPost data = new TxPost(idstr,post[1],txdate,lossdate) ; 
			ArrayList <TxPost> txs = new ArrayList <TxPost>();
			if (txHash.containsKey(idstr)) {
				txs=txHash.get(idstr);
				txs.add(data);
			}
			else {
				txs = new ArrayList <TxPost>();
				txs.add(data);
				txHash.put(idstr,txs);
			}
		}
		
		startposHash.clear();
		dbKreaList.clear();
		
		// The date filter keeps only values at or after the earliest file date, so the comparison
		// set stays small.
		s ="select id,txno,date,krea from "+dbStr+".dbo.smart_fu_lab where date>='"+date.intToDate(minDate)+"' order by id,date";
		s = App.sendDatabase(s);
		if (db.gotERROR(s)) return;
		String lastIdStr = "";
		rows = db.splitInRows(s);
		for (int i=0;i<rows.length;i++) {
			String [] post = db.splitRow(rows[i]);
			String idStr =post[0];
			dbKreaList.add(new KreaPost(idStr,db.removeNonNumbers(post[2]),post[3],"",post[1]));
			if (!idStr.equals(lastIdStr)) {
				// i equals the dbKreaList index because every row adds exactly one entry.
				startposHash.put(idStr, i);
				lastIdStr = idStr;
			}
		}
		
		
		addLoggText(""+rows.length+" sparade krea-värden att jämföra med");		
		addLoggText(""+startposHash.size()+" unika id med krea-värden\n");
		
		
		if (ImportExportPanel.mDetailed.isSelected()) {
			KreaPost post = null;
  			for (int i=0;i<dbKreaList.size();i++) {
				post =dbKreaList.get(i);
			}
		}
	}


	private void makeKreaList() {
		fileKreaList.clear();
		Set<String> keys =filedataHash.keySet();
		Iterator <String> itr = keys.iterator();
		minDate = date.dateToInt(date.today());

		while (itr.hasNext()) {
			String fName = itr.next();
			// Names shorter than 10 characters are skipped; decodeDECLabData reads characters 6 to
			// 9 and would fail on them.
			if (fName.length() < 10) continue;
			String fData = filedataHash.get(fName);
			fData  = db.demaskTabReturn(fData);
			fData = db.restoreMacString(fData);
			
			if (ImportExportPanel.mProbarImpExp != null) ImportExportPanel.mProbarImpExp.setString(fName);
			
			if (mMode == MODE.DECLab) 
				decodeDECLabData(fName, fData);
			else if  (mMode == MODE.LIMS) 
				decodeLIMSData(fName, fData);
			
		}

		
		addLoggText( fileKreaList.size()+" kreatininposter hittades. Min datum "+date.intToDate(minDate));
		
		if (ImportExportPanel.mDetailed.isSelected()) {
  			for (int i=0;i<fileKreaList.size();i++) {
				KreaPost post =fileKreaList.get(i);
			}
		}
		
	}
	

	private void decodeDECLabData(String fName,String fData) {
		int mode=1;
		// The file variant is chosen from the name. Characters 6–8 equal to "_KR" give mode 3, as
		// in "KEMRES_KR...". Otherwise characters 6–9 equal to "LUND" give mode 2, as in
		// "KEMRESLUND...", and any other name gives mode 1.
		if (fName.substring(6,9).equals("_KR")) mode=3;
		else if (fName.substring(6,10).equals("LUND")) mode=2;
		
		db radDB = new db(fData);
		for (int j=0;j<radDB.countRows();j++) {
			String rad = radDB.getField(j, 0);
			// Only lines starting with "RE" carry results; the fields below sit at fixed character
			// offsets that differ for mode 2.
			if (!rad.startsWith("RE")) continue;
			String pnrStr = "";
			// Mode 2 lines hold 12 characters after "RE". The other modes hold 11, and a leading
			// '2' or '1' is added depending on whether the first is '0', so every key has 12
			// characters like the pnrHash keys.
			if (mode==2) {
				pnrStr=rad.substring(2, 2+12);
			}
			else {
				pnrStr=rad.substring(2, 2+11);
				if (pnrStr.charAt(0)=='0') pnrStr = '2'+pnrStr;
				else pnrStr = '1'+pnrStr;
			} 
			
			
			String idStr = pnrHash.get(pnrStr);
			if (idStr != null) {
				// The six-digit date starts at column 49 in mode 2 and 48 otherwise, and "20" is
				// prefixed to it. The type code starts 10 columns later and is 10 or 4 wide.
				int cc = mode==2 ? 49 : 48;
				String datStr ="20"+rad.substring(cc, cc+6);
				int _d = date.dateToInt(datStr);
				if (_d<minDate) minDate = _d;
				cc += 10;
				int z=mode==2 ? 10: 4;
				String typStr = rad.substring(cc, cc + z).trim(); 
				// Only these type codes produce a record; the five-character value is then read at
				// column 89 in mode 2 or 82 otherwise.
				if (typStr.equals("NPU04998") || typStr.equals("1417")  || typStr.equals("0417") || typStr.equals("0321") || typStr.equals("0298")   ) {
					cc = mode==2 ? 89 : 82;
					String valStr =rad.substring(cc, cc+5);
					valStr = db.removeNonNumbersKeepKommaToPunkt(valStr).trim();
					if (valStr.length()!=0) {
						fileKreaList.add(new KreaPost(idStr,db.removeNonNumbers(datStr),valStr,fName,""));							

					}
				}

			}

		}
		 
	}
	
	
	private void decodeLIMSData(String fName,String fData) {
		// Semicolons become tabs so the row and column splitting used elsewhere applies; the first
		// row is the header used to locate the columns.
		String s= fData.replace(';', '\t');
		String [] rows = db.splitInRows(s);
		
		int [] cols = ImportLIMS.getColumns(rows[0]);
		if (cols == null) {
			addLoggText("Felaktigt filformat "+ fName );
			return;
		}
		
		for (int i=1;i<rows.length;i++) {
			String [] datacols = db.splitRow(rows[i]);
			String pnrStr = db.removeNonNumbers(datacols[cols[0]].trim());
			// Only ids of exactly 12 digits can match pnrHash keys.
			if (pnrStr.length() != 12) continue;
			String idStr = pnrHash.get(pnrStr);
			if (idStr != null) {
				String datStr = db.removeNonNumbers(datacols[cols[1]].trim());
				if (datStr.length() < 8) continue;
				// Only the first 8 digits are kept as the date, dropping any time part.
				datStr = datStr.substring(0,8);
				int _d = date.dateToInt(datStr);
				if (_d<minDate) minDate = _d;
				String typStr = datacols[cols[2]].trim(); 
				if (typStr.equals("NPU04998") ) {
					String valStr =datacols[cols[3]].trim();
					valStr = db.removeNonNumbersKeepKommaToPunkt(valStr);
					if (valStr.length()!=0) {
						fileKreaList.add(new KreaPost(idStr,db.removeNonNumbers(datStr),valStr,fName,""));				
					}
				}

			}

		}
		 
	}


	/**
	 * For each file record, finds its tx number, then scans the id's stored rows from startposHash
	 * until the id changes. A same-date row with an identical value string counts as exact.
	 * Otherwise both values are parsed, and a ratio file/stored within 0.95–1.05 counts as near;
	 * for example, 1.02 against 1.00 gives 1.02, which is near. Rows outside the range keep the
	 * scan going.
	 */
	private void evaluate1() {

		tocheckList.clear();
		nomatchList.clear();

		KreaPost filePost,dbPost;
		
		
		int cOK=0,cMismatch=0,cMissing=0;
		
		for (int i=0;i<fileKreaList.size();i++) {
			filePost = fileKreaList.get(i);
			dbPost = null;
			
			filePost.txno=getTxNo(filePost);
			// Records whose date lies in no tx period of the id are not counted at all.
			if (filePost.txno==null) continue;
			
			Integer pos1 = startposHash.get(filePost.idStr);
			if (pos1 == null)  continue;
			
			boolean foundDate=false;
			boolean kreaExact = false;
			boolean kreaNear = false;
			
			while (pos1 < dbKreaList.size()) {
				KreaPost kreaPost = dbKreaList.get(pos1);
				if (!filePost.idStr.equals(kreaPost.idStr)) break;
				if (!filePost.datStr.equals(kreaPost.datStr)) {
					pos1++;
					continue;
				}
				foundDate = true;
				dbPost = kreaPost;
				if (filePost.kreaStr.equals(dbPost.kreaStr)) {
					kreaExact = true;
					break;
				}
				else if (filePost.kreaStr.length()>0 && dbPost.kreaStr.length()>0) {
					float krea1 = Float.parseFloat(filePost.kreaStr);
					float krea2 = Float.parseFloat(dbPost.kreaStr);
					float kvot = krea1/krea2;
					if (kvot < 0.95 || kvot > 1.05) {
						pos1++;
						continue;
					}
					kreaNear = true;
					break;
				}
				
				pos1++;
			}
			
			// dbPost is the last same-date row examined, so the tx warning also fires when no row
			// shares the date.
			if (dbPost == null || !filePost.txno.equals(dbPost.txno)) {
				addLoggText("Kontrollera id:"+filePost.idStr+" datum:"+filePost.datStr+"krea:"+filePost.kreaStr+" som kan hamnat i fel tx-nr.\n");
			}
				
			// Near matches fall into the mismatch count, but they keep the file off the missed
			// list below.
			if (kreaExact) ++cOK;
			else if (foundDate) {
				++cMismatch;
				
			
				addLoggText(filePost.idStr+" "+filePost.datStr+" "+filePost.kreaStr+" "+filePost.fStr);
				addLoggText(dbPost.idStr+" "+dbPost.datStr+" "+dbPost.kreaStr+'\n');
			}
			
			else {
				++cMissing;
				
				addLoggText(filePost.idStr+" "+filePost.datStr+" "+filePost.kreaStr+" "+filePost.fStr);
				addLoggText("match hittades inte\n");
				
			}
			
			if (!kreaExact && !kreaNear) { //no exact value and none within 5%: list the file
				DefaultListModel<String> model = (DefaultListModel)ImportExportPanel.mMissedList.getModel();
				if (!model.contains(filePost.fStr)) model.addElement(filePost.fStr);
			}
				

		}
		addLoggText("Korrekta="+String.valueOf(cOK));
		addLoggText("Labpost finns men värde skiljer="+String.valueOf(cMismatch));
		addLoggText("Labpost saknas="+String.valueOf(cMissing));
	}
	
	/**
	 * Walks the id's periods from last to first and returns the 1-based position of the first one
	 * where txDate ≤ lab date ≤ lossDate, or where the loss date equals RAS_NO_DATE. For two
	 * periods, a lab date after the second txDate with no loss date returns "2". It returns null
	 * when no period contains the date.
	 */
	String getTxNo(KreaPost post) {
		if (!txHash.containsKey(post.idStr)) return null;
		int labdate  = date.dateToInt(post.datStr);
		ArrayList <TxPost> arr = txHash.get(post.idStr); 
		for (int i=arr.size()-1;i>=0;i--) {
			TxPost txpost = arr.get(i);
			int txdate =  date.dateToInt(txpost.txDate);
			int lossdate =  date.dateToInt(txpost.lossDate);
			if (labdate >= txdate && (labdate <= lossdate || lossdate==date.RAS_NO_DATE)) {
				return String.valueOf(i+1); //txno
			}
		}
		return null;
	}

}
