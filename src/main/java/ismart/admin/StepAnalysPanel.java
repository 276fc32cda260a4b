package ismart.admin;

import ismart.app.App;
import ismart.nrecip.FusionDialog;
import ismart.tx.nHLA;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import obdeRio.rasDB;
import obdeRio.rasMessage;
import obdeRio.rasPanel;
import obdeRio.rasScrollPane;

import obderio.db;
import obderio.gui;

public class StepAnalysPanel extends rasPanel implements ActionListener, ItemListener, ListSelectionListener, KeyListener
{
	private static final long serialVersionUID = 1267140259874652807L;
	public static final int MFI_LIMIT = 2000;
	
	boolean			init = false;
	public static String[] stepDBs = { "MA", "HU", "GB", "UP"}; // ett serveranrop per databas
		
	public static ArrayList<StepDonPost> stepDonList; // listan innehåller donatorer
	public static ArrayList<StepRecPost> stepRecList; // listan innehåller mottagare
	int [][] mMatris;
	int mSrows, mScols;
	ArrayList <String> mErrList = new ArrayList<String>();
	
	JTable			mMatrisTable, mSurrogatTable;
	JPanel			mTabPanel;
	JButton			mExport;
	JTextArea    	mErrors, mOneAnalys;
	JTabbedPane 	mFlik; // referens till flikpanelen för att kunna repainta

	public
	StepAnalysPanel( JTabbedPane flik )
	{
		super( 0, 0, flik.getWidth(), flik.getHeight(), null, null, 'n', null, flik );
		if ( App.loginData.server.equals("Test SSL") )
			stepDBs = new String[] { "MA", "TE"};
		FusionDialog.makeSurrogatTable();
		mFlik = flik;
		boolean master = App.isMaster;
		stepDonList = new ArrayList<StepDonPost>();
		stepRecList = new ArrayList<StepRecPost>();
		new makeSTEPrapport( this ).start();
	}
	
	@Override
	public void 
	showData()
	{
		makeGUI();
		addRecMatchProbability();
		for ( int i = 0; i < mErrList.size(); i++ )
			mErrors.setText( mErrors.getText() + mErrList.get( i ) + '\n' );
		init = true;
		mFlik.repaint();
		setVisible( true );
	}
	
	public void
	addAnalysData( String s )
	{
		mOneAnalys.setText( mOneAnalys.getText() + s + '\n' );		
	}

