/*
 * Provides the basic donor-data tab: a Swing panel with absolute layout that shows, edits, prints
 * and exports one donor record held by the parent AdPanelBas (mAdPar). makeGUI runs from the
 * constructor, builds every widget and registers the panel as a tab in mAdPar.mNedreTab. showData
 * then copies stored column values from mAdPar.findData into the widgets. updFlikData walks the
 * widgets back, passing each column's stored and on-screen value to the sql.updSQLstr_* helpers to
 * extend an update string, and scandia_importFlik01 extends the same kind of string from Scandia
 * fields held on mAdPar instead of the screen. printInfo builds print text from the widgets and
 * addPdf writes iText paragraphs from stored values; all of these paths must agree on the compact
 * encodings used: J/N flags, a 10-character history string of which 9 characters appear on screen,
 * and a five-part semicolon-separated duration string.
 */
package ismart.coord;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.TabSettings;

import ismart.admin.CodeSystemPanel;
import ismart.app.App;
import ismart.base.iSmartApp;
import ismart.base.sjukhusMenu;
import ismart.tx.DocRecord;
import ismart.tx.IdDocuments;
import ismart.tx.PdfEditor;
import ismart.tx.nHLA;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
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
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import obdeRio.GetScandiaAuth;
import obdeRio.rasDB;
import obdeRio.rasHtmlViewer;
import obdeRio.rasMissbruk;
import obdeRio.rasPanel;
import obdeRio.rasScrollPane;
import obdeRio.rasSmoker;
import obdeRio.rasTidpunkt;
import obdeRio.rasUrinsticka;

import obderio.Privileges;
import obderio.R_string;
import obderio.Roles;
import obderio.UI.ICD10;
import obderio.db;
import obderio.gui;
import obderio.lang;
import obderio.sql;

/**
 * Fields not declared here, such as mAdPar and the widget lists mLabels, mTextFields, mComboBoxes
 * and mButtons, are inherited from rasPanel; the class listens to its own buttons and radio
 * buttons and to key releases for live BMI updates.
 */
public class AdPanelFlik01 extends rasPanel implements  ActionListener, KeyListener {
	private static final long serialVersionUID = -2208922021729817917L;
	/**
	 * Bordered group panels; updateFirstRowGui moves and resizes them, so they must all exist
	 * before it first runs.
	 */
	JPanel tidPanel, nuvPanel, htoniPanel, hjkarlPanel, puriPanel, diabPanel, anamnPanel, sc1Panel, sc2Panel, mAnamnTextPanel;
	JLabel mTxenhTxt, mAvdTxt, mLCodeTxt, mLangdTxt, mViktTxt, mBMI, mYta, mBlgrTxt, mDDiagnTxt, mHDrugsTxt, mPuriIdxTxt, mDDebArTxt, mDBehTxt, mKDRI, mRhTxt, mICDTxt, mICD, mHjDodTxt;																	
	/**
	 * Labels for the nine history rows, texts getText(80) to getText(88) in screen order.
	 */
	JLabel mAnamnesTxt[];
	JTextField  mAvd, mLocalCode, mLangd, mVikt, mNoHDrugs, mAKI, mDiabDebAr;		
	JTextArea mTidsjd, mNuvsjd, mAnamnText;
	JScrollPane sc1, sc2;
	JComboBox<String> mTxenh, mBlgr, mRh, mDodDiagn, mDiabBeh, mHjDod, ongoingInf;
	JButton mHS, mScanHLA, mScanAnamnes, mScanBlgr, mIrrAb, mPrimIcd, mDCDdata, mSave;
	/**
	 * butGr holds one group per history row so each row's Yes and No exclude each other; grHy,
	 * grDiab and grHjkarl do the same for hypertension, diabetes and cardiovascular choices.
	 */
	ButtonGroup grHy, grDiab, grHjkarl, butGr[];
	/**
	 * mAnamnJN[row][0] is Yes and mAnamnJN[row][1] is No for the nine history rows; neither
	 * selected means unanswered, saved as '_'.
	 */
	JRadioButton  htoni1, htoni2, mDMnej, mDMtyp1, mDMtyp2, hjkarlNEJ, hjkarlJA, mAnamnJN[][];
	/**
	 * Duration fields exist only for the first five history rows, matching the five parts of the
	 * anamnesDur column.
	 */
	JTextField mAnamnDur[];
	JCheckBox mDCD;
	rasTidpunkt firstContact, tidpInkomst, tidpResp;
	sjukhusMenu  mSjhus, mInremSjhus;
	rasUrinsticka uSticka;
	rasSmoker mSmoker;
	rasMissbruk mMissbruk;
	nHLA mHLApanel;
	/**
	 * Created on first use by setDCDdata and reused afterwards, so closeW has to test it for null.
	 */
	DCDdataDialog mDCDdialog=null; 
	
	/**
	 * mAdPar must be set before makeGUI, which reads mAdPar.mNedreTab for sizing and to add the
	 * tab.
	 */
	public AdPanelFlik01( AdPanelBas par) {
		mAdPar=par;
		panelType="AdPanelFlik01";
		makeGUI();
	} //----------------------- constr
	
	
	/**
	 * Hides child windows through closeW and reports success in every case.
	 */
	public boolean close() {
		closeW();
		return true;
	} //-------------------


	/**
	 * Saves the record when the user leaves this tab, unless no donor is loaded, which is
	 * signalled by an empty curId.
	 */
	public void leave() {
    	if (mAdPar.curId.length() ==0)
    		return;
		mAdPar.saveData(1,false);
	} //----------------------------------
		
	public void enter() {
	} //----------------------------------------------
	
	/**
	 * Closes the HLA sub-panel and hides, without disposing, the DCD dialog when one was created.
	 */
	public void closeW() {
		mHLApanel.closeW();
		if (mDCDdialog!=null)
			mDCDdialog.setVisible(false);
	} //------------------------
	

