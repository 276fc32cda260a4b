/*
 * Drives the administration panels through their Swing components while logged in as database AD,
 * and checks each action against the database with value(...) queries. The tests run in the order
 * set by @Order and share state. The DbEnhetPanel tab opened in databasesAndUnits is looked up
 * again by sqlConsole, and rows inserted by one test stay for the next. Before each action that
 * raises a question, a reply is queued in answers. Where a result comes later, await polls the
 * database or the message list before the test asserts.
 */
package ismart.admin;

import static ismart.TestSession.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HexFormat;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import ismart.app.App;
import ismart.app.StatFunc;
import ismart.base.iSmartApp;
import ismart.base.rasAdressBok;
import obderio.UI.ICD10;
import obderio.crypt;

/**
 * The administration jobs as master (database AD): users and certificates, databases/units/versions, the SQL
 * console and tables, the code system, the audit log, the address book and the ICD-10 catalogue. Needs Xvfb and
 * stubs/bin first on PATH, as LoginThreadTest.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class AdminJobsTest {
	/**
	 * The pw column comes back as a byte array. Upper-case hex of those bytes can be compared
	 * directly with the strings built by crypt.makeBinaryString.
	 */
	static final HexFormat HEX = HexFormat.of().withUpperCase();

	@BeforeAll
	static void begin() throws Exception {
		// One login serves every test in the class. The privilege string is passed as it stands.
		login("AD", "NNNNNNNNN", "");
		Path defs = Files.writeString(home.resolve("tabledefs.txt"), "");
		// Points the tabledefs.url system property at an empty file in the session's home
		// directory, and does so before any panel is opened.
		System.setProperty("tabledefs.url", defs.toUri().toString());
	}

	// opens a tab from its menu item and returns its panel
	static <T extends JComponent> T open(JMenuItem i, Class<T> k) throws Exception {
		click(i);
		// The panel appears on the tab pane only after the click has been handled. The lookup is
		// awaited first and then repeated to return the panel itself.
		await(() -> find(App.mApp.mAppTab, k, null) != null);
		return find(App.mApp.mAppTab, k, null);
	}

	// a user of MA, unit mast, with privileges and a role; password rule; certificate from a file
	@Test
	@Order(1)
	void users() throws Exception {
		UserPrivPanel p = open(App.mMenus.userItem, UserPrivPanel.class);
		// The database is chosen before the new-user button is pressed. That button is found by
		// the application's text number 4.
		edt(() -> ((JComboBox<?>) field(p, "mDBs")).setSelectedItem("MA"));
		edt(find(p, JButton.class, iSmartApp.getText(4, ""))::doClick);
		edt(() -> type(field(p, "mUserAnv"), "anna01"));
		edt(() -> {
			((JTextField) field(p, "mUserNamn")).setText("Anna Berg");
			((JTextField) field(p, "mEmail")).setText("anna@example.org");
			((JButton[]) field(p, "mPrivSet"))[1].doClick();
			((JCheckBox[]) field(p, "mRoles"))[0].setSelected(true);
			((JPasswordField) field(p, "mUserPW")).setText("Hemligt34");
		});
		// Answers the question that mUserSave raises.
		answers.add(JOptionPane.YES_OPTION);
		click(field(p, "mUserSave"));
		// Waiting for the stored name shows that the save has finished, so the other columns are
		// read only after it.
		await(() -> "Anna Berg".equals(value("select namn from MA.rasAdmin where anv='anna01'")));
		// The expected priv2 string differs from all N only at njf, which is the area the second
		// mPrivSet button set.
		assertEquals(crypt.makeBinaryString("nju:NNNNnjf:JJJNnjv:NNNNldu:NNNNldf:NNNNkoo:NNNNcdn:NNNNre1:NNNNre2:NNNNre3:NNNN"),
				value("select priv2 from MA.rasAdmin where anv='anna01'"));
		// Ticking the first role checkbox puts a J in the first place of roles2.
		assertEquals(crypt.makeBinaryString("JNNNNNNNN"), value("select roles2 from MA.rasAdmin where anv='anna01'"));
		assertEquals("anna@example.org", value("select email from MA.rasAdmin where anv='anna01'"));
		// The stored password bytes, as upper-case hex, equal crypt.makeBinaryString of the typed
		// password.
		assertEquals(crypt.makeBinaryString("Hemligt34"), HEX.formatHex((byte[]) value("select pw from MA.rasAdmin where anv='anna01'")));

		JPasswordField pw = field(p, "mUserPW");
		JButton set = field(p, "mSetPW");
		edt(() -> type(pw, "hemligt1"));
		// "hemligt1" has neither a capital nor a second digit, so the set button stays disabled.
		assertFalse(set.isEnabled(), "2 digits and 1 capital needed");
		// "Hemligt12" has a capital and two digits, so the button becomes usable and the new
		// password replaces the old one.
		edt(() -> type(pw, "Hemligt12"));
		click(set);
		await(() -> messages.contains(UserPrivPanel.getText(9)));
		assertEquals(crypt.makeBinaryString("Hemligt12"), HEX.formatHex((byte[]) value("select pw from MA.rasAdmin where anv='anna01'")));

		// Takes a real certificate from the trust store the JVM is given. Because the password is
		// null, the store is loaded without an integrity check.
		KeyStore ks = KeyStore.getInstance("JKS");
		try (FileInputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
			ks.load(in, null);
		}
		byte[] cert = ks.getCertificate("rasserver").getEncoded();
		Path cf = Files.write(home.resolve("anna.crt"), cert);
		// This answer picks the file source in the question that mSetCert asks.
		answers.add("Fr\u00e5n fil");
		click(field(p, "mSetCert"));
		fileDialog(cf.toString());
		// cert2 holds the certificate as upper-case hex of its encoded bytes.
		await(() -> HEX.formatHex(cert).equals(value("select cert2 from MA.rasAdmin where anv='anna01'")));
		click(field(p, "mShowCert"));
		// mShowCert writes the certificate to a temp .crt file and names it in a message. The
		// bytes of that file must equal the original.
		await(() -> messages.size() > 0 && messages.get(messages.size() - 1).contains(".crt"));
		assertArrayEquals(cert, Files.readAllBytes(tempFile("tmp", ".crt").toPath()));
		edt(((JCheckBox) field(p, "allowCert"))::doClick);
		assertEquals("J", value("select allowcert from MA.rasAdmin where anv='anna01'"));
		edt(((JButton) field(p, "mUserClear"))::doClick); // cleared for a new user: the tick no longer reaches anna01
		edt(((JCheckBox) field(p, "allowCert"))::doClick);
		// After mUserClear, ticking the checkbox changes only the empty form, so anna01 keeps J.
		assertEquals("J", value("select allowcert from MA.rasAdmin where anv='anna01'"));
		// The role filter is chosen while the master flag is off and then switched back. The table
		// must then list exactly anna01.
		App.roles.setMaster(false); // the role filter as a centre's admin sees it
		edt(() -> ((JComboBox<?>) field(p, "mRolesMenu")).setSelectedIndex(1)); // ADMIN
		App.roles.setMaster(true);
		assertEquals(1, ((JTable) field(p, "mUsersTable")).getRowCount());
		edt(() -> ((JTable) field(p, "mUsersTable")).setRowSelectionInterval(0, 0));
		answers.add(JOptionPane.YES_OPTION);
		// Deleting the selected user needs the queued YES.
		click(field(p, "mUserDel"));
		await(() -> value("select anv from MA.rasAdmin where anv='anna01'") == null);
	}

	// client version limits, a unit with its key, a new database
	@Test
	@Order(2)
	void databasesAndUnits() throws Exception {
		DbEnhetPanel p = open(App.mMenus.dbItem, DbEnhetPanel.class);
		// The last client version typed here is saved into PU.wtx_version.
		edt(() -> ((JTextField) field(p, "mLastVer")).setText("330"));
		edt(((JButton) field(p, "mSaveVersions"))::doClick);
		assertEquals(330, value("select version_last from PU.wtx_version"));
		// Puts version_last back to 327 directly in the database.
		sql("update PU.wtx_version set version_last=327");

		answers.add(JOptionPane.YES_OPTION);
		// Typing a new database name into editor1 asks a question. After YES, database XX exists
		// with unit mast and an empty rasAdmin table.
		edt(() -> type(field(p, "editor1"), "XX"));
		await(() -> value("select db from PU.wtx_enheter where db='XX' and enhet='mast'") != null);
		assertEquals(0L, value("select count(*) from XX.rasAdmin"));
		answers.add(JOptionPane.YES_OPTION);
		edt(() -> type(field(p, "editor1"), "XX"));
		// XX is typed again so that mRemoveDb acts on it. The YES answer removes it from wtx_dbs.
		click(field(p, "mRemoveDb"));
		await(() -> value("select db from PU.wtx_dbs where db='XX'") == null);

		edt(() -> type(field(p, "editor1"), "MA"));
		answers.add(JOptionPane.YES_OPTION);
		// With MA in editor1, a name typed into editor2 adds that unit to MA after the question.
		edt(() -> type(field(p, "editor2"), "ortp"));
		await(() -> value("select enhet from PU.wtx_enheter where db='MA' and enhet='ortp'") != null);
		edt(() -> ((JComboBox<?>) field(p, "mEnhet")).setSelectedItem("ortp"));
		// The reply is the panel's text 27, the option chosen in the question that mAddKey asks.
		answers.add(DbEnhetPanel.getText(27));
		click(field(p, "mAddKey"));
		await(() -> value("select _key from PU.wtx_enheter where enhet='ortp'") != null);
		String key = (String) value("select _key from PU.wtx_enheter where enhet='ortp'");
		// A generated key is 64 characters long.
		assertEquals(64, key.length());
		click(field(p, "mExportKey"));
		// The exported file holds exactly the stored key.
		fileDialog(home.resolve("MAortp-key.txt").toString());
		await(() -> key.equals(read(home.resolve("MAortp-key.txt"))));
		answers.add(JOptionPane.YES_OPTION);
		// Removing the unit deletes its row, key included.
		click(field(p, "mRemoveEnh"));
		await(() -> value("select enhet from PU.wtx_enheter where enhet='ortp'") == null);
	}

	// sends what the SQL field holds, confirmed
	static void console(DbEnhetPanel p, String sql) throws Exception {
		// mSQLtext is static, so the text is set on the class. The YES queued next answers the
		// confirmation before sending.
		edt(() -> DbEnhetPanel.mSQLtext.setText(sql));
		answers.add(JOptionPane.YES_OPTION);
		click(field(p, "mSendSQL"));
	}

	// the SQL console with its DELETE guard and AD commands; a table to a file, a file into it; duplicates
	@Test
	@Order(3)
	void sqlConsole() throws Exception {
		// Reuses the tab from databasesAndUnits, so this test depends on order 2 having run.
		DbEnhetPanel p = find(App.mApp.mAppTab, DbEnhetPanel.class, null);
		JTable t = p.mDataTable;
		// Three-part names with dbo are accepted by the console. Three databases remain once XX
		// has been removed, MA sorting first.
		console(p, "select db from PU.dbo.wtx_dbs order by db");
		await(() -> t.getRowCount() == 3 && "MA".equals(t.getValueAt(0, 0)));
		// A DELETE without a WHERE clause is refused before it is sent. The row count stays at 3.
		console(p, "delete from PU.dbo.wtx_dbs");
		await(() -> messages.contains("WHERE-sats saknas till DELETE - kan inte skickas"));
		assertEquals(3L, value("select count(*) from PU.wtx_dbs"));
		// This AD command fills one row of 14 columns. Columns 1 to 3 hold the logged-in database,
		// unit and user.
		console(p, "AD GET CONNDATA");
		await(() -> t.getColumnCount() == 14 && t.getRowCount() == 1);
		assertEquals(List.of("AD", "mast", "tester"), List.of(t.getValueAt(0, 1), t.getValueAt(0, 2), t.getValueAt(0, 3)));
		// A statement that fails puts its error text into the SQL field, starting with "SQL
		// EXCEPTION: ".
		console(p, "selct * from PU.dbo.wtx_dbs");
		await(() -> DbEnhetPanel.mSQLtext.getText().startsWith("SQL EXCEPTION: "));
		sql("insert into PU.smart_koder (kat,kod,subkat) values (10,'a',1), (10,'b',2)");
		// The CASE sets idx to 0 for subkat 1 and to 1 for subkat 2, so both rows satisfy
		// idx=subkat-1.
		console(p, "update PU.dbo.smart_koder set idx=case when subkat=1 then 0 else 1 end where kat=10");
		await(() -> value("select count(*) from PU.smart_koder where kat=10 and idx=subkat-1").equals(2L));
		// smart_koder accepts exact copies, so the two kat 10 rows become four.
		console(p, "insert into PU.dbo.smart_koder select * from PU.dbo.smart_koder where kat=10");
		await(() -> value("select count(*) from PU.smart_koder where kat=10").equals(4L));

		sql("insert into PU.smart_koder (kat,kod,ntext) values (3,'2','Halland')");
		edt(() -> type(field(p, "editor1"), "PU"));
		edt(() -> ((javax.swing.JList<?>) field(p, "mSqlTables")).setSelectedValue("smart_koder", false));
		edt(() -> ((JTextField) field(p, "mSelCrit")).setText("kat=3 and kod='2'"));
		// Reads the chosen table with the typed criterion into mDataTable. Here that is the single
		// Halland row.
		edt(((JButton) field(p, "mGetData"))::doClick);
		assertEquals(1, t.getRowCount());
		Path x = Files.writeString(home.resolve("smart_koder.txt"), "x".repeat(200)); // an older, longer export is replaced whole
		click(field(p, "mExportData"));
		fileDialog(x.toString());
		// Null columns are written as empty fields. Every line, the header included, ends with a
		// tab and a carriage return.
		await(() -> "btext\tidx\tkat\tkod\tntext\tsubkat\t\r\t\t3\t2\tHalland\t\t\r".equals(read(x)));
		// The import file's header names the columns. A row with a new kat and kod is added.
		Files.writeString(x, "kat\tkod\tntext\r3\t7\tGotland\r");
		click(field(p, "mImportData"));
		fileDialog(x.toString());
		await(() -> "Gotland".equals(value("select ntext from PU.smart_koder where kat=3 and kod='7'")));
		Files.writeString(x, "kat\tkod\tidx\r3\t7\tx\r"); // a failing part is shown as its statement
		click(field(p, "mImportData"));
		fileDialog(x.toString());
		// An import row whose kat and kod already exist becomes an UPDATE keyed on them, with
		// every value quoted. Here idx='x' fails and is reported.
		await(() -> messages.contains("update PU.dbo.smart_koder set idx='x' where kat='3' and kod='7'"));
		// Id 5 appears twice, so the duplicate check lists the two rows holding A1 values 1 and 3.
		// The button being enabled again marks the end of the check.
		sql("insert into PU.HLAtype (id,A1) values (5,'1'), (6,'2'), (5,'3')");
		edt(() -> ((javax.swing.JList<?>) field(p, "mSqlTables")).setSelectedValue("HLAtype", false));
		edt(((JButton) field(p, "mCheckDupl"))::doClick);
		await(() -> t.getRowCount() == 2 && ((JButton) field(p, "mCheckDupl")).isEnabled());
		assertEquals(List.of("1", "3"), List.of(t.getValueAt(0, 2), t.getValueAt(1, 2)));
		// a follow-up file imported into the IS table: its drugs become drugN/doseN
		edt(() -> type(field(p, "editor1"), "MA"));
		edt(() -> ((javax.swing.JList<?>) field(p, "mSqlTables")).setSelectedValue("smart_fu_is", false));
		Path fu = Files.writeString(home.resolve("smart_fu.txt"), "id\ttxno\tdate\ttacro\r5\t1\t2024-01-05\t4\r");
		click(field(p, "mImportData"));
		fileDialog(fu.toString());
		// The tacro value 4 from the file ends up as dose1, next to drug1 '10'.
		await(() -> "4".equals(value("select dose1 from MA.smart_fu_is where id=5 and txno=1 and drug1='10'")));
	}

	// a code added to a category is in the cache every screen reads; a code that exists is refused
	@Test
	@Order(4)
	void codeSystem() throws Exception {
		CodeSystemPanel p = open(App.mMenus.codeItem, CodeSystemPanel.class);
		JTable t = field(p, "mCodeTable");
		JButton save = field(p, "mCodeSave");
		// Index 3 of the category list is kat 3, which is what the count below checks.
		edt(() -> ((JComboBox<?>) field(p, "mCodeKat")).setSelectedIndex(3));
		// Each pass fills the last, empty row of the table with code 4 and a text, selects it and
		// saves. The second pass repeats the code, so it is refused with text 102 and only one row
		// is stored.
		for (String txt : List.of("Blekinge", "Igen"))
			edt(() -> {
				int l = t.getRowCount() - 1;
				t.setValueAt("4", l, 0);
				t.setValueAt(txt, l, 1);
				t.setRowSelectionInterval(l, l);
				save.doClick();
			});
		// getTextFromCode reads the cache, which already holds the new code.
		assertEquals("Blekinge", CodeSystemPanel.getTextFromCode("4", CodeSystemPanel.LAN, -1));
		assertTrue(messages.contains(CodeSystemPanel.getText(102)));
		assertEquals(1L, value("select count(*) from PU.smart_koder where kat=3 and kod='4'"));
		edt(() -> {
			for (int i = 0; i < t.getRowCount(); i++)
				if ("4".equals(t.getValueAt(i, 0)))
					t.setRowSelectionInterval(i, i);
			((JButton) field(p, "mCodeDelete")).doClick();
		});
		// After the delete, the cache returns an empty string for the code.
		assertEquals("", CodeSystemPanel.getTextFromCode("4", CodeSystemPanel.LAN, -1));
		App.loginData.language = "ENG"; // in English the category chosen as the fifth is kat 20
		click(App.mMenus.codeItem);
		// A new panel is built for the new language, so the test waits for a panel other than p.
		await(() -> last() instanceof CodeSystemPanel && last() != p);
		App.loginData.language = "SWE";
		CodeSystemPanel en = (CodeSystemPanel) last();
		edt(() -> ((JComboBox<?>) field(en, "mCodeKat")).setSelectedIndex(5));
		assertTrue(((javax.swing.JLabel) field(en, "mKatTyp")).getText().endsWith("kat=20"));
	}

	// the log of a chosen database, by user, for three months or without limit
	@Test
	@Order(5)
	void auditLog() throws Exception {
		// Rows 5 and 6 are stamped now and row 7 four months back, outside the default three-month
		// period.
		sql("insert into MA.smart_logg (id,anv,tid,typ) values (5,'anna01',current_timestamp,'OPEN AD'), (6,'bo',current_timestamp,'OPEN AD'),"
				+ " (7,'anna01',dateadd(month,-4,current_timestamp),'OPEN AD')");
		LoggPanel p = open(App.mMenus.loggItem, LoggPanel.class);
		JTable t = field(p, "mLoggTable");
		JButton get = field(p, "mGetLoggBut");
		edt(() -> {
			((JComboBox<?>) field(p, "mDB")).setSelectedItem("MA");
			((JTextField) field(p, "mLoggUser")).setText("anna");
			get.doClick();
		});
		// The default period gives only row 5, whose id is in column 3.
		assertEquals(List.of(1, "5"), List.of(t.getRowCount(), t.getValueAt(0, 3)));
		edt(() -> {
			((JComboBox<?>) field(p, "mPeriod")).setSelectedIndex(2);
			get.doClick();
		});
		assertEquals(List.of(2, "7"), List.of(t.getRowCount(), t.getValueAt(1, 3)));
	}

	// an entry added with category and region, edited, listed by category
	@Test
	@Order(6)
	void addressBook() throws Exception {
		edt(App.mMenus.abokItem::doClick);
		rasAdressBok b = StatFunc.mAdressBok;
		JButton add = field(b, "mAdd");
		JTextField text = field(b, "mText"), data = field(b, "mNData");
		JTable t = field(b, "mTable");
		edt(() -> {
			// The first click starts a new entry and the second stores it.
			add.doClick();
			text.setText("Njurjouren");
			((JComboBox<?>) field(b, "mKat")).setSelectedIndex(1);
			((JComboBox<?>) field(b, "mRegion")).setSelectedIndex(1);
			data.setText("040-33 10 00");
			add.doClick();
		});
		// kat is stored in the form that db.restoreMacString turns back into "läk". Region index 1
		// is stored as loc "1".
		assertEquals(List.of("l\u00e4k", "1", "040-33 10 00"), List.of(obderio.db.restoreMacString((String) value("select kat from PU.adressbok")),
				value("select loc from PU.adressbok"), value("select data from PU.adressbok")));
		assertEquals(List.of(1, "Njurjouren"), List.of(t.getRowCount(), t.getValueAt(0, 0)));
		edt(() -> {
			t.setRowSelectionInterval(0, 0);
			// A double click (click count 2) loads the selected entry into the form. The next mAdd
			// then stores the new phone number over it.
			t.dispatchEvent(new java.awt.event.MouseEvent(t, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
			data.setText("040-33 10 01");
			add.doClick();
		});
		assertEquals(List.of("l\u00e4k", "040-33 10 01"), List.of(obderio.db.restoreMacString((String) value("select kat from PU.adressbok")),
				value("select data from PU.adressbok")));
		JComboBox<?> kat = field(b, "mKat");
		// Category index 2 shows no entries, and index 1 shows the entry again.
		edt(() -> kat.setSelectedIndex(2));
		assertEquals(0, t.getRowCount(), "no transport entry");
		edt(() -> kat.setSelectedIndex(1));
		assertEquals(1, t.getRowCount());
	}

	// chapter, group, code and detail listed in turn; a detail code added to the list
	@Test
	@Order(7)
	void icd10() throws Exception {
		// kat gives the level: 1 chapter, 2 group, 3 code, 4 detail.
		String[][] r = { { "1", "A00-B99", "Vissa infektionssjukdomar" }, { "2", "A00-A01", "Tarminfektioner" }, { "3", "A00", "Kolera" },
				{ "3", "A01", "Tyfoidfeber" }, { "4", "A000", "Kolera genom Vibrio cholerae" }, { "4", "A010", "Tyfoidfeber utan komplikation" } };
		// the details of a code are read until a row of another code (A00) or the catalogue's end (A01)
		for (String[] x : r)
			sql("insert into PU.ICD10 (kat,kod,swe) values (?,?,?)", Integer.valueOf(x[0]), x[1], x[2].getBytes(java.nio.charset.StandardCharsets.UTF_8));
		click(App.mMenus.icdItem);
		ICD10 d = window(ICD10.class);
		JTable t = field(d, "mKodTable");
		edt(() -> {
			// Each list opens on its first entry, down to the first detail of A00.
			assertEquals("A00-B99 Vissa infektionssjukdomar", ((JComboBox<?>) field(d, "mKat")).getSelectedItem());
			assertEquals("A00-A01 Tarminfektioner", ((JComboBox<?>) field(d, "mMellan")).getSelectedItem());
			assertEquals("A000 Kolera genom Vibrio cholerae", ((JComboBox<?>) field(d, "mDetalj")).getSelectedItem());
			((JComboBox<?>) field(d, "mKod")).setSelectedIndex(1);
			((JButton) field(d, "mAdd")).doClick();
			// Choosing A01 in mKod and pressing mAdd puts its detail A010 into the table.
			assertEquals(List.of("A010", "Tyfoidfeber utan komplikation"), List.of(t.getValueAt(0, 0), t.getValueAt(0, 1)));
			assertFalse(((JButton) field(d, "mOK")).isEnabled(), "nothing to hand the codes to");
			((JButton) field(d, "mClose")).doClick();
		});
	}
}
