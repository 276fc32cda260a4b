/*
 * Provides a titled comment panel with a text area, an add button and a Pdf button, used on person
 * and donor tabs. The panel starts disabled and becomes editable only when setData loads text,
 * which also decides whether Pdf is enabled. The add button opens InsertKommentar with this panel.
 * insertKommentar picks a table, column and id from the parent's type, puts the stamped text in
 * front of the stored value in the database, and makes the parent save before the update and
 * reload after it. insertKommentarAtTop applies the same stamping to a string without touching the
 * database.
 */
package obdeRio;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import ismart.app.App;
import ismart.coord.AdPanelFlik02;
import ismart.coord.AdPanelFlik03;
import ismart.coord.AdPanelFlik06;
import ismart.coord.AdPanelFlik07;
import ismart.coord.AdPanelFlik08;
import ismart.coord.AdPanelFlik09;
import ismart.coord.AdPanelFlik10;
import ismart.coord.AdPanelFlik12;
import ismart.ldonor.LDPersonData;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import obderio.UI.Button;
import obderio.UI.Panel;
import obderio.UI.ScrollPane;
import obderio.db;
import obderio.gui;

public class rasKommentarer extends Panel
{
    private static final long serialVersionUID = 8279057573135039771L;

    Object par; 

    ScrollPane sc1;
    JTextArea mKommentar;
    Panel butPanel;
    Button mAdd;
    Button mPdf;

    /**
     * The panel is fixed at 500 by 180 at the given position; the border title and button labels
     * come from getText, so they follow the login language.
     */
    public rasKommentarer(int x, int y, Object parent)
    {
        par = parent;
        setLayout(new BorderLayout());
        setLocation(x, y);
        setSize(500, 180);
        TitledBorder bord = BorderFactory.createTitledBorder(getText(1));        
        bord.setTitleFont(gui.mF11);
        setBorder(bord);

        mKommentar = new JTextArea();
        mKommentar.setFont(gui.mF9);
        mKommentar.setLineWrap(true);
        mKommentar.setWrapStyleWord(true);
        mKommentar.setEditable(true);
        mKommentar.setVisible(true);
        add(sc1 = new ScrollPane(mKommentar), BorderLayout.CENTER);
        add(butPanel = new Panel(), BorderLayout.SOUTH);
        butPanel.setLayout(new FlowLayout(FlowLayout.CENTER, 1, 1));

        butPanel.add(mAdd = new Button(getText(2), App.mF9, true));
        // Passes this panel to InsertKommentar together with the title from getText(3).
        mAdd.addActionListener(e -> new InsertKommentar(this, getText(3)));

        butPanel.add(mPdf = new Button("Pdf", App.mF9, true));
        mPdf.addActionListener(e ->
        {
            // Writes the current text, including unsaved edits, to a temporary PDF marked for
            // deletion when the JVM exits, then opens it with the system's default viewer;
            // failures are only printed.
            Document doc = new Document();
            try
            {
                File f = File.createTempFile("tmp", ".pdf");
                f.deleteOnExit();
                PdfWriter.getInstance(doc, new FileOutputStream(f));
                doc.open();
                Paragraph pf = new Paragraph();
                // rasPDFeditor.addChunk fills the single paragraph with the text using App.pdf_f3
                // and App.pdf_f2.
                rasPDFeditor.addChunk(pf, mKommentar.getText(), App.pdf_f3, "", App.pdf_f2, 0, 0);
                doc.add(pf);
                doc.close();
                Desktop.getDesktop().open(f);
            }
            catch (DocumentException e1)
            {
                e1.printStackTrace();
            }
            catch (IOException e1)
            {
                e1.printStackTrace();
            }
        });

        // Starts disabled and not editable until setData supplies text.
        doEnable(false);
        setVisible(true);
    }

    public void setParent(Object parent)
    {
        par = parent;
    }

    public void setStandardSize()
    {
        setSize(500, 180);
    }

    /**
     * Toggles the panel, scroll pane and text area together, so editability always matches the
     * enabled state.
     */
    public void doEnable(boolean enable)
    {
        setEnabled(enable);
        sc1.setEnabled(enable);
        mKommentar.setEnabled(enable);
        mKommentar.setEditable(enable);
    }

