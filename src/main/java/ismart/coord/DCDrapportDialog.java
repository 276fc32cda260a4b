/*
 * Shows every donor flagged as DCD in a table of follow-up reports and writes status changes back
 * to the PU database. getData runs one join query, keeps the raw rows in rDb and fills a 14-column
 * table. The columns are id, Scandia number, transplant unit, donation date, and a report button.
 * Then come four report periods, each a date column edited by a combo box followed by a
 * five-letter DMC status column edited through a check-box popup, and last a comment. Every edit
 * sends one UPDATE and then calls getData again, so the table and rDb are always rebuilt together.
 */
package ismart.coord;

import ismart.app.App;
import ismart.base.iSmartApp;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import obdeRio.TextEditor;

import obderio.date;
import obderio.db;
import obderio.gui;

/**
 * Table rows are read by index into both the Swing model and rDb, so the table must keep the query
 * order: it is never sorted, and getData rebuilds both at once.
 */
@SuppressWarnings("serial")
public class DCDrapportDialog extends JDialog implements ActionListener, KeyListener, WindowListener, ListSelectionListener
{
	private static final long serialVersionUID = 1483542130756061840L;

	public enum REJMODE {ALLA,AKUTA, KRONISKA};
	App mApp = App.mApp;

	/**
	 * True when App.getDB() is "DM"; it switches the combo labels, limits row-opening to other
	 * users, lets the status popup act, and makes the initial report column depend on a stored
	 * date.
	 */
	boolean isDMC;
	/**
	 * Set by the constructor and used as the invoker when the status popup is shown.
	 */
	public static DCDrapportDialog mThis;
	/**
	 * One check-box item per DMC member, in the same order as the letters of a status string.
	 */
	JPopupMenu dmcPopup;
	JCheckBoxMenuItem[] dmcPopupItems;
	JTable rapportTable;
	/**
	 * Raw result of the last getData query; isEditable and the mouse handler read its fields by
	 * table row.
	 */
	db rDb;

	/**
	 * makeGUI must run first because getData fills rapportTable; the dialog is non-modal, so
	 * setVisible inside makeGUI returns and the data loads after the window appears.
	 */
	public DCDrapportDialog() 
	{
		mThis = this;
		isDMC = App.getDB().equals("DM");
		makeGUI();
		getData();
	}

	public void setClosed()
	{
	}


	/**
	 * Query fields by index: 0 id, 1 scandianr, 2 ownerDB, 3 tidp_opstart, 4/6/8/10 report dates,
	 * 5/7/9/11 report users, 12 comment, 13–16 DMC status strings. columnToData relies on this
	 * order.
	 */
	private void getData()
	{
		String s =     "select a.id,a.scandianr,a.ownerDB,a.tidp_opstart,b.rappIni,b.rappIniAnv,"; 
		s += "b.rapp2v,b.rapp2vAnv,b.rapp3m,b.rapp3mAnv,b.rapp1ar,b.rapp1arAnv,b.rappKomm,";
		s += "b.dmcIni,b.dmc2v,b.dmc3m,b.dmc1ar ";
		s += "from PU.dbo.ddonor_bas a inner join PU.dbo.ddonor_dcd b on a.id=b.id ";
		s += "where a.dcd='J' order by tidp_inkomst desc";
		s = App.sendDatabase(s);

		// db.ERROR is true on failure, and then the old table contents stay as they were.
		if (db.ERROR(s, true, s)) return;
		// A reply starting with "OK" carries no rows, so it is replaced by an empty result and the
		// table ends up empty.
		if (s.startsWith("OK"))
			s = "";
		DefaultTableModel mRapportModel=(DefaultTableModel) rapportTable.getModel();
		// Clears the existing rows, including the single blank row the model was created with.
		mRapportModel.setRowCount(0);
		rDb = new db(s);
		Object[] datarad;
		for (int i=0;i < rDb.countRows();i++)
		{
			datarad = new Object[14];
			datarad[0] = rDb.getField(i,0);
			datarad[1] = rDb.getField(i,1);
			datarad[2] = convertTxenhet(rDb.getField(i,2));
			datarad[3] = getDateString(rDb.getField(i,3));
			// Index 4 is left null; that column only holds the report button.
			datarad[5] = getDateString(rDb.getField(i,4));
			// Each report period takes two columns: its date from fields 4/6/8/10 and its status
			// from fields 13–16. Five-letter statuses pass through getDateString unchanged.
			datarad[6] = getDateString(rDb.getField(i, 13));
			datarad[7] = getDateString(rDb.getField(i,6));
			datarad[8] = getDateString(rDb.getField(i,14));
			datarad[9] = getDateString(rDb.getField(i,8));
			datarad[10] = getDateString(rDb.getField(i,15));
			datarad[11] = getDateString(rDb.getField(i,10));
			datarad[12] = getDateString(rDb.getField(i,16));
			// Reverses the masking done in saveKommentar before the text is shown.
			datarad[13] = db.demaskTabReturn(db.restoreMacString(rDb.getField(i,12)));
			mRapportModel.addRow(datarad);
		}
		gui.adjustJTableColumnWidth(rapportTable, 5,true);
	}

