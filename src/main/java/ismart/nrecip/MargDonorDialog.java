/*
 * Shows a small modal dialog for recording one person's decision about a marginal donor, picked
 * from a combo box and returned as a one-letter code. setData writes the person's number and name
 * into the label, preselects the stored code and blocks while the dialog is open. Save hides the
 * dialog, and getData maps the selection back to a code. getText gives the dialog's own texts in
 * Swedish when App.langStr is "SWE" and in English otherwise.
 */
package ismart.nrecip;

import ismart.app.App;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;

import obderio.R_string;
import obderio.gui;

class MargDonorDialog extends JDialog implements ActionListener {
	private static final long serialVersionUID = 3344273915148031798L;
	private JLabel mText;
	private JComboBox<String> mChoice;
	private JButton mSave;

	/**
	 * Lays out the label, combo box and Save button at fixed coordinates on a 330 by 110 window
	 * and keeps the dialog hidden until setData.
	 */
	public MargDonorDialog(NTxVantelista dp, String txt)  {
	  setTitle(getText(1));
	  
	  Toolkit toolkit = Toolkit.getDefaultToolkit();
	  Dimension dim = toolkit.getScreenSize();
	  setLayout(null);
	  setResizable(false);

	  mText = gui.makeJLabel("",10,5,300,18,App.mF9,true,this,null);
	  
	  mChoice = gui.makeJComboBox(10,25,300,18,App.mF9,false,true,this,null,null);
	  mChoice.addItem("");
	  // Index 0 is blank for no decision, and indexes 1 to 5 take texts 10 to 14; the letter
	  // mapping in setData and getData depends on this order.
	  for (int i=0;i<5;i++) mChoice.addItem(getText(10+i));
	    
	  mSave= gui.makeJButton(App.localize(R_string.R.SAVE),220,50,90,18,App.mF9,true,this,this,null);
	  
	  setSize(330,110);
	  // Places the left edge 100 px left of screen centre and the top 60 px above it.
	  setLocation(dim.width/2-100,dim.height/2-60);
	  
	  setVisible(false);
	 }  
	
  public void setData(String pnr, String namn, String curVal) {         
    mText.setText(getText(2)+pnr+" "+namn);
    // The first letter of curVal picks the index: P 1, W 2, N 3, J 4, D 5; empty or any other
    // letter picks 0. For example "D" preselects text 14, which also accepts a double
    // transplantation. curVal must not be null, since length() is called first.
    if (curVal.length()==0) mChoice.setSelectedIndex(0); 
    else if (curVal.charAt(0)=='P') mChoice.setSelectedIndex(1);
    else if (curVal.charAt(0)=='W') mChoice.setSelectedIndex(2);
    else if (curVal.charAt(0)=='N') mChoice.setSelectedIndex(3);
    else if (curVal.charAt(0)=='J') mChoice.setSelectedIndex(4);
    else if (curVal.charAt(0)=='D') mChoice.setSelectedIndex(5);
    else  mChoice.setSelectedIndex(0); 
    // Because the dialog is modal, setVisible blocks until actionPerformed hides it after Save.
    setModal(true);
    setVisible(true);
  }
      
  public String getData() {
    // Turns modality off again; index 0, or -1 when nothing is selected, yields an empty string.
    setModal(false);
    int z = mChoice.getSelectedIndex();
    if (z==1) return("P");
    else if (z==2) return("W");
    else if (z==3) return("N");
    else if (z==4) return("J");
    else if (z==5) return("D");
    else return("");
  }
    
  /**
   * Texts 20 to 24 are short forms in the same order as the choices 10 to 14, with 21 empty;
   * numbers without a case return an empty string.
   */
  public static String getText(int z) {
	String langStr = App.langStr;
    	switch (z) {
		case 1: if (langStr.equals("SWE"))  return("Uppgift avseende marginell donator...");
		    	else return("Decision concerning marginal donor...");
		case 2: if (langStr.equals("SWE"))  return("...g\u00e4llande ");
		    	else return("...concerning ");
		case 10:if (langStr.equals("SWE"))  return("Inte aktuellt enligt professionen");
		    	else return("Not according to the professionals");
		case 11:if (langStr.equals("SWE"))  return("Har \u00e4nnu inte besvarat fr\u00e5gan");
		    	else return("No answer yet available");
		case 12:if (langStr.equals("SWE"))  return("Nej, jag vill inte ha njure fr\u00e5n marginell donator");
		    	else return("No, I don't want a kidney from a marginal donor");
		case 13:if (langStr.equals("SWE"))  return("Ja, jag accepterar njure fr\u00e5n marginell donator");
		    	else return("Yes, I accept a kidney from a marginal donor");
		case 14:if (langStr.equals("SWE"))  return("Ja, jag accepterar \u00e4ven dubbeltransplantation");
    	        else return("Yes, I also accept a double transplantation");
        case 20:if (langStr.equals("SWE"))  return("ej aktuellt");
		    	else return("not applicable");
        case 21:if (langStr.equals("SWE"))  return("");
		    	else return("");
        case 22:if (langStr.equals("SWE"))  return("nej");
		    	else return("no");
        case 23:if (langStr.equals("SWE"))  return("ja enkeltx");
		    	else return("yes single tx");
        case 24:if (langStr.equals("SWE"))  return("ja + dbltx");
		        else return("yes + dbltx");
 	   }
	return("");
	}

@Override
public void actionPerformed(ActionEvent e) {
	// Only the Save button closes the dialog, and hiding it releases the modal wait in setData.
	if (e.getSource() == mSave) setVisible(false);
}
  
}
