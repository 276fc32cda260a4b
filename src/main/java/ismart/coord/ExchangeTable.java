/*
 * Shows Scandia exchange options as a read-only six-column table inside a titled panel.
 * scandia_makeExchangeStr flattens XML nodes into one masked string: each node becomes six
 * tab-separated fields, and each row ends with a carriage return. setData decodes such a string,
 * rebuilds the table rows and stores each row as an ExchangeItem. makeGUI runs from the
 * constructor and builds the table. Its tooltip turns a numeric code in column 0 into an
 * explanation text when the organ is "KI" or "LI".
 */
package ismart.coord;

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

import org.w3c.dom.NodeList;

import obdeRio.GetScandiaAuth;
import obdeRio.rasPanel;

import obderio.db;
import obderio.gui;

/**
 * Tabell som listar tillgängliga byten (exchange options) från Scandia.
 */
public class ExchangeTable extends JPanel {
	private static final long serialVersionUID = 1379374158267195090L;
	/**
	 * Built when the class loads, so the labels follow whichever App.langStr is set then; 01 to 07
	 * are octal literals equal to 1 to 7, and codes 7 to 9 have no case in getText, so those
	 * entries are empty.
	 */
	public static String[] colNames = {getText(01),getText(02),getText(03),getText(04),
														 getText(05),getText(06),getText(07),getText(8),getText(9)};
	/**
	 * Each parsed row keeps the raw center code here, while the table shows the translated unit
	 * string.
	 */
	private ArrayList<ExchangeItem> exchangeItems = new ArrayList<ExchangeItem>();
	/**
	 * Stored as Object so makeGUI can test it against the two panel types it knows how to attach
	 * to.
	 */
	private Object   par = null;
	/**
	 * Compared with "KI" and "LI" in the tooltip to choose which block of category texts is shown.
	 */
	private String   mOrgan;
	private int      posX;
	private int      posY;
	public JTable    mTable;
	
	/**
	 * The position and parent must be stored before makeGUI, because makeGUI reads posX, posY and
	 * par.
	 */
	public ExchangeTable(rasPanel p, int x,int y) {
		par = p;		
		posX = x;
		posY = y;
		makeGUI();
	}

	/**
	 * Ladda strängen med data i tabellen
	 * @param s - str med sammanstringade db fält 
	 */
	public void setData(String s) {
		// Decoding runs before the split, so the tabs and returns the builder masked act as
		// separators again.
		s = db.restoreMacString(s);
		s = db.demaskTabReturn(s);
		Object[] datarad = new Object[6];
		DefaultTableModel tm = (DefaultTableModel) mTable.getModel();
		// Rows are cleared first, so an empty string leaves an empty table.
		tm.setRowCount(0);
		if (s.length()==0)
			return;
		// Example: "1\tA\tX\t123\tO\t9\r" splits into one row of six columns; String.split drops
		// the trailing empty piece.
		String[] rows = s.split("\r");
		for (int i=0;i<rows.length;i++) {
			String[] cols;
			ExchangeItem item = new ExchangeItem();
			cols=rows[i].split("\t");
			// A row without a tab, such as a blank line, is skipped.
			if (cols.length==1) continue;
			String ps = (cols.length > 0) ? CodeSystemPanel.getTextFromCode(cols[0], CodeSystemPanel.SCANDIA_CODES, 1) : "";
			item.organtype		= ps;
			item.kategorityp	= (cols.length>1)?cols[1]:"";
			item.center				= (cols.length>2)?cols[2]:"";
			item.scandianumber		= (cols.length>3)?cols[3]:"";
			item.ABO					= (cols.length>4)?cols[4]:"";
			item.donornumber			= (cols.length>5)?cols[5]:"";
			exchangeItems.add(item);
			datarad[0] = item.organtype;
			datarad[1] = item.kategorityp;
			// Only the displayed value is translated; item.center keeps the code.
			datarad[2] = GetScandiaAuth.getUnitStrFromCode(item.center);
			datarad[3] = item.scandianumber;
			datarad[4] = item.ABO;
			datarad[5] = item.donornumber;
			tm.addRow(datarad);
    }
    // Widths are adjusted once, after all rows are added.
    gui.adjustJTableColumnWidth(mTable,5,true);
	}

  /**
   * Skapar datastr för huvudfält och dess värden
   * @param list - noder från Scandia
   * @return en lämplig str
   */
	public static String scandia_makeExchangeStr(NodeList list) {
		// Field order matches the columns setData reads: treatment, list type, center, Scandia
		// number, ABO, payback donor.
		String s = "";
		for (int i=0;i<list.getLength();i++) {
			s += GetScandiaAuth.getFieldValue(list,i,"TREATMENT_TYPE")+'\t';
			s += GetScandiaAuth.getFieldValue(list,i,"LISTTYPE")+'\t';
			s += GetScandiaAuth.getFieldValue(list,i,"TX_CENTER_CODE")+'\t';
			s += GetScandiaAuth.getFieldValue(list,i,"SCANDIANUMBER")+'\t';
			s += GetScandiaAuth.getFieldValue(list,i,"REC_AB0")+'\t';
			s += GetScandiaAuth.getFieldValue(list,i,"PAYBACK_DONOR")+'\r';
		}
		// Masking is applied to the whole string after every node has been appended.
		s = db.adjustMacString(s);
		s = db.maskTabReturn(s);
		return s;
	}
	
