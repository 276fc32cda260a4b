/*
 * Runs the login dialog. The user picks a server, a two-letter database code, a unit, a login
 * method, a user name and a password; the dialog checks these and hands the login to the shared
 * login thread. The server's database/unit list string, given to updateDbEnhetData, is parsed into
 * a rasDB table that fills both the database and the unit boxes. Most choices are written straight
 * into the shared App.loginData and App.conMode. setInitialData resets the form each time it is
 * shown, and the lists stay empty until updateDbEnhetData runs.
 */
package ismart.app;

import ismart.base.iSmartApp;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import obdeRio.rasDB;
import obdeRio.rasSmartCard;

import obderio.IsKeyPressed;
import obderio.R_string;
import obderio.SSHkeys;
import obderio.UI.Button;
import obderio.UI.ComboBox;
import obderio.UI.ComboBoxRenderer;
import obderio.UI.GridbagConstraints;
import obderio.UI.Label;
import obderio.UI.TextField;
import obderio.db;
import obderio.gui;

/**
 * Implements KeyListener only for the password field, where Enter submits the form and Escape
 * cancels.
 */
class loginW extends JDialog implements KeyListener {

	private static final long serialVersionUID = 5995847830256910597L;
	/**
	 * Cleared at the start of setInitialData and set once its setup has finished; updateGUI
	 * returns at once while it is false.
	 */
	boolean            isInit=false;
	/**
	 * Each row's first field starts with a two-letter database code, which may be followed by a
	 * unit name; later fields hold more unit names. setInitialData replaces it with an empty
	 * table, so the list loops find no rows until updateDbEnhetData runs.
	 */
	rasDB              rDb;
	/**
	 * Raw list string, kept so that getDbEnhetList can return it unchanged.
	 */
	String             dbenhlist;

	Label              mServerTxt;
	Label              mDbTxt;
	Label              mEnhetTxt;
	Label              mMetodTxt;
	Label              mAnvTxt;
	Label              mPwTxt;
	ComboBox  mServer;
	ComboBox  mDB;
	ComboBox  mEnhet;
	ComboBox  mMetod;
	ComboBox  mLanguage;
	static TextField   mAnv;
	
	Button    mOK;
	Button    mClose;
	Button    mSSHkeys;
	static JCheckBox  mTrack2;
	private JPasswordField  mPW;
	/**
	 * Marks which method entries can be chosen; changedMetod checks it before it accepts a
	 * selection.
	 */
	ComboBoxRenderer        metodItemRenderer;

	/**
	 * Editor components of the editable database and unit boxes, cast in makeLayout; the typed
	 * text is read from these, so a typed code counts even if it was never picked from the list.
	 */
	private JTextField      editor1;
	private JTextField 	    editor2;
	
	/**
	 * Checked only once, in makeGUI, so a key file created later does not enable the SSH entry in
	 * this dialog.
	 */
	boolean            sshPrivExists;
	int curitem = 0;
	/**
	 * Written by testInputData from the password field, just before rasSmartCard.setPW receives
	 * the same string.
	 */
	public static String pwstr = "";
	
	/**
	 * Builds the components and listeners only; the data is loaded later by setInitialData and
	 * updateDbEnhetData.
	 */
	public loginW() {
		makeGUI();
	}

	public String getServerName() {
		return (String) mServer.getSelectedItem();
	}
	
	public String getDbEnhetList() {
		return dbenhlist;
	}
	
	public boolean isSithsTracking() {
		return false; 
	}
	
