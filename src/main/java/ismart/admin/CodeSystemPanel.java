/*
 * Provides a Swing admin panel and a set of static lookups for the coded value lists stored in
 * PU.dbo.smart_koder. Each row pairs a category number (kat) and a code (kod) with a text, an
 * optional subkat and a sort idx. getCodeData loads every row into the shared static codeArray,
 * sorted by kat. The static lookups find a kat's block with firstIndexOfKat and pick a language
 * chunk from texts shaped like "default#SWEtext#ENGtext". The panel shows one category in an
 * editable table with a blank last row for new codes, and writes inserts, updates and deletes
 * straight to the database before reloading the cache and the table. Who may edit a row depends on
 * App.isMaster, the CODESYSTEM role, and whether the row's subkat equals StatFunc.codeDB(null).
 */
package ismart.admin;

import ismart.app.App;
import ismart.app.StatFunc;
import ismart.base.iSmartApp;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import obdeRio.rasDB;
import obdeRio.rasPanel;

import obderio.R_string;
import obderio.Roles;
import obderio.crypt;
import obderio.db;
import obderio.gui;

public class CodeSystemPanel extends rasPanel implements ListSelectionListener {
	private static final long serialVersionUID = -1736119157353774422L;
	App mApp = App.mApp;

	/**
	 * Column positions in each row returned by the query in getCodeData, whose sixth column, the
	 * hex-converted btext, is read as cols[5]. These are not the table's columns, which are kod,
	 * text, subkat and idx in that order.
	 */
	public static final int COL_kat = 0;
	public static final int COL_subkat = 1;
	public static final int COL_kod = 2;
	public static final int COL_ntext = 3;
	public static final int COL_idx = 4;

	/**
	 * Category numbers stored in the kat column; getKatNo maps combo positions onto them, and
	 * codeIsInteger and codeIsString give each its code format.
	 */
	public static final int STUDIES = 1;
	public static final int ENHCODES = 2;
	public static final int LAN = 3;
	public static final int DELAYCAUSE = 4;
	public static final int TXUNITS = 5;
	public static final int LOSSCAUSE = 6;
	public static final int DONOR_DEATH_CAUSE = 7;
	public static final int PERFUSIONFLUID = 8;
	public static final int COMPL_GRAFT = 10;
	public static final int COMPL_INFECTION = 11;
	public static final int COMPL_GENERAL = 12;
	public static final int SURGEON = 13;
	public static final int INDUCTIONDRUG = 14;
	public static final int IMMSUPDRUG = 15;
	public static final int OCCUPATION = 16;
	public static final int DONOR_RELATION = 17;
	public static final int IMMSUPDRUG_OLD = 18;
	public static final int REJECTION_THERAPY = 19;
	public static final int NJURENHET = 20;
	public static final int COORDINATOR = 21;
	public static final int LABORATORIES = 22;
	public static final int BRAINDEATH = 23;
	public static final int SAE = 30;
	public static final int REMISS_ATGARD = 31;
	public static final int SCANDIA_CODES = 40;

	public static final int DIAGNOSIS = 100;
	public static final int HOSPITAL = 101;
	public static final int DEATHCAUSE = 102;
	public static final int MALIGNANCY = 103;

	/**
	 * Shared cache of all code rows in the query order kat, idx, subkat, kod; firstIndexOfKat
	 * relies on it staying sorted by kat. Every save or delete replaces it through getCodeData,
	 * and the static lookups expect getCodeData to have run first.
	 */
	public static ArrayList<CodeSystemItem> codeArray;

	private JComboBox<String> mCodeKat;
	private JComboBox<String> mLanguages;
	private JButton mCodeSave;
	private JButton mCodeDelete;

	private JTable mCodeTable;
	private JComboBox<String> freeCodes;
	private JLabel mKatTypTxt; // fritext
	private JLabel mKatTyp; // heltal, eller om sträng: antal tecken

	/**
	 * Editor that wraps freeCodes and is installed on the kod column.
	 */
	private TableCellEditor cellEditor;

	/**
	 * Becomes true only at the end of makeGUI; itemStateChanged ignores events until then, because
	 * getCodeKat needs mCodeTable, which makeGUI creates after the combos.
	 */
	boolean init = false;

	/**
	 * Result of the CODESYSTEM role check, refreshed by reset; in non-master mode it gates Save
	 * and Delete in codeRowChoosen.
	 */
	boolean changeAllowed = false;

	/**
	 * Category currently shown in the table, set by getCodeKat; 0 stands for the blank combo entry
	 * and an empty table. The code editor's listener uses it for its duplicate check.
	 */
	private int mKat;

	/**
	 * Map from a four-character code to its replacement, filled lazily by makeYaswaReplaceHash; an
	 * empty map counts as not loaded.
	 */
	public static Hashtable<String, String> yaswaReplace = new Hashtable<String, String>();

	public CodeSystemPanel(int x, int y, int sz_x, int sz_y, Border bord,
			Container cont, char lo, ArrayList<rasPanel> array, JTabbedPane flik) {
		super(x, y, sz_x, sz_y, bord, cont, lo, array, flik);
		// makeGUI must run before reset, which uses mLanguages.
		makeGUI();
		reset();

	}

	public void reset() {
		// Only master mode may switch the language, and the selection returns to the first entry.
		mLanguages.setEnabled(App.isMaster());
		mLanguages.setSelectedIndex(0);
		changeAllowed = Roles.findRoles(Roles.ROLES.CODESYSTEM);
	} // end reset

