/*
 * Builds the Swing panel for a heart recipient's planning record, stacking base-panel layout
 * helpers that each return the next free y, first in a left column and then in a second column to
 * the right. showData fills the extra heart fields from a "multidata" string of KEY:value entries
 * ending in '#', and makeHeartExtraData writes the same format back for updateOrganRecipData.
 * dimGUI, clearGUI and printPdf extend the base behaviour to the pump and name fields. getText
 * supplies every label in Swedish or English according to App.langStr.
 */
package ismart.coord;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import ismart.app.App;

import java.awt.Desktop;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

import obdeRio.rasPDFeditor;

import obderio.db;
import obderio.gui;

// ************************************ HeartRecKoordPanel *******************************************************

class HeartRecKoordPanel extends OrganRecPanel {

	private static final long	serialVersionUID	= 8295929500951102846L;

	JCheckBox					mPump;
	JComboBox<String>			mPumpTyp;
	JLabel						mThKirTxt, mThAnTxt, mPerfTxt;
	JTextField					mThKir, mThAn, mPerf;

	public HeartRecKoordPanel(int x, int y, AdPanelBas p, int n) {
		organ = "HJ";
		sidNo = n;
		// Eighteen column names handed to the base panel; the time-row indices used further down
		// (0 to 17) stay within this count.
		cols = new String[] { "inringd_tidp", "hamtad_tidp", "tsjh_tidp", "avdinfo_tidp", "fastande", "opanmald",
				"tplabinfo_tidp", "transfmed_info", "opinfo_tidp", "ivainfo_tidp", "txkir_tidp", "thanest_tidp",
				"perfusionist_tidp", "rectillop_tidp", "anstart_tidp", "opstart_tidp", "txstart_tidp",
				"hjarrive_tidp" };

		mX = x;
		mY = y;
		mPar = p;
		datadesc = mPar.mDataDesc;

		// For sidNo 1 this is getText(10), the planning title; any sidNo not matched by the
		// getText switch yields an empty title.
		init(getText(9 + sidNo));
		y = makeEnhetMenu(15, 20);

		y = makeScnrGUI(15, y + 4);
		y = makeTidpGUI(0, 3, 10, y + 4);
		y = makeTransportMenu(10, y + 2);

		final String text = getText(20);
		int x2 = 10;
		y += 4;
		mPump = gui.makeJCheckBox(text, x2, y, -1, 18, App.mF9, false, this, null, null);
		// Pump type is only editable while the pump box is ticked, and unticking resets it to the
		// blank entry so makeHeartExtraData writes no PUMPTYP entry.
		mPump.addActionListener(e -> {
			final boolean b = mPump.isSelected();
			mPumpTyp.setEnabled(b);
			if (!b)
				mPumpTyp.setSelectedIndex(0);
		});
		x2 += mPump.getWidth() + 5;
		mPumpTyp = gui.makeJComboBox(x2, y, 55, 18, App.mF9, false, false, this, null, null);
		// The selected index itself is stored: index 0 (blank) means no type, and index 1 is
		// written as "PUMPTYP:1#".
		mPumpTyp.addItem("");
		mPumpTyp.addItem("Pump");
		gui.adjustJComboBoxWidth(mPumpTyp);

		y = makeBlodtransfusion(15, y + mPump.getHeight() + 4);
		y = makeAktInf(15, y + 4);
		y = makeXtest(15, y + 4, true, false);
		y = makeXtestSvar(15, y + 4);
		// The return value is dropped because the second column restarts at the top rather than
		// continuing below this block.
		makeTidpGUI(3, 10, 10, y + 4);
		updateTidpLabel(8, getText(21));
		updateTidpLabel(9, getText(22));

		// Second column starts to the right of the widest component so far
		x = maxX + 10;
		y = mRecipScnr.getY();
		y = makeTidpGUI(10, 13, x, y);
		updateTidpLabel(10, getText(23));

		// Name fields sit to the right of time rows 10, 11 and 12, each label and field taking
		// that row's y.
		x2 = mRecipTidp[10].getX() + mRecipTidp[10].getWidth() + 5;
		mThKirTxt = gui.makeJLabel(getText(30), x2, mRecipTidp[10].getY(), -1, 20, App.mF9, false, this, null);
		mThKir = gui.makeJTextField(x2 + mThKirTxt.getWidth() + 5, mRecipTidp[10].getY(), 160, 20, App.mF9, false, this,
				null, null);
		mThAnTxt = gui.makeJLabel(getText(30), x2, mRecipTidp[11].getY(), -1, 20, App.mF9, false, this, null);
		mThAn = gui.makeJTextField(x2 + mThAnTxt.getWidth() + 5, mRecipTidp[11].getY(), 160, 20, App.mF9, false, this,
				null, null);
		mPerfTxt = gui.makeJLabel(getText(30), x2, mRecipTidp[12].getY(), -1, 20, App.mF9, false, this, null);
		mPerf = gui.makeJTextField(x2 + mPerfTxt.getWidth() + 5, mRecipTidp[12].getY(), 160, 20, App.mF9, false, this,
				null, null);
		// Only the first field is passed because all three labels use the same text, so all three
		// fields share the same x and width.
		updateMax(mThKir);

		y = makePlanTider(x, y + 4, true, false, true);
		y = makeTidpGUI(13, -1, x, y + 8);

		// Update labels

		updateTidpLabel(15, getText(52));
		updateTidpLabel(17, getText(53));

		makeKommentar(x + 5, y + 4, 100);
		makeSaveUidUser();
	}

