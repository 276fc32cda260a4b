/*
 * A small always-on-top dialog that links the current transplant of a kidney, lung or pancreas
 * recipient panel to a donor. The donor is either a living donor open in its own tab or a deceased
 * donor in the selected tab. The button calls koppla, which sends control to kopplaLD or kopplaAD.
 * Each path checks the donor, asks for confirmation and sends one batch updating both the
 * recipient row and the donor row. It then saves HLA mismatches, refreshes both panels and
 * disposes the dialog. All helpers branch on the runtime class of par to pick the table, column
 * and data.
 */
package ismart.tx;

import ismart.app.App;
import ismart.app.StatFunc;
import ismart.coord.AdPanelBas;
import ismart.coord.AdPanelFlik06;
import ismart.coord.AdPanelFlik08;
import ismart.coord.AdPanelFlik10;
import ismart.ldonor.LDnjure;
import ismart.lurecip.LungTxPanel;
import ismart.nrecip.NjurTxPanel;
import ismart.parecip.PankreasTxPanel;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import obdeRio.rasScrollPane;

import obderio.db;
import obderio.gui;

public class TxDonKopplingDialog extends JDialog implements WindowListener {

	private static final long serialVersionUID = -2819239622701477128L;

	App mApp = App.mApp;
	Object par; // parent: NjurTxPanel, LungTxPanel or PankreasTxPanel
	boolean isLD;
	/**
	 * Deceased donor panel found by kopplaAD in the selected tab; it is reset to null on every
	 * attempt.
	 */
	AdPanelBas dW = null;
	JLabel mTxt;
	JButton mOK;

	private String langStr=App.langStr;
	
	public TxDonKopplingDialog(Object parent, String dTyp) {
		par=parent;

		// Only "LD" picks the living-donor path; koppla sends every other value down the
		// deceased-donor path.
		isLD=dTyp.equals("LD");
		if (!isLD && !dTyp.equals("CD")) {close();}

		makeGUI();
	}

	public void close() {
		dispose(); 
	}

	/**
	 * Recipient table for the parent panel type; an unknown parent gives an empty string.
	 */
	private String getTable() { 
		if (par instanceof NjurTxPanel) return "smart_tx"; 
		else if (par instanceof LungTxPanel) return "lung_tx"; 
		else if (par instanceof PankreasTxPanel) return "pancreas_tx"; 
		else return "";
	} 
	
	/**
	 * Column prefix; kopplaAD appends 1 or 2 to it, giving for example kidney1 or kidney2 in
	 * ddonor_bas.
	 */
	private String getColumn() { 
		if (par instanceof NjurTxPanel) return "kidney"; 
		else if (par instanceof LungTxPanel) return "lung"; 
		else if (par instanceof PankreasTxPanel) return "pancreas"; 
		else return "";
	} 

	private String getRecIdStr() { 
		if (par instanceof NjurTxPanel) return ((NjurTxPanel)par).curIdStr; 
		else if (par instanceof LungTxPanel) return ((LungTxPanel)par).curIdStr; 
		else if (par instanceof PankreasTxPanel) return ((PankreasTxPanel)par).curIdStr; 
		else return "";
	} 
	
	/**
	 * Reads a column of the parent's current transplant row, passing curTxno-1 as the row index.
	 */
	private String findRecData(String col) {
		if (par instanceof NjurTxPanel) return ((NjurTxPanel)par).findData(col, ((NjurTxPanel)par).curTxno-1);
		else if (par instanceof LungTxPanel) return ((LungTxPanel)par).findData(col, ((LungTxPanel)par).curTxno-1);
		else if (par instanceof PankreasTxPanel) return ((PankreasTxPanel)par).findData(col, ((PankreasTxPanel)par).curTxno-1);
		else return "";
	}

	/**
	 * Reloads the parent's child table and redisplays the current transplant so the new donor link
	 * shows.
	 */
	private void getRecData() {
		if (par instanceof NjurTxPanel) {
			((NjurTxPanel)par).getDataDesc().refreshChildData("smart_tx"); 
			((NjurTxPanel)par).showTxData(((NjurTxPanel)par).curTxno);
		}
		else if (par instanceof LungTxPanel) {
			((LungTxPanel)par).getDataDesc().refreshChildData("lung_tx"); 
			((LungTxPanel)par).showTxData(((LungTxPanel)par).curTxno);
		}
		else if (par instanceof PankreasTxPanel) {
			((PankreasTxPanel)par).getDataDesc().refreshChildData("pancreas_tx"); 
			((PankreasTxPanel)par).showTxData(((PankreasTxPanel)par).curTxno);
		}
	}
	
	private void koppla() {
		
		if (isLD) 
			kopplaLD();
		else 
			kopplaAD();
	}

