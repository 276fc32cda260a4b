/*
 * Shows and edits one id's functional test results (weight, waist, hand and thigh strength,
 * balance, toe and heel counts, stair, walk, STS30 and ADL), one record per test date, either as a
 * form or as a table with one column per date. Rows come from one of two places: a rasDB set
 * through setData when parType is NTXUTREDN, or the parent NjTxRecipPanel's ddesc child rows
 * "funcTest". showData copies one row into the fields and setTableData fills the table; updateData
 * turns the edits into SQL text, guarded by the row's cc counter. The usual call order is the
 * constructor, then setData, then showData or NData, then updateData, and after the data is
 * reloaded, setCurSel.
 */
package ismart.base;

import ismart.app.App;
import ismart.app.App.PANEL;
import ismart.nrecip.NjTxRecipPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import obdeRio.rasDB;

import obderio.R_string;
import obderio.date;
import obderio.db;
import obderio.gui;
import obderio.sql;

public class FuncTestPanel extends JPanel implements ActionListener, KeyListener {

	private static final long serialVersionUID = -1025882040382558928L;
	/**
	 * The order matches the columns selected by makeSQLselectStr, so findData uses a name's
	 * position as the field index into mData: "date" is field 1 and "cc" is field 22.
	 */
	public static String colarray[] = { "id", "date", "vikt", "waist", "hstyrkR", "hstyrkL", "balans", "borg", "taR"
			, "taL", "taB", "halR", "halL", "halB", "sts30", "larstyrkR", "larstyrkL", "trapptest", "walktest", "adl"
			, "anv", "tstamp", "cc"};
	/**
	 * Row source used only when parType is NTXUTREDN; setData(rasDB, String) replaces it and
	 * setData(String) sets it to null.
	 */
	private rasDB mData;
	// GUI
	int posX, posY;
	/**
	 * Row last shown by showData; prevData and updateData read the earlier values and the cc
	 * counter from this row.
	 */
	int curRow;
	/**
	 * Set as the last step of makeGUI; until then dimGUI and clearGUI return at once.
	 */
	boolean _init = false;
	/**
	 * True from NData until the next showData; makes prevData return "" and makes updateData emit
	 * an insert before the update.
	 */
	boolean newdata = false;
	/**
	 * True while the table panel is shown in place of the form labels and fields.
	 */
	boolean tablevis= false;
	/**
	 * Id of the current record set; updateData pastes it unquoted into the SQL as the id value.
	 */
	private String curId="";
	/**
	 * Date of the last record updateData built SQL for; setCurSel looks it up again to show it
	 * after a reload.
	 */
	private String curSel="";
	private Object mPar;
	/**
	 * Chooses the row source: NTXUTREDN means mData is used and mPar is cast to NTxUtredDialog in
	 * setCurSel.
	 */
	private PANEL parType;
	// container panels
	private JPanel mContainer;
	private JPanel mTablePanel;
	// labels
	private JLabel mDatumTxt, mAnv, mLangdTxt, mViktTxt, mBMItxt, mYtTxt, mWaistTxt, mBalansTxt, mBorgTxt
					, mHandStrTxt, mHandStrTxt2, mTa1Txt, mTa2Txt, mTa3Txt, mHal1Txt, mHal2Txt, mHal3Txt
					, mSTS30Txt, mLarStrTxt, mLarStrTxt2, mVanTxt, mWalkTxt, mADLTxt;
	// text fields
	private JTextField mDatum, mLangd, mVikt, mWaist, mHandStrR, mHandStrL, mBalans, mBorg, mTaR, mTaL, mTaB
					, mHalR, mHalL, mHalB, mSTS30, mLarStrR, mLarStrL, mVan, mWalk, mADL;
	// table
	private JTable mTable;
	private JScrollPane sc;
	// buttons
	private JButton mNewData, mToggleTable;
	// arrays
	public ArrayList<JLabel> mLabels = new ArrayList<JLabel>();
	/**
	 * makeGUI fills these lists by passing them to the gui factory; dimGUI, clearGUI and
	 * toggleTable loop over them. The height label, the height field and the buttons are created
	 * with a null list, so they stay outside those loops.
	 */
	public ArrayList<JTextField> mTextFields = new ArrayList<JTextField>();

	/**
	 * Builds the controls, adds this panel to the container, then dims the form until data is set.
	 */
	public FuncTestPanel(Object parent, PANEL pType, JPanel container, int x, int y) {
		mPar=parent;
		parType=pType;
		mContainer = container;
		posX = x;
		posY = y;
		makeGUI();
		dimGUI(true);
	}

