package ismart.nrecip;

import ismart.admin.CodeSystemPanel;
import ismart.app.App;
import ismart.app.Menus;
import ismart.app.StatFunc;
import ismart.base.FuncTestPanel;
import ismart.base.iSmartApp;
import ismart.base.rasBokningsBok;
import ismart.ldonor.LDPersonData;
import ismart.tx.TxBasimmDialog;
import ismart.tx.TxComplicationDialog;
import ismart.tx.TxFupIsDialog;
import ismart.tx.TxRecIdPanel;
import ismart.tx.TxRejectionDialog;
import ismart.tx.Virus;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import obdeRio.TextInputDialog;
import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasIdDocuments;
import obdeRio.rasPanel;
import obdeRio.rasScrollPane;
import obdeRio.rasTxDateInputDialog;

import obderio.Privileges;
import obderio.R_string;
import obderio.Roles;
import obderio.date;
import obderio.db;
import obderio.gui;
import obderio.sql;

public class NjTxRecipPanel extends rasPanel implements ListSelectionListener, ChangeListener
{
  private static final long serialVersionUID=157694514702952966L;
  
  App               mApp = App.mApp;

  public String     curId = "";
  public String     curIdStr = "";
  public int        curTxno = 0;
  int               curStatus = -1;
  int               curURow = -1;

  boolean           isInit = false;
  boolean           readTable = false;
  
  boolean           isComplVis = false;
  boolean           isRejVis = false;
  boolean           isFupIsVis = false;
  boolean           isFupLabVis = false;
  boolean           isOpVis = false;
  boolean           isBasimmVis = false;

  boolean           skipVLval = true;

  public rasDataDescriptor ddesc;

  static String   remember = "";

  /*-----------------------------------------------------------------------------------------*/
  Timer             mTimer;
  
  public JMenu      flikMenu;
  public JMenuItem  mMPatNewTxItem;
  public JMenuItem  mNewCompItem, mNewCommItem, mNewRejItem, mNewIsItem, mNewLabItem, mMPatBlockRegItem;
  public JMenuItem  itemKontroll, saveItem, xmlItem;

  JTabbedPane       mUtredTab, mTxTab;
  JPanel            remissPanel, ftestPanel;
  private JLabel    mInkTxt, mStatusTxt, mMottTxt, mMottTid, mKallelseDocs, mRemKommTxt;
  private JComboBox<String> mInk, mStatus, mKallelser;
  private JCheckBox mScannad, mKomplett, mLD, mKallad, mReg, mUndoReg;
  private JButton   mAddRemiss, mAddToVl, mSetMott;
  private JRadioButton mSjgJA, mSjgNO;
  private ButtonGroup grSjg;
  private JTextArea mRemKomm;
  private JList<String> mFtestDates;

  public TxRecIdPanel   mIdPanel;
  public NjurTxPanel    mTxPanel;
  NjTxImmunPanel        mImmunPanel;
  FuncTestPanel         mFtestPanel;
  Virus                 mVirus;
  
  public NjTxOpDialog   mOpDialog = null;
  public TxBasimmDialog mBasimmDialog = null;
  public TxComplicationDialog mComplDialog = null;
  public TxRejectionDialog mRejDialog = null;
  public TxFupIsDialog  mFupIsDialog = null;
  public NjTxFupLabDialog mFupLabDialog = null;

  /*-----------------------------------------------------------------------------------------*/
  
  public NjTxRecipPanel(JTabbedPane flik)
  {
    super(0,0,flik.getWidth(),flik.getHeight(),null,null,'n',null,flik);
    panelType="NTxRecipPanel";

    ddesc=new rasDataDescriptor(new String[]{"PU.dbo.unique_id","smart_id"},false);
    ddesc.setOnColHash("PU.dbo.unique_id","uid",false);
    ddesc.setOnColHash("smart_id","id",true);
    ddesc.addChildTables(new String[]
    { "smart_tx"
    , "PU.dbo.virusSerologi"
    , "PU.dbo.HLAtype"
    , "njtx_utred"
    , "funcTest"
    , "smart_comp"
    , "smart_rej"
    , "smart_fu_is"
    , "smart_fu_lab"
    , "smart_fusion"
    , "tplist"
    });
    ddesc.getChildDescriptor("njtx_utred").setOrderString("inkDate");
    ddesc.getChildDescriptor("funcTest").setOrderString("date");
    ddesc.getChildDescriptor("smart_tx").setOrderString("txno");
    ddesc.getChildDescriptor("smart_comp").setOrderString("date");
    ddesc.getChildDescriptor("smart_rej").setOrderString("date");
    ddesc.getChildDescriptor("smart_fu_is").setOrderString("date");
    ddesc.getChildDescriptor("smart_fu_lab").setOrderString("date");
    ddesc.getChildDescriptor("smart_fusion").setOrderString("date");
    ddesc.getChildDescriptor("PU.dbo.virusSerologi").setOrderString("date desc");
    ddesc.setAutocorrect_all(true);

    makeGUI();

    mIdPanel.reset();    
    clearGUI();
    setVisible(true);
    
    updatePatientStatus();
    
    mTimer = new Timer(30000,this); 
    mTimer.start();
  }

  @Override  
  public boolean close()
  {
    mTimer.stop(); 
    App.mMenus.removeMenuFromBar(flikMenu);  
    mIdPanel.closeW();
    mOpDialog.setVisible(false);
    mBasimmDialog.setVisible(false);
    mComplDialog.setVisible(false);
    mRejDialog.setVisible(false);
    mFupIsDialog.setVisible(false);
    mFupLabDialog.setVisible(false);
    mTxPanel.close();
    return true;
  }
  
  @Override  
  public void enter()
  {
    App.mMenus.addMenuToBar(flikMenu);  
    mIdPanel.enterW();
    mOpDialog.setVisible(isOpVis);
    mBasimmDialog.setVisible(isBasimmVis);
    mComplDialog.setVisible(isComplVis);
    mRejDialog.setVisible(isRejVis);
    mFupIsDialog.setVisible(isFupIsVis);
    mFupLabDialog.setVisible(isFupLabVis);
  }
  
  @Override  
  public void leave()
  {
    App.mMenus.removeMenuFromBar(flikMenu);  
    if (curId.length()==0) return;
    saveData();
    mIdPanel.leaveW();
    isOpVis=mOpDialog.isVisible();
    mOpDialog.setVisible(false);
    isBasimmVis=mBasimmDialog.isVisible();
    mBasimmDialog.setVisible(false);
    isComplVis=mComplDialog.isVisible();
    mComplDialog.setVisible(false);
    isRejVis=mRejDialog.isVisible();
    mRejDialog.setVisible(false);
    isFupIsVis=mFupIsDialog.isVisible();
    mFupIsDialog.setVisible(false);
    isFupLabVis=mFupLabDialog.isVisible();
    mFupLabDialog.setVisible(false);
  }

  public void reset(String idStr)
  {
    curId=idStr;
    ddesc.setWhereString("id="+curId);
    ddesc.getData();
    showData();
  }

  @Override  
  public rasDataDescriptor getDataDesc()
  {
    return ddesc;
  }
  
  @Override  
  public String getId()
  {
    return curId;
  }
  
  @Override  
  public void setId(String id)
  {
    if (!id.equals(curId)) curTxno=0; // ny patient: visa dess sista tx
    curId=id;
  }
  
