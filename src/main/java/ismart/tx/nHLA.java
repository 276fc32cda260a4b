/*
 * Shows a patient's HLA typing as a one-line HTML summary next to a button that opens an
 * nHLADialog, and holds static helpers for HLA data in PU.dbo.HLAtype. Each setData variant fills
 * the dataHash table (column name to value) from a delimited row or a rasDataDescriptor, then
 * showData renders it and passes it to any open dialog. Static code maps allele codes to broad
 * antigens, counts donor-versus-recipient mismatches per locus, and builds SQL updates for the
 * Scandia/Yaswa XML import and the raw VL text import. The static HLAdef column cache must be
 * loaded before rows are split into tables.
 */
package ismart.tx;

import ismart.app.App;
import ismart.coord.AdPanelBas;
import ismart.ldonor.LDPersonData;

import java.awt.FlowLayout;
import java.awt.Font;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Objects;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.NodeList;

import obdeRio.GetScandiaAuth;
import obdeRio.rasDataDescriptor;

import obderio.ColumnDef;
import obderio.UI.Button;
import obderio.UI.Label;
import obderio.UI.Panel;
import obderio.db;
import obderio.gui;

@SuppressWarnings("serial")
public class nHLA extends Panel {
	
  /**
   * Owner passed to the constructor; its runtime type picks the summary length in showData and the
   * id source in HLA_ImportScandia.
   */
  Object par = null;
  AdPanelBas basP = null;
  /**
   * Locus codes passed as agtyp to getBroadAntigen and calcMM; a value outside these yields an
   * empty broad antigen.
   */
  public final static int K_HLA_A = 1;		//Loci designationer
  public final static int K_HLA_B = 2;
  public final static int K_HLA_DR = 3;
  public final static int K_HLA_DQB = 4;
  public final static int K_HLA_DQA = 5;
  public final static int K_HLA_Cw = 6;
  
  //Broad antigener (Genomic)
  public static ArrayList<String> A1 = new ArrayList<String>(Arrays.asList("1","01"));
  /**
   * Each list holds the codes that isBroad accepts for one broad antigen, and getBroadAntigen
   * returns the list's number for any of them, e.g. "21" or "02:01" both give "2" here.
   */
  public static ArrayList<String> A2 = new ArrayList<String>(Arrays.asList("2","02","20","21"));
  public static ArrayList<String> A3 = new ArrayList<String>(Arrays.asList("3","03"));
  public static ArrayList<String> A9 = new ArrayList<String>(Arrays.asList("9","09","23","24"));
  public static ArrayList<String> A10 = new ArrayList<String>(Arrays.asList("10","25","26","34","66"));
  public static ArrayList<String> A19 = new ArrayList<String>(Arrays.asList("19","29","30","31","32","33","74"));
  public static ArrayList<String> A28 = new ArrayList<String>(Arrays.asList("28","68","69"));

  /**
   * The B lists are searched in this order by getBroadAntigen, and the first list that accepts a
   * code decides the result, e.g. "44" gives "12".
   */
  public static ArrayList<String> B5 = new ArrayList<String>(Arrays.asList("5","05","51","52"));
  public static ArrayList<String> B7 = new ArrayList<String>(Arrays.asList("7","07","703"));
  public static ArrayList<String> B8 = new ArrayList<String>(Arrays.asList("8","08"));
  public static ArrayList<String> B12 = new ArrayList<String>(Arrays.asList("12","44","45"));
  public static ArrayList<String> B14 = new ArrayList<String>(Arrays.asList("14","64","65"));
  public static ArrayList<String> B15 = new ArrayList<String>(Arrays.asList("15","62","63","75","76","77"));
  public static ArrayList<String> B16 = new ArrayList<String>(Arrays.asList("16","38","39"));
  public static ArrayList<String> B17 = new ArrayList<String>(Arrays.asList("17","57","58"));
  public static ArrayList<String> B21 = new ArrayList<String>(Arrays.asList("21","49","50","4005"));
  public static ArrayList<String> B22 = new ArrayList<String>(Arrays.asList("22","54","55","56"));
  public static ArrayList<String> B40 = new ArrayList<String>(Arrays.asList("40","60","61"));
  public static ArrayList<String> B70 = new ArrayList<String>(Arrays.asList("70","71","72"));
  
  /**
   * In getBroadAntigen the Cw9 and Cw10 lists are checked like the others but also return "3", so
   * all codes in Cw3, Cw9 and Cw10 end up as broad "3".
   */
  public static ArrayList<String> Cw1 = new ArrayList<String>(Arrays.asList("1","01"));
  public static ArrayList<String> Cw2 = new ArrayList<String>(Arrays.asList("2","02"));
  public static ArrayList<String> Cw3 = new ArrayList<String>(Arrays.asList("3","03","0305","0307","0308"));
  public static ArrayList<String> Cw4 = new ArrayList<String>(Arrays.asList("4","04","0401","0407","0410"));
  public static ArrayList<String> Cw5 = new ArrayList<String>(Arrays.asList("5","05"));
  public static ArrayList<String> Cw6 = new ArrayList<String>(Arrays.asList("6","06"));
  public static ArrayList<String> Cw7 = new ArrayList<String>(Arrays.asList("7","07"));
  public static ArrayList<String> Cw8 = new ArrayList<String>(Arrays.asList("8","08"));
  public static ArrayList<String> Cw9 = new ArrayList<String>(Arrays.asList("9","09","0303"));
  public static ArrayList<String> Cw10 = new ArrayList<String>(Arrays.asList("10","0302","0304","0306"));
  
  public static ArrayList<String> DR1 = new ArrayList<String>(Arrays.asList("1","01","103"));
  public static ArrayList<String> DR2 = new ArrayList<String>(Arrays.asList("2","02","15","16"));
  public static ArrayList<String> DR3 = new ArrayList<String>(Arrays.asList("3","03","17","18"));
  public static ArrayList<String> DR4 = new ArrayList<String>(Arrays.asList("4","04"));
  public static ArrayList<String> DR5 = new ArrayList<String>(Arrays.asList("5","05","11","12"));
  public static ArrayList<String> DR6 = new ArrayList<String>(Arrays.asList("6","06","13","14"));
  public static ArrayList<String> DR7 = new ArrayList<String>(Arrays.asList("7","07"));
  public static ArrayList<String> DR8 = new ArrayList<String>(Arrays.asList("8","08"));
  public static ArrayList<String> DR9 = new ArrayList<String>(Arrays.asList("9","09"));
  public static ArrayList<String> DR10 = new ArrayList<String>(Arrays.asList("10"));
  
  public static ArrayList<String> DQ1 = new ArrayList<String>(Arrays.asList("1","01"));
  public static ArrayList<String> DQ2 = new ArrayList<String>(Arrays.asList("2","02"));
  public static ArrayList<String> DQ3 = new ArrayList<String>(Arrays.asList("3","03"));
  public static ArrayList<String> DQ4 = new ArrayList<String>(Arrays.asList("4","04"));
  public static ArrayList<String> DQ5 = new ArrayList<String>(Arrays.asList("5","05"));
  public static ArrayList<String> DQ6 = new ArrayList<String>(Arrays.asList("6","06"));
  /**
   * getBroadAntigen maps DQ7, DQ8 and DQ9 to broad "3" and DQ5 and DQ6 to broad "1", so these
   * lists only widen which codes reach those two results.
   */
  public static ArrayList<String> DQ7 = new ArrayList<String>(Arrays.asList("7","0301"));
  public static ArrayList<String> DQ8 = new ArrayList<String>(Arrays.asList("8","0302"));
  public static ArrayList<String> DQ9 = new ArrayList<String>(Arrays.asList("9","0303"));

  
  private static final long serialVersionUID = -5068498634254292668L;

