/*
 * Displays and edits one lung transplant of a lung recipient inside its parent LuTxRecipPanel,
 * reading values from the parent's data descriptor row lung_tx[txno-1] and from the child tables
 * smart_rej and smart_comp. The constructor builds an absolutely positioned form with makeGUI and
 * then clears it. showTxData fills the controls for a transplant number and undims them, and the
 * update* helpers then enable or clear the fields that depend on other fields. updateTxData turns
 * the edited controls back into an SQL update fragment by comparing each control with the stored
 * value, while the static update_fTime and update_dTime recompute stored function and death times
 * directly in the database. Double-clicks on the rejection or complication tables open the
 * parent's dialogs for the matching child row.
 */
package ismart.lurecip;

import ismart.admin.CodeSystemPanel;
import ismart.app.App;
import ismart.app.StatFunc;
import ismart.coord.AdPanelBas;
import ismart.coord.DCDrapportDialog;
import ismart.nrecip.NjurTxPanel;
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
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasPanel;
import obdeRio.rasTidpunkt;

import obderio.R_string;
import obderio.Roles;
import obderio.UI.ICD10;
import obderio.date;
import obderio.db;
import obderio.gui;
import obderio.sql;

//==========================================================================================
// LungTxPanel shows a lung transplant for a lung recipient
// in LuTxRecipPanel
//==========================================================================================
public class LungTxPanel extends rasPanel implements KeyListener
{
    private static final long serialVersionUID = -2800378595234021480L;

    /**
     * Shared application object, used here for its tab pane when a donor tab is opened.
     */
    App                 mApp = App.mApp;
    /**
     * Owning recipient panel; its data descriptor, id panel and rejection/complication dialogs are
     * all reached through this reference.
     */
    LuTxRecipPanel 		mPar;                 // Parent
    /**
     * isInit becomes true only at the end of makeGUI; updfTime is set by updateTxData when txDate
     * or lossDate changed, and it gates the instance update_fTime.
     */
    boolean        		isInit = false,
 	       		   		doShow = false,
 	       		   		updfTime;
 	/**
 	 * curIdStr is copied from the parent's id panel in the constructor and on each showTxData;
 	 * curDonId is the donor id of the shown transplant and is later passed to the DCD report.
 	 */
 	public String       curIdStr,
 	                    curDonId;
 	/**
 	 * One-based transplant number: descriptor rows are read at curTxno-1, and 0 means no
 	 * transplant is shown.
 	 */
 	public int          curTxno = 0;
 	/**
 	 * True when the linked donor's DCD answer starts with 'J'; reset and recomputed in every
 	 * showTxData.
 	 */
 	boolean      		isDCD = false;
 	/**
 	 * Map each visible table row to its child-row index in smart_comp and smart_rej, so table row
 	 * 0 may be child row 5; rebuilt on each list refresh and read by the double-click handler.
 	 */
 	public ArrayList<Integer>
    					arrayCompl,
    					arrayRej;
    
    JTabbedPane   		mRejCompTab;
    JPanel        		mTxDatePanel,
    					mTxFuncPanel,
                        panel_rejections,
                        panel_complications,
                        mDiagnPanel,
                        mOpPanel,
                        m2vPanel,
                        mDonPanel;	   		 
    JTable        		mTxRejections,
                  		mTxComplications;
    JLabel        		mTxunitTxt,
    				  	mTxLossCauseTxt,
	                  	mTxFtime,
	                  	mDiagnTxt,
	                  	mICD,
	                  	mIsTxt,
	                  	mIsHTxt, 
    					mIsMTxt,
    					mMaskTxt,
    					mPGDTxt,
    					mRespTxt,
    					mReD,
    					mReH,
    					mReM,
    					mDonAgeTxt,
    					mHLAMMTxt,
    					mAmmTxt,
    					mBmmTxt,
    					mDRmmTxt,
    					mDQmmTxt,
    					mDCDfTxt,
    					mEVLPTxt,
    					mEVLPhTxt,
    					mEVLPmTxt;
    JComboBox<String>	mTxenh,
    				  	mLossCause,
    				  	mDiagnCode;
    JCheckBox     		mLostFup;
    JCheckBox     		mDubbelLung;
	/**
	 * Three confirmation checkboxes labelled 2v, 3m and 1y, stored together as one three-letter
	 * dcdF string in that order.
	 */
	JCheckBox     		mDCDf[];
    JTextField    		mIsH, 
    					mIsM,
    					mRespD,
    					mRespH,
    					mRespM,
    					mDonAge,
    					mHLA_Amm,
    					mHLA_Bmm,
    					mHLA_DRmm,
    					mHLA_DQmm,
    					mEVLPh,
    					mEVLPm;
   	ButtonGroup   		grpMask,
   						grpPGD;
   	JRadioButton  		mMaskJA,
   					  	mMaskNEJ,
   					  	mPGDJA,
					  	mPGDNEJ;
   	JButton       		mDiagnIcd,
   				  		mICDbut,
   				  		mDonBut,
   				  		mDCDrapp;
   	rasTidpunkt   		mTxdate,
   				  		mLossdate,
   				  		mLastseen,
   				  		mReperf,
   				  		mReperf2,
   				  		mExtub;
   	/**
   	 * Double-click listener shared by both tables; it is created in makeGUI before the tables are
   	 * built, because each table registers it.
   	 */
   	MouseAdapter  		mapt;

	//==============================================================
	// Constructor
	//==============================================================
	public LungTxPanel(LuTxRecipPanel parPanel)
	{
		panelType = "LungTxPanel";
		mPar = parPanel;
		// The parent's id panel must already exist here, because its id string is read before this
		// panel builds its own GUI.
		curIdStr = mPar.mIdPanel.curIdStr;
		
	    // the GUI
	    makeGUI();
	    // reset clears and shows the form, so it must run after makeGUI has created every control
	    // it touches.
	    reset();
	} // constructor

	//==============================================================
	// reset
	//==============================================================
	public void reset()
	{
	    clearGUI();
	    setVisible(true);
	    
	} // reset
	
	// no action needed
	public void closeW() { }
	public void enterW() { }
	public void leaveW() { }
	
	//===================================================
	// findData
	//===================================================
	public String findData(String col, int row)
	{
	   // Reads column col of child row row among the parent's lung_tx rows; callers pass txno-1,
	   // so transplant 1 is row 0.
	   return mPar.mDataDesc.findChildData(col,"lung_tx",row);
	}
	
	//===================================================
	// same when no children (singleton)
	//===================================================
	public String findData(String col)
	{
	   // Reads a top-level recipient column such as birthdate or id from the same descriptor.
	   return mPar.mDataDesc.findData(col);
	}
	
	//---------------------------------------------------
	@Override
	public rasDataDescriptor getDataDesc() {
		return mPar.mDataDesc;
	}

	//==============================================================
	// tidpChanged
	//==============================================================
	@Override
	public void tidpChanged(rasTidpunkt tp)
	{
		// Only the loss-date and first-reperfusion pickers trigger work here: a new loss date
		// re-enables or clears the cause, and a new reperfusion time recomputes the displayed
		// ischemia time. Other pickers that register this panel as parent fall through with no
		// effect.
		if (tp==mLossdate)
		     updateGraftLoss();
	    else if (tp == mReperf)
	         updateCIT();
	} // tidpChanged
	
