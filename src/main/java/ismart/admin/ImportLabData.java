package ismart.admin;

import ismart.app.App;
import ismart.nrecip.NjTxFupLabDialog;
import ismart.nrecip.NjurTxPanel;

import java.awt.FileDialog;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

import obdeRio.TextInputDialog;
import obdeRio.rasDB;

import obderio.db;

/**
 * Imports lab data files into the database.
 */
public class ImportLabData extends Thread {
	
	String s;
	String fname;
	String _errorstr;
	int mode;
	JProgressBar bar;
	ProcessFtpFiles pThread;
	static String curDB;
	
	/**
	 * Constructor.
	 * @param d String data
	 * @param m int mode (1/2 = kemres file format)
	 * @param fn String fname
	 * @param b JProgressBar
	 * @param pT ProcessFtpFiles caller thread
	 */
	public ImportLabData(String d,int m,String fn,JProgressBar b,ProcessFtpFiles pT) {
		s = d;
		mode = m;
		fname = fn;
		bar = b;
		pThread = pT;
		curDB = App.getDB();
	}
	
	/**
	 * Import new lab data from textfiles.
	 */
	public void run() {
		if (bar != null) { bar.setString(fname); }
		int slen = s.length();
		String ps,_s;
		_errorstr = "";
		String _f = fname;
		int _z = _f.lastIndexOf(File.separatorChar);
		if (_z > 0) _f = _f.substring(_z+1);
		_s = db.maskTabReturn(s);
		ps = "insert into "+App.getDB()+".dbo.labimport ";
		ps += "(fnamn,labdata,tstamp) values ('"+sqlText(_f)+"','"+sqlText(_s)+"',(select getdate()))";
		ps = App.sendDatabase(ps);
		boolean archived = !db.ERROR(ps,true," archiving "+_f);

		if (slen > 0) {
			int no,cc,pos1,pos2,z,z1,z2;
			String rstart,post,pnrStr,datStr,typStr,valStr;
			
			rstart = "\nRE";
			pos1 = 0; no = 0;
			while(true) {
				pos2 = s.indexOf(rstart,pos1);
				if (pos2 == -1) pos2 = slen-1;
				post = s.substring(pos1,pos2).trim();
				if (post.length() < 85) {
					if (pos2 == slen - 1) break;
					pos1 = pos2 + 1;
					continue;
				}
				if (mode == 2) {
					pnrStr = post.substring(2,14);
				} else {
					if ((post.charAt(2) == '9') || (post.charAt(2) == '8')) pnrStr = "1";
					else pnrStr = "2";
					pnrStr = pnrStr + post.substring(2,13);
				}
				cc = (mode == 2 ? 49 : 48);
				datStr = "20"+post.substring(cc,cc+6);
				cc += 10;
				z = (mode == 2 ? 10 : 4);
				typStr = post.substring(cc,cc+z).trim();
				valStr = "";
				cc = (mode == 2 ? 89 : 82);
				if (typStr.equals("0046")) {
					z1 = post.indexOf("GFR p",cc);
					if (z1 >= 0) {
						valStr = post.substring(z1+7,z1+11);
						z1 = valStr.indexOf(32);
						if (z1 != -1) valStr = valStr.substring(0,z1);
					}
				} else {
					if ((mode == 1) && typStr.equals("0403")) { /* extract digits following "CO" */
						z1 = post.indexOf("CO",cc);
						if (z1 == -1) {
							if (pos2 == slen - 1) break;
							pos1 = pos2 + 1;
							continue;
						}
						z1 += 2;
						z2 = z1;
						while((z2 < post.length()) && (post.charAt(z2) >= '0') && (post.charAt(z2) <= '9')) z2++; 
						if (z1 == z2) valStr = "";
						else valStr = post.substring(z1,Math.min(z2+1,post.length()));
					} else {
						valStr = post.substring(Math.min(cc,post.length()),Math.min(cc+5,post.length()));
					}
				}
				valStr = rasDB.removeNonNumbersKeepKommaToPunkt(valStr).trim();
				if (updateLabPost(pnrStr,datStr,typStr,valStr,mode)) no++;
				if (no < 0) no = 0;
				if (pos2 == slen - 1) break;
				pos1 = pos2 + 1;
				if (bar != null) { bar.setValue(250*pos1/slen); }
			}
		}
		
		if (bar != null) { bar.setValue(0); }
		if (bar != null) { bar.setString(""); }
		if (_errorstr.length() > 0)	rasDB.message(_errorstr);
		if (archived) App.zeroDeleteFile(fname);
		if (pThread != null) pThread.unblock();
	}
	