  /**
   * Current HLA row keyed by column name; replaced wholesale by each setData call and handed to
   * the dialog by showData and updateData.
   */
  public Hashtable<String,String> dataHash = new Hashtable<String,String>();
  public static String rulesA,rulesB,rulesC,rulesDRB1,rulesDRB3,rulesDRB4,rulesDRB5,rulesDQB1,rulesDQA1,rulesDPB1,rulesDPA1;

  /**
   * Kept only when data came from a descriptor, so updateData can refresh that descriptor's
   * HLAtype child instead of querying by id.
   */
  rasDataDescriptor ddesc;
  /**
   * Id of the shown row; showData compares it with the open dialog's id to decide whether that
   * dialog still belongs to this data.
   */
  public String curId;
  public String donId;
  public String mIdStr;
  public String mScnr;	//Scandia import
  private boolean isLocked = false;

  public Label mHLAtxt;
  public Button mHLA;
  /**
   * Created lazily on the first button press and reused afterwards; closeW, disposeDialog and
   * w_dispose reset it to null so the next press builds a new one.
   */
  public nHLADialog mHLAdp = null;

  /**
   * Static cache shared by all instances; makeSelectHLAstr and HLA_fillHashTable both read it in
   * the same column order.
   */
  public static ColumnDef HLAdef[] = null;

  /**
   * Loads the column definitions before any data can be split, then lays out the button and
   * summary label. The button handler takes one of two paths: under a Yaswa login the dialog is
   * built from the label's text and tooltip and is only shown; otherwise it is built from dataHash
   * and the ids, dropped again if it produced no content pane, and then locked as set by setLocked
   * and shown with doShow.
   */
  public nHLA(Object parent,Font font) {

	this.par = parent;
	this.curFont = font;
    if(par instanceof AdPanelBas)
      basP = (AdPanelBas)par;

    HLAdef = getHLAdefs();

    this.setLayout(new FlowLayout(FlowLayout.LEADING,5,2));
    add(mHLA = new Button("HLA",gui.mF9,false));
    add(mHLAtxt = new Label("",gui.mF9,false));

    this.setOpaque(true);
    this.setBackground(gui.ALICEBLUE);

    mHLA.addActionListener(ea -> {
      //Yaswa-inloggning: visa den importerade texten
      if(App.isYaswaLogin) {
        if(mHLAdp == null) {
          mHLAdp = new nHLADialog(mHLAtxt.getText(),mHLAtxt.getToolTipText(),this,nHLA.this.curFont);
        } else {
          mHLAdp.setVisible(true);
        }
        return;
      }
      if(mHLAdp == null) {
        mHLAdp = new nHLADialog(dataHash,curId,mIdStr,donId,this,nHLA.this.curFont);
        if(mHLAdp.contentPane == null) { mHLAdp = null; return; } // ej byggd: varken donatornr eller scandianr
      } else {
        mHLAdp.setVisible(true);
      }
      mHLAdp.lock(isLocked);
      mHLAdp.doShow();

    });

  }
  
  //Kolumndefinitionerna hämtas bara en gång
  public static ColumnDef[] getHLAdefs() {
    
    // The column list is fetched from the database on the first call only; later calls return the
    // same array.
    if(HLAdef == null) {
      HLAdef = rasDataDescriptor.getColumnDefs("PU.dbo.HLAtype");
    }
    
    return HLAdef;
    
  }
  
  /**
   * Joins the cached column names with commas in HLAdef order so HLA_fillHashTable can split the
   * reply by position; e.g. columns id and A1 with id 7 give "select id,A1 from PU.dbo.HLAtype
   * where id=7".
   */
  public static String makeSelectHLAstr(String id) {
    
    if(HLAdef == null) getHLAdefs();
    
    String s = "";
    for (int i = 0; i < HLAdef.length; i++) {
      if(s.length() > 0) s += ",";
      s += HLAdef[i].colname;
    }
    
    return "select "+s+" from PU.dbo.HLAtype where id="+id;
    
  }
  
  /**
   * Stored here and applied to the dialog each time the non-Yaswa button path shows it.
   */
  public void setLocked(boolean lock) { isLocked = lock; }

  /**
   * Tells the dialog it is closed and forgets it, so the next button press or showData builds or
   * skips a fresh one.
   */
  public void closeW() {
    if(mHLAdp != null) {
      mHLAdp.setClosed();
      mHLAdp= null;
    }
  }

  public void dimGUI() {
    mHLAtxt.setText("");
    mHLA.setEnabled(false);
  }
  
  /**
   * After this both ddesc and mData are null, so updateData does nothing until setData is called
   * again; the dialog is only hidden, not released.
   */
  public void clearData() {
    mData = null;
    ddesc = null;
    if(mHLAdp != null) mHLAdp.setVisible(false);
  }
  
  public void showDialog(boolean on) {
    if(mHLAdp != null) mHLAdp.setVisible(on);
  }
  
  public void disposeDialog() {
    if(mHLAdp != null) {
      mHLAdp.dispose();
      mHLAdp = null;
    }
  }
  
  /**
   * Used for a raw reply row: the string is split by position against HLAdef, the ids are kept for
   * the dialog, and the summary is redrawn.
   */
  public void setData(String str,String id,String idStr,String donId) {
    curId = id;		//AdPanelBas.selIdStr / id in tx-format
    this.donId = donId;
    mIdStr = idStr;	//O-nummer
    dataHash = HLA_fillHashTable(str);
    showData();
  }
  
  /**
   * Leaves curId, donId and mIdStr as they were and only replaces the HLA values.
   */
  public void setData(String str) {	//Globalt id =>nycl.,ldonor
    dataHash = HLA_fillHashTable(str);
    showData();
  }
  
  /**
   * Reads the HLAtype child descriptor of dDesc, keeping dDesc so updateData can refresh it later.
   */
  public void setData(rasDataDescriptor dDesc,String id,String idStr,String donId) {	//rid enligt PU
    curId = id;
    this.donId = donId;
    mIdStr = idStr;
    ddesc = dDesc;
    dataHash = HLA_makeHashTable(dDesc,true);
    showData();
  }
  
  /**
   * Takes both ids from the descriptor itself and clears the O-number, unlike the four-argument
   * overload.
   */
  public void setData(rasDataDescriptor dDesc) {
    ddesc = dDesc;
    curId = ddesc.findData("id");		//PU-id
    donId = ddesc.findData("donId");	//ID in the global database
    mIdStr = "";						//O-nummer
    dataHash = HLA_makeHashTable(dDesc,true);
    showData();
  }

  public void setIdStr(String idStr) {
    mIdStr = idStr;
  }
  
