/*
 * Edits one row of the ldonor_plan table and keeps the op_dat of the linked ldonor_bas row in step
 * with it. reset takes a one-row rasDB from the parent LDadmin, picks a mode from whether that row
 * exists, and fills the fields. showData then queries the pairs that may be linked and selects the
 * one whose id matches the stored don_id. The buttons add a plan date, remove the plan, switch to
 * date editing, or save; each sends SQL through App.sendDatabase and then has the parent reload
 * through getPlaneringsData. mMode decides which controls updateGUI enables.
 */
package ismart.ldonor;

import ismart.app.App;
import ismart.base.iSmartApp;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import obdeRio.rasDB;

import obderio.R_string;
import obderio.date;
import obderio.db;
import obderio.gui;
import obderio.sql;

class LdPlanDialog extends JDialog implements KeyListener, ActionListener, ItemListener {

	private static final long serialVersionUID = 7158226572288190044L;
	/**
	 * Values of mMode: NODONOR when the passed data has no rows, so only a new date can be added;
	 * ISDONOR for an existing plan; CHANGEDATE while the date of an existing plan is being entered
	 * again.
	 */
	static final int NODONOR = 0;
	static final int ISDONOR = 1;
	static final int CHANGEDATE = 2;

	LDadmin mParW;
	
	/**
	 * Plan row being shown: column 0 is the uid used in every where clause, 1 the date, 2 the
	 * titer, 3 the study visits, 7 the text and 8 the linked don_id.
	 */
	private rasDB mData;
	/**
	 * One row per selectable pair with its id in column 0; row i matches combo index i+1, because
	 * index 0 is the empty choice.
	 */
	private rasDB mParData;

	private int mMode;

	/**
	 * don_id as loaded; saveData compares it with the new selection to decide which ldonor_bas
	 * rows get op_dat set or cleared.
	 */
	private String oldIdStr;
	/**
	 * Keeps the currently linked pair in the pair query and targets the op_dat clearing in
	 * removeOpDatum.
	 */
	private String curDonId = "";
	
	private JLabel mDateTxt;
	private JLabel mAvailParTxt;
	private JLabel mTiterTxt;
	private JLabel mStdBskTxt;
	private JLabel mTextTxt;
	
	private JTextField mDate;
	private JTextField mStdBsk;
	
	private JComboBox<String> mAvailPar;
	private JComboBox<String> mTiter;

	private JTextArea mText;
	private JPanel sc1Panel;
	private JScrollPane sc1;
	

	private JButton mAddDate;
	private JButton mOK;
	private JButton mRemove;
	private JButton mChDate;



	public LdPlanDialog(LDadmin pW) {
		mParW = pW;
		makeGUI();
	}


	/**
	 * Must run before the dialog is used, since showData and every save path read mData; for
	 * NODONOR curDonId stays empty.
	 */
	public void reset(rasDB data) {
		mData = data;
		mMode = data.countRows() == 0 ? NODONOR : ISDONOR;
		// get donor ID (when exists)
		curDonId = mMode==ISDONOR ? mData.getField(0,8) : "";
		showData();
		setVisible(true);
	}

	private void showData() {
		mDate.setText(db.formatDate(mData.getField(0,1),1));
		mTiter.setSelectedItem(mData.getField(0,2));
		mStdBsk.setText(mData.getField(0,3));
		mText.setText(db.restoreMacString(rasDB.demaskTabReturn(mData.getField(0,7))));
		
		getAvailPairs();	// fills mAvailPar and gets datarecord in mParData

		// An empty stored id selects the blank entry; otherwise the matching pair row is found and
		// selected at i+1 to skip that blank entry.
		oldIdStr = mData.getField(0,8);
		if (oldIdStr.length() != 0) {
			for (int i = 0; i < mParData.countRows(); i++) {
				if (oldIdStr.equals(mParData.getField(i,0))) {
					mAvailPar.setSelectedIndex(i+1);
					break;
				}
			}
		} else {
			mAvailPar.setSelectedIndex(0);
		}
		updateGUI();
	}
	
