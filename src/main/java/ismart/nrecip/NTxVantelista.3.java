package ismart.nrecip;

import ismart.app.App;
import ismart.app.StatFunc;
import ismart.base.iSmartApp;
import ismart.coord.AdPanelFlik06;
import ismart.tx.nHLA;
import java.awt.event.ActionListener;
import java.awt.event.ItemListener;
import java.awt.event.KeyListener;
import java.util.Hashtable;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import obdeRio.PersonId;
import obdeRio.TextInputDialog;
import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasPanel;
import obderio.Privileges;
import obderio.db;

@SuppressWarnings("deprecation")
public class NTxVantelista extends rasPanel implements ListSelectionListener, KeyListener,TableModelListener, ChangeListener, ItemListener, ActionListener  {
	public rasDataDescriptor mDataDesc=null;
	boolean accABtoB=false;
	boolean curADonor=false;
	int curRowInData;
	String lastSelId="";
	
	static boolean b = false;
	CurDonor curDonor;
	rasDB mXtestList=new rasDB("");
	
	private JLabel donHLAtxt1;
	private JLabel donHLAtxt2;
	private JLabel donXtestUserstamp;
	private JLabel donRecName;
	JTable mVlTable;
	private JTextField mPnr,mScnr,donId,donScnr,donAge,donRec;
	private JTextField donXtestTtiter,donXtestBtiter,donKDRI,donBlgr;
	private JTextArea mVlText,mNotText;
	private JCheckBox selAv,mFtur,accHCV,aktAB,mSNx,ciDSA,visaKvitto;
	
	private JComboBox<String> selBlgr,mPankrVal,donXtestT,donXtestB,mMMProg;
	private DCDDialog mDCDDialog;
	private AdPanelFlik06 mNjurflik=null;

	private void updateVlData(int z) {
		if (!App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX))
			return;
		String ps="";
		JCheckBox box = null;
		if (z>0 && z < 4) {
			if (z == 1)
				box = accHCV;
			else if (z == 2)
				box = aktAB;
			else if (z == 3)
				box = mFtur;
			ps = box.isSelected() ? "'J'" : "'N'";
		} else if (z==4) {
			String[] chstr = {"","C","A","O","B"};
			int p = mPankrVal.getSelectedIndex();
			if (p==0)
				ps="null";
			else
				ps = "'"+chstr[p]+"'";
		} else if (z==5) {
			String[] chstr = {"","S","L"};
			int p = mMMProg.getSelectedIndex();
			if (p==0)
				ps="null";
			else
				ps = "'"+chstr[p]+"'";
		} else if (z==6) {
			ps = mSNx.isSelected() ? "'J'" : "'N'";
		} else
			return;
		
		
		int g = mVlTable.getSelectedRow();
		if (g==-1) return;

		String s = getText(100) +mVlTable.getValueAt(g, 2) +" " +mVlTable.getValueAt(g, 3) +getText(101);
		String p="";
		if (box != null)
			p = box.isSelected() ? getText(53+2*(z-1)) : getText(53+2*(z-1)+1);
		else if (z==4)
			p = getText(95+mPankrVal.getSelectedIndex());
		else if (z==5)
			p = getText(109+mMMProg.getSelectedIndex());
		else if (z==6)
			p = mSNx.isSelected() ? getText(86) : getText(87);
		s += p;
		if (JOptionPane.showConfirmDialog(this, s,"",JOptionPane.YES_OPTION) != JOptionPane.YES_OPTION) {
			if (z==1) accHCV.setSelected(!accHCV.isSelected());
			else if (z==2) aktAB.setSelected(!aktAB.isSelected());
			else if (z==3) mFtur.setSelected(!mFtur.isSelected());
			else if (z==6) mSNx.setSelected(!mSNx.isSelected());
			return;
		}

		String idstr = mDataDesc.findData("id", curRowInData);
		s = "update "+App.getDB() + ".dbo.tplist set ";
		if (z==1)
			s += "accHCV="+ps;
		else if (z==2)
			s += "aktAB="+ps;
		else if (z==3)
			s += "ftur="+ps;
		else if (z==4)
			s += "pankreas="+ps;
		else if (z==5)
			s += "MMP="+ps;
		else if (z==6)
			s += "SNx="+ps;
		else
			return;
		s += " where id="+idstr;
		
