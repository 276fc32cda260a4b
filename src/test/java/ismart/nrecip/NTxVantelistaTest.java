package ismart.nrecip;

import static ismart.TestSession.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.MouseEvent;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import ismart.app.App;

/**
 * The waiting list (Recipient › Väntelista): PU.unique_id ⨝ MA.tplist, its filters, patient actions, import and
 * export; unit mast, kidney privileges, roles IMMUNOLOG, KOORD and BMATP. Needs Xvfb and stubs/bin first on PATH.
 */
class NTxVantelistaTest {
	static NTxVantelista vl;

	@BeforeAll
	static void up() throws Exception {
		login("NNNNJNJNJ", "njf:JJJJ");
		sql("insert into MA.tplist (id,anmdat,tptext) values (0,'2024-05-02','Prosang_Pdf')"); // a list read from PDF
		SwingUtilities.invokeLater(() -> App.mMenus.ntxvlItem.doClick());
		await(() -> App.ntxVL != null);
		vl = App.ntxVL;
	}

	static int patient(String bdate, String code1, String name) throws Exception {
		sql("insert into PU.unique_id (birthdate,code1,mode) values (?,?,1)", bdate, code1);
		int uid = ((Number) value("select uid from PU.unique_id where birthdate=? and code1=?", bdate, code1)).intValue();
		sql("insert into MA.tplist (id,cc,name,blgr,anmdat,onList,tptext) values (?,1,?,'A','2024-01-10','J','')", uid, name);
		return uid;
	}

	/** Rereads the list, as its timer does, with the search criteria cleared. */
	static void refresh() throws Exception {
		edt(() -> {
			vl.table_getData();
			((AbstractButton) field(vl, "mClearKrit")).doClick();
			NTxVantelista.fItemAll.doClick();
		});
	}

	static List<String> names() throws Exception {
		List<String> l = new ArrayList<>();
		edt(() -> {
			for (int i = 0; i < vl.mVlTable.getRowCount(); i++)
				l.add((String) vl.mVlTable.getValueAt(i, 3));
		});
		return l;
	}

	static int row(String name) throws Exception {
		return names().indexOf(name);
	}

