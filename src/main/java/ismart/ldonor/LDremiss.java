/*
 * A Swing panel that shows and edits one referral record: it reads column values from the
 * "ldonor_remiss" child of the parent's data descriptor, fills its widgets in showData, and on
 * save compares widget state with those loaded values to build a batch of SQL text for the
 * ldonor_remiss and ldonor_view3 tables. The constructor fetches the descriptor and builds the
 * widgets, while getData refreshes the descriptor and then fills the form. saveRemissStr combines
 * updateRemissData with the LDview3 panel's own update text. Multi-choice answers are stored as
 * strings with one J/N character per checkbox. Static getText supplies Swedish or English labels
 * by number, and printConvert and getTranslateHash turn stored codes and column names into
 * readable text.
 */
package ismart.ldonor;

import ismart.app.App;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;

import obdeRio.TextInputDialog;
import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasPanel;

import obderio.R_string;
import obderio.date;
import obderio.db;
import obderio.gui;
import obderio.sql;

/**
 * Widgets are placed at absolute coordinates because of setLayout(null). Buttons, radio buttons
 * and checkboxes report to actionPerformed, and combo boxes report to itemStateChanged.
 */
public class LDremiss extends rasPanel implements ActionListener, ItemListener {
	private static final long serialVersionUID = 3461766664653867588L;
	/**
	 * Supplies the parent descriptor in getDataDescriptor, and its "id" value is the key in every
	 * SQL statement that saveRemissStr builds.
	 */
	public LDnjure par;
	/**
	 * Holds the values as last loaded. findData reads from it, and updateRemissData compares each
	 * widget against it, so it must not be refreshed between showData and a save.
	 */
	private rasDataDescriptor ddesc;
	int view3row=-1;
        /**
         * The loaded record's uid. An empty value means no record is stored yet, and showData then
         * passes a blank view3uid to the view3 panel.
         */
        public String uidStr;
        public String view3uid="";
	/**
	 * Slots 0..2 hold the specification texts for njursjukdom checkboxes 3, 4 and 5, edited
	 * through spec1..spec3. Slot 3 holds the relation free text, edited through spec4. setNdata
	 * changes them in memory, and they are only written out by updateRemissData.
	 */
	private String[] nData = new String[4];
	private JPanel mContainer;
	private JPanel mAnamnesPanel,mRelationPanel,mUtrednPanel,mLabPanel;
	private JLabel mRemDateTxt,mTidsjdTxt,mAnamnesTxt,mOGTTtxt,mAPCtxt;
	public JLabel mAnv;
	private JLabel[] mLabTxt;
	private JTextField[] mLab;
	private JButton info1=null,spec1=null,spec2=null,spec3=null,spec4=null;
	/**
	 * Checkbox i matches character i of the nsjd_spec string and has the label getText(20+i).
	 */
	private JCheckBox[] mTidsjd;
	/**
	 * Checkbox i matches character i of the utred string and has the label getText(70+i).
	 */
	private JCheckBox[] mUtredn;
	private ButtonGroup grTidsjd;
	private JRadioButton mTidsjdNO,mTidsjdYES;
	private JTextArea mText;
	JTextField mRemDate;
        private JScrollPane sc1;
	private JComboBox<String> mGenRel,mRelTyp,mOGTT,mAPC;
	LDview3 view3Panel;
	/**
	 * Set to true only as the last step of makeGUI. Item events fired while makeGUI fills the
	 * combo boxes are therefore ignored, and dimGUI and clearGUI do nothing before that point.
	 */
	private boolean _init=false; // Är klar GUI-mässigt?
	