	/**
	 * Copies every stored column of the current record into the widgets, turning codes into
	 * display texts on the way. updFlikData performs the reverse mapping, so any change to an
	 * encoding here needs the matching change there.
	 */
	public void showData() {    
    	String ps;
    	iSmartApp.getSQLserver().equals("Test SSL");
    	
		// The stored txenh is a code; the combo shows its text from the TXUNITS code system.
		mTxenh.setSelectedItem(CodeSystemPanel.getTextFromCode( mAdPar.findData("txenh"), CodeSystemPanel.TXUNITS, -1));
    	mSjhus.setMenuItemCode( mAdPar.findData("sjukhus") );
    	mAvd.setText( db.restoreMacString (  mAdPar.findData("avd")));  
    	mLocalCode.setText( mAdPar.findData("localcode") );
		firstContact.showData(  mAdPar.findData("tidp_1stcontact")  ); 
		tidpInkomst.showData(  mAdPar.findData("tidp_inkomst")  );  	
		tidpResp.showData(  mAdPar.findData("tidp_resp")   ); 
        ps = mAdPar.findData("DCD");
        // Only a value starting with 'J' counts as DCD, and the DCD-data button is usable only
        // then.
        boolean isdcd = ps.length()>0 && ps.charAt(0)=='J';
		mDCD.setSelected(isdcd);   
		mDCDdata.setEnabled(isdcd);
		ps = mAdPar.findData("blgr");  	
		// An empty stored blood group selects the blank first entry.
		if (ps.length() > 0) {	
			mBlgr.setSelectedIndex(    rasDB.findJComboBoxIndex(mBlgr, ps)    );
		} else {
			mBlgr.setSelectedIndex(0);
		}
		
		// show signature as tooltip
		ps = mAdPar.findData("blgr_m");
		// The tooltip shows blgr_m when present, otherwise "sign:" followed by blgr_sign,
		// otherwise nothing.
		if (ps.length()==0) {
			ps = mAdPar.findData("blgr_sign");
			if (ps.length()>0)
				ps = "sign:" + ps;
		}
		mBlgr.setToolTipText(ps);

		ps = mAdPar.findData("irrAb");
		// The antibody-screen button is enabled only when there is irrAb text; its listener in
		// makeGUI displays that text.
		mIrrAb.setEnabled( ps.length()>0 );
		mIrrAb.setToolTipText(ps);
		
		ps = mAdPar.findData("scan_blgr_uid");
		// The button reads Scan before a document is linked and Show once scan_blgr_uid holds a
		// value.
		mScanBlgr.setText( ps.length() ==0 ? getText(102)  :  getText(103));

		// Stored P selects combo index 1 (pos), N selects index 2 (neg), anything else the blank
		// index 0.
		ps = mAdPar.findData("Rh"); // P/N
		if (ps.equals("P"))
			mRh.setSelectedIndex(1);
		else if (ps.equals("N"))
			mRh.setSelectedIndex(2);
		else
			mRh.setSelectedIndex(0);
		
		mLangd.setText(  mAdPar.findData("langd") );
		ps = mAdPar.findData("vikt");
		// Weight is shown to one decimal by adding 0.05, scaling by 10 and truncating: stored
		// 72.46 gives 72.51, then 725.1, then 725, then 72.5. A non-numeric stored value would
		// make Float.valueOf throw.
		mVikt.setText( ps.length() > 0 ? Float.toString( (int)(10*(Float.valueOf(ps).floatValue() + 0.05))/10f ) : "");
		// calcBMI must follow the length and weight texts so the BMI and body-surface labels match
		// the loaded record.
		calcBMI();
		mInremSjhus.setMenuItemCode( mAdPar.findData("inremsjh") );
		// Both death-cause combos look up the display text for the stored code; when that text is
		// empty the blank index 0 is selected.
		mDodDiagn.setSelectedIndex (  (ps = CodeSystemPanel.getTextFromCode( mAdPar.findData("doddiagn"), CodeSystemPanel.DONOR_DEATH_CAUSE, -1)).length() > 0 ? 
				 rasDB.findJComboBoxIndex(mDodDiagn, ps  ) : 0);
		mHjDod.setSelectedIndex ( (ps = CodeSystemPanel.getTextFromCode( mAdPar.findData("dodsorsak"), CodeSystemPanel.BRAINDEATH, -1 )).length() > 0 ?
				rasDB.findJComboBoxIndex(mHjDod, ps ) : 0);
		ps = mAdPar.findData("diagnICD");
		// restoreMacString undoes the adjustMacString applied by updFlikData when this column is
		// saved.
		ps = db.restoreMacString (  ps );
		mICD.setText(  ps );
		mICDTxt.setToolTipText( ps );
		mPrimIcd.setToolTipText(ps);
		
		ps = db.restoreMacString (  mAdPar.findData("tidsjd")  );
		// demaskTabReturn reverses the maskTabReturn used on save so stored tabs and line breaks
		// show again; the caret is moved back to the top of the text.
		mTidsjd.setText(  rasDB.demaskTabReturn ( (ps) ) );
		mTidsjd.setCaretPosition(0);
		mTidsjd.setToolTipText(rasDB.convertTextToTooltipText(ps));
		
		ps = db.restoreMacString (  mAdPar.findData("nuvsjd") );
		mNuvsjd.setText(  rasDB.demaskTabReturn ( (ps) ) );
		mNuvsjd.setCaretPosition(0);
		mNuvsjd.setToolTipText(rasDB.convertTextToTooltipText(ps));

	    ps = mAdPar.findData("hypertoni"); // J/N
		// Clearing the group first leaves both buttons off when the stored value is neither J nor
		// N.
		grHy.clearSelection();
		htoni1.setSelected(  ps.equals("J")  );
		htoni2.setSelected(  ps.equals("N")  );
		mNoHDrugs.setText( mAdPar.findData("no_hdrugs") );

	    ps = mAdPar.findData("hjkarlsjd"); // J/N
		// Same pattern as hypertension: cleared first, then at most one button selected.
		grHjkarl.clearSelection();
		hjkarlNEJ.setSelected(  ps.equals("N")  );
		hjkarlJA.setSelected(  ps.equals("J")  );

		ps = mAdPar.findData("puri_index");
		// Same one-decimal rounding as the weight field.
		mAKI.setText(  ps.length() > 0 ? Float.toString( (int)(10*(Float.valueOf(ps).floatValue() + 0.05))/10f ) : ""  ); 
		mAKI.setToolTipText( mAdPar.findData("AKI_m") );
		
		uSticka.setData(  mAdPar.findData("usticka"), mAdPar.findData("ustix_m") );
		
	    // Only the No button is set from the diabetes column; a Yes is expressed by the type
	    // buttons set from diab_typ below.
	    ps = mAdPar.findData("diabetes"); // J/N
		grDiab.clearSelection();
		mDMnej.setSelected(  ps.equals("N")  );

	    ps = mAdPar.findData("diab_typ"); // 1/2
		mDMtyp1.setSelected(  ps.equals("1")  );
		mDMtyp2.setSelected(  ps.equals("2")  );

		mDiabDebAr.setText( mAdPar.findData("diab_debar") );

		ps =  mAdPar.findData("diab_beh"); // 0-3
		// Treatment codes 0 to 3 are stored, and the combo has a blank entry first, so code n
		// selects index n+1: code 2 selects index 3, peroral. An empty value selects the blank.
		mDiabBeh.setSelectedIndex(   ps.length() > 0 ?  Integer.valueOf(ps).intValue()+1 : 0    ); 
		
		mSmoker.setData ( mAdPar.findData("smoker"), mAdPar.findData("yPack") );
		mMissbruk.setData ( mAdPar.findData("missbruk"), mAdPar.findData("missbruk_spec") );

		ps = mAdPar.findData("scan_anamnes_uid");
		mScanAnamnes.setText( ps.length() == 0 ? getText(100)  :  getText(101));
		
		ps = mAdPar.findData("anamnes");
		// The stored 10-character history string is cut to the 9 screen rows by dropping its
		// hidden character at index 5.
		ps = convertAnamnesStr (ps, false, "");

		// There are only 9 screen rows. A longer string is cut off, and rows beyond a shorter
		// string are left unanswered.
		int count = ps.length();
		if (count>9)
			count = 9;

		for (int i=0; i<9; i++) {
			butGr[i].clearSelection();
			// Positions beyond the string are treated as '_', so their row stays cleared.
			char c = i<count ? ps.charAt(i) : '_';
			if (c== 'J')
				mAnamnJN[i][0].setSelected(true);
			else if(c=='N')
				mAnamnJN[i][1].setSelected(true);
		}
		
		// extractAnamnDurStr returns a five-element array, so all five duration fields are filled.
		String ar[] = extractAnamnDurStr( mAdPar.findData("anamnesDur") );
		for (int i=0; i<5; i++)
			mAnamnDur[i].setText(ar[i]);

		ps = mAdPar.findData("ongoingInf");
		// The stored infection code becomes its display text in the current language; an empty
		// code gives the blank first item.
		ps = getText(ps);
		ongoingInf.setSelectedItem(ps);
		// Enables the infection combo only when the current-infection row is Yes, resetting it to
		// blank otherwise.
		updInfMenu();
		
		ps = db.restoreMacString (  mAdPar.findData("anamnestext")  );
		mAnamnText.setText(  rasDB.demaskTabReturn ( (ps) ) );
		mAnamnText.setCaretPosition(0);
		
		// Re-aligns rows whose positions are computed from neighbouring widget widths.
		updateFirstRowGui();
		
    	// The HLA panel receives the record description and ids and loads its own data.
    	mHLApanel.setData(mAdPar.mDataDesc,  mAdPar.curId, mAdPar.mIdStr,  "");
    	
    	// handle non-coordinators and guest DB
    	boolean maySave = App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_CD) && ! mAdPar.isGuestDB;
    	// A master installation can always save; otherwise saving needs PRIV_CD update rights and
    	// a non-guest database. This tab's button and the parent's save item and button follow the
    	// same rule.
    	mSave.setEnabled( App.isMaster ? true : maySave );
    	mAdPar.saveItem.setEnabled( App.isMaster ? true : maySave );
    	mAdPar.mSave.setEnabled( App.isMaster ? true : maySave );
	} //----------------------------------------------------

   
	/**
	 * Extends the update string s with columns whose on-screen value differs from the stored one,
	 * and returns it. Each sql.updSQLstr_* call receives the column name, the stored value from
	 * mAdPar.findData and the screen value. Some checks also reset widgets: a non-coordinator's
	 * change of unit or blood group is reported and undone instead of saved.
	 */
	protected String  updFlikData ( String s) {
		String val;
		
		// The three time stamps compare themselves with their stored values and append their own
		// changes.
		s = firstContact.testTidpunktUpdate(s,  mAdPar.findData("tidp_1stcontact"), "tidp_1stcontact");
		s = tidpInkomst.testTidpunktUpdate(s,  mAdPar.findData("tidp_inkomst"), "tidp_inkomst");
		s = tidpResp.testTidpunktUpdate(s,  mAdPar.findData("tidp_resp"), "tidp_resp");
		
		// DCD is saved as J when checked and as empty text otherwise, matching showData's test for
		// a leading J.
		val = mDCD.isSelected() ? "J" : "";
		s = sql.updSQLstr_str(s, "DCD", mAdPar.findData("DCD"),  val);

		val = mAdPar.findData("txenh");
		String val2 =  CodeSystemPanel.getCodeFromText( (String)mTxenh.getSelectedItem(), CodeSystemPanel.TXUNITS, 1);
		// Only the coordinator role may change the transplant unit; anyone else gets message 44
		// and the combo returns to the stored unit.
		if ( Roles.findRoles(Roles.ROLES.KOORD)) {
			s = sql.updSQLstr_str(s, "txenh", val, val2);
		} else {
			if (! val.equals(val2)) {
				db.message( getText(44));
				mTxenh.setSelectedItem(    CodeSystemPanel.getTextFromCode(val, CodeSystemPanel.TXUNITS, -1)    );
			}
		}
		s = sql.updSQLstr_str(s, "sjukhus", mAdPar.findData("sjukhus"),  CodeSystemPanel.getCodeFromText( (String)mSjhus.getSelectedItem(), CodeSystemPanel.HOSPITAL, -1) );
		s = sql.updSQLstr_str(s, "avd", mAdPar.findData("avd"),  	 mAvd.getText()	);
		s = sql.updSQLstr_str(s, "localcode", mAdPar.findData("localcode"),  	mLocalCode.getText()  );
		
		val = mAdPar.findData("blgr");
		val2 = (String)mBlgr.getSelectedItem();
		if (!val.equals(val2)) {
	    	if (Roles.findRoles(Roles.ROLES.KOORD) ) {  //----  when changing blood group, remove possible signature
	    			s = sql.updSQLstr_str(s, "blgr", val,  val2   );
	    			s = sql.updSQLstr_str(s, "blgr_m", mAdPar.findData("blgr_m"), ""	);
	    			// A changed blood group drops the blgr_m note and records the user's unit plus
	    			// user name in blgr_sign, which printInfo and addPdf show in brackets.
	    			s = sql.updSQLstr_str(s, "blgr_sign", "", App.loginData.unit + iSmartApp.getUser()   );
	    	} else {
	    		if (!val.equals(val2)) {
		    		// Non-coordinators get message 42 and the combo returns to the stored group.
		    		db.message( getText(42));
		    		mBlgr.setSelectedItem(val);
	    		}
	        }    
		}

		//----------- set Rh
		String ps = "";
		// Combo index 1 saves P, index 2 saves N, and the blank index saves an empty value.
		switch (mRh.getSelectedIndex()) {
			case 1:
				ps = "P";
				break;
			case 2:
				ps = "N";
				break;
		}		
		s = sql.updSQLstr_str(s, "Rh", mAdPar.findData("Rh"),  ps	);
		
		s = sql.updSQLstr_int(s, "langd", mAdPar.findData("langd"),   	   mLangd.getText()		);
		// The comma becomes a point so a weight typed with a decimal comma is handled as a number;
		// puri_index below gets the same treatment.
		s = sql.updSQLstr_float(s, "vikt", mAdPar.findData("vikt"),    mVikt.getText().replace( ',', '.' ) , 1);
		s = sql.updSQLstr_str(s, "inremsjh", mAdPar.findData("inremsjh"),  CodeSystemPanel.getCodeFromText( (String)mInremSjhus.getSelectedItem(), CodeSystemPanel.HOSPITAL, -1)  );
	    s = sql.updSQLstr_str(s, "dodsorsak", mAdPar.findData("dodsorsak"),  CodeSystemPanel.getCodeFromText( (String)mHjDod.getSelectedItem(), CodeSystemPanel.BRAINDEATH, -1) );
	    s = sql.updSQLstr_str(s, "doddiagn", mAdPar.findData("doddiagn"),  CodeSystemPanel.getCodeFromText( (String)mDodDiagn.getSelectedItem(), CodeSystemPanel.DONOR_DEATH_CAUSE, -1)  );
		// The ICD text comes from the label that setPrimICD fills, so it changes only through the
		// ICD-10 dialog.
		s = sql.updSQLstr_str(s, "diagnICD", mAdPar.findData("diagnICD"),  db.adjustMacString (  mICD.getText()  )  );
		// Free text is masked for tabs and returns and then Mac-adjusted, the inverse of the steps
		// in showData.
		val =  db.adjustMacString ( rasDB.maskTabReturn(mTidsjd.getText())  );
		s = sql.updSQLstr_str(s, "tidsjd", mAdPar.findData("tidsjd"),  val	);
		val =   db.adjustMacString ( rasDB.maskTabReturn(mNuvsjd.getText()) );
		s = sql.updSQLstr_str(s, "nuvsjd", mAdPar.findData("nuvsjd"),   val);
		
		// J for Yes, N for No, empty when neither button is selected.
		val = "";
		if (htoni1.isSelected())
			val = "J";
		else if(htoni2.isSelected())
			val = "N";
		s = sql.updSQLstr_str(s, "hypertoni", mAdPar.findData("hypertoni"),  val	);
		s = sql.updSQLstr_int(s, "no_hdrugs", mAdPar.findData("no_hdrugs"),   	   mNoHDrugs.getText());
		
		val = "";
		if (hjkarlNEJ.isSelected())
			val = "N";
		else if(hjkarlJA.isSelected())
			val = "J";
		s = sql.updSQLstr_str(s, "hjkarlsjd", mAdPar.findData("hjkarlsjd"),  val	);
		
		// The float helper's result is compared with the incoming string to detect whether
		// puri_index changed; only then is the AKI_m note cleared, so an unchanged index keeps its
		// note.
		String dbOld = mAdPar.findData("puri_index");
		String ps2 =  sql.updSQLstr_float(s, "puri_index",  dbOld ,   mAKI.getText().replace( ',', '.' ), 1);
		if (! ps2.equals(s)) {
			s = ps2;
			s = sql.updSQLstr_str(s, "AKI_m", mAdPar.findData("AKI_m"), "");
		}

		s = sql.updSQLstr_str(s, "usticka", mAdPar.findData("usticka"), uSticka.getData()	);

		// Diabetes is J whenever a type is chosen and N for the No button; the type itself is
		// saved separately in diab_typ.
		val = "";
		if (mDMnej.isSelected())
			val = "N";
		else if(mDMtyp1.isSelected() || mDMtyp2.isSelected())
			val = "J";
		s = sql.updSQLstr_str(s, "diabetes", mAdPar.findData("diabetes"),  val	);
			
		val = "";
		if (mDMtyp1.isSelected())
			val = "1";
		else if (mDMtyp2.isSelected())
			val = "2";
		s = sql.updSQLstr_str(s, "diab_typ", mAdPar.findData("diab_typ"),  val	);
		
		s = sql.updSQLstr_int(s, "diab_debar", mAdPar.findData("diab_debar"),  mDiabDebAr.getText()  );
		
		// Inverse of showData: combo index 0 saves empty, index n saves code n-1, so index 4,
		// insulin, saves 3.
		int n =  mDiabBeh.getSelectedIndex();
		val = n == 0 ?  "" : String.valueOf(n-1);
		s = sql.updSQLstr_int(s, "diab_beh", mAdPar.findData("diab_beh"),  val  );
		
		// Each sub-panel returns a two-element array: smoker status then pack-years, and abuse
		// flag then its specification.
		String ar[] =  mSmoker.getData();
		s = sql.updSQLstr_str(s, "smoker", mAdPar.findData("smoker"),  ar[0]  );
		s = sql.updSQLstr_int(s, "yPack", mAdPar.findData("yPack"),   ar[1] );
		ar =  mMissbruk.getData();
		s = sql.updSQLstr_str(s, "missbruk", mAdPar.findData("missbruk"),   ar[0] );
		s = sql.updSQLstr_str(s, "missbruk_spec", mAdPar.findData("missbruk_spec"),   ar[1] );
		
		// Builds one character per screen row: J, N, or '_' when unanswered.
		StringBuffer buf = new StringBuffer();
		for (int i=0; i<9; i++) {
			if (mAnamnJN[i][0].isSelected())
				buf.append('J');
			else if(mAnamnJN[i][1].isSelected())
				buf.append('N');
			else
				buf.append('_');
		}
		
		val = buf.toString();
		
		String oldAnamn = mAdPar.findData("anamnes");
		// Re-inserts the hidden character at index 5 from the stored string: screen JN_______ with
		// stored NN_NNJ____ gives JN___J____. Without a 10-character stored value, '_' is
		// inserted.
		val = convertAnamnesStr(val, true, oldAnamn);

		// Ten underscores mean nothing is answered, so an empty value is saved instead.
		if (val.equals("__________")) // set empty, if no selections
			val = "";

		s = sql.updSQLstr_str(s, "anamnes", oldAnamn,   val	);
			
		val =  db.adjustMacString ( rasDB.maskTabReturn(mAnamnText.getText()) );
		s = sql.updSQLstr_str(s, "anamnestext", mAdPar.findData("anamnestext"),   val );
		
		s = sql.updSQLstr_str(s, "anamnesDur", mAdPar.findData("anamnesDur"),   makeAnamnDurStr());
		// The combo text is mapped back to its two-letter code; the blank item maps to an empty
		// code.
		val = getOngoingCode( (String)ongoingInf.getSelectedItem() );
		s = sql.updSQLstr_str(s, "ongoingInf", mAdPar.findData("ongoingInf"),   val );
		
		// Lets the flik06 tab add its KDRI update to the same string.
		s = mAdPar.flik06.updateKDRI(s);
		
		// Writes the stored length and the finished update string through App.out.
		App.out(mAdPar.findData("langd"));
		App.out(s);
		
		return s;
	} //-------------------------------


  	

	/**
	 * Extends the update string s from Scandia data already fetched into mAdPar's scandia_*
	 * fields, using the column names of updFlikData and comparing each converted value with the
	 * stored one. Codes are translated to this program's encodings, such as Y/N flags to J/N, Rh
	 * NEG/POS to N/P and blood group 0 to O. Some columns are merged rather than replaced: the
	 * urine dipstick keeps its other entries, and the history flags and durations keep positions
	 * that Scandia does not supply.
	 */
	public String scandia_importFlik01(String s) {
		String ps, hist;
		int idx;
		
		// Donor coordination
		s =  mAdPar.addScandiaValue (s, mAdPar.scandia_donorCoordination, "first_contact_icu", "tidp_1stcontact", true, false);
		
		// Donor
		s = mAdPar.addScandiaValue (s, mAdPar.scandia_DONOR, "DATE_OF_ADM_TO_INTENSIVE_CU", "tidp_inkomst", true, false);
		s = mAdPar.addScandiaValue (s, mAdPar.scandia_DONOR, "START_OF_RESPIRATOR_TREATM", "tidp_resp", true, false);
		s = mAdPar.addScandiaValue (s, mAdPar.scandia_DONOR, "CAUSE_OF_DEATH_2017", "dodsorsak");
					
		s = mAdPar.addScandiaValue (s, mAdPar.scandia_v_donorPG, "BODY_WEIGHT", "vikt", "float");
	    s = mAdPar.addScandiaValue (s, mAdPar.scandia_DONOR, "HEIGHT", "langd", "int");
		s = mAdPar.addScandiaValue (s, mAdPar.scandia_DONOR, "ORIGINAL_DONOR_HOSPITAL_COD", "sjukhus");
		
		s = mAdPar.addScandiaValue (s, mAdPar.scandia_DONOR, "DONOR_DETECTION_HOSPITAL", "inremsjh");
		
		// DCD Y becomes J and N becomes empty; any other value, including empty text, passes
		// through unchanged.
		ps = GetScandiaAuth.getFieldValue(mAdPar.scandia_v_donorPG, 0, "DONATION_AFTER_CARDIAC_DEATH");
		if (ps.equals("Y"))
			ps="J"; 
		else if (ps.equals("N"))
			ps = "";
		s = sql.updSQLstr_str(s, "dcd", mAdPar.findData("dcd"),  ps	);
		
		// The numeric blood group 0 is stored as the letter O; other groups pass through as
		// received.
		ps = GetScandiaAuth.getFieldValue(mAdPar.scandia_v_donorPG, 0, "AB0_BLOOD_GROUP");
		if (ps.equals("0")) 
			ps="O"; 
		s = sql.updSQLstr_str(s, "blgr", mAdPar.mDataDesc.findData("blgr"),   ps);
		
		// NEG and POS become N and P, the letters showData maps to the Rh combo.
		ps = GetScandiaAuth.getFieldValue(mAdPar.scandia_v_donorPG, 0, "RHESUS_CODE");
		if (ps.equals("NEG"))
			ps="N"; 
		else if (ps.equals("POS"))
			ps = "P";
		s = sql.updSQLstr_str(s, "Rh", mAdPar.findData("Rh"),   ps);
		
		// Donor medical history, collected into previous diseases/medication
		ps = GetScandiaAuth.getFieldValue_convertMacText(mAdPar.scandia_donorMedicalHistory, 0, "MEDICAL_HISTORY");
		// Each non-empty history field is appended on its own line with a Swedish heading,
		// building the previous-diseases text; medication remarks get a -- prefix, and the first
		// field is added without a heading.
		hist = GetScandiaAuth.getFieldValue_convertMacText(mAdPar.scandia_donorMedicalHistory, 0, "DISEASES_ABUSES");
		if (hist.length() > 0)
			ps += '\n' + hist;
		hist = GetScandiaAuth.getFieldValue_convertMacText(mAdPar.scandia_donorMedicalHistory, 0, "CARDIOVASCULAR_COMMENT");
		if (hist.length() > 0)
			ps += db.adjustMacString("\nKardiovaskulär sjd: ") + hist;
		hist = GetScandiaAuth.getFieldValue_convertMacText(mAdPar.scandia_donorMedicalHistory, 0, "PULMONARY_DISEASE_COMMENT");
		if (hist.length() > 0)
			ps += "\nLungsjd: " + hist;
		hist = GetScandiaAuth.getFieldValue_convertMacText(mAdPar.scandia_donorMedicalHistory, 0, "LIVER_DISEASE_COMMENT");
		if (hist.length() > 0)
			ps += "\nLeversjd: " + hist;
		hist = GetScandiaAuth.getFieldValue_convertMacText(mAdPar.scandia_donorMedicalHistory, 0, "KIDNEY_DISEASE_COMMENT");
		if (hist.length() > 0)
			ps += "\nNjursjd: " + hist;
		hist = GetScandiaAuth.getFieldValue_convertMacText(mAdPar.scandia_donorMedicalHistory, 0, "CHRONIC_INFECTIONS_COMMENT");
		if (hist.length() > 0)
			ps += "\nKronisk infektion: " + hist;
		hist = GetScandiaAuth.getFieldValue_convertMacText(mAdPar.scandia_donorMedicalHistory, 0, "MALIGN_NEOPLASIA");
		if (hist.length() > 0)
			ps += "\nMalignitet: " + hist;
		hist = GetScandiaAuth.getFieldValue_convertMacText(mAdPar.scandia_donorMedicalHistory, 0, "ANTIHYPERTENSIVE_REMARKS");
		if (hist.length() > 0)
			ps += "\n--antihypertensiva: " + hist;
		hist = GetScandiaAuth.getFieldValue_convertMacText(mAdPar.scandia_donorMedicalHistory, 0, "DIURETICS_REMARKS");
		if (hist.length() > 0)
			ps += "\n--diuretika: " + hist;
		hist = GetScandiaAuth.getFieldValue_convertMacText(mAdPar.scandia_donorMedicalHistory, 0, "ANTIBIOTICS_REMARKS");
		if (hist.length() > 0)
			ps += "\n--antibiotika: " + hist;
		hist = GetScandiaAuth.getFieldValue_convertMacText(mAdPar.scandia_donorMedicalHistory, 0, "ANTIDEPRESSANTS_REMARKS");
		if (hist.length() > 0)
			ps += "\n--antidepressiva: " + hist;
		hist = GetScandiaAuth.getFieldValue_convertMacText(mAdPar.scandia_donorMedicalHistory, 0, "PSYCHOPHARMACEUTICALS_REMARKS");
		if (hist.length() > 0)
			ps += "\n--psykofarmaka: " + hist;
		hist = GetScandiaAuth.getFieldValue_convertMacText(mAdPar.scandia_donorMedicalHistory, 0, "ANTIEPILEPTICS_REMARKS");
		if (hist.length() > 0)
			ps += "\n--antiepileptika: " + hist;
		hist = GetScandiaAuth.getFieldValue_convertMacText(mAdPar.scandia_donorMedicalHistory, 0, "ANTICOAGULANTS_REMARKS");
		if (hist.length() > 0)
			ps += "\n--antikoagulantia: " + hist;
		hist = GetScandiaAuth.getFieldValue_convertMacText(mAdPar.scandia_donorMedicalHistory, 0, "IMMUNOSUPPRESSANTS_REMARKS");
		if (hist.length() > 0)
			ps += "\n--immunosuppresiva: " + hist;
		hist = GetScandiaAuth.getFieldValue_convertMacText(mAdPar.scandia_donorMedicalHistory, 0, "OTHER_MEDICATION_PRE_ADM");
		if (hist.length() > 0)
			ps += "\n--annat: " + hist;
		// The merged text is handed to scandia_handleComboValue for the tidsjd column rather than
		// written directly.
		s = mAdPar.scandia_handleComboValue(s, "tidsjd", ps);
		ps = GetScandiaAuth.getFieldValue_convertMacText(mAdPar.scandia_donorMedicalInfoCurrent, 0, "CURRENT_MEDICAL_HISTORY");
		s = mAdPar.scandia_handleComboValue(s, "nuvsjd", ps);
		
		// Scandia Y, X and N become CU, PR and NO; any other value clears the smoker status.
		ps = GetScandiaAuth.getFieldValue(mAdPar.scandia_donorMedicalHistory, 0, "SMOKER");
		if (ps.equals("Y"))
			ps="CU"; 
		else if (ps.equals("X"))
			ps = "PR";
		else if (ps.equals("N"))
			ps = "NO";
		else
			ps = "";
		s = sql.updSQLstr_str(s, "smoker", mAdPar.findData("smoker"),  ps	);
		
		// Pack-years are written only when both cigarettes per day and years are present:
		// cigarettes divided by 20 per pack, times years, truncated, so 10 a day for 30 years
		// gives 10 * 1.5 = 15. A non-numeric value would make parseFloat throw.
		ps = GetScandiaAuth.getFieldValue(mAdPar.scandia_donorMedicalHistory, 0, "SMOKER_CIGARETTES_PER_DAY");
		if (ps.length() > 0) {
			float d0 = Float.parseFloat(ps);
			ps = GetScandiaAuth.getFieldValue(mAdPar.scandia_donorMedicalHistory, 0, "SMOKER_YEARS");
			if (ps.length() > 0) {
				// cigarettes per day and years to pack years
				float fpy = d0 * (Float.parseFloat(ps) / 20);
				ps = String.valueOf( (int)fpy );
				s = sql.updSQLstr_int(s, "yPack", mAdPar.findData("yPack"),   ps	);
			}
		}
		
		// missbruk collects the overall abuse flag and specBuf holds one J/N character per kind:
		// index 0 from alcohol, index 1 from TA or SM drug types, index 2 from IN drug types.
		String missbruk = "";
		StringBuilder specBuf = new StringBuilder("NNN");
		ps = GetScandiaAuth.getFieldValue(mAdPar.scandia_donorMedicalHistory, 0, "ALCOHOL_ABUSE");
		// Y, PR and PA all count as alcohol abuse; N sets the flag to N, which drug abuse may
		// still raise to J.
		if (ps.equals("Y") || ps.equals("PR") || ps.equals("PA"))  {
			missbruk = "J";
			specBuf.setCharAt( 0,  'J' ); // alcohol
		} else if (ps.equals("N"))
			missbruk = "N";
		ps = GetScandiaAuth.getFieldValue(mAdPar.scandia_donorMedicalHistory, 0, "DRUG_ABUSE");
		if (ps.equals("Y") || ps.equals("PR") || ps.equals("PA"))  {
			missbruk = "J";
		}
		// A drug-abuse N never overrides a J already set by alcohol.
		if (ps.equals("N") && ! missbruk.equals("J")) {
			missbruk = "N";
		}
	
		int drugIdx = 0;
		// Each drug-type row is checked, so several rows can set several characters.
		for ( ; drugIdx < mAdPar.scandia_donorDrugType.getLength(); drugIdx++) {
			ps = GetScandiaAuth.getFieldValue(mAdPar.scandia_donorDrugType, drugIdx, "DRUG_TYPE");
			if (ps.equals("IN")) 
				specBuf.setCharAt( 2,  'J' );
			else if (ps.equals("TA")) {
				specBuf.setCharAt( 1,  'J' );
			}
			else if (ps.equals("SM")) { 
				specBuf.setCharAt( 1,  'J' );
			}
		}
		String missbspec =  specBuf.toString();
		// An all-N specification is stored empty; any J forces the overall flag to J. With alcohol
		// N, drug N and one IN row, the result is missbruk J with specification NNJ.
		if (missbspec.equals("NNN" ) )  //  set empty, if no selections
			missbspec = "";
		else
			missbruk = "J";
				
		s = sql.updSQLstr_str(s, "missbruk", mAdPar.findData("missbruk"),   missbruk );
		s = sql.updSQLstr_str(s, "missbruk_spec", mAdPar.findData("missbruk_spec"),   missbspec );
		
		
		//  proteinuri
		ps = GetScandiaAuth.getFieldValue(mAdPar.scandia_donorLabSingle, 0, 	"proteinurea");
		// NE is treated as no value, which leaves the dipstick column untouched.
		if (ps.equals("NE")) {
			ps = ""; 
		}
		// Scandia 1 to 3 become +1 to +3, 0 and P stay, and unknown codes pass through; the entry
		// is then written as AL, the value and a semicolon, such as AL+2;.
		if ( ps.length() > 0) {
			switch (ps) {
				case "0":
					ps = "0";
					break;
				case "1":
					ps = "+1";
					break;
				case "2":
					ps = "+2";
					break;
				case "3":
					ps = "+3";
					break;
				case "P":
					ps = "P";
			}
			if (ps.length() > 0 )
				ps =  "AL"+ ps +";"; 
			// The stored dipstick string holds several entries each ending in ';', and only the AL
			// entry is replaced or appended. For stored GL0;AL+1;KE0; and new AL+2;, idx is 4, end
			// is 8, and the result is GL0;AL+2;KE0;.
			String ndata = mAdPar.findData("usticka");
			idx = ndata.indexOf("AL");
			if (idx == -1 && ps.length() > 0 )
				ndata += ps;
			else { // replace existing AL entry up to ';'
				int end = ndata.indexOf( ';', idx);
				ndata = ndata.substring(0, idx) + ps + ndata.substring(end+1);
			}
			s = sql.updSQLstr_str(s, "usticka", mAdPar.findData("usticka"),   ndata);
		}
		
		// trauma data
		boolean headtrauma=false, buktrauma=false, thoraxtrauma=false, othertrauma=false, notrauma=false;
		// Every trauma row sets flags: He head, Ab abdomen, Th thorax, Ot other, No none.
		for (int traumaIdx = 0; traumaIdx < mAdPar.scandia_DON_TRAUMAS.getLength(); traumaIdx++) {
			ps = GetScandiaAuth.getFieldValue(mAdPar.scandia_DON_TRAUMAS, traumaIdx, "TRAUMA");
			if (ps.equals("He"))
				headtrauma = true;
			else if (ps.equals("Ab"))
				buktrauma = true;
			else if (ps.equals("Th"))
				thoraxtrauma = true;
			else if (ps.equals("He") || ps.equals("Ot"))
				othertrauma = true;
			else if (ps.equals("No"))
				notrauma = true;
		}
		
		// Only the first two characters of the infection code are used. NO and NA save an empty
		// ongoingInf; history character 9 becomes N for NO, J for any other non-empty code except
		// NA, and '_' otherwise, so SP saves SP and J.
		String ongoinginf = GetScandiaAuth.getFieldValue(mAdPar.scandia_donorMedicalInfoCurrent, 0, "INFECTION");
		if (ongoinginf.length()>2) {
			ongoinginf = ongoinginf.substring(0, 2);
		}
		ps = ongoinginf;
		if (ps.equals("NO") || ps.equals("NA"))
			ps ="";
		s = sql.updSQLstr_str(s, "ongoingInf", mAdPar.findData("ongoingInf"),   ps  );
		char ongInf = '_';
		if (ongoinginf.length() > 0 && ongoinginf.equals("NO") )
			ongInf = 'N';
		else if (ongoinginf.length() > 0 && ! ongoinginf.equals("NA") )
			ongInf = 'J';
		
		// Infection treatment text goes through scandia_handleComboValue for the free-text history
		// column.
		ps = GetScandiaAuth.getFieldValue_convertMacText(mAdPar.scandia_donorMedicalInfoCurrent, 0, 	"INFECTION_TREATMENT");
		s = mAdPar.scandia_handleComboValue (s,  "anamnestext", ps);
		
		// anamnes flags
		ps = mAdPar.findData("anamnes");
		// Import works on the full 10-character form, starting from the stored flags or ten
		// underscores, so positions Scandia does not set, such as 1 and 4, keep their values.
		if ( ps.length() == 0)
			ps = "__________"; // 9+1 char
		StringBuilder builder = new StringBuilder( ps );
		
		// 0
		ps =  GetScandiaAuth.getFieldValue(mAdPar.scandia_donorMedicalInfoCurrent, 0, "CARDIAC_ARREST");
		// convertYChar turns each Scandia answer into the flag character for positions 0, 2 and 3.
		builder.setCharAt( 0,  GetScandiaAuth.convertYChar (ps));
		// 2
		ps =  GetScandiaAuth.getFieldValue(mAdPar.scandia_donorMedicalInfoCurrent, 0, "LUCAS_YN");
		builder.setCharAt( 2,  GetScandiaAuth.convertYChar (ps));
		// 3
		ps =  GetScandiaAuth.getFieldValue(mAdPar.scandia_donorMedicalInfoCurrent, 0, "HYPOTENSIVE_PERIOD");
		builder.setCharAt( 3,  GetScandiaAuth.convertYChar (ps)   );
		// 4  not handled
		// if none
		if (notrauma) {
			// No trauma first sets positions 5 to 8 to N; any specific trauma seen then overwrites
			// its own position with J. Position 5 is the hidden character that convertAnamnesStr
			// drops from the screen.
			builder.setCharAt( 5,  'N'); // head
			builder.setCharAt( 6,  'N'); // abdomen
			builder.setCharAt( 7,  'N'); // thorax
			builder.setCharAt( 8,  'N'); // other
		}
		// 5
		if (headtrauma)
			builder.setCharAt( 5,  'J'); // headtrauma
		// 6
		if (buktrauma)
			builder.setCharAt( 6,  'J'); // buktrauma  
		// 7
		if (thoraxtrauma)
			builder.setCharAt( 7,  'J'); // thoraxtrauma  
		// 8
		if (othertrauma)
			builder.setCharAt( 8,  'J'); // othertrauma  
		// 9
		builder.setCharAt( 9,  ongInf); // ongoing inf (10:th character) 
						
		// Ten underscores again mean an empty column.
		ps = builder.toString();
		if (ps.equals("__________"))
			ps = "";
		s = sql.updSQLstr_str(s, "anamnes", mAdPar.findData("anamnes"),  ps);

		// durations: cardiac arrest, lucas and hypotension
		String anamnes = mAdPar.findData("anamnesDur");
		// Counts separators in the stored durations and pads to five, so a shorter stored value
		// still yields five parts.
		int count = 0;
		for ( int j=0; j<anamnes.length(); j++) {
			if (anamnes.charAt(j) == ';')
				count++;
		}
		
		// pad with ";"
		for( ; count<5; count++)
			anamnes+=";";
		// A space before every ';' keeps empty parts from being dropped by split, which discards
		// trailing empty strings: an empty stored value becomes " ; ; ; ; ;" and splits into five
		// one-space parts.
		anamnes = anamnes.replace(";", " ;");
		String[] parts = anamnes.split(";", 0);
		count = parts.length;
		// Parts 0, 2 and 3 are replaced by Scandia's cardiac arrest, LUCAS and hypotension
		// durations, so an empty Scandia value clears its part; parts 1 and 4 keep their stored
		// text, only trimmed.
		if (count>0)
			parts[0] = GetScandiaAuth.getFieldValue_convertMacText( mAdPar.scandia_donorMedicalInfoCurrent, 0,
					"CARDIAC_ARREST_DURATION").trim();
			
		if (count>1)
			parts[1] = parts[1].trim();
			
		if (count>2)
			parts[2] = GetScandiaAuth.getFieldValue_convertMacText( mAdPar.scandia_donorMedicalInfoCurrent, 0,	"LUCAS_DURATION").trim();
		if (count>3)
			parts[3] = GetScandiaAuth.getFieldValue_convertMacText( mAdPar.scandia_donorMedicalInfoCurrent, 0,	"HYPOTENSIVE_DURATION").trim();
			
		if (count>4)
			parts[4] = parts[4].trim();
		
		// Rebuilds the five parts, each followed by ';'; all empty gives an empty column, as in
		// makeAnamnDurStr.
		anamnes="";
		for (int n=0; n<5; n++) {
			anamnes+=parts[n] + ';';
		}
		if (anamnes.equals(";;;;;"))
			anamnes = "";
		s = sql.updSQLstr_str(s, "anamnesDur", mAdPar.findData("anamnesDur"),  anamnes	);
		
		// Hypertension
		ps =  GetScandiaAuth.getFieldValue(mAdPar.scandia_donorMedicalHistory, 0, "HYPERTENSION");
		// YT, YU and Y count as hypertension J, N stays N, and anything else clears the column.
		if (ps.equals("YT") || ps.equals("YU") || ps.equals("Y") )
			ps = "J";
		else if (ps.equals("N"))
			ps = "N";
		else
			ps = "";
		s = sql.updSQLstr_str(s, "hypertoni", mAdPar.findData("hypertoni"),   ps	);

		// Number of anti hypertensive therapy agents
		s =  mAdPar.addScandiaValue (s, mAdPar.scandia_donorMedicalHistory, "ANTI_HYPERTENSION_DRUGS", "no_hdrugs");

		// Cardiovascular disease
		ps =  GetScandiaAuth.getFieldValue(mAdPar.scandia_donorMedicalHistory, 0, "CARDIOVASCULAR_DISEASE");
		if (ps.equals("Y"))
			ps = "J";
		else if (ps.equals("N"))
			ps="N";
		else
			ps="";
		s = sql.updSQLstr_str(s, "hjkarlsjd", mAdPar.findData("hjkarlsjd"),   ps	);

		// Diabetes type 1, 2, 3 or N
		ps =  GetScandiaAuth.getFieldValue(mAdPar.scandia_donorMedicalHistory, 0, "DIABETES_TYPE");
		// Types 1, 2 and 3 set the diabetes flag to J; the saved type maps 1 and 3 to 1, 2 to 2,
		// and anything else to empty.
		String pps;
		if ( ps.equals("1") || ps.equals("2") || ps.equals("3") )
			pps = "J";
		else if (ps.equals("N"))
			pps = "N";
		else
			pps = "";
		s = sql.updSQLstr_str(s, "diabetes", mAdPar.findData("diabetes"),   pps	);
		
		// type 3 is stored as type 1
		if ( ps.equals("1") || ps.equals("3") )
			ps = "1";
		else if (ps.equals("2"))
			ps = "2";
		else
			ps = "";
		s = sql.updSQLstr_str(s, "diab_typ", mAdPar.findData("diab_typ"),   ps	);
		
		s =  mAdPar.addScandiaValue (s, mAdPar.scandia_donorMedicalHistory, "DIABETES_YEAR", "diab_debar");
		
		// Therapy
		// none=0  diet=1  peroral=2  insulin=3
		ps =  GetScandiaAuth.getFieldValue(mAdPar.scandia_donorMedicalHistory, 0, "DIABETES_TREATMENT");
		// Scandia treatment N, DI, PD and IN map to codes 0 to 3, the codes whose combo index is
		// code plus one in showData; other values clear the column.
		if (ps.equals("N") ) {
			ps = "0";
		} else if (ps.equals("DI") ) { // diet
			ps = "1";
		} else if (ps.equals("PD") ) { // peroral
			ps = "2";
		} else if (ps.equals("IN") ) { // insulin
			ps = "3";
		}
		else
			ps = "";
		s = sql.updSQLstr_int(s, "diab_beh", mAdPar.findData("diab_beh"),   ps	);

		return s;
	} //--------------------------------------------------------------------------------------------
	
	
	/**
	 * Opens the ICD-10 dialog seeded with the stored diagnosis; an empty result or CLOSE leaves
	 * everything as it was. A chosen value only updates the label and tooltips, and updFlikData
	 * saves it later.
	 */
	private void setPrimICD() {
		String s = mAdPar.findData("diagnICD"), s0;
		ICD10 dg = new ICD10(s, this, true, App.mApp);
		s0 = dg.getData();
		if (s0.length() == 0 || s0.equals("CLOSE"))
			return;
		mICD.setText(s0);
		mICDTxt.setToolTipText(s0);
		mPrimIcd.setToolTipText(s0);
		return;
	} //-----------------------------------------
		
	
	/**
	 * Builds the print text from current widget contents rather than stored values, so unsaved
	 * edits are included; each helper call appends one labelled item to txt.
	 */
	public String printInfo() {
		String txt, ps, s;
		
		txt = iSmartApp.addComboboxForPrinting(   getText(2), mTxenh, false, 3);	
		txt += iSmartApp.addComboboxForPrinting(   getText(30) + ":", mSjhus, false, 3);
		txt += iSmartApp.addTextfieldForPrinting(   getText(3), mAvd, false, 1);
		txt += iSmartApp.addComboboxForPrinting(   getText(12), mInremSjhus, false, 1);
		ps = firstContact.makeTidpunktStr();
		// Time strings longer than 16 characters are cut to their first 16.
		if (ps.length() > 16) // remove comma
			ps = ps.substring(0, 16);
		txt += rasHtmlViewer.addStringForPrinting( getText(6), ps, false, 1);	
		ps = tidpInkomst.makeTidpunktStr();
		if (ps.length() > 16) // remove comma
			ps = ps.substring(0, 16);
		txt += rasHtmlViewer.addStringForPrinting( getText(7), ps, false, 1);	
		ps = tidpResp.makeTidpunktStr();
		if (ps.length() > 16) // remove comma
			ps = ps.substring(0, 16);
		txt += rasHtmlViewer.addStringForPrinting( getText(8), ps, false, 1);	
		txt += iSmartApp.addTextfieldForPrinting(   getText(9), this.mLangd, false, 3);	
		txt += iSmartApp.addTextfieldForPrinting(   getText(10), this.mVikt, false, 3);	
		txt += rasHtmlViewer.addStringForPrinting( null, mBMI.getText(), false, 3);	
		txt += rasHtmlViewer.addStringForPrinting( null, mYta.getText(), false, 3);	
		
		// The digits of the KDRI label, with a decimal comma turned into a point, are printed
		// after '='; without digits, "missing" is printed.
		ps = rasDB.removeNonNumbersKeepKommaToPunkt( mKDRI.getText()  );
		if (ps.length() > 0)
			ps = "=" + ps;
		else
			ps = "missing";
		txt += rasHtmlViewer.addStringForPrinting( "KDRI", ps, false, 1);	
		
		txt += iSmartApp.addComboboxForPrinting(   iSmartApp.getText(70, "") + ":", mBlgr, false, 3);
		ps = mAdPar.findData("blgr_sign");
		if (ps.length()>0)
			txt += rasHtmlViewer.addStringForPrinting(null, "["+ps+"]", false, 3);
		txt += rasHtmlViewer.addStringForPrinting( "Rh:", (String)mRh.getSelectedItem(), false, 3);
		ps = mHLApanel.mHLAtxt.getText();
		// Only texts longer than three characters are cut, so substring(4) stays within the
		// string.
		if (ps.length()>3)
			ps = ps.substring(4); // remove 'HLA:'
		txt += rasHtmlViewer.addStringForPrinting( "HLA:", ps, false, 1);
		txt += iSmartApp.addComboboxForPrinting (getText(32) + ":", mHjDod, false, 1);
		txt += iSmartApp.addComboboxForPrinting(   getText(13), this.mDodDiagn, false, 1);
		txt += rasHtmlViewer.addStringForPrinting( getText(31), mICD.getText(), false, 1);
		txt += iSmartApp.addTextareaForPrinting(   getText(14), this.mTidsjd, false, true,1);
		txt += iSmartApp.addTextareaForPrinting(   getText(15), this.mNuvsjd, false, true,1);
		
		ps = "";
		if (htoni1.isSelected())
			ps = htoni1.getText();
		else if (htoni2.isSelected())
			ps = htoni2.getText();
		// Group titles are read from each panel's TitledBorder so the print uses the same caption
		// as the screen.
		s = ((TitledBorder)htoniPanel.getBorder()).getTitle() ;
		txt += rasHtmlViewer.addStringForPrinting(s + ":", ps, false, 3);
		// The drug count is added, lower-cased with its label, only when one is entered.
		if (mNoHDrugs.getText().length() == 0)
			s = "";
		else
			s = mHDrugsTxt.getText() + mNoHDrugs.getText();
		txt += rasHtmlViewer.addStringForPrinting(null, s.toLowerCase(), false, 3);	
		
		ps = "";
		if (hjkarlNEJ.isSelected())
			ps = (hjkarlNEJ).getText();
		else if (hjkarlJA.isSelected())
			ps = (hjkarlJA).getText();
		s = ((TitledBorder)hjkarlPanel.getBorder()).getTitle() ;
		txt += rasHtmlViewer.addStringForPrinting(s + ":", ps, false, 1);
		
		ps = "";
		if (mDMnej.isSelected())
			ps = (mDMnej).getText();
		else if (mDMtyp1.isSelected())
			ps = (mDMtyp1).getText();
		else if (mDMtyp2.isSelected())
			ps = (mDMtyp2).getText();
		s = ((TitledBorder)diabPanel.getBorder()).getTitle() ;
		txt += rasHtmlViewer.addStringForPrinting(s + ":", ps, false, 3);

		if ( mDiabDebAr.getText().length() == 0)
			s = "";
		else
			s = mDDebArTxt.getText() + mDiabDebAr.getText();
		// Treatment text is appended only when a non-blank combo entry is chosen.
		if (mDiabBeh.getSelectedIndex() > 0) {
			s += "   " + mDBehTxt.getText() + " " + mDiabBeh.getSelectedItem();
		}
		txt += rasHtmlViewer.addStringForPrinting(null, s.toLowerCase(), false, 1);	
		txt += rasHtmlViewer.addStringForPrinting(rasSmoker.getText(1) + ":", mSmoker.getSmokerStr(), false, 3);
		txt += rasHtmlViewer.addStringForPrinting(rasSmoker.getText(3), mSmoker.getYearPack(), false, 3);
		txt += rasHtmlViewer.addStringForPrinting(rasMissbruk.getText(1)+ ":", mMissbruk.getTextForPrinting(), false, 1);		
		
		// The albumin/creatinine value appears only when the field has text; the group title is
		// printed either way.
		s = "";
		if (mAKI.getText().length() >  0)
			s = s+ "   " + mPuriIdxTxt.getText().toLowerCase() + " " + mAKI.getText();
		txt += rasHtmlViewer.addStringForPrinting(((TitledBorder)puriPanel.getBorder()).getTitle() + ":", s, false, 1);
		
		txt += rasHtmlViewer.addStringForPrinting(getText(19), uSticka.getTextForPrinting(), false, 1);
		
		txt += rasHtmlViewer.addStringForPrinting(null, ( (TitledBorder)anamnPanel.getBorder()).getTitle(), true, 2);
		// One line per history row: the row label and, if answered, the selected button's text.
		for (int i=0;i< 9; i++) {
			ps = mAnamnesTxt[i].getText() + "  ";
			if (mAnamnJN[i][0].isSelected())
				ps += " : " + (mAnamnJN[i][0]).getText();
			else if (mAnamnJN[i][1].isSelected())  
				ps += " : " + (mAnamnJN[i][1]).getText();
			txt += rasHtmlViewer.addStringForPrinting(null, ps, false, 2);
		}
		txt += rasHtmlViewer.addStringForPrinting(null, mAnamnText.getText(), false, 1);
		
		return txt;
	} //-------------------------


	
	/**
	 * Writes the tab's content into an iText document from stored column values rather than
	 * widgets, so it reflects the last saved state. Codes become texts through CodeSystemPanel and
	 * lang.convertJN, and each PdfEditor.addChunk call adds a label in f1 and a value in f2 to the
	 * current paragraph. Paragraphs are added to d in screen order.
	 */
	public void addPdf(Document d) throws DocumentException {
		String ps,  langd, vikt;
		Font f1=App.pdf_f1, f2=App.pdf_f2;
		Paragraph p;

		p = new Paragraph();
		ps = CodeSystemPanel.getTextFromCode( mAdPar.findData("txenh"), CodeSystemPanel.TXUNITS, -1);
		PdfEditor.addChunk ( p, getText(2) + " ", f1, ps, f2, 0, 1);
		
		ps = CodeSystemPanel.getTextFromCode( mAdPar.findData("sjukhus"), CodeSystemPanel.HOSPITAL, -1);
		PdfEditor.addChunk ( p, getText(30) + ": ", f1, ps, f2, 0, 1);
		PdfEditor.addChunk ( p, getText(3) + " ", f1, db.restoreMacString (  mAdPar.findData("avd")), f2, 1, 0);	
		ps = CodeSystemPanel.getTextFromCode( mAdPar.findData("inremsjh"), CodeSystemPanel.HOSPITAL, -1);
		PdfEditor.addChunk ( p, getText(12) + " ", f1, ps, f2, 1, 0);
		
		ps = mAdPar.findData("tidp_1stcontact");
		if (ps.length() > 16) // remove comma
			ps = ps.substring(0, 16);
		PdfEditor.addChunk ( p,  getText(6) + " ", f1, ps, f2, 0, 1);
		ps = mAdPar.findData("tidp_inkomst");
		if (ps.length() > 16) // remove comma
			ps = ps.substring(0, 16);
		PdfEditor.addChunk ( p, getText(7) + " ", f1, ps, f2, 0, 1);
		ps = mAdPar.findData("tidp_resp");
		if (ps.length() > 16) // remove comma
			ps = ps.substring(0, 16);
		PdfEditor.addChunk ( p,  getText(8) + " ", f1, ps, f2, 1, 0);

		langd = mAdPar.findData("langd");
		PdfEditor.addChunk ( p,  getText(9) + " ", f1, langd, f2, 0, 2);
		vikt = mAdPar.findData("vikt");
		PdfEditor.addChunk ( p, getText(10) + " ", f1, vikt, f2, 1, 0);
		// BMI and body surface are printed only when both length and weight are stored;
		// non-numeric text there would make parseFloat throw.
		if (langd.length() >0 && vikt.length() >0) {
			float bmiyta[] = calcBMI( Float.parseFloat(langd), Float.parseFloat(vikt) );
			PdfEditor.addChunk ( p,   "BMI = ", f1,     db.floatToString( bmiyta[0], 1), f2, 1, 0);
			PdfEditor.addChunk ( p,   "Kroppsyta = ", f1,     db.floatToString( bmiyta[1], 2), f2, 1, 0);
		}
		// KDRI is printed only when the record holds a value.
		ps = mAdPar.findData("KDRI");
		if (ps.length()>0)
			PdfEditor.addChunk ( p,   "KDRI = ", f1,     ps, f2, 1, 0);
		
		PdfEditor.addChunk ( p, lang.get(lang.BLGR) + ": ", f1, mAdPar.findData("blgr"), f2, 0, 2);
		ps = mAdPar.findData("blgr_sign");
		if (ps.length()>0)
			PdfEditor.addChunk ( p,  "", f1, "["+ps+"]", f2, 1, 0);
		ps = mAdPar.findData("Rh");
		// Stored P and N print as pos and neg; other values print as stored.
		if (ps.contentEquals("P"))
			ps = "pos";
		else if (ps.contentEquals("N"))
			ps = "neg";
		PdfEditor.addChunk ( p,  "Rh: ", f1, ps, f2, 1, 0);
		
		d.add(p);
		
		// The HLA string is built from the HLA panel's data with its <B> and </B> tags removed by
		// the regular expression; the negative first-line indent makes continuation lines hang 20
		// units in.
		p = new Paragraph ( nHLA.makeHLAstring(mHLApanel.dataHash).replaceAll("</?B>", ""), f2);
		p.setIndentationLeft(20);
		p.setFirstLineIndent(-20);
		d.add(p);
		
		p = new Paragraph();
		ps = CodeSystemPanel.getTextFromCode( mAdPar.findData("dodsorsak"), CodeSystemPanel.BRAINDEATH, -1);
		PdfEditor.addChunk ( p, getText(32) + ": ", f1, ps, f2, 0, 1);
		ps = CodeSystemPanel.getTextFromCode( mAdPar.findData("doddiagn"), CodeSystemPanel.DONOR_DEATH_CAUSE, -1);
		PdfEditor.addChunk ( p,  getText(13) + " ", f1, ps, f2, 1, 0);
		ps = db.restoreMacString (  mAdPar.findData("diagnICD"));
		if (ps.length() > 0)
			PdfEditor.addChunk ( p, getText(31) + ": ", f1, ps, f2, 0, 1);
		// Each heading paragraph is followed by a separate indented paragraph with the free text,
		// restored from its Mac-adjusted form.
		PdfEditor.addChunk ( p, getText(14) + ": ", f1, "", f2, 0, 2);
		d.add(p);
		p = new Paragraph();
		p.setIndentationLeft(20);
		PdfEditor.addChunk ( p, "", f1, db.restoreMacString (  mAdPar.findData("tidsjd")), f2, 0, 0);
		d.add(p);
		p = new Paragraph();
		PdfEditor.addChunk ( p, getText(15) + ": ", f1, "", f2, 0, 1);
		d.add(p);
		p = new Paragraph();
		p.setIndentationLeft(20);
		PdfEditor.addChunk ( p, "", f1, db.restoreMacString (  mAdPar.findData("nuvsjd")), f2, 0, 0);
		d.add(p);
		p = new Paragraph();
		p.setTabSettings(new TabSettings(12));      
		ps = mAdPar.findData("hypertoni");
		// Flags are converted with lang.convertJN from their first character, or from 0 when the
		// column is empty.
		PdfEditor.addChunk ( p, getText(16) + ": ", f1, lang.convertJN(ps.length() > 0 ? ps.charAt(0) : 0 ), f2, 0, 1);
		ps = mAdPar.findData("no_hdrugs");
		if (ps.length() > 0 )
			PdfEditor.addChunk ( p,  getText(17) + " ", f1, ps, f2, 2, 0);
		ps = mAdPar.findData("hjkarlsjd");
		PdfEditor.addChunk ( p, getText(35) + ": ", f1, lang.convertJN(ps.length() > 0 ? ps.charAt(0) : 0 ), f2, 2, 0);
		
		ps =  mAdPar.findData("diabetes");
		PdfEditor.addChunk ( p, getText(21)  + ": ", f1,    lang.convertJN(ps.length() > 0 ? ps.charAt(0) : 0 ), f2, 0, 1);
		// Type codes 1 and 2 print as getText(22) and getText(23) in parentheses; other non-empty
		// values print as stored.
		ps = mAdPar.findData("diab_typ");
		if (ps.equals("1"))
			ps = getText(22); // Typ I
		else if (ps.equals("2"))
			ps = getText(23); // Typ II
		if (ps.length() > 0)
			PdfEditor.addChunk ( p, "", f1, "(" + ps + ")", f2, 1, 0);
			
		ps = mAdPar.findData("diab_debar");
		if (ps.length() > 0)
			PdfEditor.addChunk ( p, getText(24) + " ", f1, ps, f2, 2, 0);
		ps = mAdPar.findData("diab_beh");
		if (ps.length() > 0) {
			// Treatment code n prints getText(26 + n), so code 3 prints insulin.
			ps= getText( 26 + Integer.parseInt(ps));
			PdfEditor.addChunk ( p,  getText(25) + " ", f1, ps, f2, 2, 0);
		}
		
		d.add(p);
		
		// Smoking and abuse sections are written by their own classes directly into the document.
		rasSmoker.addPdf(d, mAdPar.findData("smoker"), f1, mAdPar.findData("yPack"), f2);
		rasMissbruk.addPdf( d, mAdPar.findData("missbruk"), f1, mAdPar.findData("missbruk_spec"), f2);

		//----------- anamnes
		p = new Paragraph();
		PdfEditor.addChunk ( p, getText(51)+":", f1, "", f2, 0, 1);
		// The history flags are shortened to the 9 screen positions, so the PDF lists the same
		// rows as the screen; durations are decoded into five parts.
		ps = convertAnamnesStr( mAdPar.findData("anamnes"), false, "");
		String durStr[] = extractAnamnDurStr(   db.restoreMacString (  mAdPar.findData("anamnesDur") )  );
		d.add(p);
		p = new Paragraph();
		p.setTabSettings(new TabSettings(12));      
		p.setIndentationLeft(20);
		if (ps.length() > 0) {
			for (int i=0; i<ps.length(); i++) {
				// Row i uses label getText(80 + i) and its flag as text; durations exist only for
				// the first five rows.
				PdfEditor.addChunk ( p, getText(80+i) + ":  ", f1,  lang.convertJN(ps.charAt(i)), f2, 0, i > 0 ? 1 : 0);
				if ( i< 5 && durStr[i].length() > 0)
					PdfEditor.addChunk ( p,  "", f1, durStr[i], f2, 2, 0);
			}
		}
		
		ps = db.restoreMacString (  mAdPar.findData("anamnestext") );
		if (ps.length()>0)
			PdfEditor.addChunk ( p,  "Kommentar: ", f2, ps, f2, 0, 1);
		d.add(p);
		
		p = new Paragraph();
		p.setTabSettings(new TabSettings(12));      
		// puri_index uses the same one-decimal rounding as the screen field.
		ps = mAdPar.findData("puri_index");
		if (ps.length()>0)
			ps = Float.toString( (int)(10*(Float.valueOf(ps).floatValue() + 0.05))/10f);
		PdfEditor.addChunk ( p,  getText(20)+ " ", f1, ps, f2, 0, 2);
		d.add(p);
	}//------------------------
	

	

