package ismart.parecip;

import ismart.app.App;
import ismart.app.Menus;
import ismart.base.iSmartApp;
import ismart.nrecip.NjTxFupLabDialog;
import ismart.nrecip.NjTxRecipPanel;
import ismart.nrecip.NjurTxPanel;
import ismart.tx.TxBasimmDialog;
import ismart.tx.TxComplicationDialog;
import ismart.tx.TxFupIsDialog;
import ismart.tx.TxRecIdPanel;
import ismart.tx.TxRejectionDialog;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasHtmlViewer;
import obdeRio.rasPanel;
import obdeRio.rasScrollPane;
import obdeRio.rasTxDateInputDialog;

import obderio.Privileges;
import obderio.R_string;
import obderio.Roles;
import obderio.db;

public class PaTxRecipPanel extends rasPanel  implements ChangeListener {


	private static final long serialVersionUID = 1851229161173106559L;
	App         mApp = App.mApp;
	public   String curId = "";
	public   int curTxno = 0;
	String curIdStr = ""; 
	
	boolean isInit  = false;
	boolean isOpVis = false;
	boolean isComplVis = false;
	boolean isRejVis = false;
	boolean isFupIsVis = false;
	boolean isFupLabVis = false;
	boolean isBasimmVis = false;
	
	
	// RasDataDesc
    public rasDataDescriptor mDataDesc;
    public String sqlTable = "pancreas_tx";
    
	public JMenu flikMenu;
	
	public JMenuItem mMPatNewTxItem;
	public JMenuItem mNewCompItem;
	public JMenuItem mNewRejItem;
	public JMenuItem mNewCommItem;
	public JMenuItem mNewLabItem;
	public JMenuItem mNewIsItem;
	public JMenuItem mMPatBlockRegItem;
	public JMenuItem mMPatPrintItem;
	public JMenuItem saveItem;
	
	// Panels
	JTabbedPane        mTxTab;
	TxRecIdPanel       mIdPanel;
	public PankreasTxPanel  mTxPanel;
	
