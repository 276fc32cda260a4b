/*
 * Provides a base Swing panel that other screens can extend. It keeps lists of the widgets it
 * creates so that dimGUI and clearGUI can disable or reset them all at once. makeGUI builds a top
 * strip holding an optional tab-close button, and makeArkivMenu and makeSizeMenu must only be
 * called after it because they add to that strip. A pick in the Size menu comes back through
 * actionPerformed, which rebuilds curFont and pushes it down the component tree with setAllFonts.
 * An optional Swing timer drives doTimeTask, and the YASWA popup forwards its choices to a
 * registered YaswaListener.
 */
package obderio.UI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import obderio.Privileges;
import obderio.R_string;
import obdeRio.GetScandiaAuth;
import obderio.crypt;
import obderio.db;
import obderio.gui;
import obderio.interfaces.YaswaListener;
import obderio.lang;

public class Panel extends JPanel implements ActionListener, ItemListener, YaswaListener {
	private static final long serialVersionUID = -1122531593735031609L;
	public String name = "";
    public Object par; // parent
    /**
     * doTimeTask clears this flag and setAllFonts and a Size menu pick set it, so code that reads
     * it sees whether fonts changed since the last tick.
     */
    public boolean needresize = false; // to force a parent to do validate and doLayout.
    /**
     * w and h mirror the last value passed to setPreferredSize and stay 0 until it is called.
     */
    public int w = 0;
    public int h = 0;

    /**
     * Created once by activateTimer and kept for the panel's life; stop and restart reuse the same
     * instance.
     */
    Timer t = null;
    public int tick = 0;
    public Privileges mPriv;
    public String idStr = "";
    public db mData = null;
    public boolean maySelect = false;
    public boolean mayInsert = false;
    public boolean mayUpdate = false;
    public boolean mayDelete = false;
    
    // hold GUI components
    public ArrayList<Panel> mPanels = new ArrayList<Panel>();
    public ArrayList<JLabel> mLabels = new ArrayList<JLabel>();
    public ArrayList<JTextField> mTextFields = new ArrayList<JTextField>();
    public ArrayList<JTextArea> mTextAreas = new ArrayList<JTextArea>();
    public ArrayList<JTable> mTables = new ArrayList<JTable>();
    public ArrayList<JButton> mButtons = new ArrayList<JButton>();
    public ArrayList<JCheckBox> mCheckBoxes = new ArrayList<JCheckBox>();
    public ArrayList<JRadioButton> mRadioButtons = new ArrayList<JRadioButton>();
    public ArrayList<JComboBox<String>> mComboBoxes = new ArrayList<JComboBox<String>>();
    public ArrayList<Tidpunkt> mTidpunkter = new ArrayList<Tidpunkt>();
        
    // holds the top buttons (close tab, Arkiv and Size menus)
    public Panel topPanel;
    
    // General buttons
    public JTabbedPane mAppTab = null;
    public JButton closeTab; // closes this panel's tab; placed in topPanel
    public LabelMenuButton mArkiv = null;
    public LabelMenuButton mSize = null;
    
    public Font curFont = gui.defaultFont; // use this font as the default font for all GUIelements

    // popup menu
    private YaswaListener yaswaListener = null;
    public JMenu flikMenu = null;
    public JMenu yaswaMenu = null;
    public JPopupMenu menu;
    public JPopupMenu yaswaPopup;
    /**
     * Only the first noMItems entries are searched in actionPerformed, so mItem must hold at least
     * that many items.
     */
    public JMenuItem[] mItem;
    int noMItems = 0;

    // set a background image painted in paintComponent()
    BufferedImage bgImage = null;
    
    public Panel() {
    }
    
    public Panel(boolean transparent) {
        setOpaque(!transparent);
    }

    public Panel(JTabbedPane flik, Object parent) {
        par = parent;
        mAppTab = flik;
    }
    
    /**
     * Only the layout types tested below are installed; any other LayoutManager, or null, is
     * ignored and the panel keeps the layout it already has.
     */
    public Panel(JTabbedPane flik, LayoutManager layout) {
        mAppTab = flik;
        if ( layout instanceof BorderLayout)
            setLayout((BorderLayout)layout);
        else if ( layout instanceof FlowLayout)
            setLayout((FlowLayout)layout);
        else if ( layout instanceof GridBagLayout)
            setLayout((GridBagLayout)layout);
        else if ( layout instanceof rSpringLayout)
            setLayout((rSpringLayout)layout);
        else if ( layout instanceof SpringLayout)
            setLayout((SpringLayout)layout);
        else if ( layout instanceof BoxLayout)
            setLayout((BoxLayout)layout);
    }