	//==============================================================
    // showTxData 
	//==============================================================
    public void showTxData(int txno)
	{
        // The number is stored first because the list builders, the DCD query and the
        // role-dependent visibility below all read curTxno.
        curTxno = txno;
        curIdStr = mPar.mIdPanel.curIdStr;
        // Transplant 0 means there is nothing to show, so the form is cleared and dimmed and no
        // descriptor row is read.
        if (curTxno == 0)
        {
           clearGUI();
           dimGUI(true);
           return;
        }
	    // The stored unit code is turned into its text, and that text into its index in the combo
	    // box.
	    mTxenh.setSelectedIndex(rasDB.findJComboBoxIndex(mTxenh,
	    		CodeSystemPanel.getTextFromCode(findData("tpOrt",txno-1),CodeSystemPanel.TXUNITS,-1)));
	    
	    mTxdate.showData(findData("txDate",txno-1));
	    mLossdate.showData(findData("lossDate",txno-1));
	    
        // An empty loss cause goes to the combo box unchanged; only non-empty codes are translated
        // to text.
        String ps = findData("lossCause",txno-1);
        if (ps.length() > 0)
      	    ps = CodeSystemPanel.getTextFromCode(ps,CodeSystemPanel.LOSSCAUSE,2);
        mLossCause.setSelectedItem(ps);
        
        ps = findData("lost",txno-1);
	    // Flags count as set only when stored as "J"; any other value, including empty, leaves the
	    // box unchecked.
	    mLostFup.setSelected(ps.length() > 0  &&
    			         ps.equals("J"));
	    
	    mLastseen.showData(findData("lastSeen",txno-1));
	    
	    // function time in days
	    mTxFtime.setText(getText(19)+findData("fTime",txno-1));
	    
	    // diagnosis
	    ps = CodeSystemPanel.getTextFromCode(
	    		findData("diagnCode",txno-1),CodeSystemPanel.DIAGNOSIS,2);
	    mDiagnCode.setSelectedItem(ps);
	    
	    // ICD-10
	    ps = findData("diagnICD",txno-1);
	    // Stored ICD text passes through restoreMacString before display; updateTxData stores it
	    // back through adjustMacString.
	    ps = db.restoreMacString(ps);
	    mICD.setText(ps);
	    // The button tooltip mirrors the ICD text so the full text can be read by hovering.
	    mICDbut.setToolTipText(ps);
	    
	    // double lung operation
	    ps = findData("dLung",txno-1);
	    mDubbelLung.setSelected(ps.length() > 0  &&
	    		                ps.equals("J"));
	    
	    // ischemia time
        ps = findData("istid_lung",txno-1);
        if (ps.length() > 0)
        {
 	       // Stored minutes are split into hours and minutes: 135 gives hours 2 and minutes 15,
 	       // while 45 leaves hours blank and shows minutes 45.
 	       int istid = Integer.parseInt(ps);
           mIsH.setText(istid >= 60 ? String.valueOf(istid/60) : "");
           mIsM.setText(String.valueOf(istid % 60));
        }
        else { mIsH.setText(""); mIsM.setText(""); }
        
        // time for reperfusion
        mReperf.showData(findData("reperf",txno-1));
        mReperf2.showData(findData("reperf2",txno-1));
        
        // tid EVLP (ex vivo lung perfusion)
        ps = findData("EVLPtid",txno-1);
        if (ps.length() > 0)
        {
 	       // EVLP minutes are split the same way as the ischemia time, so 150 gives 2 and 30.
 	       int istid = Integer.parseInt(ps);
           mEVLPh.setText(istid >= 60 ? String.valueOf(istid/60) : "");
           mEVLPm.setText(String.valueOf(istid % 60));
        }
        else { mEVLPh.setText(""); mEVLPm.setText(""); }
        
        // machine perfusion ex vivo EVLP
        ps = findData("maskinPerf",txno-1);
        // The group is cleared first, so an empty or unknown value shows neither yes nor no.
        grpMask.clearSelection();
        if (ps.length() > 0 && ps.charAt(0)=='J')
        	mMaskJA.setSelected(true);
        if (ps.length() > 0 && ps.charAt(0)=='N')
           	mMaskNEJ.setSelected(true);
        
        // never functioned
        ps = findData("neverFunc",txno-1);
        // Same three-state handling as machine perfusion: 'J' selects yes, 'N' selects no,
        // anything else leaves both unselected.
        grpPGD.clearSelection();
        if (ps.length() > 0 && ps.charAt(0)=='J')
        	mPGDJA.setSelected(true);
        if (ps.length() > 0 && ps.charAt(0)=='N')
           	mPGDNEJ.setSelected(true);
        
        // is the donor DCD
        isDCD = false;
        // DCD state is re-read from the donor table for each shown transplant, so a transplant
        // with no linked donor is never treated as DCD.
        curDonId = findData("donId",curTxno-1);
        if (curDonId.length() > 0)
        {
        	// Only the first character of the answer is examined, and DCD is the first selected
        	// column; an error or an empty answer keeps isDCD false.
        	ps = App.sendDatabase(
        		  "select DCD, id from PU.dbo.ddonor_bas where id="+curDonId);
        	if (!db.ERROR(ps,false,"") &&
        			!db.EMPTY(ps))
        	{
        	   isDCD = ps.charAt(0)=='J';
        	}
        }
        
        //--- DCD confirmed 2v 3m 1y ---
        ps = findData("dcdF",curTxno-1);
        // Each character of dcdF sets one checkbox in order, so "JNJ" checks 2v and 1y; a shorter
        // string leaves the remaining boxes unchecked.
        for (int i=0;i<3;i++)
           mDCDf[i].setSelected(
        		   ps.length() > i && ps.charAt(i)=='J');
        // The DCD report button and the confirmation boxes are visible only for users with the
        // KOORD role, and only when the donor is DCD.
        boolean b = Roles.findRoles(Roles.ROLES.KOORD) &&
        		    isDCD;
        mDCDrapp.setVisible(b);
        mDCDfTxt.setVisible(b);
        for (int i=0;i<3;i++)
           mDCDf[i].setVisible(b);
        
        // time extubation
        mExtub.showData(findData("tidpExtub",txno-1));
        
        // respirator time
        ps = findData("tidResp",txno-1);
        if (ps.length() > 0)
        {
           // Ventilation minutes are split into days, hours and minutes. For example, 1530 gives 1
           // day (1440), and the 90 left give 1 hour and 30 minutes; zero days or hours show
           // blank.
           int d,
               z = Integer.parseInt(ps);
            d = z/1440;
           mRespD.setText(d > 0 ? String.valueOf(d) : "");
           z -= d*1440;
           d = z/60;
           mRespH.setText(d > 0 ? String.valueOf(d) : "");
           mRespM.setText(String.valueOf(z % 60));
        }
        else { mRespD.setText(""); mRespH.setText(""); mRespM.setText(""); }
        
        // donator age
        mDonAge.setText(findData("donAge",txno-1));
        
        // HLA mismatches
        mHLA_Amm.setText(findData("mHLA_A",txno-1));
        mHLA_Bmm.setText(findData("mHLA_B",txno-1));
        mHLA_DRmm.setText(findData("mHLA_DR",txno-1));
        mHLA_DQmm.setText(findData("mHLA_DQ",txno-1));
        
        // rejections
        showRejectionsList();
        // complications
        showComplicationsList();
        // Controls are enabled only after all data is loaded. The update* calls that follow then
        // re-disable the fields that depend on loaded values, so they must stay after
        // dimGUI(false).
        dimGUI(false);
        
        // fix some items
        updateGraftLoss();
        updateLostFup();
        // updateDLung clears the second reperfusion picker when double lung is unchecked, and
        // updateEVLP clears the EVLP fields unless machine perfusion is yes.
        updateDLung();
        updateEVLP();
    } // showTxData
	
    //==============================================================
	// showRejectionsList 
	//==============================================================
	public void showRejectionsList()
	{
		((DefaultTableModel) mTxRejections.getModel()).setRowCount(0);
		// A fresh list replaces the old row mapping, so indexes from a previously shown transplant
		// are never reused.
		arrayRej = new ArrayList<Integer>();
		
		// One array is reused for every row; addRow copies its elements into the model, so the
		// next pass can overwrite it.
		Object[] datarad = new Object[4];
	
		String organ,txno;
		int tot = getDataDesc().countChildRows("smart_rej");
	    for (int i=0;i<tot;i++)
	    {
	    	// skip rows of other organs
	    	organ = getDataDesc().findChildData("organ","smart_rej",i);
	        // Rows with an empty organ, or an organ starting with "U", belong to this panel; all
	        // others are skipped.
	        if (organ.length() > 0 &&
	        	!organ.startsWith("U")) continue;
	    	
	        txno = getDataDesc().findChildData("txno","smart_rej",i);
	    	// Rows with no transplant number, or with a different number, are skipped, so only
	    	// events of the shown transplant appear.
	    	if (txno.length() == 0 ||
	    			Integer.parseInt(txno) != curTxno) continue;
	    		
	    	// The child-row index is recorded before the row is added, which keeps arrayRej
	    	// aligned with the table's row order.
	    	arrayRej.add(i);
	    	datarad[0] = db.formatDate(getDataDesc().findChildData("date","smart_rej",i),1);
	    	// Diagnosis, grade and Banff codes are displayed as their menu texts from
	    	// TxRejectionDialog.
	    	datarad[1] = TxRejectionDialog.getTextFromCode(getDataDesc().findChildData("diagn","smart_rej",i),
	        		TxRejectionDialog.REJMENU.KLINDIAGNOS);
	    	datarad[2] = TxRejectionDialog.getTextFromCode(getDataDesc().findChildData("grade","smart_rej",i),
	        		TxRejectionDialog.REJMENU.GRADE);
	    	datarad[3] = TxRejectionDialog.getTextFromCode(getDataDesc().findChildData("banff","smart_rej",i),
	        		TxRejectionDialog.REJMENU.BANFF);
	        
	        ((DefaultTableModel) mTxRejections.getModel()).addRow(datarad);
	    }
	    
	    // set col width
	    gui.adjustJTableColumnWidth(mTxRejections, 2, true);
	    gui.adjustJTableColumnWidth(mTxRejections, 2, true);
	    // makeRejectionsTable hid the header and disabled the table; both are enabled only once a
	    // list has been filled.
	    mTxRejections.getTableHeader().setVisible(true);
	    mTxRejections.setEnabled(true);
	    // Tab 0's title carries the count, for example "Rejections n=3"; the index depends on
	    // rejections being added to the tab pane before complications.
	    mRejCompTab.setTitleAt(0,getText(100)+" n="+arrayRej.size());
	} // showRejectionsList
		
	//==============================================================
	// showComplicationsList 
	//==============================================================
	public void showComplicationsList()
	{
		((DefaultTableModel) mTxComplications.getModel()).setRowCount(0);
		arrayCompl = new ArrayList<Integer>();
		
		Object[] datarad = new Object[3];
	
		int tot = getDataDesc().countChildRows("smart_comp");
	    for (int i=0;i<tot;i++)
	    {
	    	// skip rows of other organs
	    	String organ = getDataDesc().findChildData("organ","smart_comp",i);
	        // Same organ and transplant-number filtering as the rejection list.
	        if (organ.length() > 0 &&
	        	!organ.startsWith("U")) continue;
	    	
	        String txno = getDataDesc().findChildData("txno","smart_comp",i);
	    	if (txno.length() == 0 ||
	    		Integer.parseInt(txno) != curTxno) continue;
	    		
	    	// arrayCompl stays in table-row order, the same way as arrayRej.
	    	arrayCompl.add(i);
	    	datarad[0] = db.formatDate(getDataDesc().findChildData("date","smart_comp",i),1);
	    	
	    	String kat = getDataDesc().findChildData("kat","smart_comp",i);
	    	// The category is one-based in the data and is passed as a zero-based index; when no
	    	// code system matches (-1), the type text stays empty.
	    	int    z = TxComplicationDialog.convertKatToCodesystemId(Integer.parseInt(kat)-1);
	    	String typ = z != -1 ? TxComplicationDialog.findTyp(getDataDesc().findChildData("typ","smart_comp",i),z,App.PANEL.LUTXRECIPIENT,true) : "";
	    	// Some categories change the displayed type. Categories 2 and 4 get a label prefix,
	    	// category 5 shows a label followed by the "anv" column, and categories 10 and 11 show
	    	// only a fixed label instead of the type.
	    	if (rasDB.str_equals(kat,"2"))
	    	    typ = TxComplicationDialog.getText(3)+": "+typ;
	    	else if (rasDB.str_equals(kat,"4"))
	    		typ = TxComplicationDialog.getText(5)+": "+typ;
	    	else if (rasDB.str_equals(kat,"5"))
	    		typ = TxComplicationDialog.getText(8)+" sign: "+getDataDesc().findChildData("anv","smart_comp",i);
	    	else if (rasDB.str_equals(kat,"10"))
	    		typ = TxComplicationDialog.getText(6);
	    	else if (rasDB.str_equals(kat,"11"))
	    		typ = TxComplicationDialog.getText(7);
	    	datarad[1] = typ;
	    	
	    	// Free text passes through restoreMacString, like the ICD text in showTxData.
	    	datarad[2] = db.restoreMacString(getDataDesc().findChildData("txt","smart_comp",i));
	        
	        ((DefaultTableModel) mTxComplications.getModel()).addRow(datarad);
	    }
	    
	    // set col width
	    gui.adjustJTableColumnWidth(mTxComplications, 2, true);
	    mTxComplications.getTableHeader().setVisible(true);
	    mTxComplications.setEnabled(true);
	    // Tab 1's title shows the complication count in the same way as the rejection tab.
	    mRejCompTab.setTitleAt(1,getText(101)+" n="+arrayCompl.size());
	} // showComplicationsList
	
