/*
 * Swing panel for one lung-transplant recipient: it loads the patient's identity row and child
 * rows (transplants, serology, HLA, complications, rejections) through a data descriptor filtered
 * on the patient id. It shows one transplant at a time in a tab strip, and writes edits back as
 * SQL updates. Data flows in via reset and showData, and back out via saveData (menu),
 * stateChanged (tab switch) and insNewTx (new transplant row). enter, leave and close attach and
 * detach the tab menu and the complication and rejection dialogs, and remember dialog visibility
 * from leave to enter.
 */
package ismart.lurecip;

import ismart.app.App;
import ismart.app.Menus;
import ismart.base.iSmartApp;
import ismart.nrecip.NjurTxPanel;
import ismart.tx.TxComplicationDialog;
import ismart.tx.TxRecIdPanel;
import ismart.tx.TxRejectionDialog;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasPanel;
import obdeRio.rasScrollPane;
import obdeRio.rasTxDateInputDialog;

import obderio.Privileges.PRIVILEGES;
import obderio.R_string;
import obderio.db;

/**
 * Class for handling lung transplant forms.
 * 
 */

public class LuTxRecipPanel extends rasPanel implements ChangeListener {

	private static final long serialVersionUID = 6853342926225585860L;
	App mApp = App.mApp;

	public String curId = ""; 
	/**
	 * 1-based number of the transplant on display; 0 means showData should pick the patient's last
	 * transplant.
	 */
	public int curTxno = 0;

	String curIdStr = "";
	boolean isInit = false;

	/**
	 * Set in leave from the dialogs' visibility and reapplied in enter, so dialogs reappear only
	 * if they were open when the panel was left.
	 */
	boolean isComplVis = false, isRejVis = false;

	public rasDataDescriptor mDataDesc;
	public JMenu flikMenu;
	public JMenuItem mMPatNewTxItem, mNewCompItem, mNewRejItem, saveItem;

	JTabbedPane mTxTab;
	TxRecIdPanel mIdPanel;
	public LungTxPanel mTxPanel;

	public TxComplicationDialog mComplDialog = null;
	public TxRejectionDialog mRejDialog = null;

	/**
	 * Instantiates a new lung transplant recipient panel.
	 * 
	 */
	public LuTxRecipPanel(JTabbedPane flik) {
		super(0, 0, flik.getWidth(), flik.getHeight(), null, null, 'n', null, flik);

		mDataDesc = new rasDataDescriptor(
				new String[]{"PU.dbo.unique_id", "smart_id"}
		, false);
		mDataDesc.setOnColHash("PU.dbo.unique_id", "uid", true);
		mDataDesc.setOnColHash("smart_id", "id", true);
		mDataDesc.addChildTables(new String[]{
				"lung_tx", "PU.dbo.virusSerologi", "PU.dbo.HLAtype", "smart_comp", "smart_rej"
		});
		// Ordering lung_tx by txno makes child row index i correspond to txno i+1 and to tab index
		// i, which saveData and adjustNoTxTabs rely on.
		mDataDesc.getChildDescriptor("lung_tx").setOrderString("txno");
		mDataDesc.getChildDescriptor("smart_comp").setOrderString("date");
		mDataDesc.getChildDescriptor("smart_rej").setOrderString("date");

		mDataDesc.setAutocorrect_all(true);
		// makeGUI must run first because clearGUI and the mIdPanel.reset call use the panels it
		// creates.
		makeGUI();
		clearGUI();
		mIdPanel.reset();
		setVisible(true);
	}

	/**
	 * Unlike leave, the dialogs are discarded rather than hidden, so a later enter shows neither;
	 * always reports success.
	 */
	public boolean close() {
		App.mMenus.removeMenuFromBar(flikMenu);
		mIdPanel.closeW();
		if (mComplDialog != null) {
			mComplDialog.setVisible(false);
			mComplDialog = null;
		}
		if (mRejDialog != null) {
			mRejDialog.setVisible(false);
			mRejDialog = null;
		}
		return true;
	}

	public void enter() {
		App.mMenus.addMenuToBar(flikMenu);
		mIdPanel.enterW();
		if (mComplDialog != null) mComplDialog.setVisible(isComplVis);
		if (mRejDialog != null) mRejDialog.setVisible(isRejVis);		
	}

	public void leave() {
		App.mMenus.removeMenuFromBar(flikMenu);
		mIdPanel.leaveW();
		if (mComplDialog != null){
			isComplVis = mComplDialog.isVisible();
			mComplDialog.setVisible(false);
		}
		if (mRejDialog != null) {
			isRejVis = mRejDialog.isVisible();
			mRejDialog.setVisible(false);		
		}
	}

	public rasDataDescriptor getDataDesc() {
		return mDataDesc;
	}

