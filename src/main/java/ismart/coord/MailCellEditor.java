/*
 * Shows a cyan button as the cell editor for the offer table. A click reads the selected cell: a
 * value starting with "C" or "M" calls confirmMail, and any other value calls mailOffer. Then
 * editing stops and the value read is returned unchanged. Only users with the KOORD role can start
 * editing.
 */
package ismart.coord;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import obderio.Roles;

class MailCellEditor extends AbstractCellEditor implements TableCellEditor {
	private static final long serialVersionUID = 3279969388489588568L;
	private JButton delegate = new JButton();
	OfferPanel mPar = null;
	String s = "";

	public MailCellEditor (Object par) {
		mPar = (OfferPanel)par; {
		ActionListener actList = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Color bgColor = Color.CYAN;
						int row = mPar.mOfferTable.getSelectedRow();	// 0-based
						int col = mPar.mOfferTable.getSelectedColumn();	// 0-based
						// fetch current contents of the selected cell
						s = (String)mPar.mOfferTable.getModel().getValueAt(row, col);
						// An empty or null cell counts as "", which leads to mailOffer.
						if (s == null)
						  s = "";
						
						int tot = mPar.mOfferTable.getRowCount();
						// Clicks on the last row do nothing. For example, with 5 rows, row 4 is
						// skipped.
						if (row < tot-1) {
							if (s.startsWith("C"))
								mPar.confirmMail();
							else	
								if (s.startsWith("M"))
									mPar.confirmMail();
							else
							mPar.mailOffer();
						}	
					
				delegate.setBackground(bgColor);
				fireEditingStopped();
				
				
			}
		};
		delegate.setBackground(Color.CYAN);
		delegate.addActionListener(actList);
		}
	}

	@Override	
	public Object getCellEditorValue() {
		  // The text read on click goes back to the model, so the cell's stored value is not
		  // changed.
		  return s;
	}

	@Override
	public Component getTableCellEditorComponent(JTable tab, Object val, boolean sel, 
								int row, int col) {
		return delegate;
	}
	
	@Override
	public boolean isCellEditable(EventObject event) {
		return Roles.findRoles(Roles.ROLES.KOORD) ;	// Overrides default value
	}
	
}
