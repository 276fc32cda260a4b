/*
 * Swing panel for planning a multi-organ recipient, built on OrganRecPanel, whose inherited
 * builders lay out the left column and the shared blocks. makeMultiorganGUI adds staff names,
 * check boxes and planned minutes. makeMultiorganData packs these into one '#'-separated KEY:value
 * string, stored in the "multidata" child column of PU.dbo.ddonor_organ via updateOrganRecipData.
 * showData reads that string back key by key. makeMultiorganGUI must run before showData, dimGUI,
 * clearGUI and makeKommentar, because they use the components it creates.
 */
package ismart.coord;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import ismart.app.App;

import java.awt.Desktop;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import obdeRio.rasPDFeditor;
import obdeRio.rasTidpunkt;

import obderio.db;
import obderio.gui;

class MultiorganRecKoordPanel extends OrganRecPanel 
		implements ActionListener, KeyListener
{	
	private static final long serialVersionUID = -5865575918210085204L;
	/**
	 * Static, so every instance shares it: each constructor overwrites it for the current
	 * App.langStr, and printPdf uses it as the document title.
	 */
	public static String labelStr = "";
	
	/**
	 * Time point of the planning meeting, stored under the FORMOTE key.
	 */
	rasTidpunkt mFmoteTidp;
	JLabel mAnestTxt,mRadiolTxt, mPerfTxt, mMKirTxt, mUKirTxt, mTidRubrikTxt, mKommTxt;
	JTextField mAnest, mRadiol, mPerf, mMKir1, mMKir2, mUKir1, mUKir2;
	JCheckBox mAccess, mNollprovDon, mNollprovRec;
	JLabel[] mTiderTxt;
	/**
	 * Indices 0 to 2 hold anesthesia, radiologist and surgeon minutes; index 3 is the derived
	 * total, shown read-only.
	 */
	JTextField[] mTider;
	
	public MultiorganRecKoordPanel( int x, int y, AdPanelBas par, int sid)
	{
		super();
		organ = "MU";
		sidNo = sid;
		// 17 entries; the trailing comments mark indices 7, 11, 13 and 15, and the makeTidpGUI
		// calls below pass the boundaries 0, 3 and 11.
		cols = new String[] {"inringd_tidp","hamtad_tidp","tsjh_tidp","txavd_tidp",
				"fastande","primjour_tidp","thanest_tidp","opinfo_tidp",	//7
				"ivainfo_tidp", "txkir_tidp", "transfmed_info","tplabinfo_tidp",	//11
				"rectillop_tidp","backtabl_tidp",	//13
				"anstart_tidp","opstart_tidp",	//15
				"txstart_tidp"};	
		mX = x;
		mY = y;
		mPar = par; 
		// datadesc must be set here because showData and updateOrganRecipData read and write
		// through it.
		datadesc = mPar.mDataDesc;
		if( App.langStr.equals("SWE"))
			labelStr = "Multiorganmottagare planering";
		else
			labelStr = "Multi organ recipient planning";
		init(labelStr);
		
		//--- Left column: unit, scenario, time points and transport
		int yy = makeEnhetMenu( 15, 20);
		yy = makeScnrGUI( 15, yy+4);
		yy = makeTidpGUI( 0, 3, 10, yy+5);
		yy = makeTransportMenu(10, yy+4);
		yy = makeTidpGUI(3,11,10,yy+4);
		yy = makeTidpGUI(11,-1,10,yy+6);
		
		//--- Right column, placed beside the widest part of the left one
		int _x = maxX + 20;
		yy = makeABO( _x, 20);
		yy = makeBlodtransfusion( _x, yy);
		yy = makeAktInf( _x, yy);
		makeMultiorganGUI( _x, yy+20);
		// Placed directly under mKommTxt, which makeMultiorganGUI creates; calling this earlier
		// would dereference a null label.
		yy = makeKommentar( mKommTxt.getX(), mKommTxt.getY()+mKommTxt.getHeight(), -1);
		makeSaveUidUser();
	}
	
	/**
	 * Builds the stored string in a fixed key order and omits empty text fields, so an untouched
	 * panel yields "". A '#' typed into a name becomes '¤', so the separator cannot split a value:
	 * "A#B" in mAnest becomes ANESTESIOLOG:A¤B#.
	 */
	private String makeMultiorganData()
	{
		String s = "", ps;
		
		ps = mFmoteTidp.makeTidpunktStr();
		if( ps.length() > 0)
			s += "FORMOTE:" + ps + '#';
		ps = db.adjustMacString( mAnest.getText().replace('#', '¤'));
		if( ps.length() > 0)
			s += "ANESTESIOLOG:" + ps + '#';
		if( mAccess.isSelected())
			s += "KARLACCESS:Ja#";
		ps = db.adjustMacString( mRadiol.getText().replace('#', '¤'));
		if( ps.length() > 0)
			s += "RADIOLOG:" + ps + '#';
		ps = db.adjustMacString( mPerf.getText().replace('#', '¤'));
		if( ps.length() > 0)
			s += "PERFUSIONIST:" + ps + '#';
		ps = db.adjustMacString( mMKir1.getText().replace('#', '¤'));
		if( ps.length() > 0)
			s += "MVISCKIR1:" + ps + '#';
		ps = db.adjustMacString( mMKir2.getText().replace('#', '¤'));
		if( ps.length() > 0)
			s += "MVISCKIR2:" + ps + '#';
		ps = db.adjustMacString( mUKir1.getText().replace('#', '¤'));
		if( ps.length() > 0)
			s += "UTKIR1:" + ps + '#';
		ps = db.adjustMacString( mUKir2.getText().replace('#', '¤'));
		if( ps.length() > 0)
			s += "UTKIR2:" + ps + '#';
		
		// Minute fields are filtered through removeNonNumbers instead of the text escaping; the
		// total in mTider[3] is never stored, since updateTider rebuilds it.
		ps = db.removeNonNumbers( mTider[0].getText());
		if( ps.length() > 0)
			s += "ANTID:" + ps + '#';
		ps = db.removeNonNumbers( mTider[1].getText());
		if( ps.length() > 0)
			s += "RADTID:" + ps + '#';
		ps = db.removeNonNumbers( mTider[2].getText());
		if( ps.length() > 0)
			s += "KIRTID:" + ps + '#';
		
		// Check boxes are written only when ticked, so a missing key means unticked when showData
		// reads it back.
		if( mNollprovDon.isSelected())
			s += "NOLLPROV_DON:Ja#";
		if( mNollprovRec.isSelected())
			s += "NOLLPROV_REC:Ja#";
		
		return s;
	}

	@Override
	public void updateTider()
	{
		// Sums the first three minute fields and skips empty ones, then formats hours and minutes:
		// 45 + 30 + 20 = 95 gives "1 tim 35 min ", while 59 stays "59 min ".
		int z = 0;
		String s = "";
		for( int i=0; i<3; ++i)
		{
			s = db.removeNonNumbers( mTider[i].getText());
			if( s.length() > 0)
				z += Integer.parseInt( s);
		}
		if( z > 59)
		{
			s = String.valueOf(z/60) + " tim ";
			s += String.valueOf(z%60) + " min ";
		}
		else
			s = String.valueOf(z) + " min ";
		
		mTider[3].setText( s);
		
	}

	/*		  Anestesiolog:                             Karlaccess
	 *   		  Radiolog:
	 *   		  Perfusionist:
	 *            MViscKir:
	 *            UTKir:
	 */

	public void makeMultiorganGUI( int baseX, int y)
	{
		// The time point comes first; updateMax makes the parent's width bookkeeping include it.
		mFmoteTidp = new rasTidpunkt( getText(100), true, baseX, y, this, App.mF9, null);
		updateMax( mFmoteTidp);

		// Label column width is the longest label plus 5 px, so all text fields start at the same
		// x.
		int zx = gui.findLongestText( new String[] {getText(101), getText(103),
				getText(104), getText(105), getText(106)}, App.mF9)+5;
		int x = baseX;
		
		mAnestTxt = gui.makeJLabel( getText(101), baseX, y+=25, -1, 18, App.mF9, false, this, null);
		mAnest = gui.makeJTextField( x += zx, y, 140, 18, App.mF9, false, this, null, null);
		// Starts 150 px right of the 140 px field, leaving a 10 px gap.
		mAccess = gui.makeJCheckBox( getText(102), x += 150, y, -1, 18, App.mF9, false, this, this, null);

		mRadiolTxt = gui.makeJLabel( getText(103), x = baseX, y+=20, -1, 18, App.mF9, false, this, null);
		mRadiol = gui.makeJTextField( x += zx, y, 140, 18, App.mF9, false, this, null, null);
		mPerfTxt = gui.makeJLabel( getText(104), x = baseX, y+=20, -1, 18, App.mF9, false, this, null);
		mPerf = gui.makeJTextField( x += zx, y, 140, 18, App.mF9, false, this, null, null);
		mMKirTxt = gui.makeJLabel( getText(105), x = baseX, y+=20, -1, 18, App.mF9, false, this, null);
		mMKir1 = gui.makeJTextField( x += zx, y, 140, 18, App.mF9, false, this, null, null);
		// Starts exactly one field width to the right, so the two surgeon fields sit side by side
		// with no gap.
		mMKir2 = gui.makeJTextField( x += mMKir1.getWidth(), y, 140, 18, App.mF9, false, this, null, null);
		mUKirTxt = gui.makeJLabel( getText(106), x = baseX, y+=20, -1, 18, App.mF9, false, this, null);
		mUKir1 = gui.makeJTextField( x += zx, y, 140, 18, App.mF9, false, this, null, null);
		mUKir2 = gui.makeJTextField( x += mUKir1.getWidth(), y, 140, 18, App.mF9, false, this, null, null);
		// mUKir2 is the rightmost component of this block, so it alone updates the width bound.
		updateMax( mUKir2);
		
		zx = gui.findLongestText(new String[] {getText(131), getText(132), getText(133), getText(134)}, App.mF9)+5;
		mTidRubrikTxt = gui.makeJLabel( getText(130), x = baseX, y+=30, -1, 18, App.mF9, false, this, null);
		mTiderTxt = new JLabel[4];
		mTider = new JTextField[4];
		for( int i=0; i<4; ++i)
		{
			mTiderTxt[i] = gui.makeJLabel( getText(131+i), x = baseX + 10, y+=20, -1, 18, App.mF9, false, this, null);
			// The three input fields are 40 px wide and get this panel as key listener so the
			// total updates while typing; the 90 px total field gets no listener.
			mTider[i] = gui.makeJTextField( x += zx, y, i<3 ? 40 : 90, 18, App.mF9, false, this, null, null);
			if( i < 3)
				mTider[i].addKeyListener( this);
		}
		mNollprovDon = gui.makeJCheckBox( getText(210), baseX, y+=25, -1, 18, App.mF9, false, this, null, null);
		mNollprovRec = gui.makeJCheckBox( getText(211), baseX, y+=18, -1, 18, App.mF9, false, this, null, null);
		mKommTxt = gui.makeJLabel( getText(200), baseX, y+=30, -1, 18, App.mF9, false, this, null);
	}  
	
	@Override
	public void showData()
	{
		// ownsOrgan is recomputed on every display and gates editing in dimGUI.
		ownsOrgan = App.testOwner( (String)mRecipEnhet.getSelectedItem(), mPar.isGuestDB);
		dataRow = findDataRow();

		String ps = datadesc.findChildData( "multidata", "PU.dbo.ddonor_organ", dataRow);

		// Each key must match the one written in makeMultiorganData, or the value is lost on
		// reload.
		mFmoteTidp.showData( extractOrganData( "FORMOTE:", ps));
		mAnest.setText( db.restoreMacString( extractOrganData( "ANESTESIOLOG:", ps)));
		mAccess.setSelected( extractOrganData( "KARLACCESS:", ps).equals( "Ja"));
		mRadiol.setText( db.restoreMacString( extractOrganData( "RADIOLOG:", ps)));
		mPerf.setText( db.restoreMacString( extractOrganData( "PERFUSIONIST:", ps)));
		mMKir1.setText( db.restoreMacString( extractOrganData( "MVISCKIR1:", ps)));
		mMKir2.setText( db.restoreMacString( extractOrganData( "MVISCKIR2:", ps)));
		mUKir1.setText( db.restoreMacString( extractOrganData( "UTKIR1:", ps)));
		mUKir2.setText( db.restoreMacString( extractOrganData( "UTKIR2:", ps)));
		mTider[0].setText( extractOrganData( "ANTID:", ps));
		mTider[1].setText( extractOrganData( "RADTID:", ps));
		mTider[2].setText( extractOrganData( "KIRTID:", ps));
		// setText does not fire keyReleased, so the total has to be recomputed explicitly after
		// loading the minute fields.
		updateTider();
		mNollprovDon.setSelected( extractOrganData( "NOLLPROV_DON:", ps).equals( "Ja"));
		mNollprovRec.setSelected( extractOrganData( "NOLLPROV_REC:", ps).equals( "Ja"));
		
		// Fills the fields handled by the base class.
		_showData();
	}
	
	public String updateOrganRecipData()
	{
		String sql = "";
		
		// Wraps the packed string in update SQL for the current dataRow; the result is appended to
		// the local string.
		sql += datadesc.childUpdSQLstr_str( sql, "multidata", makeMultiorganData(), "PU.dbo.ddonor_organ", dataRow);
		
		return sql;
	}
	
	public void printPdf()
	{
		Document doc = new Document();
		try {
			// Temporary file, removed when the JVM exits; the viewer opened below reads it before
			// then.
			File f = File.createTempFile( "tmp", ".pdf");
			f.deleteOnExit();
			PdfWriter.getInstance(doc, new FileOutputStream( f));
			// iText needs the document opened before any paragraph is added.
			doc.open();
			
			Paragraph p = new Paragraph();
			rasPDFeditor.addChunk( p, labelStr, App.pdf_f1, 
					"          Donator: " + mPar.curId, App.pdf_f1, 0, 0);
			doc.add( p);
			p = new Paragraph();
			// This warning line is fixed text, the same in either language.
			rasPDFeditor.addChunk( p, "OBS- DATA INTE KOMPLETT", App.pdf_f1,
					 "", App.pdf_f1, 0, 0);
			doc.add( p);
			// Paragraphs supplied by the base class follow the two header lines in list order.
			ArrayList<Paragraph> plist = getParagraphList();
			int sz = plist.size();
			for( int i=0; i<sz; ++i)
				doc.add( plist.get( i));
			
			doc.close();
			// Opens the finished PDF in the platform's default viewer; on any exception only the
			// stack trace is printed and nothing is opened.
			Desktop.getDesktop().open( f);
			
		} catch (FileNotFoundException | DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void dimGUI( boolean dim)
	{
		// A component is usable only when the panel is not dimmed and the selected unit owns the
		// organ, as set by showData.
		mFmoteTidp.doEnable( !dim && ownsOrgan);
		mAnestTxt.setEnabled( !dim && ownsOrgan); mAnest.setEditable( !dim && ownsOrgan); 
		mAccess.setEnabled( !dim && ownsOrgan);
		mRadiolTxt.setEnabled( !dim && ownsOrgan); mRadiol.setEditable( !dim && ownsOrgan);  
		mPerfTxt.setEnabled( !dim && ownsOrgan); mPerf.setEditable( !dim && ownsOrgan);  
		mMKirTxt.setEnabled( !dim && ownsOrgan); mMKir1.setEditable( !dim && ownsOrgan);  mMKir2.setEditable( !dim && ownsOrgan); 
		mUKirTxt.setEnabled( !dim && ownsOrgan); mUKir1.setEditable( !dim && ownsOrgan);  mUKir2.setEditable( !dim && ownsOrgan);
		mTidRubrikTxt.setEnabled( !dim && ownsOrgan);
		for( int i=0; i<4; ++i)
		{
			mTiderTxt[i].setEnabled( !dim && ownsOrgan);
			mTider[i].setEditable( !dim && ownsOrgan);
		}
		// Runs after the loop so the total field stays read-only whatever the loop set.
		mTider[3].setEditable( false);
		mNollprovDon.setEnabled( !dim && ownsOrgan);
		mNollprovRec.setEnabled( !dim && ownsOrgan);
		mKommTxt.setEnabled( !dim && ownsOrgan);  
		
		_dimGUI( dim);
	}

	@Override
	public void clearGUI()
	{
		// Resets values only; ownsOrgan and dataRow keep their previous state.
		mFmoteTidp.showData( "");
		mAnest.setText("");	mAccess.setSelected( false); 
		mRadiol.setText(""); mPerf.setText(""); 
		mMKir1.setText(""); mMKir2.setText("");  mUKir1.setText(""); mUKir2.setText("");
		for( int i=0; i<4; ++i)
			mTider[i].setText("");
		mNollprovDon.setSelected( false);
		mNollprovRec.setSelected( false);
		
		_clearGUI();
	}
	
	
	/**
	 * Returns labels for keys 100–106, 130–134, 200, 210 and 211; any other key gives "", and any
	 * language other than "SWE" gets the English text.
	 */
	public static String getText( int key)
	{
		String lang = App.langStr;

		switch( key)
		{
		case 100:
			if( lang.equals("SWE"))
				return "Kallat till förmöte:";
			else
				return "Planning meeting booked:";
		case 101:
			if( lang.equals("SWE"))
				return "Anestesiolog:";
			else
				return "Anesthesiolog:";
		case 102:
			if( lang.equals("SWE"))
				return "Kärlaccess";
			else
				return "Vasc access";
		case 103:
			if( lang.equals("SWE"))
				return "Radiolog:";
			else
				return "Radiologist:";
		case 104:
			if( lang.equals("SWE"))
				return "Perfusionist:";
			else
				return "Perfusionist:";
		case 105:
			if( lang.equals("SWE"))
				return "Multiviscerala kirurger:";
			else
				return "Multiviscera surgeons:";
		case 106:
			if( lang.equals("SWE"))
				return "Uttagskirurger:";
			else
				return "Donor surgeons:";

		case 130:
			if( lang.equals("SWE"))
				return "Beräknad tidsåtgång, körschema:";
			else
				return "Calculated time:";
				
		case 131:
			if( lang.equals("SWE"))
				return "Anestesi, min:";
			else
				return "Anesthesia, min:";
				
		case 132:
			if( lang.equals("SWE"))
				return "Radiolog, min:";
			else
				return "Radiologist, min:";
				
		case 133:
			if( lang.equals("SWE"))
				return "Kirurg, min:";
			else
				return  "Surgeon, min:";
				
		case 134:
			if( lang.equals("SWE"))
				return "Totaltid:";
			else
				return "Total time:";
				
		case 200:
			if( lang.equals("SWE"))
				return "Specifika åtgärder, planering, beredskap:";
			else
				return "Specific actions, planning, preparedness:";
		case 210:
			if( lang.equals("SWE"))
				return "'Nollprov' inför tx Donator [EDTA-rör 5 ml]";
			else
				return "'Zero sample' before tx Donor [EDTA-rör 5 ml]";
		case 211:
			if( lang.equals("SWE"))
				return "'Nollprov' inför tx Recipient [EDTA-rör 5 ml]";
			else
				return "'Zero sample' before tx Recipient [EDTA-rör 5 ml]";

		default:
			return "";
		}
		
	}

	@Override
	public void keyPressed( KeyEvent event)
	{
	}
	@Override
	public void keyTyped( KeyEvent event)
	{
	}
	
	@Override
	public void keyReleased( KeyEvent event)
	{
		// Runs on release rather than on keyTyped, because by then the field text already contains
		// the new character.
		updateTider();

	}

}
