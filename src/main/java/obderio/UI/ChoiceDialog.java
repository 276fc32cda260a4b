/*
 * Modal dialog for picking one entry of a string list from a combo box. The constructor blocks
 * until Enter, OK or the close button disposes it, and getData then returns the chosen index.
 * While it is open, a dispatcher registered with the global focus manager handles Enter and the up
 * and down arrows, and a window listener removes that dispatcher once the dialog closes.
 */
package obderio.UI;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.JDialog;

import obderio.gui;

public class ChoiceDialog extends JDialog {

	private static final long serialVersionUID = 3344273915148031798L;
	private Container contentPane;
	
	private ComboBox mChoices;
	private Button mOK;
	
	Font mF = new Font("Verdana", Font.PLAIN, 9);
	boolean confirm = false;

	KeyEventDispatcher dispatcher;
	
	public ChoiceDialog(String txt, ArrayList<String> certList, Font f) {
		// A null or empty list leaves the dialog unbuilt and unshown, with mChoices still null.
		if (certList == null || certList.size() == 0) return;

		setModal(true);
		if (f != null) mF = f;		
		setTitle(txt);

		contentPane = getContentPane();
		contentPane.setLayout(new FlowLayout());
		setResizable(true);

		// JDialog.add forwards to the content pane, so the FlowLayout places the combo box and the
		// button side by side.
		add(mChoices = new ComboBox(mF, true, false));
		for (int i = 0; i < certList.size(); i++) mChoices.addItem(certList.get(i));
		mChoices.setSelectedIndex(0);

		add(mOK = new Button("OK", mF, true));
		mOK.addActionListener( (e)->{
			dispose();
		});

		// Enter closes the dialog, up/down move the selection
		dispatcher = new KeyEventDispatcher() {
			@Override
			public boolean dispatchKeyEvent(KeyEvent e) {
				   if (e.getID() == KeyEvent.KEY_PRESSED) {
					   int cursel = mChoices.getSelectedIndex();
				      if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				    	  dispose();
				      }
				      else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
				    	  // The selection is clamped at both ends: with three items, Down on index
				    	  // 2 and Up on index 0 leave it unchanged.
				    	  if (cursel < mChoices.getItemCount()-1) {
				    		  mChoices.setSelectedIndex(cursel+1);
				    	  }
				      }
				      else if (e.getKeyCode() == KeyEvent.VK_UP) {
				    	  if (cursel > 0) {
					    	  mChoices.setSelectedIndex(cursel-1);
					      }
				      }
				    }

				// Returning true for every event, not only presses, stops further dispatch. As a
				// result, other components get no keyboard input while this dispatcher is
				// registered.
				return true;
			}
		};
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(dispatcher);
		
		addWindowListener(new WindowListener() {

			@Override
			public void windowOpened(WindowEvent e) {
				
			}

			@Override
			public void windowClosing(WindowEvent e) {
				dispose();
			}

			@Override
			public void windowClosed(WindowEvent e) {
				// dispose fires windowClosed, so each closing path unregisters the global
				// dispatcher here.
				KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(dispatcher);
				
			}

			@Override
			public void windowIconified(WindowEvent e) {
				
			}

			@Override
			public void windowDeiconified(WindowEvent e) {
				
			}

			@Override
			public void windowActivated(WindowEvent e) {
				
			}

			@Override
			public void windowDeactivated(WindowEvent e) {
				
			}
			
		});
		
		pack();
		gui.centerOnScreen(this);
		setAlwaysOnTop(true);
		// The dialog is modal, so this blocks until Enter, OK or the close button disposes it.
		setVisible(true);
	}

	public int getData() {
		return mChoices.getSelectedIndex();
	}
}
