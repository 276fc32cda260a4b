/*
 * Shows a resizable dialog around a docsPanel for one id, and offers static helpers that export
 * stored documents to an XML file. The dialog sets its size, lays out the panel through updateGUI,
 * centres itself and becomes visible, and it passes every resize back to the panel. A pending
 * donor number and file id can be parked in the public fields and are used up by
 * getPendingYaswaFile. The static export methods query each table for rows with the given id, wrap
 * uid, id and content in elements named after the table, and hand the text to App.file_saveAs.
 */
package obdeRio;

import ismart.app.App;
import ismart.coord.AdPanelBas;

import java.awt.Dimension;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import obderio.db;
import obderio.gui;

public class rasIdDocuments extends JDialog
{
    private static final long serialVersionUID = -1189510236042704517L;

    private String curId = "";
    public docsPanel panel;
    Object par = null;
    public String pendingDonorNumber = "";
    public String pendingFileID = "";
    
    /**
     * The dialog is shown before the constructor returns, so callers get a visible window; this
     * dialog is passed to docsPanel twice, once for each of two parameters.
     */
    public rasIdDocuments(String idStr, String bdate, String scnr, String xtext, Object parent)
    {
        curId = idStr;
        par = parent;        
        setSize(new Dimension(510, 400));
        panel = new docsPanel(curId, bdate, scnr, this, xtext, this);
        this.setTitle(panel.getTitle());
        // Lays out the panel for the initial 510 by 400 size before centring, because the resize
        // listener is attached only afterwards.
        updateGUI();
        gui.centerOnScreen(this);
        addWindowListener(new WindowListener()
        {
            @Override
            public void windowOpened(WindowEvent e)
            {
            }

            @Override
            public void windowClosing(WindowEvent e)
            {
                // Closing stops the panel's timer and, when the parent is an AdPanelBas, sets its
                // allDocs field to null.
                panel.stopTimer();
                if (par instanceof AdPanelBas)
                    ((AdPanelBas) par).allDocs = null;
            }

            @Override
            public void windowClosed(WindowEvent e)
            {
            }

            @Override
            public void windowIconified(WindowEvent e)
            {
            }

            @Override
            public void windowDeiconified(WindowEvent e)
            {
            }

            @Override
            public void windowActivated(WindowEvent e)
            {
            }

            @Override
            public void windowDeactivated(WindowEvent e)
            {
            }
        });
        addComponentListener(new ComponentListener()
        {
            @Override
            public void componentResized(ComponentEvent e)
            {
                // Every resize passes the new width and height to the panel, so its layout follows
                // the dialog.
                updateGUI();
            }

            @Override
            public void componentMoved(ComponentEvent e)
            {
            }

            @Override
            public void componentShown(ComponentEvent e)
            {
            }

            @Override
            public void componentHidden(ComponentEvent e)
            {
            }
        });
        setVisible(true);
    }

    private void updateGUI()
    {
        int w = getWidth();
        int h = getHeight();
        panel.updateGUI(w, h);
    }

    /**
     * Fetches only when both pending values are non-empty, and clears both afterwards in every
     * case, so a parked request runs at most once.
     */
    public void getPendingYaswaFile()
    {
        if (pendingDonorNumber.length() > 0 && pendingFileID.length() > 0)
            panel.getYaswaFile(pendingDonorNumber, pendingFileID);
        pendingFileID = "";
        pendingDonorNumber = "";
    }

    public static String getText(int z)
    {
        return docsPanel.getText(z);
    }

    static Hashtable<String, String> translate = null;

    /**
     * Builds the shared table on the first call and returns that same instance on later calls.
     */
    public static Hashtable<String, String> getTranslateHash(String s)
    {
        if (translate == null)
        {
            translate = new Hashtable<String, String>();
            // Both the current database's general_docs table and the PU one map to the same label.
            translate.put(App.getDB() + ".dbo.general_docs", "DOKUMENT");
            translate.put("PU.dbo.general_docs", "DOKUMENT");
            App.addStandardTranslate(translate);
            translate.put("fileId", "FIL-ID");
            translate.put("type", "TYP AV INNEHÅLL");
            translate.put("ftyp", "FILTYP");
            translate.put("owned", "ÄGARE I DATABASEN");
            translate.put("locked", "LÅST");
        }
        return translate;
    }

    /**
     * Empty data is returned unchanged. For the owned and locked columns the original value is
     * kept and a readable form is appended, so "J" becomes "J [=Ja]" and "N" becomes "N [=Nej]".
     */
    public static String printConvert(String colname, String data)
    {
        if (data.length() == 0)
            return data;
        if (colname.equals("owned") || colname.equals("locked"))
        {
            data = data + " [=" + data.replace("J", "Ja").replace("Y", "Ja").replace("N", "Nej") + "]";
        }
        return data;
    }