	/**
	 * Selects pairs with status 4, rec_klar 'J' and no op_dat, plus the currently linked pair so
	 * that it stays selectable although its op_dat is set. Then it widens the dialog to fit the
	 * combo.
	 */
	private void getAvailPairs() {
		mAvailPar.removeAllItems();
		mAvailPar.addItem("");

		String s = "select id,enamn,fnamn,rec_namn from "+App.getDB();
		s += ".dbo.ldonor_bas where (status=4 and rec_klar='J' and op_dat is null)";
		if (curDonId.length() > 0)
			s += " or id="+curDonId;
		s = App.sendDatabase(s);
		
		if (db.ERROR(s,true,s))
			return;
		// A reply starting with "OK" carries no rows, so it becomes an empty string and gives an
		// empty rasDB.
		if (s.length()>0 && s.substring(0,2).equals("OK"))
			s = "";
		
		mParData = new rasDB(s);
		for (int i = 0; i < mParData.countRows(); i++) {
			mAvailPar.addItem(makeParStr(mParData.getField(i,1),
						 					mParData.getField(i,2),
						 					mParData.getField(i,3)));
		}

		gui.adjustJComboBoxWidth(mAvailPar); // reformat combo list

		// Example: a combo at x 100 and 300 wide gives 425; one ending at 200 gives 225, which is
		// raised to the minimum of 350.
		int x = mAvailPar.getX()+mAvailPar.getWidth()+25;
		if (x < 350) x = 350;
		setSize(x,getHeight());

		// The text panel stretches to 25 px from the right edge, and mChDate is right-aligned with
		// it.
		sc1Panel.setSize(getWidth()-sc1Panel.getX()-25,sc1Panel.getHeight());
		mChDate.setLocation(sc1Panel.getX()+sc1Panel.getWidth()-mChDate.getWidth(),mChDate.getY());
	}


	/**
	 * Example: ("A","B","C") gives "A, B-->C"; ("","B","C") gives "B-->C"; ("","","C") gives "C".
	 */
	private static String makeParStr(String enamn, String fnamn, String rnamn) {
		String ps = "";
		ps = enamn;
		if (ps.length() > 0)
			ps += ", ";
		ps += fnamn;
		if (ps.length() > 0)
			ps += "-->";
		ps += rnamn;
		return ps;
	}


	/**
	 * Inserts a plan row with no=0, reads the new uid back through scope_identity, and reopens the
	 * dialog on that row.
	 */
	private void addOpDatum() {
		
		String ds = mDate.getText();
		if (!date.testDate(ds)) {
			rasDB.message("Invalid date");
			return;
		}

		String s = "set nocount off;";
		s += "insert into "+App.getDB();
		s += ".dbo.ldonor_plan (date,no) values ";
		s += "('" + ds + "',0)" + ';';
		s += "select scope_identity();";
		s = App.sendDatabase(s);
			
		if (db.ERROR(s,true," adding op date"))
			return;
		
		// s = plan-ID for record at Server
		mParW.getPlaneringsData();
		// The parent reload above must come first so that findOpPlanData can find the new uid;
		// trim drops whitespace around the returned id.
		reset(mParW.findOpPlanData(s.trim()));
	}