	public void
	getAllData( rasMessage rMess )
	{
		String s = "SQLLIST";
		for ( int i = 0; i < stepDBs.length; i++ )
			s += "\u0001select count(*) from " + stepDBs[ i ] +".dbo.ldonor_bas where STEPacc='J' and (offSTEP is null or offSTEP!='J')" + '\u0002';
		s = App.sendDatabase( s );
		if ( db.ERROR( s, true, s ) )
		{
			return;
		}
		int tot =0;
		for ( int i = 0; i < stepDBs.length; i++ )
		{
			String s1 = db.extractSqlAnswer( s, i ).trim();
			if ( s1.length() > 0 )
				tot += Integer.parseInt( s1 );
		}
		rMess.setProgressTot( tot * 5 ); // donator + recipient per post max 5 ggr. 
		int cc = 0;
		for ( int i = 0; i < stepDBs.length; i++ )
		{
			String _db = stepDBs[ i ];
			s = "select id,blgr,STEPrid from " + _db + ".dbo.ldonor_bas where STEPacc='J' and (offSTEP is null or offSTEP!='J')";
			s = App.sendDatabase( s );
			if ( s.startsWith( "OK" ) ) // inga donatorer
				s = "";
			db dB = new db( s );
			tot = dB.countRows();
			for ( int j= 0; j < dB.countRows(); j++ )
			{
				String donId = dB.getField( j, 0 );
				String recId = dB.getField( j, 2 );
				s = App.sendDatabase( nHLA.makeSelectHLAstr( donId ) );
				if ( s.startsWith( "OK" ) ) // inget hla
					s = "";
				stepDonList.add( new StepDonPost( stepDBs[ i ], donId, recId, dB.getField( j, 1 ), nHLA.HLA_fillHashTable( s ) ));
				
				rMess.setProgressCc( cc++ );
				
				if ( recipientToAdd( recId ) )
				{
					String ss = "select id,blgr,antiA,antiB,stepveto,calcPRA from " + _db + ".dbo.njtx_utred where id=" + recId;
					ss = App.sendDatabase( ss );
					db dB2 = new db( ss );
					s = dB2.getField( 0, 4 );
					int z = rasDB.countChars( '#', s );
					int k= 0;
					ArrayList <String> vetolist = new ArrayList<String>();
					for ( int x = 0; x < z; x++ )
					{
						int k1 = k;
						if ( k1 != -1 )
							k = s.indexOf( '#', k1 );
						if ( k > 0 )
						{
							vetolist.add( s.substring( k1, k ) );
							k++;
						}
					}
					rMess.setProgressCc( cc++ );
					s = App.sendDatabase( nHLA.makeSelectHLAstr( recId ) );
					StepRecPost rPost = new StepRecPost( _db, dB2.getField( 0, 0 ), dB2.getField( 0, 1 ),dB2.getField( 0, 2 ),dB2.getField( 0, 3 ), vetolist, dB2.getField( 0, 5 ), nHLA.HLA_fillHashTable( s ) );
					rMess.setProgressCc( cc++ );
					s = FusionDialog.makeSQLselectFusionStr( recId, _db );
					s = App.sendDatabase( s );
					rPost.setFusion( new db( s ) );
					rMess.setProgressCc( cc++ );
					s = App.sendDatabase( "select stepNoAcc,stepDoAcc,stepAccGen from " + _db + ".dbo.njtx_step where id=" + recId );
					rPost.setNoDoAccGen( s );
					stepRecList.add( rPost );
					rMess.setProgressCc( cc++ );
				}
				else
				{
					cc += 5;
					rMess.setProgressCc( cc );
				}
			}
		}
		analyzeData( rMess );
	}

	private boolean
	recipientToAdd( String rId ) // true om det är en ny
	{
		if ( rId.length() == 0 )
			return false;
		for ( StepRecPost x : stepRecList )
			if ( rId.equals( x.idStr ))
				return false;
		return true;
	}
	
