package ismart.coord;

import static ismart.TestSession.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import ismart.app.App;
import obdeRio.rasMailDialog;
import obdeRio.rasScrollPane;
import obdeRio.rasTidpunkt;

/**
 * Allocation, offers, recipients, operation, transport, organ balance, national priority and
 * statistics of a deceased donor entered with SQL and opened from Avliden donator › Koordinering, as a coordinator.
 */
class AllocationJobsTest {
	static AdPanelBas ad;
	static AD_Table_Panel list;

	@BeforeAll
	static void open() throws Exception {
		java.nio.file.Path d = Files.createTempDirectory("scandia");
		Files.writeString(d.resolve("users.properties"), "koord=hemligt\n");
		Files.writeString(d.resolve("donor.xml"), "<D><DONOR DONORNUMBER='6001' DATE_OF_BIRTH='1961-07-07T00:00:00' "
				+ "DATE_OF_LAST_CHANGE='2025-03-01T10:00:00'/><v_donorPG DONORNUMBER='6001' PERSON_NUMBER='19610707-5678' "
				+ "COUNTRY_CODE='SE' RESPONSIBLE_CENTER='ML' SEX_CODE='M'/><V_DONOR_PAYBACK_SNAPSHOT DONORNUMBER='6001' "
				+ "GRAFT_TYPE='KL' PAYBACK_DONOR='4711' PRIORITY='2' CAUSE_CODE='1' DONOR_PROCURING_CENTER='GO' AGE='45' "
				+ "TX_DATE='2024-05-01T00:00:00' AB0='A' ORGAN_TO_CENTER='ML'/><V_DONOR_EXCHANGE_DETAILS DONORNUMBER='6001' "
				+ "TREATMENT_TYPE='KI' LISTTYPE='T' TX_CENTER_CODE='GO' SCANDIANUMBER='S777' REC_AB0='A' PAYBACK_DONOR='4712'/>"
				+ "<v_donorAllocation DONORNUMBER='6001' graftType='KL' graftNumber='6001-1'/><donorAllocCenter graftNumber='6001-1' "
				+ "toCenter='ST' cause='2' remoteAcceptance='Y' dateInserted='2025-03-01T09:00:00' dateLastChanged='2025-03-01T09:30:00'/></D>");
		System.setProperty("scandia.url", "http://127.0.0.1:" + stubs.scandia.ScandiaServer.start(0, d.toString()).getAddress().getPort() + "/");
		start("MA");
		sql("insert into PU.smart_koder (kat,kod,ntext,idx) values (23,'10','Intrakraniell blödning',1),(5,'1','Malmö',1)");
		sql("insert into PU.unique_id (uid,birthdate,code1,mode) values (900,'1960-05-05','1234',1),(901,'1970-01-01','2222',1)");
		sql("insert into PU.ddonor_bas (id,status,ownerDB,txenh,age,kon,blgr,langd,vikt,hypertoni,diabetes,DCD,dodsorsak,labdata,"
				+ "tidp_inkomst,cc,kcc,tcc,tptcc,iva_cc,pcc,opcc) values (900,4,'MA',1,60,'M','A',180,70,'J','N','J','10',?,'2020-06-01 10:00',1,1,1,1,1,1,1)",
				"Kreatinin\u000380\u0003100\u0005;");
		sql("insert into MA.tplist (id,cc,name,blgr,anmdat,onList,scnr,tptext) values (901,1,'Rut Recipient','A','2024-01-10','J','S901','')");
		login("NNNNNNJNN", "cdn:JJJJ njf:JJJJ");
		// the save dialog (AdPanelBas.saveData) is answered "Spara"
		Thread w = new Thread(() -> {
			while (true)
				try {
					Thread.sleep(100);
					if (App.saveDialog.isShowing())
						edt(() -> find(App.saveDialog, JButton.class, "Spara").doClick());
				} catch (Exception e) {
					return;
				}
		});
		w.setDaemon(true);
		w.start();
		edt(() -> App.mMenus.koordItem2.doClick());
		AD_Table_Panel t = list = view(AD_Table_Panel.class);
		await(() -> t.mDDTable.getRowCount() == 1);
		edt(() -> {
			t.mDDTable.setRowSelectionInterval(0, 0);
			t.mDDTable.dispatchEvent(new MouseEvent(t.mDDTable, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		});
		ad = view(AdPanelBas.class);
		assertEquals("900", ad.curId);
		messages.clear();
	}

	static <T> T view(Class<T> k) throws Exception {
		Component[] c = new Component[1];
		edt(() -> c[0] = App.mApp.mAppTab.getSelectedComponent());
		return k.cast(c[0] instanceof rasScrollPane ? ((rasScrollPane) c[0]).getView() : c[0]);
	}

	static Object donor(String col) {
		return value("select " + col + " from PU.ddonor_bas where id=900");
	}

	/** A text column as the program shows it (stored with db.adjustMacString). */
	static String text(String col) {
		return obderio.db.restoreMacString((String) donor(col));
	}

	/** Selects the donor's tab (1-13), runs r there and saves the tab as Koordinering AD › Spara does. */
	static void saveTab(int tab, Runnable r) throws Exception {
		edt(() -> ad.mNedreTab.setSelectedIndex(tab - 1));
		edt(r);
		edt(() -> ad.saveItem.doClick());
	}

	/** The temp PDF (File.createTempFile("tmp", ".pdf")) the program writes from this time on. */
	static File newPdf(long since) throws Exception {
		await(() -> tempFile("tmp", ".pdf").lastModified() >= since / 1000 * 1000 && tempFile("tmp", ".pdf").length() > 0);
		return tempFile("tmp", ".pdf");
	}

	/** Sends the mail of the showing rasMailDialog to this address; returns the outbox file's text. */
	static String sendMail(String to) throws Exception {
		rasMailDialog m = window(rasMailDialog.class);
		File box = home.resolve("server/outbox").toFile();
		int n = box.exists() ? box.list().length : 0;
		edt(() -> {
			find(m, JTextArea.class, null).setText(to);
			find(m, JButton.class, "Skicka").doClick();
		});
		await(() -> box.exists() && box.list().length > n);
		File[] l = box.listFiles();
		java.util.Arrays.sort(l);
		return Files.readString(l[l.length - 1].toPath());
	}

	/** Clicks the cell's editor button (mail, date-time cells) as a user does. */
	static void clickCell(JTable t, int row, int col) throws Exception {
		edt(() -> {
			t.changeSelection(row, col, false, false);
			t.editCellAt(row, col);
		});
		javax.swing.SwingUtilities.invokeLater(() -> ((JButton) t.getEditorComponent()).doClick());
	}

	/**
	 * Loads another donor (this id, Scandia number 5 and the id, operation started 2025-03-01, nothing else entered)
	 * into the donor tab, shown, by its Scandia number, as a user types it.
	 */
	static void loadOtherDonor(int id) throws Exception {
		sql("insert into PU.unique_id (uid,birthdate,code1,mode) values (?,'1975-03-03','3333',1)", id);
		sql("insert into PU.ddonor_bas (id,ownerDB,scandianr,tidp_opstart,cc,pcc,opcc,iva_cc,tptcc,doccc) values (?,'MA',?,'2025-03-01 08:00',1,1,1,1,1,1)", id, "5" + id);
		edt(() -> {
			App.mApp.mAppTab.setSelectedComponent(ad.getParent().getParent());
			type(ad.mScandia, "5" + id + "\n");
		});
		assertEquals(String.valueOf(id), ad.curId);
	}

	/** Loads donor 900 back into the donor tab by its Id (Esc, then the Id). */
	static void loadDonor900() throws Exception {
		edt(() -> {
			type(ad.mPid.mId, "\u001b");
			type(ad.mPid.mId, "900\n");
		});
		assertEquals("900", ad.curId);
	}

	/** Sets a date-time cell through its SetDateTimeDialog. */
	static void pickTime(JTable t, int row, int col, String time) throws Exception {
		clickCell(t, row, col);
		obdeRio.SetDateTimeDialog d = window(obdeRio.SetDateTimeDialog.class);
		edt(() -> {
			find(d, rasTidpunkt.class, null).showData(time);
			find(d, JButton.class, App.localize(obderio.R_string.R.SAVE)).doClick();
		});
		await(() -> !d.isShowing());
		edt(() -> {});
	}

	/** Njurar › Sök väntelistan, the recipient picked as #1 in the waiting list, called in, the selection signed. */
	@Test
	void kidneyAllocation() throws Exception {
		AdPanelFlik06 f = ad.flik06;
		edt(() -> ad.mNedreTab.setSelectedIndex(5));
		edt(() -> f.mSearchKidVL.doClick());
		JTable vl = field(App.ntxVL, "mVlTable");
		await(() -> vl.getRowCount() == 1);
		JComboBox<?> prio = field(App.ntxVL, "donPrio");
		edt(() -> {
			vl.setRowSelectionInterval(0, 0);
			vl.dispatchEvent(new MouseEvent(vl, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
			prio.setSelectedIndex(1);
		});
		assertEquals("S901", donor("kidney_val1"));
		await(() -> f.urvalW != null && f.urvalW.mKidInringd[0].isEnabled());
		edt(() -> f.urvalW.mKidInringd[0].doClick());
		assertEquals("J", donor("kidney_call1"));
		edt(() -> f.urvalW.mSignUrval.doClick());
		assertEquals("MAtester", donor("kidney_val_sign"));
		edt(() -> {
			assertTrue(f.urvalW.mNjUrvalSignTxt.getText().startsWith("Sign: MAtester"));
			assertFalse(f.urvalW.mSignUrval.isEnabled());
			f.urvalW.close();
		});
	}

	/**
	 * KDRI from age 60, 180 cm, 70 kg, hypertension, creatinine 80 and 100 µmol/l, DCD and cause of death 10
	 * (dodsorsak); with dodsorsak empty the death diagnosis (doddiagn) counts instead; any HCV positive serology row adds.
	 */
	@Test
	void kdri() throws Exception {
		double f = 0.0128 * 20 + 0.0107 * 10 - 0.0464 + 0.0199 * 2 + 0.126 + 0.22 * (90 * 0.01131179 - 1) + 0.0881 + 0.133;
		assertEquals(Math.exp(f), ((Number) donor("KDRI")).doubleValue(), 1e-4);
		assertTrue(ad.flik01.mKDRI.getText().startsWith("KDRI = 2.028"), ad.flik01.mKDRI.getText());
		edt(() -> {
			ad.setData("dodsorsak", "");
			ad.setData("doddiagn", "12");
			assertEquals(Math.exp(f), ad.flik06.calcKDRI(), 1e-4);
			ad.setData("doddiagn", "2");
			assertEquals(Math.exp(f - 0.0881), ad.flik06.calcKDRI(), 1e-4);
			ad.getData();
		});
		// an HCV positive serology row other than the newest counts too
		sql("insert into PU.virusSerologi (id,date,HCV) values (900,'2025-03-01','NEG'),(900,'2024-01-01','POS')");
		edt(() -> ad.getData());
		assertEquals(Math.exp(f + 0.24), ((Number) donor("KDRI")).doubleValue(), 1e-4);
		sql("delete from PU.virusSerologi where id=900");
		edt(() -> ad.getData());
	}

	/** Njurar › organ offer: a row entered, the offer mailed (server outbox), the answer "Ja tack" entered, the mail confirmed. */
	@Test
	void offerByMail() throws Exception {
		sql("update PU.ddonor_bas set offer_kidney=null where id=900");
		OfferPanel o = ad.flik06.njurOffer;
		JTable t = o.mOfferTable;
		edt(() -> {
			ad.getData();
			ad.mNedreTab.setSelectedIndex(5);
			t.setValueAt(OfferPanel.getText(14, ""), 0, OfferPanel.COL_OFFERTYPE);
			t.setValueAt("Huddinge", 0, OfferPanel.COL_CENTER);
		});
		pickTime(t, 0, OfferPanel.COL_TIDP, "2025-03-01 10:00");
		assertEquals("#1;Rota-listan;Huddinge;2025-03-01 10:00:00.0;;;;;;;;", donor("offer_kidney"));
		clickCell(t, 0, OfferPanel.COL_MAIL);
		String mail = sendMail("koord@hu.example");
		assertTrue(mail.startsWith("MAILTO:koord@hu.example#SUBJECT:Organ offer: NJURE (Rota-listan)#BODYHTML:Id-nummer i iSMaRT = 900"), mail);
		await(() -> String.valueOf(donor("offer_kidney")).endsWith(";M;"));
		pickTime(t, 0, OfferPanel.COL_JATACK, "2025-03-01 10:20");
		assertEquals("#1;Rota-listan;Huddinge;2025-03-01 10:00:00.0;;2025-03-01 10:20:00.0;;;;;M;", donor("offer_kidney"));
		clickCell(t, 0, OfferPanel.COL_MAIL);
		rasConfirmMailDialog c = window(rasConfirmMailDialog.class);
		edt(() -> c.mBut1.doClick());
		assertTrue(((String) donor("offer_kidney")).endsWith(";C;"));
	}

	/**
	 * Njurar: left kidney transplanted locally, right kidney exported to the accepting centre of an offer row
	 * ("->").
	 */
	@Test
	void allocationDecisions() throws Exception {
		sql("update PU.ddonor_bas set offer_kidney=?,cc=cc+1 where id=900", "#1;Nationell prio;Göteborg;2025-03-02 08:00:00.0;;2025-03-02 08:30:00.0;;;;;;");
		AdPanelFlik06 f = ad.flik06;
		edt(() -> ad.getData());
		saveTab(6, () -> {
			f.njure1.sin.doClick();
			f.njure1.localtx.doClick();
			f.njure2.dx.doClick();
			f.njure2.export.doClick();
			f.njurOffer.mOfferTable.setRowSelectionInterval(0, 0);
			f.njure2.but.doClick();
			assertEquals("Göteborg [Nationell prio]", f.njure2.spec.getText());
		});
		assertEquals("L_L", donor("kidney_left"));
		assertEquals("E_R", donor("kidney_right"));
		assertEquals("#KIDNEY1ML;#KIDNEY2Göteborg [Nationell prio];", text("organ_expstr"));
	}

	/**
	 * A donor synchronised with YASWA shows its payback rows; on Njurar YASWA gives the
	 * kidney exchange and the offers of the kidney's graft, which are added to the offer table and saved.
	 */
	@Test
	void paybackAndExchange() throws Exception {
		sql("insert into PU.unique_id (uid,birthdate,code1,mode) values (920,'1961-07-07','5678',1)");
		sql("insert into PU.ddonor_bas (id,status,ownerDB,scandianr,scValid,cc,pcc,opcc,iva_cc,tptcc,doccc) values (920,4,'MA','6001','J',1,1,1,1,1,1)");
		edt(() -> {
			App.mApp.mAppTab.setSelectedComponent(list.getParent().getParent());
			list.getTableData();
			JTable t = list.mDDTable;
			int r = t.getValueAt(0, 7).equals("920") ? 0 : 1;
			t.setRowSelectionInterval(r, r);
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		});
		AdPanelBas b = view(AdPanelBas.class);
		edt(() -> b.mSyncYaswa.doClick());
		obdeRio.GetScandiaAuth w = window(obdeRio.GetScandiaAuth.class);
		edt(() -> {
			find(w, JTextField.class, null).setText("koord");
			find(w, javax.swing.JPasswordField.class, null).setText("hemligt");
			find(w, JButton.class, "OK").doClick();
		});
		await(() -> b.sessionId.length() > 0 && !b.scandia_inaction && b.flik06.mPayback.mTable.getRowCount() == 1);
		edt(() -> {
			b.mSyncYaswa.doClick();
			assertEquals("4711", b.flik06.mPayback.mTable.getValueAt(0, 2));
			assertEquals("Göteborg", b.flik06.mPayback.mTable.getValueAt(0, 7));
			b.mNedreTab.setSelectedIndex(5);
		});
		await(() -> b.flik06.mExchange.mTable.getRowCount() == 1);
		edt(() -> assertEquals("S777", b.flik06.mExchange.mTable.getValueAt(0, 3)));
		assertTrue(String.valueOf(value("select scKidExch from PU.ddonor_bas where id=920")).contains("S777"));
		await(() -> String.valueOf(value("select offer_kidney from PU.ddonor_bas where id=920")).contains("Yaswa["));
		edt(() -> {
			JTable o = b.flik06.njurOffer.mOfferTable;
			assertEquals("\u00c5terbetalning Huddinge", o.getValueAt(0, OfferPanel.COL_OFFERTYPE) + " " + o.getValueAt(0, OfferPanel.COL_CENTER));
			assertFalse(o.isCellEditable(0, OfferPanel.COL_CENTER), "a YASWA row");
		});
		edt(() -> b.close());
	}

	/** Njurar › Njure 1: the called-in recipient (unit, Scandia number, called in, dialysis) saved, then printed to PDF. */
	@Test
	void calledInRecipient() throws Exception {
		NjurRecKoordPanel k = ad.flik06.sinKidney;
		edt(() -> {
			ad.mNedreTab.setSelectedIndex(5);
			k.mRecipEnhet.setSelectedItem("MA");
			k.mRecipScnr.setText("S901");
			k.mRecipBox[0].doClick();
			k.diaHD.doClick();
			k.mSave.doClick();
		});
		assertEquals("S901", value("select scnr from PU.ddonor_organ where id=900 and organ='KI' and number='1'"));
		assertEquals("HD", value("select dialys_form from PU.ddonor_organ where id=900 and organ='KI' and number='1'"));
		assertNotNull(value("select inringd_tidp from PU.ddonor_organ where id=900 and organ='KI' and number='1'"));
		long t = System.currentTimeMillis();
		javax.swing.SwingUtilities.invokeLater(() -> k.mPrint.doClick());
		assertTrue(Files.readString(newPdf(t).toPath(), java.nio.charset.StandardCharsets.ISO_8859_1).startsWith("%PDF"));
	}

	/**
	 * Liver split and ultrasound done (with the donor's status changed in the header on that tab), double lungs,
	 * multiorgan criteria, each tab saved.
	 */
	@Test
	void organAssessment() throws Exception {
		saveTab(7, () -> {
			ad.mStatus.setSelectedIndex(AdPanelBas.ACCEPTED - 1);
			ad.flik07.mLeverSplit.doClick();
			((JComboBox<?>) field(ad.flik07.uleverPanel, "mStatus")).setSelectedIndex(4);
			((rasTidpunkt) field(ad.flik07.uleverPanel, "mDateTime")).showData("2025-03-01 09:00");
		});
		assertEquals("_J_", donor("liver_info"));
		assertEquals("4", String.valueOf(donor("uljlever_st")));
		assertEquals("2025-03-01 09:00", String.valueOf(donor("uljlever_tidp")).substring(0, 16));
		assertEquals(AdPanelBas.ACCEPTED, donor("status"));
		// a liver exported to an offer row declined at another client (field 6 set) loses its destination on a save
		sql("update PU.ddonor_bas set liver_main='E__',organ_expstr=concat(organ_expstr,'#LIVEROslo [Nationell prio];'),offer_liver=?,cc=cc+1 "
				+ "where id=900", "#1;Nationell prio;Oslo;2025-03-02 08:00:00.0;;;2025-03-02 08:30:00.0;MAtester;;;;");
		edt(() -> ad.getData());
		saveTab(7, () -> {});
		assertTrue(text("organ_expstr").endsWith("#LIVER;"), text("organ_expstr"));
		sql("update PU.ddonor_bas set liver_main=null,organ_expstr=replace(organ_expstr,'#LIVER;',''),offer_liver=null,cc=cc+1 where id=900");
		edt(() -> ad.getData());
		saveTab(10, () -> ad.flik10.mDLung.doClick());
		assertEquals("_J", donor("lung_info"));
		saveTab(11, () -> ad.flik11.mKrit.doClick());
		assertEquals("J", donor("multi_krit"));
	}

	/**
	 * A donor loaded into an open tab by its Scandia number shows only its own organ data and a save writes none of the
	 * previous donor's (A: kidney, recipient, liver ultrasound, lung 1 under #DLUNGS; C: heart-lung, kidney recipient of
	 * Göteborg; B: none); C's lung rows, in a new tab or after A's, offer no save, and B's lung 1 is written #LUNG1.
	 */
	@Test
	void donorLoadedIntoTab() throws Exception {
		sql("insert into PU.unique_id (uid,birthdate,code1,mode) values (910,'1950-01-01','1111',1),(911,'1951-01-01','1112',1),(912,'1952-01-01','1113',1)");
		sql("insert into PU.ddonor_bas (id,status,ownerDB,scandianr,kidney_left,uljlever_st,lung_1,heart_info,organ_expstr,cc) values (910,8,'MA','5010',"
				+ "'EJL',2,'L_L',null,'#KIDNEY1Oslo;#DLUNGSML;',1),(911,8,'MA','5011',null,null,null,null,null,1),(912,8,'MA','5012',null,null,null,'_J_',null,1)");
		sql("insert into PU.ddonor_organ (id,organ,number,ownerDB,dialys_form,bltransf,sin_dx,inringd_tidp,pnr,cc) values "
				+ "(910,'KI','1','MA','HD','J','S','2025-03-01 10:00','19500101-1111',1),(912,'KI','1','GB',null,null,null,null,'19520101-1113',1)");
		edt(() -> {
			App.mApp.mAppTab.setSelectedComponent(list.getParent().getParent());
			list.mNewDonor.doClick();
		});
		AdPanelBas b = view(AdPanelBas.class);
		NjurRecKoordPanel k = b.flik06.sinKidney;
		String q = "select organ_expstr from PU.ddonor_bas where id=912";
		edt(() -> {
			b.mNedreTab.setSelectedIndex(9);
			type(b.mScandia, "5012\n");
			b.mNedreTab.setSelectedIndex(8); // leaving Lungor saves it
		});
		assertNull(value(q), "C's lung rows in a new tab offer no save");
		edt(() -> {
			type(b.mScandia, "5010\n");
			b.mNedreTab.setSelectedIndex(9);
			type(b.mScandia, "5012\n");
		});
		edt(() -> assertEquals(" false false false", k.mPnr.getText() + " " + k.blodJa.isSelected() + " " + k.diaHD.isSelected() + " "
				+ b.flik10.lung1.localtx.isSelected()));
		edt(() -> b.mNedreTab.setSelectedIndex(8));
		assertNull(value(q), "C's lung rows after A's (#DLUNGS) offer no save");
		edt(() -> {
			b.mNedreTab.setSelectedIndex(9);
			type(b.mScandia, "5010\n");
			b.saveItem.doClick();
		});
		edt(() -> assertTrue(b.flik10.lung1.localtx.isSelected(), "A is no heart-lung donor"));
		assertEquals("#KIDNEY1Oslo;#DLUNGSML;", value("select organ_expstr from PU.ddonor_bas where id=910"), "A's lung 1 read under #DLUNGS");
		edt(() -> type(b.mScandia, "5011\n"));
		edt(() -> {
			assertEquals("false false 0 false ", b.flik06.njure1.lifeport.isSelected() + " " + b.flik06.njure1.sin.isSelected() + " "
					+ k.mSida.getSelectedIndex() + " " + k.mRecipBox[0].isSelected() + " " + k.mRecipTidp[0].makeTidpunktStr());
			assertEquals(0, ((JComboBox<?>) field(b.flik07.uleverPanel, "mStatus")).getSelectedIndex());
			b.flik10.lung1.dx.doClick();
			b.flik10.lung1.localtx.doClick();
			b.mNedreTab.setSelectedIndex(5); // leaving Lungor saves it
			k.mRecipScnr.setText("S911");
			k.mSave.doClick();
			b.mNedreTab.setSelectedIndex(6); // leaving Njurar saves it
			b.saveItem.doClick();
		});
		assertEquals("S911#LUNG1ML;", value("select concat(kidney_left,uljlever_st,o.scnr,sin_dx,inringd_tidp,dialys_form,bltransf,organ_expstr) from "
				+ "PU.ddonor_bas b join PU.ddonor_organ o on o.id=b.id where b.id=911"));
		edt(() -> b.close());
	}

	/** Donatorsoperation: op check, heparin, perfusion fluid batch; the tab saved. */
	@Test
	void operationRecord() throws Exception {
		AdPanelFlik12 f = ad.flik12;
		edt(() -> {
			ad.mNedreTab.setSelectedIndex(11);
			f.mPerf.setSelectedItem("Custodiol");
			f.mBatch.setText("B-123");
			f.mAntal.setText("2");
			f.mBatchSave.doClick();
		});
		saveTab(12, () -> {
			f.mOpCheck[0].doClick();
			f.mHeparin.setText("25000");
		});
		assertEquals("JNNNNNNNNN", donor("opcheck"));
		assertEquals(25000, donor("heparin"));
		assertEquals("#Custodiol;B-123;2;", donor("pfluidBatch"));
		edt(() -> {
			f.mBatchTable.setRowSelectionInterval(0, 0);
			f.mBatchTable.dispatchEvent(new MouseEvent(f.mBatchTable, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
			assertEquals("B-123", f.mBatch.getText(), "the row is in the entry for update");
		});
		loadOtherDonor(941); // its tab: the entry is empty, a new batch is saved, not the last donor's updated
		edt(() -> assertEquals("|| " + App.localize(obderio.R_string.R.SAVE) + " false " + AdPanelFlik12.getText(108), f.mPerf.getSelectedItem() + "|"
				+ f.mBatch.getText() + "|" + f.mAntal.getText() + " " + f.mBatchSave.getText() + " " + f.batchUpdating + " " + f.outBoxes[6].getLabelText()));
		loadDonor900();
		edt(() -> assertEquals(AdPanelFlik12.getText(106), f.outBoxes[6].getLabelText(), "no operation start: Njure 1"));
	}

	/** Transporter: a new transport entered and saved; it is listed. */
	@Test
	void transport() throws Exception {
		AdPanelFlik13 f = ad.flik13;
		edt(() -> {
			ad.mNedreTab.setSelectedIndex(12);
			((JComboBox<?>) field(f, "mNewTpt")).setSelectedIndex(1);
			((JComboBox<?>) field(f, "mOrg")).setSelectedItem("SAS");
			((JTextField) field(f, "mAvfPlats")).setText("Malmö Airport");
			((JButton) field(f, "mSave")).doClick();
		});
		assertEquals("SAS", value("select tptFirma from PU.ddonor_transport where id=900 and tptTyp='1'"));
		assertEquals("Malmö Airport", obderio.db.restoreMacString((String) value("select tptAvfPlace from PU.ddonor_transport where id=900")));
		JTable t = field(f, "transportTable");
		edt(() -> assertEquals("SAS", t.getValueAt(0, 2)));
		JTextField avf = field(f, "mAvfPlats");
		JButton save = field(f, "mSave");
		edt(() -> {
			t.setRowSelectionInterval(0, 0);
			t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
			assertEquals("Malmö Airport", avf.getText(), "the transport's detail shows");
		});
		loadOtherDonor(942); // its tab shows no detail of the last donor's transport to edit or save
		edt(() -> assertEquals(" false false", avf.getText() + " " + avf.isEditable() + " " + save.isEnabled()));
		loadDonor900();
	}

	/** Avliden donator › Organbalans: a debt to Göteborg entered and saved, printed; an unsaved row holds the tab open, and is inserted on a save after a declined one. */
	@Test
	void organBalance() throws Exception {
		edt(() -> App.mMenus.orgbalItem.doClick());
		OrganBalansPanel p = view(OrganBalansPanel.class);
		JTable t = field(p, "mTable");
		edt(() -> {
			int r = t.getRowCount() - 1;
			t.setValueAt("Göteborg", r, 1);
			t.setValueAt("A", r, 2);
			t.setValueAt("45", r, 3);
			t.setValueAt("2025-02-01", r, 4);
			t.setRowSelectionInterval(r, r);
			((JButton) field(p, "mAdd")).doClick();
		});
		assertEquals("Göteborg", obderio.db.restoreMacString((String) value("select partner from PU.OrganBalans where ownerDB='MA' and organ='KI' and skuld='J' and active='J' and blgr='A' and age='45'")));
		edt(() -> assertEquals("Göteborg", t.getValueAt(0, 1)));
		long t0 = System.currentTimeMillis();
		javax.swing.SwingUtilities.invokeLater(() -> OrganBalansPanel.fPrint.doClick());
		assertTrue(newPdf(t0).length() > 0);
		edt(() -> t.setValueAt("Uppsala", t.getRowCount() - 1, 1));
		answers.add(javax.swing.JOptionPane.NO_OPTION);
		edt(() -> assertFalse(p.close(), "the unsaved row is kept"));
		JButton add = field(p, "mAdd");
		edt(() -> t.setRowSelectionInterval(t.getRowCount() - 1, t.getRowCount() - 1));
		answers.add(javax.swing.JOptionPane.NO_OPTION);
		edt(() -> add.doClick()); // its save declined, then made
		edt(() -> add.doClick());
		assertEquals(1, ((Number) value("select count(*) from PU.OrganBalans where partner='Uppsala'")).intValue(), "the new row is inserted");
		assertEquals("Göteborg", obderio.db.restoreMacString((String) value("select partner from PU.OrganBalans where blgr='A' and age='45'")));
	}

	/**
	 * Avliden donator › Nationell prio: an urgent request saved, mailed, its fax stored and shown, inactivated; on
	 * the pancreas rotation list the donor number saved, Uppsala and Göteborg decline, Huddinge accepts and the rotation
	 * is confirmed: Huddinge moves last. Confirming waits for every unit before the first acceptance. A gender without an
	 * age is stored; on the liver rotation a decline entered at another client is kept, and two declines may be confirmed.
	 */
	@Test
	void nationalPriority() throws Exception {
		edt(() -> App.mMenus.urgreqItem.doClick());
		NatPrioPanel p = view(NatPrioPanel.class);
		JTable t = p.mUrgTable;
		edt(() -> {
			int r = t.getRowCount() - 1;
			t.setValueAt(NatPrioPanel.getText(20), r, 0);
			t.setValueAt(NatPrioPanel.getText(31), r, 1);
			t.setValueAt("Göteborg", r, 2);
			t.setRowSelectionInterval(r, r);
			p.saveItem.doClick();
		});
		assertEquals("J", value("select aktiv from PU.UrgentRequest where organ='LI' and typ=2"));
		JComboBox<?> kon = field(field(p, "prioDataPanel"), "mKon");
		edt(() -> {
			t.setRowSelectionInterval(0, 0);
			kon.setSelectedIndex(2); // a gender, no age
			p.saveItem.doClick();
		});
		assertTrue(String.valueOf(value("select basdata from PU.UrgentRequest where organ='LI'")).contains("#Kon 2;"), "the gender is stored");
		clickCell(t, 0, 7);
		assertTrue(sendMail("koord@gb.example").startsWith("MAILTO:koord@gb.example#SUBJECT:Nationell prio uppdatering#BODYHTML:Avser: "));
		java.nio.file.Path fax = Files.createTempFile("fax", ".pdf");
		try (org.apache.pdfbox.pdmodel.PDDocument pd = new org.apache.pdfbox.pdmodel.PDDocument()) {
			pd.addPage(new org.apache.pdfbox.pdmodel.PDPage());
			pd.save(fax.toFile());
		}
		answers.add("Nytt fax");
		clickCell(t, 0, 6);
		fileDialog(fax.toString());
		await(() -> value("select dokid from PU.UrgentRequest where organ='LI'") != null);
		assertArrayEquals(Files.readAllBytes(fax), obderio.crypt.convertStringToBinary((String) value(
				"select content from PU.general_docs where uid=(select dokid from PU.UrgentRequest where organ='LI')")));
		await(() -> find(p.faxPanel, javax.swing.JLabel.class, null) != null && p.printfaxItem.isEnabled());
		edt(() -> {
			t.setRowSelectionInterval(0, 0);
			p.inactItem.doClick();
		});
		assertEquals("N", value("select aktiv from PU.UrgentRequest where organ='LI'"));
		NationellRotaPanel r = p.rotaPanel;
		edt(() -> {
			r.mScnr.setText("55001");
			r.mSaveDonor.doClick();
			for (int i : new int[] {2, 0, 1}) {
				r.mRotaTable.setRowSelectionInterval(i, i);
				r.accPopupItems[i == 2 ? 0 : 1].doClick();
				if (i == 2)
					assertFalse(r.mConfirm.isEnabled(), "Uppsala and Göteborg have not answered");
			}
			assertTrue(r.mConfirm.isEnabled());
			r.mConfirm.doClick();
		});
		assertEquals("NNJ0", value("select accept from PU.NatRotalist where scnr='55001'"));
		assertEquals("UGMH", value("select rotaorder from PU.NatRotalist where scnr is null and organ='PA'"));
		edt(() -> assertEquals("#4 Huddinge", r.mRotaTable.getValueAt(3, 0) + " " + r.mRotaTable.getValueAt(3, 1)));
		edt(() -> {
			r.mOrgan.setSelectedIndex(1); // the liver rotation: Göteborg, Huddinge
			r.mScnr.setText("55003");
			r.mSaveDonor.doClick();
		});
		sql("update PU.NatRotalist set accept='N000',cc=cc+1 where scnr='55003'"); // Göteborg declines at another client
		edt(() -> {
			r.mRotaTable.setRowSelectionInterval(1, 1);
			r.accPopupItems[1].doClick();
		});
		assertEquals("NN00", value("select accept from PU.NatRotalist where scnr='55003'"), "Göteborg's answer is kept");
		edt(() -> assertTrue(r.mConfirm.isEnabled(), "both liver units declined"));
	}

	/** Koordinering › Statistik: donors of a period counted by outcome, kidneys by local use and export. */
	@Test
	void donorStatistics() throws Exception {
		String off = "#1;Nationell prio;Göteborg;2024-02-01 08:00:00.0;;2024-02-01 08:30:00.0;;;;;;";
		sql("insert into PU.ddonor_bas (id,status,txenh,sjukhus,tidp_1stcontact,kidney_left,kidney_right,offer_kidney) values"
				+ " (902,8,1,'11001','2024-02-01 07:00','L__','E__',?),(903,13,1,'11001','2024-03-01 07:00',null,null,null),"
				+ "(904,9,1,'11001','2024-04-01 07:00',null,null,null),(905,8,1,'11001','2023-04-01 07:00','L__','L__',null)", off);
		edt(() -> {
			App.mApp.mAppTab.setSelectedComponent(list.getParent().getParent());
			list.mStartDate.showData("2024-01-01");
			list.mStopDate.showData("2024-12-31");
			list.mGetStat.doClick();
		});
		AdStatistik st = view(AdStatistik.class);
		assertEquals(1, st.faktiskDonor);
		assertEquals(1, st.noOrgans);
		assertEquals(java.util.List.of(1), st.avskrivnNo);
		assertEquals(1, st.resultHash.get("Malmö")[0], "left kidney transplanted locally");
		assertEquals(1, st.resultHash.get("Göteborg")[0], "right kidney exported to the accepting centre");
	}
}
