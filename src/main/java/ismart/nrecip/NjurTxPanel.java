/*
 * Displays and edits one kidney transplant of the recipient held by the parent panel, and saves
 * changes back to the database. The values come from the parent's data descriptor: the recipient
 * record and its child table smart_tx, where row txno-1 holds transplant txno. showTxData fills
 * the widgets and rebuilds the rejection and complication lists. updateTxData returns an SQL
 * set-fragment holding only the changed columns. Static helpers recompute function time, survival
 * time and blood group incompatibility straight from the database, while printAllData and
 * printConvert render the same columns as report text. The constructor runs makeGUI, which must
 * finish before any show or save call because those methods use the widgets it creates.
 */
package ismart.nrecip;

import ismart.admin.CodeSystemPanel;
import ismart.app.App;
import ismart.app.StatFunc;
import ismart.base.iSmartApp;
import ismart.coord.AdPanelBas;
import ismart.coord.DCDrapportDialog;
import ismart.ldonor.LDnjure;
import ismart.tx.TxBasimmDialog;
import ismart.tx.TxComplicationDialog;
import ismart.tx.TxDonKopplingDialog;
import ismart.tx.TxFupIsDialog;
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
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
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
import obderio.crypt;
import obderio.date;
import obderio.db;
import obderio.gui;
import obderio.sql;

/**
 * Panel for a single kidney transplant. Widget state is tied to curTxno, and most methods read the
 * descriptor row curTxno-1, so curTxno must be set by showTxData before saving, opening donor data
 * or printing through these fields.
 */
public class NjurTxPanel extends rasPanel implements KeyListener {

	private static final long serialVersionUID = -2800378595234021480L;

	/**
	 * Application singleton, used here to open donor tabs and select them in the main tab pane.
	 */
	App mApp = App.mApp;

	/**
	 * Owner panel. It supplies the data descriptor, the immunology panel whose widgets this class
	 * loads, saves and enables, the id panel, and the operation, immunosuppression, rejection and
	 * complication dialogs.
	 */
	public NjTxRecipPanel mPar;
	/**
	 * Set to true as the last step of makeGUI; itemStateChanged is the only reader.
	 */
	boolean isInit = false;
	/**
	 * Set by updateTxData when the transplant date or loss date column changed; update_fTime(int)
	 * does nothing unless it is true.
	 */
	boolean updfTime;
	/**
	 * Stays -1 until updateTxData sees the blood group change, then holds that transplant number.
	 * Nothing in this class resets it.
	 */
	public int needCheckBlgrincompTxno = -1;

	/**
	 * Recipient id read from the id column of the shown transplant row; spliced into every SQL
	 * statement built here.
	 */
	public String idStr;
	/**
	 * Copied from the parent's id panel at the end of showTxData and passed to the operation and
	 * immunosuppression dialogs.
	 */
	public String curIdStr;
	/**
	 * Donor id of the shown transplant; handed to the DCD report.
	 */
	public String curDonId;
	/**
	 * One-based transplant number; 0 means nothing is shown. Descriptor rows are addressed as
	 * curTxno-1.
	 */
	public int curTxno = 0;
	/**
	 * 0 until a donor lookup succeeds, then 'J' or 'N' from the DCD column of the deceased donor
	 * record.
	 */
	char isDCD = 0;
	/**
	 * Position k holds the smart_comp child-row index shown in table row k. The double-click
	 * handler relies on rows and list entries being added in the same order.
	 */
	public ArrayList<Integer> arrayCompl;
	public ArrayList<Integer> arrayRej;
	/**
	 * Child-row indexes of the follow-up lab and immunosuppression entries that belong to the
	 * shown transplant, rebuilt by showTxData.
	 */
	public ArrayList<Integer> arrayFupLab;
	public ArrayList<Integer> arrayFupIs;

	/**
	 * Tab 0 holds the rejection table and tab 1 the complication table. The list methods retitle
	 * them with their row counts.
	 */
	JTabbedPane mRejCompTab;

	JPanel mTxDatePanel;
	JPanel mTxFuncPanel;
	JPanel mDiagnPanel;
	JPanel panel_rejections;
	JPanel panel_complications;
	JPanel mDonPanel;

	JTable mTxRejections;
	JTable mTxComplications;

	JLabel mTxunitTxt;
	JLabel mTxLocalTxt;
	JLabel mTxCTSTxt;
	JLabel mTxLossCauseTxt;
	JLabel mTxFtime;
	JLabel mDiagnTxt;
	JLabel mICD;
	JLabel mDonAgeTxt;
	JLabel mHLAMMTxt;
	JLabel mAmmTxt, mBmmTxt, mDRmmTxt, mDQmmTxt;
	JLabel mOnsetTxt;
	JLabel mDelayedTxt;
	JLabel mDialysNoTxt;
	JLabel mDCDfTxt;

	JComboBox<String> mTxenh;
	JComboBox<String> mLossCause;
	JComboBox<String> mDiagnCode;
	JComboBox<String> mTxDiaTyp;
	JComboBox<String> mDelCause;

	/**
	 * Three DCD function confirmations (2v, 3m, 1y), saved as a three-character J/N string in
	 * column dcdF.
	 */
	JCheckBox[] mDCDf;
	JCheckBox mIsSTEP;
	JCheckBox mLostFup;
	JCheckBox mNeverFunc;
	JCheckBox mPtxDia;
	JCheckBox mDia1v;

	JTextField mTxLocalNo;
	JTextField mTxOpelzNo;
	JTextField mDonAge;
	JTextField mHLA_Amm;
	JTextField mHLA_Bmm;
	JTextField mHLA_DRmm;
	JTextField mHLA_DQmm;
	JTextField mOnsetDay;
	JTextField mDialysNo;

	JButton mICDbut;
	JButton mDonBut;
	JButton mOpData;
	JButton mBasimmData;
	JButton mTprondBut;
	JButton mDCDrapp;

	/**
	 * mLD is saved as tpTyp "LD" and mAD as "CD".
	 */
	ButtonGroup grpLdAd;
	JRadioButton mLD;
	JRadioButton mAD;

	/**
	 * Date pickers. Only mLossdate is given this panel as parent, so it is the only one that
	 * reaches tidpChanged.
	 */
	rasTidpunkt mTxdate;
	rasTidpunkt mLossdate;
	rasTidpunkt mTxectdate;
	rasTidpunkt mLastseen;
	rasTidpunkt mTxDiaStart;
	rasTidpunkt mTxOnVL;

	NjTxFupGraf mFupGraf;

	/**
	 * Double-click listener shared by both tables. makeGUI creates it before the tables are built,
	 * because building them attaches it.
	 */
	MouseAdapter mapt;

	/**
	 * Created on the first press of the Tp-rond button and reused after that; closeW closes it if
	 * it exists.
	 */
	NjTxTpRondDialog mTxRondW = null;

	/**
	 * The parent must already own its immunology panel, because makeGUI ends with dimGUI, which
	 * enables and disables widgets on that panel.
	 */
	public NjurTxPanel(NjTxRecipPanel parPanel) {
		panelType="NjurTxPanel";
		mPar = parPanel;
		makeGUI();
	}
	public void closeW() {
		if (mTxRondW != null) mTxRondW.setClosed();
	}
	
	public void enterW() {}

	public void leaveW() {}
	/**
	 * Reads a column from smart_tx child row `row`, which holds transplant row+1.
	 */
	public String findData(String col,int row) {return mPar.ddesc.findChildData(col,"smart_tx",row);}

	/**
	 * Reads a column of the recipient record itself, such as id or birthdate.
	 */
	public String findData(String col) {return mPar.ddesc.findData(col);}

	@Override
	public rasDataDescriptor getDataDesc() {return mPar.ddesc;}
	
	/**
	 * Age at transplant as the difference of the two dateToInt values; the age column is labelled
	 * as days. An invalid transplant date (negative value) or a birth date after the transplant
	 * gives "". For example, values 20000 and 15000 give "5000".
	 */
	public static String getAge(String txDate, String birthDate) {
		String ageStr="";
		int d2 = db.dateToInt(txDate);
		if (d2>=0) {
			int d1 = d2 - db.dateToInt(birthDate);
			ageStr = (d1 < 0) ? "" : String.valueOf(d1);
		}
		return ageStr;
	}

	@Override
	public void tidpChanged(rasTidpunkt tp) {
		if ( tp == mLossdate ) {
			updateGraftLoss();
		}
	}
	/**
	 * Writes the given string into kreaRegr for the shown transplant, then reloads the smart_tx
	 * child data so later findData calls see the new value.
	 */
	public void updateKreaRegr(String donId) { 
		App.sendDatabase("update "+App.getDB()+".dbo.smart_tx set kreaRegr='"+donId+"' where id="+idStr+" and txno="+curTxno); mPar.ddesc.refreshChildData("smart_tx");
	}
	/**
	 * Loads transplant txno into every widget, including the parent's immunology widgets. txno 0
	 * instead clears and dims the panel. Several helper calls below also reset fields, so the
	 * order of steps decides what stays loaded.
	 */
	public void showTxData(int txno) {
		curTxno = txno;
		String ps;
		if (curTxno == 0) {
			clearGUI();
			dimGUI(true);
			return;
		}
		// The lists are recreated on each call and filled further down, once the donor part is
		// shown.
		idStr = findData("id", curTxno-1);
		arrayFupLab = new ArrayList<Integer>();
		arrayFupIs = new ArrayList<Integer>();
		// The stored unit code is turned into its display text, and that text is looked up in the
		// combo box to get the index.
		mTxenh.setSelectedIndex(rasDB.findJComboBoxIndex(mTxenh,
				CodeSystemPanel.getTextFromCode(findData("tpOrt", txno-1), CodeSystemPanel.TXUNITS, -1)));
		mTxLocalNo.setText(findData("tpNo", txno-1));
		mTxOpelzNo.setText(findData("opelz", txno-1));
		mTxdate.showData(findData("txDate", txno-1));
		mLossdate.showData(findData("lossDate", txno-1));
		ps = findData("lossCause", txno-1);
		// An empty loss cause code is not looked up but selected as empty text.
		if (ps.length()>0) ps=CodeSystemPanel.getTextFromCode(ps,CodeSystemPanel.LOSSCAUSE,-1);
		mLossCause.setSelectedItem(ps);
		mTxectdate.showData(findData("txectDate", txno-1));
		ps = findData("lost", txno-1);
		// Boolean columns hold "J" when set; any other value, including empty, leaves the box
		// unchecked.
		mLostFup.setSelected(ps.length() > 0 && ps.equals("J"));
		mLastseen.showData(findData("lastSeen", txno-1));
		mTxFtime.setText(getText(19) + findData("fTime", txno-1));
		ps = CodeSystemPanel.getTextFromCode(findData("diagnCode", txno-1), CodeSystemPanel.DIAGNOSIS,1);
		mDiagnCode.setSelectedItem(ps);
		ps = findData("diagnICD", txno-1);
		ps = db.restoreMacString(ps);
		mICD.setText(ps);
		mICDbut.setToolTipText(ps);
		mTxDiaStart.showData(findData("dialDate", txno-1));
		// The dialysis code doubles as the combo index: 0 is the blank entry and 1..4 are the four
		// types built in makeGUI. A value outside 0..4 falls back to 0, but non-numeric text makes
		// Integer.valueOf throw.
		ps = findData("dialys", txno-1);
		int z=0;
		if (ps.length()>0) z = Integer.valueOf(ps);
		if (z<0 || z>4) z=0;
		mTxDiaTyp.setSelectedIndex(z);
		mTxOnVL.showData(findData("accDate", txno-1));
		mOnsetDay.setText(findData("onsetDay", txno-1));
		mDelCause.setSelectedIndex(rasDB.findJComboBoxIndex(mDelCause, CodeSystemPanel.getTextFromCode(findData("delayCause", txno-1),CodeSystemPanel.DELAYCAUSE,-1)));
		ps = findData("neverFunc", txno-1);
		mNeverFunc.setSelected(ps.length() > 0 && ps.equals("J"));
		ps = findData("pTxDia", txno-1);
		mPtxDia.setSelected(ps.length() > 0 && ps.equals("J"));
		mDialysNo.setText(findData("pTxDiaNo", txno-1));
		ps = findData("pTxDia1v", txno-1);
		mDia1v.setSelected(ps.length() > 0 && ps.equals("J"));
		// Runs after onsetDay, delay cause and never-function are loaded. When never-function is
		// off and the onset day is empty or at most 1, it resets the delay cause just loaded to
		// index 0.
		updateOnsetGUI();
		// Clears the dialysis count field again if post-transplant dialysis is unchecked; when it
		// is checked, the count field requests focus.
		updatePtxDialys();
		ps = findData("isSTEP", txno-1);
		mIsSTEP.setSelected(ps.length() > 0 && ps.equals("J"));
		showRejectionsList();
		showComplicationsList();
		// Both helpers must follow the loading of loss date and lost/lastSeen, because they clear
		// the dependent fields when the controlling value is absent.
		updateGraftLoss();
		updateLostFup();
		ps = findData("tpTyp", txno-1);
		// An empty donor type clears the radio group; "LD" selects the living-donor button and
		// "CD" the deceased-donor button.
		if (ps.length()==0) {
			grpLdAd.clearSelection();
		} else {
			mLD.setSelected(ps.equals("LD"));
			mAD.setSelected(ps.equals("CD"));
		}
		mDonAge.setText(findData("donAge", txno-1));
		// Reset before the lookup so a previous donor's DCD state cannot carry over when this row
		// has no donor or the query fails.
		isDCD = 0;
		curDonId = findData("donId", txno-1);
		if (curDonId.length() > 0) {
			ps = App.sendDatabase("select DCD, id from PU.dbo.ddonor_bas where id="+curDonId);
			if (!db.ERROR(ps,false,"") && !db.EMPTY(ps)) {
				// Only the first character of the answer row is checked, which is the DCD column
				// of the select.
				isDCD = (ps.charAt(0)=='J') ? 'J' : 'N';
			}
		}
		ps = findData("dcdF", txno-1);
		// Position i of dcdF drives box i. A shorter string leaves the rest unchecked, so "JN"
		// checks 2v only.
		for (int i = 0; i<3; i++) mDCDf[i].setSelected(ps.length() > i && ps.charAt(i)=='J');
		// The DCD report button, label and boxes are shown only to users with the KOORD role, and
		// only when the donor is DCD.
		boolean b = Roles.findRoles(Roles.ROLES.KOORD) && isDCD=='J';
		mDCDrapp.setVisible(b);
		mDCDfTxt.setVisible(b);
		for (int i = 0; i<3; i++) mDCDf[i].setVisible(b);
		mHLA_Amm.setText(findData("mHLA_A", txno-1));
		mHLA_Bmm.setText(findData("mHLA_B", txno-1));
		mHLA_DRmm.setText(findData("mHLA_DR", txno-1));
		mHLA_DQmm.setText(findData("mHLA_DQ", txno-1));
		// Enables everything, including the donor button. The next lines must come after it so the
		// button can be disabled again when no donor type is stored.
		dimGUI(false);
		String tpTyp = findData("tpTyp", txno-1);
		mDonBut.setEnabled(tpTyp.length() != 0);
		if (tpTyp.length() == 0) {
			mDonBut.setToolTipText("Ange LD eller AD och spara");
		} else if (findData("donId", txno-1).length() > 0) {
			mDonBut.setToolTipText("\u00d6ppnar donatorsdata");
		} else {
			mDonBut.setToolTipText("L\u00e4nkar till donator");
		}
		// Collects follow-up lab rows whose txno equals the shown transplant; rows without txno
		// are skipped, and non-numeric txno makes parseInt throw.
		for (int i = 0; i<getDataDesc().countChildRows("smart_fu_lab"); i++) {
			String _txno = getDataDesc().findChildData("txno", "smart_fu_lab", i);
			if ( _txno.length() == 0) continue;
			if (Integer.parseInt(_txno) == curTxno) arrayFupLab.add(i);
		}
		// Immunosuppression follow-ups count only when organ is empty or starts with N, the same
		// filter the rejection and complication lists use.
		for (int i = 0; i<getDataDesc().countChildRows("smart_fu_is"); i++) {
			String organ = getDataDesc().findChildData("organ", "smart_fu_is", i);
			if ( organ.length() > 0 && !organ.startsWith("N")) continue;
			String _txno = getDataDesc().findChildData("txno", "smart_fu_is", i);
			if ( _txno.length() == 0) continue;
			if (Integer.parseInt(_txno) == curTxno) arrayFupIs.add(i);
		}
		// The graph is reset only after arrayFupLab and arrayFupIs have been rebuilt for this
		// transplant.
		mFupGraf.reset();
		ps = findData("blgr", txno-1);
		// An empty blood group leaves the parent's combo box as it was, so the value from the
		// previously shown transplant stays visible.
		if (ps.length()>0) mPar.mImmunPanel.mBlgr.setSelectedItem(ps);
		ps = findData("xtest", txno-1);
		// Cross-match first letter P maps to index 2, N to 1 and anything else to 0, mirroring
		// xtestStr in updateTxData.
		z = 0;
		if (ps.length()>0) {
			if (ps.charAt(0)=='P') z = 2;
			else if (ps.charAt(0)=='N') z = 1;
		}
		mPar.mImmunPanel.mXtest.setSelectedIndex(z);
		ps = findData("PRA", txno-1);
		// PRA first letter N, L and H map to indexes 1, 2 and 3, mirroring praStr in updateTxData.
		z = 0;
		if (ps.length()>0) {
			if (ps.charAt(0)=='N') z=1;
			else if (ps.charAt(0)=='L') z=2;
			else if (ps.charAt(0)=='H') z=3;
		}
		mPar.mImmunPanel.mPRA.setSelectedIndex(z);
		ps = findData("hPRA", txno-1);
		mPar.mImmunPanel.mHistPRA.setSelected(ps.length() > 0 && ps.charAt(0)=='P');
		mPar.mImmunPanel.pDSA.showData(findData("prefDSA", txno-1));
		ps = findData("upprMM", txno-1);
		mPar.mImmunPanel.mUpprMM.setSelected(ps.length() > 0 && ps.charAt(0)=='J');
		mPar.mImmunPanel.mMMspec.setText(findData("uMMtext", txno-1));
		ps = findData("antiDon", txno-1);
		mPar.mImmunPanel.mDSA.setSelected(ps.length() > 0 && ps.charAt(0)=='P');
		mPar.mImmunPanel.mMFI.setText(findData("dsaMFI", txno-1));
		ps = findData("antidonText", txno-1);
		// Undoes, in reverse order, the maskTabReturn and adjustMacString steps that updateTxData
		// applies before storing.
		ps = db.demaskTabReturn(ps);
		ps = db.restoreMacString(ps);
		mPar.mImmunPanel.mText.setText(ps);
		mPar.mImmunPanel.updateImmunGUI();
		// Selects tab 1 of the parent's tab pane and enables tabs 1 and 2 once a transplant is
		// loaded.
		mPar.mUtredTab.setSelectedIndex(1);
		curIdStr = mPar.mIdPanel.curIdStr;
		mPar.mUtredTab.setEnabledAt(1, true);
		mPar.mUtredTab.setEnabledAt(2, true);
		dimGUI(false);
	}