	public PaTxOpDialog mOpDialog = null;
	public TxComplicationDialog mComplDialog = null;
	public TxRejectionDialog mRejDialog = null;
	public TxFupIsDialog mFupIsDialog = null;
	public NjTxFupLabDialog mFupLabDialog = null;
	public  TxBasimmDialog mBasimmDialog = null;
	
//------------------------------------------------------------------------------------	
//
// constructor
//
//------------------------------------------------------------------------------------	
		  public PaTxRecipPanel(JTabbedPane flik)
		  {
			  // no image 	  
		   super(0,0,flik.getWidth(),flik.getHeight(), null, null, 'n',null,flik); 
		
			// setup RasDataDesc
		      mDataDesc = new rasDataDescriptor(new String[] { "PU.dbo.unique_id","smart_id" }, false);
		      mDataDesc.setOnColHash("PU.dbo.unique_id", "uid", false);
		      mDataDesc.setOnColHash("smart_id", "id", true);
		      mDataDesc.addChildTables(new String[] {sqlTable, "PU.dbo.virusSerologi",
		    		  "PU.dbo.HLAtype", "smart_comp",
		    		  "smart_rej", "smart_fu_is", "smart_fu_lab" });
		      mDataDesc.getChildDescriptor(sqlTable).setOrderString("txno");
		      mDataDesc.getChildDescriptor("smart_comp").setOrderString("date");
		      mDataDesc.getChildDescriptor("smart_rej").setOrderString("date");
		      mDataDesc.getChildDescriptor("smart_fu_is").setOrderString("date");
		      mDataDesc.getChildDescriptor("smart_fu_lab").setOrderString("date");
		      mDataDesc.setAutocorrect_all(true);

		  
		        makeGUI();
		        clearGUI();
		        mIdPanel.reset();
		        
		        setVisible(true);
		  }

//------------------------------------------------------------------------------------	
//
// close method
//
//------------------------------------------------------------------------------------	
	
	  
	  public   boolean close()
	  {
		  App.mMenus.removeMenuFromBar(flikMenu);
		  mIdPanel.closeW();
		  
		  // close subwindows
		  mOpDialog.setVisible(false);
		  if (mComplDialog != null) {
			  mComplDialog.setVisible(false);
			  mComplDialog = null;
		  }
		  if (mRejDialog != null) {
			  mRejDialog.setVisible(false);
			  mRejDialog = null;
  	      }
		  if (mFupIsDialog != null) {
	           mFupIsDialog.setVisible(false);
			   mFupIsDialog = null;
		  }
		  if (mFupLabDialog != null) {
			  mFupLabDialog.setVisible(false);
			  mFupLabDialog = null;
		  }
		  if (mBasimmDialog != null) {
			  mBasimmDialog.setVisible(false);
			  mBasimmDialog = null;
		  }
		  
		  
		  // Parecip specifik action
		  
		  // nothing
		  
	    return true;
	  }

//------------------------------------------------------------------------------------	
//
// enter method
//
//------------------------------------------------------------------------------------	
	  
	  
	  public   void enter()
	  {
		  App.mMenus.addMenuToBar(flikMenu);
		  mIdPanel.enterW();

		  // open subwindows
		  mOpDialog.setVisible(isOpVis);
		  if (mComplDialog != null) 
            mComplDialog.setVisible(isComplVis);
		  if (mRejDialog != null)
           mRejDialog.setVisible(isRejVis);
		  if (mFupIsDialog != null)
            mFupIsDialog.setVisible(isFupIsVis);
		  if (mFupLabDialog != null)
			  mFupLabDialog.setVisible(isFupLabVis);
		  if (mBasimmDialog != null)
			  mBasimmDialog.setVisible(isBasimmVis);
		   
	  }

//------------------------------------------------------------------------------------	
//
// leave method
//
//------------------------------------------------------------------------------------	
	  
	  
	  public  void leave()
	  {
		  App.mMenus.removeMenuFromBar(flikMenu);
		  mIdPanel.leaveW();
		  
		  // close subwindows but remember if open
		  isOpVis = mOpDialog.isVisible();
		  mOpDialog.setVisible(false);
		  if (mComplDialog != null) {
			isComplVis = mComplDialog.isVisible();    
			mComplDialog.setVisible(false);
		  }
		  if (mRejDialog != null) { 
		    isRejVis = mRejDialog.isVisible();
            mRejDialog.setVisible(false);
		  }
		  if (mFupIsDialog != null) {
            isFupIsVis = mFupIsDialog.isVisible(); 
			mFupIsDialog.setVisible(false);
		  }
		  if (mFupLabDialog != null) {
			isFupLabVis = mFupLabDialog.isVisible(); 
	    	mFupLabDialog.setVisible(false);
		  }
		  if (mBasimmDialog != null) {
			  isBasimmVis = mBasimmDialog.isVisible();
			  mBasimmDialog.setVisible(false);
		  }
			
		  
		  // Parecip specifik action
		  
		  // nothing
	  }
//------------------------------------------------------------------------------------	
//
// getDataDesc method
//
//------------------------------------------------------------------------------------	
	  
	  
	  public rasDataDescriptor getDataDesc()
	  {
		  return mDataDesc;
	  }
	  
//------------------------------------------------------------------------------------	
//
// getId method
//
//------------------------------------------------------------------------------------	
	  public String getId()
	  {
		return curId;   
	  }
	  
//------------------------------------------------------------------------------------	
//
// setId method
//
//------------------------------------------------------------------------------------	


	public void setId(String id)
	{
		if (!id.equals(curId)) curTxno = 0; // ny patient: visa dess sista tx
		curId = id;
	}

	
//------------------------------------------------------------------------------------	
//
// reset method
//
//------------------------------------------------------------------------------------	
	  
