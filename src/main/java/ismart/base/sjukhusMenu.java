/*
 * Shows a label and a combo box of hospital names for one region group, followed by headings for
 * the other groups and an all-hospitals heading. Picking a heading (text starting with '<')
 * rebuilds the list for that group and asks the linked panel, if set, to refresh. makeMenu raises
 * skipChoice while it refills the items, so the listener ignores those events. setMenuItemCode
 * switches to the group of a hospital code before selecting that hospital's text.
 */
package ismart.base;

import ismart.admin.CodeSystemPanel;
import ismart.app.App;
import ismart.coord.AdPanelFlik01;

import java.awt.Container;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.JComboBox;
import javax.swing.JLabel;

import obdeRio.rasDB;

import obderio.gui;

public class sjukhusMenu extends JComboBox<String> {

	private static final long serialVersionUID = -646563683883321497L;
	/**
	 * Group whose hospitals are listed: 1 to 8 for a region heading, -1 after the all-hospitals
	 * heading is chosen.
	 */
	private int subkat = 1; //default
	private ArrayList<String> list;
	private JLabel mTxt = null;
	/**
	 * True only while makeMenu refills the items, so the item events it causes do not start
	 * another rebuild.
	 */
	private boolean skipChoice = false;
	
	AdPanelFlik01 mAdPanelFlik01 = null;
	
	public sjukhusMenu(String label,int x,int y,int w,int h,Container cont) {
		
		setMaximumRowCount(50);
		
		mTxt = gui.makeJLabel(label,x,y,-1,h,App.mF10,false,cont,null);
		setLocation(x+mTxt.getWidth()+5,y);
		setSize(w, h);
		setFont(App.mF10);
		
		list = CodeSystemPanel.getTextList(CodeSystemPanel.HOSPITAL,-1,false);
		
		addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (skipChoice) return;
				String ps = (String)getSelectedItem();
				// Hospital names and the blank first item stop here; only headings go on to change
				// the group.
				if (ps.length()==0 || ps.charAt(0) != '<') return;
				// Example: choosing getText(3) leaves subkat at 3, then the list is rebuilt with
				// that group's hospitals.
				for(int i=1; i<9; i++) if (ps.equals(getText(i))) subkat = i;
				if (ps.equals(getText(100))) subkat = -1;
				makeMenu();
				if (mAdPanelFlik01 != null) mAdPanelFlik01.updateFirstRowGui();
			}	
		});
		

		
		
		setEditable(false);
		// Stays disabled until dimGUI(false) is called.
		setEnabled(false);
		cont.add(this);
		makeMenu();
		
	}
	
	public void setAdPanelFlik01(AdPanelFlik01 p) {
		mAdPanelFlik01 = p;
	}
	
	/**
	 * An empty code selects the blank item; otherwise the menu is rebuilt for the code's group
	 * first, so its text is in the list.
	 */
	public void setMenuItemCode(String s) {
		if (s.length() == 0) {
			setSelectedIndex(0);
			return;
		}
		
		int x = CodeSystemPanel.getIndexInArray(s,CodeSystemPanel.HOSPITAL);
		String itemTxt = CodeSystemPanel.findText(x,App.langStr);
		int newSubkat = CodeSystemPanel.findSubkat(x);
		if(newSubkat != subkat) {
			subkat = newSubkat;
			makeMenu();
		}
		setSelectedItem(itemTxt);
		
	}
	
	public int getW() {
		// Label width plus the 5 pixel gap plus the combo box width.
		return getWidth()+mTxt.getWidth()+5;
	}
	
	public int getEndX() {
		return mTxt.getX() + getW();
	}
	
	public void dimGUI(boolean b) {
		if (mTxt != null) mTxt.setEnabled(!b);
		setEnabled(!b);
	}
	
	public void clearGUI() {
		setSelectedIndex(0);
	}
	
	/**
	 * Items are the blank entry, the group's hospitals sorted, the other group headings, then the
	 * all-hospitals heading unless all are already shown.
	 */
	private void makeMenu() {
		skipChoice = true;
		
		removeAllItems();
		addItem("");
		
		list = CodeSystemPanel.getTextList(CodeSystemPanel.HOSPITAL,subkat,false);
		Collections.sort(list,rasDB.compAlfabet);
		
		for(int i=0; i<list.size(); i++) addItem(list.get(i));
		
		for(int i=1; i<9; i++) 
			if (subkat != i) addItem(getText(i));
		if (subkat != -1) addItem(getText(100)); //alla sjukhus
		
		setSelectedIndex(0);
		gui.adjustJComboBoxWidth(this);
		
		skipChoice = false;
	}
	
	public void setNewLocation(int x,int y) {
		setLocation(x+mTxt.getWidth()+5,y);
		mTxt.setLocation(x,y);
	}
	
	/**
	 * Returns the heading for group z in Swedish when App.langStr is "SWE", otherwise in English;
	 * any other z gives "".
	 */
	public static String getText(int z) {
		String lang = App.langStr;
		switch(z) {
			case  1: 
						if (lang.equals("SWE")) return "<Södra regionen>";
						return "<Southern region>";
			case  2: 
						if (lang.equals("SWE")) return "<Västra regionen>";
						return "<Western region>";
			case  3: 
						if (lang.equals("SWE")) return "<Sydöstra regionen>";
						return "<Southeast  region>";
			case  4: 
						if (lang.equals("SWE")) return "<Stockholmsregionen>";
						return "<Stockholm region>";
			case  5: 
						if (lang.equals("SWE")) return "<Uppsala/Örebroregionen>";
						return "<Uppsala/Örebro region>";
			case  6: 
						if (lang.equals("SWE")) return "<Norra regionen>";
						return "<Northern region>";
			case  7: 
						if (lang.equals("SWE")) return "<Island>";
						return "<Iceland>";
			case  8: 
						if (lang.equals("SWE")) return "<Danmark>";
						return "<Denmark>";
			case 100:
						if (lang.equals("SWE")) return "<Alla sjukhus>";
						return "<All hospitals>";
		}
		return "";
	}
	
	
	
	
}
