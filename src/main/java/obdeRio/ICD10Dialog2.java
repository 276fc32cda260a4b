/*
 * Lets the user browse ICD-10 codes through cascading chapter, group and code combo boxes, collect
 * chosen codes in an editable table and hand them back as "code text:" text. Code rows are queried
 * once into the static mICDcodes cache shared by every dialog, and each instance indexes that
 * cache by code in four hash tables. Selecting in one combo refills the next through
 * itemStateChanged, while the _init flag keeps refill-triggered events from cascading. The result
 * is read through getData, and a NatPrioPanel caller is also told whenever the text is rebuilt.
 */
package obdeRio;

import ismart.admin.CodeSystemPanel;
import ismart.app.App;
import ismart.base.iSmartApp;
import ismart.coord.NatPrioPanel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import obderio.ColumnDef;
import obderio.db;
import obderio.gui;
import obderio.interfaces.AppListener;
import obderio.lang;

public class ICD10Dialog2 extends JDialog implements ActionListener, ItemListener, ListSelectionListener {

	private static final long serialVersionUID = 3344273915148031798L;
	
	private Object caller;
	/**
	 * Loaded on first use and reused by every later dialog; rows hold the level ("1" to "4") in
	 * column 0, the code in column 1 and raw text in column 2, ordered by level then code.
	 */
	public static db mICDcodes = null;
	/**
	 * Records which text column the cache was loaded with, so instances that reuse the cache
	 * decode its text the same way.
	 */
	private static boolean oldLayout = false;

	private String textStr = "";
	/**
	 * _init is false while combos are built or refilled, which makes itemStateChanged ignore the
	 * events this causes; confirm turns true only through the OK button.
	 */
	boolean confirm = false, _init = false, sandbox, isold = false;
	private AppListener listener = null;
	
	/**
	 * Each table maps a code from column 1 to its row in mICDcodes for one level: chapter, group,
	 * code and detail.
	 */
	Hashtable<String,Integer> chapterHash = new Hashtable<>();
	Hashtable<String,Integer> groupHash = new Hashtable<>();
	Hashtable<String,Integer> codeHash = new Hashtable<>();
	Hashtable<String,Integer> detailHash = new Hashtable<>();
	
	private JLabel yaswaInfo;
	private JComboBox<String> mKat, mMellan,  mKod, mDetalj;
	private JTable mKodTable;
	private JButton mAdd, mRem, mOK, mClose;

	/**
	 * makeGUI must run before loading because init fills mKat; _init is set only after everything
	 * is filled so no cascade fires during construction, and setVisible comes last since it blocks
	 * here when modal.
	 */
	public ICD10Dialog2(String txt, Object c, boolean modal) {
		textStr = txt;
		caller = c;
		sandbox = caller == null;
		setModal(modal);
		makeGUI();
		setAlwaysOnTop(true);
		if (mICDcodes == null) getICD10codes();
		else init();
		
		// Runs only if mKat is still empty after loading, and unlike menu_fillChapters adds every
		// level-1 row even with empty text; if the query failed, mICDcodes stays null and nothing
		// is added.
		if (mICDcodes != null && mKat.getItemCount() == 0) for (int i = 0; i < mICDcodes.countRows(); i++) {
			if (mICDcodes.getField(i, 0).equals("1")) mKat.addItem(mICDcodes.getField(i,1) + " " + translateText(mICDcodes.getField(i,2)));
		}
		
		showText();
		
		_init = true;
		setVisible(true);
	}
	
	/**
	 * Same sequence as the other constructor, with the listener stored first because getICD10codes
	 * reads column definitions and runs its query through it.
	 */
	public ICD10Dialog2(String txt, Object c, boolean modal, AppListener listen) {
		listener = listen;
		textStr = txt;
		caller = c;
		sandbox = caller == null;
		setModal(modal);
		makeGUI();
		setAlwaysOnTop(true);
		if (mICDcodes == null) getICD10codes();
		else init();
		
		if (mICDcodes != null && mKat.getItemCount() == 0) for (int i = 0; i < mICDcodes.countRows(); i++) {
			if (mICDcodes.getField(i, 0).equals("1")) mKat.addItem(mICDcodes.getField(i,1) + " " + translateText(mICDcodes.getField(i,2)));
		}
		
		showText();
		
		_init = true;
		setVisible(true);
	}
	