	/**
	 * Column order must match colarray. Convert style 112 returns the date as yyyymmdd, and
	 * ordering by date makes row index 0 the earliest test. For example, db "x" and id "7" end the
	 * query with "from x.dbo.funcTest where id=7 order by date".
	 */
	public static String makeSQLselectStr(String db, String id) {
		String s = "select id,convert(char(8),date,112),vikt,waist,hstyrkR,hstyrkL,";
		s += "balans,borg,taR,taL,taB,halR,halL,halB,sts30,larstyrkR,larstyrkL,";
		s += "trapptest,walktest,adl,";
		s += "anv,tstamp,cc from ";
		s += db + ".dbo.funcTest";
		s += " where id=" + id;
		s += " order by date";
		return s;
	}

	/**
	 * With NTXUTREDN, the name is searched linearly in colarray and an unknown name returns "".
	 * For example, "waist" is at index 3, so the result is mData.getField(row, 3). Otherwise the
	 * lookup goes to the parent's ddesc for table "funcTest", and any other parent gives "".
	 */
	public String findData(String colname, int row) {
		if(parType==PANEL.NTXUTREDN) {
			int i;
			for (i = 0; i < colarray.length; i++)
				if (colname.equals(colarray[i]))
					break;
			if (i == colarray.length)
				return "";
			return mData.getField(row, i);
		}
		if(mPar instanceof NjTxRecipPanel)
			return ((NjTxRecipPanel)mPar).ddesc.findChildData(colname, "funcTest", row);
		return "";
	}

	/**
	 * Previous value used by updateData to decide what changed; it is always "" for a record not
	 * yet saved.
	 */
	private String prevData(String colname) {
		return newdata ? "" : findData(colname, curRow);
	}

	/**
	 * Dims and clears everything first, then re-enables only the date field, prefilled with today,
	 * so a new test starts from its date. newdata is set last.
	 */
	void NData() {
		dimGUI(true);
		clearGUI();
		if(tablevis) toggleTable();
		mDatum.setText(date.today());
		mDatum.setEditable(true);
		mDatumTxt.setEnabled(true);
		mDatum.setEnabled(true);
		mDatum.requestFocusInWindow();
		newdata=true;
	}
	
	/**
	 * Does nothing while curSel is empty. The parent's findFtextIndex maps the saved date to a row
	 * index, and a negative index leaves the form as it is.
	 */
	public void setCurSel() {
		if(curSel.length()>0) {
			int z=-1;
			if(parType==PANEL.NTXUTREDN)
				z=((NTxUtredDialog)mPar).findFtextIndex(curSel);
			else if(mPar instanceof NjTxRecipPanel)
				z=((NjTxRecipPanel)mPar).findFtextIndex(curSel);
			if(z>=0)
				showData(z);
		}		
	}
	
	/**
	 * Fields and table take turns in the same area; the button caption flips between getText(50)
	 * and getText(51).
	 */
	void toggleTable() {
		tablevis=!tablevis;
		for (int i = 0; i < mLabels.size(); i++)
			mLabels.get(i).setVisible(!tablevis);
		for (int i = 0; i < mTextFields.size(); i++)
			mTextFields.get(i).setVisible(!tablevis);
		mTablePanel.setVisible(tablevis);
		mToggleTable.setText(tablevis ? getText(51) : getText(50));
	}

	/**
	 * setTableData runs before clearGUI and reads the height field, which clearGUI leaves
	 * untouched. The form stays dimmed until showData or NData.
	 */
	public void setData(rasDB d,String id) {
		mData=d;
		curId=id;
		setTableData();		
		clearGUI();
		dimGUI(true);
	}

	/**
	 * Same reset as the other setData, but with no rasDB, so the rows come only from the parent
	 * panel.
	 */
	public void setData(String id) {
		mData=null;
		curId=id;
		setTableData();		
		clearGUI();
		dimGUI(true);
	}
	
	/**
	 * Row count from whichever source findData uses; 0 for any other parent.
	 */
	public int countRows() {
		if(parType==PANEL.NTXUTREDN)
			return mData.countRows();
		if(mPar instanceof NjTxRecipPanel)
			return ((NjTxRecipPanel)mPar).ddesc.countChildRows("funcTest");
		return 0;
	}
	
	public void setLangd(String s) {mLangd.setText(s);}
	public String getLangd() {return mLangd.getText();}
	/**
	 * A later dimGUI call overrides the button states, because it always enables mNewData and sets
	 * mToggleTable from its own argument.
	 */
	public void enableLangd(boolean b) {
		mLangdTxt.setEnabled(b);
		mLangd.setEditable(b);
		mNewData.setEnabled(b);
		mToggleTable.setEnabled(b);
	}
	