	/**
	 * Rebuilds the rejection table from smart_rej rows of the shown transplant. Each shown row is
	 * matched, by position, to its child-row index in arrayRej. The four cells are date, clinical
	 * diagnosis, grade and Banff text, each decoded through TxRejectionDialog. datarad is reused
	 * because DefaultTableModel.addRow copies an array into a new row vector.
	 */
	public void showRejectionsList() {
		((DefaultTableModel) mTxRejections.getModel()).setRowCount(0);
		arrayRej = new ArrayList<Integer>();
		Object datarad[] = new Object[4];
		String organ;
		int tot=getDataDesc().countChildRows("smart_rej");
		for (int i=0; i<tot; i++)  {
			organ = getDataDesc().findChildData("organ", "smart_rej", i);
			// Rows with an organ that does not start with N are skipped; an empty organ counts as
			// kidney.
			if ( organ.length() > 0 && !organ.startsWith("N")) continue;
			String txno=getDataDesc().findChildData("txno", "smart_rej", i);
			if ( txno.length() == 0 ) continue;
			if ( Integer.parseInt(txno) == curTxno ) {
				arrayRej.add(i);
				datarad[0] = db.formatDate(getDataDesc().findChildData("date", "smart_rej", i),1);
				datarad[1] = TxRejectionDialog.getTextFromCode(getDataDesc().findChildData("diagn", "smart_rej", i),TxRejectionDialog.REJMENU.KLINDIAGNOS);
				datarad[2] = TxRejectionDialog.getTextFromCode(getDataDesc().findChildData("grade", "smart_rej", i), TxRejectionDialog.REJMENU.GRADE);
				datarad[3] = TxRejectionDialog.getTextFromCode(getDataDesc().findChildData("banff", "smart_rej", i), TxRejectionDialog.REJMENU.BANFF);
				((DefaultTableModel)mTxRejections.getModel()).addRow(datarad);
			}
		}
		gui.adjustJTableColumnWidth(mTxRejections,2,true);
		gui.adjustJTableColumnWidth(mTxRejections, 2, true);
		mTxRejections.getTableHeader().setVisible(true);
		mTxRejections.setEnabled(true);
		// Tab title shows the count, such as "Rejections n=3".
		mRejCompTab.setTitleAt(0, getText(100)+" n="+String.valueOf(arrayRej.size()));
	}

	/**
	 * Rebuilds the complication table the same way, with arrayCompl as the row map. The type text
	 * depends on the one-based category kat: it is mapped to a code system and looked up unless
	 * the mapping gives -1. Categories 2 and 4 get a label prefix, 5 shows a label plus the anv
	 * column, and 10 and 11 show a fixed label only. An empty kat makes parseInt throw.
	 */
	public void showComplicationsList() {
		((DefaultTableModel) mTxComplications.getModel()).setRowCount(0);
		arrayCompl = new ArrayList<Integer>();
		Object datarad[] = new Object[3];
		String organ;
		int tot = getDataDesc().countChildRows("smart_comp");
		for ( int i=0; i<tot; i++ ) {
			organ = getDataDesc().findChildData("organ", "smart_comp", i);
			if ( organ.length() > 0 && !organ.startsWith("N")) continue;
			String txno = getDataDesc().findChildData("txno", "smart_comp", i);
			if ( txno.length() == 0 ) continue;
			if ( Integer.parseInt(txno) == curTxno ) {
				arrayCompl.add(i);
				datarad[0] = db.formatDate(getDataDesc().findChildData("date", "smart_comp", i),1);
				String kat = getDataDesc().findChildData("kat", "smart_comp", i);
				int z = TxComplicationDialog.convertKatToCodesystemId(Integer.parseInt(kat) - 1);
				String typ = (z != -1)
						? TxComplicationDialog.findTyp(getDataDesc().findChildData("typ", "smart_comp", i), z, App.PANEL.NJTXRECIPIENT, true)
						: "";
				// Example: kat "5" with anv "x" yields the label for text 8 followed by " sign:
				// x", and the looked-up type text is dropped.
				if (rasDB.str_equals(kat, "2")) { 
					typ = TxComplicationDialog.getText(3) + ": " + typ;
				} else if (rasDB.str_equals(kat, "4")) {
					typ = TxComplicationDialog.getText(5) + ": " + typ;
				} else if (rasDB.str_equals(kat, "5")) {
					typ = TxComplicationDialog.getText(8) + " sign: " + getDataDesc().findChildData("anv", "smart_comp", i);
				} else if (rasDB.str_equals(kat, "10")) {
					typ = TxComplicationDialog.getText(6);
				} else if (rasDB.str_equals(kat, "11")) {
					typ = TxComplicationDialog.getText(7);
				}
				datarad[1] = typ;
				datarad[2] = db.restoreMacString(getDataDesc().findChildData("txt", "smart_comp", i));
				((DefaultTableModel) mTxComplications.getModel()).addRow(datarad);
			}
		}
		gui.adjustJTableColumnWidth(mTxComplications,2,true);
		mTxComplications.getTableHeader().setVisible(true);
		mTxComplications.setEnabled(true);
		mRejCompTab.setTitleAt(1, getText(101)+" n="+String.valueOf(arrayCompl.size()));
	}

	/**
	 * Opens or links the donor of the shown transplant. With no donor id it opens the linking
	 * dialog for the donor type. For "CD" it checks that the deceased donor exists, opens a donor
	 * tab and syncs the donor age. For "LD" it opens the local living donor, reusing an open tab
	 * when one exists, or searches the other databases for STEP transplants.
	 */
	public void showDonorData() {
		String donId = findData("donId", curTxno-1);
		String txTyp = findData("tpTyp", curTxno-1);
		if (donId.length() == 0) {
			new TxDonKopplingDialog(this,txTyp);
		} else {
			String s1;
			String sndstr;
			boolean getRecData=false;
			if (txTyp.equals("CD")) {
				s1 = "select id from PU.dbo.ddonor_bas where id="+donId;
				s1 = App.sendDatabase(s1);
				if (db.ERROR(s1,true,s1)) return;
				// The answer must equal the donor id exactly after trimming, or no tab is opened;
				// the HLA mismatch is still saved below.
				if (s1.trim().equals(donId)) {
					AdPanelBas pan = new AdPanelBas(mApp.mAppTab);
					pan.mPid.setId(donId);
					pan.mPid.getFromId();
					// Relies on the new AdPanelBas having been added as the last tab of the main
					// tab pane.
					int tabIdx = mApp.mAppTab.getTabCount() - 1;
					mApp.mAppTab.setTitleAt(tabIdx, "Donator till id "+idStr);
					mApp.mAppTab.setSelectedIndex(tabIdx);
					// getRecData becomes true only when checkDonAge actually rewrote donAge, which
					// triggers the reload at the end.
					if (checkDonAge("ddonor_bas", idStr, donId)) getRecData=true;
				}
				nHLA.saveHLAmismatch(idStr, donId, "smart_tx");
			} else if (txTyp.equals("LD")) {
				sndstr = "select id from "+App.getDB()+".dbo.ldonor_bas where id="+donId;
				String _did = App.sendDatabase(sndstr);
				if (!_did.trim().equals(donId)) {
					if (!findData("isSTEP",curTxno-1).equals("J")) {
						db.message("Donatorn kan inte hittas!");
						return;
					}
					// STEP donors may be registered in another database: query all of them in one batch
					String[] dbs = new String[] {"MA","GB","HU","UP"}; 
					// One batch string: each statement is wrapped in \001 and \002.
					// extractSqlAnswer(sndstr, i) returns the answer for dbs[i], so both loops
					// must keep the same order. The first database that has the donor wins.
					sndstr = "SQLLIST";
					for (int i = 0; i < dbs.length; i++) {
						sndstr += '\001'+"select id from "+dbs[i]+".dbo.ldonor_bas where id="+donId+'\002';
					}
					sndstr = App.sendDatabase(sndstr);
					for (int i = 0; i < dbs.length; i++) {
						String data = db.extractSqlAnswer(sndstr, i);
						if (data.trim().equals(donId)) {
							db.message("Donator i STEP-programmet som finns i databasen: "+dbs[i]);
							iSmartApp.makeLDnjurW();
							break;
						}
					}
				} else {
					// If a living-donor tab with this id is already open it is just selected;
					// returning there also skips the mismatch save after this branch.
					ArrayList<Integer> LDflikar = App.mApp.tab_getListFromClass(LDnjure.class);
					for (int i=0; i<LDflikar.size(); i++) {
						LDnjure LDflik = (LDnjure) App.mApp.tab_getComponentAt(LDflikar.get(i)); 
						String flikId = LDflik.findData("id");
						if (flikId.equals(donId)) {
							mApp.mAppTab.setSelectedIndex(LDflikar.get(i));
							return;
						}
					}
					LDnjure pan = new LDnjure(mApp.mAppTab);
					pan.idSet(donId, false);
					int tabIdx = mApp.mAppTab.getTabCount() - 1;
					mApp.mAppTab.setSelectedIndex(tabIdx);
					nHLA.saveHLAmismatch(idStr, donId, "smart_tx");
				}
				nHLA.saveHLAmismatch(idStr, donId, "smart_tx");
			}
			// A changed donor age is in the database but not yet in the descriptor, so all data is
			// fetched again and the same transplant redisplayed.
			if (getRecData) {
				mPar.ddesc.getData();
				showTxData(curTxno);
			}
		}
	}

