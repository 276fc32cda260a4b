package ismart.nrecip;
import ismart.app.App;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import obdeRio.PersonId;
import obdeRio.rasDB;
import obdeRio.rasPanel;
import obderio.date;
import obderio.db;

public class NTxVantelista extends rasPanel implements ListSelectionListener,KeyListener,TableModelListener,ChangeListener,ItemListener,ActionListener
{

    JTable mVlTable;
    private JTextField mPnr=null,mName=null,mScnr=null,donXtestTtiter=null,donXtestBtiter=null;
    private JComboBox<String> selBlgr=null,selEnh=null,mPankrVal=null,changeVl=null,
            donXtestT=null,donXtestB=null,donPrio=null,mMMProg=null;

    JButton stopReadVL=null;
    private JProgressBar mProbar=null;
    public boolean isInit = false;

    public void itemStateChanged(ItemEvent entry)
        {
        // Events that fire before isInit is set are ignored.
        if(!isInit) return;
        if(entry.getStateChange()==ItemEvent.SELECTED)
            {
            if(entry.getSource()==selBlgr) table_showTplist();
            else if(entry.getSource()==selEnh) table_showTplist();
            else if(entry.getSource()==changeVl) updateVlStatus(changeVl.getSelectedIndex());
            else if(entry.getSource()==mPankrVal) updateVlData(4);
            else if(entry.getSource()==mMMProg) updateVlData(5);
            else if(entry.getSource()==donXtestT)
                {
                if(entry.getStateChange()==ItemEvent.SELECTED)
                    {
                    int z=donXtestT.getSelectedIndex();
                    // The titer field can be edited only for choice 2; any other choice clears it.
                    donXtestTtiter.setEditable(z==2);
                    if(z!=2) donXtestTtiter.setText("");
                    donXtestTtiter.requestFocusInWindow();
                    }
                }
            else if(entry.getSource()==donXtestB)
                {
                if(entry.getStateChange()==ItemEvent.SELECTED)
                    {
                    int z=donXtestB.getSelectedIndex();
                    donXtestBtiter.setEditable(z==2);
                    if(z!=2) donXtestBtiter.setText("");
                    donXtestBtiter.requestFocusInWindow();
                    }
                }
            else if(entry.getSource()==donPrio) setPrioInKoordW();
            }
        }

    public void valueChanged(ListSelectionEvent entry)
        {
        if(entry.getSource()==mVlTable.getSelectionModel() && entry.getValueIsAdjusting()) changeReminder();
        }

    public void keyPressed(KeyEvent entry) { ; }
    public void keyTyped(KeyEvent entry) { ; }
    public void keyReleased(KeyEvent entry)
        {
        if(entry.getSource()==mPnr) table_showTplist();
        else if(entry.getSource()==mName) table_showTplist();
        else if(entry.getSource()==mScnr) table_showTplist();
        }

    public static void out(String s)
        {
        App.addInfoText(s);
        }

    boolean stopTplistRead;

    private void OLD_importVlistText(String _path)
        {
        }

