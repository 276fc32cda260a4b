/*
 * Lists a person's stored documents from the public and the current database in a table, refreshes
 * it on a timer and opens the chosen document. The constructor builds the widgets with makeGUI
 * before getData fills the table, and getData keeps the data map and the table rows in the same
 * order, which showDocument relies on. Double-clicking a row either fetches a file from a remote
 * service over HTTP and opens it as a PDF, or opens it in rasPDFeditor. Saving with a chosen type
 * also opens rasPDFeditor, with no document uid.
 */
package obdeRio;

import ismart.app.App;
import ismart.coord.AdPanelBas;

import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import obderio.R_string;
import obderio.Roles;
import obderio.db;
import obderio.gui;

class docsPanel extends rasPanel {
	private static final long serialVersionUID = 8725042286011612519L;
	
	rasIdDocuments par = null;
    /**
     * Raw result columns (uid, type, tstamp, locked, anv, fileID) keyed by table row index, so row
     * n of the table maps to key n.
     */
    Hashtable<Integer,String []> data = new Hashtable<>();
	private String curId, mText;
    private String curDB = App.getDB();
    private String mBdateStr, mScnrStr;
    private JTable mDocsTable;
    private JPanel mRam;
    private JLabel mTxt;
    private JComboBox<String> mTypes;
    private JButton mSave;
    JCheckBox dbchoice;
    /**
     * Reload timer replaced on each getData call; its thread is not a daemon and keeps running
     * until cancelled.
     */
    private Timer mTimer = null;
    
    public docsPanel(String idStr, String bdateStr, String scandiaStr, Container cont, String xtext, rasIdDocuments p) {
    	par = p;
    	curId = idStr;
    	mBdateStr = bdateStr;
    	mScnrStr = scandiaStr;
    	mText = xtext;
    	setLayout(null);
        // makeGUI must run first because getData writes into mDocsTable.
        makeGUI();
        
        if (cont!=null) cont.add(this);
        getData();
    }

    void updateGUI(int w, int h) {
    	// Keeps the frame 40 px narrower and 80 px shorter than the panel, with the bottom row of
    	// controls 65 px above the lower edge.
    	mRam.setSize(new Dimension(w-40, h-80));
    	mTxt.setLocation(mTxt.getX(), h-65);
    	mTypes.setLocation(mTypes.getX(),h-65);
    	mSave.setLocation(mSave.getX(), h-64);
    	dbchoice.setLocation(dbchoice.getX(), h-65);
    }
    
    public String getTitle() {return getText(10);}
    
    public void setDB(String db) {curDB = db;}
    
    public void stopTimer() {
    	// Callers should stop the timer when the panel is discarded, otherwise the 30 s count
    	// queries go on.
    	if (mTimer!=null) mTimer.cancel();
    }
    
