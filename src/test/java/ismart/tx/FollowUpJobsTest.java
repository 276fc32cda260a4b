/*
 * Drives a kidney recipient's panel through its follow-up dialogs in one shared session, then
 * checks database rows, panel lists and prompt messages. openRecipient runs once before the tests.
 * It inserts a recipient, a donor linked to the recipient's transplant, three lab rows and code
 * rows. It also points scandia.url at a local ScandiaServer serving HLA XML, then logs in and
 * opens the panel into rec. Each test opens a dialog, sets fields found by reflection through get
 * and type, and clicks buttons. Rows a test saves stay in the database for later tests.
 */
package ismart.tx;

import static ismart.TestSession.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import interfaces.TidpunktListener;
import ismart.app.App;
import ismart.nrecip.NjTxRecipPanel;
import obdeRio.GetScandiaAuth;
import obdeRio.rasScrollPane;
import obdeRio.rasTidpunkt;
import obderio.UI.Tidpunkt;
import stubs.scandia.ScandiaServer;

/**
 * Follow-up of a kidney recipient, each from the recipient's menu or panel as the program opens them.
 * Needs Xvfb and stubs/bin first on PATH.
 */
class FollowUpJobsTest {
	/**
	 * The recipient panel opened in setup; every test drives it and reads its dialogs and lists.
	 */
	static NjTxRecipPanel rec;
	/**
	 * Recipient and donor ids, each read back as max(uid) right after its insert into
	 * PU.unique_id.
	 */
	static int uid, don;

	@BeforeAll
	static void openRecipient() throws Exception {
		start("MA");
		sql("insert into PU.unique_id (birthdate,code1,mode) values ('1960-05-05','1234',1)");
		// Casting through Number accepts whichever numeric type the max query returns.
		uid = ((Number) value("select max(uid) from PU.unique_id")).intValue();
		sql("insert into MA.smart_id (id,cc,enamn,fnamn) values (?,1,'Test','Anna')", uid);
		sql("insert into PU.unique_id (birthdate,code1,mode) values ('1950-02-02','5678',1)");
		don = ((Number) value("select max(uid) from PU.unique_id")).intValue();
		sql("insert into PU.ddonor_bas (id,scandianr,scValid,cc) values (?,'5001','J',1)", don);
		// donId links transplant 1 to the donor, so the Tx tab's donor button in hlaTyping opens
		// this donor.
		sql("insert into MA.smart_tx (id,txno,txDate,age,cc,tpTyp,donId) values (?,1,'2020-01-10',21799,1,'CD',?)", uid, don);
		Path dir = Files.createTempDirectory("scandia");
		Files.writeString(dir.resolve("users.properties"), "sc=pw\n");
		// DONORNUMBER 5001 matches the donor's scandianr; hlaTyping expects these alleles and
		// serological values in the saved donor row "01:01 03:01 1 3".
		Files.writeString(dir.resolve("hla.xml"), "<D><DON_SHORT_GENO_TT DONORNUMBER='5001' A_1='01:01' A_2='03:01'/>"
				+ "<DONOR DONORNUMBER='5001' A_1='1' A_2='3'/></D>");
		// Port 0 lets the server take any free port; the port it got is read back into the URL.
		System.setProperty("scandia.url", "http://127.0.0.1:" + ScandiaServer.start(0, dir.toString()).getAddress().getPort() + "/");
		// Three creatinine values of 100 are the baseline that the graph test's expected slope
		// rests on.
		for (String d : new String[] { "2020-04-19", "2020-07-28", "2020-11-05" })
			sql("insert into MA.smart_fu_lab (id,txno,date,krea,cc) values (?,1,?,100,1)", uid, d);
		// drugs (code system 15, kidney 2), graft complications (10, MA: 1; the lung's 3 first), rejection therapy (19),
		// two of each: CodeSystemPanel.firstIndexOfKat misses or runs off the end of smaller tables
		sql("insert into PU.smart_koder (kat,subkat,kod,ntext,idx) values (0,null,'0','-',1),(0,null,'1','-',2),"
				+ "(10,2,'3','Bronkstenos',0),(10,1,'3','Urinläckage',1),(10,1,'4','Lymfocele',2),(15,2,'10','Tacrolimus',1),(15,2,'20','Ciklosporin',2),"
				+ "(19,null,'S','Solu-Medrone',1),(19,null,'E','Plasmaferes',2),(999,null,'0','-',1),(999,null,'1','-',2)");
		login("NNNNJJJNN", "njf:JJJJcdn:JJJN");
		// The menu item opens the panel in a new tab, which the next block reads back as the
		// selected one.
		edt(() -> App.mMenus.ntxrecItem.doClick());
		edt(() -> {
			rec = (NjTxRecipPanel) ((rasScrollPane) App.mApp.mAppTab.getSelectedComponent()).getViewport().getView();
			rec.mIdPanel.mPid.mId.setText(String.valueOf(uid));
			// getFromId loads the person whose id was typed; curId is then expected to equal uid.
			rec.mIdPanel.mPid.getFromId();
		});
		assertEquals(String.valueOf(uid), rec.curId);
		// Prompts raised during login and loading are dropped, so the first test sees only its
		// own.
		messages.clear();
	}

