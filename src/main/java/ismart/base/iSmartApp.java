/*
 * Static helpers for a Swing client that works with a database through App.sendDatabase. They
 * build SQL text and SQL fragments (user and timestamp columns, uid lookups, registry blocking,
 * document storage), check date fields, format names and "saved ... by ..." lines, and turn text
 * fields, text areas, combo boxes and tables into HTML for printing. Shared state lives in App:
 * the main window App.mApp, App.loginData, App.langStr and the full user name. For that reason
 * main must create App before the dialogs and queries here are used. Documents travel as text:
 * saveDocumentSQL2 reads a file, converts its bytes with crypt and stores them in general_docs,
 * and showDocumentSQL or getDocumentSQL convert the stored text back to bytes. Texts shown to the
 * user come from getText, which maps a number to a Swedish or English string.
 */
package ismart.base;

import ismart.app.App;

import java.awt.Desktop;
import java.awt.FileDialog;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import obdeRio.rasDB;
import obdeRio.rasHtmlViewer;

import obderio.crypt;
import obderio.date;
import obderio.db;

public class iSmartApp
{

	/**
	 * Entry point: App must be created and stored in App.mApp before any helper here uses App.mApp
	 * as a dialog owner or reads App.loginData, App.langStr or the user name.
	 */
	public static void main (String[] args)
	{
		App.mApp = new App();
	}
	
	public static boolean isApplet = false;
	
	public static boolean isWebStart = false;
	
	public static iSmartApp app = null;
	
	/**
	 * Delegates to the menu object in App.mMenus, so it can only be called after App has set that
	 * field.
	 */
	public static boolean isSecure ()
	{
		return App.mMenus.isSecure();
	}
	
	
	/**
	 * Reduces a name to initials around its separator, e.g. "Smith, John" gives "S, J" and "Anna
	 * Berg" gives "A B"; instr must not be null.
	 */
	public static String  secureName (String instr)
	{
		instr = instr.trim();
		
		// A comma is searched for first, and only when none exists does the first space (char 32)
		// become the separator. The separator also decides whether ", " or " " goes between the
		// initials.
		char tkn = ',';
		
		int z = instr.indexOf( tkn );
		
		if ( z == -1 )
		{
			tkn = (char)32;
			z = instr.indexOf( tkn );
		}
		
		// A separator at index 0, or no separator at all, leaves both parts empty, so "Smith"
		// yields " " and ",John" yields ", ".
		String p1 = z > 0 ? instr.substring( 0, z ) : "";
		String p2 = z > 0 ?  instr.substring( z + 1 ) : "";
		// Trimming drops the blank after a comma, so the second initial is a letter rather than a
		// space.
		p2 = p2.trim();
		
		String p3 =  (tkn == ',') ? ", " : " ";
		if ( p1.length() > 0 ) p3 = p1.substring( 0, 1 ) + p3;
		if ( p2.length() > 0 ) p3 = p3 + p2.substring( 0, 1 );
		
		return p3;
	}
	
	/**
	 * Returns a fragment with a leading comma, to be appended to the SET list of an UPDATE. It
	 * writes the full user name to anv and the database's getdate() to tstamp, and raises the cc
	 * column by one.
	 */
	public static String addUserTimeCc ()
	{
		String s = ",anv='" + App.getFullUser() + "'";
		s += ",tstamp=(select getdate()),cc=cc+1 ";
		
		return  s;
	}
	
	/**
	 * Doubles each single quote so a value can sit inside a quoted SQL literal, e.g. O'Brien
	 * becomes O''Brien; null is returned as null.
	 */
	private static String sqlText (String s)
	{
		return s == null ? null : s.replace( "'", "''" );
	}
	
	public static String getSQLserver ()
	{
		// Server and user are read from the shared App.loginData object, so a value set through
		// setSQLserver is seen by every later caller.
		return App.loginData.server;
	}
	
	public static void setSQLserver (String svr)
	{
		 App.loginData.server = svr;
	}
	
	public static String getUser ()
	{
		return App.loginData.user;
	}
	
	/**
	 * making sql string for the user and time stamps
	 */
	
