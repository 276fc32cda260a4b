/*
 * Builds and sends a mail from a subject, an HTML body and a plain body handed in by the caller.
 * The "Till" row pairs a group combo, filled according to the parent type, with an address combo
 * that is refilled each time the group changes; "+" appends the chosen address to the recipient
 * area. On "Skicka" the recipient text is split into tokens, and each token with an '@' after its
 * first character is joined with ':'. The addresses, subject and both bodies are packed into one
 * '#'-separated command for App.sendDatabase, after which the dialog closes and an offer-table
 * parent is confirmed. The isInit flag holds back item events until the whole GUI has been built.
 */
package obdeRio;

import ismart.app.App;
import ismart.base.iSmartApp;
import ismart.coord.OfferPanel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Enumeration;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import obderio.db;
import obderio.gui;

public class rasMailDialog extends JDialog implements ActionListener,WindowListener, ItemListener
{
	private static final long serialVersionUID = 4504602733049058751L;
	
	Object mPar;   // Föräldern, OfferPanel vid OFFER_TABLE
	int mParType;  // 1 = OfferTable, 2 = DcdRapport, 3 = NatPrio

	/**
	 * Set true only at the very end of makeGUI, so itemStateChanged ignores the selection events
	 * that fire while the combos are being filled, before mMailList and mAdd exist.
	 */
	boolean isInit = false;
	String subjectText;
	String htmlText;
	String plainText;
	
	JLabel mLabel;
	JLabel mToTxt;
	JComboBox<String>  mMailGrp;
	JComboBox<String>  mMailList;
	JTextField  mSubject;
	JTextArea   mMailTo;
	JTextArea   mText;
	JButton     mAdd, mSend;
	
	public static final int OFFER_TABLE = 1;
	public static final int DCD_RAPPORT = 2;
	public static final int NAT_PRIO    = 3;
	
	public rasMailDialog(Object par, int parType, String subject, String html, String plain)
	{
		mPar = par;
		mParType = parType;
		subjectText = subject;
		htmlText = html;
		plainText = plain;
		makeGUI();
	}
	
	/**
	 * Folds å, ä and ö, in both cases, to plain a and o; every other character passes unchanged.
	 * For example "Ämne för" becomes "Amne for".
	 */
	private String convertToSubject()
	{
		String s = mSubject.getText();
		s = s.replace('å','a');
		s = s.replace('ä','a');
		s = s.replace('ö','o');
		s = s.replace('Å','A');
		s = s.replace('Ä','A');
		s = s.replace('Ö','O');
		return s;
	}
	
	private String convertText(String s, boolean isHtml)
	{
		String t = iSmartApp.getCurrentDateTime();
		// Keeps at most the first 16 characters of the current date-time string for the "Mail
		// skickat" stamp.
		if (t.length() > 16) t = t.substring(0,16);
		if (isHtml)
		{
			// Each line feed becomes <BR> so line breaks survive in HTML, and the send time is
			// added as a new paragraph; the plain branch adds a blank line instead.
			s = exchangeChars(s, (char)10, "<BR>");
			s += "<P>Mail skickat: "+t;
		}
		else
		{
			s += "\n \nMail skickat: "+t;
		}
		return s;
	}
	
	/**
	 * Rebuilds the string once per occurrence of c, resuming the search at z, where the
	 * replacement text now begins.
	 */
	private String exchangeChars(String s, char c, String t)
	{
		int z = 0;
		while ((z = s.indexOf(c,z)) != -1) s = s.substring(0,z)+t+s.substring(z+1);
		return s;
	}
	
