package ismart.nrecip;

import ismart.admin.ImportExportPanel;
import ismart.app.App;
import ismart.base.iSmartApp;
import ismart.coord.AdPanelFlik06;
import ismart.tx.nHLA;

import java.awt.Desktop;
import java.awt.FileDialog;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;

import org.apache.pdfbox.cos.COSDocument;
import org.apache.pdfbox.pdfparser.PDFParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;

import obdeRio.NRID;
import obdeRio.PersonId;
import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasMessage;
import obdeRio.rasPanel;

import obderio.IsKeyPressed;
import obderio.crypt;
import obderio.date;
import obderio.db;
import obderio.gui;



public class NTxVantelista extends rasPanel 
		implements ListSelectionListener, KeyListener, 
		TableModelListener, ChangeListener, ItemListener, ActionListener {


	public enum TPLISTTYP {NJUR, PANKR, OTX};	
	public rasDataDescriptor mDataDesc = null;

	boolean stopTplistRead;
	static boolean b = false;
	
	CurDonor curDonor;
	rasDB mXtestList = new rasDB("");
	JTable mVlTable;
	
	private JTextField mNo;
	private JComboBox<String> donPrio;
	JButton readVL;
	JButton stopReadVL;
	private JButton makeUrval;

	private JProgressBar mProbar;
	Timer t;
	private AdPanelFlik06 mNjurflik = null;

	private void makeUrval() {
		String s = App.sendDatabase(getXtestSvar());
		if(db.ERROR(s, true, s))
			return;
		mXtestList = new rasDB(s);
		int today = db.dateToInt(date.today());

		ArrayList<TpListId> idList = new ArrayList<>();

		for(int i = 0; i<this.mVlTable.getRowCount(); i++) {
			String recIdStr = (String)mVlTable.getValueAt(i, 12);
			int z = findPositionInData_table(i);
			if(z != -1) {
				if(recIdStr.equals(mDataDesc.findData("id", z))) {
					TpListId item = new TpListId();
					item.id = recIdStr;
					int t = findXtest(recIdStr);
					item.vikt = t == 0 ? 1 : 0; 
					if(item.vikt != 0) {
						boolean isHomozygot = (curDonor.don_DR1.length() > 0 && curDonor.don_DR2.length() == 0) ||
								( curDonor.don_DR2.length() > 0 && curDonor.don_DR1.length() == 0) ||
								(curDonor.don_DR1.equals(curDonor.don_DR2));
						t = nHLA.calcMM(3, curDonor.don_DR1, curDonor.don_DR2, mDataDesc.findData("DR1", z), mDataDesc.findData("DR2", z));
						if(isHomozygot == false && t < 2 || (isHomozygot && t == 0))
							item.vikt *= 1000;
						int vdagar = db.dateToInt(mDataDesc.findData("anmdat", z));
						if(item.vikt > 0 && vdagar > 0)
							item.vikt = item.vikt + (today-vdagar);
												
						int d = today - db.dateToInt(mDataDesc.findData("birthdate",z));
						d = (int) (d/365.25);
						
						int y = Integer.parseInt(curDonor.don_age);
						t = Math.abs(y-d);
						float kv = (float) (y+100-t)/(y+100);
						item.vikt = (int)(item.vikt*kv);
						
						
						if(y >= 15 && y <= 40) {
							item.vikt = (int)(item.vikt*kv);
							if(d < 22)
								item.vikt += (25-d)*250;
						}
						else if(y < 15 && d < 15) 
							item.vikt += (15-d)*500;
						
						else if(y >= 65) {
							item.vikt = (int)(item.vikt*kv);
						}
						
						
						item.vikt = today - vdagar;
						if(item.vikt > 0)
							idList.add(item);
					}
				}
			}
		}
	
		Collections.sort(idList, comp);

		sortTplistTable(idList);
		
		
		db.message("F\u00f6r n\u00e4rvarande visas korstest-negativa, utan immunologisk kontraindikation - sorterade efter v\u00e4ntetid");
	}

	private Comparator<TpListId> comp = new Comparator<TpListId>() {
		@Override
		public int compare(TpListId item, TpListId item2) {
			return item.vikt > item2.vikt ? -1 : 1;
		}
	};

	public void sortTplistTable(ArrayList<TpListId> idList) {
		mVlTable.getSelectionModel().removeListSelectionListener(this);
		((DefaultTableModel)mVlTable.getModel()).setRowCount(0);
		mNo.setText("0");
		int cc = 0;
		for(int i = 0; i<idList.size(); i++) {
			TpListId item = idList.get(i);
			int z = findPositionInData_id(item.id);
			if(z != -1) {
				Object[] datarad = table_makeRow(z);
				if(item.vikt > 0) {
					((DefaultTableModel)mVlTable.getModel()).addRow(datarad);
					cc++;
				}
			}
		}
		gui.adjustJTableColumnWidth(mVlTable, 0, true);
		mNo.setText(String.valueOf(cc));
		mVlTable.getSelectionModel().addListSelectionListener(this);
	}
	

	
	private void setPrioInKoordW() {
		if(mNjurflik != null) {
			mNjurflik.setKidneyPrio(donPrio.getSelectedIndex()-1, curDonor.rec_scnr);
			donPrio.setSelectedIndex(0);
		}
	}
	
	public static short addOneToTplist_LuMa(String pnr, String namn, String blgr) {
		pnr = db.removeNonNumbers(pnr);
		int idag = db.dateToInt(date.today());
		int anmdat = idag;
		if(!PersonId.testPersonnummerSE(pnr.substring(0, 8), pnr.substring(8, 12)))
			return -1;
		if(blgr.length() == 0) {
			db.message(getText(77));
			return 1;
		}
		if(JOptionPane.showConfirmDialog(null, iSmartApp.getText(102, ""), "", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return -1;

		String bdate = pnr.substring(0, 8);
		String pkod = pnr.substring(8, 12);

		String s1 = "select uid from PU.dbo.unique_id where birthdate='" + bdate + "' and code1='";
		s1 += pkod + "' and mode=1";
		s1 = App.sendDatabase(s1);
		if(db.ERROR(s1, true, s1))
			return -1;
		String idstr = s1.trim();
		s1 = "if not exists (select id from " + App.getDB() + ".dbo.tplist where id=" + idstr + ") insert into " + App.getDB() + ".dbo.tplist (id,cc) values (";
		s1 += idstr + ",1)";
		
		String s2 = "update " + App.getDB() + ".dbo.tplist set name='" + namn.replace("'", "''");
		s2 += "', onList='J', blgr=";
		if(blgr.length() > 0)
			s2 += "'" + blgr.replace("'", "''") + "'";
		else
			s2 += "null";
		s2 += ", anmdat='" + db.intToDate(anmdat) + "'";
		s2 += " where id=" + idstr + " and (onList='N' or onList is null)";
		s1 = "SQLLIST\u0001" + s1 + '\u0002' + '\u0001' + s2 + '\u0002';
		s2 = App.sendDatabase(s1);
		db.ERROR_multi(s2, true);
		return 0;
	}
	
	
	
	
	private void importVlist() {
		if(IsKeyPressed.Is_W_pressed())
			this.showConvertedPdf = true;
		
		FileDialog dDial = new FileDialog(App.mApp);
		dDial.setVisible(true);
		String _fname = dDial.getFile();
		if(_fname == null)
			return;
		
		String _path = dDial.getDirectory() + _fname;
		
		int z = _fname.lastIndexOf(".");
		String extstr = z == -1 ? "" : _fname.substring(z+1);
		
		try {
			RandomAccessFile f = new RandomAccessFile(_path, "r");
			byte[] b = new byte[(int) f.length()];
			f.readFully(b);
			f.close();
			boolean isPlain = false;
			boolean isUTF8 = false;
			String fInTextPlain = new String(b);
			fInTextPlain = fInTextPlain.substring(0, Math.min(300, fInTextPlain.length()));
			String fInTextUTF8 = new String(b, "UTF-8");
			fInTextUTF8 = fInTextUTF8.substring(0, Math.min(300, fInTextUTF8.length()));
			if(fInTextPlain.startsWith("%PDF")) {
				rasMessage me = new rasMessage("V\u00e4nta medan v\u00e4ntelistan s\u00e4kerhetssparas och konverteras", 400);
				saveTplistToServer(crypt.convertBinaryToString(b), extstr);
				me.destroy();
				PDF_importVlist(_path);
				return;
			}
			else if((isPlain = isValidTplist(fInTextPlain)) || (isUTF8 = isValidTplist(fInTextUTF8)) ) {
				saveTplistToServer(crypt.convertBinaryToString(b), extstr);
				if(isPlain)
					prosang_importVlistText(new String(b));
				else if(isUTF8)
					prosang_importVlistText(new String(b, "UTF-8"));
			}
			else
				db.message("Ogiltig v\u00e4ntelista");
		} catch (IOException e) {
			db.message(e.toString());
		}		
	}

	private boolean isValidTplist(String s) {
		String[] testingLines = {
				"Klinisk immunologi och transfusionmedici",
				"Transplantationsv\u00e4ntelista",
				"Transplantationsimmunologi",
				"Njure, VL"
		};
		String [] lines = s.split(System.getProperty("line.separator"));
		for(int i = 0; i<testingLines.length; i++) {
			if(hasLine(testingLines[i], lines) == false)
				return false;
		}
		return true;
	}
	
	private boolean hasLine(String text, String[] lines) {
		int x = Math.min(lines.length, 10);
		for(int i = 0; i<x; i++) {
			if(lines[i].startsWith(text))
				return true;
			else if(text.equals("Njure, VL") && lines[i].startsWith("VL njure"))
				return true;
		}
		return false;
	}

	private void saveTplistToServer(String fS, String extstr) {
		String ps = "if not exists (select fnamn from " + App.getDB() + ".dbo.labimport where fnamn='tplist')";
		ps += "insert into " + App.getDB() + ".dbo.labimport (fnamn) values ('tplist');";
		ps += "update " + App.getDB() + ".dbo.labimport set labdata='" + fS.replace("'", "''");
		ps += "',ext='" + extstr.replace("'", "''") + "',tstamp=(select getdate()) where fnamn='tplist';";
		ps = App.sendDatabase(ps);
	}

	boolean showConvertedPdf = false;
	public static boolean isProsang = true;
	public static boolean isPdf = false;
	private void PDF_importVlist(String _path) {
		isPdf = true;
		COSDocument cosDoc = null;
		PDDocument pdDoc = null;
		File file = new File(_path);
		try {
			PDFParser parser = new PDFParser(new org.apache.pdfbox.io.RandomAccessFile(file, "r")); 
			parser.parse();
			cosDoc = parser.getDocument();
			pdDoc = new PDDocument(cosDoc);
			PDFTextStripper pdfStripper = new PDFTextStripper();
			String parsedText = pdfStripper.getText(pdDoc); 
			
			if(showConvertedPdf) {
				File f = File.createTempFile("convTplist_", ".txt");
				f.setWritable(true);
				f.setReadable(true);
				f.deleteOnExit();
				FileWriter fw = new FileWriter(f);
				fw.write(parsedText);
				fw.close();
				Desktop.getDesktop().open(f);
				showConvertedPdf = false;
			}
			
			ProSang_extractTplist_LuMa(parsedText);
		}
		catch(FileNotFoundException fe) {
			db.message(fe.toString()); 
		}
		catch(IOException ie) { 
			db.message(ie.toString());
		}
		catch(Exception e) { 
			db.message(e.toString());
		}
		finally {
			try {
		    	if (cosDoc != null)
		    		cosDoc.close();
                   if (pdDoc != null) 
		    		pdDoc.close();
		        } 
	        catch(Exception e) { 
	        	e.printStackTrace();
	        }
		}
	}

	private void ProSang_extractTplist_LuMa(String vlStr) {
		isProsang = true;
		String[] lines = vlStr.split("\n");
		TPLISTTYP listTyp = TPLISTTYP.NJUR;
		String printDate = "";
		boolean validList = false;
		for(int i = 0; i<10; i++) {
			if(lines[i].startsWith("Sida "))
				break;
			ImportExportPanel.addLoggText(lines[i]);
			
			if(lines[i].contains("VL njure"))
				validList = true;
			if(lines[i].contains("LUND")) {
				int z = lines[i].indexOf("LUND")+4;
				printDate = lines[i].substring(z).trim();
			}
		}
		
		if(!validList)
			db.message("Ogiltig v\u00e4ntelista - tagg 'VL njure' saknas");
		
		
		ArrayList<ProsangItem> items = new ArrayList<>();
		String pnr = "";
		for(int i = 0; i<lines.length; i++) {
			String line = lines[i];
			int z = line.lastIndexOf(' ');
			
			if(z > 2 && z == (line.length() -11)) 
				pnr = NRID.removeNonDigitOrUpperLetter(line.substring(z-2));
			else {
				pnr = NRID.removeNonDigitOrUpperLetter(line);
				pnr = pnr.length() >= 12 ? pnr.substring(pnr.length() - 12) : "";
			}
			if(pnr.length() == 12) {
				if(NRID.isValid(pnr)) {
					int x = line.length() >= 14 ? 14 : line.length();
					items.add(new ProsangItem(pnr, line.substring(0, line.length()-x), i));
				}
				else if(!line.contains("LUND")) {
					
					if(PersonId.testPersonnummerSE(pnr.substring(0, 8), pnr.substring(8))) {
						items.add(new ProsangItem(pnr, line.substring(0, z-2), i));
					}
				}
			}
		}
		int x = lines.length-1;
		for(int i = items.size()-1; i>=0; i--) {
			ProsangItem item = items.get(i);
			item.endline = x;
			x = item.startline - 1;
			item.updateItem(lines);
		}
		int listDate = date.dateToInt(printDate);
		ArrayList<TpListItem> readItems = new ArrayList<>();
		for(int i = 0; i<items.size(); i++) {
			readItems.add(items.get(i).convertToTpListItem(listDate));
		}
		stopTplistRead = false;
		readVL.setEnabled(false);
		stopReadVL.setEnabled(true);
		new importTplistItems(readItems, listDate, listTyp, mProbar,  this).start();
	}

	
	private void prosang_importVlistText(String vlStr) {
		isProsang = true;
		ArrayList<TpListItem> readItems = new ArrayList<TpListItem>();
		TpListItem data;
		TPLISTTYP listTyp = TPLISTTYP.NJUR;
		int idag = db.dateToInt(date.today());
		String tagStr = "Utskriftsdatum:";
		int listDat;
		int c_pos, n_pos;
		c_pos = vlStr.indexOf(tagStr);
		if (c_pos > 0) {
			c_pos += tagStr.length();
			String ss = vlStr.substring(c_pos, c_pos + 20);
			ss = ss.trim();
			ss = ss.substring(0, 10);
			listDat = db.dateToInt(ss);
		}
		else
			listDat = date.RAS_NO_DATE;
		while (vlStr != "") {
			data = new TpListItem();
			tagStr = "Scandianummer";
			c_pos = vlStr.indexOf(tagStr);
			if (c_pos == -1) break;
			n_pos = vlStr.indexOf(tagStr, c_pos+tagStr.length());
			if (n_pos == -1)
				n_pos = vlStr.length();
			data.text = vlStr.substring(c_pos, n_pos);
			vlStr = vlStr.substring(n_pos);
			
			
			String[] lines = data.text.split(System.getProperty("line.separator"));
			String ps = "";
			
			data.scnr = prosang_tagData(prosang_getLine("scnr", lines), lines);
			int rowno = prosang_getLine("pnr", lines);
			if(rowno != -1) {
				ps = lines[rowno].trim().replace(" ", "").replace("-", "");
				data.pnr = (ps.length() >= 12 && PersonId.testPersonnummer(ps.substring(2, 8), ps.substring(8, 12), 1)) ? ps : "NO PNR";
				if(++rowno < lines.length) {
					data.namn = lines[rowno].trim();
					int z = data.namn.indexOf(' ');
					if(z != -1)
						data.namn = data.namn.substring(0, z) + ',' + data.namn.substring(z);
					if(data.namn.length() > 32)
						data.namn = data.namn.substring(0,32);
				}
			}
			data.blgr = 0;
			int blgrline = prosang_getLine("blgr", lines);	
			if(blgrline != -1) {
				ps = lines[blgrline];
				int z = ps.indexOf(' ');
				if(z != -1)
					ps = ps.substring(0,z).trim();
				else
					ps = "";
				if(ps.length() == 0)
					data.blgr = 0;
				else {
					char tkn = ps.charAt(0);
					if (tkn == 'A') {
						if(ps.length() == 1)
							data.blgr = 1;
						else if(ps.length() == 2 && ps.charAt(1) == 'B')
							data.blgr = 4;
					}
					else if(tkn == 'B')
						data.blgr = 3;
					else if(tkn == 'O')
						data.blgr = 2;
					else
						data.blgr = 0;
				}
			}
			ps = prosang_tagData(prosang_getLine("anmdat", lines), lines);
			ps = db.removeNonNumbers(ps);
			data.anmdat = date.dateToInt(ps);
			if(data.anmdat > 0)
				data.vtid = idag-data.anmdat;
			else
				data.vtid = -1;

			if(data.anmdat > 0) 
				data.vtid = idag - data.anmdat;
			
			int	tfline = prosang_getLine("taggar", lines);
			data.tillf = tfline != -1 ? lines[tfline].contains("VL pausad") : false; 
			ps = prosang_multiLineData(prosang_getLine("HLA_genomisk", lines), lines);
			data.HLAupdStr = prosang_HLA_makeUpdStr(ps);
			ps = prosang_multiLineData(prosang_getLine("HLA_serologisk", lines), lines);
			ps = prosang_lineData(prosang_getLine("enhet", lines), lines);

			data.enhet = "";
			if(data.enhet.equals("MALM\u00d6")) data.enhkod = "malm";
			else if(data.enhet.equals("LUND")) data.enhkod = "lund";
			else if(data.enhet.equals("HELSINGBORG")) data.enhkod = "hbrg";
			else if(data.enhet.equals("\u00c4NGELHOLM")) data.enhkod = "ahlm";
			else if(data.enhet.equals("YSTAD")) data.enhkod = "ystd";
			else if(data.enhet.equals("KRISTIANSTAD")) data.enhkod = "krsd";
			else if(data.enhet.equals("H\u00c4SSLEHOLM")) data.enhkod = "hhlm";
			else if(data.enhet.equals("V\u00c4XJ\u00d6")) data.enhkod = "vxjo";
			else if(data.enhet.equals("HALMSTAD")) data.enhkod = "halm";
			else if(data.enhet.equals("TRELLEBORG")) data.enhkod = "malm";
			else if(data.enhet.equals("KARLSHAMN")) data.enhkod = "khmn";
			else if(data.enhet.equals("KARLSKRONA")) data.enhkod = "krna";
			else if(data.enhet.equals("LJUNGBY")) data.enhkod = "ljby";
			else data.enhkod = "";

			data.xtest = 0;
			data.prioVeto = false;
			data.prioTid = 0;
			data.prioAge = 0;
			data.prioHLA = 0;
			data.prioTot = 0L;
			data.encode = "";
				
			int zz = data.text.indexOf("/reports/investigationPatient/investigationPatient.jasper");
			if(zz != -1)
				data.text = data.text.substring(0,zz);
			
			data.text = rasDB.maskTabReturn(data.text);
			if(data.pnr.length() == 12 && PersonId.testPersonnummerSE(data.pnr.substring(0, 8), data.pnr.substring(8, 12)))
				readItems.add(data);
		}
		stopTplistRead = false;
		stopReadVL.setEnabled(true);
		new importTplistItems(readItems, listDat, listTyp, mProbar,  this).start(); 		
	}

	}