	  public void reset(String idStr)
	  {
		   curId = idStr;
		   mDataDesc.setWhereString("id="+curId);
		   mDataDesc.getData();

		   showData();
	  }
	  
//------------------------------------------------------------------------------------	
//
// showData method
//
//------------------------------------------------------------------------------------	

	 
	  public void showData()
	  { 
		// has priv
  		if (!App.privileges.maySelect(Privileges.PRIVILEGES.PRIV_NJURTX)) {
			return;
		}
		
		//privileges
		mMPatNewTxItem.setEnabled(App.privileges.mayInsert(Privileges.PRIVILEGES.PRIV_NJURTX));
		mNewCompItem.setEnabled(App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX));
		mNewRejItem.setEnabled(App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX));
		mNewLabItem.setEnabled(App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX));
		mNewIsItem.setEnabled(App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX));
		  
		mMPatBlockRegItem.setEnabled(Roles.findRoles(Roles.ROLES.ADMIN)); 
		mMPatPrintItem.setEnabled(Roles.findRoles(Roles.ROLES.ADMIN));
		
		saveItem.setEnabled(App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX)); 
	
		
		// nu kan man visa
		int totTx = mDataDesc.countChildRows(sqlTable);
		if (curTxno < 1) {
			curTxno = totTx;
		}
		
		// idData
		mIdPanel.showIdData();
		
		
		// current tx
		mIdPanel.updateFromTxno(curTxno);
		
		// add all Tx
		adjustNoTxTabs(curTxno,totTx);
		
	
		
		// show tx
		
		mTxPanel.showTxData(curTxno);
		
	  }
	  
//------------------------------------------------------------------------------------	
//
// insNewTx method
//
//------------------------------------------------------------------------------------	

	private void insNewTx()
		{
			
				String s = "select count(*),max(txno) from "+App.getDB()+".dbo."+sqlTable+
					   " where id="+curId;
		        s = App.sendDatabase(s);
		        if (db.ERROR(s, true, s)) {
		            return;
		}
		db dbResult = new db(s);
		int noTx = Integer.parseInt(dbResult.getField(0, 0));
		int maxTx = ((noTx == 0) ? 0 :
			Integer.parseInt(dbResult.getField(0, 1)));
	if (noTx != maxTx) {
		db.message("Tidigare transplantationer stämmer inte, kontakta administratör");
		return;
		}  
		// hämta datum för ny tx
		rasTxDateInputDialog dateDialog = new rasTxDateInputDialog();
		String dStr = dateDialog.getData();
		if (dStr.equals("CLOSE"))
		    return;    
		if (dStr.equals("NODATE"))
		    dStr = "null";
		else
		    dStr = "'"+dStr+"'";
		String ageStr = NjurTxPanel.getAge(dStr, 
				                   mDataDesc.findData("birthdate"));
		if (ageStr.length()==0)
		    ageStr = "null";

		String s1 = "select max(tpNo) from MA.dbo."+sqlTable;
		s1 = App.sendDatabase(s1);
		db dbMax = new db(s1);
		if (dbMax.getField(0,0).length() == 0)
			s1 = "1";
		else
			s1 = "(select max(tpNo)+1 from MA.dbo."+sqlTable+")"; 
		
		
		s =  "insert into "+App.getDB()+".dbo."+sqlTable+
		    " (id,txno,txDate,age,cc,comp_cc,rej_cc,anv,tstamp,tpNo) values (";
		s += curId+","+String.valueOf(noTx+1)+","+dStr+","+ageStr+",1,1,1,'";
		s += App.getFullUser()+"',(select getDate()),"+s1+")";  
		s = App.sendDatabase(s);
		db.ERROR(s, true, s);
		mDataDesc.refreshChildData(sqlTable); 
		showData();
	}
	  
