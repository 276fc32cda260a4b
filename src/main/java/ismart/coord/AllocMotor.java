/*
 * Builds a checklist of outstanding tasks from the data fields behind an AdPanelFlik05 panel and
 * shows it in a text area that a timer keeps refreshing. start schedules an allocTimer task, built
 * with this object, every 10 seconds, and doTimeTask rebuilds the checklist with
 * makeAllocMotorStr. makeAllocMotorStr reads each field through findData and appends one localized
 * line from getText for each unmet condition. stop cancels the timer and clears the area, so the
 * timer and the text area are the state shared between the calls.
 */
package ismart.coord;

import ismart.app.App;

import java.util.Timer;

import javax.swing.JTextArea;

import obdeRio.rasDB;

import obderio.db;

public class AllocMotor {
	
	/**
	 * Source of every field value; when it is null, findData gives "" for each field, but the lab
	 * and liver checks still read it directly.
	 */
	AdPanelFlik05 adPanel;
	JTextArea mTextArea;
	/**
	 * Null until startTimer runs and again after stopTimer.
	 */
	Timer timer = null;

	public AllocMotor(AdPanelFlik05 adPanel, JTextArea textArea) {
		this.adPanel = adPanel;
		mTextArea = textArea;
	}

	public void start() {
		startTimer(this, 10000);
	}
	
	public void stop() { 
		stopTimer(); 
	}
	
	public void startTimer(AllocMotor motor, int interval) {
		timer = new Timer();
		// The first run has a delay of 0, so the area is filled at once rather than after the
		// first interval.
		timer.scheduleAtFixedRate(new allocTimer(this), 0, interval);
	}

	public void stopTimer() {
		if (timer != null) timer.cancel();
		timer = null;
		// Clears the area so a stopped motor shows no stale checklist.
		mTextArea.setText("");
	}

	public void doTimeTask() {
		String str = makeAllocMotorStr();
		// Writes to the area only when the checklist text has changed since the last tick.
		if (str.equals(mTextArea.getText())) return; // no change
		mTextArea.setText(str);
	}
	
	private String findData(String colNo) {
		if (adPanel != null)
			return adPanel.mAdPar.findData(colNo);
		else
			return "";
	}
	