		s = App.sendDatabase(s);
		if (db.ERROR(s, true, " updating waiting list") ) {
			if (z==1) accHCV.setSelected(!accHCV.isSelected());
			else if (z==2) aktAB.setSelected(!aktAB.isSelected());
			else if (z==3) mFtur.setSelected(!mFtur.isSelected());
			 else if (z==6) mSNx.setSelected(!mSNx.isSelected());
			return;
		}
		s = "VL "+p;
		s = StatFunc.makeLoggStr(s, idstr, 0, 0, App.loginData.unit+iSmartApp.getUser(),App.getDB() );

		s = App.sendDatabase(s);
		table_getData();
		selectLast();
	}
	

	
	private void updateDCDdonor() {
		if (!App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX))
			return;
		String ps = rasDB.removeNonNumbers(mDataDesc.findData("birthdate", curRowInData));
		ps += "-"+mDataDesc.findData("code1",  curRowInData);
		
		String curDCDVal = mDataDesc.findData("dcd",  curRowInData);
		mDCDDialog.setData(ps,mDataDesc.findData("name", curRowInData),curDCDVal);
		
		String s = mDCDDialog.getData();
		if (curDCDVal.equals(s))
			return;
		if (JOptionPane.showConfirmDialog(this, iSmartApp.getText(102, ""),"",JOptionPane.YES_OPTION) != JOptionPane.YES_OPTION)
			return;
		
		String idstr = mDataDesc.findData("id", curRowInData);
		String s1 = "update " +App.getDB() +".dbo.tplist set dcd=";
		if (s.length() == 0)
			s1 += "null";
		else
			s1 += "'"+s.replace("'", "''")+"'";
		s1 += ", cc=cc+1 where id="+idstr;
		
		s1 = App.sendDatabase(s1);
		if (db.ERROR(s1, false, ""))
			JOptionPane.showMessageDialog(null, s1);
		else {
			table_getData();
			selectLast();
		}
	}
	
	public void tableitem_insertKommentar(int z) {
		if (z==0) return;
		TextInputDialog txtD = new TextInputDialog("", null, 300, 150, -1);
		
		String ps = db.adjustMacString(rasDB.maskTabReturn(txtD.getData()))	;
		if (ps.startsWith("CLOSE"))
			return;

		ps = getText(140+z)+ps.replace("'", "''") +" [' +  convert(char(19),getdate(),120) + ' " + App.getFullUser() +"]" +'\004'+'\004';
		String idstr = mDataDesc.findData("id", curRowInData);
		
		String s = "if (select kommentar from "+App.getDB()+".dbo.tplist where id="+idstr+") is not null";
		s += " update "+App.getDB();
		s += ".dbo.tplist set kommentar='"+ps+"'+kommentar, cc=cc+1 where id="+idstr;
		s += " else update "+App.getDB()+".dbo.tplist set kommentar='"+ps;
		s += "', cc=cc+1 where id="+idstr;
		
		s = App.sendDatabase(s);

		if (db.ERROR(s, true, "updating tplist data"))
			return;
		table_getData();
		selectLast();
	}
	
	
	public void setDonorData(String idstr, String dBlgr, String dScnr, String dAge,String dDR1, String dDR2,String dKDRI,AdPanelFlik06 nflik) {
		mNjurflik = nflik;
		curDonor = new CurDonor();
		curDonor.don_id = idstr;
		curDonor.don_blgr=dBlgr;
		curDonor.don_scnr=dScnr;
		curDonor.don_age=dAge;
		curDonor.don_DR1=dDR1;
		curDonor.don_DR2=dDR2;
		curDonor.don_KDRI=dKDRI;
		
		donId.setText(curDonor.don_id);
		donScnr.setText(curDonor.don_scnr);
		
		Hashtable<String,String> hlaData = nHLA.getHLAdata(curDonor.don_id);
		
		String hlaStr = nHLA.makeHLAstring(hlaData);
		int z = hlaStr.indexOf("DRB");
		if (z>0) {
			donHLAtxt1.setText(hlaStr.substring(0,z));
			donHLAtxt2.setText(hlaStr.substring(z));
		} else {
			donHLAtxt1.setText(hlaStr);
			donHLAtxt2.setText("");
		}
		
		donAge.setText(curDonor.don_age);
		
		donBlgr.setText(curDonor.don_blgr);
		donKDRI.setText(curDonor.don_KDRI);
		
		selAv.setSelected(false);
		selBlgr.setSelectedItem(curDonor.don_blgr);
		
		accABtoB = true;
		curADonor=true;
		
		String s = App.sendDatabase(getXtestSvar());
		if (!db.ERROR(s, true, " retrieving crossmatch list"))
			mXtestList = new rasDB(s);

		table_showTplist();
		enableADonorGUI(true);
	}

	private void setXtestMeny(String recId) {
		donXtestT.setSelectedIndex(0);
		donXtestB.setSelectedIndex(0);
		donXtestTtiter.setText("");
		donXtestBtiter.setText("");
		donXtestUserstamp.setText("");
		ciDSA.setSelected(false);
		for(int i=0; i<mXtestList.countRows(); i++) {
			if (mXtestList.getField(i, 2).equals(recId)) {
				String ps = mXtestList.getField(i, 4);
				if (ps.length()>0 && ps.charAt(0)=='N')
					donXtestT.setSelectedIndex(1);
				else if (ps.length()>0 && ps.charAt(0)=='P')
					donXtestT.setSelectedIndex(2);
					
				ps = mXtestList.getField(i, 5);
				if (ps.length()>0 && ps.charAt(0)=='N')
					donXtestB.setSelectedIndex(1);
				else if (ps.length()>0 && ps.charAt(0)=='P')
					donXtestB.setSelectedIndex(2);
				donXtestTtiter.setText(mXtestList.getField(i, 6));
				donXtestBtiter.setText(mXtestList.getField(i, 7));
				ps = mXtestList.getField(i, 10);
				if (ps.length()>19)
					ps = ps.substring(0,19);
				donXtestUserstamp.setText(iSmartApp.getText(26,"")+ps+iSmartApp.getText(27, "")+mXtestList.getField(i, 9));
				ps = mXtestList.getField(i, 11);
				ciDSA.setSelected(ps.length()>0 && ps.charAt(0)=='J');
			}
		}	
	}

	public void saveXtestSvar() {
		String recIdStr = mDataDesc.findData("id", curRowInData);
		
		String s = "if not exists (select don_id from PU.dbo.ddon_xtest where don_id=";
		s += curDonor.don_id+" and rec_id="+recIdStr+") insert into PU.dbo.ddon_xtest ";
		s += "(don_id,rec_id) values ("+curDonor.don_id+","+recIdStr+")";
		String s1 = "SQLLIST"+(char)1+s+(char)2;
	
		s = "update PU.dbo.ddon_xtest set rec_scnr='"+donRec.getText().replace("'", "''")+"',don_scnr='";
		s += curDonor.don_scnr+"',xtestT="+getXtextMeny(donXtestT)+",xtestB="+getXtextMeny(donXtestB);
		String ps = rasDB.removeNonNumbers(donXtestTtiter.getText());
		s += ",titerT="+(ps.length() == 0 ? "null" : ps);
		ps = rasDB.removeNonNumbers(donXtestBtiter.getText());
		s += ",titerB="+(ps.length() == 0 ? "null" : ps);
		s += ",ciDSA="+(ciDSA.isSelected() ? "'J'" : "null");
		s += ",anv='"+App.getFullUser() +"',tstamp=(select getdate()) where don_id=";
		s += curDonor.don_id +" and rec_id="+recIdStr;
		
		s1 += ((char)1)+s+((char)2) + ((char)1)+getXtestSvar()+((char)2);
		s = App.sendDatabase(s1);

		boolean[] b1 = db.ERROR_multi(s, true);
		if (db.getMultiERROR(b1, 2)) return;
		
		if (visaKvitto.isSelected()) {
			ps = db.extractSqlAnswer(s, 1);
			if (ps.length()==0)
				ps = "Data sparades";
			db.message(ps);
		}
		s = db.extractSqlAnswer(s, 2);
		mXtestList = new rasDB(s);
		donXtestT.setSelectedIndex(0);
		donXtestB.setSelectedIndex(0);
		donXtestTtiter.setText("");
		donXtestBtiter.setText("");
		donRec.setText("");
		donRecName.setText("");
		donXtestUserstamp.setText("");
		ciDSA.setSelected(false);
	}
	
	public String getXtestSvar() {
		String s = "select don_id,don_scnr,rec_id,rec_scnr,xtestT,xtestB,";
		s += "titerT,titerB,text,anv,tstamp,ciDSA from PU.dbo.ddon_xtest ";
		s += "where don_id="+curDonor.don_id;		
		return s;
	}

	private String getXtextMeny(JComboBox<String> box) {
		int z = box.getSelectedIndex();
		if (z==1) 
			return "'N'";
		else if (z==2)
			return "'P'";
		else
			return "null";
	}

	private int findXtest(String recId) {
		int r=0;
		for(int i=0; i<mXtestList.countRows(); i++) {
			if (mXtestList.getField(i, 2).equals(recId)) {
				if (!mXtestList.getField(i, 0).equals(curDonor.don_id))
					return -1;
				r = 0;
				String ps = mXtestList.getField(i, 4);
				if (ps.length()>0 && ps.charAt(0)=='P')
					r += 2;
				ps = mXtestList.getField(i, 5);
				if (ps.length()>0 && ps.charAt(0)=='P')
					r +=1;
				ps = mXtestList.getField(i, 11);
				if (ps.length()>0 && ps.charAt(0)=='J') {
					r+=2;
				}
					
				return r;
			}
		}
		return -1;	
	}
	
	public boolean updateLastSerum(boolean b, int row) {
        if (JOptionPane.showConfirmDialog(this, iSmartApp.getText(102, ""),"",JOptionPane.YES_OPTION) != JOptionPane.YES_OPTION)
        	return false;
		String s="update "+App.getDB()+".dbo.tplist set sndRemind=";
		s += b ? "'J'" : "null";
		s += ",sndRanv='"+App.getFullUser()+"',sndRtime=(select getdate()) ";
		s +="where id="+mVlTable.getValueAt(row,12);
		s = App.sendDatabase(s);
		table_getData();
		return true;
	}	
	
	public void showVlInfo(String scnr) {
		lastSelId = "";
		mVlText.setText("");
		mNotText.setText("");
		int z = findPositionInData_scnr(scnr);
		if (z != -1) {
			mVlText.setText(db.restoreMacString(rasDB.demaskTabReturn(mDataDesc.findData("tptext",z))));
			mNotText.setText(db.restoreMacString(rasDB.demaskTabReturn(mDataDesc.findData("kommentar",z))));
		} else {
			String s = "select tptext, kommentar from ";
			s += App.getDB()+".dbo.tplist where scnr='"+scnr+"'";
			s = App.sendDatabase(s);
			if (db.ERROR(s, true, s))
				return;
			rasDB rDb = new rasDB(s);
			mVlText.setText(db.restoreMacString(rasDB.demaskTabReturn(rDb.getField(0, 0))));
			mNotText.setText(db.restoreMacString(rasDB.demaskTabReturn(rDb.getField(0, 1))));
		}
		mVlText.setCaretPosition(0);
		mNotText.setCaretPosition(0);
		
		enableRecipientGUI(false);
		enablePatientGUI(false);
	}
	
	public void findOfflist() {
		String s=mPnr.getText().trim();
		s = rasDB.removeNonNumbers(s);
		String eStr = App.loginData.unit;
		
		String bdate,code1;
		if (s.length() == 12 && PersonId.testPersonnummerSE(bdate=s.substring(0,8), code1=s.substring(8))) {
			String ps = "select tptext, kommentar from PU.dbo.unique_id b inner join "+App.getDB()+".dbo.tplist a on b.uid=a.id where b.birthdate='"+bdate+"' ";
			ps += "and b.code1='"+code1+"'";
			if (eStr.length()>0 && !eStr.equals("mast"))
				ps += " and enhKod='"+eStr+"'";
			ps = App.sendDatabase(ps);
			if (db.ERROR(ps, true, ps)==false && !ps.trim().equals("OK")) {
				rasDB rDb = new rasDB(ps);
				mVlText.setText(rasDB.demaskTabReturn(rDb.getField(0, 0)));
				mNotText.setText(rasDB.demaskTabReturn(rDb.getField(0, 1)));
				return;
			}
		}
		s = mScnr.getText().trim();
		s = rasDB.removeNonNumbers(s);
		if (s.length() > 4) {
			 String ps = "select tptext, kommentar from "+App.getDB()+".dbo.tplist where scnr='"+s+"'";
			 if (eStr.length()>0 && !eStr.equals("mast"))
			 	ps += " and enhKod='"+eStr+"'";
			 ps = App.sendDatabase(ps);
			 if (db.ERROR(ps, true, ps)==false && !ps.trim().equals("OK")) {
				 rasDB rDb = new rasDB(ps);
				 mVlText.setText(rasDB.demaskTabReturn(rDb.getField(0, 0)));
				 mNotText.setText(rasDB.demaskTabReturn(rDb.getField(0, 1)));
				 return;
			 }
		}
	}
	
	private void changeReminder() {
	}

}
