/*
 * Shows, edits and prints one pancreas transplant of the recipient chosen in the parent
 * PaTxRecipPanel. The data comes from the parent's data descriptor, where transplant number txno
 * is the zero-based "pancreas_tx" child row txno-1. showTxData fills every control from that row
 * and rebuilds the rejection, complication and follow-up row lists. updateTxData turns the edited
 * controls back into SQL assignments for the caller to run. The static update_fTime and
 * update_dTime recompute the graft-function and survival day counts straight in the database, and
 * printAllData renders a row as printable HTML.
 */
package ismart.parecip;

import ismart.admin.CodeSystemPanel;
import ismart.app.App;
import ismart.base.iSmartApp;
import ismart.coord.AdPanelBas;
import ismart.nrecip.NjTxFupGraf;
import ismart.nrecip.NjTxImmunPanel;
import ismart.nrecip.NjTxRecipPanel;
import ismart.nrecip.NjurTxPanel;
import ismart.tx.TxBasimmDialog;
import ismart.tx.TxComplicationDialog;
import ismart.tx.TxDonKopplingDialog;
import ismart.tx.TxRejectionDialog;
import ismart.tx.nHLA;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasHtmlViewer;
import obdeRio.rasPanel;
import obdeRio.rasTidpunkt;

import obderio.R_string;
import obderio.Roles;
import obderio.UI.ICD10;
import obderio.date;
import obderio.db;
import obderio.gui;
import obderio.sql;

@SuppressWarnings("serial")
public class PankreasTxPanel extends rasPanel implements KeyListener {
	private static final long serialVersionUID = -2800378595234021480L;
	/**
	 * The application object is used to open new tabs, for the donor in showDonorData and for the
	 * kidney transplant in openKidney.
	 */
	App mApp = App.mApp;
	public PaTxRecipPanel mPar;
	/**
	 * isInit becomes true at the end of makeGUI. updfTime is set by updateTxData when the
	 * transplant date or loss date changes, and update_fTime(int) does nothing unless it is set.
	 */
	boolean isInit=false, doShow=false, updfTime;
	public String curIdStr;				// id displaying data for
	public int curTxno = 0;				// current txno displaying data for
	
	/**
	 * Each entry is the child row index in smart_comp or smart_rej for the table row at the same
	 * position, so visible row r maps to get(r); both lists are rebuilt together with their
	 * tables.
	 */
	public ArrayList<Integer> arrayCompl;
	public ArrayList<Integer> arrayRej;
	/**
	 * Child row indices in smart_fu_lab and smart_fu_is that belong to curTxno, filled by
	 * showTxData.
	 */
	public ArrayList<Integer> arrayFupLab;
	public ArrayList<Integer> arrayFupIs;
	
