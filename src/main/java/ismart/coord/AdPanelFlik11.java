/*
 * Swing tab for the multi-organ part of a donor record, backed by the parent AdPanelBas. Four
 * flags (multi_krit, multi_visc, multi_tarm and multi_kontra) are stored as "J" when ticked and
 * empty otherwise. A free-text field, multi_krit_kir, sits next to the criteria box. showData
 * fills the widgets from the parent, updFlikData merges them back into an update string, and
 * addPdf prints the stored values. A MultiorganRecKoordPanel holds the recipient coordinator data.
 */
package ismart.coord;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;

import ismart.app.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import obdeRio.rasDB;
import obdeRio.rasPDFeditor;
import obdeRio.rasPanel;
import obdeRio.rasScrollPane;

import obderio.R_string;
import obderio.db;
import obderio.gui;
import obderio.sql;

/**
 * Every listener method has an empty body, so events reaching this panel trigger nothing.
 */
public class AdPanelFlik11 extends rasPanel implements ItemListener, ActionListener, ListSelectionListener, TableModelListener, ChangeListener
  {
    private static final long serialVersionUID = -4799459746277061505L;

    boolean _init=false;

    String   curTcc;

    JCheckBox   mMulti,mTarm,mKontra,mKrit;
    JTextField  mKritKir;

    MultiorganRecKoordPanel multiRecPanel;


   public AdPanelFlik11(AdPanelBas par)
   {
    mAdPar=par;
    makeGUI();
   }

   public void leave()
   {
    // Saves through the parent with tab number 11.
    mAdPar.saveData(11,false);
   }

   /**
    * Nothing needs preparing on entry.
    */
   public void enter()
   {
   }

   public void gotDBdata(String s, int uid)
   {
    rasDB.message(s);
   }


   /**
    * Each box is ticked only when its field's first character is 'J'; an empty field leaves it
    * unticked. The criteria text is restored from its stored form before it is shown.
    */
   public void showData()
    { String ps;

     ps=mAdPar.findData("multi_krit");
     mKrit.setSelected(ps.length()>0 && ps.charAt(0)=='J');

     ps=db.restoreMacString(mAdPar.findData("multi_krit_kir"));
     mKritKir.setText(ps);

     ps=mAdPar.findData("multi_visc");
     mMulti.setSelected(ps.length()>0 && ps.charAt(0)=='J');

     ps=mAdPar.findData("multi_tarm");
     mTarm.setSelected(ps.length()>0 && ps.charAt(0)=='J');

     ps=mAdPar.findData("multi_kontra");
     mKontra.setSelected(ps.length()>0 && ps.charAt(0)=='J');

     multiRecPanel.showData();
    }



  /**
   * Merges the edits into oldstr field by field, each step taking the previous result. Unticked
   * flags are written as empty strings, not "_".
   */
  protected String updFlikData(String oldstr)
   { String s,ps;

    s=oldstr;

    ps=mKrit.isSelected() ? "J" : "";
    s=sql.updSQLstr_str(s,"multi_krit", mAdPar.findData("multi_krit"), ps);

    ps=db.adjustMacString(mKritKir.getText());
    // The stored text is cut to 24 characters after conversion, so a 30-character entry keeps its
    // first 24.
    if (ps.length()>24) ps=ps.substring(0,24);
    s=sql.updSQLstr_str(s,"multi_krit_kir", mAdPar.findData("multi_krit_kir"), ps);

    ps=mMulti.isSelected() ? "J" : "";
    s=sql.updSQLstr_str(s,"multi_visc", mAdPar.findData("multi_visc"), ps);

    ps=mTarm.isSelected() ? "J" : "";
    s=sql.updSQLstr_str(s,"multi_tarm", mAdPar.findData("multi_tarm"), ps);

    ps=mKontra.isSelected() ? "J" : "";
    s=sql.updSQLstr_str(s,"multi_kontra", mAdPar.findData("multi_kontra"), ps);

    return(s);
   }

   /**
    * Contributes no printable text.
    */
   public String printInfo()
   { String txt="";

    return(txt);
   }

  /**
   * Writes the title, then one paragraph with the ticked criteria, multivisceral and bowel items.
   * Contraindication gets its own paragraph, and a paragraph with nothing ticked is skipped.
   */
  public void addPdf(Document d) throws DocumentException
   {
    Paragraph p=new Paragraph();
    String s,ps;


     rasPDFeditor.addChunk(p, getText(1) + ": ",App.pdf_f1,"",App.pdf_f2,0,1);
    d.add(p);

    ps=mAdPar.findData("multi_krit");
    s="";
    // Label 5 ends in its own colon and space, so the restored criteria text follows it directly.
    if (ps.length()>0 && ps.charAt(0)=='J')
     s += getText(5) + db.restoreMacString( mAdPar.findData("multi_krit_kir") ) + "  ";

    ps=mAdPar.findData("multi_visc");
    if (ps.length()>0 && ps.charAt(0)=='J')
     s+=getText(6) + ": " +App.localize(R_string.R.YES) + "  ";

    ps=mAdPar.findData("multi_tarm");
    if (ps.length()>0 && ps.charAt(0)=='J')
     s+=getText(7) + ": " +App.localize(R_string.R.YES) + "  ";

    if (s.length()>0) rasPDFeditor.addParagraph(s,d);

    s="";
    ps=mAdPar.findData("multi_kontra");
    if (ps.length()>0 && ps.charAt(0)=='J')
     s=getText(8) + ": " +App.localize(R_string.R.YES) + "  ";

    if (s.length()>0) rasPDFeditor.addParagraph(s,d);

   }


    /**
     * Places the checkboxes and text field in one row at y=10. Each x is the sum of the widths to
     * its left plus a gap that grows along the row. The recipient panel goes below, at y=32.
     */
    public void makeGUI()
    {
     setLocation(0, 0);
     setSize(1200,650);
     setLayout(null);

     TitledBorder bord = BorderFactory.createTitledBorder(getText(10));
     bord.setTitleFont(App.mF10b);

     mKrit=gui.makeJCheckBox(getText(5),25,10, -1, 18, App.mF9, false, this, this, mCheckBoxes);
      mKritKir=gui.makeJTextField( mKrit.getWidth()+30,10, 140, 18, App.mF9, false, this,null, mTextFields);
     mMulti=gui.makeJCheckBox(getText(6),mKrit.getWidth()+mKritKir.getWidth()+40,10, -1, 18, App.mF9, false, this, this, mCheckBoxes);
      mTarm=gui.makeJCheckBox(getText(7),mKrit.getWidth()+mKritKir.getWidth()+mMulti.getWidth()+45,10, -1, 18, App.mF9, false, this, this, mCheckBoxes);
      mKontra=gui.makeJCheckBox(getText(8),mKrit.getWidth()+mKritKir.getWidth()+mMulti.getWidth()+mTarm.getWidth()+55,10, -1, 18, App.mF9, false, this, this, mCheckBoxes);

     add(multiRecPanel=new MultiorganRecKoordPanel(25,32,mAdPar,1));

     mAdPar.mNedreTab.addTab(getText(1),null,new rasScrollPane(this),getText(200));
     _init=true;
    }

    /**
     * Passes dim unchanged to the base class and the recipient panel; when dim is true, each own
     * widget is disabled or made read-only.
     */
    public void dimGUI(boolean dim)
    {
     super.dimGUI(dim);

     mKrit.setEnabled(!dim);
     mKritKir.setEditable(!dim);
     mMulti.setEnabled(!dim);
     mTarm.setEnabled(!dim);
     mKontra.setEnabled(!dim);

     multiRecPanel.dimGUI(dim);
    }

   /**
    * Empties the text field, unticks all four boxes and clears the recipient panel.
    */
   public void clearGUI()
    {
     super.clearGUI();

     mKritKir.setText("");
     mKrit.setSelected(false);
     mMulti.setSelected(false);
     mTarm.setSelected(false);
     mKontra.setSelected(false);

     multiRecPanel.clearGUI();
    }


   /**
    * Returns Swedish labels when langStr is SWE and English otherwise; unknown ids, including 10
    * and 200 used in makeGUI, return an empty string.
    */
   public static String getText(int id)
    { String s,lang=App.langStr;

     s="";

     switch (id)
      {
       case 1:    if (lang.equals("SWE")) s="Multiorgan"; else s="Multi organ"; break;

       case 5:    if (lang.equals("SWE")) s="Uppfyller kriterier f\u00f6r multi/tarm donation enl: "; else s="Fullfills criteria for multi/bowel donation acc: "; break;
       case 6:    if (lang.equals("SWE")) s="Multivisceral"; else s="Multivisceral"; break;
       case 7:    if (lang.equals("SWE")) s="Tarm"; else s="Bowel"; break;
       case 8:    if (lang.equals("SWE")) s="Kontraindikation i samband med utredning av donator"; else s="Contraindication during donor investigation"; break;
      }

     return(s);
    }

    public void tableChanged(TableModelEvent e)
    {}

    public void stateChanged(ChangeEvent e)
    {}

    public void itemStateChanged(ItemEvent e)
    {}

    public void actionPerformed(ActionEvent e)
    {}


    public void valueChanged(ListSelectionEvent e)
    {}
  }