	/**
	 * Returns "" unless the status is 4 to 7; otherwise returns newline-separated task lines
	 * ending in "...", or stops early without "..." when the donation decision is 0 or 3.
	 */
	public String makeAllocMotorStr() {
		int i;
		String errStr = "";
		String underStr;
		String strTemp;
		int status = getIntValue("status");
		if (status < 4 || status >= 8) {
			return "";
		}
		
		// Kontrollera att allt har fyllts i
		int donBeslut = getIntValue("beslut_val");
		int donReg = getIntValue("donreg_val");
		boolean provSent = getBooleanValue("prover_sent");
		// - skicka blodprover
		if (donBeslut != 3 && !provSent)
			errStr += getText(1) + "\n";
		// - kontrollera Bastest
		boolean bastest = getBooleanValue("bastest");
		if (donBeslut != 3 && !bastest)
			errStr += getText(18) + "\n";
		// - beställ blodprodukter
		boolean blodBest = getBooleanValue("blodbest");
		if (donBeslut != 3 && !blodBest)
			errStr += getText(19) + "\n";
		// - anmäl till operationsavdelningen
		String words = findData("opcheck");
		if (status >= 5) {
			// The flag is the tenth character, so an "opcheck" value shorter than 10 characters
			// counts as not done.
			if (words.length() < 10 || words.charAt(9) == 'N')
				errStr += getText(21) + "\n";
		}
		// - markera att ODL finns
		words = findData("odl");
		boolean mark_odl_ok = true;
		// The first three characters must each be 'J' or 'N'. For example, "JNJ" passes, while
		// "JX" fails on length and "JNX" fails on its third character.
		if (words.length() < 3) 
			mark_odl_ok = false;
		else {
			for (i = 0; i < 3; i++) {
				if (words.length() > i && words.charAt(i) != 'J' && words.charAt(i) != 'N')
					mark_odl_ok = false;
			}
		}
		if (!mark_odl_ok)
			errStr += getText(14) + "\n";
		
		// A registry value of 0 adds a task and carries on. Otherwise a decision of 0 or 3 returns
		// the tasks gathered so far.
		if (donReg == 0) {
			// - sök i donationsregistret
			errStr += getText(2) + "\n";
		}
		else {
			if (donBeslut == 0) {
				// - inväntar donationbeslutet
				errStr += getText(3) + "\n";
				return errStr;
			}
			else if (donBeslut == 3) {
				// - donation inte tillåten
				errStr += getText(4) + "\n";
				return errStr;
			}
		}
		underStr = "";

		// - bekräfta fax
		words = findData("fax");
		if (!words.equals("JJJJ")) {
			int faxCount = words.length();
			for (i = 0; i < 4; i++) {
				// An empty fax value lists all four labels. Otherwise only the positions that
				// exist and are not 'J' are listed. For example, "JNJ" lists only label 91, and
				// position 3 is skipped because it lies past the end.
				if (!(faxCount == 0 || (faxCount > i && words.charAt(i) != 'J'))) continue;
				if (underStr.length() > 0) underStr += ", ";
				strTemp = AdPanelFlik04.getText(90 + i);
				// Each AdPanelFlik04 label must have at least six characters for this substring.
				underStr += strTemp.substring(0, strTemp.length()-6); // drop the 6-character suffix
			}
			errStr += getText(15) + underStr + "\n";
		}
		// - kontrollera HLA-data
		if (provSent) {
			String hlaStr = "";
			if (adPanel != null)
				hlaStr = adPanel.mAdPar.flik01.mHLApanel.mHLAtxt.getText();
			// With no HLA text, the reply-time task is added only if "kidney_tplabklar" is empty,
			// and the HLA task is always added.
			if (hlaStr.length() == 0) {
				words = findData("kidney_tplabklar");
				if (words.length() == 0)
					errStr += getText(5) + "\n"; // - ange ber svarstid
				errStr += getText(6) + "\n"; // - För in HLA-data
			}
			else {
				errStr += testHLA(hlaStr);
			}
			
			// - kontrollera virusserologen
			words = findData("tidp_diagn2_date");
			if (words.length() == 0)
				words = findData("tidp_inkomst_date");
			words = ""; // no virus serology data is read yet
			if (words.length() == 0)
				errStr += getText(7) + "\n"; // - för in virusserologen
			else
				errStr += testVirusSerlogi(words);
		}
		// - Verifiera SoluMedrone brukar ha ordinationssignatur
		words = findData("tpord_sm_sign");
		if (words.length() == 0)
			errStr += getText(9) + "\n";
		// - Verifiera antibiotika brukar ha ordinationssignatur
		words = findData("tpord_antib_sign");
		if (words.length() == 0)
			errStr += getText(10) + "\n";
		
		// - Förvissa sig om att polis har kontaktats
		words = findData("rmed_polis");
		if (words.length() == 0) errStr += getText(11) + "\n";
		// - Förvissa sig om att rättsmed obduktion utförs (om polisanmälan) 
		String obStr = findData("rmed_odb");
		// Here words still holds "rmed_polis", so the autopsy question is raised only when the
		// police flag starts with 'J' and "rmed_odb" is empty.
		if (words.length() > 0 && words.charAt(0) == 'J' && obStr.length() == 0)
			errStr += getText(12) + "\n";
		// - Om obduktion utförs men om inte tillåtet till donation måste det framgå av yttrande
		if (obStr.length() > 0 && obStr.charAt(0) == 'J') {
			words = findData("rmed_polis_text");
			words = db.restoreMacString(words);
			// "PERMITTED" is searched for without regard to case, and only in the text after the
			// heading. If the heading is missing, index stays -1 and the task is added.
			int index = words.indexOf("Rättsmed yttrande:");
			if (index != -1) {
				words = words.substring(index);
				index = words.toUpperCase().indexOf("PERMITTED"); 
			}
			if (index == -1)
				errStr += getText(13) + "\n";
		}

		// - Kontrollera lab-data
		underStr = "";
		words = findData("heart_kontra");
		// These AdPanelFlik02 label indexes are looked up as analysis summaries, and a summary
		// whose no field is 0 is reported as missing.
		int labRows[] = new int[]{21, 22, 31, 32};
		for (i = 0; i < labRows.length; i++) {
			labSummary sum = adPanel.mAdPar.flik02.getAnalysisSummary(AdPanelFlik02.getText(labRows[i]));
			if (sum.no == 0) {
				// When "heart_kontra" is exactly "J", the third and fourth rows (31 and 32) are
				// not reported.
				if (!words.equals("J") || (i != 2 && i != 3)) {
					if (underStr.length() > 0) underStr += ", ";
					underStr += AdPanelFlik02.getText(labRows[i]);
				}
			}
		}
		if (underStr.length() > 0)
			errStr += getText(20) + " " + underStr + "\n";
		
		// Splitable liver?
		char splitOK = adPanel.mAdPar.flik07.getSplitable();
		words = findData("liver_nosplit");
		// The split check runs only when "liver_nosplit" is non-empty and does not start with 'J'.
		// A value of 'J' from getSplitable adds task 16, 'U' adds task 17, and any other value
		// adds nothing.
		if (words.length() > 0 && words.charAt(0) != 'J') {
			if (splitOK == 'J')
				errStr += getText(16) + "\n";
			else if (splitOK == 'U')
				errStr += getText(17) + "\n";	
		} 
		
		// Marks the end of a checklist that ran through every check.
		errStr += "...";

		return errStr;
	}