	JTabbedPane mRejCompTab;
	JPanel mTxDatePanel;
	JPanel mTxFuncPanel;
	JPanel panel_rejections;
	JPanel panel_complications;
	JPanel mDiagnPanel;
	JPanel mBCBtypPanel;
	JPanel mDonPanel;
	JTable mTxRejections;
	JTable mTxComplications;
	JLabel mTxunitTxt, mTxLossCauseTxt, mTxFtime, mICD;
	JLabel mDonAgeTxt, mHLAMMTxt, mAmmTxt, mBmmTxt, mDRmmTxt, mDQmmTxt;
	JLabel mOnsetTxt, mDelayedTxt;
 	JComboBox<String> mTxenh, mLossCause, mDelCause;
	JCheckBox mLostFup, mNeverFunc;
	JTextField mDonAge, mHLA_Amm, mHLA_Bmm, mHLA_DRmm, mHLA_DQmm, mOnsetDay;
	JButton mDiagnIcd, mICDbut, mDonBut, mOpData, mBasimmData, mOpenKidney;
	ButtonGroup grpBCB;
	/**
	 * Four radio buttons in grpBCB, in the order SPK, PAK, PTA, OTX; showTxData, updateTxData and
	 * the print code all depend on this index order.
	 */
	JRadioButton[] mBCBtyp;
	NjTxFupGraf mFupGraf;
	/**
	 * mLossdate is the only one of these given this panel as parent, so its changes reach
	 * tidpChanged.
	 */
	rasTidpunkt mTxdate, mLossdate, mLastseen;
	/**
	 * Double-click listener shared by both tables; makeGUI creates it before the tables are built
	 * so that each table can register it.
	 */
	MouseAdapter mapt;
	/**
	 * makeGUI must run before reset, because clearGUI empties the tables and titles that makeGUI
	 * creates.
	 */
	public PankreasTxPanel(PaTxRecipPanel parPanel) {
		super();
		panelType="PankreasTxPanel";
		mPar=parPanel;
		makeGUI();
		reset();
	}
	/**
	 * Clears the fields and leaves the panel visible; it does not dim the controls.
	 */
	public void reset() {
		clearGUI();
		setVisible(true);
	}
	/**
	 * closeW, enterW and leaveW are empty hooks for this panel.
	 */
	public void closeW() {
		;
	}
	public void enterW() {
		;
	}
	public void leaveW() {
		;
	}
	/**
	 * Reads column col from the row-th "pancreas_tx" child row. The row is zero-based, so callers
	 * pass txno-1.
	 */
	public String findData(String col, int row) {
		return mPar.mDataDesc.findChildData(col, "pancreas_tx", row);
	}
	/**
	 * Reads from the main record of the descriptor, as with "id" and "birthdate".
	 */
	public String findData(String col) {
		return mPar.mDataDesc.findData(col);
	}
	public rasDataDescriptor getDataDesc() {
		return mPar.mDataDesc;
	}
	/**
	 * Called by a rasTidpunkt that has this panel as parent; only the loss date does, and its
	 * change re-evaluates the loss-cause controls.
	 */
	public void tidpChanged(rasTidpunkt tp) {
		if(tp==mLossdate) updateGraftLoss();		
	}
	/**
	 * Loads transplant txno into the controls. txno 0 clears and dims everything; any other value
	 * is read as row txno-1 of pancreas_tx.
	 */
	public void showTxData(int txno) {
		String ps;
		curTxno=txno;
		if(curTxno==0) {
			clearGUI();
			dimGUI(true);
			return;
		}
		// The recipient id comes from the parent's id panel; the operation-data and
		// immunosuppression dialogs are later opened with it.
		curIdStr=mPar.mIdPanel.curIdStr;
		arrayFupLab=new ArrayList<Integer>();
		arrayFupIs=new ArrayList<Integer>();
		// The stored unit is a code. It is turned into display text and then located in the combo
		// by that text.
		mTxenh.setSelectedIndex(rasDB.findJComboBoxIndex(mTxenh,CodeSystemPanel.getTextFromCode(findData("tpOrt",txno-1),CodeSystemPanel.TXUNITS,-1)));
		mTxdate.showData(findData("txDate",txno-1));
		mLossdate.showData(findData("lossDate",txno-1));
		// A code is looked up only when present; an empty value selects the empty string.
		ps=findData("lossCause",txno -1);
		if(ps.length()>0)
			ps=CodeSystemPanel.getTextFromCode(ps, CodeSystemPanel.LOSSCAUSE, -1);
		mLossCause.setSelectedItem(ps);
		ps=findData("lost",txno-1);
		// Stored yes/no flags use "J" for yes; any other value, empty included, leaves the box
		// unchecked.
		mLostFup.setSelected(ps.length()>0 && ps.equals("J"));
		mLastseen.showData(findData("lastSeen",txno-1));
		// The label joins the text of getText(19) and the stored day count.
		mTxFtime.setText(getText(19)+findData("fTime",txno-1));
		
		ps=findData("diagnICD",txno-1);
		// The ICD text is stored in the form produced by db.adjustMacString in updateTxData and
		// restored here before display.
		ps=db.restoreMacString(ps);
		mICD.setText(ps);
		mICDbut.setToolTipText(ps);
		// The stored method code selects the matching radio button; an empty or unknown code
		// clears the group.
		ps=findData("bcbTyp",txno-1);
		if(ps.equals("SPK")) mBCBtyp[0].setSelected(true);
		else if(ps.equals("PAK")) mBCBtyp[1].setSelected(true);
		else if(ps.equals("PTA")) mBCBtyp[2].setSelected(true);
		else if(ps.equals("OTX")) mBCBtyp[3].setSelected(true);
		else grpBCB.clearSelection();
		// The kidney button is enabled only for SPK. dimGUI only ever disables this button, so the
		// state set here survives the later dimGUI(false).
		mOpenKidney.setEnabled(ps.equals("SPK"));
		
		// The onset day is filled before updateOnsetGUI, because that method reads it to decide
		// the never-functioning and delay-cause states.
		mOnsetDay.setText(findData("onsetDay",txno-1));
		mDelCause.setSelectedIndex(rasDB.findJComboBoxIndex(mDelCause,CodeSystemPanel.getTextFromCode(findData("delayCause",txno-1),CodeSystemPanel.DELAYCAUSE,-1)));
		ps=findData("neverFunc",txno-1);
		mNeverFunc.setSelected(ps.length()>0 && ps.equals("J"));
		updateOnsetGUI();
		
		mDonAge.setText(findData("donAge",txno-1));
		mHLA_Amm.setText(findData("mHLA_A",txno-1));
		mHLA_Bmm.setText(findData("mHLA_B",txno-1));
		mHLA_DRmm.setText(findData("mHLA_DR",txno-1));
		mHLA_DQmm.setText(findData("mHLA_DQ",txno-1));
		
		// Rejections and complications are rebuilt from curTxno, which must already be set to the
		// new transplant.
		showRejectionsList();
		showComplicationsList();
		
		// Lab follow-up rows are matched on txno alone; rows with an empty txno are skipped, and a
		// non-numeric txno throws NumberFormatException.
		for(int i=0;i<getDataDesc().countChildRows("smart_fu_lab");i++) {
			String _txno=getDataDesc().findChildData("txno","smart_fu_lab",i);
			if(_txno.length()!=0 && Integer.parseInt(_txno)==curTxno) arrayFupLab.add(i);
		}
		for(int i=0;i<getDataDesc().countChildRows("smart_fu_is");i++) {
			String organ=getDataDesc().findChildData("organ","smart_fu_is",i);
			// Rows are kept when organ is empty or starts with "P"; for example "" and "P" pass,
			// while "N" is skipped.
			if(organ.length()>0 && !organ.startsWith("P")) continue;	
			String _txno=getDataDesc().findChildData("txno","smart_fu_is",i);
			if(_txno.length()!=0 && Integer.parseInt(_txno)==curTxno) arrayFupIs.add(i);
		}
		// The graph is reset only after both follow-up index lists have been rebuilt for this
		// transplant.
		mFupGraf.reset();
		dimGUI(false);
		// These run last, after the panel is undimmed, so that each dependent control follows the
		// loaded values.
		updateGraftLoss();
		updateLostFup();
		updateOnsetGUI();
	}
	/**
	 * Empties the rejection table and refills it with the smart_rej rows for curTxno, keeping
	 * arrayRej in step with the rows.
	 */
	public void showRejectionsList() {
		( (DefaultTableModel) mTxRejections.getModel()).setRowCount(0);
		arrayRej=new ArrayList<Integer>();
		// One array is reused for every row; DefaultTableModel.addRow copies its values into a new
		// row vector.
		Object[] datarad=new Object[4];
		int tot=getDataDesc().countChildRows("smart_rej");
		for(int i=0;i<tot;i++) {
			String organ=getDataDesc().findChildData("organ","smart_rej",i);
			if(organ.length()>0 && !organ.startsWith("P")) continue;	
			String txno=getDataDesc().findChildData("txno","smart_rej",i);
			// Rows with an empty txno, or a txno that differs from curTxno, are skipped.
			if(txno.length()==0 || Integer.parseInt(txno)!=curTxno) continue;
			// The index is added in the same order as addRow, which is what lets the double-click
			// handler map a table row back to its child row.
			arrayRej.add(i);
			datarad[0]=db.formatDate(getDataDesc().findChildData("date","smart_rej",i),1);
			datarad[1]=TxRejectionDialog.getTextFromCode(getDataDesc().findChildData("diagn","smart_rej",i),TxRejectionDialog.REJMENU.KLINDIAGNOS);
			datarad[2]=TxRejectionDialog.getTextFromCode(getDataDesc().findChildData("grade","smart_rej",i),TxRejectionDialog.REJMENU.GRADE);
			datarad[3]=TxRejectionDialog.getTextFromCode(getDataDesc().findChildData("banff","smart_rej",i),TxRejectionDialog.REJMENU.BANFF);
			
			( (DefaultTableModel) mTxRejections.getModel()).addRow(datarad);
		}
		gui.adjustJTableColumnWidth(mTxRejections,2,true);
		gui.adjustJTableColumnWidth(mTxRejections,2,true);
		mTxRejections.getTableHeader().setVisible(true);
		mTxRejections.setEnabled(true);
		// For example, with three matching rows the first tab reads getText(100)+" n=3".
		mRejCompTab.setTitleAt(0,getText(100)+" n="+String.valueOf(arrayRej.size()));		
	}
	/**
	 * Same shape as showRejectionsList, over smart_comp into the second tab and arrayCompl.
	 */
	public void showComplicationsList() {
		( (DefaultTableModel) mTxComplications.getModel()).setRowCount(0);
		arrayCompl=new ArrayList<Integer>();
		Object[] datarad=new Object[3];
		int tot=getDataDesc().countChildRows("smart_comp");
		for(int i=0;i<tot;i++) {
			String organ=getDataDesc().findChildData("organ","smart_comp",i);
			if(organ.length()>0 && !organ.startsWith("P")) continue;			
			String txno=getDataDesc().findChildData("txno","smart_comp",i);
			if(txno.length()==0 || Integer.parseInt(txno)!=curTxno) continue;
			arrayCompl.add(i);
			datarad[0]=db.formatDate(getDataDesc().findChildData("date","smart_comp",i),1);
			String kat=getDataDesc().findChildData("kat","smart_comp",i);
			// kat is stored 1-based and converted to 0-based before mapping; a result of -1 leaves
			// the type empty. Integer.parseInt throws on an empty or non-numeric kat.
			int z=TxComplicationDialog.convertKatToCodesystemId(Integer.parseInt(kat)-1);
			String typ=(z!=-1)? TxComplicationDialog.findTyp(getDataDesc().findChildData("typ","smart_comp",i),z,App.PANEL.PATXRECIPIENT,true):"";
			// Category 2 or 4 puts a label before the type, e.g. kat "2" gives getText(3)+":
			// "+type. Category 5 replaces the type with a sign line plus the "anv" value, and 10
			// or 11 replace it with fixed text.
			if(rasDB.str_equals(kat, "2")) typ=TxComplicationDialog.getText(3)+": "+typ;
			else if(rasDB.str_equals(kat, "4")) typ=TxComplicationDialog.getText(5)+": "+typ;
			else if(rasDB.str_equals(kat, "5")) typ=TxComplicationDialog.getText(8)+" sign: "+getDataDesc().findChildData("anv","smart_comp",i);
			else if(rasDB.str_equals(kat, "10")) typ=TxComplicationDialog.getText(6);
			else if(rasDB.str_equals(kat, "11")) typ=TxComplicationDialog.getText(7);
			datarad[1]=typ;
			// Free text is restored from its stored form before display.
			datarad[2]=db.restoreMacString(getDataDesc().findChildData("txt","smart_comp",i));
			( (DefaultTableModel) mTxComplications.getModel()).addRow(datarad);
		}
		gui.adjustJTableColumnWidth(mTxComplications,2,true);
		mTxComplications.getTableHeader().setVisible(true);
		mTxComplications.setEnabled(true);
		mRejCompTab.setTitleAt(1,getText(101)+" n="+String.valueOf(arrayCompl.size()));
	}

