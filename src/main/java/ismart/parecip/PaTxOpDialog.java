/*
 * Edits the operative data of one pancreas transplant row: surgeon, arterial anastomosis, number
 * of arteries, three yes/no flags, cold ischemia time, reperfusion time and islet infusion start
 * and end. The constructor builds the widgets, and initW then loads the row from the parent
 * PaTxRecipPanel's pancreas_tx child data and shows the dialog. On Save, or when the window is
 * closed, makeUpdateStr builds a SQL set clause from the stored and on-screen values. If that
 * clause is non-empty and the user confirms, an update is sent and the parent's data is refreshed.
 * When bcbTyp is OTX, the artery and ischemia controls are disabled and the islet infusion
 * controls are enabled; otherwise it is the reverse.
 */
package ismart.parecip;

import ismart.admin.CodeSystemPanel;
import ismart.app.App;
import ismart.app.StatFunc;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import obdeRio.rasDB;
import obdeRio.rasTidpunkt;

import obderio.Privileges;
import obderio.R_string;
import obderio.db;
import obderio.gui;
import obderio.sql;

/**
 * Listens to its own Save button and to its own window events, so closing the window also goes
 * through the save prompt.
 */
public class PaTxOpDialog extends JDialog implements ActionListener, WindowListener {

	private static final long serialVersionUID = -3638938171109420473L;

	/**
	 * Cast to PaTxRecipPanel wherever it is read, so it must be that type or every data lookup
	 * throws ClassCastException.
	 */
	Object mPar;
	App.PANEL parType; 
	
	/**
	 * mIdStr is only shown in the title. mId and mTxno come from the row and form the WHERE clause
	 * of the update. donIdStr is read by showData and used by tidpChanged.
	 */
	String mIdStr;
	String mId;
	String mTxno;
	String donIdStr;

	/**
	 * Set by showData. While makeGUI runs it is still false, so the real enabling is done in
	 * showData.
	 */
	private boolean isOtx;
	
	private JLabel mTxt1;    // rubrik 'Kirurg'
	private JLabel mTxt2;	 // rubrik 'Kall ischemitid'
	private JLabel mTxt3;	 // rubrik 'Anastomos'
	private JLabel mTxt4;	 // rubrik 'Antal artärer'
	private JLabel mTxt5;	 // rubrik tim
	private JLabel mTxt6;	 // rubrik min
	
	private JPanel artPanel;
	private JPanel otxPanel;	

	private JComboBox<String> mSurgeon;
	private JComboBox<String> mArtAnast;
	private JTextField mNoArt;
	private JTextField mIsNh;
	private JTextField mIsNm;
	private JCheckBox mVaskRek;
	private JCheckBox mTEA;
	private JCheckBox mMaskPerf;

	private JButton mSave;

	/**
	 * Time pickers, each given this dialog via setParent. Their stored columns are reperf,
	 * otxInfStart and otxInfEnd.
	 */
	private rasTidpunkt mReperf;
	private rasTidpunkt mOtxStart;
	private rasTidpunkt mOtxSlut;
	

// ------------------------------------------------------------	

	public PaTxOpDialog(Object par, App.PANEL pType) {
		
		mPar = par;
		parType = pType;
		makeGUI();
	}
	
	/**
	 * Must be called after construction and before any lookup, because showData both reads the row
	 * and makes the dialog visible.
	 */
	public void initW(String idstr) {
		
		mIdStr = idstr;
		
		showData();		
	}
		
		
	/**
	 * The visibility check stops a second save prompt when the dialog is already hidden. The
	 * dialog is hidden whatever the user answers in saveOpData.
	 */
	public void setClosed() {
		
		if (!isVisible()) return;
		
		saveOpData();
		setVisible(false);
	}
	
	/**
	 * Recomputes the cold ischemia time from the new reperfusion time and the donor id, then fills
	 * the hour and minute fields. If either string is empty, the fields are left as they are.
	 */
	public void tidpChanged(rasTidpunkt tidp) {

		// called when the reperfusion time has been changed
		
		String reperfTid = tidp.makeTidpunktStr();
		if (donIdStr.length() == 0 || reperfTid.length() == 0) return;
		
		int z = StatFunc.calc_CIT(reperfTid, donIdStr);
		// A negative result is treated as invalid. The dialog is hidden while the message shows,
		// so this always-on-top window cannot cover it, and then it is shown again.
		if (z < 0) {
			setVisible(false);
			db.message(StatFunc.getText(100));
			setVisible(true);
			return;
		}
		// Example: z = 135 gives h = 2 and a minute field of 135 - 120 = 15.
		int h = z / 60;
		mIsNh.setText(String.valueOf(h));
		mIsNm.setText(String.valueOf(z - h * 60));
	}
	