	//================================================
	// showDonorData
	//================================================
	public void showDonorData()
	{
		// recId is the lung_tx row id; it appears in the new tab title and keys the donor-age and
		// HLA updates.
		String recId = findData("id",curTxno-1);
		
		String donId = findData("donId",curTxno-1);
		// With no linked donor, a linking dialog opens instead of the donor view.
		if (donId.length()==0)
		{
		   new TxDonKopplingDialog(this,"CD");
		}
		else // donor already linked
		{
		   boolean getRecData = false;
		   // A new donor panel is created on the application tab pane and is taken to be the last
		   // tab, which is then titled and selected.
		   AdPanelBas pan = new AdPanelBas(mApp.mAppTab);
		   pan.idSet(donId,false);
		   int tabIdx = mApp.mAppTab.getTabCount()-1;
		   mApp.mAppTab.setTitleAt(tabIdx,"Donator till id "+recId);
		   mApp.mAppTab.setSelectedIndex(tabIdx);
		   // A changed donor age is written to the database; the descriptor is then reloaded and
		   // the transplant redrawn so the new age appears.
		   if (checkDonAge("ddonor_bas",recId,donId)) getRecData = true;
		   // HLA mismatches are saved each time a linked donor is opened, whether or not the age
		   // changed.
		   nHLA.saveHLAmismatch(recId,donId,"lung_tx");
		   if (getRecData)
		   {
			   mPar.mDataDesc.getData();
			   showTxData(curTxno);
		   }
		}
	} // showDonorData
	
	//================================================
	// checkDonAge
	//================================================
	private boolean checkDonAge(String tbl, String recId, String donId)
	{		
		// Returns true only when the donor table's age differed from the stored one and the update
		// succeeded. A failed query, an empty answer or an equal age all return false, so the
		// caller skips the reload.
		String curAge = findData("donAge",curTxno-1);
		String s = "select age from PU.dbo."+tbl+" where id="+donId;
		s = App.sendDatabase(s);
		if (db.ERROR(s,false,s) || db.EMPTY(s)) return false;
		String ageStr = s.trim();
		// The answer is trimmed before comparison, so trailing whitespace in it does not force an
		// update.
		if (curAge.equals(ageStr)) return false;
		
		// update needed
		s = "update "+App.getDB()+".dbo.lung_tx set donAge=";
		// Both id and donId restrict the update to the row linking this recipient to this donor.
		s += ageStr+" where id="+recId+" and donId="+donId;
		s = App.sendDatabase(s);
		if (db.ERROR(s,true,s)) return false;
		return true;
	} // checkDonAge
	
	//==============================================================
	// update_fTime
	//==============================================================
	public void update_fTime(int txno)
	{
	    // Does nothing unless updateTxData flagged a changed transplant or loss date, and ignores
	    // negative transplant numbers.
	    if (!updfTime || txno < 0) return;
	    
	    // The recipient id from the descriptor and the given number select the lung_tx row for the
	    // static recalculation.
	    update_fTime(getDataDesc().findData("id"),String.valueOf(txno));
	    
	} // update_fTime
	
	//==============================================================
	// update_fTime
	//==============================================================
	public static void update_fTime(String idStr, String txnoStr)
	{
		// Recomputes fTime and lastFU for one transplant from its dates, the recipient's death
		// date and the latest follow-up date, and writes them only when either value changed.
		String _db = App.getDB();
		
	    //*** function time = (lossDate or last follow-up) - txDate, replace in fTime
	    String s = "select b.fTime,b.txDate,b.lossDate,b.lastSeen,b.lastFU,a.ddate ";
	    s += "from "+_db+".dbo.lung_tx b inner join ";
	    s += _db+".dbo.smart_id a on a.id=b.id where a.id="+idStr;
	    s += " and b.txno="+txnoStr;
	    s = App.sendDatabase(s);
	    if (db.ERROR(s,true,s)) return;
	    if (db.EMPTY(s)) s = "";
	    
	    db DB = new db(s);
	    s = DB.getField(0,0);
	    // Fields 1, 2, 4 and 5 are the transplant, loss, stored last follow-up and death dates,
	    // converted for arithmetic.
	    int fT = s.length()==0 ? 0 : Integer.parseInt(s),
	        txD = db.dateToInt(DB.getField(0,1)),
	        loD = db.dateToInt(DB.getField(0,2)),
	        fuD = db.dateToInt(DB.getField(0,4)),
	        deD = db.dateToInt(DB.getField(0,5));
	   
	    // check transplantectomy and death
	    int _d = loD;
	    // The cutoff for follow-up dates is the loss date, or the death date when there is no loss
	    // date but a death date is set.
	    if (_d < 0 && deD > 0)
	       	_d = deD;
	    
	    // get LFU
	    s = "SQLLIST"+(char) 1;
	    s += "select max(date) from "+_db+".dbo.smart_fu_is ";
	    s += "where id="+idStr+" and txno="+txnoStr;
	    // With a cutoff, follow-up visits after graft loss or death are ignored when taking the
	    // latest date.
	    if (_d > 0)
	    	s += " and date<='"+db.intToDate(_d)+"'";
	    s += (char) 2;
	    s = App.sendDatabase(s);
	    int isD = db.dateToInt(db.extractSqlAnswer(s,0).trim());
	    
	    // A death later than the stored last follow-up replaces a missing loss date, so function
	    // time then ends at death.
	    if (loD==date.RAS_NO_DATE && deD > fuD) loD = deD;
	    // Function time is loss minus transplant when a loss date exists, otherwise latest
	    // follow-up minus transplant. For example, converted values 100 and 460 give 360, and a
	    // negative result is stored as 0.
	    int nfT = loD > 0 ? loD-txD : isD-txD;
	    if (nfT < 0) nfT = 0;
	    // A latest follow-up before the transplant, or after the loss, falls back to the stored
	    // lastFU.
	    if (isD < txD || (loD > 0 && isD > loD))
	    	isD = fuD;
	    // No write happens when both computed values already equal the stored ones.
	    if (fT == nfT && fuD == isD) return;
	    
	    // make the update
	    String nTime = String.valueOf(nfT);
	    // lastFU is written as a quoted date, or as SQL null when no positive follow-up date
	    // remains.
	    String nLFU = isD > 0 ?
	    	"'"+db.intToDate(isD)+"'" : "null";
	    s = "update "+_db+".dbo.lung_tx set fTime="+nTime;
	    s += ",lastFU="+nLFU+" where id="+idStr+" and txno="+txnoStr;
	    s = App.sendDatabase(s);
	    
	    if (db.ERROR(s,true,s)) return;
	    
	} // update_fTime
	
	//==============================================================
	// update_dTime
	//==============================================================
	public static void update_dTime(String idStr)
	{
		// Recomputes fTime and dTime for every lung transplant of one recipient and sends all
		// needed updates as a single SQLLIST batch.
		String _db = App.getDB();
		
	    //*** recalculate function time (fTime) and time to death or last follow-up (dTime)
	    String s = "select b.fTime,b.dTime,b.txDate,b.lossDate,b.lastFU,a.ddate,b.txno ";
	    s += "from "+_db+".dbo.lung_tx b inner join ";
	    s += _db+".dbo.smart_id a on a.id=b.id where a.id="+idStr;
	    s = App.sendDatabase(s);
	    if (db.ERROR(s,true,s)) return;
	    if (db.EMPTY(s)) s = "";
	    
	    db DB = new db(s);
	    // The batch starts as the bare SQLLIST prefix, and each changed row appends its statement
	    // between char 1 and char 2.
	    s = "SQLLIST";
	    int i,
	        z,
	        noUpd = 0,
	        nfT,ndT,
	        fT,dT,txD,loD,fuD,deD;
	    String nfTime,ndTime;

	    for (i=0;i<DB.countRows();i++)
	    {
	       String ps = DB.getField(i,0);
	       fT = ps.length() > 0 ? Integer.parseInt(ps) : 0;
	       ps = DB.getField(i,1);
	       dT = ps.length() > 0 ? Integer.parseInt(ps) : 0;
		   txD = db.dateToInt(DB.getField(i,2));
		   loD = db.dateToInt(DB.getField(i,3));
		   fuD = db.dateToInt(DB.getField(i,4));
		   deD = db.dateToInt(DB.getField(i,5));
		   // With a loss date, function time runs from transplant to loss. Without one, it runs to
		   // the later of last follow-up and death, or is 0 when neither exists. For example,
		   // follow-up 200 and death 250 after transplant give nfT 250.
		   if (loD != date.RAS_NO_DATE)
			   nfT = loD-txD;
		   else
		   {
			   nfT = fuD != date.RAS_NO_DATE ? fuD-txD : 0;
			   if (deD != date.RAS_NO_DATE)
			   {
				   z = deD-txD;
				   if (z > nfT) nfT = z;
			   }
		   }
		   // dTime runs from transplant to death, or to last follow-up when the recipient has no
		   // death date.
		   if (deD != date.RAS_NO_DATE)
		      ndT = deD-txD;
		   else ndT = fuD-txD;
	       // Only rows whose stored values differ get an update statement; noUpd counts them so
	       // their answers can be checked afterwards.
	       if ((fT != nfT) || (dT != ndT))  // update of data necessary
	       {
		       // make the update
	    	   nfTime = nfT > 0 ? String.valueOf(nfT) : "0";
	    	   ndTime = ndT > 0 ? String.valueOf(ndT) : "0";
		       s += (char) 1+"update "+App.getDB()+".dbo.lung_tx set fTime="+nfTime;
		       s += ",dTime="+ndTime+" where id="+idStr+" and txno=";
      	       // The row's own txno from column 6 selects which transplant row is updated.
      	       s += DB.getField(i,6)+(char) 2;
	           noUpd++;
	       }
	    }
		
	    // One round trip carries all statements; each of the noUpd answers is then extracted in
	    // statement order and passed to the error check.
	    s = App.sendDatabase(s);
	    for (i=0;i<noUpd;i++)
	    {
	    	String ps = db.extractSqlAnswer(s,i);
	    	db.ERROR(ps,true,ps);
	    }
	    
	} // update_dTime
	
