/*
 * A login window that builds its server menu from the servers supplied by the app and from custom
 * servers stored one per line in wtx_servers.txt in the user's wtx folder. Choosing a server asks
 * the AppListener to open a socket. The public callbacks setSSLsocket and setDbEnhetHash then
 * receive the socket and a table of databases to units, and use them to fill the database and unit
 * menus. testInputData checks the entered database, unit, user and password and writes them into
 * the shared LoginData before handing it to app.login. The isInit flag silences the listeners
 * while the form is filled by code, and the block flag stops Enter from starting a second login
 * while one is running.
 */
package obderio.UI;

import static obderio.UI.rSpringLayout.setConstraints;
import static obderio.UI.rSpringLayout.setConstraintsH;
import static obderio.UI.rSpringLayout.SIDE.BOTTOM;
import static obderio.UI.rSpringLayout.SIDE.LEFT;
import static obderio.UI.rSpringLayout.SIDE.RIGHT;
import static obderio.UI.rSpringLayout.SIDE.TOP;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.net.ssl.SSLSocket;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SpringLayout;

import obderio.R_string;
import obderio.SSHkeys;
import obderio.crypt;
import obderio.db;
import obderio.gui;
import obderio.interfaces.AppListener;
import obderio.structs.LoginData;
import obderio.structs.ServerData;

/**
 * A frame that holds the whole login form state; every server, socket and login action is passed
 * on to the AppListener.
 */
public class loginW extends JFrame {

    private static final long serialVersionUID = 2306361134706160558L;
    AppListener app = null;

    /**
     * Kept so that servers_makelist can rebuild the lists after the custom file changes;
     * servernames keeps the menu order and servers gives lookup by name.
     */
    ArrayList<ServerData> serversFromApp = null;
    ArrayList<String> servernames = new ArrayList<String>(); // servers + custom
    Hashtable<String, ServerData> servers = new Hashtable<String, ServerData>(); // servers + custom
    // COMMON:
    Hashtable<String, ArrayList<String>> dbEnhHash = null; // db - enhet
    R_string lang = null;
    public LoginData loginData = null;
    SSLSocket socket_ssl = null;
    /**
     * True only while app.login runs inside testInputData; the Enter key listener checks it so a
     * second press does not start another login.
     */
    public boolean block = false;
    /**
     * False while setInitialData selects items by code, so server_changed, changedMetod and
     * updateMethod ignore the item events those selections fire.
     */
    boolean isInit = false;
    boolean sshPrivExists;
    /**
     * Set on F1 (false) or F2 (true) and passed to SSHkeys when the key button is pressed.
     */
    boolean convertSSHpubKey = false;

    /**
     * Static paths: pathToWtx is the home folder plus "wtx", and makeGUI sets pathToSSHprivKey
     * according to the OS.
     */
    public static String machineId = "";
    public static String pathToWtx = "";
    public static String pathSeparator = "";
    public static String pathToSSHprivKey = "";
    /**
     * Index in mMetod of the last accepted login method; changedMetod restores it when a disabled
     * item is picked.
     */
    int loginMethod;
    /**
     * Lower-cased so the contains checks for "win" and "mac" match names such as "Windows 10" or
     * "Mac OS X".
     */
    String myOS = System.getProperty("os.name").toLowerCase();
    boolean isMac = false;
    boolean isWin = false;

    // GLOBAL COMPONENTS:
    Container contentPane;
    Label mServerTxt, mDbTxt, mEnhetTxt, mMetodTxt, mAnvTxt, mPwTxt;
    public ComboBox mServer, mDB, mEnhet, mMetod, mLanguage;
    ComboBoxRenderer metodItemRenderer;
    JTextField editor1, editor2;
    public static TextField mAnv;
    JPasswordField mPW;
    public Button mOK;
    public Button mClose;
    public Button mSSHkeys;
    public Button mDelCustomServer;
    JPanel butContainer;
    JPanel langContainer;

