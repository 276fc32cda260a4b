package ismart.coord;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Font;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfWriter;

import ismart.admin.CodeSystemPanel;
import ismart.admin.ImportExportPanel;
import ismart.app.App;
import ismart.app.Menus;
import ismart.app.StatFunc;
import ismart.base.iSmartApp;
import ismart.tx.IdDocuments;
import ismart.tx.PdfEditor;

import java.awt.Component;
import java.awt.Desktop;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import obdeRio.GetScandiaAuth;
import obdeRio.PersonId;
import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
import obdeRio.rasHtmlViewer;
import obdeRio.rasIdDocuments;
import obdeRio.rasKommentarer;
import obdeRio.rasPanel;
import obdeRio.rasScrollPane;
import obdeRio.rasSmoker;

import obderio.IsKeyPressed;
import obderio.Privileges;
import obderio.R_string;
import obderio.Roles;
import obderio.date;
import obderio.db;
import obderio.gui;
import obderio.sql;

public class AdPanelBas extends rasPanel implements ChangeListener {
	private static final long	serialVersionUID	= 3801662755834445921L;

	// statuser
	public static final int DIAGN_KLAR = 4;
	public static final int ACCEPTED = 5;
	public static final int DON_PLAN = 6;
	public static final int DON_START = 7;
	public static final int DON_KLAR = 8;

	public static final int SCANDIA_INTERVALL = 15*60;		// antal timertick (300 ms) mellan hämtningar av data från Yaswa

	App mApp = App.mApp;

	Timer						t;
	Timer						scandia_timer;

	int							tick				= 0;
	int							tick_scandia				= 120*3;

	public boolean				isInit				= false;
	public boolean				isGuestDB			= false;
	public boolean				showId;
	public boolean				isIVA;
	public static boolean		blockUpdate			= false;	// uppdateringar måste vänta

	public String				curId;								// nuvarande donatorns id, unikt in systemet
	public String				mIdStr;
	public int					curTab				= 0;
	public int					confirmState;

	public rasDataDescriptor	mDataDesc			= null;
	public db					mDocData			= null;

	public JMenu				flikMenu;
	public JMenuItem			fItem1;
	public JMenuItem			saveItem;
	public JMenuItem 			pdfItem;
	public JMenuItem 			xmlItem;

	public PersonId				mPid;

	JLabel						mRnrTxt;
	JLabel						mAgeTxt;
	JLabel						mScandiaTxt;
	JLabel						mKonTxt;
	JLabel						mEnamnTxt;
	JLabel						mFnamnTxt;
	JLabel						mStatusTxt;
	JLabel						mSUser;
	JLabel						mScLeft;

	JTextField					mScandia;
	JTextField					mRnr;
	JTextField					mAge;
	JTextField					mEnamn;
	JTextField					mFnamn;
	JTextField					mOwner;
	JComboBox<String>			mKon;
	JComboBox<String>			mStatus;
	JButton						mVerifyScnr;
	JButton						mAllDocs;
	JButton						mSave;
	JCheckBox					mSyncYaswa;

	JTabbedPane					mNedreTab;
	rasKommentarer				mComments;

	public IdDocuments			allDocs				= null;

	public AdPanelFlik01		flik01				= null;
	public AdPanelFlik02		flik02				= null;
	public AdPanelFlik03		flik03				= null;
	public AdPanelFlik04		flik04				= null;
	public AdPanelFlik05		flik05				= null;
	public AdPanelFlik06		flik06				= null;
	public AdPanelFlik07		flik07				= null;
	public AdPanelFlik08		flik08				= null;
	public AdPanelFlik09		flik09				= null;
	public AdPanelFlik10		flik10				= null;
	public AdPanelFlik11		flik11				= null;
	public AdPanelFlik12		flik12				= null;
	public AdPanelFlik13		flik13				= null;

/**********************************************************************/
	public String					DONORNUMBER						= "";
	public String					scandia_sessionId				= "";
	public NodeList					scandia_v_donorPG				= null;
	public NodeList					scandia_DONOR					= null;
	public NodeList					scandia_donorCoordination		= null;
	public NodeList					scandia_donorLabTest			= null;
	public NodeList					scandia_donorMedicalHistory		= null;
	public NodeList					scandia_DON_INFECTION_SEROLOGY	= null;
	public NodeList					scandia_donorMedicalInfoCurrent	= null;
	public NodeList					scandia_DON_TRAUMAS				= null;
	public NodeList					scandia_donorLabSingle			= null;
	public NodeList					scandia_donorDrugType			= null;
	public NodeList					scandia_DON_SHORT_GENO_TT		= null;
	public NodeList					scandia_donorBloodGasVent		= null;
	public NodeList					scandia_donorMedicalInfo		= null;
	public NodeList					scandia_donorCulture			= null;
	public NodeList					scandia_donorConsentException	= null;
	public NodeList					scandia_DONOR_CONSENT_BY		= null;
	public NodeList					scandia_V_DONOR_PAYBACK_SNAPSHOT=null;
	public NodeList					scandia_V_DONOR_PAYBACK_SNAPSHOT_LI=null;
	public NodeList					scandia_donorCoordinationLog	= null;
	public NodeList					scandia_donorContact			= null;
	public NodeList					scandia_DONOR_PRES_FLUID_ABDOMEN= null;
	public NodeList					scandia_donorPresFluidBatches	= null;
	public NodeList					scandia_donorPresFluidLung		= null;
	public NodeList					scandia_NOT_HARVESTED_ORGAN		= null;
	public NodeList					scandia_V_HARVESTED_GRAFT		= null;
	public NodeList					scandia_donorFiles				= null;
	public NodeList					scandia_retrievalTeamMember		= null;
	public NodeList					scandia_donorDBDcoord			= null;
	public NodeList					scandia_donorDCDcoord			= null;
	public NodeList					scandia_donorDCD				= null;
	public NodeList					scandia_v_donorAllocation		= null;

	private boolean					scandia_isautoupdate			= false;
	public boolean					scandia_inaction				= false;
	public boolean					needGetData						= false;	// sätts vid ändringar i data

	public String					scandia_uidStr					= "";		// för nya donatorer
/**********************************************************************/
	public String					sessionId		= "";
	public String					lastChange		= "";

	public boolean[]				updParts		= null;

	public Hashtable<String, String> yaswaGraftNumbers = new Hashtable<String, String>();

	public static ArrayList<String> handleLabType = new ArrayList<String>();
	public static ArrayList<String> handleBlgasType = new ArrayList<String>();
	public static ArrayList<String> yaswaErrors = new ArrayList<String>();

// *************************************************************
// public functions
// *************************************************************

	/**
	 * Konstruktor
	 * 
	 * @param flik
	 *        panelen som initierar
	 */
	public AdPanelBas (JTabbedPane flik) {
		super(0, 0, flik.getWidth(), flik.getHeight(), null, null, 'n', null, flik);

		panelType = "AdPanelBas";

		String [] labtype = {"NPU19748", "NPU28309", "NPU01961", "NPU02593", "NPU03568",
				 "NPU04998", "NPU03429", "NPU03230", "NPU01370", "NPU22279",
				 "NPU19981", "NPU53078",
				 "NPU22283", "NPU22289",
				 "SWE05155", "NPU02192",
				 "NPU27300", "NPU19986", "NPU22281",
				 "NPU19750", "NPU27501",
				 "NPU28289", "NPU19865", "NPU03944", "NPU54111",
				 "NPU01682", "NPU01685", "NPU27591"};
		for (int i = 0; i < labtype.length; i++)
			handleLabType.add(labtype[i]);
		String [] blgastype = {"NPU12474", "NPU08977", "NPU01470", "NPU03815", "NPU03943",
				 "SKA04122", "SKA06097", "SKA08575",
				 "NPU02410", "NPU01446", "SKA03747", "SKA09230",
				 "NPU28309", "NPU03815", "NPU02192", "NPU03230", "NPU03429"};
		for (int i = 0; i < blgastype.length; i++)
			handleBlgasType.add(blgastype[i]);

		this.makeGUI();
		curId = "";

		isIVA = App.isMaster ? true : Roles.findRoles(Roles.ROLES.IVA);

		mPid.setPRIVILEGES(App.privileges.maySelect(Privileges.PRIVILEGES.PRIV_CD), App.privileges.mayInsert(Privileges.PRIVILEGES.PRIV_CD));

		this.setVisible(true);

		t = new Timer(300, this);
		t.setInitialDelay(300);
		t.start();

	}

	@Override
	public boolean close () {
		t.stop();

		flik01.close();
		flik02.close();
		flik03.close();
		flik04.close();
		flik05.close();
		flik06.close();
		flik07.close();
		flik08.close();
		flik09.close();
		flik10.close();
		flik11.close();
		flik12.close();
		flik13.close();

		App.mMenus.removeMenuFromBar(flikMenu);

		return true;
	}

	@Override
	public void enter () {
		App.mMenus.addMenuToBar(flikMenu);
	}

	@Override
	public void leave () {
		saveData(mNedreTab.getSelectedIndex()+1, false);
		App.mMenus.removeMenuFromBar(flikMenu);
	}

/**
 * Anropas av Timer var 300:e millisekund
 */
	public synchronized void doTimeTask () {
		if (blockUpdate)
			return;
		if (!scandia_inaction && scandia_isautoupdate && tick_scandia > SCANDIA_INTERVALL) {
			tick_scandia = 0;
			scandia_request(mDataDesc.findData("scandianr"));
		} else if (this.isVisible() && tick > 75) {
			tick = 0;
			testDataUpdate();
		}

		String scLeft = "";
		if (scandia_isautoupdate) {
			int leftT = (int) ((SCANDIA_INTERVALL-tick_scandia)*0.3);
			String min = String.valueOf(leftT/60);
			String sek = String.valueOf(leftT % 60);
			if (sek.length() == 1)
				sek = "0" + sek;
			scLeft = min + ":" + sek;
		}
		mScLeft.setText(scLeft);

		tick++;
		tick_scandia++;
	}

	public String findData (String colname) {
		// pekar direkt till datadesciptor
		return mDataDesc == null ? "" : mDataDesc.findData(colname);
	}

	public void setData (String colname, String data) {
		// pekar direkt till datadesciptor
		if (mDataDesc != null)
			mDataDesc.setData(colname, data);
	}

	public String getAge () {
		return findData("age");
	}

	public String getBlgr () {
		return findData("blgr");
	}

/***************************************************************/
	private void testDataUpdate () {
		// kollar om donatordatat ändrat sig i databasen och uppdaterar skärmen om detta är fallet
		if (curId != null && rasDB.removeNonNumbers(curId).equals(""))
			return;

		// hämtar alla relevanta cc från donatordatabasen + senaste fil
		String s = "select a.cc,b.cc,a.tcc,a.kcc,a.iva_cc,a.tptcc,a.pcc,a.opcc,a.doccc from ";
		s += "PU.dbo.ddonor_bas a left join PU.dbo.HLAtype b ";
		s += "on a.id=b.id where a.id="+curId;
		s = "SQLLIST\u0001" + s + '\u0002';
		s += "\u0001select cc from PU.dbo.ddonor_dcd where id="+curId+'\u0002';
		String pnr = db.removeNonNumbers(findData("birthdate")+findData("code1"));
		if (pnr.length() == 12)
			s += "\u0001select uid from PU.dbo.wtx_sftpfiles where fname like '"+pnr+"%' and flag is null"+'\u0002';

		s = App.sendDatabase(s);
		if (db.gotERROR(s))
			return;

		// de olika cc:n jämförs med aktuella lokala cc
		String ps = db.extractSqlAnswer(s,0);
		if (!db.ERROR(ps, true, "")) {
			rasDB data = new rasDB(ps);

			if (!data.getField(0,0).equals(findData("cc")) ||
				!data.getField(0,6).equals(findData("pcc")) ||
				!data.getField(0,7).equals(findData("opcc")))
					getData();					// uppdaterar grunddata

			// ändring i HLA?
			String s1 = data.getField(0,1);
			if (!s1.equals("") && !s1.equals(String.valueOf(flik01.mHLApanel.findData("cc"))))
				flik01.mHLApanel.updateData();

			// ändring i vitalparametrar?
			ps = data.getField(0,4).trim();
			if (ps.length() > 0 && !ps.equals(mDataDesc.findData("iva_cc"))) {
				mDataDesc.refreshChildData("PU.dbo.ddonor_ivadata");
				mDataDesc.setData("iva_cc", ps);
				flik03.ivaGraf.showData();
			}

			// ändring i transportplanering?
			ps = data.getField(0,5).trim();
			if (ps.length() > 0 && !ps.equals(mDataDesc.findData("tptcc"))) {
				mDataDesc.refreshChildData("PU.dbo.ddonor_transport");
				mDataDesc.setData("tptcc", ps);
				flik13.showData();
			}

			// ändring i donatordokument?
			ps = data.getField(0,8).trim();
			if (ps.length() > 0 && !ps.equals(mDataDesc.findData("doccc")))
				getDocData();
		}

		// DCD-data
		ps = db.extractSqlAnswer(s,1);
		db.ERROR(ps, true, "");

		// sftp-foldern?
		ps = db.extractSqlAnswer(s,2);
		if (pnr.length() == 12 && !db.ERROR(ps, true, "")) {
			if (db.EMPTY(ps))
				return;

			HandleSFTP read = new HandleSFTP(ps, this);
			read.start();
		}
	}

	public void getDataFromScandia (String s) {
		s = rasDB.removeNonNumbers(s);
		if (s.length() == 0)
			return;

		String sndstr = "select id from PU.dbo.ddonor_bas where scandianr='"+s+"'";
		sndstr = App.sendDatabase(sndstr);
		if (db.ERROR(sndstr, false, "") || db.EMPTY(sndstr))
			db.message(App.localize("scandia_absent"));
		else setNData(sndstr.trim());						// uppgiften finns i arkivet, hämtas nu
	}

