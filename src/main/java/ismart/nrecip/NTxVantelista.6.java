package ismart.nrecip;

import com.itextpdf.text.Font;
import ismart.app.App;
import ismart.app.Menus;
import ismart.base.iSmartApp;
import ismart.tx.nHLA;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import obdeRio.rasDataDescriptor;
import obdeRio.rasPanel;
import obdeRio.rasScrollPane;
import obderio.Roles;
import obderio.db;
import obderio.gui;

@SuppressWarnings("serial")
public class NTxVantelista extends rasPanel implements ListSelectionListener, KeyListener, TableModelListener, ChangeListener, ItemListener, ActionListener {

	App mApp = App.mApp;
	public rasDataDescriptor mDataDesc = null;

	/**
	 * Set by the stop button; the handler never clears it again.
	 */
	boolean stopTplistRead;
	/**
	 * Only read while makeGUI builds the menu, so it must be set before makeGUI runs to disable
	 * the menu item.
	 */
	boolean disableFortur = false;
	/**
	 * Id of the row last shown. The HLA and open-recipient buttons use this value, not the table's
	 * current selection.
	 */
	String lastSelId = "";

	/**
	 * The menu and its items are static, so each call to makeGUI replaces the ones any other
	 * instance refers to.
	 */
	public static JMenu flikMenu;
	public static JMenuItem fItemAll;
	public static JMenuItem fItemTfAv;
	public static JMenuItem fItemLtAv;
	public static JMenuItem fItemDCD;
	public static JMenuItem fItemHCV;

	public static JMenuItem fItemFortur;
	public static JMenuItem fItemPankr;
	public static JMenuItem fItemOtx;
	public static JMenuItem fItemMM;
	public static JMenuItem fItemSNx;

	public static JMenuItem fItemNoHome;
	public static JMenuItem fItemCheck;
	public static JMenuItem fItemRegCh;
	public static JMenuItem fItemRemoved;

	public static JMenuItem fItemExcel;
	public static JMenuItem fItemPdf;
	public static JMenuItem fItemPrint;

	private JPanel mSelKritPanel;
	private JPanel mSearchKritPanel;
	private JPanel mPatientPanel;
	private JPanel mDonorPanel;
	private JPanel mRecipientPanel;

	private JLabel curVlTxt;
	private JLabel partVlTxt;

	private JLabel selBlgrTxt;
	private JLabel selEnhTxt;

	private JLabel mPnrTxt;
	private JLabel mNameTxt;
	private JLabel mScnrTxt;
	private JLabel mPankrValTxt;
	private JLabel changeVlTxt;

	private JLabel donIdTxt;
	private JLabel donScnrTxt;
	private JLabel donHLAtxt1;
	private JLabel donHLAtxt2;
	private JLabel donAgeTxt;
	private JLabel donRecTxt;
	private JLabel donXtestTxt;
	private JLabel donXtest1Txt;
	private JLabel donXtest2Txt;
	private JLabel donXtestUserstamp;
	private JLabel donValjTxt;
	private JLabel donRecName;
	private JLabel donKDRItxt;
	private JLabel donBlgrTxt;
	private JLabel mMMProgTxt;
	private JLabel mHemvistTxt;
	
	JTable mVlTable;
	VLcheckBoxColumn col_1_renderer;

	private JTextField mNo;
	private JTextField mPnr;
	private JTextField mName;
	private JTextField mScnr;

	private JTextField donId;
	private JTextField donScnr;
	private JTextField donAge;
	private JTextField donRec;
	private JTextField donXtestTtiter;
	private JTextField donXtestBtiter;
	private JTextField donKDRI;
	private JTextField donBlgr;

	private JTextArea mVlText;
	private JTextArea mNotText;

	private JCheckBox selAv;
	private JCheckBox mFtur;
	private JCheckBox accHCV;
	private JCheckBox aktAB;
	private JCheckBox mSNx;
	private JCheckBox ciDSA;
	private JCheckBox visaKvitto;