	/**
	 * getDeclaredField searches only the object's own class, so a field inherited from a
	 * superclass throws IllegalStateException here.
	 */
	static Object get(Object o, String name) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			return f.get(o);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A date field takes the text in its mDag part; any other field must be a JTextField or the
	 * cast fails.
	 */
	static void type(Object dialog, String field, String text) throws Exception {
		Object f = get(dialog, field);
		edt(() -> (f instanceof rasTidpunkt ? ((rasTidpunkt) f).mDag : (JTextField) f).setText(text));
	}

	static void press(Object dialog, String button) {
		// invokeLater returns at once, so the test thread is free while the click runs; callers
		// then await the dialog closing.
		SwingUtilities.invokeLater(((AbstractButton) get(dialog, button))::doClick);
	}

	@BeforeEach
	void clear() {
		messages.clear();
	}

	/** The 4th creatinine value, 400 days after tx, entered; the graph puts its dot top right and stores the index. */
	@Test
	void labValuesAndCreatinineGraph() throws Exception {
		edt(() -> rec.mNewLabItem.doClick());
		// Read after the menu click, when the panel holds the dialog it opened.
		Object d = rec.mFupLabDialog;
		assertTrue(((Component) d).isVisible());
		type(d, "mDate", "2021-02-13");
		type(d, "mKrea", "150");
		press(d, "mOK");
		await(() -> !((Component) d).isVisible());
		assertEquals(150, value("select krea from MA.smart_fu_lab where id=? and txno=1 and date='2021-02-13'", uid));
		JPanel graf = (JPanel) get(rec.mTxPanel, "mFupGraf");
		// Painting into an offscreen image runs the graph's drawing, after which kreaRegr is read
		// from the database.
		edt(() -> graf.paint(new BufferedImage(460, 150, BufferedImage.TYPE_INT_RGB).getGraphics()));
		// slope 0.15/day over the 4 values after 90 days, times last (150) / mean of the first three (100)
		assertEquals(0.225, Double.parseDouble((String) value("select kreaRegr from MA.smart_tx where id=?", uid)), 0.002);
		// A click at x 425, y 20 lands on the newest point; the lab dialog is expected to reopen
		// showing its value.
		edt(() -> graf.dispatchEvent(new MouseEvent(graf, MouseEvent.MOUSE_CLICKED, 0, 0, 425, 20, 1, false, MouseEvent.BUTTON1)));
		assertTrue(((Component) d).isVisible());
		assertEquals("150", ((JTextField) get(d, "mKrea")).getText());
		// Closing leaves only the save question in messages.
		edt(() -> rec.mFupLabDialog.setClosed());
		assertEquals(List.of("Skall labdata sparas?"), messages);
	}

