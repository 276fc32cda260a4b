/*
 * Base panel for application views, often shown as a tab in a JTabbedPane. It keeps lists of its
 * labels, fields, tables and other widgets, so dimGUI and clearGUI can toggle or empty them all in
 * one call. It offers empty hook methods such as enter, leave, close, showData and actionTaken for
 * subclasses to fill in. With a tabbed pane set, makeGUI adds a close button and a hidden archive
 * button. That button's popup menu is filled by addArkivMenuItem, and both the close button and
 * the menu items report back through actionPerformed. findData looks up a named column in row 0 of
 * mData.
 */
package obdeRio;

import ismart.app.App;
import ismart.base.iSmartApp;
import ismart.base.iSmartPics;
import ismart.coord.AdPanelBas;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.table.DefaultTableModel;

import obderio.Roles;
import obderio.crypt;
import obderio.db;
import obderio.gui;

public class rasPanel extends JPanel implements ActionListener,ItemListener {
	private static final long serialVersionUID = -4552967640886284743L;
	public String panelType, idStr;
	/**
	 * mData is the record that findData reads; both findData overloads return "" while it is null.
	 */
	protected db mDataList=null, mData=null;
	public AdPanelBas mAdPar=null;
	protected rasPanel _container=null;

	/**
	 * These lists are only as complete as the code that adds to them; dimGUI and clearGUI touch
	 * nothing else.
	 */
	public ArrayList<JLabel> mLabels = new ArrayList<JLabel>();
	public ArrayList<JTextField> mTextFields = new ArrayList<JTextField>();
	public ArrayList<JTextArea> mTextAreas = new ArrayList<JTextArea>();
	public ArrayList<JTable> mTables = new ArrayList<JTable>();
	public ArrayList<JButton> mButtons = new ArrayList<JButton>();
	public ArrayList<JCheckBox> mCheckBoxes = new ArrayList<JCheckBox>();
	public ArrayList<JComboBox<String>> mComboBoxes = new ArrayList<JComboBox<String>>();
	public ArrayList<rasTidpunkt> mTidpunkter = new ArrayList<rasTidpunkt>();
	public JTabbedPane mAppTab = null;
	
	public JButton closeTab;
	public JButton mArkiv;
	public JPopupMenu menu;
	/**
	 * mItem is created with 25 slots in makeGUI; noMItems counts the filled ones and guards every
	 * loop over the array.
	 */
	public JMenuItem[] mItem;
	int noMItems=0;
	BufferedImage bgImage = null;
	
	// // constructor

	public rasPanel() {
		super();
	}

	public rasPanel(JTabbedPane flik) {
		super();
		mAppTab = flik;
	}

	/**
	 * lo 'B' gives a BorderLayout; any other char means null layout with absolute positions. The
	 * panel adds itself to cont and to array when they are non-null.
	 */
	public rasPanel(int x,int y,int sz_x,int sz_y,Border bord,Container cont,char lo,ArrayList<rasPanel> array, JTabbedPane flik) {
		super();
		panelType = "rasPanel";
		idStr = "";
		mAppTab = flik;

		setSize(sz_x,sz_y);
		setLocation(x,y);

		if (lo=='B') {
			setLayout(new BorderLayout());
		} else {
			setLayout(null);
		}
		if (bord!=null) {
			setBorder(bord);;
		}
		if (cont!=null) {
			cont.add(this);
		}
		if (array!=null) {
			array.add(this);
		}
	}

	// // standard overrideables

	@Override
	public void actionPerformed(ActionEvent e) {
		// close() is called and, unless it returns false, the currently selected tab is
		// removed.
		if (e.getSource()==closeTab) {
			// A close() override returning false keeps the tab open.
			if (!close()) {
				return;
			}
            // The selected tab is removed, not a tab looked up from this panel, so this relies on
            // the panel being the visible tab when its button is clicked.
            mAppTab.remove(mAppTab.getSelectedIndex());
			App.mApp.appTabChanged();
            return;
		}
                
                // A click on one of the archive menu items passes its action command, which for a
                // JMenuItem defaults to its text, to actionTaken.
                for (int ix=0;ix<this.noMItems;ix++) {
                    if (e.getSource()==this.mItem[ix]) {
                        this.actionTaken(e.getActionCommand());
                    }
                }
	}
        