    /**
     * The order matters: the server lists must exist before the menu is filled, lang must be set
     * before makeGUI because makeGUI and makeLayout call lang.get, server_fillMenu needs mServer,
     * and setInitialData must run last because it sets isInit to true.
     */
    public loginW(ArrayList<ServerData> sList, LoginData logindata, AppListener listener) {

        isWin = (myOS.indexOf("win") != -1);
        isMac = (myOS.indexOf("mac") != -1);
        pathSeparator = isWin ? "\\" : "/";
        pathToWtx = System.getProperty("user.home") + pathSeparator + "wtx";

        serversFromApp = sList;
        servers_makelist();
        machineId = crypt.getMachineId();
        loginData = logindata;
        app = listener;

        // Called with null here; changedLanguage later passes the text of the chosen language
        // item.
        lang = app.login_setLanguage(null);
        makeGUI();
        server_fillMenu(); // NB must be after makeGUI()
        setInitialData();
    }

    /**
     * Shows the window and, if loginData.server names a known server other than "YASWA", asks the
     * app to open a socket to it; an unknown or blank name just shows the form.
     */
    public void activate() {
        setVisible(true);
        if (!servers.containsKey(loginData.server)) {
            return;
        }
        ServerData data = servers.get(loginData.server);
        if (data.name.equals("YASWA")) {
            return;
        }
        app.login_makeSocket(data, loginData);
    }

    /**
     * Combines ServerData created by app with custom ServerData
     */
    void servers_makelist() {
        // Both lists are cleared first because this runs again after every save and delete of
        // custom servers.
        servers.clear();
        servernames.clear();
        for (int i = 0; i < serversFromApp.size(); i++) {
            ServerData sd = serversFromApp.get(i);
            servers.put(sd.name, sd);
            servernames.add(sd.name);
        }
        // customservers_read returns null when the file is missing or unreadable, and
        // customservers_add ignores null.
        customservers_add(customservers_read());
    }

    /**
     * Index 0 is a blank entry, which setSSLsocket goes back to on failure. The last entry is
     * wrapped in angle brackets, which is how server_changed tells it apart from a real server.
     */
    private void server_fillMenu() {
        mServer.removeAllItems();
        mServer.addItem("");
        for (int i = 0; i < servernames.size(); i++)
            mServer.addItem(servernames.get(i));
        mServer.addItem("<" + lang.get("loginNewServer") + ">");
    }

    /**
     * Any open socket is closed on every selection, even a blank one, before the selection is
     * looked at.
     */
    public void server_changed() { // called from ItemListener on mServer
        if (!isInit) {
            return;
        }
        app.closeSocket();
        String selserver = (String) mServer.getSelectedItem();
        if (selserver == null || selserver.length() == 0) {
            return;
        }
        // Any name that starts with "<" and ends with ">" is treated as the new-server entry.
        if (selserver.startsWith("<") && selserver.endsWith(">")) { // NEW
            String[] strs = new String[4];
            strs[0] = lang.get("loginSaveConnect");
            strs[1] = lang.get("name");
            strs[2] = lang.get("loginIpDomain");
            strs[3] = lang.get("cancel");

            NewServer ss = new NewServer(strs);
            String retur = ss.getData();
            // An empty result means the dialog was cancelled; otherwise customservers_makenew
            // splits the text on ':' into name, address and an optional port.
            if (retur.length() == 0) {
                return;
            }
            customservers_makenew(retur);
        } else { // EXISTING
            if (!servers.containsKey(selserver)) {
                return;
            }
            // loginData.server is updated before the socket request, so a later activate
            // reconnects to this same server.
            loginData.server = selserver;
            app.login_makeSocket(servers.get(selserver), loginData);
        }
    }

    public void setSSLsocket(SSLSocket socket) {

        // A null socket selects the blank entry. Since isInit is true by then, that fires
        // server_changed, which closes the socket and returns on the empty name, and the window is
        // then hidden.
        if (socket == null) {
            mServer.setSelectedIndex(0);
            setVisible(false);
            return;
        }
        setVisible(true);
        socket_ssl = socket;

        mDB.setSelectedItem(loginData.db);
        String enh = loginData.unit;
        // Any unit starting with "mast" is shown as blank; testInputData turns a blank unit back
        // into "mast".
        mEnhet.setSelectedItem(enh.startsWith("mast") ? "" : enh);

        String selserver = (String) mServer.getSelectedItem();
        // The red delete button shows only when the selected server came from the custom file.
        mDelCustomServer.setVisible(customservers_is(selserver));
    }

