package ismart.coord;

import static ismart.TestSession.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.Period;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ismart.app.App;
import obdeRio.GetScandiaAuth;
import obdeRio.rasPDFeditor;
import obdeRio.rasDB;
import obdeRio.rasScrollPane;
import obderio.crypt;
import obderio.db;
import stubs.scandia.ScandiaServer;

/**
 * Avliden donator › Koordinering as a coordinator (role KOORD, privilege cdn:JJJJ) at unit mast of
 * MA, against the server stand-in and the Scandia stand-in (scandia.url). Needs Xvfb and stubs/bin first on PATH.
 */
class DonorJobsTest {
	static AD_Table_Panel tab;

	@BeforeAll
	static void up() throws Exception {
		Path d = Files.createTempDirectory("scandia");
		Files.writeString(d.resolve("users.properties"), "koord=hemligt\n");
		Files.writeString(Files.createDirectory(d.resolve("files")).resolve("5002_77.pdf"), "YASWA-fil");
		Files.writeString(d.resolve("donor.xml"), "<D><DONOR DONORNUMBER='50001' DATE_OF_BIRTH='1945-03-04T00:00:00' "
				+ "DATE_OF_LAST_CHANGE='2024-05-01T10:00:00' TEMPORARY_ID='R123'/><v_donorPG DONORNUMBER='50001' "
				+ "PERSON_NUMBER='19450304-1234' COUNTRY_CODE='SE' DONOR_PROGRESS='1' RESPONSIBLE_CENTER='ML' SEX_CODE='F' "
				+ "FULL_NAME='Svensson, Eva' AGE='" + Period.between(LocalDate.of(1945, 3, 4), LocalDate.now()).getYears() + "'/>"
				+ "<DONOR DONORNUMBER='5003'/><donorLabTest DONORNUMBER='5003' DATE_OF_LAB_TEST='2024-02-01T08:00:00' CREATININE='90'/></D>");
		System.setProperty("scandia.url", "http://127.0.0.1:" + ScandiaServer.start(0, d.toString()).getAddress().getPort() + "/");
		start("MA");
		sql("insert into PU.smart_koder (kat,subkat,kod,ntext,idx) values (5,1,'1','Malmö',1),(101,0,'12010','Lund',1)");
		login("NNNNNNJNN", "cdn:JJJJ");
		SwingUtilities.invokeLater(() -> App.mMenus.koordItem2.doClick());
		await(() -> App.mApp.mAppTab.getTabCount() > 1);
		tab = (AD_Table_Panel) view();
	}

	static Object view() throws Exception {
		Object[] o = new Object[1];
		edt(() -> o[0] = ((rasScrollPane) App.mApp.mAppTab.getSelectedComponent()).getViewport().getView());
		return o[0];
	}

	/** A donor (unique_id + ddonor_bas) of database MA, its age today, with these ddonor_bas columns and values. */
	static int donor(String bdate, String cols, Object... values) throws Exception {
		sql("insert into PU.unique_id (birthdate,code1,mode) values (?,'1234',1)", bdate);
		int id = (Integer) value("select max(uid) from PU.unique_id");
		sql("insert into PU.ddonor_bas (id,ownerDB,cc,pcc,opcc,iva_cc,tptcc,doccc,age" + cols + ") values (" + id + ",'MA',1,1,1,1,1,1,"
				+ Period.between(LocalDate.parse(bdate), LocalDate.now()).getYears() + ",?".repeat(values.length) + ")", values);
		return id;
	}

	/** Shows the overview tab again (by way of the first tab): it reloads its lists. */
	static void overview() throws Exception {
		SwingUtilities.invokeLater(() -> {
			App.mApp.mAppTab.setSelectedIndex(0);
			App.mApp.mAppTab.setSelectedIndex(App.mApp.mAppTab.indexOfTab(App.localize("coordAD")));
		});
		await(() -> App.mApp.mAppTab.getSelectedIndex() == App.mApp.mAppTab.indexOfTab(App.localize("coordAD")));
		edt(() -> {});
	}

	/** The row with this value (a donor id) in this column of a table (-1 for none). */
	static int row(JTable t, int col, Object v) {
		for (int r = 0; r < t.getRowCount(); r++)
			if (t.getValueAt(r, col).equals(String.valueOf(v)))
				return r;
		return -1;
	}

