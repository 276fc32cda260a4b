package ismart.tx;

import static ismart.TestSession.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.table.JTableHeader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import ismart.app.App;
import ismart.nrecip.NTxStatistik;
import ismart.nrecip.SurvivalGraf;
import obdeRio.rasHtmlViewer;
import obdeRio.rasScrollPane;

/**
 * Recipient › Statistik: the organ statistics and the year summary with the waiting list now, on data of
 * this year entered here. Needs Xvfb and stubs/bin first on PATH.
 */
class StatisticsJobsTest {
	static final int Y = LocalDate.now().getYear();

	static int person(String bdate) throws Exception {
		sql("insert into PU.unique_id (birthdate,code1,mode) values (?,'1234',1)", bdate);
		return ((Number) value("select max(uid) from PU.unique_id")).intValue();
	}

	/** A kidney transplant (and its recipient unless there): id, txno, date, CD/LD, blood group, age in days, donor. */
	static int tx(int id, int txno, String date, String typ, String blgr, Integer age, Integer donId) throws Exception {
		if (value("select id from MA.smart_id where id=?", id) == null)
			sql("insert into MA.smart_id (id,cc,lan,anv) values (?,1,12,'tester')", id);
		sql("insert into MA.smart_tx (id,txno,txDate,tpTyp,blgr,age,donId,accDate,cc) values (?,?,?,?,?,?,?,?,1)", id, txno, date, typ, blgr,
				age, donId, typ.equals("CD") ? LocalDate.parse(date).minusDays(365).toString() : null);
		return id;
	}

	@BeforeAll
	static void data() throws Exception {
		start("MA");
		// county code 12 (code system 3); pairs of codes, as CodeSystemPanel.firstIndexOfKat misses single ones
		sql("insert into PU.smart_koder (kat,subkat,kod,ntext,idx) values (0,null,'0','-',1),(0,null,'1','-',2),"
				+ "(3,null,'12','Skåne län',1),(3,null,'13','Hallands län',2),(999,null,'0','-',1),(999,null,'1','-',2)");
		// transplants of this year, on its first and last day; and just outside it
		tx(person("1970-01-01"), 1, Y + "-01-01", "CD", "A", 18263, null);
		int ld = person("1960-01-01");
		sql("insert into MA.ldonor_bas (id,slakt) values (?,'Syskon')", ld);
		int two = person("1980-01-01");
		tx(two, 1, "2010-05-05", "CD", "AB", 10000, null);
		tx(two, 2, Y + "-12-31", "LD", "AB", 15000, ld);
		tx(person("1975-01-01"), 1, (Y - 1) + "-12-31", "CD", "O", 18000, null);
		tx(person("1976-01-01"), 1, (Y + 1) + "-01-01", "CD", "O", 18000, null);
		// new on the waiting list this year: for a first and (patient two) a second transplant; one of last year.
		// On the list now: the first, and one waiting for a second since 2016
		int three = tx(person("1985-01-01"), 1, "2015-01-01", "CD", "AB", 10000, null);
		sql("insert into MA.tplist (id,anmdat,onList,blgr,tillfAv) values (?,?,'J','B','J'),(?,?,'N','AB',null),(?,?,'N','O',null),"
				+ "(?,'2016-01-01','J','AB',null)", person("1990-06-01"), Y + "-02-02", two, Y + "-12-31", person("1950-01-01"), (Y - 1) + "-12-31", three);
		// donors: two actual of the year at MA (txenh 1), one current; one of last year, one at another unit
		String d = "insert into PU.ddonor_bas (id,status,tidp_1stcontact,tidp_opstart,txenh,sjukhus,avd,kon,blgr,age,DCD,anv) values (?,?,?,?,?,?,?,?,?,?,?,?)";
		sql(d, person("1971-01-01"), 8, Y + "-03-01 10:00", null, 1, "41001", "NIVA 2", "M", "A1", 50, "J", "tester");
		sql(d, person("1972-01-01"), 8, null, Y + "-06-01 08:00", 1, "41002", null, null, "O", 30, null, "annan");
		sql(d, person("1973-01-01"), 13, Y + "-07-07 07:00", null, 1, "41002", null, "K", "B", 40, null, null);
		sql(d, person("1974-01-01"), 8, (Y - 1) + "-12-31 23:00", null, 1, "41002", null, "K", "B", 40, null, null);
		sql(d, person("1975-01-01"), 8, Y + "-05-05 05:00", null, 3, "41002", null, "K", "B", 40, null, null);
		// for the survival curves, CD transplants of 2000: graft lost at day 100, followed 400 and 800 days (the patient
		// died then) and 2000 days; an LD transplant is left out by the query
		for (String[] r : new String[][] { { "100", "J", null }, { "400", null, null }, { "800", null, "800" }, { "2000", null, null } }) {
			int id = tx(person("1960-01-01"), 1, "2000-01-01", "CD", "A", 15000, null);
			sql("update MA.smart_tx set fTime=?,graftLoss=?,dTime=? where id=?", r[0], r[1], r[2], id);
			sql("update MA.smart_id set dead=? where id=?", r[2] == null ? null : "J", id);
		}
		tx(person("1961-01-01"), 1, "2000-02-02", "LD", "A", 15000, null);
		login("NNNNNNNNN", "njf:JJJJ");
	}

