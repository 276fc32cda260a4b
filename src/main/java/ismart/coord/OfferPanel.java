/*
 * Shows and edits a donor's organ offers as an 11-column Swing table and stores them as one
 * delimited text column (named by mColName) of the ddonor_bas table. setData parses the stored
 * text, where each record starts with '#' and fields are separated by ';', into offerHash and into
 * table rows, then adds one blank row for new entries. compileData reverses this by reordering
 * table columns into storage order, and saveData writes the result back with an SQL update unless
 * the update fragment built from the old and new values comes back empty. Offers can also be
 * fetched from the Scandia service: scandia_request sends a SOAP query, and scandia_gotOffersData
 * merges each returned allocation into the table through scandia_setData and saves if anything
 * changed. Static helpers decode the same stored text for other callers and for the PDF table in
 * addPdf, and getText supplies the Swedish or English labels.
 */
package ismart.coord;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPTable;

import ismart.admin.CodeSystemPanel;
import ismart.app.App;
import ismart.app.StatFunc;
import ismart.base.iSmartApp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.xml.soap.SOAPMessage;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import obdeRio.DateTimeChooserEditor;
import obdeRio.GetScandiaAuth;
import obdeRio.TextEditor;
import obdeRio.rasDB;
import obdeRio.rasMailDialog;
import obdeRio.rasPDFeditor;
import obdeRio.rasPanel;

import obderio.Roles;
import obderio.db;
import obderio.gui;
import obderio.sql;

/**
 * Implements CellEditorListener so it can react when the center combo editor (cE3) finishes
 * editing.
 */
public class OfferPanel extends JPanel implements CellEditorListener{
    private static final long serialVersionUID = 5625890112939540963L;

    /**
     * Evaluated once, when the class is first loaded, so the labels use whatever App.langStr held
     * at that moment. addPdf uses this array as its header row, while makeGUI builds its own copy
     * each time.
     */
    public static String [] colNames={
        "#",
        getText(2,""),
        getText(3,""),
        "K",
        "@",
        getText(4,""),
        getText(5,""),
        getText(6,""),
        getText(7,""),
        "Sign",
        getText(8,"")
    };
    
    /**
     * Each COL_ constant is a column index in the JTable, and the matching DATA_ constant is the
     * field's position inside a stored record. The two orders differ: for example, the comment is
     * table column 3 but record field 9, and the time is column 5 but field 3.
     */
    public static int COL_NO=0;
    public static int DATA_NO=0;
    public static int COL_OFFERTYPE=1;
    public static int DATA_OFFERTYPE=1;
    public static int COL_CENTER=2;
    public static int DATA_CENTER=2;
    public static int COL_KOMMENTAR=3;
    public static int DATA_KOMMENTAR=9;
    public static int COL_MAIL=4;
    public static int DATA_MAIL=10;
    public static int COL_TIDP=5;
    public static int DATA_TIDP=3;
    public static int COL_RESPIT=6;
    public static int DATA_RESPIT=4;
    public static int COL_JATACK=7;
    public static int DATA_JATACK=5;
    public static int COL_NEJTACK=8;
    public static int DATA_NEJTACK=6;
    public static int COL_SIGN=9;
    public static int DATA_SIGN=7;
    public static int COL_MOTIVATION=10;
    public static int DATA_MOTIVATION=8;
    
    /**
     * Language selectors passed to the GetScandiaAuth text helpers; this class itself always asks
     * for Swedish.
     */
    public static int IN_ENGLISH=0;
    public static int IN_SWEDISH=1;

    private rasPanel mPar=null;
    private AdPanelBas mBasPanelBas;
    private String mColName;
    private int posX, posY;
    
    /**
     * Holds the parsed records from the last setData call under consecutive keys 0..n-1, each
     * padded to at least 11 fields in storage order. scandia_findYaswaRow searches this map, not
     * the live table.
     */
    public Hashtable<Integer,ArrayList<String>> offerHash=new Hashtable<Integer,ArrayList<String>>();
    public JTable mOfferTable;
    /**
     * Kept as a field so editingStopped can recognise events coming from the center column's
     * editor.
     */
    public TableCellEditor cE3;
 
    /**
     * colName is the database column that is read through findData, rewritten by saveData and
     * mapped to an organ name in mailOffer. makeGUI also adds the panel to p, so constructing it
     * is enough to place it on the parent.
     */
    public OfferPanel(rasPanel p, int x, int y, String colName, AdPanelBas bas){
        mPar=p;
        mBasPanelBas=bas;
        mColName=colName;
        posX=x;
        posY=y;
        makeGUI();
    }

    /**
     * Returns true when ps equals text number z in any of the SWE, ENG or "001" variants, so a
     * stored value still matches after the user's language has changed.
     */
    public static boolean checkOfferText(String ps, int z){
        String [] sprak={"SWE","ENG","001"};
        for (int i=0;i<sprak.length;++i){
            if (ps.equals(getText(z,sprak[i])))
                return true;
        }
        return false;
    }