	/**
	 * Copies the donor's age from the PU table tbl into donAge. It returns true only when the
	 * stored value differed and the update raised no error; an error or empty answer returns false
	 * without writing. The update matches on recipient and donor id, so every transplant of this
	 * recipient from that donor gets the new age.
	 */
	private boolean checkDonAge(String tbl, String recId, String donId) {
		String curAge = findData("donAge", curTxno-1);
		String s = "select age from PU.dbo."+tbl+" where id="+donId;
		s = App.sendDatabase(s);
		if (db.ERROR(s,false,s) || db.EMPTY(s)) return false;
		String ageStr = s.trim();
		if (curAge.equals(ageStr)) return false;
		s = "update "+App.getDB()+".dbo.smart_tx set donAge="; 
		s += ageStr+" where id="+recId+" and donId="+donId;
		s = App.sendDatabase(s);
		if (db.ERROR(s, true, s)) return false;
		return true;
	}
	/**
	 * Recomputes times only after a save in which the transplant or loss date changed, and only
	 * for txno 0 or more.
	 */
	public void update_fTime(int txno) {
		if ( !updfTime || txno < 0 ) return;
		update_fTime(getDataDesc().findData("id"), String.valueOf(txno));
	}
	/**
	 * Recomputes function time (fTime) and last follow-up date (lastFU) for one transplant from
	 * its dates and the latest lab or kidney immunosuppression follow-up. The end point is the
	 * loss date, else a death later than the stored last follow-up, else that follow-up date. It
	 * writes only the columns whose value changed. Example: transplant day 100, no loss or death,
	 * latest lab day 400 and latest immunosuppression day 350 give fTime 300 and lastFU set to day
	 * 400.
	 */
	public static void update_fTime(String idStr, String txnoStr) {
		String _db = App.getDB();
		String s  = "select b.fTime,b.txDate,b.lossDate,b.lastSeen,b.lastFU,a.ddate,b.neverFunc ";
		s += "from "+_db+".dbo.smart_tx b inner join ";
		s += _db+".dbo.smart_id a on a.id=b.id where a.id=";
		s += idStr+" and b.txno="+txnoStr;
		s=App.sendDatabase(s);
		// Nothing is written when the query fails or returns no row for this recipient and
		// transplant.
		if (db.gotERROR(s) || db.EMPTY(s)) return;
		db dB = new db(s);
		s= dB.getField(0,0);
		int fTime = (s.length() == 0) ? 0 : Integer.parseInt(s);
		String txDate= dB.getField(0,1);
		String lossDate=dB.getField(0,2);
		String lastFUdate=dB.getField(0,4);
		String deathDate=dB.getField(0,5);
		boolean neverFunc = dB.getField(0,6).equals("J");
		int txdateInt=date.dateToInt(txDate);
		int lossInt=date.dateToInt(lossDate);
		int lastFUint=date.dateToInt(lastFUdate);
		int deathInt =date.dateToInt(deathDate);
		// The cutoff for follow-up dates is the loss date, or the death date when there is no loss
		// date, so visits after graft loss or death are ignored.
		int xDate = lossInt;
		if (xDate<0 && deathInt>0) xDate=deathInt;
		s="select max(date) from "+_db+".dbo.smart_fu_lab where id="+idStr+" and txno="+txnoStr;
		if (xDate>0) s += " and date<='"+date.intToDate(xDate) + "'";
		s=App.sendDatabase(s);
		if (db.gotERROR(s)) return;
		int labInt;
		// An empty answer from max(date) means there are no follow-ups and is stored as
		// RAS_NO_DATE.
		if (s.length() > 0) labInt = date.dateToInt(s.trim());
		else labInt = date.RAS_NO_DATE;
		s="select max(date) from "+_db+".dbo.smart_fu_is where organ='N' and id="+idStr+" and txno="+txnoStr;
		if (xDate>0) s += " and date<='"+date.intToDate(xDate)+"'";
		s=App.sendDatabase(s);
		if (db.gotERROR(s)) return;
		int isInt;
		if (s.length() > 0) isInt = date.dateToInt(s.trim());
		else isInt = date.RAS_NO_DATE;
		labInt = Math.max(isInt,labInt);
		// A death after the last recorded follow-up, with no loss date, ends graft function at
		// death.
		if (lossInt == date.RAS_NO_DATE && deathInt > lastFUint) lossInt = deathInt;
		// A follow-up date before the transplant, or after a loss that is on or after the
		// transplant date, is discarded in favour of the stored lastFU.
		if (labInt < txdateInt || (labInt>lossInt && lossInt>=txdateInt)) {
			labInt = lastFUint;
		}
		int nFuncTime = (lossInt > 0 ? lossInt : labInt)-txdateInt;
		// Never-functioning grafts, and any negative difference, get function time 0.
		if (neverFunc || nFuncTime < 0 ) nFuncTime=0;
		if (fTime == nFuncTime && lastFUint == labInt)  return;
		boolean both= false;
		s = "update "+_db+".dbo.smart_tx set ";
		if (fTime != nFuncTime) {
			s += "fTime=" + ((nFuncTime >= 0) ? String.valueOf(nFuncTime) : "null");
			both = true;
		}
		if (labInt != lastFUint) {
			if (both) s+=",";
			// A non-positive follow-up value is stored as SQL null.
			String nlastFU = (labInt>0) ? "'"+date.intToDate(labInt)+"'" : "null";
			s += "lastFU="+nlastFU;
		}
		s += " where id="+idStr+" and txno="+txnoStr;
		s=App.sendDatabase(s);
		db.gotERROR(s);
	}
	/**
	 * For every transplant of the recipient, in txno order, recomputes fTime from stored dates and
	 * dTime as death date minus transplant date. -1 means no death date and is written as null.
	 * Unlike update_fTime it uses the stored lastFU and does not query the follow-up tables.
	 * Example: transplant day 100, no loss, death day 500, lastFU day 450 give fTime 400 and dTime
	 * 400.
	 */
	public static void update_dTime(String idStr) {
		String _db = App.getDB();
		String s = "select b.fTime,b.dTime,b.txDate,b.lossDate,b.lastFU,a.ddate,b.txno,b.neverFunc ";
		s += "from "+_db+".dbo.smart_tx b inner join ";
		s += _db+".dbo.smart_id a on a.id=b.id where a.id="+idStr;
		s += " order by b.txno";
		s=App.sendDatabase(s);
		if (db.gotERROR(s)) return;
		db dB = new db(s);
		for (int i=0; i<dB.countRows(); i++) {
			String ps = dB.getField(i,0);
			int fT = (ps.length() > 0) ? Integer.parseInt(ps) : 0;
			ps = dB.getField(i,1);
			int dT = (ps.length() > 0) ? Integer.parseInt(ps) : 0;
			int txD = date.dateToInt(dB.getField(i,2));
			int loD = date.dateToInt(dB.getField(i,3));
			int fuD = date.dateToInt(dB.getField(i,4));
			int deD = date.dateToInt(dB.getField(i,5));
			String txno = dB.getField(i,6);
			boolean neverFunc = dB.getField(i,7).equals("J");
			int ndT;
			if ( deD != date.RAS_NO_DATE) ndT = deD - txD; else ndT = -1;
			if ( loD == date.RAS_NO_DATE && deD > fuD) loD = deD;
			int nfT = (loD > 0) ? loD-txD : fuD-txD;
			if ( neverFunc || nfT < 0 ) nfT=0;
			if ( fT != nfT || dT != ndT) {
				boolean both= false;
				s = "update "+_db+".dbo.smart_tx set ";
				if ( fT != nfT) {
					s += "fTime=";
					// When nfT is 0, the null String is appended as the text null, so the column
					// is set to SQL null.
					s += (nfT > 0) ? String.valueOf(nfT) : null;
					both=true;
				}
				if ( dT != ndT) {
					if (both) s += ","; 
					s += "dTime=";
					s += (ndT > -1) ? String.valueOf(ndT) : "null";
				}
				s += " where id="+idStr+" and txno="+txno;
				s=App.sendDatabase(s);
				db.gotERROR(s);
			}
		}
	}
	/**
	 * Builds a comma-separated SQL set-fragment holding only columns whose widget value differs
	 * from the descriptor row; the caller runs it. Each sql.updSQLstr_ helper returns its input
	 * unchanged when nothing differs, which is how the ps-versus-s comparisons detect changes to
	 * the transplant date, loss date, donor type and blood group.
	 */
	public String updateTxData() {
		updfTime = false;
		String s="";
		s = sql.updSQLstr_int(s, "tpOrt", findData("tpOrt", curTxno-1), CodeSystemPanel.getCodeFromText((String) mTxenh.getSelectedItem(),CodeSystemPanel.TXUNITS,-1));
		s = sql.updSQLstr_int(s, "tpNo", findData("tpNo", curTxno-1), mTxLocalNo.getText());
		s = sql.updSQLstr_int(s, "opelz", findData("opelz", curTxno-1), mTxOpelzNo.getText());
		String ps = sql.updSQLstr_date(s, "txDate", findData("txDate", curTxno-1), mTxdate.getDate().trim());
		if (!ps.equals(s)) updfTime = true;
		s = ps; 
		// Age is recomputed on every save from the current transplant date and the recipient's
		// birth date.
		s = sql.updSQLstr_int(s, "age", findData("age", curTxno-1), getAge(mTxdate.getDate(),findData("birthdate")));
		ps = mLossdate.getDate();
		// An invalid loss date is saved as empty, and graftLoss is derived from it: "J" when a
		// loss date exists, empty otherwise.
		if (!date.testDate(ps)) ps="";
		s = sql.updSQLstr_str(s, "graftLoss", findData("graftLoss", curTxno-1), (ps.length() > 0) ? "J" : "");
		ps = sql.updSQLstr_date(s, "lossDate", findData("lossDate", curTxno-1), ps);
		if (!ps.equals(s)) updfTime = true;
		// Built on ps, which already includes the lossDate change, so s now carries both.
		s = sql.updSQLstr_int(ps, "lossCause", findData("lossCause", curTxno-1), CodeSystemPanel.getCodeFromText((String) mLossCause.getSelectedItem(),CodeSystemPanel.LOSSCAUSE,1));
		ps = mTxectdate.getDate();
		if (!date.testDate(ps)) ps="";
		s = sql.updSQLstr_date(s, "txectDate", findData("txectDate", curTxno-1), ps);
		ps = (mLostFup.isSelected()) ? "J" : "";
		s = sql.updSQLstr_str(s, "lost", findData("lost", curTxno-1), ps);
		ps = mLastseen.getDate();
		// A non-empty date that does not parse shows a message and leaves lastSeen unchanged; an
		// empty field clears the column.
		if (ps.length() > 0 && date.dateToInt(ps) == date.RAS_NO_DATE) {
			db.message("Felaktigt datum i senaste k\u00e4nda datum - sparas inte!");
		} else s = sql.updSQLstr_date(s, "lastSeen", findData("lastSeen", curTxno-1), ps);
		StringBuffer buf = new StringBuffer();
		// Example: 2v and 1y checked give "JNJ"; all three unchecked give "NNN", which is stored
		// as empty.
		for (int i = 0; i<3; i++) buf.append(mDCDf[i].isSelected() ? 'J' : 'N');
		ps = buf.toString();
		if (ps.equals("NNN")) ps="";
		s = sql.updSQLstr_str(s, "dcdF", findData("dcdF", curTxno-1), ps);
		s = sql.updSQLstr_str(s, "diagnCode",
				findData("diagnCode", curTxno - 1),
				CodeSystemPanel.getCodeFromText((String) mDiagnCode.getSelectedItem(), CodeSystemPanel.DIAGNOSIS, 1));
		s = sql.updSQLstr_str(s, "diagnICD", findData("diagnICD", curTxno - 1),
				db.adjustMacString(mICD.getText()));
		ps = mTxDiaStart.getDate();
		if (ps.length() > 0 && date.dateToInt(ps) == date.RAS_NO_DATE) {
			db.message("Felaktigt datum i dialysstart - sparas inte!");
		} else {
			s = sql.updSQLstr_date(s, "dialDate", findData("dialDate", curTxno - 1), ps);
		}
		int z = mTxDiaTyp.getSelectedIndex();
		// Inverse of the load mapping: the blank entry stores empty and index 1..4 stores the same
		// digit.
		ps = (z == 0) ? "" : String.valueOf(z);
		s = sql.updSQLstr_int(s, "dialys", findData("dialys", curTxno-1), ps); 
		ps = mTxOnVL.getDate();
		if (ps.length() > 0 && date.dateToInt(ps) == date.RAS_NO_DATE) {
			db.message("Felaktigt datum i anm\u00e4ld till VL - sparas inte!");
		} else {
			s = sql.updSQLstr_date(s, "accDate", findData("accDate", curTxno-1), ps);
		}
		s = sql.updSQLstr_int(s, "onsetDay", findData("onsetDay", curTxno-1), mOnsetDay.getText());
		s = sql.updSQLstr_int(s, "delayCause", findData("delayCause", curTxno-1),
				CodeSystemPanel.getCodeFromText((String) mDelCause.getSelectedItem(), CodeSystemPanel.DELAYCAUSE, -1));
		s = sql.updSQLstr_str(s, "neverFunc", findData("neverFunc", curTxno-1), mNeverFunc.isSelected() ? "J" : "");
		s = sql.updSQLstr_str(s, "pTxDia", findData("pTxDia", curTxno-1), mPtxDia.isSelected() ? "J" : "");
		s = sql.updSQLstr_int(s, "pTxDiaNo", findData("pTxDiaNo", curTxno-1), db.removeNonNumbers(mDialysNo.getText()));
		s = sql.updSQLstr_str(s, "pTxDia1v", findData("pTxDia1v", curTxno-1), mDia1v.isSelected() ? "J" : "");
		ps = (mIsSTEP.isSelected()) ? "J" : "";
		s = sql.updSQLstr_str(s, "isSTEP", findData("isSTEP", curTxno-1), ps);
		ps = "";
		if (mLD.isSelected()) ps = "LD";
		else if (mAD.isSelected()) ps = "CD";
		// The donor type change is kept in ps so that, in database MA for a deceased donor, a
		// confirmed waiting-list import can extend the fragment before it is adopted.
		ps = sql.updSQLstr_str(s, "tpTyp", findData("tpTyp", curTxno-1), ps);
		if (App.getDB().equals("MA") && mAD.isSelected()) {
			if (!ps.equals(s) && JOptionPane.showConfirmDialog(null, getText(110), "", JOptionPane.YES_NO_OPTION)==0) {
				ps = getDataFromVantelista(ps);
			}
		}
		s = ps;
		// HLA mismatch counts are saved only for users with the IMMUNOLOG role; other users' edits
		// to these fields are ignored.
		if (findRoles(Roles.ROLES.IMMUNOLOG)) {
			s = sql.updSQLstr_int(s, "mHLA_A", findData("mHLA_A", curTxno-1), db.removeNonNumbers(mHLA_Amm.getText()));
			s = sql.updSQLstr_int(s, "mHLA_B", findData("mHLA_B", curTxno-1), db.removeNonNumbers(mHLA_Bmm.getText()));
			s = sql.updSQLstr_int(s, "mHLA_DR", findData("mHLA_DR", curTxno-1), db.removeNonNumbers(mHLA_DRmm.getText()));
			s = sql.updSQLstr_int(s, "mHLA_DQ", findData("mHLA_DQ", curTxno-1), db.removeNonNumbers(mHLA_DQmm.getText()));
		}
		String blgrStr = sql.updSQLstr_str(s, "blgr", findData("blgr", curTxno-1), (String) mPar.mImmunPanel.mBlgr.getSelectedItem());
		// A changed blood group records curTxno so blood group incompatibility can be checked
		// afterwards.
		if (!s.equals(blgrStr)) {
			needCheckBlgrincompTxno = curTxno;
		}
		s = blgrStr;
		// Indexed by the combo index, the inverse of the letter mapping in showTxData.
		String xtestStr[]= {"", "N", "P"};
		s = sql.updSQLstr_str(s, "xtest", findData("xtest", curTxno-1), xtestStr[mPar.mImmunPanel.mXtest.getSelectedIndex()]);
		s = sql.updSQLstr_str(s, "prefDSA", findData("prefDSA", curTxno-1), mPar.mImmunPanel.pDSA.getChoiceStr());
		String praStr[]= {"", "N", "L", "H"};
		s = sql.updSQLstr_str(s, "PRA", findData("PRA", curTxno-1), praStr[mPar.mImmunPanel.mPRA.getSelectedIndex()]);
		s = sql.updSQLstr_str(s, "hPRA", findData("hPRA", curTxno-1), (mPar.mImmunPanel.mHistPRA.isSelected()) ? "P" : "");
		s = sql.updSQLstr_str(s, "upprMM", findData("upprMM", curTxno-1), (mPar.mImmunPanel.mUpprMM.isSelected()) ? "J" : "");
		ps = mPar.mImmunPanel.mMMspec.getText();
		ps = db.adjustMacString(ps);
		s = sql.updSQLstr_str(s, "uMMtext", findData("uMMtext", curTxno-1), ps);
		s = sql.updSQLstr_str(s, "antiDon", findData("antiDon", curTxno-1), (mPar.mImmunPanel.mDSA.isSelected()) ? "P" : "");
		ps = db.removeNonNumbers(mPar.mImmunPanel.mMFI.getText());
		s = sql.updSQLstr_int(s, "dsaMFI", findData("dsaMFI", curTxno-1), ps);
		ps = mPar.mImmunPanel.mText.getText();
		ps = db.adjustMacString(db.maskTabReturn(ps));
		s = sql.updSQLstr_str(s, "antidonText", findData("antidonText", curTxno-1), ps);
		return s;
	}
	/**
	 * Reads the waiting-list text for the recipient and adds the listing date, dialysis start and
	 * dialysis type to the set-fragment s. Dialysis words map to codes: haemo to 1, anything
	 * starting with "periton " to 3, ingen to 4; other words are ignored. On a query error or
	 * empty answer s is returned unchanged.
	 */
	private String getDataFromVantelista(String s) {
		String ps="select tptext from "+App.getDB();
		ps +=".dbo.tplist where id="+idStr;
		ps=App.sendDatabase(ps);
		if (db.ERROR(ps,true,ps) || db.EMPTY(ps)) return s;
		String p1 = extractString(ps,"Anm\u00e4ld:",true);
		if (p1.length() > 0) s=sql.updSQLstr_date(s,"accDate",findData("accDate",curTxno-1),p1);
		p1 = extractString(ps, "Dialysstart:", true);
		if (p1.length() > 0) s = sql.updSQLstr_date(s, "dialDate", findData("dialDate", curTxno-1), p1);
		p1 = extractString(ps, "Dialys:", false);
		if (p1.length() > 0) {
			if (p1.toLowerCase().equals("haemo")) p1="1";
			else if (p1.toLowerCase().startsWith("periton ")) p1="3";
			else if (p1.toLowerCase().equals("ingen")) p1="4";
			else p1="";
			if (p1.length() > 0) s = sql.updSQLstr_int(s, "dialys", findData("dialys", curTxno-1), p1);
		}
		return s;
	}

