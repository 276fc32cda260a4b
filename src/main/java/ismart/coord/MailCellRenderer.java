/*
 * Paints each mail-status cell in one colour, based on the text it looks up in the parent's offer
 * table.
 */
package ismart.coord;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Colours mail status cells: yellow when mailed, green when confirmed.
 */

class MailCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 4661900686205549696L;
	OfferPanel mPar;
	
	public MailCellRenderer(OfferPanel par){
		mPar = par;
	}

	@Override
	public Component getTableCellRendererComponent(JTable t, Object value, boolean isSel,
	                                           boolean focus, int row, int col) {
		// c is the default renderer component
		Component c = super.getTableCellRendererComponent(t, value, isSel, focus, row, col);
		// The value is read from mPar.mOfferTable by view row and column, not from the value
		// argument.
		Object o = mPar.mOfferTable.getValueAt(row, col);	// 0-based
		String s = o==null ? "" : (String)o;
		Color color;
		// Null, empty or any other prefix gives white.
		if (s.length() == 0)
			color = Color.WHITE;	// Ingen
		else
			if (s.startsWith("M"))	// Mailad
				color = Color.YELLOW;
			else
				if (s.startsWith("C"))
					color = Color.GREEN;
				else
					color = Color.WHITE;	// Ingen
		
		// The foreground is set to the same colour as the background.
		setForeground(color);
		setBackground(color);
		return c;
	}

}
