package ismart.nrecip;

import static ismart.TestSession.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import ismart.app.App;
import ismart.ldonor.LDnjure;
import obdeRio.rasTidpunkt;
import obdeRio.rasTxDateInputDialog;

/**
 * Kidney recipient jobs on one recipient, in order: record, transplantation, round notes, lists, antibodies,
 * registry block. Needs Xvfb and stubs/bin first on PATH, as LoginThreadTest.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RecipientJobsTest {
	static NjTxRecipPanel rec;
	static NjurTxAdmin adm;
	static int id;

	@BeforeAll
	static void up() throws Exception {
		start("MA");
		// code lists the screens offer: tx unit (5), induction drug (14), basal drug (15)
		sql("insert into PU.smart_koder (kat,subkat,kod,ntext,idx) values (5,-1,'1','Malm\u00f6',1),(14,-1,'S','Simulect',1),(15,2,'T','Tacrolimus',1)");
		login("JNNNJNNNN", "njf:JJJJldu:JJJJ");
	}

	/** Types a personnummer into the PersonId of a new tab opened by item; answers "Ja" to a new identity. */
	static Object person(AbstractButton item, String bdate, String code) throws Exception {
		Object o = last();
		SwingUtilities.invokeLater(item::doClick);
		await(() -> last() != o);
		Object p = last();
		obdeRio.PersonId d = p instanceof NjTxRecipPanel r ? r.mIdPanel.mPid : ((LDnjure) p).mPid;
		answers.add("Ja");
		edt(() -> {
			type((JTextField) d.getComponent(1), bdate);
			type((JTextField) d.getComponent(2), code);
		});
		await(() -> d.curId.length() > 0);
		return p;
	}

	static Object tx(String col) {
		return value("select " + col + " from MA.smart_tx where id=? and txno=1", id);
	}

	@Test
	@Order(1)
	void newRecipientAndXml() throws Exception {
		rec = (NjTxRecipPanel) person(App.mMenus.ntxrecItem, "19500101", "1237");
		id = Integer.parseInt(rec.curId);
		assertEquals("M", value("select sex from MA.smart_id where id=?", id));
		answers.add(JOptionPane.YES_OPTION);
		edt(() -> {
			rec.mIdPanel.mIdEnamn.setText("Njursson");
			rec.mIdPanel.mIdFnamn.setText("Nils");
			rec.saveItem.doClick();
		});
		assertEquals("Njursson", value("select enamn from MA.smart_id where id=?", id));
		answers.add(JOptionPane.YES_OPTION); // "Spara data som xml-fil?"
		File x = home.resolve("NJTX" + id + ".xml").toFile();
		SwingUtilities.invokeLater(rec.xmlItem::doClick);
		fileDialog(x.getPath());
		await(() -> String.valueOf(read(x.toPath())).contains("<enamn desc=\"EFTERNAMN\">Njursson</enamn>"));
	}

	@Test
	@Order(2)
	void transplantationDonorOpImmunosuppression() throws Exception {
		SwingUtilities.invokeLater(rec.mMPatNewTxItem::doClick);
		rasTxDateInputDialog dd = window(rasTxDateInputDialog.class);
		edt(() -> {
			find(dd, rasTidpunkt.class, null).mDag.setText("2024-03-01");
			find(dd, AbstractButton.class, "Spara").doClick();
		});
		await(() -> rec.curTxno == 1);
		assertEquals(java.sql.Date.valueOf("2024-03-01"), tx("txDate"));
		sql("insert into PU.HLAtype (id,A1,A2,B1,B2,DR1,DR2) values (?,'1','2','7','8','4','15')", id); // typed by the lab
		answers.add(JOptionPane.YES_OPTION);
		edt(() -> {
			rec.mTxPanel.mLD.setSelected(true);
			rec.mTxPanel.mTxenh.setSelectedItem("Malm\u00f6");
			rec.saveItem.doClick();
		});
		assertEquals("LD", tx("tpTyp"));
		// the living donor opened in its own tab, HLA typed: A 1,3 (one mismatch), B 7 homozygous (none), DR 13,4 (one)
		LDnjure d = (LDnjure) person(App.mMenus.nldItem, "19600202", "2348");
		sql("insert into PU.HLAtype (id,A1,A2,B1,B2,DR1,DR2) values (?,'01','3','7','07','13','4')", d.curId);
		SwingUtilities.invokeLater(() -> App.mApp.mAppTab.setSelectedIndex(App.mApp.mAppTab.getTabCount() - 2));
		obdeRio.SaveDialog sd = window(obdeRio.SaveDialog.class); // leaving the new donor's tab asks to save its defaults
		edt(() -> find(sd, AbstractButton.class, "Avbryt").doClick());
		edt(() -> rec.mTxPanel.mDonBut.doClick());
		ismart.tx.TxDonKopplingDialog k = window(ismart.tx.TxDonKopplingDialog.class);
		answers.add(JOptionPane.YES_OPTION);
		edt(() -> find(k, AbstractButton.class, "Koppla").doClick());
		assertEquals(Integer.valueOf(d.curId), tx("donId"));
		assertEquals(id, value("select txid from MA.ldonor_bas where id=?", d.curId));
		assertEquals(List.of(1, 0, 1), List.of(tx("mHLA_A"), tx("mHLA_B"), tx("mHLA_DR")));
		assertNull(tx("mHLA_DQ"));
		// operation data: 2 arteries, vascular reconstruction, cold ischaemia 12 h 30 min
		edt(() -> rec.mTxPanel.mOpData.doClick());
		List<JTextField> f = all(rec.mOpDialog.getContentPane(), JTextField.class);
		answers.add(JOptionPane.YES_OPTION);
		edt(() -> {
			f.get(0).setText("2");
			f.get(1).setText("12");
			f.get(2).setText("30");
			find(rec.mOpDialog, AbstractButton.class, NjTxOpDialog.getText(6)).doClick();
			find(rec.mOpDialog, AbstractButton.class, App.localize(obderio.R_string.R.SAVE)).doClick();
		});
		assertEquals(List.of(2, 750, "J"), List.of(tx("noArt"), tx("istid_njure"), tx("vaskRek")));
		// basal immunosuppression: Simulect 2 doses, Tacrolimus
		edt(() -> rec.mTxPanel.mBasimmData.doClick());
		answers.add(JOptionPane.YES_OPTION);
		edt(() -> {
			Container c = rec.mBasimmDialog.getContentPane();
			find(c, JComboBox.class, null).setSelectedItem("Simulect");
			all(c, JTextField.class).get(0).setText("2");
			all(c.getComponent(1), JComboBox.class).get(0).setSelectedItem("Tacrolimus");
			find(c, AbstractButton.class, App.localize(obderio.R_string.R.SAVE)).doClick();
		});
		assertEquals(List.of("S", 2, "T:"), List.of(tx("iniInduk"), tx("indDos1"), tx("iniBasal")));
	}

	@Test
	@Order(3)
	void roundNotes() throws Exception {
		edt(() -> rec.mTxPanel.mTprondBut.doClick());
		NjTxTpRondDialog r = rec.mTxPanel.mTxRondW;
		answers.add(JOptionPane.YES_OPTION);
		edt(() -> {
			r.mNew.doClick();
			r.mAsk.setText("Stigande krea?");
			r.mSave.doClick();
		});
		assertEquals("J", tx("toRond"));
		assertEquals(1, r.datesModel.size());
		// the answer at unit mast, with an action, taken off the round
		answers.add(JOptionPane.YES_OPTION);
		edt(() -> {
			r.mRondDates.setSelectedIndex(0);
			r.mAnswer.setText("Biopsi");
			r.mAction.setSelectedIndex(5);
			r.mEnd.setSelected(true);
			r.mSave.doClick();
		});
		assertEquals("N", tx("toRond"));
		assertTrue(((String) tx("tprond")).endsWith("Stigande krea?\u0004Biopsi\u00045\u0004"), (String) tx("tprond"));
		assertEquals(2, tx("rcc"));
		edt(r::setClosed);
	}

	/** A recipient with one kidney tx at MA (tpOrt 1), entered directly. */
	static void seedTx(String bdate, String name, String txDate, String lastFU, String graftLoss, String kontroll) throws Exception {
		int u = ((Number) value("select uid from final table (insert into PU.unique_id (birthdate,code1,mode) values (?,'1234',1))", bdate)).intValue();
		sql("insert into MA.smart_id (id,enamn,cc) values (?,?,1)", u, name);
		sql("insert into MA.smart_tx (id,txno,txDate,tpOrt,lastFU,graftLoss,kontroll,cc) values (?,1,?,1,?,?,?,1)", u, txDate, lastFU, graftLoss, kontroll);
	}

	static List<Object> names(NjurTxAdmin a, Runnable r) throws Exception {
		List<Object> l = new ArrayList<>();
		edt(() -> {
			r.run();
			for (int i = 0; i < a.mNTxList.getRowCount(); i++)
				l.add(a.mNTxList.getValueAt(i, 1));
		});
		return l;
	}

	@Test
	@Order(4)
	void listsAndChecks() throws Exception {
		seedTx("1961-01-01", "Bsson", "2024-05-01", java.time.LocalDate.now().minusDays(30).toString(), null, "JNNN");
		seedTx("1962-01-01", "Csson", "2024-02-01", "2024-04-01", "J", null);
		sql("update MA.smart_tx set lastFU='2024-06-01' where id=?", id);
		SwingUtilities.invokeLater(App.mMenus.ntxadminItem::doClick);
		await(() -> last() instanceof NjurTxAdmin);
		NjurTxAdmin a = adm = (NjurTxAdmin) last();
		assertEquals(List.of("Csson", "Njursson", "Bsson"), names(a, NjurTxAdmin.fItem1::doClick));
		// 12 months: last follow-up over a year ago and the graft working
		assertEquals(List.of("Njursson"), names(a, NjurTxAdmin.fItem2::doClick));
		// incomplete data of 2024: not checked complete
		AbstractButton y2024 = find(NjurTxAdmin.checkMenu.getPopupMenu(), AbstractButton.class, "2024");
		assertEquals(List.of("Csson", "Njursson"), names(a, y2024::doClick));
		// the recipient's own check lists what is missing, then marks the record complete
		edt(() -> App.mApp.mAppTab.setSelectedIndex(App.mApp.mAppTab.getTabCount() - 3));
		edt(rec.itemKontroll::doClick);
		obdeRio.TextInputDialog t = window(obdeRio.TextInputDialog.class);
		assertEquals("Donatorns \u00e5lder saknas\nBlodgrupp saknas\nKorstest (CDC) saknas\nPRA saknas\nMismatch HLA-DQ saknas\nInfo om funktionsstart saknas\n",
				find(t, javax.swing.JTextArea.class, null).getText());
		edt(t::dispose);
		sql("update MA.smart_tx set donAge=52 where id=?", id); // the donor's age at donation
		answers.add(JOptionPane.YES_OPTION);
		edt(() -> {
			rec.mImmunPanel.mBlgr.setSelectedItem("A");
			rec.mImmunPanel.mXtest.setSelectedIndex(1);
			rec.mImmunPanel.mPRA.setSelectedIndex(1);
			rec.mTxPanel.mOnsetDay.setText("1");
			rec.mTxPanel.mHLA_DQmm.setText("0");
			rec.saveItem.doClick();
		});
		messages.clear();
		edt(rec.itemKontroll::doClick);
		assertEquals(List.of("Data kompletta"), messages);
		assertEquals("JNNN", tx("kontroll"));
		edt(() -> App.mApp.mAppTab.setSelectedIndex(App.mApp.mAppTab.getTabCount() - 1));
		assertEquals(List.of("Csson"), names(a, y2024::doClick));
	}

	@Test
	@Order(5)
	void fusionDsaAndStep() throws Exception {
		// Luminex single antigen results as the Fusion import stores them (bead#specificity#MFI;), a year apart
		String day = java.time.LocalDate.now().minusDays(10).toString(), old = java.time.LocalDate.now().minusYears(1).toString();
		sql("insert into MA.smart_fusion (id,date,sampleId,type,beads) values (?,?,'S1','LS1',?),(?,?,'S0','LS1',?),(?,?,'S1','LS2',?)",
				id, day, "1##50.0;2##9000.0;3#A*01:01#5200.0;4#A*01:02#3000.0;5#B*07:02#1500.0;6#B*07:05#400.0;",
				id, old, "1##40.0;2##8000.0;3#A*01:01#500.0;4#B*07:02#2500.0;5#B*07:05#2600.0;",
				id, day, "1##30.0;2##7000.0;3#DRB1*13:01#200.0;4#DQA1*01:01,DQB1*05:01#2500.0;");
		edt(rec.mImmunPanel.mTxFusionBut::doClick);
		FusionDialog f = window(FusionDialog.class);
		javax.swing.JList<String> results = field(f, "mResultList");
		JComboBox<String> pos = field(f, "mPosGenList"), noAcc = field(f, "mNoAccGen"), acc = field(f, "mAccGen");
		List<Object> r = new ArrayList<>();
		edt(() -> {
			assertEquals(3, ((javax.swing.JList<?>) field(f, "mLSList")).getModel().getSize());
			assertEquals(List.of("A*01:01", "A*01:02", "DQA1*01:01", "DQB1*05:01"), List.of(pos.getItemAt(0), pos.getItemAt(1), pos.getItemAt(2), pos.getItemAt(3)));
			((JComboBox<?>) field(f, "mDonList")).setSelectedIndex(1); // the linked donor of tx 1
			((AbstractButton) field(f, "mAnalyze")).doClick();
			for (int i = 0; i < results.getModel().getSize(); i++)
				r.add(results.getModel().getElementAt(i));
			results.setSelectedIndex(1);
			results.dispatchEvent(new java.awt.event.MouseEvent(results, java.awt.event.MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
		});
		assertEquals(List.of("A*01:  DSA mfi=4100 n=2 (nytillkomna)",
				"B*07:  M\u00f6jliga DSA (subtypning b\u00f6r \u00f6verv\u00e4gas) mfi=950 n=2 pos n=1 Tidigare DSA max mfi=2550",
				"DRB1*13:  Inga DSA mfi=200 n=1"), r);
		assertEquals(List.of(2550, 950), find(f, DSAGraf.class, null).grafData); // B*07 mean MFI, oldest first
		ismart.tx.nHLA rh = field(f, "mHLApanel"), dh = field(f, "mDonHLApanel"); // both typings seen, not clipped by an unsized panel
		await(() -> java.util.stream.Stream.of(rh, dh).allMatch(h -> h.mHLAtxt.getWidth() > 0 && new java.awt.Rectangle(h.getSize()).contains(h.mHLAtxt.getBounds()))
				&& rh.mHLAtxt.getText().contains("<B>A*</B>1,2") && dh.mHLAtxt.getText().contains("<B>A*</B>01,3"));
		for (Object[] h : List.of(new Object[] { rh, id }, new Object[] { dh, tx("donId") })) { // each HLA button: its typing, read-only
			edt(((ismart.tx.nHLA) h[0]).mHLA::doClick);
			java.awt.Window d = field(h[0], "mHLAdp");
			edt(() -> {
				assertEquals(List.of("Id = " + h[1], true, false), List.of(((javax.swing.JLabel) field(d, "nIdStr")).getText(), d.isShowing(),
						((java.awt.Component) field(d, "mSave")).isEnabled()));
				d.dispatchEvent(new java.awt.event.WindowEvent(d, java.awt.event.WindowEvent.WINDOW_CLOSING));
			});
		}
		sql("update PU.HLAtype set A2='01:02' where id=?", tx("donId")); // an allele as the HLA dialog stores it
		edt(((AbstractButton) field(f, "mAnalyze"))::doClick);
		edt(() -> assertEquals("A*01:02:  DSA mfi=3000 n=1 (nytillkomna)", results.getModel().getElementAt(1)));
		// STEP: antibodies against A*01:02 allowed, against B*08:01 not, A*11:01 acceptable; a typed antigen must be a genotype
		edt(() -> {
			pos.setSelectedItem("A*01:02");
			find(f, AbstractButton.class, "-").doClick();
			noAcc.setSelectedItem("B*08:01");
			find(f, AbstractButton.class, "+").doClick();
			acc.setSelectedItem("B8");
			((AbstractButton) field(f, "mPermAdd")).doClick();
			acc.setSelectedItem("A*11:01");
			((AbstractButton) field(f, "mPermAdd")).doClick();
		});
		assertEquals(List.of("A*01:02#", "B*08:01#", "A*11:01#"), List.of(value("select StepDoAcc from MA.njtx_step where id=?", id),
				value("select StepNoAcc from MA.njtx_step where id=?", id), value("select StepAccGen from MA.njtx_step where id=?", id)));
		assertTrue(messages.contains("Felaktigt genformat"));
		// a labscreen without its positive control's MFI, or without beads: painted without bars
		LabScreenGraf g = field(f, "mLSgraf");
		for (String beads : new String[] { "1##50.0;2##;3#A*01:01#5200.0;", "" })
			edt(() -> {
				g.setData(beads);
				g.paint(new java.awt.image.BufferedImage(700, 183, java.awt.image.BufferedImage.TYPE_INT_RGB).getGraphics());
				assertTrue(g.grafData.isEmpty());
			});
		edt(f::dispose);
	}

	@Test
	@Order(6)
	void blockQualityRegistry() throws Exception {
		answers.add(JOptionPane.YES_OPTION);
		edt(rec.mMPatBlockRegItem::doClick);
		assertEquals("J", tx("regblock"));
		assertEquals(List.of("Csson", "Bsson"), names(adm, NjurTxAdmin.fItem1::doClick)); // blocked records leave the lists
	}

	/** Mismatches per locus: donor broad antigens the recipient lacks, genomic typing before serologic, -1 untyped. */
	@Test
	@Order(7)
	void hlaMismatchCounting() {
		java.util.Hashtable<String, String> r = new java.util.Hashtable<>(java.util.Map.of("A1", "02:01", "A2", "24:02", "B1", "21"));
		java.util.Hashtable<String, String> d = new java.util.Hashtable<>(java.util.Map.of("seroA1", "2", "A2", "3", "B1", "40:05", "seroB2", "51"));
		assertEquals(1, ismart.tx.nHLA.checkMM_onelocus("A", r, d)); // 2 shared with 02:01, 3 not in 02:01/24:02 (A9)
		assertEquals(1, ismart.tx.nHLA.checkMM_onelocus("B", r, d)); // 40:05 is B21, 51 is B5
		assertEquals(-1, ismart.tx.nHLA.checkMM_onelocus("DR", r, d));
	}
}