    /**
     * Decodes the stored value with restoreMacString and then demaskTabReturn before display, and
     * moves the caret to the start so the newest entries, which are put in front, are what shows
     * first.
     */
    public void setData(String s)
    {
        s = db.restoreMacString(s);
        mKommentar.setText(db.demaskTabReturn(s));
        mKommentar.setCaretPosition(0);
        // Pdf is enabled only when the restored text has more than three characters, so "abc"
        // leaves it disabled.
        mPdf.setEnabled(s.length() > 3);
        doEnable(true);
    }

    /**
     * For example, nstr "ok" with usr "u1" becomes "ok [yyyy-MM-dd HH:mm:ss u1]" followed by two
     * (char) 4 characters, passes through adjustMacString and maskTabReturn, and is placed before
     * oldstr. The duplicate check compares the unstamped nstr with oldstr.
     */
    public static String insertKommentarAtTop(String nstr, String oldstr, String usr)
    {
        // Här lägger vi till ett påhugg i textdata.
        // Om texten redan finns i strängen lägger vi inte till nytt påhugg.
        if (oldstr.indexOf(nstr) != -1)
            return oldstr;
        String tstamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
        nstr += (" [" + tstamp + " " + usr + "]") + (char) 4 + (char) 4;
        nstr = db.maskTabReturn(db.adjustMacString(nstr));
        return nstr + oldstr;
    }

