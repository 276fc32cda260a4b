/*
 * Imports queued HL7 result files for one donor on a background thread. For each uid it reads the
 * file content from the database and skips files whose PID-3 person number does not match the
 * panel's birthdate and code1. It sorts each OBX segment by code into base fields, timed IVA
 * readings, urine-stick values, tox-panel text, or lab and blood-gas rows. Base, IVA, urine and
 * tox data are written to the donor tables per file before that file's row is deleted. Lab and
 * blood-gas rows build up across all files and are merged into flik02 only after the loop,
 * followed by a reload through getData.
 */
package ismart.coord;

import ismart.app.App;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import obdeRio.HL7;
import obdeRio.rasUrinsticka;

import obderio.date;
import obderio.db;

class HandleSFTP extends Thread {
	AdPanelBas mPar;
	/**
	 * Set once in the constructor from the panel; birthdate keeps only digits so it can be
	 * compared with the first eight characters of the person number.
	 */
	String fileUid[], birthdate, code1, idStr;
	
	/**
	 * Keyed by observation time cut to twelve characters; each list holds typ:val:enhet:refvarde
	 * strings. These tables are never cleared, so they collect rows from every matching file in
	 * the run.
	 */
	Hashtable<String, ArrayList<String>> nLabData = new Hashtable<String, ArrayList<String>>();
	Hashtable<String, ArrayList<String>> nBlgasData = new Hashtable<String, ArrayList<String>>();
	
	public HandleSFTP(String data, AdPanelBas p) {
		mPar = p;
		fileUid = data.split("\r"); // varje index innehåller uid om importid
		String tmp = mPar.findData("birthdate");
		birthdate = db.removeNonNumbers(tmp);
		code1 = mPar.findData("code1");
		idStr = mPar.findData("id");
	}

	/**
	 * Cleared at the start of each file; maps a twelve-character time to the IVA readings gathered
	 * for that time.
	 */
	Hashtable<String, IVAimportData> ivaHash = new Hashtable<String, IVAimportData>();
	
