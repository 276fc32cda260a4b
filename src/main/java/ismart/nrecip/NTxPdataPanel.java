/*
 * Builds a panel sized to its JTabbedPane container, holding one titled sub-panel for a Liu score,
 * and keeps the NTxUtredDialog parent. The constructor runs makeGUI and then dims the panel. NData
 * dims and clears it and showData undims it, but dimGUI and clearGUI have empty bodies here.
 * updateData returns its argument unchanged, and the listener methods do nothing.
 */
package ismart.nrecip;

import ismart.app.App;
import ismart.base.NTxUtredDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;

import obderio.gui;

public class NTxPdataPanel extends JPanel 
                          implements ActionListener, KeyListener, ItemListener {

	private static final long serialVersionUID = -1025882040382558928L;
	public static String[] colarray={"id","anv","tstamp","cc"};
	private NTxUtredDialog mParent;
	private JTabbedPane mContainer; 
	private boolean isInit = false;
	int curRow;
	private String curSel = "";
  
	private JPanel liuPanel;
	
	public NTxPdataPanel(NTxUtredDialog parent, JTabbedPane container) {   
      mParent = parent;
	  mContainer = container;

	  makeGUI();
	  dimGUI(true);  
	}
	
	void NData() {
	   dimGUI(true);
	   clearGUI();
	}
	
	public void showData() {
	   dimGUI(false);
	}
		
	public String updateData(String s) {
	   return s;
	}
	
	public void dimGUI(boolean dim) {}
	public void clearGUI() {}
		
	void makeGUI() {		
	  // The container must already have its final size, since the panel copies that size once
	  // here.
	  setSize(mContainer.getWidth(),mContainer.getHeight());
	  setLocation(0,0);
	  setLayout(null);

      TitledBorder bord = BorderFactory.createTitledBorder(getText(10));
      bord.setTitleFont(App.mF10b);
      
      // The Liu score box sits 320 px from the right edge and 20 px down, 300 by 120.
      liuPanel = gui.makeJPanel(getWidth()-320,20,300,120,bord,this,'n');
    	  
	  // Set last so itemStateChanged ignores events raised while the controls are built.
	  isInit = true;
	}
		  
  /**
   * Case 10 gives the same title in both languages; other numbers return an empty string.
   */
  protected String getText(int z) {
    	String langStr = App.langStr;
    	switch (z) {
		case 10: if (langStr.equals("SWE"))  return("Liu score");
    	    	 else return("Liu score");
		}
    return("");
 }
  

	@Override
	public void keyPressed(KeyEvent arg0) {}

	@Override
	public void keyReleased(KeyEvent e) {
	}

	@Override
	public void keyTyped(KeyEvent arg0) {}
	
	@Override
    public void actionPerformed(ActionEvent e) {}
    
    @Override
	public void itemStateChanged(ItemEvent e) {
	  if (isInit && e.getStateChange()==ItemEvent.SELECTED) {
	  }
    } 

}