/**
 * Recomputes the BMI and body-surface labels from the length (cm) and weight (kg) fields, and
 * rewrites the weight field with a point in place of a comma. For 180 cm and 81 kg, BMI = 81 / 1.8
 * / 1.8 = 25.0.
 */
private void calcBMI() {
	String s;
	s = mLangd.getText();
	// Non-numeric characters are stripped from the length, and empty text counts as 0.
	s = rasDB.removeNonNumbers(s);
	float langd = (s.equals("") ? 0 : Float.parseFloat(s));
	s = mVikt.getText();
	s = s.replace( ',', '.');
	mVikt.setText(s);
	// The weight text is parsed as it stands, so other non-numeric characters make parseFloat
	// throw.
	float vikt = (s.equals("") ? 0 : Float.parseFloat(s));
	
	float bmi = 0;
	if (langd>0)
		bmi = vikt/(langd/100)/(langd/100);
	// The BMI is blanked for implausible input, meaning length under 40, weight under 3 or BMI
	// under 5; otherwise it is truncated to one decimal.
	if (langd<40 || vikt<3 || bmi<5)
		s = "";
	else
		s = "BMI="+Float.toString(  (int)(10*bmi)/10f );
	mBMI.setText(s);
	
	// Body surface in square metres by the Du Bois formula, rounded to two decimals: 180 cm and 81
	// kg give about 2.01. Values under 0.1, as when either field is empty, are not shown.
	float kyta =(float) ( Math.pow(vikt, 0.425) * Math.pow(langd, 0.725)  *  0.007184 );
	if (kyta<0.1)
		s = "";
	else
		s = getText(11)    //  "Kroppsyta="
			+ Float.toString(  (int)(100*(kyta+0.005))/100f );
	mYta.setText(s);
} //------------------------

	
	/**
	 * Returns BMI and body surface for a length in cm and a weight in kg with the screen formulas,
	 * without rounding or plausibility checks; a zero length returns -1 for both.
	 */
	public float[] calcBMI(float langd, float vikt) {
	float retur[] = new float[] { -1, -1 };

	if (langd == 0)
		return retur;
	
	retur[0] = vikt/(langd/100)/(langd/100);  // bmi
	retur[1] = (float)(  Math.pow(vikt, 0.425) * Math.pow(langd, 0.725)  *  0.007184 ); // kroppsyta
	return retur;
} //------------------------

	
	/**
	 * Opens the DCD data dialog for the current record id, creating it once and later reactivating
	 * it with the new id.
	 */
	public void setDCDdata() {	
		String idStr =  mAdPar.mDataDesc.findData("id");
		if (mDCDdialog==null)
			mDCDdialog = new DCDdataDialog(mAdPar, idStr) ;
		else
			mDCDdialog.activate(idStr);
	} //-------------------------------

	
	/**
	 * Joins the five duration fields into one string with ';' after each part; a ';' typed inside
	 * a field becomes a space so it cannot shift later parts. Fields 10 min, empty, 5 min, empty,
	 * empty give 10 min;;5 min;;;, and all-empty fields save as an empty column.
	 */
	private String makeAnamnDurStr() {
		String ps = "";
		
		for (int i=0; i<5; i++) {
			String part = mAnamnDur[i].getText().trim();
			ps +=  part.replace( ';', ' ') + ';';
		}

		// Masked and Mac-adjusted like the other free texts; extractAnamnDurStr reverses both
		// steps.
		ps =  db.maskTabReturn ( ps );
		ps = db.adjustMacString (ps);

		if (ps.equals(";;;;;"))
			ps = "";
		
		return ps;
	} //------------------------------------------

	
	/**
	 * Splits a stored duration string into five parts, each ending at the next ';'. For 10 min;;5
	 * min;;; the result is 10 min, empty, 5 min, empty, empty; a value with no ';' at all leaves
	 * all five empty.
	 */
	private String[] extractAnamnDurStr(String s) {
		String retur[] = new String[] { "", "", "", "", "" };
		
		// An empty column gives five empty parts without further parsing.
		if (s.length() == 0)
			return retur;
		
		s = db.restoreMacString ( db.demaskTabReturn (  s ) );
		
		int pos, prev;
		pos = 0;
		for (int i = 0; i < 5; i++) {
			prev = pos;
			pos = s.indexOf(';', pos);
			if (pos == -1) 
				continue;
			retur[i] = s.substring(prev, pos);
			pos++;
		}
		return retur;
	} //--------------------------------------------------------

	
	/** Open up existing document or open scan dialog and create PDF etc */
	public void scanAnamnes() {
		// The record starts from the stored scan_anamnes_uid and the donor id, so an existing link
		// opens that document.
		DocRecord docrec = new DocRecord( mAdPar.findData("scan_anamnes_uid"),   mAdPar.findData("id"),  "PU", "", "Anamnes", "", mAdPar);    	
		docrec.ownercol="scan_anamnes_uid";  // in SQL-table
		docrec.hideData = mAdPar.makeHideData();
		// Saving a scanned form requires the coordinator role and a non-guest database.
		docrec.maysave = Roles.findRoles(Roles.ROLES.KOORD) && ! mAdPar.isGuestDB; 

		// A null record from reading or saving ends the flow; a document newly read from file is
		// saved before it is shown.
		docrec = IdDocuments.document_read(docrec);
		if (docrec==null)
			return;
		if (docrec.readFromFile) {
			docrec  = IdDocuments.document_save(docrec);
			if (docrec==null)
				return;
		}
		IdDocuments.document_show(docrec);
	} //-------------------------------------
	
	/** Open up existing document or open scan dialog and create PDF etc */
	public void scanBlodgruppering() {
		// Same flow as scanAnamnes, linked through the scan_blgr_uid column.
		DocRecord docrec = new DocRecord( mAdPar.findData("scan_blgr_uid"),   mAdPar.findData("id"),  "PU", "", "Blodgruppering", "", mAdPar);    	
		docrec.ownercol="scan_blgr_uid";  // in SQL-table
		docrec.hideData = mAdPar.makeHideData();
		docrec.maysave = Roles.findRoles(Roles.ROLES.KOORD) && ! mAdPar.isGuestDB;
		docrec = IdDocuments.document_read(docrec);
		if (docrec==null)
			return;
		if (docrec.readFromFile) {
			docrec  = IdDocuments.document_save(docrec);
			if (docrec==null)
				return;
		}
		IdDocuments.document_show(docrec);
	} //-------------------------------------
	

	
	
	/**
	 * Creates every widget with absolute positions: x and y step through rows, and each item is
	 * placed after the measured width of its neighbour. The anamnesis column is built last at the
	 * saved height y1, after which updateFirstRowGui aligns and pads rows, and the panel is
	 * wrapped in a rasScrollPane and added as a tab of mAdPar.mNedreTab.
	 */
	public void makeGUI() {		
		int x, y, m_x;
		
		setLayout(null);

		java.awt.Font f = App.mF9;

		x=15; y=8;
		mTxenhTxt = gui.makeJLabel( getText(2), x, y, -1, 18, f, false, this, mLabels);
		// Widgets created at 0,0 in the first row get their final places from updateFirstRowGui.
		mTxenh = gui.makeJComboBox(0,0, 100, 18, f, false, false, this, null, mComboBoxes);
		// A blank first item lets an unset unit be shown and saved as empty; the other code combos
		// follow the same pattern.
		mTxenh.addItem("");
		ArrayList<String> list = CodeSystemPanel.getTextList(CodeSystemPanel.TXUNITS, 1, false);
		for (int i=0; i < list.size(); i++) {
			mTxenh.addItem( list.get(i) );
		}
		gui.adjustJComboBoxWidth(mTxenh);

		mSjhus = new sjukhusMenu(   getText(30) + ":", 0, 0, 200, 18, this);
		// Both hospital menus get a back-reference to this panel.
		mSjhus.setAdPanelFlik01(this);

		mAvdTxt = gui.makeJLabel( getText(3), 0, 0, -1, 18, f, false, this, mLabels);
		mAvd = gui.makeJTextField(0, 0, 70, 18, f, false, this, null, mTextFields);
		mLCodeTxt = gui.makeJLabel( getText(5), 0, 0, -1, 18, f, false, this, mLabels);
		mLocalCode = gui.makeJTextField(0, 0, 120, 18, f, false, this, null, mTextFields);
		//----------------------------------------------------------
		mHS = gui.makeJButton("HS", 0, 0, 50, 16, f, false, this, this, mButtons);
		// ------------------------------------------------------------
		x=15; y+=25;
		firstContact = new rasTidpunkt ( getText(6), true, x , y, this, f, mTidpunkter);	
		x+=100;
		mDCD =  gui.makeJCheckBox("DCD", x , y, -1, 18, f, false, this, this, mCheckBoxes);	
		// The DCD checkbox and button are first placed on the first-contact row and moved once the
		// KDRI position is known.
		mDCDdata =  gui.makeJButton( "DCD-data", x + mDCD.getWidth() + 5, y, 90, 16, f, false, this, this, null);	
		
		x=15; y+=25;
		tidpInkomst = new rasTidpunkt ( getText(7), true, x , y, this, f, mTidpunkter);	
		x += tidpInkomst.getWidth() + 10;
		tidpResp = new rasTidpunkt ( getText(8), true, x, y, this, f, mTidpunkter);	

		// This row continues with length, weight, BMI, body surface and KDRI labels, each placed
		// from the width of what precedes it.
		x += tidpResp.getWidth() + 40;
		mLangdTxt = gui.makeJLabel( getText(9), x, y, -1, 18, f, false, this, mLabels);
		x += mLangdTxt.getWidth() + 5;
		mLangd = gui.makeJTextField(x, y, 40, 18, f, false, this, this, mTextFields);

		x += 50;
		mViktTxt = gui.makeJLabel( getText(10), x, y, -1, 18, f, false, this, mLabels);
		x += mViktTxt.getWidth() + 5;
		mVikt = gui.makeJTextField(x, y, 40, 18, f, false, this, this, mTextFields);
		x += 50;
		mBMI= gui.makeJLabel( "", x, y, 65, 18, f, true, this, null);
		x += 65;
		mYta= gui.makeJLabel( "", x, y, 100, 18, f, true, this, null);
		x += 110;
		mKDRI = gui.makeJLabel( "KDRI missing", x, y, 100, 18, f, true, this, mLabels);
		// m_x, the right edge of the KDRI label, becomes the preferred width of the panel.
		m_x =  x + 100;	 // max width for all items
		// The DCD controls move to start just left of the KDRI column, with small vertical offsets
		// on their row.
		int _xj = x - 4;  // position for DCD stuff
		mDCD.setLocation(_xj, mDCD.getY()+4);
		mDCDdata.setLocation(_xj + mDCD.getWidth() + 5, mDCDdata.getY()+6);
		
		//----------------------------------------

		String s = iSmartApp.getText(70, "") + ":";  // Blodgrupp
		x=15; y+=25;
		mBlgrTxt = gui.makeJLabel( s, x, y, -1, 18, f, false, this, mLabels);

		x = x + mBlgrTxt.getWidth() + 5;
		mBlgr = gui.makeJComboBox(x, y , 50, 18, f, false, false, this, null, mComboBoxes);
		iSmartApp.fillBlgrMenu(mBlgr); 
		gui.adjustJComboBoxWidth(mBlgr);

		// --------------------------------------
		mScanBlgr =  gui.makeJButton( getText(102), x + mBlgr.getWidth() + 5, y+1, 80, 16, f, false, this, this, mButtons);	
		// Rh label, Rh combo and antibody button follow on the same row, each x summing all widths
		// before it.
		mRhTxt = gui.makeJLabel( "Rh:", x + mBlgr.getWidth() + 5 + mScanBlgr.getWidth() + 5, y, -1, 18, f, false, this, mLabels);
		mRh = gui.makeJComboBox(  x + mBlgr.getWidth() + 5 + mScanBlgr.getWidth() + 5 + mRhTxt.getWidth() + 5, y , 55, 18, f, false, false, this, null, mComboBoxes);
		mRh.addItem("");
		mRh.addItem("pos");
		mRh.addItem("neg");
		gui.adjustJComboBoxWidth(mRh);

		// ----------------
		mIrrAb =  gui.makeJButton( "Ab screen", x + mBlgr.getWidth() + 5 + mScanBlgr.getWidth() + 5 + mRhTxt.getWidth() + 5 + mRh.getWidth() + 5, y+1, 100, 16, f, false, this, this, mButtons);	
		// Pressing Ab screen shows the stored irrAb text in a message.
		mIrrAb.addActionListener( e-> db.message( mAdPar.findData("irrAb") ) );
		
	   	add(mHLApanel = new nHLA( mAdPar, gui.mF9));  //   parent, font
	   	
		// The HLA panel starts after all blood-group row items and stretches to 20 pixels short of
		// the tab's width.
		x = x + mBlgr.getWidth() + 5 + mScanBlgr.getWidth() + 5 +  mIrrAb.getWidth() + 10 + mRh.getWidth() + 5 + mRhTxt.getWidth() + 5;
		mHLApanel.setLocation(   new Point(x,y-2)   );
		mHLApanel.setSize(  new Dimension(  mAdPar.mNedreTab.getWidth()-x - 20, 24)   );
		// --------------------
		s = getText(12); // Inrem sjukhus
		x=15; y+=30; 
		// The admitting hospital menu starts a new row; the brain-death and diagnosis combos are
		// placed from its width and later realigned from its end position.
		mInremSjhus = new sjukhusMenu( s , 15, y, 0, 18, this);
		mInremSjhus.setAdPanelFlik01(this);
		
		mHjDodTxt = gui.makeJLabel( getText(32) + ":", x + mInremSjhus.getW() + 10, y, -1, 18, f, false, this, mLabels);
		mHjDod = gui.makeJComboBox( x + mInremSjhus.getW() + 10 + mHjDodTxt.getWidth() + 5, y, -1, 18, f, false, false, this, null, mComboBoxes);
		
	    list = CodeSystemPanel.getTextList(CodeSystemPanel.BRAINDEATH, -1, false);
		mHjDod.addItem("");
		for (int i=0; i<list.size(); i++)
			mHjDod.addItem(list.get(i));
		gui.adjustJComboBoxWidth(mHjDod);
		
		mDDiagnTxt = gui.makeJLabel( getText(13), x + mInremSjhus.getW() + 10 + mHjDodTxt.getWidth() + 5 + mHjDod.getWidth() + 10, y, -1, 18, f, false, this, mLabels);
		mDodDiagn = gui.makeJComboBox( x + mInremSjhus.getW() + 10 + mHjDodTxt.getWidth() + 5 +mHjDod.getWidth() + 10 + mDDiagnTxt.getWidth() + 5, y, -1, 18, f, false, false, this, null, mComboBoxes);
		// Up to 25 death-cause entries are shown before the list scrolls.
		mDodDiagn.setMaximumRowCount(25);
	    list = CodeSystemPanel.getTextList(CodeSystemPanel.DONOR_DEATH_CAUSE, -1, false);
		mDodDiagn.addItem("");
		for (int i=0; i<list.size(); i++)
			mDodDiagn.addItem(list.get(i));
		gui.adjustJComboBoxWidth(mDodDiagn);


		s = getText(31) + ":";  
		x = 15; y+=30; 
		mICDTxt = gui.makeJLabel(s, 15, y, -1, 18, f, false, this, mLabels);

		mPrimIcd = gui.makeJButton("ICD-10", x+mICDTxt.getWidth()+5, y, 80, 16, f, false, this, this, mButtons);
	 
		// A very wide label holds the chosen ICD-10 text.
		mICD = gui.makeJLabel("", x+mICDTxt.getWidth()+5+85, y, 2000, 18, f, false, this, mLabels);

		//-------------------------------------------------------                                                        tidigare sjd-------------
		x=15; y+=30; int y1=y;
		// Previous diseases panel; y1, saved just above, later places the anamnesis panel at the
		// same height.
		TitledBorder bord = BorderFactory.createTitledBorder( getText(14) );
		bord.setTitleFont(App.mF10b);
		tidPanel = gui.makeJPanel(x, y, 300, 120, bord, this, 'n');
		tidPanel.setEnabled(false);

		mTidsjd = gui.makeJTextArea(0, 0, 300, 120, App.mF10, false, this, false, mTextAreas);
		mTidsjd.setLineWrap(true);
		mTidsjd.setWrapStyleWord(true);
		
		sc1 = new JScrollPane(mTidsjd);
		sc1.setEnabled(false);
		// The text area sits in a scroll pane inside an inner panel inset 4 pixels from the left
		// and 15 from the top, below the border title.
		sc1Panel = gui.makeJPanel(4, 15, 292, 102, null, tidPanel, 'B');
		sc1Panel.add(sc1);
		
		// ***************************************************  NUVARANDE sjd *****************************
		x=315; 
		bord = BorderFactory.createTitledBorder( getText(15) );
		bord.setTitleFont(App.mF10b);
		nuvPanel = gui.makeJPanel(x, y, 300, 120, bord, this, 'n');
		nuvPanel.setEnabled(false);

		mNuvsjd = gui.makeJTextArea(0, 0, 300, 120, App.mF10, false, this, false, mTextAreas);
		mNuvsjd.setLineWrap(true);
		mNuvsjd.setWrapStyleWord(true);

		sc2 = new JScrollPane(mNuvsjd);
		sc2.setEnabled(false);
		// ---------------------------
		sc2Panel = gui.makeJPanel(4, 15, 292, 102, null, nuvPanel, 'B');
		sc2Panel.add(sc2);
		
		y+=120; 
		// ############    HYPERTONI    ###################
		bord = BorderFactory.createTitledBorder( getText(16) );
		bord.setTitleFont(App.mF10b);
		// The hypertension panel starts under the previous-diseases panel; x is still 315 here, so
		// x-300 is 15.
		htoniPanel = gui.makeJPanel(x-300, y, 220, 45, bord, this, 'n');
		htoniPanel.setEnabled(false);
		
		grHy = new ButtonGroup();
		
        String str = App.localize(R_string.R.NO);
		x = 10;
		htoni2 = gui.makeJRadioButton(str, x, 18, -1,18, f, false, grHy, htoniPanel, this, null);

        str = App.localize(R_string.R.YES);
		x += htoni2.getWidth();
		htoni1 = gui.makeJRadioButton(str, x, 18, -1,18, f, false, grHy, htoniPanel, this, null);
		
		x =x + htoni1.getWidth();
		mHDrugsTxt = gui.makeJLabel( getText(17), x+10, 18, -1, 18, f, false, htoniPanel, mLabels);
		x += mHDrugsTxt.getWidth();
		mNoHDrugs = gui.makeJTextField(x+15, 18, 25, 18, f, false, htoniPanel, null, mTextFields);
		
		// Each group panel is resized to end 10 pixels after its last child.
		htoniPanel.setSize(  x+15+mNoHDrugs.getWidth()+10, htoniPanel.getHeight() );
		
		bord = BorderFactory.createTitledBorder( getText(35) );
		bord.setTitleFont(App.mF10b);
		hjkarlPanel = gui.makeJPanel(235, y, 110, 45, bord, this, 'n');			// Hjärt/kärl
		grHjkarl = new ButtonGroup();
		
        str = App.localize(R_string.R.NO);
		x = 10;
		hjkarlNEJ = gui.makeJRadioButton(str, x, 18, -1, 18, f, false, grHjkarl, hjkarlPanel, this, null);
		hjkarlJA = gui.makeJRadioButton(App.localize(R_string.R.YES), 
				                        x = x+this.hjkarlNEJ.getWidth(), 18, -1,18, f, false, grHjkarl,  hjkarlPanel, this, null);
		hjkarlPanel.setSize ( x + hjkarlJA.getWidth() + 10,  hjkarlPanel.getHeight());
		
		bord = BorderFactory.createTitledBorder( getText(18) );
		bord.setTitleFont(App.mF10b);
		// The urinary protein panel and dipstick component follow on the same row;
		// updateFirstRowGui moves them to the right of the cardiovascular panel.
		puriPanel = gui.makeJPanel(  345, y, 270, 45, bord, this, 'n');			// Urinprotein
		puriPanel.setEnabled(false);
		
		str =  getText(20);
		x = 10;
		mPuriIdxTxt = gui.makeJLabel( str, x, 18, -1, 18, f, false, puriPanel, mLabels);

		mAKI = gui.makeJTextField( x + mPuriIdxTxt.getWidth() + 5, 18, 50, 18, f, false, puriPanel, null, mTextFields);
		puriPanel.setSize( x + mPuriIdxTxt.getWidth()+5 + mAKI.getWidth() + 10, puriPanel.getHeight());

		add(uSticka =  new rasUrinsticka( 500,   y));
			
		// #################### DIABETES #############
		bord = BorderFactory.createTitledBorder(  getText(21) );
		bord.setTitleFont(App.mF10b);
		y+=45;
		diabPanel = gui.makeJPanel(15, y, 600, 45, bord, this, 'n');
		diabPanel.setEnabled(false);

		grDiab = new ButtonGroup();
		x = 10;
		mDMnej = gui.makeJRadioButton( App.localize(R_string.R.NO),x, 18, -1,  18, f, false, grDiab, diabPanel, this, null);
		mDMtyp1 = gui.makeJRadioButton(  getText(22),  x+= mDMnej.getWidth() , 18, -1, 18, f, false, grDiab, diabPanel, this, null);
		mDMtyp2 = gui.makeJRadioButton(getText(23),   x += mDMtyp1.getWidth(), 18, -1, 18, f, false, grDiab, diabPanel, this, null);
		x += mDMtyp2.getWidth();

		mDDebArTxt = gui.makeJLabel(getText(24), x +10, 18, -1, 18, f, false, diabPanel, mLabels);
		x = x +10 + mDDebArTxt.getWidth() + 5;
		mDiabDebAr = gui.makeJTextField(x,  18, 40, 18, f, false, diabPanel, this, mTextFields);
		mDBehTxt = gui.makeJLabel(  getText(25), x+50 , 18, -1, 18, f, false, diabPanel, mLabels);
		
		mDiabBeh = gui.makeJComboBox(  x+50 + mDBehTxt.getWidth() + 5 , 18, 140, 18, f, false, false, diabPanel, null, mComboBoxes);
		mDiabBeh.addItem("");
		// Treatment items getText(26) to getText(29) follow the blank item, giving the index =
		// code + 1 mapping used by showData and updFlikData.
		for (int i=0; i<4; i++)
			mDiabBeh.addItem(    getText(26 + i)    );
		 
		gui.adjustJComboBoxWidth(mDiabBeh);
		
		diabPanel.setSize(    x+50 + mDBehTxt.getWidth() + 5+mDiabBeh.getWidth()  + 10, diabPanel.getHeight()    );
		
		// Smoker starts under the diabetes panel, and abuse sits directly to its right.
		add(mSmoker =  new rasSmoker( 15, y += diabPanel.getHeight(), -1 ));  // tobak
		
		add(mMissbruk =  new rasMissbruk( mSmoker.getX()+mSmoker.getWidth(), y, -1));
		// ===========================  Spara ================= 
		y+=50;
		mSave =  gui.makeJButton( App.localize(R_string.R.SAVE), 15, y, 70, 16, f, false, this, this, null);
		
		String ps = getText(100);
		y+=50;
		mScanAnamnes =  gui.makeJButton(ps, 15, y, 225, 16, f, false, this, this, mButtons);	
		
		// Must run before updateFirstRowGui, which moves and resizes anamnPanel and
		// mAnamnTextPanel.
		makeAnamnesGUI(615, y1);
		
		updateFirstRowGui();
		
		// The height ends 30 pixels below the scan button.
		setPreferredSize(  new Dimension( m_x, y+30)    );
		
		// The tab text is getText(1) and its tooltip getText(200).
		mAdPar.mNedreTab.addTab(getText(1), null, new rasScrollPane(this), getText(200));
	} //----------------------------------------

	
	
	/**
	 * Places widgets whose positions depend on measured neighbour widths, and pads the left-hand
	 * groups so their rows end at the same x. Runs from makeGUI and again near the end of
	 * showData.
	 */
	public void updateFirstRowGui() {
		int x, y, w, w1, w2, w3;
		
		// First row: unit label, unit combo, hospital menu, ward, local code and HS button, each
		// at the end of the previous item plus a 5 or 10 pixel gap; the HS button leaves an extra
		// 125.
		x =mTxenhTxt.getX();
		y= mTxenhTxt.getY();
		mTxenh.setLocation(x + mTxenhTxt.getWidth() + 5,  y);
		mSjhus.setNewLocation(x + mTxenhTxt.getWidth() + 5 + mTxenh.getWidth()+ 10, y);
		mAvdTxt.setLocation(x + mTxenhTxt.getWidth() + 5 + mTxenh.getWidth()+ 10+ mSjhus.getW() + 10, y);
		mAvd.setLocation(x + mTxenhTxt.getWidth() + 5 + mTxenh.getWidth()+ 10+ mSjhus.getW() + 10 +  mAvdTxt.getWidth() + 5, y);
		mLCodeTxt.setLocation(x+mTxenhTxt.getWidth() + 5 + mTxenh.getWidth()+ 10+ mSjhus.getW() + 10 +  mAvdTxt.getWidth() + 5 + mAvd.getWidth()  + 10,  y);
		mLocalCode.setLocation( x+mTxenhTxt.getWidth() + 5 + mTxenh.getWidth()+ 10+ mSjhus.getW()+ 10 +  mAvdTxt.getWidth() + 5 + mAvd.getWidth()
				                + 10 +  mLCodeTxt.getWidth() + 5, y   );
		mHS.setLocation( x+ mTxenhTxt.getWidth() + 5 + mTxenh.getWidth()+ 10+ mSjhus.getW() + 10
				         +  mAvdTxt.getWidth() + 5 + mAvd.getWidth() + 10 
		                 +  mLCodeTxt.getWidth() + 5 + 125, 
		                 y );

		// The brain-death and diagnosis items follow the admitting hospital menu's end position.
		x = mInremSjhus.getEndX()+ 10;
		y =  mInremSjhus.getY();
		mHjDodTxt.setLocation(x, y);
		mHjDod.setLocation(this.mInremSjhus.getEndX()+ 10 + this.mHjDodTxt.getWidth() + 5, y); 
		mDDiagnTxt.setLocation(x  + this.mHjDodTxt.getWidth() + 5 +this.mHjDod.getWidth() + 10 , y); 
		mDodDiagn.setLocation( x  + this.mHjDodTxt.getWidth() + 5 +this.mHjDod.getWidth() + 10 + mDDiagnTxt.getWidth() + 5, y);


		// adjust width of left areas
		w1 = htoniPanel.getWidth() + hjkarlPanel.getWidth() + puriPanel.getWidth(); // panel width
		w2 = diabPanel.getWidth();
		w3 = mSmoker.getWidth()+mMissbruk.getWidth();
		// w is the widest of three rows: hypertension, cardiovascular and protein panels;
		// diabetes; smoker plus abuse.
		w =  w1 > w2 ? w1 : w2;
		w =  w > w3 ? w : w3;
		
		// Narrower rows are padded to w: a third of the gap to each first-row panel, the whole gap
		// to diabetes, half each to smoker and abuse. For widths 600, 620 and 650, w is 650; the
		// three panels each grow by 16 (50 / 3), diabetes by 30, and the last row not at all, so
		// integer division can leave a few pixels short.
		int padd = w1 < w ? w - w1 : 0;
		htoniPanel.setSize(  htoniPanel.getWidth() + padd/3, htoniPanel.getHeight()  );
		hjkarlPanel.setLocation( htoniPanel.getX()+htoniPanel.getWidth(), hjkarlPanel.getY());
		hjkarlPanel.setSize( hjkarlPanel.getWidth() + padd/3, hjkarlPanel.getHeight());
		puriPanel.setLocation( hjkarlPanel.getX()+hjkarlPanel.getWidth(), puriPanel.getY());
		puriPanel.setSize( puriPanel.getWidth() + padd/3, puriPanel.getHeight());
		
		uSticka.setLocation(puriPanel.getX()+puriPanel.getWidth(), uSticka.getY());
		padd = w2 < w ? w - w2 : 0;
		diabPanel.setSize(  diabPanel.getWidth() + padd, diabPanel.getHeight()  );  

		padd = w3 < w ? w - w3 : 0;
		mSmoker.setSize(mSmoker.getWidth()+padd/2, mSmoker.getHeight());
		this.mMissbruk.setLocation(mSmoker.getX()+ mSmoker.getWidth(), mMissbruk.getY());
		mMissbruk.setSize(mMissbruk.getWidth()+padd/2, mMissbruk.getHeight());
		
		// The dipstick component spans the height of all three rows.
		this.uSticka.setSize(uSticka.getWidth(),  htoniPanel.getHeight() + diabPanel.getHeight() + mSmoker.getHeight()  );

		// adjust width of dual text areas
		w += uSticka.getWidth();
		// The two text panels share, half each, the difference between the padded row width plus
		// the dipstick width and their own combined width.
		w1 = tidPanel.getWidth() + nuvPanel.getWidth(); // panel width
		padd = (w-w1)/2;
		tidPanel.setSize(  tidPanel.getWidth() + padd, tidPanel.getHeight()  );  
		sc1Panel.setSize(  tidPanel.getWidth() + padd - 8 , sc1Panel.getHeight()  );  

		// Each following panel moves to the right edge of the previous one after resizing.
		nuvPanel.setLocation(  tidPanel.getX()+tidPanel.getWidth(), nuvPanel.getY()  );
		nuvPanel.setSize(  nuvPanel.getWidth() + padd, nuvPanel.getHeight()  );
		sc2Panel.setSize(  nuvPanel.getWidth() + padd - 8 , sc2Panel.getHeight()  );

		anamnPanel.setLocation( nuvPanel.getX()+nuvPanel.getWidth(), anamnPanel.getY());
		
		// height 
		anamnPanel.setSize( anamnPanel.getWidth(), (mSmoker.getY() -  tidPanel.getY()) + mSmoker.getHeight());
		
		// The history text panel fills the rest of the anamnesis panel's height, less 5 pixels.
		mAnamnTextPanel.setSize( mAnamnTextPanel.getWidth(), anamnPanel.getHeight() - mAnamnTextPanel.getY() -5 );
	} //------------------------------------------

	
	/**
	 * Builds the anamnesis panel at x,y: nine labelled Yes/No rows, duration fields beside the
	 * first five, the infection combo beside the ninth, and a free-text area below. The Yes
	 * buttons are aligned after the widest row label.
	 */
	private void makeAnamnesGUI(int x, int y) {
		String str;
		int y1, maxlen;
		java.awt.Font f = App.mF10;
		TitledBorder bord;
		
			// Anamnes text
			mAnamnesTxt = new JLabel[9];
			// Arrays are sized to the nine rows and five duration fields that showData,
			// updFlikData and dimGUI index directly.
			butGr = new ButtonGroup[9];
			mAnamnJN = new JRadioButton[9][2];
			mAnamnDur = new JTextField[5];
			
			maxlen = 0;
			FontMetrics f_metr;
			Rectangle2D bounds;
			for (int i=0; i<9; i++) {
				// FontMetrics has a protected constructor, so an empty anonymous subclass measures
				// each label in font f; the largest width plus 10 becomes the column for Yes.
				f_metr = new FontMetrics(f) {
					private static final long serialVersionUID = 4178573832977142754L;
				};
				bounds = f_metr.getStringBounds(  getText(80+i), null );
				if (bounds.getWidth() > maxlen)
					maxlen = (int)bounds.getWidth();
			}

			bord = BorderFactory.createTitledBorder( getText(51) );
			bord.setTitleFont(new java.awt.Font("Verdana", java.awt.Font.BOLD, 10));
			// The initial width and height are overwritten at the end from the placed children.
			anamnPanel = gui.makeJPanel(x, y, 300, 255, bord, this, 'n');
			anamnPanel.setEnabled(false);
			
			x=15; y1=15; 
			maxlen +=10;
			for (int i=0; i<9; i++) {
				mAnamnesTxt[i] = gui.makeJLabel( getText(80+i), x, y1, -1, 18, f, false, anamnPanel, mLabels);
				butGr[i] = new ButtonGroup();
				
				mAnamnJN[i][0] = gui.makeJRadioButton(App.localize(R_string.R.YES), x+maxlen, y1, -1,18, f, false, butGr[i], anamnPanel, null, null);
				// No sits 40 pixels after Yes; durations and the infection combo start 90 pixels
				// after Yes.
				mAnamnJN[i][1] = gui.makeJRadioButton(App.localize(R_string.R.NO), x + maxlen + 40, y1, -1,18, f, false, butGr[i], anamnPanel, null, null);
				
				// Anamnes key duration
				if (i<5)
					mAnamnDur[i]= gui.makeJTextField(x + maxlen + 90, y1, 200,18, f, false, anamnPanel, null, null);
				
				if ( i==8 ) {
					str = "";
					// Items follow the order of the codes in getOngoingCode after a blank first
					// item, so each text maps back to its code.
					String infs[] = new String[] {  str, getText("US"), getText("SP"), getText("EN"),
							getText("MV"), getText("MB"), getText("PN"), getText("ED"),
							getText("GS"), getText("OV"), getText("OF"), getText("OB")
					};
					ongoingInf = gui.makeJComboBox(  infs, x + maxlen + 90, y1, 200,18, f, false, false, anamnPanel, null, null);
					ongoingInf.setMaximumRowCount(20);
				}				
				y1+=18;
			} // for (
			// Answering the infection row enables or clears the infection combo at once.
			mAnamnJN[8][0].addActionListener( e-> updInfMenu() );
			mAnamnJN[8][1].addActionListener( e-> updInfMenu() );

			mAnamnText = gui.makeJTextArea( 0, 0, 300, 120, f, false, anamnPanel, false, mTextAreas);
			mAnamnText.setLineWrap(true);
			mAnamnText.setWrapStyleWord(true);

			JScrollPane scx = new JScrollPane(mAnamnText);
			scx.setEnabled(false);

			// The text panel starts 5 pixels under the last row and fills up to y 245;
			// updateFirstRowGui later resets its height.
			mAnamnTextPanel = gui.makeJPanel(15, y1+5, 270, 245-y1, null, anamnPanel, 'B');
			mAnamnTextPanel.add(scx);

			// The panel width ends 8 pixels after the duration fields.
			anamnPanel.setSize( mAnamnDur[0].getX()+ mAnamnDur[0].getWidth() + 8, mAnamnTextPanel.getY()+mAnamnTextPanel.getHeight()+8      );
	} //------------------------------------------

	
	
	
	/**
	 * Converts the history flags between the 10-character stored form and the 9 screen rows.
	 * Position 5 of the stored form has no screen row: loading drops it, and saving re-inserts it
	 * from oldAnamn or as '_'. Strings of any other length are returned unchanged.
	 */
	String convertAnamnesStr(String s, boolean tolong, String oldAnamn) {
		if (tolong) { // read 9 char from screen and make 10, insert skip char
			if (s.length() == 9) {
				// The stored character at 5 is kept only when oldAnamn is a full 10-character
				// value.
				char ch = oldAnamn.length() == 10 ? oldAnamn.charAt(5) : '_' ;
				
				s = s.substring(0, 5) +  ch + s.substring(5);
			}
		} else { // read 10 char from db, remove skip char before return to screen
			// Stored JN___J____ becomes JN_______ on screen.
			if (s.length() == 10) 
				s = s.substring(0, 5) + s.substring(6);
		}
		return s;
	} //---------------------------


