/*
 * Builds and runs the heart tab of a donor record, following the same load, save, print and PDF
 * path as the pancreas tab. It adds three examination panels for UKG, CT and coronary angiography
 * and a heart recipient panel. The flags are contraindication, combined heart-lung and valves,
 * stored together in heart_info. Heart-lung and valves exclude each other: the valves flag is
 * derived from the allocation spec or the offers, and a positive result unticks heart-lung.
 * organ_expstr is shared with the pancreas tab.
 */
package ismart.coord;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;

import ismart.app.App;
import ismart.base.iSmartApp;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JCheckBox;

import obdeRio.rasDB;
import obdeRio.rasHtmlViewer;
import obdeRio.rasPDFeditor;
import obdeRio.rasPanel;
import obdeRio.rasScrollPane;

import obderio.Privileges;
import obderio.R_string;
import obderio.Roles;
import obderio.db;
import obderio.gui;
import obderio.sql;

public class AdPanelFlik09 	extends rasPanel {


	private static final long serialVersionUID = 4256362926992676450L;
	/**
	 * Becomes true only at the end of makeGUI.
	 */
	boolean _init = false;
	
	
	/**
	 * Stored in heart_info as three characters, in the order contraindication, heart-lung, valves.
	 */
	JCheckBox mHeartNo;
	JCheckBox mHjLung;
	JCheckBox mKlaffar;
	
	
	OrganAllocPanel heart;
	OfferPanel hjOffer;

	/**
	 * The three examination panels are stacked 20 pixels apart under the offer panel.
	 */
	ExaminPanel UkgPanel;			// UKG
	ExaminPanel CTPanel;			// CT
	ExaminPanel corangioPanel;		// angio
	
	HeartRecKoordPanel recipHeart;
	
	
	
	
	  /**
	   * mAdPar must be set before makeGUI, which hands it to the offer and recipient panels and
	   * registers the tab.
	   */
	  public AdPanelFlik09(AdPanelBas par) {
	    mAdPar = par;
        makeGUI();
  }
	
  
    /**
     * Saves through the parent with tab number 9 whenever the user leaves this tab.
     */
    public void leave() {
    	mAdPar.saveData(9, false);
    }
      
   public void enter() {
		// Each time the tab is entered, the CT panel is moved back to 20 pixels below the UKG
		// panel.
		CTPanel.setLocation(UkgPanel.getX(), UkgPanel.getY() + 20);
   }
    

	    
  public void gotDBdata(String s, int uid) {
	  rasDB.message(s);
  }
    
  // ----------------------------------------------------------------  
    
  private void doContraindication() {
	  // With contraindication ticked, heart-lung and valves are unticked and disabled and the
	  // allocation panel is cleared.
	  boolean b = mHeartNo.isSelected();
	  mHjLung.setEnabled(!b);
	  mKlaffar.setEnabled(!b);
	  heart.dimGUI(!b);
	  if (b) heart.clearGUI();  
	  if (b) {
		  mHjLung.setSelected(false);
		  mKlaffar.setSelected(false);
	  }
	  
  }



  
  // ----------------------------------------------------------------  
  
  
  protected void doKlaffCheck() {
	  
	  // A ticked heart-lung wins: valves is unticked and nothing else is checked.
	  if (mHjLung.isSelected()) {
		  mKlaffar.setSelected(false);
		  return;
	  }
	  
	  
	  // Bracket extraction works as on the pancreas tab. Example: "a [v] b" leaves "v", which goes
	  // to checkOfferText with code 21.
	  String s = heart.spec.getText();
	  // första parentesen
	  int z = s.indexOf('[');
	  if (z > 0)
		  s = s.substring(z + 1);
	  // första hakparentesen
	  z = s.indexOf(']');
	  if (z > 0)
		  s = s.substring(0, z);

	  
	  // vanligtvis inte specificerad här
	  //-------------------------------------
	  if (s.length() > 0) {
		  boolean b = OfferPanel.checkOfferText(db.restoreMacString(s), 21);
		  mKlaffar.setSelected(b);
		  if (b) {
			  mHjLung.setSelected(false);
		  }
		  return;
	  }
	  
	  // titta i erbjudandelistan
	  //--------------------------------------- 
	  String[] arr = OfferPanel.convertOfferdataToArray(mAdPar.findData("offer_heart"));
	  // Offers with a non-empty nejtack are skipped, and the first other offer decides valves. If
	  // it says yes, heart-lung is unticked.
	  for (int i = 0; i < arr.length; i++) {
		  OfferRec rec = OfferPanel.convertArrayToRec(arr[i]);
		  if (rec.nejtack.length() > 0)
			  continue;
		  boolean b = OfferPanel.checkOfferText(rec.type, 21);
		  mKlaffar.setSelected(b);
		  if (b) {
			  mHjLung.setSelected(false);
		  }
		  break;
	  }

	  
  }  
  
  

