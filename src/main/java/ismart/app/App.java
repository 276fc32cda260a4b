/*
 * Main window and shared state of the application. It is a JFrame that keeps login data, fonts,
 * language, the server list and roles in static fields, reachable through the static self
 * reference mApp. The constructor prepares a working directory, fixed server entries, the start
 * path and the public IP address, then init reads preferences, derives a screen scale and scaled
 * fonts, builds menus and the tabbed GUI, starts the login thread and starts a 200 ms Swing timer.
 * Database requests from panels and the timer pass through the synchronized sendDatabase to
 * LoginThread. Tabs are found, refreshed or checked before exit by unwrapping rasScrollPane views.
 * The class also implements AppListener so the login dialogs can set the language, open the socket
 * and log in.
 */
package ismart.app;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.FontFactory;

import ismart.admin.CodeSystemPanel;
import ismart.base.AnnonsPanel;
import ismart.base.SponsorsPanel;
import ismart.base.iSmartApp;
import ismart.coord.DCDrapportDialog;
import ismart.coord.OrganBalansPanel;
import ismart.nrecip.NTxVantelista;
import ismart.nrecip.NjTxRecipPanel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import obdeRio.SaveDialog;
import obdeRio.rCheckBox;
import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasPanel;
import obdeRio.rasScrollPane;

import obderio.ColumnDef;
import obderio.IsKeyPressed;
import obderio.Privileges;
import obderio.R_string;
import obderio.Roles;
import obderio.UI.Panel;
import obderio.UI.PrefsDialog;
import obderio.UI.ScrollPane;
import obderio.db;
import obderio.gui;
import obderio.interfaces.AppListener;
import obderio.structs.LoginData;
import obderio.structs.ServerData;

/**
 * Acts as the single main window: static helpers such as cancelLogin, scanAppTabExiting and
 * addInfoText reach the tab pane, status fields and info panel only through mApp, so one instance
 * is expected.
 */
