package ismart.coord;

import ismart.admin.CodeSystemPanel;
import ismart.app.App;
import ismart.base.iSmartApp;
import ismart.tx.TxComplicationDialog;
import ismart.tx.TxRejectionDialog;

import obdeRio.rasDataDescriptor;
import obdeRio.rasHtmlViewer;
import obdeRio.rasTidpunkt;

import obderio.R_string;
import obderio.date;
import obderio.db;

class makeDCDrapport extends Thread {
    String mDonId = "";
    rasDataDescriptor data = null;
    public static String[] dcdDBs;
    
    public makeDCDrapport(String did) {
        if ( iSmartApp.getSQLserver().equals("RC Syd") )
            dcdDBs = new String[]{"MA","HU","GB","UP"};
        else
            dcdDBs = new String[]{"MA","TE"};
        mDonId = did;
        
        data = new rasDataDescriptor(new String[]{"PU.dbo.ddonor_bas","PU.dbo.ddonor_dcd"},false);
        data.setOnColHash("PU.dbo.ddonor_bas","id",false);
        data.setOnColHash("PU.dbo.ddonor_dcd","id",true);
        data.setAutocorrect_all(true);
        data.setWhereString("a.id="+mDonId);
    }

    @Override
    public void run() {
        data.getData();
        String idStr = data.findData("id");
        
        String txt = "<!DOCTYPE html><body>";
        txt += rasHtmlViewer.setFont9();
        txt += rasHtmlViewer.addStringForPrinting2("Id: ", idStr,false,3);
        txt += rasHtmlViewer.addStringForPrinting2("Ålder: ", data.findData("age"),false,3);
        txt += rasHtmlViewer.addStringForPrinting2("Kön: ", data.findData("kon"),false,3);
        txt += rasHtmlViewer.addStringForPrinting2("Scandianr: ", data.findData("scandianr"),false,2);

        // Inledande data
        String ps = CodeSystemPanel.getTextFromCode(data.findData("sjukhus"),CodeSystemPanel.HOSPITAL,-1);
        txt += rasHtmlViewer.addStringForPrinting2(App.localize(R_string.R.DONORHOSPITAL) + ": ", ps,false,3);
        txt += rasHtmlViewer.addStringForPrinting2("IVA-avd: ", data.findData("avd"),false,2);
        ps = data.findData("diagnICD");
        ps = db.restoreMacString(ps);
        ps += " ["+ CodeSystemPanel.getTextFromCode(data.findData("doddiagn"),CodeSystemPanel.DONOR_DEATH_CAUSE,-1)+"]";
        txt += rasHtmlViewer.addStringForPrinting2("Primär diagnos: ", ps,false,1);
        ps = data.findData("tidp_inkomst");
        if (ps.length() > 16)
            ps = ps.substring(0,16);
        txt += rasHtmlViewer.addStringForPrinting2("Start intensivvård: ",ps,false,2);
        ps = data.findData("tidp_avbrBeslut");
        if (ps.length() > 16)
            ps = ps.substring(0,16);
        txt += rasHtmlViewer.addStringForPrinting2("Beslut att avbryta livsuppehållande behandling: ", ps,false,2);
        
        ps = data.findData("avbrTyp");
        String s1 = "";
        if (ps.indexOf("R") != -1)
            s1 += DCDdataDialog.getText(70) + "  ";
        if (ps.indexOf("V") != -1)
            s1 += DCDdataDialog.getText(71) + "  ";
        if (ps.indexOf("X") != -1)
            s1 += DCDdataDialog.getText(72) + "  ";
        if (ps.indexOf("A") != -1)
            s1 += DCDdataDialog.getText(73) + "  ";
        txt += rasHtmlViewer.addStringForPrinting2("", "",false,3);
        txt += rasHtmlViewer.addStringForPrinting2("Typ av avbrytande: ", s1,false,1);

        ps = data.findData("tidp_brytpunkt");
        if (ps.length() > 16)
            ps = ps.substring(0,16);
        txt += rasHtmlViewer.addStringForPrinting2("Brytpunktssamtal: ", ps,false,2);
        ps = data.findData("tidp_dokKontr");
        if (ps.length() > 16)
            ps = ps.substring(0,16);
        txt += rasHtmlViewer.addStringForPrinting2("Kontroll av dokumentation avseende beslut att avbryta livsuppehållande behandling: ", ps,false,3);
        ps = data.findData("dokKontr");
        if ( ps.length() > 0 ) {
            if ( ps.charAt(0)=='J' )
                ps = "Ja";
            else if (ps.charAt(0) == 'N')
                ps = "Nej";
        }
        txt += rasHtmlViewer.addStringForPrinting2("Korrekt dokumentation: ", ps,false,2);
        
        ps = data.findData("rmed_odb");
        if ( ps.equals("J") )
            ps = "Ja";
        else if (ps.equals("N"))
            ps = "Nej";
        txt += rasHtmlViewer.addStringForPrinting2("Krävs kontakt med: 1. Rättsmedicin: ", ps, false,3);
        ps = data.findData("rmed_polis");
        if ( ps.equals("J") )
            ps = "Ja";
        else if (ps.equals("N"))
            ps = "Nej";
        else if (ps.equals("U"))
            ps = "Inte aktuellt";
        txt += rasHtmlViewer.addStringForPrinting2(" 2. Polis: ", ps, false,1);
        
        // Samtycke m.m.
        ps = data.findData("tidp_samtUtred");
        if (ps.length() > 16)
            ps = ps.substring(0,16);
        txt += rasHtmlViewer.addStringForPrinting2("Samtyckesutredning: ",ps,false,2);
        
        ps = data.findData("donreg_val");
        if ( ps.length() > 0 )
            ps = AdPanelFlik04.getText(49+Integer.parseInt(ps) );
        txt += rasHtmlViewer.addStringForPrinting2("Donationsregistret: ", ps, false,2);
        
        ps = data.findData("beslut_val");
        if ( ps.length() > 0 )
            ps = AdPanelFlik04.getText(69+Integer.parseInt(ps) );
        txt += rasHtmlViewer.addStringForPrinting2("Samtycke/donationsbeslut: ", ps, false,2);
        
        ps = "";
        s1 = data.findData("beslut_grund");
        for (int i = 0;i < s1.length();i++) {
            if ( s1.charAt(i) == 'J' ) {
                ps += AdPanelFlik04.getText(i < 4 ? 80+i : 82+i) + " ";
            }
        }
        txt += rasHtmlViewer.addStringForPrinting2("Grund för beslutet: ", ps, false,2);
        ps = "";
        s1 = data.findData("beslut_narst");
        for (int i = 0;i < s1.length();i++) {
            if ( s1.charAt(i) == 'J' ) {
                if (ps.length() > 0)
                    ps += ", ";
                ps += AdPanelFlik04.getText(110+i);
            }
        }
        ps = ps.toLowerCase();

        s1 = db.restoreMacString(data.findData("beslut_anh"));
        if (s1.length() > 0)
            ps += "  Kommentar: " + s1;
        txt += rasHtmlViewer.addStringForPrinting2("Närstående: ", ps, false,1);
        
        s1 = data.findData("beslut_fact");
        txt += rasHtmlViewer.addStringForPrinting2("Beslutet om donation baserades på följande faktorer:","",false,2);
        for (int i = 0;i < 6;i++) {
            txt += rasHtmlViewer.addStringForPrinting2("", "",false,3);
            ps = "";
            if (s1.length() > i) {
                if ( s1.charAt(i) == 'J' )
                    ps = "<B>Ja</B>";
                else if (s1.charAt(i) == 'N')
                    ps = "<B>Nej</B>";
            }
            txt += rasHtmlViewer.addStringForPrinting2("",DCDdataDialog.getText(2+i)+": " + ps,false,2);
        }
        txt += rasHtmlViewer.addStringForPrinting2("", "",false,2);
        ps = data.findData("tidp_beslut");
        if (ps.length() > 16)
            ps = ps.substring(0,16);
        txt += rasHtmlViewer.addStringForPrinting2("Beslut om patienten är aktuell för DCD: ",ps,false,1);
        
        boolean ejDCD;
        ps = data.findData("ejdcd");
        ejDCD = ( ps.length() > 0 && ps.charAt(0) == 'J');
        if ( ejDCD ) {
            s1 = data.findData("orsak_ejdcd");
            ps = "";
            for (int i = 0;i < s1.length();i++) {
                if ( s1.charAt(i) == 'J' ) {
                    if (ps.length() > 0)
                        ps += ", ";
                    ps += DCDdataDialog.getText(40+i);
                }
            }
            txt += rasHtmlViewer.addStringForPrinting2("Beslut: Inte aktuell för DCD - orsaker: ", ps,false,1);
        } else {
            txt += rasHtmlViewer.addStringForPrinting2("Beslut: Aktuell för DCD", "",false,1);
        }
        ps = data.findData("tidp_planavslut");
        if (ps.length() > 16)
            ps = ps.substring(0,16);
        txt += rasHtmlViewer.addStringForPrinting2("Planerat avslut: ",ps,false,2);
        ps = data.findData("tidp_avslut");
        if (ps.length() > 16)
            ps = ps.substring(0,16);
        txt += rasHtmlViewer.addStringForPrinting2("Avslut av livsuppehållande behandling: ",ps,false,2);

        if (!ejDCD ) {
            String avbrytStr = data.findData("tidp_avbrProcess");
            if (avbrytStr.length() > 0) {
                ps = data.findData("autoRes");
                if (ps.length() > 0 && ps.charAt(0) == 'J') {
                    txt += rasHtmlViewer.addStringForPrinting2("Autoresuscitering: Nej","",false,2);
                } else {
                    ps = data.findData("tidp_autoRes");
                    if (ps.length() > 16)
                        ps = ps.substring(0,16);
                    if (ps.length() > 0) {
                        ps += " Duration: " + data.findData("autoRes_dur") +" min";
                    }
                    txt += rasHtmlViewer.addStringForPrinting2("Autoresuscitering: ", ps,false,2);
                }
                if (avbrytStr.length() > 16)
                    avbrytStr = avbrytStr.substring(0,16);
                txt += rasHtmlViewer.addStringForPrinting2("Avbrytande av DCD-processen, avlider inte inom 90/180 min: ",avbrytStr,false,2);
                ps = data.findData("tidp_leaveOp");
                if (ps.length() > 16)
                    ps = ps.substring(0,16);
                txt += rasHtmlViewer.addStringForPrinting2("Donatorn lämnar op: ",ps,false,1);
            } else {
                ps = data.findData("tidp_asystoli");
                if (ps.length() > 16)
                    ps = ps.substring(0,16);
                txt += rasHtmlViewer.addStringForPrinting2("Cirkulationsstillestånd: ",ps,false,2);
                ps = data.findData("autoRes");
                if (ps.length() > 0 && ps.charAt(0) == 'J') {
                    txt += rasHtmlViewer.addStringForPrinting2("Autoresuscitering: Nej","",false,2);
                } else {
                    ps = data.findData("tidp_autoRes");
                    if (ps.length() > 16)
                        ps = ps.substring(0,16);
                    if (ps.length() > 0) {
                        ps += " Duration: " + data.findData("autoRes_dur") +" min";
                    }
                    txt += rasHtmlViewer.addStringForPrinting2("Autoresuscitering: ", ps,false,2);
                }
                ps = data.findData("tidp_notouch");
                if (ps.length() > 16)
                    ps = ps.substring(0,16);
                txt += rasHtmlViewer.addStringForPrinting2("No-touchperiod slut: ",ps,false,2);
                ps = data.findData("tidp_dodforkl");
                if (ps.length() > 16)
                    ps = ps.substring(0,16);
                txt += rasHtmlViewer.addStringForPrinting2("Dödförklaring: ", ps,false,2);
                ps = data.findData("tidp_opstart");
                if (ps.length() > 16)
                    ps = ps.substring(0,16);
                txt += rasHtmlViewer.addStringForPrinting2("Operation start: ", ps,false,2);
                ps = data.findData("tidp_insitu");
                if (ps.length() > 16)
                    ps = ps.substring(0,16);
                txt += rasHtmlViewer.addStringForPrinting2("In-situ perfusion: ",ps,false,2);
                ps = data.findData("tidp_opslut");
                if (ps.length() > 16)
                    ps = ps.substring(0,16);
                txt += rasHtmlViewer.addStringForPrinting2("Operation avslut: ",ps,false,2);
                ps = data.findData("tidp_leaveOp");
                if (ps.length() > 16)
                    ps = ps.substring(0,16);
                txt += rasHtmlViewer.addStringForPrinting2("Donatorn lämnar op: ",ps,false,2);

                int t = rasTidpunkt.timeDiff(data.findData("tidp_insitu"),data.findData("tidp_asystoli"));
                txt += rasHtmlViewer.addStringForPrinting2(DCDdataDialog.getText(80),(t <= 0?"":String.valueOf(t)),false,1);
            }
        }
        ps = db.restoreMacString(data.findData("kommentar"));
        txt += rasHtmlViewer.addStringForPrinting2("Kommentarer:",ps,false,1);
        String txt2 = txt;
        txt += findNjurRecipients();
        txt += findLungRecipients();
        txt += "</body></html>";
        txt2 += "</body></html>";
        String plainStr = "Ny/uppdaterad DCD-rapport avseende idnr "+idStr+" finns nu för DMC att ta del av/godkänna i iSMaRT";
        rasHtmlViewer m = new rasHtmlViewer(txt,null);
        m.setMailOption(rasHtmlViewer.MAILOPTION.VIADIALOG, "DCD-rapport alert", plainStr, plainStr);
    }
    