  /**
   * Returns an empty string, not null, when no data is loaded or the column is absent.
   */
  public String findData(String col) {
    String s = "";
    if(dataHash != null && dataHash.containsKey(col))
      s = dataHash.get(col);
    return s;
  }

  /**
   * Copies the first value of each column into a new table. With isChild the HLAtype child
   * descriptor is read, otherwise dDesc's own data; if that data is null an empty table comes
   * back.
   */
  public static Hashtable<String,String> HLA_makeHashTable(rasDataDescriptor dDesc,boolean isChild) {	//rid enligt PU
    
    Hashtable<String,String> nHash = new Hashtable<String,String>();
    
    Hashtable<String,String[]> data = isChild?dDesc.getChildDescriptor("PU.dbo.HLAtype").data:dDesc.data;
    if(data == null) { return nHash; }
    
    Enumeration<String> e = data.keys();
    while(e.hasMoreElements()) {
      String ky = e.nextElement();
      nHash.put(ky,data.get(ky)[0]);
    }
    return nHash;
  }

  /**
   * Pairs the split fields with HLAdef by index, so the row must list columns in the same order as
   * makeSelectHLAstr; HLAdef has to be loaded first.
   */
  public static Hashtable<String,String> HLA_fillHashTable(String data) {
    
    String s[] = db.splitRow(data);
    Hashtable<String,String> nHash = new Hashtable<String,String>();
    for(int i=0;i<HLAdef.length;i++) {
      nHash.put(HLAdef[i].colname,db.getStrArrayPart(s,i));
    }
    return nHash;
    
  }

  /**
   * Builds the full summary for the tooltip, then a shortened copy for the label: at most 100
   * characters, 140 under an LDPersonData owner and 230 under a TxRecIdPanel or AdPanelBas. If the
   * cut lands inside a bold tag, ">" is appended so the HTML stays closed, e.g. a cut after "<B"
   * becomes "<B>", and "..." marks any cut text.
   */
  @Override
  public void showData() {

    String s=makeHLAstring(dataHash);
    mHLAtxt.setToolTipText("<html>"+s+"</html>");

    //Om aktuell text är längre än tillåten längd för panelen klipps den av
    int z = 100;
    if(par instanceof LDPersonData) z = 140;
    else if(par instanceof TxRecIdPanel) z = 230;
    else if(par instanceof AdPanelBas) z = 230;
    
    boolean truncated = false;
    if(s.length()>z) {
      s = s.substring(0,z);
      truncated = true;
    }
    //Avsluta en avklippt tagg
    if(s.endsWith("</B") || s.endsWith("<B")) {
      s += ">";
    }
    if(truncated) s+="..."; 
    s = "<html>"+s+"</html>";
    
    mHLAtxt.setText(s);
    mHLAtxt.setEnabled(true);
    mHLA.setEnabled(true);
    
    // The dialog belongs to the previous id when its curId differs, so it is closed rather than
    // refilled with another patient's values.
    if(mHLAdp != null && !Objects.equals(curId, mHLAdp.curId)) closeW();	//another id: its dialog goes
    if(mHLAdp != null) {mHLAdp.setHashtable(dataHash);}
    
  }

  /**
   * With a descriptor the HLAtype child is reloaded and fed through setData; otherwise, if mData
   * is set, the row is queried by curId and applied only when the reply is not an error.
   */
  public void updateData() {
    if(ddesc != null) {
      ddesc.refreshChildData("PU.dbo.HLAtype");
      setData(ddesc);
      if(mHLAdp != null) mHLAdp.setHashtable(dataHash);
    } else if(mData != null) {
      String s = makeSelectHLAstr(curId);
      s = App.sendDatabase(s);
      if(db.gotERROR(s)) return;
      setData(s);
    }
  }

  public String getHLAstring() {
    return mHLAtxt.getText();
  }

  /**
   * Walks textarray in triples of first field, second field and display label; a triple is printed
   * only when either field is non-empty, as a bold label followed by the values joined by a comma.
   * E.g. A1 "02" and A2 "" give "  <B>A*</B>02". Returns "" when the table is null or has no id,
   * and every field named in textarray is read with length(), so each must be present.
   */
  public static String makeHLAstring(Hashtable<String,String> hTable) {
    String s = "";
    
    if(hTable == null || hTable.get("id") == null) return s;

    //txt - HLA-PU
    String textarray[] = {"A1","A2","A*","B1","B2","B*","Cw1","Cw2","C*","Bw1","Bw2","Bw","DR1","DR2","DRB1*","DQ1","DQ2","DQB1*","DQa1","DQa2","DQA1*","DP1","DP2","DPB1*","DPa1","DPa2","DPA1*","seroA1","seroA2","A","seroB1","seroB2","B","seroCw1","seroCw2","Cw","seroDR1","seroDR2","DR","seroDQ1","seroDQ2","DQ","seroDRx1","seroDRx2","DR345"};
    
    for(int i=0;i<textarray.length/3;i++) {
      String txt1 = textarray[i*3];
      String txt2 = textarray[i*3+1];
      String p1 = hTable.get(txt1);
      String p2 = hTable.get(txt2);
      boolean has1 = p1.length() > 0;
      boolean has2 = p2.length() > 0;
      if(has1||has2) {	//Läggs till fet stil etc.
	s += "  <B>"+textarray[i*3+2]+"</B>";
	if(has1) s += p1;
	if(has1 && has2) s += ",";
	if(has2) s += p2;
      }
    }
    
    return s;
    
  }
  
  public static Hashtable<String,String> getHLAdata(String id) {
    // An empty id gives null rather than an empty table; otherwise the first row matching the id
    // is read without a child join.
    if(id.length() == 0) return null;
    rasDataDescriptor rData = new rasDataDescriptor(new String[] {"PU.dbo.HLAtype"},true,rasDataDescriptor.Join.NONE,null);
    rData.setWhereString("id="+id);
    rData.getData();
    return HLA_makeHashTable(rData,false);
  }

  /**
   * Both ids are reduced to their digits first; null or digit-free ids give null. The list holds
   * one entry per locus in the order A, B, Cw, DR, DQ, each a count from checkMM_onelocus or -1
   * when it could not be judged.
   */
  public static ArrayList<Integer> calcHLAmismatch(String recId,String donId) {
    if(recId == null || donId == null) return null;
    recId = db.removeNonNumbers(recId);
    donId = db.removeNonNumbers(donId);
    if(recId.length() == 0 || donId.length() == 0) return null;
    Hashtable<String,String> recHLA = getHLAdata(recId);
    Hashtable<String,String> donHLA = getHLAdata(donId);
    
    ArrayList<Integer> retur = new ArrayList<Integer>(); 
    retur.add(checkMM_onelocus("A",recHLA,donHLA));
    retur.add(checkMM_onelocus("B",recHLA,donHLA));
    retur.add(checkMM_onelocus("Cw",recHLA,donHLA));
    retur.add(checkMM_onelocus("DR",recHLA,donHLA));
    retur.add(checkMM_onelocus("DQ",recHLA,donHLA));
    return retur;
    
  }

