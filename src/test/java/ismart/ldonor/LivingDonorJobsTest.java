/*
 * Drives the living kidney donor windows end to end through Swing and checks what they write to
 * the database. Each test opens a menu item, fills fields on the event thread through edt, and
 * waits with await for windows or rows. Rows are planted with seed and row before a window reads
 * them, and private fields are reached by reflection through f. Replies for dialogs are queued in
 * answers before the click that raises them, and dialog texts are read from messages, which is
 * cleared before each test. Setup writes a user file and a seed XML for the Scandia server, puts
 * its address in scandia.url, logs in, and starts a daemon thread that clears the save dialog and
 * the Scandia login window.
 */
package ismart.ldonor;

import static ismart.TestSession.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ismart.admin.StepAnalysPanel;
import ismart.app.App;
import ismart.nrecip.NjTxRecipPanel;
import obdeRio.GetScandiaAuth;
import obdeRio.PersonId;
import obdeRio.rasExaminPanel;
import obdeRio.rasHtmlViewer;
import obderio.UI.Tidpunkt;
import stubs.scandia.ScandiaServer;

/** The living donor jobs (Levande njurdonator) from the menu, against the stand-in server. */
class LivingDonorJobsTest {
	@TempDir
	static Path dir;

	@BeforeAll
	static void up() throws Exception {
		// One user "sc" with password "pw", the same pair the background thread types into the
		// Scandia login window.
		Files.writeString(dir.resolve("users.properties"), "sc=pw\n");
		// Donor number 7001 with one follow-up on 2023-05-10 of 3 weeks out of work, height 170
		// and a diabetes row; scandiaValidateSaveCheckFetch types 7001 and expects that follow-up
		// to come back with sick leave 3.
		Files.writeString(dir.resolve("seed.xml"), "<D><V_LIV_KI_DONOR2 DONORNUMBER='7001' PERSON_NUMBER='700301' DATE_OF_BIRTH='1970-03-01T00:00:00'"
				+ " COUNTRY_CODE='SE'/><LIV_DON_FOLLOW_UP DONORNUMBER='7001' FOLLOW_UP_NUMBER='1' DATE_OF_CONSULTATION='2023-05-10T00:00:00'"
				+ " WEEKS_OUT_OF_WORK='3'/><V_LIV_KI_DONOR_FU2 DONORNUMBER='7001' HEIGHT='170'/>"
				+ "<LIV_DON_FU_DIABETES DONORNUMBER='7001' FOLLOW_UP_NUMBER='1' DIAB_TREATMENT='IN'/></D>");
		// Port 0 lets the server take any free port; the port it got is read back and put into the
		// scandia.url system property.
		System.setProperty("scandia.url", "http://127.0.0.1:" + ScandiaServer.start(0, dir.toString()).getAddress().getPort() + "/");
		// Logs in once for the whole class, so every test opens its windows from the same session
		// and database.
		login("JNNNNNJNN", "ldu:JJJJ njf:JJJJ");
		// The loop runs until an exception ends it. Every 100 ms it looks on the event thread for
		// the save dialog and for a showing GetScandiaAuth window, so no test blocks on these
		// prompts.
		Thread t = new Thread(() -> { // answers the save dialog and the Scandia login
			while (true)
				try {
					Thread.sleep(100);
					edt(() -> {
						if (App.saveDialog.isShowing())
							find(App.saveDialog, JButton.class, "Spara").doClick();
						for (Window w : Window.getWindows())
							if (w instanceof GetScandiaAuth && w.isShowing()) {
								// The login window's first text field gets the user name and the
								// second gets the password, matching users.properties.
								List<JTextField> l = all(w, JTextField.class);
								l.get(0).setText("sc");
								l.get(1).setText("pw");
								find(w, JButton.class, "OK").doClick();
							}
					});
				} catch (Exception e) {
					// Any exception, whether an interrupt during sleep or a failure inside edt,
					// ends the thread, and later prompts would then stay open.
					return;
				}
		});
		// A daemon thread, so the endless loop does not keep the JVM alive after the tests.
		t.setDaemon(true);
		t.start();
	}

	@BeforeEach
	void clear() {
		// Tests share one session, so queued answers and shown texts from one test must not leak
		// into the next.
		messages.clear();
		answers.clear();
	}