	/** Clicks the patient's row, as the user does. */
	static void select(String name) throws Exception {
		int r = row(name);
		edt(() -> {
			vl.mVlTable.setRowSelectionInterval(r, r);
			vl.mVlTable.dispatchEvent(new MouseEvent(vl.mVlTable, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
		});
	}

	/** Waits for the job, which may still wait for a confirmation, to write this value. */
	static void awaitValue(Object expected, String q, Object... v) throws Exception {
		await(() -> expected.equals(value(q, v)));
	}

	/** Only patients on the list are shown; "Sök bland alla" finds one off it by full personnummer. */
	@Test
	void listShowsPatientsOnList() throws Exception {
		int on = patient("1950-01-01", "1237", "Anna Test");
		int off = patient("1960-02-02", "1233", "Bo Borta");
		sql("update MA.tplist set onList='N', tptext='Avanmald 2023' where id=?", off);
		refresh();
		assertTrue(names().contains("Anna Test"));
		assertFalse(names().contains("Bo Borta"), "only onList='J'");
		int r = row("Anna Test");
		edt(() -> {
			assertEquals(String.valueOf(on), vl.mVlTable.getValueAt(r, NTxVantelista.ID_COLUMN));
			((JTextField) field(vl, "mPnr")).setText("196002021233");
			((AbstractButton) field(vl, "searchOld")).doClick();
			assertEquals("Avanmald 2023", ((JTextArea) field(vl, "mVlText")).getText());
		});
	}

	/** The tab menu's lists (here HCV acceptors) and the criteria: temporarily unavailable, blood group. */
	@Test
	void filters() throws Exception {
		int hcv = patient("1961-01-01", "1234", "Hcv Hansson");
		sql("update MA.tplist set accHCV='J', blgr='B' where id=?", hcv);
		sql("update MA.tplist set tillfAv='J' where id=?", patient("1962-02-02", "1234", "Tillf Av"));
		refresh();
		assertTrue(names().contains("Tillf Av"));
		edt(() -> NTxVantelista.fItemHCV.doClick());
		assertTrue(names().contains("Hcv Hansson") && !names().contains("Tillf Av"));
		edt(() -> {
			NTxVantelista.fItemAll.doClick();
			((AbstractButton) field(vl, "selAv")).doClick();
		});
		assertFalse(names().contains("Tillf Av"), "temporarily unavailable hidden");
		edt(() -> ((JComboBox<?>) field(vl, "selBlgr")).setSelectedItem("B"));
		assertEquals(List.of("Hcv Hansson"), names());
		// regional changes: the patients whose list status a unit changed
		sql("update MA.tplist set avFlag='J' where id=?", hcv);
		refresh();
		edt(() -> NTxVantelista.fItemRegCh.doClick());
		assertEquals(List.of("Hcv Hansson"), names());
	}

	/** Column 0 tells the age of the last serum (a < 90 days, b, c > 180, x none, d long-time off); a fresh serum clears the reminder. */
	@Test
	void serumAgeAndReminder() throws Exception {
		String[] days = {"30", "120", "200"};
		for (int i = 0; i < 3; i++)
			sql("update MA.tplist set tptext=? where id=?", "Senaste serum: " + LocalDate.now().minusDays(Integer.parseInt(days[i])) + " ma",
					patient("1930-01-0" + (i + 1), "1234", "Serum " + days[i]));
		sql("update MA.tplist set tillfAv='L' where id=?", patient("1930-01-05", "1234", "Serum L"));
		int rem = patient("1930-01-06", "1234", "Serum R");
		sql("update MA.tplist set sndRemind='J', tptext=? where id=?", "Senaste serum: " + LocalDate.now() + " ma", rem);
		patient("1930-01-07", "1234", "Serum X");
		sql("update MA.tplist set tptext=? where id=?", "Senaste serum: " + LocalDate.now().minusDays(10), patient("1930-01-08", "1234", "Serum E")); // the date ends the text
		refresh();
		for (String[] c : new String[][] {{"30", "a"}, {"120", "b"}, {"200", "c"}, {"L", "d"}, {"X", "x"}}) {
			int r = row("Serum " + c[0]);
			edt(() -> assertEquals(c[1], vl.mVlTable.getValueAt(r, 0), c[0]));
		}
		int e = row("Serum E");
		edt(() -> assertEquals("a", vl.mVlTable.getValueAt(e, 0)));
		assertNull(value("select sndRemind from MA.tplist where id=?", rem));
	}

	/** A patient's flag (HCV), DCD decision and list status (temporarily off, with its comment). */
	@Test
	void patientFlagsAndStatus() throws Exception {
		int id = patient("1963-03-03", "1234", "Flagg Fredrik");
		refresh();
		select("Flagg Fredrik");
		edt(() -> ((AbstractButton) field(vl, "accHCV")).doClick());
		assertEquals("J", value("select accHCV from MA.tplist where id=?", id));
		select("Flagg Fredrik");
		SwingUtilities.invokeLater(((AbstractButton) field(vl, "mDCD"))::doClick);
		DCDDialog d = window(DCDDialog.class);
		edt(() -> {
			((JComboBox<?>) field(d, "mChoice")).setSelectedIndex(4);
			((AbstractButton) field(d, "mSave")).doClick();
		});
		awaitValue("J", "select dcd from MA.tplist where id=?", id);
		select("Flagg Fredrik");
		SwingUtilities.invokeLater(() -> ((JComboBox<?>) field(vl, "changeVl")).setSelectedIndex(1));
		obdeRio.TextInputDialog t = window(obdeRio.TextInputDialog.class);
		edt(() -> {
			((JTextArea) field(t, "mText")).setText("infektion");
			((AbstractButton) field(t, "mOK")).doClick();
		});
		await(() -> String.valueOf(value("select kommentar from MA.tplist where id=?", id)).startsWith("TILLF AV infektion ["));
		assertEquals("J", value("select tillfAv from MA.tplist where id=?", id));
	}

	/** The marginal-donor choice, beside the DCD one. */
	@Test
	void marginalDonor() throws Exception {
		int id = patient("1964-04-04", "1234", "Marg Maria");
		refresh();
		select("Marg Maria");
		AbstractButton b = field(vl, "mMarg");
		assertEquals(NTxVantelista.getText(20), b.getText());
		SwingUtilities.invokeLater(b::doClick);
		MargDonorDialog d = window(MargDonorDialog.class);
		edt(() -> {
			((JComboBox<?>) field(d, "mChoice")).setSelectedIndex(5);
			((AbstractButton) field(d, "mSave")).doClick();
		});
		awaitValue("D", "select margdon from MA.tplist where id=?", id);
	}

	/** The monthly-serum reminder column, editable for IMMUNOLOG. */
	@Test
	void serumReminder() throws Exception {
		int id = patient("1965-05-05", "1234", "Paminn Per");
		refresh();
		int r = row("Paminn Per");
		edt(() -> {
			assertTrue(vl.mVlTable.editCellAt(r, 1));
			vl.col_1_renderer.delegate.doClick();
		});
		awaitValue("J", "select sndRemind from MA.tplist where id=?", id);
	}

	/** For a donor, as its kidney tab hands it over: crossmatch answers, the selection by waiting time, DSA. */
	@Test
	void donorCrossmatchAndSelection() throws Exception {
		int older = patient("1966-06-06", "1234", "Korstest Aldre");
		sql("update MA.tplist set anmdat='2019-01-01' where id=?", older);
		patient("1967-07-07", "1234", "Korstest Yngre");
		patient("1968-08-08", "1234", "Korstest Utan");
		refresh();
		edt(() -> vl.setDonorData("900", "A", "S900", "45", "", "", "1.2", null));
		for (String n : new String[] {"Korstest Yngre", "Korstest Aldre"}) {
			select(n);
			edt(() -> {
				((JComboBox<?>) field(vl, "donXtestT")).setSelectedIndex(1);
				((JComboBox<?>) field(vl, "donXtestB")).setSelectedIndex(1);
				((AbstractButton) field(vl, "saveDonXtest")).doClick();
			});
		}
		assertEquals("N", value("select xtestT from PU.ddon_xtest where don_id=900 and rec_id=?", older));
		edt(() -> ((AbstractButton) field(vl, "makeUrval")).doClick());
		assertEquals(List.of("Korstest Aldre", "Korstest Yngre"), names());
		assertTrue(messages.get(messages.size() - 1).startsWith("F\u00f6r n\u00e4rvarande visas korstest-negativa"));
		select("Korstest Aldre");
		edt(() -> ((AbstractButton) field(vl, "mDSA")).doClick());
		window(FusionDialog.class).dispose();
	}

	static Object onList(String bdate, String code1) {
		return value("select t.onList from MA.tplist t join PU.unique_id u on u.uid=t.id where u.birthdate=? and u.code1=?", bdate, code1);
	}

	/** Läs in väntelistan (KOORD) from the blood centre's PDF: the file is kept, its patients listed, the others taken off. */
	@Test
	void importPdf() throws Exception {
		int gone = patient("1969-01-01", "1234", "Borta Bertil");
		AbstractButton read = field(vl, "readVL");
		for (String tag : new String[] {"Njure", "Njure, VL njure"}) { // first a list without its 'VL njure' tag
			Path pdf = Files.createTempFile(home, "vl", ".pdf");
			Document doc = new Document();
			PdfWriter.getInstance(doc, Files.newOutputStream(pdf));
			doc.open();
			for (String l : new String[] {"Klinisk immunologi och transfusionmedicin", "Transplantationsimmunologi", "22185 LUND 2024-05-02",
					"Transplantationsv\u00e4ntelista", tag, "Sida 1", "Pdfsson Petra 19 750202-1236", "Scandianummer 71234",
					"A RhD pos 72 kg 180 cm Uppsatt p\u00e5 v\u00e4ntelista: 2020-03-04", "Senaste serum: 2024-04-01 m\u00e5nadsprov",
					"Kommentarer:", "VL pausad", "MA Njurmottagningen", "Ring innan"})
				doc.add(new Paragraph(l));
			doc.close();
			SwingUtilities.invokeLater(read::doClick);
			fileDialog(pdf.toString());
			if (tag.equals("Njure")) { // the message, then no import: once it is answered and the click handled, the list is as it was
				await(() -> messages.contains("Ogiltig v\u00e4ntelista - tagg 'VL njure' saknas"));
				await(() -> java.util.Arrays.stream(java.awt.Window.getWindows()).noneMatch(w -> w.isShowing() && find(w, javax.swing.JOptionPane.class, null) != null));
				edt(() -> {});
				assertEquals("J", value("select onList from MA.tplist where id=?", gone));
			}
		}
		await(() -> "J".equals(onList("1975-02-02", "1236")));
		awaitEnd(importTplistItems.class); // not its buttons: it enables them before it reloads the table
		assertEquals("N", value("select onList from MA.tplist where id=?", gone));
		assertEquals("J", value("select removFlag from MA.tplist where id=?", gone));
		assertEquals("Pdfsson, Petra", ((String) value("select name from MA.tplist where scnr='71234'")).trim());
		assertEquals("malm", value("select enhKod from MA.tplist where scnr='71234'"));
		assertEquals("2020-03-04", String.valueOf(value("select anmdat from MA.tplist where scnr='71234'")));
		assertEquals("pdf", value("select ext from MA.labimport where fnamn='tplist'"));
		assertEquals("2024-05-02", String.valueOf(value("select anmdat from MA.tplist where id=0")));
	}

	/** A pancreas list takes off only the pancreas rows (C, A, O) it does not name: kidney and islet cell rows stay. */
	@Test
	void importPancreasList() throws Exception {
		int pa = patient("1971-01-01", "1234", "Pankreas Paul"), otx = patient("1971-02-02", "1234", "Ocell Olle"), kid = patient("1971-03-03", "1234", "Njure Nils");
		sql("update MA.tplist set pankreas='C' where id=?", pa);
		sql("update MA.tplist set pankreas='B' where id=?", otx);
		messages.clear();
		new importTplistItems(new ArrayList<>(), 0, NTxVantelista.TPLISTTYP.PANKR, field(vl, "mProbar"), vl).start();
		awaitEnd(importTplistItems.class);
		assertEquals("[]", messages.toString());
		assertEquals(List.of("N", "J", "J", "J"), List.of(value("select onList from MA.tplist where id=?", pa), value("select removFlag from MA.tplist where id=?", pa),
				value("select onList from MA.tplist where id=?", otx), value("select onList from MA.tplist where id=?", kid)));
	}

	/** An import stopped before its end leaves the old rows it did not reach on the list. */
	@Test
	void importStopped() throws Exception {
		int old = patient("1971-04-04", "1234", "Kvar Karin");
		vl.stopTplistRead = true;
		new importTplistItems(new ArrayList<>(List.of(new TpListItem())), 0, NTxVantelista.TPLISTTYP.NJUR, field(vl, "mProbar"), vl).start();
		awaitEnd(importTplistItems.class);
		vl.stopTplistRead = false;
		assertEquals(java.util.Arrays.asList("J", null), java.util.Arrays.asList(value("select onList from MA.tplist where id=?", old), value("select removFlag from MA.tplist where id=?", old)));
	}

	/** The text form of the list: one block per Scandianummer with its unit, invalid personnummer skipped. */
	@Test
	void importText() throws Exception {
		Path txt = Files.createTempFile(home, "vl", ".txt");
		Files.writeString(txt, String.join("\n", "Klinisk immunologi och transfusionmedicin", "Transplantationsv\u00e4ntelista",
				"Transplantationsimmunologi", "Njure, VL", "Utskriftsdatum: 2024-05-03 10:00", "Scandianummer 81234", "19 850101-1236",
				"TEXTSSON TORE", "O RhD pos", "Uppsatt p\u00e5 v\u00e4ntelista: 2019-06-07", "Taggar: VL pausad", "Behandlande enhet", "LUND",
				"Scandianummer 81235",
				"19 850101-1230", "FEL FELIX", "A RhD pos", ""));
		SwingUtilities.invokeLater(((AbstractButton) field(vl, "readVL"))::doClick);
		fileDialog(txt.toString());
		await(() -> "J".equals(onList("1985-01-01", "1236")));
		awaitEnd(importTplistItems.class);
		assertEquals("Textsson, Tore", value("select name from MA.tplist where scnr='81234'"));
		assertEquals("O", value("select blgr from MA.tplist where scnr='81234'"));
		assertEquals("2019-06-07", String.valueOf(value("select anmdat from MA.tplist where scnr='81234'")));
		assertEquals(List.of("LUND", "lund"), List.of(value("select enhet from MA.tplist where scnr='81234'"), value("select enhKod from MA.tplist where scnr='81234'")));
		assertNull(value("select id from MA.tplist where scnr='81235'"));
	}

	/** Exportera Excelfil, Lista till Pdf (temp files, handed to the desktop) and Skriv ut (HTML viewer). */
	@Test
	void exportAndPrint() throws Exception {
		patient("1969-09-09", "1234", "Export Erik");
		refresh();
		int r = row("Export Erik") + 1;
		long t0 = System.currentTimeMillis() / 1000 * 1000 - 1000;
		SwingUtilities.invokeLater(NTxVantelista.fItemExcel::doClick);
		await(() -> {
			try (HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(tempFile("tmpExcel", ".xls")))) {
				return tempFile("tmpExcel", ".xls").lastModified() >= t0 && "Export Erik".equals(wb.getSheetAt(0).getRow(r).getCell(1).getStringCellValue());
			} catch (Exception e) {
				return false;
			}
		});
		SwingUtilities.invokeLater(NTxVantelista.fItemPdf::doClick);
		await(() -> {
			try (PDDocument d = PDDocument.load(tempFile("tplist_tmp", ".pdf"))) {
				return tempFile("tplist_tmp", ".pdf").lastModified() >= t0 && new PDFTextStripper().getText(d).contains("Export Erik");
			} catch (Exception e) {
				return false;
			}
		});
		SwingUtilities.invokeLater(NTxVantelista.fItemPrint::doClick);
		obdeRio.rasHtmlViewer v = window(obdeRio.rasHtmlViewer.class);
		edt(() -> {
			assertTrue(find(v, JEditorPane.class, null).getText().contains("Export Erik"));
			v.dispose();
		});
	}

	/** From the recipient record (Njurrecipient), "add to VL": on the list, the work-up at status 3. */
	@Test
	void addFromRecord() throws Exception {
		sql("insert into PU.unique_id (birthdate,code1,mode) values ('1945-03-03','1231',1)");
		Object id = value("select uid from PU.unique_id where birthdate='1945-03-03'");
		sql("insert into MA.smart_id (id,enamn,fnamn,cc) values (?,'Remiss','Rut',1)", id);
		sql("insert into MA.njtx_utred (id,inkDate,status,enhKod,blgr,cc) values (?,'2024-02-01',2,'mast','AB',1)", id);
		int n = App.mApp.mAppTab.getTabCount();
		SwingUtilities.invokeLater(() -> App.mMenus.ntxrecItem.doClick());
		await(() -> App.mApp.mAppTab.getTabCount() > n);
		NjTxRecipPanel p = (NjTxRecipPanel) ((obdeRio.rasScrollPane) App.mApp.mAppTab.getComponentAt(n)).getViewport().getView();
		edt(() -> {
			type((JTextField) p.mIdPanel.mPid.getComponent(1), "19450303");
			type((JTextField) p.mIdPanel.mPid.getComponent(2), "1231");
		});
		await(() -> p.curId.length() > 0);
		edt(() -> ((AbstractButton) field(p, "mAddToVl")).doClick());
		assertEquals("J", onList("1945-03-03", "1231"));
		assertEquals("AB", value("select blgr from MA.tplist where id=?", id));
		assertEquals(3, value("select status from MA.njtx_utred where id=?", id));
	}
}