	public static String addUTstamp (String anv)
	{
		
		// Works like addUserTimeCc without the cc increment, and the user column can be chosen:
		// null or empty anv writes to anv, otherwise to the given column, e.g. "signer" gives
		// ",signer='<user>',tstamp=(select getdate()) ".
		String s = ",";
		s += ( (anv == null || anv.length() ==  0) ? "anv='" : anv + "='" );
		s += App.getFullUser();
		s += "',tstamp=(select getdate()) " ;
		
		return  s;
	}
	
	
	public static void checkDateInput (JTextField f, String txdate, JTextField next_tf)
	{
		// Only digits are kept, so separators typed by the user do not count toward the
		// eight-digit length tested next.
		String ps = rasDB.removeNonNumbers( f.getText() );
		
		// inte fullstaendigt anget datum
		
		if ( ps.length() < 8 ) return;
		
		// ogiltigt datum
		
		if ( date.dateToInt( ps ) == date.RAS_NO_DATE )
		{
			// Each rejecting branch shows a message, resets the field to today's date and returns
			// focus to it, so a rejected complete date does not stay in the field.
			JOptionPane.showMessageDialog( null, getText( 105, "") );
			f.setText( date.today() );
			f.requestFocusInWindow();
			return;
		}
		
		// The entered date and txdate are converted to integers and compared as integers; txdate
		// is optional and skipped when null or empty.
		int _date = db.dateToInt( ps );
		int dt;
		
		if ( txdate != null && txdate.length() > 0 )
		{
			dt = db.dateToInt( txdate );
			
			// A dt of zero or below skips this check.
			if ( dt > 0 && dt > _date )
			{
				JOptionPane.showMessageDialog( null, getText( 108, ""));
				f.setText( date.today() );
				f.requestFocusInWindow();
				return;
			}			
		}	
		
		// Dates after today are rejected; today's date is converted the same way before the
		// comparison.
		if ( _date > db.dateToInt( date.today() ) )
		{
			JOptionPane.showMessageDialog( null, getText( 109, ""));
			f.setText( date.today() );
			f.requestFocusInWindow();
			return;
		}
		
		// Only an accepted date is rewritten in format mode 1, and focus then moves to next_tf
		// when one is given.
		f.setText( db.formatDate( ps, 1 ) );
		
		if ( next_tf != null ) next_tf.requestFocusInWindow();
	}
	
	public static String getCurrentDateTime ()
	{
		// The pattern gives a 19-character local timestamp on a 24-hour clock.
		DateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
		Calendar cal = Calendar.getInstance();
		
		return dateFormat.format( cal.getTime() );	
	}
	
	/**
	 * make the lower edge "tstamp - user" line
	 */
	
	public static String makeTstampUserStr (String tstamp, String user)
	{
		// Timestamps of 19 or more characters are cut to 19; for a value in the form yyyy-MM-dd
		// HH:mm:ss.fff this drops the fraction. In English the result reads "saved <time> by
		// <user>".
		String s = tstamp.trim();
		if ( s.length() > 18 ) s = s.substring( 0, 19 );
		
		s = getText( 26, "" ) + s + getText( 27, "" );
		
		// A user name longer than nine characters that starts with a lowercase ASCII letter gets a
		// colon after its fourth character, e.g. "abcdefghij" becomes "abcd:efghij"; user must not
		// be null.
		if ( user.length() > 9 && user.charAt( 0 ) >= 'a' && user.charAt( 0 ) <= 'z' )
			 user = user.substring( 0, 4 ) + ":" + user.substring( 4 );
		
		s += user;
		
		return s;
	}
	
	/**
	 * @return number1 and number2 with a "-" between them if show is set
	 */
	
	public static String constructPnr (String n1, String n2, boolean show)
	{
		// e.g. ("1234", "5678", true) gives "1234-5678", and with show false only "1234".
		if ( show ) n1 += ("-" + n2);
		return n1;
		
	}
	
	/**
	 * @return last name and first name with a "," between them if show is set
	 * else just the initials
	 */
	
	public static String constructNamn (String last, String first, boolean show)
	{
		// Without show each part shrinks to its first letter: ("Berg", "Anna", false) gives "B,
		// A", while ("Berg", "Anna", true) gives "Berg, Anna".
		if ( last.length() > 1 && !show ) last = last.substring( 0, 1 );
		if ( first.length() > 1 && !show ) first = first.substring( 0, 1 );
		
		// The separator is added only when both parts are present, so ("Berg", "", true) gives
		// plain "Berg".
		if ( last.length() > 0 && first.length() > 0 ) last = last + ", ";
		
		return last + first;
		
	}
	
	
	public static String getStrUidFromPnr (String birthdate, String code1, String code2, int mode)
	{
		// A mode of zero or below is treated as 1, so the query always filters on a positive mode.
		if ( mode <= 0 ) mode = 1;
		
		// Values are quote-escaped with sqlText, and the reply text, trimmed, is taken as the uid.
		String s = "select uid from PU.dbo.unique_id where birthdate='" + sqlText( birthdate );
		s += "' and code1='" + sqlText( code1 ) + "' and mode=" + String.valueOf( mode );
		
		s = App.sendDatabase( s );
		// An error reply and an empty reply both become the empty string, which getIntUidFromPnr
		// turns into -1.
		if ( db.ERROR( s, false, "" ) || db.EMPTY( s ) )
		{
			return "";
		}
		else
		{
			return s.trim();
		}	
	}

	public static int getIntUidFromPnr (String birthdate, String code1, String code2, int mode)
	{
		// -1 stands for no match or a failed query; any other reply is parsed as a decimal int.
		String s = getStrUidFromPnr( birthdate, code1, code2, mode );
		
		if ( s.length() == 0 )
			return -1;
		else
			return Integer.parseInt( s );
		
	}
	
