/*
 * Edits the follow-up records of one person: rows of ldonor_uppfoljn, each linked through its
 * view3 column to an ldonor_view3 row shown by the embedded LDview3 panel. The constructor builds
 * the form. showDataList fills the date list from the parent's child descriptor, and a
 * double-click or a typed date loads a row through showData, which sets dRow. saveData inserts
 * missing rows, diffs every control against the stored columns through updateUppfoljnData, sends
 * one batched update, then refreshes the descriptors and the list. Separate paths build
 * Yaswa/Scandia records from the current row and print or translate stored values for reports.
 */
package ismart.ldonor;

import interfaces.TidpunktListener;

import ismart.app.App;
import ismart.base.iSmartApp;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.border.TitledBorder;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;

import obdeRio.GetScandiaAuth;
import obdeRio.TextInputDialog;
import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasHtmlViewer;
import obdeRio.rasPanel;
import obdeRio.rasTidpunkt;

import obderio.R_string;
import obderio.UI.Tidpunkt;
import obderio.date;
import obderio.db;
import obderio.gui;
import obderio.sql;

/**
 * Swing form that also acts as its own listener for buttons, checkboxes, combo boxes, key releases
 * in the localisation field and date-entry triggers from its rasTidpunkt fields.
 */
public class LDuppfoljning extends rasPanel implements ActionListener, ItemListener, KeyListener, TidpunktListener{
private static final long serialVersionUID = -882156674354107141L;
/**
 * Owner of this panel: its descriptor supplies both child descriptors, and its curId is the id
 * used by every insert, update and delete built here.
 */
LDnjure par;
/**
 * Child descriptor for ldonor_uppfoljn; saveData and deleteUppfoljning fetch it again after each
 * refresh, so later reads go through the refreshed data.
 */
rasDataDescriptor ddesc=null;
/**
 * dRow is the ddesc row shown in the form, and -1 means a new, unsaved record; view3row2 is not
 * read by the code shown.
 */
int dRow=-1,view3row2=-1;
/**
 * Shared by all instances: the session id is kept after the first Scandia reply, and donorsToTest
 * is the queue of donor numbers worked off by testScandia.
 */
static String sessionId="";
static ArrayList<String> donorsToTest=new ArrayList<String>();
/**
 * True while the donor being tested came from donorsToTest, which silences the "no records"
 * message for queued donors.
 */
static boolean islist=false;

/**
 * Five free-text specifications in fixed order: economic loss, positive, negative, mental and
 * physical; spec1 to spec5 edit indexes 0 to 4, and codeSpecStr packs them into data_spec.
 */
private String [] nData;
/**
 * uidStr is the uid of the shown ldonor_uppfoljn row and view3uid that of its linked ldonor_view3
 * row; an empty value sends saveData down the insert path.
 */
public String uidStr,view3uid;
/**
 * Detail strings returned by the late-complication and intercurrent-disease dialogs; they are held
 * here until updateUppfoljnData writes them, and cleared there when the matching combo is not on
 * "Yes".
 */
private String complTypStr="",woundStr="",dialysStr="",complIcdText="";
private String icDisTypStr="",UTDisTypStr="",trombembStr="",icdisIcdText="",deadIcdText="";
/**
 * Set only at the end of makeGUI, so dimGUI, clearGUI and itemStateChanged do nothing while the
 * controls are still being built.
 */
private boolean _init=false;
/**
 * '\0' means unchanged; updateUppfoljnData sets 'J' or 'N' when the dead or lost column changed,
 * and saveData then mirrors the change into ldonor_bas.
 */
private char flagDead='\0',flagLost='\0';
/**
 * Kept parallel to the mDates model: entry i holds the date, sc_row and uid of descriptor row i.
 */
public ArrayList <DateScnrList> mDateScnrList;
public JPanel mDatesPanel;
public JList <String>mDates;
rasTidpunkt mDate;
private rasTidpunkt mRestDate,mDeadDate,mLostDate;
private JButton mNBut,mDelete,mTest,mScandia,spec1,spec2,spec3,spec4,spec5,mVisa1,mVisa2,deadspec,info1,info2;
private JLabel mSjSkrTxt,mEkLossTxt,mHealthTxt,mAnalgTxt,mAnalgLocTxt,mLateComplTxt,mInterDisTxt,mDTxt;
JLabel mAnv;
private JLabel mUid;
private JTextField mSjSkr,mAnalgLoc;
private JComboBox <String>mEkLoss,mAnalg,mLateCompl,mInterDis,mLostSpec;
private ButtonGroup grHealth;
private JRadioButton mHealthNO,mHealthYES;
private JCheckBox mScNo,mPosExp,mNegExp,mPain,mRedMent,mRedPhys,mDead,mLost;
LDview3 view3Panel;
JPopupMenu yaswaPopup;
JMenu yaswaMenu;

/**
 * nData is filled with five empty strings so codeSpecStr and the spec dialogs work before any
 * record has been loaded.
 */
public LDuppfoljning(LDnjure njure){
	par=njure;
	ddesc=par.ddesc.getChildDescriptor("ldonor_uppfoljn");
	nData=new String []{"","","","",""};
	
	makeGUI();
}

/**
 * Rebuilds the date list from the descriptor and keeps the previous selection by its text; with
 * nothing selected, the form is emptied and opened for a new entry.
 */
public void showDataList(){
	mDatesPanel.setEnabled(true);
	mDateScnrList=getFupList();
	// The selection is read before the model is cleared, because removeAllElements drops it.
	String selectedDate=mDates.getSelectedValue();
	((DefaultListModel) mDates.getModel()).removeAllElements();
	for(int i=0;i<mDateScnrList.size();i++){
		String ps=db.formatDate(mDateScnrList.get(i).date,1);
		((DefaultListModel) mDates.getModel()).addElement(ps);
	}
	// An empty selection means no record to show: the form is cleared and enabled, view3Panel
	// receives false, and the New button is enabled.
	if(selectedDate==null||selectedDate.length()==0){
		showData("");
		dimGUI(true);
		view3Panel.dimGUI(false);
		mNBut.setEnabled(true);
		
	} else
		mDates.setSelectedValue(selectedDate,false);
}

/**
 * One entry per descriptor row in row order, so a list index is also a descriptor row index.
 */
public ArrayList <DateScnrList>getFupList(){
	ArrayList<DateScnrList> list=new ArrayList<DateScnrList>();
	for(int i=0;i<ddesc.countRows();i++)
		list.add(new DateScnrList(ddesc.findData("date",i),ddesc.findData("sc_row",i),ddesc.findData("uid",i)));
	return list;
}

/**
 * z indexes mDateScnrList, so showDataList must have run since the descriptor last changed.
 */
public void showData(int z){
	showData(mDateScnrList.get(z).uid);
}

/**
 * The uid is only tested for emptiness; the row actually shown is found by matching the selected
 * list date with the descriptor dates, and with no selection dRow keeps its previous value.
 */
public void showData(String uid){
	// Flags are reset so that a later save reports only changes made to this record.
	flagLost=0;flagDead=0;
	if(uid==null||uid.length()==0){
		clearGUI(false);
		view3Panel.clearGUI();
		return;
	}
	
	String selectedDate=mDates.getSelectedValue();
	if(selectedDate!=null){
		// Both the list text and the stored date go through db.removeNonNumbers before equals, so
		// formatting differences do not block the match.
		selectedDate=db.removeNonNumbers(selectedDate);
		mDate.showData(mDates.getSelectedValue());
		mDate.doEnable(false);
		
		for(int i=0;i<ddesc.countRows();i++){
			String listdate=db.removeNonNumbers(ddesc.findData("date",i));	
			if(listdate.equals(selectedDate)){
				dRow=i;break;}
		}
	}
	
	uidStr=findData("uid");
	String scNoStr=findData("sc_no");
	// Yes/no columns hold single-letter codes, and only a value starting with 'J' checks the box;
	// an empty value leaves it unchecked.
	mScNo.setSelected(scNoStr.length()>0&&scNoStr.charAt(0)=='J');
	mSjSkr.setText(findData("sjskr"));
	String ps=findData("ekoloss");
	// Economic loss maps empty to index 0, 'N' to 1, 'W' to 2 and 'J' to 3, the reverse of the
	// mapping in updateUppfoljnData; any other first letter leaves the combo where it was.
	if(ps.length()==0)
		mEkLoss.setSelectedIndex(0);
	else if(ps.charAt(0)=='N')
		mEkLoss.setSelectedIndex(1);
	else if(ps.charAt(0)=='W')
		mEkLoss.setSelectedIndex(2);
	else if(ps.charAt(0)=='J')
		mEkLoss.setSelectedIndex(3);
	
	// Fills nData from the stored data_spec column, so the spec dialogs start from the saved
	// texts.
	nData=decodeSpecStr(findData("data_spec"),findData("dead_spec"));
	
	// The group is cleared first, so a stored value other than 'N' or 'J' shows neither radio
	// button.
	grHealth.clearSelection();
	ps=findData("health");
	if(ps.length()!=0){
		if(ps.charAt(0)=='N')
			mHealthNO.setSelected(true);
		else if(ps.charAt(0)=='J')
			mHealthYES.setSelected(true);
	}
	
	ps=findData("posExp");
	mPosExp.setSelected(ps.length()>0&&ps.charAt(0)=='J');
	ps=findData("negExp");
	mNegExp.setSelected(ps.length()>0&&ps.charAt(0)=='J');
	ps=findData("rest_date");
	mRestDate.showData(ps);
	ps=findData("pain");
	mPain.setSelected(ps.length()>0&&ps.charAt(0)=='J');
	ps=findData("analg");
	// analg holds the frequency index 1 to 3; a stored value of 4 or more is shown as the blank
	// entry.
	int z=ps.length()==0?0:Integer.parseInt(ps);
	mAnalg.setSelectedIndex(z<4?z:0);
	mAnalgLoc.setText(findData("analg_loc"));
	ps=findData("redMent");
	mRedMent.setSelected(ps.length()>0&&ps.charAt(0)=='J');
	ps=findData("redPhys");
	mRedPhys.setSelected(ps.length()>0&&ps.charAt(0)=='J');
	ps=findData("lateCompl");
	// x is -1 for an empty value, giving combo index 0; index 3 is the "J" entry of sarray in
	// updateUppfoljnData, and only that index enables mVisa1.
	int x=ps.length()>0?rasDB.getCharPosition(ps.charAt(0),"NUJ"):-1;
	mLateCompl.setSelectedIndex(x+1);
	mVisa1.setEnabled(mLateCompl.getSelectedIndex()==3);
	// Runs after all health-related controls are set, so enabling and clearing follow the loaded
	// values.
	updateHealth();
	
	// Held as raw strings for LateComplicationsDialog; the form itself shows none of them.
	complTypStr=findData("complTyp");
	woundStr=findData("woundTyp");
	dialysStr=findData("dialys");
	complIcdText=findData("latecompl_spec");
	
	ps=findData("icDis");
	x=ps.length()>0?rasDB.getCharPosition(ps.charAt(0),"NUJ"):-1;
	mInterDis.setSelectedIndex(x+1);
	mVisa2.setEnabled(mInterDis.getSelectedIndex()==3);
	
	icDisTypStr=findData("icDisTyp");
	UTDisTypStr=findData("UTdisTyp");
	trombembStr=findData("trombemb");
	icdisIcdText=findData("icdis_spec");
	
	ps=findData("dead");
	mDead.setSelected(ps.length()>0&&ps.charAt(0)=='J');
	
	mDeadDate.showData(findData("deaddate"));
	deadIcdText=findData("dead_spec");
	// The death ICD code and text are joined with one space only when both are present, for
	// example code plus text, or just the text on its own.
	String s1=LD_yaswa.findLabel("L0ICD:",deadIcdText); 
	String s2=LD_yaswa.findLabel("L0TXT:",deadIcdText);
	if(s1.length()>0&&s2.length()>0)
		s1+=" ";
	s1+=s2;
	mDTxt.setText(s1);
	// mDead must already be set here, because updateDead clears the date and the label when the
	// box is unchecked.
	updateDead();
	
	ps=findData("lost");
	mLost.setSelected(ps.length()>0&&ps.charAt(0)=='J');
	mLostDate.showData(findData("lostDate"));
	ps=db.restoreMacString(findData("lostSpec"));
	mLostSpec.setSelectedItem(ps);
	
	updateLost();
	// The linked view3 row is looked up only for a saved row; otherwise view3Panel receives an
	// empty uid.
	view3uid=uidStr.length()==0?"":findData("view3");
	view3Panel.showData(view3uid);
	
	// Shows who last saved the row and when.
	mAnv.setText(findData("tstamp")+" "+findData("anv"));
	mUid.setText("#"+findData("uid"));
	// The Yaswa menu follows the owner's scValid flag, independent of the button enabling below.
	yaswaMenu.setEnabled(par.scValid);
	// Everything is enabled first; the Scandia button and the delete button are then overridden.
	dimGUI(false);
	// Rows marked "not to be sent" always disable the button; on the "Test SSL" server it is
	// always enabled; otherwise the owner decides, and only this branch re-evaluates the delete
	// button.
	if(scNoStr.length()>0&&scNoStr.charAt(0)=='J')
		mScandia.setEnabled(false);
	else if(iSmartApp.getSQLserver().equals("Test SSL"))
		mScandia.setEnabled(true);
	else{
		mScandia.setEnabled(par.isScandiaValid());
		boolean b=checkDeletable();
		mDelete.setEnabled(b);
		
	}
}

/**
 * Counts rows of mDataList whose field 2, formatted the same way as the list entries, equals the
 * selected date; without mDataList the answer is false.
 */
private boolean checkDeletable(){
	String curDate=mDates.getSelectedValue();
	
	if(mDataList==null)
		return false;
	
	int cc=0;
	for(int i=0;i<mDataList.countRows();i++){
		String ps=db.formatDate(mDataList.getField(i,2),1);
		if(ps.equals(curDate))
			cc++;
	}
	if(cc<2)
		return false;
	return false;
}

/**
 * Reads a column of the current row dRow; without a descriptor it returns "" so callers can test
 * the length directly.
 */
public String findData(String colname){if(ddesc==null) return "";return ddesc.findData(colname,dRow);
}

/**
 * The edited text stays only in nData until saveData packs it into data_spec; a "CLOSE" result
 * keeps the old text.
 */
private void setNdata(int z){
	TextInputDialog dg=new TextInputDialog(nData[z],null,300,150,-1);
	String ps=dg.getData();
	if(ps.equals("CLOSE"))
		return;
	nData[z]=ps;
}

/**
 * Unlike the other specs, a confirmed death specification is saved at once.
 */
private void setDeadData(){
	SpecifyComplDialog dg=new SpecifyComplDialog(deadIcdText,0,true,null);
	String rtr=dg.getData();
	if(rtr.equals("CLOSE"))
		return;
	deadIcdText=rtr;
	saveData();
}

/**
 * Packs the five specs as LABEL:text; segments in fixed order and leaves out empty ones; for
 * example, only nData[1]="bra" gives "POSEXP:" + masked "bra" + ";".
 */
private String codeSpecStr(){
	String s="";
	s+=_doSpec("EKOLOSS:",nData[0].trim());
	s+=_doSpec("POSEXP:",nData[1].trim());
	s+=_doSpec("NEGEXP:",nData[2].trim());
	s+=_doSpec("MENTRED:",nData[3].trim());
	s+=_doSpec("PHYSRED:",nData[4].trim());

	return s;
}
private String _doSpec(String label,String s){
	if(s.length()>0){
		// A ';' inside the text would end the segment early in decodeSpecStr, so it becomes ':'
		// before masking; "a;b" is stored as "a:b".
		s=s.replace(';',':');
		s=label+rasDB.maskTabReturn(s)+';';
	}
	return s;
}
/**
 * Extracts each labelled segment from its label up to the next ';'; a missing label or a missing
 * terminator leaves that slot "".
 */
public static String[] decodeSpecStr(String s,String dstr){
	String [] nD={"","","","",""};
	s=db.restoreMacString(rasDB.demaskTabReturn(s));
	dstr=db.restoreMacString(rasDB.demaskTabReturn(dstr));
	int z1,z2;
	
	// The offsets 8 and 7 are the label lengths; for s="EKOLOSS:x;POSEXP:y;", z1=0 and z2=9, so
	// slot 0 is substring(8,9)="x".
	if((z1=s.indexOf("EKOLOSS:"))>=0){if((z2=s.indexOf(';',z1))>0) nD[0]=s.substring(z1+8, z2);}
	if((z1=s.indexOf("POSEXP:"))>=0){if((z2=s.indexOf(';',z1))>0) nD[1]=s.substring(z1+7, z2);}
	if((z1=s.indexOf("NEGEXP:"))>=0){if((z2=s.indexOf(';',z1))>0) nD[2]=s.substring(z1+7, z2);}
	if((z1=s.indexOf("MENTRED:"))>=0){if((z2=s.indexOf(';',z1))>0) nD[3]=s.substring(z1+8, z2);}
	if((z1=s.indexOf("PHYSRED:"))>=0){if((z2=s.indexOf(';',z1))>0) nD[4]=s.substring(z1+8, z2);}

	return nD;
}

/**
 * Collects the current follow-up row, the whole follow-up list, the linked view3 row and the nData
 * specs into one LdFupRecord, then hands it to exportScandia with mode 2.
 */
private void sendToScandia22(){
	LdFupRecord rec=new LdFupRecord(par.findData("scnr"),par.findData("id"),findData("cc"),findData("date"),findData("sc_cc"),findData("sc_row"),findData("uid"));
	
	rec.setFupList(null, getFupList());
	rec.setDead(findData("dead"),findData("deaddate"),findData("dead_spec"));
	rec.setLost(findData("lost"),findData("lostDate"),findData("lostSpec"));
	rec.setRestitution(findData("rest_date"),findData("sjskr"),findData("ekoloss"),nData[0],findData("analg"),findData("analg_loc"));
	rec.setExpEffect(findData("posExp"),findData("negExp"),findData("redMent"),findData("redPhys"),nData[1],nData[2],nData[3],nData[4]);
	rec.setComplications(findData("lateCompl"),findData("complTyp"),findData("latecompl_spec"),findData("woundTyp"));
	rec.setICDiseases(findData("icDis"),findData("icDisTyp"),findData("UTDisTyp"),findData("icdis_spec"),findData("trombemb"));
	rec.setWound(findData("woundTyp"),findData("latecompl_spec"));
	rec.setDialys(findData("dialys"),findData("latecompl_spec"));
	
	rec.setViktTobak(view3Panel.findData("vikt"),view3Panel.findData("tobak"));
	rec.setLipider(view3Panel.findData("kol"),view3Panel.findData("tg"),view3Panel.findData("hdl"),view3Panel.findData("ldl"),view3Panel.findData("lipdrugs"));
	rec.setBlodtryck(view3Panel.findData("systol"),view3Panel.findData("diast"),view3Panel.findData("antihyp"));
	rec.setNjurFunc(view3Panel.findData("krea"),view3Panel.findData("cystC"),view3Panel.findData("GFR"),view3Panel.findData("GFRmetod"));
	rec.setProtUri(view3Panel.findData("proturi"),view3Panel.findData("proturi_1"),view3Panel.findData("proturi_2"),view3Panel.findData("proturi_3"),view3Panel.findData("proturi_4"),
			view3Panel.findData("proturi_spec"));
	rec.setAlbUri(view3Panel.findData("alburi"),view3Panel.findData("alburi_1"),view3Panel.findData("alburi_2"),
			view3Panel.findData("alburi_3"),view3Panel.findData("alburi_4"),view3Panel.findData("alburi_spec"));
	rec.setDiabetes(view3Panel.findData("diab"),view3Panel.findData("diab_ar"),view3Panel.findData("specDiab"),view3Panel.findData("diab_beh"));
		
	new exportScandia(2,rec).run();
}

/**
 * Saving needs text in the date field; an unparseable date shows message 15, clears the field and
 * returns focus to it without touching the database.
 */
public void saveData(){
	String dateStr=mDate.mDag.getText();
	if(dateStr.length()==0)
		return;
	if((date.dateToInt(dateStr)==date.RAS_NO_DATE)){
		db.message(getText(15));
		mDate.showData("");
		mDate.focusDag();
		return;
	}
	String ds=rasDB.removeNonNumbers(dateStr);

	// Re-read because the row may already have a linked view3 row, which must not be inserted a
	// second time.
	view3uid=findData("view3");//se om den finns redan...
	boolean confirmed=false;
	// Insert path: a missing uppfoljn or view3 row is created before the update below, and one
	// confirmation covers both steps.
	if(uidStr.length()==0||view3uid.length()==0){//det här är en ny som inte sparats tidigare
		String askstr="";
		if(uidStr.length()==0)
			askstr+="insert_into_ldonor_uppfoljn\n";
		if(view3uid.length()==0)
			askstr+="insert_into_ldonor_view3";
		// Setting confirmed means the update at the end does not ask a second time.
		if(!App.saveDialog.askSave(askstr)) return;
		
		confirmed=true;
		String s="set nocount off;";
		// "if not exists" keeps a second row for the same id and date from being inserted;
		// scope_identity returns the new uid, and uidStr changes only when digits come back.
		s+="if not exists (select id from "+App.getDB()+".dbo.ldonor_uppfoljn where id="+par.curId;
		s+=" and date='"+ds+"') insert into "+App.getDB()+".dbo.ldonor_uppfoljn (id,date,cc) values (";
		s+=par.curId+",'"+ds+"',1);";
		s+="select scope_identity();";
		s=App.sendDatabase(s);
		if(db.gotERROR(s)) return;
		s=db.removeNonNumbers(s);
		
		if(s.length()>0)
			uidStr=s.trim();
		
		//view3
		s="select uid from "+App.getDB()+".dbo.ldonor_view3 where id="+par.curId;
		s+=" and date='"+ds+"' and typ='U'";
		s=App.sendDatabase(s);
		if(db.gotERROR(s)) return;
		s=db.removeNonNumbers(s);
		if (s.length()==0){
			s="insert into "+App.getDB()+".dbo.ldonor_view3 (id,date,typ,cc) values (";
			s+=par.curId+",'"+ds+"','U',1);";
			s+="select scope_identity();";
			s=App.sendDatabase(s);
			if(db.gotERROR(s)) return;
			s=db.removeNonNumbers(s);
		} 
		// The new or found view3 uid is written into uppfoljn.view3, which links the two rows for
		// later loads.
		if(s.length()>0){
			view3uid=s.trim();
			s="update "+App.getDB()+".dbo.ldonor_uppfoljn set view3="+view3uid;
			s+=" where uid="+uidStr+';';
			s=App.sendDatabase(s);
			if(db.gotERROR(s)) return;
		}
	}
	
	// Both diffs must be built before the flags below are read, because updateUppfoljnData is what
	// sets flagDead and flagLost.
	String uppfStr=updateUppfoljnData();
	String viewStr=view3Panel.updateView3Data();
	
	// Nothing differs from the stored values, so no dialog appears and nothing is sent.
	if(uppfStr.length()==0&&viewStr.length()==0) //no update
		return;
	if(!confirmed&&!App.saveDialog.askSave(uppfStr+viewStr)) return;
	String sndstr="";
	
	if(uppfStr.length()>0){
		sndstr+="update "+App.getDB()+".dbo.ldonor_uppfoljn";
		sndstr+=" set "+uppfStr+", anv='";
		sndstr+=App.getFullUser();
		// Every update also records the user and time and increments cc.
		sndstr+="', tstamp=(select getdate()), cc=cc+1 where uid="+uidStr+';';
		// The change is mirrored into ldonor_bas: 'J' writes 'J' and 'N' writes null; unchecking
		// dead alone adds "dead=null" to the ldonor_bas update.
		if(flagDead!=0||flagLost!=0){
			sndstr+="update "+App.getDB()+".dbo.ldonor_bas set ";
			if(flagDead!=0)
				sndstr+="dead="+(flagDead=='J'?"'J'":"null");
			if(flagLost!=0){
				if(flagDead!=0)
					sndstr+=",";
				sndstr+="lost="+(flagLost=='J'?"'J'":"null");
			}
			sndstr+=",anv='"+App.getFullUser();
			sndstr+="', tstamp=(select getdate()), cc=cc+1";
			sndstr+=" where id="+par.curId+';';
		}
	}
	if(viewStr.length()>0){
		sndstr+="update "+App.getDB()+".dbo.ldonor_view3 set ";
		sndstr+=viewStr+", anv='"+App.getFullUser();
		sndstr+="', tstamp=(select getdate()), cc=cc+1";
		sndstr+=" where uid="+view3uid+';';
	}
	// A change that touches only view3 still increments cc on the uppfoljn row.
	if(viewStr.length()>0&&uppfStr.length()==0){ //check if uppfoljning need to have cc set up
		sndstr+="update "+App.getDB()+".dbo.ldonor_uppfoljn set  cc=cc+1 where uid="+uidStr+';';
	}	
	
	// One batch carries all statements; an error is reported, but the refresh below runs anyway.
	sndstr=App.sendDatabase(sndstr);
	db.gotERROR(sndstr);
	// After each refresh the descriptors are fetched again for this panel and for view3Panel, so
	// later findData calls read the fresh rows.
	par.ddesc.refreshChildData("ldonor_uppfoljn");
	ddesc=par.ddesc.getChildDescriptor("ldonor_uppfoljn");
	par.ddesc.refreshChildData("ldonor_view3");
	view3Panel.ddesc=par.ddesc.getChildDescriptor("ldonor_view3");
	checkDateList();
	
	// The saved date is selected again in the list, and the list scrolls to it.
	String curDate=mDate.getDate();
	if(curDate.length()>0)
		mDates.setSelectedValue(curDate,true);
}

/**
 * Deletes the shown uppfoljn row and its linked view3 row in one batch, each also restricted by
 * id; a failed send leaves the form unchanged.
 */
private void deleteUppfoljning(){
	if(!App.saveDialog.askSave("delete record")) return;
	String idStr=findData("id");
	String uid=findData("uid");
	String view3=findData("view3");
	String sndstr="delete from "+App.getDB()+".dbo.ldonor_uppfoljn where uid="+uid+" and id="+idStr+';';
	sndstr+="delete from "+App.getDB()+".dbo.ldonor_view3 where uid="+view3+" and id="+idStr+';';
	sndstr=App.sendDatabase(sndstr);
	if(db.gotERROR(sndstr)) return;
	
	par.ddesc.refreshChildData("ldonor_uppfoljn");
	ddesc=par.ddesc.getChildDescriptor("ldonor_uppfoljn");
	checkDateList();
	// No row is shown any more, so dRow is reset before the form is cleared and enabled.
	dRow=-1;
	
	clearGUI(false);
	dimGUI(true);
}

/**
 * Rebuilds the list only when the set of dates has changed, either in count or in some date
 * missing from the old list, which keeps the current selection otherwise.
 */
public void checkDateList(){
	ArrayList<DateScnrList> nList=getFupList();
	if(nList.size()==mDateScnrList.size()){
		for(int i=0;i<nList.size();i++){
			String ndate=nList.get(i).date;
			boolean isthere=false;
			for(int j=0;j<mDateScnrList.size();j++){
				if(mDateScnrList.get(j).date.equals(ndate))
					isthere=true;
			}
			if(!isthere){
				showDataList();
				return;
			}
		}
	}
	else{
		showDataList();
	}
}
/**
 * Builds the SET clause by comparing every control with the stored column of row dRow, so showData
 * must have loaded that row; unchanged columns add nothing.
 */
public String updateUppfoljnData(){
	String ps=mScNo.isSelected()?"J":"";
	String s=sql.updSQLstr_str("","sc_no",findData("sc_no"),ps);
	// Weeks off work are saved as digits only, through the integer variant.
	s=sql.updSQLstr_int(s,"sjskr",findData("sjskr"),rasDB.removeNonNumbers(mSjSkr.getText()));
	ps="";
	int z=mEkLoss.getSelectedIndex();
	if(z==1)
		ps="N";
	else if(z==2)
		ps="W";
	else if(z==3)
		ps="J";
	s=sql.updSQLstr_str(s,"ekoloss",findData("ekoloss"),ps);
	ps=codeSpecStr();
	s=sql.updSQLstr_str(s,"data_spec",findData("data_spec"),ps);
	
	ps="";
	if(mHealthNO.isSelected())
		ps="N";
	else if(mHealthYES.isSelected())
		ps="J";
	s=sql.updSQLstr_str(s,"health",findData("health"),ps);
	s=sql.updSQLstr_str(s,"posExp",findData("posExp"),mPosExp.isSelected()?"J":"");
	s=sql.updSQLstr_str(s,"negExp",findData("negExp"),mNegExp.isSelected()?"J":"");
	ps=mRestDate.getDate();
	s=sql.updSQLstr_str(s,"rest_date",findData("rest_date"),ps);
	s=sql.updSQLstr_str(s,"pain",findData("pain"),mPain.isSelected()?"J":"");
	z=mAnalg.getSelectedIndex();
	ps=z==0?"":String.valueOf(z);
	s=sql.updSQLstr_int(s,"analg",findData("analg"),ps);
	s=sql.updSQLstr_str(s,"analg_loc",findData("analg_loc"),mAnalgLoc.getText().trim());
	s=sql.updSQLstr_str(s,"redMent",findData("redMent"),mRedMent.isSelected()?"J":"");
	s=sql.updSQLstr_str(s,"redPhys",findData("redPhys"),mRedPhys.isSelected()?"J":"");
	
	int choice=mLateCompl.getSelectedIndex();
	// Combo index to code: 0 is empty, 1 'N', 2 'U' and 3 'J', matching the No/Unknown/Yes order
	// of txts in makeGUI.
	String [] sarray={"","N","U","J"};
	s=sql.updSQLstr_str(s,"lateCompl",findData("lateCompl"),sarray[choice]);
	// Unless late complications is "Yes", the dialog details are wiped here as well as in the
	// saved columns.
	if(mLateCompl.getSelectedIndex()!=3){
		dialysStr=woundStr=complIcdText=complTypStr="";}
	s=sql.updSQLstr_str(s,"complTyp",findData("complTyp"),complTypStr);
	s=sql.updSQLstr_str(s,"woundTyp",findData("woundTyp"),woundStr);
	s=sql.updSQLstr_str(s,"dialys",findData("dialys"),dialysStr);
	s=sql.updSQLstr_str(s,"latecompl_spec",findData("latecompl_spec"),complIcdText);
	
	choice=mInterDis.getSelectedIndex();
	s=sql.updSQLstr_str(s,"icDis",findData("icDis"),sarray[choice]);
	// The same rule applies to intercurrent disease: its four detail strings survive only while
	// the answer is "Yes".
	if(choice!=3){
		trombembStr=UTDisTypStr=icDisTypStr=icdisIcdText="";}
	s=sql.updSQLstr_str(s,"icDisTyp",findData("icDisTyp"),icDisTypStr);
	s=sql.updSQLstr_str(s,"UTdisTyp",findData("UTdisTyp"),UTDisTypStr);
	s=sql.updSQLstr_str(s,"trombemb",findData("trombemb"),trombembStr);
	s=sql.updSQLstr_str(s,"icdis_spec",findData("icdis_spec"),icdisIcdText);
	
	boolean isD=mDead.isSelected();
	// A result different from s means the dead column changed, so flagDead records the new state
	// for saveData.
	ps=sql.updSQLstr_str(s,"dead",findData("dead"),isD?"J":"");
	if(!ps.equals(s))
		flagDead=isD?'J':'N';
	s=ps;
	// The death date goes through testDateUpdate only while the box is checked; otherwise the
	// stored date is cleared.
	if(isD)
		s=mDeadDate.testDateUpdate(s,findData("deaddate"),"deaddate");
	else{
		s=sql.updSQLstr_str(s,"deaddate",findData("deaddate"),"");
	}
	// The death specification is kept only while the box is checked.
	s=sql.updSQLstr_str(s,"dead_spec",findData("dead_spec"),isD?deadIcdText:"");
	
	boolean isL=mLost.isSelected();
	ps=sql.updSQLstr_str(s,"lost",findData("lost"),isL?"J":"");
	if(!ps.equals(s))
		flagLost=isL?'J':'N';
	s=ps;
	if(isL)
		s=mLostDate.testDateUpdate(s,findData("lostDate"),"lostDate");
	else{
		s=sql.updSQLstr_str(s,"lostDate",findData("lostDate"),"");
	}
		
	// The lost reason is cut to 256 characters and saved only while lost is checked.
	ps=db.adjustMacString((String)mLostSpec.getSelectedItem());
	if(ps.length()>256)
		ps=ps.substring(0,256);
	s=sql.updSQLstr_str(s,"lostSpec",findData("lostSpec"),isL?ps:"");
	return s;
}
/**
 * Builds an HTML summary of row idx for printing; each section appears only when it has data, and
 * after the first non-empty section every later one starts on a new, indented row.
 */
public static String printAllData(rasDataDescriptor ddesc,int idx){
	String retur="";
	String ps="";
	boolean needNrow=false;
	String [] dataSpec=decodeSpecStr(ddesc.findData("data_spec",idx),ddesc.findData("dead_spec",idx));
	
	//Sjukskriven, Ekonomisk förlust
	String s=ddesc.findData("sjskr",idx);
	// Weeks off work and economic loss share the first line, followed by the economic loss spec if
	// there is one.
	if(s.length()>0)
		ps+=getText(20)+" "+s+"  ";
	s=ddesc.findData("ekoloss",idx);
	if(s.length()>0){
		if(s.charAt(0)=='N')
			s=getText(22);
		else if(s.charAt(0)=='W')
			s=getText(23);
		else if(s.charAt(0)=='J')
			s=getText(24);
		ps+=getText(21)+" "+s+"  ";
	}
	if(dataSpec[0].length()>0)
		ps+="<font size=3><B>Spec:</B> "+dataSpec[0]+"</font>  ";
	if(ps.length()>0)
		needNrow=true;
	retur+=ps;
	//línea 2
	ps="";
	s=ddesc.findData("health",idx);
	if(s.length()>0){
		// Health prints as Nej or Ja; only "Nej" also prints the restitution date.
		if(s.charAt(0)=='N')
			s="Nej";
		else if(s.charAt(0)=='J')
			s="Ja";
		if(needNrow)
			ps+=rasHtmlViewer.addNewrowForPrinting()+rasHtmlViewer.addTabForPrinting(2);
		ps+=getText(26)+" "+s+"  ";
		if(s.equals("Nej")){
			s=ddesc.findData("rest_date",idx);
			if(s.length()>0)
				ps+="   "+getText(25)+" "+s;
		}
	}
	if(ps.length()>0)
		needNrow=true;
	retur+=ps;
	//línea 3
	ps="";
	s=ddesc.findData("pain",idx);
	// Pain is printed only when it is 'J'; with analg "2" and Swedish text this gives "Smärta
	// relaterat till donationen   Smärtstillande: Sporadiskt".
	if(s.length()>0 && s.charAt(0)=='J'){
		if(needNrow)
			ps+=rasHtmlViewer.addNewrowForPrinting()+rasHtmlViewer.addTabForPrinting(2);
		ps+=getText(29); //Smärta
		s=ddesc.findData("analg",idx);
		if(s.length()>0){
			// The stored index z selects getText(30+z): 1 is daily, 2 sporadic, 3 seldom or never.
			int z=Integer.parseInt(s);
			ps+="   "+getText(30)+" "+getText(30+z);
		}
		s=ddesc.findData("analg_loc",idx);
		if(s.length()>0)
			ps+="<font size=3><B>  Lokalisation:</B> "+s+"</font>  ";
	}
	if(ps.length()>0)
		needNrow=true;
	retur+=ps;
	
	//Mental påverkan
	ps="";
	s=ddesc.findData("redMent",idx);
	if(s.length()>0&&s.charAt(0)=='J'){
		if(needNrow)
			ps+=rasHtmlViewer.addNewrowForPrinting()+rasHtmlViewer.addTabForPrinting(2);
		ps+=getText(35);
		if(dataSpec[3].length()>0)
			ps+="<font size=3><B>  Spec:</B> "+dataSpec[3]+"</font>  ";
	}
	if(ps.length()>0)
		needNrow=true;
	retur+=ps;
	
	//Fysisk påverkan
	ps="";
	s=ddesc.findData("redPhys",idx);
	if(s.length()>0&&s.charAt(0)=='J'){
		if(needNrow)
			ps+=rasHtmlViewer.addNewrowForPrinting()+rasHtmlViewer.addTabForPrinting(2);
		ps+=getText(36);
		if(dataSpec[4].length()>0)
			ps+="<font size=3><B>  Spec:</B> "+dataSpec[4]+"</font>  ";
	}
	if(ps.length()>0)
		needNrow=true;
	retur+=ps;
	
	//Positiva erfarenheter
	ps="";
	s=ddesc.findData("posExp",idx);
	if(s.length()>0&&s.charAt(0)=='J'){
		if(needNrow)
			ps+=rasHtmlViewer.addNewrowForPrinting()+rasHtmlViewer.addTabForPrinting(2);
		ps+=getText(27)+": Ja";
		if(dataSpec[1].length()>0)
			ps+="<font size=3><B>  Spec:</B> "+dataSpec[1]+"</font>  ";
	}
	if(ps.length()>0)
		needNrow=true;
	retur+=ps;

	//Negativa erfarenheter
	ps="";
	s=ddesc.findData("negExp",idx);
	if(s.length()>0&&s.charAt(0)=='J'){
		if(needNrow)
			ps+=rasHtmlViewer.addNewrowForPrinting()+rasHtmlViewer.addTabForPrinting(2);
		ps+=getText(28)+": Ja";
		if(dataSpec[2].length()>0)
			ps+="<font size=3><B>  Spec:</B> "+dataSpec[2]+"</font>  ";
	}
	if(ps.length()>0)
		needNrow=true;
	retur+=ps;
	
	ps="";
	
	// The row date becomes the heading of the collected text.
	return rasHtmlViewer.addTabForPrinting(1)+rasHtmlViewer.addStringForPrinting2(ddesc.findData("date",idx),retur,false,2);
}

/**
 * Experience and reduced-capacity boxes are usable only once the health question has an answer,
 * and are unchecked when it has none; each spec button follows its box, and unchecking pain clears
 * the frequency and the localisation.
 */
private void updateHealth(){
	boolean health_no=mHealthNO.isSelected();
	boolean health_yes=mHealthYES.isSelected();
	mPosExp.setEnabled(health_no||health_yes);
	mNegExp.setEnabled(health_no||health_yes);
	if(!health_no&&!health_yes){
			mPosExp.setSelected(false);
			mNegExp.setSelected(false);
	}
	spec2.setEnabled(mPosExp.isSelected());
	spec3.setEnabled(mNegExp.isSelected());
	
	mPain.setEnabled(true);
	boolean pain=mPain.isSelected();
	mAnalgTxt.setEnabled(pain);
	mAnalg.setEnabled(pain);
	if(!pain)
		mAnalg.setSelectedIndex(0);
		
	mAnalgLocTxt.setEnabled(pain);
	mAnalgLoc.setEditable(pain);
	if(!pain)
		mAnalgLoc.setText("");

	mRedMent.setEnabled(health_no||health_yes);
	mRedPhys.setEnabled(health_no||health_yes);
	spec4.setEnabled(mRedMent.isSelected());
	spec5.setEnabled(mRedPhys.isSelected());
	if(!health_no&&!health_yes){
		mRedMent.setSelected(false);
		mRedPhys.setSelected(false);
	}
}

/**
 * An unchecked dead box disables and clears the date and the spec label; checking it moves focus
 * to the day field.
 */
private void updateDead(){
	boolean b=mDead.isSelected();
	mDeadDate.dimGUI(!b);
	if(!b){
		mDeadDate.clearGUI();
		mDTxt.setText("");}
	else 
		mDeadDate.focusDag();
	deadspec.setEnabled(b);
}
/**
 * An unchecked lost box disables and clears the date and resets the reason to the blank entry.
 */
private void updateLost(){
	boolean b=mLost.isSelected();
	mLostDate.dimGUI(!b);
	mLostSpec.setEnabled(b);
	if(!b){
		mLostDate.clearGUI();
		mLostSpec.setSelectedIndex(0);}
	else 
		mLostDate.focusDag();
}


/**
 * Only the save action asks for confirmation; the check action runs straight away. Both build the
 * record from the current rows of both descriptors and from nData.
 */
private void yaswa_getFupData(String date,GetScandiaAuth.Q act){
	if(act==GetScandiaAuth.Q.LD_SAVE1FUP&& !App.saveDialog.askSave("Skicka_data_till_Yaswa"))
		return;
	
	LdFupRecord fupRec=new LdFupRecord(par.findData("scnr"));
	fupRec.fill_fromSmart(ddesc, dRow, view3Panel.ddesc, view3Panel.view3row, nData);
	par.yaswa.get1Fup(par.findData("scnr"),date,fupRec,act);
}

/**
 * Queues every donor number from the query and starts testScandia; an "OK" reply with no rows
 * becomes an empty list.
 */
public void startTestScandia(){ //FUPTEST
	String s="select scnr from "+App.getDB()+".dbo.ldonor_bas where scnr is not null and op_dat>'20100101' and scValid='J'";
	s=App.sendDatabase(s);
	if(db.gotERROR(s))
		return;
	if("OK".equals(s))
		s="";
	String [] rows=db.splitInRows(s);
	for(int i=0;i<rows.length;i++){
		donorsToTest.add(rows[i].trim());
	}
	testScandia(null);
}

/**
 * Two phases: a null response starts a request, and the reply comes back through this same method.
 * While the panel has no donor number, each reply starts the next queued donor, and once the queue
 * is empty the user is asked for a number; cancelling ends the loop.
 */
public void testScandia(SOAPMessage response){
	if(response==null){
		islist=false;
		String donnr=par.findData("scnr"); 
		if(donnr.length()==0&&donorsToTest.size()>0){
			donnr=donorsToTest.remove(0);
			islist=true;
		}
		if(donnr.length()==0)
			donnr=JOptionPane.showInputDialog(null,"Ange donornumber:");
		if(donnr==null)
			return;
		// Only digits are kept; a number with none left stops without a request.
		donnr=db.removeNonNumbers(donnr);
		if(donnr.length()==0) return;
		
		SOAPMessage message =GetScandiaAuth.getDiffGram("LIV_DON_FU_DEATH",new String[]{"DONORNUMBER"},new String[]{donnr},true,true,sessionId);
		if(message==null) return;
		
		GetScandiaAuth.callScandia(message, this,GetScandiaAuth.Q.LD_FUPTEST);
	} else {
		GetScandiaAuth.closeMessage();
		if(GetScandiaAuth.decodeError(response))
			return;

		// The session id from the first reply is reused by later requests from every instance.
		if(sessionId.length()==0||sessionId.equals("AUTO")) //keep sessionId in static var for later calls
			sessionId=GetScandiaAuth.extractSessionId(response);
		Element diffGram=GetScandiaAuth.getDiffGramElement(response);
		
		int isocount=GetScandiaAuth.getIsoCount(diffGram);
		// Zero matches produce a message only for a manually entered donor, not for queued ones.
		if(isocount==0){
			if(!islist) db.message("Inga sådana poster");
			
		} else {	
			GetScandiaAuth.writeToString(response,true);
		}
		if(par.findData("scnr").length()==0)
			testScandia(null);
		
	}
}

/**
 * Built once and then shared; the database-qualified table key uses App.getDB() as it was at the
 * first call.
 */
static Hashtable<String, String> translate=null;
public static Hashtable<String, String> getTranslateHash(String s){
	if(translate==null){
		translate=new Hashtable<String,String>();
			
		translate.put(App.getDB()+".dbo.ldonor_uppfoljn","LD UPPFÖLJNING");
		App.addStandardTranslate(translate);
		translate.put("sjskr","SJUKSKRIVING VECKOR");
		translate.put("rest_date","DATUM FULLT ÅTERHÄMTAD");
		translate.put("ekoloss","EKONOMISK FÖRLUST");
		translate.put("health","PÅVERKAN PÅ HÄLSAN");
		translate.put("posExp","POSITIVA ERFARENHETER");
		translate.put("negExp","NEGATIVA ERFARENHETER");
		translate.put("redMent","MENTAL PÅVERKAN");
		translate.put("redPhys","KROPPSLIG PÅVERKAN");
		translate.put("pain","SMÄRTA");
		translate.put("analg","SMÄRTFREKVENS");
		translate.put("analg_loc","SMÄRTLOKALISATION");
		translate.put("lateCompl","SEN KOMPLIKATION");
		translate.put("complTyp","KOMPLIKATIONTYP");
		translate.put("woundTyp","TYP AV SÅRKOMPLIKATION");
		translate.put("icDis","INTERKURRENT SJUKDOM");
		
		translate.put("dead","AVLIDEN");
		translate.put("deaddate","AVLIDEN DATUM");
		translate.put("dead_spec","AVLIDEN SPECIFIKATION");
		translate.put("lost","FÖRLORAD FÖR UPPFÖLJNING");
		translate.put("lostDate","DATUM FÖRLORAD FÖR UPPFÖLJNING");
		translate.put("lostSpec","FÖRLORAD FÖR UPPFÖLJNING SPECIFIKATION");
		
		translate.put("dialys","DIALYS");
		translate.put("sc_no","SKALL INTE SKICKAS TILL YASWA");
		translate.put("sc_import","IMPORTERAD FRÅN YASWA");
		translate.put("sc_cc","YASWA RÄKNARE");
		translate.put("sc_row","YASWA RAD");
		translate.put("sc_user","YASWA ANVÄNDARE");
		translate.put("sc_time","YASWA TIDSSTÄMPEL");
		translate.put("sc_import","YASWAIMPORT");
		translate.put("view3","UNIKT ID KOPPLADE DATA");
	}
	
	return translate;
}
/**
 * Appends a readable form " [=...]" to the raw value and leaves the raw value in front; for
 * example, ekoloss "W" becomes "W [=Nej-med problem]", and an empty value is returned unchanged.
 */
public static String printConvert(String colname,String data){
	if(data.length()==0) return data;
	if(colname.equals("ekoloss"))
		data+=" [="+data.replace("J","Ja").replace("N","Nej-inga problem").replace("W","Nej-med problem")+"]";
	else if(colname.equals("health")||colname.equals("posExp")
			||colname.equals("negExp")||colname.equals("pain")||colname.equals("redMent")||colname.equals("redPhys")
			||colname.equals("lateCompl")||colname.equals("dialys")||colname.equals("icDis")
			||colname.equals("dead")||colname.equals("lost")||colname.equals("sc_import")
			||colname.equals("sc_no"))
		data+=" [="+data.replace("J","Ja").replace("N","Nej").replace("U","Okänt")+"]";
	else if(colname.equals("analg")){
		// analg is read as its digits and shown through getText(30+x), the same scale used in
		// printAllData.
		int x=Integer.parseInt(db.removeNonNumbers(data));
		data+=" [="+getText(30+x)+"]";
	}else if(colname.equals("data_spec")){
		String ps=data.replace("EKOLOSS:","Ekonomisk förlust: ")
		.replace("POSEXP:","Positiva erfarenheter: ")
		.replace("NEGEXP:","Negativa erfarenheter: ")
		.replace("MENTRED:","Mentalt reducerad kapacitet: ")
		.replace("PHYSRED:","Fysiskt reducerad kapacitet: ")
		.replace(";"," ");
		data+=" [="+ps+"]";
	}else if(colname.equals("complTyp")){
		String ps="";
		// Each 'J' position i names complication type getText(10+i); "NJ" gives the text of
		// position 1.
		for(int i=0;i<data.length();i++)
			if(data.charAt(i)=='J')
				ps+=LateComplicationsDialog.getText(10+i)+" ";
		data+=" [="+ps.trim()+"]";
	}else if(colname.equals("woundTyp")){
		String ps="";
		for(int i=0;i<data.length();i++)
			if(data.charAt(i)=='J')
				ps+=LateComplicationsDialog.getText(20+i)+" ";
		data+=" [="+ps.trim()+"]";
	}else if(colname.equals("latecompl_spec")){
		String ps="";
		if(data.contains("L1TXT:")||data.contains("L1ICD:")){
			ps+="Sårkomplikation: ";
			String p1=getComplText("L1TXT:",";",data);
			if(p1.length()>0){
				// Wound text is divided by the markers €0 to €3 into four parts, labelled with
				// getText(20) to getText(23); the last part runs to the ';'.
				String p2=getComplText("€0","€1",p1);
				if(p2.length()>0)
					ps+=LateComplicationsDialog.getText(20)+":"+p2+" ";
				p2=getComplText("€1","€2",p1);
				if(p2.length()>0)
					ps+=LateComplicationsDialog.getText(21)+":"+p2+" ";
				p2=getComplText("€2","€3",p1);
				if(p2.length()>0)
					ps+=LateComplicationsDialog.getText(22)+":"+p2+" ";
				p2=getComplText("€3",";",p1);
				if(p2.length()>0)
					ps+=LateComplicationsDialog.getText(23)+":"+p2+" ";
				
			}
			// ICD segments have their colons shown as spaces.
			p1=getComplText("L1ICD:",";",data);
			if(p1.length()>0)
				ps+="ICD:"+p1.replace(":"," ");
		}
		if(data.contains("L2TXT:")||data.contains("L2ICD:")){
			ps+="Uremi: ";
			String p1=getComplText("L2TXT:",";",data);
			if(p1.length()>0)
				ps+=p1+" ";
			p1=getComplText("L2ICD:",";",data);
			if(p1.length()>0)
				ps+="ICD:"+p1.replace(":"," ");
		}
		if(data.contains("L3TXT:")||data.contains("L3ICD:")){
			ps+="Reoperation: ";
			String p1=getComplText("L3TXT:",";",data);
			if(p1.length()>0)
				ps+=p1+" ";
			p1=getComplText("L3ICD:",";",data);
			if(p1.length()>0)
				ps+="ICD:"+p1.replace(":"," ");
		}
		if(data.contains("L4TXT:")||data.contains("L4ICD:")){
			ps+="Återinläggning: ";
			String p1=getComplText("L4TXT:",";",data);
			if(p1.length()>0)
				ps+=p1+" ";
			p1=getComplText("L4ICD:",";",data);
			if(p1.length()>0)
				ps+="ICD:"+p1.replace(":"," ");
		}
		if(data.contains("L5TXT:")||data.contains("L5ICD:")){
			ps+="Annan sen komplikation: ";
			String p1=getComplText("L5TXT:",";",data);
			if(p1.length()>0)
				ps+=p1+" ";
			p1=getComplText("L5ICD:",";",data);
			if(p1.length()>0)
				ps+="ICD:"+p1.replace(":"," ");
		}
		data+=" [="+ps.trim()+"]";
	}else if(colname.equals("dead_spec")){
		if(data.contains("L0TXT:")||data.contains("L0ICD:")){
			String ps="Avliden, specifikation: ";
			String p1=getComplText("L0TXT:",";",data);
			if(p1.length()>0)
				ps+=p1+" ";
			p1=getComplText("L0ICD:",";",data);
			if(p1.length()>0)
				ps+="ICD:"+p1.replace(":"," ");
			data+=" [="+ps.trim()+"]";
		}
	}
	return data;
}
/**
 * Returns the text between label and the first end found from the label's position; for
 * "L2TXT:abc;" with ";" this gives "abc", and a missing label or end gives "".
 */
private static String getComplText(String label,String end,String txt){
	int z1=txt.indexOf(label);if(z1==-1) return "";
	int z2=txt.indexOf(end,z1);if(z2==-1) return "";
	return txt.substring(z1+label.length(),z2);
}

/**
 * Absolute layout: x and y advance control by control, view3Panel sits to the right of the form,
 * and the panel height follows it; _init is set last.
 */
public void makeGUI(){
	int x=10,y=10;
	String [] txts={App.localize(R_string.R.NO),getText(13),App.localize(R_string.R.YES)};
	//MDatesPanel
	TitledBorder bord=BorderFactory.createTitledBorder("Datum");
	bord.setTitleFont(App.mF2);
	mDatesPanel=gui.makeJPanel(x,y,110,120,bord,this,'B');
	mDatesPanel.setEnabled(false);
	mDates=new JList<String>(new DefaultListModel());
	mDates.setFont(App.mF9);
	mDates.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	mDatesPanel.add(new JScrollPane(mDates));
	// Only a double-click loads a record; a plain selection change does not.
	mDates.addMouseListener(new MouseAdapter() {
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() != 2) return;
			showData(mDates.getSelectedIndex());
		}
	});
	String s=App.localize(R_string.R.DATE)+":";
	x=15; y+=135;
	mDate=new rasTidpunkt(s,false,x,y,this,App.mF2,this,true);
	mNBut=gui.makeJButton(getText(10),x+=mDate.getWidth()+5,y,50,16,App.mF2,false,this,null,null);
	// Clearing uidStr, view3uid and both row indexes puts the form in new-record mode, so the next
	// saveData takes the insert path.
	mNBut.addActionListener(e->{
		mDate.clearGUI();
		mDate.doEnable(true);
		view3uid="";
		uidStr="";
		dRow=-1;
		view3Panel.view3row=-1;
		showData("");
		mDate.focusDag();
	});
	mScandia=gui.makeJButton("Yaswa",x+=mNBut.getWidth()+5,y,75,16,App.mF2,false,this,this,null);
	mScNo=gui.makeJCheckBox(getText(16),x+=mScandia.getWidth()+5,y,-1,16,App.mF2,false,this,this,null);
	
	// Item 0 sends the row to Yaswa, item 2 compares the data, and item 1 stays disabled.
	yaswaMenu=GetScandiaAuth.makeYaswaMenu();
	yaswaMenu.getItem(0).addActionListener(e->yaswa_getFupData(findData("date"),GetScandiaAuth.Q.LD_SAVE1FUP));
	yaswaMenu.getItem(1).setEnabled(false);
	yaswaMenu.getItem(2).addActionListener(e->yaswa_getFupData(findData("date"),GetScandiaAuth.Q.LD_CHECK1FUP));
		
	yaswaPopup=new JPopupMenu();
	yaswaPopup.add(yaswaMenu);
	yaswaMenu.setEnabled(false);
	// The popup is shown on this panel and then moved to the button's screen position.
	mScandia.addActionListener(e->{		
		Component c=(Component)e.getSource();
		Point p=c.getLocationOnScreen();
		yaswaPopup.show(this,0,0);
		yaswaPopup.setLocation(p.x,p.y);
	});
	
	mDelete=gui.makeJButton("delete",mDate.getX(),y+23,70,16,App.mF2,false,this,this,null);
	// The delete and test buttons are visible only for one fixed login id.
	mDelete.setVisible(App.loginData.user.equals("100001"));
	mDelete.addActionListener(e->deleteUppfoljning());
	mTest=gui.makeJButton("test",mDelete.getX()+mDelete.getWidth()+4,y+23,70,16,App.mF2,true,this,this,null);
	mTest.setVisible(App.loginData.user.equals("100001"));
	mTest.addActionListener(e->startTestScandia());
	
	//Sjukskriven
	String text=getText(20);
	x=15; y+=40;
	mSjSkrTxt=gui.makeJLabel(text,x,y,-1,18,App.mF10,false,this,mLabels);
	mSjSkr=gui.makeJTextField(x+=mSjSkrTxt.getWidth()+5,y,35,18,App.mF10,false,this,null,mTextFields);
	//EkoVisa
	String text1=getText(21);
	x+=45;
	mEkLossTxt=gui.makeJLabel(text1,x,y,-1,18,App.mF10,false,this,mLabels);
	mEkLoss=gui.makeJComboBox(x+=mEkLossTxt.getWidth()+5,y,140,18,App.mF10,false,false,this,null,mComboBoxes);
	mEkLoss.addItem("");
	for(int i=0;i<3;i++) mEkLoss.addItem(getText(22+i));
	x+=150;
	spec1=gui.makeJButton("spec",x,y+1,60,16,App.mF9,false,this,null,null);
	spec1.addActionListener(e->setNdata(0));
	//Hälsan
	String text2=getText(26);
	x=15;y+=30;
	mHealthTxt=gui.makeJLabel(text2,x,y,-1,18,App.mF10,false,this,mLabels);
	grHealth=new ButtonGroup();
	mHealthNO=gui.makeJRadioButton(App.localize(R_string.R.NO),x+=mHealthTxt.getWidth()+5,y,-1,18,App.mF9,false,grHealth,this,this,null);
	mHealthYES=gui.makeJRadioButton(App.localize(R_string.R.YES),x+=mHealthNO.getWidth(),y,-1,18,App.mF9,false,grHealth,this,this,null);
	
	String text3=getText(27); //Positiva erfarenheter/mental effekt av donationen
	x=25; y+=25;
	mPosExp=gui.makeJCheckBox(text3,x,y,-1,18,App.mF9,false,this,null,null);
	mPosExp.addActionListener(e->updateHealth());
	spec2=gui.makeJButton("spec",x+=mPosExp.getWidth()+15,y+1,60,16,App.mF9,false,this,this,null);
	spec2.addActionListener(e->setNdata(1));
	info1=gui.makeJButton("info",x+=spec2.getWidth()+5,y+1,60,16,App.mF9,true,this,this,null);
	info1.addActionListener(e->infoErfarenhet());
	
	String text4=getText(28);
	x=25; y+=22;
	mNegExp=gui.makeJCheckBox(text4,x,y,-1,18,App.mF9,false,this,null,null);
	mNegExp.addActionListener(e->updateHealth());
	spec3=gui.makeJButton("spec",x+=mPosExp.getWidth()+15,y+1,60,16,App.mF9,false,this,this,null);
	spec3.addActionListener(e->setNdata(2));
	info2=gui.makeJButton("info",x+=spec3.getWidth()+5,y+1,60,16,App.mF9,true,this,this,null);
	info2.addActionListener(e->infoErfarenhet());
	
	String text5=getText(25);
	x=30; y+=25;
	mRestDate=new rasTidpunkt(text5,false,x,y,this,App.mF2,this,true);
	
	int _x=x+mRestDate.getWidth()+25;
	
	//SMÄRTVARIABELN
	String text6=getText(29);
	x=_x;
	mPain=gui.makeJCheckBox(text6,_x,y,-1,18,App.mF10,false,this,this,null);
	//pain		
	String text7=getText(30);
	x+=15;y+=22;
	mAnalgTxt=gui.makeJLabel(text7,x,y,-1,18,App.mF10,false,this,mLabels);
	mAnalg=gui.makeJComboBox(x+=mAnalgTxt.getWidth()+5,y,110,18,App.mF10,false,false,this,null,null);
	mAnalg.addItem("");
	// Index 0 is blank and indexes 1 to 3 are the stored analg values.
	for(int i=0;i<3;i++) mAnalg.addItem(getText(31+i)); //Smärtstillande. Dagligen, Sporadisk, Sällan/aldrig
	
	//analgLoc
	String text8=getText(34);
	y+=22;
	mAnalgLocTxt=gui.makeJLabel(text8,x=_x+15,y,-1,18,App.mF10,false,this,mLabels);
	mAnalgLoc=gui.makeJTextField(x+=mAnalgLocTxt.getWidth()+5,y,170,18,App.mF10,false,this,this,null);

	//MENTAL OCH FYSISK
	String text9=getText(35);
	x=_x;y+=28;
	mRedMent=gui.makeJCheckBox(text9,_x,y,-1,18,App.mF10,false,this,this,null);
	mRedMent.addActionListener(e->updateHealth());	
	spec4=gui.makeJButton("spec",x+=mRedMent.getWidth()+15,y+1,60,16,App.mF9,false,this,this,null);
	spec4.addActionListener(e->setNdata(3));
	
	String text10=getText(36);
	x=_x;y+=22;
	mRedPhys=gui.makeJCheckBox(text10,_x,y,-1,18,App.mF10,false,this,this,null);
	mRedPhys.addActionListener(e->updateHealth());
	spec5=gui.makeJButton("spec",x+=mRedMent.getWidth()+15,y+1,60,16,App.mF9,false,this,this,null);
	spec5.addActionListener(e->setNdata(4));
	
	//lateComplication
	String text11=getText(37);
	x=25;y+=30;
	mLateComplTxt=gui.makeJLabel(text11,x,y,-1,18,App.mF10,false,this,mLabels);
	mLateCompl=gui.makeJComboBox(x+=mLateComplTxt.getWidth()+5,y,75,18,App.mF10,false,false,this,this,mComboBoxes);
	mLateCompl.addItem("");
	// Entries No, Unknown, Yes at indexes 1 to 3 correspond to sarray's N, U, J.
	for(int n=0;n<3;n++) mLateCompl.addItem(txts[n]);
	mVisa1=gui.makeJButton(getText(14),x+=mLateCompl.getWidth()+15,y+1,60,16,App.mF9,false,this,this,null);
	
	String text12=getText(38);
	x=25;y+=22;
	mInterDisTxt=gui.makeJLabel(text12,x,y,-1,18,App.mF10,false,this,mLabels);
	mInterDis=gui.makeJComboBox(x+=mInterDisTxt.getWidth()+5,y,75,18,App.mF10,false,false,this,this,mComboBoxes);
	mInterDis.addItem("");
	for(int n=0;n<3;n++) mInterDis.addItem(txts[n]);
	mVisa2=gui.makeJButton(getText(14),x+=mInterDis.getWidth()+15,y+1,60,16,App.mF9,false,this,this,null);

	String text13=getText(50);
	x=25; y+=40;
	mDead=gui.makeJCheckBox(text13,x,y,-1,18,App.mF10,false,this,this,null);
	mDeadDate=new rasTidpunkt(getText(51),false,x+=mDead.getWidth()+10,y,this,App.mF10,mTidpunkter);
	mDeadDate.setParent(this);
	deadspec=gui.makeJButton("spec",x+=mDeadDate.getWidth()+10,y+1,60,16,App.mF9,false,this,this,null);
	deadspec.addActionListener(e->setDeadData());
	x+=64;
	mDTxt=gui.makeJLabel("",x,y,210,18,App.mF9,false,this,mLabels);
	
	String text14=getText(60);
	x=25; y+=25;
	mLost=gui.makeJCheckBox(text14,x,y,-1,18,App.mF10,false,this,this,null);
	mLostDate=new rasTidpunkt(getText(51),false,x+=mLost.getWidth()+10,y,this,App.mF10,mTidpunkter);
	mLostDate.setParent(this);
	// The third flag argument differs from the other combos; showData sets arbitrary stored text
	// on this combo with setSelectedItem.
	mLostSpec=gui.makeJComboBox(x+=mLostDate.getWidth()+5,y,200,18,App.mF9,true,false,this,this,null);
	mLostSpec.addItem("");
	for(int i=0;i<2;i++) mLostSpec.addItem(getText(65+i));
	
	// The user and timestamp label is right-aligned, ending 50 pixels before the right edge of the
	// lost-reason combo, with the uid label after it.
	_x=mLostSpec.getX()+mLostSpec.getWidth()-520;
	y+=25;
	mAnv=gui.makeJLabel("",_x,y,470,19,App.mF2,true,this,null);
	mAnv.setHorizontalAlignment(JTextField.RIGHT);
	mUid=gui.makeJLabel("",_x+=470,mAnv.getY(),50,18,App.mF8,false,this,mLabels);
	mUid.setHorizontalAlignment(JTextField.RIGHT);	
	x=mUid.getX()+mUid.getWidth()+5;
	
	add(view3Panel=new LDview3(this,x,25));
	
	setSize(525,view3Panel.getY()+view3Panel.getHeight()+10);
	setLayout(null);		
	_init=true;
}

