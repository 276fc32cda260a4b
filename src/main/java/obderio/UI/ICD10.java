/*
 * A dialog for picking ICD-10 codes from four linked combo boxes (chapter, group, code, detail)
 * and collecting them in an editable two-column table that getData hands back as one
 * colon-separated string. The code rows are fetched through appListener.requestDatabase into the
 * static mICDcodes cache and indexed by category in four hashes that map a code to its row. Each
 * fill method repopulates the next box down the chain, so a chapter choice refills groups, codes
 * and details in turn. The init flag keeps combo action events from re-running the chain while a
 * box is being filled. The constructor builds the widgets, loads or reuses the codes, loads the
 * incoming text, then sets init and shows the dialog.
 */
package obderio.UI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SpringLayout;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import obderio.ColumnDef;
import obderio.R_string;
import obderio.db;
import obderio.gui;
import obderio.interfaces.AppListener;
import obderio.lang;

public class ICD10 extends JDialog 
	{
	private static final long serialVersionUID = -8158624948533647544L;

	private Object caller;

	private AppListener appListener = null;
	
	R_string language = null;
	
	/**
	 * Queried by getICD10Codes and passed to appListener.getColumnDefs in makeLayout to list the
	 * language columns.
	 */
	public static String tableName = "PU.dbo.ICD10";
	
	/**
	 * Static, so every ICD10 dialog reuses the rows of the first successful fetch until a language
	 * change refetches them; columns are kat, kod and the text in curLang.
	 */
	public static db mICDcodes = null;
	/**
	 * Static and shared by all dialogs; the ICD_LANGUAGE preference and the mLang selection both
	 * overwrite it, and it names the database column queried for text.
	 */
	public static String curLang = "swe"; //Default values
	private String textStr = "";
	
	/**
	 * Set only by the OK button; getData returns the built text when true, otherwise "CLOSE".
	 */
	boolean confirm = false;

	/**
	 * While false, action events from the combo boxes return without refilling; the fill methods
	 * switch it off while adding items and restore the saved value afterwards.
	 */
	boolean init = false;
	
	/**
	 * True when the dialog was opened without a caller; its negation is the third argument of the
	 * OK button.
	 */
	boolean sandbox;

	/**
	 * Each of the four hashes maps a code (column 1) to its row index in mICDcodes, for kat 1, 2,
	 * 3 and 4 respectively.
	 */
	Hashtable<String,Integer> chapterHash = new Hashtable<String,Integer>();
	Hashtable<String,Integer> groupHash = new Hashtable<String,Integer>();
	Hashtable<String,Integer> codeHash = new Hashtable<String,Integer>();
	Hashtable<String,Integer> detailHash = new Hashtable<String,Integer>();
	
	Container Wcontainer;
	Panel panelMenus;
	Panel panelBut;
	Panel panelTable;
	Panel panelExit;
	
	ComboBox mKat;
	ComboBox mMellan;
	ComboBox mKod;
	ComboBox mDetalj;
	ComboBox mLang;
	Label yaswaInfo;
	Button mAdd;
	Button mRemove;
	Button mOK;
	Button mClose;
	
	JTable mKodTable;
	
	/**
	 * txt uses the same "code text:" format that makeReturnText produces; language is fetched
	 * first because makeLayout reads labels from it.
	 */
	public ICD10(String txt, Object caller, boolean modal, AppListener listen)
		{
		appListener = listen;
		
		language = appListener.login_setLanguage(null);
		
		textStr = txt;
		this.caller = caller;
		sandbox = caller == null;
		
		String s = listen.getPreference(obderio.UI.PrefsDialog.token.ICD_LANGUAGE);
		if (s != null && s.length() > 0)
			curLang = s;
		

		setModal(modal);
		
		makeGUI();
		
		setAlwaysOnTop(true);

		// Only the first dialog, or one opened after failed fetches, queries the database; later
		// ones index the cached rows.
		if (mICDcodes == null)
			getICD10Codes();
		else
			init();

		showText();
		
		// Set only after showText so that filling the boxes and table during construction triggers
		// no listener cascade.
		init = true;

		// When modal this call blocks until OK, Close or the window close button disposes the
		// dialog.
		setVisible(true);
		}

	public void getICD10Codes()
		{
		// n is the row count divided by 1800, e.g. 9000 rows give 5, and stays 8 when the count
		// query fails; it is passed to Message.doMessage.
		int n = 8;
		String s = "select count(*) from " + tableName + " where " + curLang + " is not null";
		s = appListener.requestDatabase(s);
		if (!db.gotERROR(s))
			{
			s = db.removeNonNumbers(s);
			n = Integer.parseInt(s);
			n /= 1800;
			}
		
		String txt = language.get("wait") + "...";
		String txt2 = language.get("icdFetch") + "...";
		Message.doMessage(txt, txt2, n, gui.mF11);
		
		appListener.getColumnDefs(tableName);
		// Ordering by kat then kod puts all chapters first and keeps each category's codes
		// contiguous and sorted, which menu_fillChapters, menu_fillKod and menu_fillDetalj rely
		// on.
		s = "select kat,kod,### from " + tableName + " order by kat,kod";
		s = s.replace("###", lang.convert(curLang));
		System.out.println(s);
		s = appListener.requestDatabase(s);
		
		// On error the progress message is stopped and init is skipped, so mICDcodes and the boxes
		// keep whatever they held before.
		if (db.gotERROR(s))
			{
			Message.stop = true;
			db.message(s);
			return;
			}
		
		mICDcodes = new db(s);
		Message.stop = true;
			
		init();
		}
	
	/**
	 * Enabled here because init only runs once codes are loaded; a later row with the same code
	 * and kat overwrites the earlier index.
	 */
	void init()
		{
		mLang.setEnabled(true);
		
		chapterHash.clear();
		groupHash.clear();
		codeHash.clear();
		detailHash.clear();
		for (int i=0; i<mICDcodes.countRows(); i++)
			{
			String kat = mICDcodes.getField(i, 0);
			if (kat.equals("1"))
				chapterHash.put(mICDcodes.getField(i, 1), i);
			else if (kat.equals("2"))
				groupHash.put(mICDcodes.getField(i, 1), i);
			else if (kat.equals("3"))
				codeHash.put(mICDcodes.getField(i, 1), i);
			else if (kat.equals("4"))
				detailHash.put(mICDcodes.getField(i, 1), i);
			}
		
		menu_fillChapters();
		}
	
	String translateText(String s)
		{
		return db.convertBinaryToUTF8(s);
		}
	
	public String getData()
		{
		if (confirm)
			return textStr;
		else
			return "CLOSE";
		}
	
	/**
	 * Splits textStr on ':' into entries and each entry at its first space into code and text;
	 * empty entries are skipped. Example: "A15.0 Tuberculosis:J18:" gives rows ("A150",
	 * "Tuberculosis") and ("J18", "").
	 */
	private void showText()
		{
		if (textStr == null) return;
		
		String[] rows = textStr.split(":");
		for (int i=0; i<rows.length; i++)
			{
			if (rows[i].length() == 0) continue;

			String code;
			String text;
			int z = rows[i].indexOf(' ');
			if (z != -1)
				{
				code = rows[i].substring(0, z);
				text = rows[i].substring(z+1);
				}
			else
				{
				code = rows[i];
				text = "";
				}
			
			// Dots are dropped so loaded codes match the undotted form the combo boxes add, which
			// lets addKodToTable detect duplicates.
			code = code.replace(".", "");
			Object[] datarad = {code, text};			
			((DefaultTableModel)mKodTable.getModel()).addRow(datarad);
			}
		}
	
	/**
	 * Builds "code text:" for each table row; ':' is replaced in both columns (by '#' in the code,
	 * by a space in the text) so that showText can split the string again without breaking an
	 * entry.
	 */
	private void makeReturnText()
		{
		textStr = "";

		for (int i=0; i<mKodTable.getRowCount(); i++)
			{
			String s = (String)mKodTable.getModel().getValueAt(i, 0);
			s = s.trim();
			// Example: an edited code "A15.01" becomes "A15.0".
			if (s.length() > 5) s = s.substring(0, 5); //Not too long codes
			s = s.replace(':', '#');
			textStr += s + ' ';
			
			s = (String)mKodTable.getModel().getValueAt(i, 1);
			s = s.trim();
			s = s.replace(':', ' ');
			textStr += s + ':';
			}		
		setVisible(false);			
		}
	
	//*************************************** Menu ***************************************************************
	private void menu_fillChapters()
		{
		//Fill combobox chapters
		boolean savedinit = init;
		// Adding items fires action events; turning init off makes menu_fillSecond(false) return
		// at once instead of cascading on every item.
		init = false;
		mKat.removeAllItems();
		for (int i=0; i<mICDcodes.countRows(); i++)
			{
			// Chapters (kat 1) are the first rows by the query order, so the scan stops at the
			// first row of another category.
			if (!mICDcodes.getField(i, 0).equals("1")) break; //Not a Chapter
			 String text = translateText(mICDcodes.getField(i, 2));
			if (text.length() > 0) //Skip chapters without text
				mKat.addItem(mICDcodes.getField(i, 1) + " " + text);
			}
		
		// With no chapter the lower boxes are emptied and the cascade is not started, since it
		// reads the selected chapter.
		if (mKat.getItemCount() == 0)
			{
			mMellan.removeAllItems();
			mKod.removeAllItems();
			mDetalj.removeAllItems();
			init = savedinit;
			return;
			}
		
		mKat.setSelectedIndex(0);

		// init is restored before the forced fill so the chain sets it back correctly at each
		// level.
		init = savedinit;
		
		//Fill combobox groups
		menu_fillSecond(true);
		}
	
	/**
	 * b is true when called from code, forcing the refill; false from the mKat listener, which
	 * only acts after construction and outside other fills.
	 */
	private void menu_fillSecond(boolean b)
		{
		if (!b && !init) return;
		
		boolean savedinit = init;
		init = false;
		
		//Find the borders in current chapter
		String s = (String)mKat.getSelectedItem();
		// Items are built as "code text", so the chapter range such as "A00-B99" is everything
		// before the first space.
		int z = s.indexOf(" ");
		String borders = s.substring(0, z);
		
		//Get all groups within current chapter
		ArrayList<String> codes = new ArrayList<String>();
		Enumeration<String> e = groupHash.keys();
		while (e.hasMoreElements())
		    {
			String test = e.nextElement();	    	
			
			if (isRangeInRange(test, borders))
				{
				codes.add(test);
				}
	    	}
		
		//Set the new content in mMellan
		mMellan.removeAllItems();
		// Natural string order, e.g. "A00-A09" before "A15-A19"; groupHash's enumeration order is
		// unspecified.
		codes.sort(null);
		
		for (int i=0; i<codes.size(); i++)
			{
			String kod = codes.get(i);
			String text = translateText(mICDcodes.getField(groupHash.get(kod), 2));
			mMellan.addItem(kod + " " + text);
			}
		
		init = savedinit;
		
		yaswaInfo.setText("");
		mMellan.setSelectedItem(0);
		menu_fillKod(b);
		}

	/**
	 * The group label such as "A15-A19" gives the first and last code; all code rows between their
	 * indexes are listed, relying on the kat 3 rows being sorted.
	 */
	private void menu_fillKod(boolean b)
		{
		if (!b && !init) return;
		
		boolean savedinit = init;
		init = false;
		
		//Find the borders in current group
		String s = (String)mMellan.getSelectedItem();
		int z = s.indexOf(" ");
		String gh = s.substring(0, z);
		String[] borders = gh.split("-");
		
		int start = codeHash.containsKey(borders[0]) ? codeHash.get(borders[0]) : -1;
		int stop = codeHash.containsKey(borders[1]) ? codeHash.get(borders[1]) : -1;
		
		mKod.removeAllItems();
		mDetalj.removeAllItems();
		// If either end code has no kat 3 row, the code and detail boxes stay empty and the detail
		// fill is not reached.
		if (start == -1 || stop == -1) 
			{
			init = savedinit;
			return;
			}
		
		for (int i=start; i<=stop; i++)
			{
			String kod = mICDcodes.getField(i, 1);
			String text = translateText(mICDcodes.getField(codeHash.get(kod), 2));
			mKod.addItem(kod + " " + text);
			}

		mKod.setSelectedItem(0);
		mAdd.setEnabled(true);
		init = savedinit;		
		yaswaInfo.setText("");
		menu_fillDetalj(b);
		}
	
	/**
	 * Details are listed only if a row for the code plus "0" exists, e.g. "A150" for "A15"; the
	 * scan starts there and stops at the first row whose first three characters differ.
	 */
	private void menu_fillDetalj(boolean b)
		{
		if (!b && !init) return;
		
		boolean savedinit = init;
		init = false;

		//Any details to this code?
		String s = (String)mKod.getSelectedItem();
		int z = s.indexOf(" ");
		String kod = s.substring(0, z);
		
		//Get all detail codes within current code
		mDetalj.removeAllItems();
		// A code without details gets one empty item, which addKodToTable and checkYaswa treat as
		// "use the code box instead".
		if (detailHash.containsKey(kod + "0"))
			{
			int start = detailHash.get(kod + "0");
			for (int i=start; i<mICDcodes.countRows(); i++)
				{
				String ps = mICDcodes.getField(i, 1);
				if (!ps.substring(0, 3).equals(kod)) break; //Not same code

				String text = translateText(mICDcodes.getField(i, 2));
				if (text.length() > 0)
					mDetalj.addItem(ps + " " + text);
				}
			}
		else
			mDetalj.addItem("");
		
		mDetalj.setSelectedItem(0);
		mAdd.setEnabled(true);
		init = savedinit;
		checkYaswa();
		}	
	
	//Returns true if inner resides inside outer
	private boolean isRangeInRange(String test, String tot)
		{
		// Both strings must be "start-end"; inner start must not precede outer start and inner end
		// must not exceed outer end, by string comparison. Example: "A15-A19" within "A00-B99" is
		// true; a key without a hyphen is false.
		String[] inner = test.split("-");
		String[] borders = tot.split("-");
		
		if (inner.length == 2 && borders.length == 2)
			{
			if (inner[0].compareTo(borders[0]) < 0) return false;
			if (inner[1].compareTo(borders[1]) <= 0) return true;
			}
		return false;
		}
	
	/**
	 * Uses the detail code when one is selected, else the code; the code before the first space
	 * goes to appListener.getYaswaReplace.
	 */
	private void checkYaswa()
		{
		String code = (String)mDetalj.getSelectedItem();
		if (code == null || code.length() == 0)
			code = (String)mKod.getSelectedItem();
		
		if (code == null) return;
		
		int z = code.indexOf(' ');
		if (z != -1)
			code = code.substring(0, z);
		String replace =  appListener.getYaswaReplace(code);
		// null clears the label; an empty string fills #1 of the "icdNoYaswa" text; any other
		// value fills #1 and #2 of "icdReplaceYaswa".
		if (replace == null)
			yaswaInfo.setText("");
		else
			{
			String info;
			if (replace.length() == 0)
				{
				info = language.get("icdNoYaswa");
				info = info.replace("#1", codeYaswaStyle(code));
				}
			else
				{
				info = language.get("icdReplaceYaswa");
				info = info.replace("#1", codeYaswaStyle(code)).replace("#2", codeYaswaStyle(replace));
				}
			yaswaInfo.setText(info);
			}
		}
	
	public static String codeYaswaStyle(String code)
		{
		// Only four-character codes get a dot after the third character, e.g. "A150" becomes
		// "A15.0"; "J18" is returned as is.
		if (code.length() != 4) return code;
		
		return code.substring(0, 3) + '.' + code.substring(3);
		}
	
	/**
	 * Takes the detail item if non-empty, else the code item; the part before the first space
	 * becomes the code and the rest the text.
	 */
	private void addKodToTable()
		{
		String s = (String)mDetalj.getSelectedItem();
		if (s == null || s.length() == 0)
			{
			s = (String)mKod.getSelectedItem();
			if (s == null || s.length() == 0) return;
			}
		
		int z = s.indexOf(' ');
		if (z == -1) return;
		String kod = s.substring(0, z);
			
		// Codes already in the table are not added again, compared with column 0 as stored.
		for (int i=0; i<mKodTable.getRowCount(); i++)
			{
			if (mKodTable.getModel().getValueAt(i, 0).equals(kod))
				return; //Not adding same thing twice
			}
		
		Object[] datarad = {kod, s.substring(z+1)};			
		((DefaultTableModel)mKodTable.getModel()).addRow(datarad);
		}

	private void remKodToTable()
		{
		int z = mKodTable.getSelectedRow();
		((DefaultTableModel)mKodTable.getModel()).removeRow(z);
		// Clearing the selection fires the selection listener, which re-enables mRemove, so
		// disabling it must come after.
		mKodTable.getSelectionModel().clearSelection();
		mRemove.setEnabled(false);
		}
	
	//*************************************** Make GUI ***********************************************************
	public void makeGUI()
		{
		// The layout is built before any listener is attached, so selecting curLang in mLang
		// during makeLayout does not trigger a refetch.
		makeLayout();
		addWindowListener(
                new WindowAdapter()
                    {
                    @Override
                    public void windowClosing(WindowEvent we)
                    	{
                    	textStr = "CLOSE";
        				makeReturnText();
                        dispose();                        
                    	}
                    }
                );
		
		mLang.addItemListener(
				new ItemListener()
					{
					@Override
					public void itemStateChanged(ItemEvent e)
						{
						// Only the SELECTED half of a selection change refetches, so each switch
						// loads the codes once for the new column.
						if (e.getStateChange() == ItemEvent.SELECTED)
							{
							curLang = (String)mLang.getSelectedItem();
							getICD10Codes();
							}
						}
					});
        
		mKat.addActionListener(e -> menu_fillSecond(false));
		mMellan.addActionListener(e -> menu_fillKod(false));
		mKod.addActionListener(e -> menu_fillDetalj(false));
		mDetalj.addActionListener(e -> checkYaswa());
		// Any selection change enables removal; remKodToTable disables it again after clearing.
		mKodTable.getSelectionModel().addListSelectionListener(e -> mRemove.setEnabled(true));
		mAdd.addActionListener(e -> addKodToTable());
		mRemove.addActionListener(e -> remKodToTable());
		// OK sets confirm so getData returns the table text; Close and the window button leave it
		// false, so getData answers "CLOSE".
		mOK.addActionListener(e -> {confirm = true; makeReturnText(); dispose();});
		mClose.addActionListener(e -> {textStr = "CLOSE"; makeReturnText(); dispose();});
		}

	private void makeLayout()
		{
		setTitle(language.get("icdCodes"));
		Wcontainer = getContentPane();
		Wcontainer.setPreferredSize(new Dimension(630, 450));
		Wcontainer.setLayout( new SpringLayout() );

		add(mLang = new ComboBox(gui.mF10, true, false));
		ColumnDef[] defs = appListener.getColumnDefs("PU.dbo.ICD10");
		for (int i=0; i<defs.length; i++)
			{
			String ps = defs[i].colname;
			// Every column other than uid, kat, kod and text is offered as a language choice.
			if (!ps.equals("uid") && !ps.equals("kat") && !ps.equals("kod") && !ps.equals("text"))
				mLang.addItem(ps);
			mLang.setSelectedItem(curLang);
			}
		
		panelMenus = new Panel();
		panelMenus.setLayout(new GridBagLayout());
		GridbagConstraints c = new GridbagConstraints();
		c.anchor(GridBagConstraints.LINE_START).fill(GridBagConstraints.HORIZONTAL);
		c.weightx = .1;
		c.insets(new Insets(1,0,1,0));
		
		panelMenus.add(mKat = new ComboBox(gui.mF10, true, false), c.position(0,0));
		mKat.setMaximumRowCount(25);
		
		panelMenus.add(mMellan = new ComboBox(gui.mF10, true, false), c.position(0,1));
		mMellan.setMaximumRowCount(25);
		
		panelMenus.add(mKod = new ComboBox(gui.mF10, true, false), c.position(0,2));
		mKod.setMaximumRowCount(25);
		
		panelMenus.add(mDetalj = new ComboBox(gui.mF10, true, false), c.position(0,3));
		mDetalj.setMaximumRowCount(25);
		
		add(panelMenus);
		
		yaswaInfo = new Label("Place holder", gui.mF11, true);
		yaswaInfo.setForeground(Color.RED);
		add(yaswaInfo);
		
		panelBut = new Panel();
		panelBut.setLayout(new FlowLayout());
		panelBut.add(mAdd = new Button(language.get("icdAddTable"), gui.mF10, true));
		panelBut.add(mRemove = new Button(language.get("remove"), gui.mF10, false));
		add(panelBut);
		
		Object[] colNames = {language.get("code"),language.get("icdText")};
		// All cells are editable, so users can change codes and texts before makeReturnText reads
		// them back as strings.
		TableModel model = new DefaultTableModel(colNames, 0) 
			{
			private static final long serialVersionUID = -2414791282240170979L;
			@Override
			public boolean isCellEditable(int row, int column) { return true;	}
			};
		mKodTable = new JTable(model);
		mKodTable.setDragEnabled(false);
		mKodTable.getTableHeader().setFont(gui.mF11b);
		mKodTable.getTableHeader().setForeground(Color.white);
		mKodTable.getTableHeader().setBackground(Color.gray);
		mKodTable.getTableHeader().setReorderingAllowed(false);
		mKodTable.setFont(gui.mF10); 
		mKodTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mKodTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		mKodTable.getColumnModel().getColumn(0).setPreferredWidth(70);
		mKodTable.getColumnModel().getColumn(1).setPreferredWidth(495);
		// Ends an active cell edit when focus leaves the table, so clicking OK commits typed text
		// before makeReturnText reads the model.
		mKodTable.putClientProperty( "terminateEditOnFocusLost", Boolean.TRUE );

		panelTable = new Panel();
		panelTable.setLayout(new BorderLayout());
		panelTable.add(new ScrollPane(mKodTable), BorderLayout.CENTER);
		add(panelTable);
		
		panelExit = new Panel();
		panelExit.setLayout(new FlowLayout());
		panelExit.add(mOK = new Button(language.get("icdAddData"), gui.mF10, !sandbox));
		panelExit.add(mClose = new Button(language.get("close"), gui.mF10, true));
		add(panelExit);

        resizeW();
		}

	/**
	 * mLang sits top right, the combo panel 35 pixels below the top, the table stretches down to
	 * 50 pixels above the bottom edge, and the exit buttons sit 10 pixels above it.
	 */
	private void resizeW()
		{
		LayoutManager c = Wcontainer.getLayout();
		if (c instanceof SpringLayout) 
			{
			SpringLayout lo = (SpringLayout) c;
			
			rSpringLayout.setConstraints(lo, mLang, rSpringLayout.SIDE.RIGHT, Wcontainer, rSpringLayout.SIDE.RIGHT, -6, Wcontainer, rSpringLayout.SIDE.TOP, rSpringLayout.SIDE.TOP, 4);
			rSpringLayout.setConstraints(lo, panelMenus, rSpringLayout.SIDE.LEFT, Wcontainer, rSpringLayout.SIDE.LEFT, 10, Wcontainer, rSpringLayout.SIDE.TOP, rSpringLayout.SIDE.TOP, 35);
			rSpringLayout.setConstraintsH(lo, panelMenus, rSpringLayout.SIDE.RIGHT, Wcontainer, rSpringLayout.SIDE.RIGHT, -10);

			rSpringLayout.setConstraints(lo, yaswaInfo, rSpringLayout.SIDE.LEFT, panelMenus, rSpringLayout.SIDE.LEFT, 0, panelMenus, rSpringLayout.SIDE.TOP, rSpringLayout.SIDE.BOTTOM, 4);
			rSpringLayout.setConstraints(lo, panelBut, rSpringLayout.SIDE.RIGHT, panelMenus, rSpringLayout.SIDE.RIGHT, 4, panelMenus, rSpringLayout.SIDE.TOP, rSpringLayout.SIDE.BOTTOM, 0);
			rSpringLayout.setConstraints(lo, panelTable, rSpringLayout.SIDE.LEFT, panelMenus, rSpringLayout.SIDE.LEFT, 0, panelBut, rSpringLayout.SIDE.TOP, rSpringLayout.SIDE.BOTTOM, 3);
			rSpringLayout.setConstraintsH(lo, panelTable, rSpringLayout.SIDE.RIGHT, Wcontainer, rSpringLayout.SIDE.RIGHT, -10);
			rSpringLayout.setConstraintsV(lo, panelTable, rSpringLayout.SIDE.BOTTOM, Wcontainer, rSpringLayout.SIDE.BOTTOM, -50);
			rSpringLayout.setConstraints(lo, panelExit, rSpringLayout.SIDE.LEFT, panelMenus, rSpringLayout.SIDE.LEFT, 0, Wcontainer, rSpringLayout.SIDE.BOTTOM, rSpringLayout.SIDE.BOTTOM, -10); 
			}

		// The dialog is sized from the 630 by 450 preferred size set in makeLayout, then centered.
		setSize(getContentPane().getPreferredSize());
		gui.centerOnScreen(this);
		}	
	}