	/**
	 * Stores the comment for the row that is currently selected, so a row must be selected. The
	 * text is masked for tabs, returns and Mac characters, and single quotes are doubled so it
	 * fits inside an SQL string. The table is then reloaded.
	 */
	public void saveKommentar(String s)
	{
			s = db.adjustMacString(db.maskTabReturn(s)).replace("'", "''");
			s = "update PU.dbo.ddonor_dcd set rappKomm='"+s+"'" + " where id=" + rapportTable.getValueAt(rapportTable.getSelectedRow(),0);
			s=App.sendDatabase(s);
			db.ERROR(s, true, s);
			getData();
	}

	/**
	 * Turns the two-letter owner code into a unit name; any other code is shown as "Okänd".
	 */
	private String convertTxenhet(String s)
	{
		if (s.equals("MA")) return "Malmö";
		if (s.equals("GB")) return "Göteborg";
		if (s.equals("HU")) return "Huddinge";
		if (s.equals("UP")) return "Uppsala";
		return "Okänd";
	}

	/**
	 * Keeps only the first 10 characters, for example a 19-character date-time becomes just its
	 * date part; shorter values pass through unchanged.
	 */
	private String getDateString(String s)
	{
		if (s.length() < 10) return s;
		return s.substring(0,10);
	}

	/**
	 * Columns 0–3 are read-only, and the report button and comment columns are always editable.
	 * The even status columns 6–12 return false because they are changed through the popup. A
	 * report date column opens only when enough time has passed since donation: for example, 20
	 * days after donation column 7 (threshold 14) is editable and column 9 (threshold 91) is not.
	 */
	private boolean isEditable(int row,int col)
	{
		if (col < 4) return false;
		if (col == 4 || col == 13) return true;
		String ps = (String)rapportTable.getValueAt(row, 3); // donationstidpunkten
		if (ps == null) ps = "";
		// Maps an even status column to the date column on its left, so both use that period's
		// date field.
		int dataField = columnToData(col % 2 == 0 ? col - 1 : col);
		String signStr = rDb.getField(row, dataField);
		String today=date.today();
		int diff=db.dateToInt(today)-db.dateToInt(ps);

		// In the DM database a period can be edited only once its report date is set; elsewhere
		// that condition does not apply.
		boolean b = App.getDB().equals("DM") ? signStr.length() > 0 : true;
		if (col == 5) return b;
		if (col == 7)
		{
			return ps.length() == 0 || diff < 14 ? false : b;	// 2 veckor
		}
		if (col == 9) 
		{
			return ps.length() == 0 || diff < 91 ? false : b;	// 3 mån
		}
		if (col == 11) 
		{
			return ps.length() == 0 || diff < 365 ? false : b;	// 12 mån
		}
		return false;
	}

	/**
	 * Gives the rDb field index of the report date for date columns 5/7/9/11, and -1 for any other
	 * column.
	 */
	public int columnToData(int i)
	{
		if (i == 5) return 4; // initiellt
		if (i == 7) return 6; // 2 vecker
		if (i == 9) return 8; // 3 mån
		if (i == 11) return 10; // 12 mån
		return -1;
	}

	/**
	 * Starts a makeDCDrapport for the given donor id without opening this dialog.
	 */
	public static void showDCDrapport(String id)
	{
		new makeDCDrapport(id).start();
	}

