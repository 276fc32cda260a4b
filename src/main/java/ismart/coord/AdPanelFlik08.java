/*
 * Builds and runs the pancreas tab of a donor record. It reads fields from the parent AdPanelBas
 * through findData into three flag checkboxes, an organ allocation panel, an offer panel and a
 * recipient coordination panel. updFlikData writes the tab's values back into an SQL update
 * string. printInfo and addPdf render the stored values as HTML and PDF. The contraindication flag
 * drives the other controls: ticking it unticks and locks the other two flags and clears the
 * allocation panel. The constructor must assign mAdPar before makeGUI builds any subpanel.
 */
package ismart.coord;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;

import ismart.app.App;
import ismart.base.iSmartApp;

import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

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

public class AdPanelFlik08 	extends 		rasPanel
                            implements 		ListSelectionListener, TableModelListener, ChangeListener{


	private static final long serialVersionUID = -4799459746277061505L;

	/**
	 * Becomes true only at the end of makeGUI, after every widget and subpanel exists.
	 */
	boolean _init = false;
	
	
	/**
	 * The three flags are stored together in pankr_info, one character each, in the order
	 * contraindication, combined kidney, islet extraction.
	 */
	JCheckBox mPankrNo;
	JCheckBox mKombi;
	JCheckBox mOtx;
	
	JButton mShowPancreas;
	

	OrganAllocPanel pancreas;
	OfferPanel pankrOffer;
	PancreasRecKoordPanel pancreasRecPanel;
	
	
	
	
	  /**
	   * makeGUI passes mAdPar to OfferPanel and PancreasRecKoordPanel and adds the tab to
	   * mAdPar.mNedreTab, so the assignment has to come first.
	   */
	  public AdPanelFlik08(AdPanelBas par) {
	    mAdPar = par;
        makeGUI();
  }
	
  
    /**
     * Saves through the parent with tab number 8 whenever the user leaves this tab.
     */
    public void leave() {
    	mAdPar.saveData(8, false);
    }
      
   public void enter() {
   }
    

	    
  public void gotDBdata(String s, int uid) {
	  rasDB.message(s);
  }
    
  // ----------------------------------------------------------------  
    
  private void doContraindication() {
	  // With contraindication ticked, both other flags are unticked and disabled and the
	  // allocation panel is cleared. A save then stores "J__". The inverse of the flag is what
	  // goes to pancreas.dimGUI.
	  boolean b = mPankrNo.isSelected();
	  mKombi.setEnabled(!b);
	  mOtx.setEnabled(!b);
	  pancreas.dimGUI(!b);
	  if (b) pancreas.clearGUI();  
	  if (b) {
		  mKombi.setSelected(false);
		  mOtx.setSelected(false);
	  }
  }

    
  
  
  // ----------------------------------------------------------------  
  
  protected void doOtxCheck() {
	  
	  // Works out the islet flag from the allocation panel's spec text, keeping only what sits
	  // between the brackets. Example: "abc [xyz] q" has '[' at 4, which gives "xyz] q"; ']' is
	  // then at 3, which gives "xyz". Text without brackets is used whole.
	  String s = pancreas.spec.getText();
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
		  // A non-empty spec decides the flag on its own, and the offer list is not consulted.
		  boolean b = OfferPanel.checkOfferText(db.restoreMacString(s), 19);
		  mOtx.setSelected(b);
		  return;
	  }
	  
	  // titta i erbjudandelistan
	  //--------------------------------------- 
	  String[] arr = OfferPanel.convertOfferdataToArray(mAdPar.findData("offer_pankreas"));
	  // Otherwise the offers stored in offer_pankreas are walked in order. Records with a
	  // non-empty nejtack are skipped, and the first remaining record sets mOtx. If no record
	  // qualifies, mOtx keeps its state.
	  for (int i = 0; i < arr.length; i++) {
		  OfferRec rec = OfferPanel.convertArrayToRec(arr[i]);
		  if (rec.nejtack.length() > 0)
			  continue;
		  mOtx.setSelected(OfferPanel.checkOfferText(rec.type, 19));
		  break;
	  }
	  
  }

  public void checkExportStr() {
	  pancreas.checkExportStr();
  }
  
  
  
    
  /**
   * Action of mShowPancreas, a button that dimGUI always leaves disabled.
   */
  public void showPancreasRecipient() {
  }	
  
  
  
  // ----------------------------------------------------------------
 
  public void showData() {

	  // A 'J' at position n ticks flag n, and any other character or a shorter string leaves it
	  // unticked. Example: "J_" ticks only the contraindication box.
	  String s = mAdPar.findData("pankr_info");

	  // J = ja, annat tecken = nej
	  mPankrNo.setSelected(s.length() > 0 && s.charAt(0) == 'J');
	  mKombi.setSelected(s.length() > 1 && s.charAt(1) == 'J');
	  mOtx.setSelected(s.length() > 2 && s.charAt(2) == 'J');
	  
	  
	  // 8. pancreas   oan = organ allocation note
	  //--------------------------------------
	  String organStr = mAdPar.findData("pancreas_whole");
	  // organ_expstr holds the export string that the heart tab also reads and rewrites through
	  // its own allocation panel.
	  pancreas.setData(organStr, mAdPar.findData("organ_expstr"), "");


	  pankrOffer.setData(mAdPar.findData("offer_pankreas"));
	  
	  
	  // 9. pancreasmottagare
	  // ---------------------------------
	  pancreasRecPanel.showData();
	  
	  
	// save menuitem enabled?
	boolean b = App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_CD) && 
	    			!mAdPar.isGuestDB &&
	    			!Roles.findRoles(Roles.ROLES.IVA);
		    		
	// A master installation always gets the save item. Otherwise it needs the PRIV_CD update
	// privilege, a non-guest database and no IVA role.
	mAdPar.saveItem.setEnabled((App.isMaster ? true : b));

    // dimGUI(false) enables the controls and then runs doContraindication, so a loaded
    // contraindication locks its dependents again.
    dimGUI(false);
    
    // When not contraindicated, the islet flag is re-derived from spec and offers, which replaces
    // the third stored character.
    if (!mPankrNo.isSelected()) doOtxCheck();
  }
    

  // ----------------------------------------------------------------

  protected String updFlikData(String oldstr) {
	  
	  // Each pancreas field is passed to sql.updSQLstr_str together with its current stored value
	  // and its new value, and the string built so far is threaded through the calls.
	  String s = oldstr;
	  
	// -----------------------------------------------
	// -----    Update pancreas      ------
	// -----------------------------------------------


	// pankr_info
	StringBuffer buf = new StringBuffer();
	// Unticked flags become '_' so each flag keeps its position. Example: combined only gives
	// "_J_".
	buf.append(mPankrNo.isSelected() ? "J" : "_");
	buf.append(mKombi.isSelected() ? "J" : "_");
	buf.append(mOtx.isSelected() ? "J" : "_");
	String ps = buf.toString();
	// All three unticked stores an empty value, which showData reads back as three cleared flags.
	if (ps.equals("___")) ps = "";  
	s = sql.updSQLstr_str(s, "pankr_info", mAdPar.findData("pankr_info"), ps);
	
	
	// Element 0 of the compiled allocation data is the value stored in pancreas_whole.
	String[] oan = pancreas.complieData(); 

	// oan string
	s = sql.updSQLstr_str(s, "pancreas_whole", mAdPar.findData("pancreas_whole"), oan[0]);
	
	// pankreas alloc string for later export
	String organStr = mAdPar.findData("organ_expstr");
	// Lets the allocation panel rewrite its own part of the shared export string.
	organStr = pancreas.updateExportStr(organStr);
	s = sql.updSQLstr_str(s, "organ_expstr", mAdPar.findData("organ_expstr"), organStr);
		
	// update pancreas_offer 
	pankrOffer.saveData(true);


	
	return s; 


  }

  
  // ------------------------------------------------------------------------------------------------------
  
  
