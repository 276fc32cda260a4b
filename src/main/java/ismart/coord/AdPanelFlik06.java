/*
 * Shows and saves the kidney-allocation tab of a donor record, working through the parent panel
 * mAdPar for field values, the SQL update string and reloads after writes. showData copies stored
 * fields into the widgets, updFlikData turns widget changes back into SQL, and calcKDRI derives a
 * risk score from donor fields and lab rows and writes it to ddonor_bas. On enter, a Scandia SOAP
 * exchange query is sent; its reply arrives in scandia_gotExchange, which then drains
 * pendingRequests one organ at a time through njurOffer. Priority, call-in and signing buttons
 * write ddonor_bas directly and then call mAdPar.getData() so the screen reflects the database.
 */
package ismart.coord;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;

import ismart.app.App;
import ismart.base.iSmartApp;
import ismart.nrecip.NTxVantelista;
import ismart.nrecip.NjTxRecipPanel;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.xml.soap.SOAPMessage;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import obdeRio.GetScandiaAuth;
import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;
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

public class AdPanelFlik06 extends rasPanel implements ItemListener,ActionListener,ListSelectionListener,TableModelListener, ChangeListener {
	private static final long serialVersionUID = -5296698751070233595L;

	App				mApp = App.mApp;
	/**
	 * Set to true only as the last step of makeGUI.
	 */
	boolean			_init = false;
	boolean			donregSigned = false;
	boolean			issign_njval;
	
	String			curTcc;
	
	int				mX1, mY1;	
	JLabel			mKidTpklarTxt;
	JCheckBox		mNjurSkick, mNjurLocalContra, mNjurMarg, mAvdInfo, mUvaInfo;
	rasTidpunkt		tpKlar;
	JButton			mSearchKidVL, mShowKid1, mShowKid2, mShowUrval;
	OrganAllocPanel	njure1, njure2;
	OfferPanel		njurOffer;
	PaybackTable	mPayback;
	ExchangeTable	mExchange;
	JTabbedPane		recipTab;
	NjurRecKoordPanel	sinKidney, dxKidney;
	ShowUrvalDialog	urvalW=null;

	/**
	 * Queue of organ keys ("KR", "KL") whose Scandia offer requests are still to be sent.
	 * checkPendingYaswaRequests takes them off the front, so they are handled first in, first out.
	 */
	private ArrayList<String> pendingRequests = new ArrayList<String>();

	public AdPanelFlik06(AdPanelBas par) {
		mAdPar = par;
		makeGUI();
	}

	public boolean close() {
		if (urvalW != null) urvalW.close();
		return true;
	}

	/**
	 * Saving on leave keeps edits when the user switches tabs.
	 */
	public void leave() { mAdPar.saveData(6,false); }

	public void enter() {
		// An empty sessionId means there is no Scandia session, so no queue is built and nothing
		// is sent. When a session exists, KR is queued before KL, and the exchange query runs
		// first.
		if (mAdPar.sessionId.length()!=0) {
			if (mAdPar.yaswaGraftNumbers.containsKey("KR")) pendingRequests.add("KR");
			if (mAdPar.yaswaGraftNumbers.containsKey("KL")) pendingRequests.add("KL");
			scandia_requestExchange();
		}
	}

	public void gotDBdata(String s,int uid) {
		rasDB.message(s);
	}

	public void checkExportStr() {
		njure1.checkExportStr();
		njure2.checkExportStr();
	}

	public String updateExportStr(String s) {
		s = njure1.updateExportStr(s);
		s = njure2.updateExportStr(s);
		return s;
	}

	public String scandia_importFlik06(String s) {
		return s;
	} 

	/**
	 * Sends at most one queued request per call and reports whether it did. Returning false means
	 * the queue is empty, and the Scandia message is closed only in that case.
	 */
	public boolean checkPendingYaswaRequests() {
		if (pendingRequests.size()>0) {
			String organ = pendingRequests.remove(0);
			njurOffer.scandia_request(mAdPar.yaswaGraftNumbers.get(organ));
			return true;
		} 
		GetScandiaAuth.closeMessage();
		return false;
	}

	public void scandia_requestExchange() { 
		// scandia_inaction acts as a busy flag shared through mAdPar. A second query while one is
		// outstanding is refused with a message instead of being sent. The flag is cleared in
		// scandia_gotExchange.
		if (mAdPar.scandia_inaction) {
			db.message("Uppkopplingen anv\u00E4nds, f\u00F6rs\u00F6k igen snart");
			return;
		}
		mAdPar.scandia_inaction = true;
		String fields[] = { "DONORNUMBER","TREATMENT_TYPE" },
			   vals[] = { mAdPar.findData("scandianr"), "KI"};

		// The request filters V_DONOR_EXCHANGE_DETAILS by this donor's scandianr with treatment
		// type "KI". The reply is routed back to this panel under the SCANDIA_EXCHANGE tag.
		SOAPMessage message = GetScandiaAuth.getDiffGram("V_DONOR_EXCHANGE_DETAILS", fields, vals,true,false,mAdPar.sessionId);
		GetScandiaAuth.callScandia(message, this, GetScandiaAuth.Q.SCANDIA_EXCHANGE);
	}