	private JComboBox<String> selBlgr;
	private JComboBox<String> selEnh;
	private JComboBox<String> mPankrVal;
	private JComboBox<String> changeVl;
	private JComboBox<String> donXtestT;
	private JComboBox<String> donXtestB;
	private JComboBox<String> donPrio;
	private JComboBox<String> mMMProg;
	private JComboBox<String> mHemvist;

	private JButton mClearKrit;
	private JButton mDSA;
	private JButton mOpenRecip;
	JButton readVL;
	JButton stopReadVL;
	private JButton addKommVl;
	private JButton saveDonXtest;
	private JButton makeUrval;
	private JButton searchOld;
	private JButton mDCD;
	private JButton mHLA;

	private JProgressBar mProbar;
	public boolean isInit = false;

	Map<String, String> hemvist;

	public nHLA mHLAd = null;
	
	@Override
	public void makeGUI() {
		super.makeGUI();
		flikMenu = new JMenu(getText(1));
		flikMenu.setFont(App.mF9);

		fItemAll = Menus.makeMenuItem(getText(60), true, flikMenu, null);
		fItemAll.addActionListener((e) -> menuItemSelected(1));
		fItemTfAv = Menus.makeMenuItem(getText(62), true, flikMenu, null);
		fItemTfAv.addActionListener((e) -> menuItemSelected(2));
		fItemLtAv = Menus.makeMenuItem(getText(64), true, flikMenu, null);
		fItemLtAv.addActionListener((e) -> menuItemSelected(3));
		fItemDCD = Menus.makeMenuItem(getText(18), true, flikMenu, null);
		fItemDCD.addActionListener((e) -> menuItemSelected(11));
		fItemHCV = Menus.makeMenuItem(getText(63), true, flikMenu, null);
		fItemHCV.addActionListener((e) -> menuItemSelected(7));
		flikMenu.addSeparator();
		fItemFortur = Menus.makeMenuItem(getText(66), true, flikMenu, null);
		fItemFortur.addActionListener((e) -> menuItemSelected(5));
		if (disableFortur) {
			fItemFortur.setEnabled(false);
		}
		fItemPankr = Menus.makeMenuItem(getText(67), true, flikMenu, null);
		fItemPankr.addActionListener((e) -> menuItemSelected(8));
		fItemOtx = Menus.makeMenuItem(getText(68), true, flikMenu, null);
		fItemOtx.addActionListener((e) -> menuItemSelected(9));
		fItemMM = Menus.makeMenuItem(getText(115), true, flikMenu, null);
		fItemMM.addActionListener((e) -> menuItemSelected(12));
		fItemSNx = Menus.makeMenuItem(getText(94), true, flikMenu, null);
		fItemSNx.addActionListener((e) -> menuItemSelected(13));

		flikMenu.addSeparator();
		fItemNoHome = Menus.makeMenuItem(getText(73), true, flikMenu, null);
		fItemNoHome.addActionListener((e) -> menuItemSelected(14));
		fItemCheck = Menus.makeMenuItem(getText(70), true, flikMenu, null);
		fItemCheck.addActionListener((e) -> menuItemSelected(4));
		fItemRegCh = Menus.makeMenuItem(getText(71), true, flikMenu, null);
		fItemRegCh.addActionListener((e) -> menuItemSelected(10));
		fItemRemoved = Menus.makeMenuItem(getText(72), true, flikMenu, null);
		fItemRemoved.addActionListener((e) -> menuItemSelected(6));
		
		flikMenu.addSeparator();
		fItemExcel = Menus.makeMenuItem(getText(76), true, flikMenu, null);
		fItemExcel.addActionListener((e) -> exportTextFile());
		fItemPdf = Menus.makeMenuItem(getText(78), true, flikMenu, null);
		fItemPdf.addActionListener((e) -> listToPdf());
		fItemPrint = Menus.makeMenuItem(getText(75), true, flikMenu, null);
		fItemPrint.addActionListener((e) -> printList());

		java.awt.Font f9 = App.mF9;
		java.awt.Font f10 = App.mF10;

		// Binds the descriptor to the two tables, keyed on uid in the first and id in tplist.
		mDataDesc = new rasDataDescriptor(new String[] { "PU.dbo.unique_id", "tplist" }, false);
		mDataDesc.setOnColHash("PU.dbo.unique_id", "uid", false);
		mDataDesc.setOnColHash("tplist", "id", true);
		mDataDesc.setAutocorrect_all(true);
		
		// Övre panel
		curVlTxt = gui.makeJLabel("", 10, 30, 250, 18, f10, true, this, null);
		partVlTxt = gui.makeJLabel("", 550, 30, 200, 18, f10, true, this, null);
		partVlTxt.setHorizontalAlignment(SwingConstants.RIGHT);

		// Thirteen columns. The width array and loop below assume exactly this count, and the HLA
		// button reads columns 2 and 3 for its title.
		Object[] header1 = new Object[] {"", "", iSmartApp.getText(20, ""), getText(5), getText(6), getText(7), getText(8), getText(9), getText(11), "Tx-M","DCD","MM-prog", "id" };

	    TableModel model = new DefaultTableModel(header1, 0) {
			private static final long serialVersionUID = 48662528049713176L;

			// specify if cell is editable
	        public boolean isCellEditable(int row, int column) {
	        	// Only column 1 can be edited, because that is where VLcheckBoxColumn is installed
	        	// as the editor.
	        	if (column == 1) return true;
	        	return false;
	        }

		};

		mVlTable = new JTable(model) {
			private static final long serialVersionUID = 6482632006107312532L;

			public String getToolTipText(MouseEvent e) {
				int col = columnAtPoint(e.getPoint());
				// Column 0 has its own tooltip; every other column falls back to the table's
				// default.
				if (col == 0) return App.lang.get("txVl_lastserumdefs");
				return super.getToolTipText(e);
			}
		} ;

		mVlTable.setFont(App.mF9);
		mVlTable.setDragEnabled(false);
		mVlTable.getTableHeader().setFont(App.mF2);

		// User cannot rearrange columns in table
		mVlTable.getTableHeader().setReorderingAllowed(false);

		// Single selection, so getSelectedRow always names the one row the click handler and HLA
		// button act on.
		mVlTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mVlTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		mVlTable.getSelectionModel().addListSelectionListener(this);

		DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
		centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);

