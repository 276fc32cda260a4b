package ismart.nrecip;

import ismart.admin.StepAnalysPanel;
import ismart.app.App;
import ismart.app.App.PANEL;
import ismart.base.NTxUtredDialog;
import ismart.base.iSmartApp;
import ismart.tx.nHLA;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import obdeRio.rasDB;

import obderio.UI.YesNoPanel;
import obderio.db;
import obderio.gui;
import obderio.sql;

public class NjTxImmunPanel extends JPanel implements ActionListener, ItemListener {
private static final long serialVersionUID = -1025882040382558928L;

public static String colarray[]= {"id","anv","tstamp","cc"}; // standardnamn....kan kvitta vilka!
public String findData(String colname) {                     // läs struktur från backup (lokal db)
	   if(parType==PANEL.NTXUTREDN) {
		   NTxUtredDialog utred=(NTxUtredDialog)mParent;
		   return(utred.findData(colname,utred.curidx));
	   }
	   else if(parType==PANEL.NJTXRECIPIENT) {
		   NjTxRecipPanel recip=(NjTxRecipPanel)mParent;
		   return(recip.ddesc.findChildData(colname,"njtx_utred",recip.getCurURow()));
	   }
	   else return("");
      }
private Object    mParent;
private PANEL parType;
private boolean isInit=false;
int panW;
int panH;

JLabel mBlgrTxt;
JLabel mAntiAtxt;
JLabel mAntiBtxt;
JLabel mStepVetoTxt;
JLabel mCalcPRAtxt;
JLabel mStepDonTxt;
JLabel mXtestTxt;
JLabel mPRAtxt;

public  JComboBox<String> mBlgr;
public  JComboBox<String> mAntiA;
public  JComboBox<String> mAntiB;
public  JComboBox<String> mStepVeto;
public  JComboBox<String> mStepDonMeny;
public  JComboBox<String> mXtest;
public  JComboBox<String> mPRA;

JTextField mCalcPRA;
JTextField mStepDonId;
JTextField mMMspec;
JTextField mMFI;

JCheckBox mHistPRA;
JCheckBox mUpprMM;
JCheckBox mDSA;

JTextArea mText;
JScrollPane sc;

JButton mTxFusionBut;
JButton mStepVetoAdd;
JButton mStepVetoDel;
JButton mStepDonVisa;

 YesNoPanel pDSA;
public  nHLA mHLApanel;

   public String getId() {
	   if(parType==PANEL.NTXUTREDN) return(((NTxUtredDialog)mParent).curId);
	   else if(parType==PANEL.NJTXRECIPIENT) return(((NjTxRecipPanel)mParent).getId());
	   else return("");
      }

   public void getData(boolean getChild) {        // läs från master-db via backup
	   if(parType==PANEL.NTXUTREDN) {
		   NTxUtredDialog utred=(NTxUtredDialog)mParent;
		   utred.getData(getChild);
	   }
	   else if(parType==PANEL.NJTXRECIPIENT) {
		   NjTxRecipPanel recip=(NjTxRecipPanel)mParent;
		   recip.ddesc.getData();
		   showData();      // denna tar sin egen data
	   }
      }

   void NData() {
	   dimGUI(true);
	   clearGUI(); 
   }

   public void showData() {

	   mBlgr.setSelectedItem(findData("blgr"));
mAntiA.setSelectedItem(findData("antiA"));
mAntiB.setSelectedItem(findData("antiB"));
String ps= findData("calcPRA");
ps=db.floatToString(ps,1);
mCalcPRA.setText(ps);
makeStepVetoList(findData("stepveto"));
	   dimGUI(false);
	   updBlgr();
      }

   public String updateData(String s) {   // gör ÄNDRACC-sql-klar
s=sql.updSQLstr_str(s,"blgr",findData("blgr"),(String)mBlgr.getSelectedItem());
s=sql.updSQLstr_int(s,"antiA",findData("antiA"),(String)mAntiA.getSelectedItem());
s=sql.updSQLstr_int(s,"antiB",findData("antiB"),(String)mAntiB.getSelectedItem());
s=sql.updSQLstr_float(s,"calcPRA",findData("calcPRA"),mCalcPRA.getText(),1);
return(s);
}