	//==============================================================
	// updateTxData
	//==============================================================
	public String updateTxData()
	{
		// Builds the update fragment for the shown transplant. Each sql.updSQLstr_* call receives
		// the fragment so far, the column, the stored value and the control's value, and returns
		// the fragment. The txDate and lossDate steps compare the returned fragment with the
		// previous one to detect that their column was added.
		String s= "",ps;
	    
	    //*** define transplantation unit
	    s = sql.updSQLstr_int(s,"tpOrt",
	            findData("tpOrt",curTxno-1),CodeSystemPanel.getCodeFromText((String)mTxenh.getSelectedItem(),CodeSystemPanel.TXUNITS,-1));

	    //*** Read date and define graft function time
	    ps = sql.updSQLstr_date(s,"txDate",	
	            findData("txDate",curTxno-1),mTxdate.getDate().trim());
	    // A changed transplant date marks the stored function time as stale, so update_fTime will
	    // recompute it.
	    if (!ps.equals(s))
	    {
		   updfTime = true;
	    }
	    // ps is emptied because it is reused below for the loss date.
	    s = ps; ps = "";
	    //*** age at transplantation
	    s = sql.updSQLstr_int(s,"age",
	    		findData("age",curTxno-1),NjurTxPanel.getAge(mTxdate.getDate(),findData("birthdate")));
	    
	    //*** Define graft loss
	    ps = mLossdate.getDate();
	    // An invalid loss date counts as none, so graftLoss becomes empty and lossDate is compared
	    // against the empty string.
	    if (!date.testDate(ps)) ps = "";
	    s = sql.updSQLstr_str(s,"graftLoss",
	    		findData("graftLoss",curTxno-1),ps.length() > 0 ? "J" : "");
	    
	    //** Date and cause of graft loss and define graft function time
	    ps = sql.updSQLstr_date(s,"lossDate",
	                    findData("lossDate",curTxno-1),ps);
	    // A changed loss date also marks the function time for recomputation.
	    if (!ps.equals(s))
	    	updfTime = true;
        s = ps; ps = "";  
        s = sql.updSQLstr_int(s,"lossCause",
                findData("lossCause",curTxno-1),
                CodeSystemPanel.getCodeFromText((String) mLossCause.getSelectedItem(),CodeSystemPanel.LOSSCAUSE,2));
    
        //** Diagnosis and ICD
	    s = sql.updSQLstr_str(s,"diagnCode",
	    		findData("diagnCode",curTxno-1),CodeSystemPanel.getCodeFromText((String) mDiagnCode.getSelectedItem(),CodeSystemPanel.DIAGNOSIS,2));
	    // ICD text is converted with adjustMacString before it is compared and stored, mirroring
	    // the restoreMacString used when it is shown.
	    s = sql.updSQLstr_str(s,"diagnICD",findData("diagnICD",curTxno-1),db.adjustMacString(mICD.getText()));
	    
	    //** Reperfusion time
	    s = mReperf.testTidpunktUpdate(s,findData("reperf",curTxno-1),"reperf");
	    s = mReperf2.testTidpunktUpdate(s,findData("reperf2",curTxno-1),"reperf2");
	    
	    //** double lung operation
	    ps = mDubbelLung.isSelected() ? "J" : "";
	    s = sql.updSQLstr_str(s,"dLung",findData("dLung",curTxno-1),ps);
	    
	    //** EVLP-tid
	    int calcCIT = -1;
	    // The calculated CIT needs a linked donor and stays -1 without one. That forces the choice
	    // dialog whenever an ischemia time was typed.
	    String donId = findData("donId",curTxno-1);
	    if (donId.length() > 0)
	       calcCIT = StatFunc.calc_CIT(mReperf.makeTidpunktStr(),donId);
	    int EVLPmin = 0;
	    // Non-digits are stripped from both EVLP fields before hours and minutes are combined, so
	    // 2 h and 30 min give 150; both fields empty give 0, which is stored as an empty value.
	    ps = rasDB.removeNonNumbers(mEVLPh.getText());
	    String minStr = rasDB.removeNonNumbers(mEVLPm.getText());
	    if (ps.length() > 0  ||
	    	minStr.length() > 0)
        {
            if (ps.length() > 0)
               EVLPmin += (Integer.parseInt(ps) * 60);
            if (minStr.length() > 0)
               EVLPmin += Integer.parseInt(minStr);
        }
        s = sql.updSQLstr_int(s,"EVLPtid",
        		findData("EVLPtid",curTxno-1),
        		EVLPmin == 0 ? "" : String.valueOf(EVLPmin));
        
        //** Ischemia time
        if (calcCIT >= EVLPmin) 
           calcCIT -= EVLPmin;
	    // EVLP minutes are subtracted from both the calculated and the typed time when the value
	    // is at least that large, so both are compared on the same basis; a -1 is never reduced.
	    int inputCIT = -1;
        ps = rasDB.removeNonNumbers(mIsH.getText());
        minStr = rasDB.removeNonNumbers(mIsM.getText());
        // The typed time starts at 0 only when at least one field has digits; with both fields
        // empty it stays -1, meaning not entered.
        if (ps.length() > 0  ||
        	minStr.length() > 0)
        {
            inputCIT = 0;
            if (ps.length() > 0)
               inputCIT += Integer.parseInt(ps) * 60;
            if (minStr.length() > 0)
               inputCIT += Integer.parseInt(minStr);
        }
        if (inputCIT >= EVLPmin) 
        	inputCIT -= EVLPmin;
        
        // When the two values differ, the user chooses: the first button stores the calculated
        // value, the second stores the typed one, and cancelling or closing the dialog leaves
        // istid_lung untouched. For example, calculated 300 and typed 4 h 50 min (290) raise the
        // dialog.
        if (inputCIT != calcCIT)
        {
           String calcLabel = "er\u00e4knad CIT",
        		  inputLabel = "Inmatade data";
           Object[] options = {"B"+calcLabel,inputLabel,"Avbryt"};
           String message = "Automatiskt b"+calcLabel+" = "+String.valueOf(calcCIT)+" min, "+inputLabel+" = "+String.valueOf(inputCIT)+" min";
           int n = JOptionPane.showOptionDialog(this,message,
    	    		getText(38),JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE,null,options, options[0]);
           if (n == 0)
          	  inputCIT = calcCIT;
           if (n == 0 ||
          	   n == 1)
           {
              s = sql.updSQLstr_int(s,"istid_lung",findData("istid_lung",curTxno-1),
                                    inputCIT == -1 ? "null" : String.valueOf(inputCIT));
           }
        }
        else // same time
        {
              // Equal values are stored directly; when both are -1, the column is set to null.
              s = sql.updSQLstr_int(s,"istid_lung",findData("istid_lung",curTxno-1),
                                    inputCIT == -1 ? "null" : String.valueOf(inputCIT));
        }

        //** machine perfusion ex vivo
        ps = "";
        // The radio state maps to 'J' for yes, 'N' for no, and empty when neither is selected.
        if (mMaskJA.isSelected())
        	ps = "J";
        else if (mMaskNEJ.isSelected())
        	ps = "N";
        s = sql.updSQLstr_str(s,"maskinPerf",findData("maskinPerf",curTxno-1),ps);

        //** never functioned
        ps = "";
        if (mPGDJA.isSelected())
        	ps = "J";
        else if (mPGDNEJ.isSelected())
        	ps = "N";
        s = sql.updSQLstr_str(s,"neverFunc",findData("neverFunc",curTxno-1),ps);
        
        //** time for extubation
        s = mExtub.testTidpunktUpdate(s,findData("tidpExtub",curTxno-1),"tidpExtub");
        
        //** respirator time int minutes
        int z = rasTidpunkt.calcDiffInMin(mExtub.makeTidpunktStr(),
        		                          mReperf.makeTidpunktStr());
        // Ventilation time is the minute difference between extubation and first reperfusion; a
        // negative result is stored as an empty value.
        s = sql.updSQLstr_int(s,"tidResp",findData("tidResp",curTxno-1),
        		z >= 0 ? String.valueOf(z) : "");
       
        //*** donator DCDs
        StringBuffer buf = new StringBuffer();
        // Each checkbox adds 'J' or 'N' in 2v, 3m, 1y order. All unchecked ("NNN") is stored as
        // empty, which showTxData reads back as three unchecked boxes.
        for (int i=0;i<3;i++)
        	buf.append(mDCDf[i].isSelected() ? 'J' : 'N');
        ps = buf.toString();
        if (ps.equals("NNN"))
        	ps = "";
        s = sql.updSQLstr_str(s,"dcdF",findData("dcdF",curTxno-1),ps);
        
        //*** HLA-mismatcher
        if (findRoles(Roles.ROLES.IMMUNOLOG))
        {
	        // HLA mismatch counts are written only for users with the IMMUNOLOG role, the role
	        // dimGUI also checks before making these fields editable.
	        s = sql.updSQLstr_int(s,"mHLA_A",findData("mHLA_A",curTxno-1),
	        		                      db.removeNonNumbers(mHLA_Amm.getText()));
	        s = sql.updSQLstr_int(s,"mHLA_B",findData("mHLA_B",curTxno-1),
	        		                      db.removeNonNumbers(mHLA_Bmm.getText()));
	        s = sql.updSQLstr_int(s,"mHLA_DR",findData("mHLA_DR",curTxno-1),
	        		                      db.removeNonNumbers(mHLA_DRmm.getText()));
	        s = sql.updSQLstr_int(s,"mHLA_DQ",findData("mHLA_DQ",curTxno-1),
	        		                      db.removeNonNumbers(mHLA_DQmm.getText()));
        }

        // The fragment is returned for the caller to send.
        return s;
	} // updateTxData
	
