/*
 * Shows and edits one tab of donor data: Yes/No answers with free text for cornea and other tissue
 * donation, an allocation area, and an editable table of research projects. showData reads each
 * value from the parent panel's data buffer through findData and fills the controls. updFlikData
 * does the reverse and writes each field into the parent's SQL update string. The research list is
 * kept as one string of "#text;" entries, built by compileForsknData and parsed by
 * extractProjects. makeGUI runs from the constructor and creates every component that the other
 * methods use.
 */
package ismart.coord;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;

import ismart.app.App;
import ismart.app.StatFunc;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import org.w3c.dom.NodeList;

import obdeRio.GetScandiaAuth;
import obdeRio.TextEditor;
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
import obderio.lang;
import obderio.sql;

public class AdPanelFlik05 extends rasPanel {

	private static final long serialVersionUID = 7323105228841796577L;
	
	//----------------------------------------------------
	// AdPanelFlik05 - Hornhinnor och annan vävnad
	//----------------------------------------------------
	
	
	boolean _init = false;
	boolean donregSigned = false;
	String curTcc;
	
	JLabel mVavCornTxt,mVavOthTxt;
	ButtonGroup grCornea, grVavn;
	JRadioButton cornJa,cornNej,vavnJa,vavnNej;
	/**
	 * mAllocMotor is the read-only text area handed to AllocMotor; mCorneaKomm and mVavnKomm hold
	 * the free-text comments for the two donation questions.
	 */
	JTextArea mAllocMotor,mCorneaKomm,mVavnKomm;
	
	/**
	 * Column 0 holds a running row number and column 1 holds the project text, wrapped in <html>
	 * tags while it is displayed.
	 */
	JTable forsknTable;
	JButton addForsk;
	JPanel fPanel;
	
	AllocPanel allocPanel;
	AllocMotor allocMotor;
	
	
	// ==============================================================================================================
	
	public AdPanelFlik05(AdPanelBas par) {
		// mAdPar must be set before makeGUI, because makeGUI adds this panel as a tab to
		// mAdPar.mNedreTab.
		mAdPar = par;
		makeGUI();
	}
	
	@Override
	public void leave() {
		// Also called directly by saveForsknDirect, so both routes copy the tab into the buffer
		// the same way.
		mAdPar.saveData(5,false); // Kopiera till data-buffer men ej spara till databas
	}
	
	@Override
	public void enter() {
		// Inget att göra här
	}
	