	public void getICD10codes() {

		rasMessage me = new rasMessage("HÄMTAR ICD-10 KODERNA - VÄNTA...",300);
		
		// A column named "text" marks the old layout, whose text is read from that column and
		// decoded with restoreMacString; otherwise the column named by lang.convert("swe") is read
		// and decoded through convertBinaryToUTF8.
		ColumnDef[] defs = listener.getColumnDefs("PU.dbo.ICD10");
		for (int i = 0; i < defs.length; i++) {
			if (defs[i].colname.equals("text")) {isold = true; break;}
		}
		
		String s = "select kat,kod,### from PU.dbo.ICD10 order by kat,kod";
		if (isold) s = s.replace("###","text");
		else s = s.replace("###",lang.convert("swe"));
		s = listener.requestDatabase(s);
		
		// On a database error the wait message is removed, the error shown and the cache left
		// null, so a later dialog runs the query again.
		if (db.gotERROR(s)) {
			me.destroy();
			db.message(s);
			return;
		}
		
		mICDcodes = new db(s);
		oldLayout = isold;
		me.destroy();
		
		init();
	}
	
	void init() {
	
		// This instance may not have run the query itself, so isold is taken from the layout
		// recorded with the cache.
		isold = oldLayout;
		chapterHash.clear();
		groupHash.clear();
		codeHash.clear();
		detailHash.clear();
		for (int i = 0; i < mICDcodes.countRows(); i++) {
			String kat = mICDcodes.getField(i,0);
			if (kat.equals("1")) chapterHash.put(mICDcodes.getField(i,1), i);
			if (kat.equals("2")) groupHash.put(mICDcodes.getField(i,1), i);
			if (kat.equals("3")) codeHash.put(mICDcodes.getField(i,1), i);
			if (kat.equals("4")) detailHash.put(mICDcodes.getField(i,1), i);
		}
		
		menu_fillChapters();
	}
	
	String translateText(String s) {
		if (isold) {
			return db.restoreMacString(s);
		} else {
			return db.convertBinaryToUTF8(s);
		}
	}
	
	public String getData() {
		if (confirm) return textStr;
		else return "CLOSE";
	}
	
	private void showText() { // rows are separated by ":"
		if (textStr == null) return;
		String[] rows = textStr.split(":");
		
		for (int i = 0; i < rows.length; i++) {
			if (rows[i].length() == 0) continue;
			// Each row splits at its first space into code and text, and dots are removed from the
			// code, so "A00.1 Text" becomes the row ("A001", "Text").
			int z = rows[i].indexOf(' ');
			String code, text;
			if (z != -1) {
				code = rows[i].substring(0,z);
				text = rows[i].substring(z+1);
			} else {
				code = rows[i];
				text = "";
			}
			
			code = code.replace(".", "");
			Object[] datarad = new Object[] {code, text};
			((DefaultTableModel)mKodTable.getModel()).addRow(datarad);
		}
	}
	
	/**
	 * Rebuilds textStr as "code text:" per table row: the code is trimmed and cut to five
	 * characters, and ':' becomes '#' in the code and a space in the text so it cannot be read as
	 * a row separator. Row ("A001", "Text") gives "A001 Text:".
	 */
	private void makeReturnText() {
	
		textStr = "";
		for (int i = 0; i < mKodTable.getRowCount(); i++) {
			String s = ((String)mKodTable.getModel().getValueAt(i, 0)).trim();
			if (s.length() > 5) s = s.substring(0,5);
			s = s.replace(':', '#');
			textStr += s + ' ';
			s = ((String)mKodTable.getModel().getValueAt(i, 1)).trim();
			s = s.replace(':', ' ');
			textStr += s + ':';
		}
	
		if (caller instanceof NatPrioPanel) ((NatPrioPanel)caller).ICDdialogClosed(textStr);
		setVisible(false);
	}
	