	/**
	 * Returns the text after label dStr up to the next char 4, or "" when the label is absent.
	 * Trimming happens only when char 4 is found after at least one character. For dates,
	 * non-digits are removed and only the first eight digits are kept; the result is returned only
	 * if db.testDate accepts it, else "".
	 */
	private String extractString(String s, String dStr, boolean isdate) {
		int z = s.indexOf(dStr);
		if (z == -1) return "";
		String p1 = s.substring(z + dStr.length());
		z = p1.indexOf((char) 4);
		if (z > 0) p1 = p1.substring(0, z).trim();
		if (isdate) {
			p1=db.removeNonNumbers(p1);
			if (p1.length()>8) p1=p1.substring(0,8);
			if (db.testDate(p1)) return (p1);
			else return "";
		}
		return p1;
	}

	/**
	 * Opens the ICD-10 chooser preset with the stored code. An empty result or "CLOSE" leaves
	 * everything unchanged. A choice only updates the label and tooltip; updateTxData saves it
	 * later from the label text.
	 */
	private void setPrimICD() {
		String s;
		s = findData("diagnICD", curTxno - 1);
		ICD10 dg = new ICD10(s, this, true, App.mApp);
		s = dg.getData();
		if (s.length() == 0 || s.equals("CLOSE")) return;
		mICD.setText(s);
		mICDbut.setToolTipText(s);
	}

	private void showDCDrapport() {
		DCDrapportDialog.showDCDrapport(curDonId);
	}
	/**
	 * Recomputes whether recipient transplant rTxno is blood group incompatible with its donor and
	 * writes blgrInkomp ('J' or null) only when the stored flag disagrees. Donor database "PU"
	 * means the deceased-donor table; any other name means that database's living-donor table.
	 * Both selects go in one batch, and an error in either aborts without writing.
	 */
	public static void updateBlgrIncomp(String rId, String rTxno, String rDb, String dId, String dDb) {
		String rTable = rDb+".dbo.smart_tx";
		String dTable="";
		if ( !dDb.equals("PU") ) dTable = dDb+".dbo.ldonor_bas"; else dTable = "PU.dbo.ddonor_bas";
		String s1="select id, blgr, blgrInkomp from "+rTable+" where id="+rId+" and txno="+rTxno;
		String s2="select id, blgr from "+dTable+" where id="+dId;
		s2=App.sendDatabase("SQLLIST"+'\001'+s1+'\002'+'\001'+s2+'\002');
		boolean[] b = db.ERROR_multi(s2,true);
		if (b[0] || b[1]) return;
		db dB1 = new db(db.extractSqlAnswer(s2,0));
		db dB2 = new db(db.extractSqlAnswer(s2,1));
		s1 = dB1.getField(0, 2);
		boolean regIncomp = (s1 != null && s1.length() != 0 && s1.charAt(0) == 'J');
		boolean calcIncomp = StatFunc.isBlgrInkomp(dB1.getField(0, 1),dB2.getField(0, 1));
		if (regIncomp != calcIncomp) {
			s1 = "update "+rTable+" set blgrInkomp=";
			if (calcIncomp) s1 += "'J'";
			else  s1 += "null"; 
			s1+=" where id="+rId+" and txno="+rTxno;
			s1=App.sendDatabase(s1);
			db.ERROR(s1,true,"");
		}
	}

