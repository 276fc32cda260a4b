package ismart.coord;

import ismart.app.App;
import ismart.base.iSmartApp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.Timer;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

import obdeRio.rasDataDescriptor;
import obdeRio.rasPanel;

import obderio.Roles;
import obderio.db;
import obderio.gui;
import obderio.lang;

/**
 * This class creates the panel that will handle the national list rotations.
 */
class NatRotaPanel extends rasPanel
{
	private static final long serialVersionUID = -6776363928241405624L;
	// Operations that wait for an answer from the server
	public enum DATA { SAVE_SCNR, SAVE_ACCEPT, CONFIRM };
	public enum ORGAN { PANKREAS, LEVER };
	
	/** Waiting for data to return from server **/
	public ArrayList<DATA> waitingFor = new ArrayList<>();
	
	public static NatRotaPanel mThis;
	
	public rasDataDescriptor datadesc;
	
	/** This is the currently selected panel. **/
	public ORGAN rotaOrgan = ORGAN.PANKREAS;

	/** The name/abbreviation of the different rotator places.**/
	String[] mRotators = null;
	/** The currently selected list index. 0 is the newest **/
	Integer curSelDRow = 0;
	/** True if component initialization is done. **/
	boolean isInit = false;
	
	// Component references
	JComboBox<String> mOrgan;
	JComboBox<String> mBypass;
	JTextField mScnr;
	JTable mRotaTable;
	JPopupMenu accPopup;
	JMenuItem[] accPopupItems;
	JLabel mRotaTxt;
	JComboBox<String> mOldRotas;
	JButton mSaveDonor;
	JButton mConfirm;
	
	Timer t;
	
