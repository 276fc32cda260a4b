/*
 * Renders offer table cells as short centred texts. A non-empty value in COL_KOMMENTAR becomes a
 * blank gray cell. A value of 16 or more characters shows only its characters 11 to 15, green in
 * COL_JATACK, red in COL_NEJTACK, and white elsewhere when unselected. Shorter or null values show
 * blank.
 */
package ismart.coord;

import ismart.app.App;
import ismart.base.iSmartApp;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

class TimeCellRenderer implements TableCellRenderer {
	
	/**
	 * One delegate serves every cell and returns itself, so a background set in one call carries
	 * into the next unless a branch resets it to white.
	 */
	DefaultTableCellRenderer renderer=new DefaultTableCellRenderer();

	public Component getTableCellRendererComponent(JTable table,Object value,boolean sel,boolean focus,int row, int column) 
	{
		renderer=(DefaultTableCellRenderer)renderer.getTableCellRendererComponent(table,value,sel,focus,row, column);
		String ps;
		
		ps=(String)value;
		if (ps==null)
			ps="";
		if (column==OfferPanel.COL_KOMMENTAR && ps.length()>0) {
			renderer.setText("");
			renderer.setBackground(Color.gray);
		}
		else if (ps.length()>=16) {
			// Substring 11 to 16 keeps five characters; a value of exactly 16 characters shows its
			// last five.
			ps=ps.substring(11,16);
			renderer.setText(ps);
			if (column==OfferPanel.COL_JATACK)
				renderer.setBackground(Color.green);
			else if (column==OfferPanel.COL_NEJTACK)
				renderer.setBackground(Color.red);
			else if (!sel)
				renderer.setBackground(Color.white);
				
			// Writes App.getDB() plus the user into COL_SIGN only when that column is null or
			// empty, so an existing signature is never overwritten; this changes the model while
			// painting.
			if ((column==OfferPanel.COL_JATACK || column==OfferPanel.COL_NEJTACK) &&
			     (table.getValueAt(row,OfferPanel.COL_SIGN)==null  || ((String)table.getValueAt(row,OfferPanel.COL_SIGN)).length()==0))
			{
				// Fyll samtidigt i kolumn 9 med databas och användare
				table.getModel().setValueAt(App.getDB()+iSmartApp.getUser(),row,OfferPanel.COL_SIGN);
			}
		}
		else {
			if (!sel)
				renderer.setBackground(Color.white);
			renderer.setText("");
		}
		
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		
		return renderer;
	}
	
}