/**
 * Here true disables the controls, while rasPanel's and LDview3's dimGUI are given the negated
 * value, so their argument has the opposite sense.
 */
public void dimGUI(boolean dim){
	super.dimGUI(!dim);
	if(!_init) return;

	mDate.doDim(dim);
	mDelete.setEnabled(!dim);
	mNBut.setEnabled(!dim);
	mScandia.setEnabled(!dim);
	mScNo.setEnabled(!dim);
	
	spec1.setEnabled(!dim);

	mHealthTxt.setEnabled(!dim);
	mHealthNO.setEnabled(!dim);
	mHealthYES.setEnabled(!dim);
	// updateHealth runs after the health buttons, so the dependent boxes follow both the dim state
	// and the current answer.
	updateHealth();
	
	mVisa1.setEnabled(!dim&&mLateCompl.getSelectedIndex()==3);
	mVisa2.setEnabled(!dim&&mInterDis.getSelectedIndex()==3);
			
	mPain.setEnabled(!dim);
	mDead.setEnabled(!dim);
	mLost.setEnabled(!dim);

	mRestDate.doDim(dim);
	mRestDate.doEnable(!dim);
	// updateDead and updateLost then apply their checkbox rules on top of the general enable.
	updateDead();
	updateLost();
	
	if(view3Panel!=null)
		view3Panel.dimGUI(!dim);
}