    //==============================================================
    //setPrimICD
    //==============================================================
    private void setPrimICD()
    {
    	// The chooser opens with the stored ICD text. An empty answer or CLOSE leaves the label
    	// unchanged; otherwise the label and tooltip take the chosen text, which updateTxData
    	// saves later.
    	String s = findData("diagnICD",curTxno-1);
    	ICD10 dg = new ICD10(s,this,true,App.mApp);
    	s = dg.getData();
    	if (s.length() == 0 ||
    			s.equals("CLOSE"))return;
    	mICD.setText(s);
    	mICDbut.setToolTipText(s);
    } // setPrimICD
    
 	//==============================================================
	// makeGUI
	//==============================================================
	@Override
	public void makeGUI()
	{
		// The panel uses no layout manager, so every control sits at absolute coordinates, and
		// most positions are derived from the widths of controls created earlier.
		setSize(650,520);
		setLocation(0,0);
		setLayout(null);
		
        String s;
        int    x,y;
        Font   f9 = App.mF9;
        
        s = getText(10)+":";
        x = 15; y = 8;
        mTxunitTxt = gui.makeJLabel(s,x,y,-1,16,f9,false,this,mLabels);
        // The combo box starts to the right of the label's measured width, plus a 5-pixel gap.
        mTxenh = gui.makeJComboBox(x+mTxunitTxt.getWidth()+5,y,
                          5,16,f9,false,false,this,null,mComboBoxes);
        gui.addComboBoxItems(mTxenh,CodeSystemPanel.getTextList(CodeSystemPanel.TXUNITS,-1,false),true,true);
        
        // date for
        TitledBorder bord = BorderFactory.createTitledBorder(getText(12));
        bord.setTitleFont(f9);
        y += 22;
        // Panels start with a placeholder size of 460 by 80 and are resized once their contents
        // are placed.
        mTxDatePanel = gui.makeJPanel(15,y,460,80,bord,this,'n');
        mTxDatePanel.setEnabled(false);
        
        String s1 = getText(13)+":";
        // Coordinates inside a titled panel are relative to that panel, so x and y restart.
        x = 15; y = 12;
        mTxdate = new rasTidpunkt(s1,false,x,y,mTxDatePanel,f9,null);
        
        mLossdate = new rasTidpunkt(getText(14)+":",false,
        		x += mTxdate.getWidth()+5,y,mTxDatePanel,f9,null);
        mLossdate.setParent(this); // to tidpChanged
       
        // x advances by each control's width, so the loss-cause label and combo follow on the same
        // row.
        mTxLossCauseTxt = gui.makeJLabel(getText(18),x += mLossdate.getWidth()+5,y,-1,16,f9,false,mTxDatePanel,null);
        mLossCause = gui.makeJComboBox(x += mTxLossCauseTxt.getWidth()+5,y+1,-1,16,f9,false,false,
        		mTxDatePanel,null,null);
        mLossCause.setMaximumRowCount(45);
        gui.addComboBoxItems(mLossCause,CodeSystemPanel.getTextList(CodeSystemPanel.LOSSCAUSE,2,false),true,true);
        
        // lost for follow-up
        s = getText(16);
        x = 15; y += 22;
        mLostFup = gui.makeJCheckBox(s,x,y,-1,16,f9,false,mTxDatePanel,this,mCheckBoxes);
        mLastseen = new rasTidpunkt(getText(17)+":",false,
        		       x+mLostFup.getWidth()+5,y,mTxDatePanel,f9,null);
        
        // function time
        int _x = mLossCause.getX()+mLossCause.getWidth();
        // The function-time label is 250 wide and right-aligned, so its text ends at the right
        // edge of the loss-cause combo.
        mTxFtime = gui.makeJLabel(getText(19),_x-250,y,250,16,f9,false,mTxDatePanel,mLabels);
        mTxFtime.setHorizontalAlignment(SwingConstants.RIGHT);
        
        //--- DCD confirmed 2v 3m 1y ---
        x = 15; y += 22;
        mDCDfTxt = gui.makeJLabel("Funktion bekr\u00e4ftas (DCD):",x,y,-1,16,f9,true,mTxDatePanel,null);
        mDCDfTxt.setVisible(false);
        // The three DCD boxes sit side by side after the label and stay hidden until showTxData
        // finds both a DCD donor and the KOORD role.
        mDCDf = new JCheckBox[3];
        mDCDf[0] = gui.makeJCheckBox("2v",x+ mDCDfTxt.getWidth()+5,y,-1,16,f9,true,mTxDatePanel,this,null);
        mDCDf[1] = gui.makeJCheckBox("3m",x+mDCDfTxt.getWidth()+5+mDCDf[0].getWidth(),y,-1,16,f9,true,mTxDatePanel,this,null);
        mDCDf[2] = gui.makeJCheckBox("1y",x+mDCDfTxt.getWidth()+5+mDCDf[0].getWidth()+mDCDf[1].getWidth(),y,-1,16,f9,true,mTxDatePanel,this,null);
        for (int i=0;i<3;i++)
           mDCDf[i].setVisible(false);

        // size for mTxDatePanel
        mTxDatePanel.setSize(mLossCause.getX()+mLossCause.getWidth()+15,
			     y+25);
        
        //==========================================================
        mapt = new MouseAdapter()
        {
	  	     @Override
	  	     public void mouseClicked(MouseEvent e)
	  	     {
	  	       // Only double-clicks act. The selected table row is mapped through arrayCompl or
	  	       // arrayRej to the descriptor child row, and the parent's dialog opens it together
	  	       // with the current recipient id.
	  	       if (e.getClickCount()==2)
	  	       {
	  	          int tRow;
	    		  
	  	    	  if (e.getSource() == mTxComplications)
	  	    	  {
	  	    	    // Row i of the table maps to arrayCompl.get(i), because both were filled in
	  	    	    // the same order.
	  	    	    tRow = arrayCompl.get(mTxComplications.getSelectedRow());
	  	    	    mPar.mComplDialog.initW(tRow,null,mPar.mIdPanel.curIdStr);
	  	    	  }
	  	    	  else if (e.getSource() == mTxRejections)
	  	    	  {
	  	    	    tRow = arrayRej.get(mTxRejections.getSelectedRow());
 	    	        mPar.mRejDialog.initW(tRow,null,mPar.mIdPanel.curIdStr);
	  	    	  }
	  	       }
	  	     }
		 };
		
        /*************************************************************************************************************/
        // Diagnosis data fields
		bord = BorderFactory.createTitledBorder(getText(50));
        bord.setTitleFont(f9);
        // The diagnosis panel is stacked directly below the date panel using that panel's final
        // height, so the date panel must be sized first.
        mDiagnPanel= gui.makeJPanel(15,mTxDatePanel.getY()+mTxDatePanel.getHeight(),460,80,bord,this,'n');
        mDiagnPanel.setEnabled(false);
       
        String xx = getText(51);
        x = 15; y = 15;
        mDiagnTxt = gui.makeJLabel(xx,x,y,-1,18,f9,false,mDiagnPanel,mLabels);
        mDiagnCode = gui.makeJComboBox(x+mDiagnTxt.getWidth()+5,y,200,18,f9,false,false,
        		mDiagnPanel,null,mComboBoxes);
        mDiagnCode.setMaximumRowCount(40);
        gui.addComboBoxItems(mDiagnCode,CodeSystemPanel.getTextList(CodeSystemPanel.DIAGNOSIS,2,false),true,true);
        
        x = 15; y += 22;
        mICDbut = gui.makeJButton("ICD-10",x,y,80,16,f9,false,mDiagnPanel,this,mButtons);
        x += 80+5;
        // The ICD label is fixed at 350 pixels, and the panel width is derived from its right
        // edge.
        mICD = gui.makeJLabel("",x,y-1,350,18,f9,false,mDiagnPanel,mLabels);
        
        // eval panel size
        mDiagnPanel.setSize(mICD.getX()+mICD.getWidth()+15,
		     y+25);
        
        /*************************************************************************************************************/
        // operation
        bord = BorderFactory.createTitledBorder(getText(30));
        bord.setTitleFont(f9);
        x = 15;
		     
        // y takes the diagnosis panel's bottom, so the operation panel follows directly below it.
        mOpPanel= gui.makeJPanel(15,y = mDiagnPanel.getY()+mDiagnPanel.getHeight(),460,80,bord,this,'n');
        mOpPanel.setEnabled(false);
        
        s = getText(41);
        x = 15; y = 15;
        mDubbelLung = gui.makeJCheckBox(s,x,y,-1,16,f9,false,mOpPanel,this,mCheckBoxes);
        
        // ischemic time
        s = getText(31)+":";
        x = 15; y += 22;
        mIsTxt = gui.makeJLabel(s,x,y,-1,18,f9,false,mOpPanel,mLabels);
        mIsH = gui.makeJTextField(x+mIsTxt.getWidth()+5,y,25,18,f9,false,mOpPanel,null,mTextFields);
        s = getText(32);
        // x advances past the 25-wide field plus 1 pixel before each unit label.
        x += mIsTxt.getWidth()+5+26;
        mIsHTxt = gui.makeJLabel(s,x,y,-1,18,f9,false,mOpPanel,mLabels);
        mIsM = gui.makeJTextField(x+mIsHTxt.getWidth()+5,y,25,18,f9,false,mOpPanel,null,mTextFields);
        s = getText(33);
        x += mIsHTxt.getWidth()+5+26;
        mIsMTxt = gui.makeJLabel(s,x,y,-1,18,f9,false,mOpPanel,mLabels);
        
        // time reperfusion
        s = getText(34)+" 1:";
        // The first reperfusion picker continues the ischemia-time row, 10 pixels after the
        // minutes label.
        mReperf = new rasTidpunkt(s,true,x += mIsMTxt.getWidth()+10,y,mOpPanel,f9,mTidpunkter);
        mReperf.setParent(this);  // CIT calculation in tidpChanged
        
        s = getText(34)+" 2:";
        y += 22;
        // The second reperfusion picker sits directly below the first; updateDLung enables it only
        // for double-lung operations.
        mReperf2 = new rasTidpunkt(s,true,x,y,mOpPanel,f9,mTidpunkter);
        mReperf2.setParent(this);
        s = getText(35);
        x = 15; y += 22;
        
        // Machine perfusion ex vivo (EVLP)
        mMaskTxt = gui.makeJLabel(s,x,y,-1,18,f9,false,mOpPanel,mLabels);
        grpMask = new ButtonGroup();
        s = getText(36); // yes
        mMaskJA = gui.makeJRadioButton(s,x += mMaskTxt.getWidth()+5,y,-1,16,f9,false,
        		              grpMask,mOpPanel,this,null);
        // Selecting yes or no for machine perfusion immediately enables or clears the EVLP time
        // fields.
        mMaskJA.addActionListener(e -> updateEVLP());
        s = getText(37); 
        mMaskNEJ = gui.makeJRadioButton(s,x += mMaskJA.getWidth(),
        		y,-1,16,f9,false,grpMask,mOpPanel,this,null);
        mMaskNEJ.addActionListener(e -> updateEVLP());
        mEVLPTxt = gui.makeJLabel(getText(40)+":",
        		  x += mMaskNEJ.getWidth()+10,
        		  y,-1,18,f9,false,mOpPanel,mLabels);
        mEVLPh = gui.makeJTextField(x += mEVLPTxt.getWidth()+5,
        		y,25,18,f9,false,mOpPanel,null,mTextFields);
        // Typing in either EVLP field triggers keyReleased, which refreshes the displayed ischemia
        // time.
        mEVLPh.addKeyListener(this);
        s = getText(32);
        x += 26;
        mEVLPhTxt = gui.makeJLabel(s,x,y,-1,18,f9,false,mOpPanel,mLabels);
        mEVLPm = gui.makeJTextField(x += mEVLPhTxt.getWidth()+5,y,25,18,f9,false,mOpPanel,null,mTextFields);
        mEVLPm.addKeyListener(this);
        s = getText(33);
        x += 26;
        mEVLPmTxt = gui.makeJLabel(s,x,y,-1,18,f9,false,mOpPanel,mLabels);
        
        mOpPanel.setSize(mEVLPmTxt.getX()+mEVLPmTxt.getWidth()+15,
	                     y+30);
       
        /*************************************************************************************************************/
        // post op frame
        y = (mTxDatePanel.getY() + mTxDatePanel.getHeight()+8);
        
        bord = BorderFactory.createTitledBorder(getText(60));
        bord.setTitleFont(f9);
        // The post-operative panel is stacked under the operation panel.
        m2vPanel = gui.makeJPanel(15,(y = mOpPanel.getY() + mOpPanel.getHeight()),460,80,bord,this,'n');
        m2vPanel.setEnabled(false);
       
        x = 15; y = 15;
        
        // PGD
        mPGDTxt = gui.makeJLabel(getText(62),15,15,-1,18,f9,false,
        		             m2vPanel,mLabels);
        grpPGD = new ButtonGroup();
        xx = getText(36);
        // The PGD radios reuse the machine-perfusion label and yes-button widths, so they line up
        // with the machine-perfusion radios.
        mPGDJA = gui.makeJRadioButton(xx,x+mMaskTxt.getWidth()+5,y,-1,16,f9,false,
		              grpPGD,m2vPanel,this,null);
        xx = getText(37); 
        mPGDNEJ = gui.makeJRadioButton(xx,x+mMaskTxt.getWidth()+5+mMaskJA.getWidth(),
		              y,-1,16,f9,false,grpPGD,m2vPanel,this,null);
        
        // time extubation
        xx = getText(61);
        x = 15; y += 22;
        mExtub = new rasTidpunkt(xx,true,x,y,m2vPanel,f9,mTidpunkter);
        mExtub.setParent(this);
       
        // respirator time
        xx = getText(63);
        y++;
        mRespTxt = gui.makeJLabel(xx,x+mExtub.getWidth()+5,y,-1,16,f9,false,m2vPanel,mLabels);
        // Each field and unit label on the ventilation row is placed at the summed widths of
        // everything before it, with small fixed gaps.
        mRespD = gui.makeJTextField(x+mExtub.getWidth()+mRespTxt.getWidth()+10,y,25,16,f9,false,m2vPanel,null,null);
        mReD = gui.makeJLabel("dgr",x+mExtub.getWidth()+mRespTxt.getWidth()+mRespD.getWidth()+12,y,-1,16,f9,false,m2vPanel,mLabels);
        mRespH = gui.makeJTextField(x+mExtub.getWidth()+mRespTxt.getWidth()+mRespD.getWidth()+mReD.getWidth()+17,y,25,16,f9,false,m2vPanel,null,null);
        mReH = gui.makeJLabel("tim",x+mExtub.getWidth()+mRespTxt.getWidth()+mRespD.getWidth()+mReD.getWidth()+mRespH.getWidth()+19,y,-1,16,f9,false,m2vPanel,mLabels);
        mRespM = gui.makeJTextField(x+mExtub.getWidth()+mRespTxt.getWidth()+mRespD.getWidth()+mReD.getWidth()+mRespH.getWidth()+mReH.getWidth()+24,y,25,16,f9,false,m2vPanel,null,null);
        mReM = gui.makeJLabel("min",x+mExtub.getWidth()+mRespTxt.getWidth()+mRespD.getWidth()+mReD.getWidth()+mRespH.getWidth()+mReH.getWidth()+mRespM.getWidth()+26,y,-1,16,f9,false,m2vPanel,mLabels);
        
        m2vPanel.setSize(mReM.getX()+mReM.getWidth()+15,
	                     y+30);       
        /*************************************************************************************************************/
        
        // tabbed pane for rejections and complications
        x = m2vPanel.getX()+m2vPanel.getWidth()+10;
        y = mDiagnPanel.getY()+5;
        // The rejection/complication tabs sit to the right of the post-operative panel, starting
        // at the diagnosis panel's height.
        mRejCompTab =
           rasDB.makeJTabbedPane(x,y,510,180,f9,this);
        mRejCompTab.setEnabled(false);
        // Order matters here: rejections become tab 0 and complications tab 1, and the list
        // builders and clearGUI address the tabs by these indexes. Both tables also need mapt,
        // which is created above.
        makeRejectionsTable();     
        makeComplicationsTable();
        
        /*************************************************************************************************************/
        // donor x,y = mTxDatePanel + size
        x = mTxDatePanel.getX()+mTxDatePanel.getWidth()+10;
        bord = BorderFactory.createTitledBorder(getText(72));
        bord.setTitleFont(f9);
        // The donor panel sits to the right of the date panel at the same y, and later takes the
        // date panel's height.
        mDonPanel = gui.makeJPanel(x,mTxDatePanel.getY(),460,80,bord,this,'n');
        mDonPanel.setEnabled(false);
       
        xx = getText(70);
        x = 10; y = 15;
        mDonBut = gui.makeJButton(xx,x,y,100,16,f9,false,
        		mDonPanel,this,null);
        xx = getText(71);
        mDonAgeTxt = gui.makeJLabel(xx,x+mDonBut.getWidth()+15,y,-1,16,f9,false,mDonPanel,null);
        mDonAge = gui.makeJTextField(x+mDonBut.getWidth()+mDonAgeTxt.getWidth()+20,y,30,16,f9,false,
        		mDonPanel,null,null);
        
        xx = getText(73)+":";
        x = 10; y += 20;
        mHLAMMTxt = gui.makeJLabel(xx,x,y,-1,16,f9,false,mDonPanel,mLabels);
        mAmmTxt = gui.makeJLabel("A:",x+=mHLAMMTxt.getWidth()+5,y,-1,16,f9,false,mDonPanel,mLabels);
        // Each mismatch field is 16 wide, and x advances 22 past it before the next label.
        mHLA_Amm = gui.makeJTextField(x+=mAmmTxt.getWidth()+2,y,16,16,f9,false,mDonPanel,null,mTextFields);
        mHLA_Amm.setHorizontalAlignment(SwingConstants.CENTER);
        mBmmTxt = gui.makeJLabel("B:",x+=22,y,-1,16,f9,false,mDonPanel,mLabels);
        mHLA_Bmm = gui.makeJTextField(x+=mBmmTxt.getWidth()+2,y,16,16,f9,false,mDonPanel,null,mTextFields);
        mHLA_Bmm.setHorizontalAlignment(SwingConstants.CENTER);
        mDRmmTxt = gui.makeJLabel("DR:",x+=22,y,-1,16,f9,false,mDonPanel,mLabels);
        mHLA_DRmm = gui.makeJTextField(x+=mDRmmTxt.getWidth()+2,y,16,16,f9,false,mDonPanel,null,mTextFields);
        mHLA_DRmm.setHorizontalAlignment(SwingConstants.CENTER);
        mDQmmTxt = gui.makeJLabel("DQ:",x+=22,y,-1,16,f9,false,mDonPanel,mLabels);
        mHLA_DQmm = gui.makeJTextField(x+=mDQmmTxt.getWidth()+2,y,16,16,f9,false,mDonPanel,null,mTextFields);
        mHLA_DQmm.setHorizontalAlignment(SwingConstants.CENTER);
  
        mDonPanel.setSize(mHLA_DQmm.getX()+mHLA_DQmm.getWidth()+10,
        		          mTxDatePanel.getHeight());
        
        // DCD rapport button
        mDCDrapp = gui.makeJButton("DCD rapport",
        		mDonPanel.getX()+mDonPanel.getWidth(),
        		mDonPanel.getY()+5,130,16,f9,true,this,this,null);
        // The DCD report button is placed on this panel just right of the donor panel and stays
        // hidden until showTxData decides to show it.
        mDCDrapp.setVisible(false);
        
        x = mTxDatePanel.getX()+mTxDatePanel.getWidth() + 10;
        y = mRejCompTab.getY()-20;
        
        setVisible(true);
        
        setVisible(true);
        // isInit is set last, after every control exists.
        isInit = true;
	} // makeGUI
	
