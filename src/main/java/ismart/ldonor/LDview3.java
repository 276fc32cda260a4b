/*
 * Swing panel for entering and viewing one ldonor_view3 row: weight and lipids, smoking, blood
 * pressure, kidney function with urine protein, and diabetes. It can be hosted by an LDremiss or
 * an LDuppfoljning parent. The constructor takes the row descriptor from the host's LDnjure and
 * builds absolutely positioned widgets. showData picks a row (the first typ "R" row for a
 * referral, the uid match for follow-up), copies its columns into the widgets and enables them.
 * The update*GUI methods keep dependent widgets in step with the radio answers, and
 * updateView3Data turns the widgets back into an SQL update fragment, column by column, against
 * the stored values. Static getText, getTranslateHash and printConvert supply Swedish or English
 * texts, column captions and readable forms of coded values.
 */
package ismart.ldonor;

import ismart.app.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import obdeRio.TextInputDialog;
import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasPanel;

import obderio.R_string;
import obderio.db;
import obderio.gui;
import obderio.sql;

/**
 * The panel is its own action, key and item listener; every widget reports here and the handlers
 * tell the sources apart by object identity.
 */
public class LDview3 extends rasPanel implements ActionListener,KeyListener,ItemListener{

	private static final long serialVersionUID = -4540023628469332029L;
	/**
	 * Hosting panel; its runtime type (LDremiss or LDuppfoljning) decides how the row is found and
	 * where the user/uid labels are placed.
	 */
	private Object par;
	/**
	 * Owner of the descriptor, reached through the host's par field; it stays null for any other
	 * host type, and findData then returns empty strings.
	 */
	LDnjure mPar; 
	/**
	 * Free text edited through spec1 and saved as specDiab, held in the tab/return-masked form
	 * produced by rasDB.maskTabReturn.
	 */
	private String nData="";

	/**
	 * uid of the row last loaded by showData; it keeps its old value when no row is found.
	 */
	String view3uid="";

	private JLabel[] mRubrik;
	private JLabel mViktTxt,mLangdTxt,mBMI,mKolTxt,mTgTxt,mHDLtxt,mLipDrugTxt,mSlash,mHypDrugTxt;
	private JLabel mKreaTxt,mCystCTxt,mGFRtxt,mGFRmetodTxt,meGFRtxt,mPuriTxt,mAlburiTxt,mDebutTxt;
	private JLabel mAnv,mUid;

	private JTextField mVikt,mLangd,mKol,mTg,mHDL,mLipDrugs,mSystol,mDiast,mHypDrugs;
	private JTextField mKrea,mCystC,mGFR,meGFR,mDebut;
	private JTextField[] mPuriData,mAlburiData;

	private JComboBox<String> mGFRmetod,mDiabBeh;

	private ButtonGroup rokGrp,puriGrp,albGrp,diabGrp;
	private JRadioButton[] mRokare;
	private JRadioButton mProturiNO,mProturiYES;
	private JRadioButton mAlburiNO,mAlburiYES,mAlburiND;
	private JRadioButton mDiabetesNO,mDiabetesYES;
	private JCheckBox[] mPuri,mAuri;
	private JButton info1,info2,info3,info4,info5,spec1;

	/**
	 * Location of this panel inside the host; posY also converts the host's mAnv y position into
	 * this panel's coordinates.
	 */
	private int posX,posY;

	/**
	 * Descriptor row index read by findData; -1 until showData finds a row.
	 */
	int view3row=-1;
	/**
	 * Set only at the end of makeGUI. It stops the listeners and dimGUI/clearGUI from acting on
	 * half-built widgets, such as item events fired while the combo boxes are filled.
	 */
	private boolean _init=false;
	/**
	 * Child descriptor holding the ldonor_view3 rows, taken from mPar; null when the host is
	 * neither LDremiss nor LDuppfoljning.
	 */
	rasDataDescriptor ddesc=null;
	