	public static void getCodeData() {
		// The list is replaced before the query runs, so on a database error or an empty result
		// the cache stays empty rather than keeping its old rows.
		codeArray = new ArrayList<CodeSystemItem>();
		// Style 2 of the SQL Server convert renders the binary btext as hex digits without a 0x
		// prefix; below it is turned back into bytes and decoded as UTF-8.
		String s = "select kat,subkat,kod,ntext,idx,convert(nvarchar(4000),btext,2)";
		s = s + " from PU.dbo.smart_koder order by kat,idx,subkat,kod";
		s = App.sendDatabase(s);
		if (db.gotERROR(s) || db.EMPTY(s)) return;
		String[] rows = db.splitInRows(s);
		int i;
		for (i = 0; i < rows.length; i++) {
			String[] cols = db.splitRow(rows[i]);
			// Blank numeric fields become -1.
			short kat = (short) (cols[COL_kat].length() > 0 ? Integer
					.parseInt(cols[COL_kat]) : -1);
			short subkat = (short) (cols[COL_subkat].length() > 0 ? Integer
					.parseInt(cols[COL_subkat]) : -1);
			short idx = (short) (cols[COL_idx].length() > 0 ? Integer
					.parseInt(cols[COL_idx]) : -1);

			byte[] b = crypt.convertStringToBinary(cols[5]);
			String txt = new String(b, StandardCharsets.UTF_8);
			// btext wins whenever it decodes to text; an empty btext falls back to ntext after
			// db.restoreMacString.
			if (txt.length() == 0)
				txt = db.restoreMacString(cols[COL_ntext]);
			codeArray.add(new CodeSystemItem(kat, subkat, cols[COL_kod], txt,
					idx));
		}

	} // end getCodeData

	/**
	 * Scans only kat's block, starting at firstIndexOfKat, and returns the localized text of the
	 * first row with this kod; subkat -1 matches any subcategory. An empty kod, an unknown kat or
	 * a missing code all give "".
	 */
	public static String getTextFromCode(String kod, int kat, int subkat) {
		if (kod == null || kod.length() == 0)
			return "";
		int cc = firstIndexOfKat(kat);
		if (cc == -1)
			return "";
		for (; cc < codeArray.size() && kat == codeArray.get(cc).kat; cc++)
			if (kod.equals(codeArray.get(cc).kod) && (subkat == -1 || subkat == codeArray.get(cc).subkat))
				return findText(cc, App.loginData.language);
		return "";
	} // end getTextFromCode

	/**
	 * Returns the subkat of the first row with kod in kat, or -1 when kod is empty or not found.
	 */
	public static int getSubkatFromCode(String kod, int kat) {
		if (kod == null || kod.length() == 0)
			return -1;
		int cc = getIndexInArray(kod, kat);
		if (cc == -1)
			return -1;
		return codeArray.get(cc).subkat;
	} // end getSubkatFromCode

	/**
	 * Reverse of getTextFromCode: returns the first code in kat, and in subkat unless it is -1,
	 * whose localized text equals text. The scan returns "" as soon as it leaves the kat block.
	 */
	public static String getCodeFromText(String text, int kat, int subkat) {
		if (text == null || text.length() == 0)
			return "";
		int cc = firstIndexOfKat(kat);
		if (cc == -1)
			return "";
		for (; cc < codeArray.size(); cc++) {
			if (kat != codeArray.get(cc).kat)
				return "";
			if (subkat != -1 && subkat != codeArray.get(cc).subkat)
				continue;
			if (text.equals(findText(cc, App.loginData.language)))
				return codeArray.get(cc).kod;
		}
		return "";
	} // end getCodeFromText

	/**
	 * Returns the cached items themselves, not copies. Each item's kat must match and, when subkat
	 * is not -1, its subkat must be either the requested one or StatFunc.codeDB(null).
	 */
	public static ArrayList<CodeSystemItem> getItemArray(int kat, int subkat,
			int region) {
		ArrayList<CodeSystemItem> list = new ArrayList<CodeSystemItem>();
		int dbkat = StatFunc.codeDB(null);
		int i;
		for (i = 0; i < codeArray.size(); i++) {
			CodeSystemItem item = codeArray.get(i);
			boolean toadd = (kat == codeArray.get(i).kat);
			if (toadd && subkat != -1)
				toadd = ((subkat == codeArray.get(i).subkat) || (dbkat == codeArray
						.get(i).subkat));
			if (toadd)
				list.add(item);
		}
		return list;
	}

	/**
	 * Returns localized texts of kat in cache order. With subkat -1, or in master mode, every row
	 * of kat is listed; otherwise only rows whose subkat is the requested one or
	 * StatFunc.codeDB(null).
	 */
	public static ArrayList<String> getTextList(int kat, int subkat,
			boolean sort) {
		ArrayList<String> list = new ArrayList<String>();
		int dbkat = StatFunc.codeDB(null);
		int i;
		for (i = 0; i < codeArray.size(); i++) {
			if (kat != codeArray.get(i).kat)
				continue;
			if (subkat != -1 && subkat != codeArray.get(i).subkat
					&& !App.isMaster() && dbkat != codeArray.get(i).subkat)
				continue;
			list.add(findText(i, App.loginData.language));
		} // end for kat

		return list;
	} // end getTextList

	public static ArrayList<String> getTextList(int kat, int[] subkat,
			String[] exclude, boolean sort) {
		ArrayList<String> list = new ArrayList<String>();
		int dbkat = StatFunc.codeDB(null);
		int i;
		for (i = 0; i < codeArray.size(); i++) {
			if (kat != codeArray.get(i).kat)
				continue;
			// Outside master mode, a row with a foreign subkat is added once for each matching
			// entry in the subkat array, and only if its kod is not in exclude. Rows whose subkat
			// equals StatFunc.codeDB(null), and every row in master mode, are added without
			// checking subkat or exclude.
			if (!App.isMaster() && dbkat != codeArray.get(i).subkat) {
				for (int j = 0; j < subkat.length; j++) {
					if (subkat[j] != codeArray.get(i).subkat)
						continue;
					CodeSystemItem item = codeArray.get(i);
					boolean dump = false;
					if (exclude != null) {
						int k;
						for (k = 0; k < exclude.length; k++) {
							if (item.kod.equals(exclude[k]))
								dump = true;
						}
					}
					if (!dump)
						list.add(findText(i, App.loginData.language));
				}
			} else {
				list.add(findText(i, App.loginData.language)); // masterläge - ta
																// med alla
																// antingen
																// ngt av dessa
																// koder så ej
																// kvarglömda
																// koder hindrar
																// insättning
																// på annan
																// subkategori
			}
		} // end for kat

		return list;
	} // end getTextList

