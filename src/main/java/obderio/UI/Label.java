/*
 * A JLabel that applies text, font and enabled state in one call, with optional adding to a
 * container, plus helpers to equalize widths across labels and to size a label to its text.
 */
package obderio.UI;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;

import javax.swing.JLabel;

import obderio.gui;

public class Label extends JLabel
	{
	private static final long serialVersionUID = 6829298020882397960L;
	boolean needresize = false;

	public Label(String txt, Font font, boolean enabled)
		{
		init(txt, font, enabled);
		}
	
	public Label(String txt, Font font, boolean enabled, Container cont)
		{
		init(txt, font, enabled);
		cont.add(this);
		}
	
	/**
	 * Passes the constraints through the local add method, which adds this label to cont.
	 */
	public Label(String txt, Font font, boolean enabled, Container cont, GridBagConstraints c)
		{
		init(txt, font, enabled);
		add(cont, c);
		}
	
	public void init(String txt, Font font, boolean enabled)
		{
		setText(txt);
		setFont(font);
		setEnabled(enabled);
		}
	
	public void add(Container cont, GridBagConstraints c)
		{
		cont.add(this, c);
		}
	
	/**
	 * All labels get the widest preferred width and keep their own heights, e.g. widths 40 and 60
	 * both become 60.
	 */
	public static void setSameWidth(Label[] labels)
		{
		int width = 0;
		for (int i=0; i<labels.length; i++)
			width = Math.max(width, labels[i].getPreferredSize().width);
		
		for (int i=0; i<labels.length; i++)
			{
			Dimension dim = labels[i].getPreferredSize();
			dim = new Dimension(width, dim.height);
			labels[i].setPreferredSize(dim);
			}
		}
	
	/**
	 * Width is the text's pixel length plus the font size and height is the font size plus 11,
	 * e.g. 80 pixels of 12-point text give 92 by 23.
	 */
	public void adjustW(int addW)
		{
		Font f = getFont();
		int h = f.getSize();
		int w = gui.findTextLength(getText(), f);
		setPreferredSize(new Dimension(w + h, h+11));
		needresize = true;
		}
	}
