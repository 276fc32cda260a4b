/*
 * Lists the urgent organ requests stored in PU.dbo.UrgentRequest in a Swing table, filtered by
 * organ and by active state. For the selected request it shows the automatic-search criteria
 * (blood groups, weight range) and renders its fax PDF beneath the table. A coordinator can
 * create, edit or inactivate requests and attach a new fax. A 60-second timer reloads the data and
 * merges it into the table while keeping the current selection. Table rows are tied to data rows
 * through column 8, which holds the request "no". Fax bytes are cached by document id.
 */
package ismart.coord;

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
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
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
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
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
import obdeRio.rasHtmlViewer;
import obdeRio.rasMailDialog;
import obdeRio.rasMessage;
import obdeRio.rasPanel;
import obdeRio.rasScrollPane;

import obderio.R_string;
import obderio.Roles;
import obderio.date;
import obderio.db;
import obderio.gui;
import obderio.sql;

public class NationellPrio extends rasPanel implements ItemListener
{
	private static final long serialVersionUID = 7734000700787851264L;
	/**
	 * Shared application object, used for the panel size and for the tab pane the panel adds
	 * itself to.
	 */
	static App mApp = App.mApp;
	/**
	 * Fires every minute with this panel as listener, so actionPerformed routes its events to
	 * doTimeTask; leave and enter stop and restart it.
	 */
	Timer t = null;
	
	public rasDataDescriptor mDataDesc;
	/**
	 * Fax PDF bytes keyed by dokid, so re-selecting a row does not fetch the document again. An
	 * entry is removed when a row's dokid changes or a new fax replaces it.
	 */
	private Hashtable<String,byte[]> faxes = new Hashtable<String,byte[]>();
	/**
	 * Read by the "Skriv ut fax" button to pick the cached bytes to open externally.
	 */
	String curFaxId = "";	// curently visible fax
	public JMenu flikMenu;
	public JMenuItem inactItem;
	public JMenuItem printItem;
	public JMenuItem saveItem;
	
	/**
	 * Set only at the end of makeGUI. Adding the first item to the organ combo already fires a
	 * SELECTED item event, and showData must not run before the table exists.
	 */
	boolean isInit = false;
	
	JLabel mOrganLabel;
	JComboBox<String> mOrgan;
	JCheckBox mAktiva;
	JTable mUrgTable;
	JComboBox<String> cb1;

	JPanel mKritPanel;

	JLabel lab1,lab2,lab3;
	JCheckBox mBlgrA,mBlgrAB,mBlgrB,mBlgrO;
	JTextField mViktMin,mViktMax;
	JPanel faxPanel,lowPanel;
	JScrollPane sc1;
	JButton oldW,printPdf;

	NationellRotaPanel rotaPanel;
	
	//--------------------------------------------------------------------------
	public NationellPrio(JTabbedPane par)
	{
		// x,y,width_of_panel,height_of_panel,window,par,cbGr?,rc_guide,tabPane
		super(0,0,mApp.getWidth(),mApp.getHeight(),null,null,'n',null,mApp.mAppTab);
		panelType = "NationellPrio";

		// The descriptor must hold loaded data before showData reads it, and makeGUI must run
		// before showData(true), because showData reads mAktiva, mOrgan and the menu items.
		mDataDesc = new rasDataDescriptor(new String[]{"PU.dbo.UrgentRequest"},true);
		mDataDesc.setOrderString("organ,tstamp");	// default order
		mDataDesc.setAutocorrect_all(true);
		mDataDesc.getData();

		makeGUI();
		
		showData(true);
		// The initial delay equals the period, so the first background refresh comes one minute
		// after construction rather than immediately.
		t = new Timer(60000,this);
		t.setInitialDelay(60000);
		t.start();
	}

	//--------------------------------------------------------------------------
	@Override public boolean close() 
	{
		// Both this panel's timer and the embedded rota panel's timer are stopped, so neither
		// keeps querying the database after the tab is closed.
		if(t != null) t.stop();
		if(rotaPanel.t != null) rotaPanel.t.stop();
		App.mMenus.removeMenuFromBar(flikMenu); 
		return true;
	}

	@Override public void leave() 	// leaving the panel, switch menu and possibly kill timers
	{
		if(t != null) t.stop();
		if(rotaPanel.t != null) rotaPanel.t.stop();
		App.mMenus.removeMenuFromBar(flikMenu); 
	}

	/**
	 * Mirrors leave: both timers resume and the panel's own menu returns to the menu bar.
	 */
	@Override public void enter() 
	{
		if(t != null) t.restart();
		if(rotaPanel.t != null) rotaPanel.t.restart();
		App.mMenus.addMenuToBar(flikMenu);
	}
	
