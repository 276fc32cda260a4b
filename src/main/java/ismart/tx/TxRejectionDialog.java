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
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasHtmlViewer;
import obdeRio.rasTidpunkt;

import obderio.Privileges;
import obderio.R_string;
import obderio.date;
import obderio.db;
import obderio.gui;
import obderio.sql;

public class TxRejectionDialog extends JDialog implements ActionListener, ItemListener, WindowListener {

	private static final long serialVersionUID = -5393409238194780094L;
	
	Object mPar;
	App.PANEL parType;
	int parDRow;
	private String mIdStr;
	private String idStr;
	private String txnoStr;
	
	public enum REJMENU {KLINDIAGNOS, GRADE, MNB, BANFF};
	boolean isInit=false;
	boolean _isnew=true;
	
	private JLabel   mKlinDTxt, mGradeTxt, mMNBTxt, mBanffTxt, mAnv, mOnDayTxt, mRejXtestTxt, mUid;
	private JComboBox<String>   mKlinDiagn, mGrade, mMNB, mBanff, mRejXtest;
	private JComboBox<String>   mAntirej[];
	private JTextField mAntirejDos[], mAntirejDays[];
	
	private JPanel terapiPanel;
	private JButton mOK, mRemove;
	
	private rasTidpunkt mDate;
	private rasDB mData;   // is used when called from ntxdialog
	
	//---- standard methods ------------
	public TxRejectionDialog(Object par, App.PANEL pType) {
		mPar=par;
		parType=pType;
		makeGUI();
	}//---end-constructor------------------------------------------------------

	public void initW(int pRow, rasDB data, String idstr) {   // show an existing rejection
		parDRow=pRow;
		mData=data;
		mIdStr=idstr;
		if (pRow != -1) {
			idStr=findData("id");
			txnoStr=findData("txno");
			_isnew=false;
			showData();
		}		
	}//---end-initW------------------------------------------------------

	public void initW(String id, String txno, String idstr) {   // add new rejection
		clearData();
		parDRow=-1;
		mData=new rasDB("");   // no  rows, used when called from ntxdialog
		mIdStr=idstr;
		idStr=id;
		txnoStr=txno;
		mDate.showData("");
		mDate.doEnable(true);
		mDate.doDim(false);
		setVisible(true);
	}//---end-initW------------------------------------------------------
	
	public static String makeSQLselectStr(String db, String id, String txno) {
		String s="select id,txno,convert(char(8),date,112),onDay,grade,";
		s += "diagn,mnb,banff,rejxtest,SM,antirej,dos1,dos2,dos3,dos4,no1,";
		s += "no2,no3,no4,anv,tstamp,cc,uid from "+db+".dbo.smart_rej where id=";
		s += id+" and txno="+txno+" order by date";
		return s;
	}//---end-makeSQLselectStr--------------------------------------------------------------

	public void setClosed() {   // called from window-listener, if data is closed with x-button
		if (!isVisible()) return;
		String d=mDate.getDate();
		if (date.dateToInt(d) != date.RAS_NO_DATE) saveRejData();
		clearData();
		setVisible(false);
	}//---end-setClosed------------------------------------------------------
		
	//---- methods for data manipulation ------------
	public String findData(String col) {
		return findData(col, parDRow);
	}//---end-findData--------------------------------------------------------------

	public String findData(String col, int row) {
		if (parType == App.PANEL.NJTXRECIPIENT) {
			return ((NjTxRecipPanel) mPar).ddesc.findChildData(col, "smart_rej", row);
		} else if (parType == App.PANEL.LUTXRECIPIENT) {
			return ((LuTxRecipPanel) mPar).mDataDesc.findChildData(col, "smart_rej", row);
		} else if (parType == App.PANEL.PATXRECIPIENT) {
			return ((PaTxRecipPanel) mPar).mDataDesc.findChildData(col, "smart_rej", row);
		} else if (parType == App.PANEL.NTXDIALOG) {
			if (col.equals("id"))           return mData.getField(row, 0);
			if (col.equals("txno"))         return mData.getField(row, 1);
			if (col.equals("date"))         return mData.getField(row, 2);
			if (col.equals("onDay"))        return mData.getField(row, 3);
			if (col.equals("grade"))        return mData.getField(row, 4);
			if (col.equals("diagn"))        return mData.getField(row, 5);
			if (col.equals("mnb"))          return mData.getField(row, 6);
			if (col.equals("banff"))        return mData.getField(row, 7);
			if (col.equals("rejxtest"))     return mData.getField(row, 8);
			if (col.equals("SM"))           return mData.getField(row, 9);
			if (col.equals("antirej"))      return mData.getField(row, 10);
			if (col.equals("dos1"))         return mData.getField(row, 11);
			if (col.equals("dos2"))         return mData.getField(row, 12);
			if (col.equals("dos3"))         return mData.getField(row, 13);
			if (col.equals("dos4"))         return mData.getField(row, 14);
			if (col.equals("no1"))          return mData.getField(row, 15);
			if (col.equals("no2"))          return mData.getField(row, 16);
			if (col.equals("no3"))          return mData.getField(row, 17);
			if (col.equals("no4"))          return mData.getField(row, 18);
			if (col.equals("anv"))          return mData.getField(row, 19);
			if (col.equals("tstamp"))       return mData.getField(row, 20);
			if (col.equals("cc"))           return mData.getField(row, 21);
			if (col.equals("uid"))          return mData.getField(row, 22);
		}
		return "";
	}//---end-findData--------------------------------------------------------------