	@Test
	void immunosuppression() throws Exception {
		edt(() -> rec.mNewIsItem.doClick());
		Object d = rec.mFupIsDialog;
		rasTidpunkt date = (rasTidpunkt) get(d, "mDate");
		List<String> heard = new ArrayList<>();
		date.addTidpunktListener(new TidpunktListener() {
			// Records each date the rasTidpunkt trigger reports; the Tidpunkt overload records
			// nothing.
			public boolean onTidpunktTrigger(rasTidpunkt t) { return heard.add(t.getDate()); }
			public boolean onTidpunktTrigger(Tidpunkt t) { return false; }
		});
		// Typing the digits 20200111 should fire the listener once with the formatted date.
		edt(() -> ismart.TestSession.type(date.mDag, "20200111"));
		assertEquals(List.of("2020-01-11"), heard);
		JComboBox<?> drug = ((JComboBox<?>[]) get(d, "mDrug"))[0];
		edt(() -> drug.setSelectedItem("Tacrolimus"));
		JTextField dose = ((JTextField[]) get(d, "mDos"))[0];
		// Typed with a decimal comma; the saved dose1 is expected as 8.5, and drug1 as
		// Tacrolimus's code 10.
		edt(() -> dose.setText("8,5"));
		press(d, "mOK");
		await(() -> !((Component) d).isVisible());
		assertEquals(List.of("Skall immunsuppresionsdata sparas?"), messages);
		assertEquals("10 8.5", value("select drug1||' '||dose1 from MA.smart_fu_is where id=? and date='2020-01-11' and organ='N'", uid));
		assertEquals(1, rec.mTxPanel.arrayFupIs.size());
		// closed with the window's close button: asked and saved as with OK
		edt(() -> rec.mNewIsItem.doClick());
		// d, drug and dose still refer to the dialog from the first round, which the item is
		// expected to show again.
		type(d, "mDate", "2020-02-11");
		edt(() -> drug.setSelectedItem("Ciklosporin"));
		// A WINDOW_CLOSING event, queued like press, instead of the OK button.
		SwingUtilities.invokeLater(() -> ((Component) d).dispatchEvent(new WindowEvent((Window) d, WindowEvent.WINDOW_CLOSING)));
		await(() -> !((Component) d).isVisible());
		assertEquals(1L, value("select count(*) from MA.smart_fu_is where id=? and date='2020-02-11' and drug1='20'", uid));
	}

	@Test
	void complicationAndComment() throws Exception {
		edt(() -> rec.mNewCompItem.doClick());
		Object d = rec.mComplDialog;
		type(d, "mDate", "2020-02-01");
		// Index 1 is expected to be Urinläckage, code 3, the MA complication checked later as typ
		// 3.
		edt(() -> ((JComboBox<?>) get(d, "mTyp")).setSelectedIndex(1));
		press(d, "mOK");
		await(() -> !((Component) d).isVisible());
		edt(() -> rec.mNewCommItem.doClick());
		// d is read again for mText, so the comment item is expected to reuse the complication
		// dialog.
		edt(() -> ((JTextArea) get(d, "mText")).setText("Mår bra"));
		press(d, "mOK");
		await(() -> !((Component) d).isVisible());
		assertEquals(3, value("select typ from MA.smart_comp where id=? and kat=1 and date='2020-02-01' and organ='N'", uid));
		// The comment is stored as kat 5 under today's date.
		assertEquals(1L, value("select count(*) from MA.smart_comp where id=? and kat=5 and date=current_date and organ='N'", uid));
		JTable t = (JTable) get(rec.mTxPanel, "mTxComplications");
		assertEquals(List.of("Urinläckage", "Mår bra"), List.of(t.getValueAt(0, 1), t.getValueAt(1, 2)));
	}