	//--------------------------------------------------------------------------
	public synchronized void doTimeTask()	// bulk update
	{
		// Background refresh runs only while "show only active" is checked; with it unchecked the
		// table changes only through explicit user actions.
		if(!mAktiva.isSelected()) return;

		// refresh information in table - new data from db table to displayed table
        int cursel = mUrgTable.getSelectedRow();
        // The request no of the selected row is captured before reloading, so that row can be
        // updated in place instead of being rebuilt.
        String selNo = (cursel == -1) ? "" : (String)mUrgTable.getValueAt(cursel,8);
        if(selNo == null) selNo = "";
 
        // Collects every no currently shown. Each one found in the fresh data is struck off below,
        // and whatever remains has vanished from the filtered data and is removed.
        ArrayList<String> actNos = new ArrayList<String>();
        for(int i=0;i<mUrgTable.getRowCount();++i)
        {
        	String ps = (String)mUrgTable.getValueAt(i,8);
        	if(ps != null && ps.length() > 0) actNos.add(ps);
        }

        mDataDesc.getData();
        // showData(false) builds the filtered rows without touching the table, in descriptor order
        // (organ, tstamp).
        ArrayList<TableData> nData = showData(false);

        for(int i=0;i<nData.size();++i)
        {
        	String ps = nData.get(i).no;
        	actNos.remove(ps);
	        int x = findTableRow(ps);
        	
        	// The selected row keeps its table position and selection; only columns 0-5 are
        	// overwritten. The fax columns are handled separately so the rendered fax is not
        	// reloaded needlessly.
        	if(selNo.length() > 0 && selNo.equals(ps))	// update row
        	{
        		for(int j=0;j<6;++j) mUrgTable.setValueAt(nData.get(i).data[j],x,j);
        		
        		String oldFax = (String)mUrgTable.getValueAt(x,6);
        		if(oldFax == null) oldFax = "";
        		String oldFaxcc = (String)mUrgTable.getValueAt(x,9);
        		if(oldFaxcc == null) oldFaxcc = "";
        		String newFax = (String)nData.get(i).data[6];
        		if(newFax == null) newFax = "";
        		String newFaxcc = (String)nData.get(i).data[9];
        		if(newFaxcc == null) newFaxcc = "";
        		// A changed dokid or fax counter means a new fax was stored, possibly by another
        		// user. The stale cache entry is dropped and the new document is rendered.
        		if(!oldFax.equals(newFax) || !oldFaxcc.equals(newFaxcc))	// new fax outome this or other user?
        		{
        			faxes.remove(oldFax);
        			mUrgTable.setValueAt(newFax,x,6);
        			mUrgTable.setValueAt(newFaxcc,x,9);
        			if(newFax.length() > 0) showFaxPdf(newFax,selNo);
        		}
        	} 
        	else	// some data may be changed - refresh row
        	{
        		// Any other row is removed and reinserted at index i, so the table follows the
        		// data order. Example: table [b,a,blank] and data [a,b]; for i=0, a is removed
        		// from index 1 and inserted at 0, giving [a,b,blank].
        		if(x != -1) ((DefaultTableModel)mUrgTable.getModel()).removeRow(x);
        		((DefaultTableModel)mUrgTable.getModel()).insertRow(i,nData.get(i).data);	// add row
        	}
        }
        
        // The trailing blank row has no no, so it is never in this list and survives the refresh.
        for(int i=0;i<actNos.size();++i)	// these are to be removed from table
        	removeTableRow(actNos.get(i));
	}
	
	//--------------------------------------------------------------------------
	private void removeTableRow(String no)
	{
        // Removes only the first row whose column 8 matches; nos are expected to be unique.
        for(int i=0;i<mUrgTable.getRowCount();++i)
        {
        	String ps = (String)mUrgTable.getValueAt(i,8);
        	if(ps != null && ps.equals(no))
        	{
        		((DefaultTableModel)mUrgTable.getModel()).removeRow(i);
        		return;
        	}
        }
	}
	
	//--------------------------------------------------------------------------
	private String findData(String col,int i)
	{
		return mDataDesc.findData(col,i);
	}
	
	//--------------------------------------------------------------------------
	public ArrayList<TableData> showData(boolean toTable)
	{
		// With toTable true the rows go straight into the table and null is returned. Otherwise
		// the table is left alone and the rows are returned for doTimeTask to merge.
		ArrayList<TableData> returdata = new ArrayList<TableData>();
		
		boolean onlyActive = mAktiva.isSelected();
		String organStr = (String)mOrgan.getSelectedItem();
		if(organStr == null) organStr = "";
		// The combo shows localized organ names while the data stores two-letter codes, so the
		// selection is turned back into a code; the empty first item means no organ filter.
		organStr = translateOrganText(organStr);

		if(toTable)
		{
			((DefaultTableModel)mUrgTable.getModel()).setRowCount(0);	// work with DD
			activateSokKritGUI(false);
			saveItem.setEnabled(false);
			inactItem.setEnabled(false);
		}
		
		for(int i=0;i<mDataDesc.countRows();++i)
		{
			String actStr = findData("aktiv",i);
			if(onlyActive && !actStr.equals("J")) continue;
			
			String ps = findData("organ",i);		
			if(organStr.length() > 0 && !organStr.equals(ps)) continue;

			Object[] datarad = new Object[10];
			datarad[0] = translateOrganKod(ps);

			// Rows whose typ has no digits are skipped entirely.
			ps = rasDB.removeNonNumbers(findData("typ",i));
			if(ps.length() == 0) continue;
			
			// Type numbers map onto text ids 30-32: typ 1 gives getText(30) "Urgent call", typ 2
			// gives "Prio 1", typ 3 gives "Kind request". Other numbers hit getText's default and
			// show "".
			datarad[1] = getText(29 + Integer.parseInt(ps));
 
			datarad[2] = db.restoreMacString(findData("enhet",i));

			ps = findData("tstamp",i);
			// Keeps only the first ten characters, the date part of the timestamp string.
			if(ps.length() > 10) ps = ps.substring(0, 10);
			datarad[3] = ps;
			
			datarad[4] = findData("anv",i);
			datarad[5] = actStr; // aktiv
			// Column 7 is left null; it is the mail action column and holds no data.
			datarad[6] = findData("dokid",i);	// fax is a document
			ps = findData("no",i);
			datarad[8] = ps;
			datarad[9] = findData("faxcc",i);	// no of fax outcomes

			if(toTable)
				((DefaultTableModel)mUrgTable.getModel()).addRow(datarad);
			else
				returdata.add(new TableData(ps,datarad));
		}
		
		if(!toTable) return returdata;

		((DefaultTableModel)mUrgTable.getModel()).addRow(new Object[10]);
		return null;
	}
	
