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

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasTidpunkt;

import obderio.Privileges;
import obderio.R_string;
import obderio.date;
import obderio.db;
import obderio.gui;
import obderio.sql;

public class TxComplicationDialog extends JDialog implements ActionListener, ItemListener, WindowListener 
{
	private static final long serialVersionUID = -5393409238194780094L;
	Object mPar;
	App.PANEL parType=null;
	int parDRow;
	private String mIdStr, idStr, txnoStr;
	boolean _init=false, _isnew=true;
	int lockKatAt=-1;
	private JLabel mKatTxt, mAnv, mUid;
	private JComboBox<String> mKat, mTyp;
	private JTextArea mText;
	private JButton mOK;
	private JButton mRemove;
	private rasTidpunkt mDate;
	private rasDB mData;
	public TxComplicationDialog(Object par, App.PANEL pType)
	{
		mPar=par;
		parType=pType;
		makeGUI();
	}
	public static String makeSQLselectStr(String db, String id, String txno)
	{
		String s="select id,txno,convert(char(8),date,112),kat,typ,txt,uid,anv,";
		s+="tstamp,cc from "+db+".dbo.smart_comp where id="+id;
		s+=" and txno="+txno+" and organ='N' order by date";
		return s;
	}
	public void initW(int pRow, rasDB data, String idstr)
	{
		parDRow=pRow;
		mData=data;
		mIdStr=idstr;
		if (pRow!=-1)
		{
			idStr=findData("id");
			txnoStr=findData("txno");
			_isnew=false;
			showData();
		}
	}
	public void initW(String id, String txno, String idstr, boolean iscomp)
	{
		clearData(iscomp);
		parDRow=-1;
		mData=new rasDB("");
		mIdStr=idstr;
		idStr=id;
		txnoStr=txno;
		mKat.setSelectedIndex(iscomp ? 0 : 6);
		lockKatAt=iscomp ? -1 : 6;
		if (!iscomp) mDate.showToday();
		mDate.doEnable(iscomp);
		mDate.doDim(!iscomp);
		if (iscomp) mDate.focusDag();
		setVisible(true);
	}
	public void setClosed()
	{
		if (!isVisible()) return;
		String d=mDate.getDate();
		if (db.dateToInt(d)!=date.RAS_NO_DATE) saveCompData();
		clearData(true);
		setVisible(false);
	}
	public String findData(String col)
	{
		if (parType==App.PANEL.NJTXRECIPIENT)
		{
			return ((NjTxRecipPanel)mPar).ddesc.findChildData(col, "smart_comp", parDRow);
		}
		else if (parType==App.PANEL.LUTXRECIPIENT) return ((LuTxRecipPanel)mPar).mDataDesc.findChildData(col, "smart_comp", parDRow);
		else if (parType==App.PANEL.PATXRECIPIENT) return ((PaTxRecipPanel)mPar).mDataDesc.findChildData(col, "smart_comp", parDRow);
		else if (parType==App.PANEL.NTXDIALOG)
		{
			if (col.equals("id")) return mData.getField(parDRow, 0);
			else if (col.equals("txno")) return mData.getField(parDRow, 1);
			else if (col.equals("date")) return mData.getField(parDRow, 2);
			else if (col.equals("kat")) return mData.getField(parDRow, 3);
			else if (col.equals("typ")) return mData.getField(parDRow, 4);
			else if (col.equals("txt")) return mData.getField(parDRow, 5);
			else if (col.equals("uid")) return mData.getField(parDRow, 6);
			else if (col.equals("anv")) return mData.getField(parDRow, 7);
			else if (col.equals("tstamp")) return mData.getField(parDRow, 8);
			else if (col.equals("cc")) return mData.getField(parDRow, 9);
		}
		return "";
	}
	public void getData()
	{
		if (parType==App.PANEL.NJTXRECIPIENT)
		{
			((NjTxRecipPanel)mPar).ddesc.refreshChildData("smart_comp");
			((NjTxRecipPanel)mPar).mTxPanel.showComplicationsList();
		}
		else if (parType==App.PANEL.LUTXRECIPIENT)
		{
			((LuTxRecipPanel)mPar).mDataDesc.refreshChildData("smart_comp");
			((LuTxRecipPanel)mPar).mTxPanel.showComplicationsList();
		}
		else if (parType==App.PANEL.PATXRECIPIENT)
		{
			((PaTxRecipPanel)mPar).mDataDesc.refreshChildData("smart_comp");
			((PaTxRecipPanel)mPar).mTxPanel.showComplicationsList();
		}
	}
	public String getParTableName()
	{
		String tname=App.getDB();
		if (parType==App.PANEL.NJTXRECIPIENT) tname+=".dbo.smart_tx";
		else if (parType==App.PANEL.NTXDIALOG) tname+=".dbo.smart_tx";
		else if (parType==App.PANEL.LUTXRECIPIENT) tname+=".dbo.lung_tx";
		else if (parType==App.PANEL.PATXRECIPIENT) tname+=".dbo.pancreas_tx";
		else tname="";
		return tname;
	}
	public void showData()
	{
		setTitle(getText(1)+mIdStr);
		mDate.showData(findData("date"));
		mDate.doEnable(false);
		mDate.doDim(false);
		String katStr=findData("kat");
		int z=(katStr.length()>0 ? Integer.parseInt(katStr) : 1);
		if (z==10) z=4;
		else if (z==11) z=5;
		else if (z==5) z=6;
		else z--;
		lockKatAt=-1;
		mKat.setSelectedIndex(z);
		lockKatAt=mKat.getSelectedIndex();
		String typStr=findData("typ");
		if (z<5 && typStr.length()>0) mTyp.setSelectedItem(findTyp(typStr, convertKatToCodesystemId(z), parType, true));
		else mTyp.setSelectedIndex(0);
		String textStr=findData("txt");
		textStr=db.restoreMacString(db.demaskTabReturn(textStr));
		mText.setText(textStr);
		mText.setCaretPosition(0);
		String stampStr=findData("tstamp");
		if (stampStr.length()>19) stampStr=stampStr.substring(0, 19);
		mAnv.setText(findData("anv")+"  "+stampStr);
		mUid.setText("#"+findData("uid"));
		mOK.setEnabled(App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX));
		mRemove.setEnabled(App.privileges.mayDelete(Privileges.PRIVILEGES.PRIV_NJURTX));
		gui.centerOnScreen(this);
		setVisible(true);
	}
	public void clearData(boolean iscomp)
	{
		txnoStr="";
		idStr="";
		_isnew=true;
		lockKatAt=-1;
		mDate.clearGUI();
		mDate.doEnable(true);
		mAnv.setText("");
		mKat.setSelectedIndex(iscomp ? 0 : 6);
		mTyp.setSelectedIndex(0);
		mText.setText("");
		mAnv.setText("");
		mOK.setEnabled(true);
		mRemove.setEnabled(false);
		mUid.setText("");
		(iscomp ? mDate : mText).requestFocusInWindow();
	}
	private void fillKatTypList()
	{
		if (!_init) return;
		if (lockKatAt!=-1)
		{
			_init=false;
			mKat.setSelectedIndex(lockKatAt);
			_init=true;
		}
		else
		{
			mTyp.removeAllItems();
			mTyp.addItem("");
			int z=mKat.getSelectedIndex();
			String[] exclude = null;
			if (z<5)
			{
				int kat=convertKatToCodesystemId(z);
				int[] subkat=getSubkat(kat, parType);
				if (parType == App.PANEL.PATXRECIPIENT) exclude = AdjustPancreasList();
				ArrayList<String> list=CodeSystemPanel.getTextList(kat, subkat, exclude,false);
				for (int i=0; i<list.size(); i++) mTyp.addItem(list.get(i));
			}
			gui.adjustJComboBoxWidth(mTyp);
			mTyp.setEnabled(z<5);
		}
	}
	public static String[] AdjustPancreasList()
	{
		String[] nn= {"4", "5", "7","8","9"};
		return nn;
	}
	public static String convertKatIndexToString(int idx)
	{
		if (idx==6) return "5";
		if (idx==4) return "10";
		if (idx==5) return "11";
		return String.valueOf(idx+1);
	}
	public static int convertKatToCodesystemId(int id)
	{
		if (id==0) return CodeSystemPanel.COMPL_GRAFT;
		if (id==1) return CodeSystemPanel.COMPL_INFECTION;
		if (id==2) return CodeSystemPanel.COMPL_GENERAL;
		if (id==3) return CodeSystemPanel.MALIGNANCY;
		if (id==4) return CodeSystemPanel.SAE;
		return -1;
	}
	/** Typens text (toText) eller kod, sökt först inom de subkat som typlistan visar, sist i alla (egen databas, masterläge) */
	public static String findTyp(String s, int kat, App.PANEL parType, boolean toText)
	{
		String r="";
		int[] sk=getSubkat(kat, parType);
		for (int i=0; i<=sk.length && r.length()==0; i++)
		{
			int k=i<sk.length ? sk[i] : -1;
			r=toText ? CodeSystemPanel.getTextFromCode(s, kat, k) : CodeSystemPanel.getCodeFromText(s, kat, k);
		}
		return r;
	}
	public static int[] getSubkat(int kat, App.PANEL parType)
	{
		if (kat==CodeSystemPanel.COMPL_GRAFT)
		{
			if(parType==App.PANEL.NJTXRECIPIENT || parType==App.PANEL.NTXDIALOG)
			{
				if (App.getDB().equals("MA")) return new int[] {1,10};
				return new int[] {1}; //njure
				}
			
			else if (parType==App.PANEL.LUTXRECIPIENT) return new int[] {2}; //lunga
			else if (parType==App.PANEL.PATXRECIPIENT) return new int[] {1,3}; //bukspottkörtel
		}
		else if (kat==CodeSystemPanel.SAE) return new int[] {1};
		return new int[] {-1};
	}
	
	
	private void saveCompData()
	{
		String s="";
		String p1="";
		if (_isnew)
		{
			p1=mDate.getDate();
			if (db.dateToInt(p1)==date.RAS_NO_DATE)
			{
				JOptionPane.showMessageDialog(this, iSmartApp.getText(105, ""));
				mDate.showToday();
				mDate.requestFocusInWindow();
				return;
			}
		}
		else s=makeUpdateStr();
		if (!_isnew && s.length()==0) return;
		if (JOptionPane.showConfirmDialog(this, getText(30), "", JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) return;
		if (_isnew)
		{
			p1=rasDB.removeNonNumbers(db.formatDate(p1, 1));
			s="insert into "+App.getDB()+".dbo.smart_comp ";
			s+="(id,txno,date,cc,anv,tstamp,kat,typ,txt,organ) values (";
			s+=idStr;
			s+=","+txnoStr+",'"+p1+"',1,'";
			s+=App.getFullUser()+"',(select getdate()),";
			int z=mKat.getSelectedIndex();
			p1=convertKatIndexToString(z);
			String ps=(String)mTyp.getSelectedItem();
			if (ps.length()!=0) ps=findTyp(ps, convertKatToCodesystemId(z), parType, false);
			s+=p1+","+(ps.length()==0 ? "null" : ps)+",";
			ps=mText.getText();
			ps=db.maskTabReturn(db.adjustMacString(ps)).trim();
			s+=(ps.length()==0 ? "null" : "'"+ps.replace("'", "''")+"'");
			if (parType==App.PANEL.NJTXRECIPIENT || parType==App.PANEL.NTXDIALOG)
			{
				ps="'N'";
			}
			else if (parType==App.PANEL.LUTXRECIPIENT)
			{
				ps="'U'";
			}
			else if (parType==App.PANEL.PATXRECIPIENT)
			{
				ps="'P'";
			}
			else ps="null";
			s+=","+ps+")";
		}
		else
		{
			String curCc=findData("cc"); int cc=(curCc.length()>0 ? Integer.parseInt(curCc) : 0 );
			s="update "+App.getDB()+".dbo.smart_comp set "+s;
			s+=", anv='"+App.getFullUser()+"'"; 
			s+=", tstamp=(select getdate()),cc=cc+1";
			s+=" where uid="+findData("uid");
			if (cc>0) s+=" and cc="+String.valueOf(cc);
		}
		String tname=getParTableName();
		String selstr=" where id="+idStr+" and txno="+txnoStr;
		String s2="if (select cc from "+tname+selstr+") is null update "+tname;
		s2+=" set cc=1"+selstr+" else update "+tname+" set cc=cc+1"+selstr;
		s="SQLLIST\u0001"+s+'\u0002'+'\u0001'+s2+'\u0002';
		s=App.sendDatabase(s);
		db.ERROR_multi(s, true);
		getData();
		clearData(true);
		setVisible(false);
	}
	private void deleteCompData()
	{
		if (JOptionPane.showConfirmDialog(this,iSmartApp.getText(104, ""), "", JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) return;
		String tname=getParTableName();
		String s="delete from "+App.getDB()+".dbo.smart_comp where uid="+findData("uid");
		String selstr=" where id="+idStr+" and txno="+txnoStr;
		String s2="if (select cc from "+tname+selstr+") is null update "+tname;
		s2+=" set cc=1"+selstr+" else update "+tname+" set cc=cc+1"+selstr;
		s="SQLLIST\u0001"+s+'\u0002'+'\u0001'+s2+'\u0002';
		s=App.sendDatabase(s);
		db.ERROR_multi(s, true);
		getData();
		clearData(true);
		setVisible(false);
	}
	private String makeUpdateStr()
	{
		String s="";
		String kat="";
		int z=mKat.getSelectedIndex();
		String katStr=convertKatIndexToString(z);
		if (z==6) kat="5"; else if (z==4) kat="10"; else if (z==5) kat="11"; else kat=String.valueOf(z+1);
		s=sql.updSQLstr_int(s,"kat",katStr,kat);
		String ps=(String)mTyp.getSelectedItem();
		ps=(z>4 ? "" : findTyp(ps, convertKatToCodesystemId(z), parType, false));
		s=sql.updSQLstr_int(s, "typ", findData("typ"), ps);
		ps=mText.getText();
		if (ps.length()>0) ps=db.maskTabReturn(db.adjustMacString(ps)).trim();
		s=sql.updSQLstr_str(s, "txt", findData("txt"), ps);
		return s;
	}
	public static String printAllData(rasDataDescriptor ddesc, int row)
	{
		String retur="";
		retur+=ddesc.findData("date", row);
		String katStr=ddesc.findData("kat", row);
		if (katStr.length()==0) return "";
		int z=Integer.parseInt(katStr); 
		if (z==10) z=4; else if (z==11) z=5; else if (z==5) z=6; else z--;
		retur+=" "+getText(2+z);
		String typStr=ddesc.findData("typ", row);
		if (z<5 && typStr.length()>0) retur+=":  "+findTyp(typStr, convertKatToCodesystemId(z), App.PANEL.NJTXRECIPIENT, true); // skrivs ut från njurpanelen
		String textStr=ddesc.findData("txt", row);
		textStr=db.restoreMacString(textStr);
		if (textStr.length()>0) retur+="  Kommentar: "+textStr;
		return "<font size=3>"+retur+"</font>";
	}
	static Hashtable<String, String> translate=null;
	public static Hashtable<String, String> getTranslateHash(String s)
	{
		if (translate==null)
		{
			translate=new Hashtable<String, String>();
			translate.put(App.getDB()+".dbo.smart_comp","KOMPLIKATIONER");
			App.addStandardTranslate(translate);
			translate.put("krea","KREATININ");
		}
		return translate;
	}
	public static String printConvert(String colname, String data)
	{
		if (data.length()==0) return data;
		return data;
	}
	protected void makeGUI()
	{
		Font f9=new Font("Verdana",Font.PLAIN,9);
		setAlwaysOnTop(true);
		setLayout(null);
		int x,y;
		String s=App.localize(R_string.R.DATE)+":";
		x=20; y=10;
		mDate=new rasTidpunkt(s, false, x, y, this, f9, null);
		mDate.doEnable(true);
		mDate.doDim(false);
		s=getText(20)+":";
		x=20; y+=22;
		mKatTxt=gui.makeJLabel(s, x, y, -1, 18, f9, true, this, null);
		x+=5+mKatTxt.getWidth();
		mKat=gui.makeJComboBox(x, y+2, 120, 16, f9, false, true, this, this, null);
		for (int i=0; i<7; i++) mKat.addItem(getText(2+i));
		gui.adjustJComboBoxWidth(mKat);
		s=getText(21)+":";
		x=20; y+=22;
		gui.makeJLabel(s, x, y, -1, 18, f9, true, this, null);
		mTyp=gui.makeJComboBox(mKat.getX(), y+2, 160, 16, f9, false, true, this, this, null);
		mTyp.setMaximumRowCount(80);
		s=getText(22)+":";
		x=20; y+=22;
		gui.makeJLabel(s, x, y, -1, 18, f9, true, this, null);
		mText=gui.makeJTextArea(0,0,280,80, f9, true, this, false, null);
		mText.setLineWrap(true);
		mText.setWrapStyleWord(true);
		JScrollPane sc1=new JScrollPane(mText);
		sc1.setEnabled(true);
		JPanel pan=gui.makeJPanel(mKat.getX(),y,272,62,null,this,'B');
		pan.add(sc1);
		x=pan.getX()+pan.getWidth();
		y=pan.getY()+pan.getHeight();
		s=App.localize(R_string.R.SAVE);
		y+=4;
		mOK=gui.makeJButton(s, x-162, y, 80, 16, f9, true, this, this, null);
		mRemove=gui.makeJButton(iSmartApp.getText(3, ""), x-80, y, 80, 16, f9, true, this, this, null);
		y+=22;
		mAnv=gui.makeJLabel("", x-300, y, 300, 18, f9, true, this, null);
		mAnv.setHorizontalAlignment(SwingConstants.RIGHT);;
		mUid=gui.makeJLabel("", 0, y+6, 50, 18, f9, false, this, null);;
		setSize(x+30,y+60);
		gui.centerOnScreen(this);
		addWindowListener(this);
		_init=true;
		fillKatTypList();
	}
	public static String getText(int z)
	{
		boolean SW=App.langStr.contentEquals("SWE");
		switch (z)
		{
		case 1: return SW ? "Komplikation för " : "Complication for " ;
		case 2: return SW ? "Graftrelaterad komplikation" : "Graft related";
		case 3: return SW ? "Infektion" : "Infection";
		case 4: return SW ? "Generell komplikation" : "General";
		case 5: return SW ? "Malignitet" : "Malignancy";
		case 6: return SW ? "Allvarlig avvikande händelse" : "Serious adverse event";
		case 7: return SW ? "Allvarlig biverkan" : "Serious ???";
		case 8: return SW ? "Kommentar" : "Commentary";
		case 20: return SW ? "Kategori" : "Category";
		case 21: return SW ? "Typ" : "Type";
		case 22: return SW ? "Text" : "Text";
		case 30: return SW ? "Skall komplikationsdata sparas?" : "Shall complication data be saved? ";
		}
		return "";
	}
	public void windowActivated(WindowEvent arg0) {}
	public void windowClosed(WindowEvent arg0) {}
	public void windowClosing(WindowEvent arg0) {setClosed();}
	public void windowDeactivated(WindowEvent arg0) {}
	public void windowDeiconified(WindowEvent arg0) {}
	public void windowIconified(WindowEvent arg0) {}
	public void windowOpened(WindowEvent arg0) {}
	public void itemStateChanged(ItemEvent e) 
	{
		if (e.getStateChange()!=ItemEvent.SELECTED) return;
		if (e.getSource()==mKat) fillKatTypList();
	}
	public void actionPerformed(ActionEvent e) 
	{
		if (e.getSource()==mOK) saveCompData();
		else if (e.getSource()==mRemove) deleteCompData();
	}
}