		// One width per column, in header order. Each column's maximum is its preferred width plus
		// 100, e.g. 120 gives 220.
		int[] sz = new int[] {10, 120, 220, 50, 40, 40, 20, 50, 50, 50, 50, 60, 50};
		TableColumn column;
		for (int i = 0; i < 13; i++) {
		    column = mVlTable.getColumnModel().getColumn(i);
		    column.setPreferredWidth(sz[i]);
		    column.setMaxWidth(sz[i]+100);
		    if (i == 4 || i == 7 || i == 8 || i == 9 || i == 10 || i == 11) column.setCellRenderer(centerRenderer);
		}
		// Overrides the loop for column 0, pinning both preferred and maximum width to 20.
		TableColumn tc = mVlTable.getColumnModel().getColumn(0);
		tc.setCellRenderer(new SampleCellRenderer());
		tc.setPreferredWidth(20);
		tc.setMaxWidth(20);

		tc = mVlTable.getColumnModel().getColumn(1);
		col_1_renderer = new VLcheckBoxColumn(mVlTable, this);
	    tc.setCellEditor(col_1_renderer);
	    tc.setCellRenderer(col_1_renderer);

		gui.makeJPanel(10, 50, 780, 310, null, this, 'B').add(new JScrollPane(mVlTable));

