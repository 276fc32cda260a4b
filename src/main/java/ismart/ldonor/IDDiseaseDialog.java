/*
 * A modal Swing dialog for recording intercurrent diseases or pregnancy as J/N flag strings. The
 * constructor marks checkboxes and radio buttons from the incoming strings, lays them out with
 * absolute positions and then shows the dialog. Because the dialog is modal, the constructor
 * blocks until the dialog is hidden. While it is open, actionPerformed re-runs updateGUI so that
 * dependent options and "spec" buttons follow their parent control. A "spec" button replaces the
 * specification text through SpecifyComplDialog, and OK rebuilds the flag strings that getData
 * hands back once the constructor returns.
 */
package ismart.ldonor;

import ismart.app.App;
import ismart.base.iSmartApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JRadioButton;

import obderio.R_string;
import obderio.gui;

class IDDiseaseDialog extends JDialog implements ActionListener {
	
  private static final long serialVersionUID = 3344273915148031798L;
  /**
   * Owner object; findData queries it only when it is an LDuppfoljning, and any other owner yields
   * an empty string.
   */
  Object par;
  private JCheckBox[] icdiseasebox;
  private JRadioButton[] nefrdis;
  private JRadioButton[] trombemb;
  /**
   * spec indexes: 0–6 follow the seven urinary-tract options, 7–8 checkboxes 1–2, 9 the third
   * thromboembolism option, 10–12 checkboxes 4–6.
   */
  private JButton[] spec;
  private JButton mOK,mClose;
  /**
   * Each flag string has one character per control, with 'J' meaning selected; an empty string
   * means nothing is selected.
   */
  private String icDisStr,UTDisStr,trombembStr,icdICDText;
  private String[] icdTextComponents;
  private String[] nData;
  /**
   * confirm is set only by OK, and getData depends on it.
   */
  boolean confirm=false,_init=false;
  
  public IDDiseaseDialog(String grupper,String urinvagar,String tromboemb,String specifik,Object p) {
    super();
    // Modality makes the setVisible(true) at the end of the constructor block until OK or Close
    // hides the dialog.
    setModal(true);
    par=p;
    icDisStr=grupper;
    UTDisStr=urinvagar;
    trombembStr=tromboemb;
    icdICDText=specifik;
    
    setTitle(getText(1));
    
    // With a null layout, every component is placed at the absolute x, y passed to the gui factory
    // methods.
    setLayout(null);
	setResizable(false);
	
    icdiseasebox=new JCheckBox[7];
    nefrdis=new JRadioButton[7];
    trombemb=new JRadioButton[3];
    spec=new JButton[13];
    
    // y moves down 24 per checkbox row. For i=0, y is 24, drops to 4, then takes sub-rows 24, 44 …
    // 144, so the next checkbox sits at 168.
    int x,y=0;
    for (int i=0;i<7;i++) {
      
      x=20;
      y+=24;
      
      icdiseasebox[i]=gui.makeJCheckBox(getText(10+i),x,y,-1,18,App.mF10,true,this,this,null);
      // Position i of the flag string decides the selection, and a shorter string leaves the box
      // unselected; for example "NJ" selects only checkbox 1.
      icdiseasebox[i].setSelected(icDisStr.length()>i && icDisStr.charAt(i)=='J' ? true : false);
      
      if (i==0) {
        x+=icdiseasebox[i].getWidth()+20;
        y-=20;
        for (int u=0;u<7;u++) {
          y+=20;
          nefrdis[u]=gui.makeJRadioButton(getText(20+u),x,y,-1,18,App.mF10,true,null,this,this,null);
          nefrdis[u].setSelected(UTDisStr.length()>u && UTDisStr.charAt(u)=='J' ? true : false);
          spec[u]=gui.makeJButton("spec",x+nefrdis[u].getWidth()+15,y+1,60,16,App.mF9,true,this,this,null);
        }
      }
      else if (i==3) {
        x+=20;
        y-=20;
        for (int t=0;t<3;t++) {
          y+=20;
          trombemb[t]=gui.makeJRadioButton(getText(30+t),x+icdiseasebox[i].getWidth(),y,-1,18,App.mF10,true,null,this,this,null);
          trombemb[t].setSelected(trombembStr.length()>t && trombembStr.charAt(t)=='J' ? true : false);
          if (t==2) {
            spec[9]=gui.makeJButton("spec",x+trombemb[t].getWidth()+icdiseasebox[i].getWidth()+15,y+1,60,16,App.mF9,true,this,this,null);
          }
        }
      }
      
      // Mapping i+6 gives 1→7, 2→8, 4→10, 5→11, 6→12; checkboxes 0 and 3 carry spec buttons on
      // their sub-options instead.
      if (i>=1 && i<=2) {
        spec[i+6]=gui.makeJButton("spec",x+icdiseasebox[i].getWidth()+15,y+1,60,16,App.mF9,true,this,this,null);
      }
      else if (i>=4 && i<=6) {
        spec[i+6]=gui.makeJButton("spec",x+icdiseasebox[i].getWidth()+15,y+1,60,16,App.mF9,true,this,this,null);
      }
    }
    x=25;
    y+=30;
    mOK=gui.makeJButton(App.localize(R_string.R.SAVE),x,y,98,18,App.mF9,true,this,this,null);
    x+=100;
    mClose=gui.makeJButton(iSmartApp.getText(8,""),x,y,98,18,App.mF9,true,this,this,null);
    
    // Runs before showing so that enabled states and spec visibility match the initial flags.
    updateGUI();
    
    y+=64;
    setSize(500,y);
    gui.centerOnScreen(this);
    setAlwaysOnTop(true);
    _init=true;
    
    setVisible(true);
  }
  
