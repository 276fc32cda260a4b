/*
 * Builds and runs an administration tab for donor records. It has a search list with preset status
 * filters and free criteria, a table of upcoming plan entries, a list of donors whose latest
 * follow-up is missing or old, and the two lists filled by getScandiaInvalidData and
 * getFupToScandia. Each list is filled the same way: an SQL string is built, sent through
 * App.sendDatabase, and the returned rows are copied into a read-only DefaultTableModel. A
 * one-minute Swing timer is started in the constructor, stopped in leave and restarted in enter.
 * On each tick it calls doTimeTask to refresh the lists and the statistics graph. Double-clicking
 * a row opens the donor in a new LDnjure tab, and plan rows are opened in the shared LdPlanDialog.
 */
package ismart.ldonor;

import ismart.admin.CodeSystemPanel;
import ismart.app.App;
import ismart.base.iSmartApp;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import obdeRio.rasDB;
import obdeRio.rasHtmlViewer;
import obdeRio.rasPanel;
import obdeRio.rasScrollPane;

import obderio.R_string;
import obderio.date;
import obderio.db;
import obderio.gui;

/**
 * The panel is its own listener for the timer, the buttons, the preset combo box and the table
 * selection models, so actionPerformed and itemStateChanged tell events apart by comparing the
 * event source with the fields.
 */
public class LDadmin extends rasPanel implements ItemListener, ActionListener, KeyListener, ListSelectionListener {
	private static final long serialVersionUID = -1588323903702454031L;

	/**
	 * Refresh timer. Its ticks reach actionPerformed because this panel is passed as the timer's
	 * listener.
	 */
	Timer _t;

	/**
	 * Set to true only as the last step of makeGUI, so updateDonorList ignores timer ticks that
	 * arrive before every table and field exists.
	 */
	boolean isInit = false;
	/**
	 * Remembers whether the plan dialog was showing when the tab was left, so enter can show it
	 * again.
	 */
	boolean wVisible = false;

	/**
	 * Preset filter last used for the donor list. Values 1 to 7 match the items of mStvalList, and
	 * -2 marks a free search that the timer must not overwrite. It starts at 1, so the first tick
	 * lists the planned op dates.
	 */
	int curListSel = 1;

	/**
	 * Rows of the latest plan query, kept so that a plan table row index z can be turned back into
	 * the full database row. It is assigned only by getPlaneringsData.
	 */
	rasDB mPlanData;

	JComboBox<String> mStvalList, mSokUtredEnhet, mSokEnhKod;
	JPanel mPlanPanel, mPanel1, mPanel2, mLastFupPanel, mSokPanel, mKritPanel;
	JTable mPlanTable, mTable1, mTable2, mLastFupTable, mLDonorTable;
	JCheckBox mInclCrit, mAfter1998;
	JButton mNewOpDate, mSok, mSokClear, mPrint;
	JLabel mTblNo, mCurSelText;
	JTextField mSokBdate, mSokPnrKod, mSokEnamn, mSokFnamn, mSokRecip, mSokOp1, mSokOp2;

	LdStatsGraf mGraf = null;
	/**
	 * A single plan dialog is shared by the double-click on the plan table and by the new-op-date
	 * button; each use calls reset on it with the row to show.
	 */
	LdPlanDialog mPlanDialog = new LdPlanDialog(this);

	public LDadmin(JTabbedPane par) {
		super(par);
		panelType = "LDadmin";
		makeGUI();

		mPlanDialog.isAlwaysOnTop();

		// The timer fires every 60000 ms (one minute), and the 100 ms initial delay makes the
		// first refresh run almost at once.
		_t = new Timer(60000, this);
		_t.setInitialDelay(100);
		_t.start();
	}

	@Override
	public void enter() {
		if (wVisible)
			mPlanDialog.setVisible(true);
		if (_t != null)
			_t.restart();
	}

	@Override
	public void leave() {
		wVisible = mPlanDialog.isVisible();
		mPlanDialog.setVisible(false);
		if (_t != null)
			_t.stop();
	}

	@Override
	public boolean close() {
		if (mPlanDialog != null)
			mPlanDialog.dispose();
		if (_t != null)
			_t.stop();

		return true;
	}

	/**
	 * Skips the donor list after a free search (curListSel == -2) so the user's results stay in
	 * place. The other lists are queried again on every tick. mGraf must already exist, which
	 * makeGUI guarantees before isInit is set.
	 */
	public void doTimeTask() {
		if (curListSel != -2)
			updateDonorList(curListSel, "");
		getScandiaInvalidData();
		getFupToScandia();
		getPlaneringsData();
		getLastFup();
		mGraf.analysera();
	}

	/**
	 * Opens a fresh LDnjure tab for the donor id. fupdate is passed straight to showFup; callers
	 * send null, "N" or a follow-up date taken from a table cell.
	 */
	public void openLDonor(String id, String fupdate) {
		LDnjure ld = new LDnjure(App.mApp.mAppTab);
		ld.idSet(id, false);
		ld.showFup(fupdate);
	}

	/**
	 * Base query shared by the free search and the preset lists. The inner join on
	 * PU.dbo.unique_id keeps only donors with a row there, and the left join on ldonor_utred keeps
	 * donors that have no row in it. gotDonorList reads the selected columns by position (0 id, 1
	 * birthdate ... 10 op_dat), so their order must not change.
	 */
	String makeSelTableString() {
		String s = "select a.id,convert(char(8),birthdate,112),code1,mode,a.enamn,a.fnamn,";
		s += "a.rec_namn,a.status,a.enhet,a.enhKod,convert(char(8),a.op_dat,112),b.utred,b.klar";
		s += " from PU.dbo.unique_id y inner join " + App.getDB() + ".dbo.ldonor_bas a on y.uid=a.id left join ";
		s += App.getDB() + ".dbo.ldonor_utred b on a.id=b.id";
		return s;
	}