    /**
     * Rebuilds both offerHash and the table model from stored text. The table is emptied first, so
     * repeated calls do not accumulate rows.
     */
    public void setData(String s){
        makeHashtable(db.restoreMacString(s));
        Object [] datarad=new Object[11];
        DefaultTableModel tm=(DefaultTableModel)mOfferTable.getModel();
        tm.setRowCount(0);
        int cc=1;
        // The keys are consecutive from 0 because makeHashtable numbers them that way. The
        // displayed row number cc restarts at 1 and ignores the number stored in field 0.
        for (int i=0;i<offerHash.size();++i){
            ArrayList<String> rowdata=offerHash.get(i);
            datarad[COL_NO]=String.valueOf(cc++);
            datarad[COL_OFFERTYPE]=getCellData(rowdata,DATA_OFFERTYPE);
            datarad[COL_CENTER]=getCellData(rowdata,DATA_CENTER);
            datarad[COL_KOMMENTAR]=getCellData(rowdata,DATA_KOMMENTAR);
            datarad[COL_MAIL]=getCellData(rowdata,DATA_MAIL);
            datarad[COL_TIDP]=getCellData(rowdata,DATA_TIDP);
            datarad[COL_RESPIT]=getCellData(rowdata,DATA_RESPIT);
            datarad[COL_JATACK]=getCellData(rowdata,DATA_JATACK);
            datarad[COL_NEJTACK]=getCellData(rowdata,DATA_NEJTACK);
            datarad[COL_SIGN]=getCellData(rowdata,DATA_SIGN);
            datarad[COL_MOTIVATION]=getCellData(rowdata,DATA_MOTIVATION);
            tm.addRow(datarad);
        }
        // Appends one empty row numbered one past the last record, giving the user a place to
        // enter a new offer.
        datarad[COL_NO]=String.valueOf(cc);
        for (int i=1;i<11;++i)
            datarad[i]=null;
        tm.addRow(datarad);
        gui.adjustJTableColumnWidth(mOfferTable,5,true);
    }
    
    private String getCellData(ArrayList<String> row,int typ){
        // Missing trailing fields become "" instead of throwing, which protects the table from
        // short records.
        return typ< row.size() ? row.get(typ) : "";
    }

    /**
     * Serialises the table back into storage order, writing all 11 fields of every kept row, each
     * followed by ';'. Rows are renumbered #1, #2, ... in table order, so deleting a row closes
     * the gap.
     */
    public String compileData(){
        String ps="";
        DefaultTableModel tm=(DefaultTableModel)mOfferTable.getModel();
        int z=tm.getRowCount();
        String [] data=new String[11];
        int oden=1;
        for (int i=0;i<z;++i){
            for (int j=0;j<11;++j){
                data[j]=(String)mOfferTable.getValueAt(i, j);
                if (data[j]==null) data[j]="";
            }
            // A row is dropped when its offer type is empty, which covers the blank trailing row,
            // or when it equals the "<remove row>" combo entry. This is how the user deletes a
            // row.
            boolean incl=data[1].length()!=0 && !data[1].equals(getText(100,""));
            if (incl){
                ps+="#"+String.valueOf(oden++)+';';
                ps+=data[1]+';';
                // replace hides '#' and ';' inside free text so that they cannot start a new
                // record or split a field when the text is parsed later.
                ps+=replace(data[2])+';';
                // Table columns 5 to 9 (time, respite, yes, no, sign) are written as storage
                // fields 3 to 7, in the same order.
                for (int k=5;k<10;++k){
                    ps+=data[k]+';';
                }
                // Motivation becomes field 8 and the comment field 9, both escaped and passed
                // through maskTabReturn; the mail value becomes field 10 and is written unchanged.
                ps+=rasDB.maskTabReturn(replace(data[10]))+';';
                ps+=rasDB.maskTabReturn(replace(data[3]))+';';
                ps+=data[4]+';';
            }
        }
        ps=db.adjustMacString(ps);
        return ps;
    }

    /**
     * Splits stored text into one string per record, each keeping its leading '#'; the array size
     * is the count of '#' characters. For example, "#1;a;#2;b;" has a count of 2 and gives "#1;a;"
     * and "#2;b;". The split assumes the text begins with '#'.
     */
    public static String[] convertOfferdataToArray(String s){
    int no=db.countCharsInString('#', s);
        String []array=new String[no];
        int pos=0;
        for (int i=0;i<array.length;++i){
            int oldpos=pos;
            pos=s.indexOf('#',pos+1);
            if (oldpos!=-1 && pos!=-1)
                array[i]=s.substring(oldpos,pos);
            else if (oldpos!=-1)
                array[i]=s.substring(oldpos);
        }
        return array;
    }
    
    public static OfferRec convertArrayToRec(String s){
        OfferRec r=new OfferRec();
        s=db.restoreMacString(s);
        // Turning ';' into tabs lets db parse the record as a single tab-separated row, which is
        // then read as row 0.
        db _db=new db(s.replace(';','\t'));
        r.type=_db.getField(0,DATA_OFFERTYPE);
        r.txenh=_db.getField(0,DATA_CENTER);
        r.jatack=_db.getField(0,DATA_JATACK );
        r.nejtack=_db.getField(0,DATA_NEJTACK );
        return r;
    }
    
