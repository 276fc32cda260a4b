/*
 * Shows Scandia payback records in a read-only Swing table on a tab panel. setData restores the
 * separators of a return- and tab-delimited string and keeps the rows whose organ code is in the
 * given list. It turns codes into display texts and adds one table row for each kept row. The
 * first organ code also selects which category explanation getText returns as the tool tip on the
 * first column. Headers, the title and the tips all come from getText, which answers by
 * App.langStr.
 */
package ismart.coord;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

import ismart.admin.CodeSystemPanel;
import ismart.app.App;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import obdeRio.GetScandiaAuth;
import obdeRio.rasPanel;

import obderio.db;
import obderio.gui;

public class PaybackTable extends JPanel {

	private static final long serialVersionUID = 1379374158267195090L;

	/**
	 * Evaluated once when the class loads, so these names follow the language set at that time.
	 */
	public static String[] colNames = { getText(1), getText(2), getText(3), getText(4), getText(5), getText(6),
			getText(7), getText(8), getText(9) };

	/**
	 * Every row that setData shows is also added here as a PaybackItem.
	 */
	private ArrayList<PaybackItem> paybackItems = new ArrayList<PaybackItem>();

	/**
	 * Only AdPanelFlik06 and AdPanelFlik07 parents get the panel attached in makeGUI.
	 */
	private Object par = null;
	private String mOrgan;
	private int posX, posY;
	public JTable mTable;

	public PaybackTable(rasPanel p, int x, int y) {
		par = p;
		posX = x;
		posY = y;
		makeGUI();
	}

	/**
	 * Shows the payback data for one organ.
	 * 
	 * @param s     payback data
	 * @param organ organ code, also selects the category tool tips
	 */
	public void setData(String s, String organ) {
		setData(s, new String[] { organ });
	}

	/**
	 * Makes the payback data readable and shows the rows for the given organs.
	 * 
	 * @param s     payback data
	 * @param organ organ codes to show, the first one selects the category tool tips
	 */
	public void setData(String s, String[] organ) {
		// KL and KR share the kidney tool tips, so they are mapped to KI here; the filtering below
		// still uses the codes as given.
		mOrgan = organ[0];
		if (mOrgan.equals("KL") || mOrgan.equals("KR")) {
			mOrgan = "KI";
		}
		s = db.restoreMacString(s); // get back to original separators
		s = db.demaskTabReturn(s); // get back to original separators

		Object[] datarad = new Object[9];

		DefaultTableModel tm = (DefaultTableModel) mTable.getModel();
		// Clears the old rows, including the empty placeholder row from makeGUI, before an empty
		// string returns.
		tm.setRowCount(0);

		if (s.length() == 0)
			return;

		// Rows are split on carriage returns and fields on tabs; a row without any tab gives a
		// single field and is skipped, such as a blank trailing line.
		String cols[], rows[] = s.split("\r");
		for (int i = 0; i < rows.length; i++) {
			PaybackItem item = new PaybackItem();
			cols = rows[i].split("\t");
			if (cols.length == 1)
				continue;
			// Field layout: 0 organ code, 1 donor number, 2 category, 3 cause code, 4 payback-to
			// unit, 6 age, 7 tx date, 8 ABO, 9 tx center unit; field 5 is not read.
			datarad[0] = item.category = cols[2]; // Category 1,2,3,4
			item.organtype = cols[0];
			// only show if correct organ was found
			boolean match = false;
			// A row is kept if its organ code equals any given code; for example, organ
			// {"KL","KR"} keeps both kidney rows.
			for (int j = 0; j < organ.length; j++) {
				if (item.organtype.equals(organ[j]))
					match = true;
			}
			if (!match)
				continue;
			datarad[1] = item.organtype = CodeSystemPanel.getTextFromCode(item.organtype, CodeSystemPanel.SCANDIA_CODES, 1); // organ type
			datarad[2] = item.donornumber = cols[1]; // Donor number (donorsystem)
			item.cause = cols[3]; // Cause
			// Cause codes are looked up with the prefix PC, so cause 3 is looked up as PC3 among
			// the Scandia codes.
			datarad[3] = item.cause = CodeSystemPanel.getTextFromCode("PC" + item.cause, CodeSystemPanel.SCANDIA_CODES, 2); // cause
			datarad[4] = item.age = cols[6]; // Age
			datarad[5] = item.ABO = cols[8]; // ABO
			item.txDate = cols[7]; // tx day
			// Longer date values are cut to their first 10 characters.
			if (item.txDate.length() > 10)
				item.txDate = item.txDate.substring(0, 10);
			datarad[6] = item.txDate;
			datarad[7] = item.toCenter = GetScandiaAuth.getUnitStrFromCode(cols[4]);
			datarad[8] = item.fromCenter = GetScandiaAuth.getUnitStrFromCode(cols[9]);
			paybackItems.add(item);
			// The same datarad array is reused for every row, because DefaultTableModel.addRow
			// copies its values into a new row vector.
			tm.addRow(datarad); // this row was added
		}
		gui.adjustJTableColumnWidth(mTable, 5, true);
	}

	public void dimGUI(boolean dim) {
		// Passing true enables the panel and shows the table and its header; false hides both.
		this.setEnabled(dim);
		mTable.getTableHeader().setVisible(dim);
		mTable.setVisible(dim);
	}

	public void clearGUI() {
	}

