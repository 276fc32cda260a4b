/*
 * A Swing panel that searches an activity log table and shows the matching rows. Pressing the "Get
 * logg" button runs getLoggData, which builds a SQL select on the smart_logg table of the chosen
 * database. Its filters are an optional numeric id, an optional user substring and a time window
 * picked in mPeriod. The reply goes through App.sendDatabase, is parsed with rasDB and fills a
 * read-only six-column table, with the row count shown in mNo. getText supplies the Swedish or
 * English label strings.
 */
package ismart.admin;

import ismart.app.App;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import obdeRio.rasDB;
import obdeRio.rasPanel;

import obderio.date;
import obderio.db;
import obderio.gui;

public class LoggPanel extends rasPanel implements ActionListener, ListSelectionListener
{

	private static final long	serialVersionUID	= 8454979885663679156L;

	/**
	 * Stays false until the constructor has finished makeGUI, so itemStateChanged returns early
	 * while components are still being created.
	 */
	boolean init = false;

	private JLabel mLoggIdTxt, mLoggUserTxt, mNo;
	
	private JTextField mLoggId, mLoggUser;

	private JTable mLoggTable;
	
	private JButton mGetLoggBut;

	private JComboBox<String> mPeriod, mDB;

	
	
	/**
	 * Builds the components before setting init and calling reset, so reset and listeners see a
	 * complete panel.
	 */
	public LoggPanel(int x, int y, int sz_x, int sz_y, Border bord, Container cont, char lo, ArrayList<rasPanel> array, JTabbedPane flik)
	{
		super(x, y, sz_x, sz_y, bord, cont, lo, array, flik);
		makeGUI();
		init = true;
		reset();
	}

	public void reset()
	{
	}

