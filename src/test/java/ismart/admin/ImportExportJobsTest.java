/*
 * Runs each job of ImportExportPanel from its button against local SFTP and HTTP servers started
 * in open, and checks the lab rows, stored files and log text each job leaves. The tests run in
 * @Order sequence and share state: the patient id, MA's SFTP settings, the ftp directory, and the
 * labimport rows that earlier tests leave for creatinineCheck. The local click finds an enabled
 * button by caption in the selected tab and queues doClick, so the test thread is free to answer
 * the file dialog or window the job then opens. The last test logs out and back in as AD, so no
 * test may follow it.
 */
package ismart.admin;

import static ismart.TestSession.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPasswordField;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import com.sun.net.httpserver.HttpServer;

import ismart.app.App;
import ismart.app.LoginThread;
import ismart.app.Menus;
import obdeRio.GetScandiaAuth;
import obdeRio.TextInputDialog;
import obderio.db;
import stubs.scandia.ScandiaServer;
import stubs.sftp.SftpServer;

/**
 * Administration › Import och export: each job from its button, against the server, LIMS SFTP and Scandia
 * stand-ins, for a kidney recipient (19500101-1234, transplanted 2020-01-01) the tests enter; file dialogs get
 * files the tests write. Logged in at MA unit mast as ADMIN; the last test logs in again as master (AD).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ImportExportJobsTest {
	/**
	 * HEAD is the semicolon header of a LIMS file, ending in CRLF like every line.
	 */
	static final String PNR = "19500101-1234", HEAD = "Personnummer;Provdatum;Metod;Resultat\r\n";
	static SshServer sftp;
	static HttpServer scandia;
	static Path lims, ftp;
	static Object id;

	@BeforeAll
	static void open() throws Exception {
		// The SFTP server serves the parent directory, so LIMS files go into its lims
		// subdirectory; port 0 picks a free port.
		lims = Files.createDirectories(Files.createTempDirectory("sftp").resolve("lims"));
		sftp = SftpServer.start(0, lims.getParent(), "limsuser", "limspw");
		Path y = Files.createTempDirectory("yaswa");
		// The Scandia server reads its user list and ICD code list from this directory.
		Files.writeString(y.resolve("users.properties"), "yuser=ypw\n");
		Files.writeString(y.resolve("icd.xml"), "<r><icd10DiagCodes CODE=\"A00.0\"/><icd10DiagCodes CODE=\"S12.9\"/></r>");
		scandia = ScandiaServer.start(0, y.toString());
		System.setProperty("scandia.url", "http://127.0.0.1:" + scandia.getAddress().getPort() + "/");
		login("JNNNNNNNN", "");
		// MA's SFTP address, user and password point at the local server.
		sql("update PU.wtx_dbs set sftp_ip=?, sftp_user='limsuser', sftp_pw='limspw' where db='MA'", "127.0.0.1:" + sftp.getPort());
		// One patient: a unique id, a smart_id row and transplant 1 on 2020-01-01, which is the
		// date lab imports are measured against.
		sql("insert into PU.unique_id (birthdate,code1,mode) values ('1950-01-01','1234',1)");
		id = value("select uid from PU.unique_id where code1='1234'");
		sql("insert into MA.smart_id (id) values (?)", id);
		sql("insert into MA.smart_tx (id,txno,txDate) values (?,1,'2020-01-01')", id);
		openPanel();
		// SftpHomeDir is known only once the panel exists, so openPanel must run first.
		ftp = Path.of(ImportExportPanel.SftpHomeDir);
	}

	@AfterAll
	static void close() throws Exception {
		sftp.stop();
		scandia.stop(0);
	}

	static void openPanel() throws Exception {
		edt(() -> App.mMenus.impexpItem.doClick());
		// mText is a static field set when the panel is built, so a non-null value shows that the
		// tab exists.
		await(() -> ImportExportPanel.mText != null);
	}

	static void click(String text) throws Exception {
		JButton b = find(App.mApp.mAppTab.getSelectedComponent(), JButton.class, text);
		assertTrue(b.isEnabled(), text);
		SwingUtilities.invokeLater(b::doClick);
	}

	static Object lab(String col, String date) {
		// One column of the patient's lab row for transplant 1 on a date, or null when there is no
		// such row.
		return value("select " + col + " from MA.smart_fu_lab where id=? and txno=1 and date=?", id, date);
	}

	static String log() {
		return ImportExportPanel.mText.getText();
	}

	@Test
	@Order(1)
	void limsImportOverSftp() throws Exception {
		// Only a file named like lims3trans-*.csv is imported; other.csv must stay on the server.
		Files.writeString(lims.resolve("lims3trans-1.csv"), HEAD + PNR + ";2024-03-05 08:10;NPU04998;123\r\n"
				+ PNR + ";2024-03-05 08:10;NPU19912;7,5\r\n");
		Files.writeString(lims.resolve("other.csv"), HEAD);
		messages.clear();
		click("LIMS");
		await(() -> messages.contains("Importen klar!"));
		// 123 goes to krea, "7,5" becomes 7.5 in konc_tacro, and mask and anv are filled by the
		// import.
		assertEquals(123, lab("krea", "2024-03-05"));
		assertEquals(7.5, lab("konc_tacro", "2024-03-05"));
		assertEquals(9, lab("mask", "2024-03-05"));
		assertEquals("labimport", lab("anv", "2024-03-05"));
		assertNotNull(value("select uid from MA.labimport where fnamn='lims3trans-1.csv'"));
		assertEquals(Set.of("other.csv"), Set.of(lims.toFile().list()), "the imported file is removed");
		// the buttons the first commit disables and the master-only ICD-10 import
		for (String b : List.of("DECLab", "Scan", "Export to CTS", "ICD-10"))
			assertFalse(find(App.mApp.mAppTab.getSelectedComponent(), JButton.class, b).isEnabled(), b);
		// the server refuses the sftp channel after the login: the job ends and the button comes back
		JButton limsButton = find(App.mApp.mAppTab.getSelectedComponent(), JButton.class, "LIMS");
		await(limsButton::isEnabled);
		// With no subsystems the server refuses the SFTP channel after login; the factories are
		// restored before any assert, so a failure cannot leave the server broken.
		var subsystems = sftp.getSubsystemFactories();
		sftp.setSubsystemFactories(List.of());
		messages.clear();
		click("LIMS");
		await(() -> messages.contains("Inga filer finns att importera - avslutar!"));
		sftp.setSubsystemFactories(subsystems);
		assertTrue(log().contains("Host Session disconnected."), log());
		await(limsButton::isEnabled);
	}

	static String kemres(String pnr, String date, String typ, String val) {
		// A fixed-width KEMRES record: "RE", pnr in 46, date in 10, analysis in 24, value in 8,
		// then "." and CRLF; for example, the value starts at offset 2+46+10+24 = 82.
		return String.format("RE%-46s%-10s%-24s%-8s.\r\n", pnr, date, typ, val);
	}

	@Test
	@Order(2)
	void oneLabFile() throws Exception {
		// The second record has an empty value and " GFR p= 45 ml" after its dot, from which eGFR
		// 45 is taken.
		Path f = Files.writeString(ftp.resolve("KEMRES0001.txt"), kemres("95001011234", "240401", "0417", "130") + kemres(
				"95001011234", "240402", "0046", "").replace("\r\n", " GFR p= 45 ml\r\n"));
		click("Labfil");
		fileDialog(f.toString());
		// The job deletes the file once it is imported, so its absence marks the end.
		await(() -> !Files.exists(f));
		assertEquals(130, lab("krea", "2024-04-01"));
		assertEquals(45, lab("eGFR", "2024-04-02"));
		assertNotNull(value("select uid from MA.labimport where fnamn='KEMRES0001.txt'"));
	}

	@Test
	@Order(3)
	void kemresFormats() throws Exception {
		// LUND (mode 2): 12-digit pnr, 10-char method; mode 1: 0403 takes the digits after CO, unknown methods are
		// asked about, lab dates before the transplant are left out
		String m2 = String.format("RE%-47s%-10s%-30s%-8s.\r\n", "195001011234", "240501", "NPU04998", "140");
		// run is called on the test thread, so the rows exist when it returns.
		new ImportLabData(m2, 2, ftp.resolve("x").toString(), null, null).run();
		assertEquals(140, lab("krea", "2024-05-01"));
		messages.clear();
		new ImportLabData(kemres("95001011234", "240502", "0403", "").replace(".\r\n", " CO77 .\r\n")
				+ kemres("95001011234", "240503", "9999", "1") + kemres("95001011234", "191231", "0417", "99"), 1, ftp.resolve("y").toString(), null, null).run();
		assertEquals(77, lab("GFR", "2024-05-02"));
		assertEquals(List.of("Unknown analysis: 9999"), messages);
		assertNull(lab("id", "2019-12-31"));
		// a record whose value ends the line (no trailing text) keeps its value
		new ImportLabData(kemres("95001011234", "240504", "0417", "131").replace(".\r\n", "\r\n"), 1, ftp.resolve("z").toString(), null, null).run();
		assertEquals(131, lab("krea", "2024-05-04"));
	}

	@Test
	@Order(4)
	void limsFileRules() throws Exception {
		// the misspelt header is taken, a decimal comma becomes a point, a date after graft loss is left out
		sql("update MA.smart_tx set lossDate='2024-06-30' where id=?", id);
		// This reply answers the prompt the LIMS import raises.
		answers.add("Spara INTE");
		ImportLIMS.ImportOneLIMSFile(HEAD.replace("Personnummer", "Perrsonnummer") + PNR + ";2024-06-01;NPU23745;1,25\r\n"
				+ PNR + ";2024-07-01;NPU04998;150\r\n", ftp.resolve("lims2trans-2.csv").toString(), null);
		await(() -> log().contains("Importen klar - 1 poster"));
		sql("update MA.smart_tx set lossDate=null where id=?", id);
		assertEquals("1.25", lab("cystC", "2024-06-01"));
		assertNull(lab("id", "2024-07-01"));
		// A tab-separated header without the expected column names gives null.
		assertNull(ImportLIMS.getColumns(new db("Personnummer\tdatum\tMetod\r")));
	}

	@Test
	@Order(5)
	void creatinineCheck() throws Exception {
		// in the database 100 on 2024-08-01 and 2024-08-02; near (within 5%), off by 10% and missing
		for (String d : List.of("2024-08-01", "2024-08-02"))
			sql("insert into MA.smart_fu_lab (id,txno,date,krea) values (?,1,?,100)", id, d);
		// Three stored LIMS files for 2024-08-01 to 08-03: 104 against a stored 100, 110 against
		// 100, and 160 with no row.
		String[] f = {"lims3trans-near.csv", "lims3trans-off.csv", "lims3trans-miss.csv"};
		String[] v = {"2024-08-01;NPU04998;104", "2024-08-02;NPU04998;110", "2024-08-03;NPU04998;160"};
		for (int i = 0; i < 3; i++)
			sql("insert into MA.labimport (fnamn,labdata,tstamp) values (?,?,current_timestamp)", f[i],
					db.maskTabReturn(HEAD + PNR + ";" + v[i] + "\r\n"));
		// DECLab: the KEMRES file of oneLabFile is found under its name and matches
		answers.add("DECLab");
		click("P-kreatinin");
		await(() -> log().contains("Labpost saknas="));
		assertTrue(log().contains("Korrekta=1") && log().contains("Labpost saknas=0"), log());
		edt(ImportExportPanel::clearLoggText);
		answers.add("LIMS");
		click("P-kreatinin");
		await(() -> log().contains("Labpost saknas="));
		// a near value counts as differing but is not listed
		assertTrue(log().contains("Labpost saknas=1") && log().contains("Labpost finns men värde skiljer=2"), log());
		assertEquals(Set.of(f[1], f[2]), Set.of(ImportExportPanel.mMissedList.getModel().getElementAt(0),
				ImportExportPanel.mMissedList.getModel().getElementAt(1)));
		// a double click on the missed file rebuilds and imports it
		int i = ImportExportPanel.mMissedList.getModel().getElementAt(0).equals(f[2]) ? 0 : 1;
		answers.add("Spara INTE");
		edt(() -> {
			ImportExportPanel.mMissedList.setSelectedIndex(i);
			// MOUSE_RELEASED with click count 2 is the double click that rebuilds and imports the
			// file.
			ImportExportPanel.mMissedList.dispatchEvent(new MouseEvent(ImportExportPanel.mMissedList,
					MouseEvent.MOUSE_RELEASED, 0, 0, 1, 1, 2, false));
		});
		await(() -> log().contains("Importen klar - 1 poster"));
		assertEquals(160, lab("krea", "2024-08-03"));
		// Återskapa labfil writes the files the query names
		click("Återskapa labfil");
		TextInputDialog t = window(TextInputDialog.class);
		edt(() -> {
			find(t, JTextArea.class, null).setText("fnamn like '%-off%'");
			find(t, JButton.class, "OK").doClick();
		});
		// The rebuilt file is the stored text minus its final CRLF.
		await(() -> (HEAD + PNR + ";" + v[1]).equals(read(ftp.resolve(f[1])))); // the stored file, its last line end trimmed
	}

	@Test
	@Order(6)
	void fusionFile() throws Exception {
		String h = "\"SampleIDName\";\"PatientID\";\"SampleDate\";\"LocusType\";\"CatalogID\";\"BeadID\";\"Specificity\";\"RawData\";\r\n";
		String r = "\"S1\";\"500101-1234\";\"2024-02-01\";\"Class I\";\"LS1A04\";";
		// Beads 1 to 4: "12,5" becomes 12.5, an empty specificity is kept, and bead 4 with
		// specificity "B" is not in the stored result.
		Path f = Files.writeString(ftp.resolve("fusion.csv"), h + r + "\"1\";\"A1\";\"12,5\";\r\n" + r + "\"2\";\"\";\"3\";\r\n"
				+ r + "\"3\";\"A2,A24\";\"800\";\r\n" + r + "\"4\";\"B\";\"9\";\r\n");
		messages.clear();
		click("Importera Fusion");
		fileDialog(f.toString());
		await(() -> messages.contains("KLAR!"));
		// Each bead is stored as bead#specificity#raw;, and the raw values are written as
		// decimals.
		assertEquals("1#A1#12.5;2##3.0;3#A2,A24#800.0;", value("select beads from MA.smart_fusion where id=? and sampleId='S1'"
				+ " and type='LS1' and catalogId='LS1A04' and date='2024-02-01'", id));
		// a file without all the columns is refused
		Files.writeString(f, h.replace("RawData", "Raw") + r + "\"1\";\"A1\";\"1\";\r\n");
		messages.clear();
		click("Importera Fusion");
		fileDialog(f.toString());
		await(() -> messages.contains("INCOMPLETE COLUMN INFORMATION"));
	}

	@Test
	@Order(7)
	void yaswaIcd10Check() throws Exception {
		// With A00.0 and S12.9 in the server's list, S1291 gets S129 as a replacement and X123
		// gets an empty one; A000 and UA12 are not replaced, and one code is counted as not
		// handled.
		for (String k : List.of("A000", "S1291", "UA12", "X123"))
			sql("insert into PU.ICD10 (kod,kat) values (?,4)", k);
		click("Check Yaswa ICD10");
		GetScandiaAuth d = window(GetScandiaAuth.class);
		edt(() -> {
			find(d, JTextField.class, null).setText("yuser");
			find(d, JPasswordField.class, null).setText("ypw");
			find(d, JButton.class, "OK").doClick();
		});
		await(() -> value("select yaswa_replace from PU.wtx_dbs where db='PU'") != null);
		String r = (String) value("select yaswa_replace from PU.wtx_dbs where db='PU'");
		assertEquals(Set.of("S1291:S129", "X123:"), Set.of(r.split(";")));
		assertTrue(log().contains("Antal koder som inte kan hanteras: 1"), log());
	}

	@Test
	@Order(8)
	void donorFormTemplate() throws Exception {
		// The file bytes are stored as upper-case hex, giving "2550444600FF".
		Path f = Files.write(ftp.resolve("form.pdf"), new byte[] {37, 80, 68, 70, 0, -1});
		click("Update donorform");
		fileDialog(f.toString());
		await(() -> value("select data from PU.donorforms where id=0") != null);
		assertEquals("2550444600FF", value("select data from PU.donorforms where id=0"));
	}

	@Test
	@Order(9)
	void adminFilesStartInfoTplist() throws Exception {
		// The same hex storage for wtx_files: -128 becomes 80.
		Path f = Files.write(ftp.resolve("admin.bin"), new byte[] {1, 2, 3, -128});
		click("Fil->admin");
		fileDialog(f.toString());
		await(() -> log().contains("Överföringen klar"));
		assertEquals("01020380", value("select data from PU.wtx_files where fname='admin.bin'"));
		click("Startinfo");
		await(() -> log().startsWith(App.startInfo) && log().endsWith("Standalone: " + App.isStandalone));
		// The file holds hex digits, and the job rewrites it as the text they encode.
		Path t = Files.writeString(ftp.resolve("tplist"), "48656A");
		click("Konv Tplist");
		fileDialog(t.toString());
		await(() -> "Hej".equals(read(t)));
	}

	@Test
	@Order(10)
	void masterIcd10AndAdminFileDownload() throws Exception {
		// The first click logs out; the second opens the login window again, where AD is chosen
		// before login.
		edt(() -> Menus.loginItem.doClick());
		await(() -> !LoginThread.socket_isConnected());
		edt(() -> Menus.loginItem.doClick());
		await(() -> LoginThread.socket_isConnected() && LoginThread.loginW_2.mOK.isEnabled());
		edt(() -> LoginThread.loginW_2.mDB.setSelectedItem("AD"));
		login("AD", "NNNNNNNNN", "");
		assertTrue(App.isMaster);
		openPanel();
		// ICD-10: a range is category 2, three characters 3, four 4; a name with "kat" gives 1; known codes stay
		Path f = Files.writeString(ftp.resolve("icd.txt"), "KOD\tTEXT\r\nB00-B09\tVirus\r\nB00\tHerpes\r\nB001\tEksem\r\nA000\tx\r\n");
		Path k = Files.writeString(ftp.resolve("icdkat.txt"), "B00-B09\tVirus\r\n");
		for (Path p : List.of(f, k)) {
			messages.clear();
			click("ICD-10");
			fileDialog(p.toString());
			await(() -> messages.contains("Import completed"));
		}
		for (String c : List.of("B00-B09:2", "B00:3", "B001:4", "B00-B09:1", "A000:4"))
			assertEquals(1L, value("select count(*) from PU.ICD10 where kod=? and kat=?", c.split(":")));
		// Get admin file lists the files; choosing one saves it
		click("Get admin file");
		// The combo appears once the file list has arrived; index 1 is admin.bin from the earlier
		// test, so 4 bytes are saved.
		JComboBox<?> c = find(App.mApp.mAppTab.getSelectedComponent(), JComboBox.class, null);
		await(c::isVisible);
		Path out = ftp.resolve("saved.bin");
		SwingUtilities.invokeLater(() -> c.setSelectedIndex(1));
		fileDialog(out.toString());
		await(() -> out.toFile().length() == 4);
		assertArrayEquals(new byte[] {1, 2, 3, -128}, Files.readAllBytes(out));
	}
}