    /**
     * A layout code of 'B' gives a BorderLayout, and any other character gives a null layout, so
     * children need explicit bounds. The panel adds itself to cont and array when these are
     * non-null, and the caller does not need to add it again.
     */
    public Panel(int x, int y, int sz_x, int sz_y, Border bord, Container cont, char lo, ArrayList<Panel> array, JTabbedPane flik, Object parent) {
        par = parent;
        mAppTab = flik;
        setSize(sz_x, sz_y);
        setLocation(x, y);
        if ( lo == 'B')
            setLayout(new BorderLayout());
        else
            setLayout(null);

        if (bord!=null)
            setBorder(bord);
        
        if ( cont!=null)
            cont.add(this);
        if ( array!=null)
            array.add(this);
    }
    
    /**
     * A second call is ignored while a timer exists, even with a different period. For example,
     * activateTimer(500) and then activateTimer(100) keeps firing every 500 ms. The first tick
     * also waits ms.
     */
    public void activateTimer(int ms) {
        if ( t != null)
            return;
        t = new Timer(ms,(e)->{ doTimeTask(); });
        t.setInitialDelay(ms);
        t.start();
    }
    
    public void deactivateTimer() {
        if ( t != null)
            t.stop();
    }
    
    /**
     * restart() cancels any pending tick and waits the initial delay again, so after re-entering
     * the first tick comes a full period later.
     */
    public void enter() {
        if ( t != null)
            t.restart();
    }
    
    public void leave() {
        if ( t!=null)
            t.stop();
    }

    /**
     * Stops the timer and hides the panel, then returns true. The close button in makeGUI ignores
     * the result.
     */
    public boolean close() {
        deactivateTimer();
        setVisible(false);
        return true;
    }
        
    /**
     * Synchronized so that a tick and other synchronized subclass code on this panel do not
     * interleave. Each tick adds one to tick and clears needresize.
     */
    public synchronized void doTimeTask() {
        tick++;
        needresize = false;
    }
    
    public void actionTaken(String txt, int item){ }
    
    /**
     * Caches the width and height in w and h. Because dim is dereferenced, a null Dimension throws
     * here, although JComponent itself accepts null.
     */
    @Override
    public void setPreferredSize(Dimension dim) {
        super.setPreferredSize(dim);
        w = (int)dim.getWidth();
        h = (int)dim.getHeight();
    }

    public void menuItemSelected(String s) { }
        
    public String getId() { return ""; }
    
    public void setId(String id) { idStr = id; }
    
    public void showData() { }
        
    public void setWidth(int w) { setSize(w,this.getHeight()); }
          
    /**
     * A value of 0 or less leaves that limit unchanged. For example, setColumnW(col, 0, 120, 0)
     * sets only the preferred width to 120.
     */
    public void setColumnW(TableColumn col, int min, int pref, int max) {
        if ( min>0) col.setMinWidth(min);
        if ( pref>0) col.setPreferredWidth(pref);
        if ( max>0) col.setMaxWidth(max);
    }

    public void tidpChanged(Tidpunkt p) { }
    
    public void idSet(String id, boolean tableCreated) { }
    
    @Override
    public void setName(String s) { name = s; }
    
    public void setYaswaListener(YaswaListener listener) {
        yaswaListener = listener;
    }

