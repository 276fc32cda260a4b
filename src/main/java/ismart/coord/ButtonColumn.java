/*
 * Makes one table column act as buttons by installing a single object as both renderer and editor.
 * mRender paints every cell, mEdit is the live button of the cell in edit, and its click ends the
 * edit and then calls the action with the row number. Subclasses override only setButton to choose
 * text or colour.
 */
package ismart.coord;

import java.awt.Component;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Shows column col of the table as buttons. A click on an editable cell calls action (may be
 * null) with the table as source and the row as action command.
 */
public class ButtonColumn extends AbstractCellEditor implements TableCellRenderer, TableCellEditor, ActionListener {

	private static final long serialVersionUID = 4823067613874902510L;
	JTable mTable;
	Action mAction;
	/**
	 * Two buttons are needed: the renderer button is reused to paint every cell, while the editor
	 * button must keep receiving clicks.
	 */
	JButton mRender = new JButton(), mEdit = new JButton();
	/**
	 * The value of the cell in edit, given back unchanged by getCellEditorValue, so a click never
	 * alters the model.
	 */
	Object mValue;

	public ButtonColumn(JTable table, Action action, int col) {
		mTable = table;
		mAction = action;
		for (JButton b : new JButton[] {mRender, mEdit}) {
			b.setFont(table.getFont());
			b.setMargin(new Insets(0, 0, 0, 0));
		}
		mEdit.addActionListener(this);
		TableColumn tc = table.getColumnModel().getColumn(col);
		tc.setCellRenderer(this);
		tc.setCellEditor(this);
	}

	/** The cell's look; here its value as text. */
	protected void setButton(JButton b, Object value, int row, int col) {
		b.setText(value == null ? "" : value.toString());
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		setButton(mRender, value, row, col);
		return mRender;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
		mValue = value;
		setButton(mEdit, value, row, col);
		return mEdit;
	}

	public Object getCellEditorValue() {
		return mValue;
	}

	public void actionPerformed(ActionEvent e) {
		// The row is read before fireEditingStopped, because stopping the edit resets the table's
		// editing row to -1.
		int row = mTable.getEditingRow();
		fireEditingStopped();
		if (mAction != null)
			mAction.actionPerformed(new ActionEvent(mTable, ActionEvent.ACTION_PERFORMED, String.valueOf(row)));
	}
}