    //==============================================================
    // makeRejectionsTable
    //==============================================================
	private void makeRejectionsTable()
    {
      Font f9 = App.mF9;
    	
      // make rejections list
      panel_rejections = gui.makeJPanel(0,0,mRejCompTab.getWidth(),mRejCompTab.getHeight(),null,null,'n');

      // The column titles also drive the widths below: each column's preferred width is its title
      // width plus 20.
      Object[] colNames =
      	     {App.localize(R_string.R.DATE).toLowerCase(),
    		  TxRejectionDialog.getText(12).toLowerCase(),
    		  TxRejectionDialog.getText(3).toLowerCase(),
    		  TxRejectionDialog.getText(12).toLowerCase()};
          
  	  TableModel model =
  	     new DefaultTableModel(colNames,0) 
      {
  	 	private static final long serialVersionUID = 4396281150012499361L;

	  	@Override
  	 	public boolean isCellEditable(int row, int column)
          {
            // Cells are read-only; changes go through the rejection dialog opened by a
            // double-click.
            return false;
          }
      };
     
  	  mTxRejections = new JTable(model);
  	  mTxRejections.setFont(f9);
  	  mTxRejections.setDragEnabled(false);
  	  mTxRejections.getTableHeader().setFont(f9);
  	  mTxRejections.getTableHeader().setReorderingAllowed(false);
  	  // Selection mode 0 is single selection, so the double-click handler sees at most one
  	  // selected row.
  	  mTxRejections.getSelectionModel().setSelectionMode(0);
  	  // Auto-resize is off, so columns keep the widths set below.
  	  mTxRejections.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
      mTxRejections.setEnabled(false);
      // The header stays hidden and the table disabled until showRejectionsList fills it.
      mTxRejections.getTableHeader().setVisible(false);
         
      // An anonymous subclass is needed because FontMetrics is abstract; it measures the titles in
      // the f9 font.
      FontMetrics mnetr = new FontMetrics(f9) {
  		private static final long serialVersionUID = -6517481514333521470L;};
  	  for (int i = 0; i < mTxRejections.getColumnModel().getColumnCount(); i++)
      {
         TableColumn column = mTxRejections.getColumnModel().getColumn(i);
         Rectangle2D bounds = mnetr.getStringBounds((String) colNames[i], null);
         int xlen = (int)bounds.getWidth();
         column.setPreferredWidth(xlen+20); //  adjust string len
         // The date column is capped at 80 pixels and the third column at 1700.
         if (i == 0) column.setMaxWidth(80);
         if (i == 2) column.setMaxWidth(1700);
      }
  	  mTxRejections.addMouseListener(mapt);
      // The scroll pane goes into an inner panel 4 pixels narrower and 22 pixels shorter than the
      // tab page.
      gui.makeJPanel(0,0,panel_rejections.getWidth()-4,
		     panel_rejections.getHeight()-22,
		     null,panel_rejections,'B').add(new JScrollPane(mTxRejections));

      mRejCompTab.addTab(getText(100),null,panel_rejections,"");
  } // makeRejectionsTable
	
