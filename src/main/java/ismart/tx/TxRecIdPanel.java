/*
 * Shows and edits the recipient's identity data as the top panel of a kidney, lung or pancreas
 * recipient panel (mPar). Record data is read through the parent's data descriptor. idSet and
 * getDataFromScandia load a record, and showIdData fills the widgets from it. updateIdData turns
 * the edits into an SQL update fragment, and exportCodeChanged writes a new unit code straight to
 * the database. The parent's concrete type decides which transplant table, life-support update and
 * nephrologist label are used, and an embedded nHLA panel shows the HLA data for the same id.
 */
package ismart.tx;

import ismart.admin.CodeSystemPanel;
import ismart.app.App;
import ismart.base.iSmartApp;
import ismart.lurecip.LuTxRecipPanel;
import ismart.lurecip.LungTxPanel;
import ismart.nrecip.NjTxRecipPanel;
import ismart.nrecip.NjurTxPanel;
import ismart.parecip.PaTxRecipPanel;
import ismart.parecip.PankreasTxPanel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import ismart.base.ExpEnhDialog;
import obdeRio.PersonId;
import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasHtmlViewer;
import obdeRio.rasPanel;
import obdeRio.rasTidpunkt;

import obderio.Privileges;
import obderio.R_string;
import obderio.db;
import obderio.gui;
import obderio.sql;

// Used in all transplant panels as a top panel

public class TxRecIdPanel extends rasPanel implements KeyListener {

	private static final long serialVersionUID = 501457707297412073L;

	App mApp = App.mApp;
	public static Hashtable<String, String> translate = null;
	/**
	 * Parent panel: its type selects the transplant table, and its data descriptor holds the
	 * record that findData reads.
	 */
	rasPanel mPar;

	int posX, posY;
	boolean isInit = false;
	/**
	 * Set by updateIdData only when the death date changed; update_dTime does nothing while it is
	 * false.
	 */
	public boolean upddTime; // Are times updated for lifesupport decision
	/**
	 * Built in showIdData from the birthdate digits, optionally "-code1", then the two names; it
	 * is handed to the HLA panel.
	 */
	public String curIdStr;
	/**
	 * One-based transplant number set by updateFromTxno; 0 means no transplant is selected, and
	 * exportCodeChanged then returns at once.
	 */
	int curTxno = 0;

	JLabel mIdKonTxt, mIdEnamnTxt, mIdFnamnTxt, mIdLanTxt,
			mIdFupTxt, mIdExpTxt, mIdNefrTxt, mIdDeadTxt, mIdDKodTxt, mIdUser;
	public JTextField mIdEnamn, mIdFnamn, mIdScnr, mFupEditor, mIdNefr;
	JComboBox<String> mIdKon, mIdLan, mIdFup, mIdDKod;
	JCheckBox mIdDead;
	JButton mExport;

	public PersonId mPid;
	rasTidpunkt mIdDDate;
	public nHLA mHLApanel;

	/**
	 * makeGUI must run before reset, because reset uses mPid, which only makeGUI creates.
	 */
	public TxRecIdPanel( rasPanel parPanel, int x, int y )
	{
		super();

		panelType = "RecipIdPanel";

		mPar = parPanel;
		posX = x;
		posY = y;

		makeGUI();
		reset();
	}

	public void reset()
	{
		// Select and insert rights come from the kidney-transplant privilege whatever the parent
		// type is.
		mPid.setPRIVILEGES( App.privileges.maySelect( Privileges.PRIVILEGES.PRIV_NJURTX ),
				App.privileges.mayInsert( Privileges.PRIVILEGES.PRIV_NJURTX ));
		clearGUI();
		setVisible( true );
	}

	public void closeW()
	{
		mHLApanel.closeW();
	}

	public void enterW()
	{
	}

	public void leaveW()
	{
		// Closes the HLA panel only when its dialog object exists.
		if( mHLApanel.mHLAdp != null )
			mHLApanel.closeW();
	}