	/**
	 * Returns copies of the cached items that carry the localized text, so the cached texts keep
	 * all their language chunks.
	 */
	public static ArrayList<CodeSystemItem> getTextArray(int kat, int subkat,
			boolean sort) {
		ArrayList<CodeSystemItem> list = new ArrayList<CodeSystemItem>();
		int dbkat = StatFunc.codeDB(null);
		int i;
		for (i = 0; i < codeArray.size(); i++) {
			CodeSystemItem item = codeArray.get(i);
			// In master mode or with subkat -1, every row of kat is copied; otherwise only rows
			// with the requested subkat or StatFunc.codeDB(null).
			if (kat == item.kat
					&& (subkat == -1 || subkat == item.subkat
							|| App.isMaster() || dbkat == item.subkat))
				list.add(new CodeSystemItem(item.kat,
						item.subkat, item.kod, findText(i,
								App.loginData.language), item.idx));
		} // end for kat
		return list;
	} // end getTextArray

	/**
	 * Binary search for the first index of kat, valid only while codeArray is sorted by kat. Trace
	 * for kats [1,1,2,2,2,5] and kat 2: min 0, max 5, the midpoint 2 matches, and the backward
	 * walk stops there because index 1 holds kat 1, so 2 is returned. An empty list or an absent
	 * kat gives -1.
	 */
	public static int firstIndexOfKat(int kat) {
		int min = 0;
		int max = codeArray.size() - 1; // last index
		int cc = 0;
		if (max == -1)
			return -1;
		while (true) {
			// Once the window spans four indexes or fewer, a linear walk finishes the search. For
			// kat 5 in the list above, min becomes 2 after the first step; the walk then goes 2,
			// 3, 4 and stops at 5, where cc reaches max and matches.
			if (min + 3 < max)
				cc = (max + min) / 2; // jump into the middle
			else {
				for (cc = min; cc < max && codeArray.get(cc).kat < kat; cc++); // if a few indexes left, just walk linearly
				if (codeArray.get(cc).kat != kat)
					return -1;
			}
			if (kat == codeArray.get(cc).kat) {
				// walk backwards to find first record
				for (; cc != 0; cc--) {
					if (codeArray.get(cc - 1).kat != kat)
						break; // from there on and backwards there are no
								// previous entries with same kat number
				}
				return cc;
			}

			if (min >= max)
				return -1; // failed to find anything
			if (cc < min || cc > max)
				return -1; // something is wrong with min max

			// The bounds move to cc itself rather than cc±1, so termination relies on the
			// small-window linear walk.
			if (codeArray.get(cc).kat > kat)
				max = cc;
			else
				min = cc;
		} // end while true
	}

	/**
	 * Index of the first row with kod in kat, or -1 once the scan leaves the kat block; kod must
	 * not be null.
	 */
	public static int getIndexInArray(String kod, int kat) {
		int cc = firstIndexOfKat(kat);
		if (cc == -1)
			return -1;
		for (; cc < codeArray.size(); cc++) {
			if (kat != codeArray.get(cc).kat)
				return -1;
			if (kod.equals(codeArray.get(cc).kod))
				return cc;
		}
		return -1;
	} // end getIndexInArray

	public static short findSubkat(int cc) {
		if (cc == -1 || cc >= codeArray.size())
			return -1;
		return codeArray.get(cc).subkat;
	} // end findSubkat

	/**
	 * Picks the chunk for a three-letter language, which starts four characters after its '#'.
	 * Trace for "Heart#SWEHjärta#ENGHeart" and SWE: "#SWE" sits at 5, the chunk starts at 9 and
	 * ends at the next '#' at 15, giving "Hjärta". Rows with subkat above 10 come back untouched.
	 * A missing language, or one shorter than three letters, falls back to the text before the
	 * first '#'.
	 */
	public static String findText(int cc, String language) {
		if (cc == -1 || cc >= codeArray.size())
			return "";
		CodeSystemItem item = codeArray.get(cc);
		if (item.subkat > 10)
			return item.text; // raw language for all texts - for special
								// lookup-code-texts
		int z1;
		boolean noLang = (language == null || language.length() < 3);
		if (!noLang) { // language given -> find first language chunk
			z1 = item.text.indexOf('#' + language);
			if (z1 >= 0) {
				z1 += 4;
				int z2 = item.text.indexOf('#', z1);
				if (z2 > 0)
					return item.text.substring(z1, z2);
				return item.text.substring(z1);
			}
		}
		// language not found -> use text before first #
		z1 = item.text.indexOf('#');
		// Requires z1 > 0, so a text that starts with '#' is returned whole.
		if (z1 > 0)
			return item.text.substring(0, z1);
		return item.text;
	} // end findText

	/**
	 * Rebuilds the table for the category chosen in mCodeKat; it also runs after each save and
	 * delete, and when either combo changes.
	 */
	private void getCodeKat() {
		// Ends an open edit first, so the editor is not left bound to a row that the next line
		// removes.
		if (mCodeTable.isEditing())
			mCodeTable.getCellEditor().stopCellEditing();
		((DefaultTableModel) mCodeTable.getModel()).setRowCount(0);

		mKat = getKatNo(mCodeKat.getSelectedIndex());
		if (mKat == 0)
			return;
		String ps = "";
		if (codeIsInteger(mKat))
			ps = getText(151); // heltal
		else {
			int chars = codeIsString(mKat);
			if (chars > 0)
				ps = getText(152) + String.valueOf(chars) + getText(153); // XXX
																			// tecken
		}
		// The raw kat number is shown next to the data type for reference.
		mKatTyp.setText(ps + "   kat=" + String.valueOf(mKat));

		// Category rows fill the table from kat's first index, and subkat or idx values of 0 or
		// less show as blank. A blank row follows, the entry row for new codes, which
		// codeRowChoosen, saveCodeData and the table model recognise as the last row.
		int start = firstIndexOfKat(mKat);
		if (start >= 0) {
			int i;
			for (i = start; i < codeArray.size(); i++) {
				CodeSystemItem item = codeArray.get(i);
				if (item.kat == mKat)
					((DefaultTableModel) mCodeTable.getModel())
							.addRow(new Object[] {
									item.kod,
									extractText(item),
									item.subkat > 0 ? String
											.valueOf(item.subkat) : "",
									item.idx > 0 ? String.valueOf(item.idx) : "" });
			}
		}
		((DefaultTableModel) mCodeTable.getModel()).addRow(new Object[4]);
		gui.adjustJTableColumnWidth(mCodeTable, 10, false);

		// freeCodes starts with an empty entry so the code cell can stay blank. Its suggestions
		// are computed from the table rows just filled, so this step must follow them.
		freeCodes.removeAllItems();
		freeCodes.addItem("");
		if (codeIsInteger(mKat))
			fillFreeCodesMenu_Int(mKat);
		else
			fillFreeCodesMenu_Str(mKat, codeIsString(mKat));
	} // end getCodeKat

