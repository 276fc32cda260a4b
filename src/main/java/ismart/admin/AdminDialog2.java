/*
 * Builds an administration dialog with an archive menu and a two-tab pane, and lets a master user
 * encrypt or decrypt a chosen file with a typed key. The constructor runs init, which builds the
 * GUI through makeGUI before marking the dialog initialised and calling reset, which shows it.
 * makeGUI creates the menu, then the connections tab at index 0, then the database tab at index 1.
 * Menu clicks reach actionPerformed, which hands off to the static encryptFile and decryptFile.
 * Both pad the key to 32 characters, expand it with rasCrypt and process the file in chunks of at
 * most 3,000,000 bytes. Localised labels come from getText, keyed by a numeric id.
 */
package ismart.admin;

import ismart.app.App;
import ismart.app.Menus;
import ismart.app.StatFunc;
import ismart.base.SmartDialog;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import obdeRio.PersonId;
import obdeRio.TextInputDialog;
import obdeRio.rasCrypt;
import obdeRio.rasDB;

import obderio.db;
import obderio.gui;

/**
 * Administration och system
 */
public class AdminDialog2 extends SmartDialog implements ListSelectionListener, ChangeListener {

	private static final long	serialVersionUID	= -3216162759467170082L;
	JMenuBar									mMBar;
	JMenu											mMArkiv;
	JMenuItem									mMArkivEncrypt, mMArkivDecrypt;

	public JTabbedPane				mAdminTab;
	private JPanel						mPanel1, mPanel2;
	private JComboBox<String>	mConnType;
	private JButton						mGetConns, mFindIp;
	private JList<String>			mNixlist;

	/**
	 * Current database, unit and key names; reset sets the first three to empty strings.
	 */
	String										mCurDB, mCurEnh, mCurKey, mCurTable, _db, _enh, saveSQLstr, _str;
	rasDB											rSql, rTables, rCols, curdb, mCurData;
	boolean										getCols = true;
	