	private void menu_fillChapters() {
	
		boolean savedinit = _init;
		// _init is cleared so the item events fired by removeAllItems and addItem do not start
		// menu_fillSecond; the saved value is restored afterwards.
		_init = false;	
		mKat.removeAllItems();
		for (int i = 0; i < mICDcodes.countRows(); i++) {
			// Stops at the first row that is not level 1, relying on the query's ordering by level
			// to put all chapters first; chapters whose text decodes to empty are skipped.
			if (!mICDcodes.getField(i,0).equals("1")) break;
			String text = translateText(mICDcodes.getField(i,2));
			if (text.length() > 0) mKat.addItem(mICDcodes.getField(i,1) + " " + text);
		}
	
		mKat.setSelectedIndex(0);
		
		_init = savedinit;
	
		menu_fillSecond(true);
	}
	
	private void menu_fillSecond(boolean startup) {
	
		// startup forces the refill during loading, when _init is still false.
		if (!startup && !_init) return;
		boolean savedinit = _init;
		_init = false;
		
		String s = (String)mKat.getSelectedItem();
		int z = s.indexOf(" ");
		// The chapter's code range is the text before the first space, e.g. "A00-B99" from
		// "A00-B99 text".
		String borders = s.substring(0, z);
	
		ArrayList<String> codes = new ArrayList<>();
		Enumeration<String> e = groupHash.keys();
		while (e.hasMoreElements()) {
			String test = e.nextElement();
			if (isRangeInRange(test, borders)) codes.add(test);
		}
	
		mMellan.removeAllItems();
	
		// Hashtable keys come in no fixed order, so the groups are sorted by code before being
		// listed.
		codes.sort(null);
		
		for (int i = 0; i < codes.size(); i++) {
			String kod = codes.get(i);
			String text = translateText(mICDcodes.getField(groupHash.get(kod),2));
			mMellan.addItem(kod + " " + text);
		}
	
		_init = savedinit;
	
		yaswaInfo.setText("");
		mMellan.setSelectedItem(0);
		menu_fillKod(startup);
	}
	
	private void menu_fillKod(boolean startup) {
	
		if (!startup && !_init) return;
		boolean savedinit = _init;
		_init = false;
		
		String s = (String)mMellan.getSelectedItem();
		int z = s.indexOf(" ");
		String gh = s.substring(0, z);
	
		// A group such as "A00-A09" names its first and last code; both are looked up as level-3
		// rows and every cache row between them is listed, which relies on the cache being ordered
		// by code.
		String[] borders = gh.split("-");
	
		int start, stop;
		start = codeHash.containsKey(borders[0]) ? codeHash.get(borders[0]) : -1;
		stop = codeHash.containsKey(borders[1]) ? codeHash.get(borders[1]) : -1;
	
		mKod.removeAllItems();
		mDetalj.removeAllItems();
		
		// If either end is not a known code, the code and detail combos stay empty and mAdd keeps
		// its previous state.
		if (start == -1 || stop == -1) {
			_init = savedinit;
			return;
		}
		
		for (int i = start; i <= stop; i++) {
			String kod = mICDcodes.getField(i,1);
			String text = translateText(mICDcodes.getField(codeHash.get(kod),2));
			mKod.addItem(kod + " " + text);
		}
		
		mKod.setSelectedItem(0);
		mAdd.setEnabled(true);
		
		_init = savedinit;
	
		yaswaInfo.setText("");
	}
	
	
	/**
	 * Both arguments must be "start-end" ranges; by string order the result is true when test
	 * starts no earlier and ends no later than tot, e.g. "A00-A09" within "A00-B99".
	 */
	private boolean isRangeInRange(String test, String tot) {
	
		String[] inner = test.split("-");
		String[] borders = tot.split("-");
	
		if (inner.length != 2 || borders.length != 2) return false;
	
		if (inner[0].compareTo(borders[0]) < 0) return false;
	
		if (inner[1].compareTo(borders[1]) <= 0) return true;
	
		return false;
	}
	
