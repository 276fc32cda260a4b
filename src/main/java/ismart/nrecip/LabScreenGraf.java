/*
 * Draws a bar chart of bead MFI values from a lab screening result on a 700 by 183 panel in a
 * FusionDialog, and shows bead details when a bar is clicked. setData turns the text into a db
 * table and repaints. Each repaint calls extractData, which rebuilds the bars with their
 * rectangles and source rows, and then makeGraf paints them. The click handler reuses those
 * rectangles, so hit tests match what was last drawn.
 */
package ismart.nrecip;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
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

import obderio.db;

class LabScreenGraf extends JPanel
               implements ItemListener, PopupMenuListener, ActionListener {
	private static final long serialVersionUID = 8630528854503566667L;
	
	FusionDialog mPar;
	int wW = 700;
	int wH = 183;
	db mData = null;
	ArrayList<Integer> grafRows;
 	ArrayList<GrafPost> grafData; 
 	
 	public LabScreenGraf( FusionDialog p ) {
 	    mPar = p;
 	    setLocation(140,45);
 	    setSize(wW,wH);
 	    mPar.add(this);
 	    
 	    addMouseListener (new MouseAdapter() {
		       public void mouseClicked (MouseEvent e) {
		    	 if (grafData == null) return; 
 		    	 // Takes the first bar whose rectangle contains the point and writes its bead
 		    	 // number, label and raw MFI into the parent's mBeadSpec field.
 		    	 Point p = e.getPoint();
 		    	 for (int i=0;i<grafData.size();i++) {
		    		 if (grafData.get(i).r.contains(p)) {
		    			 GrafPost post = grafData.get(i); 
		    			 String s = "#"+String.valueOf(post.bead)+": ";
		    			 // Rows 0 and 1 of the data are labelled as controls. Rows with zero
		    			 // MFI are skipped, so the row number is taken from grafRows.
		    			 if (grafRows.get(i)==0) s += "Negativ kontroll";
		    			 else if (grafRows.get(i)==1) s += "Positiv kontroll";
		    			 else s+= grafData.get(i).desc;
		    			 s+= "  MFI="+grafData.get(i).rawMfi;
		    		     mPar.mBeadSpec.setText(s);
		    		     return;
		    		 }
		    	 } 		    	 
 		       }
 	   });
 	}
 	
 	/**
 	 * Turns ';' into carriage returns and '#' into tabs before the text goes to db; extractData
 	 * then reads the fields by row and column.
 	 */
 	public void setData(String d) {
 	   d = d.replace(';','\r');
 	   d = d.replace('#','\t');
	   mData = new db(d);
 	   repaint();
 	}
 	
 	protected void paintComponent(Graphics g) {
  	  super.paintComponent(g);
  	  if (mData==null) {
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
 	
 	protected void extractData() {
 	  // Both lists are built anew on each repaint and stay parallel: entry i of grafRows is the db
 	  // row of bar i.
 	  grafData = new ArrayList<GrafPost>(); 
 	  grafRows = new ArrayList<Integer>();
 	  int z = mData.countRows();
 	  float x,maxMfi;
 	  String ps;
 	  // Bars start 10 px from the left and stand on a baseline 25 px above the bottom, at y = 158.
 	  int _x=10;
 	  int _y=wH-25;
 	  int _dx,_h;
 	  // Heights are scaled to the MFI in row 1, the second row. Without a number there no bars are
 	  // drawn. For example, with a max of 5000, a value of 2500 gets (183-50)/2 = 66 px.
 	  ps = mData.getField(1, 2);
 	  // Returns with both lists empty, so nothing is drawn and clicks find no bar.
 	  if (ps.length()==0) return;
 	  maxMfi = Float.parseFloat(ps);
 	  // Width per bar comes from the total row count, even though rows with no MFI get no bar; for
 	  // example 23 rows give 690/23 = 30 px.
 	  _dx = 690/z; 
 	  for (int i=0;i<z;i++) {
 		ps = mData.getField(i, 2);
 		// Empty MFI counts as 0; zero or negative values are skipped and do not move _x, so the
 		// drawn bars stay adjacent.
 		x = ps.length()>0?Float.parseFloat(ps):0f;
 		if (x>0.0f) {
 		  _h = (int)(x/maxMfi*(wH-50)); 
   	 	  // A minimum height of 1 keeps tiny values visible and clickable.
   	 	  if (_h==0) _h=1;
   	 	  // Column 0 is parsed as the bead number and must be an integer, or parseInt throws
   	 	  // NumberFormatException.
   	 	  grafData.add(new GrafPost(x, mData.getField(i, 1), Integer.parseInt(mData.getField(i, 0)),
   	 			  new Rectangle(new Point(_x,_y-_h),new Dimension(_dx,_h))));
   	 	  grafRows.add(i);
   	 	  _x += _dx;
 		}
 	  }
  	}
 	
 	protected void makeGraf(Graphics g) { 
 	  for (int i=0;i<grafData.size();i++) {
 		 // Alternate shades separate neighbouring bars; the rectangles come from extractData
 		 // unchanged.
 		 g.setColor(i%2==0?Color.DARK_GRAY:Color.GRAY);
 	     Rectangle r = grafData.get(i).r;
 	     g.fillRect(r.x,r.y,r.width,r.height);
 	  }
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
	public void itemStateChanged(ItemEvent e) {
	}

}
