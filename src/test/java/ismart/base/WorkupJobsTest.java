/*
 * Works the kidney work-up dialog and the booking book of database TE through their components,
 * then checks the stored rows with value(...). The tests carry no order annotation, so each one
 * inserts the patients and rows it needs with sql(...) first, and statusFollowsListAndTx empties
 * njtx_utred itself. patient creates a person and returns the new uid. bookingBook opens the
 * booking window and returns it from StatFunc. Windows are opened with invokeLater and awaited
 * until shown, and the fields are changed inside edt.
 */
package ismart.base;

import static ismart.TestSession.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ismart.app.App;
import ismart.app.StatFunc;
import ismart.nrecip.NjTxImmunPanel;
import ismart.tx.nHLA;
import obdeRio.PersonId;
import obdeRio.rasTidpunkt;

/**
 * Kidney work-up and referral, the booking book: unit mast of the test database TE (in MA a new referral is
 * not offered), kidney and work-up privileges; the work-up's save also asks for cdn update.
 */
class WorkupJobsTest {
	@BeforeAll
	static void up() throws Exception {
		// One login serves all tests. The privilege strings are passed as they stand.
		login("TE", "JNNNJNNNN", "njf:JJJJ nju:JJJJ cdn:JJJJ");
	}

	static int patient(String bdate, String code1) throws Exception {
		sql("insert into PU.unique_id (birthdate,code1,mode) values (?,?,1)", bdate, code1);
		// The new uid is read back by birth date and code. Each test uses its own pair.
		return ((Number) value("select uid from PU.unique_id where birthdate=? and code1=?", bdate, code1)).intValue();
	}

	static rasBokningsBok bookingBook() throws Exception {
		SwingUtilities.invokeLater(() -> App.mMenus.ntxbokItem.doClick());
		await(() -> StatFunc.mBoknBokW != null && StatFunc.mBoknBokW.isShowing());
		return StatFunc.mBoknBokW;
	}

	/** Utredning: a referred patient picked by status, HLA typing shown on Immunologi, edited (physician, documents, calculated PRA), saved; a new referral. */
	@Test
	void workupSaved() throws Exception {
		// Both patients are referred with status 2 to unit mast.
		int id = patient("1960-05-05", "1237"), id2 = patient("1961-06-06", "1235");
		sql("insert into TE.njtx_utred (id,inkDate,status,enhKod,enamn,fnamn,cc) values (?,'2024-03-01',2,'mast','Utred','Ulla',1),(?,'2024-03-02',2,'mast','Berg','Bo',1)", id, id2);
		sql("insert into PU.HLAtype (id,A1,A2) values (?,'02:01','24:02'),(?,'01:01','03:01')", id, id2);
		SwingUtilities.invokeLater(() -> App.mMenus.ntxutrItem.doClick());
		await(() -> iSmartApp.mNjTxUtrW != null && iSmartApp.mNjTxUtrW.isShowing());
		NTxUtredDialog d = iSmartApp.mNjTxUtrW;
		edt(() -> {
			((JComboBox<?>) field(d, "mChStatus")).setSelectedIndex(2);
			JTable t = field(d, "mNTxUtredTable");
			assertEquals(2, t.getRowCount());
			t.setRowSelectionInterval(0, 0);
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
			assertEquals("Utred", ((JTextField) field(d, "mEnamn")).getText());
		});
		NjTxImmunPanel ip = field(d, "mImmunPanel"); // Immunologi: the HLA row at y=35 between row 1 (y=10) and STEP veto (y=60)
		nHLA h = ip.mHLApanel;
		edt(() -> ((JTabbedPane) field(d, "mNTxUtredTab")).setSelectedComponent(ip));
		edt(() -> {
			// The A locus shows the A1 and A2 values from PU.HLAtype.
			assertTrue(h.mHLAtxt.getText().contains("<B>A*</B>02:01,24:02"), h.mHLAtxt.getText());
			// The HLA text must have a width and lie inside its panel.
			assertTrue(h.mHLAtxt.getWidth() > 0 && new Rectangle(h.getSize()).contains(h.mHLAtxt.getBounds()), h.getBounds() + " " + h.mHLAtxt.getBounds());
			h.mHLA.doClick();
		});
		// The dialog class is loaded by name and only used as a Dialog.
		Class<? extends Dialog> k = Class.forName("ismart.tx.nHLADialog").asSubclass(Dialog.class);
		assertEquals(App.lang.get("hla"), window(k).getTitle());
		for (int r : new int[] { 1, 0 }) { // another patient picked: the open dialog goes, HLA shows that patient's id and typing
			edt(() -> {
				JTable t = field(d, "mNTxUtredTable");
				t.setRowSelectionInterval(r, r);
				t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
			});
			assertFalse(Arrays.stream(Window.getWindows()).anyMatch(w -> k.isInstance(w) && w.isShowing()), "HLA dialog of the previous patient shown");
			edt(h.mHLA::doClick);
			Dialog w = window(k);
			// The dialog's label and its A1 entry must match the row just picked, so id2 goes with
			// 01:01 and id with 02:01.
			assertEquals("Id = " + (r == 1 ? id2 + " 01:01" : id + " 02:01"), ((JLabel) field(w, "nIdStr")).getText() + " " + ((Map<?, ?>) field(w, "hashTable")).get("A1"));
		}
		edt(() -> {
			h.closeW();
			((JTextField) field(d, "mNefrol")).setText("Dr Njur");
			((AbstractButton) field(d, "mKomplett")).setSelected(true);
			((JTextField) field(ip, "mCalcPRA")).setText("12,46"); // PRA kept with one decimal
			((AbstractButton) field(d, "mSave")).doClick();
			((AbstractButton) field(d, "mAddUtredn")).doClick();
		});
		String q = " from TE.njtx_utred where id=? and inkDate='2024-03-01'";
		assertEquals("Dr Njur", value("select ansvlak" + q, id));
		// "12,46" is read with a decimal comma and stored rounded to 12.5.
		assertEquals(12.5, value("select calcPRA" + q, id));
		// Ticking mKomplett stores J in the third place of stDetails.
		assertEquals("##J###", value("select stDetails" + q, id));
		// mAddUtredn adds a new referral dated today with status 2.
		assertEquals(2, value("select status from TE.njtx_utred where id=? and inkDate=current_date", id), "new referral");
	}