	/**
	 * Maps the parent type to its transplant table and returns "" for any other parent; with full
	 * set, e.g. database "MA" and a lung parent give "MA.dbo.lung_tx", while an empty name stays
	 * empty so callers can test its length.
	 */
	public String getTxTable( boolean full )
	{
		String s = "";
		if( mPar instanceof NjTxRecipPanel )
			s = "smart_tx";
		else if( mPar instanceof LuTxRecipPanel )
			s = "lung_tx";
		else if( mPar instanceof PaTxRecipPanel )
			s = "pancreas_tx";

		if( full && s.length() > 0 )
			s = App.getDB() + ".dbo." + s;

		return s;
	}

	/**
	 * Finds the data from id in smart_id as well as in mPar (nTxPanel)
	 *
	 * @param idStr
	 */
	@Override
	public void idSet( String idStr,boolean recordCreated )
	{
		// Only the digits of the id are kept, and an id with no digits leaves the panel unchanged.
		idStr = rasDB.removeNonNumbers( idStr );
		if( idStr.length() == 0 )
			return;

		// If system created id update sex
		String s;
		// For a record the system just created, the sex from the person id is written to smart_id:
		// 'K' is stored as 'F', anything but 'M' or 'K' as null, and cc is set to 1.
		if( recordCreated )
		{
			s = "update " + App.getDB() + ".dbo.smart_id set ";
			char sex = mPid.getSex();
			s += "sex=";
			if( sex == 'M' )
				s += "'M'";
			else if( sex == 'K' )
				s += "'F'";
			else
				s += "null";
			s += ",cc=1";
			s += " where id=" + idStr;
			s = App.sendDatabase( s );
			db.ERROR(s, true, s);
		}

		// The parent gets the id first, because the where-clause below is built from mPar.getId();
		// the data is then fetched before showData so the parent shows the new record.
		mPar.setId( idStr );
		rasDataDescriptor dataDesc = mPar.getDataDesc();
		if( dataDesc != null )
		{
			dataDesc.setWhereString( "b.id=" + mPar.getId() );
			dataDesc.getData();
		}
		mPar.showData();
		setVisible( true );
	}

	/**
	 * Reads one column of the loaded record and relies on the parent having a data descriptor.
	 */
	public String findData( String col )
	{
		return mPar.getDataDesc().findData( col );
	}

	public void getData()
	{
		mPar.getDataDesc().getData();
	}

	/**
	 * Any open HLA dialog is disposed before the donor id is replaced.
	 */
	public void setHLApanelDonId( String idStr )
	{
		if( mHLApanel.mHLAdp != null )
			mHLApanel.disposeDialog();
		if( mHLApanel != null )
			mHLApanel.donId = idStr;
	}

	/**
	 * Looks up smart_id by Scandia number (digits only). More than one match shows a message and
	 * keeps the current display; exactly one match loads that id as idSet does; a database error
	 * or no match clears the parent.
	 */
	public void getDataFromScandia()
	{
		// Find patient by scandia number
		String scandia = mIdScnr.getText().trim();
		scandia = db.removeNonNumbers( scandia );
		if( scandia.length() == 0 )
			return;

		String s = "select id from " + App.getDB();
		s += ".dbo.smart_id where scnr='" + scandia + "'";
		s = App.sendDatabase( s );
		if( !db.ERROR( s, true, s ) && !db.EMPTY( s ) )
		{
			db dbResult = new db( s );
			if( dbResult.countRows() > 1 )
			{
				db.message( "Multipla id med detta Scandianummer" );
				return;
			}

			mPar.setId( dbResult.getField( 0, 0 ) );
			rasDataDescriptor dataDesc = mPar.getDataDesc();
			if( dataDesc != null )
			{
				dataDesc.setWhereString( "b.id=" + mPar.getId() );
				dataDesc.getData();
				mPar.showData();
			}
			return;
		}
		mPar.clearGUI();
	}