	//--------------------------------------------------------------------------
	int findDataRow(int tableRow)
	{
		// Returns the descriptor index for a table row, or -1 for no selection or for the blank
		// new-entry row. A linear search on the no is used because table order and data order can
		// differ.
		if(tableRow == -1) return -1;
        String ps = (String)mUrgTable.getValueAt(tableRow,8);
        if(ps == null || ps.length() == 0) return -1;
        for(int i=0;i<mDataDesc.countRows();++i)
        	if(findData("no",i).equals(ps)) return i;
        return -1;
	}

	//--------------------------------------------------------------------------
	int findDataRow(String noStr)
	{
		// Only finds nos that are currently shown in the table, since the lookup goes through the
		// table row.
		int r = findTableRow(noStr);
		if(r == -1) return -1;
		return findDataRow(r);
	}
	
	//--------------------------------------------------------------------------
	private int findTableRow(String noStr)
	{
        if(noStr == null || noStr.length() == 0) return -1;
        for(int i=0;i<mUrgTable.getRowCount();++i)
        {
        	String ps = (String)mUrgTable.getValueAt(i,8);
        	if(ps != null && ps.equals(noStr)) return i;
        }
        return -1;
	}
	
	//--------------------------------------------------------------------------
	public void selectCurrentNo(String curNo)
	{
		// rowSelected is called explicitly because the selection listener skips the call when
		// column 6 is the selected column.
		int x = findTableRow(curNo);
		if(x == -1) return;
		mUrgTable.setRowSelectionInterval(x,x);
		rowSelected(x);
	}
	
	//--------------------------------------------------------------------------
	// called on selection in table
	public void rowSelected(int row)
	{
		// Toggling visibility around removeAll forces the emptied panel to repaint before the new
		// selection's fax is drawn.
		faxPanel.setVisible(false);
		faxPanel.removeAll();
		faxPanel.setVisible(true);
		printPdf.setEnabled(false);
		// Save and inactivate require the KOORD role and an actual row.
		saveItem.setEnabled((row == -1) ? false : Roles.findRoles(Roles.ROLES.KOORD));
		inactItem.setEnabled((row == -1) ? false : Roles.findRoles(Roles.ROLES.KOORD));
		
		showSelKrits(row);
		// For the blank new-entry row, showSelKrits disables and clears the criteria. This call
		// then re-enables them, so criteria can be typed for a new request.
		activateSokKritGUI(row == -1 ? false : true);
	}
	
	//--------------------------------------------------------------------------
	private void showSelKrits(int row)
	{
		row = findDataRow(row);
		if(row == -1)
		{
			activateSokKritGUI(false);
			return;
		}

		// sokdata has the form written by makeSelKritsStr, e.g. "#Blgr A AB ;#Vikt_min 60;".
		// extractData("#Blgr") returns " A AB ". The space-padded searches below keep "A" from
		// matching inside "AB".
		String data = findData("sokdata",row);
		String ps = extractData("#Blgr",data);
		boolean b[] = new boolean[4];
		
		if(ps.indexOf(" A ") != -1) b[0] = true;
		if(ps.indexOf(" AB ") != -1) b[1] = true;
		if(ps.indexOf(" B ") != -1) b[2] = true;
		if(ps.indexOf(" O ") != -1) b[3] = true;

		mBlgrA.setSelected(b[0]);
		mBlgrAB.setSelected(b[1]);
		mBlgrB.setSelected(b[2]);
		mBlgrO.setSelected(b[3]);

		ps = extractData("#Vikt_min",data);
		// The extracted weight keeps its leading space, e.g. " 60"; makeSelKritsStr strips it
		// again when saving.
		mViktMin.setText(ps);

		ps = extractData("#Vikt_max",data);
		mViktMax.setText(ps);
		
		showFaxPdf(findData("dokid",row),findData("no",row));
	}
	
	//--------------------------------------------------------------------------
	public void sendMail(int row)
	{
		String active = (String)mUrgTable.getValueAt(row,5);
		// Mail is offered only for active requests, i.e. aktiv starting with 'J'.
		if(active == null || active.length() == 0|| active.charAt(0) != 'J') return;
		
		int datarow = findDataRow(row);
        if(datarow == -1) return;
        // Builds "Avser: organ type center #no [user]". It is passed to the dialog twice: once
        // with '#' turned into '*' and once unchanged.
        String s = "Avser: "+mUrgTable.getValueAt(row,0)+" "
        			+ mUrgTable.getValueAt(row,1)+" "
        			 + mUrgTable.getValueAt(row,2)+" #"+mUrgTable.getValueAt(row,8)
        			  + " ["+App.getFullUser()+"]";
        new rasMailDialog(this,rasMailDialog.NAT_PRIO,"Nationell prio uppdatering",s.replace('#','*'),s);
	}
	