	public void
	analyzeData( rasMessage rMess ) // beräkna matrisen
	{
		mSrows = stepDonList.size();
		mScols = stepRecList.size();
		mMatris = new int[ mSrows ][ mScols ];
		rMess.setLabel( "Analyserar..." );
		rMess.setProgressTot( mSrows * mScols );
		for ( int i = 0; i < mSrows; i++ ) // rader
		{
			StepDonPost donPost = stepDonList.get( i );
			String donBlgr = donPost.Blgr;
			for ( int j= 0; j < mScols; j++ ) // kolumner
			{
				rMess.setProgressCc( ( mScols * i ) + j );
				int v = 0;
				boolean blgrIncomplete = false;
				StepRecPost recPost = stepRecList.get( j );
				String recBlgr = recPost.Blgr;
				int m = 0;
				if ( donBlgr.length() == 0 || recBlgr.length() == 0 ) // blodgruppsdata inkompletta
				{	
					blgrIncomplete = true;
				}
				else	// Kompletta
				{	
					if ( donBlgr.indexOf( 'A' ) >= 0 && recBlgr.indexOf( 'A' ) == -1 ) // donator A/AB/A+/AB+ recipient 0/B
					{
						m = testBlgrInkomp( recPost.antiA );
						if ( m == -1 ) // inkomplett
							blgrIncomplete = true;
					}
					else if ( donBlgr.indexOf( 'B' ) >= 0 && recBlgr.indexOf( 'B' ) == -1 ) // donator B/AB/B+/AB+ recipient 0/A
					{
						m = testBlgrInkomp( recPost.antiB );
						if ( m == -1 ) // inkomplett
							blgrIncomplete = true;
					}
				}
				if ( m > 34 ) // blodgruppsinkompabilitet			 	
					v += 2;
				else if ( m > 0 ) // blodgruppsinkompabilitet			 	
					v += 1;
				if ( blgrIncomplete )
					v += 1000;
				v += StepAnalysPanel.isStepIncompatible( donPost.mHLA, recPost.mHLA, recPost.mFusion, recPost.noAccGen, recPost.doAccGen, recPost.permGen, donPost.idStr, recPost.idStr, this, false ); // 0, 4 eller >= 2000
				if ( hasStepVeto( donPost.idStr, recPost.stepVeto ) ) // anmäld inkompabilitet i njtx_utred
					v += 8;
				mMatris[ i ][ j ] = v;
			}
		}
	}
	
	
	private void
	analyzeOnePair( int row, int col ) // visa grunden för värdet i en cell
	{
		if ( row < 2 || col < 2 )
			return;
		String donId = db.removeNonNumbers( (String) mMatrisTable.getValueAt( row, 0 ) );
		String recId = (String) mMatrisTable.getValueAt( 0, col );
		
		String s = "Analysresultat avseende donator " + donId + " versus recipient " + recId + ":" + '\n'; // startar en ny rad
		StepDonPost donPost = stepDonList.get( row -2 );
		StepRecPost recPost = stepRecList.get( col -2 );

		if ( donPost.Blgr.length() == 0 || recPost.Blgr.length() == 0 )
			s += "Blodgruppsdata inkompletta " + donPost.Blgr + "->" + recPost.Blgr + '\n';
		else // båda är kompletta
		{	
			if ( donPost.Blgr.indexOf( 'A' ) >= 0 && recPost.Blgr.indexOf( 'A' ) == -1 ) // donator A/AB/A+/AB+ recipient 0/B
			{
				int m = testBlgrInkomp( recPost.antiA );
				if ( m == -1 ) // inkomplett
					s += "Blodgruppsdata inkompletta - anti-A-titer saknas\n";
				else
					s += "Blodgruppsinkompatibel " + donPost.Blgr + "->" + recPost.Blgr + " titer " + String.valueOf( m ) + " värde=" + ( m > 32 ? "2" : "1" ) + '\n';
			}
			else if ( donPost.Blgr.indexOf( 'B' ) >= 0 && recPost.Blgr.indexOf( 'B' ) == -1 ) // donator B/AB/B+/AB+ recipient 0/A
			{
				int m = testBlgrInkomp( recPost.antiB );
				if ( m == -1 ) // inkomplett
					s += "Blodgruppsdata inkompletta - anti-B-titer saknas\n";
				else
					s += "Blodgruppsinkompatibel " + donPost.Blgr + "->" + recPost.Blgr + " titer " + String.valueOf( m ) + " värde=" + ( m > 32 ? "2" : "1" ) + '\n';
			}
		}
		mOneAnalys.setText( s );
		StepAnalysPanel.isStepIncompatible( donPost.mHLA, recPost.mHLA, recPost.mFusion, recPost.noAccGen, recPost.doAccGen, recPost.permGen, donPost.idStr, recPost.idStr, this, true ); // orsaken skrivs i mOneAnalys

		if ( hasStepVeto( donPost.idStr, recPost.stepVeto ) ) // anmäld inkompabilitet i njtx_utred
			addAnalysData( "Veto registrerat värde=8" );
	}
	
	private int
	testBlgrInkomp( String titer ) // filtrera ut de som saknas
	{
		titer = db.removeNonNumbers( titer );
		if ( titer.length() == 0 ) // inkomplett
			return -1;
		return Integer.parseInt( titer );
	}

