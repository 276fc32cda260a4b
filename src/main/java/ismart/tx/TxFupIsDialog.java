package ismart.tx;

import ismart.admin.CodeSystemPanel;
import ismart.app.App;
import ismart.base.iSmartApp;
import ismart.lurecip.LuTxRecipPanel;
import ismart.nrecip.NjTxRecipPanel;
import ismart.parecip.PaTxRecipPanel;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasTidpunkt;

import obderio.Privileges;
import obderio.R_string;
import obderio.date;
import obderio.db;
import obderio.gui;
import obderio.sql;

public class TxFupIsDialog extends JDialog implements ActionListener, ItemListener, KeyListener, WindowListener {
	private static final long serialVersionUID = -5393409238194780094L;
	Object mPar;
	int parDRow;
	private String mIdStr;
	private String idStr;
	private String txnoStr;
	boolean _init= false;
	boolean _isnew= true;
	private JLabel mDDosTxt;
	private JLabel mAnv;
	private JLabel mUid;
	private JComboBox<String> mDrug[];
	private JLabel mEnh[];
	private JTextField mDos[];
	private JButton mOK;
	private JButton mRemove;
	private rasTidpunkt mDate;
	App.PANEL parType;
	private rasDB mData;
	
	public TxFupIsDialog( Object par, App.PANEL pType) {
  		mPar = par;
  		parType = pType;
		makeGUI();
	}
	
	public static String makeSQLselectStr( String db, String id, String txno) {
		String s= "select id,txno,convert(char(8),date,112),drug1,drug2,";
		s += "drug3,drug4,drug5,dose1,dose2,dose3,dose4,dose5,";
		s += "anv,tstamp,cc,uid from "+db+".dbo.smart_fu_is where id="; 
		s += id+" and txno="+txno+" order by date";
		return s;
	}

	public void initW( int pRow, String idstr) {
		parDRow = pRow;
		mData = null;
		mIdStr= idstr;
		if( pRow != -1) {
			idStr= findData("id");
			txnoStr= findData("txno");
			_isnew= false;
			showData();
		}
	}
	
	public void initW( String id, String txno, String idstr) {
		clearData();
		_isnew= true;
		parDRow = -1;
		mData = new rasDB( "");
		mIdStr= idstr;
		idStr= id;
		txnoStr= txno;
		mDate.doEnable( true);
		mDate.doDim( false);
		mDate.focusDag();    
		setVisible( true);
	}
		
	public void setClosed() {
		if( !isVisible() ) return;
		String d= mDate.getDate();
		if( date.dateToInt( d) != date.RAS_NO_DATE) saveFupIsData();
		clearData();
		setVisible( false);
	}
	
	public String findData( String col) {
		if( mPar instanceof NjTxRecipPanel) {
			return ((NjTxRecipPanel)mPar).ddesc.findChildData( col, "smart_fu_is", parDRow);
		}
		else if( mPar instanceof PaTxRecipPanel) {
			return ((PaTxRecipPanel)mPar).mDataDesc.findChildData( col, "smart_fu_is", parDRow);
		}
		else if( mPar instanceof LuTxRecipPanel) {
			return ((LuTxRecipPanel)mPar).mDataDesc.findChildData( col, "smart_fu_is", parDRow);
		}
		else if( parType== App.PANEL.NTXDIALOG) {
			if( col.equals( "id")) return mData.getField( parDRow, 0);
			else if( col.equals( "txno")) return mData.getField( parDRow, 1);
			else if( col.equals( "date")) return mData.getField( parDRow, 2);
			else if( col.equals( "drug1")) return mData.getField( parDRow, 3);
			else if( col.equals( "drug2")) return mData.getField( parDRow, 4);
			else if( col.equals( "drug3")) return mData.getField( parDRow, 5);
			else if( col.equals( "drug4")) return mData.getField( parDRow, 6);
			else if( col.equals( "drug5")) return mData.getField( parDRow, 7);
			else if( col.equals( "dose1")) return mData.getField( parDRow, 8);
			else if( col.equals( "dose2")) return mData.getField( parDRow, 9);
			else if( col.equals( "dose3")) return mData.getField( parDRow, 10);
			else if( col.equals( "dose4")) return mData.getField( parDRow, 11);
			else if( col.equals( "dose5")) return mData.getField( parDRow, 12);
			else if( col.equals( "anv")) return mData.getField( parDRow, 13);
			else if( col.equals( "tstamp")) return mData.getField( parDRow, 14);
			else if( col.equals( "cc")) return mData.getField( parDRow, 15);
			else if( col.equals( "uid")) return mData.getField( parDRow, 16);
		}
		return "";
	}
	
