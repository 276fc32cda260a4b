/*
 * Shows and edits two grids, lab values and blood gases, for the record loaded in the parent
 * AdPanelBas. Each grid is stored as one tab-separated text field in which every row is a label
 * followed by one cell per sampling time, and rows 0 and 1 hold the date and the time. The show
 * methods parse that text into per-row lists plus a Point-keyed map of '#' suffixes that lock
 * cells and feed tooltips, and the makeStr methods rebuild, sort and mask the text for saving. The
 * import, merge and request methods fold remote records into the same lists or sync one selected
 * column through GetScandiaAuth, one request at a time under pendingDateTime. Further methods
 * write virus serology rows, print and PDF output, and summaries.
 */
package ismart.coord;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPTable;

import ismart.app.App;
import ismart.app.StatFunc;
import ismart.base.iSmartApp;
import ismart.tx.PdfEditor;
import ismart.tx.Virus;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import obdeRio.GetScandiaAuth;
import obdeRio.GetScandiaAuth.ACTION;
import obdeRio.rasDB;
import obdeRio.rasHtmlViewer;
import obdeRio.rasPanel;
import obdeRio.rasScrollPane;
import obdeRio.rasUrinsticka;

import obderio.Privileges;
import obderio.date;
import obderio.db;
import obderio.gui;
import obderio.lang;
import obderio.sql;

/**
 * Of the four listener interfaces only itemStateChanged and valueChanged contain statements; table
 * edits are followed by the cell-editor and mouse listeners attached in the two makeGUI helpers
 * instead.
 */
public class AdPanelFlik02 extends rasPanel implements ItemListener, ActionListener, ListSelectionListener, ChangeListener {
	private static final long serialVersionUID = -2208922021729817917L;
	/**
	 * The 29 fixed lab rows are date, time and 27 analyte labels, getText(10) to getText(38), so
	 * lab row i always carries label getText(10 + i). The 18 fixed blood-gas rows are date, time
	 * and getText(50) to getText(65). Both counts bound the read-only label cells and the
	 * reference tooltips.
	 */
	public static final int LAB_NO_FIXED_ROWS = 29, BLGAS_NO_FIXED_ROWS = 18;
	/**
	 * Reference texts for the label column, indexed by table row minus 2, so entry 0 serves row 2
	 * and entry 1 serves row 3. The array is static and mutable: LabData_showData blanks an entry
	 * when a stored row label does not match, and the blank then holds for every instance. The
	 * empty entry leaves its row without a reference tooltip.
	 */
	public static String labrefs[] = {
		"mg/L ref: <10", 
		"g/L ref: 130-165", 
		"ref: 37-50", 
		"ref: 4.0-10.0", 
		"ref: 150-400", 
		"umol/L ref: 90-100", 
		"mmol/L ref: 135-147", 
		"mmol/L ref: 3.4-5.2", 
		"umol/L ref: <26", 
		"ukat/L ref: 0.60-0.70", 
		"ukat/L ref: 0.75-1.20", 
		"ukat/L ref: <1.9", 
		"ukat/L ref: <2.0", 
		"ukat/L ref: <3.5", 
		"ref: 34-45", 
		"mmol/L ref: 3.5-6.5", 
		"mmol/mol ref: 31-46", 
		"ref: 0.15-1.10", 
		"ref: <4.7", 
		"ug/L ref: <5.0", 
		"", 
		"ref: <0.25", 
		"ref: <75", 
		"ref: <1.2", 
		"ref: 28-40", 
		"ref: 0.85-1.25", 
		"ref: OKÄNT"
	};
	/**
	 * Blood-gas reference texts, also indexed by table row minus 2, so entry 0 serves the pH row
	 * at index 2; BlgasData_showData can blank entries the same way as for the lab array.
	 */
	public static String blgasrefs[] = {
		"ref: 7.35-7.45", 
		"ref: 4.5-6.0", 
		"ref: >10", 
		"ref: -3 - +3", 
		"ref: 22-26", 
		"ref: >95%", 
		"ref: <40%", 
		"ref: 5-10", 
		"ref: 6-10", 
		"", 
		"g/L ref: 130-165", 
		"mmol/L ref: 135-147", 
		"mmol/L ref: 3.4-5.2", 
		"ref: OKÄNT", 
		"",
		""
	};
	App mApp = App.mApp;
	/**
	 * Stays false during construction, so the lab popup created in LabData_makeGUI starts disabled
	 * and itemStateChanged ignores events fired while components are still being built.
	 */
	boolean init = false;
	/**
	 * Date-time of the one outstanding remote request. While it is non-empty both the lab and the
	 * blood-gas request methods refuse to start, and it is emptied on every failure path or as
	 * soon as a response handler begins.
	 */
	String pendingDateTime = "";
	/**
	 * Table column chosen for the outstanding request; the response, check and saved-data handlers
	 * all read it after pendingDateTime was emptied, so it must keep its value until the save
	 * result has been handled.
	 */
	int pendingLabColumnToYaswa = -1, pendingBlgasColumnToYaswa = -1;
	/**
	 * Action chosen by the user, shared by the lab and blood-gas flows; the saved-data handlers
	 * still read it after the response handler has run, to decide whether delete cleanup is
	 * needed.
	 */
	GetScandiaAuth.ACTION pendingAction;
	/**
	 * Last parsed stored text of each grid, replaced on every show; getAnalysisRow and
	 * getAnalysisSummary work from mLabData, so they reflect the last loaded text and not unsaved
	 * table edits.
	 */
	db mLabData, mBlgasData;
	/**
	 * Maps a row label to its table row. It is seeded with the fixed labels while the GUI is
	 * built, rebuilt from the stored labels in LabData_showData, and used to place merged values
	 * by label and to name rows when serialising.
	 */
	Hashtable<String, Integer> colLabNameHash = new Hashtable<String, Integer>();
	/**
	 * Keyed by table row; each list holds that row's raw stored cells for table columns 1 onward,
	 * so list index = table column - 1, including any '#' suffix. Lists 0 and 1 are therefore the
	 * dates and times, one entry per sampling column.
	 */
	Hashtable<Integer, ArrayList<String>> labDataHash = new Hashtable<Integer, ArrayList<String>>();
	/**
	 * Extra text per cell keyed by Point(table row, table column): the text after '#' for tagged
	 * cells, or a lock text on rows 0 and 1 of any column holding a tagged cell. A key locks its
	 * cell unless its text starts with 'YASWA'; lock texts start with 'Låst av' and are never
	 * written back.
	 */
	Hashtable<Point, String> labDataXtra = new Hashtable<Point, String>();
	/**
	 * The three blood-gas maps below follow exactly the layout and rules of the three lab maps
	 * above.
	 */
	Hashtable<String, Integer> colBlgasNameHash = new Hashtable<String, Integer>();
	Hashtable<Integer, ArrayList<String>> blgasDataHash = new Hashtable<Integer, ArrayList<String>>();
	Hashtable<Point, String> blgasDataXtra = new Hashtable<Point, String>();
	JLabel mBlgasTxt;
	JPanel mLabPanel, mBlgasPanel;
	JTable mLabTable, mBlgasTable;
	JPopupMenu labPopup, blgasPopup;
	JButton mAddColLab, mAddColBlgas;
	/**
	 * Virus serology sub-panel placed under the blood-gas grid; showData refreshes it and sets its
	 * enabled state from the update privilege.
	 */
	Virus mVirus;
	/**
	 * Sync submenus whose items 0, 1 and 2 start insert-or-update, delete and compare for the
	 * selected column.
	 */
	JMenu yaswaMenuLab, yaswaMenuBlgas;

	
	/**
	 * mAdPar must be set before makeGUI runs, because the GUI setup reads the parent's lower tab
	 * pane height and adds this panel to it as a tab; init turns true only after every component
	 * exists.
	 */
	public AdPanelFlik02(AdPanelBas par) {
		mAdPar = par;
		makeGUI();
		init=true;
	}

	/**
	 * Saves this tab through the parent when leaving it, but only when a record is loaded; with an
	 * empty curId there is nothing to save to.
	 */
	@Override
	public void leave() {
		if (mAdPar.curId.length() == 0) return;
		mAdPar.saveData(2, false);
	}

	@Override
	public void enter() {
	}

	/**
	 * Reloads the virus serology child table in the parent's data description and then redraws the
	 * whole tab, so both grids are reparsed from stored text as well.
	 */
	@Override
	public void getVirusdata() {
		mAdPar.mDataDesc.refreshChildData("PU.dbo.virusSerologi");
		showData();
	}
	
	/**
	 * Reparses both grids from the parent's stored text with clear=true, so each table model is
	 * rebuilt to the stored width before filling, redraws the virus panel and then sets editing
	 * and sync controls.
	 */
	@Override
	public void showData() {
		LabData_showData(null, true);
		BlgasData_showData(null, true);
		mVirus.showData();
		
		// Editing needs the update privilege for PRIV_CD on a non-guest database; App.isMaster
		// enables the virus panel and the save item regardless of both checks.
		boolean maySave = App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_CD) && !mAdPar.isGuestDB;
		mVirus.setEnabled(App.isMaster ? true : maySave);
		mAdPar.saveItem.setEnabled(App.isMaster ? true : maySave);
		
