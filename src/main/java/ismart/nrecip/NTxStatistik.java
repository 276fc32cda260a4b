/*
 * Builds a Swing tab where the user assembles an SQL select over the tables smart_id, smart_tx,
 * ddonor_bas and unique_id by picking fields and conditions from combo boxes, sends it through
 * App.sendDatabase and shows the returned rows in a table. Picks in the SELECT panel append column
 * expressions to mSelectText and record each result column's name and type in the parallel lists
 * colArray and colTypeArray. Picks in the WHERE panel append conditions to mCondText. Both panels
 * flag the tables they touch in tableArray, which sendQuery reads to build the FROM clause and its
 * join conditions. A result column can then be summarised locally through the column menu, saved
 * as tab-separated text or printed. Results whose select list holds all six survival columns are
 * kept in mUrval, with their column positions, so SurvivalGraf can draw curves from several
 * selections.
 */
package ismart.nrecip;

import ismart.admin.CodeSystemItem;
import ismart.admin.CodeSystemPanel;
import ismart.app.App;
import ismart.app.Menus;
import ismart.app.StatFunc;
import ismart.base.iSmartApp;
import ismart.coord.AdPanelBas;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableModel;

import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasPanel;
import obdeRio.rasScrollPane;

import obderio.ColumnDef;
import obderio.Roles;
import obderio.db;
import obderio.gui;

/**
 * The panel is its own listener for every interface; only itemStateChanged and the actionPerformed
 * override carry logic, and the other callbacks are empty.
 */
public class NTxStatistik extends rasPanel implements ListSelectionListener, KeyListener, TableModelListener, ChangeListener, ItemListener {

	private static final long serialVersionUID = 8839938398528263805L;

	/**
	 * Value kinds passed to CompItem and tested by the comparator; analysColumn uses the literal 4
	 * for date columns, which equals DATE.
	 */
	public static final int INTEGER = 1, FLOAT = 2, STRING = 3, DATE = 4;
	/**
	 * Number of tables offered in the table combos and loaded into cCols; the fourth table in
	 * tableArray is reached only through the Personnummer field.
	 */
	public static final int NO_TABLES = 3;
	/**
	 * Count of column-analysis menu items; item i calls analysColumn(i + 1), so the analysis
	 * methods run from 1 to 6.
	 */
	public static final int NO_COL_STAT_ITEMS = 6;
	/**
	 * Returned by getColumnType when a name is not in the table definition; it differs from every
	 * type code this class tests for.
	 */
	private static final int COL_NOT_FOUND = Integer.MIN_VALUE;
	App mApp = App.mApp;
	/**
	 * Full name of the table last chosen in fillFieldMenu; empty when the index is outside 0..2.
	 */
	public String cTable = "";
	/**
	 * Holds the first converted date expression of a pending datum-datum pick until the second
	 * field is chosen; an empty string means nothing is pending.
	 */
	public String mode3str = "";
	/**
	 * Result-table column chosen by a header click, read by analysColumn.
	 */
	public int cColumn = -1;

	/**
	 * Column definitions indexed like the table combos: 0 smart_id, 1 smart_tx, 2 ddonor_bas.
	 */
	public ArrayList<ColumnDef[]> cCols;
	/**
	 * Parallel lists with one entry per column of the select list, giving the display name and the
	 * type code used by analysColumn; their positions match the query's result columns.
	 */
	public ArrayList<String> colArray;
	public ArrayList<Integer> colTypeArray;
	/**
	 * Candidate FROM tables with their alias prefixes and an isused flag, set whenever a field or
	 * condition refers to the table.
	 */
	public ArrayList<TableData> tableArray;
	/**
	 * Parallel lists of kept result sets and the survivalColIndex array each was fetched with,
	 * handed together to SurvivalGraf.
	 */
	ArrayList<db> mUrval;
	ArrayList<Integer[]> mUrvalDef;
	/**
	 * Positions in colArray of the id, txno, graftLoss, fTime, dead and dTime columns, in that
	 * order; -1 marks a column not yet selected, and sendQuery keeps a result for the curves only
	 * when no entry is -1.
	 */
	public Integer[] survivalColIndex;

	// GUI

	private JPanel mSelectPanel, mWherePanel, mTablePanel, grafPanel;
	private JLabel selStatTxt, selTableTxt, selFieldTxt, selAddTxt, whTableTxt, whFieldTxt, mWhKritTxt, colAnalysTxt, mUrvalTxt;
	/**
	 * <p>
	 * <ul>
	 * <li>mSelTypGrp.isSelected() - <code>true</code> mTypList.isSelected() SELECT-list</li>
	 * <li><code>false</code> - mTypStat.isSelected() SELECT-statistik
	 * </ul>
	 */
	private ButtonGroup mSelTypGrp;
	private JRadioButton mTypList, mTypStat, mAnd, mOr;
	private JComboBox<String> selStat, selTable, selField, selAdd, whTable, whField, mWhKrit, whChoices;
	private JTextArea mSelectText, mCondText;
	private JButton mAddDir, mAddCond, mSendQuery, mPtc1, mPtc2, mClearCond, mSurvCurv, mClearUrval;
	private JTable mDataTable;
	private JTextField mNo, mWhVillkor, mColLabel, mColStat, mColResult;
	private ButtonGroup andOrGrp;
	SurvivalGraf mSurvGraf;

	public JMenu flikMenu, colMenu;
	public JMenuItem sendItem, saveItem, printItem;
	public JMenuItem[] sItem;

	int curRowInData;
	String lastSelId = "";
	/**
	 * These fields are static, so every instance of the panel shares them: inParentes suppresses
	 * the and/or connector right after an opening parenthesis, and hasTxDate adds order by txDate
	 * to the query.
	 */
	static boolean flag = false, inParentes = false, hasTxDate = false;
	/**
	 * isInit is cleared while combos are refilled so that itemStateChanged ignores the events
	 * those changes fire.
	 */
	public boolean isInit = false, isKoord, isIVA, showId;
	public String curId, mIdStr;
	public int curCc, curTab = 0, confirmState, sX;

	/** standard constructor */
	public NTxStatistik(JTabbedPane flik) {
		/* bas */
		super(0, 0, flik.getWidth(), flik.getHeight(), null, null, 'n', null, flik);
		panelType = "NTx_Stats";

		initGUI();
	}

	/**
	 * Order matters here: cCols must be loaded before makeGUI fills the field combos. The table
	 * indexes are set only after makeGUI has set isInit, so the resulting change events refill the
	 * field combos for the smart_tx table.
	 */
	public void initGUI() {
		// When App.isMaster is set, both role flags are true without calling Roles.findRoles.
		isKoord = App.isMaster ? true : Roles.findRoles(Roles.ROLES.KOORD);
		isIVA = App.isMaster ? true : Roles.findRoles(Roles.ROLES.IVA);

		initSelWhereMenus();

		mUrval = new ArrayList<db>();
		mUrvalDef = new ArrayList<Integer[]>();

		makeGUI();

		selTable.setSelectedIndex(1);
		whTable.setSelectedIndex(1);
		enter();
		setVisible(true);
	}

	@Override
	public boolean close() {
		// Removes the tab's menu from the bar and always allows the tab to close.
		App.mMenus.removeMenuFromBar(flikMenu);
		return true;
	}

	@Override
	public void enter() {
		// Until makeGUI has finished, entering or leaving the tab does nothing.
		if (!isInit)
			return;
		App.mMenus.addMenuToBar(flikMenu);
	}

	@Override
	public void leave() {
		if (!isInit)
			return;
		App.mMenus.removeMenuFromBar(flikMenu);
	}

	/**
	 * Loads a column definition for each of the three tables, reusing rasDataDescriptor.tblDefs as
	 * a cache and storing newly fetched lists there.
	 */
	public void initSelWhereMenus() {
		ColumnDef[] _def = null;
		String table = "";
		cCols = new ArrayList<ColumnDef[]>();

		for (int i = 0; i < NO_TABLES; i++) {
			switch (i) {
				case 0:
					table = App.getDB() + ".dbo.smart_id";
					break;
				case 1:
					table = App.getDB() + ".dbo.smart_tx";
					break;
				case 2:
					table = "PU.dbo.ddonor_bas";
					break;
			}
			if (table.length() == 0)
				continue;

			_def = rasDataDescriptor.tblDefs.get(table);
			if (_def == null) {
				_def = rasDataDescriptor.getColumnList(table);
				// If a definition cannot be fetched, the method returns at once, leaving cCols
				// with only the tables before it.
				if (_def == null)
					return;
				rasDataDescriptor.tblDefs.put(table, _def);
			}
			cCols.add(_def);
		}
	}

	/**
	 * Refills a field combo with the labelled columns of the table at index sel; -1 and indexes
	 * above 2 leave the combo unchanged.
	 */
	public void fillFieldMenu(int sel, JComboBox<String> fMeny) {
		if (sel == -1)
			return;
		cTable = "";
		if (sel == 0)
			cTable = App.getDB() + ".dbo.smart_id";
		else if (sel == 1)
			cTable = App.getDB() + ".dbo.smart_tx";
		else if (sel == 2)
			cTable = "PU.dbo.ddonor_bas";

		if (cTable.length() == 0)
			return;

		fMeny.removeAllItems();
		String ps = "";
		// Personnummer is not a column; addToSelect expands it into y.birthdate and y.code1.
		if (sel == 0)
			fMeny.addItem("Personnummer");

		ColumnDef[] _def = cCols.get(sel);
		if (_def == null)
			return;

		ArrayList<String> list = new ArrayList<String>();

		for (int i = 0; i < _def.length; i++) {
			ps = convertFieldName(_def[i].colname, sel);
			// Columns whose label comes back empty are hidden from the menu.
			if (ps.length() > 0)
				list.add(ps);
		}

		// Only the column labels are sorted, so Personnummer, which was added before them, stays
		// at the top.
		Collections.sort(list);
		for (int i = 0; i < list.size(); i++)
			fMeny.addItem(list.get(i));
	}

