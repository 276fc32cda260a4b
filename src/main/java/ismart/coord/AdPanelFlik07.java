/*
 * Liver tab of a donor record: makeGUI builds the whole panel once from the constructor and adds
 * it as a tab on the parent's lower tab pane. showData pulls stored values from the parent through
 * findData into the checkboxes and sub-panels, and works out whether the liver meets the split
 * criteria. updFlikData turns the current GUI state back into the parent's update string.
 * printInfo and addPdf render the stored values as HTML and PDF. The three checkboxes drive which
 * allocation panels are enabled or cleared, through doContraindication and doSplit.
 */
package ismart.coord;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;

import ismart.app.App;
import ismart.base.iSmartApp;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import obdeRio.rasDB;
import obdeRio.rasHtmlViewer;
import obdeRio.rasPDFeditor;
import obdeRio.rasPanel;
import obdeRio.rasScrollPane;

import obderio.Privileges;
import obderio.R_string;
import obderio.Roles;
import obderio.db;
import obderio.gui;
import obderio.sql;

public class AdPanelFlik07 extends rasPanel implements ItemListener, ListSelectionListener, TableModelListener,
		ChangeListener {
	private static final long serialVersionUID = -6727475407743753841L;

	/**
	 * _init turns true only at the end of makeGUI, once every component exists.
	 */
	boolean _init = false, donregSigned = false;

	String curTcc;

	/**
	 * Split suitability as one character: 'J' meets every rule, 'N' fails one, 'U' cannot be
	 * decided from the stored data. testSplitable sets it and getSplitable reads it.
	 */
	private char is_splitable = 'U';

	JCheckBox mLeverNo, mLeverSplit, mNixSplit;
	JLabel mScandiaSplitableTxt;
	JTextField mScandiaSplitable;
	OrganAllocPanel lever, segment;
	PaybackTable mPayback;
	OfferPanel leverOffer;
	ExaminPanel uleverPanel;

	JTabbedPane recipTab;
	LeverRecKoordPanel leverRecPanel, segmentRecPanel;

	/**
	 * The parent must be stored before makeGUI, because building the GUI reads mAdPar for the
	 * offer panel, the recipient panels and the tab pane this panel adds itself to.
	 */
	public AdPanelFlik07(AdPanelBas par) {
		mAdPar = par;
		makeGUI();
	}

	public void leave() {
		// Hands tab number 7 to the parent's save when the user leaves this tab.
		mAdPar.saveData(7, false);
	}

	public void enter() {
		// Places the CT panel owned by flik09 10 px below the payback table, so it sits under it
		// while this tab is shown.
		mAdPar.flik09.CTPanel.setLocation(mPayback.getX() + 10, mPayback.getY() + mPayback.getHeight() + 10);
	}

	/**
	 * A ticked contraindication passes false to lever.dimGUI, clears the liver allocation and
	 * unticks split. doSplit then re-evaluates the segment panel from the new split state.
	 */
	private void doContraindication() {
		boolean b = !mLeverNo.isSelected();
		lever.dimGUI(b);
		if (!b) {
			lever.clearGUI();
		}
		if (!b) {
			mLeverSplit.setSelected(false);
		}
		doSplit();
	}

	/**
	 * Decision not to split forces split off and disables that box. Split is read again only after
	 * that, so the segment panel is dimmed and cleared when split is off for either reason.
	 */
	private void doSplit() {
		boolean b = mNixSplit.isSelected();
		if (b)
			mLeverSplit.setSelected(false);
		mLeverSplit.setEnabled(!b);
		b = mLeverSplit.isSelected();
		segment.dimGUI(b);
		if (!b) {
			segment.clearGUI();
		}
	}

	public void checkExportStr() {
		lever.checkExportStr();
		segment.checkExportStr();
	}

	public char getSplitable() {
		return is_splitable;
	}

	/**
	 * The rules run in order and any 'N' returns at once. A missing value sets 'U' but later rules
	 * still run and can give 'N'. 'J' comes only from the age rule, so the result is 'J' only when
	 * age is under 51 and nothing later sets 'U' or 'N'.
	 */
	public void testSplitable() {
		String ps = mAdPar.findData("age");
		if (ps.length() == 0)
			is_splitable = 'U';
		else
			is_splitable = (Integer.parseInt(ps) < 51) ? 'J' : 'N';
		if (is_splitable == 'N')
			return;
		int d1 = -1, d2 = -1;
		ps = mAdPar.findData("tidp_resp");
		if (ps.length() == 0)
			is_splitable = 'U';
		else
			d1 = db.dateToInt(ps);
		ps = mAdPar.findData("tidp_samtycke");
		if (ps.length() == 0)
			is_splitable = 'U';
		else
			d2 = db.dateToInt(ps);
		// Both dates must parse to positive values; a gap of more than 3, in db.dateToInt units,
		// from tidp_resp to tidp_samtycke rules the split out.
		if ((d1 > 0) && (d2 > 0)) {
			if ((d2 - d1) > 3) {
				is_splitable = 'N';
				return;
			}
		}
		float v1 = -1, v2 = -1;
		ps = mAdPar.findData("vikt");
		if (ps.length() == 0)
			is_splitable = 'U';
		else
			v1 = Float.parseFloat(ps);
		ps = mAdPar.findData("langd");
		if (ps.length() == 0)
			is_splitable = 'U';
		else
			v2 = (float) (Integer.parseInt(ps) / 100.0);
		if ((v1 > 0) && (v2 > 0)) {
			// Body mass index, weight over height squared, e.g. 85 kg and 1.75 m give 85 / 3.0625
			// = 27.8, which is at least 27 and so gives 'N'.
			v1 = v1 / (v2 * v2);
			if (v1 >= 27.0) {
				is_splitable = 'N';
				return;
			}
		}
		// The last character of the demasked lab data is dropped before it is parsed into rows.
		ps = rasDB.demaskTabReturn(mAdPar.findData("labdata"));
		if (ps.length() > 0)
			ps = ps.substring(0, ps.length() - 1);
		rasDB data = new rasDB(ps);
		int rows = data.countRows();
		if (rows != 0) {
			int asat_rad = -1, alat_rad = -1;
			// Column 0 of each row holds the test name; the loop stops once both the ASAT and the
			// ALAT rows are found.
			for (int i = 0; i < rows; i++) {
				if (data.getField(i, 0).equals("ASAT"))
					asat_rad = i;
				if (data.getField(i, 0).equals("ALAT"))
					alat_rad = i;
				if ((asat_rad > -1) && (alat_rad > -1))
					break;
			}
			// The column count comes from row 0, and columns 1 onward hold the measured values.
			int z, cols = data.countFields(0);
			float f, asat = 0, alat = 0;
			int asat_no = 0, alat_no = 0;
			for (int i = 1; i < cols; i++) {
				ps = data.getField(asat_rad, i);
				// Text from '#' onward is cut off, and decimal commas become points before
				// parsing. Only positive values count toward the average.
				z = ps.indexOf("#");
				if (z != -1)
					ps = ps.substring(0, z);
				ps = rasDB.removeNonNumbersKeepKommaToPunkt(ps);
				if (ps.length() > 0) {
					f = Float.parseFloat(ps);
					if (f > 0) {
						asat += f;
						asat_no++;
					}
				}
				ps = data.getField(alat_rad, i);
				z = ps.indexOf("#");
				if (z != -1)
					ps = ps.substring(0, z);
				ps = rasDB.removeNonNumbersKeepKommaToPunkt(ps);
				if (ps.length() > 0) {
					f = Float.parseFloat(ps);
					if (f > 0) {
						alat += f;
						alat_no++;
					}
				}
			}
			if (asat_no == 0)
				is_splitable = 'U';
			else {
				// The ASAT average is taken over the counted values, e.g. 1.8 and 2.6 give 2.2,
				// which is above 2.1 and so gives 'N'.
				f = asat / asat_no;
				if (f > 2.1) {
					is_splitable = 'N';
					return;
				}
			}
			// With no ALAT value the result is 'U' even if the ASAT check passed; an ALAT average
			// above 3.6 gives 'N'.
			if (alat_no == 0) {
				is_splitable = 'U';
				return;
			} else {
				f = alat / alat_no;
				if (f > 3.6) {
					is_splitable = 'N';
					return;
				}
			}
		} else
			is_splitable = 'U';

	}

	public void showData() {
		// liver_info packs the three checkboxes as characters 0 to 2, with 'J' meaning ticked; a
		// shorter string leaves the missing boxes unticked.
		String ps = mAdPar.findData("liver_info");
		mLeverNo.setSelected((ps.length() > 0) && (ps.charAt(0) == 'J'));
		mLeverSplit.setSelected((ps.length() > 1) && (ps.charAt(1) == 'J'));
		mNixSplit.setSelected((ps.length() > 2) && (ps.charAt(2) == 'J'));
		ps = mAdPar.findData("organ_expstr");
		lever.setData(mAdPar.findData("liver_main"), ps, "");
		segment.setData(mAdPar.findData("liver_seg"), ps, "");
		leverOffer.setData(mAdPar.findData("offer_liver"));
		mPayback.setData(mAdPar.findData("scPayback"), new String[] { "LI" });
		uleverPanel.setData(mAdPar.findData("uljlever_st"), mAdPar.findData("uljlever_tidp"));
		// Splitability is recomputed on every load, and the decision-not-to-split box can only be
		// ticked when the result is 'J'.
		testSplitable();
		char se = getSplitable();
		if (se == 'N')
			ps = App.localize(R_string.R.NO);
		else if (se == 'J')
			ps = App.localize(R_string.R.YES);
		else
			ps = getText(16); // DATA MISSING
		mScandiaSplitable.setText(ps);
		mNixSplit.setEnabled(se == 'J');
		leverRecPanel.showData();
		segmentRecPanel.showData();
		// Outside master mode, saving needs the update privilege, a non-guest database and no IVA
		// role.
		boolean maySave = App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_CD) && !mAdPar.isGuestDB
				&& !Roles.findRoles(Roles.ROLES.IVA);
		mAdPar.saveItem.setEnabled(App.isMaster ? true : maySave);
		// The panel is first enabled as a whole. Then doContraindication and doSplit reapply the
		// checkbox dependencies to the loaded values.
		dimGUI(false);
		doContraindication();
		doSplit();
	}

	protected String updFlikData(String oldstr) {
		// Each field goes through sql.updSQLstr_str with its stored value and the new value, and
		// the SQL string is threaded through every call in turn.
		String s = oldstr, ps;
		ps = mLeverNo.isSelected() ? "J" : "";
		s = sql.updSQLstr_str(s, "liver_kontra", mAdPar.findData("liver_kontra"), ps);
		ps = mLeverSplit.isSelected() ? "J" : "";
		s = sql.updSQLstr_str(s, "liver_split", mAdPar.findData("liver_split"), ps);
		ps = mNixSplit.isSelected() ? "J" : "";
		s = sql.updSQLstr_str(s, "liver_nosplit", mAdPar.findData("liver_nosplit"), ps);
		StringBuffer buf = new StringBuffer();
		// Packs the same three flags as showData reads, e.g. only contraindication ticked gives
		// "J__". All unticked is stored as an empty string.
		buf.append(mLeverNo.isSelected() ? "J" : "_");
		buf.append(mLeverSplit.isSelected() ? "J" : "_");
		buf.append(mNixSplit.isSelected() ? "J" : "_");
		ps = buf.toString();
		if (ps.equals("___"))
			ps = "";
		s = sql.updSQLstr_str(s, "liver_info", mAdPar.findData("liver_info"), ps);
		// Find offer rows matching the export strings that have field 6 set
		String organStr = mAdPar.findData("organ_expstr");
		String expstr1 = lever.extractExportStr(organStr), expstr2 = segment.extractExportStr(organStr);
		boolean clearExpstr1 = false, clearExpstr2 = false;
		// An offer row matches when its field 2 followed by field 1 in brackets equals an
		// allocation's export string. A non-empty field 6 on that row marks the allocation's
		// destination to be cleared.
		if ((expstr1.length() > 0) || (expstr2.length() > 0)) {
			String[] arr = OfferPanel.convertOfferdataToArray(leverOffer.compileData());
			db _db;
			for (int i = 0; i < arr.length; i++) {
				_db = new db(arr[i].replace(';', '\t'));
				ps = _db.getField(0, 2) + " [" + _db.getField(0, 1) + "]";
				if (ps.equals(expstr1)) {
					if (_db.getField(0, 6).length() > 0) {
						clearExpstr1 = true;
					}
				}
				if (ps.equals(expstr2)) {
					if (_db.getField(0, 6).length() > 0) {
						clearExpstr2 = true;
					}
				}
			}
		}

		s = uleverPanel.updateData(s);
		// complieData runs before spec is cleared, so strs[0] for liver_main and liver_seg keeps
		// the compiled values.
		String[] strs = lever.complieData();
		if (clearExpstr1)
			lever.spec.setText(""); // the destination is cleared in organ_expstr

		s = sql.updSQLstr_str(s, "liver_main", mAdPar.findData("liver_main"), strs[0]);
		strs = segment.complieData();
		if (clearExpstr2)
			segment.spec.setText(""); // the destination is cleared in organ_expstr
		s = sql.updSQLstr_str(s, "liver_seg", mAdPar.findData("liver_seg"), strs[0]);
		// Both panels rewrite their own part of the shared organ export string, the liver panel
		// first and then the segment panel.
		organStr = lever.updateExportStr(organStr);
		organStr = segment.updateExportStr(organStr);
		s = sql.updSQLstr_str(s, "organ_expstr", mAdPar.findData("organ_expstr"), organStr);
		System.out.println(mAdPar.findData("organ_expstr"));
		System.out.println(organStr);
		// The CT panel's fields are added to this tab's update string, while the offer table is
		// saved on its own through saveData.
		s = mAdPar.flik09.CTPanel.updateData(s);
		leverOffer.saveData(true);
		return s;
	}

	/**
	 * Builds the HTML print text: the offer table, the ticked flags, the splitability line and
	 * then one line each for the liver and segment allocations.
	 */
	public String printInfo() {
		String p1, segmStr, mainStr, txt = "", ps;
		txt += iSmartApp.addTableForPrinting(getText(1), leverOffer.mOfferTable, true, true, 1);
		if (mAdPar.findData("liver_kontra").equals("J"))
			txt += rasHtmlViewer.addStringForPrinting(null, "&nbsp;&nbsp;&nbsp;" + mLeverNo.getText(), false, 1);
		if (mAdPar.findData("liver_split").equals("J"))
			txt += rasHtmlViewer.addStringForPrinting(null, "&nbsp;&nbsp;&nbsp;" + mLeverSplit.getText(), false, 3);
		ps = getText(15) + " ";
		char c = getSplitable();
		// These words are fixed Swedish text and do not follow the chosen language.
		if (c == 'J')
			ps += "Ja";
		else if (c == 'N')
			ps += "Nej";
		else if (c == 'U')
			ps += "Obestämbart";
		txt += rasHtmlViewer.addStringForPrinting(null, "&nbsp;&nbsp;&nbsp;" + ps, false, 3);
		if (mAdPar.findData("liver_nosplit").equals("J"))
			txt += rasHtmlViewer.addStringForPrinting(null, "&nbsp;&nbsp;&nbsp;" + mNixSplit.getText(), false, 3);
		txt += rasHtmlViewer.addStringForPrinting(null, "", false, 1);
		ps = mAdPar.findData("organ_expstr");
		mainStr = lever.extractExportStr(ps);
		segmStr = segment.extractExportStr(ps);
		p1 = mAdPar.findData("liver_main");
		ps = getText(1) + ": ";
		if (p1.length() > 0) {
			// The first character of liver_main selects the allocation label 'L', 'E' or 'K'. Only
			// 'E' adds the destination taken from the export string, after " till ".
			if (p1.charAt(0) == 'L') {
				ps += OrganAllocPanel.getText(10);
			} else if (p1.charAt(0) == 'E') {
				ps += OrganAllocPanel.getText(11);
				if (mainStr.length() > 0) {
					ps += " till " + db.restoreMacString(mainStr);
				}
			} else if (p1.charAt(0) == 'K') {
				ps += OrganAllocPanel.getText(12);
			}
			// A second character 'J' appends getText(55).
			if ((p1.length() > 1) && (p1.charAt(1) == 'J')) {
				ps += " " + getText(55);
			}
		}

		txt += rasHtmlViewer.addStringForPrinting("", "&nbsp;&nbsp;&nbsp;" + ps, false, 2);
		p1 = mAdPar.findData("liver_seg");
		// With no segment allocation stored, an indented empty line is still printed.
		if (p1.length() > 0) {
			ps = getText(2) + ": ";
			if (p1.charAt(0) == 'L') {
				ps += OrganAllocPanel.getText(10);
			} else if (p1.charAt(0) == 'E') {
				ps += OrganAllocPanel.getText(11);
				if (segmStr.length() > 0) {
					ps += " till " + db.restoreMacString(segmStr);
				}
			} else if (p1.charAt(0) == 'K') {
				ps += OrganAllocPanel.getText(12);
			}
			if ((p1.length() > 1) && (p1.charAt(1) == 'J')) {
				ps += " " + getText(55);
			}
		} else
			ps = "";
		txt += rasHtmlViewer.addStringForPrinting("", "&nbsp;&nbsp;&nbsp;" + ps, false, 1);
		p1 = db.restoreMacString(mAdPar.findData("liver_komm"));
		txt += rasHtmlViewer.addStringForPrinting("", "&nbsp;&nbsp;&nbsp;" + AdPanelFlik06.getText(8) + ": " + p1,
				false, 1);
		return txt;
	}

	/**
	 * Writes the liver section to the PDF: a heading, one line of flags, the allocation panels,
	 * the offer table and the comments.
	 */
	public void addPdf(Document d) throws DocumentException {
		String s, ps;
		Paragraph p = new Paragraph();
		rasPDFeditor.addChunk(p, getText(1) + ": ", App.pdf_f1, "", App.pdf_f2, 0, 1); // LIVER
		d.add(p);
		ps = mAdPar.findData("liver_kontra");
		s = "";
		if ((ps.length() > 0) && ps.charAt(0) == 'J')
			s += getText(6) + ": " + App.localize(R_string.R.YES) + "  "; // Contraindication
		ps = mAdPar.findData("liver_split");
		if ((ps.length() > 0) && ps.charAt(0) == 'J')
			s += getText(7) + ": " + App.localize(R_string.R.YES) + "  "; // LIVER SPLIT
		// The split criteria text is copied from the text field, so it shows the result of the
		// last showData.
		s += getText(15) + " " + mScandiaSplitable.getText() + "  ";
		ps = mAdPar.findData("liver_nosplit");
		if ((ps.length() > 0) && ps.charAt(0) == 'J')
			s += getText(17) + ": " + App.localize(R_string.R.YES) + "  "; // Beslut om icke split

		if (s.length() > 0)
			rasPDFeditor.addParagraph(s, d);

		lever.addPdf(d);
		segment.addPdf(d);

		leverOffer.addPdf(d);

		// The comment field is demasked before restoreMacString, the same order printInfo does not
		// apply.
		ps = db.restoreMacString(db.demaskTabReturn(mAdPar.findData("liver_komm")));
		p = new Paragraph();
		rasPDFeditor.addChunk(p, App.localize("comments") + ": ", App.pdf_f1, ps, App.pdf_f2, 0, 1);
		d.add(p);
	}

	/**
	 * Components are placed absolutely, each x moving past the width of the previous control plus
	 * a gap. The checkboxes react through action listeners, not through the empty listener methods
	 * below.
	 */
	public void makeGUI() {
		setLocation(0, 0);
		setLayout(null);
		Font f3 = App.mF10b;
		TitledBorder bord = BorderFactory.createTitledBorder(getText(10));
		bord.setTitleFont(f3);

		String text = getText(6); // Contraindication
		int x = 20, y = 10;
		mLeverNo = gui.makeJCheckBox(text, x, y, -1, 18, App.mF2, false, this, null, null);
		mLeverNo.addActionListener(e -> doContraindication());
		mLeverSplit = gui.makeJCheckBox(getText(7), x += mLeverNo.getWidth() + 20, y, -1, 18, App.mF2, false, this,
				null, null); // LIVER SPLIT
		mLeverSplit.addActionListener(e -> doSplit());
		mScandiaSplitableTxt = gui.makeJLabel(getText(15), x += mLeverSplit.getWidth() + 20, y, -1, 18, App.mF2, false,
				this, null);
		mScandiaSplitable = gui.makeJTextField(x += mScandiaSplitableTxt.getWidth() + 5, y, 75, 18, App.mF2, false,
				this, null, null);
		mNixSplit = gui.makeJCheckBox(getText(17), x += mScandiaSplitable.getWidth() + 5, y, -1, 18, App.mF2, false,
				this, null, null); // Beslut om icke split
		mNixSplit.addActionListener(e -> doSplit());
		x = 20;
		y += 20;
		lever = new OrganAllocPanel(this, x, y, "Lever: ", false, false, "#LIVER");
		x = 20;
		y += 20;
		segment = new OrganAllocPanel(this, x, y, "Segment: ", false, false, "#SEGMENT");
		// Each allocation panel is linked to the other in both directions.
		lever.setTwinOrgan(segment);
		segment.setTwinOrgan(lever);
		y += 25;
		leverOffer = new OfferPanel(this, 10, y, "offer_liver", mAdPar);

		y = leverOffer.getY() + leverOffer.getHeight();
		// The recipient tab pane starts under the offer panel and is sized from the lower tab
		// pane's height. It is then shrunk to the liver recipient panel's height plus 35.
		recipTab = rasDB.makeJTabbedPane(leverOffer.getX(), y, leverOffer.getWidth(),
				mAdPar.mNedreTab.getHeight() - y - 5, App.mF2, this);
		recipTab.addTab(LeverRecKoordPanel.getText(10), null,
				new rasScrollPane(leverRecPanel = new LeverRecKoordPanel(25, 0, mAdPar, 1)), getText(200));
		recipTab.addTab(LeverRecKoordPanel.getText(11), null,
				new rasScrollPane(segmentRecPanel = new LeverRecKoordPanel(25, y += 60, mAdPar, 2)), getText(200));
		recipTab.setSize(new Dimension(recipTab.getWidth(), leverRecPanel.getHeight() + 35));

		// The payback table sits directly right of the offer panel, level with its top; the
		// examination panel goes 30 px below it.
		mPayback = new PaybackTable(this, leverOffer.getX() + leverOffer.getWidth(), leverOffer.getY());

		x = mPayback.getX() + 10;
		y = mPayback.getY() + mPayback.getHeight() + 30;
		uleverPanel = new ExaminPanel(this, this, x, y, 105, "uljlever", App.localize("ulj_liver"), "PU",
				"PU.dbo.ddonor_bas", "uljlever_uid", "uljlever");

		// The preferred size spans to the payback table's right edge and the recipient tabs'
		// bottom, so the wrapping scroll pane can scroll the whole panel.
		setPreferredSize(
				new Dimension(mPayback.getX() + mPayback.getWidth() + 10, recipTab.getY() + recipTab.getHeight() + 10));

		mAdPar.mNedreTab.addTab(getText(1), null, new rasScrollPane(this), getText(200));
		_init = true;
	}

	/**
	 * When dim is true the tab's own controls are disabled. The offer and examination panels get
	 * the inverted flag, while the recipient panels get it unchanged.
	 */
	public void dimGUI(boolean dim) {
		super.dimGUI(dim);
		mLeverNo.setEnabled(!dim);
		mScandiaSplitableTxt.setEnabled(!dim);
		mScandiaSplitable.setEnabled(!dim);
		// This method only ever disables the decision-not-to-split box; showData is what enables
		// it, from the splitability result.
		if (dim)
			mNixSplit.setEnabled(false);
		// The split criteria field stays disabled whenever a decision not to split is ticked.
		if (mNixSplit.isSelected())
			mScandiaSplitable.setEnabled(false);
		leverOffer.dimGUI(!dim);
		uleverPanel.dimGUI(!dim);
		leverRecPanel.dimGUI(dim);
		segmentRecPanel.dimGUI(dim);
		if (dim)
			mNixSplit.setEnabled(false);
	}

	/**
	 * Resets every checkbox and text field and clears each sub-panel, including both recipient
	 * panels.
	 */
	public void clearGUI() {
		super.clearGUI();
		mLeverNo.setSelected(false);
		mLeverSplit.setSelected(false);
		mScandiaSplitable.setText("");
		mNixSplit.setSelected(false);
		lever.clearGUI();
		segment.clearGUI();
		leverOffer.clearGUI();
		uleverPanel.clearGUI();
		mScandiaSplitable.setText("");
		mNixSplit.setSelected(false);
		leverRecPanel.clearGUI();
		segmentRecPanel.clearGUI();
	}

	/**
	 * Returns Swedish text when App.langStr is "SWE" and English otherwise. A number without a
	 * case returns an empty string.
	 */
	public static String getText(int z) {
		String lang = App.langStr;
		switch (z) {
		case 1:
			if (lang.equals("SWE"))
				return "Lever";
			else
				return "Liver";
		case 2:
			if (lang.equals("SWE"))
				return "Segment";
			else
				return "Segment";
		case 5:
			if (lang.equals("SWE"))
				return "Levern transplanteras lokalt";
			else
				return "Liver locally transplant";
		case 6:
			if (lang.equals("SWE"))
				return "Kontraindikation/levern doneras inte";
			else
				return "Contraindication/no liver donation";
		case 7:
			if (lang.equals("SWE"))
				return "Lever split";
			else
				return "Liver split";
		case 8:
			if (lang.equals("SWE"))
				return "Segment exporteras";
			else
				return "Segment exported";
		case 15:
			if (lang.equals("SWE"))
				return "Uppfyller Scandiaregler för splitable lever: ";
			else
				return "Fulfills Scandia criteria for splitable liver: ";
		case 16:
			if (lang.equals("SWE"))
				return "Data saknas";
			else
				return "Data missing";
		case 17:
			if (lang.equals("SWE"))
				return "Beslut om icke split";
			else
				return "Decision not to split";
		case 28:
			if (lang.equals("SWE"))
				return "Scandianummer:";
			else
				return "Scandia number:";
		case 29:
			if (lang.equals("SWE"))
				return "Tx-enhet:";
			else
				return "Tx unit:";
		case 30:
			if (lang.equals("SWE"))
				return "Levermottagare planering";
			else
				return "Liver recipient planning";
		case 31:
			if (lang.equals("SWE"))
				return "Leverrecipient inringd";
			else
				return "Liver recipient called in";
		case 32:
			if (lang.equals("SWE"))
				return "Leverrecipient upphämtas";
			else
				return "Liver recipient fetched";
		case 33:
			if (lang.equals("SWE"))
				return "Beräknas till sjukhuset";
			else
				return "Liver recipient arrival to hospital";
		case 34:
			if (lang.equals("SWE"))
				return "Transpl avdelning informerad";
			else
				return "Tx ward informed";
		case 35:
			if (lang.equals("SWE"))
				return "Primärjour (transpl) informerad";
			else
				return "Tx surgeon on call informed";
		case 36:
			if (lang.equals("SWE"))
				return "Leveranestesi informerad";
			else
				return "Liver anesthestic informed";
		case 37:
			if (lang.equals("SWE"))
				return "Tx operation informerad";
			else
				return "Tx op theater informed";
		case 38:
			if (lang.equals("SWE"))
				return "Kirurgjouren informerad";
			else
				return "Surgeon on call informed";
		case 39:
			if (lang.equals("SWE"))
				return "Patient till op";
			else
				return "Backtable start";
		case 40:
			if (lang.equals("SWE"))
				return "Start bänkkirurgi";
			else
				return "Abdominal incision";
		case 41:
			if (lang.equals("SWE"))
				return "Anestesistart";
			else
				return "Abdominal incision";
		case 42:
			if (lang.equals("SWE"))
				return "Operation Bukstart";
			else
				return "Abdominal incision";
		case 43:
			if (lang.equals("SWE"))
				return "Transplantation start";
			else
				return "Abdominal incision";
		}
		return "";
	}

	/**
	 * These listener methods do nothing. The panel is passed as a listener to the gui factory
	 * methods and the tab pane, but its checkboxes react through the action listeners set in
	 * makeGUI.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
	}

	@Override
	public void stateChanged(ChangeEvent e) {
	}

	@Override
	public void tableChanged(TableModelEvent e) {
	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
	}
}