		// Both sync menus follow scandia_valid(false) alone, independent of the edit rights
		// computed above.
		yaswaMenuLab.setEnabled(mAdPar.scandia_valid(false));
		yaswaMenuBlgas.setEnabled(mAdPar.scandia_valid(false));
	}
	
	protected void showVirusTexter2() {
	}

	/**
	 * Appends update fragments to oldstr: each compares the parent's stored value with the sorted,
	 * masked text of the current table, then flik06 adds its KDRI fragment. Callers in this class
	 * pass an empty string and read a non-empty result as the table holding unsaved changes.
	 */
	protected String updFlikData(String oldstr) {
		String s = oldstr;
		s = sql.updSQLstr_str(s, "labdata", mAdPar.findData("labdata"), TableData_makeStr(mLabTable, true));
		s = sql.updSQLstr_str(s, "blgasdata", mAdPar.findData("blgasdata"), TableData_makeStr(mBlgasTable, true));
		s = mAdPar.flik06.updateKDRI(s);
		return s;
	}

	/**
	 * Merges the parent's imported lab and blood-gas node lists into the in-memory row lists and
	 * appends update fragments built from the merged text to s. The row lists must already hold
	 * the loaded record, since imported records find their sampling column by date and time there.
	 */
	public String scandia_importFlik02(String s) {
		String ps;
		
		ps = LabData_ImportScandia(mAdPar.scandia_donorLabTest);
		s = sql.updSQLstr_str(s, "labdata", mAdPar.findData("labdata"), ps);

		ps = BlgasData_ImportScandia(mAdPar.scandia_donorBloodGasVent);
		s = sql.updSQLstr_str(s, "blgasdata", mAdPar.findData("blgasdata"), ps);
		
		return s;
	}

	//***********************************************************************************************************************
	private void LabData_makeGUI() {
		// Builds the lab grid, its sync popup, edit listener, scroll panel and add-column button.
		// The model starts at 40 rows, leaving room below the 29 fixed rows, and 6 columns, one
		// label column plus five sampling columns; clearLabTable later widens it.
		TableModel modelLab = new DefaultTableModel(40, 6) {
			private static final long serialVersionUID = -3280990762488887318L;
		};
		mLabTable = new JTable(modelLab) {
			private static final long serialVersionUID = -726934238558728328L;
			// This JTable override replaces the model's check, so a model-level isCellEditable is
			// never consulted. Label cells of fixed rows are read-only; other cells are editable
			// unless labDataXtra has an entry for them whose text does not start with 'YASWA'.
			// Lock texts start with 'Låst av', so date and time cells of any column holding a
			// tagged value stay locked.
			public boolean   isCellEditable(int row, int column) { 
				if (column==0 && row<LAB_NO_FIXED_ROWS) { //1:a kolumnen är inte ändringsbar för de fasta raderna
					return false;
				} else {
					Point pt = new Point(row, column);
					if (labDataXtra.containsKey(pt)==false) {
						return true;
					} else {
						//låsta celler går bara att ändra om data kommer från YASWA
						String xdata = labDataXtra.get(pt);
						return xdata.startsWith("YASWA"); 
					}
				}
			}
			// Label cells of rows 2 to 28 show labrefs[row - 2], for example row 3 shows entry 1;
			// any other cell shows its extra text from labDataXtra, or no tooltip when it has
			// none.
			public String getToolTipText(MouseEvent e) {
				String tip = null;
				java.awt.Point p = e.getPoint();
				int row = this.rowAtPoint(p);
				int col = this.columnAtPoint(p);
				if (col == 0 && (row > 1 && row < LAB_NO_FIXED_ROWS)) {
					tip = labrefs[row-2];
				} else {
					Point pt = new Point(row, col);
					if (labDataXtra.containsKey(pt)) {
						tip = labDataXtra.get(pt);
					}
				}
				return tip;
			}
		};
		mLabTable.setFont(new Font("Verdana", Font.PLAIN, 10));
		mLabTable.setDragEnabled(false);
		mLabTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		mLabTable.setTableHeader(null); //ingen first row!
		mLabTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE); //Autospara los cellärende (flytta bort från cell)
		mLabTable.setDefaultRenderer(Object.class, new LabTableRenderer());
		// Only columns can be selected, so getSelectedColumn names the sampling column the sync
		// menu works on.
		mLabTable.setColumnSelectionAllowed(true);
		mLabTable.setRowSelectionAllowed(false);
		setColumnSize(mLabTable, 60);
		

		// Rows 0 and 1 get the date and time labels, the rest the analyte labels; colLabNameHash
		// is seeded with the same labels so merges can place values by label before any record has
		// been shown.
		for (int i=0; i<LAB_NO_FIXED_ROWS; i++) {
			mLabTable.setValueAt(getText(10+i), i, 0);
			colLabNameHash.put(getText(10+i), i);
		}

		yaswaMenuLab = GetScandiaAuth.makeYaswaMenu();
		yaswaMenuLab.getItem(0).addActionListener(e->LabData_getYaswaLabData(GetScandiaAuth.ACTION.INSERT));
		yaswaMenuLab.getItem(1).addActionListener(e->LabData_getYaswaLabData(GetScandiaAuth.ACTION.DELETE));
		yaswaMenuLab.getItem(2).addActionListener(e->LabData_getYaswaLabData(GetScandiaAuth.ACTION.CHECK));
		labPopup = new JPopupMenu();
		labPopup.add(yaswaMenuLab);
		mLabTable.setComponentPopupMenu(labPopup);
		// init is still false here during construction, so the popup starts disabled;
		// LabData_showData later enables it when scandia_valid(false) holds for the loaded record.
		mLabTable.getComponentPopupMenu().setEnabled(init);

		
		// After an edit, the new text is compared with the stored raw value minus its '#' suffix.
		// When they differ and the cell had extra text, that entry is removed, unlocking the cell,
		// dropping its tooltip and making the next save write the plain value. Example: stored
		// '5.1#YASWA' edited to '5.3' loses its tag.
		mLabTable.getDefaultEditor(String.class).addCellEditorListener(new CellEditorListener() {
			@Override
			public void editingStopped(ChangeEvent e) {
			     int row = mLabTable.getSelectedRow();
			     int col = mLabTable.getSelectedColumn();
			     if (col == 0) return;

				Point p = new Point(row, col);
			     String nVal = (String)mLabTable.getValueAt(row, col);
			     if (nVal == null) nVal = "";

			     
			     // labDataHash holds only rows and columns that came from stored text, so edits in
			     // added rows or in columns past the stored ones end here and keep no extra text
			     // to drop.
			     ArrayList<String> list = labDataHash.get(row);
			     if (list == null) return;
			     int sz = list.size();
			     if (col > sz) return;
			     // List position col - 1 holds table column col, because the lists start at column
			     // 1.
			     String oVal = list.get(col - 1);
			     int z = oVal.indexOf('#');
			     if (z != -1) oVal = oVal.substring(0, z);

			     if (nVal.equals(oVal)) return; //ingen förändring i värdet
			     
			     
			     String xdata = labDataXtra.get(p);
			     if (xdata==null) {
		    	 	return;
			     } else {
			    	 labDataXtra.remove(p);
			     }
			}
			@Override
			public void editingCanceled(ChangeEvent e) {
			}
		});
		mLabTable.addMouseListener(new LabTableMouseListener(mLabTable));
		
		int y = 7;
		// The grid panel starts 7 pixels from the top, is 500 wide and is 80 pixels shorter than
		// the parent's lower tab pane.
		JPanel pan = gui.makeJPanel(2, y, 500, mAdPar.mNedreTab.getHeight()-80, null, this, 'B');
		pan.add(new JScrollPane(mLabTable));
		
		// fler
		int x = pan.getX()+pan.getWidth()-140;
		y = pan.getY()+pan.getHeight();
		String text = getText(111);
		x+=70;
		mAddColLab = gui.makeJButton(text, x, y, 70, 14, App.mF9, false, this, this, null);
		// Adds one sampling column: clearLabTable(-1) rebuilds the model one column wider and
		// empty, then LabData_showData(null, false) refills it from the stored text without
		// resizing again, so the grid afterwards shows stored values rather than unsaved edits.
		mAddColLab.addActionListener(e -> {
			clearLabTable(-1);
			LabData_showData(null, false);
		});
	}
	//***********************************************************************************************************************
	private void LabData_showData(String s, boolean clear) {
		// Parses lab text, the parent's stored labdata when s is null, into the table and the two
		// lab maps; each row is a label then cells, and a cell 'value#extra' shows only value
		// while extra goes to labDataXtra. With clear=true the model is first rebuilt to the
		// stored width; with no rows the method stops there, keeping the previous colLabNameHash.
		// Both maps are cleared first so no stale lock survives.
		labDataXtra.clear();
		labDataHash.clear();
		if (s==null) {
			s = db.restoreMacString(mAdPar.findData("labdata"));
			s = rasDB.demaskTabReturn(s);
		}
		// Stored text ends in ';', which is removed before the text is parsed into rows and
		// fields.
		if (s.length()>0) s = s.substring(0, s.length()-1); //remove ;
		mLabData = new db(s);
		int rows = mLabData.countRows();
		if (clear) clearLabTable(mLabData.countFields(0));
		if (rows==0) return;
		// From here labels come from the stored text, so a record saved with extra or renamed rows
		// is shown as saved and merges then follow those labels.
		colLabNameHash.clear();
		for (int i=0; i<rows; i++) {
			String colname = mLabData.getField(i, 0);
			mLabTable.setValueAt(colname, i, 0);
			colLabNameHash.put(colname, i);
			// A row whose stored label is neither the Swedish nor the English text expected at its
			// position loses its reference tooltip; the bound keeps i - 2 inside the first
			// labrefs.length - 2 entries.
			if (i>1 && testIfCorrectLabel(i, colname, true)==false) if (i<labrefs.length-2) labrefs[i-2] = "";
			ArrayList<String> dataList = new ArrayList<String>();
			for (int j=1; j<mLabData.countFields(0); j++) {
				String data = mLabData.getField(i, j);
				dataList.add(data);
				int z = data.indexOf("#");
				// Tagged cell: the tag text goes to labDataXtra and any '#YASWA' picks the YASWA
				// lock text. Rows 0 and 1 of the column get a lock text only when they have none
				// yet, so the first tagged row decides it. Example: '4.2#YASWA 62 U/L' in row 11
				// shows 4.2 with tooltip 'YASWA 62 U/L' and stays editable.
				if (z!=-1) {
					boolean isYaswa = data.indexOf("#YASWA")!=-1;
					String xtra = data.substring(z+1);
					data = data.substring(0,z);
					labDataXtra.put(new Point(i, j), xtra);
					String locktxt = !isYaswa ? "Låst av Millenium" : "Låst av YASWA";
					Point pt0 = new Point(0,j);
					if (labDataXtra.containsKey(pt0)==false) labDataXtra.put(pt0, locktxt);
					Point pt1 = new Point(1,j);
					if (labDataXtra.containsKey(pt1)==false) labDataXtra.put(pt1, locktxt);
				}
				((DefaultTableModel) mLabTable.getModel()).setValueAt(data, i, j);
				// dataList keeps the raw text with its suffix; the edit listener, the import and
				// the check compare against that raw form.
				labDataHash.put(i, dataList);
			}
		}
		setColumnSize(mLabTable, 60);
		// Sync popup availability is recomputed on each load, since it depends on the loaded
		// record.
		mLabTable.getComponentPopupMenu().setEnabled(mAdPar.scandia_valid(false));
	}
	//***********************************************************************************************************************
	public String LabData_ImportScandia(NodeList nodeList) {
		// Folds remote lab records into labDataHash without touching the table: each record's
		// date-time picks an existing sampling column or appends one, then each known field goes
		// into its fixed row via TableData_makeScandiaEntry, tagged so it stays editable and keeps
		// its raw value in the tooltip. The merged lists become the returned update text.
		ArrayList<String> dates = TableData_getValues(labDataHash, 0);
		ArrayList<String> times = TableData_getValues(labDataHash, 1);
		String ps, xDataStr = "";
		for (int i=0; i<nodeList.getLength(); i++) {
			// Example: a converted date whose digits are 20200311094500 is cut to 202003110945,
			// which matches a column dated 2020-03-11 at 09:45 once non-digits are dropped from
			// both.
			String datestr = GetScandiaAuth.getFieldValue(nodeList, i, "DATE_OF_LAB_TEST"); //localtime
			datestr = GetScandiaAuth.convertZuluToLocal(datestr); 
			datestr = db.removeNonNumbers(datestr); //ta bort tecken som inte är skiffror
			if (datestr.length()>12) datestr = datestr.substring(0, 12);
			
			// row is a list position, that is a table column minus 1; it stays -1 for a new column
			// so that every entry below appends instead of setting.
			int row = -1; //gäller nya kolumner
			for (int j=0; j<dates.size(); j++) {//leta rätt kolumn med timestamp
				String s = dates.get(j)+times.get(j);
				s = db.removeNonNumbers(s);
				if (s.equals(datestr)) {
					row = j;
					break;
				}
			}
			// In the example above the new column gets date 20200311 and time 09:45. The lists are
			// the live ones from labDataHash, so the puts matter only when the rows were missing
			// and fresh lists came back.
			if (row==-1) {
				dates.add(datestr.substring(0,8)); //ny kolumn
				labDataHash.put(0, dates);
				times.add(datestr.substring(8,10)+":"+datestr.substring(10));
				labDataHash.put(1, times);
			}
			
			//datum & tid klara
			
			//CRP
			xDataStr = "";
			ps = GetScandiaAuth.getFieldValue(nodeList, i, "C_REACTIVE_PROTEIN");
			TableData_makeScandiaEntry(labDataHash, ps, 2, row, xDataStr); 
			
			//Hb
			ps = GetScandiaAuth.getFieldValue(nodeList, i, "HEMOGLOBIN"); //mmol/L
			// The remote value is mmol/L: the tooltip keeps it while the cell gets StatFunc's
			// mmol/L-to-g/L conversion with 0 decimals; LabData_getTableValue converts back before
			// sending.
			if (ps.length()>0) {
				xDataStr = "YASWA "+ps+" mmol/L";
				ps = StatFunc.convertLab(StatFunc.ALGORITM.mmolL_TO_gL, ps, StatFunc.HEMOGLOBIN_conversion_factor, 0);
			}
			TableData_makeScandiaEntry(labDataHash, ps, 3, row, xDataStr); //#NPU28309

			//Leukocyter
			ps = GetScandiaAuth.getFieldValue(nodeList, i, "LEUCOCYTES");
			if (ps.length()>0) {
				xDataStr = "YASWA "+ps;
				// Rounded to one decimal by db.convertFloatToString; the raw remote value stays in
				// the tooltip.
				ps = db.convertFloatToString(ps, 1);
			}
			TableData_makeScandiaEntry(labDataHash, ps, 5, row, xDataStr); 
			
			//Trombocyter
			ps = GetScandiaAuth.getFieldValue(nodeList, i, "TROMBOCYTES");
			TableData_makeScandiaEntry(labDataHash, ps, 6, row, ""); 
			
			//Kreatinin
			ps = GetScandiaAuth.getFieldValue(nodeList, i, "CREATININE");
			TableData_makeScandiaEntry(labDataHash, ps, 7, row, ""); 
			
			
			//Natrium
			ps = GetScandiaAuth.getFieldValue(nodeList, i, "SODIUM");
			TableData_makeScandiaEntry(labDataHash, ps, 8, row, ""); 
			
			//Kalium
			ps = GetScandiaAuth.getFieldValue(nodeList, i, "POTASSIUM");
			TableData_makeScandiaEntry(labDataHash, ps, 9, row, ""); 
			

			//Bilirubin
			ps = GetScandiaAuth.getFieldValue(nodeList, i, "BILIRUBIN");
			if (ps.length()>0) {
				xDataStr = "YASWA "+ps;
				ps = db.convertFloatToString(ps, 1);
			}
			TableData_makeScandiaEntry(labDataHash, ps, 10, row, xDataStr); 
			
			//ASAT
			ps = GetScandiaAuth.getFieldValue(nodeList, i, "ASAT");
			if (ps.length()>0) {
				xDataStr = "YASWA "+ps+" U/L";
				// U/L values become µkat/L with 2 decimals through StatFunc.convertLab, and the
				// tooltip keeps the U/L figure; GT and LD below use 1 decimal instead.
				ps = StatFunc.convertLab(StatFunc.ALGORITM.UL_TO_ukatL, ps, StatFunc.UL_to_ukatL_conversion_factor, 2);
			}
			TableData_makeScandiaEntry(labDataHash, ps, 11, row, xDataStr); 
			
			//ALAT
			ps = GetScandiaAuth.getFieldValue(nodeList, i, "ALAT");
			if (ps.length()>0) {
				xDataStr = "YASWA "+ps+" U/L"; //U/L
				ps = StatFunc.convertLab(StatFunc.ALGORITM.UL_TO_ukatL, ps, StatFunc.UL_to_ukatL_conversion_factor, 2);
			}
			TableData_makeScandiaEntry(labDataHash, ps, 12, row, xDataStr); 
			
			//ALP
			ps = GetScandiaAuth.getFieldValue(nodeList, i, "ALKALINE_PHOSPHOTASE");
			if (ps.length()>0) {
				xDataStr = "YASWA "+ps+" U/L";
				ps = StatFunc.convertLab(StatFunc.ALGORITM.UL_TO_ukatL, ps, StatFunc.UL_to_ukatL_conversion_factor, 2);
			}
			TableData_makeScandiaEntry(labDataHash, ps, 13, row, xDataStr); 

			//Gamma GT
			ps = GetScandiaAuth.getFieldValue(nodeList, i, "GAMMA_GT");
			if (ps.length()>0) {
				xDataStr = "YASWA "+ps+" U/L";
				ps = StatFunc.convertLab(StatFunc.ALGORITM.UL_TO_ukatL, ps, StatFunc.UL_to_ukatL_conversion_factor, 1);
			}
			TableData_makeScandiaEntry(labDataHash, ps, 14, row, xDataStr); 
			
			//LD
			ps = GetScandiaAuth.getFieldValue(nodeList, i, "LDH");
			if (ps.length()>0) {
				xDataStr = "YASWA "+ps+" U/L";
				ps = StatFunc.convertLab(StatFunc.ALGORITM.UL_TO_ukatL, ps, StatFunc.UL_to_ukatL_conversion_factor, 1);
			}
			TableData_makeScandiaEntry(labDataHash, ps, 15, row, xDataStr); 
			
			//Albumin
			ps = GetScandiaAuth.getFieldValue(nodeList, i, "ALBUMIN");
			// Albumin is rounded to 0 decimals and passes no tag text, so a non-empty value gets
			// the bare '#YASWA' tag.
			ps = db.convertFloatToString(ps, 0);
			TableData_makeScandiaEntry(labDataHash, ps, 16, row, ""); 
			
			//Gluk
			ps = GetScandiaAuth.getFieldValue(nodeList, i, "GLUKOSE");
			TableData_makeScandiaEntry(labDataHash, ps, 17, row, ""); 
			
			//HbA1c
			ps = GetScandiaAuth.getFieldValue(nodeList, i, "HBA1C");
			// The cell keeps the mmol/mol value; only the tooltip adds a percentage from x /
			// 10.929 + 2.15, for example 48 gives 4.39 + 2.15 = 6.54, shown as '6.5%'. A
			// non-numeric value makes Float.parseFloat throw, and the exception leaves this
			// method.
			if (ps.length()>0) {
				xDataStr = "YASWA "+ps+" mmol/mol";
				float x = Float.parseFloat(ps);
				x = (float) (x / 10.929 + 2.15);
				xDataStr = xDataStr+" = "+db.convertFloatToString(x, 1)+"%";
			}
			TableData_makeScandiaEntry(labDataHash, ps, 18, row, xDataStr);

			//Amylas
			ps = GetScandiaAuth.getFieldValue(nodeList, i, "AMYLASE"); //U/L
			if (ps.length()>0) {
				xDataStr = "YASWA "+ps+" U/L";
				ps = StatFunc.convertLab(StatFunc.ALGORITM.UL_TO_ukatL, ps, StatFunc.UL_to_ukatL_conversion_factor, 2);
			}
			TableData_makeScandiaEntry(labDataHash, ps, 19, row, xDataStr); 
			
			//CK
			ps = GetScandiaAuth.getFieldValue(nodeList, i, "CK"); //U/L
			if (ps.length()>0) {
				xDataStr = "YASWA "+ps+" U/L";
				ps = StatFunc.convertLab(StatFunc.ALGORITM.UL_TO_ukatL, ps, StatFunc.UL_to_ukatL_conversion_factor, 2);
			}
			TableData_makeScandiaEntry(labDataHash, ps, 20, row, xDataStr); 
			
			//CK-MB
			ps = GetScandiaAuth.getFieldValue(nodeList, i, "CK_MB"); //ug
			if (ps.length()>0) {
				xDataStr = "YASWA "+ps+" ug/L";
				ps = db.convertFloatToString(ps, 0);
			}
			TableData_makeScandiaEntry(labDataHash, ps, 21, row, xDataStr); 
			
			
			//Troponin
			boolean hasTroponinT = false;
			ps = GetScandiaAuth.getFieldValue(nodeList, i, "TROPONIN_T"); 
			if (ps.length()>0) {
				hasTroponinT = true;
				xDataStr = "YASWA Troponin T = "+ps+" ng/L";
				ps = db.convertFloatToString(ps, 0);
			}
			TableData_makeScandiaEntry(labDataHash, ps, 22, row, xDataStr); //#NPU27501  #NPU27591
			if (!hasTroponinT) {
				ps = GetScandiaAuth.getFieldValue(nodeList, i, "TROPONIN_I"); 
				if (ps.length()>0) {
					xDataStr = "YASWA Troponin I = "+ps+" ug/L";
					ps = db.convertFloatToString(ps, 0);
				}
				TableData_makeScandiaEntry(labDataHash, ps, 22, row, xDataStr); //#NPU27501  #NPU27591
			}
			
			//INR
			ps = GetScandiaAuth.getFieldValue(nodeList, i, "PK_INR");
			ps = db.convertFloatToString(ps,1);
			TableData_makeScandiaEntry(labDataHash, ps, 25, row, ""); //#NPU01685
			
			//APT
			ps = GetScandiaAuth.getFieldValue(nodeList, i, "APTT");
			ps = db.convertFloatToString(ps,0);
			TableData_makeScandiaEntry(labDataHash, ps, 26, row, ""); //#NPU01682
			
			
			//Laktat
			ps = GetScandiaAuth.getFieldValue(nodeList, i, "LACTATE");
			ps = db.convertFloatToString(ps,1);
			// Lactate goes to row 28 with the raw value in the tooltip; an empty value still gets
			// no tag.
			TableData_makeScandiaEntry(labDataHash, ps, 28, row, "YASWA "+ps+" mmol/L");
			
		}
		//Make dataStr
		return LabData_scandiaMakeUpdStr();
	}
	//***********************************************************************************************************************
	public String LabData_scandiaMakeUpdStr() {
		// Serialises labDataHash in stored format: one line per label in colLabNameHash, label
		// then cells reordered by scandiaOrder over the date and time lists, lines ended by '\r',
		// the whole by ';', then Mac-adjusted and masked. Here cols counts table rows, meaning
		// labels, and rows counts sampling columns.
		if (labDataHash.size()==0) return "";
		int cols = colLabNameHash.size(); //iter
		int rows = labDataHash.get(0).size(); //iter
		if (rows<=0 || cols<=0) return "";
		// order.get(j) is the list position written at output position j; every row is permuted
		// the same way, so each cell stays with its date and time.
		ArrayList<Integer> order = new scandiaOrder(TableData_getValues(labDataHash, 0), TableData_getValues(labDataHash, 1)).getOrder();
		String updstr = "";
		for (int i=0; i<cols; i++) {
			ArrayList<String> data = TableData_getValues(labDataHash, i);
			updstr += TableData_getColNameFromIndex(colLabNameHash, i); //ta namn
			updstr += rows>0 ? '\t' : '\r';
			// Rows shorter than the date list are padded with empty cells before indexing, which
			// also lengthens the live lists in labDataHash.
			for (int j=0; j<rows; j++) {
				while (data.size()<rows) data.add(""); //räcker ej med antal rader?
				updstr += j<data.size() ? data.get(order.get(j)) : ""; //sortera data
				updstr += j==rows-1 ? '\r' : '\t';
			}
		}
		if (updstr.length()>0) updstr += ';';
		updstr = db.adjustMacString(updstr); 
		updstr = db.maskTabReturn(updstr);
		return updstr;
	}
	//***********************************************************************************************************************
	private void LabData_getYaswaLabData(GetScandiaAuth.ACTION action) {
		// Starts a remote request for the selected lab column. It refuses while another request is
		// pending, when the table has unsaved changes or when the column lacks a date or time, and
		// asks before deleting. Then it records the pending column, action and date-time and sends
		// a fetch of all remote lab records for the donor.
		if (pendingDateTime.length()>0) return;
		
		int col = mLabTable.getSelectedColumn();
		// Column 0 holds labels and -1 means nothing is selected.
		if (col < 1) return; //bara en kolumn med rubriker
		String s = "";
		// A non-empty fragment means the table differs from the stored text; the response handlers
		// compare and send from the stored lists, so the user must save first.
		s = sql.updSQLstr_str(s, "labdata", mAdPar.findData("labdata"), this.TableData_makeStr(mLabTable, true)); //sort
		if (s.length()>0) {
			db.message("Spara data innan du synkroniserar med YASWA");
			return;
		}
		
		String date = (String)mLabTable.getValueAt(0, col);
		String time = (String)mLabTable.getValueAt(1, col);
		if (date==null || time==null || date.length()==0 || time.length()==0) {
			db.message("Datum och/eller tidpunkt saknas");
			return;
		}
		if (action==GetScandiaAuth.ACTION.DELETE) {
			// showConfirmDialog returns 0 for Yes; any other answer, including closing the dialog,
			// cancels the delete.
			if (JOptionPane.showConfirmDialog(this, getText(300), "", JOptionPane.YES_NO_OPTION) != 0) return;
		}
		//making date and time from Millenium to scandiaformat
		pendingDateTime = GetScandiaAuth.scandiaDateFormat(date, time);
		// pendingDateTime was set just before, so any further click is refused until a handler or
		// an error clears it; column and action are kept for the handlers.
		pendingLabColumnToYaswa = col;
		pendingAction = action;
		try {
			//Skapa ett nytt meddelande med get_table
			
			SOAPMessage msg = GetScandiaAuth.getDiffGram("donorLabTest", "DONORNUMBER", mAdPar.findData("scandianr"), true, true, mAdPar.sessionId);
			// pendingDateTime must be cleared on every failure path, or every later request of
			// either grid would be refused.
			if (msg==null) {
				pendingDateTime = "";
				return;
			}
			GetScandiaAuth.callScandia(msg, this, GetScandiaAuth.Q.GET_LAB);
			return;
		} catch (Exception e) {
			pendingDateTime = "";
			db.message(e.toString());
		}
	}
	//***********************************************************************************************************************
	public void LabData_gotYaswaLabData(SOAPMessage response) {
		// Handles the fetch response: finds the remote record whose local date-time matches the
		// pending one, then compares it with the column for CHECK, sending nothing, or builds a
		// setObject diffgram that deletes it or inserts or updates it from the column's converted
		// cell values, and sends that.
		String column_datetime = pendingDateTime;
		pendingDateTime = "";
		int column = pendingLabColumnToYaswa;
		GetScandiaAuth.ACTION action = pendingAction;
		// On an error response the message is written out and closed; the pending column and
		// action fields stay as they were.
		if (GetScandiaAuth.decodeError(response)) {
			GetScandiaAuth.writeToString(response, true);
			GetScandiaAuth.closeMessage();
			return;
		}

		try {
			// The session id is taken from the first response and reused by later requests.
			if (mAdPar.sessionId.length() == 0) mAdPar.sessionId = GetScandiaAuth.extractSessionId(response);
			
			int isocount = 0;
			String s = "/"+GetScandiaAuth.local_name("diffgram");
			XPath xpath = XPathFactory.newInstance().newXPath();
			Element element = (Element) xpath.evaluate(s, response.getSOAPPart().getDocumentElement(), XPathConstants.NODE);
			if (element!=null) {
				isocount = GetScandiaAuth.getIsoCount(element);
				if (isocount > 0) {
					NodeList scandia_donorLabTest = element.getElementsByTagName("donorLabTest");
					Element beforeData = null;
					int curNo = -1;
					// There is no break, so when several remote records match, the last one wins.
					for (int i=0; i<scandia_donorLabTest.getLength(); i++) { //finns den i yaswa?
						String datestr = GetScandiaAuth.getFieldValue(scandia_donorLabTest, i, "DATE_OF_LAB_TEST"); //localtime
						datestr = GetScandiaAuth.convertZuluToLocal(datestr); 
						if (db.removeNonNumbers(datestr).equals(db.removeNonNumbers(column_datetime))) {
							curNo = i;
							beforeData = (Element) scandia_donorLabTest.item(i);
						}
					}
					// The local action becomes UPDATE when a matching record exists, and that is
					// what setAttrData receives; the branches below test the field pendingAction,
					// which still holds the user's original choice.
					if (action==ACTION.INSERT) action = (curNo==-1) ? ACTION.INSERT : ACTION.UPDATE;
					
					SOAPPart updPart = response.getSOAPPart();
					//Make Message for replace one record
					SOAPMessage msg = GetScandiaAuth.makeSOAPRequest_scandia("setObject", mAdPar.sessionId);
					if (msg==null) return;
					SOAPElement objUpdate = GetScandiaAuth.construct_objUpdate(msg);
					Element diffgram = GetScandiaAuth.construct_diffgram(updPart, "donorLabTest");
					Element isodata = GetScandiaAuth.construct_isodata(diffgram, updPart);
					Element before = GetScandiaAuth.construct_before(diffgram, updPart);
					Element labdata = null;
					
					if (pendingAction==ACTION.DELETE) {
						if (beforeData==null) {
							GetScandiaAuth.closeMessage();
							db.message("Denna kolumn finns inte i YASWA");
							return;
						}
						// Only a shallow copy of the matched record, attributes without children,
						// goes into the before section.
						labdata = (Element) beforeData.cloneNode(false);
						before.appendChild(labdata.cloneNode(false)); //dubletten läggs i before-arean
					} else {
						if (pendingAction==ACTION.CHECK) {
							if (beforeData==null) {
								GetScandiaAuth.closeMessage();
								db.message("Denna kolumn finns inte i YASWA");
								return;
							}
							// The shallow clone carries the remote attributes compared by
							// LabData_checkYASWA; nothing is sent for CHECK.
							labdata = (Element) beforeData.cloneNode(false);
							String checkStr = LabData_checkYASWA(labdata);
							GetScandiaAuth.closeMessage();
							db.message(checkStr.length()==0 ? "Data stämmer med YASWA!" : checkStr);
							return;
							
						} else {
							//Slå ihop
							if (pendingAction==ACTION.INSERT) {
								// A new record is keyed by donor number and the pending date-time
								// converted back to UTC.
								labdata = GetScandiaAuth.construct_newdata(isodata, updPart, "donorLabTest");
								labdata.setAttribute("DONORNUMBER", mAdPar.findData("scandianr")); //pk
								labdata.setAttribute("DATE_OF_LAB_TEST", GetScandiaAuth.convertLocalToZulu(column_datetime)); //pk
							} else {
								labdata = GetScandiaAuth.construct_newdata(isodata, before, beforeData);
							}
							GetScandiaAuth.setAttrData(labdata, "C_REACTIVE_PROTEIN", LabData_getTableValue(2, column), action);
							GetScandiaAuth.setAttrData(labdata, "HEMOGLOBIN", LabData_getTableValue(3, column), action);
							GetScandiaAuth.setAttrData(labdata, "LEUCOCYTES", LabData_getTableValue(5, column), action);
							GetScandiaAuth.setAttrData(labdata, "TROMBOCYTES", LabData_getTableValue(6, column), action);
							GetScandiaAuth.setAttrData(labdata, "CREATININE", LabData_getTableValue(7, column), action);
							GetScandiaAuth.setAttrData(labdata, "SODIUM", LabData_getTableValue(8, column), action);
							GetScandiaAuth.setAttrData(labdata, "POTASSIUM", LabData_getTableValue(9, column), action);
							GetScandiaAuth.setAttrData(labdata, "BILIRUBIN", LabData_getTableValue(10, column), action);
							GetScandiaAuth.setAttrData(labdata, "ASAT", LabData_getTableValue(11, column), action);
							GetScandiaAuth.setAttrData(labdata, "ALAT", LabData_getTableValue(12, column), action);
							GetScandiaAuth.setAttrData(labdata, "ALKALINE_PHOSPHOTASE", LabData_getTableValue(13, column), action);
							GetScandiaAuth.setAttrData(labdata, "GAMMA_GT", LabData_getTableValue(14, column), action);
							GetScandiaAuth.setAttrData(labdata, "LDH", LabData_getTableValue(15, column), action);
							GetScandiaAuth.setAttrData(labdata, "ALBUMIN", LabData_getTableValue(16, column), action);
							GetScandiaAuth.setAttrData(labdata, "GLUKOSE", LabData_getTableValue(17, column), action);
							GetScandiaAuth.setAttrData(labdata, "HBA1C", LabData_getTableValue(18, column), action);
							GetScandiaAuth.setAttrData(labdata, "AMYLASE", LabData_getTableValue(19, column), action);
							GetScandiaAuth.setAttrData(labdata, "CK", LabData_getTableValue(20, column), action);
							GetScandiaAuth.setAttrData(labdata, "CK_MB", LabData_getTableValue(21, column), action);
							// Row 22 may hold Troponin T or I; a tooltip containing 'troponin i'
							// in any case, as written by the import, sends the value as
							// TROPONIN_I, otherwise as TROPONIN_T.
							Point pt = new Point(22, pendingLabColumnToYaswa);
							String TorI = labDataXtra.containsKey(pt) ? labDataXtra.get(pt) : "";
							String Troponin = TorI.toLowerCase().contains("troponin i") ? "TROPONIN_I" : "TROPONIN_T";
							GetScandiaAuth.setAttrData(labdata, Troponin, LabData_getTableValue(22, column), action);
							GetScandiaAuth.setAttrData(labdata, "PK_INR", LabData_getTableValue(25, column), action);
							GetScandiaAuth.setAttrData(labdata, "APTT", LabData_getTableValue(26, column), action);
							GetScandiaAuth.setAttrData(labdata, "LACTATE", LabData_getTableValue(28, column), action);
						}
					}//detalj
					// The diffgram is built on the response's SOAP part and then attached to the
					// new setObject request, which is finalised and sent.
					objUpdate.addChildElement((SOAPElement)diffgram);
					msg.saveChanges();
					GetScandiaAuth.callScandia(msg, this, GetScandiaAuth.Q.SAVE_LAB);
					//Nu ska data sparas
				}//if count>0
			}//find element diffgram
			GetScandiaAuth.closeMessage();
		} catch (XPathExpressionException e) {
			GetScandiaAuth.closeMessage();
			db.message(e.toString());

		} catch (SOAPException e) {
			GetScandiaAuth.closeMessage();
			db.message(e.toString());
		}
	}
	//***********************************************************************************************************************
	public String LabData_checkYASWA(Element labdata) {
		// Compares one remote record with the stored cells of the pending column and returns the
		// joined mismatch texts from StatFunc.checkLab, empty when all agree. Local values come
		// from labDataHash minus their '#' suffix, so the check sees the last loaded text. Remote
		// Hb and enzyme values are converted to table units first; the last checkLab argument is
		// the decimal count.
		String checkStr = "", v1, v2;
		// Table column 3, for example, is list position 2.
		int curCol = pendingLabColumnToYaswa-1; //curCol i hash-data

		v1 = labdata.getAttribute("C_REACTIVE_PROTEIN"); //NPU19748
		v2 = TableData_getHashValue(labDataHash, 2, curCol); 
		checkStr += StatFunc.checkLab("C_REACTIVE_PROTEIN", v2, v1, StatFunc.DATATYPE.FLOAT, 1);
		
		v1 = labdata.getAttribute("HEMOGLOBIN"); //NPU28309
		v2 = TableData_getHashValue(labDataHash, 3, curCol); 
		// Remote Hb in mmol/L is converted to g/L with 0 decimals, as on import, before the
		// comparison.
		checkStr += StatFunc.checkLab("HEMOGLOBIN", v2, StatFunc.convertLab(StatFunc.ALGORITM.mmolL_TO_gL, v1, StatFunc.HEMOGLOBIN_conversion_factor, 0), StatFunc.DATATYPE.FLOAT, 0);

		v1 = labdata.getAttribute("LEUCOCYTES");
		v2 = TableData_getHashValue(labDataHash, 5, curCol); 
		checkStr += StatFunc.checkLab("LEUKOCYTER", v2, v1, StatFunc.DATATYPE.FLOAT, 2);
		
		v1 = labdata.getAttribute("TROMBOCYTES");
		v2 = TableData_getHashValue(labDataHash, 6, curCol); 
		checkStr += StatFunc.checkLab("TROMBOCYTER", v2, v1, StatFunc.DATATYPE.FLOAT, 0);
		
		v1 = labdata.getAttribute("CREATININE"); //NPU04998
		v2 = TableData_getHashValue(labDataHash, 7, curCol); 
		checkStr += StatFunc.checkLab("KREATININ", v2, v1, StatFunc.DATATYPE.FLOAT, 0);
		
		v1 = labdata.getAttribute("SODIUM"); //NPU03429
		v2 = TableData_getHashValue(labDataHash, 8, curCol); 
		checkStr += StatFunc.checkLab("NATRIUM", v2, v1, StatFunc.DATATYPE.FLOAT, 0);
		
		v1 = labdata.getAttribute("POTASSIUM");
		v2 = TableData_getHashValue(labDataHash, 9, curCol); 
		checkStr += StatFunc.checkLab("KALIUM", v2, v1, StatFunc.DATATYPE.FLOAT, 1);
		
		v1 = labdata.getAttribute("BILIRUBIN"); //NPU01370
		v2 = TableData_getHashValue(labDataHash, 10, curCol); 
		checkStr += StatFunc.checkLab("BILIRUBIN", v2, v1, StatFunc.DATATYPE.FLOAT, 1);

		// One factor serves all U/L-to-µkat/L conversions below, the same as the import uses.
		float param=StatFunc.UL_to_ukatL_conversion_factor;
		v1 = labdata.getAttribute("ASAT"); //NPU22279
		v2 = TableData_getHashValue(labDataHash, 11, curCol); 
		checkStr += StatFunc.checkLab("ASAT", v2, StatFunc.convertLab(StatFunc.ALGORITM.UL_TO_ukatL, v1, param, 2), StatFunc.DATATYPE.FLOAT, 2);
		
		v1 = labdata.getAttribute("ALAT"); //NPU19981
		v2 = TableData_getHashValue(labDataHash, 12, curCol); 
		checkStr += StatFunc.checkLab("ALAT", v2, StatFunc.convertLab(StatFunc.ALGORITM.UL_TO_ukatL, v1, param, 2), StatFunc.DATATYPE.FLOAT, 2);
		
		v1 = labdata.getAttribute("ALKALINE_PHOSPHOTASE"); //NPU53078
		v2 = TableData_getHashValue(labDataHash, 13, curCol); 
		checkStr += StatFunc.checkLab("ALP", v2, StatFunc.convertLab(StatFunc.ALGORITM.UL_TO_ukatL, v1, param, 2), StatFunc.DATATYPE.FLOAT, 2);

		v1 = labdata.getAttribute("GAMMA_GT"); //NPU22283
		v2 = TableData_getHashValue(labDataHash, 14, curCol); 
		checkStr += StatFunc.checkLab("GT", v2, StatFunc.convertLab(StatFunc.ALGORITM.UL_TO_ukatL, v1, param, 2), StatFunc.DATATYPE.FLOAT, 2);
		
		v1 = labdata.getAttribute("LDH"); //NPU22289
		v2 = TableData_getHashValue(labDataHash, 15, curCol); 
		checkStr += StatFunc.checkLab("LD", v2, StatFunc.convertLab(StatFunc.ALGORITM.UL_TO_ukatL, v1, param, 2), StatFunc.DATATYPE.FLOAT, 2);
		
		v1 = labdata.getAttribute("ALBUMIN"); //SWE05155
		v2 = TableData_getHashValue(labDataHash, 16, curCol); 
		checkStr += StatFunc.checkLab("ALBUMIN", v2, v1, StatFunc.DATATYPE.FLOAT, 0);
		
		v1 = labdata.getAttribute("GLUKOSE"); //NPU02192
		v2 = TableData_getHashValue(labDataHash, 17, curCol); 
		checkStr += StatFunc.checkLab("GLUKOS", v2, v1, StatFunc.DATATYPE.FLOAT, 1);
		
		v1 = labdata.getAttribute("HBA1C"); //NPU27300
		v2 = TableData_getHashValue(labDataHash, 18, curCol); 
		checkStr += StatFunc.checkLab("HbA1c", v2, v1, StatFunc.DATATYPE.FLOAT, 0);
		
		v1 = labdata.getAttribute("AMYLASE"); //NPU19986
		v2 = TableData_getHashValue(labDataHash, 19, curCol); 
		checkStr += StatFunc.checkLab("Pa-AMYLAS", v2, StatFunc.convertLab(StatFunc.ALGORITM.UL_TO_ukatL, v1, param, 2), StatFunc.DATATYPE.FLOAT, 2);
		
		v1 = labdata.getAttribute("CK"); //NPU22281
		v2 = TableData_getHashValue(labDataHash, 20, curCol); 
		checkStr += StatFunc.checkLab("CK", v2, StatFunc.convertLab(StatFunc.ALGORITM.UL_TO_ukatL, v1, param, 2), StatFunc.DATATYPE.FLOAT, 1);

		v1 = labdata.getAttribute("CK_MB"); //NPU19750
		v2 = TableData_getHashValue(labDataHash, 21, curCol); 
		checkStr += StatFunc.checkLab("CK-MB", v2, v1, StatFunc.DATATYPE.FLOAT, 0); //heltal???

		//Troponin
		Point pt = new Point(22, pendingLabColumnToYaswa);
		String TorI = labDataXtra.containsKey(pt) ? labDataXtra.get(pt) : "";
		String Troponin = TorI.toLowerCase().contains("troponin i") ? "TROPONIN_I" : "TROPONIN_T";
		v1 = labdata.getAttribute(Troponin); //#NPU27501  #NPU27591
		v2 = TableData_getHashValue(labDataHash, 22, curCol); 
		checkStr += StatFunc.checkLab(Troponin, v2, v1, StatFunc.DATATYPE.FLOAT, 0);
		
		v1 = labdata.getAttribute("PK_INR"); //NPU01685
		v2 = TableData_getHashValue(labDataHash, 25, curCol); 
		checkStr += StatFunc.checkLab("PK-INR", v2, v1, StatFunc.DATATYPE.FLOAT, 1);

		v1 = labdata.getAttribute("APTT"); //NPU01682
		v2 = TableData_getHashValue(labDataHash, 26, curCol); 
		checkStr += StatFunc.checkLab("APTT", v2, v1, StatFunc.DATATYPE.FLOAT, 0);

		v1 = labdata.getAttribute("LACTATE"); //NPU03944 eller #NPU03943
		v2 = TableData_getHashValue(labDataHash, 28, curCol); 
		checkStr += StatFunc.checkLab("LAKTAT", v2, v1, StatFunc.DATATYPE.FLOAT, 1);


		return checkStr;
	}
	//***********************************************************************************************************************
	public void LabData_dataSavedInYaswa(SOAPMessage response) {
		// Reports the save result. After a delete, YASWA tags in that column are dropped from
		// labDataXtra and the table is serialised again; if that differs from stored labdata it is
		// written to ddonor_bas with a new timestamp and cc + 1 and the record is reloaded. The
		// values stay as plain local data.
		if (GetScandiaAuth.decodeError(response)) {
			GetScandiaAuth.writeToString(response, true);
			return;
		}
		db.message("Data uppdaterades i YASWA");
		if (pendingAction==ACTION.DELETE) {
			int rows = mLabTable.getRowCount();
			for (int i=0; i<rows; i++) {
				// Lock texts on rows 0 and 1 start with 'Låst av', not 'YASWA', so they stay until
				// the reload rebuilds the map.
				Point pt = new Point(i, pendingLabColumnToYaswa);
				if (labDataXtra.containsKey(pt)) {
					String s = labDataXtra.get(pt);
					if (s.startsWith("YASWA")) labDataXtra.remove(pt);
				}
			}
			
			String s = "";
			s = sql.updSQLstr_str(s, "labdata", mAdPar.findData("labdata"), this.TableData_makeStr(mLabTable, true));
			if (s.length()>0) {
				// updSQLstr_str supplies the SET fragment; cc is counted up on every write to
				// ddonor_bas in this class.
				s="update PU.dbo.ddonor_bas set "+s;
				s += ", tstamp=(select getdate()), cc=cc+1";
				s += " where id="+mAdPar.curId;
				
				s = App.sendDatabase(s);
				if (s.length()>0) db.message(s);
				
				mAdPar.getData();
			}
		}
		return;
	}
	//***********************************************************************************************************************
	public String LabData_getTableValue(int row, int col) {
		// Reads a cell for sending and converts it back to remote units: Hb from g/L to mmol/L
		// with 2 decimals, rows 11 to 15, 19 and 20 from µkat/L to U/L with 0 decimals, and rows 8
		// and 21 rounded to whole numbers. Empty cells give an empty string.
		Object o = mLabTable.getValueAt(row, col);
		if (o!=null) {
			String v = (String)o;
			if (row==3) return StatFunc.convertLab(StatFunc.ALGORITM.gL_TO_mmolL, v, StatFunc.HEMOGLOBIN_conversion_factor, 2);
			if (row==11 || row==12 || row==13 || row==14 || row==15 || row==19 || row==20) return StatFunc.convertLab(StatFunc.ALGORITM.ukatL_TO_UL, v, StatFunc.UL_to_ukatL_conversion_factor, 0);
			if (row==8 || row==21) return db.convertFloatToString(v, 0);
			return v;
		} else {
			return "";
		}
	}
	//***********************************************************************************************************************
	public void LabData_mergeData(Hashtable<String, ArrayList<String>> labData) { //sorteras senare...
		// Merges values keyed by date-time into labDataHash and writes the result straight to
		// ddonor_bas. A key's first 12 digits pick the sampling column, and unknown keys add one.
		// Each list entry is 'code:value:text:ref'; entries with fewer than four parts or an
		// unlisted code are skipped. AdPanelBas.blockUpdate is held true during the merge.
		AdPanelBas.blockUpdate = true;
		try {
			Set<String> keys = labData.keySet();
			for (String key:keys) {
				// -1 means no column has these 12 digits yet.
				int row = TableData_getRowFromDate(key, labDataHash); //strängen skall innehålla både datum och tid
				//Här är ingen kolumn skapad i datafönstret
				if (row==-1) { //NY RAD
					// For a key 202003110945 the new column gets date 20200311 and time 09:45 and
					// becomes the last list position.
					LabData_makeNewRowInHash(key.substring(0,8), key.substring(8,10)+":"+key.substring(10));
					row = labDataHash.get(0).size()-1;
				}
				//Fyll med data
				ArrayList<String> listdata = labData.get(key);
				for (int i=0; i<listdata.size(); i++) {
					// Splitting on ':' gives code, value, text and reference in parts 0 to 3; each
					// listed code names the row label its value goes into.
					String[] detaljer = listdata.get(i).split(":");
					if (detaljer.length>=4) {
						if (detaljer[0].equals("NPU19748")) { //CRP
							LabData_insertSDVdata("CRP", row, detaljer); 
						}	else if (detaljer[0].equals("NPU28309")) { //Hb
							LabData_insertSDVdata("Hb", row, detaljer); 
						}		else if (detaljer[0].equals("NPU01961")) { //HCT
							LabData_insertSDVdata("EVF", row, detaljer); 
						}		else if (detaljer[0].equals("NPU02593")) { //Leukocyter/WBC
							LabData_insertSDVdata("LPK", row, detaljer); 
						}		else if (detaljer[0].equals("NPU03568")) { //Trombocyter/PLT
							LabData_insertSDVdata("TPK", row, detaljer); 
						}		else if (detaljer[0].equals("NPU04998")) { //Kreatinin
							LabData_insertSDVdata("Kreatinin", row, detaljer); 
						}		else if (detaljer[0].equals("NPU03429")) { //Natrium/S-Na/Na
							LabData_insertSDVdata("Na", row, detaljer); 
						}		else if (detaljer[0].equals("NPU03230")) { //Kalium/S-K/K
							LabData_insertSDVdata("K", row, detaljer); 
						}		else if (detaljer[0].equals("NPU01370")) { //Bilirubin
							LabData_insertSDVdata("Bilirubin", row, detaljer); 
						}		else if (detaljer[0].equals("NPU22279")) { //Asatt
							LabData_insertSDVdata("ASAT", row, detaljer); 
						}		else if (detaljer[0].equals("NPU19981")) { //ALAT
							LabData_insertSDVdata("ALAT", row, detaljer); 
						}		else if (detaljer[0].equals("NPU53078")) { //ALP
							LabData_insertSDVdata("ALP", row, detaljer); 
						}		else if (detaljer[0].equals("NPU22283")) { //y-GT/GT
							LabData_insertSDVdata("GT", row, detaljer); 
						}		else if (detaljer[0].equals("NPU22289")) { //LD
							LabData_insertSDVdata("LD", row, detaljer); 
						}		else if (detaljer[0].equals("SWE05155")) { //Albumin
							LabData_insertSDVdata("Albumin", row, detaljer); 
						}		else if (detaljer[0].equals("NPU02192")) { //Bl Gluk
							LabData_insertSDVdata("B-glukos", row, detaljer); 
						}		else if (detaljer[0].equals("NPU27300")) { //HbA1c/ B-HbA1c  
							LabData_insertSDVdata("HbA1c", row, detaljer); 
						}		else if (detaljer[0].equals("NPU19986")) { //Amylas/ Pa-Amylas/P-Amy
							LabData_insertSDVdata("Pa-amylas", row, detaljer); 
						}		else if (detaljer[0].equals("NPU22281")) { //CK
							LabData_insertSDVdata("CK", row, detaljer); 
						}		else if (detaljer[0].equals("NPU19750")) { //CK-MB
							LabData_insertSDVdata("CK-MB", row, detaljer);
						}		else if (detaljer[0].equals("NPU27501") || detaljer[0].equals("NPU27591")) { //Troponin T/I  
							LabData_insertSDVdata("Troponin T/I", row, detaljer);
						}		else if (detaljer[0].equals("NPU28289")) { //D-Dimer
							LabData_insertSDVdata("D-Dimer", row, detaljer); 
						}		else if (detaljer[0].equals("NPU19865")) { //Myoglobin
							LabData_insertSDVdata("Myoglobin", row, detaljer); 
						}		else if (detaljer[0].equals("NPU01685")) { //PK-INR
							LabData_insertSDVdata("PK-INR", row, detaljer);
						}		else if (detaljer[0].equals("NPU01682")) { //APT-time
							LabData_insertSDVdata("APT-tid", row, detaljer);
						}		else if (detaljer[0].equals("NPU54111")) { //Antitrombin
							LabData_insertSDVdata("Antitrombin", row, detaljer);
						}		else if (detaljer[0].equals("NPU03944") || detaljer[0].equals("NPU03943")) { //Laktat/Lactate
							LabData_insertSDVdata("Laktat", row, detaljer);
						}
					}
				}
			}
			// Serialised from the row lists with column sorting; the value is quoted for SQL by
			// doubling single quotes.
			String nlab = TableData_makeStr(labDataHash, colLabNameHash, labDataXtra, true);
			if (nlab.equals("DATA_ERROR")) return;
			String sndstr="update PU.dbo.ddonor_bas set ";
			sndstr+="labdata='"+nlab.replace("'", "''")+"'";
			sndstr+=",cc=cc+1";
			sndstr+=" where id="+mAdPar.curId;
			sndstr = App.sendDatabase(sndstr);
			// blockUpdate is released before getData reloads the record, here and in the catch
			// below.
			AdPanelBas.blockUpdate = false;
			mAdPar.getData();
		} catch (Exception e) {
			db.message(e.toString());
			AdPanelBas.blockUpdate = false;
		}
		
		
	}
	//***********************************************************************************************************************
	private void LabData_makeNewRowInHash(String date, String time) {
		// Appends a new sampling column: date and time go to lists 0 and 1, and an empty cell is
		// appended to lists 2 upward, one per entry in colLabNameHash, creating missing lists on
		// the way.
		if (labDataHash.containsKey(0)==false) labDataHash.put(0, new ArrayList<String>());
		labDataHash.get(0).add(date);
		if (labDataHash.containsKey(1)==false) labDataHash.put(1, new ArrayList<String>());
		labDataHash.get(1).add(time);
		for (int i=0; i<colLabNameHash.size(); i++) {
			if (labDataHash.containsKey(2+i)==false) labDataHash.put(2+i, new ArrayList<String>());
			labDataHash.get(2+i).add("");
		}
	}
	//***********************************************************************************************************************
	private boolean LabData_insertSDVdata(String colName, int row, String detaljer[]) {
		// Writes one merged value into the row labelled colName at list position row and stores
		// 'text ref: ref [code]' as its extra text. Returns false when the label is unknown or the
		// row list is too short. The extra text does not start with 'YASWA', so after saving and
		// reloading the cell is locked.
		if (colLabNameHash.containsKey(colName)==false) return false; //vilken kolumn ska data i?
		// col is the table row and row the list position here, so the Point below is (table row,
		// table column), the same layout as elsewhere.
		int col = colLabNameHash.get(colName);
		ArrayList<String> curRowData = labDataHash.get(col); //hämta datakolumen
		if (curRowData.size()<=row) return false; //finns inte den raden? smäll!
		
		curRowData.set(row, detaljer[1]);
		
		Point p = new Point(col, row+1); //efter den rubrik som rad är 0
		String xtra = detaljer[2]+" ref: "+detaljer[3]+" ["+detaljer[0]+"]";
		// Hashtable.contains tests values, not keys; either branch leaves p mapped to xtra.
		if (labDataXtra.contains(p)) {
			labDataXtra.replace(p, xtra);
		} else {
			labDataXtra.put(p, xtra);
		}
		return true;
	}
	
	
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	private void BlgasData_makeGUI() {
		// Builds the blood-gas grid the same way as the lab grid: 18 rows, exactly the fixed rows,
		// and 8 columns, one label column plus seven sampling columns.
		TableModel modelBlgas = new DefaultTableModel(18, 8) {
			private static final long serialVersionUID = 6769162653887545805L;
		};
		mBlgasTable = new JTable(modelBlgas) {
			private static final long serialVersionUID = -7441968355515291662L;
			// Same rule as the lab grid: label cells read-only, and cells with extra text editable
			// only when it starts with 'YASWA'.
			public boolean   isCellEditable(int row, int column) { 
				if (column==0 && row<BLGAS_NO_FIXED_ROWS) { //1:a kolumnen är inte ändringsbar för de fasta raderna
					return false;
				} else {
					Point pt = new Point(row, column);
					if (blgasDataXtra.containsKey(pt)==false) {
						return true;
					} else {
						//låsta celler går bara att ändra om data kommer från YASWA
						String xdata = blgasDataXtra.get(pt);
						return xdata.startsWith("YASWA"); 
					}
				}
			}
			// Label cells of rows 2 to 17 show blgasrefs[row - 2]; other cells show their extra
			// text.
			public String getToolTipText(MouseEvent e) {
				String tip = null;
				java.awt.Point p = e.getPoint();
				int row = this.rowAtPoint(p);
				int col = this.columnAtPoint(p);
				if (col == 0 && (row > 1 && row < BLGAS_NO_FIXED_ROWS)) {
					tip = blgasrefs[row-2];
				} else {
					Point pt = new Point(row, col);
					if (blgasDataXtra.containsKey(pt)) {
						tip = blgasDataXtra.get(pt);
					}
				}
				return tip;
			}
		};
		mBlgasTable.setFont(new Font("Verdana", Font.PLAIN, 10));
		mBlgasTable.setDragEnabled(false);
		mBlgasTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		mBlgasTable.setTableHeader(null); //ingen first row!
		mBlgasTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE); //Autospara los cellärende (flytta bort från cell)
		mBlgasTable.setDefaultRenderer(Object.class, new LabTableRenderer());
		mBlgasTable.setColumnSelectionAllowed(true);
		mBlgasTable.setRowSelectionAllowed(false);
		setColumnSize(mBlgasTable, 60);
		
		// Rows 0 and 1 reuse the lab date and time labels; rows 2 to 17 take getText(50) to
		// getText(65), so row i uses getText(48 + i).
		for (int i=0; i<2; i++) {
			String colname = getText(10+i);
			mBlgasTable.setValueAt(colname, i, 0);
			colBlgasNameHash.put(colname, i);
		}
		for (int i=2; i<BLGAS_NO_FIXED_ROWS; i++) {
			String colname = getText(48+i);
			mBlgasTable.setValueAt(colname, i, 0);
			colBlgasNameHash.put(colname, i);
		}
		
		yaswaMenuBlgas = GetScandiaAuth.makeYaswaMenu();
		yaswaMenuBlgas.getItem(0).addActionListener(e->BlgasData_getYaswaBlgasData(GetScandiaAuth.ACTION.INSERT));
		yaswaMenuBlgas.getItem(1).addActionListener(e->BlgasData_getYaswaBlgasData(GetScandiaAuth.ACTION.DELETE));
		yaswaMenuBlgas.getItem(2).addActionListener(e->BlgasData_getYaswaBlgasData(GetScandiaAuth.ACTION.CHECK));
		blgasPopup = new JPopupMenu();
		blgasPopup.add(yaswaMenuBlgas);
		mBlgasTable.setComponentPopupMenu(blgasPopup);

		// Same edit rule as for the lab grid: a changed value drops the cell's extra text.
		mBlgasTable.getDefaultEditor(String.class).addCellEditorListener(new CellEditorListener() {
			@Override
			public void editingStopped(ChangeEvent e) {
			     int row = mBlgasTable.getSelectedRow();
			     int col = mBlgasTable.getSelectedColumn();
			     if (col == 0) return;

				Point p = new Point(row, col);
			     String nVal = (String)mBlgasTable.getValueAt(row, col);
			     if (nVal == null) nVal = "";

			     
			     ArrayList<String> list = blgasDataHash.get(row);
			     if (list == null) return;
			     int sz = list.size();
			     if (col > sz) return;
			     String oVal = list.get(col - 1);
			     int z = oVal.indexOf('#');
			     if (z != -1) oVal = oVal.substring(0, z);

			     if (nVal.equals(oVal)) return; //ingen förändring i värdet
			     
			     
			     String xdata = blgasDataXtra.get(p);
			     if (xdata==null) {
		    	 	return;
			     } else {
			    	 blgasDataXtra.remove(p);
			     }
			}
			@Override
			public void editingCanceled(ChangeEvent e) {
			}
		});
		mBlgasTable.addMouseListener(new LabTableMouseListener(mBlgasTable));
		// Placed 22 pixels below mBlgasTxt, which makeGUI must create before calling this method.
		mBlgasPanel = gui.makeJPanel(mBlgasTxt.getX(), mBlgasTxt.getY()+22, 540, 300, null, this, 'B');
		mBlgasPanel.add(new JScrollPane(mBlgasTable));
		
		// fler
		int x = mBlgasPanel.getX()+mBlgasPanel.getWidth()-140;
		int y = mBlgasPanel.getY()+mBlgasPanel.getHeight();
		String text = getText(111);
		x+=70;
		mAddColBlgas = gui.makeJButton(text, x, y, 70, 14, App.mF9, false, this, this, null);
		// Adds one column and refills it from stored blgasdata, as for the lab grid.
		mAddColBlgas.addActionListener(e -> {
			blgas_clearTable(-1);
			BlgasData_showData(null, false);
		});
	}
	//***********************************************************************************************************************
	private void BlgasData_showData(String s, boolean clear) {
		// Same parsing, locking and tooltip rules as LabData_showData, applied to blgasdata and
		// the blood-gas maps.
		blgasDataXtra.clear();
		blgasDataHash.clear();
		if (s==null) {
			s = mAdPar.findData("blgasdata");
			s = db.restoreMacString(s);
			s = rasDB.demaskTabReturn(s);
		}
		if (s.length()>0) s = s.substring(0, s.length()-1); //ta bort ;
		mBlgasData = new db(s);
		int rows = mBlgasData.countRows();
		if (clear) blgas_clearTable(mBlgasData.countFields(0));
		if (rows==0) return;
		colBlgasNameHash.clear();
		for (int i=0; i<rows; i++) {
			String colname = mBlgasData.getField(i, 0);
			// Stored rows 16 and 17 with empty labels get the labels getText(64) and getText(65).
			if (i==16 && colname.length()==0) colname=getText(64);
			else 	if (i==17 && colname.length()==0) colname=getText(65);
			mBlgasTable.setValueAt(colname, i, 0);
			colBlgasNameHash.put(colname, i);
			// Only the first blgasrefs.length - 2 entries can be blanked by a label mismatch.
			if (i>1 && testIfCorrectLabel(i, colname, false)==false) if (i<blgasrefs.length-2) blgasrefs[i-2] = "";
			ArrayList<String> dataList = new ArrayList<String>();
			for (int j=1; j<mBlgasData.countFields(0); j++) {
				String data = mBlgasData.getField(i, j);
				dataList.add(data);
				int z = data.indexOf("#");
				if (z!=-1) {
					boolean isYaswa = data.indexOf("#YASWA")!=-1;
					String xtra = data.substring(z+1);
					data = data.substring(0,z);
					blgasDataXtra.put(new Point(i, j), xtra);
					String locktxt = !isYaswa ? "Låst av Millenium" : "Låst av YASWA";
					Point pt0 = new Point(0,j);
					if (blgasDataXtra.containsKey(pt0)==false) blgasDataXtra.put(pt0, locktxt);
					Point pt1 = new Point(1,j);
					if (blgasDataXtra.containsKey(pt1)==false) blgasDataXtra.put(pt1, locktxt);
				}
				((DefaultTableModel) mBlgasTable.getModel()).setValueAt(data, i, j);
				blgasDataHash.put(i, dataList);
			}
			
		}
		setColumnSize(mBlgasTable, 60);
		blgasPopup.setEnabled(mAdPar.scandia_valid(false));
	}
	//***********************************************************************************************************************
	public String BlgasData_ImportScandia(NodeList nodeList) {
		// Same column matching as the lab import, keyed by registration_date; pH, pCO2, pO2, BE,
		// saturation, FiO2 and PEEP go to rows 2 to 5 and 7 to 9, and row 6 is left alone.
		ArrayList<String> dates = TableData_getValues(blgasDataHash, 0);
		ArrayList<String> times = TableData_getValues(blgasDataHash, 1);
		for (int i=0; i<nodeList.getLength(); i++) {
			String datestr = GetScandiaAuth.getFieldValue(nodeList, i, "registration_date"); //localtime
			datestr = GetScandiaAuth.convertZuluToLocal(datestr); 
			datestr = db.removeNonNumbers(datestr); //ta bort tecken som inte är siffror
			if (datestr.length()>12) datestr = datestr.substring(0, 12);
			int row = -1; //gäller nya kolumner
			for (int j=0; j<dates.size(); j++) {//leta rätt kolumn med timestamp
				String s = dates.get(j)+times.get(j);
				s = db.removeNonNumbers(s);
				if (s.equals(datestr)) {
					row = j;
					break;
				}
			}
			if (row==-1) {
				dates.add(datestr.substring(0,8)); //ny kolumn
				blgasDataHash.put(0, dates);
				times.add(datestr.substring(8,10)+":"+datestr.substring(10));
				blgasDataHash.put(1, times);
			}
			
			//datum & tid klara
			
			String ps;
			//pH
			ps = GetScandiaAuth.getFieldValue(nodeList, i, "PH");
			TableData_makeScandiaEntry(blgasDataHash, ps, 2, row, ""); 

			//PCO2
			ps = GetScandiaAuth.getFieldValue(nodeList, i, "PCO2");
			// Fixed tag texts: the cell holds the raw remote value, and the tooltip only names the
			// unit.
			TableData_makeScandiaEntry(blgasDataHash, ps, 3, row, "YASWA kPa"); 
			
			//PO2
			ps = GetScandiaAuth.getFieldValue(nodeList, i, "PO2");
			TableData_makeScandiaEntry(blgasDataHash, ps, 4, row, "YASWA kPa"); 
			
			//BE
			ps = GetScandiaAuth.getFieldValue(nodeList, i, "BE");
			TableData_makeScandiaEntry(blgasDataHash, ps, 5, row, "YASWA mmol/L"); 
			
			//Sat
			ps = GetScandiaAuth.getFieldValue(nodeList, i, "SAT");
			TableData_makeScandiaEntry(blgasDataHash, ps, 7, row, ""); 
			
			//FiO2
			ps = GetScandiaAuth.getFieldValue(nodeList, i, "FIO2");
			TableData_makeScandiaEntry(blgasDataHash, ps, 8, row, ""); 
			
			
			//PEEP
			ps = GetScandiaAuth.getFieldValue(nodeList, i, "PEEP");
			TableData_makeScandiaEntry(blgasDataHash, ps, 9, row, "");
			
		}
		//Make dataStr
		return BlgasData_scandiaMakeUpdStr();
	}
	//***********************************************************************************************************************
	public String BlgasData_scandiaMakeUpdStr() {
		// Serialises blgasDataHash in stored format exactly as LabData_scandiaMakeUpdStr does for
		// the lab lists.
		if (blgasDataHash.size()==0) return "";
		int cols = colBlgasNameHash.size(); //iter
		int rows = blgasDataHash.get(0).size(); //iter
		if (rows<=0 || cols<=0) return "";
		ArrayList<Integer> order = new scandiaOrder(TableData_getValues(blgasDataHash, 0), TableData_getValues(blgasDataHash, 1)).getOrder();
		String updstr = "";
		for (int i=0; i<cols; i++) {
			ArrayList<String> data = TableData_getValues(blgasDataHash, i);
				updstr += TableData_getColNameFromIndex(colBlgasNameHash, i); //ta namn
				updstr += rows>0 ? '\t' : '\r';
				for (int j=0; j<rows; j++) {
					while (data.size()<rows) data.add(""); //räcker ej med antal rader?
					updstr += j<data.size() ? data.get(order.get(j)) : ""; //sortera data
					updstr += j==rows-1 ? '\r' : '\t';
				}
		}
		if (updstr.length()>0) updstr += ';';
		updstr = db.adjustMacString(updstr); 
		updstr = db.maskTabReturn(updstr);
		return updstr;
	}
	//***********************************************************************************************************************
	private void BlgasData_getYaswaBlgasData(GetScandiaAuth.ACTION action) {
		// Same request flow as the lab method, fetching remote blood-gas records; the response
		// goes to BlgasData_gotYaswaBlgasData.
		if (pendingDateTime.length()>0) return;
		
		int col = mBlgasTable.getSelectedColumn();
		// Only column 0, the label column, is refused here.
		if (col == 0) return; //bara en kolumn med rubriker
		String s = "";
		s = sql.updSQLstr_str(s, "blgasdata", mAdPar.findData("blgasdata"), TableData_makeStr(mBlgasTable, true));
		if (s.length()>0) {
			db.message("Spara data innan du synkroniserar med YASWA");
			return;
		}
		
		String date = (String)mBlgasTable.getValueAt(0, col);
		String time = (String)mBlgasTable.getValueAt(1, col);
		if (date==null || time==null || date.length()==0 || time.length()==0) {
			db.message("Datum och/eller tidpunkt saknas");
			return;
		}
		if (action==GetScandiaAuth.ACTION.DELETE) {
			if (JOptionPane.showConfirmDialog(this, getText(300), "", JOptionPane.YES_NO_OPTION) != 0) return;
		}
		//making date and time from Millenium to scandiaformat
		pendingDateTime = GetScandiaAuth.scandiaDateFormat(date, time);
		pendingBlgasColumnToYaswa = col;
		pendingAction = action;
		try {
			//Skapa ett nytt meddelande med get_table
			SOAPMessage msg = GetScandiaAuth.getDiffGram("donorBloodGasVent", "DONORNUMBER", mAdPar.findData("scandianr"), true, true, mAdPar.sessionId);
			if (msg==null) {
				pendingDateTime = "";
				return;
			}
			GetScandiaAuth.callScandia(msg, this, GetScandiaAuth.Q.GET_BLGAS);
		} catch (Exception e) {
			pendingDateTime = "";
			db.message(e.toString());
		}
	}
	//***********************************************************************************************************************
	public void BlgasData_gotYaswaBlgasData(SOAPMessage response) {
		// Same matching, CHECK, delete and insert-or-update handling as the lab response handler,
		// with registration_date as the date key and no unit conversion of the sent values.
		String column_datetime = pendingDateTime;
		pendingDateTime = "";
		int column = pendingBlgasColumnToYaswa;
		GetScandiaAuth.ACTION action = pendingAction;
		if (GetScandiaAuth.decodeError(response)) {
			GetScandiaAuth.writeToString(response, true);
			GetScandiaAuth.closeMessage();
			return;
		}
		String s;
		try {
			if (mAdPar.sessionId.length() == 0) mAdPar.sessionId = GetScandiaAuth.extractSessionId(response);
			
			int isocount = 0;
			s = "/"+GetScandiaAuth.local_name("diffgram");
			XPath xpath = XPathFactory.newInstance().newXPath();
			Element element = (Element) xpath.evaluate(s, response.getSOAPPart().getDocumentElement(), XPathConstants.NODE);
			if (element!=null) {
				isocount = GetScandiaAuth.getIsoCount(element);
				if (isocount > 0) {
					NodeList scandia_donorBloodGasVent = element.getElementsByTagName("donorBloodGasVent");
					Element beforeData = null;
					int curNo = -1;
					for (int i=0; i<scandia_donorBloodGasVent.getLength(); i++) { //finns den i yaswa?
						String datestr = GetScandiaAuth.getFieldValue(scandia_donorBloodGasVent, i, "registration_date"); //localtime
						datestr = GetScandiaAuth.convertZuluToLocal(datestr); 
						if (db.removeNonNumbers(datestr).equals(db.removeNonNumbers(column_datetime))) {
							curNo = i;
							beforeData = (Element) scandia_donorBloodGasVent.item(i);
						}
					}
					// As in the lab handler, the local action turns into UPDATE when a match
					// exists, while the branches below test pendingAction.
					if (action==ACTION.INSERT) action = (curNo==-1) ? ACTION.INSERT : ACTION.UPDATE;
					
					SOAPPart updPart = response.getSOAPPart();
					//Make Message for replace one record
					SOAPMessage msg = GetScandiaAuth.makeSOAPRequest_scandia("setObject", mAdPar.sessionId);
					if (msg==null) return;
					SOAPElement objUpdate = GetScandiaAuth.construct_objUpdate(msg);
					Element diffgram = GetScandiaAuth.construct_diffgram(updPart, "donorBloodGasVent");
					Element isodata = GetScandiaAuth.construct_isodata(diffgram, updPart);
					Element before = GetScandiaAuth.construct_before(diffgram, updPart);
					Element blgasdata = null;
					
					if (pendingAction==ACTION.DELETE) {
						if (beforeData==null) {
							GetScandiaAuth.closeMessage();
							db.message("Denna kolumn finns inte i YASWA");
							return;
						}
						blgasdata = (Element) beforeData.cloneNode(false);
						before.appendChild(blgasdata.cloneNode(false)); //dubletten läggs i before-arean
					} else {
						if (pendingAction==ACTION.CHECK) {
							if (beforeData==null) {
								GetScandiaAuth.closeMessage();
								db.message("Denna kolumn finns inte i YASWA");
								return;
							}
							blgasdata = (Element) beforeData.cloneNode(false);
							String checkStr = BlgasData_checkYASWA(blgasdata);
							GetScandiaAuth.closeMessage();
							db.message(checkStr.length()==0 ? "Data stämmer med YASWA!" : checkStr);
							return;
						} else {
							//Slå ihop
							if (pendingAction==ACTION.INSERT) {
								blgasdata = GetScandiaAuth.construct_newdata(isodata, updPart, "donorBloodGasVent");
								blgasdata.setAttribute("DONORNUMBER", mAdPar.findData("scandianr")); //pk
								blgasdata.setAttribute("registration_date", GetScandiaAuth.convertLocalToZulu(column_datetime)); //pk
							} else {
								blgasdata = GetScandiaAuth.construct_newdata(isodata, before, beforeData);
							}
							// Sent cell values come straight from the table by
							// BlgasData_getTableValue, with no unit conversion.
							GetScandiaAuth.setAttrData(blgasdata, "PH", BlgasData_getTableValue(2, column), action);
							GetScandiaAuth.setAttrData(blgasdata, "PCO2", BlgasData_getTableValue(3, column), action);
							GetScandiaAuth.setAttrData(blgasdata, "PO2", BlgasData_getTableValue(4, column), action);
							GetScandiaAuth.setAttrData(blgasdata, "BE", BlgasData_getTableValue(5, column), action);
							GetScandiaAuth.setAttrData(blgasdata, "SAT", BlgasData_getTableValue(7, column), action);
							GetScandiaAuth.setAttrData(blgasdata, "FIO2", BlgasData_getTableValue(8, column), action);
							GetScandiaAuth.setAttrData(blgasdata, "PEEP", BlgasData_getTableValue(9, column), action);
						}
					}
					objUpdate.addChildElement((SOAPElement)diffgram);
					msg.saveChanges();
					GetScandiaAuth.callScandia(msg, this, GetScandiaAuth.Q.SAVE_BLGAS);
				}
				GetScandiaAuth.closeMessage();
			}
		} catch (XPathExpressionException e) {
			GetScandiaAuth.closeMessage();
			db.message(e.toString());
		} catch (SOAPException e) {
			GetScandiaAuth.closeMessage();
			db.message(e.toString());
		}
	}
	//***********************************************************************************************************************
	public String BlgasData_checkYASWA(Element labdata) {
		// Compares the seven imported blood-gas fields of one remote record with the stored cells
		// of the pending column, without unit conversion; an empty result means all agree.
		String checkStr = "", v1, v2;
		// Pending table column minus 1 gives the list position.
		int curCol = pendingBlgasColumnToYaswa-1; //curCol i hash-data

		v1 = labdata.getAttribute("PH");
		v2 = TableData_getHashValue(blgasDataHash, 2, curCol);
		checkStr += StatFunc.checkLab("pH", v2, v1, StatFunc.DATATYPE.FLOAT, 2);
		
		v1 = labdata.getAttribute("PCO2");
		v2 = TableData_getHashValue(blgasDataHash, 3, curCol);
		checkStr += StatFunc.checkLab("pCO2", v2, v1, StatFunc.DATATYPE.FLOAT, 1);
		
		v1 = labdata.getAttribute("PO2");
		v2 = TableData_getHashValue(blgasDataHash, 4, curCol);
		checkStr += StatFunc.checkLab("pO2", v2, v1, StatFunc.DATATYPE.FLOAT, 1);
		
		v1 = labdata.getAttribute("BE");
		v2 = TableData_getHashValue(blgasDataHash, 5, curCol);
		checkStr += StatFunc.checkLab("BE", v2, v1, StatFunc.DATATYPE.FLOAT, 1);
		
		v1 = labdata.getAttribute("SAT");
		v2 = TableData_getHashValue(blgasDataHash, 7, curCol);
		checkStr += StatFunc.checkLab("Saturation", v2, v1, StatFunc.DATATYPE.FLOAT, 0);
		
		v1 = labdata.getAttribute("FIO2");
		v2 = TableData_getHashValue(blgasDataHash, 8, curCol);
		checkStr += StatFunc.checkLab("FiO2", v2, v1, StatFunc.DATATYPE.FLOAT, 0);
		
		v1 = labdata.getAttribute("PEEP");
		v2 = TableData_getHashValue(blgasDataHash, 9, curCol);
		checkStr += StatFunc.checkLab("PEEP", v2, v1, StatFunc.DATATYPE.FLOAT, 0);
		
		return checkStr;
	}
	//***********************************************************************************************************************
	public void BlgasData_dataSavedInYaswa(SOAPMessage response) {
		// Same result handling and delete cleanup as LabData_dataSavedInYaswa, for blgasdata.
		if (GetScandiaAuth.decodeError(response)) {
			GetScandiaAuth.writeToString(response, true);
			return;
		}
		db.message("Data uppdaterades i YASWA");
		if (pendingAction==ACTION.DELETE) {
			int rows = mBlgasTable.getRowCount();
			for (int i=0; i<rows; i++) {
				Point pt = new Point(i, pendingBlgasColumnToYaswa);
				if (blgasDataXtra.containsKey(pt)) {
					String s = blgasDataXtra.get(pt);
					if (s.startsWith("YASWA")) blgasDataXtra.remove(pt);
				}
			}
			
			String s = "";
			s = sql.updSQLstr_str(s, "blgasdata", mAdPar.findData("blgasdata"), this.TableData_makeStr(mBlgasTable, true));
			if (s.length()>0) {
				s="update PU.dbo.ddonor_bas set "+s;
				s += ", tstamp=(select getdate()), cc=cc+1";
				s += " where id="+mAdPar.curId;
				
				s = App.sendDatabase(s);
				if (s.length()>0) db.message(s);
				
				mAdPar.getData();
			}
		}
		return;
	}
	//***********************************************************************************************************************
	public String BlgasData_getTableValue(int row, int col) {
		// No unit conversion for blood gases; a null cell gives an empty string.
		String v = (String)mBlgasTable.getValueAt(row, col);
		return v!=null ? v : "";
	}
	//***********************************************************************************************************************
	public void BlgasData_mergeData(Hashtable<String, ArrayList<String>> blgasData) { //sorteras senare...
		// Same merge and write flow as LabData_mergeData, with blood-gas codes mapped to blood-gas
		// labels.
		AdPanelBas.blockUpdate = true;

		try {
			Set<String> keys = blgasData.keySet();
			for (String key:keys) {
				int row = TableData_getRowFromDate(key, blgasDataHash); //strängen skall innehålla både datum och tid
				//Här är ingen kolumn skapad i datafönstret
				if (row==-1) { //NY RAD
					BlgasData_makeNewRowInHash(key.substring(0,8), key.substring(8,10)+":"+key.substring(10));
					row = blgasDataHash.get(0).size()-1;
				}
				//Fyll med data
				ArrayList<String> listdata = blgasData.get(key);
				for (int i=0; i<listdata.size(); i++) {
					String[] detaljer = listdata.get(i).split(":");
					if (detaljer.length>=4) {
						if (detaljer[0].equals("NPU12474")) { //pH
							BlgasData_insertSDVdata("pH", row, detaljer); 
						}	else if (detaljer[0].equals("NPU08977")) { //pO2
							BlgasData_insertSDVdata("pO2", row, detaljer); 
						}	else if (detaljer[0].equals("NPU01470")) { //pCO2
							BlgasData_insertSDVdata("pCO2", row, detaljer); 
						}	else if (detaljer[0].equals("NPU03943")) { //Laktat, ev: NPU03944 Lactate
							BlgasData_insertSDVdata("Laktat", row, detaljer); 
						}	else if (detaljer[0].equals("NPU03815")) { //BE
							BlgasData_insertSDVdata("BE", row, detaljer); 
						}	else if (detaljer[0].equals("NPU02410")) { //Standardbikarbonat
							BlgasData_insertSDVdata("Standardbik", row, detaljer); 
						}	else if (detaljer[0].equals("NPU28309")) { //HB
							BlgasData_insertSDVdata("Hb", row, detaljer); 
						}	else if (detaljer[0].equals("NPU02192")) { //Gluk
							BlgasData_insertSDVdata("Glc", row, detaljer); 
						}	else if (detaljer[0].equals("NPU03429")) { //Na
							BlgasData_insertSDVdata("Na", row, detaljer); 
						}	else if (detaljer[0].equals("NPU03230")) { //K
							BlgasData_insertSDVdata("K", row, detaljer); 
						}	else if (detaljer[0].equals("NPU03944") || detaljer[0].equals("NPU03943")) { //Laktat/Lactate
							BlgasData_insertSDVdata("Laktat", row, detaljer);
						}
					}
				}
			}
			String nlab = TableData_makeStr(blgasDataHash, colBlgasNameHash, blgasDataXtra, true);
			if (nlab.equals("DATA_ERROR")) return;
			String sndstr="update PU.dbo.ddonor_bas set ";
			sndstr+="blgasdata='"+nlab.replace("'", "''")+"'";
			sndstr+=",cc=cc+1";
			sndstr+=" where id="+mAdPar.curId;
			sndstr = App.sendDatabase(sndstr);
			AdPanelBas.blockUpdate = false;
			mAdPar.getData();
		} catch (Exception e) {
			db.message(e.toString());
			AdPanelBas.blockUpdate = false;
		}
		
	}
	//***********************************************************************************************************************
	private void BlgasData_makeNewRowInHash(String date, String time) {
		// Appends a blood-gas sampling column, as LabData_makeNewRowInHash does for the lab lists.
		if (blgasDataHash.containsKey(0)==false) blgasDataHash.put(0, new ArrayList<String>());
		blgasDataHash.get(0).add(date);
		if (blgasDataHash.containsKey(1)==false) blgasDataHash.put(1, new ArrayList<String>());
		blgasDataHash.get(1).add(time);
		for (int i=0; i<colBlgasNameHash.size(); i++) {
			if (blgasDataHash.containsKey(2+i)==false) blgasDataHash.put(2+i, new ArrayList<String>());
			blgasDataHash.get(2+i).add("");
		}
	}
	//***********************************************************************************************************************
	private boolean BlgasData_insertSDVdata(String colName, int row, String detaljer[]) {
		// Same placement and extra-text rule as LabData_insertSDVdata.
		if (colBlgasNameHash.containsKey(colName)==false) return false; //vilken kolumn ska data i?
		int col = colBlgasNameHash.get(colName);
		ArrayList<String> curRowData = blgasDataHash.get(col); //hämta datakolumen
		if (curRowData.size()<=row) return false; //finns inte den raden? smäll!
		
		curRowData.set(row, detaljer[1]);
		
		Point p = new Point(col, row+1); //efter den rubrik som rad är 0
		String xtra = detaljer[2]+" ref: "+detaljer[3]+" ["+detaljer[0]+"]";
		if (blgasDataXtra.contains(p)) {
			blgasDataXtra.replace(p, xtra);
		} else {
			blgasDataXtra.put(p, xtra);
		}
		return true;
	}
	
	
	//***********************************************************************************************************************
	public boolean VirusData_ImportScandia(NodeList nodeList, String date, String kommentar) {
		// Writes remote virus serology results for one date into PU.dbo.virusSerologi, reusing the
		// row for this id and date or inserting one, then counts cc up on ddonor_bas. Returns
		// false when the date is shorter than 10 characters, no id is known, no row could be found
		// or made, or nothing is there to write.
		date = GetScandiaAuth.convertZuluToLocal(date, true);
		if (date.length()<10) return false;
		date = date.substring(0,10);
		String idStr = mAdPar.findData("id");
		// Falls back to the parent's scandia_uidStr when the loaded record has no id.
		if (idStr.length()==0) idStr = mAdPar.scandia_uidStr;
		if (idStr.length()==0) return false;
		
		// Looks for an existing row; only digits of the answer are kept, so an empty result means
		// none was found.
		String uid = "select uid from PU.dbo.virusSerologi where id="+idStr;
		uid += " and date='"+date+"'";
		uid = App.sendDatabase(uid);
		uid = db.removeNonNumbers(uid.trim());
		if (uid.length()==0) {
			// With nocount off, scope_identity() returns the new row's uid in the same round trip.
			uid = "set nocount off;";
			uid+="insert into PU.dbo.virusSerologi (id,date,cc) values ("+idStr+",'"+date+"',1)";
			uid += "select scope_identity();";
			uid = App.sendDatabase(uid);
			uid = db.removeNonNumbers(uid.trim());
		}
		if (uid.length()==0) return false;
		
		String code, result, s="";
		// Builds the SET list; for example CODE 'HIVab' with RESULT_CODE '+' gives HIV='P', while
		// 'ND' or an unknown result gives HIV=null.
		for (int i=0; i<nodeList.getLength(); i++) {
			code = GetScandiaAuth.getFieldValue(nodeList, i, "CODE");
			code = scandia_convertCode(code);
			if (code.length()==0) continue;
			result = GetScandiaAuth.getFieldValue(nodeList, i, "RESULT_CODE");
			result = scandia_convertCodeResult(result);
			if (s.length()>0) s += ",";
			s += code+"=";
			s += result.length()>0 ? result : "null";
		}
		// The comment is quoted by doubling single quotes.
		if (kommentar.length()>0) {
			if (s.length()>0) s += ",";
			s += "komm='"+kommentar.replace("'", "''")+"'";
		}
		
		if (s.length()==0) return false;
		
		// anv='YASWA' records who wrote the row; ddonor_bas gets cc + 1 in the same batch.
		String sndstr="update PU.dbo.virusSerologi set "+s;
		sndstr += ",tstamp=(select getDate()), anv='YASWA' where uid="+uid+";";
		sndstr += "update PU.dbo.ddonor_bas set cc=cc+1 where id="+idStr+";";
		
		sndstr = App.sendDatabase(sndstr);
		// Returns true once the statements were sent; the outcome of db.gotERROR does not change
		// the return value.
		db.gotERROR(sndstr);
		return true;
	}
	//***********************************************************************************************************************
	private String scandia_convertCode(String kod) {
		// Maps a remote code to a virusSerologi column name; codes returned unchanged keep their
		// name, while 'StroAb' and any unlisted code give an empty string, which the caller skips.
		if (kod.equals("CMV")) return kod;
		if (kod.equals("EBV")) return kod;
		if (kod.equals("HSV")) return kod;
		if (kod.equals("VZV")) return kod;
		
		if (kod.equals("HCV")) return kod;
		if (kod.equals("HDV")) return kod;
		if (kod.equals("EBV")) return kod;
		if (kod.equals("HBsAg")) return kod;
		
		if (kod.equals("HIVab")) return "HIV";
		if (kod.equals("HIVag")) return "HIVrna";
		if (kod.equals("CovAb")) return "anti_covid19";
		if (kod.equals("Covid")) return "covid19RNA";
		if (kod.equals("HBsAb")) return "antiHBs";
		if (kod.equals("HBc")) return "antiHBc";
		if (kod.equals("HCVAg")) return "HCVpcr";
		if (kod.equals("MV")) return "Morbilli";
		if (kod.equals("TOXO")) return "toxoplasmos";
		if (kod.equals("LUES")) return "lues";
		if (kod.equals("StroAb")) return "";
		
		return "";
	}
	//***********************************************************************************************************************
	private String scandia_convertCodeResult(String result) {
		// Returns a quoted SQL literal for direct splicing; an empty string makes the caller write
		// null.
		switch (result) {
		case "+":
			return "'P'";
		case "-":
			return "'N'";
		case "?":
			return "'B'";
		case "ND":
			return "";
			
		}
		return "";
	}
	//***********************************************************************************************************************
	private Comparator<scandiaOrder> datetime_comp = new Comparator<scandiaOrder>() {
		// Orders scandiaOrder items by their datetime text read as a long; empty or non-digit text
		// throws NumberFormatException.
		public int compare(scandiaOrder item1, scandiaOrder item2) {
			Long v1 = Long.parseLong(item1.datetime);
			Long v2 = Long.parseLong(item2.datetime);

			return (v1.compareTo(v2));

		}
	};

	
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	private boolean testIfCorrectLabel(int i, String val, boolean isLab) {
		// True when val equals the Swedish or the English label expected at row i, whatever the
		// current language, so records saved in either language keep their reference tooltips.
		if (isLab) {
			if (i>LAB_NO_FIXED_ROWS) return false;
			if (val.equals(getText(10+i, "SWE"))) return true;
			if (val.equals(getText(10+i, "ENG"))) return true;
		} else {
			if (i>BLGAS_NO_FIXED_ROWS) return false;
			if (val.equals(getText(48+i, "SWE"))) return true;
			if (val.equals(getText(48+i, "ENG"))) return true;
		}
		return false;
		
	}
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	private void clearLabTable(int cols) {
		// Replaces the lab model with an empty 40-row one cols wide, where -1 means current width
		// plus one and anything below 6 becomes 6, then writes the fixed labels back.
		// colLabNameHash and both lab maps are left as they were. The model's isCellEditable is
		// bypassed while the JTable subclass overrides that method without delegating.
		if (cols==-1) cols = mLabTable.getColumnCount()+1;
		if (cols<6) cols = 6;
		TableModel modelLab = new DefaultTableModel(40, cols) {
			private static final long serialVersionUID = -3280990762488887318L;
			public boolean   isCellEditable(int row, int column) { 
				if (column==0 && row<LAB_NO_FIXED_ROWS) { //1:a kolumnen är inte ändringsbar för de fasta raderna
					return false;
				} else {
					return true; 
				}
			}
		};
		mLabTable.setModel(modelLab);
		for (int i=0; i<mLabTable.getRowCount(); i++) {
			for (int j=0; j<mLabTable.getColumnCount(); j++) {
				mLabTable.setValueAt(null, i, j);
			}
		}
		for (int i=0; i<LAB_NO_FIXED_ROWS; i++) {
			mLabTable.setValueAt(getText(10+i), i, 0);
		}
	}
	//***********************************************************************************************************************
	private void blgas_clearTable(int cols) {
		// Blood-gas counterpart with 18 rows and at least 8 columns, so clearGUI's 7 becomes 8.
		if (cols==-1) cols = mBlgasTable.getColumnCount()+1;
		if (cols<8) cols = 8;
		TableModel modelBlgas = new DefaultTableModel(18, cols) {
			private static final long serialVersionUID = 6769162653887545805L;
			public boolean   isCellEditable(int row, int column) { 
				if (column==0) { //1:a kolumnen är inte ändringsbar 
					return false;
				} else {
					return true; 
				}
			}
		};
		mBlgasTable.setModel(modelBlgas);
		for (int i=0; i<mBlgasTable.getRowCount(); i++) {
			for (int j=0; j<mBlgasTable.getColumnCount(); j++) {
				mBlgasTable.setValueAt(null, i, j);
			}
		}
		for (int i=0; i<2; i++) {
			mBlgasTable.setValueAt(getText(10+i), i, 0);
		}
		for (int i=2; i<BLGAS_NO_FIXED_ROWS; i++) {
			mBlgasTable.setValueAt(getText(48+i), i, 0);
		}
	}
	//***********************************************************************************************************************
	private String TableData_sort2(String data) { //data={labdata|blgasdata}
		// Returns stored labdata or blgasdata, as named by data, with its sampling columns sorted
		// by date then time, ending in ';' but not masked. It shows getText(115) and returns an
		// empty string when the tables hold unsaved changes.
		if (updFlikData("").length()>0) {
			db.message(getText(115));
			return "";
		}
		String s = rasDB.demaskTabReturn(mAdPar.findData(data));
		s = db.restoreMacString(s);
		if (s.length()>0) s = s.substring(0, s.length()-1); //bort med ;
		rasDB rDb = new rasDB(s);
		if (rDb.countRows()==0) return ""; //inga data
		
		ArrayList<labSortItem> arr = new ArrayList<labSortItem>();
		for (int i=1; i<rDb.countFields(0); i++) { //datum & tid
			String ps = rasDB.removeNonNumbers(rDb.getField(0, i)); //0=datum
			// An empty date gets 999999, smaller than any eight-digit date such as 20200311, so
			// undated columns sort first; an empty time gets 9999, after any four-digit time.
			int z1 = ps.length()==0 ? 999999 : Integer.parseInt(ps);
			ps = rasDB.removeNonNumbers(rDb.getField(1, i)); //1=tid
			int z2 = ps.length()==0 ? 9999 : Integer.parseInt(ps);
			arr.add(new labSortItem(i, z1, z2));
		}
		Collections.sort(arr, comp);
		String ps = "";
		int g = arr.size();
		for (int j=0; j<rDb.countRows(); j++) {
			ps += rDb.getField(j, 0) + '\t';
			for (int i=0; i<g; i++) {
				ps += rDb.getField(j, arr.get(i).col);
				ps += (i==g-1 ? '\r' : '\t');
			}
		}
		if (ps.length()>0) ps+=';';
		return ps;
	}
	//***********************************************************************************************************************
	private String TableData_savesort(String s) {
		// Same column sort for already built text; both TableData_makeStr versions call it before
		// masking when sort is true, so saved text has its columns in date and time order.
		if (s.length()>0) s = s.substring(0, s.length()-1); //bort med ;
		rasDB rDb = new rasDB(s);
		if (rDb.countRows()==0) return ""; //inga data
		
		ArrayList<labSortItem> arr = new ArrayList<labSortItem>();
		for (int i=1; i<rDb.countFields(0); i++) { //datum & tid
			String ps = rasDB.removeNonNumbers(rDb.getField(0, i)); //0=datum
			int z1 = ps.length()==0 ? 999999 : Integer.parseInt(ps);
			ps = rasDB.removeNonNumbers(rDb.getField(1, i)); //1=tid
			int z2 = ps.length()==0 ? 9999 : Integer.parseInt(ps);
			arr.add(new labSortItem(i, z1, z2));
		}
		Collections.sort(arr, comp);
		String ps = "";
		int g = arr.size();
		for (int j=0; j<rDb.countRows(); j++) {
			ps += rDb.getField(j, 0) + '\t';
			for (int i=0; i<g; i++) {
				ps += rDb.getField(j, arr.get(i).col);
				ps += (i==g-1 ? '\r' : '\t');
			}
		}
		if (ps.length()>0) ps+=';';
		return ps;
	}
	//***********************************************************************************************************************
	private Comparator<labSortItem> comp = new Comparator<labSortItem>() {
		// Orders by date, and on the same date by time, so the earlier time goes further left.
		public int compare(labSortItem item1, labSortItem item2) {
			if (item1.d==item2.d) return (item1.t > item2.t ? 1 : -1); //samma dag men olika tid? Sätt den med lägst tid länst till vänster
			return (item1.d > item2.d ? 1 : -1); //sortera efter datum

		}
	};
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	public void signVirus() {
		// After the user confirms with Yes (0), stamps virus_sign with the login unit followed by
		// the user name, sets virus_tidp to the server time, counts cc up and reloads the record.
		if (JOptionPane.showConfirmDialog(this, iSmartApp.getText(110, "")) != 0) return;

		String s = "update PU.dbo.ddonor_bas set ";
		s += "virus_sign='"+App.loginData.unit+iSmartApp.getUser()+"'";
		s += ", virus_tidp=(select getdate()), cc=cc+1";
		s += " where id="+mAdPar.curId;
		
		s = App.sendDatabase(s);
		mAdPar.getData();
	}
	public void scanVirus() {
	}
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	public String TableData_getHashValue(Hashtable<Integer, ArrayList<String>> hash, int row, int col) {
		// Cell text from a row list with any '#' suffix removed; empty when the row or position is
		// missing.
		String s = TableData_getValue(hash, row, col);
		if (s.length()==0) return "";
		int z = s.indexOf('#');
		if (z!=-1) s = s.substring(0, z); //ta bort #YASWA
		return s;
	}
	/**
	 * Empty string for a missing row key or a position past the list end.
	 */
	public String TableData_getValue(Hashtable<Integer, ArrayList<String>> hash, Integer i, int j) {
		if (hash.containsKey(i)==false) return "";
		ArrayList<String> arr = hash.get(i);
		if (j>=arr.size()) return "";
		return arr.get(j);
	}
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	public ArrayList<String> TableData_getValues(Hashtable<Integer, ArrayList<String>> hash, Integer i) {
		// Returns the live list when present, so callers that add to it change the map; otherwise
		// a new empty list that the map does not hold.
		if (hash.containsKey(i)==false) return new ArrayList<String>();
		return hash.get(i);
	}
	/**
	 * Reverse lookup of a row label by row index, empty when none matches. The == compares Integer
	 * objects, which matches here because autoboxing caches values from -128 to 127 and row
	 * indices stay below 40.
	 */
	public String TableData_getColNameFromIndex(Hashtable<String, Integer> namehash, Integer x) {
		Set<String> keyset = namehash.keySet();
		for (String key:keyset) {
			if (namehash.get(key)==x) return key;
		}
		return "";
	}
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	public static int TableData_getRowFromDate(String dateTime, Hashtable<Integer, ArrayList<String>> hash) { //2020031109:45
		// Returns the list position whose date plus time digits equal the first 12 digits of
		// dateTime, or -1. Example: '2020031109:45' becomes 202003110945 and matches date
		// '2020-03-11' with time '09:45'.
		dateTime = db.removeNonNumbers(dateTime);
		// Fewer than 12 digits cannot name a column.
		if (dateTime.length()<12) return -1;
		if (dateTime.length()>12) dateTime = dateTime.substring(0, 12);
		if (hash.containsKey(0)==false || hash.containsKey(1)==false) return -1;
		ArrayList<String> dates = hash.get(0);
		ArrayList<String> times = hash.get(1);
		String datetimestr = "";
		for (int i=0; i<dates.size(); i++) {
			datetimestr = db.removeNonNumbers(dates.get(i));
			if (times.size()>i) datetimestr += db.removeNonNumbers(times.get(i));
			if (dateTime.equals(datetimestr)) return i;
		}
		return -1;
	}
	//***********************************************************************************************************************
	private void TableData_makeScandiaEntry(Hashtable<Integer, ArrayList<String>> hash, String value, int idx, int row, String xdata) {
		// Writes one imported value into row idx at list position row, or appends when row is -1.
		// A value is only placed after checking that the existing cell is not tagged by another
		// source.
		ArrayList<String> data = TableData_getValues(hash, idx);
		if (row!=-1 && data.size()>row) { //finns redan en cell
			String oldValue = data.get(row);
			// A cell with a '#' tag lacking '#YASWA' came from elsewhere and is left untouched.
			if (oldValue.indexOf('#')!=-1 && oldValue.indexOf("#YASWA")==-1) return; //låst, men inte av YASWA
		}
		// Non-empty values get '#YASWA' or '#' plus xdata; the import's xdata texts start with
		// 'YASWA ', so both forms keep cells editable. An empty value overwrites with an empty
		// cell.
		if (value.length()!=0) value += xdata.length()==0 ? "#YASWA" : "#"+xdata;
		if (row==-1) {
			data.add(value);
			hash.put(idx, data); //ny kolumn
		} else {
			data.set(row, value);
		}
	}
	//***********************************************************************************************************************
	public String TableData_makeStr(JTable tab, boolean sort) {
		// Serialises a table in stored format: only columns 1 onward holding a non-empty cell are
		// kept, rows with an empty label are skipped, and each cell gets '#' plus its extra text
		// unless that is a lock text. With sort the columns go into date and time order; the
		// result is Mac-adjusted and masked, or empty when no data column exists.
		String s = "";
		int rows = tab.getRowCount();
		int cols = tab.getColumnCount();
		if (rows<=0 || cols<=0) return "";

		ArrayList<Integer> colWdata = new ArrayList<Integer>();
		for (int i=1; i<cols; i++) {
			for (int j=0; j<rows; j++) {
				Object obj = tab.getValueAt(j, i);
				if (obj!=null && ((String)obj).length()>0) {
					colWdata.add(Integer.valueOf(i));
					// Setting j to rows ends this column's scan at its first non-empty cell.
					j = rows;
				}
			}
		}
		if (colWdata.size()==0) return ""; //bara 1 kolumn med data...
		int i, j, tot = colWdata.size();
		for (i=0; i<rows; i++) {
			Object obj = tab.getValueAt(i, 0);
			String ps = obj==null ? "" : (String)obj;
			if (ps.length()>0) {
				s += (ps + '\t');
				for (j=0; j<tot; j++) {
					obj = tab.getValueAt(i, colWdata.get(j));
					// A null cell adds nothing but its separator.
					if (obj instanceof String) {
						String fulldata = (String)obj;
						Point pt = new Point(i, colWdata.get(j));
						// tab is compared by identity to choose the matching extra-text map; other
						// tables get no suffixes.
						if (tab==mLabTable && labDataXtra.containsKey(pt)) {
							String xtra = labDataXtra.get(pt);
							if (!xtra.startsWith("Låst av")) fulldata += "#"+xtra;
						} else if (tab==mBlgasTable && blgasDataXtra.containsKey(pt)) {
							String xtra = blgasDataXtra.get(pt);
							if (!xtra.startsWith("Låst av")) fulldata += "#"+xtra;
						}
						s += fulldata;
					}
					s += (j < tot-1 ? '\t' : '\r');
				}
			}
		}
		if (s.length()>0) s += ';';
		if (sort) s = TableData_savesort(s); //sortera data
		s = db.adjustMacString(s); 
		s = db.maskTabReturn(s);
		return s;
	}
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	public String TableData_makeStr(Hashtable<Integer, ArrayList<String>> datahash, Hashtable<String, Integer> namehash, Hashtable<Point, String> xdata, boolean sort) {
		// Same output built from row lists: rows counts row keys, which must run from 0 without
		// gaps, and cols is the length of the date list. datamatris[column][row] transposes the
		// lists, and only columns with a non-empty cell below the date row are kept.
		String s = "";
		int rows = datahash.size();
		int cols = datahash.get(0).size();
		if (rows<=0 || cols<=0) return "";

		String datamatris[][] = new String[cols][rows];
		for (int i=0; i<rows; i++) {
			ArrayList<String> coldata = datahash.get(i);
			for (int j=0; j<coldata.size(); j++) {
				datamatris[j][i] = coldata.get(j);
			}
		}
		ArrayList<Integer> colWithdata = new ArrayList<Integer>();
		for (int i=0; i<cols; i++) {
			for (int j=1; j<rows; j++) {
				String cell = datamatris[i][j];
				if (cell!=null && cell.length()>0) {
					colWithdata.add(i);
					j = rows;
				}
			}
		}
		if (colWithdata.size()==0) return ""; //bara 1 kolumn med data...
		int tot = colWithdata.size();
		for (int i=0; i<rows; i++) {
			String ps = TableData_getColNameFromIndex(namehash, i);
			if (ps.length()>0) {
				s += (ps + '\t');
				for (int j=0; j<colWithdata.size(); j++) {
					String data = datamatris[colWithdata.get(j)][i];
					// Extra text is looked up at Point(row, j + 1), where j counts kept columns,
					// so it lines up with table columns when no empty column comes before.
					Point pt = new Point(i, j+1);
					if (xdata.containsKey(pt)) {
						String xtra = xdata.get(pt);
						if (!xtra.startsWith("Låst av")) data += "#"+xtra;
					}
					s += data; 
					s += (j < tot-1 ? '\t' : '\r');
				}
			}
		}
		if (s.length()>0) s += ';';
		if (sort) s = TableData_savesort(s); //sortera data
		s = db.adjustMacString(s); 
		s = db.maskTabReturn(s);
		return s;
	}
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	public String printInfo() {
		// Builds print text: a virus serology heading, both tables as shown on screen, and the lab
		// comment from lab_komm.
		String txt = rasHtmlViewer.addStringForPrinting(null, getText(2), true, 2);
		//relevanta data.
		txt += iSmartApp.addTableForPrinting(getText(11)+":", mLabTable, false, true, 1);
		txt += iSmartApp.addTableForPrinting(getText(195), mBlgasTable, false, true, 1);
		String ps = db.restoreMacString(rasDB.demaskTabReturn(mAdPar.findData("lab_komm")));
		txt += rasHtmlViewer.addStringForPrinting(App.localize("comments")+":", ps, false, 1);
		return txt;
	}
	/**
	 * Writes this tab to a PDF document: a virus serology heading, lab and blood-gas tables from
	 * stored text, the urine stick text from flik01 and the lab comment.
	 */
	public void addPdf(Document d) throws DocumentException {
		com.itextpdf.text.Font f1 = App.pdf_f1;
		com.itextpdf.text.Font f2 = App.pdf_f2;
		com.itextpdf.text.Font f3 = App.pdf_f3;
		
		Paragraph p = new Paragraph();
		PdfEditor.addChunk(p, getText(2)+": ", f1, "", f2, 0, 1); //rubrik virusserologi:
		d.add(p);

		String ps = db.demaskTabReturn(db.restoreMacString(mAdPar.findData("labdata")));
		db dB = new db(ps); //labdata
		if (dB.countRows()>0) {
			p = new Paragraph();
			PdfEditor.addChunk(p, getText(1)+": ", f1, "", f2, 0, 1); //rubrik labdata:
			d.add(p);
			
			String colstrs[] = make1stRowToPdf(dB);
			int datacols = colstrs.length-1;
			// Seven data columns go in each PDF table: 10 columns give iter 2, with 7 then 3; 14
			// give iter 3, and the last table has only the label column.
			int iter = (datacols/7) + 1;
			for (int i=0; i<iter; i++) {
				int data_remain = datacols>7 ? 7 : datacols;
				datacols -= data_remain;
				// Every data column is 58 points wide; the label column is 65 here and 75 for
				// blood gases.
				float[] collen = makeFloatArray(data_remain+1, 58);
				collen[0] = 65;
				String[] ss = new String[data_remain+1];
				ss[0] = colstrs[0];
				for (int j=0; j<data_remain; j++) {
					ss[j+1] = colstrs[7*i+j+1];
				}
				PdfPTable tab = new PdfPTable(data_remain+1);
				tab.setHorizontalAlignment(PdfPTable.ALIGN_LEFT);
				tab.setTotalWidth(collen);
				tab.setLockedWidth(true);
				
				PdfEditor.add1stRow(tab, ss);
				// Data start at column 1 + 7i, so each table continues where the previous one
				// stopped.
				addRest(tab, dB, 1+7*i, data_remain); //start in row 1, col 1
				d.add(tab);
			}
		}

		ps = db.demaskTabReturn(db.restoreMacString(mAdPar.findData("blgasdata")));
		dB = new db(ps); //blgasdata
		if (dB.countRows()>0) {
			p = new Paragraph();
			PdfEditor.addChunk(p, getText(70)+" ", f1, "", f2, 0, 1); //rubrik arteriell blodgas:
			d.add(p);
			
			String colstrs[] = make1stRowToPdf(dB);
			int datacols = colstrs.length-1;
			int iter = (datacols/7) + 1;
			for (int i=0; i<iter; i++) {
				int data_remain = datacols>7 ? 7 : datacols;
				datacols -= data_remain;
				float[] collen = makeFloatArray(data_remain+1, 58);
				collen[0] = 75;
				String[] ss = new String[data_remain+1];
				ss[0] = colstrs[0];
				for (int j=0; j<data_remain; j++) {
					ss[j+1] = colstrs[7*i+j+1];
				}
				PdfPTable tab2 = new PdfPTable(data_remain+1);
				tab2.setHorizontalAlignment(PdfPTable.ALIGN_LEFT);
				tab2.setTotalWidth(collen);
				tab2.setLockedWidth(true);
				PdfEditor.add1stRow(tab2, ss);
				addRest(tab2, dB, 1+7*i, data_remain);
				d.add(tab2);
			}
		}
		
		
		p = new Paragraph();
		PdfEditor.addChunk(p, rasUrinsticka.getText(10)+": ", f1, mAdPar.flik01.uSticka.getTextForPrinting(), f2, 0, 1); //rubrik Urinstick:
		d.add(p);
		
		p = new Paragraph();
		PdfEditor.addChunk(p, lang.get(71)+": ", f1, db.restoreMacString(db.demaskTabReturn(mAdPar.findData("lab_komm"))), f2, 0, 1); //kommentar:
		d.add(p);
	}
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	private String[] make1stRowToPdf(db dB) {
		// Header cells for the PDF: row 0 of the stored text, with every non-empty field after the
		// label formatted by date.formatDate.
		String[] colstrs = new String[dB.countFields(0)];
		for (int i=0; i<colstrs.length; i++) {
			colstrs[i] = dB.getField(0, i);
			if (i>0 && colstrs[i]!=null && colstrs[i].length()>0) { //datum i datetime-format
				colstrs[i] = date.formatDate(colstrs[i], 1);
			}
		}
		return colstrs;
	}
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	public static void addRest(PdfPTable t, db dB, int startcol, int totcol) { //dB = en turdata, t = tabell att addera data till
		// Adds rows 1 onward to a PDF table: label, then totcol cells from startcol, in 8-point
		// italic Courier. It stops at a row whose label is ';'; addPdf parses its text without
		// removing the trailing ';'.
		com.itextpdf.text.Font f3 = FontFactory.getFont(FontFactory.COURIER, 8, BaseColor.BLACK);
		f3.setStyle(com.itextpdf.text.Font.ITALIC);
		String ps;
		int i, j, rows = dB.countRows();
		for (i=1; i<rows; i++) {
			ps = dB.getField(i, 0);
			if (ps == null) ps = "";
			if (ps.equals(";")) return;
			t.addCell(new Phrase(ps, f3));
			for (j=startcol; j<startcol+totcol; j++) {
				ps = dB.getField(i, j);
				if (ps == null) ps = "";
				t.addCell(new Phrase(ps, f3));
			}
		}
	}
	//***********************************************************************************************************************
	private float[] makeFloatArray(int z, float v) {
		// Array of z copies of v, used for equal PDF column widths.
		float[] f = new float[z];
		for (int i=0; i<z; i++) {
			f[i] = v;
		}
		return f;
	}
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	@Override
	public void makeGUI() {
		// Lays out the tab with absolute positions. The lab grid comes first, then the blood-gas
		// label at x 515, then the blood-gas grid placed relative to that label, then the virus
		// panel 5 pixels below the blood-gas button; this order is needed because each step reads
		// the positions of earlier components.
		setLocation(0, 0);
		setLayout(null);
		Font f = App.mF9;
        Font f3 = App.mF10b;
		String text;
		
		LabData_makeGUI();
		
		text = getText(70);
        int y = 7;
		mBlgasTxt = gui.makeJLabel(text, 515, y, -1, 18, f3, false, this, null);

        BlgasData_makeGUI();
		y = mAddColBlgas.getY()+mAddColBlgas.getHeight()+5;
		
		add(mVirus = new Virus(this, Virus.VIRUSMODE.DDONOR, gui.mF10));
		mVirus.setLocation(new Point(515, y));
		mVirus.setSize(new Dimension(720, 215));
		
		// Preferred height ends 30 pixels below the lab button so the scroll pane covers the full
		// grid.
		setPreferredSize(new Dimension(520, mAddColLab.getY()+30)); //redan klart med alla komponenter
		
		// The tab wraps this panel in a scroll pane and uses getText(200) as tooltip.
		mAdPar.mNedreTab.addTab(getText(1), null, new rasScrollPane(this),getText(200));
	}
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	private scandiaLabRecord makeLabRecordToScandia() {
		// Collects admission and last values of selected lab rows into a scandiaLabRecord. Only
		// sampling columns strictly after the admission stamp count, sorted by date and time;
		// labels are matched in the current language. The first non-empty value after admission
		// and the last one are divided by per-analyte factors.
		scandiaLabRecord record = new scandiaLabRecord();
		String ps = rasDB.demaskTabReturn(mAdPar.findData("labdata"));
		if (ps.length()>0) ps = ps.substring(0, ps.length()-1); //remove ;
		rasDB data = new rasDB(ps);
		int rows = data.countRows();
		if (rows==0) return record; //no data rows
		int cols = data.countFields(0);
		if (cols<2) return record; //no data columns

		ps = rasDB.removeNonNumbers(mAdPar.findData("tidp_inkomst"));
		// Admission stamp digits 0 to 7 give the date via db.dateToInt and 8 to 11 the time; for
		// 202003110945 the time is 945.
		int ink_d = db.dateToInt(ps.substring(0, 8));
		int ink_t = Integer.parseInt(ps.substring(8, 12));
		
		ArrayList<labSortItem> arr = new ArrayList<labSortItem>();
		for (int i=1; i<data.countFields(0); i++) { //datum & tid
			String p1 = rasDB.removeNonNumbers(data.getField(0, i)); //0=datum
			int z1 = db.dateToInt(p1);
			String p2 = rasDB.removeNonNumbers(data.getField(1, i)); //1=tid
			int z2 = p2.length()==0 ? 9999 : Integer.parseInt(p2);
			// A column counts when its date is later than admission, or equal with a later time.
			if (z1>ink_d ||  (z1==ink_d && z2>ink_t)) arr.add(new labSortItem(i, z1, z2));
		}
		Collections.sort(arr, comp); //cols is sorted...
		
		//row indicies for each value
		int kreaRow = -1;
		int asatRow = -1;
		int alatRow = -1;
		int alpRow  = -1;
		int gtRow   = -1;
		int ldRow   = -1;
		int bilRow  = -1;
		int glcRow  = -1;
		int hbRow   = -1;
		int amylasRow = -1;
		int hba1cRow = -1;
		int crpRow = -1;
		int naRow = -1;
		int kRow = -1;
		int lpkRow = -1;
		int trRow = -1;
		int pkRow = -1;
		int ckmbRow = -1;
		
		// When a label appears in several rows, the last row wins.
		for (int i=0; i<rows; i++) { //labdata rows
			if (data.getField(i, 0).equals(getText(17))) kreaRow = i;
			if (data.getField(i, 0).equals(getText(21))) asatRow = i;
			if (data.getField(i, 0).equals(getText(22))) alatRow = i;
			if (data.getField(i, 0).equals(getText(23))) alpRow = i;
			if (data.getField(i, 0).equals(getText(24))) gtRow = i;
			if (data.getField(i, 0).equals(getText(25))) ldRow = i;
			if (data.getField(i, 0).equals(getText(20))) bilRow = i;
			if (data.getField(i, 0).equals(getText(27))) glcRow = i;
			if (data.getField(i, 0).equals(getText(13))) hbRow = i;
			if (data.getField(i, 0).equals(getText(29))) amylasRow = i;
			if (data.getField(i, 0).equals(getText(28))) hba1cRow = i;
			if (data.getField(i, 0).equals(getText(12))) crpRow = i;
			if (data.getField(i, 0).equals(getText(18))) naRow = i;
			if (data.getField(i, 0).equals(getText(19))) kRow = i;
			if (data.getField(i, 0).equals(getText(15))) lpkRow = i;
			if (data.getField(i, 0).equals(getText(16))) trRow = i;
			if (data.getField(i, 0).equals(getText(35))) pkRow = i;
			if (data.getField(i, 0).equals(getText(31))) ckmbRow = i;
		}
		
		record.adm_krea = getAdmissionValue(kreaRow, arr, data); //1st value for this row
		record.last_krea = getLastValue(kreaRow, arr, data); //last value for this row
		
		// covertFloatUI divides by the factor: 0.5 / 0.0167 gives about 29.94.
		record.adm_asat = covertFloatUI(getAdmissionValue(asatRow, arr, data), 0.0167); //1st value for this row
		record.last_asat = covertFloatUI(getLastValue(asatRow, arr, data), 0.0167); //last value for this row
		
		record.adm_alat = covertFloatUI(getAdmissionValue(alatRow, arr, data), 0.0167); //1st value for this row
		record.last_alat = covertFloatUI(getLastValue(alatRow, arr, data), 0.0167); //last value for this row
		
		record.adm_alp = covertFloatUI(getAdmissionValue(alpRow, arr, data), 0.0167); //1st value for this row
		record.last_alp = covertFloatUI(getLastValue(alpRow, arr, data), 0.0167); //last value for this row
		
		record.adm_gt = covertFloatUI(getAdmissionValue(gtRow, arr, data), 0.0167); //1st value for this row
		record.last_gt = covertFloatUI(getLastValue(gtRow, arr, data), 0.0167); //last value for this row
	
		record.adm_ld = covertFloatUI(getAdmissionValue(ldRow, arr, data), 0.0167); //1st value for this row
		record.last_ld = covertFloatUI(getLastValue(ldRow, arr, data), 0.0167); //last value for this row
		
		record.adm_bil = covertFloatUI(getAdmissionValue(bilRow, arr, data), 1.0); //1st value for this row
		record.last_bil = covertFloatUI(getLastValue(bilRow, arr, data), 1.0); //last value for this row
		
		record.adm_glc = covertFloatUI(getAdmissionValue(glcRow, arr, data), 1.0); //1st value for this row
		record.last_glc = covertFloatUI(getLastValue(glcRow, arr, data), 1.0); //last value for this row
		
		record.adm_amylas = covertFloatUI(getAdmissionValue(amylasRow, arr, data), 0.0166); //1st value for this row
		record.last_amylas = covertFloatUI(getLastValue(amylasRow, arr, data), 0.0166); //last value for this row
		
		record.adm_hba1c = covertFloatUI(getAdmissionValue(hba1cRow, arr, data), 1.0); //1st value for this row
		record.last_hba1c = covertFloatUI(getLastValue(hba1cRow, arr, data), 1.0); //last value for this row
		
		record.adm_crp = covertFloatUI(getAdmissionValue(crpRow, arr, data), 1.0); //1st value for this row
		record.last_crp = covertFloatUI(getLastValue(crpRow, arr, data), 1.0); //last value for this row
		
		// Hb takes only the first value after admission, divided by 16.1134; 140 gives about 8.69.
		record.hb = covertFloatUI(getAdmissionValue(hbRow, arr, data), 16.1134); //1st value for this row
		
		record.na = covertFloatUI(getLastValue(naRow, arr, data), 1.0); //last value for this row
		record.k = covertFloatUI(getLastValue(kRow, arr, data), 1.0); //last value for this row
		record.lpk = covertFloatUI(getLastValue(lpkRow, arr, data), 1.0); //last value for this row
		record.tr = covertFloatUI(getLastValue(trRow, arr, data), 1.0); //last value for this row
		record.pk = covertFloatUI(getLastValue(pkRow, arr, data), 1.0); //last value for this row
		record.ckmb = covertFloatUI(getLastValue(ckmbRow, arr, data), 1.0); //last value for this row
		
		return record;
	}
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	private String getAdmissionValue(int row, ArrayList<labSortItem> arr, rasDB data) {
		// First non-empty value of the row in sorted column order; empty when row is -1 or all
		// cells are empty.
		String s = "";
		if (row==-1) return s;
		for (int i=0; i<arr.size(); i++) {
			s = data.getField(row, arr.get(i).col);
			if (s.length()>0) return s;
		}
		return s;
	}
	//***********************************************************************************************************************
	private String getLastValue(int row, ArrayList<labSortItem> arr, rasDB data) {
		// Same search from the last sorted column backwards.
		String s = "";
		if (row==-1) return s;
		for (int i=arr.size()-1; i>=0; i--) {
			s = data.getField(row, arr.get(i).col);
			if (s.length()>0) return s;
		}
		return s;
	}
	//***********************************************************************************************************************
	private String covertFloatUI(String value, double factor) { //converts from SI to Native unit
		// Divides a numeric text by factor and returns Float.toString of the result; empty stays
		// empty, and non-numeric text such as '<5' makes parseFloat throw.
		if (value.length()==0) return value;
		float x = Float.parseFloat(value);
		x = (float) (x / factor);
		return String.valueOf(x);
	}
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	private void setColumnSize(JTable tab, int sz) {
		// Label column preferred 80 pixels, others sz; every column can grow to sz + 100.
		for (int i=0; i<tab.getColumnCount(); i++) {
			TableColumn column = tab.getColumnModel().getColumn(i);
			if (i==0) {
				column.setPreferredWidth(80);
			} else {
				column.setPreferredWidth(sz);
			}
			column.setMaxWidth(sz+100);
		}
	}
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	public int getAnalysisRow(String analysName) {
		// Row of the last parsed lab text whose label equals analysName, or -1.
		for (int i=0; i<mLabData.countRows(); i++) {
			if (mLabData.getField(i, 0).equals(analysName)) return i;
		}
		return -1;
	}
	//***********************************************************************************************************************
	public labSummary getAnalysisSummary(String analysName) {
		// Counts, averages and bounds the numeric cells of one analyte row in the last parsed lab
		// text. Each cell loses its '#' suffix, keeps only numeric characters, and is skipped when
		// nothing remains.
		int row = getAnalysisRow(analysName);
		labSummary r = new labSummary();
		int cols = mLabData.countFields(row);
		for (int i=1; i<cols; i++) {
			String ps = mLabData.getField(row, i);
			int z = ps.indexOf("#");
			if (z!=-1) ps = ps.substring(0, z);
			ps = rasDB.removeNonNumbersKeepKommaToPunkt(ps);
			if (ps.length()>0) {
				r.no++;
				float f = Float.parseFloat(ps);
				r.mean += f;
				if (f>r.max) r.max = f;
				// Only values above zero can lower min, so a 0 reading never becomes the minimum.
				if (f>0f && f<r.min) r.min = f;
			}
		}
		if (r.no>0) r.mean /= r.no;
		return r;
	}
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	@Override
	public void dimGUI(boolean dim) {
		// The tables, their buttons and the blood-gas label are disabled when dim is true and
		// enabled otherwise; mVirus is only ever switched off here, and showData decides when it
		// is enabled again.
		super.dimGUI(!dim);
		mLabTable.setEnabled(!dim);
		mAddColLab.setEnabled(!dim);
		mBlgasTxt.setEnabled(!dim);
		mBlgasTable.setEnabled(!dim);
		mAddColBlgas.setEnabled(!dim);
		if (dim) mVirus.setEnabled(false);
	}
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	@Override
	public void clearGUI() {
		// Empties both grids to their minimum widths, 6 and 8 columns.
		super.clearGUI();
		clearLabTable(6);
		blgas_clearTable(7);
	}
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	public static String getText(int z) { return getText(z, ""); }
	/**
	 * Label and message texts by number; an empty lang means App.langStr, 'SWE' gives Swedish and
	 * any other value English. Unknown numbers give an empty string.
	 */
	public static String getText(int z, String lang) {
		if (lang.length()==0) lang = App.langStr;
		switch (z) {
		case 1:
			if (lang.equals("SWE")) return "Lab-data";
			return "Lab data";
		case 2:
			if (lang.equals("SWE")) return "Virusserologi";
			return "Virus serology";
		case 5:
			if (lang.equals("SWE")) return "Signerad av ";
			return "Signed by ";
		case 6:
			if (lang.equals("SWE")) return "Scanna virus";
			return "Scan virus";
		case 7:
			if (lang.equals("SWE")) return "Visa virus";
			return "Show virus";
		case 8:
			if (lang.equals("SWE")) return "Signera";
			return "Sign";
		case 10:
			if (lang.equals("SWE")) return "Datum";
			return "Date";
		case 11:
			if (lang.equals("SWE")) return "Tid";
			return "Time";
		case 12:
			if (lang.equals("SWE")) return "CRP";
			return "CRP";
		case 13:
			if (lang.equals("SWE")) return "Hb";
			return "Hb";
		case 14:
			if (lang.equals("SWE")) return "EVF";
			return "EVF";
		case 15:
			if (lang.equals("SWE")) return "LPK";
			return "LPK";
		case 16:
			if (lang.equals("SWE")) return "TPK";
			return "TPK";
		case 17:
			if (lang.equals("SWE")) return "Kreatinin";
			return "Creatinine";
		case 18:
			if (lang.equals("SWE")) return "Na";
			return "Na";
		case 19:
			if (lang.equals("SWE")) return "K";
			return "K";
		case 20:
			if (lang.equals("SWE")) return "Bilirubin";
			return "Bilirubin";
		case 21:
			if (lang.equals("SWE")) return "ASAT";
			return "ASAT";
		case 22:
			if (lang.equals("SWE")) return "ALAT";
			return "ALAT";
		case 23:
			if (lang.equals("SWE")) return "ALP";
			return "ALP";
		case 24:
			if (lang.equals("SWE")) return "GT";
			return "GT";
		case 25:
			if (lang.equals("SWE")) return "LD";
			return "LD";
		case 26:
			if (lang.equals("SWE")) return "Albumin";
			return "Albumine";
		case 27:
			if (lang.equals("SWE")) return "B-glukos";
			return "B-glukos";
		case 28:
			if (lang.equals("SWE")) return "HbA1c";
			return "HbA1c";
		case 29:
			if (lang.equals("SWE")) return "Pa-amylas";
			return "Pa-amylas";
		case 30:
			if (lang.equals("SWE")) return "CK";
			return "CK";
		case 31:
			if (lang.equals("SWE")) return "CK-MB";
			return "CK-MB";
		case 32:
			if (lang.equals("SWE")) return "Troponin T/I";
			return "Troponin T/I"; //NPU27501 NPU27591
		case 33:
			if (lang.equals("SWE")) return "D-Dimer";
			return "D-Dimer"; //NPU28289
		case 34:
			if (lang.equals("SWE")) return "Myoglobin";
			return "Myoglobine"; //NPU19865
		case 35:
			if (lang.equals("SWE")) return "PK-INR";
			return "PK-INR"; //NPU01685
		case 36:
			if (lang.equals("SWE")) return "APT-tid";
			return "APT-time"; //NPU01682
		case 37:
			if (lang.equals("SWE")) return "Antitrombin";
			return "Antitrombin"; //NPU54111
		case 38:
			if (lang.equals("SWE")) return "Laktat";
			return "Lactate"; //NPU03944 eller #NPU03943
		case 50:
			if (lang.equals("SWE")) return "pH";
			return "pH";
		case 51:
			if (lang.equals("SWE")) return "pCO2";
			return "pCO2";
		case 52:
			if (lang.equals("SWE")) return "pO2";
			return "pO2";
		case 53:
			if (lang.equals("SWE")) return "BE";
			return "BE";
		case 54:
			if (lang.equals("SWE")) return "Standardbik";
			return "bic";
		case 55:
			if (lang.equals("SWE")) return "Saturation";
			return "Saturation";
		case 56:
			if (lang.equals("SWE")) return "FiO2";
			return "FiO2";
		case 57:
			if (lang.equals("SWE")) return "PEEP";
			return "PEEP";
		case 58:
			if (lang.equals("SWE")) return "CVP";
			return "CVP";
		case 59:
			if (lang.equals("SWE")) return "Tidsintervall";
			return "Time interval";
		case 60:
			if (lang.equals("SWE")) return "Hb";
			return "Hb";
		case 61:
			if (lang.equals("SWE")) return "Na";
			return "Na";
		case 62:
			if (lang.equals("SWE")) return "K";
			return "K";
		case 63:
			if (lang.equals("SWE")) return "Laktat";
			return "Lactate";
		case 64:
			if (lang.equals("SWE")) return "Glc";
			return "Glc";
		case 65:
			if (lang.equals("SWE")) return "Ca-jon";
			return "Ca ion";
		case 70:
			if (lang.equals("SWE")) return "Arteriell blodgas:";
			return "Arterial bloodgas:";
		case 100:
			if (lang.equals("SWE")) return "Blodsmittescreen:";
			return "Blood ???:";
		case 101:
			if (lang.equals("SWE")) return "Humana herpesvirus:";
			return "Human herpes viruses:";
		case 102:
			if (lang.equals("SWE")) return "Övriga:";
			return "Others:";
		case 110:
			if (lang.equals("SWE")) return "sortera";
			return "sort";
		case 111:
			if (lang.equals("SWE")) return "fler";
			return "more";
		case 115:
			if (lang.equals("SWE")) return "Spara data före sorteringen";
			return "Save data before sorting it";
		case 116:
			if (lang.equals("SWE")) return "Spara data före de skickas till Scandiatransplant";
			return "Save data before sending it to Scandiatransplant";
		case 117:
			if (lang.equals("SWE")) return "Skicka labdata till Scandiatransplant";
			return "Send lab data to Scandiatransplant";
		case 200:
			if (lang.equals("SWE")) return "Lab-data, virusserologi och blodgaser";
			return ""; //Lab data, virus serology and blood gas analysis
		case 300:
			if (lang.equals("SWE")) return "Är det säkert att kolumnen skall tas bort i YASWA?";
			return "Shall this column data be removed from YASWA?";
		}
		return "";
	}
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	@Override
	public void actionPerformed(ActionEvent e) {
	}
	/**
	 * Ignores events while init is false and deselections; selections also lead to no action.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		if (init==false) return;
		if (e.getStateChange()!=ItemEvent.SELECTED) return;

	}
	@Override
	public void stateChanged(ChangeEvent e) {
	}
	/**
	 * Only prints a line to standard output.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		System.out.println("LISTSELECTION");
	}
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
	//***********************************************************************************************************************
}