	protected void makeGUI()
	{
		Font f9  = App.mF9;
		Font f10 = App.mF10;
		// Absolute layout: every control is placed by coordinates, with x advanced by the width of
		// the control before it.
		setLayout(null);
		setResizable(false);
		int x = 5, y = 5, w;



		mLabel  = gui.makeJLabel("Till:", 5, 5, -1, 18, f9, true, this, null);
		mMailGrp = gui.makeJComboBox(x += (mLabel.getWidth()+10), y, -1, 18, f9, false, true, this, this, null);
		if (mParType == DCD_RAPPORT)
		{
			mMailGrp.addItem("Data monitoring committee");
			mMailGrp.addItem("Projektgruppen");
		}
		else if (mParType == NAT_PRIO)
		{
			mMailGrp.addItem("Koordinatorgrupp");
			mMailGrp.addItem("Göteborg");
			mMailGrp.addItem("Huddinge");
			mMailGrp.addItem("Uppsala");
			mMailGrp.addItem("Malmö");
		}
		else if (mParType == OFFER_TABLE)
		{
			mMailGrp.addItem("Koordinatorgrupp");
			mMailGrp.addItem("Göteborg");
			mMailGrp.addItem("Huddinge");
			mMailGrp.addItem("Uppsala");
			mMailGrp.addItem("Malmö");
		}
		gui.adjustJComboBoxWidth(mMailGrp);
		// This selection fires itemStateChanged, which isInit ignores; the explicit
		// updateMailGroup(0) below does the filling once mAdd exists, since that method moves
		// mAdd.
		mMailGrp.setSelectedIndex(0);

		mMailList = gui.makeJComboBox(x += (mMailGrp.getWidth()+5), y, -1, 18, f9, false, true, this, this, null);
		mAdd = gui.makeJButton("+", x += (mMailList.getWidth()+5), y+1, 50, 16, f10, true, this, this, null);
		updateMailGroup(0);




		x = 5;
		y += 20;
		mMailTo = gui.makeJTextArea(5, y, 485, 30, f9, true, this, true, null);

		x = 5;
		y += 40;
		mLabel = gui.makeJLabel("Ämne:", 5, y, -1, 18, f10, true, this, null);
		w = mLabel.getWidth()+10;
		mSubject = gui.makeJTextField(x += w, y, 485-w, 18, f10, true, this, null, null);				
		mSubject.setText(subjectText);

		x = 5;
		y += 20;
		mText = gui.makeJTextArea(5, y, 485, 155, f10, true, this, true, null);
		// Shows the plain body when it is non-empty, otherwise the HTML; the area is read-only,
		// and sending uses the constructor strings, not this area.
		mText.setText(plainText.length() > 0 ? plainText : htmlText);
		mText.setEditable(false);

		y += 158;
		mSend = gui.makeJButton("Skicka", 420, y, 70, 18, f10, true, this, this, null);

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Dimension dim = toolkit.getScreenSize();

		setSize(500,310);
		// Centres the 500x310 dialog on the screen.
		setLocation((dim.width-getWidth())/2, (dim.height-getHeight())/2);
		setVisible(true);
		setAlwaysOnTop(true);
		isInit = true;
	}
	
	private void updateMailGroup(int z)
	{
		// The empty first entry means no real address is preselected. NAT_PRIO reuses the
		// offer-panel lists because its group names match those of OFFER_TABLE. Afterwards the
		// list is resized and "+" is moved to stay just right of it.
		mMailList.removeAllItems();
		mMailList.addItem("");
		if      (mParType == OFFER_TABLE) updMailGrpOfferPanel(z);
		else if (mParType == DCD_RAPPORT) updMailGrpDcdRapport(z);
		else if (mParType == NAT_PRIO   ) updMailGrpOfferPanel(z);
		gui.adjustJComboBoxWidth(mMailList);
		mAdd.setLocation(mMailList.getX()+mMailList.getWidth()+5, mAdd.getY());
	}

	private void updMailGrpOfferPanel(int z)
	{
		// Addresses are added only when the SQL server name equals this fixed value; otherwise the
		// list holds just the empty entry.
		if (!iSmartApp.getSQLserver().equals("RC Syd")) return;
		if (z == 0)
		{	// transplantationskoordinatorer Sverige
			mMailList.addItem("coord-west@clinic-a.example");
			mMailList.addItem("coord-north@clinic-b.example");
			mMailList.addItem("coord-east@clinic-c.example");
			mMailList.addItem("coord-south@clinic-d.example");
		}
		else if (z < 5)
		{	// Göteborg, Huddinge, Uppsala, Malmö
			// Groups 1 to 4 map to key prefixes of App.emailList; for example index 2 gives "HU",
			// and every address whose key starts with it is added in the table's enumeration
			// order.
			String[] dbs = {"GB","HU","UP","MA"};
			String db = dbs[z-1];
			Enumeration<String> keys = App.emailList.keys();
			while (keys.hasMoreElements())
			{
				String key = keys.nextElement();
				if (key.startsWith(db)) mMailList.addItem(App.emailList.get(key));
			}
		}
	}