	public void getData() {
		if( parType == App.PANEL.NJTXRECIPIENT) {
			((NjTxRecipPanel)mPar).ddesc.refreshChildData( "smart_fu_is");
			((NjTxRecipPanel)mPar).mTxPanel.showTxData( ((NjTxRecipPanel)mPar).mTxPanel.curTxno);
		}
		else if( parType == App.PANEL.PATXRECIPIENT) {
			((PaTxRecipPanel)mPar).mDataDesc.refreshChildData( "smart_fu_is");
			((PaTxRecipPanel)mPar).mTxPanel.showTxData( ((PaTxRecipPanel)mPar).mTxPanel.curTxno);
		}
		else if( parType == App.PANEL.LUTXRECIPIENT) {
			((LuTxRecipPanel)mPar).mDataDesc.refreshChildData( "smart_fu_is");
			((LuTxRecipPanel)mPar).mTxPanel.showTxData( ((LuTxRecipPanel)mPar).mTxPanel.curTxno);
		}
	}
	
	public String getParTableName() {
		String tname= App.getDB();
		if( parType == App.PANEL.NJTXRECIPIENT) tname += ".dbo.smart_tx";
		else if( parType == App.PANEL.NTXDIALOG) tname += ".dbo.smart_tx";
		else if( parType == App.PANEL.PATXRECIPIENT) tname += ".dbo.pancreas_tx";
		else if( parType == App.PANEL.LUTXRECIPIENT) tname += ".dbo.lung_tx";
		else tname= "";
		return tname;
	}
	
	public void showData() {
		setTitle( getText(1)+mIdStr);
		String s;
		mDate.showData( findData( "date"));
		mDate.doEnable( false);
		mDate.doDim( false);
		for( int i=0; i<5; i++) {
			String ps= findData( "drug"+String.valueOf( i+1));
			int dec= getDoseDecimals( ps);
			setEnhet( ps, i);
			mDrug[i].setSelectedItem( CodeSystemPanel.getTextFromCode( ps, CodeSystemPanel.IMMSUPDRUG, -1));
			ps= findData( "dose"+String.valueOf( i+1));
			mDos[i].setText( ps.length()>0 ? rasDB.floatToString( Float.parseFloat( ps), dec) : "");
		}
		s= findData( "tstamp");
		if( s.length() > 19) s= s.substring(0,19);
		mAnv.setText( findData( "anv")+"  "+s);
		mUid.setText( "#"+findData( "uid"));
		mOK.setEnabled( App.privileges.mayUpdate( Privileges.PRIVILEGES.PRIV_NJURTX));
		mRemove.setEnabled( App.privileges.mayDelete( Privileges.PRIVILEGES.PRIV_NJURTX));
		gui.centerOnScreen(this);
		setVisible( true);
	}
	
	private static int getDoseDecimals( String s) {
		if( s.length()== 0) return 0;
		int z= Integer.parseInt( s);
		if( (z>= 10 && z<20) || z== 41 || z== 60 || z> 70) return 1;
		if( (z>= 20 && z<30) || z== 39 || z== 50 || z== 61 || z== 62 || z== 70) return 0;
		if( (z>= 30 && z<39) || z== 40 || z== 63) return 2;  // Gram alt mg
		return 1;
	}
	
	private void setEnhet( String s, int idx) {
		if( idx<0 || idx>4) return;
		if( s.length()== 0) mEnh[idx].setText( "");
		else {
			int z= Integer.parseInt( s);
			if( z>= 30 && z<39) mEnh[idx].setText( "gram");
			else if( z== 80) mEnh[idx].setText( "");
			else mEnh[idx].setText( "mg");
		}
	}

	public void clearData() {
		txnoStr= "";
		idStr= "";
		_isnew= true;
		mDate.clearGUI();
		mDate.doEnable( true);
		_init= false;
		for( int i=0; i<5; i++) {
			mDrug[i].setSelectedIndex( 0);
			mDos[i].setText( "");
			mEnh[i].setText( "");
			mDrug[i].setEnabled( i==0);
			mDos[i].setEditable( false);
		}
		_init= true;
		mAnv.setText( "");
		mUid.setText( "");
		mOK.setEnabled( true);
		mRemove.setEnabled( false);
	}
	
