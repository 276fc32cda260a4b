/*
 * Dialog listing up to five kidney recipient selections from the parent panel's data, each with a
 * button and a called-in checkbox, plus sign and clear buttons. The constructor builds the fixed
 * layout and fills it from the kidney_val1..5, kidney_call1..5, kidney_val_sign and
 * kidney_val_tidp keys. It then shows the dialog and disables the parent's mShowUrval button until
 * close() re-enables it. Clicks go to the parent: a selection button passes its text to
 * showKidneyRecipientVL, a checkbox stores its called-in state, and sign or clear act on the whole
 * selection.
 */
package ismart.coord;

import ismart.app.App;
import ismart.base.iSmartApp;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

import obderio.Roles;
import obderio.gui;

class ShowUrvalDialog extends JDialog implements ActionListener,WindowListener {
	
	private static final long serialVersionUID = -2771676924714335084L;
	private Font f=new Font("Verdana",Font.PLAIN,9);  
	
	AdPanelFlik06 mPar;
	AdPanelBas mAdPar;
	/**
	 * Set by showData: true only when the selection is signed and the current user may remove that
	 * signature; mClearUrval is enabled to match.
	 */
	Boolean  may_delete_sign=false;
	JLabel   mNjUrvalSignTxt;
	/**
	 * Arrays of five, one entry per selection row; index i matches the data keys ending in i+1.
	 */
	JLabel   mKidPrioTxt[];	
	JCheckBox mKidInringd[];
	JButton  mKidPrio[],mClearUrval,mSignUrval;
	
	private String langStr=App.langStr;
	
	public ShowUrvalDialog(AdPanelFlik06 par) {
		mPar=par;
		mAdPar=par.mAdPar;
		makeGUI();
		showData();
		setVisible(true);
		// The parent's open button stays disabled while this dialog exists, so it cannot be opened
		// twice.
		mPar.mShowUrval.setEnabled(false);
	}
	
	public void close()
	{
		// Clearing the parent's reference and re-enabling its button pairs with the constructor's
		// disable; without it the dialog could not be opened again.
		mPar.urvalW = null;
		mPar.mShowUrval.setEnabled(true);
		dispose();
	} 
	
	public void showData()
	{ 
		String ps;
		boolean b;
		// Row i reads key suffix i+1; an empty selection value disables that row's label, button
		// and checkbox.
		for (int i=0;i<5;++i) {
			ps=mAdPar.findData("kidney_val"+String.valueOf(i+1));
			mKidPrio[i].setText(ps);
			b=ps.length()>0;
			mKidPrioTxt[i].setEnabled(b);
			mKidPrio[i].setEnabled(b);
			mKidInringd[i].setEnabled(b);
			ps=mAdPar.findData("kidney_call"+String.valueOf(i+1));
			// The checkbox is ticked only when the stored call value starts with 'J'; empty or
			// other values leave it clear.
			mKidInringd[i].setSelected(ps.length()>0 && ps.charAt(0)=='J');
		}
		
		// Kolla om det är signerat
		ps=mAdPar.findData("kidney_val_sign");
		mPar.issign_njval=ps.length()>0;
		mSignUrval.setEnabled(!mPar.issign_njval);
		
		// Kolla om det är signerat OCH om aktuell användare får radera signeringen
		may_delete_sign=mPar.issign_njval && (Roles.findRoles(Roles.ROLES.ADMIN) || ps.contains(App.loginData.user)); 
		mClearUrval.setEnabled(may_delete_sign);
		// Shows "Sign: " followed by the signature and the kidney_val_tidp value, or nothing when
		// unsigned.
		ps=mPar.issign_njval?"Sign: "+ps+" "+mAdPar.findData("kidney_val_tidp"):"";
		mNjUrvalSignTxt.setText(ps);
		
		setVisible(true);
	}
	
	private void setKidneyCalled(int index)
	{
		// The checkbox has already toggled when this runs, so its new state is what the parent
		// stores; the always-on-top dialog is hidden during the call so it cannot cover anything
		// the parent shows.
		setVisible(false);
		mPar.setKidneyCalled(index,mKidInringd[index].isSelected());
		setVisible(true);
	}
	