	//--------------------------------------------------------------------------
	public void readSaveFax(int row)
	{
        int datarow = findDataRow(row);
        if(datarow == -1) return;

		// Button indices match the JOptionPane constants: 0 is YES_OPTION (new fax), 1 is
		// NO_OPTION (only touch time and user), 2 is cancel.
		Object[] options = { "Nytt fax","Bara tidpunkt","Avbryt" };
		int n = JOptionPane.showOptionDialog(this,"Uppdaterar nationell prio","Uppdaterar nationell prio",
									JOptionPane.YES_NO_CANCEL_OPTION,
				                   	JOptionPane.QUESTION_MESSAGE,
				                   	null,     
				                   	options, 
				                   	options[0]);
		if(n == 2 || n == JOptionPane.CLOSED_OPTION) return;
		
		String docId = findData("dokid",datarow);
		String noId = findData("no",datarow);
		
		String s = "";
		if(n == JOptionPane.YES_OPTION)
		{
			// The new document is stored first; an empty returned id aborts without touching the
			// request. The old fax is dropped from the cache because dokid now points elsewhere.
			String ps = iSmartApp.saveDocumentSQL2("PU",docId,noId,"UrgentRequest");
			if(ps.isEmpty()) return;
			faxes.remove(docId);
			
			s = "update PU.dbo.UrgentRequest set dokid="+ps;
			// faxcc counts stored faxes. doTimeTask compares it to notice a replaced fax, and cc
			// is bumped on every update.
			s += ",faxcc=faxcc+1,anv='"+ App.getFullUser();
			s += "',tstamp=(select getdate()),cc=cc+1";
			s += " where no="+noId;
		}
		else if(n == JOptionPane.NO_OPTION)
		{
			s = "update PU.dbo.UrgentRequest set anv='"+ App.getFullUser();
			s += "',tstamp=(select getdate()),cc=cc+1";
			s += " where no="+noId;
		}
		
		// The database reply is appended to the statement, and the combined text goes to db.ERROR
		// for checking and reporting.
		s += App.sendDatabase(s);
		db.ERROR(s,true,s);

        mDataDesc.getData();
        // The data row is looked up again after the reload, because indices can shift when other
        // users changed the table.
        datarow = findDataRow(row);
		mUrgTable.setValueAt(findData("dokid",datarow),row,6);
		String ps = findData("tstamp",datarow);
		if(ps.length() > 10) ps = ps.substring(0,10);
		mUrgTable.setValueAt(ps,row,3);
		mUrgTable.setValueAt(findData("anv",datarow),row,4);

		// Clearing, blanking the fax and reselecting forces the new fax to be fetched and rendered
		// fresh.
		mUrgTable.clearSelection();
		activateSokKritGUI(false);
		showFaxPdf(null,null);
		selectCurrentNo(noId);
	}

