/*
 * Panel that records drug abuse as a no/yes choice plus three kind checkboxes: alcohol, other and
 * i.v. The kind boxes are enabled only while "yes" is selected. State is exchanged as two strings:
 * "N", "J" or "" for the choice, and three 'J'/'N' characters for the kinds, filled only when the
 * answer is yes. getData and setData use this encoding, and addPdf writes the same pair into a PDF
 * paragraph. Labels come from getText in Swedish or English according to the login language.
 */
package obdeRio;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.TabSettings;

import ismart.app.App;

import java.awt.Font;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.border.TitledBorder;

import obderio.R_string;
import obderio.gui;
import obderio.lang;

public class rasMissbruk extends rasPanel
{
	private static final long serialVersionUID = 1056059327832149612L;

	boolean init = false;
	JLabel mLabel1, mLabel2;
	ButtonGroup missbrGr;
	JRadioButton missbrNEJ;
	JRadioButton missbrJA;
	JCheckBox[] missbrSpec;

	public rasMissbruk(int w, int h, int width)
	{
		TitledBorder bord = BorderFactory.createTitledBorder(getText(1));
		bord.setTitleFont(App.mF10b);
		this.setBorder(bord);
		this.setLocation(w, h);
		this.setLayout(null);	
		Font f = App.mF9;

		missbrGr = new ButtonGroup();
		String s = App.localize(R_string.R.NO);
		int x = 10;
		missbrNEJ = gui.makeJRadioButton(s, 10, 16, -1, 18, f, false, missbrGr, this, this, null);
		missbrJA  = gui.makeJRadioButton(App.localize(R_string.R.YES), x += missbrNEJ.getWidth(), 16, -1, 18, f, false, missbrGr, this, this, null);
		
		Font f2 = App.mF8;
		missbrSpec = new JCheckBox[3];
		for (int i = 0; i < 3; i++)
		{
			// Lays the row left to right, moving x by the width of the previous control.
			x += (i == 0 ? missbrJA.getWidth() : missbrSpec[i-1].getWidth());
			missbrSpec[i] = gui.makeJCheckBox(rasMissbruk.getText(10+i), x, 16, -1, 18, f2, false, this, null, null);
		}

		// A positive width is used as given; otherwise the panel fits the last checkbox plus a
		// 10-pixel margin.
		if (width > 0) this.setSize(width, 42);
		else this.setSize(missbrSpec[2].getX() + missbrSpec[2].getWidth() + 10, 42);
		this.setVisible(true);
		init = true;
	}
	
	public String getMissbrukArray()
	{
		// Empty unless "yes" is selected; otherwise alcohol and i.v. checked give "JNJ".
		if (!missbrJA.isSelected()) return "";
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < 3; i++)
			buf.append(missbrSpec[i].isSelected() ? 'J' : 'N');
		return buf.toString();
	}
	public String getTextForPrinting()
	{
		StringBuffer buf = new StringBuffer();
		if (missbrNEJ.isSelected())
			buf.append(missbrNEJ.getText());
		else if (missbrJA.isSelected())
			buf.append(missbrJA.getText());
		// Checked kinds follow the yes/no label, each preceded by three HTML non-breaking spaces
		// and joined with " +".
		boolean _first = true;
		for (int i = 0; i < 3; i++)
			if (missbrSpec[i].isSelected())
			{
				if (!_first) buf.append(" +");
				_first = false;
				buf.append("&nbsp;&nbsp;&nbsp;" + missbrSpec[i].getText());
			}
		return buf.toString();
	}

	/**
	 * Prohibit editing of data
	 */
	@Override
	public void dimGUI(boolean dim) 
	{	
		this.setEnabled(!dim);
		missbrJA.setEnabled(!dim);
		missbrNEJ.setEnabled(!dim);
		// dimMissbrGUI first syncs the kind boxes with the "yes" state, clearing them when it is
		// off; dimming then disables all three.
		dimMissbrGUI();
		if (dim)
			for (int i = 0; i < 3; i++)
				missbrSpec[i].setEnabled(false);
	}

	@Override
	public void clearGUI() 
	{
		// After clearing, neither radio is selected, so the kind boxes are disabled, although
		// their checked state is kept.
		missbrGr.clearSelection();
		for (int i = 0; i < 3; i++)
			missbrSpec[i].setEnabled(missbrJA.isSelected());
	}

	private void dimMissbrGUI()
	{
		for (int i = 0; i < 3; i++)
		{
			missbrSpec[i].setEnabled(missbrJA.isSelected());
			if (!missbrJA.isSelected())
				missbrSpec[i].setSelected(false);
		}
	}
	
	public void setData(String jn, String spec)
	{
		missbrGr.clearSelection();
		// Only a leading 'N' or 'J' selects a radio; anything else, or an empty string, leaves
		// both unselected. A short spec leaves the remaining boxes unchecked, and enabled states
		// are not updated here.
		missbrNEJ.setSelected((jn.length() > 0 && jn.charAt(0) == 'N'));
		missbrJA.setSelected ((jn.length() > 0 && jn.charAt(0) == 'J'));
		for (int i = 0; i < 3; i++)
			missbrSpec[i].setSelected((spec.length() > i && spec.charAt(i) == 'J'));
	}
	
	public String[] getData()
	{
		// Returns {choice, kinds} in the format setData reads, so the two methods round-trip.
		String[] r = {"",""};
		if      (missbrNEJ.isSelected()) r[0] = "N";
		else if (missbrJA.isSelected())  r[0] = "J";
		r[1] = getMissbrukArray();
		return r;
	}

	public static void addPdf(Document d,String missbruk, 
			com.itextpdf.text.Font f1, String spec, 
			com.itextpdf.text.Font f2) throws DocumentException
	{
		Paragraph p = new Paragraph();
		p.setTabSettings(new TabSettings(12f));
		// An empty choice passes char 0 to lang.convertJN.
		char c = (missbruk.length() == 0 ? (char)0 : missbruk.charAt(0));
		rasPDFeditor.addChunk(p, rasMissbruk.getText(1)+": ",  f1, 
				lang.convertJN(c),
				f2, 0, 0);
		// Reads the first three characters, so a non-empty spec is expected in the three-letter
		// form produced by getMissbrukArray. The checked names are joined with " + ".
		if (spec.length() > 0)
		{   
			String p1 = "";
			if (spec.charAt(0) == 'J') 
				p1 += rasMissbruk.getText(10);
			if (spec.charAt(1) == 'J') 
			{
	        	if (p1.length() > 0) p1 += " + ";
				p1 += rasMissbruk.getText(11);
			}
			if (spec.charAt(2) == 'J') 
			{
	        	if(p1.length() > 0) p1 += " + ";
				p1 += rasMissbruk.getText(12);
			}
			rasPDFeditor.addChunk(p, "", f1, p1, f2, 2, 0);
        }
        d.add(p);
	}

	public static String getText(int z)
	{
		// Swedish labels for login language "SWE" and English otherwise; code 12 is the same in
		// both, and unknown codes give "".
		String lang = App.loginData.language;
		switch (z)
		{
			case 1:  return (lang.equals("SWE") ? "Missbruk" : "Drug abuse");
			case 10: return (lang.equals("SWE") ? "Alkohol" : "Alcohol");
			case 11: return (lang.equals("SWE") ? "Övr p.o." : "Oth p.o.");
			case 12: return ("i.v."); 
			default: return "";
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Either radio click re-syncs the kind boxes with the current "yes" state.
		if (e.getSource() == missbrNEJ || e.getSource() == missbrJA)
			dimMissbrGUI();
	}
	
}