	public void getDonorList() {
		// Marks the list as a free search so doTimeTask stops replacing it with a preset list.
		curListSel = -2;
		((DefaultTableModel) mLDonorTable.getModel()).setRowCount(0);
		mTblNo.setText("0");

		String s = makeSelTableString();

		String ps = addSearchCriteria();
		// addSearchCriteria returns clauses that each begin with " and ". substring(4) drops the
		// first "and", so " and code1 like '%12%'" becomes " code1 like '%12%'", which fits after
		// "where". The user unit "mast" sees every unit; any other unit is limited to its own
		// enhKod.
		if (ps.length() > 0)
			s += " where " + ps.substring(4) + (rasDB.str_equals(App.loginData.unit, "mast") ? "" : " and enhKod='" + App.loginData.unit + "'");
		else if (!rasDB.str_equals(App.loginData.unit, "mast"))
			s += " where enhKod='" + App.loginData.unit + "'";

		// Lists the highest status values first.
		s += " order by status desc";
		
		s = App.sendDatabase(s);
		// On an error result the method returns before the table is refilled. The table was
		// already emptied above, so it stays blank.
		if (db.ERROR(s, true, s))
			return;

		gotDonorList(s);
	}

	/**
	 * Fills the donor list from one of the preset filters. v is the combo index, and index 0 (the
	 * heading item) or a negative value is ignored. For example, choosing item 5 lists status 6
	 * rows, sorted by op_dat with the newest first. Rows marked externDB='J' are always excluded.
	 */
	public void updateDonorList(int v, String itemText) {
		if (!isInit)
			return;
		if (v <= 0)
			return;

		curListSel = v;

		// An empty itemText, as the timer passes, keeps the label from the last user choice.
		if (itemText.length() > 0)
			mCurSelText.setText(itemText.toUpperCase());

		((DefaultTableModel) mLDonorTable.getModel()).setRowCount(0);
		mTblNo.setText("0");

		String s = makeSelTableString();
		s += " where ";

		if (v == 1)
			s += "status=4 and op_dat is not null";
		else if (v == 2)
			s += "status=3 and remitterad='J' and mott_tidp is null";
		else if (v == 3)
			s += "status=4 and rec_klar='J'";
		else if (v == 4)
			s += "status>=1 and status<=4";
		else if (v == 5)
			s += "status=6";
		else if (v == 6)
			s += "status=5";
		else if (v == 7)
			s += "STEPacc='J' and status=5";

		s += " and (externDB is null or externDB!='J')";
		// When the checkbox is ticked, the typed criteria narrow the preset; their leading " and "
		// fits directly after the preset condition.
		if (mInclCrit.isSelected())
			s += addSearchCriteria();
		if (!rasDB.str_equals(App.loginData.unit, "mast"))
			s += " and " + "enhKod='" + App.loginData.unit + "'";

		s += " order by op_dat";
		// Only the preset for status 6 is sorted newest first. Within the same op_dat, higher
		// status comes first.
		if (v == 5)
			s += " desc";
		s += ", status desc";
		
		s = App.sendDatabase(s);
		if (db.ERROR(s, true, s))
			return;

		gotDonorList(s);
	}

	/**
	 * Turns the query result into table rows. A row's Object array is reused between iterations,
	 * which works because DefaultTableModel.addRow copies the array into its own row vector. In
	 * secure mode the cpr code is left off and names are cut to their first letter, so "Andersson"
	 * and "Anna" are shown as "A, A" and the recipient column is empty.
	 */
	private void gotDonorList(String s) {
		if (db.EMPTY(s))
			s = "";

		boolean isSec = iSmartApp.isSecure();

		// The selection listener is detached while rows are removed and added, so the reload does
		// not send selection events to valueChanged.
		mLDonorTable.getSelectionModel().removeListSelectionListener(this);
		((DefaultTableModel) mLDonorTable.getModel()).setRowCount(0);
		db db = new db(s);
		int rows = db.countRows();
		// Printing is enabled only when there is at least one row to print.
		mPrint.setEnabled(rows > 0);
		if (rows == 0)
			return;
		int cols = db.countFields(0);

		Object[] datarad = new Object[cols];
		for (int i = 0; i < rows; i++) {
			datarad[0] = rasDB.removeNonNumbers(db.getField(i, 1));
			if (!isSec)
				datarad[0] = datarad[0] + "-" + db.getField(i, 2);
			String ps = db.getField(i, 4);
			if (isSec && ps.length() > 1)
				ps = ps.substring(0, 1);
			if (ps.length() > 0)
				ps += ", ";
			String p1 = db.getField(i, 5);
			if (isSec && p1.length() > 1)
				p1 = p1.substring(0, 1);
			ps += p1;
			ps = db.restoreMacString(ps);
			datarad[1] = ps;
			datarad[2] = isSec ? "" : db.restoreMacString(db.getField(i, 6));
			ps = rasDB.removeNonNumbers(db.getField(i, 7));
			// The numeric status is mapped to a label by adding 109. For example, status 4 gives
			// getText(113), "Accepted as donor", and status 6 gives 115, "Donation done". An empty
			// status leaves the cell blank.
			if (ps.length() > 0)
				ps = getText(109 + Integer.parseInt(ps));
			datarad[3] = ps;
			datarad[4] = db.restoreMacString(db.getField(i, 8));
			datarad[5] = db.getField(i, 9);
			datarad[6] = db.formatDate(db.getField(i, 10), 1);
			// The last column holds the record id, which the double-click handler reads from
			// column 7 to open the donor.
			datarad[7] = db.getField(i, 0);
			((DefaultTableModel) mLDonorTable.getModel()).addRow(datarad);
		}
		mTblNo.setText(String.valueOf(db.countRows()));
		mLDonorTable.getSelectionModel().addListSelectionListener(this);
		gui.adjustJTableColumnWidth(mLDonorTable, 5, true);
	}

