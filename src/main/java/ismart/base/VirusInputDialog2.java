package ismart.base;

import ismart.app.App;
import ismart.coord.AdPanelBas;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import obdeRio.rasCBoxRenderer;
import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasTidpunkt;

import obderio.Privileges;
import obderio.Roles;
import obderio.date;
import obderio.db;
import obderio.gui;
import obderio.sql;

// --------------------------------------------------------------------------------------------------

public class VirusInputDialog2 extends JDialog implements ActionListener
{
private static final long serialVersionUID = 2577219676274989064L;
	public static enum VIRUSMODE 
	{DDONOR, LDONOR, RECIPIENT};
	
	App mApp=App.mApp;
	
	VIRUSMODE    mode; 
	Object       mPar=null;
	rasDataDescriptor mDataDesc=null;
	rasDB        mData=null;
	char[]       dataarray; // individuell grupp inmatningslista
	String       curId,nameStr;
	int          curDRow,oldVindex;
	boolean      isVirolog;
	JLabel       nIdStr,mKommTxt,mAnv,mCc,mUid;
	JLabel[]     mTxt,mDTxt;
	JComboBox<String> mVirusLista,mValue;
	JCheckBox    mVirBox,mVaccBox;
	JTextArea    mKomm;
	JButton      mSave;
	rasTidpunkt  mDate,mVaccDate;
	String[]     colarray = {"id","date","HIV","HBsAg","antiHBc","antiHBs","HCV","HTLV",
		                     "HBpcr","HCVpcr","CMV","HSV","EBV","VZV","vaccVZV","vaccVZVdate",
		                     "toxoplasmos","lues","komm","anv","tstamp","cc","locked","uid","covid19RNA","anti_covid19","covid19sample","HIVrna"};
// --------------------------------------------------------------------------------------------------
	
public VirusInputDialog2(VIRUSMODE m,Object par)
{
mode=m; mPar=par;
dataarray=new char[17]; clearDataArray();
makeGUI();
}
// --------------------------------------------------------------------------------------------------

public void getDataSource()
{
if (mode==VIRUSMODE.DDONOR) {
	mDataDesc=((AdPanelBas)mPar).mDataDesc.getChildDescriptor("PU.dbo.virusSerologi");
    mData=null;
    curId=((AdPanelBas)mPar).mDataDesc.findData("id"); }
}	
public void setIdDBData(String id,rasDB data)
{
curId=id; mData=data;
mDataDesc=null;
}	

public int countRows()
{
int z=0;

if (mData!=null) z=mData.countRows();
else if (mDataDesc!=null) z=mDataDesc.countRows();
return z;
}

public String findData(String colName,int row)
{
if (row==-1) return "";
if (mData!=null) return mData.findData(colName,colarray,row);
if (mDataDesc!=null) return mDataDesc.findData(colName,row);
return "";
}

private void clearDataArray()
{
for (int i=0; i<dataarray.length; i++) dataarray[i]='\0';
}	
public void setIdStr(String s)
{
nameStr=s;
}
public String[] getColList(String col)
{
int z=countRows();
String[] retur=new String[z];

for (int i=0; i<z; i++) { retur[i]=findData(col,i); }
return retur;
}	

public void makeVDateList(JComboBox<String> box)
{
box.removeAllItems();
box.addItem("");

getDataSource();
String[] dlist=getColList("date"); 
for (int i=0; i<dlist.length; i++) box.addItem(db.formatDate(dlist[i],1));
gui.adjustJComboBoxWidth(box);
}	
// -----------------------------------------------------------------

private int findRowFromDate(String date)
{
if (date.equals("")) return -1;
String d1=rasDB.removeNonNumbers(date); 
for (int i=0; i<countRows(); i++)
	{
	String d2=findData("date",i);
	d2=rasDB.removeNonNumbers(d2);
	if (d1.equals(d2)) return i;
	}
return -1;	
}	

public String makeBlodsmitteText(String date)
{ return makeBlodsmitteText(findRowFromDate(date),false); }

public String makeBlodsmitteText(String date,boolean edit)
{ return makeBlodsmitteText(findRowFromDate(date),edit); }

public String makeBlodsmitteText(int row,boolean edit)
{
return		getTextPart("HIV",row,"HIV",0,edit) +
            getTextPart("HIV-RNA",row,"HIVrna",16,edit)+
			getTextPart("HTLV",row,"HTLV",13,edit)+
			getTextPart("HBsAg",row,"HBsAg",1,edit)+
			getTextPart("anti-HBc",row,"antiHBc",2,edit)+
			getTextPart("anti-HBs",row,"antiHBs",3,edit)+
			getTextPart("HCV",row,"HCV",4,edit);
}	

public String makeHerpesvirusText(String date)
{ return makeHerpesvirusText(findRowFromDate(date),false); }

public String makeHerpesvirusText(String date,boolean edit)
{ return makeHerpesvirusText(findRowFromDate(date),edit); }

public String makeHerpesvirusText(int row,boolean edit)
{
return		getTextPart("CMV",row,"CMV",7,edit)+
			getTextPart("HSV",row,"HSV",8,edit)+
			getTextPart("EBV",row,"EBV",9,edit)+
			getTextPart("VZV",row,"VZV",10,edit);
}	

public String makeToxoLuesText(String date)
{ return makeToxoLuesText(findRowFromDate(date),false); }

public String makeToxoLuesText(String date,boolean edit)
{ return makeToxoLuesText(findRowFromDate(date),edit); }

public String makeToxoLuesText(int row,boolean edit)
{
return		getTextPart("covid19RNA",row,"covid19RNA",14,edit) +
            getTextPart("anti-covid19",row,"anti_covid19",15,edit) +
			getTextPart("toxoplasma",row,"toxoplasmos",11,edit) +
			getTextPart("lues",row,"lues",12,edit);
}	

public String makePCRText(String date)
{ return makePCRText(findRowFromDate(date),false); }

public String makePCRText(String date,boolean edit)
{ return makePCRText(findRowFromDate(date),edit); }

public String makePCRText(int row,boolean edit)
{
return		getTextPart("hepatit B",row,"HBpcr",5,edit)+
			getTextPart("hepatit C",row,"HCVpcr",6,edit);
}	

public String getTextPart(String virus,int row,String col,int idx2,boolean edit)
{
String s1=findData(col,row);

if (s1.length()>0) s1=getResultText(s1.charAt(0)); 
if (edit) { if (dataarray[idx2]!='\0') s1=getResultText(dataarray[idx2]); }
if (s1.length()>0) s1=virus+":"+s1+" ";	
return s1;
}	

public String getResultText(char c)
{
if (c=='P') return "pos";
if (c=='N') return "neg";
if (c=='B') return "odec";
return "";
}
// -----------------------------------------------------------------

public void showData(String date)
{
clearDataArray();

curDRow=findRowFromDate(date);
nIdStr.setText(nameStr);

if (curDRow==-1) mDate.showToday();
else mDate.showData(rasDB.removeNonNumbers(date),"");

mDate.doEnable(curDRow==-1); mDate.doDim(false);

mDTxt[0].setText(makeBlodsmitteText(curDRow,true));
mDTxt[1].setText(makeHerpesvirusText(curDRow,true));
if (mDTxt[2]!=null) mDTxt[2].setText(makeToxoLuesText(curDRow,true));
if (mDTxt[3]!=null) mDTxt[3].setText(makePCRText(curDRow,true));

if (mVaccBox!=null) mVaccBox.setSelected(findData("vaccVZV",curDRow).equals("J"));
if (mVaccDate!=null) { mVaccDate.doEnable(mVaccBox.isSelected());
                       mVaccDate.showData(findData("vaccVZVdate",curDRow),""); }
mKomm.setText(db.restoreMacString(rasDB.demaskTabReturn(findData("komm",curDRow))));
mVirBox.setSelected(findData("locked",curDRow).equals("J")); 
if (curDRow!=-1) 
	{ String ps=findData("tstamp",curDRow);
	if (ps.length()>19) ps=ps.substring(0,19);
	mAnv.setText(getText(2)+ 
                 ps+
				 getText(3) + findData("anv",curDRow));
    mUid.setText("#"+findData("uid",curDRow)+"#");
	}
if (App.isMaster()) mCc.setText(findData("cc",curDRow));
setVisible(true);
}	
// -----------------------------------------------------------------

public static String makeSQLselectVirusStr(String db,String id)
{
String s="select id,convert(char(8),date,112),HIV,HBsAg,antiHBc,antiHBs,HCV,HTLV,";
s+="HBpcr,HCVpcr,CMV,HSV,EBV,VZV,vaccVZV,convert(char(8),vaccVZVdate,112),toxoplasmos,";
s+="lues,komm,anv,tstamp,cc,locked,uid,covid19RNA,anti_covid19,covid19sample,HIVrna from "
+db+".dbo.VirusSerologi where id="+id;
s+=" order by date desc";
return s;
}	
// -----------------------------------------------------------------

private void saveData()
{
String dstr=rasDB.removeNonNumbers(mDate.getDate());

// insert
String s1="";
if (curDRow==-1)
	{
	s1="if not exists (select * from PU.dbo.virusSerologi where id=";
	s1+=curId+" and date='"+dstr;
	s1+="') insert into PU.dbo.virusSerologi (id,date,cc) values (";
	s1+=curId+",'"+dstr+"',1)";
	}

// update
String s2="";
s2=updSQLstr(s2,"HIV",0);
s2=updSQLstr(s2,"HIVrna",16);
s2=updSQLstr(s2,"HTLV",13);
s2=updSQLstr(s2,"HBsAg",1);
s2=updSQLstr(s2,"antiHBc",2);
s2=updSQLstr(s2,"antiHBs",3);
s2=updSQLstr(s2,"HCV",4);
s2=updSQLstr(s2,"HBpcr",5);
s2=updSQLstr(s2,"HCVpcr",6);
s2=updSQLstr(s2,"CMV",7);
s2=updSQLstr(s2,"HSV",8);
s2=updSQLstr(s2,"EBV",9);
s2=updSQLstr(s2,"VZV",10);
s2=updSQLstr(s2,"toxoplasmos",11);
s2=updSQLstr(s2,"lues",12);
s2=updSQLstr(s2,"covid19RNA",14);
s2=updSQLstr(s2,"anti_covid19",15);

if (mVaccBox!=null) s2=sql.updSQLstr_str(s2,"vaccVZV",findData("vaccVZV",curDRow),mVaccBox.isSelected() ? "J" : "");
if (mVaccDate!=null) s2=sql.updSQLstr_str(s2,"vaccVZVdate",findData("vaccVZVdate",curDRow),rasDB.removeNonNumbers(mVaccDate.getDate()));
s2=sql.updSQLstr_str(s2,"komm",findData("komm",curDRow),rasDB.maskTabReturn(db.adjustMacString(mKomm.getText())));
if (isVirolog) 	
	s2=sql.updSQLstr_str(s2,"locked",findData("locked",curDRow),mVirBox.isSelected() ? "J" : "");

if (s2.length()>0)
	{
	s2="update PU.dbo.virusSerologi set "+s2;
	s2+=", anv='"+String.valueOf(App.getFullUser()).replace("'","''")+"'";
	s2+=", tstamp=(select getdate()), cc=cc+1";
	s2+=" where id="+curId+" and date='"+dstr;
	if (curDRow==-1) s2+="' and cc=1"; 
	else s2+="' and cc="+findData("cc",curDRow);
	}

if ((s1.length()==0)&&(s2.length()==0)) return;

// statements separated by \u0001 ... \u0002
String s="SQLLIST";
if (curDRow==-1) s+='\u0001'+s1+'\u0002';
if (s2.length()>0) s+='\u0001'+s2+'\u0002';

if (JOptionPane.showConfirmDialog(this,getText(38),"",JOptionPane.YES_NO_OPTION)
				==JOptionPane.YES_OPTION)
	{
	s=App.sendDatabase(s);
	db.ERROR(db.extractSqlAnswer(s,0),true,iSmartApp.getText(10,"")); 	
	db.ERROR(db.extractSqlAnswer(s,1),true,iSmartApp.getText(10,"")); 
	if (mPar instanceof AdPanelBas) ((AdPanelBas)mPar).getData();
	setVisible(false); 
	}
}	

private String updSQLstr(String s,String col,int dataidx)
{
if (dataidx>dataarray.length-1) return s;
char c1=dataarray[dataidx];
if (c1=='\0') return s;
String ps=String.valueOf(c1);
if (ps.charAt(0)=='D') ps="";
return sql.updSQLstr_str(s,col,findData(col,curDRow),ps); 
}	
// -----------------------------------------------------------------
protected void makeGUI()
{
Font   mF1=new Font("Verdana",Font.PLAIN,12);
Font   mF2=new Font("Verdana",Font.PLAIN,10);
Font   mF3=new Font("Verdana",Font.PLAIN,9);
Toolkit toolkit= Toolkit.getDefaultToolkit();
Dimension dim = toolkit.getScreenSize();

setLocation(dim.width/2-225,dim.height/2-230);
setLayout(null);
setResizable(false);
setTitle(getText(100));

nIdStr=gui.makeJLabel("", 15,10,300,18,mF1,true,this,null);
mDate=new rasTidpunkt(getText(10),false, 20,40,this,mF3,null);
mVirusLista=gui.makeJComboBox(20+mDate.getWidth()+10,40,100,18,mF2,false,true,this,null,null);
mVirusLista.addItem(getText(11));
mVirusLista.addItem("HIV");
mVirusLista.addItem("HIV-RNA");
mVirusLista.addItem("HTLV");
mVirusLista.addItem("HBsAg");
mVirusLista.addItem("anti-HBc");
mVirusLista.addItem("anti-HBs");
if (mode==VIRUSMODE.RECIPIENT) mVirusLista.addItem("  HB-PCR");
mVirusLista.addItem("HCV");
if (mode==VIRUSMODE.RECIPIENT) mVirusLista.addItem("  HCV-PCR");
mVirusLista.addItem("-");
mVirusLista.addItem("CMV");
mVirusLista.addItem("HSV");
mVirusLista.addItem("EBV");
mVirusLista.addItem("VZV");
if (mode!=VIRUSMODE.RECIPIENT) mVirusLista.addItem("-");
if (mode==VIRUSMODE.DDONOR) mVirusLista.addItem("toxoplasma");
if (mode!=VIRUSMODE.RECIPIENT) mVirusLista.addItem("syfilis");
if (mode==VIRUSMODE.DDONOR) mVirusLista.addItem("-");
if (mode==VIRUSMODE.DDONOR) mVirusLista.addItem("Covid-19 RNA");
if (mode==VIRUSMODE.DDONOR) mVirusLista.addItem("anti-Covid-19 antikroppar");
mVirusLista.setRenderer(new rasCBoxRenderer());
mVirusLista.addActionListener(this);
oldVindex=0; mVirusLista.setMaximumRowCount(30);
gui.adjustJComboBoxWidth(mVirusLista);

mValue=gui.makeJComboBox(20+mDate.getWidth()+10+mVirusLista.getWidth()+5,40,100,18,mF2,false,false,this,null,null);
mValue.addItem("");
mValue.addItem(getText(15));
mValue.addItem(getText(16));
mValue.addItem(getText(17));
mValue.addItem("-");
mValue.addItem(getText(18));
mValue.setRenderer(new rasCBoxRenderer());
mValue.addActionListener(this);

mTxt=new JLabel[4]; mDTxt=new JLabel[4];
int y=70;
mTxt[0]=gui.makeJLabel(getText(30),20,70, -1,18,mF2,true,this,null);
int x1=mTxt[0].getWidth();
if (mode==VIRUSMODE.RECIPIENT)
	{ y+=20; mTxt[3]=gui.makeJLabel(getText(33),20,y, -1,18,mF2,true,this,null);
	int x2=mTxt[3].getWidth(); if (x2>x1) x1=x2; }		
y+=20; mTxt[1]=gui.makeJLabel(getText(31),20,y, -1,18,mF2,true,this,null);
int x2=mTxt[1].getWidth();
if (x2>x1) x1=x2;
if (mode!=VIRUSMODE.RECIPIENT)
	{ y+=20; mTxt[2]=gui.makeJLabel(getText(32),20,y, -1,18,mF2,true,this,null);
	x2=mTxt[2].getWidth(); if (x2>x1) x1=x2; }		
	
y=70;
mDTxt[0]=gui.makeJLabel("",x1 + 30,70, 500,18,mF2,true,this,null);
if (mode==VIRUSMODE.RECIPIENT)		
	{ y+=20; mDTxt[3]=gui.makeJLabel("",	x1+30,y, 500,18,mF2,true,this,null); }
y+=20; mDTxt[1]=gui.makeJLabel("",		x1+30,y, 500,18,mF2,true,this,null);
if (mode!=VIRUSMODE.RECIPIENT)
	{ y+=20; mDTxt[2]=gui.makeJLabel("",		x1+30,y, 500,18,mF2,true,this,null); }

if (mode==VIRUSMODE.RECIPIENT)	
	{
	y+=20;
	mVaccBox=gui.makeJCheckBox(getText(35),30,y, -1,18,mF3,true,this,null,null);
	mVaccBox.addActionListener(this);
	mVaccDate=new rasTidpunkt("",false, 30+mVaccBox.getWidth()+5,y+1,this,mF3,null);
	}
	
isVirolog = Roles.findRoles(Roles.ROLES.VIROLOG);
		
boolean edit=App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX);
y+=30; mKommTxt=gui.makeJLabel(getText(36), 20,y,-1,18,mF2,true,this,null);
mKomm=gui.makeJTextArea(0,0,200,55,mF3,true,this,false,null);
mKomm.setLineWrap(true);
y+=17; gui.makeJPanel( 20,y, 200,55,null, this, 'B').add(new JScrollPane(mKomm));
y+=60; mVirBox=gui.makeJCheckBox(getText(1), 20,y,250,18,mF3,isVirolog, this,null,null);
y+=17; mAnv=gui.makeJLabel("",	210, y,300,18,mF3,true,this,null);
mAnv.setHorizontalAlignment(JLabel.RIGHT);
y+=20; mSave=gui.makeJButton(getText(4),440,y,70,18,mF2,edit, this,this,null);
y+=20; mCc=gui.makeJLabel("",	470,y,50,18,mF3,true,this,null);
mCc.setHorizontalAlignment(JLabel.RIGHT);
setSize(580,y+65);

mUid=gui.makeJLabel("", getWidth()-100,getHeight()-45,90,18,new Font("Calibri",Font.PLAIN,9),true,this,null);	
mUid.setHorizontalAlignment(JLabel.RIGHT);
}
// -----------------------------------------------------------------