public String printInfo() {
	  
	// The contraindication line depends on the stored pankr_info, not on the checkbox. The comment
	// label is taken from AdPanelFlik06.getText(8).
	String txt = "";
	// erbjudande
	txt += iSmartApp.addTableForPrinting(getText(1), pankrOffer.mOfferTable, true, true, 1);
	// donat/inte donat
	if (mAdPar.findData("pankr_info").startsWith("J")) 
		txt += rasHtmlViewer.addStringForPrinting(null, "&nbsp;&nbsp;&nbsp;" + mPankrNo.getText(), false, 1);
	// kommentar 
	String p1 = db.restoreMacString(mAdPar.findData("pancreas_komm"));
	txt += rasHtmlViewer.addStringForPrinting("", "&nbsp;&nbsp;&nbsp;" + 
			AdPanelFlik06.getText(8) + ": " + p1, false, 1);
	return txt;
}

// ------------------------------------------------------------------------------------------------------



public void addPdf(Document d) throws DocumentException {
	// Writes a heading, then one paragraph listing only the flags stored as 'J', which is skipped
	// when none is set. Allocation, offers and the comment follow. The comment is demasked before
	// restoreMacString runs.
	Paragraph p = new Paragraph();
	rasPDFeditor.addChunk(p, getText(1) + ": ", App.pdf_f1, "", App.pdf_f2, 0, 1);
	d.add(p);
	String ps = mAdPar.findData("pankr_info");
	String s = "";
	if (ps.length() > 0 && ps.charAt(0) == 'J') s+= getText(5) + ": " + App.localize(R_string.R.YES) + "  ";
	if (ps.length() > 1 && ps.charAt(1) == 'J') s+= getText(6) + ": " + App.localize(R_string.R.YES) + "  ";
	if (ps.length() > 2 && ps.charAt(2) == 'J') s+= getText(7) + ": " + App.localize(R_string.R.YES) + "  ";
	if (s.length() > 0) rasPDFeditor.addParagraph(s, d);
	pancreas.addPdf(d);
	pankrOffer.addPdf(d);
	ps = db.restoreMacString(db.demaskTabReturn(mAdPar.findData("pancreas_komm")));
	p = new Paragraph();
	rasPDFeditor.addChunk(p, App.localize("comments") + ": ", App.pdf_f1, ps, App.pdf_f2, 0, 1);
	d.add(p);
	
}

 
  



