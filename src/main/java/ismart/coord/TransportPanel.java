package ismart.coord;

import ismart.app.App;
import ismart.base.iSmartApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import obdeRio.rasDB;
import obdeRio.rasPanel;
import obdeRio.rasTidpunkt;

import obderio.R_string;
import obderio.Roles;
import obderio.db;
import obderio.gui;
import obderio.sql;

public class TransportPanel extends rasPanel implements ItemListener, ActionListener {
	private static final long serialVersionUID = 871169663581588034L;
	public static String[] _colarray = {"no", "id",
			"tptTyp", "tptFirma", "tptUppdrag", "tptFlight", "tptKontakt",
			"tptBest", "tptAvfard", "tptAnkomst", "tptAvfPlace", "tptAnkPlace",
			"tptHasAvf", "tptHasAnk", "tptDebit", "tptIsDebit",
			"anv", "tstamp", "cc"};
	AdPanelBas par3 = null;
	int wW, wH, curRowInData;
	boolean _init = false, _isnew = false;
	db mData;
	String curId = "", mUid ="", mTcc = "", curCc = "";

	private JLabel
		mNewTpTxt, mOrgTxt, mAndamalTxt, mBestalldTxt, mAvfardTxt,
		mAnkomstTxt, mAvfPlatsTxt, mAnkPlatsTxt, mDebitTxt,
		mOrderTxt, mContactTxt;
	private JTextField
		mAvfPlats, mAnkPlats, mDebit, mOrder;
	private JComboBox<String>
		mNewTpt, mOrg;
	private JPanel
		ntpPanel, bestPanel, pgPanel, avsPanel;
	private JTextArea
		mAndamal, mContact;
	private JCheckBox
		mDebiterad, mAkt, mAnkommit;
	private JTable
		mBestTable, mPagaendeTable, mAvslutTable;
	private JButton
		mSave, mDel;
	private rasTidpunkt
		tptBestalld, tptAvfard, tptAnkomst;
	
