/*
 * A modal dialog that asks for a server name, a domain or IP address and a port. Because the
 * dialog is modal, the constructor blocks at setVisible(true) until OK or Cancel hides it; getData
 * is then read afterwards. Entries 0 to 3 of the txt array override the title and OK text, the
 * name label, the address label and the Cancel text, and any missing entry falls back to an
 * English default.
 */
package obderio.UI;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;

import javax.swing.JDialog;

import obderio.gui;

/**
 * The 'new server' dialog
 *
 */
class NewServer extends JDialog
{
	private static final long serialVersionUID = 3344273915148031798L;
	private Container contentPane;
	private Label mNameTxt;
	private Label mIpadrTxt;
	private Label mPortTxt;
	private TextField mName;
	private TextField mIpadr;
	private TextField mPort;
	private Button mOK;
	private Button mCancel;
	/**
	 * Set only by OK; closing the window or pressing Cancel leaves it false.
	 */
	boolean confirm = false;
	
	public NewServer(String[] txt){

		setModal(true);
		setTitle(txt.length>0?txt[0]:"Save and connect");
		contentPane = getContentPane();
		contentPane.setLayout(new FlowLayout());
		setResizable(true);
		
		mNameTxt = new Label((txt.length>1?txt[1]:"Name")+":",gui.mF11,true);
		contentPane.add(mNameTxt);
		mName = new TextField(gui.mF11,true,true,this,false);
		mName.setBorder(Color.lightGray, 1);
		mName.setPreferredSize(new Dimension(60,20));
		contentPane.add(mName);
		
		mIpadrTxt = new Label((txt.length>2?txt[2]:"Domain/IP")+":",gui.mF11,true);
		contentPane.add(mIpadrTxt);
		mIpadr = new TextField(gui.mF11,true,true,this,false);
		mIpadr.setBorder(Color.lightGray, 1);
		mIpadr.setPreferredSize(new Dimension(190,20));
		contentPane.add(mIpadr);

		mPortTxt = new Label("Port:",gui.mF11,true);
		contentPane.add(mPortTxt);
		mPort = new TextField(gui.mF11,true,true,this,false);
		mPort.setBorder(Color.lightGray, 1);
		mPort.setPreferredSize(new Dimension(40,20));
		
		contentPane.add(mPort);

		mOK = new Button((txt.length>0?txt[0]:"Save"),gui.mF10,true);
		contentPane.add(mOK);
		mOK.addActionListener((e)->{
			confirm = true;
			setVisible(false);
		});
		
		mCancel = new Button((txt.length>3?txt[3]:"Cancel"),gui.mF10,true);
		contentPane.add(mCancel);
		mCancel.addActionListener((e)->{
			setVisible(false);
		});
		
		pack();
		gui.centerOnScreen(this);
		setAlwaysOnTop(true);
		setVisible(true);
	}
	
	public String getData(){
		// For example "srv:localhost:8080". Colons inside a field are not escaped, so a field
		// containing ':' adds extra separators, and a cancelled dialog gives "".
		return confirm?
				mName.getText()+":"+mIpadr.getText()+":"+mPort.getText()
				:"";
	}		
}
