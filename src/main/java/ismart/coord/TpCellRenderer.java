/*
 * Paints table cells as solid color swatches chosen by the first character of the value: '1'
 * orange, '2' green, '3' blue, anything else or empty white.
 */
package ismart.coord;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class TpCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1246582355046813743L;
	
	public Component getTableCellRendererComponent(JTable table,Object value,boolean isSel,boolean focus,int row, int column) 
	{
		Component c=super.getTableCellRendererComponent(table,value,isSel,focus,row, column);
		
		String ps=value==null?"":(String)value;
		Color _color;

		_color=Color.WHITE;
		
		if (ps.length()>0) {
			if (ps.charAt(0)=='1')
				_color=Color.ORANGE;
			else if (ps.charAt(0)=='2')
				_color=Color.GREEN;
			else if (ps.charAt(0)=='3')
				_color=Color.BLUE;
			else
				_color=Color.WHITE;
		}
		
		// Text is cleared and the foreground matches the background, so no text shows; c is this
		// renderer, so these setters change the returned component.
		setText("");
		setBackground(_color);
		setForeground(_color);
		
		return c;
	}

}
