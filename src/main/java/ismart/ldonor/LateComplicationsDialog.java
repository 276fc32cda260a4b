/*
 * Shows a modal dialog for recording late complications after a donation, seeded from and
 * returning positional J/N flag strings plus a shared specification text. The constructor lays out
 * five complication checkboxes at fixed pixel positions, adds three wound sub-choices and a
 * two-way dialysis choice, and gives each row a spec button. setVisible(true) blocks because the
 * dialog is modal, so the caller reads getData once the constructor returns. actionPerformed
 * re-runs updateGUI when a checkbox changes, and on OK makeReturnStrings encodes the controls back
 * into the strings.
 */
package ismart.ldonor;

import ismart.app.App;
import ismart.base.iSmartApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JRadioButton;

import obderio.R_string;
import obderio.gui;

class LateComplicationsDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 3344273915148031798L;
	private Object par;

	private JCheckBox complbox[];
	private JRadioButton woundcomp[];
	private JRadioButton dialys[];
	private JButton spec[];
	private ButtonGroup grDialys;
	private JButton mOK;
	private JButton mClose;

	/**
	 * Character i is 'J' when complbox[i] is checked; the string is empty when nothing is checked.
	 */
	private String lateComplStr;
	private String woundStr;
	/**
	 * Holds one character: 'N' selects dialys[0], 'J' selects dialys[1], and an empty string
	 * selects neither.
	 */
	private String dialysStr;
	/**
	 * Every spec button edits this single text, so the last accepted SpecifyComplDialog result
	 * replaces any earlier one.
	 */
	private String icdTextStr;

	/**
	 * Only OK sets this, and getData reads it to choose between the edited strings and the CLOSE
	 * marker.
	 */
	boolean confirm = false;

    boolean _init = false;

	public
	LateComplicationsDialog(String lateCompl, String woundTyp, String dialStr, String icdtext, Object parent)
	{
		setModal(true);
		// y moves down 24 pixels per checkbox row, while x moves right across each row as controls
		// are added.
		int y=0,x=0,i,j;

		par=parent;
		lateComplStr=lateCompl;
		woundStr=woundTyp;
		dialysStr=dialStr;
		icdTextStr=icdtext;
		setTitle(getText(1));
		setLayout(null);
		setResizable(false);
		complbox=new JCheckBox[5];
		woundcomp=new JRadioButton[3];
		grDialys=new ButtonGroup();
		dialys=new JRadioButton[2];
		spec=new JButton[5];
		
		for(i=0;i<5;i++) {
			complbox[i]=gui.makeJCheckBox(this.getText(10+i),x=20,y+=24,-1,18,App.mF10,true,this, this,null);
			// A seed shorter than the index leaves the box unchecked, so "JN" checks only the
			// first box.
			complbox[i].setSelected(lateComplStr.length()>i ? lateComplStr.charAt(i)=='J' : false);
			if(i==0)
				for(j=0;j<3;j++) {
					// The first wound option starts 10 pixels past the checkbox's right edge, and
					// each later one starts 5 pixels past the previous option.
					woundcomp[j]=gui.makeJRadioButton(this.getText(20+j),x+=j==0 ? complbox[i].getWidth()+10 : woundcomp[j-1].getWidth()+5,y,-1,18,App.mF10,true,null, this,null,null);
					woundcomp[j].setSelected(woundStr.length()>j ? woundStr.charAt(j)=='J' : false);
				}
			else
				if(i==1) {
					dialys[0]=gui.makeJRadioButton(this.getText(30),x+=complbox[1].getWidth()+10,y,-1,18,App.mF10,true,grDialys, this,null,null);
					dialys[0].setSelected(dialysStr.length()>0 ? dialysStr.charAt(0)=='N' : false);
					dialys[1]=gui.makeJRadioButton(App.localize(R_string.R.YES).toLowerCase(),x+=dialys[0].getWidth()+5,y,-1,18,App.mF10,true,grDialys, this,null,null);
					dialys[1].setSelected(dialysStr.length()>0 ? dialysStr.charAt(0)=='J' : false);
				}
			// The lambda needs an effectively final copy of i, and the copy is one-based, so
			// spec[0] passes 1.
			int k=i+1;
			spec[i]=gui.makeJButton("spec",x=0,y+1,60,16,App.mF9,true,this, null,null);
			spec[i].addActionListener(e->specifyComplication(k));
		}
		
		spec[0].setLocation(woundcomp[2].getX()+woundcomp[2].getWidth()+10, spec[0].getY());
		spec[1].setLocation(dialys[1].getX()+dialys[1].getWidth()+10, spec[1].getY());
		// The tooltip shows the part of icdTextStr that LDnjure.extractSpecText returns for the
		// prefix L0TXT:.
		spec[1].setToolTipText(LDnjure.extractSpecText("L0TXT:", icdTextStr));
		spec[2].setLocation(complbox[4].getX()+complbox[4].getWidth()+10, spec[2].getY());
		spec[3].setLocation(complbox[4].getX()+complbox[4].getWidth()+10, spec[3].getY());
		spec[4].setLocation(complbox[4].getX()+complbox[4].getWidth()+10, spec[4].getY());
		
		mOK=gui.makeJButton(App.localize(R_string.R.SAVE),x=25,y+=30,98,18,App.mF9,true,this,this,null);
		mClose=gui.makeJButton(iSmartApp.getText(8,""),x+=100,y,98,18,App.mF9,true,this,this,null);
		updateGUI();
		
		y+=64;
		setSize(750,y);
		gui.centerOnScreen(this);
		setAlwaysOnTop(true);
		_init = true;
		// Because the dialog is modal, this call returns only after OK or Close hides the dialog.
		setVisible(true);
	}
	
	public String[] getData() 
	{
		if(confirm) {
			return new String[] {lateComplStr, woundStr, dialysStr, icdTextStr};
		} else {
			// The dialog also returns this marker when it is dismissed from the title bar, since
			// confirm stays false.
			return new String[] {"CLOSE","","",""};
		}
	}
	
	/**
	 * Checking boxes 1 and 3, for example, produces "JNJNN", and an all-N result collapses to "".
	 */
	private void makeReturnStrings() {
		int i;
		lateComplStr="";
		for(i=0;i<5;i++)
			lateComplStr+=complbox[i].isSelected() ? "J" : "N";
		if(lateComplStr.equals("NNNNN"))
			lateComplStr="";

		woundStr="";
		for(i=0;i<3;i++)
			woundStr+=woundcomp[i].isSelected() ? "J" : "N";
		if(woundStr.equals("NNN"))
			woundStr="";

		dialysStr="";
		if(dialys[0].isSelected())
			dialysStr="N";
		else if(dialys[1].isSelected())
			dialysStr="J";
	}
	
	/**
	 * Unchecking a parent box also clears its sub-choices, so stale wound or dialysis selections
	 * are never saved.
	 */
	private void updateGUI() {
		boolean set=complbox[0].isSelected();
		int i;
		for(i=0;i<3;i++) {
			woundcomp[i].setEnabled(set);
			if(!set)
				woundcomp[i].setSelected(false);
		}
		spec[0].setEnabled(set);
		set=complbox[1].isSelected();
		for(i=0;i<2;i++) {
			dialys[i].setEnabled(set);
			if(!set)
				grDialys.clearSelection();
		}
		spec[1].setEnabled(set);
		for(i=2;i<5;i++) {
			spec[i].setEnabled(complbox[i].isSelected());
		}
	}
	
	private void specifyComplication(int i) {
		// Always-on-top is turned off so the child SpecifyComplDialog can appear above this
		// dialog.
		setAlwaysOnTop(false);
		String result;
		boolean showicd=true;
		String multi[]=null;
		if(i==1) {
			// For the first row, the wound-complication labels are passed as the choices.
			multi=new String[] { this.getText(10), this.getText(20), this.getText(21), this.getText(22)};
		}
		SpecifyComplDialog dialog=new SpecifyComplDialog(icdTextStr,i,showicd,multi);
		result=dialog.getData();
		if(!result.equals("CLOSE")) {
			icdTextStr=result;
		}
	}
	
	/**
	 * Returns Swedish text when App.langStr is "SWE" and English otherwise; an unknown id returns
	 * "".
	 */
	public static String getText(int i)
	{
		String lang=App.langStr;
		switch(i)
		{
		case 1: // Specify late complications
			if(lang.equals(("SWE")))
				return("Sena komplikationer eller  terinl ggning relaterad till donationen");
			else
				return("Late complication or readmission related to donation");
			
		case 10: // wound complication
			if(lang.equals(("SWE")))
				return("S rkomplikation");
			else
				return("Wound complication");

		case 11: // uremia
			if(lang.equals(("SWE")))
				return("Uremi");
			else
				return("Uremia");
			
		case 12: // reoperation
			if(lang.equals(("SWE")))
				return("Reoperation");
			else
				return("Reoperation");

		case 13: // readmission
			if(lang.equals(("SWE")))
				return(" terinl ggning");
			else
				return("Readmission");
			
		case 14: // other late complication
			if(lang.equals(("SWE")))
				return("Annan sen komplikation");
			else
				return("Other late complication");

		case 20: // hernia
			if(lang.equals(("SWE")))
				return("Br ck/utbuktning");
			else
				return("Hernia/protrusion");
			
		case 21: // lymphocele
			if(lang.equals(("SWE")))
				return("Lymfocele/serom");
			else
				return("Lymphocele/seroma");

		case 22: // sensory disturbance
			if(lang.equals(("SWE")))
				return("K nselp verkan/hyperestesi (signifikant)");
			else
				return("Sensory disturbance/hyperesthesia (significant)");
			
		case 30: // Dialysis - no
			if(lang.equals(("SWE")))
				return("Dialys - nej");
			else
				return("Dialysis - no");

		}

		return("");
	}
	
	public void actionPerformed( ActionEvent ae ) 
	{
		int i;
		// loop over complication checkboxes
		for(i=0;i<5;i++) {
			if(ae.getSource()==complbox[i]) {
				updateGUI();
			}
		}
		
		// The strings are encoded before the dialog is hidden, because hiding it lets the waiting
		// constructor return to its caller.
		if(ae.getSource()==mOK) {
			confirm = true;
			makeReturnStrings();
			this.setVisible(false);
		} else if(ae.getSource()==mClose) {
			// Close keeps confirm false and leaves the seeded strings unchanged.
			setVisible(false);
		}
	}
	
}
