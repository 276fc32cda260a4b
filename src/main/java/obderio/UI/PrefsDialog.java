package obderio.UI;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JDialog;

import obderio.R_string;
import obderio.db;
import obderio.gui;
import obderio.interfaces.AppListener;

/**
 * Dialog for editing the preferences of one database. They are stored in PU.dbo.wtx_dbs.prefs as
 * "NAME=value;" entries, in the same format that getPrefs parses.
 */
public class PrefsDialog extends JDialog {
    private static final long serialVersionUID = -168138088048279023L;

    static public enum token { REGION, ICD_LANGUAGE, DATEFORMAT, DEFAULT_FLAG };

    /**
     * Shared by all instances and read by getPref. It is null until getPrefs(actDB, basDB, list)
     * has run.
     */
    static public Hashtable<token, String> hash = null;
    String curDb = "";
    static AppListener appListener = null;
    R_string language;
    Font curFont;
    Container contentPane;
    LabelTextfield mRegion;
    LabelTextfield mICDlang;
    LabelCombobox mDateFormat;
    LabelCombobox mDefaultFlag;
    Button mSave;

    public PrefsDialog(String _db, Font f, AppListener listener) {
        super();
        this.curFont = f;
        // The first listener given is kept. Later constructor arguments are ignored once one is
        // set.
        if(appListener == null) {
            appListener = listener;
        }
        this.language = appListener.login_setLanguage(null);

        curDb = _db;
        // Loads this database's own entries only, without merging in a base database.
        Hashtable<token, String> shared = hash;
        hash = getPrefs(_db);
        setModal(false);
        makeGUI();
        showData();
        hash = shared;
        setAlwaysOnTop(true);
    }

    /**
     * Return the content of a specific preference.
     * The function will return an empty string if the token can't be found.
     *
     * @param t - The token
     * @return - The found token content
     */
    static public String getPref(token t) {
        if(hash == null) return "";
        return (hash.containsKey(t) ? hash.get(t) : "");
    }

    /**
     * Merge two sets of preferences and store the result in the class.
     * "AD" as active database is treated as "PU", and an empty base database defaults to "PU".
     * Parameters not found in actDB are taken from basDB.
     *
     * @param actDB - The active database
     * @param basDB - The database to obtain the parameters not found in actDB.
     * @param list - The event listener to use
     */
    static public void getPrefs(String actDB, String basDB, AppListener list) {
        appListener = list;
        // "AD" reads its preferences from the "PU" row.
        if(actDB.equals("AD")) actDB = "PU";
        if(basDB == null || basDB.length() == 0) basDB = "PU";
        Hashtable<token, String> basHash = getPrefs(basDB);
        // Same database on both sides, so there is nothing to merge and the second query is
        // skipped.
        if(actDB.equals(basDB)) {
            hash = basHash;
            return;
        }

        Hashtable<token, String> actHash = getPrefs(actDB);
        Enumeration<token> e = basHash.keys();
        // Only tokens missing from actDB are filled in. A token present in actDB wins even when
        // its value is empty.
        while(e.hasMoreElements()) {
            token t = e.nextElement();
            if(!actHash.containsKey(t)) {
                actHash.put(t, basHash.get(t));
            }
        }
        hash = actHash;
    }

    /**
     * Return a set of preference for a specific database.
     *
     * @param _db - The database to fetch the data from
     * @return - The stored data, or null if the query failed
     */
    static public Hashtable<token, String> getPrefs(String _db) {
        Hashtable<token, String> hash = new Hashtable<token, String>();
        String s = appListener.requestDatabase("select prefs from PU.dbo.wtx_dbs where db='" + escape(_db) + "'");
        if(db.gotERROR(s)) return null;

        // Entries are split on ';' and matched by name prefix, and the value is everything after
        // the first '='. Entries with no '=' or a leading '=' are skipped, and later duplicates
        // overwrite earlier ones. For example, "REGION=SE;DATEFORMAT=yyyy-mm-dd;" gives REGION
        // "SE" and DATEFORMAT "yyyy-mm-dd".
        String[] rows = s.split(";");
        for(int i = 0; i < rows.length; i++) {
            int pos = rows[i].indexOf("=");
            if(pos > 0) {
                if(rows[i].startsWith("REGION"))
                    hash.put(token.REGION, rows[i].substring(pos+1));
                else if(rows[i].startsWith("ICD_LANGUAGE"))
                    hash.put(token.ICD_LANGUAGE, rows[i].substring(pos+1));
                else if(rows[i].startsWith("DATEFORMAT"))
                    hash.put(token.DATEFORMAT, rows[i].substring(pos+1));
                else if(rows[i].startsWith("DEFAULT_FLAG"))
                    hash.put(token.DEFAULT_FLAG, rows[i].substring(pos+1));
            }
        }
        return hash;
    }

