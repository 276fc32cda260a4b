/*
 * A modal dialog lets the user pick a date and time in a Tidpunkt widget and keeps the result as a
 * string in mData. The constructor stores the given string and builds the layout. It then fills
 * the widget with the current time if that string is null or empty, or with the string otherwise.
 * Saving with the OK button or Enter reads mData back from the widget and hides the dialog. Escape
 * hides it and leaves mData unchanged, and the clear button only empties the widget.
 */
package obderio.UI;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import obderio.gui;
import obderio.interfaces.TidpunktListener;
import obderio.lang;

public class SetDateTimeDialog extends JDialog implements ActionListener, KeyListener, TidpunktListener {
    private static final long serialVersionUID = -2771676924714335084L;

    private Font mF1 = new Font("Verdana", Font.PLAIN, 9);
    String mData;
    private JLabel mDateTxt;
    private JButton mOK;
    private JButton mClose;
    private Tidpunkt mTidp;

    public SetDateTimeDialog(String title, String data) {
        super();
        setModal(true);
        mData = data;
        makeGUI();
        if(mData == null || mData.length() == 0) 
            mTidp.showNow();
        else
            mTidp.showData(mData);
        // Because the dialog is modal, this call blocks until setData or Escape hides it, so the
        // caller reads getData afterwards.
        setVisible(true);
    }

    public String getData() {
        return(mData);
    }

    public void setData() {
        mData = mTidp.makeTidpunktStr();
        setVisible(false);
    }

    public void clearData() {
        mTidp.clearGUI();
    }

    private void makeGUI() {
        setLayout(null);
        setResizable(false);

        String text = getText(1);
        int x = 10, y = 15;
        mDateTxt = gui.makeJLabel(text, 10, 15, -1, 18, mF1, true, this, null);
                
        mTidp = new Tidpunkt("", true, gui.mF9, this, null);
        mTidp.setEnabled(true);
        // x becomes the right edge: 10 plus the widget width plus 22.
        x += mTidp.getWidth()+22;
        mTidp.dimGUI(false);

        String s = lang.get(lang.SAVE);
        y += 25;
        // Buttons sit 80 wide and 5 apart, left of x; with a 200-wide widget, x is 232, OK starts
        // at 67 and clear at 152.
        mOK = gui.makeJButton(s, x-80-5-80, y, 80, 16, mF1, true, this, this, null);
        mClose = gui.makeJButton(lang.get(lang.CLEAR), x-80, y, 80, 16, mF1, true, this, this, null);

        setSize(x+25,y+68);
        gui.centerOnScreen(this);
    }

    public String getText(int z) {
        switch(z) {
            case 1: if(lang.langStr.equals("SWE")) return("Ange datum och tid:");
                    return("Input date and time:");
        }
        return("");
    }

    /* (non-Javadoc)
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
    public void actionPerformed(ActionEvent e) {
        if(e.getSource() == mClose)
            clearData();
        else if(e.getSource() == mOK) 
            setData();
    }

    public void keyPressed(KeyEvent ke) {
    }

    public void keyReleased(KeyEvent ke) {
    }

    /* (non-Javadoc)
	 * @see java.awt.event.KeyListener#keyTyped(java.awt.event.KeyEvent)
	 */
    public void keyTyped(KeyEvent ke) {
        // Character 27 is Escape.
        if(ke.getKeyChar() == 27) 
            setVisible(false);
        else if(ke.getKeyChar() == '\n') 
            setData();
    }
	
    /* (non-Javadoc)
	 * @see obderio.interfaces.TidpunktListener#onTidpunktTrigger(obderio.UI.Tidpunkt, boolean)
	 */
    public boolean onTidpunktTrigger(Tidpunkt tidp, boolean valid) {
        return(false);
    }
}