    private String findNjurRecipients() {
        String returStr = "";
        String s = "SQLLIST";
        for ( int i = 0;i < dcdDBs.length;i++) {
            s += "\u0001select id,txno from "+dcdDBs[i]+".dbo.smart_tx where donId="+mDonId+'\u0002';
        }
        s = App.sendDatabase(s);
        if (db.ERROR(s,true,s))
            return "";
        int njurNo = 1;
        for ( int i = 0;i < dcdDBs.length;i++) {
            String partStr = db.extractSqlAnswer(s, i);
            if (! db.ERROR(partStr, true, partStr)) {
                db rDb = new db(partStr);
                for ( int j=0;j < rDb.countRows();j++) {
                    returStr += addNjurRecipientData(dcdDBs[i],rDb.getField(j, 0),rDb.getField(j, 1),njurNo++);
                }
            }
        }
        return returStr;
    }

    public String addNjurRecipientData(String db1,String rId,String rTxno,int njNo) {
        String rStr = "";
        String sndStr = "SQLLIST";
        String s = "select b.txDate,b.age,a.sex,b.diagnCode,b.istid_njure,b.maskinPerf,b.graftLoss,";
        s += "b.ftime,b.lossCause,b.onsetDay,b.pTxDia,b.pTxDiaNo,b.neverFunc,a.scnr,b.dcdF";
        s += " from "+db1+".dbo.smart_tx b inner join "+db1+".dbo.smart_id a on a.id=b.id ";
        s += "where b.id="+rId+" and txno="+rTxno;
        sndStr += (char)0x01 + s + (char)0x02;

        s = "select date,typ,txt,kat from "+db1+".dbo.smart_comp ";
        s += "where id="+rId+" and txno="+rTxno;
        s += " and organ='N' and (kat=1 or kat=10 or kat=11) order by date";
        sndStr += (char)0x01 + s + (char)0x02;
        
        s = "select date,diagn,antirej,banff from "+db1+".dbo.smart_rej ";
        s += "where id="+rId+" and txno="+rTxno+" and diagn>1 and organ='N'";
        sndStr += (char)0x01 + s + (char)0x02;
        
        s = "select date,krea,eGFR,GFR from "+db1+".dbo.smart_fu_lab ";
        s += "where id="+rId+" and txno="+rTxno + " order by date";
        sndStr += (char)0x01 + s + (char)0x02;
        
        
        sndStr = App.sendDatabase(sndStr);
        
        s = db.extractSqlAnswer(sndStr, 0);
        if (db.ERROR(s, true, s))
            return "";
        if( db.EMPTY(s)) s="";
        db basDb = new db(s);
        s = db.extractSqlAnswer(sndStr, 1);
        if (db.ERROR(s, true, s))
            return "";
        if( db.EMPTY(s)) s="";
        db komplDb = new db(s);
        s = db.extractSqlAnswer(sndStr, 2);
        if (db.ERROR(s, true, s))
            return "";
        if( db.EMPTY(s)) s="";
        db rejDb = new db(s);
        s = db.extractSqlAnswer(sndStr, 3);
        if (db.ERROR(s, true, s))
            return "";
        if( db.EMPTY(s)) s="";
        db njfDb = new db(s);
        int today = db.dateToInt(date.today());
        
        rStr += rasHtmlViewer.addStringForPrinting2("Njurrecipient " + njNo, "", false, 2);
        rStr += rasHtmlViewer.addTabForPrinting(1);
        rStr += rasHtmlViewer.addStringForPrinting2("Enhet: ", db1, false, 3);
        rStr += rasHtmlViewer.addStringForPrinting2("Id: ", rId, false, 3);
        rStr += rasHtmlViewer.addStringForPrinting2("Tx-nummer: ", rTxno, false, 3);
        String alder = basDb.getField(0,1);
        if (alder.length() > 0) {
            float f = (float)(Float.parseFloat(alder)/365.25);
            alder = db.floatToString(f,1);
        }
        rStr += rasHtmlViewer.addStringForPrinting2("Ålder: ", alder, false, 3);
        rStr += rasHtmlViewer.addStringForPrinting2("Kön: ", basDb.getField(0,2), false, 3);
        String ps = basDb.getField(0, 0);
        rStr += rasHtmlViewer.addStringForPrinting2("Scandianr: ", basDb.getField(0, 13), false, 2);
        String dcdF = basDb.getField(0, 14);
        rStr += rasHtmlViewer.addTabForPrinting(1);
        rStr += rasHtmlViewer.addStringForPrinting2("Transplantationsdatum: ", ps, false, 2);
        
        int txD = db.dateToInt(ps);
        int tD = today - txD;
        ps = CodeSystemPanel.getTextFromCode(basDb.getField(0, 3),CodeSystemPanel.DIAGNOSIS,-1);
        rStr += rasHtmlViewer.addStringForPrinting2("", "", false, 3);
        rStr += rasHtmlViewer.addStringForPrinting2("Grundsjukdom: ", ps, false, 2);
        ps = basDb.getField(0, 4);
        if (ps.length() > 0) {
            int z = Integer.parseInt(ps);
            ps = String.valueOf(z/60)+" tim " + String.valueOf(z%60) + " min";
        }
        rStr += rasHtmlViewer.addStringForPrinting2("", "", false, 3);
        rStr += rasHtmlViewer.addStringForPrinting2("Kall ischemitid: ", ps, false, 3);
        ps = basDb.getField(0, 5);
        ps = ps.equals("J") ? "Ja" : "Nej";
        rStr += rasHtmlViewer.addStringForPrinting2("", "", false, 3);
        rStr += rasHtmlViewer.addStringForPrinting2("Maskinperfusion: ", ps, false, 2);
        
        ps = findKirKompl(komplDb, txD, 0, 3, App.PANEL.NJTXRECIPIENT);
        rStr += rasHtmlViewer.addTabForPrinting(1);
        rStr += rasHtmlViewer.addStringForPrinting2("Kirurgiska komplikationer: ",ps,false,2);
        ps = findSAE(komplDb, txD, 0, 3);
        rStr += rasHtmlViewer.addTabForPrinting(1);
        rStr += rasHtmlViewer.addStringForPrinting2("SAE/Allvarlig biverkan: ",ps,false,1);
                
        String graftLoss = basDb.getField(0, 6);
        String fTime = basDb.getField(0, 7);
        String lossCause = basDb.getField(0, 8);
        boolean PNF = basDb.getField(0, 12).equals("J");
        String onsetD = basDb.getField(0, 9);
        String pTxDia = basDb.getField(0, 10).equals("J") ? "Ja" : "Nej";  // 11=anataldia, 
        if (tD > 14) {
            int sD = 4;
            int eD = 16;
            rStr += rasHtmlViewer.addTabForPrinting(1);
            rStr += rasHtmlViewer.addStringForPrinting2("Information vid 2 veckor: ","",false,2);
            ps = findNjurfunktion(njfDb,txD, sD, eD,false);
            rStr += rasHtmlViewer.addTabForPrinting(2);
            rStr += rasHtmlViewer.addStringForPrinting2("Njurfunktion: ",ps,false,2);
            ps = testGraftloss(graftLoss,fTime,dcdF,lossCause,PNF,14,'N');
            rStr += rasHtmlViewer.addTabForPrinting(2);
            rStr += rasHtmlViewer.addStringForPrinting2("Transplantatsförlust: ",ps,false,2);

            rStr += rasHtmlViewer.addTabForPrinting(2);
            if ( ! PNF) {
                rStr += rasHtmlViewer.addStringForPrinting2("Funktionsstart:","",false,3);
            } else {
                rStr += rasHtmlViewer.addStringForPrinting2("Ingen funktionsstart","",false,3);
            }
            if ( ! PNF ) {
                rStr += rasHtmlViewer.addStringForPrinting2("","Dag: "+(onsetD.length() > 0 ? onsetD : "ej angivet"),false,3);
            }
            rStr += rasHtmlViewer.addStringForPrinting2("","Dialys posttx: "+pTxDia,false,3);
            if ( pTxDia.equals("Ja") ) {
                rStr += rasHtmlViewer.addStringForPrinting("","Antal dialystillfällen: "+basDb.getField(0, 11),false,3);
            }
            
            rStr += rasHtmlViewer.addNewrowForPrinting();
            ps = findKirKompl(komplDb,txD,sD,eD,App.PANEL.NJTXRECIPIENT);
            rStr += rasHtmlViewer.addTabForPrinting(2);
            rStr += rasHtmlViewer.addStringForPrinting2("Kirurgiska komplikationer: ", ps,false,2);
            ps = findSAE(komplDb, txD, sD, eD);
            rStr += rasHtmlViewer.addTabForPrinting(2);
            rStr += rasHtmlViewer.addStringForPrinting2("SAE/Allvarlig biverkan: ",ps,false,2);
            ps = findRejections(rejDb,txD,0,eD,DCDrapportDialog.REJMODE.AKUTA);
            rStr += rasHtmlViewer.addTabForPrinting(2);
            rStr += rasHtmlViewer.addStringForPrinting2("Akuta rejektioner: ",ps,false,1);
        }
        
        if (tD > 91) {
            int sD = 17;
            int eD = 90+7;
            rStr += rasHtmlViewer.addTabForPrinting(1);
            rStr += rasHtmlViewer.addStringForPrinting2("Information vid 3 månader: ", "", false, 2);
            ps = findNjurfunktion(njfDb,txD, sD, eD,rId.equals("7466"));
            rStr += rasHtmlViewer.addTabForPrinting(2);
            rStr += rasHtmlViewer.addStringForPrinting2("Njurfunktion: ",ps,false,2);
            ps = testGraftloss(graftLoss,fTime,dcdF,lossCause,PNF,91,'N');
            rStr += rasHtmlViewer.addTabForPrinting(2);
            rStr += rasHtmlViewer.addStringForPrinting2("Transplantatsförlust: ",ps,false,2);
            ps = findKirKompl(komplDb, txD, sD, eD, App.PANEL.NJTXRECIPIENT);
            rStr += rasHtmlViewer.addTabForPrinting(2);
            rStr += rasHtmlViewer.addStringForPrinting2("Kirurgiska komplikationer: ", ps, false, 2);
            ps = findSAE(komplDb, txD, sD, eD);
            rStr += rasHtmlViewer.addTabForPrinting(2);
            rStr += rasHtmlViewer.addStringForPrinting2("SAE/Allvarlig biverkan: ", ps, false, 2);
            ps = findRejections(rejDb, txD, sD, eD,DCDrapportDialog.REJMODE.AKUTA);
            rStr += rasHtmlViewer.addTabForPrinting(2);
            rStr += rasHtmlViewer.addStringForPrinting2("Akuta rejektioner: ", ps, false, 1);
        }
        if (tD > 365) {
            int sD = 98;
            int eD = 370;
            rStr += rasHtmlViewer.addTabForPrinting(1);
            rStr += rasHtmlViewer.addStringForPrinting2("Information vid 12 månader: ", "", false, 2);
            ps = findNjurfunktion(njfDb,txD, sD, eD,false);
            rStr += rasHtmlViewer.addTabForPrinting(2);
            rStr += rasHtmlViewer.addStringForPrinting2("Njurfunktion: ",ps,false,2);
            ps = testGraftloss(graftLoss,fTime,dcdF,lossCause,PNF,365,'N');
            rStr += rasHtmlViewer.addTabForPrinting(2);
            rStr += rasHtmlViewer.addStringForPrinting2("Transplantatsförlust: ",ps,false,2);
            ps = findSAE(komplDb, txD, sD, eD);
            rStr += rasHtmlViewer.addTabForPrinting(2);
            rStr += rasHtmlViewer.addStringForPrinting2("SAE/Allvarlig biverkan: ", ps, false, 2);
            ps = findRejections(rejDb, txD, sD, eD,DCDrapportDialog.REJMODE.AKUTA);
            rStr += rasHtmlViewer.addTabForPrinting(2);
            rStr += rasHtmlViewer.addStringForPrinting2("Akuta rejektioner: ", ps, false, 1);
        }
        return rStr;
    }
    