	private boolean hasFupIsDate( String date) {
		date= db.removeNonNumbers( date);
		if( parType == App.PANEL.NJTXRECIPIENT) {
			ArrayList<Integer> arr= ((NjTxRecipPanel)mPar).mTxPanel.arrayFupIs;
			for( int i=0; i<arr.size(); i++) {
				String isD= ((NjTxRecipPanel)mPar).ddesc.findChildData( "date", "smart_fu_is", arr.get(i));
				isD= db.removeNonNumbers( isD);
				if( date.equals( isD)) return true;
			}
		}
		if( parType == App.PANEL.PATXRECIPIENT) {
			ArrayList<Integer> arr= ((PaTxRecipPanel)mPar).mTxPanel.arrayFupIs;
			for( int i=0; i<arr.size(); i++) {
				String isD= ((PaTxRecipPanel)mPar).mDataDesc.findChildData( "date", "smart_fu_is", arr.get(i));
				isD= db.removeNonNumbers( isD);
				if( date.equals( isD)) return true;
			}
			return false;
		}
		return false;
	}
	
	private void saveFupIsData() {
		String p1, s= "";
		p1= mDate.getDate();
		p1= rasDB.removeNonNumbers( db.formatDate( p1, 1));

		if( _isnew) {
			if( date.dateToInt( p1) == date.RAS_NO_DATE) {
				JOptionPane.showMessageDialog( this, iSmartApp.getText( 105, ""));
				mDate.showToday();
				mDate.focusDag();
				return;
			}
			if( hasFupIsDate( p1)) {
				JOptionPane.showMessageDialog( this, getText(20));
				mDate.showToday();
				mDate.focusDag();
				return;
			}
		}
		s= makeUpdateStr();
		if( !_isnew && s.length()== 0) return;
		if( JOptionPane.showConfirmDialog( this, getText(30), "", JOptionPane.YES_NO_OPTION)
			!= JOptionPane.YES_OPTION) return;
		String sndStr= "SQLLIST";
		String user= App.getFullUser().replace( "'", "''");
		if( _isnew) {
			String organStr= "null";
			if( parType == App.PANEL.NJTXRECIPIENT || parType == App.PANEL.NTXDIALOG) organStr= "'N'";
			else if( parType == App.PANEL.PATXRECIPIENT) organStr= "'P'";
			else if( parType == App.PANEL.LUTXRECIPIENT) organStr= "'U'";
			sndStr += "\u0001insert into "+App.getDB()+".dbo.smart_fu_is ";
			sndStr += "(id,txno,date,cc,organ,anv,tstamp)";
			sndStr += " values ("+idStr+","+txnoStr+",'"+p1+"',1,"+organStr;
			sndStr += ",'"+ user+"',(select getdate()))"+ '\u0002';
		}
		if( s.length() > 0) {
			sndStr += "\u0001update "+App.getDB()+".dbo.smart_fu_is set "+s;
			sndStr += ", anv='"+ user+"',tstamp=(select getdate()),cc=cc+1";
			sndStr += " where id="+idStr+" and txno="+txnoStr;
			sndStr += " and date='"+p1+"'"+ '\u0002';
		}
		String tname= getParTableName();
		String selstr= " where id="+idStr+" and txno="+txnoStr;
		sndStr += "\u0001if (select cc from "+tname+selstr+") is null update "+tname;
		sndStr += " set cc=1"+selstr+" else update "+tname+" set cc=cc+1"+selstr+'\u0002';
		sndStr= App.sendDatabase( sndStr);
		db.ERROR_multi( sndStr, true);
		getData();
		clearData();
		setVisible( false);
	}
	
	private void deleteFupIsData() {
		String s, s2;
		if( JOptionPane.showConfirmDialog( this, iSmartApp.getText( 104, ""), "", JOptionPane.YES_NO_OPTION)
			!= JOptionPane.YES_OPTION) return;
		s= "delete from "+App.getDB()+".dbo.smart_fu_is where uid="+findData( "uid");
		String tname= getParTableName();
		String selstr= " where id="+idStr+" and txno="+txnoStr;
		s2= "if (select cc from "+tname+selstr+") is null update "+tname;
		s2 += " set cc=1"+selstr+" else update "+tname+" set cc=cc+1"+selstr;
		s= "SQLLIST\u0001"+s+'\u0002'+'\u0001'+s2+'\u0002';
		s= App.sendDatabase( s);
		db.ERROR_multi( s, true);
		getData();
		clearData();
		setVisible( false);
	}
		
