/*
 * Builds the application's Swing menu bar and turns menu clicks into new tabs, dialogs or app
 * actions. The constructor creates every menu and item, most of them disabled and with empty
 * titles; setMenuTexts then fills in titles from getText in the login language, and dimMenus
 * enables items from login state, privileges, roles, database and user. actionPerformed,
 * registered on most items, matches the event source against the item fields and forwards any
 * unmatched command to the panel in the selected tab. addMenuToBar and removeMenuFromBar let other
 * code change the bar while keeping the version menu and infoMenu at its end.
 */
package ismart.app;

import ismart.admin.CodeSystemPanel;
import ismart.admin.DbEnhetPanel;
import ismart.admin.ImportExportPanel;
import ismart.admin.LoggPanel;
import ismart.admin.StepAnalysPanel;
import ismart.admin.UserPrivPanel;
import ismart.base.changePasswordDialog;
import ismart.base.iSmartApp;
import ismart.coord.AD_Table_Panel;
import ismart.coord.DCDrapportDialog;
import ismart.coord.NatPrioPanel;
import ismart.coord.OrganBalansPanel;
import ismart.ldonor.LDadmin;
import ismart.ldonor.LDnjure;
import ismart.lurecip.LuTxRecipPanel;
import ismart.nrecip.NTxStatistik;
import ismart.nrecip.NTxVantelista;
import ismart.nrecip.NjTxRecipPanel;
import ismart.nrecip.NjurTxAdmin;
import ismart.parecip.PaTxRecipPanel;
import ismart.tx.StatistikTotalt;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.swing.Box;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;

import obdeRio.rasPanel;
import obdeRio.rasScrollPane;

import obderio.Privileges;
import obderio.R_string;
import obderio.Roles;
import obderio.UI.ICD10;

public class Menus implements ActionListener {
   /**
    * Read once at construction, so App.mApp must already be set; the constructor calls setJMenuBar
    * on it.
    */
   App mApp = App.mApp;
   public JMenuBar mBar;
   public JMenu    sMenu,ddMenu,nrMenu,ldMenu,adMenu,vMenu,ntxMenu,statMenu,infoMenu,manualMenu;
   /**
    * Submenus of manualMenu; null until the constructor builds them.
    */
   public JMenu    manAdMenu=null,manStatMenu=null;
   /**
    * Static, so other code can reach them without a Menus reference; each new Menus replaces them.
    */
   public static JMenuItem loginItem,pwItem,quitItem;
   public JMenuItem koordItem2,ddminiItem,orgbalItem,urgreqItem,dcdItem;
   public JMenuItem ntxrecItem,patxrecItem,lutxrecItem,ntxvlItem,ntxutrItem,ntxadminItem,ntxbokItem,stat1Item,stat2Item,nldItem,nLdAdminItem;
   public JMenuItem stepItem,userItem,dbItem,codeItem,impexpItem,loggItem,abokItem,icdItem,sithsItem2;
   /**
    * secureItem has no listener: its state is only read on demand through isSecure. debugItem
    * clicks reach actionPerformed but match no branch there, so they are forwarded to the selected
    * tab's panel.
    */
   public JCheckBoxMenuItem secureItem,debugItem;
   public JMenuItem javaItem,userprivItem,recuppfItem;
   
