/*
 * A dialog for changing the user's password, with three password fields for the old, new and
 * repeated password. setData must be called before the dialog is shown, because it sets the
 * language that every getText call reads and fills in the labels. doOK checks the old password, a
 * minimum length of 6 for the new one, and that the repeat matches, in that order. On the first
 * failing check it shows a message, clears the fields involved and keeps the dialog open. Only
 * when all checks pass does it call UserPrivPanel.changePW and hide the dialog. Enter acts as OK
 * and Escape as cancel.
 */
package ismart.base;

import ismart.admin.UserPrivPanel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;

import obderio.gui;

//---------------------------------------------
// Class implementing the change password dialog
//---------------------------------------------

public class changePasswordDialog extends JDialog
        implements
        ActionListener, KeyListener
{
    private static final long serialVersionUID = 1L;

    private String mLang;
    private Font mF1;
    private JButton mOK;
    private JLabel[] mTxt;
    private JPasswordField[] mPw;

    // ---------------------------------------
    // Constructor for application version
    // ---------------------------------------
    public changePasswordDialog(Frame par, String title)
    {
        // The dialog is modal only with this frame constructor.
        super(par, title, true);
        makeGUI();
    }

    // ---------------------------------------
    // Constructor for applet
    // ---------------------------------------
    public changePasswordDialog(JApplet wSmartApplet, String title)
    {
        // The applet constructor calls the no-argument JDialog constructor, so this dialog is
        // modeless and has no owner.
        makeGUI();
    }

    // ---------------------------------------
    // Layout of the form
    // ---------------------------------------
    private void makeGUI()
    {
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension dim = toolkit.getScreenSize();
        setSize(250, 140);
        // The 250x140 dialog is centred by subtracting half its size from the screen centre.
        setLocation(dim.width / 2 - 125, dim.height / 2 - 70);
        setLayout(null);
        setResizable(false);
        mTxt = new JLabel[3];
        mPw = new JPasswordField[3];
        mF1 = new Font("Verdana", Font.PLAIN, 9);
        // Row i is placed at y = 10 + i*20. Row 0 is the old password, row 1 the new one and row 2
        // the repeat.
        for(int i = 0; i < 3; i++)
        {
            mTxt[i] = gui.makeJLabel("", 10, 10 + i * 20, 100, 18, mF1, true, this, null);
            mPw[i] = new JPasswordField();
            mPw[i].setSize(120, 18);
            mPw[i].setLocation(110, 11 + i * 20);
            mPw[i].setFont(new Font("Verdana", Font.PLAIN, 8));
            mPw[i].setEchoChar('*');
            // Every field gets this listener, so Enter and Escape work whichever field has focus.
            mPw[i].addKeyListener(this);
            add(mPw[i]);
        }
        // There is no cancel button, so cancelling relies on Escape or on closing the window.
        mOK = gui.makeJButton("OK", 155, 80, 75, 18, mF1, true, this, this, null);
    }

    // ---------------------------------------
    // Action listener is used to call dialog-action routines
    // further down.
    // ---------------------------------------
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if(e.getSource() == mOK)
            doOK();
    }

    // ---------------------------------------
    // doOK
    // ---------------------------------------
    public void doOK()
    {
        char p[] = mPw[0].getPassword();
        String s1 = new String(p);
        // A wrong old password stops the checks before the new password is looked at.
        boolean corrPW = iSmartApp.isPwCorrect(s1);
        if(!corrPW)
        {
            JOptionPane.showMessageDialog(this, getText(10));
            mPw[0].setText("");
            mPw[0].requestFocusInWindow();
            return;
        }
        p = mPw[1].getPassword();
        s1 = new String(p);
        // The new password must have at least 6 characters, so a 5-character password such as
        // "abc12" is rejected and both new fields are cleared.
        if(s1.length() < 6)
        {
            JOptionPane.showMessageDialog(this, getText(11));
            mPw[1].setText("");
            mPw[2].setText("");
            mPw[1].requestFocusInWindow();
            return;
        }
        p = mPw[2].getPassword();
        // The repeated password must equal the new one exactly. On a mismatch only the repeat
        // field is cleared.
        if(!s1.equals(new String(p)))
        {
            JOptionPane.showMessageDialog(this, getText(12));
            mPw[2].setText("");
            mPw[2].requestFocusInWindow();
            return;
        }
        // Reached only when all three checks have passed.
        UserPrivPanel.changePW(s1);
        doCancel();
    }

    // ---------------------------------------
    // doCancel
    // ---------------------------------------
    public void doCancel()
    {
        setVisible(false);
    }

    // ---------------------------------------
    // setData: set language and texts, clear the password fields
    // ---------------------------------------
    public void setData(String lang)
    {
        // mLang must be set before any getText call, or mLang.equals throws NullPointerException.
        // Row i gets label code 2 + i.
        mLang = lang;
        for(int i = 0; i < 3; i++)
        {
            mTxt[i].setText(getText(2 + i));
            mPw[i].setText("");
        }
        setTitle(getText(1));
        // Focus starts in the old-password field, and all three fields have been cleared above.
        mPw[0].requestFocusInWindow();
    }

    // ---------------------------------------
    // getText
    // ---------------------------------------
    public String getText(int z)
    {
        // Codes 1 to 4 are the title and field labels, codes 10 to 12 are the validation messages,
        // and any other code gives "". Any language other than "SWE" gets the English text.
        switch(z)
        {
            case  1:
                return (mLang.equals("SWE"))
                        ? "Ändra lösenord"
                        : "Change password";
            case  2:
                return (mLang.equals("SWE"))
                        ? "Gammalt lösenord:"
                        : "Old password:";
            case  3:
                return (mLang.equals("SWE"))
                        ? "Nytt lösenord:"
                        : "New password";
            case  4:
                return (mLang.equals("SWE"))
                        ? "Upprepa lösenord:"
                        : "Repeat password";
            case 10:
                return (mLang.equals("SWE"))
                        ? "Gammal lösenord felaktigt"
                        : "Old password incorrect";
            case 11:
                return (mLang.equals("SWE"))
                        ? "Otillåtet lösenord, minst 6 tecken"
                        : "Invalid password, at least 6 characters";
            case 12:
                return (mLang.equals("SWE"))
                        ? "Upprepat lösenord felaktigt"
                        : "Repeat password incorrect";
            default:
                return "";
        }
    }

    // for the benefit of the applet, it is an IMPORTANT FEATURE if we
    // are able to respond to ENTER and ESCAPE keys. This is implemented
    // here regardless
    @Override
    public void keyPressed(KeyEvent e)
    {

    }

    @Override
    public void keyReleased(KeyEvent e)
    {

    }

    /**
     * keyTyped
     * @param ke
     */
    @Override
    public void keyTyped(KeyEvent ke)
    {
        // The Enter key types '\n' and the Escape key types character 27, so those two keys run
        // the same paths as OK and cancel.
        if(ke.getKeyChar() == '\n')
            doOK();
        else if(ke.getKeyChar() == (char) 27)
            doCancel();
    }
}
