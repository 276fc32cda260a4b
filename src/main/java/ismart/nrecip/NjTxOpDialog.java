/*
 * Edits the operative data of one kidney transplant row (table smart_tx) held by a parent
 * recipient panel, in an always-on-top Swing dialog. The constructor builds the layout once with
 * absolute positions. initW then stores the id string, and showData reads each column through
 * findData, fills the controls and shows the dialog. Pressing Save, or closing the window, runs
 * saveOpData. It builds an update from makeUpdateStr, asks for confirmation, sends the statement
 * and then makes the parent reload its data. tidpChanged recomputes the cold ischemia time from a
 * reperfusion time and relies on showData having set donIdStr first.
 */
package ismart.nrecip;

import ismart.admin.CodeSystemPanel;
import ismart.app.App;
import ismart.app.StatFunc;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import obdeRio.rasDB;
import obdeRio.rasTidpunkt;

import obderio.Privileges;
import obderio.R_string;
import obderio.db;
import obderio.gui;
import obderio.sql;

public class NjTxOpDialog extends JDialog implements ActionListener, WindowListener {
    private static final long serialVersionUID = -3638938171109420473L;

    /**
     * Parent panel; it is cast to NjTxRecipPanel only when parType is NJTXRECIPIENT. For any other
     * type, findData returns empty strings and getData does nothing.
     */
    Object mPar;
    App.PANEL parType;

    /**
     * mIdStr only feeds the title; mId and mTxno come from the row and form the where clause of
     * the update; donIdStr is the input to the CIT calculation.
     */
    String mIdStr;
    String mId;
    String mTxno;
    String donIdStr;

    private JLabel mTxt1;
    private JLabel mTxt2;
    private JLabel mTxt3;
    private JLabel mTxt4;
    private JLabel mTxt5;
    private JLabel mTxt6;
    private JLabel mTxt7;
    private JLabel mTxt8;
    private JLabel mTxt9;
    private JLabel txtCNX;
    private JPanel artPanel;
    private JComboBox<String> mSurgeon;
    private JComboBox<String> mArtAnast;
    private JComboBox<String> mCNX;
    private JTextField mNoArt;
    private JTextField mIsNh;
    private JTextField mIsNm;
    private JTextField mIsPh;
    private JTextField mIsPm;
    private JCheckBox mVaskRek;
    private JCheckBox mTEA;
    private JCheckBox mDbl;
    private JCheckBox mKomb;
    private JCheckBox mMaskPerf;
    @SuppressWarnings("unused")
    private JCheckBox mSimCNX2;
    private JButton mSave;
    /**
     * Reperfusion time input; makeUpdateStr adds its own update fragment through
     * testTidpunktUpdate.
     */
    private rasTidpunkt mReperf;

    public NjTxOpDialog(Object par, App.PANEL pType) {
        mPar = par;
        parType = pType;
        makeGUI();
    }

    /**
     * Must be called after construction to load a row; mIdStr is set before showData because
     * showData puts it in the title.
     */
    public void initW(String idstr) {
        mIdStr = idstr;
        showData();
    }

    public void setClosed() {
        // When the dialog is already hidden there is nothing to save. Otherwise the dialog is
        // hidden after saveOpData whether the user confirmed, declined or the update failed.
        if (!isVisible())
            return;

        saveOpData();
        setVisible(false);
    }// setClosed

    /*
     * The input tidpunkt has changed and the calculated transplantation time must be set. The new transplantation time is calculated and shown
     * in the mIsNh and mIsNm fields. If any warnings they are shown and the operator will decide on actions.
     */

    public void tidpChanged(rasTidpunkt tidp) {
        String reperfTid = tidp.makeTidpunktStr();
        // Throws if showData has not yet run, because donIdStr is still null then.
        if (donIdStr.length() == 0 || reperfTid.length() == 0)
            return;

        // z is the time in minutes, and a negative value means it cannot be computed. In that case
        // the time fields keep their previous text.
        int z = StatFunc.calc_CIT(reperfTid, donIdStr);
        if (z < 0) { // not possible to calculate transplantation time
            // The dialog is hidden while the message is shown and made visible again afterwards.
            setVisible(false);

            db.message(StatFunc.getText(100));
            setVisible(true);
            return;
        }
        // Example: z = 135 gives h = 2, so the fields show "2" and 135 - 120 = 15.
        int h = z / 60;
        mIsNh.setText(String.valueOf(h));
        mIsNm.setText(String.valueOf(z - h * 60));
    }// tidpChanged