/**
 * The date list is emptied only when clList is true; the record fields and view3Panel are always
 * cleared.
 */
public void clearGUI(boolean clList){
	super.clearGUI();
	if(!_init) return;
	
	if(clList)
		((DefaultListModel) mDates.getModel()).removeAllElements();
	
	mDate.clearGUI();
	mRestDate.clearGUI();
	
	mPain.setSelected(false);
	mAnalg.setSelectedItem(0);
	mAnalgLoc.setText("");
	mDead.setSelected(false);
	updateDead();
	mLost.setSelected(false);
	updateLost();
	
	grHealth.clearSelection();
	updateHealth();
	
	mAnv.setText("");
	mUid.setText("");
		
	view3Panel.clearGUI();
}

/**
 * Explains that the positive and negative experience specs are written to two Yaswa tables and
 * that several texts are separated with ':'.
 */
private void infoErfarenhet(){
	db.message("Positiva och negativa erfarenheter av donationen finns på två ställen i Yaswa\n"+
			"1 tabellen: Positive effect of donation\n"+
			"2 tabellen: Negative effect of donation\n"+
			"Specificerar man text men spec-knappen till vänster hamnar den i båda tabellerna.\n"+
			"Vill man lägga till olika text separerar man textkomponenterna med ett :-tecken");
}