    private void DoReMi_extractTplist_LuMa(String vlStr)
        {
        ArrayList<TpListItem> readItems=new ArrayList<>();
        TPLISTTYP listTyp=null;
        int idag=db.dateToInt(date.today());
        int c_pos=vlStr.indexOf("Njurpatient Transplantationsv\u00e4ntelista");
        // The header may also be split by a CRLF line break. Only the kidney list (NJUR) is
        // recognised.
        if(c_pos==-1) c_pos=vlStr.indexOf("Njurpatient\r\nTransplantationsv\u00e4ntelista");
        if(c_pos>=0) listTyp=TPLISTTYP.NJUR;
        if(listTyp==null)
            {
            JOptionPane.showMessageDialog(null, "Detta är ingen relevant tplista");
            return;
            }
        c_pos=vlStr.indexOf("Utskriftsdatum:");
        int listDat;
        if(c_pos>0)
            {
            // "Utskriftsdatum:" is 15 characters plus one space, so the 10 characters from
            // c_pos+16 are the yyyy-mm-dd date.
            String ss=vlStr.substring(c_pos+16,c_pos+26);       // "Utskriftsdatum: yyyy-mm-dd"
            listDat=db.dateToInt(ss);
            }
        else listDat=date.RAS_NO_DATE;
        int z1=0,n_pos;
        while(true)
            {
            TpListItem data=new TpListItem();
            // Each pass cuts one record, from its "Scnr:" up to the next "Scnr:" or the end of the
            // text, then drops it from vlStr; without that cut the loop would never end.
            c_pos=vlStr.indexOf("Scnr:");
            if(c_pos==-1) break;
            // The search starts at c_pos+1 so it does not find this record's own "Scnr:" again.
            n_pos=vlStr.indexOf("Scnr:",c_pos+1);
            if(n_pos==-1) n_pos=vlStr.length();
            data.text=vlStr.substring(c_pos,n_pos);
            vlStr=vlStr.substring(n_pos);
            z1=data.text.indexOf("FlexLab/Blod - LIT");
            if(z1>=0) data.text=data.text.substring(0,z1);    // just skip the sub-data...
            int z=data.text.indexOf("KIT - Transplantationsimm.");
            if(z>0) data.text=data.text.substring(0,z);
            z=data.text.indexOf("Utskriftsdatum");
            if(z>0) data.text=data.text.substring(0,z);
            data.pnr="";
            int z2=DoReMi_extractScnr(data);
            data.namn=DoReMi_extractName(data.text,z2);
            data.blgr=DoReMi_extractBlgr(data.text);
            data.anmdat=DoReMi_extractAnmDatum(data.text);
            // If anmdat is not positive, vtid is -1.
            if(data.anmdat>0) data.vtid=idag-data.anmdat;
            else data.vtid=-1;
            data.pnr=DoReMi_extractPnr(data.text);
            /// now extract age
            data.alder=-1;
            // A "NO PNR" result is shorter than 8, so alder stays -1.
            if(data.pnr.length()>=8)
                {
                String ss=data.pnr.substring(0,8);
                if(db.testDate(ss))
                    {
                    z2=db.dateToInt(ss);
                    data.alder=(float)((idag-z2)/365.25);
                    }
                }
            data.tillf=DoReMi_extractTillfAv(data.text);
            data.enhet=DoReMi_extractEnhet(data.text);
            if(data.enhet.equals("MALMÖ")) data.enhkod="malm";
            else if(data.enhet.equals("LUND")) data.enhkod="lund";
            else if(data.enhet.equals("HELSINGBORG")) data.enhkod="hbrg";
            else if(data.enhet.equals("ÄNGELHOLM")) data.enhkod="ahlm";
            else if(data.enhet.equals("YSTAD")) data.enhkod="ystd";
            else if(data.enhet.equals("KRISTIANSTAD")) data.enhkod="krsd";
            else if(data.enhet.equals("HÄSSLEHOLM")) data.enhkod="hhlm";
            else if(data.enhet.equals("VÄXJÖ")) data.enhkod="vxjo";
            else if(data.enhet.equals("HALMSTAD")) data.enhkod="halm";
            else if(data.enhet.equals("TRELLEBORG")) data.enhkod="malm"; // same code as MALMÖ
            else if(data.enhet.equals("KARLSHAMN")) data.enhkod="khmn";
            else if(data.enhet.equals("KARLSKRONA")) data.enhkod="krna";
            else if(data.enhet.equals("LJUNGBY")) data.enhkod="ljby";
            else data.enhkod="";
            data.HLAupdStr="";
            z1=data.text.indexOf("HLA:");
            if(z1>0)
                {
                z2=data.text.indexOf("Screentest",z1);
                if(z2==-1) z2=data.text.length()-1;
                // z1+5 skips "HLA:" and one more character. Without "Screentest", the text runs to
                // the second-to-last character.
                String HLAstr=data.text.substring(z1+5,z2).trim();    // skip "HLA:"
                HLAstr=HLAstr.replace("\r","").replace("\n",""); // clean up
                // " , " must be replaced before ", ", otherwise a space would be left in front of
                // the comma.
                HLAstr=HLAstr.replace(" , ",",");
                HLAstr=HLAstr.replace(", ",","); // some cases a lone space is used
                HLAstr=HLAstr.replace("*,","*");
                HLAstr=HLAstr.replace(": ","");

                data.HLAupdStr=prosang_HLA_makeUpdStr(HLAstr);
                }

            data.xtest=0;
            data.prioVeto=false;
            data.prioTid=0;
            data.prioAge=0;
            data.prioHLA=0;
            data.prioTot=0;
            // Tabs and returns are masked only after every extractor has run, because the name
            // search looks for a carriage return (13) in the raw text.
            data.text=rasDB.maskTabReturn(data.text);

            // only entries with a valid personnummer are imported
            if(data.pnr.length()==12 && PersonId.testPersonnummerSE(data.pnr.substring(0,8),data.pnr.substring(8,12))) readItems.add(data);
            }
        // The stop flag is cleared before the stop button is enabled, so an earlier stop request
        // cannot cancel this import.
        stopTplistRead=false;
        stopReadVL.setEnabled(true);
        new importTplistItems(readItems,listDat,listTyp,mProbar,this).start();
        }

    private int DoReMi_extractScnr(TpListItem data)
        {
        // Index 5 is just past "Scnr:"; the spaces are skipped, then the digit run becomes scnr,
        // and the index after it is returned for the name search.
        int z1=5,z2;
        while(data.text.charAt(z1)==' ') z1++;
        z2=z1;
        while(data.text.charAt(z2)>='0' && data.text.charAt(z2)<='9') z2++;
        data.scnr=data.text.substring(z1,z2);
        return z2;
        }