	/**
	 * Stored "M" selects index 1, "F" selects index 2 (shown as "K"), and any other value selects
	 * the empty entry.
	 */
	public void showSex()
	{
		String sex = findData( "sex" );
		if( sex.equals( "M" ) )
			mIdKon.setSelectedIndex( 1 );
		else if( sex.equals( "F" ) )
			mIdKon.setSelectedIndex( 2 );
		else
			mIdKon.setSelectedIndex( 0 );  // unknown
	}

	/**
	 * In secure mode each name is cut to its first letter and code1 is left out of curIdStr. For
	 * example, names "Svensson" and "Anna" give "… S, A" when secure and "…-code1 Svensson, Anna"
	 * otherwise.
	 */
	public void showIdData()
	{
		boolean secure = App.mMenus.isSecure();

		mPid.setData( findData( "birthdate" ), findData( "code1" ), findData( "mode" ),
				findData( "NRID" ), findData( "id" ) );
		mPid.setSecure( secure );

		showSex();

		String enamnStr = db.restoreMacString( findData( "enamn" ) );
		// Shorten name for security reasons
		if( secure && enamnStr.length() > 0 )
			enamnStr = enamnStr.substring( 0, 1 );
		mIdEnamn.setText( enamnStr );

		String fnamnStr = db.restoreMacString( findData( "fnamn" ) );
		if( secure && fnamnStr.length() > 0 )
			fnamnStr = fnamnStr.substring( 0, 1 );
		mIdFnamn.setText( fnamnStr );

		mIdScnr.setText( findData( "scnr" ) );

		curIdStr = rasDB.removeNonNumbers( findData( "birthdate" ) );
		if( !secure )
			curIdStr += "-" + findData( "code1" );
		curIdStr += " " + enamnStr + ", " + fnamnStr;

		mIdLan.setSelectedItem(
				CodeSystemPanel.getTextFromCode( findData( "lan" ), CodeSystemPanel.LAN, -1 ) );

		String text = db.restoreMacString( findData( "fupklin" ) );
		mFupEditor.setText( text );

		// The unit-code label and button stay disabled until updateFromTxno selects a transplant.
		mIdExpTxt.setEnabled( false );
		mExport.setEnabled( false );

		mIdNefr.setText( db.restoreMacString( findData( "nefrol" ) ) );

		text = findData( "dead" );
		// The dead box is ticked only when the stored value starts with 'J'.
		mIdDead.setSelected( text.length() > 0 && text.charAt( 0 ) == 'J' );
		mIdDDate.showData( findData( "ddate" ) );
		mIdDKod.setSelectedItem( CodeSystemPanel.getTextFromCode( findData( "dkod" ),
				CodeSystemPanel.DEATHCAUSE, -1 ) );

		// The last-changed label shows the user and then the timestamp, with a space only when the
		// user is non-empty.
		text = db.restoreMacString( findData( "anv" ) );
		if( text.length() > 0 )
			text += " ";
		text += findData( "tstamp" );
		mIdUser.setText( text );

		mHLApanel.setData( mPar.getDataDesc(), mPar.getId(), curIdStr, "" );

		// dimGUI(false) does not dim the HLA panel; updateDeadGUI then sets the death controls to
		// match the loaded dead flag.
		dimGUI( false );
		updateDeadGUI();
	}

	/**
	 * Updates the life support decision time in the transplant panel
	 * when the death date has been changed.
	 */
	public void update_dTime()
	{
		// Runs only after updateIdData has seen a changed death date, and calls the static update
		// of the transplant panel that matches the parent type with the record id; any other
		// parent type does nothing.
		if( !upddTime )
			return;

		if( mPar instanceof NjTxRecipPanel )
			NjurTxPanel.update_dTime( findData( "id" ) );
		else if( mPar instanceof LuTxRecipPanel )
			LungTxPanel.update_dTime( findData( "id" ) );
		else if( mPar instanceof PaTxRecipPanel )
			PankreasTxPanel.update_dTime( findData( "id" ) );
	}