  /**
   * Reads the two genomic and two serologic fields of the locus for each side and reduces each
   * position to its broad antigen, using the serologic value when the genomic one yields nothing.
   * Returns -1 if either side has no broad antigen, else counts donor antigens missing from the
   * recipient's pair, counting a homozygous donor once. E.g. recipient 1,2 and donor 1,3 give 1.
   */
  public static int checkMM_onelocus(String locus,Hashtable<String,String> recip,Hashtable<String,String> donor) {
    
    String allLociR[] = {locus+"1",locus+"2","sero"+locus+"1","sero"+locus+"2"};
    allLociR = Arrays.copyOf(allLociR,allLociR.length);
    for(int i=0;i<allLociR.length;i++) {
      allLociR[i] = recip.get(allLociR[i]);
    }
    
    String allLociD[] = {locus+"1",locus+"2","sero"+locus+"1","sero"+locus+"2"};
    allLociD = Arrays.copyOf(allLociD,allLociD.length);
    for(int i=0;i<allLociD.length;i++) {
      allLociD[i] = donor.get(allLociD[i]);
    }
    
    int agTyp = 0;
    if(locus.equals("A")) agTyp = K_HLA_A;
    else if(locus.equals("B")) agTyp = K_HLA_B;
    else if(locus.equals("Cw")) agTyp = K_HLA_Cw;
    else if(locus.equals("DR")) agTyp = K_HLA_DR;
    else if(locus.equals("DQ")) agTyp = K_HLA_DQB;

    //Genomisk typning i första hand, annars serologisk
    String brRec1 = getBroadAntigen(allLociR[0],agTyp);
    if(brRec1.length() == 0) brRec1 = getBroadAntigen(allLociR[2],agTyp);
    String brRec2 = getBroadAntigen(allLociR[1],agTyp);
    if(brRec2.length() == 0) brRec2 = getBroadAntigen(allLociR[3],agTyp);
    
    String brDon1 = getBroadAntigen(allLociD[0],agTyp);
    if(brDon1.length() == 0) brDon1 = getBroadAntigen(allLociD[2],agTyp);
    String brDon2 = getBroadAntigen(allLociD[1],agTyp);
    if(brDon2.length() == 0) brDon2 = getBroadAntigen(allLociD[3],agTyp);
    
    if(brDon1.length() == 0 && brDon2.length() == 0) return -1;
    if(brRec1.length() == 0 && brRec2.length() == 0) return -1;

    int mm = 0; 
    if(brDon1.length() > 0 && (!brDon1.equals(brRec1)) && (!brDon1.equals(brRec2))) mm++;
    if(brDon2.equals(brDon1)) return mm;
    if(brDon2.length() > 0 && (!brDon2.equals(brRec1)) && (!brDon2.equals(brRec2))) mm++;
    
    return mm;
    
    
  }
  
  /**
   * Writes A, B, DR and DQ counts (list indexes 0, 1, 3 and 4) into the given table of the
   * logged-in database for the row with both ids; a count of -1 is stored as SQL null. Nothing is
   * written when calcHLAmismatch returns null.
   */
  public static void saveHLAmismatch(String recId,String donId, String tbl) {
    
    ArrayList<Integer> mm = calcHLAmismatch(recId,donId);
    if(mm == null) return;
    recId = db.removeNonNumbers(recId);
    donId = db.removeNonNumbers(donId);

    String s = "update "+App.loginData.db+".dbo."+tbl+" set ";

    s += "mHLA_A="+(mm.get(0)>=0?mm.get(0):"null");
    s += ",mHLA_B="+(mm.get(1)>=0?mm.get(1):"null");
    
    s += ",mHLA_DR="+(mm.get(3)>=0?mm.get(3):"null");
    s += ",mHLA_DQ="+(mm.get(4)>=0?mm.get(4):"null");
    
    s += " where id="+recId+" and donId="+donId;
    s = App.sendDatabase(s);
    db.gotERROR(s);
    
  }

  /**
   * Null input or any code containing "N" gives "". Otherwise the locus lists are tried in order
   * and the first match returns its broad number; if none match, a one-character code is returned
   * as is and a longer one is cut to its first two characters, e.g. A "1101" gives "11". An
   * unknown agtyp gives "".
   */
  public static String getBroadAntigen(String ag,int agtyp) {
    
    if(ag == null) return "";
    
    if(agtyp==K_HLA_A) {
      if(ag.contains("N")) return "";
      if(isBroad(ag,A1)) return "1";
      if(isBroad(ag,A2)) return "2";
      if(isBroad(ag,A3)) return "3";
      if(isBroad(ag,A9)) return "9";
      if(isBroad(ag,A10)) return "10";
      if(isBroad(ag,A19)) return "19";
      if(isBroad(ag,A28)) return "28";
      if(ag.length()==1) return ag;
      return ag.length()>2?ag.substring(0,2):ag;
    }    
    
    if(agtyp==K_HLA_B) {
      if(ag.contains("N")) return "";
      if(isBroad(ag,B5)) return "5";
      if(isBroad(ag,B7)) return "7";
      if(isBroad(ag,B8)) return "8";
      if(isBroad(ag,B12)) return "12";
      if(isBroad(ag,B14)) return "14";
      if(isBroad(ag,B15)) return "15";
      if(isBroad(ag,B16)) return "16";
      if(isBroad(ag,B17)) return "17";
      if(isBroad(ag,B21)) return "21";
      if(isBroad(ag,B22)) return "22";
      if(isBroad(ag,B40)) return "40";
      if(isBroad(ag,B70)) return "70";
      if(ag.length()==1) return ag;
      return ag.length()>2?ag.substring(0,2):ag;
    } 

    if(agtyp==K_HLA_Cw) {
      if(ag.contains("N")) return "";
      if(isBroad(ag,Cw1)) return "1";
      if(isBroad(ag,Cw2)) return "2";
      if(isBroad(ag,Cw9)) return "3";
      if(isBroad(ag,Cw4)) return "4";
      if(isBroad(ag,Cw5)) return "5";
      if(isBroad(ag,Cw6)) return "6";
      if(isBroad(ag,Cw7)) return "7";
      if(isBroad(ag,Cw8)) return "8";
      if(isBroad(ag,Cw10)) return "3";
      if(isBroad(ag,Cw3)) return "3";
      if(ag.length()==1) return ag;
      return ag.length()>2?ag.substring(0,2):ag;
    } 

    if(agtyp==K_HLA_DR) {
      
      if(ag.contains("N")) return "";
      if(isBroad(ag,DR1)) return "1";
      if(isBroad(ag,DR2)) return "2";
      if(isBroad(ag,DR3)) return "3";
      if(isBroad(ag,DR4)) return "4";
      if(isBroad(ag,DR5)) return "5";
      if(isBroad(ag,DR6)) return "6";
      if(isBroad(ag,DR7)) return "7";
      if(isBroad(ag,DR8)) return "8";
      if(isBroad(ag,DR9)) return "9";
      if(isBroad(ag,DR10)) return "10";
      if(ag.length()==1) return ag;
      return ag.length()>2?ag.substring(0,2):ag;
    }

    if(agtyp==K_HLA_DQB) {
      
      if(ag.contains("N")) return "";
      if(isBroad(ag,DQ1)) return "1";
      if(isBroad(ag,DQ2)) return "2";
      if(isBroad(ag,DQ3)) return "3";
      if(isBroad(ag,DQ4)) return "4";
      if(isBroad(ag,DQ5)) return "1";
      if(isBroad(ag,DQ6)) return "1";
      if(isBroad(ag,DQ7)) return "3";
      if(isBroad(ag,DQ8)) return "3";
      if(isBroad(ag,DQ9)) return "3";
      if(ag.length()==1) return ag;
      return ag.length()>2?ag.substring(0,2):ag;
    } 
    
    return "";
  }
  
