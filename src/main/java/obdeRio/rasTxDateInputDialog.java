/*
 * Shows a modal dialog that asks for a transplant date, or an explicit choice of no date, and
 * returns the answer as a string. The constructor lays out the date field, the checkbox and two
 * buttons, then calls setVisible(true), which for a modal dialog blocks until a button hides it.
 * The caller then reads the result with getData. actionPerformed fills rStr and sets confirm only
 * when a save is valid.
 */
package obdeRio;

import ismart.app.App;
import ismart.base.iSmartApp;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;

import obderio.date;
import obderio.db;
import obderio.gui;

public class rasTxDateInputDialog extends JDialog implements ActionListener{
	
	private static final long serialVersionUID = 4393204065766072044L;
	String rStr = "";
	private rasTidpunkt mDate;
	private JCheckBox mNodate;
	private JButton mOK, mClose;
	/**
	 * Set only by a successful save; while it is false, getData returns "CLOSE", for example after
	 * the close button.
	 */
	boolean confirm = false;
	boolean _init = false;
	
 public rasTxDateInputDialog() {
	 
	 setModal(true);
	 setTitle(getText(1));
	 setLayout(null);
	 setResizable(false);
	 Font f9=App.mF9;
	 int x=10, y=5;
	 mDate=new rasTidpunkt("Ange transplantationsdatum:",false,x,y,this,f9,null);
	 mDate.doDim(false);
	 mDate.doEnable(true);
	 x += mDate.getWidth() + 5;
	 mNodate=gui.makeJCheckBox("Inget datum",x,y,-1,18,f9,true,this,this,null);
	 // Starts the buttons 140 pixels left of the checkbox's right edge, so the two 70-pixel
	 // buttons end exactly under that edge.
	 x = mNodate.getX()+mNodate.getWidth()-140;
	 y += 22;
	 mOK=gui.makeJButton("Spara",x,y,70,16,f9,true,this,this,null);
	 x += mOK.getWidth();
	 mClose=gui.makeJButton(iSmartApp.getText(8,""),x,y,70,16,f9,true,this,this,null);
	 setSize(mNodate.getX()+mNodate.getWidth() + 30,y+55);
	 gui.centerOnScreen(this);
	 setAlwaysOnTop(true);
	 _init=true;
	 setVisible(true);
	        
}

 public String getData() {
	 if (confirm)
		return rStr;
	 else
		return "CLOSE";
 }
	
 protected String getText(int flag) {
	 	String s;
	 	switch (flag) {
	 	case 1:
	 		if (App.loginData.language.equals("SWE"))
	 			s = "Ange transplantationsdatum eller klicka i om inget datum skall sparas";
	 		else
	 			s = "Text input"; 
	 			break;
	 	default:
	        s="";
	 	}
	 	return s;
	 }

@Override
public void actionPerformed(ActionEvent e) {
	if (e.getSource()==mOK) {
		String s=mDate.getDate();
		// A typed date that db.dateToInt turns into RAS_NO_DATE clears the field and keeps the
		// dialog open. An empty field is accepted only when the checkbox is ticked, giving
		// "NODATE".
		if (s.length() > 0) {
			int d=db.dateToInt(s);
			if (d==date.RAS_NO_DATE) {
				mDate.showData("");
			    mDate.focusDag();
			    return;
			}
			rStr=db.formatDate(s,1);
		}
		else {
			if (mNodate.isSelected())
				rStr="NODATE";
			else {
				mDate.showData("");
				mDate.focusDag();
				return;
			}
		}
		confirm=true;
		setVisible(false);
	}
	else if (e.getSource()==mNodate) {
		if (mNodate.isSelected()) {
			mDate.showData("");
		}
		else {
			mDate.focusDag();
		}
	
	}
	else if (e.getSource()==mClose) {
		setVisible(false);
	}
}
	

}
