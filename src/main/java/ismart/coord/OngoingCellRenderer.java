/*
 * Shows table cells as colour blocks with no text. Column 5 is always light grey. Column 3 is
 * green and column 4 is red when the value is a non-empty String, and every other cell is white.
 */
package ismart.coord;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class OngoingCellRenderer implements TableCellRenderer {
	DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();

	public OngoingCellRenderer() {

	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// One DefaultTableCellRenderer is reused for every cell, so each branch must set the
		// background or the previous cell's colour would carry over.
		renderer = (DefaultTableCellRenderer) renderer
				.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (column == 5) {
			renderer.setBackground(Color.lightGray);
		}else if ((value != null)&&(value instanceof String)&&(((String)value).length()>0)) {
			if (column == 3){
				renderer.setBackground(Color.green);
				}
			else if (column == 4){
				renderer.setBackground(Color.red);
				}
			else renderer.setBackground(Color.white);

		} else renderer.setBackground(Color.white);	
		// The text is blanked so that only the colour shows.
		renderer.setText("");
		return renderer;
	}
}