	/**
	 * Rebuilds the database choices from the list string. For example, a row whose first field is
	 * "AB1234" adds "AB"; rows coded PU or TE are left out of the box. It then restores the saved
	 * database and unit, the method and the status text.
	 */
	public void updateDbEnhetData(String data) {
		this.dbenhlist = data;
		App.enhetsList = new db(data);
		int i;
		rDb = new rasDB(dbenhlist);
		
		mDB.removeAllItems();
		// The blank first entry lets the database stay unchosen.
		mDB.addItem("");
		for (i = 0; i < rDb.countRows(); i++) {
			String field = rDb.getField(i, 0);
			// Fields shorter than two characters carry no code and are skipped, which also keeps
			// substring(0, 2) from throwing.
			if (field.length() > 1) {
				String code = field.substring(0, 2);
				if (!code.equals("PU") && !code.contentEquals("TE"))
					mDB.addItem(code);
			}
		}
					
		// Fill mDB
		mDB.setEnabled(true);
		String current = App.getDB();
		// A current database starting with PU is never in the list, so the blank entry is chosen
		// instead.
		mDB.setSelectedItem((current.startsWith("PU")) ? "" : current);
		this.getEnhetList((String) mDB.getSelectedItem());
		current = App.loginData.unit;
		// Units starting with "mast" stand for the master unit and are shown as blank;
		// testInputData turns a blank unit back into "mast".
		mEnhet.setSelectedItem((current.startsWith("mast")) ? "" : current);
		this.updateMethod();
		// Show the server in the status text
		App.tS1.setText(iSmartApp.getText(32, "") + App.loginData.server);
		// Set button
			mOK.setEnabled(true);
		// Focus goes to the password field because the server, database and unit are now filled
		// from the saved data.
		mPW.requestFocusInWindow();
	}

	
	/**
	 * Labels come from App.localize and tooltips from getText, which reads App.loginData.language;
	 * changedLanguage sets both before it calls this.
	 */
	public void setAllTexts() {
		this.setTitle(App.localize("login"));
		mServerTxt.setText(App.localize("server") + ":");
		mDbTxt.setText(App.localize("db") + ":");
		mEnhetTxt.setText(App.localize("unit") + ":");
		mMetodTxt.setText(App.localize("method") + ":");
		mAnvTxt.setText(App.localize("user") + ":");
		mPwTxt.setText(App.localize("pw") + ":");
		mOK.setText(App.localize("loginDo"));
		mClose.setText(App.localize(R_string.R.CANCEL));
		mSSHkeys.setText(App.localize("sshCreate"));
		mDB.setToolTipText(getText(50));
		mEnhet.setToolTipText(getText(51));
		mAnv.setToolTipText(getText(52));
		mPW.setToolTipText(getText(53));
	}
	
	/**
	 * Reached from the server box only when the chosen name differs from App.loginData.server. It
	 * opens a new socket through the login thread, restores the saved database and unit (a "mast"
	 * unit shows as blank) and shows the dialog.
	 */
	public void changedServer() {
		App.loginThread.socket_make();
		mDB.setSelectedItem(App.getDB());
		String enh = App.loginData.unit;
		mEnhet.setSelectedItem(enh.startsWith("mast") ? "" : enh);
		updateGUI();
		this.setVisible(true);
	}
	
	/**
	 * Ignores editor text that is not exactly two characters long. For the "Test SSL" server with
	 * database TE it fills in fixed test credentials and locks the unit, user, password and method
	 * fields; any other pair unlocks them, takes the user name from iSmartApp.getUser and clears
	 * the password.
	 */
	public void changedDatabase() {
		String db = editor1.getText();
		if (db.length() != 2)
			return;
		// The units are refilled before the branch, so the test branch's blank unit selection
		// applies to the new list.
		this.getEnhetList(db);
		boolean isTest = rasDB.str_equals(App.loginData.server, "Test SSL") 
				&& rasDB.str_equals(db, "TE");
		if (isTest) {
			mMetod.setSelectedIndex(0);
			mMetod.setEnabled(false);
			mEnhet.setSelectedItem("");
			mAnv.setText("testuser");
			mPW.setText("<test-password>");
		}
		else {
			mAnv.setText(iSmartApp.getUser());
			mMetod.setEnabled(true);
			mPW.setText("");
			mPW.requestFocusInWindow();
			this.updateMethod();
		}
		mEnhet.setEnabled(!isTest);
		mAnv.setEditable(!isTest);
		mPW.setEditable(!isTest);
		App.loginData.db = db;
		this.updateGUI();
	}
	