	private void checkYaswa() {
	
		// The detail selection takes precedence over the code selection, and only the code before
		// the first space is looked up.
		String code = (String)mDetalj.getSelectedItem();
		if (code == null) code = (String)mKod.getSelectedItem();
		if (code == null) return;
	
		int z = code.indexOf(' ');
		if (z != -1) code = code.substring(0, z);
		
		String replace = CodeSystemPanel.getYaswaReplace(code);
		
		// A null replacement clears the warning, an empty one reports the code as absent from
		// Yaswa, and any other value is shown as the substitute code.
		if (replace == null) {
			yaswaInfo.setText("");
		} else {
			String info = "";
			if (replace.length() == 0) {
				info = "Koden " + codeYaswaStyle(code) + " finns inte i Yaswa och kan inte sparas där";
			} else {
				info = "Koden " + codeYaswaStyle(code) + " ersätts i Yaswa med koden " + codeYaswaStyle(replace);
			}
			yaswaInfo.setText(info);
		}
	}
	
	/**
	 * Four-character codes get a dot after the third character, so "A001" becomes "A00.1"; codes
	 * of any other length are returned unchanged.
	 */
	public static String codeYaswaStyle(String code) {
		if (code.length() != 4) return code;
		return code.substring(0,3) + '.' + code.substring(3);
	}
	
	
	
	/**
	 * Returns the parts before and after the '-' up to the next space, e.g. {"A00", "A09"} for
	 * "A00-A09 text"; null gives two empty strings.
	 */
	private String[] getBorders(String s) {
		String[] retur = new String[] {"", ""};
		if (s == null) return retur;
		String s1 = "", s2 = "";
		
		int z = s.indexOf('-');
		if (z >= 0) s1 = s.substring(0,z);
		int z2 = s.indexOf(' ', z + 1);
		if (z2 >= 0) s2 = s.substring(z + 1 , z2);
		
		retur[0] = s1;
		retur[1] = s2;
		
		return retur;
	}
	