	/**
	 * Opens the linking dialog when the transplant has no donor id. Otherwise it opens the donor
	 * in a new tab if the donor exists, syncs the stored donor age, saves the HLA mismatch and
	 * reloads when the age changed.
	 */
	public void showDonorData() {
		boolean getRecData=false;
		String s1;
		String recId=findData("id",curTxno-1);
		String donId=findData("donId",curTxno-1);
		// Without a donor id only the linking dialog opens; the branch below is skipped.
		if(donId.length()==0) new TxDonKopplingDialog(this,"CD");
		else {
			// Existence check: the id is selected back and compared, after trimming, with donId.
			s1="select id from PU.dbo.ddonor_bas where id="+donId;
			s1=App.sendDatabase(s1);
			if(db.gotERROR(s1)) return;
			if(s1.trim().equals(donId)) {
				// The new donor panel is taken to be the last tab of the application tab pane;
				// that tab is renamed and selected.
				AdPanelBas pan=new AdPanelBas(mApp.mAppTab);
				pan.mPid.setId(donId);
				pan.mPid.getFromId();
				int tabIdx=mApp.mAppTab.getTabCount()-1;
				mApp.mAppTab.setTitleAt(tabIdx,"Donator till id "+recId);
				mApp.mAppTab.setSelectedIndex(tabIdx);
				// getRecData becomes true only when checkDonAge actually wrote a new age.
				if(checkDonAge("ddonor_bas",idStr,donId)) getRecData=true;
			}
			// The mismatch is saved whenever a donor id is present, including when the donor row
			// was not found.
			nHLA.saveHLAmismatch(recId, donId, "pancreas_tx");
			// The descriptor is reloaded before redisplay, so that the updated donAge appears in
			// the field.
			if(getRecData) {
				mPar.mDataDesc.getData(); 
				showTxData(curTxno);
			}
		}
	}
	/**
	 * Copies the donor's age from table tbl into pancreas_tx when it differs from the loaded
	 * value. It returns true only when the update ran without error.
	 */
	private boolean checkDonAge(String tbl, String recId, String donId) {
		String curAge=findData("donAge",curTxno-1);
	 	String s="select age from PU.dbo."+tbl+" where id="+donId;
		s=App.sendDatabase(s);
		if(db.gotERROR(s)) return false;
		String ageStr=s.trim();
		// Ages are compared as strings, so a stored "45" against an answer of "45" skips the
		// update.
		if(curAge.equals(ageStr)) return false;
		// The update targets the pancreas_tx row that has both this recipient id and this donor
		// id.
		s="update "+App.getDB()+".dbo."+"pancreas_tx set donAge=";
		s+=ageStr+" where id="+recId+" and donId="+donId;
		s=App.sendDatabase(s);
		if(db.ERROR(s,true,s)) return false;
		return true;
	}
	/**
	 * Runs the static recomputation for the current record id only when updateTxData flagged a
	 * date change and txno is not negative.
	 */
	public void update_fTime(int txno) {
		if(!updfTime || txno < 0) return;
		update_fTime(getDataDesc().findData("id"),String.valueOf(txno));			
	}
	/**
	 * Recomputes fTime and lastFU for one transplant from its dates, the recipient's death date
	 * and the latest smart_fu_is date. It writes them only when one of them changed.
	 */
	public static void update_fTime(String idStr,String txnoStr) {
		db dB;
		String _db=App.getDB();
		// Field positions used below: 0 fTime, 1 txDate, 2 lossDate, 3 lastSeen, 4 lastFU, 5 death
		// date (ddate).
		String s="select b.fTime,b.txDate,b.lossDate,b.lastSeen,b.lastFU,a.ddate ";
		s+="from "+_db+".dbo.pancreas_tx b inner join ";
		s+=_db+".dbo.smart_id a on a.id=b.id where a.id=";
		s+=idStr+" and b.txno="+txnoStr;
		s=App.sendDatabase(s);
		if(db.ERROR(s,true,s)) return;
		// An empty answer becomes an empty string, so every field reads empty and fT becomes 0.
		if(db.EMPTY(s)) s="";
		dB=new db(s);
		s=dB.getField(0,0);
		int fT= (s.length()==0)? 0:Integer.parseInt(s);
		int txD=db.dateToInt(dB.getField(0,1));
		int loD=db.dateToInt(dB.getField(0,2));
		int fuD=db.dateToInt(dB.getField(0,4));
		int deD=db.dateToInt(dB.getField(0,5));
		// The cut-off for the follow-up search is the loss date; when _d is negative and a death
		// date exists, the death date is used instead.
		int _d=loD;
		if(_d<0 && deD>0) _d=deD;
		// Batch form: each statement follows \1 and is closed by \2, and answers are read back by
		// position with db.extractSqlAnswer.
		s="SQLLIST\1select max(date) from "+_db+".dbo.smart_fu_is where id="+idStr+" and txno="+txnoStr;
		if(_d>0) s+=" and date<='"+db.intToDate(_d)+"'";
		s+='\2';		
		s=App.sendDatabase(s);
		// isD is the latest smart_fu_is date for this transplant, limited to the cut-off when
		// there is one.
		int isD=db.dateToInt(db.extractSqlAnswer(s,0).trim());
		// no loss date: use the death date if it is after the last follow-up
		if(loD==date.RAS_NO_DATE && deD > fuD) loD=deD;;
		// Example: with txD=1000 and loD=1300, nfT=300. With no loss and isD=1250, nfT=250. A
		// negative result is clamped to 0 on the next line.
		int nfT= (loD > 0)? loD -txD:isD -txD;
		if(nfT < 0) nfT=0;
		if(isD < txD || (loD > 0 && isD > loD)) isD=fuD; // if graftLoss at last fu or error dates
		// Nothing is written when both the function time and the last follow-up date already
		// match.
		if(fT==nfT && fuD==isD) return;
		String nTime=String.valueOf(nfT);
		// lastFU is written as SQL null when isD is not positive.
		String nLFU=(isD > 0)? "'"+db.intToDate(isD)+"'" :"null";
		s="update "+_db+".dbo.pancreas_tx set fTime="+nTime;
		s+=",lastFU="+nLFU+" where id="+idStr+" and txno="+txnoStr;
		s=App.sendDatabase(s);
		db.ERROR(s,true,s);
	}
	/**
	 * Recomputes fTime and dTime for every pancreas transplant of one recipient and sends all
	 * changed rows as a single batch.
	 */
	public static void update_dTime(String idStr) {
		db dB;
		String _db=App.getDB();
		String s="select b.fTime,b.dTime,b.txDate,b.lossDate,b.lastFU,a.ddate,b.txno ";
		s+="from "+_db+".dbo.pancreas_tx b inner join ";
		s+=_db+".dbo.smart_id a on a.id=b.id where a.id="+idStr;
		s=App.sendDatabase(s);
		if(db.ERROR(s,true,s)) return;
		// An empty answer gives a db with no rows, so the loop is skipped and an empty SQLLIST is
		// sent.
		if(db.EMPTY(s)) s="";
		dB=new db(s);
		// The batch starts with the SQLLIST marker; each changed transplant appends one \1...\2
		// update.
		s="SQLLIST";
		int noUpd=0, fT, dT;  
		for(int i=0;i<dB.countRows();i++) {
			String ps=dB.getField(i,0);
			fT= (ps.length()>0)? Integer.parseInt(ps):0;
			ps=dB.getField(i,1);
			dT= (ps.length()>0)? Integer.parseInt(ps):0;
			int txD=db.dateToInt(dB.getField(i,2));
			int loD=db.dateToInt(dB.getField(i,3));
			int fuD=db.dateToInt(dB.getField(i,4));
			int deD=db.dateToInt(dB.getField(i,5));
			int nfT,ndT;
			// Example: txD=1000 with no loss, fuD=1200 and death deD=1350 gives
			// nfT=max(200,350)=350. With a loss on 1100, nfT=100 whatever the other dates are.
			if(loD!=date.RAS_NO_DATE) nfT=loD-txD;
			else {
				nfT=(fuD!=date.RAS_NO_DATE)? fuD-txD:0;
				if(deD !=date.RAS_NO_DATE ) {
					int z=deD-txD;
					if(z>nfT) nfT=z;
				}
			}
			// dTime runs to the death date when one exists, otherwise to the last follow-up.
			if(deD !=date.RAS_NO_DATE) ndT=deD-txD;
			else ndT=fuD-txD;
			if(fT!=nfT || dT!=ndT) {
				// Non-positive day counts are written as 0.
				String nfTime=(nfT>0) ?String.valueOf(nfT):"0";
				String ndTime=(ndT>0) ?String.valueOf(ndT):"0";
				s+="\1update "+App.getDB()+".dbo.pancreas_tx set fTime="+nfTime;
				s+=",dTime="+ndTime+" where id="+idStr+" and txno=";
				s+=dB.getField(i,6)+'\2';
				noUpd++;
			}
		}
		// One round trip for all updates; each answer is then checked by index, up to the number
		// of updates added.
		s=App.sendDatabase(s);
		for(int i=0; i< noUpd;i++) {
			String ps=db.extractSqlAnswer(s,i);
			db.ERROR(ps,true,ps);
		}
	}	
	/**
	 * Builds SQL column assignments for every field whose shown value differs from the loaded row.
	 * The caller runs them, and the caller later triggers update_fTime(int).
	 */
	public String updateTxData() {
		String ps;
 		String s="";
	 	s=sql.updSQLstr_int(s,"tpOrt",findData("tpOrt",curTxno-1),CodeSystemPanel.getCodeFromText((String)mTxenh.getSelectedItem(),CodeSystemPanel.TXUNITS,-1));
		// The helper result is compared with its input; a differing string means txDate changed,
		// which sets updfTime.
		ps=sql.updSQLstr_date(s,"txDate",findData("txDate",curTxno-1),mTxdate.getDate().trim());
		if(!ps.equals(s)) updfTime=true;
	 	// The age at transplant is recomputed from the shown transplant date and the stored
	 	// birthdate each time.
	 	s=sql.updSQLstr_int(ps,"age",findData("age",curTxno-1), NjurTxPanel.getAge(mTxdate.getDate(),findData("birthdate")));
	 	ps=mLossdate.getDate();
	 	// A loss date that fails date.testDate is treated as empty, and an empty loss date also
	 	// clears the graftLoss flag below.
	 	if(!date.testDate(ps)) ps="";
	 	s=sql.updSQLstr_str(s,"graftLoss",findData("graftLoss",curTxno-1),(ps.length()>0)?"J":"");
		ps=sql.updSQLstr_date(s,"lossDate",findData("lossDate",curTxno-1),ps);
		if(!ps.equals(s)) updfTime=true;
		// A loss date that differs from the loaded one also sets updfTime.
		s=sql.updSQLstr_int(ps,"lossCause",findData("lossCause",curTxno-1),CodeSystemPanel.getCodeFromText((String)mLossCause.getSelectedItem(),CodeSystemPanel.LOSSCAUSE,2));
		s=sql.updSQLstr_str(s,"diagnICD",findData("diagnICD",curTxno-1),db.adjustMacString(mICD.getText()));

		s=sql.updSQLstr_int(s,"onsetDay",findData("onsetDay",curTxno-1),mOnsetDay.getText());
	 	s=sql.updSQLstr_int(s,"delayCause",findData("delayCause",curTxno-1),CodeSystemPanel.getCodeFromText((String)mDelCause.getSelectedItem(),CodeSystemPanel.DELAYCAUSE,-1));
		s=sql.updSQLstr_str(s,"neverFunc",findData("neverFunc",curTxno-1),(mNeverFunc.isSelected())?"J":"");
		// Turns the selected radio button back into its code; no selection gives an empty code.
		ps="";
		if(mBCBtyp[0].isSelected()) ps="SPK";
		else if(mBCBtyp[1].isSelected()) ps="PAK";
		else if(mBCBtyp[2].isSelected()) ps="PTA";
		else if(mBCBtyp[3].isSelected()) ps="OTX";
		s=sql.updSQLstr_str(s,"bcbTyp",findData("bcbTyp",curTxno-1),ps);
	 	// HLA mismatch columns are compared only for users with the immunologist role, and only
	 	// the digits of each field are kept.
	 	if(Roles.findRoles(Roles.ROLES.IMMUNOLOG)) {
			s=sql.updSQLstr_int(s,"mHLA_A",findData("mHLA_A",curTxno-1),db.removeNonNumbers( mHLA_Amm.getText()));
		 	s=sql.updSQLstr_int(s,"mHLA_B",findData("mHLA_B",curTxno-1),db.removeNonNumbers( mHLA_Bmm.getText()));
		 	s=sql.updSQLstr_int(s,"mHLA_DR",findData("mHLA_DR",curTxno-1),db.removeNonNumbers( mHLA_DRmm.getText()));
		 	s=sql.updSQLstr_int(s,"mHLA_DQ",findData("mHLA_DQ",curTxno-1),db.removeNonNumbers( mHLA_DQmm.getText()));	 		
	 	}
		return s;
	}
	/**
	 * Opens the ICD-10 chooser with the stored code. An empty answer or "CLOSE" keeps the current
	 * text; a chosen code goes only into the label until updateTxData saves it.
	 */
	private void setPrimICD() {
		String s=findData("diagnICD",curTxno-1);
		ICD10 dg=new ICD10(s, this, true, App.mApp);
		s=dg.getData();
		if(s.length()==0 || s.equals("CLOSE")) return;
		mICD.setText(s);
		mICDbut.setToolTipText(s);
		return;
	}

