/*
 * Edits one dated virus serology record of a parent Virus, reading its values from one row of a
 * rasDataDescriptor and writing changes back with SQL. The constructor finds the row whose date
 * matches the given date (or keeps -1 for a new record), builds the widgets with makeGUI and fills
 * them with showData. Results chosen in the two combo boxes go into the shared data table and are
 * redrawn by makeVirusList. saveData compares that table and the widgets against the stored row
 * through makeUpdateStr and sends insert/update statements, and deletePost removes the row; both
 * then refresh the parent and close through setClosed.
 */
package ismart.tx;

import ismart.app.App;
import ismart.tx.Virus.VIRUSMODE;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.LayoutManager;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;

import obdeRio.rasDataDescriptor;
import obdeRio.rasCBoxRenderer;

import obderio.Privileges.PRIVILEGES;
import obderio.Roles;
import obderio.Roles.ROLES;
import obderio.UI.Button;
import obderio.UI.ComboBox;
import obderio.UI.Label;
import obderio.UI.Panel;
import obderio.UI.ScrollPane;
import obderio.UI.Tidpunkt;
import obderio.UI.rSpringLayout;
import obderio.UI.rSpringLayout.SIDE;
import obderio.date;
import obderio.db;
import obderio.gui;
import obderio.interfaces.TidpunktListener;
import obderio.sql;

/**
 * Implements TidpunktListener so that both date fields report typed dates to onTidpunktTrigger,
 * which rejects dates already present in the descriptor.
 */
class nVirusDialog extends JDialog implements TidpunktListener
{
	private static final long serialVersionUID = -4235581479839478488L;

	/**
	 * Parent supplying the record id, mode, fonts, parent table name and the refresh callbacks
	 * used after saving or deleting.
	 */
	Virus 						par				= null;
	String 						vDate;
	/**
	 * Row index used by every findData call; -1 means the dialog edits a new record that has no
	 * row yet.
	 */
	int							curRow = -1;
	rasDataDescriptor 			ddesc = null;
	/**
	 * Maps each virus column name to its current, possibly edited, result code; filled in
	 * showData, edited by the mValue listener and compared with the stored row in makeUpdateStr.
	 */
	Hashtable<String, String>	data = new Hashtable<>();

	boolean						isVirolog;

	// Layout
	Container contentPane;
	Panel basePanel, kommPanel, vaccPanel;

	Tidpunkt mDate, mVaccDate;
	Label nIdStr, mAnv, mUid, mCc;
	ComboBox mVirusMenu, mValue;
	JCheckBox fullMenu, mLocked, mVaccBox;
	ScrollPane sc, sc_komm;
	JList<String> vLista;
	Button mSave, mDelete;
	JTextArea mKomm;

	public nVirusDialog(Virus virus, String dateStr, rasDataDescriptor descriptor)
	{
		par			= virus;
		// Only digits are kept so dates written with different separators compare equal to the
		// descriptor's dates.
		vDate		= db.removeNonNumbers(dateStr);
		ddesc		= descriptor;
		
		// If several rows share the date, the last match wins; with no match curRow stays -1.
		for (int i=0; i<ddesc.countRows(); i++)
		{
			if (vDate.equals(db.removeNonNumbers(ddesc.findData("date", i))))
				curRow = i;
		}

		// The widgets must exist before showData writes into them.
		makeGUI();
		showData(curRow);
		
		// Define the privilege according to mode
		PRIVILEGES priv = null;
		// Modes other than the three listed leave priv null.
		if (par.mode == VIRUSMODE.RECIPIENT)
			priv = PRIVILEGES.PRIV_NJURTX;
		else if (par.mode == VIRUSMODE.LDONOR)
			priv = PRIVILEGES.PRIV_LD;
		else if (par.mode == VIRUSMODE.DDONOR)
			priv = PRIVILEGES.PRIV_CD;
	}