    // Doubles single quotes so the value can be placed inside an SQL string literal
    private static String escape(String v) {
        // A null value is returned unchanged.
        return (v == null) ? null : v.replace("'", "''");
    }

    private void savePrefs() {
        String s = "";
        s += addEntry(mRegion, token.REGION.toString());
        s += addEntry(mICDlang, token.ICD_LANGUAGE.toString());
        s += addEntry(mDateFormat, token.DATEFORMAT.toString());
        s += addEntry(mDefaultFlag, token.DEFAULT_FLAG.toString());

        // With every field empty the column is set to SQL null. Otherwise the whole string is
        // escaped, so quotes inside values are stored as typed.
        s = (s.length() == 0) ? "null" : ("'"+escape(s)+"'");
        s = "update PU.dbo.wtx_dbs set prefs="+s+" where db='"+escape(curDb)+"'";
        s = appListener.requestDatabase(s);
        db.gotERROR(s);
    }

    private String addEntry(Object item, String label) {
        String ps = "";
        if(item instanceof LabelTextfield)
            ps = ((LabelTextfield)item).text.getText();
        else if(item instanceof LabelCombobox)
            ps = (String)((LabelCombobox)item).box.getSelectedItem();
        // Empty fields produce no entry, so they read back as missing. For example, region "SE"
        // gives "REGION=SE;".
        return (ps.length() == 0) ? "" : (label + "=" + ps + ";");
    }

    /**
     * Tokens that are missing are shown as "", which is also the first item of both combo boxes.
     */
    private void showData() {
        mRegion.text.setText(hash.containsKey(token.REGION) ? hash.get(token.REGION) : "");
        mICDlang.text.setText(hash.containsKey(token.ICD_LANGUAGE) ? hash.get(token.ICD_LANGUAGE) : "");
        mDateFormat.box.setSelectedItem(hash.containsKey(token.DATEFORMAT) ? hash.get(token.DATEFORMAT) : "");
        mDefaultFlag.box.setSelectedItem(hash.containsKey(token.DEFAULT_FLAG) ? hash.get(token.DEFAULT_FLAG) : "");
    }

    public void makeGUI() {
        setTitle(language.get("db")+": "+curDb);
        makeLayout();
        // Must come after makeLayout, which is where mSave is created.
        mSave.addActionListener((ActionEvent e) -> savePrefs());
    }

    public void setFonts(Font f) {
        setFont(f);
        mRegion.setFont(f, f);
        mICDlang.setFont(f, f);
        mDateFormat.setFont(f, f);
        mDefaultFlag.setFont(f, f);
        mSave.setFont(f);
        resizeW();
    }

    /**
     * Makes the dialog visible, so it appears before showData fills in the fields.
     */
    public void makeLayout() {
        contentPane = getContentPane();
        contentPane.setLayout(new GridBagLayout());
        GridbagConstraints c = new GridbagConstraints();
        c.anchor(GridBagConstraints.LINE_START);
        add(mRegion = new LabelTextfield("Region:", curFont), c.insets(new Insets(0,8,0,8)).position(0,0));
        mRegion.doEnable(true,true);
        add(mICDlang = new LabelTextfield("ICD language:", curFont), c.position(0, 1));
        mICDlang.doEnable(true,true);
        add(mDateFormat = new LabelCombobox("Date format:", curFont), c.position(0, 2));
        mDateFormat.doEnable(true);
        // The empty item means "not set" and is not written on save.
        mDateFormat.box.addItem("");
        mDateFormat.box.addItem("yyyy-mm-dd");
        mDateFormat.box.addItem("mm/dd/yyyy");
        mDateFormat.box.addItem("mm-dd-yyyy");
        mDateFormat.box.addItem("dd-mm-yyyy");
        mDateFormat.box.addItem("dd.mm.yyyy");
        mDateFormat.box.addItem("dd/mm/yyyy");
        add(mDefaultFlag = new LabelCombobox("Default flag:", curFont), c.position(0, 3));
        mDefaultFlag.doEnable(true);
        mDefaultFlag.box.addItem("");
        mDefaultFlag.box.addItem("1 - Swedish");
        mDefaultFlag.box.addItem("2 - Danish");
        mDefaultFlag.box.addItem("3 - Norweigan");
        mDefaultFlag.box.addItem("4 - Finnish");
        mDefaultFlag.box.addItem("5 - Islandic");
        mDefaultFlag.box.addItem("1000 - Various");
        add(mSave = new Button(language.get("save"), curFont, true), c.anchor(GridBagConstraints.LINE_END).insets(new Insets(5,0,10,8)).position(0, 4));
        resizeW();
        setVisible(true);
    }

    public void resizeW() {
        pack();
        // Pads the packed size by 100 px in width and 15 px in height.
        setSize(new Dimension(getWidth()+100, getHeight()+15));
        gui.centerOnScreen(this);
    }
}