	public void scandia_gotExchange(SOAPMessage response) {
		// The busy flag is cleared before anything else, so that error and exception paths also
		// release the connection.
		mAdPar.scandia_inaction = false;
		if (GetScandiaAuth.decodeError(response)) {
			// Clearing sessionId on an error reply means a later enter() sends no Scandia queries.
			mAdPar.sessionId = "";
			GetScandiaAuth.writeToString(response,true);
			GetScandiaAuth.closeMessage();
			return;
		}
				
		try { 
			int isocount=0;
			String s = "/"+GetScandiaAuth.local_name("diffgram");
			Element element = (Element) XPathFactory.newInstance()
				.newXPath().evaluate(s,
								 response.getSOAPPart().getDocumentElement(),
								 XPathConstants.NODE);
			isocount = GetScandiaAuth.getIsoCount(element);
			// A reply with no rows still moves on to the pending offer requests.
			if (isocount==0) {
				checkPendingYaswaRequests();
				return;
			}
			
			NodeList scandia_exchanges = element.getElementsByTagName("V_DONOR_EXCHANGE_DETAILS");
			String ndata = ExchangeTable.scandia_makeExchangeStr(scandia_exchanges);
			String odata = mAdPar.mDataDesc.findData("scKidExch");
			// The database is written only when the rebuilt exchange string differs from the
			// stored scKidExch. Single quotes are doubled so that they survive inside the SQL
			// literal, and cc is incremented with the update.
			if (!ndata.equals(odata)) {
				String sndstr = "update PU.dbo.ddonor_bas set scKidExch='"+ndata.replace("'", "''")+"',cc=cc+1 where id="+mAdPar.curId;
				sndstr = App.sendDatabase(sndstr);
				mExchange.setData(ndata);
			}
			checkPendingYaswaRequests();
		} catch (Exception e) {
			GetScandiaAuth.closeMessage();
			db.message(e.toString());
		}
	}	