	private String testHLA(String str) {
		String errStr = "";
		return errStr;
	}

	/**
	 * Lists each serology key that is absent, matching case-sensitively and joining the names with
	 * "+". For example, text holding only "HIV:" and "CMV:" gives "VIROLOGEN -
	 * HBsAg+antiHBc+antiHBs+HCV+lues" followed by getText(100) and a newline.
	 */
	private String testVirusSerlogi(String serLog) {
		String str = "";
		if (serLog.indexOf("HIV:") == -1)
			str += ((str.length() == 0) ? "" : "+") + "HIV";
		if (serLog.indexOf("HBsAg:") == -1)
			str += ((str.length() == 0) ? "" : "+") + "HBsAg";
		if (serLog.indexOf("anti-HBc:") == -1)
			str += ((str.length() == 0) ? "" : "+") + "antiHBc";
		if (serLog.indexOf("anti-HBs:") == -1)
			str += ((str.length() == 0) ? "" : "+") + "antiHBs";
		if (serLog.indexOf("HCV:") == -1)
			str += ((str.length() == 0) ? "" : "+") + "HCV";
		if (serLog.indexOf("CMV:") == -1)
			str += ((str.length() == 0) ? "" : "+") + "CMV";
		if (serLog.indexOf("lues:") == -1)
			str += ((str.length() == 0) ? "" : "+") + "lues";
		if (str.length() > 0)
			str = "VIROLOGEN - " + str + getText(100) + "\n";
		return str;
	}

	private int getIntValue(String colNo) {
		// Parses what remains after rasDB.removeNonNumbers. An empty result gives 0, and a digit
		// run too long for an int makes parseInt throw.
		String str = rasDB.removeNonNumbers(findData(colNo));
		if (str.length() > 0)
			return Integer.parseInt(str);
		else
			return 0;		
	}

	private boolean getBooleanValue(String colNo) {
		String str = findData(colNo);
		// An empty field gives false, as does any first character other than 'J'.
		return (str.length() > 0 && str.charAt(0) == 'J');
	}

