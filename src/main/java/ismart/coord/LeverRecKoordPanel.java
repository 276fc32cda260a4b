/*
 * A Swing panel for liver recipient planning. The constructor lays out the shared recipient
 * widgets from the superclass and adds fields for surgeon, anesthesiologist and perfusionist, two
 * minute estimates with a computed total, and two checkboxes. showData reads a '#'-separated
 * "KEY:value" string from the donor-organ multidata child row into these fields.
 * makeLeverExtraData builds the same format back, and updateOrganRecipData passes it on for the
 * SQL update. Key releases in the time fields refresh the total, and printPdf writes a temporary
 * PDF and opens it.
 */
package ismart.coord;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import ismart.app.App;

import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import obdeRio.rasPDFeditor;

import obderio.db;
import obderio.gui;

class LeverRecKoordPanel extends OrganRecPanel implements KeyListener {
 private static final long serialVersionUID = -6322699767176332458L;
 JLabel mTxkirTxt,mAnestTxt,mPerfTxt,mTidRubrikTxt;
 JTextField mTxkir,mAnest,mPerf;
 JLabel mTiderTxt[];
 /**
  * Index 0 holds anesthesia minutes and index 1 surgeon minutes; index 2 is a display-only total
  * filled by updateTider.
  */
 JTextField mTider[];
 JCheckBox mPiggyback,mSpjut;
 /** Creates a new instance of LeverRecKoordPanel */
 public LeverRecKoordPanel(int x, int y, AdPanelBas p,int n) {
  organ="LI";
  sidNo=n;
  cols = new String[] {
    "inringd_tidp","hamtad_tidp","tsjh_tidp","avdinfo_tidp","fastande",
    "primjour_tidp","thanest_tidp","opinfo_tidp","ivainfo_tidp",
    "txkir_tidp","transfmed_info","rectillop_tidp","backtabl_tidp",
    "anstart_tidp","opstart_tidp","txstart_tidp" };
  mX=x; mY=y; mPar=p; datadesc=mPar.mDataDesc;
  init("");
  y = makeEnhetMenu(15,7);
  y = makeScnrGUI(15,y+4);
  // Initiala tider
  y = makeTidpGUI(0,3,10,y+4);
  // Huvudmeny
  y = makeTransportMenu(10,y+2);
  // Sista tider & ischemi resp perfusion
  y = makeTidpGUI(3,11,10,y+4);
  y = makeABO(15,y+8);
  y = makeBlodtransfusion(15,y+2);
  y = makeAktInf(15,y+2);
  // The second column starts 10 pixels right of the widest component placed so far and lines up
  // with the top of the recipient scenario label.
  int x2=maxX+10,y2=mRecipScnrTxt.getY();
  // Tidpunkter
  y2 = makeTidpGUI(11,-1,x2,y2-4);
  y2 = makeLeverRecipGUI(x2,y2+4);
  y2 = makeKommentar(x2,y2+4,100);
  makeSaveUidUser();
  // Sets the preferred height to end 5 pixels below mAnvTxt, so the panel is tall enough to show
  // everything down to that label.
  setPreferredSize(new Dimension(getWidth(), mAnvTxt.getY()+mAnvTxt.getHeight()+5));
 };
 /**
  * Keeps only the digits of the first two fields and sums them, counting an empty field as zero.
  * For example, 45 and 80 give 125, shown as "2 tim 5 min ", while 30 and 20 give "50 min ".
  */
 public void updateTider() {
      int z=0; String s="";
      for(int i=0; i<2; i++){
          s=db.removeNonNumbers(mTider[i].getText());
          if(s.length()>0) z+= Integer.parseInt(s);
      }
      if(z>59){
          s=String.valueOf(z/60) + " tim ";
          s+=String.valueOf(z%60) + " min ";
      } else s=String.valueOf(z) + " min ";
      mTider[2].setText(s);
 }
 public int makeLeverRecipGUI(int x, int y) {
  // The label column width is the longest of the three label texts plus 5, so all three text
  // fields start at the same x.
  int zx = gui.findLongestText(new String[] {getText(101),getText(102),
    getText(103)}, App.mF9) + 5;
  int len=180;
  mTxkirTxt=gui.makeJLabel(getText(101),x,y,-1,18,
    App.mF9,false,this,null);
  mTxkir=gui.makeJTextField(x+zx,y,len,18,App.mF9,false,this,null,null);
  mAnestTxt=gui.makeJLabel(getText(102),x,y+=20,-1,18,
    App.mF9,false,this,null);
  mAnest=gui.makeJTextField(x+zx,y,len,18,App.mF9,false,this,null,null);
  mPerfTxt=gui.makeJLabel(getText(103),x,y+=20,-1,18,
    App.mF9,false,this,null);
  mPerf=gui.makeJTextField(x+zx,y,len,18,App.mF9,false,this,null,null);
  updateMax(mPerf);
  // Recomputed for the time labels with a wider margin, because those labels are indented 10
  // pixels.
  zx = gui.findLongestText(new String[] {getText(131),getText(132),
    getText(133)}, App.mF9) + 15;
  mTidRubrikTxt=gui.makeJLabel(getText(130),x,y+=20,-1,18,
    App.mF9,false,this,null);
  mTiderTxt = new JLabel[3];
  mTider = new JTextField[3];
  for(int i=0; i<3; i++) {
   mTiderTxt[i]=gui.makeJLabel(getText(131+i),x+10,y+=22,-1,20,
     App.mF9,false,this,null);
   // The two minute fields are 55 wide; the total is 120 wide to fit the "x tim y min" form.
   mTider[i]=gui.makeJTextField(x+zx,y,(i<2? 55 : 120),20,App.mF9,false,this,null,null);
   // The condition is true for every field, so the total field also gets the listener.
   if(i<3) mTider[i].addKeyListener(this);
  }
  mPiggyback=gui.makeJCheckBox(getText(150), x, y+=25, -1, 18,App.mF9,
    false,this,null,null);
  mSpjut=gui.makeJCheckBox(getText(151), x+mPiggyback.getWidth()+10,y,-1, 18,
    App.mF9,false,this,null,null);
  // Returns the bottom edge so the caller can stack the next group below it.
  return mSpjut.getY()+mSpjut.getHeight();
 }
 public void showData() {
  // ownsOrgan must be set before the panel is dimmed, because dimGUI uses it to decide what stays
  // editable.
  ownsOrgan=App.testOwner((String)mRecipEnhet.getSelectedItem(),
    mPar.isGuestDB);
  dataRow=findDataRow();
  String ps = datadesc.findChildData("multidata","PU.dbo.ddonor_organ",dataRow);
  mTxkir.setText(db.restoreMacString(extractOrganData("TXKIRURG:",ps)));
  mAnest.setText(db.restoreMacString(extractOrganData("ANESTESIOLOG:",ps)));
  mPerf.setText(db.restoreMacString(extractOrganData("PERFUSIONIST:",ps)));
  // Only the two minute values are stored; the total is recomputed here rather than read.
  mTider[0].setText(extractOrganData("ANTID:",ps));
  mTider[1].setText(extractOrganData("KIRTID:",ps));
  updateTider();
  // A box is ticked only for the exact value "Ja", which is what makeLeverExtraData writes.
  mPiggyback.setSelected(extractOrganData("PIGGYBACK:",ps).equals("Ja"));
  mSpjut.setSelected(extractOrganData("SPJUT:",ps).equals("Ja"));
  _showData();
 }
 public String updateOrganRecipData() {
  String s="";
  s+=datadesc.childUpdSQLstr_str(s,"multidata",makeLeverExtraData(),
    "PU.dbo.ddonor_organ",dataRow);
  return s;
 }
 private String makeLeverExtraData() {
  String ps,s="";
  // '#' separates entries, so a '#' typed in free text is swapped for '¤' before storing. Fields
  // that end up empty are left out entirely.
  ps=db.adjustMacString(mTxkir.getText().replace('#','\u00a4'));
  if(ps.length()>0) s+="TXKIRURG:"+ps+'#';
  ps=db.adjustMacString(mAnest.getText().replace('#','\u00a4'));
  if(ps.length()>0) s+="ANESTESIOLOG:"+ps+'#';
  ps=db.adjustMacString(mPerf.getText().replace('#','\u00a4'));
  if(ps.length()>0) s+="PERFUSIONIST:"+ps+'#';
  // For example, "45 min" in the anesthesia field with an empty surgeon field and Piggyback ticked
  // yields "ANTID:45#PIGGYBACK:Ja#".
  ps=db.removeNonNumbers(mTider[0].getText());
  if(ps.length()>0) s+="ANTID:"+ps+'#';
  ps=db.removeNonNumbers(mTider[1].getText());
  if(ps.length()>0) s+="KIRTID:"+ps+'#';
  if(mPiggyback.isSelected()) s+="PIGGYBACK:Ja#";
  if(mSpjut.isSelected()) s+="SPJUT:Ja#";
  return s;
 }
 public void printPdf() {
  Document doc = new Document();
  try {
   // The temporary file is removed when the JVM exits and is opened with the desktop's default
   // viewer after the document is closed.
   File f=File.createTempFile("tmp", ".pdf");
   f.deleteOnExit();
   PdfWriter.getInstance(doc, new FileOutputStream(f));
   doc.open();
   Paragraph p = new Paragraph();
   // The title comes from text 9+sidNo, so sidNo 1 gives the liver heading (10) and 2 gives the
   // segment heading (11).
   rasPDFeditor.addChunk(p,LeverRecKoordPanel.getText(9+sidNo),App.pdf_f1,
     "          Donator: "+mPar.curId,App.pdf_f1,0,0);
   doc.add(p);
   p=new Paragraph();
   rasPDFeditor.addChunk(p,"OBS- DATA INTE KOMPLETT",App.pdf_f1,"",App.pdf_f1,0,0);
   doc.add(p);
   ArrayList<Paragraph> plist=getParagraphList();
   int sz=plist.size();
   for(int i=0; i<sz; i++) doc.add(plist.get(i));
   doc.close();
   Desktop.getDesktop().open(f);
  } catch(java.io.FileNotFoundException e) {
   e.printStackTrace();
  } catch(DocumentException de){
   de.printStackTrace();
  } catch(java.io.IOException ie){
   ie.printStackTrace();
  }
 }
 public void dimGUI(boolean dim) {
  super._dimGUI(dim);
  mTxkirTxt.setEnabled(!dim && ownsOrgan);
  mTxkir.setEditable(!dim && ownsOrgan);
  mAnestTxt.setEnabled(!dim && ownsOrgan);
  mAnest.setEditable(!dim && ownsOrgan);
  mPerfTxt.setEnabled(!dim && ownsOrgan);
  mPerf.setEditable(!dim && ownsOrgan);
  mTidRubrikTxt.setEnabled(!dim && ownsOrgan);
  for(int i=0; i<3; i++) {
   mTiderTxt[i].setEnabled(!dim && ownsOrgan);
   mTider[i].setEditable(!dim && ownsOrgan);
  }
  // The total is always read-only, even when the other fields are editable.
  mTider[2].setEditable(false);
  mPiggyback.setEnabled(!dim && ownsOrgan);
  mSpjut.setEnabled(!dim && ownsOrgan);
 }
 public void clearGUI() {
  super._clearGUI();
  mTxkir.setText("");
  mAnest.setText("");
  mPerf.setText("");
  for(int i=0; i<3; i++) mTider[i].setText("");
  mPiggyback.setSelected(false);
  mSpjut.setSelected(false);
 }
 /**
  * Returns Swedish when langStr is "SWE" and English otherwise; an unknown index gives an empty
  * string.
  */
 public static String getText(int z) {
  String lang=App.langStr;
  switch(z) {
    case 10: return lang.equals("SWE") ? "Leverrecipient,  planering" : "Liver recipient, planning";
    case 11: return lang.equals("SWE") ? "Segmentrecipient, planering" : "Segment recipient planning";
    case 101: return lang.equals("SWE") ? "Tx-kirurg:" : "Tx surgeon:";
    case 102: return lang.equals("SWE") ? "Anestesiolog" : "Vasc Anesthesiolog";
    case 103: return lang.equals("SWE") ? "Perfusionist:" : "Perfusionist:";
    case 130: return lang.equals("SWE") ? "Beräknad tidsåtgång, körschema:" : "Calculated time:" ;
    case 131: return lang.equals("SWE") ? "Anestesi, min:" : "Anesthesia, min:";
    case 132: return lang.equals("SWE") ? "Kirurg, min:" : "Surgeon, min:";
    case 133: return lang.equals("SWE") ? "Totaltid:" : "Total time:";
    case 150: return lang.equals("SWE") ? "Piggyback" : "Piggyback";
    case 151: return lang.equals("SWE") ? "Spjut" : "Spjut";
  }
  return "";
 }
public void keyPressed(KeyEvent event) {} ;
/**
 * Recomputes on each key release, so the total follows typing in either minute field.
 */
public void keyReleased(KeyEvent k){
    updateTider();
}
public void keyTyped(KeyEvent event) {} ;
}