	/**
	 * Returns without change for a negative index, an index at or past countRows, or a row with an
	 * empty date. Otherwise it fills every field from row z.
	 */
	public void showData(int z) {
		if(z<0) return;
		curRow=z;
		int totRows=countRows();
		if(totRows==0 || curRow>totRows-1) return;
		String ps=findData("date", curRow);
		if(ps.length()==0) return;
		mDatum.setText(db.formatDate(ps, 1));
		mVikt.setText(rasDB.floatToString(findData("vikt", curRow), 1));
		// Must follow mVikt.setText, because calcBMI reads the weight field that was just filled.
		calcBMI();
		mWaist.setText(findData("waist", curRow));
		mHandStrR.setText(rasDB.floatToString(findData("hstyrkR", curRow), 1));
		mHandStrL.setText(rasDB.floatToString(findData("hstyrkL", curRow), 1));		
		mBalans.setText(findData("balans", curRow));
		mBorg.setText(findData("borg", curRow));
		mTaR.setText(findData("taR", curRow));
		mTaL.setText(findData("taL", curRow));
		mTaB.setText(findData("taB", curRow));
		mHalR.setText(findData("halR", curRow));
		mHalL.setText(findData("halL", curRow));
		mHalB.setText(findData("halB", curRow));
		mLarStrR.setText(rasDB.floatToString(findData("larstyrkR", curRow), 1));
		mLarStrL.setText(rasDB.floatToString(findData("larstyrkL", curRow), 1));	
		mVan.setText(findData("trapptest", curRow));
		mWalk.setText(findData("walktest", curRow));
		mSTS30.setText(findData("sts30", curRow));
		mADL.setText(findData("adl", curRow));
		
		// The date stays read-only because updateData uses it in the where clause to find the
		// stored row.
		dimGUI(false);
		mDatum.setEditable(false);
		newdata=false;		
		if(tablevis) toggleTable();
	}

	/**
	 * The table is transposed: row r holds measure r, column 0 holds the labels, and column i+1
	 * holds test i in date order.
	 */
	public void setTableData() {
		// create new columns as required
		int datarows=countRows();
		// Only adds columns, never removes them. For example, 3 rows make it add columns until
		// there are 4.
		while(mTable.getColumnCount()<datarows+1)
			((javax.swing.table.DefaultTableModel)mTable.getModel()).addColumn("");
		// first collumn width
		TableColumn tc = mTable.getColumnModel().getColumn(0);
		tc.setPreferredWidth(125);
		tc.setMaxWidth(125);
		// set other column widths
		for(int i=1; i<mTable.getColumnCount(); i++) {
			tc = mTable.getColumnModel().getColumn(i);
			tc.setPreferredWidth(50);
			tc.setMaxWidth(50);
		}
		// calc height in meters
		String s1=rasDB.removeNonNumbers(mLangd.getText());
		// The height field is read as whole centimetres and turned into metres, so "175" becomes
		// 1.75. No digits gives 0, which skips the BMI row calculation.
		float langd= s1.length()>0 ? (Integer.parseInt(s1)/100f) : 0f;
		// set data
		mTable.getColumnModel().getColumn(0).setHeaderValue("");
		for(int i=0; i<countRows(); i++) {
			String ps=rasDB.removeNonNumbers(findData("date", i));
			// Drops the first two digits, so a yyyymmdd date shows as yymmdd to fit the 50-pixel
			// columns.
			if(ps.length()>2) ps=ps.substring(2);
			mTable.getColumnModel().getColumn(i+1).setHeaderValue(ps);
			s1=rasDB.floatToString(findData("vikt", i), 1);
			mTable.setValueAt(s1, 0, i+1);
			// With height 1.75 and weight "70.0", BMI is 70 / 3.0625 = 22.857, shown as "22.9".
			// Without height or weight, s1 keeps the weight text.
			if(langd>0 && s1.length()>0) {
				float vikt=Float.parseFloat(s1);
				s1=rasDB.floatToString(vikt/(langd*langd), 1);
			}
			mTable.setValueAt(s1, 1, i+1);			
			mTable.setValueAt(findData("waist", i), 2, i+1);
			mTable.setValueAt(rasDB.floatToString(findData("hstyrkR", i), 1), 3, i+1);
			mTable.setValueAt(rasDB.floatToString(findData("hstyrkL", i), 1), 4, i+1);
			mTable.setValueAt(findData("balans", i), 5, i+1);			
			mTable.setValueAt(findData("borg", i), 6, i+1);						
			mTable.setValueAt(findData("taR", i), 7, i+1);			
			mTable.setValueAt(findData("taL", i), 8, i+1);			
			mTable.setValueAt(findData("taB", i), 9, i+1);
			mTable.setValueAt(findData("halR", i), 10, i+1);			
			mTable.setValueAt(findData("halL", i), 11, i+1);			
			mTable.setValueAt(findData("halB", i), 12, i+1);
			mTable.setValueAt(findData("larstyrkR", i), 13, i+1);
			mTable.setValueAt(findData("larstyrkL", i), 14, i+1);
			mTable.setValueAt(findData("trapptest", i), 15, i+1);
			mTable.setValueAt(findData("walktest", i), 16, i+1);
			mTable.setValueAt(findData("sts30", i), 17, i+1);
			mTable.setValueAt(findData("adl", i), 18, i+1);
		}
	}