public class App extends JFrame
					implements ActionListener, ChangeListener, AppListener
{
  private static final long serialVersionUID = 1350496948653003152L;

  /**
   * Assigned as the first statement of the constructor. Every static method that touches tabs or
   * the timer dereferences it, so those methods are usable only after construction has begun.
   */
  public static App mApp; // static selfreference

public enum PANEL {
    NTXUTREDN, NJTXRECIPIENT, LUTXRECIPIENT, NTXDIALOG, PATXRECIPIENT, LDNJURE
}
  public enum RECIPIENT {KIDNEY, LIVER, PANCREAS, HEART, LUNG}

  /**
   * Shown in the version menu item when the connection info is cleared, and put at the head of the
   * tracking text when tracking is switched on.
   */
  public static String verStr = "version 2.127  ";
  public static String gMinVersion;
  public static String gLastVersion;
  public static String startInfo;
  public static String errorStr = "";

  public static int gVersion = 327;
  public static int serverVersion;
  public static int lastVersion;
  public static int minVersion;
  public static int count = 0;
  public static boolean isStandalone;

  public static Menus mMenus;

  public static String homeDir = System.getProperty("user.home");
  public static String wtxDir = "";

  /**
   * Lower-cased once so that later checks are plain substring tests, e.g. "Windows 10" becomes
   * "windows 10" and matches "win".
   */
  public static String myOS = System.getProperty("os.name").toLowerCase();
  public static boolean ismac = myOS.indexOf("mac") != -1;
  public static boolean iswin = myOS.indexOf("win") != -1;

  public static String osArch = System.getProperty("os.arch");
  /**
   * Remains "Unknown" when the lookup in the constructor fails; it is shown on the start path
   * label and in the tracking header.
   */
  public static String ipadr = "Unknown";
  /**
   * Filled by getMachineId from the hardware UUID on Windows and macOS; stays empty on other
   * systems or when the command fails.
   */
  public static String machineId = ""; 

  /**
   * Replaced in the constructor by a list holding two fixed entries.
   */
  public static ArrayList<ServerData> serverList = new ArrayList<ServerData>();
  public static LoginData loginData;
  public static String langStr = "SWE";

  public static String pwStr;
  /**
   * Taken from the sixth field of the preferences file, keeping digits only; 0 when the field is
   * missing or has no digits.
   */
  public static int conMode = 0;

  public static int conId;
  public static Font curFont = gui.mF11; // current font

  public static String[] mDbs;
  public static db enhetsList;
  /**
   * Maps a two-letter database code to its sorted unit list; updateDbEnhetHash clears it and
   * rebuilds it from the server answer.
   */
  public static Hashtable<String, ArrayList<String>> dbEnhHash = new Hashtable<String, ArrayList<String>>();
  public static boolean isMaster = false;
  public static String emailStr;
  public static String reconkey;
  public static String privStr;
  public static String rolesStr;
  public static String namnStr;
  public static String tempStr;
  public static Privileges privileges = new Privileges();
  public static Roles roles = new Roles();

  /**
   * track follows the tracking checkbox through resizeInfoPanel. addInfoText appends to trackStr
   * and raises trackUpd, and the Swing timer copies trackStr into the info pane on its next tick,
   * so callers never write to the text pane themselves.
   */
  public static boolean track = false;
  public static boolean trackUpd = false;
  public static boolean enableOut = false; // enable out
  public static String trackStr = "";

  public static Font mF2;
  public static Font mF3;
  public static Font mF8;
  public static Font mF9;
  public static Font mF10;
  public static Font mF9b;
  public static Font mF10b;

  /**
   * Created in init as Courier 9 bold, Courier 9 italic and Courier 8 normal, all black.
   */
  public static com.itextpdf.text.Font pdf_f1;
  public static com.itextpdf.text.Font pdf_f2;
  public static com.itextpdf.text.Font pdf_f3;

  /**
   * Stays false until makeGUI has finished, so stateChanged ignores the change events fired while
   * the first tab is added.
   */
  boolean isInit = false;
  /**
   * Index of the tab last entered; appTabChanged calls leave on it before it calls enter on the
   * newly selected tab.
   */
  public int _curTabSel = 0;
  
  public static ThreadGroup thGroup;
  public static LoginThread loginThread;
  public static long lastAction;
  public RandomAccessFile pref; // for prefs
  /**
   * Built by readPrefs as the home directory plus the preferences file name; savePrefs opens the
   * same path again for writing.
   */
  public String prefStr; // path + prefs filename
  public static Dimension screensize;
  /**
   * Screen height divided by 1080, e.g. 1.0 on a 1080-pixel screen and about 1.333 on a 1440-pixel
   * screen.
   */
  public static float screenScaling;

  /**
   * Swedish until login_setLanguage replaces it; the localize helpers read it at each call, so
   * they follow the change.
   */
  public static R_string lang = new R_string("SE");
  public static boolean hasLocalLanguage = false;
  /**
   * Raw bytes of the local language file, loaded only when the "Local" language is first chosen.
   */
  public static byte[] localLanguageArray = null;
  static Hashtable<String, String> translate = null;

  public static Hashtable<String, String> emailList = new Hashtable<String, String>();
  public Timer t;
  /**
   * Tick counter of the Swing timer; reset to zero after each message poll.
   */
  public static int tCc;

  public static String startpath = "";

  // headline
  public JTabbedPane mAppTab;
  /**
   * Status fields along the bottom edge of the window. tS1 shows the connection state and is
   * written by cancelLogin, clearConnectInfo and setText with the "CONNECTION" target.
   */
  public static JTextField tS1, tS2, tS3, timeLeft;
  public JLabel mJavaVersion;
  public JLabel mStartPath;
  public static boolean isYaswaLogin = false;

  private rasPanel wtxPanel;
  private Panel mInfoPanel;
  private JTextPane mInfo;
  private ScrollPane mInfoScrollPane;
  private rCheckBox mTrack, mHist; 
  private JButton mShowTrack;
  private JButton mJavaControl;
  public SponsorsPanel sponsorsPanel;
  public AnnonsPanel annonsPanel;

  public static NTxVantelista ntxVL;

  /**
   * Hidden and set to null by clearConnectInfo when the connection info is reset.
   */
  public static DCDrapportDialog mDcdW = null;
  public static SaveDialog saveDialog = new SaveDialog();
  
  BufferedImage checkicon = null;

  public static BufferedImage flikImage;
  public static BufferedImage virusImage;
  public static BufferedImage HLAimage;
  /**
   * app constructor
   */
  public App()
  {
    mApp = this; // static self reference

    // Defaults to a "wtx" folder under the home directory. If the folder cannot be created, or the
    // test write fails, the home directory itself is used.
    wtxDir = homeDir + pathSeparator() + "wtx";
    try {
      File tDir = new File(wtxDir);
      if (!tDir.exists())
          tDir.mkdir();
      if (!tDir.exists())  {
        wtxDir = homeDir;
      }
      else { // TEST path access using txt file.
        // Writing a small file checks that the folder is writable; an IOException here falls back
        // to the home directory and keeps the message in errorStr.
        String pathstr = wtxDir + pathSeparator()+"test.txt";
        Path path = Paths.get(pathstr);
        Files.write(path, "TEST".getBytes(StandardCharsets.UTF_8));
      }
  }
    catch (IOException e1) {
      errorStr = e1.toString();
      wtxDir = homeDir;
    }

  // The server name is what readPrefs, savePrefs and getEmails compare loginData.server against.
  serverList = new ArrayList<ServerData>();   // ServerData contains IpAdr, ServerName
  ServerData sd = new ServerData("RC Syd", "db.server.example", 443, 2, "addpro", false);
  serverList.add(sd);
  sd = new ServerData("Test Zone", "test.server.example", 6215, 2, "strato", false);
  serverList.add(sd);

  try {
    startpath = new File(".").getCanonicalPath();
    // True only when the canonical start directory contains a specific installation folder path.
    isStandalone = startpath.contains("Example Company AB\\wTxApplet8");
    // Start path, Java home and class path separated by newlines.
    startInfo = startpath + '\n';
    startInfo +=System.getProperty("java.home") + '\n'+ '\n';
    startInfo +=System.getProperty("java.class.path") + '\n';
  }
  catch (IOException e) {
    e.printStackTrace();
  }


  // The service URL can be overridden with the ipify.url system property. Connect and read each
  // time out after five seconds, which bounds how long startup waits; on any failure ipadr keeps
  // "Unknown" and the error is printed only when enableOut is set.
  try { // get IP adr
      // call the url
      String ipServiceUrl = System.getProperty("ipify.url", "https://api.ipify.org");
      web: {
          URL url = new URL(ipServiceUrl);
          HttpURLConnection con = (HttpURLConnection) url.openConnection();
          con.setRequestMethod("GET");
          con.setConnectTimeout(5000); // 5000 milliseconds = 5 seconds
          con.setReadTimeout(5000);
          BufferedReader reader = new BufferedReader(new InputStreamReader(con.getInputStream()));
          ipadr = reader.readLine();
      }
  } catch (MalformedURLException | ProtocolException e1) {
      out(e1.toString());
  } catch (IOException e1) {
      out(e1.toString());
  }
  
  // init runs inside the constructor, so the whole GUI, the login thread and the timer exist
  // before new App() returns.
  init();
  }

  // ----------------------------------------------- init
  /**
   * app init
   */
  public void init()
  {
    // On any system other than Windows, a message is shown first; on macOS the mac GUI flag is
    // also set before any component is built.
    if (!myOS.substring(0, 3).equals("win"))
    {
      JOptionPane.showMessageDialog(null, iSmartApp.getText(510,"SWE"));
      if (myOS.startsWith("mac os"))
          gui.isMacGui = true;
    }
    // Preferences are read before makeGUI because the bottom status field shows loginData.server.
    readPrefs();
    
    screensize = Toolkit.getDefaultToolkit().getScreenSize();
    // For example, a 2160-pixel-high screen gives 2.0, so every scaled size doubles.
    screenScaling = (float) (screensize.getHeight() / 1080);

    try {
      checkicon = ImageIO.read(getClass().getResource("/img/icon.png"));
    } catch (Exception e) { 
      db.message(e.toString());
    }

    // Style 0 is plain and 1 is bold; sizes pass through scale, so at 1.333 a size of 10 becomes
    // 13.
    mF2 = new Font("Verdana", 0, scale(10));
    mF3 = new Font("Verdana", 0, scale(8));
    mF8 = new Font("Verdana", 0, scale(8));
    mF9 = new Font("Verdana", 0, scale(9));
    mF10 = new Font("Verdana", 0, scale(10));
    mF9b = new Font("Verdana", 1, scale(9));
    mF10b = new Font("Verdana", 1, scale(10));

    // Menus are given their texts and then dimmed, so login-dependent items stay disabled until a
    // connection is made.
    getMachineId();
    mMenus = new Menus();
    mMenus.setMenuTexts();
    mMenus.dimMenus(false);

    pdf_f1 = FontFactory.getFont(FontFactory.COURIER, 9, BaseColor.BLACK);
    pdf_f1.setStyle(com.itextpdf.text.Font.BOLD);
    pdf_f2 = FontFactory.getFont(FontFactory.COURIER, 9, BaseColor.BLACK);
    pdf_f2.setStyle(com.itextpdf.text.Font.ITALIC);
    pdf_f3 = FontFactory.getFont(FontFactory.COURIER, 8, BaseColor.BLACK);
    pdf_f3.setStyle(com.itextpdf.text.Font.NORMAL);
    
    // The GUI is built before the three images are loaded; a missing image leaves its field null.
    makeGUI();  // create GUI
    flikImage = getImage("watermark.png");
    HLAimage = getImage("HLA.png");
    virusImage = getImage("covid19.png");

    lastAction = System.currentTimeMillis();

    // The login thread starts only after the GUI exists. The timer started next begins polling
    // only once LoginThread.islogin is set.
    thGroup = new ThreadGroup("iSmartThreads");
    loginThread = new LoginThread(thGroup, "loginThread");
    loginThread.setPriority(Thread.NORM_PRIORITY);

    loginThread.start();

    startTimer();
  }

  public void startTimer()
  {
    // Fires every 200 ms after a one-second initial delay; the action runs on the event dispatch
    // thread, so it may update Swing components directly.
    t = new Timer(200, null);
    t.setInitialDelay(1000); // This will delay the execution by 1 sec
    t.addActionListener(new AbstractAction() {
      private static final long serialVersionUID = 2570974645120220083L;

      @Override
      public void actionPerformed(ActionEvent arg0) // runs every 200ms
      {
        if (trackUpd) {
          trackUpd = false;
          mApp.mInfo.setText(trackStr);
        }
        // The counter also grows while logged out, so the first poll after login can come on the
        // very next tick.
        tCc ++;
        // poll server messages only every 50 ticks while logged in
        if (!LoginThread.islogin || tCc <= 50)
          return;
        // Polling therefore happens on every 51st tick, about every 10.2 seconds.
        tCc = 0;
        LoginThread.dontmarkasaction = true;
        String s = sendDatabase("select * from PU.dbo.wtx_message");
        db _db = new db(s);
        int rows = _db.countRows();
        // Only rows whose field 1 is zero are handled, and field 3 holds the message text. An
        // empty text removes the red info menu; a non-empty one creates the menu once and changes
        // its text, with a message box, only when the text differs.
        for (int i = 0; i < rows; i ++) {
          int no = _db.getFieldInt(i, 1);
          if (no == 0) {
            String ps = _db.getField(i, 3).toUpperCase();
            ps = db.restoreMacString(ps);
            if (ps.length() == 0) {
              if (mMenus.infoMenu != null) {
                mMenus.removeMenuFromBar(mMenus.infoMenu);
                mMenus.infoMenu = null;
              }
              continue;
            }
            if (mMenus.infoMenu == null) {
              mMenus.infoMenu = new JMenu("");
              mMenus.infoMenu.setFont(mF10);
              mMenus.infoMenu.setForeground(Color.RED);
              mMenus.addMenuToBar(mMenus.infoMenu);
            }
            if (!ps.equals(mMenus.infoMenu.getText())) {
              mMenus.infoMenu.setText(ps.toUpperCase());
             db.message("App1 "+ps);
            }
          }
        }
      }
    });
    t.start();
  }

  /**
   * Setting t to null makes a second call a no-op.
   */
  public void stopTimer()
  {
    if (t != null)
      t.stop();
    t = null;
  }

  /**
   * Called from windowClosing because the frame uses DO_NOTHING_ON_CLOSE. Exit stops if any tab
   * refuses; otherwise the timer and socket are closed before the JVM exits.
   */
  public static void onExit()
  {
	if (!scanAppTabExiting())
      return;

    mApp.stopTimer(); // removes timer
    loginThread.socket_close();
    System.exit(0);
  }
  
  /**
   * Runs a platform command and keeps its output as the machine id.
   */
  public void getMachineId() {
    String command = "";

      if (myOS.indexOf("win") != -1) {
          command = "powershell.exe (Get-CimInstance Win32_ComputerSystemProduct).UUID";
          // Error output is merged into standard output, so any error text also ends up in the
          // buffer.
          ProcessBuilder processBuilder = new ProcessBuilder("cmd.exe", "/c", command);  
          processBuilder.redirectErrorStream(true);
          
          try {
            StringBuffer buf = new StringBuffer();
            Process process = processBuilder.start();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
              String line;
              while ((line = reader.readLine()) != null) 
                  buf.append(line);
            }
          // A non-zero exit code is reported, but the collected output is still stored as
          // machineId.
          int exitCode = process.waitFor();
          if (exitCode != 0) {
            db.message("Failed exit code");
          }
          machineId = buf.toString();
          } catch (IOException | InterruptedException e) {
            db.message(e.toString());
          }
      }
      else if (myOS.indexOf("mac") != -1) { //macOS
          command = "system_profiler SPHardwareDataType | awk '/UUID/ { print $3; }'"; // hardware uuid
          try {
            Process serNumProcess = Runtime.getRuntime().exec(command);
            BufferedReader sNumReader = new BufferedReader(new InputStreamReader(serNumProcess.getInputStream()));
            StringBuffer output = new StringBuffer();
            String line = "";
            while((line = sNumReader.readLine())!= null){
              	output.append(line + '\n');
            }
            // The first output line is dropped. If the text "Hardware UUID:" is found after the
            // start, the 14 characters of that label are skipped and only the rest of that line is
            // kept.
            machineId = output.toString().substring(output.indexOf("\n"),output.length()).trim();
            int z = machineId.indexOf("Hardware UUID:");
            if (z > 0) {
              machineId = machineId.substring(z + 14);
              z = machineId.indexOf('\n');
              if (z > 0) 
                machineId = machineId.substring(0, z).trim();
            }
          } catch (Exception e) {
            db.message(e.toString());
          }
          }
      else {//other OS
        db.message("OS: "+myOS + " Could not retrieve machine UUID");
      }
  }
  
  
  /**
   * Multiplies by screenScaling and truncates: at 1.333, scale(10) is 13 and scale(86) is 114.
   */
  public static int scale(int x)
  {
    float f = screenScaling * x;
    return (int) f;
  }

  /**
   * Inverse of scale, also truncating, so a round trip can lose one: at 1.333, undoScale(13) gives
   * 9, not 10.
   */
  public static int undoScale(int x)
  {
    float f = x / screenScaling;
    return (int) f;
  }

  /**
   * True when the local language file exists directly in the home directory.
   */
  public static boolean checkLocalLanguage()
  {
	  String s = homeDir + (myOS.indexOf("win") >= 0 ? "\\" : "/");
	  s += "wtx_localLanguage.txt";
	return Files.exists(Paths.get(s));
  }
  
  /**
   * Reads the whole file into localLanguageArray. A missing file leaves the array as it was, and a
   * read error only shows a message.
   */
  public static void getLocalLanguage()
  {
    String s = homeDir + (myOS.indexOf("win") >= 0 ? "\\" : "/");
    s += "wtx_localLanguage.txt";
    if (!Files.exists(Paths.get(s)))
    	return;
    try
	{
      RandomAccessFile pref = new RandomAccessFile(s, "r");
      localLanguageArray = new byte[(int)pref.length()];
      pref.readFully(localLanguageArray);
      pref.close();
	} catch (IOException e)
	{
      db.message("reading local language: "+e.toString());
	}
  }
  
  public static String localize(String s)
  {
    return lang.get(s);
  }

  public static String localize(R_string.R r)
  {
    return lang.get(r);
  }

  public static String localize(String s, int field)
  {
    return lang.get(s,field);
  }

  public static String localize(R_string.R r, int field)
  {
    return lang.get(r,field);
  }

  public static String getLabelFromLocalized(String s)
  {
    return lang.getLabel(s);
  }
  
  /**
   * Selects the last tab; this also fires stateChanged and so leave and enter on the panels.
   */
  public static void AppTabSetLast()
  {
	 mApp.mAppTab.setSelectedIndex(mApp.mAppTab.getTabCount() - 1);
  }
  
  
  /**
   * Each tab is selected in turn so the panel being tested is visible. Its view is unwrapped from
   * a rasScrollPane, and every view is expected to be a rasPanel. The method returns false at the
   * first OrganBalansPanel whose testData fails, leaving that tab selected.
   */
  public static boolean scanAppTabExiting()
  {
    String panTyp;
    for (int i = 0; i < mApp.mAppTab.getTabCount(); i ++)
	{
      mApp.mAppTab.setSelectedIndex(i);
      Component c = mApp.mAppTab.getComponentAt(i);
      if (c.toString().indexOf("rasScrollPane") >= 0)
        c = ((rasScrollPane)c).getView();

		panTyp = ((rasPanel)c).panelType;
		if (panTyp.equals("OrganBalansPanel"))
		{
			if (!((OrganBalansPanel) c).testData())
			  return false;
		}
	}
    return true;
  }
  
  /**
   * Acts only on NjTxRecipPanel tabs, matched by their toString. Mode 1 asks each one to update
   * its time if needed; mode 2 reloads and redraws only the panel whose curId equals value, e.g.
   * value 42 matches curId "42".
   */
  public static void scanAllAppTabPanel(String panelType, int mode, int value)
  {
	  NjTxRecipPanel npan;
	  Component c;
	  for (int i = 0; i < mApp.mAppTab.getTabCount(); i++)
	    {
	  	  c = mApp.mAppTab.getComponentAt(i);
	        if (c.toString().indexOf("rasScrollPane") >= 0)
	          c = ((rasScrollPane)c).getView();
	        if (c.toString().indexOf(panelType) >= 0)
	        {
	          if (!panelType.equals("NjTxRecipPanel"))
	        	  continue;
	          npan = (NjTxRecipPanel) c;
	          if (mode == 1)
	            npan.updateMottTidIfNeeded(); 
	          else if (mode == 2 && npan.curId.equals(String.valueOf(value)))
	          {
	            npan.getDataDesc().getData();
	            npan.showData();
	          }
	        }
	    }
  }
  
  /**
   * Finds the first tab whose view class name contains "ImportExportPanel", selects it and returns
   * a list holding its index; the list is empty when no such tab exists.
   */
  public static ArrayList<Integer> scanAllAppTabPanel(Object t)
  {
	  ArrayList<Integer> list = new ArrayList<Integer>();
	  Component c;
	  for (int i = 0; i < mApp.mAppTab.getTabCount(); i ++)
	  {
		c = mApp.mAppTab.getComponentAt(i);
	    if (c instanceof ScrollPane)
	      c = ((ScrollPane) c).getView();
	    if (c.getClass().getName().contains("ImportExportPanel"))
	    {
	      mApp.mAppTab.setSelectedIndex(i);
	      list.add(i);
	      return list;
	    }
	  }
	  return list;
  }
  

  /**
   * The view must have exactly classType after unwrapping, and only NjTxRecipPanel is searched.
   * The matching tab is selected and returned; null means no open tab has that trimmed id.
   */
  public static Object findAppTabPanelFromId(Class<?> classType, String idstr)
  {
	Component c;
    NjTxRecipPanel p;
      // test if idstr already is present
	idstr = idstr.trim();
	for (int i = 0; i < mApp.mAppTab.getTabCount(); i ++)
	{
	   c = mApp.mAppTab.getComponentAt(i);
	   if (c.getClass() == rasScrollPane.class) {
	     rasScrollPane srp = (rasScrollPane) c;
	     c = srp.getView();
	     }
	   if (c.getClass() != classType)
		 continue;
	   if (classType != NjTxRecipPanel.class)
		 continue;
	   p = (NjTxRecipPanel) c;
	   if (!p.curId.equals(idstr))
		    continue;
	   mApp.mAppTab.setSelectedIndex(i);
	   return p;
	}
	return null;
  }
  
  /**
   * Class equality is exact, so tabs holding a subclass of classType are not listed.
   */
  public ArrayList<Integer> tab_getListFromClass(Class<?> classType)
  { // return list of tabs from selected class
	ArrayList<Integer> arr = new ArrayList<Integer>();
	Component c;
	for (int i = 0; i < mApp.mAppTab.getTabCount(); i ++)
	{
	   c = mApp.mAppTab.getComponentAt(i);
	   if (c.getClass() == rasScrollPane.class) {
	     rasScrollPane srp = (rasScrollPane) c;
	     c = srp.getView();
	   }
       if (c.getClass() != classType)
         continue;
       arr.add(i);
	}
	return arr;
  } // end tab_getListFromClass

  /**
   * Returns the tab's view, unwrapped when the tab holds a rasScrollPane. JTabbedPane throws for
   * an index out of range.
   */
  public Component tab_getComponentAt(int idx)
  {
    Component c = mApp.mAppTab.getComponentAt(idx);
    if (c.getClass() == rasScrollPane.class)
    {
      rasScrollPane srp = (rasScrollPane) c;
      c = srp.getView();
    }
    return c;
  }
 
  // ----------------------------------------------- cancelLogin
  /**
   * closes the connection and resets the GUI
   *
   * @return true if ok
   */
  public static synchronized boolean cancelLogin(String mark)
  {
    out("cancelLogin-enter");
    try
    {
    	namnStr = "";
    	rolesStr = "";
    	privStr = "";
    	if (LoginThread.socket_connected)
    	  loginThread.socket_close();

      if (LoginThread.w != null)
        LoginThread.w.setVisible(false);
      if (LoginThread.loginW_2 != null)
        LoginThread.loginW_2.setVisible(false);
      // clearConnectInfo sets tS1 too, but the text set just after it is the one that stays.
      clearConnectInfo();
      mApp.annonsPanel.clearAnnonser();
      tS1.setText("Inte ansluten");
      if (mark != null)
        tS2.setText(mark);
    } catch (Exception e)
    {
      System.out.println(e.toString());
      return false;
    }
    out("cancelLogin-exit true");
    return true;
  }

  /**
   * Sends the query and compares the trimmed answer with old. An error answer, or one without
   * digits, counts as not updated. For example, old "17" and answer "18" show the update-stop
   * message and return true.
   */
  public static boolean isUpdated(String snd, String old)
  {
	snd = sendDatabase(snd);
	if (db.gotERROR(snd))
	  return false;
	if (db.removeNonNumbers(snd).length() == 0)
      return false;
    boolean b = snd.trim().equals(old);
    if (!b)
      db.message(lang.get("updateStopStr"));
    return !b;
  }

  // ----------------------------------------------- clearConnectInfo
  /**
   * clear GUI on reset or abort
   */
  private static synchronized void clearConnectInfo()
  {
    Component comp;
    while (mApp.mAppTab.getTabCount() > 1)
    {
      comp = mApp.mAppTab.getComponentAt(1);
      if (comp.toString().indexOf("rasScrollPane") != -1)
        ((rasScrollPane) comp).close();
      mApp.mAppTab.remove(1);
    }
    mMenus.dimMenus(false);
    tS1.setText(iSmartApp.getText(45,""));
    mMenus.vMenu.setText(verStr);
    loginThread.setOKdisabled();
    
    if(mDcdW != null) {
      mDcdW.setVisible(false);
      mDcdW = null;
    }
   if(iSmartApp.mNjTxUtrW != null)
	   iSmartApp.mNjTxUtrW.setVisible(false);
   
   if (StatFunc.mAdressBok != null)
     StatFunc.mAdressBok.setVisible(false);
   if (StatFunc.mBoknBokW != null)
     StatFunc.mBoknBokW.setVisible(false);
   System.gc();
  }

  /**
   * Uses request type "SQ".
   */
  public static String sendDatabase(String s)
  {
    return sendDatabase(s, "SQ");
  }

  /**
   * send query to database synchronized with other important transmissions
   *
   * @param s: db query string <br>
   * @param typ: request type <br>
   * @return answer or error
   */
  public static synchronized String sendDatabase(String s, String typ)
  {
    // Synchronized on the App class, so queries from the timer, panels and login callbacks go to
    // LoginThread one at a time.
    return LoginThread.sendDatabase(s,typ);
  }

  /**
   * Builds database code, unit and user into one string. PU is written as AD, and the unit is left
   * out when it is "mast". For example, db "MA", unit "X1", user "abc" give "MAX1abc".
   */
  public static String getFullUser()
  {
    String db1 = loginData.db.equals("PU") ? "AD" : loginData.db;
    if (!loginData.unit.equals("mast"))
      db1 += loginData.unit;
    db1 += loginData.user;
    return db.adjustMacString(db1);
  }

  /**
   * Reverse of the mapping in getFullUser: a stored AD is reported as PU.
   */
  public static String getDB()
  {
    return loginData.db.equals("AD") ? "PU" : loginData.db;
  }

  /**
   * An empty owner belongs to every non-guest. Otherwise the owner must equal the current database
   * or be one of the allowed pairs. LU data belongs to MA users, but not the other way round,
   * while HU and UP accept each other.
   */
  public static boolean testOwner(String ps, boolean isGuest)
  {
	  if (ps.length() == 0)
		return !isGuest;
	  String s = getDB();
	  if (ps.equals(s))
		  return true;
	  if (ps.equals("LU") && s.equals("MA"))
		  return true;
	  if (ps.equals("HU") && s.equals("UP"))
		  return true;
	  if (ps.equals("UP") && s.equals("HU"))
		  return true;
	  return false;
  }

  // ----------------------------------------------- readPrefs
  /**
   * app preferences <br>
   * tab separated: server, language, db, unit, user, connect mode
   */
  public void readPrefs()
  {
    String path = homeDir + (myOS.indexOf("win") >= 0 ? "\\" : "/");
    prefStr = path + "wsmart_pref.txt";
    loginData = new LoginData();
    File file = new File(prefStr);
	if (!file.exists())
	  return;
    try
    {
      pref = new RandomAccessFile(prefStr, "r");
      byte[] arr = new byte[(int) pref.length()];
      pref.readFully(arr);
      pref.close();
      rasDB db1 = new rasDB(new String(arr));
      int f = db1.countFields(0);
      String serverStr = db1.getField(0, 0);
      // A saved "Test SSL" server is read back as empty, matching savePrefs, which never writes
      // it.
      if (serverStr.equals("Test SSL"))
        serverStr = "";
      loginData.server = f > 0 ? serverStr : "";
      loginData.language = f > 1 ? db1.getField(0,1) : "";
      loginData.db = f > 2 ? db1.getField(0,2) : "";
      loginData.unit = f > 3 ? db1.getField(0,3) : "";
      loginData.user = f > 4 ? db1.getField(0,4) : "";
      langStr = loginData.language;
      String s = f > 5 ? db1.getField(0,5) : "";
      // Only digits are kept, so a field such as "1\r" becomes 1.
      s = rasDB.removeNonNumbers(s);
      conMode = s.length() > 0 ? Integer.parseInt(s) : 0;
    } catch (IOException e)
    {
      db.message("App2 "+e.toString());
      // On a read error, all login fields are reset and the language falls back to SWE.
      loginData.user = loginData.unit = loginData.db = loginData.server = "";
      loginData.language = "SWE";
      conMode = 0;
    }
  }

  /**
   * rewrites preferences file
   */
  @SuppressWarnings("deprecation")