	/**
	 * Categories whose codes are whole numbers, for which consecutive unused integers are
	 * suggested.
	 */
	private boolean codeIsInteger(int kat) {
		return (kat == TXUNITS || kat == LAN || kat == DELAYCAUSE
				|| kat == LOSSCAUSE || kat == DONOR_DEATH_CAUSE
				|| kat == COMPL_GRAFT || kat == COMPL_INFECTION
				|| kat == COMPL_GENERAL || kat == SURGEON || kat == IMMSUPDRUG
				|| kat == OCCUPATION || kat == DONOR_RELATION
				|| kat == NJURENHET || kat == COORDINATOR || kat == MALIGNANCY
				|| kat == PERFUSIONFLUID || kat == SAE);
	} // end codeIsInteger

	private int codeIsString(int kat) {
		// if code is string --> return length of code text field
		if (kat == DIAGNOSIS || kat == HOSPITAL || kat == DEATHCAUSE)
			return 8;
		if (kat == STUDIES || kat == ENHCODES || kat == BRAINDEATH
				|| kat == REMISS_ATGARD || kat == SCANDIA_CODES)
			return 4;
		if (kat == INDUCTIONDRUG || kat == IMMSUPDRUG_OLD
				|| kat == REJECTION_THERAPY)
			return 1;
		if (kat == LABORATORIES)
			return 2;
		// Categories in neither list get length 0.
		return 0;
	}

	/**
	 * Suggests 20 unused integers, starting at the smallest code in use (1 when there is none) and
	 * never below it. Trace for codes 3, 4 and 6: 3 and 4 are passed, 5 is offered, 6 is passed,
	 * then 7 to 25 follow, 20 in all. The blank last row is left out of the scan.
	 */
	private void fillFreeCodesMenu_Int(int kat) {
		// first get a sorted heap of codes
		ArrayList<Integer> heltal = new ArrayList<Integer>();
		int i;
		for (i = 0; i < mCodeTable.getRowCount() - 1; i++) {
			String ps = (String) mCodeTable.getValueAt(i, 0);
			if (ps == null)
				continue;
			if (rasDB.removeNonNumbers(ps).length() > 0)
				heltal.add(Integer.parseInt(ps));
		}
		Collections.sort(heltal, int_comp);

		// maximum 20 free codes displayed - check
		int tot = heltal.size();
		int val = tot > 0 ? heltal.get(0) : 1;
		int f3 = 0;
		int g;
		int cc = 0;
		while (f3 < 20) {
			if (cc < tot) {
				g = heltal.get(cc);
				if (g > val) {
					freeCodes.addItem(String.valueOf(val));
					f3++;
				} else
					cc++;
			} else {
				freeCodes.addItem(String.valueOf(val));
				f3++;
				cc++;
			}
			val++;
		} // end while

	} // end fillFreeCodesMenu_Int

	/**
	 * Orders ascending and never reports two values as equal.
	 */
	private Comparator<Integer> int_comp = new Comparator<Integer>() {
		public int compare(Integer item1, Integer item2) {
			return (item1.intValue() > item2.intValue()) ? 1 : -1;
		}
	};

	/**
	 * n is the code length from codeIsString. If every code in the table is digits only, which
	 * includes an empty table, integer suggestions are used instead; otherwise 20 distinct random
	 * codes not yet in use are generated.
	 */
	private void fillFreeCodesMenu_Str(int kat, int n) {
		boolean heltal = true; // codes could be numbers, but encoded as a
								// string
		// first get all codes in an array
		ArrayList<String> strlist = new ArrayList<String>();
		int i;
		for (i = 0; i < mCodeTable.getRowCount() - 1; i++) {
			String ps = (String) mCodeTable.getValueAt(i, 0);
			if (ps == null)
				ps = "";
			if (ps.length() != rasDB.removeNonNumbers(ps).length())
				heltal = false;
			if (ps.length() > 0)
				strlist.add(ps);
		}

		if (heltal) {
			fillFreeCodesMenu_Int(kat); // if all codes are integers
			return;
		}

		// sort the codes
		Collections.sort(strlist, str_comp);

		// now make random codes - 20 times, but check that these codes are not
		// already used first
		String nstr = "";
		int rand;
		int h;
		for (h = 0; h < 20; h++) {
			nstr = "";
			for (i = 0; i < n; i++) {
				// Characters come from the digits 1 to 9, lower-case a to x and upper-case A to X,
				// since adding [0,9) or [0,24) to the base and truncating to char covers exactly
				// those ranges.
				rand = (int) (Math.random() * 3); // [0,1,2] numbers, lower
													// case, upper case
				if (rand == 0) // 0 --> 49-57
					nstr = nstr + (char) (49 + Math.random() * 9);
				else if (rand == 1) // 1 --> 97-120
					nstr = nstr + (char) (97 + Math.random() * 24);
				else
					// 2 --> 65-88
					nstr = nstr + (char) (65 + Math.random() * 24);
			}
			// A clash with an existing or already offered code undoes the count with h--, so the
			// loop keeps drawing until 20 distinct codes are added.
			if (isFreeCode(nstr, strlist)) {
				freeCodes.addItem(nstr);
			} else
				h--;
		}
	} // end fillFreeCodesMenu_Str

	/**
	 * Shorter codes come first, then String order within a length, so "Z9" sorts before "a10".
	 */
	private Comparator<String> str_comp = new Comparator<String>() {
		public int compare(String item1, String item2) {
			if (item1.length() != item2.length())
				return (item1.length() > item2.length()) ? 1 : -1;
			int x = item1.compareTo(item2);
			if (x == 0)
				return 0;
			return (x < 0) ? -1 : 1;
		}
	};