    private String DoReMi_extractName(String s,int z) // starts from scnr length
        {
        // The character right after the scnr digits is skipped.
        z++;
        int z2=s.indexOf("Blodgrupp:",z);
        if(z2==-1) z2=s.indexOf("Anmäld:",z);
        if(z2==-1) z2=s.indexOf(13);
        if(z2==-1) z2=s.length();
        if(z2==-1) return "";
        s=s.substring(z,z2).trim();
        // The name ends at the first digit.
        for(int i=0;i<s.length();i++)
            {
            char c=s.charAt(i);
            if(c>='0' && c<='9')
                {
                s=s.substring(0,i).trim();
                break;
                }
            }
        if(s.length()>32) s=s.substring(0,32);
        String ps="";
        boolean makesmall=false;
        for(int i=0;i<s.length();i++)
            {
            char ch=s.charAt(i);
            // The first letter of each word, and each letter after a hyphen, keeps its case; the
            // rest become lower case, so "ABC-DEF GHI" becomes "Abc-Def Ghi".
            if(makesmall) ch=Character.toLowerCase(ch);     // set toLower for second letter etc
            ps+=ch;
            makesmall=(ch!=' ' && ch != '-');
            }

     return ps.trim();
        }

    private short DoReMi_extractBlgr(String s)
        {
        int z=s.indexOf("Blodgrupp:");
        if(z==-1) return 0;
        // "Blodgrupp:" is 10 characters plus one space.
        z+=11; // jump past ":"
        char tkn=s.charAt(z);
        // Codes are 1=A, 2=O, 3=B, 4=AB, and 0 for unknown. AB must be tested before A because
        // both start with 'A'.
        if(tkn=='A' && s.charAt(z+1)=='B') return 4;  // next char
        if(s.charAt(z)=='A') return 1;
        if(s.charAt(z)=='B') return 3;
        if(s.charAt(z)=='O') return 2;
        return 0;
        }

    private int DoReMi_extractAnmDatum(String s)
        {
        int z=s.indexOf("Anmäld:");
        if(z==-1) return date.RAS_NO_DATE;

        // "Anmäld:" is 7 characters plus one space, then a 10-character date. A '-' at position 4
        // is required.
        z+=8;
        s=s.substring(z,z+10);
        if(s.charAt(4)!='-') return date.RAS_NO_DATE;
        return db.dateToInt(s);
        }

    // pnr follows the registration date after "Anmäld:"; otherwise the whole text is scanned
    private String DoReMi_extractPnr(String s)
        {
        int z = s.indexOf("Anmäld:");
        
        // The length check z+32 covers the 19-character offset plus the 13-character window.
        if (z >= 0 && s.length() >= z+32) {
            // 19 skips "Anmäld: " (8), the date (10) and one separator. The 13-character window
            // fits yyyymmdd-nnnn, which is 12 digits once the dash is removed.
            z += 19;
            String ps = s.substring(z, z+13);
            ps = rasDB.removeNonNumbers(ps);
            
            if (ps.length() == 12 && PersonId.testPersonnummer(ps.substring(0,8), ps.substring(8,12), 1))
                return (ps);
        }
        // Fallback: every 13-character window is tried, and the first one that validates is
        // returned.
        int len = s.length() - 13;
        for (z=0; z<len; z++) {
            String ps = s.substring(z, z+13);
            ps = rasDB.removeNonNumbers(ps);

            if (ps.length() == 12 && PersonId.testPersonnummer(ps.substring(0, 8), ps.substring(8, 12), 1))
                return (ps);
          }

        return ("NO PNR");
        }

    private boolean DoReMi_extractTillfAv(String s)
        {
        int z1=s.indexOf("Tillfälligt");
        int z2=s.indexOf("Screentest -");
        // Counts only when "Tillfälligt" comes before the "Screentest -" part, or when there is no
        // such part.
        return (z1>0 && (z1<z2 || z2==-1));
        }

    private String DoReMi_extractEnhet(String s)
        {
        int z1=s.indexOf("Behandlande enhet:");
        if(z1==-1) return "";
        z1+=18;// just after ":"
        int z2 =s.indexOf("HLA",z1);
        String ps=z2==-1 ? s.substring(z1).trim() : s.substring(z1,z2).trim();    // up to "HLA"
        z1=ps.lastIndexOf(',');
        // Only the part after the last comma is kept, skipping the comma and the following space.
        // It is capped at 16 characters.
        if(z1>0) ps=ps.substring(z1+2);
        if(ps.length()>16) ps=ps.substring(0,16);

    return ps;
    }

    public enum TPLISTTYP
        {
        NJUR,PANKR,OTX;
        }
}
