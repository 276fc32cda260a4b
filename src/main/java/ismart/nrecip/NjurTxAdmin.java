/*
 * Searches transplant records for one of three organs and lists the matching recipients in a
 * read-only table; a double-click on a row opens that recipient's panel. Menu items, checkboxes
 * and a hidden default button all reach getTableData. It builds one select from a where clause,
 * either the clause it is passed or one made by makeSelStr from the search fields, then sends it
 * through App.sendDatabase. gotTableData fills the table from the result. curOrganIdx follows the
 * organ combo and picks the table and columns, and listOrganIdx keeps the organ in force when the
 * list was loaded, so openTx opens the right kind of panel. A one-minute timer runs while the tab
 * is entered; each tick calls doTimeTask.
 */
package ismart.nrecip;

import ismart.admin.CodeSystemPanel;
import ismart.app.App;
import ismart.app.Menus;
import ismart.base.iSmartApp;
import ismart.lurecip.LuTxRecipPanel;
import ismart.parecip.PaTxRecipPanel;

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
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import obdeRio.rasDB;
import obdeRio.rasHtmlViewer;
import obdeRio.rasPanel;
import obdeRio.rasScrollPane;
import obdeRio.rasTidpunkt;

import obderio.Privileges;
import obderio.R_string;
import obderio.date;
import obderio.db;
import obderio.gui;

/**
 * Menu items, buttons, checkboxes and the timer are all built with this panel as their listener
 * argument, so actionPerformed tells them apart only by event source.
 */