	@Override
	public void showData() {
		// The data row must be located before any child data is read, since every lookup below
		// takes it.
		dataRow = findDataRow();

		final String ps = datadesc.findChildData("multidata", "PU.dbo.ddonor_organ", dataRow);
		String s = extractOrganData("PUMP:", ps);
		// Only the exact value "Ja" ticks the box; a missing PUMP entry leaves it unticked.
		mPump.setSelected(s.equals("Ja"));
		mTider[0].setText(db.restoreMacString(extractOrganData("ANTID:", ps)));
		mTider[2].setText(db.restoreMacString(extractOrganData("KIRTID:", ps)));

		updateTider();
		s = extractOrganData("PUMPTYP:", ps);
		// An empty value selects the blank entry; otherwise the text is taken as the list index,
		// so "1" selects "Pump".
		mPumpTyp.setSelectedIndex((s.length() > 0) ? Integer.parseInt(s) : 0);
		// Set after the pump box is restored, so the enabled state matches the loaded value and
		// not the previous record.
		mPumpTyp.setEnabled(mPump.isSelected());

		mThKir.setText(db.restoreMacString(extractOrganData("THORAXKIRURG:", ps)));
		mThAn.setText(db.restoreMacString(extractOrganData("ANESTESIOLOG:", ps)));
		mPerf.setText(db.restoreMacString(extractOrganData("PERFUSIONIST:", ps)));
		_showData();
	}

	public String updateOrganRecipData() {
		String s = "";
		// Hands the built string to the data descriptor, which returns the update text for the
		// multidata column of the current row.
		s += datadesc.childUpdSQLstr_str(s, "multidata", makeHeartExtraData(), "PU.dbo.ddonor_organ", dataRow);
		return s;
	}

	private String makeHeartExtraData() {
		String s = "";

		// An unticked pump or blank field writes nothing, and showData reads an absent key as
		// unticked or empty. Example: ticked pump, type "Pump" and one surgeon name give
		// "PUMP:Ja#PUMPTYP:1#THORAXKIRURG:<name>#" followed by the planned-time entries.
		if (mPump.isSelected())
			s += "PUMP:Ja#";
		if (mPumpTyp.getSelectedIndex() > 0) {
			s += "PUMPTYP:" + String.valueOf(mPumpTyp.getSelectedIndex()) + "#";
		}

		String ps = mThKir.getText();
		if (ps.length() > 0)
			s += "THORAXKIRURG:" + db.adjustMacString(ps) + "#";
		ps = mThAn.getText();
		if (ps.length() > 0)
			s += "ANESTESIOLOG:" + db.adjustMacString(ps) + "#";
		ps = mPerf.getText();
		if (ps.length() > 0)
			s += "PERFUSIONIST:" + db.adjustMacString(ps) + "#";
		s += _makePlanTiderUpd();
		return s;
	}