	/**
	 * Returns -1 if any required input is missing: age, height, weight, hypertension, diabetes, a
	 * creatinine row or virus serology. Otherwise it sums weighted terms into a log value,
	 * exponentiates it, stores the result rounded to four decimals as KDRI, and shows it on
	 * flik01. For example, age 60, height 170, weight 80, no flags and mean creatinine 88.4 give
	 * 0.256+0.107 = 0.363, and exp gives about 1.44.
	 */
	public float calcKDRI() {
		// first check if we have the required data
		String s = mAdPar.findData("age");
		if (s==null || s.length()==0) return -1;
		float f;
		int x,kreaMin,rows,krea_rad,cols,krea,nn,z;
		float kreaMean;
		String kdriStr;
		
		x  = Integer.parseInt(s);
		// The age term is linear around 40 with extra slopes below 18 and above 50. For age 10:
		// 0.0128·(-30) = -0.384, plus -0.0194·(-8) = +0.155, giving -0.229.
		f  = (float)(0.0128 * (x -  40));
		if (x < 18) {
			f += (float)(-0.0194 * (x -  18));
		} else if (x > 50) {
			f += (float)( 0.0107 * (x -  50));
		}
		s  = mAdPar.findData("langd");
		if (s.length()==0) return -1;
		x  = Integer.parseInt(s);
		// Each 10 units above 170 subtract 0.0464. For example, 180 gives -0.0464.
		f += (float)(-0.0464 * (x - 170) / 10.0);
		
		s  = mAdPar.findData("vikt");
		if (s.length()==0) return -1;
		float _f = Float.parseFloat(s);
		// Weight adds only below 80, at 0.0199 per 5 units. For example, 70 gives +0.0398.
		if (_f < 80) {
			f += (float)( -0.0199 * (_f - 80) / 5.0);
		}
		
		s  = mAdPar.findData("hypertoni");
		if (s.length()==0) return -1;
		if (s.charAt(0)=='J') {
			f += 0.126;
		}
		
		s  = mAdPar.findData("diabetes");
		if (s.length()==0) return -1;
		if (s.charAt(0)=='J') {
			// diab_typ must be filled in when diabetes is 'J', though its value does not change
			// the term.
			s  = mAdPar.findData("diab_typ");
			if (s.length()==0) return -1;
			f += 0.13;
		}
		
		String ps = rasDB.demaskTabReturn(mAdPar.findData("labdata"));
		// Drops the last character of the demasked lab text before parsing it into rows.
		if (ps.length() > 0) ps = ps.substring(0, ps.length() - 1);
		rasDB data = new rasDB(ps);
		rows = data.countRows();
		kreaMin  = 999;
		kreaMean = 0;
		String kreaStr = AdPanelFlik02.getText(17);
		if (rows==0) return -1;
    
		krea_rad = -1;
		// Uses the first row whose first column equals the creatinine label from
		// AdPanelFlik02.getText(17).
		for (int i = 0; i < rows; i++) {
			if (data.getField(i, 0).equals(kreaStr)) krea_rad = i;
			if (krea_rad > -1) break;
		}
		if (krea_rad==-1) return -1;
		
		cols = data.countFields(0);
		nn = 0;
		// Column 0 holds the label, so values start at column 1. Text from '#' onward is cut off
		// and non-digits are removed. Cells that become empty are skipped and not counted in nn.
		for (int i=1;i<cols;i++) {
			ps = data.getField(krea_rad, i);
			z = ps.indexOf('#');
			if (z != -1) ps = ps.substring(0, z);
			ps = rasDB.removeNonNumbers(ps);
			if (ps.length() > 0) {
				krea = Integer.parseInt(ps);
				if (krea < kreaMin) kreaMin = krea;
				kreaMean += (float)krea;
				nn++;
			}
		}
		if (nn==0) return -1; // no creatinine values found

		kreaMean /= (float)nn;
		
		
		_f  = (float)(kreaMean * 0.01131179); // factor to get mg/dL
		// The converted mean is capped at 8. A second slope applies above 1.5: mean 200 gives
		// 2.262, so 0.22·1.262 − 0.209·0.762 ≈ +0.118.
		if (_f > 8.0) _f = (float)8.0;
		f += 0.22 *(_f - 1);
		if (_f > 1.5) f += -0.209 *(_f - 1.5);
		
		s = mAdPar.findData("dodsorsak");
		// The diagnosis field doddiagn is consulted only when dodsorsak is empty. Either field
		// adds the same 0.0881 when it matches the codes listed.
		if (s.length() > 0) {
			if (s.equals("10") || s.equals("11")) f += (float)0.0881;
		} else {
			s = mAdPar.findData("doddiagn");
			if (s.equals("1") || s.equals("11") || s.equals("12") || s.equals("13")) f += (float)0.0881;
		}
		
		rasDataDescriptor ddesc = mAdPar.mDataDesc.getChildDescriptor("PU.dbo.virusSerologi");
		if (ddesc== null) return -1;
		boolean hasHCV = false;
		// Any serology row whose HCV value starts with "P" adds the term once. Rows are scanned
		// from the last one.
		for (int i=ddesc.countRows()-1;i>=0;i--) {
			String hcv = ddesc.findData("HCV", i);
			if (hcv.startsWith("P")) {
				hasHCV = true;
				break;
			}
		}
		if (hasHCV) f += (float)0.24;
		
		ps = mAdPar.findData("afroam");
		if (ps.length() > 0 && ps.charAt(0)=='J') f += (float)0.179;
		
		ps = mAdPar.findData("DCD");
		if (ps.length() > 0 && ps.charAt(0)=='J') f += (float)0.133;
		
		f  = (float)Math.exp(f);
		kdriStr = rasDB.setDecimals(String.valueOf(f), 4);
		App.sendDatabase( "update PU.dbo.ddonor_bas set KDRI='"+kdriStr+"' where id="+mAdPar.findData("id"));
		mAdPar.flik01.mKDRI.setText("KDRI = "+kdriStr);
		return f;
	}

	private void localContraindication() {
		// A local contraindication disables the local-transplant choice on both kidneys. If that
		// choice was already selected, the radio group selection is cleared.
		boolean contraind = mNjurLocalContra.isSelected();
		njure1.localtx.setEnabled(!contraind);
		if (contraind && njure1.localtx.isSelected()) njure1.gr2.clearSelection();
		njure2.localtx.setEnabled(!contraind);
		if (contraind && njure2.localtx.isSelected()) njure2.gr2.clearSelection();
	}

	public void showData() {
	    // The value read into ps is not used, because KDRI is recalculated and redisplayed.
	    // calcKDRI also writes the value to the database each time data is shown.
	    String ps = mAdPar.findData("KDRI");
	    float f = calcKDRI();
	    String kdriStr = rasDB.setDecimals(String.valueOf(f), 4);
	    mAdPar.flik01.mKDRI.setText("KDRI = "+kdriStr);
		ps = mAdPar.findData("kidney_skick");
		mNjurSkick.setSelected(ps.length()>0 && ps.charAt(0)=='J');
		ps = mAdPar.findData("kidney_noaccept");
		mNjurLocalContra.setSelected(ps.length()>0 && ps.charAt(0)=='J');
		njure1.setData(mAdPar.findData("kidney_left"),mAdPar.findData("organ_expstr"),mAdPar.findData("kidney1_expstr"));
		njure2.setData(mAdPar.findData("kidney_right"),mAdPar.findData("organ_expstr"),mAdPar.findData("kidney2_expstr"));
		njurOffer.setData(mAdPar.findData("offer_kidney"));
		ps = mAdPar.findData("kidney_margdon");
		mNjurMarg.setSelected(ps.length()>0 && ps.charAt(0)=='J');
		ps = mAdPar.findData("kidney_alertWard");
		mAvdInfo.setSelected(ps.length()>0 && ps.charAt(0)=='J');
		ps = mAdPar.findData("kidney_alertICU");
		mUvaInfo.setSelected(ps.length()>0 && ps.charAt(0)=='J');
		tpKlar.showData(mAdPar.findData("kidney_tplabklar"));
		mShowKid1.setEnabled(mAdPar.findData("kidney1").length()>0);
		mShowKid2.setEnabled(mAdPar.findData("kidney2").length()>0);
		
		sinKidney.showData();
		dxKidney.showData();
		mPayback.setData(mAdPar.findData("scPayback"),new String[]{"KL","KR"});
		mExchange.setData(mAdPar.findData("scKidExch"));
		// Saving needs PRIV_CD update rights, a non-guest database and no IVA role. A master app
		// may always save.
		boolean maySave = App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_CD) && !mAdPar.isGuestDB && !Roles.findRoles(Roles.ROLES.IVA);
		mAdPar.saveItem.setEnabled((App.isMaster) ? true: maySave );
		
