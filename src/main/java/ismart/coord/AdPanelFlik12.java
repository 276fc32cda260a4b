/*
 * Swing tab that shows and edits the operation data of one donor record: a checklist, perfusion
 * fluid batches with their additions, perfusion volumes and drug doses, staff per team, organ
 * out/in-box times and the teams' estimated return times. All values are read from the parent
 * AdPanelBas through findData and put on screen by showData. Plain fields go back through
 * updFlikData, which appends changed columns to an update string built by the parent. Batches,
 * staff and the outinbox column are instead written with direct UPDATE statements and then
 * reloaded with mAdPar.getData. Import methods merge the same columns from a SOAP service reached
 * through GetScandiaAuth, and printInfo and addPdf render the stored values as HTML text and as an
 * iText PDF.
 */
package ismart.coord;

import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.pdf.PdfPTable;

import ismart.admin.CodeSystemPanel;
import ismart.app.App;
import ismart.app.StatFunc;
import ismart.base.iSmartApp;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.xml.soap.SOAPMessage;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import obdeRio.GetScandiaAuth;
import obdeRio.rasArrayList;
import obdeRio.rasDB;
import obdeRio.rasHtmlViewer;
import obdeRio.rasPDFeditor;
import obdeRio.rasPanel;
import obdeRio.rasScrollPane;
import obdeRio.rasTidpunkt;

import obderio.Privileges;
import obderio.R_string;
import obderio.Roles;
import obderio.db;
import obderio.gui;
import obderio.sql;

/**
 * Tab panel bound to one AdPanelBas. makeGUI must run before any other method, because every
 * method uses the components it creates.
 */