	public void doShow()
	{
		setVisible(true);
		// Centering is repeated after the dialog becomes visible.
		gui.centerOnScreen(this);
	}
	public void showData(int row)
	{
		// The role is looked up again on each call, so the lock checkbox follows the current
		// roles.
		isVirolog = Roles.findRoles(ROLES.VIROLOG);
		
		// Set from a given row in a data descriptor
		curRow = row;
		String d = ddesc.findData("date", curRow);

		nIdStr.setText(par.mIdStr);

		mDate.showData(d);
		// The date is the key in the update and delete where clauses, so it can only be typed
		// while the row has no date, i.e. for a new record.
		mDate.mDag.setEditable(d.length() == 0);	// don't allow editing post-date

		// Get data
		data.clear();
		// One entry per VirusItem column is stored, so later lookups by column always find a key.
		for (int i=0; i<VirusItem.viruses.size(); i++)
		{
			String v = ddesc.findData(VirusItem.viruses.get(i).col, curRow);
			data.put(VirusItem.viruses.get(i).col, v);
		}
		makeVirusList();

		// Footer
		mAnv.setText(ddesc.findData("tstamp", curRow) + " " + ddesc.findData("anv", curRow));
		mCc.setText(ddesc.findData("cc", curRow));
		mUid.setText("#" + ddesc.findData("uid", curRow));

		// Save/delete buttons
		mSave.setEnabled(App.isMaster || Roles.findRoles(ROLES.KOORD));
		mDelete.setEnabled(App.isMaster || Roles.findRoles(ROLES.KOORD));

		// Komm
		kommPanel.setEnabled(true);
		mKomm.setEnabled(true);
		mKomm.setEditable(true);
		String ps = ddesc.findData("komm", curRow);
		// Reverses the masking applied to the comment in makeUpdateStr, so the text shows with its
		// tabs and line breaks.
		ps = db.restoreMacString(db.demaskTabReturn(ps));
		mKomm.setText(ps);

		// Locked/working copy
		mLocked.setSelected(ddesc.findData("locked", curRow).equals("J"));
		mLocked.setEnabled(isVirolog || App.isMaster);

		// Vaccinations (recipient only)
		ps = ddesc.findData("vaccVZV", curRow);
		// The length check keeps charAt from failing on an empty value.
		mVaccBox.setSelected((ps.length() > 0) && (ps.charAt(0) == 'J'));
		mVaccDate.doEnable(mVaccBox.isSelected());
		ps = ddesc.findData("vaccVZVdate", curRow);
		mVaccDate.showData(ps);
		
		// reset the viruses menu combo
		mVirusMenu.setSelectedIndex(0);
	}
	/**
	 * Rebuilds the list from data, showing only viruses with a non-empty value as a bold short
	 * name followed by the lower-cased text from Virus.updVirusText.
	 */
	void makeVirusList()
	{
		DefaultListModel<String> model = (DefaultListModel)vLista.getModel();
		model.removeAllElements();
		for (int i=0; i<VirusItem.viruses.size(); i++)
		{
			VirusItem item = VirusItem.viruses.get(i);
			String value = data.get(item.col);
			String virus = "";
			if (value.length() > 0)
			{
				virus = item.shortName;
				value = Virus.updVirusText(value);
				value = value.toLowerCase();
				model.addElement("<html><B>" + virus + ": </B>" + value + "&nbsp</html>");
			}
		}
	}