	public static int
	isStepIncompatible( Hashtable <String, String> dHLA, Hashtable <String, String> rHLA,  db rFusion, ArrayList <String> noAccList, ArrayList <String> doAccList, ArrayList <String> permGenList, String dId, String rId, StepAnalysPanel stepP, boolean oneEntry  ) // Finner inkompatibilitet
	{
		boolean incomplete = false;
		boolean incomplPos = false;
		if ( dHLA.size() == 0 )
			showMissingData( 1, "HLA saknas för donatorn", dId, "", stepP ); // saknas
		if ( rHLA.size() == 0 )
			showMissingData( 1, "HLA saknas för recipienten", "", rId, stepP );
		if ( dHLA.size() == 0 )
			return 2000; // oanalyserad - HLA saknas
		db lastLS1 = FusionDialog.findLastLS( "LS1", rFusion );
		db lastLS2 = FusionDialog.findLastLS( "LS2", rFusion );
		boolean bothLSmissing = lastLS1 == null && lastLS2 == null;
		
		ArrayList <String> akList = FusionDialog.makeStepPosList( lastLS1, lastLS2, null, rId, stepP );
		boolean is4 = false;
		genLoop:
		for ( int i = 0; i < FusionDialog.locusDBname.length ; i++ ) // loopar genom genotyperna
		{
			boolean thisIncomplete = false;
			String donLocus = dHLA.containsKey( FusionDialog.locusDBname[ i ] ) ? dHLA.get( FusionDialog.locusDBname[ i ] ) : "";
			String xDRLocus =  i < 16 ? "" : ( dHLA.containsKey( FusionDialog.locusDBname[ i - 10 ] ) ? dHLA.get(FusionDialog. locusDBname[ i - 10] ) : "");
			xDRLocus = db.removeNonNumbers( xDRLocus );
			if ( donLocus.length() == 0 && ( i % 2 != 0 || i == 16 ) || donLocus.indexOf( 'N' ) > 0 ) // tom eller N-allel hoppas över
				continue; 
			if ( donLocus.length() < 4 ) // inte  komplett
			{
				thisIncomplete = true;
				showMissingData( 4, donLocus, dId, rId, stepP );
			}
			String recLocus1 = rHLA.containsKey( FusionDialog.locusDBname[ i ] ) ? rHLA.get( FusionDialog.locusDBname[ i ] ) : "";
			int y = i + ( i % 2 == 0 ? 1 : -1 );
			String recLocus2 = rHLA.containsKey( FusionDialog.locusDBname[ y ] ) ? rHLA.get( FusionDialog.locusDBname[ y ] ) : "";
			if ( donLocus.length() >= 4 && ( donLocus.equals( recLocus1 ) || donLocus.equals( recLocus2 ) ) ) // exakt match
				continue;
			donLocus = FusionDialog.makeCompleteGenotype( donLocus, xDRLocus, i ); // konvertera till komplett genotyp
			if ( donLocus.length() < 3 )
			{
				incomplete = true;
				showMissingData( 4, donLocus, dId, rId, stepP );
				continue;
			}
			for ( int j = 0; j < permGenList.size(); j++ )
				if ( permGenList.get( j ).equals( donLocus ) )
				{
					continue genLoop;
				}
			for ( int j = 0; j < doAccList.size(); j++ ) // Don Acc
				if ( doAccList.get( j ).equals( donLocus ) ) // Don incompatible ??
				{
					continue genLoop;
				}
			for ( int j = 0; j < noAccList.size(); j++ ) // No Acc
				if ( noAccList.get( j ).equals( donLocus ) ) // Don incompatible ??
				{
					if ( !oneEntry )
						return 4;
					String ss = "Listad inte acceptabel: " + donLocus;
					if ( !is4 )
					{
						ss += " värde=4";
						is4 = true;
					}
					stepP.addAnalysData( ss );
				}
			if ( bothLSmissing || rHLA.size() == 0 ) // labscreen-data eller HLA saknas
			{
				if ( oneEntry )
				{
					if ( bothLSmissing )	// data saknas
						stepP.addAnalysData( "Labscreen-data saknas" );
					if ( rHLA.size() == 0 ) // HLA saknas
						stepP.addAnalysData( "Recipientens HLA saknas" );
				}
				return 2000; // oanalyserad
			}
			db LS = i < 6 ? lastLS1 : lastLS2;
			String beads = LS == null ? "" : LS.findData( "beads", FusionDialog.colarray, 0 );
			if ( beads.length() == 0 )
			{
				incomplete = true;
				showMissingData( 3, "", "", rId, stepP );
				continue;
			}
			
			String sparLocus = donLocus;
			if ( !FusionDialog.doBeadExist( donLocus, beads ) ) // existerar inte i labscreen
			{
				donLocus = FusionDialog.surrogatTable.get( donLocus );
				if ( donLocus == null )
				{
					donLocus = "";
				}
				else if ( donLocus.length() > 0 && !FusionDialog.doBeadExist( donLocus, beads ) ) // surrogatet saknas i labscreen
				{
					donLocus = "";
				}
			}
			if ( donLocus.length() == 0 ) // ingen matchande surrogatmarkör
			{
				if ( sparLocus.startsWith( "DRB1*04" ) )
				{
					int f = FusionDialog.analyseraDR4( sparLocus, beads );
					if ( f == 0 )
						continue;
					if ( f >= 2 )
					{
						thisIncomplete = true;
						showMissingData( 1, "Minst en DR4-kula överskrider gränsvärdet", dId, rId, stepP );
						f -= 2;
					}
					if ( f == 1 )
					{
						thisIncomplete = true;
						showMissingData( 1, "Medelvärdet för DR4-kulor överskrider halva gränsvärdet", dId, rId, stepP );
					}
				}
				else
				{
					if ( oneEntry )
						stepP.addAnalysData( "Bead saknas och inget surrogat finns för " + sparLocus );
					else
						showMissingData( 2, sparLocus, dId, rId, stepP );
					thisIncomplete = true;
				}
			}
			else
			{
				for ( int j = 0; j < akList.size(); j++ ) // Don finns i listan
					if ( akList.get( j ).startsWith( donLocus ) )
					{
						if ( thisIncomplete )
							incomplPos = true;
						else
						{
							if ( !oneEntry )
								return 4;
							String ss = "Autogenererad [MFI >2000]: " + donLocus;
							if ( !is4 )
							{
								ss += " värde=4";
								is4 = true;
							}
							stepP.addAnalysData( ss );
						}
					}
			}
			if ( thisIncomplete )
				incomplete = true;
		}
		if ( incomplete )
			return incomplPos ? 2004 : 2000;
		return 0; // ingen inkompatibilitet
	}