	public void run() {
		String s;	    
		
		for (int i=0; i < fileUid.length; i++) {
			ivaHash.clear();
			String basData = "";
			String ustixData = "";
			String ustix_m = "";
			String toxData = "";
			String curTid = "";
			Boolean isBlgasData = false;
			
			s = "select fContent from PU.dbo.wtx_sftpfiles where uid="+fileUid[i]+";";
			s = App.sendDatabase(s);
			
			HL7 mHL7 = new HL7(s);
			// A number shorter than twelve characters is skipped before the substring calls, so
			// those calls cannot go out of range.
			String pnr = mHL7.GetSectionStr("PID",3);
			// hoppa över filer som gäller annan person
			if (pnr.length() < 12 || !birthdate.equals(pnr.substring(0,8)) || !code1.equals(pnr.substring(8,12)))
				continue;
			
			ArrayList<String> sections = mHL7.GetSections();
			
			// A file whose OBR-4 text starts with blodgas sends no rows to nLabData, and its
			// recognised codes go only to nBlgasData.
			String OBRstr = mHL7.GetEntry("OBR", 4, 1);
			if (OBRstr.toLowerCase().startsWith("blodgas"))
				isBlgasData = true;
			
			// Only matching files are flagged; skipped files are neither flagged nor deleted.
			s = "update PU.dbo.wtx_sftpfiles set flag='1', flagchange=(select getdate()) where uid = "+fileUid[i]+";";
			s = App.sendDatabase(s);
			
			for (int j=0;j<sections.size();j++) {
				if (sections.get(j).startsWith("OBX")) {
					String typ = mHL7.GetEntry(sections.get(j), 3, 0);
					String cleartext = mHL7.GetEntry(sections.get(j), 3, 1);
					String val = mHL7.GetEntry(sections.get(j), 5, 0);
					String enhet = mHL7.GetEntry(sections.get(j), 6, 1).replace("\\S\\", "^");
					String refvarde = mHL7.GetEntry(sections.get(j), 7, 0);
					String datetime = mHL7.GetEntry(sections.get(j), 14, 0);
					// curTid ends up holding the last OBX time of the file, and the tox block
					// after the loop stamps every tox entry with it.
					curTid = datetime;
					// bortse från sekunder
					if (curTid.length()>12) curTid=curTid.substring(0,12);
					// A time of the form YYYYMMDDhhmm becomes "YYYY-MM-DD hh:mm Millenium";
					// shorter times are passed through unchanged.
					String dtM = convertDateTime(datetime) + " Millenium";
					
					// The first matching branch wins. A known code whose value fails its validity
					// check falls through to the later branches and ends in the lab/blood-gas
					// lookup.
					if (typ.equals("248334005") && db.integer_isValid(val, 10, -1))
						basData += "langd:"+db.integer_convertStr(val)+";";
					else if (typ.equals("27113001") && db.float_isValid(val, 2.f, -1.f))
						basData += "vikt:"+db.float_convertStr(val)+";";
					else if (typ.equals("NPU28842") && db.integer_isValid(val, -1, -1)) {
						basData += "puri_index:"+db.integer_convertStr(val)+";";
						basData += "AKI_m:"+enhet+" ref: "+refvarde+" ["+typ+"] "+dtM+";";
					}
					else if (typ.equals("TRA00001")) {
						if (val.length()>0) {
							int z = val.indexOf(" ");
							// With val "AB RhD neg", blgr is "AB" and rh is "N". Blgr is cut to
							// two characters, and Rh is written only when "RhD " appears after the
							// start of val.
							String blgr = z>0 ? val.substring(0,z) : val;
							if (blgr.length()>2) blgr = blgr.substring(0,2);
							z = val.indexOf("RhD ");
							if (z>0) {
								String rh = val.substring(z+4);
								if (rh.startsWith("pos")) rh = "P";
								else if (rh.startsWith("neg")) rh = "N";
								else rh = "";
								basData += "Rh:"+rh+";";
							}
							// blgr is appended before blgr_m, so extractValue's first-match search
							// on "blgr" finds the short key.
							basData += "blgr:"+blgr+";";
							basData += "blgr_m:"+val+" "+cleartext+" ["+typ+"] "+dtM+";";
						}
					}
					else if (typ.equals("TRA00003")) {
						if (val.length()>0) 
							basData += "irrAb:"+val+" "+cleartext+" ["+typ+"] "+dtM+";";
					}
					else if (typ.equals("251071003") && db.integer_isValid(val, -1, -1))
						fixIvaData("systol:", db.integer_convertStr(val), curTid, ivaHash, "");
					else if (typ.equals("251073000") && db.integer_isValid(val, -1, -1))
						fixIvaData("diastol:", db.integer_convertStr(val), curTid, ivaHash, "");
					else if (typ.equals("251075007") && db.integer_isValid(val, -1, -1))
						fixIvaData("map:", db.integer_convertStr(val), curTid, ivaHash, "");
					else if (typ.equals("364075005") && db.integer_isValid(val, -1, -1))
						fixIvaData("puls:", db.integer_convertStr(val), curTid, ivaHash, "");
					// temperaturen har 4 prio defs
					else if (typ.equals("276885007") && db.float_isValid(val, -1.f, -1.f))
						fixIvaData("temp:", db.float_convertStr(val), curTid, ivaHash, "276885007");
					else if (typ.equals("698832009") && db.float_isValid(val, -1.f, -1.f))
						fixIvaData("temp:", db.float_convertStr(val), curTid, ivaHash, "698832009");
					else if (typ.equals("415974002") && db.float_isValid(val, -1.f, -1.f))
						fixIvaData("temp:", db.float_convertStr(val), curTid, ivaHash, "415974002");
					else if (typ.equals("415922000") && db.float_isValid(val, -1.f, -1.f))
						fixIvaData("temp:", db.float_convertStr(val), curTid, ivaHash, "415922000");
					// urinutsöndring 2 prio defs
					else if (typ.equals("426543000") && db.integer_isValid(val, -1, -1))
						fixIvaData("diures:", db.integer_convertStr(val), curTid, ivaHash, "426543000");
					else if (typ.equals("130953005") && db.integer_isValid(val, -1, -1))
						fixIvaData("diures:", db.integer_convertStr(val), curTid, ivaHash, "130953005");
					else if (typ.equals("431314004") && db.integer_isValid(val, -1, -1))
						fixIvaData("saturation:", db.integer_convertStr(val), curTid, ivaHash, "");
					else if (typ.equals("71420008") && db.integer_isValid(val, -1, -1))
						fixIvaData("cvp:", db.integer_convertStr(val), curTid, ivaHash, "");
					else if (typ.equals("250854009") && db.integer_isValid(val, -1, -1))
						fixIvaData("PEEP:", db.integer_convertStr(val), curTid, ivaHash, "");
					// urinstickor
					else if (typ.equals("NPU03987") && val.length()>0) { // leucocyturi
						ustixData += "LP:"+val+";";
						ustix_m = dtM;
					}
					else if (typ.equals("NPU10504") && val.length()>0) { // ketoacidurI
						ustixData += "KE:"+val+";";
						ustix_m = dtM;
					}
					else if (typ.equals("NPU04207") && val.length()>0) { // glukosuri
						ustixData += "GL:"+val+";";
						ustix_m = dtM;
					}
					else if (typ.equals("NPU10506") && val.length()>0) { // nitrituri
						ustixData += "NI:"+val+";";
						ustix_m = dtM;
					}
					else if (typ.equals("NPU04206") && val.length()>0) { // albuminuri
						ustixData += "AL:"+val+";";
						ustix_m = dtM;
					}
					else if (typ.equals("SKA01549") && val.length()>0) { // pH
						ustixData += "PH:"+val+";";
						ustix_m = dtM;
					}
					else if (typ.equals("NPU03963") && val.length()>0) { // Erytrocyturi
						ustixData += "ER:"+val+";";
						ustix_m = dtM;
					}				
					// toxpanelkoder
					else if (typ.equals("NPU03024") || typ.equals("NPU03383")) { 
						// The part after the first comma is moved to the front with leading spaces
						// and commas stripped. For example, "X, Y" becomes "YX", with no separator
						// added.
						int pos = cleartext.indexOf(",");
						// flytta texten efter kommat först
						if (pos != -1) {
							String xs = cleartext.substring(pos);
							while (xs.length() > 0 && (xs.charAt(0) == ' ' || xs.charAt(0) == ',')) 
								xs = xs.substring(1);
							cleartext = xs + cleartext.substring(0, pos);
						}
						
						// Entries are joined with "#!", which the tox block later splits on.
						toxData += cleartext+" ["+typ+"] = "+val+" "+enhet+"#!";
					}
					else {
						// labkoder
						Boolean handled = false;
						for (int u=0; u<AdPanelBas.handleLabType.size();u++) {
							if (AdPanelBas.handleLabType.get(u).equals(typ) && !isBlgasData) {
								String data=typ+":"+val+":"+enhet+":"+refvarde;
								if (!nLabData.containsKey(curTid)) nLabData.put(curTid, new ArrayList<String>());
								nLabData.get(curTid).add(data);
								handled = true;
							}
						}
						if (!handled) {
							for (int u=0; u<AdPanelBas.handleBlgasType.size();u++) {
								if (AdPanelBas.handleBlgasType.get(u).equals(typ)) {
									// Once any OBX matches a blood-gas type, later lab codes in
									// the same file are no longer added to nLabData.
									isBlgasData = true;
									String data=typ+":"+val+":"+enhet+":"+refvarde;
									if (!nBlgasData.containsKey(curTid)) nBlgasData.put(curTid, new ArrayList<String>());
									nBlgasData.get(curTid).add(data);
								}
							}
						}
					}
					
				}
			}
			
			// all data genomgången, updatera ddonor
			if (basData.length()>0) {
				String sndstr = "update PU.dbo.ddonor_bas set ";
				int len = sndstr.length();
				// The isfirst argument is true only while nothing has been appended after "set ",
				// so the first column found gets no leading comma.
				sndstr += extractValue("langd",basData, sndstr.length()==len, false);
				sndstr += extractValue("vikt",basData, sndstr.length()==len, false);
				sndstr += extractValue("puri_index",basData, sndstr.length()==len, false);
				sndstr += extractValue("AKI_m",basData, sndstr.length()==len, true);
				sndstr += extractValue("irrAb",basData, sndstr.length()==len, true);
				sndstr += extractValue("blgr",basData, sndstr.length()==len, true);
				sndstr += extractValue("Rh",basData, sndstr.length()==len, true);
				sndstr += extractValue("blgr_m",basData, sndstr.length()==len, true);
				// The update is sent only when basData is non-empty.
				sndstr += ",cc=cc+1 where id="+idStr;
				sndstr = App.sendDatabase(sndstr);
				if (sndstr.startsWith("System.Data.SqlClient.SqlException"))
					db.message(sndstr);

			}
			
			// all ivadata efter prioassesment returlagrats i ivaHash
			// loopa igenom data och spara till server
			if (ivaHash.size()>0) {
				Enumeration<String> keys = ivaHash.keys();
				while (keys.hasMoreElements()) {
					String tidp = keys.nextElement();
					// Keys shorter than twelve characters are skipped because the reformatting
					// below needs all twelve.
					if (tidp.length() < 12) continue;
					IVAimportData d = ivaHash.get(tidp);
					String dstr = d.GetData();
					// omarrangera tiden innan den skickas upp
					tidp = tidp.substring(0, 8) + " " + tidp.substring(8, 10) + ":"
						+ tidp.substring(10, 12);
					tidp = tidp.replace("'", "''");
					String s1 = "";
					s1 += extractValue("systol",dstr, s1.length()==0, false);
					s1 += extractValue("diastol",dstr, s1.length()==0, false);
					s1 += extractValue("puls",dstr, s1.length()==0, false);
					s1 += extractValue("temp",dstr, s1.length()==0, false);
					s1 += extractValue("map",dstr, s1.length()==0, false);
					s1 += extractValue("diures",dstr, s1.length()==0, false);
					s1 += extractValue("saturation",dstr, s1.length()==0, false);
					s1 += extractValue("cvp",dstr, s1.length()==0, false);
					s1 += extractValue("PEEP",dstr, s1.length()==0, false);
					
					// The row for this id and time is inserted only if missing, so the following
					// update always has a row to change. iva_cc is incremented once per time key.
					String sndstr = "if not exists (select id from PU.dbo.ddonor_ivadata where id="+idStr+
						" and dat_tid='"+tidp+"') ";
					sndstr += "insert into PU.dbo.ddonor_ivadata (id,dat_tid,cc) values ("+idStr+",'"+tidp+"',1);";
					sndstr += "update PU.dbo.ddonor_ivadata set "+s1;
					sndstr += ",cc=cc+1,tstamp=(select getdate()),anv='Millenium'";
					sndstr += " where id="+idStr+" and dat_tid='"+tidp+"';";
					// måste uppdatera räknaren för iva_data
					sndstr += "update PU.dbo.ddonor_bas set iva_cc=iva_cc+1 where id="+idStr+";";
					sndstr = App.sendDatabase(sndstr);
					if (sndstr.startsWith("System.Data.SqlClient.SqlException"))
						db.message(sndstr);
				}
			}
			
			if (ustixData.length()>0) {
				StringBuffer buf = new StringBuffer(); 
				
				for (int k=0; k<rasUrinsticka.label.length; k++) {
					int pos;
					if ((pos = ustixData.indexOf(rasUrinsticka.label[k])) != -1) {
						int epos = ustixData.indexOf(';', pos);
						if (epos != -1) {
							// Each label found contributes the text between its colon and the next
							// semicolon, and labels are emitted in rasUrinsticka.label order.
							pos += 3;  // label + :, t.ex. GL:
							buf.append(rasUrinsticka.label[k]+
								db.adjustMacString(ustixData.substring(pos,epos))+";");
						}
					}
				}
				
				// bygg upp strängen, max 100 tecken
				String us = buf.toString();
				// A result over 100 characters is cut to 99 and closed with ';', giving exactly
				// 100.
				if (us.length() > 100) us = us.substring(0,99)+';';
				s = "update PU.dbo.ddonor_bas set usticka='";
				s += us.replace("'", "''");
				// ustix_m holds the time of the last urine-stick value seen in the file.
				s += "',ustix_m='"+ustix_m.replace("'", "''")+"',cc=cc+1 where id="+idStr;
				s = App.sendDatabase(s);
				if (s.startsWith("System.Data.SqlClient.SqlException"))
					db.message(s);
			}
			
			if (toxData.length() > 0) {
				String[] toxstrs = toxData.split("#!");
				String ndate=curTid, ntime="";
				// curTid YYYYMMDDhhmm splits into date YYYYMMDD and time "hhmm". The time is then
				// shown as " hh:mm".
				if (ndate.length()>8) {
					ntime = ndate.substring(8);
					ndate = ndate.substring(0,8);
				}
				ndate = date.formatDate(ndate, 1);
				if (ntime.length()>2) ntime = " "+ntime.substring(0,2)+":"+ntime.substring(2);
				for (int x=0;x<toxstrs.length;x++) {
					// Each entry gets its time tag followed by two char 4 characters, which end
					// the entry inside lab_komm.
					toxstrs[x] += " ["+ndate+ntime+" Millenium]"+ (char) 4 + (char) 4;
					toxstrs[x] = db.maskTabReturn(db.adjustMacString(toxstrs[x]));
					
					// kolla om tidigare lagrats med denna tid, i så fall ok
					String oldstr = mPar.findData("lab_komm");
					// An entry already present in the panel's lab_komm text is not written again.
					// A new entry is prepended to the stored value.
					if (oldstr.indexOf(toxstrs[x])==-1) {
						String sndstr = "update PU.dbo.ddonor_bas set lab_komm=";
						sndstr += "('"+toxstrs[x].replace("'", "''")+"'+(select lab_komm from PU.dbo.ddonor_bas where id="+idStr+"))";
						sndstr += ",cc=cc+1 where id="+idStr;
						sndstr = App.sendDatabase(sndstr);
						if (sndstr.startsWith("System.Data.SqlClient.SqlException"))
							db.message(sndstr);
					}
				}
			}
			// The file row is removed only after all of its data has been sent.
			s = App.sendDatabase("delete from PU.dbo.wtx_sftpfiles where uid="+fileUid[i]);
		}
		// hela filen laddad
		if (nLabData.size()>0)
			mPar.flik02.LabData_mergeData(nLabData);
		if (nBlgasData.size()>0)
			mPar.flik02.BlgasData_mergeData(nBlgasData);
		mPar.getData();
		return;
	}
	