	public TransportPanel(AdPanelBas p) {
		par3 = p;
		makeGUI();
		_init=true;
	}
	public String getCc() {return mTcc;}
	public static String makeSQLselectStr(String id) {
		String s = rasDB.makeSelectStr(_colarray, true);
		s+=" from PU.dbo.ddonor_transport where id="+id+" order by no";
		return s;
	}
	public String getData(String id) {
		String s = App.sendDatabase(makeSQLselectStr(id));
		if (db.ERROR(s,true,"Could not get transport data")||db.EMPTY(s))
			s="";
		return s;
	}
	public void setData(String id, db data, String kcc) {
		mData=data;
		curId=id;
		mTcc=kcc;
		if (mTcc.length()==0) {
			App.sendDatabase("update PU.dbo.ddonor_bas set tptcc=1 where id="+curId);
			mTcc="1";
		}
		showData();
		dimDetaljer(true);
	}
	public void showData() {
		((DefaultTableModel)mBestTable.getModel()).setRowCount(0);
		((DefaultTableModel)mPagaendeTable.getModel()).setRowCount(0);
		((DefaultTableModel)mAvslutTable.getModel()).setRowCount(0);
		Object[] rowdata = new Object[6];
		for (int i=0; i<mData.countRows(); i++) {
			// 1 = ordered, 2 = departed, 3 = arrived
			int wTbl=1;
			String ps = mData.findData("tptHasAvf",_colarray,i);
			if (ps.length()>0 && ps.charAt(0)=='J')
				wTbl=2;
			ps = mData.findData("tptHasAnk",_colarray,i);
			if (ps.length()>0 && ps.charAt(0)=='J')
				wTbl=3;
			rowdata[0]=db.restoreMacString(mData.findData("tptFirma", _colarray,i));
			rowdata[1]=db.restoreMacString(mData.findData("tptAvfPlace", _colarray,i));
			ps=mData.findData("tptAvfard",_colarray,i);
			if (ps.length()>=16) ps=ps.substring(11,16);
			rowdata[2]=ps;
			rowdata[3]=db.restoreMacString(mData.findData("tptAnkPlace", _colarray,i));
			ps=mData.findData("tptAnkomst",_colarray,i);
			if (ps.length()>=16) ps=ps.substring(11,16);
			rowdata[4]=ps;
			rowdata[5]=mData.getField(i, 0);
			if (wTbl==1)
				((DefaultTableModel)mBestTable.getModel()).addRow(rowdata);
			else if (wTbl==2)
				((DefaultTableModel)mPagaendeTable.getModel()).addRow(rowdata);
			else if (wTbl==3)
				((DefaultTableModel)mAvslutTable.getModel()).addRow(rowdata);
		}
		gui.adjustJTableColumnWidth(mBestTable, 5, true);
		gui.adjustJTableColumnWidth(mPagaendeTable, 5, true);
		gui.adjustJTableColumnWidth(mAvslutTable, 5, true);
		if (mUid.length()>0&&curRowInData>=0) {
			String _cc = mData.findData("cc",_colarray, curRowInData);
			if (!curCc.equals(_cc))
				showDetaljer();
		}
	}
	public void tableDblClicked(JTable tab) {
		int row = tab.getSelectedRow();
		if (row<0) return;
		mUid=(String)tab.getValueAt(row, 5);
		if (mUid.length()==0) return;
		curRowInData = getRowInData(mUid);
		if (curRowInData==-1) {
			curCc = "";
			mUid = "";
			return;
		}
		_isnew=false;
		dimDetaljer(false);
		showDetaljer();
	}
	private void showDetaljer() {
		curCc=mData.findData("cc", _colarray,curRowInData);
		String ps = rasDB.removeNonNumbers(mData.getField(curRowInData, 2));
		if (ps.length()>0) {
			ps=getText(10+Integer.parseInt(ps));
			_init=false;
			mNewTpt.setSelectedItem(ps);
			_init=true;
		}
		mOrg.setSelectedItem(db.restoreMacString(mData.findData("tptFirma", _colarray,curRowInData)));
		mAndamal.setText(db.restoreMacString(rasDB.demaskTabReturn(mData.findData("tptUppdrag", _colarray,curRowInData))));
		mOrder.setText(db.restoreMacString(rasDB.demaskTabReturn(mData.findData("tptFlight", _colarray,curRowInData))));
		mContact.setText(db.restoreMacString(rasDB.demaskTabReturn(mData.findData("tptKontakt", _colarray,curRowInData))));
		tptBestalld.showData(mData.findData("tptBest", _colarray,curRowInData));
		tptAvfard.showData(mData.findData("tptAvfard", _colarray,curRowInData));
		mAvfPlats.setText(db.restoreMacString(rasDB.demaskTabReturn(mData.findData("tptAvfPlace", _colarray,curRowInData))));
		ps = mData.findData("tptHasAvf", _colarray,curRowInData);
		mAkt.setSelected(ps.length()>0 && ps.charAt(0)=='J');
		tptAnkomst.showData(mData.findData("tptAnkomst", _colarray,curRowInData));
		mAnkPlats.setText(db.restoreMacString(rasDB.demaskTabReturn(mData.findData("tptAnkPlace", _colarray,curRowInData))));
		ps = mData.findData("tptHasAnk", _colarray,curRowInData);
		mAnkommit.setSelected(ps.length()>0 && ps.charAt(0)=='J');
		mDebit.setText(db.restoreMacString(rasDB.demaskTabReturn(mData.findData("tptDebit", _colarray,curRowInData))));
		ps = mData.findData("tptIsDebit", _colarray,curRowInData);
		mDebiterad.setSelected(ps.length()>0 && ps.charAt(0)=='J');
	}
	private int getRowInData(String uid) {
		for (int i=0; i<mData.countRows(); i++)
			if (uid.equals(mData.getField(i, 0)))
				return i;
		return -1;
	}
	private void newTransport() {
		dimDetaljer(false);
		mOrg.requestFocusInWindow();
		_isnew=true;
		mUid="";
		curCc="";
		curRowInData=-1;
	}
	