    /**
     * Returns without any change for empty text or for a parent of any other type.
     */
    public void insertKommentar(String t1)
    {
        // par kan vara LDPersonData;
        // Om text är tom gör vi inget
        if (t1.length() == 0)
            return;
        String tableStr = "";
        String colStr = "";
        String curId = "";
        // Each branch maps the parent type to a column. LDPersonData edits the text column of the
        // current database's ldonor_bas, and each AdPanelFlik tab edits its own *_komm column in
        // PU.dbo.ddonor_bas; the id is read from the owning panel's curId.
        if (par instanceof LDPersonData)
        {
            tableStr = App.getDB() + ".dbo.ldonor_bas";
            colStr = "text";
            curId = ((LDPersonData) par).par.curId;
        }
        else if (par instanceof AdPanelFlik02)
        {
            tableStr = "PU.dbo.ddonor_bas";
            colStr = "lab_komm";
            curId = ((AdPanelFlik02) par).mAdPar.curId;
        }
        else if (par instanceof AdPanelFlik03)
        {
            tableStr = "PU.dbo.ddonor_bas";
            colStr = "iva_komm";
            curId = ((AdPanelFlik03) par).mAdPar.curId;
        }
        else if (par instanceof AdPanelFlik06)
        {
            tableStr = "PU.dbo.ddonor_bas";
            colStr = "kidney_komm";
            curId = ((AdPanelFlik06) par).mAdPar.curId;
        }
        else if (par instanceof AdPanelFlik07)
        {
            tableStr = "PU.dbo.ddonor_bas";
            colStr = "liver_komm";
            curId = ((AdPanelFlik07) par).mAdPar.curId;
        }
        else if (par instanceof AdPanelFlik08)
        {
            tableStr = "PU.dbo.ddonor_bas";
            colStr = "pancreas_komm";
            curId = ((AdPanelFlik08) par).mAdPar.curId;
        }
        else if (par instanceof AdPanelFlik09)
        {
            tableStr = "PU.dbo.ddonor_bas";
            colStr = "heart_komm";
            curId = ((AdPanelFlik09) par).mAdPar.curId;
        }
        else if (par instanceof AdPanelFlik10)
        {
            tableStr = "PU.dbo.ddonor_bas";
            colStr = "lung_komm";
            curId = ((AdPanelFlik10) par).mAdPar.curId;
        }
        else if (par instanceof AdPanelFlik12)
        {
            tableStr = "PU.dbo.ddonor_bas";
            colStr = "op_komm";
            curId = ((AdPanelFlik12) par).mAdPar.curId;
        }
        else
            return;
        String tstamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
        // The stamp uses App.getFullUser and ends with two (char) 4 characters, the same as in
        // insertKommentarAtTop.
        t1 += " [" + tstamp + " " + App.getFullUser() + "]" + (char) 4 + (char) 4;
        t1 = db.maskTabReturn(db.adjustMacString(t1));
        // Den nya texten läggs före den befintliga i databasen
        String s = "update " + tableStr + " set " + colStr + "=";
        // Single quotes are doubled so the text stays inside the SQL string literal. The subquery
        // then appends the column's current value, so new text "B" on a stored "A" gives "B" plus
        // stamp followed by "A", and cc is incremented in the same statement.
        s += ("('" + t1.replace("'", "''") + "'");
        s += ("+(select " + colStr + " from " + tableStr);
        s += " where id=" + curId + "))";
        s += ",cc=cc+1 where id=" + curId;
        // Each branch saves the parent's tab data first, then sends the update, reports any error
        // through db.ERROR, and reloads the parent so the displayed comment and cc match the
        // database; saving first stores the tab's edits before the reload replaces the shown data.
        if (par instanceof LDPersonData)
        {
            ((LDPersonData) par).par.saveLdData();
            s = App.sendDatabase(s);
            db.ERROR(s, true, "");
            ((LDPersonData) par).par.getData();
        }
        else if (par instanceof AdPanelFlik02)
        {
            ((AdPanelFlik02) par).mAdPar.saveData(2, false);
            s = App.sendDatabase(s);
            db.ERROR(s, true, "");
            ((AdPanelFlik02) par).mAdPar.getData();
        }
        else if (par instanceof AdPanelFlik03)
        {
            ((AdPanelFlik03) par).mAdPar.saveData(3, false);
            s = App.sendDatabase(s);
            db.ERROR(s, true, "");
            ((AdPanelFlik03) par).mAdPar.getData();
        }
        else if (par instanceof AdPanelFlik06)
        {
            ((AdPanelFlik06) par).mAdPar.saveData(6, false);
            s = App.sendDatabase(s);
            db.ERROR(s, true, "");
            ((AdPanelFlik06) par).mAdPar.getData();
        }
        else if (par instanceof AdPanelFlik07)
        {
            ((AdPanelFlik07) par).mAdPar.saveData(7, false);
            s = App.sendDatabase(s);
            db.ERROR(s, true, "");
            ((AdPanelFlik07) par).mAdPar.getData();
        }
        else if (par instanceof AdPanelFlik08)
        {
            ((AdPanelFlik08) par).mAdPar.saveData(8, false);
            s = App.sendDatabase(s);
            db.ERROR(s, true, "");
            ((AdPanelFlik08) par).mAdPar.getData();
        }
        else if (par instanceof AdPanelFlik09)
        {
            ((AdPanelFlik09) par).mAdPar.saveData(9, false);
            s = App.sendDatabase(s);
            db.ERROR(s, true, "");
            ((AdPanelFlik09) par).mAdPar.getData();
        }
        else if (par instanceof AdPanelFlik10)
        {
            ((AdPanelFlik10) par).mAdPar.saveData(10, false);
            s = App.sendDatabase(s);
            db.ERROR(s, true, "");
            ((AdPanelFlik10) par).mAdPar.getData();
        }
        else if (par instanceof AdPanelFlik12)
        {
            ((AdPanelFlik12) par).mAdPar.saveData(12, false);
            s = App.sendDatabase(s);
            db.ERROR(s, true, "");
            ((AdPanelFlik12) par).mAdPar.getData();
        }
    }
    
    /**
     * Returns Swedish when the login language is SWE and English otherwise; cases 2 and 3 share
     * the same text, and any other number returns an empty string.
     */
    public static String getText(int z)
    {
        String lang = App.loginData.language;
        switch (z)
        {
            case 1:
                 if (lang.equals("SWE"))
                     return "Kommentarer";
                 return "Comments";
            case 2:
                 if (lang.equals("SWE"))
                     return "Lägg till kommentar";
                 return "Add comments";
            case 3:
                if (lang.equals("SWE"))
                    return "Lägg till kommentar";
                return "Add comments";
        }
        return "";
    }
}
