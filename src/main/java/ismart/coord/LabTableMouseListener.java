/*
 * Checks both press and release because the popup trigger comes on a different one depending on
 * the platform; only then does it move the selection, so popup actions run later read the clicked
 * cell.
 */
package ismart.coord;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/** Selects the cell under the pointer on a popup click, so the table's popup actions use that column. */
public class LabTableMouseListener extends MouseAdapter {

	JTable mTable;

	public LabTableMouseListener(JTable table) {
		mTable = table;
	}

	@Override
	public void mousePressed(MouseEvent e) {
		select(e);
	}

	@Override
	public void mouseReleased(MouseEvent e) {
		select(e);
	}

	private void select(MouseEvent e) {
		int row = mTable.rowAtPoint(e.getPoint()), col = mTable.columnAtPoint(e.getPoint());
		// A point outside every row or column gives -1 and leaves the selection unchanged.
		if (e.isPopupTrigger() && row != -1 && col != -1)
			mTable.changeSelection(row, col, false, false);
	}
}