   public Menus() {
      mBar = new JMenuBar();
      // Give the top menubar a bit more height
      mBar.add(Box.createRigidArea(new Dimension(0,App.scale(20))));

      // make1Menu appends to mBar, so creation order is the left-to-right order on the bar. Titles
      // start empty and are set by setMenuTexts.
      sMenu = make1Menu("");
      // Only the login and quit items start enabled; the rest wait for dimMenus(true).
      loginItem = makeMenuItem("",true,sMenu,this);
      pwItem = makeMenuItem("",false,sMenu,this);
      sMenu.addSeparator();
      quitItem = makeMenuItem("",true,sMenu,this);

      ddMenu = make1Menu("");
      koordItem2 = makeMenuItem("",false,ddMenu,this);
      ddminiItem = makeMenuItem("",false,ddMenu,this);

      ddMenu.addSeparator();
      orgbalItem = makeMenuItem("",false,ddMenu,this);
      urgreqItem = makeMenuItem("",false,ddMenu,this);
      ddMenu.addSeparator();
      dcdItem = makeMenuItem("",false,ddMenu,this);

      // ntxMenu and statMenu are first appended to mBar, but a Swing component has one parent, so
      // nrMenu.add below moves them out of the bar into nrMenu.
      ntxMenu = make1Menu("");
      ntxrecItem = makeMenuItem("",false,ntxMenu,this);
      ntxutrItem = makeMenuItem("",false,ntxMenu,this);

      statMenu = make1Menu("");
      stat1Item = makeMenuItem("",false,statMenu,this);
      stat2Item = makeMenuItem("",false,statMenu,this);

      nrMenu = make1Menu("");
      ntxvlItem = makeMenuItem("",false,nrMenu,this);
      // Adding ntxMenu here takes it off the top bar and places it second in nrMenu, after the
      // waiting-list item.
      nrMenu.add(ntxMenu);
      patxrecItem = makeMenuItem("",false,nrMenu,this);
      lutxrecItem = makeMenuItem("",false,nrMenu,this);
      ntxadminItem = makeMenuItem("",false,nrMenu,this);
      nrMenu.add(statMenu);
      nrMenu.addSeparator();
      ntxbokItem = makeMenuItem("",false,nrMenu,this);

      ldMenu = make1Menu("");
      nldItem = makeMenuItem("",false,ldMenu,this);
      nLdAdminItem = makeMenuItem("",false,ldMenu,this);
      ldMenu.addSeparator();
      stepItem = makeMenuItem("",false,ldMenu,this);

      adMenu = make1Menu("");
      // Built directly rather than through makeMenuItem, with a fixed unscaled font size, and
      // enabled by default.
      secureItem = new JCheckBoxMenuItem("");
      secureItem.setFont(new Font("Verdana",Font.PLAIN,9));
      adMenu.add(secureItem);
      debugItem = new JCheckBoxMenuItem("");
      debugItem.setFont(new Font("Verdana",Font.PLAIN,9));
      debugItem.addActionListener(this);
      adMenu.add(debugItem);
      adMenu.addSeparator();
      userItem  = makeMenuItem("",false,adMenu,this);
      impexpItem  = makeMenuItem("",false,adMenu,this);
      loggItem  = makeMenuItem("",false,adMenu,this);
      codeItem  = makeMenuItem("",false,adMenu,this);
      dbItem  = makeMenuItem("",false,adMenu,this);
      adMenu.addSeparator();
      abokItem  = makeMenuItem("",false,adMenu,this);      
      icdItem = makeMenuItem("",false,adMenu,this);

      // manualMenu, manStatMenu and manAdMenu also pass through the bar and end up nested:
      // manualMenu inside vMenu, the other two inside manualMenu.
      manualMenu = make1Menu("Manual");
      // A null listener adds no listener, so this item calls only its lambda and never reaches
      // actionPerformed.
      javaItem = makeMenuItem(App.localize(R_string.R.LOGIN),true,manualMenu,null);      
      javaItem.addActionListener(e -> openManualFile("/manual/login.pdf"));
      // userprivItem is reassigned under manAdMenu a few lines down, so later uses of the field
      // refer to that Administration item, not to this one.
      userprivItem = makeMenuItem("YASWA synkronisering",true,manualMenu,null);
      userprivItem.addActionListener(e -> openManualFile("/manual/yaswasync.pdf"));

      manStatMenu = make1Menu("Statistik");
      manualMenu.add(manStatMenu);
      recuppfItem = makeMenuItem(getText(120),true,manStatMenu,null);      
      recuppfItem.addActionListener(e -> openManualFile("/manual/uppf_recip.pdf"));

      manAdMenu = make1Menu("Administration");
      manualMenu.add(manAdMenu);
      userprivItem = makeMenuItem(getText(64),false,manAdMenu,null);
      userprivItem.addActionListener(e -> openManualFile("/manual/users_priv.pdf"));

      // The version menu is titled with App.verStr and holds only the manual menu; addMenuToBar
      // keeps it behind any added menus.
      vMenu = make1Menu(App.verStr);
      vMenu.add(manualMenu);
      
      mApp.setJMenuBar(mBar);
   }