    public void makeGUI()
    {
        // make the GUI (typically extended in a subclass); creates the top panel and, if in a tab, a close button
        add( topPanel = new Panel() );
        topPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,0));     
        topPanel.setOpaque(false);
        
        // The close button is only built when the panel was given a tab pane.
        if ( mAppTab!=null)
        {
            closeTab = new JButton( new ImageIcon( crypt.convertStringToBinary(Pics.kryssBut)) );
            closeTab.setSize(16,16);
            closeTab.setLocation(0, 0);
            closeTab.setVisible(true);
            
            // close button
            closeTab.addActionListener((e)->{
                close();
                mAppTab.remove(mAppTab.getSelectedIndex()); // remove the selected tab
                new UIActions( mAppTab, UIActions.ACTION.TABCHANGED, par);
            });
            closeTab.setToolTipText(lang.get(lang.CLOSETABITEM));
            topPanel.add(closeTab);
        }
    }
    
    /**
     * Requires makeGUI to have run first, since topPanel is dereferenced. Every size item reports
     * back to this panel, where actionPerformed turns the item text into a point size.
     */
    public void makeSizeMenu(ImageIcon pil) {
        topPanel.add(mSize = new LabelMenuButton("Size", curFont, pil, this));
        String[] sizes = {"8","9","10","11","12","14","16" };
        for ( int i=0 ; i<sizes.length ; i++ )
            mSize.addMenuItem(sizes[i],curFont); 
        mSize.doEnable(true);
    }
    
    public void setBgImage(BufferedImage img) { 
        bgImage = img;
    }
    
    public BufferedImage getBgImage() { 
        return bgImage;
    }
    
    /**
     * Draws after super.paintComponent, so the image covers the plain background. Swing paints
     * child components afterwards, so they appear on top. The image is rescaled to the current
     * size on every repaint.
     */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        
        if ( bgImage!=null) {
            // scale the image to the panel size
            BufferedImage scaledImage = bgImage;
            scaledImage = gui.scaleBufferedImage(scaledImage, this.getWidth(), this.getHeight());
            g.drawImage(scaledImage, 0, 0, null);
        }
    }

    /**
     * Like makeSizeMenu, this depends on makeGUI having created topPanel. The two methods below
     * depend on this one having created mArkiv.
     */
    public void makeArkivMenu(ImageIcon pil) {
        topPanel.add(mArkiv = new LabelMenuButton("Arkiv", curFont, pil, this));
        mArkiv.doEnable(true);
    }
    
    public JMenu addArkivMenuSubmenu( String s ) {
        JMenu m = new JMenu(s);
        m.setFont(curFont);
        mArkiv.menu.add(m);
        return m;
    }

    /**
     * If m is null, the item goes straight into the Arkiv root menu. The item has no listener
     * attached, so the caller must add one.
     */
    public JMenuItem addArkivMenuItem( String s, JMenu m ) {
        JMenuItem item = new JMenuItem(s);
        item.setFont(curFont);
        if ( m==null)
            mArkiv.menu.add(item); // add to root
        else
            m.add(item);
        return item;
    }
    
    /**
     * Walks only direct children, recursing into nested Panel instances and into Panel views of
     * ScrollPane wrappers. Text fields get both enable and editable set, while every other
     * component gets only setEnabled.
     */
    public void enableAllComponents(boolean enable, boolean editable) {
        Component[] comps = getComponents();
        for ( int i=0 ; i<comps.length ; i++ ) {
            Component c = comps[i];
            if (c instanceof Panel) {
                c.setEnabled(enable);
                ((Panel) c).enableAllComponents(enable, editable);
            }
            else if ( c instanceof ScrollPane ) { 
                Component c2 = ((ScrollPane)c).getView();               
                c2.setEnabled(enable);
                if ( c2 instanceof Panel)
                    ((Panel) c2).enableAllComponents(enable, editable);
            }
            else if (c instanceof LabelTextfield)
                ((LabelTextfield)c).enableAllComponents(enable, editable);
            else if (c instanceof LabelCombobox)
                ((LabelCombobox)c).enableAllComponents(enable, editable);
            else if (c instanceof TextField) {
                ((TextField)c).setEnabled(enable);
                ((TextField)c).setEditable(editable);
            }
            else if (c instanceof JTextField) {
                c.setEnabled(enable);
                ((JTextField)c).setEditable(editable);
            }
            else
                c.setEnabled(enable);
        }
    }
    
    /**
     * dim=true disables panels, labels, combo boxes, buttons, check boxes and radio buttons. Text
     * fields and areas become read-only but stay enabled. Tables are disabled and their headers
     * hidden. Only components registered in the lists are affected.
     */
    public void dimGUI(boolean dim) {
        // using the above defined ArrayLists to fully dim/enable the GUI
        int i;
        for ( i=0 ; i<mPanels.size() ; i++ )
            mPanels.get(i).setEnabled(!dim);
        for ( i=0 ; i<mLabels.size() ; i++ )
            mLabels.get(i).setEnabled(!dim);
        for ( i=0 ; i<mTextFields.size() ; i++ )
            mTextFields.get(i).setEditable(!dim);
        for ( i=0 ; i<mTextAreas.size() ; i++ )
            mTextAreas.get(i).setEditable(!dim);
        for ( i=0 ; i<mComboBoxes.size() ; i++ )
            mComboBoxes.get(i).setEnabled(!dim);
        for ( i=0 ; i<mRadioButtons.size() ; i++ )
            mRadioButtons.get(i).setEnabled(!dim);
        for ( i=0 ; i<mCheckBoxes.size() ; i++ )
            mCheckBoxes.get(i).setEnabled(!dim);
        for ( i=0 ; i<mButtons.size() ; i++ )
            mButtons.get(i).setEnabled(!dim);
        for ( i=0 ; i<mTables.size() ; i++ ) {
            JTable t = mTables.get(i);
            t.setEnabled(!dim);
            t.getTableHeader().setVisible(!dim);
        }
        for ( i=0 ; i<mTidpunkter.size() ; i++ )
            mTidpunkter.get(i).dimGUI(!dim);
    }
    
    /**
     * Each table's model must be a DefaultTableModel, or the cast throws. setRowCount(0) removes
     * every row but keeps the columns. A combo box with no items is skipped, and the others return
     * to their first entry.
     */
    public void clearGUI() {
        int i;
        for ( i=0 ; i<mTextFields.size() ; i++ ) {
            mTextFields.get(i).setText("");
        }
        for ( i=0 ; i<mTextAreas.size() ; i++ )
            mTextAreas.get(i).setText("");
        for ( i=0 ; i<mCheckBoxes.size() ; i++ )
            mCheckBoxes.get(i).setSelected(false);
        for ( i=0 ; i<mComboBoxes.size() ; i++ ) {
            final JComboBox<String> box = mComboBoxes.get(i);
            if ( box != null && box.getItemCount()>0)
                box.setSelectedIndex(0);
        }
        for ( i=0 ; i<mTables.size() ; i++ )
            ((DefaultTableModel)(mTables.get(i).getModel())).setRowCount(0);
        for ( i=0 ; i<mTidpunkter.size() ; i++ )
            mTidpunkter.get(i).clearGUI();
    }
    
    /**
     * Gives a vertical offset of -5 when either the Arkiv or the Size button is visible, and 0
     * when neither is.
     */
    public int adjustTop() {
        // adjust topPanel y if Arkiv or Size
        boolean hasArkiv = mArkiv!=null && mArkiv.isVisible();
        boolean hasSize = mSize!=null && mSize.isVisible();
        return hasArkiv || hasSize ? -5:0;
    }
    
    /**
     * Recurses through the child tree, using each wrapper type's own font setter. Tab contents are
     * reached through getComponentAt, because the tab pane's children are not walked directly.
     * curFont is only replaced after the walk.
     */
    public void setAllFonts(Font f)
    {   Border border = this.getBorder();
        if ( border!=null && border instanceof TitledBorder)
            ((TitledBorder)border).setTitleFont(f);
        
        Component[] components = getComponents();
            for ( int i=0 ; i<components.length ; i++ ) {
                Component c = components[i];
                if ( c instanceof LabelTextfield)
                    ((LabelTextfield)c).setFont( f, f );
                else if ( c instanceof LabelCombobox)
                    ((LabelCombobox)c).setFont(f, f);
                else if ( c instanceof Tidpunkt)
                    ((Tidpunkt)c).setFonts(f);
                else if ( c instanceof Button )
                    ((Button)c).setFont(f);
                else if ( c instanceof ScrollPane ) {
                    // For a ScrollPane, the font is applied to the wrapped view, not to the scroll
                    // pane.
                    Component v = ((ScrollPane)c).getView();
                    if ( v instanceof JTable ) {
                        JTableHeader header = ((JTable)v).getTableHeader();
                        if (header!=null) {
                            ((JTable)v).getTableHeader().setFont(f);
                        }
                        ((JTable)v).setFont(f);

                        // Set the preferred row height
                        Graphics g = this.getGraphics();
                        if ( g!=null) {
                            FontMetrics metrics = g.getFontMetrics(f);
                            int h = metrics.getHeight();
                            ((JTable)v).setRowHeight(h+1);
                        }
                    }
                    else if ( v instanceof JList )
                        ((JList)v).setFont(f);
                    else if ( v instanceof JTextArea )
                        ((JTextArea)v).setFont(f);
                    else if ( v instanceof Panel)
                        ((Panel)v).setAllFonts(f);
                }
                else if ( c instanceof JTable) { // without ScrollPane
                    ((JTable)c).getTableHeader().setFont(f);
                    ((JTable)c).setFont(f);
                    Graphics g = this.getGraphics();
                    if ( g!=null) {
                        FontMetrics metrics = g.getFontMetrics(f);
                        int h = metrics.getHeight();
                        ((JTable)c).setRowHeight(h+1);
                    }
                }
                else if ( c instanceof JTabbedPane) {
                    c.setFont(f); // tab text
                    int z = ((JTabbedPane)c).getTabCount();
                    for ( int j=0 ; j<z ; j++ ) {
                        Component c2 = ((JTabbedPane)c).getComponentAt(j);
                        if ( c2 instanceof Panel)
                            ((Panel)c2).setAllFonts(f);
                        else if ( c2 instanceof ScrollPane ) {
                            Component v = ((ScrollPane)c2).getView();
                            if ( v instanceof Panel)
                                ((Panel)v).setAllFonts(f);
                        }   
                    }
                }
                else if ( c instanceof Panel)
                    ((Panel)c).setAllFonts(f);
                else if ( c instanceof TextField) {
                    ((TextField)c).setFont(f);
                    ((TextField)c).adjustW();
                }
                else if ( c instanceof LabelMenuButton)
                    ((LabelMenuButton)c).setFont(f,f);
                else c.setFont(f);
            }     
        curFont = f;
        needresize = true;
    }
    
    /**
     * Every border on the given panels must be a TitledBorder or null, or the cast throws. The
     * title font is curFont resized with sz.
     */
    public void resizeTitledBorders( Panel[] panels, int sz ) {
        for ( int i=0 ; i<panels.length ; i++ ) {
            TitledBorder bord = ((TitledBorder)panels[i].getBorder());
            if ( bord!=null)
                bord.setTitleFont(gui.resizeFont(curFont, sz));
        }
    }
    
    /**
     * Only direct TextField children get the border; nested panels are not searched.
     */
    public void setBorderToTextFields(Color color, int inset) {
        Component[] components = this.getComponents();
        for ( int i=0 ; i<components.length ; i++ ) {
            Component c = components[i];
            if ( c instanceof TextField)
                ((TextField)c).setBorder(color, inset);
        }        
    }
        
    /**
     * When lang is null, English fallback labels are used. The submenu starts disabled, so its
     * items cannot be chosen until something enables yaswaMenu. The popup becomes this panel's
     * component popup menu.
     */
    public void yaswa_makePopupMenu(Font f, R_string lang) {
        yaswaMenu = new JMenu("YASWA");
        yaswaMenu.setFont(f);
        JMenuItem yaswaItem = new JMenuItem( lang == null ? "insert":lang.get("yaswa_insert"), 0);
        yaswaItem.setFont(f);
        yaswaMenu.add(yaswaItem);
        // Each item passes its action and this panel through yaswaPopup, which relays them to the
        // registered listener.
        yaswaItem.addActionListener((e)->{ this.yaswaPopup(GetScandiaAuth.ACTION.INSERT,this); });

        JMenuItem yaswaItem2 = new JMenuItem(lang == null ? "delete":lang.get("yaswa_delete"), 1);
        yaswaItem2.setFont(f);
        yaswaMenu.add(yaswaItem2);
        yaswaItem2.addActionListener((e)->{ this.yaswaPopup(GetScandiaAuth.ACTION.DELETE,this); });

        JMenuItem yaswaItem3 = new JMenuItem(lang == null ? "check":lang.get("yaswa_check"));
        yaswaItem3.setFont(f);
        yaswaMenu.add(yaswaItem3);
        yaswaItem3.addActionListener((e)->{ this.yaswaPopup(GetScandiaAuth.ACTION.CHECK,this); });

        yaswaPopup = new JPopupMenu();
        yaswaPopup.add( yaswaMenu );
        yaswaMenu.setEnabled(false);
        this.setComponentPopupMenu(yaswaPopup);
    }
    
    /**
     * Does nothing if no listener has been set with setYaswaListener.
     */
    @Override
    public void yaswaPopup(GetScandiaAuth.ACTION action, Panel p) {
        if ( yaswaListener!=null)
            yaswaListener.yaswaPopup(action, p); // program listens to this
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        // For a Size pick, every non-digit is stripped from the command, and text with no digits
        // is ignored. For example, "12" gives a 12-point font with the same name and style as
        // before, and that font is then applied to the whole tree.
        if ( e.getSource()==mSize ) {
            String itemtext = e.getActionCommand();
            itemtext = db.removeNonNumbers(itemtext);
            if ( itemtext.length()==0)
               return;
            curFont = new Font( curFont.getFontName(), curFont.getStyle(), Integer.parseInt(itemtext) );
            setAllFonts(curFont);
            needresize = true;
            return;
        }            

        // The loop does not stop at the first match, so the same item stored at two indices
        // triggers actionTaken once for each index.
        for ( int i=0 ; i<noMItems ; i++ ) {
            if ( e.getSource()==mItem[i]) {
                actionTaken(e.getActionCommand(),i); 
            }
        }
    }

    @Override
    public void itemStateChanged(ItemEvent event) { }
    
    /**
     * Makes an empty spacer panel whose preferred size is dim, for padding in layouts.
     */
    public static Panel getSpace(Dimension dim, boolean opaque) {
        Panel space = new Panel();
        space.setPreferredSize(dim);
        space.setOpaque(opaque);
        return space;
    }
    
    

}