	/**
	 * Only the descriptor and the widgets are set up here. The fields stay empty until getData or
	 * showData runs.
	 */
	public LDremiss(LDnjure p) {
		par = p;
		getDataDescriptor();
		makeGUI();
	}
	public void getDataDescriptor() {
		// getData calls this again after refreshChildData so that ddesc points at the refreshed
		// child data.
		ddesc = par.ddesc.getChildDescriptor("ldonor_remiss");
	}
	public String findData(String col) {
		return ddesc.findData(col);
	}
	/**
	 * Refreshes the data, fetches the descriptor again, then fills the form. The order matters,
	 * because showData reads through ddesc.
	 */
	public void getData() {
		par.ddesc.refreshChildData("ldonor_remiss");
		getDataDescriptor();
		showData(false);
	}
	/**
	 * Maps each stored column onto its widget, with empty strings meaning no selection or index 0.
	 * It ends with dimGUI(true), which makes the form editable.
	 */
	public void showData(boolean guest) {
		uidStr = findData("uid");
		mRemDate.setText(date.formatDate(findData("date"),1));
		// The date field is editable only while no date is stored, so an existing referral date
		// cannot be retyped here.
		mRemDate.setEditable(mRemDate.getText().length()==0);
		String ps = findData("tid_nsjd");
		// Only the first character counts: 'N' selects No and 'J' selects Yes. An empty value or
		// any other character leaves both radio buttons cleared.
		if (ps.length()==0) grTidsjd.clearSelection();
		else if (ps.charAt(0)=='N') mTidsjdNO.setSelected(true);
		else if (ps.charAt(0)=='J') mTidsjdYES.setSelected(true);
		else grTidsjd.clearSelection();
		ps = findData("nsjd_spec");
		// A string shorter than six characters leaves the remaining boxes unchecked. For example,
		// "NNNJ" checks only box 3.
		for (int i=0; i<6; i++) { mTidsjd[i].setSelected(ps.length()>=i+1 && ps.charAt(i)=='J'); }
		// This must run after the boxes are set. If No is selected, it unchecks and disables them
		// again, and it shows the info and spec buttons that match the checked boxes.
		updateTidsjdGUI();
		// Lagra de tre spec-fälten nData[0..2]
		ps = findData("nsjdText");
		// The stored nsjdText is split into its three specification parts, which are later
		// compared against nData on save.
		nData[0] = TextInputDialog.extractSpecifyText(ps,1);
		nData[1] = TextInputDialog.extractSpecifyText(ps,2);
		nData[2] = TextInputDialog.extractSpecifyText(ps,3);
		// Character 7 is swapped for character 5 on load. updateRemissData swaps it back before
		// writing, so in memory nData[3] always uses character 5.
		nData[3] = rasDB.demaskTabReturn(findData("relText").replace((char)7,(char)5));
		mText.setText(rasDB.demaskTabReturn(findData("anamText")));
		ps = findData("reltyp");
		int z = ps.length()==0 ? 0 : Integer.parseInt(ps);
		// A stored group index beyond the combo's item count falls back to the blank item 0.
		if (z >= mGenRel.getItemCount()) z = 0;
		mGenRel.setSelectedIndex(z);
		// mRelTyp must be rebuilt for the chosen group before relspec is applied. Otherwise it
		// holds only the blank item and any stored index would be clamped to 0. For example,
		// reltyp "2" gives seven items, so relspec values 0..6 are kept. The explicit call also
		// covers the case where mGenRel's index is unchanged and no item event fires.
		updateRelMeny();
		ps = findData("relspec");
		z = ps.length()==0 ? 0 : Integer.parseInt(ps);
		if (z >= mRelTyp.getItemCount()) z = 0;
		mRelTyp.setSelectedIndex(z);
		ps = findData("utred");
		for (int i=0; i<6; i++) { mUtredn[i].setSelected(ps.length()>=i+1 && ps.charAt(i)=='J'); }
		// mLab indices follow the label order getText(100+i). Float columns are formatted with the
		// same number of decimals that updateRemissData later passes to updSQLstr_float.
		mLab[0].setText(findData("hb"));
		mLab[1].setText(rasDB.floatToString(findData("vita"),1));
		mLab[2].setText(findData("trc"));
		mLab[3].setText(findData("crp"));
		mLab[4].setText(findData("bil"));
		mLab[5].setText(rasDB.floatToString(findData("asat"),2));
		mLab[6].setText(rasDB.floatToString(findData("alat"),2));
		mLab[7].setText(rasDB.floatToString(findData("alp"),1));
		mLab[8].setText(rasDB.floatToString(findData("gt"),1));
		mLab[9].setText(findData("na"));
		mLab[10].setText(rasDB.floatToString(findData("k"),1));
		mLab[11].setText(rasDB.floatToString(findData("ca"),2));
		mLab[12].setText(rasDB.floatToString(findData("p"),1));
		mLab[13].setText(rasDB.floatToString(findData("be"),1));
		mLab[14].setText(findData("alb"));
		mLab[15].setText(findData("urat"));
		mLab[16].setText(rasDB.floatToString(findData("pk"),1));
		mLab[17].setText(findData("aptt"));
		mLab[18].setText(rasDB.floatToString(findData("fGlc"),1));
		mLab[19].setText(rasDB.floatToString(findData("HbA1c"),1));
		ps = findData("OGTT");
		// The stored number is the combo index directly, with 0 being the blank first item.
		mOGTT.setSelectedIndex(ps.length()==0 ? 0 : Integer.parseInt(ps));
		ps = findData("apc");
		mAPC.setSelectedIndex(ps.length()==0 ? 0 : Integer.parseInt(ps));
		// Shows the timestamp and user written by the anv/tstamp part of every update in
		// saveRemissStr.
		mAnv.setText(findData("tstamp")+" "+findData("anv"));
                // The view3 reference is only read when a remiss record exists.
                view3uid = uidStr.length()==0 ? "" : findData("view3");
                view3Panel.showData(view3uid);
		dimGUI(true);
	}
	/**
	 * Passing true enables and makes editable, and passing false locks the form. The date field is
	 * not handled here (showData sets it), and neither are the six njursjukdom boxes, whose state
	 * comes from updateTidsjdGUI.
	 */
	public void dimGUI(boolean dim) {
		if (!_init) return;
		super.dimGUI(dim);
		mAnamnesPanel.setEnabled(dim);
		mTidsjdTxt.setEnabled(dim);
		mTidsjdNO.setEnabled(dim);
		mTidsjdYES.setEnabled(dim);
		mAnamnesTxt.setEnabled(dim);
		mText.setEditable(dim);
                sc1.setEnabled(dim);
		mRelationPanel.setEnabled(dim);
		mGenRel.setEnabled(dim);
		mRelTyp.setEnabled(dim);
		mUtrednPanel.setEnabled(dim);
		for (int i=0; i<6; i++) { mUtredn[i].setEnabled(dim); }
		mLabPanel.setEnabled(dim);
		for (int i=0; i<20; i++) {
			mLabTxt[i].setEnabled(dim);
			mLab[i].setEditable(dim);
		}
		mOGTTtxt.setEnabled(dim);
		mOGTT.setEnabled(dim);
		mAPCtxt.setEnabled(dim);
		mAPC.setEnabled(dim);
		view3Panel.dimGUI(dim);
	}
	/**
	 * Resets the choices, texts and lab values. The date field, nData and the view3 panel are left
	 * as they are.
	 */
	public void clearGUI() {
		if (!_init) return;
		grTidsjd.clearSelection();
		// With the radio group cleared, this unchecks and disables the six boxes and hides their
		// buttons.
		updateTidsjdGUI();
		mText.setText("");
		// If the index actually changes, the item event rebuilds mRelTyp through itemStateChanged.
		mGenRel.setSelectedIndex(0);
		mRelTyp.setSelectedIndex(0);
		for (int i=0; i<6; i++) { mUtredn[i].setSelected(false); }
		for (int i=0; i<20; i++) mLab[i].setText("");
		mOGTT.setSelectedIndex(0);
		mAPC.setSelectedIndex(0);
		mAnv.setText("");
	}
	/**
	 * The six boxes are usable only while Yes is selected. No, or no choice at all, also unchecks
	 * them, so a later save writes an empty nsjd_spec. For example, Yes with boxes 0 and 4 checked
	 * shows info1 and spec2.
	 */
	private void updateTidsjdGUI() {
		boolean b = mTidsjdYES.isSelected();
		for (int i=0; i<6; i++) {
			mTidsjd[i].setEnabled(b);
			if (!b) mTidsjd[i].setSelected(false);
		}
		info1.setVisible(mTidsjd[0].isSelected());
		spec1.setVisible(mTidsjd[3].isSelected());
		spec1.setEnabled(mTidsjd[3].isSelected());
		spec2.setVisible(mTidsjd[4].isSelected());
		spec2.setEnabled(mTidsjd[4].isSelected());
		spec3.setVisible(mTidsjd[5].isSelected());
		spec3.setEnabled(mTidsjd[5].isSelected());
	}
	/**
	 * Group 1 fills mRelTyp with getText(35..43) (nine items), group 2 with getText(50..55) (six
	 * items), and group 0 leaves only the blank item and disables the combo. spec4 is moved to the
	 * resized combo's right edge and hidden until a free-text choice is made.
	 */
	private void updateRelMeny() {
		mRelTyp.removeAllItems();
		mRelTyp.addItem("");
		int z = mGenRel.getSelectedIndex();
		mRelTyp.setEnabled(z!=0);
		if (z==1) for (int i=0; i<9; i++) mRelTyp.addItem(getText(35+i));
		else if (z==2) for (int i=0; i<6; i++) mRelTyp.addItem(getText(50+i));
		gui.adjustJComboBoxWidth(mRelTyp);
		spec4.setLocation(mRelTyp.getX()+mRelTyp.getWidth()+5,mRelTyp.getY()+1);
		spec4.setVisible(false);
	}
	/**
	 * Only case 1 has a text, getText(200). Any other value shows an empty message.
	 */
	private void showInfo(int x) {
		String p1;
		switch (x) {
			case 1: p1 = getText(200); break;
			default: p1 = ""; break;
		}
		JOptionPane.showMessageDialog(this, p1);
	}
	/**
	 * The dialog starts from the slot's current text. A result of "CLOSE" leaves the slot
	 * unchanged. Any other result replaces it and is written at the next save.
	 */
	private void setNdata(int z) {
		TextInputDialog dg = new TextInputDialog(nData[z],null,300,150,-1);
		String ps = dg.getData();
		if (ps.equals("CLOSE")) return;
		nData[z] = ps;
	}
	/**
	 * Returns the SQL text without running it. For each table that has changes, an insert of a
	 * skeleton row (id, current date, cc=1) is guarded by "if not exists" and placed before the
	 * update, so the update always finds a row. If nothing changed, the result is "".
	 */
	public String saveRemissStr() {
		String curid = par.findData("id");
		// updateData samt view3
		String s1 = updateRemissData();
		String s2 = view3Panel.updateView3Data();
		
		// Appended to both updates, so every save records the user, increments cc and stamps the
		// server time.
		String anvstr = ", anv='"+App.loginData.user+"',cc=cc+1,tstamp=(select getdate())";
		// An empty s1 (no change, or a rejected date) produces no remiss statements, while view3
		// changes are still saved.
		if (s1.length()>0) {
			s1 = "update "+App.getDB()+".dbo." + "ldonor_remiss"+" set " + s1 + anvstr;
			s1 += " where id="+curid+";";
		}
		if (s2.length()>0) {
			s2 = "update "+App.getDB()+".dbo." + "ldonor_view3"+" set " + s2 + anvstr;
			// The view3 row belonging to this record is the one with the same id and typ 'R'.
			s2 += " where id="+curid+" and typ='R'";
		}
		String sndstr = "";
		// Skapa huvudposten om den saknas
		if (s1.length()>0) {
			sndstr = "if not exists (select id from "+App.getDB()+".dbo." + "ldonor_remiss ";
			sndstr += "where id="+curid+") insert into "+App.getDB()+".dbo." + "ldonor_remiss ";
			sndstr += "(id,date,cc) values ("+curid+",(select getdate()),1);";
		}
		sndstr += s1;
		if (s2.length()>0) {
			sndstr += "if not exists (select id from "+App.getDB()+".dbo." + "ldonor_view3 ";
			sndstr += "where id="+curid+"and typ='R') insert into "+App.getDB()+".dbo." + "ldonor_view3 ";
			sndstr += "(id,date,typ,cc) values ("+curid+",(select getdate()),'R',1);";
		}
		sndstr += s2;
		return sndstr;
	}
	/**
	 * Built lazily on the first call and then reused, so the table key uses the database name
	 * current at that first call.
	 */
	static Hashtable<String, String> translate = null;
	