	/**
	 * Building and showing both happen inside the constructor, so a new instance is already
	 * visible when it returns.
	 */
	public AdminDialog2(Frame par, String title) {
		super(par, title);
		init();
	}
	/**
	 * makeGUI clears isInit while widgets are created, and it is set back to true only after the
	 * build, so itemStateChanged ignores events raised during construction.
	 */
	public void init() {
		makeGUI();
		isInit = true;		
		reset();
	}	public void reset() {
		mCurKey = "";
		mCurEnh = "";
		mCurDB = "";
		mAdminTab.setEnabledAt(0, isMaster());
		mAdminTab.setEnabledAt(1, isMaster());
		setVisible(true);
		mAdminTab.setSelectedIndex(isMaster() ? 0 : 1);
		}
	/**
	 * Encrypts the chosen file in place: each chunk is read, passed to AES_encrypt and written
	 * back at the same offset, so the original bytes are replaced. A cancelled file dialog or an
	 * empty key returns before the file is opened.
	 */
	public static void encryptFile() {
		FileDialog fileDialog = new FileDialog(App.mApp);
		fileDialog.setVisible(true);
		String fileName = fileDialog.getFile();
		if (fileName == null)
			return;

		TextInputDialog keyDialog = new TextInputDialog("", null, 300, 150, -1);
		// repeat the entered key until it fills 32 characters
		String key = keyDialog.getData();
		if (key.isEmpty())
			return;
		// For example, a key of "abc" doubles to 6, 12, 24 and then 48 characters and is cut to
		// its first 32. decryptFile pads the same way, so the same typed key yields the same 32
		// bytes in both methods.
		while (key.length() < 32)
			key += key;
		key = key.substring(0, 32);
		rasCrypt crypt = new rasCrypt();
		// The expanded key is derived once and reused for every chunk.
		final byte[] expandedKey = crypt.expandKey(key.getBytes());

		try {
			RandomAccessFile source = new RandomAccessFile(fileDialog.getDirectory() + fileName, "rw");
			int totlen = (int) source.length();
			int len = 0;
			// The buffer size equals the chunk cap used in the loop below.
			byte[] buffer = new byte[3000000];
			// For a 7,000,000-byte file the loop handles chunks of 3,000,000, 3,000,000 and
			// 1,000,000 bytes. An empty file skips the loop and still reports completion.
			int chunk = totlen - len;
			while (chunk > 0) {
				chunk = chunk > 3000000 ? 3000000 : chunk;
				// Seeking back to len before the write is needed because readFully moved the file
				// pointer past the chunk; without it the result would land after the data it came
				// from.
				source.seek(len);
				source.readFully(buffer, 0, chunk);
				crypt.AES_encrypt(buffer, expandedKey);
				source.seek(len);
				source.write(buffer, 0, chunk);
				len += chunk;
				chunk = totlen - len;
			}
			db.message("KLAR");
		} catch (IOException e) {
			db.message("ww " + e.toString());
			return;
		}
	}
	/**
	 * Decrypts into a new temporary file and leaves the source bytes unchanged. The result is then
	 * opened with the desktop's default application for its extension, which is why the original
	 * extension is carried over.
	 */
	public static void decryptFile() {
		FileDialog fileDialog = new FileDialog(App.mApp);
		fileDialog.setVisible(true);
		String fileName = fileDialog.getFile();
		if (fileName == null)
			return;
		// The extension starts at the first dot, so "report.tar.gz" gives ".tar.gz". With no dot
		// the suffix is null, and File.createTempFile then uses ".tmp".
		int dot = fileName.indexOf(".");
		String fileExt = dot >= 0 ? fileName.substring(dot) : null;
		byte[] buffer = new byte[3000000];
		try {
			RandomAccessFile source = new RandomAccessFile(fileDialog.getDirectory() + fileName, "rw");
			// Requests a garbage collection when less than 3,200,000 bytes of heap are free, a
			// little above the buffer size.
			if (Runtime.getRuntime().freeMemory() < 3200000L)
				System.gc();
			int totlen = (int) source.length();
			TextInputDialog keyDialog = new TextInputDialog("", null, 300, 150, -1);
			String key = keyDialog.getData();
			// An empty key closes the already opened source before returning.
			if (key.isEmpty()) {
				source.close();
				return;
			}
			// The padding must match encryptFile so that the same typed key gives the same
			// expanded key.
			while (key.length() < 32)
				key += key;
			key = key.substring(0, 32);
			rasCrypt crypt = new rasCrypt();
			final byte[] expandedKey = crypt.expandKey(key.getBytes());
			int len = 0;
			int chunk = totlen - len;
			File tempFile = File.createTempFile("tmp", fileExt);
			// The temporary file is removed when the JVM exits, so the decrypted copy lasts only
			// for this session.
			tempFile.deleteOnExit();
			RandomAccessFile target = new RandomAccessFile(tempFile, "rw");
			while (chunk > 0) {
				chunk = chunk > 3000000 ? 3000000 : chunk;
				// No seek is needed here: source is read and target written strictly in sequence,
				// so each call continues where the previous one stopped.
				source.readFully(buffer, 0, chunk);
				crypt.AES_decrypt(buffer, expandedKey);
				target.write(buffer, 0, chunk);
				len += chunk;
				chunk = totlen - len;
				// Reports the remaining byte count once per chunk; the last message shows 0.
				db.message("kvar=" + chunk);
			}
			target.close();
			source.close();
			// The confirm dialog blocks until it is closed, and only then is the decrypted file
			// handed to the desktop.
			JOptionPane.showConfirmDialog(null, "Starta");
			Desktop.getDesktop().open(tempFile);
		} catch (IOException e) {
			db.message("ww " + e.toString());
			return;
		}
	}
	/**
	 * Positions are absolute because the layout is null. The dialog is centred on the screen: a
	 * 1920x1080 screen puts its 1000x660 frame at (460, 210). The two tab helpers must run in this
	 * order for reset's tab indices to hold.
	 */
	@Override
	protected void makeGUI() {
		isInit = false;
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension dim = toolkit.getScreenSize();
		setSize(1000, 660);
		setLocation(dim.width / 2 - getWidth() / 2, dim.height / 2 - getHeight() / 2);
		setLayout(null);
		setResizable(true);
		{	// menu
		mMBar = new JMenuBar();
		setJMenuBar(mMBar);
		mMArkiv = new JMenu(StatFunc.getText(1));
		mMArkiv.setFont(App.mF10);
		mMArkiv.setEnabled(true);
		// The encrypt and decrypt items are enabled only for master users, and this dialog
		// receives their action events.
		mMArkivEncrypt = Menus.makeMenuItem("Encrypt file", isMaster(), mMArkiv, this);
		mMArkivEncrypt.setFont(App.mF10);
		mMArkivDecrypt = Menus.makeMenuItem("Decrypt file", isMaster(), mMArkiv, this);
		mMArkivDecrypt.setFont(App.mF10);
		mMBar.add(mMArkiv);
		}		mAdminTab = new JTabbedPane();
		mAdminTab.setSize(950, 580);
		mAdminTab.setLocation(10, 10);
		mAdminTab.setFont(new Font("Verdana", Font.PLAIN, 10));
		// Tab switches are delivered to stateChanged.
		mAdminTab.addChangeListener(this);
		add(mAdminTab);
		makeConnGUI();
		makeDBgui();
	}	private void makeConnGUI() {
		// The connections panel also uses absolute positions, with every widget placed by explicit
		// coordinates.
		mPanel1 = gui.makeJPanel(0, 0, 950, 100, null, null, 'n');
		Font mF2 = new Font("Verdana", Font.PLAIN, 9);
		mGetConns = gui.makeJButton(getText(22), 20, 40, 160, 16, mF2, true, mPanel1, this, null);
		// The combo's first item is the empty string, so its initial selection is blank rather
		// than one of the two real options.
		mConnType = gui.makeJComboBox(305, 40, 150, 18, mF2, false, true, mPanel1, this, mComboBoxes);
		mConnType.addItem("");
		mConnType.addItem(getText(80));
		mConnType.addItem(getText(81));
		mFindIp = gui.makeJButton(getText(82), 464, 40, 120, 16, mF2, true, mPanel1, this, null);
		gui.makeJLabel(getText(83), 305, 338, -1, 18, App.mF2, true, mPanel1, null);
		mNixlist = new JList<String>(new DefaultListModel<String>());
		mNixlist.setFont(App.mF2);
		// Single selection means valueChanged deals with at most one selected address at a time.
		mNixlist.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mNixlist.addListSelectionListener(this);
		gui.makeJPanel(305, 355, 150, 178, null, mPanel1, 'B').add(new JScrollPane(mNixlist));
		// A PersonId is placed at (600, 490) on the connections panel and made active at once.
		PersonId id = new PersonId(600, 490, mPanel1, mF2, this, 0);
		id.makeActive(true);
		// Added first, this panel becomes tab index 0.
		mAdminTab.addTab(getText(2), null, mPanel1, "Test");
	}
	/**
	 * Adds an empty absolute-layout panel as tab index 1.
	 */
	private void makeDBgui() {
		mPanel2 = new JPanel();
		mPanel2.setSize(950, 100);
		mPanel2.setLayout(null);
		mAdminTab.addTab(getText(3), null, mPanel2, "Test");
	}
	/**
	 * Returns the Swedish label when the login language is exactly "SWE" and the English one for
	 * any other value. Ids without a case, such as 1 or 18, return an empty string. For example,
	 * getText(22) gives "Hämta uppkopplingar" or "Get connections". Some ids share a text, such as
	 * 2 and 39.
	 */
	public static String getText(int textId) {
		String lang = App.loginData.language;
		switch (textId) {
		case 2: if (lang.equals("SWE")) return "Uppkopplingar"; return "Connections";
		case 3: if (lang.equals("SWE")) return "Databaser och nycklar"; return "Databases and keys";
		case 4: if (lang.equals("SWE")) return "Användare och behörigheter"; return "Users and PRIVILEGES";
		case 5: if (lang.equals("SWE")) return "Kodsystem"; return "Code system";
		case 6: if (lang.equals("SWE")) return "Import/Export"; return "Import/Export";
		case 10: if (lang.equals("SWE")) return "Databaser:"; return "Databases:";
		case 11: if (lang.equals("SWE")) return "Enheter:"; return "Units:";
		case 12: if (lang.equals("SWE")) return "Ta bort databas"; return "Remove database";
		case 13: if (lang.equals("SWE")) return "Ta bort enhet"; return "Remove unit";
		case 14: if (lang.equals("SWE")) return "Databasens tabeller:"; return "Database tables:";
		case 15: if (lang.equals("SWE")) return "Tabellens kolumner:"; return "Table columns:";
		case 16: if (lang.equals("SWE")) return "Datatyp:"; return "Data type:";
		case 17: if (lang.equals("SWE")) return "Uppdatera tabell:"; return "Update table:";
		case 19: if (lang.equals("SWE")) return "Hämta SQL data"; return "Get SQL data";
		case 20: if (lang.equals("SWE")) return "Klientprogram - aktuell version"; return "Client Application - current version";
		case 21: if (lang.equals("SWE")) return "äldsta tillåtna version"; return "oldest allowed version";
		case 22: if (lang.equals("SWE")) return "Hämta uppkopplingar"; return "Get connections";
		case 23: if (lang.equals("SWE")) return "Direkt SQL fråga"; return "Direct SQL question";
		case 24: if (lang.equals("SWE")) return "Senaste"; return "Latest";
		case 25: if (lang.equals("SWE")) return "Skicka SQL-frågan?"; return "Send SQL question?";
		case 27: if (lang.equals("SWE")) return "Spara data"; return "Save data";
		case 28: if (lang.equals("SWE")) return "Läs SQL-fråga"; return "Read SQL-str";
		case 29: if (lang.equals("SWE")) return "Spara SQL-fråga"; return "Save SQL-str";
		case 30: if (lang.equals("SWE")) return "Användare"; return "User";
		case 31: if (lang.equals("SWE")) return "Namn"; return "Name";
		case 32: if (lang.equals("SWE")) return "Lösenord"; return "Password";
		case 33: if (lang.equals("SWE")) return "visa text"; return "show text";
		case 34: if (lang.equals("SWE")) return "Behörigheter"; return "PRIVILEGES";
		case 35: if (lang.equals("SWE")) return "Roller"; return "Roles";
		case 36: if (lang.equals("SWE")) return "Användaren finns redan på denna enhet"; return "This user already exsists at this unit";
		case 37: if (lang.equals("SWE")) return "Lösenordet måste vara minst 6 tecken"; return "Password must be at least 6 character long";
		case 39: if (lang.equals("SWE")) return "Uppkopplingar"; return "Connections";
		case 40: if (lang.equals("SWE")) return "Databas"; return "Database";
		case 41: if (lang.equals("SWE")) return "Enhet"; return "Unit";
		case 42: if (lang.equals("SWE")) return "Användare"; return "User";
		case 43: if (lang.equals("SWE")) return "Namn"; return "Name";
		case 44: if (lang.equals("SWE")) return "Inkommande"; return "Incoming";
		case 45: if (lang.equals("SWE")) return "Utgående"; return "Outgoing";
		case 46: if (lang.equals("SWE")) return "Uppkopplad"; return "Connected";
		case 47: if (lang.equals("SWE")) return "Unikt id"; return "Unique id";
		case 48: if (lang.equals("SWE")) return "Senaste fråga"; return "Last question";
		case 49: if (lang.equals("SWE")) return "Mode"; return "Mode";
		case 50: if (lang.equals("SWE")) return "Ingen SQL server vald!"; return "No SQL server chosen!";
		case 51: if (lang.equals("SWE")) return "Spara databasen "; return "Save database ";
		case 52: if (lang.equals("SWE")) return " på SQL servern "; return " on SQL server ";
		case 53: if (lang.equals("SWE")) return "Kunde inte lägga till databasen!"; return "Could not add database!";
		case 54: if (lang.equals("SWE")) return "Är det säkert att databasen "; return "Are you sure that the database ";
		case 55: if (lang.equals("SWE")) return " skall tas bort?"; return " shall be removed?";
		case 56: if (lang.equals("SWE")) return "Tar bort databas från servern"; return "Removing database from server";
		case 57: if (lang.equals("SWE")) return "Databasen kunde inte tas bort"; return "The database could not be removed";
		case 58: if (lang.equals("SWE")) return "Skall enheten "; return "Shall the unit ";
		case 59: if (lang.equals("SWE")) return " läggas till databasen "; return " be added to database ";
		case 60: if (lang.equals("SWE")) return "Lägg till enhet"; return "Add unit";
		case 61: if (lang.equals("SWE")) return "Enheten kunde inte läggas till"; return "The unit could not be added";
		case 62: if (lang.equals("SWE")) return "Är det säkert att enheten "; return "Shall the unit ";
		case 63: if (lang.equals("SWE")) return " skall tas bort i databasen "; return " be removed from database ";
		case 64: if (lang.equals("SWE")) return "Ta bort enhet"; return "Remove unit";
		case 65: if (lang.equals("SWE")) return "Enheten kunde inte tas bort"; return "The unit could not be removed";
		case 70: if (lang.equals("SWE")) return "Hantering av krypteringsnycklar:"; return "Handling of encryptation keys:";
		case 71: if (lang.equals("SWE")) return "Lägg till nyckel"; return "Add key";
		case 72: if (lang.equals("SWE")) return "Ta bort nyckel"; return "Remove key";
		case 73: if (lang.equals("SWE")) return "Exportera nyckel"; return "Export key";
		case 74: if (lang.equals("SWE")) return "Är det säkert att nyckeln till enheten "; return "Is it certain that the key to the unit ";
		case 75: if (lang.equals("SWE")) return " i databasen "; return " in database ";
		case 76: if (lang.equals("SWE")) return " skall tas bort?"; return " shall be removed?";
		case 77: if (lang.equals("SWE")) return "Är det säkert att tabellen "; return "Is it certain that the table ";
		case 78: if (lang.equals("SWE")) return " skall skapas/uppdateras i databasen "; return " shall be created/updated in database ";
		case 80: if (lang.equals("SWE")) return "Visa uppkopplingar"; return "Show connections";
		case 81: if (lang.equals("SWE")) return "Avvisade kopplingsförsök"; return "Rejected connection tries";
		case 82: if (lang.equals("SWE")) return "Visa plats"; return "Show location";
		case 83: if (lang.equals("SWE")) return "Blockerade ip-adresser:"; return "Blocked ip addreses";
		case 90: if (lang.equals("SWE")) return "Kolla dubletter"; return "Check dupl";
		case 91: if (lang.equals("SWE")) return "Exportera data"; return "Export data";
		case 100: if (lang.equals("SWE")) return "Njurtx - utredning"; return "Renal tx - preop";
		case 101: if (lang.equals("SWE")) return "Njurtx - uppföljning "; return "Renal tx - follow-up";
		case 102: if (lang.equals("SWE")) return "Njurtx - väntelista"; return "Renal tx - waiting list";
		case 103: if (lang.equals("SWE")) return "LD - utredning"; return "LD - preop";
		case 104: if (lang.equals("SWE")) return "LD - uppföljning"; return "LD - follow-up";
		case 105: if (lang.equals("SWE")) return "Koordinering"; return "Coordination";
		case 106: if (lang.equals("SWE")) return "Avliden donator"; return "Diseased donor";
		case 107: if (lang.equals("SWE")) return "Reserv 1"; return "1";
		case 108: if (lang.equals("SWE")) return "Reserv 2"; return "2";
		case 109: if (lang.equals("SWE")) return "Reserv 3"; return "3";
		case 130: if (lang.equals("SWE")) return "Administratör"; return "Administrator";
		case 131: if (lang.equals("SWE")) return "Tillåt dataexport"; return "Data export";
		case 132: if (lang.equals("SWE")) return "Ändra i kodmenysystem"; return "Code menu system";
		case 133: if (lang.equals("SWE")) return "Patolog"; return "Pathologist";
		case 134: if (lang.equals("SWE")) return "Immunolog"; return "Immunologist";
		case 135: if (lang.equals("SWE")) return "Virolog"; return "Virolog";
		case 136: if (lang.equals("SWE")) return "Koordinator"; return "Coordinator";
		case 137: if (lang.equals("SWE")) return "IVA"; return "ICU";
		case 200: if (lang.equals("SWE")) return "Sök id="; return "Search id=";
		case 300: if (lang.equals("SWE")) return "Läkemedelsstudie"; return "Medication study";
		case 301: if (lang.equals("SWE")) return "Transplantationsenhet"; return "Transplantation center";
		case 302: if (lang.equals("SWE")) return "Kirurg"; return "Surgeon";
		}			return "";
	}
	/**
	 * Only the two archive menu items are handled; events from any other source are ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == mMArkivEncrypt)
			encryptFile();
		else if (e.getSource() == mMArkivDecrypt)
			decryptFile();
	}
	@Override
	public void keyReleased(KeyEvent ke) {
	}
	@Override
	public void itemStateChanged(ItemEvent e) {
		// Returns early while the GUI is still being built, so item events fired during
		// construction have no effect.
		if (!isInit)
			return;
		}
	@Override
	public void valueChanged(ListSelectionEvent e) {
	}
	@Override
	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == mAdminTab) {
			mAdminTab.getSelectedIndex();
		}
	}
}
