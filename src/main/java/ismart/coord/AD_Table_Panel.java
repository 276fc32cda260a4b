/*
 * Runs a coordinator panel with three parts: a live table of ongoing donors, an archive list
 * filtered by a combo box or an import button, and a statistics form. Construction builds the GUI,
 * loads the active donors and starts a 30-second timer. enter restarts the timer and leave stops
 * it. Double-clicking a row in either table copies that row's id into curId, and getData opens
 * AdPanelBas with it. The new-donor button does the same with an empty id. Both archive queries go
 * through App.sendDatabase and are rendered by showListData.
 */
package ismart.coord;

import ismart.admin.CodeSystemPanel;
import ismart.admin.ImportExportPanel;
import ismart.app.App;
import ismart.app.LoginThread;
import ismart.app.StatFunc;
import ismart.base.iSmartApp;
import ismart.base.sjukhusMenu;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import obdeRio.GetScandiaAuth;
import obdeRio.PersonId;
import obdeRio.rasDB;
import obdeRio.rasPanel;
import obdeRio.rasScrollPane;
import obdeRio.rasTidpunkt;

import obderio.Privileges;
import obderio.R_string;
import obderio.Roles;
import obderio.db;
import obderio.gui;

public class AD_Table_Panel extends rasPanel 
	implements ListSelectionListener, KeyListener, 
	TableModelListener, ChangeListener,ItemListener {

	private static final long serialVersionUID = 3801662755834445921L;

	/**
	 * Coordination progress codes stored in ddonor_bas.status. DON_KLAR (8) is the boundary:
	 * getTableData lists only rows below it, and the archive queries select 8 and above.
	 */
	public static final int DIAGN_KLAR =4;
	public static final int ACCEPTED =5;
	public static final int DON_PLAN =6;
	public static final int DON_START =7;
	public static final int DON_KLAR =8;

	App mApp = App.mApp;

	/**
	 * Created with this panel as listener, so each tick arrives in actionPerformed. enter restarts
	 * it, and leave and close stop it.
	 */
	Timer mTimer;
	public boolean isInit = false;
	public boolean isSecure = false;
	public boolean isGuestDB = false;
	public boolean isKoord;
	public boolean isIVA; 
	public boolean showId;

	/**
	 * Donor id handed to getData. It is empty for a new donor; otherwise it is the id column of a
	 * double-clicked row.
	 */
	public String curId; // for the donator
	public String mIdStr;
	
	public int curCc;
	public int curTab = 0;
	public int confirmState;
	public int sX;
	
	public rasDB mData;
	public rasDB mIvaData;
	public rasDB mBatchData;
	
	JLabel mListChoiceTxt;
	JPanel mPanel1;
	JPanel mPanel2;
	JPanel mStatPanel;

	JTable mDDTable;
	JTable mListTable;
	JComboBox<String> mListChoice;
	JButton mNewDonor;
	JButton mGetStat;
	JButton mGetImports;

	rasTidpunkt mStartDate;
	rasTidpunkt mStopDate;
	sjukhusMenu mSjukhus;
	
	
	/**
	 * Constructor
	 */
	public AD_Table_Panel(JTabbedPane flik) {
		super(0,0,flik.getWidth(), flik.getHeight(),null,null,'n',null,flik);
		panelType = "AD_Table_Panel";

		initGUI();

		// Hämta donatorer och ta bort färdigbehandlade
		getTableData();

		// The first tick comes one second after start, then one every 30 seconds; each tick
		// reaches doTimeTask through actionPerformed.
		mTimer = new Timer(30000, this);
		mTimer.setInitialDelay(1000); //Time before first event
		mTimer.start();
		
		// Builds a PersonId from fixed inputs through GetScandiaAuth. When one comes back, its
		// birthdate, code1Str and modeStr are written to the import/export log.
		PersonId pid = GetScandiaAuth.makePnrToSmart("010180-0000", 
				"1980-01-01T00:00:00+00:00", "IS", "123456" );
		if ( pid != null ){
			ImportExportPanel.addLoggText("PersonId[class]="+pid.birthdate+" "
					+pid.code1Str + " mode=" + pid.modeStr);
		}
	}

	public void initGUI() {
		// A master application gets both flags without a role lookup. Both flags later decide
		// whether the new-donor button is enabled in dimGUI.
		isKoord = App.isMaster ? true : Roles.findRoles(Roles.ROLES.KOORD);
		isIVA = App.isMaster ? true : Roles.findRoles(Roles.ROLES.IVA);
		 
		makeGUI();
		setVisible(true);
	}

	@Override
	public boolean close() {
		mTimer.stop();
		return true;
	}

	public void doTimeTask() {
		// Ticks that arrive while the panel is not shown run no query.
		if (!this.isVisible())
			return;
		// Hämta donatorer och ta bort färdigbehandlade
		getTableData();
	}
	@Override
	public void enter() {
		getTableData();
		if ( mTimer != null )
			mTimer.restart();
		
	}
	@Override
	public void leave() {
		if ( mTimer != null )
			mTimer.stop();
	}
	/**
	 * Populate table
	 */
	public void getTableData() {
		// Without a live connection nothing is queried, and the table keeps its previous rows.
		if ( !LoginThread.socket_isConnected())
			return;

		// Selects eight columns in a fixed order. The loop below converts columns 0, 1 and 6 by
		// index, and the double-click handler reads the id from index 7, so this order must match
		// colNames in makeGUI.
		String sql = "select txenh, sjukhus, age, kon, blgr, dcd, status, id ";
		sql += "from PU.dbo.ddonor_bas where status<8";
		// An IVA user on the HU database sees only hospitals whose code starts with 1, plus 26010,
		// minus 10001 through 10004.
		if ( Roles.findRoles(Roles.ROLES.IVA,App.rolesStr)  && App.getDB().equals("HU")) {
			sql += " and (sjukhus like '1%' or sjukhus='26010') and sjukhus!='10001' ";
			sql += "and sjukhus!='10002' and sjukhus!='10003' and sjukhus!='10004'";
		}
		sql = App.sendDatabase(sql);
		
		if ( db.gotERROR(sql) )
			return;
		// An empty reply is replaced with an empty string before it is parsed.
		if ( db.EMPTY(sql))
			sql="";
		
		// Detaching the selection listener first keeps the clear and refill from raising selection
		// events to this panel.
		mDDTable.getSelectionModel().removeListSelectionListener(this);
		((DefaultTableModel) mDDTable.getModel()).setRowCount(0);
		rasDB dbData = new rasDB(sql);
		int rows = dbData.countRows();
		if ( rows == 0 )
			return;
		// The field count is taken from the first row. One rowData array serves every row because
		// DefaultTableModel.addRow copies the values into a new row.
		int cols = dbData.countFields(0);
		Object[] rowData = new Object[cols];
		for ( int i=0;i<rows;i++) {
			for ( int j=0;j<cols;j++ ){
				String str = dbData.getField(i, j);
				// Code columns become display text. Column 0 goes through the TXUNITS code system
				// and column 1 through HOSPITAL. Column 6 uses the localization key coordProgress
				// plus the status, so status 5 looks up coordProgress5.
				if ( j==0 ) {
					str = CodeSystemPanel.getTextFromCode(str, CodeSystemPanel.TXUNITS, 1);
				} else if ( j ==1 ) {
					str = CodeSystemPanel.getTextFromCode(str, CodeSystemPanel.HOSPITAL, -1);
				} else if ( j==6) {
					str = App.localize("coordProgress" + str);
				}
				rowData[j] = str;	
			}
			((DefaultTableModel) mDDTable.getModel()).addRow(rowData);
		}
		mDDTable.getSelectionModel().addListSelectionListener(this);
		gui.adjustJTableColumnWidth(mDDTable, 10, true);
	}
	
	public void getListData() {
		// Only the mast unit, with select rights on PRIV_CD, may load the archive, and only after
		// makeGUI has finished.
		if ( !isInit  || !App.loginData.unit.equals("mast") || 
				!App.privileges.maySelect(Privileges.PRIVILEGES.PRIV_CD) )
			return;
		int choice = mListChoice.getSelectedIndex();
		// Index 0 is the blank entry added first in makeGUI.
		if ( choice == 0 ) 
			return;
		String sql = 
				"select a.id,convert(char(8),birthdate,112),code1,enamn,fnamn, ";
		sql+="convert(char(8),tidp_opstart,112),convert(char(8),tidp_1stcontact,112),";
		sql+= "convert(char(8),tstamp,112), sjukhus, status from PU.dbo.unique_id y ";
		sql += "inner join PU.dbo.ddonor_bas a on y.uid=a.id where status";
		// Index k shows label getText(59 + k). So choice 1 (label 60) selects status 8, and choice
		// 2 (label 61) selects every status above 8 except 13 with an operation start. Choices 4
		// to 11 pick rows without an operation start. Each branch ends in a complete condition,
		// which getOwnersRules extends with an and clause.
		if ( choice==1 ) {
			sql += "=8 ";
		} else if ( choice==2){
			sql += ">8 and status!=13 and tidp_opstart is not null";	
		} else if ( choice==3){
			sql += "=13 and tidp_opstart is not null";	
		} else if ( choice==4){
			sql += ">8 and tidp_opstart is null";	
		} else if ( choice==5){
			sql += "=9 and tidp_opstart is null";	
		} else if ( choice==6){
			sql += "=10 and tidp_opstart is null";	
		} else if ( choice==7){
			sql += "=11 and tidp_opstart is null";	
		} else if ( choice==8){
			sql += "=12 and tidp_opstart is null";	
		} else if ( choice==9){
			sql += "=14 and tidp_opstart is null";	
		} else if ( choice==10){
			sql += "=15 and tidp_opstart is null";	
		} else if ( choice==11){
			sql += "=16 and tidp_opstart is null";	
		}
		sql += getOwnersRules();
		sql += " order by tidp_opstart desc,tidp_1stcontact desc";

		sql = App.sendDatabase(sql);

		showListData(sql);
	}
	public void getImportList() { 
		if ( !isInit  || !App.loginData.unit.equals("mast") || 
				!App.privileges.maySelect(Privileges.PRIVILEGES.PRIV_CD) )
			return;
		// Uses the same ten columns as getListData, so showListData can render both.
		String sql = 
				"select a.id,convert(char(8),birthdate,112),code1,enamn,fnamn, ";
		sql+="convert(char(8),tidp_opstart,112),convert(char(8),tidp_1stcontact,112),";
		sql+= "convert(char(8),a.tstamp,112),sjukhus,status from PU.dbo.unique_id y ";
		sql += "inner join PU.dbo.ddonor_bas a on y.uid=a.id inner join ";
		sql += "PU.dbo.ddonor_organ b on a.id=b.id";
		// Keeps finished donors (status 8) with a KI organ row owned by this database. The
		// transplant unit must be unset or differ from what StatFunc.convertDbToTxenh returns for
		// an empty argument.
		sql += " where status=8 and (txenh!=" + StatFunc.convertDbToTxenh("") + " or txenh is null)";
		sql += " and b.organ='KI' and b.ownerDB='" + App.getDB() + "'";
		sql += " order by tidp_insitu desc,tidp_1stcontact desc";

		sql = App.sendDatabase(sql);
		showListData(sql);
	}
	private void showListData(String sql) {
		// In secure mode, names shrink to their first letter and code1 is left off the birthdate.
		boolean isSec = App.mMenus.isSecure();
		
		if ( db.ERROR(sql, true,sql))
			return;
		if ( db.EMPTY(sql))
			sql="";
		
		((DefaultTableModel) mListTable.getModel()).setRowCount(0);
		mListTable.getSelectionModel().removeListSelectionListener(this);
		rasDB dbData = new rasDB(sql);
		int rows = dbData.countRows();
		if ( rows == 0 )
			return;
		int cols = dbData.countFields(0);
		Object[] rowData = new Object[cols];
		// Table column j is filled from these query columns: 0 birthdate with code1, 1 and 2 the
		// two name fields, 3 a date, 4 hospital text, 5 status text, 6 id.
		for ( int i=0;i<rows;i++) {
			for ( int j=0;j<cols;j++ ){
				String str;
				if ( j==0 ) {
					str = dbData.getField(i, 1);
					if (!isSec ) 
						str += "-" +dbData.getField(i,2);
				} else if ( j==1) {
					str = db.restoreMacString(dbData.getField(i, 3));
					if ( isSec && str.length() > 0 )
						str = str.substring(0, 1);
				} else if ( j==2) {
					str = db.restoreMacString(dbData.getField(i, 4));
					if ( isSec && str.length() > 0 ) 
						str = str.substring(0, 1);
				} else if ( j==3) {
					// Shows the first non-empty of operation start, first contact and record
					// timestamp, then formats it. For example, an empty operation start with a
					// first-contact value shows the first-contact date.
					str = dbData.getField(i, 5);
					if (str.length() == 0) 
						str = dbData.getField(i, 6);
					if (str.length() ==0) 
						str = dbData.getField(i, 7);
					str = db.formatDate(str, 1);
				} else if ( j==4) {
					str= CodeSystemPanel.getTextFromCode(dbData.getField(i, 8), CodeSystemPanel.HOSPITAL, -1);	
				} else if ( j==5) {
					str= dbData.getField(i, 9);
					// An empty status shows blank. Any other text must be an integer, or
					// Integer.parseInt throws NumberFormatException.
					int progress = str.equals("") ? -1 : Integer.parseInt(str);
					str = progress == -1 ? "" : AdPanelBas.convertCoordProgressToString(progress);
				} else if ( j==6) {
					// The id goes last so the double-click handler can read it at index 6.
					str = dbData.getField(i,0);
				} else {
					str = dbData.getField(i, j);
				}
				rowData[j] = str;	
			}
			((DefaultTableModel) mListTable.getModel()).addRow(rowData);
		}
		gui.adjustJTableColumnWidth(mListTable, 10, true);
		mListTable.getSelectionModel().addListSelectionListener(this);
		
	}

	private String getOwnersRules() {
		// UP and HU see each other's records; any other database sees only its own. For example,
		// TE appends and ownerDB='TE'.
		String owner=App.getDB();
		if ( owner.equals("UP") || owner.equals("HU"))
			return " and (ownerDB='UP' or ownerDB='HU')";
		return " and ownerDB='" + owner + "'";
	}

	@Override
	public void idSet(String idStr, boolean recordCreated) {
		// Not used
	}
	public void getData() {
		// Creates a new AdPanelBas on the application tabs and passes curId to setNData, so
		// callers must set curId first.
		new AdPanelBas(mAppTab).setNData(curId);
	}

	public void makeStats() {
		// Without a start date no statistics are made; the stop date may be empty.
		String d1 = mStartDate.makeTidpunktStr();
		if (d1.length()==0)
		    return;
		String d2 = mStopDate.makeTidpunktStr();
		// The hospital menu shows text, so the selection is turned back into a HOSPITAL code for
		// AdStatistik.
		String hospStr = CodeSystemPanel.getCodeFromText((String) mSjukhus.getSelectedItem(), CodeSystemPanel.HOSPITAL, -1);
		new AdStatistik(mApp.mAppTab,d1,d2,hospStr);
	}

	@Override
	public void makeGUI() {
		super.makeGUI();
		int x, y;
		TitledBorder border;
		JPanel sp;

		// Reserves 230 pixels on the right for the side controls and 120 below. The active table
		// gets a third of the remaining height and the archive two thirds. For example, a 1030x720
		// panel gives an 800-wide, 200-high top panel and a 400-high bottom panel.
		int mW = getWidth() - 230;
		int mH = getHeight() - 120;

		border = BorderFactory.createTitledBorder(getText(15));
		border.setTitleFont(App.mF10b);
		mPanel1 = gui.makeJPanel(10, 20,mW, mH / 3, border,null,'n');
		add(mPanel1);

		Object[] colNames = new Object[] { getText(20),getText(21),
				App.localize("age"), getText(23), getText(24), "DCD", 
				getText(25),"id"};

		// Cells are read-only; rows change only by reloading from the database.
		TableModel model = new DefaultTableModel(colNames, 0) {
			private static final long serialVersionUID = -3280990762488887318L;
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		mDDTable = new JTable(model);
		mDDTable.setFont(App.mF10);
		mDDTable.setDragEnabled(false);
		mDDTable.getTableHeader().setFont(App.mF10);
		mDDTable.getTableHeader().setReorderingAllowed(false);
		mDDTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mDDTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		mDDTable.getSelectionModel().addListSelectionListener(this);
		// Center align some of the columns
		DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
		centerRenderer.setHorizontalAlignment( JLabel.CENTER );
		// Adjust width of columns
		int[] colWidths = {120, 220, 50, 40, 40, 40, 300, 50 };
		for ( int i=0; i<8; ++i){
			TableColumn column = mDDTable.getColumnModel().getColumn(i);
			column.setPreferredWidth(colWidths[i]);
			column.setMaxWidth(colWidths[i]);
			if ( i > 1 && i < 6 )
				column.setCellRenderer( centerRenderer );
		}
		sp = gui.makeJPanel(4,16, mPanel1.getWidth()-7, mPanel1.getHeight()-20, null, mPanel1,'B');
		sp.add(new JScrollPane(mDDTable));
		mDDTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// A double-click opens the selected donor. With no row sorter, the view row
				// indexes the model directly, and column 7 holds the raw id.
				if (e.getClickCount() == 2) {
					int row = mDDTable.getSelectedRow();
					if (row == -1)
						return;
					String id = (String)((DefaultTableModel)mDDTable.getModel()).getValueAt(row, 7);
					curId = id;
					getData();
				}
			}
		});
		
		/**
		 * GUI list panel
		 */
		x = mPanel1.getX();
		y = mPanel1.getY() + mPanel1.getHeight() + 8;
		String listLabel = getText(10) + ":";
		x += 6;
		mListChoiceTxt = gui.makeJLabel(listLabel, x, y, -1, 18, App.mF2, true, this, null);
		x += mListChoiceTxt.getWidth() + 5;
		mListChoice = gui.makeJComboBox(x, y, 165, 18, App.mF9, false, true, this, this, null);
		// The blank entry keeps index 0 as no choice. The eleven labels 60 to 70 must stay in the
		// order that getListData's branches expect.
		mListChoice.addItem("");
		for ( int i=0;i<11;++i)
			mListChoice.addItem(getText(60+i));
		mListChoice.setMaximumRowCount(30);
		gui.adjustJComboBoxWidth(mListChoice);
		x += mListChoice.getWidth() + 10;
		mGetImports = gui.makeJButton("Njurimporter", x, y+1, 165, 16, App.mF9, true, this, this, null);
		// Loads the import list at once, independent of the archive combo box.
		mGetImports.addActionListener(e -> getImportList());
		
		border = BorderFactory.createTitledBorder(getText(16));
		border.setTitleFont(App.mF10b);
		y += 25;
		x = mPanel1.getX();
		mPanel2 = gui.makeJPanel(x, y, mW, 2 * mH / 3, border,null,'n');
		add(mPanel2);
		
		Object[] listColNames = new Object[] { iSmartApp.getText(20,""),
				iSmartApp.getText(21,""),iSmartApp.getText(22,""), App.localize(R_string.R.DATE),
				iSmartApp.getText(24,""),iSmartApp.getText(25,""), "id"};
		model = new DefaultTableModel(listColNames, 0) {
			private static final long serialVersionUID = -1566071244324020066L;
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};

		mListTable = new JTable(model);
		mListTable.setFont(App.mF10);
		mListTable.setDragEnabled(false);
		mListTable.getTableHeader().setFont(App.mF10);
		mListTable.getTableHeader().setReorderingAllowed(false);
		mListTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mListTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		mListTable.getSelectionModel().addListSelectionListener(this);
		
		DefaultTableCellRenderer listCenterRenderer = new DefaultTableCellRenderer();
		listCenterRenderer.setHorizontalAlignment( JLabel.CENTER );
		int[] listColWidths = {100, 75, 75, 70, 195, 100, 30 };
		for ( int i=0; i<7; ++i){
			TableColumn column = mListTable.getColumnModel().getColumn(i);
			column.setPreferredWidth(listColWidths[i]);
			// Unlike the top table, each column may grow 100 pixels past its preferred width.
			column.setMaxWidth(listColWidths[i]+100);
		}
		sp = gui.makeJPanel(4,16,mPanel2.getWidth()-7,mPanel2.getHeight()-20,null,mPanel2,'B');
		sp.add(new JScrollPane(mListTable));
		mListTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					int row = mListTable.getSelectedRow();
					if (row == -1)
						return;
					String id = (String)((DefaultTableModel)mListTable.getModel()).getValueAt(row, 6);
					
					curId= id;
					getData();
				}
			}
		});
		/*
		 * Ny donator knappen
		 */
		x = mPanel1.getX() + mPanel1.getWidth() + 5;
		// Starting point for the statistics box: right of the active panel and, after the later
		// step of 50, 60 pixels below its top.
		y = mPanel1.getY() + 10;
		String str = getText(11);
		// Right-aligned to the archive panel, on the same row as the import button.
		mNewDonor = gui.makeJButton(str, mPanel2.getX()+mPanel2.getWidth() - 166,
				mGetImports.getY(), 165, 16, App.mF9, true, this, this, null);
		
		/**
		 * OPO Statistics panel
		 */
		border = BorderFactory.createTitledBorder(getText(1));
		border.setTitleFont(App.mF10b);
		y += 50;		
		mStatPanel = gui.makeJPanel(x, y, 165, 90, border,this,'n');
		mStatPanel.setEnabled(true);
		x = 10;
		y = 20;
		mStartDate = new rasTidpunkt(getText(2),false,x,y,mStatPanel,App.mF9,null);
		mStartDate.doEnable(true);
		mStartDate.doDim(false);
		y += 20;
		mStopDate = new rasTidpunkt(getText(3),false,x,y,mStatPanel,App.mF9,null);
		mStopDate.doEnable(true);
		mStopDate.doDim(false);
		mStopDate.setLabelWidth(mStartDate.getLabelWidth());
		mStartDate.setNext(mStopDate.mDag);
		
		x = 5;
		y+=25;
		mSjukhus = new sjukhusMenu("",x,y,0,18,mStatPanel);
		mSjukhus.setEnabled(true);
		mSjukhus.setFont(App.mF9);

		y+=20;
		mGetStat = gui.makeJButton(getText(4), x=10,y, 75, 16, App.mF10, true, mStatPanel, this, null);
		// The box is shrunk to fit the hospital menu and the button. The button then stretches to
		// the box width minus a 10-pixel margin on each side.
		mStatPanel.setSize(mSjukhus.getX()+mSjukhus.getWidth()+10,mGetStat.getY()+22);
		mGetStat.setSize(mStatPanel.getWidth()-2*x,mGetStat.getHeight());
		
		// Until this is set, getListData, getImportList and stateChanged return at once, so events
		// raised while the GUI is being built load nothing.
		isInit=true;
		
		this.setPreferredSize(new Dimension(mStatPanel.getX()+mStatPanel.getWidth()+10,mListTable.getY()+mListTable.getHeight()+10));
		// The panel is wrapped in a rasScrollPane, added as a new tab and selected.
		mAppTab.addTab(App.localize("coordAD"), null, new rasScrollPane(this), "");
		mAppTab.setSelectedIndex(mAppTab.getTabCount()-1);
	}

	@Override
	public void dimGUI(boolean flag) {
		super.dimGUI(flag);
		mArkiv.setEnabled(!flag);
		// The new-donor button ignores flag. It is on for coordinators, IVA users or the TE
		// database.
		mNewDonor.setEnabled(isKoord || isIVA || App.getDB().equals("TE"));
		enableArkivMenu(true);
	}

	@Override
	public void clearGUI() {
		super.clearGUI();
		// Clearing always leaves the panel dimmed, with the archive control disabled.
		dimGUI(true);
	}

	/**
	 * Returns the Swedish text when App.langStr is SWE and English otherwise. An id without a case
	 * returns an empty string in both languages.
	 */
	public static String getText(int iD) {
		String svSvar;
		String engSvar;
		switch (iD) {
		case 1:
			svSvar = "Statistik";
			engSvar = "Statistics";
			break;
		case 2:
			svSvar = "Startdatum:";
			engSvar = "Startdate:";
			break;
		case 3:
			svSvar = "Slutdatum:";
			engSvar = "Stopdate";
			break;
		case 4:
			svSvar = "Sök";
			engSvar = "Search";
			break;
		case 10:
			svSvar = "Lista gamla data";
			engSvar = "List old data";
			break;
		case 11:
			svSvar = "Ny/öppna donator";
			engSvar = "New/open donor";
			break;
		case 15:
			svSvar = "Aktuella AD"; 
			engSvar = "Current DD"; 
			break;
		case 16:
			svSvar = "Arkiv tidigare donatorer"; 
			engSvar = "Archive previous donors"; 
			break;
		case 20:
			svSvar = "Tx-enhet"; 
			engSvar = "Tx-unit";
			break;
		case 21:
			svSvar = "Donatorssjukhus"; 
			engSvar = "Donor hospital";
			break;
		case 23:
			svSvar = "Kön"; 
			engSvar = "Sex";
			break;
		case 24:
			svSvar = "Blgr"; 
			engSvar = "Blgr";
			break;
		case 25:
			svSvar = "Status"; 
			engSvar = "Status";
			break;
		case 60:
			svSvar = "Donation klar";
			engSvar = "Donation done";
			break;
		case 61:
			svSvar = "Donation avbruten";
			engSvar = "Donation interrupted";
			break;
		case 62:
			svSvar = "Inga organ transplanterade";
			engSvar = "No organs transplanted";
			break;
		case 63:
			svSvar = "Avskriven som donator";
			engSvar = "Refused";
			break;
		case 64:
			svSvar = "Medicinsk kontraindikation";
			engSvar = "Medical contraindication";
			break;
		case 65:
			svSvar = "Avskriven ej samtycke";
			engSvar = "No consent";
			break;
		case 66:
			svSvar = "Avskriven anhörigveto";
			engSvar = "Veto from next of kin";
			break;
		case 67:
			svSvar = "Avskriven annan anledning";
			engSvar = "Other reason";
			break;
		case 68:
			svSvar = "Utvecklar inte total hjärninfarkt";
			engSvar = "Doesn't develop braindeath";
			break;
		case 69:
			svSvar = "Rättsmedicinskt veto";
			engSvar = "veto from forensic dept";
			break;
		case 70:
			svSvar = "Avled före diagnostik kunde göras";
			engSvar = "Died before diagnostics could be done";
			break;
		case 100:
			svSvar = "Tidig förfrågan";
			engSvar = "Early notification";
			break;
		case 101:
			svSvar = "Första diagnostik klar";
			engSvar = "First brain death diagnosis ready";
			break;
		case 102:
			svSvar = "Väntar på cerebral angio";
			engSvar = "Waiting for cerebral angiography";
			break;
		case 103:
			svSvar = "Diagnostik klar";
			engSvar = "Brain death diagnosis";
			break;
		case 104:
			svSvar = "Accepterad donator";
			engSvar = "Donor accepted";
			break;
		case 105:
			svSvar = "Donation planerad";
			engSvar = "Donation planned";
			break;
		case 106:
			svSvar = "Donation påbörjad";
			engSvar = "Donation in progress";
			break;
		case 107:
			svSvar = "Donation klar";
			engSvar = "Donation ready";
			break;
		case 108:
			svSvar = "Medicinsk kontraindikation";
			engSvar = "Medical contraindication";
			break;
		case 109:
			svSvar = "Avskriven ej samtycke";
			engSvar = "kkk";
			break;
		case 110:
			svSvar = "Avskriven anhörigveto";
			engSvar = "Veto";
			break;
		case 111:
			svSvar = "Avskriven annan anledning";
			engSvar = "Other reason";
			break;
		case 112:
			svSvar = "Inga organ transplanterade";
			engSvar = "No organs transplanted";
			break;
		case 113:
			svSvar = "Utvecklar inte total hjärninfarkt";
			engSvar = "Do not develop brain death";
			break;
		case 114:
			svSvar = "Rättsmedicinskt veto";
			engSvar = "veto from forensic dept";
			break;
		case 115:
			svSvar = "Avled före diagnostik kunde göras";
			engSvar = "Died before diagnostics could be done";
			break;
		default:
			return "";
		}
		if (App.langStr.equals("SWE"))
			return svSvar;
		return engSvar;
	}
	/************************************************
	 * Callbacks 
	 ************************************************/
	@Override
	public void actionTaken(String butStr) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The base class handles the event first; then its source picks the action. Timer ticks
		// arrive here because the timer was created with this panel as listener.
		super.actionPerformed(e);
		if (e.getSource()==mNewDonor) {
			curId = "";
			getData();
		} else if ( e.getSource()==mTimer) {
			doTimeTask();
		} else if ( e.getSource()==mGetStat) {
			makeStats();
		}
	}

	public void stateChanged(ChangeEvent e) {
		if (!isInit)
			return;

	}

	public void keyPressed(KeyEvent arg0) {
	}

	public void keyReleased(KeyEvent arg0) {
	}

	public void keyTyped(KeyEvent arg0) {
	}

	public void tableChanged(TableModelEvent arg0) {
	}

	public void valueChanged(ListSelectionEvent e)  {
	}

	public void itemStateChanged(ItemEvent e) {
		// Only SELECTED is handled, because a change of choice also raises DESELECTED for the old
		// item and the query would otherwise run twice.
		if ( e.getSource() == mListChoice && e.getStateChange() == ItemEvent.SELECTED) {
			getListData();
		} 
	}
}