   /**
    * Creates a top-level menu in the small app font and appends it to mBar straight away.
    */
   private JMenu make1Menu(String s) {
      JMenu m = new JMenu(s);
      m.setFont(App.mF9);
      mBar.add(m);
      return m;
   }
      
   /**
    * Static so other classes can build items in the same style. The font is scaled through
    * App.scale, and the item is added to the given menu before it is returned.
    */
   public static JMenuItem makeMenuItem(String text,boolean enab,JMenu meny,ActionListener list) {
      JMenuItem item = new JMenuItem(text);
      item.setFont(new Font("Verdana",Font.PLAIN,App.scale(9)));
      item.addActionListener(list);
      item.setEnabled(enab);
      meny.add(item);
      return item;
   }   

   /**
    * Must run once App.loginData.language is set, because getText reads it; the menus created with
    * empty titles get their text only here.
    */
   public void setMenuTexts() {
      sMenu.setText(getText(1));
      loginItem.setText(getText(2));
      pwItem.setText(getText(3));
      quitItem.setText(getText(4));
      
      ddMenu.setText(getText(10));
      koordItem2.setText(getText(11));
      ddminiItem.setText(getText(12));
      orgbalItem.setText(getText(14));
      urgreqItem.setText(getText(15));

      ntxMenu.setText(getText(80));
      statMenu.setText(getText(25));
      stat1Item.setText(getText(90));
      stat2Item.setText(getText(91));

      nrMenu.setText(getText(20));
      ntxutrItem.setText(getText(21));
      ntxvlItem.setText(getText(22));
      ntxrecItem.setText(getText(23));
      ntxadminItem.setText(getText(27));
      lutxrecItem.setText(getText(26));
      patxrecItem.setText(getText(28));
      ntxbokItem.setText(getText(24));
      icdItem.setText(getText(70));

      ldMenu.setText(getText(30));
      nldItem.setText(getText(31));
      nLdAdminItem.setText(getText(32));
      
      adMenu.setText(getText(60));
      secureItem.setText(getText(68));
      debugItem.setText(getText(75));
      abokItem.setText(getText(62));

      stepItem.setText(getText(69));
      dcdItem.setText(getText(72));
      userItem.setText(getText(64));
      impexpItem.setText(getText(66));
      loggItem.setText(getText(67));
      dbItem.setText(getText(65));
      codeItem.setText(getText(71));
   }