   private void updBlgr() {  // "inget Anti" vid "OO" och "AA"/"BB"
String blgr=(String)mBlgr.getSelectedItem();
if(blgr==null || blgr.length()==0) return;
if(blgr.indexOf('A')!=-1) {
	mAntiA.setSelectedIndex(0);
	mAntiA.setEnabled(false);
}
else mAntiA.setEnabled(true);
if(blgr.indexOf('B')!=-1) {
	mAntiB.setSelectedIndex(0);
	mAntiB.setEnabled(false);
}
else mAntiB.setEnabled(true);
   }
   private void makeStepVetoList(String s) { // NJURapid#NJInternt# -->
mStepVeto.removeAllItems();
mStepVeto.addItem("");
int pos=0;
while(pos!=-1) {
	int from=pos;
	pos=s.indexOf('#',from);
	if(pos>0) {
		mStepVeto.addItem(s.substring(from,pos));
		pos++;
	}
}
   }
   private String sorteraStepVetoList(String s) {  // sorterar lista (w enda #) på id-nummer
	   int count=rasDB.countChars('#',s);
	   int pos=0;
	   int from,i;
	   ArrayList<String> strlist=new ArrayList<String>();
	   for(i=0;i<count;i++) {
		   from=pos;
		   if(from!=-1) pos=s.indexOf('#',from);
		   if(pos>0) {
			   strlist.add(s.substring(from,pos));
				pos++;
		   }
	   }
	   Collections.sort(strlist,strComparator);  // nedan
	   s="";
	   for(i=0;i<strlist.size();i++) s+=strlist.get(i)+'#';
	   return(s);
   }  
private Comparator<String> strComparator= new Comparator<String>() {
    @Override
    public int compare(String item1, String item2)
    {
    	if(item1.length()!=item2.length()) return(item1.length()>item2.length()? 1 : -1);  // längsta sist
    	int x=item1.compareTo(item2);
    	if(x==0) return(0);
    	return(x<0? -1 : 1);
    }
};

   private void addStepVetoList() {
	  if(mStepVeto.getSelectedIndex()>0) return;  // från null till ""
	    String idStr=(String)mStepVeto.getSelectedItem();
		idStr=rasDB.removeNonNumbers(idStr);
		if(idStr.length()==0) return;
		String s="SQLLIST";
		int dbLen=StepAnalysPanel.stepDBs.length;
		for(int i=0;i<dbLen;i++) {
			s+="\u0001select count(*) from "+StepAnalysPanel.stepDBs[i]+".dbo.ldonor_bas "
      	          + "where id="+idStr+" and STEPacc='J'"+'\u0002';
		}
		s=App.sendDatabase(s);
		boolean exists=false;
		for(int i=0;i<dbLen;i++) {
		   String ps=db.extractSqlAnswer(s,i).trim();
		   if(Integer.parseInt(ps)==1) exists=true;
		}
		if(!exists) {
			db.message("Kan inte identifiera STEP-aktuell donator med id="+idStr);
			mStepVeto.setSelectedIndex(0);  // till null
			return;
		}
		int tot=mStepVeto.getItemCount();
		for(int i=1;i<tot;i++) {   // 1 --> noll-obj
			s=mStepVeto.getItemAt(i);
			if(s.equals(idStr)) return;   // finns redan!?
		}
		String ps=idStr+'#';      // läggs alltid med...
		for(int i=1;i<tot;i++) ps+=mStepVeto.getItemAt(i)+'#';
		ps=sorteraStepVetoList(ps);
		updateStepVetoList(ps);
   }
   private void delStepVetoList() {
	  String ps="";
	  int tot=mStepVeto.getItemCount();
	  int sel=mStepVeto.getSelectedIndex();
	  for(int i=1;i<tot;i++) {   // 1 --> noll-obj,se ovan
		  if(i!=sel) ps+=mStepVeto.getItemAt(i)+'#';
	  }
	  updateStepVetoList(ps);  // self-refresh...
   }
   private void updateStepVetoList(String ps) {
	   String s="update "+App.getDB()+".dbo.njtx_utred set stepveto='";
	   s+=ps.replace("'","''")+"',cc=cc+1 where id="+rasDB.removeNonNumbers(getId());
	   s=App.sendDatabase(s); 
	   getData(true);
   }
   private void showStepDonor() {
	   String p1=rasDB.removeNonNumbers(mStepDonId.getText());
	   String p2=(String)mStepDonMeny.getSelectedItem();
	   if(p1.length()==0 || p2.length()==0) return;
	   String s="select count(*) from "+p2+".dbo.ldonor_bas ";
	   s+=" where id="+p1+" and STEPacc='J'";
	   s=App.sendDatabase(s); 
	   if(Integer.parseInt(s.trim())==0) {
		   db.message(getText(18));
		   return;
	   }
   }
   public void dimGUI(boolean dim) {
	   mBlgrTxt.setEnabled(!dim);
	   mBlgr.setEnabled(!dim);
	   mAntiAtxt.setEnabled(!dim);
	   mAntiA.setEnabled(!dim);
	   mAntiBtxt.setEnabled(!dim);
	   mAntiB.setEnabled(!dim);

	   mTxFusionBut.setEnabled(!dim);

	   mStepVetoTxt.setEnabled(!dim);
	   mStepVeto.setEnabled(!dim);
	   mStepVetoAdd.setEnabled(!dim);
	   mStepVetoDel.setEnabled(false);

	   mCalcPRAtxt.setEnabled(!dim);
	   mCalcPRA.setEditable(!dim);

	   mStepDonTxt.setEnabled(!dim);
	   mStepDonMeny.setEnabled(!dim);
	   mStepDonId.setEditable(!dim);
	   mStepDonVisa.setEnabled(!dim);

	   if(parType==PANEL.NTXUTREDN && dim) mHLApanel.dimGUI();
   }