	private String makeUpdateStr() {
		String s= "";
		for( int i=0; i<5; i++) {
			String ps= CodeSystemPanel.getCodeFromText( (String)mDrug[i].getSelectedItem(),CodeSystemPanel.IMMSUPDRUG,2);			
			s= sql.updSQLstr_str( s, "drug"+String.valueOf( i+1), findData("drug"+String.valueOf( i+1)), ps);
			s= sql.updSQLstr_float
			( s, "dose"+String.valueOf( i+1), findData("dose"+String.valueOf( i+1)), 
				rasDB.removeNonNumbersKeepKommaToPunkt( mDos[i].getText()),
				getDoseDecimals( ps));
		}
		return s;
	}
	
	private void updateDrugGUI( int i) {
		if( mDrug[i].getSelectedIndex() > 0) {
			mDos[i].setEditable( true);
			mDos[i].requestFocusInWindow();
			setEnhet( CodeSystemPanel.getCodeFromText( (String)mDrug[i].getSelectedItem(),CodeSystemPanel.IMMSUPDRUG,2), i);
			dimGUI();
			return;
		}
		else {  // Drug=0
			if( i!= 5) {
				_init = false;
				for( int g=i; g<4; g++) {
					mDrug[g].setSelectedIndex( mDrug[g+1].getSelectedIndex());
					mDos[g].setText( mDos[g+1].getText());
					mEnh[g].setText( mEnh[g+1].getText());
				}
				mDrug[4].setSelectedIndex( 0);
				mDos[4].setText( "");
				mEnh[4].setText( "");
				_init = true;
			}
			else mDos[i].setText( "");
		}
		dimGUI();
	}
	
	private void dimGUI() {
		if( !_init) return;   // dvs vi är inte klara med init, så vi avbryter
		_init= false;
		for( int i=0; i<4; i++) {
			boolean b= mDrug[i].getSelectedIndex()== 0;
			mDrug[i+1].setEnabled( !b);
			mDos[i+1].setEnabled( !b);
		}
		_init= true;
	}	

	public static String printAllData( rasDataDescriptor ddesc, int row) {
		String retur= "";
		retur += ddesc.findData( "date", row);
		retur += addIsData( ddesc.findData( "drug1", row), ddesc.findData( "dose1", row));
		retur += addIsData( ddesc.findData( "drug2", row), ddesc.findData( "dose2", row));
		retur += addIsData( ddesc.findData( "drug3", row), ddesc.findData( "dose3", row));
		retur += addIsData( ddesc.findData( "drug4", row), ddesc.findData( "dose4", row));
		retur += addIsData( ddesc.findData( "drug5", row), ddesc.findData( "dose5", row));
		return "<font size=3>"+ retur +"</font";
	}
	
	// Se printAllData ovan
	private static String addIsData( String drug, String dose) {
		if( drug.length()==0) return "";
		String drugStr= CodeSystemPanel.getTextFromCode( drug, CodeSystemPanel.IMMSUPDRUG, 2);
		int dec= getDoseDecimals( drug);
		String dosStr= dose.length() > 0 ? rasDB.floatToString( Float.parseFloat( dose), dec) : "";
		String enhStr= "";
		int z= Integer.parseInt( drug);
		if( z>= 30 && z<39) enhStr= "gram";
		else if( z== 80) enhStr= "";
		else enhStr= "mg";
		return "  "+drugStr+": "+dosStr+" "+enhStr;
	}

	static Hashtable<String,String> translate= null;

	public static Hashtable<String,String> getTranslateHash( String s) {
		if( translate == null) {
			translate= new Hashtable<String,String>();
			translate.put( App.getDB()+".dbo.smart_fu_is", "IMMUNSUPPRESION");
			App.addStandardTranslate( translate);
			translate.put( "krea", "KREATININ");
		}
		return translate;
	}
	
	public static String printConvert( String colname, String data) {
		if( data.length()==0) return data;
		return data;
	}
	
