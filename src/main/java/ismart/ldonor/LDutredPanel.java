/*
 * Shows and edits the investigation of a living kidney donor: booked visit times with their done
 * flags, taken tests, a coded counsellor field and a set of examination panels. Data is read
 * through the parent, which is usually an LDnjure: findData returns stored column values and
 * showData copies them into the widgets. updateLDutredData compares the widgets with the stored
 * values and adds changes to an SQL string that the caller passes in. The constructor builds the
 * widgets before any show call, so showData, dimGUI and clearGUI rely on every widget array and
 * panel already existing.
 */
package ismart.ldonor;

import ismart.app.App;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

import obdeRio.rasDataDescriptor;
import obdeRio.rasExaminPanel;
import obdeRio.rasPanel;
import obdeRio.rasTidpunkt;

import obderio.R_string;
import obderio.db;
import obderio.gui;
import obderio.sql;

/**
 * GUI-panel för utredningen av en levande njurdonator
 */
public class LDutredPanel extends rasPanel implements KeyListener, ItemListener {
	private static final long serialVersionUID = 3437977049585074045L;
	/**
	 * Set to true only after makeGUI finishes, so itemStateChanged returns early for item events
	 * fired while the widgets are being built.
	 */
	boolean _init = false;
	/**
	 * Set by showData; when true, showData disables every editable widget and the save button.
	 */
	boolean isGuestDB = false;
	// variable for saving parent - typically a LDnjure
	public Object par;

	/**
	 * When non-null, showExaminData passes this db to each examination panel instead of looking
	 * rows up in the parent's "examins" child descriptor.
	 */
	public db mExaminsData = null;

	// dataobjects
	JLabel mEstimTxt;
	/**
	 * mGodk holds four "done" flags, one per mBokTid row (lakbes1, lakbes2, kurator, letterrecdr),
	 * and mTests holds three test flags; each is stored as "J" when checked.
	 */
	JCheckBox mGodk[], mTests[], mKurNej, mHogrisk, mEkoUtred;

	JButton mSave;

	private ButtonGroup grEstim;
	/**
	 * Four radio buttons in grEstim map to the codes N, H, P and O, stored as the fourth character
	 * of kurator_str.
	 */
	private JRadioButton mEstim[];
	/**
	 * Index 0..3 map to the columns lakbes1, lakbes2, kurator and letterrecdr in both showData and
	 * updateLDutredData.
	 */
	private rasTidpunkt mBokTid[];
	private rasExaminPanel mCTangio, mUljNjurar, mMyokardScint, mUKG, mPulm, mArbEKG, mGlcBelast, xExam1, xExam2;
	/**
	 * Birth date plus initials, built in showData; for example "19650312" with names starting A
	 * and B gives "1965-03-12  A. B. ".
	 */
	private String mFdat;

	/**
	 * Constructor
	 *
	 * @param parent : parent panel
	 *
	 */
	public LDutredPanel(Object parent) {
		super();
		// The panel registers itself with an LDnjure parent before makeGUI, because makeGUI reads
		// the parent's tab size to set its own size.
		par = parent;
		if (par instanceof LDnjure)
			((LDnjure) par).mUtredPanel = this;
		panelType = "LDutredPanel";
		makeGUI();
		_init = true;
	}

	public String findData(String colname) {
		// Any parent other than an LDnjure yields "" for every column, so showData then leaves all
		// flags unchecked.
		if (par instanceof LDnjure)
			return ((LDnjure) par).findData(colname);
		else
			return "";
	}

	public String findChildData(String colname, int no) {
		if (par instanceof LDnjure)
			return ((LDnjure) par).ddesc.findChildData("examins", colname, no);
		else
			return "";
	}

	public String getId() {
		if (par instanceof LDnjure)
			return ((LDnjure) par).getId();
		else
			return "";
	}

	public void getData() {
		if (par instanceof LDnjure)
			((LDnjure) par).getData();
	}

	public void showData(db data, boolean guest) {
		mExaminsData = data;
		showData(guest);
	}