	/**
	 * Shows donor id and unit code for the given transplant number
	 *
	 * @param txno
	 */
	public void updateFromTxno( int txno )
	{
		// txno is one-based: 0 clears the donor id and the unit-code text, and any other value is
		// lowered by one to a child-row index, so txno 2 reads row 1 of the transplant table.
		curTxno = txno;
		if( txno == 0 )
		{
			mHLApanel.donId = "";
			mIdExpTxt.setEnabled( false );
			mExport.setText( "" );
		} else
		{
			txno--;
			mHLApanel.donId = mPar.getDataDesc().findChildData( "donId", getTxTable( false ), txno );
			mExport.setText( mPar.getDataDesc().findChildData( "enhKod", getTxTable( false ), txno ) );
			mIdExpTxt.setEnabled( true );
			mExport.setEnabled( true );
		}
	}

	/**
	 * Create string for updating SQL-database with recipient data
	 *
	 * @return
	 */
	public String updateIdData()
	{
		// Cleared first so that only this call's death-date comparison can set it.
		upddTime = false;
		// s collects the update fragment; each updSQLstr_* call gets the column, its stored value
		// from findData and the new value from the widget.
		String s = "";

		// Namn
		String text = db.adjustMacString( mIdEnamn.getText() );
		// Lengths are capped before the compare: surname 32, first name 16, Scandia number 12,
		// follow-up unit 32, nephrologist 32.
		if( text.length() > 32 )
			text = text.substring( 0, 32 );
		// In secure mode the name fields hold only an initial, so the names are not written back
		// at all.
		if( !App.mMenus.isSecure() )
			s = sql.updSQLstr_str( s, "enamn", findData( "enamn" ), text );

		text = db.adjustMacString( mIdFnamn.getText() );
		if( text.length() > 16 )
			text = text.substring( 0, 16 );
		if( !App.mMenus.isSecure() )
			s = sql.updSQLstr_str( s, "fnamn", findData( "fnamn" ), text );

		// Combo index maps back to "", "M" or "F", so the "K" entry is stored as "F".
		int konIndex = mIdKon.getSelectedIndex();
		if( konIndex == 0 )
			text = "";
		else if( konIndex == 1 )
			text = "M";
		else if( konIndex == 2 )
			text = "F";
		s = sql.updSQLstr_str( s, "sex", findData( "sex" ), text );

		text = mIdScnr.getText();
		if( text.length() > 12 )
			text = text.substring( 0, 12 );
		s = sql.updSQLstr_str( s, "scnr", findData( "scnr" ), text );

		// The county text chosen is turned back into its code before it is compared with the
		// stored code.
		s = sql.updSQLstr_int( s, "lan", findData( "lan" ),
				CodeSystemPanel.getCodeFromText( (String) mIdLan.getSelectedItem(), CodeSystemPanel.LAN, -1 ) );

		text = mFupEditor.getText();
		text = db.adjustMacString( text );
		if( text.length() > 32 )
			text = text.substring( 0, 32 );
		s = sql.updSQLstr_str( s, "fupklin", findData( "fupklin" ), text );

		text = db.adjustMacString( mIdNefr.getText() );
		if( text.length() > 32 )
			text = text.substring( 0, 32 );
		s = sql.updSQLstr_str( s, "nefrol", findData( "nefrol" ), text );

		// Dead is stored as "J" or the empty string.
		s = sql.updSQLstr_str( s, "dead", findData( "dead" ), mIdDead.isSelected() ? "J" : "" );

		// The date result is kept apart so it can be compared with s; a different string marks a
		// changed death date, and it then becomes the base for the death-cause column.
		text = sql.updSQLstr_date( s, "ddate", findData( "ddate" ), mIdDDate.getDate() );
		if( !text.equals( s ) )
			upddTime = true;

		s = sql.updSQLstr_str( text, "dkod", findData( "dkod" ),
				CodeSystemPanel.getCodeFromText( (String) mIdDKod.getSelectedItem(), CodeSystemPanel.DEATHCAUSE, -1 ) );

		return s;
	}