    /**
     * Builds the subject and body of an offer e-mail from the selected row and opens the mail
     * dialog. An mColName outside the five organ columns leaves the subject with no organ name.
     */
    public void mailOffer(){
        String idStr=mBasPanelBas.curId;
        int curRow=mOfferTable.getSelectedRow();
        String s1="Organ offer: ";
        if (mColName.equals("offer_kidney")) 
            s1+="NJURE";
        else if (mColName.equals("offer_liver")) 
            s1+="LEVER";
        else if (mColName.equals("offer_pankreas")) 
            s1+="PANKREAS";
        else if (mColName.equals("offer_heart"))
            s1+="HJÄRTA";
        else if (mColName.equals("offer_lung"))
            s1+="LUNGA";
        // Uses the selected row directly, so a row must be selected before this method is called.
        s1+=" ("+mOfferTable.getValueAt(curRow,COL_OFFERTYPE)+")";
        String s2="Id-nummer i iSMaRT = "+idStr;
        String txenh=CodeSystemPanel.getTextFromCode( 
            mPar.mAdPar.findData("txenh"),CodeSystemPanel.TXUNITS,-1);
        s2+="\nTx-enhet: "+txenh;
        s2+="   Koordinator: "+App.namnStr;
        Object obj=mOfferTable.getValueAt(curRow,COL_TIDP);
        String tp=obj==null?"":(String)obj;
        // Keeps only the first 16 characters of the time value.
        if (tp.length()>16) tp=tp.substring(0,16);
        s2+="\nKlockslag "+tp;
        obj=mOfferTable.getValueAt(curRow,COL_RESPIT);
        tp=obj==null?"":(String)obj;            
        s2+="\tRespit "+tp;
        new rasMailDialog(this,rasMailDialog.OFFER_TABLE,s1,s2,s2);
    }

    /**
     * Opens the confirmation dialog prefilled with the selected row's mail cell. Nothing happens
     * when no row is selected.
     */
    public void confirmMail(){
        int r=mOfferTable.getSelectedRow();
        if (r==-1) return;
        Object o=mOfferTable.getValueAt(r,COL_MAIL);
        new rasConfirmMailDialog(this, o==null ? "":(String)o);
    }

    /**
     * Callback for the confirmation dialog: the result is stored in the mail column and saved at
     * once without a prompt. Both a row and a column must still be selected.
     */
    public void mailConfirmed(String s){
        int r=mOfferTable.getSelectedRow();
        int c=mOfferTable.getSelectedColumn();
        if (r==-1||c==-1) return;
        mOfferTable.setValueAt(s, r, COL_MAIL);
        saveData(false);
    }