	public void changedEnhet() {
		this.updateMethod();		
	}
	
	/**
	 * Always leaves a blank first entry. For example, with code "AB", a row "AB1234" whose other
	 * fields are "5678" and "mast" adds 1234 and 5678 and skips mast. A code that is not two
	 * characters long leaves only the blank entry and does not change the enabled state.
	 */
	public void getEnhetList(String db) {
		String ps;
		mEnhet.removeAllItems();
		mEnhet.addItem("");
		if (db.length() != 2)
			return;
		for (int i = 0; i < rDb.countRows(); i++) {
			ps = rDb.getField(i, 0);
			if (ps.length() > 1 && ps.substring(0, 2).equals(db)) {
				// After the two-letter prefix the rest of the first field is a unit name; the
				// later fields hold bare unit names with no prefix.
				ps = ps.substring(2);
				if (!ps.equals("") && !ps.startsWith("mast"))
					mEnhet.addItem(ps);
				for (int j = 1; j < rDb.countFields(i); j++) {
					ps = rDb.getField(i, j);
					if (!ps.equals("") && !ps.startsWith("mast"))
						mEnhet.addItem(ps);
				}
			}
		}
		mEnhet.setEnabled(true);
	}
	
	/**
	 * Maps the shown name both to the code kept in loginData.language, which getText reads, and to
	 * the R_string resources behind App.localize; then relabels everything.
	 */
	public void changedLanguage() {
		String ps=mLanguage.getSelectedItem().toString();
		if		(ps == "English" )	{App.loginData.language = "ENG"; App.lang = new R_string("EN");}
		else if	(ps == "Svenska" ) 	{App.loginData.language = "SWE"; App.lang = new R_string("SE");}
		this.setAllTexts();
	}

	/**
	 * Returns unchanged for the one server/database pair it tests. Otherwise it takes the new
	 * index as App.conMode, resets the user name to the stored one and clears the password.
	 */
	public void changedMetod() {
		if (App.loginData.server.equals("SSL Test") && App.getDB().equals("TE")) 
				return;
		int index = mMetod.getSelectedIndex();
		// An entry the renderer marks disabled is refused: selecting App.conMode again fires this
		// listener once more, with an allowed index.
		if (!metodItemRenderer.isItemEnabled(index)) {
			mMetod.setSelectedIndex(App.conMode);
			return;
		}
		App.conMode = index;
		mAnv.setText(App.loginData.user);
		mPW.setText("");
		// Method index 2 greys out the method label and the password field; indexes 0 and 1 keep
		// them enabled.
		mMetodTxt.setEnabled(App.conMode != 2);
		mPW.setEnabled(App.conMode != 2);
		mPW.requestFocusInWindow();
	}

	/**
	 * Clamps a stored mode that is out of range; for example, conMode 3 with two entries becomes
	 * 0. A change of selection runs changedMetod through the listener.
	 */
	private void updateMethod() {
		if (App.conMode > mMetod.getItemCount() - 1)
			App.conMode = 0;
		mMetod.setSelectedIndex(App.conMode);
	}
	
