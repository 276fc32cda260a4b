/*
 * Modal comment dialog owned by App.mApp, holding a word-wrapping text area and a save button.
 * Because the dialog is modal, setVisible(true) at the end of the constructor blocks until the
 * dialog is hidden. Pressing save passes the trimmed text to the parent's insertKommentar and
 * hides the dialog; closing it any other way inserts nothing.
 */
package ismart.coord;

import ismart.app.App;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import obderio.R_string;
import obderio.gui;

// ************************************ InsertKommentar2
// *******************************************************

class InsertKommentar2 extends JDialog implements ActionListener {
	private static final long serialVersionUID = -5235498976272358402L;

	String mLanguage;
	AdPanelFlik04 par;
	JTextArea mText;
	JButton mSave;

	public InsertKommentar2(AdPanelFlik04 parDialog, String title, String lang) {
		super(App.mApp, title, true);

		mLanguage = lang;
		par = parDialog;
		final Toolkit toolkit = Toolkit.getDefaultToolkit();
		final Dimension dim = toolkit.getScreenSize();
		setSize(455, 215);
		// Offsets of 200 and 100 place the dialog roughly at the centre of the screen.
		setLocation(dim.width / 2 - 200, dim.height / 2 - 100);
		setLayout(null);
		setResizable(false);
		final Font mF = new Font("Verdana", Font.PLAIN, 10);
		mText = gui.makeJTextArea(0, 0, 300, 120, mF, true, this, false, null);
		mText.setLineWrap(true);
		mText.setWrapStyleWord(true);
		final JScrollPane sc = new JScrollPane(mText);
		gui.makeJPanel(0, 0, 445, 154, null, this, 'B').add(sc);
		// The button sits just below the 154-pixel panel, at x 455 - 120 = 335, since getWidth()
		// already reflects setSize.
		mSave = gui.makeJButton(App.localize(R_string.R.SAVE), getWidth() - 120, 154, 100, 17, mF, true, this, this,
				null);
		// Must come last: with a modal dialog this call blocks, so any setup after it would only
		// run once the dialog is closed.
		setVisible(true);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == mSave) {
			par.insertKommentar(mText.getText().trim());
			setVisible(false);
		}
	}
}