/**
 * Returns Swedish text when App.langStr is "SWE" and English otherwise; codes without a case
 * return "".
 */
public static String getText(int z){
	String langStr=App.langStr;
	switch (z) {
	case 10:
		if (langStr.equals("SWE")) return "Ny";
		return "New";
	case 11:
		if (langStr.equals("SWE")) return "Skicka till Scandia";
		return "Send to Scandia";
	case 12:
		if (langStr.equals("SWE")) return "Uppföljning med detta datum finns redan";
		return "Follow-up with this date already exists";		
	case 13:
		if (langStr.equals("SWE")) return "Okänt";
		return "Unknown";
	case 14:
		if (langStr.equals("SWE")) return "visa";
		return "show";	
	case 15:
		if (langStr.equals("SWE")) return "Felaktigt datum eller format - skall vara yyyymmdd (med sekel)";
		return "Bad date or formate - should be yyyymmdd";
	case 16:
		if (langStr.equals("SWE")) return "skall inte skickas till Scandia";
		return "Shall not be sent to Scandia";
		
	case 20:
		if (langStr.equals("SWE")) return "Sjukskriven, veckor:";
		return "Weeks out of work:";
	case 21:
		if (langStr.equals("SWE")) return "Ekonomisk förlust:";
		return "Economic loss:";
	case 22:
		if (langStr.equals("SWE")) return "Nej - inga problem";
		return "No problems";
	case 23:
		if (langStr.equals("SWE")) return "Nej - med problem";
		return "No but troublesome";
	case 24:
		if (langStr.equals("SWE")) return "Ja";
		return "Yes";
	case 25:
		if (langStr.equals("SWE")) return "Datum full restitution:";
		return "Date of restitution:";
	case 26:
		if (langStr.equals("SWE")) return "Har donationen påverkat din hälsa negativt (somatiskt eller mentalt)?";
		return "Has the donation affected your health in negative direction (somatic or mental)?";
	case 27:
		if (langStr.equals("SWE")) return "Positiva erfarenheter/mental effekt av donationen";
		return "Positive experiences/menal effect by donation";
	case 28:
		if (langStr.equals("SWE")) return "Negativa erfarenheter/andra problem av donationen";
		return "Negative experiences/other problems by donation";
	case 29:
		if (langStr.equals("SWE")) return "Smärta relaterat till donationen";
		return "Pain relating to donation";
	case 30:
		if (langStr.equals("SWE")) return "Smärtstillande:";
		return "Analgetic drugs:";
	case 31:
		if (langStr.equals("SWE")) return "Dagligen";
		return "Every day";
	case 32:
		if (langStr.equals("SWE")) return "Sporadiskt";
		return "Sporadically";
	case 33:
		if (langStr.equals("SWE")) return "Sällan/aldrig";
		return "Seldom/never";
	case 34:
		if (langStr.equals("SWE")) return "Localisation:";
		return "Location";
	case 35:
		if (langStr.equals("SWE")) return "Mentalt reducerad kapacitet";
		return "Mentally reduced capacity";
	case 36:
		if (langStr.equals("SWE")) return "Fysiskt reducerad kapacitet";
		return "Physically reduced capacity";
	case 37:
		//Sena komplikationer:
		if (langStr.equals("SWE")) return "Sena komplikationer:";
		return "Late complications:";
	case 38:
		if (langStr.equals("SWE")) return "Interkurrent sjukdom/graviditet:";
		return "Intercurrent disease/pregnancy:";
		
	case 50:
		if (langStr.equals("SWE")) return "Avliden";
		return "Dead";
	case 51:
		if (langStr.equals("SWE")) return "Datum:";
		return "Date:";
	case 60:
		if (langStr.equals("SWE")) return "Förlorad för uppföljning";
		return "Lost to follow-up";
	case 65:
		if (langStr.equals("SWE")) return "Flyttat/bor utomlands";
		return "Moved/live abroud";
	case 66:
		if (langStr.equals("SWE")) return "Avböjer uppföljning";
		return "Rejects follow-up";
		
	case 100:
		if (langStr.equals("SWE")) return "Högerklicka någonstans i fliken så visas en Yaswa-popupmenu:\n"+
				"Välj 'skicka data' för att uppdatera data i YASWA\n"+
				"Välj 'kontrollera data' för att jämföra vad som står i iSMaRT resp YASWA";
		return "Rejects follow-up";
		
	default: return "";
	}
}