  /**
   * Codes ending in "N" never match. Without a colon the first two characters are compared; with a
   * colon the part before it sets the compare length and both parts are joined, e.g. "02:01"
   * becomes "0201" with length 2. A match is either the whole joined code or its prefix, so "0201"
   * is accepted by a list holding "02", while "2" is too short for any list.
   */
  public static boolean isBroad(String ag,ArrayList<String> arr) {

    if(ag.endsWith("N")) return false;

    int z=2;
    if(ag.indexOf(":")>0) {
      String ss[] = ag.split(":");
      if(ss.length > 0) {
	ag = ss[0];
	z = ag.length();
      }
      if(ss.length > 1) {
	ag += ss[1];
      }
    }

    if(ag.length() > z && arr.contains(ag)) return true;
    if(ag.length() >= z && arr.contains(ag.substring(0,z))) return true;
    return false;
    
  }
  
  /**
   * Both donor values are reduced to broad antigens and a repeated second value is blanked, so a
   * homozygous donor counts at most once; the recipient values are reduced inside isHLAinkomp.
   */
  public static int calcMM(int locus,String recDon1,String recDon2,String recRec1,String recRec2) {

    recDon1 = getBroadAntigen(recDon1,locus);
    recDon2 = getBroadAntigen(recDon2,locus);
    if(recDon1.equals(recDon2)) recDon2 = "";
    
    int mm = 0;
    if(isHLAinkomp(locus,recDon1,true,recRec1,recRec2)) mm++;					
    if(isHLAinkomp(locus,recDon2,true,recRec1,recRec2)) mm++;

    return mm;
  }

  /**
   * An empty donor antigen is never a mismatch, nor is one equal to either recipient broad
   * antigen. Otherwise it counts only when the recipient has at least one broad antigen, so an
   * untyped recipient gives no mismatches.
   */
  private static boolean isHLAinkomp(int locus,String don,boolean isBroad,String rec1,String rec2) {
    if(don.length() == 0) return false;
    if(!isBroad) don = getBroadAntigen(don,locus);		//Translate to broad if detailed
    rec1 = getBroadAntigen(rec1,locus);
    rec2 = getBroadAntigen(rec2,locus);
    if(don.equals(rec1) || don.equals(rec2)) return false;
    return rec1.length() > 0 || rec2.length() > 0;
    
  }

  /**
   * Needs at least one genomic row and a digits-only id from the AdPanelBas owner, taken from its
   * descriptor or else its Scandia id. Finds the HLAtype row's uid, inserting a new row and
   * reading scope_identity() when none exists, and stops if the row's locked value starts with
   * "J". Then builds one SET list from the genomic and serologic field maps and returns true once
   * the update is sent.
   */
  public boolean HLA_ImportScandia(NodeList serol, NodeList geno) {
    
    //Locked? Om så dra...
    if(geno.getLength() == 0) return false;
    //hämta rid
    String idStr = "";
    if(par instanceof AdPanelBas) {
      idStr = ((AdPanelBas)par).mDataDesc.findData("id");
      if(idStr.length() == 0) idStr = ((AdPanelBas)par).scandia_uidStr;
    }
    idStr = idStr.trim();
    if(idStr.length() == 0) return false;
    if(!idStr.matches("\\d+")) return false;
    //Då vet vi! - men finns den i HLAtype? annars skapa... OCH hämta uid!
    String uid = "select uid from PU.dbo.HLAtype where id="+idStr;
    uid = App.sendDatabase(uid);
    uid = db.removeNonNumbers(uid.trim());
    if(uid.length() == 0) {
      uid = "set nocount off;";
      uid += "insert into PU.dbo.HLAtype (id,cc) values ("+idStr+",1);";
      uid += "select scope_identity();";
      uid = App.sendDatabase(uid);
      uid = db.removeNonNumbers(uid.trim());
    }
    if(uid.length() == 0) return false;
    //Kontrollera sedan locked...
    String locked = "select locked from PU.dbo.HLAtype where id="+idStr;
    locked = App.sendDatabase(locked);
    if(locked.startsWith("J")) { return false; }
    //Annars fram med datafälten
    
    Hashtable<String,String> genomic_loci = yaswa_makeLocusHash(geno);
    
    String s = "";
    for (String key : genomic_loci.keySet()) {
      String hlavalue = GetScandiaAuth.getFieldValue(geno,0,key);
      if(key.equals("DRB345_1") || key.equals("DRB345_2")) {
	// DRB3/4/5 values arrive with a gene prefix; only the text after the "*" is stored, e.g.
	// "3*02:02" becomes "02:02".
	int z = hlavalue.indexOf('*');
	if(z != -1) {
	  hlavalue = hlavalue.substring(z+1);
	}
      }
      // Empty fields become SQL null and single quotes are doubled so the value stays inside its
      // string literal.
      hlavalue = (hlavalue.length() > 0)?"'"+hlavalue.replace("'","''")+"'":"null";
      s += genomic_loci.get(key)+"="+(hlavalue)+",";
    }
  
    Hashtable<String,String> serologic_loci = yaswa_makeLocusHash(null);
    
    for (String key : serologic_loci.keySet()) {
      String hlavalue = GetScandiaAuth.getFieldValue(serol,0,key);
      // Bw fields drop every "w" before storage, matching what yaswa_addLocus shows for Bw4/6.
      if(key.startsWith("BW_")) hlavalue = hlavalue.replace("w","");
      hlavalue = (hlavalue.length() > 0)?"'"+hlavalue.replace("'","''")+"'":"null";
      s += serologic_loci.get(key)+"="+(hlavalue)+",";
    }
    
    String sndstr = "update PU.dbo.HLAtype set ";
    sndstr += s;
    sndstr += "tstamp=(select getDate()), anv='YASWA' where uid="+uid;
    sndstr = App.sendDatabase(sndstr);
    db.gotERROR(sndstr);
    
    return true;
    
  }
    