		mVlTable.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent e) {
					// Shows the selected row, not the row under the pointer.
					int row = mVlTable.getSelectedRow();
					tableitem_showRow(row);
				}
			}
		);

		// Panel mitten
		mNo = gui.makeJTextField(790, 50, 50, 16, App.mF2, true, this, null, null);
		mNo.setEditable(false);
		mNo.setText("0");

		mVlText = gui.makeJTextArea(0, 0, 0, 0, App.mF9, false, this, false, null);
		mVlText.setLineWrap(true);
		mVlText.setWrapStyleWord(true);
		mVlText.setEditable(false);
		JScrollPane sc1 = new JScrollPane(mVlText);
		sc1.setEnabled(true);

		gui.makeJPanel(10, 360, 780, 220, null, this, 'B').add(sc1);

		mNotText = gui.makeJTextArea(0, 0, 0, 0, App.mF9, false, this, false, null);
		mNotText.setLineWrap(true);
		mNotText.setWrapStyleWord(true);
		mNotText.setEditable(false);
		JScrollPane sc2 = new JScrollPane(mNotText);
		sc2.setEnabled(true);
		gui.makeJPanel(10, 580, 780, 100, null, this, 'B').add(sc2);


		// Högerpanel övre del
		TitledBorder bord = BorderFactory.createTitledBorder(getText(36));
		bord.setTitleFont(App.mF10b);
		// Urvalskriterier
		mSelKritPanel = gui.makeJPanel(860, 45, 300, 100, bord, this, 'n');
		int x = 10;
		int y = 15;
		String text = getText(15);
		selAv = gui.makeJCheckBox(text, x, y, -1, 18, f9, true, mSelKritPanel, this, null);
		selAv.setSelected(true);
		y += 20;
		x = 15;
		text = getText(37);
		selBlgrTxt = gui.makeJLabel(text, x,y,-1, 18, f9, true, mSelKritPanel, null);
		x += selBlgrTxt.getWidth() + 5;
		selBlgr = gui.makeJComboBox(x, y, 60, 18, f9, false, true, mSelKritPanel, this, null);
		iSmartApp.fillBlgrMenu(selBlgr);

		x += 75;
		text = getText(38);
		selEnhTxt = gui.makeJLabel(text,x,y,-1, 18, f9, false, mSelKritPanel, null);
		x += selEnhTxt.getWidth() + 5;
		selEnh = gui.makeJComboBox(x, y, 80, 18, f9, false, false, mSelKritPanel, this, null);
		selEnh.addItem("");
		// Only the "mast" unit gets the unit filter filled and enabled. Other users keep a
		// disabled combo holding just the empty entry.
		if (App.loginData.unit.equals("mast")) {
			String s = "";
			s = App.sendDatabase("select enhet from PU.dbo.wtx_enheter where db='" + App.getDB()+"'");
			db _db = new db(s);
			// On a database error the combo keeps only the empty entry but is still enabled.
			if (!db.ERROR(s, false, "")) {
				for (int i = 0; i < _db.countRows(); i++) {
					s = _db.getField(i, 0);
					// "mast" and "uiva" are left out of the choices.
					if (!(s.equals("mast") || s.equals("uiva")))
						selEnh.addItem(s);
				}
			}
			selEnh.setMaximumRowCount(25);
			selEnhTxt.setEnabled(true);
			selEnh.setEnabled(true);
		}
		// Shrinks the panel to its last row plus 25 px. The next panel is placed from this height,
		// so the resize must come first.
		mSelKritPanel.setSize(mSelKritPanel.getWidth(), y + 25);


		// Sökkriterier
		bord = BorderFactory.createTitledBorder(getText(40));
		bord.setTitleFont(App.mF10b);
		// The right-hand panels are stacked at x 860, each starting at the previous one's Y plus
		// height.
		mSearchKritPanel = gui.makeJPanel(860, mSelKritPanel.getY() + mSelKritPanel.getHeight(), 300, 100, bord, this, 'n');
		x = 15;
		y = 15;
		text = getText(41);
		mPnrTxt = gui.makeJLabel(text, x,y,-1, 18, f9, true, mSearchKritPanel, null);
		x += mPnrTxt.getWidth() + 5;
		mPnr = gui.makeJTextField(x, y, 100, 18, f9, true, mSearchKritPanel, this, null);

		x = 15;
		y += 22;
		text = getText(42);
		mNameTxt = gui.makeJLabel(text,x,y,-1, 18, f9, true, mSearchKritPanel, null);
		x += mNameTxt.getWidth() + 5;
		mName = gui.makeJTextField(x, y, 150, 18, f9, true, mSearchKritPanel, this, null);

		x = 15;
		y += 22;
		text = getText(8) + ":";
		mScnrTxt = gui.makeJLabel(text,x,y,-1, 18, f9, true, mSearchKritPanel, null);
		x += mScnrTxt.getWidth() + 5;
		mScnr = gui.makeJTextField(x, y, 75, 18, f9, true, mSearchKritPanel, this, null);
		
		searchOld = gui.makeJButton(getText(150), mSearchKritPanel.getWidth()-125, y+1, 120, 16, f9, true, mSearchKritPanel, this, null);
		searchOld.setToolTipText(getText(151));

		mSearchKritPanel.setSize(mSearchKritPanel.getWidth(), y + 25);

		// Right-aligned under the search panel: 131 px in from its right edge with width 130,
		// leaving a 1 px margin.
		mClearKrit = gui.makeJButton(getText(46), mSearchKritPanel.getX() + mSearchKritPanel.getWidth() - 131, mSearchKritPanel.getY() + mSearchKritPanel.getHeight(), 130, 16, f9, true, this, this, null);

		// Patientdata
		bord = BorderFactory.createTitledBorder(getText(35));
		bord.setTitleFont(App.mF10b);
		mPatientPanel = gui.makeJPanel(860, mClearKrit.getY() + mClearKrit.getHeight(), 300, 130, bord, this, 'n');
		x = 10;
		y = 15;

		text = getText(39);
		mHemvistTxt = gui.makeJLabel(text,x,y,-1, 18, f9, false, mPatientPanel, null);
		x += mHemvistTxt.getWidth() + 5;
		mHemvist = gui.makeJComboBox(null, x, y, 125, 18, App.mF9, false, false, mPatientPanel, this, mComboBoxes);
		mHemvist.setMaximumRowCount(25);
		mHemvist.addItem("");
		// hemvist must be filled before makeGUI runs. Only its keys are listed, in the map's own
		// iteration order.
		Iterator<Map.Entry<String, String>> iter = hemvist.entrySet().iterator();
		while (iter.hasNext()) {
			Map.Entry<String, String> entry = iter.next();
			mHemvist.addItem(entry.getKey());
		}
		// The listener is added after the items are filled, so filling the combo does not call
		// tableitem_updateHemvist.
		mHemvist.addActionListener((e) -> tableitem_updateHemvist());
		
		text = getText(140);
		x = 10;
		y += 22;
		addKommVl = gui.makeJButton(text, x,y,160, 16, f9, false, mPatientPanel, this, null);
		addKommVl.addActionListener((e) -> tableitem_insertKommentar(5));
		
		x += 165;
		mHLA = gui.makeJButton("HLA",x,y,60,16, f9, false, mPatientPanel, this, null);
		mHLA.addActionListener((e) -> {
			// Closes any open HLA dialog before a new one is made, even when no row is selected.
			if (mHLAd != null) mHLAd.w_dispose();
			int g = mVlTable.getSelectedRow();
			if (g == -1) return;
			// HLA data is looked up by lastSelId rather than by the selected row's id column.
			Hashtable<String, String> hlaData = nHLA.getHLAdata(lastSelId);
			// Title is columns 2 and 3 of the selected row followed by the id.
			String pnr_name = mVlTable.getValueAt(g, 2) + " " + mVlTable.getValueAt(g, 3) + "    Id="+lastSelId;
			mHLAd.w_makedialog(hlaData,lastSelId, pnr_name, "",this);
		});

		
		text = getText(90);
		x += 62;
		mFtur = gui.makeJCheckBox(text,x,y-1,-1, 18, f10, false, mPatientPanel, this, null);

		text = getText(12);

		x = 10;
		y += 18;
		mDCD = gui.makeJButton(text, x,y,140, 16, f9, false, mPatientPanel, this, null);


		text = getText(30) + ":";
		x = 10;
		y += 22;
		changeVlTxt = gui.makeJLabel(text, x,y, -1, 18, App.mF2, false, mPatientPanel, null);
		String[] strs = new String[] { "", getText(31), getText(50), getText(32), getText(33), getText(34) } ;
		x += changeVlTxt.getWidth() + 5;
		changeVl = gui.makeJComboBox(strs, x,y, 140, 18, App.mF9, false, true, mPatientPanel, this, mComboBoxes);


		text = getText(80) + ":";
		x = 10;
		y += 22;
		mPankrValTxt = gui.makeJLabel(text, x,y, -1, 18, App.mF2, false, mPatientPanel, null);
		x += mPankrValTxt.getWidth() + 5;
		mPankrVal = gui.makeJComboBox(x, y,200, 18, App.mF9, false, true, mPatientPanel, this, null);
		mPankrVal.addItem("");
		// Four choices taken from texts 81 to 84, after an empty entry.
		for (int i = 0; i < 4; i++) {
			mPankrVal.addItem(getText(81 + i));
		}
		
		
		text = getText(109) + ":";
		x = 10;
		y += 22;
		mMMProgTxt = gui.makeJLabel(text, x,y, -1, 18, App.mF2, false, mPatientPanel, null);
		x += mMMProgTxt.getWidth() + 5;
		mMMProg = gui.makeJComboBox(x, y,80, 18, App.mF9, false, true, mPatientPanel, this, null);
		mMMProg.addItem("");
		// Two choices from texts 110 and 111, after an empty entry.
		for (int i = 0; i < 2; i++) {
			mMMProg.addItem(getText(110 + i));
		}


		text = getText(16);
		x = 10;
		y += 22;
		accHCV = gui.makeJCheckBox(text, x,y,-1, 18, f9, false, mPatientPanel, this, null);

		text = getText(17);
		y += 18;
		aktAB = gui.makeJCheckBox(text, x,y,-1, 18, f9, false, mPatientPanel, this, null);
		
		text = getText(94);
		y += 18;
		mSNx = gui.makeJCheckBox(text, x,y,-1, 18, f9, false, mPatientPanel, this, null);

		// Right-aligned on the same row as mSNx, 90 px in from the panel's right edge.
		mDSA = gui.makeJButton("DSA", mPatientPanel.getWidth() - 90, y,75, 16, f9, false, mPatientPanel, this, null);
		y += 22;
		mOpenRecip = gui.makeJButton("Öppna recipient", 15, y,180, 16, f9, false, mPatientPanel, null, null);
		mOpenRecip.addActionListener((e) -> {
			String id = App.sendDatabase("select id from "+App.getDB()+".dbo.njtx_utred where id=" + lastSelId);
			// A blank or mismatching reply, including an empty lastSelId, shows a message and
			// opens nothing.
			if (!id.trim().equals(lastSelId)) {
				db.message("Recipientdata saknas");
				return;
			}
			// Reuses an open recipient tab for this id; only when none exists is a new one made
			// and reset to the id.
			NjTxRecipPanel pan = (NjTxRecipPanel) App.findAppTabPanelFromId(NjTxRecipPanel.class, id);
			if (pan == null) {
				pan = new NjTxRecipPanel(mApp.mAppTab);
				pan.reset(id);
			}
			
			// In both cases the recipient's second sub-tab is selected.
			pan.mUtredTab.setSelectedIndex(1);
		});
		
		// The panel ends 30 px below the last row. The open-recipient button then spans the panel
		// less 15 px on each side.
		mPatientPanel.setSize(mPatientPanel.getWidth(), y + 30);
		mOpenRecip.setSize(mPatientPanel.getWidth()-30, mOpenRecip.getHeight());

		// Donatorpanel, under patientpanelen

		bord = BorderFactory.createTitledBorder(getText(21));
		bord.setTitleFont(App.mF10b);
		mDonorPanel = gui.makeJPanel(860, mPatientPanel.getY() + mPatientPanel.getHeight(), 300, 224, bord, this, 'n');
		x = 15;
		y = 20;
		text = getText(22) + ":";
		donIdTxt = gui.makeJLabel(text, 15,20, -1, 16, f9, false, mDonorPanel, null);
		x += donIdTxt.getWidth() + 5;
		donId = gui.makeJTextField(x, y, 40, 16, f9, false, mDonorPanel, null, null);
		x += 60;
		text = getText(23) + ":";
		donScnrTxt = gui.makeJLabel(text, x,y, -1, 16, f9, false, mDonorPanel, null);
		x += donScnrTxt.getWidth() + 5;
		donScnr = gui.makeJTextField(x, y, 75, 16, f9, false, mDonorPanel, null, null);


		x = 15;
		y += 20;
		donHLAtxt1 = gui.makeJLabel("", 15,y, 280, 18, f9, false, mDonorPanel, null);
		x = 40;
		y += 20;
		donHLAtxt2 = gui.makeJLabel("", x,y, 280, 18, f9, false, mDonorPanel, null);


		text = getText(24) + ":";
		x = 15;
		y += 22;
		donAgeTxt = gui.makeJLabel(text, x,y, -1, 16, f9, false, mDonorPanel, null);
		x += donAgeTxt.getWidth() + 5;
		donAge = gui.makeJTextField(x, y, 40, 16, f9, false, mDonorPanel, null, null);

		text = getText(6) + ":";
		x += 50;
		donBlgrTxt = gui.makeJLabel(text, x,y, -1, 16, f9, false, mDonorPanel, null);
		x += donBlgrTxt.getWidth() + 5;
		donBlgr = gui.makeJTextField(x, y, 30, 16, f9, false, mDonorPanel, null, null);

		text = getText(92);
		x += 40;
		donKDRItxt = gui.makeJLabel(text, x,y, -1, 16, f9, false, mDonorPanel, null);
		x += donKDRItxt.getWidth() + 5;
		donKDRI = gui.makeJTextField(x, y, 50, 16, f9, false, mDonorPanel, null, null);
		
		mDonorPanel.setSize(mDonorPanel.getWidth(), y + 30);

		text = getText(28);

		x = 862;
		// The selection button sits just below the donor panel; the recipient panel starts 6 px
		// below the button.
		y = mDonorPanel.getY() + mDonorPanel.getHeight();
		makeUrval = gui.makeJButton(text, x,y,140, 18, f9, false, this, this, null);

		// Patient-mottagare
		bord = BorderFactory.createTitledBorder(getText(19));
		bord.setTitleFont(App.mF10b);
		mRecipientPanel = gui.makeJPanel(860, makeUrval.getY() + makeUrval.getHeight() + 6, 300, 224, bord, this, 'n');

		text = getText(29) + ":";
		y = 10;
		donValjTxt = gui.makeJLabel(text, 10,10, -1, 18, f9, false, mRecipientPanel, null);
		// The label is created first to learn its width, then moved right. With width 300, label
		// plus 5 px gap plus the 40 px combo ends at 295.
		x = mRecipientPanel.getWidth() - donValjTxt.getWidth() - 50;
		donValjTxt.setLocation(x, y);
		x += donValjTxt.getWidth() + 5;
		donPrio = gui.makeJComboBox(x, y, 40, 18, f9, false, false, mRecipientPanel, this, null);
		// Priority is blank or 1 to 5.
		donPrio.addItem("");
		donPrio.addItem("1");
		donPrio.addItem("2");
		donPrio.addItem("3");
		donPrio.addItem("4");
		donPrio.addItem("5");

		text = getText(25) + ":";
		x = 15;
		y += 20;
		donRecTxt = gui.makeJLabel(text, x,y, -1, 16, f9, false, mRecipientPanel, null);
		x += donRecTxt.getWidth() + 5;
		donRec = gui.makeJTextField(x, y, 55, 16, f9, false, mRecipientPanel, null, null);
		x += 60;
		donRecName = gui.makeJLabel("", x,y, 150, 16, f9, false, mRecipientPanel, null);

		text = getText(91);
		x = 15;
		y += 20;
		donXtestTxt = gui.makeJLabel(text, 15,y, -1, 18, App.mF10b, false, mRecipientPanel, null);


		text = getText(26) + ":";
		x = 15;
		y += 22;
		donXtest1Txt = gui.makeJLabel(text, x,y, -1, 18, f9, false, mRecipientPanel, null);
		x += donXtest1Txt.getWidth() + 5;
		donXtestT = gui.makeJComboBox(x, y, 50, 18, f9, false, false, mRecipientPanel, this, null);
		donXtestT.addItem("");
		donXtestT.addItem("neg");
		donXtestT.addItem("pos");
		x += donXtestT.getWidth() + 5;
		donXtestTtiter = gui.makeJTextField(x, y, 25, 18, f9, false, mRecipientPanel, null, mTextFields);

		text = getText(27) + ":";
		x += 28;
		donXtest2Txt = gui.makeJLabel(text, x,y, -1, 18, f9, false, mRecipientPanel, null);
		x += donXtest2Txt.getWidth() + 5;
		donXtestB = gui.makeJComboBox(x, y, 50, 18, f9, false, false, mRecipientPanel, this, null);
		donXtestB.addItem("");
		donXtestB.addItem("neg");
		donXtestB.addItem("pos");
		x += donXtestB.getWidth() + 5;
		donXtestBtiter = gui.makeJTextField(x, y, 25, 18, f9, false, mRecipientPanel, null, null);

		text = getText(93);
		x = 10;
		y += 22;
		ciDSA = gui.makeJCheckBox(text, x,y,-1, 18, f9, false, mRecipientPanel, this, null);

		text = iSmartApp.getText(1, "");
		y += 25;
		saveDonXtest = gui.makeJButton(text, 140,y,75, 16, f9, true, mRecipientPanel, this, null);
		
		visaKvitto = gui.makeJCheckBox("Visa kvitto", 215,y-1,-1, 18, App.mF8, false, mRecipientPanel, this, null);
		
		x = 10;
		y += 16;
		donXtestUserstamp = gui.makeJLabel("", x,y, 280, 18, App.mF8, true, mRecipientPanel, null);
		donXtestUserstamp.setHorizontalAlignment(SwingConstants.RIGHT);
		mRecipientPanel.setSize(mRecipientPanel.getWidth(), y + 20);

		enableADonorGUI(false);
		enableRecipientGUI(false);

		// Knapp för import av väntelista
		text = getText(3);
		x = 10;
		y = 680;
		readVL = gui.makeJButton(text, x,y, 150, 16, App.mF9, true, this, this, null);
		// Importing the waiting list is enabled only for the KOORD role.
		readVL.setEnabled(findRoles(Roles.ROLES.KOORD));
		readVL.addActionListener((e) -> importVlist());
	
		// Progressbar
		mProbar = new JProgressBar(0, 100);
		mProbar.setSize(150, 14);
		mProbar.setLocation(170, y+1);
		mProbar.setValue(0);
		add(mProbar);
		
		// Knapp för att stoppa läsning från tplist
		stopReadVL = gui.makeJButton(iSmartApp.getText(8, ""), 330,y, 75, 16, App.mF9, false, this, null, null);
		// Asks a running read to stop and hands the controls back: stop off, import on.
		stopReadVL.addActionListener((e) -> {
			stopTplistRead = true;
			stopReadVL.setEnabled(false);
			readVL.setEnabled(true);
		});

		// Preferred size covers the rightmost panel and the bottom button row plus 30 px, so the
		// wrapping scroll pane can reach all of it.
		setPreferredSize(new Dimension(mRecipientPanel.getX() + mRecipientPanel.getWidth(), stopReadVL.getY() + stopReadVL.getHeight() + 30));

		// The tab is added last and selected. isInit turns true only after every control exists.
		mAppTab.addTab(getText(1), null, new rasScrollPane(this), "");
		mAppTab.setSelectedIndex(mAppTab.getTabCount() - 1);
		isInit = true;

	}

}