   /**
    * show true means logged in: the login item becomes "Disconnect" (key 6) and access follows
    * privileges; false restores "Connect to..." (key 2) and the version title, and disables nearly
    * everything.
    */
   public void dimMenus(boolean show) {
      if (show) loginItem.setText(getText(6));
      else {
         loginItem.setText(getText(2));
         vMenu.setText(App.verStr);
      }
      pwItem.setEnabled(show);
      
      // All three stay false while logged out, so privileges, database and roles are queried only
      // when show is true.
      boolean koord=false,dmc=false,iva=false;
      if (show) {
    	  koord = App.privileges.maySelect(Privileges.PRIVILEGES.PRIV_CD);
          dmc   = App.getDB().equals("DM");
          iva = Roles.findRoles(Roles.ROLES.IVA);
      }
      // The isMaster term sits outside the show test: with show=false and isMaster=true,
      // false||true gives true, so the menu stays enabled while all its items are disabled.
      ddMenu.setEnabled(show && (koord || dmc || iva) || App.isMaster);
      koordItem2.setEnabled(show && (koord || iva || App.isMaster));
      ddminiItem.setEnabled(show && koord);
      orgbalItem.setEnabled(show && koord);
      urgreqItem.setEnabled(show && koord);

      boolean b = show && App.privileges.maySelect(Privileges.PRIVILEGES.PRIV_NJURTX);
      nrMenu.setEnabled(b);
      ntxutrItem.setEnabled(b);
      ntxvlItem.setEnabled(b);
      ntxrecItem.setEnabled(b);
      ntxadminItem.setEnabled(b);
      stat1Item.setEnabled(b);
      stat2Item.setEnabled(b);
      // The booking book is enabled only when the login unit is "mast", whatever the kidney
      // privilege.
      ntxbokItem.setEnabled(show && App.loginData.unit.equals("mast"));

      b = show && App.privileges.maySelect(Privileges.PRIVILEGES.PRIV_NJURTX);
      lutxrecItem.setEnabled(b);
      patxrecItem.setEnabled(b);

      b = show && App.privileges.maySelect(Privileges.PRIVILEGES.PRIV_LD);
      ldMenu.setEnabled(b);
      nldItem.setEnabled(b);
      nLdAdminItem.setEnabled(b);
      stepItem.setEnabled(b);

      // b holds a fixed match on the login user id, with some ids compared case-insensitively;
      // together with the DM database it decides the DCD report item.
      b = iSmartApp.getUser().equals("100001") || iSmartApp.getUser().equals("testuser") ||
              iSmartApp.getUser().equals("100002") || iSmartApp.getUser().toLowerCase().equals("usera01") ||
      	   iSmartApp.getUser().toUpperCase().equals("9AAA") || iSmartApp.getUser().toUpperCase().equals("9BBB");
      dcdItem.setEnabled(show && (b || dmc));
      
      // userItem and loggItem need b; impexpItem also needs the "mast" unit or master; dbItem
      // needs master only; codeItem needs master or the CODESYSTEM role in App.rolesStr.
      b = show && (Roles.findRoles(Roles.ROLES.ADMIN) || Roles.findRoles(Roles.ROLES.IMMUNOLOG) || App.isMaster());
      adMenu.setEnabled(show);
      abokItem.setEnabled(show);
      icdItem.setEnabled(show);
      userItem.setEnabled(b);
      impexpItem.setEnabled(b && (App.loginData.unit.equals("mast") || App.isMaster()));
      loggItem.setEnabled(b);
      dbItem.setEnabled(show && App.isMaster());
      codeItem.setEnabled(show && (App.isMaster() || Roles.findRoles(Roles.ROLES.CODESYSTEM, App.rolesStr)));
      // Not gated by show, so for this database and user ldMenu and stepItem end up enabled after
      // either call.
      if (App.getDB().equals("GB") && iSmartApp.getUser().equals("100003")) {
        ldMenu.setEnabled(true);
        stepItem.setEnabled(true);
      }
      
      // Sets visibility, not enablement, and ignores show, so for these users the item stays
      // visible after logout.
      b = App.isMaster || iSmartApp.getUser().equals("100001");
      debugItem.setVisible(b);
      
      // Refers to the Administration manual item and does not depend on show; only the ADMIN role
      // result counts.
      userprivItem.setEnabled(Roles.findRoles(Roles.ROLES.ADMIN));
   }

   /**
    * Removes vMenu and infoMenu, appends m, then puts them back so they stay after every added
    * menu. Re-setting the menu bar on the frame makes it show the change. Does nothing before mBar
    * exists.
    */
   public void addMenuToBar(JMenu m) {
      if (mBar==null) return;

      mBar.remove(vMenu);
      if (infoMenu!=null) mBar.remove(infoMenu);
      mBar.add(m);
      mBar.add(vMenu);
      if (infoMenu!=null) mBar.add(infoMenu);
      mApp.setJMenuBar(mBar);
   }

   /**
    * Removing a menu not on the bar leaves the bar as it was; the bar is still re-set on the
    * frame.
    */
   public void removeMenuFromBar(JMenu m) {
      if (mBar==null) return;
      
      mBar.remove(m);
      mApp.setJMenuBar(mBar);
   }

   /**
    * Reads the check box when asked; nothing is stored elsewhere on toggle.
    */
   public boolean isSecure() { return secureItem.isSelected(); }
   
