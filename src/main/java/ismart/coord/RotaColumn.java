/*
 * Paints the button column from two functions taken from the owning panel: mAccept gives the
 * accept string of the selected row and mAnv the tooltip for one position. The two package
 * constructors only adapt the two panel types to these functions.
 */
package ismart.coord;

import java.awt.Color;
import java.util.function.IntFunction;
import java.util.function.Supplier;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.UIManager;

/**
 * The accept column of a rota table: row i is green when the accept string has 'J' at i, red for
 * 'N', and its tooltip is who answered and when.
 */
class RotaColumn extends ButtonColumn {

	private static final long serialVersionUID = 2409183375511368847L;
	Supplier<String> mAccept;
	IntFunction<String> mAnv;

	RotaColumn(JTable table, Action action, int col, NatRotaPanel p) {
		this(table, action, col, () -> p.datadesc.findData("accept", p.curSelDRow), p::findAcceptAnvStr);
	}

	RotaColumn(JTable table, Action action, int col, NationellRotaPanel p) {
		this(table, action, col, () -> p.mDataDesc.findData("accept", p.curSelDRow), p::findAcceptAnvStr);
	}

	private RotaColumn(JTable table, Action action, int col, Supplier<String> accept, IntFunction<String> anv) {
		super(table, action, col);
		mAccept = accept;
		mAnv = anv;
	}

	@Override
	protected void setButton(JButton b, Object value, int row, int col) {
		// Fetched again for every painted cell, so the colours follow the current selection.
		String ps = mAccept.get();
		// Rows past the end of the string count as unanswered; example: "JN" gives row 0 green,
		// row 1 red, and row 2 the default colour with no tooltip.
		char c = row < ps.length() ? ps.charAt(row) : '0';
		b.setBackground(c == 'J' ? Color.green : c == 'N' ? Color.red : UIManager.getColor("Button.background"));
		b.setToolTipText(c == 'J' || c == 'N' ? mAnv.apply(row) : null);
	}
}
