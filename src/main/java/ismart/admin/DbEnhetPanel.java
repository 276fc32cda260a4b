/*
 * Swing admin page for working directly on the SQL Server databases behind the application. The
 * user picks a two-letter database and a four-letter unit from control tables in PU, which drives
 * unit keys, the client version limits, the table and column lists, and the creation or update of
 * tables from an encrypted definition file. Further actions view and export table data, send typed
 * SQL or "AD" server commands, import tab-separated files, back up or restore one column per uid,
 * and delete repeated follow-up rows. The constructor builds the GUI, then reset() fills the
 * lists. After that, listener callbacks chain the steps: changedDB, then getEnheter, then
 * changedEnhet. State such as mCurDB, mCurTable, rTables, rCols and mCurData is set by one step
 * and read by later ones. Every query is a plain string sent through App.sendDatabase.
 */
package ismart.admin;

import ismart.app.App;
import ismart.app.Menus;
import ismart.base.iSmartApp;

import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;

import javax.crypto.KeyGenerator;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

import obdeRio.rasDB;
import obdeRio.rasPanel;
import obdeRio.rasScrollPane;

import obderio.R_string;
import obderio.crypt;
import obderio.date;
import obderio.db;
import obderio.gui;

/**
 * The panel is its own listener: every button, combo and list built in makeGUI registers this
 * object, and actionPerformed, itemStateChanged, valueChanged and keyReleased route each event to
 * the matching method by comparing the event source.
 */