	/**
	 * Builds SQL conditions from the criteria fields. Each one starts with " and " so callers can
	 * append it to a where clause or strip the first "and". Digits-only fields are reduced with
	 * removeNonNumbers and matched as substrings with like '%...%'. Empty fields and empty combo
	 * choices add nothing.
	 */
	String addSearchCriteria() {
		String s = "";
		String ps = rasDB.removeNonNumbers(mSokBdate.getText());
		if (ps.length() > 0)
			s += " and convert(char(8),birthdate,112) like '%" + ps + "%'";

		ps = rasDB.removeNonNumbers(mSokPnrKod.getText());
		if (ps.length() > 0)
			s += " and code1 like '%" + ps + "%'";

		// free text is quoted by doubling single quotes
		ps = mSokEnamn.getText();
		if (ps.length() > 0)
			s += " and enamn like '%" + ps.replace("'", "''") + "%'";

		ps = mSokFnamn.getText();
		if (ps.length() > 0)
			s += " and fnamn like '%" + ps.replace("'", "''") + "%'";

		ps = (String) mSokUtredEnhet.getSelectedItem();
		if (ps.length() > 0)
			s += " and enhet like '%" + ps.replace("'", "''") + "%'";

		ps = (String) mSokEnhKod.getSelectedItem();
		if (ps.length() > 0)
			s += " and " + "enhKod='" + ps.replace("'", "''") + "'";

		ps = mSokRecip.getText();
		if (ps.length() > 0)
			s += " and rec_namn like '%" + ps.replace("'", "''") + "%'";

		ps = rasDB.removeNonNumbers(mSokOp1.getText());
		// An op date counts only when its digits form exactly eight characters that date.testDate
		// accepts. Anything else clears the field, so the user sees the criterion was dropped and
		// not applied.
		if (ps.length() != 8 || !date.testDate(ps)) {
			ps = "";
			mSokOp1.setText("");
		}
		if (ps.length() > 0)
			s += " and op_dat>='" + ps + "'";

		ps = rasDB.removeNonNumbers(mSokOp2.getText());
		if (ps.length() != 8 || !date.testDate(ps)) {
			ps = "";
			mSokOp2.setText("");
		}
		if (ps.length() > 0)
			s += " and op_dat<='" + ps + "'";

		return s;
	}

	/**
	 * Resets the typed criteria and the unit combo to its blank first item. mSokEnhKod is not
	 * touched here.
	 */
	private void clearSearchCriteria() {
		mSokBdate.setText("");
		mSokPnrKod.setText("");
		mSokEnamn.setText("");
		mSokFnamn.setText("");
		mSokUtredEnhet.setSelectedIndex(0);
		mSokRecip.setText("");
		mSokOp1.setText("");
		mSokOp2.setText("");
	}

	/**
	 * Loads plan entries dated today or later, joined with donor names, and fills the plan table
	 * in date order. It also replaces mPlanData, which the double-click handler and findOpPlanData
	 * index by the same row numbers. This works because the table adds rows in query order and has
	 * no sorting.
	 */
	void getPlaneringsData() {
		boolean isSec = iSmartApp.isSecure();
		String idagStr = date.today();
		String enhStr = App.loginData.unit;
		String s = "select a.uid,convert(char(8),a.date,112),a.titer,a.studBesok,";
		s += "b.enamn,b.fnamn,b.rec_namn,a.text,a.don_id from " + App.getDB();
		s += ".dbo.ldonor_plan a left join " + App.getDB();
		s += ".dbo.ldonor_bas b on a.don_id=b.id where a.date>='" + idagStr + "'";
		if (!enhStr.equals("mast"))
			s += " and b.enhKod='" + enhStr + "'";

		s += " order by date";
		s = App.sendDatabase(s);
		if (db.ERROR(s, false, ""))
			return;
		// A reply that begins with "OK" carries no rows and is treated as an empty result, which
		// clears the table.
		if (s.length() > 1 && s.substring(0, 2).equals("OK"))
			s = "";

		mPlanTable.getSelectionModel().removeListSelectionListener(this);
		((DefaultTableModel) mPlanTable.getModel()).setRowCount(0);
		mPlanData = new rasDB(s);
		int rows = mPlanData.countRows();

		// With no rows the method returns before the selection listener is added back.
		if (rows == 0)
			return;

		Object[] datarad = new Object[6];
		for (int i = 0; i < rows; i++) {
			datarad[0] = db.formatDate(mPlanData.getField(i, 1), 1);
			datarad[1] = mPlanData.getField(i, 2);
			datarad[2] = mPlanData.getField(i, 3);
			String ps = mPlanData.getField(i, 4);
			if (isSec && ps.length() > 1)
				ps = ps.substring(0, 1);
			if (ps.length() > 0)
				ps += ", ";
			String p1 = mPlanData.getField(i, 5);
			if (isSec && p1.length() > 1)
				p1 = p1.substring(0, 1);
			ps += p1;

			// Donor and recipient are joined as "Donor-->Recipient", for example "A, A-->B". The
			// arrow is added only when a donor part exists, so a plan row without a linked donor
			// shows just the recipient text.
			if (ps.length() > 0)
				ps += "-->";

			p1 = mPlanData.getField(i, 6);
			if (isSec && p1.length() > 1)
				p1 = p1.substring(0, 1);
			ps += p1;
			ps = db.restoreMacString(ps);
			datarad[3] = ps;
			datarad[4] = db.restoreMacString(mPlanData.getField(i, 7));
			// Column 5 ("#") holds the plan uid that findOpPlanData searches for.
			datarad[5] = mPlanData.getField(i, 0);
			((DefaultTableModel) mPlanTable.getModel()).addRow(datarad);
		}
		mPlanTable.getSelectionModel().addListSelectionListener(this);
		gui.adjustJTableColumnWidth(mPlanTable, 5, true);
	}

	/**
	 * Lists donors with status 6 whose scValid is still null, after the fixed op-date cutoff in
	 * the query, newest first. Column 5 holds the donor id used by the double-click handler. An
	 * error or empty result leaves the table cleared.
	 */
	public void getScandiaInvalidData() {
		boolean showId = !iSmartApp.isSecure();
		((DefaultTableModel) mTable1.getModel()).setRowCount(0);

		String s = "select a.id,convert(char(8),birthdate,112),code1,enamn,fnamn,scnr,";
		s += "enhet,convert(char(8),op_dat,112) from " + "PU.dbo.unique_id b inner join " + App.getDB() + ".dbo.ldonor_bas a on b.uid=a.id where scValid is null";
		s += " and status=6 and a.op_dat>'19990101' ";
		s += " and (externDB is null or externDB!='J')";
		if (!App.loginData.unit.equals("mast"))
			s += " and a.enhKod='" + App.loginData.unit + "'";

		s += " order by op_dat desc";
		s = App.sendDatabase(s);
		if (db.ERROR(s, true, s))
			return;
		if (db.EMPTY(s))
			return;

		rasDB rDb = new rasDB(s);
		Object[] datarad = new Object[6];
		for (int i = 0; i < rDb.countRows(); i++) {
			datarad[0] = iSmartApp.constructPnr(rDb.getField(i, 1), rDb.getField(i, 2), showId);
			datarad[1] = iSmartApp.constructNamn(db.restoreMacString(rDb.getField(i, 3)), db.restoreMacString(rDb.getField(i, 4)), showId);
			datarad[2] = db.restoreMacString(rDb.getField(i, 6));
			datarad[3] = db.formatDate(rDb.getField(i, 7), 1);
			datarad[4] = rDb.getField(i, 5);
			datarad[5] = rDb.getField(i, 0);
			((DefaultTableModel) mTable1.getModel()).addRow(datarad);
		}
		gui.adjustJTableColumnWidth(mTable1, 5, true);
	}

