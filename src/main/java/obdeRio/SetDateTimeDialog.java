/*
 * Modal dialog for picking a date and time through a rasTidpunkt field, prefilled from the given
 * string or with the current time. The constructor blocks at setVisible(true) until the dialog is
 * hidden, so a caller reads getData only after the constructor returns. Save and Enter store the
 * field's string in mData and hide the dialog. Escape hides it and Close clears the field, and
 * neither changes mData, so getData then returns the string that was passed in.
 */
package obdeRio;

import ismart.app.App;
import ismart.base.iSmartApp;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

import obderio.R_string;
import obderio.gui;

public class SetDateTimeDialog extends JDialog implements ActionListener, KeyListener {

	private static final long serialVersionUID = -2771676924714335084L;

	// ==============================================
	// Gripar och kontroller
	// ==============================================
	private Font 		mF1		= new Font("Verdana", Font.PLAIN, 9);

	private JLabel 		mDateTxt;
	private JButton 	mOK, mClose;	//Spara, stäng
	private rasTidpunkt mTidp;

	// ==============================================
	// Native types
	// ==============================================
	private String		langStr = App.loginData.language;
	/**
	 * Holds the incoming string until Save or Enter replaces it with the field's current value.
	 */
	private String		mData;


	public SetDateTimeDialog(String title, String indata) {
		this.setModal(true);
		
		// --------------------------------------------
		// Gör initdata
		// --------------------------------------------
		mData  	  = indata;

		// --------------------------------------------
		// Gör GUI
		// --------------------------------------------
		
		makeGUI();
		// A null or empty input shows the current date and time instead of parsing data.
		if (!(mData == null) && mData.length() != 0)
		{
			mTidp.showData(mData);
		}
		else
		{
			mTidp.showNow();			
		}
		setVisible(true);
	}
	
	public String getData() { 
		return mData;
	}

	public void setData() {		
		mData = mTidp.makeTidpunktStr();
		setVisible(false);
	}
	public void clearData() {
		mTidp.clearGUI();
	}

	// ==================================================================
	//								GUI
	// ==================================================================

	private void makeGUI() {
		Toolkit tk = Toolkit.getDefaultToolkit();  
		Dimension screenSize = tk.getScreenSize();
		// Positions the dialog 100 pixels left of and 160 pixels above the screen centre.
		setLocation(screenSize.width/2-100,screenSize.height/2-160);
		setLayout(null);

		// Fast storlek
		setResizable(false);
		
		String str;
		int tLev, yPos;

		str = getText(1);
		tLev = 10; yPos = 15;
		mDateTxt = gui.makeJLabel(str, 10, yPos, -1, 18, App.mF9, true, this, null);
		// tLev advances to the field's left edge: 10 plus the label width plus 5.
		mTidp = new rasTidpunkt("", true, tLev+=mDateTxt.getWidth()+5, yPos, this, null, null);

		// tLev now marks the right edge of the row, plus a 22 pixel margin, and the buttons are
		// aligned from it.
		tLev += mTidp.getWidth() + 22;
	
		mTidp.dimGUI(false);
		
		str = App.localize(R_string.R.SAVE);

		yPos = yPos + 25;
		// Save at tLev-164 and Close at tLev-80, each 80 wide, leaves a 4 pixel gap between them.
		mOK = gui.makeJButton(str, tLev-164, yPos, 80, 16, mF1, true, this, this, null);
		mClose = gui.makeJButton(iSmartApp.getText(4, langStr), (tLev-80), yPos, 80, 16, mF1, true, this, this, null);
		// Width and height follow from the right edge and the button row.
		this.setSize( tLev + 18, yPos+55);
		
	}

	// ================== getText
	// Get a text string depending on what and which language
	public String getText(int txtType) {
		switch(txtType) {
			// Only "SWE" gets Swedish; every other language gets English, and an unknown type
			// gives "".
			case 1:	if (langStr.equals("SWE"))
						return "Ange datum och tid:";
					else
						return "Input date and time:";
			default:
					return "";
		}
	}
	// ==================================================================
	//								Events
	// ==================================================================
	

	public void actionPerformed(ActionEvent event) {	
		if (event.getSource() == mClose)
			clearData();
		else if (event.getSource() == mOK)
			setData();
	}

	public void keyPressed(KeyEvent e) { };
	public void keyReleased(KeyEvent e) {};
	public void keyTyped(KeyEvent e) {
			// Character 27 is Escape; it closes without storing, unlike Enter.
			if(e.getKeyChar() == (char)27)
			setVisible(false);
		else if (e.getKeyChar() == '\n') {
			setData();
		}
	}
};
