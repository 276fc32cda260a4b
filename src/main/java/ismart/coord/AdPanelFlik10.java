/*
 * Swing tab for the lungs of a donor record, backed by the parent AdPanelBas. It shows and edits a
 * contraindication flag and a double-lung flag, two lung allocation panels, an offer panel, two
 * examination panels and two recipient-coordinator panels. showData pulls fields from the parent
 * with findData, updFlikData merges edited values back into an update string through
 * sql.updSQLstr_str, and addPdf prints the stored values. doContraDubbel ties the widgets to the
 * flags, and enter, dimGUI and both checkbox listeners rerun it.
 */
package ismart.coord;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;

import ismart.app.App;
import ismart.base.iSmartApp;
import ismart.lurecip.LuTxRecipPanel;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.border.TitledBorder;

import obdeRio.rasDB;
import obdeRio.rasPDFeditor;
import obdeRio.rasPanel;
import obdeRio.rasScrollPane;

import obderio.Privileges;
import obderio.R_string;
import obderio.Roles;
import obderio.db;
import obderio.gui;
import obderio.sql;

public class AdPanelFlik10 extends rasPanel
  {
    private static final long serialVersionUID = 8889092917549505420L;

    /**
     * Set to true as the last step of makeGUI.
     */
    boolean _init=false;

    /**
     * True when the second character of heart_info is 'J'; showData then clears both lung
     * allocation panels.
     */
    boolean   isHjLu=false;

    int mX1,mY1;

    JCheckBox   mLungNo,mDLung;
    JButton     mShowLung1,mShowLung2;

    /**
     * Linked to each other as twins in makeGUI; lung2 is cleared whenever the double-lung box is
     * ticked.
     */
    OrganAllocPanel lung1,lung2;

    OfferPanel lungOffer;

    ExaminPanel PulmPanel,bskopiPanel;

    /**
     * In double-lung mode, panel 1 gets the double-lung title and panel 2 is hidden and cleared.
     */
    LungRecKoordPanel recipLung1,recipLung2;


   public AdPanelFlik10(AdPanelBas par)
   {
    mAdPar=par;
    makeGUI();
   }

   public void leave()
   {
    // Saves this tab's edits through the parent, passing tab number 10 and false.
    mAdPar.saveData(10,false);
   }

   public void enter()
   {
    // Moves tab 9's CT panel to the x of PulmPanel, 20 pixels below its top, into the 40-pixel gap
    // that makeGUI leaves for it.
    mAdPar.flik09.CTPanel.setLocation(mAdPar.flik10.PulmPanel.getX(), PulmPanel.getY()+20);

    // The widget rules are applied only once a record is loaded, that is when curId is non-empty.
    if (mAdPar.curId.length()>0)
     {
      doContraDubbel();
     }
   }

   public void gotDBdata(String s, int uid)
   {
    rasDB.message(s);
   }

   public void checkExportStr()
    {
     lung1.checkExportStr();
     lung2.checkExportStr();
    }

    /**
     * Applies the flag rules to the widgets. A heart-lung choice in tab 9 overrides everything:
     * both boxes are unticked and disabled. Otherwise contraindication unticks and disables double
     * lungs. Example: with only contra ticked, both lung panels get dimGUI(false) and are cleared.
     * With only double ticked, lung1 gets dimGUI(true) and is told it is a double, while lung2
     * gets dimGUI(false) and is cleared.
     */
    private void doContraDubbel()
    {
     if (mAdPar.flik09.mHjLung.isSelected())
      {
       mLungNo.setSelected(false);
       mDLung.setSelected(false);
       mLungNo.setEnabled(false);
       mDLung.setEnabled(false);
       lung1.dimGUI(false);
       lung2.dimGUI(false);
       return;    // No - not enabled !
      }

     mLungNo.setEnabled(true);

     boolean contra=mLungNo.isSelected();
     mDLung.setEnabled(!contra);

     if (contra) mDLung.setSelected(false);

     lung1.dimGUI(!contra);
     lung2.dimGUI(!contra && !mDLung.isSelected());

     if (contra)
      lung1.clearGUI();
     else
      lung1.setDubbelLung(mDLung.isSelected());

     // The second lung panel keeps no data when the lungs are contraindicated or allocated as a
     // pair.
     if (contra || mDLung.isSelected())
      lung2.clearGUI();

    // Double lungs -> first recipient panel covers both, side choice and second recipient panel are hidden
     boolean dlung=mDLung.isSelected();
     TitledBorder bord = BorderFactory.createTitledBorder(dlung ? LungRecKoordPanel.getText(12) : LungRecKoordPanel.getText(10));
     bord.setTitleFont(App.mF10b);
     recipLung1.setBorder(bord);

     recipLung1.mSidaTxt.setEnabled(!dlung);
     recipLung1.mSida.setEnabled(!dlung);
     // Resets the side choice to index 0, so no stale side remains while it is disabled.
     if (dlung) recipLung1.mSida.setSelectedIndex(0);
     recipLung2.setVisible(!dlung);
     if (dlung) recipLung2.clearGUI();
    }
    


   /**
    * Loads every widget from the parent's record. Calling setSelected on the checkboxes fires no
    * action event, so the final dimGUI(false) is what runs doContraDubbel and applies the flag
    * rules.
    */
   public void showData()
    {
     String ps=mAdPar.findData("heart_info");
     isHjLu=ps.length()>1 && ps.charAt(1)=='J';    // Hj/Lu donator -> inte allokeringsbart

     lung1.setData(mAdPar.findData("lung_1"),mAdPar.findData("organ_expstr"),"");
     lung2.setData(mAdPar.findData("lung_2"),mAdPar.findData("organ_expstr"),"");
     if (isHjLu)
      {
       lung1.clearGUI();
       lung2.clearGUI();
      }

     ps=mAdPar.findData("lung_info");
      // lung_info holds two flag characters: index 0 is contraindication and index 1 is double
      // lungs. 'J' means ticked, and a shorter string leaves the box unticked.
      mLungNo.setSelected(ps.length()>0 && ps.charAt(0)=='J');
      mDLung.setSelected(ps.length()>1 && ps.charAt(1)=='J');

     lungOffer.setData(mAdPar.findData("offer_lung"));

     PulmPanel.setData(mAdPar.findData("luPulm_st"), mAdPar.findData("luPulm_tidp"));
     bskopiPanel.setData(mAdPar.findData("bronk_st"), mAdPar.findData("bronk_tidp"));

     recipLung1.showData();
     recipLung2.showData();

     // Each show button is enabled only when its key, lung1 or lung2, holds a value; dimGUI(false)
     // leaves these states untouched.
     mShowLung1.setEnabled(mAdPar.findData("lung1").length()>0);
     mShowLung2.setEnabled(mAdPar.findData("lung2").length()>0);

     boolean maySave = App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_CD) && !mAdPar.isGuestDB && !Roles.findRoles(Roles.ROLES.IVA);
     // A master instance may always save. Otherwise saving needs the update privilege, a non-guest
     // database and no IVA role.
     mAdPar.saveItem.setEnabled( App.isMaster ? true : maySave );
     dimGUI(false);
    }

   /**
    * Opens a LuTxRecipPanel on the app tab and resets it with the stored value of lung1 for index
    * 1, otherwise lung2.
    */
   public void showLungRecipient(int lungIndex)
    {
      LuTxRecipPanel p = new LuTxRecipPanel( mAdPar.mAppTab);

      p.reset( mAdPar.findData(lungIndex == 1 ? "lung1" : "lung2") );
    }

  /**
   * Returns oldstr with this tab's changed fields merged in, each step feeding the next. Flags are
   * encoded as in showData, and "__" is stored as empty: contra only gives "J_", double only gives
   * "_J". organ_expstr passes through both lung panels before it is written.
   * lungOffer.saveData(true) saves the offer on its own and adds nothing to the returned string.
   */
  protected String updFlikData(String oldstr)
   { String s=oldstr,ps;
     StringBuffer  buf=new StringBuffer();


    s=PulmPanel.updateData(s);
    s=bskopiPanel.updateData(s);

    buf.append(mLungNo.isSelected() ? "J" : "_");
    buf.append(mDLung.isSelected() ? "J" : "_");

    ps=buf.toString();
    if (ps.equals("__")) ps="";
    s=sql.updSQLstr_str(s,"lung_info", mAdPar.findData("lung_info"), ps);

    // Only the first element of each compiled array is written.
    String strs[]=lung1.complieData();
    s=sql.updSQLstr_str(s,"lung_1", mAdPar.findData("lung_1"), strs[0]);
     strs=lung2.complieData();
    s=sql.updSQLstr_str(s,"lung_2", mAdPar.findData("lung_2"), strs[0]);

    String organStr = mAdPar.findData("organ_expstr");
    organStr=lung1.updateExportStr(organStr);
    organStr=lung2.updateExportStr(organStr);
    s = sql.updSQLstr_str(s, "organ_expstr", mAdPar.findData("organ_expstr"), organStr);

    lungOffer.saveData(true);

    return(s);
   }

   /**
    * The printable text holds only the offer table, under the tab title.
    */
   public String printInfo()
   { String txt="";

     txt+=iSmartApp.addTableForPrinting( getText( 1), lungOffer.mOfferTable, true,true,1);

    return(txt);
   }

  /**
   * Writes to the PDF: the title, then a line of ticked flags (skipped when neither is set), both
   * lungs, the offer, and finally the lung_komm comment after it is demasked and restored.
   */
  public void addPdf(Document d) throws DocumentException
   {
    Paragraph p=new Paragraph();
    String s,ps;


     rasPDFeditor.addChunk(p, getText(1) + ": ",App.pdf_f1,"",App.pdf_f2,0,1);
    d.add(p);

    s = "";

    ps=mAdPar.findData("lung_info");

    if (ps.length()>0 && ps.charAt(0)=='J')
     s+=getText(5) + ": " + App.localize(R_string.R.YES) + "  ";

    if (ps.length()>1 && ps.charAt(1)=='J')
     s+=getText(6) + ": " + App.localize(R_string.R.YES) + "  ";

     if (s.length()>0) rasPDFeditor.addParagraph(s,d);

     lung1.addPdf(d);
     lung2.addPdf(d);
     lungOffer.addPdf(d);

     ps=db.restoreMacString(db.demaskTabReturn(mAdPar.findData("lung_komm")));
     p=new Paragraph();
      rasPDFeditor.addChunk(p, App.localize("comments") + ": ",App.pdf_f1, ps, App.pdf_f2, 0,1);
     d.add(p);
   }

    /**
     * Builds the tab with absolute positions, each widget's y following the height of the one
     * above. For example, the double-lung box starts at x = 20 + width of the contraindication box
     * + 10.
     */
    public void makeGUI()
    {
     setLocation(0, 0);
     setSize(1200,650);
     setLayout(null);

     Font f=App.mF9;

     TitledBorder bord = BorderFactory.createTitledBorder(getText(1));
     bord.setTitleFont(f);

     int x=20,y=10;

      mLungNo=gui.makeJCheckBox(getText(5),x,y, -1, 18, f, false, this,null,null);
       mLungNo.addActionListener(e -> doContraDubbel());

      mDLung=gui.makeJCheckBox(getText(6),x+=mLungNo.getWidth()+10,y, -1, 18, f, false, this,null,null);
       mDLung.addActionListener(e -> doContraDubbel());

     x=20; y+=20;

     lung1=new OrganAllocPanel(this,x,y,"Lunga:   ",true,false,"#LUNG1");
      x=20; y+=20;
     lung2=new OrganAllocPanel(this,x,y,"Lunga:   ",true,false,"#LUNG2");

     lung1.setTwinOrgan(lung2);
     lung2.setTwinOrgan(lung1);

     y+=25;
     lungOffer=new OfferPanel(this,10,y,"offer_lung",mAdPar);

     PulmPanel=new ExaminPanel(this,this,25,y+=lungOffer.getHeight()+10,105,"rtgpulm",App.localize("rtg_pulm"),"PU","PU.dbo.ddonor_bas","luPulm_uid","luPulm");
      y+=40;    // CT placeras i flik09 !!
     bskopiPanel=new ExaminPanel(this,this,25,y,105,"bronkoskopi",App.localize("bronchoscopy"),"PU","PU.dbo.ddonor_bas","bronk_uid","bronk");

     add(recipLung1=new LungRecKoordPanel(25,y+=bskopiPanel.getHeight()+10,mAdPar,1));
     add(recipLung2=new LungRecKoordPanel(25+recipLung1.getWidth(),y,mAdPar,2));    // Panel for recipient koordinatorinfo

     x=35; y=recipLung1.getHeight()-30;
      // Each button sits inside its recipient panel, 35 pixels in and 30 pixels above the panel's
      // bottom edge.
      mShowLung1=gui.makeJButton(AdPanelFlik06.getText(41),x,y, 110,18, App.mF10, true, recipLung1,null,null);    // En lunga
       mShowLung1.addActionListener(e -> showLungRecipient(1));

     x=35; y=recipLung2.getHeight()-30;
      mShowLung2=gui.makeJButton(AdPanelFlik06.getText(41),x,y, 110,18, App.mF10, true, recipLung2,null,null);    // En lunga
       mShowLung2.addActionListener(e -> showLungRecipient(2));

     // The preferred size reaches the right edge of the second recipient panel and the bottom of
     // the first, plus a 20-pixel margin, so the scroll pane knows how far to scroll.
     setPreferredSize(new Dimension(recipLung2.getX()+recipLung2.getWidth()+20,recipLung1.getY()+recipLung1.getHeight()+20));

     // Registers the tab, wrapped in a scroll pane, in the parent's lower tab set.
     mAdPar.mNedreTab.addTab(getText(1),null,new rasScrollPane(this),getText(200));
     _init=true;
    }

    /**
     * Enabling both boxes here is only provisional: doContraDubbel then reapplies the heart-lung
     * and contra rules. The recipient panels receive dim as given, while the base class, offer and
     * examination panels receive its negation. The show buttons are forced off only when dimming.
     */
    public void dimGUI(boolean dim)
    {
     super.dimGUI(!dim);

     mLungNo.setEnabled(!dim);
     mDLung.setEnabled(!dim);

     if (!dim) doContraDubbel();

     lungOffer.dimGUI(!dim);

     recipLung1.dimGUI(dim);
     recipLung2.dimGUI(dim);

     if (dim)
      {
       mShowLung1.setEnabled(false);
       mShowLung2.setEnabled(false);
      }

     PulmPanel.dimGUI(!dim);
     bskopiPanel.dimGUI(!dim);
    }

   public void clearGUI()
    {
     super.clearGUI();

     lungOffer.clearGUI();
     PulmPanel.clearGUI();
     bskopiPanel.clearGUI();
     recipLung1.clearGUI();
     recipLung2.clearGUI();
    }


   /**
    * Returns Swedish labels when langStr is SWE and English otherwise; any id without a case, such
    * as 200, yields an empty string.
    */
   public static String getText(int id)
    { String s,lang=App.langStr;

     s="";

     switch (id)
      {
       case 1:    if (lang.equals("SWE")) s="Lungor"; else s="Lungs"; break;

       case 5:    if (lang.equals("SWE")) s="Kontraindikation/lungorna doneras inte"; else s="Contraindication, no lung donation"; break;
       case 6:    if (lang.equals("SWE")) s="Dubbellungor"; else s="Double lungs"; break;

       case 10:   if (lang.equals("SWE")) s="Rtg pulm"; else s="Rtg pulm"; break;
       case 11:   if (lang.equals("SWE")) s="Bronkoskopi"; else s="Bronkoscopi"; break;
      }

     return(s);
    }
  }