    //==============================================================
    // makeComplicationsTable
    //==============================================================
	private void makeComplicationsTable()
	{
      Font f9 = App.mF9;
      
      // make complications list
      panel_complications = gui.makeJPanel(0,0,mRejCompTab.getWidth(),mRejCompTab.getHeight(),null,null,'n');

      // Built the same way as the rejection table, but with three columns: date, complication text
      // and free text.
      Object[] colNames =
   	     {App.localize(R_string.R.DATE).toLowerCase(),
  		  getText(102).toLowerCase(),
  		  "text"};
         
	  TableModel model =
	     new DefaultTableModel(colNames,0) 
  {
	 	private static final long serialVersionUID = -3693723404456068739L;

	@Override
	 	public boolean isCellEditable(int row, int column)
        {
          return false;
        }
    };
   
	  mTxComplications = new JTable(model);
	  mTxComplications.setFont(f9);
	  mTxComplications.setDragEnabled(false);
	  mTxComplications.getTableHeader().setFont(f9);
	  mTxComplications.getTableHeader().setReorderingAllowed(false);
	  mTxComplications.getSelectionModel().setSelectionMode(0);
	  mTxComplications.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    mTxComplications.setEnabled(false);
    mTxComplications.getTableHeader().setVisible(false);
       
    FontMetrics mnetr = new FontMetrics(f9) {
 		private static final long serialVersionUID = -6517481514333521470L;};
	  for (int i = 0; i < mTxComplications.getColumnModel().getColumnCount(); i++)
    {
       TableColumn column = mTxComplications.getColumnModel().getColumn(i);
       Rectangle2D bounds = mnetr.getStringBounds((String) colNames[i], null);
       int xlen = (int)bounds.getWidth();
       column.setPreferredWidth(xlen+20); //  adjust string len
       if (i == 0) column.setMaxWidth(80);
       if (i == 2) column.setMaxWidth(1700);
    }
	  // The shared double-click listener tells the two tables apart by the event source.
	  mTxComplications.addMouseListener(mapt);
    gui.makeJPanel(0,0,panel_complications.getWidth()-4,
		     panel_complications.getHeight()-22,
		     null,panel_complications,'B').add(new JScrollPane(mTxComplications));

    mRejCompTab.addTab(getText(101),null,panel_complications,"");
} // makeComplicationsTable

	
	//***********************************************
	// dimGUI
	//***********************************************
	@Override
	public void dimGUI(boolean dim)
	{
		// dim true disables and dims the controls; the base class receives the inverted flag.
		super.dimGUI(!dim);
		mRejCompTab.setEnabled(!dim);
		mTxDatePanel.setEnabled(!dim);
		// Each time picker gets both a dim call and an enable call, with opposite flags.
		mTxdate.doDim(dim);
		mTxdate.doEnable(!dim);
		mLossdate.doDim(dim);
		mLossdate.doEnable(!dim);
		mOpPanel.setEnabled(!dim);
		mReperf.doDim(dim);
		mReperf.doEnable(!dim);
		mReperf2.doDim(dim);
		mReperf2.doEnable(!dim);
		mMaskTxt.setEnabled(!dim);
		mMaskJA.setEnabled(!dim);
		mMaskNEJ.setEnabled(!dim);
		mDiagnPanel.setEnabled(!dim);
		m2vPanel.setEnabled(!dim);
		mPGDJA.setEnabled(!dim);
		mPGDNEJ.setEnabled(!dim);
		mExtub.doDim(dim);
		mExtub.doEnable(!dim);
		mDonPanel.setEnabled(!dim);
		mDonBut.setEnabled(!dim);
		mDonAgeTxt.setEnabled(!dim);
		mDonAge.setEnabled(!dim);
		mHLAMMTxt.setEnabled(!dim);
		mAmmTxt.setEnabled(!dim);
		// HLA fields are editable only when not dimmed and when the user has the IMMUNOLOG role,
		// the same check updateTxData uses before saving them.
		mHLA_Amm.setEditable(!dim && findRoles(Roles.ROLES.IMMUNOLOG));
		mBmmTxt.setEnabled(!dim);
		mHLA_Bmm.setEditable(!dim && findRoles(Roles.ROLES.IMMUNOLOG));
		mDRmmTxt.setEnabled(!dim);
		mHLA_DRmm.setEditable(!dim && findRoles(Roles.ROLES.IMMUNOLOG));
	} // dimGUI
	
	//============================================================================================
    // clearGUI
	//============================================================================================
	@Override
	public void clearGUI()
	{
		// After the base clearing, pickers, radio groups, ventilation fields, donor age and both
		// tables are emptied, and the tab titles drop their counts, so nothing from a previous
		// transplant remains.
		super.clearGUI();
        mTxdate.showData("");
        mLossdate.showData("");
        mReperf.showData("");
        mReperf2.showData("");
        grpMask.clearSelection();
        grpPGD.clearSelection();
        mExtub.showData("");
        mRespD.setText("");
        mRespH.setText("");
        mRespM.setText("");
        mDonAge.setText("");
        ((DefaultTableModel) mTxRejections.getModel()).setRowCount(0);
        ((DefaultTableModel) mTxComplications.getModel()).setRowCount(0);
        mRejCompTab.setTitleAt(0,getText(100));
        mRejCompTab.setTitleAt(1,getText(101));
	} // clearGUI
	
	//============================================================================================
    // updateGraftLoss
	//============================================================================================
	private void updateGraftLoss()
	{
		// Without a loss date, the cause is reset to the first item and disabled, so a cause is
		// kept only together with a date.
		boolean b = db.dateToInt(mLossdate.makeTidpunktStr()) == date.RAS_NO_DATE;
		if (b) mLossCause.setSelectedIndex(0);
		mTxLossCauseTxt.setEnabled(!b);
		mLossCause.setEnabled(!b);	
	} // updateGraftLoss
	