	private void kopplaLD() {
		// Exactly one open LDnjure tab is required. With none, text 71 is shown; with two or more,
		// text 77 is shown, because the donor would be ambiguous.
		ArrayList<Integer> list = App.mApp.tab_getListFromClass(LDnjure.class);
		if (list.size()==0) {
			message(getText(71)); 
			return; 
		}
		if (list.size()>1) {
			message(getText(77)); 
			return; 		
		}
		LDnjure LDflik=(LDnjure)App.mApp.tab_getComponentAt(list.get(0));

		String donId=LDflik.findData("id");

		String s=getText(72)+getRecIdStr()+
			getText(73)+LDflik.curIdStr; 
		// Any answer other than Yes, including Cancel or closing the box, returns before any
		// database change.
		if (JOptionPane.showConfirmDialog(this,s)!=JOptionPane.YES_OPTION) return;
	
		String recId=findRecData("id");
		
		// update recipient, set donId=donId, donAge=donAge, cc=cc+1 where id=recId and txno=txno
		String dAgeStr=LDflik.mPid.getAge(LDflik.findData("op_dat"),true,true);
		// The statements are joined with ";" into one string, so the recipient and donor updates
		// go in a single sendDatabase call.
		String sndstr=makeUpdStrRecipientData(donId, dAgeStr, LDflik.findData("blgr"), "LD")+";";
		
		// update donors, set txid=recId, txno=txno, cc=cc+1 where id=donId; 
		sndstr+="update "+App.getDB()+".dbo.ldonor_bas set txid="+recId; 
		sndstr+=",txno="+findRecData("txno")+",cc=cc+1 where id="+donId+";";
		
		// The reply replaces sndstr. On an error the dialog stays open and nothing after this line
		// runs.
		sndstr=App.sendDatabase(sndstr);

		if (db.gotERROR(sndstr)) return;
		
		// This runs only after the link update succeeded.
		nHLA.saveHLAmismatch(recId, donId, getTable()); // Update vald HLAmismatch koppling
		
		getRecData(); // uppdatera data rad 
		// Reloads the donor tab so it shows the new txid and txno.
		LDflik.getData();
		close();
	}

	private void kopplaAD() {
		//vald flik?
		dW=null;
		// The donor must be the view of a rasScrollPane in the selected main tab. Any other
		// component leaves dW null, so the check below reports text 70.
		int idx = mApp.mAppTab.getSelectedIndex();
		Component c=mApp.mAppTab.getComponentAt(idx);
		if (c instanceof rasScrollPane) {
			c=((rasScrollPane)c).getView();
			if (c instanceof AdPanelBas) dW=(AdPanelBas)c; else {message(getText(70)); return;} // "Not an AD-tab"
		}

		if (dW==null || dW.curId.length()==0) {message(getText(70)); return;}

		// booked/completed?
		String status=dW.findData("status");
		// Only status "8" may be linked; any other value shows text 10.
		if (!status.equals("8")) {message(getText(10)); return;} // "Not a completed DD (deceased donor)"

		String ps=getText(72)+getRecIdStr()+
			getText(73)+dW.mIdStr; 

		String kdy="";
		if (par instanceof NjurTxPanel) kdy=AdPanelFlik06.getText(40); 
		else if (par instanceof LungTxPanel) kdy=AdPanelFlik10.getText(40); 
		else if (par instanceof PankreasTxPanel) kdy=AdPanelFlik08.getText(40); 
			
		// Button index 0 means organ slot 1, index 1 means slot 2, and index 2 means cancel.
		Object[] options = { kdy+" 1", kdy+" 2", "Avbryt" };  
		
		int n = JOptionPane.showOptionDialog(this, ps,
				ps, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[0]);

		int k=0;
		// A closed box (-1) or the cancel button (2) ends here.
		if (n==JOptionPane.CLOSED_OPTION || n>1) return;

		// Reads both slots of this donor; a slot is free only when its value is empty.
		String s="select "+getColumn()+"1,"+getColumn()+"2 from PU.dbo.ddonor_bas";  
		s+=" where id="+dW.curId; 
		s=App.sendDatabase(s);
		if (db.gotERROR(s)) return;
		String[] data=db.splitRow(s.trim());

		// Example: the user picks the second button (n=1, NO_OPTION) and data[1] is empty, so k=2
		// and the update sets kidney2 to the recipient id. A taken slot shows text 76.
		if (n==JOptionPane.YES_OPTION && data.length>0 && data[0].length()==0) k=1; 
		else if (n==JOptionPane.NO_OPTION && data.length>1 && data[1].length()==0) k=2; 
		else {ps=getText(76); message(ps); return;} // "Kidney not available"

		String dAgeStr=dW.getAge();
		String dBlgrStr=dW.getBlgr();
		s=makeUpdStrRecipientData(dW.curId, dAgeStr, dBlgrStr, "CD"); // update recipient med relevant info av data
		
		// The deceased donor table is always addressed in PU, not in App.getDB() as on the
		// living-donor path.
		s+="update PU.dbo.ddonor_bas set "+getColumn(); 
		s+=String.valueOf(k)+"="+findRecData("id"); 
		s+=",cc=cc+1 where id="+dW.curId+";";
		s=App.sendDatabase(s);
		if (db.gotERROR(s)) return;
		
		String recId=findRecData("id");
		nHLA.saveHLAmismatch(recId, dW.curId, getTable()); // Update vald HLAmismatch koppling
		
		getRecData(); // uppdatera data rad
		dW.getData();

		close();
	}