	public int countRejs() {
		if (parType == App.PANEL.NJTXRECIPIENT) return ((NjTxRecipPanel) mPar).mTxPanel.arrayRej.size();
		else if (parType == App.PANEL.LUTXRECIPIENT) return ((LuTxRecipPanel) mPar).mTxPanel.arrayRej.size();
		else if (parType == App.PANEL.PATXRECIPIENT) return ((PaTxRecipPanel) mPar).mTxPanel.arrayRej.size();
		else if (parType == App.PANEL.NTXDIALOG) return mData.countRows();
		return 0;
	}//---end-countRejs--------------------------------------------------------------
	
	public int getRejIndex(int g) {
		if (parType == App.PANEL.NJTXRECIPIENT) return ((NjTxRecipPanel) mPar).mTxPanel.arrayRej.get(g);
		else if (parType == App.PANEL.LUTXRECIPIENT) return ((LuTxRecipPanel) mPar).mTxPanel.arrayRej.get(g);
		else if (parType == App.PANEL.PATXRECIPIENT) return ((PaTxRecipPanel) mPar).mTxPanel.arrayRej.get(g);
		else if (parType == App.PANEL.NTXDIALOG) return g;
		return -1;
	}//---end-getRejIndex--------------------------------------------------------------

	public String getTxDate() {
		if (parType == App.PANEL.NJTXRECIPIENT) {
			return ((NjTxRecipPanel) mPar).ddesc.findChildData("txDate", "smart_tx", Integer.parseInt(txnoStr)-1);
		} else if (parType == App.PANEL.LUTXRECIPIENT) {
			return ((LuTxRecipPanel) mPar).mDataDesc.findChildData("txDate", "lung_tx", Integer.parseInt(txnoStr)-1);
		} else if (parType == App.PANEL.PATXRECIPIENT) {
			return ((PaTxRecipPanel) mPar).mDataDesc.findChildData("txDate", "pancreas_tx", Integer.parseInt(txnoStr)-1);
		} 
		return "";
	}//---end-getTxDate--------------------------------------------------------------
	
	public void getData() {   
		if (parType == App.PANEL.NJTXRECIPIENT) {
			((NjTxRecipPanel) mPar).ddesc.refreshChildData("smart_rej");
			((NjTxRecipPanel) mPar).mTxPanel.showRejectionsList();
		} else if (parType == App.PANEL.LUTXRECIPIENT) {
			((LuTxRecipPanel) mPar).mDataDesc.refreshChildData("smart_rej");
			((LuTxRecipPanel) mPar).mTxPanel.showRejectionsList();
		} else if (parType == App.PANEL.PATXRECIPIENT) {
			((PaTxRecipPanel) mPar).mDataDesc.refreshChildData("smart_rej");
			((PaTxRecipPanel) mPar).mTxPanel.showRejectionsList();
		} 
		//else dialog called from ntxdialog...
	}//---end-getData--------------------------------------------------------------
	
	public String getParTableName() {
		String tname=App.getDB();
		if (parType == App.PANEL.NJTXRECIPIENT) tname += ".dbo.smart_tx";
		else if (parType == App.PANEL.NTXDIALOG) tname += ".dbo.smart_tx";    // called from ntxdialog
		else if (parType == App.PANEL.LUTXRECIPIENT) tname += ".dbo.lung_tx";
		else if (parType == App.PANEL.PATXRECIPIENT) tname += ".dbo.pancreas_tx";
		else tname="";
		return tname;
	}//---end-getParTableName---------------------------------------------------------
	
	//---- method for converting code/text ------------
	public static String getTextFromCode(String s, REJMENU m) {
		if (s.length() == 0) return "";
		int z=Integer.valueOf(s);
		if (m == REJMENU.KLINDIAGNOS) return getText(99+z);
		else if (m == REJMENU.GRADE) return getText(109+z);
		else if (m == REJMENU.MNB) return getText(119+z);
		else if (m == REJMENU.BANFF) {
			if (z < 4) return getText(129+z);
			else if (z == 4) return getText(135);
			else if (z == 5) return getText(133);
			else if (z == 6) return getText(134);
			else if (z == 7) return getText(136);
			else if (z == 8) return getText(137);
		}
		return "";
	}//---end-getTextFromCode-----------------------------------------------------------
		