    private String findLungRecipients() {
        String returStr = "";
        String s = "SQLLIST";
        for ( int i = 0;i < dcdDBs.length;i++) {
            s += "\u0001select id,txno from "+dcdDBs[i]+".dbo.lung_tx where donId="+mDonId+'\u0002';
        }
        s = App.sendDatabase(s);
        if (db.ERROR(s,true,s))
            return "";
        int njurNo = 1;
        for ( int i = 0;i < dcdDBs.length;i++) {
            String partStr = db.extractSqlAnswer(s, i);
            if (! db.ERROR(partStr, true, partStr)) {
                db rDb = new db(partStr);
                for ( int j=0;j < rDb.countRows();j++) {
                    returStr += addLungRecipientData(dcdDBs[i],rDb.getField(j, 0),rDb.getField(j, 1),njurNo++);
                }
            }
        }
        return returStr;
    }
    
    private String addLungRecipientData(String db1,String rId,String rTxno,int njNo) {
        String rStr = "";
        String sndStr = "SQLLIST";
        String s = "select b.txDate,b.age,a.sex,b.diagnCode,b.istid_lung,b.maskinPerf,b.graftLoss,";
        s += "b.ftime,b.lossCause,a.scnr,b.neverFunc,b.tidResp,a.dead,a.ddate,b.dTime,a.dkod,b.dcdF";
        s += " from "+db1+".dbo.lung_tx b inner join "+db1+".dbo.smart_id a on a.id=b.id ";
        s += "where b.id="+rId+" and txno="+rTxno;
        sndStr += (char)0x01 + s + (char)0x02;

        s = "select date,typ,txt,kat from "+db1+".dbo.smart_comp ";
        s += "where id="+rId+" and txno="+rTxno;
        s += " and organ='U' and (kat=1 or kat=10 or kat=11) order by date";
        sndStr += (char)0x01 + s + (char)0x02;
        
        s = "select date,diagn,antirej,banff from "+db1+".dbo.smart_rej ";
        s += "where id="+rId+" and txno="+rTxno+" and diagn>1 and organ='U'";
        sndStr += (char)0x01 + s + (char)0x02;
        
        sndStr = App.sendDatabase(sndStr);
        
        s = db.extractSqlAnswer(sndStr, 0);
        if (db.ERROR(s, true, s))
            return "";
        if( db.EMPTY(s)) s="";
        db basDb = new db(s);
        s = db.extractSqlAnswer(sndStr, 1);
        if (db.ERROR(s, true, s))
            return "";
        if( db.EMPTY(s)) s="";
        db komplDb = new db(s);
        s = db.extractSqlAnswer(sndStr, 2);
        if (db.ERROR(s, true, s))
            return "";
        if( db.EMPTY(s)) s="";
        db rejDb = new db(s);
        int today = db.dateToInt(date.today());
        
        rStr += rasHtmlViewer.addStringForPrinting2("Lungrecipient " + njNo, "", false, 2);
        rStr += rasHtmlViewer.addTabForPrinting(1);
        rStr += rasHtmlViewer.addStringForPrinting2("Enhet: ", db1, false, 3);
        rStr += rasHtmlViewer.addStringForPrinting2("Id: ", rId, false, 3);
        rStr += rasHtmlViewer.addStringForPrinting2("Tx-nummer: ", rTxno, false, 3);
        String alder = basDb.getField(0,1);
        if (alder.length() > 0) {
            float f = (float)(Float.parseFloat(alder)/365.25);
            alder = db.floatToString(f,1);
        }
        rStr += rasHtmlViewer.addStringForPrinting2("Ålder: ", alder, false, 3);
        rStr += rasHtmlViewer.addStringForPrinting2("Kön: ", basDb.getField(0,2), false, 3);
        String ps = basDb.getField(0, 0);
        rStr += rasHtmlViewer.addStringForPrinting2("Scandianr: ", basDb.getField(0, 9), false, 2);
        String dcdF = basDb.getField(0, 16);
        rStr += rasHtmlViewer.addTabForPrinting(1);
        rStr += rasHtmlViewer.addStringForPrinting2("Transplantationsdatum: ", ps, false, 2);
        
        int txD = db.dateToInt(ps);
        int tD = today - txD;
        ps = CodeSystemPanel.getTextFromCode(basDb.getField(0, 3),CodeSystemPanel.DIAGNOSIS,-1);
        rStr += rasHtmlViewer.addStringForPrinting2("", "", false, 3);
        rStr += rasHtmlViewer.addStringForPrinting2("Grundsjukdom: ", ps, false, 2);
        ps = basDb.getField(0, 4);
        if (ps.length() > 0) {
            int z = Integer.parseInt(ps);
            ps = String.valueOf(z/60)+" tim " + String.valueOf(z%60) + " min";
        }
        rStr += rasHtmlViewer.addStringForPrinting2("", "", false, 3);
        rStr += rasHtmlViewer.addStringForPrinting2("Kall ischemitid: ", ps, false, 3);
        ps = basDb.getField(0, 5);
        ps = ps.equals("J") ? "Ja" : "Nej";
        rStr += rasHtmlViewer.addStringForPrinting2("", "", false, 3);
        rStr += rasHtmlViewer.addStringForPrinting2("Maskinperfusion: ", ps, false, 2);

        ps = findKirKompl(komplDb, txD, 0, 3, App.PANEL.LUTXRECIPIENT);
        rStr += rasHtmlViewer.addTabForPrinting(1);
        rStr += rasHtmlViewer.addStringForPrinting2("Kirurgiska komplikationer: ",ps,false,2);
        ps = findSAE(komplDb, txD, 0, 3);
        rStr += rasHtmlViewer.addTabForPrinting(1);
        rStr += rasHtmlViewer.addStringForPrinting2("SAE/Allvarlig biverkan: ",ps,false,1);

        String graftLoss = basDb.getField(0, 6);
        String fTime = basDb.getField(0, 7);
        String lossCause = basDb.getField(0, 8);
        boolean PNF = basDb.getField(0, 10).equals("J");

        if (tD > 14) {
            int sD = 4;
            int eD = 16;
            rStr += rasHtmlViewer.addTabForPrinting(1);
            rStr += rasHtmlViewer.addStringForPrinting2("Information vid 2 veckor: ","",false,2);
            ps = testGraftloss(graftLoss,fTime,dcdF,lossCause,PNF,14,'U');
            rStr += rasHtmlViewer.addTabForPrinting(2);
            rStr += rasHtmlViewer.addStringForPrinting2("Transplantatsförlust: ",ps,false,2);

            ps = basDb.getField(0, 11);
            if ( ps.length() > 0) {
                int t = Integer.parseInt(ps);
                ps = "";
                int x = t / (24*60);
                if (x > 0)
                    ps = String.valueOf(x) + " dagar ";
                t -= (x * 24*60);
                x = t / 60;
                ps += String.valueOf(x) + " tim ";
                t -= (x * 60);
                ps += String.valueOf(t)+ " min";

            }
            rStr += rasHtmlViewer.addTabForPrinting(2);
            rStr += rasHtmlViewer.addStringForPrinting2("Tid i respirator: ",ps,false,2);

            ps = findKirKompl(komplDb,txD,sD,eD,App.PANEL.LUTXRECIPIENT);
            rStr += rasHtmlViewer.addTabForPrinting(2);
            rStr += rasHtmlViewer.addStringForPrinting2("Kirurgiska komplikationer: ", ps,false,2);
            ps = findSAE(komplDb, txD, sD, eD);
            rStr += rasHtmlViewer.addTabForPrinting(2);
            rStr += rasHtmlViewer.addStringForPrinting2("SAE/Allvarlig biverkan: ",ps,false,2);
            ps = findRejections(rejDb,txD,0,eD,DCDrapportDialog.REJMODE.AKUTA);
            rStr += rasHtmlViewer.addTabForPrinting(2);
            rStr += rasHtmlViewer.addStringForPrinting2("Behandlade akuta rejektioner: ",ps,false,1);
        }
        
        if (tD > 91) {
            int sD = 17;
            int eD = 90+5;
            rStr += rasHtmlViewer.addTabForPrinting(1);
            rStr += rasHtmlViewer.addStringForPrinting2("Information vid 3 månader: ", "", false, 2);
            ps = testGraftloss(graftLoss,fTime,dcdF,lossCause,PNF,90,'U');
            rStr += rasHtmlViewer.addTabForPrinting(2);
            rStr += rasHtmlViewer.addStringForPrinting2("Transplantatsförlust: ",ps,false,2);
            ps = makeDeathData(basDb.getField(0, 12),basDb.getField(0, 13),basDb.getField(0, 15),txD,90);
            if (ps.length() > 0) {
                rStr += rasHtmlViewer.addTabForPrinting(2);
                rStr += rasHtmlViewer.addStringForPrinting2("Avliden: ", ps,false,2);
            }
            ps = findKirKompl(komplDb, txD, sD, eD, App.PANEL.LUTXRECIPIENT);
            rStr += rasHtmlViewer.addTabForPrinting(2);
            rStr += rasHtmlViewer.addStringForPrinting2("Kirurgiska komplikationer: ", ps, false, 2);
            ps = findSAE(komplDb, txD, sD, eD);
            rStr += rasHtmlViewer.addTabForPrinting(2);
            rStr += rasHtmlViewer.addStringForPrinting2("SAE/Allvarlig biverkan: ", ps, false, 2);
            ps = findRejections(rejDb, txD, sD, eD,DCDrapportDialog.REJMODE.AKUTA);
            rStr += rasHtmlViewer.addTabForPrinting(2);
            rStr += rasHtmlViewer.addStringForPrinting2("Behandlade akuta rejektioner: ", ps, false, 2);
            ps = findRejections(rejDb, txD, sD, eD,DCDrapportDialog.REJMODE.KRONISKA);
            rStr += rasHtmlViewer.addTabForPrinting(2);
            rStr += rasHtmlViewer.addStringForPrinting2("Kronisk rejektion: ", ps, false, 1);
        }
        if (tD > 365) {
            int sD = 96;
            int eD = 370;
            rStr += rasHtmlViewer.addTabForPrinting(1);
            rStr += rasHtmlViewer.addStringForPrinting2("Information vid 12 månader: ", "", false, 2);
            ps = testGraftloss(graftLoss,fTime,dcdF,lossCause,PNF,365,'U');
            rStr += rasHtmlViewer.addTabForPrinting(2);
            rStr += rasHtmlViewer.addStringForPrinting2("Transplantatsförlust: ",ps,false,2);
            ps = makeDeathData(basDb.getField(0, 12),basDb.getField(0, 13),basDb.getField(0, 15),txD,365);
            if (ps.length() > 0) {
                rStr += rasHtmlViewer.addTabForPrinting(2);
                rStr += rasHtmlViewer.addStringForPrinting2("Avliden: ", ps,false,2);
            }
            ps = findKirKompl(komplDb, txD, sD, eD, App.PANEL.LUTXRECIPIENT);
            rStr += rasHtmlViewer.addTabForPrinting(2);
            rStr += rasHtmlViewer.addStringForPrinting2("Kirurgiska komplikationer: ", ps, false, 2);
            ps = findSAE(komplDb, txD, sD, eD);
            rStr += rasHtmlViewer.addTabForPrinting(2);
            rStr += rasHtmlViewer.addStringForPrinting2("SAE/Allvarlig biverkan: ", ps, false, 2);
            ps = findRejections(rejDb, txD, sD, eD,DCDrapportDialog.REJMODE.AKUTA);
            rStr += rasHtmlViewer.addTabForPrinting(2);
            rStr += rasHtmlViewer.addStringForPrinting2("Behandlade akuta rejektioner: ", ps, false, 2);
            ps = findRejections(rejDb, txD, sD, eD,DCDrapportDialog.REJMODE.KRONISKA);
            rStr += rasHtmlViewer.addTabForPrinting(2);
            rStr += rasHtmlViewer.addStringForPrinting2("Kronisk rejektion: ", ps, false, 1);
        }
        return rStr;
    }
    