	public LDview3(Object p,int x, int y){
		
		
		par=p;
		posX=x;
		posY=y;
		
		// Both host types expose the owning LDnjure as par. The descriptor must be set before
		// makeGUI, which reads par again only for layout.
		if (par instanceof LDremiss){
			mPar=((LDremiss)par).par;
			ddesc=mPar.ddesc.getChildDescriptor("ldonor_view3");
		} else if (par instanceof LDuppfoljning){
			mPar=((LDuppfoljning)par).par;
			ddesc=mPar.ddesc.getChildDescriptor("ldonor_view3");
		}
		
		makeGUI();
	}

	
	/**
	 * Returns the index of the first row whose typ column is "R", or -1 if there is none. Referral
	 * hosts use this instead of a uid search.
	 */
	public int findRemissDataRow(){
		for (int i=0;i<ddesc.countRows();i++){
			String typ=ddesc.findData("typ",i);
			if (typ.equals("R")){
				return i;
			}
		}
		return -1;
	}
	
	
	/**
	 * Linear search for the row whose uid equals uidstr. A null descriptor or a null or empty uid
	 * gives -1 without scanning. Example: rows with uids "12" and "15" and a request for "15" give
	 * 1.
	 */
	public int findDataRow(String uidstr){
		if (ddesc==null||uidstr==null||uidstr.length()==0){
			return -1;
		}
		for (int i=0;i<ddesc.countRows();i++){
			String uid=ddesc.findData("uid",i);
			if (uid.equals(uidstr)){
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * Reads a column from the current view3row. Callers get an empty string when there is no
	 * owning LDnjure.
	 */
	public String findData(String colname){
		if (mPar==null){
			return "";
		}
		return ddesc.findData(colname, view3row);
	}
	
	/**
	 * Fills every widget from one descriptor row. If no row matches, it returns early and leaves
	 * the widgets' contents and enabled state as they were.
	 */
	public void showData(String uid){

		if (par instanceof LDremiss){
			view3row=findRemissDataRow();
		} else if (par instanceof LDuppfoljning){
			view3row=findDataRow(uid);
		}
		if (view3row==-1){
			return; // ingen data
		}

		view3uid=findData("uid");
		String date=findData("date");


		// Numeric columns go through rasDB.floatToString with the same number of decimals that
		// updateView3Data writes. BMI is recomputed as soon as weight and height are in place.
		mVikt.setText(rasDB.floatToString(findData("vikt"), 1));
		mLangd.setText(findData("langd"));
		calcBMI();
		mKol.setText(rasDB.floatToString(findData("kol"), 2));
		mTg.setText(rasDB.floatToString(findData("tg"), 2));
		mHDL.setText(rasDB.floatToString(findData("hdl"), 2));
		mLipDrugs.setText(findData("lipdrugs"));

		// tobak holds 1, 2 or 3 and selects mRokare[0], [1] or [2] (no, previously, at present).
		// An empty value clears the group; only 1 to 3 change the selection.
		String ps=findData("tobak");
		if (ps.length()>0) {
			int z=Integer.parseInt(ps);
			if (z>0&&z<4){
				mRokare[z-1].setSelected(true);
			}
		} else {
			rokGrp.clearSelection();
		}
		mSystol.setText(findData("systol"));
		mDiast.setText(findData("diast"));
		mHypDrugs.setText(findData("antihyp"));
		mKrea.setText(findData("krea"));
		mCystC.setText(rasDB.floatToString(findData("cystC"), 2));

		// Combo index 0 is the blank entry, so stored methods 1 to 4 map directly to indexes 1 to
		// 4; resetting to 0 first covers empty or out-of-range values. Example: "2" selects
		// getText(41), Cr-EDTA-clearance.
		ps=findData("GFRmetod");
		mGFRmetod.setSelectedIndex(0);
		if (ps.length()>0) {
			int z=Integer.parseInt(ps);
			if (z>0&&z<5){
				mGFRmetod.setSelectedIndex(z);
			}
		}
		// mGFR is filled after the combo because a new selection fires updateGFRGUI, and that
		// empties mGFR when index 0 is chosen.
		mGFR.setText(findData("GFR"));
		meGFR.setText(findData("eGFR"));

		// Codes: N means no and J means yes; an empty or any other value clears the group.
		ps=findData("proturi");
		if (ps.length()==0){
			puriGrp.clearSelection();
		} else if (ps.charAt(0)=='N'){
			mProturiNO.setSelected(true);
		} else if (ps.charAt(0)=='J'){
			mProturiYES.setSelected(true);
		} else {
			puriGrp.clearSelection();
		}

		// proturi_spec holds one J/N character per checkbox, position i for mPuri[i]; "NJNN" ticks
		// only the 24-hour protein box. An empty value leaves the boxes as they are, and a shorter
		// string unticks the missing positions.
		ps=findData("proturi_spec");
		int len=ps.length();
		if (len>0){
			for (int i=0;i<4;i++){
				mPuri[i].setSelected(len>i && ps.charAt(i)=='J');
			}
		}
		// Must run before the texts below are set. It unticks the boxes when yes is not chosen and
		// empties the fields of unticked boxes, so setting the texts afterwards keeps the stored
		// values.
		updateProteinuriGUI(); // enable/disable
		mPuriData[0].setText(findData("proturi_1"));
		mPuriData[1].setText(rasDB.floatToString(findData("proturi_2"),1));
		mPuriData[2].setText(rasDB.floatToString(findData("proturi_3"),1));
		mPuriData[3].setText(rasDB.floatToString(findData("proturi_4"),1));

		// Albuminuria adds a third code, U for not tested, to N and J.
		ps=findData("alburi");
		if (ps.length()==0){
			albGrp.clearSelection();
		} else if (ps.charAt(0)=='U'){
			mAlburiND.setSelected(true);
		} else if (ps.charAt(0)=='N'){
			mAlburiNO.setSelected(true);
		} else if (ps.charAt(0)=='J'){
			mAlburiYES.setSelected(true);
		} else {
			albGrp.clearSelection();
		}

		// Same per-box J/N layout as proturi_spec, here for mAuri.
		ps=findData("alburi_spec");
		len=ps.length();
		if (len>0){
			for (int i=0;i<4;i++){
				mAuri[i].setSelected(len>i && ps.charAt(i)=='J');
			}
		}
		updateAlbuminuriGUI(); // enable/disable
		// Only alburi_3 is formatted with one decimal. The other three are shown as stored,
		// matching the int and float columns written by updateView3Data.
		mAlburiData[0].setText(findData("alburi_1"));
		mAlburiData[1].setText(findData("alburi_2"));
		mAlburiData[2].setText(rasDB.floatToString(findData("alburi_3"),1));
		mAlburiData[3].setText(findData("alburi_4"));

		ps=findData("diab");
		if (ps.length()==0){
			diabGrp.clearSelection();
		} else if (ps.charAt(0)=='N'){
			mDiabetesNO.setSelected(true);
		} else if (ps.charAt(0)=='J'){
			mDiabetesYES.setSelected(true);
		} else {
			diabGrp.clearSelection();
		}
		// Runs after the diabetes radio buttons are set, so the debut year and treatment widgets
		// follow the stored answer. diab_ar and diab_beh are loaded after it, so its reset does
		// not wipe them.
		updateDiabetesGUI(); // enable/disable

		mDebut.setText(findData("diab_ar"));

		// Same blank-first mapping as GFRmetod: stored 1 to 4 select ingen behandling,
		// dietbehandling, peroral terapi or insulin (getText 70 to 73).
		ps=findData("diab_beh");
		mDiabBeh.setSelectedIndex(0);
		if (ps.length()>0){
			int z=Integer.parseInt(ps);
			if (z>0 && z<5){
				mDiabBeh.setSelectedIndex(z);
			}
		}
		// Kept only in nData; the spec1 dialog is the only place it is shown.
		nData=findData("specDiab");

		// Shows the tstamp and anv columns together, and the row uid prefixed with #.
		mAnv.setText(findData("tstamp")+" "+findData("anv"));
		mUid.setText("#"+findData("uid"));

		// Enables editing; inside dimGUI the update methods then set the dependent widgets.
		dimGUI(true);
	}

	/**
	 * Recomputes the BMI label from the weight (kg) and height (cm) fields. A missing value, a
	 * height of zero, or a result outside the open range 9 to 75 leaves the label empty. Example:
	 * 70 and 175 give 70 / (1.75 × 1.75) ≈ 22.86, shown through floatToString with one decimal.
	 */
	private void calcBMI() {
		// skriver ut BMI om både längd och vikt är inlagt
		mBMI.setText("");
		// The weight text goes through the comma-keeping helper, so it can carry a decimal part;
		// the height is parsed from its digits only.
		String ps=rasDB.removeNonNumbersKeepKommaToPunkt(mVikt.getText());
		if (ps.length()==0){
			return;
		}
		float f1=Float.parseFloat(ps);
		ps=rasDB.removeNonNumbers(mLangd.getText());
		if (ps.length()==0){
			return;
		}
		// Centimetres to metres.
		float f2=Float.parseFloat(ps)/100f;
		if (f2<=0){
			return;
		}
		f1=f1/(f2*f2);
		// Values outside this range are treated as typing in progress or bad input and show
		// nothing.
		if (f1>9 && f1<75){
			mBMI.setText("BMI="+rasDB.floatToString(f1,1));
		}
	}

	/**
	 * Shows the definition text for info button x (1 to 5) in a message dialog; any other x shows
	 * an empty message.
	 */
	private void showInfo(int x) {
		String p1="";
		String p2="";
		switch (x){
		case 1:
			p1=getText(200); // Tidigare >3 års rökning eller >3 'paketår' (inte nu) 
			p2=getText(201); // Info: Tidigare rökare
			break;
		case 2:
			p1=getText(202); // >3 cigaretter per vecka
			p2=getText(203); // Info: Smoker
			break;
		case 3:
			p1=getText(204); // Representativt blodtryck, med eller utan antihypertensiv behandling
			p2=getText(205); // Info: Blodtryck
			break;
		case 4:
			p1=getText(206); // Definition: >0.5 g protein/24 tim o/el >0.3 g albumin/24 tim
			p2=getText(207); // Info: Proteinuri
			break;
		case 5:
			p1=getText(208); // Definition: >30 mg albumin/24 tim
			p2=getText(209); // Info: Mikroalbuminuri
			break;
		}
		JOptionPane.showMessageDialog(this, p1);
	}

	/**
	 * Lets the user edit nData in a TextInputDialog. Tabs and returns are demasked for editing and
	 * masked again on save. A result of "CLOSE" discards the edit and keeps the old text.
	 */
	private void setNdata(){
		TextInputDialog dg=new TextInputDialog(rasDB.demaskTabReturn(nData),null,300,150,-1);
		String ps=dg.getData();
		if (ps.equals("CLOSE")){
			return;
		}
		this.nData=rasDB.maskTabReturn(ps);
	}


	/**
	 * The argument is the enabled state. Labels, buttons and combos use setEnabled; text fields
	 * use setEditable, so their contents stay readable when disabled.
	 */
	public void dimGUI(boolean dim){
		if (!_init) return;
		
		for (int i=0;i<5;i++){
			mRubrik[i].setEnabled(dim);	
		}
		mViktTxt.setEnabled(dim);	
		mVikt.setEditable(dim);
		mLangdTxt.setEnabled(dim);	
		mLangd.setEditable(dim);
		mKolTxt.setEnabled(dim);	
		mKol.setEditable(dim);
		mTgTxt.setEnabled(dim);	
		mTg.setEditable(dim);
		mHDLtxt.setEnabled(dim);	
		mHDL.setEditable(dim);
		mLipDrugTxt.setEnabled(dim);	
		mLipDrugs.setEditable(dim);

		for (int i=0;i<3;i++){
			mRokare[i].setEnabled(dim);
		}
		info1.setEnabled(dim);
		info2.setEnabled(dim);

		mSystol.setEditable(dim);
		mSlash.setEnabled(dim);
		mDiast.setEditable(dim);
		info3.setEnabled(dim);
		mHypDrugTxt.setEnabled(dim);	
		mHypDrugs.setEditable(dim);

		info4.setEnabled(dim);
		info5.setEnabled(dim);

		mKreaTxt.setEnabled(dim);	
		mKrea.setEditable(dim);
		mCystCTxt.setEnabled(dim);	
		mCystC.setEditable(dim);
		mGFRtxt.setEnabled(dim);	
		meGFRtxt.setEnabled(dim);	
		meGFR.setEditable(dim);
		mGFRmetodTxt.setEnabled(dim);	
		mGFRmetod.setEnabled(dim);
		// mGFR is not switched here. updateGFRGUI reads the combo's enabled state set just above
		// and makes the field editable only when a method is chosen.
		updateGFRGUI();

		mPuriTxt.setEnabled(dim);
		mProturiNO.setEnabled(dim);
		mProturiYES.setEnabled(dim);
		// Each group is followed by its update call, which sets the dependent checkboxes and
		// fields from the current radio selection.
		updateProteinuriGUI();

		mAlburiTxt.setEnabled(dim);
		mAlburiND.setEnabled(dim);
		mAlburiNO.setEnabled(dim);
		mAlburiYES.setEnabled(dim);
		updateAlbuminuriGUI();

		mDiabetesNO.setEnabled(dim);
		mDiabetesYES.setEnabled(dim);
		mDiabBeh.setEnabled(dim);
		spec1.setEnabled(dim);
		// Runs after mDiabBeh and spec1 are set from dim, so with dim true they end up enabled
		// only if diabetes is answered yes.
		updateDiabetesGUI();

	}
	/**
	 * Empties the text fields, clears the radio groups and resets both combos to the blank entry.
	 */
	public void clearGUI(){
		if (!_init) return;
		
		mVikt.setText("");
		mLangd.setText("");
		mBMI.setText("");

		mKol.setText("");
		mTg.setText("");
		mHDL.setText("");
		mLipDrugs.setText("");

		rokGrp.clearSelection();

		mSystol.setText("");
		mDiast.setText("");
		mHypDrugs.setText("");

		mKrea.setText("");
		mCystC.setText("");
		mGFR.setText("");
		mGFRmetod.setSelectedIndex(0);
		meGFR.setText("");

		puriGrp.clearSelection();
		albGrp.clearSelection();
		diabGrp.clearSelection();

		mDiabBeh.setSelectedIndex(0);

		// With the groups cleared, no yes button is selected. These calls therefore untick the
		// specification boxes, hide and empty their fields, and clear the debut year and
		// treatment.
		updateProteinuriGUI();
		updateAlbuminuriGUI();
		updateDiabetesGUI();
		
		mAnv.setText("");
		mUid.setText("");
	}


	/**
	 * mGFR is editable only while the method combo is enabled and a method (index above 0) is
	 * chosen. Choosing the blank entry erases the GFR value; choosing a method moves focus to the
	 * GFR field.
	 */
	private void updateGFRGUI(){
		int z=mGFRmetod.getSelectedIndex();
		mGFR.setEditable(mGFRmetod.isEnabled() && z>0);
		if (z==0){
			mGFR.setText("");
		} else {
			mGFR.requestFocusInWindow();
		}
	}

	/**
	 * Checkboxes can be used only when proteinuria is answered yes; otherwise they are unticked.
	 * Each data field is visible only while its box is ticked and loses its text when the box is
	 * unticked, so updateView3Data never reads a value from a hidden field.
	 */
	private void updateProteinuriGUI(){
		boolean b=mProturiYES.isSelected();
		for (int i=0;i<4;i++){
			mPuri[i].setEnabled(b);
			if (!b){
				mPuri[i].setSelected(false);
			}
			mPuriData[i].setVisible(mPuri[i].isSelected());
			if (!mPuri[i].isSelected()){
				mPuriData[i].setText("");
			}
		}
	}

	/**
	 * Same rules as updateProteinuriGUI for the albuminuria boxes; "not tested" and "no" both
	 * count as not yes.
	 */
	private void updateAlbuminuriGUI(){
		boolean b=mAlburiYES.isSelected();
		for (int i=0;i<4;i++){
			mAuri[i].setEnabled(b);
			if (!b){
				mAuri[i].setSelected(false);
			}
			mAlburiData[i].setVisible(mAuri[i].isSelected());
			if (!mAuri[i].isSelected()){
				mAlburiData[i].setText("");
			}
		}
	}

	/**
	 * Debut year, treatment combo and spec1 follow the yes button. Leaving yes empties the year
	 * and resets the treatment to blank, but nData is kept.
	 */
	private void updateDiabetesGUI(){
		boolean b=mDiabetesYES.isSelected();
		mDebutTxt.setEnabled(b);
		mDebut.setEditable(b);
		mDiabBeh.setEnabled(b);
		spec1.setEnabled(b);
		if (!b){
			mDebut.setText("");
			mDiabBeh.setSelectedIndex(0);
		}
	}

	/**
	 * Builds the update fragment column by column. Each sql.updSQLstr_* call takes the fragment so
	 * far, the column name, the value stored in the current row, the widget text and, for floats,
	 * the decimals, and returns the fragment for the next call.
	 */
	public String updateView3Data(){
		String s="";

		s=sql.updSQLstr_float(s,"vikt",findData("vikt"), mVikt.getText(), 1);
		s=sql.updSQLstr_int(s,"langd",findData("langd"), mLangd.getText());
		s=sql.updSQLstr_float(s,"kol",findData("kol"), mKol.getText(), 2);
		s=sql.updSQLstr_float(s,"tg",findData("tg"), mTg.getText(), 2);
		s=sql.updSQLstr_float(s,"hdl",findData("hdl"), mHDL.getText(), 2);
		s=sql.updSQLstr_int(s,"lipdrugs",findData("lipdrugs"), mLipDrugs.getText());

		// Inverse of the showData mapping: the selected smoking button gives 1, 2 or 3, and no
		// selection gives an empty value.
		String ps="";
		if (mRokare[0].isSelected()) {
			ps="1";
		} else if (mRokare[1].isSelected()) {
			ps="2";
		} else if (mRokare[2].isSelected()) {
			ps="3";
		}
		s=sql.updSQLstr_str(s,"tobak",findData("tobak"), ps);

		s=sql.updSQLstr_int(s,"systol",findData("systol"), mSystol.getText());
		s=sql.updSQLstr_int(s,"diast",findData("diast"), mDiast.getText());
		s=sql.updSQLstr_int(s,"antihyp",findData("antihyp"), mHypDrugs.getText());
		s=sql.updSQLstr_int(s,"krea",findData("krea"), mKrea.getText());
		s=sql.updSQLstr_float(s,"cystC",findData("cystC"), mCystC.getText(), 2);
		s=sql.updSQLstr_int(s,"GFR",findData("GFR"), mGFR.getText());
		// The blank entry means no method and is written as empty; indexes 1 to 4 are stored as
		// their number.
		int z=mGFRmetod.getSelectedIndex();
		if (z==0){
			ps="";
		} else {
			ps=String.valueOf(z); 
		}
		s=sql.updSQLstr_int(s,"GFRmetod",findData("GFRmetod"), ps);

		s=sql.updSQLstr_int(s,"eGFR",findData("eGFR"), meGFR.getText());

		if (mProturiNO.isSelected()){
			ps="N";
		} else if (mProturiYES.isSelected()){
			ps="J";
		} else {
			ps="";
		}
		s=sql.updSQLstr_str(s,"proturi",findData("proturi"), ps);
		// specifikation
		ps="";
		for (int i=0;i<4;i++){
			ps=ps+(mPuri[i].isSelected()?'J':'N');
		}
		if (ps.equals("NNNN")){
			ps="";
		}
		s=sql.updSQLstr_str(s,"proturi_spec",findData("proturi_spec"), ps);

		s=sql.updSQLstr_int(s,"proturi_1",findData("proturi_1"), mPuriData[0].getText());
		s=sql.updSQLstr_float(s,"proturi_2",findData("proturi_2"), mPuriData[1].getText(), 1);
		s=sql.updSQLstr_float(s,"proturi_3",findData("proturi_3"), mPuriData[2].getText(), 1);
		s=sql.updSQLstr_float(s,"proturi_4",findData("proturi_4"), mPuriData[3].getText(), 1);

		// U for not tested is the third answer, which only albuminuria has.
		if (mAlburiNO.isSelected()){
			ps="N";
		} else if (mAlburiYES.isSelected()){
			ps="J";
		} else if (mAlburiND.isSelected()){
			ps="U";
		} else {
			ps="";
		}
		s=sql.updSQLstr_str(s,"alburi",findData("alburi"), ps);

		// specifikation
		ps="";
		for (int i=0;i<4;i++){
			ps=ps+(mAuri[i].isSelected()?'J':'N');
		}
		if (ps.equals("NNNN")){
			ps="";
		}
		s=sql.updSQLstr_str(s,"alburi_spec",findData("alburi_spec"), ps);

		s=sql.updSQLstr_int(s,"alburi_1",findData("alburi_1"), mAlburiData[0].getText());
		s=sql.updSQLstr_int(s,"alburi_2",findData("alburi_2"), mAlburiData[1].getText());
		s=sql.updSQLstr_float(s,"alburi_3",findData("alburi_3"), mAlburiData[2].getText(), 1);
		s=sql.updSQLstr_int(s,"alburi_4",findData("alburi_4"), mAlburiData[3].getText());

		if (mDiabetesNO.isSelected()){
			ps="N";
		} else if (mDiabetesYES.isSelected()){
			ps="J";
		} else {
			ps="";
		}
		s=sql.updSQLstr_str(s,"diab",findData("diab"), ps);

		s=sql.updSQLstr_int(s,"diab_ar",findData("diab_ar"), mDebut.getText());
		z=mDiabBeh.getSelectedIndex();
		// Index 0 is passed as the text "null" and other indexes as their number;
		// sql.updSQLstr_int decides how that text is written.
		s=sql.updSQLstr_int(s,"diab_beh",findData("diab_beh"), z==0?"null":String.valueOf(z));

		// nData is compared and written in its masked form.
		s=sql.updSQLstr_str(s,"specDiab",findData("specDiab"), nData);

		return s;
	}

	/**
	 * Built lazily and shared by all instances; see getTranslateHash.
	 */
	static Hashtable<String, String> translate = null;

	/**
	 * Builds the caption table on the first call and returns the same instance after that, so the
	 * table key uses App.getDB() as it was at that first call. The entries map the ldonor_view3
	 * table and its columns to upper-case Swedish captions, added to the standard entries from
	 * App.addStandardTranslate.
	 */
	public static Hashtable<String,String> getTranslateHash(String s){
		if (translate==null){
			translate=new Hashtable<String,String>();

			translate.put(App.getDB()+".dbo.ldonor_view3", "LD LABDATA REMISS/UPPFÖLJNING");
			App.addStandardTranslate(translate);

			translate.put("typ", "TYP AV DATA");
			translate.put("vikt", "VIKT");
			translate.put("langd", "LÄNGD");
			translate.put("bmi", "BMI");
			translate.put("kol", "S-KOLESTEROL");
			translate.put("tg", "S-TRIGLYCERIDER");
			translate.put("hdl", "S-HDL");
			translate.put("ldl", "S-LDL");
			translate.put("lipdrugs","ANTAL LIPIDSÄNKARE");
			translate.put("tobak", "RÖKARE");
			translate.put("systol", "SYSTOLISKT BLODTRYCK");
			translate.put("diast", "DIASTOLISKT BLODTRYCK");
			translate.put("antihyp", "ANTAL BLODTRYCKSSÄNKARE");
			translate.put("krea", "S-KREATININ");
			translate.put("cystC", "S-CYSTATIN C");
			translate.put("proturi", "PROTEINURI");
			translate.put("proturi_spec", "PROTEINURI SPECIFIKATON");
			translate.put("proturi_1", "SINGLE MIKTION URINSTICKA (0-4)");
			translate.put("proturi_2", "24 TIM URIN PROTEINMÄNGD (GRAM)");
			translate.put("proturi_3", "SINGLE MIKTION ALBUMIN/KREATININ-INDEX");
			translate.put("proturi_4", "SINGLE MIKTION PROTEIN-ESTIMAT (GRAM)");
			translate.put("alburi", "ALBUMINURIURI");
			translate.put("alburi_spec", "ALBUMINURIURI SPECIFIKATON");
			translate.put("alburi_1", "SINGLE MIKTION URINSTICKA (0-4)");
			translate.put("alburi_2", "24 TIM URIN ALBUMINMÄNGD (MG)");
			translate.put("alburi_3", "SINGLE MIKTION ALBUMIN/KREATININ-INDEX");
			translate.put("alburi_4", "SINGLE MIKTION ALBUMIN-ESTIMAT (MG)");
			translate.put("diab", "DIABETES MELLITUS");
			translate.put("diab_ar", "DEBUTÅR AV DIABETES");
			translate.put("diab_beh", "DIABETESBEHANDLING");
			translate.put("specDiab", "DIABETES SPECIFIKATION");
			translate.put("GFR", "UPPMÄTT GFR");
			translate.put("GFRmetod", "GFR-METOD");
			translate.put("eGFR", "ESTIMERAT GFR");
			
			translate.put("sc_import", "YASWA IMPORT");

		}
		return translate;
	}

	/**
	 * Appends a readable form of coded values in brackets; empty data and other columns come back
	 * unchanged. Examples: proturi "J" becomes "J [=Ja]", typ "R" becomes "R [=Remissdata]",
	 * GFRmetod "1" becomes "1 [=Iohexolclearance]" through getText(39+1), and diab_beh "3" uses
	 * getText(72).
	 */
	public static String printConvert(String colname, String data){
		if (data.length()==0){
			return data;
		}
		if (colname.equals("proturi") || colname.equals("alburi") || colname.equals("diab")){
			data+=" [="+data.replace("J","Ja").replace("Y","Ja").replace("N","Nej")+"]";
		} else if (colname.equals("typ")){
			String ps=data.replace("R","Remissdata").replace("U","Uppföljningsdata");
			data+=" [="+ps+"]";
		} else if (colname.equals("tobak")){
			// Smoking codes: 1 is written as nej, while 2 and 3 reuse the panel's own "previously"
			// and "at present" texts in the current language.
			String ps=data.replace("1","nej").replace("2",LDview3.getText(28)).replace("3",LDview3.getText(29));
			data+=" [="+ps+"]";
		} else if (colname.equals("GFRmetod")){
			// x is taken from the digits of data, so a stored "2" reads getText(41).
			int x=Integer.parseInt(db.removeNonNumbers(data));
			data+=" [="+ LDview3.getText(39+x)+"]";
		} else if (colname.equals("diab_beh")){
			int x=Integer.parseInt(db.removeNonNumbers(data));
			data+=" [="+ LDview3.getText(69+x)+"]";
		}
		return data;
	}

	/**
	 * Places every widget with absolute coordinates. x and y work as a cursor, and an x+= inside
	 * an argument moves past the preceding label, so the field starts 5 pixels to its right. The
	 * sections stack downward in the order of the five headings.
	 */
	public void makeGUI(){
		
		
		
		setLayout(null);

		int x=15;
		int y=20;
		mRubrik=new JLabel[5];
		mRubrik[0]=gui.makeJLabel(getText(10)+":", x, y, -1, 19, App.mF2, false, this, null);		
		x=45;
		y+=22;
		mViktTxt=gui.makeJLabel(getText(20)+":", x, y, -1, 19, App.mF2, false, this, null);		
		mVikt=gui.makeJTextField(x+=mViktTxt.getWidth()+5, y, 45, 18, App.mF2, false, this, this, null);
		x+=55;
		mLangdTxt=gui.makeJLabel(getText(21)+":", x, y, -1, 19, App.mF2, false, this, null);		
		mLangd=gui.makeJTextField(x+=mLangdTxt.getWidth()+5, y, 35, 18, App.mF2, false, this, this, null);
		x+=60;
		mBMI=gui.makeJLabel("", x, y, 100, 19, App.mF2, true, this, null);		

		x=45;
		y+=22;
		mKolTxt=gui.makeJLabel(getText(22)+":", x, y, -1, 19, App.mF2, false, this, null);		
		mKol=gui.makeJTextField(x+=mKolTxt.getWidth()+5, y, 35, 18, App.mF2, false, this, this, null);
		x+=55;
		mTgTxt=gui.makeJLabel(getText(23)+":", x, y, -1, 19, App.mF2, false, this, null);		
		mTg=gui.makeJTextField(x+=mTgTxt.getWidth()+5, y, 35, 18, App.mF2, false, this, this, null);
		x+=55;
		mHDLtxt=gui.makeJLabel(getText(24)+":", x, y, -1, 19, App.mF2, false, this, null);		
		mHDL=gui.makeJTextField(x+=mHDLtxt.getWidth()+5, y, 35, 18, App.mF2, false, this, this, null);

		x=45;
		y+=22;
		mLipDrugTxt=gui.makeJLabel(getText(25)+":", x, y, -1, 19, App.mF2, false, this, null);		
		mLipDrugs=gui.makeJTextField(x+=mLipDrugTxt.getWidth()+5, y, 20, 18, App.mF2, false, this, this, null);

		x=15;
		y+=27;
		mRubrik[1]=gui.makeJLabel(getText(11), x, y, -1, 19, App.mF2, false, this, null);		
		rokGrp=new ButtonGroup();
		mRokare=new JRadioButton[3];
		// The three smoking buttons share rokGrp, so at most one is selected; each info button
		// sits to the right of the button it explains.
		mRokare[0]=gui.makeJRadioButton(App.localize(R_string.R.NO).toLowerCase(), x+=mRubrik[1].getWidth()+5, y, -1, 18, App.mF2, false, rokGrp, this, null, null);
		mRokare[1]=gui.makeJRadioButton(getText(28), x, y+=19, -1, 18, App.mF2, false, rokGrp, this, null, null);
		info1=gui.makeJButton("info", x+mRokare[1].getWidth()+5, y+1, 60, 16, App.mF2, true, this, this, null);
		mRokare[2]=gui.makeJRadioButton(getText(29), x, y+=19, -1, 18, App.mF2, false, rokGrp, this, null, null);
		info2=gui.makeJButton("info", x+mRokare[2].getWidth()+5, y+1, 60, 16, App.mF2, true, this, this, null);

		x=15;
		y+=30;
		mRubrik[2]=gui.makeJLabel(getText(12)+":", x, y, -1, 19, App.mF2, false, this, null);		
		mSystol=gui.makeJTextField(x+=mRubrik[2].getWidth()+5, y, 35, 18, App.mF2, false, this, this, null);
		mSlash=gui.makeJLabel("/", x+=mSystol.getWidth()+2, y, -1, 19, App.mF2, false, this, null);		
		mDiast=gui.makeJTextField(x+=mSlash.getWidth()+2, y, 35, 18, App.mF2, false, this, this, null);
		info3=gui.makeJButton("info", x+mDiast.getWidth()+5, y+1, 60, 16, App.mF2, true, this, this, null);

		x=45;
		y+=25;
		mHypDrugTxt=gui.makeJLabel(getText(26)+":", x, y, -1, 19, App.mF2, false, this, null);		
		mHypDrugs=gui.makeJTextField(x+=mHypDrugTxt.getWidth()+5, y, 20, 18, App.mF2, false, this, this, null);

		x=15;
		y+=27;
		mRubrik[3]=gui.makeJLabel(getText(13)+":", x, y, -1, 19, App.mF2, false, this, null);		

		x=45;
		y+=22;
		mKreaTxt=gui.makeJLabel(getText(30)+":", x, y, -1, 19, App.mF2, false, this, null);		
		mKrea=gui.makeJTextField(x+=mKreaTxt.getWidth()+5, y, 35, 18, App.mF2, false, this, this, null);

		x+=50;
		mCystCTxt=gui.makeJLabel(getText(31)+":", x, y, -1, 19, App.mF2, false, this, null);		
		mCystC=gui.makeJTextField(x+=mCystCTxt.getWidth()+5, y, 35, 18, App.mF2, false, this, this, null);

		x=45;
		y+=22;
		mGFRtxt=gui.makeJLabel("GFR:", x, y, -1, 19, App.mF2, false, this, null);		
		mGFR=gui.makeJTextField(x+=mGFRtxt.getWidth()+5, y, 35, 18, App.mF2, false, this, this, null);
		mGFRmetodTxt=gui.makeJLabel(getText(33)+":", x+=45, y, -1, 18, App.mF2, false, this, null);		
		// Items are added after the combo is made; any item event this fires is ignored by
		// itemStateChanged because _init is still false.
		mGFRmetod=gui.makeJComboBox(x+=mGFRmetodTxt.getWidth()+5, y, 40, 18, App.mF2, false, true, this, this, null);
		mGFRmetod.addItem("");
		for (int i=0;i<4;i++){
			mGFRmetod.addItem(getText(40+i));
		}
		gui.adjustJComboBoxWidth(mGFRmetod);
		meGFRtxt=gui.makeJLabel("eGFR:", x+=mGFRmetod.getWidth()+20, y, -1, 19, App.mF2, false, this, null);		
		meGFR=gui.makeJTextField(x+=meGFRtxt.getWidth()+5, y, 35, 18, App.mF2, false, this, this, null);

		x=45;
		y+=22;
		mPuriTxt=gui.makeJLabel(getText(50)+":", x, y, -1, 18, App.mF2, false, this, null);		
		info4=gui.makeJButton("info", x+=mPuriTxt.getWidth()+5, y+1, 60, 16, App.mF2, true, this, this, null);
		puriGrp=new ButtonGroup();
		mProturiNO=gui.makeJRadioButton(App.localize(R_string.R.NO).toLowerCase(), x+=65, y, -1, 18, App.mF2, false, puriGrp, this, this, null);
		mProturiYES=gui.makeJRadioButton(App.localize(R_string.R.YES).toLowerCase(), x+=mProturiNO.getWidth()+5, y, -1, 18, App.mF2, false, puriGrp, this, this, null);
		mPuri=new JCheckBox[4];
		mPuriData=new JTextField[4];
		x+=mProturiYES.getWidth()+5;
		// Field widths per row, shared by both blocks: the dipstick field (0-4) is narrower than
		// the three amount fields.
		int[] ww={20,36,36,36};
		// One checkbox and its data field per row, 18 pixels apart; y ends below the fourth row,
		// where the albuminuria block begins.
		for (int i=0;i<4;i++){
			mPuri[i]=gui.makeJCheckBox(getText(60+i), x, y, -1, 16, App.mF2, false, this, this, null);
			mPuriData[i]=gui.makeJTextField(x+mPuri[i].getWidth()+5, y, ww[i], 16, App.mF2, true, this, this, null);
			y+=18;
		}

		x=45;
		mAlburiTxt=gui.makeJLabel(getText(51)+":", x, y, -1, 18, App.mF2, false, this, null);		
		info5=gui.makeJButton("info", x+=mAlburiTxt.getWidth()+5, y+1, 60, 16, App.mF2, true, this, this, null);
		albGrp=new ButtonGroup();
		// "Not tested" sits on the heading row, with no and yes one row below it.
		mAlburiND=gui.makeJRadioButton(getText(45), x+=65, y, -1, 18, App.mF2, false, albGrp, this, this, null);
		mAlburiNO=gui.makeJRadioButton(App.localize(R_string.R.NO).toLowerCase(), x, y+18, -1, 18, App.mF2, false, albGrp, this, this, null);
		mAlburiYES=gui.makeJRadioButton(App.localize(R_string.R.YES).toLowerCase(), x+=mAlburiNO.getWidth()+5, y+18, -1, 18, App.mF2, false, albGrp, this, this, null);
		x+=mAlburiYES.getWidth()+5;
		mAuri=new JCheckBox[4];
		mAlburiData=new JTextField[4];
		for (int i=0;i<4;i++){
			mAuri[i]=gui.makeJCheckBox(getText(65+i), x, y, -1, 16, App.mF2, false, this, this, null);
			mAlburiData[i]=gui.makeJTextField(x+mAuri[i].getWidth()+5, y, ww[i], 16, App.mF2, true, this, this, null);
			y+=18;
		}

		x=15;
		y+=9;
		mRubrik[4]=gui.makeJLabel(getText(14)+":", x, y, -1, 19, App.mF2, false, this, null);		
		diabGrp=new ButtonGroup();
		mDiabetesNO=gui.makeJRadioButton(App.localize(R_string.R.NO).toLowerCase(), x+=mRubrik[4].getWidth()+5, y, -1, 18, App.mF2, false, diabGrp, this, this, null);
		mDiabetesYES=gui.makeJRadioButton(App.localize(R_string.R.YES).toLowerCase(), x+=mDiabetesNO.getWidth()+5, y, -1, 18, App.mF2, false, diabGrp, this, this, null);

		mDebutTxt=gui.makeJLabel(getText(53)+":", x+=mDiabetesNO.getWidth()+5, y, -1, 18, App.mF2, false, this, null);		
		mDebut=gui.makeJTextField(x+=mDebutTxt.getWidth()+5, y, 35, 18, App.mF2, false, this, this, null);

		mDiabBeh=gui.makeJComboBox(x+=mDebut.getWidth()+5, y, 40, 18, App.mF9, false, false, this, this, null);
		mDiabBeh.addItem("");
		for (int i=0;i<4;i++){
			mDiabBeh.addItem(getText(70+i));
		}
		gui.adjustJComboBoxWidth(mDiabBeh);

		// Because spec1 is 250 wide, this places its right edge level with the right edge of the
		// treatment combo.
		x+=mDiabBeh.getWidth()-250;
		y+=22;
		spec1=gui.makeJButton(getText(75), x, y, 250, 16, App.mF2, false, this, this, null);

		y+=20;

		// Aligns mAnv vertically with the host's mAnv: the host label's y plus the host's y, minus
		// posY. Example: label y 400, host y 10 and posY 150 give 260.
		if (par instanceof LDremiss){
			y=((LDremiss)par).mAnv.getY();
			y+=((LDremiss)par).getY(); 
			y-=posY;
		} else if (par instanceof LDuppfoljning){
			y=((LDuppfoljning)par).mAnv.getY();
			y+=((LDuppfoljning)par).getY(); 
			y-=posY;
		}
		// mAnv (515 wide) and mUid (50 wide) together end at the right edge of spec1.
		x=spec1.getX()+spec1.getWidth()-565;
		mAnv=gui.makeJLabel("", x, y, 515, 19, App.mF2, true, this, null);
		mAnv.setHorizontalAlignment(SwingConstants.RIGHT);
		
		
		mUid=gui.makeJLabel("", x+mAnv.getWidth(), mAnv.getY(), 50, 18, App.mF8, false, this, mLabels);
		mUid.setHorizontalAlignment(SwingConstants.RIGHT);
		
		


		// The height leaves 60 pixels below the user/uid row.
		setSize(625, y+60);
		setLocation(posX, posY);

		// From here on the listeners and dimGUI/clearGUI may act.
		_init=true;

	}

	/**
	 * Returns the Swedish text when App.langStr is SWE and English otherwise. The ids are grouped
	 * by use: 10-14 headings, 20-33 field labels, 40-43 GFR methods, 60-63 and 65-68 specification
	 * boxes, 70-73 treatments, 200-209 info texts. An unknown id returns an empty string.
	 */
	public static String getText(int z){
		String langStr=App.langStr;

		switch(z){
		case 10:
			if (langStr.equals("SWE")){
				return "1. Vikt och lipider";
			} else {
				return "1. Weight and lipids";
			}
		case 11:
			if (langStr.equals("SWE")){
				return "2. Tobak:     Rökare?";				
			} else {
				return "2. Tobaco:     Smoker?";				
			}
		case 12:
			if (langStr.equals("SWE")){
				return "3. Blodtryck";
			} else {
				return "3. Blood pressure";
			}
		case 13:
			if (langStr.equals("SWE")){
				return "4. Njurfunktion och urinprotein";
			} else {
				return "4. Kidney function and urine protein";
			}
		case 14:
			if (langStr.equals("SWE")){
				return "5. Diabetes mellitus (diabetes/prediabetes)";
			} else {
				return "5. Diabetes mellitus (diabetes/prediabetes)";
			}
		case 20:
			if (langStr.equals("SWE")){
				return "Vikt (kg)";
			} else {
				return "Weight (kg)";
			}
			//Längd (cm):
		case 21:
			if (langStr.equals("SWE")){
				return "Längd (cm)";
			} else {
				return "Height (cm)";
			}
		case 22:
			// P-Kolesterol (mmol/L):
			if (langStr.equals("SWE")){
				return "P-Kolesterol (mmol/L)";
			} else {
				return "P-Cholesterol (mmol/L)";
			}
		case 23:
			// P-Triglycerid (mmol/L):
			if (langStr.equals("SWE")){
				return "P-Triglycerid (mmol/L)";
			} else {
				return "P-Triglyceride (mmol/L)";
			}
		case 24:
			// P-HDL (mmol/L):
			if (langStr.equals("SWE")){
				return "P-HDL (mmol/L)";
			} else {
				return "P-HDL (mmol/L)";
			}
		case 25:
			if (langStr.equals("SWE")){
				return "Antal lipidsänkande läkemedel";
			} else {
				return "Number of lipid lowering drugs";
			}
		case 26:
			if (langStr.equals("SWE")){
				return "Antal blodtryckssänkande läkemedel";
			} else {
				return "Number of blood pressure lowering drugs";
			}
		case 28:
			// Tidigare (inte nu)
			if (langStr.equals("SWE")){
				return "tidigare";
			} else {
				return "previously";
			}
		case 29:
			// För närvarande
			if (langStr.equals("SWE")){
				return "för närvarande";
			} else {
				return "at present";
			}
		case 30:
			if (langStr.equals("SWE")){
				return "P-kreatinin (umol/L)";
			} else {
				return "P-creatinin (umol/L)";
			}
		case 31:
			if (langStr.equals("SWE")){
				return "P-cystatin C (mg/L)";
			} else {
				return "P-cystatine C (mg/L)";
			}
			//metod:
		case 33:
			if (langStr.equals("SWE")){
				return "metod";
			} else {
				return "method";
			}
		// Same text in both languages.
		case 40:
			return "Iohexolclearance";
		case 41:
			if (langStr.equals("SWE")){
				return "Cr-EDTA-clearance";
			} else {
				return "Cr EDTA clearance";
			}
		case 42:
			if (langStr.equals("SWE")){
				return "Kreatinin-clearance";
			} else {
				return "Creatinine clearance";
			}
		case 43:
			if (langStr.equals("SWE")){
				return "Cystatin C-estimat";
			} else {
				return "Cystatine C estimate";
			}
		case 45:
			if (langStr.equals("SWE")){
				return "inte testat";
			} else {
				return "not done"; 
			}
		case 50:
			if (langStr.equals("SWE")){
				return "Proteinuri";
			} else {
				return "Proteinuria";
			}
		case 51:
			if (langStr.equals("SWE")){
				return "Mikroalbuminuri";
			} else {
				return "Microalbuminuria";
			}
			// Debutår
		case 53:
			if (langStr.equals("SWE")){
				return "Debutår";
			} else {
				return "Debute year";
			}
			// Proteinuri
		case 60:
			if (langStr.equals("SWE")){
				return "Single miktion: Urinsticka (0-4)";
			} else {
				return "Single miktion: Urine dipstick (0-4)";
			}
		case 61:
			if (langStr.equals("SWE")){
				return "24 tim urin: Proteinmängd (g)";
			} else {
				return "24 hr urin: Protein content (g)";
			}
		case 62:
			if (langStr.equals("SWE")){
				return "Single miktion: Albumin/kreatinin-index";
			} else {
				return "Single miktion: Albumin/creatinine index";
			}
		case 63:
			if (langStr.equals("SWE")){
				return "Single miktion: Protein-estimat (g)";
			} else {
				return "Single miktion: Protein estimate (g)";
			}
			// Albuminuri
		case 65:
			if (langStr.equals("SWE")){
				return "Single miktion: Urinsticka (0-4)";
			} else {
				return "Single miktion: Urine dipstick (0-4)";
			}
		case 66:
			if (langStr.equals("SWE")){
				return "24 tim urin: Albuminmängd (mg)";
			} else {
				return "24 hr urin: Albumine content (mg)";
			}
		case 67:
			if (langStr.equals("SWE")){
				return "Single miktion: Albumin/kreatinin-index";
			} else {
				return "Single miktion: Albumin/creatinine index";
			}
		case 68:
			if (langStr.equals("SWE")){
				return "Single miktion: Albumin-estimat (mg)";
			} else {
				return "Single miktion: Albumine estimate (mg)";
			}
			// Diabetes
		case 70:
			if (langStr.equals("SWE")){
				return "ingen behandling";
			} else {
				return "no treatment";
			}
		case 71:
			if (langStr.equals("SWE")){
				return "dietbehandling";
			} else {
				return "diet treatment";
			}
		case 72:
			if (langStr.equals("SWE")){
				return "peroral terapi";
			} else {
				return "peroral treatment";
			}
		case 73:
			if (langStr.equals("SWE")){
				return "insulin";
			} else {
				return "insulin";
			}
			//diagnoskriterier/svårighetsgrad
		case 75:
			if (langStr.equals("SWE")){
				return "diagnoskriterier/svårighetsgrad";
			} else {
				return "diagn criteria/severity";
			}
		case 100:
			if (langStr.equals("SWE")){
				return "Datum stämmer inte i view3-delen";
			} else {
				return "Date invalid in view3 part";
			}
			// info
		case 200:
			if (langStr.equals("SWE")){
				return "Tidigare >3 års rökning eller >3 'paketår' (inte nu)";
			} else {
				return "Previously >3 year smoking or >3 packet-years (not now)";
			}
		case 201:
			if (langStr.equals("SWE")){
				return "Info: Tidigare rökare";
			} else {
				return "Info: Previous smoker";
			}
		case 202:
			// >3 cigaretter per vecka
			if (langStr.equals("SWE")){
				return ">3 cigaretter per vecka";
			} else {
				return ">3 cigarettes per week";
			}
		case 203:
			if (langStr.equals("SWE")){
				return "Info: Smoker";
			} else {
				return "Info: Smoker";
			}
		case 204:
			// Representativt blodtryck, med eller utan antihypertensiv behandling
			if (langStr.equals("SWE")){
				return "Representativt blodtryck, med eller utan antihypertensiv behandling";
			} else {
				return "Representative blood pressure, with or without antihypertensive treatment";
			}
		case 205:
			if (langStr.equals("SWE")){
				return "Info: Blodtryck";
			} else {
				return "Info: Blood pressure";
			}
		case 206:
			// Definition: >0.5 g protein/24 tim o/el >0.3 g albumin/24 tim
			if (langStr.equals("SWE")){
				return "Definition: >0.5 g protein/24 tim o/el >0.3 g albumin/24 tim";
			} else {
				return "Definition: >0.5 g protein/24 tim and/or >0.3 g albumin/24 h";
			}
		case 207:
			if (langStr.equals("SWE")){
				return "Info: Proteinuri";
			} else {
				return "Info: Proteinuria";
			}
		case 208:
			// Definition: >30 mg albumin/24 tim
			if (langStr.equals("SWE")){
				return "Definition: >30 mg albumin/24 tim";
			} else {
				return "Definition: >30 mg albumin/24 hours";
			}
		case 209:
			if (langStr.equals("SWE")){
				return "Info: Mikroalbuminuri";
			} else {
				return "Info: Microalbuminuria";
			}
		}
		return "";
	}

	@Override
	public void keyPressed(KeyEvent arg0) {

	}

	/**
	 * Recomputes BMI after every key release in the weight or height field, so the label follows
	 * typing.
	 */
	@Override
	public void keyReleased(KeyEvent e) {
		if (!_init){
			return;
		}
		if (e.getSource()==mVikt || e.getSource()==mLangd){
			calcBMI();
		}		
	}

	@Override
	public void keyTyped(KeyEvent arg0) {

	}	

	/**
	 * Dispatches by source identity: info buttons show their text, radio buttons refresh the
	 * dependent widgets, and spec1 opens the text dialog.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource()==info1){
			showInfo(1);
		} else if (e.getSource()==info2){
			showInfo(2);
		} else if (e.getSource()==info3){
			showInfo(3);
		} else if (e.getSource()==info4){
			showInfo(4);
		} else if (e.getSource()==info5){
			showInfo(5);
		} else if (e.getSource()==mProturiNO){
			updateProteinuriGUI();
		} else if (e.getSource()==mProturiYES){
			updateProteinuriGUI();
		} else if (e.getSource()==mAlburiND){
			updateAlbuminuriGUI();
		} else if (e.getSource()==mAlburiNO){
			updateAlbuminuriGUI();
		} else if (e.getSource()==mAlburiYES){
			updateAlbuminuriGUI();
		} else if (e.getSource()==mDiabetesNO){
			updateDiabetesGUI();
		} else if (e.getSource()==mDiabetesYES){
			updateDiabetesGUI();
		} else if (e.getSource()==spec1){
			setNdata();
		} else {
			// A specification checkbox first refreshes its whole block, which shows the data field
			// of a ticked box, and then moves focus there.
			for (int i=0;i<4;i++){
				if (e.getSource()==mPuri[i]){
					updateProteinuriGUI();
					mPuriData[i].requestFocusInWindow();
				} else if (e.getSource()==mAuri[i]){
					updateAlbuminuriGUI();
					mAlburiData[i].requestFocusInWindow();
				}
			}
		}
	}


	/**
	 * Only SELECTED events update GFR. A change of selection also fires a DESELECTED event for the
	 * old entry, which would otherwise run updateGFRGUI twice.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		if (!_init){
			return;
		}
		if (e.getSource()==mGFRmetod && e.getStateChange()==ItemEvent.SELECTED){
			updateGFRGUI();
		}
		
	}

}