	/**
	 * Both result labels are cleared first, so an early return on an empty height or weight leaves
	 * them blank. BMI uses height in cm: 70 kg and 175 cm give 10000*70/175/175 = 22.857, shown as
	 * "BMI=22.9".
	 */
	public void calcBMI() {
		mBMItxt.setText("");mYtTxt.setText("");
		String s1=rasDB.removeNonNumbers(mLangd.getText());
		if(s1.length()==0) return;
		String s2=rasDB.removeNonNumbersKeepKommaToPunkt(mVikt.getText());
		if(s2.length()==0) return;
		float langd=Integer.parseInt(s1);
		float vikt=Float.parseFloat(s2);
		mBMItxt.setText("BMI="+rasDB.floatToString(10000*vikt/langd/langd, 1));
		// Body surface as 0.007184 * weight^0.425 * height_cm^0.725; 70 kg and 175 cm give about
		// 6.084 * 42.29 * 0.007184 = 1.848.
		float kyta=(float)(Math.pow(vikt, 0.425)*Math.pow(langd, 0.725)*0.007184);
		// Results under 0.1 are hidden. Otherwise adding 0.005 and truncating rounds to two
		// decimals, so 1.848 becomes 185/100 = "1.85".
		s1=kyta<0.1 ? "" : getText(13)+"="+Float.toString(((int)((kyta+0.005)*100))/100f);
		mYtTxt.setText(s1);
	}

	/**
	 * Returns "" when the date is empty or fails date.testDate. For a new test, the text starts
	 * with "SQLLIST\001", followed by an insert-if-absent for (id, date, cc=1) closed by \002. The
	 * update after it is also wrapped in \001…\002.
	 */
	public String updateData() {
		// check valid date
		String s="";
		String ps=mDatum.getText();
		if(ps.length()==0 || !date.testDate(ps)) return s;
		if(newdata) {
			s="SQLLIST\001";
			s+="if not exists (select id from "+App.getDB()+".dbo.funcTest where id="+curId;
			s+=" and date='"+ps+"')";
			s+=" insert into "+App.getDB();
			s+=".dbo.funcTest (id,date,cc) values (";
			s+=curId+",'"+ps+"',1)";
			s+="\002";
		}
		String s2="";
		// s2 collects the column assignments built by the sql helpers from each earlier value and
		// the current field text. The helper choice sets each column's type: float with one
		// decimal, or int.
		s2=sql.updSQLstr_float(s2, "vikt", prevData("vikt"), mVikt.getText(), 1);
		s2=sql.updSQLstr_int(s2, "waist", prevData("waist"), mWaist.getText());
		s2=sql.updSQLstr_float(s2, "hstyrkR", prevData("hstyrkR"), mHandStrR.getText(), 1);
		s2=sql.updSQLstr_float(s2, "hstyrkL", prevData("hstyrkL"), mHandStrL.getText(), 1);
		s2=sql.updSQLstr_int(s2, "balans", prevData("balans"), mBalans.getText());
		s2=sql.updSQLstr_int(s2, "borg", prevData("borg"), mBorg.getText());
		s2=sql.updSQLstr_int(s2, "taR", prevData("taR"), mTaR.getText());
		s2=sql.updSQLstr_int(s2, "taL", prevData("taL"), mTaL.getText());
		s2=sql.updSQLstr_int(s2, "taB", prevData("taB"), mTaB.getText());
		s2=sql.updSQLstr_int(s2, "halR", prevData("halR"), mHalR.getText());
		s2=sql.updSQLstr_int(s2, "halL", prevData("halL"), mHalL.getText());
		s2=sql.updSQLstr_int(s2, "halB", prevData("halB"), mHalB.getText());
		s2=sql.updSQLstr_float(s2, "larstyrkR", prevData("larstyrkR"), mLarStrR.getText(), 1);
		s2=sql.updSQLstr_float(s2, "larstyrkL", prevData("larstyrkL"), mLarStrL.getText(), 1);
		s2=sql.updSQLstr_int(s2, "trapptest", prevData("trapptest"), mVan.getText());
		s2=sql.updSQLstr_int(s2, "walktest", prevData("walktest"), mWalk.getText());
		s2=sql.updSQLstr_int(s2, "sts30", prevData("sts30"), mSTS30.getText());
		s2=sql.updSQLstr_int(s2, "adl", prevData("adl"), mADL.getText());
		// An existing record with no changed column produces nothing to run.
		if(!newdata && s2.length()==0) return "";
		String s1="update "+App.getDB()+".dbo.funcTest set "+s2;
		// anv and tstamp are always set, so a new record gets them even when only the date was
		// entered.
		s1+=(s2.length()>0 ? "," : "")+"anv='"+App.getFullUser()+"'";
		s1+=",tstamp=(select getdate())";
		s1+=",cc=cc+1";
		// cc is both checked and incremented, so the update matches only if the row still has the
		// counter read when it was shown. A new row was inserted with cc=1, so 1 is used for it.
		s1+=" where id="+curId+" and date='"+mDatum.getText()+"' and cc=";
		if(newdata)
			s+="\001"+s1+"1"+"\002";
		else
			s+=s1+findData("cc", curRow);
		// Remembered so setCurSel can show the same record again after the caller reloads the
		// data.
		curSel=mDatum.getText();
		return s;
	}