	/**
	 * Maps the table name and column names to printable Swedish headings, together with the shared
	 * entries added by App.addStandardTranslate.
	 */
	public static Hashtable<String,String> getTranslateHash(String s) {
		if (translate==null) {
			translate = new Hashtable<String, String>();
			translate.put(App.getDB()+".dbo.ldonor_remiss","LD REMISS");
			App.addStandardTranslate(translate);
			translate.put("tid_nsjd","TIDIGARE NJURSJUKDOM");
			translate.put("nsjd_spec","NJURSJUKDOM SPECIFIKATION");
			translate.put("reltyp","RELATIONSGRUPP");
			translate.put("relspec","RELATION");
			translate.put("utred","UTREDNING");
			translate.put("hb","B-HB");
			translate.put("vita","B-LEUKOCYTER");
			translate.put("trc","B-TROMBOCYTER");
			translate.put("crp","S-CRP");
			translate.put("bil","S-BILIRUBIN");
			translate.put("alat","S-ALAT");
			translate.put("asat","S-ASAT");
			translate.put("alb","S-ALBUMIN");
			translate.put("alp","S-ALP");
			translate.put("gt","S-GT");
			translate.put("na","S-NATRIUM");
			translate.put("k","S-KALIUM");
			translate.put("ca","S-KALCIUM");
			translate.put("p","S-FOSFAT");
			translate.put("OGTT","ORAL GLUKOSBELASTNING");
			translate.put("be","BASÖVERSKOTT");
			translate.put("urat","S-URAT");
			translate.put("pk","PK");
			translate.put("aptt","APTT");
			translate.put("fGlc","FASTE BLODGLUKOS");
			translate.put("HbA1c","HbA1c");
			translate.put("apc","APC");
			translate.put("anamText","REMISSTEXT");
			translate.put("nsjdText","NJURSJD SPECIFIKATION");
		}
		return translate;
	}
	/**
	 * Empty data and columns not listed are returned unchanged. Coded values get " [=text]"
	 * appended: "J" for tid_nsjd becomes "J [=Ja]", and "JNNJNN" for nsjd_spec lists getText(20)
	 * and getText(23). reltyp x uses getText(29+x), so 1 gives getText(30). relspec 3 with reltyp
	 * "2" gives getText(52). OGTT 2 gives getText(131), and apc 1 gives getText(135), matching the
	 * combo item order in makeGUI.
	 */
	public static String printConvert(String colname, String data, String reltyp) {
		if (data.length()==0) return data;
		else if (colname.equals("tid_nsjd")) {
			data = data + " [=" + data.replace("J","Ja").replace("Y","Ja").replace("N","Nej") + "]";
		} else if (colname.equals("nsjd_spec")) {
			String ps = "";
			for (int i=0; i<data.length(); i++) if (data.charAt(i)=='J') ps = ps+getText(20+i)+" ";
			data = data + " [="+ps+"]";
		} else if (colname.equals("reltyp")) {
                        int x = Integer.parseInt(db.removeNonNumbers(data));
			data = data + " [=" + LDremiss.getText(29+x) + "]";
		} else if (colname.equals("relspec")) {
                        int x = Integer.parseInt(db.removeNonNumbers(data));
			data = data + " [=" + LDremiss.getText((reltyp.equals("2") ? 49 : 34)+x) + "]";
		} else if (colname.equals("utred")) {
			String ps = "";
			for (int i=0; i<data.length(); i++) if (data.charAt(i)=='J') ps = ps+LDremiss.getText(70+i)+" ";
			data = data + " [="+ps+"]";
		} else if (colname.equals("OGTT")) {
                        int x = Integer.parseInt(db.removeNonNumbers(data));
			data = data + " [=" + LDremiss.getText(129+x) + "]";
		} else if (colname.equals("apc")) {
                        int x = Integer.parseInt(db.removeNonNumbers(data));
			data = data + " [=" + LDremiss.getText(134+x) + "]";
		} else if (colname.equals("nsjdText")) {
			String ps = "";
			String p1 = TextInputDialog.extractSpecifyText(data,1);
			if (p1.length()>0) ps = ps + p1 + " ";
			p1 = TextInputDialog.extractSpecifyText(data,2);
			if (p1.length()>0) ps = ps + p1 + " ";
			p1 = TextInputDialog.extractSpecifyText(data,3);
			if (p1.length()>0) ps = ps + p1 + " ";
			data = data + " [=" + ps.trim()+"]";
		}
		return data;
	}
	/**
	 * Each sql.updSQLstr_* call receives the accumulated text, the column, the loaded value and
	 * the widget value, and returns the new accumulated text. The result is the column list for
	 * the update in saveRemissStr, which treats an empty result as nothing to write.
	 */
	public String updateRemissData() {
		String s = "", ps;
		int d;
		ps = mRemDate.getText();
		d = date.dateToInt(ps);
		// An invalid date stops the whole remiss part of the save: the field is cleared and
		// focused, and "" is returned, so other changes on the form are not written either.
		if (d < 0) {
			db.message("Ogiltigt datum");
			mRemDate.setText("");
			mRemDate.requestFocusInWindow();
			return "";
		}
		s = sql.updSQLstr_date(s,"date",findData("date"),ps);
		// tid_nsjd J/N
		if (mTidsjdNO.isSelected()) ps = "N";
		else if (mTidsjdYES.isSelected()) ps = "J";
		else ps = "";
		s = sql.updSQLstr_str(s,"tid_nsjd",findData("tid_nsjd"),ps);
		// Specifikation
		ps = "";
		// Boxes 0 and 3 checked give "JNNJNN". All unchecked is stored as "" instead of "NNNNNN".
		for (int i=0; i<6; i++) ps = ps + (mTidsjd[i].isSelected() ? "J" : "N");
		if (ps.equals("NNNNNN")) ps = "";
		s = sql.updSQLstr_str(s,"nsjd_spec",findData("nsjd_spec"),ps);
		// The three stored parts are compared with nData[0..2] one at a time, and comparison stops
		// at the first difference. nsjdText is only written, compiled from all three slots, when
		// at least one part differs.
		ps = findData("nsjdText");
		String s1 = TextInputDialog.extractSpecifyText(ps,1);
		boolean b = rasDB.str_equals(s1,nData[0]);
		if (b) {
			s1 = TextInputDialog.extractSpecifyText(ps,2);
			b = rasDB.str_equals(s1,nData[1]);
		}
		if (b) {
			s1 = TextInputDialog.extractSpecifyText(ps,3);
			b = rasDB.str_equals(s1,nData[2]);
		}
		if (!b) {
			s = sql.updSQLstr_str(s,"nsjdText","K",TextInputDialog.compileSpecifyText(nData,3));
		}

		// anamText
		s = sql.updSQLstr_str(s,"anamText",findData("anamText"),rasDB.maskTabReturn(mText.getText()));
		// Relationer
		int z = mGenRel.getSelectedIndex();
		// Index 0 (the blank item) is written as SQL null, and any other index as its number.
		s = sql.updSQLstr_int(s,"reltyp",findData("reltyp"), z==0 ? "null" : String.valueOf(z));
		z = mRelTyp.getSelectedIndex();
		s = sql.updSQLstr_int(s,"relspec",findData("relspec"),z==0 ? "null" : String.valueOf(z));
		// Reverses the character swap made in showData before the text is stored.
		s = sql.updSQLstr_str(s,"relText",findData("relText"),rasDB.maskTabReturn(nData[3].replace((char)5,(char)7)));
		// Utredning
		ps = "";
		// Same J/N encoding as nsjd_spec, with "" for no examinations.
		for (int i=0; i<6; i++) ps = ps + (mUtredn[i].isSelected() ? "J" : "N");
		if (ps.equals("NNNNNN")) ps = "";
		s = sql.updSQLstr_str(s,"utred",findData("utred"),ps);
		// lab-data
		s = sql.updSQLstr_int(s,"hb",findData("hb"),mLab[0].getText());
		s = sql.updSQLstr_float(s,"vita",findData("vita"),mLab[1].getText(),1);
		s = sql.updSQLstr_int(s,"trc",findData("trc"),mLab[2].getText());
		s = sql.updSQLstr_int(s,"crp",findData("crp"),mLab[3].getText());
		s = sql.updSQLstr_int(s,"bil",findData("bil"),mLab[4].getText());
		s = sql.updSQLstr_float(s,"asat",findData("asat"),mLab[5].getText(),2);
		s = sql.updSQLstr_float(s,"alat",findData("alat"),mLab[6].getText(),2);
		s = sql.updSQLstr_float(s,"alp",findData("alp"),mLab[7].getText(),1);
		s = sql.updSQLstr_float(s,"gt",findData("gt"),mLab[8].getText(),1);
		s = sql.updSQLstr_int(s,"na",findData("na"),mLab[9].getText());
		s = sql.updSQLstr_float(s,"k",findData("k"),mLab[10].getText(),1);
		s = sql.updSQLstr_float(s,"ca",findData("ca"),mLab[11].getText(),2);
		s = sql.updSQLstr_float(s,"p",findData("p"),mLab[12].getText(),1);
		s = sql.updSQLstr_float(s,"be",findData("be"),mLab[13].getText(),1);
		s = sql.updSQLstr_int(s,"alb",findData("alb"),mLab[14].getText());
		s = sql.updSQLstr_int(s,"urat",findData("urat"),mLab[15].getText());
		s = sql.updSQLstr_float(s,"pk",findData("pk"),mLab[16].getText(),1);
		s = sql.updSQLstr_int(s,"aptt",findData("aptt"),mLab[17].getText());
		s = sql.updSQLstr_float(s,"fGlc",findData("fGlc"),mLab[18].getText(),1);
		s = sql.updSQLstr_float(s,"HbA1c",findData("HbA1c"),mLab[19].getText(),1);
		// OGTT
		z = mOGTT.getSelectedIndex();
		// As with reltyp, the blank item 0 stores null.
		s = sql.updSQLstr_int(s,"OGTT",findData("OGTT"),z==0 ? "null" : String.valueOf(z));
		// APC
		z = mAPC.getSelectedIndex();
		s = sql.updSQLstr_int(s,"apc",findData("apc"),z==0 ? "null" : String.valueOf(z));
		return s;
	}	
	/**
	 * Each titled panel is placed directly below the previous one at its Y plus height. y is
	 * reused as the running position, and x moves right by each widget's width plus a gap. _init
	 * is set last.
	 */
	public void makeGUI() {
		String s; int x,y;
		s = getText(230)+":";
		x = 25; y = 10;
		mRemDateTxt = gui.makeJLabel(s, x, y, -1, 18, App.mF9, false, this, mLabels);
		mRemDate = gui.makeJTextField(x+=mRemDateTxt.getWidth()+5,y+1, 80,18, App.mF2, false, this, null, null);
		TitledBorder bord = BorderFactory.createTitledBorder(getText(10));
		bord.setTitleFont(App.mF2);
		x = 20; y += 25;
		mAnamnesPanel = gui.makeJPanel(x,y,520,0,bord,this,'n');
		s = getText(11);
		x = 15; y = 20;
		mTidsjdTxt = gui.makeJLabel(s, x, y, -1, 19, App.mF2, false, mAnamnesPanel, null);
		grTidsjd = new ButtonGroup();
		mTidsjdNO = gui.makeJRadioButton(App.localize(R_string.R.NO), x+=mTidsjdTxt.getWidth()+5,y, -1,18, App.mF9, false, grTidsjd, mAnamnesPanel, this, null);
		mTidsjdYES= gui.makeJRadioButton(App.localize(R_string.R.YES), x+=mTidsjdNO.getWidth(),y, -1,18, App.mF9, false, grTidsjd, mAnamnesPanel, this, null);
		mTidsjd = new JCheckBox[6];
		// The first checkbox column starts right of the radio buttons.
		x+=mTidsjdNO.getWidth()+10;
		// The boxes are stacked 20 pixels apart. Box 0 gets an info button, which is initially
		// visible, and boxes 3, 4 and 5 get spec buttons, which are initially hidden.
		// updateTidsjdGUI sets their real visibility.
		for (int i=0; i<6; i++) {
			mTidsjd[i] = gui.makeJCheckBox(getText(20+i),x,y+i*20,-1,18,App.mF9,false,mAnamnesPanel,this,null);
			if (i==0) info1 = gui.makeJButton("info",x+mTidsjd[i].getWidth()+5,y+1,60,16,App.mF9,true,mAnamnesPanel,this,null);
			else if (i==3) spec1 = gui.makeJButton("spec",x+mTidsjd[i].getWidth()+5,y+1+i*20,60,16,App.mF9,false,mAnamnesPanel,this,null);
			else if (i==4) spec2 = gui.makeJButton("spec",x+mTidsjd[i].getWidth()+5,y+1+i*20,60,16,App.mF9,false,mAnamnesPanel,this,null);
			else if (i==5) spec3 = gui.makeJButton("spec",x+mTidsjd[i].getWidth()+5,y+1+i*20,60,16,App.mF9,false,mAnamnesPanel,this,null);
		}
		s = getText(12)+":";
		// Moves below the six 20-pixel checkbox rows.
		x = 15; y += 120;
		mAnamnesTxt = gui.makeJLabel(s, x, y, -1, 19, App.mF2, false, mAnamnesPanel, null);
		mText = gui.makeJTextArea(0,0,10,10,App.mF2,false,this,false,null);
		mText.setLineWrap(true);
		mText.setWrapStyleWord(true);
		sc1 = new JScrollPane(mText);
		sc1.setEnabled(false);

		gui.makeJPanel(x+=mAnamnesTxt.getWidth()+5,y+5,500-x,80,null,mAnamnesPanel,'B').add(sc1);
		y += 95;
		// The panel is created with height 0, and its real height is known only after its contents
		// are placed.
		mAnamnesPanel.setSize(520,y);
		mAnamnesPanel.setEnabled(false);
		bord = BorderFactory.createTitledBorder(getText(13));
		bord.setTitleFont(App.mF2);
		x = 20;
		mRelationPanel = gui.makeJPanel(x,y=mAnamnesPanel.getY()+mAnamnesPanel.getHeight(),520,50,bord,this,'n');
		mRelationPanel.setEnabled(false);
		x = 15; y = 20;
		// Items are blank, getText(30) and getText(31), so the stored reltyp is 0, 1 or 2.
		mGenRel = gui.makeJComboBox(x, y, 40,18, App.mF9, false, false, mRelationPanel, this, null);
		mGenRel.addItem("");
		mGenRel.addItem(getText(30));
		mGenRel.addItem(getText(31));
		mGenRel.setMaximumRowCount(25);
		gui.adjustJComboBoxWidth(mGenRel);
		mRelTyp = gui.makeJComboBox(x+=mGenRel.getWidth()+5, y, 40,18, App.mF9, false, false, mRelationPanel, this, null);
		mRelTyp.addItem("");
		gui.adjustJComboBoxWidth(mRelTyp);
		mRelTyp.setMaximumRowCount(25);
		// This is only a first position; updateRelMeny moves spec4 each time mRelTyp is refilled
		// and resized.
		spec4 = gui.makeJButton("spec",x+mRelTyp.getWidth()+5,y+1,60,16,App.mF9,false,mRelationPanel, this, null);
		spec4.setVisible(false);
		bord = BorderFactory.createTitledBorder(getText(14));
		bord.setTitleFont(App.mF2);
		x = 20;
		mUtrednPanel = gui.makeJPanel(x,y=mRelationPanel.getY()+mRelationPanel.getHeight(),520,50,bord,this,'n');
		mUtrednPanel.setEnabled(false);
		mUtredn = new JCheckBox[6];
		x = 10; y = 20;
		// The boxes sit in one row, each starting at the previous box's x plus its width.
		for (int i=0; i<6; i++) {
			if (i>0) x += mUtredn[i-1].getWidth();
			mUtredn[i] = gui.makeJCheckBox(getText(70+i),x,y, -1, 18, App.mF9, false, mUtrednPanel, this, null);
		}
		bord = BorderFactory.createTitledBorder(getText(15));
		bord.setTitleFont(App.mF2);
		x = 20;
		mLabPanel = gui.makeJPanel(x,y=mUtrednPanel.getY()+mUtrednPanel.getHeight(),520,145,bord,this,'n');
		mLabPanel.setEnabled(false);
		mLabTxt = new JLabel[20]; mLab = new JTextField[20];
		x = 10; y = 0;
		// Width of each lab field by index. New rows start at indices 0, 4, 9 and 16, giving rows
		// of 4, 5, 7 and 4 fields.
		int[] w = { 30,35,35,35, 30,35,35,35,35, 30,30,35,35, 30,25,30,30,30, 35,35 };
		for (int i=0; i<20; i++) {
			if (i==0||i==4||i==9||i==16) { x = 10; y += 22; }
			mLabTxt[i] = gui.makeJLabel(getText(100+i)+":", x, y, -1, 18, App.mF9, false, mLabPanel, null);
			x += mLabTxt[i].getWidth()+5;
			mLab[i] = gui.makeJTextField(x, y, w[i], 18, App.mF9, false, mLabPanel, null, null);
			x += mLab[i].getWidth()+5;
		}
		// OGTT and APC share a row below the last lab row.
		s = getText(120)+":";
		x = 10; y += 25;
		mOGTTtxt = gui.makeJLabel(s, x, y, -1, 18, App.mF9, false, mLabPanel, null);
		mOGTT = gui.makeJComboBox(x+=mOGTTtxt.getWidth()+5, y, 40,18, App.mF9, false, false, mLabPanel, this, null);
		mOGTT.addItem("");
		// Items 1..3 are getText(130..132), which is why printConvert maps a stored OGTT x to
		// getText(129+x).
		for (int i=0; i<3; i++) mOGTT.addItem(getText(130+i));
		gui.adjustJComboBoxWidth(mOGTT);
		mAPCtxt = gui.makeJLabel(getText(121)+":", x+=mOGTT.getWidth()+10, y, -1, 18, App.mF9, false, mLabPanel, null);
		mAPC = gui.makeJComboBox(x+=mAPCtxt.getWidth()+5, y, 40,18, App.mF9, false, false, mLabPanel, this, null);
		mAPC.addItem("");
		// Items 1..3 are getText(135..137), which matches getText(134+x) in printConvert.
		for (int i=0; i<3; i++) mAPC.addItem(getText(135+i));
                gui.adjustJComboBoxWidth(mAPC);
		// Senast uppdateringsdatum + usernamn
		mAnv = gui.makeJLabel("", 20, y=mLabPanel.getY()+mLabPanel.getHeight(), 515, 19, App.mF2, true, this, null);
		mAnv.setHorizontalAlignment(SwingConstants.RIGHT);
		// The view3 panel is placed at x 540, right of the anamnes panel (20+520), and at y 25.
		add(view3Panel = new LDview3(this,mAnamnesPanel.getX()+mAnamnesPanel.getWidth(),25));
                setSize(525,540);
		setLocation(0,0);
		setLayout(null);
		if (mContainer!=null) mContainer.add(this);
		_init = true;
	}
	/**
	 * Returns Swedish text when App.langStr is "SWE" and English otherwise, and "" for unknown
	 * numbers. Callers add offsets such as 20+i, 35+i, 50+i, 70+i, 100+i, 130+i and 135+i, so each
	 * group must stay a contiguous block.
	 */
	public static String getText(int z) {
		String langStr = App.langStr;
		switch (z) {
			case 10: if (langStr.equals("SWE")) return "Anamnes"; else return "Anamnes";
			case 11: if (langStr.equals("SWE")) return "Tidigare urinvägssjukdom?"; else return "Previous urinary tract disease?";
			case 12: if (langStr.equals("SWE")) return "Övrig anamnes/status/remisstext"; else return "History/checkup/text";
			case 13: if (langStr.equals("SWE")) return "Relation"; else return "Relation";
			case 14: if (langStr.equals("SWE")) return "Utredning"; else return "Checkup";
			case 15: if (langStr.equals("SWE")) return "Lab-data"; else return "Lab data";
			case 20: if (langStr.equals("SWE")) return "Signifikant urinvägsinfektion"; else return "Significant urinary tract infection";
			case 21: if (langStr.equals("SWE")) return "Hematuri (mikro- el makroskopisk)"; else return "Haematuria (micro- or macroscopical)";
			case 22: if (langStr.equals("SWE")) return "Njursten eller blåssten"; else return "Kidney or bladder stone";
			case 23: if (langStr.equals("SWE")) return "Tumör i urinvägarna"; else return "Tumour in urinary tract";
			case 24: if (langStr.equals("SWE")) return "Njuranomali/annan njursjukdom"; else return "Renal anomaly/other renal disease";
			case 25: if (langStr.equals("SWE")) return "Annan urinvägsåkomma"; else return "Other urinary tract disease";
			case 30: if (langStr.equals("SWE")) return "Genetisk relation"; else return "Genetical relation";
			case 31: if (langStr.equals("SWE")) return "Ingen genetisk relation"; else return "Non-genetical relation";
			case 35: if (langStr.equals("SWE")) return "Syskon"; else return "Siblings";
			case 36: if (langStr.equals("SWE")) return "Förälder"; else return "Parent";
			case 37: if (langStr.equals("SWE")) return "Far/morförälder"; else return "Grandparent";
			case 38: if (langStr.equals("SWE")) return "Barn"; else return "Child";
			case 39: if (langStr.equals("SWE")) return "Barnbarn"; else return "Grandchild";
			case 40: if (langStr.equals("SWE")) return "Förälders syskon"; else return "Aunt/oncle";
			case 41: if (langStr.equals("SWE")) return "Kusin"; else return "Cousin";
			case 42: if (langStr.equals("SWE")) return "Syssling"; else return "Second cousin";
			case 43: if (langStr.equals("SWE")) return "Annan genetisk relation"; else return "Other genetical relation";
			case 50: if (langStr.equals("SWE")) return "Make/maka"; else return "Spouse";
			case 51: if (langStr.equals("SWE")) return "Sambo"; else return "???";
			case 52: if (langStr.equals("SWE")) return "Svägerska/svåger"; else return "Brother/sister-inlaw";
			case 53: if (langStr.equals("SWE")) return "Annat familjeband"; else return "Other family bound";
			case 54: if (langStr.equals("SWE")) return "God vän"; else return "Friend";
			case 55: if (langStr.equals("SWE")) return "Annan icke-genetisk relation"; else return "Other non-genetical relation";
			case 70: if (langStr.equals("SWE")) return "Ultraljud"; else return "Ultrasound";
			case 71: if (langStr.equals("SWE")) return "Konv angiografi"; else return "Conv angiography";
			case 72: if (langStr.equals("SWE")) return "Urografi"; else return "Urography";
			case 73: if (langStr.equals("SWE")) return "Renografi"; else return "Renogram";
			case 74: if (langStr.equals("SWE")) return "CT angiografi"; else return "CT angiography";
			case 75: if (langStr.equals("SWE")) return "MR angiografi"; else return "MR angiography";
			case 100: if (langStr.equals("SWE")) return "Hb"; else return "Hb";
			case 101: if (langStr.equals("SWE")) return "Vita"; else return "Leucocytes";
			case 102: if (langStr.equals("SWE")) return "Trc"; else return "Trc";
			case 103: if (langStr.equals("SWE")) return "CRP"; else return "CRP";
			case 104: if (langStr.equals("SWE")) return "Bilirubin"; else return "Bilirubin";
			case 105: if (langStr.equals("SWE")) return "ASAT"; else return "ASAT";
			case 106: if (langStr.equals("SWE")) return "ALAT"; else return "ALAT";
			case 107: if (langStr.equals("SWE")) return "ALP"; else return "ALP";
			case 108: if (langStr.equals("SWE")) return "GT"; else return "GT";
			case 109: if (langStr.equals("SWE")) return "Na"; else return "Na";
			case 110: if (langStr.equals("SWE")) return "K"; else return "K";
			case 111: if (langStr.equals("SWE")) return "Ca"; else return "Ca";
			case 112: if (langStr.equals("SWE")) return "P"; else return "P";
			case 113: if (langStr.equals("SWE")) return "BE/CO2"; else return "BE/CO2";
			case 114: if (langStr.equals("SWE")) return "Alb"; else return "Alb";
			case 115: if (langStr.equals("SWE")) return "Urat"; else return  "Urate";
			case 116: if (langStr.equals("SWE")) return "PK"; else return "PK";
			case 117: if (langStr.equals("SWE")) return "APTtid"; else return "APTT";
			case 118: if (langStr.equals("SWE")) return "fGlc"; else return "fGlc";
			case 119: if (langStr.equals("SWE")) return "HbA1c"; else return "HbA1c";
			case 120: if (langStr.equals("SWE")) return "Peroral glukosbelastning"; else return "Peroral glucose load test";
			case 121: if (langStr.equals("SWE")) return "APC-resistens"; else return "APC resistance";
			case 130: if (langStr.equals("SWE")) return "normal"; else return "normal";
			case 131: if (langStr.equals("SWE")) return "latent diabetes"; else return "latent diabetes";
			case 132: if (langStr.equals("SWE")) return "manifest diabetes"; else return "manifest diabetes";
			case 135: if (langStr.equals("SWE")) return "ingen"; else return "none";
			case 136: if (langStr.equals("SWE")) return "heterozygot"; else return "heterozygot";
			case 137: if (langStr.equals("SWE")) return "homozygot"; else return "homozygot";
			case 140: if (langStr.equals("SWE")) return "Enhet som har patienten listad. Klicka här för att ändra om patienten flyttar"; else return "Recent follow-up unit";
			case 200: if (langStr.equals("SWE")) return "Män: om någon uvi; Kvinnor: pyelonefrit o/el mer än en cystit per 10-årsperiod"; else return "xx";
			case 201: if (langStr.equals("SWE")) return "Info: Signifikant urinvägsinfektion"; else return "xx";
			case 230: if (langStr.equals("SWE")) return "Datum remiss"; else return "Date referal";
		}
		return "";
	}
	/**
	 * Dispatches on the event source. The radio buttons and any of the six njursjukdom boxes
	 * refresh their dependent controls, spec1..spec4 open the text dialog for nData slots 0..3,
	 * and info1 shows info text 1.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource()==mTidsjdNO || e.getSource()==mTidsjdYES) {
			updateTidsjdGUI();
		} else if (e.getSource()==spec1) {
			setNdata(0);
		} else if (e.getSource()==spec2) {
			setNdata(1);
		} else if (e.getSource()==spec3) {
			setNdata(2);
		} else if (e.getSource()==spec4) {
			setNdata(3);
		} else if (e.getSource()==info1) {
			showInfo(1);
		} else for (int i=0; i<6; i++) {
			if (e.getSource()==mTidsjd[i]) {
				updateTidsjdGUI();
			}
		}
	}
	/**
	 * Ignores events until makeGUI has finished. Changing the relation group rebuilds mRelTyp.
	 * Choosing a relation shows spec4 only for the free-text choices: group 1 index 9
	 * (getText(43)), and group 2 indices 4 and 6 (getText(53) and getText(55)), because item i of
	 * the list is getText(offset+i-1).
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		if (!_init) return;
		if (e.getSource()==mGenRel) updateRelMeny();
		else if (e.getSource()==mRelTyp) {
			boolean b = (mGenRel.getSelectedIndex()==1&&mRelTyp.getSelectedIndex()==9)
					||(mGenRel.getSelectedIndex()==2&&mRelTyp.getSelectedIndex()==4)
					||(mGenRel.getSelectedIndex()==2&&mRelTyp.getSelectedIndex()==6);
			spec4.setVisible(b);
			spec4.setEnabled(b);
		}

	}
}