        public void actionTaken(String txt) {
            
        }
        
        public void menuItemSelected(String s) {
            
        }

	@Override
	public void itemStateChanged(ItemEvent arg0) {

	}

	public void enter() {
		
	}

	public void leave() {

	}

	/**
	 * Returning true lets the close button remove the tab.
	 */
	public boolean close() {
		return true;
	}

	public String getType() {
		return panelType;
	}

	public rasDataDescriptor getDataDesc() {
		return null;
	}

	public String getId() {
		return "";
	}

	public void setId(String id) {

	}

	public void showData() {

	}

	public void tidpChanged(rasTidpunkt p) {

	}
	
	public void idSet(String id, boolean tableCreated) {
		
	}

	public void setWidth(int w) {
		setSize(w,getHeight());
	}

	public void setViewparent(rasPanel p) {
		_container = p;
	}

	public rasPanel getViewparent() {
		return _container;
	}

	// // own methods

	public boolean findRoles(Roles.ROLES z) {
		return Roles.findRoles(z);
	}

	/**
	 * Each column name may start with one marker character (¤, € or £), which is stripped before
	 * comparing. For example, with {"namn","€pris"} and colname "pris", i is 1 and
	 * mData.getField(0,1) is returned. No match gives "".
	 */
	public String findData(String colname,String[] colarray) {
		if (colarray==null || mData==null)
			return "";
		int i;

		for (i=0;i<colarray.length;i++) {
			String ps = colarray[i];
			if (ps.length()>0 && (ps.charAt(0)=='¤' || ps.charAt(0)=='€' || ps.charAt(0)=='£')) {
				ps = ps.substring(1);
			}
			if (colname.equals(ps)) {
				break;
			}
		}
		if (i==colarray.length) {
			return "";
		} else {
			return mData.getField(0,i);
		}
	}
	/**
	 * The name match works as in the overload above, but a match returns column x of other,
	 * whatever index matched. mData must still be non-null.
	 */
	public String findData(String colname,String[] colarray, db other, int x) {
		if (colarray==null || mData==null)
			return "";
		int i;

		for (i=0;i<colarray.length;i++) {
			String ps = colarray[i];
			if (ps.length()>0 && (ps.charAt(0)=='¤' || ps.charAt(0)=='€' || ps.charAt(0)=='£')) {
				ps = ps.substring(1);
			}
			if (colname.equals(ps)) {
				break;
			}
		}
		if (i==colarray.length) {
			return "";
		} else {
			return other.getField(0,x);
		}
	}

	/**
	 * Returns "" for every z.
	 */
	public static String getText2(int z) {
		return "";	
	}
	
	public void makeGUI() {
		// //////////////////
		// close tab button //
		// //////////////////
		if (mAppTab!=null) {
			// The close button sits in the top-left 16×16 corner and routes clicks to
			// actionPerformed.
			closeTab = new JButton(new ImageIcon(crypt.convertStringToBinary(iSmartPics.kryssBut)));
			closeTab.setSize(16,16);
			closeTab.setLocation(0,0);
			closeTab.setVisible(true);
			closeTab.addActionListener(this);
			String ps = "";
            // "SWE" gets the Swedish tooltip; any other language gets the English one.
            switch (App.loginData.language) {
        	default:
    			ps = "Closes this tab";
        		break;
        	case "SWE":
        		ps = "Stänger denna flik";
        		break;
        	}
            closeTab.setToolTipText(ps);
			
			add(closeTab);
			// The archive button stays hidden until addArkivMenuItem adds its first item.
			mArkiv = gui.makeJButton(iSmartApp.getText(13,""),20,0,70,16,App.mF9,true,this,this,null);
			mArkiv.setVisible(false);
			menu = new JPopupMenu();
            // The 25 slots match the limit checked in addArkivMenuItem.
            mItem = new JMenuItem[25];
            ActionListener arkivListener = new ActionListener() {
        		 @Override
        		 public void actionPerformed(ActionEvent e) {
        			 showPopup(e);
        		 }
        	};
        	mArkiv.addActionListener(arkivListener);
		}
		
	}
	public void setBgImage(BufferedImage img) {
		bgImage = img;
	}
	@Override
	protected void paintComponent(Graphics g) {
	    // The image is drawn after the normal background so it covers it; child components still
	    // paint on top.
	    super.paintComponent(g);
	    if (bgImage!=null) {
	    	g.drawImage(bgImage, 0,0,null);
    	}
	}	
	/**
	 * The menu is shown, then moved just under the clicked button in screen coordinates, e.g. a 16
	 * px high button at (300,200) puts it at (300,216).
	 */
	private void showPopup(ActionEvent ae)
    {
        Component b = (Component) ae.getSource();
        Point p = b.getLocationOnScreen();

        menu.show(this, 0,0);
        menu.setLocation(p.x, p.y+b.getHeight());
    }