   /**
    * Desktop.open needs a file, so the PDF bundled as a classpath resource is copied to a temp
    * file first. Any failure is logged through out and a stack trace, never thrown to the caller.
    */
   private void openManualFile(String path) {
      try {
    	 out("Enter openManualFile");
         // Returns null for a missing resource; the first read then throws and ends in the catch
         // block with nothing opened.
         InputStream input = App.mApp.getClass().getResourceAsStream(path);
         out("--inputstream created to "+path);
         // Each call makes a new temp file; deleteOnExit removes it only when the JVM ends, so
         // repeat opens leave several files until then.
         File temp = File.createTempFile("wtx_manual_temp__", ".pdf");
         temp.deleteOnExit();
         out("--temp file created");

         OutputStream out = new FileOutputStream(temp);
         byte[] b = new byte[1024];
         // Copies in 1024-byte chunks until read returns -1; only the count read is written, so a
         // short final chunk writes no stale bytes.
         for (int read; (read = input.read(b)) != -1;) {
             out.write(b, 0, read);
         }
         out("--temp file written");
         out.close();
         input.close();

         Desktop.getDesktop().open(temp);
      } catch (Exception e) {
        out("--ERROR "+e.toString());
        e.printStackTrace();
      }
      out("Leaving openManualFile");
   }

   /**
    * Each known key returns Swedish when the language is exactly "SWE" and English for any other
    * value; a key without a case, such as 8, returns "". Example: getText(4) gives "Avsluta" for
    * "SWE" and "Quit" otherwise.
    */
   public static String getText(int z) {
       // Throws if loginData or its language is null, so call only after login data exists.
       String langStr = App.loginData.language;
       switch (z) {
       case  1: if (langStr.equals("SWE"))  return "Arkiv";else return "File";
       case  2: if (langStr.equals("SWE"))  return "Anslut till...";else return "Connect to...";
       case  3: if (langStr.equals("SWE"))  return "\u00c4ndra l\u00f6senord";else return "Change password";
       case  4: if (langStr.equals("SWE"))  return "Avsluta";else return "Quit";
       case  5: if (langStr.equals("SWE"))  return "Inte ansluten";else return "Not connected";
       case  6: if (langStr.equals("SWE"))  return "Koppla ner";else return "Disconnect";
       case  7: if (langStr.equals("SWE"))  return "Inloggad som ";else return "Logged in as ";
       case 10: if (langStr.equals("SWE"))  return "Avliden donator";else return "Deceased donor";
       case 11: if (langStr.equals("SWE"))  return "Koordinering";else return "Coordination";
       case 12: if (langStr.equals("SWE"))  return "Organimport";else return "Organ import";
       case 13: if (langStr.equals("SWE"))  return "Koordinering AD";else return "Coordination DD";
       case 14: if (langStr.equals("SWE"))  return "Organbalans";else return "Organ balance";
       case 15: if (langStr.equals("SWE"))  return "Nationell prio";else return "National prio";
       case 16: if (langStr.equals("SWE"))  return "Nationell prio - nytt";else return "National prio - new";
       case 20: if (langStr.equals("SWE"))  return "Recipient";else return "Recipient";
       case 21: if (langStr.equals("SWE"))  return "Utredning";else return "Check-up";
       case 22: if (langStr.equals("SWE"))  return "V\u00e4ntelista";else return "Waiting list";
       case 23: if (langStr.equals("SWE"))  return "Njurrecipient";else return "Kidney recipient";
       case 24: if (langStr.equals("SWE"))  return "Bokningsbok";else return "Booking book";
       case 25: if (langStr.equals("SWE"))  return "Statistik";else return "Statistics";
       case 26: if (langStr.equals("SWE"))  return "Lungrecipient";else return "Lung recipient";
       case 27: if (langStr.equals("SWE"))  return "S\u00f6kningar/lista";else return "Search/list";
       case 28: if (langStr.equals("SWE"))  return "Pankreasrecipient";else return "Pancreas recipient";
       case 30: if (langStr.equals("SWE"))  return "Levande njurdonator";else return "Living kidney donor";
       case 31: if (langStr.equals("SWE"))  return "Njurdonator";else return "Kidney donor";
       case 32: if (langStr.equals("SWE"))  return "LD Administration";else return "LD Administration";
       case 60: if (langStr.equals("SWE"))  return "Administration";else return "Administration";
       case 61: if (langStr.equals("SWE"))  return "Administration";else return "Administration tools";
       case 62: if (langStr.equals("SWE"))  return "Adressbok";else return "Addresses";
       case 63: if (langStr.equals("SWE"))  return "Manual (hemsidan)";else return "Manual (webpage)";
       case 64: if (langStr.equals("SWE"))  return "Anv\u00e4ndare och beh\u00f6righeter";else return "Users and PRIVILEGES";
       case 65: if (langStr.equals("SWE"))  return "Databaser och enheter";else return "Databases and units";
       case 66: if (langStr.equals("SWE"))  return "Import och export";else return "Imports and exports";
       case 67: if (langStr.equals("SWE"))  return "Logg kontroll";else return "Logg control";
       case 68: if (langStr.equals("SWE"))  return "Sekretessl\u00e4ge";else return "Privacy mode";
       case 69: if (langStr.equals("SWE"))  return "STEP k\u00f6rning";else return "STEP runtime";
       case 70: if (langStr.equals("SWE"))  return "ICD-10 katalog";else return "ICD-10 catalogue";
       case 71: if (langStr.equals("SWE"))  return "Kodsystemet";else return "Code system";
       case 72: if (langStr.equals("SWE"))  return "Rapport DCD";else return "Report DCD";
       case 75: if (langStr.equals("SWE"))  return "Sl\u00e5 p\u00e5 debugging";else return "Enable debugging";
       case 80: if (langStr.equals("SWE"))  return "Njurtransplantation";else return "Kidney transplantation";
       case 90: if (langStr.equals("SWE"))  return "Statistik organ";else return "Organ statistics";
       case 91: if (langStr.equals("SWE"))  return "\u00c5rssammanfattning";else return "Year data";
      case 100: if (langStr.equals("SWE"))  return "Uppkopplingen st\u00e4ngdes p.g.a. l\u00e5ng inaktivitet";else return "The connection was closed due to long period of inactivity";
      case 110: if (langStr.equals("SWE"))  return "Klicka f\u00f6r att skapa Java Web Start Applikation";else return "Click to create Java Web Start Application";
      case 111: if (langStr.equals("SWE"))  return "S\u00e4kert att starta Java Web Start Applikation och st\u00e4nga aktuell?";else return "Certain to create Java Web Start Application and stop current?";
      case 120: if (langStr.equals("SWE"))  return "Uppf\u00f6ljning recipient";else return "Follow-up recipient";
       }
       // Reached only for keys with no case.
       return "";
   }
   