    // CUSTOM SERVERS from file

    void customservers_add(String s) {
        if (s == null) {
            return;
        }
        // Each line needs exactly five '#' fields; other lines are skipped. For example, the empty
        // string after a final "\n" splits into one part and is dropped.
        String[] customs = s.split("\n");
        for (int i = 0; i < customs.length; i++) {
            String[] parts = customs[i].split("#");
            if (parts.length == 5) { // ex 'Dev server#203.0.113.61#443#2#custom'
                ServerData custom = new ServerData(parts, true);
                servers.put(custom.name, custom);
                servernames.add(custom.name);
            }
        }
    }

    @SuppressWarnings({"resource"})
    String customservers_read() {
        try {
            // The whole file is read into memory and decoded with the platform's default charset;
            // any IOException, including a missing file, gives null.
            RandomAccessFile pref = new RandomAccessFile(pathToWtx + pathSeparator + "wtx_servers.txt", "r");

            byte[] arr;
            arr = new byte[(int) pref.length()];
            pref.readFully(arr);
            pref.close();

            String ps = new String(arr);
            return ps;
        } catch (IOException e) {
            return null;
        }
    }

    void customservers_save(String s) {
        try {
            // Mode "rw" creates the file if it is missing, but not the wtx folder. setLength(0)
            // truncates it so that shorter content leaves no old tail, and writeBytes writes the
            // low eight bits of each char.
            RandomAccessFile f = new RandomAccessFile(pathToWtx + pathSeparator + "wtx_servers.txt", "rw");
            f.setLength(0);
            f.writeBytes(s);
            f.close();

        } catch (IOException e) {
            db.message("Could not save servers");
        }
        // The lists and the menu are rebuilt even when the write failed, so the menu always
        // reflects the file on disk.
        servers_makelist();
        server_fillMenu();
    }

    boolean customservers_is(String server) {
        // Unknown names, including the blank entry and the new-server entry, count as not custom.
        if (!servers.containsKey(server)) {
            return false;
        }
        ServerData data = servers.get(server);
        return (data.iscustom);
    }

    void customservers_delete(String s) {
        // The frame is hidden and the socket closed before the confirm dialog opens; the frame is
        // shown again at the end whichever button is pressed.
        setVisible(false);
        app.closeSocket();
        String qStr1 = lang.get("deletedata").replace("#1", s);
        String qStr2 = lang.get("delete") + "?";

        // The OK button returns 0, the same value as YES_OPTION, so this branch runs on OK.
        if (JOptionPane.showConfirmDialog(null, qStr1, qStr2, JOptionPane.OK_CANCEL_OPTION) == JOptionPane.YES_OPTION) {
            String[] servs = customservers_read().split("\n");
            String ps = "";
            for (int i = 0; i < servs.length; i++) {
                // The trailing '#' keeps lines whose names only begin with the same text, so
                // deleting "Dev" keeps "Dev server#…". Every kept line, blank ones included, is
                // written back with a "\n".
                if (!servs[i].startsWith(s + "#")) {
                    ps += servs[i] + "\n";
                }
            }
            customservers_save(ps);
            servers_makelist();
            server_fillMenu();
            mDelCustomServer.setVisible(false);
        }
        setVisible(true);
    }

    private void customservers_makenew(String s) {
        String[] part = s.split(":");
        int port = 443;
        if (part.length > 2) {
            String ps = db.removeNonNumbers(part[2]);
            if (ps.length() > 0) {
                port = Integer.parseInt(ps);
            }
        }

        // The fields match the five-field line written below, so the same entry reads back through
        // customservers_add.
        ServerData newServer = new ServerData(part[0], part[1], port, 2, "custom", true);
        boolean isthere = false;
        // If the name already exists, whether from the app or the file, nothing is saved or
        // selected.
        for (int i = 0; i < servernames.size(); i++) {
            if (servernames.get(i).equals(newServer.name)) {
                isthere = true;
            }
        }
        if (!isthere) {
            String ps = customservers_read();
            if (ps == null) {
                ps = "";
            }
            ps += newServer.name + "#" + newServer.ipadr + "#" + String.valueOf(newServer.port) + "#2#custom\n";
            customservers_save(ps);
            // customservers_save has already rebuilt the menu, so this name is present; selecting
            // it fires server_changed, which takes the existing-server branch and opens a socket.
            mServer.setSelectedItem(newServer.name);
        }
    }