	protected void makeGUI()
	{
		Font f9 = new Font("Verdana", Font.PLAIN, 9);
		setLayout(new BorderLayout());
		setResizable(false);
		TitledBorder bord;
		bord = BorderFactory.createTitledBorder("HEJ");
		bord.setTitleFont(App.mF10b);
		final String[] dmcMembers = new String[] {"Anna Berg", "Per Lund","Eva Strand", "Olof Dahl", "Karin Holm" };

		// each DMC member toggles his own flag (J/N) in the status string; all J means consensus
		ActionListener popupItemListener = new ActionListener ()
		{
			public void actionPerformed(ActionEvent e)
			{
				if (!isDMC) return;
				// z is the index of the member whose item was clicked; except on the "Test SSL"
				// server, a click counts only when the login belongs to that index.
				int z = -1;
				for (int i=0;i < dmcMembers.length;i++)
					if (e.getActionCommand().equals(dmcMembers[i])) z=i;
				if (!iSmartApp.getSQLserver().equals("Test SSL"))
					if (!(z == 0 && iSmartApp.getUser().toLowerCase().equals("annber")) &&
					    !(z == 1 && iSmartApp.getUser().toLowerCase().equals("perlun")) &&
					    !(z == 2 && iSmartApp.getUser().toLowerCase().equals("evastr")) &&
					    !(z == 3 && iSmartApp.getUser().toLowerCase().equals("olodah")) &&
					    !(z == 4 && iSmartApp.getUser().toLowerCase().equals("karhol")) 
					   ) return;

    				int selrow = rapportTable.getSelectedRow();
    				int selcol = rapportTable.getSelectedColumn();
					String ps = (String)rapportTable.getValueAt(selrow,selcol);
    				// An empty status counts as five N letters; a fully agreed status (all J)
    				// cannot be changed.
    				if (ps == null || ps.length() == 0) ps = "NNNNN";
    				if (ps.equals("JJJJJ")) return;
    				char c = ps.charAt(z);
    				if (c == 'N') c = 'J';
    				else if (c == 'J') c = 'N';
    				StringBuffer buf = new StringBuffer(ps);
    				buf.setCharAt(z, c);
    				ps=buf.toString();
    				// Flipping one letter toggles that member's vote, for example "NJNNN" with
    				// index 0 becomes "JJNNN". When all five are J, the same update also stamps
    				// the period's report date with the current time and records the user as
    				// DMC_concensus.
    				boolean concensus = ps.equals("JJJJJ");

    				// The selected status column picks the period's date, user and status columns
    				// in the database.
    				String col1="",col2="",col3="";
    				if (selcol == 6)
    				{
    					col1="rappIni";
						col2 = "rappIniAnv";
						col3 = "dmcIni";						
    				}
    				if (selcol == 8)
    				{
    					col1="rapp2v";
						col2 = "rapp2vAnv";
						col3 = "dmc2v";						
    				}										
    				if (selcol == 10)
    				{
    					col1="rapp3m";
						col2 = "rapp3mAnv";
						col3 = "dmc3m";						
    				}					
    				if (selcol == 12)
    				{
    					col1="rapp1ar";
						col2 = "rapp1arAnv";
						col3 = "dmc1ar";						
    				}
    				String id = (String)rapportTable.getValueAt(selrow,0);
    				if (id==null || id.length() == 0) return;

    				String s = "update PU.dbo.ddonor_dcd set " + col3 + "='" + ps + "'";
					if (concensus)
						s += "," + col1 +"=(select getdate()),"+col2+"='DMC_concensus'";
					s += " where id=" + id;
					if (JOptionPane.showConfirmDialog(App.mApp,"Är det säkert att status skall uppdateras",
									"", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
					{
						s = App.sendDatabase(s);
						db.ERROR(s,true,s);
						getData();
					}
			}
		};

		dmcPopup = new JPopupMenu();
		dmcPopupItems = new JCheckBoxMenuItem[dmcMembers.length];
		for (int i=0;i < dmcMembers.length;i++)
		{
			dmcPopupItems[i] = new JCheckBoxMenuItem(dmcMembers[i]);
			dmcPopupItems[i].setFont(new Font("Verdana", Font.PLAIN, 9));
			dmcPopupItems[i].addActionListener(popupItemListener);
			dmcPopup.add(dmcPopupItems[i]);
		}

	// Column indexes here must match isEditable, columnToData, the renderer loop and the data
	// layout built in getData.
	final 	Object colNames[] =  {"Donator-id","Scandianr","Tx-enhet","Datum donation","","initialt","","2 veckor","","3 mån","","12 mån","","kommentar"}; 

	 TableModel modelOffer = new DefaultTableModel(colNames, 1)
	 					{
							private static final long serialVersionUID = 1L;
		
							@Override
							public boolean isCellEditable(int row, int column){ return isEditable(row, column); }
						};

	 rapportTable = new JTable(modelOffer);
		rapportTable.setFont(f9);
		rapportTable.setDragEnabled(false);
		rapportTable.getTableHeader().setFont(f9);
		rapportTable.getTableHeader().setReorderingAllowed(false);
		rapportTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		rapportTable.getSelectionModel().addListSelectionListener(this);
		rapportTable.setLocation(10, 30);
		// Commits an open cell edit when the table loses focus, so a combo choice is not lost.
		rapportTable.putClientProperty( "terminateEditOnFocusLost", Boolean.TRUE );

		TableColumn tc = rapportTable.getColumnModel().getColumn(0);
		tc.setPreferredWidth(65);
		tc.setMaxWidth(65);
		tc = rapportTable.getColumnModel().getColumn(1);
		tc.setPreferredWidth(75);
		tc.setMaxWidth(75);
		tc = rapportTable.getColumnModel().getColumn(2);
		tc.setPreferredWidth(95);
		tc.setMaxWidth(95);

		Action rapAct = new AbstractAction()
		{
			private static final long serialVersionUID = -5950796200226467901L;

			// The report button passes the clicked row number as its action command, and that
			// row's id opens the report; always-on-top is switched off first.
			public void actionPerformed(ActionEvent e)
			{
				JTable table = (JTable)e.getSource();
				int row = Integer.valueOf(e.getActionCommand());
				setAlwaysOnTop(false);
				new makeDCDrapport((String) table.getValueAt(row,0)).start();
			}
		};
		
		rapportTable.addMouseListener(new MouseAdapter()
			{
				public void mouseClicked(MouseEvent e) 
				{
    				int selrow = rapportTable.getSelectedRow();
    				int selcol = rapportTable.getSelectedColumn();

				    if (selrow == -1) return;
    				// A double click on the id opens the donor panel, but not for DMC users, who
    				// get a message; always-on-top is switched off around that message.
    				if (selcol == 0 && e.getClickCount() == 2)
    				{
    					if (isDMC)
    					{
							setAlwaysOnTop(false);
    					  db.message("Behörighet saknas!!");
							setAlwaysOnTop(true);
							return;
    					}
						String ps= (String) ((DefaultTableModel) rapportTable.getModel()).getValueAt(selrow, 0);
						new AdPanelBas(mApp.mAppTab).setNData(ps);
		    		}
					else if (selcol == 6 || selcol == 8 || selcol == 10 || selcol == 12) // 6=initiellt,8=2vecker,10=3mån,12=1år
					{
   						String ps = (String)rapportTable.getValueAt(selrow, 3);	// datum donation
   						if (ps == null) ps = "";
						// A status popup opens only once the period's report date field in rDb is
						// filled. Its check boxes show the current J letters.
						int dataField = columnToData(selcol-1);
						String signStr = rDb.getField(selrow, dataField);
						if (signStr == null || signStr.length() == 0) return;
						String data = (String) rapportTable.getValueAt(selrow,selcol);
						for (int i=0;i < 5;i++)
							dmcPopupItems[i].setSelected(data != null && data.length() > i && data.charAt(i) == 'J');
						Rectangle r = rapportTable.getCellRect(selrow, selcol, false);
						Component b = (Component)e.getSource();
						Point p = b.getLocationOnScreen();
						// The popup is first shown relative to the dialog, then moved onto the
						// clicked cell's screen position.
						dmcPopup.show(mThis, 0,0);
						dmcPopup.setLocation(p.x+r.x, p.y+r.y);
					}
				}
			}
		 );


		// Skapa Rapport-knapp i columns[4]
		new ButtonColumn(	rapportTable,rapAct,4);
		tc = rapportTable.getColumnModel().getColumn(4); // rapportAnswerCol
		tc.setMinWidth(80);
		tc.setPreferredWidth(80);
		tc.setMaxWidth(80);
		
		// Restriktiv lista med rapportattribut i columns[4+i]
		JComboBox<String> cB1 = new JComboBox<>();
		cB1.setFont(f9);
		// The blank first item is the resting state; the listener ignores it, and the combo is
		// reset to it after each choice.
		cB1.addItem("");

		if (isDMC)
		{
			cB1.addItem("godkänd");
			cB1.addItem("inte godkänd");
		}
		else
		{
			cB1.addItem("hanterad");
			cB1.addItem("inte hanterad");
		}
		gui.adjustJComboBoxWidth(cB1);
		TableCellEditor cE1 = new DefaultCellEditor( cB1 );

		cB1.addItemListener(new ItemListener()
							{
								public void itemStateChanged(ItemEvent e)
								{
									// Only selection of a non-blank item leads to an update; the
									// event for leaving the old item is skipped.
									if (e.getStateChange() == ItemEvent.DESELECTED) return;
									String zStr = (String)e.getItem();
									if (zStr == null || zStr.length() == 0) return;

									int col = rapportTable.getSelectedColumn();
									int row = rapportTable.getSelectedRow();
									if (row == -1 || col == -1) return;

									String idStr = (String) rapportTable.getValueAt(row,0);
									if (idStr == null || idStr.length() == 0) return;
									
					String col1="",col2="",col3="";
					if (col == 5)
					{
						col1="rappIni";
						col2 = "rappIniAnv";
						col3 = "dmcIni";						
					}
					if (col == 7)
					{
						col1="rapp2v";
						col2 = "rapp2vAnv";
						col3 = "dmc2v";						
					}										
					if (col == 9)
					{
						col1="rapp3m";
						col2 = "rapp3mAnv";
						col3 = "dmc3m";						
					}					
					if (col == 11)
					{
						col1="rapp1ar";
						col2 = "rapp1arAnv";
						col3 = "dmc1ar";						
					}

					String s = "update PU.dbo.ddonor_dcd set ";

					// Item 1 sets the report date to now and records the user. For non-DMC users
					// it also clears the period's DMC status, so voting starts again. Item 2
					// clears the date and the status and records the user.
					if (zStr.equals(cB1.getItemAt(1)))
					{
						s += col1+"=(select getdate())," + col2 + "='" + App.getFullUser() + "'";
						if (!isDMC)
							s+=","+col3+"=null";
					}
					else if (zStr.equals(cB1.getItemAt(2)))
					{
						s += col1 + "=null," + col2 + "='" + App.getFullUser() + "'"+","+col3+"=null";
					}
				   s += " where id=" + idStr;
				   if (JOptionPane.showConfirmDialog(App.mApp,"Är det säkert att status skall ändras till "+zStr,
								  	"", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
				   {
  					 s = App.sendDatabase(s);
  					 getData();
	  				 ((JComboBox) e.getSource()).setSelectedIndex(0);
				   }
				   // Resetting to the blank item lets the same choice fire again next time.
				   cB1.setSelectedIndex(0);
				}
			}
		);

		// Gives columns 5, 7, 9 and 11 the combo editor and a width equal to the combo box. Each
		// status column to their right becomes a narrow button column with no action, so clicks
		// reach the mouse listener.
		for (int i = 5;i < 12;i+=2)
	 	{
		 	tc = rapportTable.getColumnModel().getColumn(i);
			tc.setCellEditor( cE1 );
			tc.setCellRenderer( new RappSentCellRenderer(this));
			tc.setPreferredWidth(cB1.getWidth());
			tc.setMaxWidth(cB1.getWidth());
			tc.setMinWidth(cB1.getWidth());

			new ButtonColumn(	rapportTable,null,i+1);
			tc = rapportTable.getColumnModel().getColumn(i+1);
			tc.setMinWidth(20);
			tc.setPreferredWidth(20);
			tc.setMaxWidth(20);
		}
		tc = rapportTable.getColumnModel().getColumn(13);
		TextEditor tEd;
		// The comment editor is given this dialog.
		tc.setCellEditor(
		   tEd = new TextEditor( rapportTable, null, 300, 150)
		);
		tEd.setDCDdialog(this);
		tc.setCellRenderer( new TimeCellRenderer());
		tc.setPreferredWidth(100);
		tc.setMaxWidth(100);

		add(new JScrollPane(rapportTable));

		setSize(1000,600);
		gui.centerOnScreen(this);
		setVisible(true);
	}

	public void keyPressed(KeyEvent e) {}
	public void keyReleased(KeyEvent e) {}
	public void keyTyped(KeyEvent e) {}

	public void actionPerformed(ActionEvent e)
	{
	}

	public void windowActivated(WindowEvent e) {	}
	public void windowClosed(WindowEvent e) {	}
	/**
	 * setClosed is empty, so closing the window triggers no extra action here.
	 */
	public void windowClosing(WindowEvent e) 
	{
		setClosed();
	}

	public void windowDeactivated(WindowEvent e) {	}
	public void windowDeiconified(WindowEvent e) {	}
	public void windowIconified(WindowEvent e) {	}
	public void windowOpened(WindowEvent e) {	}

	public void valueChanged(ListSelectionEvent e) 
	{
	}

}