	/**
	 * Maps column names to fixed Swedish labels per table; for table 2 an unknown name gives an
	 * empty label, for tables 0 and 1 the raw name.
	 */
	private String convertFieldName_OLD(String s, int tbl) {
		switch (s) {
			case "id":
				return "Id-nummer i iSMaRT (" + s + ")";
			case "uid":
				return "Unikt postnummer (" + s + ")";
			case "cc":
			case "comp_cc":
			case "rej_cc":
			case "rcc":
			case "anv":
			case "anv4":
			case "tstamp":
				return "";
		}

		if (tbl == 0) {
			switch (s) {
				case "id":
					return "Id-nummer i iSMaRT (" + s + ")";
				case "scnr":
					return "Scandianummer (" + s + ")";
				case "enamn":
					return "Efternamn (" + s + ")";
				case "fnamn":
					return "Förnamn (" + s + ")";
				case "lan":
					return "Hemlän (" + s + ")";
				case "sex":
					return "Kön (" + s + ")";
				case "dead":
					return "Avliden (" + s + ")";
				case "dkod":
					return "Kod för dödsfall (" + s + ")";
				case "ddate":
					return "Avliden datum (" + s + ")";
				case "dialenh":
					return "Dialysenhet (" + s + ")";
				case "fupklin":
					return "Uppföljningsenhet (" + s + ")";
				case "nefrol":
					return "Ansvarig nefrolog (" + s + ")";
			}
			return s;
		}
		if (tbl == 1) {
			switch (s) {
				case "tpNo":
					return "Löpnummer (" + s + ")";
				case "txno":
					return "Transplantationsnummer (" + s + ")";
				case "txDate":
					return "Transplantationsdatum (" + s + ")";
				case "diagnCode":
					return "Grundsjukdom diagnoskod (" + s + ")";
				case "tpTyp":
					return "Typ av transplantation AD/LD (" + s + ")";
				case "opelz":
					return "CTS-nummer (" + s + ")";
				case "age":
					return "Ålder vid tx i dagar (" + s + ")";
				case "tpOrt":
					return "Transplantationsort (" + s + ")";
				case "graftLoss":
					return "Graftförlust (" + s + ")";
				case "lossDate":
					return "Graftförlust datum (" + s + ")";
				case "dialDate":
					return "Dialysstart datum (" + s + ")";
				case "accDate":
					return "Anmälan väntelistan datum (" + s + ")";
				case "donAge":
					return "Donatorns ålder (" + s + ")";
				case "dialys":
					return "Dialysform (" + s + ")";
				case "kombPankr":
					return "Kombinerad njurpankreastx (" + s + ")";
				case "simCNX":
					return "Simultan cystnjureektomi (" + s + ")";
				case "txectDate":
					return "Transplantektomi datum (" + s + ")";
				case "istid_njure":
					return "Kall ischemitid njuren (" + s + ")";
				case "istid_pankr":
					return "Kall ischemitid pankreas (" + s + ")";
				case "blgrInkomp":
					return "Blodgruppsinkompatibel (" + s + ")";
				case "mHLA_A":
					return "Antal mismatches HLA-A (" + s + ")";
				case "mHLA_B":
					return "Antal mismatches HLA-B (" + s + ")";
				case "mHLA_DR":
					return "Antal mismatches HLA-DR (" + s + ")";
				case "mHLA_DQ":
					return "Antal mismatches HLA-DQ (" + s + ")";
				case "lastFU":
					return "Senaste uppföljning (" + s + ")";
				case "lost":
					return "Lost from follow-up (" + s + ")";
				case "dTime":
					return "Överlevnadstid patient (" + s + ")";
				case "fTime":
					return "Funktionstid graft (" + s + ")";
			}
			return s;
		}
		if (tbl == 2) {
			switch (s) { // dvs. ddonor_bas
				case "id":
					return "Id-nummer i iSMaRT (" + s + ")";
				case "kon":
					return "Donatorns kön (" + s + ")";
				case "age":
					return "Donatorns ålder (" + s + ")";
				case "vikt":
					return "Vikt inkomst (" + s + ")";
				case "tidp_opslut":
					return "Datum donation (" + s + ")";
				case "diagnos":
					return "Diagnos dödsorsak (" + s + ")";
				case "status":
					return "Status (" + s + ")";
				case "sjukhus":
					return "Sjukhus (" + s + ")";
				case "KDRI":
					return "Kidney donor risk index (" + s + ")";
				case "diabetes":
					return "Diabetes mellitus (" + s + ")";
				case "hypertoni":
					return "Hypertoni (" + s + ")";
				case "DCD":
					return "Donation after Cardiac Death (" + s + ")";
				case "ownerDB":
					return "Tillhör tx-enhet (" + s + ")";
				case "uid":
					return "Unikt postnummer (" + s + ")";
			}
			return "";
		}

		return "";
	}

	/**
	 * Builds the combo label "text (column)" from App.lang; the column in parentheses is what the
	 * rest of the class extracts again, and an empty result hides the column.
	 */
	private String convertFieldName(String s, int tbl) {
		// These names are labelled or hidden the same way for every table, before any
		// table-specific rule applies.
		switch (s) {
			case "id":
				return "Id-nummer i iSMaRT (" + s + ")";
			case "uid":
				return "Unikt postnummer (" + s + ")";
			case "cc":
			case "comp_cc":
			case "rej_cc":
			case "rcc":
			case "anv":
			case "anv4":
			case "tstamp":
				return "";
		}

		// age exists in both smart_tx and ddonor_bas, so each table uses its own label key for it.
		if (tbl == 1) {
			if (s.equals("age"))
				return App.lang.get("ageDays") + " (" + s + ")";
		} else if (tbl == 2) {
			if (s.equals("localcode") || s.equals("enamn") || s.equals("fnamn") || s.equals("scandianr") || s.equals("labdata"))
				return "";
			if (s.equals("diagnos"))
				return App.lang.get("diagnCode") + " (" + s + ")";
			if (s.equals("vikt"))
				return App.lang.get("viktInkomst") + " (" + s + ")";
			if (s.equals("tidp_opslut"))
				return App.lang.get("donDate") + " (" + s + ")";
			if (s.equals("age"))
				return App.lang.get("donAge") + " (" + s + ")";
			if (s.equals("kon"))
				return App.lang.get("donGender") + " (" + s + ")";
		}

		// A lookup that starts with '*' is treated as having no label: donor columns are then
		// hidden, and other tables show the bare column name. Example: for tbl 1 and column lastFU
		// with a translation, the label is "<text> (lastFU)".
		String ps = App.lang.get(s);
		if (!ps.startsWith("*"))
			return ps + " (" + s + ")";
		return (tbl == 2) ? "" : s;
	}