  public void checkExportStr() {
	  heart.checkExportStr();
  }

    
    
  // ----------------------------------------------------------------
  public void showData() {

	  String s = mAdPar.findData("heart_info");

	  // J = ja, annat tecken = nej
	  mHeartNo.setSelected(s.length() > 0 && s.charAt(0) == 'J');
	  mHjLung.setSelected(s.length() > 1 && s.charAt(1) == 'J');
	  mKlaffar.setSelected(s.length() > 2 && s.charAt(2) == 'J');
	  
	  
	  // 8. hjärta   oan = organ allocation note
	  //--------------------------------------
	  String organStr = mAdPar.findData("heart_organ");
	  // The allocation panel reads its part of the export string shared with the pancreas tab.
	  heart.setData(organStr, mAdPar.findData("organ_expstr"), "");


	  hjOffer.setData(mAdPar.findData("offer_heart"));
	  
	  // 9. ukg, se även setLocation i enter()
	  // ---------------------------------
	  UkgPanel.setData(mAdPar.findData("hjUkg_st"), mAdPar.findData("hjUkg_tidp"));
	  // Each examination panel gets two stored fields, named with the suffixes _st and _tidp.
	  corangioPanel.setData(mAdPar.findData("corangio_st"), mAdPar.findData("corangio_tidp"));
	  CTPanel.setData(mAdPar.findData("CTbuktorax_st"), mAdPar.findData("CTbuktorax_tidp"));
	  
	  // 10. hjärtmottagare
	  // ---------------------------------
	  recipHeart.showData();
	  
	  
	// save menuitem enabled?
	boolean b = App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_CD) && 
	    			!mAdPar.isGuestDB &&
	    			!Roles.findRoles(Roles.ROLES.IVA);
		    		
	// A master installation always gets the save item. Otherwise it needs the update privilege, a
	// non-guest database and no IVA role.
	mAdPar.saveItem.setEnabled((App.isMaster ? true : b));

    dimGUI(false);
    
    // The contraindication runs first and the valves check last, so mKlaffar is re-derived from
    // spec or offers instead of kept from heart_info.
    doContraindication();
    doKlaffCheck();
  }
    

  // ----------------------------------------------------------------

  protected String updFlikData(String oldstr) {
	  // The examination panels add their changes first.
	  String s = oldstr;
	  
	  s = UkgPanel.updateData(s);
	  s = CTPanel.updateData(s);
	  s = corangioPanel.updateData(s);
	  
		// -----------------------------------------------
		// -----    Update heart          ------
		// -----------------------------------------------
	  
		// heart_info
		StringBuffer buf = new StringBuffer();
		// Unticked flags become '_'. Example: valves only gives "__J", and all unticked is stored
		// as empty.
		buf.append(mHeartNo.isSelected() ? "J" : "_");
		buf.append(mHjLung.isSelected() ? "J" : "_");
		buf.append(mKlaffar.isSelected() ? "J" : "_");
		String ps = buf.toString();
		if (ps.equals("___")) ps = "";  
		s = sql.updSQLstr_str(s, "heart_info", mAdPar.findData("heart_info"), ps);
		
		// update heart_organ
		String[] oan = heart.complieData(); 
		// Element 0 of the compiled allocation data is stored in heart_organ.
		s = sql.updSQLstr_str(s, "heart_organ", mAdPar.findData("heart_organ"), oan[0]);
		String organStr = mAdPar.findData("organ_expstr");
		organStr = heart.updateExportStr(organStr);
		// The heart allocation panel merges its own part into the shared export string.
		s = sql.updSQLstr_str(s, "organ_expstr", mAdPar.findData("organ_expstr"), organStr);
		
		// update heart_offer  
		hjOffer.saveData(true);
		
	  return s;
  }
 
  // ------------------------------------------------------------------------------------------------------
  
  public String printInfo() {
	  
	// Prints the offer table and the comment from heart_komm; unlike the pancreas tab, no flag
	// line is printed.
	String txt = "";
	// erbjudande
	txt += iSmartApp.addTableForPrinting(getText(1), hjOffer.mOfferTable, true, true, 1);
	// kommentar 
	String p1 = db.restoreMacString(mAdPar.findData("heart_komm"));
	txt += rasHtmlViewer.addStringForPrinting("", "&nbsp;&nbsp;&nbsp;" + 
			AdPanelFlik06.getText(8) + ": " + p1, false, 1);
	return txt;
  }

  // ------------------------------------------------------------------------------------------------------
  // ------------------------------------------------------------------------------------------------------

  
