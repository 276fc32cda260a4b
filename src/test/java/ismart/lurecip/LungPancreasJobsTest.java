package ismart.lurecip;

import static ismart.TestSession.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import ismart.app.App;
import ismart.coord.AdPanelBas;
import ismart.tx.TxDonKopplingDialog;
import ismart.tx.TxRecIdPanel;
import obdeRio.rasScrollPane;
import obdeRio.rasTidpunkt;
import obdeRio.rasTxDateInputDialog;

/** Lung and pancreas recipient records, each from its menu item. Needs Xvfb and stubs/bin first on PATH. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class LungPancreasJobsTest {
	static final int DONOR = 900;

	@BeforeAll
	static void up() throws Exception {
		start("MA");
		sql("insert into PU.smart_koder (kat,subkat,kod,ntext,idx) values (5,-1,'1','Malm\u00f6',1),(14,-1,'S','Simulect',1),(15,2,'T','Tacrolimus',1)");
		sql("insert into PU.smart_koder (kat,subkat,kod,ntext,idx) values (6,1,'3','Njursvikt',1),(6,2,'3','Lungsvikt',2)"); // one loss-cause code, kidney and lung
		// a deceased donor whose donation is done (status 8)
		sql("insert into PU.unique_id (uid,birthdate,code1,mode) values (?,'1964-04-04','1234',1)", DONOR);
		sql("insert into PU.ddonor_bas (id,status,ownerDB,age,blgr,kon,cc,pcc,opcc,iva_cc,tptcc,doccc,kcc,tcc) values (?,8,'MA',60,'A','M',1,1,1,1,1,1,1,1)", DONOR);
		login("JNNNJNNNN", "njf:JJJJcdn:JJJJ");
	}

	static Object last() throws Exception {
		Object[] o = new Object[1];
		edt(() -> {
			Component c = App.mApp.mAppTab.getComponentAt(App.mApp.mAppTab.getTabCount() - 1);
			o[0] = c instanceof rasScrollPane ? ((rasScrollPane) c).getViewport().getView() : c;
		});
		return o[0];
	}

	/** Opens a recipient tab by its menu item, types a new personnummer and answers "Ja" to the new identity. */
	static TxRecIdPanel recipient(AbstractButton item, String bdate, String code) throws Exception {
		Object o = last();
		SwingUtilities.invokeLater(item::doClick);
		await(() -> { try { return last() != o; } catch (Exception e) { return false; } });
		TxRecIdPanel p = field(last(), "mIdPanel");
		answers.add("Ja");
		typeId(p, bdate, code);
		await(() -> p.mPid.curId.length() > 0);
		return p;
	}

	/** Types a personnummer into the id panel. */
	static void typeId(TxRecIdPanel p, String bdate, String code) throws Exception {
		edt(() -> {
			type((JTextField) p.mPid.getComponent(1), bdate);
			type((JTextField) p.mPid.getComponent(2), code);
		});
	}

	/** The recipient menu's "new transplantation" with this date in the date dialog. */
	static void newTx(AbstractButton item, String date) throws Exception {
		SwingUtilities.invokeLater(item::doClick);
		rasTxDateInputDialog d = window(rasTxDateInputDialog.class);
		edt(() -> {
			find(d, rasTidpunkt.class, null).mDag.setText(date);
			find(d, AbstractButton.class, "Spara").doClick();
		});
		await(() -> !d.isShowing());
		edt(() -> {});
	}

	@Test
	@Order(1)
	void lungRecipient() throws Exception {
		recipient(App.mMenus.lutxrecItem, "19700303", "3458");
		LuTxRecipPanel p = (LuTxRecipPanel) last();
		int id = Integer.parseInt(p.curId);
		newTx(p.mMPatNewTxItem, "2024-05-02");
		assertEquals(java.sql.Date.valueOf("2024-05-02"), value("select txDate from MA.lung_tx where id=? and txno=1", id));
		// double lungs, cold ischaemia 5 h 20 min typed: no donor yet, so the typed time is kept over the calculated one
		answers.add("Inmatade data");
		answers.add(JOptionPane.YES_OPTION);
		edt(() -> {
			p.mTxPanel.mTxenh.setSelectedItem("Malm\u00f6");
			p.mTxPanel.mDubbelLung.setSelected(true);
			p.mTxPanel.mIsH.setText("5");
			p.mTxPanel.mIsM.setText("20");
			p.saveItem.doClick();
		});
		assertEquals(List.of(1, "J", 320), List.of(value("select tpOrt from MA.lung_tx where id=?", id),
				value("select dLung from MA.lung_tx where id=?", id), value("select istid_lung from MA.lung_tx where id=?", id)));
		// link to the deceased donor: the dialog asks for the donor's tab, opened from the coordination overview
		edt(p.mTxPanel.mDonBut::doClick);
		TxDonKopplingDialog k = window(TxDonKopplingDialog.class);
		SwingUtilities.invokeLater(App.mMenus.koordItem2::doClick);
		await(() -> { try { return last() instanceof ismart.coord.AD_Table_Panel; } catch (Exception e) { return false; } });
		Object tab = last();
		SwingUtilities.invokeLater(() -> {
			javax.swing.JComboBox<?> c = field(tab, "mListChoice");
			c.setSelectedIndex(1); // Donation klar
			JTable t = field(tab, "mListTable");
			t.setRowSelectionInterval(0, 0);
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		});
		await(() -> { try { return last() instanceof AdPanelBas; } catch (Exception e) { return false; } });
		answers.add(" 1");
		edt(() -> find(k, AbstractButton.class, "Koppla").doClick());
		assertEquals(List.of(DONOR, 60), List.of(value("select donId from MA.lung_tx where id=?", id), value("select donAge from MA.lung_tx where id=?", id)));
		assertEquals(id, value("select lung1 from PU.ddonor_bas where id=?", DONOR));
		assertTrue(messages.contains("Skall koppling etableras mellan 19700303-3458 ,  och donatorn 19640404-1234    "), messages.toString());
		sql("update MA.lung_tx set lossDate='2024-09-01', lossCause=3 where id=?", id);
		// Sökningar/lista for lungs lists the transplantation and opens it again; leaving the donor's tab asks to save it
		SwingUtilities.invokeLater(App.mMenus.ntxadminItem::doClick);
		obdeRio.SaveDialog sd = window(obdeRio.SaveDialog.class);
		edt(() -> find(sd, AbstractButton.class, "Avbryt").doClick());
		await(() -> { try { return last() instanceof ismart.nrecip.NjurTxAdmin; } catch (Exception e) { return false; } });
		Object a = last();
		JTable t = field(a, "mNTxList");
		edt(() -> {
			((javax.swing.JComboBox<?>) field(a, "mTxOrgan")).setSelectedIndex(2);
			ismart.nrecip.NjurTxAdmin.fItem1.doClick();
			assertEquals(List.of("19700303-3458", "2024-05-02"), List.of(t.getValueAt(0, 0), t.getValueAt(0, 3)));
			t.setRowSelectionInterval(0, 0);
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		});
		LuTxRecipPanel q = (LuTxRecipPanel) last();
		assertEquals(List.of(String.valueOf(id), 1, "5", "Lungsvikt"), List.of(q.curId, q.curTxno, q.mTxPanel.mIsH.getText(), q.mTxPanel.mLossCause.getSelectedItem()));
		// graft complication code 1 is "Urinlackage" for kidney, "Anastomosstenos" for lung (and kidney's 2): saved, listed and shown as the lung's
		sql("insert into PU.smart_koder (kat,subkat,kod,ntext,idx) values (10,1,'1','Urinlackage',1),(10,1,'2','Anastomosstenos',1),(10,2,'1','Anastomosstenos',2)");
		ismart.tx.TxComplicationDialog c = q.mComplDialog;
		edt(() -> { // codes read again, and the type list with them: another category, then the new complication's
			ismart.admin.CodeSystemPanel.getCodeData();
			((javax.swing.JComboBox<?>) field(c, "mKat")).setSelectedIndex(1);
			q.mNewCompItem.doClick();
		});
		JTable ct = q.mTxPanel.mTxComplications;
		answers.add(JOptionPane.YES_OPTION);
		edt(() -> {
			find(c, rasTidpunkt.class, null).mDag.setText("2024-06-01");
			((javax.swing.JComboBox<?>) field(c, "mTyp")).setSelectedItem("Anastomosstenos");
			((AbstractButton) field(c, "mOK")).doClick();
			ct.setRowSelectionInterval(0, 0);
			ct.dispatchEvent(new MouseEvent(ct, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		});
		assertEquals(List.of(1, "Anastomosstenos", "Anastomosstenos"), List.of(value("select typ from MA.smart_comp where id=? and organ='U'", id),
				ct.getValueAt(0, 1), ((javax.swing.JComboBox<?>) field(c, "mTyp")).getSelectedItem()));
		// another patient, new, without transplantation: none of this one's complications, the titles without counts
		TxRecIdPanel ip = field(q, "mIdPanel");
		answers.add("Ja");
		typeId(ip, "19710101", "2347");
		await(() -> !q.curId.equals(String.valueOf(id)));
		assertEquals(List.of(0, LungTxPanel.getText(100), LungTxPanel.getText(101)), List.of(ct.getRowCount(), q.mTxPanel.mRejCompTab.getTitleAt(0), q.mTxPanel.mRejCompTab.getTitleAt(1)));
		typeId(ip, "19700303", "3458");
		// transplantation numbers out of step (one tx, numbered 2): no new one
		sql("update MA.lung_tx set txno=2 where id=?", id);
		messages.clear();
		SwingUtilities.invokeLater(q.mMPatNewTxItem::doClick);
		await(() -> !messages.isEmpty());
		assertEquals(List.of("Tidigare transplantationer st\u00e4mmer inte, kontakta administrat\u00f6r"), messages);
	}

	@Test
	@Order(2)
	void pancreasRecipient() throws Exception {
		recipient(App.mMenus.patxrecItem, "19800404", "4569");
		ismart.parecip.PaTxRecipPanel p = (ismart.parecip.PaTxRecipPanel) last();
		int id = Integer.parseInt(p.curId);
		sql("insert into MA.smart_tx (id,txno,txDate,cc) values (?,1,'2024-06-10',1)", id); // the kidney of the same operation
		newTx(p.mMPatNewTxItem, "2024-06-10");
		AbstractButton spk = ((AbstractButton[]) field(p.mTxPanel, "mBCBtyp"))[0], kidney = field(p.mTxPanel, "mOpenKidney");
		answers.add(JOptionPane.YES_OPTION);
		edt(() -> {
			spk.setSelected(true);
			p.saveItem.doClick();
		});
		assertEquals("SPK", value("select bcbTyp from MA.pancreas_tx where id=? and txno=1", id));
		// operation data: one artery, TEA, cold ischaemia 8 h 15 min
		edt(((AbstractButton) field(p.mTxPanel, "mOpData"))::doClick);
		List<JTextField> f = all(p.mOpDialog.getContentPane(), JTextField.class);
		answers.add(JOptionPane.YES_OPTION);
		edt(() -> {
			f.get(0).setText("1");
			f.get(1).setText("8");
			f.get(2).setText("15");
			find(p.mOpDialog, AbstractButton.class, "TEA").doClick();
			find(p.mOpDialog, AbstractButton.class, App.localize(obderio.R_string.R.SAVE)).doClick();
		});
		assertEquals(List.of(1, 495, "J"), List.of(value("select noArt from MA.pancreas_tx where id=?", id),
				value("select istid_pancr from MA.pancreas_tx where id=?", id), value("select TEA from MA.pancreas_tx where id=?", id)));
		// initial immunosuppression
		edt(((AbstractButton) field(p.mTxPanel, "mBasimmData"))::doClick);
		answers.add(JOptionPane.YES_OPTION);
		edt(() -> {
			java.awt.Container c = p.mBasimmDialog.getContentPane();
			all(c, javax.swing.JComboBox.class).get(0).setSelectedItem("Simulect");
			all(c.getComponent(1), javax.swing.JComboBox.class).get(0).setSelectedItem("Tacrolimus");
			find(c, AbstractButton.class, App.localize(obderio.R_string.R.SAVE)).doClick();
		});
		assertEquals(List.of("S", "T:"), List.of(value("select iniInduk from MA.pancreas_tx where id=?", id), value("select iniBasal from MA.pancreas_tx where id=?", id)));
		// another patient typed in the id panel, with two transplantations, then this one (one) again: each opens on its own last
		sql("insert into PU.unique_id (uid,birthdate,code1,mode) values (901,'1975-05-05','1230',1)");
		sql("insert into MA.smart_id (id,cc) values (901,1)");
		sql("insert into MA.pancreas_tx (id,txno,cc) values (901,1,1),(901,2,1)");
		TxRecIdPanel ip = field(p, "mIdPanel");
		typeId(ip, "19750505", "1230");
		assertEquals(List.of("901", 2), List.of(p.curId, p.curTxno));
		// with a complication of pancreas code 6, listed by the pancreas's text, not the lung's (sorted first)
		sql("insert into PU.smart_koder (kat,subkat,kod,ntext,idx) values (10,2,'6','Bronkstenos',0),(10,3,'6','Pankreatit',1)");
		sql("insert into MA.smart_comp (id,txno,date,cc,kat,typ,organ) values (?,1,'2024-07-01',1,1,6,'P')", id);
		edt(ismart.admin.CodeSystemPanel::getCodeData);
		typeId(ip, "19800404", "4569");
		assertEquals(List.of(String.valueOf(id), 1, "Pankreatit"), List.of(p.curId, p.curTxno, ((JTable) field(p.mTxPanel, "mTxComplications")).getValueAt(0, 1)));
		// SPK: the kidney transplantation of the same day opens in its own tab
		edt(kidney::doClick);
		ismart.nrecip.NjTxRecipPanel k = (ismart.nrecip.NjTxRecipPanel) last();
		assertEquals(List.of(String.valueOf(id), 1), List.of(k.curId, k.curTxno));
		// skriv ut alla data: the identity block and the transplantation
		SwingUtilities.invokeLater(p.mMPatPrintItem::doClick);
		obdeRio.rasHtmlViewer v = window(obdeRio.rasHtmlViewer.class);
		edt(() -> {
			String s = find(v, javax.swing.JEditorPane.class, null).getText();
			assertTrue(s.contains("19800404-4569") && s.contains("Transplantation 1") && s.contains("2024-06-10"), s);
			v.dispose();
		});
		// a follow-up of the working graft, then the transplantation date corrected: the follow-up is the last one
		sql("insert into MA.smart_fu_is (id,txno,date,cc) values (?,1,'2024-07-01',1)", id);
		answers.add(JOptionPane.YES_OPTION);
		edt(() -> {
			((rasTidpunkt) field(p.mTxPanel, "mTxdate")).mDag.setText("2024-06-09");
			p.saveItem.doClick();
		});
		assertEquals(java.sql.Date.valueOf("2024-07-01"), value("select lastFU from MA.pancreas_tx where id=? and txno=1", id));
		// blockera kvalitetsregister: on the pancreas transplantation, which the pancreas panel and lists read
		answers.add(JOptionPane.YES_OPTION);
		edt(p.mMPatBlockRegItem::doClick);
		assertEquals("J", value("select regblock from MA.pancreas_tx where id=? and txno=1", id));
	}
}