   public void clearGUI() {
mBlgr.setSelectedIndex(0);
mAntiA.setSelectedIndex(0);
mAntiB.setSelectedIndex(0);
if(parType==PANEL.NTXUTREDN) mHLApanel.clearData();
mStepVeto.setSelectedIndex(0);
mCalcPRA.setText("");
mStepDonMeny.setSelectedIndex(0);
mStepDonId.setText("");
   }

   public NjTxImmunPanel(Object par, PANEL typ, int w, int h) {
	   mParent=par;
	   parType=typ;
	   panW=w;
	   panH=h;
	   makeGUI();
	   dimGUI(true);
   }
   
   void makeGUI() {
 	  setSize(panW,panH);
 	  setLocation(0,0);
 	  setLayout(null);
 	  
 	   String s=iSmartApp.getText(70,"")+":";
 	   int x,y=10;
 	   mBlgrTxt=gui.makeJLabel(s,x=10,y,-1,16,App.mF10,true,this,null);  
       mBlgr=gui.makeJComboBox(x+=mBlgrTxt.getWidth()+5,y,50,16,App.mF10,false,false,this,this,null);
 	   iSmartApp.fillBlgrMenu(mBlgr);
 	   
 	   mAntiAtxt=gui.makeJLabel("Titer anti-A:",x+=70,y,-1,16,App.mF10,true,this,null);  
       mAntiA=gui.makeJComboBox(x+=mAntiAtxt.getWidth()+5,y,75,16,App.mF10,false,false,this,null,null);
       mAntiA.addItem("");
 	   mAntiBtxt=gui.makeJLabel("anti-B:",x+=85,y,-1,16,App.mF10,true,this,null); 
       mAntiB=gui.makeJComboBox(x+=mAntiBtxt.getWidth()+5,y,75,16,App.mF10,false,false,this,null,null);
       mAntiB.addItem("");
       for(int i=0;i<15;i++) {
    	   int power= (int) Math.pow(2,i);   // 2^n
    	   String ps=String.valueOf(power);
    	   mAntiA.addItem(ps);
    	   mAntiB.addItem(ps);
       }
 	   s=getText(16);
  	   mCalcPRAtxt=gui.makeJLabel(s,x+=85,y,-1,16,App.mF10,true,this,null);
       mCalcPRA=gui.makeJTextField(x+=mCalcPRAtxt.getWidth()+5,y,40,18,App.mF10,false,this,null,null);
       mTxFusionBut=gui.makeJButton("DSA",x+=50,y,60,16,App.mF10,false,this,this,null);

       if(parType==PANEL.NTXUTREDN) {    // eget objekt
          add(mHLApanel=new nHLA(this,gui.mF9));
     	  x=10;
     	  y+=25;
     	  mHLApanel.setLocation(x,y);
     	  mHLApanel.setSize(600,24);
       }
   	  s=getText(15);  
   	  x=10;
  	  y+=25;  
   	  mStepVetoTxt=gui.makeJLabel(s,x,y,-1,16,App.mF10,true,this,null);
      mStepVeto=gui.makeJComboBox(x+=mStepVetoTxt.getWidth()+5,y,75,16,App.mF10,true,true,this,this,null);
      mStepVeto.addItem("");
      mStepVetoAdd=gui.makeJButton("add",x+=80,y,60,16,App.mF10,true,this,this,null);
      mStepVetoDel=gui.makeJButton("del",x+=62,y,60,16,App.mF10,false,this,this,null);

  	  s=getText(17); 
   	  mStepDonTxt=gui.makeJLabel(s,x+=100,y,-1,16,App.mF10,true,this,null);
      mStepDonMeny=gui.makeJComboBox(x+=mStepDonTxt.getWidth()+5,y,50,16,App.mF10,false,true,this,this,null);
      mStepDonMeny.addItem(""); // inget val i början
      for(int i=0;i<StepAnalysPanel.stepDBs.length;i++)  mStepDonMeny.addItem(StepAnalysPanel.stepDBs[i]);
      mStepDonId=gui.makeJTextField(x+=55,y,50,18,App.mF10,false,this,null,null);
      mStepDonVisa=gui.makeJButton("Visa",x+=55,y,60,16,App.mF10,false,this,this,null);
 	     
   	  s=getText(20)+":";
   	  x=10;
  	  y+=30;
   	  mXtestTxt=gui.makeJLabel(s,x,y,-1,16,App.mF10,false,this,null);
       mXtest=gui.makeJComboBox(x+=mXtestTxt.getWidth()+5,y,100,17,App.mF9,false,false,this,null,null);
       mXtest.addItem("");
       for(int i=0;i<2;i++) mXtest.addItem(getText(30+i));
       gui.adjustJComboBoxWidth(mXtest);

       mPRAtxt=gui.makeJLabel(getText(21)+":",x+=mXtest.getWidth()+10,y,-1,16,App.mF2,true,this,null); 
       mPRA=gui.makeJComboBox(x+=mPRAtxt.getWidth()+5,y,100,17,App.mF9,false,true,this,null,null);
       mPRA.addItem("");
       for(int i=0;i<3;i++) mPRA.addItem(getText(40+i));
       gui.adjustJComboBoxWidth(mPRA);

   	  s=getText(22);  // Historical PRA
   	  mHistPRA=gui.makeJCheckBox(s,x+=120,y,-1,18,App.mF2,true,this,null,null);

       add(pDSA=new YesNoPanel(getText(25)+":",gui.mF9,true,null));  // null ska vara action!
       pDSA.setText(App.lang);
       pDSA.setLocationSize(x=5,y+=18,400,22);
       
       s=getText(23);  //Repeated mismatch
   	   mUpprMM=gui.makeJCheckBox(s,x=10,y+=32,-1,16,App.mF9,false,this,this,null);
   	   mMMspec=gui.makeJTextField(x+=mUpprMM.getWidth()+5,y+1,130,16,App.mF9,false,this,null,null);
       s=getText(24);  //Donor specific antibodies:DSA	   
   	   mDSA=gui.makeJCheckBox(s,x=10,y+=22,-1,16,App.mF9,false,this,this,null);
   	   mMFI=gui.makeJTextField(x+=mDSA.getWidth()+5,y+1,45,16,App.mF9,false,this,null,null);
       updateImmunGUI();

       mText=gui.makeJTextArea(0,0,0,0,App.mF9,true,this,false,null);
       mText.setLineWrap(true);
       mText.setWrapStyleWord(true);
       sc = new JScrollPane(mText);
       x=mHistPRA.getX()+mHistPRA.getWidth()+5;
       y=mPRA.getY()+4;
       JPanel p=gui.makeJPanel(x,y,getWidth()-x-10,getHeight()-y-35,null,this,'B');
       p.add(sc);

	   isInit=true;
      }
 