    /**
     * Writes the compiled offer text to the donor row and records the outcome in
     * mBasPanelBas.confirmState: 0 when there is no change to write, -1 when the user declines the
     * prompt, and 1 after the update has been sent.
     */
    public void saveData(boolean prompt){
        String ps="";
        ps=sql.updSQLstr_str(
            ps,
            mColName,
            mBasPanelBas.findData(mColName),
            this.compileData());
        // An empty fragment means there was nothing to update, so no statement is built.
        if (ps.length()==0){
            mBasPanelBas.confirmState=0;
            return;
        }
        // With prompt set, anything other than a Yes answer cancels the save.
        if (prompt){
            if (JOptionPane.showConfirmDialog(this, iSmartApp.getText(102,""),"",JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION){
                mBasPanelBas.confirmState=-1;
                return;
            }
        }
        ps="update PU.dbo.ddonor_bas set "+ps;
        ps+=", anv='"+iSmartApp.getUser()+"'";
        // Also stamps the user and the server time and increments the cc counter on every save.
        ps+=", tstamp=(select getdate()),cc=cc+1";
        ps+=" where id="+mBasPanelBas.curId;
        // Lets the parent tab check its export string before the update is sent; parents of other
        // types are skipped.
        if (mPar instanceof AdPanelFlik06) ((AdPanelFlik06)mPar).checkExportStr();
        else if (mPar instanceof AdPanelFlik07) ((AdPanelFlik07)mPar).checkExportStr();
        else if (mPar instanceof AdPanelFlik08) ((AdPanelFlik08)mPar).checkExportStr();
        else if (mPar instanceof AdPanelFlik09) ((AdPanelFlik09)mPar).checkExportStr();
        else if (mPar instanceof AdPanelFlik10) ((AdPanelFlik10)mPar).checkExportStr();
        ps=App.sendDatabase(ps); 
        // Reloads the base data only when the database reply is not an error, so the table
        // reflects what was actually stored.
        if (!db.ERROR(ps,true,"")){
            mBasPanelBas.getData();
        }
        mBasPanelBas.confirmState=1;
    }

    public void saveDirect(){
        saveData(false);
    }

    /**
     * Despite its name, true enables the panel and shows the table and its header, while false
     * disables and hides them.
     */
    public void dimGUI(boolean dim){
        setEnabled(dim);
        mOfferTable.getTableHeader().setVisible(dim);
        mOfferTable.setVisible(dim);
    }

    public void clearGUI(){
    }

    /**
     * Maps '#' and ';' to the control characters 6 and 7; replaceBack reverses the mapping.
     */
    public String replace(String s){
        s=s.replace('#', '\6');
        s=s.replace(';','\7');
        return s;
    }
    public String replaceBack(String s){
        s=s.replace('\6', '#');
        s=s.replace('\7',';');
        return s;
    }

    /**
     * Decodes stored text into one OfferRecord2 per record, passing the 11 fields in storage
     * order.
     */
    public static ArrayList<OfferRecord2> decodeOfferData(String s){
        int z=0,z2;
        ArrayList<OfferRecord2> retur=new ArrayList<OfferRecord2>(); 
        while (z!=-1){
            z=s.indexOf('#',z); if (z==-1) break;
            // Skipping the '#' means field 0 holds only the stored number, for example "1" rather
            // than "#1".
            ++z;
            z2=s.indexOf('#',z);
            String ps="";
            if (z2!=-1) ps=s.substring(z,z2); else ps=s.substring(z);
            ps=db.restoreMacString(ps);
            ps=ps.replace(';','\t');
            db dB=new db(ps);
            retur.add(new OfferRecord2(
                dB.getField(0,0),dB.getField(0,1),dB.getField(0,2),dB.getField(0,3),
                dB.getField(0,4),dB.getField(0,5),dB.getField(0,6),dB.getField(0,7),
                dB.getField(0,8),dB.getField(0,9),dB.getField(0,10)
            ));
        }
        return retur;
    }
    
    /**
     * Splits stored text into records and puts each one into offerHash under keys 0, 1, 2, and so
     * on. Any text before the first '#' is ignored, and text with no '#' leaves the map empty.
     */
    private void makeHashtable(String s){
        offerHash.clear();
        int cc=0;
        String row="";
        while (s.length()>0){
            int z1=s.indexOf('#'); if (z1==-1) return;
            int z2=s.indexOf('#',z1+1);
            row=z2!=-1? s.substring(z1,z2):s.substring(z1);
            s=z2!=-1?s.substring(z2):"";
            ArrayList<String> arr=new ArrayList<String>();
            // String.split drops trailing empty fields; for example, "#1;Urgent call;Lund;;;"
            // yields only 3 parts. The padding loop below brings every record back up to 11
            // entries.
            String[] details=row.split(";");
            for (int i=0;i<details.length;++i)
                arr.add(details[i]);
            while (arr.size()<11) arr.add("");
            offerHash.put(cc,arr);
            ++cc;
        }
    }
    
    /**
     * Returns the offerHash key whose sign field equals identifier, or -1 if none does. Because
     * Hashtable enumeration has no defined order, the first match found wins if there are
     * duplicates.
     */
    public int scandia_findYaswaRow(String identifier){
        Enumeration<Integer> e=offerHash.keys();
        while (e.hasMoreElements()){
            int key=e.nextElement();
            ArrayList<String> details=offerHash.get(key);
            if (details.size()>DATA_SIGN){
                String data=details.get(DATA_SIGN);
                if (data.equals(identifier)) return key;
            }
        }
        return -1;
    }

    /**
     * Merges one Scandia allocation into the table and returns true when the table changed. Rows
     * are matched by an identifier derived from center and insert date, which is stored in the
     * sign column. Codes are converted to Swedish text and times from Zulu to local before they
     * are compared or written.
     */
    public boolean scandia_setData(
        String graftNumber, String center, String type,
        String insertdate, String accept, String update, String refusal, String remarks)
    {
        String identifier=GetScandiaAuth.calcIdentifier(center, insertdate);
        // Type code "20" marks a local allocation; such entries are never added, and a matching
        // existing row is removed.
        boolean isLocal=type.equals("20");
        type=GetScandiaAuth.getOfferTypeStr(type, OfferPanel.IN_SWEDISH);
        center=GetScandiaAuth.getUnitStrFromCode(center);
        insertdate=GetScandiaAuth.convertZuluToLocal(insertdate);
        update=GetScandiaAuth.convertZuluToLocal(update);
        refusal=GetScandiaAuth.getRefusalCauseStr(refusal, OfferPanel.IN_SWEDISH);
        DefaultTableModel tm=(DefaultTableModel)mOfferTable.getModel();
        int row=findSignRow(tm, identifier);
        // A new row leaves the number column empty. Only one of the yes or no times is set, chosen
        // by accept being "Y" or "N", and both stay empty for any other value.
        if (row==-1){
            if (isLocal) return false;
            Object [] datarad=new Object[11];
            datarad[COL_OFFERTYPE]=type;
            datarad[COL_CENTER]=center;
            datarad[COL_TIDP]=insertdate;
            if (accept.equals("Y")) datarad[COL_JATACK]=update;
            else if (accept.equals("N")) datarad[COL_NEJTACK]=update;
            datarad[COL_SIGN]=identifier;
            datarad[COL_KOMMENTAR]=remarks;
            datarad[COL_MOTIVATION]=refusal;
            tm.addRow(datarad);
        }
        else {
            if (isLocal){
                tm.removeRow(row);
            }else {
                // b collects whether any cell differed: setCellData returns true on a change and
                // otherwise passes the previous value on.
                boolean b=false;
                b=setCellData(type,row,COL_OFFERTYPE,b);
                b=setCellData(center,row,COL_CENTER,b);
                b=setCellData(insertdate,row,COL_TIDP,b);
                b=setCellData(remarks,row,COL_KOMMENTAR,b);
                b=setCellData(refusal,row,COL_MOTIVATION,b);
                if (accept.equals("Y")){
                    b=setCellData(update,row,COL_JATACK ,b);
                    // Setting one answer clears the other, so a row never shows both a yes time
                    // and a no time from Scandia.
                    b=setCellData("",row,COL_NEJTACK ,b);
                }
                else if (accept.equals("N")){
                    b=setCellData("",row,COL_JATACK ,b);
                    b=setCellData(update,row,COL_NEJTACK ,b);
                }
                else {
                    b=setCellData("",row,COL_JATACK ,b);
                    b=setCellData("",row,COL_NEJTACK ,b);
                }
                // When no cell changed, false is returned so the caller can skip saving.
                if (!b) return false;
                tm.setValueAt(identifier,row,COL_SIGN);
            }
        }
        return true;
    }
    
    private int findSignRow(DefaultTableModel tm, String identifier){
        for (int i=0;i<tm.getRowCount();++i)
            if (identifier.equals(tm.getValueAt(i,COL_SIGN))) return i;
        return -1;
    }

    /**
     * Writes nData only when it differs from the current cell value. It returns true after
     * writing, or the incoming update flag when there is nothing to write.
     */
    private boolean setCellData(String nData, int row, int col, boolean update){
        DefaultTableModel tm=(DefaultTableModel)mOfferTable.getModel();
        String oldData=(String)tm.getValueAt(row, col);
        if (oldData.equals(nData)) return update;
        tm.setValueAt(nData, row,col);
        return true;
    }
    
    /**
     * Only one Scandia call may run at a time for the base panel; the scandia_inaction flag is set
     * here and cleared by scandia_gotOffersData. The query asks for donorAllocCenter rows with the
     * given graft number, using the stored session id.
     */
    public void scandia_request(String graftnumber){
        if ( mBasPanelBas.scandia_inaction){
            db.message("Uppkopplingen används, försök igen snart");
            return;
        }
        mBasPanelBas.scandia_inaction=true;
        SOAPMessage message=
        GetScandiaAuth.getDiffGram("donorAllocCenter","graftNumber" , graftnumber,true,true,
            mBasPanelBas.sessionId);
        GetScandiaAuth.callScandia(message, this, GetScandiaAuth.Q.GET_OFFERS);
    }

    /**
     * Handles the offers reply. The busy flag is cleared first so that later requests are possible
     * even when this reply fails.
     */
    public void scandia_gotOffersData(SOAPMessage response){
        mBasPanelBas.scandia_inaction=false;
        if (GetScandiaAuth.decodeError(response)){
            // Clearing the session id after an error response means the next request is built
            // without the old session.
            mBasPanelBas.sessionId="";
            GetScandiaAuth.writeToString(response, true);
            GetScandiaAuth.closeMessage();
            return;
        }
        try{
            XPath xpath=XPathFactory.newInstance().newXPath();
            String s="/"+GetScandiaAuth.local_name("diffgram");
            Element element=(Element)xpath.evaluate(s, response.getSOAPPart().getDocumentElement(), XPathConstants.NODE );
            int isocount=GetScandiaAuth.getIsoCount(element);
            // When the reply carries no records there is nothing to merge. A parent of type
            // AdPanelFlik06 still gets the chance to run pending requests.
            if (isocount==0) {
                if (mPar instanceof AdPanelFlik06) ((AdPanelFlik06)mPar).checkPendingYaswaRequests();
                return;
            }
            boolean tobesaved=false;
            NodeList scandia_donorAllocCenter=element.getElementsByTagName("donorAllocCenter");
            for (int i=0;i<scandia_donorAllocCenter.getLength();++i){
                String graftNumber=GetScandiaAuth.getFieldValue(scandia_donorAllocCenter, i, "graftNumber");
                String center=GetScandiaAuth.getFieldValue(scandia_donorAllocCenter, i, "toCenter");
                String cause=GetScandiaAuth.getFieldValue(scandia_donorAllocCenter, i, "cause");
                String accept=GetScandiaAuth.getFieldValue(scandia_donorAllocCenter, i, "remoteAcceptance");
                String inserted=GetScandiaAuth.getFieldValue(scandia_donorAllocCenter, i, "dateInserted").trim();
                String last=GetScandiaAuth.getFieldValue(scandia_donorAllocCenter, i, "dateLastChanged");
                String refusal=GetScandiaAuth.getFieldValue(scandia_donorAllocCenter, i, "refusal");
                String remarks=GetScandiaAuth.getFieldValue(scandia_donorAllocCenter, i, "remarks");
                // The Scandia "cause" field is what scandia_setData receives as its type code.
                boolean b=scandia_setData(graftNumber, center, cause, inserted,accept,last,refusal,remarks);
                if (b) tobesaved=true;
            }
            // The save happens once, after all records are merged, and only if at least one of
            // them changed the table.
            if (tobesaved) saveDirect();
            if (mPar instanceof AdPanelFlik06){
                // The base data is reloaded only when the parent reports that no pending request
                // was started.
                if (!((AdPanelFlik06)mPar).checkPendingYaswaRequests())
                    mBasPanelBas.getData();
            }
        }catch(Exception e){ 
            GetScandiaAuth.closeMessage();
            db.message(e.toString());
        }
    }

    /**
     * Builds the table, gives each column its own editor, renderer and width, and then attaches
     * the panel to the parent at posX, posY.
     */
    void makeGUI(){
        setLayout(new BorderLayout());
        TitledBorder bord=BorderFactory.createTitledBorder(getText(1,""));
        bord.setTitleFont(App.mF10b);
        setBorder(bord);

        Object [] colNames={
            "#",
            getText(2,""),
            getText(3,""),
            "K",
            "@",
            getText(4,""),
            getText(5,""),
            getText(6,""),
            getText(7,""),
            "Sign",
            getText(8,"")
        };
        // The model starts with one row so that an empty panel still offers a row to edit.
        TableModel modelOffer=new DefaultTableModel(colNames,1){
            private static final long serialVersionUID = 5620737649619889542L;
            public boolean isCellEditable(int row, int column){
                if (column==COL_NO||column==COL_SIGN) return false;
                // Time and center are locked on any row whose sign contains "Yaswa". This check
                // runs before the role check, so even master or KOORD users cannot edit these
                // cells.
                if (column==COL_TIDP||column==COL_CENTER){
                    String tp=(String)(getValueAt(row,COL_SIGN));
                    return (tp==null||!tp.contains("Yaswa"));
                }
                String ps=(String)getValueAt(row,COL_SIGN);
                // Rows without a sign, master users and users with the KOORD role can edit every
                // remaining column.
                if (ps==null||ps.length()<=0||App.isMaster()||Roles.findRoles(Roles.ROLES.KOORD)) return true;
                if (column==COL_KOMMENTAR) return true;
                else if (column<7)
                    return false;
                else if (column==COL_MOTIVATION ) return true;
                else {
                    String nej=(String)getValueAt(row,COL_NEJTACK);
                    return nej==null||nej.length()<=0;
                }
            }
            public void setValueAt(Object value, int row, int column) {
                super.setValueAt(value, row, column);
                fireTableCellUpdated(row, column);
            }
        };
        mOfferTable=new JTable(modelOffer);
        mOfferTable.setFont(App.mF2);
        mOfferTable.setDragEnabled(false);
        mOfferTable.getTableHeader().setFont(App.mF2);
        mOfferTable.getTableHeader().setReorderingAllowed(false);
        mOfferTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
        mOfferTable.setLocation(10,30);
        mOfferTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
        TableColumn tc=mOfferTable.getColumnModel().getColumn(COL_NO);
        tc.setPreferredWidth(25);
        tc.setMaxWidth(25);

        // Offer types are texts 10 to 22, then 23 and 24, and finally "<remove row>". Choosing
        // that last entry makes compileData drop the row.
        JComboBox<String> cB1=new JComboBox<String>();
        cB1.setFont(App.mF9);
        for (int i=0;i<13;++i) 
            cB1.addItem(getText(10+i,""));
        cB1.addItem(getText(23,""));
        cB1.addItem(getText(24,""));
        cB1.addItem(getText(100,""));
        cB1.setMaximumRowCount(25);
        gui.adjustJComboBoxWidth(cB1);
        
        TableCellEditor cE1=new DefaultCellEditor(cB1);
        tc=mOfferTable.getColumnModel().getColumn(COL_OFFERTYPE);
        tc.setCellEditor(cE1);
        // The column width is fixed to the combo box width so the full text of each choice fits.
        tc.setMinWidth(cB1.getWidth());
        tc.setMaxWidth(cB1.getWidth());

        JComboBox<String> cB3=new JComboBox<String>();
        cB3.setFont(App.mF9);
        for (int i=0;i<11;++i)
            cB3.addItem(getText(50+i,""));
        // The editable combo box accepts a typed unit name as well as the preset centers (texts 50
        // to 60).
        cB3.setEditable(true);
        cB3.setMaximumRowCount(25);
        gui.adjustJComboBoxWidth(cB3);
        cE3=new DefaultCellEditor(cB3);
        // Registering this panel as listener is what makes editingStopped copy the combo box value
        // into the selected row.
        cE3.addCellEditorListener(this);
        tc=mOfferTable.getColumnModel().getColumn(COL_CENTER); 
        tc.setCellEditor(cE3);
        tc.setPreferredWidth(150);

        tc=mOfferTable.getColumnModel().getColumn(COL_KOMMENTAR);
        TextEditor tEd;
        // The narrow comment column shows a rendered marker instead of the text itself; the text
        // is edited in a 300 by 150 popup editor.
        tc.setCellEditor(tEd=new TextEditor(mOfferTable,null,300,150));
        tEd.setOfferPanel(this);
        tc.setCellRenderer(new TimeCellRenderer());
        tc.setPreferredWidth(20);
        tc.setMaxWidth(20);

        tc=mOfferTable.getColumnModel().getColumn(COL_MAIL);
        tc.setCellEditor(new MailCellEditor(this));
        tc.setCellRenderer(new MailCellRenderer(this));
        tc.setPreferredWidth(20);
        tc.setMaxWidth(20);

        DateTimeChooserEditor dtEd;
        tc=mOfferTable.getColumnModel().getColumn(COL_TIDP);
        tc.setCellEditor(dtEd=new DateTimeChooserEditor(Color.white,mOfferTable));
        dtEd.setOfferPanel(this);
        tc.setCellRenderer(new TimeCellRenderer());
        tc.setPreferredWidth(55);
        tc.setMaxWidth(55);

        // The respite column offers a fixed list of intervals, starting with an empty choice.
        JComboBox<String> cB2=new JComboBox<String>();
        cB2.setFont(App.mF9);
        cB2.addItem("");
        cB2.addItem("15 min");
        cB2.addItem("30 min");      
        cB2.addItem("45 min");      
        cB2.addItem("60 min");      
        cB2.addItem("120 min");      
        cB2.addItem(">120 min");      
        TableCellEditor cE2=new DefaultCellEditor(cB2);
        tc=mOfferTable.getColumnModel().getColumn(COL_RESPIT);
        tc.setCellEditor(cE2);
        tc.setWidth(50);
        tc.setMaxWidth(60);
        tc=mOfferTable.getColumnModel().getColumn(COL_JATACK);
        // The time editors differ only in colour: white for the offer time, green for yes and red
        // for no.
        tc.setCellEditor(dtEd=new DateTimeChooserEditor(Color.green,mOfferTable));
        dtEd.setOfferPanel(this);
        tc.setCellRenderer(new TimeCellRenderer());
        tc.setPreferredWidth( 55);
        tc.setMaxWidth(55);
        tc=mOfferTable.getColumnModel().getColumn(COL_NEJTACK);
        tc.setCellEditor(dtEd=new DateTimeChooserEditor(Color.red,mOfferTable));
        dtEd.setOfferPanel(this);
        tc.setCellRenderer(new TimeCellRenderer());
        tc.setPreferredWidth( 55);
        tc.setMaxWidth(55);
        tc=mOfferTable.getColumnModel().getColumn(COL_SIGN);
        tc.setCellRenderer(StatFunc.centerRenderer);
        tc.setPreferredWidth(75);
        tc.setMaxWidth(125);
        // The motivation editor is given the Swedish refusal causes as preset choices.
        String[] forval = GetScandiaAuth.getRefusalCauseList(OfferPanel.IN_SWEDISH);
        tc=mOfferTable.getColumnModel().getColumn(COL_MOTIVATION);
        tc.setCellEditor(tEd=new TextEditor(mOfferTable,forval,370,220));
        tEd.setOfferPanel(this);
        tc.setPreferredWidth(100); 
        tc.setMaxWidth(100); 
        add(new JScrollPane(mOfferTable));
        setSize(770,130);
        setLocation(posX,posY);
        // Adding the panel to mPar here means the constructor places it on the parent.
        mPar.add(this);
    } 
    
    /**
     * Renders the stored offers, not the unsaved table contents, as a PDF table. Fields are
     * reordered from storage order into the table's column order.
     */
    public void addPdf(Document d) throws DocumentException{
        String ps=db.restoreMacString(mBasPanelBas.findData(mColName));
        String []rader=OfferPanel.convertOfferdataToArray(ps);
        int sz=colNames.length;
        d.add(Chunk.NEWLINE);  
        PdfPTable tab=new PdfPTable(sz);
        tab.setHorizontalAlignment(0);
        tab.setLockedWidth(true);
        // Column widths in points, one for each of the 11 header labels; setLockedWidth makes the
        // table use exactly these widths.
        float [] collen={
            15f ,
            120f,
            58f ,
            80f ,
            10f,
            30f ,
            45f  ,
            30f  ,
            30f  ,
            55f  ,
            70f 
        };
        tab.setTotalWidth(collen);
        rasPDFeditor.add1stRow(tab, colNames);
        for (int i=0;i<rader.length;++i){
            ps=rader[i].replace(';', '\t');
            db _db=new db(ps);
            // removeNonNumbers strips the '#' from field 0, leaving only the row number.
            tab.addCell(new Phrase(db.removeNonNumbers(_db.getField(0,0)),App.pdf_f3));
            tab.addCell(new Phrase(_db.getField(0,1),App.pdf_f3));
            tab.addCell(new Phrase(_db.getField(0,2),App.pdf_f3));
            tab.addCell(new Phrase(_db.getField(0,9),App.pdf_f3));
            tab.addCell(new Phrase(_db.getField(0,10),App.pdf_f3));
            ps=_db.getField(0,3);
            // Time values longer than 16 characters are cut to the five characters at positions 11
            // to 15; values of 16 characters or fewer are printed whole.
            if (ps.length()>16) ps=ps.substring(11,16);
            tab.addCell(new Phrase(ps,App.pdf_f3));
            tab.addCell(new Phrase(_db.getField(0,4),App.pdf_f3));
            ps=_db.getField(0,5);
            if (ps.length()>16) ps=ps.substring(11,16);
            tab.addCell(new Phrase(ps,App.pdf_f3));
            ps=_db.getField(0,6);
            if (ps.length()>16) ps=ps.substring(11,16);
            tab.addCell(new Phrase(ps,App.pdf_f3));
            tab.addCell(new Phrase(_db.getField(0,7),App.pdf_f3));
            tab.addCell(new Phrase(_db.getField(0,8),App.pdf_f3));
        }
        d.add(tab);
   }

    /**
     * Returns label number z in lang, and an empty lang means App.langStr. For most cases, any
     * language other than "SWE" gets the English text, and an unknown z returns "".
     */
    public static String getText(int z, String lang){
        if (lang.length()==0) lang=App.langStr;
        switch (z){
        case 1:
            if (lang.equals("SWE")) return "Organerbjudande";
            else return "Organ offer";
        case 2:
            if (lang.equals("SWE")) return "Typ av erbjudande";
            else return "Type of offer";
        case 3:
            if (lang.equals("SWE")) return "Erbj tx-enh";
            else return "Offered tx unit";
        case 4:
            if (lang.equals("SWE")) return "Tid";
            else return "Time";
        case 5:
            if (lang.equals("SWE")) return "Respit";
            else return "Respit";
        case 6:
            if (lang.equals("SWE")) return "Ja tack";
            else return "Yes";
        case 7:
            if (lang.equals("SWE")) return "Nej tack";
            else return "No";
        case 8:
            if (lang.equals("SWE")) return "Motivering";
            else return "Motivation";

        // Cases 10 to 22 only recognise SWE and ENG (case 10 also "001"). Any other language falls
        // through the following cases until the break in case 22.
        case 10:
            if (lang.equals("SWE")) return "Scandia skickningstvång";
            else if (lang.equals("ENG")) return "Scandia offer obligation";
            else if (lang.equals("001")) return "SPARAD TEXT"; 
        case 11:
            if (lang.equals("SWE")) return "Urgent call"; 
            else if (lang.equals("ENG")) return "Urgent call";
        case 12:
            if (lang.equals("SWE")) return "Nationell prio";
            else if (lang.equals("ENG")) return "National prio";
        case 13:
            if (lang.equals("SWE")) return "Kind request";
            else if (lang.equals("ENG")) return "Kind request";
        case 14:
            if (lang.equals("SWE")) return "Rota-listan";
            else if (lang.equals("ENG")) return "Rotation list";
        case 15:
            if (lang.equals("SWE")) return "Återbetalning";
            else if (lang.equals("ENG")) return "Repayment";
        case 16:
            if (lang.equals("SWE")) return "Kapacitetsbrist";
            else if (lang.equals("ENG")) return "Capacity deficit";
        case 17:
            if (lang.equals("SWE")) return "Samarbetspartner";
            else if (lang.equals("ENG")) return "Partnership";
        case 18:
            if (lang.equals("SWE")) return "Ingen egen mottagare";
            else if (lang.equals("ENG")) return "No recipient";
        case 19:
            if (lang.equals("SWE")) return "Ö-cellspreparation";
            else if (lang.equals("ENG")) return "Islet cell preparation";
        case 20:
            if (lang.equals("SWE")) return "Leversegment (split)";
            else if (lang.equals("ENG")) return "Liver segment (split)";
        case 21:
            if (lang.equals("SWE")) return "Hjärtklaffar";
            else if (lang.equals("ENG")) return "Heart valves";
        case 22:
            if (lang.equals("SWE")) return "Annat erbjudande";
            else if (lang.equals("ENG")) return "Other offer";
            break;
        case 23:
            break;
        case 24:
            // Every language except SWE gets the same English text as case 30.
            if (lang.equals("SWE")) return "Pediatrisk lever/MW väntelista";
            return "No suitable recipient";

        case 30:
            if (lang.equals("SWE")) return "Ingen lämplig mottagare";
            return "No suitable recipient";
            
        case 50:
            if (lang.equals("SWE")) return "Göteborg";
            else return "Gothenburg";
        case 51:
            if (lang.equals("SWE")) return "Lund";
            else return "Lund";
        case 52:
            if (lang.equals("SWE")) return "Malmö";
            else return "Malmoe";
        case 53:
            if (lang.equals("SWE")) return "Huddinge";
            else return "Huddinge";
        case 54:
            if (lang.equals("SWE")) return "Uppsala";
            else return "Uppsala";

            
        case 55:
            if (lang.equals("SWE")) return "Köpenhamn";
            else return "Copenhagen";
        case 56:
            if (lang.equals("SWE")) return "Århus";
            else return "Arhus";
        case 57:
            if (lang.equals("SWE")) return "Odense";
            else return "Odense";
        case 58:
            if (lang.equals("SWE")) return "Oslo";
            else return "Oslo";
        case 59:
            if (lang.equals("SWE")) return "Helsingfors";
            else return "Helsinki";
        case 60:
            if (lang.equals("SWE")) return "Tartu";
            else return "Tartu";
            
        case 100:
            if (lang.equals("SWE")) return "<ta bort rad>";
            else return "<remove row>";
        case 101:
            if (lang.equals("SWE")) return "Skall mottagande av offer mail konfirmeras i iSMaRT?";
            else return "Shall reception of offer mail be confirmed in iSMaRT?";
        default:
            return "";
     }
        // Case 23 and unmatched languages in cases 10-22 end up here
        if (lang.equals("SWE")) return "Levercellsframställning";
        return "Liver cells preparation";
   }

     public void editingCanceled(ChangeEvent e) {
     }
     /**
      * Copies the center combo box's final value, including typed text, into the selected row's
      * center cell. The edit is ignored when no row is selected or the event came from another
      * editor.
      */
     public void editingStopped(ChangeEvent e) {
         int row=mOfferTable.getSelectedRow();
         if (row==-1) return;
         if (e.getSource()==cE3)
             mOfferTable.setValueAt(cE3.getCellEditorValue(), row, COL_CENTER);
     }
}