public static String getText(int z)
{
String lang=App.langStr;

switch (z)
	{
	case 1:  if (lang.equals("SWE")) return "Kontrollerad och l\u00e5st av virolog";
	         return "Controlled and locked by virolog";
    case 2:  if (lang.equals("SWE")) return "sparad ";
             return "saved ";
    case 3:  if (lang.equals("SWE")) return " av ";
             return " by ";
    case 4:  if (lang.equals("SWE")) return "Spara";
             return "Save";
	case 10: if (lang.equals("SWE")) return "Datum:";
             return "Date:";
	case 11: if (lang.equals("SWE")) return "<v\u00e4lj virus>";
	         return "<chose virus>";
	case 15: if (lang.equals("SWE")) return "negativ";
	         return "negative";
	case 16: if (lang.equals("SWE")) return "positiv";
	         return "positive";
	case 17: if (lang.equals("SWE")) return "gr\u00e4nsv\u00e4rde";
	         return "borderline";
	case 18: if (lang.equals("SWE")) return "nollst\u00e4ll";
	         return "delete";
	case 30: if (lang.equals("SWE")) return "Blodsmittescreen:";
	         return "Blood ??? screening:";
	case 31: if (lang.equals("SWE")) return "Humuna herpesvirus:";
	         return "Human hepers virus:";
	case 32: if (lang.equals("SWE")) return "Lues/toxoplamsa:";
	         return "Lues/toxoplamsa:";
	case 33: if (lang.equals("SWE")) return "PCR i blod:";
	         return "PCR in blood:";
	case 35: if (lang.equals("SWE")) return "Vaccinerad mot varicella";
	         return "Vaccinated against varicella";
	case 36: if (lang.equals("SWE")) return "Kommentarer:";
	         return "Comments:";
	case 37: if (lang.equals("SWE")) return "Felaktigt datum!";
	         return "Invalid date!";
	case 38: if (lang.equals("SWE")) return "\u00C4r det s\u00E4kert att virusdata skall sparas?";
	         return "Are you sure that virus data shall be saved?";

	case 100: if (lang.equals("SWE")) return "Virusserologi";
	         return "Virus serology";
	}
return "";
}	
public static String getText(int z,String lang)
{
switch (z)
	{
	case 1:  if (lang.equals("SWE")) return "Blodsmittescreen:";
	         return "Blood ???:";
	case 2:  if (lang.equals("SWE")) return "Humana herpesvirus:";
	         return "Human herpes viruses:";
	case 3:  if (lang.equals("SWE")) return "\u00D6vriga:";
	         return "Others:";
	}
return "";
}
// -----------------------------------------------------------------

