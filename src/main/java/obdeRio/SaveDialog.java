/*
 * Modal yes/no dialog that asks the user to confirm a save and reports the answer as a boolean.
 * Both ask methods reset confirmed, show the dialog and return only after a button hides it,
 * because a modal setVisible(true) blocks. Spara sets confirmed to true and Avbryt sets it to
 * false. askSave can also show the column assignments of an SQL update; askSaveAllm shows a free
 * sentence and hides the Visa vad button.
 */
package obdeRio;

import ismart.app.App;

import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;

import obderio.gui;
import obderio.lang;

public class SaveDialog extends JDialog {
	private static final long serialVersionUID = 5331729083641000843L;

	JLabel label;
	JButton ok, cancel, show;
	JTextArea text;
	boolean confirmed = false;

	// ================== konstruktor
	public SaveDialog() {
		// Absolute layout: label at y 5, buttons at y 25, text area at y 55.
		setLayout(null);

		setSize(300, 90);

		// Sätt ram
		setTitle(lang.get(lang.SAVEDATA));
		setFont(App.mF10b);
		gui.centerOnScreen(this);

		// ------------------------------------------------------------
		// Textetiketter
		String l = lang.get(lang.SAVEDATA);
		int x = 10, y = 5;
		label = gui.makeJLabel(l, x, y, 280, 20, App.mF10b, true, this, null);

		// ------------------------------------------------------------
		// Action buttons
		x = 10;
		y = y + 20;
		ok = gui.makeJButton("Spara", x, y, 75, 18, App.mF10, true, this, null, null);
		ok.addActionListener(e -> {
			confirmed = true;
			setVisible(false);
		});

		x = x + 77;
		cancel = gui.makeJButton("Avbryt", x, y, 75, 18, App.mF10, true, this, null, null);

		cancel.addActionListener(e -> {
			confirmed = false;
			setVisible(false);
		});

		x = x + 77;
		show = gui.makeJButton("Visa vad", x, y, 95, 18, App.mF10, true, this, null, null);

		show.addActionListener(e -> {
			text.setVisible(true);
			// The taller size is needed to show the text area, which ends at y 145.
			setSize(300, 200);
		});

		// ------------------------------------------------------------
		// Large area for text explaining what will be saved
		x = 10;
		y = y + 30;
		text = gui.makeJTextArea(x, y, 265, 90, App.mF10, false, this, true, null);
		text.setVisible(false);
		setModal(true);
	}

	// Given query - will show dialog to ask for query
	public boolean askSave(String query) {
		confirmed = false;
		setSize(300, 90);
		gui.centerOnScreen(this);

		// Filled before the dialog opens, so Visa vad only reveals text that is already there.
		text.setText(extractDetaljs(query));
		text.setCaretPosition(0);

		setVisible(true);

		return confirmed;
	}

	// Given mening - will show dialog to ask for text string
	public boolean askSaveAllm(String mening) {
		confirmed = false;
		int sw = gui.findTextLength(mening, App.mF10b);
		label.setText(mening);
		// The label and dialog are widened to the measured text width so a long sentence is not
		// clipped.
		label.setSize(sw + 20, label.getHeight());
		setSize(sw + 40, 90);
		gui.centerOnScreen(this);

		show.setVisible(false);
		setVisible(true);

		return confirmed;
	}
	

	private String extractDetaljs(String querystring) {
		String ps;

		// Uses the first "set" anywhere in the query and skips four characters, meaning "set" plus
		// one following character.
		int pos = querystring.toLowerCase().indexOf("set");
		if (pos != -1) {
			querystring = querystring.substring(pos + 4);
		}

		pos = querystring.toLowerCase().indexOf("where");
		if (pos != -1) {
			querystring = querystring.substring(0, pos);
		}

		querystring = querystring.replace(',', '\n');

		ps = "";
		boolean insidequote = false;
		for (int i = 0; i < querystring.length(); i++) {
			char c = querystring.charAt(i);
			if (!insidequote && c == '\'') {
				insidequote = true;
			} else if (insidequote && c == '\'') {
				insidequote = false;
			}
			// Spaces outside single quotes are dropped; the quotes themselves are kept. Example:
			// "UPDATE t SET a='x y', b=2 WHERE id=1" gives "a='x y'" and "b=2" on separate lines.
			if (insidequote || c != ' ')
				ps = ps + c;
		}
		return ps;
	}
}
