/*
 * Modal dialog that asks which parts to update from YASWA data, with one check box for each given
 * label. The constructor blocks in setVisible until OK, the close button or the window close hides
 * the dialog. The caller then calls getData once, which disposes the dialog and returns the box
 * states, or null unless OK was pressed.
 */
package ismart.coord;

import ismart.app.App;
import ismart.base.iSmartApp;

import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;

import obderio.gui;

class SetYaswaImportParts extends JDialog {

	private static final long serialVersionUID = 2290424163733022797L;

	AdPanelBas par = null;
	ArrayList<String> labels = null;
	private JCheckBox[] boxes = null;

	private JButton mOK, mClose;
	private JButton mAll, mNone;

	boolean confirm = false;

	public SetYaswaImportParts(ArrayList<String> lab, AdPanelBas p) {
		labels = lab;
		par = p;
		setTitle(App.localize("coordAD"));
		setLayout(null);
		setResizable(false);
		// Each box is placed 18 pixels below the one before it, so the first one lands at y 10.
		int y = -8;

		// make boxes
		boxes = new JCheckBox[labels.size()];
		for (int i = 0; i < labels.size(); i++) {
			boxes[i] = gui.makeJCheckBox(labels.get(i), 10, y += 18, -1, 16, App.mF9, true, this, null, null);
			// When a parent is given, an extra 15 pixels separate the boxes that follow the
			// fourteenth one.
			if (par instanceof AdPanelBas && i == 13)
				y += 15;
		}

		// make buttons

		y += 25;
		mOK = gui.makeJButton("OK", 10, y, 70, 18, App.mF2, true, this, null, null);
		mOK.addActionListener(e -> {
			confirm = true;
			setVisible(false);
		});

		mClose = gui.makeJButton(iSmartApp.getText(8, ""), 85, y, 70, 18, App.mF2, true, this, null, null);
		mClose.addActionListener(e -> {
			confirm = false;
			setVisible(false);
		});

		// The fill and empty buttons select or clear every box without closing the dialog.
		mAll = gui.makeJButton("Fyll", 180, y, 60, 18, App.mF2, true, this, null, null);
		mAll.addActionListener(e -> {
			for (int i = 0; i < boxes.length; i++)
				boxes[i].setSelected(true);
		});

		mNone = gui.makeJButton("Töm", 242, y, 60, 18, App.mF2, true, this, null, null);
		mNone.addActionListener(e -> {
			for (int i = 0; i < boxes.length; i++)
				boxes[i].setSelected(false);
		});

		// The width reaches 25 pixels past the right edge of the last button.
		setSize(mNone.getX() + mNone.getWidth() + 25, y + 68);
		gui.centerOnScreen(this);

		setModal(true); // inhibit other windows to be active while this is active
		setVisible(true);
	}

	public void close() {
	}

	public boolean[] getData() {
		boolean[] bs = new boolean[boxes.length];
		for (int i = 0; i < boxes.length; i++)
			bs[i] = boxes[i].isSelected();
		// The box states are read before dispose; if confirm is false, the result is null even
		// though the boxes were read.
		dispose();
		return confirm ? bs : null;
	}

	protected String getText(int z) {
		String langStr = App.langStr;
		switch (z) {
		case 1:
			return langStr.equals("SWE") ? "Kryssa i de delar som skall uppdateras från YASWA-data"
					: "Select the parts that shall be updated from YASWA-data";
		}
		return "";
	}
}