  /**
   * Returns the four strings after OK; otherwise returns a marker array starting with "CLOSE".
   */
  public String[] getData() {
    if (confirm)
      return new String[]{icDisStr,UTDisStr,trombembStr,icdICDText};
    return new String[]{"CLOSE","",""};
  }
  /**
   * Rebuilds the flags from the current selections; for example, checkboxes 0 and 6 selected gives
   * "JNNNNNJ". An all-N result collapses to "", matching empty input. icdICDText is left untouched
   * here.
   */
  private void makeReturnStrings() {
    icDisStr="";
    for (int i=0;i<7;i++) {
      icDisStr+=icdiseasebox[i].isSelected() ? "J" : "N";
    }
    if (icDisStr.equals("NNNNNNN")) { icDisStr=""; }
    
    UTDisStr="";
    for (int u=0;u<7;u++) {
      UTDisStr+=nefrdis[u].isSelected() ? "J" : "N";
    }
    if (UTDisStr.equals("NNNNNNN")) { UTDisStr=""; }
    
    trombembStr="";
    for (int t=0;t<3;t++) {
      trombembStr+=trombemb[t].isSelected() ? "J" : "N";
    }
    if (trombembStr.equals("NNN")) { trombembStr=""; }
    
  }
  /**
   * Checkbox 0 gates the urinary-tract options and checkbox 3 gates the thromboembolism options.
   * Unchecking a parent clears its children, so makeReturnStrings cannot report them.
   */
  private void updateGUI() {
    boolean b=icdiseasebox[0].isSelected();
    for (int i=0;i<7;i++) {
      nefrdis[i].setEnabled(b);
      if (!b) { nefrdis[i].setSelected(false); }
      // Visibility is read after the clearing step, so spec[i] is hidden whenever checkbox 0 is
      // off.
      spec[i].setVisible(nefrdis[i].isSelected());
    }
    spec[7].setVisible(icdiseasebox[1].isSelected());
    spec[8].setVisible(icdiseasebox[2].isSelected());
    
    b=icdiseasebox[3].isSelected();
    for (int i=0;i<3;i++) {
      trombemb[i].setEnabled(b);
      if (!b) { trombemb[i].setSelected(false); }
    }
    spec[9].setVisible(trombemb[2].isSelected());
    spec[10].setVisible(icdiseasebox[4].isSelected());
    spec[11].setVisible(icdiseasebox[5].isSelected());
    spec[12].setVisible(icdiseasebox[6].isSelected());
    
    return;
  }
  /**
   * Drops always-on-top so the specification dialog can appear above this one, passing it the
   * current text and the spec index; a "CLOSE" result keeps the old text.
   */
  private void specifyICDisease(int i) {
    
    setAlwaysOnTop(false);
    SpecifyComplDialog dg=new SpecifyComplDialog(icdICDText,i,true,null);
    String rtr=dg.getData();
    setModal(true);
    
    if (rtr.equals("CLOSE"))
      return;
    
    icdICDText=rtr;
    
    return;
  }
  private String findData(String col) {
    if (par instanceof LDuppfoljning) {
      return ((LDuppfoljning)par).findData(col);
    }
    
    return "";
    
  }
  /**
   * Keys: 1 is the title, 10–16 checkbox labels, 20–26 urinary-tract options, 30–32
   * thromboembolism options. SWE gives Swedish, any other language English, and an unknown key
   * returns "".
   */
  protected String getText(int z) {

    String langStr=App.langStr;
    
    switch (z) {
    
    case 1 :
      if (langStr.equals("SWE")) { return "Signifikanta interkurrenta sjukdomar eller graviditet"; }
      return "Significant intercurrent disease or pregnancy";
      
    case 10 :
      if (langStr.equals("SWE")) { return "Urinv gssjukdom"; }
      return "Urinary tract disease";
      
    case 11 :
      if (langStr.equals("SWE")) { return "Hj rtk rlsjukdom"; }
      return "Cadiovascular disease";
      
    case 12 :
      if (langStr.equals("SWE")) { return "Lungsjukdom"; }
      return "Pulmonary disease";
      
    case 13 :
      if (langStr.equals("SWE")) { return "Tromboembolism"; }
      return "Tromboembolism";
      
    case 14 :
      if (langStr.equals("SWE")) { return "Annan infektionssjukdom"; }
      return "Other infectious disease";
      
    case 15 :
      if (langStr.equals("SWE")) { return "Annan interkurrent sjukdom"; }
      return "Other intercurrent disease";
    case 16:
      if (langStr.equals("SWE")) { return "Graviditet"; }
      return "Pregnancy";
      
    case 20 :
      if (langStr.equals("SWE")) { return "Urinv gsinfektion"; }
      return "Urinary tract infection";
      
    case 21 :
      if (langStr.equals("SWE")) { return "Hematuri (mikro/makro)"; }
      return "Hematuria (micro/macro)";
      
    case 22 :
      if (langStr.equals("SWE")) { return "Njur/urinv gskonkrement"; }
      return "Urolithiasis";
      
    case 23 :
      if (langStr.equals("SWE")) { return "Tum r"; }
      return "Tumor";
      
    case 24 :
      if (langStr.equals("SWE")) { return "Njuranomali"; }
      return "Renal anomaly";
    case 25 :
      if (langStr.equals("SWE")) { return "Glomerul r/interstitiell sjukdom"; }
      return "Glomerular/interstitial disease";
    case 26 :
      if (langStr.equals("SWE")) { return "Annan urinv gssjukdom/tillst nd"; }
      return "Other urinary tract disease/condition";
      
    case 30:
      if (langStr.equals("SWE")) { return "Djup ventrombos"; }
      return "Deep vein thrombosis";
      
    case 31:
      if (langStr.equals("SWE")) { return "Lungemboli"; }
      return "Pulmonary embolism";
      
    case 32:
      if (langStr.equals("SWE")) { return "Annat"; }
      return "Other";
      
    }

    return "";
  }
  /**
   * Every source is compared, so a click on any gating control or spec button reaches its handler.
   */
  public void actionPerformed(ActionEvent e) {
    int i;
    
    for (i=0;i<7;i++) {
      if (e.getSource()==icdiseasebox[i]) {
        updateGUI();
      }
      else if (e.getSource()==nefrdis[i]) {
        updateGUI();
      }
      
    }
    
    for (i=0;i<13;i++) {
      if (e.getSource()==spec[i]) {
        specifyICDisease(i);
      }
    }
    
    if (e.getSource()==trombemb[2]) {
      updateGUI();
    }
    else if (e.getSource()==mOK) {
      confirm=true;
      makeReturnStrings();
      setVisible(false);
    }
    else if (e.getSource()==mClose) {
      setVisible(false);
    }
    
  }
  
}
