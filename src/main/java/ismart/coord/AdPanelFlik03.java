/*
 * Runs one tab of a donor record in a Swing form: the intensive-care tab, which holds forensic
 * autopsy and police contact, ongoing drugs, vessel lines, cultures and the signed orders of the
 * transplant unit. showData copies values from the parent panel's loaded record into the widgets.
 * updFlikData turns the widgets back into an SQL update string, and the import methods merge
 * external records into that same string or write ICU readings straight to the database. printInfo
 * builds an HTML summary from the widgets, and addPdf writes the stored values into an iText
 * document. The _init flag stops the item listeners from acting while the GUI is being built or
 * filled.
 */
package ismart.coord;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPTable;

import ismart.app.App;
import ismart.base.iSmartApp;
import ismart.tx.PdfEditor;

import java.awt.Color;
import java.awt.Dimension;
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
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.w3c.dom.NodeList;

import obdeRio.DateTimeChooserEditor;
import obdeRio.GetScandiaAuth;
import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasHtmlViewer;
import obdeRio.rasPanel;
import obdeRio.rasScrollPane;
import obdeRio.rasTidpunkt;

import obderio.Privileges;
import obderio.R_string;
import obderio.Roles;
import obderio.db;
import obderio.gui;
import obderio.lang;
import obderio.sql;

