/*
 * Shows one tab where rows of the OrganBalans table can be listed, edited, saved, deleted and
 * printed, filtered by organ, debt or demand, and an active-only flag. The filter controls build a
 * where clause; datadesc loads the rows, sorted by blgr and then datum, and showData copies them
 * into a 12-column JTable that always ends with one blank row for new entries. Selecting a row
 * sets selTRow, curUid and dataRow, which saveData uses to build a single SQL batch from the cells
 * that differ from datadesc. testData compares every table row with datadesc and must pass before
 * a filter change or a close is allowed. curUid is shared state: when it is empty, showData
 * rebuilds the whole table and saveData inserts a new row; when it is set, only that record is
 * moved to its sorted position.
 */
package ismart.coord;

import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import ismart.app.App;
import ismart.app.Menus;
import ismart.base.iSmartApp;

import java.awt.Color;
import java.awt.Desktop;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import obderio.UI.DateCellEditor;
import obdeRio.TextEditor;
import obdeRio.rasDataDescriptor;
import obdeRio.rasPDFeditor;
import obdeRio.rasPanel;
import obdeRio.rasScrollPane;

import obderio.Roles;
import obderio.date;
import obderio.db;
import obderio.gui;
import obderio.lang;
import obderio.sql;

/**
 * Tab panel whose table, filter combos and selection indexes are shared by every method below.
 */
public class OrganBalansPanel extends rasPanel {

	private static final long serialVersionUID = 8565146876024401058L;
	/**
	 * Index of the last table column, holding the record key "no"; it is not editable, and a
	 * triple click on it deletes the row.
	 */
	final static int COL_NO=11;
	//--------------------- ATTR
	rasDataDescriptor datadesc;
	/**
	 * Empty when no stored record is selected. In saveData it briefly holds an SQL expression so
	 * that the update in the same batch can address a freshly inserted row.
	 */
	String curUid="";  //uid in rad som visas
	/**
	 * dataRow is the datadesc index of the selected table row, or -1 for the blank entry row.
	 */
	int selTRow=-1, dataRow=-1; //selTRow=vald tabellrad
	/**
	 * Last accepted combo indexes, used by the item listeners to put the selection back when the
	 * user declines to drop unsaved edits.
	 */
	int selOrgan, selSkuldKrav;
	/**
	 * Rebuilt by makeHash before each reposition, mapping a blgr value to its first table row.
	 */
	Hashtable<String,Integer> hash=null;
	JComboBox<String> mOrgan;
	JComboBox<String> mSkuldKrav;
	JCheckBox mRecent;
	JLabel mAnv;
	JTable mTable;
	JButton mAdd;
	/**
	 * Stays false during makeGUI and during programmatic resets of a combo, so the item listeners
	 * ignore those events.
	 */
	boolean isinit=false;
	/**
	 * Static, so a newly built panel replaces the menu that enter, leave and close add or remove.
	 */
	public static JMenu flikMenu;  
	public static JMenuItem fPrint;
	
	//------------------------- KONSTRUERA
	public OrganBalansPanel(JTabbedPane flik){
		super(flik);
		panelType="OrganBalansPanel";
		// Reads a single table; the where clause is set on each load by getData.
		datadesc=new rasDataDescriptor(new String[] {"PU.dbo.OrganBalans"},true);
		// findNewRow depends on this sort order to reinsert an edited row where a full reload
		// would place it.
		datadesc.setOrderString("blgr,datum");
		// The GUI must exist first, because getData reads the filter combos through makeWhereStr.
		makeGUI();
		getData();
		this.setVisible(true);
	}
	//----------------------- PANEL ----------------
	public boolean close(){
		// The tab stays open when the user declines the unsaved-data warning in testData.
		if(!testData())return false;
		App.mMenus.removeMenuFromBar(flikMenu);
		return true;
	}
	public void enter(){  //kommer in i flik
		App.mMenus.addMenuToBar(flikMenu);
	}
	public void leave(){ //lämnar fliken
		App.mMenus.removeMenuFromBar(flikMenu);
	}	

