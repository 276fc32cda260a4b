/*
 * Shows a modal dialog where the user picks a unit from a combo box and then confirms or closes.
 * The units are loaded from the database for the current database name, and the codes "mast" and
 * "uiva" are left out. The constructor blocks until OK or Close hides the dialog, so the caller
 * can call getData as soon as construction returns. getData gives the chosen unit, or "CLOSE" if
 * the dialog ended any other way.
 */
package ismart.base;

import ismart.app.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

import obdeRio.rasDB;

import obderio.db;
import obderio.gui;

public class ExpEnhDialog extends JDialog
	implements ActionListener
{
	private static final long serialVersionUID = 2290424163733022797L;

    private JLabel mTxt;
    private JComboBox<String> mEnhet;
    private JButton mOK;
    private JButton mClose;
    private String langStr;
    boolean confirm = false;

    // ---------------------------------------
    // Dialog for selecting the unit the patient is transferred to
    // ---------------------------------------
    /**
     * Constructor
     * @param lang
     */
    public ExpEnhDialog(String lang)
    {
    	// The dialog is modal and setVisible(true) is the last step of the constructor, so
    	// construction does not return until actionPerformed hides the dialog.
    	setModal(true);
        // x is a running horizontal cursor: it starts at the label, then moves past the label plus
        // 5 pixels, then moves past the 60-pixel combo box, and the buttons and dialog width are
        // placed relative to where it ends.
        int x = 10;

        langStr = lang;
        setTitle(getText(1));
        setLayout(null);
        setResizable(false);

        mTxt = gui.makeJLabel(getText(2),
                              x, 10, -1, 18, App.mF2, true, this, null);
        mEnhet = gui.makeJComboBox(x += mTxt.getWidth() + 5, 10, 60, 18, App.mF2, false, true, this, null, null);
        // The blank first entry is selected by default, so pressing OK without choosing makes
        // getData return "".
        mEnhet.addItem("");
        mEnhet.setMaximumRowCount(45);
        x += 60;
        String s = new StringBuilder("select enhet from PU.dbo.wtx_enheter where db='").append(App.getDB()).append("'").toString();
        s = App.sendDatabase(s);
        // If the query reports an error, the list keeps only the blank entry.
        if(!db.ERROR(s, true, " retrieving unit list"))
        {
            rasDB rDb = new rasDB(s);
            for(int i = 0; i < rDb.countRows(); i++)
            {
            	s = rDb.getField(i, 0);
                if(!s.equals("mast") &&
                   !s.equals("uiva"))
                    mEnhet.addItem(s);
            }
        }

        // Example: a label 150 wide gives x = 10, then 165, then 225, which puts OK at 80, Close
        // at 155 and makes the dialog 260 wide.
        mOK = gui.makeJButton("OK", x - 145, 35, 70, 18, App.mF2, true, this, this, null);
        mClose= gui.makeJButton(iSmartApp.getText(8, langStr),
                               x - 70, 35, 70, 18, App.mF2, true, this, this, null);
        setSize(x + 35, 110);
        gui.centerOnScreen(this);
        setVisible(true);
    }

    /**
     * getData
     * @return String
     */
    public String getData()
    {
    	// confirm is set only by the OK button, so closing the window or pressing Close both lead
    	// to "CLOSE".
    	if (confirm)
            return (String) mEnhet.getSelectedItem();
    	return "CLOSE";
    }

    /**
     * getText
     * @param z
     * @return String
     */
    protected String getText(int z)
    {
    	// Any language other than "SWE" gets the English text, and any code other than 1 or 2
    	// gives "".
    	switch(z)
    	{
    	  case  1: return (langStr.equals("SWE"))
    		               ? "Överflyttning av uppföljning"
                           : "Referral to follow-up unit";
    	  case  2: return (langStr.equals("SWE"))
    		               ? "Överför patienten till: "
    	                   : "Transfer the patient to: ";
    	  default: return "";
    	}
    }

    /**
     * actionPerformed
     * @param e ActionEvent
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource() == mOK)
        {
            confirm = true;
            // Hiding the modal dialog releases the constructor that is blocked in
            // setVisible(true).
            setVisible(false);
        }
        else if(e.getSource() == mClose)
            setVisible(false);
    }
}