/**
 * The infection combo is usable only while the current-infection row, index 8, is Yes; otherwise
 * it is reset to the blank item, which saves an empty ongoingInf.
 */
private void updInfMenu() {
	boolean b = this.mAnamnJN[8][0].isSelected();
	ongoingInf.setEnabled(b);
	if (!b)
		ongoingInf.setSelectedIndex(0);
} //-------------------------------------

	


	/**
	 * Enables the editing widgets when dim is false and disables them when it is true.
	 * Sub-components take dim directly while plain Swing widgets get !dim; afterwards dimHtoniGUI,
	 * dimDiabGUI and updInfMenu re-apply the rules that depend on current selections.
	 */
	public void dimGUI(boolean dim) {
		super.dimGUI( !dim  );
	
		tidPanel.setEnabled( !dim );
		nuvPanel.setEnabled( !dim );
		htoniPanel.setEnabled( !dim );
		puriPanel.setEnabled( !dim );
		diabPanel.setEnabled( !dim );
		anamnPanel.setEnabled( !dim );
		
		this.firstContact.dimGUI( dim ); 
		this.tidpInkomst.dimGUI( dim ); 
		this.tidpResp.dimGUI( dim ); 
		this.mSjhus.dimGUI( dim ); 
		this.mInremSjhus.dimGUI( dim ); 
	
		sc1.setEnabled( !dim ); 
		mTidsjd.setEditable( !dim ); 
		sc2.setEnabled( !dim ); 
		mNuvsjd.setEditable( !dim ); 

		htoni1.setEnabled( !dim);
		htoni2.setEnabled( !dim);
		dimHtoniGUI();
		
		mAKI.setEnabled( !dim); 
		mAKI.setEditable( !dim); 
		uSticka.dimGUI(dim);
		
		mDMnej.setEnabled( !dim);
		mDMtyp1.setEnabled( !dim);
		mDMtyp2.setEnabled( !dim);
		dimDiabGUI();
		hjkarlPanel.setEnabled( !dim); 
		hjkarlNEJ.setEnabled( !dim); 
		hjkarlJA.setEnabled( !dim); 
		this.mSmoker.dimGUI(dim);
		this.mMissbruk.dimGUI(dim);

		for (int i=0; i<9; i++) {
			mAnamnJN[i][0].setEnabled( !dim);
			mAnamnJN[i][1].setEnabled( !dim);
			if (i<5)
				mAnamnDur[i].setEditable( !dim );
			updInfMenu();
		}
		mAnamnText.setEditable( !dim);
		
		// Only dimming affects the HLA panel and the save button; undimming leaves saving to the
		// privilege check in showData.
		if (dim)
			mHLApanel.dimGUI();
		
		if (dim)
			mSave.setEnabled(false);
	} //------------------------------------------------------

	
	/**
	 * Clears the inherited widget lists through super, then what they do not cover: calculated
	 * labels, hospital menus, button groups, sub-panels and HLA data.
	 */
	public void clearGUI() {
		super.clearGUI();	
		mBMI.setText("");
		mYta.setText("");
		mSjhus.clearGUI();
		mInremSjhus.clearGUI();
	
		for (int i=0; i<9; i++) {
			butGr[i].clearSelection();
		}
		grHy.clearSelection();
		grHjkarl.clearSelection();
		grDiab.clearSelection();
		uSticka.clearGUI();
		this.mSmoker.clearGUI();
		this.mMissbruk.clearGUI();
		mHLApanel.clearData();
	} //---------------------------------------------------------------

	
	/**
	 * The drug count is editable only while hypertension is Yes; otherwise it is emptied, so
	 * updFlikData saves no_hdrugs as empty.
	 */
	private void dimHtoniGUI() {
		boolean k = htoni1.isSelected();
		mHDrugsTxt.setEnabled( k);  
		mNoHDrugs.setEditable( k);
		if (!k)
			mNoHDrugs.setText("");
	} //---------------------------------------------------------
		
	/**
	 * Debut year and treatment are usable only when a diabetes type is chosen; otherwise both are
	 * cleared so they save empty.
	 */
	private void dimDiabGUI() {
		boolean k =  mDMtyp1.isSelected() || mDMtyp2.isSelected();
		mDDebArTxt.setEnabled( k);  
		mDiabDebAr.setEditable( k);
		if (!k)
			mDiabDebAr.setText("");
		mDBehTxt.setEnabled( k);
		mDiabBeh.setEnabled( k);
		if (!k)
			mDiabBeh.setSelectedIndex(0);
	}//-------------------------------------------------------------

	/**
	 * Returns the UI text for index i, Swedish when App.langStr is SWE and English otherwise;
	 * indexes without a case give empty text. Indexes 80 to 88 are the history row labels in
	 * screen order and 26 to 29 the diabetes treatments by code.
	 */
	public static String getText(int i) {
		String lang = App.langStr;
		switch(i) {
		case 1:
			if (lang.equals("SWE"))
				return "Donatorsdata";
			else
				return "Donor data";
			
		case 2:
			if (lang.equals("SWE"))
				return "Tx-enhet (som har donatorn):";
			else
				return "Tx unit (that has the donor):";
				
		case 3:
			if (lang.equals("SWE"))
				return "Avd:";
			else
				return "Ward:";
				
		case 4:
			if (lang.equals("SWE"))
				return "Scandianr:";
			else
				return "Hospital code:";
			
		case 5:
			if (lang.equals("SWE"))
				return "Lokal kod:";
			else
				return "Local code:";
			
		case 6:
			if (lang.equals("SWE"))
				return "Tidpunkt första kontakt:";
			else
				return "Time first contact:";
				
		case 7:
			if (lang.equals("SWE"))
				return "Tidpunkt inkomst:";
			else
				return "Admission:";
			
		case 8:
			if (lang.equals("SWE"))
				return "Tidpunkt i respirator:";
			else
				return "In respirator:";
			
		case 9:
			if (lang.equals("SWE"))
				return "Längd:";
			else
				return "Length:";
				
		case 10:
			if (lang.equals("SWE"))
				return "Vikt (inkomst):";
			else
				return "Body weight (at admission):";
				
		case 11:
			if (lang.equals("SWE"))
				return "Kroppsyta=";
			else
				return "Body surface area=";
				
		case 12:
			if (lang.equals("SWE"))
				return "Inrem sjukhus:";
			else
				return "Admitting hospital:";
				
		case 13:
			if (lang.equals("SWE"))
				return "Diagnos:";
			else
				return "Diagnosis:";
			
		case 14:
			if (lang.equals("SWE"))
				return "Tidigare sjukdomar/medicinering";
			else
				return "Previous diseases/medication";
				
		case 15:
			if (lang.equals("SWE"))
				return "Nuvarande sjukhistoria";
			else
				return "Current medical history";
				
		case 16:
			if (lang.equals("SWE"))
				return "Hypertoni";
			else
				return "Hypertension";
				
		case 17:
			if (lang.equals("SWE"))
				return "Antal droger:";
			else
				return "No of drugs:";
							
		case 18:
			if (lang.equals("SWE"))
				return "Urinprotein";
			else
				return "Urinary protein";
				
		case 19:
			if (lang.equals("SWE"))
				return "Urinsticka:";
			else
				return "Dipstix:";
				
		case 20:
			if (lang.equals("SWE"))
				return "Alb/krea-index:";
			else
				return "Alb/krea-index:";
				
		case 21:
			if (lang.equals("SWE"))
				return "Diabetes mellitus";
			else
				return "Diabetes mellitus";
								
		case 22:
			if (lang.equals("SWE"))
				return "Typ I";
			else
				return "Type I";
				
		case 23:
			if (lang.equals("SWE"))
				return "Typ II";
			else
				return "Type II";
				
		case 24:
			if (lang.equals("SWE"))
				return "Debutår:";
			else
				return "Year of debute:";
				
		case 25:
			if (lang.equals("SWE"))
				return "Terapi:";
			else
				return "Therapy:";
				
		case 26:
			if (lang.equals("SWE"))
				return "ingen behandling";
			else
				return "none";
				
		case 27:
			if (lang.equals("SWE"))
				return "dietbehandling";
			else
				return "diet";
							
		case 28:
			if (lang.equals("SWE"))
				return "perorala antidiabetika";
			else
				return "peroral";
				
		case 29:
			if (lang.equals("SWE"))
				return "insulin";
			else
				return "insulin";
				
		case 30:
			if (lang.equals("SWE"))
				return "Sjukhus";
			else
				return "Hospital";
				
		case 31:
			if (lang.equals("SWE"))
				return "Primär diagnos";
			else
				return "Primary diagnosis";
			
		case 32:
			if (lang.equals("SWE"))
				return "Orsak hjärndöd";
			else
				return "Cause brain death";
							
		case 35:
			if (lang.equals("SWE"))
				return "Hjärt/kärlsjd";
			else
				return "Cardiovask disease";
								
		case 40:
			if (lang.equals("SWE"))
				return "Blodgrupp:";
			else
				return "Blood group:";
				
		case 41:
			if (lang.equals("SWE"))
				return "Diagnos:";
			else
				return "Diagnosis:";
				
		case 42:
			if (lang.equals("SWE"))
				return "Enbart koordinatorer kan ändra blodgrupp";
			else
				return "Only coordinators can change blood group";
			
		case 43:
			if (lang.equals("SWE"))
				return "Enbart koordinatorer kan ändra Scandianummer";
			else
				return "Only coordinators can change Scandia number";
			
		case 44:
			if (lang.equals("SWE"))
				return "Enbart koordinatorer kan ändra Transplantationsenhet";
			else
				return "Only coordinators can change Transplant unit";
			
			case 51:
				if (lang.equals("SWE"))
					return "Anamnes";
				else
					return "History";
							
			case 80:
				if (lang.equals("SWE"))
					return "Hjärtstillestånd";
				else
					return "Cardiac arrest";
					
			case 81:
				if (lang.equals("SWE"))
					return "Återupplivning";
				else
					return "Rescucitation";
					
			case 82:
				if (lang.equals("SWE"))
					return "LUCAS";
				else
					return "LUCAS";
				
			case 83:
				if (lang.equals("SWE"))
					return "Hypotension (<70 mmHg)";
				else
					return "Hyptension (<70 mmHg)";
								
			case 84:
				if (lang.equals("SWE"))
					return "Oligo/anuri (<20 ml/tim)";
				else
					return "Oligo/anuria (<20 ml/h)";
								
			case 85:
				if (lang.equals("SWE"))
					return "Trauma - Buk";
				else
					return "Trauma - Abdomen";
				
			case 86:
				if (lang.equals("SWE"))
					return "Trauma - Thorax";
				else
					return "Trauma - Thorax";
				
			case 87:
				if (lang.equals("SWE"))
					return "Trauma - Annat";
				else
					return "Trauma - Other";
				
			case 88:
				if (lang.equals("SWE"))
					return "Aktuell infektion";
				else
					return "Current infection";
				
			case 100:
				if (lang.equals("SWE"))
					return "Scanna Donatorkarakterisering";
				else
					return "Scan medical history form";
			
			case 101:
				if (lang.equals("SWE"))
					return "Visa Donatorkarakterisering";
				else
					return "Show medical history form";
			
			case 102:
				if (lang.equals("SWE"))
					return "Scanna";
				else
					return "Scan";
				
			case 103:
				if (lang.equals("SWE"))
					return "Visa";
				else
					return "Show";
				
			case 200:
				if (lang.equals("SWE"))
					return "Grunddata avseende potentiell donator";
				else
					return "Basal donor data";
		}
		return "";
	} //-------------------------------------------------

	
	
	/**
	 * Returns the display text for a two-letter infection code in the current language, or empty
	 * text for any other key, including an empty one.
	 */
	public static String getText(String key) {
		String lang = App.langStr;
		switch(key) {
		case "US":
			if (lang.equals("SWE"))
				return "Ospecificerad";
			else
				return "Unspecified";
				
		case "SP":
			if (lang.equals("SWE"))
				return "Sepsis";
			else
				return "Sepsis";
				
		case "EN":
			if (lang.equals("SWE"))
				return   "Encephalit";
			else
				return "Encephalitis";
				
		case "MV":
			if (lang.equals("SWE"))
				return "Meningit - viral";
			else
				return "Meningitis - virus";
							
		case "MB":
			if (lang.equals("SWE"))
				return "Meningit - bakteriell";
			else
				return "Meningitis - bacterial";
				
		case "PN":
			if (lang.equals("SWE"))
				return "Pneumoni";
			else
				return "Pneumonia";
				
		case "ED":
			if (lang.equals("SWE"))
				return "Endokardit";
			else
				return "Endocarditis";
		
		case "GS":
			if (lang.equals("SWE"))
				return "Gastroenterit";
			else
				return "Gastroenteritis";
		
		case "OV":
			if (lang.equals("SWE"))
				return "Annan virusinfektion";
			else
				return "Other virus infection";
				
		case "OF":
			if (lang.equals("SWE"))
				return "Annan svampinfektion";
			else
				return "Other fungal infection";
				
		case "OB":
			if (lang.equals("SWE"))
				return "Annan bakteriell infektion";
			else
				return "Other bacterial infection";
		}
		return "";
	} //-------------------------------------------------

	
	/**
	 * Maps a displayed infection text back to its code by comparing it with each code's text in
	 * the current language; no match, such as the blank item, gives empty text.
	 */
	public static String getOngoingCode( String text) {
		
		String codes[] = new String[] {  "US", "SP", "EN", "MV",
			        "MB", "PN", "ED", "GS",
			        "OV", "OF", "OB" };
		
		for (int i=0; i<codes.length; i++) {
			String s = getText( codes[i] );
			if (text.equals(s))
				return codes[i];
		}
		return "";
	} //---------------------------------------------

	/**
	 * Dispatches button and radio events by source: hypertension and diabetes buttons refresh
	 * dependent fields, while the others set the local code, open dialogs, scan or save.
	 */
	public void actionPerformed(ActionEvent e) {
		
	 	 if (e.getSource() == htoni1 || e.getSource() == htoni2)
			dimHtoniGUI();
		else if (e.getSource() == mDMnej || e.getSource() == mDMtyp1 || e.getSource() == mDMtyp2)
			dimDiabGUI();
		else if (e.getSource() == mHS) {
			// HS builds the local code from the parent's Scandia number, the first four characters
			// of the birth date and getCode1; an empty Scandia number clears the local code. A
			// birth date shorter than four characters would make substring throw.
			String ps = mAdPar.mScandia.getText();
			String s = "";
			if (!ps.equals("")) {
				s = ps + mAdPar.mPid.getBirthdate().substring(0, 4) + mAdPar.mPid.getCode1();
			}
			mLocalCode.setText(s);
		}
	 	 else if (e.getSource() == mPrimIcd) 
			setPrimICD();
	 	 else if (e.getSource() == mScanBlgr) 
	 		 scanBlodgruppering();
		 else if (e.getSource() == mScanAnamnes) 
	 		 scanAnamnes();
		 else if (e.getSource() == mDCDdata) 
			 setDCDdata();
	 	 else if (e.getSource() == mSave) 
			 mAdPar.saveData(1, false);
	} //-------------------------------------------------------------------------------
	
	
	public void keyPressed(KeyEvent e) {
	}

	/**
	 * Length and weight keystrokes recalculate BMI as the user types; Enter in the parent's
	 * Scandia field starts the Scandia fetch for that number.
	 */
	public void keyReleased(KeyEvent e) {
		if (e.getSource() == this.mLangd || e.getSource() == mVikt) 
			calcBMI();
		else if (e.getKeyChar() == '\n' && e.getSource() == mAdPar.mScandia)
			mAdPar.getDataFromScandia(mAdPar.mScandia.getText());
	}

	public void keyTyped(KeyEvent e) {
	}
	

}