    public void getData() {
        data.clear();
        ((DefaultTableModel) mDocsTable.getModel()).setRowCount(0);

        String selstr = "select uid,type,tstamp,locked,anv,fileID from ";
        String idNum = idLiteral();
        String whStr = " where id="+idNum;
        // With a non-numeric id no database is queried and the table stays empty; the timer below
        // is still scheduled but returns at once on each tick.
        String[] dbs = idNum==null ? new String[0] : new String[] {"PU",App.getDB()};
        int cc=0;
        for (int i=0;i<dbs.length;i++) {
            String sndstr = selstr+dbs[i]+".dbo.general_docs"+whStr+" order by tstamp";
            sndstr = App.sendDatabase(sndstr);
            // A failed query or a reply starting with "OK" is skipped, so one database can fail
            // while the other still fills the table.
            if (db.gotERROR(sndstr)) continue;
            if (sndstr.startsWith("OK")) continue;
            String [] r = db.splitInRows(sndstr);
            for (int j=0;j<r.length;j++) {
                String [] cols = db.splitRow(r[j]);
                // cc runs across both databases, so keys follow the order rows are added to the
                // table: all PU rows first, then the current database's rows.
                data.put(cc++, cols);
                makeTableRow(cols,dbs[i]);
            }
        }
        gui.adjustJTableColumnWidth(mDocsTable, 10, true);
        
        // Every 30 s: reload when the document count in the two databases differs from the table
        if (mTimer!=null) mTimer.cancel();
        mTimer = new Timer();
        // Runs on the timer's own thread; only the table comparison and reload are moved to the
        // Swing thread with invokeLater.
        mTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				String idNum = idLiteral();
				if (idNum==null) return;
				String s = "select count(*) from PU.dbo.general_docs where id="+idNum;
				s = App.sendDatabase(s);
				if (db.gotERROR(s)) return;
				int n1 = Integer.parseInt(s.trim());
				s = "select count(*) from "+App.getDB()+".dbo.general_docs where id="+idNum;
				s = App.sendDatabase(s);
				if (db.gotERROR(s)) return;
				int n2 = Integer.parseInt(s.trim());
				SwingUtilities.invokeLater(() -> {
					// Example: 2 documents in PU and 3 in the current database against 4 table
					// rows gives 5 != 4, so getData runs again and reschedules this timer.
					if (n1+n2!=((DefaultTableModel) mDocsTable.getModel()).getRowCount()) getData();
				});
			}
		}, 0, 30000);
    }
    
    
    // The person id as a numeric literal, or null when it is not a number
    private String idLiteral() {
        if (curId==null) return null;
        try {
            // Parsing and printing back yields only digits with an optional sign, e.g. " 0042 "
            // becomes "42", so only a plain number is placed in the where clauses.
            return Long.toString(Long.parseLong(curId.trim()));
        } catch (NumberFormatException e) {
            return null;
        }
    }
    
    private void makeTableRow(String [] data, String db1) {
        Object[] datarad = new Object[data.length+1];
        // Table columns are type, time, uid, locked, source database and user; the raw uid stays
        // at index 0 of the data map.
        datarad[0] = db.restoreMacString(data[1].trim());
        String ps = data[2];
        // Keeps the first 16 characters of the timestamp, e.g. a 23-character value is cut down to
        // its date, hour and minute.
        if (ps.length()>16) ps = ps.substring(0, 16);
        datarad[1] = ps;
        datarad[2] = data[0];
        ps = data[3];
        // The text "null" from the database is shown as an empty cell.
        if (ps.toLowerCase().equals("null")) ps = "";
        datarad[3] = ps;
        datarad[4] = db1;
        datarad[5] = data[4];//anv
        
        ((DefaultTableModel) mDocsTable.getModel()).addRow(datarad);
    }
    
    // Downloads a donor file from YASWA and opens it as PDF; logs in first when no session exists
    public void getYaswaFile(String donornumber, String fID) {
		String sessionId = "";
		String basicAuth = "";
		// The session id comes from the owning panel when it is an AdPanelBas; otherwise it stays
		// empty.
		if (par.par instanceof AdPanelBas) sessionId = ((AdPanelBas)par.par).sessionId;
    	
    	if (sessionId.length()==0) {
    		// With no session the donor number and file id are stored on the parent and a login is
    		// started; this call then ends without fetching anything.
    		par.pendingDonorNumber = donornumber;
    		par.pendingFileID = fID;
    		((AdPanelBas)par.par).scandia_user1stinlog();
    		return;
    	}
    	
    	if (sessionId.length()==0 && basicAuth.length()==0) {
    		db.message("Kunde inte hitta anslutningdata till YASWA");
    		return;
    	}

		String s = GetScandiaAuth.scandiaUrl("https://sc40.scandiatransplant.org/");
		s+=GetScandiaAuth.isTestVersion ? "sctpTest" : "isoTopix";
		s+="/getFile.aspx/!?_FID=195&DONORNUMBER="; 
    	s+=donornumber;
    	s+="&_="; 
    	s+=fID;

		DataInputStream responseStream = null;
		try {
			URL url = new URL(s);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("GET");
        	// The session is sent as an ASP.NET session cookie; basicAuth stays empty here, so the
        	// Authorization branch is not taken.
        	if (sessionId.length()>0) con.addRequestProperty("Cookie", "ASP.NET_SessionId="+sessionId);
         	else if (basicAuth.length()>0) con.setRequestProperty("Authorization", basicAuth);

			int code = con.getResponseCode();
			if (code!=200) {
				db.message("Kunde inte h\u00e4mta filen");
				return;
			}
        	       
	        // The whole response is read into memory in 2048-byte chunks before it is written to
	        // disk.
	        byte[] b = new byte[2048];
	        ByteArrayOutputStream bos = new ByteArrayOutputStream();
			responseStream = new DataInputStream((FilterInputStream) con.getContent());

			int c=0;
			while ((c=responseStream.read(b,0,b.length))!=-1) bos.write(b,0,c);
        	bos.flush();
        	bos.close();
        	con.disconnect();
			openAsPdf(bos.toByteArray());
		} catch (IOException e) {
			db.message(e.toString());
		} finally {
			try {
				if (responseStream!=null) responseStream.close();
			} catch (Exception e1) {
				db.message(e1.toString());
			}
		}
    }
    
    private void openAsPdf(byte [] cbuf) {
    	try {
			// The temp file is removed on JVM exit, not after the viewer closes, and is opened
			// with the desktop's default PDF handler.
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

    @Override
    public void makeGUI() {
        setSize(430,420);
        Object[] colNames = {getText(1),getText(2),"#","L","DB",getText(3)};

        TableModel modelDocs = new DefaultTableModel(colNames, 0) {
			private static final long serialVersionUID = -6927353992070228391L;
			// Every cell is read-only, so the table only serves to select rows.
			public boolean isCellEditable(int row, int column){return false;}
        };

        mDocsTable = new JTable(modelDocs);
        mDocsTable.setFont(App.mF2);
        mDocsTable.setDragEnabled(false);
        mDocsTable.getTableHeader().setFont(App.mF2);
        mDocsTable.getTableHeader().setReorderingAllowed(false);
        mDocsTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        mDocsTable.setLocation(10, 30);
        mDocsTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only a double click on a selected row opens a document; a single click just
				// selects it.
				if (e.getClickCount()==2) {
			        int z = mDocsTable.getSelectedRow(); 
			        if (z==-1) return;
			        showDocument(z);
				}
			}
		});

        mDocsTable.getColumnModel().getColumn(0).setPreferredWidth(100);
        mDocsTable.getColumnModel().getColumn(1).setPreferredWidth(100);

        String ps = mText;
        if (ps.length()>0) ps+="  ";
        ps+="Id: "+curId;
        TitledBorder bord = BorderFactory.createTitledBorder(ps);
        bord.setTitleFont(App.mF10b);
        mRam = gui.makeJPanel(10, 10, 400, 350, bord, this, 'B');
        mRam.add(new JScrollPane(mDocsTable));
        
        int x = 15;
        // These y positions are provisional; updateGUI moves the label, combo box, button and
        // checkbox to the bottom.
        mTxt = gui.makeJLabel(getText(11), x, 165, -1, 18, App.mF10, true, this, null);
        x+=mTxt.getWidth()+5;
        mTypes = gui.makeJComboBox(x, 165, 135, 18, App.mF9, true, true, this,null,null);
        mTypes.addItem("");
        // Adds the five fixed document types, text codes 200 to 204, after an empty first entry.
        for (int i=0;i<5;i++) mTypes.addItem(getText(200+i));
        String s = App.localize(R_string.R.SAVE);
        x+=145;mSave = gui.makeJButton(s, x, 166, 70, 16, App.mF2, true, this, null,null);
        // The checkbox is read when the button is clicked, so creating it after this listener
        // works; checked saves to PU, unchecked to the current database.
        mSave.addActionListener(e-> saveDocument(curId,dbchoice.isSelected() ? "PU" : App.getDB(),(String)mTypes.getSelectedItem(),App.getFullUser()));
        x+=mSave.getWidth()+8;dbchoice = gui.makeJCheckBox("Publik databas", x, 172, -1, 16, App.mF2, true, this, null,null);
    }
    
    public void showDocument(int row) {
		String ownerDB = "";
		String scnr = "";
		if (par.par instanceof AdPanelBas) {
			ownerDB=((AdPanelBas)par.par).findData("ownerDB");
			scnr=((AdPanelBas)par.par).findData("scandianr");
		}
		
		// Uses the view row as the map key, which holds because the table has no sorter and rows
		// are added in key order.
		String [] cols = data.get(row); 
		String docuid  = cols[0];
		String doctype  = cols[1];
		String tstamp  = cols[2];
		String locked  = cols[3];
		String anvstr  = cols[4];
		String fileId = cols[5];

		String dbStr = (String) mDocsTable.getValueAt(row, 4);
		// Access needs the coordinator role, or a current database equal to the owner's, PU or AD;
		// the same test is repeated before opening the editor.
		if (!Roles.findRoles(Roles.ROLES.KOORD) && !App.getDB().equals(ownerDB) && !App.getDB().equals("PU") && !App.getDB().equals("AD")) {
    		db.message("Beh\u00f6righet saknas!");
		} else {
			// Documents whose user field starts with YASWA are fetched remotely and need both the
			// patient's scandianr and the stored file id.
			if (anvstr.startsWith("YASWA")) {
				if (scnr.length()==0 || fileId.length()==0) {
					db.message("Scandia info saknas!");
					return;
				}
				getYaswaFile(scnr, fileId);
			} else if (Roles.findRoles(Roles.ROLES.KOORD) || App.getDB().equals(ownerDB) || App.getDB().equals("PU") || App.getDB().equals("AD")) {
	    		// The source database shown in column 4 tells the editor which database holds the
	    		// document.
	    		new rasPDFeditor(docuid,doctype,"",new String[] {dbStr,"",""},new String [] {curId,mBdateStr,mScnrStr},Roles.findRoles(Roles.ROLES.KOORD),par);
	    	}
		}		
    }
    
    public void saveDocument(String idStr, String dbStr, String typStr, String anvStr) {
        int len = typStr.length();
        // An empty type is refused with message 50; longer types are cut to 16 characters.
        if (len==0) {rasDB.message(getText(50)); return;}
        if (len>16) typStr = typStr.substring(0, 16);
        if (dbStr.length()==0) dbStr = "PU";
        
        // An empty uid opens the editor for a new document; the person id passed is curId, not
        // idStr.
        new rasPDFeditor("",typStr,"",new String[] {dbStr,"",""},new String [] {curId,mBdateStr,mScnrStr},Roles.findRoles(Roles.ROLES.KOORD),par);
    }

    
    /**
     * Unknown codes give an empty string; every text except code 1 is Swedish when the login
     * language is SWE and English otherwise.
     */
    public static String getText(int z) {
    	String lang = App.loginData.language;
        switch (z) {
        case 1: return lang.equals("SWE") ? "Typ av dokument" : "Type of document";
        case 2: return lang.equals("SWE") ? "tillagd tidpunkt" : "added time";
        case 3: return lang.equals("SWE") ? "Anv\u00e4ndare" : "User";
        
        case 10: return lang.equals("SWE") ? "Tillagda dokument" : "Added documents";
        case 11: return lang.equals("SWE") ? "L\u00e4gg till dokument:" : "Added document:";

        case 50: return lang.equals("SWE") ? "En dokumenttyp m\u00e5ste anges!" : "A document type must be chosen!";
        case 51: return lang.equals("SWE") ? "Individ-id skanas" : "No person id";
        case 52: return lang.equals("SWE") ? "Dokumentet kunde inte sparas!" : "The document could not be saved!";

        case 200: return lang.equals("SWE") ? "Rtg pulm" : "Chest xray";
        case 201: return lang.equals("SWE") ? "Coronarangio" : "Coronar angio";
        case 202: return lang.equals("SWE") ? "Myokardscint" : "Myocard scint";
        case 203: return lang.equals("SWE") ? "CT buk" : "DT abdomen";
        case 204: return lang.equals("SWE") ? "CT angio" : "DT angio";
        }
    	return "";
    }
}