//------------------------------------------------------------------------------------	
//
// saveData method
//
//------------------------------------------------------------------------------------	

	  public void saveData()
	  {
  		if (!App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX))
			return;	
		
	  	
		String s1 = mIdPanel.updateIdData();
	    String s2 = mTxPanel.updateTxData();
		 
		
		boolean[] changed = { s1.length() > 0, s2.length() > 0 };
			  
        boolean anyS = false;
        for (int i = 0; i < changed.length; i++)
        if (changed[i]) anyS = true;
            
        if (anyS) {
            if (JOptionPane.showConfirmDialog(this, iSmartApp.getText(102,""),"",
                                          JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
                if (mTxPanel.doShow)
                	mTxPanel.showTxData(mTxPanel.curTxno);
                mTxPanel.doShow = false; 
                return;
            }
            String idStr = mDataDesc.findData("id");
            mDataDesc.countChildRows(PaTxRecipPanel.this.sqlTable);
            String sndstr = "SQLLIST";
            if (changed[0]) {
                String ps = mDataDesc.findData("cc");
                int cc = (ps.length()>0) ? Integer.parseInt(ps) : 0;
                s1 = "update "+App.getDB()+".dbo.smart_id set "+s1;
                s1 += ",anv='"+App.getFullUser()+"'";
                s1 += ",tstamp=(select getdate()),cc=cc+1";
                s1 += " where id="+idStr;
                if (cc>0)
                    s1 += " and cc="+String.valueOf(cc);
			    sndstr += '\u0001'+s1+'\u0002';     	
            }

            if (changed[1]) {
                int txnoIndex = mTxTab.getSelectedIndex();
                if (txnoIndex>=0) {
                    String ps = mDataDesc.findChildData("cc",
                    		                PaTxRecipPanel.this.sqlTable,txnoIndex);
                    int cc = (ps.length()>0)? Integer.parseInt(ps) : 0;
                    s2 = "update "+App.getDB()+".dbo."+PaTxRecipPanel.this.sqlTable+" set "+s2;
		            s2 += ",anv='"+App.getFullUser()+"'";
		            s2 += ",tstamp=(select getdate()),cc=cc+1";
                    s2 += " where id="+idStr+" and txno="+String.valueOf(txnoIndex+1);
                    if (cc>0)
                        s2 += " and cc="+String.valueOf(cc);
                    sndstr += '\u0001'+s2+'\u0002';
                }
		
			
            }
	    
            sndstr = App.sendDatabase(sndstr);
            String s = db.extractSqlAnswer(sndstr,0);
            if (db.ERROR(s, true, s))
                return;
            if (mIdPanel.upddTime)
                mIdPanel.update_dTime();
            mTxPanel.update_fTime(mTxTab.getSelectedIndex()+1);
		
            s = db.extractSqlAnswer(sndstr,1);
            if (db.ERROR(s, true, s))
                return;
            mDataDesc.getData();
            showData();
        } else {
            if (mTxPanel.doShow)
            	mTxPanel.showTxData(mTxPanel.curTxno);
            mTxPanel.doShow = false; 
        }
	     
	  }
	  
		
//------------------------------------------------------------------------------------	
//
// adjustNoTxTabs  method
//
//------------------------------------------------------------------------------------	
	  private void adjustNoTxTabs(int cur, int tot)
	  {
		  // remove listner
		  mTxTab.removeChangeListener(this);
		  mTxTab.removeAll();
		  
		  // add exact no of tabs
		  if (tot > 0)
              for (int i=0; i<tot; i++)
                  mTxTab.addTab("Tx"+String.valueOf(i+1),null,null,"");
          else
                mTxTab.addTab("",null,mTxPanel,"");
          if (cur > 0) {
              mTxTab.setSelectedIndex(cur-1);
              mTxTab.setComponentAt(cur-1,mTxPanel);
		  }
		  
		  // set listner back again
		  mTxTab.addChangeListener(this);  
	  }
	  