public class NjurTxAdmin extends rasPanel implements 
	ItemListener,ActionListener,KeyListener,ListSelectionListener {

	private static final long serialVersionUID = 4951753131078346516L;
	public static final int INFO_AGE_IS = 1;
	public static final int COL_txno = 1;
	public static final int COL_txDate = 6;
	public static final int COL_fTime = 7;
	public static final int COL_graftLoss = 8;
	public static final int COL_dTime = 9;
	public static final int COL_dead = 10;
	public static final int COL_tpTyp = 11;
	public static final int COL_age = 14;
	public static final int COL_donAge = 15;
	public static final int COL_mmHLA = 16;
	public static final int COL_istid_nj = 19;
	public static final int COL_PRA = 20;
	public static final int COL_diagn = 21;
	public static final int COL_kreaRegr = 22;
	
	App mApp = App.mApp;
	Timer _t;
	boolean isInit = false;
	boolean wVisible = false;
	int curListSel = 1;
	/**
	 * Organ index taken from mTxOrgan by updateSearchGUI: 0, 1 or 2. getTableName, getIstidCol and
	 * addOrganColumns each return an empty string for any other value.
	 */
	int curOrganIdx = 0;
	/**
	 * Copied from curOrganIdx each time getTableData passes its privilege check. If the user
	 * switches organ without searching again, openTx still matches the rows on screen.
	 */
	int listOrganIdx = 0;

	/**
	 * These are static, so every new instance overwrites them in makeGUI, and enter and leave add
	 * or remove whichever menu was built last.
	 */
	public static JMenu flikMenu,rondMenu,checkMenu;
	public static JMenuItem fItem1,fItem2,fItem3;
	JLabel mSokDontypTxt;
	JTable mNTxList;
	JTextField mNo,mSokBdate,mSokPnrKod,mSokEnamn,mSokFnamn;
	JCheckBox mInclLoss,mInclDead;
	JComboBox<String> mTxOrgan,mSokEnhet,mEnhKod,mSokDontyp,mSokBlgr;
	JButton mClearKrit,mGetData;
	rasTidpunkt mTxDat1,mTxDat2;
	
	/**
	 * The timer fires first after 100 ms and then every 60 s. Its events arrive in actionPerformed
	 * because this panel is the timer's listener.
	 */
	public NjurTxAdmin(JTabbedPane par) {
		super(par); 
		panelType = "NjTxadmin";
		makeGUI();
		_t = new Timer(60000,this);
		_t.setInitialDelay(100);
		_t.start();
	}
	/**
	 * restart resets the 100 ms initial delay, so a tick follows soon after the tab is entered
	 * again.
	 */
	public void enter() { 
		App.mMenus.addMenuToBar(flikMenu);
		if(_t != null) _t.restart();
	}
	public void leave() { 
		if(_t != null) _t.stop();
		App.mMenus.removeMenuFromBar(flikMenu);
	}
	/**
	 * Always reports that the panel may close, after stopping the timer and taking its menu off
	 * the bar.
	 */
	public boolean close() {
		if(_t != null) _t.stop();
		App.mMenus.removeMenuFromBar(flikMenu);
		return(true);
	}
	public void doTimeTask() { 
	}
	/**
	 * Opens a new recipient panel on the application tab for the row's id and transplant number.
	 * In each branch curTxno is set before reset(id). A listOrganIdx outside 0 to 2 opens nothing.
	 */
	public void openTx(String id,String txno) {
		if(listOrganIdx == 0) {
			NjTxRecipPanel p = new NjTxRecipPanel(mApp.mAppTab);
			// Integer.parseInt throws on a txno that is not numeric. listOrganIdx, the organ of
			// the listed rows, picks the recipient panel type: 0 kidney, 1 pancreas, 2 lung.
			p.curTxno = Integer.parseInt(txno);
			p.reset(id);
		}
		else if(listOrganIdx == 1) {
			PaTxRecipPanel p = new PaTxRecipPanel(mApp.mAppTab);
			p.curTxno = Integer.parseInt(txno);
			p.reset(id);
		}
		else if(listOrganIdx == 2) {
			LuTxRecipPanel p = new LuTxRecipPanel(mApp.mAppTab);
			p.curTxno = Integer.parseInt(txno);
			p.reset(id);
		}
	}
	/**
	 * Lists grafts whose last follow-up is more than 365 days old. Both dates are converted to
	 * whole day numbers and subtracted, so a gap of 366 days qualifies and a gap of 365 does not.
	 * Rows with graft loss, death or lost status are excluded, and a null flag counts as 'N'. The
	 * clause is never empty, so getTableData skips makeSelStr and the search fields play no part
	 * here.
	 */
	public void checkFollowup() {
		String s = " where ";
		s += "(convert(int,getDate())-convert(int,";
		s += "CAST (lastFU as DATETIME))>365) and ";
		s += "(graftLoss='N' or graftLoss is null) and ";
		s += "(dead='N' or dead is null) and ";
		s += "(lost='N' or lost is null)";
		// Only a "mast" login can narrow by unit code here; getTableData already restricts the
		// other units to their own codes.
		if(App.loginData.unit.equals("mast")) {
			String eKod = (String)mEnhKod.getSelectedItem();
			if(eKod.length() > 0) s += " and enhKod='" + eKod + "'";
		}
		getTableData(s);
	}
	/**
	 * Called for rondMenu items, whose unit code comes in as enh. An empty code runs no query.
	 * khmn and krna are treated as one unit, and only rows flagged toRond='J' are listed.
	 */
	public void getTpRond(String enh) {
		if(enh.length() == 0) return;
		String ps = "";
		if(enh.equals("khmn") || enh.equals("krna"))
			ps = "(enhKod='khmn' or enhKod='krna')";
		else ps += "enhKod='" + enh + "'";
		String s = " where " + ps + " and toRond='J'";
		getTableData(s);	
	}
	/**
	 * For a year string Y the range is Y0101 to Y1231 inclusive. A row counts as incomplete when
	 * kontroll is null or does not start with 'J'.
	 */
	private void checkIncompleteData(String yr) {
		String s1 = yr + "0101";
		String s2 = yr + "1231";
		getTableData(" where txDate>='" + s1 + "' and txDate<='" +
				s2 + "' and (kontroll is null or kontroll not like 'J%')");
	}
	/**
	 * Returns silently, leaving the current list untouched, when the user lacks select rights. ss
	 * must be empty or a clause that starts with "where", because further conditions are appended
	 * after it with "and".
	 */
	private void getTableData(String ss) {
		if(!App.privileges.maySelect(Privileges.PRIVILEGES.PRIV_NJURTX))
			return;
		String selstr;
		if(ss.length() == 0) selstr = makeSelStr();
		else selstr = ss;
		String DB = App.getDB();
		String s = "select " + addBaseColumns();
		s += addOrganColumns();
		// Every query joins unique_id, smart_id and the organ table as b. The join to smart_id
		// uses aliases u and a; the organ table is b.
		s += " from PU.dbo.unique_id u inner join " + DB;
		s += ".dbo.smart_id a on u.uid=a.id inner join " + DB + ".dbo.";
		s += getTableName() + " b on a.id=b.id ";
		// Each optional left join to c to g is added only when the clause names that alias, which
		// keeps plain searches from joining five more tables.
		if(selstr.indexOf("c.") != -1)
			s += " left join " + DB + ".dbo.smart_rej c on (b.id=c.id and b.txno=c.txno) ";
		if(selstr.indexOf("d.") != -1)
			s += " left join " + DB + ".dbo.smart_comp d on (b.id=d.id and b.txno=d.txno) ";
		if(selstr.indexOf("e.") != -1)
			s += " left join " + DB + ".dbo.smart_fu_lab e on (b.id=e.id and b.txno=e.txno) ";
		if(selstr.indexOf("f.") != -1)
			s += " left join " + DB + ".dbo.smart_fu_is f on (b.id=f.id and b.txno=f.txno) ";
		if(selstr.indexOf("g.") != -1)
			s += " left join " + DB + ".dbo.smart_fusion g on (b.id=g.id and b.txno=g.txno) ";
		s += selstr;
		s += " and b.regblock is null";
		String enhstr = App.loginData.unit;
		// A "mast" login sees all units. khmn and krna see each other's rows, and any other unit
		// sees only its own enhKod.
		if(!enhstr.equals("mast")) {
			if(enhstr.equals("khmn") || enhstr.equals("krna")) {
				s += " and (enhKod='khmn' or enhKod='krna')";
			}
			else {
				s += " and enhKod='" + enhstr + "'";
			}
		}
		s += " order by txDate";
		((DefaultTableModel)mNTxList.getModel()).setRowCount(0);
		listOrganIdx = curOrganIdx;
		mNo.setText("0");
		s = App.sendDatabase(s);
		if(db.gotERROR(s)) return;
		gotTableData(s);
	}
	/**
	 * The order of these columns fixes the field indexes read in gotTableData: 0 id, 1 txno, 2
	 * birthdate, 3 code1, 4 enamn, 5 fnamn, 6 txDate, 7 fTime, 8 graftLoss, 9 dTime, 10 dead, 11
	 * type, 12 fupklin, 13 enhKod, 14 lastFU, then age, donAge, three HLA columns and the organ's
	 * istid column.
	 */
	private String addBaseColumns() {
		String s = "a.id, b.txno, convert(char(8),birthdate,112), code1, enamn, fnamn,";
		s += "convert(char(8),txDate,112), fTime, graftLoss, dTime, dead,";
		// Reads the combo directly instead of curOrganIdx; organ 1 lists bcbTyp in the type
		// position.
		s += mTxOrgan.getSelectedIndex() == 1 ? "bcbTyp," : "tpTyp,";
		s += "fupklin,enhKod,convert(char(8),lastFU,112),age,donAge,";
		s += "mHLA_A, mHLA_B, mHLA_DR, " + getIstidCol();
		return(s);
	}
	/**
	 * Only organ 0 adds columns, and each string starts with a comma because the base list ends on
	 * the istid column without one.
	 */
	private String addOrganColumns() {
		if(curOrganIdx == 0)
			return(",PRA,diagnCode,kreaRegr,onsetDay,pTxDia,blgr,sex,convert(char(8),accDate,112),lan");
		else if(curOrganIdx == 1)
			return("");
		else if(curOrganIdx == 2)
			return("");
		return("");
	}
	private String getTableName() {
		if(curOrganIdx == 0) return("smart_tx");
		else if(curOrganIdx == 1) return("pancreas_tx");
		else if(curOrganIdx == 2) return("lung_tx");
		return("");
	}
	private String getIstidCol() {
		if(curOrganIdx == 0) return("istid_njure");
		else if(curOrganIdx == 1) return("istid_pancr");
		else if(curOrganIdx == 2) return("istid_lung");
		return("");
	}
	/**
	 * The selection listener is detached while rows are added so the fill fires no selection
	 * events. In secure mode code1 is left out and both name fields are cut to their first letter.
	 */
	private void gotTableData(String s) {
		mNTxList.getSelectionModel().removeListSelectionListener(this);
		boolean sec = iSmartApp.isSecure();
		db db = new db(s);
		int rows = db.countRows();
		fItem3.setEnabled(rows > 0);
		if(rows == 0) return;
		int cols = db.countFields(0);
		// One array is reused for every row; DefaultTableModel.addRow copies its elements into a
		// new row vector, so later rows do not overwrite earlier ones.
		Object[] datarad = new Object[cols];
		for(int i=0; i<rows; i++) {
			// Shown column 0 is the birthdate, with "-" and code1 appended only when not secure.
			datarad[0] = db.getField(i, 2);
			if(!sec) datarad[0] += "-" + db.getField(i, 3);
			String ps = db.restoreMacString(db.getField(i, 4));
			if(sec && ps.length() > 0) 
				ps = ps.substring(0,1);
			datarad[1] = ps;
			ps = db.restoreMacString(db.getField(i, 5));
			if(sec && ps.length() > 0) 
				ps = ps.substring(0,1);
			datarad[2] = ps;
			datarad[3] = db.formatDate(db.getField(i, 6), 1);
			// Column 4 holds txno and column 11 holds the id; the double-click handler reads these
			// two positions.
			datarad[4] = db.getField(i, 1);
			datarad[5] = db.getField(i, 11);
			// The dead and graft-loss flags show "J" only for an exact "J", and any other value
			// shows blank.
			datarad[6] = db.getField(i, 10).equals("J") ? "J" : "";
			datarad[7] = db.getField(i, 8).equals("J") ? "J" : "";
			datarad[8] = db.restoreMacString(db.getField(i, 12));
			datarad[9] = db.getField(i, 13);
			datarad[10] = db.formatDate(db.getField(i, 14), 1);
			datarad[11] = db.getField(i, 0);
			((DefaultTableModel)mNTxList.getModel()).addRow(datarad);
		}
		gui.adjustJTableColumnWidth(mNTxList, 2, true);
		mNTxList.getSelectionModel().addListSelectionListener(this);
		mNo.setText(String.valueOf(rows));
	}
	private void updateCurrentIdRows() {
	}
	/**
	 * Each active criterion is prefixed with "where " if it comes first and "and " otherwise, so
	 * the result is empty or a complete where clause. With both include boxes checked and no
	 * fields filled, it can be empty.
	 */
	private String makeSelStr() {
		String ps = "";
		if(!mInclLoss.isSelected()) {
			ps += (ps.length() == 0 ? "where " : "and ") +
			"(graftLoss='N' or graftLoss is null) ";
		}
		if(!mInclDead.isSelected()) {
			ps += (ps.length() == 0 ? "where " : "and ") +
			"(dead='N' or dead is null) ";
		}
		// Only digits are kept and matched anywhere in the yyyymmdd birthdate. For example,
		// "12-34" becomes "1234" and matches like '%1234%'.
		String s1 = rasDB.removeNonNumbers(mSokBdate.getText());
		if(s1.length() > 0) {
			ps += (ps.length() == 0 ? "where " : "and ") +
			"convert(char(8),birthdate,112) like '%" + s1 + "%' ";
		}
		s1 = mSokPnrKod.getText();
		if(s1.length() > 0) {
			ps += (ps.length() == 0 ? "where " : "and ") +
			"code1 like '%" + s1.replace("'","''") + "%' ";
		}
		s1 = mSokEnamn.getText();
		if(s1.length() > 0) {
			ps += (ps.length() == 0 ? "where " : "and ") +
			"enamn like '%" + s1.replace("'","''") + "%' ";
		}
		s1 = mSokFnamn.getText();
		if(s1.length() > 0) {
			ps += (ps.length() == 0 ? "where " : "and ") +
			"fnamn like '%" + s1.replace("'","''") + "%' ";
		}
		s1 = (String)mSokEnhet.getSelectedItem();
		if(s1.length() > 0) {
			ps += (ps.length() == 0 ? "where " : "and ") +
			"fupklin like '%" + s1.replace("'","''") + "%' ";
		}
		s1 = (String)mEnhKod.getSelectedItem();
		if(s1.length() > 0) {
			ps += (ps.length() == 0 ? "where " : "and ") +
			"enhKod='" + s1 + "' ";
		}
		// Donor-type index 1 filters tpTyp 'LD' and index 2 filters 'CD'; index 0 adds no filter.
		int z = mSokDontyp.getSelectedIndex();
		if(z > 0) {
			ps += (ps.length() == 0 ? "where " : "and ") +
			"tpTyp='" + (z == 1 ? "LD" : "CD") + "' ";
		}
		z = mSokBlgr.getSelectedIndex();
		if(z > 0) {
			ps += (ps.length() == 0 ? "where " : "and ");
			ps += "blgr='" + mSokBlgr.getSelectedItem() + "'";
		}
		// A date bound is applied only when it has exactly 8 digits and passes date.testDate, and
		// partial input is ignored.
		s1 = rasDB.removeNonNumbers(mTxDat1.getDate());
		if(s1.length() == 8 && date.testDate(s1)) {
			ps += (ps.length() == 0 ? "where " : "and ") +
			"txDate>='" + s1 + "' ";
		}
		s1 = rasDB.removeNonNumbers(mTxDat2.getDate());
		if(s1.length() == 8 && date.testDate(s1)) {
			ps += (ps.length() == 0 ? "where " : "and ") +
			"txDate<='" + s1 + "' ";
		}
		else if(App.getDB().equals("MA")) 
			ps += (ps.length() == 0 ? "where " : "and ") +
			"(tpOrt=1 or tpOrt=2) ";
		return(ps);
	}
	/**
	 * More than 500 rows asks for confirmation first. The table is then turned into HTML and shown
	 * in a viewer.
	 */
	private void printList() {
		int z = mNTxList.getRowCount();
		if(z > 500) {
			int n = JOptionPane.showConfirmDialog(this,
					getText(11) + String.valueOf(z),
					"",JOptionPane.YES_NO_OPTION);
			if(n != JOptionPane.YES_OPTION) return;
		}
		String txt = "<!DOCTYPE html><html><body>";
		txt += iSmartApp.addTableForPrinting(getText(10) + ":", mNTxList,
				false,false,1);
		txt += "</html></body>";
		new rasHtmlViewer(txt,null);	
	}
	public void makeGUI() {
		super.makeGUI();
		setLayout(null);
		Font f9 = App.mF9;
		Font f9b = App.mF9b;
		Font f10 = App.mF10;
		Font f10b = App.mF10b;
		flikMenu = new JMenu(getText(1));
		flikMenu.setFont(App.mF9);
		fItem1 = Menus.makeMenuItem(getText(2),true,flikMenu,this);
		fItem2 = Menus.makeMenuItem(getText(3),true,flikMenu,this);
		checkMenu = new JMenu(getText(13));
		checkMenu.setFont(App.mF9);
		// The year menu runs from the current year down to 1969. A current year Y gives Y-1968
		// items, each of which actionPerformed treats as a year for checkIncompleteData.
		String today = date.today();
		today = today.substring(0,4);
		int z = Integer.parseInt(today);
		ArrayList<String> yrs = new ArrayList<String>();
		while(z>=1969)
			yrs.add(String.valueOf(z--));
		for(int i=0; i<yrs.size(); i++)
			Menus.makeMenuItem(yrs.get(i),true,checkMenu,this);
		flikMenu.add(checkMenu);
		rondMenu = new JMenu(getText(12));
		rondMenu.setFont(App.mF9);
		ArrayList<String> enh = App.getEnhetsList(App.getDB());
		for(int i=0; i<enh.size(); i++) {
			// The "mast" code gets no meeting-list item.
			if(enh.get(i).equals("mast")) continue;
			Menus.makeMenuItem(enh.get(i),true,rondMenu,this);
		}
		flikMenu.add(rondMenu);
		// The print item starts disabled, and gotTableData enables it only when a query returns
		// rows.
		fItem3 = Menus.makeMenuItem(
			App.localize(R_string.R.PRINT).toLowerCase() + "...",
			false,flikMenu,this);
		/*
		 * text components
		 */
		String text = getText(15);
		int x = 25;
		JLabel lab = gui.makeJLabel(text,25,5,-1,18,App.mF9b,true,this,null);
		x += lab.getWidth();
		mTxOrgan = gui.makeJComboBox(x + 5,5,120,18,f9,false,true,this,this,null);
		for(int i=0; i<3; i++)
			mTxOrgan.addItem(getText(40+i));
		gui.adjustJComboBoxWidth(mTxOrgan);
		Object[] colNames = { iSmartApp.getText(20,"").toLowerCase(),
				iSmartApp.getText(21,"").toLowerCase(),
				iSmartApp.getText(22,"").toLowerCase(),
				getText(4),"txno","txTyp",getText(5),getText(6),
				getText(7),"expKod",getText(8),
				"id" };
		TableModel model = new DefaultTableModel(colNames,0) {
			private static final long serialVersionUID = 292894507379623202L;

			public boolean isCellEditable(int row, int column)
				{ return(false);	}
		};
		mNTxList = new JTable(model);
		mNTxList.setFont(f9);
		mNTxList.setDragEnabled(false);
		mNTxList.getTableHeader().setFont(f9b);
		mNTxList.getTableHeader().setReorderingAllowed(false);
		mNTxList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mNTxList.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		mNTxList.getSelectionModel().addListSelectionListener(this);
		DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
	    centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
	    FontMetrics mnetr = new FontMetrics(f9) {
			private static final long serialVersionUID = -4537948357460017683L;
		};
	    // Each column's preferred width is its header text width plus 20 px, with a cap of width
	    // plus 120. Columns 4 to 7, txno, type, dead and graft loss, are centered.
	    for (int i = 0; i < mNTxList.getColumnModel().getColumnCount(); i++) {
	        TableColumn column = mNTxList.getColumnModel().getColumn(i);
	        Rectangle2D bounds = mnetr.getStringBounds((String)colNames[i], null);
	        int xlen = (int)bounds.getWidth();
	        column.setPreferredWidth(xlen + 20);
	        column.setMaxWidth(xlen + 120);
	        if(i>=4 && i<=7)
	            column.setCellRenderer(centerRenderer);
	    }
	    // A double-click with a selected row reads the id from column 11 and txno from column 4,
	    // then opens that transplant.
	    mNTxList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount() == 2) {
					int z = mNTxList.getSelectedRow();
					if(z == -1) return;
					idStr = (String)((DefaultTableModel)mNTxList.getModel()).getValueAt(z,11);
					String txnoStr = (String)((DefaultTableModel)mNTxList.getModel()).getValueAt(z,4);
					openTx(idStr,txnoStr);
				}
			}
		});
		JPanel pan = gui.makeJPanel(15,25,850,mAppTab.getHeight()-55,null,this,'B');
		pan.add(new JScrollPane(mNTxList));
		z = pan.getX() + pan.getWidth();
		mNo = gui.makeJTextField(z,pan.getY(),50,16,f10,false,this,null,mTextFields);
		mNo.setText("0");
		x = pan.getX() + pan.getWidth();
		int y = mNo.getY() + mNo.getHeight() + 5;
		// Both include boxes start checked, so graft loss and dead rows are listed until the user
		// unchecks one. Each toggle runs a new search.
		mInclLoss = gui.makeJCheckBox(getText(21),x,y,-1,16,f10,true,this,this,null);
		mInclLoss.setSelected(true);
		mInclDead = gui.makeJCheckBox(getText(22),x + mInclLoss.getWidth() + 10,
				y,-1,16,f10,true,this,this,null);
		mInclDead.setSelected(true);
		TitledBorder bord = BorderFactory.createTitledBorder(getText(20));
		bord.setTitleFont(f10b);
		y += 24;
		JPanel krit = gui.makeJPanel(x,y,0,0,bord,this,'n');
		String s = iSmartApp.getText(20,"") + ":";
		x = 12;
		y = 20;
		lab = gui.makeJLabel(s,12,20,-1,18,f10,true,krit,null);
		x += lab.getWidth();
		mSokBdate = gui.makeJTextField(x + 5,y+1,80,18,f9,true,krit,null,null);
		x += 5 + 82;
		mSokPnrKod = gui.makeJTextField(x,y+1,40,18,f9,true,krit,null,null);
		s = iSmartApp.getText(21,"") + ":";
		x = 12;
		y += 22;
		lab = gui.makeJLabel(s,12,y,-1,18,f10,true,krit,null);
		x += lab.getWidth();
		mSokEnamn = gui.makeJTextField(x + 5,y+1,110,18,f9,true,krit,null,null);
		s = iSmartApp.getText(22,"") + ":";
		x = x + 5 + 120;
		lab = gui.makeJLabel(s,x,y,-1,18,f10,true,krit,null);
		x += lab.getWidth();
		mSokFnamn = gui.makeJTextField(x + 5,y+1,90,18,f9,true,krit,null,null);
		s = getText(23) + ":";
		x = 12;
		y += 22;
		lab = gui.makeJLabel(s,12,y,-1,18,f10,true,krit,null);
		x += lab.getWidth();
		mSokEnhet = gui.makeJComboBox(x + 5,y,130,18,f9,true,true,krit,null,null);
		mSokEnhet.setMaximumRowCount(50);
		gui.addComboBoxItems(mSokEnhet,CodeSystemPanel.getTextList(
				CodeSystemPanel.ENHCODES,-1,true),true,true);
		x += mSokEnhet.getWidth() + 5;
		mEnhKod = gui.makeJComboBox(x + 5,y,130,18,f9,false,true,krit,null,null);
		mEnhKod.setMaximumRowCount(50);
		gui.addComboBoxItems(mEnhKod,App.getEnhetsList(App.getDB()),true,true);
		// "mast" is not a selectable unit code. The combo is shown only to a "mast" login, and
		// both makeSelStr and checkFollowup read it.
		mEnhKod.removeItem("mast");
		mEnhKod.setVisible(App.loginData.unit.equals("mast"));
		s = getText(24) + ":";
		x = 12;
		y += 22;
		mSokDontypTxt = gui.makeJLabel(s,12,y,-1,18,f10,true,krit,null);
		x += lab.getWidth();
		mSokDontyp = gui.makeJComboBox(x + 5,y,120,18,f9,false,true,krit,null,null);
		mSokDontyp.addItem("");
		mSokDontyp.addItem(getText(25));
		mSokDontyp.addItem(getText(26));
		gui.adjustJComboBoxWidth(mSokDontyp);
		lab = gui.makeJLabel(getText(27) + ":",
				x + 5 + mSokDontyp.getWidth() + 10,y,-1,18,f10,true,krit,null);
		x += lab.getWidth();
		x += mSokDontyp.getWidth() + 20;
		mSokBlgr = gui.makeJComboBox(x,y,50,18,f9,false,true,krit,null,null);
		iSmartApp.fillBlgrMenu(mSokBlgr);
		gui.adjustJComboBoxWidth(mSokBlgr);
		text = getText(28);
		x = 12;
		y += 22;
		mTxDat1 = new rasTidpunkt(text,false,12,y,krit,f10,null);
		mTxDat1.doEnable(true);
		x += mTxDat1.getWidth();
		mTxDat2 = new rasTidpunkt("--",false,x,y,krit,f10,null);
		mTxDat2.doEnable(true);
		
		x = mSokFnamn.getX() + mSokFnamn.getWidth();
		text = getText(29);
		y += 25;
		mClearKrit = gui.makeJButton(text,x-70,y,70,16,f9,true,krit,this,null);
		// Hidden default button: pressing Enter in the window fires it, which runs getTableData
		// with the current criteria.
		mGetData = gui.makeJButton("",0,0,0,0,f9,true,this,this,null); // invisible
		mGetData.setVisible(false);
		krit.setSize(x + 10,y+25);
		z = krit.getX() + krit.getWidth() + 10;
		setPreferredSize(new Dimension(z,500));
		mAppTab.addTab(getText(1),null,new rasScrollPane(this),getText(0));
		mAppTab.setSelectedIndex(mAppTab.getTabCount()-1);
		// getRootPane walks up the parent chain, so this comes after the panel is added to the
		// tab.
		getRootPane().setDefaultButton(mGetData);
		// updateSearchGUI ignores calls until isInit is set, so item events fired while the combos
		// are being filled do nothing.
		isInit = true;
		updateSearchGUI();
	}
	/**
	 * Donor type applies only to organ 0. For the other organs it is reset to the blank entry, so
	 * makeSelStr adds no tpTyp filter.
	 */
	private void updateSearchGUI() {
		if(!isInit) return;
		curOrganIdx = mTxOrgan.getSelectedIndex();
		mSokDontypTxt.setEnabled(curOrganIdx == 0);
		mSokDontyp.setEnabled(curOrganIdx == 0);
		if(curOrganIdx != 0) mSokDontyp.setSelectedIndex(0);
	}
	/**
	 * Resets the text, combo and date criteria only. The include boxes and organ stay as they are,
	 * and no search runs.
	 */
	private void clearKriterier() {
		mSokBdate.setText("");
		mSokPnrKod.setText("");
		mSokEnamn.setText("");
		mSokFnamn.setText("");
		mSokEnhet.setSelectedIndex(0);
		mEnhKod.setSelectedIndex(0);
		mSokDontyp.setSelectedIndex(0);
		mSokBlgr.setSelectedIndex(0);
		mTxDat1.showData("");
		mTxDat2.showData("");
		mSokBdate.requestFocusInWindow();
	}
	public void dimGUI(boolean dim) {
		super.dimGUI(!dim);
		mArkiv.setEnabled(!dim);
		enableArkivMenu(true);
	}
	public void clearGUI() {
		super.clearGUI();
	}
	/**
	 * Swedish when App.langStr is "SWE" and English otherwise. Any number without a case returns
	 * an empty string.
	 */
	public static String getText(int z) {
		String lang = App.langStr;
		switch(z) {
		case 1:
			if(lang.equals("SWE")) return("Sökning/listning");
			else return("Search/lists");
		case 2:
			if(lang.equals("SWE")) return("hämta och lista data");
			else return("fetch and list data");
		case 3:
			if(lang.equals("SWE")) return("uppföljningskontroll 12 mån");
			else return("check follow-up 12 months");
		case 4:
			if(lang.equals("SWE")) return("tx-datum");
			else return("tx date");
		case 5:
			if(lang.equals("SWE")) return("avliden");
			else return("dead");
		case 6:
			if(lang.equals("SWE")) return("graftförlust");
			else return("graft loss");
		case 7:
			if(lang.equals("SWE")) return("enhet");
			else return("follow-up unit");
		case 8:
			if(lang.equals("SWE")) return("senaste data");
			else return("last follow-up");
		case 10:
			if(lang.equals("SWE")) return("Utskrift av lista transplanterade");
			else return("Printing list of transplanted");
		case 11:
			if(lang.equals("SWE")) return("Listan är lång och utskrift tar tid - vill du fortsätta? Antal rader är ");
			else return("Long list and print will take some time - do you want to continue? Number of rows is ");
		case 12:
			if(lang.equals("SWE")) return("transplantationsrond");
			else return("transplantion meeting");
		case 13:
			if(lang.equals("SWE")) return("kontroll ofullständiga data");
			else return("check incomplete data");
		case 15:
			if(lang.equals("SWE")) return("Transplanterad organ:");
			else return("Transplanted organ:");
		case 20:
			if(lang.equals("SWE")) return("Sökkriterier - basala data");
			else return("Search criteria - basal data");
		case 21:
			if(lang.equals("SWE")) return("Inkludera graftförlust");
			else return("Include graft loss");
		case 22:
			if(lang.equals("SWE")) return("Inkludera avlidna");
			else return("Include dead");
		case 23:
			if(lang.equals("SWE")) return("Uppföljningsenhet");
			else return("Follow-up unit");
		case 24:
			if(lang.equals("SWE")) return("Typ av donator");
			else return("Type of donor");
		case 25:
			if(lang.equals("SWE")) return("Levande donator");
			else return("Living donor");
		case 26:
			if(lang.equals("SWE")) return("Avliden donator");
			else return("Dead donor");
		case 27:
			if(lang.equals("SWE")) return("Blodgrupp");
			else return("Blood group");
		case 28:
			if(lang.equals("SWE")) return("Operationsdatum mellan:");
			else return("Operation date between:");
		case 29:
			if(lang.equals("SWE")) return("Rensa");
			else return("Clear");
		case 40:
			if(lang.equals("SWE")) return("Njure");
			else return("Kidney");
		case 41:
			if(lang.equals("SWE")) return("Pankreas");
			else return("Pancreas");
		case 42:
			if(lang.equals("SWE")) return("Lunga");
			else return("Lung");
		}
		return("");
	}
	/**
	 * The superclass handles the event first. Any source not matched below is taken as a menu item
	 * from the year or meeting menus: a numeric action command runs checkIncompleteData, and any
	 * other is treated as a unit code for getTpRond.
	 */
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		if(e.getSource() == _t) { 
			doTimeTask();
		}
		else if(e.getSource() == fItem1) { 
			getTableData("");
		}
		else if(e.getSource() == fItem2) { 
			checkFollowup();
		}
		else if(e.getSource() == fItem3) { 
			printList();
		}
		else if(e.getSource() == mGetData) {
			getTableData("");
		}
		else if(e.getSource() == mClearKrit) {
			clearKriterier();
		}
		else if(e.getSource() == mInclLoss) {
			getTableData("");
		}
		else if(e.getSource() == mInclDead) {
			getTableData("");
		}
		else {
			String s = e.getActionCommand();
			if(App.isNumeric(s))
				checkIncompleteData(s);
			else
				getTpRond(s);
		}
	}
	/**
	 * A combo change fires a DESELECTED and a SELECTED event, and only SELECTED is handled, so
	 * updateSearchGUI runs once per change.
	 */
	public void itemStateChanged(ItemEvent e) {
		if(e.getStateChange() != ItemEvent.SELECTED) return;
		if(e.getSource() == mTxOrgan) {
			updateSearchGUI();
		}
	}
	public void keyPressed(KeyEvent e) { }
	public void keyReleased(KeyEvent e) { }
	public void keyTyped(KeyEvent e) { }
	public void valueChanged(ListSelectionEvent e) {
	}

}
