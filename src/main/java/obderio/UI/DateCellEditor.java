/*
 * Table cell editor that edits a date as text in a JTextField. On each key release it cleans the
 * text with db.removeNonNumbers. Once eight characters remain, it either formats them and stops
 * editing, or clears them if db.dateToInt returns RAS_NO_DATE. The result goes back to the table
 * model at the model row and column and is kept in s for getCellEditorValue. Losing focus with
 * text that dateToInt rejects clears the cell.
 */
package obderio.UI;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;

import obderio.date;
import obderio.db;

public class DateCellEditor extends AbstractCellEditor implements TableCellEditor  {
	private static final long serialVersionUID = -3929244484904993298L;
	
	private JTextField delegate = new JTextField();

	String s = "";
	int row,col;
	
	public DateCellEditor(JTable tab, String[] choices) { 

		KeyListener keyListn = new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
			}
			@Override
			public void keyReleased(KeyEvent e) {
				// Row and column come from the table selection, and focusLost reuses them; editing
				// start sets them to the edited cell.
				row = tab.convertRowIndexToModel(tab.getSelectedRow());
				col = tab.convertColumnIndexToModel(tab.getSelectedColumn());

				s = (String)tab.getModel().getValueAt(row, col);
				s = db.removeNonNumbers(delegate.getText());

				// a complete 8-digit date is formatted and ends editing, an invalid one is cleared
				if (s.length() == 8) {
					if (db.dateToInt(s) == date.RAS_NO_DATE) {
						s = "";
					} else {
						s = db.formatDate(s, 1);
						stopCellEditing();
					}
				}
				// Input shorter than eight characters is still written back in cleaned form, so
				// the field and the model show the same value.
				tab.getModel().setValueAt(s, row, col);				
				delegate.setText(s);				
			}
			
			@Override
			public void keyPressed(KeyEvent e) {} 
		};
		
		FocusAdapter focusListn = new FocusAdapter() {
			
			@Override
			public void focusLost(FocusEvent e) {
				String s = delegate.getText();
				// This uses the row and col last set by editing start or a key release, not the
				// current selection.
				if (db.dateToInt(s) == date.RAS_NO_DATE) { 
					tab.getModel().setValueAt("", row, col);		
					delegate.setText(""); 
				}
			}
		};
		
		delegate.setFont(new Font("Verdana", Font.PLAIN, 9));
		delegate.addKeyListener(keyListn);
		delegate.addFocusListener(focusListn);
	}

	@Override
	public Object getCellEditorValue() { 
		return s; 
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int col) {
		// View indices are converted to model indices, so sorting or moving columns does not send
		// writes to the wrong cell. The cast expects this column of the model to hold Strings.
		this.row = table.convertRowIndexToModel(row);
		this.col = table.convertColumnIndexToModel(col);
		s = (String)table.getModel().getValueAt(this.row, this.col);
		delegate.setText(s);		
		return delegate;
	}
}