	/**
	 * Constructor.
	 */
	public NatRotaPanel()
	{
		mThis = this;
		datadesc = new rasDataDescriptor(new String [] {"PU.dbo.NatRotalist"}, true);
		datadesc.setWhereString("organ='PA'");
		datadesc.setOrderString("uid desc");
		datadesc.getData();
		makeGUI();
		// This timer reloads the data with a certain interval, but only while
		// the latest list is shown. On an old list the user may do changes
		// and a reload would cause focus problems.
		t = new Timer(15000, null);
		t.setInitialDelay(1500);
		t.addActionListener (new AbstractAction() {
			private static final long serialVersionUID = -3146305425562572852L;
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// If we aren't on the latest list then return. We don't want any
				// update when we're looking at an old list position.
				if (mOldRotas.getSelectedIndex() != 0)
					return;

				datadesc.getData();
			}
		});
		t.start();

	}
	
	public void gotServerData(String answer)
	{
		if(waitingFor.size()==0)
			return;

		DATA w = waitingFor.remove(0);

		if(w==DATA.SAVE_SCNR || w==DATA.SAVE_ACCEPT || w==DATA.CONFIRM)
		{
			datadesc.getData();
		}
	}

	public void doNotify()
	{
		showData();
		listOldRotations();
	}

	private String findData(String col, int i)
	{
		return datadesc.findData(col, i);
	}

	/**
	 * This method will lists all old rotation orders if there are 
	 * any and will put these ones in the "old rotas" JCombobox.
	 */
	public void listOldRotations()
	{
		int tot = datadesc.countRows();
		
		isInit = false;
		mOldRotas.removeAllItems();
		mOldRotas.addItem("<aktuell rotation>");
		for (int i=1; i<tot; i++)
		{
			String ps = datadesc.findData("organ", i);
			if (ps.length() == 0)
				continue;
			ps = datadesc.findData("tstamp", i);
			if (ps.length() > 16)
				ps = ps.substring(0, 16);
			mOldRotas.addItem(ps);
		}
		gui.adjustJComboBoxWidth(mOldRotas);
		mOldRotas.setEnabled(tot > 1);
		isInit = true;
	}
	
	/**
	 * This method will show the current donor data on the screen and
	 * change editability from/to certain on screen rotation positions..
	 */
	@Override
	public void showData()
	{
		if (!mScnr.hasFocus())
			mScnr.setText(datadesc.findData("scnr", curSelDRow));
		
		mScnr.setEditable(curSelDRow == 0 && obderio.Roles.findRoles(obderio.Roles.ROLES.KOORD));
		String odr = datadesc.findData("rotaorder", curSelDRow);
		for (int i=0; i<odr.length(); i++)
		{
			char c = odr.charAt(i);
			for (int j=0; j<mRotators.length; j++)
			{
				if (mRotators[j].charAt(0) == c)
				{
					mRotaTable.setValueAt("#"+String.valueOf(i+1), i, 0);
					mRotaTable.setValueAt(mRotators[j], i, 1);
				}
			}
		}
		Rectangle r = mRotaTable.getCellRect(odr.length()-1, 0, true);
		mRotaTable.setSize(mRotaTable.getWidth(), 4*r.height);
		r = mRotaTable.getCellRect(0, mRotaTable.getColumnCount()-1, true);
		mRotaTable.setSize(r.x + r.width, mRotaTable.getHeight());
		this.setSize(mConfirm.getX() + mConfirm.getWidth() + 10, mSaveDonor.getY() + mSaveDonor.getHeight() + 10);

		String ps = datadesc.findData("bypass", curSelDRow);
		mBypass.setSelectedIndex((ps == null || ps.length() == 0) ? 0 : Integer.parseInt(ps));
		mBypass.setEnabled(curSelDRow == 0 && mayConfirm(true));
		
		// This button may only be active if anything is OK with the data.
		mSaveDonor.setEnabled(curSelDRow == 0 && obderio.Roles.findRoles(obderio.Roles.ROLES.KOORD));
		mConfirm.setEnabled(curSelDRow == 0 && mayConfirm(false));
	}
	
	private void saveDonorId()
	{
		String ps = db.removeNonNumbers(mScnr.getText());
		if(ps.length()==0)
			ps = "null";
		else
			ps = "'"+ps+"'";
		
		String s="update PU.dbo.NatRotalist set scnr="+ps;
		s += ",accept=null,acceptAnv=null,cc=cc+1";
		s += " where uid="+findData("uid", 0);
		
		if (JOptionPane.showConfirmDialog(null,
				"Är det säkert att donatorns scandianummer skall ändras? Acceptdata kommer att försvinna!", "",
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
		{
			mScnr.setText("");
			waitingFor.add(DATA.SAVE_SCNR);
			App.sendDatabase(s);
		}
	}
	
	/**
	 * This method will send an SQL update statement to the 
	 * server for accept or deny of the organ.
	 * @param acc True if we accept, false for deny
	 * @param idx The rotation row to update
	 */
	private void acceptDenyOrgan(boolean acc, int idx)
	{
		if (JOptionPane.showConfirmDialog(null,
				"Är det säkert att enhetens accept/nej tack skall uppdateras?", "",
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
		{
			// Reload so the strings are built from the latest stored answers.
			datadesc.getData();
			String ps = makeAcceptStr(acc, idx);
			String anvS = makeAcceptAnvStr(idx);
			String s="update PU.dbo.NatRotalist set accept='"+ps+"',acceptAnv='"+anvS;
			s+="',cc=cc+1 where uid="+findData("uid", 0);
			// Reload the data when the server has answered.
			waitingFor.add(DATA.SAVE_ACCEPT);
			App.sendDatabase(s);
		}
	}
	
	/**
	 * This method will generate a new accept string for the latest rotation
	 * using the given parameters.
	 * @param acc True for accept, false for deny
	 * @param idx The index of the value to change
	 * @return The new accept string (or "" if the index is -1).
	 */
	public String makeAcceptStr(boolean acc, int idx)
	{
		if (idx == -1)
			return "";
		String ps = findData("accept",0);
		if(ps.length()==0)
			ps = "0000";
		StringBuffer buf = new StringBuffer(ps);
		buf.setCharAt(idx, acc ? 'J' : 'N');
		return buf.toString();
	}

	/**
	 * This method will make a new accept string for accept-anv info
	 * using the given index. The accept-anv string contains position marks 
	 * placed like this; '#user  date time  ########'
	 * @param idx The index of the value to change
	 * @return The updated accept-anv string
	 */
	public String makeAcceptAnvStr(int idx)
	{
		if (idx == -1)
			return "";
		String ps = findData("acceptAnv", 0);
		if (ps.length() == 0)
			ps = "####";
		int z=-1;
		for (int i=0; i<idx+1; i++)
		{
			z = ps.indexOf('#', z+1);
			if (z == -1)
				break;
		}
		if (z == -1)
			return ps;
		String s = ps.substring(0, z);
		s += "#" + App.getFullUser() + "  ";
		s += iSmartApp.getCurrentDateTime();
		z = ps.indexOf('#', z+1);
		if (z != -1)
			s += ps.substring(z);
		return s;
	}
	
	/**
	 * This method will find the name and date when accepting or denying
	 * a donor in the "acceptAnv" string.
	 * @param idx The index in the range 0..(3).
	 * @return The name and date stored at the given index
	 */
	public String findAcceptAnvStr(int idx)
	{
		if (idx == -1)
			return "";
		String ps = findData("acceptAnv", curSelDRow);
		int z=-1;
		for (int i=0; i<idx+1; i++)
		{
			z = ps.indexOf('#', z+1);
			if (z == -1)
				break;
		}
		ps = ps.substring(z+1);
		z = ps.indexOf('#');
		if (z != -1)
			ps = ps.substring(0, z);
		return ps;
	}
	
	/**
	 * This method will decide whether the rota list position may be confirmed.
	 * @param isbypass If true the function will only answer to the question if
	 * a bypass info is OK.
	 * @return True if rota position may be confirmed
	 */
	public boolean mayConfirm(boolean isbypass)
	{
		if (!obderio.Roles.findRoles(obderio.Roles.ROLES.KOORD))
			return false;
		if (datadesc.findData("scnr", curSelDRow).length() == 0)
			return false;
		// For the bypass check a scandia number is enough
		if (isbypass)
			return true;
		// OK, there is a scandia number so lets look if we have an accept or deny
		String accStr = datadesc.findData("accept", curSelDRow);
		if (accStr.length() == 0)
			accStr = "0000";
		if (accStr.indexOf('J') != -1 && mBypass.getSelectedIndex() > 0)
			return true;
		// There isn't a bypass info. The first unit without 'N' decides.
		for (int i=0; i<(rotaOrgan == ORGAN.LEVER ? 2 : 4); i++)
		{
			char c = accStr.charAt(i);
			if (c == '0')
				return false;
			if (c == 'J')
				return true;
		}
		// All N i.e. all denied
		return true;
	}
	
	/**
	 * This method will execute two different SQL queries. The first one finishes
	 * the current rota-position and the second one adds a new rota-position, where
	 * the first accepting unit has been moved last in the "rotaorder" string.
	 */
	@SuppressWarnings("unused")
	public void doConfirm()
	{
		if (!obderio.Roles.findRoles(obderio.Roles.ROLES.KOORD))
			return;

		String order = datadesc.findData("rotaorder", curSelDRow);
		if (order.length() == 0)
			return;
		String accStr = datadesc.findData("accept", curSelDRow);
		if (accStr.length() == 0)
			return;
		
		// When we confirm a lever take only the two first indices in account
		if (rotaOrgan == ORGAN.LEVER)
			accStr = accStr.substring(0, 2);

		// Find the first low index i.e. the one that was accepted.
		int z = accStr.indexOf('J');
		String nOrder = (z == -1) ? order : 
			order.substring(0, z) + order.substring(z+1) + order.charAt(z);

		// Now we take only two indices if lever
		if (rotaOrgan == ORGAN.LEVER)
			accStr += "00";
		String organStr = "";
		if (rotaOrgan == ORGAN.PANKREAS)
			organStr = "'PA'";
		else if (rotaOrgan == ORGAN.LEVER)
			organStr = "'LE'";
		int w = mBypass.getSelectedIndex();
		String ps = (w == 0) ? "null" : String.valueOf(w);
		// This query uses the server time ('select getdate') for the time stamp
		String s="SQLLIST\u0001update PU.dbo.NatRotalist set anv='"+App.getFullUser();
		s += "', bypass="+ps;
		s += ",tstamp=(select getdate()),cc=cc+1";
		s += " where uid="+datadesc.findData("uid", curSelDRow);
		s += '\u0002';
		s+="\u0001insert into PU.dbo.NatRotalist (rotaorder,organ,cc) values ('"+nOrder+"',"+organStr+",1)";
		s += '\u0002';

		if (JOptionPane.showConfirmDialog(null,
				"Är det säkert att rotapositionen skall avslutas och ny skapas?", "",
				JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
		{
			waitingFor.add(DATA.CONFIRM);
			App.sendDatabase(s);
		}
	}
	
	private void updConfirmGUI()
	{
		// Confirming needs an accept together with a selected bypass info.
		String accStr = datadesc.findData("accept", curSelDRow);
		if (accStr.length() == 0)
			accStr = "0000";
		mConfirm.setEnabled(accStr.indexOf('J') != -1 && mBypass.getSelectedIndex() > 0);
	}
	
	/**
	 * This method will create the rota layout panel.
	 */
	@Override
	public void makeGUI()
	{
		setLayout(null);
		
		TitledBorder bord = BorderFactory.createTitledBorder(getText(6));
		bord.setTitleFont(App.mF9);
		setBorder(bord);

		if (rotaOrgan == ORGAN.PANKREAS)
			mRotators = new String[] {"Uppsala", "Göteborg", "Huddinge", "Malmö"};
		else if (rotaOrgan == ORGAN.LEVER)
			mRotators = new String[] {"Göteborg", "Huddinge"};
		
		int x = 10, y = 20;
		mOrgan = gui.makeJComboBox(x, y, 100, 20, App.mF9, false, true, this, null, null);
		mOrgan.addItem("Pankreas");//0
		mOrgan.addItem("Lever");//1
		mOrgan.addItemListener (new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				int rows = 0;
				int z = mOrgan.getSelectedIndex();
				if (z == 0) {
					rotaOrgan = ORGAN.PANKREAS;
					datadesc.setWhereString("organ='PA'");
					rows = 4;
				} else if (z == 1) {
					rotaOrgan = ORGAN.LEVER;
					datadesc.setWhereString("organ='LE'");
					rows = 2;
				}
				DefaultTableModel tm = (DefaultTableModel)mRotaTable.getModel();
				tm.setRowCount(0);
				for (int i = 0; i < rows; i++) {
					Object [] datarad = new Object[4];
					tm.addRow(datarad);
				}
				datadesc.getData();
			}
		});
		gui.makeJLabel(getText(7), x, y+22, -1, 20, App.mF9, true, this, null);
		mScnr = gui.makeJTextField(x, y+42, 100, 20, App.mF9, true, this, null, null);
		mSaveDonor = gui.makeJButton(lang.get(lang.SAVE), x, y+66, 85, 18,
				App.mF9, false, this, null, null);
		mSaveDonor.addActionListener(e -> { saveDonorId(); });

		x += mOrgan.getWidth()+20;

		TableModel model2 = new DefaultTableModel(4, 4)
		{
			private static final long serialVersionUID = 6163880967478340119L;
			@Override
			public boolean isCellEditable(int row, int column)
			{
				if(column < 2)
					return false;
				// If the column is two then look if we have accesss rights 
				if(column == 2)
				{
					// What server are we on?
					boolean testServer = App.loginData.server.equals("Test SSL");
					if (testServer) {
						if (curSelDRow != 0 || findData("scnr", 0).length() == 0)
							return false;
					} else {
						if(!obderio.Roles.findRoles(obderio.Roles.ROLES.KOORD) ||
								curSelDRow != 0 || findData("scnr", 0).length() == 0)
							return false;
					}
					// We have rights. Lets check if on the other hand we are able to
					// Change the the specific row. This is done using the name of the 
					// rotastation
					String txenh = (String)mRotaTable.getValueAt(row, 1);
					if (txenh == null || txenh.length() == 0)
						return false;
					
					// Now we can check if we have rights
					if (testServer)
						return true;
					else if (rotaOrgan == ORGAN.PANKREAS)
					{
						// Is it Malmö and is Malmö our database ?
						char c = txenh.charAt(0);
						if (c == 'M' && App.getDB().equals("MA")) 
							return true;
						// Is it Göteborg and is Göteborg our table ?
						else if (c == 'G' && App.getDB().equals("GB")) 
							return true;
						// Is it Huddinge and is Huddinge (or Uppsala) our table ?
						// Uppsala really belongs to Huddinge
						else if ((c == 'H' || c == 'U') && (App.getDB().equals("HU") || App.getDB().equals("UP")))
							return true;
						else
							return false;
					} else if (rotaOrgan == ORGAN.LEVER)
					{
						if (App.getDB().equals("HU") || App.getDB().equals("UP") || App.getDB().equals("GB"))
							return true;
						else
							return false;
					}
				}
				return false;
			}
		};
		mRotaTable = new JTable(model2);
		mRotaTable.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
		mRotaTable.setLocation(x, y);
		mRotaTable.setSize(195, 85);
		mRotaTable.setFont(App.mF9);
		mRotaTable.setDragEnabled(false);
		mRotaTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		mRotaTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		mRotaTable.setEnabled(true);
		mRotaTable.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
		
		DefaultTableCellRenderer centerRenderer = new DefaultTableCellRenderer();
		centerRenderer.setHorizontalAlignment( JLabel.CENTER );
		TableColumn tc = mRotaTable.getColumnModel().getColumn(0);
		tc.setCellRenderer( centerRenderer );
		tc.setPreferredWidth(28);
		tc.setMaxWidth(28);
		tc = mRotaTable.getColumnModel().getColumn(1);
		tc.setPreferredWidth(100);
		tc.setMaxWidth(100);
		
		Action rotaAct = new AbstractAction()
		{
			private static final long serialVersionUID = 5295360419769845566L;
			@Override
			public void actionPerformed(ActionEvent e)
			{
				int row = Integer.valueOf(e.getActionCommand());
				int col = ((JTable)e.getSource()).getSelectedColumn();
				if(col == 2)
				{
					Rectangle r = mRotaTable.getCellRect(row, col, false);
					Component b = ((Component)e.getSource());
					Point p = b.getLocationOnScreen();
					
					accPopup.show(NatRotaPanel.mThis, 0, 0);
					accPopup.setLocation(p.x+r.x, p.y+r.y);
				}
			}
		};
		new RotaColumn(mRotaTable, rotaAct, 2, this);
		
		tc = mRotaTable.getColumnModel().getColumn(2);
		tc.setPreferredWidth(20);
		tc.setMaxWidth(20);
		tc = mRotaTable.getColumnModel().getColumn(3);
		tc.setPreferredWidth(20);
		tc.setMaxWidth(20);
		
		accPopup = new JPopupMenu();
		accPopupItems = new JMenuItem[2];
		for(int i=0; i<2; i++)
		{
			accPopupItems[i] = new JMenuItem(getText(10+i));
			accPopupItems[i].setFont(new Font("Verdana", Font.PLAIN, 11));
			if(i==0)
				accPopupItems[i].addActionListener((e) -> acceptDenyOrgan(true, mRotaTable.getSelectedRow()));
			else if(i==1)
				accPopupItems[i].addActionListener((e) -> acceptDenyOrgan(false, mRotaTable.getSelectedRow()));
			accPopup.add(accPopupItems[i]);
		}
		this.add(mRotaTable);
		
		x = mRotaTable.getX()+mRotaTable.getWidth();
		y = mRotaTable.getY();
		// Create a rota-lista list
		mRotaTxt = gui.makeJLabel("Rotationer:", x, y, -1, 20, App.mF9, true, this, null);
		mOldRotas = gui.makeJComboBox(x, y+22, 200, 20, App.mF9, false, false, this, null, null);
		mOldRotas.addItemListener(e -> {

			if(e.getStateChange() != ItemEvent.SELECTED)
				return;
 			int z = mOldRotas.getSelectedIndex();
 			boolean refresh = z != curSelDRow;
 			
 			curSelDRow = z;
 			if (curSelDRow == -1)
 				return;
 			
 			// Latest netRotaList position or not?
 			if (curSelDRow == 0) {
 				if (refresh) {
 					t.setInitialDelay(200);
 					t.restart();
 				}
 			} else
 				t.stop();
 			showData();
		});
		// The "bypass" combo-box is by default empty
		mBypass = gui.makeJComboBox(x, y+44, 50, 20, App.mF9, false, false, this, null, null);
		mBypass.addItem("");
		mBypass.addItem(getText(100));
		mBypass.addItem(getText(101));
		gui.adjustJComboBoxWidth(mBypass);
		mBypass.addActionListener(e -> updConfirmGUI());

		mConfirm = gui.makeJButton(getText(15), x, y+66, mBypass.getWidth(), 18,
				App.mF9, false, this, null, null);
		mConfirm.addActionListener(e -> doConfirm());

		this.setSize(this.getWidth(), mConfirm.getY() + mConfirm.getHeight() + 20);
		
		isInit = true;

	}

	public static String getText(int z)
	{
		String lang = App.langStr;
		switch (z) {
		case 6:
			if(lang.equals("SWE"))
				return "Nationell rotalista";
			else
				return "National rotation list";
		case 7:
			if(lang.equals("SWE"))
				return "Donatornummer:";
			else
				return "Donor number:";
		case 10:
			if(lang.equals("SWE"))
				return "accepterar organ";
			else
				return "accept organ";
		case 11:
			if(lang.equals("SWE"))
				return "tackar nej till organ";
			else
				return "no thanks to organ";
		case 15:
			if(lang.equals("SWE"))
				return "Bekräfta och avsluta";
			else
				return "Confirm and end";
		case 100:
			if(lang.equals("SWE"))
				return "Annan prioregel gäller";
			else
				return "Other priority rule present";
		case 101:
			if(lang.equals("SWE"))
				return "Muntligt nej bekräftas";
			else
				return "Orally refrained confirmed";
		}
		return "";
	}


} // EO class NatRotaPanel