public void addPdf(Document d) throws DocumentException {
	// Writes a heading, then one paragraph listing only the flags stored as 'J', which is skipped
	// when none is set. Allocation, offers and the demasked comment follow.
	Paragraph p = new Paragraph();
	rasPDFeditor.addChunk(p, getText(1) + ": ", App.pdf_f1, "", App.pdf_f2, 0, 1);
	d.add(p);
	
	
	String ps = mAdPar.findData("heart_info");
	String s = "";
	if (ps.length() > 0 && ps.charAt(0) == 'J') s+= getText(5) + ": " + App.localize(R_string.R.YES) + "  ";
	if (ps.length() > 1 && ps.charAt(1) == 'J') s+= getText(6) + ": " + App.localize(R_string.R.YES) + "  ";
	if (ps.length() > 2 && ps.charAt(2) == 'J') s+= getText(7) + ": " + App.localize(R_string.R.YES) + "  ";
	if (s.length() > 0) rasPDFeditor.addParagraph(s, d);

	
	heart.addPdf(d);
	hjOffer.addPdf(d);
	
	
	ps = db.restoreMacString(db.demaskTabReturn(mAdPar.findData("heart_komm")));
	p = new Paragraph();
	rasPDFeditor.addChunk(p, App.localize("comments") + ": ", App.pdf_f1, ps, App.pdf_f2, 0, 1);
	d.add(p);
	
}

 
  