	/**
	 * When the chosen WHERE column has known codes, shows a fixed choice list instead of the
	 * free-text field; each entry ends with its code in parentheses, which addToWhereInput
	 * extracts.
	 */
	private void wherePanel_updateChoiceMenu() {
		boolean isMeny;
		// Rebuilding the combo fires item events; clearing isInit keeps itemStateChanged from
		// adding those items as conditions.
		isInit = false;
		whChoices.removeAllItems();
		// Entry 0 is the placeholder that addToWhereInput returns to. Entry 1 is blank, and
		// picking it passes an empty value, so _addToWhere writes an is null or is not null test.
		whChoices.addItem("<urval>");
		whChoices.addItem("");
		
		whChoices.setSize(195, whChoices.getHeight());

		isMeny = false;
		int table = whTable.getSelectedIndex();
		String s = (String) whField.getSelectedItem();
		// Takes the column name from between the parentheses, so a label ending in "(sex)" gives
		// sex; Personnummer has no parentheses and matches no case.
		int z = s.indexOf('(');
		if (z != -1)
			s = s.substring(z + 1, s.indexOf(')'));

		if (table == 0) {
			if (s.equals("sex")) {
				whChoices.addItem(wherePanel_getDescription("M", "male"));
				whChoices.addItem(wherePanel_getDescription("F", "female"));
				isMeny = true;
			} else if (s.equals("dead")) {
				whChoices.addItem(wherePanel_getDescription("J", "yes"));
				isMeny = true;
			} else if (s.equals("dkod")) {
				wherePanel_fillChoiceMenyFromCodeSystem(CodeSystemPanel.DEATHCAUSE);
				isMeny = true;
			} else if (s.equals("lan")) {
				wherePanel_fillChoiceMenyFromCodeSystem(CodeSystemPanel.LAN);
				isMeny = true;
			}
		}

		if (table == 1) {
			if (s.equals("tpTyp")) {
				whChoices.addItem(wherePanel_getDescription("LD", "donor_LD"));
				whChoices.addItem(wherePanel_getDescription("CD", "donor_AD"));
				isMeny = true;
			} else if (s.equals("tpOrt")) {
				wherePanel_fillChoiceMenyFromCodeSystem(CodeSystemPanel.TXUNITS);
				isMeny = true;
			} else if (s.equals("enhKod")) {
				wherePanel_fillChoiceMenyFromCodeSystem(CodeSystemPanel.ENHCODES);
				isMeny = true;
			} else if (s.equals("diagnCode")) {
				wherePanel_fillChoiceMenyFromCodeSystem(CodeSystemPanel.DIAGNOSIS);
				isMeny = true;
			} else if (s.equals("graftLoss")) {
				whChoices.addItem(wherePanel_getDescription("J", "yes"));
				isMeny = true;
			} else if (s.equals("delayCause")) {
				wherePanel_fillChoiceMenyFromCodeSystem(CodeSystemPanel.DELAYCAUSE);
				isMeny = true;
			} else if (s.equals("lossCause")) {
				wherePanel_fillChoiceMenyFromCodeSystem(CodeSystemPanel.LOSSCAUSE);
				isMeny = true;
			} else if (s.equals("lost")) {
				whChoices.addItem(wherePanel_getDescription("J", "yes"));
				isMeny = true;
			} else if (s.equals("blgrInkomp")) {
				whChoices.addItem(wherePanel_getDescription("J", "yes"));
				isMeny = true;
			} else if (s.equals("neverFunc")) {
				whChoices.addItem(wherePanel_getDescription("J", "yes"));
				isMeny = true;
			} else if (s.equals("kombPankr")) {
				whChoices.addItem(wherePanel_getDescription("J", "yes"));
				isMeny = true;
			} else if (s.equals("pTxDia")) {
				whChoices.addItem(wherePanel_getDescription("J", "yes"));
				isMeny = true;
			} else if (s.equals("pTxDia1v")) {
				whChoices.addItem(wherePanel_getDescription("J", "yes"));
				isMeny = true;
			} else if (s.equals("dialys")) {
				whChoices.addItem(wherePanel_getDescription("1", "dialysHD"));
				whChoices.addItem(wherePanel_getDescription("2", "dialysHHD"));
				whChoices.addItem(wherePanel_getDescription("3", "dialysPD"));
				whChoices.addItem(wherePanel_getDescription("4", "dialysPre"));
				isMeny = true;
			} else if (s.equals("simCNX")) {
				whChoices.addItem(wherePanel_getDescription("J", "simCNX"));
				whChoices.addItem(wherePanel_getDescription("P", "preCNX"));
				isMeny = true;
			} else if (s.equals("xtest")) {
				whChoices.addItem(wherePanel_getDescription("N", "neg"));
				whChoices.addItem(wherePanel_getDescription("P", "pos"));
				isMeny = true;
			} else if (s.equals("PRA")) {
				whChoices.addItem(wherePanel_getDescription("N", "PRA_N"));
				whChoices.addItem(wherePanel_getDescription("L", "PRA_L"));
				whChoices.addItem(wherePanel_getDescription("H", "PRA_H"));
				isMeny = true;
			} else if (s.equals("hPRA")) {
				whChoices.addItem(wherePanel_getDescription("P", "pos"));
				isMeny = true;
			} else if (s.equals("antiDon")) {
				whChoices.addItem(wherePanel_getDescription("P", "pos"));
				isMeny = true;
			} else if (s.equals("prefDSA")) {
				whChoices.addItem(wherePanel_getDescription("J", "yes"));
				isMeny = true;
			} else if (s.equals("APC")) {
				whChoices.addItem(wherePanel_getDescription("N", "neg"));
				whChoices.addItem(wherePanel_getDescription("R", "APC"));
				isMeny = true;
			} else if (s.equals("dblNjurar")) {
				whChoices.addItem(wherePanel_getDescription("J", "yes"));
				isMeny = true;
			} else if (s.equals("maskinPerf")) {
				whChoices.addItem(wherePanel_getDescription("J", "yes"));
				isMeny = true;
			} else if (s.equals("TEA")) {
				whChoices.addItem(wherePanel_getDescription("J", "yes"));
				isMeny = true;
			} else if (s.equals("vaskRek")) {
				whChoices.addItem(wherePanel_getDescription("J", "yes"));
				isMeny = true;
			} else if (s.equals("art_anast")) {
				whChoices.addItem(wherePanel_getDescription("1", "artAnast1"));
				whChoices.addItem(wherePanel_getDescription("2", "artAnast2"));
				whChoices.addItem(wherePanel_getDescription("3", "artAnast3"));
				whChoices.addItem(wherePanel_getDescription("4", "artAnast4"));
				isMeny = true;
			} else if (s.equals("iniInduk")) {
				wherePanel_fillChoiceMenyFromCodeSystem(CodeSystemPanel.INDUCTIONDRUG);
				isMeny = true;
			} else if (s.equals("iniBasal")) {
				wherePanel_fillChoiceMenyFromCodeSystem(CodeSystemPanel.IMMSUPDRUG);
				// For this column the operator is switched to contains, so the chosen code becomes
				// a like '%code%' match.
				mWhKrit.setSelectedIndex(4);
				isMeny = true;
			} else if (s.equals("iniStud")) {
				wherePanel_fillChoiceMenyFromCodeSystem(CodeSystemPanel.STUDIES);
				isMeny = true;
			} else if (s.equals("toRond")) {
				whChoices.addItem(wherePanel_getDescription("J", "yes"));
				whChoices.addItem(wherePanel_getDescription("N", "no"));
				isMeny = true;
			} else if (s.equals("blgr")) {
				JComboBox<String> box = new JComboBox<String>();
				StatFunc.fillBlgrMenu(box);

				// Entry 0 of the filled blood-group box is skipped here, while the donor branch
				// below copies every entry.
				for (int i = 1; i < box.getItemCount(); i++) {
					String ps = box.getItemAt(i);
					whChoices.addItem(ps + " (" + ps + ")");
				}
				isMeny = true;
			} else if (s.equals("upprMM")) {
				whChoices.addItem(wherePanel_getDescription("J", "yes"));
				isMeny = true;
			} else if (s.equals("regblock")) {
				whChoices.addItem(wherePanel_getDescription("J", "yes"));
				isMeny = true;
			} else if (s.equals("isSTEP")) {
				whChoices.addItem(wherePanel_getDescription("J", "yes"));
				isMeny = true;
			} else if (s.equals("kontroll")) {
				whChoices.addItem(wherePanel_getDescription("J", "yes"));
				isMeny = true;
			}
		}

		if (table == 2) {
			if (s.equals("kon")) {
				whChoices.addItem("Man (M)");
				whChoices.addItem("Kvinna (K)");
				isMeny = true;
			} else if (s.equals("status")) {
				// Offers donor status codes 8 to 16, each with its text from AdPanelBas.
				for (int i = 8; i < 17; i++)
					whChoices.addItem(AdPanelBas.convertCoordProgressToString(i) + " (" + i + ")");
				isMeny = true;
			} else if (s.equals("sjukhus")) {
				wherePanel_fillChoiceMenyFromCodeSystem(CodeSystemPanel.HOSPITAL);
				isMeny = true;
			} else if (s.equals("hypertoni")) {
				whChoices.addItem("Hypertoni JA (J)");
				isMeny = true;
			} else if (s.equals("diabetes")) {
				whChoices.addItem("Diabetes mellitus JA (J)");
				isMeny = true;
			} else if (s.equals("DCD")) {
				whChoices.addItem("DCD - donation after circulatory death (J)");
				isMeny = true;
			} else if (s.equals("blgr")) {
				JComboBox<String> box = new JComboBox<String>();
				StatFunc.fillBlgrMenu(box);

				for (int i = 0; i < box.getItemCount(); i++) {
					String ps = box.getItemAt(i);
					whChoices.addItem(ps + " (" + ps + ")");
				}
				isMeny = true;
			}
		}

		// Shows exactly one of two inputs: the free-text field with its + button, or the choice
		// list.
		mWhVillkor.setVisible(!isMeny);
		mAddCond.setVisible(!isMeny);
		gui.adjustJComboBoxWidth(whChoices);
		whChoices.setVisible(isMeny);
		isInit = true;
	}

	/**
	 * Adds code-system entries as "text (kod)", cutting each text at #ENG so only the part before
	 * that marker is shown.
	 */
	private void wherePanel_fillChoiceMenyFromCodeSystem(int kat) {
		CodeSystemItem itm;
		ArrayList<CodeSystemItem> arr = CodeSystemPanel.getItemArray(kat, -1, -1);
		for (int i = 0; i < arr.size(); i++) {
			itm = arr.get(i);
			String text = itm.text;
			int z = text.indexOf("#ENG");
			if (z != -1)
				text = text.substring(0, z);
			whChoices.addItem(text + " (" + itm.kod + ")");
		}
	}

	/**
	 * Returns "translation (code)". If the translation contains an apostrophe, only the bare code
	 * is returned; addToWhereInput then uses that whole string, since it has no parenthesis.
	 */
	private String wherePanel_getDescription(String data, String v) {
		String s = App.lang.get(v);
		if (s.contains("'"))
			return data;

		return s + " (" + data + ")";
	}

	/**
	 * Marks all four tables unused; called each time the select list is reset.
	 */
	private void resetTableArray() {
		// 0 = smart_id - alla fall prefix=a
		// 1 = smart_tx - alla fall prefix=b
		// 2 = donatorbas prefix=c
		// 3 = unique_id prefix=y
		tableArray = new ArrayList<TableData>();

		String s = App.getDB() + ".dbo.";
		tableArray.add(new TableData(s + "smart_id", "a", false));
		tableArray.add(new TableData(s + "smart_tx", "b", false));
		tableArray.add(new TableData("PU.dbo.ddonor_bas", "c", false));
		tableArray.add(new TableData("PU.dbo.unique_id", "y", false));
	}