	@Override
	public void showData() {		
		// Hämta data
		String ps = mAdPar.findData("vavn_cornea");
		// Clearing first means an empty value, or one that starts with neither 'J' nor 'N', shows
		// neither Yes nor No instead of the previous record's choice.
		grCornea.clearSelection();
		if (ps.length() > 0) {
			if (ps.charAt(0) == 'J') cornJa.setSelected(true);
			else if (ps.charAt(0) == 'N') cornNej.setSelected(true);
		}
		// Decoding runs restoreMacString and then demaskTabReturn, the reverse of the order
		// updFlikData uses to encode.
		ps = db.restoreMacString(mAdPar.findData("vavn_cornea_text"));
		mCorneaKomm.setText(rasDB.demaskTabReturn(ps));
		mCorneaKomm.setCaretPosition(0); // Sätt till början
		
		ps = mAdPar.findData("vavn_other");
		grVavn.clearSelection();
		if (ps.length() > 0) {
			if (ps.charAt(0) == 'J') vavnJa.setSelected(true);
			else if (ps.charAt(0) == 'N') vavnNej.setSelected(true);
		}
		ps = db.restoreMacString(mAdPar.findData("vavn_other_text"));
		mVavnKomm.setText(rasDB.demaskTabReturn(ps));
		mVavnKomm.setCaretPosition(0); // Sätt till början
		
		// Aktivera GUI
		allocPanel.activate(true);
		allocMotor.start();
		
		forskningShowData(mAdPar.findData("forsknProj"));
		resizeCellHeight(forsknTable);
		
		// Spara-rättigheter
		boolean maySave = App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_CD) && !mAdPar.isGuestDB && !Roles.findRoles(Roles.ROLES.IVA);			
		// Save is enabled for the master, or for a user with update rights on PRIV_CD who is not
		// on a guest database and does not have the IVA role.
		mAdPar.saveItem.setEnabled(App.isMaster ? true : maySave);
	}

	/**
	 * Each field passes its old buffer value and its new value to sql.updSQLstr_str, and the
	 * returned string is fed into the next call. A radio group with nothing selected gives "".
	 */
	protected String updFlikData(String oldstr) {
		String s = oldstr;
		String ps = "";
		
		// Bygg upp nya data-strängen	
		
		ps = "";		
		if (cornJa.isSelected()) ps = "J";
		else if (cornNej.isSelected()) ps = "N";	
		s = sql.updSQLstr_str(s,"vavn_cornea",mAdPar.findData("vavn_cornea"),ps);
		
		ps = db.adjustMacString(rasDB.maskTabReturn(mCorneaKomm.getText()));
		s = sql.updSQLstr_str(s,"vavn_cornea_text",mAdPar.findData("vavn_cornea_text"),ps);
		
		ps = "";
		if (vavnJa.isSelected()) ps = "J";
		else if (vavnNej.isSelected()) ps = "N";
		s = sql.updSQLstr_str(s,"vavn_other",mAdPar.findData("vavn_other"),ps);
		
		ps = db.adjustMacString(rasDB.maskTabReturn(mVavnKomm.getText()));
		s = sql.updSQLstr_str(s,"vavn_other_text",mAdPar.findData("vavn_other_text"),ps);
		
		ps = compileForsknData();
		s = sql.updSQLstr_str(s,"forsknProj",mAdPar.findData("forsknProj"),ps);
		
		return s;
	}
	
	/**
	 * Appends the kidney list and then the liver list, so both must be non-null. Each record
	 * becomes eleven tab-separated fields ending in '\r', and PAYBACK_DONOR is written as both the
	 * second and the sixth field.
	 */
	public String UpdatePayback_ImportScandia(NodeList kidneyList, NodeList liverList) {
		// Build tab-separated text from the imported payback lists

		String s = "";
		for (int no = 0; no < 2; no++) {
			NodeList list = null;		
			if (no == 0) list = kidneyList;
			else if (no == 1) list = liverList;
					
			for (int i=0;i < list.getLength();i++) {
				
				// Transplantation type - "GRAFT_TYPE"
				s += GetScandiaAuth.getFieldValue(list, i, "GRAFT_TYPE") + '\t';
				
				// PAYBACK_DONOR
				s += GetScandiaAuth.getFieldValue(list, i, "PAYBACK_DONOR") + '\t';
				
				// PRIORITY
				s += GetScandiaAuth.getFieldValue(list, i, "PRIORITY") + '\t'; // Prio
				
				// CAUSE_CODE
				s += GetScandiaAuth.getFieldValue(list, i, "CAUSE_CODE") + '\t';
				
				// DONOR_PROCURING_CENTER
				s += GetScandiaAuth.getFieldValue(list, i, "DONOR_PROCURING_CENTER") + '\t';
				
				// PAYBACK_DONOR-field
				s += GetScandiaAuth.getFieldValue(list, i, "PAYBACK_DONOR") + '\t';
				
				// AGE
				s += GetScandiaAuth.getFieldValue(list, i, "AGE") + '\t';
				
				// TX_DATE
				s += GetScandiaAuth.getFieldValue(list, i, "TX_DATE") + '\t';
				
				// AB0
				s += GetScandiaAuth.getFieldValue(list, i, "AB0") + '\t';
				
				// ORGAN_TO_CENTER
				s += GetScandiaAuth.getFieldValue(list, i, "ORGAN_TO_CENTER") + '\t';

				// DONORNUMBER
				s += GetScandiaAuth.getFieldValue(list, i, "DONORNUMBER") + '\r';
			}
		}
		
		// Mask or adjust if needed by database-handling
		s = db.adjustMacString(s);
		// Here the Mac adjustment runs before masking, which is the opposite order to
		// compileForsknData.
		s = db.maskTabReturn(s); // Mask '\n' and '\t"
		return s;
	}
	
	/**
	 * Rebuilds the table from the stored string and numbers the rows from 1. The <html> wrapper
	 * lets the cell render as HTML, and compileForsknData strips it off again.
	 */
	private void forskningShowData(String s) {
		DefaultTableModel tm = (DefaultTableModel)forsknTable.getModel();
		tm.setRowCount(0);

		int cc = 1;
		String[] projects = extractProjects(s);

		for (int i=0;i < projects.length;i++) {
			Object[] datarad = new Object[2];
			datarad[0] = String.valueOf(cc++);
			datarad[1] = "<html>"+projects[i]+"</html>";
			tm.addRow(datarad);
		}
	}
	
	/**
	 * The array is sized by the number of '#' characters. If an entry lacks its closing ';', the
	 * loop stops and the remaining slots stay null. Example: "#A;#B§C;" gives ["A", "B#C"].
	 */
	public String[] extractProjects(String s) {
		// Input format:
		// #Project1;#Project2;
		
		s = db.demaskTabReturn(s);
		int no = db.countCharsInString('#', s);
		String[] retur = new String[no];
		int cc = 0;

		String ps;
		
		int z2,z = 0;
		while ((z = s.indexOf('#', z)) != -1) {
			z2 = s.indexOf(';', z);
			// A '#' with no ';' after it ends the parse, so a truncated final entry is dropped.
			if (z2 == -1) break;
			ps = s.substring(z+1,z2);

			// Restore masked # and ;
			ps = ps.replace('§', '#');
			// '§' and '£' undo the delimiter masking done in compileForsknData, so a project text
			// can contain '#' and ';'.
			ps = ps.replace('£', ';');

			ps = db.restoreMacString(ps); // Demask LF,TAB if necessary
			retur[cc++] = ps;
			z = z2+1;
		}
		
		return retur;
	}
	
	/**
	 * Empty cells are skipped, so blank rows vanish on save and the rows are renumbered on the
	 * next showData. Example: "<html>Study; 2</html>" is stored as "#Study£ 2;".
	 */
	private String compileForsknData() {
		String s = "";
		String ps;
		for (int i=0;i < forsknTable.getRowCount();i++) {
			ps = (String)forsknTable.getValueAt(i, 1);

			if (ps != null) {
				ps = ps.trim();
				
				// # and ; are used as delimiters so must masked.
				ps = ps.replace('#','§');
				ps = ps.replace(';','£');
				
				// Mask and avoid '\n' & '\t" -> 2 chars
				ps = db.maskTabReturn(ps);
				
				// 6 is the length of "<html>". Rows added with the button have no wrapper, so this
				// step is skipped for them.
				int z = ps.indexOf("<html>");
				if (z != -1) ps = ps.substring(z+6);
				z = ps.indexOf("</html>");
				// Cuts at the closing tag and also drops anything after it.
				if (z != -1) ps = ps.substring(0,z);
				
				// Mask LF, TAB if necessary
				ps = db.adjustMacString(ps);
				if (ps.length() != 0) s += "#"+ps+";";
			}
		}
		return s;
	}
	
	/**
	 * The Yes/No values come from the live radio buttons and print as their localized labels. The
	 * comment texts come from the parent's data buffer, so they show the last copy made into it.
	 */
	public String printInfo() {
		String txt = "";
		String ps = "";
		
		if (cornJa.isSelected()) ps = cornJa.getText();
		else if (cornNej.isSelected()) ps = cornNej.getText();
		txt += rasHtmlViewer.addStringForPrinting(getText(2)+":",ps,false,2);
		
		ps = db.restoreMacString(mAdPar.findData("vavn_cornea_text"));
		txt += rasHtmlViewer.addStringForPrinting("",rasDB.demaskTabReturn(ps),false,1);

		ps = "";
		if (vavnJa.isSelected()) ps = vavnJa.getText();
		else if (vavnNej.isSelected()) ps = vavnNej.getText();
		txt += rasHtmlViewer.addStringForPrinting(getText(3)+":",ps,false,2);
		
		ps = db.restoreMacString(mAdPar.findData("vavn_other_text"));
		txt += rasHtmlViewer.addStringForPrinting("",rasDB.demaskTabReturn(ps),false,1);
		
		return txt;
	}
	
	@Override
	public void makeGUI() {
		setLocation(0,0);
		// The layout is absolute, so each component is placed by the coordinates passed to the gui
		// helpers, inside a fixed 1200x650 area.
		setSize(1200,650);
		
		setLayout(null);
		
		Font f3 = App.mF10b;
		TitledBorder bord = BorderFactory.createTitledBorder(getText(10));
		bord.setTitleFont(f3);

		// Vänstra kolumn, toppen
		int x=20,y=20;
	
		allocPanel = new AllocPanel(this,x,y);
		add(allocPanel);
		
		String s = getText(2)+":";
		// Starts the donation rows 20 px below the allocation panel, whatever height that panel
		// has.
		x = 20; y += allocPanel.getHeight() + 20;
		mVavCornTxt = gui.makeJLabel(s, x, y, -1, 16, App.mF2, false, this, mLabels);
		
		grCornea = new ButtonGroup();
		// The Yes button sits 5 px to the right of the label, whatever width the label gets; No
		// follows 50 px further on.
		cornJa = gui.makeJRadioButton(App.localize(R_string.R.YES), x += mVavCornTxt.getWidth() + 5, y, -1, 18, App.mF2, false, grCornea, this, this, null);
		s = App.localize(R_string.R.NO);
		x += 50;
		cornNej = gui.makeJRadioButton(s, x, y, -1, 18, App.mF2, false, grCornea, this, this, null);

		x=20; y += 20;
		mCorneaKomm = gui.makeJTextArea(x, y, 300, 40, App.mF2, true, this, true, mTextAreas);

		s = getText(3)+":";
		x = 20; y += 45;
		mVavOthTxt = gui.makeJLabel(s, x, y, -1, 16, App.mF2, false, this, mLabels);
		
		grVavn = new ButtonGroup();
		vavnJa = gui.makeJRadioButton(App.localize(R_string.R.YES), x += mVavOthTxt.getWidth() + 5, y, -1, 18, App.mF2, false, grVavn, this, this, null);			
		s = App.localize(R_string.R.NO);
		x += 50;
		vavnNej = gui.makeJRadioButton(s, x, y, -1, 18, App.mF2, false, grVavn, this, this, null);

		x=20; y += 20;
		mVavnKomm = gui.makeJTextArea(x, y, 300, 40, App.mF2, true, this, true, mTextAreas);
		
		// Right panel with allocation information		
		x = allocPanel.getWidth() + 40; y = 20;
		// The right column starts 40 px past allocPanel, and its width fills the 1200 px panel
		// less the allocation width and 70 px of margins.
		mAllocMotor = gui.makeJTextArea(x, 20, getWidth() - allocPanel.getWidth() - 70, 350, App.mF2, false, this, true, mTextAreas);
		allocMotor = new AllocMotor(this,mAllocMotor);
		
		makeForskningTable();
		
		// The 200 px button is right-aligned to fPanel's edge, 1 px inside it, and sits 20 px
		// above the table.
		x = fPanel.getX() + fPanel.getWidth() - 201;
		addForsk = gui.makeJButton(getText(10), x, fPanel.getY()-20, 200, 20, App.mF10, true, this, null, null);
		// A new row is numbered rows+1 and starts with empty text. If it is left empty,
		// compileForsknData drops it.
		addForsk.addActionListener(e -> {
				int rows = forsknTable.getRowCount();
				
				Object[] datarad = new Object[2];
				datarad[0] = String.valueOf(rows+1);
				datarad[1] = "";
				DefaultTableModel tm = (DefaultTableModel)forsknTable.getModel();
				tm.addRow(datarad);
		});		
		
		// Make the panel size fit to fPanel/Table
		setPreferredSize( new Dimension(mAllocMotor.getX() + mAllocMotor.getWidth() + 10 , fPanel.getY() + fPanel.getHeight() + 10));
		
		// getText(200) has no case, so the tab's tooltip is "".
		mAdPar.mNedreTab.addTab(getText(1),null,new rasScrollPane(this),getText(200));
		
		// Set last, after every component exists.
		_init = true;
	}
	
	private void makeForskningTable() {
		String colNames[] = {"#","Forskningprojekt"};

		// Row numbers are read-only; only the project text in column 1 can be edited.
		TableModel modelOffer = new DefaultTableModel(colNames,0) {
			private static final long serialVersionUID = 5620737649619889542L;

			@Override
			public boolean isCellEditable(int row, int column) {
				if (column == 0) {
					return false;
				} else {					
					return true;
				}
			}
		};

		// Initiera tabellen
		forsknTable = new JTable(modelOffer);
		forsknTable.setFont(App.mF10);
		forsknTable.setDragEnabled(false);						
		forsknTable.getTableHeader().setFont(App.mF10);
		forsknTable.getTableHeader().setReorderingAllowed(false); // disable user to reorder columns
		forsknTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		forsknTable.setLocation(10, 30);
		forsknTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE); // Stop editing on focus lost
						
		// #
		TableColumn tc = forsknTable.getColumnModel().getColumn(0);
		tc.setMinWidth(20);
		// Setting min and max to the same value fixes the width. With AUTO_RESIZE_OFF these widths
		// hold, and resizeCellHeight divides by them.
		tc.setMaxWidth(20);
		tc.setCellRenderer(StatFunc.centerRenderer);
	
		// Forskningprojekt
		tc = forsknTable.getColumnModel().getColumn(1);
		tc.setMinWidth(680);
		tc.setMaxWidth(680);

		TextEditor tEd = new TextEditor(forsknTable,null,600,300);
		// Gives the cell editor a reference to this panel.
		tEd.setFlik5Panel(this);
		tc.setCellEditor(tEd);
		
		fPanel = new JPanel();
		// The table panel is placed at (20,400), below the left column, and measures 750x150. The
		// table scrolls inside it.
		fPanel.setLocation(20,400);
		fPanel.setSize(750, 150);
		fPanel.setLayout(new BorderLayout());
		fPanel.add(new JScrollPane(forsknTable));
		add(fPanel);
	}
	
	/**
	 * Public route for code outside this class to copy the tab into the buffer without writing to
	 * the database.
	 */
	public void saveForsknDirect() {
		mAdPar.saveData(5,false); // Kopiera till data-buffer men ej spara till databas
	}
	
	/**
	 * Columns from index 1 get a top-left aligned renderer. The wrapped line count is estimated as
	 * the text's pixel width divided by the column width, plus one. Example: 1500 px of text in a
	 * 680 px column gives 1500/680+1 = 3 lines, and with a 16 px renderer that is 3*16+4 = 52 px.
	 */
	public void resizeCellHeight(JTable table) {
	    DefaultTableCellRenderer defaultCellRenderer = new DefaultTableCellRenderer();
	    defaultCellRenderer.setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
	    defaultCellRenderer.setVerticalAlignment(DefaultTableCellRenderer.TOP);
	    
	    table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	    TableColumnModel colModel = table.getColumnModel();
	    
	    int h;
	    TableCellRenderer renderer;
	    String s;
	    Component comp;
	    
	    int[] hArray = new int[table.getRowCount()];
	
	    for (int col = 1; col < table.getColumnCount(); col++) {
	        table.getColumnModel().getColumn(col).setCellRenderer(defaultCellRenderer);
	        h = 20;
	        
	        for (int row = 0; row < table.getRowCount(); row++) {
	            renderer = table.getCellRenderer(row, col);
	            comp = table.prepareRenderer(renderer, row, col);
	            
	            s = (String)table.getValueAt(row, col);
	            if (s != null) {
	            	int slen = gui.findTextLength(s,table.getFont());
	                int noRows = slen / colModel.getColumn(col).getWidth() + 1;
	                // Takes the larger of this estimate and the height already found for the row,
	                // so the tallest column sets the row height.
	                h = Math.max(noRows * comp.getPreferredSize().height + 4, hArray[row]);
	            }
	            if (hArray[row] < h) hArray[row] = h;
	        }
	    }
	    
	    for (int i = 0; i < table.getRowCount(); i++) {
	    	// If a row's height is still 0, setRowHeight throws IllegalArgumentException, and the
	    	// empty catch absorbs it.
	    	try {
	    		table.setRowHeight(i, hArray[i]);
	    	} catch(Exception e) {}
	    }
	}
	
	/**
	 * Every stored value that does not start with 'J', including an empty one, prints as No,
	 * whereas the screen shows no choice. The comment chunk is added only when the text is not
	 * empty.
	 */
	public void addPdf(Document doc) throws DocumentException {		
		Paragraph p;
		String p1;
		String ps;
		
		// Fonts
		com.itextpdf.text.Font f1 = App.pdf_f1;
		com.itextpdf.text.Font f2 = App.pdf_f2;
		com.itextpdf.text.Font f3 = App.pdf_f3;
		
		// Strings for printing
		String jaStr = App.localize(R_string.R.YES);
		String nejStr = lang.get(lang.NO);
		
		//-----------------------------------------
		// Print content
		//-----------------------------------------

		p = new Paragraph();
		p.setIndentationLeft(20);
		// Left indent 20 with a first-line indent of -10 gives a hanging indent, so wrapped lines
		// sit under the value and not under the label.
		p.setFirstLineIndent(-10f);
		ps = mAdPar.findData("vavn_cornea");
		p1 = (ps.length() > 0 && ps.charAt(0) == 'J') ? jaStr : nejStr;
		rasPDFeditor.addChunk(p,getText(2)+": ",f1,p1,f2,0,0);
		p1 = db.restoreMacString(db.demaskTabReturn(mAdPar.findData("vavn_cornea_text")));
		if (p1.length() > 0) rasPDFeditor.addChunk(p,"",f1,p1,f2,0,1);
		doc.add(p);
		p = new Paragraph();

		p.setIndentationLeft(20);
		p.setFirstLineIndent(-10f);
		ps = mAdPar.findData("vavn_other");
		p1 = (ps.length() > 0 && ps.charAt(0) == 'J') ? jaStr : nejStr;
		rasPDFeditor.addChunk(p,getText(3)+": ",f1,p1,f2,0,0);
		p1 = db.restoreMacString(db.demaskTabReturn(mAdPar.findData("vavn_other_text")));
		if (p1.length() > 0) rasPDFeditor.addChunk(p,"",f1,p1,f2,0,1);
		doc.add(p);

		// Forskningproject
		p = new Paragraph();
		rasPDFeditor.addChunk(p,getText(11)+": ",f1,"",f2,0,1);
		doc.add(p);

		// Projects come from the buffer string, not the table, and are numbered from 1 in the PDF.
		String[] projects = extractProjects(mAdPar.findData("forsknProj"));
		for (int i = 0;i < projects.length;i++) {
			p = new Paragraph();
			p.setIndentationLeft(20);
			p.setFirstLineIndent(-10f);
			rasPDFeditor.addChunk(p,"#"+String.valueOf(i+1)+": ",f1,projects[i],f3,0,0);
			doc.add(p);
		}	
	}
	
	@Override
	public void dimGUI(boolean dim) {
		super.dimGUI(!dim);
		
		// The radio buttons and the add button are disabled while dim is true.
		cornJa.setEnabled(!dim);
		cornNej.setEnabled(!dim);
		
		vavnJa.setEnabled(!dim);
		vavnNej.setEnabled(!dim);

		addForsk.setEnabled(!dim);
		
		// The allocation area stays read-only whatever the value of dim.
		mAllocMotor.setEditable(false);
	}
	
	@Override
	public void clearGUI() {
		super.clearGUI();
		
		// Reverses activate(true) and start() from showData, so AllocMotor runs only while a
		// record is shown.
		allocPanel.activate(false);
		allocMotor.stop();
		
		grCornea.clearSelection();
		grVavn.clearSelection();
	}

	/**
	 * Returns Swedish text when App.langStr equals "SWE" and English otherwise. Any unlisted
	 * number returns "".
	 */
	public static String getText(int z)  {
		String lang = App.langStr;
		
		switch (z) {
		//---------------------------
		// Static text
		//---------------------------
		case 1:
			if (lang.equals("SWE")) return "Allokering";
			else return "Allocation";
		case 2:
			if (lang.equals("SWE")) return "Donation av hornhinnor";
			else return "Donation of cornea";
		case 3:
			if (lang.equals("SWE")) return "Donation av annan vävnad";
			else return "Donation of other tissue";
		case 10:
			if (lang.equals("SWE")) return "Nytt forskningprojekt";
			else return "New research project";
		case 11:
			if (lang.equals("SWE")) return "Forskningprojekt";
			else return "Research projects";
		}
		return "";
	}
}