    /**
     * Fills the database menu with a blank entry plus every key except PU, DO and TE, in the
     * Hashtable's enumeration order, which is not sorted. It then restores the saved database and
     * unit, applies the login method and enables OK.
     */
    public void setDbEnhetHash(String servername, Hashtable<String, ArrayList<String>> dbenhhash) {
        dbEnhHash = dbenhhash;

        mDB.removeAllItems();
        mDB.addItem("");
        Enumeration<String> e = dbEnhHash.keys();
        while (e.hasMoreElements()) {
            String db = e.nextElement();
            if (db.equals("PU") || db.equals("DO") || db.contentEquals("TE")) {
                continue; // PU, TE and DO are in copy-databases, but usually not in loginW
            }
            mDB.addItem(db);
        }
        mDB.setEnabled(true);
        String p1 = loginData.db;
        // After removeAllItems and addItem(""), the blank item is selected, so selecting "" fires
        // no event. The explicit getEnhetList call below fills the units in that case too.
        mDB.setSelectedItem(p1.startsWith("PU") ? "" : p1);

        getEnhetList((String) mDB.getSelectedItem());
        p1 = loginData.unit;
        mEnhet.setSelectedItem(p1.startsWith("mast") ? "" : p1);

        updateMethod();

        app.setText(lang.get("connected_to") + servername, "CONNECTION");
        mOK.setEnabled(true);
        mPW.requestFocusInWindow();
    }

    /**
     * Acts only when the typed database code is exactly two characters. It reloads the units,
     * resets the user to loginData.user, clears the password and makes the fields editable again.
     */
    public void changedDatabase() {
        if (editor1 == null) {
            return;
        }
        String db = editor1.getText();
        if (db.length() != 2) {
            return;
        }
        getEnhetList(db);
        mAnv.setText(loginData.user);
        mMetod.setEnabled(true);
        mPW.setText("");
        mPW.requestFocusInWindow();
        updateMethod();
        mEnhet.setEnabled(true);
        mAnv.setEditable(true);
        mPW.setEditable(true);
    }

    public void getEnhetList(String db) {
        // The menu always starts with a single blank entry. Codes that are not exactly two
        // characters, or are not in dbEnhHash, leave only that blank and do not change the enabled
        // state.
        mEnhet.removeAllItems();
        mEnhet.addItem("");
        if (db.length() != 2) {
            return;
        }
        if (dbEnhHash.containsKey(db)) { // remove 'mast'
            ArrayList<String> enheter = dbEnhHash.get(db);
            for (int i = 0; i < enheter.size(); i++) {
                String enhet = enheter.get(i);
                // Blank units and "mast" are left out of the menu; a blank choice stands for
                // "mast".
                if (enhet.length() > 0 && !enhet.equals("mast")) {
                    mEnhet.addItem(enhet);
                }
            }
            mEnhet.setEnabled(true);
        }
    }

    public void changedLanguage() {
        if (mLanguage == null) {
            return;
        }
        // The text of the selected item ("English", "Svenska" or "Local") is passed to the app,
        // which returns the new string table.
        String ps = mLanguage.getSelectedItem().toString();
        lang = app.login_setLanguage(ps);
        setAllTexts();
    }

    public void changedMetod() {
        if (!isInit) {
            return;
        }
        int z = mMetod.getSelectedIndex();
        // Picking an item the renderer reports as disabled selects loginMethod again. That fires
        // this method once more with an enabled index, so loginMethod stays unchanged.
        if (!metodItemRenderer.isItemEnabled(z)) {
            mMetod.setSelectedIndex(loginMethod);
            return;
        }
        loginMethod = z;
        mAnv.setText(loginData.user);
        mPW.setText("");
        mPwTxt.setEnabled(loginMethod != 2);
        mPW.setEnabled(loginMethod != 2);
        mPW.requestFocusInWindow();
    }