	/** Funktionstest: the first test of a patient, new with only today's date, saved. */
	@Test
	void firstFunctionTestSaved() throws Exception {
		int id = patient("1962-07-07", "1239");
		sql("insert into TE.njtx_utred (id,inkDate,status,enhKod,enamn,fnamn,cc) values (?,'2024-04-01',1,'mast','Funk','Fia',1)", id);
		SwingUtilities.invokeLater(() -> App.mMenus.ntxutrItem.doClick());
		await(() -> iSmartApp.mNjTxUtrW != null && iSmartApp.mNjTxUtrW.isShowing());
		NTxUtredDialog d = iSmartApp.mNjTxUtrW;
		messages.clear();
		edt(() -> {
			((JComboBox<?>) field(d, "mChStatus")).setSelectedIndex(1);
			JTable t = field(d, "mNTxUtredTable");
			t.setRowSelectionInterval(0, 0);
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
			((JTabbedPane) field(d, "mNTxUtredTab")).setSelectedIndex(5);
			((AbstractButton) field(field(d, "mFtestPanel"), "mNewData")).doClick();
			((AbstractButton) field(d, "mSave")).doClick();
		});
		// mNewData adds a test dated today. After the save, anv holds TEtester, and the messages
		// are shown if that fails.
		assertEquals("TEtester", value("select anv from TE.funcTest where id=? and date=current_date", id), messages.toString());
	}

	/** Opening the work-up moves referred patients found on the waiting list to status 3, transplanted ones to 5. */
	@Test
	void statusFollowsListAndTx() throws Exception {
		// With no work-up rows, opening the dialog must show no message.
		sql("delete from TE.njtx_utred");
		messages.clear();
		edt(() -> App.mMenus.ntxutrItem.doClick());
		assertEquals(List.of(), messages, "no work-up rows: no SQL error");
		int onList = patient("1980-08-08", "1237"), txd = patient("1990-09-09", "1233");
		sql("insert into TE.njtx_utred (id,inkDate,status,cc) values (?,'2024-01-01',2,1),(?,'2023-01-01',3,1)", onList, txd);
		sql("insert into TE.tplist (id,cc,onList,anmdat) values (?,1,'J','2024-02-01')", onList);
		sql("insert into TE.smart_tx (id,txno,txDate) values (?,1,'2023-06-01')", txd);
		edt(() -> App.mMenus.ntxutrItem.doClick());
		// The patient on the waiting list moves to 3. The transplanted one moves to 5, and a
		// message counts the transplanted patients.
		assertEquals(3, value("select status from TE.njtx_utred where id=?", onList));
		assertEquals(5, value("select status from TE.njtx_utred where id=?", txd));
		assertTrue(messages.contains("Uppdaterade 1 patienter till 'Transplanterad'"), messages.toString());
	}