  /**
   * Only fills the label and tooltip from the two node lists; dataHash and the database are left
   * untouched. The label lists genomic then serologic loci, and the tooltip lists the reduced
   * broad fields ending in _RED plus any HLA comment.
   */
  public void yaswaImport(NodeList serol, NodeList geno) {
    
    //A   B  C  DRB1 DRB345 DPA1 DPB1  DQA1 DQB1  DR DQ DQA DP
    String hlastr = "";
    hlastr += yaswa_addLocus("A*:",geno,"A_1","A_2");
    hlastr += yaswa_addLocus("B*:",geno,"B_1","B_2");
    hlastr += yaswa_addLocus("C*:",geno,"CW_1","CW_2");
    hlastr += yaswa_addLocus("DRB1*:",geno,"DRB1_1","DRB1_2");
    hlastr += yaswa_addLocus("DRB3/4/5*:",geno,"DRB345_1","DRB345_2");
    hlastr += yaswa_addLocus("DPA1*:",geno,"DPA1_1","DPA1_2");
    hlastr += yaswa_addLocus("DPB1*:",geno,"DPB1_1","DPB1_2");
    hlastr += yaswa_addLocus("DQA1*:",geno,"DQA1_1","DQA1_2");
    hlastr += yaswa_addLocus("DQB1*:",geno,"DQB1_1","DQB1_2");
    hlastr += yaswa_addLocus("A:",serol,"A_1","A_2");
    hlastr += yaswa_addLocus("B:",serol,"B_1","B_2");
    hlastr += yaswa_addLocus("Bw4/6:",serol,"BW_1","BW_2");
    hlastr += yaswa_addLocus("Cw:",serol,"CW_1","CW_2");
    hlastr += yaswa_addLocus("DR:",serol,"DR_1","DR_2");
    hlastr += yaswa_addLocus("DQ:",serol,"DQ_1","DQ_2");
    
    String tooltip = "Broad: ";
    tooltip += yaswa_addLocus("A:",serol,"A_1_RED","A_2_RED");
    tooltip += yaswa_addLocus("B:",serol,"B_1_RED","B_2_RED");
    tooltip += yaswa_addLocus("Cw:",serol,"CW_1_RED","CW_2_RED");
    tooltip += yaswa_addLocus("DR:",serol,"DR_1_RED","DR_2_RED");
    tooltip += yaswa_addLocus("DQ:",serol,"DQ_1_RED","DQ_2_RED");
    
    String komm = GetScandiaAuth.getFieldValue(serol, 0,"HLA_COMMENT");
    if(komm.length()>0) tooltip += "  Comment: "+komm;
    
    mHLAtxt.setText(hlastr);
    mHLAtxt.setToolTipText(tooltip);
    mHLAtxt.setEnabled(true);
    mHLA.setEnabled(true);
    
  }
  
  /**
   * Reads two fields from the first node and prints "label v1,v2 " with empty parts left out, or
   * "" when both are empty; e.g. "A*:" with "02:01" and "" gives "A*:02:01 ".
   */
  String yaswa_addLocus(String label,NodeList n,String locus1,String locus2) {
    String s = "";
    locus1 = GetScandiaAuth.getFieldValue(n,0,locus1);
    locus2 = GetScandiaAuth.getFieldValue(n,0,locus2);
    if(label.equals("Bw4/6:")) {
      locus1 = locus1.replace("w","");
      locus2 = locus2.replace("w","");
    }
    if(locus1.length()>0 || locus2.length()>0) {
      s = label;
      if(locus1.length()>0) s += locus1;
      if(locus2.length()>0) s += ","+locus2;
      s += " ";
    }
    return s;
  }
  
  /**
   * Returns field name to column name. A non-null list selects the genomic columns and decides
   * from its DRB1 and DRB3/4/5 values whether the two DRB3/4/5 fields are stored swapped; null
   * selects the serologic columns, including Bw.
   */
  public Hashtable<String,String> yaswa_makeLocusHash(NodeList geno) {
    //A   B  C  DRB1 DRB345 DPA1 DPB1  DQA1 DQB1  DR DQ DQA DP
    Hashtable<String,String> loci = new Hashtable<String,String>();
    if(geno != null) {

      boolean swap345 = SwapHLA345(
	  GetScandiaAuth.getFieldValue(geno,0,"DRB1_1"),
	  GetScandiaAuth.getFieldValue(geno,0,"DRB1_2"),
	  GetScandiaAuth.getFieldValue(geno,0,"DRB345_1"),
	  GetScandiaAuth.getFieldValue(geno,0,"DRB345_2")
	  );
      //geno
      loci.put("A_1", "A1");
      loci.put("A_2", "A2");
      loci.put("B_1", "B1");
      loci.put("B_2", "B2");
      loci.put("CW_1", "Cw1");
      loci.put("CW_2", "Cw2");
      loci.put("DRB1_1", "DR1");
      loci.put("DRB1_2", "DR2");
      loci.put("DRB345_1", !swap345?"DRx1":"DRx2");
      loci.put("DRB345_2", !swap345?"DRx2":"DRx1");
      loci.put("DQA1_1", "DQa1");
      loci.put("DQA1_2", "DQa2");
      loci.put("DQB1_1", "DQ1");
      loci.put("DQB1_2", "DQ2");
      loci.put("DPA1_1", "DPa1");
      loci.put("DPA1_2", "DPa2");
      loci.put("DPB1_1", "DP1");
      loci.put("DPB1_2", "DP2");
      
    } else {
      //seroA1,seroA2,seroB1,seroB2,seroCw1,seroCw2,Bw1,Bw2,seroDR1,seroDR2,seroDQ1,seroDQ2
      
      loci.put("A_1", "seroA1");
      loci.put("A_2", "seroA2");
      loci.put("B_1", "seroB1");
      loci.put("B_2", "seroB2");
      loci.put("CW_1", "seroCw1");
      loci.put("CW_2", "seroCw2");
      loci.put("BW_1", "Bw1");
      loci.put("BW_2", "Bw2");
      loci.put("DR_1", "seroDR1");
      loci.put("DR_2", "seroDR2");
      loci.put("DQ_1", "seroDQ1");
      loci.put("DQ_2", "seroDQ2");
    }
    
    return loci;
    
  }

  /**
   * Each DR value is cut to its first two digits and tested against the DRB3/4/5 value in the same
   * position. The pair is swapped only when neither position fits, e.g. DR 04 with DRB3 and DR 13
   * with DRB4 both fail, so the DRB3/4/5 values trade places.
   */
  private boolean SwapHLA345(String DR1,String DR2,String DR345_1,String DR345_2) {
    
    //			DR3, DR17, DR18, DR5, DR6, DR11-DR14 => DRB3
    //			DR4,DR7,DR9 => DRB4
    //			DR2, DR15, DR16 => DRB5
    // Kommer i formen 1,2,3 => försök ta 2 tecken!
    int dr1 = 0;
    int dr2 = 0;

    DR1 = db.removeNonNumbers(DR1); if(DR1.length()>2) DR1 = DR1.substring(0,2);
    DR2 = db.removeNonNumbers(DR2); if(DR2.length()>2) DR2 = DR2.substring(0,2);
    if(DR1.length()>0) dr1 = Integer.parseInt(DR1); 
    if(DR2.length()>0) dr2 = Integer.parseInt(DR2);

    boolean b1=TestHLA345(dr1,DR345_1);
    boolean b2=TestHLA345(dr2,DR345_2);
    
    return !b1 && !b2;
    
  }
  
  /**
   * Both empty counts as a fit; otherwise the DR group expects a DRB3/4/5 value starting with 3, 4
   * or 5 or containing "3*", "4*" or "5*", and a DR outside the three groups never fits.
   */
  public static boolean TestHLA345(int dr,String dr345) {
    
    if(dr == 0 && dr345.length() == 0) return true;
    if(dr == 3 || dr==17 || dr==18 || dr==5 || dr==6 || (dr>=11 && dr<=14)) return (dr345.length()>0) && (dr345.contains("3*") || dr345.startsWith("3"));
    if(dr == 4 || dr==7 || dr==9) return (dr345.length()>0) && (dr345.contains("4*") || dr345.startsWith("4"));
    if(dr == 2 || dr==15 || dr==16) return (dr345.length()>0) && (dr345.contains("5*") || dr345.startsWith("5"));
    return false;
    
  }
  

