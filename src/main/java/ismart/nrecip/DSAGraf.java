/*
 * Draws a bar chart of integer values on a 250 by 100 panel placed in a FusionDialog, grey until
 * setData gives it a list. Each repaint scales the bars to the largest value, but never to less
 * than 2000, and draws a reference line at the level 1000. The mouse, popup, item and action hooks
 * have empty bodies, and a click returns at once when there is no data.
 */
package ismart.nrecip;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JPanel;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class DSAGraf extends JPanel
               implements ItemListener, PopupMenuListener, ActionListener {
	private static final long serialVersionUID = 2400676094367372626L;
	
	FusionDialog mPar;
	int wW = 250;
	int wH = 100;
	ArrayList<Integer> grafData; 
 	
 	/**
 	 * Adds itself to the parent dialog, so the caller need not add it.
 	 */
 	public DSAGraf( FusionDialog p, int x, int y) {
 	    mPar = p;
 	    setLocation(x,y);
 	    setSize(wW,wH);
 	    mPar.add(this);
 	    
 	    addMouseListener (new MouseAdapter() {
		       public void mouseClicked (MouseEvent e) {
		    	 if (grafData == null) return; 
		    	   	 
 		       }
 	   });
 	}
 	
 	/**
 	 * Stores the given list itself and repaints; passing null returns the panel to its grey empty
 	 * state.
 	 */
 	public void setData(ArrayList<Integer> data) {
 	   grafData = data;
 	   repaint();
 	  }
 	
 	protected void paintComponent(Graphics g) {
  	  super.paintComponent(g);
  	  if (grafData==null) {
  	    g.setColor(Color.LIGHT_GRAY);
  	    g.fillRect(0,0,wW,wH);
  	  }
  	  else {
  	    g.setColor(new Color(200,220,220));
  	    g.fillRect(0,0,wW,wH);
 	   	extractData();
   	   	makeGraf(g);
  	  }
  	}
 	
 	/**
 	 * Called before makeGraf on every repaint; its body is empty here.
 	 */
 	protected void extractData() {}
 	
 	/**
 	 * Splits the width evenly into one box per value and centres the leftover pixels. For example
 	 * 12 values give boxW = 250/12 = 20 and stX = (250-240)/2 = 5.
 	 */
 	protected void makeGraf(Graphics g) { 
 	  Integer maxVal = 0; 
 	  int tot = grafData.size();
 	  int boxW = wW/tot; 
 	  int stX = (wW-tot*boxW)/2; 
 	  for (int i=0;i<tot;i++) {
 	     Integer val = grafData.get(i);
 	     if (val > maxVal) maxVal = val;
 	  }
 	  // The floor of 2000 keeps the 1000 line at or below mid-height: with a max of 2000 it sits
 	  // 50 px above the bottom, and a value of 500 draws a 25 px bar.
 	  if (maxVal < 2000) maxVal = 2000;
 	  int boxY = (1000*wH)/maxVal.intValue();

 	  g.setColor(Color.GRAY);
 	  g.drawLine(0,wH-boxY,wW,wH-boxY);

 	  for (int i=0;i<tot;i++) {
 		 // Alternating shades tell adjacent bars apart.
 		 g.setColor(i%2==0?Color.DARK_GRAY:Color.GRAY);
 	     Integer val = grafData.get(i);
 	     boxY = (val*wH)/maxVal.intValue();
 	     g.fillRect(stX+i*boxW,wH-boxY,boxW,boxY);
 	  }
 	  
 	  // The 1000 line is drawn again after the bars so it stays visible over them.
 	  boxY = (1000*wH)/maxVal.intValue();
 	  g.setColor(Color.BLUE);
 	  g.drawLine(0,wH-boxY,wW,wH-boxY);
  	}
    
	@Override
	public void actionPerformed(ActionEvent arg0) {}

	@Override
	public void popupMenuCanceled(PopupMenuEvent arg0) {}

	@Override
	public void popupMenuWillBecomeInvisible(PopupMenuEvent arg0) {}

	@Override
	public void popupMenuWillBecomeVisible(PopupMenuEvent arg0) {}

	@Override
	public void itemStateChanged(ItemEvent arg0) {}


}