	/**
	 * Needs a known transplant table and a selected transplant; the dialog result "CLOSE" cancels.
	 * Otherwise enhKod is set, tstamp refreshed and cc incremented for this id and txno, then the
	 * data is reloaded and shown again.
	 */
	private void exportCodeChanged()
	{
		String tablStr = getTxTable( true );
		if( tablStr.length() == 0 || curTxno == 0 )
			return;

		ExpEnhDialog dd = new ExpEnhDialog(App.loginData.language);
		String s = dd.getData();
		if( s.equals( "CLOSE" ) )
			return;

		String updateSql = "update " + tablStr + " set enhKod='";
		// Single quotes are doubled so the dialog text stays one SQL string literal, e.g. O'B
		// becomes 'O''B'.
		updateSql += s.replace( "'", "''" ) + "',tstamp=(select getdate()),cc=cc+1 where id=" + findData( "id" );
		updateSql += " and txno=" + curTxno;

		updateSql = App.sendDatabase( updateSql );
		db.ERROR( updateSql, true, updateSql );
		getData();
		mPar.showData();
	}

	/**
	 * Creates a string with all data from recipient for printing
	 *
	 * @return
	 */
	public String printAllData()
	{
		// Builds the print text by joining label/value rows; the death rows are added only when
		// dead equals exactly "J", and the HLA row comes from the HLA panel's data.
		String txt = rasHtmlViewer.addStringForPrinting2( "Personnummer:",
				db.removeNonNumbers( findData( "birthdate" ) ) + "-" + findData( "code1" ), false, 3 );

		txt += rasHtmlViewer.addStringForPrinting2( "Namn:",
				db.restoreMacString( findData( "enamn" ) ) + ", " + db.restoreMacString( findData( "fnamn" ) ),
				false, 3 );

		txt += rasHtmlViewer.addStringForPrinting2( "K\u00f6n:", findData( "sex" ), false, 3 );
		txt += rasHtmlViewer.addStringForPrinting2( "Idnr:", findData( "id" ), false, 3 );

		txt += rasHtmlViewer.addStringForPrinting2( "Scandianummer:", findData( "scnr" ), false, 2 );

		// Lan
		txt += rasHtmlViewer.addStringForPrinting2( getText( 12 ),
				CodeSystemPanel.getTextFromCode( findData( "lan" ), CodeSystemPanel.LAN, -1 ), false, 3 );

		// Follow-up unit
		txt += rasHtmlViewer.addStringForPrinting2( getText( 13, this ),
				db.restoreMacString( findData( "fupklin" ) ), false, 3 );

		// Nefrologer  (Pulm doc)
		txt += rasHtmlViewer.addStringForPrinting2( getText( 15, this ),
				db.restoreMacString( findData( "nefrol" ) ), false, 3 );

		txt += rasHtmlViewer.addStringForPrinting2( "Dialysenhet:",
				db.restoreMacString( findData( "dialenh" ) ), false, 2 );

		// Death
		String avliden = findData( "dead" );
		if( avliden.equals( "J" ) )
		{
			txt += rasHtmlViewer.addStringForPrinting2( iSmartApp.getText( 106, "" ),
					avliden, false, 3 );

			// Death date
			txt += rasHtmlViewer.addStringForPrinting2( App.localize( R_string.R.DATE ),
					findData( "ddate" ), false, 3 );

			txt += rasHtmlViewer.addStringForPrinting2( getText( 17 ),
					CodeSystemPanel.getTextFromCode( findData( "dkod" ), CodeSystemPanel.DEATHCAUSE, -1 ), false, 1 );
		}

		// HLA
		txt += rasHtmlViewer.addStringForPrinting2( "HLA: ", nHLA.makeHLAstring( mHLApanel.dataHash ), false, 1 );

		return txt;
	}