  /**
   * The header and the table are shown or hidden together, driven by the same flag as the panel's
   * enabled state.
   */
  public void dimGUI(boolean dim ) {
    setEnabled(dim);
    mTable.getTableHeader().setVisible(dim);
    mTable.setVisible(dim);
  }

  public void clearGUI() {
		
	}

  void makeGUI() {
		setLayout(new BorderLayout());
    TitledBorder bord = BorderFactory.createTitledBorder( getText(20) );
    bord.setTitleFont(App.mF10b);
    setBorder(bord);
    Object[] colNames = {getText(01),getText(02),getText(03),getText(04),
			 getText(05),getText(06)};
    // The model starts with one empty row; setData clears it before loading data.
    TableModel modelOffer = new DefaultTableModel(colNames, 1) {
			private static final long serialVersionUID = -1556530242265025981L;

			public void setValueAt(Object value, int row, int column) {
				super.setValueAt(value, row, column);
				fireTableCellUpdated(row,column);
			}
    
    };
    mTable = new JTable(modelOffer) {
			private static final long serialVersionUID = 6051895954408347276L;

			// All cells are read-only.
			public boolean isCellEditable(int row,int column) {
				return false;
			}
			// Kolumn 0 visar som tooltip förklaringen av kategorikoden, beroende på organ
			public String getToolTipText(MouseEvent e) {
				String	 tip= null;
			  Point    p = e.getPoint();
				int      row = rowAtPoint(p);
				int      col = columnAtPoint(p);
				
				if (col==0) {
				  Object o = getValueAt(row, col);
				  if (o instanceof String) {
			    	tip = (String)o;
			    	int z;
			    	try {
			    		// Example: with mOrgan "KI", the text "2" gives z=2 and getText(101), the
			    		// Category 2 text. An empty cell gives z=100, and getText(199) or
			    		// getText(209) returns "". Non-numeric text is shown as it is.
			    		z = (tip.length()>0)?Integer.parseInt(tip):100;
			    	} catch (NumberFormatException ex) {
			    		return tip;
			    	}
			    	if ("KI".equals(mOrgan))
			    		tip = getText(99+z);
			    	else
			    	if ("LI".equals(mOrgan))
			    		tip = getText(109+z);
				  }
			  }
		  	return tip;
			}
    };

    mTable.setFont(App.mF9);
    mTable.setDragEnabled(false);
    mTable.getTableHeader().setFont(App.mF9);
    mTable.getTableHeader().setReorderingAllowed(false);
    // With auto-resize off, the preferred and maximum widths below stay fixed, and the scroll pane
    // scrolls sideways when they exceed the panel.
    mTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    mTable.setLocation(10,30);
    // Column indexes 0 to 5 match the six header names above.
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
    tc.setPreferredWidth(40);
    tc.setMaxWidth(40);
    tc = mTable.getColumnModel().getColumn(5);
    tc.setPreferredWidth(50);
    tc.setMaxWidth(100);
    add( new JScrollPane(mTable) );
		setSize(730,130);
    setLocation(posX,posY);
    // The panel adds itself only to these two parent types; for any other parent, the caller has
    // to place it.
    if(par instanceof AdPanelFlik06)
    	((AdPanelFlik06)par).add(this);
    else
    if(par instanceof AdPanelFlik07)
    	((AdPanelFlik07)par).add(this);
  }
	
	/**
	 * Returns the Swedish label when App.langStr is "SWE", otherwise English. Category texts
	 * 100–103 (kidney) and 110–113 (liver) are English only, and unknown codes give "". The
	 * language check calls equals on langStr, so it must not be null for codes 1–6 and 20.
	 */
	public static String getText(int z) {
		String lang = App.langStr;
		switch (z) {
		  case 1:
		    if (lang.equals("SWE")) return("Organ");
		    return("Treatment");     
		  case 2:
		    if (lang.equals("SWE")) return("Typ [Kategori]");
		    return("Type [Category]");     
		  case 3:
		    if (lang.equals("SWE")) return("Center");
		    return("Center");     
		  case 4:
		    if (lang.equals("SWE")) return("Scandianummer");
		    return("Scandianumber");     
		  case 5:
		    if (lang.equals("SWE")) return("ABO");
		    return("ABO");     
		  case 6:
		    if (lang.equals("SWE")) return("Donatornummer");
		    return("Donornumber");     
			case 20:
		    if (lang.equals("SWE")) return("Exchange options (Scandia)");
		    return("Exchange options (Scandia)");     
			case 100:
		    return("Category 1: Obligatory to offer payback, donor age is +/- 15 years compared to original received kidney and with same ABO.");     
			case 101:
		    return("Category 2: Optional to offer payback, within age range but different ABO");     
			case 102:
		    return("Category 3: Optional to offer payback, outside age range but same ABO");     
			case 103:
		    return("Category 4: Optional to offer payback, outside age range and different ABO");     
			case 110:
		    return("Category 1: Obligatory to offer payback, donor liver is within defined quality group(s) and with same ABO.");     
			case 111:
		    return("Category 2: Optional to offer payback, donor liver is within defined quality group(s) but different ABO");     
			case 112:
		    return("Optional to offer payback, donor liver is outside defined quality group(s) but same ABO");     
			case 113:
		    return("Optional to offer payback, donor liver is outside defined quality group(s) and different ABO");     
		}
		return("");
	}
}