	protected void makeGUI() {
		Font f9 = new Font("Verdana", Font.PLAIN, 9);
 		setAlwaysOnTop( true);
		setLayout( null);
		setResizable( false);
		setTitle( mIdStr);
 		
		String s= App.localize( R_string.R.DATE)+":";
		int x,y;
		x= 20;
		y = 10;
		mDate = new rasTidpunkt( s, false, x, y, this, f9, null);
		mDate.doEnable( true);
		mDate.doDim( false);
		mDrug= new JComboBox[5];
		mDos= new JTextField[5];
		mEnh= new JLabel[5];
		
		y+= 18;
		ArrayList<String> list= CodeSystemPanel.getTextList( CodeSystemPanel.IMMSUPDRUG, 2, false);
		for( int i=0; i<5; i++) {
			x= 20;
			y+= 20;
			mDrug[i]= gui.makeJComboBox( x, y, 150, 18, f9, false, true, this, this, null);
			mDrug[i].setMaximumRowCount( 50);
			gui.addComboBoxItems( mDrug[i], list, true, true);
			x += mDrug[i].getWidth() + 5;
			mDos[i]= gui.makeJTextField( x, y, 45, 18, f9, true, this, this, null);
			x += mDos[i].getWidth() + 5;
			mEnh[i]= gui.makeJLabel( "", x, y, 35, 18, f9, true, this, null);
		}
		
		int _x= mDos[0].getX() + mDos[0].getWidth() + 35;
		int xlen= getFontMetrics(f9).stringWidth( getText(2));
		x= mDos[0].getX() + (mDos[0].getWidth() - xlen)/2;
		mDDosTxt = 
			gui.makeJLabel( getText(2), x, mDos[0].getY()-16, -1, 16, f9, true, this, null);
		
		String s1= App.localize( R_string.R.SAVE);
		y += 25;
		x = _x - 162;
		mOK = gui.makeJButton( s1, x, y, 80, 16, f9, true, this, this, null);		
		s1= iSmartApp.getText( 3, "");   // Radera
		x += 82;
		mRemove= gui.makeJButton( s1, x, y, 80, 16, f9, true, this, this, null);
		y += 20;		
		mAnv = gui.makeJLabel( "", _x-300, y, 300, 18, f9, true, this, null);
		mAnv.setHorizontalAlignment( JLabel.RIGHT);

		x = 0;
		y+= 16;
		mUid = gui.makeJLabel( "", x, y, 50, 18, f9, false, this, null);
		
		setSize( _x+30, mUid.getY()+mUid.getHeight()+26);
		gui.centerOnScreen(this);
		addWindowListener(this);
		_init= true;
		updateDrugGUI(0);
	}

	public static String getText( int z) {
		String lang= App.langStr;
		switch( z) {
		case 1:
			if( lang.equals( "SWE")) return "Immunsuppression f\u00f6r ";
			else return "Immunosuppression for ";
		case 2:
			if( lang.equals( "SWE")) return "Dygnsdos";
			else return "Daily dose";
		case 20:
			if( lang.equals( "SWE")) return "En immunsuppressions-rapport med detta datum finns redan!";
			else return "An immunosuppression report with this date already exists! ";
		case 30:
			if( lang.equals( "SWE")) return "Skall immunsuppresionsdata sparas?";
			else return "Shall immunosupression data be saved? ";
		default:
			return "";
		}
	}

	@Override
	public void itemStateChanged( ItemEvent e) {

		if( !_init ) return;
		if( e.getStateChange() != ItemEvent.SELECTED) return;

		for( int i=0; i<5; i++) {
			if( e.getSource() == mDrug[i]) {
				updateDrugGUI( i);
				return;
			}
		}
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if( e.getSource() == mOK) {
			saveFupIsData();
		}
		else if( e.getSource() == mRemove) {
			deleteFupIsData();
		}
	}
	@Override
	public void windowActivated(WindowEvent e) {}
	@Override
	public void windowClosed(WindowEvent e) {}
	@Override
	public void windowClosing(WindowEvent e) {
		setClosed();
	}
	@Override
	public void windowDeactivated(WindowEvent e) {}
	@Override
	public void windowDeiconified(WindowEvent e) {}
	@Override
	public void windowIconified(WindowEvent e) {}
	@Override
	public void windowOpened(WindowEvent e) {}
	@Override
	public void keyPressed(KeyEvent e) {}

	@Override
	public void keyReleased(KeyEvent e) {}

	@Override
	public void keyTyped(KeyEvent e) {}
}