	/**
	 * Empty or missing columns read as "", so every "J" comparison turns false and the matching
	 * checkbox is cleared.
	 */
	public void showData(boolean guest) {
		String s;
		int z = -1;
		isGuestDB = guest;

		mFdat = findData("birthdate") + " ";
		// A birth date shorter than 8 characters is left unformatted; an empty date leaves just "
		// ".
		if (mFdat.length() >= 8)
			mFdat = mFdat.substring(0, 4) + "-" + mFdat.substring(4, 6) + "-" + mFdat.substring(6) + " ";
		s = findData("fnamn");
		if (s.length() > 0)
			mFdat += s.charAt(0) + ". ";
		s = findData("enamn");
		if (s.length() > 0)
			mFdat += s.charAt(0) + ". ";

		// Bokade Datum/Tid
		mBokTid[0].showData(findData("lakbes1"));
		mBokTid[1].showData(findData("lakbes2"));
		mBokTid[2].showData(findData("kurator"));
		mBokTid[3].showData(findData("letterrecdr"));
		for (int i = 0; i < 4; i++)
			mBokTid[i].doEnable(!isGuestDB);

		mGodk[0].setSelected(findData("lakbes1_klar").equals("J"));
		mGodk[1].setSelected(findData("lakbes2_klar").equals("J"));
		mGodk[2].setSelected(findData("kurator_klar").equals("J"));
		mGodk[3].setSelected(findData("letterrecdr_klar").equals("J"));
		for (int i = 0; i < 4; i++)
			mGodk[i].setEnabled(!isGuestDB);

		mTests[0].setSelected(findData("prov_blgr").equals("J"));
		mTests[1].setSelected(findData("prov_rutin").equals("J"));
		mTests[2].setSelected(findData("prov_koag").equals("J"));
		for (int i = 0; i < 3; i++)
			mTests[i].setEnabled(!isGuestDB);

		//Utredningar
		showExaminData(mCTangio, "ctangio", mFdat);
		showExaminData(mUljNjurar, "uljnjur", mFdat);
		showExaminData(mMyokardScint, "myokardscint", mFdat);
		showExaminData(mUKG, "ukg", mFdat);
		showExaminData(mPulm, "rtgpulm", mFdat);
		showExaminData(mArbEKG, "arbekg", mFdat);
		showExaminData(mGlcBelast, "glcbelast", mFdat);
		showExaminData(xExam1, "xexam1", mFdat);
		showExaminData(xExam2, "xexam2", mFdat);

		// QK-checkboxar
		s = findData("kurator_str");
		// kurator_str is positional: character 0 sets mKurNej, 1 sets mHogrisk, 2 sets mEkoUtred
		// and 3 picks the radio button, each checked only when the character is 'J'.
		mKurNej.setSelected(s.length() > 0 && s.charAt(0) == 'J');
		mKurNej.setEnabled(!isGuestDB);
		mHogrisk.setSelected(s.length() > 1 && s.charAt(1) == 'J');
		mHogrisk.setEnabled(!isGuestDB);
		mEkoUtred.setSelected(s.length() > 2 && s.charAt(2) == 'J');
		mEkoUtred.setEnabled(!isGuestDB);

		if (s.length() > 3) {
			switch(s.charAt(3)) {
				case 'N': z = 0; break;
				case 'H': z = 1; break;
				case 'P': z = 2; break;
				case 'O': z = 3; break;
				default: z = -1; break; }
		} else
			z = -1;
		// When the fourth character is missing or unknown, z stays -1 and no radio button is
		// selected here.
		if (z >= 0)
			mEstim[z].setSelected(true);
		for (int i = 0; i < 4; i++)
			mEstim[i].setEnabled(!isGuestDB);

		mSave.setEnabled(!isGuestDB);
	}

	private void showExaminData(rasExaminPanel exam, String col, String fdate) {
		// The stored column value is the examination's "no" key, which chooses the matching row.
		if (mExaminsData != null) {
			exam.showData(mExaminsData, findData(col), isGuestDB);
		} else if (par instanceof LDnjure) {
			String no = findData(col);

			rasDataDescriptor ddesc = ((LDnjure) par).ddesc.getChildDescriptor("examins");
			int z = -1;
			// Linear search for the row whose "no" equals the stored key; if none matches, z stays
			// -1 and is passed to the panel as-is.
			for (int i = 0; i < ddesc.countRows(); i++) {
				if (ddesc.findData("no", i).equals(no)) {
					z = i;
					break;
				}
			}
			exam.showData(ddesc, z, isGuestDB);
		}
		// Runs after each show, on both lookup paths.
		exam.dimGUI(false);
	}