	/**
	 * Builds the recipient update for the row matching both id and txno. An empty age becomes SQL
	 * null. blgrInkomp='J' is set only when StatFunc.isBlgrInkomp reports the blood groups as
	 * incompatible. tpTyp is written only for kidney recipients. cc is always incremented.
	 */
	private String makeUpdStrRecipientData(String dId, String dAgeStr, String dBlgrStr, String txTyp) {
		
		if (dAgeStr.length()==0) dAgeStr="null";
		boolean isincomp=StatFunc.isBlgrInkomp(findRecData("blgr"), dBlgrStr);

		String s="update "+App.getDB()+".dbo."+getTable()+" set donId="; 
		s+=dId+", donAge="+dAgeStr; 
		if (isincomp) s+=", blgrInkomp='J'";
		if (par instanceof NjurTxPanel) s+=", tpTyp='"+txTyp+"'";
		s+=", cc=cc+1 where id="; 
		s+=findRecData("id")+" and txno="+findRecData("txno")+";"; 
		return s;
	}
	
	/**
	 * Hides the always-on-top dialog while the message is shown, then shows it again so the user
	 * can retry.
	 */
	private void message(String s) { 
		setVisible(false); 
		db.message(s); 
		setVisible(true);
	}

	// GUI
	private void makeGUI() {

		String ps="";
		if (isLD) ps=getText(2); else ps=getText(1);
		setTitle(ps);
		setLayout(null);
		this.setResizable(false);

		Font f9=App.mF9;

		mTxt = gui.makeJLabel(ps,15, 5, -1, 18, f9, true, this, null);
		// The button width matches the label, and the dialog is sized to the label width plus 40.
		mOK = gui.makeJButton(getText(3), 15, 24, mTxt.getWidth(), 18, f9, true, this, null, null);
		// The button is the only trigger for a link attempt.
		mOK.addActionListener(e -> koppla());	

		setSize(mTxt.getWidth()+40, 96);
		gui.centerOnScreen(this);
		addWindowListener(this);
		setAlwaysOnTop(true);
		setVisible(true);
	}

	// Translation (1-99) /////////////////////////////////////////////////////////////////////////////////////////////////////
	public String getText(int s) {
		switch (s) {
	   	 case 1:  if (langStr.equals("SWE"))return "Se till att donatorn är öppnad och välj denna flik!";
	   	                 else  return "Make sure that the donor is opened and select that tab!";
	   	 case 2:  if (langStr.equals("SWE"))return "Se till att donatorn är öppnad i separat LD-fönster!";
	   	                 else  return "Make sure that the donor is opened in a separate LD window!";
	   	 case 3:  if (langStr.equals("SWE"))return "Koppla";
	   	                 else  return "Connect";
	   					 
		 case 10:  if (langStr.equals("SWE"))return "Donatorn inte registrerad som utförd donation";
				                 else  return "Donor not registered as completed donation";
		 case 70:  if (langStr.equals("SWE"))return "Vald flik är inte en AD (avliden donator)";
		      				 else  return "Selected tab is not a DD (deceased donat)";
		 case 71: if (langStr.equals("SWE"))return "Koppling till donator saknas - öppna donatorn för att koppla!";
	             	 else  return "Donor link missing - open donor to make the link!";
		 case 72:  if (langStr.equals("SWE"))return "Skall koppling etableras mellan ";
	        	 else  return "Shall a link be established between ";
	     case 73:  if (langStr.equals("SWE"))return " och donatorn ";
				 else  return " and the donor ";
	     case 74: if (langStr.equals("SWE"))return "Typ av donator inte angiven";
				 else  return "Donor type not specified";
		 case 75: if (langStr.equals("SWE"))return "HLA mismatches saknas, skall det uppdateras?";
				 else  return "HLA mismatches missing - updating?";
		 case 76:  if (langStr.equals("SWE"))return "Njure inte ledig";
				 else  return "Kidney not available";			
	     case 77:  if (langStr.equals("SWE"))return "Två donatorer öppna - koppling kan inte ske!";
				 else  return "Two donors open - can not establish link!";
	     case 78:  if (langStr.equals("SWE"))return "Donatorålder saknas, skall det uppdateras?";
				 else  return "Donor age missing - updating?";
	     default:		 return "";
		}
	}
	/////////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	// Windows ////////////////////////////////////////////////////////////////////////////////////////////////////////
	@Override
	public void windowActivated(WindowEvent e) {}
	@Override
	public void windowClosed(WindowEvent e) {}
	/**
	 * Closing the window disposes the dialog without making any link.
	 */
	@Override
	public void windowClosing(WindowEvent e) {close();}
	@Override
	public void windowDeactivated(WindowEvent e) {}
	@Override
	public void windowDeiconified(WindowEvent e) {}
	@Override
	public void windowIconified(WindowEvent e) {}
	@Override
	public void windowOpened(WindowEvent e) {}

}