	//------------------------ DATA ------
	public int findDataRow(String noStr) {
		//hitta rad i datadesc med given uid -> dataRow
		if(noStr==null || noStr.length()==0)return -1;
		// Linear scan of the loaded rows, comparing the key as a string.
		for(int i=0;i<datadesc.countRows();i++) {
			if(noStr.equals(datadesc.findData("no",i)))return i;
		}
		return -1;
	}
	public int findTableRow(String noStr) {
		//hitta rad i tabellen med given uid -> selTRow
		for(int i=0;i<mTable.getRowCount();i++) {
			// The blank row has null in the key column, so it never matches.
			if(noStr.equals(mTable.getValueAt(i,COL_NO))) return i;
		}
		return -1;
	}
	public void getData(){
		// Each load replaces the where clause, so the current filter controls always take effect.
		datadesc.setWhereString(makeWhereStr());
		datadesc.getData();
		showData(); //gör make table
	}
	private String makeWhereStr(){  
		// Example: Liver, Debts and the active-only box selected give "ownerDB='<db>' and
		// organ='LI' and skuld='J' and active='J'".
		String ps="ownerDB='"+App.getDB()+"'";
		ps+=" and organ=";
		// Organ indexes 0, 1 and 2 follow the order in which makeGUI adds the items (kidney,
		// liver, pancreas).
		int z=mOrgan.getSelectedIndex();
		if(z==0)ps+="'KI'";
		else if(z==1)ps+="'LI'";
		else if(z==2)ps+="'PA'";
		z=mSkuldKrav.getSelectedIndex();
		// Index 0 is Debts and stores skuld 'J'; index 1 is Demands and stores 'N'.
		if(z==0)ps += " and skuld='J'";  
		else ps += " and skuld='N'";
		// Only rows still marked active are shown; saveData sets active to 'N' once a repayment
		// date is entered.
		if(mRecent.isSelected())ps += " and active='J'";
		return ps;
	}
	public void showData(){
		// gör bild från datadesc -> jtable
		curUid=db.removeNonNumbers(curUid);
		// An empty key after normalization, as after a filter change, a delete or a save that
		// reset curUid, means a full rebuild.
		if(curUid.length()==0) { //bygg om hela tabellen
			DefaultTableModel tm=(DefaultTableModel)mTable.getModel();
			tm.setRowCount(0);
			for(int i=0;i<datadesc.countRows();i++) {
				tm.addRow(makeOneTableRow(i));
			}
			// The blank row always comes last; loops elsewhere stop at getRowCount()-1 for this
			// reason.
			tm.addRow(makeOneTableRow(-1)); //tomaste raden sist
			return;
		}

		//--update; ta bort gamla raden o flytta till ny pos (p g a blgr o dat sort)---
		int tRow=findTableRow(curUid);
		if(tRow!=-1) //==-1 om ny post
			((DefaultTableModel)mTable.getModel()).removeRow(tRow);
		Object[] nrow=makeOneTableRow(findDataRow(curUid));
		// Indexes 2 and 4 of the row array are blgr and the formatted date.
		tRow=findNewRow((String)nrow[2] ,(String)nrow[4]); //blgr, datum
		((DefaultTableModel)mTable.getModel()).insertRow(tRow, nrow);
		// Inserting shifts rows, so the number column is rewritten.
		updateTableRowNr(); //re-number sequence column
	}	
	/**
	 * Finds the insert index that keeps the table sorted by blgr group and then by date. Example:
	 * rows blgr A, A, B plus the blank row, and a new A row dated after both A rows. The hash
	 * gives A at 0; rows 0 and 1 are A with earlier dates, and row 2 is group B, so the method
	 * returns 2.
	 */
	private int findNewRow(String blgr,String dat){  //select row after blgr,datum
		if(blgr==null)blgr="";
		if(dat==null)dat="";
		int d1=date.dateToInt(dat);
		makeHash(); //make blgr hash
		Integer pos=getPosHash(blgr.length()==0?"empty":blgr);
		// No group at or after this blgr exists, so the row goes just above the blank row.
		if(pos==-1)return mTable.getRowCount()-1;// bk rad
		for(int i=pos;i<mTable.getRowCount()-1;i++) {
			String tBlgr=(String)mTable.getValueAt(i,2);
			if(tBlgr==null)tBlgr="";
			if(!tBlgr.equals(blgr))return i; //dit -> ny grupp
			String s=(String)mTable.getValueAt(i,4);
			if(s==null)s="";
			int tabD=date.dateToInt(s);
			// The row is placed before the first row of its group with an equal or later date, so
			// equal dates put the new row first.
			if(tabD>=d1)return i;
		}
		return mTable.getRowCount()-1; // bk rad
	}
	private void makeHash(){
		//första tabellraden för varje blgr; sista (tomma) raden räknas inte
		hash= new Hashtable<String,Integer>();
		for(int i=0;i<mTable.getRowCount()-1;i++){
			String ps=(String)mTable.getValueAt(i, 2);
			if(ps==null || ps.length()==0)ps="empty";
			Integer z=hash.get(ps);
			if(z==null)hash.put(ps,i);
			else if(i<z)hash.replace(ps,i);
		}
	}
	/**
	 * Returns the first row of this blgr, or else the first row of the nearest later group in the
	 * fixed order. Example: blgr "AB" not shown, with the hash holding "A" and "B", returns the
	 * row of "B". A blgr not in the list leaves curPos at -1, so the search starts at "empty".
	 */
	private int getPosHash(String blgr){ //return pos; annars första följande blgr i ordningen
		Integer pos=hash.get(blgr);
		if(pos!=null)return pos;
	  // Fixed group order used only when the blgr itself has no row yet.
	  String order[]={"empty","A","A1","A2","AB","B","O"};
		int curPos=-1;
		for(int i=0;i<order.length;i++){
			if(blgr.equals(order[i])){curPos=i;break;}
		}
		for(int i=curPos+1;i<order.length;i++){
		  pos=hash.get(order[i]);
		  if(pos!=null)return pos;
		}
		return -1; 
  }
	//----------- show only one data row 
	private void showRowData(int dRow){ //dRow=datadesc-rad
		// A blank row clears the status label.
		if(dRow==-1) mAnv.setText("");
		else {
			String ps=datadesc.findData("tstamp",dRow);
			// The stamp is cut to its first 19 characters, date and time only, before the user and
			// key are appended.
			if(ps.length()>19)ps=ps.substring(0,19); //datum o klockslag
			ps+=" "+datadesc.findData("anv",dRow);
			ps+="  #"+datadesc.findData("no",dRow);
			mAnv.setText(ps);
		}
		// The save button is enabled only for unit "mast" with the KOORD role; this is checked
		// again on every selection.
		boolean b=App.loginData.unit.equals("mast");
		if(b) b=Roles.findRoles(Roles.ROLES.KOORD);
		mAdd.setEnabled(b);
	}