   @Override
   public void actionPerformed(ActionEvent e) {
      // Sources are compared by reference, so each branch matches one specific item field.
      if (e.getSource()==quitItem) App.onExit();
      else if (e.getSource()==pwItem) {
         changePasswordDialog d = new changePasswordDialog(mApp,getText(3));
         d.setData(App.loginData.language);
         d.setVisible(true);
      }
      else if (e.getSource()==loginItem) {
         // When connected this is a disconnect: if App.scanAppTabExiting returns false, nothing
         // changes; otherwise login is cancelled and the menus dimmed.
         if (LoginThread.socket_isConnected()) {
            if (!App.scanAppTabExiting()) return;
            App.cancelLogin(" ");
            dimMenus(false);
         }
         else {
            // When not connected, whichever login window exists is brought back; either check can
            // match, or both.
            if (LoginThread.w!=null) App.loginThread.activate();
            if (LoginThread.loginW_2!=null) LoginThread.loginW_2.activate();
         }
      }
      else if (e.getSource()==koordItem2) new AD_Table_Panel(mApp.mAppTab);
      else if (e.getSource()==orgbalItem) new OrganBalansPanel(mApp.mAppTab);
      else if (e.getSource()==urgreqItem) new NatPrioPanel(mApp.mAppTab);
      else if (e.getSource()==ntxutrItem) iSmartApp.makeNjTxUtredW();
      else if (e.getSource()==ntxvlItem) App.ntxVL =  new NTxVantelista(mApp.mAppTab);
      else if (e.getSource()==ntxrecItem) new NjTxRecipPanel(mApp.mAppTab);
      else if (e.getSource()==ntxadminItem) new NjurTxAdmin(mApp.mAppTab);
      else if (e.getSource()==patxrecItem) new PaTxRecipPanel(mApp.mAppTab);
      else if (e.getSource()==lutxrecItem) new LuTxRecipPanel(mApp.mAppTab);
      else if (e.getSource()==stat1Item) {
        // For the AD database this item does nothing.
        if (!App.getDB().equals("AD")) new NTxStatistik(mApp.mAppTab);
      }
      else if (e.getSource()==stat2Item) {
        if (!App.getDB().equals("AD")) new StatistikTotalt(mApp.mAppTab);
      }
      else if (e.getSource()==ntxbokItem) StatFunc.showBoknBok(true);
      else if (e.getSource()==nldItem) new LDnjure(mApp.mAppTab);
      else if (e.getSource()==abokItem) StatFunc.showAdressBok(true);
      else if (e.getSource()==icdItem) new ICD10("",null,true,mApp);
      else if (e.getSource()==dcdItem) {
        // The dialog is created on the first click and kept in App.mDcdW; later clicks only show
        // the same instance again.
        if (App.mDcdW == null) App.mDcdW = new DCDrapportDialog();
        else App.mDcdW.setVisible(true);
      }
      else if (e.getSource()==userItem) {
        new UserPrivPanel(mApp.mAppTab);
        // Selects the last tab, so the newest tab comes to the front.
        mApp.mAppTab.setSelectedIndex(mApp.mAppTab.getTabCount()-1);
      }
      else if (e.getSource()==impexpItem) {
        // The tab is added here with its localized title; its panel fills the tab pane's current
        // size.
        mApp.mAppTab.addTab(getText(66),null,new ImportExportPanel(
          0,0,mApp.mAppTab.getWidth(),mApp.mAppTab.getHeight(),
          null,null,'n',null,mApp.mAppTab),"");
        mApp.mAppTab.setSelectedIndex(mApp.mAppTab.getTabCount()-1);
      }
      else if (e.getSource()==loggItem) {
        mApp.mAppTab.addTab(getText(67),null,new LoggPanel(
          0,0,mApp.mAppTab.getWidth(),mApp.mAppTab.getHeight(),
          null,null,'n',null,mApp.mAppTab),"");
        mApp.mAppTab.setSelectedIndex(mApp.mAppTab.getTabCount()-1);
      }
      else if (e.getSource()==dbItem) {
        new DbEnhetPanel(mApp.mAppTab);
        mApp.mAppTab.setSelectedIndex(mApp.mAppTab.getTabCount()-1);
      }
      else if (e.getSource()==codeItem) {
        mApp.mAppTab.addTab(getText(71),null,new CodeSystemPanel(
          0,0,mApp.mAppTab.getWidth(),mApp.mAppTab.getHeight(),
          null,null,'n',null,mApp.mAppTab),"");
        mApp.mAppTab.setSelectedIndex(mApp.mAppTab.getTabCount()-1);
      }
      else if (e.getSource()==stepItem) new StepAnalysPanel(mApp.mAppTab);
      else if (e.getSource()==nLdAdminItem) new LDadmin(mApp.mAppTab);
      else {
         // Forward other menu commands to the panel in the selected tab
         Component c = mApp.mAppTab.getComponentAt(mApp.mAppTab.getSelectedIndex());
         // Panel type is judged by the toString prefix of the selected component, not by
         // instanceof. Commands whose component matches neither prefix, or is null, are dropped.
         if (c!=null && c.toString().startsWith("obdeRio.rasScrollPane")) 
            ((rasScrollPane)c).menuItemSelected(e.getActionCommand());
         else if (c!=null && c.toString().startsWith("obdeRio.rasPanel")) 
                 ((rasPanel)c).menuItemSelected(e.getActionCommand());
      }
   }

   /**
    * Routes trace text to App.addInfoText; used by openManualFile for its progress and error
    * lines.
    */
   public static void out(String s) { App.addInfoText(s); }
   
}