	/**
	 * Flags table idx for the FROM clause and returns its alias with a dot, for example "b." for
	 * index 1; an index past the end of the list gives an empty prefix.
	 */
	private String activateTableInArray(int idx) {
		if (idx >= tableArray.size())
			return "";

		tableArray.get(idx).isused = true;
		return tableArray.get(idx).prefix + ".";
	}

	// int mode=0 - vanligt fält, int mode=1 konvert dat->num, int
	// mode=2-datum-datum, int mode=3-dagar->år, int mode=4-survivalcurves
	private boolean addToSelect(int mode) {
		// Appends one column expression to mSelectText and its name and type to colArray and
		// colTypeArray, marking the tables it needs. Every path ends in exitAddToSelect, so the
		// result is always false and the conversion combo is reset.
		boolean isStat;
		isStat = mTypStat.isSelected();
		String s, s1;
		int t, k, z, colType;
		String prefix = "", stat = "";

		t = selTable.getSelectedIndex();
		// The table is flagged even if the column later turns out not to exist in it.
		prefix = activateTableInArray(t);

		s = (String) selField.getSelectedItem();
		z = s.indexOf('(');
		if (z > 0)
			s = s.substring(z + 1, s.indexOf(')'));

		// Personnummer adds two columns from unique_id, which sendQuery joins on y.uid=a.id, so
		// smart_id is flagged as well.
		if ((mode == 0) && (s.equals("Personnummer"))) {
			activateTableInArray(0);
			activateTableInArray(3);

			colArray.add("birthdate");
			colTypeArray.add(-9);
			colArray.add("code1");
			colTypeArray.add(1);

			s = mSelectText.getText();
			if (s.length() > 0)
				s += ",";
			s += "y.birthdate,y.code1";
			mSelectText.setText(s);

			return exitAddToSelect(true);
		}

		// A plain txDate column in a list query makes sendQuery sort the result by txDate.
		if (s.equals("txDate") && !isStat)
			hasTxDate = true;

		s1 = stat + prefix + s;
		colType = getColumnType(s, t);

		// Only survival mode may go on when the chosen name is not a column of the table, because
		// it adds its own fixed columns.
		if ((mode != 4) && (colType == COL_NOT_FOUND))
			return exitAddToSelect(false);

		boolean rval = true;

		// The date conversions accept only type code -9; other types leave the select list
		// unchanged. convert(int,convert(datetime,x)) turns the date into a day number, which is
		// stored with type 4 so analysColumn treats the column as an integer.
		if (mode == 1) {
			if (!isAllowed(colType, new int[] { -9 }))
				return exitAddToSelect(rval);
			s1 = "convert(int,convert(datetime," + s1 + "))";
			colType = 4;
		} else if (mode == 2) {
			if (!isAllowed(colType, new int[] { -9 }))
				return exitAddToSelect(rval);
			s1 = "convert(int,convert(datetime," + s1 + "))";

			// First field of a datum-datum pair: the expression is parked in mode3str, and
			// exitAddToSelect(false) keeps it there. The next selField change in itemStateChanged
			// calls this mode again.
			if (mode3str.length() == 0) {
				mode3str = s1;
				return exitAddToSelect(false);
			}
			// Second field of the pair: the result is the first expression minus the second. For
			// example, picking lossDate after txDate gives
			// convert(...b.txDate...)-convert(...b.lossDate...), listed as column datediff.
			s1 = mode3str + "-" + s1;
			s = "datediff";
			mode3str = "";
			colType = 4;
		} else if (mode == 3) {
			if (!isAllowed(colType, new int[] { 4, 5 }))
				return exitAddToSelect(rval);
			// Only type codes 4 and 5 are divided by 365.25; the quotient gets type 6, so
			// analysColumn treats it as a float. Example: 730 days becomes 730/365.25, about
			// 1.999.
			s1 += "/365.25";
			colType = 6;
		} else if (mode == 4) {
			activateTableInArray(0);
			activateTableInArray(1);

			// Each survival position is the size of colArray just before the add, so the six
			// entries point at the six columns appended here, in the select order b.id, b.txno,
			// b.graftLoss, b.fTime, a.dead, b.dTime.
			survivalColIndex[0] = colArray.size();
			colArray.add("id");
			colTypeArray.add(4);
			survivalColIndex[1] = colArray.size();
			colArray.add("txno");
			colTypeArray.add(4);
			survivalColIndex[2] = colArray.size();
			colArray.add("graftLoss");
			colTypeArray.add(1);
			survivalColIndex[3] = colArray.size();
			colArray.add("fTime");
			colTypeArray.add(4);
			survivalColIndex[4] = colArray.size();
			colArray.add("dead");
			colTypeArray.add(1);
			survivalColIndex[5] = colArray.size();
			colArray.add("dTime");
			colTypeArray.add(4);

			s = mSelectText.getText();
			if (s.length() > 0)
				s += ",";
			s += "b.id,b.txno,b.graftLoss,b.fTime,a.dead,b.dTime";
			mSelectText.setText(s);

			return exitAddToSelect(true);
		}

		// Wraps the expression in the aggregate chosen in selStat; the index order matches the
		// labels mean, sum, count, max, min, stdev and variance.
		if (isStat) {
			k = selStat.getSelectedIndex();
			if (k == 0)
				stat = "avg(";
			else if (k == 1)
				stat = "sum(";
			else if (k == 2)
				stat = "count(";
			else if (k == 3)
				stat = "max(";
			else if (k == 4)
				stat = "min(";
			else if (k == 5)
				stat = "stdev(";
			else if (k == 6)
				stat = "var(";

			// In plain mode, mean, sum, stdev and variance (indexes 0, 1, 5 and 6) refuse columns
			// with type code 1, -1 or -9; count, max and min take any type.
			if ((mode == 0) && ((k < 2) || (k > 4))) {
				if (isNotAllowed(colType, new int[] { 1, -1, -9 }))
					return exitAddToSelect(rval);
			}

			s1 = stat + s1 + ")";
		}

		// Survival columns added one at a time are recorded too, but only the first time each
		// appears and only as the exact unaggregated expression, so avg(b.fTime) does not count.
		if ((survivalColIndex[0] == -1) && s1.equals("b.id"))
			survivalColIndex[0] = colArray.size();

		else if ((survivalColIndex[1] == -1) && s1.equals("b.txno"))
			survivalColIndex[1] = colArray.size();

		else if ((survivalColIndex[2] == -1) && s1.equals("b.graftLoss"))
			survivalColIndex[2] = colArray.size();

		else if ((survivalColIndex[3] == -1) && s1.equals("b.fTime"))
			survivalColIndex[3] = colArray.size();

		else if ((survivalColIndex[4] == -1) && s1.equals("a.dead"))
			survivalColIndex[4] = colArray.size();

		else if ((survivalColIndex[5] == -1) && s1.equals("b.dTime"))
			survivalColIndex[5] = colArray.size();

		// colArray gets the bare name, or datediff, rather than the full expression;
		// setDataToTable uses it for the column headers.
		colArray.add(s);
		colTypeArray.add(colType);

		// Items are separated by commas, and the first item gets no leading comma.
		s = mSelectText.getText();
		if (s.length() > 0)
			s1 = "," + s1;
		mSelectText.setText(s + s1);
		return exitAddToSelect(true);
	}

	/**
	 * Resets selAdd to its blank entry with isInit cleared, so the reset does not re-enter
	 * addToSelect. With clearStr false, a pending datum-datum expression is kept. Always returns
	 * false.
	 */
	private boolean exitAddToSelect(boolean clearStr) {
		if (clearStr)
			mode3str = "";
		isInit = false;
		selAdd.setSelectedIndex(0);
		isInit = true;

		return false;
	}

	/**
	 * Uses the code inside the parentheses of the chosen list entry as the condition value, then
	 * returns the list to its placeholder without firing another event.
	 */
	private void addToWhereInput() {
		String s;
		int z;

		s = (String) whChoices.getSelectedItem();
		z = s.indexOf('(');
		if (z > 0)
			s = s.substring(z + 1, s.indexOf(')'));

		_addToWhere(s);

		isInit = false;
		whChoices.setSelectedIndex(0);
		isInit = true;
	}

	private void addToWhereText() {
		_addToWhere(mWhVillkor.getText());
	}

	/**
	 * Appends "<prefix><column><operator><value>" to mCondText, joined to any existing text with
	 * and or or according to the radio buttons.
	 */
	private void _addToWhere(String fText) {
		String s, s1;
		int t, z, colType;

		s = mCondText.getText();

		// Right after an opening parenthesis no connector is added, because mPtc1 has already
		// written one; the flag is used once and then cleared.
		if ((s.length() > 0) && (!inParentes)) {
			if (mAnd.isSelected())
				s += " and ";
			else
				s += " or ";
		}
		inParentes = false;

		String prefix = "";
		s1 = "";
		t = whTable.getSelectedIndex();
		prefix = activateTableInArray(t);

		s1 = (String) whField.getSelectedItem();
		z = s1.indexOf('(');
		if (z > 0)
			s1 = s1.substring(z + 1, s1.indexOf(')'));

		// An unknown column name leaves the condition text unchanged, though the table has already
		// been flagged.
		colType = getColumnType(s1, t);
		if (colType == COL_NOT_FOUND)
			return;

		s += prefix + s1;
		z = mWhKrit.getSelectedIndex();
		// With an empty value, not equal to (index 1) gives is not null, contains (index 4) adds
		// nothing, and every other operator gives is null.
		if (fText.length() == 0) {
			if (z == 4)
				return;
			s += (z == 1) ? " is not null" : " is null";
		} else {
			if (z == 0)
				s += "=";
			else if (z == 1)
				s += "!=";
			else if (z == 2)
				s += ">";
			else if (z == 3)
				s += "<";
			else if (z == 4)
				s += " like '%";

			// For type codes 1, -1, -9 and 11 the value is quoted with =, !=, > and <, while
			// contains always quotes through like '%...%'. Example: value M on a quoted-type
			// column a.sex gives a.sex='M', and with contains it gives a.sex like '%M%'.
			boolean apost = isAllowed(colType, new int[] { 1, -1, -9, 11 });

			if ((z < 4) && (apost))
				s += "'";
			s += fText;
			if ((z < 4) && (apost))
				s += "'";
			if (z == 4)
				s += "%'";
		}

		// Clears the free-text input and returns the operator to equals for the next condition.
		mCondText.setText(s);
		mWhVillkor.setText("");
		mWhKrit.setSelectedIndex(0);
	}