	/**
	 * Returns silently while no socket is connected. It checks, in order, the database, unit, user
	 * and password; each failure shows a message, selects the field at fault and returns with the
	 * dialog still open.
	 */
	public void testInputData() {
		if (!LoginThread.socket_isConnected())
			return;
		// The index is read once, and the same value picks the branch of the switch below.
		int metod = mMetod.getSelectedIndex();
			App.loginData.db = editor1.getText();
			if (App.loginData.db.length() != 2) {
					JOptionPane.showMessageDialog(this, this.getText(10)); // "Ange databas"
					editor1.selectAll();
					editor1.requestFocusInWindow();
					return;
			}
			App.isMaster = App.getDB().equals("AD");
			App.loginData.unit = editor2.getText();
			// A blank unit means the master unit and is stored as the four-letter "mast", so it
			// passes the length check below.
			if (App.loginData.unit.length() == 0) {
					App.loginData.unit = "mast";
			}
			// Any other unit must be exactly four characters long; for example, "12" is refused.
			if (App.loginData.unit.length() != 4) {
					JOptionPane.showMessageDialog(this, this.getText(13)); // "Ange enhet eller lämna blankt
					editor2.selectAll();
					editor2.requestFocusInWindow();
					return;
			}

			App.loginData.user = mAnv.getText();
			// With method index 1 any user name is accepted; the other methods need at least four
			// characters.
			if (mMetod.getSelectedIndex() != 1 && App.loginData.user.length() < 4) {
					JOptionPane.showMessageDialog(this, this.getText(11)); // "Ange användare");
					mAnv.selectAll();
					mAnv.requestFocusInWindow();
					return;
			}

			char []pw = mPW.getPassword();
			pwstr = new String(pw);
			// An empty password is allowed only with method index 1.
			if (pwstr.length() == 0 && mMetod.getSelectedIndex() != 1) {
				JOptionPane.showMessageDialog(this, this.getText(12)); // "Ange lösenord");
				mPW.selectAll();
				mPW.requestFocusInWindow();
				return;
			}
			rasSmartCard.setPW(pwstr);

			App.conMode = metod;

			// The field is cleared and the dialog hidden before the login starts, so the next
			// display begins with an empty password.
			mPW.setText("");
			this.setVisible(false);
			switch (metod) {
			case 0:
				App.loginThread.new_siths_login();
				break;
			case 1:
				String machineCode = "";
				// Holding F12 while submitting sends a machine code read from the "wtx" file, or
				// typed in when that read gives nothing; cancelling the prompt gives null. Without
				// F12 an empty string is sent.
				if (IsKeyPressed.Is_F12_pressed()) {
					machineCode = App.file_read("wtx");
					if (machineCode.length() == 0) {
						machineCode = JOptionPane.showInputDialog("Ange kod");
					}
				}
				App.loginThread.ssh_login(machineCode);
				break;
			default:
				db.message("Unvalid method");
			}
	}