//------------------------------------------------------------------------------------	
//
// printData  method
//
//------------------------------------------------------------------------------------	
	  public void printAllData()
	  { 
		String txt = "<!DOCTYPE html><html><body>"; 
		txt += rasHtmlViewer.setFont8();
		
		txt += mIdPanel.printAllData(); 
		
		for (int i = 0; i < mDataDesc.countChildRows("pancreas_tx"); i++) 
		    txt += mTxPanel.printAllData(i);
		
		txt += "</html></body>";
		iSmartApp.printViaHtmlApp(txt);   
	  }
	  
	  
//------------------------------------------------------------------------------------	
//
// makeGUI method
//
//------------------------------------------------------------------------------------	
	  
	  
	  public   void makeGUI()
	  {
		  
		// super
		  super.makeGUI();
		  
		// fonts 
		  Font f9 = App.mF9;
		  
		// Menus
		  flikMenu = new JMenu(getText(1));
		  flikMenu.setFont(f9);
		  mMPatNewTxItem    = Menus.makeMenuItem(NjTxRecipPanel.getText(50), false,flikMenu, this);
		  flikMenu.addSeparator();
		  
		  mNewCompItem   = Menus.makeMenuItem(NjTxRecipPanel.getText(51), false, flikMenu, this);
		  mNewRejItem   = Menus.makeMenuItem(NjTxRecipPanel.getText(52), false, flikMenu, this);
		  mNewLabItem   = Menus.makeMenuItem(NjTxRecipPanel.getText(55), false, flikMenu, this);
		  mNewLabItem.addActionListener(e -> mFupLabDialog.initW(curId, 
				  String.valueOf(curTxno),
				  mIdPanel.curIdStr)); 
		  mNewIsItem   = Menus.makeMenuItem(NjTxRecipPanel.getText(54), false, flikMenu, this);
		  mNewIsItem.addActionListener(e -> mFupIsDialog.initW(curId, 
				  String.valueOf(curTxno),
				  mIdPanel.curIdStr));
		  flikMenu.addSeparator();
		  mMPatBlockRegItem = Menus.makeMenuItem(NjTxRecipPanel.getText(58), false, flikMenu, this);
		  mMPatPrintItem = Menus.makeMenuItem(NjTxRecipPanel.getText(59), false, flikMenu, this);	
		    
		  flikMenu.addSeparator();
		  saveItem = Menus.makeMenuItem(App.localize(R_string.R.SAVE), false, flikMenu, this);
		  saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
	  			Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
		  
	  
		// panels
		  add(mIdPanel = new TxRecIdPanel(this,15,15));
		  mOpDialog = new PaTxOpDialog(this, App.PANEL.PATXRECIPIENT);
		  mComplDialog = new TxComplicationDialog(this,App.PANEL.PATXRECIPIENT); 
  	      mRejDialog = new TxRejectionDialog(this,App.PANEL.PATXRECIPIENT);
		  mFupIsDialog = new TxFupIsDialog(this,App.PANEL.PATXRECIPIENT);
	      mFupLabDialog = new NjTxFupLabDialog(this,App.PANEL.PATXRECIPIENT);
	      mBasimmDialog = new TxBasimmDialog(this,App.PANEL.PATXRECIPIENT);
	      
	      int y = mIdPanel.getY() + mIdPanel.getHeight(); 
		  int x = 15;
		  mTxTab = rasDB.makeJTabbedPane(x, y, 1050,
				    410, f9,this);
		  mTxTab.addTab("",mTxPanel = new PankreasTxPanel(this));
		  
		  
		// set size
		  setPreferredSize(new Dimension(mTxTab.getX()+mTxTab.getWidth(),
				  mTxTab.getY()+mTxTab.getHeight()+30));
		  
		// connect to main tabs
		  rasScrollPane mScroll = new rasScrollPane(this);
		  mAppTab.addTab(getText(1),null,mScroll,""); 
		  mAppTab.setSelectedIndex(mAppTab.getTabCount()-1);
		  isInit = true;

	  }
	  