    private void updateMethod() {
        if (!isInit) {
            return;
        }
        // The index is clamped to the items present; with two items, any saved method of 2 or more
        // becomes 0.
        if (loginMethod > mMetod.getItemCount() - 1) {
            loginMethod = 0;
        }
        mMetod.setSelectedIndex(loginMethod);
    }

    /**
     * Checks the database, unit, user and password in that order. The first failure shows a
     * message, selects and focuses that field, and returns with the window still open.
     */
    public void testInputData() {

        // The method is stored before any check, so a rejected attempt still records it in
        // loginData.
        loginData.loginMethod = mMetod.getSelectedIndex(); // numerisk utifrån ev setSelectedIndex

        loginData.db = editor1.getText();
        if (loginData.db.length() != 2) {
            JOptionPane.showMessageDialog(loginW.this, lang.get("loginSetDb"));
            editor1.selectAll();
            editor1.requestFocusInWindow();
            return;
        }

        loginData.unit = editor2.getText();
        // A blank unit becomes "mast", which has four characters and so passes the length check
        // below; "AB" would fail it.
        if (loginData.unit.length() == 0) {
            loginData.unit = "mast";
        }

        if (loginData.unit.length() != 4) {
            JOptionPane.showMessageDialog(loginW.this, lang.get("loginSetEnh"));
            editor2.selectAll();
            editor2.requestFocusInWindow();
            return;
        }

        loginData.user = mAnv.getText();
        // Method index 1 skips both the check that the user name has at least four characters and
        // the password check.
        if (mMetod.getSelectedIndex() != 1) {
            if (loginData.user.length() < 4) {
                JOptionPane.showMessageDialog(loginW.this, lang.get("loginSetName"));
                mAnv.selectAll();
                mAnv.requestFocusInWindow();
                return;
            }
        }

        char[] p = mPW.getPassword();
        loginData.pw = new String(p);
        if (loginData.pw.length() == 0 && mMetod.getSelectedIndex() != 1) {
            JOptionPane.showMessageDialog(loginW.this, lang.get("loginSetPw"));
            mPW.selectAll();
            mPW.requestFocusInWindow();
            return;
        }
        // The field is cleared once its content has been copied into loginData.pw.
        mPW.setText("");

        setVisible(false);
        // block is set before the call, which returns only when the login has finished, so Enter
        // presses from the key listener are ignored in the meantime.
        block = true;

        // On failure, activate shows the form and reconnects to loginData.server; on success the
        // frame is disposed.
        if (!app.login(loginData)) { // false means failure
            block = false;
            activate(); // does makesocket followed by setSSLsocket if success
        } else { // successful login
            block = false;
            dispose();
        }
    }

    // new language
    public void setAllTexts() {
        setTitle(lang.get("login"));
        mServerTxt.setText(lang.get("server") + ":");
        mDbTxt.setText(lang.get("db") + ":");
        mEnhetTxt.setText(lang.get("unit") + ":");
        mMetodTxt.setText(lang.get("method") + ":");
        mAnvTxt.setText(lang.get("user") + ":");
        mPwTxt.setText(lang.get("pw") + ":");

        mOK.setText(lang.get("loginDo"));
        mClose.setText(lang.get("cancel"));

        mSSHkeys.setText(lang.get("sshCreate"));

        mDB.setToolTipText(lang.get("loginTooltipDb"));
        mEnhet.setToolTipText(lang.get("loginTooltipEnh"));
        mAnv.setToolTipText(lang.get("loginTooltipName"));
        mPW.setToolTipText(lang.get("loginTooltipPw"));
    }