	/**
	 * mark the record so that it is excluded from the quality registry
	 */
	
	public static void blockKvalReg (String Pid, int tab)
	{
		// Only the digits of Pid go into the WHERE clause; if none are left, no dialog is shown
		// and nothing is sent.
		Pid = rasDB.removeNonNumbers( Pid );
		if ( Pid.length() == 0 ) return;
		
		// Any answer other than Yes, including closing the dialog, leaves the record unchanged.
		if ( JOptionPane.showConfirmDialog( null, getText( 111, "" ), "", JOptionPane.YES_NO_OPTION ) != JOptionPane.YES_OPTION ) return;
		
		String s = "update ";
		
		// tab picks the table: 1 smart_tx, 2 ldonor_bas, 3 njtx_utred, 4 pancreas_tx, each in the
		// database named by App.getDB(). Any other value returns without sending an update.
		if ( tab == 1 )
		  s += App.getDB() + ".dbo.smart_tx ";
		else if ( tab == 2 )
		  s += App.getDB() + ".dbo.ldonor_bas ";
		else if ( tab == 4 )
		  s += App.getDB() + ".dbo.pancreas_tx ";
		else if ( tab != 3 )
		  return;
		else
		  s += App.getDB() + ".dbo.njtx_utred ";
	
		// The row is marked with regblock='J'. The reply goes to db.ERROR with its flag set to
		// true and a context text.
		s += "set regblock='J' where id=" + Pid;
		s = App.sendDatabase( s );
		db.ERROR( s, true, " updating quality registry information" );
		
	}
	
	/**
	 * compare with the stored password
	 */
	
	public static boolean isPwCorrect (String stryka)
	{
		// Plain string comparison against App.pwStr, which must be set before the call; a null
		// argument gives false.
		return App.pwStr.equals( stryka );
	}

	/**
	 * One dialog instance is kept here between calls.
	 */
	public static NTxUtredDialog mNjTxUtrW = null;
	
	public static void makeNjTxUtredW ()
	{
		// The first call creates the dialog with App.mApp as owner; later calls reuse it and call
		// reset instead of building a new one.
		if ( mNjTxUtrW == null )
			mNjTxUtrW = new NTxUtredDialog( App.mApp, "" );
		else
			mNjTxUtrW.reset();
	}
	
	public static void makeLDnjurW ()
	{
		return;
	}
	
	
	public static void printViaHtmlApp (String inStr)
	{
		// The HTML is handed to a new rasHtmlViewer; no reference to the viewer is kept here.
		new rasHtmlViewer( inStr, null );
	}
	
	public static void openViaAppExt (String inString, String ext)
	{
		// The text is encoded with the platform default charset.
		byte [] b = inString.getBytes();
		File tempFile;
		try
		{
			// The suffix is used as given, so ext should include its dot, e.g. ".txt".
			// deleteOnExit removes the file only when the JVM exits, not once the application has
			// opened it.
			tempFile = File.createTempFile( "tmp", ext );
			tempFile.deleteOnExit();
			
			RandomAccessFile f = new RandomAccessFile( tempFile, "rw" );
			f.write( b );
			f.close();
								
			// Desktop.open starts the application associated with the file type; if no application
			// is associated, the IOException is shown as a message.
			Desktop.getDesktop().open( tempFile );
			
		}
		catch (IOException e)
		{
			db.message( e.toString() );
		}
	}
	
	public static void printViaPdfApp (String inString)
	{
		// Same steps as openViaAppExt with ".pdf"; inString must already hold the PDF bytes as
		// characters of the default charset.
		byte [] b = inString.getBytes();
		File tempFile;
		try
		{
			tempFile = File.createTempFile( "tmp", ".pdf" );
			tempFile.deleteOnExit();
			
			RandomAccessFile f = new RandomAccessFile( tempFile, "rw" );
			f.write( b );
			f.close();
								
			Desktop.getDesktop().open( tempFile );
		}
		catch (IOException e)
		{
			db.message( e.toString() );
		}	
	}
		
	public static void printViaExcelApp (String inStr)
	{
		// The text is first opened as an ".xls" temp file; if that throws an IOException, the user
		// is asked where to save it instead.
		byte [] b = inStr.getBytes();
		File tempFile;
		try
		{
			tempFile = File.createTempFile( "tmp", ".xls" );
			tempFile.deleteOnExit();
			
			RandomAccessFile f = new RandomAccessFile( tempFile, "rw" );
			f.write( b );
			f.close();
			
			Desktop.getDesktop().open( tempFile );
		}
		catch (IOException e)
		{		
			
			// The save dialog is titled with text 18 and proposes "stat1.txt"; a cancelled dialog
			// makes getFile return null and ends the method.
			FileDialog dDial = new FileDialog( App.mApp, getText( 18, ""), FileDialog.SAVE );
			dDial.setFile("stat1.txt");
			dDial.setVisible( true );
			if ( dDial.getFile() == null ) return;
				
			RandomAccessFile nFile;
			try
			{
				nFile = new RandomAccessFile (dDial.getDirectory() + dDial.getFile(), "rw");					
				// Truncating first ensures no bytes of an older, longer file remain after the new
				// text.
				nFile.setLength( 0 );
				// writeBytes keeps only the low eight bits of each char, unlike the getBytes
				// encoding used in the first attempt.
				nFile.writeBytes( inStr );
				nFile.close();
			
			}
			catch (IOException e1) {}
		}
	
	}
	