//------------------------------------------------------------------------------------	
//
// dimGUI method
//
//------------------------------------------------------------------------------------	
	  

public void dimGUI(boolean dim)
{
super.dimGUI(!dim);
mIdPanel.dimGUI(dim);
saveItem.setEnabled(!dim && App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX));
}

public void clearGUI()
{
curId = "";
super.clearGUI();
mIdPanel.clearGUI();
}

//------------------------------------------------------------------------------------	
//
// get	Text method
//
//------------------------------------------------------------------------------------	
	  
	  public static String  getText(int z)
	  {
	   String lang = ismart.app.App.langStr;
	   switch (z)
	   {  
	      case 1:	
		  if(lang.equals("SWE"))
			return("Pankreasrecipient");
		    else
			return("Pancreas recipient");
		  default: return("");
		  }
	  }
	   
//----------------------------------------------------------------------------------------------	
//
//  actionPerformed method
//
//-----------------------------------------------------------------------------------------------	
	  
	  
	  public void actionPerformed(ActionEvent e)
	  {
		  // super
		  super.actionPerformed(e);
		  
		// save data
		  if (e.getSource() == saveItem) {
              saveData();    
		  }
		  else if (e.getSource() == mMPatNewTxItem) {    
			  insNewTx();
	      }
	      else if (e.getSource() == mNewCompItem)
	          mComplDialog.initW(curId, String.valueOf(curTxno),
	                 mIdPanel.curIdStr,true);
          else if (e.getSource() == mNewRejItem)
	          mRejDialog.initW(curId, String.valueOf(curTxno),
	                 mIdPanel.curIdStr);
          
	      else if (e.getSource() == mMPatBlockRegItem)
          {
 	          iSmartApp.blockKvalReg(curId, 4);
 	          mDataDesc.getData();
 	          showData();
          }
 	      
 	      else if (e.getSource() == mMPatPrintItem)
 	      {
 	    	printAllData();
         } 
	  }
	  
//----------------------------------------------------------------------------------------------	
//
//  itemStatChanged method
//
//-----------------------------------------------------------------------------------------------	
	  
	  
	  public void itemStateChanged(ItemEvent e)
	  {
		  if (isInit != true) return;
		  if (e.getStateChange() == ItemEvent.DESELECTED) return;
		   
	  }
	  
	  
//----------------------------------------------------------------------------------------------	
//
//  StatChanged method
//
//-----------------------------------------------------------------------------------------------	
	  
	  
	  public void stateChanged(ChangeEvent e)
	  {
	      if (e.getSource() == mTxTab) { 
	    	  // spara aktuell tx info
	    	  
	    	  // forst hide alla subwindow
	    	  mOpDialog.setClosed();
	    	  mComplDialog.setClosed();
	    	  mRejDialog.setClosed();
	    	  mFupIsDialog.setClosed();
	    	  mFupLabDialog.setClosed();
	    	  mBasimmDialog.setClosed();
	    	  
	    	  String ps = mTxPanel.updateTxData();
	    	  if (ps.length() > 0) {
	    		  
	    		  if (App.saveDialog.askSave(ps)) {
	    	   
	    		   
	    		   ps = "update "+App.getDB()+".dbo."+sqlTable+" set "+ps;
	    		   ps += iSmartApp.addUserTimeCc();
	    		   ps += " where id="+curId+" and txno="+String.valueOf(curTxno);  
	    		   ps = App.sendDatabase(ps);
	    		   db.ERROR(ps, true, ps);
	    		   mTxPanel.update_fTime(curTxno);
	    		   getDataDesc().refreshChildData(sqlTable);
	    		  }
	    		  
	    	  }
			  curTxno = mTxTab.getSelectedIndex()+1;
			  mTxPanel.showTxData(curTxno);
	      }
	  }
	  
	  
   
}
