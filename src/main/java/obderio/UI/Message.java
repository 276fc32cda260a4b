/*
 * A thread that shows a progress window and advances its bar every 333 ms until destroy is called.
 * The stop flag and the counters tot and cc are static, so every Message shares them and the most
 * recently built one sets the total.
 */
package obderio.UI;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JFrame;
import javax.swing.JProgressBar;

import obderio.gui;

/**
 * A progress bar message
 *
 */
public class Message extends Thread {
	String label;
	String message;
	JFrame w;
	Label mText;
	JProgressBar mProbar;
	public static boolean stop = false;
	public static int tot=0;
	public static int cc = 0;
	boolean istime = true;

	public Message(String label, String mess, int t, Font f){
		// t is in seconds; -1 turns off automatic counting, so the bar then moves only through
		// increase or setProgressCc.
		tot = t;
		if(t==-1) istime = false;

		int x = gui.findTextLength(mess,f);
		
		w = new JFrame();
		w.setLayout(new GridBagLayout());
		GridbagConstraints c = new GridbagConstraints();
		c.anchor(GridBagConstraints.LINE_START);
		w.setTitle(label);
		message = mess;
		w.add(mText = new Label(mess,f,true),c.position(0, 0));
		w.add(mProbar = new JProgressBar(0, 100), c.position(0, 1));
		mProbar.setPreferredSize(new Dimension(x + 50, 16));
		mProbar.setValue(0);
		mProbar.setVisible(true);
		
		w.setSize(new Dimension(x + 100, 100));
		w.setAlwaysOnTop(true);
		w.setVisible(true);
		gui.centerOnScreen(w);

		// Three ticks of 333 ms make one second, so t=10 gives tot=30 and the bar reaches 50 after
		// 15 ticks, about five seconds.
		setProgressTot(3 * tot);
	}
	
	public void run(){
		// cc is reset when the thread starts, so a setProgressCc call made before start has no
		// effect.
		cc = 0;
		while(!stop) {
			try 
			{
				Thread.sleep(333);
				if(istime)
					cc++;
				if(tot > 0)
					mProbar.setValue(100 * cc / tot);
				Thread.yield();
			} 
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		// stop is cleared again so the next Message can run its loop.
		stop=false;
		w.setVisible(false);
		w.dispose();
	}
	
	public void setProgressTot(int t){
		tot = t;
	}
	
	public void setProgressCc(int c){
		cc = c;
	}

	public void increase(){
		cc++;
	}

	public void setLabel(String s){
		mText.setText(s);
	}

	public void destroy(){
		stop = true;
	}
	public void toggle(){
		w.setVisible(!w.isVisible());
	}

	public static void doMessage(String t1, String t2,int secs, Font f){
		new Message(t1,t2,secs,f).start();
	}

}