	/**
	 * Renders transplant row+1 as report HTML. Sections: dates, diagnosis, dialysis, function
	 * start, donor, loss, times, operation data, immunology, initial immunosuppression, Tp-rond
	 * records and the related child tables. Unlike the on-screen lists, child rows are included
	 * here only when organ is exactly "N".
	 */
	public String printAllData(int row) {
		String ps;
		String txt = rasHtmlViewer.addStringForPrinting2("Transplantation " + String.valueOf(row + 1), "", false, 3);
		txt += rasHtmlViewer.addStringForPrinting2("Datum: ", findData("txDate", row), false, 3);
		txt += rasHtmlViewer.addStringForPrinting2("\u00c5lder vid tx i dagar: ", findData("age", row), false, 2);
		txt += rasHtmlViewer.addTabForPrinting(1);
		txt += rasHtmlViewer.addStringForPrinting2(getText(10) + ": ", CodeSystemPanel.getTextFromCode(findData("tpOrt", row),CodeSystemPanel.TXUNITS,-1), false, 3);
		txt += rasHtmlViewer.addStringForPrinting2(getText(11) + ": ", findData("tpNo", row), false, 3);
		txt += rasHtmlViewer.addStringForPrinting2("CTS: ", findData("opelz", row), false, 2);
		txt += rasHtmlViewer.addTabForPrinting(1);
		txt += rasHtmlViewer.addStringForPrinting2(getText(50) + ": ", CodeSystemPanel.getTextFromCode(findData("diagnCode", row), CodeSystemPanel.DIAGNOSIS, 1),false,3);
		txt += rasHtmlViewer.addStringForPrinting2("ICD10: ", db.restoreMacString(findData("diagnICD", row)), false, 2);
		txt += rasHtmlViewer.addTabForPrinting(1);
		txt += rasHtmlViewer.addStringForPrinting2(getText(116) + ": ", findData("dialDate", row), false, 3);
		ps = findData("dialys", row);
		// The dialysis code selects its label as text 116+code, so code 2 prints text 118
		// ("hem-HD"); code 0 prints nothing.
		int z = (ps.length()>0) ? Integer.valueOf(ps) : 0;
		ps = (z > 0) ? getText(116+z) : "";
		txt += rasHtmlViewer.addStringForPrinting2(getText(115) + ": ", ps, false, 3);
		txt += rasHtmlViewer.addStringForPrinting2(getText(121) + ": ", findData("accDate", row), false, 2);
		txt += rasHtmlViewer.addTabForPrinting(1);
		ps = findData("onsetDay", row);
		if (ps.length() > 0) {
			txt += rasHtmlViewer.addStringForPrinting2(getText(140)+" "+getText(141)+ ": ", findData("onsetDay", row), false, 3);
		}
		ps = findData("neverFunc", row);
		if (ps.length() > 0 && ps.charAt(0) == 'J') {
			ps = getText(143)+": ";
			// Capitalises the label's first letter, so "aldrig funktion: " becomes "Aldrig
			// funktion: ".
			ps = ps.substring(0,1).toUpperCase() + ps.substring(1);
			txt += rasHtmlViewer.addStringForPrinting2(ps, "J", false, 3);
		}
		ps = CodeSystemPanel.getTextFromCode(findData("delayCause", row), CodeSystemPanel.DELAYCAUSE, -1);
		if (ps.length() > 0) {
			txt += rasHtmlViewer.addStringForPrinting2(getText(142)+": ", ps, false, 3);
		}
		txt += rasHtmlViewer.addStringForPrinting2(getText(144) + ": ", findData("pTxDia", row), false, 3);
		txt += rasHtmlViewer.addStringForPrinting2(getText(145), findData("pTxDiaNo", row), false, 2);
		ps = findData("tpTyp", row);
		// Stored "CD" is printed as "AD", the label the panel uses for deceased donors.
		if (ps.equals("CD")) ps = "AD";
		txt += rasHtmlViewer.addTabForPrinting(1);
		txt += rasHtmlViewer.addStringForPrinting2(getText(64) + ": ", ps, false, 3);
		txt += rasHtmlViewer.addStringForPrinting2(getText(63), findData("donAge", row), false, 3);
		txt += rasHtmlViewer.addStringForPrinting2(getText(65)+": ","", false, 3);
		txt += rasHtmlViewer.addStringForPrinting2("", "A: "+findData("mHLA_A", row), false, 3);
		txt += rasHtmlViewer.addStringForPrinting2("", "B: "+findData("mHLA_B", row), false, 3);
		txt += rasHtmlViewer.addStringForPrinting2("", "DR: "+findData("mHLA_DR", row), false, 3);
		txt += rasHtmlViewer.addStringForPrinting2("", "DQ: "+findData("mHLA_DQ", row), false, 2);
		ps = findData("graftLoss", row);
		if (ps != null && ps.length() > 0 && ps.charAt(0) == 'J') {
			txt += rasHtmlViewer.addTabForPrinting(1);
			txt += rasHtmlViewer.addStringForPrinting2(getText(14) + ": ", ps, false, 3);
			txt += rasHtmlViewer.addStringForPrinting2("", findData("lossDate", row), false, 3);
			ps = findData("lossCause", row);
			txt += rasHtmlViewer.addStringForPrinting2(getText(18), CodeSystemPanel.getTextFromCode(ps,CodeSystemPanel.LOSSCAUSE,-1), false, 3);
			ps = findData("txectDate", row);
			if (ps != null && ps.length() > 0) {
				txt += rasHtmlViewer.addStringForPrinting2(getText(15) + ": ", ps, false, 3);
			}
		}
		String s = "";
		s += rasHtmlViewer.addStringForPrinting2(getText(19), findData("fTime", row), false, 3);
		ps = findData("dTime", row);
		if (ps.length()>0) s += rasHtmlViewer.addStringForPrinting2(getText(20), ps, false, 3);
		ps = findData("lastFU", row);
		if (ps.length()>0) {
			// Only the first 16 characters of the stored value are printed.
			if (ps.length()>16) ps=ps.substring(0,16);
			s += rasHtmlViewer.addStringForPrinting2(getText(162)+": ", ps, false, 3);
		}
		ps = findData("kreaRegr", row);
		if (ps.length()>0) s += rasHtmlViewer.addStringForPrinting2(getText(21)+": ", ps, false, 3);
		txt += rasHtmlViewer.addTabForPrinting(1);
		txt += rasHtmlViewer.addStringForPrinting2("",s,false,2);
		ps = findData("lost", row);
		if (ps != null && ps.length() > 0 && ps.charAt(0) == 'J') {
			txt += rasHtmlViewer.addTabForPrinting(1);
			txt += rasHtmlViewer.addStringForPrinting2(getText(16)+": ", ps, false, 3);
			txt += rasHtmlViewer.addStringForPrinting2(getText(17)+": ",findData("lastSeen", row), false, 2);
		}
		s = "";
		ps = findData("surgeon", row);
		if (ps.length() > 0) s += rasHtmlViewer.addStringForPrinting2(NjTxOpDialog.getText(1)+": ",CodeSystemPanel.getTextFromCode(ps, CodeSystemPanel.SURGEON, -1), false, 3);
		ps = findData("art_anast", row);
		// Anastomosis code n prints NjTxOpDialog text 99+n, so code 1 gives text 100; a
		// non-numeric value makes parseInt throw.
		if (ps.length() > 0) s += rasHtmlViewer.addStringForPrinting2(NjTxOpDialog.getText(4)+": ", NjTxOpDialog.getText(100 - 1 + Integer.parseInt(ps)), false, 3);
		ps = findData("noArt", row);
		if (ps.length() > 0) s += rasHtmlViewer.addStringForPrinting2(NjTxOpDialog.getText(5)+": ", ps, false, 3);
		ps = findData("vaskRek", row);
		if (ps.length() > 0) s += rasHtmlViewer.addStringForPrinting2(NjTxOpDialog.getText(6)+": ", ps, false, 3);
		ps = findData("TEA", row);
		if (ps.length() > 0) s += rasHtmlViewer.addStringForPrinting2(NjTxOpDialog.getText(7)+": ", ps, false, 3);
		ps = findData("dblNjurar", row);
		if (ps.length() > 0) {
			s += rasHtmlViewer.addStringForPrinting2(NjTxOpDialog.getText(11)+": ", ps, false, 3);
		}
		ps = findData("reperf", row);
		if (ps.length()>0) {
			if (ps.length()>16) ps=ps.substring(0,16);
			s+=rasHtmlViewer.addNewrowForPrinting();
			s+=rasHtmlViewer.addTabForPrinting(2);
			s+=rasHtmlViewer.addStringForPrinting2(NjTxOpDialog.getText(14)+": ", ps, false, 3);
		}
		ps = findData("istid_njure", row);
		String p1 = findData("maskinPerf", row);
		if (ps.length()>0 || p1.length()>0) {
			s+=rasHtmlViewer.addNewrowForPrinting();
			s+=rasHtmlViewer.addTabForPrinting(2);
			if (ps.length()>0) s+=rasHtmlViewer.addStringForPrinting2(NjTxOpDialog.getText(2)+" (min): ", ps, false, 3);
			if (p1.length()>0) s+=rasHtmlViewer.addStringForPrinting2(NjTxOpDialog.getText(17)+": ", p1, false, 3);
		}
		ps = findData("kombPankr", row);
		if (ps.length() > 0) {
			s += rasHtmlViewer.addNewrowForPrinting();
			s += rasHtmlViewer.addTabForPrinting(2);
			s += rasHtmlViewer.addStringForPrinting2(NjTxOpDialog.getText(12)+": ", ps, false, 3);
			ps = findData("istid_pankr", row);
			if ( ps.length() > 0 ) s += rasHtmlViewer.addStringForPrinting2(NjTxOpDialog.getText(2)+" (min): ",ps, false, 3);
		}
		if (s.length()>0) {
			txt += rasHtmlViewer.addTabForPrinting(1);
			txt += rasHtmlViewer.addStringForPrinting2(getText(150)+": ", s, false, 2);
		}
		s = "";
		ps = findData("blgr", row);
		if (ps.length() > 0) s += rasHtmlViewer.addStringForPrinting2(iSmartApp.getText(70,"")+": ",ps, false, 3);
		ps = findData("blgrInkomp", row);
		if (ps.length() > 0) s += rasHtmlViewer.addStringForPrinting2(getText(161)+": ", ps, false, 3);
		ps = findData("APC", row);
		if (ps.length() > 0) s += rasHtmlViewer.addStringForPrinting2("APC: ", ps, false, 3);
		txt += rasHtmlViewer.addTabForPrinting(1);
		txt += rasHtmlViewer.addStringForPrinting2(getText(160)+": ", s, false, 2);
		s = "";
		ps = findData("xtest", row);
		if (ps.length() > 0) {
			if (ps.equals("N")) ps = NjTxImmunPanel.getText(30);
			else if (ps.equals("P")) ps = NjTxImmunPanel.getText(31);
			s += rasHtmlViewer.addStringForPrinting2(NjTxImmunPanel.getText(20)+": ",ps, false, 3);
		}
		ps = findData("PRA", row);
		if (ps.length() > 0) {
			if (ps.equals("N")) ps = NjTxImmunPanel.getText(40);
			else if (ps.equals("L")) ps = NjTxImmunPanel.getText(41);
			else if (ps.equals("H")) ps = NjTxImmunPanel.getText(42);
			s += rasHtmlViewer.addStringForPrinting2(NjTxImmunPanel.getText(21)+": ", ps, false, 3);
		}
		ps = findData("hPRA", row);
		if (ps.length() > 0) s += rasHtmlViewer.addStringForPrinting2(NjTxImmunPanel.getText(22)+": ", "J", false, 3);
		if (s.length() > 0) {
			txt += rasHtmlViewer.addTabForPrinting(2);
			txt += rasHtmlViewer.addStringForPrinting2("",s,false,2);
		}
		s = "";
		ps = findData("upprMM", row);
		if (ps.length() > 0) s += rasHtmlViewer.addStringForPrinting2(NjTxImmunPanel.getText(23)+": ", ps, false, 3);
		ps = findData("uMMtext", row);
		if (ps.length() > 0) {
			s += rasHtmlViewer.addStringForPrinting2("", ps, false, 3);
		}
		ps = findData("antiDon", row);
		if (ps.length() > 0) {
			s += rasHtmlViewer.addStringForPrinting2(NjTxImmunPanel.getText(24),"J,", false, 3);
			ps = findData("dsaMFI", row);
			s += rasHtmlViewer.addStringForPrinting2("",ps,false,3);
		}
		if (s.length() > 0) {
			txt += rasHtmlViewer.addTabForPrinting(2);
			txt += rasHtmlViewer.addStringForPrinting2("",s,false,2);
		}
		s = "";
		ps = findData("antidonText", row);
		if (ps.length() > 0) {
			ps = db.restoreMacString(ps);
			s += rasHtmlViewer.addStringForPrinting2("", ps, false, 3);
		}
		if (s.length() > 0) {
			txt += rasHtmlViewer.addTabForPrinting(2);
			txt += rasHtmlViewer.addStringForPrinting2("",s,false,2);
		}
		s="";
		ps = findData("iniInduk", row);
		if ( ps.length() > 0 ) {
			s += rasHtmlViewer.addStringForPrinting2(TxBasimmDialog.getText(2), "", false, 3);
			// Each character of iniInduk is one induction drug code; its dose comes from column
			// indDos1, indDos2 and so on at the same position.
			for ( int i=0; i<ps.length(); i++ ) {
				p1=CodeSystemPanel.getTextFromCode(String.valueOf(ps.charAt(i)), CodeSystemPanel.INDUCTIONDRUG, -1);
				String p2=findData("indDos"+String.valueOf(i+1),row);
				if (p2.length()>0) {
					p1+=" "+p2+" "+TxBasimmDialog.getText(5);
				}
				s += rasHtmlViewer.addStringForPrinting2("", p1, false, 3);
			}
		}
		ps = findData("iniBasal", row);
		if ( ps.length() > 0 ) {
			// Each later drug group starts on a new indented row, but only when something was
			// already written.
			if (s.length()>0) {
				s += rasHtmlViewer.addNewrowForPrinting();
				s += rasHtmlViewer.addTabForPrinting(2);
			}
			s += rasHtmlViewer.addStringForPrinting2(TxBasimmDialog.getText(3), "", false, 3);
			for ( int i=0; i<ps.length(); i++ ) {
				p1=CodeSystemPanel.getTextFromCode(String.valueOf(ps.charAt(i)), CodeSystemPanel.IMMSUPDRUG, -1);
				s += rasHtmlViewer.addStringForPrinting2("", p1, false, 3);
			}
		}
		ps = findData("iniStud", row);
		if ( ps.length() > 0 ) {
			if (s.length()>0) {
				s += rasHtmlViewer.addNewrowForPrinting();
				s += rasHtmlViewer.addTabForPrinting(2);
			}
			s += rasHtmlViewer.addStringForPrinting2(TxBasimmDialog.getText(4), "", false, 3);
			for ( int i=0; i<ps.length(); i++ ) {
				p1=CodeSystemPanel.getTextFromCode(String.valueOf(ps.charAt(i)), CodeSystemPanel.STUDIES, -1);
				s += rasHtmlViewer.addStringForPrinting2("", p1, false, 3);
			}
		}
		txt += rasHtmlViewer.addTabForPrinting(1);
		txt += rasHtmlViewer.addStringForPrinting2(getText(165)+": ", s, false, 2);
		s = rasHtmlViewer.addStringForPrinting2(getText(166)+": ", findData("enhKod", row), false, 3);
		ps = findData("regblock",row);
		if (ps.length()>0 && ps.charAt(0)=='J') {
			s += rasHtmlViewer.addStringForPrinting2(getText(167),"",false,3);
		}
		txt += rasHtmlViewer.addTabForPrinting(1);
		txt += rasHtmlViewer.addStringForPrinting2("",s,false,2);
		s="";
		ps = findData("tprond", row);
		if (ps.length()>0) {
			// records start with char 3; fields (date, question, answer, code) are separated by char 4
			ps = (char) 3 + ps;
			String rStr;
			while (ps.length()>0 && ps.charAt(0)==(char) 3) {
				int nextRecord = ps.indexOf((char)3,1);
				if (nextRecord==-1) p1=ps; 
				else p1 = ps.substring(0,nextRecord);
				int p = p1.indexOf((char) 4);
				if (p==-1) break;
				String dStr = p1.substring(1,p);
				p1=p1.substring(p+1);
				rStr="";
				if (p1.length()>0) {
					p=p1.indexOf((char) 4);
					if (p!=-1) {
						String p2 = p1.substring(0,p);
						p2 = db.restoreMacString(p2);
						rStr += "Q: "+p2+"  "; 
						p1 = p1.substring(p+1);
						p = p1.indexOf((char)4);
						if (p!=-1) {
							p2 = p1.substring(0,p);
							p2 = db.restoreMacString(p2);
							rStr += "A: "+p2+"  "; 
							p1 = p1.substring(p+1);
							p = p1.indexOf((char)4);
							p2 = (p !=-1) ? p1.substring(0,p) : p1;
							p2 = db.removeNonNumbers(p2);
							// Code digits not starting with '0' print NjTxTpRondDialog text
							// 99+code, so code 2 prints text 101.
							if (p2.length()>0 && p2.charAt(0) != '0') {
								rStr += "\u00c5: "+NjTxTpRondDialog.getText(99 + Integer.parseInt(p2));
							}
						}
					}
				}
				s += rasHtmlViewer.addNewrowForPrinting();
				s += rasHtmlViewer.addTabForPrinting(2);
				s += rasHtmlViewer.addStringForPrinting2(dStr,rStr,false,3);
				if (nextRecord==-1) break;
				ps = ps.substring(nextRecord);
			}
		}
		if (s.length()>0) {
			ps = findData("toRond",row);
			// A non-empty toRond column appends the notified-to-meeting note to the heading.
			if (ps.length()>0) ps = getText(168);
			ps = "Tp-rond"+ ps+":";
			txt += rasHtmlViewer.addTabForPrinting(1);
			txt += rasHtmlViewer.addStringForPrinting2(ps,s,false,2);
		}
		txt += rasHtmlViewer.addTabForPrinting(1);
		txt += rasHtmlViewer.addStringForPrinting2(getText(170)+": ","", false, 2);
		for ( int i=0; i<getDataDesc().countChildRows("smart_fu_lab"); i++ ) {
			ps = getDataDesc().findChildData("txno","smart_fu_lab",i);
			if ( ps.length() > 0 && Integer.parseInt(ps) == row+1 ) {
				ps = NjTxFupLabDialog.printAllData(getDataDesc().getChildDescriptor("smart_fu_lab"),i);
				txt += rasHtmlViewer.addTabForPrinting(2);
				txt += rasHtmlViewer.addStringForPrinting2("", ps,false, 2);
			}
		}
		String txno; String organ="";
		txt += rasHtmlViewer.addTabForPrinting(1);
		txt += rasHtmlViewer.addStringForPrinting2(getText(171)+": ","", false, 2);
		for ( int i=0; i<getDataDesc().countChildRows("smart_fu_is"); i++ ) {
			txno = getDataDesc().findChildData("txno","smart_fu_is",i);
			organ = getDataDesc().findChildData("organ","smart_fu_is",i);
			if ( txno.length() > 0 && Integer.parseInt(txno) == row+1 && organ.equals("N") ) {
				ps = TxFupIsDialog.printAllData(getDataDesc().getChildDescriptor("smart_fu_is"),i);
				txt += rasHtmlViewer.addTabForPrinting(2);
				txt += rasHtmlViewer.addStringForPrinting2("", ps,false,2);
			}
		}
		txt += rasHtmlViewer.addTabForPrinting(1);
		txt += rasHtmlViewer.addStringForPrinting2(getText(100)+": ","", false, 2);
		for ( int i=0; i<getDataDesc().countChildRows("smart_rej"); i++ ) {
			txno = getDataDesc().findChildData("txno","smart_rej",i);
			organ = getDataDesc().findChildData("organ","smart_rej",i);
			if ( txno.length() > 0 && Integer.parseInt(txno) == row+1 && organ.equals("N") ) {
				ps = TxRejectionDialog.printAllData(getDataDesc().getChildDescriptor("smart_rej"),i);
				txt += rasHtmlViewer.addTabForPrinting(2);
				txt += rasHtmlViewer.addStringForPrinting2("", ps,false,2);
			}
		}
		txt += rasHtmlViewer.addTabForPrinting(1);
		txt += rasHtmlViewer.addStringForPrinting2(getText(101)+": ","", false, 2);
		for ( int i=0; i<getDataDesc().countChildRows("smart_comp"); i++ ) {
			txno = getDataDesc().findChildData("txno","smart_comp",i);
			organ = getDataDesc().findChildData("organ","smart_comp",i);
			if ( txno.length() > 0 && Integer.parseInt(txno) == row+1 && organ.equals("N") ) {
				ps = TxComplicationDialog.printAllData(getDataDesc().getChildDescriptor("smart_comp"),i);
				txt += rasHtmlViewer.addTabForPrinting(2);
				txt += rasHtmlViewer.addStringForPrinting2("", ps, false, 2);
			}
		}
		txt += rasHtmlViewer.addNewrowForPrinting();
		return txt;
	}