		if (urvalW!=null) urvalW.showData();
	}

	/**
	 * Each sql.updSQLstr_str call compares the stored value with the widget value for one column
	 * and extends the update string. Check boxes map to "J" or empty. The export string is derived
	 * before complieData runs on the two kidneys. njurOffer saves separately, outside the returned
	 * string.
	 */
	protected String updFlikData(String oldstr) {
		String s = oldstr;
		String ps = (mNjurSkick.isSelected()) ? "J": "";
		s = sql.updSQLstr_str(s,"kidney_skick",mAdPar.findData("kidney_skick"),ps);
		ps = (mNjurLocalContra.isSelected()) ? "J": "";
		s = sql.updSQLstr_str(s,"kidney_noaccept",mAdPar.findData("kidney_noaccept"),ps);
		ps = (mNjurMarg.isSelected()) ? "J":"";
		s = sql.updSQLstr_str(s,"kidney_margdon",mAdPar.findData("kidney_margdon"),ps);
		
		String expstrOld = mAdPar.findData("organ_expstr");
		String expstrUpd = updateExportStr(expstrOld);
		
		String[] strs = njure1.complieData();
		s = sql.updSQLstr_str(s,"kidney_left",mAdPar.findData("kidney_left"),strs[0]);
		strs = njure2.complieData();
		s = sql.updSQLstr_str(s,"kidney_right",mAdPar.findData("kidney_right"),strs[0]);
		
		s = sql.updSQLstr_str(s,"organ_expstr",expstrOld,expstrUpd);
		ps = (mAvdInfo.isSelected()) ? "J" : "";
		s = sql.updSQLstr_str(s,"kidney_alertWard",mAdPar.findData("kidney_alertWard"),ps);
		ps = (mUvaInfo.isSelected()) ? "J" : "";
		s = sql.updSQLstr_str(s,"kidney_alertICU",mAdPar.findData("kidney_alertICU"),ps);
		s = tpKlar.testTidpunktUpdate(s,mAdPar.findData("kidney_tplabklar"),"kidney_tplabklar");
		
		s = updateKDRI(s);
		
		njurOffer.saveData(true);
		return s;
	}
	
	public String updateKDRI(String s) { 
		// An empty input stays empty, so KDRI is appended only when another column already
		// changed. A non-positive score (the -1 "missing data" case) is written as an empty
		// string.
		if (s.length()==0) return "";
		float f;
		String kdriStr = "";
		f = calcKDRI();
		if (f>0) kdriStr = rasDB.setDecimals(String.valueOf(f), 4);
		return sql.updSQLstr_float(s, "KDRI", mAdPar.findData("KDRI"), kdriStr, 4);
	}
	
	public void showKidneyRecipient(int n) {
		String s;
		// n==1 selects kidney1; any other n selects kidney2.
		String recId = (n==1) ? mAdPar.findData("kidney1"): mAdPar.findData("kidney2");
		if (recId.length()==0) return;

		// The transplant row must match both the recipient id and this donor. On a database error
		// or an empty result, nothing opens.
		s = "select txno from "+App.getDB()+".dbo.smart_tx where id="+recId;
		s += " and donId="+mAdPar.curId;
		s = App.sendDatabase(s);
		if (db.ERROR(s,false,"")) return;
		if (db.EMPTY(s)) return;

		NjTxRecipPanel p = new NjTxRecipPanel(mApp.mAppTab);
		p.curTxno = Integer.parseInt(s.trim());
		p.reset( recId );
	}

	public void showKidneyRecipientVL(String s) {
		NTxVantelista vl = findVantelista();
		if (vl == null) return;
		vl.showVlInfo(s);
	}

	public void setKidneyPrio(int z,String curRecScnr) {
		// Only indices 0–4 are accepted and mapped to kidney_val1..kidney_val5. For example, z=2
		// writes kidney_val3.
		if (issign_njval) return;
		if (z<0 || z>4) return;

		String ss = "kidney_val"+String.valueOf(z+1);
		String s = "update PU.dbo.ddonor_bas set "+ss+"='"+curRecScnr+"', cc=cc+1 where id="+mAdPar.curId;
		s = App.sendDatabase(s);

		// Reloads the record before the selection dialog is opened, and opens it only if none is
		// showing.
		mAdPar.getData(); 

		if (urvalW== null) urvalW = new ShowUrvalDialog(this);
	}

	public void clearKidneyPrio() {
		// showConfirmDialog returns 0 for the yes option. Any other answer, including cancel,
		// aborts.
		if (JOptionPane.showConfirmDialog(this,getText(35))!=0) return;
		// Clears all five priority slots and all five call flags in one update.
		String s = "update PU.dbo.ddonor_bas set kidney_val1=null,kidney_val2=null,";
		s += "kidney_val3=null,kidney_val4=null,kidney_val5=null,kidney_call1=null,";
		s += "kidney_call2=null,kidney_call3=null,kidney_call4=null,kidney_call5=null";
		s += ",cc=cc+1 where id="+mAdPar.curId;
		s = App.sendDatabase(s);
		mAdPar.getData();
	}

	public void setKidneyCalled(int z,boolean set) {
		if (z<0 || z>4) return;
		if (JOptionPane.showConfirmDialog(this,getText(36))!=0) return;

		// z=0 targets kidney_call1. set stores 'J'; clearing stores null.
		String ss = "kidney_call"+String.valueOf(z+1);
        ss += (set) ? "='J'": "=null";
		String s = "update PU.dbo.ddonor_bas set "+ss;
		s += ",cc=cc+1 where id="+mAdPar.curId;
		s = App.sendDatabase(s);

		mAdPar.getData();
	}

	public void signNjurUrval() {
		if (JOptionPane.showConfirmDialog(this,iSmartApp.getText(110,""))!=0) return;
		// The signature is the database name followed by the user name. The time is stored with
		// SQL Server style 120 as 19 characters.
		String s ="update PU.dbo.ddonor_bas set kidney_val_sign='"+App.getDB()+iSmartApp.getUser();
		s += "', kidney_val_tidp=convert(char(19),getdate(),120), cc=cc+1";
		s += " where id="+mAdPar.curId;
		s = App.sendDatabase(s);

		mAdPar.getData();
	}

	public NTxVantelista findVantelista() {
		int i;
		boolean found = false;
		// Selects the waiting-list tab if one with the expected title exists. If no tab was found,
		// or App.ntxVL is null, a new list is created and the last tab is selected. The returned
		// object is the shared App.ntxVL.
		for (i=0;i<mApp.mAppTab.getTabCount();i++) {
			if (mApp.mAppTab.getTitleAt(i).equals(NTxVantelista.getText(1))) {
				mApp.mAppTab.setSelectedIndex(i);
				found = true;
				break;
			}
		}
		if (!found || App.ntxVL==null) {
			App.ntxVL = new NTxVantelista(mApp.mAppTab);
			mApp.mAppTab.setSelectedIndex(mApp.mAppTab.getTabCount()-1);
		}
		return App.ntxVL;
	}

	public String printInfo() {
		String ps;
		String txt = "";
		// Builds an HTML fragment. The offer table comes first, then one indented line for each
		// flag stored as "J", then the two kidney lines, the comments and the lab-ready time.
		txt += iSmartApp.addTableForPrinting(getText(1),njurOffer.mOfferTable,true,true,2);
		
		if (mAdPar.findData("kidney_skick").equals("J")) {
			txt += rasHtmlViewer.addStringForPrinting(null, "&nbsp;&nbsp;&nbsp;"+mNjurSkick.getText(), false, 3);
		}
		if (mAdPar.findData("kidney_noaccept").equals("J")) {
			txt += rasHtmlViewer.addStringForPrinting(null, "&nbsp;&nbsp;&nbsp;"+mNjurLocalContra.getText(), false, 3);
		}
		if (mAdPar.findData("kidney_margdon").equals("J")) {
			txt += rasHtmlViewer.addStringForPrinting(null, "&nbsp;&nbsp;&nbsp;"+mNjurMarg.getText(), false, 3);
		}
		if (mAdPar.findData("kidney_kass1").equals("J")) {
			txt += rasHtmlViewer.addStringForPrinting(null, "&nbsp;&nbsp;&nbsp;"+getText(4), false, 3);
		}
		if (mAdPar.findData("kidney_kass2").equals("J")) {
			txt += rasHtmlViewer.addStringForPrinting(null, "&nbsp;&nbsp;&nbsp;"+getText(5), false, 3);
		}
		txt += rasHtmlViewer.addStringForPrinting(null,"",false,1);

		String p1 = mAdPar.findData("kidney_left");
		if (p1.length()>0) {
			// A non-empty kidney code is read by position. Character 2 gives the side (L, R or
			// generic), character 0 gives the fate (L local, E exported, K not used), and
			// character 1 'J' appends the Life Port text, so at least three characters are needed.
			// For example, "EJL" prints the left kidney as exported, with the destination and Life
			// Port.
			if      (p1.charAt(2)=='L') ps = getText(50);
			else if (p1.charAt(2)=='R') ps = getText(51);
			else                        ps = getText(40);
			ps += ": ";
			if      (p1.charAt(0)=='L') ps+= getText(52);
			else if (p1.charAt(0)=='E') {
				ps+= getText(53);
				String p2 = mAdPar.findData("kidney1_expstr");
				if (p2.length()>0) ps+=" till "+db.restoreMacString(p2);
			} else if (p1.charAt(0)=='K') ps+= getText(54);
			if (p1.length()>1 && p1.charAt(1)=='J') ps +=" "+getText(55);
		} else ps = "";
		txt += rasHtmlViewer.addStringForPrinting("","&nbsp;&nbsp;&nbsp;"+ps,false,2);

		p1 = mAdPar.findData("kidney_right");
		if (p1.length()>0) {
			if      (p1.charAt(2)=='L') ps = getText(50);
			else if (p1.charAt(2)=='R') ps = getText(51);
			else                        ps = getText(40);
			ps += ": ";
			if      (p1.charAt(0)=='L') ps+= getText(52);
			else if (p1.charAt(0)=='E') {
				ps+= getText(53);
				String p2 = mAdPar.findData("kidney2_expstr");
				if (p2.length()>0) ps+=" till "+db.restoreMacString(p2);
			} else if (p1.charAt(0)=='K') ps+= getText(54);
			if (p1.length()>1 && p1.charAt(1)=='J') ps +=" "+getText(55);
		} else ps = "";
		txt += rasHtmlViewer.addStringForPrinting("","&nbsp;&nbsp;&nbsp;"+ps,false,1);

		p1 = db.restoreMacString(mAdPar.findData("kidney_komm"));
		txt += rasHtmlViewer.addStringForPrinting("","&nbsp;&nbsp;&nbsp;"+getText(8)+": "+p1,false,1);

		p1 = tpKlar.makeTidpunktStr();
		// Only the first 16 characters of the lab-ready time are printed.
		if (p1.length()>16) p1 = p1.substring(0,16);
		txt += rasHtmlViewer.addStringForPrinting("","&nbsp;&nbsp;&nbsp;"+getText(7)+": "+p1,false,1);

		return txt;
	}

	/**
	 * Writes the same information as printInfo into the PDF document. Here the flags are checked
	 * for a leading 'J' rather than an exact "J". The two kidney panels and the offer panel add
	 * their own parts.
	 */
	public void addPdf(Document d) throws DocumentException {
		Paragraph p = new Paragraph();
		rasPDFeditor.addChunk(p, getText(1)+": ", App.pdf_f1, "", App.pdf_f2,0,1);
		d.add(p);

		String ps;
		String s = "";
		ps = mAdPar.findData("kidney_skick");
		if (ps.length()>0 && ps.charAt(0)=='J') s += getText(3)+": "+App.localize(R_string.R.YES)+"  ";
		ps = mAdPar.findData("kidney_noaccept");
		if (ps.length()>0 && ps.charAt(0)=='J') s += getText(2)+"  ";
		ps = mAdPar.findData("kidney_margdon");
		if (ps.length()>0 && ps.charAt(0)=='J') s += getText(6)+": "+App.localize(R_string.R.YES)+"  ";
		if (s.length()>0) rasPDFeditor.addParagraph(s,d);

		njure1.addPdf(d);
		njure2.addPdf(d);
		njurOffer.addPdf(d);

		ps = db.restoreMacString(db.demaskTabReturn(mAdPar.findData("kidney_komm")));
		p = new Paragraph();
		rasPDFeditor.addChunk(p, App.localize("comments")+": ", App.pdf_f1, ps, App.pdf_f2,0,1);
		d.add(p);

		ps = tpKlar.makeTidpunktStr();
		if (ps.length()>16) ps = ps.substring(0,16);
		p = new Paragraph();
		rasPDFeditor.addChunk(p, getText(7)+": ", App.pdf_f1, ps, App.pdf_f2,0,1);
		d.add(p);
	}

	// ************ graphical user interface methods
	public void makeGUI() {
		setLocation(0,0);
		setSize(1200,650);
		// The layout is null, so every child is placed by absolute coordinates. Each x is advanced
		// by the width of the previous widget.
		setLayout(null);
		int x,y;
		Font f3 = App.mF10b;

		TitledBorder bord = BorderFactory.createTitledBorder(getText(10));
		bord.setTitleFont(f3);

		y = 10;
		mNjurSkick = gui.makeJCheckBox(getText(3),x=20,y,-1,18,App.mF2,false,this,this,mCheckBoxes);
		// The second listener argument is null, and this box reacts through the lambda below
		// instead.
		mNjurLocalContra = gui.makeJCheckBox(getText(2),x+=mNjurSkick.getWidth()+10,y,-1,18,App.mF2,false,this,null,mCheckBoxes);
		mNjurLocalContra.addActionListener( e-> localContraindication());
		mNjurMarg = gui.makeJCheckBox(getText(6),x+=mNjurLocalContra.getWidth()+15,y,-1,18,App.mF2,false,this,this,mCheckBoxes);

		x = 20;
		y += 20;
		njure1 = new OrganAllocPanel(this,x,y,"Njure: ",true,true,"#KIDNEY1");
		x = 20;
		y += 20;
		njure2 = new OrganAllocPanel(this,x,y,"Njure: ",true,true,"#KIDNEY2");
		// Each kidney panel is given the other as its twin, so the two can coordinate their
		// choices.
		njure1.setTwinOrgan(njure2);
		njure2.setTwinOrgan(njure1);
		y += 25;
		njurOffer = new OfferPanel(this,10,y,"offer_kidney",mAdPar);
		y = njurOffer.getY()+njurOffer.getHeight()+5;
		// The exchange and payback tables are stacked under the offer panel and given its width.
		mExchange = new ExchangeTable(this,njurOffer.getX(),y);
		mExchange.setSize(njurOffer.getWidth(),mExchange.getHeight());
		y += mExchange.getHeight()+5;
		mPayback = new PaybackTable(this,njurOffer.getX(),y);
		mPayback.setSize(njurOffer.getWidth(),mPayback.getHeight());
		
		y = njurOffer.getY()+10;
		// The recipient tabs sit to the right of the offer panel. Their height is limited by the
		// parent's lower tab pane.
		recipTab = rasDB.makeJTabbedPane(x= njurOffer.getX()+njurOffer.getWidth()+35,y,njurOffer.getWidth(),mAdPar.mNedreTab.getHeight()-y-5,App.mF2,this);
		recipTab.addTab(NjurRecKoordPanel.getText(10), null,new rasScrollPane(sinKidney = new NjurRecKoordPanel(15,y+5,mAdPar,1) ),getText(200));
		recipTab.addTab(NjurRecKoordPanel.getText(11), null,new rasScrollPane(dxKidney = new NjurRecKoordPanel(15+sinKidney.getWidth(),y+5,mAdPar,2) ),getText(200));
		recipTab.setSize(new Dimension(sinKidney.getWidth()+15,sinKidney.getHeight()+35));
		y = sinKidney.mSave.getY();
		// The show-recipient buttons are added inside each recipient panel, level with that
		// panel's save button. They stay disabled until showData finds a recipient id.
		mShowKid1 = gui.makeJButton(getText(41),x=15,y,110,16,App.mF9,true,sinKidney,this,null);
		mShowKid1.addActionListener(e->showKidneyRecipient(1));
		mShowKid2 = gui.makeJButton(getText(41),x=15,y,110,16,App.mF9,true,dxKidney,this,null);
		mShowKid2.addActionListener(e->showKidneyRecipient(2));

		x = njurOffer.getX()+mAdPar.mComments.getWidth()+10;
		y = mPayback.getY()+mPayback.getHeight()+10;
		mKidTpklarTxt = gui.makeJLabel(getText(7)+":",x,y,-1,18,App.mF2,false,this,mLabels);
		tpKlar = new rasTidpunkt("",true,x+mKidTpklarTxt.getWidth()+5,y,this,null,mTidpunkter);

		mSearchKidVL = gui.makeJButton(getText(9),x,y+=22,160,16,App.mF9,true,this,this,null);
		// Searching the waiting list is enabled only when the database is "MA".
		mSearchKidVL.setEnabled( App.getDB().equals("MA"));
		mShowUrval = gui.makeJButton(getText(15),x+mSearchKidVL.getWidth()+5,y,110,16,App.mF9,true,this,this,null);

		mAvdInfo = gui.makeJCheckBox(getText(10),x,y+=30,-1,18,App.mF2,false,this,this,null);
		mUvaInfo = gui.makeJCheckBox(getText(11),x,y+=18,-1,18,App.mF2,false,this,this,null);

		int y1 = recipTab.getY()+recipTab.getHeight();
		int y2 = mAdPar.mComments.getY()+mAdPar.mComments.getHeight();
		// The preferred size covers the lower edge of whichever is lower, the recipient tabs or
		// the parent's comment field, so the wrapping scroll pane can scroll to it.
		setPreferredSize( new Dimension(mPayback.getX()+mPayback.getWidth()+10, Math.max(y1,y2)+25) );
		mAdPar.mNedreTab.addTab(getText(1),null,new rasScrollPane(this),getText(200));

		_init = true;
	}

	public void dimGUI(boolean dim) {
		// The base panel, the kidney panels, the offer panel and the tables receive the negated
		// flag. tpKlar and the recipient panels receive it unchanged.
		super.dimGUI(!dim);
		njure1.dimGUI(!dim);
		njure2.dimGUI(!dim);
		njurOffer.dimGUI(!dim);
		mExchange.dimGUI(!dim);
		mPayback.dimGUI(!dim);
		// After re-enabling, the contraindication rule is applied again so that the
		// local-transplant choice stays disabled when it is checked.
		if (!dim) localContraindication();

		tpKlar.dimGUI(dim);
		mSearchKidVL.setEnabled(!dim);
		mShowUrval.setEnabled(!dim);
		mAvdInfo.setEnabled(!dim);
		mUvaInfo.setEnabled(!dim);

		sinKidney.dimGUI(dim);
		dxKidney.dimGUI(dim);		
	}

	public void clearGUI() {
		super.clearGUI();
		njure1.clearGUI();
		njure2.clearGUI();
		njurOffer.clearGUI();
		mExchange.clearGUI();
		mPayback.clearGUI();
		mAvdInfo.setSelected(false);
		mUvaInfo.setSelected(false);
		mShowKid1.setEnabled(false);
		mShowKid2.setEnabled(false);
		
		sinKidney.clearGUI();
		dxKidney.clearGUI();		
	}

	/**
	 * Returns Swedish text when langStr is "SWE" and English otherwise. Any unlisted number
	 * returns an empty string.
	 */
	public static String getText(int z) {
		switch (z) {
		case 1: return App.langStr.equals("SWE") ? "Njurar" : "Kidneys";
		case 2: return App.langStr.equals("SWE") ? "Njurarna accepteras ej lokalt" : 
												   "Kidneys not accepted locally";
		case 3: return App.langStr.equals("SWE") ? "Skickningstv\u00E5ng njure" :  
												   "Obligation kidney";
		case 4: return App.langStr.equals("SWE") ? "En njure kasseras" :
												   "One kidney discarded";
		case 5: return App.langStr.equals("SWE") ? "B\u00E5da njurarna kasseras" :
												   "Both kidneys discarded";
		case 6: return App.langStr.equals("SWE") ? "Marginell njurdonator" :
												   "Marginal kidney donor";
		case 7: return App.langStr.equals("SWE") ? "Tp-lab klar, prelimin\u00E4rt" :
												   "Tp lab ready, preliminary";
		case 8: return App.langStr.equals("SWE") ? "Kommentarer" : "Commentaries";

		case 9: return App.langStr.equals("SWE") ? "S\u00F6k v\u00E4ntelistan" : 
												   "Search waitinglist";
		case 10: return App.langStr.equals("SWE") ? "Avdelningen informerad" :
													"Ward informed";
		case 11: return App.langStr.equals("SWE") ? "UVA/IVA informerade" :
													"ICU/?? informed";
		case 15: return App.langStr.equals("SWE") ? "Visa urval" : "Show selection";
		case 20: return App.langStr.equals("SWE") ? "Urval #1:" : "Selection #1:";
		case 21: return "#2:";
		case 22: return "#3:";
		case 23: return "#4:";
		case 24: return "#5:";
		case 30: return App.langStr.equals("SWE") ? "Inringd" : "Called in";
		case 35: return App.langStr.equals("SWE") ? "\u00C4r det s\u00E4kert att alla prioriteringarna skall tas bort?" :
													"Are you sure that all priorities shall be removed?";
		case 36: return App.langStr.equals("SWE") ? "\u00C4r det s\u00E4kert att status f\u00F6r inrigning skall \u00E4ndras?" :
													"Are you sure that call status shall be changed?";
		case 40: return App.langStr.equals("SWE") ? "Njure" : "Kidney";
		case 41: return App.langStr.equals("SWE") ? "Visa recipient":"Show recipient";
		case 50: return App.langStr.equals("SWE") ? "V\u00E4 njure":"Left kidney";
		case 51: return App.langStr.equals("SWE") ? "H\u00F6 njure":"Right kidney";
		case 52: return App.langStr.equals("SWE") ? "transpl lokalt":"transplanted locally";
		case 53: return App.langStr.equals("SWE") ? "exporteras":"exported";
		case 54: return App.langStr.equals("SWE") ? "doneras inte" : "not used";
		case 55: return App.langStr.equals("SWE") ? "Life Port" : "Life port";
		default: return "";
		}
	}

	// ************ action handling methods
	public void   actionPerformed(ActionEvent e){
		// Every click creates a new selection dialog and replaces the reference held in urvalW.
		if (e.getSource()==mShowUrval) {
			urvalW = new ShowUrvalDialog(this); 

		} else if (e.getSource()==mSearchKidVL) { 
			NTxVantelista vl = findVantelista();
			if (vl==null) return;
			// Passes the donor id, blood group, Scandia number, age, DR1 and DR2 typing and stored
			// KDRI to the waiting list, with this panel for callbacks.
			vl.setDonorData(mAdPar.findData("id"), mAdPar.findData("blgr"), 
							mAdPar.findData("scandianr"), mAdPar.findData("age"),
							mAdPar.flik01.mHLApanel.findData("DR1"),
							mAdPar.flik01.mHLApanel.findData("DR2"), mAdPar.findData("KDRI"), this);

		} 
	}
    /**
     * These handlers are empty. The interfaces are implemented so that this panel can be passed as
     * a listener to the gui factory methods.
     */
    public void   stateChanged(ChangeEvent ce){}
	public void   itemStateChanged(ItemEvent evt) {}
	public void   valueChanged(ListSelectionEvent le){}
	public void   tableChanged(TableModelEvent e){}

}