	public static String addTextfieldForPrinting (String preText, JTextField tf, boolean mark, int space)
	{
		// The field's current text is printed under the label, mark and space rules of
		// rasHtmlViewer.addStringForPrinting.
		return rasHtmlViewer.addStringForPrinting( preText, tf.getText(), mark, space );
	}
	
	public static String addTextareaForPrinting (String preText, JTextArea ta, boolean mark, boolean fatpre, int space)
	{
		String s = "";
		
		// A non-empty label is printed in bold before the text. fatpre puts the text on the next
		// line; otherwise a non-breaking space separates the two.
		if ( preText != null && preText.length() > 0 )
		{
			s += "<style='font-family=Verdana style=font-size:9px'>";
			s += "<B>" + preText + "</B>";
			
			if ( fatpre )
				s += "<BR>";
			else
				s += "&nbsp;";
			
		}	
		
		// null is passed as the label because the label has already been written above.
		s += rasHtmlViewer.addStringForPrinting( null, ta.getText(), mark, space );
		
		return s;
	}
	
	public static String addComboboxForPrinting (String preText, JComboBox<String> cb, boolean mark, int space)
	{
		// The selected item is cast to String; with no selection, null is passed on.
		return rasHtmlViewer.addStringForPrinting( preText, (String)cb.getSelectedItem(), mark, space );
	}
	
	public static String addTableForPrinting (String pretext, JTable table, boolean use_header, boolean border, int space)
	{
		String skicka = "";
		
		// As in addTextareaForPrinting, a non-empty pretext becomes a bold heading, here always
		// followed by a line break.
		if ( pretext != null && pretext.length() > 0 )
		{
			skicka += "<style='font-family=Verdana style=font-size:8px'>";
			skicka += "<B>" + pretext + "</B><BR>";
		}	
			
		skicka += "<TABLE SIZE=1000 BORDER='";
		if ( border )
			skicka += "1";
		else
			skicka += "0";
		skicka += "' CELLSPACING='10'>";
		skicka += "<FONT size='2'>";
		
		// Row and column counts are read once. getValueAt and getColumnName work on view indexes,
		// so the table prints in the order and row set currently shown.
		final int rows = table.getRowCount();
		final int cols = table.getColumnCount();
		
		// With use_header, the column names form a bold first row.
		if ( use_header )
		{
			skicka += "<TR>";
			
			for ( int j = 0; j < cols; j++ )
			{
				skicka += "<TD>";
				skicka += "<B><FONT size='2'>";
				skicka += table.getColumnName( j );
				skicka += "</FONT></B></TD>";
			}
			
			skicka += "</TR>";
		}
		
		for ( int i = 0; i < rows; i++ )
		{

			skicka += "<TR>";
			
			for ( int j = 0; j < cols; j++ )
			{
				skicka += "<TD>";
									
				skicka += "<FONT size='2'>";
				
				Object o = table.getValueAt( i, j );
	
				// only string cells are printed
				if ( o != null )
				{
					// String is final, so this exact class test accepts only String cells;
					// numbers, booleans and other objects leave an empty cell.
					if ( o.getClass().toString().equals( "class java.lang.String" ))
							skicka += (String)o;
				}
				skicka += "</FONT></TD>";
			}
				
			skicka += "</TR>";
		}
		
		skicka += "</TABLE>";
	
		// space selects what follows the table: 1 a paragraph tag, 2 a line break, 3 three
		// non-breaking spaces, any other value nothing.
		if ( space == 1 )
			skicka += "<P>";
		else if ( space == 2 )
			skicka += "<BR>";
		else if ( space == 3 )
			skicka += "&nbsp;&nbsp;&nbsp;";
			
		return skicka;
		
	}
		
	public static void fillBlgrMenu (JComboBox<String> cb)
	{
		// The list is rebuilt from scratch. An empty first entry stands for no blood group,
		// followed by the groups in fixed order, so after this call index 0 means unset.
		cb.removeAllItems();
			
		cb.addItem( "" );
		cb.addItem( "O" );
		cb.addItem( "B" );
		cb.addItem( "AB" );
		cb.addItem( "A" );
		cb.addItem( "A1" );
		cb.addItem( "A2" );
	}
	