	public String addStringForPrinting() {
		String txt = "<B>"+getText(102)+"</B><BR>", ps;
		for (int i=0; i<mData.countRows(); i++) {
			txt+=getText(10+Integer.parseInt(mData.getField(i, 2)))+":&nbsp;&nbsp;&nbsp;";
			txt+=mData.getField(i, 3)+" ["+mData.getField(i, 4)+"]<BR>";
			ps=mData.getField(i, 7);
			if (ps.length()>16) ps=ps.substring(0,16);
			txt+="<font size=2>&nbsp;&nbsp;&nbsp;<B>"+getText(5)+"</B> "+ps;
			ps=mData.getField(i, 8);
			if (ps.length()>16) ps=ps.substring(0,16);
			txt+="  <B>"+getText(6)+"</B> "+ps+"  "+getText(100)+mData.getField(i, 10);
			ps=mData.getField(i, 12);
			if (ps.length()>0&&ps.charAt(0)=='J') txt+=" <I>"+getText(26)+"</I>";
			ps=mData.getField(i, 9);
			if (ps.length()>16) ps=ps.substring(0,16);
			txt+="  <B>"+getText(7)+"</B> "+ps+"  "+getText(101)+mData.getField(i, 11);
			ps=mData.getField(i, 13);
			if (ps.length()>0&&ps.charAt(0)=='J') txt+=" <I>"+getText(27)+"</I>";
			txt+="<BR>";
			ps=mData.getField(i, 5);
			if (ps.length()>0)
				txt+="&nbsp;&nbsp;&nbsp;<B>"+getText(24)+"</B> "+ps+"<BR>";
			ps=mData.getField(i, 6);
			if (ps.length()>0)
				txt+="&nbsp;&nbsp;&nbsp;<B>"+getText(25)+"</B> "+ps+"<BR>";
			txt+="&nbsp;&nbsp;&nbsp;<B>"+getText(22)+"</B> ";
			txt+=mData.getField(i, 14);
			ps=mData.getField(i, 15);
			if (ps.length()>0&&ps.charAt(0)=='J') txt+=" <I>"+getText(23)+"</I>";
			txt+="<BR>";
			txt+="</font>";
		}
		txt+="<P>";
		return txt;
	}
	private void saveData() {
		String s = "";
		if (_isnew && mUid.length()==0) {
			s = "set nocount off;";
			s+= "insert into PU.dbo.ddonor_transport (id,tptTyp,cc) values (";
			s+= curId+","+String.valueOf(mNewTpt.getSelectedIndex())+",1)"+';';
			s+= "select scope_identity();";
			s = App.sendDatabase(s);
			if (db.ERROR(db.extractSqlAnswer(s, 0),true," inserting transport record")) return;
			mUid = s.trim();
			if (db.ERROR(s,true," could not get unique identifier")
					|| mUid.length()==0)
				return;
			curRowInData=-1;
			curCc="1";
		}
		s="";
		String ps = rasDB.maskTabReturn((String)mOrg.getSelectedItem());
		if (ps.length()>64) ps=ps.substring(0, 64);
		s=sql.updSQLstr_str(s, "tptFirma", mData.findData("tptFirma",_colarray,curRowInData), ps);
		ps = rasDB.maskTabReturn(mAndamal.getText());
		s=sql.updSQLstr_str(s, "tptUppdrag", mData.findData("tptUppdrag",_colarray,curRowInData), ps);
		ps = rasDB.maskTabReturn(mOrder.getText());
		if (ps.length()>64) ps=ps.substring(0, 64);
		s=sql.updSQLstr_str(s, "tptFlight", mData.findData("tptFlight",_colarray,curRowInData), ps);
		ps = rasDB.maskTabReturn(mContact.getText());
		s=sql.updSQLstr_str(s, "tptKontakt", mData.findData("tptKontakt",_colarray,curRowInData), ps);
		s=tptBestalld.testTidpunktUpdate(s, mData.findData("tptBest",_colarray,curRowInData), "tptBest");
		s=tptAvfard.testTidpunktUpdate(s, mData.findData("tptAvfard",_colarray,curRowInData), "tptAvfard");
		ps = rasDB.maskTabReturn(mAvfPlats.getText());
		if (ps.length()>64) ps=ps.substring(0, 64);
		s=sql.updSQLstr_str(s, "tptAvfPlace", mData.findData("tptAvfPlace",_colarray,curRowInData), ps);
		ps=mAkt.isSelected()?"J":"";
		s=sql.updSQLstr_str(s, "tptHasAvf", mData.findData("tptHasAvf",_colarray,curRowInData), ps);
		s=tptAnkomst.testTidpunktUpdate(s, mData.findData("tptAnkomst",_colarray,curRowInData), "tptAnkomst");
		ps = rasDB.maskTabReturn(mAnkPlats.getText());
		if (ps.length()>64) ps=ps.substring(0, 64);
		s=sql.updSQLstr_str(s, "tptAnkPlace", mData.findData("tptAnkPlace",_colarray,curRowInData), ps);
		ps=mAnkommit.isSelected()?"J":"";
		s=sql.updSQLstr_str(s, "tptHasAnk", mData.findData("tptHasAnk",_colarray,curRowInData), ps);
		ps = rasDB.maskTabReturn(mDebit.getText());
		if (ps.length()>64) ps=ps.substring(0, 64);
		s=sql.updSQLstr_str(s, "tptDebit", mData.findData("tptDebit",_colarray,curRowInData), ps);
		ps=mDebiterad.isSelected()?"J":"";
		s=sql.updSQLstr_str(s, "tptIsDebit", mData.findData("tptIsDebit",_colarray,curRowInData), ps);
		if (s.length()==0) {
			dimDetaljer(false);
			return;
		}
		s="SQLLIST"+'\u0001'+"update PU.dbo.ddonor_transport set "+s+",cc=cc+1,";
		s+="tstamp='"+iSmartApp.getCurrentDateTime();
		s+="',anv='"+App.getDB()+iSmartApp.getUser();
		s+="' where id="+curId+" and no="+mUid+" and cc="+curCc+'\u0002';
		String fstr = "ddonor_bas";
		s+='\u0001'+"select tptcc from PU.dbo."+fstr+" where id="+curId+'\u0002';
		s+='\u0001'+makeSQLselectStr(curId)+'\u0002';
		s = App.sendDatabase(s);
		if (db.ERROR(db.extractSqlAnswer(s, 0),true,iSmartApp.getText(10, ""))) return;
		setData(curId, new db(db.extractSqlAnswer(s, 2)),db.extractSqlAnswer(s, 1).trim());
	}
	private void delData() {
		if(JOptionPane.showConfirmDialog(this, iSmartApp.getText(104, ""),"",JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION)
			return;
		String s = "SQLLIST"+'\u0001'+"delete from PU.dbo.ddonor_transport";
		s+=" where id="+curId+" and no="+mUid+'\u0002';
		String fstr = "ddonor_bas";
		s+='\u0001'+"update PU.dbo."+fstr+" set tptcc=tptcc+1 where id="+curId+'\u0002';
		s+='\u0001'+"select tptcc from PU.dbo."+fstr+" where id="+curId+'\u0002';
		s+='\u0001'+makeSQLselectStr(curId)+'\u0002';
		s = App.sendDatabase(s);
		if (db.ERROR(db.extractSqlAnswer(s, 0),true,iSmartApp.getText(10, ""))) return;
		setData(curId, new db(db.extractSqlAnswer(s, 3)),db.extractSqlAnswer(s, 2).trim());
	}
	
	public void makeGUI() {
		setLocation(0, 0);
		setSize(944, 402);
		setLayout(null);
		wW=getWidth();
		wH=getHeight();
		String text = getText(10);
		int x=20;
		int y=10;
		mNewTpTxt = gui.makeJLabel(text, x, y, -1, 18, App.mF2, false, this, mLabels);
		x+=mNewTpTxt.getWidth()+10;
		mNewTpt = gui.makeJComboBox(x, y, 230, 18, App.mF2, false, false, this, this, mComboBoxes);
		mNewTpt.addItem("");
		for (int i=11; i<16; i++)
			mNewTpt.addItem(getText(i));

		TitledBorder bord = BorderFactory.createTitledBorder(getText(3));
		bord.setTitleFont(App.mF10b);
		x=20;
		y+=20;
		ntpPanel = gui.makeJPanel(x, y, 320, 372, bord, this, 'n');
		ntpPanel.setEnabled(false);

		String text1 = getText(4);
		x=10;
		y=20;
		mOrgTxt = gui.makeJLabel(text1, x, y, -1, 18, App.mF2, false, ntpPanel, mLabels);
		x+=mNewTpTxt.getWidth()+5;
		mOrg = gui.makeJComboBox(x, y, 190, 18, App.mF2, true, false, ntpPanel, this, mComboBoxes);
		mOrg.addItem("");
		mOrg.addItem("RSyd");
		mOrg.addItem("RSyd/SAS");
		mOrg.addItem("RSyd/Finnair");
		mOrg.addItem("SAS");
		mOrg.addItem("Finnair");
		mOrg.addItem("Jetpack");
		mOrg.addItem("BEST");

		String text2 = getText(8);
		x=10;
		y+=24;
		mAndamalTxt = gui.makeJLabel(text2, x, y, -1, 18, App.mF2, false, ntpPanel, mLabels);
		x=10;
		y+=20;
		mAndamal = gui.makeJTextArea(x, y, ntpPanel.getWidth()-20, 60, App.mF2, false, ntpPanel,true, mTextAreas);

		String text3 = getText(24);
		x=10;
		y+=70;
		mOrderTxt = gui.makeJLabel(text3, x, y, -1, 18, App.mF2, false, ntpPanel, mLabels);
		x+=mOrderTxt.getWidth()+5;
		mOrder = gui.makeJTextField(x, y, 200, 18, App.mF2, false, ntpPanel, null, mTextFields);

		String text4 = getText(25);
		x=10;
		y+=22;
		mContactTxt = gui.makeJLabel(text4, x, y, -1, 18, App.mF2, false, ntpPanel, mLabels);
		x=10;
		y+=20;
		mContact = gui.makeJTextArea(x, y, ntpPanel.getWidth()-20, 40, App.mF2, false, ntpPanel,true, mTextAreas);

		String text5 = getText(5);
		x=10;
		y+=45;
		mBestalldTxt = gui.makeJLabel(text5, x, y, -1, 18, App.mF2, false, ntpPanel, mLabels);
		int _x = mBestalldTxt.getWidth();
		String text6 = getText(6);
		x=10;
		mAvfardTxt = gui.makeJLabel(text6, x, y+20, -1, 18, App.mF2, false, ntpPanel, mLabels);
		if (mAvfardTxt.getWidth()>_x) _x = mAvfardTxt.getWidth();
		String text7 = getText(7);
		x=10;
		mAnkomstTxt = gui.makeJLabel(text7, x, y+60, -1, 18, App.mF2, false, ntpPanel, mLabels);
		if (mAnkomstTxt.getWidth()>_x) _x = mAnkomstTxt.getWidth();
		_x+=20;
		tptBestalld = new rasTidpunkt("", true, _x, y, ntpPanel, null, mTidpunkter);
		y+=20;
		tptAvfard = new rasTidpunkt("", true, _x, y, ntpPanel, null, mTidpunkter);
		mAkt = gui.makeJCheckBox(getText(26), _x+tptAvfard.getWidth()+5, y-1, -1, 18, App.mF2, false, ntpPanel, null, mCheckBoxes);
		String text8 = getText(20);
		x=20;
		y+=20;
		mAvfPlatsTxt = gui.makeJLabel(text8, x, y, -1, 18, App.mF2, false, ntpPanel, mLabels);
		mAvfPlats = gui.makeJTextField(x+mAvfPlatsTxt.getWidth()+5, y, 200, 18, App.mF2, false, ntpPanel, null, mTextFields);
		y+=20;
		tptAnkomst = new rasTidpunkt("", true, _x, y, ntpPanel, null, mTidpunkter);
		mAnkommit = gui.makeJCheckBox(getText(27), _x+tptAnkomst.getWidth()+5, y-1, -1, 18, App.mF2, false, ntpPanel, null, mCheckBoxes);
		String text9 = getText(21);
		x=20;
		y+=20;
		mAnkPlatsTxt = gui.makeJLabel(text9, x, y, -1, 18, App.mF2, false, ntpPanel, mLabels);
		x+=mAnkPlatsTxt.getWidth()+5;
		mAnkPlats = gui.makeJTextField(x, y, 200, 18, App.mF2, false, ntpPanel, null, mTextFields);

		String text10 = getText(22);
		x=10;
		y+=25;
		mDebitTxt = gui.makeJLabel(text10, x, y, -1, 18, App.mF2, false, ntpPanel, mLabels);
		x+=mDebitTxt.getWidth()+5;
		mDebit = gui.makeJTextField(x, y, 200, 18, App.mF2, false, ntpPanel, null, mTextFields);

		String text11 = getText(23);
		x=20;
		y+=22;
		mDebiterad = gui.makeJCheckBox(text11, x, y, -1, 18, App.mF2, false, ntpPanel, null, mCheckBoxes);

		mDel = gui.makeJButton(iSmartApp.getText(3, ""), ntpPanel.getWidth()-170, y,
				80, 16, App.mF2, false, ntpPanel, this, mButtons);
		mSave = gui.makeJButton(App.localize(R_string.R.SAVE), ntpPanel.getWidth()-90, y,
				80, 16, App.mF2, false, ntpPanel, this, mButtons);
		MouseAdapter mapt = new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount()==2)
					tableDblClicked((JTable)e.getSource());
			}
		};
		TableModel model = new DefaultTableModel(
				new String[] {
						getText(40),
						getText(41),
						getText(42),
						getText(43),
						getText(42),
						"uid"
				},0) {
			private static final long serialVersionUID = 1610306460459694440L;
			public boolean isCellEditable(int row, int column) {return false;};};
		bord = BorderFactory.createTitledBorder(getText(30));
		bord.setTitleFont(App.mF10b);
		x=350;
		y=10;
		bestPanel = gui.makeJPanel(x, y, 480, 130, bord, this, 'n');
		bestPanel.setEnabled(false);
		mBestTable = rasDB.makeJTable(4, 14, 473, 113, model, bestPanel, null, mTables);
		mBestTable.setFont(App.mF9);
		mBestTable.getTableHeader().setFont(App.mF9);
		mBestTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mBestTable.addMouseListener(mapt);
		model = new DefaultTableModel(
				new String[] {
						getText(40),
						getText(41),
						getText(42),
						getText(43),
						getText(42),
						"uid"
				},0) {
			private static final long serialVersionUID = 1610306460459694440L;
			public boolean isCellEditable(int row, int column) {return false;};};
		bord = BorderFactory.createTitledBorder(getText(31));
		bord.setTitleFont(App.mF10b);
		x=350;
		y+=130;
		pgPanel = gui.makeJPanel(x, y, 480, 130, bord, this, 'n');
		pgPanel.setEnabled(false);
		mPagaendeTable = rasDB.makeJTable(4, 14, 473, 113, model, pgPanel, null, mTables);
		mPagaendeTable.setFont(App.mF9);
		mPagaendeTable.getTableHeader().setFont(App.mF9);
		mPagaendeTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mPagaendeTable.addMouseListener(mapt);
		model = new DefaultTableModel(
				new String[] {
						getText(40),
						getText(41),
						getText(42),
						getText(43),
						getText(42),
						"uid"
				},0) {
			private static final long serialVersionUID = 1610306460459694440L;
			public boolean isCellEditable(int row, int column) {return false;};};
		bord = BorderFactory.createTitledBorder(getText(32));
		bord.setTitleFont(App.mF10b);
		x=350;
		y+=130;
		avsPanel = gui.makeJPanel(x, y, 480, 130, bord, this, 'n');
		avsPanel.setEnabled(false);
		mAvslutTable = rasDB.makeJTable(4, 14, 473, 113, model, avsPanel, null, mTables);
		mAvslutTable.setFont(App.mF9);
		mAvslutTable.getTableHeader().setFont(App.mF9);
		mAvslutTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mAvslutTable.addMouseListener(mapt);
	}
	public void dimGUI(boolean dim) {
		super.dimGUI(dim);
		ntpPanel.setEnabled(dim);
		bestPanel.setEnabled(dim);
		pgPanel.setEnabled(dim);
		avsPanel.setEnabled(dim);
		tptBestalld.dimGUI(!dim);
		tptAvfard.dimGUI(!dim);
		tptAnkomst.dimGUI(!dim);
	}
	public void dimDetaljer(boolean dim) {
		if (dim) {
			curRowInData=-1;
			mNewTpt.setSelectedIndex(0);
		}
		ntpPanel.setEnabled(!dim);
		mOrgTxt.setEnabled(!dim);
		mOrg.setEnabled(!dim);
		mAndamalTxt.setEnabled(!dim);
		mAndamal.setEditable(!dim);
		mOrderTxt.setEnabled(!dim);
		mOrder.setEditable(!dim);
		mContactTxt.setEnabled(!dim);
		mContact.setEditable(!dim);
		mBestalldTxt.setEnabled(!dim);
		mAvfardTxt.setEnabled(!dim);
		mAnkomstTxt.setEnabled(!dim);
		tptBestalld.dimGUI(dim);
		tptAvfard.dimGUI(dim);
		tptAnkomst.dimGUI(dim);
		mAkt.setEnabled(!dim);
		mAnkommit.setEnabled(!dim);
		mDebiterad.setEnabled(!dim);
		mAvfPlatsTxt.setEnabled(!dim);
		mAvfPlats.setEditable(!dim);
		mAnkPlatsTxt.setEnabled(!dim);
		mAnkPlats.setEditable(!dim);
		mDebitTxt.setEnabled(!dim);
		mDebit.setEditable(!dim);
		mSave.setEnabled(!dim&&Roles.findRoles(Roles.ROLES.KOORD));
		mDel.setEnabled(!dim&&Roles.findRoles(Roles.ROLES.KOORD));
		mOrg.setSelectedIndex(0);
		mAndamal.setText("");
		mOrder.setText("");
		mContact.setText("");
		tptBestalld.clearGUI();
		tptAvfard.clearGUI();
		tptAnkomst.clearGUI();
		mAkt.setSelected(false);
		mAnkommit.setSelected(false);
		mDebiterad.setSelected(false);
		mAvfPlats.setText("");
		mAnkPlats.setText("");
		mDebit.setText("");
	}
	public void clearGUI() {
		super.clearGUI();
		tptBestalld.clearGUI();
		tptAvfard.clearGUI();
		tptAnkomst.clearGUI();
	}
	public static String getText(int z) {
		String lang = App.langStr;
		switch (z) {
		case 1:
			if (lang.equals("SWE")) return "Transporter"; 
			else return "Transports"; 
		case 3:
			if (lang.equals("SWE")) return "Detaljer transport"; 
			else return "Details transport"; 
		case 4:
			if (lang.equals("SWE")) return "Transportör:";
			else return "Transporter:"; 
		case 5:
			if (lang.equals("SWE")) return "Beställd:";
			else return "Ordered:"; 
		case 6:
			if (lang.equals("SWE")) return "Avfärd:";
			else return "Departure:"; 
		case 7:
			if (lang.equals("SWE")) return "Ankomst:";
			else return "Arrival:"; 
		case 8:
			if (lang.equals("SWE")) return "Uppdrag/Ändamål:";
			else return "Mission/Purpose:"; 
		case 10:
			if (lang.equals("SWE")) return "Ny transport:";
			else return "New transport:";
		case 11:
			if (lang.equals("SWE")) return "Marktransport - team";
			else return "Ground transport - team";
		case 12:
			if (lang.equals("SWE")) return "Marktransport - organ/prov";
			else return "Ground transport - organ/sample";
		case 13:
			if (lang.equals("SWE")) return "Flygtransport - team";
			else return "Flight transport - team";
		case 14:
			if (lang.equals("SWE")) return "Flygtransport, regulj\u00e4r - organ/prov";
			else return "Flight transport, regular - organ/sample";
		case 15:
			if (lang.equals("SWE")) return "Flygtransport, chartrat - organ/prov";
			else return "Flight transport, charter - organ/sample";
		case 20:
			if (lang.equals("SWE")) return "Avf\u00e4rd fr\u00e5n:";
			else return "Depart from:";
		case 21:
			if (lang.equals("SWE")) return "Destination:";
			else return "Destination:";
		case 22:
			if (lang.equals("SWE")) return "Debiteras:";
			else return "Charge:";
		case 23:
			if (lang.equals("SWE")) return "Debitering klar";
			else return "Charge ready";
		case 24:
			if (lang.equals("SWE")) return "Flight/order id:";
			else return "Flight/order id:";
		case 25:
			if (lang.equals("SWE")) return "Kontaktinfo:";
			else return "Contact info:";
		case 26:
			if (lang.equals("SWE")) return "Har \u00e5kt";
			else return "Has departed";
		case 27:
			if (lang.equals("SWE")) return "Ankommit";
			else return "Arrived";
		case 30:
			if (lang.equals("SWE")) return "Beställda transporter";
			else return "Ordered transports";
		case 31:
			if (lang.equals("SWE")) return "Pågående transporter";
			else return "Ongoing transports";
		case 32:
			if (lang.equals("SWE")) return "Avslutade transporter";
			else return "Terminated transports";
		case 40:
			if (lang.equals("SWE")) return "Transportorganisation";
			else return "Transport organisation";
		case 41:
			if (lang.equals("SWE")) return "Avfärd från";
			else return "Depart from";
		case 42:
			if (lang.equals("SWE")) return "Tid";
			else return "Time";
		case 43:
			if (lang.equals("SWE")) return "Ankomst till";
			else return "Arrival to";
		case 100:
			if (lang.equals("SWE")) return " från ";
			else return " from ";
		case 101:
			if (lang.equals("SWE")) return " till ";
			else return " to ";
		case 102:
			if (lang.equals("SWE")) return "Transporter:";
			else return "Transports:";
		}
		return ""; 
	}
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource()==mSave) {
			saveData();
		} else if (e.getSource()==mDel) {
			delData();
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
		if (!_init) return;
		if (e.getSource()==mNewTpt && e.getStateChange()==ItemEvent.SELECTED) {
			newTransport();
		}
	}
}
