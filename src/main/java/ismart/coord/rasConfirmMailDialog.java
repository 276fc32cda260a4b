/*
 * Four-button dialog that sets a mail confirmation state on the parent OfferPanel. The constructor
 * builds and shows the dialog at once, using the current state string to choose which buttons are
 * active. Konfirmera sends "C", Inte konfirmerad "M" and Nollställ an empty string; Avbryt sends
 * nothing. Any button click and any window close dispose the dialog.
 */
package ismart.coord;

import ismart.app.App;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;

import obderio.gui;

class rasConfirmMailDialog extends JDialog implements ActionListener,WindowListener {
	private static final long serialVersionUID = 4504602733049058751L;
	OfferPanel mPar;
	String curStr="";
	JButton mBut1,mBut2,mBut3,mBut4;

	
	/**
	 * The cast throws ClassCastException if par is not an OfferPanel.
	 */
	public rasConfirmMailDialog(Object par,String cStr) {
		mPar=(OfferPanel)par;
		curStr=cStr;
		makeGUI();
	}
	
	protected void makeGUI() {
		
		Font f10=App.mF10b;
		
	    this.setLayout(null);
	    this.setResizable(false);
	    this.setFont(f10);
	    setTitle("Bekr\u00e4fta mottagandet av mail");
	    
	    final int butsz=150;
		int x=5;
	    
	    mBut1=gui.makeJButton("Konfirmera",x,2,butsz,18,f10,true,this,this,null);
	    // In state "C" only the unconfirm button is active; any other state, empty included,
	    // enables confirm instead; reset and cancel are not restricted here.
	    mBut1.setEnabled(!curStr.equals("C"));
	    mBut2=gui.makeJButton("Inte konfirmerad",x+=butsz,2,butsz,18,f10,true,this,this,null);
	    mBut2.setEnabled(curStr.equals("C"));
	    mBut3=gui.makeJButton("Nollst\u00e4ll",x+=butsz,2,butsz,18,f10,true,this,this,null);
	    mBut4=gui.makeJButton("Avbryt",x+=butsz,2,butsz,18,f10,true,this,this,null);

	    Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension dim = toolkit.getScreenSize();
        
		// Buttons are placed at x 5, 155, 305 and 455; the width adds the 150-pixel button and a
		// 10-pixel margin, giving 615 when the fourth button sits at 455.
		this.setSize(mBut4.getX()+butsz+10,50);
		this.setLocation((dim.width-getWidth())/2,(dim.height-getHeight())/2);
	    this.setVisible(true);
	    this.setAlwaysOnTop(true);
	}
	
	public void actionPerformed(ActionEvent e) 
	{
		// The checks are separate ifs, but a click has only one source, so at most one state is
		// sent; cancel goes straight to dispose.
		if (e.getSource()==this.mBut1)
			mPar.mailConfirmed("C");
		if (e.getSource()==this.mBut2)
			mPar.mailConfirmed("M");
		if (e.getSource()==this.mBut3)
			mPar.mailConfirmed("");
			
		dispose();
	}
	//--- Window events

	   public void windowActivated(WindowEvent e) {} 
	   public void windowClosed(WindowEvent e) {} 
	   public void windowClosing(WindowEvent e) { 
  			dispose();
	   }
	   public void windowDeactivated(WindowEvent e) {} 
	   public void windowDeiconified(WindowEvent e) {} 
	   public void windowIconified(WindowEvent e) {} 
	   public void windowOpened(WindowEvent e) {} 

}