	/**
	 * The first value at a time creates an IVAimportData with code as both code arguments. Later
	 * DIURES or TEMP priority codes replace the stored column text only when IsHigherPrio reports
	 * true, and all other columns are appended.
	 */
	private void fixIvaData(String col, String data, String tid, Hashtable<String, IVAimportData> ivadata,
		String code) {
		if (!ivadata.containsKey(tid))
			ivadata.put(tid, new IVAimportData(col+data+';',code,code));
		else {
			IVAimportData cdata = ivadata.get(tid);
			if (cdata.IsPrioCode(code,IVAimportData.LABTYPE.DIURES)) {
				if (cdata.IsHigherPrio(code,IVAimportData.LABTYPE.DIURES, true)) {
					cdata.SetCurCode(code, IVAimportData.LABTYPE.DIURES);
					cdata.ReplaceText(col, data);
				}
			}
			else if (cdata.IsPrioCode(code,IVAimportData.LABTYPE.TEMP)) {
				if (cdata.IsHigherPrio(code,IVAimportData.LABTYPE.TEMP, true)) {
					cdata.SetCurCode(code, IVAimportData.LABTYPE.TEMP);
					cdata.ReplaceText(col, data);
				}
			}
			else cdata.AddData(col+data+';');
		}
		return;
	}
	
	/**
	 * Returns "label=value", or with quotes when isStr is set, taking the text from after the
	 * label's colon up to the next semicolon, with a comma in front unless isfirst. For example,
	 * "vikt" in "langd:180;vikt:72.5;" with isfirst false gives ",vikt=72.5". A missing label or
	 * an empty value gives "".
	 */
	private String extractValue(String label, String conStr, Boolean isfirst, Boolean isStr) {
		int z1 = conStr.indexOf(label);
		if (z1 == -1) return "";
		z1 += label.length() + 1; // +kolon
		int z2 = conStr.indexOf(';',z1);
		if (z2 <= z1) return "";
		String s = isfirst ? "" : ",";
		s += label+"=";
		if (isStr) s += "'";
		s += isStr ? conStr.substring(z1,z2).replace("'", "''") : conStr.substring(z1,z2);
		if (isStr) s += "'";
		return s;
	}
	
	
	/**
	 * Only the first twelve characters are used, so seconds are dropped.
	 */
	private String convertDateTime(String s) {
		if (s.length() >= 12)
			s = s.substring(0,4) + "-" + s.substring(4,6) + "-" + s.substring(6,8) + " " +
			s.substring(8,10)+":"+s.substring(10,12);
		return s;
	}


}