	/**
	 * This needs makeGUI to have run with a tabbed pane, since menu, mItem and mArkiv are created
	 * there. Items past the 25th are ignored, and new items start disabled until
	 * enableArkivMenu(true).
	 */
	public void addArkivMenuItem(String txt) {
		if (noMItems>=25)
			return;
		
		mItem[noMItems] = new JMenuItem(txt);
		mItem[noMItems].setFont(App.mF9);
		mItem[noMItems].addActionListener(this);
		mItem[noMItems].setEnabled(false);
		menu.add(mItem[noMItems]);
		noMItems++;
		
		mArkiv.setVisible(true);
	}
	
	/**
	 * Separators take no slot in mItem, so they do not count toward the 25.
	 */
	public void addArkivMenuSeparator() {
		menu.addSeparator();
	}
        
       public void enableArkivMenu(boolean b) {
           for (int ix=0;ix<noMItems;ix++) {
               mItem[ix].setEnabled(b);
           }
       }
       public void getHLAdata() {}
       public void getVirusdata() {}

	// enable or disable GUI
	public void dimGUI(boolean dim) {

		int i;
		for (i=0;i<mLabels.size();i++) {
			JLabel lab = mLabels.get(i);
			lab.setEnabled(dim);
		}
		for (i=0;i<mTextFields.size();i++) {
			JTextField fld = mTextFields.get(i);
			fld.setEditable(dim);
		}
		for (i=0;i<mTextAreas.size();i++) {
			JTextArea tex = mTextAreas.get(i);
			tex.setEditable(dim);
		}
		for (i=0;i<mComboBoxes.size();i++) {
			JComboBox<String> cmb = mComboBoxes.get(i);
			cmb.setEnabled(dim);
		}
		for (i=0;i<mCheckBoxes.size();i++) {
			JCheckBox chk = mCheckBoxes.get(i);
			chk.setEnabled(dim);
		}
		for (i=0;i<mButtons.size();i++) {
			JButton but = mButtons.get(i);
			but.setEnabled(dim);
		}
		for (i=0;i<mTables.size();i++) {
			JTable t = mTables.get(i);
			t.setEnabled(dim);
			t.getTableHeader().setVisible(dim);
		}
		for (i=0;i<mTidpunkter.size();i++) {
			rasTidpunkt tpt = mTidpunkter.get(i);
			tpt.dimGUI(dim);
		}
	}

	// delete all data gui components
	public void clearGUI() {

		int i;
		for (i=0;i<mTextFields.size();i++) {
			JTextField fld = mTextFields.get(i);
			fld.setText("");
		}
		for (i=0;i<mTextAreas.size();i++) {
			JTextArea tex = mTextAreas.get(i);
			tex.setText("");
		}
		for (i=0;i<mCheckBoxes.size();i++) {
			JCheckBox chk = mCheckBoxes.get(i);
			chk.setSelected(false);
		}
		for (i=0;i<mComboBoxes.size();i++) {
			JComboBox<String> cmb = mComboBoxes.get(i);
			// Combo boxes reset to index 0 only when they hold items; empty ones are left alone.
			if (cmb!=null && cmb.getItemCount()>0) {
				cmb.setSelectedIndex(0);  // risk för fel om combolistan ej är ifylld, eller ej innehållet
			}
		}
		for (i=0;i<mTables.size();i++) {
			JTable t = mTables.get(i);
			((DefaultTableModel) t.getModel()).setRowCount(0);
		}
		for (i=0;i<mTidpunkter.size();i++) {
			rasTidpunkt tpt = mTidpunkter.get(i);
			tpt.clearGUI();
		}
	}
}