	/**
	 * The date field is always left read-only here, and NData makes it editable again afterwards.
	 * The New button is always enabled, while the table toggle follows !dim.
	 */
	public void dimGUI(boolean dim) {
		if (!_init)
			return;
		for (int i = 0; i < mLabels.size(); i++)
			mLabels.get(i).setEnabled(!dim);
		for (int i = 0; i < mTextFields.size(); i++)
			mTextFields.get(i).setEnabled(!dim);
		mDatum.setEditable(false);
		mToggleTable.setEnabled(!dim);
		mNewData.setEnabled(true);
	}

	/**
	 * Only fields in mTextFields are cleared, so the height value survives a clear or a new test.
	 */
	void clearGUI() {
		if (!_init)
			return;
		for (int i = 0; i < mTextFields.size(); i++)
			mTextFields.get(i).setText("");
		mBMItxt.setText("");
		mYtTxt.setText("");
	}

	/**
	 * Keeps the label column and the first data column, and blanks the values in column 1.
	 */
	public void clearTable() {
		while(mTable.getColumnCount()>2)
			mTable.getColumnModel().removeColumn(mTable.getColumnModel().getColumn(2));
		int r=mTable.getRowCount();
		for(int i=0; i<r; i++)
			mTable.setValueAt("", i, 1);
	}

