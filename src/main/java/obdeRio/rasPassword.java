/*
 * Modal password prompt that shows itself from its constructor and blocks until hidden. OK or
 * Enter sets confirm and hides the dialog, while the close button or Escape only hides it. getData
 * then returns the typed password, or "CLOSE" when it was not confirmed.
 */
package obdeRio;

import ismart.app.App;
import ismart.base.iSmartApp;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;

import obderio.gui;

public class rasPassword extends JDialog implements ActionListener,KeyListener {
	private static final long serialVersionUID = 3344273915148031798L;
	private JPasswordField mPW;
	private JButton mOK, mClose;
	boolean confirm = false, _init = false;

	public rasPassword() {
		super();
		setModal(true);
		setTitle(getText(1));
		
		Toolkit toolkit = Toolkit.getDefaultToolkit ();
        Dimension dim = toolkit.getScreenSize();

		setLayout(null);

		setResizable(false);

		mPW = new JPasswordField();
		mPW.setSize(141,18);
		mPW.setLocation(10,2);
		mPW.setFont(App.mF9);
		mPW.setEchoChar('*');
		mPW.addKeyListener(this);
		add(mPW);

		// /////////
		// Buttons //
		// /////////
		int y = 2 + 19;
		mOK = gui.makeJButton("OK",10,y,70,16,App.mF9,true,this,this,null);
		mClose = gui.makeJButton(iSmartApp.getText(8,""),80,y,70,16,App.mF9,true,this,this,null);

		setSize(160,y+50);
		// Places the dialog near the screen center, e.g. 1920×1080 gives (860,480).
		setLocation(dim.width/2-100,dim.height/2-60);

		setAlwaysOnTop(true);
		_init = true;
		// The dialog is modal, so the constructor returns only after it is hidden; getData is then
		// ready.
		this.setVisible(true);
	}

	public String getData() {
		if (confirm) {
			char[] p = mPW.getPassword();
			return new String(p);
		}
		return "CLOSE";
	}

	protected String getText(int z) {
		switch (z) {
		case 1:
			if (App.loginData.language.equals("SWE"))
				return "Ange lösenord";
			else
				return "Text input";
		default:
			return "";
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource()==mOK) {
			confirm = true;
			this.setVisible(false);
		} else if (e.getSource()==mClose) {
			this.setVisible(false);
		}
	}

	@Override
	public void keyPressed(KeyEvent arg0) {

	}

	@Override
	public void keyReleased(KeyEvent arg0) {

	}

	@Override
	public void keyTyped(KeyEvent ke) {
		if (ke.getKeyChar()=='\n') {
			confirm = true;
			this.setVisible(false);
		} else if (ke.getKeyChar()==27) {
			this.setVisible(false);
		}

	}

}