public class AdPanelFlik12 extends rasPanel
	implements ItemListener, ActionListener, ListSelectionListener, TableModelListener, ChangeListener {
	private static final long serialVersionUID = 8889092917549505420L;
	/**
	 * Number of organ out/in-box rows. It equals the length of organLabel and the label texts 100
	 * to 107 used when the rows are built.
	 */
	final public static int NO_OUTINBOX = 8;
	/**
	 * Number of checklist boxes. Their state is stored as one 'J' or 'N' character per box, and
	 * their texts come from getText(120) to getText(129).
	 */
	final public static int NO_OPCHECK = 10;
	/**
	 * Three-character prefixes, two letters and a space, that key each organ's entry in the
	 * outinbox string. Index i matches outBoxes[i] and label text 100+i. A full entry is 14
	 * characters, for example "HR 10:15 11:40": label, out time at offsets 3 to 8, in time from
	 * offset 9.
	 */
	public static String[] organLabel = {"HR ", "L1 ", "L2 ", "LI ", "LS ", "PA ", "K1 ", "K2 "};
	/**
	 * Maps two-letter fluid codes from the import service to display names. It is static and is
	 * refilled by makePerfFluidHash on every construction; re-putting the same keys only
	 * overwrites them.
	 */
	public static Hashtable<String,String> scPerfFluidHash = new Hashtable<>();
	/**
	 * Rows of the opPersonal column as built by StatFunc.makeHash, read with keys 0 to size-1.
	 * Each array holds team, role, name and center, and any of these may be missing.
	 */
	public Hashtable<Integer,String[]> personalData = new Hashtable<>();
	
	/**
	 * Set to true as the last step of makeGUI.
	 */
	boolean _init = false;
	/**
	 * True while the batch editor holds a row loaded by double-click, so that saveBatchData
	 * replaces that row instead of appending a new one. clearBatchGUI resets it.
	 */
	boolean batchUpdating = false;
	String curTcc;
	/**
	 * Computed in showData from privilege, guest-database and role checks. It decides whether the
	 * out/in-box save button is enabled.
	 */
	boolean mayupdate = false;
	/**
	 * Original positions of the two components borrowed from flik04. enter saves them and leave
	 * restores them.
	 */
	int x1,x2,y1,y2;
	/**
	 * Index into flik04's mDiaSamt and tidpDiagn arrays of the component pair this tab borrows.
	 */
	int boxno = 7;
	
	/**
	 * Parsed pfluidBatch rows. showBatchData fills this and the table in the same order, so a
	 * table row index can be used directly as a row index here.
	 */
	rasDB mBatchData;
	JPanel perfPanel;
	JPanel batchPanel;
	JPanel personalPanel;
	JPanel outBoxesPanel;
	JLabel mPerfTxt;
	JLabel mBatchTxt;
	JLabel mAntalTxt;
	JLabel mAddTxt;
	JLabel mAddBatchTxt;
	JLabel mAddPersonalTxt;
	JLabel mPersNamnTxt;
	JLabel mPersCenterTxt;
	JLabel mOutboxTxt1;
	JLabel mOutboxTxt2;
	JLabel mTotAdbPerfTxt;
	JLabel mTotHjPerfTxt;
	JLabel mTotLungPerfTxt;
	JLabel mHeparinTxt;
	JLabel mSteroiderTxt;
	JLabel mMannitolTxt;
	
	JComboBox<String> mPerf;
	JComboBox<String> mAdd;
	JComboBox<String> mPersTeam;
	JComboBox<String> mPersKat;
	JComboBox<String> mPersOrt;
	JTextField mBatch;
	JTextField mAntal;
	JTextField mAddBatch;
	JTextField mPersNamn;
	JTextField mTotAdbPerf;
	JTextField mTotHjPerf;
	JTextField mTotLungPerf;
	JTextField mHeparin;
	JTextField mSteroider;
	JTextField mMannitol;
	JTable mBatchTable;
	JTable mBukteamTable;
	JTable mToraxteamTable;
	JTable mLocalteamTable;
	/**
	 * Staff table whose row was last chosen in personalData_rowChosen. personalData_delete reads
	 * its selected row.
	 */
	JTable curSelPersonalTable;
	JCheckBox[] mOpCheck;
	JButton mBatchSave;
	JButton mBatchDel;
	JButton mAddSave;
	JButton mOpBeratt;
	JButton mScandiaTests;
	JButton mPersAdd;
	JButton mPersDel;
	JButton mSaveOutbox;
	JButton yaswaBatches;
	ButtonGroup gr1;
	/**
	 * The two unit radio buttons decide whether volume fields show litres (L) or millilitres (ml).
	 * The stored value is always in litres.
	 */
	JRadioButton ml;
	JRadioButton L;
	/**
	 * Estimated return time fields: index 0 for the abdominal team, index 1 for the thoracic team.
	 */
	rasTidpunkt arrival[];
	
	/**
	 * One row per organ, in the same order as organLabel.
	 */
	OutInBoxPanel[] outBoxes;
	
	/**
	 * mAdPar must be assigned before makeGUI, which reads mAdPar.mComments for layout and adds
	 * this panel as a tab in mAdPar.mNedreTab.
	 */
	public AdPanelFlik12(AdPanelBas par) {
		mAdPar = par;
		makeGUI();
		makePerfFluidHash();
	}	
	/**
	 * Saves the tab's data, then hands the borrowed flik04 components back to flik04's diagnPanel
	 * at the positions saved in enter. A Swing component has only one parent, so adding them to
	 * diagnPanel also removes them from perfPanel. Every enter must be followed by a leave, or
	 * flik04 loses those fields.
	 */
	public void leave(){
		mAdPar.saveData(12,false);
		mAdPar.flik04.diagnPanel.add(mAdPar.flik04.mDiaSamt[boxno]);
		mAdPar.flik04.diagnPanel.add(mAdPar.flik04.tidpDiagn[boxno]);
		mAdPar.flik04.mDiaSamt[boxno].setLocation(x1,y1);
		mAdPar.flik04.tidpDiagn[boxno].setLocation(x2,y2);
	}
	public void enter(){
		// The positions are saved before the components are moved, so leave can put them back
		// exactly.
		x1 = mAdPar.flik04.mDiaSamt[boxno].getX();
		y1 = mAdPar.flik04.mDiaSamt[boxno].getY();
		x2 = mAdPar.flik04.tidpDiagn[boxno].getX();
		y2 = mAdPar.flik04.tidpDiagn[boxno].getY();
		
		// Adding the components here takes them away from their previous parent, flik04's
		// diagnPanel.
		perfPanel.add(mAdPar.flik04.mDiaSamt[boxno]);
		perfPanel.add(mAdPar.flik04.tidpDiagn[boxno]);
		// Places the pair 2 px left of the volume labels and 22 px above the L radio button, with
		// the time field directly right of the text field.
		int _x = mTotAdbPerfTxt.getX()-2;
		int _y = L.getY()-22;
		mAdPar.flik04.mDiaSamt[boxno].setLocation(_x,_y);
		mAdPar.flik04.tidpDiagn[boxno].setLocation(_x+mAdPar.flik04.mDiaSamt[boxno].getWidth(), _y);
		mAdPar.flik04.mDiaSamt[boxno].setVisible(true);
		mAdPar.flik04.tidpDiagn[boxno].setVisible(true);
	}
	/**
	 * Shows the database reply text through rasDB.message. The uid argument is not used.
	 */
	public void gotDBdata(String s, int uid) {	rasDB.message(s); }

	/**
	 * Fills every control from the parent's current record and recomputes the update permission.
	 * It must run after the parent has loaded data, because it calls length() on several findData
	 * results.
	 */
	public void showData(){
		String ps = mAdPar.findData("opcheck");
		for(int i=0;i<NO_OPCHECK;i++){
			// For example, opcheck "JNJ" ticks boxes 0 and 2. Boxes beyond the end of a shorter or
			// null string stay unticked.
			boolean b = ps != null && ps.length() >= (i+1) && ps.charAt(i) == 'J';
			mOpCheck[i].setSelected(b);
		}
		// Falls back to litres when no unit is chosen, for example after clearGUI cleared the
		// button group.
		if(!L.isSelected() && !ml.isSelected()) L.setSelected(true);
		mTotAdbPerf.setText(getVolymStr("totAbdPerf"));
		mTotHjPerf.setText(getVolymStr("totHjPerf"));
		mTotLungPerf.setText(getVolymStr("totLungPerf"));
		mHeparin.setText(mAdPar.findData("heparin"));
		mSteroider.setText(mAdPar.findData("steroider"));
		mMannitol.setText(mAdPar.findData("mannitol"));
		
		showBatchData(mAdPar.findData("pfluidBatch"));
		// Called after the table is refilled so that an editor left in update mode from the
		// previous record is reset.
		clearBatchGUI();
		personalData_show(mAdPar.findData("opPersonal"));
		
		// The batch-number message button is enabled only when the record has at least one fluid
		// row.
		yaswaBatches.setEnabled(mAdPar.findData("pfluidBatch").length() > 0);
		
		arrival[0].showData(mAdPar.findData("arrivBuk"));
		arrival[1].showData(mAdPar.findData("arrivThorax"));
		
		int z = 0;
		ps = mAdPar.findData("outinbox");
		// Each organ's entry runs from its prefix to the next ';'. If there is no ';', exactly 14
		// characters are taken when that many remain; otherwise the entry is empty. With ps "HR
		// 10:15 11:40;K1 09:00;", K1 gets "K1 09:00" and L1 gets "".
		for(int i=0;i<NO_OUTINBOX;i++){
			String s = "";
			z = ps.indexOf(organLabel[i]);
			if(z != -1){
				int z2 = ps.indexOf(';',z);
				if(z2 != -1)
					s = ps.substring(z,z2);
				else if(ps.length() >= z+14)
					s = ps.substring(z,z+14);
			}
			outBoxes[i].showData(s);
		}
		// Date strings in year-month-day form compare correctly as text. Operations starting after
		// the fixed cutoff label the last two rows as left and right kidney (texts 108 and 109);
		// earlier ones use kidney 1 and 2 (texts 106 and 107).
		if(mAdPar.findData("tidp_opstart").compareTo("2016-12-17") > 0){
			outBoxes[6].setLabelText(getText(108));
			outBoxes[7].setLabelText(getText(109));
		} else {
			outBoxes[6].setLabelText(getText(106));
			outBoxes[7].setLabelText(getText(107));
		}
		// Updating requires the PRIV_CD privilege, a non-guest database and the KOORD role, all
		// three at once.
		mayupdate = App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_CD) && !mAdPar.isGuestDB &&
			Roles.findRoles(Roles.ROLES.KOORD);
		mSaveOutbox.setEnabled(mayupdate);
	}
	
	/**
	 * Reads a stored litre value and formats it for the chosen unit. For "1.250", L gives 2
	 * decimals via getNoDecimals, and mL gives (int)(1000*1.25) = 1250, with any fraction
	 * truncated. An empty stored value gives "".
	 */
	private String getVolymStr(String s){
		String ps = mAdPar.findData(s);
		if(ps.length() == 0) return "";
		if(L.isSelected())
			return rasDB.floatToString(ps, getNoDecimals(ps));
		return String.valueOf((int)(1000*Float.parseFloat(ps)));
	}
	/**
	 * Counts the digits after the decimal point up to the last non-zero one. "2.500" gives 1,
	 * "0.05" gives 2, and "3", "3." and "3.00" give 0.
	 */
	private int getNoDecimals(String s){
		int i;
		int z = s.indexOf('.');
		if(z == -1) return 0;
		s = s.substring(z+1);
		if(s.length() == 0) return 0;
		int decs = 0;
		for(i=0;i<s.length();i++)
			if(s.charAt(i) != '0') decs = i+1;
		return decs;
	}
	
	/**
	 * Rebuilds the batch table from the '#'-separated pfluidBatch text, with fluid, batch number
	 * and count per row. Addition rows, whose fluid starts with "---", are listed as rows of their
	 * own directly under their fluid.
	 */
	public void showBatchData(String s){
		Object datarad[] = new Object[3];
		DefaultTableModel tm = (DefaultTableModel)mBatchTable.getModel();
		tm.setRowCount(0);
		mBatchData = rasDB.convertDataTo_rasDB(s);
		int i,rows;
		rows = mBatchData.countRows();
		for(i=0;i<rows;i++){
			datarad[0] = mBatchData.getField(i,0);
			datarad[1] = mBatchData.getField(i,1);
			datarad[2] = mBatchData.getField(i,2);
			tm.addRow(datarad);
		}
		gui.adjustJTableColumnWidth(mBatchTable,5,true);

	}
	/**
	 * Loads the double-clicked row into the editor. For an addition row, the fields stay blank and
	 * only delete is allowed. The fluid combo is locked so an update cannot change the fluid.
	 * Addition choices are offered only for Plegisol (one) and Perfadex (three). For any other
	 * fluid the addition controls are disabled, and the addition batch field is always emptied.
	 */
	private void batchRowChosen(){
		int z = mBatchTable.getSelectedRow();
		if(z == -1) return;
		// Switches saveBatchData into replace mode for the selected row.
		batchUpdating = true;
		boolean isAddition = ((String)mBatchTable.getModel().getValueAt(z,0)).startsWith("---");
		mBatchDel.setEnabled(true);
		mBatchSave.setEnabled(!isAddition);
		mBatchSave.setText(iSmartApp.getText(9, ""));
		mPerf.setSelectedItem(isAddition ? "" : mBatchData.getField(z,0));
		mBatch.setText(isAddition ? "" : mBatchData.getField(z,1));
		mAntal.setText(isAddition ? "" : mBatchData.getField(z,2));
		mPerf.setEnabled(false);
		mAdd.removeAllItems();
		boolean adds = false;
		String ps = (String)((DefaultTableModel)mBatchTable.getModel()).getValueAt(z,0);
		if(ps.trim().equals("Plegisol")){
			mAdd.addItem("Natriumbikarbonat");
			adds = true;
		} else if(ps.trim().equals("Perfadex")){
			mAdd.addItem("Kalciumklorid 0.45mmol/ml");
			mAdd.addItem("Addex-THAM");
			mAdd.addItem("Nitroglycerin 5mg/ml");
			adds = true;
		}
		mAddTxt.setEnabled(adds);
		mAdd.setEnabled(adds);
		mAddBatchTxt.setEnabled(adds);
		mAddBatch.setEditable(adds);
		mAddBatch.setText("");
		mAddSave.setEnabled(adds);
	}
	/**
	 * Writes one fluid row as "#fluid;batch;count;". In append mode it is added after the whole
	 * stored string. In update mode it goes between the text before the selected row and the text
	 * after it, so the old row is replaced and its addition rows stay. For example, "#A;1;2;" plus
	 * fluid B, batch 77, count 1 gives "#A;1;2;#B;77;1;". It does nothing when the fluid or batch
	 * is empty.
	 */
	public void saveBatchData(){
		String ps;
		String[] s = {"","",};
		if(!batchUpdating)
			s[0] = mAdPar.findData("pfluidBatch");
		else
			s = extractBatchData(mBatchTable.getSelectedRow(),false);
		String s1 = (String)mPerf.getSelectedItem();
		if(s1.length() == 0) return;
		String s2 = mBatch.getText();
		if(s2.length() == 0) return;
		// '#' separates rows and ';' separates fields, so those characters in the typed batch
		// number are replaced before the row is built.
		s2 = s2.replace('#','&');
		s2 = s2.replace(';',':');
		ps = s[0]+"#"+s1+";"+s2+";"+rasDB.removeNonNumbers(mAntal.getText())+";"+s[1];
		_sendBatchData(ps);
	}
	/**
	 * Removes the selected row. For a fluid row, extractBatchData also drops the addition rows
	 * that follow it.
	 */
	public void delBatchData(){
		int z = mBatchTable.getSelectedRow();
		if(z == -1) return;
		String[] p = extractBatchData(z,true);
		_sendBatchData(p[0]+p[1]);
	}
	/**
	 * Splits pfluidBatch around row rw and returns the text before it and after it. Each '#'
	 * counts as a row, addition rows included, just like the table rows. For
	 * "#A;1;1;#---X;9;#B;2;1;" and rw 0, the result is ["", "#---X;9;#B;2;1;"], or ["", "#B;2;1;"]
	 * when deleting. If rw is -1, the whole string is returned as the first part; if the row is
	 * not found, both parts are "".
	 */
	public String[] extractBatchData(int rw, boolean deleting){
		String[] retur = {"",""};
		String ps = mAdPar.findData("pfluidBatch");
		if(rw == -1){ retur[0] = ps; return retur; }
		int pos = findBatchPos(ps,rw);
		if(pos == -1) return retur;
		String p1 = ps.substring(0,pos);
		String p2 = ps.substring(pos);
		int z1;
		// An addition row never takes the rows after it with it, so the loop below runs only for a
		// fluid row.
		boolean isadd = p2.indexOf("#---") == 0;
		z1 = p2.indexOf('#',1);
		if(z1 == -1) p2 = "";
		else p2 = p2.substring(z1);
		// when deleting a fluid row, its following addition rows are dropped too
		while(!isadd && deleting){
			z1 = p2.indexOf("#---");
			if(z1 != 0) break;
			z1 = p2.indexOf('#',1);
			if(z1 == -1) p2 = "";
			else p2 = p2.substring(z1);
		}
		retur[0] = p1;
		retur[1] = p2;
		return retur;
	}
	/**
	 * Returns the index of the n-th '#', counting from 0, or -1 if there are fewer. For "#A;#B;"
	 * and n 1 it returns 3.
	 */
	private int findBatchPos(String txt, int n){
		int pos = -1;
		while(n >= 0){
			pos = txt.indexOf('#',pos+1);
			if(pos == -1) return -1;
			if(n == 0) return pos;
			n--;
		}
		return -1;
	}
	/**
	 * Inserts an addition row "#---name;batch;" directly before the '#' of the row after the
	 * selection, or at the end of the string. It therefore sits right under the chosen fluid and
	 * ahead of any older additions. The "---" prefix is what marks the row as an addition
	 * elsewhere.
	 */
	public void saveAddData(){
		String ps;
		int z = mBatchTable.getSelectedRow();
		if(z == -1) return;
		ps = mAdPar.findData("pfluidBatch");
		int pos = findBatchPos(ps,z+1);
		String p1,p2;
		if(pos == -1){
			p1 = ps; p2 = "";
		} else {
			p1 = ps.substring(0,pos);
			p2 = ps.substring(pos);
		}
		String s1 = (String)mAdd.getSelectedItem();
		if(s1.length() == 0) return;
		s1 = "---"+s1;
		String s2 = mAddBatch.getText();
		if(s2.length() == 0) return;
		s2 = s2.replace('#','&');
		s2 = s2.replace(';',':');
		ps = p1+"#"+s1+";"+s2+";"+p2;
		_sendBatchData(ps);
	}
	/**
	 * Sends the whole new pfluidBatch value in one UPDATE, with single quotes doubled for the SQL
	 * literal. pcc works as a change counter. When it is set, the update also requires that the
	 * row still holds the counter value read earlier, and it increments the counter, so a record
	 * changed by someone else in between is not overwritten. The data is reloaded only when
	 * db.ERROR does not report the reply as an error.
	 */
	private void _sendBatchData(String ps){
		String pcc = mAdPar.findData("pcc");
		String s = "update PU.dbo.ddonor_bas set pfluidBatch='"+ps.replace("'", "''")+"',";
		if(pcc.length() == 0) s += "pcc=1";
		else s += "pcc=pcc+1";
		s += " where id="+mAdPar.curId;
		if(pcc.length() > 0) s += " and pcc="+pcc;
		s = App.sendDatabase(s);
		if(db.ERROR(s, true, " updating perfusion fluid batch data")) return;
		mAdPar.getData();
	}
	/**
	 * Builds the staff panel under perfPanel, with an entry line and three 360-px tables side by
	 * side for the abdominal, thoracic and local teams.
	 */
	public void personalData_makeGUI(){
		int x = 0;
		int y = 0;
		Font f = App.mF10;
		TitledBorder bord = BorderFactory.createTitledBorder(App.localize("staff"));
		bord.setTitleFont(App.mF10b);
		personalPanel = gui.makeJPanel(15, perfPanel.getY()+perfPanel.getHeight(), 1120, 165,
			bord, this, 'n');
		personalPanel.setEnabled(false);
		String s = App.localize("staff_add");
		x = 10; y = 15;
		mAddPersonalTxt = gui.makeJLabel(s, 10, 15, -1, 18, f, false, personalPanel, mLabels);
		x += mAddPersonalTxt.getWidth()+5;
		mPersTeam = gui.makeJComboBox(x, y, 105, 18, f, false, false,
			personalPanel, null, null);
		x += 110;
		String[] teams = {"team_abdomen","team_thorax","team_local",};
		for(int i=0;i<teams.length;i++)
			mPersTeam.addItem(App.localize(teams[i]));
		mPersKat = gui.makeJComboBox(x, y, 95, 18, f, false, false, personalPanel, null, mComboBoxes);
		mPersKat.setMaximumRowCount(20);
		String[] roles = {"surgeon", "assistant", "coord", "other",};
		for(int i=0;i<roles.length;i++)
			mPersKat.addItem(App.localize(roles[i]));
		// The six insertions at indexes 3 to 8 push "other" to the end. The final order is
		// surgeon, assistant, coord, texts 43 to 48, then other.
		mPersKat.insertItemAt(getText(43),3);
		mPersKat.insertItemAt(getText(44),4);
		mPersKat.insertItemAt(getText(45),5);
		mPersKat.insertItemAt(getText(46),6);
		mPersKat.insertItemAt(getText(47),7);
		mPersKat.insertItemAt(getText(48),8);
		String s1 = getText(50)+":";
		x += 100;
		mPersNamnTxt = gui.makeJLabel(s1, x, y, -1, 18, f, false, personalPanel, mLabels);
		x += mPersNamnTxt.getWidth()+5;
		mPersNamn = gui.makeJTextField(x, y+1, 130, 18, f, false, personalPanel, null, mTextFields);
		String s2 = getText(51)+":";
		x += 135;
		mPersCenterTxt = gui.makeJLabel(s2, x, y, -1, 18, f, false, personalPanel, mLabels);
		x += mPersCenterTxt.getWidth()+5;
		mPersOrt = gui.makeJComboBox(x, y, 95, 18, f, true, false, personalPanel, null,
			mComboBoxes);
		// The center list is pre-filled only when the application database is "MA".
		if(App.getDB().equals("MA")){
			mPersOrt.addItem("");
			mPersOrt.addItem("Lund");
			mPersOrt.addItem("Göteborg");
			mPersOrt.addItem("Uppsala");
			mPersOrt.addItem("Huddinge");
		}
		String s3 = App.localize(R_string.R.SAVE);
		x += 100;
		mPersAdd = gui.makeJButton(s3, x, y+1, 90, 16, f, false, personalPanel, this, null);
		mPersAdd.addActionListener(e -> personalData_save());
		String text = iSmartApp.getText(3, "");
		x += 92;
		mPersDel = gui.makeJButton(text, x, y+1, 90, 16, f, false, personalPanel, this, null);
		mPersDel.addActionListener(e -> personalData_delete());
		x = 15;
		mBukteamTable = rasDB.makeJTable(15, 40, 360, 120, new String[] {App.localize("team_abdomen"),"","",},
			personalPanel, this, mTables);
		mBukteamTable.getTableHeader().setFont(App.mF10b);
		x += 360;
		mToraxteamTable = rasDB.makeJTable(x, 40, 360, 120, new String[] {App.localize("team_thorax"),"","",},
			personalPanel, this, mTables);
		mToraxteamTable.getTableHeader().setFont(App.mF10b);
		x += 360;
		mLocalteamTable = rasDB.makeJTable(x, 40, 360, 120, new String[] {App.localize("team_local"),"","",},
			personalPanel, this, mTables);
		mLocalteamTable.getTableHeader().setFont(App.mF10b);
	}
	/**
	 * Restores the stored text and sorts each staff row into the table for its team. The team may
	 * be stored as the key, such as "team_abdomen", or as its localized text, and both forms are
	 * recognised. A row with any other team value is not shown. The role is shown localized when a
	 * translation exists.
	 */
	public void personalData_show(String s){
		s = db.restoreMacString(s);
		Object datarad[] = new Object[3];
		((DefaultTableModel)mBukteamTable.getModel()).setRowCount(0);
		((DefaultTableModel)mToraxteamTable.getModel()).setRowCount(0);
		((DefaultTableModel)mLocalteamTable.getModel()).setRowCount(0);
		personalData = StatFunc.makeHash(s);
		for(int i=0;i<personalData.size();i++){
			String[] cols = personalData.get(i);
			String team = cols.length > 0 ? cols[0] : "";
			String name = cols.length > 2 ? cols[2] : "";
			String role = cols.length > 1 ? cols[1] : "";
			String center = cols.length > 3 ? cols[3] : "";
			String ps = App.localize(role);
			if(ps.length() > 0) role = ps;
			datarad[0] = name; datarad[1] = role; datarad[2] = center;
			if(team.equals("team_abdomen") || team.equals(App.localize("team_abdomen")))
				((DefaultTableModel)mBukteamTable.getModel()).addRow(datarad);
			else if(team.equals("team_thorax") || team.equals(App.localize("team_thorax")))
				((DefaultTableModel)mToraxteamTable.getModel()).addRow(datarad);
			else if(team.equals("team_local") || team.equals(App.localize("team_local")))
				((DefaultTableModel)mLocalteamTable.getModel()).addRow(datarad);
		}
		gui.adjustJTableColumnWidth(mBukteamTable,5,true);
		gui.adjustJTableColumnWidth(mToraxteamTable,5,true);
		gui.adjustJTableColumnWidth(mLocalteamTable,5,true);
		
	}
	/**
	 * Keeps a selection in one staff table at most. Clearing another table's selection fires that
	 * table's listener, which with no selection clears all three tables. The chosen row is
	 * therefore selected again afterwards, and only then is it recorded as the delete target.
	 */
	private void personalData_rowChosen(JTable tab){
		int z = tab.getSelectedRow();
		if(z == -1 || tab != mBukteamTable) mBukteamTable.clearSelection();
		if(z == -1 || tab != mToraxteamTable) mToraxteamTable.clearSelection();
		if(z == -1 || tab != mLocalteamTable) mLocalteamTable.clearSelection();
		if(z == -1) return;
		tab.setRowSelectionInterval(z,z);
		mPersDel.setEnabled(true);
		curSelPersonalTable = tab;
	}
	/**
	 * Appends "#team;role;name;center;" to the stored staff text, with team and role converted
	 * back from displayed text to label form. Nothing happens when the name is empty. '#' and ';'
	 * in the name are replaced because they are the row and field separators.
	 */
	public void personalData_save(){
		String ps = mAdPar.findData("opPersonal");
		String name = mPersNamn.getText();
		if(name.length() == 0) return;
		name = db.adjustMacString(name);
		name = name.replace('#', '&').replace(';', ':');
		String team = App.getLabelFromLocalized((String)mPersTeam.getSelectedItem());
		String kat = App.getLabelFromLocalized((String)mPersKat.getSelectedItem());
		String center = db.adjustMacString((String)mPersOrt.getSelectedItem());
		ps += "#"+team+";"+kat+";"+name+";"+center+";";
		personalData_send(ps);
	}
	/**
	 * Finds the selected person in the stored text by the prefix "#team;role;name;". It tries the
	 * label form first and then the localized form, because rows may be stored either way. Only
	 * the first match is cut out, up to the next '#' or the end. The user must confirm before the
	 * shortened string is sent.
	 */
	public void personalData_delete(){
		int z = curSelPersonalTable.getSelectedRow();
		if(z == -1) return;
		String team = "";
		if(curSelPersonalTable == mBukteamTable) team = "team_abdomen";
		else if(curSelPersonalTable == mToraxteamTable) team = "team_thorax";
		else if(curSelPersonalTable == mLocalteamTable) team = "team_local";
		String name = (String)curSelPersonalTable.getValueAt(z,0);
		name = db.adjustMacString(name);
		String kat = (String)curSelPersonalTable.getValueAt(z,1);
		String center = (String)curSelPersonalTable.getValueAt(z,2);
		String toDel1 = "#"+team+";"+App.getLabelFromLocalized(kat)+";"+name+";";
		String toDel2 = "#"+App.localize(team)+";"+kat+";"+name+";";
		String ps = mAdPar.findData("opPersonal");
		int z1 = ps.indexOf(toDel1);
		if(z1 == -1)
			z1 = ps.indexOf(toDel2);
		if(z1 == -1) return;
		int z2 = ps.indexOf("#",z1+1);
		String end = "";
		if(z2 != -1) end = ps.substring(z2);
		ps = ps.substring(0, z1)+end;
		if(!App.saveDialog.askSaveAllm("Är det säkert att personen skall tas bort från tabellen?")) return;
		personalData_send(ps);
	}
	/**
	 * Writes opPersonal using the same change-counter guard as the batch update, with opcc in
	 * place of pcc. A reply longer than two characters is shown as a message, and the record is
	 * reloaded in every case.
	 */
	private void personalData_send(String ps){
		String opcc = mAdPar.findData("opcc");
		ps = db.adjustMacString(ps);
		String s = "update PU.dbo.ddonor_bas set opPersonal='"+ps+"',";
		if(opcc.length() == 0) s += "opcc=1";
		else s += "opcc=opcc+1";
		s += " where id="+mAdPar.curId;
		if(opcc.length() > 0) s += " and opcc="+opcc;
		s = App.sendDatabase(s);
		if(s.length() > 2)
			db.message(s);
		mAdPar.getData();
	}
	
	/**
	 * Merges the imported team members into the existing staff rows through
	 * rasArrayList.testToAddItem. Each member's role is converted to a key and a team is derived
	 * from it. The merged text is re-masked and appended to update string s as the opPersonal
	 * column.
	 */
	public String personalData_ImportScandia(String s, org.w3c.dom.NodeList TEAM){
		int i;
		String ps = db.demaskTabReturn(mAdPar.findData("opPersonal"));
		rasArrayList arraylist = new rasArrayList(ps);
		for(i=0;i<TEAM.getLength();i++){
			String name = GetScandiaAuth.getFieldValue(TEAM,i,"name");
			name = db.adjustMacString(name);
			String role = GetScandiaAuth.getFieldValue(TEAM,i,"role");
			role = db.adjustMacString(role);
			String center = GetScandiaAuth.getFieldValue(TEAM,i,"CENTER");
			role = personalData_convertRole(role);
			String team = personalData_getTeam(role,name);
			arraylist.testToAddItem(new String[] {team,role,name,center});
		}
		ps = arraylist.buildFromArrayList();
		ps = db.adjustMacString(db.maskTabReturn(ps));
		return sql.updSQLstr_str(s,"opPersonal",mAdPar.mDataDesc.findData("opPersonal"),ps);
	}
	/**
	 * Maps the English role names used by the import to the keys used by the staff rows. Any other
	 * role is returned unchanged.
	 */
	private String personalData_convertRole(String role){
		if(role.equals("Abdominal surgeon")) return "surgeon";
		if(role.equals("Assistant surgeon")) return "assistant";
		if(role.equals("Thoracic surgeon")) return "surgeon_th";
		if(role.equals("Coordinator")) return "coord";
		if(role.equals("Other member")) return "other";
		return role;
	}
	/**
	 * Picks a team from the role key. For "assistant" and "coord", a name containing "thora" in
	 * any case selects the thoracic team, otherwise the abdominal team. "surgeon" always maps to
	 * abdominal and "surgeon_th" to thoracic. Every other role, "other" included, goes to the
	 * local team.
	 */
	private String personalData_getTeam(String role, String name){
		String[] teams = {"team_abdomen","team_thorax","team_local",};
		if(role.equals("surgeon"))
			return teams[0];
		if(role.equals("assistant") && name.toLowerCase().contains("thora"))
			return teams[1];
		if(role.equals("assistant"))
			return teams[0];
		if(role.equals("surgeon_th"))
			return teams[1];
		if(role.equals("coord") && name.toLowerCase().contains("thora"))
			return teams[1];
		if(role.equals("coord"))
			return teams[0];
		return teams[2]; // other
	}
	
	/**
	 * Appends to update string s every column of this tab whose shown value differs from the
	 * stored one: checklist, volumes, drug doses, arrival times, the outinbox text and the
	 * borrowed tidp_insitu time. The helper methods in sql decide, per column, whether a change is
	 * written.
	 */
	protected String updFlikData(String s){
		int i,i1;
		String ps = "";
		String s1 = "";
		String p1 = "";
		boolean b;
		boolean any = false;
		for(i=0;i<NO_OPCHECK;i++){
			b = mOpCheck[i].isSelected();
			ps += b?'J':'N';
			if(b) any = true;
		}
		// A checklist with no box ticked is stored as an empty string, not as a row of 'N's.
		if(!any) ps = "";
		s = sql.updSQLstr_str(s,"opcheck",mAdPar.findData("opcheck"),ps);
		s = updateVolymData(s,mTotAdbPerf.getText(),"totAbdPerf");
		s = updateVolymData(s,mTotHjPerf.getText(),"totHjPerf");
		s = updateVolymData(s,mTotLungPerf.getText(),"totLungPerf");
		s = sql.updSQLstr_int(s,"heparin",mAdPar.findData("heparin"),
			db.removeNonNumbers(mHeparin.getText()));
		s = sql.updSQLstr_int(s,"steroider",mAdPar.findData("steroider"),
			db.removeNonNumbers(mSteroider.getText()));
		s = sql.updSQLstr_int(s,"mannitol",mAdPar.findData("mannitol"),
			db.removeNonNumbers(mMannitol.getText()));
		s = arrival[0].testTidpunktUpdate(s,mAdPar.findData("arrivBuk"),"arrivBuk");
		s = arrival[1].testTidpunktUpdate(s,mAdPar.findData("arrivThorax"),"arrivThorax");
		// Builds the new outinbox text in organ order, with only filled rows, each as prefix,
		// times and ';'.
		for(i=0;i<NO_OUTINBOX;i++){
			ps = outBoxes[i].getLabelText();
			ps = convertLabel(ps);
			p1 = outBoxes[i].makeOutInBoxStr();
			if(p1.length() > 0)
				s1 += ps+p1+';';
		}
		String ostr = mAdPar.findData("outinbox");
		// The old and new texts are compared one organ at a time. Text that differs only in entry
		// order, as left by an import that appended entries, does not cause a write. When any
		// organ differs, the whole new text is written.
		for(i1=0;i1<organLabel.length;i1++){
			String _s1 = extractFromLabel(ostr, organLabel[i1]);
			String _s2 = extractFromLabel(s1, organLabel[i1]);
			if(!_s1.equals(_s2)){
				s = sql.updSQLstr_str(s,"outinbox","",s1.trim());
				break;
			}
		}
		s = mAdPar.flik04.tidpDiagn[boxno].testTidpunktUpdate(s,mAdPar.findData("tidp_insitu"),
			"tidp_insitu");
		return s;
	}
	/**
	 * Returns the text from label up to the next ';', or to the end, or "" if the label is absent.
	 * For "HR 10:15;K1 09:00" and "K1 " it returns "K1 09:00".
	 */
	private String extractFromLabel(String s, String label){
		int z1 = s.indexOf(label);
		String ps = z1 == -1 ? "" : s.substring(z1);
		if(ps.length() == 0) return "";
		int z2 = ps.indexOf(';');
		if(z2 != -1) ps = ps.substring(0, z2);
		return ps;
	}
	/**
	 * Normalises the typed number, with comma turned into point. In mL mode it divides by 1000, so
	 * "1250" becomes "1.25", and it stores litres through updSQLstr_float with argument 3. Empty
	 * input leaves s unchanged.
	 */
	private String updateVolymData(String s, String data, String col){
		float f;
		data = rasDB.removeNonNumbersKeepKommaToPunkt(data);
		if(data.length() == 0) return s;
		if(!L.isSelected()){
			f = Float.parseFloat(data)/1000f;
			data = String.valueOf(f);
		}
		s = sql.updSQLstr_float(s, col, mAdPar.findData(col), data, 3);
		return s;
	}
	/**
	 * Maps a row's displayed organ label back to its prefix, ignoring case. Both kidney label sets
	 * map to K1 and K2, so the stored text does not depend on which labels showData chose. An
	 * unmatched label gives "".
	 */
	protected String convertLabel(String s){
		if(s.equalsIgnoreCase(getText(100))) return "HR ";
		else if(s.equalsIgnoreCase(getText(101))) return "L1 ";
		else if(s.equalsIgnoreCase(getText(102))) return "L2 ";
		else if(s.equalsIgnoreCase(getText(103))) return "LI ";
		else if(s.equalsIgnoreCase(getText(104))) return "LS ";
		else if(s.equalsIgnoreCase(getText(105))) return "PA ";
		else if(s.equalsIgnoreCase(getText(106))) return "K1 ";
		else if(s.equalsIgnoreCase(getText(107))) return "K2 ";
		else if(s.equalsIgnoreCase(getText(108))) return "K1 ";
		else if(s.equalsIgnoreCase(getText(109))) return "K2 ";
		return "";
	}
	/**
	 * Runs when a unit radio button is clicked. It redraws the three volume fields from the stored
	 * values, so unsaved typing in them is replaced.
	 */
	private void updateLml(){
		mTotAdbPerf.setText(convertVolym(mAdPar.findData("totAbdPerf")));
		mTotHjPerf.setText(convertVolym(mAdPar.findData("totHjPerf")));
		mTotLungPerf.setText(convertVolym(mAdPar.findData("totLungPerf")));
	}
	/**
	 * Same conversion as getVolymStr but using a parsed float for both units. The decimal count
	 * comes from the stored string, and mL is truncated to an int.
	 */
	private String convertVolym(String ps){
		if(ps.length() == 0) return "";
		float f;
		boolean b = L.isSelected();
		int nodec = getNoDecimals(ps);
		f = Float.parseFloat(ps);
		if(!b) f *= 1000;
		if(b)
			return rasDB.floatToString(f, nodec);
		return String.valueOf((int)f);
	}
	
	/**
	 * Builds the import update for this tab: the three volumes, heparin, steroid and mannitol
	 * doses, the comment combo, staff, fluid batches and the batch-number summary. Each step takes
	 * s and returns it extended.
	 */
	public String scandia_importFlik12(String s){
		String ps;
		s = perfVolume_ImportScandia(s, mAdPar.scandia_DONOR, "PERFUSION_VOLUME_ABDOMEN", "totAbdPerf");
		s = perfVolume_ImportScandia(s, mAdPar.scandia_DONOR, "PERFUSION_VOLUME_HEART", "totHjPerf");
		s = perfVolume_ImportScandia(s, mAdPar.scandia_DONOR, "PERFUSION_VOLUME_LUNG", "totLungPerf");
		
		ps = GetScandiaAuth.getFieldValue_convertMacText(mAdPar.scandia_DONOR,0,"HEPARIN_UNITS");
		s = sql.updSQLstr_int(s,"heparin",mAdPar.findData("heparin"), ps);
		ps = GetScandiaAuth.getFieldValue_convertMacText(mAdPar.scandia_DONOR,0,"SOLU_MEDROL_UNITS");
		s = sql.updSQLstr_int(s,"steroider",mAdPar.findData("steroider"), ps);
		ps = GetScandiaAuth.getFieldValue_convertMacText(mAdPar.scandia_DONOR,0,"MANNITOL_UNITS");
		s = sql.updSQLstr_int(s,"mannitol",mAdPar.findData("mannitol"), ps);
		ps = GetScandiaAuth.getFieldValue_convertMacText(mAdPar.scandia_DONOR,0,"OTHER_PROCUREMENT_MEDICATION");
		s = mAdPar.scandia_handleComboValue(s, "op_komm", ps);
		
		s = personalData_ImportScandia(s,mAdPar.scandia_retrievalTeamMember);
		ps = opData_ImportScandia(mAdPar.scandia_DONOR, mAdPar.scandia_DONOR_PRES_FLUID_ABDOMEN,
			mAdPar.scandia_donorPresFluidLung,mAdPar.scandia_donorPresFluidBatches);
		s = sql.updSQLstr_str(s,"pfluidBatch",mAdPar.findData("pfluidBatch"), ps);
		ps = batchData_ImportScandia(mAdPar.scandia_donorPresFluidBatches);
		s = sql.updSQLstr_str(s,"batchnr",mAdPar.findData("batchnr"), ps.trim());
		return s;
	}
	/**
	 * Converts an imported volume in millilitres to litres and picks decimals by size: below 0.1 L
	 * gives 3, below 1 L gives 2, otherwise 1. So 50 gives 0.05 with 3, 850 gives 0.85 with 2, and
	 * 1500 gives 1.5 with 1. An empty source value is passed on unchanged.
	 */
	public String perfVolume_ImportScandia(String s, org.w3c.dom.NodeList baslist,
		String yaswaName, String smartName){
		int dec = 1;
		String yaswaData = GetScandiaAuth.getFieldValue(baslist,0,yaswaName);
		if(yaswaData.length() > 0){
			float f = Float.parseFloat(yaswaData)/1000f;
			if(f < 0.1) dec = 3;
			else if(f < 1) dec = 2;
			yaswaData = String.valueOf(f);
		}
		s = sql.updSQLstr_float(s,smartName,mAdPar.mDataDesc.findData(smartName),yaswaData,dec);
		return s;
	}
	/**
	 * Starts from the stored fluid rows and adds each imported fluid with its batch number, taken
	 * in order from abdominal fluids, the heart fluid and lung fluids, skipping pairs already
	 * present. Codes are turned into names through scPerfFluidHash. The result is rebuilt with
	 * every row written as "#fluid;batch;;".
	 */
	public String opData_ImportScandia(org.w3c.dom.NodeList baslist, org.w3c.dom.NodeList bukPerf,
			org.w3c.dom.NodeList lungPerf, org.w3c.dom.NodeList batchList){
		int i;
		ArrayList<String[]> perfFluidItems = new ArrayList<>();
		String txt = db.demaskTabReturn(db.restoreMacString(mAdPar.findData("pfluidBatch")));
		String[] parts = txt.split("#");
		for(i=0;i<parts.length;i++){
			if(parts[i].length() > 0)
				perfFluidItems.add(parts[i].split(";"));
		}
		// Counts per fluid code how many batch numbers findBatchNumber has already handed out.
		// Repeated uses of one fluid therefore get successive batch numbers.
		Hashtable<String,Integer> takenBatches = new Hashtable<>();
		String code = "";
		String batch = "";
		String name = "";
		for(i=0;i<bukPerf.getLength();i++){
			code = GetScandiaAuth.getFieldValue(bukPerf, i, "CODE");
			if(scPerfFluidHash.containsKey(code))
				name = scPerfFluidHash.get(code);
			batch = findBatchNumber(code,takenBatches,batchList);
			testToAdd(perfFluidItems, name, batch);
		}
		code = GetScandiaAuth.getFieldValue(baslist, 0, "PRESERVATION_FLUID_HEART");
		if(scPerfFluidHash.containsKey(code))
			name = scPerfFluidHash.get(code);
		batch = findBatchNumber(code,takenBatches,batchList);
		testToAdd(perfFluidItems, name, batch);
		for(i=0;i<lungPerf.getLength();i++){
			code = GetScandiaAuth.getFieldValue(lungPerf, i, "CODE");
			if(scPerfFluidHash.containsKey(code))
				name = scPerfFluidHash.get(code);
			batch = findBatchNumber(code,takenBatches,batchList);
			testToAdd(perfFluidItems, name, batch);
		}
		StringBuffer build = new StringBuffer();
		for(i=0;i<perfFluidItems.size();i++){
			if(perfFluidItems.get(i).length == 0) continue;
			build.append("#"+perfFluidItems.get(i)[0]+";");
			if(perfFluidItems.get(i).length > 1)
				build.append(perfFluidItems.get(i)[1]);
			build.append(";");
			build.append(";");
		}
		return build.toString();
	}
	/**
	 * Builds a summary with one line "fluid: batch" per imported batch, ended by '\r', then masks
	 * it for storage. It is stored as batchnr and shown by the batch-number button.
	 */
	public String batchData_ImportScandia(org.w3c.dom.NodeList batchList){
		int i;
		String s = "";
		for(i=0;i<batchList.getLength();i++){
			String fluid = GetScandiaAuth.getFieldValue(batchList, i, "PRES_FLUID");
			if(scPerfFluidHash.containsKey(fluid))
				fluid = scPerfFluidHash.get(fluid);
			String batchnumber = GetScandiaAuth.getFieldValue(batchList, i, "BATCHNUMBER");
			s += fluid+": "+batchnumber+'\r';
		}
		return db.maskTabReturn(s);
	}
	/**
	 * Adds the pair unless a row with exactly the same fluid and batch number is already listed.
	 */
	private void testToAdd(ArrayList<String[]> list, String text, String batchnr){
		int j;
		boolean foundit = false;
		for(j=0;j<list.size();j++){
			String d[] = list.get(j);
			String d1 = d.length > 0 ? list.get(j)[0] : "";
			String d2 = d.length > 1 ? list.get(j)[1] : "";
			if(text.equals(d1) && batchnr.equals(d2))
				foundit = true;
			if(foundit) break;
		}
		if(!foundit)
			list.add(new String[] {text,batchnr});
	}
	/**
	 * Returns the batch number of the next unused entry for code in batchlist. If the list holds
	 * the code twice with B1 and B2, the first call returns B1 and records 1. The second call
	 * skips the first match, since cc 1 is not above 1, returns B2 and records 2. A third call
	 * returns "".
	 */
	private String findBatchNumber(String code, Hashtable<String,Integer> takenBatch,
			org.w3c.dom.NodeList batchlist){
		int i;
		int cc = 0;
		for(i=0;i<batchlist.getLength();i++){
			String fluid = GetScandiaAuth.getFieldValue(batchlist, i, "PRES_FLUID");
			String batchnumber = GetScandiaAuth.getFieldValue(batchlist, i, "BATCHNUMBER");
			if(code.equals(fluid)){
				cc++;
				if(!takenBatch.containsKey(code)){
					takenBatch.put(code,1);
					return batchnumber;
				} else {
					int z = 0;
					int no = takenBatch.get(code);
					if(cc > no){
						no++;
						takenBatch.replace(code, no);
						return batchnumber;
					}
				}
			}
		}
		return "";
	}
	/**
	 * Removes the last word containing "koord" or "coord", ignoring case, and rejoins the other
	 * words with single spaces. "A B koord" gives "A B". It returns "" when no such word exists.
	 */
	private String extractKoord(String s){
		int i,n;
		String ps;
		String[] f = s.split(" ");
		n = -1;
		for(i=0;i<f.length;i++){
			String t = f[i].toLowerCase();
			if(t.contains("koord") || t.contains("coord"))
				n = i;
		}
		if(n == -1) return "";
		ps = "";
		for(i=0;i<f.length;i++)
			if(i!=n) ps += f[i]+' ';
		return ps.trim();
	}
	/**
	 * Fills the static code-to-name map used by all import methods. Putting the same keys again on
	 * a later call only overwrites them.
	 */
	public static void makePerfFluidHash(){
		scPerfFluidHash.put("UW",  "UW-solution");
		scPerfFluidHash.put("CU",  "Custodiol");
		scPerfFluidHash.put("CE",  "Celsior");
		scPerfFluidHash.put("EU",  "Eurocollins");
		scPerfFluidHash.put("HT",  "HTK Bretschneider");
		scPerfFluidHash.put("IG",  "IGL-1");
		scPerfFluidHash.put("MR",  "Mannitol/Ringer");
		scPerfFluidHash.put("PF",  "Perfadex");
		scPerfFluidHash.put("SP",  "StoreProtect Plus");
		scPerfFluidHash.put("XX",  "Other");
		scPerfFluidHash.put("PA",  "Papworth solution");
		scPerfFluidHash.put("PL",  "Plegisol");
		scPerfFluidHash.put("ST",  "St Thomas");
		scPerfFluidHash.put("KP",  "KPS-1");
		scPerfFluidHash.put("FN",  "Frozen NaCl (sterile ice)");
	}
	
	/**
	 * Starts an asynchronous request for the harvested grafts of this donor number. It marks the
	 * parent as busy, and GetScandiaAuth.callScandia delivers the reply to scandia_response with
	 * this panel as the receiver. Exceptions are shown as a message.
	 */
	public void scandia_request(){
		mAdPar.scandia_inaction = true;
		try {
			SOAPMessage msg = GetScandiaAuth.getDiffGram("HARVESTED_GRAFT", "DONORNUMBER",
				mAdPar.findData("scandianr"),true,true,mAdPar.sessionId);
			if(msg == null) return;
			GetScandiaAuth.callScandia(msg,this,GetScandiaAuth.Q.GET_GRAFT);
		} catch (Exception e) {
			db.message(e.toString());
		}
	}
	/**
	 * Handles the graft reply. The first session id is kept, and an error reply clears the session
	 * and stops. Otherwise each graft's back-table time and ice-box time (or machine perfusion
	 * time) becomes an entry "XX HH:MM HH:MM;" that replaces the organ's existing entry or is
	 * appended. A changed text is written straight to outinbox, and on success the record is
	 * reloaded.
	 */
	public void scandia_response(SOAPMessage response){		
		int i;
		mAdPar.scandia_inaction = false;
		if(mAdPar.sessionId.length() == 0)
			mAdPar.sessionId = GetScandiaAuth.extractSessionId(response);
		if(GetScandiaAuth.decodeError(response)){
			mAdPar.sessionId = "";
			GetScandiaAuth.closeMessage();
			GetScandiaAuth.writeToString(response,true);
			return;
		}
		try {
			int isocount = 0;
			String s = "/"+GetScandiaAuth.local_name("diffgram");
			Element element = (Element)XPathFactory.newInstance().newXPath().evaluate(s,
				response.getSOAPPart().getDocumentElement(), XPathConstants.NODE);
			// Maps the source graft types to organ prefixes. Some types share a prefix (LL and DL
			// give L1; PA and PI give PA), so a later graft of the same prefix overwrites the
			// earlier entry.
			Hashtable<String,String> organHash = new Hashtable<>();
			organHash.put("KL", "K1");
			organHash.put("KR", "K2");			
			organHash.put("PA", "PA");			
			organHash.put("LI", "LI");			
			organHash.put("HE", "HR");			
			organHash.put("LL", "L1");			
			organHash.put("LR", "L2");			
			organHash.put("DL", "L1");			
			organHash.put("PI", "PA");			
			if(element != null){
				isocount = GetScandiaAuth.getIsoCount(element);
				// ndata starts as a copy of the old text, so the equality test later sees whether
				// any graft changed it.
				String olddata = mAdPar.findData("outinbox")+' ';
				String ndata = olddata;
				if(isocount > 0){
					org.w3c.dom.NodeList scandia_HARVESTED_GRAFT =
						element.getElementsByTagName("HARVESTED_GRAFT");
					for(i=0;i<scandia_HARVESTED_GRAFT.getLength();i++){
						String organ = GetScandiaAuth.getFieldValue(scandia_HARVESTED_GRAFT, i, "GRAFT_TYPE");
						String ps = GetScandiaAuth.getFieldValue(scandia_HARVESTED_GRAFT, i, "ON_BACK_TABLE_TIME");
						ps = GetScandiaAuth.convertZuluToLocal(ps);
						String onTable = getTimePart(ps);
						ps = GetScandiaAuth.getFieldValue(scandia_HARVESTED_GRAFT, i, "INTO_ICE_BOX_TIME");
						if(ps.length() == 0)
							ps = GetScandiaAuth.getFieldValue(scandia_HARVESTED_GRAFT, i, "MACHINE_PERF_TIME");
						ps = GetScandiaAuth.convertZuluToLocal(ps);
						String inbox = getTimePart(ps);
						
						organ = organHash.get(organ);
						if(organ != null && organ.length() > 0){
							ps = organ+' '+onTable;
							if(inbox.length() > 0)
								ps += ' '+inbox;
							ps += ';';
							// The two-letter prefix is searched without its trailing space, and
							// the old entry is replaced up to and including its ';'.
							int z = ndata.indexOf(organ);
							if(z == -1)
								ndata += ps;
							else {
								int z2 = ndata.indexOf(';',z);
								ndata = ndata.substring(0,z)+ps+ndata.substring(z2+1);
							}
						}
					}
					// The text is cut to 150 characters before it is written.
					if(ndata.length() > 150)
						ndata = ndata.substring(0,150);
					if(!ndata.equals(olddata)){
						s = "update PU.dbo.ddonor_bas set outinbox='"+ndata.replace("'", "''")+"'";
						s += " where id="+mAdPar.findData("id");
						s = App.sendDatabase(s);
						if(s.length() > 2)
							db.message(s);
						else
							mAdPar.getData();
					}
				}
			}
			GetScandiaAuth.closeMessage();
		} catch (Exception e) {
			GetScandiaAuth.closeMessage();
			db.message(e.toString());
		}
	}
	/**
	 * Returns the five characters after the first space of a date-time string. "x 09:42:10" gives
	 * "09:42". An empty string, a string without a space, or one with fewer than five characters
	 * after the space gives "".
	 */
	private String getTimePart(String s){
		if(s.length() == 0) return "";
		int z = s.indexOf(' ');
		if(z == -1) return "";
		s = s.substring(z+1);
		if(s.length() < 5) return "";
		return s.substring(0,5);
	}
	/**
	 * Builds the printable HTML text for this tab. It covers the batch table, the abdominal volume
	 * in litres with one decimal, organ times from entries of at least 14 characters, the three
	 * staff tables, every checklist item and the two arrival times cut to 16 characters.
	 */
	public String printInfo() {
		String p2 = "";
		String ps;
		String s1;
		String txt = "";
		int i;
		txt += iSmartApp.addTableForPrinting(getText(10)+":",mBatchTable,true,true,1);
		ps = rasDB.floatToString(mAdPar.findData("totAbdPerf"), 1);
		txt += rasHtmlViewer.addStringForPrinting(getText(17)+":",ps,false,1);
		p2 = mAdPar.findData("outinbox");
		for(i=0;i<NO_OUTINBOX;i++){
			int z = p2.indexOf(organLabel[i]);
			if(z != -1 && p2.length() >= z+14){
				s1 = p2.substring(z, z+14);
				// Offsets 3 to 8 hold the out time and offset 9 on holds the in-box time of a
				// 14-character entry.
				ps = getText(90).toLowerCase()+" "+s1.substring(3, 8)+
					",  "+getText(91).toLowerCase()+" "+s1.substring(9);
				txt += rasHtmlViewer.addStringForPrinting(getText(100+i)+" ",ps,false,2);
			}
		}
		txt += rasHtmlViewer.addStringForPrinting("","",false,2);
		txt += iSmartApp.addTableForPrinting(getText(32)+":",mBukteamTable,false,true,1);
		txt += iSmartApp.addTableForPrinting(getText(33)+":",mToraxteamTable,false,true,1);
		txt += iSmartApp.addTableForPrinting(getText(34)+":",mLocalteamTable,false,true,1);
		p2 = mAdPar.findData("opcheck");
		for(i=0;i<NO_OPCHECK;i++){
			ps = p2.length() > i && p2.charAt(i)=='J' ? App.localize(R_string.R.YES) : "";
			ps = getText(120+i)+": "+ps;
			txt += rasHtmlViewer.addStringForPrinting("",ps,false,2);
		}
		txt += rasHtmlViewer.addStringForPrinting("","",false,2);
		for(i=0;i<arrival.length;i++){
			p2 = arrival[i].makeTidpunktStr();
			if(p2.length() > 16)
				p2 = p2.substring(0,16);
			txt += rasHtmlViewer.addStringForPrinting(getText(130+i),p2,false,2);
		}
		txt += rasHtmlViewer.addStringForPrinting("","",false,2);
		return txt;
	}
	/**
	 * Writes the same data to the PDF: the heading, the checklist, the fluid batch table, the
	 * volumes in the chosen unit, the staff per team, the organ times, the comment text and the
	 * arrival times. Stored texts are turned into tab-separated rows, ';' becoming tab and '#' a
	 * new line, before they are given to db.
	 */
	public void addPdf(Document d) throws DocumentException {
		int i;
		Paragraph p = new Paragraph();
		rasPDFeditor.addChunk(p, getText(1)+": " , App.pdf_f1, "" , App.pdf_f2, 0, 1);
		d.add(p);
		
		p = new Paragraph();
		p.setIndentationLeft(10);
		String ps = mAdPar.findData("opcheck");
		for(i=0;i<NO_OPCHECK;i++){
			String s = (ps.length()) > i && ps.charAt(i)=='J' ? App.localize(R_string.R.YES) : "";
			s = getText(120+i)+": "+s;
			rasPDFeditor.addChunk(p, "", App.pdf_f1, s , App.pdf_f2, 0, i==0?0:1);
		}
		d.add(p);
		
		ps = db.demaskTabReturn(db.restoreMacString(mAdPar.findData("pfluidBatch")));
		ps = ps.replace(';','\t');
		ps = ps.replace('#','\r');
		addTablePdf(mBatchTable,getText(10),new db(ps),d);
		
		p = new Paragraph();
		String vStr = L.isSelected() ? " L" : " mL";
		rasPDFeditor.addChunk(p, getText(17)+": " , App.pdf_f1, getVolymStr("totAbdPerf")+vStr , App.pdf_f2, 0, 0);
		rasPDFeditor.addChunk(p, getText(18)+": " , App.pdf_f1, getVolymStr("totHjPerf")+vStr , App.pdf_f2, 0, 1);
		rasPDFeditor.addChunk(p, getText(19)+": " , App.pdf_f1, getVolymStr("totLungPerf")+vStr , App.pdf_f2, 0, 1);
		d.add(p);
		
		ps = db.demaskTabReturn(db.restoreMacString(mAdPar.findData("opPersonal")));
		ps = ps.replace(';', '\t');
		ps = ps.replace('#', '\r');
		addTablePdf(mBukteamTable,"",extractPersonalDB(ps,"team_abdomen"),d);
		addTablePdf(mToraxteamTable,"",extractPersonalDB(ps,"team_thorax"),d);
		addTablePdf(mLocalteamTable,"",extractPersonalDB(ps,"team_local"),d);
		
		p = new Paragraph();
		p.setIndentationLeft(10);
		ps = mAdPar.findData("outinbox");
		for(i=0;i<NO_OUTINBOX;i++){
			int z = ps.indexOf(organLabel[i]);
			if(z != -1 && ps.length() >= z+14){
				String s1 = ps.substring(z,z+14);
				String s2 = getText(90).toLowerCase()+" "+s1.substring(3, 8)+
						",  "+getText(91).toLowerCase()+" "+s1.substring(9);
				rasPDFeditor.addChunk(p, getText(100+i)+"  " , App.pdf_f2, s2 , App.pdf_f2, 0, 1);
			}
		}
		d.add(p);
		
		ps = db.restoreMacString(db.demaskTabReturn(mAdPar.findData("op_komm")));
		p = new Paragraph();
		rasPDFeditor.addChunk(p, App.localize("comments")+": " , App.pdf_f1, ps , App.pdf_f2, 0, 1);
		d.add(p);
		
		p = new Paragraph();
		ps = mAdPar.findData("arrivBuk");
		if(ps.length() > 16)
			ps = ps.substring(0,16);
		rasPDFeditor.addChunk(p, getText(140)+" " , App.pdf_f1, ps , App.pdf_f2, 0, 1);
		ps = mAdPar.findData("arrivThorax");
		if(ps.length() > 16)
			ps = ps.substring(0,16);
		rasPDFeditor.addChunk(p, getText(141)+" " , App.pdf_f1, ps , App.pdf_f2, 0, 1);
		d.add(p);
	}
	/**
	 * Keeps the staff rows whose team matches label in key or localized form and returns role,
	 * name and center as a new tab-separated table.
	 */
	private db extractPersonalDB(String s, String label){
		db dB = new db(s);
		StringBuffer buf = new StringBuffer();
		for(int i=0;i<dB.countRows();i++){
			if(dB.getField(i,0).equals(label) || dB.getField(i,0).equals(App.localize(label)))
				buf.append(dB.getField(i,1)+'\t'+dB.getField(i, 2)+'\t'+dB.getField(i, 3)+'\r');
		}
		return new db(buf.toString());
	}
	/**
	 * Adds an optional heading and a PDF table with the JTable's column headers. Each column is as
	 * wide as its longest cell measured in App.mF9, with a minimum of 2. A null label writes no
	 * heading; an empty one writes an empty heading paragraph. Exactly three cells are written per
	 * row, matching the three-column tables passed in here.
	 */
	private void addTablePdf(JTable table, String label, db data, Document d)
			throws DocumentException {
		if(label != null){
			Paragraph p = new Paragraph();
			if(label.length() > 0) label += ": ";
			rasPDFeditor.addChunk(p, label , App.pdf_f1, "" , App.pdf_f2, 0, 1);
			d.add(p);
		}
		
		com.itextpdf.text.Font f3 = FontFactory.getFont("Courier", 8, BaseColor.BLACK);
		f3.setStyle(com.itextpdf.text.Font.ITALIC);
		
		int i,j,k,rows;
		int cols = table.getColumnCount();
		String[] colstr = new String[cols];
		float[] w = new float[cols];
		for(i=0;i<cols;i++){
			colstr[i] = (String)table.getColumnModel().getColumn(i).getHeaderValue();
			w[i] = 2;
			for(j=0;j<data.countRows();j++){
				String ps = data.getField(j,i);
				k = gui.findTextLength(ps,App.mF9);
				if(k > w[i]) w[i] = k;
			}
		}
		PdfPTable tab = new PdfPTable(cols);
		tab.setHorizontalAlignment(PdfPTable.ALIGN_LEFT);
		tab.setTotalWidth(w);
		rasPDFeditor.add1stRow(tab, colstr);
		rows = data.countRows();
		for(i=0;i<rows;i++){
			tab.addCell(new Phrase(data.getField(i,0), f3));
			tab.addCell(new Phrase(data.getField(i,1), f3));
			tab.addCell(new Phrase(data.getField(i,2), f3));
		}
		d.add(tab);
	}
	/**
	 * Puts the batch editor back in new-row mode: fields blank, save relabelled, addition controls
	 * off, fluid combo unlocked and on its empty first item.
	 */
	private void clearBatchGUI(){
		mBatch.setText("");
		mAntal.setText("");
		mBatchSave.setText(App.localize(R_string.R.SAVE));
		mBatchSave.setEnabled(true);
		mAddTxt.setEnabled(false);
		mAdd.setEnabled(false);
		mAddBatchTxt.setEnabled(false);
		mAddBatch.setEditable(false);
		mAddSave.setEnabled(false);
		mPerf.setEnabled(true);
		mPerf.setSelectedIndex(0);
		batchUpdating = false;
	}
	
	/**
	 * Lays out the whole tab with absolute coordinates. The checkboxes run down the left, with
	 * perfPanel to the right of the widest one and the out/in-box panel right of perfPanel. The
	 * staff panel sits below, and the document buttons and arrival times sit under it. The panel
	 * then registers itself as a scrolled tab in the parent.
	 */
	public void makeGUI() {
		int z = 0;
		int y = 0;
		setLocation(0,0);
		setSize(App.mApp.getWidth(),650);
		setLayout(null);
		Font f = App.mF9;
		Font f2 = App.mF10;
		Font f3 = App.mF10b;
		Font f4 = App.mF8;
		int i,x;
		int maxlen = 0;
		mOpCheck = new JCheckBox[NO_OPCHECK];
		for(i=0;i<NO_OPCHECK;i++){
			String ps = getText(120+i);
			// Rows are 18 px apart, with a 28-px step before the fifth box to split the checklist
			// into two groups.
			y += i == 4 ? 28 : 18;
			mOpCheck[i] = gui.makeJCheckBox(ps, 10, y, -1, 18, f2, false,
				this, null, null);
			z = mOpCheck[i].getWidth();
			if(z > maxlen) maxlen = z;
		}
		
		TitledBorder bord;
		bord = BorderFactory.createTitledBorder(getText(10));
		bord.setTitleFont(f3);
		perfPanel = gui.makeJPanel(maxlen+20, 15, 640, 250, bord, this, 'n');
		perfPanel.setEnabled(false);
		String text = getText(11);
		x = 15;
		y = 20;
		mPerfTxt = gui.makeJLabel(text, 15, 20, -1, 18, f2, false, perfPanel, null);
		x += mPerfTxt.getWidth()+5;
		mPerf = gui.makeJComboBox(x, y, 145, 18, f2, true, false, perfPanel, this, mComboBoxes);
		mPerf.setMaximumRowCount(40);
		ArrayList<String> list = CodeSystemPanel.getTextList(CodeSystemPanel.PERFUSIONFLUID,1,false);
		mPerf.addItem("");
		for(i=0;i<list.size();i++)
			mPerf.addItem(list.get(i));
		String s = getText(12)+":";
		x += mPerf.getWidth()+5;
		mBatchTxt = gui.makeJLabel(s, x, y, -1, 18, f2, false, perfPanel, mLabels);
		x += mBatchTxt.getWidth()+5;
		mBatch = gui.makeJTextField(x, y+1, 95, 18, f2, false, perfPanel, null, mTextFields);
		s = getText(13)+":";
		x += mBatch.getWidth()+5;
		mAntalTxt = gui.makeJLabel(s, x, y, -1, 18, f2, false, perfPanel, mLabels);
		x += mAntalTxt.getWidth()+5;
		mAntal = gui.makeJTextField(x, y+1, 25, 18, f2, false, perfPanel, null, mTextFields);
		s  = App.localize(R_string.R.SAVE);
		x += 50;
		mBatchSave = gui.makeJButton(s, x, y, 100, 16, f2, false, perfPanel, this, null);
		String text1 = iSmartApp.getText(3, "");
		y += 18;
		mBatchDel = gui.makeJButton(text1, x, y, 100, 16, f2, false, perfPanel, this, null);
		
		y += 7;
		batchPanel = gui.makeJPanel(15, y, 350, 185, BorderFactory.createTitledBorder(""),perfPanel,'B');
		mBatchTable = rasDB.makeJTable(0, 0, 0, 0, new String[] {getText(14),getText(12),getText(13)},
			batchPanel, this, mTables);
		mBatchTable.setToolTipText(getText(150));
		// A double-click by a KOORD user loads the selected row into the editor. Any other click
		// count resets the editor to new-row mode.
		mBatchTable.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount() == 2){
					int z = mBatchTable.getSelectedRow();
					if(z == -1) return;
					if(Roles.findRoles(Roles.ROLES.KOORD))
						batchRowChosen();
				} else {
					clearBatchGUI();
				}
			}
		});
		yaswaBatches = gui.makeJButton("Batchnr YASWA", batchPanel.getX(),
			batchPanel.getY()+batchPanel.getHeight(), 150, 16, f2, false, perfPanel, null, null);
		// Shows the stored batch-number summary with its '\r' separators turned into line breaks.
		yaswaBatches.addActionListener(e -> db.message(
			db.demaskTabReturn(mAdPar.findData("batchnr")).replace('\r', '\n')));
		
		String text2 = getText(15);
		x = 370;
		y += 20;
		mAddTxt = gui.makeJLabel(text2, x, y, -1, 18, f2, false, perfPanel, null);
		x += mAddTxt.getWidth()+5;
		mAdd = gui.makeJComboBox(x, y, 180, 18, f2, false, false, perfPanel, null, mComboBoxes);
		String s1 = getText(12)+":";
		x = 370;
		y += 22;
		mAddBatchTxt = gui.makeJLabel(s1, x, y, -1, 18, f2, false, perfPanel, null);
		x += mAddBatchTxt.getWidth()+5;
		mAddBatch = gui.makeJTextField(x, y+1, 100, 18, f2, false, perfPanel, null, mTextFields);
		String text3 = getText(16);
		i = mAdd.getX()+70;
		y += 22;
		mAddSave = gui.makeJButton(text3, i, y, 110, 16, f2, false, perfPanel, this, null);
		batchUpdating = false;

		// Text fields start one inset right of the labels, the inset being the widest of the three
		// volume labels plus 5 px.
		int inset = gui.findLongestText(new String[] {getText(17),getText(18),getText(19)},f2)+5;
		
		gr1 = new ButtonGroup();
		y += 50;
		x = 370+inset;
		L = gui.makeJRadioButton("L", x, y, -1, 18, App.mF9, false, gr1, perfPanel, this, null);
		L.addActionListener(e -> updateLml());
		x += L.getWidth();
		ml = gui.makeJRadioButton("mL", x, y, -1, 18, App.mF9, false, gr1, perfPanel, this, null);
		ml.addActionListener(e -> updateLml());
		
		// Litres is the default unit.
		L.setSelected(true);
		
		String text4 = getText(17);
		x = 370;
		y += 20;
		mTotAdbPerfTxt = gui.makeJLabel(text4, x, y, -1, 18, f2, false, perfPanel, mLabels);
		mTotAdbPerf = gui.makeJTextField(x+inset, y+1, 50, 18, f2, false, perfPanel, null, mTextFields);
		String text5 = getText(18);
		y += 20;
		mTotHjPerfTxt = gui.makeJLabel(text5, x, y, -1, 18, f2, false, perfPanel, mLabels);
		mTotHjPerf = gui.makeJTextField(x+inset, y+1, 50, 18, f2, false, perfPanel, null, mTextFields);
		String text6 = getText(19);
		y += 20;
		mTotLungPerfTxt = gui.makeJLabel(text6, x, y, -1, 18, f2, false, perfPanel, mLabels);
		mTotLungPerf = gui.makeJTextField(x+inset, y+1, 50, 18, f2, false, perfPanel, null, mTextFields);

		inset = gui.findLongestText(new String[] {getText(60),getText(61),getText(62)},f2)+5;
		
		x = mTotAdbPerf.getX()+mTotAdbPerf.getWidth()+8;
		y = mTotAdbPerfTxt.getY();
		mHeparinTxt = gui.makeJLabel(getText(60), x, y, -1, 18, f2, false, perfPanel, mLabels);
		mHeparin = gui.makeJTextField(x+inset, y+1, 50, 18, f2, false, perfPanel, null, mTextFields);
		String text7 = getText(61);
		y += 20;
		mSteroiderTxt = gui.makeJLabel(text7, x, y, -1, 18, f2, false, perfPanel, mLabels);
		mSteroider = gui.makeJTextField(x+inset, y+1, 50, 18, f2, false, perfPanel, null, mTextFields);
		String text8 = getText(62);
		y += 20;
		mMannitolTxt = gui.makeJLabel(text8, x, y, -1, 18, f2, false, perfPanel, mLabels);
		mMannitol = gui.makeJTextField(x+inset, y+1, 50, 18, f2, false, perfPanel, null, mTextFields);
		
		// "Organ ute/i box"
		perfPanel.setSize(mHeparin.getX()+mHeparin.getWidth()+10, perfPanel.getHeight());
		// perfPanel was just widened to end 10 px past the mannitol field, and the out/in-box
		// panel is placed at that right edge.
		bord = BorderFactory.createTitledBorder(getText(85));
		bord.setTitleFont(f3);
		outBoxesPanel = gui.makeJPanel(perfPanel.getX()+perfPanel.getWidth(),
			perfPanel.getY(), 50, perfPanel.getHeight(), bord, this, 'n');
		outBoxes = new OutInBoxPanel[NO_OUTINBOX];
		for(i=0;i<NO_OUTINBOX;i++){
			outBoxes[i] = new OutInBoxPanel(getText(100+i),
				10,30+i*18,outBoxesPanel,f2);
		}
		// Labels are given equal width first, so the panel width and the column headings can be
		// taken from row 0.
		OutInBoxPanel.adjustLabelWidth(outBoxes);
		outBoxesPanel.setSize(20+outBoxes[0].getWidth(), outBoxesPanel.getHeight());
		Dimension dim = outBoxes[0].getLabelPos1(1);
		y = outBoxes[0].getY()-18;
		mOutboxTxt1 = gui.makeJLabel(getText(90), dim.height+10, y, dim.width, 18,
			f2, false, outBoxesPanel, null);
		mOutboxTxt1.setHorizontalAlignment(SwingConstants.CENTER);
		dim = outBoxes[0].getLabelPos1(2);
		mOutboxTxt2 = gui.makeJLabel(getText(91), dim.height+10, y, dim.width, 18,
			f2, false, outBoxesPanel, null);
		mOutboxTxt2.setHorizontalAlignment(SwingConstants.CENTER);
		mSaveOutbox = gui.makeJButton(App.localize(R_string.R.SAVE), outBoxesPanel.getWidth()-80,
			outBoxesPanel.getHeight()-22, 70, 16, f, false, outBoxesPanel, this, null);
		
		personalData_makeGUI();
		
		x = personalPanel.getX()+personalPanel.getWidth()-125;
		y = personalPanel.getY()+personalPanel.getHeight()+4;
		mOpBeratt = gui.makeJButton(getText(20), x, y, 125, 16, f, true, this, this, null);
		String text9 = getText(21);
		y += 18;
		mScandiaTests = gui.makeJButton(text9, x, y, 125, 16, f, true, this, this, null);

		arrival = new rasTidpunkt[2];
		x = 30+mAdPar.mComments.getWidth();
		y = personalPanel.getY()+personalPanel.getHeight()+10;
		arrival[0] = new rasTidpunkt(getText(140), true, x, y, this, f, null);
		y += 18;
		arrival[1] = new rasTidpunkt(getText(141), true, x, y, this, f, null);
		rasTidpunkt.adjustLabelWidth(arrival);

		// The preferred height covers the arrival rows plus the parent's comment area, so the
		// scroll pane can scroll to it.
		setPreferredSize(new Dimension(950,y+
			mAdPar.mComments.getHeight()+10));
		mAdPar.mNedreTab.addTab(getText(1), null, new rasScrollPane(this), getText(200));
		_init = true;
	}
	/**
	 * Enables or disables the tab's controls together. Batch delete, the addition controls and
	 * staff delete are always turned off here and are turned back on by choosing a row. Batch and
	 * staff save also require the KOORD role. The out/in-box save button is only turned off here;
	 * showData decides when it is on.
	 */
	public void dimGUI(boolean dim){
		super.dimGUI(!dim);
		perfPanel.setEnabled(!dim);
		batchPanel.setEnabled(!dim);
		mPerfTxt.setEnabled(!dim);
		mPerf.setEnabled(!dim);
		mBatchTxt.setEnabled(!dim);
		mBatch.setEditable(!dim);
		mBatchSave.setEnabled(!dim && Roles.findRoles(Roles.ROLES.KOORD));
		mBatchDel.setEnabled(false);
		mBatchTable.setEnabled(!dim);
		mBatchTable.getTableHeader().setVisible(!dim);
		mAddTxt.setEnabled(false);
		mAdd.setEnabled(false);
		mAddBatchTxt.setEnabled(false);
		mAddBatch.setEditable(false);
		mAddSave.setEnabled(false);
		for(int i=0;i<NO_OPCHECK;i++)
			mOpCheck[i].setEnabled(!dim);
		mPersAdd.setEnabled(!dim && Roles.findRoles(Roles.ROLES.KOORD));
		mPersDel.setEnabled(false);
		personalPanel.setEnabled(!dim);
		mPersTeam.setEnabled(!dim);
		mOutboxTxt1.setEnabled(!dim);
		mOutboxTxt2.setEnabled(!dim);
		if(dim) mSaveOutbox.setEnabled(false);
		for(int i=0;i<NO_OUTINBOX;i++)
			outBoxes[i].dimGUI(dim);
		L.setEnabled(!dim);
		ml.setEnabled(!dim);
		arrival[0].doEnable(!dim);
		arrival[1].doEnable(!dim);
	}
	/**
	 * Empties the tab's editing controls, the batch table, organ rows, checklist and arrival
	 * times. It also clears the unit choice, which showData later resets to litres.
	 */
	public void clearGUI(){
		super.clearGUI();
		mPerf.setSelectedIndex(0);
		mBatch.setText("");
		((DefaultTableModel)mBatchTable.getModel()).setRowCount(0);
		mAdd.removeAllItems();
		mAddBatch.setText("");
		for(int i=0;i<NO_OUTINBOX;i++)
			outBoxes[i].clearGUI();
		for(int i=0;i<NO_OPCHECK;i++)
			mOpCheck[i].setSelected(false);
		arrival[0].clearGUI();
		arrival[1].clearGUI();
		gr1.clearSelection();
	}
	/**
	 * Returns the Swedish text when App.langStr is "SWE" and the English one otherwise. Any number
	 * without a case gives "".
	 */
	public static String getText(int z){
		String lang = App.langStr;
		switch(z){
		case 1:
			if(lang.equals("SWE")) return "Donatorsoperation";
			else return "Donor operation";
		case 10:
			if(lang.equals("SWE")) return "Perfusionsvätskor m.m.";
			else return "Perfusion fluids etc.";
		case 11:
			if(lang.equals("SWE")) return "Välj vätska:";
			else return "Chose fluid:";
		case 12:
			if(lang.equals("SWE")) return "Batchnummer";
			else return "Batch number";
		case 13:
			if(lang.equals("SWE")) return "Antal";
			else return "Number";
		case 14:
			if(lang.equals("SWE")) return "Vätska";
			else return "Fluid";
		case 15:
			if(lang.equals("SWE")) return "Tillsats:";
			else return "Addition:";
		case 16:
			if(lang.equals("SWE")) return "Spara tillsats";
			else return "Save addition";
		case 17:
			if(lang.equals("SWE")) return "Bukperfusion [volym]";
			else return "Abdominal perfusion, volume";
		case 18:
			if(lang.equals("SWE")) return "Hjärtperfusion [volym]";
			else return "Heart perfusion, volume";
		case 19:
			if(lang.equals("SWE")) return "Lungperfusion [volym]";
			else return "Lung perfusion, volume";
		case 20:
			if(lang.equals("SWE")) return "Op-berättelse";
			else return "Op story";
		case 21:
			if(lang.equals("SWE")) return "Scandia blodprov";
			else return "Scandia blood samples";
		case 43:
			if(lang.equals("SWE")) return "Utåkare";
			else return "Helper";
		case 44:
			if(lang.equals("SWE")) return "Op-ssk";
			else return "Op nurse";
		case 45:
			if(lang.equals("SWE")) return "Op-usk";
			else return "Op ??";
		case 46:
			if(lang.equals("SWE")) return "Narkosläk";
			else return "Anest dr";
		case 47:
			if(lang.equals("SWE")) return "Anest-ssk";
			else return "Anest nurse";
		case 48:
			if(lang.equals("SWE")) return "Anest-usk";
			else return "Anest ??";
		case 50:
			if(lang.equals("SWE")) return "Namn";
			else return "Name";
		case 51:
			if(lang.equals("SWE")) return "Center";
			else return "Center";
		
		case 60:
			if(lang.equals("SWE")) return  "Heparin [enheter]";
			else return "Heparin [units]";
		case 61:
			if(lang.equals("SWE")) return  "Steroider [mg]";
			else return "Glukocortcoids [mg]";
		case 62:
			if(lang.equals("SWE")) return  "Mannitol [ml]";
			else return "Mannitol [ml]";
		
		case 85:
			if(lang.equals("SWE")) return  "Organ ute/i box";
			else return "Organs out/in box";
		case 90:
			if(lang.equals("SWE")) return "Ute";
			else return "Out";
		case 91:
			if(lang.equals("SWE")) return "I box";
			else return "In box";
		
		case 100:
			if(lang.equals("SWE")) return  "Hjärta:";
			else return "Heart:";
		case 101:
			if(lang.equals("SWE")) return  "Lunga 1:";
			else return "Lung 1:";
		case 102:
			if(lang.equals("SWE")) return  "Lunga 2:";
			else return "Lung 2:";
		case 103:
			if(lang.equals("SWE")) return  "Lever:";
			else return "Liver:";
		case 104:
			if(lang.equals("SWE")) return  "-segment:";
			else return "-segment:";
		case 105:
			if(lang.equals("SWE")) return  "Pankreas:";
			else return "Pancreas:";
		case 106:
			if(lang.equals("SWE")) return  "Njure 1:";
			else return "Kidney 1:";
		case 107:
			if(lang.equals("SWE")) return  "Njure 2:";
			else return "Kidney 2:";
		case 108:
			if(lang.equals("SWE")) return  "Njure vä:";
			else return "Kidney left:";
		case 109:
			if(lang.equals("SWE")) return  "Njure hö:";
			else return "Kidney right:";
		
		case 120:
			if(lang.equals("SWE")) return  "Förvarna op-personal";
			else return "Prepare op personel";
		case 121:
			if(lang.equals("SWE")) return  "Förvarna anestesi";
			else return "Prepare op anesthesia";
		case 122:
			if(lang.equals("SWE")) return  "Förvarna planeringsansvarig";
			else return "Prepare responsible for planning";
		case 123:
			if(lang.equals("SWE")) return  "Utåkande personal vidtalad";
			else return "Outgoing personel informed";
		case 124:
			if(lang.equals("SWE")) return  "Utrustning förberedd";
			else return "Equipment ready";
		case 125:
			if(lang.equals("SWE")) return  "Dokumentmapp till op";
			else return "Document files to op";
		case 126:
			if(lang.equals("SWE")) return  "Fraktsedlar ifyllda";
			else return "Transport notes filled";
		case 127:
			if(lang.equals("SWE")) return  "Etiketter ifyllda";
			else return "Blood/organ filled";
		case 128:
			if(lang.equals("SWE")) return  "Donationsprotokoll ifylld";
			else return "Donation form filled in";
		case 129:
			if(lang.equals("SWE")) return  "Anmälan donationsop gjord";
			else return "Donation op notification done";
			
		case 140:
			if(lang.equals("SWE")) return "Beräknad hemkomst bukteam:";
			else return "Estimated arrivale abdominal team:";
		case 141:
			if(lang.equals("SWE")) return "Beräknad hemkomst thoraxteam:";
			else return "Estimated arrivale thoracic team:";
			
		case 150:
			if(lang.equals("SWE")) return "Dubbelklicka för att ändra eller lägga till tillsatser";
			else return "Double-click to change or add additions";
		default: return "";
		}
	}
	/**
	 * Dispatches the buttons that use this panel as listener. The out/in-box save stores the whole
	 * tab through the parent. The two document buttons open a PDF through a Windows "cmd /c start"
	 * command, and a failure to start it is ignored.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		if(e.getSource() == mSaveOutbox)
			mAdPar.saveData(12,false);
		else if(e.getSource() == mBatchSave)
			saveBatchData();
		else if(e.getSource() == mBatchDel)
			delBatchData();
		else if(e.getSource() == mAddSave)
			saveAddData();
		else if(e.getSource() == mOpBeratt)
			try {
				Runtime.getRuntime().exec("cmd /c start http://www.docs.example/MA/opber_CD.pdf");
			} catch (IOException e1) {}
		else if(e.getSource() == mScandiaTests)
			try {
				Runtime.getRuntime().exec("cmd /c start http://www.docs.example/MA/scandia_bloodtests.pdf");
			} catch (IOException e1) {}
	}
	/**
	 * Required by ItemListener; no item change is handled.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) { }
	/**
	 * Required by ChangeListener; no change event is handled.
	 */
	@Override
	public void stateChanged(ChangeEvent e) { }
	/**
	 * Required by TableModelListener; table edits are not handled here.
	 */
	@Override
	public void tableChanged(TableModelEvent e) { }
	/**
	 * Reacts to row selection in the staff tables, only for KOORD users and only once a selection
	 * change has settled.
	 */
	@Override
	public void valueChanged(ListSelectionEvent e) {
		if(e.getSource() == mBukteamTable.getSelectionModel()){
			if(e.getValueIsAdjusting()) return;
			if(Roles.findRoles(Roles.ROLES.KOORD))
				personalData_rowChosen(mBukteamTable);
		} else if(e.getSource() == mToraxteamTable.getSelectionModel()){
			if(e.getValueIsAdjusting()) return;
			if(Roles.findRoles(Roles.ROLES.KOORD))
				personalData_rowChosen(mToraxteamTable);
		} else if(e.getSource() == mLocalteamTable.getSelectionModel()){
			if(e.getValueIsAdjusting()) return;
			if(Roles.findRoles(Roles.ROLES.KOORD))
				personalData_rowChosen(mLocalteamTable);
		}
	}
}