	/**
	 * A candidate is free when it matches neither a code in the table nor an entry already in
	 * freeCodes, including the leading empty entry.
	 */
	private boolean isFreeCode(String s, ArrayList<String> strlist) {
		int i;
		// first check through strlist
		for (i = 0; i < strlist.size(); i++) {
			if (strlist.get(i).equals(s))
				return false;
		}

		// then check codes already offered in the menu
		for (i = 0; i < freeCodes.getItemCount(); i++) {
			if (freeCodes.getItemAt(i).equals(s))
				return false;
		}
		return true;
	} // end isFreeCode

	/**
	 * Maps a mCodeKat position to a kat number; position 0 is the blank entry and gives 0. The
	 * order must match the labels makeGUI adds: getText 1 to 27 for positions 1 to 27, then
	 * REMISS_ATGARD at 28 and SCANDIA_CODES at 29.
	 */
	private int getKatNo(int z) {
		int cc = 1;
		// cc++ compares before it increments, so each test checks the next position.
		if (z == cc++)
			return TXUNITS;
		if (z == cc++)
			return HOSPITAL;
		if (z == cc++)
			return LAN;
		if (z == cc++)
			return ENHCODES;
		if (z == cc++)
			return NJURENHET;
		if (z == cc++)
			return DIAGNOSIS;
		if (z == cc++)
			return MALIGNANCY;
		if (z == cc++)
			return DEATHCAUSE;
		if (z == cc++)
			return DELAYCAUSE;
		if (z == cc++)
			return LOSSCAUSE;
		if (z == cc++)
			return DONOR_DEATH_CAUSE;
		if (z == cc++)
			return COMPL_GRAFT;
		if (z == cc++)
			return COMPL_INFECTION;
		if (z == cc++)
			return COMPL_GENERAL;
		if (z == cc++)
			return SURGEON;
		if (z == cc++)
			return COORDINATOR;
		if (z == cc++)
			return LABORATORIES;
		if (z == cc++)
			return PERFUSIONFLUID;
		if (z == cc++)
			return STUDIES;
		if (z == cc++)
			return OCCUPATION;
		if (z == cc++)
			return DONOR_RELATION;
		if (z == cc++)
			return INDUCTIONDRUG;
		if (z == cc++)
			return IMMSUPDRUG;
		if (z == cc++)
			return IMMSUPDRUG_OLD;
		if (z == cc++)
			return REJECTION_THERAPY;
		if (z == cc++)
			return SAE;
		if (z == cc++)
			return BRAINDEATH;
		if (z == cc++)
			return REMISS_ATGARD;
		if (z == cc++)
			return SCANDIA_CODES;
		return 0;
	}

	/**
	 * With a three-letter language code, returns only that chunk, or "" when the row has none, so
	 * untranslated rows show blank. Otherwise it shows the text before the first '#'. Unlike
	 * findText, it ignores subkat.
	 */
	private String extractText(CodeSystemItem item) {
		int z;
		String lang = StatFunc.getLanguageCode((String) mLanguages
				.getSelectedItem()); // language or "Raw language"/utan
										// språkrestriktion/rå
		if (lang.length() == 3) {
			lang = "#" + lang;
			z = item.text.indexOf(lang);
			if (z >= 0) {
				z += 4;
				int z2 = item.text.indexOf('#', z);
				if (z2 >= 0)
					return item.text.substring(z, z2);
				return item.text.substring(z);
			}
			return "";
		}
		z = item.text.indexOf('#');
		if (z == -1)
			return item.text;
		return item.text.substring(0, z);
	} // end extractText

	/**
	 * Merges the edited text s into the stored text of kodStr so that the other language chunks
	 * survive. In raw mode, old "Heart#SWEHjärta" with s "Cardiac" becomes "Cardiac#SWEHjärta".
	 * For ENG, "#ENGCardiac" is appended when absent; when present, only the span from "#ENG" up
	 * to the next '#' is replaced.
	 */
	private String compileText(String s, int kat, String kodStr) {
		String oStr, nStr; // old string, new string
		int z1, z2;
		// Any '#' in the user's text becomes a space, so it cannot start a new chunk.
		s = s.replace('#', ' ');
		String lang = StatFunc.getLanguageCode((String) mLanguages
				.getSelectedItem());

		z1 = getIndexInArray(kodStr, kat);
		// A new code has no stored text, so the result is s alone, or just its new language chunk.
		oStr = z1 >= 0 ? codeArray.get(z1).text : ""; // try get old text
		nStr = "";
		if (lang.length() == 0) {
			// lang == # or raw - rå, ingen språkrestriktion
			z1 = oStr.indexOf('#');
			nStr = z1 > 0 ? oStr.substring(z1) : "";
			nStr = s + nStr;
		} // end whole old text
		else {
			z1 = oStr.indexOf("#" + lang);
			if (z1 == -1) { // this language not used yet
				nStr = oStr + "#" + lang + s;
			} // end this language not used yet
			else {
				z2 = oStr.indexOf('#', z1 + 4);
				nStr = oStr.substring(0, z1) + "#" + lang + s;
				if (z2 != -1)
					nStr += oStr.substring(z2);
			}
		} // end this language already used

		return nStr;
	} // end compileText

	/**
	 * Runs on each settled row selection and sets mLanguages, Save and Delete for that row. A
	 * blank subkat counts as 0, and owner means the row's subkat equals StatFunc.codeDB(null).
	 */
	private void codeRowChoosen() {
		int z = mCodeTable.getSelectedRow();
		if (z == -1)
			return;
		boolean lastRow = (z == ((DefaultTableModel) mCodeTable.getModel())
				.getRowCount() - 1);
		// chk subkategori
		String s = (String) mCodeTable.getValueAt(z, 2);
		int subkat = (s == null || s.length() == 0 ? 0 : Integer.parseInt(s));
		boolean owner = (subkat == StatFunc.codeDB(null));

		mLanguages.setEnabled(subkat >= 0 && subkat < 10); // fritext-kat under
															// 10 kan
															// kompileras mha
															// språk#

		boolean b = false;
		if (App.isMaster())
			b = true; // representant kan alltid redigera
		else if (lastRow && changeAllowed)
			b = true; // vem som helst kan lägga till koder/textrader i
						// gruppspecifika listor
		else
			b = owner && changeAllowed; // men redigera endast i egna
										// grupplistor
		mCodeSave.setEnabled(b);
		// Delete stays off on the blank entry row, which has nothing stored to delete.
		mCodeDelete.setEnabled(!lastRow && b);

	} // end codeRowChoosen