	/**
	 * Uses absolute positions: x moves right by each widget's width plus a gap, and y goes down 22
	 * per row over three rows before the HLA panel.
	 */
	@Override
	public void makeGUI()
	{
		setLayout( null );
		setLocation( posX, posY );
		Font f9 = App.mF9;
		Font f10 = App.mF10;

		int x = 0, y = 0;

		// Person id
		// ---------
		mPid = new PersonId( x, y, this, App.mF2, this, 0 );
		mPid.setCurTable( "smart_id" );
		mPid.setDatabase( App.getDB() );

		// Sex
		// ---
		String s = getText( 10 ) + ":";
		// The sex label starts 10 pixels to the right of the person-id widget.
		x = mPid.getWidth() + 10;
		y += 1;
		mIdKonTxt = gui.makeJLabel( s, x, y, -1, 16, f9, false, this, mLabels );

		x += mIdKonTxt.getWidth() + 5;
		mIdKon = gui.makeJComboBox( x, y, 45, 17, f9, true, false, this, this, mComboBoxes );
		mIdKon.addItem( "" );
		mIdKon.addItem( "M" );
		mIdKon.addItem( "K" );
		mIdKon.setEditable( false );

		// Names
		// -----
		s = iSmartApp.getText( 21, "" );
		s += ":";

		x += mIdKon.getWidth() + 10;
		mIdEnamnTxt = gui.makeJLabel( s, x, y, -1, 16, f10, false, this, mLabels );
		x += mIdEnamnTxt.getWidth() + 5;
		mIdEnamn = gui.makeJTextField( x, y + 1, 130, 16, f9, false, this, null, mTextFields );

		s = iSmartApp.getText( 22, "" );
		s += ":";

		x += 140;
		mIdFnamnTxt = gui.makeJLabel( s, x, y, -1, 16, f10, false, this, mLabels );
		x += mIdFnamnTxt.getWidth() + 5;
		mIdFnamn = gui.makeJTextField( x, y + 1, 120, 16, f9, false, this, null, mTextFields );

		JLabel jlabel = gui.makeJLabel( getText( 11 ), x + mIdFnamn.getWidth() + 10, y, -1, 16, f10, true, this, null );

		x += mIdFnamn.getWidth() + 10 + jlabel.getWidth() + 5;
		// This panel is passed as listener here so that keyTyped can catch Enter in the Scandia
		// field.
		mIdScnr = gui.makeJTextField( x, y + 1, 70, 16, f9, true, this, this, null );

		// Lan
		// ---
		s = getText( 12 );
		x = mPid.getX();
		y += 22;
		mIdLanTxt = gui.makeJLabel( s, x, y, -1, 18, f10, false, this, mLabels );

		x += mIdLanTxt.getWidth() + 5;
		mIdLan = gui.makeJComboBox( x, y, -1, 18, f9, false, false, this, null, mComboBoxes );
		mIdLan.setMaximumRowCount( 40 );
		// The county list type is -1 only for database "MA" with a kidney parent, and 1 otherwise.
		int listtype = -1;
		if( App.getDB().equals( "MA" ) && (mPar instanceof NjTxRecipPanel) )
			listtype = -1;
		else
			listtype = 1;

		gui.addComboBoxItems( mIdLan, CodeSystemPanel.getTextList( CodeSystemPanel.LAN, listtype, true ), true, true );

		// Followup unit
		String dbStr = App.getDB();
		x += mIdLan.getWidth() + 10;
		mIdFupTxt = gui.makeJLabel( getText( 13 ), x, y, -1, 16, f10, false, this, mLabels );

		x += mIdFupTxt.getWidth() + 5;
		mIdFup = gui.makeJComboBox( x, y, 140, 17, f9, true, false, this, null, mComboBoxes );
		mIdFup.setMaximumRowCount( 40 );
		listtype = -1;

		// List type of follow-up units depends on the database
		switch( dbStr )
		{
		case "MA":
			listtype = 1;
			break;
		case "GB":
			listtype = 2;
			break;
		case "UP":
			listtype = 4;
			break;
		case "HU":
			listtype = 3;
			break;
		}

		gui.addComboBoxItems( mIdFup, CodeSystemPanel.getTextList( CodeSystemPanel.ENHCODES, listtype, true ), true,
				false );

		// The follow-up unit is read and written as free text through the editable combo's editor
		// field, not through the selected item.
		mFupEditor = (JTextField) mIdFup.getEditor().getEditorComponent();

		// Unit code
		s = getText( 14 );
		x += mIdFup.getWidth() + 10;
		mIdExpTxt = gui.makeJLabel( s, x, y, -1, 16, f10, false, this, null );

		x += mIdExpTxt.getWidth() + 5;
		// The button shows the unit code; a click goes through actionPerformed to
		// exportCodeChanged.
		mExport = gui.makeJButton( "", x, y, 75, 16, f10, false, this, this, null );
		mExport.setToolTipText( getText( 16 ) );

		// Responsible lung/nephrologist
		// -----------------------------
		s = getText( 15, this );
		x += mExport.getWidth() + 10;
		mIdNefrTxt = gui.makeJLabel( s, x, y, -1, 16, f10, false, this, mLabels );

		x += mIdNefrTxt.getWidth() + 5;
		mIdNefr = gui.makeJTextField( x, y + 1, 170, 16, f9, false, this, null, mTextFields );

		// Avliden
		// -------
		s = iSmartApp.getText( 106, "" );
		x = mPid.getX();
		y += 22;
		mIdDead = gui.makeJCheckBox( s, x, y, -1, 18, f10, false, this, this, mCheckBoxes );

		x += mIdDead.getWidth();
		mIdDDate = new rasTidpunkt( "", false, x, y + 1, this, f9, null );

		x += mIdDDate.getWidth() + 10;
		s = getText( 17 );
		mIdDKodTxt = gui.makeJLabel( s, x, y, -1, 18, f10, false, this, mLabels );

		x += mIdDKodTxt.getWidth() + 5;
		mIdDKod = gui.makeJComboBox( x, y, 400, 17, f9, false, false, this, null, mComboBoxes );
		mIdDKod.setMaximumRowCount( 60 );
		gui.addComboBoxItems( mIdDKod, CodeSystemPanel.getTextList( CodeSystemPanel.DEATHCAUSE, -1, true ), true, true );

		// Last changed by
		// ---------------
		x = mIdScnr.getX() + mIdScnr.getWidth() - 300;
		mIdUser = gui.makeJLabel( "", x, y, 300, 18, f9, false, this, null );
		mIdUser.setHorizontalAlignment( SwingConstants.RIGHT );

		// HLA
		// ---
		add( mHLApanel = new nHLA( this, gui.mF9 ) );
		mHLApanel.setLocation( new Point( 0, y += 25 ) );
		// The HLA panel reaches from the left edge to the right edge of the last-changed label.
		mHLApanel.setSize( new Dimension( mIdUser.getX() + mIdUser.getWidth(), 24 ) );
		mHLApanel.setVisible( true );

		setSize( x + 310, y + 35 );
		setVisible( true );
		isInit = true;
	}