// ================================================================================================================
// ================================================================================================================
// ================================================================================================================
// ================================================================= stateChanged
	

public void stateChanged(ChangeEvent e) {
	
}


public void tableChanged(TableModelEvent e) {
	
}


public void valueChanged(ListSelectionEvent e) {
	
}


public void makeGUI() {
int y, x;

	setLocation(0, 0);
	setSize(1200, 650);
	// Absolute layout: every control is placed with explicit coordinates computed from the running
	// x and y.
	setLayout(null);
	
	Font f = App.mF9;
	TitledBorder bord = BorderFactory.createTitledBorder(getText(10));
	bord.setTitleFont(f);

	// -------------------------------------------------------
	//  Flik 8     PANKREAS
	// -------------------------------------------------------
	
	
	// kontraindication =====================================
	
	y = 10;
	// The row starts at x=20, and each later checkbox starts after the previous one's width plus a
	// gap of 10, then 15.
	mPankrNo = gui.makeJCheckBox(getText(5), x = 20, y, -1, 18, f, false, this, null, null);
	mPankrNo.addActionListener(e -> doContraindication() );
	
	mKombi = gui.makeJCheckBox(getText(6), x += mPankrNo.getWidth() + 10 , y, -1, 18, f, false, this, null, null);
	mOtx = gui.makeJCheckBox(getText(7), x += mKombi.getWidth() + 15 , y, -1, 18, f, false, this, null, null);

	mOtx.addActionListener(e -> doOtxCheck());
	

	
	
	// --- pankreas --------------------------------------------------------------
	x = 20;
	y += 20;
	// The allocation panel sits at y=30, one row below the flags.
	pancreas =  new OrganAllocPanel(this, x, y, "Pankreas: ", false, true, "#PANCREAS"); 
	
	
	// --- pankreaserbjudande --------------------------------------------------------------
	y += 25;
	pankrOffer = new OfferPanel(this, 10, y, "offer_pankreas", mAdPar);
	// The recipient panel is placed 15 pixels below the bottom of the offer panel, whose height is
	// only known after construction.
	add(pancreasRecPanel = new PancreasRecKoordPanel(25, y += 15 + pankrOffer.getHeight(), mAdPar, 1));
	
	
	// --- show recipient ------------	
	x = 35;
	// The button's y is relative to the recipient panel's height.
	y = pancreasRecPanel.getHeight() - 30;
	mShowPancreas = gui.makeJButton(getText(41), 35, y, 110, 18, f, true, null, null, null);
	mShowPancreas.addActionListener( e -> showPancreasRecipient());
	
	// tab
	// --------------------------------
	setPreferredSize(new Dimension(1400, pancreasRecPanel.getY() + pancreasRecPanel.getHeight() + 20));
	// The panel is wrapped in a scroll pane and registered as a tab of the parent. The preferred
	// height set just before reaches 20 pixels past the recipient panel, so scrolling reaches the
	// end.
	mAdPar.mNedreTab.addTab(getText(1), null, new rasScrollPane(this), getText(200));


	
	_init = true;
	
}


// -------------------------------------------------------------------------------------------------------------------


public void dimGUI(boolean dim) {
	// !dim goes to the base panel, the checkboxes, the allocation panel and the offer panel. The
	// recipient panel receives dim unchanged.
	super.dimGUI(!dim);
	mPankrNo.setEnabled(!dim);
	mKombi.setEnabled(!dim);
	mOtx.setEnabled(!dim);
	pancreas.dimGUI(!dim);
	pankrOffer.dimGUI(!dim);
	// Runs after enabling so a ticked contraindication can lock its dependents again.
	if (!dim) doContraindication();
	
	pancreasRecPanel.dimGUI(dim);
	mShowPancreas.setEnabled(false);
  }
	

/**
 * Only the base, offer and recipient panels are cleared here; the flags and the allocation panel
 * are not.
 */
public void clearGUI() {
	super.clearGUI();
	pankrOffer.clearGUI();
	pancreasRecPanel.clearGUI();

}



/**
 * Returns Swedish text when App.langStr equals "SWE" and English otherwise. Any number not
 * handled, such as 10, 41 or 200 used in makeGUI, gives "".
 */
public static String getText(int z) {
	String lang = App.langStr;
	
	switch(z) {
		case 1:  //       "Pancreas";
			if (lang.equals("SWE")) return "Pankreas";
			return "Pancreas";
		
		case 5:  //       Contraindication, no pancreas donation";
			if (lang.equals("SWE")) return "Kontraindikation/pankreas doneras inte";
			return "Contraindication, no pancreas donation";
			
		case 6:  return (lang.equals("SWE")) ? "Kombinerad med njurtx" : "Combined kidney tx";
		case 7:  return (lang.equals("SWE")) ? "\u00d6-cellsframst\u00e4llning" : "Islet extraction"; 
	}
	return "";
}


}