	@BeforeEach
	void clear() {
		messages.clear();
	}

	static <T> T view(Class<T> k) {
		return k.cast(((rasScrollPane) App.mApp.mAppTab.getSelectedComponent()).getViewport().getView());
	}

	/** The year's transplants, donors and new waiting-list patients: the period is 1 January to 31 December. */
	@Test
	void yearSummaryAndWaitingListNow() throws Exception {
		edt(() -> App.mMenus.stat2Item.doClick());
		StatistikTotalt s = (StatistikTotalt) App.mApp.mAppTab.getSelectedComponent();
		NjurTxData n = s.njurTxData;
		assertEquals("2 1 1 1 1 1 1", n.tot + " " + n.nAD + " " + n.nLD + " " + n.blgrA + " " + n.blgrAB + " " + n.tx1 + " " + n.tx2);
		assertEquals(365, n.vtidMedian, 0.01);
		assertEquals(50, n.ageAD, 0.01);
		assertEquals("1 1 0", n.nyVL_1st + " " + n.nyVL_2nd + " " + n.nyVL_3rd);
		assertEquals(1, s.LDslaktArray.size());
		assertEquals("1 0 1 1", s.ADhash.get("41001a")[0] + " " + s.ADhash.get("41001a")[1] + " " + s.ADhash.get("41002")[0] + " " + s.ADhash.get("41002")[1]);
		assertEquals(2, s.ADidx.size());
		assertEquals("1 0 1", s.ADman + " " + s.ADkvinna + " " + s.ADdcd);
		edt(() -> s.paint(new BufferedImage(1200, 800, BufferedImage.TYPE_INT_RGB).getGraphics()));
		assertEquals("[]", messages.toString());
		// missing data: only the user's own donors, or all
		assertTrue(s.notes.contains("Grund för donbeslut saknas") && !s.notes.contains("Kön saknas"), s.notes);
		edt(() -> {
			s.allUsers.setSelected(true);
			s.arsMenu.setSelectedItem(String.valueOf(Y));
		});
		assertTrue(s.notes.contains("Kön saknas"), s.notes);
		edt(() -> s.nowVL.doClick());
		VLnowData v = s.vlNow;
		assertEquals("2 1 1 1 1 1", v.tot + " " + v.tillfav + " " + v.b + " " + v.ab + " " + v._1st + " " + v._2nd);
		// the one waiting since 2016 got a second kidney since: counted once, toward a third transplant
		Object three = value("select id from MA.tplist where anmdat='2016-01-01'");
		sql("insert into MA.smart_tx (id,txno,txDate,cc) values (?,2,'2017-01-01',1)", three);
		edt(() -> s.nowVL.doClick());
		assertEquals("2 1 0 1", s.vlNow.tot + " " + s.vlNow._1st + " " + s.vlNow._2nd + " " + s.vlNow._3rd);
		sql("delete from MA.smart_tx where id=? and txno=2", three);
		edt(() -> s.paint(new BufferedImage(1200, 800, BufferedImage.TYPE_INT_RGB).getGraphics()));
		messages.clear();
		edt(() -> s.arsMenu.setSelectedItem("2015")); // no living-donor transplant, no new registration
		assertEquals("[]", messages.toString());
	}