    private String makeDeathData(String dead,String ddate,String dkod,int txD,int atDay) {
        String ps = "";
        if (dead.length() > 0 && dead.charAt(0) == 'J' && ddate.length() > 0) {
            int dD = db.dateToInt(ddate) - txD;
            if (dD <= atDay)
                ps = ddate + "   Dag:"+String.valueOf(dD)+"   Orsak: " + CodeSystemPanel.getTextFromCode(dkod, CodeSystemPanel.DEATHCAUSE, -1);
        }
        return ps;
    }
        
    // 0 = datum, 1 = typ, 2 = text, 3 = kat
    private String findKirKompl(db data,int txDate,int startDate,int stopDate,App.PANEL organ) {
        String ps = "";
        for (int i = 0;i < data.countRows();i++) {
            int d = db.dateToInt(data.getField(i, 0));  // Datum
            String kat = data.getField(i, 3);
            if ( kat.equals("1") && d >= txDate+startDate && d <= txDate+stopDate)
                ps += TxComplicationDialog.findTyp(data.getField(i, 1), CodeSystemPanel.COMPL_GRAFT, organ, true) + "  ";
        }
        if (ps.length() == 0)
            ps = "Inga";
        return ps;
    }
    
    private String findSAE(db data,int txDate,int startDate,int stopDate) {
        String ps = "";
        for (int i = 0;i < data.countRows();i++) {
            int d = db.dateToInt(data.getField(i, 0));  // Datum
            String kat = data.getField(i, 3);
            if ( (kat.equals("10") || kat.equals("11")) && d >= txDate+startDate && d <= txDate+stopDate) {
                ps += rasHtmlViewer.addNewrowForPrinting() + rasHtmlViewer.addTabForPrinting(3);
                ps += db.formatDate(db.intToDate(d), 1) + rasHtmlViewer.addTabForPrinting(1);
                ps += CodeSystemPanel.getTextFromCode(data.getField(i, 1), CodeSystemPanel.SAE, 1) + "  ";
                ps += data.getField(i, 2);
            }
        }
        if (ps.length() == 0)
            ps = "Inga";
        return ps;
    }
    
