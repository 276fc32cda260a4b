/*
 * Shows one examination as a row of controls: a label, a status combo, a date and time field, a
 * button that starts a new answer document, and an icon that opens a menu of saved answers of the
 * same type. All data goes through basP, the owning form taken from one of three parent tab
 * classes. setData loads stored status and date. updateData turns changed values into an SQL
 * assignment fragment that the caller adds to its own. updateExaminsMenus rebuilds the answer menu
 * from basP.mDocData, and each menu item opens its document in rasPDFeditor.
 */
package ismart.coord;

import ismart.app.App;
import ismart.base.iSmartPics;

import java.awt.Container;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import obdeRio.rasDB;
import obdeRio.rasPDFeditor;
import obdeRio.rasPanel;
import obdeRio.rasTidpunkt;

import obderio.Roles;
import obderio.crypt;
import obderio.gui;
import obderio.sql;

/**
 * Panel för status och tidpunkt för en undersökning, med knapp för nytt svar
 * och meny över sparade svar av samma typ.
 * Sqlsträngen från updateData används av den anropande programytan.
 * Klassen hämtar sina data via AdPanelFlik07, AdPanelFlik09 eller AdPanelFlik10.
 */
public class ExaminPanel extends JPanel {
  private static final long serialVersionUID = -400563851487827938L;
  public Container par = null;
  AdPanelBas        basP = null;
  private String    mTypName;
  private String    mOwnerColumn;
  private String    mColName;
  private String    mExamin;
  private JPanel    mContainer;
  /**
   * Maps each menu label, cut to 16 characters, to its document uid; a repeated label keeps only
   * the last uid, although each menu item keeps its own uid.
   */
  Hashtable<String,String> curDocUids= new Hashtable<>(); 
  private int       posX;
  private int       posY;
  private int       mWidth;
  /**
   * Kept false while values are loaded so statusChanged ignores the combo events fired during the
   * load.
   */
  private boolean   _init  = false;
  private JLabel    mTxt;
  private JLabel    mShowSvar;
  private JComboBox<String> mStatus;
  private rasTidpunkt     mDateTime;
  private JButton   mSaveSvar;
  private JPopupMenu svarMenu;
  
  public ExaminPanel(rasPanel p, JPanel container,int x,int y,int w,String typName,String examin,String db,String owTable,String owColumn, String colname) {
    par = p;
    mContainer  = container;
    mTypName    = typName;
    mColName    = colname;
    posX        = x;
    posY        = y;
    mWidth      = w;
    mOwnerColumn= owColumn;
    mExamin     = examin;
    // basP stays null for any other parent, and then every accessor below returns "" or does
    // nothing.
    if(par instanceof AdPanelFlik07)
      basP = ((AdPanelFlik07)par).mAdPar;
    else
    if(par instanceof AdPanelFlik09)
      basP = ((AdPanelFlik09)par).mAdPar;
    else
    if(par instanceof AdPanelFlik10)
        basP = ((AdPanelFlik10)par).mAdPar;
    init();
  }

