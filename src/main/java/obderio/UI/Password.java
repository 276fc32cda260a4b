/*
 * Shows a small modal dialog that asks for a password and blocks inside the constructor until the
 * dialog is hidden. Enter or OK sets confirm before hiding the dialog, and Escape or Cancel only
 * hides it. After the constructor returns, getData yields the typed text if confirmed and the
 * string "CLOSE" otherwise.
 */
package obderio.UI;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.LayoutManager;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.SpringLayout;

import obderio.R_string;
import obderio.gui;
import obderio.interfaces.AppListener;

public class Password extends JDialog
{
    private static final long serialVersionUID = 3344273915148031798L;
    /**
     * Static, so each new dialog replaces the listener shared by all instances.
     */
    static AppListener app=null;
    R_string language;
    Container contentPane;
    JPasswordField mPW;
    
    Button mOK;
    Button mClose;
    Panel panelButs;
    
    boolean confirm = false;
    boolean _init = false;
    
    public Password(AppListener listener) {
        super();
        
        app=listener;
       
        // The dialog title and Cancel label are looked up in the language object returned here.
        language = app.login_setLanguage(null);
        
        setModal(true);
        setTitle(language.get("pw_enter"));
        setSize(160,90);

        // Registered with the global focus manager so that Enter and Escape work wherever focus
        // lies inside the dialog. It reacts on key release and returns true to consume the key.
        final KeyEventDispatcher dispatcher = new KeyEventDispatcher() { // enter confirms, esc closes dialog
            @Override
            public boolean dispatchKeyEvent(KeyEvent ke) {
                switch (ke.getID()) {
                    case KeyEvent.KEY_RELEASED:
                        if ( ke.getKeyCode()==KeyEvent.VK_ENTER ) {
                            confirm=true;
                            setVisible(false);
                            return true;
                        }
                        else if ( ke.getKeyCode()==KeyEvent.VK_ESCAPE ) {
                            setVisible(false);	       
                            return true;
                        }
                }
                return false;
            }
        };
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispatcher);

        contentPane = getContentPane();
        contentPane.setLayout(new SpringLayout());
        
        // password field
        mPW = new JPasswordField();
        mPW.setFont(gui.mF10);
        mPW.setEchoChar('*');
        mPW.setPreferredSize(new Dimension(100,20));
        mPW.setBorder(BorderFactory.createLineBorder(Color.GRAY));
        add(mPW);
        
        panelButs = new Panel();
        panelButs.setLayout(new FlowLayout(FlowLayout.TRAILING));
        panelButs.add( mClose = new Button(language.get("cancel"),gui.mF10,true));
        mClose.addActionListener((e)->{ setVisible(false); });
        add(panelButs);
        
        panelButs.add( mOK = new Button("OK",gui.mF10,true));
        mOK.addActionListener((e)->{ confirm=true; setVisible(false); });
        
        // keylistener
        contentPane.addKeyListener(new KeyListener() {
            public void keyTyped(KeyEvent e) {}
            public void keyPressed(KeyEvent e) {}
            public void keyReleased(KeyEvent e) {
                if ( e.getKeyChar() == '\n' ) {
                    confirm=true;
                    setVisible(false);   
                }
                else if ( e.getKeyChar() == (char)KeyEvent.VK_ESCAPE ) {
                    setVisible(false);                    
                }
            }            
        });
        
        // Anchors the field to the content pane's left, top and right edges with small margins,
        // and places the button row under the field, aligned to its right edge.
        LayoutManager c = contentPane.getLayout();
        if ( c instanceof SpringLayout) {
            SpringLayout layout = (SpringLayout)(contentPane.getLayout());
            rSpringLayout.setConstraints(layout, mPW, rSpringLayout.SIDE.LEFT, contentPane, rSpringLayout.SIDE.LEFT, 5, contentPane, rSpringLayout.SIDE.TOP, rSpringLayout.SIDE.TOP, 0);
            rSpringLayout.setConstraintsH(layout, mPW, rSpringLayout.SIDE.RIGHT, contentPane, rSpringLayout.SIDE.RIGHT, -5);
            rSpringLayout.setConstraints(layout, panelButs, rSpringLayout.SIDE.RIGHT, mPW, rSpringLayout.SIDE.RIGHT, 4, mPW, rSpringLayout.SIDE.TOP, rSpringLayout.SIDE.BOTTOM, -2);
        } 
        
        gui.centerOnScreen(this);
        setAlwaysOnTop(true);
        _init=true;
        // Because the dialog is modal, this call blocks until setVisible(false). The dispatcher is
        // only removed afterwards, so it stays active for the whole time the dialog is shown.
        setVisible(true);
        KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispatcher);
    }
    
    /**
     * getPassword returns a fresh char array, which is turned into a String here.
     */
    public String getData() {
        if ( confirm ) {
            final char[] password = mPW.getPassword();
            return new String(password);
        }
        return "CLOSE";
    }   

}