	/** Bokningsbok: an extra time made on the admin tab, booked directly for a patient typed in by personnummer, unbooked. */
	@Test
	void bookTimeDirectly() throws Exception {
		int id = patient("1970-07-07", "1231");
		rasBokningsBok b = bookingBook();
		// A day a week ahead stays in the future.
		String day = LocalDate.now().plusDays(7).toString();
		edt(() -> {
			rasTidpunkt t = field(b, "startTidp");
			t.mDag.setText(day);
			t.mTim.setText("09");
			t.mMin.setText("30");
			((AbstractButton) field(b, "mExtratid")).doClick();
			JTable m = field(b, "mMottTable");
			assertEquals(day, m.getValueAt(0, 0));
			m.setRowSelectionInterval(0, 0);
		});
		SwingUtilities.invokeLater(((AbstractButton) field(b, "mBokaDirekt"))::doClick);
		BokaDialog d = field(b, "mBokaDirDialog");
		await(d::isShowing);
		PersonId pid = field(d, "mPid");
		edt(() -> {
			// Components 1 and 2 of the PersonId take the birth date and the code, which together
			// find the patient made above.
			type((JTextField) pid.getComponent(1), "19700707");
			type((JTextField) pid.getComponent(2), "1231");
			((JTextField) field(d, "mEnamn")).setText("Bok");
			((JTextField) field(d, "mFnamn")).setText("Berta");
			((AbstractButton) field(d, "mBoka")).doClick();
		});
		// The empty edt call lets the booking's queued events finish before the database is read.
		edt(() -> {});
		assertEquals(id, value("select id from TE.bokningar where tid=?", day + " 09:30:00"));
		// The label joins surname and first name with a comma.
		assertEquals("Bok, Berta", value("select label from TE.bokningar where id=?", id));
		edt(() -> {
			((JTable) field(b, "mMottTable")).setRowSelectionInterval(0, 0);
			((AbstractButton) field(b, "mDelBut")).doClick();
		});
		assertNull(value("select id from TE.bokningar where tid=?", day + " 09:30:00"), "unbooked");
		// opened again and closed without booking: the free time stays free
		edt(() -> ((JTable) field(b, "mMottTable")).setRowSelectionInterval(0, 0));
		SwingUtilities.invokeLater(((AbstractButton) field(b, "mBokaDirekt"))::doClick);
		await(d::isShowing);
		// Closing the window instead of pressing mBoka must leave the time unbooked.
		edt(() -> d.dispatchEvent(new WindowEvent(d, WindowEvent.WINDOW_CLOSING)));
		edt(() -> {});
		assertNull(value("select id from TE.bokningar where tid=?", day + " 09:30:00"), "closed unbooked");
	}

	/** A weekly series starts on the chosen weekday, skips holidays and stops before the end day. */
	@Test
	void weeklySeries() throws Exception {
		rasBokningsBok b = bookingBook();
		edt(() -> {
			((JComboBox<?>) field(b, "mDayOfTheWeek")).setSelectedIndex(2);
			rasTidpunkt t = field(b, "startTidp");
			t.mDag.setText("2030-12-09");
			t.mTim.setText("14");
			t.mMin.setText("00");
			((JTextField) field(b, "mSlutDag")).setText("2031-01-07");
			((AbstractButton) field(b, "mCreate")).doClick();
		});
		assertEquals(2L, value("select count(*) from TE.bokningar where tid>='2030-12-01'"));
		assertEquals(1L, value("select count(*) from TE.bokningar where tid='2030-12-17 14:00:00'"));
	}
}
