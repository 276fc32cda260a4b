/*
 * Builds the planning panel for a pancreas recipient, fills it from the parent panel's data and
 * can export its contents as a PDF. The constructor lays out the sections from top to bottom, and
 * each builder returns the y where the next one starts. showData must settle organ ownership and
 * the data row before _showData draws them. printPdf writes its own header and then the inherited
 * paragraph list.
 */
package ismart.coord;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;

import ismart.app.App;

import java.awt.Desktop;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import obdeRio.rasPDFeditor;

class PancreasRecKoordPanel extends OrganRecPanel implements ActionListener {

	private static final long serialVersionUID = -5865575918210085204L;

	/**
	 * Static, so every instance shares it; each constructor overwrites it by App.langStr, and
	 * printPdf uses it as the PDF heading.
	 */
	public static String labelStr = "";

	public PancreasRecKoordPanel(int x, int y, AdPanelBas par, int sid) {
		organ = "PA";
		sidNo = sid;
		// Data field names that this panel reads and writes, handed to the inherited GUI code
		// through cols.
		cols = new String[] { "inringd_tidp", "tsjh_tidp", "avdinfo_tidp", "fastande", "primjour_tidp", "opinfo_tidp",
				"txkir_tidp", "uvainfojour_tidp", "tplabinfo_tidp" };
		mX = x;
		mY = y;
		mPar = par;
		datadesc = mPar.mDataDesc; // inherited from mPar
		if (App.langStr.equals("SWE"))
			labelStr = "Pankreasmottagare, planering";
		else
			labelStr = "Pancreas recipient, planning";
		init(labelStr);

		makeScnrGUI(15, 25);

		y = makeEnhetMenu(maxX + 100, -1);

		// The time point section is built in two calls with the transport menu between them;
		// offsets such as y + 4 set the gaps between sections.
		y = makeTidpGUI(0, 2, 10, y + 5);
		y = makeTransportMenu(10, y + 4);
		y = makeTidpGUI(2, -1, 10, y + 4);

		y = makeBlodtransfusion(15, y + 4);
		y = makeAktInf(15, y + 2);
		y = makeXtest(15, y + 2, true, false);
		y = makeXtestSvar(15, y + 2);
		y = makeSamples(15, y + 2);
		y = makeKommentar(10, y + 4, -1);
		makeSaveUidUser();
	}

	public void showData() {
		// Ownership depends on the selected recipient unit and on whether the parent works on the
		// guest database, and it must be set before the data is shown.
		ownsOrgan = App.testOwner((String) mRecipEnhet.getSelectedItem(), mPar.isGuestDB);
		dataRow = findDataRow();
		_showData();
	}

	public void printPdf() {
		Document doc = new Document();
		try {
			// The temp file is removed only when the JVM exits, so the viewer opened below can
			// still read it while the program runs.
			File f = File.createTempFile("tmp", ".pdf");
			f.deleteOnExit();
			PdfWriter.getInstance(doc, new FileOutputStream(f));
			doc.open();
			Paragraph p = new Paragraph();
			rasPDFeditor.addChunk(p, labelStr, App.pdf_f1, "          Donator: " + mPar.curId, App.pdf_f1, 0, 0);
			doc.add(p);
			p = new Paragraph();
			rasPDFeditor.addChunk(p, "OBS- DATA INTE KOMPLETT", App.pdf_f1, "", App.pdf_f1, 0, 0);
			doc.add(p);

			ArrayList<Paragraph> plist = getParagraphList();
			int sz = plist.size();
			for (int i = 0; i < sz; i++)
				doc.add(plist.get(i));

			doc.close();
			// Opens the finished file in the platform's default PDF viewer; the document is closed
			// first so that the file is complete.
			Desktop.getDesktop().open(f);

		} catch (FileNotFoundException e) {
			// Errors are only printed, and no PDF is opened in that case.
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void dimGUI(boolean dim) {
		_dimGUI(dim);
	}

	public void clearGUI() {
		_clearGUI();
	}

}