	/**
	 * Each call receives the string built so far, a column name, the stored value and the value
	 * taken from the GUI, and returns the new string, so the call order sets the column order in
	 * the result. Unchecked boxes are passed as "" rather than "N".
	 */
	public String updateLDutredData(String s) {
		String ps;

		// Bokade Datum/Tid + (Läkare 1 Klart/ej Läkare 2 Klart/ej Kurator Klart/ej)
		s = mBokTid[0].testTidpunktUpdate(s, findData("lakbes1"), "lakbes1");
		s = mBokTid[1].testTidpunktUpdate(s, findData("lakbes2"), "lakbes2");
		s = mBokTid[2].testTidpunktUpdate(s, findData("kurator"), "kurator");
		s = mBokTid[3].testTidpunktUpdate(s, findData("letterrecdr"), "letterrecdr");
		ps = (mGodk[0].isSelected() ? "J" : "");
		s = sql.updSQLstr_str(s, "lakbes1_klar", findData("lakbes1_klar"), ps);
		ps = (mGodk[1].isSelected() ? "J" : "");
		s = sql.updSQLstr_str(s, "lakbes2_klar", findData("lakbes2_klar"), ps);
		ps = (mGodk[2].isSelected() ? "J" : "");
		s = sql.updSQLstr_str(s, "kurator_klar", findData("kurator_klar"), ps);
		ps = (mGodk[3].isSelected() ? "J" : "");
		s = sql.updSQLstr_str(s, "letterrecdr_klar", findData("letterrecdr_klar"), ps);

		ps = (mTests[0].isSelected() ? "J" : "");
		s = sql.updSQLstr_str(s, "prov_blgr", findData("prov_blgr"), ps);
		ps = (mTests[1].isSelected() ? "J" : "");
		s = sql.updSQLstr_str(s, "prov_rutin", findData("prov_rutin"), ps);
		ps = (mTests[2].isSelected() ? "J" : "");
		s = sql.updSQLstr_str(s, "prov_koag", findData("prov_koag"), ps);

		// The four-character code from makeKuratorStr is compared with the stored kurator_str as a
		// whole.
		ps = makeKuratorStr();
		s = sql.updSQLstr_str(s, "kurator_str", findData("kurator_str"), ps);

		return s;
	}

	private void updateGFRGUI() {
	}

	/**
	 * Builds the positional code read back by showData: mKurNej, Hogrisk and EkoUtred give J or N,
	 * then at most one estimate letter is appended because the radio buttons share grEstim. For
	 * example, KurNej and EkoUtred checked with "HAS" chosen gives "JNJH".
	 */
	private String makeKuratorStr() {
		String s = "";

		// QK-checkboxar
		s += (mKurNej.isSelected() ? "J" : "N");
		s += (mHogrisk.isSelected() ? "J" : "N");
		s += (mEkoUtred.isSelected() ? "J" : "N");
		s += (mEstim[0].isSelected() ? "N" : "");
		s += (mEstim[1].isSelected() ? "H" : "");
		s += (mEstim[2].isSelected() ? "P" : "");
		s += (mEstim[3].isSelected() ? "O" : "");
		// Nothing checked and no estimate becomes "" rather than "NNN", so an untouched panel
		// stores an empty value.
		if (s.equals("NNN"))
			s = "";
		return s;
	}