	/**
	 * makeLayout must run first, because every listener set up below refers to components it
	 * creates.
	 */
	private void makeGUI() {
		String path = System.getProperty("user.home") + "\\wtx_java_ssh_privkey.txt";
		File f = new File(path);
		sshPrivExists = f.exists();
		
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent ev) {
				App.cancelLogin("");
			}
		});
		// F1 toggles the SSH keys button
		KeyboardFocusManager.getCurrentKeyboardFocusManager()
			.addKeyEventDispatcher(new KeyEventDispatcher() {
				@Override
				public boolean dispatchKeyEvent(KeyEvent e) {
					// The dispatcher is registered with the global focus manager, so F1 toggles
					// the button whichever component has focus; returning false still delivers the
					// key to its target.
					if (e.getID() == KeyEvent.KEY_PRESSED && e.getKeyCode() == KeyEvent.VK_F1) {
						mSSHkeys.setEnabled(!mSSHkeys.isEnabled());
					}
					return false;
				}
			});
		makeLayout();
		
		// mServer
		mServer.addItem("");
		// A blank entry first, then one entry for each configured server, by name.
		for (int i = 0; i < App.serverList.size(); i++) {
			mServer.addItem(App.serverList.get(i).name);
		}		
		// Item listeners fire on both deselect and select; checking for SELECTED and comparing
		// with the stored server stops a reconnect when the same server is picked again.
		mServer.addItemListener((e)-> {
			if (e.getStateChange() == ItemEvent.SELECTED)
				if (!e.getItem().equals(App.loginData.server))
					changedServer();
		});
		
		// mDB
		mDB.addItemListener( (e)-> {
			if (e.getStateChange() == ItemEvent.SELECTED)
				if (!e.getItem().equals(App.getDB()))
					changedDatabase();
		});

		// On each key release the unit box is emptied and the text is upper-cased and cut to two
		// characters; for example, "abc" becomes "AB" and loads its units through changedDatabase.
		editor1.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent ke) {
				mEnhet.removeAllItems();
				String s = editor1.getText();
				s = s.toUpperCase();
				if (s.length() > 2)
					s = s.substring(0, 2);
				editor1.setText(s);
				if (s.length() == 2)
					changedDatabase();
				}
			});

		// mEnhet
		mEnhet.addItem("");
		// Shows up to 40 units before the list scrolls.
		mEnhet.setMaximumRowCount(40);
		mEnhet.addItemListener( (e)-> {
			if (e.getStateChange() == ItemEvent.SELECTED) 
				if (!e.getItem().equals(App.loginData.unit))
					changedEnhet();
			
		});

		// mMetod
		mMetod.addItem(this.getText(32)); // SITHS
		mMetod.addItem(this.getText(34)); // SSH
		mMetod.setSelectedItem(0);
		// Two entries: index 0 is always selectable, and index 1 (SSH) only when the private key
		// file was found.
		metodItemRenderer = new ComboBoxRenderer(2);
		metodItemRenderer.addSelectionInterval(0, 0);
		if (sshPrivExists) {
			 metodItemRenderer.addSelectionInterval(1, 1);
		}
		 
		mMetod.setRenderer(metodItemRenderer);

		mMetod.addItemListener( (e)-> {
			if (e.getStateChange() == ItemEvent.SELECTED) 
				changedMetod();
		});

		mPW.addKeyListener(this);

		mOK.addActionListener((e)-> testInputData());

		// Close cancels through the login thread, while closing the window goes through
		// App.cancelLogin.
		mClose.addActionListener((e)-> {
				App.loginThread.doCancel();
		});
		mLanguage.addItem("English");
		mLanguage.addItem("Svenska");
		// Swedish is chosen before the listener is attached, so changedLanguage does not run;
		// App.lang is set here to match.
		mLanguage.setSelectedIndex(1);
		App.lang = new R_string("SE");
		mLanguage.addItemListener( (e) -> {
			if (e.getStateChange() == ItemEvent.SELECTED) {
					this.changedLanguage();
			}
		});
		// Cancels the login in progress and then opens the SSH key tool.
		mSSHkeys.addActionListener((e)-> {
            App.loginThread.doCancel();
	    	new SSHkeys(App.mApp, "SE", false);
		});
		// Packing after all entries are added lets the sizes take in the item text.
		pack();
		gui.centerOnScreen(this);
		setAlwaysOnTop(true);
	}
	
	/**
	 * Lays out a two-column grid: labels in column 0 and inputs in column 1 for rows 0 to 5, the
	 * buttons in row 6 across both columns, the language box in row 7 and the SSH keys button in
	 * row 8. One constraints object is passed along with only the settings that change.
	 */
	private void makeLayout() {
		Font f10 = App.mF10;
		Font f11=new Font("Verdana",Font.PLAIN, 11);
		Container contentPane = this.getContentPane();
		contentPane.setLayout(new GridBagLayout());
		contentPane.addComponentListener(new ComponentAdapter() {
		     public void componentResized(ComponentEvent e) {
		    	 Component c = (Component)e.getSource();
		     }
		   });
		GridbagConstraints c = new GridbagConstraints();
		c.position(0, 0).anchor(GridBagConstraints.LINE_START).insets(new Insets(20,25,2,4)).weight(0.30, 0.50);
		mServerTxt = new Label("", f11,true, contentPane,c);
		mDbTxt = new Label("", f11,true, contentPane, c.position(0,1).insets(new Insets(2,25,2,4)));
		mEnhetTxt = new Label("", f11,true, contentPane,c.position(0,2));
		mMetodTxt = new Label("", f11,true, contentPane,c.position(0,3));
		mAnvTxt = new Label("", f11,true, contentPane,c.position(0,4));
		mPwTxt = new Label("", f11,true, contentPane,c.position(0,5));

		// in second column
		mServer = new ComboBox(f10,true,false, contentPane,c.position(1,0).insets(new Insets(20,0,2,12)));
		mDB = new ComboBox(f10,true,true, contentPane,c.position(1,1).insets(new Insets(2,0,2,12)));
		mDB.setPreferredSize(new Dimension(50,22));
		// Typed text is read through these editors by changedDatabase, testInputData and the key
		// listener in makeGUI.
		editor1 = (JTextField)mDB.getEditor().getEditorComponent();
		mEnhet = new ComboBox(f10,true,true, contentPane,c.position(1,2));
		mEnhet.setPreferredSize(new Dimension(65,22));
		editor2 = (JTextField)mEnhet.getEditor().getEditorComponent();
		mMetod = new ComboBox(f10,true,false, contentPane,c.position(1,3));
		mAnv = new TextField(f11,true,true, contentPane, c.position(1,4).fill(GridBagConstraints.HORIZONTAL));
		mAnv.setPreferredSize(new Dimension(100,22));
		mPW = new JPasswordField();
		mPW.setPreferredSize(new Dimension(100,22));
		mPW.setFont(f10);
		mPW.setEchoChar('*');
		contentPane.add(mPW,c.position(1,5));
		// OK & Cancel buttons
		JPanel butContainer = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		 mOK= new Button("OK",f10,false); 
		 butContainer.add(mOK);	 
		 mClose= new Button("Close",f10,true);
		 butContainer.add(mClose);
		 contentPane.add(butContainer,c.position(0,6).size(2,1).insets(new Insets(2,0,0,8)).anchor(GridBagConstraints.LINE_END));
		
		// Languages
		 JPanel langContainer = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		 mLanguage = new ComboBox(f10,true,false); 
		 langContainer.add(mLanguage);
		 contentPane.add(langContainer,c.position(1,7).size(1,1).insets(new Insets(0,0,0,8)));
		 
		 // SSHkeys button
		 mSSHkeys = new Button(App.localize("sshCreate"), f10,false, contentPane, c.position(0,8).size(2,1).insets(new Insets(2,20,15,12)));
	}
	
	
	/**
	 * Resets the form from App.loginData. The language is set first so that all texts match. The
	 * table is emptied and the database and unit boxes disabled until updateDbEnhetData supplies
	 * the server's list. A socket is opened only when a server name is stored.
	 */
	public void setInitialData() {
		isInit = false;
		if (App.loginData.language.equals("ENG")) {
			mLanguage.setSelectedIndex(0);
		}
		else if  (App.loginData.language.equals("SWE")) {
			mLanguage.setSelectedIndex(1);
		}
		this.changedLanguage();
		rDb = new rasDB("");
		String selServer = App.loginData.server;
		// The "Test SSL" server is never preselected; the blank entry is shown instead.
		if (selServer.equals("Test SSL"))
			selServer = "";
		// If this changes the selection to a name that differs from the stored server, the
		// listener also runs changedServer.
		mServer.setSelectedItem(selServer);
		mDB.removeAllItems();
		mDB.addItem("");
		mDB.setEnabled(false);
		mEnhet.removeAllItems();
		mEnhet.addItem("");
		mEnhet.setEnabled(false);
		// Fill mAnv
		mAnv.setText(App.loginData.user);
		mAnv.setEditable(true);
		// Clear the password field
		mPW.setText("");
		// Reapplies the current look and feel to the password field.
		mPW.updateUI();
		mPW.setEditable(true);
		mPW.requestFocusInWindow();
		mMetod.setSelectedIndex(0);
		if (App.loginData.server.length() > 0) {
			App.loginThread.socket_make();
		}
		// isInit becomes true only after setup. Focus is requested again after setVisible, because
		// a component that is not yet shown cannot take focus.
		isInit = true;
		this.setVisible(true);
		mPW.requestFocusInWindow();
		this.pack();
	}

	public void updateGUI() {
		if (!isInit) return;
	}
	

	/**
	 * Looks texts up by number: Swedish when loginData.language is "SWE", English otherwise.
	 * Unknown numbers give an empty string. Case 520 builds its message from the current user,
	 * database and unit at the time of the call.
	 */
	public static String getText(int key) {
		String langStr = App.loginData.language;
		switch (key) {
		case 1:  if (langStr.equals("SWE")) { return "Databas:";}  	else { return "Database:";}
		case 2:  if (langStr.equals("SWE")) { return "Enhet:";}		else { return "Unit:";}
		case 3:  if (langStr.equals("SWE")) { return "Användare:";}	else { return "User:";}
		case 4:  if (langStr.equals("SWE")) { return "Lösenord:";}	else { return "Password:";}
		case 5:  if (langStr.equals("SWE")) { return "Logga in";}	else { return "Login";}
		case 6:  if (langStr.equals("SWE")) { return "Avbryt"; } 	else { return "Cancel"; }
		case 7:  if (langStr.equals("SWE")) { return "Ta bort sparad nyckel"; } 		
																	else { return "Remove saved key"; }
		case 8:  if (langStr.equals("SWE")) { return "Inloggning";} 	else { return "Login";}
		case 10: if (langStr.equals("SWE")) { return "Ange databas"; } 		else { return "Enter database"; }
		case 11: if (langStr.equals("SWE")) { return "Ange användare"; } 	else { return "Enter user"; }
		case 12: if (langStr.equals("SWE")) { return "Ange lösenord"; } else { return "Enter password"; }
		case 13: if (langStr.equals("SWE")) { return "Ange enhet eller lämna blankt"; } else { return "Enter unit or leave blank"; }
		case 14: if (langStr.equals("SWE")) { return "Spara krypteringsnyckel";} 	 else { return "Save encryptation key";}
		case 15: if (langStr.equals("SWE")) { return "Skall nyckeln sparas?";} 	 else { return "Save key?";}
		case 16: if (langStr.equals("SWE")) { return "Detta är ingen krypteringsnyckel";} 	 else { return "This is no encryptation key";}
		case 17: if (langStr.equals("SWE")) { return "Server:";} 	 			 else { return "Server:";}
		case 18: if (langStr.equals("SWE")) { return "Ange krypteringsnyckel"; } else { return "Get encryptation key"; }
		case 20: if (langStr.equals("SWE")) { 
			return "Du loggades inte in eftersom uppkopplingen kopplades ner pga lång inaktivitet. Försök igen";} 
		else { return "You was not logged in due to long inactivity. Please try again."; }
		case 30: if (langStr.equals("SWE")) { return "Metod:"; } 			 else { return "Method:"; }
		case 31: if (langStr.equals("SWE")) { return "Standard"; } 			 else { return "Standard"; }
		case 32: if (langStr.equals("SWE")) { return "SITHS"; } 			 else { return "SITHS"; }
		case 33: if (langStr.equals("SWE")) { return "BankId"; } 			 else { return "BankId"; }
		case 34: if (langStr.equals("SWE")) { return "SSH keys"; } 			 else { return "SSH keys"; }
		case 35: if (langStr.equals("SWE")) { return "<Test2>"; } 			 else { return "<Test2>"; }
		// Tooltips
		case 50: if (langStr.equals("SWE")) { return "Välj eller skriv in databasens namn"; } else { return "Select or write name of database"; }
		case 51: if (langStr.equals("SWE")) { return "Välj enhet, lämna tomt för huvudenheten"; } else { return "Select unit, leave blank for master unit"; }
		case 52: if (langStr.equals("SWE")) { return "Användarnamn måste vara minst 6 tecken"; } else { return "User name must be at least 6 characters"; }
		case 53: if (langStr.equals("SWE")) { return "Lösenordet måste vara minst 6 tecken långt"; } else { return "Password must be at least 6 characters"; }
		case 55: if (langStr.equals("SWE")) { return "Ta bort sparad krypteringsnyckel som är specifik för denna databas-enhetskombination"; } 
		else { return "Delete stored encryptation key specific for this database-unit combination"; }
		// rasSmartCard errors
		case 56:  if (langStr.equals("SWE")) { return "Certifikatfel - troligen är fel certifikat sparat på servern. Skicka nytt!";} else { return "Certificate fault - probably wrong certificate saved at server. Please send a new!"; }
		case 57: if (langStr.equals("SWE")) { return "Certifikatfel - kortets nycklar verkar inte passa ihop. Kontakta Kolmora-supporten"; } else { return "Certificate fault - the keys at the card doesn't seem to match. Contact Kolmora support"; }
		
		// Errors
		case 520: if (langStr.equals("SWE")) { return App.loginData.user + " är okänd som användare på databasen " + App.getDB() + " och enheten " +  App.loginData.unit;   } else { return App.loginData.user + " is unknown as a user of database " + App.getDB() + " and unit " +  App.loginData.unit;       }
		case 521: if (langStr.equals("SWE")) { return "Certifikat saknas";   } else { return "Certificate missing";       }
		case 522: if (langStr.equals("SWE")) { return "Certifikat ogiltigt - tas bort på servern";   } else { return "Certificate invalid - removed from server";       }
		case 523: if (langStr.equals("SWE")) { return "Kopplades ner p.g.a. lång inaktivitet";   } else { return "Connection closed due to long inactivity";       }
		case 524: if (langStr.equals("SWE")) { return "Databas med detta namn finns inte på servern";   } else { return "No database with this name on the server";       }
		case 525: if (langStr.equals("SWE")) { return "BankID inte registrerat på denna användare";   } else { return "BankID not registered for this user";       }
		
		case 199: if (langStr.equals("SWE")) { return "Starta Mobilt BankID-appen (på annan enhet)";   } else { return "Start the Mobile BankID app (on another unit)"; }
		case 200: if (langStr.equals("SWE")) { return "Systemfel (ej bankid-fel). Kontakta Kolmora-supporten";   } else { return "System error (not bankid error). Contact the Kolmora support"; }
case 201: if (langStr.equals("SWE")) { return "BankID-appen startades inte. Försök igen";   } else { return "The BankID app wasn't started. Try again"; }
case 203: if (langStr.equals("SWE")) { return "Åtgärden avbruten (pågående inloggning). Försök igen";   } else { return "Action cancelled (request in progress). Please try again"; }
case 205: if (langStr.equals("SWE")) { return "Internt tekniskt fel. Försök igen";   } else { return "Internal error. Please try again";}
case 206: if (langStr.equals("SWE")) { return "Åtgärden avbruten";   } else { return "Action cancelled"; }
case 208: if (langStr.equals("SWE")) { return "BankID-appen svarar inte. Kontrollera att den är startad och att du har internetanslutning. Om du inte har något giltigt BankID kan du hämta ett hos din bank. Försök sedan igen."; } else { return "The BankID app is not responding. Please check that the program is started and that you have internet access. If you don't have a valid BankID you can get one from your bank. Then try again."; }
case 212: if (langStr.equals("SWE")) { return "Internt tekniskt fel. Uppdatera BankID-appen och försök igen";   } else { return "Internal error. Update your BankID app and try again"; }
case 216: if (langStr.equals("SWE")) { return "Det BankID du försöker använda är för gammalt eller spärrat. Använd  ett annat BankID eller hämta ett nytt hos din internetbank";   } else { return "The BankID you are trying to use is revoked or too old. Please use another BankID or order a new one from your internet bank"; }
		
		
		
		default: 				return "";       
		}
	}

	
	@Override
	public void keyPressed(KeyEvent ke) {
	}

	@Override
	public void keyReleased(KeyEvent ke) {
	}

	@Override
	public void keyTyped(KeyEvent ke) {
		// The typed characters for Enter and Escape have the same values as VK_ENTER and
		// VK_ESCAPE, so comparing them with getKeyChar works.
		if (ke.getKeyChar() == KeyEvent.VK_ENTER) {
			testInputData();
		}
		else if (ke.getKeyChar() == KeyEvent.VK_ESCAPE) {
			App.loginThread.doCancel();
		}
	}

	/**
	 * Sends the text on to App.addInfoText.
	 */
	public static void out(String s) {
		App.addInfoText(s);
	}


}