	/**
	 * Saves the selected row: the blank last row becomes an insert, and any other row an update
	 * keyed on kat and kod.
	 */
	private void saveCodeData() {
		int z = mCodeTable.getSelectedRow();
		if (z == -1)
			return;
		int kat = getKatNo(mCodeKat.getSelectedIndex());
		if (kat == 0)
			return;
		String katStr = String.valueOf(kat);
		String kodStr = (String) mCodeTable.getValueAt(z, 0);
		if (kodStr == null || kodStr.length() == 0) {
			rasDB.message(getText(100));
			return;
		}
		String subkatStr = "";
		// In master mode, a subkat whose first two characters hold no digit is passed to
		// StatFunc.codeDB for its number; anything else keeps only its digits. Outside master
		// mode, the row is always saved under StatFunc.codeDB(null).
		if (App.isMaster()) {
			subkatStr = (String) mCodeTable.getValueAt(z, 2);
			if (subkatStr == null)
				subkatStr = "";
			if (subkatStr.length() > 0) {
				if (subkatStr.length() > 1
						&& rasDB.removeNonNumbers(subkatStr.substring(0, 2))
								.length() == 0)
					subkatStr = String.valueOf(StatFunc.codeDB(subkatStr));
				else
					subkatStr = rasDB.removeNonNumbers(subkatStr);
			}
		} // end is master
		else {
			subkatStr = String.valueOf(StatFunc.codeDB(null));
		}

		String txtStr = (String) mCodeTable.getValueAt(z, 1);
		if (txtStr == null || txtStr.length() == 0) {
			rasDB.message(getText(101));
			return;
		}

		String tStr = rasDB.removeNonNumbers(subkatStr);
		int w = tStr.length() > 0 ? Integer.parseInt(tStr) : 0;
		// Only master-mode rows with subkat 0 to 99 (blank counts as 0) get their text merged into
		// language chunks; other rows store the text as typed.
		if (App.isMaster())
			if (w >= 0 && w < 100) { // subkategori under 100 - detta ska
										// användas vid kompilering för att
										// bygga ihop strängen i rätt språk
				txtStr = compileText(txtStr, kat, kodStr);
			}

		String idxStr = (String) mCodeTable.getValueAt(z, 3);
		if (idxStr != null)
			idxStr = rasDB.removeNonNumbers(idxStr);
		// A blank idx is written as SQL null.
		if (idxStr == null || idxStr.length() == 0)
			idxStr = "null";

		// quotes doubled for the SQL string literals
		String kodSql = kodStr.replace("'", "''");
		String txtSql = txtStr.replace("'", "''");

		String s;
		// The local duplicate check catches codes already in the cache. The "if not exists" guard
		// also blocks a code that was added to the database since the last reload.
		if (z == ((DefaultTableModel) mCodeTable.getModel()).getRowCount() - 1) {
			if (doesThisCodeExist(kat, kodStr)) {
				rasDB.message(getText(102));
				mCodeTable.setValueAt("", z, 0);
				return;
			}
			s = " if not exists (select kod from PU.dbo.smart_koder where kat=";
			s += katStr + " and kod='" + kodSql + "') ";
			s += "insert into PU.dbo.smart_koder (kat,kod,ntext,subkat,idx) values (";
			s += katStr;
			s += ",'" + kodSql + "','" + txtSql + "',";
			s += subkatStr != null && subkatStr.length() != 0 ? subkatStr
					: "null";
			s += "," + idxStr + ")";
			s = App.sendDatabase(s);
			db.ERROR(s, true, " inserting code record");
		} else {
			s = "update PU.dbo.smart_koder set ntext='";
			// btext is cleared because getCodeData prefers it over ntext whenever it decodes to
			// text, which would hide the edited ntext.
			s += txtSql + "', btext=null, subkat=";
			s += subkatStr != null && subkatStr.length() != 0 ? subkatStr
					: "null";
			s += ",idx=" + idxStr;
			s += " where kat=" + katStr + " and kod='" + kodSql + "'";
			s = App.sendDatabase(s);
			db.ERROR(s, true, " updating code record");
		}
		// Reloading the whole cache and then the table makes both reflect what the database now
		// holds.
		getCodeData();
		getCodeKat();
	} // end saveCodeData

	/**
	 * True when kat already holds kodStr in the cache; scans forward from kat's first row until
	 * the block or the list ends.
	 */
	private boolean doesThisCodeExist(int kat, String kodStr) {
		int z;
		int tot = codeArray.size();
		z = firstIndexOfKat(kat);
		if (z == -1)
			return false;
		while (true) {
			CodeSystemItem item = codeArray.get(z);
			if (item.kat == kat && item.kod.equals(kodStr))
				return true;
			if (item.kat != kat)
				return false; // not same kat going downwards
			if (z >= tot - 1)
				return false; // last index
			z++;
		}
	} // end doesThisCodeExist

	/**
	 * Removes every row with this kat and kod, whatever its subkat.
	 */
	private void deleteCodeData() {
		int z = mCodeTable.getSelectedRow();
		if (z == -1)
			return;
		int kat = getKatNo(mCodeKat.getSelectedIndex());
		if (kat == 0)
			return;
		String katStr = String.valueOf(kat);
		String kodStr = (String) mCodeTable.getValueAt(z, 0);
		if (kodStr == null || kodStr.length() == 0) {
			rasDB.message("ERROR - no code value choosen");
			return;
		}

		String s = "delete from PU.dbo.smart_koder where kat=" + katStr;
		s += " and kod='" + kodStr.replace("'", "''") + "'";
		s = App.sendDatabase(s);
		db.ERROR(s, true, " deleting code record");
		getCodeData();
		getCodeKat();
	} // end deleteCodeData