	private void updMailGrpDcdRapport(int z)
	{
		// Group 0 and group 1 each add a fixed address list; any other index adds nothing.
		if (!iSmartApp.getSQLserver().equals("RC Syd")) return;
		if (z == 0)
		{	// Data monitoring committee
			mMailList.addItem("member1@committee.example");
			mMailList.addItem("member2@committee.example");
			mMailList.addItem("member3@committee.example");
			mMailList.addItem("member4@committee.example");
			mMailList.addItem("member5@committee.example");
		}
		else if (z == 1)
		{	// Projektgruppen
			mMailList.addItem("project1@group.example");
			mMailList.addItem("project2@group.example");
			mMailList.addItem("project3@group.example");
			mMailList.addItem("project4@group.example");
		}
	}

	private void updateMailRec()
	{
		// Appends the selected address after a single space. Picking the empty entry adds only a
		// trailing space, which the next trim removes.
		String ps = mMailTo.getText().trim();
		if (ps.length() > 0) ps += " ";
		mMailTo.setText(ps+mMailList.getSelectedItem());
	}
	
	@Override
	public void actionPerformed(ActionEvent e)
	{
		if      (e.getSource() == mAdd) updateMailRec();
		else if (e.getSource() == mSend)
		{
			String ps, mTo = mMailTo.getText(), toList = "";
			int z;
			// ':' and ';' become spaces so all three act as separators. For example "a@x; b ;c@y"
			// yields the tokens "a@x", "", "b", "" and the tail "c@y", giving "a@x:c@y".
			mTo = mTo.replace(':',' ');
			mTo = mTo.replace(';',' ');
			while ((z = mTo.indexOf(' ')) >= 0)
			{
				ps = mTo.substring(0,z).trim();
				mTo = mTo.substring(z+1);
				if (ps.indexOf('@') > 0)
				{	// Korrekt mail-adress!!!
					if (toList.length() > 0) toList += ":";
					toList += ps;
				}
			}
			// The loop stops at the last space, so the remaining tail is checked here as the final
			// address.
			mTo = mTo.trim();
			if (mTo.indexOf('@') > 0)
			{	// Korrekt mail-adress!!!
				if (toList.length() > 0) toList += ":";
				toList += mTo;
			}
			// Command layout is MAIL MAILTO:list#SUBJECT:text#BODYHTML:html##BODYPLAIN:plain#;
			// char 35 closes each body before the next '#' field marker.
			String s = "MAIL MAILTO:"+toList;
			s += "#SUBJECT:"+convertToSubject();
			s += "#BODYHTML:"+convertText(htmlText, true)+(char)35;   // #
			s += "#BODYPLAIN:"+convertText(plainText,false)+(char)35; // #
			s = db.adjustMacString(s);
			s = App.sendDatabase(s, "AD");
			setVisible(false);
			// Only an offer-table parent is told about the send, with "M", so for OFFER_TABLE the
			// parent passed in must be an OfferPanel.
			if (mParType == OFFER_TABLE) ((OfferPanel)mPar).mailConfirmed("M");
			dispose();
		}
	}
	
	
	@Override
	public void windowActivated(WindowEvent event)  {}
	@Override
	public void windowClosed(WindowEvent event)     {}
	/**
	 * Closing the window disposes the dialog without sending and without notifying the parent.
	 */
	@Override
	public void windowClosing(WindowEvent event)    {dispose();}
	@Override
	public void windowDeactivated(WindowEvent event)  {}
	@Override
	public void windowDeiconified(WindowEvent event)  {}
	@Override
	public void windowIconified(WindowEvent event)  {}
	@Override
	public void windowOpened(WindowEvent event)     {}
	@Override
	public void itemStateChanged(ItemEvent e)
	{
		if (!isInit) return;

		if (e.getStateChange() == ItemEvent.SELECTED)
		{
			// Only a change of group refills the address list; picking an address adds nothing
			// until "+" is pressed.
			if      (e.getSource() == mMailGrp) updateMailGroup(mMailGrp.getSelectedIndex());
		}
	}

}