	private boolean isNotAllowed(int colType, int[] list) {
		return isAllowed(colType, list);
	}

	/**
	 * True when colType equals one of the listed codes.
	 */
	private boolean isAllowed(int colType, int[] list) {
		for (int j = 0; j < list.length; j++) {
			if (colType == list[j])
				return true;
		}

		return false;
	}

	/**
	 * Looks up the type code of colName in the definition of table idx; a missing definition gives
	 * 0, and an unknown name gives COL_NOT_FOUND.
	 */
	private int getColumnType(String colName, int idx) {
		ColumnDef[] _def = cCols.get(idx);
		if (_def == null)
			return 0;

		for (int i = 0; i < _def.length; i++) {
			if (colName.equals(_def[i].colname))
				return _def[i].datatype;
		}
		return COL_NOT_FOUND;
	}

	/**
	 * Assembles select, from, where and order by from the panel state, sends the text with
	 * App.sendDatabase and shows the answer in the table.
	 */
	private void sendQuery() {
		String s, s1, s3, wStr, eStr;
		boolean maySurvCurv = true;
		boolean[] tableUsed = new boolean[4];

		mColLabel.setText("");
		mColStat.setText("");
		mColResult.setText("");

		s = mSelectText.getText();
		if (s.length() == 0)
			return;

		// A login unit other than mast restricts every query to rows with that enhKod, which also
		// forces smart_tx into the join.
		eStr = App.loginData.unit;
		if (eStr.equals("mast"))
			eStr = "";

		// Survival curves need all six columns; a single -1 position keeps this result out of
		// mUrval.
		for (int i = 0; i < survivalColIndex.length; i++) {
			if (survivalColIndex[i] == -1) {
				maySurvCurv = false;
				break;
			}
		}

		// Local copy of the four used flags; it is updated together with tableArray whenever
		// smart_tx is forced in below.
		for (int i = 0; i < tableUsed.length; i++)
			tableUsed[i] = tableArray.get(i).isused;

		// smart_tx måste kopplas in när både ddonor_bas och smart_id
		// används vid where/select
		if (tableUsed[2] && tableUsed[0]) {
			if (!tableUsed[1]) {
				activateTableInArray(1);
				tableUsed[1] = true;
			}
		}

		if ((eStr.length() > 0) && (!tableUsed[1])) {
			activateTableInArray(1);
			tableUsed[1] = true;
		}

		s1 = " from ";
		boolean isfirst = true;
		// Used tables are joined in index order with inner joins, and the first one gets no on
		// clause. Example: with a, b and c used, the clause is smart_id a inner join smart_tx b on
		// a.id=b.id inner join ddonor_bas c on b.donId=c.id.
		for (int i = 0; i < tableArray.size(); i++) {
			if (tableArray.get(i).isused) {
				if (!isfirst)
					s1 += " inner join ";
				s1 += tableArray.get(i).table + " " + tableArray.get(i).prefix;
				isfirst = false;
				// Index 3 always joins on a.id, which is why Personnummer flags smart_id as well.
				if ((i == 2) && (tableUsed[1]))
					s1 += " on b.donId=c.id ";
				else if (i == 3) {
					s1 += " on y.uid=a.id ";
				} else if ((i > 0) && tableUsed[0])
					s1 += " on a.id=b.id ";
			}
		}

		s = "select " + s + s1;

		wStr = mCondText.getText();
		// The user's conditions are bracketed before the unit filter is added, so an or inside
		// them cannot get around it. Example: x=1 or y=2 with unit U gives (x=1 or y=2) and
		// enhKod='U'.
		if (eStr.length() > 0) {
			if (wStr.length() > 0)
				wStr = "(" + wStr + ") and enhKod='" + eStr + "'";
			else
				wStr = "enhKod='" + eStr + "'";
		}
		if (wStr.length() > 0)
			s += " where " + wStr;

		// hasTxDate is static and is reset only by updateSelectPanel.
		if (hasTxDate)
			s += " order by txDate";

		s3 = App.sendDatabase(s);

		colMenu.setEnabled(false);

		// A short reply starting with OK is read as an empty result set; a reply starting with SQL
		// EXCEPTION is shown to the user instead of filling the table.
		if (s3.startsWith("OK") && (s3.length() < 6))
			s3 = "";

		if (s3.startsWith("SQL EXCEPTION"))
			db.message(s3);
		else {
			db data = new db(s3);
			// The result is stored together with the current survivalColIndex array object itself.
			if (maySurvCurv) {
				mUrval.add(data);
				mUrvalDef.add(survivalColIndex);
			}
			setDataToTable(data);
		}
		// The survival button is enabled as soon as at least one result has been kept.
		int z = mUrval.size();
		mUrvalTxt.setText(getText(57) + String.valueOf(z));
		mSurvCurv.setEnabled(z > 0);
	}

	/**
	 * Replaces the table model with one column per colArray entry and one row per result row,
	 * filling every cell as a string.
	 */
	public void setDataToTable(db data) {
		int cols, rows, z;
		Object[] colNames;
		Object[] datarad;

		// clear mDataTable
		((DefaultTableModel) mDataTable.getModel()).setRowCount(0);
		z = colArray.size();
		colNames = new Object[z];
		for (int i = 0; i < z; i++)
			colNames[i] = removePrefix(colArray.get(i));

		// Header names lose an alias prefix through removePrefix.
		mDataTable.setModel(new DefaultTableModel(colNames, 0));

		rows = data.countRows();
		cols = data.countFields(0);

		// The row array is sized from colArray, while the loop runs over the field count of row 0
		// of the reply. The same array is reused for every row, because addRow copies it into a
		// new row vector.
		datarad = new Object[z];
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++)
				datarad[j] = new String(data.getField(i, j));

