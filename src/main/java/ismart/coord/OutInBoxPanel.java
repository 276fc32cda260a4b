/*
 * A labelled row of two HH:MM time pairs, the first for out and the second for in, laid out with
 * absolute positions. showData fills the four fields from strings, and makeOutInBoxStr builds the
 * saved string back from them. The panel listens to its own fields: 'c' clears a pair, "n" enters
 * the current time, and other input is checked through rasDB. adjustLabelWidth lines up the fields
 * of several rows by widening their labels to the same width.
 */
package ismart.coord;

import ismart.app.App;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Calendar;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import obdeRio.rasDB;

import obderio.gui;

public class OutInBoxPanel extends JPanel implements KeyListener{

	private static final long serialVersionUID = -4384910470798329532L;
	public JTextField mTim1,mMin1,mTim2,mMin2,mNext = null;
    private JLabel mText,mKolon1,mKolon2;
    private String mLabel = "";
    private Font mF = new Font("Verdana", Font.PLAIN, 9);
    /**
     * Current panel width; setLabelWidth grows or shrinks it by the label change.
     */
    int mW;

    public OutInBoxPanel(String label,int x,int y,Container cont,Font f) {
        super();
        if(f != null)
        	mF = f;
        mLabel = label;
        setLayout(null);
        makeGUI();
        setLocation(x,y);
        if(cont != null)
            cont.add(this);
    }
    
    public void setNext(JTextField tf) {
    	mNext = tf;
    }

    public String getLabelText() {
        return mText.getText();
    }

    public void setLabelText(String s) {
        mText.setText(s);
    }
    
    public int getLabelWidth() {
        return mText.getWidth();
    }
    
    /**
     * Shifts every field and colon by the change in label width. Example: label 40 to 60 gives
     * diff 20, so all move right 20 and the panel widens by 20.
     */
    public void setLabelWidth(int x) {
        int diff = x - mText.getWidth();
        mText.setSize(x,mText.getHeight());
        mKolon1.setLocation(mKolon1.getX()+diff,mKolon1.getY());
        mKolon2.setLocation(mKolon2.getX()+diff,mKolon2.getY());
        mTim1.setLocation(mTim1.getX()+diff,mTim1.getY());
        mMin1.setLocation(mMin1.getX()+diff,mMin1.getY());
        mTim2.setLocation(mTim2.getX()+diff,mTim2.getY());
        mMin2.setLocation(mMin2.getX()+diff,mMin2.getY());
        setSize(mW += diff,18);
    }
    
    /**
     * First finds the widest label, then gives every row that width; an empty array does nothing.
     */
    public static void adjustLabelWidth(OutInBoxPanel[] boxArray) {
        int w = 0,x;
        for(int i = 0; i < boxArray.length; i++) {
            x = boxArray[i].mText.getWidth();
            if(x > w)
                w = x;
        }
        for(int i = 0; i < boxArray.length; i++)
            boxArray[i].setLabelWidth(w);
    }
    
    /**
     * The Dimension holds an x span, not a size: height is the x of the hour field and width runs
     * to the end of the minute field. Any z other than 1 selects the second pair.
     */
    public Dimension getLabelPos1(int z) { // z = 1 eller 2 (z är inte stor!)
        Dimension dm = new Dimension();
        dm.height = z == 1 ? mTim1.getX() : mTim2.getX();
        dm.width = z == 1 ? mMin1.getX() + mMin1.getWidth() : mMin2.getX() + mMin2.getWidth();
        dm.width -= dm.height;
        return dm;
    }
    
    /**
     * Example: "abc12:34 15:45" gives t1 "12:34" and t2 "15:45"; under 8 chars both are empty, and
     * under 14 chars only t1 is filled.
     */
    public void showData(String combotime) {
        // indata: tre tecken, sedan HH:MM HH:MM
        String t1 = combotime.length() < 8 ? "" : combotime.substring(3,8);
        String t2 = combotime.length() < 14 ? "" : combotime.substring(9,14);
        showData(t1,t2);
    }

    public void showData(String time1, String time2) {
    	// "00:00" is shown as empty fields.
    	if(time1.equals("00:00"))
    		time1 = "";
    	if(time2.equals("00:00"))
    		time2 = "";
    	// A time of 2 to 4 chars fills only the hour field.
    	mTim1.setText(time1.length() >= 2 ? time1.substring(0,2) : "" );
        mMin1.setText(time1.length() >= 5 ? time1.substring(3,5) : "" );
        mTim2.setText(time2.length() >= 2 ? time2.substring(0,2) : "" );
        mMin2.setText(time2.length() >= 5 ? time2.substring(3,5) : "" );
    }
    
    /**
     * Pads hour and minute to two digits; true fills the out pair, false the in pair.
     */
    public void showNow(boolean _out) {
        Calendar cal = Calendar.getInstance();
        String p1 = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
        if(p1.length() == 1) 
        	p1 = '0' + p1;
        String p2 = String.valueOf(cal.get(Calendar.MINUTE));
        if(p2.length() == 1) 
        	p2 = '0' + p2;
        if(_out) {
        		mTim1.setText(p1);
        		mMin1.setText(p2);
        }
        else {
        		mTim2.setText(p1);
        		mMin2.setText(p2);
        }
    }
 
    /**
     * Changes only editability; the panel's own enabled state is left alone.
     */
    @Override
    public void enable(boolean b) {
        mTim1.setEditable(b);
        mMin1.setEditable(b);
        mTim2.setEditable(b);
        mMin2.setEditable(b);
    }
    