	public static String saveDocumentSQL2 (String dbase, String budId, String id, String utr_str)
	{
		// Documents live in the general_docs table of dbase. A row is identified by its uid
		// (budId) and linked to id.
		String nDoctab = dbase + ".dbo.general_docs";
		
		String skicka = "";
		String usrStr = App.getFullUser();
		// The user name and the type text are cut to at most 14 and 16 characters before they go
		// into the SQL.
		if ( usrStr.length() > 14 ) usrStr = usrStr.substring( 0, 14 );
		
		if ( utr_str.length() > 16 ) utr_str = utr_str.substring( 0, 16 );
		
		// Cancelling the file dialog returns "" before anything is read or sent.
		FileDialog dDial = new FileDialog (App.mApp);
		dDial.setVisible( true );
		String curFile = dDial.getFile();
		if ( curFile == null ) return "";
			
		RandomAccessFile nFile;
		try
		{
			nFile = new RandomAccessFile (dDial.getDirectory() + curFile, "r");
			
			// The whole file is read into memory, with its length cast to int.
			int l = (int)nFile.length();
			byte[] p = new  byte[l];
			nFile.readFully( p );
			nFile.close();
			
			// The file bytes are turned into text with crypt.convertBinaryToString so they can be
			// embedded in the update statement. showDocumentSQL and getDocumentSQL call
			// crypt.convertStringToBinary on the way back.
			curFile = crypt.convertBinaryToString( p );
			
			// ny rad - lagg till i tabellen forst
			
			if ( budId == null || budId.length() == 0 )
			{
				// Without budId, a new row is inserted first, and the same batch selects
				// scope_identity(). The reply is therefore the uid of the new row, and it becomes
				// budId.
				skicka = "set nocount off;";
				
				skicka += "insert into " + nDoctab + " (id,type) values (" + rasDB.removeNonNumbers( id );
				skicka += ",'" + sqlText( utr_str ) + "')" + ';';
	
				// hamta uid
				
				skicka += "select scope_identity();";
				
				skicka = App.sendDatabase( skicka );
				
				// If the insert fails, nothing more is sent and "" is returned.
				if ( db.gotERROR( skicka ) ) return "";
				
				skicka = skicka.trim();
				budId = skicka;
			}	
			
			// Content, timestamp and user are written in a second statement for both new and
			// existing rows, matched on the digits of budId.
			skicka = "update " + nDoctab + " set content='";
			skicka += curFile + "', tstamp=(select getdate()), ";
			skicka += "anv='" + sqlText( usrStr ) + "' where uid=" +  rasDB.removeNonNumbers( budId );
			
			String s = App.sendDatabase( skicka );
			if ( db.ERROR( s, true, " inserting document 3" ) ) return "";
				
			// Returns the uid of the stored document, whether new or given; "" means the dialog
			// was cancelled, a statement failed or the file could not be read.
			return budId;
			}
		catch (IOException e) 
		{
			db.message( e.toString() );
			return "";
		}
	}
		
	public static void showDocumentSQL (String db1, String uid, String id)
	{			
		// Selects by uid and, when id is given, also by id; only the digits of each are used.
		String skicka = "select content from ";
		skicka += db1 + ".dbo.general_docs where uid=" + rasDB.removeNonNumbers( uid );
		if ( id != null && id.length() > 0 ) skicka += " and id=" + rasDB.removeNonNumbers( id );
		skicka = App.sendDatabase( skicka );
		
		if ( db.ERROR( skicka, true, " retrieving document" ) ) return;
		
		// The stored text is turned back into bytes and opened as a ".pdf" temp file, whatever
		// kind of file was stored.
		byte[] b = crypt.convertStringToBinary( skicka );
		
		File tempFile;
		try
		{
			tempFile = File.createTempFile( "tmp", ".pdf" );
			tempFile.deleteOnExit();
			
			RandomAccessFile f = new RandomAccessFile( tempFile, "rw" );
			f.write( b );
			f.close();
								
			Desktop.getDesktop().open( tempFile );
		}
		catch (IOException e)
		{
			db.message( e.toString() );
		}	
		
	}
	
    public static byte[] getDocumentSQL (String db1, String uid, String id)
	{			
		String skicka = "select content from ";
		skicka += db1 + ".dbo.general_docs where uid=" + rasDB.removeNonNumbers( uid );
		if ( id != null && id.length() > 0 ) skicka += " and id=" + rasDB.removeNonNumbers( id );
		skicka = App.sendDatabase( skicka );
		
		// On error the reply itself is passed as the message text and null is returned, so callers
		// must check for null.
		if ( db.ERROR( skicka, true, skicka ) ) return null;
	
		// Same query as showDocumentSQL, but the bytes are returned to the caller instead of being
		// opened.
		return crypt.convertStringToBinary( skicka );
		
	}
	