  private void init(){
    // The same text is used as the tooltip for both the save button and the menu icon.
    String mTooltipText = "Ändring:  Sparaknappen används till att spara oberoende av data om tidpunkter " +
                          " Menyrutan listar us av denna typ i ordning som de sparades";
    // Komponenternas positioner är relativa till panelen
    int x=0,y=0;
    mTxt = gui.makeJLabel(mExamin+":", 0,0,mWidth,18,App.mF2,false,this,null);
    // Each x += step places the next component just right of the previous one, at its width plus a
    // 5 pixel gap.
    mStatus = gui.makeJComboBox(x+=mTxt.getWidth()+5,y,135,18,App.mF9,false,false,this,null,null);
    // Index 0 is the blank "not set" choice, so status index i in 1..5 shows getText(9+i); for
    // example index 3 shows "Done, answer expected".
    mStatus.addItem("");
    for(int i=10;i<15;i++)
      mStatus.addItem(getText(i));
    // The listener is added only after the items, so filling the combo does not trigger
    // statusChanged.
    mStatus.addActionListener(e ->  statusChanged());
    mDateTime = new rasTidpunkt("",true,x+=140,0,this,App.mF2,null);
    mSaveSvar = gui.makeJButton(getText(20),x+=mDateTime.getWidth()+5,y+1,85,16,App.mF9,true,this,null,null);
    mSaveSvar.addActionListener(e -> saveDocument() );
    mSaveSvar.setToolTipText(mTooltipText);
    mShowSvar = new JLabel();
    mShowSvar.setSize(30, 20);
    mShowSvar.setLocation(x+=mSaveSvar.getWidth()+5, y-1);
    mShowSvar.setIcon(new ImageIcon(crypt.convertStringToBinary(iSmartPics.menuBut)));
    add(mShowSvar);
    mShowSvar.setToolTipText(mTooltipText);
    
    // Skapa popup komponent
    svarMenu = new JPopupMenu(); 
    setComponentPopupMenu(svarMenu);
    // Klick på menyikonen visar menyn med sparade svar
    mShowSvar.addMouseListener(new MouseAdapter() { 
      public void mouseClicked(MouseEvent e) { 
        svarMenu.show(mShowSvar,0,0); 
      } 
    });
    
    // The panel is 86 pixels wider than the start of the icon, leaving room for the icon and a
    // margin.
    setSize( (x+86), 20);
    setLocation(posX, posY);
    setLayout(null);
    mContainer.add(this);
    _init = true;
  }

  public String findData(String colname ) {
    if( basP!=null )
      return basP.findData(colname);
    else
      return "";
  }
  
  public String getCurId( ) {
    if( basP!=null)
      return( basP.curId );
    else
      return "";
  }
  
  public void getData( ) {
    if( basP!=null)
      basP.getData( );
  }
  
  /**
   * Stored status is a digit string whose value is used directly as the combo index.
   */
  public void setData(String status,String datetid ) {
    int z;
    // Setting the index fires statusChanged, which could clear the date before showData has loaded
    // it; with _init false that call is skipped, and the explicit call at the end sets the enabled
    // state once both values are in place.
    _init = false;
    // Non-digits are removed first, so " 3 " gives index 3; a value outside 0..5, such as 7, falls
    // back to the blank choice.
    status = rasDB.removeNonNumbers(status);
    if(status.length()==0)
      z = 0;
    else {
      z = Integer.parseInt(status);
      if (z<0 || z>5)
        z=0;
    }
    mStatus.setSelectedIndex(z);
    mDateTime.showData( datetid );
    _init = true;
    statusChanged();
  }
  
  private void statusChanged( ) {
    if (!_init)
      return;
    int z = mStatus.getSelectedIndex();
    // Only "Ordered", "Done, answer expected" and "Done, answer present" (indices 2 to 4) take a
    // date, so the date is enabled and gets the focus. Blank, "Not planned" and "Could not be
    // done" disable it and clear it.
    if (z>=2 && z<=4) {
      mDateTime.doEnable(true);
      mDateTime.focusDag();
    }
    else {
      mDateTime.doEnable(false);
      if(z<2 || z==5)
        mDateTime.clearGUI( );
    }
  }
  
  public void updateExaminsMenus( ) {
    String ps;
    // The menu and the uid table are emptied first so repeated calls do not stack old entries.
    svarMenu.removeAll( );
    curDocUids.clear();
    if(basP!=null) {
      for( int i=0;i<basP.mDocData.countRows();i++) {
        // Column 1 holds the document type, column 2 its label and column 0 its uid.
        ps = basP.mDocData.getField(i,1);
        ps = noBlankToLower(ps);      // Tag bort blanka och tillbaka till lower case
        // Only the row's type has spaces removed, and it is matched as a prefix; for example with
        // mTypName "EKG" a row type "EKG 2" becomes "ekg2" and matches.
        if(ps.startsWith(mTypName.toLowerCase())) {
          ps = basP.mDocData.getField(i,2);         // ladda svars label 
          if(ps.length()>16)
            ps = ps.substring(0,16);
          // Copied into a final local so each item's listener opens its own document.
          final String uid = basP.mDocData.getField(i,0);
          curDocUids.put(ps, uid );
          JMenuItem itm = svarMenu.add(ps);
          itm.setFont(App.mF9);
          itm.addActionListener(e -> { 
            getDocument(uid); 
          } );
        }
      }
    }
  }
  