	private void makeGUI() {
		setTitle(getText(1));
		
		mKidPrioTxt=new JLabel[5];
		mKidPrio=new JButton[5];
		mKidInringd=new JCheckBox[5];

		// Each row goes left to right: label, 80-pixel button, 18-pixel checkbox; x advances by
		// the label width plus 2, then by 105.
		int x=10,y=15;
		
		for (int i=0;i<5;++i) {
			mKidPrioTxt[i]=gui.makeJLabel(getText(20+i),x,y-1,-1,18,f,false,this,null);
			mKidPrio[i]=gui.makeJButton("",x+=(mKidPrioTxt[i].getWidth()+2),y,80,18,f,false,this,this,null);
			mKidInringd[i]=gui.makeJCheckBox("",x+80,y,18,18,f,false,this,this,null);
			mKidInringd[i].setToolTipText(getText(30));
			x+=(80+25);
		}

		// The clear and sign buttons follow the last row, with sign 72 pixels right of clear.
		mClearUrval=gui.makeJButton(iSmartApp.getText(4,""),x,y+1,70,16,App.mF2,true,this,this,null);
		mSignUrval=gui.makeJButton("Sign",x+=72,y+1,70,16,App.mF2,true,this,this,null);
		
		int mX=x+80;
		y+=20;
		// Placed at x-230 with width 300, the label's right edge ends at x+70, level with the end
		// of the 70-pixel sign button; right alignment keeps the text against that edge.
		mNjUrvalSignTxt=gui.makeJLabel("",x-230,y,300,18,App.mF2,true,this,null);
		mNjUrvalSignTxt.setHorizontalAlignment(SwingConstants.RIGHT);

        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Dimension dim = toolkit.getScreenSize();

		// Width ends 10 pixels past the sign button; with y now 35 the height is 80, and the
		// dialog is then centred on the screen.
		setSize(mX,y+45);
		setLocation(dim.width/2-getWidth()/2,dim.height/2-getHeight()/2);
	    setLayout(null);
	    setResizable(false);
	    addWindowListener(this);
	    setAlwaysOnTop(true);
	}
		
	public String getText(int index)
	{
		// Only the title, the first row label and the checkbox tooltip change with the language;
		// any other index gives an empty string.
		switch(index) {
		case 1:
			if (langStr.equals("SWE")) return "Scandianummer f\u00f6r njurrecipienter i prioriteringsordning";
			else return "Scandia number for kidney recipients in priority order";
		case 20:
			if (langStr.equals("SWE")) return "Urval #1:";
			else return "Selection #1:";
		case 21:
			return "#2:";
		case 22:
			return "#3:";
		case 23:
			return "#4:";
		case 24:
			return "#5:";
		case 30:
			if (langStr.equals("SWE")) return "Inringd";
			else return "Called in";
		}
					
		return "";
	}
	
	public void actionPerformed(ActionEvent e) 
	{
		// Each selection button passes its current text, which showData set from kidney_val, to
		// the parent.
		if (e.getSource()==mKidPrio[0]) {
			mPar.showKidneyRecipientVL(mKidPrio[0].getText());
		}
		else if (e.getSource()==mKidPrio[1]) {
			mPar.showKidneyRecipientVL(mKidPrio[1].getText());
		}
		else if (e.getSource()==mKidPrio[2]) {
			mPar.showKidneyRecipientVL(mKidPrio[2].getText());
		}
		else if (e.getSource()==mKidPrio[3]) {
			mPar.showKidneyRecipientVL(mKidPrio[3].getText());
		}
		else if (e.getSource()==mKidPrio[4]) {
			mPar.showKidneyRecipientVL(mKidPrio[4].getText());
		}
		else if (e.getSource()==mKidInringd[0]) {
			setKidneyCalled(0);
		}
		else if (e.getSource()==mKidInringd[1]) {
			setKidneyCalled(1);
		}
		else if (e.getSource()==mKidInringd[2]) {
			setKidneyCalled(2);
		}
		else if (e.getSource()==mKidInringd[3]) {
			setKidneyCalled(3);
		}
		else if (e.getSource()==mKidInringd[4]) {
			setKidneyCalled(4);
		}
		else if (e.getSource()==mSignUrval) {
			// Sign and clear run in the parent with this dialog hidden, and it is shown again
			// afterwards.
			setVisible(false);
			mPar.signNjurUrval();
			setVisible(true);
		}
		else if (e.getSource()==mClearUrval) {
			setVisible(false);
			mPar.clearKidneyPrio();
			setVisible(true);
		}
	}
	//--- Window events

	   public void windowActivated(WindowEvent e) {} 
	   public void windowClosed(WindowEvent e) {} 
	   /**
	    * Closing from the window frame goes through close(), so the parent's reference and button
	    * are reset.
	    */
	   public void windowClosing(WindowEvent e) { 
  			close();
	   }
	   public void windowDeactivated(WindowEvent e) {} 
	   public void windowDeiconified(WindowEvent e) {} 
	   public void windowIconified(WindowEvent e) {} 
	   public void windowOpened(WindowEvent e) {} 

}