   public void updateImmunGUI() {
	   boolean b=mUpprMM.isSelected();
	   mMMspec.setEditable(b);
	   if(!b) mMMspec.setText("");
	   b=mDSA.isSelected();
	   mMFI.setEditable(b);
	   if(!b) mMFI.setText("");
   }
   
   public static String getText(int z) {
	   String langStr=App.langStr;
	   switch(z) {
	   case 10: if(langStr.equals("SWE")) return("Nytt test"); else return("New test");
	   case 15: if(langStr.equals("SWE")) return("STEP vetolista:"); else return("STEP veto list:");
	   case 16: if(langStr.equals("SWE")) return("Beräknat PRA:"); else return("Calculated PRA:");
	   case 17: if(langStr.equals("SWE")) return("Visa STEP donator:"); else return("Show PKE donor:");
	   case 18: if(langStr.equals("SWE")) return("Ingen STEP aktuell donator hittades"); else return("No PKE donor found");

	   case 20: if(langStr.equals("SWE")) return("Korstest (CDC)"); else return("X-match CDC");
	   case 21: if(langStr.equals("SWE")) return("PRA (cytotoxiska)"); else return("PRA (cytotoxic)");
	   case 22: if(langStr.equals("SWE")) return("Historiska PRA"); else return("Historical PRA");
	   case 23: if(langStr.equals("SWE")) return("Upprepad mismatch"); else return("Repeated mismatch");
	   case 24: if(langStr.equals("SWE")) return("DSA - donatorsspecifika antikroppar; max MFI:"); else return("DSA - donor specific antibodies; max MFI:");
	   case 25: if(langStr.equals("SWE")) return("Preformerade DSA [virtuell korstest]"); else return("Preformed DSA [virtual crossmatch]");
    	   
	   case 30: if(langStr.equals("SWE")) return("Negativ"); else return("Negative");
	   case 31: if(langStr.equals("SWE")) return("Positiv"); else return("Positive");
	   case 40: if(langStr.equals("SWE")) return("Negativ <10%"); else return("Negative <10%");
	   case 41: if(langStr.equals("SWE")) return("Positiv 10-80%"); else return("Positive 10-80%");
	   case 42: if(langStr.equals("SWE")) return("Positiv >80%"); else return("Positive >80%");
	   }
	   return("");
   }

   public void actionPerformed(ActionEvent e) {
		if(e.getSource()==mTxFusionBut) {       // TX-fusion popup
			new FusionDialog(getId(),"");
		}
		else if(e.getSource()==mStepVetoAdd) {     // add-block
			addStepVetoList();    // komplett handling i egen def
		}
		else if(e.getSource()==mStepVetoDel) {   // del-block
			delStepVetoList();
		}
		else if(e.getSource()==mStepDonVisa) {
			showStepDonor();
		}
		else if(e.getSource()==mUpprMM || e.getSource()==mDSA) {
			updateImmunGUI();
		}
	}

	public void itemStateChanged(ItemEvent e) {
		if(!isInit || e.getStateChange()!=ItemEvent.SELECTED) return;
			if(e.getSource()==mBlgr) {   // "inget Anti" vid "OO" och "AA"/"BB"
				updBlgr();
			}
			else if(e.getSource()==mStepVeto) {  // tomt val: redigerbar, annars kan posten tas bort
				int index=mStepVeto.getSelectedIndex();
				mStepVeto.setEditable(index==0);
				mStepVetoDel.setEnabled(index!=0);  
			}
		}


   
}