	public String getId() {
		return curId;
	}

	/**
	 * Only records the id; data is loaded by reset, which assigns curId directly and therefore
	 * keeps curTxno.
	 */
	public void setId(String id) {
		if (!id.equals(curId)) curTxno = 0; // ny patient: visa dess sista tx
		curId = id;
	}

	/**
	 * Loads and shows the data for the given id.
	 *
	 * @param idStr the id
	 */
	public void reset(String idStr) {
		curId = idStr;
		mDataDesc.setWhereString("id="+curId);
		mDataDesc.getData();
		showData();
	}


	public void showData() {

		if (!App.privileges.maySelect(PRIVILEGES.PRIV_NJURTX)) {
			return;
		}
		
		mMPatNewTxItem.setEnabled(App.privileges.mayInsert(PRIVILEGES.PRIV_NJURTX));
		mNewCompItem.setEnabled(App.privileges.maySelect(PRIVILEGES.PRIV_NJURTX));
		mNewRejItem.setEnabled(App.privileges.maySelect(PRIVILEGES.PRIV_NJURTX));
		saveItem.setEnabled(App.privileges.maySelect(PRIVILEGES.PRIV_NJURTX));

		// Example: a patient with three transplant rows and curTxno 0 gets curTxno 3, so tab Tx3
		// is selected and shown.
		int totTx = mDataDesc.countChildRows("lung_tx");
		if (curTxno < 1) {
			curTxno = totTx;
		}
		mIdPanel.showIdData();
		mIdPanel.updateFromTxno(curTxno);
		adjustNoTxTabs(curTxno, totTx);
		mTxPanel.showTxData(curTxno);
	}

	private void insNewTx() {
		// Count and max together check that existing txno values run 1..n without gaps: rows 1,2,3
		// give 3 and 3, so the new row gets txno 4; rows 1,3 give 2 and 3 and the insert is
		// refused.
		String sql = "select count(*),max(txno) from "+App.getDB()+".dbo.lung_tx where id="+curId;
		sql = App.sendDatabase(sql);
		if (db.ERROR(sql, true, sql)) return;
		db countDb = new db(sql), maxDb;
		int noTx = Integer.parseInt(countDb.getField(0, 0));
		// With no rows the max column is not parsed and is taken as 0, so the check passes and the
		// first transplant gets txno 1.
		int maxTx = noTx == 0 ? 0 : Integer.parseInt(countDb.getField(0, 1));
		if (noTx != maxTx) {
			db.message("Tidigare transplantationer stämmer inte, kontakta administratör");
			return;
		}
		rasTxDateInputDialog dateDialog = new rasTxDateInputDialog();
		String dStr = dateDialog.getData();
		// "CLOSE" aborts the insert; "NODATE" stores SQL null; any other text is quoted as a
		// literal.
		if (dStr.equals("CLOSE")) return;
		if (dStr.equals("NODATE")) dStr = "null";
		else dStr = quoteSqlString(dStr);
		String ageStr = NjurTxPanel.getAge(dStr,mDataDesc.findData("birthdate"));
		// An empty age result is stored as SQL null.
		if (ageStr.length() == 0) ageStr = "null";

		String tpSql = "select max(tpNo) from MA.dbo.lung_tx";
		tpSql = App.sendDatabase(tpSql);
		maxDb = new db(tpSql);
		// If the table has no tpNo yet, 1 is used; otherwise the next value is computed by a
		// subquery when the insert runs.
		tpSql = maxDb.getField(0, 0).length() == 0 ? "1" : "(select max(tpNo)+1 from MA.dbo.lung_tx)"; 

		sql = "insert into "+App.getDB()+".dbo.lung_tx ("
		+"id,txno,txDate,age,"
		+"cc,comp_cc,rej_cc,anv,tstamp,tpNo)"
		+" values ("+curId
		+","+String.valueOf(noTx+1)
		+","+dStr
		+","+ageStr
		+",1,1,1"
		+",'"+App.getFullUser()+"'"
		+",(select getDate())"
		+","+tpSql
		+")"
		;
		sql = App.sendDatabase(sql);
		// The error is only reported; the child data is still refreshed and redisplayed. curTxno
		// is not changed, so the new row is selected only when none was selected before.
		db.ERROR(sql, true, sql);
		mDataDesc.refreshChildData("lung_tx");
		showData();
	}

	/**
	 * Doubles embedded single quotes, e.g. O'Brien becomes 'O''Brien'.
	 */
	private static String quoteSqlString(String s) {
		return "'" + s.replace("'", "''") + "'";
	}