public void savePrefs()
  {
   if (rasDB.str_equals(loginData.server, "Test SSL")) // do not save TEST
	   return;
    try
    {
      mApp.pref = new RandomAccessFile(mApp.prefStr, "rw");
      mApp.pref.writeBytes(
    	loginData.server + '\t'+
        loginData.language + '\t'+
        loginData.db + '\t'+
        loginData.unit + '\t'+
        loginData.user + '\t'+
        loginData.loginMethod + '\t');
      mApp.pref.close();
    } catch (IOException ee)
    {
      System.err.println(ee.toString());
    }
  } // end savePrefs

  
  /**
   *
   * @return boolean saying if current user is master
   */
  public static boolean isMaster()
  {
    return isMaster;
  }
  
  /**
   * Only the two named servers have lists of databases; for any other server the cleared list
   * stays empty. Each select is wrapped in \01 and \02 inside a single SQLLIST request, and
   * answers are taken back by position in DBs.
   */
  public static void getEmails()
  {
    String[] DBs;
    emailList.clear();
    String s = "SQLLIST";
    if (loginData.server.equals("Test SSL"))
    {
      DBs = new String[]{"MA", "TE"};
    }
    else if (loginData.server.equals("RC Syd"))
        DBs = new String[]{"MA", "HU", "GB", "UP", "PU"};
      else
        return;
    
    for (int i = 0; i < DBs.length; i ++)
      s += ("\01select enhet,anv,email from " + DBs[i] + ".dbo.rasAdmin where email is not null"+'\02');
    s = sendDatabase(s);
    if (db.ERROR(s, true, s))
      return;
    for (int i = 0; i < DBs.length; i ++)
    {
      String ps = db.extractSqlAnswer(s, i);
      db data = new db(ps);
      for (int j = 0; j < data.countRows(); j ++)
      {
        // The key is database, unit and user, e.g. "MA" + "X1" + "abc"; the stored value is the
        // email address.
        String s1 = DBs[i] + data.getField(j, 0) + data.getField(j, 1);
        emailList.put(s1, data.getField(j, 2));
      }
    }
    s = getDB();
    if (s.equals("AD"))
    	s = "PU";
    // emailStr is null when the current user has no entry.
    emailStr = emailList.get(s + loginData.unit + iSmartApp.getUser());
  }
  
  /**
   * @param data rows of db code followed by its units, or null to query the server
   * @return units per db
   */
  public static Hashtable<String, ArrayList<String>> updateDbEnhetHash(String data)
  {
	if (data == null)
    {
      String s = "select db,enhet from PU.dbo.wtx_enheter;";
      data = sendDatabase(s);
      if (db.gotERROR(data))
	    return null;
	}
	enhetsList = new db(data);
	dbEnhHash.clear();
	String[] rows = data.split("\r");
	ArrayList<String> enhs ;
	String db1;
	for (int i = 0; i < rows.length; i ++) {
	  if (rows[i].length() < 2)
	    continue;
	  db1 = rows[i].substring(0,2);
	  enhs = new ArrayList<String>(Arrays.asList(rows[i].substring(2).split("\t")));
	  enhs.sort(null);
	  dbEnhHash.put(db1, enhs);
	}
	return dbEnhHash;
  }
  
  /**
   * Needs enhetsList, set by updateDbEnhetHash. Uses the first row whose first field starts with
   * the code, and returns its units in stored order, not sorted. The result is empty when no row
   * matches.
   */
  public static ArrayList<String> getEnhetsList(String db1)
  {
    if (db1 == null || db1.length() == 0)
      db1 = getDB();
    ArrayList<String> retur = new ArrayList<String>();
    for (int i = 0; i < enhetsList.countRows(); i ++) {
      if (enhetsList.getField(i, 0).startsWith(db1)) {
        retur.add(enhetsList.getField(i, 0).substring(2));
        for (int j = 1; j < enhetsList.countFields(i); j ++ )
          retur.add(enhetsList.getField(i, j));
        return retur;
      }
    }
    return retur;
  }
  
  /**
   * Overwrites the file's full length with zero bytes, truncates it and then deletes it. True is
   * returned once writing finishes, and false with a message on an I/O error.
   */
  public static boolean zeroDeleteFile(String fname)
  {
	try {
	  RandomAccessFile f = new RandomAccessFile (fname, "rw");
	  f.seek(0);
	  long z = f.length();
	  byte[] b = new byte[(int)z];
	  f.write(b);
	  f.setLength(0);
	  f.close();
	  File f2 = new File(fname);
	  f2.delete();
	  return true;
	} catch (IOException e) { 
	  db.message(e.toString());
	  return false;
	}
  }
  
  /**
   * Creates or overwrites the file using the platform default charset. A write error returns
   * false, while a close error is only reported.
   */
  public static boolean makeFile(String fname, String fdata)
  {
    BufferedWriter writer = null;
    try {
      File f = new File(fname);
      writer = new BufferedWriter(new FileWriter(f));
      writer.write(fdata);
    } catch (IOException e) {
      db.message(e.toString());
      return false;
    } finally {
      try {
        if (writer != null)
          writer.close();
      } catch (IOException e) {
        db.message(e.toString());
      }
    }
    return true;
  } 

  /**
   * Anything Double.parseDouble accepts counts, so "1e3", "-0.5" and "NaN" all return true.
   */
  public static boolean isNumeric(String s)
  {
    try {
          Double.parseDouble(s);
          return true;
        } catch(NumberFormatException e){
          return false;
        }
  }

  /**
   * Adds fixed Swedish upper-case labels for common column names, overwriting existing keys; a
   * null table is ignored.
   */
  public static void addStandardTranslate(Hashtable<String, String> hash)
  {
	if (hash == null)
      return;
    hash.put("uid", "UNIKT ID");
    hash.put("id", "ID-NUMMER");
    hash.put("pnr", "PERSONNUMMER");
    hash.put("enamn", "EFTERNAMN");
    hash.put("fnamn", "FÖRNAMN");
    hash.put("enhet", "NJURENHET FÖR UPPFÖLJNING/UTREDNING");
    hash.put("status", "STATUS");
    hash.put("age", "ÅLDER");
    hash.put("blgr", "BLODGRUPP");
    hash.put("date", "DATUM");
    hash.put("avd", "VÅRDAVDELNING");
    hash.put("anv", "ANVÄNDARE");
    hash.put("tstamp", "TIDSSTÄMPEL");
    hash.put("cc", "RÄKNARE");
    hash.put("txno", "TX NUMMER");
  }
  
  
  /**
   * select file in user-defined directory and read it
   * @param dir
   * @return file content, empty if cancelled
   */
  public static String file_read(String dir)
  {
	String pathDir = System.getProperty("user.home");
    if (dir != null && dir.length() > 0)
      pathDir = (pathDir + (File.separator) + dir);
    FileDialog dialog = new FileDialog(mApp, "TEXT", FileDialog.LOAD);
    dialog.setDirectory(pathDir);
    dialog.setVisible(true);
    String path = dialog.getFile();
    if (path == null)
      return "";
    path = dialog.getDirectory() + path;
    try {
      RandomAccessFile file = new RandomAccessFile(path, "r");
      byte[] arr = new byte[(int) file.length()];
      file.readFully(arr);
      file.close();
      return new String(arr, StandardCharsets.UTF_8);
   } catch (IOException e) {
     return e.toString();
    }
  }
  
  /**
   * Save file as dialog with filedescriptor and content
   * 
   * @param fname
   * @param content
   * @param ask confirm before saving
   */
  public static void file_saveAs(String fname, String content, boolean ask)
  {
    int z;
    if (ask) {
      z = JOptionPane.showConfirmDialog(null, "Spara data som xml-fil?", lang.get("save"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      if (z != JOptionPane.YES_OPTION)
        return;
    }
    FileDialog dialog = new FileDialog(mApp, lang.get("save"), FileDialog.SAVE);
    dialog.setDirectory(System.getProperty("user.home"));
    dialog.setFile(fname);
    dialog.setVisible(true);
    String fpath = dialog.getFile();
    
    if (fpath == null)
      return ;
    fpath = dialog.getDirectory() + fpath;
    
    FileWriter fw;
    try {
      fw = new FileWriter(fpath);
      BufferedWriter w = new BufferedWriter(fw);
      w.write(content);
      w.close();
      fw.close();
    } catch (IOException e) {
       db.message(e.toString());
    }
    return;
  }

  /**
   * read iidp11.dll resource
   */
  public byte[] file_readNetIdDLL()
  {
    LoginThread.out("--iidp11.dll:");
    String s = "iidp11.dll";
    String respath = "/ismart/" + s;
    InputStream input = this.getClass().getResourceAsStream(respath);
    if (input == null) {
      respath = '/' + s;
      input = this.getClass().getResourceAsStream(respath);
    }
    if (input == null)
      return null;
    LoginThread.out("----resource path: " + respath);
    try {
      int z = input.available();
      byte[] b = new byte[z];
      new DataInputStream(input).readFully(b);
      LoginThread.out("----bytes read: " + String.valueOf(z));
      return b;
    } catch (Exception e) {
      LoginThread.out("----" + e.toString() + System.lineSeparator());
    return null;
  }
  }

  /**
   * build main window GUI
   */
  public void makeGUI()
  {

    // A global dispatcher records whether W, P, F8 or F12 is held, locking on IsKeyPressed.class.
    // It returns false so every key event still reaches the focused component; login reads the F12
    // flag.
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
      @Override
      public boolean dispatchKeyEvent(KeyEvent ke) {
        synchronized (IsKeyPressed.class) {
          switch (ke.getID()) {
          case KeyEvent.KEY_PRESSED:
            if (ke.getKeyCode() == KeyEvent.VK_W)
                IsKeyPressed.Wpressed = true;
            else  if (ke.getKeyCode() == KeyEvent.VK_P)
                IsKeyPressed.Ppressed = true;
            else if (ke.getKeyCode() == KeyEvent.VK_F8)
                IsKeyPressed.F8pressed = true;
            else if (ke.getKeyCode() == KeyEvent.VK_F12)
                IsKeyPressed.F12pressed = true;
            break;
          case KeyEvent.KEY_RELEASED:
            if (ke.getKeyCode() == KeyEvent.VK_W)
              IsKeyPressed.Wpressed = false;
            else  if (ke.getKeyCode() == KeyEvent.VK_P)
              IsKeyPressed.Ppressed = false;
            else if (ke.getKeyCode() == KeyEvent.VK_F8)
                IsKeyPressed.F8pressed = false;
            else if (ke.getKeyCode() == KeyEvent.VK_F12)
                IsKeyPressed.F12pressed = false;
            break;
          }
          return false;
        }
      }
    });
    setLayout(null);
 
    // The window is 75% of the screen height and 1.77 times that wide, e.g. 810 by 1433 on a
    // 1080-pixel screen. Absolute layout is used throughout.
    int y = (int) ((int)screensize.getHeight()*0.75);
    int x = (int) (y * 1.77);

    setSize(x, y);
    gui.centerOnScreen(this);
    setResizable(false);
    setVisible(true);
    // Closing the window does nothing by itself; the listener passes control to onExit, which may
    // refuse.
    setDefaultCloseOperation(javax.swing.JFrame.DO_NOTHING_ON_CLOSE);
    addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent we) {
        onExit();
      }
    });

    // The tab pane leaves 86 scaled pixels at the bottom for the status fields.
    mAppTab = rasDB.makeJTabbedPane(scale(5), 0, getWidth() - scale(10), getHeight() - scale(86), mF9, this);
    mAppTab.addChangeListener(this);
    makeWtxPanel();

    tS1 = gui.makeJTextField(scale(5), mAppTab.getHeight() + scale(2), scale(200), scale(18), mF9, false, this, null, null);
    tS1.setText("Not connected");
    tS2 = gui.makeJTextField(scale(205), mAppTab.getHeight() + scale(2), mAppTab.getWidth() - scale(445), scale(18), mF9, false, this, null, null);
    tS2.setText("");
    tS3 = gui.makeJTextField(mAppTab.getWidth() - scale(240), mAppTab.getHeight() + scale(2), scale(235), scale(18), mF9, false, this, null, null);
    tS3.setHorizontalAlignment(SwingConstants.RIGHT);
    tS3.setText("Example Company AB     Org.nr: 000000-0000    ");
    // Overrides the earlier text so the status shows the server read from the preferences.
    tS1.setText("Inte ansluten " + loginData.server);
    timeLeft = gui.makeJTextField(mAppTab.getWidth() - scale(60), 0, scale(40), scale(15), mF9, false, this, null, null);
    timeLeft.setHorizontalAlignment(SwingConstants.RIGHT);

    mApp.resizeInfoPanel();
    // Set last, after the Information tab exists, so stateChanged starts handling tab changes only
    // from here.
    isInit = true; // enable change listener
  }
  
  /**
   * Builds the Information tab that clearConnectInfo always keeps: background image, header logo,
   * sponsor and advert panels, the info panel with its checkboxes, and version labels.
   */
  public void makeWtxPanel()
  {
    wtxPanel = new rasPanel(0, 0, mAppTab.getWidth(), mAppTab.getHeight() - 1, null, null, 'n', null, null);
    BufferedImage bgImg;
    try {
      bgImg = ImageIO.read(getClass().getResource("/img/monet1.png"));
      if (bgImg != null) {
        bgImg = gui.scaleBufferedImage(bgImg, wtxPanel.getWidth(), wtxPanel.getHeight());
        wtxPanel.setBgImage(bgImg);
      }
    } catch (IOException e) {
      System.out.println(e.toString());
    }
      // header logo is loaded in the background
      new Thread(() -> {
      BufferedImage image = null;
      try {
        image = ImageIO.read(getClass().getResource("/img/header.png"));
        image = gui.scaleBufferedImage(image, screenScaling);
        ImageIcon icon = new ImageIcon(image);
        JLabel picLabel = new JLabel();
        picLabel.setIcon(icon);
        picLabel.setBorder(null);
        picLabel.setLocation(scale(20), scale(15));
        picLabel.setSize(icon.getImage().getWidth(null), icon.getImage().getHeight(null));
        picLabel.setVisible(true);
        wtxPanel.add(picLabel);
        wtxPanel.updateUI();
      } catch (IOException e1) {
        db.message("App3 CATCH "+e1.toString()); 
      }
      }).start();

    sponsorsPanel = new SponsorsPanel(scale(25), scale(135));
    wtxPanel.add(sponsorsPanel);
    annonsPanel = new AnnonsPanel(mAppTab.getWidth() - scale(630), scale(5));
    wtxPanel.add(annonsPanel);

    mInfoPanel = gui.makePanel(scale(5), 0, mAppTab.getHeight() - scale(90), scale(100), null, this, ' ', null);
    mInfoPanel.setOpaque(false);
    
    mInfo = new JTextPane();
    mInfo.setFont(mF9);
    mInfo.setEditable(false);

    mInfoScrollPane = new ScrollPane(mInfo);
    
	mInfoScrollPane.scaleBars(screenScaling);
    mInfoScrollPane.setLocation(0, scale(20));
    // Starts with zero size; resizeInfoPanel gives it its real size.
    mInfoScrollPane.setSize(0, 0);
    mInfoScrollPane.setEnabled(true);
    mInfoPanel.add(mInfoScrollPane);
    mTrack = new rCheckBox("spårning", mF9, screenScaling);
    mTrack.setIcons(new BufferedImage[]{checkicon});
    mTrack.localize(mInfoPanel, scale(5), 1);
    mTrack.setEnabled(true);
    mTrack.setOpaque(false);
    // Switching tracking shows plain text, resizes the panel and adds a header line, which appears
    // only when tracking is now on.
    mTrack.addActionListener(e -> {
      mApp.mInfo.setContentType("text/plain");
      resizeInfoPanel();
      App.addInfoText(verStr + "  Ip-adress: " + ipadr+System.lineSeparator());
    });
    mHist = new rCheckBox("versionshistorik", mF9, screenScaling);
    mHist.setIcons(new BufferedImage[]{checkicon});
    mHist.localize(mInfoPanel, mTrack.getWidth() + 10, 1);
    mHist.setEnabled(true);
    mHist.setOpaque(false);
    mHist.addActionListener(e -> showAppHistory());
    mShowTrack = gui.makeJButton("Fil", mHist.getWidth() + mHist.getX() + scale(25), 2, scale(50), scale(16), mF9, false, mInfoPanel, null, null);
    // Saves the shown text to a temporary file: .txt while tracking is selected, otherwise .htm
    // for the HTML version history.
    mShowTrack.addActionListener(e -> showTrackFile(mInfo.getText(), !mTrack.isSelected()));

    wtxPanel.add(mInfoPanel);
    
    String ps = System.getProperty("java.runtime.version");
    String p1 = "Java runtime version: ";
    // For example "1.8.0_291-b10" becomes "1.8.0 update 291 build 10". A version without an
    // underscore adds nothing after the label.
    int z = ps.indexOf('_');
    if (z > 0) {
      p1 += ps.substring(0, z) + " update ";
      int z2 = ps.indexOf("-b", z);
      if (z2 > 0)
        p1 += ps.substring(z + 1, z2)+" build "+ ps.substring(z2 + 2);
      else
        p1 += ps.substring(z + 1);
    }
    p1 += "  OSarch: "+ osArch;
    p1 += "    "+System.getProperty("os.name")+" version "+System.getProperty("os.version");

    int x = scale(40);
    mJavaVersion = gui.makeJLabel(p1, x, scale(75), -1, scale(18), mF10b, true, wtxPanel, null);
    mStartPath = gui.makeJLabel("Startpath: " + startpath + "  Ip-adress: " + ipadr, x = scale(40), scale(95), scale(750), scale(18), mF10b, true, wtxPanel, null);
    // Added as the first tab, index 0, which clearConnectInfo never removes.
    mAppTab.addTab("Information", null, wtxPanel, "Tooltip");
  }
  
  /**
   * Tries /src/img/ first, then /img/; returns null when the image is missing or unreadable.
   */
  public BufferedImage getImage(String img)
  {
    BufferedImage image = null;
    URL url = null;
    url = getClass().getResource("/src/img/"+img);
    if (url == null)
        url = getClass().getResource("/img/"+img);
    if (url != null) {
      try {
        image = ImageIO.read(url); } 
      catch (IOException e) { image = null; } 
    }
    return image;
  }
  
  /**
   * Does nothing unless tracking is on; otherwise it appends one line and leaves showing it to the
   * timer.
   */
  public static void addInfoText(String s)
  {
	if (!track)
      return;
	trackStr += (s + '\n');
	trackUpd = true;
  }
  /**
   * Builds HTML from a resource file with title, version and end-of-version markers. The first
   * line after each version marker becomes the version heading, and each later row is listed with
   * a "--" prefix.
   */
  private void showAppHistory()
  {
    resizeInfoPanel();
    mApp.mInfo.setContentType("text/html");
    
    InputStream input = getClass().getResourceAsStream("/img/vers.txt");
    String s = new BufferedReader(new InputStreamReader(input)).lines().collect(Collectors.joining("\n"));
    
    String titleStr = "§TITLE";
    String versionStr = "§VERSION";
    int z1 = 0, z2 = 0, z3;
    StringBuffer buf = new StringBuffer();  
    if ((z1 = s.indexOf(titleStr)) != -1) {
      buf.append("<style=\"font-family:verdana\" style=\"font-size:11px\">");
      buf.append("<B>Historik versionsuppdateringar wTxApplet8</B>");
      z1 = titleStr.length();
      }
  
    while((z1 = s.indexOf(versionStr, z1)) != -1) {
      z2 = s.indexOf("§ENDVERSION",z1);
      if (z2 > z1) {
        String ps = s.substring(z1 + versionStr.length(), z2);
        if ((z3 = ps.indexOf('\n')) != -1) {
          buf.append("<P style=\"font-family:verdana\" style=\"font-size:10px\">");
          String pps = ps.substring(0, z3).trim();
          buf.append("<B>Version " + pps+"</B>");
          ps = ps.substring(z3).trim();
          }
        String[] rows = ps.split("\n");
        if (rows.length > 0) {
          buf.append("<BR style=\"font-family:verdana\" style=\"font-size:9px\">");
          for (int k = 0; k < rows.length; k++)
            buf.append("--"+rows[k]+"<BR>");
          }
        }
      // Resumes after the end marker, whose length is 11 characters.
      z1 = z2 + 11;
      }
    // Font sizes in the HTML are scaled to the screen before display.
    mApp.mInfo.setText(scaleFontSize(buf.toString(), screenScaling));
  }

  /**
   * Only whole pixel sizes from 6 to 30 are rewritten, and a scale of exactly 1 returns the text
   * unchanged. At 0.75, for instance, 10px becomes 7px.
   */
  private static String scaleFontSize(String s, float scale)
  {
       if (scale == 1.0)
           return s;
       // Sizes are replaced from 30 down to 6 when the scale is above 1, and from 6 up to 30
       // when it is below 1, so a value produced by one replacement is not rescaled again.
       // For example, at 1.333 the 11px pass yields 14px, and the 14px pass has already run.
       for (int j = 0; j < 25; j ++) {
           int i = scale > 1 ? 30 - j : 6 + j;
           String s1 = "font-size:" + String.valueOf(i)+"px";
           int z = (int)(scale * i);
           String s2 = "font-size:" + String.valueOf(z)+"px";
           s = s.replace(s1, s2);
       }
       return s;
  }
  
  /**
   * Expands the info panel to 300 scaled pixels at the bottom while tracking or history is
   * selected; otherwise it is a 22-pixel strip showing only the controls. Each checkbox is
   * disabled while the other is selected, and the scroll pane fills the panel except 25 pixels for
   * the control row.
   */
  public void resizeInfoPanel()
  {
    track = mTrack.isSelected();
    mInfo.setText("");  
    mHist.setEnabled(!mTrack.isSelected());
    mTrack.setEnabled(!mHist.isSelected());
    boolean big = track || mHist.isSelected();
    mShowTrack.setEnabled(big);
    int h = big ? scale(300) : scale(22);
    int y = big ? wtxPanel.getHeight() - scale(300) : wtxPanel.getHeight() - scale(30);
    
    mInfoPanel.setSize(mInfoPanel.getWidth(), h);
    mInfoPanel.setLocation(mInfoScrollPane.getX(), y);
    Dimension dim = mInfoPanel.getSize(getSize());
    mInfoScrollPane.setSize(dim.width, dim.height - scale(25));
    wtxPanel.updateUI();
  }
 
  /**
   * Backslash on Windows, slash elsewhere, by the same test as myOS checks in other methods.
   */
  public static String pathSeparator()
  {
    return (myOS.indexOf("win") >= 0 ? "\\" : "/");
  }
  public static void showTempFile(String fContent, String ext)
  // ext is file extension i.e. ".csv"
  {
    // A null extension means nothing is written; a missing dot is added, so "csv" becomes ".csv".
    // The file is removed when the JVM exits and is opened with the desktop's default application.
    if (ext == null)
      return;
    if (!ext.startsWith("."))
      ext = "."+ext;
    try {
      File temp = File.createTempFile("wtx_temp_", ext);
      temp.deleteOnExit();
      FileWriter fileoutput = new FileWriter(temp);
      BufferedWriter buf = new BufferedWriter(fileoutput);
      buf.write(fContent);
      buf.flush();
      buf.close(); // closing buffer in the end
      fileoutput.close();
      //run opener
      Desktop.getDesktop().open(temp);
    } catch (IOException e) {
      db.message(e.toString());
    }
  }

  public static void showTrackFile(String fContent, boolean isHtml)
  {
	// Empty content is not written.
	if (fContent.length() == 0)
      return;
	String ext = isHtml ? ".htm" : ".txt";
	try {
	  File temp = File.createTempFile("7f957e_temp__track_",ext);
	  temp.deleteOnExit();
	  FileWriter fileoutput = new FileWriter(temp);
	  BufferedWriter buf=new BufferedWriter(fileoutput);
	  buf.write(fContent);
	  buf.flush();
	  buf.close();
	  fileoutput.close();
	  Desktop.getDesktop().open(temp);
	} catch (IOException e) {
	  e.printStackTrace();
	}
  }

  public void appTabChanged()
  {
    int no = mAppTab.getTabCount();
    // The previous index can exceed the tab count after tabs were removed; in that case no leave
    // is called.
    if (_curTabSel < no) {
        Component c = mAppTab.getComponentAt(_curTabSel);
        // Types are recognised from the default toString, which starts with the class name.
        if (c != null && c.toString().startsWith("obdeRio.rasScrollPane")) {
          ((rasScrollPane) c).leave();
        }
        else if (c != null && c.toString().startsWith("obdeRio.rasPanel")) {
          ((rasPanel) c).leave();
        }
      }
    _curTabSel = mAppTab.getSelectedIndex();
    Component c = mAppTab.getComponentAt(_curTabSel);
    if (c != null && c.toString().startsWith("obdeRio.rasScrollPane")) {
      ((rasScrollPane) c).enter();
      }
    else if (c != null && c.toString().startsWith("obdeRio.rasPanel")) {
      ((rasPanel) c).enter();
      }
  }

  @Override
  public void stateChanged(ChangeEvent e) 
  {
    if (!isInit)
      return;
    if (e.getSource() == mAppTab) {
      appTabChanged();
      }
  }

  @Override
  public void actionPerformed(ActionEvent e) {
	// Opens the Java control panel executable under java.home with a Windows-style path.
	if (e.getSource() == mJavaControl) { // open java control panel
      try {
        final String javaHome = System.getProperty("java.home");
        File f = new File(javaHome + "\\bin\\javacpl.exe");
        Desktop.getDesktop().open(f);
        } 
      catch (IOException e1) {
        e1.printStackTrace();
      } 
     }
   return;
   }
  
  // ----------------------------------------------- out
  /**
   * @param s: String to print
   * when enableOut = false, no printing to out channel
   */
  public static void out(String s)
  {
	// Output is suppressed unless enableOut is set.
	if (enableOut)
      System.out.println(s);
  }

  @Override
  public String requestDatabase(String s)
  {
	return sendDatabase(s);
  }

  @Override
  public void app_gotDBanswer(String answer)
  {
		}

  @Override
  public String getYaswaReplace(String code)
  {
	return CodeSystemPanel.getYaswaReplace(code);
  }

  @Override
  public ColumnDef[] getColumnDefs(String tablename)
  {
	return rasDataDescriptor.getColumnList(tablename);
  }

  @Override
  public String getPreference(PrefsDialog.token t)
  {
	return null;
  }

  @Override
  public void closeSocket()
  {
    // Closes only when LoginThread has an SSL socket.
    if (LoginThread.socket_ssl != null)
      loginThread.socket_close();
  }

  @Override
  public void setText(String s1, String s2)
  {
    // Only the "CONNECTION" target is handled; any other target is ignored.
    if (s2.equals("CONNECTION"))
      tS1.setText(s1);
  }

  @Override
  public R_string login_setLanguage(String lang)
  {
	// Null or empty keeps the current language. An unknown name also leaves both
	// loginData.language and lang unchanged.
	if (lang == null || lang.length() == 0)
      return App.lang;
    if (lang.equals("English"))
	{
	  loginData.language = "ENG";
	  App.lang = new R_string("EN");
	}
	else if (lang.equals("Svenska"))
	{
	  loginData.language = "SWE";
	  App.lang = new R_string("SE");
	}
	else if (lang.equals("Local"))
	{
	  loginData.language = "LOC";
	  // The file is read only on first use; if it is missing, the array stays null when passed to
	  // R_string.
	  if (localLanguageArray == null)
		getLocalLanguage();
      App.lang = new R_string(localLanguageArray);
    }
	return App.lang;
  }

  @Override
  public void login_cancel()
  {
    loginThread.doCancel();
  }

  @Override
  public void login_makeSocket(ServerData serverData, LoginData loginData)
  {
	try {
      // When the streams cannot be made, the socket is closed and no database connection is tried.
      // Any exception is shown as a message.
      loginThread.socket_create(serverData.ipadr, serverData.port);
      if (!loginThread.makeStreams()) {
        loginThread.socket_close();
        return;
        }
      loginThread.makeDatabaseConnection(serverData.name, serverData.sqlserver, loginData.loginMethod);
      LoginThread.loginW_2.setSSLsocket(LoginThread.socket_ssl);
      }
	catch (Exception e) {
      db.message(e.toString());
      }
  
  }

  @Override
  public boolean login(LoginData data)
  {
    // Needs a socket made by login_makeSocket; otherwise login fails at once.
    if (!LoginThread.socket_isConnected())
       return false; // should not happen
    loginData = data;
    boolean islogin = false;
    switch (loginData.loginMethod) { // 0 - siths, 1 - ssh

    case 0: islogin = loginThread.new_siths_login(); break;
    
    // With F12 held, a code is read from a file chosen under the home "wtx" folder, or typed in
    // when the dialog is cancelled; otherwise an empty code is passed.
    case 1: String machineCode = "";
              if (IsKeyPressed.Is_F12_pressed()) {
                machineCode = file_read("wtx");
                if (machineCode.length() == 0)
                  machineCode = JOptionPane.showInputDialog("Ange kod");
              }
              islogin = loginThread.ssh_login(machineCode);
              break;

    default: db.message("Unvalid method");
    }
    // The login menu item switches between its disconnect and connect texts by the result.
    Menus.loginItem.setText(islogin ? lang.get("connect_down") : lang.get("connect_to") + "...");
    if (!islogin)
      return false;
    // Preferences are saved only after a successful login, so a failed attempt keeps the previous
    // settings on disk.
    savePrefs();
    return true;
  } // end login
    
} // end App class