public class AdPanelFlik03 extends rasPanel
                        	 implements ItemListener, ActionListener, ListSelectionListener, TableModelListener, ChangeListener  {

	private static final long serialVersionUID = 3394821946717394369L;

	/**
	 * False while makeGUI runs and while showData sets the two order combo boxes, so
	 * itemStateChanged and updateTpordGUI ignore the events those calls fire.
	 */
	boolean _init = false;
	JLabel[] mTpordSignTxt;
	JLabel[] mIvaOdlTxt;
	JButton[] mTpordSign;
	ButtonGroup[] odlGr;
	/**
	 * Indexed [culture][answer]: culture 0 blood, 1 urine, 2 throat, and answer 0 yes or 1 no;
	 * each culture's pair shares one group in odlGr.
	 */
	JRadioButton[][] mIvaOdl;
	JPanel rmedPanel;
	JPanel ordtpPanel;
	JPanel ongoingPanel;
	JPanel infartPanel;
	JPanel odlingPanel;
	ButtonGroup grRmed;
	ButtonGroup grPolis;
	ButtonGroup grCVK;
	JRadioButton rmedJa;
	JRadioButton rmedNej;
	JRadioButton polisJa;
	JRadioButton polisNej;
	JRadioButton CVKdx;
	JRadioButton CVKsin;
	JLabel mPolisTxt;
	JLabel mBestBPtxt;
	JLabel mEnhSagmanTxt;
	JLabel mEnhPlasmaTxt;
	JTextField mRmedPolisEditText;
	JTextField mEnhSagman;
	JTextField mEnhPlasma;
	JTextArea mRmedPolisTxt;
	JTextArea mOdlText;
	JScrollPane sc1;
	JScrollPane sc3;
	JCheckBox[] mIVAinfart;
	JTable mOngoingTable;
	JButton mDonWeb1;
	JComboBox<String> mRmedPolisMenu;
	JComboBox<String> mTpordSM;
	JComboBox<String> mTpordAntib;
	JCheckBox mProverSent;
	JCheckBox mBastest;
	IVAgraf ivaGraf;
	/**
	 * Time pickers for the two orders, index 0 for the SoluMedrol combo and 1 for the antibiotic
	 * combo, matching mTpordSign and mTpordSignTxt.
	 */
	rasTidpunkt[] tidpKoord;


//################################ class AdPanelFlik03 #################################
	public AdPanelFlik03(AdPanelBas par)  {
		// The parent must be set before makeGUI, because building the tab reads its tab pane and
		// the rest of the class reads its data through it.
		mAdPar = par;

		makeGUI();
	}


	/**
	 * Stores this tab's edits through the parent when the user leaves the tab; the parent numbers
	 * this tab 3.
	 */
	@Override
	public void leave()  {
	// save local data
		mAdPar.saveData(3, false);
	}


	@Override
	public void enter()  {

	}


	/**
	 * Fills every widget from the parent's current record; strings from findData are treated as
	 * never null, since they are measured and indexed without a check.
	 */
	@Override
	public void showData()  {
		boolean _save_init = _init;

		// _init is cleared so that setting the order combos does not run updateTpordGUI, which
		// would stamp the current time over the stored time or reset a signed choice.
		_init=false;
		String ps = mAdPar.findData("tpord_sm");
		// The stored order is the combo index as text: an empty value selects row 0, the blank
		// entry, and "1" selects SoluMedrol.
		mTpordSM.setSelectedIndex( ps.length()==0 ? 0 : Integer.parseInt(ps) );
		tidpKoord[0].showData( mAdPar.findData("tpord_sm_tidp"));
		ps = mAdPar.findData("tpord_sm_sign");
		// A non-empty signer marks the order as signed; itemStateChanged then blocks changes to it
		// for anyone who is not master.
		issign_sm = ps.length() != 0;
		if( ps.length()>0 )
			ps = "Sign:" + ps;
		mTpordSignTxt[0].setText( ps );
		// The sign button is shown only while the order has no signer.
		mTpordSign[0].setVisible( ps.length()==0 );

		ps = mAdPar.findData("tpord_antib");
		mTpordAntib.setSelectedIndex( ps.length()==0 ? 0 : Integer.parseInt(ps) );
		tidpKoord[1].showData( mAdPar.findData("tpord_antib_tidp"));
		ps = mAdPar.findData("tpord_antib_sign");
		issign_antib = ps.length() != 0;
		if( ps.length()>0 )
			ps = "Sign:" + ps;
		mTpordSignTxt[1].setText( ps );
		mTpordSign[1].setVisible( ps.length()==0 );

		// _init is restored here, so the widgets below may fire listeners normally.
		_init=_save_init;

		ps = mAdPar.findData("prover_sent");
		mProverSent.setSelected(ps.length()>0 && ps.charAt(0)=='J');
		ps = mAdPar.findData("bastest");
		mBastest.setSelected(ps.length()>0 && ps.charAt(0)=='J');
		
		mEnhSagman.setText( mAdPar.findData("sagmanBest") );
		mEnhPlasma.setText( mAdPar.findData("plasmaBest") );

		ps = mAdPar.findData("rmed_odb");
		// Clearing the group first means that a stored value other than 'J' or 'N' leaves both
		// radio buttons unselected.
		grRmed.clearSelection();
		if( ps.length()>0  ) {
			if( ps.charAt(0)=='J' ) rmedJa.setSelected(true);
			else if( ps.charAt(0)=='N' ) rmedNej.setSelected(true);
		}

		ps = mAdPar.findData("rmed_polis");
		grPolis.clearSelection();
		if( ps.length()>0  ) {
			if( ps.charAt(0)=='J' ) polisJa.setSelected(true);
			else if( ps.charAt(0)=='N' ) polisNej.setSelected(true);
		}
		
		ps = mAdPar.findData("rmed_polis_text");
		// updFlikData always appends '#' to this text, so a stored value of just "#" becomes empty
		// here and falls through to the older separate columns.
		if( ps.length()>0 ) ps = ps.substring(0,ps.length()-1);  // remove trailing '#'
		if( ps.length()==0 )
			mRmedPolisTxt.setText(RmedPolis_reconstructOldData() );
		else mRmedPolisTxt.setText( db.restoreMacString( db.demaskTabReturn(ps)) );
		// The label menu goes back to its blank entry and the edit field is emptied, so no line is
		// being edited after a reload.
		mRmedPolisMenu.setSelectedIndex(0);
		mRmedPolisEditText.setText( "" );
		
		// Rebuilds the drug table from the '#'-numbered row string; see ongoingShowData.
		ongoingShowData( db.restoreMacString(mAdPar.findData("ongoing")) );

		ps = mAdPar.findData("infart_art");
		mIVAinfart[0].setSelected( ps.length()>0 && ps.equals("J"));
		ps = mAdPar.findData("infart_cvk");
		mIVAinfart[1].setSelected( ps.length()>0 && ps.equals("J"));

		ps = mAdPar.findData("cvk_sid");
		grCVK.clearSelection();
		if( ps.length()>0 && ps.charAt(0)=='R'  ) CVKdx.setSelected(true);
		else if( ps.length()>0 && ps.charAt(0)=='L'  ) CVKsin.setSelected(true);
		// The side buttons are usable only while the CVK box is ticked, the same rule
		// actionPerformed applies when the box is clicked.
		CVKdx.setEnabled(mIVAinfart[1].isSelected() );
		CVKsin.setEnabled(mIVAinfart[1].isSelected() );

		ps = mAdPar.findData("odl");
		// odl holds one character per culture: blood, urine, throat. 'J' means yes, 'N' means no,
		// '_' means unset, so "J_N" is blood yes, urine unset, throat no. Strings shorter than
		// three characters leave all three unset.
		for( int i=0 ; i < 3 ; ++i ) odlGr[i].clearSelection();
		if( ps.length() >= 3 ) {
			for( int i=0 ; i < 3 ; ++i ) {
				char ch = ps.charAt( i );
				if( ch == 'J' ) mIvaOdl[i][0].setSelected(true);
				else if( ch == 'N' ) mIvaOdl[i][1].setSelected(true);
			}
		}
		ps = db.restoreMacString( mAdPar.findData("odl_text") );
		mOdlText.setText(rasDB.demaskTabReturn(ps));

		// Saving is allowed for a user who may update the PRIV_CD privilege on a database that is
		// not a guest database, and always for master.
		boolean maySave = App.privileges.mayUpdate( Privileges.PRIVILEGES.PRIV_CD) && !mAdPar.isGuestDB;
		mAdPar.saveItem.setEnabled(App.isMaster ? true : maySave);

		ivaGraf.showData();
	}



	/**
	 * Same save as leave, but with the parent's flag set to true.
	 */
	public void saveDirect()  {
		mAdPar.saveData(3, true);
	}


	/**
	 * Builds the update string for this tab by passing, for each column, the stored value and the
	 * value read from the widgets to sql.updSQLstr_str, and it returns the combined string. Radio
	 * pairs store "J", "N" or "" when nothing is chosen.
	 */
	protected String updFlikData( String oldstr )  {
		String s = oldstr;
		String ps = "";

		if( rmedJa.isSelected() ) ps = "J";
		else if( rmedNej.isSelected() ) ps = "N";
		s = sql.updSQLstr_str( s, "rmed_odb", mAdPar.findData("rmed_odb"), ps);

		ps = "";
		if( polisJa.isSelected() ) ps = "J";
		else if( polisNej.isSelected() ) ps = "N";
		s = sql.updSQLstr_str( s, "rmed_polis", mAdPar.findData("rmed_polis"), ps);

		ps = db.adjustMacString( mRmedPolisTxt.getText() );
		// The '#' end marker lets showData and printInfo tell saved text apart from text that was
		// never saved; showData cuts it off again on load.
		ps = db.maskTabReturn( ps ) + "#";   // end marker '#'
		s = sql.updSQLstr_str(s, "rmed_polis_text", mAdPar.findData("rmed_polis_text"), ps);

		ps = ongoingMakeText();
		s = sql.updSQLstr_str( s, "ongoing", mAdPar.findData("ongoing"), ps);

		ps = mIVAinfart[0].isSelected() ? "J" : "";
		s = sql.updSQLstr_str( s, "infart_art", mAdPar.findData("infart_art"), ps);
		ps = mIVAinfart[1].isSelected() ? "J" : "";
		s = sql.updSQLstr_str( s, "infart_cvk", mAdPar.findData("infart_cvk"), ps);

		ps = "";
		if( CVKdx.isSelected() ) ps = "R";
		else if( CVKsin.isSelected() ) ps = "L";
		s = sql.updSQLstr_str( s, "cvk_sid", mAdPar.findData("cvk_sid"), ps);

		ps = "";
		// One character per culture in the order blood, urine, throat, for example blood yes,
		// urine unset, throat no gives "J_N".
		for( int i=0 ; i < 3 ; ++i ) {		
			if( mIvaOdl[i][0].isSelected() ) ps += 'J';
			else if( mIvaOdl[i][1].isSelected() ) ps += 'N';
			else ps += '_';
		}
		// All three unset is stored as empty instead of "___".
		if( ps.equals("___")) ps = "";
		s = sql.updSQLstr_str( s, "odl", mAdPar.findData("odl"), ps);

		ps = db.adjustMacString(rasDB.maskTabReturn( mOdlText.getText() ));
		s = sql.updSQLstr_str( s, "odl_text", mAdPar.findData("odl_text"), ps);
		
		ps = mProverSent.isSelected() ? "J" : "";
		s = sql.updSQLstr_str( s, "prover_sent", mAdPar.findData("prover_sent"), ps);
		ps = mBastest.isSelected() ? "J" : "";
		s = sql.updSQLstr_str( s, "bastest", mAdPar.findData("bastest"), ps);

		// Only digits are kept in the ordered amounts, so "3 st" is stored as "3".
		ps = db.removeNonNumbers( mEnhSagman.getText() );
		s = sql.updSQLstr_str( s, "sagmanBest", mAdPar.findData("sagmanBest"), ps);

		ps = db.removeNonNumbers( mEnhPlasma.getText() );
		s = sql.updSQLstr_str( s, "plasmaBest", mAdPar.findData("plasmaBest"), ps);

		return s;
	}


	/**
	 * Parses the stored drug string, for example "#1;Insulin;spec;ins;uts;dos;YASWA;#2;...", into
	 * table rows. Row 0 is always left blank as the entry row for a new drug, and each stored row
	 * is added below it.
	 */
	private void ongoingShowData(String s) {
		String rowdata;
		int z1,z2,cc;

		((DefaultTableModel)mOngoingTable.getModel()).setRowCount(0);      // remove old rows
		Object[] datarad = new Object[7];
		((DefaultTableModel)mOngoingTable.getModel()).addRow(datarad);		 // add initial row to table

		// Markers are searched in order "#1;", "#2;" and so on, and the loop ends at the first
		// number that is missing, so stored rows must be numbered without gaps.
		cc=1;
		z1=0;
		while( s.length()!=0 ) {      // row marker begins with '#' + row number + ';'
			String s1 = "#"+String.valueOf(cc++)+";";
			z1 = s.indexOf(s1, z1);
			if( z1 == -1 ) break;
			rowdata = s.substring(z1 + s1.length() );
			z2 = rowdata.indexOf("#",0);
			// A row ends at the next '#', which starts the next row marker.
			if( z2 != -1 ) rowdata = rowdata.substring(0, z2 );      // move until next row marker
			// The semicolons become tabs so that db can split the row into fields; field 0 here is
			// the category, because the marker was already cut off.
			rowdata = rowdata.replace(';', '\t' );                   // build row data
			db dB = new db(rowdata);

			datarad[0] = dB.getField(0,0);
			datarad[1] = dB.getField(0,1);
			// Stored field order is category, spec, ins, uts, dos, import marker, while the table
			// order is category, spec, dose, ins, uts, show, import, so stored field 4 (dose) goes
			// to column 2 and fields 2 and 3 go to columns 3 and 4.
			datarad[2] = dB.getField(0,4);
			datarad[3] = dB.getField(0,2);
			datarad[4] = dB.getField(0,3);
			datarad[6] = dB.getField(0,5);
			((DefaultTableModel)mOngoingTable.getModel()).addRow(datarad);			 // add row to table
		}
	}


	/**
	 * Serialises the table rows back into the '#'-numbered string that ongoingShowData reads. Rows
	 * with an empty category or the remove entry are dropped, and cc counts only the rows that are
	 * kept, so the numbers stay without gaps.
	 */
	public String ongoingMakeText() {   // create single string from all table rows
		String ps, s1;
		int i;
		Object o;

		ps = "";
		int rows = mOngoingTable.getRowCount();
		int cc=1;
		for( i=0 ; i < rows ; ++i ) {
			s1 = (String)mOngoingTable.getValueAt(i, 0);   // category
			if( s1 != null && s1.length() > 0 && !s1.equals(getText(89)) ) {
				ps += "#"+String.valueOf(cc)+";";			    // row marker and number
				ps += s1 + ";";

				s1 = (String)mOngoingTable.getValueAt(i, 1);  // specification
				// '#' and ';' are the row and field delimiters, so any inside free text are turned
				// into '?' before the text is stored.
				s1 = removeChars( s1, new char[] { '#', ';' } );
				s1 = db.maskTabReturn(s1);
				ps += s1 + ";";

				// The ins and uts columns are written as they are, with null turned into an empty
				// field, so the field count stays the same.
				s1 = (String)mOngoingTable.getValueAt(i, 3);  // ins
				if( s1 == null ) s1 = "";
				ps += s1 + ";";

				s1 = (String)mOngoingTable.getValueAt(i, 4); // uts
				if( s1 == null ) s1 = "";
				ps += s1 + ";";

				s1 = (String)mOngoingTable.getValueAt(i, 2);  // dos
				s1 = removeChars( s1, new char[] { '#', ';' } );
				s1 = db.maskTabReturn(s1);
				ps += s1 + ";";

				// The import marker is written only when the row has one, so rows entered by hand
				// have one field fewer.
				o = mOngoingTable.getValueAt(i, 6);          // YASWA data
				if( o instanceof String ) {					
					s1 = (String)o;
					if( s1.length() > 0 )
						ps += s1 + ";";
				}

				cc++;
			}
		}

		ps = db.adjustMacString( ps );

		return ps;
	}

	
	/**
	 * Same serialisation as the table version, but for items merged by ongoing_ImportScandia; an
	 * item whose category is the remove entry is left out, which is how imported rows are deleted.
	 */
	public String ongoingMakeText( ArrayList<OngoingItem> list ) {   // create single string from all list items

		int i;

		String ps="";
		int rows = list.size();
		int cc=1;
		for( i=0 ; i < rows ; ++i ) {
			OngoingItem item = list.get( i );
			
			String s1 = item.category;
			if( s1 != null && s1.length()>0 && !s1.equals(getText(89)) ) {
				ps += "#"+String.valueOf(cc++)+";";			    // row marker and number
				ps += s1 + ";";

				s1 = item.spec;
				s1 = removeChars( s1, new char[] { '#', ';' } );
				s1 = db.maskTabReturn(s1);
				ps += s1 + ";";
						
				s1 = item.ins;                  // ins
				if( s1 == null ) s1 = "";
				ps += s1 + ";";

				s1 = item.uts;                 // uts
				if( s1 == null ) s1 = "";
				ps += s1 + ";";

				s1 = item.dos;                 // dos
				s1 = removeChars( s1, new char[] { '#', ';' } );
				s1 = db.maskTabReturn(s1);
				ps += s1 + ";";

				// Only an item whose yaswa value is exactly "YASWA" gets the marker that locks the
				// row in the table.
				if( item.yaswa.equals("YASWA") )
					ps += "YASWA;";
			}
		}

		ps = db.adjustMacString( ps );

		return ps;
	}

	
	/**
	 * Merges the external donor data into the update string s: ongoing drugs, cultures, the
	 * culture remark, police contact, autopsy, and the officer's name in the free text.
	 */
	public String scandia_importFlik03( String s ) {
		String ps = ongoing_ImportScandia( mAdPar.scandia_donorMedicalInfoCurrent );      // ongoing drugs
		s = sql.updSQLstr_str( s, "ongoing", mAdPar.findData("ongoing"), ps);

		ps = odlingar_ImportScandia( mAdPar.scandia_donorCulture, mAdPar.findData("odl") );								// create string from odlingar
		s = sql.updSQLstr_str( s, "odl", mAdPar.findData("odl"), ps );

		ps = GetScandiaAuth.getFieldValue( mAdPar.scandia_donorMedicalInfoCurrent, 0, "CULTURE_REMARKS" );		// comment on odlingar
		s = mAdPar.scandia_handleComboValue( s, "odl_text", ps );

		ps = GetScandiaAuth.getFieldValue( mAdPar.scandia_donorCoordination, 0, "police_contact" );		// police contacted?
		// The external codes "Y" and "N" map to the stored "J" and "N"; any other value clears the
		// field.
		if( ps.equals("Y") ) ps = "J";
		else if( ps.equals("N") ) ps = "N";
		else ps = "";
		s = sql.updSQLstr_str( s, "rmed_polis", mAdPar.findData("rmed_polis"), ps);

		ps = GetScandiaAuth.getFieldValue( mAdPar.scandia_donorCoordination, 0, "examination" );		// forensic autopsy
		String yttrRmed = "";
		// Code "A" counts as a yes for autopsy, and it also adds a statement line saying that the
		// autopsy follows the donation.
		if( ps.equals("A") ) yttrRmed = "Rättsmed odbuktion efter donationen";	
		if( ps.equals("Y") || ps.equals("A") ) ps = "J";
		else if( ps.equals("N") ) ps = "N";
		else ps = "";
		s = sql.updSQLstr_str( s, "rmed_odb", mAdPar.findData("rmed_odb"), ps);

		ps = GetScandiaAuth.getFieldValue_convertMacText( mAdPar.scandia_donorCoordination, 0, "officer_name" );		// police officer
		// The officer's name and the statement are merged into the existing free text and not
		// written over it; see RmedPolis_updateTextPart.
		ps = RmedPolis_updateTextPart( ps, yttrRmed );
		s = sql.updSQLstr_str( s, "rmed_polis_text", mAdPar.findData("rmed_polis_text"), ps);

		return s;
	}


	/**
	 * Merges the eight external drug groups into the stored drug rows. Rows entered by hand are
	 * kept as they are; only rows carrying the "YASWA" marker are added, updated or marked for
	 * removal.
	 */
	public String ongoing_ImportScandia( NodeList list ) {
		String s="", v1, v2;
		String nm[] = { "VASOPRESSORS", "INOTROPES", "GLUCOCORTICOIDS", "ANTIBIOTICS", "ANTIDIURESTICS", "OTHER_MEDICATION", "INSULIN", "BLOOD_TRANSFUSION" };
		String snm[] = { getText(81), getText(80), "Glukokorticoider", getText(82), getText(84), getText(88), getText(83), getText(87) };		
		int i,z;
		OngoingItem nItem;

		// Splitting on '#' yields one part per row, such as "1;Insulin;spec;...", where details[0]
		// is the row number; parts with no ';', such as the empty piece before the first '#', are
		// skipped.
		String oldOngoing = mAdPar.findData("ongoing");;                           // load existing ongoing data, marked with keyword "YASWA"
		String[] parts = oldOngoing.split("#");
		ArrayList<OngoingItem> items = new ArrayList<OngoingItem>();
		for( i=0 ; i < parts.length ; ++i ) {
			z = parts[i].indexOf(';');
			if( z != -1 ) {
				String[] details = parts[i].split(";");
				OngoingItem item = new OngoingItem();
				if( details.length > 1 ) item.category = details[1];
				if( details.length > 2 ) item.spec = details[2];
				if( details.length > 3 ) item.ins = details[3];
				if( details.length > 4 ) item.uts = details[4];
				if( details.length > 5 ) item.dos = details[5];
				if( details.length > 6 ) item.yaswa = details[6];
				items.add( item );
		}	}


		for( i=0 ; i < nm.length ; ++i ) {
			v1 = GetScandiaAuth.getFieldValue( list, 0, nm[i] );
			v2 = GetScandiaAuth.getFieldValue( list, 0, nm[i] + "_REMARKS" );
			char ch = 'N';
			// A group counts as given when its value starts with 'Y' or when it has a remark, for
			// example a blank value with the remark "noradrenalin" still gives 'Y' and uses the
			// remark as the specification.
			if( v1.length()>0 ) ch = v1.charAt(0);
			if( v2.length()>0 ) ch = 'Y'; 
			// OTHER_MEDICATION has no separate remark, so its own value becomes the specification,
			// and it counts as given only when that value is not empty.
			if( nm[i].equals("OTHER_MEDICATION") ) {
				v2 = v1;
				v1 = getText(88);
				ch = v2.length() > 0 ? 'Y' : 'N';
			}
			
			// The category label is adjusted the same way stored text is, so it matches the
			// category parsed from the stored string.
			nItem = Ongoing_seachItems4YaswaMatch( items, db.adjustMacString(snm[i]) );
			if( nItem == null ) {
				if( ch == 'Y' ) {
					nItem = new OngoingItem();
					nItem.category = snm[i];
					nItem.spec = v2;
					nItem.yaswa = "YASWA";
					items.add( nItem );
				}
			}
			else {
				if( ch != 'Y' ) {
					// A group that the source no longer reports is marked with the remove entry,
					// so ongoingMakeText leaves the row out.
					nItem.category = getText(89);   // set category to '<Ta bort>'
				}
				else nItem.spec = v2;
			}
		}
		
		s = ongoingMakeText( items );
		
		return s;		
	}

	
	/**
	 * Returns the first row whose category equals the given label and that carries the "YASWA"
	 * marker, or null; rows entered by hand never match.
	 */
	private OngoingItem Ongoing_seachItems4YaswaMatch(ArrayList<OngoingItem> items, String category ) {
		for( int i=0 ; i < items.size() ; ++i ) {
			OngoingItem item = items.get(i);
			if( item.category.equals(category) && item.yaswa.equals("YASWA") )
				return item;
		}
		return null;
	}
	
	
	/**
	 * Used before storing free text, so the '#' and ';' delimiters of the drug string cannot
	 * appear inside a field.
	 */
	private String removeChars(String s, char[] chars) {	  // substitute given chars with '?'
		if( s==null ) s="";
		for( int i=0 ; i < chars.length ; ++i )
			s = s.replace(chars[i], '?');
		return s;
	}


	/**
	 * Set by showData when the stored order has a signer.
	 */
	boolean issign_sm, issign_antib, issign_blbest;
	
	/**
	 * Refreshes both order rows each time, whichever combo changed. b allows coordinators, ICU
	 * staff and master to set the time and to sign.
	 */
	private void updateTpordGUI( int h ) {					   // Signed ordinations
																					     // h=0=SM, h=1=Antibiotika
		if( !_init ) return;

		boolean b = Roles.findRoles( Roles.ROLES.KOORD ) || Roles.findRoles( Roles.ROLES.IVA) || App.isMaster();
		int z=0;
		String ps = "";

		for( int i=0 ; i < 2 ; ++i ) {

			if( i==0 ) { z = mTpordSM.getSelectedIndex(); ps=mAdPar.findData("tpord_sm_sign"); }
			else if( i==1 ) { z = mTpordAntib.getSelectedIndex(); ps=mAdPar.findData("tpord_antib_sign"); }
			// The time picker stays editable only for an order that is chosen and not yet signed.
			tidpKoord[i].doEnable( z>0 && ps.length()==0 );
			// Picking the blank entry clears the time, and picking an order as an allowed user
			// fills in the current time.
			if( z == 0 ) tidpKoord[i].clearGUI();
			else if( b && z>0 ) tidpKoord[i].showNow();		 // add current time
			mTpordSign[i].setVisible( ps.length()==0 );
			mTpordSign[i].setEnabled( b && z>0 );
		}
	}


	/**
	 * Signs one order straight in the database, outside the normal tab save. Index 0 is SoluMedrol
	 * and 1 is the antibiotic.
	 */
	public void signTpord( int i ) {
		// showConfirmDialog returns 0 for yes, so any other answer, including closing the dialog,
		// cancels the signing.
		if( JOptionPane.showConfirmDialog( this,  iSmartApp.getText(110,"") ) != 0 ) return;

		int se1 = mTpordSM.getSelectedIndex();
		int se2 = mTpordAntib.getSelectedIndex();
		String s = "update PU.dbo.ddonor_bas set ";
		String ps = "";
		if( i==0 ) {
			s += "tpord_sm=" + String.valueOf(mTpordSM.getSelectedIndex());
			ps = tidpKoord[0].makeTidpunktStr();
			// No order is signed without a time; the method returns before anything is sent.
			if( ps.length()==0 ) return;
			s += ", tpord_sm_tidp='" + ps + "'";
			s += ", tpord_sm_sign='";
			// The signer is stored as the login unit followed by the user name.
			s += App.loginData.unit + iSmartApp.getUser() + "'";
		}
		else if( i==1 ) {
			s += "tpord_antib=" + String.valueOf(mTpordAntib.getSelectedIndex());
			ps = tidpKoord[1].makeTidpunktStr();
			if( ps.length()==0 ) return;
			s += ", tpord_antib_tidp='" + ps + "'";
			s += ", tpord_antib_sign='";
			s += App.loginData.unit + iSmartApp.getUser() + "'";
		}

		// The cc column works as a version check: the update matches only while cc still equals
		// the loaded value, and it raises cc by one, so an update on a record that changed in
		// between matches no row.
		s += ", cc=cc+1 where id=" + mAdPar.curId + " and cc=" + String.valueOf(mAdPar.findData("cc"));
		ps = App.sendDatabase( s );
		db.ERROR(ps, true, ps );

		// getData reloads the record and resets both combos; the other order's unsigned choice is
		// put back so that it is not lost.
		mAdPar.getData();
		if( i==0 ) {
			if( mAdPar.findData("tpord_antib_sign").length()==0 ) mTpordAntib.setSelectedIndex(se2);   // restore selection
		}
		else if( i==1 ) {
			if( mAdPar.findData("tpord_sm_tidp").length()==0 ) mTpordSM.setSelectedIndex(se1);
		} 
	}


	/**
	 * Writes each external ICU reading as a row in ddonor_ivadata, keyed by donor id and
	 * registration time. It returns false when there is no usable id or no data, and true
	 * otherwise, even if single rows fail.
	 */
	public boolean ivaData_importScandia( NodeList ivadata ) {
		String idStr = mAdPar.findData("id");
		if( idStr.length()==0 ) idStr = mAdPar.scandia_uidStr;
		if( idStr.length()==0 ) return false;
		idStr = idStr.trim();
		// The id is pasted into SQL text, so only an id made of digits is accepted.
		if( !idStr.matches("[0-9]+") ) return false;     // numeric donor id only
		if( ivadata.getLength()==0) return false;
		
		String datestr, uid, updsnd, ps;
		int i;

		for( i=0 ; i < ivadata.getLength() ; ++i ) {
			datestr = GetScandiaAuth.getFieldValue( ivadata, i, "REGISTRATION_DATE" );    // registration date is used as key
			datestr = GetScandiaAuth.convertZuluToLocal( datestr, false );
			// Doubling single quotes keeps the time string inside its SQL literal.
			datestr = datestr.replace( "'", "''" );     // escape quotes for SQL

			uid = "select no from PU.dbo.ddonor_ivadata where id=" + idStr;
			uid += " and dat_tid='" + datestr + "'";
			uid = App.sendDatabase(uid);
			uid = db.removeNonNumbers(uid.trim());
			// No row for this time yet: one is inserted with cc 1, and scope_identity() in the
			// same batch returns its new key.
			if(uid.length()==0) {
				uid = "insert into PU.dbo.ddonor_ivadata (id,dat_tid,cc)";
				uid += " values (" + idStr + ",'" + datestr + "',1);";
				uid += "select scope_identity();";
				uid = App.sendDatabase(uid);
				uid = db.removeNonNumbers(uid.trim());
			}

			// An empty key means that both the lookup and the insert failed, and the reading is
			// skipped.
			if(uid.length()!=0) {
				updsnd = "update PU.dbo.ddonor_ivadata set systol=";
				ps = GetScandiaAuth.getFieldValue( ivadata, i, "SYSTOLIC_BLOOD_PRESSURE" );
				// Each reading goes through sqlNumber, so a missing or non-numeric value becomes
				// SQL null.
				updsnd += sqlNumber(ps);
				ps = GetScandiaAuth.getFieldValue( ivadata, i, "DIASTOLIC_BLOOD_PRESSURE" );
				updsnd += ",diastol=" + sqlNumber(ps);
				ps = GetScandiaAuth.getFieldValue( ivadata, i, "MAP" );
				updsnd += ",map=" + sqlNumber(ps);
				ps = GetScandiaAuth.getFieldValue( ivadata, i, "PULSE_RATE" );
				updsnd += ",puls=" + sqlNumber(ps);
				ps = GetScandiaAuth.getFieldValue( ivadata, i, "TEMPERATURE" );
				updsnd += ",temp=" + sqlNumber(ps);
				ps = GetScandiaAuth.getFieldValue( ivadata, i, "DIURESIS" );
				updsnd += ",diures=" + sqlNumber(ps);
				ps = GetScandiaAuth.getFieldValue( ivadata, i, "CVP" );
				updsnd += ",cvp=" + sqlNumber(ps);

				updsnd += ",tstamp=(select getDate()), anv='YASWA' where no=" + uid + ";";
				// Raising iva_cc on the donor's base row in the same batch marks that its ICU data
				// has changed.
				updsnd += "update PU.dbo.ddonor_bas set iva_cc=iva_cc+1 where id=" + idStr + ";";

				updsnd = App.sendDatabase(updsnd);
				// A reply longer than two characters is shown to the user as a message.
				if(updsnd.length()>2) db.message(updsnd);
		}}

		return true;
	}


	/**
	 * Accepts integers and decimals with a point, with an optional minus: "37.5" and "-2" pass,
	 * while "37,5", ".5" and "" give "null".
	 */
	private String sqlNumber( String ps ) {   // numeric SQL value, otherwise null
		String t = ps.trim();
		return t.matches("-?[0-9]+([.][0-9]+)?") ? t : "null";
	}


	/**
	 * Only ever sets cultures to 'J': each record with code BL, UR or TH marks blood, urine or
	 * throat. For example, an old value "N__" and one BL record give "J__"; unset positions stay
	 * '_', and an all-unset result is stored as empty.
	 */
	public String odlingar_ImportScandia( NodeList list, String oldstr ) {
		String ps;
		if( oldstr.length()==0 ) oldstr = "___";    // pattern: '___'
		StringBuilder build = new StringBuilder(oldstr);

		for( int i=0 ; i < list.getLength() ; ++i ) {
			ps = GetScandiaAuth.getFieldValue( list, i, "CULTURE" );
			if( ps.equals("BL") ) build.setCharAt(0, 'J');								// yes = cultures sent
			else if( ps.equals("UR") ) build.setCharAt(1, 'J');
			else if( ps.equals("TH") ) build.setCharAt(2, 'J');
		}

		String s = build.toString();
		if( s.equals("___") ) s = "";

		return s;
	}


	/**
	 * Builds the HTML text for printing this tab. Most values come from the widgets, but the
	 * police and forensic free text, ICU rows and comment come from the loaded record.
	 */
	public String printInfo()  {
		String ps, p1, p2, txt;

		txt = "";
		
		// Rättsmedicin/polis
		if( rmedJa.isSelected() ) ps = rmedJa.getText();
		else if( rmedNej.isSelected() ) ps = rmedNej.getText();
		else ps = "";
		txt += rasHtmlViewer.addStringForPrinting( getText(10) +":", ps, false, 3 );    // Rättsmedicinsk obduktion:

		if( polisJa.isSelected() ) ps = polisJa.getText();   // Poliskontakt
		else if( polisNej.isSelected() ) ps = polisNej.getText();
		else ps = "";
		txt += rasHtmlViewer.addStringForPrinting( getText(11) +":", ps, false, 3 ); 

		// The stored text ends with the '#' marker, so the last character is dropped, and only
		// text left after that is printed.
		ps = db.restoreMacString(rasDB.demaskTabReturn(mAdPar.findData("rmed_polis_text")));
		if( ps.length() > 0 ) {
			ps = ps.substring(0, ps.length()-1);
			if( ps.length() > 0 )
				txt += rasHtmlViewer.addStringForPrinting( "", ps, false, 1 );   // rmed_polis_text
		}
		else {
			// No combined text is stored, so the older separate police and forensic columns are
			// printed, each with its label.
			ps="";
			p1 = mAdPar.findData("polis_befal");
			if( p1.length()>0 ) ps += getText(14) + " " + db.restoreMacString(p1) + " ";
			p1 = mAdPar.findData("polis_tel");
			if( p1.length()>0 ) ps += getText(15) + " " + db.restoreMacString(p1) + " ";
			p1 = mAdPar.findData("polis_distr");
			if( p1.length()>0 ) ps += getText(16) + " " + db.restoreMacString(p1) + " ";
			p1 = mAdPar.findData("polis_beslut");
			if( p1.length()>0 ) ps += getText(17) + " " + db.demaskTabReturn( db.restoreMacString(p1) ) + " ";
			p1 = mAdPar.findData("rmed_dr");
			if( p1.length()>0 ) ps += getText(18) + " " + db.restoreMacString(p1) + " ";
			p1 = mAdPar.findData("rmed_tel");
			if( p1.length()>0 ) ps += getText(19) + " " + db.restoreMacString(p1) + " ";
			p1 = mAdPar.findData("rmed_distr");
			if( p1.length()>0 ) ps += getText(20) + " " + db.restoreMacString(p1) + " ";
			p1 = mAdPar.findData("rmed_yttr");
			if( p1.length()>0 ) ps += getText(21) + " " + db.demaskTabReturn( db.restoreMacString(p1) ) + " ";

			if( ps.length() > 0 )
				txt += rasHtmlViewer.addStringForPrinting( "", ps, false, 1 );
		}

		// Infartlinjer
		txt += rasHtmlViewer.addStringForPrinting( getText(70) + ":", "", false, 3 );    // Art-/CVK-infartlinje
		txt += rasHtmlViewer.addStringForPrinting( getText(71) + ":", mIVAinfart[0].isSelected() ? App.localize(R_string.R.YES) : "", false, 3 );
		txt += rasHtmlViewer.addStringForPrinting( getText(72) + ":", mIVAinfart[1].isSelected() ? App.localize(R_string.R.YES) : "", false, 3 );
		ps = "";
		if( CVKdx.isSelected() ) ps += CVKdx.getText();
		else if( CVKsin.isSelected() ) ps += CVKsin.getText();
		txt += rasHtmlViewer.addStringForPrinting( "", ps, false, 1 );

		// Pågående läkemedel
		txt += iSmartApp.addTableForPrinting( getText(60) +":", mOngoingTable, true, true, 1 );    // Pågående läkemedel

		// IVA-data
		txt += rasHtmlViewer.addStringForPrinting( null, IVAgraf.getText(15), true, 2 );			// IVA-data:
		
		rasDataDescriptor ivadata = mAdPar.mDataDesc.getChildDescriptor( "PU.dbo.ddonor_ivadata" );
		int i;
		// Rows with an empty time are skipped, and the time is cut to its first 16 characters, the
		// date plus hours and minutes.
		for( i=0 ; i < ivadata.countRows() ; ++i ) {
			ps = ivadata.findData( "dat_tid", i );				         // datum-tid
			if( ps.length() >0 ) {
				if( ps.length()>16 ) ps = ps.substring(0,16);
				p1 = ivadata.findData( "systol", i );
				p2 = ivadata.findData( "diastol", i );
				if( p1.length()>0 || p2.length()>0 )
					ps += "  " + IVAgraf.getText(5) + ": " + p1 + "/" + p2;

				p1 = ivadata.findData( "map", i );
				if( p1.length()>0 )
					ps += "  " + IVAgraf.getText(6) + ": " + p1;

				p1 = ivadata.findData( "puls", i );
				if( p1.length()>0 )
					ps += "  " + IVAgraf.getText(7) + ": " + p1;

				p1 = ivadata.findData( "diures", i );
				if( p1.length()>0 )
					ps += "  " + IVAgraf.getText(2) + ": " + p1;

				p1 = ivadata.findData( "temp", i );
				// Temperature is formatted with one decimal before it is printed.
				p1 = rasDB.floatToString( p1, 1 );
				if( p1.length()>0 )
					ps += "  " + IVAgraf.getText(3) + ": " + p1;

				txt += rasHtmlViewer.addStringForPrinting( null, ps, false, 2 );
		}}

		txt += rasHtmlViewer.addStringForPrinting( null, "", false, 2 );

		// Signerade ordinationer
		txt += rasHtmlViewer.addStringForPrinting( null, getText(50) + ":", true, 2 );      // Ordinationer tx-enheten

		// Index 0 is the blank entry, so only an order that has been chosen is printed.
		if( mTpordSM.getSelectedIndex() > 0 ) {
			p1 = "&nbsp;&nbsp;&nbsp;" + mTpordSM.getSelectedItem();
			ps = tidpKoord[0].makeTidpunktStr();
			if( ps.length()>16 ) ps = ps.substring(0,16);
			p1 += "&nbsp;&nbsp;&nbsp;" + ps;
			p1 += "&nbsp;&nbsp;&nbsp;" + mTpordSignTxt[0].getText();
			txt += rasHtmlViewer.addStringForPrinting( null, p1, false, 2 );
		}
		if( mTpordAntib.getSelectedIndex() > 0 ) {
			p1 = "&nbsp;&nbsp;&nbsp;" + mTpordAntib.getSelectedItem();
			ps = tidpKoord[1].makeTidpunktStr();
			if( ps.length()>16 ) ps = ps.substring(0,16);
			p1 += "&nbsp;&nbsp;&nbsp;" + ps;
			p1 += "&nbsp;&nbsp;&nbsp;" + mTpordSignTxt[1].getText();
			txt += rasHtmlViewer.addStringForPrinting( null, p1, false, 2 );
		}
		ps = mAdPar.findData("sagmanBest") + " " + getText(55);      // SAGMAN/Plasma beställt:  enh SAGMAN
		ps += " + " + mAdPar.findData("plasmaBest") + " " + getText(56);   // enh Plasma
		txt += rasHtmlViewer.addStringForPrinting( null, "&nbsp;&nbsp;&nbsp;" + getText(54) + " " + ps, false, 2 );

		txt += rasHtmlViewer.addStringForPrinting( null, "", false, 2 );

		// Odlingar
		p2 = "";
		// Each culture prints yes, no or an empty value, depending on which radio button is
		// selected.
		if( mIvaOdl[0][0].isSelected() ) p2 = App.localize(R_string.R.YES);
		else if( mIvaOdl[0][1].isSelected() ) p2 = App.localize(R_string.R.NO);
		p1 = getText(91) + ": " + p2 + "&nbsp;&nbsp;&nbsp;";           // Blododling

		p2 = "";
		if( mIvaOdl[1][0].isSelected() ) p2 = App.localize(R_string.R.YES);
		else if( mIvaOdl[1][1].isSelected() ) p2 = App.localize(R_string.R.NO);
		p1 += getText(92) + ": " + p2 + "&nbsp;&nbsp;&nbsp;";           // Urinodling

		p2 = "";
		if( mIvaOdl[2][0].isSelected() ) p2 = App.localize(R_string.R.YES);
		else if( mIvaOdl[2][1].isSelected() ) p2 = App.localize(R_string.R.NO);
		p1 += getText(93) + ": " + p2;           // Svalg

		txt += rasHtmlViewer.addStringForPrinting( getText(90) + ":", p1, false, 2 );     // Odlingar:
		if( mOdlText.getText().length() > 0 )
			txt += iSmartApp.addTextareaForPrinting( "&nbsp;&nbsp;&nbsp;", mOdlText, false, false, 1 );    // odl text
		else txt += rasHtmlViewer.addStringForPrinting( "", "", false, 2 );

		String jaStr = App.localize(R_string.R.YES);
		String  nejStr = App.localize(R_string.R.NO);

		txt += rasHtmlViewer.addStringForPrinting( getText(101) + ":", mBastest.isSelected() ? jaStr : nejStr, false, 3 );           // Bastest finns
		txt += rasHtmlViewer.addStringForPrinting( getText(100) + ":", mProverSent.isSelected() ? jaStr : nejStr, false, 1 );     // Prover skickade till ...

		ps = db.restoreMacString(rasDB.demaskTabReturn(mAdPar.findData("iva_komm")));
		txt += rasHtmlViewer.addStringForPrinting( App.localize("comments") +":", ps, false, 1 );    // "Kommentar: " 

		return txt;
	}

	/**
	 * Writes this tab's stored values, not the widgets, into an iText document: ICU rows, vessel
	 * lines, cultures, the drug table, forensic and police data, orders and the comment.
	 */
	public void addPdf(Document d) throws DocumentException {
		Font f1 = App.pdf_f1;
		Font f2 = App.pdf_f2;
		Paragraph p;
		PdfPTable tab;
		String ps, pps, p1, p2;

		rasDataDescriptor ivadata = mAdPar.mDataDesc.getChildDescriptor( "PU.dbo.ddonor_ivadata" );
		int i;
		if( ivadata.countRows()>0 ) {
			p = new Paragraph();
			// The section heading is added only when ICU rows exist.
			PdfEditor.addChunk( p, "IVA-data: ", f1, "", f2, 0,1 );											// IVA-data
			d.add( p );

			for( i=0 ; i < ivadata.countRows() ; ++i ) {
				p = new Paragraph();
				p.setIndentationLeft(10);

				pps = "";
				ps = ivadata.findData( "dat_tid", i );				   // datum-tid
				if( ps.length()>0 ) {
					if( ps.length()>16 ) ps = ps.substring(0,16);	

					p1 = ivadata.findData( "systol", i );
					p2 = ivadata.findData( "diastol", i );
					if( p1.length()>0 || p2.length()>0 )
						pps += IVAgraf.getText(5) + " " + p1 + "/" + p2 + "  ";

					p2 = ivadata.findData( "map", i );
					if( p2.length()>0 )
						pps += IVAgraf.getText(6) + " " + p2 + "  ";

					p2 = ivadata.findData( "puls", i );
					if( p2.length()>0 )
						pps += IVAgraf.getText(7) + " " + p2 + "  ";

					p2 = ivadata.findData( "diures", i );
					if( p2.length()>0 )
						pps += IVAgraf.getText(2) + " " + p2 + "  ";

					p2 = ivadata.findData( "temp", i );
					if( p2.length()>0 )
						pps += IVAgraf.getText(3) + " " + p2 + "  ";

					PdfEditor.addChunk( p, ps + ": ", f1, pps, f2, 0,0 );	

					d.add( p );
		}}}

		p = new Paragraph();
		pps = "";
		ps = mAdPar.findData( "infart_art" );
		if( ps.length()>0 && ps.charAt(0)=='J' )
			pps += getText(71) + ": " + App.localize(R_string.R.YES) + "  ";
		ps = mAdPar.findData( "infart_cvk" );
		// The CVK side text is added only when CVK is ticked.
		if( ps.length()>0 && ps.charAt(0)=='J' ){									
			pps += getText(72) + ": " + App.localize(R_string.R.YES);
			ps = mAdPar.findData( "cvk_sid" );
			if( ps.length()>0 && ps.charAt(0)=='R' )
				pps += getText(73);
			else if( ps.length()>0 && ps.charAt(0)=='L' )
				pps += getText(74);
		}
		PdfEditor.addChunk( p, getText(70) + ": ", f1, pps, f2, 0,1 );	        									// Art-/CVK-infartlinje
		d.add( p );

		p = new Paragraph();
		PdfEditor.addChunk( p, getText(90) + ": ", f1, "", f2, 0,1 );       // Odlingar:
		d.add( p );
		p = new Paragraph();
		p.setIndentationLeft(10);
		ps = mAdPar.findData("odl");									// Odlingar
		for( i=0 ; i < 3 ; ++i ) {
			// Missing or unset cultures print "?", so "J_" prints yes for blood and "?" for urine
			// and throat.
			if( ps.length()>i && ps.charAt(i)=='J' ) p2 = App.localize(R_string.R.YES);
			else if( ps.length()>i && ps.charAt(i)=='N' ) p2 = lang.get( lang.NO );
			else p2 = "?";
			// The first culture chunk passes 0 and the later ones pass 1 to addChunk.
			PdfEditor.addChunk( p, getText(91+i) + ": ", f1, p2, f2, i==0?0:1, 0 );
		}

		ps = db.demaskTabReturn( db.restoreMacString( mAdPar.findData("odl_text")) );
		PdfEditor.addChunk( p, " ", f1, ps, f2, 0,1 );
		d.add(p);

		// Table: Ongoing
		ps = db.demaskTabReturn( db.restoreMacString( mAdPar.findData("ongoing")) );
		// Each "#n;" marker becomes a line break plus the row number, so field 0 of each row is
		// its number and the category is field 1.
		ps = ps.replace( ';', '\t' );
		ps = ps.replace( '#', '\r' );
		db dB = new db( ps );
		if( dB.countRows() > 0 ) {
			p = new Paragraph();
			PdfEditor.addChunk( p, getText(60) + ": ", f1, "", f2, 0,1 );             // Pågående läkemedel:
			d.add( p );

			String[] colstrs = { getText(61), getText(62), getText(66), getText(63), getText(64) };   // Kategori, Specifikation, Dos, Infört, Utsatt
			tab = new PdfPTable( colstrs.length );
			tab.setHorizontalAlignment( Element.ALIGN_LEFT );
			// A locked 500-point width keeps the five columns at the same layout on every page.
			tab.setTotalWidth( 500 );
			tab.setLockedWidth( true );
			PdfEditor.add1stRow( tab, colstrs );

			Font f3 = FontFactory.getFont( FontFactory.COURIER, 8, BaseColor.BLACK  );
			f3.setStyle(Font.ITALIC);
			for( i=0 ; i < dB.countRows() ; ++i ) {
				tab.addCell( new Phrase( dB.getField(i, 1), f3 ) );				   // category
				tab.addCell( new Phrase( dB.getField(i, 2), f3 ) );				   // specification
				tab.addCell( new Phrase( dB.getField(i, 5), f3 ) );				   // dose
				ps = dB.getField(i, 3);
				if( ps.length()>16 ) ps = ps.substring(0,16);
				tab.addCell( new Phrase( ps, f3 ) );			   // ins
				ps = dB.getField(i, 4);
				if( ps.length()>16 ) ps = ps.substring(0,16);
				tab.addCell( new Phrase( ps, f3 ) );			   // uts
			}
			d.add( tab );
		}

		
		p = new Paragraph();
		PdfEditor.addChunk( p, "Rättsmedicin/polis: ", f1, "", f2, 0,1 );    // Rättsmedicin/polis:
		d.add(p);
		p = new Paragraph();
		p.setIndentationLeft(10);

		ps = mAdPar.findData( "rmed_odb" );								// Rättsmedicinsk
		if( ps.length()>0 && ps.charAt(0)=='J' ) p1 = App.localize(R_string.R.YES);
		else if( ps.length()>0 && ps.charAt(0)=='N' ) p1 = lang.get( lang.NO );
		else p1 = "";
		PdfEditor.addChunk( p, getText(10) + ": ", f2, p1, f2, 0,0 );    // Rättsmedicinsk obduktion:

		ps = mAdPar.findData( "rmed_polis" );								// Poliskontakt
		if( ps.length()>0 && ps.charAt(0)=='J' ) p1 = App.localize(R_string.R.YES);
		else if( ps.length()>0 && ps.charAt(0)=='N' ) p1 = getText(177);
		else p1 = "";
		PdfEditor.addChunk( p, getText(11) + ": ", f2, p1, f2, 1,0 );    // Poliskontakt:
		d.add(p);

		ps = mAdPar.findData("rmed_polis_text");
		if( ps.length()>0 ) {
			ps = db.demaskTabReturn( db.restoreMacString(ps) );
			// One paragraph per complete line; text after the last newline, which is the '#' end
			// marker, is not printed.
			int z,cc = db.countCharsInString('\n', ps ); 
			for( i=0 ; i < cc ; ++i ) {
				p = new Paragraph();
				p.setIndentationLeft(20);  // left indent
				p.setFirstLineIndent(-10); // with first line at -10 from the left indent
				z = ps.indexOf( '\n' );
				if(z==-1) break;
				PdfEditor.addChunk( p, "", f1, ps.substring(0,z),f2, 0,0 );		
				ps = ps.substring( z+1 );
				d.add(p); 
			}
		}
		else {
			ps="";
			String[] strs = { "polis_befal","polis_tel","polis_distr","polis_beslut",
					              "rmed_dr","rmed_tel","rmed_distr","rmed_yttr" };
			// The eight older columns are in label order, so entry i uses label getText(14+i).
			for( i=0 ; i < strs.length ; ++i ) {
				p1 = mAdPar.findData( strs[i] );
				if( p1.length()<=0 ) continue;
				p = new Paragraph();
				p.setIndentationLeft(20);  // left indent
				p.setFirstLineIndent(-10); // with first line at -10 from the left indent
				PdfEditor.addChunk( p, getText(14+i) + " ", f2, db.demaskTabReturn( db.restoreMacString(p1)), f2, 0,0 );		
				d.add(p);
			}
		}

		// Ordinationer tx-enheten
		p = new Paragraph();
		PdfEditor.addChunk( p, getText(50) + ":", f1, "", f2, 0,1 );
		d.add(p);
		p = new Paragraph();
		p.setIndentationLeft(10);
		int cc=0;
		
		ps = mAdPar.findData( "tpord_sm" );
		if( ps.length() > 0 ) {
			// The stored index picks the label: SoluMedrol index 1 gives getText(51).
			p1 = getText( 50 + Integer.parseInt(ps) );
			p2 = mAdPar.findData( "tpord_sm_tidp" );
			if( p2.length()>16 ) p2 = p2.substring(0,16);
			p2 += " sign: " + mAdPar.findData("tpord_sm_sign");
			// cc counts the chunks already in the paragraph, so only the first passes 0 to
			// addChunk.
			PdfEditor.addChunk( p, p1 +"  ", f2, p2, f2, 0,cc==0 ? 0:1 );
			cc++;
		}
		ps = mAdPar.findData( "tpord_antib" );
		if( ps.length() > 0 ) {
			// The antibiotic index is offset by one more: 1 gives getText(52), Tienam, and 2 gives
			// getText(53), Meronem.
			p1 = getText( 51 + Integer.parseInt(ps) );
			p2 = mAdPar.findData( "tpord_antib_tidp" );
			if( p2.length()>16 ) p2 = p2.substring(0,16);
			p2 += " sign: " + mAdPar.findData("tpord_antib_sign");
			PdfEditor.addChunk( p, p1 +"  ", f2, p2, f2, 0,cc==0 ? 0:1 );
			cc++;
		}
		ps = mAdPar.findData("sagmanBest") + " " + getText(55);      // SAGMAN/Plasma beställt:  enh SAGMAN
		ps += " + " + mAdPar.findData("plasmaBest") + " " + getText(56);        // enh Plasma
		PdfEditor.addChunk( p, getText(54) + "  ", f2, ps, f2, 0,cc==0 ? 0:1 );

		p1 = mAdPar.findData( "prover_sent" );
		p2 = mAdPar.findData( "bastest" );
		// Only values starting with 'J' are turned into labelled text; the bastest part comes
		// first when it is present.
		if( p1.length()>0 || p2.length()>0 ) {
			if( p2.length()>0 && p2.charAt(0)=='J' ) p2 = getText(101) + " " + App.localize(R_string.R.YES) + "  ";
			if( p1.length()>0 && p1.charAt(0)=='J' ) p1 = getText(100) + " " + App.localize(R_string.R.YES);
			if(p2.length()>0 ) p1 = p2 + "  " + p1;
			PdfEditor.addChunk( p, "", f2, p1, f2, 0,cc==0 ? 0:1 );
		}
		d.add(p);

		p = new Paragraph();
		PdfEditor.addChunk( p, lang.get(71) + ": ", f1, db.restoreMacString( db.demaskTabReturn(mAdPar.findData("iva_komm")) ), f2, 0,1 );
		d.add(p);
	}


	/**
	 * Lays out every widget at fixed pixel positions with a null layout. Each panel is placed
	 * relative to one built before it, starting from the ICU graph, so the build order below must
	 * stay as it is.
	 */
	@Override
	@SuppressWarnings("serial")
	public void makeGUI()  {
		setLocation(0, 0);
		setSize(1200, 650); 
		setLayout( null );
		TitledBorder bord;
		java.awt.Font f = App.mF9;
		java.awt.Font f3 = App.mF10b;


		ivaGraf = new IVAgraf( this, 10, 15 );     // IVA-data graph
		add( ivaGraf );

		// Infartlinjer
		bord = BorderFactory.createTitledBorder( getText(70) );
		bord.setTitleFont( f3 );
		infartPanel = gui.makeJPanel(ivaGraf.indataPanel.getX() + ivaGraf.indataPanel.getWidth(), ivaGraf.indataPanel.getY(),
					                                 200, 51, bord, this, 'n' );
		infartPanel.setEnabled(false);
		mIVAinfart = new JCheckBox[2];
		mIVAinfart[0] = gui.makeJCheckBox(getText(71), 15, 12, -1, 18, f, false, infartPanel, null, mCheckBoxes);	// Artärnål
		// Only the CVK box gets this panel as listener, so that actionPerformed can switch the
		// side buttons on and off.
		mIVAinfart[1] = gui.makeJCheckBox(getText(72), 15, 28, -1, 18, f, false, infartPanel, this, mCheckBoxes);   // CVK
		int x = 15;

		grCVK = new ButtonGroup();
		CVKdx = gui.makeJRadioButton("dx", x+=mIVAinfart[1].getWidth()+5, 28, -1, 18, App.mF2, false, grCVK, infartPanel, null, null);
		CVKsin = gui.makeJRadioButton("sin", x+=CVKdx.getWidth(), 28, -1, 18, App.mF2, false, grCVK, infartPanel, null, null);
		
		bord = BorderFactory.createTitledBorder( getText(90) );  // "Odlingar"
		bord.setTitleFont( f3 );
		odlingPanel = gui.makeJPanel(infartPanel.getX(), infartPanel.getY()+infartPanel.getHeight(), 400, 90, bord, this, 'n' );

		// Odlingar
		mIvaOdlTxt = new JLabel[3];
		odlGr = new ButtonGroup[3];
		mIvaOdl = new JRadioButton[3][2];
		int i,maxlen;
		maxlen=0;
		// Measures the three culture labels with the small font, so that the yes and no buttons
		// line up 25 pixels after the widest label.
		for( i=0 ; i < 3 ; ++i ) {  // find max text length
			FontMetrics mnetr = new FontMetrics(App.mF2) {};
			Rectangle2D bounds = mnetr.getStringBounds(getText(91+i), null);
			if( bounds.getWidth() > maxlen ) maxlen=(int)bounds.getWidth();
		}
		maxlen += 25;

		for( i=0 ; i < 3 ; ++i ) {
			mIvaOdlTxt[i] = gui.makeJLabel(getText(91+i), 15, 15+20*i, -1, 18, App.mF2, true, odlingPanel, null ); // Blododling
			odlGr[i] = new ButtonGroup();
			mIvaOdl[i][0] = gui.makeJRadioButton(getText(2), maxlen, 16+20*i, -1, 18, App.mF2, false, odlGr[i], odlingPanel, null, null);
			mIvaOdl[i][1] = gui.makeJRadioButton(getText(3), 42+maxlen, 16+20*i, -1, 18, App.mF2, false, odlGr[i], odlingPanel, null, null);
		}
			
		mOdlText = gui.makeJTextArea(0,0,200,60, App.mF2, false, odlingPanel, false, mTextAreas);
		mOdlText.setLineWrap(true);
		mOdlText.setWrapStyleWord(true);
		sc3 = new JScrollPane( mOdlText );
		sc3.setEnabled(false);
		JPanel pan = gui.makeJPanel( maxlen+100, 20, 200, 60, null, odlingPanel, 'B' );
		pan.add( sc3 );

		// Must run before makeGUI_rattsmed and the order panel, which are placed from
		// ongoingPanel's position.
		ongoingMakeGUI();

		makeGUI_rattsmed();     // rättsmed and police

		mTpordSignTxt = new JLabel[2];
		mTpordSign = new JButton[2];
		bord = BorderFactory.createTitledBorder(getText(50)); // "Ordinationer tx-enheten"
		bord.setTitleFont(f3);
		ordtpPanel = gui.makeJPanel(ongoingPanel.getX(), ongoingPanel.getY()+ongoingPanel.getHeight(), 400, 95, bord, this, 'n');
		ordtpPanel.setEnabled(false);

		x = 10; int y=20;
		mTpordSM = gui.makeJComboBox(10,20,140,18,f,false,false,ordtpPanel,this, mComboBoxes );
		mTpordSM.addItem("");
		mTpordSM.addItem(getText(51));   // SoluMedrol

		x = 10; y=42;
		mTpordAntib = gui.makeJComboBox(10,42,140,18,f,false,false,ordtpPanel,this, mComboBoxes );
		mTpordAntib.addItem("");
		mTpordAntib.addItem(getText(52));   // Tienam
		mTpordAntib.addItem(getText(53));   // Meronem

		// SAGMAN/Plasma
		String text = getText(54);
		x=12; y=68;
		mBestBPtxt = gui.makeJLabel(text, x, y, -1, 16, f, false, ordtpPanel, mLabels);   // SAGMAN/Plasma:
		mEnhSagman = gui.makeJTextField(x+=mBestBPtxt.getWidth()+5, y, 30, 16, f, false, ordtpPanel, null, mTextFields);
		mEnhSagman.setHorizontalAlignment( JTextField.RIGHT );
		String Text1 = getText(55);
		x+=35;
		mEnhSagmanTxt = gui.makeJLabel(Text1, x, y, -1, 16, f, false, ordtpPanel, mLabels);    // enheter SAGMAN
		mEnhPlasma = gui.makeJTextField(x+=mEnhSagmanTxt.getWidth()+10, y, 30, 16, f, false, ordtpPanel, null, mTextFields);
		mEnhPlasma.setHorizontalAlignment( JTextField.RIGHT );
		String Text2 = getText(56);
		x+=35;
		mEnhPlasmaTxt = gui.makeJLabel(Text2, x, y, -1, 16, f, false, ordtpPanel, mLabels);    // enheter plasma


		y=20;
		tidpKoord = new rasTidpunkt[2];
		for( i=0 ; i < 2 ; ++i ) {
			// The time picker, signer label and sign button are placed from left to right, using
			// the width of the widget before each one.
			tidpKoord[i] = new rasTidpunkt( "", true, x=155, y+i*22, ordtpPanel, f, mTidpunkter );
			mTpordSignTxt[i] = gui.makeJLabel( "",  x+=tidpKoord[i].getWidth()+8, y-1 + i*22, 110, 18, f, false, ordtpPanel, null );
			mTpordSign[i] = gui.makeJButton( "Sign", x, y+i*22, 90, 18, f, false, ordtpPanel, this, null );
		}

		String text3 = getText(101);		// Bastest finns
		x=10;
		mBastest = gui.makeJCheckBox( text3, 10, y=ordtpPanel.getY() + ordtpPanel.getHeight() + 10,
				                          -1, 18, App.mF2, false, this, null, mCheckBoxes );
		mProverSent = gui.makeJCheckBox( getText(100), x+=mBastest.getWidth()+5, y, -1, 18, App.mF2, false, this, null, mCheckBoxes );       // Prover skickade till tplabbet

		mDonWeb1 = gui.makeJButton(getText(5), x+=mProverSent.getWidth()+15, y, 130, 16, f, true, this, this, null );	   // ICU care guidelines

		// The preferred size makes the scroll pane around the tab show everything down to the
		// guidelines button.
		setPreferredSize( new Dimension( odlingPanel.getX()+odlingPanel.getWidth()+10, mDonWeb1.getY() + mDonWeb1.getHeight() + 125) );

		mAdPar.mNedreTab.addTab( getText(1), null, new rasScrollPane( this ), getText(200) );

		// Set last, so that events fired during the build are ignored.
		_init=true;
	}


	/**
	 * Builds the drug table. Column 0 picks a category from a combo box, columns 3 and 4 use
	 * date-time editors, column 5 opens the full row in a dialog and column 6 shows the import
	 * marker.
	 */
	private void ongoingMakeGUI() {
		int i;
 		Object[] colNames = { getText(61), getText(62), getText(66), getText(63).substring(0,3), getText(64).substring(0,3), getText(65), "Import" };		
		TableModel modelOngoing = new DefaultTableModel( colNames, 0 ) {
			private static final long serialVersionUID = 785493470245718153L;

			// Columns 5 and 6 are never edited, and on rows marked "YASWA" the category and
			// specification are locked, since ongoing_ImportScandia finds those rows by their
			// category.
			@Override
			public boolean isCellEditable( int row, int column ) {
				if( column == 5 || column == 6 ) return false;        		// show button, import marker
				if( column == 0 || column == 1 ) {
					Object o = mOngoingTable.getValueAt(row, 6);
					if( o instanceof String ) {
						String s = (String)o;
						if( s.equals("YASWA") ) return false;
				}}
				return true;
			}};

		mOngoingTable = new JTable( modelOngoing );
		mOngoingTable.setFont( App.mF2 );
		mOngoingTable.setDragEnabled( false );            // disable copy/paste
		mOngoingTable.getTableHeader().setFont( App.mF2 );
		mOngoingTable.getTableHeader().setReorderingAllowed(false);   // fix columns
		mOngoingTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
		mOngoingTable.getSelectionModel().addListSelectionListener( this );
		mOngoingTable.putClientProperty( "terminateEditOnFocusLost", Boolean.TRUE );

		JComboBox<String> cB = new JComboBox<String>();
		cB.setFont( App.mF10 );
		cB.setMaximumRowCount( 15 );
		// The ten categories are getText(80) to getText(89), the last being the remove entry that
		// ongoingMakeText leaves out.
		for( i=0 ; i < 10 ; ++i ) 
			cB.addItem(getText(80+i));

		ActionListener actList = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Once row 0, the entry row, has a category other than "Other", a new blank row is
				// put in above it, so a free entry row is always at the top.
				if( mOngoingTable.getValueAt(0, 0) == null ||
						 mOngoingTable.getValueAt(0, 0).equals(getText(88)) ) return;				// only if row filled

				Object[] datarad = new Object[6];
				((DefaultTableModel)mOngoingTable.getModel()).insertRow(0, datarad);		 // add row to table
			}};
		cB.addActionListener(actList);

		TableCellEditor cE = new DefaultCellEditor( cB );   // add dropdown to column 0  
		mOngoingTable.getColumnModel().getColumn(0).setCellEditor(cE);  

		TableColumn tc=mOngoingTable.getColumnModel().getColumn(0);
		tc.setPreferredWidth(140);
		tc.setMaxWidth(200);

		tc=mOngoingTable.getColumnModel().getColumn(1);
		tc.setPreferredWidth(300);

		tc=mOngoingTable.getColumnModel().getColumn(2);
		tc.setPreferredWidth(130);

		tc=mOngoingTable.getColumnModel().getColumn(3);							// column Ins datum/tid
		DateTimeChooserEditor dtEd;
  		// The insert and end columns get date-time editors, green and red, that also know this
  		// panel.
  		tc.setCellEditor( dtEd = new DateTimeChooserEditor(Color.green, mOngoingTable) );
		dtEd.setIVAPanel(this);
		tc.setCellRenderer( new OngoingCellRenderer() );
		tc.setWidth(30);
		tc.setMaxWidth(30);
	
		tc=mOngoingTable.getColumnModel().getColumn(4);
  		tc.setCellEditor( dtEd = new DateTimeChooserEditor(Color.red, mOngoingTable) );
		dtEd.setIVAPanel(this);
		tc.setCellRenderer( new OngoingCellRenderer() );
		tc.setWidth(30);
		tc.setMaxWidth(30);

		tc=mOngoingTable.getColumnModel().getColumn(5);				 // button to show full text
		tc.setCellRenderer( new OngoingCellRenderer() );
		tc.setWidth(30);
		tc.setMaxWidth(30);

		tc=mOngoingTable.getColumnModel().getColumn(6);				 // YASWA
		tc.setPreferredWidth(45);
	
		mOngoingTable.addMouseListener( new MouseAdapter() {
			@Override
			public void mouseClicked( MouseEvent e ) {
				int i,z;
				String ps,s;

				z = mOngoingTable.getSelectedRow();
				// Row 0 is the entry row and never opens the detail dialog.
				if( z==0 ) return;
				if( mOngoingTable.getSelectedColumn() == 5 ) {

					ps = "";
					// Lists the six columns with their labels in the order category,
					// specification, dose, inserted, ended, show; the times are cut to 16
					// characters.
					for( i=0 ; i < 6 ; ++i ) {
						if( i < 2 )
							ps += getText(61+i) + ": ";			 // Category, Specification
						else if( i==2 )										// Dose
							ps += getText(66) + ": ";
						else ps += getText(60+i) + ": ";						 // Ins, uts

						s = (String)mOngoingTable.getValueAt(z, i );
						if( s == null ) s = "";
						if( (i==3 || i==4) && s.length()>16 ) s = s.substring(0,16);  // reduce date-time
						ps += s + '\n';
					}

					JOptionPane.showMessageDialog( null, ps );
				}
			}});

		TitledBorder bord = BorderFactory.createTitledBorder( getText(60) );
		bord.setTitleFont( App.mF10b );
		ongoingPanel = gui.makeJPanel(ivaGraf.getX(), ivaGraf.getY()+ivaGraf.getHeight(), 750, 250, bord, this, 'B' );
		ongoingPanel.setEnabled(false);

		ongoingPanel.add( new JScrollPane( mOngoingTable ) );
	}


	/**
	 * Builds the forensic and police panel: two yes/no groups, a read-only text area, and a label
	 * menu with an edit field through which the area is changed one line at a time.
	 */
	private void makeGUI_rattsmed() {
		java.awt.Font f = App.mF10;
		TitledBorder bord = BorderFactory.createTitledBorder( getText(10) );     // Rättsmedicinsk obduktion:
		bord.setTitleFont( App.mF10b );

		// Created with zero size and sized once the radio buttons exist, because its width follows
		// the last button.
		rmedPanel = gui.makeJPanel(ongoingPanel.getX()+ongoingPanel.getWidth(), ongoingPanel.getY(), 0, 0, bord, this, 'n' );
		rmedPanel.setEnabled(false);

		grRmed = new ButtonGroup();
		String s = App.localize(R_string.R.YES);
		int x = 10, y=18;
		rmedJa = gui.makeJRadioButton(s, x, y, -1, 18, f, false, grRmed, rmedPanel, this, null );    // ja
		rmedNej = gui.makeJRadioButton(App.localize(R_string.R.NO), x+=rmedJa.getWidth(), y, -1, 18, f, false, grRmed, rmedPanel, this, null );    // nej

		mPolisTxt = gui.makeJLabel( getText(11) + ":", x+=rmedNej.getWidth() + 15, y, -1, 18, f, false, rmedPanel, null );      // Poliskontakt:
		grPolis = new ButtonGroup();
		polisJa = gui.makeJRadioButton(App.localize(R_string.R.YES), x+=mPolisTxt.getWidth() + 5, y, -1, 18, f, false, grPolis, rmedPanel, this, null );    // ja
		polisNej = gui.makeJRadioButton(getText(177), x+=polisJa.getWidth() + 5, y, -1, 18, f, false, grPolis, rmedPanel, this, null );    // inte aktuellt

		rmedPanel.setSize( polisNej.getX() + polisNej.getWidth()+100, 200);
		
		y = polisNej.getY() + 10;
		mRmedPolisTxt = gui.makeJTextArea( 0, 0, 0, 0, App.mF10, false, rmedPanel, false, null);
		mRmedPolisTxt.setLineWrap(true);
		mRmedPolisTxt.setWrapStyleWord(true);
		// The area is never typed into directly; it changes only through RmedPolis_updateText when
		// a key is released in the edit field.
		mRmedPolisTxt.setEditable(false);
		sc1 = new JScrollPane( mRmedPolisTxt );
		sc1.setEnabled(false);
		JPanel pan = gui.makeJPanel( 10, y+12, rmedPanel.getWidth()-20, rmedPanel.getHeight()-y-35,
				                                 null, rmedPanel, 'B' );
		pan.add( sc1 );

		String[] rmedTxts = new String[9];
		rmedTxts[0] = "";
		// Menu entry i is label getText(13+i), so entries 1 to 8 are labels 14 to 21 and entry 0
		// stays blank.
		for( int i=1 ; i < rmedTxts.length ; ++i )
			rmedTxts[i] = getText(13+i);

		x=10;
		mRmedPolisMenu = gui.makeJComboBox( rmedTxts, 10, y=pan.getY() + pan.getHeight() + 1, 140, 18, f, false, false, rmedPanel, null, null );
		mRmedPolisMenu.setMaximumRowCount(20);
		gui.adjustJComboBoxWidth( mRmedPolisMenu );
		mRmedPolisMenu.addActionListener( e -> {
			// Choosing a label loads its current line into the edit field, and the field is
			// editable only while a real label is chosen.
			mRmedPolisEditText.setEditable( mRmedPolisMenu.getSelectedIndex()>0 );
			mRmedPolisEditText.setText( RmedPolis_extractText() );			
			mRmedPolisEditText.requestFocusInWindow();
		});

		x += mRmedPolisMenu.getWidth()+5;
		mRmedPolisEditText = gui.makeJTextField( x, y, rmedPanel.getWidth()-x-10, 18, f, false, rmedPanel, null, null );
		mRmedPolisEditText.addKeyListener( new KeyListener() {
			@Override
			public void keyTyped( KeyEvent e ) { }
			@Override
			public void keyPressed( KeyEvent e ) { }

			@Override
			public void keyReleased( KeyEvent e) {
				mRmedPolisTxt.setText( RmedPolis_updateText() );
			}});
	}


	/**
	 * Returns the text after the chosen label on its line, skipping one separator character, for
	 * example "Polisdistrikt: Nord" gives "Nord"; it returns empty if no label is chosen or the
	 * label is not in the text.
	 */
	public String RmedPolis_extractText() {
		String label="";
		int z = mRmedPolisMenu.getSelectedIndex();
		if( z <= 0 ) return "";
		label = getText(13+z);
		String s = mRmedPolisTxt.getText();
		int z2 = s.indexOf(label);
		if( z2 == -1 ) return "";
		int z3 = s.indexOf('\n', z2);
		if( z3 == -1 )
			return s.substring( z2 + label.length() +1 );
		return s.substring( z2 + label.length() +1, z3 );
	}

	
	/**
	 * Same as the menu version, but with the label and text given as arguments.
	 */
	public String RmedPolis_extractText( String label, String data ) {
		int z2 = data.indexOf(label);
		if( z2 == -1 ) return "";
		int z3 = data.indexOf('\n', z2);
		z2 += label.length() +1;
		if( z3 == -1 )
			return data.substring( z2 );
		return data.substring( z2, z3 );
	}

	/**
	 * Rewrites the line of the chosen label with the edit text, and removes the line when the edit
	 * text is empty.
	 */
	public String RmedPolis_updateText() { // insert or replace the line of the selected label
		String s1, s2;
		int z=0;
		String wText = mRmedPolisTxt.getText();

		String label = (String)mRmedPolisMenu.getSelectedItem();
		int idx = mRmedPolisMenu.getSelectedIndex() -1;
		String ps = mRmedPolisEditText.getText();

		z = wText.indexOf( label );
		// When the label is not present yet, the new line goes in before the first later label
		// that is present, so lines keep the menu order; for example, label 16 goes in before an
		// existing label 17, and it is added at the end if no later label exists.
		if( z == -1 ) {
			boolean[] b = new boolean[8];
			for( int i=0 ; i < b.length ; ++i )
				b[i] = wText.indexOf( getText(14+i) ) != -1 ? true : false;
			int before = idx+1;
			for( ; before<=7 && !b[before] ; ++before ); 
			if( before==8 ) { s1 = wText; s2 = ""; }
			else {
				String beforelabel = getText(14+before);
				z = wText.indexOf(beforelabel);
				s1 = wText.substring(0, z);
				s2 = wText.substring(z);
			}
			wText = s1;
			if( ps.length() > 0 ) wText += label + " " + ps + '\n';
			wText += s2;
			return wText;
		}

		// For an existing label, everything from the label up to and including its newline is
		// replaced.
		s1 = wText.substring(0, z);
		z = wText.indexOf('\n', z);
		if( z>0 ) s2 = wText.substring( z+1 );
		else s2 = "";

		wText = s1;
		if( ps.length() > 0 ) wText += label + " " + ps + '\n';
		wText += s2;

		return wText;
	}


	/**
	 * Merges the officer's name and the forensic statement into the stored free text and returns
	 * it masked and adjusted for storage, ending in the '#' marker.
	 */
	public String RmedPolis_updateTextPart( String polisnamn, String rmedtext ) {
		String data = mAdPar.findData("rmed_polis_text");
		data = db.restoreMacString( data );
		data = db.demaskTabReturn( data );
		// An empty text starts as the bare "#" marker, so the statement can be put in before it.
		if( data.length()==0 ) data = "#";
		int z1,z2;
	
		if( polisnamn.length()>0 ) {
			z1 = data.indexOf(getText(14));               // Polis befäl
			if( z1 != -1 ) {
				z2 = data.indexOf('\n', z1);
				// An existing police line is replaced; otherwise the new line is put at the start
				// of the text.
				data = data.substring(0, z1) + getText(14) + " " + polisnamn + '\n' + data.substring(z2+1);
			}
			else data = getText(14) + " " + polisnamn + '\n' + data;
		}

		if( rmedtext.length()>0 ) {
			z1 = data.indexOf(getText(21));               // rmed yttrande
			if( z1 != -1 ) {
				z2 = data.indexOf('\n', z1);
				data = data.substring(0, z1) + getText(21) + " " + rmedtext + '\n' + data.substring(z2+1);
			}
			else {
				z1 = data.indexOf("#");
				if( z1 == -1 ) { data+="#"; z1 = data.indexOf("#"); }
				// With no statement line yet, the line goes in at the '#' marker and the text is
				// closed with a new '#'; anything after the old marker is dropped.
				data = data.substring(0, z1) + getText(21) + " " + rmedtext + '\n' + "#";
			}
		}

		data = db.maskTabReturn( data );
		data = db.adjustMacString( data );

		return data;
	}

	
	/**
	 * Builds the combined free text from the older separate police and forensic columns, one
	 * labelled line each in menu order; showData uses it when no combined text is stored.
	 */
	public String RmedPolis_reconstructOldData() {			// reconstruct old data
		String s = "";

		String ps = db.restoreMacString( mAdPar.findData("polis_befal") );
		if( ps.length()>0 ) s += getText(14) + " " + ps + '\n';
		ps = db.restoreMacString( mAdPar.findData("polis_tel") );
		if( ps.length()>0 ) s += getText(15) + " " + ps + '\n';
		ps = db.restoreMacString( mAdPar.findData("polis_distr") );
		if( ps.length()>0 ) s += getText(16) + " " + ps + '\n';

		// Characters \3, \4 and \5 are turned into spaces before the text is added.
		ps = db.restoreMacString( mAdPar.findData("polis_beslut") );   ps = ps.replace( '\3', ' ' );   ps = ps.replace( '\4', ' ' );   ps = ps.replace( '\5', ' ' );
		if( ps.length()>0 ) s += getText(17) + " " + ps + '\n';
		ps = db.restoreMacString( mAdPar.findData("rmed_dr") );
		if( ps.length()>0 ) s += getText(18) + " " + ps + '\n';
		ps = db.restoreMacString( mAdPar.findData("rmed_tel") );
		if( ps.length()>0 ) s += getText(19) + " " + ps + '\n';
		ps = db.restoreMacString( mAdPar.findData("rmed_distr") );
		if( ps.length()>0 ) s += getText(20) + " " + ps + '\n';

		ps = db.restoreMacString( mAdPar.findData("rmed_yttr") ); ps = ps.replace( '\3', ' ' );   ps = ps.replace( '\4', ' ' );   ps = ps.replace( '\5', ' ' );
		if( ps.length()>0 ) s += getText(21) + " " + ps + '\n';
		
		return s;
	}

	@Override
	public void dimGUI( boolean dim )  {
		// Switches the panels, radio buttons, menu, table, cultures and graph as one group; the
		// table header is hidden while the tab is dimmed.
		super.dimGUI(!dim);
		rmedPanel.setEnabled(!dim);
		ordtpPanel.setEnabled(!dim);
		ongoingPanel.setEnabled(!dim);
		infartPanel.setEnabled(!dim);
		odlingPanel.setEnabled(!dim);
		
		mPolisTxt.setEnabled(!dim);
		polisJa.setEnabled(!dim);
		polisNej.setEnabled(!dim);
		rmedJa.setEnabled(!dim);
		rmedNej.setEnabled(!dim);
		mRmedPolisMenu.setEnabled(!dim);

		ongoingPanel.setEnabled(!dim);
		mOngoingTable.setEnabled(!dim);		
		mOngoingTable.getTableHeader().setVisible( !dim );
		odlingPanel.setEnabled(!dim);

		for( int i=0 ; i < 3 ; ++i ) {
			mIvaOdlTxt[i].setEnabled(!dim);
			mIvaOdl[i][0].setEnabled(!dim);
			mIvaOdl[i][1].setEnabled(!dim);
		}
		
		sc3.setEnabled(!dim);
		mOdlText.setEditable(!dim);

		ivaGraf.enableIvaGUI( !dim );
	}


	/**
	 * Resets the graph, the radio groups, the vessel line boxes and the cultures, and removes
	 * every drug row, including the entry row that ongoingShowData adds.
	 */
	@Override
	public void clearGUI()  {
		super.clearGUI();

		ivaGraf.clear();
		ivaGraf.clearIVAdataGUI(true,false);

		grRmed.clearSelection();
		grPolis.clearSelection();
		
		((DefaultTableModel)mOngoingTable.getModel()).setRowCount(0);
		
		for( int i=0 ; i < 2 ; ++i ) mIVAinfart[i].setSelected(false);
		for( int i=0 ; i < 3 ; ++i ) odlGr[i].clearSelection();
	}

	
	/**
	 * Returns the Swedish text when App.langStr is "SWE" and the English text otherwise; numbers
	 * with no case return an empty string.
	 */
	public static String getText( int z )  {
		String lang = App.langStr;
		switch( z )  {
			case 1:
				return lang.equals("SWE")? "IVA-vård" : "ICU data";

			case 2:
				return lang.equals("SWE")? "ja" : "yes";
			case 3:
				return lang.equals("SWE")? "nej" : "no";
				
				
			case 5:
				return lang.equals("SWE")? "IVA-vård riktlinjer" : "ICU care guidelines";
				

			case 10:
				return lang.equals("SWE")? "Rättsmedicinsk obduktion" : "Forensic autopsy";
			case 11:
				return lang.equals("SWE")? "Poliskontakt" : "Police contact";
			case 14:
				return lang.equals("SWE")? "Namn polisbefäl:" : "Name police in charge:";
			case 15:
				return lang.equals("SWE")? "Tfn polisbefäl:" : "Phone police in charge:";
			case 16:
				return lang.equals("SWE")? "Polisdistrikt:" : "Police district:";
			case 17:
				return lang.equals("SWE")? "Polisens beslut:" : "Police conclusion:";
			case 18:
				return lang.equals("SWE")? "Namn rättsmed dr:" : "Name forensic dr:";
			case 19:
				return lang.equals("SWE")? "Tfn rättsmed:" : "Phone forensic:";
			case 20:
				return lang.equals("SWE")? "Rättsmed område:" : "Forensic district:";
			case 21:
				return lang.equals("SWE")? "Rättsmed yttrande:" : "Forensic statement:";

			case 50:
				return lang.equals("SWE")? "Signerade ordinationer tp-enheten" : "Signed ordination tx unit";
			case 51:
				return lang.equals("SWE")? "SoluMedrol" : "SoluMedrone 1 g";
			case 52:
				return lang.equals("SWE")? "Tienam" : "Tienam 1 g x 3";
			case 53:
				return lang.equals("SWE")? "Meronem" : "Meronem 0.5 g x 3";
			case 54:
				return lang.equals("SWE")? "SAGMAN/Plasma - beställt:" : "SAGMAN/Plasma";
			case 55:
				return lang.equals("SWE")? "enh SAGMAN" : "U SAGMAN";
			case 56:
				return lang.equals("SWE")? "enh Plasma" : "U Plasma";

			case 60:
				return lang.equals("SWE")? "Pågående läkemedel och infusioner" : "Ongoing drugs and infusions";
			case 61:
				return lang.equals("SWE")? "Kategori" : "Category";
			case 62:
				return lang.equals("SWE")? "Specifikation" : "Specification";
			case 63:
				return lang.equals("SWE")? "Insatt" : "Inserted";
			case 64:
				return lang.equals("SWE")? "Utsatt" : "Outset";
			case 65:
				return lang.equals("SWE")? "Visa" : "Show";
				
			case 66:
				return lang.equals("SWE")? "Dos" : "Dose";

			case 70:
				return lang.equals("SWE")? "Infarter" : "Vessel lines";
			case 71:
				return lang.equals("SWE")? "Artärnål" : "Artery line";
			case 72:
				return lang.equals("SWE")? "CVK" : "CVK";
				
			case 80:
				return lang.equals("SWE")? "Inotropi" : "Inotropic drug";
			case 81:
				return lang.equals("SWE")? "Vasopressor" : "Vasopressic drug";
			case 82:
				return lang.equals("SWE")? "Antibiotika" : "Antibiotics";
			case 83:
				return lang.equals("SWE")? "Insulin" : "Insulin";
			case 84:
				return lang.equals("SWE")? "Antidiuretiskt hormon" : "Antidiuretic hormon";
			case 85:
				return lang.equals("SWE")? "Kristalloider" : "Cristaloids";
			case 86:
				return lang.equals("SWE")? "Kolloider" : "Colloids";
			case 87:
				return lang.equals("SWE")? "Blod/plasma" : "Blood/plasma";
			case 88:
				return lang.equals("SWE")? "Övrigt" : "Other";
			case 89:
				return lang.equals("SWE")? "<Ta bort>" : "<Remove>";

			case 90:
				return lang.equals("SWE")? "Odlingar" : "Infections";
			case 91:
				return lang.equals("SWE")? "Blododling" : "Blood culture";
			case 92:
				return lang.equals("SWE")? "Urinodling" : "Urine culture";
			case 93:
				return lang.equals("SWE")? "Svalgodling" : "Throat culture";
			case 100:
				return lang.equals("SWE")? "Prover skickade till Tplab/virologen" : "Samples sent to TxLab/Virology";
			case 101:
				return lang.equals("SWE")? "Bastest finns" : "Bastest present";
			case 102:
				return lang.equals("SWE")? "SAGMAN/plasma beställt" : "Samples sent to TxLab/Virology";

			case 177:
				return lang.equals("SWE")? "Inte aktuellt" : "Not applicable";
				
				
				
		}

		return "";
	}


	/**
	 * Handles the CVK box, the two sign buttons and the guidelines button.
	 */
	@Override
	public void actionPerformed( ActionEvent e )  {		
		if( e.getSource() == mIVAinfart[1] ) {       // CVK-infartlinje
			boolean b = mIVAinfart[1].isSelected();
			CVKdx.setEnabled( b );
			CVKsin.setEnabled( b );
			// Unticking CVK also clears the chosen side, so a side is never saved without CVK.
			if( !b ) grCVK.clearSelection();
		}
		else if( e.getSource() == mTpordSign[0] ) {        // sign order for SM
			signTpord(0);
		}
		else if( e.getSource() == mTpordSign[1] ) {        // sign order for antib
			signTpord(1);
		}
		else if( e.getSource() == mDonWeb1 ) {		// open ICU care guidelines
			try {
				// Opens the guidelines page through the Windows command shell; a failure to start
				// it is ignored.
				Runtime.getRuntime().exec("cmd /c start http://sfai.se/riktlinje/intensivvard-av-organdonator/");
			} catch ( IOException ioe ) { }
		}
	}

	@Override
	public void stateChanged(ChangeEvent e) { }

	@Override
	public void tableChanged(TableModelEvent e) {	}


	@Override
	public void valueChanged( ListSelectionEvent e)  {
	}
	

	
	/**
	 * Handles changes to the two order combos once the GUI is built. A signed order may only be
	 * changed by master; for others the combo is put back to its stored value.
	 */
	@Override
	public void itemStateChanged( ItemEvent e )  {
		if( e.getStateChange()==0 ) return;
		if( e.getSource() == mTpordSM )  {       // SoluMedrol
			if( !_init ) return;
			if( issign_sm && !App.isMaster() ) {
				rasDB.JComboBox_resetChoice( mTpordSM, mAdPar.findData("tpord_sm"), this);
			}
			else
				updateTpordGUI(0);
		}
		else if( e.getSource() == mTpordAntib )  {
			if( !_init ) return;
			if( issign_antib && !App.isMaster() ) {
				rasDB.JComboBox_resetChoice( mTpordAntib, mAdPar.findData("tpord_antib"), this);
			}
			else
				updateTpordGUI(1);
	}}
}