	/**
	 * Reads a column of the current transplant, at row curTxno - 1 of the parent, which treats
	 * curTxno as 1-based.
	 */
	public String findData(String col) {
		
		return ((PaTxRecipPanel)mPar).mDataDesc.findChildData(col, "pancreas_tx", ((PaTxRecipPanel)mPar).curTxno - 1);
	}
	public String findData(String col, int row) {
		
		return ((PaTxRecipPanel)mPar).mDataDesc.findChildData(col, "pancreas_tx", row);
	}
	
	/**
	 * Reloads pancreas_tx from the database and redraws the parent's transplant panel, so that it
	 * shows what was just saved.
	 */
	public void getData() {
	
		((PaTxRecipPanel)mPar).mDataDesc.refreshChildData("pancreas_tx");
		((PaTxRecipPanel)mPar).mTxPanel.showTxData(((PaTxRecipPanel)mPar).mTxPanel.curTxno);
	}
	
	/**
	 * Fills every widget from the current row. Stored flags count as checked only when they start
	 * with 'J', so an empty value means unchecked.
	 */
	public void showData() {
		
		mId = findData("id");
		mTxno = findData("txno");

		isOtx = rasDB.str_equals(findData("bcbTyp"), "OTX");
		mSurgeon.setSelectedIndex(rasDB.findJComboBoxIndex(mSurgeon, CodeSystemPanel.getTextFromCode(findData("surgeon"), CodeSystemPanel.SURGEON, -1)));
		gui.adjustJComboBoxWidth(mSurgeon);
		
		artPanel.setEnabled(!isOtx);
		mTxt3.setEnabled(!isOtx);
			
		String ps = findData("art_anast");
		// The stored art_anast number is used directly as the combo index: 0 is the blank item and
		// 1 to 4 are the anastomosis sites. A non-numeric value throws NumberFormatException.
		mArtAnast.setSelectedIndex(ps.length() > 0 ? Integer.parseInt(ps) : 0);
		mArtAnast.setEnabled(!isOtx);
		mTxt4.setEnabled(!isOtx);

		mNoArt.setText(findData("noArt"));
		mNoArt.setEditable(!isOtx);
		ps = findData("vaskRek");
		mVaskRek.setSelected(ps.length() > 0 && ps.charAt(0) == 'J');
		mVaskRek.setEnabled(!isOtx);
		ps = findData("TEA");
		mTEA.setSelected(ps.length() > 0 && ps.charAt(0) == 'J');
		mTEA.setEnabled(!isOtx);
		ps = findData("maskinPerf");
		mMaskPerf.setSelected(ps.length() > 0 && ps.charAt(0) == 'J');
		mMaskPerf.setEnabled(!isOtx);
		ps = findData("istid_pancr");
		if (ps.length() > 0) {
			// Minutes are split into hours and minutes. Example: 135 shows "2" and "15"; 45 shows
			// "" and "45", because the hour field stays blank under 60.
			int istid = Integer.parseInt(ps);
			mIsNh.setText(istid >= 60 ? String.valueOf(istid / 60) : "");
			mIsNm.setText(String.valueOf(istid % 60));
		}
		else {
			mIsNh.setText("");
			mIsNm.setText("");
		}
		mIsNh.setEditable(!isOtx);
		mIsNm.setEditable(!isOtx);
		mTxt2.setEnabled(!isOtx);
		mTxt5.setEnabled(!isOtx);
		mTxt6.setEnabled(!isOtx);
		
		mReperf.showData(findData("reperf"));
		mReperf.doDim(!isOtx);
		mReperf.doEnable(!isOtx);
		// Must be read before any reperfusion change, since tidpChanged calls length() on it.
		donIdStr = findData("donId");

		mOtxStart.showData(findData("otxInfStart"));
		mOtxSlut.showData(findData("otxInfEnd"));
		otxPanel.setEnabled(isOtx);
		mOtxStart.doDim(isOtx);
		mOtxStart.doEnable(isOtx);
		mOtxSlut.doDim(isOtx);		
		mOtxSlut.doEnable(isOtx);
		
		setTitle(getText(10) + mIdStr);
		gui.centerOnScreen(this);
		setVisible(true);
	}
	
	
	/**
	 * Nothing happens when no column changed or when the user declines. After a successful update
	 * the parent is refreshed and the dialog hidden. On a database error it returns and the dialog
	 * stays open.
	 */
	private void saveOpData() {

		String s = makeUpdateStr();
		if (s.length() == 0) return;
		if (JOptionPane.showConfirmDialog(this, getText(40), "", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
			return;
		s = "update " + App.getDB() + ".dbo.pancreas_tx set " + s;
		// Also records the current user, a server timestamp from getdate(), and an increment of
		// the cc counter.
		s += ",anv='" + App.getFullUser() + "',tstamp=(select getdate()),";
		// id and txno are put in unquoted, so both must be numeric strings.
		s += "cc=cc+1 where id=" + mId + " and txno=" + mTxno;
		s = App.sendDatabase(s);
		if (db.ERROR(s, true, s)) return;
		
		getData();
		setVisible(false);
	}
	
	private String makeUpdateStr() {

		String s = "";
		// donor id is not updated
		s = sql.updSQLstr_int(s, "surgeon", findData("surgeon"), CodeSystemPanel.getCodeFromText((String)mSurgeon.getSelectedItem(), CodeSystemPanel.SURGEON, -1));
		// Index 0, the blank item, is written as SQL null; indices 1 to 4 are written as numbers.
		int z = mArtAnast.getSelectedIndex();
		s = sql.updSQLstr_int(s, "art_anast", findData("art_anast"), z == 0 ? "null" : String.valueOf(z));
		String ps = rasDB.removeNonNumbers(mNoArt.getText());
		// z is reused here. When the field has no digits, z keeps the anastomosis index, but the
		// empty check below writes null instead.
		if (ps.length() > 0) z = Integer.parseInt(ps);
		s = sql.updSQLstr_int(s, "noArt", findData("noArt"), ps.length() == 0 ? "null" : String.valueOf(z));
		s = sql.updSQLstr_str(s, "vaskRek", findData("vaskRek"), mVaskRek.isSelected() ? "J" : "");
		s = sql.updSQLstr_str(s, "TEA", findData("TEA"), mTEA.isSelected() ? "J" : "");
		s = sql.updSQLstr_str(s, "maskinPerf", findData("maskinPerf"), mMaskPerf.isSelected() ? "J" : "");

		// -1 marks "no ischemia time entered". Example: "2" h and "15" min give 2*60 + 15 = 135.
		z = -1;
		ps = rasDB.removeNonNumbers(mIsNh.getText());
		String p1 = rasDB.removeNonNumbers(mIsNm.getText());
		if (ps.length() > 0 || p1.length() > 0) {
			z = 0;
			if (ps.length() > 0) z += Integer.parseInt(ps) * 60;
			if (p1.length() > 0) z += Integer.parseInt(p1);
		}
		// Only a positive total is written. Blank or zero fields add no istid_pancr column, so the
		// stored value stays.
		if (z > 0)
			s = sql.updSQLstr_int(s, "istid_pancr", findData("istid_pancr"), String.valueOf(z));
		
		// check if reperf time has been changed
		s = mReperf.testTidpunktUpdate(s, findData("reperf"), "reperf");
		// Each time picker adds its own column, given the stored value and the column name.
		s = mOtxStart.testTidpunktUpdate(s, findData("otxInfStart"), "otxInfStart");
		s = mOtxSlut.testTidpunktUpdate(s, findData("otxInfEnd"), "otxInfEnd");
		
		return s;
	}


	// GUI
	// ------------------------------------------------------------------------------------
	protected void makeGUI() {

		// Uses absolute positioning. Each widget's x is the previous label's width plus a gap, so
		// label text length drives the layout.
		Font f9 = App.mF9;
		
		// Always on top, which is why tidpChanged hides the dialog before showing a message.
		setAlwaysOnTop(true);
		setLayout(null);
		setResizable(false);
		
		String s = getText(1) + ":";	// Surgeon
		int x = 20;
		int y = 10;
		mTxt1 = gui.makeJLabel(s, x, y, -1, 16, f9, true, this, null);
		x += mTxt1.getWidth() + 5;
		mSurgeon = gui.makeJComboBox(x, y, 150, 16, f9, false, true, this, null, null);
		mSurgeon.setMaximumRowCount(50);
		// The surgeon list comes from the SURGEON code system, and makeUpdateStr maps the chosen
		// text back to a code.
		gui.addComboBoxItems(mSurgeon, CodeSystemPanel.getTextList(CodeSystemPanel.SURGEON, 0, false), true, true);


		// Artery data
		TitledBorder bord = BorderFactory.createTitledBorder(getText(3));
		bord.setTitleFont(f9);
		artPanel = gui.makeJPanel(20, 35, 300, 100, bord, this, 'n');
		s = getText(4) + ":";	// 'Anastomos:'
		x = 15;
		y = 15;
		mTxt3 = gui.makeJLabel(s, x, y, -1, 18, f9, true, artPanel, null);
		x += mTxt3.getWidth() + 5;
		mArtAnast = gui.makeJComboBox(x, y, 150, 18, f9, false, true, artPanel, null, null);
		// The blank first item stands for no anastomosis and keeps the combo index aligned with
		// the stored number.
		mArtAnast.addItem("");
		// Texts 100 to 103 become combo indices 1 to 4.
		for (int i = 0; i < 4; i++) {
			mArtAnast.addItem(getText(100 + i));
		}
		gui.adjustJComboBoxWidth(mArtAnast);

		s = getText(5) + ":";	// Antal arterier
		x = 15;
		y += 22;
		mTxt4 = gui.makeJLabel(s, x, y, -1, 18, f9, true, artPanel, null);
		x += mTxt4.getWidth() + 5;
		mNoArt = gui.makeJTextField(x, y, 30, 18, f9, true, artPanel, null, null);
		s = getText(6);	// Y-graft
		x = 15;
		y += 22;
		mVaskRek = gui.makeJCheckBox(s, x, y, -1, 18, f9, true, artPanel, null, null);
		x += mVaskRek.getWidth() + 10;
		mTEA = gui.makeJCheckBox(getText(7), x, y, -1, 18, f9, true, artPanel, null, null);
		// Shrinks the panel to fit its widgets, using the last row's y.
		artPanel.setSize(mArtAnast.getX() + mArtAnast.getWidth() + 15, y + 25);
		artPanel.setEnabled(!isOtx);
		
		x = artPanel.getX() + artPanel.getWidth() + 10;
		// The assignment inside the call aligns the machine perfusion box with the top of the
		// artery panel.
		mMaskPerf = gui.makeJCheckBox(getText(17), x, y = artPanel.getY() + 5, -1, 18, f9, true, this, null, null);
		
		// Ischemic time
		y = artPanel.getY() + artPanel.getHeight() + 10;
		s = getText(2) + ":";	// Cold Ischemic time
		x = 25;
		mTxt2 = gui.makeJLabel(s, x, y, -1, 18, f9, true, this, null);
		x += mTxt2.getWidth() + 5;
		mIsNh = gui.makeJTextField(x, y, 25, 18, f9, true, this, null, null);
		s = getText(8);	// 'tim'
		x += 26;
		mTxt5 = gui.makeJLabel(s, x, y, -1, 18, f9, true, this, null);
		x += mTxt5.getWidth() + 5;
		mIsNm = gui.makeJTextField(x, y, 25, 18, f9, true, this, null, null);
		s = getText(9);	// 'min'
		x += 26;
		mTxt6 = gui.makeJLabel(s, x, y, -1, 18, f9, true, this, null);
		// reperfusion time (rasTidpunkt object)
		mReperf = new rasTidpunkt(getText(14) + ":", true, x + mTxt6.getWidth() + 10, y, this, null, null);
		mReperf.setParent(this);


		// Islet infusion
		bord = BorderFactory.createTitledBorder(getText(50));
		bord.setTitleFont(f9);
		y += 25;
		// Created at a placeholder width and resized below once both time pickers exist.
		otxPanel = gui.makeJPanel(20, y, 45, 45, bord, this, 'n');
		mOtxStart = new rasTidpunkt(getText(51), true, 15, 15, otxPanel, null, null);
		mOtxStart.setParent(this);
		mOtxSlut = new rasTidpunkt(getText(52), true, 20 + mOtxStart.getWidth(), 15, otxPanel, null, null);
		mOtxSlut.setParent(this);
		// Resized to the end of the second picker plus a 20 pixel margin.
		otxPanel.setSize(mOtxSlut.getX() + mOtxSlut.getWidth() + 20, otxPanel.getHeight());
				

		// button		
		mSave = gui.makeJButton(App.localize(R_string.R.SAVE), otxPanel.getX() + otxPanel.getWidth() - 102, otxPanel.getY() + otxPanel.getHeight() + 5, 100, 16, f9, App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_NJURTX), this, this, null);
		// The dialog size comes from the Save button's lower-right corner plus margins.
		setSize(mSave.getX() + mSave.getWidth() + 20, mSave.getY() + mSave.getHeight() + 35);				
		
		addWindowListener(this);
		gui.centerOnScreen(this);
	}
	
	private void updatePankreasGUI() {
		
	}
	
	// should be localized
	public static String getText(int z) {
		
		// Any language string other than SWE gets English, and an unknown number gives an empty
		// string.
		String lang = App.langStr;
		switch (z) {
		case 1:    		// Surgeon
			if (lang.equals("SWE"))
				return "Kirurg";
			else
				return "Surgeon";
			
		case 2:			// Ischemic time
			if (lang.equals("SWE"))
				return "Kall ischemitid";
			else
				return "Cold ischemia time";
			
		case 3:			// Artery data
			if (lang.equals("SWE"))
				return "Artärdata";
			else
				return "Artery data";
			
		case 4: 		// Anastomosis:
			if (lang.equals("SWE"))
				return "Anastomos";
			else
				return "Anastomosis";
			
		case 5:			// Antal arterier
			if (lang.equals("SWE"))
				return "Antal artärer";
			else
				return "Number of arteries";
			
		case 6:			// Y-graft/rekonstruktion
			if (lang.equals("SWE"))
				return "Y-graft/rekontruktion";
			else
				return "Y graft/recontruction";
			
		case 7:			// TEA
			if (lang.equals("SWE"))
				return "TEA";
			else
				return "TEA";
					
		case 8:			// tim
			if (lang.equals("SWE"))
				return "tim";
			else
				return "h";
			
		case 9:			// min
			if (lang.equals("SWE"))
				return "min";
			else
				return "min";
			
		case 10:		// 'Operationsdata for ...
			if (lang.equals("SWE"))
				return "Operationdata för ";
			else
				return "Operative data for ";
			
		case 11:		// Double kidneys
			if (lang.equals("SWE"))
				return "Dubbla njurar";
			else
				return "Double kidneys";
			
		case 12:		// Combined kidney-pancreas transplantation
			if (lang.equals("SWE"))
				return "Kombinerad njur-pankreastransplantation";
			else
				return "Combined kidney-pancreas transplantation";
			
		case 13:		// ischemitid pankreas
			if (lang.equals("SWE"))
				return "Ischemitid pankreas";
			else
				return "Ischemia time pancreas";
			
		case 14:		// Time reperfusion
			if (lang.equals("SWE"))
				return "Påsläppstid";
			else
				return "Time reperfusion";

		case 17:		// Maskinperfusion
			if (lang.equals("SWE"))
				return "Maskinperfusion";
			else
				return "Machine perfusion";

		case 20:		// Are you sure that HLA data shall be saved?
			if (lang.equals("SWE"))
				return "Är det säkert att HLA-data skall sparas?";
			else
				return "Are you sure that HLA data shall be saved?";
			
		case 30:		// Calculated ischemitid does ...
			if (lang.equals("SWE"))
				return "Beräknad ischemitid stämmer inte med angiven, beräknad sparas!";
			else
				return "Calculated ischemic time does not equals registered, calculated is saved!";
			
		case 40:		// shall operation data be saved
			if (lang.equals("SWE"))
				return "Skall operationsdata sparas?";
			else
				return "Shall operation data be saved? ";
			
		case 50:		// pancreatic islet infusion
			if (lang.equals("SWE"))
				return "Ö-cellsinfusion";
			else
				return "Islet infusion";
			
		case 51:		// Otx start
			if (lang.equals("SWE"))
				return "Startar:";
			else
				return "Start:";
			
		case 52:		// Otx slut
			if (lang.equals("SWE"))
				return "Avslutas:";
			else
				return "Ended:";

		case 100:
			if (lang.equals("SWE"))
				return "a iliaca communis";
			else
				return "common iliacal a";
			
		case 101:
			if (lang.equals("SWE"))
				return "a iliaca externa";
			else
				return "external iliacal a";
			
		case 102:
			if (lang.equals("SWE"))
				return "aorta";
			else
				return "aorta";
			
		case 103:
			if (lang.equals("SWE"))
				return "annan anastomos";
			else
				return "other anastomosis";
			
		default:
			return "";
		}
	}

	// Action listener -------------------------------------------------------------------------------------------------------
	
	@Override
	public void actionPerformed(ActionEvent e) {
		
		// Only the Save button registers this listener with a handler here.
		if (e.getSource() == mSave) 
			saveOpData();
	}
	
	// Window listener --------------------------------
	@Override
	public void windowActivated(WindowEvent arg0) {}
	@Override
	public void windowClosed(WindowEvent arg0) {}
	@Override
	public void windowClosing(WindowEvent arg0) {	setClosed(); }
	@Override
	public void windowDeactivated(WindowEvent arg0) {}
	@Override
	public void windowDeiconified(WindowEvent arg0) {}
	@Override
	public void windowIconified(WindowEvent arg0) {}
	@Override
	public void windowOpened(WindowEvent arg0) {}

}
