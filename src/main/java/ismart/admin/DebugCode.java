package ismart.admin;

import ismart.app.App;
import ismart.base.iSmartApp;
import ismart.nrecip.NjurTxPanel;

import java.util.ArrayList;

import javax.swing.JOptionPane;

import obderio.date;
import obderio.db;

/**
 * A few debugthings have been placed in this class
 *
 */

public class DebugCode {
    /**
     * Asks for confirmation, then calls the selected debug method
     */
    public static void debugCode() {
        String s = "updating all certificates, PRIVILEGES, roles";
        if (JOptionPane.showConfirmDialog(null,"S\u00E4kert att debug [" + s + "] skall k\u00F6ras?","",JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
            return;
        }
        updateAllCertificates();
    }

    /**
     * Copies cert, priv and roles into cert2, priv2 and roles2 in rasAdmin of every database in App.mDbs
     */
    public static void updateAllCertificates() {
        String s;
        String certStr,ns;
        for (String _db : App.mDbs) {
            s = "select uid,cert,priv,roles from " + _db + ".dbo.rasAdmin";
            s = App.sendDatabase(s);
            db d = new db(s);
            for (int j=0;j<d.countRows();j++) {
                String uid = d.getField(j,0);
                certStr = d.getField(j,1);
                ns = d.getField(j,2);
                String roleStr = d.getField(j,3);
                if (certStr.length() == 0) {
                    certStr = "null";
                } else {
                    certStr = "'"+quoteSql(certStr)+"'";
                }
                if (ns.length() == 0) {
                    ns = "null";
                } else {
                    ns = "'"+quoteSql(ns)+"'";
                }
                if (roleStr.length() == 0) {
                    roleStr = "null";
                } else {
                    roleStr = "'"+quoteSql(roleStr)+"'";
                }
                s = "update " + _db + ".dbo.rasAdmin set cert2=" + certStr+",priv2="+ns+",roles2="+roleStr+" where uid=" + uid;
                s = App.sendDatabase(s);
            }
        }
    }
    public static void testNjurKoppling() {
        String s = "select id,donId from MA.dbo.smart_tx where tpTyp='CD' and donId is not null";
        s = App.sendDatabase(s);
        db d = new db(s);
        for (int j=0;j<d.countRows();j++) {
            String id = d.getField(j,0);
            String donId = d.getField(j,1);
            boolean main = true;
            s = "select kidney1,kidney2 from PU.dbo.ddonor_bas where id=" + donId;
            s = App.sendDatabase(s);
            if (s.length() == 0 || s.trim().equals("OK")) {
                main = false;
                s = "select kidney1,kidney2 from PU.dbo.ddonor_min where id=" + donId;
                s = App.sendDatabase(s);
            }
            db _db = new db(s);
            if (!id.equals(_db.getField(0,0)) && !id.equals(_db.getField(0,1))) {
                db.message(donId + "->" + id + " " + _db.getField(0,0) +"  " + _db.getField(0,1) + "  " + main);
            }
        }
    }
    public static void convertLungToOrgan() {

    }
    public static void convertLungBaseData() {
        
    }
    public static void convertHjartToOrgan() {

    }
    public static void convertLiverToOrgan() {

    }
    public static void convertLiverBaseData() {

    }
    public static void convertKidneyToOrgan() {
        
    }
    public static void changeTplistKommentar() {
        String s = "select kommentar from MA.dbo.tplist where id=6184";
        s = App.sendDatabase(s);
        s = s.substring(0,s.length()-2);
        db.message(s);
        int z = db.countCharsInString('\r',s);
        db.message(z+"");
    }
    public static void checkBlgrInkomp() {
        String s = "select id,txno,donId,tpTyp from MA.dbo.smart_tx where donId is not null and txDate>='20170101' and txDate<='20171231'";
        s = App.sendDatabase(s);
        db d = new db(s);
        String donTab;
        for (int j=0;j<d.countRows();j++) {
            donTab = d.getField(j,3);
            if (donTab.equals("LD")) {
                donTab = "MA";
            } else if (donTab.equals("CD")) {
                donTab = "PU";
            } else {
                continue;
            }
            NjurTxPanel.updateBlgrIncomp(d.getField(j,0),d.getField(j,1),"MA",d.getField(j,2),donTab);
        }


    }
    public static boolean utredningToId(String _db) {
        if (_db.length() == 0) return false;
        
        String s = "select a.id,b.id from " + _db + ".dbo.njtx_utred a left join " + _db + ".dbo.smart_id b on a.id=b.id order by a.id";
        s = App.sendDatabase(s);
        db.ERROR(s,true,"");
        String id1,id2;
        ArrayList<String> idl = new ArrayList<String>();
        db d = new db(s);
        for (int j=0;j<d.countRows();j++) {
            id1 = d.getField(j,0);
            id2 = d.getField(j,1);
            if (!id1.equals(id2)) {
                s = "select enamn, fnamn,njurenh,ansvlak,enhKod from " + _db + ".dbo.njtx_utred where id=" + id1;
                s = App.sendDatabase(s);
                if (!db.ERROR(s,true,"")) {
                    if (db.EMPTY(s)) s = "";
                    db _d = new db(s);
                    for (int y=0;y<_d.countRows();y++) {
                        boolean dublett = false;
                        for (int x=0;x<idl.size();x++) {
                            if (idl.get(x).equals(id1)) {
                                dublett = true;
                                break;
                            }
                        }
                        if (!dublett) {
                            idl.add(id1);
                        }
                        String enamn = _d.getField(y,0);
                        if (enamn.length() > 32) {
                            enamn = enamn.substring(0,32);
                        }
                        String fnamn = _d.getField(y,1);
                        if (fnamn.length() > 16) {
                            fnamn = fnamn.substring(0,16);
                        }
                        String nefrol = _d.getField(y,3);
                        if (nefrol.length() > 32) {
                            nefrol = nefrol.substring(0,32);
                        }
                        if (!dublett) {
                            String ns = "insert into " + _db + ".dbo.smart_id (id,enamn,fnamn,nefrol) values (" + id1;
                            ns += ",'" + quoteSql(enamn) + "','" + quoteSql(fnamn) + "','" + quoteSql(nefrol) + "')";
                            s = App.sendDatabase(ns);
                            db.message(s);
                        } else {
                            if (enamn.length() > 0 || fnamn.length() > 0 || nefrol.length() > 0) {
                                boolean isfirst = true;
                                s = "update " + _db + ".dbo.smart_id set ";
                                if (enamn.length() > 0) {
                                    s += "enamn='" + quoteSql(enamn) + "'";
                                    isfirst = false;
                                }
                                if (fnamn.length() > 0) {
                                    if (!isfirst) s += ",";
                                    s += "fnamn='" + quoteSql(fnamn) + "'";
                                    isfirst = false;
                                }
                                if (nefrol.length() > 0) {
                                    if (!isfirst) s += ",";
                                    s += "nefrol='" + quoteSql(nefrol) + "'";
                                    isfirst = false;
                                }
                                s += " where id=" + id1;
                                s = App.sendDatabase(s);
                                db.message(s);
                            }
                        }
                    }
                }
            }
        }
        return true;        
    }
    public static boolean trimScandianr() {
        String s = "select scandianr from PU.dbo.ddonor_bas";
        s = App.sendDatabase(s);
        db.ERROR(s,true,"");
        // all updates are sent together as one SQLLIST batch
        String sndstr = "SQLLIST";
        String scnr,ns;
        db d = new db(s);
        for (int j=0;j<d.countRows();j++) {
            scnr = d.getField(j,0);
            ns = db.removeNonNumbers(scnr).trim();
            if (!scnr.equals(ns)) {
                sndstr += "\u0001update PU.dbo.ddonor_bas set scandianr='" + quoteSql(ns) + "' where scandianr='" + quoteSql(scnr) + "'" + '\u0002';
            }
        }
        if (!sndstr.equals("SQLLIST")) {
            sndstr = App.sendDatabase(sndstr);
        }
        return true;
    }
    private static String quoteSql(String value) {
        return value.replace("'", "''");
    }
    public static void clearUniqueId() {
        if (!iSmartApp.getSQLserver().equals("Test SSL")) return;
        String s = App.sendDatabase("select uid,birthdate from PU.dbo.unique_id");
        db d = new db(s);
        double f;
        int z,b;
        String ps;
        for (int j=0;j<d.countRows();j++) {
            f = Math.random();
            z = (int) (f*180);
            ps = d.getField(j,1);
            b = date.dateToInt(ps);
            ps = date.intToDate(b-z);
        }
    }
}