	/**
	 * Returns Swedish text when App.langStr equals "SWE" and English otherwise. An index with no
	 * case returns "".
	 */
	public static String getText(int index) {
		String langCode = App.langStr;
		switch (index) {
		case 1:
			if (langCode.equals("SWE"))
				return "IVA - skicka blodprover till Tp-lab och virologen";
			else 
				return "ICU - send blood samples to ";

		case 2:
			if (langCode.equals("SWE"))
				return "KOORD - sökning i donationsregistret saknas";
			else 
				return "COORD - search in donor registry missing";

		case 3:
			if (langCode.equals("SWE"))
				return "IVA - inväntar donationsbeslut";
			else 
				return "ICU - waiting donation decision";

		case 4:
			if (langCode.equals("SWE"))
				return "KOORD - donation inte tillåten, avsluta";
			else 
				return "COORD - donation not allowed, terminate";

		case 5:
			if (langCode.equals("SWE"))
				return "TPLAB - ange beräknad svarstid";
			else 
				return "TP LAB - give estimated reply time";

		case 6:
			if (langCode.equals("SWE"))
				return "TPLAB - för in HLA-data";
			else 
				return "TP LAB - register HLA data";

		case 7:
			if (langCode.equals("SWE"))
				return "VIROLOGEN - för in virusserologin";
			else 
				return "VIROLGY - register virus serlogi";

		case 8:
			if (langCode.equals("SWE"))
				return "IVA - ta blod-, svalg- och urinodling";
			else 
				return "ICU - take culture from blood, throot and urine";

		case 9:
			if (langCode.equals("SWE"))
				return "IVA - ge och signera SoluMedrone iv";
			else 
				return "ICU - give SoluMedrone";

		case 10:
			if (langCode.equals("SWE"))
				return "IVA - ge och signera antibiotika (Tienam/Meronem)";
			else 
				return "ICU - give antibiotics (Tienam/Meronem";

		case 11:
			if (langCode.equals("SWE"))
				return "IVA - har eller skall polis kontaktas?";
			else 
				return "ICU - has or shall police be contavted?";

		case 12:
			if (langCode.equals("SWE"))
				return "IVA - skall rättsmedicinsk obduktion utföras?";
			else 
				return "ICU - shall forensic autopsy be performed?";

		case 13:
			if (langCode.equals("SWE"))
				return "IVA - rättsmedicinsk obduktion skall utföras, om donation ändå är tillåten skriv 'PERMITTED' i fältet Yttrande";
			else 
				return "ICU - forensic autopsy shall be performed, if donation is permitted type 'PERMITTED' in the Statment field";

		case 14:
			if (langCode.equals("SWE"))
				return "IVA - komplettera vilka odlingar som är tagna";
			else 
				return "ICU - note which cultures that has been taken";

		case 15:
			if (langCode.equals("SWE"))
				return "KOORD - verfiera fax av ";
			else 
				return "Coord - verify faxes of ";

		case 16:
			if (langCode.equals("SWE"))
				return "KOORD - uppfyller kriterierna för splitable lever";
			else 
				return "Coord - fullfills criteria for splitable liver";

		case 17:
			if (langCode.equals("SWE"))
				return "KOORD - otillräckligt med data för kalkyl om splitable lever";
			else 
				return "Coord - inadequate data for calculation if splitable liver";

		case 18:
			if (langCode.equals("SWE"))
				return "IVA - kontrollera Bastest";
			else 
				return "ICU - check Bastest";

		case 19:
			if (langCode.equals("SWE"))
				return "IVA - beställ blodprodukter";
			else 
				return "ICU - order blood products";

		case 20:
			if (langCode.equals("SWE"))
				return "IVA - komplettera lab-data:";
			else 
				return "ICU - update lab data:";

		case 21:
			if (langCode.equals("SWE"))
				return "OP - Anmälan till operationsavdelningen";
			else 
				return "OP - Inform operating ward";

		// Suffix that testVirusSerlogi appends after the list of missing keys.
		case 100:
			if (langCode.equals("SWE"))
				return " saknas";
			else 
				return " missing";

		default:
			return "";
		}
	}
}