	@Test
	void rejection() throws Exception {
		edt(() -> rec.mNewRejItem.doClick());
		Object d = rec.mRejDialog;
		type(d, "mDate", "2020-01-20");
		edt(() -> ((JComboBox<?>) get(d, "mKlinDiagn")).setSelectedIndex(4));
		edt(() -> ((JComboBox<?>) get(d, "mMNB")).setSelectedIndex(2));
		edt(() -> ((JComboBox<?>) get(d, "mBanff")).setSelectedIndex(6));
		press(d, "mOK");
		await(() -> !((Component) d).isVisible());
		// The rejection list is awaited separately from the dialog closing.
		await(() -> rec.mTxPanel.arrayRej.size() == 1);
		// onDay 10 is 2020-01-20 minus the transplant date 2020-01-10.
		assertEquals("10 4 2 4", value("select onDay||' '||diagn||' '||mnb||' '||banff from MA.smart_rej where id=? and organ='N'", uid));
		assertEquals(List.of("Skall rejektionsdata sparas?"), messages);
	}

	@Test
	void virusSerology() throws Exception {
		Virus v = (Virus) get(rec, "mVirus");
		edt(() -> v.mVirusButton.doClick());
		nVirusDialog d = v.virusDialog;
		edt(() -> {
			d.mDate.mDag.setText("2019-12-01");
			// The menu lists short names, found here from the column name CMV.
			d.mVirusMenu.setSelectedItem(VirusItem.getShortNameFromCol("CMV"));
			d.mValue.setSelectedIndex(2);
			d.mSave.doClick();
		});
		assertEquals(List.of(App.lang.get("virus_asksave")), messages);
		assertEquals("P", value("select CMV from PU.virusSerologi where id=? and date='2019-12-01'", uid));
		assertEquals(1, ((DefaultListModel<?>) v.vLista.getModel()).size());
	}

	/** Recipient HLA typed and saved; the linked donor's HLA got from Yaswa (Scandia stand-in) and saved. */
	@Test
	void hlaTyping() throws Exception {
		nHLA h = rec.mIdPanel.mHLApanel;
		edt(() -> h.mHLA.doClick());
		nHLADialog d = h.mHLAdp;
		edt(() -> {
			d.genoA.box1.setSelectedItem("02:01");
			d.genoDR.box1.setSelectedItem("03:01");
			// The third DRB3 choice is expected to come from the settings row.
			assertEquals("01:01", d.genoDR3.box1.getItemAt(2), "DRB3 alleles from the settings row");
			d.seroA.box1.setSelectedItem("2");
			d.mSave.doClick();
		});
		assertEquals("02:01 2", value("select A1||' '||seroA1 from PU.HLAtype where id=?", uid));
		// the donor: Tx tab's donor button, tab 1's HLA, Get from Yaswa
		edt(() -> ((JButton) get(rec.mTxPanel, "mDonBut")).doClick());
		// The donor button opens the donor in a new selected tab; flik01 holds its HLA panel.
		Object flik01 = ((ismart.coord.AdPanelBas) ((rasScrollPane) App.mApp.mAppTab.getSelectedComponent()).getViewport().getView()).flik01;
		nHLA dh = (nHLA) get(flik01, "mHLApanel");
		edt(() -> dh.mHLA.doClick());
		nHLADialog dd = dh.mHLAdp;
		// Waits for the login window and answers with the user and password from users.properties;
		// an exception there is swallowed, and the await below then fails.
		Thread t = new Thread(() -> { // the Scandia login
			try {
				GetScandiaAuth w = window(GetScandiaAuth.class);
				edt(() -> {
					List<JTextField> l = all(w, JTextField.class);
					l.get(0).setText("sc");
					l.get(1).setText("pw");
					find(w, JButton.class, "OK").doClick();
				});
			} catch (Exception e) {
			}
		});
		t.start();
		// The login opens while this click runs, so it is answered from the thread started just
		// before.
		edt(() -> dd.mYaswa.doClick());
		await(() -> "3".equals(dd.seroA.box2.getSelectedItem()));
		assertEquals("01:01", dd.genoA.box1.getSelectedItem());
		edt(() -> dd.mSave.doClick());
		assertEquals("01:01 03:01 1 3", value("select A1||' '||A2||' '||seroA1||' '||seroA2 from PU.HLAtype where id=?", don));
		// One savedata prompt for each of the two saves.
		assertEquals(List.of(App.lang.get("savedata"), App.lang.get("savedata")), messages);
	}
}