    /**
     * Rewrites the caller's list in place: each database name gets ".dbo.general_docs" appended,
     * and entries whose count is zero or failed become empty strings, which the export loop then
     * skips.
     */
    public static void countNumberDocuments(String id, ArrayList<String> dbs)
    {
        for (int i = 0; i < dbs.size(); i++)
            dbs.set(i, dbs.get(i) + ".dbo.general_docs");
        int[] docno = new int[dbs.size()];
        for (int i = 0; i < dbs.size(); i++)
        {
            String ps = "select count(*) from " + dbs.get(i) + " where id=" + id;
            ps = App.sendDatabase(ps);
            // A failed query records -1, so that table is blanked below.
            docno[i] = !db.gotERROR(ps) ? docno[i] = Integer.parseInt(ps.trim())
                    : -1;
        }
        int sum = 0;
        for (int i = 0; i < dbs.size(); i++)
        {
            if (docno[i] <= 0)
                dbs.set(i, "");
            sum += docno[i];
        }
        // When the counts total zero, the user is told no documents were found and nothing is
        // saved.
        if (sum == 0)
        {
            db.message("Inga dokument hittades");
            return;
        }
        int z = JOptionPane.showConfirmDialog(null, "Skall dokumenten hämtas och sparas?");
        if (z == JOptionPane.NO_OPTION)
            return;
        // Each matching row becomes one element named after the full table name. For example, the
        // row 7, 42, text from PU.dbo.general_docs yields
        // <PU.dbo.general_docs><uid>7</uid><id>42</id><content>text</content></PU.dbo.general_docs>,
        // with the content inserted as returned.
        String s = "<?xml version=\"1.0\" encoding=\"ISO8859-1\"?>";
        s += "<DOKUMENTDATA>";
        for (int i = 0; i < dbs.size(); i++)
        {
            if (dbs.get(i).length() > 0)
            {
                String ps = "select uid, id, content from " + dbs.get(i) + " where id=" + id;
                ps = App.sendDatabase(ps);
                if (!db.gotERROR(ps))
                {
                    String rows[] = db.splitInRows(ps);
                    for (int j = 0; j < rows.length; j++)
                    {
                        String cols[] = db.splitRow(rows[j]);
                        // Rows that do not split into exactly three columns are left out.
                        if (cols.length == 3)
                        {
                            s += "<" + dbs.get(i) + ">";
                            s += "<uid>" + cols[0] + "</uid>";
                            s += "<id>" + cols[1] + "</id>";
                            s += "<content>" + cols[2] + "</content>";
                            s += "</" + dbs.get(i) + ">";
                        }
                    }
                }
            }
        }
        s += "</DOKUMENTDATA>";
        // The suggested file name is built from the id, so id 42 gives DOC42.xml.
        App.file_saveAs("DOC" + id + ".xml", s, false);
    }

    /**
     * Runs the same export as countNumberDocuments without counting first. Table names are used
     * exactly as given, empty entries are skipped, and an empty list still saves a file that holds
     * only the root element.
     */
    public static void getAllDocuments(String id, ArrayList<String> tables)
    {
        int z = JOptionPane.showConfirmDialog(null, "Skall dokumenten hämtas och sparas?");
        if (z == JOptionPane.NO_OPTION)
            return;
        String s = "<?xml version=\"1.0\" encoding=\"ISO8859-1\"?>";
        s += "<DOKUMENTDATA>";
        for (int i = 0; i < tables.size(); i++)
        {
            if (tables.get(i).length() > 0)
            {
                String ps = "select uid, id, content from " + tables.get(i) + " where id=" + id;
                ps = App.sendDatabase(ps);
                if (!db.gotERROR(ps))
                {
                    String rows[] = db.splitInRows(ps);
                    for (int j = 0; j < rows.length; j++)
                    {
                        String cols[] = db.splitRow(rows[j]);
                        if (cols.length == 3)
                        {
                            s += "<" + tables.get(i) + ">";
                            s += "<uid>" + cols[0] + "</uid>";
                            s += "<id>" + cols[1] + "</id>";
                            s += "<content>" + cols[2] + "</content>";
                            s += "</" + tables.get(i) + ">";
                        }
                    }
                }
            }
        }
        s += "</DOKUMENTDATA>";
        App.file_saveAs("DOC" + id + ".xml", s, false);
    }
}
