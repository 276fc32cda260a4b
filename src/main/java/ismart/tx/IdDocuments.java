/*
 * Shows, adds and deletes the stored documents for one record id in a window. It builds one data
 * descriptor per database and loads their rows into a table, and a 30-second timer reloads the
 * table when the row counts change. Static helpers read a document from the database, a file or a
 * file dialog, insert and update its content, and open it with the desktop's default program.
 * Remote YASWA rows are fetched over HTTP with a session cookie. The static par must point at the
 * active window's owner, because the static helpers read it.
 */
package ismart.tx;

import ismart.app.App;
import ismart.coord.AdPanelBas;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import obdeRio.GetScandiaAuth;
import obdeRio.rasDataDescriptor;

import obderio.R_string;
import obderio.Roles;
import obderio.UI.Button;
import obderio.UI.ComboBox;
import obderio.UI.GridbagConstraints;
import obderio.UI.Label;
import obderio.UI.Message;
import obderio.UI.Panel;
import obderio.UI.ScrollPane;
import obderio.UI.rSpringLayout;
import obderio.crypt;
import obderio.db;
import obderio.gui;

public class IdDocuments extends JFrame {
	private static final long serialVersionUID = -1189510236042704517L;

	/**
	 * Shared by every open window and read by the static document_updParent; windowActivated sets
	 * it back to this window's ownerPar, so the last activated window decides which panel gets
	 * updated.
	 */
	static Object 				par = null;
	/**
	 * Passed on to each DocRecord opened from this window as its hideData.
	 */
	ArrayList<String>	hidedata = new ArrayList<String>();
	/**
	 * Database prefixes whose general_docs tables are listed; index i matches ddescs index i in
	 * getData.
	 */
	ArrayList<String>	dbs = new ArrayList<String>();
	/**
	 * This window's own owner, kept apart from the shared static par so it can be restored when
	 * the window gets focus.
	 */
	Object				ownerPar = null;

	String curId = "",
		   mText = "";
	ArrayList<rasDataDescriptor> ddescs = new ArrayList<rasDataDescriptor>();

	/**
	 * Table model column indices, set in makeLayout to match the row order built in makeTableRows.
	 */
	int colUid,
		colDB,
		colUser,
		colFtyp,
		colLocked;
	/**
	 * Holds a YASWA fetch that was requested before a session existed, so yaswa_getPendingFile can
	 * retry it later.
	 */
	public String yaswa_pendingDonorNumber = "",
				  yaswa_pendingFileID = "";				  

	/**
	 * Always lists PU and DO, then adds the login database unless it is "AD". Each database gets a
	 * descriptor on its general_docs table filtered by this id and ordered by tstamp. makeGUI must
	 * run before getData, because getData fills mDocsTable.
	 */
	public IdDocuments(String idStr,ArrayList<String> tohide,Object p) {
		curId = idStr;
		par = p;
		ownerPar = p;
		
		hidedata = tohide;
		
		dbs.clear();
		dbs.add("PU");
		dbs.add("DO");

		if (!App.loginData.db.equals("AD"))
			dbs.add(App.loginData.db);
	
		for (int i=0;i<dbs.size();i++) {
			ArrayList<String> xcols = new ArrayList<String>();
			xcols.add("content");
			xcols.add("oldid");
    		rasDataDescriptor ddesc = new rasDataDescriptor(new String[]{dbs.get(i)+".dbo.general_docs"},true,rasDataDescriptor.Join.NONE,xcols);
			ddesc.setWhereString("id="+curId);
			ddesc.setOrderString("tstamp");
			ddescs.add(ddesc);
		}
		
		makeGUI();
		getData();
    }

	/**
	 * At most one timer is alive: getData cancels the old one before starting a new one, and
	 * closing the window cancels it.
	 */
	Timer t = null;
	   
	public void stopTimer() {
		if (t != null)
			t.cancel();
	}
	