	/**
	 * Column-to-label map cached after the first call. Its table key uses the database name
	 * current at that time, and later calls return the same map.
	 */
	static Hashtable<String,String> translate = null;
	public static Hashtable<String,String> getTranslateHash(String s) {
		if (translate != null) return translate;
		translate = new Hashtable<String,String>();
		translate.put(App.getDB()+".dbo.smart_tx","TX-DATA");
		App.addStandardTranslate(translate);
		translate.put("tpOrt","TX CENTER");
		translate.put("age","\u00c5LDER I DAGAR VID TX");
		translate.put("donAge","DONATORNS \u00c5LDER");
		translate.put("diagnCode","DIAGNOSKOD");
		translate.put("diagnICD","ICD-10 KOD");
		translate.put("tpNo","KONSEKUTIVT TX-NUMMER");
		translate.put("opelz","ID CTS-REGISTER");
		translate.put("dialDate","DIALYSSTART DATUM");
		translate.put("dialys","DIALYSFORM");
		translate.put("accDate","ACCEPTERAD F\u00d6R TX DATUM");
		translate.put("txDate","TRANSPLANTATION DATUM");
		translate.put("onsetDay","FUNKTIONSSTART DAG");
		translate.put("graftLoss","GRAFTF\u00d6RLUST");
		translate.put("lossDate","GRAFTF\u00d6RLUST DATUM");
		translate.put("txectDate","TRANSPLANTEKTOMI DATUM");
		translate.put("lost","F\u00d6RLORAD F\u00d6R UPPF\u00d6LJNING");
		translate.put("lastSeen","F\u00d6RLORAD UPPF\u00d6LJNING DATUM");
		translate.put("lastFU","SENASTE UPPF\u00d6LJNING DATUM");
		translate.put("pTxDia","TYP AV DONATOR");
		translate.put("tpTyp","TYP AV DONATOR");
		translate.put("pTxDia","DIALYSBEHOV EFTER TX");
		translate.put("pTxDiaNo","ANTAL DIALYSER EFTER TX");
		translate.put("neverFunc","ALDRIG FUNKTION");
		translate.put("delayCause","ORSAK F\u00d6RSENAD FUNKTIONSSTART");
		translate.put("lossCause","ORSAK GRAFTF\u00d6RLUST");
		translate.put("mHLA_A","MISMATCH HLA-A");
		translate.put("mHLA_B","MISMATCH HLA-B");
		translate.put("mHLA_DR","MISMATCH HLA-DR");
		translate.put("mHLA_DQ","MISMATCH HLA-DQ");
		translate.put("PRA","PRA (cytotoxiska)");
		translate.put("hPRA","HISTORISKA PRA");
		translate.put("xtest","KORSTEST (CDC)");
		translate.put("upprMM","UPPREPAD MISMATCH");
		translate.put("uMMtext","UPPREPAD MM SPECIFIKATION");
		translate.put("antiDon","DONATORSSPECIFIKA ANTIKROPPAR");
		translate.put("dsaMFI","DSA MAX MFI");
		translate.put("antidonText","IMMUNOLOGI TEXT");
		translate.put("APC","APC-RESISTENS");
		translate.put("blgrInkomp","BLODGRUPPSINKOMPATIBEL TX");
		translate.put("reperf","REPERFUSION TIDPUNKT");
		translate.put("istid_njure","ISCHEMITID (MIN) NJURE");
		translate.put("istid_pankr","ISCHEMITID (MIN) PANKREAS");
		translate.put("kombPankr","SPK (KOMBINERAD NJURPANKREAS TX)");
		translate.put("dblNjurar","DUBBLA NJURAR");
		return translate;
	}
	/**
	 * Appends a readable meaning in brackets to a stored value; empty data is returned as is. Flag
	 * columns expand letters, so "J" becomes "J [=Ja]". PRA letters map to immunology texts with
	 * "<" turned into "0-" and ">" into "-100". Code columns are looked up in their code systems,
	 * and dialysis uses text 116+code.
	 */
	static public String printConvert(String colname, String data) {
		if (data.length()==0) return data;
		if (colname.equals("graftLoss")||colname.equals("lost")||colname.equals("pTxDia")||colname.equals("neverFunc")
				|| colname.equals("upprMM")  || colname.equals("APC") || colname.equals("blgrInkomp")
				|| colname.equals("kombPankr") || colname.equals("dblNjurar")) {
			data += " [="+data.replace("J", "Ja").replace("N", "Nej").replace("Y", "Yes")+"]";
		} else
		if (colname.equals("xtest") || colname.equals("antiDon")) {
			data += " [="+data.replace("N", "Negativ").replace("P", "Positiv")+"]";
		} else
		if (colname.equals("PRA") ) {
			String xdata="";
			switch (data) {
			case "N" : xdata = NjTxImmunPanel.getText(40); break;
			case "L" : xdata = NjTxImmunPanel.getText(41); break;
			case "H" : xdata = NjTxImmunPanel.getText(42); break;
			default : xdata = data; break;
			}
			data += " [="+xdata.replace("<","0-").replace(">", "-100")+"]";
		} else if (colname.equals("hPRA")) {
			data += " [="+data.replace("N","Nej").replace("P", "Ja")+"]";
		} else if (colname.equals("tpOrt")) {
			data += " [="+CodeSystemPanel.getTextFromCode(data,CodeSystemPanel.TXUNITS,1)+"]";
		} else if (colname.equals("diagnCode")) {
			data += " [="+CodeSystemPanel.getTextFromCode(data,CodeSystemPanel.DIAGNOSIS,1)+"]";
		} else if (colname.equals("dialys")) {
			// crypt.convertDataToInt turns the stored string into the code added to 116 to pick
			// the label.
			int x = crypt.convertDataToInt(data);
			data += " [="+getText(116+x)+"]";
		} else if (colname.equals("tpTyp")) {
			data += " [="+data.replace("LD", "Levande donator").replace("CD", "Avliden donator").replace("AD", "Avliden donator")+"]";
		} else if (colname.equals("delayCause")) {
			data += " [="+CodeSystemPanel.getTextFromCode(data,CodeSystemPanel.DELAYCAUSE,-1)+"]";
		} else if (colname.equals("lossCause")) {
			data += " [="+CodeSystemPanel.getTextFromCode(data,CodeSystemPanel.LOSSCAUSE,-1)+"]";
		}
		return data;
	}

