/*
 * Always-on-top progress dialog whose title and label show a message, with a 0–100 bar. It centres
 * itself, becomes visible and starts a messThread on itself in the constructor. tot and cc hold
 * the totals set by the callers, and destroy raises stop before disposing.
 */
package obdeRio;

import ismart.app.App;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;

import obderio.gui;

public class rasMessage extends JDialog
{
	private static final long serialVersionUID = -7671774989515440674L;

	String mMessage;
	JLabel mText;
	JProgressBar mProbar;
	boolean stop = false;
	int tot, cc;
	messThread mThread;
	
	public rasMessage(String mess, int w)
	{
		mMessage = mess;		
		// A width of zero or below falls back to 190 pixels; the height is fixed at 80.
		if (w <= 0) w = 190;
		this.setTitle(mMessage);
		this.setAlwaysOnTop(true);
		this.setSize(w,80);
		this.setLayout(null);
		mText = new JLabel(mMessage);
		mText.setSize(200,20);
		mText.setLocation(10,0);
		mText.setFont(App.mF10);
		mText.setVisible(true);
		this.add(mText);		
		mProbar = new JProgressBar(0,100);
		mProbar.setSize(150,14); 
		mProbar.setLocation(10,20);
		mProbar.setValue(0);
		mProbar.setVisible(true);
		this.add(mProbar);
		gui.centerOnScreen(this);
		this.setVisible(true);
		new messThread(this).start();
	}
	
	public void setProgressTot(int t)
	{
		tot = t;
	}
	
	public void setProgressCc(int c)
	{
		cc = c;
	}

	public void setLabel(String s)
	{
		mText.setText(s);
	}
	
	public void destroy()
	{
		// stop is raised before dispose so it is already set when the window goes away.
		stop = true;
		this.dispose();
	}
	
	public void toggle()
	{
		this.setVisible(!this.isVisible());
	}
}