	void makeGUI() {
		this.setLayout(new BorderLayout());
		TitledBorder bord = BorderFactory.createTitledBorder(getText(10));
		bord.setTitleFont(App.mF10b);
		this.setBorder(bord);

		// The column 0 header keeps only its first three letters, "Kat" or "Cat", to fit the
		// narrow category column.
		Object colNames[] = { getText(1).substring(0, 3), getText(2), getText(3), getText(4), getText(5), getText(6),
				getText(7), getText(8), getText(9) };

		// Starts with one empty row so the table is not bare before setData, and setValueAt
		// notifies listeners of each changed cell.
		TableModel modelOffer = new DefaultTableModel(colNames, 1) {
			private static final long serialVersionUID = 5620737649619889542L;

			public void setValueAt(Object value, int row, int column) {
				super.setValueAt(value, row, column);
				fireTableCellUpdated(row, column);
			}
		};

		mTable = new JTable(modelOffer) {
			private static final long serialVersionUID = 6051895954408347276L;

			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}

			// Implement table cell tool tips, explaining the payback category
			public String getToolTipText(MouseEvent e) {
				String tip = null;
				Point p = e.getPoint();
				int row = rowAtPoint(p);
				int col = columnAtPoint(p);
				// Only category cells get tips. Category "2" gives getText(101) for KI and
				// getText(111) for LI, and an empty category gives 100, so getText(199) or
				// getText(209), both "". For other organs the tip is the cell text itself.
				if (col == 0) {
					Object o = getValueAt(row, col);
					if (o instanceof String) {
						tip = (String) o;
						int z = tip.length() > 0 ? Integer.parseInt(tip) : 100;
						if (mOrgan.equals("KI"))
							tip = getText(99 + z);
						else if (mOrgan.equals("LI"))
							tip = getText(109 + z);
					}
				}
				return tip;
			}
		};

		mTable.setFont(App.mF9);
		mTable.setDragEnabled(false);
		mTable.getTableHeader().setFont(App.mF9);
		mTable.getTableHeader().setReorderingAllowed(false);
		mTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		mTable.setLocation(10, 30);

		// Preferred and maximum widths for each column; AUTO_RESIZE_OFF keeps them from being
		// stretched to the scroll pane width.
		TableColumn tc = mTable.getColumnModel().getColumn(0);
		tc.setPreferredWidth(20);
		tc.setMaxWidth(55);
		tc = mTable.getColumnModel().getColumn(1);
		tc.setPreferredWidth(65);
		tc.setMaxWidth(100);
		tc = mTable.getColumnModel().getColumn(2);
		tc.setPreferredWidth(45);
		tc.setMaxWidth(100);
		tc = mTable.getColumnModel().getColumn(3);
		tc.setPreferredWidth(120);
		tc.setMaxWidth(300);
		tc = mTable.getColumnModel().getColumn(4);
		tc.setPreferredWidth(50);
		tc.setMaxWidth(100);
		tc = mTable.getColumnModel().getColumn(5);
		tc.setPreferredWidth(50);
		tc.setMaxWidth(100);
		tc = mTable.getColumnModel().getColumn(6);
		tc.setPreferredWidth(65);
		tc.setMaxWidth(100);
		tc = mTable.getColumnModel().getColumn(7);
		tc.setPreferredWidth(75);
		tc.setMaxWidth(100);
		tc = mTable.getColumnModel().getColumn(8);
		tc.setPreferredWidth(75);
		tc.setMaxWidth(100);

		this.add(new JScrollPane(mTable));
		this.setSize(730, 130);
		this.setLocation(posX, posY);

		// attach to the owning tab panel
		if (par instanceof AdPanelFlik06)
			((AdPanelFlik06) par).add(this);
		else if (par instanceof AdPanelFlik07)
			((AdPanelFlik07) par).add(this);
	}

	public void addPdf(Document d) throws DocumentException {
	}

	/**
	 * Codes 1 to 9 are the column names, 10 is the border title, 100 to 103 are the kidney
	 * category texts and 110 to 113 the liver texts; any other code gives "". The category texts
	 * are English only.
	 */
	static public String getText(int z) {
		String lang = App.langStr;
		switch (z) {
		case 1:
			return lang.equals("SWE") ? "Kategori" : "Category";
		case 2:
			return lang.equals("SWE") ? "Organ" : "Organ type";
		case 3:
			return lang.equals("SWE") ? "DonId" : "DonorId";
		case 4:
			return lang.equals("SWE") ? "Orsak till exporten" : "Export cause";
		case 5:
			return lang.equals("SWE") ? "Ålder" : "Age";
		case 6:
			return lang.equals("SWE") ? "ABO" : "ABO";
		case 7:
			return lang.equals("SWE") ? "Tx datum" : "Tx date";
		case 8:
			return lang.equals("SWE") ? "Payback till" : "Payback to";
		case 9:
			return lang.equals("SWE") ? "Tx center" : "Tx center";
		case 10:
			return lang.equals("SWE") ? "Aktuella payback (Scandia)" : "Current payback (Scandia)";
		case 100:
			return "Category 1: Obligatory to offer payback, donor age is +/- 15 years compared to original"
					+ " received kidney and with same ABO.";
		case 101:
			return "Category 2: Optional to offer payback, within age range but different ABO";
		case 102:
			return "Category 3: Optional to offer payback, outside age range but same ABO";
		case 103:
			return "Category 4: Optional to offer payback, outside age range and different ABO";
		case 110:
			return "Category 1: Obligatory to offer payback, donor liver is within defined quality group(s) and with same ABO.";
		case 111:
			return "Category 2: Optional to offer payback, donor liver is within defined quality group(s) but different ABO";
		case 112:
			return "Optional to offer payback, donor liver is outside defined quality group(s) but same ABO";
		case 113:
			return "Optional to offer payback, donor liver is outside defined quality group(s) and different ABO";
		}
		return "";
	}

}