	/**
	 * Builds the layout with absolute positions. Within a row each widget is placed right after
	 * the previous one by adding its width to x, and each panel is resized to fit its contents
	 * once filled. The panel starts dimmed, and isInit is set last.
	 */
	@Override
	public void makeGUI() {
		setSize(650, 520);
		setLocation(0,0);
		setLayout(null);
		Font f9 = App.mF9;
		String s;
		int x, y;
		s = getText(10)+":";
		x = 15;
		y = 8;
		mTxunitTxt = gui.makeJLabel(s,15,y,-1,16,f9,false,this,mLabels);
		mTxenh = gui.makeJComboBox(x+=mTxunitTxt.getWidth()+5,y,5,16,f9,false,false,this,null,mComboBoxes);
		gui.addComboBoxItems(mTxenh, CodeSystemPanel.getTextList(CodeSystemPanel.TXUNITS, -1,false),true,true);
		mTxLocalTxt = gui.makeJLabel(getText(11)+":",x+=mTxenh.getWidth()+10,y,-1,16,f9,false,this,mLabels);
		mTxLocalNo = gui.makeJTextField(x+=mTxLocalTxt.getWidth()+5,y+1,50,16,f9,false,this,null,mTextFields);
		x+=60;
		mTxCTSTxt = gui.makeJLabel("CTS nr:",x,y,-1,16,f9,false,this,mLabels);
		mTxOpelzNo = gui.makeJTextField(x+=mTxCTSTxt.getWidth()+5,y+1,50,16,f9,false,this,null,mTextFields);
		TitledBorder bord = BorderFactory.createTitledBorder(getText(12));
		bord.setTitleFont(f9);
		// The height given here is provisional; the panel is resized below, after its last row is
		// placed.
		mTxDatePanel = gui.makeJPanel(15,y+=22,460,80,bord,this,'n');
		mTxDatePanel.setEnabled(false);
		s = getText(13)+":";
		x=15; y=12;
		mTxdate = new rasTidpunkt(s,false,15,12,mTxDatePanel,f9,null);
		mLossdate = new rasTidpunkt(getText(14)+":",
				false,x+=mTxdate.getWidth()+5,y,mTxDatePanel,f9,null);
		// Makes this panel the parent of the loss date picker, which routes its changes to
		// tidpChanged.
		mLossdate.setParent(this);
		mTxLossCauseTxt = gui.makeJLabel(getText(18),x+=mLossdate.getWidth()+5,y,-1,16,f9,false,mTxDatePanel,null);
		mLossCause = gui.makeJComboBox(x+=mTxLossCauseTxt.getWidth()+5,y+1,-1,16,f9,false,false, mTxDatePanel,null,null);
		mLossCause.setMaximumRowCount(45);
		gui.addComboBoxItems(mLossCause,CodeSystemPanel.getTextList(CodeSystemPanel.LOSSCAUSE, 1, false),true,true);
		mTxectdate = new rasTidpunkt(getText(15)+":",false,x+=mLossCause.getWidth()+5,y,mTxDatePanel,f9,null);
		s = getText(16);
		x = 15;
		y += 22;
		mLostFup = gui.makeJCheckBox(s,15,y,-1,16,f9,false,mTxDatePanel,this,mCheckBoxes);
		mLastseen = new rasTidpunkt(getText(17)+":",
				false,x+=mLostFup.getWidth()+5,y,mTxDatePanel,f9,null);
		// DCD controls start hidden; showTxData shows them for coordinators viewing a DCD donor.
		mDCDfTxt = gui.makeJLabel("Funktion bekr\u00e4ftas (DCD):",x+=mLastseen.getWidth()+10,y,-1,16,f9,true,mTxDatePanel,null);
		mDCDfTxt.setVisible(false);
		mDCDf = new JCheckBox[3];
		mDCDf[0] = gui.makeJCheckBox("2v",x+=mDCDfTxt.getWidth()+5,y,-1,16,f9,true,mTxDatePanel,this,null);
		mDCDf[1] = gui.makeJCheckBox("3m",x+=mDCDf[0].getWidth(),y,-1,16,f9,true,mTxDatePanel,this,null);
		mDCDf[2] = gui.makeJCheckBox("1y",x+=mDCDf[1].getWidth(),y,-1,16,f9,true,mTxDatePanel,this,null);
		for (int i=0;i<3;i++) mDCDf[i].setVisible(false);
		// The function time label is right-aligned so it ends at the transplantectomy picker's
		// right edge.
		int _x = (mTxectdate.getX()+mTxectdate.getWidth());
		mTxFtime = gui.makeJLabel(getText(19),_x-250,y,250,16,f9,false,mTxDatePanel,mLabels);
		mTxFtime.setHorizontalAlignment(SwingConstants.RIGHT);
		mTxDatePanel.setSize(_x+15,y+25);
		bord = BorderFactory.createTitledBorder(getText(50));
		bord.setTitleFont(f9);
		mDiagnPanel = gui.makeJPanel(15,mTxDatePanel.getY() + mTxDatePanel.getHeight(), 460, 80, bord, this, 'n');
		mDiagnPanel.setEnabled(false);
		s = getText(51);
		x = 15;
		y = 15;
		mDiagnTxt = gui.makeJLabel(s, 15, y, -1, 18, f9, false, mDiagnPanel, mLabels);
		mDiagnCode = gui.makeJComboBox(x+=mDiagnTxt.getWidth()+5, y, 200, 18, f9, false, false, mDiagnPanel, null,mComboBoxes);
		mDiagnCode.setMaximumRowCount(40);
		gui.addComboBoxItems(mDiagnCode,CodeSystemPanel.getTextList(CodeSystemPanel.DIAGNOSIS,1,false),true,true);
		x = 15;
		y += 22;
		mICDbut = gui.makeJButton("ICD-10", 15, y, 80, 16, f9, false, mDiagnPanel, this, mButtons);
		x += 85;
		mICD = gui.makeJLabel("", x, y - 1, 350, 18, f9, false, mDiagnPanel, mLabels);
		s=getText(116)+":";
		x = 15;
		y += 22;
		mTxDiaStart = new rasTidpunkt(s,false,15,y,mDiagnPanel,f9,null);
		mTxDiaTyp = gui.makeJComboBox(x+=mTxDiaStart.getWidth()+10,y,75,17,f9,false,false,mDiagnPanel,null,mComboBoxes);
		// The blank first item keeps each combo index equal to the stored dialysis code 0..4.
		mTxDiaTyp.addItem("");
		for (int i =0;i<4;i++) {
			mTxDiaTyp.addItem(getText(117+i));
		}
		gui.adjustJComboBoxWidth(mTxDiaTyp);
		mTxOnVL = new rasTidpunkt(getText(121)+":",
				false,x+=mTxDiaTyp.getWidth()+10,y,mDiagnPanel,f9,null);
		mDiagnPanel.setSize(mICD.getX()+mICD.getWidth()+15, y + 25);
		bord = BorderFactory.createTitledBorder(getText(140));
		bord.setTitleFont(f9);
		mTxFuncPanel = gui.makeJPanel(mDiagnPanel.getX()+ mDiagnPanel.getWidth(), mDiagnPanel.getY(), x+120, 120, bord, this, 'n');
		mTxFuncPanel.setEnabled(false);
		s=getText(141)+":";
		x = 15;
		y = 15;
		mOnsetTxt = gui.makeJLabel(s,15, y, -1,16,f9,false,mTxFuncPanel,mLabels);
		mOnsetDay = gui.makeJTextField(x+=mOnsetTxt.getWidth()+5, y+1, 30, 16, f9, false, mTxFuncPanel,this,mTextFields);
		mDelayedTxt = gui.makeJLabel(getText(142)+":", x+=mOnsetDay.getWidth()+5, y,-1,16, f9,false,mTxFuncPanel,null);
		mDelCause = gui.makeJComboBox(x+=mDelayedTxt.getWidth()+5, y, 150, 17, f9, false, false, mTxFuncPanel,null,null);
		gui.addComboBoxItems(mDelCause,CodeSystemPanel.getTextList(CodeSystemPanel.DELAYCAUSE,-1,true),true,true);
		s = getText(143);
		x = 15;
		y += 22;
		mNeverFunc = gui.makeJCheckBox(s,15,y,-1,16,f9,false,mTxFuncPanel,this,mCheckBoxes);
		mPtxDia = gui.makeJCheckBox(getText(144),x+=mNeverFunc.getWidth()+10,y,-1,16,f9,false,mTxFuncPanel,this,mCheckBoxes);
		mDialysNoTxt = gui.makeJLabel(getText(145),x+=mPtxDia.getWidth()+5,y,-1,16, f9,false,mTxFuncPanel,null);
		mDialysNo=gui.makeJTextField(x+=mDialysNoTxt.getWidth()+5,y,30,16, f9,false,mTxFuncPanel,this,mTextFields);
		mDia1v=gui.makeJCheckBox(getText(146),x+=mDialysNo.getWidth()+10,y,-1,16,f9,false,mTxFuncPanel,this,null);
		mTxFuncPanel.setSize(mDelCause.getX() + mDelCause.getWidth() + 15, y + 25);
		mIsSTEP = gui.makeJCheckBox(getText(66), x=mTxFuncPanel.getX()+mTxFuncPanel.getWidth()+5, y=mTxFuncPanel.getY()+5,-1,16,f9,false, this, this, mCheckBoxes);
		s = getText(150);
		y += 19;
		mOpData = gui.makeJButton(s,x,y,130,16,f9,false,this,this,null);
		s = getText(151);
		y += 17;
		mBasimmData =gui.makeJButton(s,x,y,130,16,f9,false,this,this,null);
		s = getText(152);
		y += 17;
		mTprondBut =gui.makeJButton(s,x,y,130,16,f9,false,this,this,null);
		y +=17;
		mDCDrapp = gui.makeJButton("DCD rapport",x,y,130,16,f9,true,this,this,null);
		mDCDrapp.setVisible(false);
		mFupGraf = new NjTxFupGraf(this,App.PANEL.NJTXRECIPIENT,15,mDiagnPanel.getY()+mDiagnPanel.getHeight()+4);
		add(mFupGraf);
		// Double-click opens the matching dialog on the child row mapped through arrayCompl or
		// arrayRej from the selected table row.
		mapt = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					if (e.getSource() == mTxComplications) {
						int tRow=arrayCompl.get(mTxComplications.getSelectedRow());
						mPar.mComplDialog.initW(tRow,null,mPar.mIdPanel.curIdStr);
					}
					if (e.getSource() == mTxRejections) {
						int tRow=arrayRej.get(mTxRejections.getSelectedRow());
						mPar.mRejDialog.initW(tRow,null,mPar.mIdPanel.curIdStr);
					}
				}
			}
		};
		x = mTxDatePanel.getX() + mTxDatePanel.getWidth() + 10;
		bord = BorderFactory.createTitledBorder(getText(64));
		bord.setTitleFont(f9);
		// The donor panel sits to the right of the date panel; its size is fixed below to match
		// the date panel's height.
		mDonPanel = gui.makeJPanel(x-10, mTxDatePanel.getY(), 460, 80, bord, this, 'n');
		mDonPanel.setEnabled(false);
		s = getText(60);
		x = 10;
		y = 15;
		mDonBut = gui.makeJButton(s, 10, 15, 100, 16, f9, false, mDonPanel, this, null);
		grpLdAd = new ButtonGroup();
		mLD = gui.makeJRadioButton(getText(61), x+=mDonBut.getWidth()+5, y, -1, 16, f9, false, grpLdAd, mDonPanel, this, null);
		mAD = gui.makeJRadioButton(getText(62), x+=mLD.getWidth(), y, -1, 16, f9, false, grpLdAd, mDonPanel, this, null);
		mDonAgeTxt= gui.makeJLabel(getText(63), x+=mAD.getWidth()+5, y, -1, 16, f9, false, mDonPanel,null);
		mDonAge=gui.makeJTextField(x+=mDonAgeTxt.getWidth() + 5, y, 30, 16, f9, false, mDonPanel, null, null);
		s = getText(65) + ":";
		x = 10;
		y += 20;
		mHLAMMTxt = gui.makeJLabel(s, x, y, -1, 16, f9, false, mDonPanel, mLabels);
		mAmmTxt=gui.makeJLabel("A:", x+=mHLAMMTxt.getWidth()+5, y, -1, 16, f9, false, mDonPanel, mLabels);
		mHLA_Amm=gui.makeJTextField(x+=mAmmTxt.getWidth() + 2, y, 16, 16, f9, false, mDonPanel, null, mTextFields);
		mHLA_Amm.setHorizontalAlignment(SwingConstants.CENTER);
		mBmmTxt=gui.makeJLabel("B:", x+=22, y, -1, 16, f9, false, mDonPanel, mLabels);
		mHLA_Bmm=gui.makeJTextField(x+=mBmmTxt.getWidth() + 2, y, 16, 16, f9, false, mDonPanel, null, mTextFields);
		mHLA_Bmm.setHorizontalAlignment(SwingConstants.CENTER);
		mDRmmTxt=gui.makeJLabel("DR:", x+=22, y, -1, 16, f9, false, mDonPanel, mLabels);
		mHLA_DRmm=gui.makeJTextField(x+=mDRmmTxt.getWidth() + 2, y, 16, 16, f9, false, mDonPanel, null, mTextFields);
		mHLA_DRmm.setHorizontalAlignment(SwingConstants.CENTER);
		mDQmmTxt=gui.makeJLabel("DQ:", x+=22, y, -1, 16, f9, false, mDonPanel, mLabels);
		mHLA_DQmm=gui.makeJTextField(x+=mDQmmTxt.getWidth() + 2, y, 16, 16, f9, false, mDonPanel, null, mTextFields);
		mHLA_DQmm.setHorizontalAlignment(SwingConstants.CENTER);
		mDonPanel.setSize(mDonAge.getX() + mDonAge.getWidth() + 10, mTxDatePanel.getHeight());
		// The rejection/complication tabs sit right of the follow-up graph and below the function
		// panel, so both must already be placed.
		mRejCompTab = rasDB.makeJTabbedPane(mFupGraf.getX() + mFupGraf.getWidth() + 10, mTxFuncPanel.getY() + mTxFuncPanel.getHeight(), 510, 180, f9, this);
		mRejCompTab.setEnabled(false);
		makeRejectionsTable();
		makeComplicationsTable();
		dimGUI(true);
		setVisible(true); 
		isInit = true;
	}
	/**
	 * Creates the read-only rejection table, hidden and disabled until showRejectionsList fills
	 * it. Each column's preferred width is its header text width plus 20, and the date column is
	 * capped at 80 pixels. The anonymous FontMetrics subclass exists only to measure the header
	 * strings.
	 */
	private void makeRejectionsTable() {
		Font f9 = App.mF9;
		panel_rejections = gui.makeJPanel(0, 0, mRejCompTab.getWidth(),mRejCompTab.getHeight(), null, null, 'n');
		Object[] colNames = {App.localize(R_string.R.DATE).toLowerCase(), TxRejectionDialog.getText(12).toLowerCase(),TxRejectionDialog.getText(3).toLowerCase(), TxRejectionDialog.getText(5).toLowerCase()};
		TableModel model = new DefaultTableModel(colNames, 0) {
			private static final long serialVersionUID = 4396281150012499361L;
			@Override public boolean isCellEditable(int row, int column) { return false; }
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
		FontMetrics mnetr = new FontMetrics(f9) {
			private static final long serialVersionUID = -6517481514333521470L;
		};
		for (int i=0; i<mTxRejections.getColumnModel().getColumnCount(); i++) {
			TableColumn column = mTxRejections.getColumnModel().getColumn(i);
			Rectangle2D bounds = mnetr.getStringBounds(((String) colNames[i]), null);
			int xlen = (int) bounds.getWidth();
			column.setPreferredWidth(xlen + 20);
			if (i == 0) {
				column.setMaxWidth(80);
			} else if (i==2) {
				column.setMaxWidth(1700);
			}
		}
		mTxRejections.addMouseListener(mapt);
		gui.makeJPanel(0, 0, panel_rejections.getWidth()-4, panel_rejections.getHeight()-22, null, panel_rejections,'B').add(new JScrollPane(mTxRejections));
		mRejCompTab.addTab(getText(100), null, panel_rejections, "");
	}
	/**
	 * Same construction as the rejection table, with three columns: date, complication/commentary
	 * and text.
	 */
	private void makeComplicationsTable() {
		Font f9 = App.mF9;
		panel_complications = gui.makeJPanel(0, 0, mRejCompTab.getWidth(),mRejCompTab.getHeight(), null, null, 'n');
		Object[] colNames = {App.localize(R_string.R.DATE).toLowerCase(), getText(102).toLowerCase(), "text"};
		TableModel model = new DefaultTableModel(colNames, 0) {
			private static final long serialVersionUID = -3693723404456068739L;
			@Override public boolean isCellEditable(int row, int column) { return false; }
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
		for (int i=0; i<mTxComplications.getColumnModel().getColumnCount(); i++) {
			TableColumn column = mTxComplications.getColumnModel().getColumn(i);
			Rectangle2D bounds = mnetr.getStringBounds(((String) colNames[i]), null);
			int xlen = (int) bounds.getWidth();
			column.setPreferredWidth(xlen + 20);
			if (i == 0) {
				column.setMaxWidth(80);
			} else if (i==2){
				column.setMaxWidth(1700);
			}
		}
		mTxComplications.addMouseListener(mapt);
		gui.makeJPanel(0, 0, panel_complications.getWidth()-4, panel_complications.getHeight()-22, null, panel_complications,'B').add(new JScrollPane(mTxComplications));
		mRejCompTab.addTab(getText(101), null, panel_complications, "");
	}
	/**
	 * Enables or disables the panel's controls and the parent's immunology widgets together. The
	 * HLA-A, B and DR fields become editable only when the panel is enabled and the user has the
	 * IMMUNOLOG role.
	 */
	@Override
	public void dimGUI(boolean dim) {
		super.dimGUI(!dim);
		mTxDatePanel.setEnabled(!dim);
		mRejCompTab.setEnabled(!dim);
		mTxdate.doDim(dim);
		mTxdate.doEnable(!dim);
		mLossdate.doDim(dim);
		mLossdate.doEnable(!dim);
		mDonBut.setEnabled(!dim);
		mDiagnPanel.setEnabled(!dim);
		mTxFuncPanel.setEnabled(!dim);
		mDonPanel.setEnabled(!dim);
		mLD.setEnabled(!dim);
		mAD.setEnabled(!dim);
		mDonAgeTxt.setEnabled(!dim);
		mDonAge.setEnabled(!dim);
		mHLAMMTxt.setEnabled(!dim);
		mAmmTxt.setEnabled(!dim);
		mHLA_Amm.setEditable(!dim && findRoles(Roles.ROLES.IMMUNOLOG));
		mBmmTxt.setEnabled(!dim);
		mHLA_Bmm.setEditable(!dim && findRoles(Roles.ROLES.IMMUNOLOG));
		mDRmmTxt.setEnabled(!dim);
		mHLA_DRmm.setEditable(!dim && findRoles(Roles.ROLES.IMMUNOLOG));
		mTxDiaStart.doDim(dim);
		mTxDiaStart.doEnable(!dim);
		mTxDiaTyp.setEnabled(!dim);
		mTxOnVL.doDim(dim);
		mTxOnVL.doEnable(!dim);
		mOpData.setEnabled(!dim);
		mBasimmData.setEnabled(!dim);
		mTprondBut.setEnabled(!dim);
		mPar.mImmunPanel.mXtestTxt.setEnabled(!dim);
		mPar.mImmunPanel.mXtest.setEnabled(!dim);
		mPar.mImmunPanel.mPRAtxt.setEnabled(!dim);
		mPar.mImmunPanel.mPRA.setEnabled(!dim);
		mPar.mImmunPanel.mHistPRA.setEnabled(!dim);
		mPar.mImmunPanel.mUpprMM.setEnabled(!dim);
		mPar.mImmunPanel.mMMspec.setEditable(!dim);
		mPar.mImmunPanel.mDSA.setEnabled(!dim);
		mPar.mImmunPanel.mMFI.setEditable(!dim);
		mPar.mImmunPanel.mText.setEditable(!dim);
		mPar.mImmunPanel.sc.setEnabled(!dim);
	}

	/**
	 * Besides the base clearing, empties both tables, removes the counts from the tab titles and
	 * resets the parent's immunology widgets.
	 */
	@Override
	public void clearGUI() {
		super.clearGUI();
		mTxdate.showData("");
		mLossdate.showData("");
		mTxectdate.showData("");
		grpLdAd.clearSelection();
		mDonAge.setText("");
		mTxDiaTyp.setSelectedIndex(0);
		((DefaultTableModel) mTxRejections.getModel()).setRowCount(0);
		((DefaultTableModel) mTxComplications.getModel()).setRowCount(0);
		mRejCompTab.setTitleAt(0, getText(100));
		mRejCompTab.setTitleAt(1, getText(101));
		mPar.mImmunPanel.mXtest.setSelectedIndex(0);
		mPar.mImmunPanel.mPRA.setSelectedIndex(0);
		mPar.mImmunPanel.mHistPRA.setSelected(false);
		mPar.mImmunPanel.mUpprMM.setSelected(false);
		mPar.mImmunPanel.mMMspec.setText("");
		mPar.mImmunPanel.mDSA.setSelected(false);
		mPar.mImmunPanel.mMFI.setText("");
		mPar.mImmunPanel.mText.setText("");
	}
	
	/**
	 * Without a valid loss date the cause is reset to the first entry, the transplantectomy date
	 * is cleared, and both are disabled.
	 */
	private void updateGraftLoss() {
		boolean b = db.dateToInt(mLossdate.makeTidpunktStr()) == date.RAS_NO_DATE;
		if (b) {
			mLossCause.setSelectedIndex(0);
			mTxectdate.showData("");
		}
		mTxLossCauseTxt.setEnabled(!b);
		mLossCause.setEnabled(!b);
		mTxectdate.doEnable(!b);
		mTxectdate.doDim(b);
	}

	/**
	 * Unchecking lost-to-follow-up clears and disables the last-seen date; checking it enables the
	 * picker.
	 */
	private void updateLostFup() {
		boolean b = mLostFup.isSelected();
		if (!b) mLastseen.showData("");
		mLastseen.doDim(!b);
		mLastseen.doEnable(b);
	}
	
	/**
	 * Keeps onset day, never-function and delay cause consistent. With never-function checked, the
	 * onset day is cleared and locked while the delay cause stays available. Otherwise the delay
	 * cause is enabled only for an onset day above 1: "3" enables it, while "1" or empty resets it
	 * to index 0 and leaves never-function unchecked. Non-numeric onset text makes Integer.valueOf
	 * throw.
	 */
	private void updateOnsetGUI() {
		if (mNeverFunc.isSelected()) {
			mOnsetTxt.setEnabled(false);
			mOnsetDay.setEditable(false);
			mOnsetDay.setText("");
			mDelayedTxt.setEnabled(true);
			mDelCause.setEnabled(true);
		} else {
			mOnsetTxt.setEnabled(true);
			mOnsetDay.setEditable(true);
			String ps = mOnsetDay.getText();
			mNeverFunc.setSelected(ps.length() == 0);
			boolean chck = ps.length() > 0 && Integer.valueOf(ps) > 1;
			mDelayedTxt.setEnabled(chck);
			mDelCause.setEnabled(chck);
			if ( !chck ) {
				mDelCause.setSelectedIndex(0);
				mNeverFunc.setSelected(false);
			}
		}
	}

	/**
	 * The dialysis count and first-week box are usable only while post-transplant dialysis is
	 * checked; unchecking clears the count.
	 */
	private void updatePtxDialys() {
		boolean b = mPtxDia.isSelected();
		mDialysNoTxt.setEnabled(b);
		mDialysNo.setEnabled(b);
		mDia1v.setEnabled(b);
		if (!b)
			mDialysNo.setText("");
		else
			mDialysNo.requestFocusInWindow();
	}


	/**
	 * Returns the Swedish label when App.langStr is "SWE" and the English one otherwise; an
	 * unknown id returns "". Ids 117 to 120 are the dialysis types addressed as 116 plus the code.
	 */
	public static String getText(int z) {
		String lang = App.langStr;
		switch (z) {
		case 1: if (lang.equals("SWE")) return "Njurrecipient";
				else return "Kidney recipient";
		case 10: if (lang.equals("SWE")) return "Tx-enhet";
			else return "Tx unit";
		case 11: if (lang.equals("SWE")) return "Lokalt nr";
				else return "Local nr";
		case 12: if (lang.equals("SWE")) return "Datum f\u00f6r";
			else return "Date for";
		case 13: if (lang.equals("SWE")) return "Transplantation";
				else return "Transplantation";
		case 14: if (lang.equals("SWE")) return "Graftf\u00f6rlust";
				else return "Graft loss";
		case 15: if (lang.equals("SWE")) return "Transplantektomi";
				else return "Transplantectomy";
		case 16: if (lang.equals("SWE")) return "F\u00f6rlorad f\u00f6r uppf\u00f6ljning";
			else return "Lost for follow-up";
		case 17: if (lang.equals("SWE")) return "-senast k\u00e4nd";
				else return "Last seen";
		case 18: if (lang.equals("SWE")) return "Orsak:";
				else return "Cause:";
		case 19: if (lang.equals("SWE")) return "Funktionstid i dagar: ";
				else return "Graft function time in days: ";
		case 20: if (lang.equals("SWE")) return "\u00d6verlevnad i dagar: ";
			else return "Survival time in days: ";
		case 21: if (lang.equals("SWE")) return "Lutning kreatininkurva: ";
			else return "Slope creatinine curve: ";
		case 50: if (lang.equals("SWE")) return "Grundsjukdom";
			else return "Diagnosis";
		case 51: if (lang.equals("SWE")) return "Diagnos:";
			else return "Diagnosis:";
		case 52: if (lang.equals("SWE")) return "Prim\u00e4r diagnos:";
			else return "Primary diagnosis:";
		case 60: if (lang.equals("SWE")) return "Donator";
			else return "Donor";
		case 61: if (lang.equals("SWE")) return "LD";
			else return "LD";
		case 62: if (lang.equals("SWE")) return "AD";
			else return "DD";
		case 63: if (lang.equals("SWE")) return "\u00c5lder:";
			 else return "Age:";
		case 64: if (lang.equals("SWE")) return "Donatorsdata";
			 else return "Donor data";
		case 65: if (lang.equals("SWE")) return "HLA mismatches";
		 else return "HLA mismatches";
		case 66: if (lang.equals("SWE")) return "STEP-programmet";
		 else return "STEP program";
		case 100: if (lang.equals("SWE")) return "Rejektioner";
		 else return "Rejections";
		case 101: if (lang.equals("SWE")) return "Komplikationer";
		 else return "Complications";
		case 102: if (lang.equals("SWE")) return "komplikation/kommentar";
		 else return "complication/commentary";
		case 110: if (lang.equals("SWE")) return "Skall anm\u00e4lningsdata h\u00e4mtas fr\u00e5n v\u00e4ntelistan?";
			else return "Shall data be fetched from waiting list?";
		case 115: if (lang.equals("SWE")) return "Dialysform";
			else return "Type of dialysis";
		case 116: if (lang.equals("SWE")) return "Dialysstart";
			else return "Start dialysis";
		case 117: if (lang.equals("SWE")) return "HD";
			else return "HD";
		case 118: if (lang.equals("SWE")) return "hem-HD";
			else return "HD at home";
		case 119: if (lang.equals("SWE")) return "PD";
			else return "PD";
		case 120: if (lang.equals("SWE")) return "predial";
			else return "pre dial";
		case 121: if (lang.equals("SWE")) return "Anm\u00e4ld VL";
			else return "On WL";
		case 128: if (lang.equals("SWE")) return "Antal rejektioner";
			else return "Number of rejections";
		case 129: if (lang.equals("SWE")) return "Antal komplikationer";
			else return "Number of complications";
		case 140: if (lang.equals("SWE")) return "Funktionsstart";
			else return "Start of function";
		case 141: if (lang.equals("SWE")) return "Dag";
			else return "Day";
		case 142: if (lang.equals("SWE")) return "Orsak till f\u00f6rsenad funktionsstart";
			else return "Cause of delayed function onset";
		case 143: if (lang.equals("SWE")) return "aldrig funktion";
			else return "never function";
		case 144: if (lang.equals("SWE")) return "dialys posttx";
			else return "post tx dialysis";
		case 145: if (lang.equals("SWE")) return "antal:";
			else return "no:";
		case 146: if (lang.equals("SWE")) return "1:a veckan";
			else return "dialysis 1st week";
		case 150: if (lang.equals("SWE")) return "Opdata";
			else return "Operation data";
		case 151: if (lang.equals("SWE")) return "Immunsuppression";
			else return "Immunosupression";
		case 152: if (lang.equals("SWE")) return "Tp-rond";
			else return "Tx meeting";
		case 160: if (lang.equals("SWE")) return "Immunologi";
			else return "Immunology";
		case 161: if (lang.equals("SWE")) return "Blodgruppsinkompatibel";
			else return "Blood group incompatible";
		case 162: if (lang.equals("SWE")) return "Senaste uppf\u00f6ljning";
			else return "Last follow-up";
		case 165: if (lang.equals("SWE")) return "Initial immunsuppression";
			else return "Initial immunosuppression";
		case 166: if (lang.equals("SWE")) return "Uppf\u00f6ljningskod";
			else return "Follow-up code";
		case 167: if (lang.equals("SWE")) return "Blockera kvalitetsregister";
			else return "Block quality register";
		case 168: if (lang.equals("SWE")) return "  (anm\u00e4ld till rond)";
			else return "  (notified to conference)";
		case 170: if (lang.equals("SWE")) return "Labdata";
			else return "Lab data";
		case 171: if (lang.equals("SWE")) return "Immunsuppression";
			else return "Immunosuppression";
		}
		return "";
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// The base handler runs first; then the event is dispatched by source.
		super.actionPerformed(e);
		if (e.getSource() == mLostFup) {
			updateLostFup();
		} else if (e.getSource() == mICDbut) {
			setPrimICD();
		} else if (e.getSource() == mDonBut) {
			showDonorData();
		} else if (e.getSource() == mNeverFunc) {
			updateOnsetGUI();
		} else if (e.getSource() == mPtxDia) {
			updatePtxDialys();
		} else if (e.getSource() == mOpData) {
			mPar.mOpDialog.initW(curIdStr);
		} else if (e.getSource() == mBasimmData) {
			mPar.mBasimmDialog.initW(curIdStr);
		}	else if (e.getSource() == mDCDrapp) {
			showDCDrapport();
		}	else if (e.getSource() == mTprondBut) {
			if (mTxRondW != null) {
				mTxRondW.setVisible(true);
			} else {
				// Created with the id and transplant number current at the first press; later
				// presses only make the same dialog visible again and pass no new id or number.
				mTxRondW = new NjTxTpRondDialog(this,App.PANEL.NJTXRECIPIENT,idStr,String.valueOf(curTxno));
			}
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e) {    
		if ( isInit && e.getStateChange() == ItemEvent.SELECTED ) return;
	}

	@Override
	public void keyTyped(KeyEvent arg0) {}

	@Override
	public void keyPressed(KeyEvent arg0) {}

	@Override
	public void keyReleased(KeyEvent e) {
		// Onset-day typing re-evaluates the delay cause state after each key release.
		if (e.getSource() == mOnsetDay) {
			updateOnsetGUI();
		}
	}
	
}