	private boolean
	hasStepVeto( String dId, ArrayList <String>vetolist ) // finn vetot, ligger i njtx_utred
	{
		for ( String id : vetolist )
			if ( dId.equals( id ) )
				return true;
		return false;
	}

	private void
	addRecMatchProbability()
	{
		float praMP = 0;
		for ( int i = 0; i < mScols; i++ ) // beräknar kolonnvisa.
		{
			String ps = stepRecList.get( i ).calcPRA;
			if ( ps.length() > 0 )
			{
				int t = 0, p= 0;
				praMP = 1 - ( Float.parseFloat( ps ) / 100 );
				for ( int j = 0; j < mSrows; j++ )
				{
					if ( mMatris[ j ][ i ] > 1 )	// inkompabel
						p++;
					t++;
				}
				if ( t > 0 )
				{
					float matrisMP = (float)( t - p ) / t;
					matrisMP *= praMP;
					ps = db.floatToString( matrisMP, 3 );
				}
				else
					ps = "";
			}
			else
				showMissingData( 1, "Match probability saknas för", "", stepRecList.get( i ).idStr, this );
			mMatrisTable.setValueAt( ps, 1, i + 2 );
		}
	}
	
	public void
	exportData()
	{
		String s = "";
		int rows = mMatrisTable.getModel().getRowCount();
		int cols =mMatrisTable.getModel().getColumnCount();
		for ( int i= 0 ; i < rows; i++ )
			for ( int j = 0; j < cols; j++ )
			{
				s += mMatrisTable.getValueAt( i, j );
				s += j < cols - 1 ? '\t' : '\r';
			}
		FileDialog dDial = new FileDialog( App.mApp, getText( 45 ) );	
		dDial.setFile( "STEP export.txt" );
		dDial.setVisible( true );
		if ( dDial.getFile() == null ) // cancel
			return;
		try
        {
			RandomAccessFile nFile = new RandomAccessFile( dDial.getDirectory() + dDial.getFile(), "rw" );
			nFile.setLength( 0 ); // töm en befintlig fil
			nFile.writeBytes( s );
			nFile.close();
        }
        catch (IOException e )
        {
        }
	}
	
