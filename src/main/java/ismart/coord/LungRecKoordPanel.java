/*
 * Builds and runs the Swing panel for planning the recipient side of a lung transplant, where
 * sidNo picks the lung 1, lung 2 or double-lung title. The constructor lays out widgets from top
 * to bottom: each make* helper returns the next free y, and the right column is aligned to the
 * recipient scanner. showData reads a '#'-separated KEY:value string from the "multidata" column
 * of PU.dbo.ddonor_organ for the row it finds. makeLungExtraData writes the same format back, and
 * updateOrganRecipData wraps it as an update string. showData sets dataRow, which the update,
 * dimGUI and PDF output later rely on.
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
import javax.swing.JLabel;
import javax.swing.JTextField;

import obdeRio.rasPDFeditor;

import obderio.db;
import obderio.gui;

class LungRecKoordPanel extends OrganRecPanel {

	private static final long serialVersionUID = -1514048962000477891L;

	JCheckBox mReop, mSyrgas;
	JLabel mO2LiterTxt, mThKirTxt, mThAnTxt, mPerfTxt;
	JTextField mO2Liter, mThKir, mThAn, mPerf;

	// ------------------------------------------

	public LungRecKoordPanel(int x, int y, AdPanelBas p, int n) {

		organ = "LU";
		sidNo = n;
		// These 18 entries have indices 0 to 17. The makeTidpGUI calls below cover the index
		// ranges 0–3, 3–10, 10–13 and from 13 on, and updateTidpLabel relabels indices up to 17.
		cols = new String[] { "inringd_tidp", "hamtad_tidp", "tsjh_tidp", "avdinfo_tidp", "fastande", "opanmald",
				"tplabinfo_tidp", "transfmed_info", "opinfo_tidp", "ivainfo_tidp", "txkir_tidp", "thanest_tidp",
				"perfusionist_tidp", "rectillop_tidp", "anstart_tidp", "opstart_tidp", "txstart_tidp", "hjarrive_tidp" };

		mX = x;
		mY = y; // coordinates for whole unit
		mPar = p;
		datadesc = mPar.mDataDesc;
		// The title is text 9+sidNo: sidNo 1 gives text 10 ("Lung 1, planning") and 3 gives text
		// 12 ("Double lungs, planning"). Any sidNo outside 1–3 gives an empty title through the
		// default case.
		init(getText(9 + sidNo)); // title
		makeSidaMenu(15, 25);
		y = makeEnhetMenu(maxX + 100, -1);
		y = makeScnrGUI(15, y + 4);
		mReop = gui.makeJCheckBox(getText(15), (x = 10), (y += 4), -1, 20, App.mF9, false, this, null, null);
		// The extra 22 moves the first time row below the 20-pixel reoperation checkbox.
		y = makeTidpGUI(0, 3, 10, y += 22);

		y = makeTransportMenu(10, y + 2);
		mSyrgas = gui.makeJCheckBox(getText(16), (x = 10), (y += 4), -1, 20, App.mF9, false, this, null, null);
		// Each click re-runs doSyrgasBehov, so the liters field is locked and cleared as soon as
		// the box is unticked.
		mSyrgas.addActionListener((e) -> {
			doSyrgasBehov();
		});

		// Each x advances by the width of the widget just placed plus 5, so the label and the
		// liters field follow the checkbox on the same row.
		mO2LiterTxt = gui.makeJLabel(getText(17), (x += mSyrgas.getWidth() + 5), y, -1, 20, App.mF9, false, this, null);
		mO2Liter = gui.makeJTextField(x += mO2LiterTxt.getWidth() + 5, y, 75, 20, App.mF9, false, this, null, null);

		y = makeBlodtransfusion(15, y + mReop.getHeight() + 4);
		y = makeAktInf(15, y + 4);

		y = makeXtest(15, y + 4, true, true);
		y = makeXtestSvar(15, y + 4);
		y = makeTidpGUI(3, 10, 10, y += 4);
		// Rows 8 and 9 get lung-specific labels. swapPdfText maps the same indices to the same
		// texts so the PDF matches the screen.
		updateTidpLabel(8, getText(21));
		updateTidpLabel(9, getText(22));

		//
		// Right side
		//
		int recX = x = maxX + 10;
		y = mRecipScnr.getY();
		x = recX;
		// The right column starts 20 pixels above the recipient scanner's top, and its first rows
		// are 10 to 12.
		y = makeTidpGUI(10, 13, recX, y - 20);
		updateTidpLabel(10, getText(23));
		// name fields below the surgeon, anaesthetist and perfusionist time rows
		mThKirTxt = gui.makeJLabel(getText(30), recX + 15, mRecipTidp[10].getY()+20, -1, 18, App.mF9, false, this, null);
		mThKir = gui.makeJTextField(recX+20+mThKirTxt.getWidth(), mRecipTidp[10].getY()+20, 160, 18, App.mF9, false, this, null, null);
		mRecipBox[11].setLocation(mRecipBox[11].getX(), mRecipBox[11].getY()+20);
		mRecipTidp[11].setLocation(mRecipTidp[11].getX(), mRecipTidp[11].getY()+20);
		mThAnTxt = gui.makeJLabel(getText(30), recX + 15, mRecipTidp[11].getY()+20, -1, 18, App.mF9, false, this, null);
		// The x position reuses mThKirTxt's width; both labels show text 30, so they have the same
		// width.
		mThAn = gui.makeJTextField(recX+20+mThKirTxt.getWidth(), mRecipTidp[11].getY()+20, 160, 18, App.mF9, false, this, null, null);
		// Row 11 was moved down 20 to fit the name field under row 10. Row 12 moves 40 because two
		// name fields now sit above it.
		mRecipBox[12].setLocation(mRecipBox[12].getX(), mRecipBox[12].getY()+40);
		mRecipTidp[12].setLocation(mRecipTidp[12].getX(), mRecipTidp[12].getY()+40);
		mPerfTxt = gui.makeJLabel(getText(30), recX + 15, mRecipTidp[12].getY()+20, -1, 18, App.mF9, false, this, null);
		mPerf = gui.makeJTextField(recX+20+mPerfTxt.getWidth(), mRecipTidp[12].getY()+20, 160, 18, App.mF9, false, this, null, null);


		updateMax(mRecipTidp[10]);

		// The plan times start 24 pixels below the perfusionist name row, the lowest widget in the
		// column so far.
		y = makePlanTider(recX, mPerfTxt.getY()+24, true, false, true);
		x = recX;
		y = makeTidpGUI(13, -1, recX, y+8);
		updateTidpLabel(15, getText(52));
		updateTidpLabel(17, getText(54));

		y = makeKommentar(x + 5, (y += 4), 80);
		
		
		makeSaveUidUser();
	}

	@Override
	public void showData() {
		// dataRow must be found first; every lookup below, and the later update and dimGUI calls,
		// use it.
		dataRow = findDataRow();

		String ps = datadesc.findChildData("multidata", "PU.dbo.ddonor_organ", dataRow);
		String s = extractOrganData("REOP:", ps);
		// Only the exact value "Ja" ticks a box. makeLungExtraData leaves out unticked keys, so
		// any other value means unticked.
		mReop.setSelected(s.equals("Ja"));
		s = extractOrganData("SYRGAS:", ps);
		mSyrgas.setSelected(s.equals("Ja"));
		mO2Liter.setText(db.restoreMacString(extractOrganData("O2LITER:", ps)));
		// This runs after the liters text is loaded: if oxygen is not ticked, it clears and locks
		// that field again.
		doSyrgasBehov();
		mTider[0].setText(db.restoreMacString(extractOrganData("ANTID:", ps)));
		mTider[2].setText(db.restoreMacString(extractOrganData("KIRTID:", ps)));
		// The two time fields are filled before updateTider runs, so it sees the loaded values.
		updateTider();
		mThKir.setText(db.restoreMacString(extractOrganData("THORAXKIRURG:", ps)));
		mThAn.setText(db.restoreMacString(extractOrganData("ANESTESIOLOG:", ps)));
		mPerf.setText(db.restoreMacString(extractOrganData("PERFUSIONIST:", ps)));
		_showData();
	}

	/**
	 * Unticking clears the liters text, so makeLungExtraData then writes no O2LITER entry.
	 */
	private void doSyrgasBehov() {
		boolean b = mSyrgas.isSelected();
		mO2LiterTxt.setEnabled(b);
		mO2Liter.setEditable(b);
		if(b == false)
			mO2Liter.setText(""); 
	}

	public String updateOrganRecipData() {

		String s = "";

		// Because s starts empty, the result is just what childUpdSQLstr_str returns for the
		// current dataRow.
		s += datadesc.childUpdSQLstr_str(s, "multidata", makeLungExtraData(), "PU.dbo.ddonor_organ", dataRow);
		return s;
	}

	/**
	 * Builds the string that showData parses. Example: reoperation and oxygen ticked, liters "4",
	 * only a surgeon name given → "REOP:Ja#SYRGAS:Ja#O2LITER:4#THORAXKIRURG:<adjusted name>#"
	 * followed by the plan-time part. Empty fields and unticked boxes add nothing. Text goes
	 * through adjustMacString here and through restoreMacString when read back.
	 */
	private String makeLungExtraData() {

		String s = "";

		if (mReop.isSelected()) s += "REOP:Ja#";
		if(mSyrgas.isSelected())
			s += "SYRGAS:Ja#";
		String ps = mO2Liter.getText();
		if(ps.length() > 0)
			s += "O2LITER:"+db.adjustMacString(ps)+"#";
		ps = mThKir.getText();
		if(ps.length() > 0)
			s += "THORAXKIRURG:"+db.adjustMacString(ps)+"#";
		ps = mThAn.getText();
		if(ps.length() > 0)
			s += "ANESTESIOLOG:"+db.adjustMacString(ps)+"#";
		ps = mPerf.getText();
		if(ps.length() > 0)
			s += "PERFUSIONIST:"+db.adjustMacString(ps)+"#";

		s += _makePlanTiderUpd();

		return s;
	}

	public void printPdf() {

		Document doc = new Document();

		try {
			// The temp file is removed when the JVM exits, so the viewer can still open it after
			// this method returns.
			File f = File.createTempFile("tmp", ".pdf");
			f.deleteOnExit();

			FileOutputStream fOut = new FileOutputStream(f);

			@SuppressWarnings("unused")
			PdfWriter writer = PdfWriter.getInstance(doc, fOut);

			doc.open();

			Paragraph p = new Paragraph();
			rasPDFeditor.addChunk(p, getText(9 + sidNo), App.pdf_f1,
					"          Donator: " + mPar.curId, App.pdf_f1, 0, 0);
			doc.add(p);
			p = new Paragraph();

			rasPDFeditor.addChunk(p, "OBS- DATA INTE KOMPLETT", App.pdf_f1, "",
								App.pdf_f1, 0, 0);
			
			doc.add(p);

			// Unlike addPdf, this adds every paragraph from getParagraphList, starting at index 0.
			ArrayList<Paragraph> plist = getParagraphList();

			for (int i = 0, sz = plist.size(); i < sz; i++)
				doc.add(plist.get(i));

			doc.close();

			// The finished file opens in the system's default PDF application. Any failure above
			// is only printed to the stack trace, with no message to the user.
			Desktop.getDesktop().open(f);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String swapPdfText(int i, String s) {
		if (i == 8)
			return getText(21) + ":  ";
		if (i == 9)
			return getText(22) + ":  ";
		if (i == 10)
			return getText(23) + ":  ";
		if (i == 15)
			return getText(52) + ":  ";
		if (i == 17)
			return getText(54) + ":  ";
		return s;
	}

	/**
	 * Appends this panel to a caller's open document: a heading, then paragraphs from index 10
	 * onward, skipping the first ten that printPdf includes.
	 */
	public void addPdf(Document d) throws DocumentException {

		Paragraph p = new Paragraph();
		rasPDFeditor.addChunk(p, getText(9+sidNo) + ": ",
				App.pdf_f1, "", App.pdf_f2, 0, 1);

		d.add(p);

		ArrayList<Paragraph> plist = getParagraphList();

		for (int i = 10, sz = plist.size(); i < sz; i++)
			d.add(plist.get(i));

	}
	
	@Override
	public void dimGUI(boolean dim) {
		super._dimGUI(dim);
		// The lung-specific fields stay editable only when the panel is not dimmed and ownsOrgan
		// is true.
		boolean editable = !dim && ownsOrgan;

		mReop.setEnabled(editable);
		mSyrgas.setEnabled(editable);
		mThKirTxt.setEnabled(editable);
		mThKir.setEditable(editable);
		mThAnTxt.setEnabled(editable);
		mThAn.setEditable(editable);
		mPerfTxt.setEnabled(editable);
		mPerf.setEditable(editable);

		String ps = datadesc.findChildData("sin_dx", "PU.dbo.ddonor_organ", dataRow);
		// If the stored sin_dx value begins with 'B', the side menu is disabled whether or not the
		// panel is dimmed.
		if(ps.length() > 0 && ps.charAt(0) == 'B')
			mSida.setEnabled(false);

	}

	@Override
	public void clearGUI()
	{
		super._clearGUI();
		mReop.setSelected(false);
		mSyrgas.setSelected(false);
		// Called after unticking oxygen, so the liters field is also cleared and locked.
		doSyrgasBehov();
		mThKir.setText("");
		mThAn.setText("");
		mPerf.setText("");
	
	}

	// ------------------------------------------

	public static String getText(int textNo) {
		// Only "SWE" selects Swedish; any other language setting gets English. A number with no
		// case returns "". Several texts are the same in both languages.
		String lang = App.langStr;
		switch (textNo) {
			case 10:
				if (lang.equals("SWE"))
					return "Lunga 1, planering";
				else
					return "Lung 1, planning";
	
			case 11:
				if (lang.equals("SWE"))
						return "Lunga 2, planering";
					else
						return "Lung 2, planning";
	
			case 12:
				if (lang.equals("SWE"))
					return "Dubbellungor, planering";
				else
					return "Double lungs, planning";
	
			case 15:
				if (lang.equals("SWE"))
					return "Reoperation";
				else
					return "Reoperation";
			
			case 16:
				if (lang.equals("SWE"))
					return "Syrgasbehov";
				else
					return "Oxygen need";

			case 17:
				if (lang.equals("SWE"))
					return "Liter:";
				else
					return "Liters:";
				
				
			case 21:
				if (lang.equals("SWE"))
					return "Thoraxop informerad";
				else
					return "Thoracic op  informed";
			case 22:
				if (lang.equals("SWE"))
					return "THIVA informerad";
				else
					return "THIVA informed";
	
			case 23:
				if (lang.equals("SWE"))
					return "Thoraxkirurg informerad";
				else
					return "Thoracic surgeon informed";

			case 30:
				if (lang.equals("SWE"))
					return "Namn:";
				else
					return "Names:";

				
			case 48:
				if (lang.equals("SWE"))
					return "Beräknad anestesitid:";
				else
					return "Calculated anesthesia time:";

		
			case 49:
				if (lang.equals("SWE"))
					return "Beräknad knivtid:";
				else
					return "Calculated operation time";

			case 50:
				if (lang.equals("SWE"))
					return "Recipient till op";
				else
					return "Recipient till op";
	
		
			case 51:
				if (lang.equals("SWE"))
					return "Anestesistart";
				else
					return "Anestesistart";
	
			case 52:
				if (lang.equals("SWE"))
					return "Knivstart";
				else
					return "Knivstart";
			
			case 53:
				if (lang.equals("SWE"))
					return "Hjärtat anländer";
				else
					return "Hjärtat anländer";

			case 54:
				if (lang.equals("SWE"))
						return "Lunga/or anländer";
					else
						return "Lung(s) anländer";
		
			case 80:
				if (lang.equals("SWE"))
					return "Kommentarer";
				else
					return "Comments";
	
			default:
				return "";
	
		}
	}

}
