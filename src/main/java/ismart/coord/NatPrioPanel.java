package ismart.coord;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;

import ismart.app.App;
import ismart.app.Menus;
import ismart.base.iSmartApp;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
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
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPageTree;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;

import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasMailDialog;
import obdeRio.rasPDFeditor;
import obdeRio.rasPanel;
import obdeRio.rasScrollPane;

import obderio.R_string;
import obderio.Roles;
import obderio.crypt;
import obderio.date;
import obderio.db;
import obderio.gui;
import obderio.lang;
import obderio.sql;

public class NatPrioPanel extends rasPanel
	{
	private static final long serialVersionUID = 7734000700787851264L;
	static Timer t = null;
	public static String[] organOrder = {"LI","HJ","LU","PA","MU","KI"};
	public rasDataDescriptor datadesc; // the arraylist info
	private Hashtable <String, faxData> faxes= new Hashtable <String, faxData>(); // faxes this session

	String curFaxId = "";
	String curNo = "";

	static String ttNo;
	static String[] ttLastRowData;
	ArrayList <String> activeItems = null; // for time task updating
	boolean isInit = false;

	public JMenu flikMenu; // my menu
	public JMenuItem inactItem,printItem,printfaxItem,saveItem; // my menuitems in file menu

	JLabel mOrganLabel;
	JComboBox <String> mOrgan; // combo organ
	JCheckBox mAktiva; // show only active cb
	JTable mUrgTable; // main table
	JComboBox <String> cb1,cb2,cb3; // combos for column 1,2 and 3

	JTabbedPane contentTab;
	JPanel faxPanel; // panel for pdf view, fits within sc1
	JScrollPane sc1; // scrollpane
	NationellRotaPanel rotaPanel; // update rota table panel
	NatPrioDataPanel prioDataPanel; // main data panel

	public NatPrioPanel(JTabbedPane flik)
	{
	super(0,0,flik.getWidth(),flik.getHeight(),null,null,'n',null,flik);

	datadesc = new rasDataDescriptor(new String[] {"PU.dbo.UrgentRequest"},true); // get the arraylist info
	datadesc.setOrderString("organ,tstamp"); //first organ then time
	datadesc.getData(); // get the arraylist info from db

	makeGUI(); // make the main big panel with tabs

	showData(true); // show data in my panel
	
	// make a timer
	t = new Timer(30000,null); // 30 secs
	t.addActionListener(e -> doTimeTask()); // time task updates table every 30 secs
	t.setInitialDelay(30000);
	t.start();
	}


//================================= general routines =================================

public boolean close() // called when main tab closes, must close dialog separately
	{
	leave();
	if (prioDataPanel.icdDialog != null) 
		prioDataPanel.icdDialog.dispose();
	return true; // ok close me
	}	
public void leave() 
	{
	if (t != null) t.stop();
	if (rotaPanel.t != null) rotaPanel.t.stop();

	if (prioDataPanel.icdDialog != null) // hide the dialog while the tab is not shown
		{
		prioDataPanel.icdDialog.setVisible(false);
		}
	App.mMenus.removeMenuFromBar(flikMenu);
	}
public void enter() 
	{
	if (t != null) t.restart();
	if (rotaPanel.t != null) rotaPanel.t.restart();
	if (prioDataPanel.icdDialog != null) prioDataPanel.icdDialog.setVisible(true);
	App.mMenus.addMenuToBar(flikMenu);
	}

public synchronized void doTimeTask() // do this task every 30 secs or so, synchronized since change tables etc
	{
	if (!mAktiva.isSelected()) return; // only refresh when showing only active ones
	int lastRow = mUrgTable.getRowCount()-1;
		
	// save the last (input) row so it survives the refresh
	ttLastRowData = new String[3];
	for (int i=0;i<3;++i) 
		ttLastRowData[i] = (String) mUrgTable.getValueAt(lastRow,i);

	int cursel = mUrgTable.getSelectedRow(); // what is current?
	if (cursel == -1) // nothing selected
		ttNo = "";
	else
		{
		ttNo = (String) mUrgTable.getValueAt(cursel,8); // get the # value, could change order...
		if (ttNo == null) 
			ttNo = "LAST";
		}

	// make list of active items in table, remove found items and if any left at end, remove from table
	activeItems = new ArrayList<String>();
	for (int i=0;i<mUrgTable.getRowCount();++i)
		{
		String no = (String) mUrgTable.getValueAt(i,8); // # coln=8
		if (no == null || no.length() <= 0) continue;
		activeItems.add(no);
		}
	datadesc.getData(); // first get our data again from db
	ArrayList<TableData> nData = showData(false); // get "new" data from db, compare with my table and refresh if needed
	// (if show data then always show everything even if no change, wastes a lot of refreshes so told apart)
	for (int i=0;i<nData.size();++i) // for every row (or lack of) in the new data
		{
		String no = nData.get(i).no;
		int tpos = findTableRow(no); // do we find it?
		activeItems.remove(no); // of course show up again for us, then it's not to remove
		
		if (tpos == -1) // no, then add row in right place (sorted on organ and date)
			{
			tpos = findPlaceInTable((String)nData.get(i).data[0],(String)nData.get(i).data[3]); // get place to put
			ArrayList <String> r = new ArrayList<String>();
			int z = nData.get(i).data.length;
			for (int j=0;j<z;++j) r.add((String)nData.get(i).data[j]);
			insertTableRow(r,tpos); // get data on right order and format first
			}
		else // yes we found it in table
			{
			if (tpos == i) // if on the right place, then can just update table data that is not equal to old data...
				{
				ArrayList<String> rData = getOneRow(tpos); // get all data from the table row
				ArrayList<String> list = convertToArray(nData.get(i).data); // convert data from db to arraylist
				for (int j=0;j<rData.size();++j) // for every column
					{
					String oldValue = rData.get(j);
					if (oldValue == null) oldValue = ""; // nonnulls them
					String newValue = list.get(j);
					if (newValue == null) newValue = "";
					if (!oldValue.equals(newValue)) // if diff values, update in table
						mUrgTable.setValueAt(newValue,tpos,j); 
					}
				fax_check(rData.get(6),rData.get(9),list); // first lot from table, next from db data
				}
			else //just delete the row, and add again
				{
				String faxNo = (String) mUrgTable.getValueAt(tpos,6); // save the old dok#
				String faxCc = (String) mUrgTable.getValueAt(tpos,9); // save the old faxco
				((DefaultTableModel)mUrgTable.getModel()).removeRow(tpos);
				ArrayList<String> list = convertToArray(nData.get(i).data); // convert data from db to arraylist

				// changes row, check if there is a fax that needs updating out of panel or if the current item now has another fax
				insertTableRow(list,i); // new update the row
				fax_check(faxNo,faxCc,list); // first line from table, next db data
				}
			}
		}
	// now all originally active items in table still left are deleted from table
	for (int i=0;i<activeItems.size();++i)
		{
		removeTableRow(activeItems.get(i));
		}
	
	int tot = mUrgTable.getRowCount(); // put last row again, in case changed selection etc..
	if (ttLastRowData != null)
		for (int i=0;i<3;++i) 
			mUrgTable.setValueAt(ttLastRowData[i],tot-1,i);
		
	if (ttNo == null) return;
	if (ttNo.equals("LAST")) // if was on last, select last all again
		mUrgTable.setRowSelectionInterval(tot-1,tot-1);
	else if (ttNo.length() > 0)
		{
		int row = findTableRow(ttNo); // try find row again
		if (row != -1) // -1 yes we may have deleted it
			mUrgTable.setRowSelectionInterval(row,row);
		// if -1 not found, couldn't find my item, may have been deleted
		}
	selectCurrentNo(); // for safety, will update fax etc with the newly added data
	}

private int findPlaceInTable(String organ, String datum) // in time task
// finds the row the put this into
	{
	organ = translateOrganText(organ); // translate to 2 letter organ
	int organPos = getPosInOrganStr(organ); // position in our organ array
	int newDate = date.dateToInt(datum); // new date as integer

	// try find a place within the already organ row	
	int tot = mUrgTable.getRowCount();
	int pos;
	for (pos=0;pos<tot;++pos)
		{
		String tblOrganStr = (String) mUrgTable.getValueAt(pos,0); // if the same organ?
		tblOrganStr = translateOrganText(tblOrganStr); 
		int rowOrganPos = getPosInOrganStr(organ);
		if (rowOrganPos == organPos) // same organ?
			break; // then stay here for date row
		if (rowOrganPos > organPos) // row organ later in order than our organ
			return pos; // we should be here
		}
	// now we are on top of the organ but not correct date, check for all items with the same organ earliest first
	for (;pos<tot;++pos)
		{
		String tblOrganStr = (String) mUrgTable.getValueAt(pos,0);
		tblOrganStr = translateOrganText(tblOrganStr); // now back again

		if (!tblOrganStr.equals(organ))
			return pos; // no we are down... then we should be here

		int rowDate = date.dateToInt((String)mUrgTable.getValueAt(pos,3)); // get this dates date
		if (rowDate >= newDate) // is this earlier than our date to insert ?
			return pos; // then we are supposed to be here
		}
	return pos; // put at ends.
	}
public static int getPosInOrganStr(String s) // this is in text order
	{
	for (int k=0;k<organOrder.length;++k) 
		if (s.equals(organOrder[k])) 
			return k; 
	return -1;  // couldn't find item in whole loop
	}
private void removeTableRow(String no)
	{
	for (int i=0;i<mUrgTable.getRowCount();++i)
		{
		String ps = (String)mUrgTable.getValueAt(i,8);
		if (ps == null) continue;
		if (!ps.equals(no)) continue;
		
		((DefaultTableModel)mUrgTable.getModel()).removeRow(i);
		return;
		}
	}
private void insertTableRow(ArrayList <String> d,int pos)
	{
	if (pos == -1) return;
	Object[] datarad = new Object[10];
	int z = Math.min(d.size(),datarad.length);
	for (int i=0;i<z;++i)  // take min 10 items, zero if none in list
		datarad[i] = d.get(i); 
	((DefaultTableModel)mUrgTable.getModel()).insertRow(pos,datarad);
	}

private ArrayList<String> convertToArray(Object[] s)
	{
	ArrayList<String> list = new ArrayList<String>(); 
	for (int i=0;i<s.length;++i) list.add((String)s[i]);
	return list;
	}
private ArrayList <String> getOneRow(int row)
	{
	ArrayList <String> r = new ArrayList<String>(); 
	for (int i=0;i<mUrgTable.getColumnCount();++i)
		r.add((String)mUrgTable.getValueAt(row,i));
	return r;
	}


private String findData(String col, int i) { return datadesc.findData(col,i); } // find data in my list

public ArrayList<TableData> showData(boolean toTable)
// make list from datadescr, show db data in table,  return data in list of rows
// this is to table only the first time, else just returns the data list
	{
	ArrayList <TableData> returdata = new ArrayList<TableData>();

	boolean onlyActive = mAktiva.isSelected();
	String organStr = (String) mOrgan.getSelectedItem(); // get text val
	if (organStr == null) organStr = "";
	organStr = translateOrganText(organStr); // to 2letter code

	if (toTable)
		{
		((DefaultTableModel)mUrgTable.getModel()).setRowCount(0); // first empty it
		saveItem.setEnabled(false);
		inactItem.setEnabled(false);
		prioDataPanel.disablePanel();
		}

	// rows in organ order
	// print only rows for selected organ
	// print only active if chosen
	for (int k=0;k<organOrder.length;++k) 
		for (int i=0;i<datadesc.countRows();++i)
			{
			String actStr = findData("aktiv",i);
			if (onlyActive && !actStr.equals("J")) continue; // don't print nonactive ones
			String value = findData("organ",i); // get organ kod
			if (organStr.length() > 0 && !organStr.equals(value)) continue; // maybe only specified organ
			if (!value.equals(organOrder[k])) continue; // only specified row here
			Object[] datarad = new Object[10];
			
			datarad[0] = translateOrganKod(value); // change to word equiv
			
			value = db.removeNonNumbers(findData("typ",i)); // keep digits only
			if (value.length() == 0) continue;
			datarad[1] = getText(29+Integer.parseInt(value)); // change to word from table 1,2,3..

			datarad[2] = db.restoreMacString(findData("enhet",i)); // restore string from db

			value = findData("tstamp",i);
			if (value.length() > 10) value = value.substring(0,10); // date only
			datarad[3] = value; 

			datarad[4] = findData("anv",i);
			datarad[5] = actStr;
			datarad[6] = findData("dokid",i);

			value = findData("no",i);
			datarad[8] = value;
			datarad[9] = findData("faxcc",i);

			if (toTable) ((DefaultTableModel)mUrgTable.getModel()).addRow(datarad);
		
			else returdata.add(new TableData(value,datarad));
			}

	if (toTable) // first browsing set one empty row
		((DefaultTableModel)mUrgTable.getModel()).addRow(new Object[10]); // add last empty row for inputting
	else
		return returdata; // else return the data read instead
	return null;
	}

private int findDataRow(int tableRow) // find index of item in overall list from table data index in table 
	{
	if (tableRow == -1) return -1; // if not found table row, return nonfound
	String ps = (String) mUrgTable.getValueAt(tableRow,8);
	if (ps == null || ps.length() == 0) return -1; // if no nr in table ?, return nonfound

	return findDataRow(ps); // find by nr
	}
int findDataRow(String noStr) // find index in arrayfrom NO string 
	{
	if (noStr == null || noStr.length() == 0) return -1; // not found
	for (int i=0;i<datadesc.countRows();++i)
		if (findData("no",i).equals(noStr)) return i;
	return -1; // not found
	}

public int findTableRow(String noStr) // find index in table from NO string 
	{
	if (noStr == null || noStr.length() == 0) return -1; // not found
	for (int i=0;i<mUrgTable.getRowCount();++i)
		{
		String ps = (String) mUrgTable.getValueAt(i,8); // # coln=8
		if (ps == null) continue; // should never but..
		if (ps.equals(noStr)) return i;
		}
	return -1; // not found
	}

public void selectCurrentNo() // find and select row i corr to noStr
	{
	int x = findTableRow(curNo);
	if (x == -1) return;
	mUrgTable.setRowSelectionInterval(x,x); // redo sel on new index
	rowSelected(x,false); // update if need be
	}

public void rowSelected(int row, boolean isClick)
	{
	if (row != -1) curNo = (String) mUrgTable.getValueAt(row,8); // # coln=8
	else  curNo = "";
	if (curNo == null) curNo = "";
	
	faxPanel.setVisible(false); // new any way, new order etc
	faxPanel.removeAll();
	faxPanel.setVisible(true);

	printfaxItem.setEnabled(false);
	saveItem.setEnabled(row == -1 ? false : Roles.findRoles(Roles.ROLES.KOORD));
	inactItem.setEnabled(curNo.length() == 0 || row == -1 ? false : Roles.findRoles(Roles.ROLES.KOORD));
	if (row != -1)
		{
		String s = (String)mUrgTable.getValueAt(row,5);
		if (s == null) s = "";
		if (s.equals("J")) inactItem.setText(getText(16)); // 16 inact
		else if (s.equals("N")) inactItem.setText(getText(27)); // 27 act
		}

	if (curNo.length() > 0)
		{
		if (isClick) prioDataPanel.showData(findDataRow(row));
		}
	else 
		prioDataPanel.disablePanel();
	
	if (isClick) contentTab.setSelectedIndex(0);
	
	if (contentTab.getSelectedIndex() == 1) fax_getFax(findDataRow(row));
	}

// ===================================== call me =======================================
public void sendMail(int row) // send mail on table index, row
	{
	String active = (String) mUrgTable.getValueAt(row,5); // coln5 = ja/nej
	if (active == null || active.length() == 0 || active.charAt(0) != 'J') return; // coln5 = ja/nej
	int datarow = findDataRow(row);
	if (datarow == -1) return;
	String subject = "Avser: "+mUrgTable.getValueAt(row,0) + " " + mUrgTable.getValueAt(row,1) + " " + mUrgTable.getValueAt(row,2) + " #" + mUrgTable.getValueAt(row,8) + " ["+App.getFullUser()+"]";
	new rasMailDialog(this,rasMailDialog.NAT_PRIO,"Nationell prio uppdatering",(subject.replace('#','*')),subject);
	}

// ========================== fax routines ===============================================

private void fax_check(String oldFax, String oldFaxCc, ArrayList <String> list) // if a fax doc has been deleted and added
	{
	// check if doc deleted or added and so now should be deleted from fax storage
	if (oldFax == null) oldFax = ""; // in case null
	if (oldFaxCc == null) oldFaxCc = ""; // in case null
	if (oldFax.length() > 0 && (!list.get(6).equals(oldFax) || !list.get(9).equals(oldFaxCc))) // an old fax doc, not there or changed
		{
		faxes.remove(oldFax);
		
		// if current and show in panel, refresh fax
		if (list.get(8).equals(curNo) && contentTab.getSelectedIndex() == 1) 
			fax_getFax(findDataRow(curNo));
		}
	}

public void fax_getFax(int datarow) // get pdf doc from database, save it and show in panel
	{
	faxPanel.setVisible(false); // new any way, new order etc
	faxPanel.removeAll();
	faxPanel.setVisible(true);

	String dokid = findData("dokid",datarow);
	if (dokid == null || dokid.length() == 0)
		return; // no fax document
	String uid = findData("no",datarow);
	
	faxData fData = faxes.get(dokid); // get from hashtable if already there ...
	if (fData == null || fData.data == null) // not got this fax since opened panel anew, get from db and resave
		{
		String ownTable = "PU.dbo.general_docs"; // get ftype from here too
		String reply = "select content,ftyp from "+ ownTable + " where id=" + uid + " and uid=" + dokid;
		reply = App.sendDatabase(reply);
		
		if (reply == null || reply.length() == 0 || reply.trim().equals("OK")) return; // nothing to read

		rasDB dbResult = new rasDB(reply);
		byte[] bytes = crypt.convertStringToBinary(dbResult.getField(0,0));
		if (bytes == null) return;
		
		String ftyp = dbResult.getField(0,1);
		fData = new faxData(bytes,ftyp);
		faxes.put(dokid,fData);
		}
	curFaxId = dokid;
	if (fData.ftyp.equals("xls")) // then is excel
		{
		contentTab.setSelectedIndex(0);
		db.message("Verkar vara en Excel-fil, försöker öppna i Excel men bör sparas som pdf istället");
		iSmartApp.printViaExcelApp(new String(fData.data));
		}
	else // assume pdf else
		{
		fax_show(fData.data); // show in panel
		contentTab.setSelectedIndex(1);
		}
	}

public void fax_readAndSave(int row) // this method needs to update the table and the db
	{
	
	int datarow = findDataRow(row);
	if (datarow == -1) return;
	
	Object[] options = {"Nytt fax","Ändra tidpunkt","Avbryt"}; 
	int choice = JOptionPane.showOptionDialog(this,"Uppdaterar nationell prio","Uppdaterar nationell prio",
			JOptionPane.YES_NO_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE,null, options,options[0]);
	
	if (choice == 2 || choice == JOptionPane.CLOSED_OPTION) return;

	String docId = findData("dokid",datarow);
	String noId = findData("no",datarow); // needed to update db as var of this panel
	String sqlCmd = "";

	if (choice == 0) // first alt: different fax sqlCmd
		{
		String docRef = iSmartApp.saveDocumentSQL2("PU",docId /*documentId*/,noId /*spName var*/,"UrgentRequest"); 
		if (docRef.isEmpty()) return;
		
		faxes.remove(docId);

		sqlCmd = "update PU.dbo.UrgentRequest set dokid="+docRef; // update with dokref from doc save
		sqlCmd += ",faxcc=faxcc+1,anv='"+App.getFullUser()+"'";
		sqlCmd += ",tstamp=(select getdate()),cc=cc+1";
		sqlCmd += " where no="+noId;
		}
	else if (choice == 1) // second alt: exactly the same fax sqlCmd, but no faxcc+1
		{
		sqlCmd = "update PU.dbo.UrgentRequest set anv='"+App.getFullUser()+"'";
		sqlCmd += ",tstamp=(select getdate()),cc=cc+1";
		sqlCmd += " where no="+noId;
		}
	curNo = noId; // try keep position
	sqlCmd =  App.sendDatabase(sqlCmd); 
	datadesc.getData(); // rebuild desc
	fax_gotFax(); // 1: put date and user on table, select row again and browse fax
	}

private void fax_gotFax() // click fax success, update table line and fax doc panel
	{
	int tabrow = findTableRow(curNo);
	if (tabrow == -1) return; // should never happen
	int datarow = findDataRow(curNo);

	// update data in table
	mUrgTable.setValueAt(findData("dokid",datarow),tabrow,6); //new id
	String stamp = findData("tstamp",datarow);
	if (stamp.length() > 10) stamp = stamp.substring(0,10); // date only
	mUrgTable.setValueAt(stamp,tabrow,3); // date
	mUrgTable.setValueAt(findData("anv",datarow),tabrow,4); // user

	//reselect and redraw
	stamp = curNo; // rowselected changes curNo, need restore
	mUrgTable.clearSelection();
	curNo = stamp;
	selectCurrentNo(); // update fax window etc if need be
	contentTab.setSelectedIndex(1); // fax tab
	}

public void fax_show(byte[] b) // read b into , display in panel
	{
	// now show it
	PDDocument pdf_doc = null;
	try
		{
		pdf_doc = PDDocument.load(b); // this load is from byte
		pdf_doc.isEncrypted();

		PDFRenderer pdf_renderer = new PDFRenderer(pdf_doc);
		PDPageTree pdf_pages = pdf_doc.getPages();
		int pagesNo = pdf_pages.getCount();

		BufferedImage before_img = pdf_renderer.renderImageWithDPI(0,300,ImageType.RGB);
		int h = before_img.getHeight();
		int w = before_img.getWidth();
		Runtime.getRuntime().gc();
		BufferedImage after_img = new BufferedImage(w,h*pagesNo,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = after_img.createGraphics();
		Color oldColor = g2.getColor();
		g2.setPaint(Color.white);
		g2.fillRect(0,0,w,h*pagesNo); // make white page
		g2.setColor(oldColor); // restored
		
		for(int i=0;i<pagesNo;++i)
			{
			before_img = pdf_renderer.renderImageWithDPI(i,300,ImageType.RGB);
			g2.drawImage(before_img,null,0,i*h); // draw the page on bottom
			}
		  
		pdf_doc.close(); // Closing the Document
		g2.dispose(); // Closing the Graphics2D object
		
		int availableWidth = sc1.getWidth()-21; // leave room for the scrollbar
		float scale = w>availableWidth ? (float)availableWidth / w : 1;

		w=(int)(w*scale);
		h=(int)(h*pagesNo*scale);
		BufferedImage bi = new BufferedImage(w,h, BufferedImage.TYPE_INT_ARGB);
		AffineTransform at = new AffineTransform();
		at.scale(scale, scale);
		AffineTransformOp scaleOp = new AffineTransformOp(at,AffineTransformOp.TYPE_BILINEAR);
		bi = scaleOp.filter(after_img,bi);
		
		ImageIcon imgIcon = new ImageIcon(bi);
		JLabel pic_label = new JLabel(imgIcon);

		faxPanel.setVisible(false);
		faxPanel.removeAll(); 
		faxPanel.add(pic_label);
		faxPanel.setVisible(true);
		sc1.getVerticalScrollBar().setUnitIncrement(16); // for nicer scrollbar
		
		printfaxItem.setEnabled(true);
		}
	catch (OutOfMemoryError e)
		{
		db.message("Dokumentet är för stort att visas i panelen - öppnas i separat program");
		e.printStackTrace();
		fax_openPdfApp(b, pdf_doc);
		}
	catch (IOException ex) 
		{
		db.message("Okänt fel - försöker öppna i separat program. Är det en pdf-fil?  "+ex.toString()); 
		ex.printStackTrace();
		fax_openPdfApp(b, pdf_doc);
		}
	}

public void fax_openPdfApp(byte[] b, PDDocument pdf_doc)
	{
	try
		{
		if(pdf_doc != null) pdf_doc.close(); // if prom occured that the pdf didn't fit in the panel

		File tempFile = File.createTempFile("tmp", ".pdf"); // delete on exit, no temp doc in dbase
		tempFile.deleteOnExit();
		RandomAccessFile f = new RandomAccessFile(tempFile,"rw");
		f.write(b); // write fax to temp file 
		f.close();

		Desktop.getDesktop().open(tempFile);
		}
	catch (IOException ex) 
		{
		db.message("Verkar inte vara en pdf-fil " + ex.toString()); ex.printStackTrace();
		}
	}

// translation methods
public static String translateOrganKod(String s) // translate organ code to my work equiv
	{
	if (s == null || s.length() == 0) return "";
	if (s.equals("LI")) return getText(20); 
	if (s.equals("HJ")) return getText(21); 
	if (s.equals("LU")) return getText(22); 
	if (s.equals("PA")) return getText(23); 
	if (s.equals("MU")) return getText(24); 
	if (s.equals("KI")) return getText(25); 
	return "";
	}
public static String translateOrganText(String s) // translate organ word to organ code
	{
	if (s == null || s.length() == 0) return "";
	if (s.equals(getText(20))) return "LI"; 
	if (s.equals(getText(21))) return "HJ"; 
	if (s.equals(getText(22))) return "LU"; 
	if (s.equals(getText(23))) return "PA"; 
	if (s.equals(getText(24))) return "MU"; 
	if (s.equals(getText(25))) return "KI"; 
	return "";
	}

public void saveData() // button
	{
	if (!Roles.findRoles(Roles.ROLES.KOORD)) return; // not permitted
	boolean isnew;

	int selrow = mUrgTable.getSelectedRow(); // selected row
	if (selrow == -1) return; // not in table, not permitted
	

	int datarow = findDataRow(selrow); // not found or no line yet selected
	String cmd,ps,selNo;

	selNo = (String) mUrgTable.getValueAt(selrow,8); // # coln=8
	if (selNo == null) selNo = "";
	curNo = selNo;

	String organCode = (String) mUrgTable.getValueAt(selrow,0);
	organCode = translateOrganText(organCode); // from text word to 2 letter kod
	
	String requestCode = (String) mUrgTable.getValueAt(selrow,1);
	if (requestCode == null) requestCode = "";
	else 
		{
		if (requestCode.equals(getText(30))) requestCode = "1";
		else if (requestCode.equals(getText(31))) requestCode = "2";
		else if (requestCode.equals(getText(32))) requestCode = "3";
		else requestCode = "";
		}

	String center = (String) mUrgTable.getValueAt(selrow,2);
	if (center == null) center = "";
	center = db.adjustMacString(center); // compress and saw ; sign exists in text
	if (center.length() > 16) center = center.substring(0,16);

	if (organCode.length() == 0 || requestCode.length() == 0 || center.length() == 0)
		{
		db.message(getText(50)); // kan inte spara - mer data behöver
		return;
		}
	isnew = selNo.length() == 0; // if new row

	cmd = "";
	ps = "";
	if (isnew)
		{
		cmd = "set nocount off;"; // make scope_identity work
		cmd += "insert into PU.dbo.UrgentRequest (organ,typ,enhet,aktiv,faxcc,cc,anv,tstamp)";
		cmd += " values ('"+organCode+"',"+requestCode+",'"+center.replace("'","''")+"','J',1,1,'"+App.getFullUser();
		cmd += "',(select getdate())"+");";
		
		selNo = "(select scope_identity())";
		cmd += "select scope_identity();"; // to get return answer
		}
	else // not new one
		{
		ps = sql.updSQLstr_str(ps,"organ",findData("organ",datarow),organCode);
		ps = sql.updSQLstr_int(ps,"typ",findData("typ",datarow),requestCode);
		ps = sql.updSQLstr_str(ps,"enhet",findData("enhet",datarow),center);
		}

	ps = sql.updSQLstr_str(ps,"sokdata",findData("sokdata",datarow),prioDataPanel.makeDonRequestStr()); 
	ps = sql.updSQLstr_str(ps,"basdata",findData("basdata",datarow),prioDataPanel.makeBaseDataStr()); 
	
	if (ps.length() > 0) // some real change
		{
		ps = "update PU.dbo.UrgentRequest set "+ps;
		ps += ",anv='"+App.getFullUser()+"'";
		ps +=",tstamp=(select getdate()),cc=cc+1"; // set userdata
		ps += " where no="+selNo; // this is valid for old row or new row
		cmd += ps + ";";
		}
	if (cmd.length() == 0) return;

	cmd =  App.sendDatabase(cmd); // do the update on server
	if (!db.ERROR(cmd,true,"") && cmd.trim().length() > 0) // if not error then gave back nodummy
		curNo=cmd.trim();

	datadesc.getData(); // rebuild desc
	showData(true); // redraw all
	}

public void inactivate() // this is activate too by pushing the button and changing its text
	{
	if (!Roles.findRoles(Roles.ROLES.KOORD)) return;
	int selrow = mUrgTable.getSelectedRow();
	if (selrow == -1) return;

	String selNo = (String) mUrgTable.getValueAt(selrow,8); // # coln=8
	if (selNo == null || selNo.length() == 0) return;

	String curStr = (String)mUrgTable.getValueAt(selrow,5); // coln = ja/nej
	if (JOptionPane.showConfirmDialog(this,getText(curStr.equals("J")?2:6),"",JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)return;
	
	if (curStr.equals("J")) curStr = "N";
	else curStr = "J";

	String cmd = "SQLLIST"+'\1'+"update PU.dbo.UrgentRequest set aktiv='"+curStr+"'";
	cmd += " where no="+selNo+'\2';
		
	cmd =  App.sendDatabase(cmd);

	// no dummy on these, no edits performed
	boolean[] errs = db.ERROR_multi(cmd,false);
	if (errs.length >= 2)
		curNo = db.extractSqlAnswer(cmd,1);
	
	datadesc.getData(); // rebuild desc
	showData(true); // redraw all
	}

public void printTablePdf()
	{
	boolean all = !mAktiva.isSelected();
	int organ = mOrgan.getSelectedIndex();
	Document doc = new Document();

	try 
		{ 
		File f = File.createTempFile("tmp",".pdf");
		f.deleteOnExit(); // delete when close application !
		PdfWriter.getInstance(doc,new FileOutputStream(f)); // new pdf doc

		doc.open();
		String[] colNames = {getText(10),getText(11),getText(12),getText(19),"Sign",getText(18),"Fax","#"};
		int colCount = colNames.length;
		PdfPTable tab = new PdfPTable(colCount);
		tab.setHorizontalAlignment(Element.ALIGN_LEFT);
		tab.setLockedWidth(true);
		float[] collen = new float[colCount];
		for (int i=0;i<colCount;++i) collen[i] = 50;
		collen[0] = 60; // organ
		collen[1] = 80; // kod
		collen[2] = 80; // kategori
		collen[3] = 60; // datum
		collen[4] = 70; // anvandare
		collen[5] = 35; // aktiv
		collen[6] = 40; // filename
		collen[7] = 36; // #
		tab.setTotalWidth(collen);
		rasPDFeditor.add1stRow(tab,colNames);
		
		for (int i=0;i<datadesc.countRows();++i) // for all the rows in datadesc()
			{
			String aktivStr = datadesc.findData("aktiv",i);
			if (!all && aktivStr.equals("N")) continue; // only active ones
			aktivStr = aktivStr.equals("J") ? App.localize(R_string.R.YES) : lang.get(lang.NO); // translated version

			String organStr = datadesc.findData("organ",i);
			if (organ == 1 && !organStr.equals("LI")) continue;
			if (organ == 2 && !organStr.equals("HJ")) continue;
			if (organ == 3 && !organStr.equals("LU")) continue;
			if (organ == 4 && !organStr.equals("PA")) continue;
			if (organ == 5 && !organStr.equals("MU")) continue;
			if (organ == 6 && !organStr.equals("KI")) continue;

			if (organStr.equals("LI")) organStr = getText(20);
			else if (organStr.equals("HJ")) organStr = getText(21); 
			else if (organStr.equals("LU")) organStr = getText(22); 
			else if (organStr.equals("PA")) organStr = getText(23); 
			else if (organStr.equals("MU")) organStr = getText(24); 
			else if (organStr.equals("KI")) organStr = getText(25); 

			tab.addCell(new Phrase(organStr,App.pdf_f3)); 

			String typStr = datadesc.findData("typ",i);
			if (typStr.length() > 0) typStr = getText(29+Integer.parseInt(typStr));
			tab.addCell(new Phrase(typStr,App.pdf_f3));
			tab.addCell(new Phrase(db.restoreMacString(datadesc.findData("enhet",i)),App.pdf_f3));

			String dateStr = datadesc.findData("tstamp",i);
			if (dateStr.length() > 10) dateStr = dateStr.substring(0,10);
			tab.addCell(new Phrase(dateStr,App.pdf_f3));

			tab.addCell(new Phrase(datadesc.findData("anv",i),App.pdf_f3));
			tab.addCell(new Phrase(aktivStr,App.pdf_f3));
			tab.addCell(new Phrase(datadesc.findData("dokid",i),App.pdf_f3));
			tab.addCell(new Phrase(datadesc.findData("no",i),App.pdf_f3));
			}
		doc.add(tab);
		doc.close();
		Desktop.getDesktop().open(f);
		} 
	catch (FileNotFoundException e) { e.printStackTrace(); }
	catch (DocumentException e) { e.printStackTrace(); }
	catch (IOException e) { e.printStackTrace(); } // thrown on open()
	}

public void ICDdialogClosed(String s) 
	{
	prioDataPanel.ICDdialogClosed(s);
	}
// ===================================== make my menu bar flik =======================================

@Override public void makeGUI()
     {
	super.makeGUI();
	int x,y;
	Font f = App.mF9;

	flikMenu = new JMenu(getText(1));
	flikMenu.setFont(f);

	printItem = Menus.makeMenuItem(lang.get(lang.PRINT)+"...",true,flikMenu,this); 
	printItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	printItem.addActionListener(e -> printTablePdf());
	
	flikMenu.addSeparator();

	inactItem = Menus.makeMenuItem((getText(16)),false,flikMenu,this); // 16 inact
	inactItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	inactItem.addActionListener(e -> inactivate());
 
	saveItem = Menus.makeMenuItem((lang.get(lang.SAVE)),false,flikMenu,this);
	saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	saveItem.addActionListener(e -> saveData());

	printfaxItem = Menus.makeMenuItem(getText(26),false,flikMenu,this);
	printfaxItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
	printfaxItem.addActionListener(e -> { faxData fData = faxes.get(curFaxId);
			 			  if (fData.ftyp.equals("xls")) iSmartApp.printViaExcelApp(new String(fData.data));
						  else fax_openPdfApp(fData.data, null); });

	// organ, table etc
	x = 25;y = 20;

	mOrganLabel = gui.makeJLabel(getText(4),x,y,-1,20,f,true/*border*/,this, null); // 4 organ:
	mOrgan = gui.makeJComboBox(x=x+mOrganLabel.getWidth()+5,y,110,20,f,false/*check*/,true/*active*/,this,null,null); // orgna combo
	fillOrganMenu(mOrgan);
	mOrgan.addItemListener(e -> {
			if (e.getStateChange() != ItemEvent.SELECTED) return;
			showData(true);
			});
	
	mAktiva = gui.makeJCheckBox(getText(3),x=x+mOrgan.getWidth()+15,y,-1,20,f,true/*border*/,this,null,null); // 3 show only active
	mAktiva.setSelected(true);
	mAktiva.addActionListener(e -> showData(true));

	TableModel model = new DefaultTableModel(new String[] {getText(10),getText(11),getText(12),getText(19),"Sign",getText(18),"Fax","@","#",""},1)
			{ 
			private static final long serialVersionUID = -5508941073079409165L;
			public boolean isCellEditable(int row, int column)
				{ return column == 3 || column == 4 || column == 5 || column == 8 || column == 11 ? false : true; } } ;

	mUrgTable = new JTable(model);
	mUrgTable.setFont(f);
	mUrgTable.setDragEnabled(false);
	mUrgTable.getTableHeader().setFont(f);
	mUrgTable.getTableHeader().setReorderingAllowed(false); // no move
	mUrgTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION); // Select only one row at a time:
	mUrgTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
	mUrgTable.setEnabled(true);
	mUrgTable.putClientProperty("terminateEditOnFocusLost", true); // since it leaves focus a lot...

	JPanel pan = gui.makeJPanel(25,y+24,800,200,null,this,'B');
	pan.add(new JScrollPane(mUrgTable));

	mUrgTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() 
		{ 
		public void valueChanged(ListSelectionEvent e) 
			{
			if (e.getValueIsAdjusting()) return; 
			rowSelected(mUrgTable.getSelectedRow(),true);
			} 
		}); // action on select a row 

	Action faxAct = new AbstractAction()
		{
		private static final long serialVersionUID = 5295360419769845566L;
		public void actionPerformed(ActionEvent e)
			{
			int row = Integer.valueOf(e.getActionCommand());
			int col =((JTable)e.getSource()).getSelectedColumn();
			if (col == 6) fax_readAndSave(row);
			if (col == 7) sendMail(row);
			}	
		};	
	// comboboxes
	cb1 = gui.setTableComboBoxEditor(null,mUrgTable,0,70,110,false); // column, w1, w2, loadable?
	fillOrganMenu(cb1);
	
	cb2 = gui.setTableComboBoxEditor(null,mUrgTable,1,110,125,false); // column, w1, w2, loadable?
	fillRequestMenu(cb2);
	
	cb3 = gui.setTableComboBoxEditor(null,mUrgTable,2,110,125,true); // column, w1, w2, loadable?
	fillCenterMenu(cb3);

	DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
	centerRenderer.setHorizontalAlignment( JLabel.CENTER );

	mUrgTable.getColumnModel().getColumn(0).setPreferredWidth(80);
	mUrgTable.getColumnModel().getColumn(1).setPreferredWidth(140);
	TableColumn tc = mUrgTable.getColumnModel().getColumn(5);
	tc.setCellRenderer(centerRenderer);
	tc.setPreferredWidth(40);
	tc.setMaxWidth(40);

	// fax button column
	new FaxMailColumn(mUrgTable,faxAct,6); // 6: fax
	tc = mUrgTable.getColumnModel().getColumn(6);
	tc.setPreferredWidth(35);
	tc.setMaxWidth(35);

	// mails button column
	new FaxMailColumn(mUrgTable,faxAct,7); // 7: mail
	tc = mUrgTable.getColumnModel().getColumn(7);
	tc.setPreferredWidth(20);
	tc.setMaxWidth(20);

	tc = mUrgTable.getColumnModel().getColumn(8);
	tc.setPreferredWidth(40);
	tc.setMaxWidth(40);

	// fax counter column, kept nearly hidden
	new FaxMailColumn(mUrgTable,faxAct,9);
	tc = mUrgTable.getColumnModel().getColumn(9);
	tc.setPreferredWidth(1);
	tc.setMaxWidth(1);

	// make tabbed panes
	contentTab = gui.makeJTabbedPane(x = pan.getX(),y = pan.getY()+pan.getHeight(),App.mApp.mAppTab.getWidth()-50,App.mApp.mAppTab.getHeight()-y-35,App.mF9,this);
	contentTab.addChangeListener(e -> {
		// since change tab when choose to see fax or data, offer to save unsaved data first
		if (contentTab.getSelectedIndex() == 1) // 1: fax
			{
			int datarow = findDataRow(mUrgTable.getSelectedRow());
			String ps = ""; 
			ps = sql.updSQLstr_str(ps,"sokdata",findData("sokdata",datarow),prioDataPanel.makeDonRequestStr()); 
			ps = sql.updSQLstr_str(ps,"basdata",findData("basdata",datarow),prioDataPanel.makeBaseDataStr()); 
			if (ps.length() > 0 && (JOptionPane.showConfirmDialog(this,iSmartApp.getText(102,""),"",JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION))
				{
				saveData();
				contentTab.setSelectedIndex(0);
				return;
				}
			int dataRow = findDataRow(curNo);
			if (dataRow !=  -1) fax_getFax(dataRow); 
			}
		});
	
	prioDataPanel = new NatPrioDataPanel(this); // data edit
	contentTab.addTab(getText(100),null,new rasScrollPane(prioDataPanel),getText(200)); // 100:Data, 200:Text

	faxPanel = new JPanel();
	faxPanel.setLayout(new BorderLayout());
	faxPanel.setBackground(Color.lightGray);
	
	// scroll pane etc
	sc1 = new JScrollPane(faxPanel);
	sc1.getVerticalScrollBar().setUnitIncrement(16); // for nicer scrollbar
	contentTab.addTab(getText(101),null,sc1,getText(200));

	// add rota set panel to the right of the table
	rotaPanel = new NationellRotaPanel();
	rotaPanel.setLocation(x = pan.getX()+pan.getWidth(), pan.getY()-6);
	rotaPanel.setVisible(true);
	add(rotaPanel);

	// add the final border for the panel
	setPreferredSize(new Dimension(App.mApp.mAppTab.getWidth()-10,App.mApp.mAppTab.getHeight()-50));

	App.mApp.mAppTab.addTab(getText(1),null,new rasScrollPane(this),getText(200));
	App.mApp.mAppTab.setSelectedIndex(App.mApp.mAppTab.getTabCount()-1); // focus the panel
	setVisible(true);
	
	isInit = true;
	} // end gui-construct

public static void fillOrganMenu(JComboBox <String> box) 
	{
	box.addItem("");
	for (int i=0;i<6;++i)
		box.addItem(getText(20+i)); // 20: organ etc
	box.setMaximumRowCount(7);
	}
public static void fillRequestMenu(JComboBox <String> box)
	{
	box.addItem("");
	for (int i=30;i<33;++i) // 30: 1: Urgent call etc...
		box.addItem(getText(i));
	box.setMaximumRowCount(4);
	}
public static void fillCenterMenu(JComboBox <String> box)
	{
	String[] strs = {"","Malmö","Lund","Göteborg","Uppsala","Huddinge","Köpenhamn","Århus","Odense","Oslo","Helsingfors"};
	for (int i=0;i<strs.length;++i)
		box.addItem(strs[i]);
	box.setMaximumRowCount(strs.length);
	}

@Override public void dimGUI(boolean dim)
	{
	super.dimGUI(!dim);
	}

@Override public void clearGUI()
	{
	super.clearGUI();
	}

public static String getText(int z) 
	{
	String lang = App.langStr;
	switch (z)
		{
		// tabs and menu
		case 1: if (lang.equals("SWE")) return "Nationell prio"; else return "National prio";
		case 2: if (lang.equals("SWE")) return "Är det säkert att posten skall inaktiveras?"; else return "Are you sure that this record shall be inactivated?";
		case 3: if (lang.equals("SWE")) return "Visa bara aktiva requests"; else return "Show only active requests";
		case 4: if (lang.equals("SWE")) return "Visa bara detta organ:"; else return "Show only this organ:";
		case 5: if (lang.equals("SWE")) return "Kriterier för automatisk sökning"; else return "Criteria at automated search";
		case 6: if (lang.equals("SWE")) return "Är det säkert att posten skall aktiveras?"; else return "Are you sure that this record shall be activated?";

		// request
		case 10: if (lang.equals("SWE")) return "Organ"; else return "Organ";
		case 11: if (lang.equals("SWE")) return "Typ av request"; else return "Type of request";
		case 12: if (lang.equals("SWE")) return "Enhet"; else return "Center";
		case 13: if (lang.equals("SWE")) return "Sök"; else return "Search";
		case 14: if (lang.equals("SWE")) return "Dok"; else return "Doc";
		case 15: if (lang.equals("SWE")) return "Spara"; else return "Save";
		case 16: if (lang.equals("SWE")) return "Inaktivera"; else return "Inactivate";
		case 17: if (lang.equals("SWE")) return "#"; else return "#";
		case 18: if (lang.equals("SWE")) return "Aktiv"; else return "Active";
		case 19: if (lang.equals("SWE")) return "Datum"; else return "Date";
		case 20: if (lang.equals("SWE")) return "Lever"; else return "Liver";
		case 21: if (lang.equals("SWE")) return "Hjärta"; else return "Heart";
		case 22: if (lang.equals("SWE")) return "Lunga"; else return "Lung";
		case 23: if (lang.equals("SWE")) return "Pankreas"; else return "Pancreas";
		case 24: if (lang.equals("SWE")) return "Multiorgan"; else return "Multiorgan";
		case 25: if (lang.equals("SWE")) return "Njure"; else return "Kidney";
		case 26: if (lang.equals("SWE")) return "Skriv ut fax..."; else return "Print fax...";
		case 27: if (lang.equals("SWE")) return "Aktivera"; else return "Activate";
		case 30: if (lang.equals("SWE")) return "Urgent call"; else return "Urgent call";
		case 31: if (lang.equals("SWE")) return "Prio 1/Nationell prio"; else return "Prio 1";
		case 32: if (lang.equals("SWE")) return "Kind request"; else return "Kind request";
		case 50: if (lang.equals("SWE")) return "Kan inte spara - fler uppgifter behövs"; else return "Can't save - more data needed";
		case 100: if (lang.equals("SWE")) return "Data"; else return "Data";
		case 101: if (lang.equals("SWE")) return "Fax"; else return "Fax";
		case 200: if (lang.equals("SWE")) return "Text"; else return "Text";
		default: return "";
		}
	}
}