	public void
	showMessage( String s ) // lägger till i error-listan
	{
		for ( int i = 0; i < mErrList.size(); i++ )
		{
			if ( s.equals( mErrList.get( i ) ) )
				return;
		}
		mErrList.add( s );		
	}
	
	public static void
	showMissingData( int mode, String s2, String dId, String rId, StepAnalysPanel stepPanel )
	{
		String s = "";
		if ( mode == 2 )
			s =  "Bead saknas och inget surrogat finns för ";
		else if ( mode == 3 )
			s =  "Labscreen-data saknas för";
		else if ( mode == 4 )
			s =  "Kort HLA ";
		s += s2;
		if ( dId.length() > 0 )
			s += " Don:" + dId;
		if ( rId.length() > 0 )
			s += " Rec:" + rId;
		
		if ( stepPanel != null )
			stepPanel.showMessage( s );
		else
			db.message( s );
	}
	
	@Override
	public void
	makeGUI()
	{
		int x, i;
		Font f = App.mF10;
		
		super.makeGUI();
		boolean ismaster = App.isMaster;

		// centrera alla celler
		DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
		centerRenderer.setHorizontalAlignment( SwingConstants.CENTER );
		
		TableModel model =new DefaultTableModel( mSrows + 2, mScols + 2 ) 
		{
			private static final long serialVersionUID = 6581644269319101020L;
			public boolean isCellEditable(int rowIndex, int columnIndex) 
			{
				return false;
			}
		};

		mMatrisTable = new JTable( model );
		mMatrisTable.setFont( f );
		mMatrisTable.setDragEnabled( false );
		mMatrisTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
		mMatrisTable.setTableHeader( null );
		mMatrisTable.setEnabled( true );
		
		mMatrisTable.addMouseListener( new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if ( e.getClickCount() == 2 )
					analyzeOnePair( mMatrisTable.getSelectedRow(), mMatrisTable.getSelectedColumn() );
			}	
		});
		
		for ( i= 0; i < mMatrisTable.getColumnCount(); i++ )
		{
			TableColumn column = mMatrisTable.getColumnModel().getColumn(i);
			if ( i ==0 )
				column.setPreferredWidth( 60 );
			else
				column.setPreferredWidth( 40 );
			column.setMaxWidth( 100);
			column.setCellRenderer( centerRenderer ); // this makes the cells in this column aligned to the center
		}
		
		mMatrisTable.setValueAt( "don", 0, 0 );
		mMatrisTable.setValueAt( "rec", 0, 1 );
		mMatrisTable.setValueAt( "", 1, 0 );
		mMatrisTable.setValueAt( "MP", 1, 1 );
		for ( i = 0; i < mScols; i++ )
		{
			StepRecPost recPost = stepRecList.get( i );
			mMatrisTable.setValueAt( recPost.idStr, 0, i + 2 ); 
		}
			
		for ( i = 0; i < mSrows; i++ )
		{
			StepDonPost donPost = stepDonList.get( i );
			mMatrisTable.setValueAt( donPost.mDB + " " + donPost.idStr, i + 2, 0 ); // don
			mMatrisTable.setValueAt( donPost.recId, i + 2, 1 ); // rec
			for ( int j = 0; j < mScols; j++ )
			{
				mMatrisTable.setValueAt( mMatris[ i ][ j ], i + 2 , j + 2 );
			}
		}
			
		mTabPanel = gui.makeJPanel( 20, 20, 800, 600, null, this, 'B' );
		mTabPanel.add( new JScrollPane ( mMatrisTable ) );
		x = mTabPanel.getX() + mTabPanel.getWidth();
		mErrors = gui.makeJTextArea( x, 20, 400, 200, App.mF9, false, this, true, null );
		mOneAnalys = gui.makeJTextArea( x, 220, 400, 100, App.mF9, false, this, true, null );
		mOneAnalys.setToolTipText( "Dubbelklicka på en cell i matrisen så visas grunden för värdet här" );
		mExport = gui.makeJButton( "Export", 822, 600, 75, 18, App.mF9, true, this, this, null );
		
		// tabell med genotyper och deras surrogat
		Object[] colNames = { "Genotyp", "Surrogat"};
		model =new DefaultTableModel( colNames, 0 ) 
		{
			private static final long serialVersionUID = 1014864866985449523L;

			public boolean isCellEditable(int rowIndex, int mColIndex) 
			{
				return false;
			}
			
		};

		mSurrogatTable = new JTable( model );
		mSurrogatTable.setFont( App.mF9 );
		mSurrogatTable.setDragEnabled( false );
		mSurrogatTable.getTableHeader().setFont( App.mF9 );
		mSurrogatTable.getTableHeader().setReorderingAllowed( false );
		mSurrogatTable.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
		mSurrogatTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF );
		mSurrogatTable.getSelectionModel().addListSelectionListener( this );
		
		JPanel pan = gui.makeJPanel( x, 320, 200, 200, null, this, 'B' );
		pan.add( new JScrollPane( mSurrogatTable ) );
		Enumeration<String> keys = FusionDialog.surrogatTable.keys();
		ArrayList <String> keyList = new ArrayList<String>();
		while ( keys.hasMoreElements() )
			keyList.add( keys.nextElement() );
		Collections.sort( keyList );
		Object [] datarad = new Object[2];
		for ( i = 0; i < keyList.size(); i++ )
		{
			datarad[ 0 ] = keyList.get( i );
			datarad[ 1 ] = FusionDialog.surrogatTable.get( datarad[ 0 ] );
			((DefaultTableModel)mSurrogatTable.getModel()).addRow( datarad );
		}
		gui.adjustJTableColumnWidth( mSurrogatTable, 5, true );
		
		setPreferredSize( new Dimension( mErrors.getX() + mErrors.getWidth() + 10, mExport.getY() + mExport.getHeight() + 30 ) );
		mAppTab.addTab( getText( 1 ), null, new rasScrollPane( this ), ""  );
		mAppTab.setSelectedIndex( mAppTab.getTabCount() -1 );
	}
	
	@Override
	public void
	dimGUI( boolean dim )
	{
		
	}
	@Override
	public void
	clearGUI()
	{
	}
	public static String
	getText( int z )
	{
		String lang = App.loginData.language;
		switch ( z )
		{
		case 1:
			if ( lang.equals( "SWE" ) )
				return "STEP analys";
			else
				return "STEP analyse";
		}
		return "";
	}
	
	@Override
	public void 
	keyPressed(KeyEvent ev) 
	{
	}

	@Override
	public void 
	keyReleased(KeyEvent ev) 
	{
	}

	@Override
	public void 
	keyTyped(KeyEvent e) 
	{
	}

	@Override
	public void 
	itemStateChanged(ItemEvent e) 
	{
		if ( !init || e.getStateChange() != ItemEvent.SELECTED )
			return;
	}

	@Override
	public void 
	actionPerformed(ActionEvent e) 
	{
		super.actionPerformed( e );
		if ( e.getSource() == mExport )
			exportData();
	}

	@Override
	public void 
	valueChanged(ListSelectionEvent e) 
	{
	}
}