	//============================================================================================
    // updateLostFup
	//============================================================================================
	private void updateLostFup()
	{
		// The last-seen picker is usable only while lost to follow-up is checked.
		boolean b = mLostFup.isSelected();
		mLastseen.doDim(!b);
		mLastseen.doEnable(b);
	} // updateLostFup
	
	//============================================================================================
    // updateDLung
	//============================================================================================
	private void updateDLung()
	{
		// The second reperfusion time applies only to double lungs. Unchecking the box clears the
		// picker, so updateTxData then compares an empty value with the stored reperf2.
		boolean b = mDubbelLung.isSelected();
		mReperf2.doEnable(b);
		if (!b) mReperf2.clearGUI();
	} // updateDLung
	
	//============================================================================================
    // updateEVLP
	//============================================================================================
	private void updateEVLP()
	{
		// EVLP time is editable only when machine perfusion is yes; otherwise both fields are
		// emptied, so updateTxData stores no EVLP minutes.
		boolean b = mMaskJA.isSelected();
		mEVLPTxt.setEnabled(b);
		mEVLPhTxt.setEnabled(b);
		mEVLPmTxt.setEnabled(b);
		mEVLPh.setEditable(b);
		mEVLPm.setEditable(b);
		if (!b) { mEVLPh.setText(""); mEVLPm.setText(""); }
	} // updateEVLP
	
	//============================================================================================
    // updateCIT
	//============================================================================================
	private void updateCIT()
	{
		// The calculation uses the first reperfusion time and the donor of the parent's current
		// transplant row; a negative result leaves the ischemia fields unchanged.
		int istid = StatFunc.calc_CIT(mReperf.makeTidpunktStr(),
				mPar.mDataDesc.findChildData("donId","lung_tx",mPar.curTxno-1));
		if (istid < 0) return;

		String ps = db.removeNonNumbers(mEVLPh.getText());
		int EVLPmin = ps.length()==0 ? 0 : Integer.parseInt(ps)*60;
		ps = db.removeNonNumbers(mEVLPm.getText());
		EVLPmin += ps.length()==0 ? 0 : Integer.parseInt(ps);
		// Typed EVLP minutes are subtracted before display. For example, 400 calculated minus 2 h
		// 30 min of EVLP gives 250, shown as 4 h and 10 min.
		istid -= EVLPmin;
	    mIsH.setText(istid >= 60 ? String.valueOf(istid/60) : "");
        mIsM.setText(String.valueOf(istid % 60));
	} // updateCIT
	
	//============================================================================================
    // showDCDrapport
	//============================================================================================
	private void showDCDrapport()
	{
		// Uses the donor id captured by the most recent showTxData.
		DCDrapportDialog.showDCDrapport(curDonId);
	} // showDCDrapport
	
	//==============================================================
	// getText
	//==============================================================
	public static String getText(int z)
	{
	    // Returns Swedish text when the application language is SWE and English otherwise; unknown
	    // numbers return an empty string, which shows as a blank label.
	    String lang = App.langStr;
	    
		switch (z)
		{
		case 1:
			
			if (lang.equals("SWE"))
			   return "Njurrecipient";
		    else
               return "Kidney recipient";
	
		case 10:
			
			if (lang.equals("SWE"))
			  return "Tx-enhet";
		    else
		      return "Tx unit";
			
		case 11:
			
			if (lang.equals("SWE"))
			  return "Lokalt nr";
		    else
		      return "Local nr";
			
		case 12:
			
			if (lang.equals("SWE"))
			  return "Datum f\u00f6r";
		    else
		      return "Date for";
			
		case 13:
			
			if (lang.equals("SWE"))
			  return "Transplantation";
		    else
		      return "Transplantation";
			
		case 14:
			
			if (lang.equals("SWE"))
			  return "Graftf\u00f6rlust";
		    else
		      return "Graft loss";
			
		case 15:
			
			if (lang.equals("SWE"))
			  return "Transplantektomi";
		    else
		      return "Transplantectomy";
			
		case 16:
			
			if (lang.equals("SWE"))
			  return "F\u00f6rlorad f\u00f6r uppf\u00f6ljning";
		    else
		      return "Lost for follow-up";
			
		case 17:
			
			if (lang.equals("SWE"))
			  return "-senast k\u00e4nd";
		    else
		      return "Last seen";
			
		case 18:
			
			if (lang.equals("SWE"))
			  return "Orsak:";
		    else
		      return "Cause:";
			
		case 19:
			
			if (lang.equals("SWE"))
			  return "Funktionstid i dagar: ";
		    else
		      return "Graft function time in days: ";
			
		case 30:
			
			if (lang.equals("SWE"))
			  return "Operationsdata";
		    else
		      return "Operation data";
			
		case 31:
			
			if (lang.equals("SWE"))
			  return "Kall ischemitid";
		    else
		      return "Cold ischemia time";
			
		case 32:
			
			if (lang.equals("SWE"))
			  return "tim";
		    else
		      return "h";
			
		case 33:
			
			if (lang.equals("SWE"))
			  return "min";
		    else
		      return "min";
			
		case 34:
			
			if (lang.equals("SWE"))
			  return "P\u00e5sl\u00e4ppstid";
		    else
		      return "Time reperfusion";
			
		case 35:
			
			if (lang.equals("SWE"))
			  return "Maskinperfusion ex vivo (EVLP):";
		    else
		      return "Machine perfusion ex vivo (EVLP):";
			
		case 36:
			
			if (lang.equals("SWE"))
			  return "ja";
		    else
		      return "yes";
			
		case 37:
			
			if (lang.equals("SWE"))
			  return "nej";
		    else
		      return "no";
			
		case 38:
			
			if (lang.equals("SWE"))
			  return "Ber\u00e4knad ischemitid st\u00e4mmer inte med inmatade data, vilket skall sparas?";
		    else
		      return "Calculated ischemic time does not equals input data, which shall be saved?";
			
		case 40:
			
			if (lang.equals("SWE"))
			  return "EVLP-tid";
		    else
		      return "EVLP time";
			
		case 41:
			
			if (lang.equals("SWE"))
			  return "Dubbellunga";
		    else
		      return "Double lung";
			
		case 50:
			
			if (lang.equals("SWE"))
			  return "Grundsjukdom";
		    else
		      return "Diagnosis";
			
		case 51:
			
			if (lang.equals("SWE"))
			  return "Diagnos:";
		    else
		      return "Diagnosis:";
			
		case 52:
			
			if (lang.equals("SWE"))
			  return "Prim\u00e4r diagnos:";
		    else
		      return "Primary diagnosis:";
			
		case 60:
			
			if (lang.equals("SWE"))
			  return "Information vid 2 veckor";
		    else
		      return "Information after 2 weeks";
			
		case 61:
			
			if (lang.equals("SWE"))
			  return "Tidpunkt extubation:";
		    else
		      return "Time extubation:";
			
		case 62:
			
			if (lang.equals("SWE"))
			  return "PGD (Primary graft dysfuncion):";
		    else
		      return "PGD (Primary graft dysfuncion):";
			
		case 63:
			
			if (lang.equals("SWE"))
			  return "Respiratortid:";
		    else
		      return "Ventilationtime:";
			
		case 70:
			
			if (lang.equals("SWE"))
			  return "Donator";
		    else
		      return "Donor";
			
		case 71:
			
			if (lang.equals("SWE"))
			  return "\u00c5lder:";
		    else
		      return "Age:";
			
		case 72:
			
			if (lang.equals("SWE"))
			  return "Donatorsdata";
		    else
		      return "Donor data";
			
		case 73:
			
			if (lang.equals("SWE"))
			  return "HLA mismatches";
		    else
		      return "HLA mismatches";
			
		case 100:
			
			if (lang.equals("SWE"))
			  return "Rejektioner";
		    else
		      return "Rejections";
			
		case 101:
			
			if (lang.equals("SWE"))
			  return "Komplikationer";
		    else
		      return "Complications";
			
		case 102:
			
			if (lang.equals("SWE"))
			  return "komplikation/kommentar";
		    else
		      return "complication/commentary";
			
		case 128:
			
			if (lang.equals("SWE"))
			  return "Antal rejektioner";
		    else
		      return "Number of rejections";
			
		case 129:
			
			if (lang.equals("SWE"))
			  return "Antal komplikationer";
		    else
		      return "Number of complications";
			
		default:
			return "";
		}
	 } // getText
	
//================================================================================== 
// ActionListener
//==================================================================================
@Override
public void actionPerformed(ActionEvent e)
{
   // The base handler runs first; then the event source selects at most one local update, and
   // other sources cause nothing further.
   super.actionPerformed(e);
   if (e.getSource() == mLostFup)
       updateLostFup();
   else if (e.getSource() == mDubbelLung)
       updateDLung();
   else if (e.getSource() == mICDbut)
	   setPrimICD();
   else if (e.getSource() == mDonBut)
       showDonorData();
   else if (e.getSource() == mDCDrapp)
       showDCDrapport();
   return;
} // actionPerformed

//==================================================================================
//ItemListener
//==================================================================================
@Override
public void itemStateChanged(ItemEvent e)
{
   // Item events are accepted but trigger no work here, whether or not the form is initialised.
   if ((!isInit) || (e.getStateChange()==ItemEvent.DESELECTED)) return;
   return;
} // itemStateChanged

@Override
public void keyPressed(KeyEvent e) { }
@Override
public void keyReleased(KeyEvent e)
{
	// keyReleased is used because by then the field text includes the typed character, so
	// updateCIT sees the new EVLP value.
	if (e.getSource()==mEVLPh ||
	    e.getSource()==mEVLPm)
	   updateCIT();
}
@Override
public void keyTyped(KeyEvent e) { }

} // class LungTxPanel