	/**
	 * The box ticked means dead: the date and cause are enabled, and the day field gets focus.
	 * Unticked, the date is cleared and the cause reset to its first entry.
	 */
	private void updateDeadGUI()
	{
		boolean aliveC = mIdDead.isSelected();
		mIdDDate.doEnable( aliveC );
		mIdDDate.doDim( aliveC );
		if( !aliveC )
			mIdDDate.clearGUI();

		mIdDKodTxt.setEnabled( aliveC );
		mIdDKod.setEnabled( aliveC );
		if( !aliveC )
			mIdDKod.setSelectedIndex( 0 );
		else
			mIdDDate.focusDag();
	}

	@Override
	public void dimGUI( boolean dim )
	{
		// The flag is inverted before it is passed to the base class, and the HLA panel is dimmed
		// only when dim is true.
		super.dimGUI( !dim );
		if( dim )
			mHLApanel.dimGUI();
	}

	@Override
	public void clearGUI()
	{
		// After the base clear, the widgets it may not cover are reset and the person-id field is
		// made active for a new entry.
		super.clearGUI();
		mIdKon.setSelectedIndex( 0 );
		mExport.setText( "" );
		mIdUser.setText( "" );
		mPid.clearGUI();
		mPid.makeActive( true );
	}

	/**
	 * Return text string associated with key
	 *
	 * @param key
	 *
	 * @return String
	 */
	public static String getText( int key )
	{
		return getText( key, null );
	}