	/**
	 * A new record needs a valid date; if it has none, today's date is filled in and focus moves
	 * to the day field so the user can confirm it before saving again. An existing record with no
	 * changes returns silently.
	 */
	private void saveData()
	{
		// Check mandatory fields
		boolean isNew = curRow == -1;
		String dstr = mDate.getDate();
		// Format 1 of date.formatDate is reduced to digits, the same form hasVirusDate and the
		// constructor compare with.
		String ps = db.removeNonNumbers(date.formatDate(dstr, 1));	// Get db-format
		if (isNew && (date.dateToInt(ps) == date.RAS_NO_DATE))
		{
			mDate.showToday();
			mDate.focusDag();
			return;
		}

		// If data unchanged, return
		String s = makeUpdateStr();
		if (!isNew && (s.length() == 0))
			return;

		// Confirm save
		if (JOptionPane.showConfirmDialog(this, App.lang.get("virus_asksave"), "", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;

		// Saving
		String sndStr = "";
		// The insert creates the row with its id, date, cc=1, user and server time; the update
		// below then fills the changed columns of that same row, so the insert must come first in
		// the batch.
		if (isNew)
		{
			sndStr += "insert into PU.dbo.virusSerologi ";
			sndStr += "(id,date,cc,anv,tstamp)";
			sndStr += " values (" + par.curId;
			sndStr += ",'" + ps;
			sndStr += "',1,'";
			sndStr += App.getFullUser();
			sndStr += "',(select getdate()));";
		}
		// A new record with no entered values sends only the insert and the parent bump.
		if (s.length() > 0)
		{
			sndStr += "update PU.dbo.virusSerologi set ";
			sndStr += s;
			sndStr += ", anv='" + App.getFullUser();
			sndStr += "',tstamp=(select getdate()),cc=cc+1";
			sndStr += " where id=" + par.curId;
			sndStr += " and date='" + ps + "';";
		}
		// Bump the parent's change counter
		sndStr += "update " + par.parTable + " set cc=cc+1 where id=" + par.curId + ";";
		
		// On a database error the dialog stays open with the user's edits.
		sndStr = App.sendDatabase(sndStr);
		if (db.gotERROR(sndStr))
			return;
		par.par_ddesc.refreshChildData("PU.dbo.virusSerologi");
		par.parGetData();
		// Passing false closes without asking again, so saveData is not re-entered.
		setClosed(false);
	}
	/**
	 * Deletes the row keyed by the parent id and the date in the date field, after a confirmation,
	 * then refreshes the parent and closes.
	 */
	private void deletePost()
	{
		// Get date
		String dstr = mDate.getDate();
		String ps = db.removeNonNumbers(date.formatDate(dstr, 1));	// Get db-format

		// Confirm deletion
		if (JOptionPane.showConfirmDialog(this, App.lang.get("virus_askdelete"), "", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		String sndStr = "delete from PU.dbo.virusSerologi";
		sndStr += " where id=" + par.curId;
		sndStr += " and date='" + ps + "';";
		sndStr = App.sendDatabase(sndStr);
		if (db.gotERROR(sndStr))
			return;
		par.par_ddesc.refreshChildData("PU.dbo.virusSerologi");
		par.parGetData();
		setClosed(false);
	}
	/**
	 * Compares the digits-only form of the given date with every row, including the row being
	 * edited.
	 */
	private boolean hasVirusDate(String date) // Check if a virusdate already exists
	{
		date = db.removeNonNumbers(date);
		int no = ddesc.countRows();
		for (int i=0; i<no; i++)
		{
			String vD = ddesc.findData("date", i);
			vD = db.removeNonNumbers(vD);
			if (date.equals(vD))
				return true;
		}
		return false;
	}
	/**
	 * Each sql.updSQLstr_str call receives the accumulated string, a column, the stored value and
	 * the current value, and returns the extended string; for a new record the stored value is
	 * taken as empty.
	 */
	private String makeUpdateStr()
	// Make a list of changes made, an empty string means nothing has changed
	{
		String s = "";

		// Virus data
		for (int i=0; i<VirusItem.viruses.size(); i++)
		{
			// Get column variable
			String col = VirusItem.viruses.get(i).col;
			String newData = "";
			// A column missing from data is treated as empty.
			if (data.containsKey(col))
				newData = data.get(col);
			String oldData = ddesc.findData(col, curRow);
			s = sql.updSQLstr_str(s, col, curRow == -1 ? "" : oldData, newData);
		}

		// Vaccinations
		if (mVaccBox != null)	// just to be safe...
		{
			// "J" or empty, matching the charAt(0) == 'J' test in showData.
			String newData = mVaccBox.isSelected() ? "J" : "";
			s = sql.updSQLstr_str(s, "vaccVZV", curRow == -1 ? "" : ddesc.findData("vaccVZV", curRow), newData);
			newData = mVaccDate.getDate();
			s = sql.updSQLstr_str(s, "vaccVZVdate", curRow == -1 ? "" : ddesc.findData("vaccVZVdate", curRow), newData);
		}
		
		// Lockbox: default (empty) is unlocked
		String newData = mLocked.isSelected() ? "J" : "";
		s = sql.updSQLstr_str(s, "locked", curRow == -1 ? "" : ddesc.findData("locked", curRow), newData);

		// Comments
		newData = db.adjustMacString(db.maskTabReturn(mKomm.getText()));
		s = sql.updSQLstr_str(s, "komm", curRow == -1 ? "" : ddesc.findData("komm", curRow), newData);

		return s;
	}

	/**
	 * With ask true a save is attempted only when the date field holds a valid date; the dialog is
	 * disposed either way.
	 */
	public void setClosed(boolean ask)
	{
		String d = mDate.getDate();
		if (ask && (date.dateToInt(d) != date.RAS_NO_DATE))
			saveData();
		// The instanceof test is also false for a null parent.
		if (par instanceof Virus)
			par.virusDialog = null;
		dispose();
	}

	//####################################################################
	// GUI
	//####################################################################

	protected void makeGUI()
	{
		// Widgets are created first because every listener below refers to them.
		makeLayout();
		gui.centerOnScreen(this);

		// Action listeners
		addWindowListener(new WindowListener()
		{
			@Override
			public void windowClosing(WindowEvent e)
				{ setClosed(true); }
			@Override
			public void windowOpened(WindowEvent e) { }
			@Override
			public void windowClosed(WindowEvent e) { }
			@Override
			public void windowIconified(WindowEvent e) { }
			@Override
			public void windowDeiconified(WindowEvent e) { }
			@Override
			public void windowActivated(WindowEvent e) { }
			@Override
			public void windowDeactivated(WindowEvent e) { }
		});
		// Picking an entry past the placeholder enables the value box, and the value box is reset
		// to its blank first entry.
		mVirusMenu.addActionListener(e ->
			{
				int sel = mVirusMenu.getSelectedIndex();
				mValue.setEnabled(sel > 0);
				mValue.setSelectedIndex(0);
			});
		mValue.addActionListener(e ->
			{
				// Index 0 is the blank entry, so the reset from the virus menu listener changes
				// nothing.
				if (mValue.getSelectedIndex() == 0)
					return;
				String selVirus = (String) mVirusMenu.getSelectedItem();
				// The displayed short name is mapped back to its column; names without a short
				// name, such as HDV, come back empty and are used as they stand.
				String key = VirusItem.getColFromShortName(selVirus);
				if (key.length() > 0)
					selVirus = key;
				String selValue = (String) mValue.getSelectedItem();
				// Localized labels are turned into stored codes, e.g. choosing "pos" for a virus
				// stores "P" in data; the delete label stores an empty value, which drops the
				// virus from the list.
				if (selValue.equals(App.lang.get("neg").toLowerCase()))
					selValue = "N";
				else if (selValue.equals(App.lang.get("pos").toLowerCase()))
					selValue = "P";
				else if (selValue.equals(App.lang.get("borderline").toLowerCase()))
					selValue = "B";
				else if (selValue.equals(App.lang.get("delete").toLowerCase()))
					selValue = "";
				// replace, not put, is used, so a name that is not a known column leaves data
				// unchanged.
				if (data.containsKey(selVirus))
					data.replace(selVirus, selValue);
				makeVirusList();
			});
		fullMenu.addActionListener(e -> makeVirusMenu(fullMenu.isSelected()));
		mSave.addActionListener(e -> saveData());
		mDelete.addActionListener(e -> deletePost());
		// Unchecking clears the vaccination date so makeUpdateStr sees an empty vaccVZVdate.
		mVaccBox.addActionListener(e ->
			{
				boolean b = mVaccBox.isSelected();
				mVaccDate.doEnable(b);
				if (!b)
					mVaccDate.clearGUI();
				else
					mVaccDate.mDag.requestFocusInWindow();
			});
	}

	/**
	 * Called by both Tidpunkt fields; a valid date that already exists among the rows is reported,
	 * cleared and refocused. Always returns false.
	 */
	@Override
	public boolean onTidpunktTrigger(Tidpunkt tp, boolean valid)
	{
		if (valid)
		{
			if (hasVirusDate(tp.getDate()))
			{
				db.message(App.lang.get("virus_dupl"));
				tp.mDag.setText("");
				tp.mDag.requestFocusInWindow();
			}
		}
		return false;
	}
	/**
	 * Creates every widget on a SpringLayout base panel; resizeW then sets their positions and the
	 * window size.
	 */
	public void makeLayout()
	{
		setTitle(App.lang.get("virus"));
		contentPane = getContentPane();
		contentPane.setBackground(gui.ALICEBLUE);
		contentPane.setLayout(new BorderLayout());

		contentPane.add(basePanel = new Panel(true), BorderLayout.CENTER);
		basePanel.setLayout(new SpringLayout());
		basePanel.setBgImage(App.flikImage);

		basePanel.add(nIdStr = new Label("", gui.resizeFont(par.curFont, 2), true));
		nIdStr.setOpaque(true);
		nIdStr.setBackground(gui.ALICEBLUE);

		// Date selector
		basePanel.add(mDate = new Tidpunkt(App.lang.get("date") + ":", false, par.curFont, this, null));
		mDate.doEnable(true);
		mDate.setOpaque(false);

		basePanel.add(mVirusMenu = new ComboBox(par.curFont, true, false));
		mVirusMenu.setMaximumRowCount(40);
		mVirusMenu.setRenderer(new rasCBoxRenderer());
		makeVirusMenu(false);
		
		basePanel.add(mValue = new ComboBox(par.curFont, false, false));
		// The order matters to the mValue listener: blank (index 0), negative, positive,
		// borderline, "-", delete.
		mValue.addItem(" ");
		mValue.addItem(App.lang.get("neg").toLowerCase());
		mValue.addItem(App.lang.get("pos").toLowerCase());
		mValue.addItem(App.lang.get("borderline").toLowerCase());
		mValue.addItem("-");
		mValue.addItem(App.lang.get("delete").toLowerCase());
		mValue.setRenderer(new rasCBoxRenderer());
		
		// full menu selector
		basePanel.add(fullMenu = new JCheckBox(App.lang.get("virus_all")));
		fullMenu.setFont(par.curFont);
		fullMenu.setOpaque(false);
		
		// Tested viruses list
		vLista = new JList<>(new DefaultListModel<String>());
		vLista.setFont(par.curFont);
		vLista.setCellRenderer(new SelectedListCellRenderer());
		basePanel.add(sc = new ScrollPane(vLista));

		basePanel.add(mAnv = new Label("user", par.curFont, false));
		basePanel.add(mCc = new Label("cc", par.curFont, false));
		basePanel.add(mUid = new Label("uid", par.curFont, false));

		// Comments panel and text area 
		basePanel.add(kommPanel = new Panel(true));
		TitledBorder bord = BorderFactory.createTitledBorder(App.lang.get("comments"));
		bord.setTitleFont(par.curFont);
		kommPanel.setBorder(bord);
		kommPanel.setLayout(new BorderLayout());
		// The comment area starts disabled and is enabled by showData.
		kommPanel.setEnabled(false);
		// Define mKomm textarea
		mKomm = new JTextArea();
		mKomm.setFont(par.curFont);
		mKomm.setLineWrap(true);
		mKomm.setWrapStyleWord(true);
		kommPanel.add(sc_komm = new ScrollPane(mKomm, true), BorderLayout.CENTER);
		sc_komm.setPreferredSize(new Dimension(400, 110));
		mKomm.setEnabled(false);
		
		basePanel.add(mSave = new Button(App.lang.get("save"), par.curFont, false));
		basePanel.add(mDelete = new Button(App.lang.get("delete"), par.curFont, false));
		basePanel.add(mLocked = new JCheckBox(App.lang.get("virus_locked")));
		mLocked.setFont(par.curFont);
		mLocked.setBackground(gui.ALICEBLUE);
		
		// Vaccination panel; only visible for recipients
		basePanel.add(vaccPanel = new Panel(true));
		vaccPanel.setLayout(new FlowLayout(FlowLayout.LEADING));
		vaccPanel.add(mVaccBox = new JCheckBox(App.lang.get("virus_vaccVaricella")));
		mVaccBox.setOpaque(false);
		mVaccBox.setFont(getFont());
		vaccPanel.add(mVaccDate = new Tidpunkt("", false, par.curFont, this, null));
		mVaccDate.setOpaque(false);
		// The vaccination widgets are always created, so makeUpdateStr can read them, but are
		// shown only in recipient mode.
		vaccPanel.setVisible(par.mode == VIRUSMODE.RECIPIENT);
		
		resizeW();
	}
	
	/**
	 * Rebuilds the virus choices with a placeholder at index 0; the entries depend on the full
	 * flag and the mode. E.g. a living donor without full gets no HIVrna, HBpcr, HCVpcr,
	 * toxoplasmosis or covid entries, but does get Morbilli, a divider and lues.
	 */
	public void makeVirusMenu(boolean full)
	{
		mVirusMenu.removeAllItems();
		mVirusMenu.addItem("<välj virus>");
		
		// HIV & HTLV
		mVirusMenu.addItem(VirusItem.getShortNameFromCol("HIV"));
		if (full)
			mVirusMenu.addItem(VirusItem.getShortNameFromCol("HIVrna"));
		mVirusMenu.addItem(VirusItem.getShortNameFromCol("HTLV"));
		
		// Hepatit
		mVirusMenu.addItem(VirusItem.getShortNameFromCol("HBsAg"));
		mVirusMenu.addItem(VirusItem.getShortNameFromCol("antiHBc"));
		mVirusMenu.addItem(VirusItem.getShortNameFromCol("antiHBs"));
		if (full || (par.mode == VIRUSMODE.RECIPIENT))
			mVirusMenu.addItem(VirusItem.getShortNameFromCol("HBpcr"));
		mVirusMenu.addItem(VirusItem.getShortNameFromCol("HCV"));
		if (full || (par.mode == VIRUSMODE.RECIPIENT))
			mVirusMenu.addItem(VirusItem.getShortNameFromCol("HCVpcr"));
		mVirusMenu.addItem("HDV");	// No shortname
		mVirusMenu.addItem("-");
		
		// Herpesviruses
		mVirusMenu.addItem(VirusItem.getShortNameFromCol("CMV"));
		mVirusMenu.addItem(VirusItem.getShortNameFromCol("HSV"));
		mVirusMenu.addItem(VirusItem.getShortNameFromCol("EBV"));
		mVirusMenu.addItem(VirusItem.getShortNameFromCol("VZV"));
		
		if (full || (par.mode == VIRUSMODE.LDONOR))
			mVirusMenu.addItem("Morbilli");	// No shortname
		
		// Divider
		if (par.mode != VIRUSMODE.RECIPIENT)
			mVirusMenu.addItem("-");
		// Toxoplasmos
		if (full || par.mode == VIRUSMODE.DDONOR)
			mVirusMenu.addItem(VirusItem.getShortNameFromCol("toxoplasmos"));
		
		// Lues
		if (full || (par.mode != VIRUSMODE.RECIPIENT))
			mVirusMenu.addItem(VirusItem.getShortNameFromCol("lues"));
		
		// Covid-19
		if (full || (par.mode == VIRUSMODE.DDONOR))
		{
			mVirusMenu.addItem("-");
			mVirusMenu.addItem(VirusItem.getShortNameFromCol("covid19RNA"));
			mVirusMenu.addItem(VirusItem.getShortNameFromCol("anti_covid19"));
		}
	}

	/**
	 * Chains the SpringLayout constraints: the id label anchors the top left, the date, menus and
	 * buttons follow in a row below it, the list fills the right side between the delete button
	 * and the footer labels, and the vaccination and comment panels stack under the full-menu
	 * checkbox.
	 */
	public void resizeW()
	{
		// Lay-out of basePanel
		LayoutManager layout = basePanel.getLayout();
		if (layout instanceof SpringLayout)
		{
			SpringLayout lo = (SpringLayout) layout;
			rSpringLayout.setConstraints(lo, nIdStr, SIDE.LEFT, basePanel, SIDE.LEFT, 25,
					basePanel, SIDE.TOP, SIDE.TOP, 25);
			rSpringLayout.setConstraints(lo, mCc, SIDE.RIGHT, basePanel, SIDE.RIGHT, -6,
					basePanel, SIDE.BOTTOM, SIDE.BOTTOM, -8);
			rSpringLayout.setConstraints(lo, sc, SIDE.RIGHT, basePanel, SIDE.RIGHT, -8,
					nIdStr, SIDE.TOP, SIDE.TOP, 0);
			rSpringLayout.setConstraintsV(lo, sc, SIDE.BOTTOM, mCc, SIDE.TOP, -12);
			rSpringLayout.setConstraintsH(lo, sc, SIDE.LEFT, mDelete, SIDE.RIGHT, 12);
			rSpringLayout.setConstraints(lo, mDate, SIDE.LEFT, nIdStr, SIDE.LEFT, 4,
					nIdStr, SIDE.TOP, SIDE.BOTTOM, 10);
			rSpringLayout.setConstraints(lo, mVirusMenu, SIDE.LEFT, mDate, SIDE.RIGHT, 10,
					mDate, SIDE.TOP, SIDE.TOP, 0);
			rSpringLayout.setConstraints(lo, fullMenu, SIDE.LEFT, mVirusMenu, SIDE.LEFT, 0,
					mVirusMenu, SIDE.TOP, SIDE.BOTTOM, 0);
			rSpringLayout.setConstraints(lo, mValue, SIDE.LEFT, mVirusMenu, SIDE.RIGHT, 2,
					mVirusMenu, SIDE.TOP, SIDE.TOP, 0);
			rSpringLayout.setConstraints(lo, mAnv, SIDE.RIGHT, mCc, SIDE.LEFT, -15,
					mCc, SIDE.BOTTOM, SIDE.BOTTOM, 0);
			rSpringLayout.setConstraints(lo, mUid, SIDE.LEFT, basePanel, SIDE.LEFT, 2,
					basePanel, SIDE.BOTTOM, SIDE.BOTTOM, -2);
			rSpringLayout.setConstraints(lo, mSave, SIDE.LEFT, mValue, SIDE.RIGHT, 10,
					mValue, SIDE.TOP, SIDE.TOP, 0);
			rSpringLayout.setConstraints(lo, mDelete, SIDE.LEFT, mSave, SIDE.RIGHT, 2,
					mSave, SIDE.TOP, SIDE.TOP, 0);
			rSpringLayout.setConstraints(lo, vaccPanel, SIDE.LEFT, nIdStr, SIDE.LEFT, 0,
					fullMenu, SIDE.TOP, SIDE.BOTTOM, 10);
			rSpringLayout.setConstraints(lo, kommPanel, SIDE.LEFT, vaccPanel, SIDE.LEFT, 0,
					vaccPanel, SIDE.TOP, SIDE.BOTTOM, 10);
			rSpringLayout.setConstraints(lo, mLocked, SIDE.LEFT, kommPanel, SIDE.LEFT, 8,
					sc, SIDE.BOTTOM, SIDE.BOTTOM, -20);
		}
		// Final sizing
		pack();
		// The window is given a fixed base size of 780 by 410 after packing.
		setSize(new Dimension(780, 410));
	}
	/**
	 * Applies the font to all widgets and grows the window with the font size relative to 11.
	 */
	public void setFonts(Font f)
	{
		// Fonts and gui scaling
		nIdStr.setFont(gui.resizeFont(f, 2));
		mDate.setFonts(f);
		vLista.setFont(f);
		basePanel.setAllFonts(f);
		kommPanel.setAllFonts(f);
		vaccPanel.setAllFonts(f);
		// Final sizing
		int sz = f.getSize();
		// E.g. size 13 gives sz = 20 and w = 30, so 810 by 430; size 10 gives sz = -10 and w =
		// -15, so 765 by 400.
		sz = (sz - 11) * 10;
		int w = (int) (1.5 * sz);
		pack();
		setSize(new Dimension(780 + w, 410 + sz));
	}
}