	/**
	 * Update lab values.
	 * @param pnrStr String pnr
	 * @param datStr String date
	 * @param typStr String type
	 * @param valStr String value
	 * @param mode int mode
	 * @return boolean success
	 */
	private boolean updateLabPost(String pnrStr,String datStr,String typStr,String valStr, int mode) {
		if ((typStr.length() == 0) || typStr.equals("SWE05327") || typStr.equals("SKA06623") || typStr.equals("NPU28293") ||
			typStr.equals("0369")) { return false; }
		
		String s = "select uid from PU.dbo.unique_id where birthdate='";
		s += sqlText(pnrStr.substring(0,8))+"' and code1='"+sqlText(pnrStr.substring(8,12));
		s += "' and mode=1";
		String idstr = App.sendDatabase(s);
		if (db.ERROR(idstr,true," retrieving uid")) return false;
		idstr = rasDB.removeNonNumbers(idstr);
		if (idstr.length() == 0) {
			return false;
		}
		
		// following selects the latest txno
		s = "select convert(char(8),txDate,112),convert(char(8),lossDate,112),";
		s += "txno,convert(char(8),lastFU,112) from ";
		s += App.getDB()+".dbo.smart_tx where id="+idstr+" and txno=(";
		s += "select max(txno) from "+App.getDB()+".dbo.smart_tx where id=";
		s += idstr+")";
		
		String ps = App.sendDatabase(s);
		if (db.ERROR(ps,true," retrieving tx dates")) return false;
		if (db.EMPTY(ps)) return false;
		rasDB db1 = new rasDB(ps);
		String txDate = db1.getField(0,0);
		String lossDate = db1.getField(0,1);
		String txnoStr = db1.getField(0,2);
		String lastFU = db1.getField(0,3);
		if ((txDate.length() == 0) || (txnoStr.length() == 0)) return false;
		int d1 = db.dateToInt(txDate);
		int d2 = db.dateToInt(lossDate);
		int d3 = db.dateToInt(datStr);
		int d4 = db.dateToInt(lastFU);
		if (d3 < d1) return false;
		if ((d2 >= d1) && (d3 > d2)) return false;
		String datSql = sqlText(datStr);
		String selStr = " where id="+idstr+" and txno="+txnoStr+" and date='"+datSql+"'";
		s = "SQLLIST\u0001if not exists (select id from "+App.getDB();
		s += ".dbo.smart_fu_lab"+selStr+") insert into "+App.getDB();
		s += ".dbo.smart_fu_lab (id,txno,date) values ("+idstr+",";
		s += txnoStr+",'"+datSql+"')"+'\u0002'+'\u0001';
		s += "select mask from "+App.getDB()+".dbo.smart_fu_lab";
		s += selStr+'\u0002';
		ps = db.extractSqlAnswer(App.sendDatabase(s),1);
		if (db.ERROR(ps,true," retrieving mask "+idstr+" "+txnoStr+" "+datStr)) return false;
		ps = rasDB.removeNonNumbers(ps);
		int mask = (ps.length() == 0 ? 0 : Integer.parseInt(ps));
		
		boolean upKrea = false;
		s = "update "+App.getDB()+".dbo.smart_fu_lab set ";
		if (       typStr.equals("NPU04998") /*krea*/
				|| typStr.equals("0417")
				|| typStr.equals("0321")
				|| typStr.equals("1417")
				|| typStr.equals("0298")) {
			s += "krea="+valStr;
			mask |= 1;
			upKrea = true;
		} else if (typStr.equals("SWE05328") /*GFR*/
				|| typStr.equals("0403")
				|| typStr.equals("0950")
				|| typStr.equals("0954")
				|| typStr.equals("NPU28294")) {
			s += "GFR="+valStr;
			mask |= 0x10;
		} else if (typStr.equals("0046") /*eGFR*/
				|| typStr.equals("3546")
				|| typStr.equals("1120")
				|| typStr.equals("0296"))  {
			s += "eGFR="+valStr;
			mask |= 0x2;
		} else if (typStr.equals("NPU19725") /*cya*/
				|| typStr.equals("0358")
				|| typStr.equals("0474")) {
			s += "konc_cya="+valStr;
			mask |= 0x04;
		} else if (typStr.equals("NPU19912") /*tacro*/
				|| typStr.equals("0158")
				|| typStr.equals("0723")) {
			s += "konc_tacro="+valStr;
			mask |= 0x08;
		} else if (typStr.equals("NPU21707")) { /*everolimus*/
			s += "konc_ever="+valStr;
			mask |= 0x100;
			
		} else {
			JOptionPane.showMessageDialog(App.mApp,"Unknown analysis: "+typStr);
			return false;
		}
		
		s += ", anv='labimport', mask="+mask+selStr;
		ps = App.sendDatabase(s);
		if (db.ERROR(ps,false,"")) {
			_errorstr += s + '\r';
		} else {
			if (upKrea) {
				NjTxFupLabDialog.updateKreaRegr(idstr,txnoStr,txDate);
				if (d3 > d4) NjurTxPanel.update_fTime(idstr,txnoStr);
			}
		}
		return true;
	}
	