	/**
	 * Swedish text when App.langStr is "SWE" and English otherwise; key 15 also depends on the
	 * panel passed in and gives "" for other panels, as does any unknown key.
	 */
	public static String getText( int key, rasPanel par )
	{
		String lang = App.langStr;

		switch( key )
		{
		case 1:
			if( lang.equals( "SWE" ) )
				return "Njurrecipient";
			else
				return "Kidney recipient";

		case 10:
			if( lang.equals( "SWE" ) )
				return "K\u00f6n";
			else
				return "Gender";

		case 11:
			if( lang.equals( "SWE" ) )
				return "Scandianummer:";
			else
				return "Scandia number:";

		case 12:
			if( lang.equals( "SWE" ) )
				return "Heml\u00e4n:";
			else
				return "County:";

		case 13:
			if( lang.equals( "SWE" ) )
				return "Uppf\u00f6ljningsenhet:";
			else
				return "Follow-up unit:";

		case 14:
			if( lang.equals( "SWE" ) )
				return "Enhetskod:";
			else
				return "Unit code:";

		case 15:
			if( lang.equals( "SWE" ) )
			{
				if( par instanceof NjTxRecipPanel )
					return "Ansvarig nefrolog:";
				else if( par instanceof LuTxRecipPanel )
					return "Ansvarig lungl\u00e4k:";
				else
					return "";
			} else
			{
				if( par instanceof NjTxRecipPanel )
					return "Pulm doctor:";
				else if( par instanceof LuTxRecipPanel )
					return "Ansvarig lungl\u00e4k:";
				else
					return "";
			}

		case 16:
			if( lang.equals( "SWE" ) )
				return "Enhet som har patienten listad. Klicka h\u00e4r f\u00f6r att \u00e4ndra om patienten flyttar";
			else
				return "Recent follow-up unit";

		case 17:
			if( lang.equals( "SWE" ) )
				return "D\u00f6dsorsak:";
			else
				return "Death cause:";

		case 100:
			if( lang.equals( "SWE" ) )
				return "Kontrollera tidpunkterna f\u00f6r in-situ perfusion och reperfusion";
			else
				return "Check the timepoints for in-situ perfusion and reperfusion";
		}

		return "";
	}

	//############################ EVENT METHODS ##################################

	@Override
	public void actionPerformed( ActionEvent e )
	{
		// The base class handles the event first; then the unit-code button and the dead box get
		// their own handling.
		super.actionPerformed( e );

		if( e.getSource() == mExport )
			exportCodeChanged();
		else if( e.getSource() == mIdDead )
			updateDeadGUI();
	}

	@Override
	public void itemStateChanged( ItemEvent e )
	{
		// Ignores events before makeGUI finishes and any deselect event. A sex choice is reset to
		// the stored sex unless the record is in mode "1000" or has no stored sex.
		if( !isInit || e.getStateChange() != ItemEvent.SELECTED )
			return;

		// Sex
		if( e.getSource() == mIdKon )
		{
			// Don't change if new id
			if( findData( "mode" ).equals( "1000" ) || findData( "sex" ).length() == 0 )
				return;
			showSex();
		}
	}

	@Override
	public void keyPressed( KeyEvent e )
	{
	}

	@Override
	public void keyReleased( KeyEvent e )
	{
	}

	@Override
	public void keyTyped( KeyEvent e )
	{
		// Enter in the Scandia field starts the lookup by Scandia number.
		if( e.getKeyChar() == '\n' && e.getSource() == mIdScnr )
			getDataFromScandia();
	}
}