    /*
     * A value for the column <col> is read from the smart_tx data and returned as a String
     */

    public String findData(String col) {
        // Uses the parent's current txno minus one as the row index, so txno 1 reads row 0.
        if (parType == App.PANEL.NJTXRECIPIENT)
            return ((NjTxRecipPanel) mPar).ddesc.findChildData(col, "smart_tx", ((NjTxRecipPanel) mPar).curTxno - 1);

        return "";
    }// findData

    public String findData(String col, int row) {
        if (parType == App.PANEL.NJTXRECIPIENT)
            return ((NjTxRecipPanel) mPar).ddesc.findChildData(col, "smart_tx", row);

        return "";
    }// findData

    /**
     * Refreshes the parent's cached smart_tx rows and redraws its transplant panel, so later
     * findData calls see the saved values.
     */
    public void getData() {
        if (parType == App.PANEL.NJTXRECIPIENT) {
            ((NjTxRecipPanel) mPar).ddesc.refreshChildData("smart_tx");
            ((NjTxRecipPanel) mPar).mTxPanel.showTxData(((NjTxRecipPanel) mPar).mTxPanel.curTxno);
        }
    }// getData

    public void showData() {
        // mId and mTxno are read first; the where clause in saveOpData depends on them.
        mId = findData("id");
        mTxno = findData("txno");

        // The stored surgeon code is turned into its display text, and that text is searched for
        // in the combo to get the index.
        mSurgeon.setSelectedIndex(rasDB.findJComboBoxIndex(mSurgeon, CodeSystemPanel.getTextFromCode(findData("surgeon"), CodeSystemPanel.SURGEON, -1)));
        gui.adjustJComboBoxWidth(mSurgeon);
        String ps = findData("art_anast");
        // art_anast is stored as a combo index from 1 to 4; an empty value selects the blank entry
        // at index 0. makeUpdateStr writes the index back and turns 0 into null.
        mArtAnast.setSelectedIndex(ps.length() > 0 ? Integer.parseInt(ps) : 0);
        mNoArt.setText(findData("noArt"));
        ps = findData("vaskRek");
        // Flag columns count as set only when the value starts with 'J'; any other value,
        // including empty, leaves the box unchecked.
        mVaskRek.setSelected((ps.length() > 0 && ps.charAt(0) == 'J'));
        ps = findData("TEA");
        mTEA.setSelected((ps.length() > 0 && ps.charAt(0) == 'J'));
        ps = findData("maskinPerf");
        mMaskPerf.setSelected((ps.length() > 0 && ps.charAt(0) == 'J'));
        mTxt2.setVisible(true);
        mIsNh.setVisible(true);
        mTxt5.setVisible(true);
        mIsNm.setVisible(true);
        mTxt6.setVisible(true);
        mDbl.setVisible(true);
        mKomb.setVisible(true);

        ps = findData("istid_njure");
        if (ps.length() > 0) {
            int istid = Integer.parseInt(ps);
            // Stored minutes are split into hours and minutes. 135 shows "2" and "15"; 45 shows an
            // empty hour field and "45".
            mIsNh.setText(istid >= 60 ? String.valueOf(istid / 60) : "");
            mIsNm.setText(String.valueOf(istid % 60));
        } else {
            mIsNh.setText("");
            mIsNm.setText("");
        }
        ps = findData("dblNjurar");
        mDbl.setSelected((ps.length() > 0 && ps.charAt(0) == 'J'));
        ps = findData("simCNX");
        // The mapping J → simultaneous (1) and P → preemptive (2), otherwise blank (0), is the
        // reverse of the one in makeUpdateStr.
        if (ps.equals("J"))
            mCNX.setSelectedIndex(1);
        else if (ps.equals("P"))
            mCNX.setSelectedIndex(2);
        else
            mCNX.setSelectedIndex(0);
        ps = findData("kombPankr");
        boolean b = (ps.length() > 0 && ps.charAt(0) == 'J');
        mKomb.setSelected(b);
        // The pancreas time is loaded only for combined transplants. When the box is unchecked,
        // updatePankreasGUI below clears those fields instead.
        if (b) {
            ps = findData("istid_pankr");
            if (ps.length() > 0) {
                int istid = Integer.parseInt(ps);
                mIsPh.setText(istid >= 60 ? String.valueOf(istid / 60) : "");
                mIsPm.setText(String.valueOf(istid % 60));
            } else {
                mIsPh.setText("");
                mIsPm.setText("");
            }
        }
        // doResize makes every row visible, so updatePankreasGUI must run after it to hide the
        // pancreas row again when it is not needed.
        doResize(false);
        updatePankreasGUI();
        mReperf.showData(findData("reperf"));
        mReperf.dimGUI(false);
        // Must be set before any tidpChanged call, which needs it for the calculation.
        donIdStr = findData("donId");
        setTitle(getText(10) + mIdStr);
        gui.centerOnScreen(this);
        setVisible(true);
    }// showData