  private String noBlankToLower(String s) {
    String ps = "";
    char c;
    for(int i=0;i<s.length();i++) {
      c = s.charAt(i);
      if(c!=' ')
        ps+=c;
    }
    return ps.toLowerCase();
  }

  /**
   * ostr is the caller's SQL fragment so far; the status and date parts are appended to it with ",
   * " only when one of them has changed, otherwise ostr comes back unchanged.
   */
  public String updateData(String ostr) {
    String s="";  
    String s1= String.valueOf(mStatus.getSelectedIndex());
    // The blank choice is stored as an empty value rather than "0".
    if(s1.equals("0")) s1="";
    // Both columns are named from mColName with the suffixes _st and _tidp, and findData gives the
    // stored value to compare with.
    s = sql.updSQLstr_int(s, mColName+"_st",findData(mColName+"_st"),s1);
    s1 = mDateTime.makeTidpunktStr();
    s = mDateTime.testTidpunktUpdate(s,findData(mColName+"_tidp"),mColName+"_tidp");
    if( s.length()>0 ) {
      if( ostr.length()>0) ostr+=", ";
      ostr+=s;
    }
    return( ostr );
  }

  private void saveDocument() {
    // The empty first argument opens a new document; getDocument passes an existing uid in this
    // place. The document is linked through the id, birthdate and scandianr of the current form,
    // and it is editable only for the KOORD role outside a guest database.
    new rasPDFeditor("",
        mTypName,
        "",
        new String[]{"PU","ddonor_bas",mOwnerColumn},
        new String[]{(basP==null)?"":basP.findData("id"),
                     (basP==null)?"":basP.findData("birthdate"),
                     (basP==null)?"":basP.findData("scandianr")},
        Roles.findRoles(Roles.ROLES.KOORD) && ((basP==null)?false:!(basP.isGuestDB)), 
        this);
  }

  private void getDocument(String uid) {
    if( basP!=null && uid!=null)
    new rasPDFeditor(uid,mTypName,"",
        new String[]{"PU","ddonor_bas",mOwnerColumn},
        new String[]{(basP==null)?"":basP.findData("id"),
                     (basP==null)?"":basP.findData("birthdate"),
                     (basP==null)?"":basP.findData("scandianr")},
        Roles.findRoles(Roles.ROLES.KOORD) && ((basP==null)?false:!(basP.isGuestDB)), 
        this);
  }
  
  public void dimGUI(boolean dim) {
    mTxt.setEnabled(dim);
    mStatus.setEnabled(dim);
    mSaveSvar.setEnabled(dim);
    // Enabling leaves the date as it was, because statusChanged decides whether the date may be
    // enabled.
    if (!dim)
        mDateTime.setEnabled(dim);
  }
  
  public void clearGUI() {
    mStatus.setSelectedIndex(0);
    mDateTime.clearGUI();
  }
  
  /**
   * Codes 10 to 14 are the status choices and 20 is the button label; Swedish text is used only
   * when langStr is "SWE", and any other code gives "".
   */
  public static String getText(final int z) {
    String langStr = App.langStr;
    switch (z) {
      case 10:
        if (langStr.equals("SWE")) return("Planeras inte");
        return("Not planned");   
      case 11:
        if (langStr.equals("SWE")) return("Beställd, tidpunkt:");
        return("Ordered at:");   
      case 12:
        if (langStr.equals("SWE")) return("Utfört, svar väntas:");
        return("Done, answer expected:");   
      case 13:
        if (langStr.equals("SWE")) return("Utfört, svar finns");
        return("Done, answer present");   
      case 14:
        if (langStr.equals("SWE")) return("Kunde inte utföras");
        return("Could not be done");   
      case 20:
        if (langStr.equals("SWE")) return("Nytt svar");
        return("New answer");   
    }
    return("");
  }
  
}
