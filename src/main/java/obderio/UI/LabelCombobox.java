/*
 * A transparent panel pairing a Label with a ComboBox, right-aligned in a flow layout, that
 * enables both together and returns the selected item cut to a maximum length.
 */
package obderio.UI;

import java.awt.FlowLayout;
import java.awt.Font;

import obderio.db;

public class LabelCombobox extends Panel
	{
	private static final long serialVersionUID = 3334293850530592549L;
	public Label label;
	public ComboBox box;
	
	public LabelCombobox(String labelstr, Font f)
		{
		setOpaque(false);
		FlowLayout lo = new FlowLayout();
		lo.setAlignment(FlowLayout.TRAILING);
		setLayout(lo);
		add(label = new Label(labelstr, f, false));
		add(box = new ComboBox(f, false, false));
		}

	public void doEnable(boolean b)
		{
		label.setEnabled(b);
		box.setEnabled(b);
		// Disabling also resets the selection to the first item.
		if (!b && box.getItemCount() > 0)
			box.setSelectedIndex(0);
		}
	
	public void setFont(Font labelFont, Font boxFont)
		{
		if (labelFont != null)
			label.setFont(labelFont);
		if (boxFont != null)
			box.setFont(boxFont);
		}
	
	/**
	 * The selected item is optionally passed through db.adjustMacString, then cut to max
	 * characters, e.g. max 3 turns "Hello" into "Hel".
	 */
	public String getTruncatedText(int max, boolean adjMac)
		{
		String s = (String)box.getSelectedItem();
		if (adjMac)
			s = db.adjustMacString(s);
		if (s.length() > max)
			s = s.substring(0, max);
		return s;
		}
	}