	/**
	 * Reads yaswa_replace as "key:value" pairs separated by ';', so "ab12:cd34;ef56:gh78" gives
	 * two entries. Pieces without ':' are skipped, and on a database error the map stays empty.
	 */
	public static void makeYaswaReplaceHash() {
		yaswaReplace.clear();
		String s = "select yaswa_replace from PU.dbo.wtx_dbs where db='PU'";
		s = App.sendDatabase(s);
		if (db.gotERROR(s))
			return;
		String[] rows = s.split(";");
		int i;
		for (i = 0; i < rows.length; i++) {
			String codes = rows[i];
			int z = codes.indexOf(':');
			if (z != -1) {
				yaswaReplace.put(codes.substring(0, z), codes.substring(z + 1));
			}
		}
	}

	/**
	 * Loads on first use; because an empty map means not loaded, a failed or empty load is retried
	 * on every call.
	 */
	public static Hashtable<String, String> getYaswaReplaceHash() {
		if (yaswaReplace.size() == 0)
			makeYaswaReplaceHash();
		return yaswaReplace;
	}

	/**
	 * Returns "" when code is not four characters long and null when it has no entry, so callers
	 * can tell the two cases apart.
	 */
	public static String getYaswaReplace(String code) {
		if (yaswaReplace.size() == 0)
			makeYaswaReplaceHash();
		if (code.length() != 4)
			return "";
		if (!yaswaReplace.containsKey(code))
			return null;
		return yaswaReplace.get(code);
	} // getYaswaReplace