	//--------------------------------------------------------------------------
	public void showFaxPdf(String dokid,String uid)
	{
		faxPanel.setVisible(false);
		faxPanel.removeAll();
		faxPanel.setVisible(true);
		
		// A row without a document just leaves the fax area empty.
		if(dokid == null || dokid.length() == 0) return;

		byte[] b = faxes.get(dokid);
		if(b == null)
		{
			rasMessage mess = new rasMessage("Hämtar fax - v.g. vänta",250);
			b = iSmartApp.getDocumentSQL("PU",dokid,uid);
			mess.destroy();
		    if(b != null) faxes.put(dokid,b);
		}
		
		PDDocument pdf_doc = null;
		try 
	    {
			pdf_doc = PDDocument.load(b);
			pdf_doc.isEncrypted();

			PDFRenderer pdf_renderer = new PDFRenderer(pdf_doc);
			PDPageTree pdf_pages = pdf_doc.getPages();
			
			int pagesNo = pdf_pages.getCount();
			// Page 0 is rendered only to learn the page size. Every page is assumed to share the
			// first page's size, so the composite image is w wide and h times the page count tall.
			BufferedImage before_img = pdf_renderer.renderImageWithDPI(0,300,ImageType.RGB);
			int h = before_img.getHeight();
			int w = before_img.getWidth();
			
			Runtime.getRuntime().gc();
			// Pages are stacked vertically, page i at y = i*h. The white fill gives a uniform
			// background under any transparent areas.
			BufferedImage after_img = new BufferedImage(w,h*pagesNo,BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2 = after_img.createGraphics();
			
			// Paint back ground color
			Color oldColor = g2.getColor();
			g2.setPaint(Color.white);
			g2.fillRect(0,0,w,h*pagesNo);
			g2.setColor(oldColor);

			for(int i=0;i<pagesNo;++i)
			{
				before_img = pdf_renderer.renderImageWithDPI(i,300,ImageType.RGB);
		        g2.drawImage(before_img,null,0,i*h);  
			}

			pdf_doc.close();

		    g2.dispose();
		    
		    // 21 pixels are reserved for the vertical scrollbar. The scale only shrinks: a
		    // 2550-px-wide page in a 800-px scroller gives z=779 and sc = 779/2550 ≈ 0.305, while
		    // a page narrower than z keeps sc=1.
		    int z = sc1.getWidth()-21;	// the scroller
	        float sc = w > z ? z/(float)w : (float)1.0;
		    w *= sc;
		    // Height is scaled by the same factor over all stacked pages, so the aspect ratio is
		    // preserved.
		    h = (int)((float)h*pagesNo*sc);
	        BufferedImage bi = new BufferedImage(w,h,BufferedImage.TYPE_INT_ARGB);
	        AffineTransform at = new AffineTransform();
	        at.scale(sc, sc);
	        AffineTransformOp scaleOp = new AffineTransformOp(at, AffineTransformOp.TYPE_BILINEAR);
	        bi = scaleOp.filter(after_img,bi);
	        
	        ImageIcon imgIcon = new ImageIcon(bi);
	        JLabel pic_label = new JLabel(imgIcon);
	        
			faxPanel.setVisible(false);
			faxPanel.removeAll();
	        faxPanel.add(pic_label);
			faxPanel.setVisible(true);
			
	        sc1.getVerticalScrollBar().setUnitIncrement(16);
	        
	        // Set only after a successful render, so the print button always refers to a fax that
	        // was displayed.
	        curFaxId = dokid;
	        printPdf.setEnabled(true);
	    }
		catch(java.lang.OutOfMemoryError e)	// too big a file?
		{
			db.message("Dokumentet är för stort att visas i panelen - öppnas i separat program");
			e.printStackTrace();
			openPdfApp(b,pdf_doc);
		}
		catch (IOException e1) // another error than the above - possibly not a pdf file 
		{
			db.message("Okänt fel - försöker öppna i separat program. Är det en pdf-fil?");
			e1.printStackTrace();
			openPdfApp(b,pdf_doc);
		} 
	}
	
	//--------------------------------------------------------------------------
	public void openPdfApp(byte[] b,PDDocument pdf_doc)
	{
		try 
		{
			// The failing document is closed first so its resources are released before the bytes
			// are written out.
			if(pdf_doc != null) pdf_doc.close();	// clean up
			
			// The bytes go to a temporary .pdf file, deleted when the JVM exits, and open in the
			// system's default application for that type.
			File f3 = File.createTempFile("tmp",".pdf");
			f3.deleteOnExit();
			RandomAccessFile f = new RandomAccessFile(f3,"rw");
			f.write(b);
			f.close();
			Desktop.getDesktop().open(f3);
		} 
		catch (IOException e1) // possibly not a pdf file 
		{
			db.message("Verkar inte vara en pdf-fil");
			e1.printStackTrace();
		}		
	}
	
	//--------------------------------------------------------------------------
	public String makeSelKritsStr()
	{
		// Produces "" when nothing is set. Example: A and O checked and min "60" gives "#Blgr A O
		// ;#Vikt_min 60;". The space after each group and the ';' terminator are what showSelKrits
		// and extractData rely on.
		String s = "";

		if(mBlgrA.isSelected() || mBlgrAB.isSelected() || mBlgrB.isSelected() || mBlgrO.isSelected())
		{
			s += "#Blgr ";
			if(mBlgrA.isSelected()) s += "A ";
			if(mBlgrAB.isSelected()) s += "AB ";
			if(mBlgrB.isSelected()) s += "B ";
			if(mBlgrO.isSelected()) s += "O ";
			s += ';';
		}
		
		String ps = rasDB.removeNonNumbersKeepKommaToPunkt(mViktMin.getText());
		if(ps.length() > 0) s += "#Vikt_min "+ps+';';

		ps = rasDB.removeNonNumbersKeepKommaToPunkt(mViktMax.getText());
		if(ps.length() > 0) s += "#Vikt_max "+ps+';';

		return s;
	}
	
	//--------------------------------------------------------------------------
	private String extractData(String label, String dStr)
	{
		// Returns the text between the end of the first occurrence of label and the next ';', or
		// "" if either is missing.
		int z1 = dStr.indexOf(label);
		if(z1 == -1) return "";
		z1 += label.length();	// move past keyword
		int z2 = dStr.indexOf(';',z1);
		if(z2 == -1) return "";
		dStr = dStr.substring(z1,z2);
		return dStr;
	}

	//--------------------------------------------------------------------------
    public String translateOrganKod(String s)
    {
    	// Maps stored organ codes to localized names (ids 20-24); unknown codes give "".
    	// translateOrganText is its exact inverse.
    	if(s == null || s.length() == 0) return "";
    	else if(s.equals("LI")) return getText(20);
    	else if(s.equals("HJ")) return getText(21);
    	else if(s.equals("LU")) return getText(22);
    	else if(s.equals("KI")) return getText(23);
    	else if(s.equals("MU")) return getText(24);
   	    return "";
    }
    
	//--------------------------------------------------------------------------
    public static String translateOrganText(String s)
    {
    	if(s == null || s.length() == 0) return "";
    	else if(s.equals(getText(20))) return "LI";
    	else if(s.equals(getText(21))) return "HJ";
    	else if(s.equals(getText(22))) return "LU";
    	else if(s.equals(getText(23))) return "KI";
    	else if(s.equals(getText(24))) return "MU";
   	    return "";
    }
    
  	//--------------------------------------------------------------------------
    public void saveData()
    {
    	// Only users with the KOORD role may save; the menu item is also gated, but this guards
    	// the call itself.
    	if(!findRoles(Roles.ROLES.KOORD)) return;
    	
        int selrow = mUrgTable.getSelectedRow();
        if(selrow == -1) return;
        
        String _selNo = (String)mUrgTable.getValueAt(selrow,8);
        int datarow = findDataRow(selrow);
        
    	String s1 = translateOrganText((String)mUrgTable.getValueAt(selrow,0));
    	String s2 = (String)mUrgTable.getValueAt(selrow,1);
    	// The displayed type text is mapped back to codes 1-3, the inverse of showData's 29+typ
    	// mapping.
    	if(s2 == null) s2 = "";
    	else if(s2.equals(getText(30))) s2 = "1";
    	else if(s2.equals(getText(31))) s2 = "2";
    	else if(s2.equals(getText(32))) s2 = "3";
    	else s2 = "";
    	String s3 = (String)mUrgTable.getValueAt(selrow,2);
    	if(s3 == null) s3 = "";
		s3 = db.adjustMacString(s3);
		// The center is cut to at most 16 characters before saving.
		if(s3.length() > 16) s3 = s3.substring(0,16);
    	
    	// Organ, type and center are all required; a missing one shows message 50 and nothing is
    	// written.
    	if(s1.length() == 0 || s2.length() == 0 || s3.length() == 0)
    	{
    		rasDB.message(getText(50));
    		return;
    	}

    	boolean isnew = (_selNo == null || _selNo.length() == 0);
    	String s = "";
    	
    	if(isnew)
    	{
    		// The insert creates an active request with both counters at 1. scope_identity()
    		// returns the generated no, which becomes the key for the criteria update and for
    		// reselection.
    		s = "set nocount off;";
    		s += "insert into PU.dbo.UrgentRequest (organ,typ,enhet,aktiv,faxcc,cc,anv,tstamp)";
    	    s += " values ('"+s1+"',"+s2+",'"+s3+"','J',1,1,'"+App.getFullUser();
    	    s += "',(select getdate()));";
    	    s += "select scope_identity();";	// returns no

    	    s = App.sendDatabase(s);
        	if(db.ERROR(s,true,"")) return;
        	
        	s = s.trim();
        	_selNo = s;
        	s = "";
    	}
    	else
    	{
	    	// Each helper receives the statement so far, the column, the stored value and the new
	    	// value. The update below runs only if the resulting string is non-empty.
	    	s = sql.updSQLstr_str(s,"organ",findData("organ",datarow),s1);
	    	s = sql.updSQLstr_int(s,"typ",findData("typ",datarow),s2);	// int
	    	s = sql.updSQLstr_str(s,"enhet",findData("enhet",datarow),s3);
    	}
    	
    	// Criteria are handled for both new and existing rows, so a new request gets its sokdata
    	// through this second statement.
    	s = sql.updSQLstr_str(s,"sokdata",findData("sokdata",datarow),makeSelKritsStr());

    	if(s.length() > 0)
    	{
    		s = "update PU.dbo.UrgentRequest set "+s;
    	    s += ",anv='"+App.getFullUser();
    	    s += "',tstamp=(select getdate()),cc=cc+1";
    	    s += " where no="+_selNo;

    	    s = App.sendDatabase(s);
        	db.ERROR(s,true,s);
    	}

        mDataDesc.getData();
        // The table is rebuilt from fresh data and the saved request reselected by its no, which
        // also redraws its criteria and fax.
        showData(true);
		selectCurrentNo(_selNo);
    }

  	//--------------------------------------------------------------------------
    public void inactivate()
    {
    	if(!findRoles(Roles.ROLES.KOORD)) return;
    	
        int selrow = mUrgTable.getSelectedRow();
        if(selrow == -1) return;
        
        String _selNo = (String)mUrgTable.getValueAt(selrow,8);

        int n = JOptionPane.showConfirmDialog(this,getText(2),"",JOptionPane.YES_NO_OPTION);
        if(n != JOptionPane.YES_OPTION) return;
        
        // Inactivation only sets aktiv to 'N'; the row stays in the table and reappears when "show
        // only active" is unchecked.
        String s = "update PU.dbo.UrgentRequest set aktiv='N'";
	    s += " where no="+_selNo;

	    s = App.sendDatabase(s);
    	if(db.ERROR(s,true,s)) return;
    	
        mDataDesc.getData();
        showData(true);
    }

    //--------------------------------------------------------------------------
    public void printTable()
    {
		// Prints a title, today's date and the current table contents, including its filtering and
		// the blank row, as HTML.
		String txt = rasHtmlViewer.addStringForPrinting(null,getText(1),true,1);
		String ps = date.today();
		ps = db.formatDate(ps,1);
		txt += rasHtmlViewer.addStringForPrinting(App.localize(R_string.R.DATE)+":", date.today(),true,1);
		txt += iSmartApp.addTableForPrinting(null,mUrgTable,true,false,1);
		iSmartApp.printViaHtmlApp(txt);
    }
    
    //--------------------------------------------------------------------------
    private void activateSokKritGUI(Boolean b)
    {
    	mKritPanel.setEnabled(b);
    	lab1.setEnabled(b);
    	lab2.setEnabled(b);
    	lab3.setEnabled(b);
    	mBlgrA.setEnabled(b);
    	mBlgrAB.setEnabled(b);
    	mBlgrB.setEnabled(b);
    	mBlgrO.setEnabled(b);
    	mViktMin.setEditable(b);
    	mViktMax.setEditable(b);
    	// Disabling also clears the fields, so a previous row's criteria cannot be shown beside,
    	// or saved with, another row.
    	if(!b)
    	{
        	mBlgrA.setSelected(false);
        	mBlgrAB.setSelected(false);
        	mBlgrB.setSelected(false);
        	mBlgrO.setSelected(false);
    		mViktMin.setText("");
    		mViktMax.setText("");
    	}
    }
    
	//--------------------------------------------------------------------------
	@Override public void makeGUI()
	{

		super.makeGUI();

		Font f = App.mF9;

        flikMenu = new JMenu(getText(1));
        flikMenu.setFont(f);
        // Print is always enabled. Inactivate and save start disabled and are enabled by
        // rowSelected for KOORD users.
        printItem = Menus.makeMenuItem(App.localize(R_string.R.PRINT)+"...",true,flikMenu,this);
        printItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        flikMenu.addSeparator();
        inactItem = Menus.makeMenuItem(getText(16),false,flikMenu,this);
        inactItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));
        saveItem = Menus.makeMenuItem(App.localize(R_string.R.SAVE),false,flikMenu,this);
        saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));


		int x = 25;
		int y = 20;

		mOrganLabel = gui.makeJLabel(getText(4),x,y,-1,18,f,true,this,null);

		mOrgan = gui.makeJComboBox(x += mOrganLabel.getWidth()+5,y,100,18,f,false,true,this,this,null);
        // The empty first item stands for "all organs".
        mOrgan.addItem("");
		for(int i=0;i<5;++i) mOrgan.addItem(getText(20+i));

        mAktiva = gui.makeJCheckBox(getText(3),x += mOrgan.getWidth()+15,y,-1,18,f,true,this,this,null);
        // Active-only is the default, which also keeps the timer refresh enabled from the start.
        mAktiva.setSelected(true);
        
        TableModel model = new DefaultTableModel(
        							new String[] { getText(10),getText(11),getText(12),
        											getText(19),"Sign",getText(18),"Fax","@","#",""},1)
  	 		{
  				private static final long serialVersionUID = -5508941073079409165L;
  				@Override public boolean isCellEditable(int row,int column) 
  				{
  					// Date, user, active flag and no are read-only. Columns 6, 7 and 9 stay
  					// editable and each gets a FaxMailColumn with faxAct below.
  					return (column != 3 && column != 4 && column != 5 && column != 8);
  				}
        };	
                
		mUrgTable = new JTable(model);
		mUrgTable.setFont(f);
		mUrgTable.setDragEnabled(false);	// no drag
		mUrgTable.getTableHeader().setFont(App.mF10b);
		mUrgTable.getTableHeader().setReorderingAllowed(false);
		mUrgTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mUrgTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		mUrgTable.setEnabled(true);
        mUrgTable.putClientProperty("terminateEditOnFocusLost",true);	// save typed data
 
        JPanel pan = gui.makeJPanel(25,y+20,700,200,null,this,'B');
        JScrollPane sc = new JScrollPane(mUrgTable);
        pan.add(sc);
    
        mUrgTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
			public void valueChanged(ListSelectionEvent event) 
			{
				int col = mUrgTable.getSelectedColumn();
				// A selection made in the fax column is left to faxAct, so clicking a fax cell
				// does not first re-render the old fax.
				if(col != 6)	// fax must click on this one
					rowSelected(mUrgTable.getSelectedRow());
			}
        });

        Action faxAct = new AbstractAction()
        {
			private static final long serialVersionUID = 5295360419769845566L;
			@Override public void actionPerformed(ActionEvent e) 
			{
				// The action command carries the row index. Column 6 opens the store-fax dialog,
				// column 7 the mail dialog; column 9 has the action attached but neither branch
				// matches it.
				int row = Integer.valueOf(e.getActionCommand());
				int col = ((JTable)e.getSource()).getSelectedColumn();
				if(col == 6)
					readSaveFax(row);
				else if(col == 7)
					sendMail(row);
			}
        };
      
        // Table editor lists for organ, request type and center; the center list's last argument
        // differs from the others.
        cb1 = rasDB.setTableComboBoxEditor(new String[] {"",getText(20),getText(21),getText(22),getText(24)}, mUrgTable, 0, 70, 100, false);		// 0 = col index
        rasDB.setTableComboBoxEditor(new String[] {"",getText(30),getText(31),getText(32)}, mUrgTable, 1, 100, 125, false);
        rasDB.setTableComboBoxEditor(new String[] {"","Lund","Göteborg","Uppsala","Huddinge","Köpenhamn",
        													"Århus","Odense","Oslo","Helsingfors"}, mUrgTable, 2, 100, 125, true);

    	DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
    	centerRenderer.setHorizontalAlignment(SwingConstants.CENTER);
        TableColumn tc = mUrgTable.getColumnModel().getColumn(5);	// aktiv
        tc.setCellRenderer(centerRenderer);	// center cell
        tc.setPreferredWidth(40);
        tc.setMaxWidth(40);
        
        new FaxMailColumn(mUrgTable,faxAct,6);
        tc = mUrgTable.getColumnModel().getColumn(6);	// fax
        tc.setPreferredWidth(35);
        tc.setMaxWidth(35);
        
        new FaxMailColumn(mUrgTable,faxAct,7);
        tc = mUrgTable.getColumnModel().getColumn(7);	// @
        tc.setPreferredWidth(20);
        tc.setMaxWidth(20);
        
        tc = mUrgTable.getColumnModel().getColumn(8);	// no
        tc.setPreferredWidth(40);
        tc.setMaxWidth(40);
        
        new FaxMailColumn(mUrgTable,faxAct,9);	// faxcc
        tc = mUrgTable.getColumnModel().getColumn(9);	// faxcc
        // At 1 pixel the fax counter column is effectively hidden, yet it stays in the model for
        // doTimeTask's comparison.
        tc.setPreferredWidth(1);
        tc.setMaxWidth(1);

        TitledBorder bord = BorderFactory.createTitledBorder(getText(5));
        bord.setTitleFont(App.mF10b);
		// The criteria box sits to the right of the table. Its final size is computed after its
		// rows are laid out, from the wider of the two rows.
		mKritPanel = gui.makeJPanel(x=(pan.getX()+pan.getWidth()),pan.getY()-6,250,125,bord,this,'n');
        
        String text = getText(40);
        x = 15;
        y = 20;
        lab1 = gui.makeJLabel(text,x,y,-1,18,App.mF10b,true,mKritPanel,null);
        mBlgrA = gui.makeJCheckBox("A",x += lab1.getWidth()+5,y,-1,18,App.mF2,true,mKritPanel,null,null);
        mBlgrAB = gui.makeJCheckBox("AB",x += mBlgrA.getWidth()+5,y,-1,18,App.mF2,true,mKritPanel,null,null);
        mBlgrB = gui.makeJCheckBox("B",x += mBlgrAB.getWidth()+5,y,-1,18,App.mF2,true,mKritPanel,null,null);
        mBlgrO = gui.makeJCheckBox("O",x += mBlgrB.getWidth()+5,y,-1,18,App.mF2,true,mKritPanel,null,null);
        int mX = x + mBlgrO.getWidth();

        text = getText(41);
        x = 15;
        y += 25;
        lab2 = gui.makeJLabel(text,x,y,-1,18,App.mF10b,true,mKritPanel,null);
		mViktMin = gui.makeJTextField(x += lab2.getWidth()+5,y,45,18,App.mF2,true,mKritPanel,null,null);

        text = getText(42);
        lab3 = gui.makeJLabel(text,x += mViktMin.getWidth()+10,y,-1,18,App.mF10b,true,mKritPanel,null);
		mViktMax = gui.makeJTextField(x += lab3.getWidth()+5,y,45,18,App.mF2,true,mKritPanel,null,null);
        
		int _x = x + mViktMax.getWidth();
		if(_x > mX) mX = _x;
		mKritPanel.setSize(mX+10,mViktMax.getY() + 35);
 		
		// Starts disabled; showFaxPdf enables it once a fax is rendered, and rowSelected disables
		// it again.
		printPdf = gui.makeJButton("Skriv ut fax",mKritPanel.getX(),pan.getY() + pan.getHeight() - 20,
									150,18,f,false,this,this,null);

		oldW = gui.makeJButton("Gamla fönstret",mKritPanel.getX() + 151,pan.getY() + pan.getHeight() - 20,
									150,18,f,true,this,this,null);

		x = pan.getX();
		y = pan.getY() + pan.getHeight();
		faxPanel = new JPanel();
		faxPanel.setLayout(new BorderLayout());
		faxPanel.setBackground(java.awt.Color.lightGray);	// to mark boundary
		
		// The fax area fills the tab below the table, leaving a margin on the right and the
		// bottom.
		int w = mApp.mAppTab.getWidth() - 50;
		int h = mApp.mAppTab.getHeight() - y - 35;
		sc1 = new JScrollPane(faxPanel);
		sc1.getVerticalScrollBar().setUnitIncrement(16);

		lowPanel = gui.makeJPanel(x,y,w,h,null,this,'B');
		lowPanel.add(sc1);
        
    	// The rota panel sits below the criteria box. Its timer is started and stopped together
    	// with this panel's timer.
    	rotaPanel = new NationellRotaPanel();
    	rotaPanel.setLocation(mKritPanel.getX(),mKritPanel.getY()+mKritPanel.getHeight());
    	rotaPanel.setVisible(true);
    	add(rotaPanel);

		setPreferredSize(new Dimension(mApp.mAppTab.getWidth()-10,mApp.mAppTab.getHeight()-50));
		mApp.mAppTab.addTab(getText(1),null,new rasScrollPane(this),getText(200)); 
		// Adds this panel as a new tab and switches to it immediately.
		mApp.mAppTab.setSelectedIndex(mApp.mAppTab.getTabCount() - 1); 

		activateSokKritGUI(false);
		setVisible(true);
		
		// From here on, organ combo changes rebuild the table through itemStateChanged.
		isInit = true;
	}

	//--------------------------------------------------------------------------
	@Override public void dimGUI(boolean dim)
	{
		super.dimGUI(!dim);
	}

	//--------------------------------------------------------------------------
	@Override public void clearGUI()
	{
 		super.clearGUI();
	}
	
	public static String getText(int z)
	{
		// Returns Swedish text when the language is "SWE" and English otherwise. Ids without a
		// case return "", which showData relies on for unknown request types.
		String lang = App.langStr;
		
		switch(z)
		{
			case 1:	if(lang.equals("SWE")) return "Nationell prio";
					return "National prio";

			case 2:	if(lang.equals("SWE")) return "Är det säkert att posten skall inaktiveras?";
					return "Are you sure that this record shall be inactivated?";

			case 3:	if(lang.equals("SWE")) return "Visa bara aktiva requests";
					return "Show only active requests";

			case 4:	if(lang.equals("SWE")) return "Visa bara detta organ:";
					return "Show only this organ:";

			case 5:	if(lang.equals("SWE")) return "Kriterier för automatisk sökning";
					return "Criteria at automated search";

			case 10:if(lang.equals("SWE")) return "Organ";
			   		return "Organ";

			case 11:if(lang.equals("SWE")) return "Typ av request";
					return "Type of request";

			case 12:if(lang.equals("SWE")) return "Enhet";
					return "Center";

			case 13:if(lang.equals("SWE")) return "Sök";
					return "Search";

			case 14:if(lang.equals("SWE")) return "Dok";
					return "Doc";

			case 15:if(lang.equals("SWE")) return "Spara";
					return "Save";

			case 16:if(lang.equals("SWE")) return "Inaktivera";
					return "Inactivate";

			case 17:if(lang.equals("SWE")) return "#";
					return "#";

			case 18:if(lang.equals("SWE")) return "Aktiv";
					return "Active";

			case 19:if(lang.equals("SWE")) return "Datum";
					return "Date";
		
			case 20:if(lang.equals("SWE")) return "Lever";
				   	return "Liver";

			case 21:if(lang.equals("SWE")) return "Hjärta";
					return "Heart";

			case 22:if(lang.equals("SWE")) return "Lunga";
					return "Lung";

			case 23:if(lang.equals("SWE")) return "Njure";
					return "Kidney";

			case 24:if(lang.equals("SWE")) return "Multiorgan";
					return "Multiorgan";

			case 30:if(lang.equals("SWE")) return "Urgent call";
		   	   		return "Urgent call";

			case 31:if(lang.equals("SWE")) return "Prio 1";
		   	   		return "Prio 1";
		   	   		
			case 32:if(lang.equals("SWE")) return "Kind request";
   				    return "Kind request";

			case 40:if(App.langStr.equals("SWE")) return "Acceptabla blodgrupper:";
				    return "Acceptable blood groups:";

			case 41:if(App.langStr.equals("SWE")) return "Vikt min (kg):";
				    return "Weight min:";

			case 42:if(App.langStr.equals("SWE")) return "Vikt max (kg):";
				    return "Weight max:";

			case 50:if(lang.equals("SWE")) return "Kan inte spara - fler uppgifter behövs";
					return "Can't save - more data needed";

			// 		200 up tab names
			//---------------------------
			case 200:if(lang.equals("SWE")) return "Text";
	   		   		return "Text";

			default: break;
		}
		return "";
	}
	
	//--------------------------------------------------------------------------
	@Override public void actionPerformed(ActionEvent e) 
	{
		// The base class handles its own events first; the branches below are matched on event
		// source.
		super.actionPerformed(e);

		if(e.getSource() == mAktiva) showData(true);
		else if(e.getSource() == printItem) printTable();
		else if(e.getSource() == saveItem) saveData();
		else if(e.getSource() == inactItem) inactivate();
		else if(e.getSource() == printPdf)  openPdfApp(faxes.get(curFaxId),null);
		else if(e.getSource() == t) doTimeTask();
	}

	public void keyPressed(KeyEvent e)
	{
	}

	public void keyTyped(KeyEvent e) 		{ }

	public void keyReleased(KeyEvent e)
	{
		if(e.getSource() == null) return;
	}

	//------------------------------------------------------------------------
	@Override public void itemStateChanged(ItemEvent e)
	{
		// Only SELECTED events after init count, so a change of organ triggers one rebuild rather
		// than a second one for the DESELECTED event.
		if(isInit == false || e.getStateChange() != ItemEvent.SELECTED) return;
		if(e.getSource() == mOrgan) showData(true);
	}
	
}