	/**
	 * Builds up the GUI
	 */
	public void makeGUI() {
		// x and y hold the parent tab size only until they are reused as layout cursors below;
		// with a parent that is not an LDnjure the panel size is 0 by 0.
		int x = 0, y = 0;
		String s;

		if (par instanceof LDnjure) {
			x = ((LDnjure) par).mTab.getWidth();
			y = ((LDnjure) par).mTab.getHeight();
		}

		this.setSize(x, y);
		this.setLocation(0, 0);
		this.setLayout(null); // inga default-placerare

		// Bokade Datum/Tid
		mBokTid = new rasTidpunkt[4];
		// The four booking rows sit at y = 30, 55, 80 and 105, and adjustLabelWidth evens their
		// label widths before w is derived from the first row.
		mBokTid[0] = new rasTidpunkt(getText(1) + ":", true, 45, (y = 30), this, App.mF2, null);
		mBokTid[1] = new rasTidpunkt(getText(2) + ":", true, 45, (y += 25), this, App.mF2, null);
		mBokTid[2] = new rasTidpunkt(getText(3) + ":", true, 45, (y += 25), this, App.mF2, null);
		mBokTid[3] = new rasTidpunkt(getText(5) + ":", true, 45, (y += 25), this, App.mF2, null);
		rasTidpunkt.adjustLabelWidth(mBokTid);
		int w = mBokTid[0].getWidth() + 50;

		mGodk = new JCheckBox[4];
		// Stepping back by 75 returns y to 30, so the done checkboxes share rows with the bookings
		// at x = w.
		mGodk[0] = gui.makeJCheckBox(getText(4), w, (y = y - 75), -1, 18, App.mF2, false, this, null, null);
		mGodk[1] = gui.makeJCheckBox(getText(4), w, (y = y + 25), -1, 18, App.mF2, false, this, null, null);
		mGodk[2] = gui.makeJCheckBox(getText(29), w, (y = y + 25), -1, 18, App.mF2, false, this, null, null);
		// The counsellor row (y = 80) continues to the right: the three QK checkboxes, the
		// estimate label and the four radio buttons, each x advanced by the previous widget's
		// width.
		mHogrisk = gui.makeJCheckBox(getText(28), (x = w + mGodk[2].getWidth() + 5), y, -1, 18, App.mF2, false, this, null, null);
		mKurNej = gui.makeJCheckBox(getText(25), (x += mHogrisk.getWidth() + 5), y, -1, 18, App.mF2, false, this, null, null);
		mEkoUtred = gui.makeJCheckBox(getText(27), (x += mKurNej.getWidth() + 5), y, -1, 18, App.mF2, false, this, null, null);
		mEstimTxt = gui.makeJLabel(getText(30), (x += mEkoUtred.getWidth() + 5), y, -1, 19, App.mF2, false, this, null);
		grEstim = new ButtonGroup();
		mEstim = new JRadioButton[4];
		mEstim[0] = gui.makeJRadioButton(getText(31), (x += mEstimTxt.getWidth()), y, -1, 18, App.mF2, false, grEstim, this, this, null);
		mEstim[1] = gui.makeJRadioButton(getText(32), (x += mEstim[0].getWidth()), y, -1, 18, App.mF2, false, grEstim, this, this, null);
		mEstim[2] = gui.makeJRadioButton(getText(33), (x += mEstim[1].getWidth()), y, -1, 18, App.mF2, false, grEstim, this, this, null);
		mEstim[3] = gui.makeJRadioButton(getText(34), (x += mEstim[2].getWidth()), y, -1, 18, App.mF2, false, grEstim, this, this, null);
		mGodk[3] = gui.makeJCheckBox(getText(4), w, (y = y + 25), -1, 18, App.mF2, false, this, null, null);

		// tagna? checkboxar
		mTests = new JCheckBox[3];
		// x is reset to 45 here and kept for the save button and the first two examination panels,
		// with the tests at y = 140, 165 and 190.
		mTests[0] = gui.makeJCheckBox(getText(6), (x = 45), (y = y + 35), -1, 18, App.mF2, false, this, null, null);
		mTests[1] = gui.makeJCheckBox(getText(7), x, (y = y + 25), -1, 18, App.mF2, false, this, null, null);
		mTests[2] = gui.makeJCheckBox(getText(8), x, (y = y + 25), -1, 18, App.mF2, false, this, null, null);

		// save-knapp
		s = App.localize(R_string.R.SAVE);
		mSave = gui.makeJButton(s, x, (y = y + 35), 130, 16, App.mF2, false, this, this, null);
		// Inside an LDnjure the save button is hidden and y is moved back 35, so the examinations
		// start at y = 225 instead of 260.
		if (par instanceof LDnjure) {
			mSave.setVisible(false);
			y = y - 35;
		}

		// utredningar
		int maxlen = 0;
		// Each panel is bound to table "ldonor_bas" and the column that showExaminData and the
		// show path use for it; gaps of 35 instead of 25 separate the groups.
		mCTangio = new rasExaminPanel(getText(20), x, (y = y + 35), "CT angio", "ldonor_bas", "ctangio", this);
		maxlen = mCTangio.updateMaxLen(maxlen);
		mUljNjurar = new rasExaminPanel(getText(21), x, (y += 25), "Ulj njurar", "ldonor_bas", "uljnjur", this);
		maxlen = mUljNjurar.updateMaxLen(maxlen);
		mPulm = new rasExaminPanel("Rtg pulm", 45, (y += 35), "Rtg pulm", "ldonor_bas", "rtgpulm", this);
		maxlen = mPulm.updateMaxLen(maxlen);
		mArbEKG = new rasExaminPanel("Arbets-Ekg", 45, (y += 25), "ArbetsEKG", "ldonor_bas", "arbekg", this);
		maxlen = mArbEKG.updateMaxLen(maxlen);
		mUKG = new rasExaminPanel("UKG", 45, (y += 25), "UKG", "ldonor_bas", "ukg", this);
		maxlen = mUKG.updateMaxLen(maxlen);
		mMyokardScint = new rasExaminPanel("Myokardscint", 45, (y += 25), "Myokardscint", "ldonor_bas", "myokardscint", this);
		maxlen = mMyokardScint.updateMaxLen(maxlen);

		mGlcBelast = new rasExaminPanel("Glukosbelastning", 45, (y += 35), "Glukosbelastning", "ldonor_bas", "glcbelast", this);

		xExam1 = new rasExaminPanel("", 45, (y += 35), "", "ldonor_bas", "xexam1", this);
		xExam2 = new rasExaminPanel("", 45, (y += 25), "", "ldonor_bas", "xexam2", this);
	}