public class DbEnhetPanel extends rasPanel
    implements ActionListener, ItemListener, ListSelectionListener, KeyListener
	{
	private static final long serialVersionUID = 8454979885663679156L;

	App mApp = App.mApp;
	/**
	 * Set only at the end of makeGUI, so itemStateChanged ignores the selection events that
	 * building and filling the combos produce; it is also cleared briefly while the AD combo is
	 * reset.
	 */
	boolean isInit = false;
	
	/**
	 * mCurDB holds the two-letter database code and is emptied by clearDBgui and editedDB; mCurEnh
	 * holds the four-letter unit, where "mast" stands for the master unit shown as the blank
	 * entry.
	 */
	public String mCurDB = "", mCurEnh = "", mCurTable = "";
	/**
	 * Decrypted text of the table definition file; updateTable searches it by table name.
	 */
	public String mTableDefStr = "";
	/**
	 * Last text passed to sendSQL, put back into the editor by the "Last" button.
	 */
	public String saveSQLstr = "";
	/**
	 * mCurFile is the name of the last imported file, whose prefix makeOneQuery checks; mSaveStr
	 * is the query currently sent by sendOneByOne, repeated in its error messages.
	 */
	public String mCurFile, mSaveStr;
	
	/**
	 * Id and transplant number of the last row deleted by gotIsCheckDuplicateData.
	 */
	public String curId, curTxno;
	/**
	 * Value of the "Unikt id" cell last clicked in the connection view, used by the sleep and kill
	 * menu items.
	 */
	public String selectedId;
	
	/**
	 * Rows of unit code and _key for the current database, loaded by getEnheter; changedEnhet
	 * searches it by unit code.
	 */
	public db mEnhKeys;
	/**
	 * Reply of sp_tables; column 2 holds the table name.
	 */
	public db rTables;
	/**
	 * Reply of sp_columns for mCurTable: column 3 is the name, 4 the JDBC type code, 5 the type
	 * name and 7 the length. sendSQL and showInTable set it to null, so an export of their results
	 * carries no header line.
	 */
	public db rCols;
	/**
	 * Rows currently shown in mDataTable and written by exportDataFromTable.
	 */
	public db mCurData;
	/**
	 * One-shot flag: updateTable clears it so the table-selection event it causes does not reload
	 * the column list, and valueChanged sets it back.
	 */
	boolean getCols = true;
	
	/**
	 * listNo indexes dataList in steps of two; expCur, expStart and expTot track progress through
	 * expData during a one-by-one import; _cc is the column holding donId, or -1.
	 */
	int listNo, expCur, expStart, expTot, _cc;
	/**
	 * Flat list of id and txno pairs: element 2k is an id and 2k+1 its transplant number.
	 */
	ArrayList<String> dataList = new ArrayList<String>();
	db expData;
	
	boolean isIs = false;

	private JLabel mTxt1, mTxt2, mKeyTxt, mTableTxt, mUpdTableTxt, mColTxt, mDTypTxt, mCurVerTxt, mMinVerTxt, mSetDbTxt;
	private JComboBox<String> mDBs, mEnhet, mTableDefs, mSQLAction, mAD, mSetDb, mSetEnh;
	private JList<String> mSqlTables, mSqlCols;
	private JTextField editor1, editor2, mDTyp, mSelCrit, mLastVer, mMinVer, mIdTest;
	JTable mDataTable;
	private JPanel sqlPanel;
	
	/**
	 * Static, so the one SQL editor is reachable without a panel reference; makeGUI assigns it.
	 */
	public static JTextArea mSQLtext = null;
	private JButton mRemoveDb, mRemoveEnh, mAddKey, mRemoveKey, mExportKey, mDefCrypt, mDefDecrypt, mGetData, mExportData, mSendSQL, mClearSQL, mCopySQL, mReadSQL, mFileSQL,
						mBupGet, mBupPut, mSaveVersions, mSQLFile, mSQLCol, mSQLSet, mSQLWhere, mDebugCode, mImportData, mRemDupIS, mTestId, mOpenLabfile, mTestError, mStartPath;
	JButton mCheckDupl;
	private JCheckBox mBupMode, mExpCheck, mDonData, mAutoConnections;
	JProgressBar mProbar;	
	JMenuItem sleepItem, killItem;
	/**
	 * Polls connection data every 5 seconds while "Autoshow connections" is ticked; created in the
	 * constructor but started only by doAutoConnections.
	 */
	Timer connTimer;
	/**
	 * Kept so showInTable can remove the previous popup handler before adding a new one, leaving
	 * at most one on the table.
	 */
	MouseAdapter mPopupListener;
	
	    /**
	     * The order matters: makeGUI must create the combos and lists before reset() fills them,
	     * and the timer is only built here, not started.
	     */
	    public DbEnhetPanel(JTabbedPane flik)
	    {
	    super(0, 0, flik.getWidth(), flik.getHeight(), null, null, 'n', null, flik);

		makeGUI();
		
		// Runs on the Swing event thread; it sends the GET CONNDATA command in "AD" mode and
		// redraws the table through convertConnData.
		connTimer = new Timer(5000, e -> {
			String s = App.sendDatabase("GET CONNDATA", "AD");
			convertConnData(s);
		});
	    
		reset(); // local routine for resetting database/unit list
	    }
	    
	    /**
	     * Reloads the table definitions, the version fields and the database list, then refills
	     * both database combos, each with a blank first entry, and disables the unit selector
	     * until a database is chosen.
	     */
	    public void reset()
	    {
		readTableDefFile();
		
		getVersions();

		// get dbs from control database
		App.mDbs = getDBs();
		// getDBs returns null when the query fails; an empty array keeps the loops in reset and
		// changedDB working.
		if (App.mDbs == null)
		    App.mDbs = new String[0];
		
		mDBs.removeAllItems();
		mDBs.addItem(""); // only to ensure that first database stays empty
		
		mSetDb.removeAllItems();
		// Index 0 of mSetDb is mapped to "PU" in itemStateChanged, so this blank entry has a
		// meaning there.
		mSetDb.addItem("");
		
		for (int i = 0; i < App.mDbs.length; i++)
		    {
		    mDBs.addItem(App.mDbs[i]);
		    mSetDb.addItem(App.mDbs[i]);
		    }
		
		mTxt2.setEnabled(false);
		mEnhet.removeAllItems();
		mEnhet.setEnabled(false);
	    }
	    
	    /**
	     * Reads the first row of wtx_version: column 0 is the oldest allowed version and column 1
	     * the latest. Both are kept in App so saveVersions can tell whether the fields were
	     * edited.
	     */
	    public void getVersions()
	    {
		String s = App.sendDatabase("select version_min, version_last from PU.dbo.wtx_version");
		// On a failed query the fields and the globals keep their old values.
		if (db.ERROR(s, true, " retrieving versions"))
		    return;
		
		db ver = new db(s);
		App.gMinVersion = ver.getField(0, 0);
		App.gLastVersion = ver.getField(0, 1);
		mMinVer.setText(App.gMinVersion);
		mLastVer.setText(App.gLastVersion);
	    }
	    
	    /**
	     * Sends an update only when at least one field differs from the values last loaded. Both
	     * values go into the SQL without quotes, so the fields must hold a bare literal the
	     * columns accept. A successful update is followed by a reload.
	     */
	    public void saveVersions()
	    {
		String s1 = mMinVer.getText();
		String s2 = mLastVer.getText();
		
		if (s1.equals(App.gMinVersion) && s2.equals(App.gLastVersion))
		    return;
		
		String s = "update PU.dbo.wtx_version set version_min="+ s1;
		s += ", version_last="+ s2;
		s = App.sendDatabase(s);
		if (db.ERROR(s, true, " retrieving versions"))
		    return;
		
		getVersions();
	    }
	    
	    /**
	     * Static, so other code can list databases too: returns column 0 of every row of wtx_dbs,
	     * or null when the query reports an error.
	     */
	    public static String[] getDBs()
	    {
		// get databases from master database
	    	String s = App.sendDatabase("select db from PU.dbo.wtx_dbs");
		if (db.ERROR(s, true, " retrieving databases"))
		    return null;
		
		db dbs = new db(s);
		int n = dbs.countRows();
		
		String[] retur = new String[n];
		for (int i = 0; i < n; i++)
		    retur[i] = dbs.getField(i, 0);
		
		return retur;
	    }

	    /**
	     * Refills the given combo with a blank entry plus each unit of the database. Any code that
	     * is not two characters long returns at once, leaving the combo as it was. mEnhKeys keeps
	     * every row, including the master row, for changedEnhet. It also enables the unit label
	     * and the key buttons of the main selector, even when called for mSetEnh.
	     */
	    public void getEnheter(String db1, JComboBox<String> box)
	    {
		// get units from master and send to listbox
		if (db1.length() != 2)
		    return;
		
		box.removeAllItems();
		box.addItem(""); // ensures that box starts empty
		
		String s = "select enhet,_key from PU.dbo.wtx_enheter where db='"+ db1 +"'";
		s = App.sendDatabase(s);
		if (db.ERROR(s, true, " retrieving database units"))
		    return;
		
		mEnhKeys = new db(s);
		
		for (int i = 0; i < mEnhKeys.countRows(); i++)
		    {
		    String ps = mEnhKeys.getField(i, 0);

		    // check that valid unit ID (len=4 and not 'mast')
		    if (ps.length() == 4 && !ps.equals("mast"))
			box.addItem(ps);
		    }

		mTxt2.setEnabled(true);
		box.setEnabled(true);
		// Only the first row's key column decides whether the remove and export key buttons are
		// enabled.
		if (mEnhKeys.getField(0, 1).length() > 0)
		    {
		    mRemoveKey.setEnabled(true);
		    mExportKey.setEnabled(true);
		    }
	    }
	
	    /**
	     * Checks which tables hold the id typed in the test field. One query per table goes out in
	     * a single SQLLIST batch, and answer i is compared with the id. Example: id 123 present
	     * only in PU.dbo.HLAtype gives "JA" on that line and "NEJ" on every other. The id is
	     * inserted unquoted, so it must be numeric.
	     */
	    public void testId()
	    {
		String db1 = App.getDB();
		
		String[] tables = {"PU.dbo.unique_id", "PU.dbo.HLAtype", "PU.dbo.virusSerologi", "PU.dbo.ddonor_bas",
		    "PU.dbo.ddonor_dcd", "PU.dbo.ddonor_min", db1+".dbo.smart_id", db1+".dbo.smart_tx", db1+".dbo.njtx_utred", db1+".dbo.tplist",  db1+".dbo.ldonor_bas", db1+".dbo.ldonor_uppfoljn", db1+".dbo.bokningar"};
		
		String idStr = mIdTest.getText();
		
		String s = "SQLLIST";
		// The first table uses column uid, so it gets its own query; the loop below starts at 1
		// for the tables that use column id.
		s += (char)1 +"select uid from PU.dbo.unique_id where uid="+ idStr +(char)2;
		for (int i = 1; i < tables.length; i++)
		    s += (char)1 +"select id from "+ tables[i] +" where id="+ idStr +(char)2;
		
		s = App.sendDatabase(s);
		if (db.ERROR(s, true, s))
		    return;
		
		String rStr = "";
		for (int i = 0; i < tables.length; i++)
		    {
		    // extractSqlAnswer(s, i) picks the answer to the i-th query of the batch; a trimmed
		    // answer equal to the id means the row exists.
		    rStr += tables[i] +": "+ (db.extractSqlAnswer(s, i).trim().equals(idStr) ? "JA" : "NEJ") +'\n';
		    }
		
		db.message(rStr);
	    }
	    
	    /**
	     * Runs on every key release in the database editor. The text is upper-cased and cut to two
	     * characters, so typing "ma3" leaves "MA". Selecting that item fires itemStateChanged,
	     * which calls changedDB when the code differs from mCurDB.
	     */
	    public void editedDB()
	    {
		String s = editor1.getText();
		s = s.toUpperCase();
		if (s.length() > 2)
		    s = s.substring(0, 2);
		editor1.setText(s);

		// Clearing mCurDB while the code is incomplete makes retyping the same code count as a
		// change in itemStateChanged.
		if (s.length() < 2)
		    mCurDB = "";
		
		mDBs.setSelectedItem(editor1.getText());
	    }
	    
	    /**
	     * clearDBgui runs first and empties mCurDB, so any exit below leaves the page reset. A
	     * code not in App.mDbs is offered as a new database; a known code enables the unit and key
	     * controls (not for PU) and loads its table list.
	     */
	    public void changedDB()
	    {
		clearDBgui(); // clears (and disables) all of the GUI elements below database selection
		
		String ps = editor1.getText(); // get selected db
		if (ps.length() != 2)
		    return;
		
		mCurDB = ps;
	    	    
		// check if selected database exists in list
		boolean nyDb = true;
		
		for (int i = 0; i < App.mDbs.length; i++)
		    {
			if (mCurDB.equals(App.mDbs[i]))
			    nyDb = false;
		    }
		
		// selected database not found = new database
		if (nyDb)
		    {
		    String s = "";
		    
		    // Ask if it's a new database to be added
		    if (JOptionPane.showConfirmDialog(this, getText(3) + mCurDB + getText(4), getText(3), JOptionPane.YES_NO_OPTION) != 0)
			{
			mDBs.setSelectedIndex(0);
			return;
			}
		    
		    // Add database to list in master database
		    s = "SQLLIST";
		    s += (char)1 +"insert into PU.dbo.wtx_dbs (db) values ('"+ mCurDB +"')" + (char)2;

		    // Add master unit to master database database list
		    s += (char)1 +"insert into PU.dbo.wtx_enheter (db,enhet) values ('"+ mCurDB +"','mast')" + (char)2;
		    
		    // add database to SQL server
		    s += (char)1 +"create database "+ mCurDB + (char)2;

		    // add rasAdmin table to new database
		    s += (char)1 +"create table "+ mCurDB +".dbo.rasAdmin (anv char(10) not null,";
		    s += "namn char(32) null,pw varbinary(32) null,enhet char(8) not null,priv varbinary(128) null,";
		    s += "roles varbinary(32) null,cert varbinary(max) null,pubkey varbinary(max) null,";
		    s += "pubkeystr nvarchar(4000) null)"+ (char)2;
		    
		    s = App.sendDatabase(s);
			
		    // Each answer is checked on its own; the batch was already sent whole, so a failed
		    // step does not keep later ones from running.
		    db.ERROR(db.extractSqlAnswer(s, 0), true, " inserting new database");
		    db.ERROR(db.extractSqlAnswer(s, 1), true, " inserting master unit");
		    db.ERROR(db.extractSqlAnswer(s, 2), true, " creating new database");
		    db.ERROR(db.extractSqlAnswer(s, 3), true, " creating rasAdmin table");
		    
		    reset();
		    }
		else
		    {
		    if (!mCurDB.equals("PU")) // PU has no units
			{
			// enable the GUI elements below database
			mRemoveDb.setEnabled(true);
			mAddKey.setEnabled(true);
			mKeyTxt.setEnabled(true);
			getEnheter(mCurDB, mEnhet);
			}
		    
		    mTableTxt.setEnabled(true);
		    mColTxt.setEnabled(false);
		    ((DefaultListModel<String>)mSqlTables.getModel()).removeAllElements();
		    ((DefaultListModel<String>)mSqlCols.getModel()).removeAllElements();
		    
		    mUpdTableTxt.setEnabled(true);
		    mTableDefs.setEnabled(false);
		    // Index 0 is the blank item, which itemStateChanged ignores, so this does not start a
		    // table update.
		    mTableDefs.setSelectedIndex(0);
		    
		    mImportData.setEnabled(false);
		    mExpCheck.setEnabled(false);
		    mDonData.setEnabled(false);
		    mCheckDupl.setEnabled(false);
		    
		    getTableList();
		    }
	    }
	    
	    // remove the selected database and its units from the master database lists
	    protected void removeDB()
	    {
		// Deletes the database's rows from wtx_dbs and wtx_enheter; the reply is not checked
		// before reset() reloads the lists.
		if (JOptionPane.showConfirmDialog(this, getText(7) + mCurDB + getText(8), getText(9), JOptionPane.YES_NO_OPTION) != 0)
		    return;
		
		String s = "SQLLIST" + (char)1 +"delete from PU.dbo.wtx_dbs where db='"+ mCurDB +"'"+ (char)2;
		
		s += (char)1 +"delete from PU.dbo.wtx_enheter where db='"+ mCurDB +"'"+ (char)2;

		s = App.sendDatabase(s);
		
		reset();
	    }
	    
	    /**
	     * Lower-cases the unit editor and cuts it to four characters. "mast" is turned into blank
	     * because the blank entry already represents the master unit. The caret is moved back to
	     * the end because setText puts it elsewhere.
	     */
	    public void editedEnhet()
	    {
		String s = editor2.getText();
		s = s.toLowerCase();
		if (s.length() > 4)
		    s = s.substring(0, 4);
		
		if (s.equals("mast"))
		    s = "";

		mEnhet.setSelectedItem(s);
		editor2.setText(s);
		editor2.updateUI();
		editor2.setCaretPosition(s.length());
	    }
	    
	    // called every time that enhet has been edited and should take actions based on new editor2 content
	    public void changedEnhet()
	    {
		// A blank unit means the master unit, so mCurEnh becomes "mast".
		mCurEnh = editor2.getText();
		if (mCurEnh.equals(""))
		    mCurEnh = "mast";
		
		// if new enhet not valid, disable all non-database related elements
	    if (mCurEnh.length() != 4)
		{
		// disable elements below database selection
		mRemoveDb.setEnabled(true);
		mRemoveEnh.setEnabled(false);
		mAddKey.setEnabled(false);
		mRemoveKey.setEnabled(false);
		mExportKey.setEnabled(false);
		
		return;
		}
		
		// Linear search in mEnhKeys; enhPos stays -1 for a unit not registered yet.
		int enhPos = -1;
		for (int i = 0; i < mEnhKeys.countRows(); i++)
		    if (mCurEnh.equals(mEnhKeys.getField(i, 0)))
			enhPos = i;
		
		mAddKey.setEnabled(enhPos >= 0);
		// Row 0 of mEnhKeys is treated as the master unit, so only later rows can be removed.
		mRemoveEnh.setEnabled(enhPos > 0); // - don't allow to remove master enhet 
		
		// enable removal of key if unit found and key is defined
		boolean b = (enhPos >= 0) && (mEnhKeys.getField(enhPos, 1).length() > 0);
		mRemoveKey.setEnabled(b);
		mExportKey.setEnabled(b);
		
		// if new unit id not found, ask if it should be added
		if (enhPos == -1 && mCurEnh.length() == 4)
		    {
		    if (JOptionPane.showConfirmDialog(this, getText(14) + mCurEnh + getText(15) + mCurDB, getText(16), JOptionPane.YES_NO_OPTION) != 0) // ask to add unit to selected DB
			{
			mEnhet.setSelectedIndex(0);
			return;
			}
		    
		    String s = "insert into PU.dbo.wtx_enheter (db,enhet) values ('";
		    s += mCurDB +"','"+ mCurEnh +"')";
		    
		    s = App.sendDatabase(s);
		    db.ERROR(s, true, " adding unit");
		    getEnheter(mCurDB, mEnhet);
		    }
	    }
	    
	    // remove the selected unit from the master database list
	    protected void removeEnhet()
	    {
		// Deletes the unit's row from wtx_enheter after confirmation and reloads the units; the
		// reply is not checked.
		if (JOptionPane.showConfirmDialog(this, getText(17) + mCurEnh + getText(18) + mCurDB, getText(19), JOptionPane.YES_NO_OPTION) != 0)
		    return;

		String s = "delete from PU.dbo.wtx_enheter where db='"+ mCurDB;
		s += "' and enhet='"+ mCurEnh +"'";
		
		s = App.sendDatabase(s);
		
		getEnheter(mCurDB, mEnhet);
	    }
	    
	    /**
	     * Stores a key for the current unit in wtx_enheter._key. The dialog offers generating a
	     * key, reading one from a file, or cancelling. Option 0 makes a 256-bit AES key,
	     * transforms its bytes with crypt.encrypt, and turns them into text. Option 1 accepts only
	     * a file of exactly 64 bytes. Anything other than 64 characters is rejected with a message
	     * before the update is sent.
	     */
	    protected void addKey()
	    {
		if (mCurEnh.equals(""))
		    mCurEnh = "mast";
		
		Object[] options =
		    {
		    getText(27),
		    getText(28),
		    iSmartApp.getText(8,"")
		    };

		int z = JOptionPane.showOptionDialog(null, getText(25), getText(26), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.INFORMATION_MESSAGE, null, options, iSmartApp.getText(8,""));
		String keyStr = "";
		
		if (z == 0)
		    {
		    try
			{
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			generator.init(256);
			
			Key encryptionKey = generator.generateKey();
			byte[] ky = encryptionKey.getEncoded();
			// The result of crypt.encrypt is not kept, so it works on the ky array itself before
			// the conversion below.
			crypt.encrypt(ky, "UNIT_KEY_SECRET_PLACEHOLDER");
			
			keyStr = crypt.convertBinaryToString(ky);
			}
		    catch (NoSuchAlgorithmException e)
			{
			return;
			}
		    }
		else if (z == 1)
		    {
		    FileDialog d = new FileDialog(App.mApp);
		    d.setVisible(true);
		    if (d.getFile() == null)
			return;
		    
		    try
			{
			RandomAccessFile f = new RandomAccessFile(""+ d.getDirectory() + d.getFile(), "r");
			
			int len = (int)f.length();
			// Any other file length leaves keyStr empty, which the length check below turns into
			// the "no AES key" message.
			if (len == 64)
			    {
			    byte[] keyArr = new byte[len];
			    f.readFully(keyArr);
			    keyStr = new String(keyArr);
			    }
			f.close();
			}
		    catch (IOException e)
			{
			db.message(e.toString());
			}
		    }
		else
		    return;

		if (keyStr.length() != 64)
		    {
		    JOptionPane.showMessageDialog(null, getText(29));
		    return;
		    }
		
		String s = "update PU.dbo.wtx_enheter set _key='"+ keyStr;
		s += "' where db='"+ mCurDB +"' and enhet='"+ mCurEnh +"'";
		
		s = App.sendDatabase(s);

		// getEnheter clears the combo, so the selected index is saved here and put back
		// afterwards.
		int n = mEnhet.getSelectedIndex();
		getEnheter(mCurDB, mEnhet);
		mEnhet.setSelectedIndex(n);
	    }
	    
	    /**
	     * Sets the unit's _key to null after confirmation, then reloads the units and restores the
	     * selection index.
	     */
	    protected void removeKey()
	    {
		if (mCurEnh.equals(""))
		    mCurEnh = "mast";
		
		if (JOptionPane.showConfirmDialog(this, getText(20) + mCurEnh + getText(21) + mCurDB + getText(22), "", JOptionPane.YES_NO_OPTION) != 0)
		    return;

		String s = "update PU.dbo.wtx_enheter set _key=null where db='";
		s += mCurDB +"' and enhet='"+ mCurEnh +"'";
		
		s = App.sendDatabase(s);

		int n = mEnhet.getSelectedIndex();
		getEnheter(mCurDB, mEnhet);
		mEnhet.setSelectedIndex(n);
	    }

	    /**
	     * Fetches the unit's _key and writes the trimmed reply to a file the user chooses. The
	     * proposed name joins database and unit, e.g. "MA" and "abcd" give "MAabcd-key.txt". An
	     * empty or error reply stops before the dialog opens.
	     */
	    protected void exportKey()
	    {
		if (mCurEnh.equals(""))
		    mCurEnh = "mast";

		String fnamn = mCurDB + mCurEnh +"-key.txt";
		String s = "select _key from PU.dbo.wtx_enheter where db='"+ mCurDB;
		s += "' and enhet='"+ mCurEnh +"'";

		s = App.sendDatabase(s);
		if (s.length() == 0 || db.ERROR(s, true, " retrieving key"))
		    return;

		// Choose file to save the key to
	    FileDialog dDial = new FileDialog(App.mApp);
		dDial.setMode(FileDialog.SAVE);
	    dDial.setFile(fnamn);
	    dDial.setVisible(true);
	    if (dDial.getFile() == null)
                return;

	    try
	    {
		RandomAccessFile nFile = new RandomAccessFile(""+ dDial.getDirectory() + dDial.getFile(), "rw");
		nFile.seek(0);
		nFile.write(s.trim().getBytes());
		nFile.close();
	    }
	    catch (IOException e)
		{
		    db.message(e.toString());
		}
        }

	    /**
	     * Fills mTableDefStr with the decrypted definition text and resets mTableDefs to its blank
	     * entry. On a read error the message is shown and mTableDefStr stays empty, so updateTable
	     * finds nothing.
	     */
	    public void readTableDefFile()
	    {
		mTableDefStr = "";
		mTableDefs.removeAllItems();
		mTableDefs.addItem("");
		
		int z1;
		InputStream inStream = null;
		StringBuffer str_buf = new StringBuffer();
		
		try
		    {
		    // The location comes from the tabledefs.url system property, with a built-in default
		    // when it is not set.
		    URL url = new URL(System.getProperty("tabledefs.url", "http://www.defs.example/ismart_def_tables.txt"));
		    URLConnection connection = url.openConnection();

		    inStream = connection.getInputStream();
		    byte[] buf = new byte[8192];
		    
		    while (true)
			{
			int len = inStream.read(buf);
			if (len == -1)
			    break;
			
			// Only the first len bytes of each 8192-byte read are kept, so a short final read adds
			// no stale bytes.
			str_buf.append(new String(buf).substring(0, len));
			}
		    
		    inStream.close();
		    
		    // The text is turned back into bytes and decrypted in place with the same key string
		    // that encryptFile and decryptFile use, so a file prepared by encryptFile can be read
		    // here.
		    buf = crypt.convertStringToBinary(str_buf.toString());
		    crypt.decrypt(buf, "TABLE_DEF_SECRET_PLACEHOLDER");
		    mTableDefStr = new String(buf);
		    z1 = 0;
		    }
    	    catch (IOException e)
    		{
		    db.message(e.toString());
        	return;
    		}
		
		while (true)
		    {
		    z1 = mTableDefStr.indexOf('#', z1);
		    if (z1 == -1)
			break;
		    
		    int z2 = mTableDefStr.indexOf('\n', z1);
		    if (z2 == -1)
			break;

		    z1 = z2;
		    }
	    }
	    
	    /**
	     * Clears the type field and both lists, then runs sp_tables inside mCurDB for owner dbo.
	     * Column 2 of each row is added to the table list.
	     */
	    public void getTableList()
	    {
		mDTypTxt.setEnabled(false);
		mDTyp.setText("");
		
		((DefaultListModel<String>)mSqlTables.getModel()).removeAllElements();
		((DefaultListModel<String>)mSqlCols.getModel()).removeAllElements();
		
		String ps = "USE "+ mCurDB +" EXEC sp_tables @table_owner='dbo'";
		ps = App.sendDatabase(ps);
		
		// A "NO TABLE" reply is shown and then treated as an empty result, so rTables has no rows.
		if (ps.startsWith("NO TABLE"))
		    {
		    rasDB.message(ps);
		    ps = "";
		    }
		
		rTables = new db(ps);
		for (int i = 0; i < rTables.countRows(); i++)
		    {
		    ((DefaultListModel<String>)mSqlTables.getModel()).addElement(rTables.getField(i, 2));
		    }
	    }
	    
	    /**
	     * Runs sp_columns for mCurTable, stores the reply in rCols, and lists column 3 of each row
	     * as the column names.
	     */
	    public void getColumnList(String table)
	    {
		mDTypTxt.setEnabled(false);
		mDTyp.setText("");
		
		((DefaultListModel<String>)mSqlCols.getModel()).removeAllElements();
		
		String s = App.sendDatabase("sp_columns @table_name="+ mCurTable);
		
		rCols = new db(s);

		mColTxt.setEnabled(true);
		
		((DefaultListModel<String>)mSqlCols.getModel()).removeAllElements();
		
		for (int i = 0; i < rCols.countRows(); i++)
		    {
		    ((DefaultListModel<String>)mSqlCols.getModel()).addElement(rCols.getField(i, 3));
		    }
	    }
	    
	    /**
	     * Ticking starts the timer with a 100 ms first delay, so the connection view appears at
	     * once and then every 5 seconds; unticking stops it.
	     */
	    public void doAutoConnections()
	    {
	    if (mAutoConnections.isSelected()) {
	    	connTimer.setInitialDelay(100);
	    	connTimer.start();
	    }
	    else 
	    	connTimer.stop();
	    
	    }
	    
	    /**
	     * Creates or extends the table picked in mTableDefs. The definition is found in
	     * mTableDefStr: after the first occurrence of the name, the rows run from the next CR up
	     * to the next ';'. Each row holds a column name, a type and an optional modifier. A table
	     * missing from rTables is created; an existing one gets only the columns it lacks.
	     */
	    public void updateTable()
	    {
	    mCurTable = ((String) mTableDefs.getSelectedItem()).trim();
	    // Resetting to the blank entry fires an event that itemStateChanged ignores, so the same
	    // name can be picked again later.
	    mTableDefs.setSelectedIndex(0);
	    
	    if (JOptionPane.showConfirmDialog(this, getText(50) + mCurTable + getText(51) + mCurDB + "?", "", JOptionPane.YES_NO_OPTION) != 0)
		return;
	    
	    // check if table exists in db
	    boolean ex_in_Db = false;
	    for (int i = 0; i < rTables.countRows(); i++)
		if (mCurTable.equals(rTables.getField(i, 2).trim()))
		    {
		    ex_in_Db = true;
		    break;
		    }
	    
	    // The first occurrence of the name anywhere in the text is used, so a name that also
	    // appears inside an earlier entry is matched there.
	    int z1 = mTableDefStr.indexOf(mCurTable);
	    if (z1 == -1)
		return;
	    
	    z1 = mTableDefStr.indexOf(13, z1); // 0d (CR)
	    if (z1 == -1)
		return;
	    
	    int z2 = mTableDefStr.indexOf(';', ++z1);
	    if (z2 == -1)
		return;
	    
	    // A CR is appended so the last row is terminated like the others before db parses it.
	    String ps = mTableDefStr.substring(z1, z2) + (char)13;
	    db curdb = new db(ps);
	    
	    if (!ex_in_Db)
		{
		// Example: rows "id int not null" and "namn char(32)" with an empty third field build
		// "create table MA.dbo.t(id int not null, namn char(32))"; empty type or modifier fields
		// add nothing.
		ps = "create table "+ mCurDB +".dbo."+ mCurTable +"(";
		for (int i = 0; i < curdb.countRows(); i++)
		    {
		    ps += curdb.getField(i, 0);
		    if (curdb.getField(i, 1).length() > 0)
			ps += " "+ curdb.getField(i, 1);
		    if (curdb.getField(i, 2).length() > 0)
			ps += " "+ curdb.getField(i, 2);
		    
		    if (i < curdb.countRows() - 1)
			ps += ", ";
		    }
		ps += ")";
		
		ps = App.sendDatabase(ps);
		db.ERROR(ps, true, "");
		
		getTableList();
		// Selecting the new table fires valueChanged with getCols still true, which loads its
		// columns.
		mSqlTables.setSelectedValue(mCurTable, true);
		}
	    else
		{
		mDTypTxt.setEnabled(false);
		mDTyp.setText("");
		// The setSelectedValue below fires valueChanged; with the flag cleared that handler skips
		// the column reload and sets the flag back, since the columns are loaded right here.
		getCols = false;
		
		mSqlTables.setSelectedValue(mCurTable, true);
		
		ps = App.sendDatabase("sp_columns @table_name="+ mCurTable);
		rCols = new db(ps);
		
		mColTxt.setEnabled(true);
		((DefaultListModel<String>)mSqlCols.getModel()).removeAllElements();
		
		for (int i = 0; i < rCols.countRows(); i++)
		    {
		    ((DefaultListModel<String>)mSqlCols.getModel()).addElement(rCols.getField(i, 3));
		    }
		
		updateTableCols(curdb);
		
		mGetData.setEnabled(true);
		mSelCrit.setEditable(true);
		}
	    }
	    
	    /**
	     * Compares each definition row's name, exactly and with case, against the current column
	     * list and builds an "alter table ... add" statement for every missing one. The batch is
	     * shown in a message even when empty. It is sent and the columns reloaded only when at
	     * least one statement was built.
	     */
	    public void updateTableCols(db curdb)
	    {
		String ps = "";
		
		boolean isThere = false;
		for (int i = 0; i < curdb.countRows(); i++)
		    {
		    isThere = false;
		    String s1 = curdb.getField(i, 0);
		    
		    for (int j = 0; j < ((DefaultListModel<String>)mSqlCols.getModel()).getSize(); j++)
			{
			String s2 = mSqlCols.getModel().getElementAt(j);

			if (s1.equals(s2))
			    {
			    isThere = true;
			    break;
			    }
			}
		    
		    if (!isThere)
			{
			ps += (char)1 +"alter table "+ mCurDB +".dbo."+ mCurTable +" add ";
			ps += curdb.getField(i, 0) +" "+ curdb.getField(i, 1) +" "+ curdb.getField(i, 2) + (char)2;
			}
		    }
		
		db.message(ps);
		
		if (ps.length() > 0)
		    {
		    ps = App.sendDatabase("SQLLIST"+ ps);
		    getColumnList(mCurTable);
		    }
	    }
	    
	    /**
	     * Static tool: reads the whole chosen file, encrypts the bytes in place with the
	     * table-definition key, converts them to text and writes that text back from offset 0.
	     */
	    public static void encryptFile()
	    {
	    FileDialog d = new FileDialog(App.mApp);
	    d.setVisible(true);
	    if (d.getFile() == null)
		return;
	    
	    try
		{
		RandomAccessFile f = new RandomAccessFile(""+ d.getDirectory() + d.getFile(), "rw");
		int len = (int)f.length();
		byte[] b = new byte[len];
		f.readFully(b);
		crypt.encrypt(b, "TABLE_DEF_SECRET_PLACEHOLDER");
		
		String s = crypt.convertBinaryToString(b);
		
		f.seek(0);
		f.write(s.getBytes());
		f.close();
		}
	    catch (IOException e)
		{
		    db.message(e.toString());
		}
	    }
	    
	    /**
	     * Reverse of encryptFile: shows the stored text, converts it back to bytes, decrypts them,
	     * and cuts the file to the length of the plain text before writing it.
	     */
	    public static void decryptFile()
	    {
	    FileDialog d = new FileDialog(App.mApp);
	    d.setVisible(true);
	    if (d.getFile() == null)
		return;
	    
	    try
		{
		RandomAccessFile f = new RandomAccessFile(""+ d.getDirectory() + d.getFile(), "rw");
		
		int len = (int)f.length();
		byte[] b = new byte[len];
		f.readFully(b);
		db.message(new String(b));
		
		b = crypt.convertStringToBinary(new String(b));
		crypt.decrypt(b, "TABLE_DEF_SECRET_PLACEHOLDER");

		String s = new String(b);
		f.setLength(s.getBytes().length);

		f.seek(0);
		f.write(s.getBytes());
		f.close();
		}
	    catch (IOException e)
		{
		    db.message(e.toString());
		}
	    }
	    
	    /**
	     * Loads the current table into the grid. The columns are reloaded first so the header
	     * matches the table. The where text from mSelCrit is appended as typed, and smart_koder
	     * rows are sorted by kat, subkat and kod. The lab-file button is enabled only for
	     * labimport.
	     */
	    public void getDataToTable()
	    {
		((DefaultTableModel)mDataTable.getModel()).setRowCount(0);
		getColumnList(mCurTable);
		
		// set coloumn names to db fields
	    int z = rCols.countRows();
	    Object colNames[] = new Object[z];
	    for (int i = 0; i < z; i++)
	    	{
	    	colNames[i] = rCols.getField(i, 3);
	    	}
	    
	    mDataTable.setModel(new DefaultTableModel(colNames, 0));
		
		String s = "select * from "+ mCurDB +".dbo."+ mCurTable;
		String ps = mSelCrit.getText();
		if (ps.length() > 0)
		    s += " where "+ ps;
		
		if (mCurTable.equals("smart_koder"))
		    s += " order by kat,subkat,kod";
		
		s = App.sendDatabase(s);
	    if (db.ERROR(s, true, " getting table data"))
	    	return;
	    
	    // An empty reply becomes an empty string, giving a db with no rows so the method returns
	    // before filling the table.
	    if( db.EMPTY(s)) s = "";
	    
	    mCurData = new db(s);
	    
	    int rows = mCurData.countRows();
	    if (rows == 0)
		return;
	    
	    // The field count of row 0 is used for every row.
	    int cols = mCurData.countFields(0);
		Object datarad[] = new Object[cols];
		
		for (int i = 0; i < rows; i++)
		    {
		    for (int j = 0; j < cols; j++)
			datarad[j] = new String(mCurData.getField(i, j));
		    
		    ((DefaultTableModel)mDataTable.getModel()).addRow(datarad);
		    }
		
	    gui.adjustJTableColumnWidth(mDataTable, 10, false);
        mDataTable.getTableHeader().setVisible(true);
        mDataTable.updateUI();
	
		mExportData.setEnabled(true);
		mOpenLabfile.setEnabled(mCurTable.equals("labimport"));
	    }
	    
	    /**
	     * Sets the grid header to the column names in rCols, column 3, with no rows.
	     */
	    public void setTableColnames()
	    {
	        // set coloumn names to db fields
	    int z = rCols.countRows();
	    Object colNames[] = new Object[z];
	    for (int i = 0; i < z; i++) colNames[i] = rCols.getField(i, 3);
	    mDataTable.setModel(new DefaultTableModel(colNames, 0));
	    }
	    
	    /**
	     * Writes mCurData as text with a TAB after each field and a CR after each row. Example:
	     * header id,namn and row 5,Anna give "id\tnamn\t\r5\tAnna\t\r". The header line is written
	     * only when rCols is set, so exports of raw SQL or connection views have none. The file is
	     * emptied first, and writeBytes keeps the low byte of each character.
	     */
	    public void exportDataFromTable()
	    {
	    String s = "";
	    
	    if (rCols != null)
		{
		int z = rCols.countRows();
		for (int i = 0; i < z; i++)
		    s += rCols.getField(i, 3) +'\t'; // '\t' = TAB = fieldsep
	
		s += (char)13;
		}
	    
	    int z = mCurData.countFields(0);
	    for (int i = 0; i < mCurData.countRows(); i++)
		{
		for (int j = 0; j < z; j++)
		    s += mCurData.getField(i, j) +'\t'; // '\t' = TAB = fieldsep
		
		s += (char)13;
		}
	    
	    FileDialog dDial = new FileDialog(App.mApp, getText(45));
	    dDial.setFile(""+ mCurTable +".txt");
	    dDial.setVisible(true);
	    if (dDial.getFile() == null)
		return;
	    
	    try
		{
		RandomAccessFile nFile = new RandomAccessFile(""+ dDial.getDirectory() + dDial.getFile(), "rw");
		nFile.setLength(0);
		nFile.writeBytes(s);
		nFile.close();
		}
	    catch (IOException e)
		{
		}
	    }

	    /**
	     * Sends the editor text after confirmation and remembers it for the "Last" button. Text
	     * not starting with "AD " is sent as SQL and its reply shown in the grid under blank
	     * headers. "AD " text goes to the server's AD channel, and the reply is timed, shown as a
	     * table, opened as a log, or put back into the editor.
	     */
	    public void sendSQL()
	    {
		String s = mSQLtext.getText();
	
		// nothing to send or not confirmed = return
		int selDb = -1;
		if( s.length() == 0 ) return;
		if (JOptionPane.showConfirmDialog(this, getText(80), "", JOptionPane.YES_NO_OPTION) != 0)
		    return;
		
		// clean up Table
		((DefaultTableModel)mDataTable.getModel()).setRowCount(0);
		
		saveSQLstr = s; 

		if (!s.startsWith("AD "))
		{
		    // *** security check: if DELETE-command, it must have WHERE-clause for protection ***
		    String s1 = s.toLowerCase().trim();
		    // A DELETE is refused unless "where" appears somewhere in the text; the check is a
		    // plain substring search on the lower-cased text.
		    if( s1.startsWith("delete")) {
			if( s1.indexOf("where") == -1 ) {
			    db.message("WHERE-sats saknas till DELETE - kan inte skickas");
			    return;
			}
		    }
		    // **************************************************************************************
		    
		    // handle database in RESTORE command, that's all
		    if( s1.startsWith("restore database")) {
		    	// Before a RESTORE is sent, the mDBs selection is moved off the chosen entry
		    	// (index 1 becomes 2, any later index becomes 1) and put back after the reply.
		    	// Each change runs changedDB through itemStateChanged.
		    	selDb = mDBs.getSelectedIndex();
		    	if( selDb == 1 ) mDBs.setSelectedIndex( 2 );
		    	else if( selDb > 1 ) mDBs.setSelectedIndex( 1 ); 	
		    }

		    // Send SQL 
			s = App.sendDatabase(s);
			
			if( selDb != -1 ) mDBs.setSelectedIndex( selDb );
		    
		    // The raw reply has no column metadata, so rCols is cleared and exportDataFromTable
		    // skips the header line.
		    rCols = null;
		    
		    // Get datahandler and number of rows
			mCurData = new db(s);
		    int rows = mCurData.countRows();
		    
		    // If only one row and it is SQL EXCEPTION: show the exception and return
		    if( rows == 1 && mCurData.getField(0, 0).startsWith("SQL EXCEPTION")) {
		    	mSQLtext.setText( mCurData.getField(0, 0));
		    	return;
		    }
		    
		    int cols = mCurData.countFields(0);
	
		    // set coloumn names empty
		    Object colNames[] = new Object[cols];
		    for (int z = 0; z < cols; z++) colNames[z] = "";
		    mDataTable.setModel(new DefaultTableModel(colNames, 0));
		    
		    // write the table row-wize
		    Object datarad[] = new Object[cols];
		    for (int i = 0; i < rows; i++)
			{
			for (int j = 0; j < cols; j++)
			    datarad[j] = new String(mCurData.getField(i, j));
			((DefaultTableModel)mDataTable.getModel()).addRow(datarad);
			}
			
		    gui.adjustJTableColumnWidth(mDataTable, 10, false);
		    mExportData.setEnabled(true);
		    
		    return;
		}
		// AD COMMAND
		else 
		{
		// The flags are taken from the text as typed, before RESPONSE TIME and UPDATE BLACKLIST
		// are rewritten below.
		boolean islogg  = s.startsWith("AD LOGG");
		boolean isRespose = s.startsWith("AD RESPONSE TIME");
		boolean isConn = s.startsWith("AD GET CONNDATA");
		boolean isBadIps = s.startsWith("AD SUSPECTED IP");
		
		Long t1 = 0L, t2 = 0L;
		
		if (isRespose)
	    {
		s = "AD TEST";
		t1 = System.currentTimeMillis();
	    }
		
		if( s.startsWith("AD UPDATE BLACKLIST")) s = "AD BLACKLIST";
	    // substring(3) strips "AD " so only the command goes to the AD channel.
	    s = App.sendDatabase(s.substring(3), "AD");
	
	    if (isRespose)
		{
		// compute time in milliseconds
		t2 = System.currentTimeMillis() - t1;
		// Example: 3725123 ms gives "123 msek", then 3725 s gives "5 sek", 62 min gives "2 min",
		// and 1 hour: "1 tim 2 min 5 sek 123 msek". Each larger unit appears only while the
		// remainder is above zero.
		s = ""+ (t2 % 1000) +" msek";
		if ((t2 /= 1000) > 0)
		    {
		    // compute time in seconds
		    s = ""+ (t2 % 60) +" sek "+ s;
		    t2 /= 60;
		    }
		
		if (t2 > 0)
		    {
		    // compute time in minutes
		    s = ""+ (t2 % 60) +" min "+ s;
		    t2 /= 60;
		    }
		
		if (t2 > 0)
		    // compute time in hour
		    s = ""+ (t2 % 60) +" tim "+ s;
		}
		
		// the connection data
	    if (isConn)
		{
		convertConnData(s);
		}
	    // request for suspected ips
	    else if (isBadIps)
	    {
	    showBadIpInTable(s);
	    }
		// open the log
	    else if( islogg )
		{
	    	iSmartApp.openViaAppExt( s, ".txt");
		}
		// write out other AD answers in the SQL-text window
	    else
		{
		mSQLtext.setText(s);
		}
		
		return;
		}
	    }
	    
	    /**
	     * Replaces the grid model with one having these headers and no rows, so earlier rows are
	     * dropped.
	     */
	    private void dataTableUpdateColumnNames(String[] cols)
	    {
	        // set coloumn names
		    Object colNames[] = new Object[cols.length];
		    for (int z = 0; z < cols.length; z++)
		    	{
		    	colNames[z] = cols[z];
		    	}
		    mDataTable.setModel(new DefaultTableModel(colNames, 0));
	    }
	    
	    /**
	     * Appends every row of mCurData to the current model, using the field count of row 0, and
	     * then fits the column widths.
	     */
	    private void dataTableShowData()
	    {
		int cols = mCurData.countFields(0);
	    Object datarad[] = new Object[cols];
	    
	    for (int i = 0; i < mCurData.countRows(); i++)
		{
		for (int j = 0; j < cols; j++)
		    datarad[j] = new String(mCurData.getField(i, j));

		((DefaultTableModel)mDataTable.getModel()).addRow(datarad);
		}
	    
	    gui.adjustJTableColumnWidth(mDataTable, 10, false);
	    }
	    
	    // Convert the Get Conndata command result to table
	    private void convertConnData(String s)
	    {
		// skip the first 5 fields
		int z1 = 0;
		for (int cc = 0; cc < 5 && z1 < s.length(); cc++, z1++)
		    {
		    // z1 is one past the previous ';' at this point, so each search finds the next
		    // separator; after five rounds z1 points just past the fifth one.
		    z1 = s.indexOf(';', z1);
		    if (z1 == -1)
			return;
		    }
		
		// convert the string
		s = s.substring(z1);
		s = s.replace(';', (char)13);
		s = s.replace(',', (char)9);
		
		s = db.restoreMacString(s);

		// create new datahandler for the converted string
		db dB = new db(s);
		
		// for every row
		for (int i = 0; i < dB.countRows(); i++)
		    {
		    // change the col 7 = passed time for last request
		    dB.setField(i, 7, convertSecondsToTime(dB.getField(i, 7)));
		    // change the col 9 = passed time for last action
		    dB.setField(i, 9, convertSecondsToTime(dB.getField(i, 9)));
		    
		    }
		
		showInTable(dB);
	    }
	    
	    // the returned string consists of all bad ips and the number of tries
	    private void showBadIpInTable(String s)
	    {
	    	// replace ';' by line feed = CR
	    	// replace ':' by TAB = field separator
	    	s = s.replace(';', (char)13);
	    	s = s.replace(':', (char)9);
	    	
	    	// create new datahandler for the converted string
			db dB = new db(s);
			mCurData = dB;
			
			// Get and save number of rows
		    int rows = mCurData.countRows();

		    // If only one row and it is SQL EXCEPTION: show the exception and return
		    if( rows == 1 && mCurData.getField(0, 0).startsWith("SQL EXCEPTION")) {
		    	mSQLtext.setText( mCurData.getField(0, 0));
		    	return;
		    }
			
		    String cols[] = { "Ip-adress", "Antal" } ; 
		    
		    dataTableUpdateColumnNames( cols );
		    dataTableShowData();
	    }
	    
	    // Show the string dB in the table
	    private void showInTable(db dB)
	    {
	    rCols = null;
	    mCurData = dB;
	    
	    // Get and save number of rows
	    int rows = mCurData.countRows();
	    
	    // If only one row and it is SQL EXCEPTION: show the exception and return
	    if( rows == 1 && mCurData.getField(0, 0).startsWith("SQL EXCEPTION")) {
	    	mSQLtext.setText( mCurData.getField(0, 0));
	    	return;
	    }
	    
	    int cols = mCurData.countFields(0);

	    // set coloumn names
	    String labs[] = { "Ip-adress", "Databas", "Enhet", "Användare", "Namn", "Inkomm", "Utgående",
	    			"Uppkopplad", "Unikt id", "Senaste", "Status", "Socket", "Klient-app", "InloggMetod" } ;  
	    
	    dataTableUpdateColumnNames( labs );
	    
	    // get the data row and send it to the GUI
	    Object datarad[] = new Object[cols];
	    for (int i = 0; i < rows; i++)
		{
		for (int j = 0; j < cols; j++)
		    {
		    String s = new String(mCurData.getField(i, j));
		    if (j == 11)
			{
			if (s.equals("true"))
			    s = "WEBSOCKET";
			else
			    s = "JAVAX";
			}
		    datarad[j] = s;
		    }

		((DefaultTableModel)mDataTable.getModel()).addRow(datarad);
		}
	    
	    gui.adjustJTableColumnWidth(mDataTable, 10, false);

	    // Set up the popup menu
	    sleepItem = new JMenuItem("sleep");
	    sleepItem.setFont(App.mF9);
	    // The items only write an "AD SLEEPID" or "AD KILLID" command for the chosen id into the
	    // editor; it is sent when the user presses Send.
	    sleepItem.addActionListener(e -> mSQLtext.setText("AD SLEEPID "+ selectedId));
	    killItem = new JMenuItem("kill");
	    killItem.setFont(App.mF9);
	    killItem.addActionListener(e -> mSQLtext.setText("AD KILLID "+ selectedId));
	   
	    // Add popup Menu to table
	    if (mPopupListener != null)
		mDataTable.removeMouseListener(mPopupListener);
	    mDataTable.addMouseListener(mPopupListener = new MouseAdapter()
		{
		@Override
		public void mousePressed(MouseEvent e)
		    {
		    // The clicked column and row are found by scanning cell rectangles with strict
		    // comparisons, so a click exactly on a cell border matches nothing and stays -1.
		    int x = e.getX(), x1 = -1;
		    int y = e.getY(), y1 = -1;
		    
		    for (int i = 0; i < mDataTable.getColumnCount(); i++)
			{
			Rectangle r = mDataTable.getCellRect(0, i, false);
			if (x > r.x && x < r.x + r.width)
			    {
			    x1 = i;
			    break;
			    }
			}
		    
		    for (int i = 0; i < mDataTable.getRowCount(); i++)
			{
			Rectangle r = mDataTable.getCellRect(i, 0, false);
			if (y > r.y && y < r.y + r.height)
			    {
			    y1 = i;
			    break;
			    }
			}

		    // get the id of that row
		    if (y1 != -1 && x1 == 8)
			{
			// The listener stays on the table after sendSQL or getDataToTable install a new model,
			// so the header name is checked before column 8 is taken to be the id.
			if (!mDataTable.getColumnName(x1).equals("Unikt id"))
			    return;
			
			selectedId = (String)mDataTable.getValueAt(y1, x1);
			
			JPopupMenu popup = new JPopupMenu();
			popup.add(sleepItem);
			popup.add(killItem);
			Point pt = new Point(x, y);
			popup.show(mDataTable, pt.x, pt.y);
			}
		    }
		
		@Override
		public void mouseReleased(MouseEvent e)
		    {
		    }
		});
	    
	    mExportData.setEnabled(true);
	    }

	    /**
	     * Replaces the editor text with the whole chosen file, decoded with the platform default
	     * charset.
	     */
	    public void readSQLstr()
	    {
		// Choose file to read from
		FileDialog dDial = new FileDialog(App.mApp);
		dDial.setVisible(true);
		if (dDial.getFile() == null)
		    return;
		
		String fn = dDial.getFile();

	    try
	    {
		RandomAccessFile nFile = new RandomAccessFile(""+ dDial.getDirectory() + fn, "r");
		int len = (int)nFile.length();
		byte[] arr = new byte[len];
		
		nFile.readFully(arr);
		nFile.close();

		mSQLtext.setText(new String(arr));
	    }
	    catch (IOException e)
		{
		    db.message(e.toString());
	    	}
            }
            
	    /**
	     * Saves the trimmed editor text; an empty editor opens no dialog.
	     */
	    public void saveSQLstr()
	    {
		String s = mSQLtext.getText().trim();
		if (s.length() == 0)
		    return;
		
		// Generate random default file name
		int x = (int)(Math.random() * 1000) +1000;
		String fn = "rasSQLqueryStr"+ String.valueOf(x);

		// Let user select other file name and dir
	    FileDialog dDial = new FileDialog(App.mApp);
		dDial.setMode(FileDialog.SAVE);
	    dDial.setFile(fn);
	    dDial.setVisible(true);
	    if (dDial.getFile() == null)
                return;

	    // write string to file
	    try
	    {
		RandomAccessFile nFile = new RandomAccessFile(""+ dDial.getDirectory() + dDial.getFile(), "rw");
		nFile.seek(0);
		nFile.write(s.getBytes());
		nFile.close();
	    }
	    catch (IOException e)
		{
		    db.message(e.toString());
		}
            }

	    /**
	     * Exports uid and the selected column of the selected table for rows where the column is
	     * not null. In per-row mode each uid gets its own query and file, named by the chosen name
	     * plus the uid: "bup_" and uid 17 give "bup_17", holding uid, TAB, the reply and CR.
	     * Otherwise the whole two-column reply goes into one file, which putBup reads back as
	     * fields 0 and 1.
	     */
	    private void getBup()
	    {
		String db1 = (String)mDBs.getSelectedItem();
		String tbl = mSqlTables.getSelectedValue();
		String col = mSqlCols.getSelectedValue();
		
		if (mBupMode.isSelected())
		    {
		    String s = "select uid from "+ db1 +".dbo."+ tbl +" where "+ col +" is not null";
		    s = App.sendDatabase(s);

		    rasDB rDb = new rasDB(s);
		    
		    // get File name & dir
		    FileDialog dDial = new FileDialog(App.mApp);
		    dDial.setVisible(true);
		    if (dDial.getFile() == null)
			return;
		    
		    int cc = 0;
		    for (int i = 0; i < rDb.countRows(); i++)
			{
			String uid = rDb.getField(i, 0);
			
			s = "select "+ col +" from "+ db1 +".dbo."+ tbl +" where uid="+ uid;
			s = App.sendDatabase(s);

			try
			    {
			    // write string to file
		            RandomAccessFile f = new RandomAccessFile(""+ dDial.getDirectory() + dDial.getFile() + uid, "rw");
			    uid += (char)9;
			    f.write(uid.getBytes());
			    s += (char)13;
			    f.write(s.getBytes()); 
			    f.close();
		            cc++;
			    }
       		    	catch (IOException ee)
			    {
				db.message(ee.toString());
		        	}
		        }
		    
		    // cc counts files written without an I/O error.
		    db.message("rows saved="+ String.valueOf(cc));
		    
		    return;
		    }
		
		String s = "select uid, "+ col +" from "+ db1 +".dbo."+ tbl +" where "+ col +" is not null";
		s = App.sendDatabase(s);
		db rDb = new db(s);
		
		String rowsRead = String.valueOf(rDb.countRows());
		
		// get File name & dir
		FileDialog dDial = new FileDialog(App.mApp);
		dDial.setVisible(true);
		if (dDial.getFile() == null)
		    return;
		
		try
		    {
		    // write string to file
		    RandomAccessFile f = new RandomAccessFile(""+ dDial.getDirectory() + dDial.getFile(), "rw");
		    f.write(s.getBytes()); 
		    f.close();
		    }
       		catch (IOException ee)
		    {
			db.message(ee.toString());
		    }
		
		db.message("rows saved="+ rowsRead);
	    }

	    /**
	     * Writes file contents back into the selected column, matching rows by uid. In single-file
	     * mode every row updates the column with field 1 where uid equals field 0. In per-row mode
	     * every regular file in the chosen directory is read, and row 0 of each gives uid and
	     * value. Quotes are doubled so the values stay inside the SQL literals.
	     */
	    private void putBup()
	    {
		String db1 = (String)mDBs.getSelectedItem();
		String tbl = mSqlTables.getSelectedValue();
		String col = mSqlCols.getSelectedValue();

		// get File name & dir
		FileDialog dDial = new FileDialog(App.mApp);
		dDial.setVisible(true);
		if (dDial.getFile() == null)
		    return;
		
	        byte[] arr;

		if (!mBupMode.isSelected())
		    {
		    arr = new byte[0];
		    try
			{
			RandomAccessFile f = new RandomAccessFile(""+ dDial.getDirectory() + dDial.getFile(), "rw");
			
			arr = new byte[(int)f.length()];
			f.readFully(arr);
			f.close();
			}
       	    	    catch (IOException ee)
			{
			    db.message(ee.toString());
			}
		    
		    String s = new String(arr);
		    
		    rasDB rDb = new rasDB(s);
		    String ss = "update "+ db1 +".dbo."+ tbl +" set "+ col +"='";
		    
		    int cc = 0;
		    for (int i = 0; i < rDb.countRows(); i++)
			{
			s = ss + escapeSqlString(rDb.getField(i, 1)) +"' where uid='"+ escapeSqlString(rDb.getField(i, 0)) +"'";
			s = App.sendDatabase(s);
			db.ERROR(s, true, "Error uid="+ rDb.getField(i, 0));
			
			// The count includes rows whose update reported an error, since db.ERROR only shows
			// the message.
			cc++;
			}
		    
		    db.message("KLAR n="+ String.valueOf(cc));
		    
		    return;
		    }
		
		arr = new byte[0];
		int cc = 0;
		
		// Iterate through the dir
		File folder = new File(""+ dDial.getDirectory());
		File listOfFiles[] = folder.listFiles();
		
		for (File file : listOfFiles)
		    {
		    // if found regular file
		    if (file.isFile())
			{
			try
			    {
			    // open the exchange file
			    RandomAccessFile f = new RandomAccessFile(""+ dDial.getDirectory() + file.getName(), "rw");
			    arr = new byte[(int)f.length()];
			    f.readFully(arr);
			    f.close();
    			    
			    // convert binary to string
			    String s = new String(arr);
			    
			    // save the WHOLE string to rasDB object
			    rasDB rDb = new rasDB(s);
			    
			    // build the SQL UPDATE querystring out of the rasDB object
			    s = "update "+ db1 +".dbo."+ tbl +" set "+ col +"='"+ escapeSqlString(rDb.getField(0, 1)) +"' where uid='"+ escapeSqlString(rDb.getField(0, 0)) +"'";
			    
			    // send SQL query
			    s = App.sendDatabase(s);

			    // report any error
			    db.ERROR(s, true, "Error id="+ rDb.getField(0, 0));
			    
			    cc++;
			    }
       		    	        catch (IOException ee)
			    {
				db.message(ee.toString());
			    }
			}
		    }

		db.message("KLAR n="+ String.valueOf(cc));
	    }
	    
	    /**
	     * Opens column 2 of the selected grid row as a text file, after unmasking tabs and returns
	     * and restoring characters; the button is enabled only when labimport is shown.
	     */
	    private void openColumnAsTextfile()
	    {
		int row = mDataTable.getSelectedRow();
		if (row == -1)
		    return;
		
		String s = (String)mDataTable.getValueAt(row, 2);
		if (s == null)
		    return;
		
		s = db.demaskTabReturn(s);
		s = db.restoreMacString(s);
		iSmartApp.openViaAppExt( s, "txt");
	    }
	    
	    /**
	     * Appends to the editor and gives it focus again; used by the TAB, COL, set and where
	     * buttons.
	     */
	    public void setText(String s)
	    {
	    mSQLtext.setText(mSQLtext.getText() + s);
	    mSQLtext.requestFocusInWindow();
	    }
	    
	    /**
	     * Imports a tab-separated file into mCurTable; row 0 is the header, so data starts at row
	     * 1. Each row gets an insert and an update from makeOneQuery, using the key columns from
	     * setIdentifiers. Without the one-by-one box, all rows go as one batch and the answers are
	     * counted. With it, sendOneByOne sends each row's batch on its own.
	     */
	    public void importDataToTable()
	    {
	    // Choose file to import from
	    FileDialog dDial = new FileDialog(App.mApp);
	    dDial.setVisible(true);
	    if (dDial.getFile() == null)
		return;
	    
	    mCurFile = dDial.getFile();
	    
	    try
		{
		RandomAccessFile nFile = new RandomAccessFile(""+ dDial.getDirectory() + mCurFile, "r");
		
		int len = (int)nFile.length();
		byte[] arr = new byte[len];
		
		nFile.readFully(arr);
		nFile.close();
		
		db data = new db(new String(arr));
		
		data.setDatabase(mCurDB);
		data.setTable(mCurTable, rCols);
		setIdentifiers(data);
		
		if (!mExpCheck.isSelected())
		    {
		    String ps = "";
		    for (int i = 1; i < data.countRows(); i++)
			{
			ps += makeOneQuery(i, data);
			}
		    
		    if (ps.equals(""))
			return;
		    
		    // Send multiple SQL
		    String s = App.sendDatabase("SQLLIST"+ ps);
		    
		    // Answers are framed by char 1 and char 2; an answer starting with "ERROR" counts as
		    // an error, and findErrorQuery gets its position cc in the batch to show the query.
		    int z1 = 0, z2;
		    int cc1 = 0, cc2 = 0, cc = 0;
		    
		    for (;;)
			{
			z1 = s.indexOf(1, z1);
			if (z1 == -1)
			    break;
			
			z2 = s.indexOf(2, z1);
			if (z2 == -1)
			    break;
			
			// if the answer starts with "ERROR" = Error message
			if (s.length() >= z1 +6 && s.substring(z1 +1, z1 +6).equals("ERROR"))
			    {
			    cc2++;
			    db.message(rasDB.findErrorQuery(cc, ps));
			    }
			else
			    cc1++;
			
			z1 = z2 +1;
			cc++;
			}
		    
		    // Each row yields an insert and an update answer, so the success count is halved: 10
		    // rows with 20 good answers give "10 imports".
		    ps = (cc2 == 0 ? cc1 / 2 +" imports completed without errors" : cc2 +" errors occured during import");
		    db.message(s);
		    
		    return;
		    }
		
		expCur = 1;
		expTot = data.countRows();
		expStart = expCur;
		expData = data;
		dataList = new ArrayList<String>();
		
		// _cc stays -1 unless donor data is requested for HLAtype, virusSerologi or ldonor_bas and
		// the header has a donId column.
		_cc = -1;
		if (mDonData.isSelected())
		    {
		    if (mCurTable.equals("HLAtype") || mCurTable.equals("virusSerologi") || mCurTable.equals("ldonor_bas"))
		    	{
			int cols = expData.countFields(0);
			for (int i = 0; i < cols; i++)
			    if (rasDB.str_equals(expData.getField(0, i), "donId"))
				_cc = i;
			}
		    }
		
		sendOneByOne();

		expCur++;
		}
	    catch (IOException e)
		{
		    db.message(e.toString());
		}
            }

	    /**
	     * Tells the db object which columns identify a row, chosen by table-name prefix with up to
	     * three columns. Being prefix tests, a table such as "smart_tx2" also gets id and txno; a
	     * table matching no prefix gets no key columns set here.
	     */
	    public static void setIdentifiers(db data)
	    {
		String table = data.getTable();
		if (table == null || table.length() == 0)
		    return;
		
		if (table.startsWith("smart_koder"))
		    data.setKeyColumns("kat", "kod", "");
		else if (table.startsWith("unique_id"))
		    data.setKeyColumns("uid", "", "");
		else if (table.startsWith("ddonor_bas") || table.startsWith("ddonor_min") || table.startsWith("HLAtype") ||
			 table.startsWith("smart_id") || table.startsWith("ldonor_bas") || table.startsWith("ldonor_remiss") ||
			 table.startsWith("tplist"))
		    data.setKeyColumns("id", "", "");
		else if (table.startsWith("ldonor_view3"))
		    data.setKeyColumns("id", "typ", "");
		else if (table.startsWith("smart_tx"))
		    data.setKeyColumns("id", "txno", "");
		else if (table.startsWith("virusSerologi"))
		    data.setKeyColumns("id", "txDate", "");
		else if (table.startsWith("smart_comp"))
		    data.setKeyColumns("id", "uid", "");
		else if (table.startsWith("smart_rej") || table.startsWith("smart_fu_lab") || table.startsWith("smart_fu_is"))
		    data.setKeyColumns("id", "txno", "date");
		else if (table.startsWith("ldonor_plan"))
		    data.setKeyColumns("no", "", "");
		}
	    
	    /**
	     * Sends the import one row at a time in a synchronous loop until expCur reaches expTot. A
	     * row whose query text is empty is skipped, for example when substituteOid has no donor
	     * id. Answers 0 and 1 of each reply, the insert and the update, are checked separately. At
	     * the end the bar, listNo and the one-by-one box are reset.
	     */
	    private void sendOneByOne()
	    {
	    for (;;)
	    {
	    // The bar value is scaled by 150 over the rows to send, so halfway through 20 rows from
	    // row 1 it is 150*9/19 = 71.
	    mProbar.setValue((150 * (expCur - expStart) / (expTot - expStart)));
	    if (expCur >= expTot)
		{
		mProbar.setValue(0);
		listNo = 0;
		mExpCheck.setSelected(false);
		return;
		}
	    
	    String ps = makeOneQuery(expCur, expData);
	    if (mDonData.isSelected())
		{
		if (_cc != -1)
		    {
		    if (mCurTable.equals("HLAtype") || mCurTable.equals("virusSerologi") || mCurTable.equals("ldonor_bas"))
			ps = substituteOid(ps, expData.getField(expCur, _cc));
		    }
		}
	    
	    mSaveStr = ps;
	    expCur++;

	    if (ps.length() > 0)
		{
		String s = App.sendDatabase(ps);
		
		db.ERROR(db.extractSqlAnswer(s, 0), true, " "+ mSaveStr);
		db.ERROR(db.extractSqlAnswer(s, 1), true, " "+ mSaveStr);

		continue;
		}
	    else
		{
		continue;
		}
	    }
	    }
	    
	    /**
	     * Builds the SQLLIST batch for data row i: an insert, then an update from makeUpdateQuery.
	     * A smart_fu file imported into smart_fu_lab or smart_fu_is is rewritten and returns only
	     * its converted insert. HLAtype updates are split into pairs and smart_rej updates get the
	     * SM dose moved.
	     */
	    private String makeOneQuery(int i, db data)
	    {
		String ps = "", p1 = "";
		
		p1 = data.makeInsertQuery(i);
		if (mCurTable.startsWith("smart_fu_lab") && mCurFile.startsWith("smart_fu") &&
		    !mCurFile.startsWith("smart_fu_lab"))
		    return _asSqlList(justeraLabInsert(p1, i, data));
		else if (mCurTable.startsWith("smart_fu_is") && mCurFile.startsWith("smart_fu") &&
		    !mCurFile.startsWith("smart_fu_is"))
		    return _asSqlList(justeraIsInsert(p1, i, data));
		else if (p1.length() > 0)
		    ps += (char)1 + p1 + (char)2;
		
		// import donor form: merge fields into columns 32 and 15
		if (mCurTable.startsWith("ddonor_min"))
		    {
		    // conv field 32
		    String pps = data.getField(i, 32);
		    pps += " NJ:"+ data.getField(i, 33);
		    pps += " LE:"+ data.getField(i, 34);
		    pps += " PA:"+ data.getField(i, 35);
		    pps += " HJ:"+ data.getField(i, 36);
		    pps += " LU:"+ data.getField(i, 37);
		    data.setField(i, 32, pps);
		    
		    // conv field 15
		    pps = "HJ:"+ data.getField(i, 15);
		    pps += ":"+ data.getField(i, 22);
		    pps += "LU1:"+ data.getField(i, 16);
		    pps += "LU2:"+ data.getField(i, 17);
		    pps += "LE:"+ data.getField(i, 18);
		    pps += ":"+ data.getField(i, 23);
		    pps += "PA:"+ data.getField(i, 19);
		    pps += "vNJ:"+ data.getField(i, 20);
		    pps += ":"+ data.getField(i, 24);
		    pps += "hNJ:"+ data.getField(i, 21);
		    pps += ":"+ data.getField(i, 25);
		    
		    data.setField(i, 15, pps);
		    }
		
		p1 = data.makeUpdateQuery(i, mDonData.isSelected());
		if (mCurTable.equals("HLAtype"))
		    p1 = expandHLAupdate(p1, data.getField(i, 0));
		else if (mCurTable.equals("smart_rej"))
		    p1 = justeraRejUpdate(p1);
		
		if (p1.length() > 0)
		    ps += (char)1+ p1 + (char)2;
		
		return "SQLLIST"+ ps;
	    }
	    
	    // substitute the values after "oid=" with the donor id
	    private String substituteOid(String s, String donstr)
	    {
		if (donstr.length() == 0)
		    return "";
		
		int z1, z = s.indexOf("oid=");
		
		while (z >= 0)
		    {
		    z1 = s.indexOf(')', z +4);
		    if (z1 == -1)
			return s;
		    
		    s = s.substring(0, z +4) + donstr + s.substring(z1);
		    
		    z = s.indexOf("oid=", z1);
		    }
		
		return s;
	    }
	    
	    /**
	     * Static: 3725 gives "1 hr 2 min 5 sec " and 59 gives "59 sec "; zero hours or minutes are
	     * left out and seconds always appear. Empty input gives "", and non-numeric text makes
	     * Long.parseLong throw.
	     */
	    public static String convertSecondsToTime(String s)
	    {
		if (s.length() == 0)
		    return "";
		
		long t = Long.parseLong(s), x;
		String ps = "";
		
		// compute hours
		x = t / 3600;
		if (x > 0)
		    ps += String.valueOf(x) +" hr ";
		t -= (x * 3600);
		
		// compute minutes
		x = t / 60;
		if (x > 0)
		    ps += String.valueOf(x) +" min ";
		t -= (x * 60);

		// add seconds
		ps += String.valueOf(t) +" sec ";
		
		return ps;
	    }
	    
	    // add each found lab value (krea, GFR, konc, mpaAUC, BKpcr) to the insert query
	    String justeraLabInsert(String ps, int z, db data)
	    {
		String s = ps, s1;
		int startLen = ps.length();
		
		int cols = data.countFields(0);
		for (int i = 0; i < cols; i++)
		    {
		    s1 = data.getField(0, i);

		    if (s1.equals("krea"))
			s = _insertIntoInsert(s, s1, data.getField(z, i));
		    else if (s1.equals("GFR"))
			s = _insertIntoInsert(s, s1, data.getField(z, i));
		    else if (s1.equals("konc_cya"))
			s = _insertIntoInsert(s, s1, data.getField(z, i));
		    else if (s1.equals("konc_cyaC2"))
			s = _insertIntoInsert(s, s1, data.getField(z, i));
		    else if (s1.equals("konc_tacro"))
			s = _insertIntoInsert(s, s1, data.getField(z, i));
		    else if (s1.equals("mpaAUC"))
			s = _insertIntoInsert(s, s1, data.getField(z, i));
		    else if (s1.equals("BKpcr"))
			s = _insertIntoInsert(s, s1, data.getField(z, i));
		    }
		
		if (s.length() == startLen)
		    s = "";
		
		return s;
	    }

	    // convert import of IS
	    // add each found drug and dose as drugN/doseN to the insert query
	    String justeraIsInsert(String ps, int z, db data)
	    {
		String s = ps, s1, s2, s3, anvstr = "";
		int startLen = ps.length();
		int drugno = 1;
		
		isIs = true;
		
		int cols = data.countFields(0);
		for (int i = 0; i < cols; i++)
		    {
		    s1 = data.getField(0, i);

		    if (s1.equals("anv"))
			anvstr = data.getField(z, i);

		    s3 = "";
		    if (s1.equals("tacro"))
			s3 = "10";
		    else if (s1.equals("cya"))
			s3 = "20";
		    else if (s1.equals("mmf"))
			s3 = "30";
		    else if (s1.equals("aza"))
			s3 = "50";
		    else if (s1.equals("pred"))
			s3 = "60";
		    if (s3.length() > 0)
			{
			s2 = data.getField(z, i);
			if (s2.length() > 0)
			    {
			    s = _insertIntoInsert(s, "drug"+ String.valueOf(drugno), s3);
			    s = _insertIntoInsert(s, "dose"+ String.valueOf(drugno), s2);
			    drugno++;
			    }
			}
		    
		    // An otherdrugs value is matched character by character against a letter table; each
		    // matched code takes the next drug number, and the dose comes from column i+1+j when
		    // that column is not empty.
		    if (s1.equals("otherdrugs"))
			{
			s3 = data.getField(z, i);
			if (s3.length() > 0)
			    {
			    for (int j = 0; j < 3; j++)
				{
				if (s3.length() <= j)
				    s3 = "";
				else if (s3.charAt(j) == '#')
				    s3 = "";
				else if (s3.charAt(j) == 'V')
				    s3 = "15";
				else if (s3.charAt(j) == 'E')
				    s3 = "61";
				else if (s3.charAt(j) == 'R')
				    s3 = "41";
				else if (s3.charAt(j) == 'C')
				    s3 = "40";
				else if (s3.charAt(j) == 'A')
				    s3 = "71";
				else if (s3.charAt(j) == 'B')
				    s3 = "63";
				else if (s3.charAt(j) == 'M')
				    s3 = "39";
				else if (s3.charAt(j) == 'D')
				    s3 = "62";
				else if (s3.charAt(j) == 'S')
				    s3 = "70";
				else if (s3.charAt(j) == 't')
				    s3 = "80";
				else
				    s3 = "";

				if (s3.length() > 0)
				    {
				    s2 = data.getField(z, i +1 +j);
				    s = _insertIntoInsert(s, "drug"+ String.valueOf(drugno), s3);
				    if (s2.length() > 0)
					s = _insertIntoInsert(s, "dose"+ String.valueOf(drugno), s2);
				    drugno++;
				    }
				}
			    }
			}
		    }
		
		if (s.length() == startLen)
		    s = "";
		else
		    {
		    s = _insertIntoInsert(s, "anv", "'"+ escapeSqlString(anvstr) +"'");
		    s = _insertIntoInsert(s, "cc", "1");
		    dataList.add(data.getField(z, 0));
		    dataList.add(data.getField(z, 1));
		    }
		
		return s;
		}
		    
	    // for smart_rej: move a given SM dose into dos1 and shift the other doses in the antirej string
	    private String justeraRejUpdate(String ps)
	    {
		if (ps.length() == 0)
		    return ps;
		
		String ts = "";
		String s, smdos = "";

		// check if SM is set
		boolean exchSM = false;
		s = _getStr(ps, "SM=");
		if (!s.equals("null"))
		    {
		    smdos = s;
		    exchSM = true;
		    
		    ps = _exchangeStr(ps, "SM=", "null");
		    }
		
		s = _getStr(ps, "antirej=");
		if (s.equals("null"))
		    {
		    if (!exchSM)
			return ps;
		    
		    // SM is the only drug = put it in dos1
		    ps = _exchangeStr(ps, "antirej=", "'S###'");
		    ps = _exchangeStr(ps, "dos1=", smdos);
		    ps = _exchangeStr(ps, "no1=", "null");
		    
		    return ps;
		    }
		
		if (exchSM)
		    {
	            // The stored antirej value includes its quotes, so characters 1 to 4 are the four
	            // positions; a used fourth position is shown in a message because the shift keeps
	            // only three.
	            s = s.substring(1,5);
	            
	            if (s.charAt(3) != '#')
	                db.message(s);
	            
		    ts = "";		    
		    boolean [] ch = new boolean[3];
		    String[] v1 = new String[3];
		    String[] v2 = new String[3];
		    
		    // save the doses of the used positions
		    for (int i = 2; i >= 0; i--)
			{
			if (s.charAt(i) != '#')
			    {
			    ch[i] = true;
			    v1[i] = _getStr(ps, "dos"+ String.valueOf(i +1) +"=");
			    v2[i] = _getStr(ps, "no"+ String.valueOf(i +1) +"=");
			    }
			ts =  s.charAt(i) + ts;
			}
		    
		    s = "'S"+ ts +"'";
		    
		    // put SM in dos1
		    ps = _exchangeStr(ps, "dos1=", smdos);
		    ps = _exchangeStr(ps, "no1=", "null");
		    
		    // put in the modified antirej string
		    ps = _exchangeStr(ps, "antirej=", s);
		    
		    // shift the saved doses one position
		    for (int i = 0; i < 3; i++)
			{
			if (ch[i])
			    {
			    ps = _exchangeStr(ps, "dos"+ String.valueOf(i +2) +"=", v1[i]);
			    ps = _exchangeStr(ps, "no"+ String.valueOf(i +2) +"=", v2[i]);
			    }
			}
		    
		    return ps;
		    }
		
		return ps;
	    }
	    
	    // expand the HLA update with the second value of each pair
	    private String expandHLAupdate(String ps, String idstr)
	    {
		String pps, s = "", t;

		String col[] = { "A1", "B1", "DR1", "DQ1", "anv" };
		int z[] = new int[5];
		for (int i = 0; i < 5; i++)
		    z[i] = ps.indexOf(col[i]);
		
		s = ps.substring(0, z[0]);
		for (int i = 0; i < 4; i++)
		    {
		    pps = ps.substring(z[i] + col[i].length() +1, z[i +1] -2);
		    
		    if (!pps.equals("null"))
			{
			// Drops the surrounding quotes of a non-null value.
			if (pps.length() > 1)
			    pps = pps.substring(1, pps.length() -1);
			}
		    
		    int zz = pps.indexOf(',');
		    
		    if (zz != -1)
			{
			s += col[i] +"='";
			t = pps.substring(0, zz);
			t = refreshHLAdata(t, idstr);
			s += t +"', ";

			s += col[i].substring(0, col[i].length() -1) + "2='";
			t = pps.substring(zz +1);
			t = refreshHLAdata(t, idstr);
			s += t +"', ";
			}
		    else
			{
			pps = refreshHLAdata(pps, idstr);
			
			if (pps.equals("null"))
			    s += col[i] +"=null, ";
			else
			    s += col[i] +"='"+ pps +"', ";

			s += col[i].substring(0, col[i].length() -1) + "2=null, ";
			}
		    }
		
		s += ps.substring(z[4]);
		
		return s;
		}

	    // remove 'x' and '?' from the HLA value and cut it to 6 characters
	    private String refreshHLAdata(String ps, String idstr)
	    {
		String s = "";

		for (int i = 0; i < ps.length(); i++)
		    {
		    char ch = ps.charAt(i);
		    
		    if (ch == 'x' || ch =='?')
			continue;
		    
		    s = s + ch;
		    }
		
		if (s.length() > 6)
		    db.message(idstr +": "+ s);
		
		if (s.length() > 6)
		    s = s.substring(0, 6);
		
		return s;
	    }
	
	    /**
	     * Adds a column and value to an insert: "insert into t (a) values (1)" with b and 2 gives
	     * "insert into t (a,b) values (1,2)". The value goes in as given, so string values must
	     * arrive quoted. An empty value, or a query without ") values (", is returned unchanged.
	     */
	    private String _insertIntoInsert(String s, String col, String val)
	    {
		if (val.length() == 0)
		    return s;
		
		int x = s.indexOf(") values (");
		if (x == -1)
		    return s;
		
		s = s.substring(0, x) +","+ col + s.substring(x);
		
		x = s.length();
		s = s.substring(0, x -1) +","+ val + ")";
		
		return s;
	    }
	    
	    /**
	     * Replaces the text between key s1 and the next comma: "dos1=5, no1=2," with "dos1=" and
	     * "3" gives "dos1=3, no1=2,". A missing key returns s unchanged; the value must be
	     * followed by a comma.
	     */
	    private String _exchangeStr(String s, String s1, String s2)
	    {
		int z1 = s.indexOf(s1);
		if (z1 == -1)
		    return s;
		
		z1 += s1.length();
		int z2 = s.indexOf(',', z1);
		s = s.substring(0, z1) + s2 + s.substring(z2);
		
		return s;
	    }
	    
	    /**
	     * Returns the text between key s and the next comma, e.g. "5" from "dos1=5, no1=2"; a
	     * missing key gives "". The value must be followed by a comma.
	     */
	    private String _getStr(String ps, String s)
	    {
		int z1 = ps.indexOf(s);
		if (z1 == -1)
		    return "";
		
		z1 += s.length();
		int z2 = ps.indexOf(',', z1);

		return ps.substring(z1, z2);
	    }
	    
	    // double single quotes so the value stays inside an SQL string literal
	    private static String escapeSqlString(String s)
	    {
		if (s == null)
		    return "";
		
		return s.replace("'", "''");
	    }
	    
	    // wrap a single query as a query list, empty stays empty
	    private static String _asSqlList(String s)
	    {
		if (s.length() == 0)
		    return "";
		
		return "SQLLIST"+ (char)1 + s + (char)2;
	    }
	    	    
	    // ta bort alla dubletter i smart_fu_is
	    private void actionRemoveIsDuplicates()
	    {
		dataList = new ArrayList<String>();
		String s1 = "select id, txno from "+ App.getDB() +".dbo.smart_tx";
		s1 = App.sendDatabase(s1);
		
		rasDB db = new rasDB(s1);
		int rows = db.countRows();
		for (int i = 0; i < rows; i++)
		    {
		    dataList.add(db.getField(i, 0));
		    dataList.add(db.getField(i, 1));
		    }

		listNo = 0;
		removeIsDuplicates();
	    }

	    /**
	     * Handles the pair at listNo and moves on by two. gotIsCheckDuplicateData calls back into
	     * this method for the next pair, so the chain ends only when listNo reaches the list size,
	     * and each pair adds to the call depth. Rows come sorted by date so each is compared with
	     * the one before it in time.
	     */
	    private void removeIsDuplicates()
	    {
		int h = dataList.size();
		if (listNo >= h)
		    {
		    mProbar.setValue(0);
		    mExpCheck.setSelected(false);
		    return;
		    }
		
		mProbar.setValue((150 * listNo / dataList.size()));
		
		// get the IS rows of the current id and txno
		String s1 = "select id,txno,convert(char(8),date,112),drug1,drug2,drug3,drug4,drug5,";
		s1 += "dose1,dose2,dose3,dose4,dose5 from "+ App.getDB() +".dbo.smart_fu_is where id=";
		s1 += dataList.get(listNo) +" and txno="+ dataList.get(listNo +1) +" order by date";
		s1 = App.sendDatabase(s1);
		
		listNo = listNo + 2;
		
		gotIsCheckDuplicateData(s1, false); // "false" = continue with the next id
	    }

	    /**
	     * Same check for a single id and txno; passing true keeps it from continuing with
	     * dataList.
	     */
	    public void removeIsDuplicates(String id, String txno)
	    {
		String s1 = "select id,txno,convert(char(8),date,112),drug1,drug2,drug3,drug4,drug5,";
		s1 += "dose1,dose2,dose3,dose4,dose5 from "+ App.getDB() +".dbo.smart_fu_is where id=";
		s1 += id +" and txno="+ txno + " order by date";
		s1 = App.sendDatabase(s1);
		
		gotIsCheckDuplicateData(s1, true); // "true" = single id only
	    }

	    /**
	     * Deletes follow-up rows whose ten drug and dose columns (3 to 12) equal those of the last
	     * differing row. Example: three dates with drugs A, A, B delete the second date; the third
	     * becomes the new reference. Deletes match id, txno and date. One delete is sent alone;
	     * from the second on, all are wrapped in an SQLLIST batch.
	     */
	    private void gotIsCheckDuplicateData(String s, boolean issingle)
	    {
		// convert to rasDB (common datahandler)
		rasDB _data = new rasDB(s);
		
		// get the number of rows
		int rows = _data.countRows();
		// A single row has nothing to compare, so the chain moves straight to the next pair.
		if (rows == 1) {
		    if (!issingle) removeIsDuplicates();
		    return;
		}
		
		// number of delete queries
		int cc = 0;
		boolean identical = true;

		// get first row (except id, txn, date) into datastr 
		String[] datastr = new String[10];
		for (int h = 0; h < 10; h++)
		    datastr[h] = _data.getField(0, 3 + h);
	    	    	    
		// the delete queries to send
		String sndstr = "";
		
		// for every other row
		for (int i = 1; i < rows; i++)
		    {
		    // check if same data as in datastr (i.e. same drugs and doses as the previous kept row)
		    identical = true;
		    for (int y = 0; y < 10; y++)
			{
			if (!rasDB.str_equals(datastr[y], _data.getField(i, 3 + y)))
			    {
			    // found a difference = don't remove
			    identical = false;
			    break;
			    }
			}
		    
		    // if any difference in the drug rows: refresh datalist and proceed
		    if (!identical)
			{
			// refresh datalist with last row
			for (int y = 0; y < 10; y++)
			    {
			    datastr[y] = _data.getField(i, 3 + y);
			    }
			continue;
			}
		    
		    // remove current row (datastr remains!)
		    curId = _data.getField(i, 0);
		    curTxno = _data.getField(i, 1);
		    
		    String s1 = "delete from "+ App.getDB() +".dbo.smart_fu_is where id="+ curId;
		    s1 += " and txno="+ curTxno +" and date='" + _data.getField(i, 2) +"'";
		    
		    // add query s1 to the sndstr
		    if (cc == 0) // 1st query is sent as a single query
			{
			sndstr = s1;
			}
		    else if (cc == 1) // 2nd query: convert to a query list
			{
			sndstr = "SQLLIST"+ (char)1+ sndstr + (char)2;
			sndstr += (char)1+ s1 + (char)2;
			}
		    else // add 3rd and other queries
			{
			sndstr += (char)1+ s1 + (char)2;
			}
		    cc++;
		    }
		
		// we have something to send?
		if (cc > 0)
		    {
		    // send the records to be deleted
		    s = App.sendDatabase(sndstr);
		    
		    // if not single, continue with the next id
		    if (!issingle)
		    	removeIsDuplicates();
		    }
		else
		    {
		    // if not single, continue with the next id
		    if (!issingle)
			removeIsDuplicates();
		    }
		}
	    
		/**
		 * Sends one single query and one two-query batch that both fail on the server, so db.ERROR
		 * and db.ERROR_multi each get an error reply to report.
		 */
		public void testError()
		{
		String s = "select hjuy from PU.dbo.FakeTable where jklbu=99";
		s = App.sendDatabase(s);
		db.ERROR(s, true, "");
		
		s = "SQLLIST";
		s += (char)1 +"select errorCol from PU.dbo.rasAdmin where jklbu=99"+ (char)2;
		s += (char)1 +"select col2Error from PU.dbo.rasAdmin where qqq=99"+ (char)2;
		
		s = App.sendDatabase(s);
		db.ERROR_multi(s, true);
		}
	
	    /*------------------------------------------------------------------------------------
	     --------------------------------    GUI   --------------------------------------------
	     
	     makeGUI() : builds the database page GUI from scratch
	     
	     actionPerformed() : handles all the events in the database page
	     ------------------------------------------------------------------------------------*/
	    @Override
	    public void makeGUI()
	    {
	    // Positions are absolute: x and y are running coordinates, widened by each label's
	    // measured width, so reordering calls shifts everything after them. isInit is set last so
	    // events fired while building are ignored.
	    Font f = App.mF10;

	    super.makeGUI();
	    
	    // database and unit selection
	    String txt1 = getText(1);
	    int x = 30, y = 15;
	    mTxt1 = gui.makeJLabel(txt1, x, y, -1, 18, f, true, this, null);
	    mDBs = gui.makeJComboBox(x += mTxt1.getWidth() +5, y, 50, 18, f, true, true, this, this, null);
	    // The editable combo's editor gets the key listener, so each typed key runs editedDB, and
	    // editedEnhet for the unit editor.
	    editor1 = (JTextField)mDBs.getEditor().getEditorComponent();
	    editor1.addKeyListener(this);
	        
	    String txt2 = getText(2);
	    x += 65;
	    mTxt2 = gui.makeJLabel(txt2, x, y, -1, 18, f, true, this, null);
	    mEnhet = gui.makeJComboBox(x += mTxt2.getWidth() +5, y, 65, 18, f, true, true, this, this, null);
	    editor2 = (JTextField)mEnhet.getEditor().getEditorComponent();
	    editor2.addKeyListener(this);
	 
	    String txt3 = getText(5);
	    x += 85;
	    mRemoveDb = gui.makeJButton(txt3, x, y +1, 140, 16, f, false, this, this, null);

	    String txt4 = getText(6);
	    x += 145;
	    mRemoveEnh = gui.makeJButton(txt4, x, y +1, 140, 16, f, false, this, this, null);

	    String txt5 = getText(10);
	    x += 165;
	    mKeyTxt = gui.makeJLabel(txt5, x, y, -1, 18, f, false, this, null);

	    String txt6 = getText(11);
	    int x1 = x;
	    mAddKey = gui.makeJButton(txt6, x += mKeyTxt.getWidth() +5, y +1, 100, 16, f, false, this, this, null);

	    String txt7 = getText(12);
	    x += 101;
	    mRemoveKey = gui.makeJButton(txt7, x, y +1, 100, 16, f, false, this, this, null);

	    String txt8 = getText(13);
	    x += 101;
	    mExportKey = gui.makeJButton(txt8, x, y +1, 100, 16, f, false, this, this, null);


	    // software version control
	    String txt9 = getText(95) +":";
	    x = x1;
	    y += 25;
	    mCurVerTxt = gui.makeJLabel(txt9, x1, y, -1, 18, f, true, this, null);
	    mLastVer = gui.makeJTextField(x += mCurVerTxt.getWidth() +5, y, 30, 18, f, true, this, this, mTextFields);

	    String txt10 = getText(96) +":";
	    x += 40;
	    mMinVerTxt = gui.makeJLabel(txt10, x, y, -1, 18, f, true, this, null);
	    mMinVer = gui.makeJTextField(x += mMinVerTxt.getWidth() +5, y, 30, 18, f, true, this, this, mTextFields);

	    String txt11 = App.localize( R_string.R.SAVE );
	    x += 40;
	    mSaveVersions = gui.makeJButton(txt11, x, y, 70, 16, f, true, this, this, null);

	    // get available tables
	    String txt12 = getText(40);
	    x = 30;
	    mTableTxt = gui.makeJLabel(txt12, 30, y, -1, 18, f, false, this, null);
	    
	    mSqlTables = new JList<String>(new DefaultListModel<String>());
	    mSqlTables.setFont(f);
	    mSqlTables.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    mSqlTables.addListSelectionListener(this);

	    JPanel pan = gui.makeJPanel(x, y += 18, 200, 150, null, this, 'B');
	    JScrollPane sk = new JScrollPane(mSqlTables);
	    pan.add(sk);
	    
	    // get available columns
	    String txt13 = getText(41);
	    x = 235;
	    mColTxt = gui.makeJLabel(txt13, 235, y -18, 140, 18, f, false, this, null);
	    
	    mSqlCols = new JList<String>(new DefaultListModel<String>());
	    mSqlCols.setFont(f);
	    mSqlCols.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    mSqlCols.addListSelectionListener(this);

	    JPanel pan1 = gui.makeJPanel(x, y, 150, 150, null, this, 'B');
	    JScrollPane sk1 = new JScrollPane(mSqlCols);
	    pan1.add(sk1);

	    String dTypTxt = getText(42);
	    mDTypTxt = gui.makeJLabel(dTypTxt, x = pan1.getX(), y = pan1.getY() + pan1.getHeight(), 140, 18, f, false, this, null);
	    
	    mDTyp = gui.makeJTextField(pan1.getX() + pan1.getWidth() -91, y, 90, 18, f, false, this, null, null);
	    
	    // the def crypt & decrypt buttons
	    String txt15 = getText(43);
	    x = 30;
	    mUpdTableTxt = gui.makeJLabel(txt15, x, y, -1, 18, f, false, this, null);
	    
	    // Not editable, so only names already in the list can start updateTable.
	    mTableDefs = gui.makeJComboBox(x, y += 17, 175, 18, f, false, false, this, this, null);
	    mTableDefs.setMaximumRowCount(50);
	    mTableDefs.addItem("");
	    
	    mDefCrypt = gui.makeJButton("def", x += 180, y +1, 30, 16, f, true, this, this, null);
	    mDefDecrypt = gui.makeJButton("def", x += 30, y +1, 30, 16, f, false, this, this, null);
	    mDefDecrypt.setToolTipText("Use to decrypt table definition file");
	    mDefDecrypt.addActionListener(
			e -> {
				}
			);

	    // Display startpath
	    mStartPath = gui.makeJButton( "Startpath", getWidth() -200, 20, 100, 16, f, true, this, this, null);
	    mStartPath.addActionListener(
		    e ->  { db.message( App.startpath ); }
		);

	    // backup get/put buttons
	    int _x = pan1.getX() + pan1.getWidth() +10, _y = pan1.getY() +20;

	    String txt16 = getText(47);
	    x = _x;
	    y = _y;
	    mBupMode = gui.makeJCheckBox(txt16, x, y, -1, 18, f, false, this, null, null);

	    // and buttons
	    mBupGet = gui.makeJButton("BUP GET", x += (mBupMode.getWidth() +5), y, 90, 18, f, false, this, this, null);
	    mBupGet.setToolTipText(getText(48));
	    
	    mBupPut = gui.makeJButton("BUP PUT", x += (mBupGet.getWidth() +5), y, 90, 18, f, false, this, this, null);
	    mBupPut.setToolTipText(getText(49));
	    
	    // Import buttons
	    String txt19 = getText(55);
	    x = _x;
	    y += 45;
	    mCheckDupl = gui.makeJButton(txt19, _x, y, 140, 18, f, false, this, this, null);

	    String txt21 = getText(86);
	    x += 145;
	    mImportData = gui.makeJButton(txt21, x, y, 140, 18, f, false, this, this, null);

	    x += 140;
	    mExpCheck = gui.makeJCheckBox("", x, y -1, 18, 20, f, false, this, this, null);
	    mExpCheck.setToolTipText(getText(85));

	    x += 18;
	    mDonData = gui.makeJCheckBox("", x, y -1, 18, 20, f, false, this, this, null);
	    mDonData.setToolTipText(getText(56));

	    // Progressbar
	    mProbar = new JProgressBar(0, 100);
	    mProbar.setSize(200, 14);
	    mProbar.setLocation(_x, y += 20);
	    mProbar.setEnabled(true);
	    add(mProbar);

	    // IS RemDupl
	    y += 25;
	    mRemDupIS = gui.makeJButton("Rem Dupl", _x , y, 140, 18, f, false, this, this, null);

	    // Read testid
	    x = _x;
	    y += 30;
	    mTestId = gui.makeJButton("Id test id=", _x, y, 100, 18, f, true, this, this, null);
	    mIdTest = gui.makeJTextField(x += mTestId.getWidth(), y, 65, 18, f, true, this, null, null);

	    String txt17 = getText(44);
	    x = 30;
	    y += 80;
	    mGetData = gui.makeJButton(txt17, 30, y, 140, 18, f, false, this, this, null);
	    
	    // Selection criteria
	    x += 150;
	    mSelCrit = gui.makeJTextField(x, y +1, 300, 18, f, false, this, null, null);
	    mSelCrit.setToolTipText("add optional selection string");

	    // Export button
	    String txt18 = getText(45);
	    x += 304;
	    mExportData = gui.makeJButton(txt18, x, y, 140, 18, f, false, this, this, null);
	    
	    // Open labfile button
	    String txt20 = getText(35);
	    x += 145;
	    mOpenLabfile = gui.makeJButton(txt20, x, y, 140, 18, f, false, this, this, null);

	    mAutoConnections = gui.makeJCheckBox("Autoshow connections", mGetData.getX(), mGetData.getY()-20, -1, 18, f, true, this, null, null);
	    mAutoConnections.addActionListener(e -> { doAutoConnections(); });
	    
	    mDataTable = new JTable(new DefaultTableModel(0,0));
	    mDataTable.setFont(f);
	    mDataTable.getTableHeader().setFont(new Font("Verdana", Font.BOLD, 10));
	    mDataTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    mDataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	    
	    //Show SQL Result Table
	    x = 30;
	    y += 20;
	    pan = gui.makeJPanel(x, y, mAppTab.getWidth() -60, mAppTab.getHeight() -y -30, null, this, 'B');
	    
	    sk = new JScrollPane(mDataTable);
	    pan.add(sk);

	    // Set db and enhet in login data
	    int _xx = mAppTab.getWidth() -445;
	    String txt22 = getText(30) +":";
	    mSetDbTxt = gui.makeJLabel(txt22, _xx, 70, -1, 18, f, true, this, null);
	    mSetDb = gui.makeJComboBox(_xx += mSetDbTxt.getWidth() +5, 70, 55, 18, f, false, true, this, this, null);
	    
	    _xx += 60;
	    mSetEnh = gui.makeJComboBox(_xx, 70, 70, 18, f, false, true, this, this, null);

	    _xx += 90;
	    mDebugCode = gui.makeJButton( "Kör debugkod", _xx, 71, 120, 16, App.mF9, true, this, this, null);

	    mTestError = gui.makeJButton( "Testa ERROR", _xx, 88, 120, 16, App.mF9, true, this, this, null);
	    mTestError.addActionListener(e -> { testError(); });

	    // Build the SQL query panel
	    TitledBorder bord = BorderFactory.createTitledBorder(getText(70));
	    bord.setTitleFont( f );
	    
	    // The SQL panel is sized from the y reached so far, ending where the result table starts.
	    sqlPanel = gui.makeJPanel(mAppTab.getWidth() -450, 100, 420, y -100, bord, this, 'n');
	    sqlPanel.setEnabled(true);

	    // Text Area
	    mSQLtext = gui.makeJTextArea(0, 0, 0, 0, f, true, this, false, null);
	    mSQLtext.setLineWrap(true);
	    mSQLtext.setWrapStyleWord(true);
	    JScrollPane sc1 = new JScrollPane(mSQLtext);
	    sc1.setEnabled(false);
	    
	    pan1 = gui.makeJPanel(4, 31, 412, y -152, null, sqlPanel, 'B');
	    pan1.add(sc1);
	    
	    // Buttons
	    Font f8 = App.mF8;
	    mSQLAction = gui.makeJComboBox(x = 4, 14, 90, 16, f8, false, true, sqlPanel, this, null);
	    mSQLAction.addItem("");
	    mSQLAction.addItem("SELECT");
	    mSQLAction.addItem("UPDATE");
	    mSQLAction.addItem("INSERT");
	    mSQLAction.addItem("DELETE");
	    mSQLAction.addItem("ALTER COLUMN");
	    mSQLAction.addItem("COLUMN SET DEFAULT");
	    mSQLAction.addItem("RENAME COLUMN");
	    mSQLAction.addItem("COLUMN DEF");
	    mSQLAction.setMaximumRowCount(25);
	    gui.adjustJComboBoxWidth(mSQLAction);
	    
	    mSQLFile = gui.makeJButton("TAB", x += mSQLAction.getWidth(), 14, 50, 16, f8, true, sqlPanel, this, null);
	    mSQLCol = gui.makeJButton("COL", x += mSQLFile.getWidth(), 14, 50, 16, f8, true, sqlPanel, this, null);
	    mSQLSet = gui.makeJButton("set", x += mSQLFile.getWidth(), 14, 50, 16, f8, true, sqlPanel, this, null);
	    mSQLWhere = gui.makeJButton("where", x += mSQLSet.getWidth(), 14, 60, 16, f8, true, sqlPanel, this, null);
	    
	    String ads[] = { "", "TEST", "LOGG", "FREE MEMORY", "LAST TIME", "RESPONSE TIME", "BACKUP", "RESTORE", "SIZE", 
		    			"GET CONNDATA", "UPDATE BLACKLIST", "SUSPECTED IP", "CRL", "IDLE", "WSDL" };
	    mAD = gui.makeJComboBox(ads, 330, 14, 85, 16, f8, false, true, sqlPanel, this, null);
	    mAD.setMaximumRowCount(25);
	    
	    // The five buttons share the panel width minus the border: (420 - 8) / 5 = 82 pixels each.
	    int but_len = (sqlPanel.getWidth() -8) /5;
	    String txt23 = getText(71);
	    x = 5;
	    y -= 120;
	    mSendSQL = gui.makeJButton(txt23, x, y, but_len, 16, f, true, sqlPanel, this, null);
	    
	    String txt24 = getText(72);
	    mClearSQL = gui.makeJButton(txt24, x += but_len, y, but_len, 16, f, true, sqlPanel, this, null);
	    
	    String txt25 = getText(73);
	    mCopySQL = gui.makeJButton(txt25, x += but_len, y, but_len, 16, f, true, sqlPanel, this, null);
	    
	    String txt26 = getText(75);
	    mReadSQL = gui.makeJButton(txt26, x += but_len, y, but_len, 16, f, true, sqlPanel, this, null);
	    
	    String txt27 = getText(76);
	    mFileSQL = gui.makeJButton(txt27, x += but_len, y, but_len, 16, f, true, sqlPanel, this, null);

	    // The page is wrapped in a rasScrollPane, added as a new tab and selected.
	    mAppTab.addTab(Menus.getText(65), null, new rasScrollPane(this), "");
	    mAppTab.setSelectedIndex(mAppTab.getTabCount() -1);
	    
	    isInit = true;
	    }
	    
	    /**
	     * Empties mCurDB and disables every control below the database selector. The table lists,
	     * type field, selection text and grid rows are cleared too, so no state from the previous
	     * database stays visible.
	     */
	    private void clearDBgui()
	    {
		mCurDB = "";

		mTxt2.setEnabled(false);
		mEnhet.removeAllItems();
		mEnhet.setEnabled(false);
		
		mRemoveDb.setEnabled(false);
		mRemoveEnh.setEnabled(false);
		
		mKeyTxt.setEnabled(false);
		mAddKey.setEnabled(false);
		mRemoveKey.setEnabled(false);
		mExportKey.setEnabled(false);
		
		mTableTxt.setEnabled(false);
		((DefaultListModel<String>)mSqlTables.getModel()).removeAllElements();
	    
		mColTxt.setEnabled(false);
		((DefaultListModel<String>)mSqlCols.getModel()).removeAllElements();
		
		mDTypTxt.setEnabled(false);
		mDTyp.setText("");
		
		mUpdTableTxt.setEnabled(false);
		mTableDefs.setEnabled(false);
	
		mGetData.setEnabled(false);
		mSelCrit.setEditable(false);
		mSelCrit.setText("");
		mExportData.setEnabled(false);
		
		((DefaultTableModel)mDataTable.getModel()).setRowCount(0);
	    }
	    
	    /**
	     * Returns the Swedish text when the login language is "SWE" and English otherwise; a
	     * number without a case, such as 23, gives "".
	     */
	    public static String getText(int z)
	    {
		String lang  = App.loginData.language;
		
		switch (z)
		    {
		    case 1:
			if( lang.equals("SWE")) return "Databaser:";
			return "Databases:";
			
		    case 2:
			if( lang.equals("SWE")) return "Enheter:";
			return "Units:";
			
		    case 3:
			if( lang.equals("SWE")) return "Spara databasen ";
			return "Save database ";
			
		    case 4:
			if( lang.equals("SWE")) return " på SQL servern ";
			return " on SQL server ";
			
		    case 5:
			if( lang.equals("SWE")) return "Ta bort databas";
			return "Remove database";
			
		    case 6:
			if( lang.equals("SWE")) return "Ta bort enhet";
			return "Remove unit";
			
		    case 7:
			if( lang.equals("SWE")) return "Är det säkert att databasen ";
			return "Are you sure that the database ";
			
		    case 8:
			if( lang.equals("SWE")) return " skall tas bort?";
			return " shall be removed?";
			
		    case 9:
			if( lang.equals("SWE")) return "Tar bort databas från servern";
			return "Removing database from server";
			
		    case 10:
			if( lang.equals("SWE")) return "Krypteringsnyckel:";
			return "Encryptation keys";
			
		    case 11:
			if( lang.equals("SWE")) return "Lägg till";
			return "Add";
			
		    case 12:
			if( lang.equals("SWE")) return "Ta bort";
			return "Remove";
			
		    case 13:
			if( lang.equals("SWE")) return "Exportera";
			return "Export";
			
		    case 14:
			if( lang.equals("SWE")) return "Skall enheten ";
			return "Shall the unit ";
			
		    case 15:
			if( lang.equals("SWE")) return " läggas till databasen ";
			return " be added to database ";
			
		    case 16:
			if( lang.equals("SWE")) return "Lägg till enhet";
			return "Add unit";
			
		    case 17:
			if( lang.equals("SWE")) return "Är det säkert att enheten ";
			return "Shall the unit ";
			
		    case 18:
			if( lang.equals("SWE")) return " skall tas bort i databasen ";
			return " be removed from database ";
			
		    case 19:
			if( lang.equals("SWE")) return "Ta bort enhet";
			return "Remove unit";
			
		    case 20:
			if( lang.equals("SWE")) return "Är det säkert att nyckeln till enheten ";
			return "Is it certain that the key to the unit ";
			
		    case 21:
			if( lang.equals("SWE")) return " i databasen ";
			return " in database ";
			
		    case 22:
			if( lang.equals("SWE")) return " skall tas bort?";
			return " shall be removed?";
			
		    case 25:
			if( lang.equals("SWE")) return "Välj metod för hur krypteringsnyckeln skall skapas:";
			return "Choose method for encryptation key creation:";
			
		    case 26:
			if( lang.equals("SWE")) return "Lägg till nyckel";
			return "Add key";

		    case 27:
			if( lang.equals("SWE")) return "Generera slumpnyckel";
			return "Generate random key";

		    case 28:
			if( lang.equals("SWE")) return "Läs nyckel från fil";
			return "Read key from file";

		    case 29:
			if( lang.equals("SWE")) return "Detta är ingen AES-nyckelfil!";
			return "This file contains no AES-key";

		    case 30:
			if( lang.equals("SWE")) return "Ange aktuell databas";
			return "Set current database";
			
		    case 35:
			if( lang.equals("SWE")) return "Öppna labdata";
			return "Open lab data";
			
		    case 40:
			if( lang.equals("SWE")) return "Databasens tabeller:";
			return "Database tables:";
			
		    case 41:
			if( lang.equals("SWE")) return "Tabellens kolumner:";
			return "Table columns:";
			
		    case 42:
			if( lang.equals("SWE")) return "Datatyp:";
			return "Data type:";
			
		    case 43:
			if( lang.equals("SWE")) return "Uppdatera/lägg till tabell:";
			return "Update/add table:";
			
		    case 44:
			if( lang.equals("SWE")) return "Hämta tabelldata";
			return "Get table data";
			
		    case 45:
			if( lang.equals("SWE")) return "Exportera data";
			return "Export data";
			
		    case 46:
			if( lang.equals("SWE")) return "Importera data";
			return "Import data";
			
		    case 47:
			if( lang.equals("SWE")) return "Varje rad i separat fil";
			return "Each row in separate file";
			
		    case 48:
			if( lang.equals("SWE")) return "Exporterar uid + vald kolumn till en eller separata filer";
			return "Exports uid + choosen column to one or separate files";
			
		    case 49:
			if( lang.equals("SWE")) return "uppdaterar vald kolumn från en eller separata filer baserat på uid." +
							" Används efter kopiering via ApexSQL.";
			return "Importschoosen column from one or separate files based on uid. Use after coping using ApexSQL.";
			
		    case 50:
			if( lang.equals("SWE")) return "Är det säkert att tabellen ";
			return "Is it certain that the table ";
			
		    case 51:
			if( lang.equals("SWE")) return " skall skapas/uppdateras i databasen ";
			return " shall be created/updated in database ";
			
		    case 55:
			if( lang.equals("SWE")) return "Checka dubletter";
			return "Check duplicates";
			
		    case 56:
			if( lang.equals("SWE")) return "Inkludera donorsdata";
			return "Include donor data";
			
		    case 70:
			if( lang.equals("SWE")) return "Direkt SQL fråga";
			return "Direct SQL question";
			
		    case 71:
			if( lang.equals("SWE")) return "Sänd";
			return "Send";
			
		    case 72:
			if( lang.equals("SWE")) return "Töm";
			return "Clr";
			
		    case 73:
			if( lang.equals("SWE")) return "Senaste";
			return "Last";
			
		    case 75:
			if( lang.equals("SWE")) return "SQLin";
			return "SQLin";
			
		    case 76:
			if( lang.equals("SWE")) return "SQLut";
			return "SQLout";
			
		    case 80:
			if( lang.equals("SWE")) return "Skicka SQL-frågan?";
			return "Send SQL question?";
			
		    case 85:
			if( lang.equals("SWE")) return "Importerar en post i taget";
			return "Import one record at each time";
			
		    case 86:
			if( lang.equals("SWE")) return "Importera data";
			return "Import data";
			
		    case 90:
			if( lang.equals("SWE")) return "Alla rader kunde inte hämtas, prova individuell hämtning";
			return "All rows could not be retrieved, try individual fetch";
			
		    case 95:
			if( lang.equals("SWE")) return "Klientprogram - aktuell version";
			return "Client Application - current version";
			
		    case 96:
			if( lang.equals("SWE")) return "äldsta tillåtna version";
			return "oldest allowed version";
			
		    default:
			return "";
		    }
		}
	    
	    /**
	     * Only SELECTED events after initialisation are handled. Database and unit changes run
	     * only when the item differs from the current value, which stops a programmatic reselect
	     * of the same item from repeating the work.
	     */
	    @Override
	    public void itemStateChanged(ItemEvent e)
	    {
		if (!isInit || e.getStateChange() != ItemEvent.SELECTED)
		    return;
		
		if (e.getSource() == mDBs)
		    {
		    if (!e.getItem().equals(mCurDB))
			changedDB();
		    
		    return;
		    }
		
		if (e.getSource() == mEnhet)
		    {
		    if (!e.getItem().equals(mCurEnh))
			changedEnhet();
		    
		    return;
		    }
		
		if (e.getSource() == mTableDefs)
		    {
		    if (!e.getItem().equals(""))
			updateTable();
		    
		    return;
		    }
		
		String t;
		if (e.getSource() == mSQLAction)
		    {
		    int z = mSQLAction.getSelectedIndex();

		    t = mSQLtext.getText();
    		// Items 1 to 4 append a keyword to the editor; 5 to 7 replace the text with a
    		// statement built from the selected database, table and column; 8 appends a column
    		// listing. The combo then goes back to the blank item.
    		if( z == 1 ) t += "SELECT ";
    		else if( z == 2 ) t += "UPDATE ";
    		else if( z == 3 ) t += "INSERT INTO ";
    		else if( z == 4 ) t += "DELETE FROM ";
    		else if( z == 5 ) t = "ALTER TABLE "+ mDBs.getSelectedItem() +".dbo."+ mSqlTables.getSelectedValue() +" ALTER COLUMN "+ mSqlCols.getSelectedValue() +" ";
    		else if( z == 6) t = "ALTER TABLE "+ mDBs.getSelectedItem() +".dbo."+ mSqlTables.getSelectedValue() +" ADD DEFAULT '???' "+
    								"FOR "+ mSqlCols.getSelectedValue() +"; UPDATE "+ mDBs.getSelectedItem() +".dbo."+
    								mSqlTables.getSelectedValue() +" SET "+ mSqlCols.getSelectedValue() +
    								"='???' where "+ mSqlCols.getSelectedValue() +" is null;";
    		else if( z == 7) t = "sp_rename '"+ mDBs.getSelectedItem() +".dbo."+ mSqlTables.getSelectedValue() +
    								"."+ mSqlCols.getSelectedValue() +"','newcolname' ";
    		else if( z == 8) t = t + "USE "+ mDBs.getSelectedItem()+";execute sp_columns @table_name='"+ mSqlTables.getSelectedValue()+"'";
    		
		    mSQLtext.setText(t);
    		mSQLAction.setSelectedIndex(0);
		    }
		else if (e.getSource() == mAD)
		    {
		    String s = (String)mAD.getSelectedItem();
		    // BACKUP, RESTORE and SIZE become plain SQL for the selected database; any other item
		    // gets the "AD " prefix that routes it to the AD branch of sendSQL.
		    if( s.startsWith("BACKUP")) s = "BACKUP DATABASE " +  mDBs.getSelectedItem() + " TO DISK = 'C:\\db_backup\\"+mDBs.getSelectedItem()+"x.bak' WITH INIT";
		    else if( s.startsWith("RESTORE")) s = "RESTORE DATABASE " +  mDBs.getSelectedItem() + " FROM DISK = 'C:\\db_backup\\"+mDBs.getSelectedItem()+"?.bak'";
		    else if( s.startsWith("SIZE")) s = "sp_helpdb "+ mDBs.getSelectedItem();
		    else s = "AD "+ s;

		    mSQLtext.setText(s);
		    
		    // Without clearing isInit, resetting to the blank item would be handled as a new
		    // selection and overwrite the editor with "AD ".
		    isInit = false;
		    mAD.setSelectedIndex(0);
		    isInit = true;
		    }
		else if (e.getSource() == mSetDb)
		    {
		    mSetEnh.removeAllItems();
		    
		    // Index 0 is the blank item, which means PU here.
		    if (mSetDb.getSelectedIndex() == 0)
		    	App.loginData.db = "PU";
		    else
		    	App.loginData.db = (String)mSetDb.getSelectedItem();
			
			// getEnheter also replaces mEnhKeys and sets the key buttons of the main unit
			// selector.
			getEnheter(App.getDB(), mSetEnh);
		    }
		else if (e.getSource() == mSetEnh)
		    {
		    // The blank unit item sets the login unit to the master unit.
		    if (mSetEnh.getSelectedIndex() == 0)
		    	App.loginData.unit = "mast";
		    else
		    	App.loginData.unit = (String)mSetEnh.getSelectedItem();
		    }
		}

	    @Override
	    public void actionPerformed(ActionEvent e)
	    {
		// The superclass handler runs first for every event; the chain below then matches the
		// source against this page's buttons.
		super.actionPerformed(e);
		
		if (e.getSource() == mRemoveDb)
		    removeDB();
		else if (e.getSource() == mRemoveEnh)
		    removeEnhet();
		else if (e.getSource() == mAddKey)
		    addKey();
		else if (e.getSource() == mRemoveKey)
		    removeKey();
		else if (e.getSource() == mExportKey)
			exportKey();
		else if (e.getSource() == mGetData)
		    getDataToTable();
		else if (e.getSource() == mExportData)
		    exportDataFromTable();
		else if (e.getSource() == mSendSQL)
		    sendSQL();
		else if (e.getSource() == mClearSQL)
		    {
			mSQLtext.setText("");
			mSQLtext.requestFocusInWindow();
		    }
		else if (e.getSource() == mCopySQL)
		    mSQLtext.setText(saveSQLstr);
		else if( e.getSource() == mReadSQL)
		    readSQLstr();
		else if (e.getSource() == mFileSQL)
		    saveSQLstr();
		else if (e.getSource() == mBupGet)
		    getBup();
		else if (e.getSource() == mBupPut)
		    putBup();
		else if (e.getSource() == mSaveVersions)
		    saveVersions();
		else if (e.getSource() == mTestId)
		    testId();
		else if (e.getSource() == mSQLFile)
		    setText(mDBs.getSelectedItem() +".dbo."+ mSqlTables.getSelectedValue() +" ");
		else if (e.getSource() == mSQLCol)
		    setText(mSqlCols.getSelectedValue());
		else if (e.getSource() == mSQLSet)
		    setText("set ");
		else if (e.getSource() == mSQLWhere)
		    setText("where ");
		else if (e.getSource() == mDebugCode)
		    debugCode();
		else if (e.getSource() == mImportData)
		    importDataToTable();
		else if (e.getSource() == mCheckDupl)
		    new checkDuplicates(this).start();
		else if (e.getSource() == mRemDupIS)
		    actionRemoveIsDuplicates();
		else if (e.getSource() == mOpenLabfile)
		    openColumnAsTextfile();
		}
	    
	    /**
	     * A table selection loads its columns and enables the data and import controls, while the
	     * backup buttons wait for a column. A column selection shows its type and enables them.
	     * Events still adjusting are ignored, so a drag or click is handled once.
	     */
	    @Override
        public void valueChanged(ListSelectionEvent e)
	    {
		if (e.getValueIsAdjusting())
		    return;
		
		if (e.getSource() == mSqlTables)
		    {
		    // Besides the one-shot skip for updateTable, a cleared selection also ends here and
		    // sets the flag back.
		    if (!getCols || mSqlTables.getSelectedIndex() < 0)
			{
			getCols = true;
			return;
			}
		    
		    mCurTable = mSqlTables.getSelectedValue();
		    getColumnList(mCurTable);
		    
		    mGetData.setEnabled(true);
		    mSelCrit.setEditable(true);
		    mCheckDupl.setEnabled(true);
		    mBupMode.setEnabled(false);
		    mBupGet.setEnabled(false);
		    mBupPut.setEnabled(false);
		    
		    mImportData.setEnabled(true);
		    mExpCheck.setEnabled(true);
	    	mProbar.setEnabled(true);
		    mDonData.setEnabled(true);
		    mCheckDupl.setEnabled(true);

		    return;
		    }

		if (e.getSource() == mSqlCols)
		    {
		    int z = mSqlCols.getSelectedIndex();
		    if (z < 0)
			return;

		    // store table column in string pos b
		    String s = rCols.getField(z, 5);

		    // add length of columns to the column info
		    int b = Integer.parseInt(rCols.getField(z, 4));
		    // JDBC type codes 1, 12 and -3 are CHAR, VARCHAR and VARBINARY, which get their length
		    // from column 7, e.g. "varchar" becomes "varchar(32)".
		    if (b == 1 || b == 12 || b == -3) // char, varchar, varbinary
		    		s += '('+ rCols.getField(z, 7) +')';
		    
		    mDTypTxt.setEnabled(true);
		    mDTyp.setText(s);
		    
		    mBupMode.setEnabled(true);
		    mBupGet.setEnabled(true);
		    mBupPut.setEnabled(true);

		    return;
		    }
		}
	    
	    @Override
        public void keyPressed(KeyEvent e) { }
	    @Override
        public void keyTyped(KeyEvent e) { }

	    /**
	     * Key release is used so the editor already holds the typed character when it is read.
	     */
	    @Override
        public void keyReleased(KeyEvent e)
	    {
		if (e.getSource() == editor1)
		    editedDB();
		else if (e.getSource() == editor2)
		    editedEnhet();
		}
	    
	/**
	 * Runs DebugCode with the debug menu item forced on, then restores the item's earlier state.
	 */
	void debugCode()
	    {
	    boolean isDebug = App.mMenus.debugItem.isSelected();
	    App.mMenus.debugItem.setSelected(true);
	
		DebugCode.debugCode();
		
	    App.mMenus.debugItem.setSelected(isDebug);
	    }

	    // recompute follow-up time and last follow-up date in smart_tx
	    private void debug_updLastFUfTime()
	    {
		String s = "select b.id,b.txno,b.lastFU,b.fTime,b.lossDate,a.ddate,b.txDate ";
		s += "from MA.dbo.smart_tx b inner join MA.dbo.smart_id a on a.id=b.id";
		s = App.sendDatabase(s);
		db.ERROR(s, true, s);
		
		db dB = new db(s);
		for (int i = 0; i < dB.countRows(); i++)
		    {
		    String idStr = dB.getField(i, 0);
		    String txnoStr = dB.getField(i, 1);
		    int txD = db.dateToInt(dB.getField(i, 6));
		    int loD = db.dateToInt(dB.getField(i, 4));
		    int deD = db.dateToInt(dB.getField(i, 5));
		    int fuD = db.dateToInt(dB.getField(i, 2));
		    String ps = dB.getField(i, 3);
		    int fT = ps.length() > 0 ? Integer.parseInt(ps) : 0;
		    
		    // _d limits the follow-up search; a negative loss date means none, so a positive death
		    // date is used instead.
		    int _d = loD;
		    if (_d < 0 && deD > 0)
			_d = deD;
		    
		    s = "SQLLIST"+ (char)1 +"select max(date) from MA.dbo.smart_fu_lab where id="+ idStr +" and txno="+ txnoStr;
		    if (_d > 0)
			s += " and date<='"+ db.intToDate(_d) +"'";
		    s += (char)2;
		    
		    s += (char)1 +"select max(date) from MA.dbo.smart_fu_is where organ='N' and id="+ idStr +" and txno="+ txnoStr;
		    if (_d > 0)
			s += " and date<='"+ db.intToDate(_d) +"'";
		    s += (char)2;
		    
		    s = App.sendDatabase(s);
		    boolean[] b = db.ERROR_multi(s, true);
		    // Only the first answer's error flag is checked before both dates are used.
		    if (!db.getMultiERROR(b, 0))
			{
			int labD = db.dateToInt(db.extractSqlAnswer(s, 0).trim());
			int isD = db.dateToInt(db.extractSqlAnswer(s, 1).trim());
			if (isD > labD)
			    labD = isD;
			
			if (loD == date.RAS_NO_DATE && deD > fuD)
			    loD = deD;
			
			// A follow-up before the transplant, or after a loss date that is not before the
			// transplant, is not trusted, so the stored lastFU is kept.
			if (labD < txD || (labD > loD && loD >= txD))
			    labD = fuD;
			
			int nfT = loD > 0 ? loD - txD : labD - txD;
			if (nfT < 0)
			    nfT = 0;
			
			if (fT != nfT || fuD != labD)
			    {
			    String nTime = String.valueOf(nfT);
			    // A follow-up date of 0 or less is written as null.
			    String nLFU = labD > 0 ? "'"+ db.intToDate(labD) +"'" : "null";
			    
			    s = "update MA.dbo.smart_tx set fTime="+ nTime;
			    s += ",lastFU="+ nLFU +" where id="+ idStr +" and txno="+ txnoStr;
			    s = App.sendDatabase(s);
			    db.ERROR(s, true, s);
			    }
			}
		    }
	    }
}