    private String findRejections(db data,int txDate,int startDate,int stopDate,DCDrapportDialog.REJMODE mode) {
        String ps = "";
        int cc = 0;
        for (int i = 0;i < data.countRows();i++) {
            int d = db.dateToInt(data.getField(i, 0));  // Datum
            if ( d < txDate+startDate || d > txDate+stopDate)
                continue;
            if ( d < txDate+startDate || d > txDate+stopDate)
                continue;
            String s1 = data.getField(i, 3);  //banff
            if ((mode == DCDrapportDialog.REJMODE.AKUTA && s1.equals("7")) ||
               (mode == DCDrapportDialog.REJMODE.KRONISKA && ! s1.equals("7")))
                continue;
            ps += rasHtmlViewer.addNewrowForPrinting() + rasHtmlViewer.addTabForPrinting(3);
            ps += db.formatDate(db.intToDate(d), 1) + rasHtmlViewer.addTabForPrinting(1);
            ps += TxRejectionDialog.getTextFromCode(data.getField(i, 1), TxRejectionDialog.REJMENU.KLINDIAGNOS) + rasHtmlViewer.addTabForPrinting(1);
            s1 = TxRejectionDialog.getTextFromCode(s1, TxRejectionDialog.REJMENU.BANFF);
            if (s1.length() > 0)
                ps += "Banff: "+s1 + rasHtmlViewer.addTabForPrinting(1);
            
            s1 = "";
            String antirej = data.getField(i, 2);
            int z = antirej.length();
            if ( z != 0) {
                for (int j = 0;j < z;j++) {
                    s1 += CodeSystemPanel.getTextFromCode(String.valueOf(antirej.charAt(j)),CodeSystemPanel.REJECTION_THERAPY,-1) + "  ";
                }
            } else {
                s1 = "Ingen";
            }
            ps += "Behandling: "+s1;
            cc++;
        }        
        return cc == 0 ? "Inga" : ps;
    }