    public static String readFile ()
    {
    	String ps = "";
    	
    	// Cancel returns the empty string, and so does a read failure after its message is shown;
    	// "" therefore does not tell cancel, failure and an empty file apart.
    	FileDialog d = new FileDialog( App.mApp );
		d.setVisible( true );
		if ( d.getFile() == null) return ps;
	    	
		RandomAccessFile f;
		
		try
		{
			f = new RandomAccessFile( d.getDirectory()
					+ d.getFile(), "r");
			
			int l = (int)f.length();
			byte[] keyArr = new  byte[l];
			f.readFully( keyArr );
			f.close();
			
			// The bytes are decoded with the platform default charset.
			ps = new String(keyArr);	
		}
		catch (IOException e1)
		{
			db.message( e1.toString() );
		}
	
		return ps;
    }
    
    /**
     * make string "saved tstamp by anv"
     */
    
    public static String makeAnvTimeStr (String anv, String tstamp, boolean full)
    {
    	// Returns "" only when both values are empty; otherwise it builds "saved <tstamp> by
    	// <anv>" from texts 26 and 27. Neither argument may be null.
    	if ( anv.length() == 0 && tstamp.length() == 0 ) return ""; 
    	
    	// The short form puts a colon after four characters in names longer than six ("abcdefg"
    	// gives "abcd:efg"). The full form puts it after six characters in names longer than eight
    	// ("abcdefghi" gives "abcdef:ghi").
    	if ( ! full && anv.length() > 6 )
    		anv = anv.substring( 0, 4 ) + ":" + anv.substring( 4 );
    	else if ( full && anv.length() > 8 )
    		anv = anv.substring( 0, 6 ) + ":" + anv.substring( 6 );
    	
    	// Timestamps longer than 19 characters keep 20, one more than makeTstampUserStr keeps.
    	if ( tstamp.length() > 19 ) tstamp = tstamp.substring( 0, 20 );
    	return getText( 26, "" )  + tstamp + getText( 27, "" ) + anv;
    }
	
