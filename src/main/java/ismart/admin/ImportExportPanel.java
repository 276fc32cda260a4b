/*
 * Provides an administration tab for importing lab and code data, exporting transplant follow-up
 * data, moving files through the database, and printing diagnostics into a shared log area. The
 * constructor creates a local directory for lab files, builds the GUI and then calls reset.
 * Buttons run their work either through lambdas or through actionPerformed. Most operations build
 * SQL text, send it with App.sendDatabase, and parse the reply with db or rasDB. Static fields
 * such as mText and mProbarImpExp are shared with static helpers and other classes; after close
 * sets mText to null, addLoggText and clearLoggText do nothing. The export runs as the chain
 * exportCTS, gotOpelzData1, gotOpelzData2, gotOpelzData3, gotOpelzData4, where each step writes
 * one tab-separated file and sends the next query.
 */
package ismart.admin;

import ismart.app.App;
import ismart.app.LoginThread;
import ismart.coord.AdPanelFlik04;
import ismart.nrecip.FusionDialog;

import java.awt.Container;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.attribute.FileTime;
import java.security.CodeSigner;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import obdeRio.GetScandiaAuth;
import obdeRio.rasDB;
import obdeRio.rasPanel;

import obderio.crypt;
import obderio.db;
import obderio.gui;

/**
 * <p>Title: iSMaRT</p>
 *
 * <p>Description: Import, Export</p>
 *
 *
 */