	public void saveData() {
		
		if (!App.privileges.maySelect(PRIVILEGES.PRIV_NJURTX)) {
			return;
		}

		String idSql = mIdPanel.updateIdData();
		String txSql = mTxPanel.updateTxData();

		boolean[] hasChange = new boolean[] {
				idSql.length() > 0, txSql.length() > 0
		};
		boolean anyChanged = false;
		for (int i = 0; i < hasChange.length; i++) {
			if (hasChange[i]) anyChanged = true;
		}
		// Nothing to save: redisplay the transplant only if the panel asked for it via doShow,
		// then clear that flag.
		if (!anyChanged) {
			
			if (mTxPanel.doShow) mTxPanel.showTxData(mTxPanel.curTxno);			
			mTxPanel.doShow = false;
			return;
		}
		int choice = JOptionPane.showConfirmDialog(this, iSmartApp.getText(102,""),"",JOptionPane.YES_NO_OPTION);
		if (choice != JOptionPane.YES_OPTION) {
			
			if (mTxPanel.doShow) mTxPanel.showTxData(mTxPanel.curTxno);			
			mTxPanel.doShow = false;
			return;
		}
		String idStr = mDataDesc.findData("id");
		// The returned count is not used.
		mDataDesc.countChildRows("lung_tx");
		// Batch of statements, each framed by char 1 and char 2
		String sendStr = "SQLLIST";
		// cc acts as an optimistic lock: with cc=4 loaded, the update sets cc=5 only where cc is
		// still 4, so a row changed elsewhere since loading is left alone. An empty or 0 cc skips
		// the check.
		if (hasChange[0]) {
			String ccStr = mDataDesc.findData("cc");
			int cc = ccStr.length() > 0 ? Integer.parseInt(ccStr) : 0;
			idSql = "update "+App.getDB()+".dbo.smart_id set "+idSql;
			idSql += ",anv='"+App.getFullUser()+"'";
			idSql += ",tstamp=(select getdate()),cc=cc+1";
			idSql += " where id="+idStr;
			if (cc > 0) idSql += " and cc="+String.valueOf(cc);
			sendStr += (char)1+idSql+(char)2;
		}
		if (hasChange[1]) {
			// The selected tab index gives both the child row for cc and the txno (index+1); with
			// no tab selected, the transplant edit is not sent.
			int txnoIndex = mTxTab.getSelectedIndex();
			if (txnoIndex >= 0) {
				String ccStr = mDataDesc.findChildData("cc", "lung_tx", txnoIndex);
				int cc = ccStr.length() > 0 ? Integer.parseInt(ccStr) : 0;
				txSql = "update "+App.getDB()+".dbo.lung_tx set "+txSql;
				txSql += ",anv='"+App.getFullUser()+"'";
				txSql += ",tstamp=(select getdate()),cc=cc+1";
				txSql += " where id="+idStr+" and txno="+String.valueOf(txnoIndex+1);
				if (cc > 0) txSql += " and cc="+String.valueOf(cc);
				sendStr += (char)1+txSql+(char)2;
			}
		}
		sendStr = App.sendDatabase(sendStr);
		// Answer 0 is checked before the edit timestamps are updated and answer 1 afterwards;
		// either error stops the method before the reload.
		String answer = db.extractSqlAnswer(sendStr,0);
		if (db.ERROR(answer, true, answer)) return;

		if (mIdPanel.upddTime) mIdPanel.update_dTime();
		mTxPanel.update_fTime(mTxTab.getSelectedIndex()+1);

		answer = db.extractSqlAnswer(sendStr,1);
		if (db.ERROR(answer, true,answer)) return;
		// Reloads all data so the new cc values are used by the next save.
		mDataDesc.getData();
		showData();
	}

	private void adjustNoTxTabs(int cur, int tot) {
		// The listener is detached while tabs are rebuilt, so removeAll and setSelectedIndex do
		// not trigger stateChanged's save-and-switch logic.
		mTxTab.removeChangeListener(this);
		mTxTab.removeAll();
		if (tot > 0) {
			for (int i=0;i<tot;i++) {
				// Tabs are empty placeholders; only the selected one gets the shared mTxPanel.
				// Example: cur=2, tot=3 gives Tx1..Tx3 with Tx2 holding the panel. With tot=0, a
				// single blank tab holds it.
				mTxTab.addTab("Tx"+String.valueOf(i+1),null,null,"");
			}
		}
		else mTxTab.addTab("",null,mTxPanel,"");
		if (cur > 0) {
			mTxTab.setSelectedIndex(cur-1);
			mTxTab.setComponentAt(cur-1, mTxPanel);
		}		
		mTxTab.addChangeListener(this);
	}