    public void setInitialData() {
        // Event handlers stay silent until the end, so the mServer selection below does not open a
        // socket; activate does that.
        isInit = false;

        String language = loginData.language;
        if (language.equals("ENG")) {
            mLanguage.setSelectedIndex(0);
        } else if (language.equals("SWE")) {
            mLanguage.setSelectedIndex(1);
        }
        // Called directly because setSelectedIndex with the index that is already selected fires
        // no item event.
        changedLanguage();

        String selServer = loginData.server;
        // "Test SSL" is never preselected and is replaced by the blank entry.
        if (selServer.equals("Test SSL")) {
            selServer = "";
        }
        mServer.setSelectedItem(selServer);

        mDB.removeAllItems();
        mDB.addItem("");
        mDB.setEnabled(false);
        mEnhet.removeAllItems();
        mEnhet.addItem("");
        mEnhet.setEnabled(false);
        mAnv.setText(loginData.user);
        mAnv.setEditable(true);
        mPW.setText("");
        mPW.updateUI();
        mPW.setEditable(true);
        mPW.requestFocusInWindow();

        loginMethod = loginData.loginMethod;
        // A saved method the renderer reports as disabled, such as SSH when no private key file
        // exists, falls back to 0.
        if (!metodItemRenderer.isItemEnabled(loginData.loginMethod)) {
            loginMethod = 0;
        }
        mMetod.setSelectedIndex(loginMethod);

        if (loginData.hasLocalLang) {
            mLanguage.addItem("Local");
        }

        isInit = true;
        setVisible(true);
        if (mPW != null) {
            mPW.requestFocusInWindow();
        }
    }