	/**
	 * Lays out the category and language combos, Save and Delete, the code table and the data-type
	 * labels at fixed pixel positions.
	 */
	public void makeGUI() {
		super.makeGUI();
		String s;
		int x = 20;
		int y = 30; // line 1
		mCodeKat = gui.makeJComboBox(x, y, 180, 18, App.mF9, false, true, this,
				this, null);
		mCodeKat.addItem("");
		// Labels 1 to 27, plus 31 and 40 below, give 29 categories in the same order as getKatNo.
		for (int i = 1; i < 28; i++)
			mCodeKat.addItem(getText(i));
		mCodeKat.addItem(getText(REMISS_ATGARD));
		mCodeKat.addItem(getText(SCANDIA_CODES));
		mCodeKat.setMaximumRowCount(50);
		x += 185;
		mLanguages = gui.makeJComboBox(x, y, 85, 18, App.mF9, false, true,
				this, this, null);
		StatFunc.fillLanguageMenu(mLanguages);

		s = App.localize(R_string.R.SAVE);
		x += 94;
		mCodeSave = gui.makeJButton(s, x, y, 120, 18, App.mF9, false, this,
				this, null);
		s = iSmartApp.getText(3, "");
		x += 120;
		mCodeDelete = gui.makeJButton(s, x, y, 120, 18, App.mF9, false, this,
				this, null);

		// kod is fixed except on the last row. Outside master mode, subkat is never editable, and
		// every row other than the last with subkat 0 to 99 (blank counts as 0) is read-only. Such
		// users can therefore only add rows and edit rows with subkat 100 or more.
		TableModel model = new DefaultTableModel(new String[] { "kod", "text",
				"subkat", "idx" }, 0) {
			private static final long serialVersionUID = -7251954581608747896L;

			public boolean isCellEditable(int row, int column) {
				String s = (String) mCodeTable.getValueAt(row, 2);
				if (s == null)
					s = "";
				s = db.removeNonNumbers(s);
				int subkat = s.length() == 0 ? 0 : Integer.parseInt(s);
				int t = getRowCount();
				boolean lastrow = (row == t - 1);
				if (!lastrow && column == 0)
					return false; // kod låses utom på sista raden
				if (!App.isMaster()) {
					if (column == 2)
						return false; // subkat låses
					if (!lastrow && subkat >= 0 && subkat < 100)
						return false; // låser subkat under 100 där kompileras
										// språk# texten
					// annars -> last row eller subkat >= 100 --> modifiera
				}
				return true;
			}
		}; // end tablemodel

		x = 20;
		y += 20;
		mCodeTable = rasDB.makeJTable(x, y, 520, 420, model, this, this, null);
		mCodeTable.setEnabled(true);
		mCodeTable.getTableHeader().setFont(App.mF10b);
		mCodeTable.getSelectionModel().setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		// Ends an open edit when focus leaves the table, for example when Save is clicked, so the
		// typed value is in the model before saveCodeData reads it.
		mCodeTable.putClientProperty("terminateEditOnFocusLost",
				Boolean.TRUE);

		freeCodes = new JComboBox<String>();
		freeCodes.setFont(App.mF9);
		freeCodes.setEditable(true);
		freeCodes.setMaximumRowCount(40);

		// Code cells are edited through the editable freeCodes combo, so a suggested code can be
		// picked or any code typed.
		cellEditor = new DefaultCellEditor(freeCodes);
		cellEditor.addCellEditorListener(new CellEditorListener() {
			public void editingCanceled(ChangeEvent e) {
			}

			// On the entry row, a code already used in mKat is rejected and the cell cleared; the
			// check runs against the cache, not the database.
			public void editingStopped(ChangeEvent e) {
				int z = mCodeTable.getSelectedRow();
				if (z != -1 && z == mCodeTable.getRowCount() - 1) {
					String s = (String) cellEditor.getCellEditorValue();
					if (s == null || s.length() == 0)
						return;
					if (doesThisCodeExist(mKat, s)) {
						rasDB.message(getText(102));
						mCodeTable.setValueAt("", z, 0);
						return;
					}
					mCodeTable.setValueAt(s, z, 0);
				}
			}
		});
		TableColumn tc = mCodeTable.getColumnModel().getColumn(0);
		tc.setCellEditor(cellEditor);
		tc.setMinWidth(90);
		tc = mCodeTable.getColumnModel().getColumn(1);
		tc.setMinWidth(125);

		mCodeTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					int z = mCodeTable.getSelectedRow();
					if (z == -1)
						return;
				}
			}
		}); // end Mouse Listener

		y += 420;
		s = getText(150); // datatyp
		mKatTypTxt = gui.makeJLabel(s, x, y, -1, 18, App.mF10b, true, this,
				null);
		// mKatTyp starts with the same label and is overwritten by getCodeKat.
		mKatTyp = gui.makeJLabel(getText(150), x += mKatTypTxt.getWidth() + 10,
				y, 200, 18, App.mF2, true, this, null);

		init = true;
	} // end makeGUI

	/**
	 * Returns UI strings by number, in Swedish only when the login language is "SWE" and otherwise
	 * in English. 1 to 27, 31 and 40 name categories, 100 to 102 are save messages, and 150 to 153
	 * build the data-type label; for example 152, 8 and 153 give "Text string with 8 characters".
	 * Unknown numbers give "".
	 */
	public static String getText(int z) {
		String lang = App.loginData.language;
		switch (z) {
		case 1:
			if (lang.equals("SWE"))
				return "Transplantationsenhet";
			return "Transplantation center";
		case 2:
			if (lang.equals("SWE"))
				return "Sjukhuskod";
			return "Hospital code";
		case 3:
			if (lang.equals("SWE"))
				return "Heml\u00e4n";
			return "County";
		case 4:
			if (lang.equals("SWE"))
				return "Njurenhet1";
			return "Follow-up unit1";
		case 5:
			if (lang.equals("SWE"))
				return "Njurenhet2";
			return "Follow-up unit2";
		case 6:
			if (lang.equals("SWE"))
				return "Diagnos";
			return "Diagnosis";
		case 7:
			if (lang.equals("SWE"))
				return "Malignitet";
			return "Malignancy";
		case 8:
			if (lang.equals("SWE"))
				return "D\u00f6dsorsak";
			return "Death cause";
		case 9:
			if (lang.equals("SWE"))
				return "DGF - orsak";
			return "DGF - cause";
		case 10:
			if (lang.equals("SWE"))
				return "Graftf\u00f6rlust - orsak";
			return "Graft loss - cause";
		case 11:
			if (lang.equals("SWE"))
				return "Donatorns d\u00f6dsorsak";
			return "Donor death cause";
		case 12:
			if (lang.equals("SWE"))
				return "Komplikation - graftrelaterad";
			return "Complication - graft related";
		case 13:
			if (lang.equals("SWE"))
				return "Komplikation - infektion";
			return "Complication - infection";
		case 14:
			if (lang.equals("SWE"))
				return "Komplikation - generell";
			return "Complication - general";
		case 15:
			if (lang.equals("SWE"))
				return "Kirurg";
			return "Surgeon";
		case 16:
			if (lang.equals("SWE"))
				return "Koordinator";
			return "Coordinator";
		case 17:
			if (lang.equals("SWE"))
				return "Laboratorier";
			return "Laboratories";
		case 18:
			if (lang.equals("SWE"))
				return "Perfusionsv\u00e4tska";
			return "Perfusion fluid";
		case 19:
			if (lang.equals("SWE"))
				return "L\u00e4kemedelsstudie";
			return "Medication study";
		case 20:
			if (lang.equals("SWE"))
				return "Arbete/aktivitet";
			return "Occupation/activity";
		case 21:
			if (lang.equals("SWE"))
				return "Donators relation";
			return "Donor relation";
		case 22:
			if (lang.equals("SWE"))
				return "Induktionsbehandling";
			return "Induction therapy";
		case 23:
			if (lang.equals("SWE"))
				return "Immunsupression";
			return "Immunosuppression";
		case 24:
			if (lang.equals("SWE"))
				return "Immunsupression, gammal";
			return "Immunosuppression, old";
		case 25:
			if (lang.equals("SWE"))
				return "Rejektionsbehandling";
			return "Rejection therapy";
		case 26:
			if (lang.equals("SWE"))
				return "SAE serious adverse event";
			return "SAE serious adverse event";
		case 27:
			if (lang.equals("SWE"))
				return "Orsak till hj\u00e4rnd\u00f6d";
			return "Cause of brain death";
		case 31:
			if (lang.equals("SWE"))
				return "Remiss \u00e5tg\u00e4rdskod";
			return "Remittance measure code";
		case 40:
			if (lang.equals("SWE"))
				return "Scandias YASWA koder";
			return "Scandia YASWA codes";
		case 100:
			if (lang.equals("SWE"))
				return "Ange ny kod";
			return "Type a code value";
		case 101:
			if (lang.equals("SWE"))
				return "Ange text f\u00f6r denna kod";
			return "Type a text for this code value";
		case 102:
			if (lang.equals("SWE"))
				return "Denna kod anv\u00e4nds redan";
			return "This code is already used";
		case 150:
			if (lang.equals("SWE"))
				return "Datatyp f\u00f6r kategorin:";
			return "Data type for category:";
		case 151:
			if (lang.equals("SWE"))
				return "Heltal";
			return "Integer";
		case 152:
			if (lang.equals("SWE"))
				return "Textstr\u00e4ng med ";
			return "Text string with ";
		case 153:
			if (lang.equals("SWE"))
				return " tecken";
			return " characters"; // 152 + (int) ... + 153
		} // end switch z
		return "";
	} // end get text

	public void itemStateChanged(ItemEvent e) {
		if (!init)
			return;
		// Only selection events pass, not deselections, so one change of either combo rebuilds the
		// table once.
		if (e.getStateChange() != ItemEvent.SELECTED)
			return;
		if (e.getSource() == mCodeKat || e.getSource() == mLanguages)
			getCodeKat();
	} // end itemStateChanged

	public void actionPerformed(ActionEvent e) {
		// The base panel handles the event first.
		super.actionPerformed(e);
		if (e.getSource() == mCodeSave)
			saveCodeData();
		else if (e.getSource() == mCodeDelete)
			deleteCodeData();
	} // end actionPerformed

	public void valueChanged(ListSelectionEvent e) {
		if (e.getSource() == mCodeTable.getSelectionModel()) {
			// Events while the selection is still adjusting are skipped, so button states are
			// computed once for the final row.
			if (e.getValueIsAdjusting())
				return;
			codeRowChoosen();
		}
	}

} // end class code