	/**
	 * Walks from the runtime class up through each superclass until one declares the named field,
	 * so private fields of a parent class are found too. If none declares it, it throws
	 * IllegalArgumentException with the name. The cast is unchecked, so a wrong type only fails
	 * where the caller uses the value.
	 */
	@SuppressWarnings("unchecked")
	static <T> T f(Object o, String name) {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				Field x = c.getDeclaredField(name);
				x.setAccessible(true);
				return (T) x.get(o);
			} catch (ReflectiveOperationException e) {
			}
		throw new IllegalArgumentException(name);
	}

	/**
	 * The click is queued with invokeLater rather than run through edt, so a window or dialog it
	 * opens cannot block the test thread. The method then waits until last() is an instance of k.
	 */
	static <T> T menu(AbstractButton item, Class<T> k) throws Exception {
		SwingUtilities.invokeLater(item::doClick);
		await(() -> k.isInstance(last()));
		return k.cast(last());
	}

	/** a showing window of a class this package can't name */
	static Window windowNamed(String cls) throws Exception {
		// A one-element array lets the lambda store the window found by each try of await.
		Window[] w = new Window[1];
		// Matches on the runtime class name and requires isShowing, so hidden windows of the same
		// class left by earlier tests are passed over.
		await(() -> (w[0] = Arrays.stream(Window.getWindows()).filter(x -> x.getClass().getName().equals(cls) && x.isShowing())
				.findFirst().orElse(null)) != null);
		return w[0];
	}

	/**
	 * Clicks later on the event thread, so a modal dialog the click opens does not block the
	 * caller, which then waits for that window. It takes Object, so a value returned by f can be
	 * passed without a cast.
	 */
	static void later(Object button) {
		SwingUtilities.invokeLater(((AbstractButton) button)::doClick);
	}

	/** the text a report window shows */
	static String shown(Window w) throws Exception {
		// The document's character content is returned, which is what the report shows rather than
		// its markup.
		Document d = find(w, JEditorPane.class, null).getDocument();
		return d.getText(0, d.getLength());
	}

	/**
	 * Setting the text alone fires no key listener, so a KEY_RELEASED event with the last
	 * character follows. An empty string fails at charAt(-1).
	 */
	static void type(JTextField f, String s) {
		f.setText(s);
		f.dispatchEvent(new KeyEvent(f, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_UNDEFINED, s.charAt(s.length() - 1)));
	}

	/** a person in PU.unique_id with a row in the table (MA.ldonor_bas when null): columns and values as pairs */
	static int seed(String table, Object... cv) throws Exception {
		// Inserts a fresh PU.unique_id row and reads its generated key. That key becomes the id of
		// the row in the given table, for example seed(null, "enamn", "Utreds", "status", 2) gives
		// MA.ldonor_bas (id,enamn,status) = (new id, 'Utreds', 2).
		try (Connection c = engine.open()) {
			PreparedStatement p = c.prepareStatement("insert into PU.unique_id (birthdate,code1,mode) values ('1960-01-01','0000',1)",
					Statement.RETURN_GENERATED_KEYS);
			p.executeUpdate();
			ResultSet rs = p.getGeneratedKeys();
			rs.next();
			int id = rs.getInt(1);
			row(table == null ? "MA.ldonor_bas" : table, id, cv);
			return id;
		}
	}

	/** a row with this id: further columns and values as pairs */
	static void row(String table, int id, Object... cv) throws Exception {
		// Pairs are taken two at a time. For example, cv = {"blgr", "O", "calcPRA", 10.0} builds
		// columns "id,blgr,calcPRA", placeholders "?,?,?" and values {id, "O", 10.0}. An odd count
		// of arguments fails with ArrayIndexOutOfBoundsException.
		String cols = "id", q = "?";
		Object[] vals = new Object[cv.length / 2 + 1];
		vals[0] = id;
		for (int i = 0; i < cv.length; i += 2) {
			cols += "," + cv[i];
			q += ",?";
			vals[i / 2 + 1] = cv[i + 1];
		}
		// Table and column names are joined into the SQL text; only the values are bound as
		// parameters.
		sql("insert into " + table + " (" + cols + ") values (" + q + ")", vals);
	}

	/**
	 * Tries "1230", "1231" and so on, and returns the first code PersonId.testPersonnummerSE
	 * accepts for this birth date, so each test gets a valid personnummer.
	 */
	static String pnr(String bdate) {
		for (int c = 0;; c++)
			if (PersonId.testPersonnummerSE(bdate, "123" + c))
				return "123" + c;
	}

	/**
	 * Uses equals on the cell value, so the type matters: an Integer id does not match a String
	 * cell, and callers pass String.valueOf(id).
	 */
	static boolean has(JTable t, int col, Object v) {
		for (int i = 0; i < t.getRowCount(); i++)
			if (v.equals(t.getValueAt(i, col)))
				return true;
		return false;
	}

	/** Levande njurdonator › Njurdonator, a personnummer typed; "Ja" to a new identity */
	static LDnjure donor(String bdate) throws Exception {
		// "Ja" is queued before typing, because completing the personnummer asks whether to create
		// the new identity.
		LDnjure d = menu(App.mMenus.nldItem, LDnjure.class);
		answers.add("Ja");
		edt(() -> {
			// Component 1 of the id panel takes the birth date and component 2 takes the code; the
			// code typed last completes the number.
			type((JTextField) d.mPid.getComponent(1), bdate);
			type((JTextField) d.mPid.getComponent(2), pnr(bdate));
		});
		// curId is filled once the new identity exists; the messages from opening are dropped so
		// each test sees only its own.
		await(() -> d.curId.length() > 0);
		messages.clear();
		return d;
	}

	@Test
	void adminListsSearchStatsPrint() throws Exception {
		int done = seed(null, "enamn", "Opererad", "status", 6, "op_dat", "2020-03-01");
		int work = seed(null, "enamn", "Utreds", "status", 2);
		LDadmin a = menu(App.mMenus.nLdAdminItem, LDadmin.class);
		// The graph data and the follow-up list are built after the window opens, so both are
		// waited for before any check.
		await(() -> a.mGraf.allData != null && a.mLastFupTable.getRowCount() > 0);
		String sid = String.valueOf(done);
		assertTrue(has(a.mTable1, 5, sid), "operated, not validated in Scandia");
		assertTrue(has(a.mLastFupTable, 5, sid), "no follow-up for 5 years");
		assertTrue(a.mGraf.allData[3] >= 1 && a.mGraf.fupTot[1] >= 1);
		edt(() -> a.mStvalList.setSelectedIndex(4)); // aktuella utredningar
		assertTrue(has(a.mLDonorTable, 7, String.valueOf(work)));
		assertFalse(has(a.mLDonorTable, 7, sid));
		edt(() -> {
			a.mSokEnamn.setText("Opere");
			a.mSok.doClick();
		});
		// Searching by the surname prefix "Opere" leaves one row. The name column shows the
		// surname followed by ", " because no first name was seeded.
		assertEquals(1, a.mLDonorTable.getRowCount());
		assertEquals("Opererad, ", a.mLDonorTable.getValueAt(0, 1));
		edt(() -> a.mPrint.doClick());
		rasHtmlViewer v = window(rasHtmlViewer.class);
		assertTrue(shown(v).contains("Opererad"));
		edt(v::dispose);
		edt(() -> { // a double click opens the donor
			a.mLDonorTable.setRowSelectionInterval(0, 0);
			// A MOUSE_CLICKED event with click count 2 at (5,5) is what the table takes as a
			// double click on the selected row.
			a.mLDonorTable.dispatchEvent(new MouseEvent(a.mLDonorTable, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		});
		await(() -> last() instanceof LDnjure && ((LDnjure) last()).mEnamn.getText().equals("Opererad"));
		assertEquals(List.of(), messages);
	}

	@Test
	void planOpDate() throws Exception {
		int id = seed(null, "enamn", "Planerad", "status", 4, "rec_klar", "J", "rec_namn", "Mott");
		LDadmin a = menu(App.mMenus.nLdAdminItem, LDadmin.class);
		edt(() -> a.mNewOpDate.doClick());
		LdPlanDialog d = window(LdPlanDialog.class);
		edt(() -> {
			// The date must be in the field before the button labelled getText(5) is clicked; the
			// combo box is enabled only after that.
			type(find(d, JTextField.class, null), "2031-05-02");
			find(d, JButton.class, LdPlanDialog.getText(5)).doClick();
		});
		JComboBox<?> par = find(d, JComboBox.class, null);
		await(() -> par.isEnabled());
		// Queued before Spara, which asks a yes/no question before saving the plan.
		answers.add(JOptionPane.YES_OPTION);
		edt(() -> {
			for (int i = 0; i < par.getItemCount(); i++)
				if (String.valueOf(par.getItemAt(i)).startsWith("Planerad"))
					par.setSelectedIndex(i);
			find(d, JButton.class, "Spara").doClick();
		});
		assertEquals(id, value("select don_id from MA.ldonor_plan where date='2031-05-02'"));
		assertEquals("2031-05-02", String.valueOf(value("select op_dat from MA.ldonor_bas where id=?", id)));
		// The message list is attached to the failure text, so an error dialog shows up in the
		// report.
		assertTrue(has(a.mPlanTable, 3, "Planerad, -->Mott"), "" + messages);
		// a date without a pair: removal dismissed, then confirmed
		edt(() -> a.mNewOpDate.doClick());
		edt(() -> {
			type(find(d, JTextField.class, null), "2031-06-07");
			find(d, JButton.class, LdPlanDialog.getText(5)).doClick();
		});
		await(() -> par.isEnabled());
		// CLOSED_OPTION first: the removal must not happen and the count stays 1. The later
		// YES_OPTION deletes the date and closes the dialog.
		answers.add(JOptionPane.CLOSED_OPTION);
		edt(() -> ((JButton) f(d, "mRemove")).doClick());
		assertEquals(1L, value("select count(*) from MA.ldonor_plan where date='2031-06-07'"));
		answers.add(JOptionPane.YES_OPTION);
		edt(() -> ((JButton) f(d, "mRemove")).doClick());
		assertEquals(0L, value("select count(*) from MA.ldonor_plan where date='2031-06-07'"));
		assertFalse(d.isShowing(), "" + messages);
	}

	@Test
	void registerDonor() throws Exception {
		LDnjure d = donor("19700101");
		int id = Integer.parseInt(d.curId);
		assertEquals(1L, value("select count(*) from MA.ldonor_bas where id=?", id));
		LDPersonData p = d.mPdataPanel;
		edt(() -> {
			d.mEnamn.setText("Levande");
			d.mFnamn.setText("Lisa");
			((JComboBox<?>) f(p, "mBlgrp")).setSelectedItem("A");
			((JTextField) f(p, "mRecipName")).setText("Mottagare");
			((JComboBox<?>) f(d, "mStatus")).setSelectedIndex(5); // not accepted: incompatible with the recipient, so STEP
			d.mAvskriv.setSelectedIndex(3);
			((JButton) f(d, "mSave")).doClick();
		});
		// Checks the values typed on the person tab and the main panel after one save.
		assertEquals("A", value("select blgr from MA.ldonor_bas where id=?", id));
		assertEquals("Levande", value("select enamn from MA.ldonor_bas where id=?", id));
		assertEquals(3, value("select avskriven from MA.ldonor_bas where id=?", id));
		// HLA and virus from the person data tab
		later(p.mHLA.mHLA);
		// The HLA and virus dialogs belong to another package, so they are found by class name.
		Window h = windowNamed("ismart.tx.nHLADialog");
		answers.add(JOptionPane.YES_OPTION);
		edt(() -> {
			((JComboBox<?>) f(f(h, "genoA"), "box1")).setSelectedItem("0101");
			((AbstractButton) f(h, "mSave")).doClick();
		});
		assertEquals("0101", value("select A1 from PU.HLAtype where id=?", id));
		later(f(p.mVirus, "mVirusButton"));
		Window v = windowNamed("ismart.tx.nVirusDialog");
		answers.add(JOptionPane.YES_OPTION);
		edt(() -> {
			((Tidpunkt) f(v, "mDate")).mDag.setText("2024-01-10");
			((JComboBox<?>) f(v, "mVirusMenu")).setSelectedIndex(1);
			((JComboBox<?>) f(v, "mValue")).setSelectedIndex(1);
			((AbstractButton) f(v, "mSave")).doClick();
		});
		assertEquals(1L, value("select count(*) from PU.virusSerologi where id=? and date='2024-01-10'", id));
		// STEP: accepted, coupled to the kidney recipient open in a tab, checked
		NjTxRecipPanel r = menu(App.mMenus.ntxrecItem, NjTxRecipPanel.class);
		answers.add("Ja");
		edt(() -> {
			type((JTextField) r.mIdPanel.mPid.getComponent(1), "19800101");
			type((JTextField) r.mIdPanel.mPid.getComponent(2), pnr("19800101"));
		});
		await(() -> r.curId.length() > 0);
		// A work-up row for the new recipient with blood group O and calcPRA 10.0, so STEP has
		// recipient data to couple to.
		row("MA.njtx_utred", Integer.parseInt(r.curId), "blgr", "O", "calcPRA", 10.0);
		answers.add(JOptionPane.YES_OPTION);
		edt(() -> {
			((JCheckBox) f(p, "mStepAccept")).setSelected(true);
			((JButton) f(p, "mSetStep")).doClick();
		});
		assertEquals(Integer.valueOf(r.curId), value("select STEPrid from MA.ldonor_bas where id=?", id));
		assertEquals("J", value("select STEPacc from MA.ldonor_bas where id=?", id));
		messages.clear();
		edt(() -> ((JButton) f(p, "mCheckStep")).doClick());
		// Only A1 was typed for the donor and the recipient has no HLA row, so the check reports
		// both as incomplete.
		assertTrue(messages.get(0).startsWith("Donator HLA inkomplett:\n    HLA-B saknas\n"), messages.get(0));
		assertTrue(messages.get(0).contains("Recipient HLA saknas"), messages.get(0));
		edt(d.itemPrintAllData::doClick); // the donor's menu: print all data
		rasHtmlViewer pv = window(rasHtmlViewer.class);
		assertTrue(shown(pv).contains("Levande, Lisa"));
		edt(pv::dispose);
	}

	@Test
	void workUp() throws Exception {
		LDnjure d = donor("19700201");
		int id = Integer.parseInt(d.curId);
		LDutredPanel u = d.mUtredPanel;
		rasExaminPanel ct = f(u, "mCTangio");
		edt(() -> {
			d.mTab.setSelectedIndex(1);
			((JCheckBox[]) f(u, "mGodk"))[0].setSelected(true);
			((JCheckBox[]) f(u, "mTests"))[0].setSelected(true);
			((JRadioButton[]) f(u, "mEstim"))[1].setSelected(true);
			((JButton) f(d, "mSave")).doClick();
			((JComboBox<?>) f(ct, "mState")).setSelectedIndex(1);
			((JButton) f(ct, "mSave")).doClick();
		});
		assertEquals("J", value("select lakbes1_klar from MA.ldonor_bas where id=?", id));
		assertEquals("J", value("select prov_blgr from MA.ldonor_bas where id=?", id));
		assertEquals("NNNH", value("select kurator_str from MA.ldonor_bas where id=?", id));
		Object no = value("select ctangio from MA.ldonor_bas where id=?", id);
		// ctangio holds the examination number; converting through a string turns whatever numeric
		// type comes back into an Integer for the query.
		assertEquals("CT angio", value("select label from MA.examins where no=? and id=? and state=1", Integer.valueOf("" + no), id));
		assertEquals(List.of(), messages);
	}

	@Test
	void referralAndView3() throws Exception {
		LDnjure d = donor("19700401");
		int id = Integer.parseInt(d.curId);
		LDremiss r = d.mRemiss;
		// The view3 weight field is editable as soon as a donor is new, before any referral is
		// saved.
		assertTrue(((JTextField) f(r.view3Panel, "mVikt")).isEditable(), "a new donor's view3 form is open");
		edt(() -> {
			d.mTab.setSelectedIndex(2);
			r.mRemDate.setText("2024-02-01");
			((JTextField[]) f(r, "mLab"))[0].setText("135");
			((JTextField) f(r.view3Panel, "mVikt")).setText("72");
			((JButton) f(d, "mSave")).doClick();
		});
		// Each save is checked separately, showing that a second save updates the same view3 row
		// for type R rather than needing a new one.
		assertEquals(135, value("select hb from MA.ldonor_remiss where id=?", id));
		assertEquals(72.0, value("select vikt from MA.ldonor_view3 where id=? and typ='R'", id));
		edt(() -> {
			((JTextField) f(r.view3Panel, "mSystol")).setText("130");
			((JButton) f(d, "mSave")).doClick();
		});
		assertEquals(130, value("select systol from MA.ldonor_view3 where id=? and typ='R'", id));
		edt(() -> {
			((JTextField) f(r.view3Panel, "mKol")).setText("5.25");
			((JButton) f(d, "mSave")).doClick();
		});
		assertEquals(5.25, value("select kol from MA.ldonor_view3 where id=? and typ='R'", id));
		assertEquals(List.of(), messages);
		// a non-genetic relation (spouse) is printed as the screen shows it
		edt(() -> {
			((JComboBox<?>) f(r, "mGenRel")).setSelectedIndex(2);
			((JComboBox<?>) f(r, "mRelTyp")).setSelectedIndex(1);
			((JButton) f(d, "mSave")).doClick();
		});
		assertEquals(1, value("select relspec from MA.ldonor_remiss where id=? and reltyp=2", id));
		// NO_OPTION declines saving as a file, so the XML lands in a temp file with prefix
		// wtx_temp_ and suffix .xml, which is read back.
		answers.add(JOptionPane.NO_OPTION); // not saved as a file, shown as a temp file
		edt(d.xmlItem::doClick);
		assertTrue(Files.readString(tempFile("wtx_temp_", ".xml").toPath()).contains("1 [=" + LDremiss.getText(50) + "]"));
	}

	@Test
	void followUp() throws Exception {
		LDnjure d = donor("19700501");
		int id = Integer.parseInt(d.curId);
		LDuppfoljning u = d.mFUP;
		edt(() -> {
			d.mTab.setSelectedIndex(3);
			((JButton) f(u, "mNBut")).doClick();
			u.mDate.mDag.setText("2024-06-03");
			((JTextField) f(u, "mSjSkr")).setText("4");
			((JRadioButton) f(u, "mHealthYES")).doClick();
			((JCheckBox) f(u, "mScNo")).setSelected(true);
			((JComboBox<?>) f(u, "mLateCompl")).setSelectedIndex(3);
		});
		// mVisa1 opens the late complications dialog; it is clicked later because that dialog may
		// be modal.
		later(f(u, "mVisa1"));
		Window lc = window(LateComplicationsDialog.class);
		edt(() -> {
			((JCheckBox[]) f(lc, "complbox"))[0].doClick();
			((JRadioButton[]) f(lc, "woundcomp"))[1].doClick();
		});
		later(((JButton[]) f(lc, "spec"))[0]);
		Window sc = window(SpecifyComplDialog.class);
		edt(() -> {
			((JTextArea) f(sc, "mText")).setText("Brack");
			((JButton) f(sc, "mOK")).doClick();
		});
		// The OK click saves through the dialog, so the following check polls with await until the
		// complication type string appears.
		edt(() -> ((JButton) f(lc, "mOK")).doClick());
		await(() -> "JNNNN".equals(value("select complTyp from MA.ldonor_uppfoljn where id=?", id)));
		assertEquals("NJN", value("select woundTyp from MA.ldonor_uppfoljn where id=?", id));
		assertEquals("J", value("select sc_no from MA.ldonor_uppfoljn where id=?", id));
		assertEquals(4, value("select sjskr from MA.ldonor_uppfoljn where id=? and date='2024-06-03'", id));
		assertTrue(("" + value("select latecompl_spec from MA.ldonor_uppfoljn where id=?", id)).contains("TXT: 0Brack"));
		// Selecting and showing the first date again loads the saved follow-up before the
		// intercurrent disease is set on it.
		edt(() -> {
			u.mDates.setSelectedIndex(0);
			u.showData(0);
			((JComboBox<?>) f(u, "mInterDis")).setSelectedIndex(3);
		});
		later(f(u, "mVisa2"));
		Window ic = window(IDDiseaseDialog.class);
		edt(() -> {
			((JCheckBox[]) f(ic, "icdiseasebox"))[1].doClick();
			((JButton) f(ic, "mOK")).doClick();
		});
		await(() -> "NJNNNNN".equals(value("select icDisTyp from MA.ldonor_uppfoljn where id=?", id)));
		assertEquals("J", value("select icDis from MA.ldonor_uppfoljn where id=?", id));
		// One view3 row of type U exists at this point for the follow-up just saved.
		assertEquals(1L, value("select count(*) from MA.ldonor_view3 where id=? and typ='U'", id));
		// the shown follow-up gets a weight; a new one after it, with the same weight and sick leave, is a record of its own
		edt(() -> {
			((JTextField) f(u.view3Panel, "mVikt")).setText("80");
			((JButton) f(d, "mSave")).doClick();
			((JButton) f(u, "mNBut")).doClick();
			u.mDate.mDag.setText("2024-09-02");
			((JTextField) f(u, "mSjSkr")).setText("4");
			((JTextField) f(u.view3Panel, "mVikt")).setText("80");
			((JButton) f(d, "mSave")).doClick();
		});
		assertEquals(4, value("select sjskr from MA.ldonor_uppfoljn where id=? and date='2024-09-02'", id));
		assertEquals(80.0, value("select vikt from MA.ldonor_view3 where id=? and typ='U' and date='2024-09-02'", id));
		// The earlier follow-up keeps its own weight row, so the two dates hold separate records.
		assertEquals(80.0, value("select vikt from MA.ldonor_view3 where id=? and typ='U' and date='2024-06-03'", id));
		assertEquals(List.of(), messages);
	}

	@Test
	void scandiaValidateSaveCheckFetch() throws Exception {
		LDnjure d = donor("19700301");
		int id = Integer.parseInt(d.curId);
		// The Scandia number must be saved before validation, which looks the donor up by that
		// number.
		edt(() -> {
			((JTextField) f(d, "mScnr")).setText("7001");
			((JButton) f(d, "mSave")).doClick();
		});
		later(f(d, "mScValid"));
		await(() -> "J".equals(value("select scValid from MA.ldonor_bas where id=?", id)));
		LDuppfoljning u = d.mFUP;
		// The panel flag is set separately from the column, so both are awaited before the
		// follow-up is sent.
		await(() -> d.scValid);
		edt(() -> {
			d.mTab.setSelectedIndex(3);
			((JButton) f(u, "mNBut")).doClick();
			u.mDate.mDag.setText("2024-06-04");
			((JTextField) f(u, "mSjSkr")).setText("2");
			((JTextField) f(u.view3Panel, "mLangd")).setText("170"); // Scandia's height of the donor
			((JRadioButton) f(u.view3Panel, "mAlburiND")).setSelected(true);
			((JButton) f(d, "mSave")).doClick();
			u.mDates.setSelectedIndex(0);
			u.showData(0);
		});
		messages.clear();
		later(u.yaswaMenu.getItem(0)); // skicka data
		await(() -> messages.contains("Data uppdaterades i YASWA"));
		// After sending, the record's cc and sc_cc are equal.
		assertEquals(value("select cc from MA.ldonor_uppfoljn where id=?", id), value("select sc_cc from MA.ldonor_uppfoljn where id=?", id));
		later(u.yaswaMenu.getItem(2)); // kontrollera data
		await(() -> messages.contains("Data överensstämmer!"));
		// "Fups" (enabled for users 100001-3 only, so its handler is called): Scandia's follow-up the program lacks is
		// fetched; the one just sent has no follow-up number here, is offered too and declined
		answers.addAll(List.of(JOptionPane.YES_OPTION, JOptionPane.NO_OPTION));
		edt(() -> {
			try {
				// The handler is private and its menu item is enabled only for some users, so it
				// is called by reflection on the event thread.
				Method m = LDnjure.class.getDeclaredMethod("scandia_getFups");
				m.setAccessible(true);
				m.invoke(d);
			} catch (ReflectiveOperationException e) {
				throw new RuntimeException(e);
			}
		});
		// Polled because fetching runs through Scandia; the imported follow-up carries the sick
		// leave 3 from the seed XML.
		await(() -> value("select sjskr from MA.ldonor_uppfoljn where id=? and date='2023-05-10'", id) != null);
		assertEquals(3, value("select sjskr from MA.ldonor_uppfoljn where id=? and date='2023-05-10'", id));
		assertEquals("J", value("select sc_import from MA.ldonor_view3 where id=? and date='2023-05-10'", id));
		assertEquals(4, value("select diab_beh from MA.ldonor_view3 where id=? and date='2023-05-10'", id), "insulin");
		// The declined second offer adds no row, so the date sent earlier still has exactly one
		// follow-up.
		assertEquals(1L, value("select count(*) from MA.ldonor_uppfoljn where id=? and date='2024-06-04'", id));
	}

	/**
	 * One PU.HLAtype row with fixed alleles on every locus except A1, so donor and recipient
	 * differ only where the test sets A1.
	 */
	static void hla(int id, String a1) throws Exception {
		row("PU.HLAtype", id, "A1", a1, "B1", "0801", "Cw1", "0701", "DR1", "0301", "DQ1", "0201", "DQa1", "0501", "DP1", "0401",
				"DPa1", "0103");
	}

	@Test
	void stepRun() throws Exception {
		// Recipients and donors live in HU tables. Each donor is coupled to a recipient through
		// STEPrid and marked as accepted.
		int r1 = seed("HU.njtx_utred", "blgr", "O", "antiA", 16, "antiB", 64, "calcPRA", 50.0);
		int r2 = seed("HU.njtx_utred", "blgr", "AB");
		int r3 = seed("HU.njtx_utred", "blgr", "O", "antiA", 64);
		int d1 = seed("HU.ldonor_bas", "blgr", "A", "STEPacc", "J", "STEPrid", r1);
		int d2 = seed("HU.ldonor_bas", "blgr", "B", "STEPacc", "J", "STEPrid", r2);
		int d3 = seed("HU.ldonor_bas", "blgr", "O", "STEPacc", "J", "STEPrid", r3);
		// The veto list holds donor ids each followed by "#"; here r1 vetoes d1.
		sql("update HU.njtx_utred set stepveto=? where id=?", d1 + "#", r1);
		hla(r1, "0101");
		hla(r2, "0101");
		hla(r3, "0201");
		hla(d1, "0101");
		hla(d2, "0301");
		hla(d3, "0201");
		row("HU.smart_fusion", r1, "date", "2024-01-01", "type", "LS1", "beads", "1#A*03:01#3000;2#A*02:01#500;");
		row("HU.smart_fusion", r1, "date", "2024-01-01", "type", "LS2", "beads", "1#DRB1*04:01#100;");
		row("HU.njtx_step", r3, "StepNoAcc", "A*01:01#");
		StepAnalysPanel s = menu(App.mMenus.stepItem, StepAnalysPanel.class);
		JTable t = f(s, "mMatrisTable");
		// d1: A->O titer 16 (1) + veto (8); A->AB, all loci the recipient's own; A->O titer 64 (2) + A*01:01 not acceptable (4)
		// d2: B->O titer 64 (2) + A*03:01 MFI 3000 (4); no Labscreen (2000); anti-B titer missing (1000) + no Labscreen
		// d3: A*02:01 MFI 500, under the limit
		assertEquals(List.of(9, 0, 6, 6, 2000, 3000, 0), List.of(cell(t, d1, r1), cell(t, d1, r2), cell(t, d1, r3), cell(t, d2, r1),
				cell(t, d2, r2), cell(t, d2, r3), cell(t, d3, r1)));
		// The export is written to the class's temporary directory. fileDialog answers the file
		// chooser that mExport opens.
		Path out = dir.resolve("step.txt");
		later(f(s, "mExport"));
		fileDialog(out.toString());
		await(() -> String.valueOf(read(out)).startsWith("don\trec\t"));
	}

	/**
	 * Starts at row 2 and column 2 to skip the header rows and columns. Donors are labelled "HU "
	 * plus the id in column 0, and recipient ids stand in row 0. Returns null when either is
	 * missing.
	 */
	static Object cell(JTable t, int don, int rec) {
		for (int i = 2; i < t.getRowCount(); i++)
			for (int j = 2; j < t.getColumnCount(); j++)
				if (("HU " + don).equals(t.getValueAt(i, 0)) && String.valueOf(rec).equals(t.getValueAt(0, j)))
					return t.getValueAt(i, j);
		return null;
	}

	/** LD admin's graph built while its query fails draws nothing, and a unit picked after counts nothing */
	@Test
	void statsGraphQueryError() throws Exception {
		// Renaming the table makes the graph's query fail. The finally block renames it back, even
		// if the constructor throws, because later tests use the table.
		sql("alter table MA.ldonor_uppfoljn rename to ldonor_uppfoljn_x");
		LdStatsGraf[] e = new LdStatsGraf[1];
		try {
			edt(() -> e[0] = new LdStatsGraf(0, 0));
		} finally {
			sql("alter table MA.ldonor_uppfoljn_x rename to ldonor_uppfoljn");
		}
		assertFalse(messages.isEmpty(), "the error is shown");
		edt(() -> {
			// Painting onto a BufferedImage's Graphics runs the drawing code without a screen; it
			// must not throw when no data was loaded.
			e[0].paint(new java.awt.image.BufferedImage(400, 70, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics());
			e[0].mEnhet.setSelectedItem("njur");
			assertEquals(0, e[0].fupEnh[3]);
		});
	}

	/** LD admin's follow-up rules: a donation within a year needs none, a follow-up counts for five years */
	@Test
	void followUpDue() throws Exception {
		LDadmin a = menu(App.mMenus.nLdAdminItem, LDadmin.class);
		await(() -> a.mGraf.fupTot != null);
		// A snapshot is taken because donors seeded by earlier tests stay in the shared database;
		// only the difference is checked.
		int[] before = a.mGraf.fupTot.clone();
		LocalDate now = LocalDate.now();
		// 300 days ago is within a year of the donation, so no follow-up is due yet.
		int recent = seed(null, "status", 6, "op_dat", now.minusDays(300).toString());
		int current = seed(null, "status", 6, "op_dat", "2015-01-01");
		int late = seed(null, "status", 6, "op_dat", "2015-01-01");
		int dead = seed(null, "status", 6, "op_dat", "2015-01-01", "dead", "J");
		// A follow-up 1800 days ago is still under five years, about 1826 days, so this donor is
		// not listed. The donor below has only older follow-ups, 1830 days ago and 2016, so it is
		// listed.
		row("MA.ldonor_uppfoljn", current, "date", now.minusDays(1800).toString());
		row("MA.ldonor_uppfoljn", late, "date", now.minusDays(1830).toString());
		row("MA.ldonor_uppfoljn", late, "date", "2016-01-01");
		edt(() -> {
			// The list and the graph are rebuilt by hand so they read the rows just seeded.
			a.getLastFup();
			a.mGraf.analysera();
		});
		assertArrayEquals(new int[] { before[0] + 2, before[1] + 1 }, a.mGraf.fupTot);
		assertTrue(has(a.mLastFupTable, 5, "" + recent) && has(a.mLastFupTable, 5, "" + late));
		assertFalse(has(a.mLastFupTable, 5, "" + current) || has(a.mLastFupTable, 5, "" + dead));
	}
}