    private String testGraftloss(String graftLoss,String ftime,String dcdF,String orsak,boolean PNF,int when,char organ) {
        String ps = "";
        boolean lost = graftLoss.equals("J");
        int ftm = ftime.length() > 0 ? Integer.parseInt(ftime) : -1;
        if (dcdF.length() > 0) {
            if (dcdF.charAt(0) == 'J' && ftm < 15)
                ftm = 15;
            if (dcdF.length() > 1 && dcdF.charAt(1) == 'J'&& ftm < 92)
                ftm = 92;
            if (dcdF.length() > 2 && dcdF.charAt(2) == 'J' && ftm < 366)
                ftm = 366;
        }
        if (PNF) {
            if (organ == 'N')
                ps = "Ja - PNF (primary non-function)";
            else if (organ == 'U')
                ps = "Ja - PGD (primary graft dysfunction)";
            else
                ps = "Ja - aldrig funktion";
        } else if (lost && ftm <= when) {
            ps = "Ja  -funktionstid: "+ftime+" dagar -orsak: ";
            if (orsak.length() > 0)
                ps += CodeSystemPanel.getTextFromCode(orsak, CodeSystemPanel.LOSSCAUSE, -1);
            else
                ps += "inte angiven";
        } else if (ftm > when)
            ps += "Nej";
        else if (ftm <= when)
            ps += "Uppgift saknas";
        return ps;
    }
    
