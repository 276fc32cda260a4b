/*
 * Base class for menu-item dialogs. Subclasses put their widgets into the public component lists,
 * so that dimGUI and clearGUI can reach every widget in one pass. The column array maps form items
 * to database columns and drives both the SQL builders and the findData lookups, which use the
 * same index into the rows held in mNData or mTData. Empty hook methods such as getData, idSet,
 * setClosed and doTimeTask are meant to be overridden. The window listener sends window closing to
 * setClosed, and the optional timer calls doTimeTask at a fixed rate.
 */
package ismart.base;

import ismart.app.App;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;
import java.util.Timer;

import javax.swing.ButtonGroup;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import obdeRio.rasPanel;
import obdeRio.rasTidpunkt;

import obderio.db;

//
// This is a collection of useful methods of menu item dialogs
// In particular unique_id handling, submenu handling and standard
// database field maniulations.
//
//

public class SmartDialog extends JDialog
	implements ActionListener, ItemListener, KeyListener, WindowListener
{
    private static final long serialVersionUID = 1387937708668778007L;

    /**
     * Read from the static App.mApp when the instance is created, so it holds whatever value that
     * field had at that moment.
     */
    App mApp = App.mApp;

    /**
     * The order of entries fixes the column order of the generated select, and findData and
     * findTableData depend on that same order to pick a result column. It must be set before those
     * methods run, or reading its length throws NullPointerException.
     */
    public String[] _col_array;       // interface to table
    public String mLanguage;          // current language
    private int defaultWidth;         // default dimensions
    public boolean isApplet;          // running in applet
    public JApplet parApplet;         // parent applet
    private int defaultHeight;        // default dimensions
    protected SmartDialog  mSendToW = null;  // other window for sendto
    protected rasPanel    mSendToP = null;   // panel for sendto
    /**
     * findData reads only row 0 of this, so it is meant for single-row results.
     */
    protected db          mNData;    // could hold DB data at request
    /**
     * findTableData reads this by row and column index, so it is meant for multi-row results.
     */
    protected db          mTData;    // table data
    /**
     * clearGUI does nothing until this is true, and nothing in this class sets it.
     */
    protected boolean     isInit = false;

    /**
     * Created fresh by each startTimer call and cancelled by stopTimer.
     */
    Timer t;

    /**
     * Only widgets added to these lists are dimmed or cleared by dimGUI and clearGUI.
     */
    public ArrayList<JLabel>        mLabels        = new ArrayList<JLabel>();
    public ArrayList<JTextField>    mTextFields    = new ArrayList<JTextField>();
    public ArrayList<JTextArea>     mTextAreas     = new ArrayList<JTextArea>();
    public ArrayList<JTable>        mTables        = new ArrayList<JTable>();
    public ArrayList<JButton>       mButtons       = new ArrayList<JButton>();
    public ArrayList<JCheckBox>     mCheckBoxes    = new ArrayList<JCheckBox>();
    public ArrayList<JRadioButton>  mRadioButtons  = new ArrayList<JRadioButton>();
    public ArrayList<JComboBox<String>>  mComboBoxes    = new ArrayList<JComboBox<String>>();
    public ArrayList<ButtonGroup>   mButtonGroups  = new ArrayList<ButtonGroup>();
    public ArrayList<rasPanel>      mrPanels       = new ArrayList<rasPanel>();
    public ArrayList<rasTidpunkt>   mTidpunkter    = new ArrayList<rasTidpunkt>();

    // --------------------------------
    // Constructors
    // --------------------------------
    // application with frame
    public SmartDialog(Frame par, String title)
    {
        // Owned by the frame and modeless.
        super(par, title, false);
        _init(false);
    }

    // application in applet
    public SmartDialog(JApplet wSmartApplet, String title)
    {
        // No owner is passed here, so the implicit JDialog() constructor is used.
        parApplet = wSmartApplet;
        _init(true);
    }

    // shared initialization is done here, including whether it is running
    // in an applet or as an application.

    private void _init(boolean isA)
    {
        isApplet = isA;
        mLanguage = App.langStr;
        defaultHeight = 50;
        defaultWidth = 50;
        // Registered here so that windowClosing can forward to setClosed in every subclass.
        addWindowListener(this);
    }

    // the array linking this menu's items with db fields is set

    public void setColumnArray(String[] arr)
    {
        _col_array = arr;
    }

    // this constructs the select statement to fetch this data from the database
    // the UID table must be used because patient codes and unit code must not be
    // visible to the outside. There fore the database needs to be explicitly
    // specified here in case some methods need to use data from another database
    // to get their job done.
    //
    // If the form is used in multiple instances, the id is used to identify
    // data records.

    public String makeSQLselectStr(String dbstr, String tabstr)
    {
        // Delegates with no id filter, which leaves the query ending in an open "and ".
        return makeSQLselectStr(dbstr, tabstr, false, "");
    }

    /**
     * Builds a select that joins PU.dbo.unique_id to the given table on b.uid = a.id. Example:
     * columns {"namn", "¤datum"}, database "X", table "T", unit "abc", incUid true and id "7" give
     * "select namn,convert(char(8),datum,112) from PU.dbo.unique_id b inner join X.dbo.T a on
     * b.uid=a.id and enhKod='abc' and a.id=7". When incUid is false the string ends with "and ",
     * so the caller must append a condition.
     */
    public String makeSQLselectStr(String dbstr, String tabstr, boolean incUid, String idstr)
    {
        // An empty database name means the application's current database.
        if(dbstr.length() == 0)
            dbstr = App.getDB();
        String s = "select ";
        int tot = _col_array.length;
        for(int i = 0; i < tot; i++)
        {
            String ps = _col_array[i];

            // Hack: ¤ is a flag to convert a field to a date (yyyymmdd)
            // if the field starts with this character.

            if(ps.length() > 0 && ps.charAt(0) == '\u00A4')
                ps = new StringBuilder("convert(char(8),").append(ps.substring(1)).append(",112)").toString();

            // Hack: € is a flag to convert a field to hour minute
            // if the field starts with this character.

            if(ps.length() > 0 && ps.charAt(0) == '\u20AC')
                ps = new StringBuilder("convert(char(5),").append(ps.substring(1)).append(",108)").toString();

            s += ps;
            if(i < tot - 1)
                s += ',';
        }
        s += new StringBuilder(" from PU.dbo.unique_id b inner join ").append(dbstr).append(".dbo.")
                               .append(tabstr).append(" a on b.uid=a.id and ").toString();
        // The unit filter is skipped only when the logged-in unit is "mast".
        if(!App.loginData.unit.equals("mast"))
        	s += new StringBuilder("enhKod='").append(App.loginData.unit).append("' and ").toString();
        if(incUid)
            s += new StringBuilder("a.id=").append(idstr).toString();
        return s;
    }

    /**
     * Uses the same column rewriting as makeSQLselectStr but adds no join and no filters. For
     * example, columns {"namn"} with database X and table T give "select namn from X.dbo.T".
     */
    public String makePlainSQLselectStr(String dbstr, String tabstr)
    {
        if(dbstr.length() == 0)
            dbstr = App.getDB();
        String s = "select ";
        int tot = _col_array.length;
        for(int i = 0; i < tot; i++)
        {
            String ps = _col_array[i];

            // Hack: ¤ is a flag to convert a field to a date (yyyymmdd)
            // if the field starts with this character.

            if(ps.length() > 0 && ps.charAt(0) == '\u00A4')
                ps = new StringBuilder("convert(char(8),").append(ps.substring(1)).append(",112)").toString();

            // Hack: € is a flag to convert a field to hour minute
            // if the field starts with this character.

            if(ps.length() > 0 && ps.charAt(0) == '\u20AC')
                ps = new StringBuilder("convert(char(5),").append(ps.substring(1)).append(",108)").toString();

            s += ps;
            if(i < tot - 1)
                s += ',';
        }
        s += new StringBuilder(" from ").append(dbstr).append(".dbo.").append(tabstr).toString();
        return s;
    }

    // used for automatic call after setting select id
    // to allow for repositioning on selected record when
    // a record has been changed. Automatically run after select.
    // Empty for this application; derive to give behavior to it.
    public void idSet(String id, boolean tableCreated)
    {
    }

    // used for automatic call after "t" changes
    public void tidpChanged(rasTidpunkt p)
    {
    }

    // overriden to call functions that give data to display
    public void getData(int z)
    {
    }

    // fetch a data element based on field description. This allows selection
    // of the most appropriate element of a one-table one-row db's data
    public String findData(String colname)
    {
        int i;
        // This compares colname with the raw array entry, including any ¤ or € prefix, and stops
        // at the first match, which leaves i as the column index.
        for(i = 0; i < _col_array.length; i++)
        {
            String ps = _col_array[i];
            if(colname.equals(ps))
                break;
        }
        // A name that is not found gives "" rather than an error.
        if(i == _col_array.length)
            return "";
        // Needs mNData to be loaded and to have at least one row.
        return mNData.getField(0, i);
    }

    // fetch a data element based on field description. This allows selection
    // of the most appropriate element of a one-table multiple-row db's data
    public String findTableData(String colname, int row)
    {
        int i;
        for(i = 0; i < _col_array.length; i++)
        {
            String ps = _col_array[i];
            if(colname.equals(ps))
                break;
        }
        if(i == _col_array.length)
            return "";
        // The row comes from the caller and the column from the position of the name in the array.
        return mTData.getField(row, i);
    }

    // This finds the database index of a field name (by name)
    public int findFieldIndex(String colname)
    {
        for(int i = 0; i < _col_array.length; i++)
            if(colname.equals(_col_array[i]))
                return i;
        // -1 means not found. If a name appears more than once, the first position wins.
        return -1;
    }

    // This finds the database index of a field name (by name)
    public int findFieldIndex(String colname, String[] colarray)
    {
        // Same search as above, but over an array the caller supplies.
        for(int i = 0; i < colarray.length; i++)
            if(colname.equals(colarray[i]))
                return i;
        return -1;
    }

    /**
     * Only stores the size, which takes effect the next time repositionWindow runs.
     */
    protected void setDefaultSize(int x, int y)
    {
        defaultWidth = x;
        defaultHeight = y;
    }

    // re-assigns the default size and centers the window on screen
    protected void repositionWindow()
    {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension dim = toolkit.getScreenSize();
        setSize(defaultWidth, defaultHeight);
        // Centred with integer division. For example, a 1920x1080 screen and a 400x300 default put
        // the window at (760, 390).
        setLocation(dim.width / 2 - defaultWidth / 2, dim.height / 2 - defaultHeight / 2);
    }

    // general purpose timer that can be used by all menu elements
    // for repetitive event generation.

    public void startTimer(SmartDialog par, int interval)
    {
        // The par argument is not used, because the task is always bound to this dialog.
        t = new Timer();
        // A delay of 0 runs the first tick immediately, then every interval milliseconds at a
        // fixed rate, on the java.util.Timer thread rather than the Swing event thread.
        t.scheduleAtFixedRate(new SmartDialogTimer(this), 0, interval);
    }

    public void stopTimer()
    {
        // Calling this before startTimer throws NullPointerException because t is still null. Once
        // cancelled, a Timer cannot be restarted, so startTimer must create a new one.
        t.cancel();
    }

    /**
     * Called from the timer thread, once per tick.
     */
    public void doTimeTask()
    {
    }

    // overridden by subclasses
    public void setClosed()
    {
    }

    // simply returns the language choice
    public String getLanguage()
    {
    	return mLanguage;
    }

    // returns the database name
    public String getDB()
    {
    	return App.getDB();
    }

    // returns the unit code
    public String getEnhet()
    {
    	return App.loginData.unit;
    }

    public String getUser()
    {
    	return iSmartApp.getUser();
    }

    // is run as master?
    public boolean isMaster()
    {
    	return App.isMaster();
    }

    // For those with HLA data
    public void getHLAdata()
    {
    }

    // For those with virus data
    public void getVirusdata()
    {
    }

    /**
     * Always returns -1 in this class.
     */
    public int findFtextIndex(String s)
    {
        return -1;
    }

    //
    // ------------------------------------------------------------
    // build the GUI
    // ------------------------------------------------------------
    //

    protected void makeGUI()
    {
    	// override!
    }

    /**
     * Returns "" for every code. Because the method is static, a subclass method with the same
     * signature hides it rather than overriding it.
     */
    public static String getText(int y)
    {
        return "";
    }

    //
    // ------------------------------------------------------------
    // dim or reactivate the GUI. Everything will be dimmed because
    // of this one treatment!!
    // ------------------------------------------------------------
    //

    protected void dimGUI(boolean dim)
    {
    	// With dim true, labels, combos, buttons, radio buttons, check boxes and tables are
    	// disabled, while text fields and areas only become read-only. Tables also hide their
    	// headers. rasPanel.dimGUI receives the inverted flag, while rasTidpunkt.dimGUI receives
    	// dim unchanged.
    	int i;
        for(i = 0; i < mLabels.size(); i++)
        {
        	JLabel label = mLabels.get(i);
        	label.setEnabled(!dim);
        }
        for(i = 0; i < mTextFields.size(); i++)
        {
            JTextField f = mTextFields.get(i);
            f.setEditable(!dim);
        }
        for(i = 0; i < mTextAreas.size(); i++)
        {
        	JTextArea t = mTextAreas.get(i);
        	t.setEditable(!dim);
        }
        for(i = 0; i < mComboBoxes.size(); i++)
        {
            JComboBox<String> box = mComboBoxes.get(i);
            box.setEnabled(!dim);
        }
        for(i = 0; i < mButtons.size(); i++)
        {
            JButton b = mButtons.get(i);
            b.setEnabled(!dim);
        }
        for(i = 0; i < mRadioButtons.size(); i++)
        {
        	JRadioButton rB = mRadioButtons.get(i);
        	rB.setEnabled(!dim);
        }
        for(i = 0; i < mCheckBoxes.size(); i++)
        {
            JCheckBox ch = mCheckBoxes.get(i);
            ch.setEnabled(!dim);
        }
        for(i = 0; i < mTables.size(); i++)
        {
            JTable t = mTables.get(i);
            t.setEnabled(!dim);
            t.getTableHeader().setVisible(!dim);
        }
        for(i = 0; i < mrPanels.size(); i++)
        {
        	rasPanel p = mrPanels.get(i);
            p.dimGUI(!dim);
        }
        for(i = 0; i < mTidpunkter.size(); i++)
        {
        	rasTidpunkt t = mTidpunkter.get(i);
        	t.dimGUI(dim);
        }
    }

    //
    // ------------------------------------------------------------
    // allow for easy clearing GUI.
    // ------------------------------------------------------------
    //

    protected void clearGUI()
    {
    	// Forms that have not been initialised are left untouched.
    	if (!isInit)
            return; 	  // do not execute on non_inited forms
    	int i;
    	
        for(i = 0; i < mTextFields.size(); i++)
        {
            JTextField f = mTextFields.get(i);
            f.setText("");
        }

        for(i = 0; i < mTextAreas.size(); i++)
        {
        	JTextArea t = mTextAreas.get(i);
            t.setText("");
        }
        for(i = 0; i < mCheckBoxes.size(); i++)
        {
            JCheckBox ch = mCheckBoxes.get(i);
            ch.setSelected(false);
        }

        for(i = 0; i < mComboBoxes.size(); i++)
        {
        	JComboBox<String> box = mComboBoxes.get(i);
        	// Null boxes and empty boxes are skipped. Otherwise the first entry is selected, which
        	// is often a blank entry.
        	if(box != null && box.getItemCount() > 0)
        		box.setSelectedIndex(0);
        }

        for(i = 0; i < mTables.size(); i++)
        {
        	JTable t = mTables.get(i);
        	// The cast requires every registered table to use a DefaultTableModel, or it throws
        	// ClassCastException. Setting the row count to 0 removes all rows but keeps the
        	// columns.
        	DefaultTableModel m = (DefaultTableModel)t.getModel();
        	m.setRowCount(0);
        }
        for(i = 0; i < mrPanels.size(); i++)
        {
        	rasPanel p = mrPanels.get(i);
            p.clearGUI();
        }
        for(i = 0; i < mTidpunkter.size(); i++)
        {
        	rasTidpunkt t = mTidpunkter.get(i);
        	t.clearGUI();
        }
        for(i = 0; i < mButtonGroups.size(); i++)
        {
        	ButtonGroup bG = mButtonGroups.get(i);
        	// After this, no radio button in the group is selected.
        	bG.clearSelection();
        }
    }

    @Override
    public void keyPressed(KeyEvent e)
    {

    }

    @Override
    public void keyReleased(KeyEvent e)
    {

    }

    @Override
    public void keyTyped(KeyEvent e)
    {

    }

    @Override
    public void itemStateChanged(ItemEvent e)
    {

    }

    @Override
    public void actionPerformed(ActionEvent e)
    {

    }

    @Override
    public void windowActivated(WindowEvent e)
    {

    }

    @Override
    public void windowClosed(WindowEvent e)
    {

    }

    @Override
    public void windowClosing(WindowEvent e)
    {
    	// The subclass's setClosed runs before the window's default close operation takes effect.
    	setClosed();
    }

    @Override
    public void windowDeactivated(WindowEvent e)
    {

    }

    @Override
    public void windowDeiconified(WindowEvent e)
    {

    }

    @Override
    public void windowIconified(WindowEvent e)
    {

    }

    @Override
    public void windowOpened(WindowEvent e)
    {

    }
}