    /**
     * Example: only in "08:05" gives "xx:xx 08:05", only out "07:00" gives "07:00", and both give
     * "07:00 08:05".
     */
    public String makeOutInBoxStr() {
        String t1 = makeTime(mTim1,mMin1);
        String t2 = makeTime(mTim2,mMin2);
        if(t1.length() == 0 && t2.length() == 0)
            return "";
        if(t1.length() == 0)
            t1 = "xx:xx";
        if(t2.length() > 0)
            t1 += ' ' + t2;
        return t1;
    }
    
    /**
     * Pads each part to two digits and fills an empty one with "00", e.g. "7" and "" give "07:00";
     * both empty give "".
     */
    private String makeTime(JTextField tim, JTextField min) {
        String t = tim.getText();
        String m = min.getText();
        if(t.length() == 0 && m.length() == 0)
            return "";
        if(t.length() == 0)
            t = "00";
        else if(t.length() == 1)
            t = '0' + t;            
        if(m.length() == 0)
            m = "00";
        else if(m.length() == 1)
            m = '0' + m;            
        return t + ':' + m;
    }
    
    
    private void makeGUI() {
    	int x = 0;
    	
        mText = gui.makeJLabel(mLabel, x, 0, -1, 18, mF, false, this, null);
        x += mText.getWidth() + 5;
        mTim1 = gui.makeJTextField(x, 0, 22, 18, mF, false, this, this, null);
        x += 22;
        mKolon1 = gui.makeJLabel(":", x, 0, -1, 18, new Font("Verdana", Font.PLAIN, 12), false, this, null);
        x += mKolon1.getWidth() + 1;
        mMin1 = gui.makeJTextField(x, 0, 22, 18, mF, false, this, this, null);
        
        // 35 leaves the gap between the minute field and the second hour field.
        x += 35;
        mTim2 = gui.makeJTextField(x, 0, 22, 18, mF, false, this, this, null);
        x += 22;
        mKolon2 = gui.makeJLabel(":", x, 0, -1, 18, new Font("Verdana", Font.PLAIN, 12), false, this, null);
        x += mKolon1.getWidth() + 1;
        mMin2 = gui.makeJTextField(x, 0, 22, 18, mF, false, this, this, null);
        setSize(mW = x + 22,18);
    }
    
    /**
     * Here true dims: it makes the fields read-only and greys out the label and colons.
     */
    public void dimGUI(boolean dim) {
        mText.setEnabled(!dim);
        mTim1.setEditable(!dim);
        mMin1.setEditable(!dim);
        mKolon1.setEnabled(!dim);
        mTim2.setEditable(!dim);
        mMin2.setEditable(!dim);
        mKolon2.setEnabled(!dim);
    }
    
    /**
     * Clears the times only; the label text stays.
     */
    public void clearGUI() {
        mTim1.setText("");
        mMin1.setText("");
        mTim2.setText("");
        mMin2.setText("");
    }

    /**
     * Swedish when App.langStr is "SWE", English otherwise, "" for an unknown key.
     */
    public static String getText(int z) {
        String lang = App.langStr;
        switch(z) {
            case 1:
                if(lang.equals("SWE"))      return "Felaktigt datum";
                else                        return "Illegal date formate";                
        }
        return "";
    }
/*
 *      ****  Lyssnare   ****
 */

    @Override
    public void keyReleased(KeyEvent e) {

        // 'c' tömmer tidsfälten
        if(e.getKeyCode() == KeyEvent.VK_C) {
            // Runs on key release, so the 'c' just typed is wiped along with the rest of the pair.
            if(e.getSource() == mTim1 || e.getSource() == mMin1) {
                mTim1.setText("");
                mMin1.setText("");
            }
            else if(e.getSource() == mTim2 || e.getSource() == mMin2) {
                mTim2.setText("");
                mMin2.setText("");
            }
        }
        // outbox timme
        else if(e.getSource() == mTim1) {
            String s = ((JTextField)e.getSource()).getText();
            // Only a field holding exactly "n" triggers this; on the out pair the focus then moves
            // to the in hour field.
            if(s.equals("n")) { // dagens tid
            	showNow(true);
            	mTim2.requestFocusInWindow();
            }
            else 
            	rasDB.checkTimInput(mTim1,mMin1);
        } 
        // outbox minut
        else if(e.getSource() == mMin1) {
            String s = ((JTextField)e.getSource()).getText();
            if(s.equals("n")) { // dagens tid
            	showNow(true);
            	mTim2.requestFocusInWindow();
            }
            else 
            	rasDB.checkMinInput(mMin1);
        }
        // inbox timme
        else if(e.getSource() == mTim2) {
            String s = ((JTextField)e.getSource()).getText();
            if(s.equals("n")) // dagens tid
            	showNow(false);
            else 
            	rasDB.checkTimInput(mTim2,mMin2);
        }
        // inbox minut
        else if(e.getSource() == mMin2) {
            String s = ((JTextField)e.getSource()).getText();
            if(s.equals("n")) // dagens tid
            	showNow(false);
            else 
            	rasDB.checkMinInput(mMin2);
        }
	}

    /**
     * Unused, but required by KeyListener; all handling is in keyReleased.
     */
    @Override
    public void keyPressed(KeyEvent e) {
    }

    @Override
    public void keyTyped(KeyEvent ke) {
    }

}
