/*
 * Shows a recipient's stored bead screening results, compares them with a donor's HLA typing, and
 * imports screening export files into the smart_fusion table. The constructor builds the widgets
 * first. getData then loads the recipient's screenings (newest first), donor ids, HLA and the
 * three STEP genotype lists, and collects each screening's bead string into the static
 * LS1BeadArray and LS2BeadArray. analyzeDonor, testAntigen and Result_selected look up genotypes
 * in those arrays through makeMFIListor and findGenotypeValues and summarise the mean MFI for each
 * screening. Every edit to a STEP list goes through updateNoAccList, which writes one
 * '#'-terminated column and reloads everything via getData.
 */
package ismart.nrecip;

import ismart.admin.ImportExportPanel;
import ismart.admin.StepAnalysPanel;
import ismart.app.App;
import ismart.base.iSmartApp;
import ismart.tx.nHLA;

import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasMessage;

import obderio.Roles;
import obderio.date;
import obderio.db;
import obderio.gui;

public class FusionDialog extends JDialog implements ActionListener,ItemListener {
	private static final long serialVersionUID = 4308274280963719517L;
	/**
	 * Mean MFI that every bead of a specificity must exceed for makeStepPosList to offer it as a
	 * STEP genotype.
	 */
	public static float MFI_LIMIT_STEP=2000;
	/**
	 * MFI above which a single bead counts as positive, both in the current-screening analysis of
	 * makeAnalyzeString and in its history check.
	 */
	public static float MFI_LIMIT_POSDSA=1000;
	/**
	 * Column order of the smart_fusion select; findLastLS reads index 3 as the type column, so
	 * reordering these names changes what it compares.
	 */
	public static String colarray[]={"id","date","sampleId","type","catalogId","beads","tstamp"};
	/**
	 * Keys into the donor HLA table, two per locus. analyzeDonor sends indexes 0 to 5 to the LS1
	 * beads and the rest to LS2, and pairs indexes 16 and 17 with the DR entries at 6 and 7.
	 */
	public static String locusDBname[]={"A1","A2","B1","B2","Cw1","Cw2","DR1","DR2","DQ1","DQ2","DQa1","DQa2","DP1","DP2","DPa1","DPa2","DRx1","DRx2"};
	/**
	 * Filled once by makeSurrogatTable and null until then.
	 */
	public static Hashtable<String,String> surrogatTable=null;
	private boolean isInit=false;
	private boolean isImmunolog=false;
	/**
	 * Header fields of the file being imported; findColumn resolves the column indexes below from
	 * it, and processOneRow reads every data row by those indexes.
	 */
	private static String fusionHead[];
	private static int sampleCol,pnrCol,dateCol,metodCol,catCol,beadCol,specCol,rawCol;
	/**
	 * Cache from the patient number in the import file to the looked-up uid; an empty string marks
	 * a failed lookup so it is not queried again. Reset at the start of every readFusion.
	 */
	public static Hashtable<String,String>pnr_id;
	public static Hashtable<String,String>mDonHLAdata;
	/**
	 * Bead strings of the recipient's LS1 and LS2 screenings in newest-first order, rebuilt by
	 * makeBeadArrays on every getData, so index 0 is always the latest screening.
	 */
	public static ArrayList<String> LS1BeadArray,LS2BeadArray;
	public String curId;
	private String donList[];
	private db mData,mHLAdata,mNoAccData;
	private int defaultWidth,defaultHeight;
	private JMenuBar mMBar;
	private JList<String> mLSList,mResultList;
	private nHLA mHLApanel,mDonHLApanel;
	private JComboBox<String> mDonList,mPosGenList,mNoAccGen,mDoAccGen,mAccGen;
	private JButton mAnalyze,mTest,mNoAccAdd,mNoAccDel,mDoAccAdd,mDoAccDel,mPermAdd,mPermDel;
	private LabScreenGraf mLSgraf;
	private DSAGraf mDSAgraf;
	private JTextField mTestField;
	private JPanel stepPanel,accGenPanel;
	public JLabel mTestTxt,mBeadSpec,mPosGenListTxt,mNoAccGenTxt,mDoAccGenTxt,mPermGenTxt,mLIDtxt;
	private JButton mDelLS,mImportFusion;
	