  /**
   * Parses the whole string as an integer, so it must be a plain number; gives the DRB gene digit
   * for the DR groups and "" for other values.
   */
  public static String getHLA345(String DR) {
    
      if(DR.length() == 0) return "";
      int dr = Integer.parseInt(DR);
      if(dr == 3 || dr==17 || dr==18 || dr==5 || dr==6 || (dr>=11 && dr<=14)) return "3";
      if(dr == 4 || dr==7 || dr==9) return "4";
      if(dr == 2 || dr==15 || dr==16) return "5";
      return "";
    
  }
  
  //Formatet är på rawformat
  
  public static String vl_HLA_makeUpdStr(String geno,String sero) {
    
    // Genomic labels carry a "*" so vl_HLA_extractData allows longer values for them.
    String genoloci[] = {"A*","B*","C*","DRB1*","DQA1*","DQB1*","DPA1*","DPB1*","DRB3*","DRB4*","DRB5*"	};
    String seroloci[] = {"A","B","Cw","BW","DR","DQ"};
    
    Map<String,String[]> dict = new HashMap<String,String[]>();
    
    for(int i=0;i<genoloci.length;i++) { dict.put(genoloci[i],vl_HLA_extractData(geno,genoloci[i])); }
    for(int i=0;i<seroloci.length;i++) { dict.put(seroloci[i],vl_HLA_extractData(sero,seroloci[i])); }
    
    String uDRB[] = {"",""};
    
    // The trailing space gives every DRB token an end for indexOf(" ").
    sero += " ";
    // DRB values come either as one token with two comma-separated values or as two separate DRB
    // tokens. A two-character second value borrows the first value's leading character, then that
    // leading character is dropped from both; e.g. "DRB152,53" gives "152" and "153", stored as
    // "52" and "53".
    int z = sero.indexOf("DRB");
    if(z != -1) {
      boolean isfull = false;
      int z2 = sero.indexOf(" ",z);
      String part1 = sero.substring(z+3,z2);
      String delar[] = part1.split(",",-1);
      uDRB[0] = delar[0];
      if(delar.length > 1) {
	String s1 = delar[0].substring(0,1);
	if(delar[1].length() == 2) delar[1] = s1+delar[1];
	uDRB[1] = delar[1];
	isfull = true;
      }
      if(!isfull) {
	z++;
	z = sero.indexOf("DRB",z);
	if(z != -1) {
	  z2 = sero.indexOf(" ",z);
	  uDRB[1] = sero.substring(z+3,z2);
	}
      }
      for(int k=0;k<uDRB.length;k++) if(uDRB[k].length()>0) uDRB[k] = uDRB[k].substring(1);		//Plocka bort första tecknet
      
    }
    
    // Increments cc and appends column pairs; the statement ends with "where id=" so the caller
    // must append the row id.
    String ps = "update PU.dbo.HLAtype set cc=cc+1";
    ps += vl_HLA_updStr("A1","A2",dict.get(genoloci[0]));
    ps += vl_HLA_updStr("B1","B2",dict.get(genoloci[1]));
    ps += vl_HLA_updStr("Cw1","Cw2",dict.get(genoloci[2]));
    ps += vl_HLA_updStr("DR1","DR2",dict.get(genoloci[3]));
    ps += vl_HLA_updStr("DQa1","DQa2",dict.get(genoloci[4]));
    ps += vl_HLA_updStr("DQ1","DQ2",dict.get(genoloci[5]));
    ps += vl_HLA_updStr("DPa1","DPa2",dict.get(genoloci[6]));
    ps += vl_HLA_updStr("DP1","DP2",dict.get(genoloci[7]));
    
    ps += vl_HLA_updStr(dict,genoloci[3],genoloci[8],genoloci[9],genoloci[10]);	//DRB345
    
    ps += vl_HLA_updStr("seroA1","seroA2",dict.get(seroloci[0]));
    ps += vl_HLA_updStr("seroB1","seroB2",dict.get(seroloci[1]));
    ps += vl_HLA_updStr("seroCw1","seroCw2",dict.get(seroloci[2]));
    
    ps += vl_HLA_updStr("Bw1","Bw2",dict.get(seroloci[3]));
    ps += vl_HLA_updStr("seroDR1","seroDR2",dict.get(seroloci[4]));
    ps += vl_HLA_updStr("seroDQ1","seroDQ2",dict.get(seroloci[5]));
    
    ps += vl_HLA_updStr("seroDRx1","seroDRx2",uDRB);	//DRB345
    
    ps += ",anv='VL-import',tstamp=(select getdate()) where id=";
    
    return ps;
    
  }
  
  /**
   * The first value is always quoted, even when empty, while an empty second value becomes SQL
   * null; data is expected to hold two entries, as vl_HLA_extractData returns.
   */
  public static String vl_HLA_updStr(String locus1,String locus2,String[] data) {	//data Ej bearbetad
    if(data == null) return "";
    String ps = "";
    
    if(data.length>0) {
      ps += ",";
      ps += locus1+"='"+data[0].replace("'","''")+"'";
      ps += ",";
      ps += locus2+"="+(data[1].length()>0?"'"+data[1].replace("'","''")+"'":"null");
    }
    
    return ps;
    
  }
  
  /**
   * Assigns DRB3/4/5 values to the DRx1 and DRx2 columns by the DR group of each genomic DR value,
   * taking entries from each gene's list in order so two DR values of the same group use its first
   * and second entries. E.g. DR "13:01","11:04" with DRB3 "02:02","01:01" gives DRx1 "02:02" and
   * DRx2 "01:01". Unfilled columns are set to null.
   */
  public static String vl_HLA_updStr(Map<String,String[]> dict,String DR,String DRB3,String DRB4,String DRB5) {	//data Ej bearbetad
    
    //			DR5 och 6 - ger DRB3
    //			DR4,7,9 -> DRB4
    //			DR2,15,16 -> DRB5
    
    if(dict == null) return "";
    String[] DRs = dict.get(DR);
    if(DRs == null) return "";
    String[] B3s = dict.get(DRB3);
    String[] B4s = dict.get(DRB4);
    String[] B5s = dict.get(DRB5);
    
    int usedB3 = 0;
    int usedB4 = 0;
    int usedB5 = 0;
    
    String Bx1str = "";
    String Bx2str = "";
    
    //Add til B3,4,5
    if(DRs.length > 0) {
      String DR1 = DRs[0];
      DR1 = db.removeNonNumbers(DR1);
      // A DR value needs at least two digits to be classed; shorter ones leave its DRx column
      // empty.
      if(DR1.length() >= 2) {
	if(DR1.length()>2) DR1 = DR1.substring(0,2);
	int z = Integer.parseInt(DR1); 
	if(vl_HLA_isDRB3(z)) {
	  if(B3s != null && B3s.length > usedB3) { Bx1str = B3s[usedB3]; usedB3++; }
	} else if(vl_HLA_isDRB4(z)) {
	  if(B4s != null && B4s.length > usedB4) { Bx1str = B4s[usedB4]; usedB4++; }
	} else if(vl_HLA_isDRB5(z)) {
	  if(B5s != null && B5s.length > usedB5) { Bx1str = B5s[usedB5]; usedB5++; }
	}
      }
    }

    
    if(DRs.length > 1) {
      String DR2 = DRs[1];
      DR2 = db.removeNonNumbers(DR2);
      if(DR2.length() >= 2) {
	if(DR2.length()>2) DR2 = DR2.substring(0,2);
	int z = Integer.parseInt(DR2); 
	if(vl_HLA_isDRB3(z)) {
	  if(B3s != null && B3s.length > usedB3) { Bx2str = B3s[usedB3]; usedB3++; }
	} else if(vl_HLA_isDRB4(z)) {
	  if(B4s != null && B4s.length > usedB4) { Bx2str = B4s[usedB4]; usedB4++; }
	} else if(vl_HLA_isDRB5(z)) {
	  if(B5s != null && B5s.length > usedB5) { Bx2str = B5s[usedB5]; usedB5++; }
	}
      }
    }
    
    String ps = "";

    ps += ", DRx1="+(Bx1str.length()>0?"'"+Bx1str.replace("'","''")+"'":"null");
    ps += ", DRx2="+(Bx2str.length()>0?"'"+Bx2str.replace("'","''")+"'":"null");
    
    return ps;
    
  }