  public String getIdStr()
  {
    return rasDB.removeNonNumbers(ddesc.findData("birthdate"))+"-"+
           ddesc.findData("code1")+" "+
           db.restoreMacString(ddesc.findData("enamn"))+", "+
           db.restoreMacString(ddesc.findData("fnamn"));
  }

  public int getCurURow()
  {
    return curURow;
  }

  public void setCurURow(int row)
  {
    curURow=row;
  }
  
  public void doTimeTask()
  {
    if (isVisible() && !curId.equals(""))
    {
      String s="SQLLIST";
      s+="\u0001select cc from "+App.getDB()+".dbo.smart_id where id="+curId+"\u0002";
      s+="\u0001select cc from "+App.getDB()+".dbo.njtx_utred where id="+curId+" order by inkDate\u0002";
      s+="\u0001select cc from "+App.getDB()+".dbo.smart_tx where id="+curId+" order by txno\u0002";
      s=App.sendDatabase(s);
      
      db.ERROR_multi(s,true);
      
      db db=new db(obderio.db.extractSqlAnswer(s,0));
      String cc=db.getField(0,0);
      if (cc.length()>0)
      {
        String ps=ddesc.findData("cc");
        if (!cc.equals(ps))
        {
          ddesc.getData();
          mIdPanel.showIdData();
        }
      }
      boolean utredB=false;
      
      db=new db(db.extractSqlAnswer(s,1));
      for (int i=0; i<db.countRows(); i++)
      {
        cc=db.getField(i,0);
        String ps=ddesc.findChildData("cc","njtx_utred",i);
        if (!cc.equals(ps))
        {
          utredB=true;
          break;
        }
      }
      if (utredB)
      {
        ddesc.refreshChildData("njtx_utred");
        int f=mUtredTab.getSelectedIndex();
        showData();
        mUtredTab.setSelectedIndex(f);
      }
      
      boolean txB=false;
      
      db=new db(db.extractSqlAnswer(s,2));
      for (int i=0; i<db.countRows(); i++)
      {
        cc=db.getField(i,0);
        String ps=ddesc.findChildData("cc","smart_tx",i);
        if (!cc.equals(ps))
        {
          txB=true;
          break;
        }
      }
      if (txB)
      {
        ddesc.refreshChildData("smart_tx");
        mTxPanel.showTxData(mTxPanel.curTxno);
      }
    }
  }

