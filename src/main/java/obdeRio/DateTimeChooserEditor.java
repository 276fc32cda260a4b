package obdeRio;

import ismart.app.App;
import ismart.coord.AdPanelFlik03;
import ismart.coord.OfferPanel;

import java.awt.Color;
import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * A date-time cell: a click opens SetDateTimeDialog on the cell's value, a new value ends the edit
 * and the panel set with setOfferPanel/setIVAPanel saves at once.
 */
public class DateTimeChooserEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 3265930487126584203L;
	private JButton delegate = new JButton();
	String dateTime;
	OfferPanel oPanel = null;
	AdPanelFlik03 ivaPanel = null;

	public DateTimeChooserEditor(Color c, JTable tab) {
		delegate.setBackground(c);
		delegate.setFont(App.mF9);
		delegate.addActionListener(e -> {
			String ps = new SetDateTimeDialog(tab.getColumnName(tab.getEditingColumn()), dateTime).getData();
			// The dialog gives back its indata when it is left without saving.
			if (ps == null || ps.equals(dateTime)) {
				fireEditingCanceled();
				return;
			}
			dateTime = ps;
			fireEditingStopped();
			if (oPanel != null) oPanel.saveDirect();
			if (ivaPanel != null) ivaPanel.saveDirect();
		});
	}

	public void setOfferPanel(OfferPanel p) {
		oPanel = p;
	}

	public void setIVAPanel(AdPanelFlik03 p) {
		ivaPanel = p;
	}

	public Object getCellEditorValue() {
		return dateTime;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		dateTime = value == null ? "" : value.toString();
		return delegate;
	}
}