    private void saveOpData() {
        // An empty result means the helpers added no column, so no prompt appears and nothing is
        // sent.
        String s = makeUpdateStr();
        if (s.length() == 0)
            return;

        // Only an explicit Yes continues; No or closing the prompt leaves the database untouched.
        if (JOptionPane.showConfirmDialog(this, getText(40), "", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;

        s = "update " + App.getDB() + ".dbo.smart_tx set " + s;
        // Besides the edited columns, every update stamps the user, the server time, and
        // increments cc by one.
        s += ",anv='" + App.getFullUser() + "',tstamp=(select getdate()),";
        s += "cc=cc+1 where id=" + mId + " and txno=" + mTxno;
        System.out.println(s);

        s = App.sendDatabase(s);

        // On error it returns before refreshing the parent or hiding the dialog.
        if (db.ERROR(s, true, s))
            return;

        // s contains OK or error message
        getData();
        setVisible(false);
    }

    private String makeUpdateStr() {
        String s = "";
        int z;

        // Each helper gets the accumulated string, the column, the stored value and the new value,
        // and returns the string extended as needed.
        s = sql.updSQLstr_int(s, "surgeon", findData("surgeon"), CodeSystemPanel.getCodeFromText((String) mSurgeon.getSelectedItem(), CodeSystemPanel.SURGEON, -1));
        z = mArtAnast.getSelectedIndex();
        s = sql.updSQLstr_int(s, "art_anast", findData("art_anast"), ((z == 0) ? "null" : String.valueOf(z)));
        // Non-digits are stripped, so "3 st" becomes 3. An empty result writes null, and z is not
        // read in that case.
        String ps = rasDB.removeNonNumbers(mNoArt.getText());
        if (ps.length() > 0)
            z = Integer.parseInt(ps);

        s = sql.updSQLstr_int(s, "noArt", findData("noArt"), (ps.length() == 0 ? "null" : String.valueOf(z)));
        s = sql.updSQLstr_str(s, "vaskRek", findData("vaskRek"), (mVaskRek.isSelected() ? "J" : ""));
        s = sql.updSQLstr_str(s, "TEA", findData("TEA"), (mTEA.isSelected() ? "J" : ""));
        s = sql.updSQLstr_str(s, "dblNjurar", findData("dblNjurar"), (mDbl.isSelected() ? "J" : ""));
        s = sql.updSQLstr_str(s, "maskinPerf", findData("maskinPerf"), (mMaskPerf.isSelected() ? "J" : ""));

        // -1 marks an empty entry. Hours "2" and minutes "15" give 2*60+15 = 135. Clearing both
        // fields leaves the stored istid_njure as it was, because no update is added.
        z = -1;
        ps = rasDB.removeNonNumbers(mIsNh.getText());
        String p1 = rasDB.removeNonNumbers(mIsNm.getText());
        if (ps.length() > 0 || p1.length() > 0) {
            z = 0;
            if (ps.length() > 0)
                z += Integer.parseInt(ps) * 60;
            if (p1.length() > 0)
                z += Integer.parseInt(p1);
        }
        if (z > 0) // an ischemic time of 0 min is not saved
            s = sql.updSQLstr_int(s, "istid_njure", findData("istid_njure"), String.valueOf(z));

        s = mReperf.testTidpunktUpdate(s, findData("reperf"), "reperf");
        s = sql.updSQLstr_str(s, "kombPankr", findData("kombPankr"), (mKomb.isSelected() ? "J" : ""));

        // Combo index 1 becomes "J", 2 becomes "P", and the blank entry becomes an empty string.
        ps = "";
        int idx = mCNX.getSelectedIndex();
        if (idx == 1)
            ps = "J";
        else if (idx == 2)
            ps = "P";
        s = sql.updSQLstr_str(s, "simCNX", findData("simCNX"), ps);
        // The same hours and minutes conversion as for the kidney time. Unlike that case, a zero
        // or empty pancreas time is still passed to the helper, as an empty string.
        z = -1;
        ps = rasDB.removeNonNumbers(mIsPh.getText());
        p1 = rasDB.removeNonNumbers(mIsPm.getText());
        if (ps.length() > 0 || p1.length() > 0) {
            z = 0;
            if (ps.length() > 0)
                z += Integer.parseInt(ps) * 60;
            if (p1.length() > 0)
                z += Integer.parseInt(p1);
        }
        s = sql.updSQLstr_int(s, "istid_pankr", findData("istid_pankr"), (z > 0 ? String.valueOf(z) : ""));

        return s;
    }// makeUpdateStr

    protected void makeGUI() {
        // Layout is absolute: each component's x is advanced past the previous component's width
        // plus a gap.
        Font f9 = App.mF9;

        setAlwaysOnTop(true);
        setLayout(null);
        setResizable(true);

        String s;

        s = getText(1) + ":";
        int x = 20, y = 10;
        mTxt1 = gui.makeJLabel(s, x, y, -1, 16, f9, true, this, null);
        mSurgeon = gui.makeJComboBox(x += mTxt1.getWidth() + 5, y, 150, 16, f9, false, true, this, null, null);
        mSurgeon.setMaximumRowCount(50);
        // The list comes from the surgeon code system, so entries can be matched to the stored
        // codes in showData and makeUpdateStr.
        gui.addComboBoxItems(mSurgeon, CodeSystemPanel.getTextList(CodeSystemPanel.SURGEON, 0, false), true, true);

        // artery panel follows, titled Arterial data

        TitledBorder bord = BorderFactory.createTitledBorder(getText(3));
        bord.setTitleFont(f9);
        // Components placed on artPanel use coordinates relative to the panel, not to the dialog.
        artPanel = gui.makeJPanel(20, 35, 300, 100, bord, this, 'n');

        String s1 = getText(4) + ":";
        x = 15;
        y = 15;
        mTxt3 = gui.makeJLabel(s1, x, y, -1, 18, f9, true, artPanel, null);
        mArtAnast = gui.makeJComboBox(x += mTxt3.getWidth() + 5, y, 150, 18, f9, false, true, artPanel, null, null);
        // A blank entry comes first and getText(100..103) follow it, so combo index n matches the
        // stored art_anast value n.
        mArtAnast.addItem("");
        for (int i = 0; i < 4; i++) {
            mArtAnast.addItem(getText(100 + i));
        }
        gui.adjustJComboBoxWidth(mArtAnast);

        String s2 = getText(5) + ":";
        x = 15;
        y += 22;
        mTxt4 = gui.makeJLabel(s2, x, y, -1, 18, f9, true, artPanel, null);
        mNoArt = gui.makeJTextField(x += mTxt4.getWidth() + 5, y, 30, 18, f9, true, artPanel, null, null);

        s = getText(6);
        x = 15;
        y += 22;
        mVaskRek = gui.makeJCheckBox(s, x, y, -1, 18, f9, true, artPanel, null, null);

        s = getText(7); // TEA
        mTEA = gui.makeJCheckBox(s, x + mVaskRek.getWidth() + 10, y, -1, 18, f9, true, artPanel, null, null);
        // The panel is shrunk to fit its content after all its components are placed; the right
        // column below is positioned from this size.
        artPanel.setSize((mArtAnast.getX() + mArtAnast.getWidth() + 15), (y + 25));
        s = getText(11); // double kidneys
        // The right column (double kidneys, machine perfusion, cyst nephrectomy) sits beside the
        // artery panel on the dialog itself.
        x = artPanel.getX() + artPanel.getWidth() + 10;
        y = artPanel.getY() + 5;
        mDbl = gui.makeJCheckBox(s, x, y, -1, 18, f9, true, this, null, null); // no action

        s = getText(17); // machine perfusion
        y += 20;
        mMaskPerf = gui.makeJCheckBox(s, x, y, -1, 18, f9, true, this, null, null);

        String s3 = getText(50) + ":"; // cystic kidney ectomy
        x += 2;
        y += 20;
        txtCNX = gui.makeJLabel(s3, x, y, -1, 18, f9, true, this, null);
        mCNX = gui.makeJComboBox(x += (txtCNX.getWidth() + 5), y, 80, 16, f9, false, true, this, null, null);

        mCNX.addItem("");
        mCNX.addItem(getText(51)); // simultaneous
        mCNX.addItem(getText(52)); // preemptive

        // The ischemia row is placed 10 px below the artery panel.
        y = artPanel.getY() + artPanel.getHeight() + 10;
        s = getText(2) + ":"; // kall ischemitid
        x = 25;
        mTxt2 = gui.makeJLabel(s, x, y, -1, 18, f9, true, this, null);
        mIsNh = gui.makeJTextField(x += mTxt2.getWidth() + 5, y, 25, 18, f9, true, this, null, null);
        s = getText(8);
        x += 26;
        mTxt5 = gui.makeJLabel(s, x, y, -1, 18, f9, true, this, null);
        mIsNm = gui.makeJTextField(x += mTxt5.getWidth() + 5, y, 25, 18, f9, true, this, null, null);
        s = getText(9);
        x += 26;
        mTxt6 = gui.makeJLabel(s, x, y, -1, 18, f9, true, this, null);

        // The reperfusion time input sits to the right of the "min" label; setParent gives it a
        // reference back to this dialog.
        mReperf = new rasTidpunkt(getText(14) + ":", true, (x += mTxt6.getWidth() + 10), y, this, null, null);
        mReperf.setParent(this);

        s = getText(12); // komb njure-pankreastx
        x = 25;
        y += 22;
        // The dialog is passed as listener for this checkbox, which lets actionPerformed show or
        // hide the pancreas row.
        mKomb = gui.makeJCheckBox(s, x, y, -1, 18, f9, true, this, this, null);

        s = getText(13) + ":"; // ischemitid pankreas
        x = 35;
        y += 22;
        mTxt7 = gui.makeJLabel(s, x, y, -1, 18, f9, true, this, null);
        mIsPh = gui.makeJTextField(x += mTxt7.getWidth() + 5, y, 25, 18, f9, true, this, null, null);
        s = getText(8);
        x += 26;
        mTxt8 = gui.makeJLabel(s, x, y, -1, 18, f9, true, this, null);
        // The offset uses mTxt5's width; mTxt5 holds the same getText(8) text as mTxt8.
        mIsPm = gui.makeJTextField(x += mTxt5.getWidth() + 5, y, 25, 18, f9, true, this, null, null);
        s = getText(9);
        x += 26;
        mTxt9 = gui.makeJLabel(s, x, y, -1, 18, f9, true, this, null);

        // The button is enabled only when the user may update kidney transplant data; doResize
        // moves it later.
        mSave = gui.makeJButton(App.localize(R_string.R.SAVE), 340, 272, 100, 16, f9, App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX), this, this, null);
        addWindowListener(this);
        gui.centerOnScreen(this);
    }// makeGUI

    private void updatePankreasGUI() {
        // Hiding also clears the pancreas fields, so makeUpdateStr sees them empty and passes an
        // empty istid_pankr.
        boolean kb = mKomb.isSelected();
        mTxt7.setVisible(kb);
        mIsPh.setVisible(kb);
        mTxt8.setVisible(kb);
        mIsPm.setVisible(kb);
        mTxt9.setVisible(kb);
        if (!kb) {
            mIsPh.setText("");
            mIsPm.setText("");
        }
    }// updatePankreasGUI

    /*
     * The GUI is resized to show rigth number of components.
     */

    private void doResize(boolean isLD) {
        // Every optional row is made visible here; callers hide the pancreas row afterwards where
        // needed.
        mTxt2.setVisible(true);
        mIsNh.setVisible(true);
        mTxt5.setVisible(true);
        mIsNm.setVisible(true);
        mTxt6.setVisible(true);
        mDbl.setVisible(true);
        mKomb.setVisible(true);
        mReperf.setVisible(true);
        mMaskPerf.setVisible(true);
        mKomb.setVisible(true);
        mTxt7.setVisible(true);
        mIsPh.setVisible(true);
        mTxt8.setVisible(true);
        mIsPm.setVisible(true);
        mTxt9.setVisible(true);

        // Save is right-aligned with the reperfusion input and placed just below the pancreas
        // label. The window size is then derived from the button: its right edge plus 30 and its
        // top plus 65.
        mSave.setLocation(mReperf.getX() + mReperf.getWidth() - mSave.getWidth(), mTxt7.getY() + mTxt7.getHeight());
        setSize((mSave.getX() + mSave.getWidth()) + 30, (mSave.getY() + 65));
    }

    public static String getText(int z) {
        // "SWE" selects Swedish text and any other language string selects English; numbers
        // without a case return "".
        String lang = App.langStr;
        switch (z) {
        case 1:
            if (lang.equals("SWE"))
                return "Kirurg";
            else
                return "Surgeon";
        case 2:
            if (lang.equals("SWE"))
                return "Kall ischemitid";
            else
                return "Cold ischemia time";
        case 3:
            if (lang.equals("SWE"))
                return "Artärdata";
            else
                return "Artery data";
        case 4:
            if (lang.equals("SWE"))
                return "Anastomos";
            else
                return "Anastomosis";
        case 5:
            if (lang.equals("SWE"))
                return "Antal artärer";
            else
                return "Number of arteries";
        case 6:
            if (lang.equals("SWE"))
                return "Kärlrekontruktion";
            else
                return "Vascular recontruction";
        case 7:
            if (lang.equals("SWE"))
                return "TEA";
            else
                return "TEA";
        case 8:
            if (lang.equals("SWE"))
                return "tim";
            else
                return "h";
        case 9:
            if (lang.equals("SWE"))
                return "min";
            else
                return "min";
        case 10:
            if (lang.equals("SWE"))
                return "Operationdata för ";
            else
                return "Operative data for ";
        case 11:
            if (lang.equals("SWE"))
                return "Dubbla njurar";
            else
                return "Double kidneys";
        case 12:
            if (lang.equals("SWE"))
                return "Kombinerad njur-pankreastransplantation";
            else
                return "Combined kidney-pancreas transplantation";
        case 13:
            if (lang.equals("SWE"))
                return "Ischemitid pankreas";
            else
                return "Ischemia time pancreas";
        case 14:
            if (lang.equals("SWE"))
                return "Påsläppstid";
            else
                return "Time reperfusion";
        case 16:
            if (lang.equals("SWE"))
                return "Simultan cystnjurektomi";
            else
                return "Simultaeous kidneyekctoi";
        case 17:
            if (lang.equals("SWE"))
                return "Maskinperfusion";
            else
                return "Machine perfusion";
        case 20:
            if (lang.equals("SWE"))
                return "Är det säkert att HLA-data skall sparas?";
            else
                return "Are you sure that HLA data shall be saved?";
        case 30:
            if (lang.equals("SWE"))
                return "Beräknad ischemitid stämmer inte med angiven, beräknad sparas!";
            else
                return "Calculated ischemic time does not equals registered, calculated is saved!";
        case 40:
            if (lang.equals("SWE"))
                return "Skall operationsdata sparas?";
            else
                return "Shall operation data be saved? ";
        case 50:
            if (lang.equals("SWE"))
                return "Cystnjureektomi";
            else
                return "Cystic kidneyectomy";
        case 51:
            if (lang.equals("SWE"))
                return "simultan";
            else
                return "simultaneous";
        case 52:
            if (lang.equals("SWE"))
                return "preemptiv";
            else
                return "preemptive";
        case 100:
            if (lang.equals("SWE"))
                return "a iliaca interna";
            else
                return "internal iliacal";
        case 101:
            if (lang.equals("SWE"))
                return "a iliaca externa";
            else
                return "external iliacal";
        case 102:
            if (lang.equals("SWE"))
                return "aorta";
            else
                return "aorta";
        case 103:
            if (lang.equals("SWE"))
                return "annan anastomos";
            else
                return "other anastomosis";
        }
        return "";
    }// getText

    public void actionPerformed(ActionEvent e) {

        // Only the combined checkbox and the Save button are handled; other sources are ignored.
        if (e.getSource() == mKomb) {
            updatePankreasGUI();
        } else if (e.getSource() == mSave) {
            saveOpData();
        }
    }// actionPerformed

    // * WindowListener *

    public void windowActivated(WindowEvent e) {
    }

    public void windowClosed(WindowEvent e) {
    }

    public void windowClosing(WindowEvent e) {
        // Closing the window goes through setClosed, so pending changes trigger the save prompt
        // before hiding.
        setClosed();
    }

    public void windowDeactivated(WindowEvent e) {
    }

    public void windowDeiconified(WindowEvent e) {
    }

    public void windowIconified(WindowEvent e) {
    }

    public void windowOpened(WindowEvent e) {
    }

    // * WindowListener *
}// class NjTxOpDialog