    private String findNjurfunktion(db data,int txDate, int startDate,int stopDate,boolean print) {
        String kreaStr = "";
        String eGFRstr = "";
        String bestkreaDate = "";
        String bestgfrDate = "";
        int bestdiffKrea = stopDate;
        int bestdiffGFR = stopDate;
        int y = txDate+startDate;
        y = txDate + stopDate;
        for (int i = 0;i < data.countRows();i++) {
            int d = db.dateToInt(data.getField(i, 0));  // Datum
            int diff = Math.abs(d-(txDate + stopDate));
            y = d - txDate;
            if ( d < txDate + startDate || d > txDate + stopDate)
                continue;
            if (diff < bestdiffKrea && data.getField(i, 1).length() > 0) { // krea
                bestdiffKrea = diff;
                kreaStr = data.getField(i, 1);
                bestkreaDate = data.getField(i,0);
            }
            if (diff < bestdiffGFR && data.getField(i, 2).length() > 0) { // eGFR
                bestdiffGFR = diff;
                eGFRstr = data.getField(i, 2);
                bestgfrDate = data.getField(i,0);
            }
        }
        if (bestkreaDate.length() > 10)
            bestkreaDate = bestkreaDate.substring(0,10);
        if (bestgfrDate.length() > 10)
            bestgfrDate = bestgfrDate.substring(0,10);
        
        String ps = "";
        if (kreaStr.length() <= 0 && eGFRstr.length() <= 0)
            ps = "Data saknas";
        else {
            if (kreaStr.length() > 0)
                ps += "S-kreatinin = "+kreaStr+" umol/L ["+bestkreaDate+"]  ";
            else
                ps += "Kreatinin värde saknas  ";
            if (eGFRstr.length() > 0)
                ps += "eGFR = "+eGFRstr+" mL/min ["+bestgfrDate+"]";
            else
                ps += "eGFR saknas";
        }
        return ps;
    }
}