	public void showData() {

		setTitle(getText(1)+mIdStr);   // Rejektionsdata for <pers>
		mDate.showData(findData("date"));
		mDate.doEnable(false);
		mDate.doDim(false);
		mOnDayTxt.setText("Dag: "+findData("onDay"));
		mKlinDiagn.setSelectedItem(getTextFromCode(findData("diagn"), REJMENU.KLINDIAGNOS));
		mGrade.setSelectedItem(getTextFromCode(findData("grade"), REJMENU.GRADE));
		mMNB.setSelectedItem(getTextFromCode(findData("mnb"), REJMENU.MNB));
		mBanff.setSelectedItem(getTextFromCode(findData("banff"), REJMENU.BANFF));
		
		String ps=findData("rejxtest");
		if (ps.length() == 0) ps="";                          //---- Rejektionskorstest
		else if (ps.charAt(0) == 'N') ps=getText(140);
		else if (ps.charAt(0) == 'P') ps=getText(141);
		else if (ps.charAt(0) == 'T') ps=getText(142);
		else ps="";
		mRejXtest.setSelectedItem(ps);
				
		ps=findData("antirej");
		for (int i=0; i<4; i++) {
			if (ps.length() > i) {
				char c=ps.charAt(i);
				if (c == '#') {
					mAntirej[i].setSelectedIndex(0); mAntirejDos[i].setText(""); mAntirejDays[i].setText("");
				} else {
					mAntirej[i].setSelectedItem(CodeSystemPanel.getTextFromCode(String.valueOf(c), CodeSystemPanel.REJECTION_THERAPY, -1));
					String dos=findData("dos"+String.valueOf(i+1));
					if (dos.length() > 0) {   // remove unecessary 0 from float 
						float f=Float.parseFloat(dos);
						int z=Math.round(f);
						dos= (f==z) ? String.valueOf(z) : String.valueOf(f);
					}
					mAntirejDos[i].setText(dos);
					String no=findData("no"+String.valueOf(i+1));
					mAntirejDays[i].setText(no);
				}
			} else { mAntirej[i].setSelectedIndex(0); mAntirejDos[i].setText(""); mAntirejDays[i].setText(""); } 
		}

		String stampStr=findData("tstamp");  // trunc datatime to 19 chars
		if (stampStr.length() > 19) stampStr=stampStr.substring(0, 19);
		mAnv.setText(findData("anv")+"  "+stampStr);
		mUid.setText("#"+findData("uid"));
	
		mOK.setEnabled(App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX));
		mRemove.setEnabled(App.privileges.mayDelete(Privileges.PRIVILEGES.PRIV_NJURTX));
		//----centering and starting dialog -----------------------
		gui.centerOnScreen(this);
		setVisible(true);
	}//---end-showData--------------------------------------------------------------

	private String calcOnDay(String nD) {  // nD is rejection date, 20090101
		int z1=db.dateToInt(nD);
		int z2=db.dateToInt(getTxDate());
		if (z1 != date.RAS_NO_DATE && z2 != date.RAS_NO_DATE) {
			z1 -= z2;
			if (z1 >= 0) return String.valueOf(z1);
			else return "null";
		}
		return "null";		
	}//---end-calcOnDay------------------------------------------------------------
	
	public boolean hasRejectionDate(String s) {  // check if rejection <s> exists (20081203 )
		s=rasDB.removeNonNumbers(s);  // remove spaces, '.'...
		for (int i=0; i<countRejs(); i++) {
			String ps=rasDB.removeNonNumbers(findData("date", getRejIndex(i)));
			if (ps.equals(s)) return true;
		}
		return false;
	}//---end-hasRejectionDate------------------------------------------------------------
	
	private void saveRejData() {
		String dateStr=db.removeNonNumbers(mDate.getDate());
		if (_isnew) {
			if (date.dateToInt(dateStr) == date.RAS_NO_DATE) {
				JOptionPane.showMessageDialog(this, iSmartApp.getText(105, ""));   // Ange datum
				mDate.showData(date.today());
				mDate.requestFocusInWindow();
				return;
			} else if (hasRejectionDate(dateStr)) {  // rejection datum maste vara unik
				JOptionPane.showMessageDialog(this, getText(20));  // A rejection with this date already exists!
				mDate.showData(date.today());
				mDate.requestFocusInWindow();
				return;
			}
		}
		
		String s=makeUpdateStr();
		if (!_isnew && s.length() == 0) return;   // no updates should be done
		if (JOptionPane.showConfirmDialog(this, getText(30), "", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;  // shall rejection data be saved?
		String sndstr="SQLLIST";
		if (_isnew) {
			dateStr=rasDB.removeNonNumbers(db.formatDate(dateStr, 1));
			sndstr+="\u0001insert into "+App.getDB()+".dbo.smart_rej ";
			sndstr += "(id,txno,date,cc,anv,tstamp,onDay,organ) values (";
			sndstr += idStr+",";
			sndstr += txnoStr+",'";
			sndstr += dateStr+"',"+1+",'";
			sndstr += App.getFullUser()+"',(select getdate()),";
			sndstr += calcOnDay(dateStr);
			String organ;
			if (parType == App.PANEL.NJTXRECIPIENT || parType == App.PANEL.NTXDIALOG) organ="'N'";
			else if (parType == App.PANEL.LUTXRECIPIENT) organ="'U'";
			else if (parType == App.PANEL.PATXRECIPIENT) organ="'P'";
			else organ="null";
			sndstr += ","+organ+")";
			sndstr += '\u0002';
		} 
		if (s.length() > 0) {
			sndstr += "\u0001update "+App.getDB()+".dbo.smart_rej set "+s;
			sndstr += ",anv='"+App.getFullUser();
			sndstr += "',tstamp=(select getdate()),cc=cc+1 ";
			sndstr += " where id="+idStr+" and txno="+txnoStr;
			sndstr += " and date='"+dateStr+"'";
			sndstr += '\u0002';	
		}

		String tname=getParTableName();
		String selstr=" where id="+idStr+" and txno="+txnoStr;
		String s2="if (select cc from "+tname+selstr+") is null update "+tname;
		s2 += " set cc=1"+selstr+" else update "+tname+" set cc=cc+1"+selstr;
		sndstr += "\u0001" + s2 + '\u0002';
		
		clearData();
		setVisible(false);
		sndstr=App.sendDatabase(sndstr);
		db.ERROR_multi(sndstr, true);
		getData();   // refresh rejection rows in parent panel
	}//---end-saveRejData--------------------------------------------------------------
	
	private void deleteRejData() {
		if (JOptionPane.showConfirmDialog(this, iSmartApp.getText(104, ""), "", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return; 
		String tname=getParTableName();
		String s="delete from "+App.getDB()+".dbo.smart_rej where uid="+findData("uid");
		String selstr=" where id="+idStr+" and txno="+txnoStr;
		String s2="if (select cc from "+tname+selstr+") is null update "+tname;
		s2 += " set cc=1"+selstr+" else update "+tname+" set cc=cc+1"+selstr;
		s="SQLLIST\u0001" + s + '\u0002' + '\u0001' + s2 + '\u0002';
		clearData();
		setVisible(false);
		s=App.sendDatabase(s);
		db.ERROR_multi(s, true);
		getData();
	}//---end-deleteRejData--------------------------------------------------------------
	
	private String makeUpdateStr() {  
		String s="",ps;
		int z;
		z=mKlinDiagn.getSelectedIndex();
		s=sql.updSQLstr_int(s, "diagn", findData("diagn"), (z<=0) ? "" : String.valueOf(z));
		z=mGrade.getSelectedIndex();
		s=sql.updSQLstr_int(s, "grade", findData("grade"), (z<=0) ? "" : String.valueOf(z));
		z=mMNB.getSelectedIndex();
		s=sql.updSQLstr_int(s, "mnb", findData("mnb"), (z<=0) ? "" : String.valueOf(z));
		z=convertMenuToCode(mBanff.getSelectedIndex(), REJMENU.BANFF);
		s=sql.updSQLstr_int(s, "banff", findData("banff"), (z<=0) ? "" : String.valueOf(z));

		switch (mRejXtest.getSelectedIndex()) {
		case 0: ps="";break;
		case 1: ps="N";break;
		case 2: ps="P";break;
		case 3: ps="T";break;
		default: ps="";
		}
		s=sql.updSQLstr_str(s, "rejxtest", findData("rejxtest"), ps);
		s=sql.updSQLstr_str(s, "antirej", findData("antirej"), makeAntirejStr());
		for (int i=0; i<4; i++) {
			String idxStr=String.valueOf(i+1);
			ps=mAntirejDos[i].getText();
			ps=rasDB.floatToString(rasDB.removeNonNumbersKeepKommaToPunkt(ps), 1);
			s=sql.updSQLstr_float(s, "dos"+idxStr, findData("dos"+idxStr), ps, 1);
			ps=mAntirejDays[i].getText();
			ps=rasDB.removeNonNumbers(ps);
			s=sql.updSQLstr_int(s, "no"+idxStr, findData("no"+idxStr), ps);
		}
		return s;
	}//---end-makeUpdateStr--------------------------------------------------------------
	
	private String makeAntirejStr() {
		String s="";
		for (int i=0; i<4; i++) {
			String ps=(String) mAntirej[i].getSelectedItem();
			if (ps.length() == 0) s += "#";
			else s += CodeSystemPanel.getCodeFromText(ps, CodeSystemPanel.REJECTION_THERAPY, -1);
		}
		if (s.equals("####")) s="";  // no entry
		return s;
	}//---end-makeAntirejStr--------------------------------------------------------------
	
	private int convertMenuToCode(int z, REJMENU m) {  // menu index -> database code, only banff differs
		if (m == REJMENU.BANFF) {
			if (z < 4) return z;   // 0-3 same as in database
			else if (z == 4) return 5; // IIA
			else if (z == 5) return 6; // IIB
			else if (z == 6) return 4; // grade III
		}
		return z;
	}//---end-convertMenuToCode---------------------------------------

	private void adjustBanffMenu() {
		boolean b=(mMNB.getSelectedIndex() == 2);  // banff only when biopsy confirms rejection
		mBanffTxt.setEnabled(b);
		mBanff.setEnabled(b);
		if (!b) mBanff.setSelectedIndex(0);
	}//---end-adjustBanffMenu--------------------------------------------------------------

	public void updAntirejGUI() {  // called if antirej selection changes to adjust antirej gui
		String smStr=CodeSystemPanel.getTextFromCode("S", CodeSystemPanel.REJECTION_THERAPY, -1);
		String eStr=CodeSystemPanel.getTextFromCode("E", CodeSystemPanel.REJECTION_THERAPY, -1);
		String nStr=CodeSystemPanel.getTextFromCode("N", CodeSystemPanel.REJECTION_THERAPY, -1);
		String pStr=CodeSystemPanel.getTextFromCode("P", CodeSystemPanel.REJECTION_THERAPY, -1);
		for (int i=0; i<4; i++) {
			String ps=(String) mAntirej[i].getSelectedItem();
			if (ps.length() == 0) {
				mAntirejDos[i].setText(""); mAntirejDos[i].setEditable(false);
				mAntirejDays[i].setText(""); mAntirejDays[i].setEditable(false);
			} else { mAntirejDos[i].setEditable(true); mAntirejDays[i].setEditable(true); }
			boolean isSM=rasDB.str_equals(ps, smStr);
			boolean isPL=(rasDB.str_equals(ps, eStr) || rasDB.str_equals(ps, nStr) || rasDB.str_equals(ps, pStr));
			if (isSM) mAntirejDays[i].setText("");
			mAntirejDays[i].setVisible(!isSM);
			if (isPL) mAntirejDos[i].setText("");
			mAntirejDos[i].setVisible(!isPL);
			if ((ps.length() == 0) && (i < 3)) mAntirej[i+1].setSelectedIndex(0);  // always clear following selection
			if (i < 3) mAntirej[i+1].setEnabled(ps.length() > 0);
		}
	}//---end-updAntirejGUI---------------------------------------------------------------------
	
	public static String printAllData(rasDataDescriptor ddesc, int row) {
		String retur="";
		String ps, p1;
		
		retur += ddesc.findData("date", row);
		retur += " Dag: "+String.valueOf(ddesc.findData("onDay", row));
		ps=getTextFromCode(ddesc.findData("diagn", row), REJMENU.KLINDIAGNOS);
		if (ps.length() > 0) retur += " Bed\u00f6mning: "+ps;
		ps=getTextFromCode(ddesc.findData("grade", row), REJMENU.GRADE);
		if (ps.length() > 0) retur += ", "+ps;
		ps=getTextFromCode(ddesc.findData("mnb", row), REJMENU.MNB);
		if (ps.length() > 0) retur += " Biopsi: "+ps;
		ps=getTextFromCode(ddesc.findData("banff", row), REJMENU.BANFF);
		if (ps.length() > 0) retur += " Banff: "+ps;
		//----rejektionskorstest
		ps=ddesc.findData("rejxtest", row);
		if (ps.length() > 0) { int xi="NPT".indexOf(ps.charAt(0)); if (xi >= 0) retur += " Rejektionskorstest: "+getText(140+xi); }
		//---- behandling
		ps=ddesc.findData("SM", row);
		p1=ddesc.findData("antirej", row);
		if (ps.length() > 0 || p1.length() > 0) {
			retur += rasHtmlViewer.addNewrowForPrinting()+rasHtmlViewer.addTabForPrinting(3);
			retur += "  --beh: ";
			if (ps.length() > 0) retur += " SoluMedrone "+ps+" mg ";
			for (int i=0; i<p1.length(); i++) {
				retur += addRejBehData(p1.charAt(i), ddesc.findData("dos"+String.valueOf(i+1), row), ddesc.findData("no"+String.valueOf(i+1), row));
			}
		}
		return "<font size=3>"+retur+"</font";
	}//---end-printAllData-------------------------------------------------------------------
	
	private static String addRejBehData(char c, String dos, String no) {
		if (c == '#') return "";
		String drog=CodeSystemPanel.getTextFromCode(String.valueOf(c), CodeSystemPanel.REJECTION_THERAPY, -1);
		if (dos.length() > 0) {  // remove unecessary 0 from float 
			float f=Float.parseFloat(dos);
			int z=Math.round(f);
			dos = (f==z) ? String.valueOf(z) : String.valueOf(f);
			drog += " dos="+dos;
		}
		if (no.length() > 0) drog += " n="+no;
		return "   "+drog;
	}//---end-addRejBehData-------------------------------------------------------------------
	
	static Hashtable<String, String> translate=null;
	public static Hashtable<String, String> getTranslateHash(String s) {
		if (translate == null) {
			translate=new Hashtable<String, String>();
			translate.put(App.getDB()+".dbo.smart_rej", "REJEKTION");
			App.addStandardTranslate(translate);
			translate.put("krea", "KREATININ");
		}
		return translate;
	}//---end-getTranslateHash-------------------------------------------------------------------
	
	public static String printConvert(String colname, String data) {
		if (data.length() == 0) return data;
		return data;
	}//---end-printConvert-------------------------------------------------------------------
	
	//---- GUI starting methods ************************************************************************
	protected void makeGUI() {
		Font f9=new Font("Verdana",Font.PLAIN,9);
		setAlwaysOnTop(true);
		setLayout(null);
		//---------- rejectionsdatum  &&&
		int x, y;
		String s;
		s=App.localize(R_string.R.DATE)+":";
		x=20; y=10;
		mDate=new rasTidpunkt(s, false, x, y, this, f9, null);
		mDate.doEnable(true);
		mDate.doDim(false);
		//---------- mOnDayTxt  &&&
		x += (mDate.getWidth()+10);
		mOnDayTxt=gui.makeJLabel("", x, y, 100, 18, f9, true, this, null);

		//-------- klinisk bedomning  &&&&
		s=getText(2)+":";
		x=20; y += 22;
		mKlinDTxt=gui.makeJLabel(s, x, y, -1, 16, f9, true, this, null);
		mKlinDiagn=gui.makeJComboBox(x=0, y+1, 120, 16, f9, false, true, this, this, null);
		mKlinDiagn.addItem("");   // empty first row
		for (int i=0; i<4; i++) mKlinDiagn.addItem(getText(100+i));
		gui.adjustJComboBoxWidth(mKlinDiagn);
		//-------- grade  &&&&
		s=getText(3)+":";
		x=20; y += 20;
		mGradeTxt=gui.makeJLabel(s, x, y, -1, 16, f9, true, this, null);
		mGrade=gui.makeJComboBox(x=0, y+1, 120, 16, f9, false, true, this, this, null);
		mGrade.addItem("");   // empty first row
		for (int i=0; i<4; i++) mGrade.addItem(getText(110+i));
		gui.adjustJComboBoxWidth(mGrade);
		//-------- biopsi  &&&&
		s=getText(4)+":";
		x=20; y += 20;
		mMNBTxt=gui.makeJLabel(s, x, y, -1, 16, f9, true, this, null);
		mMNB=gui.makeJComboBox(x=0, y+1, 120, 16, f9, false, true, this, this, null);
		mMNB.addItem("");   // empty first row
		for (int i=0; i<4; i++) mMNB.addItem(getText(120+i));
		gui.adjustJComboBoxWidth(mMNB);
		int _x=mKlinDTxt.getX()+mKlinDTxt.getWidth();  // align menus after the widest label
		x=mGradeTxt.getX()+mGradeTxt.getWidth();
		if (x > _x) _x=x;
		x=mMNBTxt.getX()+mMNBTxt.getWidth();
		if (x > _x) _x=x;
		mKlinDiagn.setLocation(_x+5, mKlinDiagn.getY());
		mGrade.setLocation(_x+5, mGrade.getY());
		mMNB.setLocation(_x+5, mMNB.getY());
		//-------- banff  &&&&
		s="Banff:";
		x=mMNB.getX()+mMNB.getWidth()+10;
		mBanffTxt=gui.makeJLabel(s, x, y-1, -1, 16, f9, true, this, null);
		mBanff=gui.makeJComboBox(x=mBanffTxt.getX()+mBanffTxt.getWidth()+5, y, 120, 16, f9, false, true, this, this, null);
		mBanff.addItem("");   // empty first row
		for (int i=0; i<8; i++) mBanff.addItem(getText(130+i));
		mBanff.setMaximumRowCount(15);
		gui.adjustJComboBoxWidth(mBanff);
		adjustBanffMenu();
	
		//-------- rejektionskorstest &&&&&
		s=getText(6)+":";
		x=20; y += 30;
		mRejXtestTxt=gui.makeJLabel(s, x, y, -1, 16, f9, true, this, null);
		x += (mRejXtestTxt.getWidth()+5);
		mRejXtest=gui.makeJComboBox(x, y, 120, 16, f9, false, true, this, this, null);
		mRejXtest.addItem("");   // empty first row
		for (int i=0; i<3; i++) mRejXtest.addItem(getText(140+i));
		gui.adjustJComboBoxWidth(mRejXtest);
	
		//-------- rejektionsbehandling  &&&&&
		TitledBorder bord=BorderFactory.createTitledBorder(getText(7));
		bord.setTitleFont(f9);
		x=20; y += 30;
		terapiPanel=gui.makeJPanel(x, y, 300, 115, bord, this, 'n');
		mAntirej= new JComboBox[4];
		mAntirejDos=new JTextField[4];
		mAntirejDays=new JTextField[4];
		ArrayList<String> list=CodeSystemPanel.getTextList(CodeSystemPanel.REJECTION_THERAPY, -1, false);  // get psLista
		for (int i=0; i<4; i++) {
			x=15;
			mAntirej[i]=gui.makeJComboBox(x,25+i*18,120,16, f9, false, true, terapiPanel, this, null);
			mAntirej[i].setMaximumRowCount(25);
			mAntirej[i].addItem("");   // empty first row
			for (int j=0; j<list.size(); j++) mAntirej[i].addItem(list.get(j));
			gui.adjustJComboBoxWidth(mAntirej[i]);
			x += (mAntirej[i].getWidth()+10);
			mAntirejDos[i]=gui.makeJTextField(x, 25+i*18, 45, 16, f9, true, terapiPanel, null, null);  // "9.999"
			x += (mAntirejDos[i].getWidth()+10);
			mAntirejDays[i]=gui.makeJTextField(x, 25+i*18, 35, 16, f9, true, terapiPanel, null, null);
		}
		gui.makeJLabel(getText(8), mAntirejDos[0].getX()+10, 8, -1, 16, f9, true, terapiPanel, null);
		gui.makeJLabel(getText(9), mAntirejDays[0].getX()+5, 8, -1, 16, f9, true, terapiPanel, null);
		x=mAntirejDays[0].getX()+mAntirejDays[0].getWidth();
		terapiPanel.setSize(x+15, mAntirejDays[3].getY()+25);
		
		//------------ mOK and mRemove buttons  &&&&&
		x=mBanff.getX()+mBanff.getWidth();
		y=terapiPanel.getY()+terapiPanel.getHeight()+5;
		mOK=gui.makeJButton(App.localize(R_string.R.SAVE), x-161, y, 80, 16, f9, true, this, this, null);
		mRemove=gui.makeJButton(iSmartApp.getText(3, ""), x-80, y, 80, 16, f9, true, this, this, null);
		//----------- user and uid labels  &&&&		
		y=y+20;
		mAnv=gui.makeJLabel("", x-300, y, 300, 18, f9, true, this, null);
		mAnv.setHorizontalAlignment(SwingConstants.RIGHT);
		mUid=gui.makeJLabel("", 0, y+6, 50, 18, f9, false, this, null);
		//-----------------------------------------------------------	
		setSize(x+30,y+60);
		
		//------ window listener ------------------------
		gui.centerOnScreen(this);
		addWindowListener(this);
		updAntirejGUI();
		isInit=true;
	}//----end-makeGUI-----------------------------------------------------------------

	public void clearData() {
		txnoStr=""; idStr="";
		_isnew=true;
		mDate.clearGUI();
		mDate.doEnable(true);
		mOnDayTxt.setText("");
		mKlinDiagn.setSelectedIndex(0);
		mGrade.setSelectedIndex(0);
		mMNB.setSelectedIndex(0);
		mBanff.setSelectedIndex(0);
		mRejXtest.setSelectedIndex(0);
		for (int i=0; i<4; i++) {
			mAntirej[i].setSelectedIndex(0); mAntirejDos[i].setText(""); mAntirejDays[i].setText("");
		}
		updAntirejGUI();
		mAnv.setText("");
		mUid.setText("");
	
		mOK.setEnabled(App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX));
		mRemove.setEnabled(App.privileges.mayDelete(Privileges.PRIVILEGES.PRIV_NJURTX));
	}//---end-clearData------------------------------------------------------------------

	public static String getText(int z) {
		String lang=App.langStr;
		switch (z) {
		case 1:  if (lang.equals("SWE")) return "Rejektionsdata f\u00f6r ";
				 else return "Rejection data for ";
		case 2:  if (lang.equals("SWE")) return "Klinisk bed\u00f6mning";
				 else return "Clinical assessment";
		case 3:  if (lang.equals("SWE")) return "Sv\u00e5righetsgrad";
				 else return "Severity";
		case 4:  if (lang.equals("SWE")) return "Mellann\u00e5lsbiopsi";
				 else return "Core biopsy";
		case 5:  if (lang.equals("SWE")) return "Banff";
				 else return "Banff";
		case 6:  if (lang.equals("SWE")) return "Rejektionskorstest";
				 else return "Rejection crossmatch";
		case 7:  if (lang.equals("SWE")) return "Rejektionsbehandling";
				 else return "Rejection therapy";
		case 8:  if (lang.equals("SWE")) return "dos";
				 else return "dose";
		case 9:  if (lang.equals("SWE")) return "antal";
				 else return "number";
		case 10: if (lang.equals("SWE")) return "Dag ";
				 else return "Day ";
		case 12: if (lang.equals("SWE")) return "Rejektion";
				 else return "Rejection";
		case 20: if (lang.equals("SWE")) return "En rejektion med detta datum finns redan!";
				 else return "A rejection with this date already exists! ";
		case 30: if (lang.equals("SWE")) return "Skall rejektionsdata sparas?";
				 else return "Shall rejection data be saved? ";
		//---- klinisk bedomning
		case 100: if (lang.equals("SWE")) return "ingen rejektion";
		 		 else return "no rejection";
		case 101: if (lang.equals("SWE")) return "misst\u00e4nkt rejektion";
		 		 else return "suspected rejection";
		case 102: if (lang.equals("SWE")) return "trolig rejektion";
		 		 else return "probable rejection";
		case 103: if (lang.equals("SWE")) return "klar rejektion";
		 		 else return "certain rejection"; 
		//---- grade
		case 110: if (lang.equals("SWE")) return "reversibel";
 		 		  else return "reversible";
		case 111: if (lang.equals("SWE")) return "partiellt reversibel";
 		 		  else return "partially reversible";
		case 112: if (lang.equals("SWE")) return "icke reversibel";
 		 		  else return "not reversible"; 
		case 113: if (lang.equals("SWE")) return "ej bed\u00f6mbart";
					  else return "uncertain"; 
		//---- MNB
		case 120: if (lang.equals("SWE")) return "ej utf\u00f6rd";
 		 		  else return "not done";
		case 121: if (lang.equals("SWE")) return "konfirmerar rejektion";
 		 		  else return "confirm rejection";
		case 122: if (lang.equals("SWE")) return "visar ingen rejektion";
 		 		  else return "shows no rejection";
		case 123: if (lang.equals("SWE")) return "icke konklusivt";
 		 		  else return "not conclusive";
		//---- Banff
		case 130: if (lang.equals("SWE")) return "borderline";
	  		  	  else return "borderline";
		case 131: if (lang.equals("SWE")) return "grad I";
		  		  else return "grade I";
		case 132: if (lang.equals("SWE")) return "grad II";
		  		  else return "grade II";
		case 133: if (lang.equals("SWE")) return "grad IIA";
		  		  else return "grade IIA";
		case 134: if (lang.equals("SWE")) return "grad IIB";
		  		  else return "grade IIB";
		case 135: if (lang.equals("SWE")) return "grad III";
		  			else return "grade III";
		case 136: if (lang.equals("SWE")) return "kronisk (CAN/CLAD)";
		  			else return "chronic (CAN/CLAD)";
		case 137: if (lang.equals("SWE")) return "humoral avst\u00f6tning";
						else return "humoral rejection";
		//--- rejektionskorstest
		case 140: if (lang.equals("SWE")) return "negativ";
		  			else return "negative";
		case 141: if (lang.equals("SWE")) return "positiv";
		  			else return "positive";
		case 142: if (lang.equals("SWE")) return "tveksam";
		  			else return "borderline";
		}
		return "";
	}//---end-getText------------------------------------------------------------
	
	//---- Action listener -------------------
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == mOK) saveRejData();
		else if (e.getSource() == mRemove) deleteRejData();
	}//---end-actionPerformed-------------------------------------------------
		
	//---- item listener for ComboBoxt. Active only after init is done  -------------
	@Override public void itemStateChanged(ItemEvent e) {
		if (!isInit || (e.getStateChange() != ItemEvent.SELECTED)) return;
		if (e.getSource() == mMNB) adjustBanffMenu();
		else if (e.getSource() == mAntirej[0] || e.getSource() == mAntirej[1] || e.getSource() == mAntirej[2] || e.getSource() == mAntirej[3]) {
			updAntirejGUI();
		} 
	}//---end-itemStateChanged--------------------------------------------------
	
		//------- window listener ---------------------------------
		public void windowOpened(WindowEvent ev) {}
		public void windowClosing(WindowEvent ev) { setClosed(); }
		public void windowClosed(WindowEvent ev) {}
		public void windowIconified(WindowEvent ev) {}
		public void windowDeiconified(WindowEvent ev) {}
		public void windowActivated(WindowEvent ev) {}
		public void windowDeactivated(WindowEvent ev) {}
		
}//----------END class TxRejectionDialog ------------------------------------------------
