/*
 * Lays out one contact column as a label and a combo box inside a fixed-size panel. The stored
 * string is split at the euro sign into entries and label text, and the entries are turned into
 * "name  tel" menu items. Entry 0, "<editera>", opens EditKontakter for the owning KontakterPanel
 * instead of choosing a contact.
 */
package ismart.coord;

import ismart.app.App;

import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import obderio.db;
import obderio.gui;

// ************************************ KontaktMenuItemPanel
// ***********************************************************************

class KontaktMenuItemPanel extends JPanel {
	private static final long serialVersionUID = 1397693432227760986L;
	KontakterPanel par;
	JLabel label;
	JComboBox<String> box;
	String colStr;

	public KontaktMenuItemPanel(KontakterPanel p, String d, String s, int x, int y) {
		par = p;
		colStr = s;

		setLayout(null);

		d = db.restoreMacString(d);
		String labelStr = "";
		final int euroIdx = d.indexOf((char) 8364);

		if (euroIdx != -1) {
			labelStr = d.substring(euroIdx + 1);
			d = d.substring(0, euroIdx);
		}

		int boxX = 0;
		label = gui.makeJLabel(labelStr + ":", boxX, 0, -1, 20, App.mF9, true, this, null);
		final ArrayList<String> items = extractMenuItems(d);

		boxX += label.getWidth();
		box = gui.makeJComboBox(boxX, 0, 150, 20, App.mF9, false, true, this, null, null);
		box.addItem("<editera>");
		for (int i = 0; i < items.size(); ++i)
			box.addItem(items.get(i));

		// Starts on the first real contact when there is one, so "<editera>" is not selected by
		// default.
		box.setSelectedIndex(box.getItemCount() > 1 ? 1 : 0);
		box.addActionListener(e -> {
			final JComboBox<String> box = (JComboBox<String>) e.getSource();
			if (box.getSelectedIndex() == 0) {
				new EditKontakter(par, this);
				// Moves the selection back to the first contact so the edit entry does not stay
				// selected.
				if (box.getItemCount() > 1)
					box.setSelectedIndex(1);
			}
		});

		setSize(220, 22);
		setLocation(x, y);
	}

	public String getLabel() {
		return label.getText();
	}

	public int getBoxWidth() {
		final int tot = box.getItemCount();
		if (tot == 0)
			return 0;

		final String[] strs = new String[tot];
		for (int i = 0; i < tot; ++i)
			strs[i] = box.getItemAt(i);

		// Width of the widest item text in the box's font.
		return gui.findLongestText(strs, box.getFont());
	}

	/**
	 * Reads the input as name/tel pairs separated by ';', joined with two spaces. Example:
	 * "a;1;b;2;" gives ["a  1", "b  2"], while an unpaired trailing name, as in "a;1;b", is
	 * dropped.
	 */
	public static ArrayList<String> extractMenuItems(String s) {
		final ArrayList<String> retur = new ArrayList<String>();
		while (true) {
			int sep = s.indexOf(';');
			if (sep == -1)
				return retur;
			String ps = s.substring(0, sep);
			s = s.substring(sep + 1);
			sep = s.indexOf(';');
			if (sep == -1)
				return retur;
			ps += "  " + s.substring(0, sep);
			s = s.substring(sep + 1);
			retur.add(ps);
		}
	}
}
