/*
 * Shows the address book in a dialog that reads every row from the database into an in-memory
 * rasDB. It filters those rows into a two-column table by search text, category and region, and
 * lets the user add an entry or edit one. The constructor builds the widgets once, then reset
 * loads the data and shows the dialog, and each getData replaces mData and redraws through
 * showData. updateData works as a state machine driven by mode: in search mode the Add button
 * opens the entry form (mode 2), and a double-click loads the selected row into the form (mode 3
 * to mode 4). A save in mode 2 or mode 4 writes to the database, returns to mode 1 and reloads.
 */
package ismart.base;

import ismart.app.App;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import obdeRio.rasDB;

import obderio.R_string;
import obderio.db;
import obderio.gui;

public class rasAdressBok extends JDialog implements
	ActionListener,KeyListener,ListSelectionListener,ItemListener,MouseListener {
	
	private static final long serialVersionUID = -6324150640099880851L;
	rasDB mData;
	/**
	 * Parallel to the table rows: entry i holds the uid of table row i, so a selected row index
	 * maps straight to its database uid.
	 */
	ArrayList<String> idList;
	/**
	 * uid of the row being edited; it is set when a row is loaded in mode 3 and used in the where
	 * clause of the mode 4 update.
	 */
	String curUidStr = "";

	JTable mTable;
	
	JLabel mTxt1,mTxt2;
	JTextField mText;
	JTextField mNData;
	JComboBox<String> mKat;
	JComboBox<String> mRegion;
	JButton mAdd,mCancel;

	/**
	 * Adding the first item to a combo box fires an item event, so this stays false until makeGUI
	 * ends and keeps showData from running before mData is loaded.
	 */
	boolean isinit = false;
	
	int mode = 1;
	//                1    ny sökning
	//                2    lägg till ny
	//                3    träff från sökning
	//                4    senaste träffen, i redigeringsläge, visa data
	
	public rasAdressBok(String title,boolean vis) {
	
		initW(vis);
		
	}
	
	public void initW(boolean vis) {
		makeGUI();
		reset(vis);
	}
	
	public void reset(boolean vis) {
		// Data is reloaded on every reset, so a reopened dialog reflects the current table.
		getData();
		gui.centerOnScreen(this);
		setVisible(vis);
	}
	
	public void getData() {
		
		String s = "select uid,kat,loc,label,data"+
		" from PU.dbo.adressbok"+
		" order by label";
		s = App.sendDatabase(s);
		// On a database error mData and the table keep their previous contents.
		if (db.ERROR(s,true," getting address book")) return;
		// An empty result becomes an empty rasDB, which clears the table.
		if (db.EMPTY(s)) s = "";
		mData = new rasDB(s);
		showData();
	}
	
	public void showData() {
		// Refiltering happens only in search mode; typing into the form while adding or editing
		// leaves the list as it was.
		if (mode > 1) return;
		// The selection listener is detached while the rows are rebuilt and attached again at the
		// end.
		mTable.getSelectionModel().removeListSelectionListener(this);
		
		((DefaultTableModel)mTable.getModel()).setRowCount(0);
		
		String txt = mText.getText().toLowerCase();
		// The blank first item maps to "", which means no category filter.
		String kat = getKategori(mKat.getItemAt(mKat.getSelectedIndex()));
		// Index 0 is the blank item; indexes 1 to 3 are compared with the numeric loc column.
		int regionSel = mRegion.getSelectedIndex();
		String ps;

		idList = new ArrayList<String>();
		
		// One array is reused for every row because addRow copies its values into the model.
		Object[] datarad = new Object[2];
		String labelText,katCode;
		int regionCode;
		
		for(int i=0; i<mData.countRows(); i++) {
			
			labelText = db.restoreMacString(mData.getField(i,3));
			katCode = db.restoreMacString(mData.getField(i,1));
			ps = mData.getField(i,2);
			// An empty loc becomes -1, which never equals 1 to 3, so such rows appear only when no
			// region is chosen.
			regionCode = ps.length() == 0 ? -1 : Integer.parseInt(ps);
			
			// A row must pass all three filters; for example the text "akut" matches the label
			// "Akutmottagning" because both sides are lower-cased.
			if (
				(kat.length() == 0 || rasDB.str_equals(kat,katCode)) &&
				(txt.length() == 0 || labelText.toLowerCase().indexOf(txt) != -1) &&  
				(regionSel == 0 || regionSel == regionCode)
			) {
				datarad[0] = labelText;
				datarad[1] = mData.getField(i,4);
				((DefaultTableModel)mTable.getModel()).addRow(datarad);
				idList.add(mData.getField(i,0));
			}
		}
		
		gui.adjustJTableColumnWidth(mTable,2,true);
		mTable.getSelectionModel().addListSelectionListener(this);
	}
	
	public void updateData(boolean clear) {
		
		if (clear) {
			
			// Cancel returns to the search form without writing anything, whatever the current
			// mode.
			setGUI1();
		
		} else if (mode == 2) {
			
			String s1 = mText.getText();
			// With an empty name nothing is written and the form stays open.
			if (s1.length() == 0) return;
			
			String s = "insert into PU.dbo.adressbok (kat,loc,label,data) values (";
			String s2 = getKategori(mKat.getItemAt(mKat.getSelectedIndex()));
			s2 = db.adjustMacString(s2);
			// Category is stored as its code or as SQL null.
			s += (s2.length() == 0) ? "null," : "'"+s2+"',";
			int z = mRegion.getSelectedIndex();
			// Region is stored as its combo index, or null for the blank item; for example index 2
			// appends "2,'".
			s += (z == 0) ? "null,'" : z+",'";
			// Single quotes are doubled so the name stays inside the SQL string literal.
			s += s1.replace("'","''")+"',";
			s2 = db.adjustMacString(mNData.getText());
			s += (s2.length() == 0) ? "null)" : "'"+s2+"')";
			App.sendDatabase(s);
			setGUI1();
			getData();
			
		} else if (mode == 1) {
			
			setGUI2();
			
			mode = 2;			
						
		} else if (mode == 3) {
			
			// The selected row index is mapped through idList to the uid, which is then looked up
			// in mData.
			String uid = idList.get(mTable.getSelectedRow());
			
			for(int i=0; i<mData.countRows(); i++) {
				if (rasDB.str_equals(uid,mData.getField(i,0))) {
					
					curUidStr = uid;
					mText.setText(mData.getField(i,3));
					mNData.setText(mData.getField(i,4));
					
					String ps = getKategoriStr(db.restoreMacString(mData.getField(i,1)));
					mKat.setSelectedItem(ps);
					ps = mData.getField(i,2);
					// The stored loc number is used directly as the combo index, since the region
					// items sit at indexes 1 to 3.
					mRegion.setSelectedIndex(ps.length() == 0 ? 0 : Integer.parseInt(ps));

					setGUI2();
					
					// Mode 4 makes the next Add press save an update of this uid; if no row
					// matches, mode stays 3.
					mode = 4;					
					return;
				}
			}
			
			
		} else if (mode == 4) {
			String s1 = mText.getText();
			if (s1.length() == 0) return;
			
			// Every column is rewritten from the form fields, with empty values stored as null.
			String s = "update PU.dbo.adressbok set kat=";
			
			String s2 = getKategori(mKat.getItemAt(mKat.getSelectedIndex()));
			s += (s2.length() == 0) ? "null,loc=" : "'"+s2+"',loc=";
			int z = mRegion.getSelectedIndex();
			s += (z == 0) ? "null" : z+"";
			s += ",label='"+s1.replace("'","''")+"',data=";
			s2 = mNData.getText();
			s += (s2.length() == 0) ? "null" : "'"+s2.replace("'","''")+"'";
			s += " where uid="+curUidStr;
			App.sendDatabase(s);
			setGUI1();
			getData();
		}
		
	}
	
	/**
	 * Returns the dialog's own rasDB, which the next getData replaces.
	 */
	public rasDB exportData() {
		return mData;
	}

	/**
	 * mode is set last, so any item events fired while the combos are cleared are ignored by
	 * showData.
	 */
	private void setGUI1() {
		mTxt1.setText(getText(15));
		mTxt2.setVisible(false);
		mNData.setVisible(false);
		mCancel.setVisible(false);
		mAdd.setText(getText(17));
		mTable.setEnabled(true);
		mText.setText("");
		mNData.setText("");
		mKat.setSelectedIndex(0);
		mRegion.setSelectedIndex(0);
		mText.requestFocusInWindow();
		mode = 1;
	}
	
	/**
	 * The caller sets the mode; this only switches the widgets to the entry form and disables the
	 * table.
	 */
	private void setGUI2() {
		mTxt1.setText(getText(19));
		mTxt2.setVisible(true);
		mNData.setVisible(true);
		mCancel.setVisible(true);
		mAdd.setText(App.localize(R_string.R.SAVE));

		mTable.setEnabled(false);
		mText.requestFocusInWindow();
	}
	
	public void setClosed() {
		if(!isVisible()) return;
		setVisible(false);
	}

	/**
	 * Converts a localized category label to its stored code; getKategoriStr below does the
	 * reverse, and any unknown value gives "".
	 */
	private String getKategori(String ps) {
		if (ps.length() == 0) return "";
		if (ps.equals(getText(100))) return "läk";
		if (ps.equals(getText(101))) return "transp";
		if (ps.equals(getText(102))) return "koord";
		return "";
	}
	
	private String getKategoriStr(String ps) {
		if (ps.length() == 0) return "";
		if (ps.equals("läk")) return getText(100);
		if (ps.equals("transp")) return getText(101);
		if (ps.equals("koord")) return getText(102);
		return "";
	}
	
	
	/**
	 * Uses absolute positions because the layout is null; both combos start with a blank item that
	 * means "no filter".
	 */
	protected void makeGUI() {
		
		Font mF2 = new Font("Verdana", Font.PLAIN, 9);
		Object [] colNames = { getText(10),getText(11) };
		// All cells are read-only; rows change only through showData.
		TableModel model = new DefaultTableModel(colNames,0) {
			private static final long serialVersionUID = -4704843583179855839L;
			public boolean isCellEditable (int row, int column) {
				return false;
			}
		};
		mTable = new JTable(model);
		mTable.setFont(mF2);
		mTable.setDragEnabled(false);
		mTable.getTableHeader().setBackground(Color.LIGHT_GRAY);
		mTable.getTableHeader().setFont(new Font("Verdana", Font.BOLD, 10));
		mTable.getTableHeader().setReorderingAllowed(false);
		mTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		mTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mTable.getSelectionModel().addListSelectionListener(this);
		mTable.addMouseListener(new MouseAdapter() {
			 public void mouseClicked(MouseEvent e) {
				 // A double-click loads the clicked row into the edit form through the mode 3
				 // branch of updateData.
				 if (e.getClickCount() == 2) {
					 mode = 3;
					 updateData(false);
				 }
			 }
		});
		gui.makeJPanel(1,1,632,400,null,this,'B').add(new JScrollPane(mTable));
		gui.adjustJTableColumnWidth(mTable,2,true);

		mTxt1 = gui.makeJLabel(getText(15), 10,408,40,18,mF2,true,this,null);
		mText = gui.makeJTextField(50,410,200,18,mF2,true,this,this,null);
		mKat = gui.makeJComboBox(260,410,100,17,mF2,false,true,this,this,null);
		mKat.addItem("");
		// Categories follow the blank item, so combo index i+1 matches label 100+i.
		for(int i=0; i<3; i++) mKat.addItem(getText(100+i));
		mRegion = gui.makeJComboBox(370,410,200,17,mF2,false,true,this,this,null);
		mRegion.addItem("");
		// A region's combo index is the value stored in the loc column.
		for(int i=0; i<3; i++) mRegion.addItem(getText(200+i));
		mAdd = gui.makeJButton(getText(17), 15,433,140,16,mF2,true,this,this, null);
		mTxt2 = gui.makeJLabel(getText(11)+":", 10+160,433-2,-1,18,mF2,true,this,null);
		mTxt2.setVisible(false);
		// The field is placed just right of mTxt2, using the width that label got when it was
		// created.
		mNData = gui.makeJTextField(10+160+4+mTxt2.getWidth(),433,200,18,mF2,true,this,null,null);
		mNData.setVisible(false);
		mCancel = gui.makeJButton(iSmartApp.getText(8,""), 530,433,80,16,mF2,true,this,this,null);
		mCancel.setVisible(false);
		
		setSize(650,500);
		setLayout(null);
		gui.centerOnScreen(this);
		setResizable(true);
		// Set last, so item events from filling the combos are ignored.
		isinit = true;
	}
	
	/**
	 * Returns the Swedish text when App.langStr is "SWE" and English otherwise; an unknown id
	 * gives "".
	 */
	public static String getText(int z) {
		String lang = App.langStr;
		switch(z) {
			case 10: 
						if (lang.equals("SWE")) return "Namn eller funktion";
						return "Name or function";
			case 11: 
						if (lang.equals("SWE")) return "Tel/sökare/adress";
						return "Phone/beeper/address";
			case 15: 
						if (lang.equals("SWE")) return "Sök:";
						return "Search:";
			case 16: 
						if (lang.equals("SWE")) return "Text:";
						return "Text:";
			case 17: 
						if (lang.equals("SWE")) return "Lägg till ny";
						return "Add new";
			case 18: 
						if (lang.equals("SWE")) return "Uppdatera";
						return "Update";
			case 19: 
						if (lang.equals("SWE")) return "Namn:";
						return "Name:";
			case 100:
						if (lang.equals("SWE")) return "läkare";
						return "doctor";
			case 101:
						if (lang.equals("SWE")) return "transport";
						return "transportation";
			case 102:
						if (lang.equals("SWE")) return "koordinator";
						return "coordinator";
			case 200:
						if (lang.equals("SWE")) return "Södra sjukvårdsregionen";
						return "South region of Sweden";
			case 201:
						if (lang.equals("SWE")) return "Stockholms läns landsting";
						return "Stockholm region";
			case 202:
						if (lang.equals("SWE")) return "Uppsalaregionen";
						return "Uppsala region";
		}
		return "";
	}

	
	//---------- listener handling ------------
	
	//ActionListener
	public void actionPerformed(ActionEvent e) {
		// Add advances the mode-driven flow; Cancel resets to search.
		if (e.getSource() == mAdd) updateData(false);
		else if (e.getSource() == mCancel) updateData(true);
	}

	
//	KeyListener
	public void keyReleased(KeyEvent e) {
		JTextField tf  = (JTextField)e.getSource();
		// The list is refiltered on every key release in the search field.
		if (tf == mText) showData();
	}
	public void keyPressed(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}
	
	//ListSelectionListener
	public void valueChanged(ListSelectionEvent e) {
		if (e.getValueIsAdjusting()) return;
	}
	
	//ItemListener
	public void itemStateChanged(ItemEvent e) {
		if (!isinit) return;
		// Only SELECTED events refresh, so one combo change causes one rebuild instead of two
		// (deselect plus select).
		if ((e.getSource() == mKat || e.getSource() == mRegion) && e.getStateChange() == ItemEvent.SELECTED) showData();
	}

	public void mouseClicked(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}
	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	
}
