/*
 * Table cell editor that edits a text cell through a popup dialog instead of typing in place.
 * Clicking the editor button reads the selected cell, opens TextInputDialog with it and waits for
 * its result. A result of "CLOSE" ends editing unchanged; any other text is written to the table
 * model, after which the owner set through setOfferPanel, setFlik5Panel or setDCDdialog is told to
 * save.
 */
package obdeRio;

import ismart.app.App;
import ismart.coord.AdPanelFlik05;
import ismart.coord.DCDrapportDialog;
import ismart.coord.OfferPanel;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class TextEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = -1914570897405566679L;
	private JButton delegate;
	String s;
	/**
	 * Row and column are taken from the table selection at click time, not from
	 * getTableCellEditorComponent.
	 */
	int row,col;
	OfferPanel oPanel=null;
	AdPanelFlik05 flik5=null;
	DCDrapportDialog dcdW=null;
	
	@SuppressWarnings("serial")
	public TextEditor(JTable tab, String[] allC, int tHeight, int lHeight) {

		delegate = new JButton();

		ActionListener actList = new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				row = tab.getSelectedRow();
				col = tab.getSelectedColumn();
				// s is set to the current text first, so stopping after "CLOSE" hands JTable the
				// unchanged value.
				s = (String)((tab.getModel()).getValueAt(row, col));
				delegate.setText(s);
			
				TextInputDialog d = new TextInputDialog (s, allC , tHeight, lHeight,-1);

				String ps = d.getData();
				
				// "CLOSE" is the dialog's cancel signal, not a text to store.
				if (ps.equals("CLOSE")) {
					fireEditingStopped();
				} else {
					s = ps;
					
					(tab.getModel()).setValueAt(s, row, col);
					delegate.setText("");
					fireEditingStopped();
					
					// Is called from OfferPanel?
					if (oPanel != null) {
						// Each non-null owner is notified, so more than one save can run for a
						// single edit.
						oPanel.saveDirect();
					}
					// Is called from AdPanelFlik05?
					if (flik5 != null) {
						flik5.saveForsknDirect();
					}
				// Save if called from DCDrapportDialog
				if (dcdW != null) {
						dcdW.saveKommentar(s);
					}
				}
			}
			};

			delegate.setFont(App.mF9);
		
			delegate.addActionListener(actList);
		}

		// Set offerpanel
		public void setOfferPanel(OfferPanel p) {
			oPanel = p;
		}
		// Set AdPanelFlik05
		public void setFlik5Panel(AdPanelFlik05 p) {
			flik5 = p;
		}
		// Set DCDrapportDialog
		public void setDCDdialog(DCDrapportDialog p) {
			dcdW = p;
		}
		
		
		public Object getCellEditorValue(){
			// JTable reads this after fireEditingStopped and stores it in the cell.
			return s;
		}
				
		public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
			// The given value is ignored; the button's text is set when it is clicked.
			return delegate;
		}
}
