/*
 * Runs the DCD report review in database DM from start to finish. It seeds a DCD donor donated 100
 * days ago, with one kidney and one lung recipient, each with a complication, and logs in. It then
 * opens the report table, checks which report periods are editable, and opens and mails the report
 * from column 4. Finally it approves the initial report in column 5 and checks the stored reviewer
 * and date.
 */
package ismart.coord;

import static ismart.TestSession.*;
import static ismart.coord.AllocationJobsTest.sendMail;
import static org.junit.jupiter.api.Assertions.*;

import java.time.LocalDate;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableModel;

import org.junit.jupiter.api.Test;

import ismart.app.App;
import obdeRio.rasHtmlViewer;

/**
 * Avliden donator › Rapport DCD in database DM (the DCD monitoring committee): the report of a
 * DCD donor with its kidney and lung recipients shown and mailed, the coordinator's initial report approved.
 */
class DcdReviewTest {
	@Test
	void dcdReportReview() throws Exception {
		start("DM");
		// The donation is 100 days back, so the 3-month period has passed and the 12-month one has
		// not; the editable-cell checks below rest on this.
		String don = LocalDate.now().minusDays(100) + " 08:00";
		sql("insert into PU.unique_id (uid,birthdate,code1,mode) values (910,'1960-05-05','1234',1)");
		sql("insert into PU.ddonor_bas (id,DCD,scandianr,ownerDB,age,kon,tidp_inkomst,tidp_opstart) values (910,'J','66001','MA',55,'K',?,?)", don, don);
		// Only the initial and 3-month reports are marked by the coordinator, so the 2-week cell
		// stays read-only.
		sql("insert into PU.ddonor_dcd (id,rappIni,rappIniAnv,rapp3m,rapp3mAnv) values (910,?,'MAkoord',?,'MAkoord')", don, don);
		sql("insert into MA.smart_id (id,sex,scnr) values (901,'M','S901')");
		sql("insert into MA.smart_tx (id,txno,donId,txDate,age) values (901,1,910,?,17532)", don.substring(0, 10));
		// surgical complications by organ: each code's other-organ row (kat 10: kidney 1, lung 2) sorts first
		sql("insert into PU.smart_koder (kat,subkat,kod,ntext,idx) values (10,2,'1','Bronkanastomosstenos',0),(10,1,'2','Lymfocele',0),"
				+ "(10,1,'1','Urinlackage',1),(10,2,'2','Bronkomalaci',1)");
		sql("insert into MA.smart_id (id,sex) values (902,'K')");
		sql("insert into MA.lung_tx (id,txno,donId,txDate) values (902,1,910,?)", don.substring(0, 10));
		// There is one complication per recipient, and the report must show both the kidney's and
		// the lung's text.
		sql("insert into MA.smart_comp (id,txno,date,cc,kat,typ,organ) values (901,1,?,1,1,1,'N'),(902,1,?,1,1,2,'U')", don.substring(0, 10), don.substring(0, 10));
		login("DM", "NNNNNNNNN", "cdn:JNNN");
		edt(() -> App.mMenus.dcdItem.doClick());
		JTable t = App.mDcdW.rapportTable;
		TableModel m = t.getModel();
		edt(() -> {
			assertEquals("910", t.getValueAt(0, 0));
			assertEquals("Malmö", t.getValueAt(0, 2));
			// the committee reviews a report the coordinator has marked, once its period has passed
			assertTrue(m.isCellEditable(0, 5));
			assertFalse(m.isCellEditable(0, 7), "2 weeks: not marked by the coordinator");
			assertTrue(m.isCellEditable(0, 9), "3 months: marked, 100 days passed");
			assertFalse(m.isCellEditable(0, 11), "12 months not passed");
			t.changeSelection(0, 4, false, false);
			t.editCellAt(0, 4);
		});
		// The click is posted rather than run through edt, which leaves the test thread free to
		// wait for the viewer window.
		SwingUtilities.invokeLater(() -> ((JButton) t.getEditorComponent()).doClick());
		rasHtmlViewer v = window(rasHtmlViewer.class);
		String html = ((javax.swing.JEditorPane) field(v, "mPane")).getText();
		assertTrue(html.contains("<b>Id: </b>910") && html.contains("S901") && html.contains("48.0"), html);
		assertTrue(html.contains("Urinlackage") && html.contains("Bronkomalaci"), html);
		JButton mail = field(v, "mMail");
		SwingUtilities.invokeLater(() -> mail.doClick());
		// Only the start of the captured mail is checked: recipient, subject and the donor id.
		assertTrue(sendMail("dmc@example.org").startsWith("MAILTO:dmc@example.org#SUBJECT:DCD-rapport alert#BODYHTML:Ny/uppdaterad DCD-rapport avseende idnr 910"));
		edt(() -> {
			t.changeSelection(0, 5, false, false);
			t.editCellAt(0, 5);
			((JComboBox<?>) t.getEditorComponent()).setSelectedItem("godkänd");
		});
		// Choosing "godkänd" stores the logged-in user as reviewer and today as the initial
		// report's time.
		assertEquals("DMtester", value("select rappIniAnv from PU.ddonor_dcd where id=910"));
		assertEquals(LocalDate.now().toString(), String.valueOf(value("select rappIni from PU.ddonor_dcd where id=910")).substring(0, 10));
	}
}