	/**
	 * Renders pancreas_tx row "row" (zero-based) as printable HTML; the heading shows row+1.
	 */
	public String printAllData(int row){
		String txt, ps, p1;
		txt=rasHtmlViewer.addStringForPrinting2("Transplantation "+String.valueOf(row+1),"",false,3);		
		txt+=rasHtmlViewer.addStringForPrinting2("Datum: ",findData("txDate",row),false,3);		
		txt+=rasHtmlViewer.addStringForPrinting2("Ålder vid tx i dagar: ",findData("age",row),false,2);		
		txt+=rasHtmlViewer.addTabForPrinting(1)+rasHtmlViewer.addStringForPrinting2(getText(10)+": ",
			CodeSystemPanel.getTextFromCode(findData("tpOrt",row),CodeSystemPanel.TXUNITS,-1),false,3);
		txt+=rasHtmlViewer.addStringForPrinting2(getText(11)+": ",
		findData("tpNo",row),false,3);		
		txt+=rasHtmlViewer.addStringForPrinting2("ICD10: ",db.restoreMacString(findData("diagnICD",row)),false,2);		
		txt+=rasHtmlViewer.addTabForPrinting(1)+rasHtmlViewer.addStringForPrinting2(getText(121)+": ",findData("accDate",row),false,2);		
		ps=findData("neverFunc",row);
		// Printed only when the flag's first character is "J"; the label then gets an upper-case
		// first letter.
		if(ps.length()>0 && ps.charAt(0)=='J') {
			txt+=rasHtmlViewer.addTabForPrinting(1);
			ps= getText(143)+": ";
			ps=ps.substring(0,1).toUpperCase()+ps.substring(1);				
			txt+=rasHtmlViewer.addStringForPrinting2(ps,"J",false,2);		
		}
		ps=findData("bcbTyp",row);
		// Method codes become the texts of getText(81) to getText(84); an unknown value is printed
		// as stored.
		if(ps.equals("SPK")) ps=getText(81);
		else if(ps.equals("PAK")) ps=getText(82);
		else if(ps.equals("PTA")) ps=getText(83);
		else if(ps.equals("OTX")) ps=getText(84);
		txt+=rasHtmlViewer.addTabForPrinting(1)+rasHtmlViewer.addStringForPrinting2(getText(80)+":",ps,false,2);		
		txt+=rasHtmlViewer.addTabForPrinting(1)+rasHtmlViewer.addStringForPrinting2(getText(64)+":","",false,3);		
		txt+=rasHtmlViewer.addTabForPrinting(1)+rasHtmlViewer.addStringForPrinting2(getText(63),findData("donAge",row),false,3);		
		txt+=rasHtmlViewer.addStringForPrinting2(getText(65)+": ","",false,3);		
		txt+=rasHtmlViewer.addStringForPrinting2("","A: "+findData("mHLA_A",row),false,3);		
		txt+=rasHtmlViewer.addStringForPrinting2("","B: "+findData("mHLA_B",row),false,3);		
		txt+=rasHtmlViewer.addStringForPrinting2("","DR: "+findData("mHLA_DR",row),false,3);		
		txt+=rasHtmlViewer.addStringForPrinting2("","DQ: "+findData("mHLA_DQ",row),false,2);		
		
		// The loss date, cause and transplantectomy date are printed only when graftLoss starts
		// with "J".
		ps=findData("graftLoss",row);
		if(ps!=null && ps.length()>0 && ps.charAt(0)=='J') {
			txt+=rasHtmlViewer.addTabForPrinting(1);		
			txt+=rasHtmlViewer.addStringForPrinting2(getText(14)+": ",ps ,false,3);		
			txt+=rasHtmlViewer.addStringForPrinting2("",findData("lossDate",row),false,3);		
			ps=findData("lossCause",row);
			txt+=rasHtmlViewer.addStringForPrinting2(getText(18),CodeSystemPanel.getTextFromCode(ps,CodeSystemPanel.LOSSCAUSE, -1),false,3);		
			ps=findData("txectDate",row);
			if(ps!=null && ps.length()>0) 
				txt+=rasHtmlViewer.addStringForPrinting2(getText(15)+": ",ps ,false,3);		
		}
		String s="";
		s+=rasHtmlViewer.addStringForPrinting2(getText(19),findData("fTime",row),false,3);
		ps=findData("dTime",row);
		if(ps.length()>0)
			s+=rasHtmlViewer.addStringForPrinting2(getText(20),ps,false,3);		
		ps=findData("lastFU",row);
		if(ps.length()>0) {
			// Stored timestamps are cut to their first 16 characters for printing.
			if(ps.length()>16) ps=ps.substring(0,16);
			s+=rasHtmlViewer.addStringForPrinting2(getText(162)+": ",ps,false,3);		
		}
		// The last-seen date is printed only when the lost-to-follow-up flag starts with "J".
		ps=findData("lost",row);
		if(ps!=null && ps.length()>0 && ps.charAt(0)=='J') {
			txt+=rasHtmlViewer.addTabForPrinting(1);		
			txt+=rasHtmlViewer.addStringForPrinting2(getText(16)+": ",ps ,false,3);		
			txt+=rasHtmlViewer.addStringForPrinting2(getText(17)+": ",findData("lastSeen",row),false,2);		
		}
		// Operation items are collected in s and printed under the getText(150) label only when at
		// least one is present.
		s="";
		ps=findData("surgeon",row);
		if(ps.length()>0)
			s+=rasHtmlViewer.addStringForPrinting2(PaTxOpDialog.getText(1)+": ",CodeSystemPanel.getTextFromCode(ps,CodeSystemPanel.SURGEON, -1) ,false,3);		
		ps=findData("art_anast",row);
		// The anastomosis code is an offset into PaTxOpDialog texts, so "2" prints
		// PaTxOpDialog.getText(101).
		if(ps.length()>0)
			s+=rasHtmlViewer.addStringForPrinting2(PaTxOpDialog.getText(4)+": ", PaTxOpDialog.getText(99+Integer.parseInt(ps)) ,false,3);
		ps=findData("noArt",row);
		if(ps.length()>0)
			s+=rasHtmlViewer.addStringForPrinting2(PaTxOpDialog.getText(5)+": ",ps ,false,3);		
		ps=findData("vaskRek",row);
		if(ps.length()>0)
			s+=rasHtmlViewer.addStringForPrinting2(PaTxOpDialog.getText(6)+": ",ps ,false,3);		
		ps=findData("TEA",row);
		if(ps.length()>0)
			s+=rasHtmlViewer.addStringForPrinting2(PaTxOpDialog.getText(7)+": ",ps ,false,3);		
		ps=findData("reperf",row);
		if(ps.length()>0) {
			if(ps.length()>16) ps=ps.substring(0,16);
			s+=rasHtmlViewer.addNewrowForPrinting()+rasHtmlViewer.addTabForPrinting(2);		
			s+=rasHtmlViewer.addStringForPrinting2(PaTxOpDialog.getText(14)+": ",ps ,false,3);		
		}
		// Ischemia time and machine perfusion share one new line, which is printed if either value
		// is present.
		ps=findData("istid_pancr",row);
		p1=findData("maskinPerf",row);
		if(ps.length()>0 || p1.length()>0) {
			s+=rasHtmlViewer.addNewrowForPrinting()+rasHtmlViewer.addTabForPrinting(2);		
			if(ps.length()>0)
				s+=rasHtmlViewer.addStringForPrinting2(PaTxOpDialog.getText(2)+" (min): ",ps ,false,3);		
			if(p1.length()>0)
				s+=rasHtmlViewer.addStringForPrinting2(PaTxOpDialog.getText(17)+": ",p1 ,false,3);		
		}
		if(s.length()>0)
			txt+=rasHtmlViewer.addTabForPrinting(1)+rasHtmlViewer.addStringForPrinting2(getText(150)+": ", s ,false,2);		
		// otx
		s="";
		// Start and end times of the islet infusion, each cut to 16 characters, printed under
		// PaTxOpDialog.getText(50) only when present.
		ps=findData("otxInfStart",row);
		if(ps.length()>0) {
			if(ps.length()>16) ps=ps.substring(0,16);
			s+=rasHtmlViewer.addStringForPrinting2(PaTxOpDialog.getText(51),ps ,false,3);		
		}
		p1=findData("otxInfEnd",row);
		if(p1.length()>0) {
			if(p1.length()>16) p1=p1.substring(0,16);
			s+=rasHtmlViewer.addStringForPrinting2(PaTxOpDialog.getText(52),p1 ,false,3);		
		}
		if(s.length()>0)
			txt+=rasHtmlViewer.addTabForPrinting(2)+rasHtmlViewer.addStringForPrinting2(PaTxOpDialog.getText(50)+": ", s ,false,2);		

		s="";
		// The immunology heading is always printed, even when blood group, incompatibility and APC
		// are all empty.
		ps=findData("blgr",row);
		if(ps.length()>0)
			s+=rasHtmlViewer.addStringForPrinting2(iSmartApp.getText(70,"")+": ",ps ,false,3);		
		ps=findData("blgrInkomp",row);
		if(ps.length()>0)
			s+=rasHtmlViewer.addStringForPrinting2(getText(161)+": ",ps ,false,3);		
		ps=findData("APC",row);
		if(ps.length()>0)
			s+=rasHtmlViewer.addStringForPrinting2("APC: ",ps ,false,3);		
		txt+=rasHtmlViewer.addTabForPrinting(1)+rasHtmlViewer.addStringForPrinting2(getText(160)+": ",
			s,false,2);
		s="";
		
		ps=findData("xtest",row);
		if(ps.length()>0) {
			// Crossmatch codes "N" and "P" map to texts; any other value is printed as stored.
			if(ps.equals("N")) ps= NjTxImmunPanel.getText(30);
			else if(ps.equals("P")) ps= NjTxImmunPanel.getText(31);
			s+=rasHtmlViewer.addStringForPrinting2( NjTxImmunPanel.getText(20)+": ",ps ,false,3);
		}
		ps=findData("PRA",row);
		// PRA levels "N", "L" and "H" map to texts; other values are printed as stored.
		if(ps.length()>0) {
			if(ps.equals("N")) ps= NjTxImmunPanel.getText(40);
			else if(ps.equals("L")) ps= NjTxImmunPanel.getText(41);
			else if(ps.equals("H")) ps= NjTxImmunPanel.getText(42);
			s+=rasHtmlViewer.addStringForPrinting2( NjTxImmunPanel.getText(21)+": ",ps ,false,3);		
		}
		// Any non-empty hPRA value prints as "J".
		ps=findData("hPRA",row);
		if(ps.length()>0)
			s+=rasHtmlViewer.addStringForPrinting2( NjTxImmunPanel.getText(22)+": ","J" ,false,3);		
		if(s.length()>0)
			txt+=rasHtmlViewer.addTabForPrinting(2)+rasHtmlViewer.addStringForPrinting2("",
				s,false,2);
		s="";
		ps=findData("upprMM",row);
		if(ps.length()>0)
			s+=rasHtmlViewer.addStringForPrinting2( NjTxImmunPanel.getText(23)+": ",ps ,false,3);		
		ps=findData("uMMtext",row);
		if(ps.length()>0)
			s+=rasHtmlViewer.addStringForPrinting2("",ps ,false,3);		
		// When antiDon is set, "J," is printed followed by the stored MFI value.
		ps=findData("antiDon",row);
		if(ps.length()>0) {
			s+=rasHtmlViewer.addStringForPrinting2( NjTxImmunPanel.getText(24),"J," ,false,3);
			ps=findData("dsaMFI",row);
			s+=rasHtmlViewer.addStringForPrinting2("",ps,false,3);
		}
		if(s.length()>0)
			txt+=rasHtmlViewer.addTabForPrinting(2)+rasHtmlViewer.addStringForPrinting2("",
				s,false,2);
		s="";
		ps=findData("antidonText",row);
		if(ps.length()>0) {
			ps=db.restoreMacString(ps);
			s+=rasHtmlViewer.addStringForPrinting2("",ps ,false,3);		
		}
		if(s.length()>0)
			txt+=rasHtmlViewer.addTabForPrinting(2)+rasHtmlViewer.addStringForPrinting2("",
				s,false,2);
		s="";
		// Each character of iniInduk is one drug code, and its dose sits in indDos plus its
		// 1-based position; for example "AC" reads indDos1 for A and indDos2 for C.
		ps=findData("iniInduk",row);
		if(ps.length()>0) {
			s+=rasHtmlViewer.addStringForPrinting2( TxBasimmDialog.getText(2),"" ,false,3);		
			for(int i=0;i<ps.length();i++) {
				p1=CodeSystemPanel.getTextFromCode(String.valueOf(ps.charAt(i)),CodeSystemPanel.INDUCTIONDRUG, -1);
				String p2=findData("indDos"+String.valueOf(i+1),row);
				if(p2.length()>0) p1+=" "+p2+" "+TxBasimmDialog.getText(5);
				s+=rasHtmlViewer.addStringForPrinting2("",p1 ,false,3);		
			}
		}
		ps=findData("iniBasal",row);
		if(ps.length()>0) {
			// A new line goes between drug groups only when an earlier group was printed.
			if(s.length()>0) s+=rasHtmlViewer.addNewrowForPrinting()+rasHtmlViewer.addTabForPrinting(2);		
			s+=rasHtmlViewer.addStringForPrinting2(TxBasimmDialog.getText(3),"" ,false,3);		
			for(int i=0;i<ps.length();i++) {
				p1=CodeSystemPanel.getTextFromCode(String.valueOf(ps.charAt(i)),CodeSystemPanel.IMMSUPDRUG, -1);
				s+=rasHtmlViewer.addStringForPrinting2("",p1 ,false,3);		
			}
		}
		ps=findData("iniStud",row);
		if(ps.length()>0) {
			if(s.length()>0) s+=rasHtmlViewer.addNewrowForPrinting()+rasHtmlViewer.addTabForPrinting(2);		
			s+=rasHtmlViewer.addStringForPrinting2(TxBasimmDialog.getText(4),"" ,false,3);		
			for(int i=0;i<ps.length();i++) {
				p1=CodeSystemPanel.getTextFromCode(String.valueOf(ps.charAt(i)),CodeSystemPanel.STUDIES, -1);
				s+=rasHtmlViewer.addStringForPrinting2("",p1 ,false,3);		
			}
		}
		// The initial immunosuppression heading is always appended, even when all three groups are
		// empty.
		txt+=rasHtmlViewer.addTabForPrinting(1)+rasHtmlViewer.addStringForPrinting2( getText(165)+": ",
				s,false,2);
		// The follow-up code is always printed; the register-block text is added only when
		// regblock starts with "J".
		s=rasHtmlViewer.addStringForPrinting2( getText(166)+": ",findData("enhKod",row) ,false,3);
		ps=findData("regblock",row);
		if(ps.length()>0 && ps.charAt(0)=='J')
			s+=rasHtmlViewer.addStringForPrinting2( getText(167),"" ,false,3);
		txt+=rasHtmlViewer.addTabForPrinting(1)+rasHtmlViewer.addStringForPrinting2("",
			s,false,2);
		txt+=rasHtmlViewer.addNewrowForPrinting();
		return txt;
	}
	/**
	 * Keeps the onset, never-functioning and delay-cause controls consistent with each other.
	 */
	private void updateOnsetGUI() {
		// Never functioning: the onset day is cleared and locked, and a delay cause can be chosen.
		if(mNeverFunc.isSelected()) {
			mOnsetTxt.setEnabled(false);
			mOnsetDay.setEditable(false);
			mOnsetDay.setText("");
			mDelayedTxt.setEnabled(true);
			mDelCause.setEnabled(true);
		}
		else{ 
			mOnsetTxt.setEnabled(true);
			mOnsetDay.setEditable(true);
			String ps=mOnsetDay.getText();
			mNeverFunc.setSelected(ps.length()==0);
			// The delay cause is enabled only for an onset day above 1; "3" enables it, "1" or
			// empty does not. Non-numeric text makes Integer.valueOf throw NumberFormatException.
			boolean chck=ps.length()>0 && Integer.valueOf(ps)>1;
			mDelayedTxt.setEnabled(chck);
			mDelCause.setEnabled(chck);		
			// Without a delay, the cause goes back to the first entry and the never-functioning
			// box is cleared.
			if(!chck) {
				mDelCause.setSelectedIndex(0);
				mNeverFunc.setSelected(false);
			}

		}
	}
	/**
	 * Opens the recipient's kidney transplant whose date lies within one day of this pancreas
	 * transplant, or shows a message when there is none.
	 */
	private void openKidney() {
		String s=findData("txDate",curTxno -1);
		int dTx=date.dateToInt(s);
		// Without a transplant date there is nothing to match against, so a message is shown.
		if(dTx==date.RAS_NO_DATE) {
			db.message("Operationsdatum för pankreastransplantationen saknas!");
			return;
		}
		String idStr=findData("id");
		s="select txno,txDate from "+App.getDB()+".dbo.smart_tx where id="+idStr;
		s=App.sendDatabase(s);
		int ntxD;
		if(db.ERROR(s,true,"")) return;
		if(db.EMPTY(s)) s="";
		db dB=new db(s);
		for(int i=0;i<dB.countRows();i++) {
			s=dB.getField(i, 1);
			ntxD=date.dateToInt(s);
			// abs(difference) < 2 means at most one day apart. A kidney date one day later
			// matches, two days later does not, and the first match in query order is opened.
			if(Math.abs(ntxD -dTx) < 2) {
				// curTxno is set on the new kidney panel before reset(idStr) is called for the
				// recipient.
				NjTxRecipPanel p=new NjTxRecipPanel(mApp.mAppTab);
				p.curTxno=Integer.parseInt(dB.getField(i,0));
				p.reset(idStr);
				return;
			}
		}
		db.message("Hittar ingen matchande njurtransplantation! Datum för tx +-1 dag saknas.");
		return;

	}
	/**
	 * Builds every control with absolute positions; x is advanced with += by each placed
	 * component's width, so the later placement depends on the earlier widths.
	 */
	public void makeGUI() {
		setSize(650,520);
		setLocation(0,0);
		setLayout(null);
		String s;
		TitledBorder bord;
		Font f9=App.mF9;
		s=getText(10)+":";
		int x=15;
		int y=8;
		mTxunitTxt=gui.makeJLabel(s,x,y,-1,16,f9,false,this,mLabels);
		mTxenh=gui.makeJComboBox(x+=mTxunitTxt.getWidth()+5,y,5,16,f9,false,false,this,null,mComboBoxes);
		gui.addComboBoxItems(mTxenh,CodeSystemPanel.getTextList(CodeSystemPanel.TXUNITS,-1,false),true,true);
		bord=BorderFactory.createTitledBorder(getText(12));
		bord.setTitleFont(f9);
		y+=22;
		mTxDatePanel=gui.makeJPanel(15,y,460,80,bord,this,'n');
		mTxDatePanel.setEnabled(false);
		String s1=getText(13)+":";
		x=15;
		y=12;
		mTxdate=new rasTidpunkt(s1,false,x,y,mTxDatePanel,f9,null);
		mLossdate=new rasTidpunkt(getText(14)+":",false,x+=mTxdate.getWidth()+5,y,mTxDatePanel,f9,null);
		// Only the loss date gets this panel as parent, which is what routes its changes to
		// tidpChanged.
		mLossdate.setParent(this);
		mTxLossCauseTxt=gui.makeJLabel(getText(18),x+=mLossdate.getWidth()+5,y,-1,16,f9,false,mTxDatePanel,null);
		mLossCause=gui.makeJComboBox(x+=mTxLossCauseTxt.getWidth()+5,y+1,-1,16,f9,false,false,mTxDatePanel,null,null);
		mLossCause.setMaximumRowCount(45);
		gui.addComboBoxItems(mLossCause,CodeSystemPanel.getTextList(CodeSystemPanel.LOSSCAUSE,2,false),true,true);
		
		String text=getText(16);
		x=15;
		y+=22;
		mLostFup=gui.makeJCheckBox(text,x,y,-1,16,f9,false,mTxDatePanel,this,mCheckBoxes);
		mLastseen=new rasTidpunkt(getText(17)+":",false,x+=mLostFup.getWidth()+5,y,mTxDatePanel,f9,null);
		// Right edge of the loss-cause combo; the 250-pixel function-time label is right-aligned
		// to end there.
		int _x=mLossCause.getX() +mLossCause.getWidth();
		mTxFtime=gui.makeJLabel(getText(19),_x -250,y,250,16,f9,false,mTxDatePanel,mLabels);
		mTxFtime.setHorizontalAlignment(SwingConstants.RIGHT);
		// The date panel is sized to end 15 pixels past the loss-cause combo.
		mTxDatePanel.setSize(mLossCause.getX()+mLossCause.getWidth()+15,y+25);


		// A double click maps the selected table row through arrayCompl or arrayRej to its child
		// row index and opens the parent's dialog for that row.
		mapt=new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount()==2) {
					int tRow;
					if (e.getSource() == mTxComplications) {
						tRow = arrayCompl.get(mTxComplications.getSelectedRow());
						mPar.mComplDialog.initW(tRow, null, mPar.mIdPanel.curIdStr);
					} else if (e.getSource() == mTxRejections) {
						tRow = arrayRej.get(mTxRejections.getSelectedRow());
						mPar.mRejDialog.initW(tRow, null, mPar.mIdPanel.curIdStr);
					}
				}
			}	
		};
		bord=BorderFactory.createTitledBorder(getText(50));
		bord.setTitleFont(f9);
		mDiagnPanel=gui.makeJPanel(15,mTxDatePanel.getY()+mTxDatePanel.getHeight(),460,80,bord,this,'n');
		mDiagnPanel.setEnabled(false);
		x=15;
		y=15;
		mICDbut=gui.makeJButton("ICD-10",x,y,80,16,f9,false,mDiagnPanel,this,mButtons);
		x+=85;
		mICD=gui.makeJLabel("",x,y -1,350,18,f9,false,mDiagnPanel,mLabels);
		mDiagnPanel.setSize(mICD.getX()+mICD.getWidth()+15,y+25);
		bord=BorderFactory.createTitledBorder(getText(80));
		bord.setTitleFont(f9);
		// The method panel is placed under the diagnosis panel and later resized to fit the fourth
		// radio button.
		mBCBtypPanel=gui.makeJPanel(mDiagnPanel.getX(),mDiagnPanel.getY()+mDiagnPanel.getHeight(),x+90,120,bord,this,'n');
		mBCBtypPanel.setEnabled(false);
		grpBCB=new ButtonGroup();
		mBCBtyp=new JRadioButton[4];
		// Radio labels come from getText(81+i), stacked 16 pixels apart.
		for(int i=0;i<4;i++)
			mBCBtyp[i]=gui.makeJRadioButton(getText(81+i),15, 15+16*i,-1, 16, f9, false, grpBCB,mBCBtypPanel, null, null);
		mBCBtypPanel.setSize(mDiagnPanel.getWidth(),mBCBtyp[3].getY()+25);
			// The follow-up graph goes under the method panel.
			mFupGraf=new NjTxFupGraf(this,App.PANEL.PATXRECIPIENT,15,mBCBtypPanel.getY()+ mBCBtypPanel.getHeight()+4);
			add(mFupGraf);
		bord=BorderFactory.createTitledBorder(NjurTxPanel.getText(140));
		bord.setTitleFont(f9);
		// The function panel sits to the right of the diagnosis panel, at the same height.
		mTxFuncPanel=gui.makeJPanel(mDiagnPanel.getX()+mDiagnPanel.getWidth(),mDiagnPanel.getY(),400,120,bord,this,'n');
		mTxFuncPanel.setEnabled(false);
		String s2=NjurTxPanel.getText(141)+":";
		x=15;
		y=15;
		mOnsetTxt=gui.makeJLabel(s2,x,y,-1,16,f9,false,mTxFuncPanel,mLabels);
		mOnsetDay=gui.makeJTextField(x+=mOnsetTxt.getWidth() +5,y+1,30,16,f9,false,mTxFuncPanel,this,mTextFields);
		mDelayedTxt=gui.makeJLabel(NjurTxPanel.getText(142)+":",x+=mOnsetDay.getWidth() +5,y,-1,16,f9,false,mTxFuncPanel,null);
		mDelCause=gui.makeJComboBox(x+=mDelayedTxt.getWidth() +5,y, 150,17,f9, false, false, mTxFuncPanel, null, null);
		gui.addComboBoxItems(mDelCause,CodeSystemPanel.getTextList(CodeSystemPanel.DELAYCAUSE,-1,true),true,true);
		String text1=NjurTxPanel.getText(143);
		x=15;
		y+=22;
		mNeverFunc=gui.makeJCheckBox(text1,x,y,-1,16,f9,false,mTxFuncPanel,this,mCheckBoxes);
		// Toggling the never-functioning box re-evaluates the onset controls at once.
		mNeverFunc.addActionListener(e -> updateOnsetGUI());
		// The kidney button is placed in the method panel, beside the first radio button.
		mOpenKidney=gui.makeJButton(getText(90), mBCBtyp[0].getX()+mBCBtyp[0].getWidth()+10,mBCBtyp[0].getX(),130,16,f9,false,mBCBtypPanel,this,null);
		mTxFuncPanel.setSize(mTxFuncPanel.getWidth(),mNeverFunc.getY()+30);

		y=mTxDatePanel.getY()+mTxDatePanel.getHeight()+8;
		// Rejections become tab 0 and complications tab 1; the title updates address these
		// indices.
		mRejCompTab=rasDB.makeJTabbedPane(mTxFuncPanel.getX(),mTxFuncPanel.getY()+mTxFuncPanel.getHeight()+5,510,180,f9,this);
		mRejCompTab.setEnabled(false);
			makeRejectionsTable();
			makeComplicationsTable();
		x=mTxDatePanel.getX() +mTxDatePanel.getWidth()+10;
		bord=BorderFactory.createTitledBorder(getText(72));
		bord.setTitleFont(f9);
		// The donor panel sits to the right of the date panel and is later given the same height.
		mDonPanel=gui.makeJPanel(x,mTxDatePanel.getY(),460,80,bord,this,'n');
		mDonPanel.setEnabled(false);
		s=getText(70);
		x=10;
		y=15;
		mDonBut=gui.makeJButton(s,x,y,100,16,f9,false,mDonPanel,this,null);
		mDonAgeTxt=gui.makeJLabel(getText(71),x+mDonBut.getWidth()+15,y,-1,16,f9,false,mDonPanel,null);
		mDonAge=gui.makeJTextField(x+mDonBut.getWidth() +mDonAgeTxt.getWidth()+20,y,30,16,f9,false,mDonPanel,null,null);
		String s3=getText(73)+":";
		x=10;
		y+=20;
		mHLAMMTxt=gui.makeJLabel(s3,x,y,-1,16,f9,false,mDonPanel,mLabels);
		mAmmTxt=gui.makeJLabel("A:",x+=mHLAMMTxt.getWidth()+5,y,-1,16,f9,false,mDonPanel,mLabels);
		mHLA_Amm=gui.makeJTextField(x+=mAmmTxt.getWidth()+2,y,16,16,f9,false,mDonPanel,null,mTextFields);
		mHLA_Amm.setHorizontalAlignment(SwingConstants.CENTER);
		x+=22;
		mBmmTxt=gui.makeJLabel("B:",x,y,-1,16,f9,false,mDonPanel,mLabels);
		mHLA_Bmm=gui.makeJTextField(x+=mBmmTxt.getWidth()+2,y,16,16,f9,false,mDonPanel,null,mTextFields);
		mHLA_Bmm.setHorizontalAlignment(SwingConstants.CENTER);
		x+=22;
		mDRmmTxt=gui.makeJLabel("DR:",x,y,-1,16,f9,false,mDonPanel,mLabels);
		mHLA_DRmm=gui.makeJTextField(x+=mDRmmTxt.getWidth()+2,y,16,16,f9,false,mDonPanel,null,mTextFields);
		mHLA_DRmm.setHorizontalAlignment(SwingConstants.CENTER);
		x+=22;
		mDQmmTxt=gui.makeJLabel("DQ:",x,y,-1,16,f9,false,mDonPanel,mLabels);
		mHLA_DQmm=gui.makeJTextField(x+=mDQmmTxt.getWidth()+2,y,16,16,f9,false,mDonPanel,null,mTextFields);
		mHLA_DQmm.setHorizontalAlignment(SwingConstants.CENTER);
		mDonPanel.setSize(mHLA_DQmm.getX()+mHLA_DQmm.getWidth()+10,mTxDatePanel.getHeight());
		x=mDonPanel.getX() +mDonPanel.getWidth()+5;
		y=mDonPanel.getY() +5;
		// Operation-data and immunosuppression buttons sit to the right of the donor panel, 17
		// pixels apart.
		mOpData=gui.makeJButton(getText(150),x,y,130,16,f9,false,this,this,null);
		String text3=getText(151);
		y+=17;
		mBasimmData=gui.makeJButton(text3,x,y,130,16,f9,false,this,this,null);
		// Opens the parent's immunosuppression dialog for the current recipient id.
		mBasimmData.addActionListener(e -> mPar.mBasimmDialog.initW(curIdStr));
		x=mTxDatePanel.getX() +mTxDatePanel.getWidth()+10;
		y=mRejCompTab.getY()-  20;
		setVisible(true);
		setVisible(true);
		isInit=true;		
	}
	/**
	 * Builds the read-only, single-selection rejection table as tab 0; it stays disabled with a
	 * hidden header until showRejectionsList fills it.
	 */
	private void makeRejectionsTable() {
		Font f9=App.mF9;
		Object[] colNames;
		panel_rejections = gui.makeJPanel(0, 0, mRejCompTab.getWidth(), mRejCompTab.getHeight(), null, null, 'n');
		colNames = new Object[] {
			App.localize(R_string.R.DATE).toLowerCase(),
			TxRejectionDialog.getText(12).toLowerCase(), // klin diagnos 
			TxRejectionDialog.getText(3).toLowerCase(), // grad
			TxRejectionDialog.getText(12).toLowerCase()};
		TableModel model = new DefaultTableModel(colNames, 0) {
			private static final long serialVersionUID = 4396281150012499361L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		mTxRejections = new JTable(model);
		mTxRejections.setFont(f9);
		mTxRejections.setDragEnabled(false);
		mTxRejections.getTableHeader().setFont(f9);
		mTxRejections.getTableHeader().setReorderingAllowed(false);
		mTxRejections.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mTxRejections.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		mTxRejections.setEnabled(false);
		mTxRejections.getTableHeader().setVisible(false);
		// An empty FontMetrics subclass is used only to measure header text; each column's
		// preferred width is that text's width plus 20.
		FontMetrics mnetr = new FontMetrics(f9) {
			private static final long serialVersionUID = -6517481514333521470L;
		};
		for (int i = 0; i < mTxRejections.getColumnModel().getColumnCount(); i++) {
			TableColumn column = mTxRejections.getColumnModel().getColumn(i);
			Rectangle2D bounds = mnetr.getStringBounds((String) colNames[i], null);
			int xlen = (int) bounds.getWidth();
			column.setPreferredWidth(xlen + 20);
			// The date column is capped at 80 pixels and the third column at 1700.
			if (i == 0)
				column.setMaxWidth(80);
			else if (i == 2)
				column.setMaxWidth(1700);
		}
		mTxRejections.addMouseListener(mapt);
		// The scroll pane sits in an inner panel 4 pixels narrower and 22 pixels shorter than the
		// tab panel.
		gui.makeJPanel(0, 0, panel_rejections.getWidth() - 4, panel_rejections.getHeight() - 22, null,
				panel_rejections, 'B').add(new JScrollPane(mTxRejections));
		mRejCompTab.addTab(getText(100), null, panel_rejections, "");
	}
	/**
	 * Same construction as makeRejectionsTable, for three complication columns, added as tab 1.
	 */
	private void makeComplicationsTable() {
		Font f9=App.mF9;
		Object[] colNames;
		panel_complications = gui.makeJPanel(0, 0, mRejCompTab.getWidth(), mRejCompTab.getHeight(), null, null, 'n');
		colNames = new Object[] {
			App.localize(R_string.R.DATE).toLowerCase(),
			getText(102).toLowerCase(),
			"text"};
		TableModel model = new DefaultTableModel(colNames, 0) {
			private static final long serialVersionUID = -3693723404456068739L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		mTxComplications = new JTable(model);
		mTxComplications.setFont(f9);
		mTxComplications.setDragEnabled(false);
		mTxComplications.getTableHeader().setFont(f9);
		mTxComplications.getTableHeader().setReorderingAllowed(false);
		mTxComplications.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mTxComplications.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		mTxComplications.setEnabled(false);
		mTxComplications.getTableHeader().setVisible(false);
		FontMetrics mnetr = new FontMetrics(f9) {
			private static final long serialVersionUID = -6517481514333521470L;
		};
		for (int i = 0; i < mTxComplications.getColumnModel().getColumnCount(); i++) {
			TableColumn column = mTxComplications.getColumnModel().getColumn(i);
			Rectangle2D bounds = mnetr.getStringBounds((String) colNames[i], null);
			int xlen = (int) bounds.getWidth();
			column.setPreferredWidth(xlen + 20);
			if (i == 0)
				column.setMaxWidth(80);
			else if (i == 2)
				column.setMaxWidth(1700);
		}
		mTxComplications.addMouseListener(mapt);
		gui.makeJPanel(0, 0, panel_complications.getWidth() - 4, panel_complications.getHeight() - 22, null,
				panel_complications, 'B').add(new JScrollPane(mTxComplications));
		mRejCompTab.addTab(getText(101), null, panel_complications, "");
	}
	/**
	 * dim true disables the transplant controls, dim false enables them.
	 */
	public void dimGUI(boolean dim) {
		int i;
		super.dimGUI(!dim);
		mRejCompTab.setEnabled(!dim);
		mTxDatePanel.setEnabled(!dim);
		mTxdate.doDim(dim);
		mTxdate.doEnable(!dim);
		mLossdate.doDim(dim);
		mLossdate.doEnable(!dim);
		mDiagnPanel.setEnabled(!dim);
		mBCBtypPanel.setEnabled(!dim);
		for(i=0;i< 4;i++) mBCBtyp[i].setEnabled(!dim);
		// The kidney button is only ever disabled here; showTxData decides when it is enabled.
		if(dim) mOpenKidney.setEnabled(false);
		mTxFuncPanel.setEnabled(!dim);
		mDonPanel.setEnabled(!dim);
		mDonBut.setEnabled(!dim);
		mDonAgeTxt.setEnabled(!dim);
		mDonAge.setEnabled(!dim);
		mHLAMMTxt.setEnabled(!dim);
		mAmmTxt.setEnabled(!dim);
		// HLA fields are editable only when undimmed and the user has the immunologist role.
		mHLA_Amm.setEditable(!dim && findRoles(Roles.ROLES.IMMUNOLOG));
		mBmmTxt.setEnabled(!dim);
		mHLA_Bmm.setEditable(!dim && findRoles(Roles.ROLES.IMMUNOLOG));
		mDRmmTxt.setEnabled(!dim);
		mHLA_DRmm.setEditable(!dim && findRoles(Roles.ROLES.IMMUNOLOG));
		mOpData.setEnabled(!dim);
		mBasimmData.setEnabled(!dim);
	}
	/**
	 * Clears the dates, donor age, method choice and both tables.
	 */
	public void clearGUI() {
		super.clearGUI();
		mTxdate.showData("");
		mLossdate.showData("");
		mDonAge.setText("");
		grpBCB.clearSelection();
		((DefaultTableModel) mTxRejections.getModel()).setRowCount(0);
		((DefaultTableModel) mTxComplications.getModel()).setRowCount(0);
		// Titles lose their counts; showRejectionsList and showComplicationsList add them back.
		mRejCompTab.setTitleAt(0,getText(100));
		mRejCompTab.setTitleAt(1,getText(101));
	}
	/**
	 * Without a loss date, the loss cause is reset to the first entry and disabled; with a date,
	 * it can be edited.
	 */
	private void updateGraftLoss() {
		boolean b = db.dateToInt(mLossdate.makeTidpunktStr()) == date.RAS_NO_DATE;
		if (b) {
			mLossCause.setSelectedIndex(0);
		}
		mTxLossCauseTxt.setEnabled(!b);
		mLossCause.setEnabled(!b);
	}
	/**
	 * The last-seen date is active only while the lost-to-follow-up box is checked.
	 */
	private void updateLostFup() {
		boolean b = mLostFup.isSelected();
		mLastseen.doDim(!b);
		mLastseen.doEnable(b);
	}
	/**
	 * Returns the Swedish text when the language is "SWE", otherwise English; unknown numbers give
	 * "".
	 */
	public static String getText(int z) { 
		String lang=App.langStr;
		switch (z) {
		case 1:
			return (lang.equals("SWE")) ? "BCB-recipient":"BC? recipient";
		case 10:
			return (lang.equals("SWE")) ? "Tx-enhet":"Tx unit";
		case 11:
			return (lang.equals("SWE")) ? "Lokalt nr":"Local nr";
		case 12:
			return (lang.equals("SWE")) ? "Datum för":"Date for";
		case 13:
			return (lang.equals("SWE")) ? "Transplantation":"Transplantation";
		case 14:
			return (lang.equals("SWE")) ? "Graftförlust":"Graft loss";		
		case 15:
			return (lang.equals("SWE")) ? "Transplantektomi":"Transplantectomy";		
		case 16:
			return (lang.equals("SWE")) ? "Förlorad för uppföljning":"Lost for follow-up";		
		case 17:
			return (lang.equals("SWE")) ? "-senast känd":"Last seen";		
		case 18:
			return (lang.equals("SWE")) ? "Orsak:":"Cause:";		
		case 19:
			return (lang.equals("SWE")) ? "Funktionstid i dagar: ":"Graft function time in days: ";
		case 30:
			return (lang.equals("SWE")) ? "Operationsdata":"Operation data";
		case 31:
			return (lang.equals("SWE")) ? "Kall ischemitid":"Cold ischemia time";
		case 32:
			return (lang.equals("SWE")) ? "tim":"h";
		case 33:
			return (lang.equals("SWE")) ? "min":"min";
		case 34:
			return (lang.equals("SWE")) ? "Påsläppstid:":"Time reperfusion:";
		case 35:
			return (lang.equals("SWE")) ? "Maskinperfusion ex vivo (EVLP):":"Machine perfusion ex vivo (EVLP):";
		case 36:
			return (lang.equals("SWE")) ? "ja":"yes";
		case 37:
			return (lang.equals("SWE")) ? "nej":"no";
		case 38:
			return (lang.equals("SWE")) ? "Beräknad ischemitid stämmer inte med angiven, beräknad behålls/sparas!":"Calculated ischemic time does not equals registered, calculated is kept/saved!";

		case 50:
			return (lang.equals("SWE")) ? "Grundsjukdom":"Diagnosis";
		case 51:
			return (lang.equals("SWE")) ? "Diagnos:":"Diagnosis:";
		case 52:
			return (lang.equals("SWE")) ? "Primär diagnos:":"Primary diagnosis:";
		case 60:
			return (lang.equals("SWE")) ? "Information vid 2 veckor":"Information after 2 weeks";
		case 61:
			return (lang.equals("SWE")) ? "Tidpunkt extubation:":"Time extubation:";
		case 62:
			return (lang.equals("SWE")) ? "PGD (Primary graft dysfuncion):":"PGD (Primary graft dysfuncion):";
		case 63:
			return (lang.equals("SWE")) ? "Ålder:":"Age:";
		case 64:
			return (lang.equals("SWE")) ? "Donatorsdata":"Donor data";
		case 65:
			return (lang.equals("SWE")) ? "HLA mismatches":"HLA mismatches";
		case 70:
			return (lang.equals("SWE")) ? "Donator":"Donor";
		case 71:
			return (lang.equals("SWE")) ? "Ålder:":"Age:";
		case 72:
			return (lang.equals("SWE")) ? "Donatorsdata":"Donor data";
		case 73:
			return (lang.equals("SWE")) ? "HLA mismatches":"HLA mismatches";
		case 80:
			return (lang.equals("SWE")) ? "BCB metod":"BC? method";
		case 81:
			return (lang.equals("SWE")) ? "SPK (kombinerad njur-pankreastransplantation)":"SPK (combined kidney-pancreas transplantation)";
		case 82:
			return (lang.equals("SWE")) ? "PAK (pankreastransplantation efter njure)":"PAK (pancreas transplantation after kidney)";
		case 83:
			return (lang.equals("SWE")) ? "PTA (singel pankreastransplantation)":"PTA (pancreas transplantation alone)";
		case 84:
			return (lang.equals("SWE")) ? "Ö-cellstransplantation":"Islet transplantation";

		case 90:
			return (lang.equals("SWE")) ? "Öppna njurtx":"Open kidney tx";
		case 100:
			return (lang.equals("SWE")) ? "Rejektioner":"Rejections";
		case 101:
			return (lang.equals("SWE")) ? "Komplikationer":"Complications";
		case 102:
			return (lang.equals("SWE")) ? "komplikation/kommentar":"complication/commentary";
		case 121:
			return (lang.equals("SWE")) ? "Anmäld VL":"On WL";
		case 128:
			return (lang.equals("SWE")) ? "Antal rejektioner":"Number of rejections";
		case 129:
			return (lang.equals("SWE")) ? "Antal komplikationer":"Number of complications";
		case 150:
			return (lang.equals("SWE")) ? "Opdata":"Operation data";
		case 151:
			return (lang.equals("SWE")) ? "Immunsuppression":"Immunosupression";
		case 160:
			return (lang.equals("SWE")) ? "Immunologi":"Immunology";
		case 161:
			return (lang.equals("SWE")) ? "Blodgruppsinkompatibel":"Blood group incompatible";
		case 162:
			return (lang.equals("SWE")) ? "Senaste uppföljning":"Last follow-up";
		case 165:
			return (lang.equals("SWE")) ? "Initial immunsuppression":"Initial immunosuppression";
		case 166:
			return (lang.equals("SWE")) ? "Uppföljningskod":"Follow-up code";
		case 167:
			return (lang.equals("SWE")) ? "Blockera kvalitetsregister":"Block quality register";
		default:
			return ("");
		}
	}
	/**
	 * The base handler runs first, then the event is routed by its source to the matching action.
	 */
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		if(e.getSource()==mLostFup) 
			updateLostFup();
		else if(e.getSource()==mICDbut) {
			setPrimICD();
		}
 		else if(e.getSource()==mDonBut)
 			showDonorData();
 		else if(e.getSource()==mOpenKidney)
 			openKidney();
 		else if(e.getSource()==mOpData) {
 			mPar.mOpDialog.initW(curIdStr);
 		}
	}
	/**
	 * Returns in every case, so item events have no effect here.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (isInit && e.getStateChange() == ItemEvent.SELECTED)
			return;
	}
	/**
	 * Typing in the onset field re-evaluates the delay-cause and never-functioning controls after
	 * each key.
	 */
	public void keyReleased(KeyEvent e) {
		if(e.getSource()==mOnsetDay) updateOnsetGUI();
	}
	public void keyPressed(KeyEvent arg0) {
	}
	public void keyTyped(KeyEvent arg0) {
	}
}