	/**
	 * Doubles single quotes so the value can be placed in a quoted SQL string.
	 * @param v String value
	 * @return String quoted value
	 */
	private static String sqlText(String v) {
		return (v == null ? "" : v.replace("'","''"));
	}
	
	/**
	 * Imports one file.
	 * Lets the user select a file if no name is given.
	 * @param fname String initial name
	 * @param bar JProgressBar
	 */
	public static void importLabData(String fname,JProgressBar bar) {
		String dirname;
		
		dirname = System.getProperty("user.home")+File.separatorChar+"ismart_ftp_files";
		String fpath;
		if ((fname == null) || (fname.length() == 0)) {
			FileDialog dDial = new FileDialog(App.mApp);
			dDial.setDirectory(dirname);
			dDial.setVisible(true);
			fname = dDial.getFile();
			if (fname == null)
				return;
			fpath = dDial.getDirectory()+fname;
		} else {
			fpath = dirname+File.separatorChar+fname;
		}
    	byte b[] = null;
    	try {
    		RandomAccessFile f = new RandomAccessFile(fpath, "r");
    		b = new byte[(int)f.length()];
    		f.readFully(b);
    		f.close();
    	} catch (IOException e) {
    		db.message(e.toString());
    		return;
    	}

    	if (fname.startsWith("lims2trans") || fname.startsWith("lims3trans")) {
    		ImportLIMS.ImportOneLIMSFile(new String(b),fpath,ImportExportPanel.mFtpFileTree);			
		} else if (fname.toUpperCase().startsWith("KEMRES")) {
    		ImportLabData imp;
			imp = new ImportLabData(new String(b),fname.substring(6,10).equals("LUND") ? 2 : 1,fpath,bar,null);
			imp.start();
		} else if (fname.toUpperCase().startsWith("KEMEKO")) {
    		App.zeroDeleteFile(fpath);
    	}
	}
	