public void makeGUI() {
int y, x;

	setLocation(0, 0);
	setSize(1200, 650);
	// Absolute layout with coordinates from the running x and y.
	setLayout(null);
	
	Font f = App.mF9;
	

	// -------------------------------------------------------
	//  Flik 9     HJÄRTA
	// -------------------------------------------------------
	
	
	// kontraindication =====================================
	
	y = 10;
	mHeartNo = gui.makeJCheckBox(getText(5), 20, y, -1, 18, f, false, this, null, null);
	mHeartNo.addActionListener(e -> doContraindication());
	
	// Placed 10 pixels after the contraindication box, which starts at x=20.
	mHjLung = gui.makeJCheckBox(getText(6), x = 20 + mHeartNo.getWidth() + 10 , y, -1, 18, f, false, this, null, null);
	// Clicking heart-lung while valves is ticked unticks heart-lung again at once, so the two
	// never stay ticked together.
	mHjLung.addActionListener(e -> {
										if (mKlaffar.isSelected()) mHjLung.setSelected(false);
								   }
	);

	mKlaffar = gui.makeJCheckBox(getText(7), x += mHjLung.getWidth() + 15,  y, -1, 18, f, false, this, null, null);
	mKlaffar.addActionListener(e -> doKlaffCheck());
	
	
	
	// --- hjärta --------------------------------------------------------------
	x = 20;
	y += 20;
	// Sits one row below the flags, at y=30.
	heart =  new OrganAllocPanel(this, x, y, "Hj\u00e4rta: ", false, false, "#HEART"); 
	
	
	// --- hjärterbjudande --------------------------------------------------------------
	y += 25;
	hjOffer = new OfferPanel(this, 10, y, "offer_heart", mAdPar);
	
	
	// ukg, ct, angio -----------------------------------
	UkgPanel = new ExaminPanel(this, this, 25, y += hjOffer.getHeight() + 10, 
							   105, "UKG", App.localize("ukg"), "PU", "PU.dbo.ddonor_bas", "hjUkg_uid", "hjUkg");
	
	// Each further examination panel goes 20 pixels lower than the one before.
	y += 20;
	CTPanel = new ExaminPanel(this, this, 25, y, 105, "CTbuktorax", App.localize("ct_buk"), "PU", 
							  "PU.dbo.ddonor_bas", "CTbuktorax_uid", "CTbuktorax");

	y += 20;
	corangioPanel = new ExaminPanel(this, this, 25, y, 105, "Coronarangio", App.localize("angio_cor"), "PU", 
									"PU.dbo.ddonor_bas", "corangio_uid", "corangio");
	

	
	// hjärtmottagare
	// ---------------------------------------------
	add(recipHeart = new HeartRecKoordPanel(15, y = corangioPanel.getY() + corangioPanel.getHeight() + 10, mAdPar, 1));

	
	// tab
	// --------------------------------
	setPreferredSize(new Dimension(1400, recipHeart.getY() +  + recipHeart.getHeight() + 20));
	// Registers the scroll-wrapped panel as a tab of the parent. The preferred height set just
	// before reaches 20 pixels past the recipient panel.
	mAdPar.mNedreTab.addTab(getText(1), null, new rasScrollPane(this), getText(200));


	
	_init = true;
	
}


// -------------------------------------------------------------------------------------------------------------------


public void dimGUI(boolean dim) {
	// !dim goes to the base panel, checkboxes, offer panel and examination panels. The heart
	// allocation panel is dimmed only through doContraindication, and the recipient panel receives
	// dim unchanged.
	super.dimGUI(!dim);
	
	mHeartNo.setEnabled(!dim);
	mHjLung.setEnabled(!dim);
	mKlaffar.setEnabled(!dim);
	hjOffer.dimGUI(!dim);	
	
	UkgPanel.dimGUI(!dim);
	CTPanel.dimGUI(!dim);
	corangioPanel.dimGUI(!dim);
	
	// Runs after enabling so a ticked contraindication locks its dependents again.
	if (!dim) doContraindication();
	
	recipHeart.dimGUI(dim);
  }
	

/**
 * Clears the base, allocation, offer, examination and recipient panels; the three flag checkboxes
 * are not reset here.
 */
public void clearGUI() {
	super.clearGUI();
	
	heart.clearGUI();
	hjOffer.clearGUI();
	
	UkgPanel.clearGUI();
	CTPanel.clearGUI();
	corangioPanel.clearGUI();
	
	UkgPanel.clearGUI();
	CTPanel.clearGUI();
	corangioPanel.clearGUI();
	
	recipHeart.clearGUI();
}



/**
 * Returns Swedish when App.langStr equals "SWE" and English otherwise. Numbers 10 to 12 label the
 * examinations, and any unhandled number gives "".
 */
public static String getText(int z) {
	String lang = App.langStr;
	
	switch(z) {
	case 1:  
		if (lang.equals("SWE")) return "Hj\u00e4rta";
		return "Heart";
	
	case 10: return (lang.equals("SWE")) ? "UKG (echo hj\u00e4rta)" : "UKG (echo heart)";
	case 11: return (lang.equals("SWE")) ? "CT bukthorax" : "CT abdomenthorax";
	case 12: return (lang.equals("SWE")) ? "Coronarangio" : "Coronar angio";		
	
	
	case 5:  //       "Contraindication, no heart donation";
		if (lang.equals("SWE")) return "Kontraindikation/hj\u00e4rtat doneras inte";
		return "Contraindication, no heart donation";
		
	case 6:  return (lang.equals("SWE")) ? "Hj\u00e4rt-lungtx" : "Combined heart-lung tx";
	case 7:  return (lang.equals("SWE")) ? "Klaffar" : "Heartvalves"; 
		
	}
	
	return "";
}


}