	public void makeGUI() {
		super.makeGUI();
		Font f9 = App.mF9;
		// The menu is built here but is added to the menu bar only in enter.
		flikMenu = new JMenu(getText(1));
		flikMenu.setFont(f9);

		mMPatNewTxItem = Menus.makeMenuItem(getText(50), false, flikMenu, this);
		flikMenu.addSeparator();
		mNewCompItem = Menus.makeMenuItem(getText(51), false, flikMenu, this);
		mNewRejItem = Menus.makeMenuItem(getText(52), false, flikMenu, this);
		flikMenu.addSeparator();
		saveItem = Menus.makeMenuItem(App.localize(R_string.R.SAVE), false, flikMenu, this);
		saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		int y0 = 0, x0 = 0;
		add(mIdPanel = new TxRecIdPanel(this, x0+15, y0+15));

		int x = x0+15;
		int y = mIdPanel.getY()+mIdPanel.getHeight();
		mTxTab = rasDB.makeJTabbedPane(x, y, 1050, 500, f9, this);
		mTxTab.addTab("",mTxPanel = new LungTxPanel(this));

		// The preferred size covers the tab strip plus a 30-pixel margin, so the enclosing
		// rasScrollPane can scroll to all of it.
		this.setPreferredSize(new Dimension(mTxTab.getX()+mTxTab.getWidth(), mTxTab.getY()+mTxTab.getHeight()+30));
		mAppTab.addTab(getText(1),null, new rasScrollPane(this),"");
		mAppTab.setSelectedIndex(mAppTab.getTabCount()-1);

		mComplDialog = new TxComplicationDialog(this, App.PANEL.LUTXRECIPIENT);
		mRejDialog = new TxRejectionDialog(this, App.PANEL.LUTXRECIPIENT);
		// Set last, after the dialogs exist.
		isInit = true;
	}

	public void dimGUI(boolean dim) {
		super.dimGUI(!dim);
		mIdPanel.dimGUI(dim);

		// Save is enabled only when the panel is not dimmed and the select privilege is held.
		saveItem.setEnabled(!dim && App.privileges.maySelect(PRIVILEGES.PRIV_NJURTX));
	}

	public void clearGUI() {
		curId = "";
		super.clearGUI();
		mIdPanel.clearGUI();
	}

	/**
	 * Gets the localized text for the given text number.
	 *
	 * @param z the text number
	 * @return the text, or an empty string if unknown
	 */
	public static String getText(int z) {
		// Any language other than "SWE" gets English; unknown numbers give "".
		String lang = App.langStr;
		switch (z) {
		case 1:
			if (lang.equals("SWE")) return "Lungrecipient";
			return "Lung recipient";
		case 50:
			if (lang.equals("SWE")) return "Ny transplantation";
			return "New transplantation";
		case 51:
			if (lang.equals("SWE")) return "Ny komplikation/SAE";
			return "New complication/SAE";
		case 52:
			if (lang.equals("SWE")) return "Ny rejektion";
			return "New rejection";
		}
		return "";
	}

	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		// The base class handles the event first; then the source picks the action. The
		// complication and rejection dialogs open for the current patient and curTxno.
		if (e.getSource() == saveItem) saveData();
		else if (e.getSource() == mMPatNewTxItem) insNewTx();
		else if (e.getSource() == mNewCompItem) mComplDialog.initW(curId, String.valueOf(curTxno),mIdPanel.curIdStr, true);
		else if (e.getSource() == mNewRejItem) mRejDialog.initW(curId, String.valueOf(curTxno),mIdPanel.curIdStr);
	}

	public void itemStateChanged(ItemEvent e) {
		if (isInit && e.getStateChange() == ItemEvent.SELECTED) return;
	}

	public void stateChanged(ChangeEvent e) {
		if (e.getSource() == mTxTab) {
			// Both dialogs are closed because they refer to the transplant being left.
			mComplDialog.setClosed();
			mRejDialog.setClosed();

			// Pending edits belong to the transplant being left: curTxno still holds its number
			// here. Example: moving from Tx2 to Tx3 updates txno=2 and only then sets curTxno to
			// 3.
			String txSql = mTxPanel.updateTxData();
			// The update runs only if there are edits and the user agrees in the save dialog;
			// otherwise the edits are not written before the switch.
			if (txSql.length() > 0 && App.saveDialog.askSave(txSql)) {
				txSql = "update "+App.getDB()+".dbo.lung_tx set "+txSql;
				txSql += iSmartApp.addUserTimeCc();
				txSql += " where id="+curId+" and txno="+String.valueOf(curTxno);
				txSql = App.sendDatabase(txSql);
				db.ERROR(txSql, true, txSql);
				mTxPanel.update_fTime(curTxno);
				getDataDesc().refreshChildData("lung_tx");
			}
			// The tab index maps to txno index+1, matching the txno ordering of the child rows.
			curTxno = mTxTab.getSelectedIndex()+1;
			mTxPanel.showTxData(curTxno);
		}
	}
}