	public void getData () {
		if (!App.privileges.maySelect(Privileges.PRIVILEGES.PRIV_CD) && !isIVA)
			return;	// kollar read-rättigheter

		getDocData();

		mDataDesc.getData();

		// logga
		if (!App.isMaster) App.sendDatabase(StatFunc.makeLoggStr("OPEN AD", curId, 0, 0, App.getFullUser(), App.getDB()));

		String ownDb = findData("ownerDB");
		String myDb = App.getDB();

		if (Roles.findRoles(Roles.ROLES.KOORD)) {
			isGuestDB = false; // koordinatorna får se allt
		} else {
			isGuestDB = !rasDB.str_equals(ownDb, myDb);
			if (ownDb.equals("UP") && myDb.equals("HU"))
				isGuestDB = false;
			else if (ownDb.equals("HU") && myDb.equals("UP"))
				isGuestDB = false;
		}

		showData(); // fyller GUI

		if (flik01.mDCDdialog != null)
			flik01.mDCDdialog.activate(curId);
	}

	public void getDocData () {
		// hämtar listan över donatorns dokument
		String s = "select uid,type,tstamp,locked from PU.dbo.general_docs where id="+curId;
		s += " order by tstamp";
		s = App.sendDatabase(s);
		if (db.gotERROR(s))
			return;
		mDocData = new db(s);

		// uppdatera dokumentmenyerna
		flik07.uleverPanel.updateExaminsMenus();
		flik09.UkgPanel.updateExaminsMenus();
		flik09.corangioPanel.updateExaminsMenus();
		flik09.CTPanel.updateExaminsMenus();
		flik10.PulmPanel.updateExaminsMenus();
		flik10.bskopiPanel.updateExaminsMenus();
	}

	@Override
	public  void showData () {
		ImportExportPanel.addLoggText("Opening AD...");

		// ADMINISTRATIV DATA:
		showId = _showId();

		mOwner.setText(findData("ownerDB"));
		mOwner.setEnabled(true);
		mPid.setSecure(!showId);
		mPid.setData(db.formatDate(findData("birthdate"), 1), findData("code1"), findData("mode"), findData("NRID"), findData("id"));
		mIdStr = rasDB.removeNonNumbers(mPid.getBirthdate());
		if (showId)
			mIdStr += "-"+mPid.getCode1()+"   ";

		setSex();

		String ps = findData("status");
		int status = ps.length() == 0 ? 0 : Integer.parseInt(ps);
		mStatus.setSelectedIndex(status > 0 ? status-1 : 0);

		boolean scValid = findData("scValid").equals("J");
		mVerifyScnr.setEnabled(Roles.findRoles(Roles.ROLES.KOORD) && !scValid);
		mSyncYaswa.setEnabled(scValid &&  (Roles.findRoles(Roles.ROLES.KOORD) || App.isMaster));
		mScandia.setText(findData("scandianr"));
		mScandia.setEditable(!scValid);

		mRnr.setText(findData("Rnr"));

		ps = findData("age");
		mAge.setText(ps);

		ps = db.restoreMacString(findData("enamn"));
		if (!showId && ps.length() > 0)
			ps = ps.substring(0,1);
		mIdStr += " "+ps;
		if (ps.length() > 1)
			mIdStr += ", ";
		mEnamn.setText(ps);

		ps = db.restoreMacString(findData("fnamn"));
		if (!showId && ps.length() > 0)
			ps = ps.substring(0,1);
		mIdStr += ps;
		mFnamn.setText(ps);

		ps = findData("tstamp");
		if (ps.length() > 19)
			ps = ps.substring(0,19);
		mSUser.setText(ps+" "+findData("anv"));

		flik01.showData();
		flik02.showData();
		flik03.showData();
		flik04.showData();
		flik05.showData();
		flik06.showData();
		flik07.showData();
		flik08.showData();
		flik09.showData();
		flik10.showData();
		flik11.showData();
		flik12.showData();
		flik13.showData();

		showKommentar();

		this.dimGUI(false);

		flik04.updateCAngio();
		flik05.mAllocMotor.setEditable(false);

		switch (mNedreTab.getSelectedIndex()) {
			case 11:
				flik12.enter();
				break;
		}
		if (allDocs != null)
			allDocs.getData();
	}

// *************************************************************
// set/get
// *************************************************************

	private void setSex () {
		String ps = findData("kon");
		if (ps.equals("M"))
			mKon.setSelectedIndex(1);
		else if (ps.equals("K"))
			mKon.setSelectedIndex(2);
		else
			mKon.setSelectedIndex(0);
	}

	public void setNData (String id) {
		curId = id;
		mDataDesc.setWhereString("b.id="+curId);	// filtrerar med curId

		String s = "AD ";
		if (curId.length() > 0) {
			getData();
			String ps = findData("scandianr");
			if (ps.length() == 0)
				ps = curId;
			s += ps;
		} else
			clearGUI();

		mAppTab.setTitleAt(mAppTab.getSelectedIndex(), s);
	}

	@Override
	public void idSet (String idStr, boolean recordCreated) {
		idStr = rasDB.removeNonNumbers(idStr);
		if (idStr.length() == 0)
			return;

		if (recordCreated) {
			// kör standarduppdatering
			String s = "update PU.dbo.ddonor_bas set ownerDB='"+App.getDB()+"'";
			char sex = mPid.getSex();
			if (sex == 'K' || sex == 'M')
				s += ",kon='"+sex+"'";
			String yrs = mPid.getAge(date.today(), true, true);	// ålder vid skapande
			if (yrs.length() > 0)
				s += ",age="+yrs;
			s += ",kcc=1,tcc=1,tptcc=1,cc=1,iva_cc=1,pcc=1,opcc=1";

			s += " where id="+idStr;
			s = App.sendDatabase(s);
			db.ERROR(s, true, " updating donor data");
		} else {
			// läser sparat kön och ålder
			String s = "select kon, age from PU.dbo.ddonor_bas where id="+idStr;
			s = App.sendDatabase(s);
			String ps[] = db.splitRow(s);
			String updstr = "";
			char sex = mPid.getSex();
			if (sex == 'K' || sex == 'M'){
				String gender = Character.toString(sex);
				updstr = sql.updSQLstr_str(updstr, "kon", ps[0], gender);
			}
			String age = mPid.getAge(date.today(), true, true);
			String savedAge = ps[1].trim();
			if (age.length() == 0 && savedAge.length() != 0 ||
				savedAge.length() == 0 && age.length() != 0 )
				updstr = sql.updSQLstr_str(updstr, "age", savedAge, age);
			if (updstr.length() > 0) {
				updstr = "update PU.dbo.ddonor_bas set "+updstr;
				updstr += ",cc=cc+1 where id="+idStr;
				updstr = App.sendDatabase(updstr);
			}
		}
		curId = idStr;
		mDataDesc.setWhereString("b.id="+curId);	// filtrerar med curId
		getData();
		setVisible(true);

		if (recordCreated)
			flik01.firstContact.showToday();
	}

	public void showKommentar () {
		if (curTab == 1) {
			flik02.add(mComments);
			mComments.setParent(flik02);
			int x = flik02.mBlgasPanel.getX()+flik02.mBlgasPanel.getWidth()+5;
			int y = flik02.mBlgasPanel.getY()-10;
			int w = flik02.getWidth()-x-10;
			mComments.setLocation(x, y);
			mComments.setSize(w, w);
			mComments.setData(findData("lab_komm"));
		} else if (curTab == 2) {
			flik03.add(mComments);
			mComments.setParent(flik03);
			mComments.setLocation(flik03.rmedPanel.getX(), flik03.rmedPanel.getY()+flik03.rmedPanel.getHeight());
			mComments.setStandardSize();
			mComments.setData(findData("iva_komm"));
		} else if (curTab == 5) {
			flik06.add(mComments);
			mComments.setParent(flik06);
			mComments.setLocation(flik06.mPayback.getX(), flik06.mPayback.getY()+flik06.mPayback.getHeight()+10);
			mComments.setStandardSize();
			mComments.setData(findData("kidney_komm"));
		} else if (curTab == 6) {
			flik07.add(mComments);
			mComments.setParent(flik07);
			mComments.setLocation(flik07.mPayback.getX()+5, flik07.mPayback.getY()+flik07.mPayback.getHeight()+60);
			mComments.setStandardSize();
			mComments.setData(findData("liver_komm"));
		} else if (curTab == 7) {
			flik08.add(mComments);
			mComments.setParent(flik08);
			mComments.setLocation(flik08.pankrOffer.getX()+flik08.pankrOffer.getWidth()+1, flik08.pankrOffer.getY());
			mComments.setStandardSize();
			mComments.setData(findData("pancreas_komm"));
		} else if (curTab == 8) {
			flik09.add(mComments);
			mComments.setParent(flik09);
			mComments.setLocation(flik09.hjOffer.getX()+flik09.hjOffer.getWidth(), flik09.hjOffer.getY());
			mComments.setStandardSize();
			mComments.setData(findData("heart_komm"));
		} else if (curTab == 9) {
			flik10.add(mComments);
			mComments.setParent(flik10);
			mComments.setLocation(flik10.lungOffer.getX()+flik10.lungOffer.getWidth(), flik10.lungOffer.getY());
			mComments.setStandardSize();
			mComments.setData(findData("lung_komm"));
		} else if (curTab == 11) {
			flik12.add(mComments);
			mComments.setParent(flik12);
			mComments.setLocation(15, flik12.arrival[0].getY());
			mComments.setStandardSize();
			mComments.setData(findData("op_komm"));
		} else {
			mComments.setVisible(false);
			return;
		}
		mComments.setVisible(true);
		mComments.dimGUI(curId.length() == 0);
	}

	protected void updateStatus () {
		if (mStatus.getSelectedIndex() > 7)
			return;

		String ps = findData("DCD");
		boolean dcd = ps.length() > 0 && ps.charAt(0) == 'J';

		// DIAGNOSFLIK
		boolean[] b = new boolean[9];
		for (int i = 0; i < b.length; i++)
			b[i] = flik04.mDiaSamt[i].isSelected();

		if (!dcd) {
			// Brain Death
			if (b[8])
				mStatus.setSelectedIndex(7);
			else if (b[7])
				mStatus.setSelectedIndex(6);
			else if (b[6])
				mStatus.setSelectedIndex(6);
			else if (b[5])
				mStatus.setSelectedIndex(5);
			else if (flik04.mAngio.isSelected() && !b[2])
				mStatus.setSelectedIndex(2);
			else if (b[1] && b[4])
				mStatus.setSelectedIndex(4);
			else if (b[1] && !flik04.mAngio.isSelected())
				mStatus.setSelectedIndex(3);
			else if (b[1] && b[2])
				mStatus.setSelectedIndex(3);
			else if (b[0])
				mStatus.setSelectedIndex(1);
			else
				mStatus.setSelectedIndex(0);
		} else {
			if (b[8])
				mStatus.setSelectedIndex(7);
			else if (b[7])
				mStatus.setSelectedIndex(6);
			else if (b[6])
				mStatus.setSelectedIndex(6);
			else if (b[5])
				mStatus.setSelectedIndex(5);
			else if (b[4])
				mStatus.setSelectedIndex(5);
			else if (b[3])
				mStatus.setSelectedIndex(5);
			else if (b[2])
				mStatus.setSelectedIndex(5);
			else if (b[1])
				mStatus.setSelectedIndex(4);
			else
				mStatus.setSelectedIndex(0);
		}
	}

	public static String convertCoordProgressToString (int z) {
		if (z <= 0)
			return "";
		String status = "coordProgress"+String.valueOf(z);
		return App.localize(status);
	}

	public void saveData (int sid, boolean skipPrompt) {
		boolean perm = App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_CD) || App.isMaster;

		if (curId.length() == 0  || !perm ||  isGuestDB)
			return;	// kollar rättigheter

		String s = "";
		boolean isconfirmed = skipPrompt;

		String p1 =  findData("scandianr");								// databasen
		String p2 = db.removeNonNumbers(mScandia.getText()).trim();		// skärmen
		if (Roles.findRoles(Roles.ROLES.KOORD))
			s = sql.updSQLstr_str(s, "scandianr", p1, p2);
		else if (!p1.equals(p2)) {
			db.message(App.localize("scandia_nochange"));
			mScandia.setText(p1);									// återställer
		}

		String ps = mRnr.getText().trim();
		if (ps.length() > 14)
			ps = ps.substring(0, 14);
		s = sql.updSQLstr_str(s, "Rnr", findData("Rnr"), ps);

		findData("birthdate");
		ps = "";
		int v = mKon.getSelectedIndex();
		if (v == 1)
			ps = "M";
		else if (v == 2)
			ps = "K";
		s = sql.updSQLstr_str(s, "kon", findData("kon"), ps);

		String s2 = getRefDate();
		if (s2.length() > 0){
			String today = date.today();
			int d1 = db.dateToInt(today);
			int d2 = db.dateToInt(s2);
			int delayDays = d1 - d2;
			String oldAge = findData("age");
			String newAge = mPid.getAge(getRefDate(), true, true);
			if (!oldAge.equals(newAge)) {
				if (delayDays > 30 || delayDays < 0)
					db.message(App.localize("error_admissiondate"));
				s = sql.updSQLstr_str(s, "age", oldAge, newAge);
			}
		}

		if (showId) {
			ps = db.adjustMacString(mEnamn.getText());
			s = sql.updSQLstr_str(s, "enamn", findData("enamn"), ps);

			ps = db.adjustMacString(mFnamn.getText());
			s = sql.updSQLstr_str(s, "fnamn", findData("fnamn"), ps);
		}
		s = sql.updSQLstr_int(s, "status", findData("status"), String.valueOf(mStatus.getSelectedIndex()+1));

		if (sid == 1)
			s = flik01.updFlikData(s);
		else if (sid == 2)
			s = flik02.updFlikData(s);
		else if (sid == 3)
			s = flik03.updFlikData(s);
		else if (sid == 4)
			s = flik04.updFlikData(s);
		else if (sid == 5)
			s = flik05.updFlikData(s);
		else if (sid == 6)
			s = flik06.updFlikData(s);
		else if (sid == 7) {
			s = flik07.updFlikData(s);
			isconfirmed = confirmState == 1;
		} else if (sid == 8) {
			s = flik08.updFlikData(s);
			isconfirmed = confirmState == 1;
		} else if (sid == 9) {
			s = flik09.updFlikData(s);
			isconfirmed = confirmState == 1;
		} else if (sid == 10) {
			s = flik10.updFlikData(s);
			isconfirmed = confirmState == 1;
		} else if (sid == 11) {
			s = flik11.updFlikData(s);
			isconfirmed = confirmState == 1;
		} else if (sid == 12) {
			s = flik12.updFlikData(s);
		}

