/*
 * Shows a bookable outpatient time list in a dialog and lets staff book, edit, clear, create and
 * delete those times in the bokningar table. getData loads every time from a start date into
 * mMottTable and keeps the rows in mTData in the same order. The row, update, clear, book and
 * admin methods all read the selected table index back from mTData. Another window opens the
 * dialog through setSelectedTidp, which sets mBooking and records the caller. bokaTidp and
 * clearRow then report the chosen or cleared time back to that caller through its
 * mottTidpIsSetByBook method. The static updateRowExtern and printAllData work on a booking by uid
 * without needing a dialog instance.
 */
package ismart.base;

import ismart.app.App;
import ismart.app.Menus;
import ismart.app.StatFunc;
import ismart.ldonor.LDPersonData;
import ismart.nrecip.NjTxRecipPanel;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import obdeRio.rasDB;
import obdeRio.rasHtmlViewer;
import obdeRio.rasTidpunkt;

import obderio.Privileges;
import obderio.R_string;
import obderio.Roles;
import obderio.date;
import obderio.db;
import obderio.gui;

//
// Class for managing booking an out-clinic time
//
public class rasBokningsBok extends JDialog implements ActionListener,
		ListSelectionListener, ItemListener, MouseListener, KeyListener {
	private static final long serialVersionUID = 3916880190551663892L;
	/**
	 * Set by setSelectedTidp and cleared by reset; while true, the Book button can be enabled for
	 * a free row, and bokaTidp and clearRow report back to the caller.
	 */
	protected boolean mBooking = false;

	/**
	 * Query result behind the table; row i of mMottTable is row i of mTData, because getData adds
	 * one table row per result row in order.
	 */
	protected db mTData;

	/**
	 * Created with the field initialiser, so it exists before the constructor runs and idSet can
	 * forward to it at any time.
	 */
	BokaDialog mBokaDirDialog = new BokaDialog(this);

	/**
	 * Holds "NJ_UTRED", "LD_UTRED" or "PANEL_NJUTRED" while booking; bokaTidp and clearRow use it
	 * to choose how to cast callerObject.
	 */
	private String mCaller = "";
	private Object callerObject = null;

	/**
	 * Computed in reset, either because App.isMaster is true or because the user has the ADMIN
	 * role; it gates creating and removing times.
	 */
	boolean isAdmin;

	// GUI stuff
	private JMenuBar mMBar;
	private JMenu mFile;

	private JMenuItem mPrintItem;
	private JTabbedPane mTab;
	private JPanel mPanel1;
	private JPanel mPanel2;
	private JPanel mPanel3;
	private JPanel ntimesPanel;

	private JTable mMottTable;
	private JComboBox<String> mDayOfTheWeek;
	private JLabel mTxt1;
	private JLabel mTxt2;
	private JLabel mTxt3;
	private JTextField mSlutDag;
	private JButton mCreate;
	private JButton mBokaBut;
	private JButton mUpdBut;
	private JButton mDelBut;
	private JButton mBokaDirekt;
	private JButton mRemoveTid;
	private JButton mExtList;
	private JButton mExtratid;

	/**
	 * Date and time picker in the admin tab that gives the start point for createNewTidpunkter and
	 * createOneTidpunkt.
	 */
	private rasTidpunkt startTidp;
	/**
	 * Date picker whose value getData uses as the lower bound when the Show button is pressed.
	 */
	private rasTidpunkt showFromTidp;

	public rasBokningsBok(String title) {
		super();

		// makeGUI must run before reset, because reset and dimGUI enable and disable the buttons
		// it creates.
		initW();
	}

	public void initW() {
		makeGUI();
		reset(false);
	}

	public void reset(boolean show) {
		mBooking = false;
		mCaller = "";

		// isAdmin is set before dimGUI runs, because dimGUI reads it to lock the admin controls.
		isAdmin = App.isMaster() ? true : Roles.findRoles(Roles.ROLES.ADMIN);

		dimGUI(true);
		mBokaBut.setEnabled(false);
		mUpdBut.setEnabled(false);

		gui.centerOnScreen(this);
		setVisible(show);

		// Reloads from today; an empty argument makes getData use date.today().
		getData("");
	}

	/**
	 * Passes a newly set active id on to the direct booking dialog.
	 * 
	 * @param idStr
	 *            New idStr value
	 * @param switchCurid
	 *            Passed on unchanged to the direct booking dialog.
	 */
	public void idSet(String idStr, boolean switchCurid) {
		mBokaDirDialog.idSet(idStr, switchCurid);
	}

	protected void getData(String dat) {
		// Get the booking times starting from 'dat' or, if blank, from
		// today.

		String s = "";

		// Loading happens only for users who have the PRIV_NTXUTRED update privilege and whose
		// unit is "mast"; otherwise the table keeps whatever it already shows.
		if (!App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NTXUTRED)
				|| App.loginData.unit.equals("mast") == false)
			return;

		// Selected columns are indexed 0 uid, 1 tid, 2 id, 3 birthdate, 4 code1, 5 label, 6 flag1,
		// 7 flag2, 8 dr, 9 text; the getField calls below depend on this order.
		s += "select a.uid,a.tid,a.id,b.birthdate,b.code1,a.label,a.flag1,";
		s += "a.flag2,a.dr,a.text,a.cc,a.tstamp,a.anv from ";
		s += App.getDB() + ".dbo.bokningar a left join ";
		// The left join keeps free times, which have no id, so those rows come back with an empty
		// birthdate and a blank patient cell.
		s += "PU.dbo.unique_id b on a.id=b.uid where owner='TPMO' ";
		s += "and tid>='";
		s += (dat.length() == 0 ? date.today() : dat);
		s += "' order by tid";

		s = App.sendDatabase(s);
		if (db.gotERROR(s))
			return;
		if (s == "OK")
			s = "";

		if (db.ERROR(s, true, " getting booking data") || db.EMPTY(s))
			return;

		((DefaultTableModel) mMottTable.getModel()).setRowCount(0);
		// mTData is replaced only after the query has succeeded and returned rows, so the index
		// match with the table holds after each reload.
		mTData = new db(s);

		int ant = mTData.countRows();
		if (ant == 0)
			return;

		String temp = "";
		String svTid = "";
		String svDat = "";

		Object[] ob = new Object[7];
		for (int i = 0; i < ant; i++) {
			// tid is read as "yyyy-MM-dd HH:mm...", so characters 0 to 10 give the date and 11 to
			// 16 give the hour and minute.
			svDat = mTData.getField(i, 1).substring(0, 10);
			// The date is shown only on the first row of each day; for example, two times on the
			// same day give the second row an empty date cell, which bokaTidp later walks past.
			ob[0] = svTid.equals(svDat) ? "" : svDat;
			ob[1] = mTData.getField(i, 1).substring(11, 16);

			temp = mTData.getField(i, 3); // Birthdate
			if (temp.length() > 0) {
				temp = rasDB.removeNonNumbers(temp);
				// Patient cell is built as birthdate digits, a dash, code1, then the label, and
				// stays empty for a free time.
				temp += "-" + mTData.getField(i, 4) + " "
						+ db.restoreMacString(mTData.getField(i, 5));
			}
			ob[2] = temp;

			// flag1 'J' or 'N' is shown as the localized YES or NO; these are the same strings the
			// column 3 combo offers and updatRowIntern maps back.
			temp = mTData.getField(i, 6); // 'Är kontaktad'
			if (temp.length() > 0 && temp.charAt(0) == 'J')
				ob[3] = App.localize(R_string.R.YES);
			else if (temp.length() > 0 && temp.charAt(0) == 'N')
				ob[3] = App.localize(R_string.R.NO);
			else
				ob[3] = "";

			temp = mTData.getField(i, 7); // 'Kat'
			// flag2 'R' or 'D' is shown as REC or DON, which matches the column 4 combo and the
			// double-click handler in makeGUI.
			if (temp.length() > 0 && temp.charAt(0) == 'R')
				ob[4] = "REC";
			else if (temp.length() > 0 && temp.charAt(0) == 'D')
				ob[4] = "DON";
			else
				ob[4] = "";

			ob[5] = mTData.getField(i, 8);
			ob[6] = db.restoreMacString(mTData.getField(i, 9));

			svTid = svDat;
			((DefaultTableModel) mMottTable.getModel()).addRow(ob);
		}

		gui.adjustJTableColumnWidth(mMottTable, 10, true);
		mMottTable.setEnabled(true);
		mDelBut.setEnabled(false);
		mUpdBut.setEnabled(false);
		mRemoveTid.setEnabled(false);
		// Switches to the Times tab (index 1), where the table sits.
		mTab.setSelectedIndex(1);
	}

	private void rowSelected() {
		int ix = mMottTable.getSelectedRow();
		if (ix == -1)
			return;
		// A row counts as booked when mTData has a person id; Unbook needs a booked row, while
		// Book directly and Remove time need a free one.
		boolean hasId = mTData.getField(ix, 2).length() > 0;
		mUpdBut.setEnabled(App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NTXUTRED));
		mDelBut.setEnabled(hasId && App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NTXUTRED));
		mBokaDirekt.setEnabled(!hasId && App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NTXUTRED));
		mRemoveTid
				.setEnabled(!hasId && App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NTXUTRED) && isAdmin);

		// Book is offered only when another window opened the dialog through setSelectedTidp and
		// the selected time is still free.
		mBokaBut.setEnabled(mBooking && !hasId);
	}

	/**
	 * updatRowIntern Saves the edited 'Sjgymn', 'Kat', 'Dr/Koord' and
	 * comment columns of the selected row.
	 */
	protected void updatRowIntern() {
		if (!App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NTXUTRED))
			return;

		int ix = mMottTable.getSelectedRow();
		if (ix == -1)
			return;

		Object o = mMottTable.getValueAt(ix, 2);
		// A blank patient cell means nobody is booked, so the category is forced to null below
		// even if one was picked.
		boolean rowIsBlank = o == null || ((String) o).length() == 0;

		String s = "update " + App.getDB() + ".dbo.bokningar set flag2=";

		o = mMottTable.getValueAt(ix, 4);
		String temp = (o == null ? "" : (String) o);

		if (rowIsBlank || temp.length() == 0)
			s += "null,flag1=";
		else {
			// Only the first letter of REC or DON is stored, giving 'R' or 'D' in flag2.
			s += "'" + temp.charAt(0) + "',flag1=";
		}

		o = mMottTable.getValueAt(ix, 3);
		temp = (o == null ? "" : (String) o);
		if (temp.length() == 0)
			s += "null";
		else if (temp.equals(App.localize(R_string.R.NO)))
			s += "'N'";
		else if (temp.equals(App.localize(R_string.R.YES)))
			s += "'J'";
		else
			s += "null"; // Should never get here

		o = mMottTable.getValueAt(ix, 5);
		temp = (o == null ? "" : (String) o);
		// The Dr/Koord text is cut to 16 characters; for example, a 20-character entry keeps its
		// first 16.
		if (temp.length() > 16)
			temp = temp.substring(0, 16);
		// Single quotes are doubled so that text such as O'Neil stays inside the SQL string
		// literal.
		s += ",dr='" + temp.replace("'", "''") + "'";

		// Comment column text
		o = mMottTable.getValueAt(ix, 6);
		temp = (o == null ? "" : (String) o);
		s += ",text='" + temp.replace("'", "''") + "'";

		// Each write bumps the cc counter and stamps the time and the user, given as unit plus
		// user name; updateRowExtern and clearRow do the same.
		s += ",cc=cc+1,tstamp='" + iSmartApp.getCurrentDateTime() + "'";

		s += ",anv='" + App.loginData.unit + iSmartApp.getUser() + "'";

		s += " where uid=" + mTData.getField(ix, 0);

		s = App.sendDatabase(s);
		if (db.ERROR(s, true, " booking book"))
			return;

		// Reloading resets mTData and the table from today, which also clears the selection and
		// the button states.
		getData("");

		// Refresh all NjTxRecipPanel tabs
		App.scanAllAppTabPanel("NjTxRecipPanel", 1, 0);
	}

	/*
	 * updateRowExtern Books the time 'uidStr' for the person 'idStr'. idStr is
	 * a pointer to the unique_id table and remark is stored as the label of the
	 * booking.
	 */
	public static boolean updateRowExtern(String uidStr, String idStr,
			String remark, char category, char contacted) {
		// The remark is cut to 32 characters before it is quoted and stored as label.
		if (remark.length() > 32)
			remark = remark.substring(0, 32);

		// Both keys must be plain integers, because they are pasted unquoted into the SQL; a
		// non-integer returns false before any database call.
		if (!isIntegerKey(idStr) || !isIntegerKey(uidStr))
			return false;
		idStr = idStr.trim();
		uidStr = uidStr.trim();

		String s = "update " + App.getDB() + ".dbo.bokningar set id=" + idStr;
		s += ",label='" + remark.replace("'", "''") + "',flag2=";

		// A category of 'n' stores null; any other character is stored as is, so bokaDirekt's 'n'
		// leaves flag2 empty.
		if (category == 'n')
			s += "null";
		else
			s += "'" + category + "'";

		s += ",flag1=";
		// Only 'J' and 'N' are stored for contacted; every other character, including the 'n' from
		// bokaDirekt, gives null.
		if (contacted == 'J')
			s += "'J'";
		else if (contacted == 'N')
			s += "'N'";
		else
			s += "null";

		s += ",cc=cc+1,tstamp='" + iSmartApp.getCurrentDateTime() + "'";

		s += ",anv='" + App.loginData.unit + iSmartApp.getUser() + "'";

		s += " where uid=" + uidStr;

		s = App.sendDatabase(s);
		if (db.ERROR(s, true, " booking book"))
			return false;
		return true;
	}

	/*
	 * Returns true if the string is an integer key value.
	 */
	private static boolean isIntegerKey(String s) {
		// Accepts an optional minus sign followed by digits, after trimming; for example, " 42 "
		// passes, while "4a", "" and null fail.
		return s != null && s.trim().matches("-?\\d+");
	}

	protected void clearRow() {
		if (!App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NTXUTRED))
			return;

		int ix = mMottTable.getSelectedRow();
		if (ix == -1)
			return;
		String s = "";
		String tname = "";

		if (JOptionPane.showConfirmDialog(this, iSmartApp.getText(104, ""), "",
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;

		// uidStr is read before getData replaces mTData, so it still names the cleared time when
		// the caller is notified below.
		String uidStr = mTData.getField(ix, 0);

		// The booking should be cleared in three tables:
		// The booking book itself, the NjTxUtred and the
		// LD personal data tables. Make a string with three parts
		// separated by char \001.
		s = "SQLLIST";
		s += "\001update " + App.getDB() + ".dbo.bokningar set id=null,";
		s += "label=null,flag1=null,flag2=null,flag3=null,text=null";
		s += ",cc=cc+1,tstamp='" + iSmartApp.getCurrentDateTime() + "'";
		s += ",anv='" + App.loginData.unit + iSmartApp.getUser() + "'";
		// Each statement is placed between the \001 and \002 markers, in the order bokningar,
		// njtx_utred, ldonor_bas; extractSqlAnswer is read by that same index.
		s += " where uid=" + uidStr + '\002';

		tname = App.getDB() + ".dbo.njtx_utred";
		// The exists guard means the update runs only where a row still points at this booking
		// uid.
		s += "\001if exists (select mott_uid from " + tname + " where mott_uid="
				+ uidStr;
		s += ") update " + tname + " set mott_tidp=null,";
		s += "mott_uid=null, cc=cc+1 where mott_uid=" + uidStr + '\002';

		tname = App.getDB() + ".dbo.ldonor_bas";
		s += "\001if exists (select mott_uid from " + tname + " where mott_uid="
				+ uidStr;
		s += ") update " + tname + " set mott_tidp=null,";
		s += "mott_uid=null, cc=cc+1 where mott_uid=" + uidStr + '\002';
		s = App.sendDatabase(s);

		// Check the answers of the first two parts
		db.ERROR(db.extractSqlAnswer(s, 0), true, " booking book");

		// When the njtx_utred part succeeds and that window is open, it is told the cleared person
		// id from column 2, so it can refresh if it shows that person.
		if (db.ERROR(db.extractSqlAnswer(s, 1), true,
				" clearing outclin booking") == false) {
			if (iSmartApp.mNjTxUtrW != null) {
				iSmartApp.mNjTxUtrW.getDataIfCurId(mTData.getField(ix, 2),
						true);
			}
		}

		getData("");

		// If the book was opened for booking, tell the caller that
		// its date-time is now an empty string.
		if (mBooking) {
			if (mCaller.equals("NJ_UTRED")) {
				iSmartApp.mNjTxUtrW
						.mottTidpIsSetByBook("", uidStr);
			} else if (mCaller.equals("LD_UTRED")) {
				((LDPersonData) callerObject).mottTidpIsSetByBook("",
						uidStr);
			} else if (mCaller.equals("PANEL_NJUTRED")) {
				((NjTxRecipPanel) callerObject).mottTidpIsSetByBook("",
						uidStr);
			}
		}

		// Refresh all NjTxRecipPanel tabs
		App.scanAllAppTabPanel("NjTxRecipPanel", 1, 0);
	}

	protected void removeTid() {
		if (!isAdmin)
			return;

		int ix = mMottTable.getSelectedRow();
		if (ix == -1)
			return;

		String uidStr = mTData.getField(ix, 0);
		// A row without a uid is skipped, so nothing is deleted.
		if (uidStr.length() == 0)
			return;

		if (JOptionPane.showConfirmDialog(this, getText(40), "",
				JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;

		String s = "delete from " + App.getDB() + ".dbo.bokningar where uid="
				+ uidStr;
		s = App.sendDatabase(s);

		getData("");
	}

	protected void createNewTidpunkter() {
		if (!isAdmin)
			return;

		String timPunkt = startTidp.makeTidpunktStr();
		// At least 16 characters ("yyyy-MM-dd HH:mm") are needed before the date and hour parts
		// are cut out.
		if (timPunkt.length() < 16)
			return;

		int dag = db.dateToInt(timPunkt);
		if (dag == date.RAS_NO_DATE)
			return;

		int slutDag = db.dateToInt(mSlutDag.getText());
		if (slutDag == date.RAS_NO_DATE)
			return;

		String klock = timPunkt.substring(11, 13);
		// A start hour of "00" is refused, and nothing is created.
		if (klock.equals("00"))
			return;

		String minut = timPunkt.substring(14, 16);

		int aktVDag = date.dayOfTheWeekInt(timPunkt);

		// Combo index 0 is getText(20), the first weekday item; the start day is moved forward 0
		// to 6 days to reach the chosen weekday.
		int toDag = mDayOfTheWeek.getSelectedIndex();

		// Example: aktVDag 5 and toDag 1 give dag += 1 + 7 - 5 = 3; aktVDag 2 and toDag 4 give dag
		// += 2.
		if (toDag > aktVDag)
			dag += (toDag - aktVDag);
		else if (toDag < aktVDag)
			dag += (toDag + 7 - aktVDag);

		if (slutDag < dag)
			return;

		String tidp, s = "SQLLIST";
		int cnt = 0;

		// One time per week from dag up to but not including slutDag; for example, a start and an
		// end exactly 14 days apart create 2 times.
		while (dag < slutDag) {
			tidp = db.formatDate(db.intToDate(dag), 1);

			tidp += " " + klock + ":" + minut + ":00.000";

			// Special checks for holidays
			if (checkForHolidays(tidp) == false) {
				// The not-exists guard makes a rerun over the same range add nothing twice for
				// owner TPMO.
				String s2 = "if not exists (select uid from " + App.getDB();
				s2 += ".dbo.bokningar where tid='" + tidp
						+ "' and owner='TPMO') insert into ";
				s2 += App.getDB()
						+ ".dbo.bokningar (tid,owner,cc) values ('" + tidp;
				s2 += "','TPMO',1)";
				s += "\001" + s2 + "\002";
				cnt++;
			}
			dag += 7;
			// The loop stops once more than 100 inserts have been queued, and the user is shown a
			// message.
			if (cnt > 100) {
				db.message("Kan inte skapa fler \344n 100 tider \345t g\345ngen!");
				break;
			}
		}
		App.sendDatabase(s);

		getData("");
	}

	/**
	 * Adds a single out-clinic time that is not part of the fixed (weekly)
	 * lists.
	 * 
	 * The time will not be created if it already exists.
	 */
	protected void createOneTidpunkt() {
		if (!isAdmin)
			return;

		String tidPt = startTidp.makeTidpunktStr();
		if (tidPt.length() < 16)
			return;

		int dag = date.dateToInt(tidPt);
		if (dag == date.RAS_NO_DATE)
			return;

		String klock = tidPt.substring(11, 13);
		if (klock.equals("00"))
			return;

		String minut = tidPt.substring(14, 16);

		// The time is rebuilt with seconds and milliseconds, so it has the same "yyyy-MM-dd
		// HH:mm:00.000" form the weekly creator uses for the duplicate check.
		tidPt = date.formatDate(date.intToDate(dag), 1) + " " + klock + ":"
				+ minut + ":00.000";
		String s = "if not exists (select uid from " + App.loginData.db
				+ ".dbo.bokningar where tid='" + tidPt
				+ "' and owner='TPMO') insert into ";
		s += App.loginData.db + ".dbo.bokningar (tid,owner,cc) values ('"
				+ tidPt;
		s += "','TPMO',1)";
		s = App.sendDatabase(s);

		db.gotERROR(s);
		getData("");
	}

	/*
	 * Returns true if the date is a holiday, checked against a hardcoded
	 * table.
	 */
	private boolean checkForHolidays(String s) {
		// After the non-digits are removed, characters 4 to 8 are the month and day checked every
		// year, and characters 0 to 8 match full single-year dates.
		s = rasDB.removeNonNumbers(s);
		if (s.substring(4, 8).equals("0101"))
			return true;
		if (s.substring(4, 8).equals("0106"))
			return true;
		if (s.substring(4, 8).equals("0501"))
			return true;
		if (s.substring(4, 8).equals("0606"))
			return true;
		if (s.substring(4, 8).equals("1224"))
			return true;
		if (s.substring(4, 8).equals("1225"))
			return true;
		if (s.substring(4, 8).equals("1226"))
			return true;
		if (s.substring(4, 8).equals("1231"))
			return true;

		if (s.substring(0, 8).equals("20140418"))
			return true;
		if (s.substring(0, 8).equals("20140421"))
			return true;
		if (s.substring(0, 8).equals("20140529"))
			return true;
		if (s.substring(0, 8).equals("20140620"))
			return true;

		return false;
	}

	/*
	 * setSelectedTidp
	 * 
	 * When this method is called it is typically from another class than this
	 * class. We need to find the right row in this class to show to the user.
	 * A blank uid selects no row.
	 */
	public void setSelectedTidp(String uid, String caller, Object obj) {
		// The caller and its object are kept until the next reset or setSelectedTidp, and bokaTidp
		// and clearRow dispatch on them.
		mCaller = caller;
		callerObject = obj;

		this.setVisible(true);
		mMottTable.getSelectionModel().clearSelection();
		if (uid.length() > 0) {
			for (int i = 0; i < mMottTable.getRowCount(); i++) {
				// The table row index equals the mTData row index, so a match in uid column 0 can
				// be selected directly.
				if (mTData.getField(i, 0).equals(uid)) {
					mMottTable.getSelectionModel().setSelectionInterval(i, i);
					break;
				}
			}
		}
		mTab.setSelectedIndex(1);
		// Turning on booking mode lets rowSelected enable Book for free rows.
		mBooking = true;
	}

	protected void bokaTidp() {
		int ix = mMottTable.getSelectedRow();
		if (ix == -1)
			return;

		// The date is only shown on the first row of each day, so look
		// upwards for it
		String dag = (String) ((DefaultTableModel) mMottTable.getModel())
				.getValueAt(ix, 0);
		int ix2 = ix;
		// Walks up to the nearest row that shows a date; for example, selecting row 4 when rows 3
		// and 4 have empty dates reads row 2.
		while ((dag == null || dag.length() == 0) && ix2 >= 0) {
			dag = (String) ((DefaultTableModel) mMottTable.getModel())
					.getValueAt(--ix2, 0);
		}

		// Produces "yyyy-MM-dd HH:mm:00.000"; no database update is sent here, since the date-time
		// and uid are only handed to the caller.
		dag = dag + " "
				+ (String) ((DefaultTableModel) mMottTable.getModel())
						.getValueAt(ix, 1);
		dag += ":00.000";

		if (mBooking) {
			if (mCaller.equals("NJ_UTRED")) {
				iSmartApp.mNjTxUtrW.mottTidpIsSetByBook(dag,
						mTData.getField(ix, 0));
			} else if (mCaller.equals("LD_UTRED")) {
				((LDPersonData) callerObject).mottTidpIsSetByBook(dag,
						mTData.getField(ix, 0));
			} else if (mCaller.equals("PANEL_NJUTRED")) {
				((NjTxRecipPanel) callerObject).mottTidpIsSetByBook(dag,
						mTData.getField(ix, 0));
			}
		}
		getData("");

		// Refresh all NjTxRecipPanel tabs
		App.scanAllAppTabPanel("NjTxRecipPanel", 1, 0);
		// The open NjTx window, if any, reloads its current person so it shows the new time.
		if (iSmartApp.mNjTxUtrW != null)
			iSmartApp.mNjTxUtrW.getData(iSmartApp.mNjTxUtrW.curId);
	}

	protected void bokaDirekt() {
		if (!App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NTXUTRED))
			return;

		int ix = mMottTable.getSelectedRow();
		if (ix == -1)
			return;

		String uidStr = mTData.getField(ix, 0);
		// A row without a uid cannot be booked directly.
		if (uidStr.length() == 0)
			return;

		mBokaDirDialog.reset();
		// A null result means the dialog gave no data, so nothing is written.
		String s[] = mBokaDirDialog.getData();
		if (s != null) {
			// Fields 1 and 2 from the dialog are joined with ", " into the label, and 'n','n'
			// store null category and contacted.
			updateRowExtern(uidStr, s[0], s[1] + ", " + s[2], 'n', 'n');
			getData("");
		}
	}

	protected void printBok() {
		iSmartApp.printViaHtmlApp(iSmartApp.addTableForPrinting("",
				mMottTable, false, true, 1));
	}

	public void tidpChanged(rasTidpunkt tidp) {
		// Show is enabled only while the from-date picker yields a non-empty date-time.
		mExtList.setEnabled(tidp.makeTidpunktStr().length() > 0);
	}

	/**
	 * printAllData: Returns a String that will be displayed in a html format as
	 * in iSmartApp.printViaHtmlApp. It is assumed that only one row is printed.
	 * 
	 * @param uidStr
	 *            Database pointer to the booking's primary key (uid).
	 * 
	 * @return The booking data as printable text.
	 */
	public static String printAllData(String uidStr) {
		String retur = "";

		// A non-integer uid returns an empty string without querying.
		if (!isIntegerKey(uidStr))
			return retur;
		uidStr = uidStr.trim();

		String s = "select uid,tid,id,label,flag1,flag2,dr,text,cc,tstamp,anv";
		s += " from " + App.getDB() + ".dbo.bokningar ";

		s += "where uid=" + uidStr;

		s = App.sendDatabase(s);
		if (db.ERROR(s, false, "") || db.EMPTY(s))
			s = "";
		db dt = new db(s);
		int ant = dt.countRows();

		for (int i = 0; i < ant; i++) {
			// Every pass reads row 0, so the text is correct only for the single row a uid lookup
			// returns.
			String tmp = dt.getField(0, 1);
			if (tmp.length() > 16)
				tmp = tmp.substring(0, 16);
			retur += tmp;

			tmp = dt.getField(0, 3);
			if (tmp.length() > 0)
				retur += "  " + tmp;

			tmp = dt.getField(0, 4);
			if (tmp.length() > 0)
				retur += "  Sjgymn: " + tmp;

			tmp = dt.getField(0, 5);
			if (tmp.length() > 0) {
				// flag2 'D' or 'R' is printed as a bracketed role; any other value is printed as
				// stored.
				if (tmp.charAt(0) == 'D')
					tmp = "[Donator]";
				else if (tmp.charAt(0) == 'R')
					tmp = "[Recipient]";
				retur += "  " + tmp;
			}

			tmp = dt.getField(0, 6); // Dr
			if (tmp.length() > 0)
				retur += "  Dr/koord: " + tmp;

			tmp = dt.getField(0, 7); // Text
			if (tmp.length() > 0)
				retur += " Kommentar:  " + tmp;

			retur += rasHtmlViewer.addNewrowForPrinting();
		}
		return retur;
	}

	protected void makeGUI() {
		mMBar = new JMenuBar();
		setJMenuBar(mMBar);

		mFile = new JMenu(iSmartApp.getText(13, ""));
		mFile.setFont(App.mF2);
		mFile.setEnabled(true);
		mPrintItem = Menus.makeMenuItem(App.localize(R_string.R.PRINT), true, mFile, this);
		mPrintItem.setFont(App.mF2);
		mMBar.add(mFile);

		// Tab 0 has an empty title and panel, tab 1 holds the times table and tab 2 holds the
		// admin controls.
		mTab = rasDB.makeJTabbedPane(5, 5, 870, 450, App.mF2, this);
		mTab.addTab("", null, mPanel1 = gui.makeJPanel(0, 0, 670, 450, null,
				null, 'n'), "Test");
		mTab.addTab(getText(1), null,
				mPanel2 = gui.makeJPanel(0, 0, 670, 450, null, null, 'n'),
				"Test");
		mTab.addTab(getText(2), null,
				mPanel3 = gui.makeJPanel(0, 0, 670, 450, null, null, 'n'),
				"Test");

		String s = getText(38);
		int x = 5, y = 4;

		mBokaDirekt = gui.makeJButton(s, x, y, 100, 16, App.mF9, false,
				mPanel2, this, null);

		s = getText(36);
		x = 350;
		mUpdBut = gui.makeJButton(s, x, y, 100, 16, App.mF9, false, mPanel2,
				this, null);

		s = getText(37);
		x += 101;
		mDelBut = gui.makeJButton(s, x, y, 100, 16, App.mF9, false, mPanel2,
				this, null);

		s = getText(35);
		x = 588;
		mBokaBut = gui.makeJButton(s, x, y, 75, 16, App.mF9, false, mPanel2,
				this, null);

		TableModel datamodel;
		datamodel = new DefaultTableModel(new String[] { getText(10),
				getText(11), getText(12), getText(13), getText(14),
				getText(15), getText(16) }, 1) {
			private static final long serialVersionUID = 5697785622411550269L;

			@Override
			public boolean isCellEditable(int row, int col) {
				// Date (col 0), time (col 1), patient_data (col 2) and
				// category (col 4) are not editable.
				return col >= 3 && col != 4;
			}
		};

		mMottTable = new JTable(datamodel) {
			private static final long serialVersionUID = -6936806835829702203L;

			// Show the comment as tool tip
			@Override
			public String getToolTipText(MouseEvent e) {
				String tip = null;
				Point p = e.getPoint();
				int rowIndex = rowAtPoint(p);
				int colIndex = columnAtPoint(p);
				Object o;

				switch (colIndex) {
				case 6: // Comments
					// The tooltip shows the comment text in full even when the column is too
					// narrow to show it.
					o = getValueAt(rowIndex, colIndex);
					tip = o == null ? null : o.toString();
					break;
				default:
					break;
				}
				return tip;
			}
		};
		mMottTable.setFont(App.mF2);
		mMottTable.setDragEnabled(false);
		mMottTable.getTableHeader().setFont(App.mF2);
		mMottTable.getTableHeader().setReorderingAllowed(false);
		mMottTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// The table stays disabled until getData has loaded rows.
		mMottTable.setEnabled(false);

		// Changes in selected cell
		mMottTable.getSelectionModel().addListSelectionListener(this);

		JPanel panel = gui.makeJPanel(0, 25, 865, 400, null, mPanel2, 'B');
		panel.add(new JScrollPane(mMottTable));

		// Makes an edit be committed when focus leaves the table, so pressing Update reads the
		// edited value rather than the old one.
		mMottTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

		// Date
		TableColumn column = mMottTable.getColumnModel().getColumn(0);
		column.setMaxWidth(85);

		// Time
		column = mMottTable.getColumnModel().getColumn(1);
		column.setMaxWidth(62);
		column.setCellRenderer(StatFunc.centerRenderer);

		// Contacted
		JComboBox<String> cb = new JComboBox<>();
		cb.setFont(App.mF9);
		cb.addItem("");
		cb.addItem(App.localize(R_string.R.YES));
		cb.addItem(App.localize(R_string.R.NO));
		column = mMottTable.getColumnModel().getColumn(3);
		column.setCellEditor(new DefaultCellEditor(cb));
		column.setMaxWidth(62);
		column.setCellRenderer(StatFunc.centerRenderer);

		// Category
		cb = new JComboBox<>();
		cb.setFont(App.mF9);
		cb.addItem("");
		cb.addItem("REC");
		cb.addItem("DON");
		column = mMottTable.getColumnModel().getColumn(4);
		column.setCellEditor(new DefaultCellEditor(cb));
		column.setMaxWidth(52);
		column.setCellRenderer(StatFunc.centerRenderer);

		mMottTable.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					int ix;
					ix = mMottTable.getSelectedRow();
					if (ix == -1)
						return;

					// Double-clicking a REC row opens the NjTx window for that person id and
					// booking time; DON rows and rows with no category do nothing.
					String type = (String) mMottTable.getValueAt(ix, 4);
					if (type == null || type.length() == 0)
						return;
					if (type.equals("REC")) {
						iSmartApp.makeNjTxUtredW();
						iSmartApp.mNjTxUtrW.getData(mTData.getField(ix, 2),
								mTData.getField(ix, 1));
					} else if (type.equals("DON")) {
						return; // No display for donors
					}
				}
			}
		});

		// 3. Admin
		s = getText(45);
		x = 12;
		y = 20;
		showFromTidp = new rasTidpunkt(s, false, x, y, mPanel3, null, null);
		showFromTidp.setParent(this);
		showFromTidp.doEnable(true); // Want the 'calendar' visible

		s = getText(46);
		x += showFromTidp.getWidth() + 3;

		mExtList = gui.makeJButton(s, x, y, 75, 16, App.mF9, false, mPanel3,
				null, null);

		// Loads times from the picked date, then clears the picker and disables the button until
		// tidpChanged enables it again.
		mExtList.addActionListener(e -> {
			getData(showFromTidp.makeTidpunktStr());
			showFromTidp.clearGUI();
			mExtList.setEnabled(false);
		});

		// Begin create new booking points
		s = getText(30);
		TitledBorder bdr = BorderFactory.createTitledBorder(s);
		bdr.setTitleFont(App.mF10b);

		x = 10;
		y = 100;
		ntimesPanel = gui.makeJPanel(x, y, 750, 50, bdr, mPanel3, 'n');

		s = getText(31);
		x = 10;
		y = 20;
		mTxt1 = gui.makeJLabel(s, x, y, -1, 18, App.mF9, true, ntimesPanel,
				null);
		mDayOfTheWeek = gui.makeJComboBox(x += mTxt1.getWidth() + 5, y + 1, 70,
				18, App.mF9, false, true, ntimesPanel, null, null);
		// Items come from getText(20) to getText(26), so the combo index matches the weekday order
		// that createNewTidpunkter expects.
		for (int i = 0; i < 7; i++) {
			mDayOfTheWeek.addItem(getText(20 + i));
		}

		s = getText(32);
		x += 80;
		mTxt2 = gui.makeJLabel(s, x, y, -1, 18, App.mF9, true, ntimesPanel,
				null);
		x += mTxt2.getWidth() + 5;
		// Start time point for the new booking points
		s = "";
		startTidp = new rasTidpunkt(s, true, x, y, ntimesPanel, null, null);
		startTidp.dimGUI(false);

		s = getText(33);
		x += startTidp.getWidth() + 5;
		mTxt3 = gui.makeJLabel(s, x, y, -1, 18, App.mF9, true, ntimesPanel,
				null);
		x += mTxt3.getWidth() + 5;
		mSlutDag = gui.makeJTextField(x, y, 80, 18, App.mF9, true, ntimesPanel,
				this, null);

		s = getText(34);
		x += 85;
		mCreate = gui.makeJButton(s, x, y + 1, 75, 16, App.mF9, true,
				ntimesPanel, this, null);

		x += 85;
		s = getText(47);
		mExtratid = gui.makeJButton(s, x, y + 1, 75, 16, App.mF9, true,
				ntimesPanel, null, null);
		// Extra time has its own listener, so actionPerformed does not handle it.
		mExtratid.addActionListener(e -> {
			createOneTidpunkt();
		});

		s = getText(39);
		x = 12;
		y = 165;
		mRemoveTid = gui.makeJButton(s, x, y, 100, 16, App.mF9, false,
				mPanel3, this, null);

		setSize(900, 520);
		setLayout(null);

		gui.centerOnScreen(this);
		setResizable(true);
	}

	protected void dimGUI(boolean dim) {
		// Users who are not admins get the create and remove controls disabled, and startTidp
		// dimmed.
		if (!isAdmin) {
			mCreate.setEnabled(false);
			mRemoveTid.setEnabled(false);
			ntimesPanel.setEnabled(false);
			mDayOfTheWeek.setEnabled(false);
			mTxt1.setEnabled(false);
			mTxt2.setEnabled(false);
			mTxt3.setEnabled(false);
			startTidp.dimGUI(true);
			mSlutDag.setEditable(false);
			mCreate.setEnabled(false);
			mExtratid.setEnabled(false);
		}
		// Without the update privilege, the book and update buttons are disabled whatever the row
		// selection is.
		if (!App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NTXUTRED)) {
			mBokaBut.setEnabled(false);
			mUpdBut.setEnabled(false);

			mBokaBut.setEnabled(false);
			mBokaDirekt.setEnabled(false);
		}
	}

	protected void clearGUI() {
	}

	/**
	 * getText
	 * 
	 * @param idx
	 *            Index of the text.
	 * 
	 * @return Text specified by idx and current language.
	 * 
	 * Note: See also method iSmartApp.getText
	 */
	public static String getText(int idx) {
		// Each index returns Swedish when langStr is "SWE" and English otherwise; an unknown index
		// returns "".
		String s = App.langStr;

		switch (idx) {
		case 1:
			if (s.equals("SWE"))
				return "Tider";
			return "Times";

		case 2:
			if (s.equals("SWE"))
				return "Admin";
			return "Admin";

		case 10:
			if (s.equals("SWE"))
				return "Datum";
			return "Date";

		case 11:
			if (s.equals("SWE"))
				return "Klockslag";
			return "Time";

		case 12:
			if (s.equals("SWE"))
				return "Patientdata";
			return "Patient data";

		case 13:
			if (s.equals("SWE"))
				return "Sjgymn";
			return "Physio";

		case 14:
			if (s.equals("SWE"))
				return "Kat";
			return "Cat";

		case 15:
			if (s.equals("SWE"))
				return "Dr/Koord";
			return "Dr/Coord";

		case 16:
			if (s.equals("SWE"))
				return "Kommentar";
			return "Commentary";

		case 20:
			if (s.equals("SWE"))
				return "s\366ndag";
			return "sunday";

		case 21:
			if (s.equals("SWE"))
				return "m\345ndag";
			return "monday";

		case 22:
			if (s.equals("SWE"))
				return "tisdag";
			return "tuesday";

		case 23:
			if (s.equals("SWE"))
				return "onsdag";
			return "wednesday";

		case 24:
			if (s.equals("SWE"))
				return "torsdag";
			return "thursday";

		case 25:
			if (s.equals("SWE"))
				return "fredag";
			return "friday";

		case 26:
			if (s.equals("SWE"))
				return "l\366rdag";
			return "saturday";

		case 30:
			if (s.equals("SWE"))
				return "Skapa nya bokningstider";
			return "Create new bookable times";

		case 31:
			if (s.equals("SWE"))
				return "Veckodag:";
			return "Day of the week:";

		case 32:
			if (s.equals("SWE"))
				return "Startdatum och tidpunkt:";
			return "Start date and timepoint:";

		case 33:
			if (s.equals("SWE"))
				return "Slutdatum:";
			return "Stop date:";

		case 34:
			if (s.equals("SWE"))
				return "Skapa";
			return "Create";

		case 35:
			if (s.equals("SWE"))
				return "Boka";
			return "Book";

		case 36:
			if (s.equals("SWE"))
				return "Uppdatera";
			return "Update";

		case 37:
			if (s.equals("SWE"))
				return "Avboka";
			return "Unbook";

		case 38:
			if (s.equals("SWE"))
				return "Boka direkt";
			return "Book directly";

		case 39:
			if (s.equals("SWE"))
				return "Ta bort tid";
			return "Remove time";

		case 40:
			if (s.equals("SWE"))
				return "\304r det s\344kert att mottagningstiden skall tas bort?";
			return "Are you sure that this outclinic time shall be removed?";

		case 45:
			if (s.equals("SWE"))
				return "Visa fr\345n datum:";
			return "Show from date";

		case 46:
			if (s.equals("SWE"))
				return "Visa";
			return "Show";

		case 47:
			if (s.equals("SWE"))
				return "Extratid";
			return "Extra time";
		}

		return "";
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Dispatches on the source button; Show and Extra time use their own lambdas and are not
		// handled here.
		if (e.getSource() == mCreate)
			createNewTidpunkter();
		else if (e.getSource() == mBokaDirekt)
			bokaDirekt();
		else if (e.getSource() == mBokaBut)
			bokaTidp();
		else if (e.getSource() == mUpdBut)
			updatRowIntern();
		else if (e.getSource() == mDelBut)
			clearRow();
		else if (e.getSource() == mPrintItem)
			printBok();
		else if (e.getSource() == mRemoveTid)
			removeTid();
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (e.getSource() == mSlutDag) {
			// Typing just "i" fills in today's date; any other text is checked as a date.
			if (mSlutDag.getText().equals("i"))
				mSlutDag.setText(date.today());
			else
				rasDB.checkDateInput(mSlutDag, null, true);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
	}

	@Override
	public void keyPressed(KeyEvent arg0) {
	}

	@Override
	public void keyTyped(KeyEvent arg0) {
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Adjusting events are skipped so that rowSelected runs once per finished selection.
		if (e.getSource() == mMottTable.getSelectionModel()
				&& e.getValueIsAdjusting() == false) {
			rowSelected();
		}
	}

	public void mouseClicked(MouseEvent e) {
	}

	public void mouseEntered(MouseEvent e) {
	}

	public void mouseExited(MouseEvent e) {
	}

	public void mousePressed(MouseEvent e) {
	}

	public void mouseReleased(MouseEvent e) {
	}

}