	private void removeOpDatum() {

		if (JOptionPane.showConfirmDialog(this,iSmartApp.getText(104,""),"",JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) 
			return;
		
		// remove link to plan from basic data
		String s = "update "+App.getDB()+".dbo.ldonor_bas set op_dat=null where "+(curDonId.length() > 0 ? "id="+curDonId : "1=0");
		String sndstr = "SQLLIST\001"+s+'\002';

		// remove record from plan
		s = "delete from "+App.getDB()+".dbo.ldonor_plan where uid=";
		s += mData.getField(0,0);
		sndstr += '\001'+s+'\002';

		s = App.sendDatabase(sndstr);
		// Both statements go in one request; extractSqlAnswer reads each statement's answer by its
		// index.
		if (db.ERROR(db.extractSqlAnswer(s,0),true,sndstr))
			return;
		if (db.ERROR(db.extractSqlAnswer(s,1),true,sndstr))
			return;

		mParW.getPlaneringsData();
		setVisible(false);
	}

	/**
	 * In ISDONOR it builds a SET list of only the changed columns and then relinks op_dat. In
	 * CHANGEDATE it rewrites the date in the plan and in the linked donor and returns to ISDONOR.
	 * Early returns skip the parent reload at the end.
	 */
	private void saveData() {
		if (mMode == ISDONOR) {
			// check for modifications
			String s = "";
			s = sql.updSQLstr_int(s,"titer",mData.getField(0,2),(String)mTiter.getSelectedItem());
			s = sql.updSQLstr_int(s,"studBesok",mData.getField(0,3),rasDB.removeNonNumbers(mStdBsk.getText()));
			s = sql.updSQLstr_str(s,"text",mData.getField(0,7),rasDB.maskTabReturn(mText.getText()));
			// Index 0 means no pair; any other index maps to mParData row z-1.
			int z = mAvailPar.getSelectedIndex();
			s = sql.updSQLstr_int(s,"don_id",mData.getField(0,8),
										z==0 ? "" : mParData.getField(z-1,0));
			// An empty list means nothing changed, so it returns silently without asking.
			if (s.length() == 0)
				return;

			// save changes
			if (JOptionPane.showConfirmDialog(this,
					iSmartApp.getText(102,""),
					"",
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) 
				return;
			
			s = "update "+App.getDB()+".dbo.ldonor_plan set " + s;
			s += " where uid=" + mData.getField(0,0);
			s = App.sendDatabase(s);
			
			if (db.ERROR(s,true," updating plan data"))
				return;
			
			// Example: old "12" and new "" only clears op_dat on 12; old "" and new "15" only sets
			// it on 15; a swap does both.
			String newIdStr = z>0 ? mParData.getField(z-1,0) : "";
			if (!rasDB.str_equals(newIdStr,oldIdStr)) {
				// set op_dat in idated donor(reciever) and remove from old
				s = "update "+App.getDB()+".dbo.ldonor_bas set op_dat=";
				if (newIdStr.length() > 0) {
					// Builds on a copy so that s still holds the prefix for clearing the old
					// donor.
					String s1 = s + "'"+mDate.getText()+"'";
					s1 += " where id=" + newIdStr;
					s1 = App.sendDatabase(s1);
					if (db.ERROR(s1,true,s1))
						return;
				}
				if (oldIdStr.length() > 0) {
					s += "null where id=" + oldIdStr;
					s = App.sendDatabase(s);
					if (db.ERROR(s,true,s))
						return;
					}
			}
			
			setVisible(false);
			
		} else if (mMode == CHANGEDATE) {
			// change dates
			String ds = mDate.getText();
			if (!date.testDate(ds)) {
				rasDB.message("Invalid date");
				return;
			}

			if (JOptionPane.showConfirmDialog(this,iSmartApp.getText(102,""),"",JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) 
				return;

			// change date in plan record
			String s = "update "+App.getDB()+".dbo.ldonor_plan set date='";
			s += ds;
			s += "' where uid=" + mData.getField(0,0);
			s = App.sendDatabase(s);
			if (db.ERROR(s,true," changing op date 3"))
				return;

			// change date in basic data (if used)
			if (oldIdStr.length() > 0) {
				s = "update "+App.getDB()+".dbo.ldonor_bas set op_dat='";
				s += ds;
				s += "' where id=" + oldIdStr;
				s = App.sendDatabase(s);
				if (db.ERROR(s,true,s))
					return;
			}
			// Unlike the ISDONOR branch, this one keeps the dialog open and returns it to normal
			// editing.
			mMode = ISDONOR;
			updateGUI();
		} // end change dates
		
		mParW.getPlaneringsData();
	}


	private void updateGUI() {
		// mAddDate is not set here; keyReleased enables it, and it also overrides mOK while a date
		// is typed.
		mDate.setEditable(mMode==NODONOR || mMode==CHANGEDATE); 
		mAvailParTxt.setEnabled(mMode==ISDONOR);
		mAvailPar.setEnabled(mMode==ISDONOR);
		mTiterTxt.setEnabled(mMode==ISDONOR);
		mTiter.setEnabled(mMode==ISDONOR);
		mStdBskTxt.setEnabled(mMode==ISDONOR);
		mStdBsk.setEditable(mMode==ISDONOR);
		mTextTxt.setEnabled(mMode==ISDONOR);
		mText.setEditable(mMode==ISDONOR);
		sc1.setEnabled(mMode==ISDONOR);
		mOK.setEnabled(mMode==ISDONOR);
		mRemove.setEnabled(mMode==ISDONOR);
		mChDate.setEnabled(mMode==ISDONOR);
	}


	public void setClosed() {
		if (!isVisible())
			return;
	}



	
	
	/**
	 * Uses absolute layout; each x+= places a field just right of its label's measured width, and
	 * the dialog opens at 350x210, centred on the screen.
	 */
	protected void makeGUI() {

		setLayout(null);
		setResizable(true);

		// get screen size
		Toolkit toolkit = Toolkit.getDefaultToolkit();		
		Dimension dim = toolkit.getScreenSize();
		
		Font f10 = new Font("Verdana",Font.PLAIN,10);
		String s;

		s = App.localize(R_string.R.DATE)+":";
		int x = 20;
		int y = 15;
		mDateTxt = gui.makeJLabel(s,20,y,-1,18,f10,true,this,null);

		mDate = gui.makeJTextField(x+=mDateTxt.getWidth()+5,y+1,75,18,f10,true,this,this,null);
		mDate.addKeyListener(this);

		s = getText(5);
		x += 80;
		mAddDate = gui.makeJButton(s,x,y+2,140,16,f10,false,this,this,null);

		s = getText(6)+":";
		x = 20;
		y += 27;
		mAvailParTxt = gui.makeJLabel(s,20,y,-1,18,f10,false,this,null);

		mAvailPar = gui.makeJComboBox(x+=mAvailParTxt.getWidth()+5,y+2,230,16,f10,false,
									true,this,this,null);

		s = getText(8)+":";
		x = 20;
		y += 25;
		mTiterTxt = gui.makeJLabel(s,20,y,-1,18,f10,false,this,null);

		mTiter = gui.makeJComboBox(x+=mTiterTxt.getWidth()+5,y+2,62,16,f10,false,
				true,this,this,null);
		mTiter.addItem("");
		mTiter.addItem("0");
		// Titer choices are "", "0" and the powers 2^0 to 2^13, that is 1 to 8192.
		for (int i=0;i<14;++i)
			mTiter.addItem(""+((int)Math.pow(2,i)));

		s = getText(9)+":";
		x += 62+10;
		mStdBskTxt = gui.makeJLabel(s,x,y,-1,18,f10,false,this,null);

		mStdBsk = gui.makeJTextField(x+=mStdBskTxt.getWidth()+5,y+1,30,18,f10,false,this,this,null);

		s = getText(10)+":";
		x = 20;
		y += 25;
		mTextTxt = gui.makeJLabel(s,20,y,-1,18,f10,false,this,null);

		int sx1 = x+mTextTxt.getWidth()+5;
		// Width chosen so that the panel ends 25 px inside the 350 px dialog; getAvailPairs may
		// widen it later.
		int sx2 = 350 - (sx1+25);
	    mText = gui.makeJTextArea(0,0,sx2,40,f10,
	    		false,this,false, null);
	    mText.setLineWrap(true);
	    mText.setWrapStyleWord(true);

		sc1 = new JScrollPane(mText);
		sc1.setEnabled(false);
		sc1Panel = gui.makeJPanel(sx1,y+4,sx2,40,null,this,'B');

		sc1Panel.add(sc1);
		
		s = App.localize(R_string.R.SAVE);
		x = 20;
		y += 55;
		mOK = gui.makeJButton(s,20,y,80,16,f10,true,this,this,null);

		s = iSmartApp.getText(3,"");
		x += 82;
		mRemove = gui.makeJButton(s,x,y,80,16,f10,true,this,this,null);

		// The fixed x here is replaced by right-alignment in getAvailPairs.
		mChDate = gui.makeJButton(getText(7),205,y,120,16,f10,true,this,this,null);

		setSize(350,210);
		setLocation((dim.width - getWidth()) / 2,
					 (dim.height - getHeight()) / 2);
	}

	
	
	
	/**
	 * Returns the Swedish text when App.langStr equals "SWE" and English otherwise; an unknown
	 * index gives "".
	 */
	public static String getText(int z) {
		String lang = App.langStr;
		switch (z) {
		case 5: if (lang.equals("SWE"))
					return "Lägg till op-datum";
				return "Add op date";
		case 6: if (lang.equals("SWE"))
					return "Välj par";
				return "Choose pair";
		case 7: if (lang.equals("SWE"))
					return "Ändra datum";
				return "Change date";
		case 8: if (lang.equals("SWE"))
					return "ABO-titer";
				return "ABO titer";
		case 9: if (lang.equals("SWE"))
					return "Studiebesök";
				return "Study visits";
		case 10: if (lang.equals("SWE"))
					return "Text";
				return "Text";
		}
		return "";
	}


	
//	====================================================
	//   E V E N T    H A N D L I N G
	//----------------------------------------------------
	@Override
	public void keyPressed(KeyEvent arg0) {
	}

	@Override
	public void keyTyped(KeyEvent arg0) {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == mAddDate) {
			addOpDatum();
		} else if (e.getSource() == mRemove) {
			removeOpDatum();
		} else if (e.getSource() == mChDate) {
			// change to edit dated
			mMode = CHANGEDATE;
			// Clearing the date forces it to be typed again; updateGUI leaves OK disabled until
			// keyReleased sees a valid date.
			mDate.setText("");
			updateGUI();
		} else if (e.getSource() == mOK) {
			saveData();
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		if (e.getSource() == mDate) {
			// A valid date enables Add only in NODONOR and OK only in CHANGEDATE.
			boolean b = rasDB.checkDateInput(mDate,null,true);

			mAddDate.setEnabled(b && mMode==NODONOR);
			mOK.setEnabled(b && mMode==CHANGEDATE);
		}
	}
	
	// event for closing window
	public void windowClosing(WindowEvent e) {
		// Only hides the dialog, so the same instance can be filled again through reset.
		setVisible(false);
	}

	@Override
	public void itemStateChanged(ItemEvent e) {
	}
}