public class ImportExportPanel extends rasPanel implements ActionListener, ItemListener, ListSelectionListener,
	KeyListener {

    private static final long serialVersionUID = 8454979885663679156L;
    /**
     * Set to true only after makeGUI and before reset, so it shows whether the GUI has been built.
     */
    boolean init=false;
    /**
     * Keeps getAdminFile from acting while getAdminFiles refills the combo box, because
     * removeAllItems and addItem fire its action listener.
     */
    boolean enableFileFetch = false;
    public static JTree mConnTree;
    /**
     * Ends with a separator, so callers can append a bare file name to it.
     */
    public static String SftpHomeDir;
    static JTree mFtpFileTree;
    private JButton mFusion, mScanAllRecords, mICD, mEmptyDonorForm, mExportCTS;
    static JButton mDECLAB, mLIMS, mOneFile;
    static JButton mYaswaICDcheck,analyzeJar;
    private JButton mCheckKrea, mRekontrLabFiles, mCleanupLabFiles, mSndAdmin, mGetAdmin,mStartInfo;
    /**
     * Holds file names as plain strings; the P-kreatinin button clears it, and a double-click on
     * an entry reconstructs that file and re-imports it.
     */
    static JList<String> mMissedList;
    private JComboBox<String> mGetAdminFile;
    private JButton mTPtest;
    /**
     * Its range is 0 to 250; this panel passes it to the import threads and to ImportLabData so
     * they can report progress.
     */
    public static JProgressBar mProbarImpExp;
    /**
     * Static so that static helpers can write to the log; close sets it to null.
     */
    public static JTextArea mText;
    public static JCheckBox mDetailed,mKvartal;

    public ImportExportPanel(int x,int y,int sz_x,int sz_y,Border bord,
	    Container cont,char lo,ArrayList<rasPanel> array,JTabbedPane flik) {
	super(x,y,sz_x,sz_y,bord,cont,lo,array,flik);
	
	// The path has the form homeDir/ismart_ftp_files/ with a trailing separator; mkdirs also
	// creates any missing parent directories.
	SftpHomeDir=App.homeDir+File.separatorChar+"ismart_ftp_files"+File.separatorChar;
	try {
	    File dir=new File(SftpHomeDir);
	    if(!dir.exists())
		dir.mkdirs();
	} catch (Exception e) {
	    // A failure is only reported, and construction goes on with the same path.
	    db.message(e.toString());
	}
	makeGUI();
	
	init=true;
	reset();
    }

	public void reset() {
    }

    @Override
	public boolean close() {
	// Clearing the shared log area turns every later addLoggText or clearLoggText call into a
	// no-op.
	mText=null;
	return true;
    }

    //-------------------------------------------------------------------------
    private void convertTplist() {
	// Rewrites a chosen file in place: it reads all bytes, turns them into a String with the
	// platform default charset, converts that text with crypt.convertStringToBinary, and writes
	// the result back. Cancelling the dialog leaves everything unchanged.
	FileDialog dDial=new FileDialog(App.mApp);
	dDial.setVisible(true);
	String _fname=dDial.getFile();
	if(_fname==null) return;
	String _path=dDial.getDirectory()+_fname;
	try {
	    RandomAccessFile f=new RandomAccessFile(_path,"rw");
	    byte[] b=new byte[(int)f.length()];
	    f.readFully(b);
	    System.out.println(b.length);
	    String fS=new String(b);
	    b=crypt.convertStringToBinary(fS);
	    // The file is truncated before writing, so a shorter result leaves no old bytes at the
	    // end.
	    f.setLength(0);
	    f.write(b);
	    f.close();
	} catch (IOException e) {
	    db.message(e.toString());
	}
    }
    
    //-------------------------------------------------------------------------
    public void analyzeJarFile() {
	new Thread() {
	    // Kept as a field of the thread object so the finally block can close the jar on any path.
	    JarFile jarfile;
	    @Override
		public void run() {
		    try {
			FileDialog dialog = new FileDialog(App.mApp,App.lang.get("save"),FileDialog.LOAD);
			dialog.setDirectory(System.getProperty("user.home"));
			dialog.setVisible(true);
			String fpath=dialog.getFile();
			if(fpath==null) return;
			fpath=dialog.getDirectory()+fpath;
			jarfile = new JarFile(fpath);
			Enumeration<JarEntry> e=jarfile.entries();
			while(e.hasMoreElements()) {
			    JarEntry ent=e.nextElement();
			    // Matches by prefix, so only names that begin with META-INF/MANIFEST.MF get the
			    // detailed dump.
			    if(ent.toString().startsWith("META-INF/MANIFEST.MF")) {
				LoginThread.out(ent.toString());
				// MANIFEST
				String tstr="";
				// A read failure is ignored; the remaining metadata is still printed.
				try {
				    InputStream input=jarfile.getInputStream(ent);
				    BufferedReader reader=new BufferedReader(new InputStreamReader(input));
				    String line;
				    while((line=reader.readLine())!=null) {
					tstr+=line+System.lineSeparator();
				    }
				    LoginThread.out(tstr+System.lineSeparator());
				} catch (IOException e1) {
				}
				// CREATION TIME
				FileTime time=ent.getCreationTime();
				if(time!=null) {
				    LoginThread.out(time.toString());
				}
				// SIGNATURE (SIGN ENTRY)
				CodeSigner[] signer=ent.getCodeSigners();
				// JarEntry returns signers and certificates only after the entry's stream has been
				// read to the end, which the manifest read above does; for unsigned entries they
				// stay null.
				if(signer!=null) {
				    LoginThread.out("\nSignatures n="+String.valueOf(signer.length));
				    for(int i=0;i<signer.length;i++) {
					LoginThread.out(signer[i].toString());
				    }
				}
				// COMPRESSED SIZE
				long sz=ent.getCompressedSize();
				// ZipEntry reports -1 when the compressed size is not known.
				LoginThread.out("\nCompressed size: "+String.valueOf(sz));
				// METHOD
				int mtd=ent.getMethod();
				// The value is a ZipEntry constant, for example 0 for STORED or 8 for DEFLATED.
				LoginThread.out("\nMethod: "+String.valueOf(mtd));
				// COMMENT
				String zstr=ent.getComment();
				if(zstr!=null) {
				    LoginThread.out("\nComment: "+zstr);
				}
				// ATTRIBUTES
				Attributes ab=ent.getAttributes();
				if(ab!=null) {
				    LoginThread.out("\nAttributes: "+ab.toString());
				}
				// CERTIFICATES
				Certificate[] certs=ent.getCertificates();
				if(certs!=null) {
				    LoginThread.out("\nCertificates n="+String.valueOf(certs.length));
				    for(int i=0;i<certs.length;i++) {
					LoginThread.out(certs[i].toString());
				    }
				}
			    } else {
				LoginThread.out(ent.toString());		    
			    }
			}
		    } catch (IOException e1) {
			LoginThread.out(e1.toString());		    
		    } finally {
			try {
			    if(jarfile!=null) jarfile.close();
			} catch (IOException e) {
			    e.printStackTrace();
			}
		    }
		}
	}.start();
    }

    //-------------------------------------------------------------------------
    private void sendAdminFile() {
	// Uploads a chosen file into PU.dbo.wtx_files. It reads the bytes, converts them with
	// crypt.convertBinaryToString, logs sizes and a preview, then inserts a row and writes the
	// data into that row. Both statements go in one batch, so scope_identity() returns the uid
	// created by this insert.
	mText.setText("Skickar fil till administratören...\n");
	try {
	    FileDialog dDial=new FileDialog(App.mApp);
	    dDial.setVisible(true);
	    String _fname=dDial.getFile();
	    addLoggText("Filnamn: "+_fname);
	    // The name is logged before this check, so a cancelled dialog shows a null file name.
	    if(_fname==null) {
		addLoggText("Filen finns inte...");
		return;
	    }
	    String _path=dDial.getDirectory()+_fname;
	    addLoggText("Path: "+_path);
	    RandomAccessFile f=new RandomAccessFile(_path,"rw");
	    byte[] b=new byte[(int)f.length()];
	    f.readFully(b);
	    f.close();
	    addLoggText("Läst [bytes]: "+String.valueOf(b.length));
	    String fS=crypt.convertBinaryToString(b);
	    int len=fS.length();
	    addLoggText("Konverterat [bytes]: "+String.valueOf(len));
	    addLoggText("");
	    // The preview is capped at 100 characters; a 40-character string is shown whole.
	    addLoggText(fS.substring(0,len>100?100:len));
	    addLoggText("");
	    // The UTF-8 bytes of the name are read back as windows-1252, so one non-ASCII letter
	    // becomes two characters; getAdminFiles later decodes names as UTF-8.
	    byte[] bb=_fname.getBytes(StandardCharsets.UTF_8);
	    _fname=new String(bb,"windows-1252");
	    addLoggText("Filnamn windows-1252: "+_fname);
	    String ps="set nocount off;";
	    // Doubling single quotes keeps a name such as O'Hara inside the SQL string literal.
	    ps+="insert into PU.dbo.wtx_files (fname,tstamp) values ('"+_fname.replace("'","''")+"',(select getdate()));";
	    ps+="update PU.dbo.wtx_files set data='"+fS+"' where uid=(select scope_identity());";
	    addLoggText("Skickar till servern...");
	    ps=App.sendDatabase(ps);
	    addLoggText(ps);
	    // A reply of at most two characters counts as success.
	    if(ps.length()<=2) addLoggText("Överföringen klar...");
	} catch (IOException e) {
	    addLoggText("ERROR: "+e.toString());
	}
    }

    //-------------------------------------------------------------------------
    private void getAdminFiles() {
	// Fills the combo box with one "uid:name" entry per stored file, after an empty first item.
	// Fetching is turned off during the refill so the item events it fires do not start a
	// download.
	enableFileFetch=false;
	String ps="select uid,fname from PU.dbo.wtx_files";
	ps=App.sendDatabase(ps);
	mGetAdminFile.removeAllItems();
	mGetAdminFile.addItem("");
	db dB=new db(ps);
	for(int i=0;i<dB.countRows();i++) {
	    String fn=dB.getField(i,1);
	    try {
		fn=new String(fn.getBytes(),"UTF-8");
	    } catch (UnsupportedEncodingException e) {
		e.printStackTrace();
	    }
	    mGetAdminFile.addItem(dB.getField(i,0)+":"+fn);
	}
	// With 3 stored files, itemCount is 4, so the list is shown and the fetch button is disabled.
	// With none, itemCount is 1, so the list stays hidden and the button stays enabled.
	int itemCount=mGetAdminFile.getItemCount();
	mGetAdminFile.setVisible(itemCount > 1);
	mGetAdmin.setEnabled(itemCount < 2);
	enableFileFetch=true;
    }
    /**
     * Runs on every combo action. The leading empty item has no ':', so sep is -1 and only the
     * reset below runs. A real choice downloads the row with the uid taken before the first ':'
     * and offers the name after it as the default file name.
     */
    private void getAdminFile() {
	if(!enableFileFetch) return;
	String fstr=(String)mGetAdminFile.getSelectedItem();
	// clearing the list below fires this listener again with no selection
	if(fstr==null) return;
	int sep=fstr.indexOf(':');
	if(sep>0) {
	    String uid=fstr.substring(0,sep);
	    fstr=fstr.substring(sep+1);
	    String ps="select data from PU.dbo.wtx_files where uid="+uid;
	    ps=App.sendDatabase(ps);
	    // Reverses the text encoding that sendAdminFile applied before upload.
	    byte[] b=crypt.convertStringToBinary(ps);
	    FileDialog dDial=new FileDialog(App.mApp,"Save",FileDialog.SAVE);
	    dDial.setFile(fstr);
	    dDial.setVisible(true);
	    String dir=dDial.getDirectory();
	    // getDirectory returns null when the save dialog is cancelled.
	    if(dir==null || dir.equals("invalid")) return;
	    String _path=dir+dDial.getFile();
	    File f=new File(_path);
	    FileOutputStream fs=null;
	    DataOutputStream ds=null;
	    try {
		// createNewFile returns false for an existing file; the stream then overwrites it anyway.
		f.createNewFile();
		fs=new FileOutputStream(f);
		ds=new DataOutputStream(fs);
		ds.write(b);
	    } catch(IOException e) {
		db.message(e.toString());
	    } finally {
		try {
		    if(ds!=null) ds.close();
		    if(fs!=null) fs.close();
		} catch(IOException e) {
		    db.message(e.toString());
		}
	    }
	}
	// Runs for every selection, including the empty one, so the list always closes and the button
	// becomes usable again.
	mGetAdminFile.removeAllItems();
	mGetAdminFile.setVisible(false);
	mGetAdmin.setEnabled(true);
    }

    // -------------------------------------------------------------------------
    public void scanAllRecords() {
	// Starts a scanAllRecords thread with the shared progress bar and returns at once.
	scanAllRecords scan=new scanAllRecords(1,mProbarImpExp);
	scan.start();
    }

    // -------------------------------------------------------------------------
    public void importICD10() {
	// Imports code lines from a chosen file and inserts each code that is not already present with
	// the same kat. If the file name contains "kat" after its first character, every row gets kat
	// 1. Otherwise kat depends on the code's shape: A00-B99 gives 2, A001 gives 4, and A00 gives
	// 3.
	FileDialog dDial=new FileDialog(App.mApp);
	dDial.setVisible(true);
	String _fname=dDial.getFile();
	if(_fname!=null) {
	    RandomAccessFile f=null;
	    // Because indexOf must be greater than 0, a name that begins with "kat" does not count.
	    boolean iskat=_fname.indexOf("kat")>0;
	    try {
		f=new RandomAccessFile(
			dDial.getDirectory()+_fname,"r");
		while(f.getFilePointer()<f.length()) {
		    // RandomAccessFile.readLine turns each byte into one char, so the high-range
		    // characters replaced below come straight from the file's bytes.
		    String s=f.readLine();
		    // replace foreign chars
		    s=s.replace('\u0094','ö');
		    s=s.replace('\u0084','ä');
		    s=s.replace('\u0086','å');
		    s=s.replace('\u008f','Å');
		    s=s.replace('\u008e','Ä');
		    s=s.replace('\u0099','Ö');
		    // replace all other kind of spaces
		    s=s.replace('\u00fd',' ');
		    // db splits the line into fields; field 0 is the code and field 1 is its text.
		    db _db=new db(s);
		    String s1=_db.getField(0,0).trim();
		    String s2=_db.getField(0,1).trim();
		    // Rows whose code begins with "KOD" are skipped as header rows.
		    if(s1.startsWith("KOD")) continue;
		    String kat;
		    if(iskat) {
			kat="1";
		    } else if(s1.length() > 4 && s1.indexOf('-')>0) {
			kat="2";
		    } else if(s1.length() > 3) {
			kat="4"; // enkel kod
		    } else {
			kat="3";
		    }
		    String s1q=s1.replace("'","''");
		    // The "if not exists" guard lets the same file be imported again without creating
		    // duplicate kod and kat pairs.
		    s="if not exists (select kod from PU.dbo.ICD10 where kod='"+s1q+"' and kat="+kat;
		    s+=") insert into PU.dbo.ICD10 (kod,kat,text) values ('"+s1q+"',"+kat;
		    s+=",'"+s2.replace("'","''")+"')";
		    s=App.sendDatabase(s);
		    // The first server error ends the import; the finally block still closes the file, and
		    // "Import completed" is not shown.
		    if(db.ERROR(s,true,"ERROR")) return;
		}
		f.close();
		db.message("Import completed");
	    } catch(IOException e) {
		db.message(e.toString());
	    } finally {
		if(f!=null) try {
		    f.close();
		} catch(IOException e) {
		    e.printStackTrace();
		}
	    }
	}
    }

    //-------------------------------------------------------------------------
    public void getYaswaICD() {
	// Builds an icd10DiagCodes diff-gram request with no parameters and hands it to callScandia
	// together with this panel and the GET_ICD_CODES tag; the log text is reset after the call.
	SOAPMessage message=GetScandiaAuth.getDiffGram("icd10DiagCodes",new String[0],new String[0],true,true,"");
	GetScandiaAuth.callScandia(message, this, GetScandiaAuth.Q.GET_ICD_CODES);
	mText.setText("Hämtar ICD-10 koder från YASWA...\n");
    }
    /**
     * Finds local kat 4 codes that are missing from the remote list, then stores the result as
     * "code:replacement;" pairs in wtx_dbs.yaswa_replace for db 'PU'.
     */
    public void gotYaswaICD(SOAPMessage response) {
	GetScandiaAuth.closeMessage();
	if(GetScandiaAuth.decodeError(response)) return;
	Element diffGram=GetScandiaAuth.getDiffGramElement(response);
	int isoCount=GetScandiaAuth.getIsoCount(diffGram);
	addLoggText("--antal koder: "+String.valueOf(isoCount));
	NodeList list=diffGram.getElementsByTagName("icd10DiagCodes");
	if(list.getLength()==0) return;
	ArrayList<String> yaswaKoder=new ArrayList<>();
	for(int i=0; i<list.getLength(); i++) {
	    Node node=list.item(i);
	    NamedNodeMap map=node.getAttributes();
	    node=map.getNamedItem("CODE");
	    // Dots are removed so remote codes match the local format; for example, A00.1 becomes
	    // A001.
	    yaswaKoder.add(node.getNodeValue().replace(".",""));
	}
	Hashtable<String,String> icd10replace=new Hashtable<>();
	addLoggText("Hämtar ICD-10 koder från iSMaRT...");
	String s="select kod from PU.dbo.ICD10 where kat=4";
	s=App.sendDatabase(s);
	if(db.gotERROR(s)) return;
	String[] smartKoder=db.splitInRows(s);
	addLoggText("--antal koder: "+String.valueOf(smartKoder.length));
	for(int i=0; i<smartKoder.length; i++) {
	    String smartKod=smartKoder[i].trim();
	    // Local codes starting with UA, UB or UP are never compared or stored.
	    if(smartKod.startsWith("UA")||smartKod.startsWith("UB")||smartKod.startsWith("UP")) continue;
	    for(int j = 0; j < yaswaKoder.size(); j++) {
		String yaswaKod=yaswaKoder.get(j).trim();
		// On a match, j jumps past the end, so the last-position check below fails and the code is
		// not stored.
		if(yaswaKod.equals(smartKod)) { j=yaswaKoder.size(); }
		if(j==list.getLength()-1) {
		    String replace="";
		    // A missing code longer than four characters gets its first four characters as
		    // replacement, unless that prefix is itself a stored missing code. For example, S1291
		    // maps to S129, while a missing S12 maps to "".
		    if(smartKod.length() > 4) {
			String s1=smartKod.substring(0,4);
			if(!icd10replace.containsKey(s1)) replace=s1;
		    }
		    icd10replace.put(smartKod,replace);
		}
	    }
	}
	int cc=0;
	String toserver="";
	// Hashtable key order is not sorted, so both the log and the stored string appear in no fixed
	// order.
	Enumeration<String> e=icd10replace.keys();
	while(e.hasMoreElements()) {
	    String key=e.nextElement();
	    String value=icd10replace.get(key);
	    toserver+=key+":"+value+";";
	    addLoggText(key+" : "+value);
	    // cc counts the codes that have no replacement.
	    if(value.length() == 0) cc++;
	}
	addLoggText("Antal koder som inte kan hanteras: "+String.valueOf(cc));
	CodeSystemPanel.getYaswaReplaceHash();
	String s4=CodeSystemPanel.getYaswaReplace("S1291");
	s4=CodeSystemPanel.getYaswaReplace("S1299");
	String sndstr="update PU.dbo.wtx_dbs set yaswa_replace='"+toserver.replace("'","''")+"' where db='PU'";
	sndstr=App.sendDatabase(sndstr);
	db.gotERROR(sndstr);
    }

    // -------------------------------------------------------------------------
    @Override
	public void makeGUI() {
	// Lays out the lab-import column on the left (file tree, progress bar, P-kreatinin check,
	// missed-file list and three import buttons), a column of admin buttons, and the log area. The
	// file-fetch controls are added only for the PU database. Positions are absolute. With a panel
	// 650 high, the tree spans 33 to 483, the bar sits at 482, the label at 504, the buttons at
	// 522 and the list at 540.
	Font f=App.mF10;
	Font f9=App.mF9;
	super.makeGUI();
	TitledBorder bord=BorderFactory.createTitledBorder(getText(1));
	bord.setTitleFont(App.mF10b);
	JPanel pan=gui.makeJPanel(20,20,280,650,bord,this,'n');
	int h=pan.getHeight();
	mFtpFileTree=new JTree(new DefaultMutableTreeNode("Lab-filer"));
	mFtpFileTree.setFont(App.mF2);
	JScrollPane sc3=new JScrollPane(mFtpFileTree);
	sc3.setEnabled(true);
	sc3.setLocation(4,33);
	sc3.setSize(pan.getWidth()-7,h-200);
	mProbarImpExp=new JProgressBar(0,250);
	mProbarImpExp.setSize(sc3.getWidth()-1,14);
	h-=168;
	mProbarImpExp.setLocation(4,h);
	mProbarImpExp.setStringPainted(true);
	mProbarImpExp.setFont(App.mF9);
	h+=22;
	gui.makeJLabel("Importkontroll:",4,h,-1,16,App.mF10,true,pan,null);
	h+=18;
	mCheckKrea=gui.makeJButton("P-kreatinin",4,h,100,16,f9,true,pan,null,null);
	// Clears the missed list, then runs the LIMS or DECLab check. Choosing Avbryt (2) or closing
	// the dialog (-1) starts nothing.
	mCheckKrea.addActionListener(e -> {
	    DefaultListModel<String> model=(DefaultListModel<String>)mMissedList.getModel();
	    model.clear();
	    Object[] options={"LIMS","DECLab","Avbryt"};
	    int n=JOptionPane.showOptionDialog(this,
		    "Vilket typ av labfiler?","Typ av labfiler",
		    JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE,
		    null,
		    options,
		    options[0]);
	    if(n == 0) {
		new CheckKreatinin(CheckKreatinin.MODE.LIMS).start();
	    } else if(n == 1) {
		new CheckKreatinin(CheckKreatinin.MODE.DECLab).start();
	    }
	});
	mKvartal=gui.makeJCheckBox("Senaste kvartalet",106,h,-1,16,f9,true,pan,null,null);
	mKvartal.setSelected(true);
	JScrollPane sc8=new JScrollPane ();
	h+=18;
	sc8.setLocation(4,h);
	sc8.setSize(sc3.getWidth()-8,90);
	mMissedList=new JList<>(new DefaultListModel<String>());
	mMissedList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	mMissedList.setFont(f9);
	mMissedList.setVisible(true);
	sc8.getViewport().setView(mMissedList);
	pan.add(sc8);
	mMissedList.addMouseListener(new MouseListener() {

	    @Override
		public void mouseClicked(MouseEvent e) {
	    }

	    @Override
		public void mousePressed(MouseEvent e) {
	    }

	    @SuppressWarnings("unchecked")
		@Override
		public void mouseReleased(MouseEvent e) {
		// Only a double-click release acts; the selected name is removed and re-imported only if
		// reconstruct returns true.
		if(e.getClickCount()!= 2) return;
		int x=mMissedList.getMinSelectionIndex();
		DefaultListModel<String> model=(DefaultListModel<String>)mMissedList.getModel();
		String fstr=model.getElementAt(x);
		if(ImportLabData.reconstruct(fstr)) {
		    model.removeElement(fstr);
		    ImportLabData.importLabData(fstr,mProbarImpExp);
		}
	    }

	    @Override
		public void mouseEntered(MouseEvent e) {
	    }

	    @Override
		public void mouseExited(MouseEvent e) {
	    }
	});
	pan.add(sc3);
	pan.add(mProbarImpExp);
	int x=sc3.getX();
	// The three top buttons share the scroll pane's width: each is a third minus 2 wide, and x
	// advances by w+2.
	int w=(sc3.getWidth() / 3)-2;
	mDECLAB=gui.makeJButton("DECLab",x,15,w,16,f,false,pan,null,null);
	x+=(w+2);
	mLIMS=gui.makeJButton("LIMS",x,15,w,16,f,true,pan,null,null);
	mLIMS.addActionListener(e -> {
	    ImportLIMS importer=new ImportLIMS(mFtpFileTree);
	    importer.start();
	});
	x+=(w+2);
	mOneFile=gui.makeJButton("Labfil",x,15,w,16,f,true,pan,null,null);
	mOneFile.addActionListener(e -> ImportLabData.importLabData(null,mProbarImpExp));
	mFusion=gui.makeJButton(
		getText(30),
		310,30,150,16,f,true,this,this,null);
	mScanAllRecords=gui.makeJButton(
		"Scan",
		310,48,150,16,f9,false,this,this,null);
	mICD=gui.makeJButton(
		"ICD-10",
		310,66,150,16,f9,false,this,this,null);
	// The ICD-10 import is enabled only when App.isMaster is true.
	mICD.setEnabled(App.isMaster);
	mEmptyDonorForm=gui.makeJButton(
		"Update donorform",
		310,84,150,16,f9,true,this,this,null);
	mExportCTS=gui.makeJButton(
		"Export to CTS",
		310,102,150,16,f9,true,this,this,null);
	mExportCTS.setEnabled(false);
	mRekontrLabFiles=gui.makeJButton(
		"Återskapa labfil",
		310,294,150,16,f,true,this,null,null);
	mRekontrLabFiles.addActionListener(e -> {
	    ImportLabData.reconstruct("");
	});
	mCleanupLabFiles=gui.makeJButton(
		"Rensa labfil",
		310,314,150,16,f,true,this,null,null);
	mCleanupLabFiles.addActionListener(e -> ImportLabData.cleanup());
	// Shown only for one particular login user id.
	mCleanupLabFiles.setVisible(App.loginData.user.equals("123456"));
	mTPtest=gui.makeJButton(
		"Konv Tplist",
		310,350,150,16,f9,true,this,this,null);
	mTPtest.addActionListener(e -> convertTplist());
	mSndAdmin=gui.makeJButton(
		"Fil->admin",
		310,380,150,16,f9,true,this,this,null);
	mSndAdmin.addActionListener(e -> sendAdminFile());
	mYaswaICDcheck=gui.makeJButton(
		"Check Yaswa ICD10", 310, 410, 150, 16, f9, true, this, this, null);
	mYaswaICDcheck.addActionListener(e -> getYaswaICD());
	mStartInfo=gui.makeJButton(
		"Startinfo", 310, 450, 150, 16, f9, true, this, this, null);
	mStartInfo.addActionListener(e -> {
	    mText.setText(App.startInfo);
	    mText.append("\nStandalone: "+App.isStandalone);
	});
	mText=gui.makeJTextArea(470,30,450,575,f9,false,this,true,null);
	mDetailed=gui.makeJCheckBox("Detaljerad logg",470,606,-1,16,f9,true,this,null,null);
	// The admin-file fetch controls exist only for the PU database, so mGetAdmin and mGetAdminFile
	// stay null for any other database.
	if(App.getDB().equals("PU")) {
	    mGetAdmin=gui.makeJButton("Get admin file",935,30,150,16,f9,true,this,this,null);
	    mGetAdmin.addActionListener(e -> getAdminFiles());
	    mGetAdminFile=gui.makeJComboBox(935,48,250,16,f9,false,true,this,null,null);
	    mGetAdminFile.setVisible(false);
	    mGetAdminFile.addActionListener(e -> getAdminFile());
	}
    }

    public void dimImpExpGUI(boolean dim) {
    }

    public void clearImpExpGUI() {
    }

    /**
     * Returns Swedish text when the language is SWE and English otherwise. Any other key,
     * including 18 and 66 used in this class, gives an empty string.
     */
    public static String getText(int key) {
	String lang=App.loginData.language;
	switch(key) {
	    case 1:
		if(lang.equals("SWE")) return "Import av kem lab-filer";
		else return "Import of lab files";
	    case 30:
		if(lang.equals("SWE")) return "Importera Fusion";
		else return "Import Fusion";
	}
	return "";
    }

    @Override
	public void itemStateChanged(ItemEvent e) {
	if(init && e.getStateChange()==ItemEvent.SELECTED) return;
    }

    @Override
	public void actionPerformed(ActionEvent e) {
	// The superclass handles the event first; the buttons are then matched by object identity.
	super.actionPerformed(e);
	if(e.getSource()==mFusion) {
	    FusionDialog.readFusion();
	} else if(e.getSource()==mScanAllRecords) {
	    scanAllRecords();
	} else if(e.getSource()==mICD) {
	    importICD10();
	} else if(e.getSource()==mEmptyDonorForm) {
	    AdPanelFlik04.setEmptyDonorForm();
	} else if(e.getSource()==mExportCTS) {
	    exportCTS();
	}
    }

    @Override
	public void valueChanged(ListSelectionEvent e) {
    }

    @Override
	public void keyPressed(KeyEvent e) {
    }

    @Override
	public void keyTyped(KeyEvent e) {

    }

    @Override
	public void keyReleased(KeyEvent e) {
    }

    // -------------------------------------------------------------------------
    private void exportCTS() {
	// Selects transplants with tpOrt '1' from 1983-01-01 on, where the patient is not dead, the
	// graft is not lost and a last follow-up exists. Dates come back as yyyymmdd through convert
	// style 112.
	String s="select b.id, b.txno, convert(char(8),b.lastFU,112), b.opelz, a.enamn, a.fnamn, ";
	s+="convert(char(8),b.txDate,112) from "+App.getDB()+".dbo.smart_id a, "+App.getDB();
	s+=".dbo.smart_tx b where a.id=b.id and b.tpOrt='1' ";
	s+="and b.txDate>='19830101' and (a.dead!='J' or a.dead is null) and ";
	s+="(b.graftLoss!='J' or b.graftLoss is null) and b.lastFU is not null";
	s+=" order by b.txDate";
	s=App.sendDatabase(s);
	gotOpelzData1(s);
    }

    private void gotOpelzData1(String s) {
	// For each transplant it builds one query for the latest krea value in smart_fu_lab, and
	// passes that row's details through as leading literal columns. An ERROR reply is shown in a
	// dialog and the chain stops.
	if(!rasDB.str_equals(s,"ERROR")) {
	    String s1="SQLLIST";
	    rasDB _data=new rasDB(s);
	    int tot=_data.countRows();
	    float func;
	    int d1;
	    String id,txno,ar,lastFU,txDate;
	    for(int i=0; i<tot; i++) {
		id=_data.getField(i,0);
		txno=_data.getField(i,1);
		lastFU=_data.getField(i,2);
		txDate=_data.getField(i,6);
		d1=db.dateToInt(lastFU) - db.dateToInt(txDate);
		// Years are the db.dateToInt difference divided by 365.25 and rounded to one decimal; a
		// difference of 1461 gives 4.0.
		func=(float)(d1/365.25);
		ar=rasDB.floatToString(func,1);
		// Each query is wrapped in \001 and \002 after the SQLLIST prefix, so one round trip
		// returns a list of answers that gotOpelzData2 reads by index.
		s1+='\001';
		s1+="select '"+_data.getField(i,3).replace("'","''")+"','"+_data.getField(i,4).replace("'","''")+"','";
		s1+=_data.getField(i,5).replace("'","''")+"','"+txno+"','"+txDate+"','"+ar+"',";
		s1+="krea,'"+id+"' from "+App.getDB()+".dbo.smart_fu_lab ";
		s1+="where id="+id+" and txno="+txno+" and date=(select max(date) from ";
		s1+=App.getDB()+".dbo.smart_fu_lab where id="+id+" and txno="+txno+")";
		s1+='\002';
	    }
	    s1=App.sendDatabase(s1);
	    gotOpelzData2(s1);
	} else {
	    JOptionPane.showMessageDialog(this,s);
	}
    }

    private void gotOpelzData2(String s) {
	String fileData;
	String row,p2;
	if(!rasDB.str_equals(s,"ERROR")) {
	    fileData="";
	    int cc=0;
	    rasDB _db;
	    // Answers are read by increasing index until an empty row comes back.
	    row=db.extractSqlAnswer(s,cc++);
	    while(row.length() > 0) {
		_db=new rasDB(row);
		fileData+=_db.getField(0,0).trim()+'\t'; // opelz
		fileData+=_db.getField(0,1).trim()+'\t'; // efternamn
		fileData+=_db.getField(0,2).trim()+'\t'; // förnamn
		fileData+=_db.getField(0,3).trim()+'\t'; // txno
		fileData+=_db.getField(0,4).trim()+'\t'; // txDate
		fileData+=_db.getField(0,5).trim()+'\t'; // år sedan transplantation
		p2=_db.getField(0,6).trim(); // krea
		int lastKrea=p2.length() > 0? Integer.valueOf(p2) : 0;
		// Krea is graded as follows: empty or at most 0 gives "", under 150 gives A, under 250
		// gives B, under 500 gives C, and anything else gives D. For example, 180 gives B.
		if(lastKrea <= 0)
		    p2="";
		else if(lastKrea < 150)
		    p2="A";
		else if(lastKrea < 250)
		    p2="B";
		else if(lastKrea < 500)
		    p2="C";
		else
		    p2="D";
		fileData+=p2+'\t';
		fileData+=_db.getField(0,7).trim()+'\r'; // id
		row=db.extractSqlAnswer(s,cc++);
	    }
	    FileDialog dDial=new FileDialog(App.mApp,getText(18));
	    dDial.setFile("malmo1.txt");
	    dDial.setVisible(true);
	    // Cancelling this dialog ends the whole export, so the later files are not produced.
	    if(dDial.getFile()==null) return;
	    try {
		RandomAccessFile nFile=new RandomAccessFile(dDial.getDirectory()+
			dDial.getFile(),"rw");
		nFile.setLength(0);
		// writeBytes writes only the low 8 bits of each char.
		nFile.writeBytes(fileData);
		nFile.close();
	    } catch(IOException e) {
	    }
	} else {
	    JOptionPane.showMessageDialog(this,s);
	}
	// An ERROR reply is shown, but the chain still continues with the next query: transplants
	// where the patient died, the graft was lost or no follow-up exists.
	String s1="select a.id, b.opelz, a.enamn, a.fnamn, b.txno, convert(char(8),b.txDate,112), ";
	s1+="convert(char(8),a.dDate,112), a.dead, convert(char(8),b.lossDate,112), b.lossCause";
	s1+=" from "+App.getDB()+".dbo.smart_id a, "+App.getDB()+".dbo.smart_tx b ";
	s1+="where a.id=b.id and b.tpOrt='1' and b.txDate>='19830101' ";
	s1+="and (a.dead='J' or b.graftLoss='J' or b.lastFU is null) order by b.txDate";
	s1=App.sendDatabase(s1);
	gotOpelzData3(s1);
    }

    /**
     * Writes one line per transplant with these columns: opelz, names, txno, txDate, years to
     * lossDate, grouped loss cause, lossDate, dDate, a dead flag and id.
     */
    private void gotOpelzData3(String s) {
	String fileData;
	if(!rasDB.str_equals(s,"ERROR")) {
	    fileData="";
	    float func;
	    String p2="";
	    rasDB _data=new rasDB(s);
	    int d1,tot=_data.countRows();
	    String p1,ps;
	    for(int i=0; i<tot; i++) {
		fileData+=_data.getField(i,1).trim()+'\t'; // opelz
		fileData+=_data.getField(i,2).trim()+'\t'; // efternamn
		fileData+=_data.getField(i,3).trim()+'\t'; // förnamn
		fileData+=_data.getField(i,4).trim()+'\t'; // txno
		ps=_data.getField(i,5).trim(); // txDate
		fileData+=ps+'\t';
		// år från transplantation till lossDate
		p1=_data.getField(i,8).trim();
		// Years are computed only when a lossDate exists; otherwise the column is empty.
		if(p1.length()>0) {
		    d1=db.dateToInt(p1) - db.dateToInt(ps);
		    func=(float)(d1/365.25);
		    p2=rasDB.floatToString(func,1);
		} else p2=p1;
		fileData+=p2+'\t';
		p2=_data.getField(i,9).trim(); // lossCause
		// Loss causes 1, 2, 9, 10 and 11 map to I; 3 to 5 map to F; 6 and 7 map to T; 8 maps to N;
		// any other value gives "".
		if(p2.length()==0) p2="";
		else if(p2.equals("1") || p2.equals("2") || p2.equals("9") || p2.equals("10")
			|| p2.equals("11")) p2="I";
		else if(p2.equals("3") || p2.equals("4") || p2.equals("5")) p2="F";
		else if(p2.equals("6") || p2.equals("7")) p2="T";
		else if(p2.equals("8")) p2="N";
		else
		    p2="";
		fileData+=p2+'\t';
		fileData+=p1+'\t'; // lossDate
		fileData+=_data.getField(i,6).trim()+'\t'; // dDate
		p1=_data.getField(i,7).trim(); // dead
		// dead "J" is written as N, any other non-empty value as Y, and an empty value stays
		// empty.
		if(p1.length()==0)
		    p1="";
		else if(p1.equals("J"))
		    p1="N";
		else
		    p1="Y";
		fileData+=p1+'\t';
		fileData+=_data.getField(i,0).trim()+'\r'; // id
	    }
	    FileDialog dDial=new FileDialog(App.mApp,getText(18));
	    dDial.setFile("malmo2.txt");
	    dDial.setVisible(true);
	    if(dDial.getFile()==null) return;
	    try {
		RandomAccessFile nFile=new RandomAccessFile(dDial.getDirectory()+
			dDial.getFile(),"rw");
		nFile.setLength(0);
		nFile.writeBytes(fileData);
		nFile.close();
	    } catch(IOException e) {
	    }
	} else {
	    JOptionPane.showMessageDialog(this,s);
	}
	// The last query lists complications with kat 4 for each transplant with tpOrt '1' from 1983
	// on.
	String s1="select a.id, b.opelz, a.enamn, a.fnamn, convert(char(8),b.txDate,112), ";
	s1+="convert(char(8),c.date,112), c.typ from "+App.getDB()+".dbo.smart_id a, "+App.getDB();
	s1+=".dbo.smart_tx b, "+App.getDB()+".dbo.smart_comp c where a.id=b.id and b.id=c.id";
	s1+=" and b.txno=c.txno and b.tpOrt='1' and b.txDate>='19830101' and c.kat=4";
	s1+=" order by b.txDate";
	s1=App.sendDatabase(s1);
	gotOpelzData4(s1);
    }

    /**
     * Writes the last export file; the typ code becomes text through the MALIGNANCY code list.
     */
    private void gotOpelzData4(String s) {
	String p2,fileData;
	if(!rasDB.str_equals(s,"ERROR")) {
	    fileData="";
	    rasDB _data=new rasDB(s);
	    int tot=_data.countRows();
	    for(int i=0; i<tot; i++) {
		fileData+=_data.getField(i,1).trim()+'\t'; // opelz
		fileData+=_data.getField(i,2).trim()+'\t'; // efternamn
		fileData+=_data.getField(i,3).trim()+'\t'; // förnamn
		fileData+=_data.getField(i,4).trim()+'\t'; // txDate
		fileData+=_data.getField(i,5).trim()+'\t'; // datum
		p2=_data.getField(i,6).trim(); // typ
		p2=CodeSystemPanel.getTextFromCode(p2,CodeSystemPanel.MALIGNANCY,-1);
		fileData+=p2+'\t';
		fileData+=_data.getField(i,0).trim()+'\r'; // id
	    }
	    FileDialog dDial=new FileDialog(App.mApp,getText(18));
	    dDial.setFile("malmo3.txt");
	    dDial.setVisible(true);
	    if(dDial.getFile()==null) return;
	    try {
		RandomAccessFile nFile=new RandomAccessFile(dDial.getDirectory()+
			dDial.getFile(),"rw");
		nFile.setLength(0);
		nFile.writeBytes(fileData);
		nFile.close();
	    } catch(IOException e) {
	    }
	} else {
	    JOptionPane.showMessageDialog(this,s);
	}
    }

    //-------------------------------------------------------------------------
    public static void activateLogg() {
	// Opens a log tab sized to the tab pane and selects it, since it is the last index, when no
	// ImportExportPanel tab exists; otherwise it only clears the existing log.
	ArrayList<Integer> list=App.scanAllAppTabPanel(ImportExportPanel.class);
	if(list.size() == 0) {
	    App.mApp.mAppTab.addTab(
		    getText(66),null,
		    new ImportExportPanel(0,0,App.mApp.mAppTab.getWidth(),App.mApp.mAppTab.getHeight(),
			    null,null,'n',null,App.mApp.mAppTab),"");
	    App.mApp.mAppTab.setSelectedIndex(App.mApp.mAppTab.getTabCount() - 1);
	} else {
	    clearLoggText();
	}
    }

    public static void addLoggText(String s) {
	// Text is dropped when no panel is open or after close.
	if(mText == null) return;
	mText.append(s+'\n');
    }

    public static void clearLoggText() {
	if(mText == null) return;
	mText.setText("");
    }
}