	public static String getText (int textNum, String dbx)
	{
		// An empty dbx selects the current App.langStr. Only the exact value "SWE" gives Swedish;
		// any other code gives English. dbx must not be null.
		String lang = dbx;
		if ( lang.length() == 0 ) lang = App.langStr;
		
		// Every case returns, so no case falls through to the next.
		switch ( textNum )
		{

			// Numbers used in this file: 18 by printViaExcelApp, 26 and 27 by the saved-by lines,
			// 105, 108 and 109 by checkDateInput, and 111 by blockKvalReg.
			case 2:
				if ( lang.equals( "SWE" ))
					return "Editera";
				else
					return "Edit";
			case 3:
				if ( lang.equals( "SWE" ))
					return "Ta bort";
				else
					return "Delete";
			case 4:
				if ( lang.equals( "SWE" ))
					return "Rensa";
				else
					return "Clear";
			case 5:
				if ( lang.equals( "SWE" ))
					return "Sök";
				else
					return "Search";	
			case 6:
				if ( lang.equals( "SWE" ))
					return "Skicka";
				else
					return "Send";	
			case 8:
				if ( lang.equals( "SWE" ))
					return "Avbryt";
				else
					return "Cancel";	
			case 9:
				if ( lang.equals( "SWE" ))
					return "Uppdatera";
				else
					return "Update";	
			case 10:
				if ( lang.equals( "SWE" ))
					return "Data kunde inte uppdateras - troligen därför att annan användare nyligen uppdaterat. Försök igen.";
				else
					return "Data could not be updated - probably because data have been updated by another user. Try again.";	
				
			case 13:
				if ( lang.equals( "SWE" ))
					return "Arkiv";
				else
					return "File";
			case 14:
				if ( lang.equals( "SWE" ))
					return "Scandianr:";
				else
					return "Hospital code:";
				
			case 15:
				if ( lang.equals( "SWE" ))
					return "vänster" ;
				else
					return "left" ;
			
			case 16:
				if ( lang.equals( "SWE" ))
					return "höger" ;
				else
					return "right" ;		
			
			case 18:
				if ( lang.equals( "SWE" ))
					return "Spara statistikfil";
				else
					return "Save statistic file";
			case 20:
				if ( lang.equals( "SWE" ))
					return "Personnummer";
				else
					return "Personal number";
			case 21:
				if ( lang.equals( "SWE" ))
					return "Efternamn";
				else
					return "Surname";
			case 22:
				if ( lang.equals( "SWE" ))
					return "Förnamn";
				else
					return "First name";
			
			case 24:
				if ( lang.equals( "SWE" ))
					return "Donatorssjukhus";
				else
					return "Donor hospital";
			
			case 25:
				if ( lang.equals( "SWE" ))
					return "Status";
				else
					return "Status";
			
			case 26:
				if ( lang.equals( "SWE" ))
					return "sparad " ;
				else
					return "saved " ;
			
			case 27:
				if ( lang.equals( "SWE" ))
					return " av " ;
				else
					return " by " ;
			case 30:
				if ( lang.equals( "SWE" ))
					return "Inmatning av HLA genotyp";
				else
					return "Input of HLA genotype";
			
			case 31:
				if ( lang.equals( "SWE" ))
					return "Inmatning av virusserologi";
				else
					return "Input of virus serology";
			
				
			case 32:
				if ( lang.equals( "SWE" ))
					return "Ansluten till ";
				else
					return "Connected to ";	
		
			case 33:
				if ( lang.equals( "SWE" ))
					return "Namn";
				else
					return "Name";	
				
			case 40:
				if ( lang.equals( "SWE" ))
					return "Avsluta" ;
				else
					return "Quit" ;
		
			case 41:
				if ( lang.equals( "SWE" ))
					return "Logga in" ;
				else
					return "Login" ;
			
			case 42:
				if ( lang.equals( "SWE" ))
					return "Logga ut" ;
				else
					return "Logout" ;
		
			case 43:
				if ( lang.equals( "SWE" ))
					return "Inloggning" ;
				else
					return "Login" ;
		
			case 44:
				if ( lang.equals( "SWE" ))
					return "Logga in" ;
				else
					return "Login" ;
		
			case 45:
				if ( lang.equals( "SWE" ))
					return "Inte ansluten";
				else
					return "Not connected";
		
			// Same texts as case 32, but the two numbers are separate cases, so editing one does
			// not change the other.
			case 46:
				if ( lang.equals( "SWE" ))
					return "Ansluten till ";
				else
					return "Connected to ";		
			
			case 47:
				if ( lang.equals( "SWE" ))
					return "SQL server";
				else
					return "SQL server";
			
			case 48:
				if ( lang.equals( "SWE" ))
					return "Kunde inte ansluta till servern";
				else
					return "Could not connect to server";		
					
				
			case 50:
				if ( lang.equals( "SWE" ))
					return "Försöker ansluta till ";
				else
					return "Trying to connect to ";		
			
			case 51:
				if ( lang.equals( "SWE" ))
					return "Detta är inte en rasServer";
				else
					return "This is not a rasServer";		
			
			case 52:
				if ( lang.equals( "SWE" ))
					return "\tInloggad: " ;
				else
					return "\tLogged in: ";
			
			case 53:
				if ( lang.equals( "SWE" ))
					return "Ändra lösenord";
				else
					return "Change password";	
			
			case 54:
				if ( lang.equals( "SWE" ))
					return "Lösenordet ändrades!!";
				else
					return "Password was changed!!";		
			
			case 55:
				if ( lang.equals( "SWE" ))
					return "ERROR Lösenordet kunde inte ändras!!";
				else
					return "ERROR Password could not be changed!!";		
			
			case 56:
				if ( lang.equals( "SWE" ))
					return "Avliden donator";
				else
					return "Dead donor";		
			
			case 57:
				if ( lang.equals( "SWE" ))
					return "Administration";
				else
					return "Administration tools";		
			
			case 58:
				if ( lang.equals( "SWE" ))
					return "Fel vid hämtningen av kodsystemet";
				else
					return "Error getting code system";		
			
			case 59:
				if ( lang.equals( "SWE" ))
					return "Njurrecipient";
				else
					return "Kidney recipient";		
		
			case 60:
				if ( lang.equals( "SWE" ))
					return "Komponenter";
				else
					return "Components";		
			case 61:
				if ( lang.equals( "SWE" ))
					return "Adressbok";
				else
					return "Addresses";		
			case 62:
				if ( lang.equals( "SWE" ))
					return "Sponsorer";
				else
					return "Sponsors";		
			case 63:
				if ( lang.equals( "SWE" ))
					return "Transplantation";
				else
					return "Transplantation";	
				
			case 64:
				if ( lang.equals( "SWE" ))
					return "LD njure";
				else
					return "LD kidney";		
			
			case 65:
				if ( lang.equals( "SWE" ))
					return "Planering";
				else
					return "Planning";		
			
			case 66:
				if ( lang.equals( "SWE" ))
					return "Utredning";
				else
					return "Check-up";		
			
			case 67:
				if ( lang.equals( "SWE" ))
					return "Väntelista";
				else
					return "Waiting list";		
			
			case 68:
				if ( lang.equals( "SWE" ))
					return "Njurdonator";
				else
					return "Kidney donor";
			
			case 70:
				if ( lang.equals( "SWE" ))
					return "Blodgrupp";
				else
					return "Blood group";
				
				
			case 71:
				if ( lang.equals( "SWE" ))
					return "Bokningsbok";
				else
					return "Booking book";		
				
			case 72:
				if ( lang.equals( "SWE" ))
					return "Dokumentation";
				else
					return "Documentation";		
			
			case 75:
				if ( lang.equals( "SWE" ))
					return "Recipient";
				else
					return "Recipient";		
								
			case 76:
				if ( lang.equals( "SWE" ))
					return "Sökkriterier";
				else
					return "Search criteria";		

			case 77:
				if ( lang.equals( "SWE" ))
					return "Donator";
				else
					return "Donor";		
				
			case 78:
				if ( lang.equals( "SWE" ))
					return "Koordinering";
				else
					return "Coordination";		
			
			case 79:
				if ( lang.equals( "SWE" ))
					return "Organimport";
				else
					return "Organ import";		
			
		case 80:
				if ( lang.equals( "SWE" ))
					return "INGÅR INTE I KVALITETSREGRISTRET";
				else
					return "NOT INCLUDED IN QUALITY REGISTRY";		
			
		case 90:
			if ( lang.equals( "SWE" ))
				return "Programmet måste uppdateras, denna version tillåts inte köras!";
			else
				return "Application must be updated, this version is not allowed to run!";

		case 91:
			if ( lang.equals( "SWE" ))
				return "En senare programversion finns! Hämta den?";
			else
				return "A later application version exists! Fetch it?";
			
			case 100:
				if ( lang.equals( "SWE" ))
					return "Felaktigt personnummer";
				else
					return "Unvalid personal number";
			
			
			case 101:
				if ( lang.equals( "SWE" ))
					return "Skall denna nya identitet sparas?";
				else
					return "Create new identity?";
			
			case 102:
				if ( lang.equals( "SWE" ))
					return "Säkert att data skall sparas?";
				else
					return "Shall data be saved?";
			
			case 103:
				if ( lang.equals( "SWE" ))
					return "Bekräfta";
				else
					return "Confirm";
			
			case 104:
				if ( lang.equals( "SWE" ))
					return "Är det säkert att data skall tas bort?";
				else
					return "Shall data be deleted";
			
			case 105:
				if ( lang.equals( "SWE" ))
					return "Felaktigt datum";
				else
					return "Unvalid date";
			
			case 106:
				if ( lang.equals( "SWE" ))
					return "Avliden";
				else
					return "Dead";
			
			case 107:
				if ( lang.equals( "SWE" ))
					return "Data har ändrats - stänga ändå?";
				else
					return "Data has been changed - close anyway?";
			
			case 108:
				if ( lang.equals( "SWE" ))
					return "Datum är före transplantationsdatum";
				else
					return "Date is prior to transplantation date";
			
			case 109:
				if ( lang.equals( "SWE" ))
					return "Datum är efter dagens datum";
				else
					return "Date is after todays date";
			
			case 110:
				if ( lang.equals( "SWE" ))
					return "Skall data signeras?";
				else
					return "Shall data be signed?";
			
			case 111:
				if ( lang.equals( "SWE" ))
					return "Är det säkert att patienten inte skall ingå i kvalitetsregistret?";
				else
					return "Is it certain that this patient not shall be included in the quality registry?";
			
			// Cases 500 to 502 repeat the texts of 48, 51 and 90, and 503 is the text of 91
			// without the question.
			case 500:
				if ( lang.equals( "SWE" ))
					return "Kunde inte ansluta till servern";
				else
					return "Could not connect to server";
			case 501:
				if ( lang.equals( "SWE" ))
					return "Detta är inte en rasServer";
				else
					return "This is not a rasServer";
			
			case 502:
				if ( lang.equals( "SWE" ))
					return "Programmet måste uppdateras, denna version tillåts inte köras!";
				else
					return "Application must be updated, this version is not allowed to run!";
		
			case 503:
				if ( lang.equals( "SWE" ))
					return "En senare programversion finns!";
				else
					return "A later application version exists!";
			
			// Built on each call from App.myOS, so it shows the value current at that time.
			case 510:
				if ( lang.equals( "SWE" ))
					return "Ditt operativsystem " + App.myOS + " stöds inte än fullt ut" ;
				else
					return "Your operative system " + App.myOS + " is not yet fully supported";
				
			// Reads App.loginData and App.getDB() when called, so login data must be set before
			// this text is requested.
			case 520:
				if ( lang.equals( "SWE" ))
					return App.loginData.user + " är okänd som användare på databasen " + App.getDB() + " och enheten " + App.loginData.unit ;
				else
					return App.loginData.user + " is unknown as a user of database " + App.getDB() + " and unit " + App.loginData.unit ;
				
			case 521:
				if ( lang.equals( "SWE" ))
					return "Certifikat saknas";
				else
					return "Certificate missing";
			case 522:
				if ( lang.equals( "SWE" ))
					return "Certifikat ogiltigt - tas bort på servern";
				else
					return "Certificate invalid - removed from server";
							
					
			case 600:
				if ( lang.equals( "SWE" ))
					return "Kontrollera sekel - är det korrekt?";
				else
					return "Check century - is it accurate?";
				
			// A number without a case, such as 1, 7 or 12, yields the empty string.
			default: 
				return "";
		}
	}
	
}