			((DefaultTableModel) mDataTable.getModel()).addRow(datarad);
		}

		gui.adjustJTableColumnWidth(mDataTable, 10, false);

		mNo.setText(String.valueOf(rows));

		// Save and print become available after the first result is shown.
		saveItem.setEnabled(true);
		printItem.setEnabled(true);
	}

	/**
	 * Removes the dot and the one character before it, so "b.id" becomes "id"; names without a dot
	 * are returned unchanged.
	 */
	private String removePrefix(String s) {
		int z = s.indexOf(46);
		if (z == -1)
			return s;

		return s.substring(0, z - 1) + s.substring(z + 1);
	}

	/**
	 * Stores the clicked column and enables the column-analysis menu; sendQuery disables the menu
	 * again.
	 */
	private void columnSelected(int col) {
		cColumn = col;
		colMenu.setEnabled(true);
	}

	/**
	 * Computes one statistic over the cells of column cColumn, where 1 is median, 2 count, 3 mean,
	 * 4 sum, 5 max and 6 min, and shows the column, the method and the result.
	 */
	private void analysColumn(int statMetod) {
		int dataType;

		if (cColumn >= colTypeArray.size())
			return;

		mColLabel.setText(mDataTable.getColumnName(cColumn));
		mColStat.setText(getText(100 + statMetod));

		// median, medel, summa, max och min kräver numerisk datatyp
		int cDTyp = colTypeArray.get(cColumn);
		// Every method except count needs type code 4, 5, 6, 7 or -6; other columns get a message
		// and an empty result.
		if ((statMetod != 2) && ((statMetod == 1) || (statMetod == 3) || (statMetod == 4) || (statMetod == 5) || (statMetod == 6))) {
			if (!isAllowed(cDTyp, new int[] { 4, 5, 6, 7, -6 })) {
				db.message("Analysen kan inte utföras på denna datatypen");
				mColResult.setText("");
				return;
			}
		}

		// Maps the column's type code to a CompItem kind; -9 becomes 4, the date kind that the
		// comparator compares through db.dateToInt.
		dataType = -1;
		if ((cDTyp == 4) || (cDTyp == 5))
			dataType = INTEGER;
		else if ((cDTyp == 6) || (cDTyp == 7))
			dataType = FLOAT;
		else if (cDTyp == -9)
			dataType = 4;
		else if ((cDTyp == 1) || (cDTyp == -1))
			dataType = STRING;

		if (mDataTable.getColumnCount() <= cColumn)
			return;

		ArrayList<CompItem> array = new ArrayList<CompItem>();
		String ps = "";
		// Numeric cells are cleaned with rasDB.removeNonNumbersKeepKommaToPunkt, and cells that
		// are empty afterwards are left out, so count reports only non-empty values.
		for (int i = 0; i < mDataTable.getRowCount(); i++) {
			ps = (String) mDataTable.getValueAt(i, cColumn);
			if ((dataType == INTEGER) || (dataType == FLOAT))
				ps = rasDB.removeNonNumbersKeepKommaToPunkt(ps);
			if (ps.length() > 0)
				array.add(new CompItem(ps, dataType));
		}

		if (statMetod == 1) { // median
			if (array.size() == 0) {
				mColResult.setText("");
				return;
			}
			// Median: after sorting, an odd count n takes index n/2, and an even count averages
			// indexes n/2-1 and n/2. Example: the four values 1, 3, 5, 9 give (3 + 5) / 2 = 4.0,
			// and five values take index 2.
			Collections.sort(array, comparator);
			int no = array.size();
			boolean udda = !(no % 2 == 0);
			no /= 2;
			if (!udda)
				no--;
			float f1 = Float.parseFloat(array.get(no).value);
			if (!udda) {
				float f2 = Float.parseFloat(array.get(no + 1).value);
				f1 = (f1 + f2) / 2.F;
			}

			mColResult.setText(String.valueOf(f1));
			return;
		} else if (statMetod == 2) { // antal
			mColResult.setText(String.valueOf(array.size()));
			return;
		} else if (statMetod == 3) { // medel
			if (array.size() == 0) {
				mColResult.setText("");
				return;
			}
			// The mean is computed in float arithmetic; n ends equal to array.size(), which the
			// check above keeps above zero.
			float f1 = 0;
			int n = 0;
			for (int i = 0; i < array.size(); i++) {
				f1 += Float.parseFloat(array.get(i).value);
				n++;
			}
			mColResult.setText(n > 0 ? String.valueOf(f1 / n) : "");
			return;
		} else if (statMetod == 4) { // summa
			if (array.size() == 0) {
				mColResult.setText("");
				return;
			}
			float f1 = 0;
			for (int i = 0; i < array.size(); i++)
				f1 += Float.parseFloat(array.get(i).value);

			mColResult.setText(String.valueOf(f1));
			return;
		} else if (statMetod == 5) { // max
			if (array.size() == 0) {
				mColResult.setText("");
				return;
			}
			// Max and min start from the first value and then scan every value, the first one
			// included.
			float f1 = Float.parseFloat(array.get(0).value);
			for (int i = 0; i < array.size(); i++) {
				float f2 = Float.parseFloat(array.get(i).value);
				if (f2 > f1)
					f1 = f2;
			}

			mColResult.setText(String.valueOf(f1));
			return;
		} else if (statMetod == 6) { // min
			if (array.size() == 0) {
				mColResult.setText("");
				return;
			}
			float f1 = Float.parseFloat(array.get(0).value);
			for (int i = 0; i < array.size(); i++) {
				float f2 = Float.parseFloat(array.get(i).value);
				if (f2 < f1)
					f1 = f2;
			}

			mColResult.setText(String.valueOf(f1));
			return;
		}
	}

	/**
	 * Renders mDataTable as HTML and passes it to iSmartApp for printing.
	 */
	private void printList() {
		String txt = "<!DOCTYPE html><html><body>";
		txt += iSmartApp.addTableForPrinting(null, mDataTable, true, false, 1);
		txt += "</html></body>";
		iSmartApp.printViaHtmlApp(txt);
	}

	/**
	 * Writes the header and every row as tab-separated text to a file chosen in a save dialog.
	 * Each field, the last one included, is followed by a tab, and each line ends with a bare
	 * carriage return.
	 */
	private void saveData() {
		String s = "", path;
		int i, j;

		for (i = 0; i < mDataTable.getColumnCount(); i++)
			s = s + mDataTable.getColumnName(i) + '\t';
		s = s + '\r';

		for (i = 0; i < mDataTable.getRowCount(); i++) {
			for (j = 0; j < mDataTable.getColumnCount(); j++)
				s = s + (String) mDataTable.getValueAt(i, j) + '\t';
			s = s + '\r';
		}

		FileDialog dDial = new FileDialog(App.mApp, App.lang.get("save"), FileDialog.SAVE);
		dDial.setFile("iSMaRTdata.txt");
		dDial.setVisible(true);
		path = dDial.getFile();
		// A null file name means the dialog was cancelled, so nothing is written.
		if (path == null)
			return;
		path = dDial.getDirectory() + path;

		try {
			FileWriter fw = new FileWriter(path);
			BufferedWriter writer = new BufferedWriter(fw);
			writer.write(s);
			writer.close();
			fw.close();
		} catch (IOException e) {
			db.message(e.toString());
		}
	}

	/**
	 * Orders CompItems according to the kind of the first item: kind 1 compares as int, 2 as float
	 * and 4 as dates through db.dateToInt.
	 */
	private Comparator<CompItem> comparator = new Comparator<CompItem>() {
		@Override
		// return <0 -liten, >0 -stor
		public int compare(CompItem first, CompItem second) {
			int i1, i2, d1, d2;
			if (first.vType == 1) {
				i1 = Integer.parseInt(first.value);
				i2 = Integer.parseInt(second.value);
				if (i1 > i2)
					return 1;
				else if (i1 == i2)
					return 0;
				return -1;
			} else if (first.vType == 2) {
				float f1 = Float.parseFloat(first.value);
				float f2 = Float.parseFloat(second.value);
				if (f1 > f2)
					return 1;
				else if (f1 == f2)
					return 0;
				return -1;
			} else if (first.vType == 4) {
				d1 = db.dateToInt(first.value);
				d2 = db.dateToInt(second.value);
				if (d1 > d2)
					return 1;
				else if (d1 == d2)
					return 0;
				return -1;
			} else if (first.vType == 3) {
				String s1 = first.value;
				String s2 = second.value;
				if (s1.equals(s2))
					return 0;
				return -1;
			}

			return 0;
		}
	};

	/******************************** GUI **************************************/

	@Override
	public void makeGUI() {
		// Builds the menus, the SELECT and WHERE panels, the result table, the survival graph and
		// the buttons. Positions are chained through x and y, so each control starts after the
		// width of the one before it.
		super.makeGUI();

		Font f9 = App.mF9;
		Font f10 = App.mF10;

		// flikMenu appears in the menu bar only while this tab is active, through enter and leave.
		flikMenu = new JMenu(getText(1));
		flikMenu.setFont(App.mF9);
		sendItem = Menus.makeMenuItem(getText(60), true, flikMenu, this);
		saveItem = Menus.makeMenuItem(getText(59), true, flikMenu, this);
		saveItem.setEnabled(false);
		printItem = Menus.makeMenuItem(getText(58), true, flikMenu, this);
		printItem.setEnabled(false);

		colMenu = new JMenu(getText(100));
		colMenu.setFont(f9);
		colMenu.setEnabled(false);

		// Item i is labelled getText(101 + i) and triggers analysColumn(i + 1) in actionPerformed.
		sItem = new JMenuItem[NO_COL_STAT_ITEMS];
		for (int i = 0; i < NO_COL_STAT_ITEMS; i++) {
			sItem[i] = Menus.makeMenuItem(getText(101 + i), true, colMenu, this);
		}

		flikMenu.add(colMenu);

		TitledBorder bord = BorderFactory.createTitledBorder(getText(2));
		bord.setTitleFont(App.mF10b);
		mSelectPanel = gui.makeJPanel(15, 10, 560, 150, bord, this, 'n');
		String text;
		int x;
		int y = 18;

		text = getText(20);
		selTableTxt = gui.makeJLabel(text, x = 10, y, -1, 18, f9, true, mSelectPanel, null);
		selTable = gui.makeJComboBox(x += selTableTxt.getWidth() + 5, y, 135, 18, f9, false, true, mSelectPanel, this, null);
		// The three table entries follow the order of cCols and tableArray: smart_id, smart_tx,
		// ddonor_bas.
		for (int i = 0; i < 3; i++) {
			selTable.addItem(getText(21 + i));
		}

		selStatTxt = gui.makeJLabel(getText(5), x += selTable.getWidth() + 5, y, -1, 18, f9, true, mSelectPanel, null);
		selStat = gui.makeJComboBox(x += selStatTxt.getWidth() + 5, y, 70, 18, f9, true, true, mSelectPanel, this, null);
		// The seven aggregates are listed in the order in which addToSelect maps the index to a
		// function.
		for (int i = 0; i < 7; i++)
			selStat.addItem(getText(6 + i));

		selFieldTxt = gui.makeJLabel(getText(40), x += selStat.getWidth() + 5, y, -1, 18, f9, true, mSelectPanel, null);
		selField = gui.makeJComboBox(x += selFieldTxt.getWidth() + 5, y, 250, 18, f9, false, true, mSelectPanel, this, null);
		selField.setMaximumRowCount(50);

		mAddDir = gui.makeJButton("+", x += 250, y + 1, 45, 16, f10, true, mSelectPanel, this, null);
		// The panel is resized to end 55 pixels after the + button's left edge, just past the
		// button's 45-pixel width.
		mSelectPanel.setSize(x + 55, mSelectPanel.getHeight());

		mSelTypGrp = new ButtonGroup();
		text = getText(3);
		mTypList = gui.makeJRadioButton(text, x = 10, y += 20, -1, 18, f9, true, mSelTypGrp, mSelectPanel, this, null);
		mTypStat = gui.makeJRadioButton(getText(4), x += mTypList.getWidth(), y, -1, 18, f9, true, mSelTypGrp, mSelectPanel, this, null);
		mTypList.setSelected(true);

		selAddTxt = gui.makeJLabel("Konvertera:", x += mAddDir.getWidth() + 10, y, -1, 16, f9, true, mSelectPanel, null);
		// Right-aligns the label and combo with the + button: the combo starts 150 pixels left of
		// the button's right edge and is 150 wide, so both end at the same x.
		x = mAddDir.getX() + mAddDir.getWidth() - selAddTxt.getWidth() - 155;
		selAddTxt.setLocation(x, selAddTxt.getY());
		selAdd = gui.makeJComboBox(x += selAddTxt.getWidth() + 5, y, 150, 16, f9, false, true, mSelectPanel, this, null);
		// The entry order is the mode passed to addToSelect: 0 none, 1 date to integer, 2 date
		// minus date, 3 days to years, 4 survival data.
		selAdd.addItem("");
		selAdd.addItem("datum->heltal");
		selAdd.addItem("datum-datum");
		selAdd.addItem("dagar->år");
		selAdd.addItem("survival data");

		mSelectText = gui.makeJTextArea(0, 0, 0, 0, App.mF9, true, this, false, null);
		mSelectText.setLineWrap(true);
		mSelectText.setWrapStyleWord(true);
		// The select text is read-only, so it changes only through addToSelect and
		// updateSelectPanel and stays in step with colArray.
		mSelectText.setEditable(false);
		JScrollPane sc1 = new JScrollPane(mSelectText);
		sc1.setEnabled(true);

		gui.makeJPanel(10, y + 20, mSelectPanel.getWidth() - 20, mSelectPanel.getHeight() - y - 35, null, mSelectPanel, 'B').add(sc1);

		// Creates the empty colArray, colTypeArray, survivalColIndex and tableArray that
		// addToSelect and sendQuery rely on.
		updateSelectPanel();
		fillFieldMenu(0, selField);

		int _x = mSelectPanel.getX() + mSelectPanel.getWidth();

		bord = BorderFactory.createTitledBorder(getText(50));
		bord.setTitleFont(App.mF10b);
		// The WHERE panel takes the width to the right of the SELECT panel minus a 50-pixel
		// margin, and is 20 pixels lower.
		mWherePanel = gui.makeJPanel(_x, mSelectPanel.getY(), getWidth() - mSelectPanel.getWidth() - 50, mSelectPanel.getHeight() - 20, bord, this, 'n');
		text = getText(20);
		whTableTxt = gui.makeJLabel(text, x = 10, y = 18, -1, 18, f9, true, mWherePanel, null);
		whTable = gui.makeJComboBox(x += whTableTxt.getWidth() + 5, y, 135, 18, f9, false, true, mWherePanel, this, null);
		for (int i = 0; i < 3; i++) {
			whTable.addItem(getText(21 + i));
		}
		whFieldTxt = gui.makeJLabel(getText(40), x += whTable.getWidth() + 5, y, -1, 18, f9, true, mWherePanel, null);
		whField = gui.makeJComboBox(x += whFieldTxt.getWidth() + 5, y, 250, 18, f9, false, true, mWherePanel, this, null);
		whField.setMaximumRowCount(50);
		fillFieldMenu(0, whField);

		mClearCond = gui.makeJButton("clear", x += whField.getWidth() + 10, y, 80, 16, f10, true, mWherePanel, this, null);

		text = getText(70);
		mWhKritTxt = gui.makeJLabel(text, x = 10, y += 22, -1, 18, f9, true, mWherePanel, null);
		mWhKrit = gui.makeJComboBox(x += mWhKritTxt.getWidth() + 5, y, 110, 17, f9, false, true, mWherePanel, this, null);
		for (int i = 71; i < 76; i++)
			mWhKrit.addItem(getText(i));

		// The text field and the choice list share one position; wherePanel_updateChoiceMenu shows
		// one of them at a time.
		mWhVillkor = gui.makeJTextField(x += 115, y, 150, 18, f9, true, mWherePanel, this, null);

		whChoices = gui.makeJComboBox(x, y, 195, 18, f9, false, true, mWherePanel, this, null);
		whChoices.setMaximumRowCount(40);
		whChoices.setVisible(false);

		mAddCond = gui.makeJButton("+", x += 150, y, 45, 16, f10, true, mWherePanel, this, null);

		andOrGrp = new ButtonGroup();
		mAnd = gui.makeJRadioButton("and", x += mAddCond.getWidth() + 10, y += 20, -1, 16, f9, true, andOrGrp, mWherePanel, null, null);
		mOr = gui.makeJRadioButton("or", x += mAnd.getWidth(), y, -1, 16, f9, true, andOrGrp, mWherePanel, null, null);
		mAnd.setSelected(true);
		mPtc1 = gui.makeJButton("(", x += mOr.getWidth() + 10, y, 45, 16, f10, true, mWherePanel, this, null);
		mPtc2 = gui.makeJButton(")", x += mPtc1.getWidth(), y, 45, 16, f10, true, mWherePanel, this, null);

		mCondText = gui.makeJTextArea(0, 0, 0, 0, App.mF9, true, this, false, null);
		mCondText.setLineWrap(true);
		mCondText.setWrapStyleWord(true);
		// Unlike the select text, the condition text can be edited by hand.
		mCondText.setEditable(true);
		JScrollPane sc2 = new JScrollPane(mCondText);
		sc2.setEnabled(true);

		JPanel pan = gui.makeJPanel(10, y + 20, mWherePanel.getWidth() - 20, mWherePanel.getHeight() - y - 25, null, mWherePanel, 'B');
		pan.add(sc2);

		// Moves and, or and both parenthesis buttons so that they end at the condition panel's
		// right edge: their widths add up to the and and or widths plus 10 + 45 + 45, one less
		// than the 101 subtracted.
		x = mAnd.getWidth() + mOr.getWidth() + 101;
		x = pan.getX() + pan.getWidth() - x;
		mAnd.setLocation(x, mAnd.getY());
		mOr.setLocation(x += mAnd.getWidth(), mOr.getY());
		mPtc1.setLocation(x += (mOr.getWidth() + 10), mPtc1.getY());
		mPtc2.setLocation(x += 45, mPtc2.getY());

		y = mWherePanel.getY() + mWherePanel.getHeight();
		x = _x;
		colAnalysTxt = gui.makeJLabel(getText(100) + ":", x + 5, y, -1, 16, f9, true, this, null);
		mColLabel = gui.makeJTextField(x += colAnalysTxt.getWidth() + 5, y + 1, 65, 16, f9, true, this, null, null);
		mColLabel.setEditable(false);
		mColStat = gui.makeJTextField(x += mColLabel.getWidth(), y + 1, 65, 16, f9, true, this, null, null);
		mColStat.setEditable(false);
		mColResult = gui.makeJTextField(x += mColStat.getWidth(), y, 100, 18, f9, true, this, null, null);

		Object[] colNames = { "" };
		// Cells of this initial model cannot be edited.
		TableModel model = new DefaultTableModel(colNames, 0) {
			private static final long serialVersionUID = 4821264674565553502L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		mDataTable = new JTable(model);
		mDataTable.setFont(App.mF9);
		mDataTable.setDragEnabled(false);
		mDataTable.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		mDataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		mDataTable.getSelectionModel().addListSelectionListener(this);

		DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
		centerRenderer.setHorizontalAlignment(JLabel.CENTER);
		JTableHeader header = mDataTable.getTableHeader();
		header.setFont(App.mF2);
		header.setReorderingAllowed(false);

		// One listener serves both the header and the table. A point that maps to row 0 selects
		// the whole column and calls columnSelected, unless the header shows the resize cursor,
		// which means a column border is being dragged; any other row switches back to row
		// selection.
		MouseAdapter musAdapt = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				int col = header.columnAtPoint(e.getPoint());
				int row = mDataTable.rowAtPoint(e.getPoint());
				if (row == 0) {
					if (header.getCursor().getType() == Cursor.E_RESIZE_CURSOR)
						e.consume(); // resize column - ignorera
					else {
						mDataTable.setColumnSelectionAllowed(true);
						mDataTable.setRowSelectionAllowed(false);
						mDataTable.clearSelection();
						mDataTable.setColumnSelectionInterval(col, col);
						columnSelected(col);
					}
				} else {
					mDataTable.setColumnSelectionAllowed(false);
					mDataTable.setRowSelectionAllowed(true);
				}
			}
		};

		header.addMouseListener(musAdapt);
		mDataTable.addMouseListener(musAdapt);

		x = getWidth() - 50;
		y = mSelectPanel.getY() + mSelectPanel.getHeight();
		// The result table sits under the SELECT panel and is 310 pixels high; mNo, above its
		// right end, shows the row count.
		mTablePanel = gui.makeJPanel(16, y, x, 310, null, this, 'B');
		mTablePanel.add(new JScrollPane(mDataTable));

		mNo = gui.makeJTextField(x - 34, y - 16, 50, 16, App.mF2, true, this, null, null);
		mNo.setEditable(false);
		mNo.setHorizontalAlignment(JTextField.RIGHT);
		mNo.setText("0");

		bord = BorderFactory.createTitledBorder(getText(55));
		bord.setTitleFont(App.mF10b);
		grafPanel = gui.makeJPanel(16, mTablePanel.getY() + mTablePanel.getHeight(), mTablePanel.getWidth() - 180, 210, bord, this, 'n');

		// mSurvGraf draws curves from mUrval and mUrvalDef when mSurvCurv is pressed.
		mSurvGraf = new SurvivalGraf(5, 20);
		grafPanel.add(mSurvGraf);

		x = mTablePanel.getX() + mTablePanel.getWidth() - 1;

		y = grafPanel.getY() + 8;
		mSendQuery = gui.makeJButton(getText(60), x - 170, y, 170, 16, f9, true, this, this, null);
		mUrvalTxt = gui.makeJLabel(getText(57), x - 170, y += 30, 75, 18, App.mF2, true, this, null);
		mClearUrval = gui.makeJButton("Nolla", x - 65, y, 65, 16, App.mF2, true, this, this, null);

		// Disabled until sendQuery keeps a result that has all six survival columns.
		mSurvCurv = gui.makeJButton(getText(56), x - 170, y += 20, 170, 16, App.mF2, false, this, this, null);

		// The preferred size covers the lowest and rightmost widgets plus margins, so
		// rasScrollPane can scroll the whole tab.
		setPreferredSize(new Dimension(mTablePanel.getX() + mTablePanel.getWidth() + 20, grafPanel.getY() + grafPanel.getHeight() + 15));
		mAppTab.addTab(getText(1), null, new rasScrollPane(this), "");
		mAppTab.setSelectedIndex(mAppTab.getTabCount() - 1);

		// Item events are handled from here on; events fired while the widgets were being built
		// were ignored.
		isInit = true;
	}

	/**
	 * Starts a new select list: survival positions go back to -1, the text and column lists are
	 * emptied, txDate ordering is turned off and all tables are marked unused. The function combo
	 * is enabled only in statistics mode.
	 */
	private void updateSelectPanel() {
		survivalColIndex = new Integer[] { -1, -1, -1, -1, -1, -1 };
		mSelectText.setText("");
		hasTxDate = false;
		selStat.setEnabled(mTypStat.isSelected());
		selStatTxt.setEnabled(mTypStat.isSelected());
		colArray = new ArrayList<String>();
		colTypeArray = new ArrayList<Integer>();

		resetTableArray();
	}

	/**
	 * Returns the Swedish text when the login language is SWE and the English text otherwise; an
	 * unknown number gives an empty string.
	 */
	public static String getText(int z) {
		String lang = App.loginData.language;

		switch (z) {
			case 1:
				if (lang.equals("SWE"))
					return "Statistik Njurtx";
				return "Statistics kidney tx";
			case 2:
				if (lang.equals("SWE"))
					return "Välj fält (SELECT)";
				return "Choose fields (SELECT)";
			case 3:
				if (lang.equals("SWE"))
					return "Patientlista";
				return "Patient list";
			case 4:
				if (lang.equals("SWE"))
					return "Statistik";
				return "Statistics";
			case 5:
				if (lang.equals("SWE"))
					return "Funktion:";
				return "Function:";
			case 6:
				if (lang.equals("SWE"))
					return "medel";
				return "mean";
			case 7:
				if (lang.equals("SWE"))
					return "summa";
				return "sum";
			case 8:
				if (lang.equals("SWE"))
					return "antal";
				return "count";
			case 9:
				if (lang.equals("SWE"))
					return "max";
				return "max";
			case 10:
				if (lang.equals("SWE"))
					return "min";
				return "min";
			case 11:
				if (lang.equals("SWE"))
					return "stdev";
				return "stdev";
			case 12:
				if (lang.equals("SWE"))
					return "varians";
				return "variance";
			case 20:
				if (lang.equals("SWE"))
					return "Tabell:";
				return "Table:";
			case 21:
				if (lang.equals("SWE"))
					return "Persondata ";
				return "Personal data";
			case 22:
				if (lang.equals("SWE"))
					return "Transplantation bas";
				return "Transplantation base";
			case 23:
				if (lang.equals("SWE"))
					return "Donator (avliden)";
				return "Donor (dead";
			case 40:
				if (lang.equals("SWE"))
					return "Fält:";
				return "Field:";
			case 45:
				if (lang.equals("SWE"))
					return "Denna statistik kan inte göras på fältets datatyp";
				return "This statistics can not be done on the datatype of this field";
			case 50:
				if (lang.equals("SWE"))
					return "Urvalskriterier (WHERE)";
				return "Selection criteria (WHERE)";
			case 55:
				if (lang.equals("SWE"))
					return "Överlevnadkurvor (Kaplan-Meier)";
				return "Survival curves (Kaplan-Meier)";
			case 56:
				if (lang.equals("SWE"))
					return "Rita Survivalkurvor";
				return "Draw survival curves";
			case 57:
				if (lang.equals("SWE"))
					return "Antal urval: ";
				return "No selections: ";
			case 58:
				if (lang.equals("SWE"))
					return "Skriv ut data";
				return "Print data";
			case 59:
				if (lang.equals("SWE"))
					return "Spara data";
				return "Save data";
			case 60:
				if (lang.equals("SWE"))
					return "Hämta data";
				return "Fetch data";
			case 70:
				if (lang.equals("SWE"))
					return "Sökvillkor:";
				return "Search conditions:";
			case 71:
				if (lang.equals("SWE"))
					return "lika med";
				return "equals";
			case 72:
				if (lang.equals("SWE"))
					return "inte lika med";
				return "not equal to";
			case 73:
				if (lang.equals("SWE"))
					return "större än";
				return "greater than";
			case 74:
				if (lang.equals("SWE"))
					return "mindre än";
				return "less than";
			case 75:
				if (lang.equals("SWE"))
					return "innehåller";
				return "contains";
			case 100:
				if (lang.equals("SWE"))
					return "Analys kolumn";
				return "Column analysis";
			case 101:
				if (lang.equals("SWE"))
					return "median";
				return "median";
			case 102:
				if (lang.equals("SWE"))
					return "antal";
				return "count";
			case 103:
				if (lang.equals("SWE"))
					return "medel";
				return "mean";
			case 104:
				if (lang.equals("SWE"))
					return "summa";
				return "sum";
			case 105:
				if (lang.equals("SWE"))
					return "max";
				return "max";
			case 106:
				if (lang.equals("SWE"))
					return "min";
				return "min";
		}

		return "";
	}

	@Override
	public void actionTaken(String txt) {
		// Prints the list when the action text equals label 75.
		if (txt.equals(getText(75))) {
			printList();
			return;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The base class handles the event first; each branch below matches one widget.
		super.actionPerformed(e);

		if (e.getSource() == mTypList)
			updateSelectPanel();
		else if (e.getSource() == mTypStat)
			updateSelectPanel();
		else if (e.getSource() == mSendQuery)
			sendQuery();
		else if (e.getSource() == mAddDir)
			addToSelect(0);
		else if (e.getSource() == mAddCond)
			addToWhereText();
		else if (e.getSource() == sendItem)
			sendQuery();
		else if (e.getSource() == saveItem)
			saveData();
		else if (e.getSource() == printItem)
			printList();
		else if (e.getSource() == mClearUrval) {
			// New empty lists replace the kept results, and the survival button stays disabled
			// until sendQuery keeps another result.
			mUrval = new ArrayList<db>();
			mUrvalDef = new ArrayList<Integer[]>();

			mUrvalTxt.setText(getText(57) + String.valueOf(mUrval.size()));
			mSurvCurv.setEnabled(false);
		} else if (e.getSource() == mSurvCurv)
			mSurvGraf.setData(mUrval, mUrvalDef);
		else if (e.getSource() == mPtc1) {
			// The connector is written here together with the parenthesis, and inParentes stops
			// _addToWhere from adding a second connector before the first condition inside.
			String s = mAnd.isSelected() ? " and (" : "or (";
			mCondText.setText(mCondText.getText() + s);
			inParentes = true;
		} else if (e.getSource() == mPtc2)
			mCondText.setText(mCondText.getText() + ")");
		else if (e.getSource() == mClearCond) {
			mCondText.setText("");
			String selTxt = mSelectText.getText();
			// Clearing the conditions recomputes which tables are used from the aliases left in
			// the select text and in any pending datum-datum expression; smart_id also stays
			// flagged when y. appears, since unique_id joins on a.id.
			for (int i = 0; i < tableArray.size(); i++) {
				String pf = tableArray.get(i).prefix + ".";
				tableArray.get(i).isused = selTxt.contains(pf) || mode3str.contains(pf) || (i == 0 && selTxt.contains("y."));
			}
		}

		// Menu item i runs analysColumn with method i + 1.
		for (int i = 0; i < NO_COL_STAT_ITEMS; i++) {
			if (e.getSource() == sItem[i])
				analysColumn(i + 1);
		}

	} // actionPerformed

	/* End - actionPerformed. -------------------------------------------- */

	@Override
	public void stateChanged(ChangeEvent e) {
		if (!isInit)
			return;
	}

	@Override
	public void tableChanged(TableModelEvent event) {
	}

	@Override
	public void keyPressed(KeyEvent event) {
	}

	@Override
	public void keyTyped(KeyEvent event) {
	}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		// Only newly selected items count, and nothing happens while isInit is false during setup
		// or combo refills.
		if (!isInit || (e.getStateChange() != ItemEvent.SELECTED))
			return;

		if (e.getSource() == selTable)
			fillFieldMenu(selTable.getSelectedIndex(), selField);
		else if (e.getSource() == selAdd)
			addToSelect(selAdd.getSelectedIndex());
		else if (e.getSource() == whTable)
			fillFieldMenu(whTable.getSelectedIndex(), whField);
		else if (e.getSource() == whField)
			wherePanel_updateChoiceMenu();
		else if (e.getSource() == whChoices)
			addToWhereInput();
		else if (e.getSource() == selField) { // avsluta datum-datum
			// A field change completes a datum-datum pair only when a first expression is pending;
			// otherwise it just selects the field for the next + press.
			if (mode3str.length() == 0)
				return;
			addToSelect(2);
		} else if (e.getSource() == mWhKrit)
			mWhVillkor.requestFocusInWindow();
	}

}