	private void addKodToTable() {
	
		String s = (String)mDetalj.getSelectedItem();
		if (s == null) s = (String)mKod.getSelectedItem();
		if (s == null) return;
		int z = s.indexOf(' ');
		if (z == -1) return;
		
		String kod = s.substring(0, z);
		
		// A code already present in column 0 of the table is not added twice.
		for (int i = 0; i < mKodTable.getRowCount(); i++) {
			if (mKodTable.getModel().getValueAt(i,0).equals(kod)) return;
		}
		
		Object[] datarad = new Object[] {kod, s.substring(z+1)};
		((DefaultTableModel)mKodTable.getModel()).addRow(datarad);
	}
	
	
	private void remKodToTable() {
	
		int z = mKodTable.getSelectedRow();
		((DefaultTableModel)mKodTable.getModel()).removeRow(z);
		// The selection is cleared and mRem disabled until valueChanged sees a new selection.
		mKodTable.getSelectionModel().clearSelection();
		mRem.setEnabled(false);
	}
	
	
	public void makeGUI() {
	
		setTitle(getText(1));
		// Absolute layout: the combo rows sit 20 pixels apart from y = 5, so the button row lands
		// at y = 85, the table panel at 105 and the OK row at 289, giving a window height of 354.
		setLayout(null);
		setResizable(false);
	
		int y = 5;
		mKat = gui.makeJComboBox(10, y, 590, 18, App.mF9, false, true, this, this, null);
		mKat.setMaximumRowCount(25);
		
	
		y += 20;
		mMellan = gui.makeJComboBox(10, y, 590, 18, App.mF9, false, true, this, this, null);
		mMellan.setMaximumRowCount(25);
		
		y += 20;
		mKod = gui.makeJComboBox(10, y, 590, 18, App.mF9, false, true, this, this, null);
		mKod.setMaximumRowCount(25);
	
		y += 20;
		mDetalj = gui.makeJComboBox(10, y, 590, 18, App.mF9, false, true, this, this, null);
		mDetalj.setMaximumRowCount(25);
	
		String text = getText(4);
		y += 20;
		mAdd = gui.makeJButton(text, 338, y, 180, 18, App.mF9, false, this, this, null);
		
		mRem = gui.makeJButton(getText(5), 520, y, 80, 18, App.mF9, false, this, this, null);
	
		
		// The warning label shares the button row, taking its left part.
		yaswaInfo = gui.makeJLabel("", 12, y, 300, 18, App.mF9, true, this, null);
		yaswaInfo.setForeground(Color.RED);
	
		Object [] colNames = {getText(2), getText(3)};
		TableModel model = new DefaultTableModel(colNames, 0) {
			private static final long serialVersionUID = -2414791282240170979L;
			// Every cell is editable, so codes and texts can be changed by hand before
			// makeReturnText reads them.
			@Override
			public boolean isCellEditable(int row, int column) { return true; }
		};
		mKodTable = new JTable(model);
		mKodTable.setDragEnabled(false);
		mKodTable.getTableHeader().setFont(App.mF10b);
		mKodTable.getTableHeader().setForeground(Color.white);
		mKodTable.getTableHeader().setBackground(Color.gray);
		mKodTable.getTableHeader().setReorderingAllowed(false);
		mKodTable.setFont(App.mF9);
		mKodTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mKodTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		mKodTable.getSelectionModel().addListSelectionListener(this);
		
		mKodTable.getColumnModel().getColumn(0).setPreferredWidth(70);
		mKodTable.getColumnModel().getColumn(1).setPreferredWidth(495);
		// Ends cell editing when the table loses focus, so a typed value reaches the model when a
		// button is pressed.
		mKodTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
	
		y += 20;
	
		gui.makeJPanel(10, y, 590, 180, null, this, 'B').add(new JScrollPane(mKodTable));
	
		int x = 10;
	
		String text2 = getText(6);
		y += 184;
		mOK = gui.makeJButton(text2, x, y, 148, 18, App.mF9, !sandbox, this, this, null);
	
		String text3 = iSmartApp.getText(8, "");
		x += 150;
		mClose = gui.makeJButton(text3, x, y, 98, 18, App.mF9, true, this, this, null);
	
		setSize(625, y + 65);
		gui.centerOnScreen(this);
	
		// Closing the window hands the table contents back to the caller
	
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent we) {
				textStr = "CLOSE";
				makeReturnText();
			}
		});
	}
	
	protected String getText(int z) {
		String langStr = App.loginData.language;
		// Language "SWE" gets Swedish text, any other language English; an unknown index gives an
		// empty string.
		switch (z) {
		case 1:
			if (langStr.equals("SWE")) return "ICD-10 koder";
			return "ICD-10 codes";
	
		case 2:
			if (langStr.equals("SWE")) return "Kod";
			return "Code";
	
		case 3:
			if (langStr.equals("SWE")) return "ICD-10 text";
			return "ICD-10 text";
	
		case 4:
			if (langStr.equals("SWE")) return "Lägg till i tabellen";
			return "Add to table";
	
		case 5:
			if (langStr.equals("SWE")) return "Ta bort";
			return "Remove";
			
		case 6:
			if (langStr.equals("SWE")) return "Lägg till som data";
			return "Add";
			
		default:
			return "";
		}
	}
	
	// LISTENERS
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == mOK) {
			// confirm is set before the text is rebuilt so that getData returns it; Close only
			// hides the dialog and leaves textStr as it was.
			confirm = true;
			makeReturnText();
			setVisible(false);
		} else if (e.getSource() == mClose) {
			setVisible(false);
		} else if (e.getSource() == mAdd) {
			addKodToTable();
		} else if (e.getSource() == mRem) {
			remKodToTable();
		}
	}
	
	@Override
	public void itemStateChanged(ItemEvent e) {
		// A selection change fires both a DESELECTED and a SELECTED event; only the latter is
		// handled, and none while _init is false.
		if (!_init || e.getStateChange() != ItemEvent.SELECTED) return;
		if (e.getSource() == mKat) menu_fillSecond(false);
		else if (e.getSource() == mMellan) menu_fillKod(false);
		else if (e.getSource() == mKod) checkYaswa();
		else if (e.getSource() == mDetalj) checkYaswa();
	}
	
	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Any row selection in the table enables the remove button.
		if (e.getSource() == mKodTable.getSelectionModel()) {
			mRem.setEnabled(true);
		}
	}

}