	/** Double-clicks the donor's row in the overview: its donor tab. */
	static AdPanelBas open(int id) throws Exception {
		overview();
		int n = App.mApp.mAppTab.getTabCount();
		SwingUtilities.invokeLater(() -> {
			JTable t = tab.mDDTable;
			t.setRowSelectionInterval(row(t, 7, id), row(t, 7, id));
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		});
		await(() -> App.mApp.mAppTab.getTabCount() > n);
		AdPanelBas b = (AdPanelBas) view();
		assertEquals(String.valueOf(id), b.curId);
		return b;
	}

	/** The donor tab's menu item Spara, confirmed in the save dialog. */
	static void save(AdPanelBas b) throws Exception {
		SwingUtilities.invokeLater(() -> b.saveItem.doClick());
		await(() -> App.saveDialog.isShowing());
		edt(() -> find(App.saveDialog, JButton.class, "Spara").doClick());
		await(() -> !App.saveDialog.isShowing());
		edt(() -> {});
	}

	/** Shows tab i of the donor tab (the tab left saves what changed). */
	static void tab(AdPanelBas b, int i) throws Exception {
		SwingUtilities.invokeLater(() -> b.mNedreTab.setSelectedIndex(i));
		edt(() -> {});
	}

	static void type(JTextField f, String s) throws Exception {
		edt(() -> {
			f.setText(s);
			f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_UNDEFINED, s.charAt(s.length() - 1)));
		});
	}

	static AdPanelBas newDonorTab() throws Exception {
		int n = App.mApp.mAppTab.getTabCount();
		SwingUtilities.invokeLater(() -> tab.mNewDonor.doClick());
		await(() -> App.mApp.mAppTab.getTabCount() > n);
		return (AdPanelBas) view();
	}

	/** Waits for a showing window of class k that fits p. */
	static <T extends Window> T windowWhere(Class<T> k, java.util.function.Predicate<T> p) throws InterruptedException {
		Object[] w = new Object[1];
		await(() -> (w[0] = java.util.Arrays.stream(Window.getWindows())
				.filter(x -> k.isInstance(x) && x.isShowing() && p.test(k.cast(x))).findFirst().orElse(null)) != null);
		return k.cast(w[0]);
	}

	static void yaswaLogin() throws Exception {
		GetScandiaAuth w = window(GetScandiaAuth.class);
		edt(() -> {
			find(w, JTextField.class, null).setText("koord");
			find(w, JPasswordField.class, null).setText("hemligt");
			find(w, JButton.class, "OK").doClick();
		});
	}

	static String pdfText(java.io.File f) throws Exception {
		try (PDDocument p = PDDocument.load(f)) {
			return new PDFTextStripper().getText(p);
		}
	}

	/** Current donors translated through the code system; archive lists and kidney imports by owner. */
	@Test
	void overviewAndArchiveLists() throws Exception {
		int cur = donor("1950-01-01", ",status,sjukhus,txenh,kon,blgr", 4, "12010", 1, "M", "A");
		int gb = donor("1953-01-01", ",status,tidp_opstart", 8, "2024-01-03 10:00");
		int done = donor("1951-01-01", ",status,tidp_opstart,enamn", 8, "2024-01-02 10:00", "Klar");
		int stop = donor("1952-01-01", ",status,enamn", 10, "Avbruten");
		sql("update PU.ddonor_bas set ownerDB='GB' where id=?", gb);
		int imp = donor("1954-01-01", ",status,txenh,enamn", 8, 4, "Import");
		sql("insert into PU.ddonor_organ (id,organ,ownerDB) values (?,'KI','MA')", imp);
		overview();
		edt(() -> {
			JTable t = tab.mDDTable, l = tab.mListTable;
			int r = row(t, 7, cur);
			assertEquals("Malmö Lund " + value("select age from PU.ddonor_bas where id=?", cur) + " " + App.localize("coordProgress4"), t.getValueAt(r, 0) + " " + t.getValueAt(r, 1) + " "
					+ t.getValueAt(r, 2) + " " + t.getValueAt(r, 6));
			assertEquals(-1, row(t, 7, done));
			tab.mListChoice.setSelectedIndex(1); // Donation klar: status 8 of this database
			assertTrue(row(l, 6, done) >= 0);
			assertEquals(-1, row(l, 6, gb));
			assertEquals("2024-01-02", l.getValueAt(row(l, 6, done), 3));
			tab.mListChoice.setSelectedIndex(4); // Avskriven: status over 8, no operation
			assertTrue(row(l, 6, stop) >= 0);
			assertEquals(-1, row(l, 6, done));
			tab.mGetImports.doClick(); // Njurimporter: done, kidney of MA, another unit
			assertEquals(1, l.getRowCount());
			assertEquals("Import", l.getValueAt(0, 1));
		});
	}

	/** A new donor from its personnummer; saved, printed to PDF, exported to XML. */
	@Test
	void registerSavePrintExport() throws Exception {
		AdPanelBas b = newDonorTab();
		answers.add("Ja");
		type((JTextField) b.mPid.getComponent(1), "19400101");
		type((JTextField) b.mPid.getComponent(2), "1230");
		await(() -> b.curId.length() > 0);
		assertEquals("MA", value("select ownerDB from PU.ddonor_bas where id=?", b.curId));
		edt(() -> {
			b.mEnamn.setText("Testsson");
			b.flik01.mDMtyp1.doClick();
			b.flik01.mDiabBeh.setSelectedIndex(4); // insulin
		});
		edt(() -> b.flik01.mHLApanel.mHLA.doClick()); // no donor number nor scandianr: no dialog
		sql("insert into PU.HLAtype (id,A1,A2) values (?,'02:01','24:02')", b.curId);
		save(b);
		assertEquals("Testsson", value("select enamn from PU.ddonor_bas where id=?", b.curId));
		edt(() -> b.pdfItem.doClick());
		String pdf = pdfText(tempFile("tmp", ".pdf"));
		assertTrue(pdf.contains("19400101-1230") && pdf.contains("A*02:01,24:02") && !pdf.contains("<"), pdf);
		assertTrue(pdf.contains(AdPanelFlik01.getText(25) + " " + AdPanelFlik01.getText(29)), pdf);
		answers.add(JOptionPane.NO_OPTION); // not saved as a file, shown as a temp file
		edt(() -> b.xmlItem.doClick());
		assertTrue(Files.readString(tempFile("wtx_temp_", ".xml").toPath()).contains("Testsson"));
	}

	/** The Scandia number verified against YASWA creates the donor; Sync YASWA brings changed data back. */
	@Test
	void verifyAndSyncScandia() throws Exception {
		AdPanelBas b = newDonorTab();
		open(donor("1965-01-01", ",status,labdata", 1, rasDB.maskTabReturn("Datum\t20240101\rTid\t08:00\rCRP\t99\r;"))); // lab data of another window
		edt(() -> b.mScandia.setText("50001"));
		SwingUtilities.invokeLater(() -> b.mVerifyScnr.doClick());
		yaswaLogin();
		await(() -> !b.curId.isEmpty());
		assertEquals("Svensson Eva J 1 MA K R123", value("select concat_ws(' ',enamn,fnamn,scValid,status,ownerDB,kon,Rnr) from PU.ddonor_bas where id=?", b.curId));
		assertEquals("S50001", value("select code1 from PU.unique_id where uid=?", b.curId));
		assertEquals(null, value("select labdata from PU.ddonor_bas where id=?", b.curId));
		edt(() -> b.mEnamn.setText("Osparad")); // typed, not saved; the timer's check (pnr not 12 digits) keeps it
		java.lang.reflect.Method m = AdPanelBas.class.getDeclaredMethod("testDataUpdate");
		m.setAccessible(true);
		edt(() -> { try { m.invoke(b); } catch (Exception e) { throw new RuntimeException(e); } });
		awaitEnd(HandleSFTP.class);
		assertEquals("Osparad", b.mEnamn.getText());
		sql("update PU.ddonor_bas set enamn='Fel' where id=?", b.curId);
		AdPanelBas c = open(Integer.parseInt(b.curId));
		edt(() -> c.mSyncYaswa.doClick());
		yaswaLogin();
		await(() -> "Svensson".equals(value("select enamn from PU.ddonor_bas where id=?", c.curId)));
		assertEquals("YASWA", value("select anv from PU.ddonor_bas where id=?", c.curId));
		type(newDonorTab().mPid.mId, c.curId + "\n"); // reopened by its Id: its gender kept
		assertEquals("K", value("select kon from PU.ddonor_bas where id=?", c.curId));
	}

	/**
	 * Basic data and anamnesis on tab 1 saved to ddonor_bas; DCD data saved to ddonor_dcd. Another donor loaded into the
	 * tab, by its Id or its Scandia number, shows and saves its own (no) answers, none of the first donor's.
	 */
	@Test
	void basicDataAnamnesisDcd() throws Exception {
		int id2 = donor("1959-04-04", ",status,scandianr", 1, "5004");
		AdPanelBas b = open(donor("1960-05-05", ",status", 1));
		AdPanelFlik01 f = b.flik01;
		tab(b, 2);
		edt(() -> b.flik03.mIvaOdl[0][0].doClick());
		save(b);
		tab(b, 0);
		type(f.mLangd, "180");
		type(f.mVikt, "81");
		edt(() -> {
			assertEquals("BMI=25.0", f.mBMI.getText());
			f.mBlgr.setSelectedItem("A");
			f.mRh.setSelectedIndex(1);
			f.htoni1.doClick();
			f.hjkarlJA.doClick();
			f.mDMtyp1.doClick();
			((AbstractButton) field(f.mMissbruk, "missbrJA")).doClick();
			f.mAnamnJN[0][0].doClick();
			f.mAnamnJN[1][1].doClick();
			f.mDCD.doClick();
		});
		save(b);
		assertEquals("180 81.0 A P J J 1 JN________ J J J__ masttester", value("select concat_ws(' ',langd,vikt,blgr,Rh,hypertoni,hjkarlsjd,"
				+ "diab_typ,anamnes,missbruk,DCD,odl,blgr_sign) from PU.ddonor_bas where id=?", b.curId));
		edt(() -> f.mDCDdata.doClick());
		edt(() -> {
			f.mDCDdialog.mKontaktIva.setText("Dr IVA");
			f.mDCDdialog.mEjAutoresusc.doClick();
			f.mDCDdialog.mKontrJA.doClick();
		});
		answers.add(JOptionPane.YES_OPTION);
		edt(() -> f.mDCDdialog.saveBut.doClick());
		assertEquals("Dr IVA J J", value("select concat_ws(' ',kontakt_iva,autoRes,dokKontr) from PU.ddonor_dcd where id=?", b.curId));
		String id1 = b.curId;
		Runnable unanswered = () -> {
			ButtonGroup[] g = {f.grHy, f.grHjkarl, f.grDiab, field(f.mMissbruk, "missbrGr"), f.butGr[0], f.butGr[1], b.flik03.odlGr[0], f.mDCDdialog.kontrGr};
			for (int i = 0; i < g.length; i++)
				assertNull(g[i].getSelection(), "group " + i);
		};
		type(b.mPid.mId, "\u001b"); // Esc, then donor 2's Id
		type(b.mPid.mId, id2 + "\n");
		edt(unanswered);
		type(b.mPid.mId, "\u001b"); // back to donor 1, then donor 2 by its Scandia number
		type(b.mPid.mId, id1 + "\n");
		edt(() -> assertTrue(f.htoni1.isSelected() && b.flik03.mIvaOdl[0][0].isSelected()));
		type(b.mScandia, "5004\n");
		edt(unanswered);
		type(f.mLangd, "170");
		save(b);
		assertEquals("170", value("select concat_ws(' ',langd,hypertoni,hjkarlsjd,diabetes,diab_typ,anamnes,missbruk) from PU.ddonor_bas where id=?", id2));
	}

	/**
	 * Rule of the donor jobs: a donor loaded into an open tab shows only its own data. Donor 1's lab and blood gas tables,
	 * angiography, donation register signature and the tooltips of its NRID and urine stick are gone once donor 2 (DCD, none of
	 * them) is loaded by its Scandia number, and a save writes no angiography into donor 2's row.
	 */
	@Test
	void loadedDonorShowsOnlyItsOwnData() throws Exception {
		String lab = rasDB.maskTabReturn("Datum\t20240101\rTid\t08:00\rCRP\t99\r;");
		int id2 = donor("1958-03-03", ",status,scandianr,DCD", 1, "5005", "J");
		int id1 = donor("1957-02-02", ",status,labdata,blgasdata,cerebralangio,donreg_anv,donreg_tstamp,usticka,ustix_m", 3, lab, lab, "J",
				"masttester", "2024-01-01 10:00:00", "GL2;", "2024-01-01"); // status 3: awaiting its angiography, as shown
		sql("update PU.unique_id set NRID='195702021234' where uid=?", id1);
		AdPanelBas b = open(id1);
		tab(b, 3); // Koordinering: its save writes the angiography
		type(b.mScandia, "5005\n");
		edt(() -> {
			assertNull(b.flik02.mLabTable.getValueAt(0, 1), "lab");
			assertNull(b.flik02.mBlgasTable.getValueAt(0, 1), "blood gas");
			assertFalse(b.flik04.mAngio.isSelected(), "angiography");
			assertEquals("", b.flik04.mSignDonTxt.getText());
			assertNull(((JLabel) field(b.mPid, "mTxt")).getToolTipText(), "NRID");
			assertNull(((JTextField[]) field(b.flik01.uSticka, "mText"))[0].getToolTipText(), "urine stick");
		});
		edt(() -> b.mRnr.setText("R9"));
		save(b);
		assertEquals("R9", value("select concat_ws(' ',Rnr,cerebralangio) from PU.ddonor_bas where id=?", id2));
	}

	/** A one-page PDF, black all over. */
	static Path blackPdf() throws Exception {
		Path f = Files.createTempFile("svar", ".pdf");
		try (PDDocument d = new PDDocument()) {
			PDPage p = new PDPage();
			d.addPage(p);
			try (PDPageContentStream c = new PDPageContentStream(d, p)) {
				c.addRect(0, 0, p.getMediaBox().getWidth(), p.getMediaBox().getHeight());
				c.fill();
			}
			d.save(f.toFile());
		}
		return f;
	}

	/** A scanned anamnesis attached and listed; a YASWA file fetched; an examination answer redacted in rasPDFeditor. */
	@Test
	void donorDocuments() throws Exception {
		int id = donor("1961-06-06", ",status,scandianr", 1, "5002");
		Path pdf = blackPdf();
		AdPanelBas b = open(id);
		SwingUtilities.invokeLater(() -> b.flik01.mScanAnamnes.doClick());
		answers.add(JOptionPane.NO_OPTION); // kept as PDF, not turned into an image
		fileDialog(pdf.toString());
		await(() -> value("select scan_anamnes_uid from PU.ddonor_bas where id=?", id) != null);
		Object uid = value("select scan_anamnes_uid from PU.ddonor_bas where id=?", id);
		assertEquals("Anamnes PDF", value("select concat_ws(' ',type,ftyp) from PU.general_docs where uid=?", uid));
		assertArrayEquals(Files.readAllBytes(pdf), crypt.convertStringToBinary((String) value("select content from PU.general_docs where uid=?", uid)));

		sql("insert into PU.general_docs (id,fileID,type,anv) values (?,77,'Rapport.pdf','YASWA')", id);
		edt(() -> b.mAllDocs.doClick());
		JTable t = find(b.allDocs, JTable.class, null);
		await(() -> t.getRowCount() == 2);
		SwingUtilities.invokeLater(() -> {
			t.setRowSelectionInterval(row(t, 6, "YASWA"), row(t, 6, "YASWA"));
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		});
		long t0 = System.currentTimeMillis();
		yaswaLogin();
		await(() -> tempFile("yaswafile_", ".pdf").lastModified() >= t0 - 1000 && "YASWA-fil".equals(read(tempFile("yaswafile_", ".pdf").toPath())));

		tab(b, 8);
		JButton svar = find(b.flik09.UkgPanel, JButton.class, ExaminPanel.getText(20));
		SwingUtilities.invokeLater(svar::doClick);
		fileDialog(pdf.toString());
		rasPDFeditor ed = window(rasPDFeditor.class);
		edt(() -> {
			java.awt.Component c = find(ed, JScrollPane.class, null).getViewport().getView();
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, 0, 0, 100, 100, 1, false));
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, 0, 0, 400, 300, 1, false));
		});
		answers.add(JOptionPane.YES_OPTION);
		SwingUtilities.invokeLater(() -> find(ed, JButton.class, "Spara").doClick());
		await(() -> value("select hjUkg_uid from PU.ddonor_bas where id=?", id) != null);
		uid = value("select hjUkg_uid from PU.ddonor_bas where id=?", id);
		assertEquals("UKG IMG", value("select concat_ws(' ',type,ftyp) from PU.general_docs where uid=?", uid));
		BufferedImage img = javax.imageio.ImageIO.read(new java.io.ByteArrayInputStream(
				crypt.convertStringToBinary((String) value("select content from PU.general_docs where uid=?", uid))));
		assertEquals(0xff000000, img.getRGB(50, 50)); // the page
		assertEquals(0xffffffff, img.getRGB(380, 280)); // the box drawn over it

		await(() -> t.getRowCount() == 3); // the answer, an image, opened from the list in PdfEditor and saved
		SwingUtilities.invokeLater(() -> {
			t.setRowSelectionInterval(row(t, 4, "IMG"), row(t, 4, "IMG"));
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		});
		ismart.tx.PdfEditor pe = window(ismart.tx.PdfEditor.class);
		answers.add(JOptionPane.YES_OPTION);
		SwingUtilities.invokeLater(() -> find(pe, JButton.class, App.lang.get("save")).doClick());
		await(() -> !pe.isShowing());
		edt(() -> assertFalse(pe.isDisplayable(), "the saved editor is let go, not only hidden"));
	}

	/** The field of this name of o (a class's own GUI field the test has no other way to). */
	static Object f(Object o, String name) throws Exception {
		java.lang.reflect.Field x = o.getClass().getDeclaredField(name);
		x.setAccessible(true);
		return x.get(o);
	}

	/** A lab and a blood gas column typed into tab 2 and saved, the lab column sent to YASWA and checked; a virus serology added. */
	@Test
	void labBloodGasVirus() throws Exception {
		int id = donor("1962-07-07", ",status,scandianr,scValid", 1, "5003", "J");
		AdPanelBas b = open(id);
		AdPanelFlik02 f = b.flik02;
		tab(b, 1);
		edt(() -> {
			for (JTable t : new JTable[] {f.mLabTable, f.mBlgasTable}) {
				t.setValueAt("2024-03-01", 0, 1);
				t.setValueAt("09:00", 1, 1);
				t.setValueAt("7.4", 2, 1);
			}
		});
		save(b);
		for (String c : new String[] {"labdata", "blgasdata"}) // the date as the table shows it
			assertTrue(db.restoreMacString(rasDB.demaskTabReturn((String) value("select " + c + " from PU.ddonor_bas where id=?", id)))
					.matches("(?s)Datum\t20240301\rTid\t09:00\r[^\t]+\t7.4\r.*"), c);
		messages.clear();
		SwingUtilities.invokeLater(() -> {
			f.mLabTable.setColumnSelectionInterval(1, 1);
			f.yaswaMenuLab.getItem(0).doClick();
		});
		GetScandiaAuth login = window(GetScandiaAuth.class);
		edt(() -> ((JButton) field(login, "mClose")).doClick()); // login closed: nothing sent, the next try asks again
		await(() -> messages.contains("Login data missing")
				&& java.util.Arrays.stream(Window.getWindows()).noneMatch(w -> w.isShowing() && find(w, JOptionPane.class, null) != null));
		SwingUtilities.invokeLater(() -> {
			f.mLabTable.setColumnSelectionInterval(1, 1);
			f.yaswaMenuLab.getItem(0).doClick(); // YASWA › skicka data
		});
		yaswaLogin();
		await(() -> messages.contains("Data uppdaterades i YASWA"));
		edt(() -> f.yaswaMenuLab.getItem(2).doClick()); // kontrollera data
		await(() -> messages.contains("Data stämmer med YASWA!"));
		SwingUtilities.invokeLater(((AbstractButton) f(f.mVirus, "mVirusButton"))::doClick);
		Window v = windowWhere(Window.class, w -> w.getClass().getName().equals("ismart.tx.nVirusDialog"));
		answers.add(JOptionPane.YES_OPTION);
		edt(() -> { try {
			((obderio.UI.Tidpunkt) f(v, "mDate")).mDag.setText("2024-03-02");
			((JComboBox<?>) f(v, "mVirusMenu")).setSelectedIndex(1); // HIV
			((JComboBox<?>) f(v, "mValue")).setSelectedIndex(1); // neg
			((AbstractButton) f(v, "mSave")).doClick();
		} catch (Exception e) { throw new RuntimeException(e); } });
		assertEquals("N", value("select HIV from PU.virusSerologi where id=? and date='2024-03-02'", id));
	}

	/**
	 * An HL7 file for the open donor's personnummer in PU.wtx_sftpfiles is read by the donor tab's timer: height, weight,
	 * blood group, vital signs and a lab value. Of two temperatures at one time the one of the higher priority code is kept,
	 * whichever segment comes first.
	 */
	@Test
	void hl7Import() throws Exception {
		int id = donor("1963-08-08", ",status", 1);
		String obx = "OBX|%d|NM|%s^x||%s|^%s|%s||||F|||%s\n";
		String hl7 = "MSH|^~\\&|LIMS\nPID|1||196308081234\nOBR|1|||Prover\n" + String.format(obx, 1, "248334005", "182", "cm", "", "202403010900")
				+ String.format(obx, 2, "27113001", "85.5", "kg", "", "202403010900") + "OBX|3|ST|TRA00001^Blodgrupp||A RhD pos||||||F|||202403010900\n"
				+ String.format(obx, 4, "364075005", "88", "/min", "", "202403010900") + String.format(obx, 5, "NPU19748", "12", "mg/L", "<5", "202403010900")
				+ String.format(obx, 6, "276885007", "37.2", "C", "", "202403010900") + String.format(obx, 7, "415922000", "36.0", "C", "", "202403010900")
				+ String.format(obx, 8, "415922000", "36.1", "C", "", "202403011000") + String.format(obx, 9, "276885007", "37.3", "C", "", "202403011000");
		sql("insert into PU.wtx_sftpfiles (fname,fContent) values ('196308081234_1.hl7',?)", hl7);
		AdPanelBas b = open(id);
		await(() -> value("select uid from PU.wtx_sftpfiles") == null && "12".equals(b.flik02.mLabTable.getValueAt(2, 1))); // read, and shown
		assertEquals("182 85.5 A P", value("select concat_ws(' ',langd,vikt,blgr,Rh) from PU.ddonor_bas where id=?", id));
		assertEquals("88 37.2", value("select concat_ws(' ',puls,temp) from PU.ddonor_ivadata where id=? and dat_tid='2024-03-01 09:00'", id));
		assertEquals("37.3", value("select temp from PU.ddonor_ivadata where id=? and dat_tid='2024-03-01 10:00'", id));
		assertTrue(db.restoreMacString(rasDB.demaskTabReturn(b.findData("labdata"))).contains("CRP\t12#mg/L ref: <5 [NPU19748]"));
	}

	/** ICU tab: vital signs entered into the graph's panel and drawn; an arterial line saved; a cortisone order signed. */
	@Test
	void icuDataAndGraph() throws Exception {
		int id = donor("1964-09-09", ",status", 1);
		AdPanelBas b = open(id);
		AdPanelFlik03 f = b.flik03;
		IVAgraf g = f.ivaGraf;
		tab(b, 2);
		edt(() -> {
			g.mIVAnew.doClick();
			g.mIVAsystol.setText("120");
			g.mIVAmap.setText("85");
			g.mIVAtemp.setText("37,5");
			g.mIVAsave.doClick();
		});
		assertEquals("120 85 37.5", value("select concat_ws(' ',systol,map,temp) from PU.ddonor_ivadata where id=?", id));
		edt(() -> {
			assertEquals(1, g.mDateList.getItemCount());
			g.paint(new BufferedImage(g.getWidth(), g.getHeight(), BufferedImage.TYPE_INT_RGB).getGraphics());
			assertTrue(g.tooltipList.stream().anyMatch(t -> t.tip.equals("map 85")), "drawn");
			f.mIVAinfart[0].doClick();
		});
		save(b);
		assertEquals("J", value("select infart_art from PU.ddonor_bas where id=?", id));
		answers.add(JOptionPane.YES_OPTION);
		edt(() -> {
			f.mTpordSM.setSelectedIndex(1);
			f.mTpordSign[0].doClick();
		});
		assertEquals("1 masttester", value("select concat_ws(' ',tpord_sm,tpord_sm_sign) from PU.ddonor_bas where id=?", id));
	}

	/** Coordination tab: first diagnosis (status follows), consent, donation register signed, a contact, a comment, the donor form. */
	@Test
	void coordinationTab() throws Exception {
		int id = donor("1965-10-10", ",status", 1);
		byte[] form = {(byte) 0xd0, (byte) 0xcf, 0x11, 0x7e};
		sql("insert into PU.donorforms (id,data) values (0,?)", crypt.convertBinaryToString(form));
		AdPanelBas b = open(id);
		AdPanelFlik04 f = b.flik04;
		tab(b, 3);
		edt(() -> {
			f.mDiaSamt[0].doClick();
			assertEquals(1, b.mStatus.getSelectedIndex()); // first diagnosis done
			f.mDonbeslList.setSelectedIndex(1);
			f.mGrundBeslut[0].doClick();
		});
		save(b);
		assertEquals("2 1 JNNNNN", value("select concat_ws(' ',status,beslut_val,beslut_grund) from PU.ddonor_bas where id=? and tidp_diagn1 is not null", id));
		answers.add(JOptionPane.YES_OPTION);
		edt(() -> {
			f.mDonregList.setSelectedIndex(1);
			f.mSignDonReg.doClick();
		});
		assertEquals("1 masttester", value("select concat_ws(' ',donreg_val,donreg_anv) from PU.ddonor_bas where id=?", id));
		SwingUtilities.invokeLater(f.kontaktPanel.mAdd::doClick);
		EditKontakter k = window(EditKontakter.class);
		edt(() -> {
			k.mNamn.setText("Dr Ek");
			k.mTel.setText("046-1234");
			k.mSave.doClick();
		});
		assertEquals("Dr Ek;046-1234;€Koordinator", value("select kontakt_koord from PU.ddonor_kontakt where id=?", id));
		SwingUtilities.invokeLater(f.mAddKomm::doClick);
		InsertKommentar2 c = window(InsertKommentar2.class);
		edt(() -> {
			c.mText.setText("Anhöriga informerade");
			c.mSave.doClick();
		});
		assertTrue(db.restoreMacString((String) value("select nkommtext from PU.ddonor_bas where id=?", id)).startsWith("Anhöriga informerade ["));
		Files.write(home.resolve("donor_form.xls"), new byte[64]); // a longer form left from an earlier one
		edt(f.mDonForm::doClick);
		assertArrayEquals(form, Files.readAllBytes(home.resolve("donor_form.xls")));
	}

	/**
	 * Allocation tab of a donor with brain death diagnosed (status 4): the organ overview shows the locally transplanted
	 * liver green, the checklist lists what is missing and ends once donation is not allowed; cornea donation saved.
	 */
	@Test
	void allocationOverviewAndChecklist() throws Exception {
		int id = donor("1966-11-11", ",status,tidp_diagn2,liver_main", 4, LocalDate.now() + " 08:00", "L");
		AdPanelBas b = open(id);
		AdPanelFlik05 f = b.flik05;
		tab(b, 4);
		await(() -> f.mAllocMotor.getText().endsWith("..."));
		assertTrue(f.mAllocMotor.getText().contains(AllocMotor.getText(2)), "registry not searched");
		edt(() -> {
			BufferedImage img = new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB);
			f.allocPanel.paint(img.getGraphics());
			assertEquals(Color.green.getRGB(), img.getRGB(15, 25)); // the liver's dot
			f.cornJa.doClick();
		});
		save(b);
		sql("update PU.ddonor_bas set donreg_val=1, beslut_val=3, cc=cc+1 where id=?", id);
		edt(() -> b.getData());
		await(() -> f.mAllocMotor.getText().endsWith(AllocMotor.getText(4) + "\n"));
		assertEquals("J", value("select vavn_cornea from PU.ddonor_bas where id=?", id));
	}

	/** The donor's status follows the diagnosis timeline of tab 4, by other steps for a DCD donor; a DCD warm time over 30 min shows red. */
	@Test
	void statusFollowsTimelineDcdOrBrainDeath() throws Exception {
		AdPanelBas bd = open(donor("1967-12-12", ",status", 1));
		tab(bd, 3);
		edt(() -> {
			bd.flik04.mDiaSamt[1].doClick(); // second diagnosis, no angiography: diagnosis done
			assertEquals(AdPanelBas.DIAGN_KLAR - 1, bd.mStatus.getSelectedIndex());
			bd.flik04.mAngio.doClick(); // angiography ordered: waiting for it
			assertEquals(2, bd.mStatus.getSelectedIndex());
			bd.flik04.mAngio.doClick();
		});
		save(bd);
		String today = LocalDate.now().toString();
		AdPanelBas dcd = open(donor("1968-01-01", ",status,DCD,tidp_asystoli,tidp_insitu", 7, "J", today + " 10:00", today + " 10:40"));
		edt(() -> {
			dcd.flik01.mDCDdata.doClick();
			assertEquals("40", dcd.flik01.mDCDdialog.perfTime.getText());
			assertEquals(Color.RED, dcd.flik01.mDCDdialog.mFarg.getBackground());
			dcd.flik01.mDCDdialog.setVisible(false);
		});
		tab(dcd, 3);
		edt(() -> {
			dcd.flik04.mDiaSamt[7].doClick(); // no perfusion in situ after all: back to asystole, which for DCD is planned donation
			assertEquals(AdPanelBas.DON_PLAN - 1, dcd.mStatus.getSelectedIndex());
			dcd.flik04.mDiaSamt[3].doClick();
			dcd.flik04.mDiaSamt[1].doClick(); // consent only: accepted (for brain death: diagnosis done, above)
			assertEquals(AdPanelBas.ACCEPTED - 1, dcd.mStatus.getSelectedIndex());
		});
		save(dcd);
	}
}