	/**
	 * Reconstructs files from the labimport table.
	 * @param fname String fname
	 * @return boolean success
	 */
	public static boolean reconstruct(String fname) {
		if (ImportLIMS.isbusy) {
			db.message("Import pågår - vänta tills den är klar!");
			return false;
		}
		String s;
		if ((fname == null) || (fname.length() == 0)) {
			TextInputDialog dP = new TextInputDialog("fnamn like '%%'",null,200,100,13);
			fname = dP.getData();
			if (fname.equals("CLOSE")) return false;
		} else {
			int j = fname.indexOf('.');
			if (j != -1) fname = fname.substring(0,j);
			s = "fnamn like '%";
			s += sqlText(fname);
			s += "%'";
			fname = s;
		}
		
		String dbStr = App.getDB();
		if (dbStr.equals("PU") || dbStr.equals("AD")) dbStr = "MA";
		s = "select fnamn,labdata from ";
		s += dbStr+".dbo.labimport where ";
		s += fname;
		s = App.sendDatabase(s);
		db dB = new db(s);
		for (int i=0; i < dB.countRows(); i++) {
			String fNamn = dB.getField(i,0);
			String fData = dB.getField(i,1);
			fData = db.demaskTabReturn(fData);
			fData = db.restoreMacString(fData);
			if (fNamn.equals("tplist"))
				fNamn = "tplist";
    		/* following for local fileviewing */
    		s = ImportExportPanel.SftpHomeDir + fNamn;
    		byte b[] = fData.getBytes();
        	try {
        		OutputStream output = new BufferedOutputStream(new FileOutputStream(s));
        		output.write(b);
        		output.close();
        	} catch (IOException e) {
        		db.message(e.toString());
        	}
		}
		return true;
	}
	
	/**
	 * Construct a new lims import file from an archived one.
	 */
	public static void cleanup() {
		db dat;
		String s,ps,fname,fData,idStr;
		int i,cc;
		Hashtable<String,String> pnrHash = CheckKreatinin.makePnrHash();
		
		fname = "lims3trans-1265";
		s = "select uid from MA.dbo.labimport where fnamn like '"+fname+"%'";
		ps = App.sendDatabase(s);
		ImportExportPanel.addLoggText("uid="+ps+" ["+fname+"]\n");
		
		s = "select labdata from MA.dbo.labimport where uid="+ps;
		fData = App.sendDatabase(s);
		fData = db.demaskTabReturn(fData);
		fData = db.restoreMacString(fData);
		App.makeFile("RK1.txt",fData);
		ImportExportPanel.addLoggText(fData+'\n');
		
		fData = fData.replace(';','\t');
		dat = new db(fData);
		int cols[] = ImportLIMS.getColumns(dat);
		if (cols == null) {
			ImportExportPanel.addLoggText("Felaktigt filformat "+fname+'\n');
			return;
		}
		
		ArrayList<Integer[]> rowhash = new ArrayList<Integer[]>();
		Integer tup[];
		cc = 0;
		int firstrow = -1;
		String pnrStr;
		for (i=1; i < dat.countRows(); i++) {
			pnrStr = dat.getField(i,cols[0]).trim();
			pnrStr = db.removeNonNumbers(pnrStr);
			if (pnrStr.length() == 12) {
				if (firstrow != -1) {
					tup = new Integer[] {firstrow, i - 1};
					rowhash.add(tup);
					firstrow = -1;
				}
				idStr = pnrHash.get(pnrStr);
				if (idStr != null) {
					firstrow = i;
					ImportExportPanel.addLoggText(pnrStr+" : "+idStr+'\n');
					cc++;
				}
			}
		}
		if (firstrow != -1) {
			tup = new Integer[] {firstrow, dat.countRows() - 1};
			rowhash.add(tup);
		}
		ImportExportPanel.addLoggText("Poster: "+String.valueOf(cc)+'\n');
		
		String outstr = "";
		for (i=0; i < rowhash.size(); i++) {
			Integer data[] = rowhash.get(i);
			ImportExportPanel.addLoggText(String.valueOf(data[0])+":"+String.valueOf(data[1])+'\n');
			// add post to outfile
			for (cc=data[0]; cc <= data[1]; cc++) {
				outstr += dat.getRow(cc)+'\n';
			}
		}
		outstr = dat.getRow(0) + outstr;
		outstr = outstr.replace('\t',';');
		App.makeFile("RK2.txt",outstr);
	}
	
}