@Override
public void itemStateChanged(ItemEvent e) {
	if (!_init) return;
	// A combo change fires a deselect event as well as a select event, so only the select is
	// handled.
	if(e.getStateChange()==ItemEvent.DESELECTED) return;
	if (e.getSource() == mLateCompl) {
		mVisa1.setEnabled(mLateCompl.getSelectedIndex() == 3);
	} else if (e.getSource() == mInterDis) {
		mVisa2.setEnabled(mInterDis.getSelectedIndex() == 3);
	}
}

@Override
public void actionPerformed(ActionEvent e) {
	// Checking "not to be sent" only disables the Scandia button; unchecking it leaves the button
	// off until showData runs again.
	if(e.getSource()==mScNo){
		boolean b=mScandia.isEnabled();
		if(mScNo.isSelected()&&b) mScandia.setEnabled(false);
	} else if (e.getSource()==mVisa1){
		// Confirmed dialog results replace the four detail strings and are saved at once; "CLOSE"
		// keeps the old ones.
		LateComplicationsDialog dg=new LateComplicationsDialog(complTypStr,woundStr,dialysStr,complIcdText,this);
		String [] ps=dg.getData();
		if(ps[0].equals("CLOSE")) return;
		complTypStr=ps[0];woundStr=ps[1];dialysStr=ps[2];complIcdText=ps[3];
		saveData();
	} else if (e.getSource()==mVisa2){
		IDDiseaseDialog dg=new IDDiseaseDialog(icDisTypStr,UTDisTypStr,trombembStr,icdisIcdText,this);
		String [] ps=dg.getData();
		if(ps[0].equals("CLOSE")) return;
		icDisTypStr=ps[0];UTDisTypStr=ps[1];trombembStr=ps[2];icdisIcdText=ps[3];
		saveData();
	} else if(e.getSource()==mHealthNO){
		updateHealth();
	} else if(e.getSource()==mHealthYES){
		updateHealth();
	} else if(e.getSource()==mPain){
		updateHealth();
	} else if (e.getSource()==mDead) {
		updateDead();
	} else if (e.getSource()==mLost) {
		updateLost();
	}
}

@Override
public void keyPressed(KeyEvent e){}

@Override
public void keyReleased(KeyEvent e) {
	// The localisation text is cut to 32 characters after each key release.
	if(e.getSource()==mAnalgLoc){
		String s=mAnalgLoc.getText();
		if(s.length()>32)
			mAnalgLoc.setText(s.substring(0,32));
	}
}

@Override
public void keyTyped(KeyEvent e) {}

/**
 * A typed date that exactly matches a listed date, compared as raw text, selects and loads that
 * record; any other date only enables the form for a new entry.
 */
@Override
public boolean onTidpunktTrigger(rasTidpunkt target) {
	if(target==mDate){
		String s=target.mDag.getText();
		for(int i=0;i<mDateScnrList.size();i++){
			if(s.equals(mDateScnrList.get(i).date)){
				mDates.setSelectedIndex(i);
				showData(mDateScnrList.get(i).uid);
				return true;
			}
		
		}
		dimGUI(false);
		return true;
		
	}
	return true;
}

@Override
public boolean onTidpunktTrigger(Tidpunkt tidp) {return false;}
}
