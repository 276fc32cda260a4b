/*
 * Colors the report-status cells of a DCDrapportDialog table: white or red when no report date is
 * stored, green or yellow when one is. The date and its signature come from the dialog's rDb
 * fields mapped from the column. The donation date in table column 3 decides whether a missing
 * report is overdue. The cell text is hidden by matching colors and is shown in a tool tip
 * instead.
 */
package ismart.coord;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import obderio.date;
import obderio.db;

/*
 * used for displaying report status in JTable
 */

class RappSentCellRenderer implements TableCellRenderer {
	/**
	 * One renderer component is reused for all cells.
	 */
	DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
	DCDrapportDialog mPar;

	public RappSentCellRenderer(DCDrapportDialog par) {
		this.mPar = par;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		renderer = (DefaultTableCellRenderer) renderer.getTableCellRendererComponent(table, value, isSelected, hasFocus,
				row, column);

		// days since donation
		String donDate = (String) table.getValueAt(row, 3);
		if (donDate == null)
			donDate = "";
		int days = db.dateToInt(donDate);
		int today = db.dateToInt(date.today());
		// The difference of the two date values is taken as the number of days since donation.
		days = today - days;

		// get data column offset
		int dataField = mPar.columnToData(column);
		// Columns without a data mapping get no component.
		if (dataField == -1)
			return null;
		String rappDate, rappSign;
		boolean late = false;

		rappDate = mPar.rDb.getField(row, dataField);
		if (rappDate == null)
			rappDate = "";
		if (db.dateToInt(rappDate) == date.RAS_NO_DATE)
			rappDate = "";
		if (rappDate.length() > 16)
			rappDate = rappDate.substring(0, 16);
		// The signature is stored in the field right after its date.
		rappSign = mPar.rDb.getField(row, dataField + 1);

		// highlight any lacking reports
		if (rappDate.length() == 0) {
			if (column == 5)
				late = true;
			// Column 5 is overdue as soon as it is empty, 7 after 14 days, 9 after 91 and 11 after
			// 365. A donation 20 days ago makes an empty column 7 red but leaves column 9 white;
			// without a donation date only column 5 can turn red.
			if (column == 7 && donDate.length() > 0 && days > 14)
				late = true; // 2 veckor 14 dagar
			if (column == 9 && donDate.length() > 0 && days > 91)
				late = true; // 3 månader
			if (column == 11 && donDate.length() > 0 && days > 365)
				late = true; // 1 år
		}

		final Color color;
		if (rappDate.length() == 0)
			color = late ? Color.red : Color.white;
		else
			color = rappSign.startsWith("DM") ? Color.green : Color.yellow;

		renderer.setBackground(color);
		renderer.setForeground(color);
		renderer.setToolTipText(rappSign + " " + rappDate); // in case full string have to be shown, use a tooltip
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		return renderer;
	}
}
