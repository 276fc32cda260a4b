/*
 * Styles a lab table in which column 0 holds labels and rows 0 and 1 hold date and time, with
 * results below them. While rendering, it also rewrites those cells in place through setValueAt.
 */
package ismart.coord;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import obdeRio.rasDB;

import obderio.date;
import obderio.db;

class LabTableRenderer implements TableCellRenderer
{
	/**
	 * One shared component is reused for every cell, so each branch must set foreground,
	 * background and font. Otherwise a previous cell's styling would carry over.
	 */
	public final DefaultTableCellRenderer DEFAULT_RENDERER = new DefaultTableCellRenderer();	
	private final Color selColor= new Color(230,230,250); 
	
	public Component getTableCellRendererComponent(JTable table,
			Object value,boolean isSelected,boolean hasFocus,
			int row,int column)
	{
		String s;
		Component c=DEFAULT_RENDERER.getTableCellRendererComponent(table,value, isSelected, hasFocus, row, column);
		
		if (column==0)
		{
			c.setForeground(Color.darkGray);
			c.setBackground(new Color(220,220,220));
			c.setFont(new Font("Verdana",Font.BOLD,10));
		}
		else
		{
			if ((row==0)||(row==1))
			{
				c.setForeground(Color.darkGray);
				c.setBackground(new Color(200,220,220));
				c.setFont(new Font("Verdana",Font.BOLD,10));
			}
			else
			{
				c.setForeground(Color.black);
				c.setBackground(Color.white);
				c.setFont(new Font("Verdana",Font.PLAIN,10));
			}
		}
		if ((row==0)&&(column>0))
		{
			if (value!=null)
			{
				s=value.toString();
				s=rasDB.removeNonNumbers(s);
				// A six-digit entry gets "20" prepended to make eight digits. Anything that
				// db.dateToInt rejects is blanked.
				if (s.length()==6)
					s="20"+s;
				if (db.dateToInt(s)==date.RAS_NO_DATE)
					s="";
				table.setValueAt(s,row,column);
			}
		}
		else if ((row==1)&&(column>0))
		{
			if (value!=null)
			{
				s=value.toString();
				s=rasDB.removeNonNumbers(s);
				if (s.length()>0)
				{
					// For example, "930" becomes "0930" and then "09:30". An entry of "1275" keeps
					// the hour 12 but resets the minutes to "00". Only the first four digits are
					// kept, and hours up to 24 pass.
					if (s.length()>4)
						s=s.substring(0,4);
					while (s.length()<4)
						s="0"+s;
					String h=s.substring(0,2);
					if (Integer.parseInt(h)>24)
						h="00";
					String m=s.substring(2);
					if (Integer.parseInt(m)>59)
						m="00";
					s=h+":"+m;
					table.setValueAt(s,row,column);
				}
			}
		}
		else if ((column>0)&&(value!=null))
		{
			s=value.toString();
			// Decimal commas become dots, so "3,5" is stored back as "3.5".
			s=s.replace(',','.');
			table.setValueAt(s,row,column);
		}
		// The highlight is applied after the base colours and only to result cells. Label cells
		// and the date and time rows keep their fixed colours when selected.
		if ((column>0)&&(row>1)&&(table.isCellSelected(row,column)))
			c.setBackground(selColor);
		return c;
	}
	
}