	/**
	 * Lists follow-ups of donors with scValid='J' where sc_cc is null or differs from cc and sc_no
	 * is still null. Column 3 is the follow-up date and column 4 the id, and both are passed to
	 * openLDonor on double-click.
	 */
	public void getFupToScandia() {
		boolean showId = !iSmartApp.isSecure();
		((DefaultTableModel) mTable2.getModel()).setRowCount(0);

		String s = "select a.id,convert(char(8),birthdate,112),code1,enamn,fnamn,";
		s += "enhet,convert(char(8),c.date,112) from " + "PU.dbo.unique_id b inner join " + App.getDB() + ".dbo.ldonor_bas a on b.uid=a.id inner join ";
		s += App.getDB() + ".dbo.ldonor_uppfoljn c on a.id=c.id";
		s += " where a.scValid='J' and a.status=6 and a.op_dat>'19990101'";
		s += " and (c.sc_cc is null or c.sc_cc!=c.cc)";
		s += " and c.sc_no is null";
		s += " and (externDB is null or externDB!='J')";
		if (!App.loginData.unit.equals("mast"))
			s += " and a.enhKod='" + App.loginData.unit + "'";

		s += " order by op_dat desc";
		s = App.sendDatabase(s);
		if (db.gotERROR(s))
			return;

		rasDB rDb = new rasDB(s);
		Object[] datarad = new Object[5];
		for (int i = 0; i < rDb.countRows(); i++) {
			datarad[0] = iSmartApp.constructPnr(rDb.getField(i, 1), rDb.getField(i, 2), showId);
			datarad[1] = iSmartApp.constructNamn(db.restoreMacString(rDb.getField(i, 3)), db.restoreMacString(rDb.getField(i, 4)), showId);
			datarad[2] = db.restoreMacString(rDb.getField(i, 5));
			datarad[3] = db.formatDate(rDb.getField(i, 6), 1);
			datarad[4] = rDb.getField(i, 0);
			((DefaultTableModel) mTable2.getModel()).addRow(datarad);
		}
		gui.adjustJTableColumnWidth(mTable2, 5, true);
	}

	/**
	 * The left join keeps donors without any follow-up; those rows have a null follow-up date.
	 * Sorting by op_dat and then id keeps all rows of one donor next to each other, which
	 * showLastFupData needs in order to group them.
	 */
	public void getLastFup() {
		String s = "select a.id,convert(char(8),birthdate,112),code1,enamn,fnamn,";
		s += "enhKod,convert(char(8),a.op_dat,112),convert(char(8),c.date,112),";
		s += "c.dead from " + "PU.dbo.unique_id b inner join " + App.getDB() + ".dbo.ldonor_bas a on b.uid=a.id left join ";
		s += App.getDB() + ".dbo.ldonor_uppfoljn c on a.id=c.id";
		s += " where a.status=6 and a.dead is null and a.lost is null";
		// The checkbox adds the op-date cutoff. Its action listener reruns this query each time it
		// is toggled.
		if (mAfter1998.isSelected())
			s += " and a.op_dat>='19990101' ";
		s += " and (externDB is null or externDB!='J')";
		if (!App.loginData.unit.equals("mast"))
			s += " and a.enhKod='" + App.loginData.unit + "'";

		s += " order by a.op_dat asc,a.id";
		s = App.sendDatabase(s);
		if (db.gotERROR(s))
			return;

		showLastFupData(new rasDB(s));
	}

	/**
	 * Reduces each donor's group of joined rows to one last-follow-up value and lists only donors
	 * without a follow-up or with an old one. The table is cleared first and refilled in the
	 * query's op-date order.
	 */
	private void showLastFupData(rasDB db1) {
		boolean showId = !iSmartApp.isSecure();

		((DefaultTableModel) mLastFupTable.getModel()).setRowCount(0);
		String id = "";
		int today = db.dateToInt(date.today());
		Object[] datarad = new Object[6];
		for (int i = 0; i < db1.countRows(); i++) {
			// rows of one donor follow each other; find the latest follow-up date
			int last_fup = date.RAS_NO_DATE;
			// The inner loop moves i to the last row of the current id, keeping the largest
			// dateToInt value. The outer for then steps to the first row of the next donor. For
			// example, rows A, A, B are handled as one group for A and one group for B.
			while (true) {
				id = db1.getField(i, 0);
				String fupStr = db1.getField(i, 7);
				int z = db.dateToInt(fupStr);
				if (z > last_fup)
					last_fup = z;
				if (i == db1.countRows() - 1 || !db1.getField(i + 1, 0).equals(id))
					break;
				i++;
			}

			// no follow-up, or the latest one is older than about 5 years
			if (last_fup == date.RAS_NO_DATE || last_fup < today - 1825) {
				datarad[0] = iSmartApp.constructPnr(db1.getField(i, 1), db1.getField(i, 2), showId);
				datarad[1] = iSmartApp.constructNamn(db.restoreMacString(db1.getField(i, 3)), db.restoreMacString(db1.getField(i, 4)), showId);
				String ps = db1.getField(i, 5);
				// The unit code "mast" is shown as a blank cell.
				if (ps.equals("mast"))
					ps = "";
				datarad[2] = ps;
				datarad[3] = db.formatDate(db1.getField(i, 6), 1);
				ps = last_fup == date.RAS_NO_DATE ? "" : db.formatDate(db.intToDate(last_fup), 1);
				datarad[4] = ps;
				datarad[5] = db1.getField(i, 0);
				((DefaultTableModel) mLastFupTable.getModel()).addRow(datarad);
			}
		}
		gui.adjustJTableColumnWidth(mLastFupTable, 5, true);
	}