	private Object[] makeOneTableRow(int z){
		// The 12 slots match the table columns; z = -1 returns all nulls, which is the blank entry
		// row.
		Object[] datarad=new Object[12]; // rad 0 = nr; tom rad i slutet
		if(z==-1)return datarad; //tom sista rad
		datarad[0]=String.valueOf(z+1);//#
		datarad[1]=db.restoreMacString(datadesc.findData("partner",z)); //enhet
		datarad[2]=datadesc.findData("blgr",z); //blgr
		datarad[3]=datadesc.findData("age",z); //Ålder
		String ps=datadesc.findData("datum",z); //datum
		if(ps.length()>0)ps=db.formatDate(ps,1);
		datarad[4]=ps; //datum
		ps=datadesc.findData("typ",z);
		// Stored type codes 1 and 2 are shown as texts 100 and 101; testData and saveData turn
		// those exact texts back into codes.
		if(ps.equals("1"))ps=getText(100); //scandia
		else if(ps.equals("2"))ps=getText(101); //loc avtal
		datarad[5]=ps; //TYPE
		ps=datadesc.findData("gender",z);
		// Only the first letter M or F is translated; any other stored value is shown as it is.
		if(ps.length()==0)ps="";
		else if(ps.charAt(0)=='M')ps=getText(25); //man
		else if(ps.charAt(0)=='F')ps=getText(26); //kvinna
		datarad[6]=ps; // gender
		// Free-text fields are unmasked for display; isDataSame applies maskTabReturn and
		// adjustMacString to turn them back before comparing.
		datarad[7]=db.restoreMacString(db.demaskTabReturn(datadesc.findData("karakt",z))); // Karakteristik
		datarad[8]=datadesc.findData("scnr",z); //scnr
		ps=datadesc.findData("ab_datum",z); //Ab-datum
		if(ps.length()>0)ps=db.formatDate(ps,1);
		datarad[9]=ps; 
		datarad[10]=db.restoreMacString(db.demaskTabReturn(datadesc.findData("history",z))); //historik
		datarad[11]=datadesc.findData("no",z); //no
		return datarad;
	}
	//----------- pdf
	public void printPdf(){
		// Writes a temporary PDF and opens it with the desktop's default viewer. The table leaves
		// out karakt and history; they are printed below it as numbered paragraphs whose numbers
		// match the first column.
		Document d = new Document();
		try {
			File f=File.createTempFile("tmp",".pdf");
			// The temporary file is removed when the JVM exits, not when the viewer closes.
			f.deleteOnExit();
			PdfWriter.getInstance(d, new FileOutputStream(f));
			d.open();
			Paragraph p=new Paragraph();
			// Heading line: panel title followed by today's date.
			rasPDFeditor.addChunk(p,getText(1)+"  ",App.pdf_f1,date.formatDate(date.today(),1),App.pdf_f2,0,0);
			String ps=(String)mOrgan.getSelectedItem();
			ps+=" : "+(String)mSkuldKrav.getSelectedItem()+"    ";
		  String p1="";
			if(mRecent.isSelected())p1=getText(125);
			// Second line: organ and debt or demand choice, plus the active-only note when that
			// box is ticked.
			rasPDFeditor.addChunk(p,ps,App.pdf_f1,p1,App.pdf_f2,0,1);
			d.add(p);
			d.add(Chunk.NEWLINE);
		  //-- Tabell
			String[] colNames={"",getText(12),getText(10),getText(11),getText(13),getText(14),getText(18),getText(17),getText(20),"#"};
			int z=colNames.length;
			PdfPTable tab=new PdfPTable(z);
			tab.setHorizontalAlignment(Element.ALIGN_LEFT);
			tab.setLockedWidth(true);
			float[] collen=new float[z];
			// Column 7 keeps the default 50; the widths add up to 501 points, which the locked
			// width then enforces.
			for(int i=0;i<z;i++)collen[i]=50f;
			collen[0]=20f;
			collen[1]=95f;
			collen[2]=25f;
			collen[3]=30f;
			collen[4]=60f;
			collen[5]=85f;
			collen[6]=40f;
			collen[8]=60f;
			collen[9]=36f;
			tab.setTotalWidth(collen);
			rasPDFeditor.add1stRow(tab,colNames);
			//--DATAPOSTER
			for(int i=0;i<datadesc.countRows();i++) {
        // Numbering uses the datadesc index, so it matches the on-screen row numbers after a full
        // rebuild.
        tab.addCell(new Phrase(String.valueOf(i+1),App.pdf_f3));//#
        tab.addCell(new Phrase(db.restoreMacString(datadesc.findData("partner",i)),App.pdf_f3));//enhet
        tab.addCell(new Phrase(datadesc.findData("blgr",i),App.pdf_f3));//blgr
        tab.addCell(new Phrase(datadesc.findData("age",i),App.pdf_f3));//Ålder
        tab.addCell(new Phrase(db.formatDate(datadesc.findData("datum",i),1),App.pdf_f3));//datum
        ps=datadesc.findData("typ",i);
  			if(ps.equals("1"))ps=getText(100); //scandia
  			else if(ps.equals("2"))ps=getText(101); //loc avtal
    		tab.addCell(new Phrase(ps,App.pdf_f3)); //TYPE
    		ps=datadesc.findData("gender",i);
  			if(ps.length()==0)ps="";
  			else if(ps.charAt(0)=='M')ps=getText(25); //man
  			else if(ps.charAt(0)=='F')ps=getText(26); //kvinna
        tab.addCell(new Phrase(ps,App.pdf_f3)); // gender
        tab.addCell(new Phrase(datadesc.findData("scnr",i),App.pdf_f3)); //scnr
        tab.addCell(new Phrase(db.formatDate(datadesc.findData("ab_datum",i),1),App.pdf_f3)); //Ab-datum
        tab.addCell(new Phrase(datadesc.findData("no",i),App.pdf_f3)); //no
			}
			d.add(tab);
			//--Karakt
      p=new Paragraph();
      rasPDFeditor.addChunk(p,getText(15)+":",App.pdf_f1,"",App.pdf_f2,0,1);
      d.add(p);
      for(int i=0;i<datadesc.countRows();i++) {
      	ps=datadesc.findData("karakt",i);
      	// Rows with no text are skipped, but i+1 keeps their numbers aligned with the table above.
      	if(ps.length()==0)continue;
      	ps=db.restoreMacString(ps);
        p=new Paragraph();
        // Hanging indent, so the "#n" label sticks out 10 points to the left of the wrapped text.
        p.setIndentationLeft(20f);p.setFirstLineIndent(-10f);//for 1stRow
        rasPDFeditor.addChunk(p,"#"+String.valueOf(i+1)+"   ",App.pdf_f2,ps,App.pdf_f3,0,0);
        d.add(p);
      }
      //--Erbjudande
      p=new Paragraph();
      rasPDFeditor.addChunk(p,getText(16)+":",App.pdf_f1,"",App.pdf_f2,0,1);
      d.add(p);
      for(int i=0;i<datadesc.countRows();i++) {
      	ps=datadesc.findData("history",i);
      	if(ps.length()==0)continue;
      	ps=db.restoreMacString(ps);
        p=new Paragraph();
        p.setIndentationLeft(20f);p.setFirstLineIndent(-10f);//for 1stRow
        rasPDFeditor.addChunk(p,"#"+String.valueOf(i+1)+"   ",App.pdf_f2,ps,App.pdf_f3,0,0);
        d.add(p);
      }
			d.close();
			Desktop.getDesktop().open(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	//---------------------------- TEST DATA ---
	public boolean testData() {
		// Returns false if the user refuses to drop unsaved work, in either of two checks.
		int ttot=mTable.getRowCount();
    // Text in the blank row's Center column means a new row was typed but not saved.
    String ps=(String)mTable.getValueAt(ttot-1,1); //potentiell ljusgul rad
    if(ps!=null && ps.length()>0) {
    	if(JOptionPane.showConfirmDialog(this,getText(200),"",JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) {
    		return false;
    	}
    }
    ArrayList<Integer> updRows=new ArrayList<Integer>();
    for(int i=0;i<ttot-1;i++) {
  		// Each table row is matched to datadesc by key, not by position, because rows can be
  		// reordered.
  		int datarow=findDataRow((String)mTable.getValueAt(i,COL_NO));
      String typStr="";
      String konStr="";
      // Display texts are turned back into stored codes so they compare with datadesc.
      if(mTable.getValueAt(i,5)!=null) {
      	typStr=(String)mTable.getValueAt(i,5); //TYP
      	if(typStr.equals(getText(100))) //scandia
            typStr="1";
      	else if(typStr.equals(getText(101))) typStr="2";
      }
      if(mTable.getValueAt(i,6)!=null) {
      	konStr=(String)mTable.getValueAt(i,6); //Kön (gender)
      	if(konStr.equals(getText(25))) //M
            konStr="M";
      	else if(konStr.equals(getText(26))) konStr="F"; //female
      }
			//-- testa alla raders data mot datadesc på rätt pos
    	if(!isDataSame((String)mTable.getValueAt(i,1),datadesc.findData("partner",datarow),true))updRows.add(i);
    	else if(!isDataSame((String)mTable.getValueAt(i,2),datadesc.findData("blgr",datarow),false))updRows.add(i);
    	else if(!isDataSame((String)mTable.getValueAt(i,3),datadesc.findData("age",datarow),false))updRows.add(i);
    	else if(!isDataSame((String)mTable.getValueAt(i,4),datadesc.findData("datum",datarow),false))updRows.add(i);
    	else if(!isDataSame(typStr,datadesc.findData("typ",datarow),false))updRows.add(i);
    	else if(!isDataSame(konStr,datadesc.findData("gender",datarow),false))updRows.add(i);
    	else if(!isDataSame((String)mTable.getValueAt(i,7),datadesc.findData("karakt",datarow),true))updRows.add(i);
    	else if(!isDataSame((String)mTable.getValueAt(i,8),datadesc.findData("scnr",datarow),false))updRows.add(i);
    	else if(!isDataSame((String)mTable.getValueAt(i,9),datadesc.findData("ab_datum",datarow),false))updRows.add(i);
    	else if(!isDataSame((String)mTable.getValueAt(i,10),datadesc.findData("history",datarow),true))updRows.add(i);
    }
    if(updRows.size() > 0) {
  		// Example: changes in table rows 2 and 5 give "...It concerns rows 2, 5"; a single change
  		// gets " " instead of the plural suffix.
  		ps= getText(201)+(updRows.size()>1?getText(202):" ");
      for(int i=0;i<updRows.size();i++) {
      	ps+=String.valueOf(updRows.get(i)+1);
        if(i<updRows.size()-1)ps+=", ";
      }
  		if(JOptionPane.showConfirmDialog(this,ps,"",JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) {
        return false;
      }
    }
    return true;
	}
	/**
	 * Null counts as empty and both sides are trimmed, so whitespace-only edits are not reported.
	 */
	private boolean isDataSame(String tD,String dD,boolean conv) { //table data, datadesc data
		if(tD==null)tD="";
		tD=tD.trim();
		// Applies the same conversion that saveData uses when storing, so that unchanged text
		// compares equal.
		if(conv)tD=db.adjustMacString(db.maskTabReturn(tD)); // matcha dataDesc
		if(dD==null)dD="";
		dD=dD.trim();
		return tD.equals(dD);
	}
	//--------- save data
	public void saveData() {
		// Needs a selected row; otherwise the call does nothing.
		if(selTRow<0 || selTRow>=mTable.getRowCount())return;
		String enhet=(String)mTable.getValueAt(selTRow,1);
	  // Center is required for both insert and update.
	  if(enhet==null || enhet.length()==0) {
		  db.message(getText(130));
		  return;
		}
		String skuld=(mSkuldKrav.getSelectedIndex()==0?"J":"N"); 
		String organStr="";
		switch(mOrgan.getSelectedIndex()) {
		case 0: organStr="KI";break;
		case 1: organStr="LI";break;
		case 2: organStr="PA";break;
		default: organStr="";
		}
		boolean isnew=false;
		String s="";
		// A new row is first inserted with the filter's owner, skuld and organ, active 'J' and cc
		// 1. The key then becomes scope_identity so the update below, in the same batch, fills the
		// other columns of that row.
		if(curUid.length()==0) { //ny
			s="set nocount off;";
  		s+="insert into PU.dbo.OrganBalans (partner,ownerDB,skuld,organ,active,cc)";
  		// Quotes in the Center text are doubled for the SQL literal.
  		s+=" values ('"+enhet.replace("'","''")+"','"+App.getDB()+"','"+skuld;
  		s+="','"+organStr+"','J',"+1+");";
  		curUid="(select scope_identity())";
			isnew=true;
		}
		String s1="";
		//-------------- parametrar ------
		s1=updateSingleDatarow(s1,isnew,"partner",(String)mTable.getValueAt(selTRow,1),16,"str",dataRow);
		s1=updateSingleDatarow(s1,isnew,"blgr",(String)mTable.getValueAt(selTRow,2),-1,"str",dataRow);
		s1=updateSingleDatarow(s1,isnew,"age",(String)mTable.getValueAt(selTRow,3),-1,"int",dataRow);
		s1=updateSingleDatarow(s1,isnew,"datum",(String)mTable.getValueAt(selTRow,4),-1,"str",dataRow);
		s1=updateSingleDatarow(s1,isnew,"karakt",(String)mTable.getValueAt(selTRow,7),-1,"str",dataRow);
		s1=updateSingleDatarow(s1,isnew,"scnr",(String)mTable.getValueAt(selTRow,8),8,"str",dataRow);
		s1=updateSingleDatarow(s1,isnew,"history",(String)mTable.getValueAt(selTRow,10),-1,"str",dataRow);
		//aktiv
		boolean isRepaid=false;
		String ps=(String)mTable.getValueAt(selTRow,9);
		if(ps==null)ps="";
  	// The result is kept in p1 so it can be compared with s1; a different string is taken to mean
  	// the repayment date changed.
  	String p1=updateSingleDatarow(s1,isnew,"ab_datum",ps,-1,"str",dataRow);
  	isRepaid=false;
  	if(ps.length()>0) {
  		if(!s1.equals(p1))isRepaid=true;
  	}
  	s1=p1;
  	// A repayment date makes the record inactive ('N'); an empty date keeps it active ('J').
  	ps=ps.length()>0?"N":"J"; //J (aktiv) ell N (återbetald)
  	// Existing rows compare active against the stored flag.
  	s1=sql.updSQLstr_str(s1,"active",isnew?ps:datadesc.findData("active",dataRow),ps);
		//typ
		ps=(String)mTable.getValueAt(selTRow,5);
		if(ps==null)ps="";
		else if(ps.equals(getText(100)))ps="1";
		else if(ps.equals(getText(101)))ps="2";
		// Type text back to code 1 or 2; any other text is passed on as it is.
		s1=sql.updSQLstr_int(s1,"typ",isnew?"":datadesc.findData("typ",dataRow),ps);
		//gender
		ps=(String)mTable.getValueAt(selTRow,6);
		if(ps==null)ps="";
		else if(ps.equals(getText(25)))ps="M"; //Man
		else if(ps.equals(getText(26)))ps="F"; //female
		s1=sql.updSQLstr_str(s1,"gender",isnew?"":datadesc.findData("gender",dataRow),ps);
		// The update runs only when some column differs; it also records the user and time and
		// increments cc.
		if(s1.length()>0) {
			s+="update PU.dbo.OrganBalans set "+s1;
			s+=",anv='"+App.getFullUser()+"', tstamp=(select getdate())";
			s+=", cc=cc+1";
			s+=" where no="+curUid+";";
		}
		// Reached only for an existing row with no changed cells.
		if(s.length()==0) { 
		  db.message("Ingen ändring noteras i denna rad!");
			return;
		}
		if(JOptionPane.showConfirmDialog(this,lang.get(lang.SAVEDATA),"",JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) {
			// A declined insert must not leave the scope_identity expression in curUid.
			if(isnew)curUid="";
			return;
		}
		// A changed repayment date forces a full rebuild, because the record may drop out of the
		// active-only view.
		if(isRepaid)curUid="";
		s=App.sendDatabase(s);
		// Reloading runs showData, which either repositions curUid's row or rebuilds the whole
		// table.
		getData();
	}
	private void deleteData(String noStr) {
		// Requires the same unit and role as the save button, and a confirmation.
		if(!App.loginData.unit.equals("mast"))return;
		if(!Roles.findRoles(Roles.ROLES.KOORD))return;
	  if(JOptionPane.showConfirmDialog(this,lang.get(lang.DELETEDATA),"",JOptionPane.YES_NO_OPTION)!=JOptionPane.YES_OPTION) return;
	  String s="delete from PU.dbo.OrganBalans where no="+noStr;
	  // Clearing the key makes the reload rebuild the table, so no row refers to the deleted
	  // record.
	  curUid="";
		s=App.sendDatabase(s);
		getData();
	}
	/**
	 * Normalizes the new value (null to empty, truncation, adjustMacString) and appends it to s
	 * through the sql helper that matches typ; any other typ returns s unchanged.
	 */
	private String updateSingleDatarow(String s,boolean isNew,String colName,String newData,int maxLen,String typ,int rowIndex ) {
		if(newData==null) newData="";
		if(maxLen>0 && newData.length()>maxLen){
			newData=newData.substring(0,maxLen);
		}
		newData=db.adjustMacString(newData);
		String p1=isNew?"":datadesc.findData(colName,rowIndex);
    if(typ.equals("str")) s=sql.updSQLstr_str(s,colName,p1,newData);  
    else if(typ.equals("int")) s=sql.updSQLstr_int(s,colName,p1,newData);  
		return s;
	}
	//------------------------------- GUI
	private void updateTableRowNr() {
		int z=mTable.getRowCount();
		// The blank last row keeps an empty number.
		for(int i=0;i<z-1;i++) { //bk rad empty
			mTable.setValueAt(String.valueOf(i+1),i,0);
		}
	}
  public void makeGUI(){
		// Null layout: every component below is placed at absolute coordinates.
		this.setLayout(null);
	  super.makeGUI();
	  //------------ menu etc  
		flikMenu=new JMenu(getText(1));
		flikMenu.setFont(App.mF9);
  	fPrint=Menus.makeMenuItem(lang.get(lang.PRINT),true,flikMenu,null);
	  fPrint.addActionListener((e)-> printPdf() );
		DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
		centerRenderer.setHorizontalAlignment( JLabel.CENTER );
		String[] colNames={"Rad",getText(12),getText(10),getText(11),getText(13),getText(14),getText(18),getText(15),getText(17),getText(20),getText(16),"#"};
		TableModel model=new DefaultTableModel(colNames, 0) {
			private static final long serialVersionUID = 2263895506991084149L;
			// Only the row number and key columns are read-only; all data columns can be edited in
			// place.
			public boolean isCellEditable(int row,int column ) {
				return(column==0 || column==COL_NO ? false:true);
			}
		};
		mTable=new JTable( model );
		mTable.setFont(App.mF9);
		mTable.setDragEnabled(false);
		mTable.getTableHeader().setBackground(Color.LIGHT_GRAY);
		mTable.getTableHeader().setFont(App.mF9);
		mTable.getTableHeader().setReorderingAllowed( false );
		mTable.setAutoResizeMode( JTable.AUTO_RESIZE_OFF);
		mTable.getSelectionModel().setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
  	// Commits a cell edit when focus leaves the table, for example on the save button, so saveData
  	// reads the typed value.
  	mTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
  	// Keeps selTRow, curUid and dataRow in step with the selection; the blank row gives an empty
  	// curUid, so a save inserts.
  	mTable.getSelectionModel().addListSelectionListener( (e)->{
			  selTRow=mTable.getSelectedRow();
	  	  if(selTRow==-1)return;
			  curUid=(String)mTable.getValueAt(selTRow,COL_NO );
			  if(curUid==null)curUid="";
			  dataRow=findDataRow(curUid);
			  showRowData(dataRow);
		} );
	  mTable.addMouseListener( new MouseAdapter(){
		  public void mouseClicked(MouseEvent e) {
		  	// Triple click in the key column deletes that record; the blank row has no key and is
		  	// ignored.
		  	if( e.getClickCount()==3 && mTable.getSelectedColumn()==COL_NO ) {
		      String s=(String)mTable.getValueAt(mTable.getSelectedRow(),COL_NO ); //uid
	    		if(s==null)return;
	  	    deleteData(s);
		  	}
		  }
	  });
		//------ columns; editors, renderers , width
	  JComboBox<String> cB1=new JComboBox<String>(); //blgrs
	  cB1.setFont( App.mF9);
	  // Blgr choices come from iSmartApp.fillBlgrMenu.
	  iSmartApp.fillBlgrMenu(cB1);
	  TableCellEditor cE1=new DefaultCellEditor(cB1);
  	TableColumn tc=mTable.getColumnModel().getColumn(0); //Rad
  	tc.setPreferredWidth(30);
  	tc.setMaxWidth(30);
  	tc=mTable.getColumnModel().getColumn(1); //Center
  	tc.setPreferredWidth(100);
  	tc.setMaxWidth(125);
  	tc=mTable.getColumnModel().getColumn(2); //blgr
  	tc.setCellEditor(cE1);
  	tc.setCellRenderer(centerRenderer);
  	tc.setPreferredWidth(40);
  	tc.setMaxWidth(50);
  	tc=mTable.getColumnModel().getColumn(3); //Ålder
  	tc.setCellRenderer(centerRenderer);
  	tc.setPreferredWidth(40);
  	tc.setMaxWidth(50);
  	tc=mTable.getColumnModel().getColumn(4); //Datum
  	tc.setCellEditor(new DateCellEditor(mTable,null));
  	tc.setPreferredWidth(80);
  	tc.setMaxWidth(100);
	  JComboBox<String> cB2=new JComboBox<String>(); //TYP
	  cB2.setFont( App.mF9);
  	cB2.addItem("");
  	// Type and gender editors start with an empty choice, followed by the same texts that
  	// makeOneTableRow shows.
  	for(int i=0;i<2;i++)cB2.addItem(getText(100+i)); //Scandia, Local avtal
	  TableCellEditor cE2=new DefaultCellEditor(cB2);
  	tc=mTable.getColumnModel().getColumn(5); //TYP
  	tc.setCellEditor(cE2);
  	tc.setPreferredWidth(100);
  	tc.setMaxWidth(150);
	  JComboBox<String> cB3=new JComboBox<String>(); //gender
	  cB3.setFont( App.mF9);
  	cB3.addItem("");
  	for(int i=0;i<2;i++)cB3.addItem(getText(25+i)); //man female
	  TableCellEditor cE3=new DefaultCellEditor(cB3);
  	tc=mTable.getColumnModel().getColumn(6); //Kön
  	tc.setCellRenderer(centerRenderer);
  	tc.setCellEditor(cE3);
  	tc.setPreferredWidth(60);
  	tc.setMaxWidth(100);
  	tc=mTable.getColumnModel().getColumn(7); //Karakteristik
  	tc.setCellEditor(new TextEditor(mTable,null,300,150));
  	tc.setPreferredWidth(100);
  	tc=mTable.getColumnModel().getColumn(9); //Ab datum
  	tc.setCellEditor(new DateCellEditor(mTable,null));
  	tc.setPreferredWidth(80);
  	tc.setMaxWidth(100);
  	tc=mTable.getColumnModel().getColumn(10); //Erbjudande historik
  	tc.setCellEditor(new TextEditor(mTable,null,300,150));
  	tc.setPreferredWidth(250);
  	tc=mTable.getColumnModel().getColumn(COL_NO ); 
  	tc.setMaxWidth(50);
  	// Table panel height follows the tab height minus 70.
  	JPanel pan=gui.makeJPanel(1,40,1100,mAppTab.getHeight()-70,null,this,'B');
  	pan.add(new JScrollPane(mTable)); 

	  //---- Top row ---
		mOrgan=gui.makeJComboBox(2,20,100,18,App.mF9,false,true,this,null,null);
		for(int i=0;i<3;i++)mOrgan.addItem(getText(110+i)); //KI, LI, PA 
		selOrgan=0;
		mOrgan.addItemListener((e)->{
  		// Ignores events during setup and during the programmatic reset below.
  		if(!isinit)return;
  		if(e.getStateChange()!=ItemEvent.SELECTED)return;
  		if(!testData()) {
  			// isinit is dropped while the old index is restored, so the reset does not fire this
  			// listener again.
  			isinit=false;
      	mOrgan.setSelectedIndex(selOrgan);
  			isinit=true;
  		}
  		else {
      	selOrgan=mOrgan.getSelectedIndex();
        // Clearing the key makes the reload rebuild the table for the new filter.
        curUid="";
  			getData();
  		}
		} );
		mSkuldKrav= gui.makeJComboBox(110,20,75,18,App.mF9,false,true,this,null,null);
		for(int i=0;i<2;i++)mSkuldKrav.addItem(getText(120+i)); //Skulder,krav 
		mSkuldKrav.addItemListener((e)->{
  		if(!isinit)return;
			// Same check, revert and reload sequence as the organ listener.
			if(e.getStateChange()==ItemEvent.SELECTED) {
	  		if(!testData()) {
	  			isinit=false;
	      	mSkuldKrav.setSelectedIndex(selSkuldKrav);
	  			isinit=true;
	  		}
	  		else {
	      	selSkuldKrav=mSkuldKrav.getSelectedIndex();
	        curUid="";
	  			getData();
	  		}
			}
    });
		mRecent=gui.makeJCheckBox(getText(125),195,20,-1,18,App.mF9,true,this,null,null);
		// Starts with only active rows shown.
		mRecent.setSelected(true);
    mRecent.addActionListener( (e)-> {
    	if(!testData()) {
      	// A declined change flips the box back, because the click has already toggled it.
      	mRecent.setSelected(!mRecent.isSelected());
    		return;
    	}
    	curUid="";
    	getData();
    });  //uid kvar kan lura cursor
		// The save button sits at the right edge of the table panel, with the right-aligned status
		// label just to its left.
		int x=pan.getX()+pan.getWidth()-136;
		mAdd=gui.makeJButton(getText(5),x,20,135,16,App.mF9,false,this,null,null);
	  mAdd.addActionListener((e)-> saveData());
		mAnv=gui.makeJLabel("", x-310, 20, 300,16, App.mF9, true, this, null);
		mAnv.setHorizontalAlignment(SwingConstants.RIGHT);
    this.setFocusable(true);
		// The panel is wrapped in a scroll pane as a new tab, which is then selected.
		mAppTab.addTab(getText(1), null, new rasScrollPane(this),"");
		mAppTab.setSelectedIndex(mAppTab.getTabCount() - 1);
    // Set last, so the listeners stay inactive until the whole GUI exists.
    isinit=true;
	}
	/**
	 * Returns the Swedish text when App.langStr is "SWE" and English otherwise; unknown codes give
	 * an empty string.
	 */
	public static String getText(int z){
		String lang=App.langStr;
		switch(z){
		case 1: if(lang.equals("SWE"))return "Organ balans";else return "Organ balance";
		case 5: if(lang.equals("SWE"))return "Spara denna rad";else return "Save this row";
		case 10:if(lang.equals("SWE"))return "Blgr";else return "Blgr";
		case 11:if(lang.equals("SWE"))return "Ålder";else return "Age";
		case 12:if(lang.equals("SWE"))return "Enhet";else return "Center";
		case 13:if(lang.equals("SWE"))return "Datum";else return "Date";
		case 14:if(lang.equals("SWE"))return "Balanstyp";else return "Balance type";
		case 15:if(lang.equals("SWE"))return "Donatordata";else return "Donor data";
		case 16:if(lang.equals("SWE"))return "Erbjudande historik";else return "Offer history";
		case 17:if(lang.equals("SWE"))return "Scandianr";else return "Id number";
		case 18:if(lang.equals("SWE"))return "Kön";else return "Gender";
		case 20:if(lang.equals("SWE"))return "Återbetald";else return "Repayed";
		case 25:if(lang.equals("SWE"))return "Man";else return "Male";
		case 26:if(lang.equals("SWE"))return "Kvinna";else return "Female";
		case 100:if(lang.equals("SWE"))return "Scandias regler";else return "Scandia roles";
		case 101:if(lang.equals("SWE"))return "Lokalt avtal";else return "Local agreement";
			
		case 110:if(lang.equals("SWE"))return "Njure";else return "Kidney";
		case 111:if(lang.equals("SWE"))return "Lever";else return "Liver";
		case 112:if(lang.equals("SWE"))return "Pankreas";else return "Pancreas";
		case 120:if(lang.equals("SWE"))return "Skulder";else return "Debts";
		case 121:if(lang.equals("SWE"))return "Krav";else return "Demands";
		case 125:if(lang.equals("SWE"))return "Visa bara aktuella skulder/krav";else return "Show only recent debts/demands";
		case 130:if(lang.equals("SWE"))return "Enhet måste anges";else return "Center must be given";
		case 150:if(lang.equals("SWE"))return "Skall skulden/kravet inaktiveras?";else return "Shall this debt/demand be inactivated?";
		case 200:if(lang.equals("SWE"))return "Nya data har inte sparats, stänga ändå?"; else return "New data has not been saved, close anyway?";
		case 201:if(lang.equals("SWE"))return "Data har ändrats men inte sparats, stänga ändå? Det gäller rad";
		  else return "Data has been changed but not saved, close anyway? It concerns row";
		case 202:if(lang.equals("SWE"))return "erna ";  else return "s ";
		default: return "";
		}
	}

}