	/**
	 * Concatenates printData in this array's order, which differs from the on-screen order.
	 */
	public String printAllExaminData() {
		rasExaminPanel[] panels = {mCTangio, mUljNjurar, mMyokardScint, mUKG, mPulm, mArbEKG, mGlcBelast, xExam1, xExam2};

		String s = "";
		for (rasExaminPanel panel : panels)
			s += panel.printData();

		return s;
	}

	/**
	 * Enables/Disables the components of the Panel
	 *
	 * @param dim
	 *            if {@code true} Panel is disabled, else Panel is enabled
	 */
	public void dimGUI(boolean dim) {
		// mBokTid and mGodk both have four entries, so one loop covers both.
		for (int i = 0; i < 4; i++) {
			mBokTid[i].dimGUI(dim);
			mGodk[i].setEnabled(!dim);
		}
		for (int i = 0; i < 3; i++)
			mTests[i].setEnabled(!dim);

		mKurNej.setEnabled(!dim);
		mHogrisk.setEnabled(!dim);
		mEkoUtred.setEnabled(!dim);
		// The estimate label is dimmed here, but showData leaves it untouched.
		mEstimTxt.setEnabled(!dim);
		for (int i = 0; i < 4; i++)
			mEstim[i].setEnabled(!dim);

		mCTangio.dimGUI(dim);
		mUljNjurar.dimGUI(dim);
		mPulm.dimGUI(dim);
		mArbEKG.dimGUI(dim);
		mUKG.dimGUI(dim);
		mMyokardScint.dimGUI(dim);
		mGlcBelast.dimGUI(dim);
		xExam1.dimGUI(dim);
		xExam2.dimGUI(dim);

		mSave.setEnabled(!dim);
	}

	/**
	 * Clears the GUI and sets it to the default state
	 */
	public void clearGUI() {
		// Only selections and contents are reset; enabled states and stored data are left as they
		// are.
		for (int i = 0; i < 4; i++) {
			mBokTid[i].clearGUI();
			mGodk[i].setSelected(false);
		}
		for (int i = 0; i < 3; i++)
			mTests[i].setSelected(false);
		mKurNej.setSelected(false);
		mHogrisk.setSelected(false);
		mEkoUtred.setSelected(false);
		// The group's selection must be cleared through ButtonGroup, because radio buttons in a
		// group cannot be unselected one by one.
		grEstim.clearSelection();

		mCTangio.clearGUI();
		mUljNjurar.clearGUI();
		mPulm.clearGUI();
		mArbEKG.clearGUI();
		mUKG.clearGUI();
		mMyokardScint.clearGUI();
		mGlcBelast.clearGUI();
		xExam1.clearGUI();
		xExam2.clearGUI();

	}