  @Override  
  public void showData()
  {
    if (!App.privileges.maySelect(Privileges.PRIVILEGES.PRIV_NJURTX)) return;
    
    mMPatNewTxItem.setEnabled(App.privileges.mayInsert(Privileges.PRIVILEGES.PRIV_NJURTX));
    mNewCompItem.setEnabled(App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX));
    mNewCommItem.setEnabled(App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX));
    mNewRejItem.setEnabled(App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX));
    mNewLabItem.setEnabled(App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX));
    mNewIsItem.setEnabled(App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX));
    mMPatBlockRegItem.setEnabled(Roles.findRoles(Roles.ROLES.ADMIN));
    itemKontroll.setEnabled(App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX));
    saveItem.setEnabled(App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX));
    xmlItem.setEnabled(Roles.findRoles(Roles.ROLES.ADMIN));
    
    int totTx=ddesc.countChildRows("smart_tx");
    if (curTxno<1) curTxno=totTx;
    
    mIdPanel.showIdData();
    isInit=false;
    mInk.removeAllItems();
    int h=ddesc.countChildRows("njtx_utred");
    for (int i=0; i<h; i++)
      mInk.addItem(ddesc.findChildData("inkDate","njtx_utred",i));
    isInit=true;
    
    mIdPanel.updateFromTxno(curTxno);
    
    int cRow=getCurURow();
    if (cRow==-1 || cRow>=h) setCurURow(h-1);
    
    showUtredData();
    
    ((DefaultListModel)mFtestDates.getModel()).removeAllElements();
    for (int i=0; i<ddesc.countChildRows("funcTest"); i++)
      ((DefaultListModel)mFtestDates.getModel()).addElement(db.formatDate(ddesc.findChildData("date","funcTest",i),1));
    
    adjustNoTxTabs(curTxno, totTx);    
    mTxPanel.showTxData(curTxno);
    mVirus.showData();
    
    dimGUI(false);
    
    App.sendDatabase(StatFunc.makeLoggStr("OPEN NJTX",curId,0,0,App.getFullUser(),App.getDB()));
  }

  public void showUtredData()
  {
    mInk.setSelectedIndex(getCurURow());
    String ps=ddesc.findChildData("status","njtx_utred",getCurURow());
    curStatus=0;
    if (ps.length()>0)
    {
      curStatus=Integer.parseInt(ps)-1;
    }
    if (curStatus>=0)
    {
      skipVLval=true;
      mStatus.setSelectedIndex(curStatus);
      skipVLval=false;
    }
    mAddToVl.setEnabled(curStatus==1 || curStatus==3);
    
    ps=ddesc.findChildData("stDetails","njtx_utred",getCurURow());
    mScannad.setSelected(ps.length()>0 && ps.charAt(0)=='J');
    mKomplett.setSelected(ps.length()>2 && ps.charAt(2)=='J');
    mKallad.setSelected(ps.length()>3 && ps.charAt(3)=='J');
    mReg.setSelected(ps.length()>4 && ps.charAt(4)=='J');
    mUndoReg.setSelected(ps.length()>5 && ps.charAt(5)=='J');
    grSjg.clearSelection();
    if (ps.length()>1)
    {
      if (ps.charAt(1)=='J') mSjgJA.setSelected(true); else
      if (ps.charAt(1)=='N') mSjgNO.setSelected(true); 
    }
    ps=ddesc.findChildData("hasLD","njtx_utred",getCurURow());
    mLD.setSelected(ps.length()>0 && ps.charAt(0)=='J');
    
    ps=ddesc.findChildData("mott_tidp","njtx_utred",getCurURow());
    if (ps.length()>16) ps=ps.substring(0,16);
    mMottTid.setText(ps);

    ps=ddesc.findChildData("remkomm","njtx_utred",getCurURow());
    mRemKomm.setText(rasDB.demaskTabReturn(db.restoreMacString(ps)));
    mRemKomm.setCaretPosition(0);
    
    mFtestPanel.setLangd(ddesc.findChildData("langd","njtx_utred",getCurURow()));
    
    mFtestPanel.setData(curId);
    
    mImmunPanel.showData();
  }
  
  public void addUtredning()
  {
    String today=rasDB.removeNonNumbers(date.today());
    String status=App.loginData.unit.equals("mast") ? "2" : "1";
    String lastrem=ddesc.findChildData("inkDate","njtx_utred",mInk.getItemCount()-1);
    lastrem=rasDB.removeNonNumbers(lastrem);
    if (lastrem.equals(today))
    {
      db.message(getText(100));
      return;
    }
    if (JOptionPane.showConfirmDialog(this,getText(101),"",JOptionPane.YES_NO_OPTION)!=0) return;
    String s="if not exists (select id from "+App.getDB()+".dbo.njtx_utred where id=";
    s+=curId+" and inkDate='"+today+"') insert into "+App.getDB()+".dbo.njtx_utred (id,inkDate,status,enhKod,cc) values (";
    s+=curId+",'"+today+"',"+status+",'"+App.loginData.unit+"',1)";
    s=App.sendDatabase(s);
    if (db.ERROR(s,true,s)) return;
    ddesc.getData();
    showData();
  }
  
  public void setMottTidp()
  {
    StatFunc.showBoknBok(true);
    StatFunc.mBoknBokW.setSelectedTidp(ddesc.findChildData("mott_uid","njtx_utred",getCurURow()),"PANEL_NJUTRED",this);
  }

  public void mottTidpIsSetByBook(String nTidp, String uidStr)
  {
    String ostr=ddesc.findChildData("mott_uid","njtx_utred",getCurURow());
    if (ostr.equals(uidStr)) return;
    
    boolean remove=(nTidp==null || nTidp.length()==0);
    String s1="update "+App.getDB()+".dbo.njtx_utred set mott_tidp=";
    if (remove)
      s1+="null, mott_uid=null";
    else
      s1+="'"+nTidp+"', mott_uid="+uidStr;
    s1+=" where id="+curId+" and uid="+ddesc.findChildData("uid","njtx_utred",getCurURow());
    s1=App.sendDatabase(s1);
    if (db.gotERROR(s1)) return;
    
    if (!remove)
    {
      char tkn='x';
      if (mSjgJA.isSelected()) tkn='J';
      else if (mSjgNO.isSelected()) tkn='N';
      rasBokningsBok.updateRowExtern(uidStr,curId,mIdPanel.mIdEnamn.getText()+", "+mIdPanel.mIdFnamn.getText(),'R',tkn);
    }
    
    ddesc.refreshChildData("njtx_utred");
    showUtredData();
  }
  
  public void updateMottTidIfNeeded()
  {
    ddesc.refreshChildData("njtx_utred");
    showUtredData();
  }
  
  private void updatePatientStatus()
  {
    String s="select id,inkDate from "+App.getDB();
    s+=".dbo.njtx_utred where inkDate is not null and (status=2 or status=4)";
    s=App.sendDatabase(s);
    if (db.ERROR(s,true,s)) return;
    if (db.EMPTY(s)) return;
    rasDB rDb=new rasDB(s);
    String s1="select id from "+App.getDB();
    s1+=".dbo.tplist where onList='J' and (";
    for (int i=0; i<rDb.countRows(); i++)
    {
      String idStr=rDb.getField(i,0);
      String datStr=rDb.getField(i,1);
      if (i>0) s1+=" or ";
      s1+="(id="+idStr+" and anmdat>='"+datStr+"')";
    }
    s1+=")";
    s1=App.sendDatabase(s1);
    if (db.ERROR(s1,true,s1)) return;
    int cc=0;
    if (!db.EMPTY(s1))
    {
      rDb=new rasDB(s1);
      s1="update "+App.getDB()+".dbo.njtx_utred set status=3 where ";
      for (int i=0; i<rDb.countRows(); i++)
      {
        if (i>0) s1+=" or ";
        s1+="(id="+rDb.getField(i,0)+" and status<5)";
        cc++;
      }
      s1=App.sendDatabase(s1);
      if (db.ERROR(s1,true,s1)) return;
    }
    if (cc>0) db.message("Uppdaterade "+cc+" patienter till 'V\u00e4ntelista'");
    s="select id,inkDate from "+App.getDB();
    s+=".dbo.njtx_utred where inkDate is not null and (status=2 or status=3 or status=4)";
    s=App.sendDatabase(s);
    if (db.ERROR(s,true,s)) return;
    rDb=new rasDB(s);
    s1="select id from "+App.getDB();
    s1+=".dbo.smart_tx where ";
    for (int i=0; i<rDb.countRows(); i++)
    {
      String idStr=rDb.getField(i,0);
      String datStr=rDb.getField(i,1);
      if (i>0) s1+=" or ";
      s1+="(id="+idStr+" and txDate>='"+datStr+"')";
    }
    s1=App.sendDatabase(s1);
    if (db.ERROR(s1,true,s1)) return;
    cc=0;
    if (!db.EMPTY(s1))
    {
      rDb=new rasDB(s1);
      s1="update "+App.getDB()+".dbo.njtx_utred set status=5 where ";
      for (int i=0; i<rDb.countRows(); i++)
      {
        if (i>0) s1+=" or ";
        s1+="(id="+rDb.getField(i,0)+" and status<5)";
        cc++;
      }
      s1=App.sendDatabase(s1);
      if (db.ERROR(s1,true,s1)) return;
    }
    if (cc>0) db.message("Uppdaterade "+cc+" patienter till 'Transplanterad'");
  }
  
  public int findFtextIndex(String s)
  {
    if (s.length()==0) return -1;
    int z=mFtestDates.getModel().getSize();
    for (int i=0; i<z; i++)
    {
      String ps=mFtestDates.getModel().getElementAt(i);
      if (ps.equals(s)) 
      {
        mFtestDates.setSelectedIndex(i);
        return i;
      }
    }
    return -1;
  }
  
  private void insNewTx()
  {
    String s="select count(*),max(txno) from "+App.getDB()+".dbo.smart_tx where id="+curId;
    s=App.sendDatabase(s);
    if (db.ERROR(s,true,s)) return;
    db db=new db(s);
    int noTx=Integer.parseInt(db.getField(0,0));
    int maxTx=noTx==0 ? 0 : Integer.parseInt(db.getField(0,1));
    if (noTx!=maxTx)
    {
      db.message("Tidigare transplantationer st\u00e4mmer inte, kontakta administrat\u00f6r");
      return;
    }
    rasTxDateInputDialog dD = new rasTxDateInputDialog();
    String dStr=dD.getData();
    if (dStr.equals("CLOSE")) return;
    if (dStr.equals("NODATE"))
      dStr="null";
    else 
      dStr="'"+dStr+"'";
    String ageStr=NjurTxPanel.getAge(dStr,ddesc.findData("birthdate"));
    if (ageStr.length()==0)
      ageStr="null";

    String s1 = "select max(tpNo) from MA.dbo.smart_tx";
    s1 = App.sendDatabase(s1);
    db dbRes = new db(s1);
    s1=dbRes.getField(0,0).length() == 0 ? "1" : "(select max(tpNo)+1 from MA.dbo.smart_tx)" ;
    
    s="insert into "+App.getDB()+".dbo.smart_tx (id,txno,txDate,age,cc,comp_cc,rej_cc,anv,tstamp,tpNo) values (";
    s+=curId+","+String.valueOf(noTx+1)+","+dStr+","+ageStr+",1,1,1,'";
    s+=App.getFullUser()+"',(select getDate()),"+s1+")";
    s=App.sendDatabase(s);
    db.ERROR(s,true,s);
    ddesc.refreshChildData("smart_tx");
    showData();
  }

  public static String checkSTEP(String rId)
  {
    String retur="";
    String s="select blgr,antiA,antiB,calcPRA from "+App.getDB()+".dbo.njtx_utred where id="+rId+" order by inkDate desc";
    s=App.sendDatabase(s);
    if (db.gotERROR(s)) return "";
    String[] rows=db.splitInRows(s);
    if (rows.length==0)
    {
      db.message("Data saknas [1]");
      return "";
    }
    String[] data=db.splitRow(rows[0]);
    if (data[0].length()==0)
    {
      retur+="Recipients blodgrupp saknas\n";
    }
    else
    {
      if (data[0].contains("A") && data[1].length()==0)
        retur+="Recipient anti-A titer saknas\n";
      if (data[0].contains("B") && data[2].length()==0)
        retur+="Recipient anti-B titer saknas\n";
    }
    if (data[3].length()==0)
    {
      retur+="Recipient ber\u00E4knat PRA saknas\n";
    }

    rasDataDescriptor hlaDesc=new rasDataDescriptor(new String[]{"PU.dbo.HLAtype"},true);
    hlaDesc.setWhereString("id="+rId);
    hlaDesc.getData();
    if (hlaDesc.findData("id").length()==0)
    {
      retur+="Recipient HLA saknas\n";
    }
    else
    {
      String s1="";
      s1+=LDPersonData.testHLAlocus(hlaDesc,"A1","A2");
      s1+=LDPersonData.testHLAlocus(hlaDesc,"B1","B2");
      s1+=LDPersonData.testHLAlocus(hlaDesc,"Cw1","Cw2");
      s1+=LDPersonData.testHLAlocus(hlaDesc,"DR1","DR2");
      s1+=LDPersonData.testHLAlocus(hlaDesc,"DQ1","DQ2");
      s1+=LDPersonData.testHLAlocus(hlaDesc,"DQa1","DQa2");
      s1+=LDPersonData.testHLAlocus(hlaDesc,"DP1","DP2");
      s1+=LDPersonData.testHLAlocus(hlaDesc,"DPa1","DPa2");
      if (s1.length()>0)
        retur+="Recipient HLA inkomplett:\n"+s1;
    }
    int d1=db.dateToInt(date.today())-120;
    String dstr=date.intToDate(d1);
    s="select count(*) from "+App.getDB()+".dbo.smart_fusion "+
      "where id="+rId+" and date>='"+dstr+"' and type='LS1';";
    s=App.sendDatabase(s);
    if (db.gotERROR(s)) return "";
    if (Integer.parseInt(s.trim())==0) retur+="Aktuell Labscreen (LS1) saknas\n";
    s="select count(*) from "+App.getDB()+".dbo.smart_fusion "+
      "where id="+rId+" and date>='"+dstr+"' and type='LS2';";
    s=App.sendDatabase(s);
    if (db.gotERROR(s)) return "";
    if (Integer.parseInt(s.trim())==0) retur+="Aktuell Labscreen (LS2) saknas\n";
    return retur;
  }

  public void saveData()
  {
    if (!App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX)) return;
    
    int curUTabSel=mUtredTab.getSelectedIndex();
    mIdPanel.upddTime=false;
    String s1=mIdPanel.updateIdData();
    mTxPanel.needCheckBlgrincompTxno=-1;
    String s2=mTxPanel.updateTxData();
    String s3=updateUtredData();
    String s4=mFtestPanel.updateData();
    boolean[] changed=new boolean[]{s1.length()>0,s2.length()>0,s3.length()>0,s4.length()>0,false};
    boolean anyS=false;
    for (int i=0; i<changed.length; i++)
    {
      if (changed[i]) anyS=true;
    }
    if (!anyS) return;
                                                                                                                       
    if (JOptionPane.showConfirmDialog(this,iSmartApp.getText(102,""),"",JOptionPane.YES_NO_OPTION)!=0) return;

    String idStr=ddesc.findData("id");
    int totTx=ddesc.countChildRows("smart_tx");
    String sndstr="SQLLIST";
    int nSql=0;
    if (changed[0])
    {
      String ps=ddesc.findData("cc");
      int cc=0;
      if (ps.length()>0) cc=Integer.parseInt(ps);
      s1="update "+App.getDB()+".dbo.smart_id set "+s1;
      s1 += ",anv='" + App.getFullUser() + "'";
      s1 += ",tstamp=(select getdate()),cc=cc+1";
      s1+=" where id="+idStr;
      sndstr+='\01'+s1+'\02';
      nSql++;
    }
    if (changed[1])
    {
      int i=mTxTab.getSelectedIndex();
      if (i>=0)
      {
        String ps=ddesc.findChildData("cc","smart_tx",i);
        int cc=0;
        if (ps.length()>0) cc=Integer.parseInt(ps);
        s2="update "+App.getDB()+".dbo.smart_tx set "+s2;
        s2 += ",anv='" + App.getFullUser() + "'";
        s2 += ",tstamp=(select getdate()),cc=cc+1";
        s2+=" where id="+idStr+" and txno="+String.valueOf(i+1);
        sndstr+='\01'+s2+'\02';
        nSql++;
      }
    }
    if (changed[2])
    {
      String uidStr=ddesc.findChildData("uid","njtx_utred",getCurURow());
      s3="update "+App.getDB()+".dbo.njtx_utred set "+s3;
      s3 += ",anv='" + App.getFullUser() + "'";
      s3 += ",tstamp=(select getdate()),cc=cc+1 where id=";
      s3+=curId+" and uid="+uidStr;
      sndstr+='\01'+s3+'\02';
      nSql++;
    }
    if (changed[3])
    {
      boolean b=s4.startsWith("SQLLIST");
      if (b) 
      {
        changed[4]=true;
        s4=s4.substring(7);
      }
      sndstr+='\01'+s4+'\02';
      nSql+=b ? 2 : 1;
    }
    sndstr=App.sendDatabase(sndstr);
    for (int i=0; i<nSql; i++)
    {
      String s=db.extractSqlAnswer(sndstr,i);
      if (db.ERROR(s,true,s)) return;
    }

    if (mIdPanel.upddTime) mIdPanel.update_dTime();
    mTxPanel.update_fTime(mTxTab.getSelectedIndex()+1);
    
    if (mTxPanel.needCheckBlgrincompTxno>0)
    {
      int idx=mTxPanel.needCheckBlgrincompTxno-1;
      String ps=ddesc.findChildData("tpTyp","smart_tx",idx);
      if (ps.equals("LD")) 
        ps=App.getDB();
      else if (ps.equals("CD"))
        ps="PU";
      if (ps.length()>0) 
        NjurTxPanel.updateBlgrIncomp(ddesc.findData("id"),ddesc.findChildData("txno","smart_tx",idx),App.getDB(),ddesc.findChildData("donId","smart_tx",idx),ps);
      mTxPanel.needCheckBlgrincompTxno=-1;
    }
      
    if (s1.length()>0 || s2.length()>0)
      ddesc.getData();
    else
    {
      if (s3.length()>0) ddesc.refreshChildData("njtx_utred");
      if (s4.length()>0) ddesc.refreshChildData("funcTest");
    }

    showData();
    mFtestPanel.setCurSel();
    if (curUTabSel>=0) mUtredTab.setSelectedIndex(curUTabSel);

    if (readTable) App.scanAllAppTabPanel("WWWWWWWWWWWWWWWWWWWWW",1,0);
    readTable=false;
  }

  private String makeDetailStr()
  {
    String ps=mScannad.isSelected() ? "J" : "#";
    if (mSjgJA.isSelected()) ps+="J"; 
    else if (mSjgNO.isSelected()) ps+="N"; 
    else ps+="#";
    ps+=mKomplett.isSelected() ? "J" : "#";
    ps+=mKallad.isSelected() ? "J" : "#";
    ps+=mReg.isSelected() ? "J" : "#";
    ps+=mUndoReg.isSelected() ? "J" : "#";
    return ps;
  }
  
  private String updateUtredData()
  {
    String s="";
    int z=getCurURow();
    if (z<0) return s;

    String curStatus=String.valueOf(mStatus.getSelectedIndex()+1);
    s=sql.updSQLstr_int(s,"status", ddesc.findChildData("status","njtx_utred",z), curStatus);
    readTable=s.length()>0;
    String ps=makeDetailStr();
    s=sql.updSQLstr_str(s,"stDetails",ddesc.findChildData("stDetails","njtx_utred",z),ps);
    ps=mLD.isSelected() ? "J" : "";
    s=sql.updSQLstr_str(s,"hasLD",ddesc.findChildData("hasLD","njtx_utred",z),ps);
    ps=db.adjustMacString(rasDB.maskTabReturn(mRemKomm.getText())); // och maskera svenska bokst.
    s=sql.updSQLstr_str(s,"remkomm",ddesc.findChildData("remkomm","njtx_utred",z),ps);
    s=sql.updSQLstr_int(s,"langd",ddesc.findChildData("langd","njtx_utred",z),rasDB.removeNonNumbers(mFtestPanel.getLangd()));
    s=mImmunPanel.updateData(s);
    return s;
  }
  
  protected void getKallelse(int choice)
  {
    mKallelser.setSelectedIndex(0);
    if (choice==0) return;
    if (choice==1)
    {
      String s;
      s = "cmd /c start http://www.tx-docs.example/MA/kallelse_enkel.pdf";
      try {
        Runtime.getRuntime().exec(s);
      } catch (IOException e) {
      }
      return;
    }
  }

  /**
   * Remove and add tabs to tab-panel of transplantations with respect to the current 
   * and total number of transplantations.
   * 
   * @param cur The current transplantation
   * @param tot The total number of transplantations
   */
  private void adjustNoTxTabs(int cur,int tot)
  {
    mTxTab.removeChangeListener(this);
    mTxTab.removeAll();
    if (tot>0) 
    {
      for (int i=0; i<tot; i++) mTxTab.addTab("Tx"+String.valueOf(i+1),null,null,"");
    }
    else mTxTab.addTab("",null,mTxPanel,"");
    if (cur>0)
    {
      mTxTab.setSelectedIndex(cur-1);
      mTxTab.setComponentAt(cur-1,mTxPanel);
    }
    mTxTab.addChangeListener(this);
  }
  
  private void checkDataInput()
  {
    rasDataDescriptor txdata=ddesc.getChildDescriptor("smart_tx");
    rasDataDescriptor hladata=ddesc.getChildDescriptor("PU.dbo.HLAtype");
    String s="";
    s+=test1input("Tx-typ AD/LD",txdata.findData("tpTyp",curTxno-1));
    s+=test1input("Donatorkoppling",txdata.findData("donId",curTxno-1));
    s+=test1input("Donatorns \u00E5lder",txdata.findData("donAge",curTxno-1));
    s+=test1input("Blodgrupp",txdata.findData("blgr",curTxno-1));
    s+=test1input("Korstest (CDC)",txdata.findData("xtest",curTxno-1));
    s+=test1input("PRA",txdata.findData("PRA",curTxno-1));
    s+=test1input("Ischemitid njure",txdata.findData("istid_njure",curTxno-1));
    s+=test1input("Mismatch HLA-A",txdata.findData("mHLA_A",curTxno-1));
    s+=test1input("Mismatch HLA-B",txdata.findData("mHLA_B",curTxno-1));
    s+=test1input("Mismatch HLA-DR",txdata.findData("mHLA_DR",curTxno-1));
    s+=test1input("Mismatch HLA-DQ",txdata.findData("mHLA_DQ",curTxno-1));
    String onset=txdata.findData("onsetDay",curTxno-1);
    String never=txdata.findData("neverFunc",curTxno-1);
    if (onset.length()==0 && never.length()==0)
    {
      s+="Info om funktionsstart saknas\n";
    }

    s+=test1input("HLA-A",hladata.findData("A1"));
    s+=test1input("HLA-B",hladata.findData("B1"));
    s+=test1input("HLA-DR",hladata.findData("DR1"));

    if (s.length()==0)
    {
      db.message("Data kompletta");
      
      String idstr=txdata.findData("id",curTxno-1);
      String whstr=" where id="+idstr+" and txno="+curTxno;
      String sndstr="select kontroll from "+App.getDB()+".dbo.smart_tx"+whstr;
      sndstr=App.sendDatabase(sndstr);
      if (db.gotERROR(sndstr)) return;
      String ps=sndstr.trim();
      if (ps.toLowerCase().equals("null")) ps="";
      if (ps.length()!=4) ps="NNNN";
      if (ps.charAt(0)=='J') return;
      StringBuilder build=new StringBuilder(ps);
      build.setCharAt(0,'J');
      sndstr = "update " + App.getDB() + ".dbo.smart_tx set kontroll='" + build.toString() + "'" + whstr;
      sndstr=App.sendDatabase(sndstr);
      if (db.gotERROR(sndstr)) return;
    }
    else new TextInputDialog(s,200,200,-1,true);
  }

  /**
   * 
   * @param label Label to describe the data type
   * @param data The data item
   * @return "" if no error, otherwise a sting describing the error
   */
  private String test1input(String label, String data)
  {
    return (data==null || data.length()==0) ? label+" saknas"+'\n' : "";
  }
  
  public void printXml()
  {
    String mDb= (!App.getDB().equals("AD") && !App.getDB().equals("PU")) ? App.getDB() : null;
    
    String s="<?xml version=\"1.0\" encoding=\"ISO8859-1\"?>";
    s+="<DATA>";
    s+=rasDataDescriptor.print("PU.dbo.unique_id",ddesc,false,false);
    s+=rasDataDescriptor.print("smart_id",ddesc,false,false);
    s+=rasDataDescriptor.print("smart_tx",ddesc,true,false);
    s+=rasDataDescriptor.print("smart_fu_lab",ddesc,true,false);
    s+=rasDataDescriptor.print("smart_fu_is",ddesc,true,false);
    s+=rasDataDescriptor.print("smart_comp",ddesc,true,false);
    s+=rasDataDescriptor.print("smart_rej",ddesc,true,false);
    s+=rasDataDescriptor.print("PU.dbo.HLAtype",ddesc,true,false);
    s+=rasDataDescriptor.print("PU.dbo.virusSerologi",ddesc,true,false);
    s+=rasDataDescriptor.print("njtx_utred",ddesc,true,false);
    s+=rasDataDescriptor.print("funcTest",ddesc,true,false);
    s+=rasDataDescriptor.print("smart_fusion",ddesc,true,false);
    s+=rasDataDescriptor.print("tplist",ddesc,true,false);

    ArrayList<String> exclude=new ArrayList<String>();
    exclude.add("content"); 
    s+=rasDataDescriptor.print("PU","general_docs",curId,exclude);
    if (mDb!=null) s+=rasDataDescriptor.print(mDb,"general_docs",curId,exclude);
    
    s+="</DATA>";
    App.file_saveAs("NJTX"+ddesc.findData("id")+".xml",s,true);
    App.showTempFile(s,"xml");
    ArrayList<String> dbs=new ArrayList<>();
    dbs.add("PU");
    dbs.add(App.getDB());
    rasIdDocuments.countNumberDocuments(ddesc.findData("id"),dbs);
  }

  static Hashtable<String,String> translate=null;
  public static Hashtable<String,String> getTranslateHash(String s) 
  { 
    if (translate==null)
    {
      translate = new Hashtable<String, String>();
      translate.put(App.getDB()+".dbo.smart_id","ID-DATA");
      App.addStandardTranslate(translate);
      translate.put("lan","L\u00C4N/REGION");
      translate.put("fupklin","UPPF\u00D6LJNINGSKLINIK");
      translate.put("sex","K\u00D6N");
      translate.put("nefrol","ANSVARIG NEFROLOG");
      translate.put("dialenh","DIALYSENHET");
      translate.put("scnr","SCANDIANUMMER");
      translate.put("dead","AVLIDEN");
      translate.put("ddate","D\u00D6DSDATUM");
      translate.put("dkod","D\u00D6DSORSAK");
    }
    return translate;
  }
  
  public static String printConvert(String colname, String data)
  {
    if (data.length()==0) return data;
    if (colname.equals("dead"))
    {
      data += " [="+data.replace("J","Ja").replace("Y","Ja").replace("N","Nej")+"]"; 
    }
    else if (colname.equals("sex"))
    {
      data += " [="+data.replace("M","Man").replace("K","Kvinna").replace("F","Kvinna")+"]"; 
    }
    else if (colname.equals("lan"))
    {
      data += " [="+CodeSystemPanel.getTextFromCode(data,CodeSystemPanel.LAN,-1)+"]"; 
    }
    else if (colname.equals("dkod"))
    {
      data += " [="+CodeSystemPanel.getTextFromCode(data,CodeSystemPanel.DEATHCAUSE,-1)+"]"; 
    }
    return data;
  }

  public void printAllData2()
  {
    String s="<?xml version=\"1.0\" encoding=\"ISO8859-1\"?>";
    s+="<DATA>";
    s+=rasDataDescriptor.print("PU.dbo.unique_id",ddesc,false,false);
    s+=rasDataDescriptor.print("smart_id",ddesc,false,false);
    s+=rasDataDescriptor.print("smart_tx",ddesc,true,false);
    s+=rasDataDescriptor.print("smart_fu_lab",ddesc,true,false);
    s+=rasDataDescriptor.print("smart_fu_is",ddesc,true,false);
    s+=rasDataDescriptor.print("smart_comp",ddesc,true,false);
    s+=rasDataDescriptor.print("smart_rej",ddesc,true,false);
    s+=rasDataDescriptor.print("PU.dbo.HLAtype",ddesc,true,false);
    s+=rasDataDescriptor.print("PU.dbo.virusSerologi",ddesc,true,false);
    s+=rasDataDescriptor.print("njtx_utred",ddesc,true,false);
    s+=rasDataDescriptor.print("funcTest",ddesc,true,false);
    s+=rasDataDescriptor.print("smart_fusion",ddesc,true,false);

    s+="</DATA>";
    App.showTempFile(s,"xml");
  }
  
  @Override
  public void makeGUI()
  {
    Font f9=App.mF9;
    super.makeGUI();

    flikMenu=new JMenu(getText(1));
    flikMenu.setFont(App.mF9); 
    mMPatNewTxItem=Menus.makeMenuItem(getText(50),false,flikMenu,this);
    flikMenu.addSeparator();    
    mNewCompItem=Menus.makeMenuItem(getText(51),false,flikMenu,this);
    mNewCommItem=Menus.makeMenuItem(getText(53),false,flikMenu,this);
    mNewRejItem=Menus.makeMenuItem(getText(52),false,flikMenu,this);
    mNewLabItem=Menus.makeMenuItem(getText(55),false,flikMenu,this);
    mNewIsItem=Menus.makeMenuItem(getText(54),false,flikMenu,this);
    flikMenu.addSeparator();    
    mMPatBlockRegItem=Menus.makeMenuItem(getText(58),false,flikMenu,this);
    xmlItem=Menus.makeMenuItem(App.localize("print_xml").toLowerCase(),false,flikMenu,null);
    xmlItem.addActionListener((ActionEvent e) ->
    {
      printXml();
    });
    itemKontroll=Menus.makeMenuItem(getText(56),false,flikMenu,this);
    itemKontroll.addActionListener((ActionEvent e) ->
    {
      checkDataInput();
    });
    flikMenu.addSeparator();
    saveItem=Menus.makeMenuItem(App.localize(R_string.R.SAVE),false,flikMenu,this);
    saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
    
    int x=15,y=15;
    add(mIdPanel=new TxRecIdPanel(this,x,y));

    String s=getText(3);
    mInkTxt=gui.makeJLabel(s,x,y+=mIdPanel.getHeight(),-1,18,App.mF2,false,this,mLabels);
    mInk=gui.makeJComboBox(x+=mInkTxt.getWidth()+5,y,100,18,f9,false,true,this,this,mComboBoxes);

    mAddRemiss=gui.makeJButton(getText(2),x+=mInk.getWidth()+10,y+1,150,16,App.mF9,false,this,this,mButtons);
    
    x=15; y+=24; mUtredTab=rasDB.makeJTabbedPane(x,y,700,190,f9,this);
    mUtredTab.setEnabled(false);
    makeRemissGUI();
    mUtredTab.addTab(getText(5),mImmunPanel=new NjTxImmunPanel(this,App.PANEL.NJTXRECIPIENT,mUtredTab.getWidth(),mUtredTab.getHeight()));
    makeFunktestGUI();
    
    add(mVirus=new Virus(this,Virus.VIRUSMODE.LDONOR,gui.mF9));
    x=mUtredTab.getX()+mUtredTab.getWidth();
    mVirus.setLocation(new Point(x+8,mUtredTab.getY()));
    mVirus.setSize(getWidth()-x-40,mUtredTab.getHeight());
    mVirus.setEnabled(false);
    
    y=mUtredTab.getY()+mUtredTab.getHeight()+5;
    x=15;
    mTxTab=rasDB.makeJTabbedPane(x,y,1050,375,f9,this);

    mTxTab.addTab("",mTxPanel=new NjurTxPanel(this));
    mTxTab.addChangeListener(this);
   
    setPreferredSize(new Dimension(mTxTab.getX()+mTxTab.getWidth(), mTxTab.getY()+mTxTab.getHeight()+30));
    
    mOpDialog=new NjTxOpDialog(this,App.PANEL.NJTXRECIPIENT);
    mBasimmDialog=new TxBasimmDialog(this,App.PANEL.NJTXRECIPIENT);
    mComplDialog=new TxComplicationDialog(this,App.PANEL.NJTXRECIPIENT);
    mRejDialog=new TxRejectionDialog(this,App.PANEL.NJTXRECIPIENT);
    mFupIsDialog=new TxFupIsDialog(this,App.PANEL.NJTXRECIPIENT);
    mFupLabDialog=new NjTxFupLabDialog(this,App.PANEL.NJTXRECIPIENT);
    mAppTab.addTab(getText(1),null,new rasScrollPane(this),"");
    mAppTab.setSelectedIndex(mAppTab.getTabCount()-1);
    isInit = true;
  }

  private void makeRemissGUI()
  {
    Font f9=App.mF9;
    remissPanel=new JPanel();
    remissPanel.setSize(1160,670);
    remissPanel.setLayout(null);

    String s=iSmartApp.getText(25,"")+":";
    int x=15,y=15;
    mStatusTxt=gui.makeJLabel(s,x,y,-1,18,f9,false,remissPanel,mLabels);
    mStatus=gui.makeJComboBox(x+=mStatusTxt.getWidth()+5,y,120,18,f9,false,false,remissPanel,this,mComboBoxes);
    for (int i=30; i<36; i++) mStatus.addItem(getText(i));
    mStatus.setSelectedIndex(App.loginData.unit.equals("mast") ? 1 : 0);
    s=getText(24);
    x+=130;
    mAddToVl=gui.makeJButton(s,x,y,120,16,f9,false,remissPanel,this,null);
    
    s=getText(10);
    x=15;y+=22;
    mScannad=gui.makeJCheckBox(s,x,y,-1,18,f9,false,remissPanel,null,mCheckBoxes);
    s=getText(11);
    mKomplett=gui.makeJCheckBox(s,x+=mScannad.getWidth()+10,y,-1,18,f9,false,remissPanel,null,mCheckBoxes);
    s=getText(12);
    mLD=gui.makeJCheckBox(s,x+=mKomplett.getWidth()+10,y,-1,18,f9,false,remissPanel,null,mCheckBoxes);

    grSjg=new ButtonGroup();
    s=getText(16);
    x=15;y+=22;
    mSjgJA=gui.makeJRadioButton(s,x,y,-1,18,f9,false,grSjg,remissPanel,null,null);
    s=getText(17);
    mSjgNO=gui.makeJRadioButton(s,x+=mSjgJA.getWidth()+5,y,-1,18,f9,false,grSjg,remissPanel,null,null);

    x=17;y+=24;
    mSetMott=gui.makeJButton("set",17,y,50,16,f9,false,remissPanel,this,mButtons);
    mSetMott.addActionListener((ActionEvent e) ->
    {
      setMottTidp();
    });
    s=getText(18); 
    x+=55;
    mMottTxt=gui.makeJLabel(s,x,y-1,-1,18,f9,false,remissPanel,mLabels);
    mMottTid=gui.makeJLabel("",x+=mMottTxt.getWidth()+5,y-1,120,18,f9,true,remissPanel,null);
    
    s=getText(19);
    x+=130; 
    mKallad=gui.makeJCheckBox(s,x,y-1,-1,18,f9,false,remissPanel,null,mCheckBoxes);
    int remKommX=x+mKallad.getWidth()+15;
    x=17;y+=22; 
    s=getText(20);
    mKallelseDocs=gui.makeJLabel(s,x,y,-1,18,f9,true,remissPanel,null);
    mKallelser=gui.makeJComboBox(x+=mKallelseDocs.getWidth()+5,y,120,18,f9,false,true,remissPanel,this,null);
    mKallelser.addItem("");
    for (int i=150; i<151; i++) mKallelser.addItem(getText(i));
    s=getText(21);
    if (App.getDB().equals("MA")) s+=" i PASiS";
    x=15;y+=24;
    mReg=gui.makeJCheckBox(s,x,y,-1,18,f9,false,remissPanel,null,mCheckBoxes);
    mUndoReg=gui.makeJCheckBox(getText(22),x+=mReg.getWidth()+10,y,-1,18,f9,false,remissPanel,null,null);

    mRemKommTxt=gui.makeJLabel(getText(23),remKommX,y=mStatusTxt.getY(),-1,18,f9,false,remissPanel,mLabels);
    y+=20;
    mRemKomm=gui.makeJTextArea(remKommX,y,220,120,f9,true,remissPanel,true,mTextAreas);
    mUtredTab.addTab(getText(4),remissPanel);
  }

  private void makeFunktestGUI()
  {
    ftestPanel=new JPanel();
    ftestPanel.setSize(1160,670);
    ftestPanel.setLayout(null);

    mFtestDates=new JList<String>(new DefaultListModel<String>());
    DefaultListModel<String> modelFtest=(DefaultListModel<String>)mFtestDates.getModel();
    modelFtest.ensureCapacity(1000);
    mFtestDates.setFont(App.mF9);
    mFtestDates.setDragEnabled(false);
    mFtestDates.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    mFtestDates.getSelectionModel().addListSelectionListener(this);
    mFtestDates.setEnabled(true);
    gui.makeJPanel(10,5,95,156,null,ftestPanel,'B').add(new JScrollPane(mFtestDates));

    mFtestPanel=new FuncTestPanel(this,App.PANEL.NJTXRECIPIENT,ftestPanel,115,5);
    mUtredTab.addTab(getText(6),ftestPanel);
  }

  @Override
  public void dimGUI(boolean dim)
  {
    super.dimGUI(!dim);
    mIdPanel.dimGUI(dim);
    mInkTxt.setEnabled(!dim);
    mInk.setEnabled(!dim);
    mAddRemiss.setEnabled(!dim);
    mSjgJA.setEnabled(!dim);
    mSjgNO.setEnabled(!dim);
    mUtredTab.setEnabled(!dim);
    mUtredTab.setEnabledAt(0,ddesc.countChildRows("njtx_utred")==0 ? false : !dim);
    mUtredTab.setEnabledAt(2,!dim);
    mFtestPanel.dimGUI(!dim);
    if (!mUtredTab.isEnabledAt(0)) mUtredTab.setSelectedIndex(1);
    saveItem.setEnabled(!dim && App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX));
  }

  @Override
  public void clearGUI()
  {
    super.clearGUI();
    curId="";
    mIdPanel.clearGUI();
    mInk.removeAllItems();
    grSjg.clearSelection();
    mMottTid.setText("");
    mTxTab.removeAll();
    mTxTab.addTab("",null,mTxPanel,"");
    mTxPanel.clearGUI();
  }
  
  public static String getText(int index)
  {
    String lang=App.langStr;
    switch (index)
    {
      case  1: if (lang.equals("SWE")) return "Njurrecipient"; else return "Kidney recipient";
      case  2: if (lang.equals("SWE")) return "L\u00E4gg till ny utredning"; else return "Add new referral";
      case  3: if (lang.equals("SWE")) return "Utredning skapad:"; else return "Referral added:";
      case  4: if (lang.equals("SWE")) return "Utredning"; else return "Referral";
      case  5: if (lang.equals("SWE")) return "Immunologi"; else return "Immunology";
      case  6: if (lang.equals("SWE")) return "Funktionellt test"; else return "Functional test";
      case 10: if (lang.equals("SWE")) return "Scanning klar"; else return "Scanning ready";
      case 11: if (lang.equals("SWE")) return "Kompletta handlingar"; else return "Documents in order";
      case 12: if (lang.equals("SWE")) return "Har LD"; else return "Has LD";
      case 13: if (lang.equals("SWE")) return "Kallelse skickad"; else return "Invitation sent";
      case 14: if (lang.equals("SWE")) return "Registrerad"; else return "Registered";
      case 15: if (lang.equals("SWE")) return "Avregistrera"; else return "Unregister";
      case 16: if (lang.equals("SWE")) return "Funktionellt test beh\u00F6vs"; else return "Functional test id needed";
      case 17: if (lang.equals("SWE")) return "beh\u00F6vs inte vid mottagningsbes\u00F6k"; else return "is not needed at visit";
      case 18: if (lang.equals("SWE")) return "Bokad mottagningstid:"; else return "Booked outclinic time:";
      case 19: if (lang.equals("SWE")) return "Kallelse skickad"; else return "Invitation sent";
      case 20: if (lang.equals("SWE")) return "Kallelsedokument:"; else return "Documents:";
      case 21: if (lang.equals("SWE")) return "Registrerad"; else return "Registered";
      case 22: if (lang.equals("SWE")) return "Avregistrera"; else return "Unregister";
      case 23: if (lang.equals("SWE")) return "Kommentarer:"; else return "Commentary:";

      case 24: if (lang.equals("SWE")) return "Anm\u00E4l tp-lista"; else return "Add to tx list";
      
      case 30: if (lang.equals("SWE")) return "Tp utredning"; else return "Tx examination";
      case 31: if (lang.equals("SWE")) return "Remitterad"; else return "asdfghjkil";
      case 32: if (lang.equals("SWE")) return "V\u00E4ntelista"; else return "Waiting list";
      case 33: if (lang.equals("SWE")) return "Avvaktan"; else return "On something";
      case 34: if (lang.equals("SWE")) return "Transplanterad"; else return "Transplanted";
      case 35: if (lang.equals("SWE")) return "Avskriven"; else return "Not fghj";

      case 50: if (lang.equals("SWE")) return "ny transplantation..."; else return "new transplantation...";
      case 51: if (lang.equals("SWE")) return "ny komplikation/SAE..."; else return "new complication/SAE...";
      case 52: if (lang.equals("SWE")) return "ny rejektion..."; else return "new rejection...";
      case 53: if (lang.equals("SWE")) return "ny kommentar..."; else return "new commentary...";
      case 54: if (lang.equals("SWE")) return "ny immunsuppression..."; else return "new immunosupression...";
      case 55: if (lang.equals("SWE")) return "nya labdata..."; else return "new lab data...";
      case 56: if (lang.equals("SWE")) return "kontroll ofullst\u00E4ndiga data"; else return "check incomplete data";
      case 58: if (lang.equals("SWE")) return "blockera kvalitetsregister"; else return "block quality registry";
      case 59: if (lang.equals("SWE")) return "skriv ut alla data..."; else return "print all data...";
      
      case 100: if (lang.equals("SWE")) return "Det finns redan en utredning med dagens datum!"; 
                else return "There is already a work-up with todays date!";
      case 101: if (lang.equals("SWE")) return "\u00C4r det s\u00E4kert att en ny utredning med dagens datum skall l\u00E4ggas till?"; 
                else return "Are you sure that a new work-up with todays date skall be added?";

      case 150: if (lang.equals("SWE")) return "Enkel kallelse"; 
                else return "Simple call";
    }
    return "";
  }

  @Override
  public void actionPerformed(ActionEvent e)
  {
    super.actionPerformed(e);
    if (e.getSource()==mTimer)
    {
      doTimeTask();
    }
    else if (e.getSource()==saveItem) 
    {
      saveData();
    }
    else if (e.getSource()==mMPatNewTxItem) 
    {
      insNewTx();
    }
    else if (e.getSource()==mNewCompItem) 
    {
      mComplDialog.initW(curId,String.valueOf(curTxno),mIdPanel.curIdStr,true);
    }
    else if (e.getSource()==mNewCommItem) 
    {
      mComplDialog.initW(curId,String.valueOf(curTxno),mIdPanel.curIdStr,false);
    }
    else if (e.getSource()==mNewRejItem) 
    {
      mRejDialog.initW(curId,String.valueOf(curTxno),mIdPanel.curIdStr);
    }
    else if (e.getSource()==mNewLabItem) 
    {
      mFupLabDialog.initW(curId,String.valueOf(curTxno),mIdPanel.curIdStr);
    }
    else if (e.getSource()==mNewIsItem) 
    {
      mFupIsDialog.initW(curId,String.valueOf(curTxno),mIdPanel.curIdStr);
    }
    else if (e.getSource()==mMPatBlockRegItem) 
    {
      iSmartApp.blockKvalReg(curId,1);
      ddesc.getData();
      showData();
    }
    else if (e.getSource()==mAddRemiss) 
    {
      addUtredning();
    }
    else if (e.getSource()==mAddToVl)
    {
      short x=NTxVantelista.addOneToTplist_LuMa(mIdPanel.mPid.getBirthdate()+mIdPanel.mPid.getCode1(),
    		                                          mIdPanel.mIdEnamn.getText()+", "+mIdPanel.mIdFnamn.getText(),
    		                                          (String)mImmunPanel.mBlgr.getSelectedItem());
    	if (x==1)
    	{
    		mUtredTab.setSelectedIndex(1);
    	}
    	else if (x==0)
    	{
        String uidStr=ddesc.findChildData("uid","njtx_utred",getCurURow());
        String s="update "+App.getDB()+".dbo.njtx_utred set status=3";
        s += ",anv='" + App.getFullUser() + "'";
        s+=",tstamp=(select getdate()),cc=cc+1 where id=";
        s+=curId+" and uid="+uidStr;
        s=App.sendDatabase(s);
        db.ERROR(s,true,s);
  	    ddesc.refreshChildData("njtx_utred");
  	    showUtredData();
    	}
    }
  }

  @Override
  public void itemStateChanged(ItemEvent e)
  {
    if (!isInit || e.getStateChange()!=ItemEvent.SELECTED) return;

    if (e.getSource()==mInk)
    {
      setCurURow(mInk.getSelectedIndex());
      showUtredData();
    }
    else if (e.getSource()==mKallelser)
    {
      getKallelse(mKallelser.getSelectedIndex());
    }
    else if (e.getSource()==mStatus)
    {
    	String ps=ddesc.findChildData("status","njtx_utred",getCurURow());
      curStatus=0;
      if (ps.length()>0)
      {
        curStatus=Integer.parseInt(ps)-1;
      }
      if (!skipVLval)
      {
      	if (mStatus.getSelectedIndex()==2) db.message("Observera att detta menyval INTE \u00f6verf\u00f6r patienten till v\u00e4ntelistan");
      }
      mAddToVl.setEnabled(curStatus==1 || curStatus==3);
    }
  }

  @Override
  public void valueChanged(ListSelectionEvent e)
  {
    if (e.getSource()==mFtestDates.getSelectionModel())
    {
      if (e.getValueIsAdjusting()) return;
      mFtestPanel.showData(mFtestDates.getSelectedIndex());
    }
  }

  @Override
  public void stateChanged(ChangeEvent e)
  {
    if (!isInit || curTxno==0) return;
    
    if (e.getSource()==mTxTab)
    {
      mOpDialog.setClosed();
      mBasimmDialog.setClosed();
      mComplDialog.setClosed();
      mRejDialog.setClosed();
      mFupIsDialog.setClosed();
      mFupLabDialog.setClosed();
      if (mTxPanel.mTxRondW!=null)
        mTxPanel.mTxRondW.setClosed();
      String ps=mTxPanel.updateTxData();
      if (ps.length()>0 && App.saveDialog.askSave(ps))
      {
        ps="update "+App.getDB()+".dbo.smart_tx set "+ps;
        ps+=iSmartApp.addUserTimeCc();
        ps += " where id=" + curId + " and txno=" + String.valueOf(curTxno);
        ps=App.sendDatabase(ps);
        db.ERROR(ps,true,ps);
        mTxPanel.update_fTime(curTxno);
        getDataDesc().refreshChildData("smart_tx");
      }
      
      curTxno=mTxTab.getSelectedIndex()+1;
      if (curTxno>0)
        mTxPanel.showTxData(curTxno);
    }
  }
}