    /**
     * Sets the key path per OS; on any system other than Windows or Mac it returns before
     * makeLayout, so no components are created.
     */
    private void makeGUI() { // only runs once per session
        if (isWin) {
            pathToSSHprivKey = System.getProperty("user.home") + pathSeparator + "wtx_java_ssh_privkey.txt";
        } else if (isMac) {
            pathToSSHprivKey = pathToWtx + pathSeparator + "wtx_java_ssh_privkey.txt";
        } else {
            db.message("OS not supported");
            return;
        }
        File f = new File(pathToSSHprivKey);
        // Read once here; the renderer setup below enables the SSH method only when this file
        // existed at startup.
        sshPrivExists = f.exists();

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                app.login_cancel();
            }
        });

        // F1/F2 toggle the SSH key button (F2 also selects public key conversion)
        KeyboardFocusManager mgr = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        // This dispatcher is global, so it sees key presses for the whole application; it always
        // returns false so every event is still delivered normally.
        mgr.addKeyEventDispatcher(new KeyEventDispatcher() {
            public boolean dispatchKeyEvent(KeyEvent e) {
                if (e.getID() == KeyEvent.KEY_PRESSED) {
                    boolean isF1 = e.getKeyCode() == KeyEvent.VK_F1;
                    boolean isF2 = e.getKeyCode() == KeyEvent.VK_F2;
                    if (isF1 || isF2) {
                        // F1 and F2 do nothing when machineId has fewer than ten characters.
                        if (machineId.length() < 10) {
                            return false;
                        }
                        convertSSHpubKey = isF2;
                        mSSHkeys.setEnabled(!mSSHkeys.isEnabled());
                    }
                }
                return false;
            }
        });

        // Must come before the listeners below, because makeLayout creates the components they are
        // attached to.
        makeLayout();

        // Listeners
        mServer.addItemListener((ItemEvent e) -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                server_changed();
            }
        });

        mDB.addItemListener((ItemEvent e) -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                changedDatabase();
            }
        });

        // Normalises typed text: "ab" becomes "AB" and "abc" becomes "AB". The menu selection is
        // synced to it, and the units load once two characters are present.
        editor1.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent ke) {
                mEnhet.removeAllItems();
                String s = editor1.getText();
                s = s.toUpperCase();
                if (s.length() > 2) {
                    s = s.substring(0, 2);
                }
                mDB.setSelectedItem(s);
                editor1.setText(s);
                if (s.length() == 2) {
                    changedDatabase();
                }
            }
        });

        mEnhet.addItem("");
        mEnhet.setMaximumRowCount(40);
        mEnhet.addItemListener((ItemEvent e) -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                updateMethod();
            }
        });

        // The item order matters: index 0 is the SITHS label and index 1 the SSH label, and the
        // renderer, testInputData and setInitialData all refer to them by index.
        mMetod.addItem(lang.get("loginSITHS"));
        mMetod.addItem(lang.get("loginSSH"));
        mMetod.setSelectedItem(0);

        int metodEnabled = 2;
        metodItemRenderer = new ComboBoxRenderer(metodEnabled);
        // Index 0 is always added to the renderer's selection, and index 1 only when the private
        // key file exists.
        metodItemRenderer.addSelectionInterval(0, 0);
        if (sshPrivExists) {
            metodItemRenderer.addSelectionInterval(1, 1);
        }
        mMetod.setRenderer(metodItemRenderer);

        mMetod.addItemListener((ItemEvent e) -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                changedMetod();
            }
        });

        KeyListener keylistener = new KeyListener() {
            public void keyTyped(KeyEvent e) {
            }

            public void keyPressed(KeyEvent e) {
            }

            // Enter in the user or password field submits unless a login is already running;
            // Escape closes the socket.
            public void keyReleased(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    if (!block) {
                        testInputData();
                    }
                } else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
                    app.closeSocket();
                }
            }
        };

        mAnv.addKeyListener(keylistener);
        mPW.addKeyListener(keylistener);
        mOK.addActionListener((ActionEvent e) -> {
            testInputData();
        });
        mClose.addActionListener((ActionEvent e) -> {
            app.login_cancel();
        });

        mLanguage.addItem("English");
        mLanguage.addItem("Svenska");
        mLanguage.addItemListener((ItemEvent e) -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                changedLanguage();
            }
        });

        // Cancels the login through the app before opening SSHkeys with the conversion flag chosen
        // by F1 or F2.
        mSSHkeys.addActionListener((ActionEvent e) -> {
            app.login_cancel();
            new SSHkeys(null, "SE", convertSSHpubKey);
        });
        mDelCustomServer.addActionListener((ActionEvent e) -> {
            customservers_delete((String) mServer.getSelectedItem());
        });

        // pack uses the preferred size from makeLayout; the window is then centred and kept above
        // other windows.
        pack();
        setVisible(true);
        gui.centerOnScreen(this);

        setAlwaysOnTop(true);
    }

    private void makeLayout() {

        contentPane = this.getContentPane();
        SpringLayout sl = new SpringLayout();
        contentPane.setLayout(sl);

        // The constraints are applied again on every resize of the content pane.
        contentPane.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                Component c = (Component) e.getSource();
                resizeW();
            }
        });
        mServerTxt = new Label("", gui.mF11, true, contentPane);
        mServer = new ComboBox(gui.mF10, true, false, contentPane);

        mDbTxt = new Label("", gui.mF11, true, contentPane);
        mDB = new ComboBox(gui.mF10, true, true, contentPane); // true = editable
        mDB.setPreferredSize(new Dimension(50, 22));
        // editor1 and editor2 are the text fields inside the editable database and unit menus; the
        // code reads typed values from them rather than from the selected items.
        editor1 = (JTextField) mDB.getEditor().getEditorComponent();

        mEnhetTxt = new Label("", gui.mF11, true, contentPane);
        mEnhet = new ComboBox(gui.mF10, true, true, contentPane); // true = editable
        mEnhet.setPreferredSize(new Dimension(65, 22));
        editor2 = (JTextField) mEnhet.getEditor().getEditorComponent();

        mMetodTxt = new Label("", gui.mF11, true, contentPane);
        mMetod = new ComboBox(gui.mF10, true, false, contentPane);
        // metodItemRenderer is still null when this runs; makeGUI creates it and installs it on
        // mMetod after makeLayout returns.
        mMetod.setRenderer(metodItemRenderer);

        mAnvTxt = new Label("", gui.mF11, true, contentPane);
        mAnv = new TextField(gui.mF11, true, true, contentPane, true);
        mAnv.setPreferredSize(new Dimension(100, 22));

        mPwTxt = new Label("", gui.mF11, true, contentPane);
        mPW = new JPasswordField();
        mPW.setPreferredSize(new Dimension(100, 22));
        mPW.setFont(gui.mF10);
        mPW.setEchoChar('*');
        contentPane.add(mPW);

        butContainer = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        mOK = new Button("OK", gui.mF10, false);
        butContainer.add(mOK);
        mClose = new Button("Close", gui.mF10, true);
        butContainer.add(mClose);
        contentPane.add(butContainer);

        langContainer = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        // Made without the contentPane argument because it is placed inside langContainer instead.
        mLanguage = new ComboBox(gui.mF10, true, false);
        langContainer.add(mLanguage);
        contentPane.add(langContainer);
        // Calls lang.get, so lang must be set before makeGUI runs.
        mSSHkeys = new Button(lang.get("sshCreate"), gui.mF10, false, contentPane);

        // A small red square that stays hidden until setSSLsocket finds the selected server is
        // custom.
        mDelCustomServer = new Button("", gui.mF8, true);
        mDelCustomServer.setPreferredSize(new Dimension(10, 10));
        mDelCustomServer.setBackground(Color.RED);
        mDelCustomServer.setVisible(false);
        contentPane.add(mDelCustomServer);

        int ow = 20;
        int w = 240;
        int h = 260;
        // The preferred size works out to 260 by 310 pixels.
        this.setPreferredSize(new Dimension(w + ow, h + 50));
        resizeW();
    }

    /**
     * Does nothing unless the content pane uses SpringLayout. Each row is anchored to the row
     * above it, and every control is left-aligned with mServer, so inserting a row means
     * re-pointing the next row's anchor.
     */
    public void resizeW() {

        LayoutManager c = contentPane.getLayout();
        if (!(c instanceof SpringLayout)) {
            return;
        }
        SpringLayout lo = (SpringLayout) c;

        setConstraints(lo, mServerTxt, LEFT, contentPane, LEFT, 28, contentPane, TOP, TOP, 20);
        setConstraints(lo, mServer, LEFT, mServerTxt, RIGHT, 50, mServerTxt, TOP, TOP, -4);
        setConstraints(lo, mDelCustomServer, LEFT, mServer, RIGHT, 2, mServer, TOP, TOP, 6);

        setConstraints(lo, mDbTxt, LEFT, mServerTxt, LEFT, 0, mServer, TOP, BOTTOM, 8);
        setConstraints(lo, mDB, LEFT, mServer, LEFT, 0, mDbTxt, TOP, TOP, -4);

        setConstraints(lo, mEnhetTxt, LEFT, mServerTxt, LEFT, 0, mDB, TOP, BOTTOM, 8);
        setConstraints(lo, mEnhet, LEFT, mServer, LEFT, 0, mEnhetTxt, TOP, TOP, -4);

        setConstraints(lo, mMetodTxt, LEFT, mServerTxt, LEFT, 0, mEnhet, TOP, BOTTOM, 8);
        setConstraints(lo, mMetod, LEFT, mServer, LEFT, 0, mMetodTxt, TOP, TOP, -4);

        setConstraints(lo, mAnvTxt, LEFT, mServerTxt, LEFT, 0, mMetod, TOP, BOTTOM, 8);
        setConstraints(lo, mAnv, LEFT, mServer, LEFT, 0, mAnvTxt, TOP, TOP, -4);

        setConstraints(lo, mPwTxt, LEFT, mServerTxt, LEFT, 0, mAnv, TOP, BOTTOM, 8);
        setConstraints(lo, mPW, LEFT, mServer, LEFT, 0, mPwTxt, TOP, TOP, -4);

        setConstraints(lo, butContainer, RIGHT, mPW, RIGHT, 4, mPW, TOP, BOTTOM, -2);

        setConstraints(lo, langContainer, RIGHT, butContainer, RIGHT, 0, butContainer, TOP, BOTTOM, -2);
        setConstraints(lo, mSSHkeys, LEFT, mServerTxt, LEFT, 0, langContainer, TOP, BOTTOM, 0);
        setConstraintsH(lo, mSSHkeys, RIGHT, langContainer, RIGHT, -4);
    }
}