	/******************************************************************************************
	 * Flerspråkiga texter
	 */
	public static String getText(int textNo) {
		// Any value other than "SWE" falls through to English, and numbers without a case return
		// "".
		String langStr = App.langStr;
		switch(textNo) {
		case 1:
			if (langStr.equals("SWE"))
				return "L\u00e4karbes\u00f6k 1";
			else
				return "Physician visit 1";
		case 2:
			if (langStr.equals("SWE"))
				return "L\u00e4karbes\u00f6k 2";
			else
				return "Physician visit 2";
		case 3:
			if (langStr.equals("SWE"))
				return "Kuratorssamtal";
			else
				return "?????";
		case 4:
			if (langStr.equals("SWE"))
				return "Klart och godk\u00e4nt";
			else
				return "Ready and accepted";
		case 5:
			if (langStr.equals("SWE"))
				return "Brev recip dr";
			else
				return "Letter recip Dr";
		case 6:
			if (langStr.equals("SWE"))
				return "Blodgruppering tagen";
			else
				return "Blood group test taken";
		case 7:
			if (langStr.equals("SWE"))
				return "Rutinprover tagna";
			else
				return "Routine tests taken";
		case 8:
			if (langStr.equals("SWE"))
				return "Koagulationsstatus skickat";
			else
				return "Coagulation status sent";

		case 10:
			if (langStr.equals("SWE"))
				return "metod";
			else
				return "method";
		case 12:
			if (langStr.equals("SWE"))
				return "Iohexolclearance";
			else
				return "Iohexolclearance";
		case 13:
			if (langStr.equals("SWE"))
				return "Cr-EDTA-clearance";
			else
				return "Cr EDTA clearance";
		case 14:
			if (langStr.equals("SWE"))
				return "Kreatinin-clearance";
			else
				return "Creatinine clearance";
		case 15:
			if (langStr.equals("SWE"))
				return "Cystatin C-estimat";
			else
				return "Cystatine C estimate";

		case 20:
			if (langStr.equals("SWE"))
				return "CT angio";
			else
				return "CT angio";
		case 21:
			if (langStr.equals("SWE"))
				return "Ultraljud njurar";
			else
				return "Renal ultrasound";

		case 25:
			if (langStr.equals("SWE"))
				return "H\u00f6griskintyg";
			else
				return "High risk certificate";
		case 26:
			if (langStr.equals("SWE"))
				return "L\u00e4nk";
			else
				return "Link";
		case 27:
			if (langStr.equals("SWE"))
				return "Ekonomisk utredning klar";
			else
				return "Economical investigation ready";
		case 28:
			if (langStr.equals("SWE"))
				return "Inte l\u00e4mplig";
			else
				return "Not suitable";
		case 29:
			if (langStr.equals("SWE"))
				return "Klart";
			else
				return "Ready";
		case 30:
			if (langStr.equals("SWE"))
				return "Sj\u00e4lvskattning:";
			else
				return "Self estimation";
		case 31:
			if (langStr.equals("SWE"))
				return "Ingen";
			else
				return "None";
		case 32:
			if (langStr.equals("SWE"))
				return "HAS";
			else
				return "HAS";
		case 33:
			if (langStr.equals("SWE"))
				return "PGWB";
			else
				return "PGWB";
		case 34:
			if (langStr.equals("SWE"))
				return "Annan";
			else
				return "Other";
		}
		return "";
	}
	// Interface ActionListener / KeyListener

	public void actionPerformed(ActionEvent e) {
		// The superclass handles the event first; the save button then delegates saving to an
		// LDnjure parent.
		super.actionPerformed(e);
		if (e.getSource() == mSave) {
			if (par instanceof LDnjure)
				((LDnjure) par).saveLdData();
		}
	}

	public void keyPressed(KeyEvent e) {
	}

	public void keyReleased(KeyEvent e) {
	}

	public void keyTyped(KeyEvent e) {
	}

	public void itemStateChanged(ItemEvent e) {
		// Item events during construction are ignored; no other handling follows.
		if (!_init)
			return;
	}
}