	/**
	 * Empties the table, then refills it from each descriptor in dbs order, so rows are grouped by
	 * database. Delete is turned off because the refill drops the selection.
	 */
	public void getData() {
		((DefaultTableModel) mDocsTable.getModel()).setRowCount(0);
		
		for (int i=0;i<dbs.size();i++) {
			ddescs.get(i).getData();
			makeTableRows(ddescs.get(i),dbs.get(i));
		}

		mDelete.setEnabled(false);

		if (t != null) {
			t.cancel();
		}
		// Starts at once and then runs every 30 seconds. It does not compare content, only the
		// total row count: a document added or deleted elsewhere changes the count and causes a
		// full reload.
		t = new Timer();
		t.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				// KOLLA ANTALET CA VARJE 30 SEC:
				int n = 0;

				// Adds up count(*) over all listed databases; any database error ends this run
				// with no reload.
				for (int i=0;i<dbs.size();i++) {
		    		String s = "select count(*) from "+dbs.get(i)+".dbo.general_docs where id="+curId;
					s = App.sendDatabase(s);
					if (db.gotERROR(s))
			    		return;

		    		n += Integer.parseInt(s.trim());
				}
				
				// Example: PU has 2 documents and DO has 1, so n is 3; if the table shows 2 rows,
				// getData reloads, and that also replaces this timer.
				if (n != ((DefaultTableModel) mDocsTable.getModel()).getRowCount())
					getData();
			}

		}, 0, 30*1000); // 30 SEC
	}

	/**
	 * Builds one table row per descriptor row in the column order of makeLayout: type, time, file
	 * id, locked, extension, database and user.
	 */
	void makeTableRows(rasDataDescriptor ddesc,String dbstr) {
		for (int i=0;i<ddesc.countRows();i++) {
			int z = ddesc.data.size();
			Object[] datarad = new Object[1+z];

			datarad[0] = db.restoreMacString(ddesc.data.get("type")[i]);
			datarad[1] = ddesc.data.get("tstamp")[i];
			// When fileID is empty the uid goes in the "#" column instead, so delete and open read
			// whichever of the two was stored.
			String fid = ddesc.data.get("fileID")[i];
			if (fid.length() == 0)
				fid = ddesc.data.get("uid")[i];
			datarad[2] = fid;
			String locked = ddesc.data.get("locked")[i];
			datarad[3] = locked;
			datarad[4] = ddesc.data.get("ftyp")[i];
			datarad[5] = dbstr;
			datarad[6] = ddesc.data.get("anv")[i];
			
			((DefaultTableModel) mDocsTable.getModel()).addRow(datarad);
		}
	}

	
	// DETTA ÖPPNAR DOKUMENTET MED EXT PROG:
	public void document_show(int row) {
		// Opens the document in the given table row. The user needs the KOORD role, a login
		// database equal to the owner panel's ownerDB, or master status. Rows whose user starts
		// with "YASWA" are fetched remotely with the panel's scandianr. All other rows are read
		// from their own database and then shown.
		String ownerDB = "";

		String scnr = "";
		
		if (par instanceof AdPanelBas) {
			ownerDB = ((AdPanelBas) par).mDataDesc.findData("ownerDB");
			scnr = ((AdPanelBas) par).mDataDesc.findData("scandianr");
		}

		String dbStr = (String) mDocsTable.getValueAt(row, colDB);
		String docUid = (String) mDocsTable.getValueAt(row, colUid);
		String anvStr = (String) mDocsTable.getValueAt(row, colUser);
		String ftypStr = (String) mDocsTable.getValueAt(row, colFtyp);

		boolean granted = Roles.findRoles(Roles.ROLES.KOORD) ||
			ismart.app.App.loginData.db.equals(ownerDB) ||
			App.isMaster;
		
		if (!granted) {
			db.message("Behörighet saknas!");
			return;
		}

		if (anvStr.startsWith("YASWA")) {
			// A remote fetch needs both the panel's scandianr and the row's file id; without
			// either, only a message is shown.
			if (scnr.length() == 0 || docUid.length() == 0) {
				db.message("Scandia info saknas!");
				return;
			}
			yaswa_getFile(scnr,docUid);
		}
		else {
			DocRecord docrec = new DocRecord(docUid, curId, dbStr, ftypStr, "", anvStr, par);
			docrec = document_read(docrec);
			if (docrec == null)
				return;
			docrec.hideData = hidedata;
			document_show(docrec);
		}		
	}
	
	
	// LÄSER DOCCONT FRÅN DB ELLER FIL.
	// DB: docrec.docUid + .id MÅSTE föreligga;
	// FIL: docrec.fPath MÅSTE finnas;
	// Om ingetdera, öppnas ett FileDialog;
	public static DocRecord document_read(DocRecord docrec) {
		// Empty mDB falls back to PU. The query result is a text form of the bytes, which
		// crypt.convertStringToBinary turns back into content. An error or empty result gives
		// null, so callers must check for null.
		if (docrec.docUid.length()>0 && docrec.id.length()>0) {
			String curDB = docrec.mDB;
			if (curDB.length()==0)
				curDB = "PU";

			String s = "select content from "+curDB+".dbo.general_docs where uid="+docrec.docUid+" and id="+docrec.id;
			s = App.sendDatabase(s);
			if (db.gotERROR(s) || db.EMPTY(s))
				return null;

			docrec.fContent = crypt.convertStringToBinary(s);
		}
		else if (docrec.fPath.length() > 0)
			docrec = document_readFile(docrec);
		else {
			if (docrec.fPath.length() != 0)
				return null;

			// Dialog mode: a cancelled dialog gives null, and so does a path with no dot. The
			// extension is the text after the last dot, so "/tmp/scan.pdf" gives "pdf".
			FileDialog dialog = new FileDialog(App.mApp);
			dialog.setVisible(true);
			String fName = dialog.getFile();
			if (fName == null)
				return null;

			String path = dialog.getDirectory() + fName;
			
			int z = path.lastIndexOf(".");
			if (z == -1)
				return null;
			
			String ext = path.substring(z + 1);
			docrec.fPath = path;
			docrec.fExt = ext;
			docrec = document_readFile(docrec);
		}

		return docrec;
	}

	/**
	 * Reads the whole file into one array sized by its length. readFromFile is set so
	 * document_save can offer PDF conversion. An IOException shows a message and returns null.
	 */
	public static DocRecord document_readFile(DocRecord docrec) {
	    try {
	        RandomAccessFile file = new RandomAccessFile(docrec.fPath, "r");
	        byte[] content = new byte[(int)file.length()];
	        file.readFully(content);
			file.close();
			docrec.fContent = content;
			docrec.readFromFile = true;
		} catch (IOException e) {
			db.message(e.toString());
			return null;
		}

		return docrec;
	}


	/**
	 * Returns at once for a record with no uid, then repeats the permission check, using the
	 * record's own par. The stored ftyp (second column of the query) picks the viewer: "IMG" in
	 * any case goes to PdfEditor, and any other value is used as the temp file's extension.
	 */
	public static void document_show(DocRecord docrec) {
		if (docrec.docUid.length() == 0)
			return;
		
		String ownerDB = "",
			   scnr = "";

		if (docrec.par instanceof AdPanelBas) {
			ownerDB = ((AdPanelBas) docrec.par).mDataDesc.findData("ownerDB");
			scnr = ((AdPanelBas) docrec.par).mDataDesc.findData("scandianr");
		}

		boolean granted = Roles.findRoles(Roles.ROLES.KOORD) ||
			ismart.app.App.loginData.db.equals(ownerDB) ||
			App.isMaster;
			
		if (!granted) {
			db.message("Behörighet saknas!");
			return;
		}

		// HÄMTA UPPGIFTER OM DOKUMENTET:
		String s = "select type,ftyp,locked,id from "+docrec.mDB+".dbo.general_docs where uid= "+docrec.docUid;
		s = App.sendDatabase(s);
		if (db.gotERROR(s))
    		return;
		
		String[] cols = db.splitRow(s);

		if (cols[1].toUpperCase().equals("IMG")) {
			new PdfEditor(docrec);
		}
		else
			openAsTempFile(docrec.fContent,cols[1]);
	}

	
	// SPARAR DOCCONT TILL DB.
	public static DocRecord document_save(DocRecord docrec) {
		// A PDF read from a local file can go to PdfEditor instead; that returns null so the
		// caller does not also store the raw file. Otherwise the row is inserted first to get a
		// uid, and then the content is written.
		if (docrec.readFromFile && docrec.fExt.toLowerCase().equals("pdf")) {
			if (JOptionPane.showConfirmDialog(null,App.lang.get("convertPdfToImage"),"?",JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {
				new PdfEditor(docrec);
				return null;
			}
		}

		docrec = document_insert(docrec);
		if (docrec == null)
			return null;

		docrec = document_update(docrec);

		return docrec;
	}
	
	// SKAPAR DB-POST I DOKUMENTTABELLEN:
	public static DocRecord document_insert(DocRecord docrec) {
		// A record that already has a uid is returned unchanged, so saving it again only rewrites
		// its content. The label is cut to 16 characters (a 20-character label keeps its first
		// 16), and "AD" or an empty database becomes PU.
		if (docrec.docUid.length()>0)
			return docrec;
		
		int len = docrec.label.length();
		if (len > 16)
			docrec.label = docrec.label.substring(0,16);
		
		if (docrec.mDB.length()==0 || docrec.mDB.equals("AD"))
			docrec.mDB = "PU";
		
		String ownedStr = docrec.hasOwnerColumn() ? "'J'" : "'N'";

		String s = "set nocount off;";

		s += "insert into "+docrec.mDB+".dbo.general_docs ";
		s += "(id,type,ftyp,owned,tstamp,anv) values (";
		// Single quotes are doubled inside the label and extension so they stay inside the SQL
		// string literals.
		s += docrec.id + ",'"+docrec.label.replace("'","''") + "','"+docrec.fExt.toUpperCase().replace("'","''")+"',";
		s += ownedStr+",(select getdate()),'";
		s += App.getFullUser()+"');";
		// The same batch returns the new uid. If that answer is empty, scope_identity is asked for
		// again, and null is returned when that answer has no digits.
		s += "select scope_identity();"; // SKICKAR TILLBAKA UID!
		
		s = App.sendDatabase(s);
		if (db.gotERROR(s))
    		return null;
		if (db.EMPTY(s)) {
			s = App.sendDatabase("select scope_identity()");
			if (db.gotERROR(s) || db.removeNonNumbers(s).length()==0)
	    		return null;
		}

		docrec.docUid = s.trim();

		return docrec;
	}

	
	/**
	 * Writes the content as a quoted text form of the bytes. When an owner column is set, it also
	 * stores the new uid in the owner table row with this id, narrowed by examinNo when present.
	 * Errors are passed to db.gotERROR but the record is still returned and refreshed.
	 * Message.stop ends the wait message shown at the start.
	 */
	public static DocRecord document_update(DocRecord docrec) {
		Message.doMessage("SPARAR DOKUMENTET - VÄNTA...","VÄNTA...",5,gui.mF11);

		String data = "'"+crypt.convertBinaryToString(docrec.fContent)+"'";

		String s = "update "+docrec.mDB+".dbo.general_docs set content="+data;
		s += " where uid="+docrec.docUid+";";

		// LÄGG ÄVEN TILL DOKUID I ÄGARTABELL:
		if (docrec.ownercol.length()>0) {
			String part2 = "update "+docrec.mDB+".dbo."+docrec.tablename;
			part2 += " set "+docrec.ownercol+"="+docrec.docUid;
			part2 += " where id="+docrec.id;

			// BEGRÄNSA TILL UNDERSÖKNINGSNUMMER OM SÅDANT FINNS:
			if (docrec.examinNo != null && docrec.examinNo.length()>0)
				part2 += " and no="+docrec.examinNo;
			part2 += ";";
			
			s += part2;
		}

		s = App.sendDatabase(s);
		db.gotERROR(s);

		docrec.refresh = true;
		docrec.updateCounter();
		docrec.getData();
		
		Message.stop = true;
		
		return docrec;
	}

	
	/**
	 * Runs after a delete. It sets to null the first of the three scan uid fields on the shared
	 * par panel that equals the deleted uid, and increments cc. doccc is always incremented.
	 * Example: scan_blgr_uid equal to docId gives "set scan_blgr_uid=null,cc=cc+1,doccc=doccc+1".
	 * The panel then reloads.
	 */
	public static void document_updParent(String docId) {
		if (par instanceof AdPanelBas) {
			AdPanelBas basAD = (AdPanelBas) par;

			String ps = "";
			
			if (basAD.mDataDesc.findData("scan_anamnes_uid").equals(docId))
				ps = "scan_anamnes_uid=null,cc=cc+1,";
			else
				if (basAD.mDataDesc.findData("scan_blgr_uid").equals(docId))
					ps = "scan_blgr_uid=null,cc=cc+1,";
				else
					if (basAD.mDataDesc.findData("scan_virus_uid").equals(docId))
						ps = "scan_virus_uid=null,cc=cc+1,";
			
			String s = "update PU.dbo.ddonor_bas set "+ps+"doccc=doccc+1 where id="+basAD.curId;
			s = App.sendDatabase(s);
			db.gotERROR(s);
			
			basAD.getData();
		}
	}
	
	
	/**
	 * Writes the fetched bytes to a temp .pdf that is removed when the JVM exits, and opens it
	 * with the desktop's default PDF program.
	 */
	public void openAsPdf(byte[] cbuf) {
		try {
			File f = File.createTempFile("yaswafile_",".pdf");
			f.setWritable(true);
			f.setReadable(true);
			f.deleteOnExit();

			FileOutputStream outS = new FileOutputStream(f);
			outS.write(cbuf);
			outS.flush();
			outS.close();

			Desktop.getDesktop().open(f);
		} catch (IOException e) {
			db.message(e.toString());
		}
	}

	/**
	 * Same as openAsPdf, but the given extension picks the program the desktop uses to open the
	 * file.
	 */
	public static void openAsTempFile(byte[] cbuf,String ext) {
		try {
			File f = File.createTempFile("wtx_docs_","."+ext);
			f.setWritable(true);
			f.setReadable(true);
			f.deleteOnExit();
	
			FileOutputStream outS = new FileOutputStream(f);
			outS.write(cbuf);
			outS.flush();
			outS.close();
	
			Desktop.getDesktop().open(f);
		} catch (IOException e) {
			db.message(e.toString());
		}
	}

	
	/**
	 * Retries a fetch stored by yaswa_getFile only if both pending values are set, then clears
	 * both either way, so each stored request is tried at most once.
	 */
	public void yaswa_getPendingFile() {
		if (yaswa_pendingDonorNumber.length() > 0 && yaswa_pendingFileID.length() > 0)
			yaswa_getFile(yaswa_pendingDonorNumber,yaswa_pendingFileID);
		yaswa_pendingFileID = "";
		yaswa_pendingDonorNumber = "";
	}
	

	/**
	 * Needs the owner panel's session id. Without one, it stores the request as pending, starts
	 * the panel's first login and returns. With a session, it requests the file with the session
	 * cookie, reads the body in 2048-byte chunks and opens the result as a PDF. Any status other
	 * than 200 shows a message only.
	 */
	public void yaswa_getFile(String donornumber,String fID) {
		String sessionId = "",
			   basicAuth = "";

		if (par instanceof AdPanelBas)
			sessionId = ((AdPanelBas) par).scandia_sessionId;
		
		if (sessionId.length() == 0) {
			yaswa_pendingDonorNumber = donornumber;
			yaswa_pendingFileID = fID;
			
			((AdPanelBas) par).scandia_user1stinlog();
			
			return;
		}
			
		if (sessionId.length() == 0 && basicAuth.length() == 0) {
			db.message("Kunde inte hitta anslutningdata till YASWA");
			return;
		}
		
		String s = GetScandiaAuth.scandiaUrl("https://sc40.scandiatransplant.org/");
		
		s += (GetScandiaAuth.isTestVersion ? "sctpTest" : "isoTopix");

		s += "/getFile.aspx/!?_FID=195&DONORNUMBER=";
		s += donornumber + "&_=" + fID;

		DataInputStream responseStream = null;

		try 
		{
			URL url = new URL(s);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();

			con.setRequestMethod("GET");

			if (sessionId.length() > 0) {
				con.addRequestProperty("Cookie", "ASP.NET_SessionId=" + sessionId);
			}
			else
				if (basicAuth.length() > 0)
					con.setRequestProperty("Authorization", basicAuth);

			int code = con.getResponseCode();

			if (code != 200) {
				db.message("Kunde inte hämta filen");
				return;
			}

			byte[] b = new byte[2048];
			int c= 0;

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			responseStream = new DataInputStream((FilterInputStream)con.getContent());

			while((c = responseStream.read(b, 0, b.length)) != -1){
				bos.write(b, 0, c);
			}

			bos.flush();
			bos.close();
			con.disconnect();

			this.openAsPdf(bos.toByteArray());
		}
		catch(java.io.IOException e){
			db.message(e.toString());
		}
		finally {
			 try {
                 if(responseStream != null) {
                	 responseStream.close();
                 }
			 }
			 catch(Exception e) {
	             db.message(e.toString());
			 }
		 }
	}
	

	/**
	 * Built on the first call and then reused. The login database key is fixed at that first call.
	 */
	static Hashtable<String,String> translate = null;
	public static Hashtable<String,String> getTranslateHash(String s) {
		if (translate == null) {
			translate = new Hashtable<String,String>();

			translate.put(App.loginData.db +".dbo.general_docs","DOKUMENT");
			translate.put("PU.dbo.general_docs","DOKUMENT");
			
			App.addStandardTranslate(translate);
			
			// ----- SPECIELLT FIX:
    		translate.put("fileId","FIL-ID");
    		translate.put("type","TYP AV INNEHÅLL");
    		translate.put("ftyp","FILTYP");
    		translate.put("owned","ÄGARE I DATABASEN");
    		translate.put("locked","LÅST");
		}

		return translate;
	}

	/**
	 * Adds a readable yes/no to the owned and locked flags: "J" becomes "J [=Ja]" and "N" becomes
	 * "N [=Nej]". Empty data is returned as is.
	 */
	public static String printConvert(String colname,String data) {
		if (data.length() == 0)
			return data;
		
		// LÄGG '=JA'/'=NEJ' BAKOM:
		if (colname.equals("owned") || colname.equals("locked"))
			data += " [="+data.replace("J","Ja").replace("Y","Ja").replace("N","Nej")+"]";
		
		return data;
	}

	/**
	 * Changes the caller's list: each entry gets ".dbo.general_docs" appended, and entries with a
	 * zero or failed count become "" so the export skips them. Example: ["PU","DO"] with counts 2
	 * and 0 becomes ["PU.dbo.general_docs",""]. A database error counts as -1 in the sum.
	 */
	public static void countNumberDocuments(String id,ArrayList<String> dbs) {
		for (int i=0;i<dbs.size();i++)
			dbs.set(i,dbs.get(i) + ".dbo.general_docs");
		
		int[] docno = new int[dbs.size()];
		
		for (int i=0;i<dbs.size();i++) {
			String ps = "select count(*) from " + dbs.get(i) + " where id="+id;
			ps = App.sendDatabase(ps);
			docno[i] = !db.gotERROR(ps) ? Integer.parseInt(ps.trim()) : -1;
		}
		
		int sum = 0;
		
		for (int i=0;i<dbs.size();i++) {
			if (docno[i] <= 0)
				dbs.set(i,"");
			sum += docno[i];
		}
		
		if (sum == 0) {
			db.message("Inga dokument hittades");
			return;
		}

		// Only an explicit No stops the export. The XML uses each table name as the element name
		// around uid, id and content, and is saved as DOC followed by the id and ".xml".
		int z = JOptionPane.showConfirmDialog(null,"Skall dokumenten hämtas och sparas?");
		if (z == JOptionPane.NO_OPTION)
			return;

		String s = "<?xml version=\"1.0\" encoding=\"ISO8859-1\"?>";
		s += "<DOKUMENTDATA>";

		for (int i=0;i<dbs.size();i++) {
			if (dbs.get(i).length() > 0) {
				String ps = "select uid, id, content from " + dbs.get(i)+" where id="+id;

				ps = App.sendDatabase(ps);
				if (!db.gotERROR(ps)) {
					String[] rows = db.splitInRows(ps);
					for (int j=0;j<rows.length;j++) {
						String[] cols = db.splitRow(rows[j]);
						if (cols.length == 3) {
							s += "<"+dbs.get(i)+">";
							s += "<uid>"+cols[0]+"</uid>";
							s += "<id>"+cols[1]+"</id>";
							s += "<content>"+cols[2]+"</content>";
							s += "</"+dbs.get(i)+">";
						}
					}
				}
			}
		}

		s += "</DOKUMENTDATA>";

		App.file_saveAs("DOC"+id+".xml", s, false);
	}
	
	/**
	 * Same export as countNumberDocuments without the counting step. Table names must already be
	 * fully qualified, and empty entries are skipped.
	 */
	public static void getAllDocuments(String id,ArrayList<String> tables) {
		int z = JOptionPane.showConfirmDialog(null,"Skall dokumenten hämtas och sparas?");
		if (z == JOptionPane.NO_OPTION)
			return;

		String s = "<?xml version=\"1.0\" encoding=\"ISO8859-1\"?>";
		s += "<DOKUMENTDATA>";

		for (int i=0;i<tables.size();i++) {
			if (tables.get(i).length() > 0) {
				String ps = "select uid, id, content from " + tables.get(i)+" where id="+id;

				ps = App.sendDatabase(ps);
				if (!db.gotERROR(ps)) {
					String[] rows = db.splitInRows(ps);
					for (int j=0;j<rows.length;j++) {
						String[] cols = db.splitRow(rows[j]);
						if (cols.length == 3) {
							s += "<"+tables.get(i)+">";
							s += "<uid>"+cols[0]+"</uid>";
							s += "<id>"+cols[1]+"</id>";
							s += "<content>"+cols[2]+"</content>";
							s += "</"+tables.get(i)+">";
						}
					}
				}
			}
		}

		s += "</DOKUMENTDATA>";

		App.file_saveAs("DOC"+id+".xml", s, false);
	}
	
	Container contentPane;
	Panel mRam,
          panel1;
	JTable mDocsTable;
	Label mTxt;
	ComboBox mTypes;
	Button  mSave,
			mDelete;
	
	JCheckBox dbchoice,
			  docarkiv;
	
	/**
	 * makeLayout must run first, because the listeners below attach to the table and buttons it
	 * creates.
	 */
	public void makeGUI() {
		makeLayout();
		
		gui.centerOnScreen(this);
		setVisible(true);
		
		addWindowListener(new WindowListener() {
			public void windowClosing(WindowEvent e) {
				// Stops the count timer and clears the owner panel's allDocs.
				stopTimer();

				if (ownerPar instanceof AdPanelBas)
					((AdPanelBas) ownerPar).allDocs = null;
			}
			
			public void windowOpened(WindowEvent e) {}
			public void windowClosed(WindowEvent e) {}

			public void windowIconified(WindowEvent e) {}
			public void windowDeiconified(WindowEvent e) {}

			public void windowActivated(WindowEvent e) { par = ownerPar; }
			public void windowDeactivated(WindowEvent e) {}
		});

		mDocsTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int z = mDocsTable.getSelectedRow();
				if (z == -1) return;
				
				int cc = e.getClickCount();
				
				if (cc == 1) {
					String user = (String) ((DefaultTableModel) mDocsTable.getModel()).getValueAt(z, colUser),
						   ftyp = (String) ((DefaultTableModel) mDocsTable.getModel()).getValueAt(z, colFtyp),
						   locked = (String) ((DefaultTableModel) mDocsTable.getModel()).getValueAt(z, colLocked);

					// Delete is enabled only for a row whose user is not exactly "YASWA", whose
					// extension is set, and whose locked flag is not "J". A double click opens the
					// row instead.
					mDelete.setEnabled(!user.equals("YASWA") && ftyp.length() > 0 && !locked.equals("J"));
				}
				else
					if (cc == 2)
						document_show(z);
			}
		});

		
		mSave.addActionListener(e -> {
			// Target database: PU if dbchoice is ticked, DO if docarkiv is ticked, otherwise the
			// login database, with "AD" mapped to PU. The empty uid makes document_read open a
			// file dialog.
			String cDb = App.loginData.db;

			if (dbchoice.isSelected())				
				cDb = "PU";
			else
				if (docarkiv.isSelected())
					cDb = "DO";
			
			if (cDb.equals("AD"))
				cDb = "PU";
			
			DocRecord docrec = new DocRecord("",curId,cDb,"",(String) mTypes.getSelectedItem(),App.loginData.user,par);
			docrec = document_read(docrec);
			if (docrec == null)
				return;
			
			docrec = document_save(docrec);
			if (docrec!=null) {
				docrec.updateCounter();
				docrec.getData();
			}
		});
		
		mDelete.addActionListener(e -> {
			int z = mDocsTable.getSelectedRow();
			if (z == -1) return;

			if (JOptionPane.showConfirmDialog(null,App.lang.get("deletedata").replace("#1","dokumentet"),App.lang.get("delete")+"?",JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION)
				return;

			// The database and uid come from the selected row. The table is not reloaded here; the
			// timer's count check picks up the lower count.
			String dbstr = (String) ((DefaultTableModel) mDocsTable.getModel()).getValueAt(z, colDB);
			String uid = (String) ((DefaultTableModel) mDocsTable.getModel()).getValueAt(z, colUid);
			
			String s = "delete from "+dbstr+".dbo.general_docs where uid="+uid;

			s = App.sendDatabase(s);
			db.gotERROR(s);

			document_updParent(uid);			
		});


		// The two boxes exclude each other, but both may be clear, and then the login database is
		// used.
		dbchoice.addActionListener(e -> {
			if (dbchoice.isSelected())
				docarkiv.setSelected(false);
		});

		docarkiv.addActionListener(e -> {
			if (docarkiv.isSelected())
				dbchoice.setSelected(false);
		});
		
	}

	public void makeLayout() {
		Panel panel;
		setContentPane(panel = new Panel(true));
		panel.setBgImage(App.flikImage);
		
		setPreferredSize(new Dimension(800,400));

		setTitle(App.lang.get("docadded"));
		
		contentPane = getContentPane();
		contentPane.setLayout(new SpringLayout());

		Object[] colNames = {App.lang.get("doctype"),App.lang.get("doctime"),"#","L",".ext","DB",App.lang.get("user")};
		// Cells cannot be edited, so clicks only select rows for the mouse listener.
		TableModel modelDocs = new DefaultTableModel(colNames,0) {
			private static final long serialVersionUID = -6927353992070228391L;

			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		// These must match the column order in colNames and in makeTableRows: "#" is 2, "L" is 3,
		// ".ext" is 4, "DB" is 5, user is 6.
		colUid =  2;
		colDB = 5;
		colUser = 6;
		colFtyp = 4;
		colLocked = 3;
		
		mDocsTable = new JTable(modelDocs);
		mDocsTable.setFont(gui.mF11);
		mDocsTable.setDragEnabled(false);
		mDocsTable.getTableHeader().setFont(gui.mF11b);
		mDocsTable.getTableHeader().setReorderingAllowed(false);
		mDocsTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);

		int[] colsz = {250,130,45,35,50,35,100};
		for (int i=0;i<colsz.length;i++)
			mDocsTable.getColumnModel().getColumn(i).setPreferredWidth(colsz[i]);

		DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
		centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);		
		mDocsTable.getColumnModel().getColumn(3).setCellRenderer(centerRenderer); // L
		mDocsTable.getColumnModel().getColumn(4).setCellRenderer(centerRenderer); // .EXT
		mDocsTable.getColumnModel().getColumn(5).setCellRenderer(centerRenderer); // DB
		
		String ps = mText;
		if (ps.length()>0)
			ps += "  ";
		// mText is empty unless set elsewhere, so the border reads "Id: " followed by the id, for
		// example "Id: 42".
		ps += "Id: "+curId;
		
		TitledBorder bord = BorderFactory.createTitledBorder(ps);
		bord.setTitleFont(App.curFont);

		add(mRam = new Panel(true));
		mRam.setBorder(bord);
		
		mRam.setLayout(new BorderLayout());
		mRam.add(new ScrollPane(mDocsTable));

		add(panel1 = new Panel(true));		
		panel1.setLayout(new GridBagLayout());
		
		GridbagConstraints c = new GridbagConstraints();
		c.anchor( GridBagConstraints.WEST ).fill( GridBagConstraints.HORIZONTAL ).insets( new Insets(0,0,0,0));

		mTxt  = new Label(App.lang.get("docadd")+":",gui.mF11,true,panel1,c.position(0,0));

		mTypes = new  ComboBox(gui.mF11,true,true,panel1,c.insets(new Insets(0,6,0,0)).position(1,0));
		mTypes.setPreferredSize(new Dimension(160,22));
		// The empty first item lets a document be saved with no type label.
		mTypes.addItem("");

		String[] us = {"rtg_pulm","corangio","myoscint","ct_buk","ct_angio"};
		for (int i=0;i<us.length;i++)
			mTypes.addItem(App.lang.get(us[i]));

		dbchoice = new JCheckBox();
		dbchoice.setOpaque(false);
		dbchoice.setFont(gui.mF11);
		dbchoice.setText(App.lang.get("docpubDB"));
		dbchoice.setEnabled(true);
		panel1.add(dbchoice,c.insets(new Insets(0,8,0,0)).position(2,0));

		docarkiv = new JCheckBox();
		docarkiv.setOpaque(false);
		docarkiv.setFont(gui.mF11);
		docarkiv.setText(App.lang.get("docArchive"));
		docarkiv.setEnabled(true);
		panel1.add(docarkiv,c.insets(new Insets(0,4,0,0)).position(3,0));
		
		panel1.add(mSave = new Button(App.localize(R_string.R.SAVE),gui.mF11,true),c.insets( new Insets(0,15,0,0)).position(4,0));
		panel1.add(mDelete = new Button(App.localize(R_string.R.DELETE),gui.mF11,false),c.insets( new Insets(0,5,0,0)).position(5,0));

		pack();
		resizeW();
	}
	
	/**
	 * Pins the button row 20 from the left, 30 above the bottom and 15 from the right. The table
	 * frame sits 30 from the top, shares the button row's right edge and ends 10 above it, so it
	 * takes up the height left over when the window is resized.
	 */
	public void resizeW() {
	    LayoutManager c = contentPane.getLayout();
	    
	    if (c instanceof SpringLayout) {
	        SpringLayout lo = (SpringLayout)c;
	
			rSpringLayout.setConstraints(lo,mRam,
				rSpringLayout.SIDE.LEFT,contentPane,rSpringLayout.SIDE.LEFT,20,
				contentPane,rSpringLayout.SIDE.TOP,rSpringLayout.SIDE.TOP,30);

			rSpringLayout.setConstraints(lo,panel1,
				rSpringLayout.SIDE.LEFT,contentPane,rSpringLayout.SIDE.LEFT,20,
				contentPane,rSpringLayout.SIDE.BOTTOM,rSpringLayout.SIDE.BOTTOM,-30);

			rSpringLayout.setConstraintsH(lo,panel1,
				rSpringLayout.SIDE.RIGHT,contentPane,rSpringLayout.SIDE.RIGHT,-15);

			rSpringLayout.setConstraintsH(lo,mRam,
				rSpringLayout.SIDE.RIGHT,panel1,rSpringLayout.SIDE.RIGHT,0);

			rSpringLayout.setConstraintsV(lo,mRam,
				rSpringLayout.SIDE.BOTTOM,panel1,rSpringLayout.SIDE.TOP,-10);
	    }
	}

}