	/**
	 * Returns the plan row whose uid in column 0 equals uid, wrapped in a new rasDB, or an empty
	 * rasDB if there is none. It depends on getPlaneringsData having set mPlanData.
	 */
	public rasDB findOpPlanData(String uid) {
		for (int i = 0; i < mPlanData.countRows(); i++)
			if (mPlanData.getField(i, 0).equals(uid))
				return new rasDB(mPlanData.getRow(i));
		return new rasDB("");
	}

	private void printList() {
		int z = mLDonorTable.getRowCount();
		// Lists over 1000 rows need confirmation first. showConfirmDialog returns 0 for the Yes
		// choice, and any other answer cancels printing.
		if (z > 1000) {
			String s = getText(18) + String.valueOf(z);
			if (JOptionPane.showConfirmDialog(this, s, "", JOptionPane.YES_NO_OPTION) != 0)
				return;
		}

		String txt = "<!DOCTYPE html><html><body>";
		// The donor table is rendered as HTML with the title from getText(17) and shown in a
		// rasHtmlViewer.
		txt += iSmartApp.addTableForPrinting(getText(17) + ":", mLDonorTable, false, false, 1);
		txt += "</html></body>";
		new rasHtmlViewer(txt, null);
	}

	@Override
	public void makeGUI() {
		super.makeGUI();
		setLayout(null);

		Font f9 = App.mF9;
		Font f10 = App.mF10;
		TitledBorder bord = BorderFactory.createTitledBorder(getText(30));
		bord.setTitleFont(App.mF10b);
		int x = 15, y = 15;
		mSokPanel = gui.makeJPanel(x, y, 840, 190, bord, this, 'n');
		x = 10;
		y = 15;
		mStvalList = gui.makeJComboBox(x, y, 180, 18, f9, false, true, mSokPanel, this, null);
		// Items 0 to 7 come from getText(100) to getText(107). Their indexes match the v values
		// handled in updateDonorList, so the item order must stay in step with that chain.
		for (int i = 0; i < 8; i++)
			mStvalList.addItem(getText(100 + i));

		mInclCrit = gui.makeJCheckBox(getText(31), x + 200, y, -1, 18, f9, true, mSokPanel, null, null);

		x += mInclCrit.getWidth() + 205;
		mPrint = gui.makeJButton(App.localize(R_string.R.PRINT), x, y + 1, 90, 16, App.mF9, false, mSokPanel, this, null);

		Object[] colNames = { iSmartApp.getText(20, ""), getText(20), getText(21), "Status", getText(22), getText(24), getText(23), "id" };
		TableModel model = new DefaultTableModel(colNames, 0) {
			private static final long serialVersionUID = -5835714146391197382L;

			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		mLDonorTable = new JTable(model);
		mLDonorTable.setFont(f10);
		mLDonorTable.setDragEnabled(false);
		mLDonorTable.getTableHeader().setFont(f9);
		mLDonorTable.getTableHeader().setReorderingAllowed(false);
		mLDonorTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mLDonorTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		mLDonorTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					int z = mLDonorTable.getSelectedRow();
					if (z == -1)
						return;
					// Double-click opens the donor whose id is in the hidden-by-position column 7;
					// a double-click without a selected row does nothing.
					idStr = (String) ((DefaultTableModel) mLDonorTable.getModel()).getValueAt(z, 7);
					openLDonor(idStr, null);
				}
			}
		});
		FontMetrics mnetr = new FontMetrics(f9) {
			private static final long serialVersionUID = -2025057387476675576L;
		};
		// Each column's width is set from its header text measured in f9. The preferred width is
		// that width plus 20 and the maximum is plus 120, so a header 60 pixels wide gives 80 and
		// 180.
		for (int i = 0; i < mLDonorTable.getColumnModel().getColumnCount(); i++) {
			TableColumn column = mLDonorTable.getColumnModel().getColumn(i);
			Rectangle2D bounds = mnetr.getStringBounds((String) colNames[i], null);
			int xlen = (int) bounds.getWidth();
			column.setPreferredWidth(xlen + 20);
			column.setMaxWidth(xlen + 120);
		}

		y += 20;
		JPanel pan = gui.makeJPanel(10, y, mSokPanel.getWidth() - 20, mSokPanel.getHeight() - y - 5, null, mSokPanel, 'B');
		pan.add(new JScrollPane(mLDonorTable));

		x = pan.getX() + pan.getWidth();
		mCurSelText = gui.makeJLabel("", x - 255, pan.getY() - 16, 200, 18, f9, true, mSokPanel, null);
		mCurSelText.setHorizontalAlignment(JLabel.RIGHT);
		mTblNo = gui.makeJLabel("", x - 32, pan.getY() - 16, 30, 18, f9, true, mSokPanel, null);
		mTblNo.setHorizontalAlignment(JLabel.RIGHT);

		bord = BorderFactory.createTitledBorder(iSmartApp.getText(76, ""));
		bord.setTitleFont(App.mF10b);
		// The criteria panel sits at x equal to the search panel's width (840), just past its
		// right edge. The search panel is then widened by 350 to contain it.
		mKritPanel = gui.makeJPanel(mSokPanel.getWidth(), pan.getY() - 4, 340, 150, bord, mSokPanel, 'n');

		mSokPanel.setSize(mSokPanel.getWidth() + 350, mSokPanel.getHeight());

		int x1 = 15;
		JLabel lab = gui.makeJLabel(iSmartApp.getText(20, "") + ":", x1, 15, -1, 18, f9, true, mKritPanel, null);
		x1 = x1 + lab.getWidth();
		mSokBdate = gui.makeJTextField(x1 + 5, 16, 80, 17, f9, true, mKritPanel, null, null);
		x1 += 87;
		mSokPnrKod = gui.makeJTextField(x1, 16, 46, 17, f9, true, mKritPanel, null, null);

		x1 = 15;
		lab = gui.makeJLabel(iSmartApp.getText(21, "") + ":", x1, 35, -1, 18, f9, true, mKritPanel, null);
		x1 += lab.getWidth() + 5;
		mSokEnamn = gui.makeJTextField(x1, 36, 100, 17, f9, true, mKritPanel, null, null);

		String s = iSmartApp.getText(22, "") + ":";
		x1 += (110);
		lab = gui.makeJLabel(s, x1, 35, -1, 18, f9, true, mKritPanel, null);
		mSokFnamn = gui.makeJTextField(x1 + lab.getWidth() + 5, 36, 90, 17, f9, true, mKritPanel, null, null);

		s = getText(22) + ":";
		x1 = 15;
		lab = gui.makeJLabel(s, 15, 55, -1, 18, f9, true, mKritPanel, null);
		mSokUtredEnhet = gui.makeJComboBox(x1 + lab.getWidth() + 5, 55, 150, 17, f9, true, true, mKritPanel, null, null);
		// The unit combo starts with an empty item, which addSearchCriteria and
		// clearSearchCriteria treat as "no unit filter".
		ArrayList<String> list = CodeSystemPanel.getTextList(CodeSystemPanel.NJURENHET, -1, true);
		mSokUtredEnhet.addItem("");
		for (int i = 0; i < list.size(); i++)
			mSokUtredEnhet.addItem(list.get(i));
		mSokUtredEnhet.setMaximumRowCount(40);

		mSokEnhKod = gui.makeJComboBox(x1 + lab.getWidth() + 5 + mSokUtredEnhet.getWidth() + 5, 55, 65, 17, f9, true, true, mKritPanel, null, null);
		mSokEnhKod.addItem("");
		ArrayList<String> enhL = App.getEnhetsList("");
		for (int i = 0; i < enhL.size(); i++)
			mSokEnhKod.addItem(enhL.get(i));
		mSokEnhKod.setMaximumRowCount(40);
		// The unit-code filter is shown only for the user unit "mast". Other units are already
		// limited to their own enhKod by the queries.
		mSokEnhKod.setVisible(App.loginData.unit.equals("mast"));

		s = getText(32) + ":";
		x1 = 15;
		lab = gui.makeJLabel(s, 15, 75, -1, 18, f9, true, mKritPanel, null);
		mSokRecip = gui.makeJTextField(x1 + lab.getWidth() + 5, 76, 130, 17, f9, true, mKritPanel, null, null);

		s = getText(33) + ":";
		x1 = 15;
		lab = gui.makeJLabel(s, 15, 95, -1, 18, f9, true, mKritPanel, null);
		x1 += lab.getWidth() + 5;
		mSokOp1 = gui.makeJTextField(x1, 96, 80, 17, f9, true, mKritPanel, this, null);

		x1 += 80;
		lab = gui.makeJLabel("--", x1, 95, -1, 18, f9, true, mKritPanel, null);
		mSokOp2 = gui.makeJTextField(x1 + lab.getWidth() + 5, 96, 80, 17, f9, true, mKritPanel, this, null);

		s = iSmartApp.getText(5, "");
		x = 15;
		mSok = gui.makeJButton(s, x, 122, 120, 16, f9, true, mKritPanel, this, null);
		s = iSmartApp.getText(4, "");
		mSokClear = gui.makeJButton(s, x + 125, 122, 120, 16, f9, true, mKritPanel, this, null);

		bord = BorderFactory.createTitledBorder(getText(80));
		bord.setTitleFont(App.mF10b);
		x = 15;
		y = mSokPanel.getY() + mSokPanel.getHeight();
		mPlanPanel = gui.makeJPanel(x, y, 850, 160, bord, this, 'n');

		Object[] colNames3 = { App.localize(R_string.R.DATE), getText(81), getText(82), getText(83), getText(84), "#" };
		TableModel model3 = new DefaultTableModel(colNames3, 0) {
			private static final long serialVersionUID = -1841921098350272396L;

			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		mPlanTable = new JTable(model3);
		mPlanTable.setFont(App.mF10);
		mPlanTable.setDragEnabled(false);
		mPlanTable.getTableHeader().setFont(App.mF9);
		mPlanTable.getTableHeader().setReorderingAllowed(false);
		mPlanTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mPlanTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		mPlanTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					int z = mPlanTable.getSelectedRow();
					if (z == -1)
						return;
					// Opens the plan dialog on the double-clicked row. Row index z is also valid
					// in mPlanData because both were filled in the same order.
					mPlanDialog.reset(new rasDB(mPlanData.getRow(z)));
				}
			}
		});
		mnetr = new FontMetrics(App.mF9) {
			private static final long serialVersionUID = -2025057387476675576L;
		};
		for (int i = 0; i < mPlanTable.getColumnModel().getColumnCount(); i++) {
			TableColumn column = mPlanTable.getColumnModel().getColumn(i);
			Rectangle2D bounds = mnetr.getStringBounds((String) colNames3[i], null);
			int xlen = (int) bounds.getWidth();
			column.setPreferredWidth(xlen + 20);
			// Column widths are capped per column: titer 40, donor-->recipient 500, text 200 and
			// the uid column 50.
			if (i == 2)
				column.setMaxWidth(40);
			else if (i == 3)
				column.setMaxWidth(500);
			else if (i == 4)
				column.setMaxWidth(200);
			else if (i == 5)
				column.setMaxWidth(50);
		}

		gui.makeJPanel(10, 15, 830, mPlanPanel.getHeight() - 35, null, mPlanPanel, 'B').add(new JScrollPane(mPlanTable));

		// The button is enabled only for the user unit "mast". Pressing it resets the dialog with
		// an empty rasDB to start a new entry.
		mNewOpDate = gui.makeJButton(getText(85), mPlanPanel.getWidth() - 135, mPlanPanel.getHeight() - 20, 130, 16, App.mF9, App.loginData.unit.equals("mast"),
				mPlanPanel, this, null);

		bord = BorderFactory.createTitledBorder(getText(3));
		bord.setTitleFont(App.mF10b);
		y += 200;
		x = 15;
		mLastFupPanel = gui.makeJPanel(x, y = mPlanPanel.getY() + mPlanPanel.getHeight(), 700, 180, bord, this, 'n');

		Object[] colNames4 = { iSmartApp.getText(20, ""), getText(10), getText(11), getText(12), getText(15), "id" };
		TableModel model4 = new DefaultTableModel(colNames4, 0) {
			private static final long serialVersionUID = -2348421747010812183L;

			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		mLastFupTable = new JTable(model4);
		mLastFupTable.setFont(App.mF10);
		mLastFupTable.setDragEnabled(false);
		mLastFupTable.getTableHeader().setFont(App.mF9);
		mLastFupTable.getTableHeader().setReorderingAllowed(false);
		mLastFupTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mLastFupTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		mLastFupTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					int z = mLastFupTable.getSelectedRow();
					if (z == -1)
						return;
					idStr = (String) ((DefaultTableModel) mLastFupTable.getModel()).getValueAt(z, 5);
					// Rows here open the donor with "N" as the follow-up argument, where the other
					// lists pass null or a date.
					openLDonor(idStr, "N");
				}
			}
		});
		for (int i = 0; i < mLastFupTable.getColumnModel().getColumnCount(); i++) {
			TableColumn column = mLastFupTable.getColumnModel().getColumn(i);
			Rectangle2D bounds = mnetr.getStringBounds((String) colNames4[i], null);
			int xlen = (int) bounds.getWidth();
			column.setPreferredWidth(xlen + 20);
			column.setMaxWidth(xlen + 120);
		}

		gui.makeJPanel(10, 25, 680, mLastFupPanel.getHeight() - 30, null, mLastFupPanel, 'B').add(new JScrollPane(mLastFupTable));

		mAfter1998 = gui.makeJCheckBox(getText(4), 520, 8, -1, 16, f9, true, mLastFupPanel, null, null);
		mAfter1998.setSelected(true);
		// Toggling the cutoff checkbox queries this list again at once, without waiting for the
		// timer.
		mAfter1998.addActionListener(e -> getLastFup());

		add(mLastFupPanel);

		// The statistics graph is placed 20 pixels to the right of the follow-up panel. doTimeTask
		// calls its analysera on every refresh.
		add(mGraf = new LdStatsGraf(mLastFupPanel.getX() + mLastFupPanel.getWidth() + 20, mLastFupPanel.getY() + 30));
		y = mLastFupPanel.getY() + mLastFupPanel.getHeight();

		bord = BorderFactory.createTitledBorder(getText(1));
		bord.setTitleFont(App.mF10b);

		x = 15;
		mPanel1 = gui.makeJPanel(x, y, 575, 175, bord, this, 'B');

		Object[] colNames2 = { iSmartApp.getText(20, ""), getText(10), getText(11), getText(12), getText(13), "id" };
		model = new DefaultTableModel(colNames2, 0) {
			private static final long serialVersionUID = -2348421747010812183L;

			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		mTable1 = new JTable(model);
		mTable1.setFont(App.mF10);
		mTable1.setDragEnabled(false);
		mTable1.getTableHeader().setFont(App.mF9);
		mTable1.getTableHeader().setReorderingAllowed(false);
		mTable1.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mTable1.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		mTable1.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					int z = mTable1.getSelectedRow();
					if (z == -1)
						return;
					// Column 5 of this table holds the donor id taken from query column 0.
					idStr = (String) ((DefaultTableModel) mTable1.getModel()).getValueAt(z, 5);
					openLDonor(idStr, null);
				}
			}
		});
		mnetr = new FontMetrics(App.mF10) {
			private static final long serialVersionUID = -2025057387476675576L;
		};
		for (int i = 0; i < mTable1.getColumnModel().getColumnCount(); i++) {
			TableColumn column = mTable1.getColumnModel().getColumn(i);
			Rectangle2D bounds = mnetr.getStringBounds((String) colNames[i], null);
			int xlen = (int) bounds.getWidth();
			column.setPreferredWidth(xlen + 20);
			column.setMaxWidth(xlen + 120);
		}
		mPanel1.add(new JScrollPane(mTable1));
		add(mPanel1);

		bord = BorderFactory.createTitledBorder(getText(2));
		bord.setTitleFont(App.mF10b);

		mPanel2 = gui.makeJPanel(x + 575, y, 575, 175, bord, this, 'B');

		Object[] colNames5 = { iSmartApp.getText(20, ""), getText(10), getText(11), getText(14), "id" };
		model = new DefaultTableModel(colNames5, 0) {
			private static final long serialVersionUID = -9221942867092404319L;

			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		mTable2 = new JTable(model);
		mTable2.setFont(App.mF10);
		mTable2.setDragEnabled(false);
		mTable2.getTableHeader().setFont(App.mF9);
		mTable2.getTableHeader().setReorderingAllowed(false);
		mTable2.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mTable2.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		mTable2.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					int z = mTable2.getSelectedRow();
					if (z == -1)
						return;
					// Opens the donor at the follow-up date shown in column 3, using the id from
					// column 4.
					idStr = (String) ((DefaultTableModel) mTable2.getModel()).getValueAt(z, 4);
					String dateStr = (String) ((DefaultTableModel) mTable2.getModel()).getValueAt(z, 3);
					openLDonor(idStr, dateStr);
				}
			}
		});
		for (int i = 0; i < mTable2.getColumnModel().getColumnCount(); i++) {
			TableColumn column = mTable2.getColumnModel().getColumn(i);
			Rectangle2D bounds = mnetr.getStringBounds((String) colNames[i], null);
			int xlen = (int) bounds.getWidth();
			column.setPreferredWidth(xlen + 20);
			column.setMaxWidth(xlen + 120);
		}

		mPanel2.add(new JScrollPane(mTable2));
		add(mPanel2);

		y = mPanel2.getY() + mPanel2.getHeight();

		// makeGUI passes false, so dimGUI sends true to the superclass and enables mArkiv.
		dimGUI(false);

		setPreferredSize(new Dimension(1200, y));

		mAppTab.addTab("LD admin", null, new rasScrollPane(this), getText(200));
		// The new tab is selected at once. isInit is set only after this, so updateDonorList works
		// only once the whole layout exists.
		mAppTab.setSelectedIndex(mAppTab.getTabCount() - 1);

		isInit = true;
	}

	@Override
	public void dimGUI(boolean dim) {
		// The superclass receives the inverted flag, while mArkiv is enabled when dim is false.
		// enableArkivMenu is always called with true.
		super.dimGUI(!dim);

		mArkiv.setEnabled(!dim);
		enableArkivMenu(true);
	}

	@Override
	public void clearGUI() {
		super.clearGUI();
	}

	/**
	 * Returns the label for a number in Swedish when App.langStr is "SWE", otherwise in English. A
	 * number without a case returns an empty string. Numbers 110 to 115 are the status labels that
	 * gotDonorList reaches as 109 plus the status value.
	 */
	public static String getText(int z) {
		String lang = App.langStr;
		switch (z) {
		case 1:
			if (lang.equals("SWE"))
				return "Scandianummer saknas eller är inte validerat";
			else
				return "Donor data";
		case 2:
			if (lang.equals("SWE"))
				return "Uppföljningar att skicka till Scandiatransplant";
			else
				return "Donor data";
		case 3:
			if (lang.equals("SWE"))
				return "Uppföljning saknas eller är äldre än 5 år";
			else
				return "Follow-up missing or older than 5 years";
		case 4:
			if (lang.equals("SWE"))
				return "Enbart donationer efter 1998";
			else
				return "Only donations after 1998";
		case 10:
			if (lang.equals("SWE"))
				return "Donators namn";
			else
				return "Donor name";
		case 11:
			if (lang.equals("SWE"))
				return "Njurenhet";
			else
				return "Nefrological unit ";
		case 12:
			if (lang.equals("SWE"))
				return "Datum donation";
			else
				return "Donation date";
		case 13:
			if (lang.equals("SWE"))
				return "Donatornr";
			else
				return "Donor number";
		case 14:
			if (lang.equals("SWE"))
				return "Uppföljningsdatum";
			else
				return "Follow-up date";
		case 15:
			if (lang.equals("SWE"))
				return "Senaste uppföljning";
			else
				return "Last follow-up";
		case 17:
			if (lang.equals("SWE"))
				return "Utskrift av lista donatorer";
			else
				return "Printing list of donors";
		case 18:
			if (lang.equals("SWE"))
				return "Listan är lång och utskrift tar tid - vill du fortsätta? Antal rader är ";
			else
				return "Long list and print will take some time - do you want to continue? Number of rows is ";
		case 20:
			if (lang.equals("SWE"))
				return "Donator";
			else
				return "Donor";
		case 21:
			if (lang.equals("SWE"))
				return "Recipient";
			else
				return "Recipient";
		case 22:
			if (lang.equals("SWE"))
				return "Utredn enhet";
			else
				return "Referral unit";
		case 23:
			if (lang.equals("SWE"))
				return "Datum donation";
			else
				return "Date donation";
		case 24:
			if (lang.equals("SWE"))
				return "Enhkod";
			else
				return "Unit code";
		case 30:
			if (lang.equals("SWE"))
				return "Sök och lista donatorer";
			else
				return "Search and list donors";
		case 31:
			if (lang.equals("SWE"))
				return "Inkludera sökkriterier";
			else
				return "Include search criteria";
		case 32:
			if (lang.equals("SWE"))
				return "Recipientens namn";
			else
				return "Recipient name";
		case 33:
			if (lang.equals("SWE"))
				return "Op-datum";
			else
				return "Op date";
		case 80:
			if (lang.equals("SWE"))
				return "Planering";
			else
				return "Planning";
		case 81:
			if (lang.equals("SWE"))
				return "titer";
			else
				return "titer";
		case 82:
			if (lang.equals("SWE"))
				return "std";
			else
				return "std";
		case 83:
			if (lang.equals("SWE"))
				return "Donator-->Recipient";
			else
				return "Donor-->Recipient";
		case 84:
			if (lang.equals("SWE"))
				return "Text";
			else
				return "Text";
		case 85:
			if (lang.equals("SWE"))
				return "Nytt op-datum";
			else
				return "New op date";

		case 100:
			if (lang.equals("SWE"))
				return "Sök och lista...";
			else
				return "Search and list...";
		case 101:
			if (lang.equals("SWE"))
				return "planerade op-datum";
			else
				return "planned op dates";
		case 102:
			if (lang.equals("SWE"))
				return "remitterade att boka";
			else
				return "referred to book";
		case 103:
			if (lang.equals("SWE"))
				return "helt klara par";
			else
				return "ready pairs";
		case 104:
			if (lang.equals("SWE"))
				return "aktuella utredningar";
			else
				return "current check-ups";
		case 105:
			if (lang.equals("SWE"))
				return "utförda donationer";
			else
				return "donations";
		case 106:
			if (lang.equals("SWE"))
				return "avskrivna utredningar";
			else
				return "rejected check-ups";

		case 107:
			if (lang.equals("SWE"))
				return "STEP acceptans";
			else
				return "Paired kidney acceptance";

		case 110:
			if (lang.equals("SWE"))
				return "Möjlig donator";
			else
				return "Possible donor";
		case 111:
			if (lang.equals("SWE"))
				return "Utredning påbörjad";
			else
				return "Checkup started";
		case 112:
			if (lang.equals("SWE"))
				return "Utredning färdig";
			else
				return "Checkup completed";
		case 113:
			if (lang.equals("SWE"))
				return "Godkänd för donation";
			else
				return "Accepted as donor";
		case 114:
			if (lang.equals("SWE"))
				return "Avskriven som donator";
			else
				return "Not accepted as donor";
		case 115:
			if (lang.equals("SWE"))
				return "Donation utförd";
			else
				return "Donation done";
		default:
			return "";
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The superclass handles the event first. The timer tick then runs doTimeTask, the search
		// button runs a free search and the clear button empties the criteria.
		super.actionPerformed(e);
		if (e.getSource() == _t)
			doTimeTask();
		else if (e.getSource() == mSok)
			getDonorList();
		else if (e.getSource() == mSokClear)
			clearSearchCriteria();
		else if (e.getSource() == mPrint)
			printList();
		else if (e.getSource() == mNewOpDate) {
			mPlanDialog.reset(new rasDB(""));
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Only SELECTED events count, so the DESELECTED event that comes with each change does not
		// run a second query.
		if (e.getStateChange() != ItemEvent.SELECTED)
			return;
		if (e.getSource() == mStvalList) {
			updateDonorList(mStvalList.getSelectedIndex(), (String) mStvalList.getSelectedItem());
			// Resetting to index 0 lets the same preset be chosen again. The SELECTED event this
			// fires for index 0 is ignored by updateDonorList because v is 0.
			mStvalList.setSelectedIndex(0);
		}
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
	}

}
