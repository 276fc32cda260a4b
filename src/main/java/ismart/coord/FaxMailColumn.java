/*
 * Keeps ButtonColumn's rendering and click handling but labels every button with the column
 * header, so cell values are never shown.
 */
package ismart.coord;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JTable;

/** A ButtonColumn whose buttons carry the column's name ("Fax", "@") instead of the cell value. */
public class FaxMailColumn extends ButtonColumn {

	private static final long serialVersionUID = -6081950721349716082L;

	public FaxMailColumn(JTable table, Action action, int col) {
		super(table, action, col);
	}

	@Override
	protected void setButton(JButton b, Object value, int row, int col) {
		b.setText(mTable.getColumnName(col));
	}
}