public String makeVirusString(String date1)
{
int z1=db.dateToInt(date1); if (z1==date.RAS_NO_DATE) return "";

// first row whose date is not earlier than the day before date1
int i=0;
String[] d=getColList("date");

for (i=0; i<d.length; i++)
	{
	int z2=db.dateToInt(d[i]);	
	if (z2>=z1-1) break;
	if (i==d.length) return "";
	}

String ps=makeBlodsmitteText(i,false);
ps+=" "+makeHerpesvirusText(i,false);
ps+=" "+makeToxoLuesText(i,false);
ps+=" "+makePCRText(i,false);
return ps;
}

// --------------------------------------------------------------------------------------------------
// EventHandler

@Override
public void actionPerformed(ActionEvent e)
{
if (e.getSource()==mVirusLista)
	{ int z=mVirusLista.getSelectedIndex();
	String ps=mVirusLista.getItemAt(z);
	if (ps.equals("-")) mVirusLista.setSelectedIndex(oldVindex);
	else oldVindex=z;
	if (z==0) mValue.setSelectedIndex(0); 
	mValue.setEnabled(oldVindex!=0);
	}

else if (e.getSource()==mValue)
	{
	char c='\0';
	
	int z=mValue.getSelectedIndex();
	if (z==0) c='D';
	else if (z==1) c='N';
	else if (z==2) c='P';
	else if (z==3) c='B';
	else if (z==5) c='D';
	
	String ps= (String)mVirusLista.getSelectedItem();
	if (ps.equals("HIV")) dataarray[0]=c;
	else if (ps.equals("HIV-RNA")) dataarray[16]=c;
	else if (ps.equals("HTLV")) dataarray[13]=c;
	else if (ps.equals("HBsAg")) dataarray[1]=c;
	else if (ps.equals("anti-HBc")) dataarray[2]=c;
	else if (ps.equals("anti-HBs")) dataarray[3]=c;
	else if (ps.equals("HCV")) dataarray[4]=c;
	else if (ps.trim().equals("HB-PCR")) dataarray[5]=c;
	else if (ps.trim().equals("HCV-PCR")) dataarray[6]=c;
	else if (ps.equals("CMV")) dataarray[7]=c;
	else if (ps.equals("HSV")) dataarray[8]=c;
	else if (ps.equals("EBV")) dataarray[9]=c;
	else if (ps.equals("VZV")) dataarray[10]=c;
	else if (ps.equals("toxoplasma")) dataarray[11]=c;
	else if (ps.equals("syfilis")) dataarray[12]=c;
	else if (ps.equals("Covid-19 RNA")) dataarray[14]=c;
	else if (ps.equals("anti-Covid-19 antikroppar")) dataarray[15]=c;
	
	mDTxt[0].setText(makeBlodsmitteText(mDate.getDate(),true));
	mDTxt[1].setText(makeHerpesvirusText(mDate.getDate(),true));
	if (mDTxt[2]!=null) mDTxt[2].setText(makeToxoLuesText(mDate.getDate(),true));
	if (mDTxt[3]!=null) mDTxt[3].setText(makePCRText(mDate.getDate(),true));
	mVirusLista.setSelectedIndex(0);
	mValue.setSelectedIndex(0);
	}

else if (e.getSource()==mVaccBox)
	{ boolean sel=mVaccBox.isSelected();
	mVaccDate.doEnable(sel);
	if (!sel) mVaccDate.clearGUI();
	else mVaccDate.requestFocusInWindow(); }

else if (e.getSource()==mSave) { saveData(); }	
}	
// --------------------------------------------------------------------------------------------------
}
