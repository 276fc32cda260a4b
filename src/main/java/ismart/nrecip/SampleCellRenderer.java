/*
 * Cell renderer that paints a cell's whole background by the first character of its String value
 * ('a' green, 'b' yellow, 'c' red, 'd' blue, otherwise white). It hides the text by clearing it
 * and setting the foreground to the same colour.
 */
package ismart.nrecip;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class SampleCellRenderer extends DefaultTableCellRenderer
	{
	private static final long serialVersionUID = -7452535916631720234L;
	@Override
	public Component getTableCellRendererComponent(JTable t, Object value, boolean isSel, boolean focus, int row, int column)
	    {
	      Component c =  super.getTableCellRendererComponent(t, value, isSel, focus, row, column);
	      // The cast needs a String value, and any other non-null type throws ClassCastException.
	      String ps = value == null ? "" : (String)value;

	      Color _color = Color.white;
	      if (ps.length() > 0)
	      	{
			  if (ps.charAt(0) == 'x') _color = Color.white;
			  else if (ps.charAt(0) == 'b') _color = Color.yellow;
			  else if (ps.charAt(0) == 'c') _color = Color.red;
			  else if (ps.charAt(0) == 'a') _color = Color.green;
			  else if (ps.charAt(0) == 'd') _color = Color.blue;
			  else _color = Color.white;
	      	}

	      setText("");

	      setBackground(_color);
	      setForeground(_color);
	      return c;
	    }
	}