	@SuppressWarnings("serial")
	public void makeGUI()
	{
		final Font f = App.mF10;
		
		super.makeGUI();
				
		// x is a running horizontal cursor: each component is placed at x, then x moves past it
		// plus a gap, e.g. the id label lands at 15 + 120 + 20 = 155.
		int x = 15;
		int y = 25;
		
		// style panel
		mGetLoggBut = gui.makeJButton("Get logg", 15, y, 120, 16, f, true, this, this, null);
		// The label's real width is read back after creation so the text field sits 2 pixels to
		// its right whatever the translated text length.
		mLoggIdTxt = gui.makeJLabel(getText(1), x = x + mGetLoggBut.getWidth() + 20, y, -1, 18, f, true, this, null);
		mLoggId = gui.makeJTextField(x = x + mLoggIdTxt.getWidth() + 2, y, 50, 18, f, true, this, null, null);
		
		String text = getText(2); x += 60;
		mLoggUserTxt = gui.makeJLabel(text, x, y, -1, 18, f, true, this, null);		
		mLoggUser = gui.makeJTextField(x = x + mLoggUserTxt.getWidth() + 2, y, 90, 18, f, true, this, null, null);
				
		x += 115;
		mPeriod = gui.makeJComboBox(x, y, 100, 18, f, false, true, this, null, null);

		// Texts 20 to 22 become indices 0, 1 and 2, which getLoggData reads as 3 months, 12 months
		// and no limit, so this order must match that code.
		for (int i = 20; i < 23 ; i++) mPeriod.addItem(getText(i));
		
		x += 115;
		mDB = gui.makeJComboBox(x, y, 50, 18, f, false, true, this, null, null);
		// The database chooser is shown only on a master login; getLoggData reads its selection
		// only in that case.
		mDB.setVisible(App.isMaster);
		final String [] dbs = DbEnhetPanel.getDBs();
		// If getDBs returns null the chooser simply stays empty.
		for (int i = 0; dbs != null && i < dbs.length ; i++) mDB.addItem(dbs[i]);
		
		// Placed at a fixed x near the right edge; it shows the row count of the last query.
		mNo = gui.makeJLabel("", 812, y, 50, 18, f, true, this, null);	
		mNo.setHorizontalAlignment(SwingConstants.RIGHT);
				
		///////////////////
		// MAKE LOGG LIST
		///////////////////

		final DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
		centerRenderer.setHorizontalAlignment( SwingConstants.CENTER );

		final Object[] colNames =
				{ "User", "Time", "Type", "Id", "Id2", "Id3" };

		// Its six column names match the six fields selected in getLoggData, in the same order.
		final TableModel model = new DefaultTableModel(colNames, 0)
		{
			public boolean isCellEditable(int row, int column)
			{
				return false;// This makes the table read only. Better than setting all table columns to not editable...
			}
		};

		mLoggTable = new JTable(model);

		// SET FONT SIZE TO 10 FOR ALL CELLS IN TABLE
		mLoggTable.setFont(f);
		mLoggTable.setDragEnabled(false);
		mLoggTable.getTableHeader().setBackground(Color.LIGHT_GRAY);
		mLoggTable.getTableHeader().setFont(App.mF10b);
		mLoggTable.getTableHeader().setReorderingAllowed(false);
		mLoggTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		// Single selection only; valueChanged is registered but does nothing.
		mLoggTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mLoggTable.getSelectionModel().addListSelectionListener(this);

		mLoggTable.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent event)
			{
				event.getClickCount();
			}
		});

		TableColumn tc = mLoggTable.getColumnModel().getColumn(0);
		tc.setPreferredWidth(100);
		tc.setMaxWidth(125);

		// The table sits in a scroll pane inside an 850 by 475 panel placed 25 pixels below the
		// controls.
		gui.makeJPanel(15, y = y + 25, 850, 475, null, this, 'B').add(new JScrollPane(mLoggTable));

	}

	/**SEARCH LOGGDATABAS*/
	private void getLoggData()
	{
		
		/////////////////////////
		// CLEAR TABLE AND FIELDS
		/////////////////////////
		
		((DefaultTableModel) mLoggTable.getModel()).setRowCount(0);
		
		// A master login queries the database picked in mDB; any other login uses App.getDB().
		String dbStr = App.isMaster ? (String) mDB.getSelectedItem() : App.getDB();
		// If nothing is left after removeNonNumbers, no id condition is added.
		String idstr = rasDB.removeNonNumbers(mLoggId.getText());
		String usrstr = mLoggUser.getText();
		
		String sql = "select anv,tid,typ,id,id2,id3 from " + dbStr + ".dbo.smart_logg";
		
		// Tracks whether a WHERE has been written, so the first condition starts with where and
		// later ones with and.
		boolean hascond = false;
		
		if (idstr.length() > 0)
		{
			sql += " where id=" + idstr;
			hascond = true;
		}
		
		if (usrstr.length() > 0)
		{
			sql += (hascond ? " and anv " : " where anv ");
			// Doubling single quotes keeps the typed text inside the SQL string literal; the % on
			// both sides matches the text anywhere in the user field.
			sql += "like '%" + usrstr.replace("'", "''") + "%'";
			hascond = true;
		}
		
		int period = mPeriod.getSelectedIndex();
		
		// Index 2 is "no limit", so no time condition is added for it.
		if (period < 2) // not "no limit"
		{
			sql += (hascond ? " and tid " : " where tid ");
			int tday = db.dateToInt(date.today());
			if (period == 0) // 3 months
			{
				// Integer division makes this 92 days for the 3-month window.
				tday -= 369/4;
			}
			else // 12 months
			{
				tday -= 365;
			}
			sql += ">'"+db.intToDate(tday)+"'";
		}
		
		// Newest entries come first.
		sql += " order by tid desc";
		
		// The same variable now holds the server's reply instead of the query.
		sql = App.sendDatabase(sql);
		if (db.ERROR(sql, true, " retrieving logg data")) 
			return;
		
		// When db.EMPTY reports true, an empty string is parsed instead of the reply.
		if (db.EMPTY(sql)) sql = "";

		rasDB _data = new rasDB(sql);
		
		mNo.setText(String.valueOf(_data.countRows()));
		
		// One array serves every row, because DefaultTableModel.addRow copies the values into a
		// new row vector.
		Object[] datarad = new Object[6];
		
		for (int i = 0; i < _data.countRows(); i++) // for each row in the result
		{
			datarad[0] = _data.getField(i, 0);
			
			String ps = _data.getField(i, 1);
			// Only the first 19 characters of the time value are kept.
			if (ps.length() > 19)
			{
				// cut off fractional seconds after the time
				ps = ps.substring(0, 19);
			}

			datarad[1] = ps;
			datarad[2] = _data.getField(i, 2);
			datarad[3] = _data.getField(i, 3);
			datarad[4] = _data.getField(i, 4);
			datarad[5] = _data.getField(i, 5);
			
			((DefaultTableModel) mLoggTable.getModel()).addRow(datarad); // insert the row in the table
		}
		// Column widths are recomputed from the new contents after all rows are added.
		gui.adjustJTableColumnWidth(mLoggTable, 5, true);
	}
	
	/** RETURNS TEXT STR ACCORDING TO THE LANGUAGE */
	public static String getText(int id)
	{
		// Only the exact value "SWE" selects Swedish; any other language gets English, and an
		// unknown id gets an empty string.
		String lang = App.loginData.language;
		switch (id)
		{
			case (1):
				if (lang.equals("SWE")) return ("S\u00f6k id=");
				else return("Search id=");
			case (2):
				if (lang.equals("SWE")) return ("anv\u00e4ndare=");
				else return("user=");
			case (20):
				if (lang.equals("SWE")) return("3 m\u00e5nader");
				else return("3 months");
			case (21):
				if (lang.equals("SWE")) return("12 m\u00e5nader");
				else return("12 months");
			case (22):
				if (lang.equals("SWE")) return("Utan gr\u00e4ns");
				else return("With no limit");
		}
		return ("");
	}
	
	public void itemStateChanged(ItemEvent e)
	{
		// Returns on deselection or before init; selections otherwise trigger nothing here.
		if (init == false || e.getStateChange() == ItemEvent.DESELECTED) return;
	}
	
	public void valueChanged(ListSelectionEvent e)
	{
	}
	
	public void actionPerformed(ActionEvent e)
	{
		// The base panel handles the event first; only the log button is handled here.
		super.actionPerformed(e);
		if (e.getSource() == mGetLoggBut)
		{
			getLoggData();
		}
	}
}
