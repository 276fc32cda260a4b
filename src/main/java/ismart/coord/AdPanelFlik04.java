package ismart.coord;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.Paragraph;

import ismart.app.App;
import ismart.base.iSmartApp;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import org.w3c.dom.NodeList;

import obdeRio.GetScandiaAuth;
import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasHtmlViewer;
import obdeRio.rasPDFeditor;
import obdeRio.rasPanel;
import obdeRio.rasScrollPane;
import obdeRio.rasTidpunkt;

import obderio.Privileges;
import obderio.R_string;
import obderio.Roles;
import obderio.crypt;
import obderio.db;
import obderio.gui;
import obderio.lang;
import obderio.sql;

public class AdPanelFlik04 extends rasPanel implements ItemListener,
ActionListener, ListSelectionListener, TableModelListener, ChangeListener
{
	private static final long serialVersionUID = 1111816943270349604L;
	boolean isInit=false;
	boolean donregSigned=false;
	boolean isDCD=false;
	String curTcc;
	KontakterPanel kontaktPanel;

	public static String[] undantagKoder={"CO","HE","KI","LI","LU","PA","OT"};
	public static String[] undantagOrgan={"Cornea","Hjärta","Njurar","Lever","Lungor","Pankreas","Annat organ"};
	
	public JPanel diagnPanel, kommPanel, donregPanel, donBeslPanel;
	JLabel mSignDonTxt, mUndantagTxt, mGrundTxt, mNarstTxt;
	JCheckBox mAngio;
	JCheckBox[] mDiaSamt, mGrundBeslut, mNarstaende, mFaxDok;
	rasTidpunkt[] tidpDiagn;
	JTextArea mKommentar, mDonregText, mUndantag, mNarst;
	JScrollPane sc1,sc2,sc3,sc4;
	JComboBox<String> mDonregList,mDonbeslList;
	JPopupMenu mUndantagMenu;
	JCheckBoxMenuItem[] undantagItems;
	JButton mAddKomm, mDonForm, mDonReg, mSignDonReg, mSave;
	JButton mUndantagBut;
	
	public AdPanelFlik04(AdPanelBas par) 
	{
		mAdPar=par;
		makeGUI();
	}

	
	
	@Override
	public void leave() 
	{ 
		mAdPar.saveData(4,false);
	}

	@Override
	public void enter()
	{
		adjustDiagnPanel();
		kontaktPanel.reset();
	}
	
	
	
	@Override
	public void showData() 
	{
		adjustDiagnPanel();
		mAngio.setSelected(mAdPar.findData("cerebralangio").equals("J"));
		
		if(!isDCD)
		{
			tidpDiagn[0].showData(mAdPar.findData("tidp_diagn1"));
			tidpDiagn[1].showData(mAdPar.findData("tidp_diagn2"));
			tidpDiagn[2].showData(mAdPar.findData("tidp_angio"));
			tidpDiagn[3].showData(mAdPar.findData("tidp_dodforkl"));
			tidpDiagn[4].showData(mAdPar.findData("tidp_samtycke"));
			tidpDiagn[5].showData(mAdPar.findData("tidp_opplan"));
			tidpDiagn[6].showData(mAdPar.findData("tidp_opstart"));
			tidpDiagn[7].showData(mAdPar.findData("tidp_insitu"));
			tidpDiagn[8].showData(mAdPar.findData("tidp_opslut"));
		}
		else
		{
			tidpDiagn[0].showData(mAdPar.findData("tidp_planavslut"));
			tidpDiagn[1].showData(mAdPar.findData("tidp_samtycke"));
			tidpDiagn[2].showData(mAdPar.findData("tidp_avslut"));
			tidpDiagn[3].showData(mAdPar.findData("tidp_asystoli"));
			tidpDiagn[4].showData(mAdPar.findData("tidp_notouch"));
			tidpDiagn[5].showData(mAdPar.findData("tidp_dodforkl"));
			tidpDiagn[6].showData(mAdPar.findData("tidp_opstart"));
			tidpDiagn[7].showData(mAdPar.findData("tidp_insitu"));
			tidpDiagn[8].showData(mAdPar.findData("tidp_opslut"));
		}
		for(int i=0; i<9; i++)
			mDiaSamt[i].setSelected(tidpDiagn[i].getDate().length()>0);
		String ps=mAdPar.findData("status");
		mAdPar.mStatus.setSelectedIndex(ps.equals("") ? 0 : Integer.parseInt(ps)-1);
		
		kontaktPanel.reset();
		
		ps=db.restoreMacString(mAdPar.findData("nkommtext"));
		mKommentar.setText(rasDB.demaskTabReturn(ps));
		mKommentar.setCaretPosition(0);
		
		curTcc=mAdPar.findData("tcc");
		
		ps=mAdPar.findData("fax");
		for(int i=0; i<4; i++)
			mFaxDok[i].setSelected((ps.length() > i) && (ps.charAt(i)=='J'));
		
		ps=mAdPar.findData("donreg_val");
		mDonregList.setSelectedIndex(ps.length()==0 ? 0 : 
			Integer.parseInt(ps));
		ps=db.restoreMacString(mAdPar.findData("donreg_text"));
		mDonregText.setText(rasDB.demaskTabReturn(ps));
		// now signature
		ps=mAdPar.findData("donreg_anv");
		if(ps.length()>0)
		{
			ps=getText(105)+ps+" "+mAdPar.findData("donreg_tstamp").substring(0,19);
			mSignDonTxt.setText(ps);
			mSignDonReg.setVisible(false);
			donregSigned=true;
		}
		else
		{
			mSignDonTxt.setText("");
			donregSigned=false;
		}
		
		ps=mAdPar.findData("beslut_val");
		mDonbeslList.setSelectedIndex(ps.length()==0 ? 0 : Integer.parseInt(ps));
		ps=mAdPar.findData("beslut_undantag");
		for(int i=0; i<undantagKoder.length; i++)
		{
			undantagItems[i].setSelected(ps.indexOf(undantagKoder[i]+":")!=-1);
		}
		
		ps=db.restoreMacString(mAdPar.findData("beslut_und"));
		mUndantag.setText(rasDB.demaskTabReturn(ps));
		ps=mAdPar.findData("beslut_grund");
		if(ps.length()==0)
			ps="NNNNNN";
		for(int i=0; i<6; i++)
			mGrundBeslut[i].setSelected((ps.length() > i) && 
					(ps.charAt(i)=='J'));
			
		ps=mAdPar.findData("beslut_narst");
		for(int i=0; i<10; i++)
			mNarstaende[i].setSelected((ps.length() > i) && (ps.charAt(i)=='J'));
		ps=db.restoreMacString(mAdPar.findData("beslut_anh"));
		mNarst.setText(rasDB.demaskTabReturn(ps));
		
		resizeFlik04();
		boolean maySave=App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_CD) &&
			!mAdPar.isGuestDB && !Roles.findRoles(Roles.ROLES.IVA);
		mSave.setEnabled(App.isMaster ? true : maySave);
		mAdPar.saveItem.setEnabled(App.isMaster ? true : maySave);
	}

	public void resizeFlik04()
	{ // hantera yttre storleksändringen
		if(!isInit) return;
		int x=kontaktPanel.getX();
		kontaktPanel.setLocation(x, diagnPanel.getY()+diagnPanel.getHeight());

		int w1=diagnPanel.getWidth();
		int w2=kontaktPanel.getWidth();
		if(w1 > w2)
			kontaktPanel.setSize(w1,kontaktPanel.getHeight());
		if(w1 < w2)
			diagnPanel.setSize(w1,diagnPanel.getHeight());
		
		int y=kontaktPanel.getY()+kontaktPanel.getHeight();
		for(JCheckBox box : mFaxDok)
			box.setLocation(x, y+=18);
		mSave.setLocation(x+4,y+=25);
		
		x+=kontaktPanel.getWidth();
		kommPanel.setLocation(x,kommPanel.getY());

		x+=kommPanel.getWidth();
		mDonForm.setLocation(x, mDonForm.getY());
		donregPanel.setLocation(x, donregPanel.getY());
		donBeslPanel.setLocation(x, donBeslPanel.getY());
		setPreferredSize(new Dimension(
				donBeslPanel.getX()+donBeslPanel.getWidth()+10,
				mSave.getY()+mSave.getHeight()+20));
	}
	
	public void updateCAngio()
	{
		if(isDCD) return;
		boolean b=mAngio.isSelected();
		mDiaSamt[2].setEnabled(b);
		if(!b)
		{
			mDiaSamt[2].setSelected(false);
			tidpDiagn[2].clearGUI();
			tidpDiagn[2].doEnable(false);
		}
		mAdPar.updateStatus();
	}

	public void updateDiagnTidp(int z)
	{
		mAdPar.updateStatus();
		boolean b=mDiaSamt[z].isSelected();
		tidpDiagn[z].doEnable(b);
		if(!b)
			tidpDiagn[z].clearGUI();
		else
		{
			tidpDiagn[z].showToday();
			tidpDiagn[z].focusTim();
		}
	}

	public String undantag_ImportScandia(NodeList list, String olddata)
	{
		String ps;
		for(int i=0; i<list.getLength(); i++)
		{
			ps=GetScandiaAuth.getFieldValue(list, i, "CODE");
			if(olddata.indexOf(ps)==-1)
				olddata+=ps+":";
		}
		return olddata;
	}
	
	protected String updFlikData(String oldstr) 
	{
		String s=oldstr;
		String ps="";
		StringBuffer buf=new StringBuffer();
		// tidpunkter
		if(isDCD)
		{
		s=tidpDiagn[0].testTidpunktUpdate(s,mAdPar.findData("tidp_planavslut"),"tidp_planavslut");
		s=tidpDiagn[1].testTidpunktUpdate(s,mAdPar.findData("tidp_samtycke"),"tidp_samtycke");
		s=tidpDiagn[2].testTidpunktUpdate(s,mAdPar.findData("tidp_avslut"),"tidp_avslut");
		s=tidpDiagn[3].testTidpunktUpdate(s,mAdPar.findData("tidp_asystoli"),"tidp_asystoli");
		s=tidpDiagn[4].testTidpunktUpdate(s,mAdPar.findData("tidp_notouch"),"tidp_notouch");
	
		s=tidpDiagn[5].testTidpunktUpdate(s,mAdPar.findData("tidp_dodforkl"),"tidp_dodforkl");
		s=tidpDiagn[6].testTidpunktUpdate(s,mAdPar.findData("tidp_opstart"),"tidp_opstart");
		s=tidpDiagn[7].testTidpunktUpdate(s,mAdPar.findData("tidp_insitu"),"tidp_insitu");
		s=tidpDiagn[8].testTidpunktUpdate(s,mAdPar.findData("tidp_opslut"),"tidp_opslut");
		}
		else
		{
		s=tidpDiagn[0].testTidpunktUpdate(s,mAdPar.findData("tidp_diagn1"),"tidp_diagn1");
		s=tidpDiagn[1].testTidpunktUpdate(s,mAdPar.findData("tidp_diagn2"),"tidp_diagn2");
		s=tidpDiagn[2].testTidpunktUpdate(s,mAdPar.findData("tidp_angio"),"tidp_angio");
		s=tidpDiagn[3].testTidpunktUpdate(s,mAdPar.findData("tidp_dodforkl"),"tidp_dodforkl");
		s=tidpDiagn[4].testTidpunktUpdate(s,mAdPar.findData("tidp_samtycke"),"tidp_samtycke");
	
		s=tidpDiagn[5].testTidpunktUpdate(s,mAdPar.findData("tidp_opplan"),"tidp_opplan");
		s=tidpDiagn[6].testTidpunktUpdate(s,mAdPar.findData("tidp_opstart"),"tidp_opstart");
		s=tidpDiagn[7].testTidpunktUpdate(s,mAdPar.findData("tidp_insitu"),"tidp_insitu");
		s=tidpDiagn[8].testTidpunktUpdate(s,mAdPar.findData("tidp_opslut"),"tidp_opslut");
		}
		s=sql.updSQLstr_str(s,"cerebralangio",mAdPar.findData("cerebralangio"),mAngio.isSelected() ? "J" : "");
		
		int z=mDonbeslList.getSelectedIndex();
		ps=z==0 ? "" : String.valueOf(z);
		s=sql.updSQLstr_int(s,"beslut_val",mAdPar.findData("beslut_val"),ps);
		buf=new StringBuffer();
		for(int i=0; i<undantagKoder.length; i++)
			if(undantagItems[i].isSelected())
				buf.append(undantagKoder[i]+":");
		if(check4UndantagDiff(buf.toString()))
			s=sql.updSQLstr_str(s,"beslut_undantag",mAdPar.findData("beslut_undantag"),buf.toString());
		ps=db.adjustMacString(rasDB.maskTabReturn(
				mUndantag.getText()));
		s=sql.updSQLstr_str(s,"beslut_und",mAdPar.findData("beslut_und"),ps);
		buf=new StringBuffer();
		for(int i=0; i<6; i++) buf.append(mGrundBeslut[i].isSelected() ? 'J' : 'N');
		ps=buf.toString();
		if(ps.equals("NNNNNN")) ps="";
		s=sql.updSQLstr_str(s,"beslut_grund",mAdPar.findData("beslut_grund"),ps);
		buf=new StringBuffer();
		for(int i=0; i<10; i++) buf.append(mNarstaende[i].isSelected() ? 'J' : 'N');
		ps=buf.toString();
		if(ps.equals("NNNNNNNNNN")) ps="";
		s=sql.updSQLstr_str(s,"beslut_narst",mAdPar.findData("beslut_narst"),ps);
		ps=db.adjustMacString(rasDB.maskTabReturn(mNarst.getText()));
		if(ps.length()>256)
			ps=ps.substring(0,256);
		s=sql.updSQLstr_str(s,"beslut_anh",mAdPar.findData("beslut_anh"),ps);
		
		buf=new StringBuffer();
		for(int i=0; i<4; i++) buf.append(mFaxDok[i].isSelected() ? 'J' : 'N');
		ps=buf.toString();
		if(ps.equals("NNNN")) ps="";
		s=sql.updSQLstr_str(s,"fax",mAdPar.findData("fax"),ps);
		
		App.out(s);
		return s;
	}
	
	private boolean check4UndantagDiff(String s)
	{
		String ps=mAdPar.findData("beslut_undantag");
		if(s.length() != ps.length()) return true;
		int z=s.length()/3;
		for(int i=0; i<z; i++)
		{
			String ts=s.substring((i*3),(i*3)+2);
			if(ps.indexOf(ts)==-1) return true;
		}
		return false;
	}
	
	
	public String DonorConsent_ImportScandia(NodeList list)
	{
		StringBuilder build=new StringBuilder("NNNNNN");
		String ps;
		for(int i=0; i<list.getLength(); i++)
		{
			ps=GetScandiaAuth.getFieldValue(list, i, "CONSENT_BY");
			if(ps.equals("DR"))
				build.setCharAt(0,'J');
			else if(ps.equals("DC"))
				build.setCharAt(1,'J');
			else if(ps.equals("RK"))
				build.setCharAt(2,'J');
			else if(ps.equals("RI"))
				build.setCharAt(3,'J');
			else if(ps.equals("PC"))
				build.setCharAt(4,'J');
		}
		
		String s=build.toString();
		if(s.equals("NNNNNN"))
			s="";
		return s;
	}
	
	private void updateUndantag()
	{
		if(!isInit) return;
		int z=mDonbeslList.getSelectedIndex();
		boolean b=(z==1) || (z==2);
		mUndantagTxt.setEnabled(b);
		mUndantag.setEditable(b);
		if(!b)
			mUndantag.setText("***");
	}

	private void updateBeslutGrund(boolean isknown)
	{
		if(isknown)
			for(int i=4; i<6; i++) mGrundBeslut[i].setSelected(false);
		else
			for(int i=0; i<4; i++) mGrundBeslut[i].setSelected(false);
	}
	
	public void insertKommentar(String t1)
		{ // insätt kommentar
		if(t1.length()==0) return;
		// konstruera kommentaren med tid och datum
		SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String tstamp=formatter.format(Calendar.getInstance().getTime());
		t1=t1+" ["+tstamp+" "+App.getFullUser()+"]"+'\u0004'+'\u0004';
		t1=db.maskTabReturn(db.adjustMacString(t1));
		// vi behöver ta gissa idStr lite
		String idStr=mAdPar.curId;
		if(idStr.length()==0) idStr=mAdPar.scandia_uidStr;
		if(idStr.length()==0) return;
		// IF not exists...
		String s1="IF (select nkommtext from PU.dbo.ddonor_bas where id="+idStr+") ";
		s1+="IS NULL update PU.dbo.ddonor_bas set nkommtext='"+
		t1+"', tcc=1 where id="+idStr;
		s1+=" ELSE update PU.dbo.ddonor_bas set nkommtext='"+
		t1+"'+nkommtext, tcc=tcc+1 where id="+idStr;
		String s2=App.sendDatabase(s1);
		if(s2.length() > 2) db.message(s2);
		mAdPar.getData();
	}
	
	public String insertKommentar_ImportScandia(NodeList list)
	{
		// börja med att kopiera de nya kommentarerna
		ArrayList<String> scKommentarer=new ArrayList<String>();
		String s1,s2,s3,s4;
		for(int i=0; i<list.getLength(); i++)
		{
			// kopiera kommentaren
			s1=GetScandiaAuth.getFieldValue(list, i, "comment");
			s1=s1.replace('¤', '\n');
			s3=GetScandiaAuth.getFieldValue(list, i, "actionDone");
			s3=GetScandiaAuth.convertZuluToLocal(s3, false);
			if(s3.length()>0) s1+=" "+s3;
			s2=GetScandiaAuth.getFieldValue(list, i, "dateOfLog");
			s2=GetScandiaAuth.convertZuluToLocal(s2, false);
			s4=GetScandiaAuth.getFieldValue(list, i, "USERNAME");
			s2=" ["+s2+" "+s4+"]";
			s1+=s2;
			scKommentarer.add(s1);
		}
		// nu skall vi leta rätt på de kommentarer som saknas i listan
		String txt=db.demaskTabReturn(db.restoreMacString(
				mAdPar.findData("nkommtext")));
		String[] parts=txt.split("\n\n");
		for(int i=0; i<scKommentarer.size(); i++)
		{
			// extrahera första delen av kommentaren
			String t1=extractUserTstamp(scKommentarer.get(i));
			for(int j=0; j<parts.length; j++)
			{ // finns denna kommentar redan?
				String t2=extractUserTstamp(parts[j]);
				if(t1.equals(t2))
					scKommentarer.set(i, ""); // kassera nya kommentaren
			}
		}
		String rStr="";
		for(int i=0; i<scKommentarer.size(); i++)
			if(scKommentarer.get(i).length()!=0)
				rStr+=scKommentarer.get(i)+"\n\n";
		if(rStr.length()>0)
		{
			rStr=db.maskTabReturn(db.adjustMacString(rStr));
			// vi behöver ta gissa idStr lite
			String idStr=mAdPar.curId;
			if(idStr.length()==0) idStr=mAdPar.scandia_uidStr;
			if(idStr.length()==0) return "";
			s1="IF (select nkommtext from PU.dbo.ddonor_bas where id="+idStr+") ";
			s1+="IS NULL update PU.dbo.ddonor_bas set nkommtext='"+
			rStr+"', tcc=1 where id="+idStr;
			s1+=" ELSE update PU.dbo.ddonor_bas set nkommtext='"+
			rStr+"'+nkommtext, tcc=tcc+1 where id="+idStr;
			return s1;
		}
		else
			return "";
	}
	
	private String extractUserTstamp(String s)
	{
		int z=s.lastIndexOf("[");
		if(z!=-1) s=s.substring(z);
		return s.trim();
	}
	
	public String scandia_importFlik04(String s)
	{ // uppdatera fliken
		String ps;
		// donordatabasen
		s=mAdPar.addScandiaValue(s, mAdPar.scandia_donorDBDcoord,
				"one_neulog_test", "tidp_diagn1", true);
		s=mAdPar.addScandiaValue(s, mAdPar.scandia_donorDBDcoord,
				"two_neulog_test", "tidp_diagn2", true);
		s=mAdPar.addScandiaValue(s, mAdPar.scandia_donorCoordination,
				"dateConsent", "tidp_samtycke", true, true);
		s=mAdPar.addScandiaValue(s, mAdPar.scandia_donorCoordination,
				"dateStartOperation", "tidp_opplan", true);
		s=mAdPar.addScandiaValue(s, mAdPar.scandia_DONOR,
				"DATE_OF_DONATION", "tidp_opstart", true);
		s=mAdPar.addScandiaValue(s, mAdPar.scandia_DONOR,
				"PRESERVATION_STARTED", "tidp_insitu", true);
		s=mAdPar.addScandiaValue(s, mAdPar.scandia_DONOR,
				"DATE_OF_DEATH", "tidp_dodforkl", true);
		s=mAdPar.addScandiaValue(s, mAdPar.scandia_DONOR,
				"END_OF_PROCUREMENT", "tidp_opslut", true);
		s=mAdPar.addScandiaValue(s, mAdPar.scandia_donorDBDcoord,
				"dateCerebralAngiography", "tidp_angio", true);
		// donordcd
		s=mAdPar.addScandiaValue(s, mAdPar.scandia_donorDCDcoord,
				"withdrawPlanned", "tidp_planavslut", true);
		s=mAdPar.addScandiaValue(s, mAdPar.scandia_donorDCD,
				"extubation", "tidp_avslut", true);
		s=mAdPar.addScandiaValue(s, mAdPar.scandia_donorDCD,
				"cardiacArrest", "tidp_asystoli", true);
		
		ps=GetScandiaAuth.getFieldValue(mAdPar.scandia_donorDBDcoord, 0, "angiography");
		if(ps.equals("PCE") || ps.equals("PCT") ||
		   ps.equals("YCE") || ps.equals("YCT"))
			ps="J";
		else
			ps="";
		s=sql.updSQLstr_str(s,"cerebralangio",mAdPar.findData("cerebralangio"),ps);
		ps=undantag_ImportScandia(mAdPar.scandia_donorConsentException, 
				mAdPar.findData("beslut_undantag"));
		s=sql.updSQLstr_str(s,"beslut_undantag",mAdPar.findData("beslut_undantag"),ps);

		ps=GetScandiaAuth.getFieldValue(
				mAdPar.scandia_donorCoordination, 0, "consent_given"); // Y N U
		String forsk=GetScandiaAuth.getFieldValue(
				mAdPar.scandia_donorCoordination, 0, "researchPermission"); // Y N U
		if(ps.equals("Y"))
		{
			if(forsk.contains("Y"))
				ps="1";
			else
				ps="2";
		}
		else if(ps.equals("N"))
			ps="3";
		else
			ps="";
		s=sql.updSQLstr_int(s,"beslut_val",
				mAdPar.findData("beslut_val"),ps);
		// att till beslut
		ps=GetScandiaAuth.getFieldValue_convertMacText(
				mAdPar.scandia_donorCoordination, 0, "consent_remarks");
		forsk=GetScandiaAuth.getFieldValue_convertMacText(
				mAdPar.scandia_donorCoordination, 0, "research_remarks");
		if(forsk.length() > 0)
		{
			if(ps.length()>0)
				ps+='\n';
			ps+=forsk;
		}
		s=mAdPar.scandia_handleComboValue(s, "beslut_und", ps);
		// beslutSamtycke
		ps=DonorConsent_ImportScandia(mAdPar.scandia_DONOR_CONSENT_BY);
		s=sql.updSQLstr_str(s,"beslut_grund",mAdPar.findData("beslut_grund"),ps);
		return s;
	}
	
	public boolean contacts_ImportScandia(NodeList list)
	{
		try
		{
		// hämta id
		String idStr=mAdPar.curId;
		if(idStr.length()==0) idStr=mAdPar.scandia_uidStr;
		if(idStr.length()==0) return false;
		// hämta eller skapa kontaktraden
		String uid="select no from PU.dbo.ddonor_kontakt where id="+idStr;
		uid=App.sendDatabase(uid);
		uid=db.removeNonNumbers(uid.trim());
		if(uid.length()==0)
		{
			uid="insert into PU.dbo.ddonor_kontakt (id,cc) values ("+idStr+",1);";
			uid+="select scope_identity();";
			uid=App.sendDatabase(uid);
			uid=db.removeNonNumbers(uid.trim());
		}
		if(uid.length()==0) return false;
		// hämta datadeskriptorn
		rasDataDescriptor ddesc=mAdPar.mDataDesc.getChildDescriptor("PU.dbo.ddonor_kontakt");
		// konstruera strängen
		String sndstr="";
		KontaktItem item;
		ArrayList<KontaktItem> kontaktArray=new ArrayList<KontaktItem>();
			item=new KontaktItem(EditKontakter.getText(2),"kontakt_koord",ddesc);
			kontaktArray.add(item);
			KontaktItem koordItem=item;
			item=new KontaktItem(EditKontakter.getText(3),"kontakt_dr",ddesc);
			kontaktArray.add(item);
			KontaktItem icuDrItem=item;
			item=new KontaktItem(EditKontakter.getText(4),"kontakt_ssk",ddesc);
			kontaktArray.add(item);
			KontaktItem icuSskItem=item;
			item=new KontaktItem(EditKontakter.getText(5),"kontakt_utjour",ddesc);
			kontaktArray.add(item);
			KontaktItem utjourItem=item;
			item=new KontaktItem(EditKontakter.getText(11),"kontakt_thutjour",ddesc);
			kontaktArray.add(item);
			KontaktItem thutjourItem=item;
			item=new KontaktItem(EditKontakter.getText(6),"kontakt_tplab",ddesc);
			kontaktArray.add(item);
			KontaktItem tplabItem=item;
			item=new KontaktItem(EditKontakter.getText(7),"kontakt_virol",ddesc);
			kontaktArray.add(item);
			KontaktItem virologItem=item;
			item=new KontaktItem(EditKontakter.getText(8),"kontakt_njbak",ddesc);
			kontaktArray.add(item);
			KontaktItem njurBakItem=item;
			item=new KontaktItem(EditKontakter.getText(9),"kontakt_livbak",ddesc);
			kontaktArray.add(item);
			KontaktItem leverBakItem=item;
			item=new KontaktItem(EditKontakter.getText(10),"kontakt_livan",ddesc);
			kontaktArray.add(item);
			KontaktItem leverAnItem=item;
			item=new KontaktItem(EditKontakter.getText(12),"kontakt_thbak",ddesc);
			kontaktArray.add(item);
			KontaktItem thBakItem=item;
			item=new KontaktItem(EditKontakter.getText(13),"kontakt_than",ddesc);
			kontaktArray.add(item);
			KontaktItem thAnItem=item;
			item=new KontaktItem("","kontakt_res1",ddesc);
			kontaktArray.add(item);
			KontaktItem res1Item=item;
			item=new KontaktItem("","kontakt_res2",ddesc);
			kontaktArray.add(item);
			KontaktItem res2Item=item;
			item=new KontaktItem("","kontakt_res3",ddesc);
			kontaktArray.add(item);
			KontaktItem res3Item=item;
			item=new KontaktItem("","kontakt_res4",ddesc);
			kontaktArray.add(item);
			KontaktItem res4Item=item;
		String role,tel,name;
		for(int i=0; i<list.getLength(); i++)
		{ // parse contact
			role=GetScandiaAuth.getFieldValue(list, i, "contactRole");
			tel=GetScandiaAuth.getFieldValue(list, i, "phone");
			name=GetScandiaAuth.getFieldValue_convertMacText(list, i, "contactName");
			if(role.equals("Coordinator"))
				koordItem.setItemIfNotPresent(name, tel);
			else if(role.equals("ICU doctor"))
				icuDrItem.setItemIfNotPresent(name, tel);
			else if(role.equals("ICU nurse"))
				icuSskItem.setItemIfNotPresent(name, tel);
			else if(role.equals("Surgeon abdomen"))
				utjourItem.setItemIfNotPresent(name, tel);
			else if(role.equals("Surgeon thorax"))
				thutjourItem.setItemIfNotPresent(name, tel);
			else if(role.toLowerCase().contains("tp") &&
					role.toLowerCase().contains("lab"))
				tplabItem.setItemIfNotPresent(name, tel);
			else if(role.toLowerCase().contains("virolo"))
				virologItem.setItemIfNotPresent(name, tel);
			else if(role.toLowerCase().contains("njur") &&
					role.toLowerCase().contains("bakjour"))
				njurBakItem.setItemIfNotPresent(name, tel);
			else if(role.toLowerCase().contains("ver") &&
					role.toLowerCase().contains("bakjour"))
				leverBakItem.setItemIfNotPresent(name, tel);
			else if(role.toLowerCase().contains("ver") &&
					role.toLowerCase().contains("anest"))
				leverAnItem.setItemIfNotPresent(name, tel);
			else if(role.toLowerCase().contains("orax") &&
					role.toLowerCase().contains("bakjour"))
				thBakItem.setItemIfNotPresent(name, tel);
			else if(role.toLowerCase().contains("orax") &&
					role.toLowerCase().contains("anest"))
				thAnItem.setItemIfNotPresent(name, tel);
			else
			{ // vi bör prova hitta en position som fungerar
				KontaktItem resItem=findResItem(role, kontaktArray);
				if(resItem!=null)
					resItem.setItemIfNotPresent(name, tel);
				else
				{
					resItem=freeResItem(kontaktArray);
					if(resItem!=null)
					{ // lägg in datat
						resItem.setLabel(role);
						resItem.setItemIfNotPresent(name, tel);
					}
				}
			}
		}
		// vi kunde jobba
		for(KontaktItem kt : kontaktArray)
			sndstr=kt.updateSendData(sndstr);
		// slutligen
		if(sndstr.length()==0) return false;
		sndstr="update PU.dbo.ddonor_kontakt set "+sndstr;
		sndstr+=" where no="+uid;
		sndstr=App.sendDatabase(sndstr);
		if(sndstr.length() > 2) db.message(sndstr);
		}
		catch(Exception e)
		{
			db.message(e.toString());
			return false;
		}
		return true;
	}
	
	private KontaktItem findResItem(String label, 
			ArrayList<KontaktItem> list)
	{
		for(KontaktItem it : list)
			if(it.colname.startsWith("kontakt_res") &&
					it.label.substring(1).equals(label))
				return it;
		return null;
	}
	
	private KontaktItem freeResItem(ArrayList<KontaktItem> list)
	{
		for(KontaktItem it : list)
			if(it.colname.contains("kontakt_res") &&
					it.label.equals("€"))
				return it;
		return null;
	}
	
	public void signDonReg()
	{
		int v=mDonregList.getSelectedIndex();
		if(v==0) return;
		if(JOptionPane.showConfirmDialog(this,
				iSmartApp.getText(110, "")) != JOptionPane.YES_OPTION)
			return;
		String ps=rasDB.maskTabReturn(db.adjustMacString(
				mDonregText.getText()));
		if(ps.length() > 256) ps=ps.substring(0,256);
		String s="update PU.dbo.ddonor_bas set donreg_val=";
		s+=String.valueOf(v);
		s+=", donreg_text='"+ps+"', donreg_anv='"+App.loginData.unit+iSmartApp.getUser();
		s+="', donreg_tstamp=convert(char(19),getdate(),120), cc=cc+1";
		s+=" where id="+mAdPar.curId;
		s=App.sendDatabase(s);
		mAdPar.getData();
	}
	
	public void getDonorForm()
	{
		String ps="select data from PU.dbo.donorforms where id=";
		String s="if exists (select id from PU.dbo.donorforms where id=";
		s+=mAdPar.curId+") "+ps+mAdPar.curId+" else "+ps+"0";
		s=App.sendDatabase(s);
		if(db.ERROR(s,true,iSmartApp.getText(10,""))) return;
		String tmpF=System.getProperty("user.home")+File.separatorChar+"donor_form.xls";
		byte[] b=crypt.convertStringToBinary(s);
		RandomAccessFile f;
		try
		{
			f = new RandomAccessFile(tmpF, "rw");
			f.setLength(0);
			f.write(b);
			f.close();
			Desktop.getDesktop().open(new File(tmpF));
			final String donorId=mAdPar.curId;
			Thread r=new Thread()
			{
				public void run()
				{
					File f2=new File(tmpF);
					long mod=f2.lastModified();
					long n_mod=mod;
					RandomAccessFile f3;
					boolean isOpen=true;
					// vänta tills filen inte längre är låst
					while(isOpen)
					{
						try{ sleep(1000);
							isOpen=!f2.renameTo(new File(tmpF));
							n_mod=f2.lastModified(); 
							}catch(InterruptedException e){e.printStackTrace();}
					}
					if(mod==n_mod) return;
					if(App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_CD))
					{
					try
					{
						f3 = new RandomAccessFile(tmpF, "r");
						int len=(int)f3.length();
						byte[] b=new byte[len];
						f3.readFully(b);
						f3.close();
						String dstr=crypt.convertBinaryToString(b);
						// spara 
						String s="if exists (select id from PU.dbo.donorforms where id="+donorId+") ";
						s+="update PU.dbo.donorforms set data='"+dstr+"' where id =";
						s+=donorId+" else insert into PU.dbo.donorforms (id,data) values (";
						s+=donorId+",'"+dstr+"')";
						s=App.sendDatabase(s);
						if(!db.ERROR(s,false, ""))
							s="Donor form saved";
						db.message(s);
					} catch(IOException e)
						{
							db.message(e.toString());
							e.printStackTrace();
						}
					}
				} 
			};
			r.start();
			
		} catch (IOException e)
		{
			db.message(e.toString());
		}
	}
	
	public static void setEmptyDonorForm()
	{
		byte keyArr[]=null;
			FileDialog dDial=new FileDialog(App.mApp);
			dDial.setVisible(true);
			if(dDial.getFile() == null) return;
			try
				{
					RandomAccessFile nFile = new RandomAccessFile(
							dDial.getDirectory()+dDial.getFile(), "r");
					int len=(int)nFile.length();
					keyArr=new byte[len];
					nFile.readFully(keyArr);
					nFile.close();
				} catch (IOException e) {}
		if(keyArr==null) return;
		String dstr=crypt.convertBinaryToString(keyArr);
		String s="if exists (select id from PU.dbo.donorforms where id=0) ";
		s+="update PU.dbo.donorforms set data='"+dstr+"' where id=0";
		s+=" else insert into PU.dbo.donorforms (id,data) values (0,'"+dstr+"')";
		s=App.sendDatabase(s);
		if(!db.ERROR(s,false,""))
			s="KLAR kod="+s;
	}
	
	public String printInfo()
	{
		String txt="";
		int i,noTidp=(isDCD ? 9 : 8);
		String p2;
		txt+=rasHtmlViewer.addStringForPrinting(null, getText(10)+":", true, 2);
		for(i=0; i<noTidp; i++)
		{
			p2= mDiaSamt[i].isSelected() ? "J" : "";
			if(p2.length()!=0)
			{
				String s=tidpDiagn[i].makeTidpunktStr();
				if(s.length() > 16) s=s.substring(0,16);
				p2="&nbsp;&nbsp;&nbsp;"+mDiaSamt[i].getText()+" "+s;
			txt+=rasHtmlViewer.addStringForPrinting("", p2, false, 2);
			}
		}
		txt+=rasHtmlViewer.addStringForPrinting(null, "", false, 2);
		txt+=kontaktPanel.printInfo(mAdPar.curId);
		String jaStr=App.localize(R_string.R.YES);
		String nejStr=App.localize(R_string.R.NO);
		for(i=0; i<mFaxDok.length; i++)
			txt+=rasHtmlViewer.addStringForPrinting(mFaxDok[i].getText()+":", 
				mFaxDok[i].isSelected() ? jaStr : nejStr, false, i==3 ? 1 : 3);
		
		txt+=iSmartApp.addTextareaForPrinting(getText(11)+":", mKommentar, false, true, 1);
		// yttre donreg
		boolean b=mDonregText.getText().length() > 0;
		String p1=mDonregList.getSelectedIndex() > 0 ?
				"&nbsp;&nbsp;&nbsp;"+mDonregList.getSelectedItem() : "";
		if(p1.length() > 0)
			p1+="&nbsp;&nbsp;&nbsp;"+mSignDonTxt.getText();
		txt+=rasHtmlViewer.addStringForPrinting(getText(80)+":", p1, false, b ? 2 : 1);
		if(b)
			txt+=iSmartApp.addTextareaForPrinting(null,mDonregText,false, true, 1);
		// yttre donbeslut
		p1=mDonbeslList.getSelectedIndex() > 0 ? 
				"&nbsp;&nbsp;&nbsp;"+mDonbeslList.getSelectedItem() : "";
		txt+=rasHtmlViewer.addStringForPrinting(getText(13)+":", p1, false, 2);
		p1="&nbsp;&nbsp;&nbsp;"+getText(78)+":&nbsp;&nbsp;&nbsp;"+
				mUndantag.getText();
		txt+=rasHtmlViewer.addStringForPrinting(null, p1, false, 2);
		p1="&nbsp;&nbsp;&nbsp;"+getText(79)+":&nbsp;&nbsp;&nbsp;";
		for(i=0; i<6; i++)
			if(mGrundBeslut[i].isSelected())
				p1+="&nbsp;&nbsp;&nbsp;"+mGrundBeslut[i].getText();
		txt+=rasHtmlViewer.addStringForPrinting(null, p1, false, 2);
		
		p1="&nbsp;&nbsp;&nbsp;"+getText(85)+":&nbsp;&nbsp;&nbsp;";
		for(i=0; i<10; i++)
			if(mNarstaende[i].isSelected())
				p1+="&nbsp;&nbsp;&nbsp;"+mNarstaende[i].getText();
		txt+=rasHtmlViewer.addStringForPrinting(null, p1, false, 2);
		p1="&nbsp;&nbsp;&nbsp;"+getText(101)+":&nbsp;&nbsp;&nbsp;"+
				mNarst.getText();
		txt+=rasHtmlViewer.addStringForPrinting(null, p1, false, 1);
		return txt;
	}

	public void addPdf(Document d) throws DocumentException 
	{
		Font f1=App.pdf_f1;
		Font f2=App.pdf_f2;
		Font f3=App.pdf_f3;
		String ps,p1;
		int i;
		Paragraph p=new Paragraph();
		rasPDFeditor.addChunk(p, getText(10)+": ", f1, "", f2, 0,1);
		d.add(p);
		p=new Paragraph();
		p.setIndentationLeft(20f);
		addKoordTidp(p, getText(!isDCD ? 20 : 28), f2, 
				mAdPar.findData(!isDCD ? "tidp_diagn1" : "tidp_planavslut"), f2, true);
		addKoordTidp(p, getText(!isDCD ? 21 : 23), f2, 
				mAdPar.findData(!isDCD ? "tidp_diagn2" : "tidp_samtycke"), f2, false);
		if(!isDCD)
		{
			if(mAdPar.findData("cerebralangio").equals("J"))
			addKoordTidp(p, getText(22), f2, mAdPar.findData("tidp_angio"), f2,false);
		}
		else
		{
			addKoordTidp(p, getText(29), f2, mAdPar.findData("tidp_avslut"), f2,false);
		}
		
		addKoordTidp(p, getText(!isDCD ? 32 : 30), f2, 
				mAdPar.findData(!isDCD ? "tidp_dodforkl" : "tidp_asystoli"), f2, false);
		addKoordTidp(p, getText(!isDCD ? 23 : 31), f2, 
				mAdPar.findData(!isDCD ? "tidp_samtycke" : "tidp_notouch"), f2, false);
		addKoordTidp(p, getText(!isDCD ? 24 : 32), f2, 
				mAdPar.findData(!isDCD ? "tidp_opplan" : "tidp_dodforkl"), f2, false);
		addKoordTidp(p, getText(25), f2, mAdPar.findData("tidp_opstart"), f2, false);
		addKoordTidp(p, getText(26), f2, mAdPar.findData("tidp_insitu"), f2, false);
		addKoordTidp(p, getText(27), f2, mAdPar.findData("tidp_opslut"), f2, false);
		d.add(p);
		kontaktPanel.addPdf(d);
		String jaStr=App.localize(R_string.R.YES);
		String nejStr=lang.get(lang.NO);
		p=new Paragraph();
		ps=mAdPar.findData("fax");
		for(i=0; i<mFaxDok.length; i++)
		{
			p1= (ps.length() >i) && (ps.charAt(i)=='J') ? jaStr : nejStr;
			rasPDFeditor.addChunk(p, mFaxDok[i].getText()+": ", f1, p1, f2, 
					0, 1);
		}
		d.add(p);
		p=new Paragraph();
		rasPDFeditor.addChunk(p, getText(11)+": ", f1, "", f2, 0,1);
		d.add(p);
		p=new Paragraph();
		p.setIndentationLeft(10f);
		ps=db.demaskTabReturn(db.restoreMacString(mAdPar.findData("nkommtext")));
		rasPDFeditor.addChunk(p, "", f1, ps, f3, 0,0);
		d.add(p);
		
		//donreg yttre
		p=new Paragraph();
		ps=mAdPar.findData("donreg_val");
		if(ps.length()>0)
			ps=getText(49+Integer.parseInt(ps));
		rasPDFeditor.addChunk(p, getText(80)+": ", f1, ps, f3, 0,1);
		d.add(p);
		p=new Paragraph();
		p.setIndentationLeft(20f); p.setFirstLineIndent(-10f);
		ps=db.restoreMacString(mAdPar.findData("donreg_text"));
		rasPDFeditor.addChunk(p, ps, f2, "", f2, 0,0);
		d.add(p);
		// signatur
		p=new Paragraph();
		p.setIndentationLeft(20f); p.setFirstLineIndent(-10f);
		ps=mAdPar.findData("donreg_anv");
		p1=mAdPar.findData("donreg_tstamp");
		if(p1.length()>=19)
			ps+=" "+p1.substring(0,19);
		rasPDFeditor.addChunk(p, getText(58), f1, ps, f2, 0,0);
		d.add(p);
		//donbeslut yttre
		p=new Paragraph();
		ps=mAdPar.findData("beslut_val");
		if(ps.length()>0)
			ps=getText(69+Integer.parseInt(ps));
		rasPDFeditor.addChunk(p, getText(13)+": ", f1, ps, f2, 0,1);
		d.add(p);

		p=new Paragraph();
		p.setIndentationLeft(20f); p.setFirstLineIndent(-10f);
		ps=db.restoreMacString(mAdPar.findData("beslut_und"));
		rasPDFeditor.addChunk(p, getText(78)+": ", f1, ps, f2, 0,0);
		d.add(p);
		
		p=new Paragraph();
		p.setIndentationLeft(20f); p.setFirstLineIndent(-10f);
		int k;
		ps=mAdPar.findData("beslut_grund");
		p1="";
		for(i=0; i<ps.length(); i++)
		{
			k=i;
			if(i>3) k+=2;
			if(ps.charAt(i)=='J')
				p1+=getText(80+k)+"  ";
		}
		rasPDFeditor.addChunk(p, getText(79)+": ", f1, p1, f2, 0,0);
		d.add(p);
		p=new Paragraph();
		p.setIndentationLeft(20f); p.setFirstLineIndent(-10f);
		ps=mAdPar.findData("beslut_narst");
		p1="";
		for(i=0; i<ps.length(); i++)
			if(ps.charAt(i)=='J')
				p1+=getText(110+i)+"  ";
		rasPDFeditor.addChunk(p, getText(85)+": ", f1, p1, f2, 0,0);
		d.add(p);
		p=new Paragraph();
		p.setIndentationLeft(20f); p.setFirstLineIndent(-10f);
		ps=db.demaskTabReturn(db.restoreMacString(
				mAdPar.findData("beslut_anh")));
		rasPDFeditor.addChunk(p, "Kommentar: ", f1, ps, f2, 0,0);
		d.add(p);
	}
	
	private void addKoordTidp(Paragraph p, String label, Font f1, 
			String tid, Font f2, boolean first)
	{
		if(tid.length()>16)
			tid=tid.substring(0,16);
		rasPDFeditor.addChunk(p, label+": ", f1, "", f2, 0,first ? 0 : 1);
		rasPDFeditor.addChunk(p, "", f1, tid, f2, 1,0);
	}
	
	public void makeGUI() 
	{
		setLocation(0,0);
		setSize(1200,650);
		setLayout(null);
		java.awt.Font f=App.mF9;
		java.awt.Font f2=App.mF10;
		java.awt.Font f3=App.mF10b;
		
		makeGUI_diagnostik();
	
		// fax deklaration kommentar
		kontaktPanel=new KontakterPanel(this,15,200);
		add(kontaktPanel);
		int x=kontaktPanel.getX(), y=kontaktPanel.getY()+kontaktPanel.getHeight()-18;
		mFaxDok=new JCheckBox[4];
		for(int i=0; i<4; i++) 
			mFaxDok[i]=gui.makeJCheckBox(getText(90+i), x, y+=18, 
					-1, 18, f2, false, this, this, mCheckBoxes);
		// spara etc
		String s=App.localize(R_string.R.SAVE);
		mSave=gui.makeJButton(s, x, y+=30, 70, 16, f, false, this, this, null);
		
		// kommentarfliken
		TitledBorder bord=BorderFactory.createTitledBorder(getText(11));
		bord.setTitleFont(f3);
		kommPanel=gui.makeJPanel(335, 15, 320, 490, bord, this,'n');
		kommPanel.setEnabled(false);

		mKommentar=gui.makeJTextArea(0,0,0,0,f2,false,kommPanel,false,mTextAreas);
		mKommentar.setLineWrap(true); mKommentar.setWrapStyleWord(true);
		sc1 = new JScrollPane(mKommentar); sc1.setEnabled(false);
		gui.makeJPanel(5,15,310,455,null,kommPanel,'B').add(sc1);
		mAddKomm=gui.makeJButton(getText(36), 5, 470, 310, 16, f2, false, 
				kommPanel, this, null);
		
		// yttre donreg
		mDonForm=gui.makeJButton("Donor form", 672, 20, 130, 16, f, 
				false, this, this, null);
		bord=BorderFactory.createTitledBorder(getText(12));
		bord.setTitleFont(f3);
		donregPanel=gui.makeJPanel(655, 45, 320, 130, bord, this,'n');
		donregPanel.setEnabled(false);
		int x1=15,y1=20;
		mDonReg=gui.makeJButton("Web: "+getText(12), x1,y1,160,16,f,false,donregPanel,this,null);
		mDonregList=gui.makeJComboBox(15,40,200,18,f2,false,false,donregPanel,this,mComboBoxes);
		mDonregList.addItem("");
		for(int i=0; i<4; i++)
			mDonregList.addItem(getText(50+i));
		
		y1+=42;
		mDonregText=gui.makeJTextArea(x1,y1,295,45,f2,false,donregPanel,false,mTextAreas);
		mDonregText.setLineWrap(true); mDonregText.setWrapStyleWord(true);
		sc2 = new JScrollPane(mDonregText); sc2.setEnabled(false);
		gui.makeJPanel(15,62,295,45,null,donregPanel,'B').add(sc2);
		y1+=46;
		mSignDonReg=gui.makeJButton("sign", x1, y1, 70,16,f2,false,donregPanel,this,null);
		mSignDonTxt=gui.makeJLabel("", x1, y1, 280, 16, f2, false, donregPanel, null);
		
		bord=BorderFactory.createTitledBorder(getText(13));
		bord.setTitleFont(f3);
		donBeslPanel=gui.makeJPanel(655, 175, 320, 210, bord, this,'n');
		donBeslPanel.setEnabled(false);
		x1=15; y1=20;
		mDonbeslList=gui.makeJComboBox(x1,y1,280,18,f2,false,false,this.donBeslPanel,this,mComboBoxes);
		mDonbeslList.addItem("");
		for(int i=0; i<3; i++)
			mDonbeslList.addItem(getText(70+i));
		s=getText(78)+":";
		mUndantagTxt=gui.makeJLabel(s, x1, y1+=20, -1, 16, f, false, donBeslPanel, null);
		mUndantagBut=gui.makeJButton("Undantag",
				x1+mUndantagTxt.getWidth()+5,y1,90,16,App.mF9,true,donBeslPanel,this,null);
		mUndantagBut.setToolTipText(getText(150));
		mUndantagBut.addActionListener(e -> {
			Component b=(Component)e.getSource();
			Point p=b.getLocationOnScreen();
			mUndantagMenu.show(this, 0, 0);
			mUndantagMenu.setLocation(p.x,p.y+b.getHeight());
		});
		mUndantagMenu=new JPopupMenu();
		String[] undantagStr={"Cornea","Hjärta","Njurar","Lever","Lungor","Pankreas","Andra organ"};
		undantagItems=new JCheckBoxMenuItem[undantagStr.length];
		for(int i=0; i<undantagStr.length; i++)
		{
			undantagItems[i]=new JCheckBoxMenuItem(undantagStr[i]);
			undantagItems[i].setFont(new java.awt.Font("Verdana", java.awt.Font.PLAIN, 9));
			mUndantagMenu.add(undantagItems[i]);
		}
		donBeslPanel.add(mUndantagMenu);
		
		mUndantag=gui.makeJTextArea(0,0,0,0,f,false,donBeslPanel,false,mTextAreas);
		mUndantag.setLineWrap(true); mUndantag.setWrapStyleWord(true);
		sc3 = new JScrollPane(mUndantag); sc3.setEnabled(false);
		gui.makeJPanel(x1,y1+20,295,60,null,donBeslPanel,'B').add(sc3);

		s=getText(79)+":";
		mGrundTxt=gui.makeJLabel(s, x1, y1+=65, -1, 16, f2, false, donBeslPanel, null);
		mGrundBeslut=new JCheckBox[6];
		mGrundBeslut[0]=gui.makeJCheckBox(getText(80), x1, y1+=18, -1, 18, f2, false, donBeslPanel,
				this, mCheckBoxes);
		mGrundBeslut[1]=gui.makeJCheckBox(getText(81), x1+mGrundBeslut[0].getWidth(), y1, -1, 18, f2, 
				false, donBeslPanel, this, mCheckBoxes);
		mGrundBeslut[2]=gui.makeJCheckBox(getText(82), x1, y1+=20, -1, 18, f2, false, donBeslPanel,
				this, mCheckBoxes);
		mGrundBeslut[3]=gui.makeJCheckBox(getText(83), x1+mGrundBeslut[2].getWidth(), y1, -1, 18, f2, 
				false, donBeslPanel, this, mCheckBoxes);
		mGrundBeslut[4]=gui.makeJCheckBox(getText(86), x1, y1+=24, -1, 18, f2, false, donBeslPanel,
				this, mCheckBoxes);
		mGrundBeslut[5]=gui.makeJCheckBox(getText(87), x1, y1+=20, -1, 18, f2, false, donBeslPanel,
				this, mCheckBoxes);
		
		s=getText(85)+":";
		x1=15;
		mNarstTxt=gui.makeJLabel(s, 15, y1+=25, -1, 16, f2, false, donBeslPanel, null);
		mNarstaende=new JCheckBox[10];
		mNarstaende[0]=gui.makeJCheckBox(getText(110), x1, y1+=18, -1, 18, f, false, donBeslPanel,
				this, mCheckBoxes);
		mNarstaende[1]=gui.makeJCheckBox(getText(111), x1+=mNarstaende[0].getWidth(), y1, -1, 18, f, 
				false, donBeslPanel, this, mCheckBoxes);
		mNarstaende[2]=gui.makeJCheckBox(getText(112), x1+=mNarstaende[1].getWidth(), y1, -1, 18, f, 
				false, donBeslPanel, this, mCheckBoxes);
		mNarstaende[3]=gui.makeJCheckBox(getText(113), x1+=mNarstaende[2].getWidth(), y1, -1, 18, f, 
				false, donBeslPanel, this, mCheckBoxes);
		mNarstaende[4]=gui.makeJCheckBox(getText(114), x1=15, y1+=18, -1, 18, f, false, donBeslPanel,
				this, mCheckBoxes);
		mNarstaende[5]=gui.makeJCheckBox(getText(115), x1+=mNarstaende[4].getWidth(), y1, -1, 18, f, 
				false, donBeslPanel, this, mCheckBoxes);
		mNarstaende[6]=gui.makeJCheckBox(getText(116), x1+=mNarstaende[5].getWidth(), y1, -1, 18, f, 
				false, donBeslPanel, this, mCheckBoxes);
		
		mNarstaende[7]=gui.makeJCheckBox(getText(117), x1=15, y1+=18, -1, 18, f, false, donBeslPanel,
				this, mCheckBoxes);
		mNarstaende[8]=gui.makeJCheckBox(getText(118), x1+=mNarstaende[7].getWidth(), y1, -1, 18, f, 
				false, donBeslPanel, this, mCheckBoxes);
		mNarstaende[9]=gui.makeJCheckBox(getText(119), x1+=mNarstaende[8].getWidth(), y1, -1, 18, f, 
				false, donBeslPanel, this, mCheckBoxes);
		mNarst=gui.makeJTextArea(0,0,0,0,f,false,donBeslPanel,false,mTextAreas);
		mNarst.setLineWrap(true); mNarst.setWrapStyleWord(true);
		sc4 = new JScrollPane(mNarst); sc4.setEnabled(false);
		gui.makeJPanel(15,y1+=20,295,53,null,donBeslPanel,'B').add(sc4);
		
		donBeslPanel.setSize(donBeslPanel.getWidth(), y1+=60);
		setPreferredSize(new Dimension(
				donBeslPanel.getX()+donBeslPanel.getWidth()+10,
				mSave.getY()+mSave.getHeight()+10));
		mAdPar.mNedreTab.addTab(getText(1), null, new rasScrollPane(this), getText(200));
		isInit=true;
	}
	
	private void makeGUI_diagnostik()
	{ // gör inre panelen diagnostik
		java.awt.Font f2=App.mF10;
		TitledBorder bord=BorderFactory.createTitledBorder(getText(10));
		bord.setTitleFont(App.mF10b);
		diagnPanel=gui.makeJPanel(15, 15, 0, 0, bord, this, 'n');
		diagnPanel.setEnabled(false);
		String[] strs=new String[13];
		for(int i=0; i<13; i++)
			strs[i]=getText(20+i);
		int w=gui.findLongestText(strs, f2)+40;
		int i,y=18;
		mDiaSamt=new JCheckBox[9];
		tidpDiagn=new rasTidpunkt[9];
		for(i=0; i<9; i++)
		{
			mDiaSamt[i]=gui.makeJCheckBox(getText(20+i), 10, y, w-10, 18, f2, 
					false, diagnPanel, this, mCheckBoxes);
			tidpDiagn[i]=new rasTidpunkt("",true,w,y,diagnPanel, f2, mTidpunkter);
			y+=18;
			if(i==1)
			{
				mAngio=gui.makeJCheckBox(getText(35), 35, y, -1, 18, f2, false,
						diagnPanel, this, mCheckBoxes);
				y+=18;
			}
		}
		mAngio.addActionListener(e -> {
			if(isDCD) return;
			boolean b=mAngio.isSelected();
			mDiaSamt[2].setEnabled(b);
			if(!b)
			{
				mDiaSamt[2].setSelected(false);
				tidpDiagn[2].clearGUI();
				tidpDiagn[2].doEnable(false);
			}
			mAdPar.updateStatus();
		});
	}
	
	private void adjustDiagnPanel()
	{
	isDCD=mAdPar.findData("DCD").equals("J");
	mDiaSamt[0].setText(getText(!isDCD ? 20 : 28));
	mDiaSamt[1].setText(getText(!isDCD ? 21 : 23));
	mDiaSamt[2].setText(getText(!isDCD ? 22 : 29));
	mDiaSamt[3].setText(getText(!isDCD ? 32 : 30));
	mDiaSamt[4].setText(getText(!isDCD ? 23 : 31));
	mDiaSamt[5].setText(getText(!isDCD ? 24 : 32));
	mDiaSamt[6].setText(getText(!isDCD ? 25 : 25));
	mDiaSamt[7].setText(getText(!isDCD ? 26 : 26));
	mDiaSamt[8].setText(getText(!isDCD ? 27 : 27));
	int cMin=45; // minsta bredd
	for(int i=0; i<9; i++)
		cMin=findMaxWidth(mDiaSamt[i], cMin);
	int x1=mDiaSamt[0].getX(),y1=mDiaSamt[0].getY()-18;
	// make diagn panel
	for(int i=0; i<9; i++)
	{
		mDiaSamt[i].setLocation(x1, y1+=18);
		tidpDiagn[i].setLocation(x1+cMin, y1);
		if(i==1 && !isDCD)
			y1+=18;
	}
	mAngio.setVisible(!isDCD);
	
	diagnPanel.setSize(tidpDiagn[0].getX()+tidpDiagn[0].getWidth()+5,
					tidpDiagn[8].getY()+tidpDiagn[8].getHeight()+8);
	}
	
	static int findMaxWidth(JCheckBox c, int cMin)
	{
		gui.adjustJCheckBoxWidth(c);
		int len=c.getWidth();
		return len > cMin ? len : cMin;
	}
	
	static void updateBox(JComboBox<String> b, int x, int w)
	{
		b.setLocation(x,b.getY()); b.setSize(w, b.getHeight());
	}
	
	public void dimGUI(boolean dim)
	{
		super.dimGUI(dim);
		for(int i=0; i<4; i++)
			mFaxDok[i].setEnabled(!dim);
		diagnPanel.setEnabled(!dim);
		for(int i=0; i<9; i++)
			mDiaSamt[i].setEnabled(!dim);
		mAngio.setEnabled(!dim);
		kontaktPanel.dimGUI(!dim);
		
		kommPanel.setEnabled(!dim); mKommentar.setEnabled(!dim);
		mKommentar.setEditable(false);
		sc1.setEnabled(!dim); mAddKomm.setEnabled(!dim);
		
		mDonForm.setEnabled(!dim);
		donregPanel.setEnabled(!dim); mDonReg.setEnabled(true);
		boolean b=!donregSigned && !dim && Roles.findRoles(Roles.ROLES.KOORD);
		mDonregList.setEnabled(!dim);
		mSignDonReg.setVisible(!donregSigned); mSignDonReg.setEnabled(b);
		mDonregText.setEditable(b); sc2.setEnabled(b);
		donBeslPanel.setEnabled(!dim); 
		mDonbeslList.setEnabled(!dim); updateUndantag();
		mGrundTxt.setEnabled(!dim);
		for(int i=0; i<6; i++) mGrundBeslut[i].setEnabled(!dim);
		for(int i=0; i<10; i++) mNarstaende[i].setEnabled(!dim);
		mNarstTxt.setEnabled(!dim);
		mNarst.setEditable(!dim); sc4.setEnabled(!dim);
		for(int i=0; i<9; i++)
			tidpDiagn[i].doEnable(mDiaSamt[i].isSelected());
		if(dim) mSave.setEnabled(false);
	}
	
	public void clearGUI()
	{
		super.clearGUI();
		for(int i=0; i<9; i++)
			mDiaSamt[i].setSelected(false);
		mAngio.setSelected(false);
		mKommentar.setText("");
		mDonregList.setSelectedIndex(0);
		mDonregText.setText(""); mSignDonTxt.setText("");
		mDonbeslList.setSelectedIndex(0);
		for(int i=0; i<6; i++)
			mGrundBeslut[i].setSelected(false);
		for(int i=0; i<10; i++)
			mNarstaende[i].setSelected(false); 
		
		mNarst.setText("");
		kontaktPanel.clearGUI();
	}

	public static String getText(int z)
	{
		String lang=App.langStr;
		switch(z)
		{ 
		case 1: return lang.equals("SWE") ? "Koordinering" : "Coordination";
		case 10: return lang.equals("SWE") ? "Diagnostik och samtycke" : "Other reason";
		case 11: return lang.equals("SWE") ? "Kommentarer" : "Commentaries";
		case 12: return lang.equals("SWE") ? "Donationsregistret" : "Donor registry";
		case 13: return lang.equals("SWE") ? "Donationsbeslut" : "Donation decision";
		case 20: return lang.equals("SWE") ? "Första diagnostik" : "Other reason";
		case 21: return lang.equals("SWE") ? "Andra diagnostik" : "Other reason";
		case 22: return lang.equals("SWE") ? "Cerebral angio tidpunkt" : "Other reason";
		case 23: return lang.equals("SWE") ? "Samtycke klart" : "Other reason";
		case 24: return lang.equals("SWE") ? "Op-start planerad" : "Other reason";
		case 25: return lang.equals("SWE") ? "Donation påbörjad" : "Other reason";
		case 26: return lang.equals("SWE") ? "In-situ perfusion" : "Other reason";
		case 27: return lang.equals("SWE") ? "Donation klar" : "Other reason";
		case 28: return lang.equals("SWE") ? "Planerat avslut" : "Planned end??";
		case 29: return lang.equals("SWE") ? "Avslut av livsuppeh beh" : "Stopped icu care";
		case 30: return lang.equals("SWE") ? "Cirkulationsstillestånd" : "Circulatory arrest";
		case 31: return lang.equals("SWE") ? "No touch-period slut" : "No touch period end";
		case 32: return lang.equals("SWE") ? "Dödförklaring" : "Death declaration";
		case 35: return lang.equals("SWE") ? "Cerebral angio/CT skall göras" : "Other reason";
		case 36: return lang.equals("SWE") ? "Lägg till kommentar" : "Add commentary";
		case 50: return lang.equals("SWE") ? "Finns inte i donationsregistret" : "Not in donor registry";
		case 51: return lang.equals("SWE") ? "Negativ till organdonation" : "Negative to organ donation";
		case 52: return lang.equals("SWE") ? "Positiv, ej annat ändamål" : 
									"Positive, no research";
		case 53: return lang.equals("SWE") ? "Positiv, även annat ändamål" : 
									"Positive, also research";
		case 58: return lang.equals("SWE") ? "Signerad " : "Signed ";
		case 70: return lang.equals("SWE") ? "Donation tillåten - transpl/med ändamål" : 
									"Donation allowed - transpl/medical purpose";
		case 71: return lang.equals("SWE") ? "Donation tillåten - enbart transplantation" : 
							"Donation allowed - only transplantation";
		case 72: return lang.equals("SWE") ? "Donation inte tillåten" : 
							"Donation not allowed";
		case 78: return lang.equals("SWE") ? "Undantag gäller för (organ/vävnader)" : 
							"With the following exceptions";
		case 79: return lang.equals("SWE") ? "Grund för beslutet" : "Decision based on";
		case 80: return lang.equals("SWE") ? "Donationsregistret" : "Donor registry";
		case 81: return lang.equals("SWE") ? "Donationskort" : "Donation card";
		case 82: return lang.equals("SWE") ? "Muntligt till närstående" : "Verbally to relatives";
		case 83: return lang.equals("SWE") ? "Närståendes tolkning" : "Relatives inperpretation";
		case 85: return lang.equals("SWE") ? "Närstående" : "Relatives";
		case 86: return lang.equals("SWE") ? "Förmodat samtycke enligt lag" : 
									"Presumed consent according to law";
		case 87: return lang.equals("SWE") ? "Närstående nyttjar sin vetorätt" : 
									"Relatives uses their veto";
		case 90: return lang.equals("SWE") ? "Anamnesformulär faxat" : "History form faxed";
		case 91: return lang.equals("SWE") ? "Protokoll diagnostik faxat" : "Diagnosis card faxed";
		case 92: return lang.equals("SWE") ? "Journalhandling donationsingrepp faxat" : "Donation document procedure faxed";
		case 93: return lang.equals("SWE") ? "Blodgruppering faxad" : "Blood grouping faxed";
		case 100: return lang.equals("SWE") ? "Lägg till kommentar" : "Add commentary";
		case 101: return lang.equals("SWE") ? "Kommentar" : "Commentary";
		case 105:return lang.equals("SWE") ? "Signerad " : "Signed ";
		case 110:return lang.equals("SWE") ? "Make/maka" : "Spouse";
		case 111:return lang.equals("SWE") ? "Partner" : "Partner";
		case 112:return lang.equals("SWE") ? "Sambo"	 : "???";
		case 113:return lang.equals("SWE") ? "Barn" : "Children";
		case 114:return lang.equals("SWE") ? "Syskon" : "Siblings";
		case 115:return lang.equals("SWE") ? "Förälder" : "Parents";
		case 116:return lang.equals("SWE") ? "Mor- eller farföräldrar" : "Grandparents";
		case 117:return lang.equals("SWE") ? "Annan släkting" : "Other realtives";
		case 118:return lang.equals("SWE") ? "Vän" : "Friend";
		case 119:return lang.equals("SWE") ? "Övriga (ex. god man)" : "Other";
		
		case 150:return lang.equals("SWE") ? "<html>Ett organ som kryssas i här men är inte är angivet<BR>"+
				"som undantag i YASWA kommer att förbli ikryssat<BR>"+
				"även efter synkronisering med YASWA</html>" : "Other";
		}
		return "";
	}
	
	public void actionPerformed(ActionEvent e)
	{
		for(int i=0; i<9; i++)
			if(e.getSource()==mDiaSamt[i])
			{ updateDiagnTidp(i); return; }
		for(int i=0; i<6; i++)
			if(e.getSource()==mGrundBeslut[i])
			{ updateBeslutGrund(i<4); return; }
		if(e.getSource()==mSave)
			mAdPar.saveData(4, false);
		else if(e.getSource()==mAngio)
			updateCAngio();
		else if(e.getSource()==mDonForm)
			getDonorForm();
		else if(e.getSource()==mAddKomm)
			new InsertKommentar2(this, getText(100), App.langStr);
		else if(e.getSource()==mSignDonReg)
			signDonReg();
		else if(e.getSource()==mDonReg)
		{
			try{ Runtime.getRuntime().exec("cmd /c start https://donation.socialstyrelsen.se/fragadonationsregistret");}
			catch(IOException e1){;}
		}
	}
	
	public void itemStateChanged(ItemEvent e) 
		{
		if (e.getStateChange() == 0) return;
		if (e.getSource()==mDonbeslList) updateUndantag();
		else if(e.getSource()==mDonregList)
		{
			if(!isInit) return;
			if(donregSigned) 
			rasDB.JComboBox_resetChoice(mDonregList,
					mAdPar.findData("donreg_val"),this);
		}
	}

	public void valueChanged(ListSelectionEvent e) {}
	public void tableChanged(TableModelEvent e) {}
	public void stateChanged(ChangeEvent e) {}

	
}
