/*
 * Shows a fixed-size, word-wrapping text area with a save button, centred on screen and made
 * visible by the constructor.
 */
package obdeRio;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JTextArea;

import obderio.UI.Button;
import obderio.UI.ScrollPane;
import obderio.gui;
import obderio.lang;

class InsertKommentar extends JFrame {
	private static final long serialVersionUID = 1821445778203008265L;
	String mLanguage;
	rasKommentarer par;
	JTextArea mText;
	Button mSave;
	
	public InsertKommentar(rasKommentarer p, String titleText) {
		par = p;
		setSize(450, 200);
		setLayout(new BorderLayout());
		setResizable(false);
		setTitle(titleText);
		mText = new JTextArea();
		mText.setFont(gui.mF10);
		mText.setLineWrap(true);
		mText.setWrapStyleWord(true);
		ScrollPane sc = new ScrollPane(mText);
		add(sc,BorderLayout.CENTER);
		
		add(mSave = new Button(lang.get(lang.SAVE),gui.mF9,true),BorderLayout.SOUTH);
		// Saving passes the trimmed text to the owning rasKommentarer through insertKommentar and
		// then hides the frame without disposing it.
		mSave.addActionListener(e -> {
			par.insertKommentar(mText.getText().trim());
			setVisible(false);				
		});	
		gui.centerOnScreen(this);
		setVisible(true);
	}

	
}