	/**
	 * Uses absolute positions: x moves right by each label's width plus a gap. When the parent is
	 * an NjTxRecipPanel (isNy), the balance and STS30 groups stay on the row above, and the table
	 * panel is shorter to match.
	 */
	void makeGUI() {
		boolean isNy=mPar instanceof NjTxRecipPanel;
		Font f9 = App.mF9;
		setSize(650, 520);
		setLocation(posX, posY);
		setLayout(null);
		// datum
		String s = App.localize(R_string.R.DATE) + ":";
		int x=0, y=0;
		mDatumTxt = gui.makeJLabel(s, 0, 0, -1, 18, App.mF2, true, this, mLabels); 
		mDatum = gui.makeJTextField(x += mDatumTxt.getWidth()+5, y+1, 80, 18, f9, true, this, this, mTextFields);
		String text=getText(10); x+=90;
		mNewData = gui.makeJButton(text, x, y+1, 80, 16, App.mF2, true, this, this, null);
		mToggleTable = gui.makeJButton(getText(50), 410, y+1, 150, 16, f9, true, this, this, null);
		s = getText(11) + ":";
		x += 100;
		// The height controls get a null list so that dimming, clearing and toggling the table
		// never affect them.
		mLangdTxt = gui.makeJLabel(s, x, y, -1, 18, App.mF2, true, this, null);
		mLangd = gui.makeJTextField(x += mLangdTxt.getWidth()+5, y+1, 45, 18, f9, true, this, this, null);
		// height/weight
		s = getText(12) + ":";
		x = 0;
		y+=22;
		mViktTxt = gui.makeJLabel(s, 0, y, -1, 18, App.mF2, true, this, mLabels);
		mVikt = gui.makeJTextField(x += mViktTxt.getWidth()+5, y+1, 45, 18, f9, true, this, this, mTextFields);
		x+=65;
		mBMItxt = gui.makeJLabel("", x, y, 75, 18, App.mF2, true, this, mLabels);
		x+=75;
		mYtTxt = gui.makeJLabel("", x, y, 100, 18, App.mF2, true, this, mLabels);
		// waist
		s = getText(16) + ":";
		x+=100;
		mWaistTxt = gui.makeJLabel(s, x, y, -1, 18, App.mF2, true, this, mLabels);
		mWaist = gui.makeJTextField(x += mWaistTxt.getWidth()+5, y+1, 35, 18, f9, true, this, this, mTextFields);
		// hand strength
		s = getText(14)+":";
		x=0; y+=22;
		mHandStrTxt = gui.makeJLabel(s, 0, y, -1, 18, App.mF2, true, this, mLabels);
		mHandStrR = gui.makeJTextField(x += mHandStrTxt.getWidth()+5, y+1, 45, 18, f9, true, this, this, mTextFields);
		s = getText(15) + ":";
		x += 50;
		mHandStrTxt2 = gui.makeJLabel(s, x, y, -1, 18, App.mF2, true, this, mLabels);
		mHandStrL = gui.makeJTextField(x += mHandStrTxt2.getWidth()+5, y+1, 45, 18, f9, true, this, this, mTextFields);
		// balance
		x = isNy ? x+mHandStrL.getWidth()+20 : 0; y= isNy ? y : y + 22;
		mBalansTxt = gui.makeJLabel(getText(17) + ":", x, y, -1, 18, App.mF2, true, this, mLabels);
		mBalans = gui.makeJTextField(x += mBalansTxt.getWidth()+5, y+1, 35, 18, f9, true, this, this, mTextFields);
		// borg
		s = getText(23) + ":";
		x += 45;
		mBorgTxt = gui.makeJLabel(s, x, y, -1, 18, App.mF2, true, this, mLabels);
		mBorg = gui.makeJTextField(x += mBorgTxt.getWidth()+5, y+1, 35, 18, f9, true, this, this, mTextFields);
		// taa
		s = getText(18) + ":";
		x=0; y+=22;
		mTa1Txt = gui.makeJLabel(s, 0, y, -1, 18, App.mF2, true, this, mLabels);
		mTaR = gui.makeJTextField(x += mTa1Txt.getWidth()+5, y+1, 40, 18, f9, true, this, this, mTextFields);
		s = getText(15) + ":";
		x += 45;
		mTa2Txt = gui.makeJLabel(s, x, y, -1, 18, App.mF2, true, this, mLabels);
		mTaL = gui.makeJTextField(x += mTa2Txt.getWidth()+5, y+1, 40, 18, f9, true, this, this, mTextFields);
		s = getText(19) + ":";
		x += 45;
		mTa3Txt = gui.makeJLabel(s, x, y, -1, 18, App.mF2, true, this, mLabels);
		mTaB = gui.makeJTextField(x += mTa3Txt.getWidth()+5, y+1, 40, 18, f9, true, this, this, mTextFields);
		// hall
		s = getText(20) + ":";
		x=0; y+=22;
		mHal1Txt = gui.makeJLabel(s, 0, y, -1, 18, App.mF2, true, this, mLabels);
		mHalR = gui.makeJTextField(x += mHal1Txt.getWidth()+5, y+1, 40, 18, f9, true, this, this, mTextFields);
		s = getText(15) + ":";
		x += 45;
		mHal2Txt = gui.makeJLabel(s, x, y, -1, 18, App.mF2, true, this, mLabels);
		mHalL = gui.makeJTextField(x += mHal2Txt.getWidth()+5, y+1, 40, 18, f9, true, this, this, mTextFields);
		s = getText(19) + ":";
		x += 45;
		mHal3Txt = gui.makeJLabel(s, x, y, -1, 18, App.mF2, true, this, mLabels);
		mHalB = gui.makeJTextField(x += mHal3Txt.getWidth()+5, y+1, 40, 18, f9, true, this, this, mTextFields);
		// larstrk
		s = getText(22) + ":";
		x=0; y+=22;
		mLarStrTxt = gui.makeJLabel(s, 0, y, -1, 18, App.mF2, true, this, mLabels);
		mLarStrR = gui.makeJTextField(x += mLarStrTxt.getWidth()+5, y+1, 45, 18, f9, true, this, this, mTextFields);
		s = getText(15) + ":";
		x += 50;
		mLarStrTxt2 = gui.makeJLabel(s, x, y, -1, 18, App.mF2, true, this, mLabels);
		mLarStrL = gui.makeJTextField(x += mLarStrTxt2.getWidth()+5, y+1, 45, 18, f9, true, this, this, mTextFields);
		// van
		s = getText(24) + ":";
		x=0; y+=22;
		mVanTxt = gui.makeJLabel(s, 0, y, -1, 18, App.mF2, true, this, mLabels);
		mVan = gui.makeJTextField(x += mVanTxt.getWidth()+5, y+1, 35, 18, f9, true, this, this, mTextFields);
		// walk
		s = getText(25) + ":";
		x += 55;
		mWalkTxt = gui.makeJLabel(s, x, y, -1, 18, App.mF2, true, this, mLabels);
		mWalk = gui.makeJTextField(x += mWalkTxt.getWidth()+5, y+1, 35, 18, f9, true, this, this, mTextFields);
		// STS30
		x = isNy ? x+mWalk.getWidth()+20 : 0; y= isNy ? y : y + 22;
		mSTS30Txt = gui.makeJLabel(getText(21) + ":", x, y, -1, 18, App.mF2, true, this, mLabels);
		mSTS30 = gui.makeJTextField(x += mSTS30Txt.getWidth()+5, y+1, 35, 18, f9, true, this, this, mTextFields);
		// ADL
		s = getText(26) + ":";
		x += 55;
		mADLTxt = gui.makeJLabel(s, x, y, -1, 18, App.mF2, true, this, mLabels);
		mADL = gui.makeJTextField(x += mADLTxt.getWidth()+5, y+1, 35, 18, f9, true, this, this, mTextFields);
		// anv&tstmp data
		mAnv = gui.makeJLabel("sdfghj", 75, 300, 515, 19, App.mF2, true, this, mLabels);
		mAnv.setHorizontalAlignment(SwingConstants.RIGHT);
		// create funcTest table
		TableModel modelFunc = new DefaultTableModel(19, 2) { 
			private static final long serialVersionUID = -3429563669351066139L;
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		mTable = new JTable(modelFunc) {
			private static final long serialVersionUID = 8305462077106891847L;
			// Tooltips for the label column: row r uses refs[r-1], and row 0 gets none.
			private String[] refs = { "", "ref: 19-25", "ref: 37-50", "ref: 4.0-10.0", "ref: 150-400", "ref: 90-100", "ref: 135-147"
							, "ref: 3.4-5.2", "ref: <26", "ref: 0.60-0.70", "ref: 0.75-1.20", "ref: <1.9", "ref: <2.0", "ref: <3.5"
							, "ref: 34-45", "ref: 3.5-6.5", "ref: 31-46", "ref: 0.15-1.10", "ref: <4.7", "ref: <5.0", "ref: <0.05"
							, "ref: <0.25", "ref: <75", "ref: <1.2", "ref: 28-40", "ref: 0.85-1.25"};
			@Override
			public Component prepareRenderer(TableCellRenderer renderer, int row, int col) {
				Component c = super.prepareRenderer(renderer, row, col);
				// Every cell outside column 0, and row 0 of column 0, gets an empty tooltip, which
				// clears any tooltip left on the shared renderer component.
				if (c instanceof Component) {
					((JComponent) c).setToolTipText(col == 0 && row > 0 ? refs[row-1] : "");
				}
				return c;
			}
		};
		
		mTable.setFont(new Font("Verdana", Font.PLAIN, 10));
		mTable.setDragEnabled(false);
		mTable.getTableHeader().setFont(new Font("Verdana", Font.PLAIN, 10));
		mTable.getTableHeader().setReorderingAllowed(false);
		mTable.getTableHeader().setBackground(new Color(200, 200, 200));
		mTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		mTable.setEnabled(false);
		// Grey label column, white data cells; alignment is set on the same DEFAULT_RENDERER
		// component that is returned, so it applies to this cell.
		class FuncTableRenderer implements TableCellRenderer {
			public final DefaultTableCellRenderer DEFAULT_RENDERER = new DefaultTableCellRenderer();

			@Override
			public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
				Component renderer = DEFAULT_RENDERER.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
				if (col == 0) {
					renderer.setForeground(Color.darkGray);
					renderer.setBackground(new Color(220, 220, 220));
				} else {
					renderer.setForeground(Color.darkGray);
					renderer.setBackground(Color.white);
				}
				renderer.setFont(new Font("Verdana", Font.PLAIN, 10));
				if (col > 0)
						DEFAULT_RENDERER.setHorizontalAlignment(SwingConstants.CENTER);
				else
						DEFAULT_RENDERER.setHorizontalAlignment(SwingConstants.LEFT);
				return renderer;
			}
		}
		mTable.setDefaultRenderer(Object.class, new FuncTableRenderer());
		// Row labels come from getText(150) to getText(168), in the row order setTableData uses.
		for(int i=0; i<19; i++)
			mTable.setValueAt(getText(150+i), i, 0);
		TableColumn tc = mTable.getColumnModel().getColumn(0);
		tc.setPreferredWidth(125);
		tc.setMaxWidth(125);
		tc = mTable.getColumnModel().getColumn(1);
		tc.setPreferredWidth(50);
		tc.setMaxWidth(50);
		// Placed at y=20, over the form area, and hidden at first; toggleTable swaps it with the
		// labels and fields.
		mTablePanel = gui.makeJPanel(0, 20, 650, isNy ? 136 : 190, null, this, 'B');
		sc = new javax.swing.JScrollPane(mTable);
		mTablePanel.add(sc);
		mTablePanel.setVisible(false);
		mContainer.add(this);
		// Set last, so that dimGUI and clearGUI only touch controls that already exist.
		_init = true;
	}