  /**
   * Finds the first occurrence of the label and reads up to the next space, splitting on commas
   * into exactly two values, with missing ones as ""; e.g. label "A*" in "A*02:01,24:02 B*..."
   * gives "02:01" and "24:02". Values are cut to 16 characters for genomic labels and 6 for
   * serologic ones, and null means the label was not found.
   */
  public static String[] vl_HLA_extractData(String data,String label) {	//vl_HLA_extractData(sero,"DRB5")
    String repl[] = {"",""};
    boolean isGeno = label.contains("*");
    int z1 = data.indexOf(label);
    if(z1 == -1) return null;		//Ingen data!
    data += " "; //För alltid avslutning
    int z2 = data.indexOf(" ",z1);
    data = data.substring(z1+label.length(),z2);
    String loci[] = data.split(",",-1);		//dela dem par vis
    repl[0] = loci.length>0?loci[0]:"";
    repl[1] = loci.length>1?loci[1]:"";
    
    int max = isGeno?16:6;
    
    if(repl[0].length()>max) repl[0] = repl[0].substring(0,max);
    if(repl[1].length()>max) repl[1] = repl[1].substring(0,max);
    
    return repl;
    
  }
  
  /**
   * DR groups whose DRB3/4/5 value comes from the DRB3 list in vl_HLA_updStr; the DRB4 and DRB5
   * checks below work the same way.
   */
  public static boolean vl_HLA_isDRB3(int z) {
    //!DR3,17,18,5,6,11,12,13,14
    int l[] = {3,17,18,5,6,11,12,13,14};
    for(int i=0;i<l.length;i++) if(z == l[i]) return true;
    return false;
  }

  public static boolean vl_HLA_isDRB4(int z) {
    //!DR4,7,9
    int l[] = {4,7,9};
    for(int i=0;i<l.length;i++) if(z == l[i]) return true;
    return false;
  }

  public static boolean vl_HLA_isDRB5(int z) {
    //!DR2,15,16
    int l[] = {2,15,16};
    for(int i=0;i<l.length;i++) if(z == l[i]) return true;
    return false;
  }

  ////////Översättningstabell...
  
  static Hashtable<String,String> translate = null;
  /**
   * Built on the first call and then shared; maps HLAtype column names to display labels, with
   * both columns of a pair sharing one label and the standard application entries added first.
   */
  public static Hashtable<String,String> getTranslateHash(String db) {
    
    if(translate == null) {
      
      translate = new Hashtable<String,String>();
      translate.put("PU.dbo.ldonor_bas","HLA DATA");
      
      App.addStandardTranslate(translate);

      translate.put("A1","HLA-A*");translate.put("A2","HLA-A*");
      translate.put("B1","HLA-B*");translate.put("B2","HLA-B*");
      translate.put("Cw1","HLA-C*");translate.put("Cw2","HLA-C*");
      translate.put("Bw1","HLA-Bw1");translate.put("Bw2","HLA-Bw2");
      translate.put("DR1","HLA-DR*");translate.put("DR2","HLA-DR*");
      translate.put("DRx1","HLA-DR345*");translate.put("DRx2","HLA-DR345*");
      translate.put("DQ1","HLA-DQB*");translate.put("DQ2","HLA-DQB*");
      translate.put("DQa1","HLA-DQA*");translate.put("DQa2","HLA-DQA*");
      translate.put("DP1","HLA-DPB*");translate.put("DP2","HLA-DPB*");
      translate.put("DPa1","HLA-DPA*");translate.put("DPa2","HLA-DPA*");
      translate.put("seroA1","HLA-A");translate.put("seroA2","HLA-A");
      translate.put("seroB1","HLA-B");translate.put("seroB2","HLA-B");
      translate.put("seroCw1","HLA-Cw");translate.put("seroCw2","HLA-Cw");
      
      translate.put("seroDR1","HLA-DR");translate.put("seroDR2","HLA-DR");
      translate.put("seroDQ1","HLA-DQ");translate.put("seroDQ2","HLA-DQ");
      
      translate.put("seroDRx1","HLA-DR345");translate.put("seroDRx2","HLA-DR345");

      translate.put("locked","HLA-DATA LÅSTA");
      
    }
    return translate;
    
  }
  
  //Ingen konvertering görs
  public static String printConvert(String colname,String data) {
    if(data.length() == 0) return data;
    
    return data;
  }

  /**
   * The dialog, if open, gets the same font as the panel.
   */
  @Override
  public void setAllFonts(Font f) {
    curFont = f;
    super.setAllFonts(f);
    if(mHLAdp != null) mHLAdp.setFonts(curFont);
  }
  
  /**
   * Opens a dialog with no owner panel and no O-number or donor id, showing the HLA row for the
   * given id.
   */
  public static void makeHLAdialog(String id) {			//Hjälpfunktion för HLA-svar utan kontext

    Hashtable<String,String> data = nHLA.getHLAdata(id);
    new nHLADialog(data,id,"","",null,App.curFont);
    
  }
  

  public void w_dispose() {
    if(mHLAdp != null) {
      mHLAdp.dispose();
      mHLAdp = null;
    }
  }

  public void w_visible(boolean v) {
    if(mHLAdp != null) {
      mHLAdp.setVisible(v);
    }
  }

  /**
   * Replaces any current dialog reference without closing it first, using the shared small font
   * rather than curFont.
   */
  public void w_makedialog(Hashtable<String,String> hlaData,String id,String idStr,String donId,Object par) {
    mHLAdp = new nHLADialog(hlaData,id,idStr,donId,par,gui.mF9);
  }

  /**
   * Passes a Scandia SOAP reply to the open dialog; it is dropped when no dialog exists.
   */
  public void w_yaswaResponse(SOAPMessage response,GetScandiaAuth.Q func) {
    if(mHLAdp != null) {
       mHLAdp.scandia_response(response,func);
    }
    
  }
  
}