	/**
	 * The widgets must exist before getData fills them, and the donor is selected only after
	 * getData has loaded the donor combo.
	 */
	public FusionDialog(String id,String donid) {
		curId=id;
		makeGUI();
		getData();
		mDonList.setSelectedItem(donid);
		setVisible(true);
	}
	public void setWTitle(String s) {
		setTitle(s);
	}
	// ----------------------------------------------------------------------
	public static void makeSurrogatTable() {
		// Later calls keep the table built by the first call.
		if(surrogatTable!=null) return;
		surrogatTable=new Hashtable<>();
		surrogatTable.put("A*30:04","A*30:01");
		surrogatTable.put("B*27:02","B*27:05");
		surrogatTable.put("B*35:03","B*35:01");
		surrogatTable.put("B*58:02","B*58:01");
		surrogatTable.put("C*05:37","C*05:01");
		surrogatTable.put("C*07:01","C*07:02");
		surrogatTable.put("C*07:04","C*07:02");
		surrogatTable.put("C*12:02","C*12:03");
		surrogatTable.put("DRB1*13:02","DRB1*13:01");
		surrogatTable.put("DPA1*02:07","DPA1*02:01");
		surrogatTable.put("DPB1*02:02","DPB1*02:01");
	}	
	// ----------------------------------------------------------------------
	public static String makeSQLselectFusionStr(String id,String dbName) {
		// An empty database name falls back to the application's current database.
		if(dbName.length()==0) dbName=App.getDB();
		String s=db.makeSelectStr(colarray);
		s+=" from "+dbName+".dbo.smart_fusion where id="+id;
		// Newest first; getData, makeBeadArrays and findLastLS all rely on row 0 being the latest
		// screening.
		s+=" order by date desc";
		return s;
	}
	// ----------------------------------------------------------------------
	private void getData() {
		// The role found here decides below whether the STEP list buttons are enabled.
		isImmunolog=Roles.findRoles(Roles.ROLES.IMMUNOLOG);
		String s1=makeSQLselectFusionStr(curId,"");
		// Donor ids come in txno order, so the combo entry "tx#n" matches donList[n-1].
		String s2="select donId from "+App.getDB()+".dbo.smart_tx where id="+curId+" order by txno";
		String s3=nHLA.makeSelectHLAstr(curId);
		String s4="select StepNoAcc, StepDoAcc, StepAccGen from "+App.getDB()+".dbo.njtx_step where id="+curId;
		// All four queries go in one SQLLIST request, and the answers are taken back by position 0
		// to 3 in the order s1, s2, s3, s4.
		s1=App.sendDatabase("SQLLIST\1"+s1+'\2'+'\1'+s2+'\2'+'\1'+s3+'\2'+'\1'+s4+'\2');
		mData=new db(db.extractSqlAnswer(s1,0));
		DefaultListModel<String> model=(DefaultListModel<String>)mLSList.getModel();
		model.removeAllElements();
		for(int i=0;i<mData.countRows();i++) {
			// The list text is "date   type"; deleteData later splits it at the first space to
			// rebuild the delete key.
			String ps=""+mData.findData("date",colarray, i)+"   "+mData.findData("type",colarray, i);
			model.addElement(ps);
		}
		makeBeadArrays();
		db ldata=new db(db.extractSqlAnswer(s1,1));	// donor ids
		donList=new String[ldata.countRows()];
		for(int i=0;i<ldata.countRows();i++) {
			donList[i]=ldata.getField(i,0);
		}
		mDonList.removeAllItems();
		// The blank first entry lets a donor id be typed in. analyzeDonor reads the typed text
		// when index 0 is selected and donList[z-1] otherwise.
		mDonList.addItem("");
		for(int i=0;i<donList.length;i++) {
			mDonList.addItem("tx#"+String.valueOf(i+1)+" don id="+donList[i]);
		}
		mHLAdata=new db(db.extractSqlAnswer(s1, 2));
		mHLApanel.setData(db.extractSqlAnswer(s1, 2),curId,"","");
//	Access data
		mNoAccData=new db(db.extractSqlAnswer(s1, 3));
		// Each STEP column holds entries that each end in '#', e.g. "A*30:01#B*07:02#" gives two
		// items; any text after the last '#' is dropped.
		s1=mNoAccData.getField(0, 0);	// step No Acc data
		mNoAccGen.removeAllItems();
		// mNoAccGen and mAccGen start with a blank editable entry for typing a new genotype, so
		// their add and delete code skips index 0. mDoAccGen has no blank entry and is walked from
		// 0.
		mNoAccGen.addItem("");
		for(int z1=0,u1;;z1=u1+1) {
			u1=s1.indexOf('#',z1);
			if(u1==-1) break;
			mNoAccGen.addItem(s1.substring(z1,u1));
		}
		mNoAccAdd.setEnabled(isImmunolog);
		s1=mNoAccData.getField(0, 1);	// step Do Acc data
		mDoAccGen.removeAllItems();
		for(int z1=0,u1;;z1=u1+1) {
			u1=s1.indexOf('#',z1);
			if(u1==-1) break;
			mDoAccGen.addItem(s1.substring(z1,u1));
		}
		mDoAccAdd.setEnabled(isImmunolog);
		mDoAccDel.setEnabled(isImmunolog);
		s1=mNoAccData.getField(0, 2);
		mAccGen.removeAllItems();
		mAccGen.addItem("");
		for(int z1=0,u1;;z1=u1+1) {
			u1=s1.indexOf('#',z1);
			if(u1==-1) break;
			mAccGen.addItem(s1.substring(z1,u1));
		}
		mPermAdd.setEnabled(isImmunolog);
		mPermDel.setEnabled(isImmunolog);
		// Fills the STEP candidate combo from the newest screenings just loaded into mData.
		makeStepPosList();
	}
	// ----------------------------------------------------------------------
	private void deleteData() {
		String ps=mLSList.getSelectedValue();
		// The date is everything before the first space and the type everything after it, matching
		// the text built in getData.
		int z=ps.indexOf(' ');
		if(z==-1) return;
		// Nothing is deleted unless the user confirms.
		if(JOptionPane.showConfirmDialog(this,iSmartApp.getText(104,""),"",JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) return;
		String s="delete from "+App.getDB()+".dbo.smart_fusion where ";
		s+="id="+curId+" and date='"+ps.substring(0,z).replace("'","''")+"' and type='";
		s+=ps.substring(z+1).trim().replace("'","''")+"'";
		s=App.sendDatabase(s);
		// The button stays disabled until another screening is selected in LS_selected.
		mDelLS.setEnabled(false);
		// Reloads so that the list, the bead arrays and the STEP candidates no longer contain the
		// deleted screening.
		getData();
	}
	// ----------------------------------------------------------------------
	public void makeBeadArrays() {
		LS1BeadArray=new ArrayList<>();
		LS2BeadArray=new ArrayList<>();
		// Rows keep mData's newest-first order, so each array index follows the screening's age;
		// rows of any other type go into neither array.
		for(int i=0;i<mData.countRows();i++) {
			String s=mData.findData("type", colarray, i);
			if(s.equals("LS1")) LS1BeadArray.add(mData.findData("beads", colarray, i));
			else if(s.equals("LS2")) LS2BeadArray.add(mData.findData("beads", colarray, i));
		}
	}
	// ----------------------------------------------------------------------
	public void LS_selected() {
		// The list index equals the mData row because getData added one list entry per row, in row
		// order.
		String ps=mData.findData("beads", colarray, mLSList.getSelectedIndex());
		mLSgraf.setData(ps);
		mDelLS.setEnabled(Roles.findRoles(Roles.ROLES.IMMUNOLOG));
		mLIDtxt.setText(mData.findData("sampleId", colarray, mLSList.getSelectedIndex()));
	}
	// ----------------------------------------------------------------------
	// ----------------------------------------------------------------------
	public void Result_selected() {
		// Result text starts with "locus:  ", e.g. "A*02:01:  DSA mfi=...". The first space is at
		// index 8, so substring(0,7) leaves "A*02:01" without the colon.
		String s=mResultList.getSelectedValue();
		if(s==null||s.length()==0) return;
		int z=s.indexOf(' ');
		if(z==-1) return;
		s=s.substring(0,z-1);
		// Loci starting with A, B or C are looked up in the LS1 beads and all others in LS2.
		boolean isLS1=s.charAt(0)=='A'||s.charAt(0)=='B'||s.charAt(0)=='C';
		ArrayList<ArrayList<String>> r=makeMFIListor(s,isLS1?LS1BeadArray:LS2BeadArray);
		ArrayList<Integer> medelMFI=new ArrayList<>();
		ArrayList<String> dsaArray=null;
		for(int i=0;i<r.size();i++) {
			dsaArray=r.get(i);
			int cc=0;
			float sum=0;
				for(int j=0;j<dsaArray.size();j++) {
					sum+=Float.parseFloat(dsaArray.get(j));
					cc++;
				}
				// Inserting at position 0 reverses the newest-first order, so the graph gets the
				// oldest screening first; a screening with no matching bead is sent as -1.
				if(cc==0) medelMFI.add(0,-1);
				else medelMFI.add(0,(int) (sum/cc));
		}
		mDSAgraf.setData(medelMFI);
	}
	// ----------------------------------------------------------------------
	private void analyzeDonor() {
		((DefaultListModel<?>)mResultList.getModel()).removeAllElements();
		// Index 0 is the blank editable entry, and a negative index is treated the same way.
		int z=mDonList.getSelectedIndex();
		if(z<0) z=0;
		String donId=(z==0)?(String) mDonList.getSelectedItem():donList[z-1];
		donId=db.removeNonNumbers(donId);
		if(donId.length()==0) return;
	// hämta givarens HLA
		String s=nHLA.makeSelectHLAstr(donId);
		s=App.sendDatabase(s);
		if(db.ERROR(s,true," Donor data not found")) return;
		// The donor HLA map is kept in the static mDonHLAdata, and the panel shows the same
		// answer.
		mDonHLAdata=nHLA.HLA_fillHashTable(s);
		mDonHLApanel.setData(s,donId,"","");
		mDonHLApanel.setEnabled(true);
		for(int i=0;i<locusDBname.length;i++) { 
			String donLocus=mDonHLAdata.containsKey(locusDBname[i])?mDonHLAdata.get(locusDBname[i]):"";
			// For the DRx loci (16, 17) the matching DR entry (6, 7) picks the DRB3/4/5 prefix in
			// makeCompleteGenotype; all other loci pass an empty DR.
			String DRx=(i>=16&&mDonHLAdata.containsKey(locusDBname[i-10]))?mDonHLAdata.get(locusDBname[i-10]):"";
			donLocus=makeCompleteGenotype(donLocus,DRx,i);
			// An empty genotype gives one empty list per screening, and makeAnalyzeString then
			// returns no line for that locus.
			ArrayList<ArrayList<String>> r=makeMFIListor(donLocus,(i<6)?LS1BeadArray:LS2BeadArray);
			s=makeAnalyzeString(donLocus,r);
			if(s.length()>0) ((DefaultListModel<String>)mResultList.getModel()).addElement(s);
		}
	}
	// ----------------------------------------------------------------------
	private ArrayList<ArrayList<String>> makeMFIListor(String locus,ArrayList<String> beadArray) {
		// Holds one list of bead values per screening, in the same order as beadArray, so index 0
		// is the newest screening.
		ArrayList<ArrayList<String>> r=new ArrayList<>();
		for(int i=0;i<beadArray.size();i++) {
			if(locus.length()==0) r.add(new ArrayList<String>());	// tomt
			else r.add(findGenotypeValues(locus,beadArray.get(i)));
		}
		return r;
	}
	// ----------------------------------------------------------------------
	private String makeAnalyzeString(String locus,ArrayList<ArrayList<String>> mfiArray) {
		// Reports the newest screening first, then the highest earlier all-positive mean. Example
		// with the limit at 1000: newest values 1500 and 800 give n=2, n1=1 and a mean of 1150. A
		// two-digit locus then gets the possible-DSA text and a four-digit one "Inga DSA"; both
		// end with "mfi=1150 n=2 pos n=1".
		if(mfiArray.size()==0) return "";
		boolean is4=false;
		int z=locus.indexOf('*');
		String s1=(z!=-1)?locus.substring(z):"";
		s1=db.removeNonNumbers(s1);
		// Four or more digits after the '*' count as high resolution, and there a partial hit is
		// not reported as a possible DSA.
		is4=s1.length()>=4;
		String r=locus+":  ";
	// testa om result innehåller DSA
		boolean curDSA=false;
		int tot=mfiArray.size();
		if(tot>0) {
			ArrayList<String> arr=mfiArray.get(0);
			float f=0;
			int n1=0,n=0;
			for(int i=0;i<arr.size();i++) {
				float f1=Float.parseFloat(arr.get(i));
				if(f1>MFI_LIMIT_POSDSA) n1++;
				f+=f1;
				n++;
			}
			f/=n;
			if(n==0) return "";
			if(n1>0) {
				// The current result is a DSA only when every matching bead is above the limit.
				if(n1==n) {
					r+="DSA mfi=";
					curDSA=true;
				}
				else {
					if(!is4) r+="Möjliga DSA (subtypning bör övervägas) mfi=";
					else r+="Inga DSA mfi=";
				}
			} else r+="Inga DSA mfi=";	// inget över limit
			r+=String.valueOf((int) f)+" n="+String.valueOf(n);
			if(n1>0&&n1<n) r+=" pos n="+String.valueOf(n1);
		}
	// testa tidigare data
		float histMax=0;
		// An earlier screening counts only when all its beads are positive, and the scan stops at
		// the first screening that has no matching bead.
		for(int i=1;i<tot;i++) {
			ArrayList<String> arr=mfiArray.get(i);
			float f=0;
			int n1=0,n=0;
			for(int j=0;j<arr.size();j++) {
				float f1=Float.parseFloat(arr.get(j));
				if(f1>MFI_LIMIT_POSDSA) n1++;
				f+=f1;
				n++;
			}
			if(n==0) break;
			f/=n;
			if(f>histMax&&n==n1) histMax=f;
		}
		// A negative current result with an earlier DSA above the limit gets the earlier maximum
		// added; a current DSA with no earlier one above the limit is marked as newly arisen.
		if(!curDSA&&histMax>MFI_LIMIT_POSDSA) r+=" Tidigare DSA max mfi="+String.valueOf((int) histMax);
		else if(curDSA&&histMax<MFI_LIMIT_POSDSA) r+=" (nytillkomna)";
		return r;
	}
	// ----------------------------------------------------------------------
	private void makeStepPosList() {
		mPosGenList.removeAllItems();
		// Row 0 of each type is the newest, because mData is ordered by date descending.
		db lastLS1=findLastLS("LS1",mData);
		db lastLS2=findLastLS("LS2",mData);
		ArrayList<String> akList=makeStepPosList(lastLS1,lastLS2,null,"",null);
		for(int i=0;i<akList.size();i++) {
			mPosGenList.addItem(akList.get(i));
		}
	}
	// ----------------------------------------------------------------------
	public static ArrayList<String> makeStepPosList(db lastLS1,db lastLS2,rasMessage rMess,String rId,StepAnalysPanel stepP) {
		ArrayList<String> akList=new ArrayList<>();
		if(lastLS1==null&&lastLS2==null) {
			if(stepP!=null) stepP.showMessage("Labscreen-data saknas för Rec:"+rId);
			else {
				if(rMess!=null) rMess.toggle();
				db.message("Labscreen data saknas för recipient "+rId);
				if(rMess!=null) rMess.toggle();
			}
			return akList;
		}
		// Records chains already judged, so a chain that appears on many beads is evaluated and
		// listed only once.
		ArrayList<String> isAnalyzed=new ArrayList<>();
		// loop over LS1 and LS2
		for(int k=0,z1,z2;k<2;k++) {
			String beads="";
			if(k==0&&lastLS1!=null) beads=lastLS1.findData("beads",colarray,0);
			else if(k==1&&lastLS2!=null)beads=lastLS2.findData("beads",colarray,0);
			for(z1=0;;z1=z2+1) {
				z2=beads.indexOf(';',z1);
				if(z2==-1) break;
				String s=beads.substring(z1,z2);
				int z3=s.indexOf('#');
				// A segment without two '#' is skipped instead of being parsed.
				if(z3==-1) continue;
				int z4=s.indexOf('#',z3+1);
				if(z4==-1) continue;
				String s1=s.substring(z3+1,z4);
				int z5=s1.indexOf(',');	// kolla om DQ eller DP
				if(z5!=-1) {
					for(int u=0;u<2;u++) {
						String s2=(u==0)?s1.substring(0,z5):s1.substring(z5+1);
		// om DQ eller DP så leta igenom hela beadsträngen
						if(!testIfAnalyzed(s2,isAnalyzed)) {
							// Only beads after the current one are searched, so the current bead's
							// own value is passed in as the first value.
							ArrayList<String> compileList=FusionDialog.compileDQDP(s2,beads.substring(z2+1),s.substring(z4+1));
							// analys av DQ eller DP-kedjan
							if(analyzeLocusList(compileList,MFI_LIMIT_STEP)) akList.add(s2);
							isAnalyzed.add(s2);
						}
					}
// DR+A+B+C
				} else if(s1.length()>0&&Float.parseFloat(s.substring(z4+1))>MFI_LIMIT_STEP) akList.add(s1);
			}
		}
		return akList;
	}
	// ----------------------------------------------------------------------
	private static boolean testIfAnalyzed(String s,ArrayList<String>arr) {
		for(int i=0;i<arr.size();i++) {
			if(arr.get(i).equals(s)) return true;
		}
		return false;
	}
	// ----------------------------------------------------------------------
	private static ArrayList<String> compileDQDP(String curGen,String beads,String firstValue) {
		// Collects the value of every bead whose specificity contains curGen; e.g. curGen
		// "DQB1*02:01" matches both "DQA1*05:01,DQB1*02:01" and "DQA1*02:01,DQB1*02:01". Scanning
		// from a '#' to the next ';' yields "spec#value", and the value is taken after the inner
		// '#'.
		ArrayList<String> vList=new ArrayList<>();
		vList.add(firstValue);
		int z1=0,z2=0;
		for(;;z1=z2+1) {
			z1=beads.indexOf('#',z1);
			if(z1==-1) break;
			z1++;
			z2=beads.indexOf(';',z1);
			if(z2==-1) break;
			String s1=beads.substring(z1,z2);
			if(s1.indexOf(curGen)!=-1) {
				int u=s1.indexOf('#');
				if(u!=-1) vList.add(s1.substring(u+1));
			}
		}
		return vList;
	}
	// ----------------------------------------------------------------------
	private static boolean analyzeLocusList(ArrayList<String> arr,float mfiLimit) { 
		int over=0,under=0;
		float m=0;
		for(int i=0;i<arr.size();i++) {
			float f=Float.parseFloat(arr.get(i));
			m+=f;
			if(f>mfiLimit) over++;
			else under++;
		}
		if(under>0) return false;
		if(over>0) return true;
		return false;
	}
	// ----------------------------------------------------------------------
	// analys av DR4 undergrupper
	// ----------------------------------------------------------------------
	public static int analyseraDR4(String gen,String beads) {
		float sum=0;
		int n=0;
		boolean overlimit=false;
		for(int z1=0,z2=0;;z1=z2+1) {
			z1=beads.indexOf('#',z1);
			if(z1==-1) break;
			z1++;
			z2=beads.indexOf(';',z1);
			if(z2==-1) break;
			String s=beads.substring(z1,z2);
			if(s.startsWith("DRB1*04")) {
				z1=s.indexOf('#');
				if(z1==-1) continue;
				float f=Float.parseFloat(s.substring(z1+1).trim());
				if(f>2000) overlimit=true;
				sum+=f;
				n++;
			}
		}
		int f=0;
		if(overlimit) f+=2;	// spec finns
		if(n>0&&sum/n>1000) f++;	// max hög
		return f;
	}
	// ----------------------------------------------------------------------
	// hitta komplett genotypvärde via substring
	// Ex gen=1501 pos=6 returnera DRB1*15:01
	//       gen=0202  DR=16 pos=16 så blir det DRB5*02:02
	// ----------------------------------------------------------------------
	public static String makeCompleteGenotype(String s,String DR,int x) {
		if(DR.length()>2) DR=DR.substring(0, 2);
		if(s.length()<2) return "";
		if(s.length()>=4&&s.indexOf(':')==-1) s=s.substring(0,2)+':'+s.substring(2);
		if(x<2) return "A*"+s;
		else if(x<4) return "B*"+s;
		else if(x<6) return "C*"+s;
		else if(x<8) return "DRB1*"+s;
		else if(x<10) return "DQB1*"+s;
		else if(x<12) return "DQA1*"+s;
		else if(x<14) return "DPB1*"+s;
		else if(x<16) return "DPA1*"+s;
		else if(x<18)  {
	// DR objekt
			int f=Integer.parseInt(DR);
			if(f==3||f==17||f==18) return "DRB3*"+s;
			else if(f==5||f==6||(f>=11&&f<=14)) return "DRB3*"+s;
			else if(f==4||f==7||f==9) return "DRB4*"+s;
			else if(f==2||f==15||f==16) return "DRB5*"+s;
		}
		return "";
	}
	// ----------------------------------------------------------------------
	public static db findLastLS(String typ,db data) {
		for(int i=0;i<data.countRows();i++) {
			if(data.getField(i, 3).equals(typ)) return new db(data.getRow(i));
		}
		return null;
	}
	// ----------------------------------------------------------------------
	// Finns DR+A+B+C i strängen  	exempel DRB1*08:03
	// ----------------------------------------------------------------------
	public static boolean doBeadExist(String ps,String beads) {
		for(int z1=0,z2=0;;z1=z2+1) {
			z1=beads.indexOf('#',z1);
			if(z1==-1) break;
			z1++;
			z2=beads.indexOf(';',z1);
			if(z2==-1) break;
			String s=beads.substring(z1,z2);
			if(s.indexOf(ps)!=-1) return true;
		}
		return false;
	}
	// ----------------------------------------------------------------------
	// Leta upp event i strängen  och returnera mfi värdet.
	// ----------------------------------------------------------------------
	public static ArrayList<String> findGenotypeValues(String curGen,String beads) {
		ArrayList<String>akList=new ArrayList<>();
		int z2,z1=0,n=db.removeNonNumbers(curGen).length();
		for(;;z1=z2+1) {
			z2=beads.indexOf(';',z1);
			if(z2==-1) break;
			String s=beads.substring(z1,z2);
			int z3=s.indexOf('#');
			if(z3==-1) continue;
			int z4=s.indexOf('#',z3+1);
			if(z4==-1) continue;
			String genStr = s.substring(z3+1, z4);
			String valueStr=s.substring(z4+1);
			if(genStr.indexOf(curGen)!=-1) {
				akList.add(valueStr);
				if(n>=4&&genStr.indexOf(',')==-1) return akList;
			}
		}
		return akList;
	}
	// ----------------------------------------------------------------------
	private void addNoAccList() {
		// A positive index means an existing entry is selected, so only text typed into the blank
		// entry is added.
		if(mNoAccGen.getSelectedIndex()>0) return;
		String genStr=(String) mNoAccGen.getSelectedItem();
		if(!testGenotypeFormat(genStr)) {
			mNoAccGen.setSelectedIndex(0);
			return;
		}
		String ps=genStr+"#";
		int tot=mNoAccGen.getItemCount();
		// The new entry comes first and the existing ones (from index 1, past the blank) follow; a
		// duplicate stops the method without writing anything.
		for(int i=1;i<tot;i++) {
			String s=mNoAccGen.getItemAt(i);
			if(s.equals(genStr)) return;
			ps+=s+"#";
		}
		ps=sorteraNoAccList(ps);
		updateNoAccList(ps,"stepNoAcc");
	}
	// ----------------------------------------------------------------------
	private void addDoAccList() {
// Lägg till en ny genotyp i DoAcc listan.
		String genStr=(String) mPosGenList.getSelectedItem();
		// mDoAccGen has no blank entry, so duplicates are checked from index 0.
		int tot=mDoAccGen.getItemCount();
		for(int i=0;i<tot;i++) {
			String s=mDoAccGen.getItemAt(i);
			if(s.equals(genStr)) return;
		}
		String ps=genStr+"#";
		for(int i=0;i<tot;i++) ps+=mDoAccGen.getItemAt(i)+"#";
		ps=sorteraNoAccList(ps);
		updateNoAccList(ps,"stepDoAcc");
	}
	// ----------------------------------------------------------------------
	private void addAccGenList() {
		// Follows the same rules as addNoAccList, for the stepAccGen column.
		if(mAccGen.getSelectedIndex()>0) return;
		String genStr=(String) mAccGen.getSelectedItem();
		if(!testGenotypeFormat(genStr)) {
			mAccGen.setSelectedIndex(0);
			return;
		}
		String ps=genStr+"#";
		for(int i=1;i<mAccGen.getItemCount();i++) {
			String s=mAccGen.getItemAt(i);
			if(s.equals(genStr)) return;
			ps+=mAccGen.getItemAt(i)+"#";
		}
		ps=sorteraNoAccList(ps);
		updateNoAccList(ps,"stepAccGen");
	}
	// ----------------------------------------------------------------------
	private boolean testGenotypeFormat(String genStr) {
		// Accepts only the listed locus prefixes, and only with a ':' and at least four digits;
		// e.g. "DRB1*13:01" passes while "DR13" and "A*0201" fail.
		boolean isok=true;
		if(!(genStr.startsWith("A*")||genStr.startsWith("B*")||genStr.startsWith("C*")||genStr.startsWith("DRB1*")||
			 genStr.startsWith("DQA1*")||genStr.startsWith("DQB1*")||genStr.startsWith("DPA1*")||genStr.startsWith("DPB1*"))) isok=false;
		if(genStr.indexOf(':')==-1) isok=false;
		if(rasDB.removeNonNumbers(genStr).length()<4) isok=false;
		if(!isok) db.message("Felaktigt genformat");
		return isok;
	}
	// ----------------------------------------------------------------------
	private void delNoAccList() {
		String ps="";
		int tot=mNoAccGen.getItemCount();
		int sel=mNoAccGen.getSelectedIndex();
		// Rewrites the list without the selected entry; index 0, the blank entry, is never
		// written.
		for(int i=1;i<tot;i++) {
			if(i==sel) continue;
			ps+=mNoAccGen.getItemAt(i)+"#";
		}
		updateNoAccList(ps,"stepNoAcc");
	}
	// ----------------------------------------------------------------------
	private void delDoAccList() {
		String ps="";
		int tot=mDoAccGen.getItemCount();
		int sel=mDoAccGen.getSelectedIndex();
		// The whole list is walked from 0 because this combo has no blank entry.
		for(int i=0;i<tot;i++) {
			if(i==sel) continue;
			ps+=mDoAccGen.getItemAt(i)+"#";
		}
		updateNoAccList(ps,"stepDoAcc");
	}
	// ----------------------------------------------------------------------
	private void delAccGenList() {
		String ps="";
		int tot=mAccGen.getItemCount();
		int sel=mAccGen.getSelectedIndex();
		for(int i=1;i<tot;i++) {
			if(i==sel) continue;
			ps+=mAccGen.getItemAt(i)+"#";
		}
		updateNoAccList(ps,"stepAccGen");
	}
	// ----------------------------------------------------------------------
	private void updateNoAccList(String ps,String col) {
		// The row is created with cc=1 when it is missing, so the update always has a row to
		// change; cc is incremented on every change.
		String s1="if not exists (select * from "+App.getDB();
		s1+=".dbo.njtx_step where id="+curId;
		s1+=") insert into "+App.getDB();
		s1+=".dbo.njtx_step (id,cc) values ("+curId+",1)";
		String s2="update "+App.getDB();
		s2+=".dbo.njtx_step set "+col+"='"+ps.replace("'","''")+"',cc=cc+1 where id="+curId;
		String s="SQLLIST\1"+s1+'\2'+'\1'+s2+'\2';
		s=App.sendDatabase(s);
		// Reloads so that every combo shows the stored list.
		getData();
	}
	// ----------------------------------------------------------------------
	private String sorteraNoAccList(String s) {
		// Splits the '#'-terminated string, sorts it with str_comp and joins it again with a '#'
		// after each entry. Example: "DRB1*13:01#A*30:01#B*07:02#" becomes
		// "A*30:01#B*07:02#DRB1*13:01#", because shorter strings come first.
		int k=0,z=rasDB.countChars('#',s);
		ArrayList<String>strlist=new ArrayList<>(); 
		for(int i=0,k1;i<z;i++) {
			k1=k;
			if(k1!=-1) k=s.indexOf('#',k1);
			// k>0 holds while another '#' was found; k then moves past it to start the next entry.
			if(k>0) {
				strlist.add(s.substring(k1,k));
				k++;
			}
		}
		Collections.sort(strlist,str_comp);
		s="";
		for(int i=0;i<strlist.size();i++) {
			s+=strlist.get(i)+"#";
		}
		return s;
	}
	// ----------------------------------------------------------------------
	// Sortera i stigande ordning taget i beaktande längden på strängen 
	// ----------------------------------------------------------------------
	private Comparator<String> str_comp = new Comparator<String>() {
		@Override
		public int compare(String item1, String item2) {
			// Length decides first, so "A*30:01" (7 characters) sorts before "DRB1*13:01" (10
			// characters) whatever their letters.
			if(item1.length()!=item2.length()) return (item1.length()>item2.length())?1:-1;
	// sorterar i stigande ordning så att stora bokstäver placeras före små
			int x=item1.compareTo(item2);
			if(x==0) return 0;
			else return(x<0)?-1:1;
		}
	};
	// ----------------------------------------------------------------------
	// ----------------------------------------------------------------------
	public static void readFusion() {
		// An empty list means the dialog was cancelled, the file type was not recognised or
		// reading failed.
		ArrayList<String> allRows=readFusionFile();
		if(allRows.size()==0) return;
		// The cache and the item list are rebuilt for every import.
		pnr_id=new Hashtable<>();
		FusionItem.itemList=new ArrayList<>();
		for(int i=0;i<allRows.size();i++) { 
			// Row 0 must be the header; a missing required column stops the import before any row
			// is processed or written.
			if(i==0) {	// header
				fusionHead=extractOneRow(allRows.get(0));
				sampleCol=findColumn("SampleIDName");
				pnrCol=findColumn("PatientID");
				dateCol=findColumn("SampleDate");
				metodCol=findColumn("LocusType");
				catCol=findColumn("CatalogID");
				beadCol=findColumn("BeadID");
				specCol=findColumn("Specificity");
				rawCol=findColumn("RawData");
				if(sampleCol==-1||pnrCol==-1||dateCol==-1||metodCol==-1||catCol==-1||beadCol==-1||specCol==-1||rawCol==-1) {
					db.message("INCOMPLETE COLUMN INFORMATION");
					return;
				}
			} else {
				String[] s=extractOneRow(allRows.get(i));
				if(s!=null) processOneRow(s);
			}
		}
	// write all new data to SQL 
		for(int i=0;i<FusionItem.itemList.size();i++) {
			String dbName=App.getDB();
			FusionItem item=FusionItem.itemList.get(i);
			String LStype=item.katalog.substring(0,3);
			String selstr="id="+item.id+" and date='"+item.date.replace("'","''")+"' and sampleId='";
			selstr+=item.sampleId.replace("'","''")+"' and type='"+LStype.replace("'","''")+"'";
			String s1="if not exists (select id from "+dbName+".dbo.smart_fusion where "+selstr;
			s1+=") insert into "+dbName+".dbo.smart_fusion (id,date,sampleId,type) values (";
			s1+=item.id+",'"+item.date.replace("'","''")+"','"+item.sampleId.replace("'","''")+"','"+LStype.replace("'","''")+"')";
			String s2="update "+dbName+".dbo.smart_fusion set beads='"+makeBeadStr(item.beadList,LStype).replace("'","''");
			s2+="', catalogId='"+item.katalog.replace("'","''")+"', tstamp=(select getdate()) where "+selstr;
			String s=App.sendDatabase("SQLLIST\1"+s1+'\2'+'\1'+s2+'\2');
			// The answer is passed to db.ERROR, and the loop goes on with the next item either
			// way.
			db.ERROR(s, true, " fel vid inläsningen av labscreendata "+s);
		}
		db.message("KLAR!");
	}
	// ----------------------------------------------------------------------
	public static ArrayList<String> readFusionFile() {
		ArrayList<String> rowList=new ArrayList<>();
		FileDialog d=new FileDialog(App.mApp);
		d.setVisible(true);
		// getFile returns null when the dialog is cancelled.
		if(d.getFile()==null) return rowList;
		String ps=d.getFile();
		String ext="saknas";
		int z=ps.lastIndexOf('.');
		// The text after the last dot decides the format; a name without a dot keeps the
		// placeholder and is rejected below.
		if(z>0) ext=ps.substring(z+1);
		if(ext.equals("csv")) {
			try {
				// The csv file is read whole and split at runs of CR characters. An LF that
				// follows a CR stays at the start of the next row, where extractOneRow can drop it
				// by skipping the characters before the first quote.
				RandomAccessFile f = new RandomAccessFile(d.getDirectory()+d.getFile(), "r");
				byte[] keyArr = new byte[(int) f.length()];
				f.readFully(keyArr);
				f.close();
				int oldpos=0;
				ps=new String(keyArr);
				for(z=0;;oldpos=z) {
					z=ps.indexOf(0x0d,z);
					if(z<0) {
						// A last row without a trailing CR is kept unless it is blank.
						if(ps.substring(oldpos).trim().length()>0) rowList.add(ps.substring(oldpos));
						break;
					}
					rowList.add(ps.substring(oldpos,z));
					for(;ps.charAt(z)==0x0D;) {	// hoppa över flera CR efter varandra
						z++;
					}
					oldpos=z;
				}
			} catch (IOException e) {
				db.message(e.toString());
			}
		} else if(ext.equals("txt")) {
			try {
				// txt exports are read as UTF-16, one row per line.
				BufferedReader in=new BufferedReader(new InputStreamReader(new FileInputStream(d.getDirectory()+d.getFile()),"UTF-16"));
				for(String x=in.readLine();x!=null;x=in.readLine()) {
					rowList.add(x);
				}
				return rowList;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else db.message("Känner inte igen filtypen: "+ext);
		return rowList;
	}
	// ----------------------------------------------------------------------
	// ----------------------------------------------------------------------
	private static String[] extractOneRow(String s) {
		// Returns null for an empty row or one with no ';' or tab, and otherwise one trimmed field
		// per separator. Example: "\"a\";\"b\"" becomes "a\tb\t" and then ["a","b"].
		if(s==null||s.length()==0) return null;
		int z3=s.indexOf('"');	// hoppa över tecken före första citattecknet
		// The prefix is trimmed only when a quote falls within the first six characters, so
		// leading stray characters are dropped without cutting into the data.
		if(z3!=-1&&z3<6) s=s.substring(z3);
		// Both ';' and tab are accepted as separators, because every ';' is turned into a tab.
		s=s.replace(';','\t');
		int z1=0,z2=0,cols=rasDB.countChars('\t',s);
		if(cols<=0) return null;
		// A trailing tab is added so that the last field is also closed and counted.
		if(!s.endsWith("\t")) {
			s+='\t';
			cols++;
		}
		String[] ret=new String[cols];
		for(int i=0;i<cols;i++) {
			z2=s.indexOf('\t',z1);
			if(z2==-1) break;
			String ps=s.substring(z1,z2);
			ps=ps.replace('"',' ').trim();
			ret[i]=ps;
			z1=z2+1;
		}
		return ret;
	}
	// ----------------------------------------------------------------------
	private static void processOneRow(String[] s) {
		// Looks up the recipient uid once per patient number, then stores the row's specificity
		// and raw value in the bead slot of the matching FusionItem.
		String pnr=s[pnrCol];
		String id=pnr_id.get(pnr);
		if(id==null) {
			String fdata,kod;
			int z=pnr.indexOf('-');
			if(z!=-1) {
				fdata=pnr.substring(0,z);
				kod=pnr.substring(z+1).trim();
			} else {
				// Without a hyphen, a 10-character number is split after 6 digits and any other
				// length after 8.
				int d=(pnr.length()==10)?6:8;
				fdata=pnr.substring(0,d);
				kod=pnr.substring(d).trim();
			}
			// A two-digit year above the current two-digit year gets "19"; any other gets "20".
			if(fdata.length()==6) {	// kolla om 1900 eller 2000 tal
				int pdec=Integer.parseInt(fdata.substring(0, 2));
				int tdec=Integer.parseInt(date.today().substring(2,4));
				fdata=(tdec<pdec?"19":"20")+fdata;
			}
			id="select uid from PU.dbo.unique_id where birthdate='";
			id+=fdata.replace("'","''")+"' and code1='"+kod.replace("'","''")+"'";
			id=App.sendDatabase(id);
			// An answer flagged by db.ERROR is stored as "", so later rows for the same patient
			// skip both the query and the row itself.
			if(db.ERROR(id,false,"")) id="";
			id=id.trim();
			pnr_id.put(s[pnrCol],id);
		}
		if(id.length()>0) {
			int z=FusionItem.findItem(id,s[dateCol],s[sampleCol],s[metodCol],s[catCol]);
			if(z>=0) {
				FusionItem item=FusionItem.itemList.get(z);
				// An empty bead column gives -1. Only indexes 0 to 99 are stored, and raw values
				// with a decimal comma are converted before parsing.
				int y=(s[beadCol].length()>0)?Integer.parseInt(s[beadCol]):-1;
				if(y>=0&&y<100) {
					item.beadList.get(y).spec=s[specCol];
					item.beadList.get(y).rawdata=Float.parseFloat(s[rawCol].replace(',','.'));
				}
			}
		}
	}
	// ----------------------------------------------------------------------
	// ----------------------------------------------------------------------
	private static int findColumn(String s) {
		if(fusionHead==null) return -1;
		for(int i=0;i<fusionHead.length;i++) {
			if(s.equals(fusionHead[i])) return i;
		}
		return -1;
	}
	// ----------------------------------------------------------------------
	// ----------------------------------------------------------------------
	public static String makeBeadStr(ArrayList<Bead> beadList,String typ) {
		// Builds "index#spec#raw;" for each bead from index 1 on, e.g.
		// "1##52.0;2##17880.0;3#A*02:01#2500.0;". Beads 1 and 2 are always written even without a
		// specificity; later beads are written only when the cleaned specificity is longer than
		// one character.
		String s="";
		for(int i=1;i<beadList.size();i++) {
			String ps=cleenupBeadStr(beadList.get(i).spec,typ);
			if(i<3||ps.length()>1) {	// bead 1 och 2
				s+=String.valueOf(i)+"#";
				s+=ps+"#";
				s+=String.valueOf(beadList.get(i).rawdata)+";";
			}
		}
		s=s.trim();
		return s;
	}
	// ----------------------------------------------------------------------
	public static String cleenupBeadStr(String bs,String typ) {
		// The added comma closes the last part so that the loop also takes it.
		bs+=',';
		String s="";
		int len=bs.length();
		for(int z1=0,z2=0;z1<len;z1=z2+1) {
			z2=bs.indexOf(',',z1);
			if(z2==-1) break;
			String s1=bs.substring(z1, z2);
			// Parts of one character are dropped, e.g. "A*02:01,-,B*07:02" becomes
			// "A*02:01,B*07:02".
			if(s1.length()>1) {
				if(s.length()>0) s+=',';
				s+=s1;
			}
		}
		// For type LSM, any specificity longer than five characters is replaced by "LSM".
		if(typ.equals("LSM")&&s.length()>5) return "LSM";
		return s;
	}
	// ----------------------------------------------------------------------
	// ----------------------------------------------------------------------
	public void testAntigen() {
		((DefaultListModel<?>)mResultList.getModel()).removeAllElements();
		// The typed text is looked up as given, so "A*02" gathers every A*02 bead while "A*02:01"
		// stops at its first single-specificity bead.
		String s=mTestField.getText();
		if(s.length()==0) return;
		boolean isLS1=s.charAt(0)=='A'||s.charAt(0)=='B'||s.charAt(0)=='C';
		ArrayList<ArrayList<String>> r=makeMFIListor(s,isLS1?LS1BeadArray:LS2BeadArray);
		String ps=makeAnalyzeString(s,r);
		if(ps.length()>0) ((DefaultListModel<String>)mResultList.getModel()).addElement(ps);
	}
	// ----------------------------------------------------------------------
	public static String printAllData(rasDataDescriptor ddesc,int row) {
		// Builds a one-line HTML fragment: date, type, sample id and catalog id at size 3, then
		// the bead string at size 2 with each '#' shown as a space.
		String retur="";
		retur+=ddesc.findData("date",row);
		String ps=ddesc.findData("type",row);
		if(ps.length()>0) retur+="  "+ps;
		ps=ddesc.findData("sampleId",row);
		if(ps.length()>0) retur+="  "+ps;
		ps=ddesc.findData("catalogId",row);
		if(ps.length()>0) retur+="  Kat-id:"+ps;
		retur="<font size=3>"+retur+"  Data: "+"</font>";
		String beads=ddesc.findData("beads",row);
		beads=beads.replace('#',' ');
		if(beads.length()>0) retur+="<font size=2>"+beads+"</font>";
		return retur;
	}
	// ----------------------------------------------------------------------
	private void makeGUI() {
		setTitle("DSA Fusion");
		// Absolute layout: every widget below is placed by pixel coordinates.
		setLayout(null);
		setResizable(true);
		setDefaultSize(900,590);
		mMBar=new JMenuBar();
		setJMenuBar(mMBar);
		MouseAdapter mapt=new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				LS_selected();
			}
		};
		MouseAdapter mapt2=new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				Result_selected();
			}
		};
		mLSList=new JList<>(new DefaultListModel<String>());
	        DefaultListModel<String> modelFtest=(DefaultListModel<String>)mLSList.getModel();
	        modelFtest.ensureCapacity(1000);
		mLSList.setFont(App.mF9);
		mLSList.setDragEnabled(false);
		mLSList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mLSList.setEnabled(true);
		mLSList.addMouseListener(mapt);
		gui.makeJPanel(10,20,125,210,null,this,'B').add(new JScrollPane(mLSList));
		add(mHLApanel=new nHLA(this,gui.mF9));
		mHLApanel.setLocation(150,20);
		mHLApanel.setSize(690,24);
		mHLApanel.setLocked(true);
		mLSgraf=new LabScreenGraf(this);
		mBeadSpec=gui.makeJLabel("",535,230,300,18,App.mF10,true,this,null);
		mBeadSpec.setHorizontalAlignment(SwingConstants.RIGHT);
		mLIDtxt=gui.makeJLabel("",145,230,350,18,App.mF10,true,this,null);
		mDelLS=gui.makeJButton(iSmartApp.getText(3,""),535,255,150,16,App.mF2, false, this,this,null);
		mImportFusion=gui.makeJButton(ImportExportPanel.getText(30),690,255,150,16,App.mF2, true, this,this,null);
		mImportFusion.setEnabled(Roles.findRoles(Roles.ROLES.IMMUNOLOG));
		int x=10,y=275;
		mDonList=gui.makeJComboBox(x,y,130,16,App.mF9,true,true,this,this,null);
		mAnalyze=gui.makeJButton("Analyze",x+=135,y,90,16,App.mF9,true,this,this,null);
		add(mDonHLApanel=new nHLA(this,gui.mF9));
		mDonHLApanel.setLocation(x+=100,y-1);
		mDonHLApanel.setSize(600,24);
		mDonHLApanel.setLocked(true);
		mResultList=new JList<>(new DefaultListModel<String>());
	        DefaultListModel<String> modelFtest2=(DefaultListModel<String>)mResultList.getModel();
	        modelFtest2.ensureCapacity(20);
		mResultList.setFont(App.mF9);
		mResultList.setDragEnabled(false);
		mResultList.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mResultList.setEnabled(true);
		mResultList.addMouseListener(mapt2);
		x=10;y+=25;
		gui.makeJPanel(x,y,600,150,null,this,'B').add(new JScrollPane(mResultList));
		mDSAgraf=new DSAGraf(this,610,y);
		TitledBorder bord=BorderFactory.createTitledBorder("STEP antikroppar");
		bord.setTitleFont(App.mF10b);
		// The STEP panel sits under the DSA graph, so its y position depends on the graph's
		// height.
		stepPanel=gui.makeJPanel(610,y+=mDSAgraf.getHeight()+5,265,85,bord,this,'n');
		int x1=10,y1=20;
		mPosGenListTxt=gui.makeJLabel("Genotyp:",x1,y1,-1, 16,App.mF10,true,stepPanel,null);
		mPosGenList=gui.makeJComboBox(x1+=mPosGenListTxt.getWidth()+5,y1,100,16,App.mF10,false,true,stepPanel,this,null);
		mDoAccAdd=gui.makeJButton("-",x1+102,y1,42,16,App.mF10,false,stepPanel,this,null);
		mDoAccAdd.setToolTipText("Markera antikroppar mot denna genotyp som tillåtna vid STEP-körning och lägg till i Ta bort-menyn");
		mNoAccGenTxt=gui.makeJLabel("Lägg till:",10,y1+=20,-1,16,App.mF10,true,stepPanel,null);
		mNoAccGen=gui.makeJComboBox(x1,y1,100,16,App.mF10,true,true,stepPanel,this,null);
		mNoAccGen.addItem("");
		mNoAccAdd=gui.makeJButton("+",x1+102,y1,42,16,App.mF10,false,stepPanel,this,null);
		mNoAccDel=gui.makeJButton("-",x1+144,y1,42,16,App.mF10,false,stepPanel,this,null);
		mNoAccAdd.setToolTipText("Lägg till att antikroppar mot denna genotyp inte är tillåtna vid STEP-körning");
		mDoAccGenTxt=gui.makeJLabel("Ta bort:",10,y1+=20,-1,16,App.mF10,true,stepPanel,null);
		mDoAccGen=gui.makeJComboBox(x1,y1,100,16,App.mF10,false,true,stepPanel,this,null);
		mDoAccDel=gui.makeJButton("-",x1+102,y1,42, 16,App.mF10,false,stepPanel,this,null);
		bord=BorderFactory.createTitledBorder("Övriga tillåtna genotyper i STEP");	
		bord.setTitleFont(App.mF10b);
		// Placed directly under the STEP panel.
		accGenPanel=gui.makeJPanel(610,y+stepPanel.getHeight()+5,265,50,bord,this,'n');
		y1=20;
		mPermGenTxt=gui.makeJLabel("Lägg till:",10,y1,-1,16,App.mF10,true,accGenPanel,null);
		mAccGen=gui.makeJComboBox(x1,y1,100,16,App.mF10,true,true,accGenPanel,this,null);
		mAccGen.addItem("");
		mPermAdd=gui.makeJButton("+",x1+102,y1,42,16,App.mF10,false,accGenPanel,this,null);
		mPermDel=gui.makeJButton("-",x1+144,y1,42,16,App.mF10,false,accGenPanel,this,null);
		mPermAdd.setToolTipText("Tillåtna genotyper som inte finns på Labscreen-kulorna");
		x=10;y+=55;
		mTestTxt=gui.makeJLabel("Testa antigen:",x,y,-1,18,App.mF10,true,this,null);
		mTestField=gui.makeJTextField(x+=mTestTxt.getWidth()+5,y,75,18,App.mF9,true,this,null,null);
		x+=85;
		mTest=gui.makeJButton("Testa",x,y,90,16,App.mF9,true,this,this,null);
		// Set last, so itemStateChanged ignores the events fired while the combos are filled here.
		isInit=true;
	}
	// ----------------------------------------------------------------------
	protected void setDefaultSize(int x, int y) {
		defaultWidth=x;
		defaultHeight=y;
		// Centres the dialog on the screen.
		setSize(defaultWidth,defaultHeight);
		Dimension z=Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((z.width-x)/2,(z.height-y)/2);
	}
	// ----------------------------------------------------------------------
	public void mouseClicked(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	// ----------------------------------------------------------------------
	@Override
	public void itemStateChanged(ItemEvent e) {
		// Events that arrive before makeGUI finishes are ignored.
		if(!isInit) return;
		if(e.getSource()==mDonList) {
			mDonHLApanel.clearData();
			((DefaultListModel<?>)mResultList.getModel()).removeAllElements();
			// The donor combo is editable only while the blank entry is selected, so a donor id
			// can be typed there.
			mDonList.setEditable(mDonList.getSelectedIndex()==0);
		} else if(e.getSource()==mNoAccGen) {
			int z=mNoAccGen.getSelectedIndex();
			mNoAccGen.setEditable(z==0);
			// Deleting needs a real entry to be selected and the immunolog role.
			mNoAccDel.setEnabled(z!=0&&isImmunolog);
		}
	}
	// ----------------------------------------------------------------------
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource()==mAnalyze) {
			analyzeDonor();
		} else if(e.getSource()==mTest) {
			testAntigen();
		} else if(e.getSource()==mNoAccAdd) {
			addNoAccList();
		} else if(e.getSource()==mNoAccDel) {
			delNoAccList();
		} else if(e.getSource()==mDoAccAdd) {
			addDoAccList();
		} else if(e.getSource()==mDoAccDel) {
			delDoAccList();
		} else if(e.getSource()==mPermAdd) {
			addAccGenList();
		} else if(e.getSource()==mPermDel) {
			delAccGenList();
		} else if(e.getSource()==mDelLS) {
			deleteData();
		} else if(e.getSource()==mImportFusion) {
			readFusion();
			// The import writes to the database, so the dialog reloads to show the new screenings.
			getData();
		}
	}
}