	/**
	 * Swedish text when App.langStr is "SWE", otherwise English; unknown codes return "".
	 */
	protected String getText(int z) {
		String langStr = App.langStr;
		switch (z) {
		case 10:
			return (langStr.equals("SWE") ? "Nytt test" : "New test");
		case 11:
			return (langStr.equals("SWE") ? "Längd" : "Length");
		case 12:
			return (langStr.equals("SWE") ? "Kroppsvikt (kg)" : "Body weight (kg)");
		case 13:
			return (langStr.equals("SWE") ? "Kroppsyta" : "Body surface");			
		case 14:
			return (langStr.equals("SWE") ? "Handstyrka (kg), hö" : "Hand strength (kg), right");
		case 15:
			return (langStr.equals("SWE") ? "vä" : "left");
		case 16:
			return (langStr.equals("SWE") ? "Midjemått (cm)" : "Waist (cm)");
		case 17:
			return (langStr.equals("SWE") ? "Balanstest (cm)" : "Balance test (cm)");
		case 18:
			return (langStr.equals("SWE") ? "Tåhävning (antal), hö" : "Toe test (number), right");
		case 19:
			return (langStr.equals("SWE") ? "båda" : "both");
		case 20:
			return (langStr.equals("SWE") ? "Hälhävning (antal), hö" : "Heel test (number), right");
		case 21:
			return (langStr.equals("SWE") ? "STS 30" : "STS 30");
		case 22:
			return (langStr.equals("SWE") ? "Lårstyrka (kg), hö" : "Thigh strength (kg), right");
		case 23:
			return (langStr.equals("SWE") ? "Borgs balansskala" : "Borg balance scale");
		case 24:
			return (langStr.equals("SWE") ? "Trapptest (vån)" : "Stair test (etages)");
		case 25:
			return (langStr.equals("SWE") ? "6-min walktest" : "6-min walktest");	
		case 26:
			return (langStr.equals("SWE") ? "ADL score" : "ADL score");	
			
		case 50:
			return (langStr.equals("SWE") ? "Visa i tabellform" : "Show in tabular form");
		case 51:
			return (langStr.equals("SWE") ? "Göm tabellen" : "Hide table");
		case 150:
			return (langStr.equals("SWE") ? "Vikt" : "Weight");
		case 151:
			return (langStr.equals("SWE") ? "BMI" : "BMI");
		case 152:
			return (langStr.equals("SWE") ? "Midjemått" : "Waist");
		case 153:
			return (langStr.equals("SWE") ? "Handstyrka hö" : "Hand strength right");
		case 154:
			return (langStr.equals("SWE") ? "Handstyrka vä" : "Hand strength left");
		case 155:
			return (langStr.equals("SWE") ? "Balanstest" : "Balance test");
		case 156:
			return (langStr.equals("SWE") ? "Borgs balansskala" : "Borg balance scale");
		case 157:
			return (langStr.equals("SWE") ? "Tåhävningar, hö" : "Toe????, right");
		case 158:
			return (langStr.equals("SWE") ? "              vä" : "Toe????, left");
		case 159:
			return (langStr.equals("SWE") ? "              båda" : "Toe????, both");
		case 160:
			return (langStr.equals("SWE") ? "Hälhävningar, hör" : "Heel????, right");
		case 161:
			return (langStr.equals("SWE") ? "              vä" : "Heel????, left");
		case 162:
			return (langStr.equals("SWE") ? "              båda" : "Heel????, both");
		case 163:
			return (langStr.equals("SWE") ? "Lårstyrka hö" : "Hand strength right");
		case 164:
			return (langStr.equals("SWE") ? "Lårstyrka vä" : "Hand strength left");
		case 165:
			return (langStr.equals("SWE") ? "Trapptest" : "Stair test");
		case 166:
			return (langStr.equals("SWE") ? "6-min walktest" : "6-min walk test");
		case 167:
			return (langStr.equals("SWE") ? "STS 30" : "STS 30");
		case 168:
			return (langStr.equals("SWE") ? "ADL score" : "ADL score");
		}
		return "";
	}

	@Override
	public void keyPressed(KeyEvent e) {
	}

	/**
	 * Checks the date on every key release, and recalculates BMI and body surface as the height or
	 * weight is typed.
	 */
	@Override
	public void keyReleased(KeyEvent e) {
			if(e.getSource()==mDatum) {
				rasDB.checkDateInput(mDatum,null,true);
			}
			else if(e.getSource()==mLangd) calcBMI();
			else if(e.getSource()==mVikt) calcBMI();
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Only the two buttons are handled; action events from the text fields fall through and do
	 * nothing.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource()==mNewData)NData();
		else if (e.getSource()==mToggleTable)toggleTable();
	}

}