		// inget ändrat
		if (s.length() == 0)
			return;

		s = "update PU.dbo.ddonor_bas set " + s;
		s += ", anv='" + iSmartApp.getUser() + "'";
		s += ", tstamp=(select getdate()), cc=cc+1";
		s += " where id="+curId;

		if ((isconfirmed || App.saveDialog.askSave(s)) == false)
			showData();
		else {
			s = App.sendDatabase(s);
			db.ERROR(s, true, s);
			getData();
		}
	}

/**
 * Hämtar det första ifyllda tidpunktsfältet som används som referensdatum
 * @return tidpunkten, eller tom sträng
 */
	public String getRefDate () {
		String s = "";
		s = findData("tidp_opslut");
		if (s.length() >= 8)
				return s;
		s = findData("tidp_inkomst");
		if (s.length() >= 8)
				return s;
		s = findData("tidp_resp");
		if (s.length() >= 8)
				return s;
		s = findData("tidp_diagn1");
		if (s.length() >= 8)
				return s;
		s = findData("tidp_diagn2");
		if (s.length() >= 8)
				return s;
		s = findData("tidp_angio");
		if (s.length() >= 8)
				return s;
		s = findData("tidp_samtycke");
		if (s.length() >= 8)
				return s;
		s = findData("tidp_opplan");
		if (s.length() >= 8)
			return s;
		s = findData("tidp_opstart");
		if (s.length() >= 8)
			return s;
		s = findData("tidp_insitu");
		if (s.length() >= 8)
			return s;
		s = findData("tstamp");
		if (s.length() >= 8)
			return s;
		return s;
	}

	public static String getTxunitFromExportStr (String label, String s) {
		String ps = "";
		int z = s.indexOf(label);
		if (z != -1) {
			ps = s.substring(z+label.length());
			z = ps.indexOf(';');
			if (z != -1)
				ps = ps.substring(0,z);
		}
		return ps;
	}

	protected void getAllDocuments () {
		if (allDocs != null)
			allDocs.toFront();
		else {
			ArrayList<String> tohide = new ArrayList<String>();
			tohide.add(mIdStr);
			tohide.add("Födelsedata: " + mDataDesc.findData("birthdate"));
			tohide.add("Scandianummer: " + mDataDesc.findData("scandianr"));
			allDocs = new IdDocuments(curId, tohide,  this);
		}
	}

	public void activateAllDocs (String idStr) {
		if (idStr.equals(curId)) {
			fItem1.setEnabled(true);
			mAllDocs.setEnabled(true);
		}
	}

	public ArrayList<String> makeHideData () {
		// id-data som ska döljas
		ArrayList<String> hidedata = new ArrayList<String>();
		hidedata.add("Id= "+mDataDesc.findData("id"));
		hidedata.add(App.lang.get("birthdate")+": "+mDataDesc.findData("birthdate"));
		hidedata.add("Scandia donornummer= "+mDataDesc.findData("scandianr"));
		return hidedata;
	}

	public void printInfo () {
		if (!showId)
			return;
		String txt = "<!DOCTYPE html><html><body>";
		txt += iSmartApp.addTextfieldForPrinting(App.localize(R_string.R.SCNR), mScandia, true, 3);
		txt += mPid.addStringForPrinting();
		if (mRnr.getText().length() > 0)
			txt += iSmartApp.addTextfieldForPrinting(App.localize("rnr")+":", mRnr, false, 3);
		if (flik01.mLocalCode.getText().length() > 0)
			txt += iSmartApp.addTextfieldForPrinting(App.localize("localcode")+":", flik01.mLocalCode, false, 3);
		txt += "<P>";

		txt += rasHtmlViewer.addStringForPrinting(iSmartApp.getText(33, "")+":", mEnamn.getText().trim()+", "+mFnamn.getText().trim(), false, 1);

		txt += flik01.printInfo();
		txt += flik02.printInfo();
		txt += flik03.printInfo();
		txt += flik04.printInfo();
		txt += flik05.printInfo();
		txt += flik06.printInfo();
		txt += flik07.printInfo();
		txt += flik08.printInfo();
		txt += flik09.printInfo();
		txt += flik10.printInfo();
		txt += rasHtmlViewer.addStringForPrinting(App.localize("rtg")+":", "", false, 2);
		txt += addRontgenUs(App.localize("ulj_liver"), "uljlever_st", "uljlever_tidp", "uljlever_uid");
		txt += addRontgenUs(AdPanelFlik09.getText(10), "hjUkg_st", "hjUkg_tidp", "hjUkg_uid");
		txt += addRontgenUs(AdPanelFlik09.getText(11), "CTbuktorax_st", "CTbuktorax_tidp", "CTbuktorax_uid");
		txt += addRontgenUs(AdPanelFlik09.getText(12), "corangio_st", "corangio_tidp", "corangio_uid");
		txt += addRontgenUs(AdPanelFlik10.getText(10), "luPulm_st", "luPulm_tidp", "luPulm_uid");
		txt += addRontgenUs(AdPanelFlik10.getText(11), "bronk_st", "bronk_tidp", "bronk_uid");
		txt += rasHtmlViewer.addNewrowForPrinting();
		txt += flik11.printInfo();
		txt += flik12.printInfo();

		txt += "</html></body>";
		new rasHtmlViewer(txt, null);
	}

	public void printPdf () {
		if (!showId)
			return;

		Document doc = new Document(PageSize.A4, 36, 50, 70, 70); 	//Margins: left, right, top, bottom
		try {
			File f = File.createTempFile("tmp",".pdf");
			f.deleteOnExit();
			PdfWriter writer = PdfWriter.getInstance(doc, new FileOutputStream(f));

			Rectangle art = new Rectangle(50, 50, 545, 792);
			String idstr = "Pnr: "+db.removeNonNumbers(findData("birthdate"))+"-"+findData("code1");
			writer.setBoxSize("art", art);
			HeaderFooter event = new HeaderFooter(idstr);
			writer.setPageEvent(event);

			doc.open();

			Font f1 = App.pdf_f1;
			Font f2 = App.pdf_f2;
			Paragraph p = new Paragraph();
			PdfEditor.addChunk(p, "Id: ", f1, findData("id"), f2, 0, 0);
			PdfEditor.addChunk(p, "Scandianummer: ", f1, findData("scandianr"), f2, 1, 0);
			String ps = findData("status");
			if (ps.length() > 0)
				ps = convertCoordProgressToString(Integer.parseInt(ps));
			PdfEditor.addChunk(p, "Databas: ", f1, findData("ownerDB"), f2, 1, 0);
			PdfEditor.addChunk(p, "Status: ", f1, ps, f2, 2, 0);
			PdfEditor.addChunk(p, PersonId.getText(1)+" ", f1, db.removeNonNumbers(findData("birthdate"))+"-"+findData("code1"), f2, 0, 1);
			PdfEditor.addChunk(p, iSmartApp.getText(33, "")+": ", f1, db.restoreMacString(findData("enamn"))+", "+db.restoreMacString(findData("fnamn")), f2, 1, 0);
			PdfEditor.addChunk(p, App.localize(R_string.R.AGE)+": ", f1, findData("age"), f2, 1, 0);
			PdfEditor.addChunk(p, App.localize(R_string.R.GENDER)+": ", f1, findData("kon"), f2, 1, 0);
			doc.add(p);
			String p1 = findData("Rnr");
			String p2 = findData("localcode");
			if (p1.length() > 0 || p2.length() > 0) {
				p = new Paragraph();
				p.setIndentationLeft(20);
				Font f3 = App.pdf_f3;
				boolean b = p1.length() > 0;
				PdfEditor.addChunk(p, "[ ", f3, "", f3, 0, 0);
				if (b) PdfEditor.addChunk(p, App.localize("rnr")+": ", f3, p1+"   ", f3, 0, 0);
				if (p2.length() > 0)
					PdfEditor.addChunk(p, App.localize("localcode")+" ", f3, p2, f3, b ? 1 : 0, 0);
				PdfEditor.addChunk(p, " ]", f3, "", f3, 0, 0);
				doc.add(p);
			}

			flik01.addPdf(doc);
			flik02.addPdf(doc);
			flik03.addPdf(doc);
			flik04.addPdf(doc);
			flik05.addPdf(doc);
			flik06.addPdf(doc);
			flik07.addPdf(doc);
			flik08.addPdf(doc);
			flik09.addPdf(doc);
			flik10.addPdf(doc);
			flik11.addPdf(doc);

			p = new Paragraph();
			PdfEditor.addChunk(p, App.localize("rtg")+":", f1, "", f2, 0, 1);
			doc.add(p);
			p = new Paragraph();
			p.setIndentationLeft(10);
			PdfEditor.addChunk(p, App.localize("ulj_liver")+":", f1, "", f2, 0, 0);
			PdfEditor.addChunk(p, "", f1, addRontgenPdf("uljlever_st", "uljlever_tidp", "uljlever_uid"), f2, 1, 0);
			PdfEditor.addChunk(p, AdPanelFlik09.getText(10)+":", f1, "", f2, 0, 1);
			PdfEditor.addChunk(p, "", f1, addRontgenPdf("hjUkg_st", "hjUkg_tidp", "hjUkg_uid"), f2, 1, 0);
			PdfEditor.addChunk(p, AdPanelFlik09.getText(11)+":      ", f1, "", f2, 0, 1);
			PdfEditor.addChunk(p, "", f1, addRontgenPdf("CTbuktorax_st", "CTbuktorax_tidp", "CTbuktorax_uid"), f2, 1, 0);
			PdfEditor.addChunk(p, AdPanelFlik09.getText(12)+":      ", f1, "", f2, 0, 1);
			PdfEditor.addChunk(p, "", f1, addRontgenPdf("corangio_st", "corangio_tidp", "corangio_uid"), f2, 1, 0);
			PdfEditor.addChunk(p, AdPanelFlik10.getText(10)+":      ", f1, "", f2, 0, 1);
			PdfEditor.addChunk(p, "", f1, addRontgenPdf("luPulm_st", "luPulm_tidp", "luPulm_uid"), f2, 1, 0);
			PdfEditor.addChunk(p, AdPanelFlik10.getText(11)+":      ", f1, "", f2, 0, 1);
			PdfEditor.addChunk(p, "", f1, addRontgenPdf("bronk_st", "bronk_tidp", "bronk_uid"), f2, 1, 0);
			doc.add(p);

			flik12.addPdf(doc);
			flik13.addPdf(doc);

			doc.close();
			Desktop.getDesktop().open(f);
		} catch (DocumentException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void printXml () {
		String mDb = !App.getDB().equals("AD") && !App.getDB().equals("PU") ? App.getDB() : null;
		String s = "<?xml version=\"1.0\" encoding=\"ISO8859-1\"?>";
		s += "<DATA>";
		s += rasDataDescriptor.print("PU.dbo.unique_id", mDataDesc, false, false);
		s += rasDataDescriptor.print("PU.dbo.ddonor_bas", mDataDesc, false, false);
		s += rasDataDescriptor.print("PU.dbo.ddonor_ivadata", mDataDesc, true, false);
		s += rasDataDescriptor.print("PU.dbo.HLAtype", mDataDesc, true, false);
		s += rasDataDescriptor.print("PU.dbo.virusSerologi", mDataDesc, true, false);
		s += rasDataDescriptor.print("PU.dbo.ddonor_dcd", mDataDesc, true, false);
		s += rasDataDescriptor.print("PU.dbo.ddonor_kontakt", mDataDesc, true, false);
		s += rasDataDescriptor.print("PU.dbo.ddonor_transport", mDataDesc, true, false);
		s += rasDataDescriptor.print("PU.dbo.ddonor_organ", mDataDesc, true, false);
		s += rasDataDescriptor.print("PU.dbo.ddonor_kidney", mDataDesc, true, false);
		s += rasDataDescriptor.print("PU.dbo.ddonor_liver", mDataDesc, true, false);
		s += rasDataDescriptor.print("PU.dbo.ddonor_heart", mDataDesc, true, false);
		s += rasDataDescriptor.print("PU.dbo.ddonor_lung", mDataDesc, true, false);

		ArrayList<String> exclude = new ArrayList<String>();
		exclude.add("content");
		s += rasDataDescriptor.print("PU","general_docs", curId, exclude);
		if (mDb != null)
			s += rasDataDescriptor.print(mDb,"general_docs", curId, exclude);

		s += "</DATA>";
		App.file_saveAs("AD" + mDataDesc.findData("id") + ".xml", s, true);
		App.showTempFile(s, "xml");
		// räkna antal dokument
		ArrayList<String> dbs = new ArrayList<String>();
		dbs.add("PU");
		if (mDb != null)
			dbs.add(mDb);
		rasIdDocuments.countNumberDocuments(mDataDesc.findData("id"), dbs);
	}

	static Hashtable<String, String> translate = null;
	public static Hashtable<String, String> getTranslateHash (String s) {
		if (translate == null) {
			translate = new Hashtable<String, String>();
			translate.put(App.getDB()+".dbo.ddonor_bas", "AVLIDEN DONATOR");
			App.addStandardTranslate(translate);
			translate.put("enhet", "UTREDANDE ENHET");
			translate.put("txenh", "TRANSPLANTATIONSENHET");
			translate.put("sjukhus", "SJUKHUS");
			translate.put("inremsjh", "INREMITTERANDE SJUKHUS");
			translate.put("kon", "KÖN");
			translate.put("status", "STATUS");
			translate.put("scandianr", "DONORNUMBER I YASWA");
			translate.put("localcode", "LOKALT ID-NUMMER");
			translate.put("langd", "LÄNGD");
			translate.put("vikt", "VIKT");
			translate.put("Rh", "RHESUS");
			translate.put("blgr_sign", "BLODGRUPP SIGNATUR");
			translate.put("dodsorsak", "DÖDSORSAK");
			translate.put("diagnICD", "DIAGNOS ICD-10");
			translate.put("doddiagn", "DÖDSDIAGNOS");
			translate.put("hypertoni", "HYPERTONI");
			translate.put("hjkarlsjd", "HJÄRTKÄRLSJUKDOM");
			translate.put("usticka", "URINSTICKA");
			translate.put("puri_index", "ALBUMIN/KREATININ-INDEX");
			translate.put("diabetes", "DIABETES MELLITUS");
			translate.put("diab_typ", "DIABETESTYP");
			translate.put("diab_debar", "DIABETES DEBUTÅR");
			translate.put("diab_beh", "DIABETES BEHANDLING");
			translate.put("smoker", "RÖKARE");
			translate.put("missbruk", "KÄNT MISSBRUK");
			translate.put("yPack", "YEAR-PACK");
			translate.put("anamnes", "INKOMSTANAMNES");
			translate.put("anamnestext", "ANAMNES TEXT");
			translate.put("anamnesDur", "SPECIFIKATION DURATION");
			translate.put("kommtext", "FRI TEXT");
			// njure
			translate.put("KDRI", "KIDNEY DONOR RISK INDEX");
			// tidpunkter
			translate.put("tidp_1stcontact", "TIDPUNKT FÖR FÖRSTA KONTAKT");
			translate.put("tidp_inkomst", "TIDPUNKT FÖR INKOMST TILL SJUKHUSET");
			translate.put("tidp_resp", "TIDPUNKT FÖR PÅBÖRJAD RESPIRATORBEHANDLING");
			translate.put("tidp_diagn1", "TIDPUNKT FÖR FÖRSTA HJÄRNDÖDSDIAGNOSTIKEN");
			translate.put("tidp_diagn2", "TIDPUNKT FÖR ANDRA HJÄRNDÖDSDIAGNOSTIKEN");
			translate.put("tidp_samtycke", "TIDPUNKT FÖR SAMTYCKE TILL DONATION");
			translate.put("tidp_planavslut", "TIDPUNKT FÖR PLANERAT AVSLUT");
			translate.put("tidp_avslut", "TIDPUNKT FÖR AVSLUT AV BEHANDLING");
			translate.put("tidp_asystoli", "TIDPUNKT FÖR HJÄRTSTOPP");
			translate.put("tidp_notouch", "TIDPUNKT FÖR SLUT AV NO-TOUCH PERIOD");
			translate.put("tidp_dodforkl", "TIDPUNKT FÖR DÖDFÖRKLARING");
			translate.put("tidsjd", "TIDIGARE SJUKDOMAR");
			translate.put("nuvsjd", "NUVARANDE SJUKDOM");
			translate.put("Rnr", "RESERVNUMMER");
			translate.put("DCD", "DONATION AFTER CARDIAC DEATH");
			translate.put("CTbuktorax_st", "CT BUKTHORAX STATUS");
			translate.put("CTbuktorax_tidp", "CT BUKTHORAX TIDPUNKT");
			translate.put("luPulm_st", "LUNGRÖNTGEN");
			translate.put("luPulm_tidp", "LUNGRÖNTGEN TIDPUNKT");
			translate.put("bronk_st", "BRONKOSKOPI");
			translate.put("bronk_tidp", "BRONKOSKOPI TIDPUNKT");
			translate.put("hjUkg_st", "ULTRALJUD HJÄRTA ULTRALJUD HJÄRTA");
			translate.put("hjUkg_tidp", "TIDPUNKT");
			translate.put("corangio_st", "CORONARANGIO");
			translate.put("corangio_tidp", "CORONARANGIO TIDPUNKT");
			translate.put("labdata", "LAB DATA");
			translate.put("blgasdata", "BLODGASDATA");
			translate.put("lab_komm", "LAB KOMMENTAR");
			translate.put("ongoing", "PÅGÅENDE LÄKEMEDEL OCH INFUSIONER");
			translate.put("ongoingInf", "PÅGÅENDE INFEKTION");
			translate.put("donreg_val", "DONATIONSREGISTRET");
			translate.put("donreg_text", "DONATIONSREGISTRET KOMMENTAR");
			translate.put("donreg_anv", "DONATIONSREGISTRET SIGNATUR");
			translate.put("donreg_tstamp", "DONATIONSREGISTRET TIDPUNKT");
			translate.put("beslut_val", "DONATIONSBESLUT");
			translate.put("beslut_und", "DONATIONSBESLUT KOMMENTAR");
			translate.put("beslut_grund", "DONATIONSBESLUT BASERAT PÅ");
			translate.put("beslut_narst", "DONATIONSBESLUT NÄRSTÅENDE");
			translate.put("beslut_anh", "NÄRSTÅENDE KOMMENTAR");
			translate.put("beslut_undantag", "UNDANTAG DONATION");
			translate.put("rmed_odb", "RÄTTSMEDICINSK OBDUKTION");
			translate.put("rmed_polis", "POLISKONTAKT");
			translate.put("rmed_polis_text", "RÄTTSMED/POLIS KOMMENTARER");
			translate.put("tpord_sm", "BOLUSDOS KORTISON");
			translate.put("tpord_sm_tidp", "KORTISON TIDPUNKT");
			translate.put("tpord_sm_sign", "KORTISON SIGNATUR");
			translate.put("tpord_antib", "ANTIBIOTIKA");
			translate.put("tpord_antib_tidp", "ANTIBIOTIKA TIDPUNKT");
			translate.put("tpord_antib_sign", "ANTIBIOTIKA SIGNATUR");
			translate.put("sagmanBest", "BESTÄLLDA ENH SAGMAN");
			translate.put("plasmaBest", "BESTÄLLDA ENH PLASMA");
			translate.put("infart_art", "ARTÄRINFART");
			translate.put("infart_cvk", "CKV-INFART");
			translate.put("cvk_sid", "CVK SIDA");
			translate.put("prover_sent", "BESTÄLLDA ENH PLASMA");
			translate.put("bastest", "BASTEST FINNS");
			translate.put("odl", "ODLINGAR");
			translate.put("odl_text", "ODLINGAR KOMMENTAR");
			translate.put("fax", "FAXADE DOKUMNET");
			translate.put("iva_komm", "IVA KOMMENTAR");
			translate.put("nkommtext", "KOORDINERING KOMMENTAR");
			// organ
			translate.put("offer_kidney", "ORGANERBJUDANDE NJURE");
			translate.put("offer_pankreas", "ORGANERBJUDANDE PANKREAS");
			translate.put("offer_liver", "ORGANERBJUDANDE LEVER");
			translate.put("offer_heart", "ORGANERBJUDANDE HJÄRTA");
			translate.put("offer_lung", "ORGANERBJUDANDE LUNGOR");
			translate.put("kidney_skick", "SKICKNINGSTVÅNG NJURE");
			translate.put("kidney_margdon", "MARGINELL NJURDONATOR");
			translate.put("kidney_noaccept", "NJURAR ACCEPTERAS INTE LOKALT");
			translate.put("kidney_left", "NJURE1");
			translate.put("kidney_right", "NJURE2");
			translate.put("kidney1_expstr", "*ANVÄNDS INTE*");
			translate.put("kidney2_expstr", "*ANVÄNDS INTE*");
			translate.put("liver_split", "SPLIT LEVER");
			translate.put("liver_main", "LEVER");
			translate.put("liver_seg", "LEVERSEGMENT");
			translate.put("liver_info", "INFO LEVER");
			translate.put("pankr_info", "INFO PANKREAS");
			translate.put("pancreas_whole", "HELORGAN PANKREAS");
			translate.put("lung_1", "LUNGA1");
			translate.put("lung_2", "LUNGA2");
			translate.put("heart_info", "INFO HJÄRTA");
			translate.put("heart_organ", "HJÄRTA");
			translate.put("kidney_komm", "KOMMENTAR NJURAR");
			translate.put("liver_komm", "KOMMENTAR LEVER");
			translate.put("pancreas_komm", "KOMMENTAR PANKREAS");
			translate.put("heart_komm", "KOMMENTAR HJÄRTA");
			translate.put("lung_komm", "KOMMENTAR LUNGOR");
			translate.put("organ_expstr", "INFO ORGANEXPORT");
			// multivisceral
			translate.put("multi_krit", "UPPFYLLER KRITERIER FÖR MULTIVISCERAL/TARMDONATION");
			translate.put("multi_visc", "MULTIVISCERAL DONATION");
			translate.put("multi_tarm", "TARMDONATION");
			translate.put("multi_kontra", "KONTRAINDIKATION MOT MULTIVISCERAL/TARMDONATION");
			translate.put("multi_krit_kir", "MULTIVISCERAL/TARMDONATION BEDÖMNING AV");
			// opdata
			translate.put("heparin", "HEPARIN ENHETER [OPSTART]");
			translate.put("steroider", "STEROIDER MG [OPSTART]");
			translate.put("mannitol", "MANNITOL ML [OPSTART]");
			// perfusion
			translate.put("totAbdPerf", "BUKPERFUSION [VOLYM]");
			translate.put("totHjPerf", "HJÄRTPERFUSION [VOLYM]");
			translate.put("totLungPerf", "LUNGPERFUSION [VOLYM]");
			translate.put("pfluidBatch", "PERFUSIONSVÄTSKOR [OP]");
			translate.put("opPersonal", "PERSONAL [OP]");
			translate.put("opcheck", "CHECKLISTA [OP]");
			translate.put("arrivBuk", "BUKTEAM BERÄKNAD ANKOMST");
			translate.put("arrivThorax", "TORAXTEAM BERÄKNAD ANKOMST");
			translate.put("op_komm", "DONATION KOMMENTAR");
			// hornhinna, vävnad, övrigt
			translate.put("vavn_cornea", "DONATION AV HORNHINNA");
			translate.put("vavn_cornea_text", "HORNHINNA KOMMENTAR");
			translate.put("vavn_other", "DONATION AV ANNAT ORGAN/VÄVNAD");
			translate.put("vavn_other_text", "ANNAT ORGAN/VÄVNAD KOMMENTAR");
			translate.put("outinbox", "ORGAN OUT/INBOX");
			translate.put("forsknProj", "FORSKNINGSPROJEKT");
		}
		return translate;
	}
	public static String printConvert (String colname, String data) {
		if (data.length() == 0)
			return data;

		if (colname.equals("rmed_odb") ||
			colname.equals("rmed_polis") ||
			colname.equals("infart_art") ||
			colname.equals("infart_cvk") ||
			colname.equals("prover_sent") ||
			colname.equals("bastest") ||
			colname.equals("kidney_skick") ||
			colname.equals("kidney_margdon") ||
			colname.equals("kidney_noaccept") ||
			colname.equals("liver_split") ||
			colname.equals("multi_krit") ||
			colname.equals("multi_visc") ||
			colname.equals("multi_tarm") ||
			colname.equals("multi_kontra") ||
			colname.equals("vavn_cornea") ||
			colname.equals("vavn_other"))
				data += " [="+data.replace("J", "Ja").replace("N", "Nej").replace("Y", "Yes")+"]";
		else if (colname.equals("kon"))
			data += " [="+data.replace("K", "Kvinna").replace("F", "Kvinna").replace("M", "Man")+"]";
		else if (colname.equals("status"))
			data += " [="+convertCoordProgressToString(Integer.parseInt(data))+"]";
		else if (colname.equals("txenh"))
			data += " [="+CodeSystemPanel.getTextFromCode(data, CodeSystemPanel.TXUNITS, 1)+"]";
		else if (colname.equals("sjukhus"))
			data += " [="+CodeSystemPanel.getTextFromCode(data, CodeSystemPanel.HOSPITAL, -1)+"]";
		else if (colname.equals("inremsjh"))
			data += " [="+CodeSystemPanel.getTextFromCode(data, CodeSystemPanel.HOSPITAL, -1)+"]";
		else if (colname.equals("DCD") ||
				 colname.equals("hypertoni") ||
				 colname.equals("hjkarlsjd") ||
				 colname.equals("diabetes") ||
				 colname.equals("missbruk") ||
				 colname.equals("rmed_odb"))
					data += " [="+data.replace("J", "Ja").replace("N", "Nej").replace("Y", "Yes")+"]";
		else if (colname.equals("diab_typ"))
			data += " [="+data.replace("1", "Typ I").replace("2", "Typ II")+"]";
		else if (colname.contains("diab_beh")) {
			int x = Integer.parseInt(db.removeNonNumbers(data));
			data += " [="+AdPanelFlik01.getText(26+x)+"]";
		} else if (colname.equals("smoker"))
				data += " [="+data.replace("NO", rasSmoker.getText(11))
						.replace("PR", rasSmoker.getText(12)).replace("CU", rasSmoker.getText(13))+"]";
		else if (colname.contains("usticka"))
				data += " [="+data.replace("GL", "Glukos ")
									.replace("PH", "pH:")
									.replace("KE", "Ketoner:")
									.replace("ER", "Erutrocyter:")
									.replace("LP", "Leukocyter:")
									.replace("NI", "Nitrit:")
									.replace("AL", "Albumin:")
									.replace(";", " ")+"]";
		else if (colname.contains("_st")) {
			int x = Integer.parseInt(db.removeNonNumbers(data));
			data += " [="+ExaminPanel.getText(9+x)+"]";
		} else if (colname.contains("Rh"))
				data += " [="+data.replace("P", "Positiv").replace("N", "Negativ")+"]";
		else if (colname.equals("dodsorsak"))
				data += " [="+CodeSystemPanel.getTextFromCode(data, CodeSystemPanel.BRAINDEATH, -1)+"]";
		else if (colname.equals("doddiagn"))
				data += " [="+CodeSystemPanel.getTextFromCode(data, CodeSystemPanel.DONOR_DEATH_CAUSE, -1)+"]";
		else if (colname.equals("anamnes")) {
			String ps = "";
			for (int i=0; i<data.length(); i++)
				ps += AdPanelFlik01.getText(80+i).replace(" ", "")+":" +
					  (data.charAt(i) == 'J' ? "Ja" : "Nej")+" ";
			data += " [="+ps.replace("<", "under")+"]";
		} else if (colname.equals("anamnesDur")) {
			String ps = "";
			String [] ss = data.split(";");
			for (int i=0; i<ss.length; i++)
				if (ss[i].length() > 0)
					ps += AdPanelFlik01.getText(80+i).replace(" ", "")+":" + ss[i]+" ";
			data += " [="+ps.replace("<", "under").trim()+"]";
		} else if (colname.equals("ongoingInf")) {
				String ps = AdPanelFlik01.getText(data);
				data += " [="+ps+"]";
		} else if (colname.equals("ongoing"))
				data += " [=Beskrivning: Rad-Kategori-Specifikation-Insatt tid-Utsatt tid-Dos]";
		else if (colname.equals("donreg_val")) {
			int x = Integer.parseInt(db.removeNonNumbers(data));
			data += " [="+AdPanelFlik04.getText(49+x)+"]";
		} else if (colname.equals("beslut_val")) {
			int x = Integer.parseInt(db.removeNonNumbers(data));
			data += " [="+AdPanelFlik04.getText(69+x)+"]";
		} else if (colname.equals("beslut_grund")) {
			int [] txt = {80, 81, 82, 83, 86, 87};
			String ps = "";
			for (int i=0; i<data.length(); i++)
				if (data.charAt(i) == 'J')
					ps += AdPanelFlik04.getText(txt[i])+" ";
			data += " [="+ps.trim()+"]";
		} else if (colname.equals("beslut_narst")) {
			String ps = "";
			for (int i=0; i<data.length(); i++)
				if (data.charAt(i) == 'J')
					ps += AdPanelFlik04.getText(110+i)+" ";
			data += " [="+ps.trim()+"]";
		} else if (colname.equals("beslut_undantag")) {
			String ps = "";
			String [] ukoder = data.split(":");
			for (int i=0; i<ukoder.length; i++)
				for (int j=0; j<AdPanelFlik04.undantagKoder.length; j++)
					if (ukoder[i].equals(AdPanelFlik04.undantagKoder[j]))
						ps += AdPanelFlik04.undantagOrgan[j]+" ";
			data += " [="+ps.trim()+"]";
		} else if (colname.equals("cvk_sid"))
				data += " [="+data.replace("L", "Vänster")
										.replace("R", "Höger")+"]";
		else if (colname.equals("rmed_polis_text"))
				data += " [="+data.replace("\\r", " ")
										.replace(": ", ":")
										.replace("#", "")
										.trim()+"]";
		else if (colname.equals("tpord_sm"))
				data += " [="+data.replace("1", AdPanelFlik03.getText(51))+"]";
		else if (colname.equals("tpord_antib"))
				data += " [="+data.replace("1", AdPanelFlik03.getText(52))
									.replace("2", AdPanelFlik03.getText(53))+"]";
		else if (colname.equals("odl")) {
			String ps = "";
			for (int i=0; i<data.length(); i++)
			{
				char c = data.charAt(i);
				if (c == 'J' || c =='N')
					ps += AdPanelFlik03.getText(91+i)+":"+ (c == 'J' ?  "Ja" : "Nej")+" ";
			}
			data += " [="+ps.trim()+"]";
		} else if (colname.equals("fax")) {
			String ps = "";
			for (int i=0; i<data.length(); i++)
				if (data.charAt(i) == 'J')
					ps += AdPanelFlik04.getText(90+i)+" ";
			data += " [="+ps.replace("faxat ", "").replace("faxad ", "").trim()+"]";
		} else if (colname.equals("offer_kidney") ||
				colname.equals("offer_pankreas") ||
				colname.equals("offer_liver") ||
				colname.equals("offer_heart") ||
				colname.equals("offer_lung"))
				data += " [=Beskrivning: Rad-Erbjudandetyp-Erbjuden enhet-Tid erbjudande-Respittid-Tid accept-Tid avstå-Signatur-Motivering-Kommentar-Mailerbjudande]";
		else if (colname.equals("kidney_left") ||
				colname.equals("kidney_right") ||
				colname.equals("liver_main") ||
				colname.equals("liver_seg") ||
				colname.equals("pancreas_whole") ||
				colname.equals("lung_1") ||
				colname.equals("lung_2") ||
				colname.equals("heart_organ")) {
			String ps = "";
			if (data.length() > 0) {
				if (data.charAt(0) == 'L')
					ps += "Transplanteras lokalt ";
				else if (data.charAt(0) == 'E')
					ps += "Exporteras ";
				else if (data.charAt(0) == 'K')
					ps += "Doneras inte ";
			}
			if (data.length() > 1 && data.charAt(1) == 'J')
				ps += "Lifeport ";
			if (data.length() > 2) {
				if (data.charAt(2) == 'L')
					ps += "Vänster ";
				else if (data.charAt(2) == 'R')
					ps += "Höger ";
			}
			data += " [="+ps.trim()+"]";
		} else if (colname.equals("liver_info")) {
			// info lever
			String ps = "";
			int [] txtid = {6, 7, 17};
			for (int i=0; i<data.length(); i++)
				if (data.charAt(i) == 'J')
					ps += AdPanelFlik07.getText(txtid[i])+" ";
			data += " [="+ps.trim()+"]";
		} else if (colname.equals("pankr_info")) {
			// info pankreas
			String ps = "";
			for (int i=0; i<data.length(); i++)
				if (data.charAt(i) == 'J')
					ps += AdPanelFlik08.getText(5+i)+" ";
			data += " [="+ps.trim()+"]";
		} else if (colname.equals("heart_info")) {
			// info hjärta
			String ps = "";
			for (int i=0; i<data.length(); i++)
				if (data.charAt(i) == 'J')
					ps += AdPanelFlik09.getText(5+i)+" ";
			data += " [="+ps.trim()+"]";
		} else if (colname.equals("organ_expstr")) {
			// exportinfo per organ
			String ps = "";
			String p1 = extractOrganExportInfo("#KIDNEY1", data);
			if (p1.length() > 0)
				ps += "Njure1:"+p1+" ";
			p1 = extractOrganExportInfo("#KIDNEY2", data);
			if (p1.length() > 0)
				ps += "Njure2:"+p1+" ";
			p1 = extractOrganExportInfo("#LIVER", data);
			if (p1.length() > 0)
				ps += "Lever:"+p1+" ";
			p1 = extractOrganExportInfo("#SEGMENT", data);
			if (p1.length() > 0)
				ps += "Leversegment:"+p1+" ";
			p1 = extractOrganExportInfo("#PANCREAS", data);
			if (p1.length() > 0)
				ps += "Pankreas:"+p1+" ";
			p1 = extractOrganExportInfo("#HEART", data);
			if (p1.length() > 0)
				ps += "Hjärta:"+p1+" ";
			p1 = extractOrganExportInfo("#LUNG1", data);
			if (p1.length() > 0)
				ps += "Lunga1:"+p1+" ";
			p1 = extractOrganExportInfo("#LUNG2", data);
			if (p1.length() > 0)
				ps += "Lunga2:"+p1+" ";
			p1 = extractOrganExportInfo("#DLUNGS", data);
			if (p1.length() > 0)
				ps += "Dubbellungor:"+p1+" ";
			data += " [="+ps.trim()+"]";
		} else if (colname.equals("pfluidBatch"))
			{
				data += " [=Beskrivning: Rad-Vätska-Batchnummer-Antal]";
			} else if (colname.equals("opPersonal"))
			data += " [=Beskrivning: Rad-Team-Roll-Namn-Center]";
		else if (colname.equals("opcheck")) {
			// checklista
			String ps = "";
			for (int i=0; i<data.length(); i++)
				ps += AdPanelFlik12.getText(120+i)+":"+(data.charAt(i) == 'J' ? "Ja" : "Nej")+" ";
			data += " [="+ps.trim()+"]";
		} else if (colname.equals("outinbox"))
				data += " [="+data.replace("HR", "Hjärta")
									.replace("LI", "Lever")
									.replace("L1", "Lunga1")
									.replace("L2", "Lunga2")
									.replace("LS", "Leversegment")
									.replace("PA", "Pankreas")
									.replace("K1", "Njure1")
									.replace("K2", "Njure2")
									.replace(";", " ")
									.trim()+"]";
		return data;
	}

	static String extractOrganExportInfo (String label, String s) {
		int z1 = s.indexOf(label);
		if (z1 == -1)
			return "";
		int z2 = s.indexOf(";", z1);
		if (z2 == -1)
			return "";
		return s.substring(z1+label.length(),z2);
	}

	private String addRontgenUs (String us, String col1, String col2, String col3) {
		String s = rasHtmlViewer.addTabForPrinting(1);
		// bilddiagnostik
		String ps = findData(col1);
		if (ps.length() == 0)
			ps = "Ingen uppgift";
		else {
			int z = Integer.parseInt(ps);
			ps = ExaminPanel.getText(9+z);
		}
		s += rasHtmlViewer.addStringForPrinting(us+":", ps, false, 3);
		ps = findData(col2);
		if (ps.length() > 0) {
			if (ps.length() > 16)
				ps = ps.substring(0,16);
			s += rasHtmlViewer.addStringForPrinting("", ps, false, 3);
		}
		ps = findData(col3);
		ps = ps.length() > 0 ? "Inläst" : "Inte inläst";
		s += rasHtmlViewer.addStringForPrinting("", ps, false, 3);
		s += rasHtmlViewer.addNewrowForPrinting();	// avsluta med ny rad
		return s;
	}

	private String addRontgenPdf (String col1, String col2, String col3) {
		// bilddiagnostik
		String s = "";
		String ps = findData(col1);
		if (ps.length() == 0)
			ps = "Ingen uppgift";
		else {
			int z = Integer.parseInt(ps);
			ps = ExaminPanel.getText(9+z);
		}
		s += ps+"  ";
		ps = findData(col2);
		if (ps.length() > 0) {
			if (ps.length() > 16)
				ps = ps.substring(0,16);
			s += ps+"  ";
		}
		ps = findData(col3);
		ps = ps.length() > 0 ? "Inläst" : "Inte inläst";
		s += ps;
		return s;
	}

	private boolean _showId () {
		// skall id-uppgifterna visas?
		if (App.isMaster)
			return true;
		if (App.mMenus.isSecure())
			return false;
		if (Roles.findRoles(Roles.ROLES.KOORD))
			return true;
		if (isGuestDB)
			return false;
		if (Roles.findRoles(Roles.ROLES.IVA))
			return true;
		return true;
	}

	public boolean scandia_valid (boolean show) {
		boolean scValid = findData("scValid").equals("J");
		if (!scValid) {
			if (show)
				db.message("Scandianumret är inte verifierat - det måste göras först");
			return false;
		}
		return true;
	}

	public void scandia_verifyScnr () {
		String scnrInBox = db.removeNonNumbers(mScandia.getText());
		String scnrInDB = "";
		if (scnrInBox.length() < 4) {
			db.message("Ogiltigt Scandianummer");
			return;
		}

		String id = mDataDesc.findData("id");
		if (id.length() == 0) {
			// ingen donator laddad, kolla om scandianumret redan finns
			id = App.sendDatabase("select id from PU.dbo.ddonor_bas where scandianr="+scnrInBox);
			id = db.removeNonNumbers(id.trim());
			if (id.length() > 0) {
				getDataFromScandia(scnrInBox);
				db.message("Detta Scandianummer finns i databasen - hämtar data först");
				return;
			}
		} else
			scnrInDB = mDataDesc.findData("scandianr");

		scandia_request(id.length() > 0 ? scnrInDB : scnrInBox);
	}

	public void scandia_user1stinlog () {
		SOAPMessage msg = GetScandiaAuth.makeSOAPRequest_scandia("getDiffGram", "");
		if (msg == null)
			return;

		try {
			SOAPElement bodyElement = GetScandiaAuth.getBodyPart(msg).addChildElement("getDiffGram", "", "http://scandiatransplant.org");
			SOAPElement objQuery = bodyElement.addChildElement("objQuery");

			SOAPElement donor = objQuery.addChildElement("isoUsers");
			SOAPElement filt = donor.addChildElement("filt");
			filt.setAttribute("fld", "isoUserName");
			filt.setAttribute("val", GetScandiaAuth.userStr);
			filt.setAttribute("op", "=");
			donor.addChildElement("inclRefs");

			bodyElement.addChildElement("startRec").addTextNode("0");
			bodyElement.addChildElement("maxItems").addTextNode("20");
			bodyElement.addChildElement("recurse").addTextNode("true");

			msg.saveChanges();
			if (App.loginData.user.equals("900001"))
				GetScandiaAuth.writeToString(msg, true);
			// send and receive
			GetScandiaAuth.callScandia(msg, this, GetScandiaAuth.Q.GET_ISOUSERDATA);
		} catch (SOAPException e) {
			db.message(e.toString());
		}
	}

	public void scandia_request (String scnr) {
		scandia_inaction = true;		// för att undvika att scandia_request anropas igen med timer

		SOAPMessage message = GetScandiaAuth.getDiffGram("DONOR", "DONORNUMBER", scnr, true, true, sessionId);
		GetScandiaAuth.callScandia(message, this, GetScandiaAuth.Q.GET_DONOR);
	}

	public void scandia_response (SOAPMessage response, GetScandiaAuth.Q func) {
		if (response == null) {
			stopYaswaSync();
			return;
		}

		if (GetScandiaAuth.decodeError(response)) {
			stopYaswaSync();
			GetScandiaAuth.writeToString(response, true);
			return;
		}

		if (IsKeyPressed.Is_P_pressed())
			GetScandiaAuth.writeToString(response, true);

		// ingen session ännu
		if (sessionId.length() == 0) {
			scandia_sessionId = sessionId = GetScandiaAuth.extractSessionId(response);
		}
		if (func == GetScandiaAuth.Q.GET_GRAFT) {
			flik12.scandia_response(response);
			GetScandiaAuth.closeMessage();
			return;
		} else if (func == GetScandiaAuth.Q.GET_ISOUSERDATA) {
			if (sessionId.length() > 0 && allDocs != null && allDocs.yaswa_pendingDonorNumber.length() > 0 && allDocs.yaswa_pendingFileID.length() > 0)
				allDocs.yaswa_getPendingFile();
			return;
		}
		try {
			int isocount = 0;
			String s = "/"+GetScandiaAuth.local_name("diffgram");		// kollar efter svarstaggen
			XPath xpath = XPathFactory.newInstance().newXPath();
			Element element = (Element) xpath.evaluate(s, response.getSOAPPart().getDocumentElement(), XPathConstants.NODE);

			if (element != null) {
				isocount = GetScandiaAuth.getIsoCount(element);
				if (isocount > 0) {
					scandia_v_donorPG = element.getElementsByTagName("v_donorPG");
					scandia_DONOR = element.getElementsByTagName("DONOR");
					scandia_donorCoordination = element.getElementsByTagName("donorCoordination");
					scandia_donorDCD = element.getElementsByTagName("donorDCD");
					scandia_donorDBDcoord = element.getElementsByTagName("donorDBDcoord");
					scandia_donorDCDcoord = element.getElementsByTagName("donorDCDcoord");
					scandia_donorMedicalHistory = element.getElementsByTagName("donorMedicalHistory");
					scandia_donorLabTest = element.getElementsByTagName("donorLabTest");
					scandia_DON_INFECTION_SEROLOGY = element.getElementsByTagName("DON_INFECTION_SEROLOGY");
					scandia_donorMedicalInfoCurrent = element.getElementsByTagName("donorMedicalInfoCurrent");
					scandia_DON_TRAUMAS = element.getElementsByTagName("DON_TRAUMAS");
					scandia_donorLabSingle = element.getElementsByTagName("donorLabSingle");
					scandia_donorDrugType = element.getElementsByTagName("donorDrugType");
					scandia_DON_SHORT_GENO_TT = element.getElementsByTagName("DON_SHORT_GENO_TT");
					scandia_donorBloodGasVent = element.getElementsByTagName("donorBloodGasVent");
					scandia_donorMedicalInfo = element.getElementsByTagName("donorMedicalInfo");
					scandia_donorCulture = element.getElementsByTagName("donorCulture");
					scandia_donorConsentException = element.getElementsByTagName("donorConsentException");
					scandia_DONOR_CONSENT_BY = element.getElementsByTagName("DONOR_CONSENT_BY");
					scandia_V_DONOR_PAYBACK_SNAPSHOT = element.getElementsByTagName("V_DONOR_PAYBACK_SNAPSHOT");
					scandia_V_DONOR_PAYBACK_SNAPSHOT_LI = element.getElementsByTagName("V_DONOR_PAYBACK_SNAPSHOT_LI");
					scandia_donorCoordinationLog = element.getElementsByTagName("donorCoordinationLog");
					scandia_donorContact = element.getElementsByTagName("donorContact");
					scandia_DONOR_PRES_FLUID_ABDOMEN = element.getElementsByTagName("DONOR_PRES_FLUID_ABDOMEN");
					scandia_donorPresFluidBatches = element.getElementsByTagName("donorPresFluidBatches");
					scandia_donorPresFluidLung = element.getElementsByTagName("donorPresFluidLung");
					scandia_NOT_HARVESTED_ORGAN = element.getElementsByTagName("NOT_HARVESTED_ORGAN");
					scandia_V_HARVESTED_GRAFT = element.getElementsByTagName("V_HARVESTED_GRAFT");
					scandia_donorFiles = element.getElementsByTagName("donorFiles");
					scandia_retrievalTeamMember = element.getElementsByTagName("retrievalTeamMember");
					scandia_v_donorAllocation = element.getElementsByTagName("v_donorAllocation");
				}
			}

			if (isocount == 0 || scandia_v_donorPG.getLength() == 0 || scandia_DONOR.getLength() == 0) {
				sessionId = "";
				scandia_isautoupdate = false;
				mSyncYaswa.setSelected(false);
				if (JOptionPane.showConfirmDialog(this, "Kunde inte hämta data från Scandiatransplant (YASWA) - visa svaret?", "", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
					GetScandiaAuth.writeToString(response, true);
				GetScandiaAuth.closeMessage();
				scandia_inaction = false;
				return;
			}

			// ingen uppdatering om ändringstiden är densamma som vid förra hämtningen
			String lch = GetScandiaAuth.getFieldValue(scandia_DONOR, 0, "DATE_OF_LAST_CHANGE");
			lch = GetScandiaAuth.convertZuluToLocal(lch);

			if (updParts == null && lastChange.length() > 0 && lastChange.equals(lch)) {
				if (Integer.parseInt(mDataDesc.findData("status")) >= 8) {
					// när donationen är klar slutar synkroniseringen
					scandia_isautoupdate = false;
					mSyncYaswa.setSelected(false);
				}
				GetScandiaAuth.closeMessage();
				scandia_inaction = false;
				return;
			}
			lastChange = lch;

			Attr de = ((Element)scandia_v_donorPG.item(0)).getAttributeNode("DONORNUMBER");
			String scnr = de.getNodeValue();

			de = ((Element)scandia_v_donorPG.item(0)).getAttributeNode("PERSON_NUMBER");
			String pnr = de.getNodeValue();

			de = ((Element)scandia_DONOR.item(0)).getAttributeNode("DATE_OF_BIRTH");
			String bdate = de.getNodeValue();
			bdate = db.removeNonNumbers(bdate);

			de = ((Element)scandia_v_donorPG.item(0)).getAttributeNode("COUNTRY_CODE");
			String country = de.getNodeValue();

			if (!GetScandiaAuth.isTestVersion && pnr.length() < 10)
				 db.message("Felaktigt personnummer: "+pnr);

			PersonId pdata = GetScandiaAuth.makePnrToSmart(pnr, bdate, country, scnr);
			if (pdata == null) {
				db.message("Kan inte verifiera personen!");
				scandia_inaction = false;
				tick_scandia = 0;
				GetScandiaAuth.closeMessage();
				return;
			}

			if (scandia_isautoupdate) {
				String sndstr = scandia_updateSmart(mDataDesc.findData("id"));
				if (sndstr.length() > 0) {
					needGetData = true;

					sndstr = App.sendDatabase(sndstr);
					if (sndstr.length() > 10)
						db.message(sndstr);
				}

				if (needGetData)
					getData();
			} else
				scandia_checkAndAddToSmart(pdata);

			scandia_inaction = false;
			tick_scandia = 0;
			GetScandiaAuth.closeMessage();
		} catch (Exception e) {
			db.message(e.toString());
			scandia_inaction = false;
			tick_scandia = 0;
			GetScandiaAuth.closeMessage();
		}
		flik12.scandia_request();
	}

	private void stopYaswaSync () {
		scandia_inaction = false;
		scandia_isautoupdate = false;
		tick_scandia = 0;
		mSyncYaswa.setSelected(false);
		sessionId = "";
		GetScandiaAuth.closeMessage();
	}

	public String scandia_updateSmart (String idStr) {
		needGetData = false;
		scandia_makeGraftNumberHash(scandia_v_donorAllocation);
		String sndstr = "";
		ArrayList<String> arr = scandia_makeUpdStr(idStr);
		for (int i=0; i<arr.size(); i++)
			if (arr.get(i).length() > 0)
				sndstr += arr.get(i)+';';
		return sndstr;
	}

	private void scandia_makeGraftNumberHash (NodeList list) {
		yaswaGraftNumbers.clear();
		for (int i=0; i<list.getLength(); i++)	{
			GetScandiaAuth.getFieldValue(list, i, "DONORNUMBER");
			String graftType = GetScandiaAuth.getFieldValue(list, i, "graftType");
			String graftNumber = GetScandiaAuth.getFieldValue(list, i, "graftNumber");
			if (!yaswaGraftNumbers.containsKey(graftType) && graftNumber.length() > 0)
				yaswaGraftNumbers.put(graftType, graftNumber);
		}
	}

	private ArrayList<String> scandia_makeUpdStr (String idStr) {
		// bygger SQL-uppdateringarna för donatorn från YASWA-datat
		String ps = "", s = "";
		ArrayList<String> rStr = new ArrayList<String>();

		s = sql.updSQLstr_str(s, "scValid", mDataDesc.findData("scValid"), "J");

		s = addScandiaValue(s, scandia_v_donorPG, "DONORNUMBER", "scandianr");

		// STATUS **************************************************************
		if (updatePart(0)) {
			String realized = GetScandiaAuth.getFieldValue(scandia_v_donorPG, 0, "DONATION_REALIZED");
			ps = GetScandiaAuth.getFieldValue(scandia_v_donorPG, 0, "DONOR_PROGRESS");
			if (ps.length() > 0) {
				String s1 = mDataDesc.findData("status");
				int status = s1.length() > 0 ? Integer.parseInt(s1) : 1;
				int donorProgress = Integer.parseInt(ps);

				if (realized.equals("Y"))
					status = DON_KLAR;
				else if (status <= DON_KLAR) {
					if (realized.equals("N"))
						status = 12;
					else if (donorProgress > 0 && donorProgress <= 10) {
						// YASWA:s donor progress översatt till lokal status
						int [] translate = {1, 2, 4, 4, 4, 5, 5, 6, 7, 8};
						status = translate[donorProgress-1];
					}
				}
				s = sql.updSQLstr_int(s, "status", s1, String.valueOf(status));
				if (status >= DON_KLAR) {
					// när donationen är klar slutar synkroniseringen
					scandia_isautoupdate = false;
					mSyncYaswa.setSelected(false);
				}
			}

			// ansvarigt center till transplantationsenhet och ägardatabas
			ps = GetScandiaAuth.getFieldValue(scandia_v_donorPG, 0, "RESPONSIBLE_CENTER");
			String owner = "";
			if (ps.length() == 0)
				ps = "0";
			else if (ps.equals("ML")) {
				ps = "1";
				owner = "MA";
			} else if (ps.equals("ST")) {
				ps = "3";
				owner = "HU";
			} else if (ps.equals("GO")) {
				ps = "4";
				owner = "GB";
			} else if (ps.equals("UP")) {
				ps = "5";
				owner = "UP";
			} else if (ps.equals("HE") || ps.equals("OS") ||
					   ps.equals("CP") || ps.equals("AR") || ps.equals("OD") ||
					   ps.equals("HR") || ps.equals("RE")) {
				ps = "6";
			} else
				ps = "7";
			s = sql.updSQLstr_int(s, "txenh", mDataDesc.findData("txenh"), ps);
			s = sql.updSQLstr_str(s, "ownerDB", mDataDesc.findData("ownerDB"), owner);

			ps = GetScandiaAuth.getFieldValue(scandia_v_donorPG, 0, "SEX_CODE");
			if (ps.equals("F"))
				ps = "K";
			s = sql.updSQLstr_str(s, "kon", mDataDesc.findData("kon"), ps);

			ps = GetScandiaAuth.getFieldValue(scandia_v_donorPG, 0, "FULL_NAME");
			if (ps.length() > 0) {
				// delar upp namnet: "Efternamn, Förnamn" eller "Förnamn Efternamn"
				String enamn = "";
				String fnamn = "";
				int z = ps.indexOf(',');
				if (z != -1) {
					enamn = ps.substring(0, z).trim();
					fnamn = ps.substring(z+1).trim();
				} else {
					z = ps.indexOf(' ');
					if (z != -1) {
						fnamn = ps.substring(0, z).trim();
						enamn = ps.substring(z+1).trim();
					} else {
						enamn = ps;
						fnamn = "";
					}
				}
				s = sql.updSQLstr_str(s, "enamn", mDataDesc.findData("enamn"), enamn);
				s = sql.updSQLstr_str(s, "fnamn", mDataDesc.findData("fnamn"), fnamn);
			}
			s = addScandiaValue(s, scandia_DONOR, "TEMPORARY_ID", "Rnr");
			s = addScandiaValue(s, scandia_v_donorPG, "AGE", "age", "int");
		}

			if (updatePart(1))
				s = flik01.scandia_importFlik01(s);

			if (updatePart(2))
				s = flik02.scandia_importFlik02(s);

			if (updatePart(3))
				s = flik03.scandia_importFlik03(s);

			if (updatePart(4))
				s = flik04.scandia_importFlik04(s);

			if (updatePart(6))
				s = flik06.scandia_importFlik06(s);

			if (updatePart(6) || updatePart(7)) {
				ps = flik05.UpdatePayback_ImportScandia(scandia_V_DONOR_PAYBACK_SNAPSHOT, scandia_V_DONOR_PAYBACK_SNAPSHOT_LI);
				if (ps.length() > 0)
					ps = ps.substring(0, ps.length()-1);	// tar bort sista tecknet
				s = sql.updSQLstr_str(s, "scPayback", mDataDesc.findData("scPayback"), ps);
			}

			// organ
			if (updatePart(6) || updatePart(7) || updatePart(8) || updatePart(9) || updatePart(10)) {
				String exportStr = mDataDesc.findData("organ_expstr");
				String [] commentStrs = new String[5];
				commentStrs[0] = mDataDesc.findData("kidney_komm");
				commentStrs[1] = mDataDesc.findData("liver_komm");
				commentStrs[2] = mDataDesc.findData("pancreas_komm");
				commentStrs[3] = mDataDesc.findData("heart_komm");
				commentStrs[4] = mDataDesc.findData("lung_komm");

				String [] organs = {"KL", "KR", "PA", "LI", "HE", "LL", "LR", "DL"};
				String [] ss = null;
				for (int org = 0; org < organs.length; org++) {
					ss = organ_ImportScandia(s, scandia_V_HARVESTED_GRAFT, scandia_NOT_HARVESTED_ORGAN, organs[org], exportStr, commentStrs);
					s = ss[0];
					exportStr = ss[1];
					for (int j=0; j<5; j++)
						commentStrs[j] = ss[2+j];
				}

				s = sql.updSQLstr_str(s, "organ_expstr", mDataDesc.findData("organ_expstr"), ss[1]);
				s = sql.updSQLstr_str(s, "kidney_komm", mDataDesc.findData("kidney_komm"), ss[2]);
				s = sql.updSQLstr_str(s, "liver_komm", mDataDesc.findData("liver_komm"), ss[3]);
				s = sql.updSQLstr_str(s, "pancreas_komm", mDataDesc.findData("pancreas_komm"), ss[4]);
				s = sql.updSQLstr_str(s, "heart_komm", mDataDesc.findData("heart_komm"), ss[5]);
				s = sql.updSQLstr_str(s, "lung_komm", mDataDesc.findData("lung_komm"), ss[6]);
				if (exportStr.indexOf("DLUNGS") != -1)
					s = sql.updSQLstr_str(s, "lung_info", mDataDesc.findData("lung_info"), "_J");

			}  // organ

			if (updatePart(12)) {
				s = flik12.scandia_importFlik12(s);
			}

			if (updatePart(14)) {
				// virusserologi
				boolean b = flik02.VirusData_ImportScandia(scandia_DON_INFECTION_SEROLOGY, GetScandiaAuth.getFieldValue(scandia_donorMedicalInfoCurrent, 0, "CULTURE_DATE"), GetScandiaAuth.getFieldValue_convertMacText(scandia_DONOR, 0, "INFECTION_COMMENTS"));
				if (b)
					needGetData = true;
			}

			if (updatePart(15)) {
				// HLA
				boolean b = flik01.mHLApanel.HLA_ImportScandia(scandia_DONOR, scandia_DON_SHORT_GENO_TT);
				if (b)
					needGetData = true;
			}

			if (updatePart(16)) {
				// IVA-data
				boolean b = flik03.ivaData_importScandia(scandia_donorMedicalInfo);
				if (b)
					needGetData = true;
			}

			if (updatePart(17)) {
				// kontakter
				boolean b = flik04.contacts_ImportScandia(scandia_donorContact);
				if (b)
					needGetData = true;
			}

			if (updatePart(19)) {
				// filer
				boolean b = files_ImportScandia(scandia_donorFiles);
				if (b)
					needGetData = true;
			}

		if (s.length() > 0) {
			s = "update PU.dbo.ddonor_bas set "+s;
			s += ", anv='YASWA', tstamp=(select getdate()), cc=cc+1 where id="+idStr;
			rStr.add(s);
		}

		// koordineringslogg
		if (updatePart(18)) {
			String coordLogStr = flik04.insertKommentar_ImportScandia(scandia_donorCoordinationLog);
			rStr.add(coordLogStr);

		}

		updParts = null;
		return rStr;
	}

	private boolean updatePart (int i) {
		if (updParts == null)
			return true;
		if (i >= updParts.length)
			return false;
		return updParts[i];
	}

	public String scandia_handleComboValue (String sndstr, String col, String data) {
		// kommentarsfält
		data = data.replace('\u00a4','\n').trim();
		String olddata = mDataDesc.findData(col);
		int z = olddata.indexOf("***");
		if (z != -1)
			olddata = olddata.substring(z);
		else olddata = "***\n"+olddata;
		olddata = data.length() > 0 ? data +'\n'+olddata : olddata;
		olddata = db.maskTabReturn(olddata);
		sndstr = sql.updSQLstr_str(sndstr, col, mDataDesc.findData(col), olddata);
		return sndstr;
	}

	private boolean scandia_checkAndAddToSmart (PersonId pdata) {
		String uidStr;
		if (mDataDesc.findData("id").length() == 0)	{
			String mode = String.valueOf(pdata.modeStr);
			// hämtar unikt id
			String s = "select uid from PU.dbo.unique_id where birthdate='"+sqlText(pdata.birthdate)+"' and code1='"+sqlText(pdata.code1Str)+"' and mode='"+sqlText(mode)+"'";
			uidStr = App.sendDatabase(s);
			uidStr = db.removeNonNumbers(uidStr);

			if (uidStr.length() == 0) {
				// skapar nytt unikt id
				s = "set nocount off;";
				s += "insert into PU.dbo.unique_id (birthdate,code1,mode) values ('"+sqlText(pdata.birthdate)+"','"+sqlText(pdata.code1Str)+"','"+sqlText(mode)+"');";
				s += "select scope_identity();";
				uidStr = App.sendDatabase(s);
				uidStr = db.removeNonNumbers(uidStr);
				if (uidStr.length() == 0) {
					db.message("Kan inte lägga till identiteten");
					return false;
				}
			}
			scandia_uidStr = uidStr;

			// skapar donatorposten om den saknas
			String sndstr = "";
			String idStr = "select id from PU.dbo.ddonor_bas where id="+uidStr;
			idStr = App.sendDatabase(idStr);
			idStr = db.removeNonNumbers(idStr);
			if (idStr.length() == 0)
				sndstr += "insert into PU.dbo.ddonor_bas (id,cc) values ("+uidStr+",1);";
			sndstr += scandia_updateSmart(uidStr);
			sndstr += "select id from PU.dbo.ddonor_bas where id="+uidStr+";";

			if (sndstr.length() > 0) {
				needGetData = true;
				idStr =	App.sendDatabase(sndstr);
				if (idStr.length() > 10) {
					db.message(idStr);
					return false;
				}
				setNData(idStr.trim());
				if (needGetData)
					getData();
			}
		} else {
			// kontrollerar personnumret
			String bdate2 = db.removeNonNumbers(mDataDesc.findData("birthdate"));
			String kod2 = mDataDesc.findData("code1");
			if (!pdata.birthdate.equals(bdate2) || !pdata.code1Str.equals(kod2)) {
				db.message("Personnumret kunde inte verifieras!");
				return false;
			}

			// finns i databasen
			String sndstr = scandia_updateSmart(mDataDesc.findData("id"));
			if (sndstr.length() > 0) {
				needGetData = true;
				sndstr = App.sendDatabase(sndstr);
				if (sndstr.length() > 10) {
					db.message(sndstr);
					return false;
				}
			}
			if (needGetData)
				getData();
 		}
		return true;
	}

	public String [] organ_ImportScandia (String s, NodeList harvGraft, NodeList notHarvOrgan, String organ, String exportStr, String [] commentStrs) {
		// organkoden mappas mot lokala kolumner: exporteras, transplanteras lokalt eller doneras inte
		// returnerar {sql, exportStr, kommentarer njure, lever, pankreas, hjärta, lungor}

		String [] rStr = {s, exportStr, commentStrs[0], commentStrs[1], commentStrs[2], commentStrs[3], commentStrs[4]};
		String ps = "";
		String owncode = "";
		String p1 = "";

		String infoCol = "";
		String labelTxt = "";
		String txinfo = "";

		if (organ.equals("KL")) {
			infoCol = "kidney_left";
			labelTxt = "#KIDNEY1";
		} else if (organ.equals("KR")) {
			infoCol = "kidney_right";
			labelTxt = "#KIDNEY2";
		} else if (organ.equals("LI")) {
			infoCol = "liver_main";
			labelTxt = "#LIVER";
		} else if (organ.equals("PA")) {
			infoCol = "pancreas_whole";
			labelTxt = "#PANCREAS";
		} else if (organ.equals("HE")) {
			infoCol = "heart_organ";
			labelTxt = "#HEART";
		} else if (organ.equals("LL")) {
			infoCol = "lung_1";
			labelTxt = "#LUNG1";
		} else if (organ.equals("LR")) {
			infoCol = "lung_2";
			labelTxt = "#LUNG2";
		} else if (organ.equals("DL")) {
			infoCol = "lung_1";
			labelTxt = "#DLUNGS";
		}

		if (infoCol.length() == 0 || labelTxt.length() == 0)
			return rStr;

		// NOT_HARVESTED_ORGAN
		for (int i=0; i<notHarvOrgan.getLength(); i++) {
			ps = GetScandiaAuth.getFieldValue(notHarvOrgan, i, "ORGAN_CODE");
			if (ps.equals(organ)) {
				ps = GetScandiaAuth.getFieldValue(notHarvOrgan, i, "REMARKS");
				String s1 = "K_";
				if (organ.equals("KL") || organ.equals("LL"))
					s1 += "L";
				else if (organ.equals("KR") || organ.equals("LR"))
					s1 += "R";
				else
					s1 += "_";
				s = sql.updSQLstr_str(s, infoCol, mDataDesc.findData(infoCol), s1);

				int z = -1;			// index för organets kommentar i rStr
				if (organ.equals("KL") || organ.equals("KR"))
					z = 2;
				else if (organ.equals("LI"))
					z = 3;
				else if (organ.equals("PA"))
					z = 4;
				else if (organ.equals("HE"))
					z = 5;
				else if (organ.equals("LL") || organ.equals("LR"))
					z = 6;
				if (z > 1) {
					if (rStr[z].indexOf(ps) == -1) {	// innehåller inte informationen - läggs till
						rStr[z] = "YASWA: "+ps+'\n'+rStr[z];
						rStr[z] = db.adjustMacString(db.maskTabReturn(rStr[z]));
					}
				}
				rStr[0] = s;
				return rStr;
			}
		}

		// HARVESTED_GRAFT
		for (int i=0; i<harvGraft.getLength(); i++) {
			ps = GetScandiaAuth.getFieldValue(harvGraft, i, "GRAFT_TYPE");
			if (ps.equals(organ)) {
				ps = GetScandiaAuth.getFieldValue(harvGraft, i, "TX_CENTER_CODE");
				owncode = GetScandiaAuth.getFieldValue(harvGraft, i, "DONOR_PROCURING_CENTER_CODE");

				txinfo = GetScandiaAuth.getFieldValue(harvGraft, i, "TX_INFO");

				String exp = "_";
				String lifeport = "_";
				String sida = "_";

				if (ps.equals(owncode))
					exp = "L";
				else
					exp = "E";
				if (organ.equals("KL") || organ.equals("LL"))
					sida = "L";
				else if (organ.equals("KR") || organ.equals("LR"))
					sida = "R";
				else if (organ.equals("DL"))
					sida = "D";

				String ks = exp+lifeport+sida;
				if (ks.equals("___"))
					ks = "";

				boolean isOtx = false;
				if (organ.equals("PA") && txinfo.indexOf("Rudbeck") != -1) {
					isOtx = true;
					ks = "";
					s = sql.updSQLstr_str(s, "pankr_info", mDataDesc.findData("pankr_info"), "__J");

					txinfo += " ["+ps+"]";
					rStr[4] = rasKommentarer.insertKommentarAtTop(txinfo, rStr[4], "YASWA");

					exportStr += "#OTX"+ps+';';
				}

				s = sql.updSQLstr_str(s, infoCol, mDataDesc.findData(infoCol), ks);
				rStr[0] = s;

				// rensar information om organet i exportstr
				int z = exportStr.indexOf(labelTxt);
				if (z != -1) {
					int z2 = exportStr.indexOf(';', z);
					exportStr = exportStr.substring(0, z)+exportStr.substring(z2+1);
				}
				// lägger till exportinfo
				if (!isOtx)
					exportStr += labelTxt+ps+';';
				rStr[1] = exportStr;

				return rStr;
			}
		}
		return rStr;
	}

	private boolean files_ImportScandia (NodeList list) {
		// synkar donatorns YASWA-filer med dokumentlistan
		String idStr = findData("id");
		if (idStr.length() == 0)
			idStr = scandia_uidStr;
		if (idStr.length() == 0)
			return false;

		String s = "select uid,fileID,type,anv,tstamp,locked from PU.dbo.general_docs where id="+idStr;
		s = App.sendDatabase(s);
		ArrayList<String> oldYaswaFiles = new ArrayList<String>();
		String[] rows = db.splitInRows(s);
		for (int i=0; i<rows.length; i++) {
			String [] details = db.splitRow(rows[i]);
			if (details.length > 4) {
				String fId = details[1];
				String anv = details[3];
				if (fId.length() > 0 && anv.equals("YASWA"))
					oldYaswaFiles.add(fId);
			}
		}

		String sndstr = "";
		for (int i=0; i<list.getLength(); i++) {
			String fID = db.removeNonNumbers(GetScandiaAuth.getFieldValue(list, i, "donorFileID"));
			if (fID.length() == 0)
				continue;
			String fName = GetScandiaAuth.getFieldValue(list, i, "fileName");
			fName = db.adjustMacString(fName);
			if (fName.length() > 64)
				fName = fName.substring(0, 64);
			fName = sqlText(fName);
			String fDate = GetScandiaAuth.getFieldValue(list, i, "dateCreate");
			fDate = sqlText(GetScandiaAuth.convertZuluToLocal(fDate));
			if (oldYaswaFiles.contains(fID))
				oldYaswaFiles.remove(fID);
			else {
				sndstr += "insert into PU.dbo.general_docs (id,fileID,type,anv,tstamp) values ("+idStr;
				sndstr += ","+fID+",'"+fName+"','YASWA','"+fDate+"');";
			}
		}

		// filer som inte längre finns i YASWA tas bort
		for (int i=0; i<oldYaswaFiles.size(); i++)
			sndstr += "delete from PU.dbo.general_docs where id="+idStr+" and fileID="+oldYaswaFiles.get(i)+" and anv='YASWA';";
		if (sndstr.length() == 0)
			return false;

		sndstr = App.sendDatabase(sndstr);
		if (sndstr.length() > 2)
			db.message(sndstr);
		return true;
	}

	private static String sqlText (String s) {
		return s == null ? null : s.replace("'", "''");
	}

/**
 * Importerar ett nodelist-värde med korrekt typning
 * @param s						sql-strängen som uppdateringen läggs till
 * @param list					nodelistan, t.ex. v_donorPG eller DONOR
 * @param scCol					kolumnen i nodelistan
 * @param wtxCol				motsvarande kolumn i databasen
 * @param idx					idx i listan
 * @param convZulu				om värdet skall konverteras till lokal tid
 * @param onlyDate				om bara datumet skall tas vid konverteringen
 * @param typ					"str", "int" eller "float[:antal decimaler]"
 * @return						den utökade sql-strängen
 */
	private String addScandiaValue (String s, NodeList list, String scCol, String wtxCol, int idx, boolean convZulu,  boolean onlyDate, String typ) {
		String ps = GetScandiaAuth.getFieldValue(list, idx, scCol);
		if (convZulu)
			ps = GetScandiaAuth.convertZuluToLocal(ps, onlyDate);
		if (typ.equals("str"))
			s = sql.updSQLstr_str(s, wtxCol, mDataDesc.findData(wtxCol), ps);
		else if (typ.equals("int"))
			s = sql.updSQLstr_int(s, wtxCol, mDataDesc.findData(wtxCol), ps);
		else if (typ.startsWith("float"))
		// antal decimaler från strängen "float:1"
		{
			int desc = 1;
			int z = typ.indexOf(":");
			if (z > 0) {
				typ = typ.substring(z+1);
				if (typ.length() > 0)
					desc = Integer.parseInt(typ);
			}
			s = sql.updSQLstr_float(s, wtxCol, mDataDesc.findData(wtxCol), ps, desc);
		}
		return s;
	}

	String addScandiaValue (String s, NodeList list, String scCol, String wtxCol, int idx) {
		return addScandiaValue(s, list, scCol, wtxCol, idx, false, false, "str");
	}

	String addScandiaValue (String s, NodeList list, String scCol, String wtxCol, boolean convZulu) {
		return addScandiaValue(s, list, scCol, wtxCol, 0, convZulu, false, "str");
	}

	String addScandiaValue (String s, NodeList list, String scCol, String wtxCol, boolean convZulu, boolean onlyDate) {
		return addScandiaValue(s, list, scCol, wtxCol, 0, convZulu,  onlyDate, "str");
	}

	String addScandiaValue (String s, NodeList list, String scCol, String wtxCol) {
		return addScandiaValue(s, list, scCol, wtxCol, "str");
	}

	String addScandiaValue (String s, NodeList list, String scCol, String wtxCol, String typ) {
		return addScandiaValue(s, list, scCol, wtxCol, 0, false, false, typ);
	}

/**
 * Initierar GUI
 */
	@Override
	public void makeGUI () {
		super.makeGUI();
		// flikmeny
		flikMenu = new JMenu(App.localize("coordAD"));
		flikMenu.setFont(App.mF9);
		fItem1 = Menus.makeMenuItem(App.localize("doc_allscanned"), true, flikMenu, null);
		fItem1.addActionListener(e -> getAllDocuments());
		flikMenu.addSeparator();
		pdfItem = Menus.makeMenuItem(App.localize("print_pdf"), true, flikMenu, null);
		pdfItem.addActionListener(e -> printPdf());
		xmlItem = Menus.makeMenuItem(App.localize("print_xml"), true, flikMenu, null);
		xmlItem.addActionListener(e -> printXml());
		flikMenu.addSeparator();
		saveItem = Menus.makeMenuItem(App.localize(R_string.R.SAVE), true, flikMenu, null);
		saveItem.addActionListener(e -> saveData(curTab+1, false));
		saveItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()));

		mDataDesc = new rasDataDescriptor(new String[] {"PU.dbo.unique_id","PU.dbo.ddonor_bas"}, false);
		mDataDesc.setOnColHash("PU.dbo.unique_id", "uid", false);
		mDataDesc.setOnColHash("PU.dbo.ddonor_bas", "id", true);
		mDataDesc.addChildTables(new String[] {
				"PU.dbo.ddonor_liver",
				"PU.dbo.ddonor_kidney",
				"PU.dbo.virusSerologi",
				"PU.dbo.HLAtype",
				"PU.dbo.ddonor_dcd",
				"PU.dbo.ddonor_kontakt",
				"PU.dbo.ddonor_ivadata",
				"PU.dbo.ddonor_lung",
				"PU.dbo.ddonor_heart",
				"PU.dbo.ddonor_organ",
				"PU.dbo.ddonor_transport"});
		mDataDesc.setChildOrderString("dat_tid", "PU.dbo.ddonor_ivadata");
		mDataDesc.setChildOrderString("date desc", "PU.dbo.virusSerologi");
		mDataDesc.setAutocorrect_all(true);
		int x = 15;
		int y = 15;

		// id-kontrollpaneller
		mPid = new PersonId(x, y, this, App.mF2, this, 0);
		mPid.setCurTable("ddonor_bas");
		mPid.setDatabase("PU");

		mScandiaTxt = gui.makeJLabel(App.localize(R_string.R.SCNR, R_string.ADDCOLON), x += mPid.getWidth()+15, y, -1, 18, App.mF2, false, this, mLabels);
		mScandia = gui.makeJTextField(x += mScandiaTxt.getWidth()+5, y+1, 60, 18, App.mF9, true, this, null, null);
		mScandia.addKeyListener(new KeyListener() {
			@Override
			public void keyPressed (KeyEvent e) {
			}
			@Override
			public void keyReleased (KeyEvent e) {
				if (e.getKeyChar() == 10)
					getDataFromScandia(mScandia.getText());
			}
			@Override
			public void keyTyped (KeyEvent e) {
			}
		});
		mVerifyScnr = gui.makeJButton("Verifiera", x += mScandia.getWidth()+5, y, 100, 18, App.mF9, true, this, null, null);
		mVerifyScnr.addActionListener(e -> {
			if (IsKeyPressed.Is_W_pressed()) {
				SetYaswaImportParts parts = new SetYaswaImportParts(makeYaswaPartList(), this);
				updParts = parts.getData();
				if (updParts == null)
						return;
			}
			scandia_verifyScnr();
		});

		mSyncYaswa = gui.makeJCheckBox("Sync YASWA", x += mVerifyScnr.getWidth()+5, y, -1, 18, App.mF9, false, this, this, null);
		mSyncYaswa.addActionListener(e ->  {
			scandia_isautoupdate = mSyncYaswa.isSelected();
			if (!scandia_isautoupdate)
				return;
			lastChange = "";	// laddar om direkt
			if (IsKeyPressed.Is_W_pressed()) {
				scandia_isautoupdate = false;
				SetYaswaImportParts parts = new SetYaswaImportParts(makeYaswaPartList(), this);
				updParts = parts.getData();
				if (updParts == null)
						return;
				scandia_isautoupdate = true;
			}
			tick_scandia = SCANDIA_INTERVALL;
		});
		mScLeft = gui.makeJLabel("", x += mSyncYaswa.getWidth()+5, y, 35, 18, App.mF2, false, this, null);

		mRnrTxt = gui.makeJLabel(App.localize("rnr", R_string.ADDCOLON), x += mScLeft.getWidth()+15, y, -1, 18, App.mF2, false, this, null);
		mRnr = gui.makeJTextField(x += mRnrTxt.getWidth()+5, y+1, 75, 18, App.mF9, false, this, null, mTextFields);

		mAgeTxt = gui.makeJLabel(App.localize(R_string.R.AGE, R_string.ADDCOLON), x += mRnr.getWidth()+15, y, -1, 18, App.mF2, false, this, null);
		mAge = gui.makeJTextField(x += mAgeTxt.getWidth()+5, y+1, 40, 18, App.mF9, false, this, null, mTextFields);
		mKonTxt = gui.makeJLabel(App.localize(R_string.R.GENDER, R_string.ADDCOLON), x += mAge.getWidth()+10, y, -1, 18, App.mF2, true, this, null);
		mKon = gui.makeJComboBox(x += mKonTxt.getWidth()+5, y+1, 45, 18, App.mF9, false, false, this, this, mComboBoxes);
		mKon.addItem("");
		mKon.addItem(App.localize("male", R_string.FIRSTCHAR));
		mKon.addItem(App.localize("female", R_string.FIRSTCHAR));

		// efternamn, förnamn
		String s = iSmartApp.getText(21, "")+":";
		x = 15;
		y += 22;
		mEnamnTxt = gui.makeJLabel(s, 15, y, -1, 18, App.mF2, false, this, null);
		mEnamn = gui.makeJTextField(x += mEnamnTxt.getWidth()+5, y+1, 120, 18, App.mF9, false, this, null, mTextFields);
		s = iSmartApp.getText(22, "")+":";
		x += 130;
		mFnamnTxt = gui.makeJLabel(s, x, y, -1, 18, App.mF2, false, this, null);
		mFnamn = gui.makeJTextField(x += mFnamnTxt.getWidth()+5, y+1, 100, 18, App.mF9, false, this, null, mTextFields);
		// statuscombo
		s = App.localize("status", R_string.ADDCOLON);
		x += 110;
		mStatusTxt = gui.makeJLabel(s, x, y+1, -1, 18, App.mF2, false, this, null);
		mStatus = gui.makeJComboBox(x += mStatusTxt.getWidth()+5, y+1, 190, 18, App.mF9, false, false, this, null, mComboBoxes);
		for (int i=1; i<17; i++)
			mStatus.addItem(convertCoordProgressToString(i));
		mStatus.setMaximumRowCount(30);
		gui.adjustJComboBoxWidth(mStatus);

		// ägardatabas
		mOwner = gui.makeJTextField(x += mStatus.getWidth()+10, y+1, 30, 18, App.mF9, true, this, null, mTextFields);
		mOwner.setHorizontalAlignment(SwingConstants.CENTER);
		mOwner.setEditable(false);

		mSUser = gui.makeJLabel("", App.mApp.getWidth()-380, 5, 300, 18, App.mF9, false, this, null);
		mSUser.setHorizontalAlignment(SwingConstants.RIGHT);

		mNedreTab = rasDB.makeJTabbedPane(10, 65, App.mApp.getWidth()-50, getHeight()-100, App.mF2, this);
		mNedreTab.addChangeListener(this);

		mComments = new rasKommentarer(0, 0, this);
		mComments.setVisible(false);

		flik01 = new AdPanelFlik01(this);
		flik02 = new AdPanelFlik02(this);
		flik03 = new AdPanelFlik03(this);
		flik04 = new AdPanelFlik04(this);
		flik05 = new AdPanelFlik05(this);
		flik06 = new AdPanelFlik06(this);
		flik07 = new AdPanelFlik07(this);
		flik08 = new AdPanelFlik08(this);
		flik09 = new AdPanelFlik09(this);
		flik10 = new AdPanelFlik10(this);
		flik11 = new AdPanelFlik11(this);
		flik12 = new AdPanelFlik12(this);
		flik13 = new AdPanelFlik13(this);

		x = mNedreTab.getX()+mNedreTab.getWidth();
		y = mEnamnTxt.getY();
		mAllDocs = gui.makeJButton("Alla scannade dokument", x-277, y, 200, 18, App.mF9, false, this, null, null);
		mAllDocs.addActionListener(e -> getAllDocuments());
		mSave = gui.makeJButton(App.localize(R_string.R.SAVE), x-75, y, 75, 18, App.mF9, false, this, null, null);
		mSave.addActionListener(e -> saveData(curTab+1, false));

		mAppTab.addTab("", null, new rasScrollPane(this), "");
		mAppTab.setSelectedIndex(mAppTab.getTabCount()-1);

		isInit = true;
	}

	private ArrayList<String> makeYaswaPartList () {
		ArrayList<String> lista = new ArrayList<String>();
		lista.add("Basala data");
		lista.add(AdPanelFlik01.getText(1));
		lista.add(AdPanelFlik02.getText(1));
		lista.add(AdPanelFlik03.getText(1));
		lista.add(AdPanelFlik04.getText(1));
		lista.add(AdPanelFlik05.getText(1));
		lista.add(AdPanelFlik06.getText(1));
		lista.add(AdPanelFlik07.getText(1));
		lista.add(AdPanelFlik08.getText(1));
		lista.add(AdPanelFlik09.getText(1));
		lista.add(AdPanelFlik10.getText(1));
		lista.add(AdPanelFlik11.getText(1));
		lista.add(AdPanelFlik12.getText(1));
		lista.add(AdPanelFlik13.getText(1));
		lista.add(App.lang.get("virus_serol"));
		lista.add("HLA-data");
		lista.add("IVA-data");
		lista.add(EditKontakter.getText(100));
		lista.add(rasKommentarer.getText(1));
		lista.add("Filer");
		return lista;
	}

	@Override
	public void dimGUI (boolean dim) {
		super.dimGUI(dim);
		mArkiv.setEnabled(!dim);
		mOwner.setEnabled(!dim);
		mPid.makeActive(dim);
		enableArkivMenu(true);
		mScandiaTxt.setEnabled(true);
		mRnrTxt.setEnabled(!dim);
		mRnr.setEditable(!dim);
		mRnrTxt.setEnabled(!dim);
		mKon.setEnabled(!dim);
		mAgeTxt.setEnabled(!dim);
		mAge.setEnabled(!dim);
		mEnamnTxt.setEnabled(!dim);
		mEnamn.setEnabled(!dim);
		mEnamn.setEditable(!dim && showId);
		mFnamnTxt.setEnabled(!dim);
		mFnamn.setEnabled(!dim);
		mFnamn.setEditable(!dim && showId);
		mStatusTxt.setEnabled(!dim);
		mStatus.setEnabled(!dim);
		mComments.dimGUI(dim);

		flik01.dimGUI(dim);
		flik02.dimGUI(dim);
		flik03.dimGUI(dim);
		flik04.dimGUI(dim);
		flik05.dimGUI(dim);
		flik06.dimGUI(dim);
		flik07.dimGUI(dim);
		flik08.dimGUI(dim);
		flik09.dimGUI(dim);
		flik10.dimGUI(dim);
		flik11.dimGUI(dim);
		flik12.dimGUI(dim);
		flik13.dimGUI(dim);

		mAllDocs.setEnabled(!dim);
	}

	@Override
	public void clearGUI () {
		super.clearGUI();

		mOwner.setText("");

		mPid.clearGUI();
		mRnr.setText("");
		mAge.setText("");
		mKon.setSelectedIndex(0);
		mEnamn.setText("");
		mFnamn.setText("");
		mStatus.setSelectedIndex(0);
		mSUser.setText("");

		flik01.clearGUI();
		flik02.clearGUI();
		flik03.clearGUI();
		flik04.clearGUI();
		flik05.clearGUI();
		flik06.clearGUI();
		flik07.clearGUI();
		flik08.clearGUI();
		flik09.clearGUI();
		flik10.clearGUI();
		flik11.clearGUI();
		flik12.clearGUI();
		flik13.clearGUI();

		mPid.focusBirthdate();
		dimGUI(true);
	}
/*
 * Interfaceimplementationer
 */
	// ActionListener
	@Override
	public void actionPerformed (ActionEvent e) {
		super.actionPerformed(e);

		if (e.getSource() == t)
			doTimeTask();

	}

/**
 * ItemListener
 */
	@Override
	public void itemStateChanged (ItemEvent e) {
		if (!isInit || e.getStateChange() != ItemEvent.SELECTED)
			return;

		if (e.getSource() == mKon) {
			if (findData("mode").equals("1000"))
				return;
			setSex();
		}
	}

	// ChangeListener
	@Override
	public void stateChanged (ChangeEvent e) {
		if (!isInit)
			return;

		if (e.getSource() == mNedreTab) {
			int no = mNedreTab.getTabCount();
			if (curTab < no) {
				Component c = mNedreTab.getComponentAt(curTab);
				if (c != null) {
					if (c.toString().startsWith("obdeRio.rasScrollPane"))
						((rasScrollPane) c).leave();
					else if (c.toString().startsWith("obdeRio.rasPanel"))
						((rasPanel) c).leave();
				}
			}
			curTab = mNedreTab.getSelectedIndex();
			if (curTab == 6)
				flik07.add(flik09.CTPanel);
			else if (curTab == 8)
				flik09.add(flik09.CTPanel);
			else if (curTab == 9)
				flik10.add(flik09.CTPanel);
			showKommentar();
			Component c = mNedreTab.getComponentAt(curTab);
			if (c != null) {
				if (c.toString().startsWith("obdeRio.rasScrollPane"))
					((rasScrollPane) c).enter();
				else if (c.toString().startsWith("obdeRio.rasPanel"))
					((rasPanel) c).enter();
			}
		}
	}
}