	@SuppressWarnings("unchecked")
	static <T> T get(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return (T) f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	static void click(Object o, String name) throws Exception {
		edt(() -> ((AbstractButton) get(o, name)).doClick());
	}

	static void choose(JComboBox<?> b, String code) throws Exception {
		edt(() -> {
			for (int i = 0; i < b.getItemCount(); i++)
				if (String.valueOf(b.getItemAt(i)).endsWith("(" + code + ")"))
					b.setSelectedIndex(i);
		});
	}

	/** txDate and survival data of the CD transplants fetched, graft and patient survival drawn, the list saved and printed. */
	@Test
	void organStatisticsAndSurvival() throws Exception {
		edt(() -> App.mMenus.stat1Item.doClick());
		NTxStatistik p = view(NTxStatistik.class);
		choose(get(p, "selField"), "txDate");
		click(p, "mAddDir");
		edt(() -> ((JComboBox<?>) get(p, "selAdd")).setSelectedIndex(4)); // survival data
		choose(get(p, "whField"), "tpTyp");
		choose(get(p, "whChoices"), "CD");
		choose(get(p, "whField"), "txDate");
		edt(() -> {
			((JComboBox<?>) get(p, "mWhKrit")).setSelectedIndex(3); // <
			((JTextField) get(p, "mWhVillkor")).setText("2001-01-01");
		});
		click(p, "mAddCond");
		click(p, "mSendQuery");
		assertEquals("b.txDate,b.id,b.txno,b.graftLoss,b.fTime,a.dead,b.dTime", ((JTextArea) get(p, "mSelectText")).getText());
		assertEquals("b.tpTyp='CD' and b.txDate<'2001-01-01'", ((JTextArea) get(p, "mCondText")).getText());
		JTable t = get(p, "mDataTable");
		assertEquals(4, t.getRowCount());
		SurvivalGraf g = get(p, "mSurvGraf");
		click(p, "mSurvCurv");
		await(() -> get(g, "mPunktLists") != null && !StatisticsJobsTest.<List<?>>get(g, "mPunktLists").isEmpty());
		List<Point> graft = StatisticsJobsTest.<List<List<Point>>>get(g, "mPunktLists").get(0);
		// 5 years over 565 pixels; at risk in an interval: the mean of those followed at its start and end
		assertEquals(List.of(100, 71, 71), List.of(graft.get(30).y, graft.get(32).y, graft.get(564).y), "1 loss of 3.5 at risk");
		edt(() -> ((JComboBox<?>) get(g, "mGraftOrPatient")).setSelectedIndex(1));
		List<Point> pat = StatisticsJobsTest.<List<List<Point>>>get(g, "mPunktLists").get(0);
		assertEquals(List.of(100, 33), List.of(pat.get(247).y, pat.get(249).y), "1 death of 1.5 at risk");
		Path f = Files.createTempFile("stat", ".txt");
		SwingUtilities.invokeLater(() -> p.saveItem.doClick());
		fileDialog(f.toString());
		await(() -> f.toFile().length() > 0);
		assertTrue(Files.readString(f).startsWith("txDate\tid\ttxno\tgraftLoss\tfTime\tdead\tdTime\t\r"));
		edt(() -> p.printItem.doClick());
		assertTrue(all(window(rasHtmlViewer.class), JEditorPane.class).get(0).getText().contains("2000"));
		assertEquals("[]", messages.toString());
		// max and min of the date column are refused, as median, mean and sum are
		JTableHeader h = t.getTableHeader();
		edt(() -> h.dispatchEvent(new MouseEvent(h, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false)));
		edt(() -> p.sItem[4].doClick());
		edt(() -> p.sItem[5].doClick());
		assertEquals(List.of("Analysen kan inte utf\u00f6ras p\u00e5 denna datatypen", "Analysen kan inte utf\u00f6ras p\u00e5 denna datatypen"), messages);
		messages.clear();
		// a number column compared with a word: the failing query is shown, not an empty table
		choose(get(p, "whField"), "txno");
		edt(() -> ((JTextField) get(p, "mWhVillkor")).setText("x"));
		click(p, "mAddCond");
		click(p, "mSendQuery");
		assertTrue(messages.size() == 1 && messages.get(0).startsWith("SQL EXCEPTION"), messages.toString());
	}
}
