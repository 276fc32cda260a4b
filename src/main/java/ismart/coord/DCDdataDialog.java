package ismart.coord;

import ismart.app.App;
import ismart.base.iSmartApp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import obdeRio.rasDB;
import obdeRio.rasTidpunkt;

import obderio.Roles;
import obderio.db;
import obderio.gui;
import obderio.sql;

public class DCDdataDialog extends JDialog
                           implements ActionListener,WindowListener {

    private static final long serialVersionUID = -1266393077350425117L;
    
    final static int NO_BESLUT=6;

    AdPanelBas mPar;

    String     mId;

    public static int x1;
    public static int x2;
    public static int x3;
    public static int x4;

    JLabel[] mTxt1;
    JLabel mAutoDurTxt;
    JLabel mTypAvbrytTxt2;
    JLabel mKontaktIvaTxt;
    JLabel mKontaktTpTxt;
    JLabel mAnvTxt;
    JLabel mUidTxt;
    JLabel perfTimeTxt;

    JTextField mAutoDur;
    JTextField mKontaktIva;
    JTextField mKontaktTp;
    JTextField perfTime;
    JTextField mFarg;
    
    ButtonGroup[] butGr;
    
    ButtonGroup kontrGr;
    JRadioButton[][] beslBut;
    
    JCheckBox mEjDon;    
    JCheckBox mEjAutoresusc;
    
    JRadioButton mKontrJA;
    JRadioButton mKontrNEJ;
    
    JCheckBox[] mEjDonOrsak;

    JComboBox<String> mTypAvbryt2;
    
    JTextArea mComments;
    
    JButton avbrBut;
    JButton clearBeslut;
    JButton saveBut;
    
    JPopupMenu avbrMenu;
    JCheckBoxMenuItem[] avbrItems;
    
    rasTidpunkt tidpKontr;
    rasTidpunkt tidpBrytp;
    rasTidpunkt tidpSamtS;
    
    rasTidpunkt tidpBeslut;
    rasTidpunkt tidpBeslutAvslut;
    rasTidpunkt tidpAutoresusc;
    rasTidpunkt tidpProcAvbryt;
    rasTidpunkt tidpLamnOp;

    //******************************************************************************************
    //******************************************************************************************
    //
    // ELEMENT:  Konstruktorer.
    //
    // FUNKTION: Skapar gränssnittet och visar data för angivet id.
    //
    //******************************************************************************************
    //******************************************************************************************

    public DCDdataDialog (AdPanelBas par,String id) {

        mPar = par;

        makeGUI();

        activate(id);
        
    }
    
    //******************************************************************************************
    //******************************************************************************************
    //
    // ELEMENT:  setClosed
    //
    // FUNKTION: Stänger dialogen.
    //
    //******************************************************************************************
    //******************************************************************************************

    public void setClosed() {
        
        dispose();
        
    }    

    //******************************************************************************************
    //******************************************************************************************
    //
    // ELEMENT:  activate
    //
    // FUNKTION: Körs var gång fönstret ska göras aktivt.
    //
    //******************************************************************************************
    //******************************************************************************************

    public void activate(String id) {
        
        mId = id;
        
        showData();
        
    }

    //******************************************************************************************
    //******************************************************************************************
    //
    // ELEMENT:  showData
    //
    // FUNKTION: Visar DCD-data i dialogen.
    //
    //******************************************************************************************
    //******************************************************************************************

    public void showData() {
    
        int    t;
        String ps;
       
        ps = rasDB.removeNonNumbers(mPar.mDataDesc.findData("birthdate"));
        ps = ps + "-" + mPar.mDataDesc.findData("code1");
        ps = ps + "  " + mPar.mDataDesc.findData("enamn");
        ps = ps + ", " + mPar.mDataDesc.findData("fnamn");
       
        setTitle(ps);
       
        ps = mPar.mDataDesc.findChildData("dokKontr","PU.dbo.ddonor_dcd");
        
        if (ps.equals("J")) {
            mKontrJA.setSelected(true);
        } else if (ps.equals("N")) {
            mKontrNEJ.setSelected(true);
        } else {
            kontrGr.clearSelection();
        }

        tidpKontr.showData(mPar.mDataDesc.findChildData("tidp_dokKontr","PU.dbo.ddonor_dcd"));
        
        ps = mPar.mDataDesc.findChildData("beslut_fact","PU.dbo.ddonor_dcd");
        
        for (t=0;t<NO_BESLUT;t++) {
            if (ps.length()>t && ps.charAt(t)=='J') {
                beslBut[0][t].setSelected(true);
            } else if (ps.length()>t && ps.charAt(t)=='N') {
                beslBut[1][t].setSelected(true);
            } else {
                butGr[t].clearSelection();
            }                
        }

        tidpBrytp.showData(mPar.mDataDesc.findChildData("tidp_brytpunkt","PU.dbo.ddonor_dcd"));
        tidpSamtS.showData(mPar.mDataDesc.findChildData("tidp_samtUtred","PU.dbo.ddonor_dcd"));
        tidpBeslut.showData(mPar.mDataDesc.findChildData("tidp_beslut","PU.dbo.ddonor_dcd"));
        
        ps = mPar.mDataDesc.findChildData("ejdcd","PU.dbo.ddonor_dcd");
        
        mEjDon.setSelected(ps.length()>0 && ps.charAt(0)=='J');
        
        ps = mPar.mDataDesc.findChildData("orsak_ejdcd","PU.dbo.ddonor_dcd");

        for (t=0;t<NO_BESLUT;t++) {
            mEjDonOrsak[t].setSelected(ps.length()>t && ps.charAt(t)=='J');
        }

        updateEjDCD();
        
        tidpBeslutAvslut.showData(mPar.mDataDesc.findChildData("tidp_avbrBeslut","PU.dbo.ddonor_dcd"));
        tidpAutoresusc.showData(mPar.mDataDesc.findChildData("tidp_autoRes","PU.dbo.ddonor_dcd"));
        tidpProcAvbryt.showData(mPar.mDataDesc.findChildData("tidp_avbrProcess","PU.dbo.ddonor_dcd"));
        tidpLamnOp.showData(mPar.mDataDesc.findChildData("tidp_leaveOp","PU.dbo.ddonor_dcd"));

        t = rasTidpunkt.timeDiff(mPar.mDataDesc.findData("tidp_insitu"),mPar.mDataDesc.findData("tidp_asystoli"));
        perfTime.setText(t>0 ? String.valueOf(t) : "");
        if (t<=0) {
            mFarg.setBackground(Color.WHITE);
        } else {
            mFarg.setBackground(t>30 ? Color.RED : Color.GREEN);
        }

        ps = mPar.mDataDesc.findChildData("autoRes","PU.dbo.ddonor_dcd");
        mEjAutoresusc.setSelected(ps.length()>0 && ps.charAt(0)=='J');
        
        updateAutoresusc();
        
        mAutoDur.setText(mPar.mDataDesc.findChildData("autoRes_dur","PU.dbo.ddonor_dcd"));
        
        ps = mPar.mDataDesc.findChildData("avbrTyp","PU.dbo.ddonor_dcd");
        
        avbrItems[0].setSelected(ps.indexOf("R")!=-1);
        avbrItems[1].setSelected(ps.indexOf("V")!=-1);
        avbrItems[2].setSelected(ps.indexOf("X")!=-1);
        avbrItems[3].setSelected(ps.indexOf("A")!=-1);

        ps = db.restoreMacString(mPar.mDataDesc.findChildData("kommentar","PU.dbo.ddonor_dcd"));
        mComments.setText(rasDB.demaskTabReturn(ps));
        mComments.setCaretPosition(0);
        
        mKontaktIva.setText(db.restoreMacString(mPar.mDataDesc.findChildData("kontakt_iva","PU.dbo.ddonor_dcd")));
        mKontaktTp.setText(db.restoreMacString(mPar.mDataDesc.findChildData("kontakt_tx","PU.dbo.ddonor_dcd")));
        
        ps = mPar.mDataDesc.findChildData("anv","PU.dbo.ddonor_dcd") + " " +
             mPar.mDataDesc.findChildData("tstamp","PU.dbo.ddonor_dcd");
        
        t = ps.indexOf('.');
        if (t>0) {
            ps = ps.substring(0,t);
        }
        
        mAnvTxt.setText(ps);
        mUidTxt.setText("#" + mPar.mDataDesc.findChildData("uid","PU.dbo.ddonor_dcd"));
                
        setVisible(true);
        
    }

    //******************************************************************************************
    //******************************************************************************************
    //
    // ELEMENT:  saveData
    //
    // FUNKTION: Sparar data
    //
    //******************************************************************************************
    //******************************************************************************************

    private void saveData() {
        
        String s,p1;

        s = updSQLstr("");
        if (s.length()==0) {
            return;
        }
        
        s = "update PU.dbo.ddonor_dcd set " + s;
        s = s + ", anv='" + App.getFullUser() + "'";
        s = s + ", tstamp=(select getdate())";
        s = s + ", cc=cc+1";
        s = s + " where id=" + mId;

        String ps = mPar.mDataDesc.findChildData("cc","PU.dbo.ddonor_dcd");
        if (ps.length()>0) {
            s = s + " and cc=" + ps;
        }
        
        p1 = "if not exists (select id from PU.dbo.ddonor_dcd where id=" + mId;
        p1 = p1 + ") insert into PU.dbo.ddonor_dcd (id) values (" + mId + ")";
        
        String sndstr = "SQLLIST" + '\u0001'
                + p1
                + '\u0002'
                + '\u0001'
                + s
                + '\u0002';

        if (JOptionPane.showConfirmDialog(DCDdataDialog.this, iSmartApp.getText(102,""),"", JOptionPane.YES_NO_OPTION)==JOptionPane.YES_OPTION) {

            sndstr = App.sendDatabase(sndstr);
                    
            if (db.ERROR(sndstr,false,"")) {
                JOptionPane.showMessageDialog(null,iSmartApp.getText(10,""));
            }

            mPar.getData();        
          
        }
        
        setVisible(false);

    }                

    //******************************************************************************************
    //******************************************************************************************
    //
    // ELEMENT:  updSQLstr
    //
    // FUNKTION: Skapar SQL-update sträng.
    //
    //******************************************************************************************
    //******************************************************************************************

    private String updSQLstr  (String s) {
        
        int t;
        String ps;
        StringBuffer buf;
        StringBuffer noll;
        
        ps = "";
        
        if (mKontrJA.isSelected()) {
            ps = "J";
        } else if (mKontrNEJ.isSelected()) {
            ps = "N";
        } 

        s = sql.updSQLstr_str(s,"dokKontr",mPar.mDataDesc.findChildData("dokKontr","PU.dbo.ddonor_dcd"),ps);
        
        s = tidpKontr.testTidpunktUpdate(s,mPar.mDataDesc.findChildData("tidp_dokKontr","PU.dbo.ddonor_dcd"),"tidp_dokKontr");
        
        buf = new StringBuffer();
        noll = new StringBuffer();

        for (t=0;t<NO_BESLUT;t++) {
            noll.append("x");
                        
            if (beslBut[0][t].isSelected()) {
                buf.append("J");
            } else if (beslBut[1][t].isSelected()) {
                buf.append("N");
            } else {
                buf.append("x");
            }                
        }
        
        ps = noll.toString().equals(buf.toString()) ? "" : buf.toString();
        
        s = sql.updSQLstr_str(s,"beslut_fact",mPar.mDataDesc.findChildData("beslut_fact","PU.dbo.ddonor_dcd"),ps);
        
        s = tidpBrytp.testTidpunktUpdate(s,mPar.mDataDesc.findChildData("tidp_brytpunkt","PU.dbo.ddonor_dcd"),"tidp_brytpunkt");
        s = tidpSamtS.testTidpunktUpdate(s,mPar.mDataDesc.findChildData("tidp_samtUtred","PU.dbo.ddonor_dcd"),"tidp_samtUtred");
        s = tidpBeslut.testTidpunktUpdate(s,mPar.mDataDesc.findChildData("tidp_beslut","PU.dbo.ddonor_dcd"),"tidp_beslut");
        
        ps = mEjDon.isSelected() ? "J" : "";
        s = sql.updSQLstr_str(s,"ejdcd",mPar.mDataDesc.findChildData("ejdcd","PU.dbo.ddonor_dcd"),ps);
        
        buf = new StringBuffer();
        noll = new StringBuffer();

        for (t=0;t<NO_BESLUT;t++) {
            noll.append("x");
                        
            if (mEjDonOrsak[t].isSelected()) {
                buf.append("J");
            } else {
                buf.append("x");
            }                
        }
        
        ps = noll.toString().equals(buf.toString()) ? "" : buf.toString();
        
        s = sql.updSQLstr_str(s,"orsak_ejdcd",mPar.mDataDesc.findChildData("orsak_ejdcd","PU.dbo.ddonor_dcd"),ps);
        
        s = tidpBeslutAvslut.testTidpunktUpdate(s,mPar.mDataDesc.findChildData("tidp_avbrBeslut","PU.dbo.ddonor_dcd"),"tidp_avbrBeslut");
        s = tidpAutoresusc.testTidpunktUpdate(s,mPar.mDataDesc.findChildData("tidp_autoRes","PU.dbo.ddonor_dcd"),"tidp_autoRes");
        s = tidpProcAvbryt.testTidpunktUpdate(s,mPar.mDataDesc.findChildData("tidp_avbrProcess","PU.dbo.ddonor_dcd"),"tidp_avbrProcess");
        s = tidpLamnOp.testTidpunktUpdate(s,mPar.mDataDesc.findChildData("tidp_leaveOp","PU.dbo.ddonor_dcd"),"tidp_leaveOp");
        
        ps = mEjAutoresusc.isSelected() ? "J" : "";
        s = sql.updSQLstr_str(s,"autoRes",mPar.mDataDesc.findChildData("autoRes","PU.dbo.ddonor_dcd"),ps);
        
        ps = rasDB.removeNonNumbers(mAutoDur.getText()).trim();        
        s = sql.updSQLstr_int(s,"autoRes_dur",mPar.mDataDesc.findChildData("autoRes_dur","PU.dbo.ddonor_dcd"),ps);
        
        buf = new StringBuffer();
        if (avbrItems[0].isSelected()) {
            buf.append('R');
        }
        if (avbrItems[1].isSelected()) {
            buf.append('V');
        }
        if (avbrItems[2].isSelected()) {
            buf.append('X');
        }
        if (avbrItems[3].isSelected()) {
            buf.append('A');
        }        

        s = sql.updSQLstr_str(s,"avbrTyp",mPar.mDataDesc.findChildData("avbrTyp","PU.dbo.ddonor_dcd"),buf.toString());
        
        ps = db.adjustMacString(rasDB.maskTabReturn(mComments.getText()));
        s = sql.updSQLstr_str(s,"kommentar",mPar.mDataDesc.findChildData("kommentar","PU.dbo.ddonor_dcd"),ps);
        
        ps = db.adjustMacString(mKontaktIva.getText());
        ps = testLength(ps,128);
        s = sql.updSQLstr_str(s,"kontakt_iva",mPar.mDataDesc.findChildData("kontakt_iva","PU.dbo.ddonor_dcd"),ps);

        ps = db.adjustMacString(mKontaktTp.getText());
        ps = testLength(ps,128);
        s = sql.updSQLstr_str(s,"kontakt_tx",mPar.mDataDesc.findChildData("kontakt_tx","PU.dbo.ddonor_dcd"),ps);
        
        return s;
        
    }                

    //******************************************************************************************
    //******************************************************************************************
    //
    // ELEMENT:  testLength
    //
    // FUNKTION: Testar strängens längd.
    //
    //******************************************************************************************
    //******************************************************************************************

    private String testLength(String s,int len) {
        
        if (s.length()>len) {
            s = s.substring(0,len);
            db.message(getText(200) + len + getText(201));
        }

        return s;
        
    }
    
    //******************************************************************************************
    //******************************************************************************************
    //
    // ELEMENT:  updateEjDCD
    //
    // FUNKTION: Uppdaterar aktiviteten hos tillhörande fält.
    //
    //******************************************************************************************
    //******************************************************************************************

    private void updateEjDCD() {
        
        int t;
        
        for (t=0;t<NO_BESLUT;t++) {
            if (!mEjDon.isSelected()) {
                mEjDonOrsak[t].setSelected(false);
            }
            mEjDonOrsak[t].setEnabled(mEjDon.isSelected());
        }
        
    }

    //******************************************************************************************
    //******************************************************************************************
    //
    // ELEMENT:  updateAutoresusc
    //
    // FUNKTION: Uppdaterar aktiviteten hos tillhörande fält.
    //
    //******************************************************************************************
    //******************************************************************************************

    private void updateAutoresusc() {
        
        boolean b = mEjAutoresusc.isSelected();
        
        if (b) {
            tidpAutoresusc.clearGUI();
            mAutoDur.setText("");
        }
        
        tidpAutoresusc.doEnable(!b);
        mAutoDurTxt.setEnabled(!b);
        mAutoDur.setEditable(!b);
        
    }

    //******************************************************************************************
    //******************************************************************************************
    //
    // ELEMENT:  makeGUI
    //
    // FUNKTION: Skapar gränssnitt
    //
    //******************************************************************************************
    //******************************************************************************************

    protected void makeGUI() {
        
        int t,x,y;
        int i;
        int bredd;
        
        String ps;
        
        Font f2 = new Font("Verdana",Font.PLAIN,10);
        Font f3 = new Font("Verdana",Font.PLAIN,9);
        
        setLayout(null);
        setResizable(false);
        
        int maxX;
        
        maxX = 0;
                
        TitledBorder bord;
          
        bord = BorderFactory.createTitledBorder(getText(51));
        bord.setTitleFont(App.mF10b);
        JPanel pan7 = gui.makeJPanel(20,10,480,50,bord,this,'n');
        
        ps = getText(12) + ":";
        x = 15;
        y = 22;
        
        tidpBeslutAvslut = new rasTidpunkt(ps,true,15,22,pan7,f2,null);
        tidpBeslutAvslut.doEnable(true);
        
        avbrBut = gui.makeJButton("Specificera hur",
                x+=tidpBeslutAvslut.getWidth()+10,y+1,120,16,App.mF9,true,pan7,this,null);
        
        avbrMenu = new JPopupMenu();
        avbrItems = new JCheckBoxMenuItem[4];
            
        for (t=0;t<4;t++) {
            avbrItems[t] = new JCheckBoxMenuItem(getText(70+t));
            avbrItems[t].setFont(new Font("Verdana",Font.PLAIN,9));
            avbrMenu.add(avbrItems[t]);
        }

        bord = BorderFactory.createTitledBorder(getText(10));
        bord.setTitleFont(App.mF10b);
        JPanel pan3 = gui.makeJPanel(20,pan7.getY()+pan7.getHeight(),480,50,bord,this,'n');
          
        kontrGr = new ButtonGroup();
        
        x = 15;
        y = 20;
        
        mKontrJA = gui.makeJRadioButton("Ja",x,y,-1,18,f2,true,kontrGr,pan3,null,null);
        mKontrNEJ = gui.makeJRadioButton("Nej",x+=mKontrJA.getWidth(),y,-1,18,f2,true,kontrGr,pan3,null,null);
        
        tidpKontr = new rasTidpunkt(getText(11),true,x+=mKontrNEJ.getWidth()+10,y,pan3,f2,null);
        tidpKontr.doEnable(true);

        pan3.setSize(pan3.getWidth(),y+25);
        
        bord = BorderFactory.createTitledBorder(getText(1));
        bord.setTitleFont(App.mF10b);
        JPanel pan = gui.makeJPanel(20,pan3.getY()+pan3.getHeight(),pan3.getWidth(),180,bord,this,'n');

        y=-5;
        
        mTxt1 = new JLabel[NO_BESLUT];
        butGr = new ButtonGroup[NO_BESLUT];
        beslBut = new JRadioButton[2][NO_BESLUT];
        
        for (i=0;i<NO_BESLUT;i++) {

            mTxt1[i] = gui.makeJLabel(getText(2+i),x=10,y+=25,-1,18,f2,true,pan,null);

            butGr[i] = new ButtonGroup();
            beslBut[0][i] = gui.makeJRadioButton("Ja",x+=mTxt1[i].getWidth()+10,y,-1,18,f2,true,butGr[i],pan,null,null);
            beslBut[1][i] = gui.makeJRadioButton("Nej",x+=beslBut[0][i].getWidth()+5,y,-1,18,f2,true,butGr[i],pan,null,null);
            
            if ((bredd=beslBut[1][i].getWidth()+beslBut[1][i].getX())>maxX) {
                maxX=bredd;
            }
            
        }
        
        pan.setSize(pan.getWidth(),y+25);
        
        bord = BorderFactory.createTitledBorder(getText(30));
        bord.setTitleFont(App.mF10b);
        JPanel pan2 = gui.makeJPanel(20,pan.getY()+pan.getHeight(),pan.getWidth(),180,bord,this,'n');

        ps = getText(31);
        x = 15;
        y = 22;
        tidpBrytp = new rasTidpunkt(ps,true,x,y,pan2,f2,null);
        tidpBrytp.doEnable(true);
        
        ps = getText(32);
        x = 15;
        y += 22;
        tidpSamtS = new rasTidpunkt(ps,true,x,y,pan2,f2,null);
        tidpSamtS.doEnable(true);
        
        ps = getText(34);
        x = 15;
        y += 22;
        tidpBeslut = new rasTidpunkt(ps,true,x,y,pan2,f2,null);
        tidpBeslut.doEnable(true);
        
        ps = getText(35);
        x = 15;
        y += 22;
        mEjDon = gui.makeJCheckBox(ps,x,y,-1,18,f2,true,pan2,this,null);
        
        x += mEjDon.getWidth()+5;
        y -= 16;

        mEjDonOrsak = new JCheckBox[NO_BESLUT];
        
        // Orsakerna läggs i rader: ny rad börjar vid index 0 och 2
        for (i=0;i<NO_BESLUT;i++) {
            x = (i==0 || i==2) ? mEjDon.getX()+mEjDon.getWidth()+5 : x + mEjDonOrsak[i-1].getWidth();
            y += (i==0 || i==2) ? 16 : 0;
            mEjDonOrsak[i] = gui.makeJCheckBox(getText(40+i),x,y,-1,16,f2,true,pan2,this,null);
            if ((bredd=mEjDonOrsak[i].getWidth()+mEjDonOrsak[i].getX())>maxX) {
                maxX=bredd;
            }            
        }
            
        updateEjDCD();
            
        pan2.setSize(pan2.getWidth(),y+25);
                
        bord = BorderFactory.createTitledBorder(getText(50));
        bord.setTitleFont(App.mF10b);
        JPanel pan4 = gui.makeJPanel(20,pan2.getY()+pan2.getHeight(),maxX+20,180,bord,this,'n');
            
        ps = getText(52);
        x = 15;
        y = 22;

        tidpAutoresusc = new rasTidpunkt(ps,true,x,y,pan4,f2,null);
        tidpAutoresusc.doEnable(true);

        mAutoDurTxt = gui.makeJLabel(getText(58),x+=tidpAutoresusc.getWidth()+10,y,-1,18,f2,true,pan4,null);
        mAutoDur = gui.makeJTextField(x+=mAutoDurTxt.getWidth()+5,y,50,18,f2,true,pan4,null,null);
        
        mEjAutoresusc = gui.makeJCheckBox("Nej",x+=mAutoDur.getWidth()+10,y,-1,18,f2,true,pan4,this,null);
        
        ps = getText(53);
        x = 15;
        y += 22;
        
        tidpProcAvbryt = new rasTidpunkt(ps,true,x,y,pan4,f2,null);
        tidpProcAvbryt.doEnable(true);
        
        ps = getText(54);
        x = 15;
        y += 22;
        
        tidpLamnOp = new rasTidpunkt(ps,true,x,y,pan4,f2,null);
        tidpLamnOp.doEnable(true);
        
        perfTimeTxt = gui.makeJLabel(getText(80),x+=tidpLamnOp.getWidth()+15,y,-1,18,f2,true,pan4,null);
        perfTime = gui.makeJTextField(x+=perfTimeTxt.getWidth()+5,y,35,18,f2,true,pan4,null,null);
        
        perfTime.setEditable(false);
        
        mFarg = gui.makeJTextField(x+=perfTime.getWidth(),y,10,18,f2,true,pan4,null,null);
        
        mFarg.setEditable(false);
        
        pan4.setSize(pan4.getWidth(),y+25);

        bord = BorderFactory.createTitledBorder(getText(90));
        bord.setTitleFont(App.mF10b);
        JPanel pan5 = gui.makeJPanel(20,pan4.getY()+pan4.getHeight(),maxX+20,110,bord,this,'n');
        
        mComments = gui.makeJTextArea(0, 0, 0, 0, f2, true, pan5, false, null);
        
        mComments.setLineWrap(true);
        mComments.setWrapStyleWord(true);
        
        JScrollPane sc = new JScrollPane(mComments);
        sc.setEnabled(true);

        JPanel pan3a = gui.makeJPanel(5,15,pan5.getWidth()-10,pan5.getHeight()-20,null,pan5,'B');
        pan3a.add(sc);

        bord = BorderFactory.createTitledBorder(getText(91));
        bord.setTitleFont(App.mF10b);
        JPanel pan6 = gui.makeJPanel(20,pan5.getY()+pan5.getHeight(),maxX+20,35,bord,this,'n');

        ps = getText(92);
        x = 15;
        y = 20;

        mKontaktIvaTxt = gui.makeJLabel(ps,x,y,-1,18,f2,true,pan6,null);
        mKontaktIva = gui.makeJTextField(x+=mKontaktIvaTxt.getWidth()+5,y,200,18,f2,true,pan6,null,null);
        mKontaktTpTxt = gui.makeJLabel(getText(93),x+=mKontaktIva.getWidth()+10,y,-1,18,f2,true,pan6,null);
        mKontaktTp = gui.makeJTextField(x+=mKontaktTpTxt.getWidth()+5,y,200,18,f2,true,pan6,null,null);

        pan6.setSize(pan6.getWidth(),y+25);
        
        pan.setSize(maxX+20,pan.getHeight());
        clearBeslut = gui.makeJButton("Rensa",pan.getWidth()-80,pan.getHeight()-24,70,16,f2,true,pan,this,null);        

        pan2.setSize(maxX+20,pan2.getHeight());
        pan3.setSize(maxX+20,pan3.getHeight());
        pan7.setSize(maxX+20,pan7.getHeight());

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        toolkit.getScreenSize();

        setSize(pan4.getWidth()+40,pan6.getY()+pan6.getHeight()+70);
     
        gui.centerOnScreen(this);
        
        saveBut = gui.makeJButton("Spara",getWidth()-92,getHeight()-68,70,16,f2,true,this,this,null);        
        saveBut.setEnabled(Roles.findRoles(Roles.ROLES.KOORD));

        mAnvTxt = gui.makeJLabel("",getWidth()-412,getHeight()-68,300,18,f3,true,this,null);        
        mAnvTxt.setHorizontalAlignment(JLabel.RIGHT);

        mUidTxt = gui.makeJLabel("",0,getHeight()-64,100,18,f3,false,this,null);        

        addWindowListener(this);      

    }

    //******************************************************************************************
    //******************************************************************************************
    //
    // ELEMENT:  getTranslateHash
    //
    // FUNKTION: Hämtar hash med översättningar av sqldatabas namn till begripligt.
    //
    //******************************************************************************************
    //******************************************************************************************

    static Hashtable<String,String> translate = null;
    
    public static Hashtable<String,String> getTranslateHash(String s) {
        
        if (translate==null) {
            translate = new Hashtable<String,String>();
            translate.put(App.getDB() + ".dbo.ddonor_kontakt","KONTAKTINFORMATION");
            App.addStandardTranslate(translate); 
            translate.put("dokKontr","DOKUMENTKONTROLL KLAR");
            translate.put("tidp_dokKontr","DOKUMENTKONTROLL TID");
            translate.put("beslut_fact","BESLUTSFAKTORER");
            translate.put("tidp_brytpunkt","BRYTPUNKTSSAMTAL TID");
            translate.put("tidp_samtUtred","SAMTYCKESUTREDNING STARTAR TID");
            translate.put("tidp_beslut","BESLUT ANGÅENDE DCD TID");
            translate.put("orsak_ejdcd","ORSAK TILL EJ DCD");
            translate.put("tidp_avbrBeslut","TIDPUNKT BESLUT AVBRYTA LIVSUPPEHÅLLANDE BEHANDLING");
            translate.put("tidp_autoRes","FÖREKOMST AV AUTORESUSCITERING TID");
            translate.put("autoRes","AVSAKNAD AV AUTORESUSCITERING");
            translate.put("autoRes_dur","DURATION AUTORESUSCITERING");
            translate.put("tidp_avbrProcess","AVBRUTEN DCD-PROCESS TID");
            translate.put("avbrTyp","AVBRUTEN LIVSUPPEHÅLLANDE BEH SPECIFIKATION");
            translate.put("tidp_leaveOp","LÄMNAR OPAVD TID");
            translate.put("kommentar","DCD KOMMENTAR");
            translate.put("kontakt_iva","KONTAKTPERSON IVA");    
            translate.put("kontakt_tx","KONTAKTPERSON TRANSPLANTATION");
            translate.put("ejdcd","INTE AKTUELL FÖR DCD");        
        }
        
        return translate;
        
    }
    
    //******************************************************************************************
    //******************************************************************************************
    //
    // ELEMENT:  printConvert
    //
    // FUNKTION: Skapar läsbar text för bit-strängarna.
    //
    //******************************************************************************************
    //******************************************************************************************

    public static String printConvert(String colname,String data) {

        int t;        
        String ps;
        
        if (data.length()==0) {
            return data;
        }
        
        if (colname.equals("dokKontr") || colname.equals("autoRes") || colname.equals("ejdcd")) {
            data = data + " [=" + data.replace("J","Ja").replace("N","Inte akturellt").replace("Y","Yes") + "]"; 
        } else if (colname.equals("beslut_fact")) {
            ps = "";
            
            for (t=0;t<data.length();t++) {
                char c = data.charAt(t);
                if (c=='J' || c=='N') {
                    ps = ps + getText(2+t).substring(3) + ":" + (c=='J' ? "Ja" : "Nej") + " ";
                }
            }
            
            data = data + " [=" + ps.trim() + "]"; 

        } else if (colname.equals("orsak_ejdcd")) {
            ps = "";
            
            for (t=0;t<data.length();t++) {
                char c = data.charAt(t);
                if (c=='J') {
                    ps = ps + getText(40+t) + " ";
                }
            }
            
            data = data + " [=" + ps.trim() + "]"; 

        } else if (colname.equals("avbrTyp")) {
            ps = "";
            
            for (t=0;t<data.length();t++) {
                char c = data.charAt(t);
                if (c=='R') {
                    ps = ps + getText(70) + " ";
                } else if (c=='V') {
                    ps = ps + getText(71) + " ";
                } else if (c=='X') {
                    ps = ps + getText(72) + " ";
                } else if (c=='A') {
                    ps = ps + getText(73) + " ";
                }
            }
            
            data = data + " [=" + ps.trim() + "]"; 

        }

        return data;
        
    }    
    
    //******************************************************************************************
    //******************************************************************************************
    //
    // ELEMENT:  getText
    //
    // FUNKTION: Hanterar översättningar.
    //
    //******************************************************************************************
    //******************************************************************************************

    public static String getText(int z) {

        String lang = App.langStr;

        switch (z) {
            case 1:
                if (lang.equals("SWE")) {
                    return("Beslutet om donation baserades på följande faktorer:");
                } else {
                    return("The decision of donation was based on the following factors:");
                }
            case 2:
                if (lang.equals("SWE")) {
                    return("1. Låg sannolikhet för utveckling av total hjärninfarkt om intensivvården fortgår en skälig tid");
                } else {
                    return(" by ");
                }
            case 3:
                if (lang.equals("SWE")) {
                    return("2. Hög sannolikhet för död inom tidsramen för DCD-processen");
                } else {
                    return("2. High probability for death within the timeframe for the DCD process");
                }
            case 4:
                if (lang.equals("SWE")) {
                    return("3. Medicinsk lämplighet");
                } else {
                    return("Save");
                }
            case 5:
                if (lang.equals("SWE")) {
                    return("4. Samtycke till donation");
                } else {
                    return("Save");
                }
            case 6:
                if (lang.equals("SWE")) {
                    return("5. Samtycke till piloten, bilaga 4.2");
                } else {
                    return("Save");
                }
            case 7:
                if (lang.equals("SWE")) {
                    return("6. Mottagare till organen identifierade");
                } else {
                    return("Save");
                }
            case 10:
                if (lang.equals("SWE")) {
                    return("Kontroll av korrekt dokumentation av processen avseende beslut att avbryta livsuppehållande behandling");
                } else {
                    return("Save");
                }
            case 11:
                if (lang.equals("SWE")) {
                    return("Klockslag:");
                } else {
                    return("Timepoint:");
                }
            case 12:
                if (lang.equals("SWE")) {
                    return("Tidpunkt för beslutet att avbryta livsuppehållande behandling");
                } else {
                    return("");
                }
            case 30:
                if (lang.equals("SWE")) {
                    return("Samtyckesutredning");
                } else {
                    return("");
                }
            case 31:
                if (lang.equals("SWE")) {
                    return("Brytpunktssamtal:");
                } else {
                    return("");
                }
            case 32:
                if (lang.equals("SWE")) {
                    return("Samtyckesutredning startar:");
                } else {
                    return("");
                }
            case 33:
                if (lang.equals("SWE")) {
                    return("--utredningen klar:");
                } else {
                    return("");
                }
            case 34:
                if (lang.equals("SWE")) {
                    return("Beslut om pat är aktuell för DCD:");
                } else {
                    return("");
                }
            case 35:
                if (lang.equals("SWE")) {
                    return("Ej aktuell, ange orsak:");
                } else {
                    return("");
                }
            case 40:
                if (lang.equals("SWE")) {
                    return("Medicinsk kontraindikation");
                } else {
                    return("");
                }
            case 41:
                if (lang.equals("SWE")) {
                    return("Ej samtycke till pilotprojektet");
                } else {
                    return("");
                }
            case 42:
                if (lang.equals("SWE")) {
                    return("Ej samtycke till donation");
                } else {
                    return("");
                }
            case 43:
                if (lang.equals("SWE")) {
                    return("Veto rättsmedicin");
                } else {
                    return("");
                }
            case 44:
                if (lang.equals("SWE")) {
                    return("Organisatoriska skäl");
                } else {
                    return("");
                }
            case 45:
                if (lang.equals("SWE")) {
                    return("Annat");
                } else {
                    return("");
                }
            case 50:
                if (lang.equals("SWE")) {
                    return("Dokumentation av ytterligare klockslag m.m.");
                } else {
                    return("Donor id: ");
                }
            case 51:
                if (lang.equals("SWE")) {
                    return("Beslut att avbryta livsuppehållande behandling");
                } else {
                    return("");
                }
            case 52:
                if (lang.equals("SWE")) {
                    return("Förekomst av autoresuscitering:");
                } else {
                    return("");
                }
            case 53:
                if (lang.equals("SWE")) {
                    return("Avbrytande av DCD-processen då patienten inte avlider inom 180/90 minuter:");
                } else {
                    return("Process aborted since patient doesn´t die within 180/90 minutes");
                }
            case 54:
                if (lang.equals("SWE")) {
                    return("Donatorn lämnar operationsavdelningen:");
                } else {
                    return("Donor id: ");
                }
            case 58:
                if (lang.equals("SWE")) {
                    return("Duration (min):");
                } else {
                    return("Duration (min):");
                }
            case 70:
                if (lang.equals("SWE")) {
                    return("Respiratorbehandling");
                } else {
                    return("Ventilation");
                }
            case 71:
                if (lang.equals("SWE")) {
                    return("Vasoaktiva/inotropi");
                } else {
                    return("Vasoactives/inotropics");
                }
            case 72:
                if (lang.equals("SWE")) {
                    return("Extubering/dekanylering");
                } else {
                    return("Extubation/decanylation");
                }
            case 73:
                if (lang.equals("SWE")) {
                    return("Annat - ange i kommentarer");
                } else {
                    return("Other - note in commentary");
                }
            case 77:
                if (lang.equals("SWE")) {
                    return("Typ:");
                } else {
                    return("Type:");
                }
            case 80:
                if (lang.equals("SWE")) {
                    return("Tid hjärtstopp->perfusion (min):");
                } else {
                    return("Time cardiac arrest->perfusion (min):");
                }
            case 90:
                if (lang.equals("SWE")) {
                    return("Kommentarer");
                } else {
                    return("Comments");
                }
            case 91:
                if (lang.equals("SWE")) {
                    return("Kontaktpersoner kring detta specifika fall");
                } else {
                    return("Contact persons");
                }
            case 92:
                if (lang.equals("SWE")) {
                    return("Intensivvården:");
                } else {
                    return("Contact persons");
                }
            case 93:
                if (lang.equals("SWE")) {
                    return("Transplantation:");
                } else {
                    return("Contact persons");
                }
            case 100:
                if (lang.equals("SWE")) {
                    return("Specificera orsaken i kommentarer");
                } else {
                    return("Specify reason in comments");
                }
            case 200:
                if (lang.equals("SWE")) {
                    return("Överstiger gränsen på ");
                } else {
                    return("Exceeds the limit of ");
                }
            case 201:
                if (lang.equals("SWE")) {
                    return(" tecken och avkortas därför");
                } else {
                    return(" characters and is truncated accordingly");
                }
        }

        return "";

        }

    //******************************************************************************************
    //******************************************************************************************
    //
    // ELEMENT:  actionPerformed
    //
    // FUNKTION: Hanterar knapptryckningar och dylikt.
    //
    //******************************************************************************************
    //******************************************************************************************

    @Override
    public void actionPerformed(ActionEvent e) {
        
        Component b;
        Point p;
        
        if (e.getSource()==clearBeslut) {
            for (int t=0;t<NO_BESLUT;t++) {
                butGr[t].clearSelection();
            }
            return;
        }
        
        if (e.getSource()==mEjDon) {
            updateEjDCD();
        } else if (e.getSource()==mEjAutoresusc) {
            updateAutoresusc();
        } else if (e.getSource()==saveBut) {
            saveData();
        } else if (e.getSource()==avbrBut) {
            b = (Component)e.getSource();
            p = b.getLocationOnScreen();
            avbrMenu.show(this,0,0);
            avbrMenu.setLocation(p.x,p.y+b.getHeight());
        } else if (e.getSource()==mEjDonOrsak[5]) {
            if (mEjDonOrsak[5].isSelected()) {
                db.message(getText(100));
            }
        }
        
    }

    //******************************************************************************************
    //******************************************************************************************
    //
    // ELEMENT:  windowClosing
    //
    // FUNKTION: Stänger fönstret.
    //
    //******************************************************************************************
    //******************************************************************************************

    @Override
    public void windowClosing(WindowEvent arg0) {
        mPar.flik01.mDCDdialog = null;
        dispose();
    }
    
    @Override
    public void windowActivated(WindowEvent arg0) {
    }
    
    @Override
    public void windowClosed(WindowEvent arg0) {
    }

    @Override
    public void windowDeactivated(WindowEvent arg0) {
    }

    @Override
    public void windowDeiconified(WindowEvent arg0) {
    }

    @Override
    public void windowIconified(WindowEvent arg0) {
    }

    @Override
    public void windowOpened(WindowEvent arg0) {
    }

}