	public void printPdf() {
		final Document doc = new Document();

		try {
			// The temporary PDF is removed when the JVM exits, so it only needs to survive long
			// enough for the desktop viewer to open it.
			final File f = File.createTempFile("tmp", ".pdf");
			f.deleteOnExit();

			PdfWriter.getInstance(doc, new FileOutputStream(f));
			doc.open();

			Paragraph p = new Paragraph();
			// Heading line: the planning title followed by the current donor id.
			rasPDFeditor.addChunk(p, getText(10), App.pdf_f1, "          Donator: " + mPar.curId, App.pdf_f1, 0, 0);
			doc.add(p);
			p = new Paragraph();
			rasPDFeditor.addChunk(p, "OBS - DATA INTE KOMPLETT", App.pdf_f1, "", App.pdf_f1, 0, 0);
			doc.add(p);

			final ArrayList<Paragraph> plist = getParagraphList();
			final int sz = plist.size();
			for (int i = 0; i < sz; ++i)
				doc.add(plist.get(i));

			// The document must be closed before opening it so the file is fully written.
			doc.close();
			Desktop.getDesktop().open(f);
		} catch (final FileNotFoundException | DocumentException e) {
			e.printStackTrace();
		} catch (final IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String swapPdfText(int i, String s) {
		// Uses the same indices and texts as the constructor's relabelling, so printed labels
		// match the screen; other indices keep the text passed in.
		if (i == 8)
			return getText(21) + ":  ";
		else if (i == 9)
			return getText(22) + ":  ";
		else if (i == 10)
			return getText(23) + ":  ";
		else if (i == 15)
			return getText(52) + ":  ";
		else if (i == 17)
			return getText(53) + ":  ";
		return s;
	}

	@Override
	public void dimGUI(boolean dim) {
		super._dimGUI(dim);
		// Fields are usable only when the panel is not dimmed and this panel owns the organ.
		boolean oB = (dim || !ownsOrgan) ? false : true;

		mPump.setEnabled(oB);
		mThKirTxt.setEnabled(oB);
		// setEditable rather than setEnabled keeps the text selectable while read-only.
		mThKir.setEditable(oB);
		mThAnTxt.setEnabled(oB);
		mThAn.setEditable(oB);
		mPerfTxt.setEnabled(oB);
		mPerf.setEditable(oB);
	}

	@Override
	public void clearGUI() {
		super._clearGUI();
		mPump.setSelected(false);
		// Index 0 is the blank "no type" entry.
		mPumpTyp.setSelectedIndex(0);
		mThKir.setText("");
		mThAn.setText("");
		mPerf.setText("");
	}

	/**
	 * Returns Swedish text when App.langStr is "SWE" and English otherwise; a number with no case
	 * returns an empty string.
	 */
	public static String getText(int z) {
		final String lang = App.langStr;
		switch (z) {
			case 10: {
				if (lang.equals("SWE"))
					return "Hj\u00e4rtmottagare, planering";
				else
					return "Heart recipient, planning";
			}
			case 20: {
				if (lang.equals("SWE"))
					return "Mekanisk pump/reop:";
				else
					return "Mechanical pump/reop:";
			}
			case 21: {
				if (lang.equals("SWE"))
					return "Thoraxop informerad";
				else
					return "Thoracic op  informed";
			}
			case 22: {
				if (lang.equals("SWE"))
					return "THIVA informerad";
				else
					return "THIVA informed";
			}
			case 23: {
				if (lang.equals("SWE"))
					return "Thoraxkirurg informerad";
				else
					return "Thoracic surgeon informed";
			}

			case 30: {
				if (lang.equals("SWE"))
					return "Namn:";
				else
					return "Names:";
			}
			case 52 : {
				if (lang.equals("SWE"))
					return "Knivstart";
				else
					return "Knivstart";
			}
			case 53 : {
				if (lang.equals("SWE"))
					return "Hj\u00e4rtat anl\u00e4nder";
				else
					return "Hj\u00e4rtat anl\u00e4nder";
			}

		}
		return "";
	}

}
