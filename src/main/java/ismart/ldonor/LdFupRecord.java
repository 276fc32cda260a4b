/*
 * Holds one living-donor follow-up visit as plain string fields and moves it between several
 * forms: rows read through rasDataDescriptor (fill_fromSmart), a DOM element parsed by
 * fill_fromScandia, the per-section set methods, and two code vocabularies swapped by
 * convert_toSmart and convert_toYaswa. Free text and ICD-10 codes are packed into three spec
 * strings, dataSpec, complSpec and icDisSpec, as "LABEL:value;" segments. fill_fromScandia writes
 * those segments and fill_fromSmart reads them back through findLabel and LDnjure.extractSpecText,
 * using the same label for each field. Most conversions test field values directly, so they need
 * fields that an earlier fill or set call has made non-null.
 */
package ismart.ldonor;

import static ismart.ldonor.LD_yaswa.findLabel;
import static obdeRio.GetScandiaAuth.convertZuluToLocal;
import static obdeRio.GetScandiaAuth.getFieldValue;
import static obdeRio.GetScandiaAuth.getScandiaValue;
import static obdeRio.GetScandiaAuth.scandiaDateFormat;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import obdeRio.TextInputDialog;
import obdeRio.rasDB;
import obdeRio.rasDataDescriptor;

import obderio.db;

/**
 * One instance is one visit; every value, numeric ones included, is kept as a String so it can be
 * passed on unchanged between the readers, the converters and print.
 */
public class LdFupRecord {
  String donorno = "";
  String id = "";
  /**
   * sc_cc, sc_row, uid and cc start as null unless the seven-argument constructor or
   * fill_fromSmart sets them; fill_fromScandia sets only sc_row, from FOLLOW_UP_NUMBER.
   */
  String sc_cc, sc_row, uid, cc;
  String date;
  String health, fullRest, sjskr, ekoloss;
  String ekolossSpec;
  String pain, painDrugs, painLocation;
  /**
   * deadSpec is written by fill_fromScandia as "L0ICD:<code+name>;", while dead_text and deadICD10
   * are read out of a spec string by fill_fromSmart.
   */
  String dead, deaddate, dead_text, deadICD10, deadSpec, dcauseKnown;
  String lost, lostDate, lostSpec;
  String lateCompl, complTyp, complSpec;
  /**
   * Each ...Text/...ICD10 pair matches one label number in complSpec: dialysText L0, wound L1,
   * uremi L2, reop L3, inlaggn L4, akompl L5, UT L6. The three w_ texts are packed into L1TXT
   * together with woundText.
   */
  String woundTyp, dialys, dialysText, woundICD10, woundText, w_herniaText, w_lymfoText, w_sensText,
  		uremiICD10, uremiText, reopICD10, reopText, inlaggnICD10, inlaggnText, akomplICD10, akomplText;
  /**
   * icDisTyp is a seven-character flag string (UT, CVD, PD, TE, OIFD, OIND, PR) and UTtyp another
   * seven (UI, HE, UL, TU, RA, GL, OT), each position 'J' or 'N'. The text/ICD pairs after them
   * map to icDisSpec labels L0 to L12.
   */
  String icDiseases, icDisTyp, icDisSpec, UTtyp, trombemb, UTtext, UTICD10, CVDtext, CVDICD10,
    PDtext, PDICD10, TEtext, TEICD10, OIFDtext, OIFDICD10, OINDtext, OINDICD10, PRtext, PRICD10,
  	GLItext, GLIICD10, HEMtext, HEMICD10, OTHtext, OTHICD10, RABtext, RABICD10, TUMtext, TUMICD10,
			UVItext, UVIICD10, ULItext, ULIICD10;
  /**
   * posnegExp keeps the raw answers in the order positive, negative, mental, physical;
   * posnegExpStr holds one flag character per slot in that same order.
   */
  String posnegExp[] = {"","","",""}, posnegExpStr, POSEXPtext, NEGEXPtext, MENTEXPtext, PHYSEXPtext;
  String vikt, langd, tobak, kolesterol, TG, HDL, LDL, lipDrugs;
  String systBltr, diastBltr, hDrugs;
  String krea, cystC, Iohex, CrEDTA, KreaCl, GFR, GFRmetod;
  String protUri, pUriSpec, pUri1, pUri2, pUri3, pUri4;
  String albUri, albUriSpec, albUri1, albUri2, albUri3, albUri4;
  String diabetes, diabYear, diabComm, diabBeh;  // Diabetes-anamnes 
  
  /**
   * Holds 25 slots; in this class only spec[5] is written, by fill_fromScandia for an "OT"
   * complication.
   */
  String spec[] = new String[25];
  String dataSpec, komplSpec;
  
	/**
	 * Both lists are set together by setFupList; no method in this class reads them.
	 */
	ArrayList<DataArray> fupList;
	ArrayList<DateScnrList> fupList2;
  
  // Konstruktorer
  public LdFupRecord() {}
  
  /**
   * Leaves every field except donorno and id null; id stays "".
   */
  public LdFupRecord(String donorNumber) {
  	this.donorno = donorNumber;
  }
  
  /**
   * Sets only the identifying fields; the clinical fields stay null until a fill or set method
   * runs.
   */
  public LdFupRecord(String donorNumber, String patientId, String cntrCc, String visitDate,
  		String sccc, String scrow, String userId) {
    this.donorno = donorNumber;
    this.id = patientId;
    this.cc = cntrCc;
    this.date = visitDate;
    this.sc_cc = sccc;
    this.sc_row = scrow;
    this.uid = userId;
  }
  
  // Ifylla från Smart
  public void fill_fromSmart(rasDataDescriptor uppfData, int datarow, rasDataDescriptor view3Data,
      int view3row, String[] nData) {
    // Lookups on uppfData all use datarow; the metabolic block further down reads a second source,
    // view3Data, at view3row.
    id = uppfData.findData("id", datarow);
    cc = uppfData.findData("cc", datarow);
    date = uppfData.findData("date", datarow);
    sc_cc = uppfData.findData("sc_cc", datarow);
    sc_row = uppfData.findData("sc_row", datarow);
    uid = uppfData.findData("uid", datarow);
    dataSpec = uppfData.findData("data_spec", datarow);
    fullRest = uppfData.findData("rest_date", datarow);
    sjskr = uppfData.findData("sjskr", datarow);
    ekoloss = uppfData.findData("ekoloss", datarow);
    // dataSpec must be read before this line, because the EKOLOSS text and the four experience
    // texts are cut out of it.
    ekolossSpec = LDnjure.extractSpecText("EKOLOSS:", dataSpec);
    pain = uppfData.findData("pain", datarow);
    painDrugs = uppfData.findData("analg", datarow);
    painLocation = uppfData.findData("analg_loc", datarow);
    // Erfarenheter
    posnegExp = new String[4];
    // Starts as "NNNN" so an empty answer leaves 'N' in its slot; a non-empty answer puts its
    // first character there.
    StringBuffer sbuffer = new StringBuffer("NNNN");
    String s = uppfData.findData("posExp", datarow);
    posnegExp[0] = s;
    if (s.length()>0)
      sbuffer.setCharAt(0, s.charAt(0));
    s = uppfData.findData("negExp", datarow);
    posnegExp[1] = s;
    if (s.length()>0)
      sbuffer.setCharAt(1, s.charAt(0));
    s = uppfData.findData("redMent", datarow);
    posnegExp[2] = s;
    if (s.length()>0)
      sbuffer.setCharAt(2, s.charAt(0));
    s = uppfData.findData("redPhys", datarow);
    posnegExp[3] = s;
    if (s.length()>0)
      sbuffer.setCharAt(3, s.charAt(0));
    // Swaps every 'J' for 'Y' in the flag string. Example: answers "J", "", "N", "J" give "JNNJ"
    // and then "YNNY".
    posnegExpStr = sbuffer.toString().replace("J", "Y");
    POSEXPtext = LDnjure.extractSpecText("POSEXP:", dataSpec);
    NEGEXPtext = LDnjure.extractSpecText("NEGEXP:", dataSpec);
    MENTEXPtext = LDnjure.extractSpecText("MENTRED:", dataSpec);
    PHYSEXPtext = LDnjure.extractSpecText("PHYSRED:", dataSpec);
    health = uppfData.findData("health", datarow);
    // Avliden
    dead = uppfData.findData("dead", datarow);
    deaddate = uppfData.findData("deaddate", datarow);
    // This local deadSpec hides the field of the same name, so the field itself is not set here;
    // only dead_text and deadICD10 are taken from the L0 labels.
    String deadSpec = uppfData.findData("dead_spec", datarow);
    dead_text = findLabel("L0TXT:", deadSpec);
    deadICD10 = findLabel("L0ICD:", deadSpec);
    // Status FU
    lost = uppfData.findData("lost", datarow);
    lostDate = uppfData.findData("lostDate", datarow);
    // lostSpec is the only value read in this method that passes through db.restoreMacString.
    lostSpec = db.restoreMacString(uppfData.findData("lostSpec", datarow));
    // Komplikationer
    lateCompl = uppfData.findData("lateCompl", datarow);
    complTyp = uppfData.findData("complTyp", datarow);
    complSpec = uppfData.findData("latecompl_spec", datarow);
    // Interkurrenta sjukdomar
    icDiseases = uppfData.findData("icDis", datarow);
    icDisTyp = uppfData.findData("icDisTyp", datarow);
    icDisSpec = uppfData.findData("icdis_spec", datarow);
    UTtyp = uppfData.findData("UTdisTyp", datarow);
    trombemb = uppfData.findData("trombemb", datarow);
    woundTyp = uppfData.findData("woundTyp", datarow);
    dialys = uppfData.findData("dialys", datarow);
    // Metabola parametrar
    vikt = view3Data.findData("vikt", view3row);
    tobak = view3Data.findData("tobak", view3row);
    langd = view3Data.findData("langd", view3row);
    kolesterol = view3Data.findData("kol", view3row);
    TG = view3Data.findData("tg", view3row);
    HDL = view3Data.findData("hdl", view3row);
    LDL = view3Data.findData("ldl", view3row);
    lipDrugs = view3Data.findData("lipdrugs", view3row);
    systBltr = view3Data.findData("systol", view3row);
    diastBltr = view3Data.findData("diast", view3row);
    hDrugs = view3Data.findData("antihyp", view3row);
    krea = view3Data.findData("krea", view3row);
    cystC = view3Data.findData("cystC", view3row);
    GFR = view3Data.findData("GFR", view3row);
    GFRmetod = view3Data.findData("GFRmetod", view3row);
    protUri = view3Data.findData("proturi", view3row);
    pUri1 = view3Data.findData("proturi_1", view3row);
    pUri2 = view3Data.findData("proturi_2", view3row);
    pUri3 = view3Data.findData("proturi_3", view3row);
    pUri4 = view3Data.findData("proturi_4", view3row);
    pUriSpec = view3Data.findData("proturi_spec", view3row);
    albUri = view3Data.findData("alburi", view3row);
    albUri1 = view3Data.findData("alburi_1", view3row);
    albUri2 = view3Data.findData("alburi_2", view3row);
    albUri3 = view3Data.findData("alburi_3", view3row);
    albUri4 = view3Data.findData("alburi_4", view3row);
    albUriSpec = view3Data.findData("alburi_spec", view3row);
    diabetes = view3Data.findData("diab", view3row);
    diabYear = view3Data.findData("diab_ar", view3row);
    diabComm = view3Data.findData("specDiab", view3row);
    diabBeh = view3Data.findData("diab_beh", view3row);
    // Komplikationer
    dialysText = findLabel("L0TXT:", complSpec);
    String ps = findLabel("L1TXT:", complSpec);
    // Each wound text is capped at 255 characters; truncate also turns a null into "".
    woundText = truncate(SpecifyComplDialog.extractText(ps, 0), 255);
    w_herniaText = truncate(SpecifyComplDialog.extractText(ps, 1), 255);
    w_lymfoText = truncate(SpecifyComplDialog.extractText(ps, 2), 255);
    w_sensText = truncate(SpecifyComplDialog.extractText(ps, 3), 255);
    woundICD10 = findLabel("L1ICD:", complSpec);
    uremiText = findLabel("L2TXT:", complSpec);
    uremiICD10 = findLabel("L2ICD:", complSpec);
    reopText = findLabel("L3TXT:", complSpec);
    reopICD10 = findLabel("L3ICD:", complSpec);
    inlaggnText = findLabel("L4TXT:", complSpec);
    inlaggnICD10 = findLabel("L4ICD:", complSpec);
    akomplText = findLabel("L5TXT:", complSpec);
    akomplICD10 = findLabel("L5ICD:", complSpec);
    UTtext = findLabel("L6TXT:", complSpec);
    UTICD10 = findLabel("L6ICD:", complSpec);
    // Interkurrenta sjukdomar
    UVItext = findLabel("L0TXT:", icDisSpec);
    UVIICD10 = findLabel("L0ICD:", icDisSpec);
    HEMtext = findLabel("L1TXT:", icDisSpec);
    HEMICD10 = findLabel("L1ICD:", icDisSpec);
    ULItext = findLabel("L2TXT:", icDisSpec);
    ULIICD10 = findLabel("L2ICD:", icDisSpec);
    TUMtext = findLabel("L3TXT:", icDisSpec);
    TUMICD10 = findLabel("L3ICD:", icDisSpec);
    RABtext = findLabel("L4TXT:", icDisSpec);
    RABICD10 = findLabel("L4ICD:", icDisSpec);
    GLItext = findLabel("L5TXT:", icDisSpec);
    GLIICD10 = findLabel("L5ICD:", icDisSpec);
    OTHtext = findLabel("L6TXT:", icDisSpec);
    OTHICD10 = findLabel("L6ICD:", icDisSpec);
    CVDtext = findLabel("L7TXT:", icDisSpec);
    CVDICD10 = findLabel("L7ICD:", icDisSpec);
    PDtext = findLabel("L8TXT:", icDisSpec);
    PDICD10 = findLabel("L8ICD:", icDisSpec);
    TEtext = findLabel("L9TXT:", icDisSpec);
    TEICD10 = findLabel("L9ICD:", icDisSpec);
    OIFDtext = findLabel("L10TXT:", icDisSpec);
    OIFDICD10 = findLabel("L10ICD:", icDisSpec);
    OINDtext = findLabel("L11TXT:", icDisSpec);
    OINDICD10 = findLabel("L11ICD:", icDisSpec);
    PRtext = findLabel("L12TXT:", icDisSpec);
    PRICD10 = findLabel("L12ICD:", icDisSpec);
  } // fill_fromSmart
  
  // Fyll från Scandia XML-fil
  public static LdFupRecord fill_fromScandia(Element elem) {
    // Builds a new record from the child tables of elem; fields whose tables are missing keep
    // their defaults, which is null for most of them.
    LdFupRecord scData = new LdFupRecord();
    NodeList list = elem.getElementsByTagName("LIV_DON_FOLLOW_UP");
    // With no LIV_DON_FOLLOW_UP element the record comes back nearly empty: donorno and id are ""
    // and everything else is null.
    if (list.getLength() == 0)
    	return scData; // Inga data
   	// Only the first LIV_DON_FOLLOW_UP and first V_LIV_KI_DONOR_FU2 elements are used; basTable2
   	// supplies only the height value further down.
   	Element basTable = (Element)list.item(0); // Basdata
    list = elem.getElementsByTagName("V_LIV_KI_DONOR_FU2");
    Element basTable2 = (Element)list.item(0); // Detaljerade grunddata
    // The icd10DiagCodes list is the lookup table addICDtext searches to append a diagnosis name
    // to each code written into the spec strings.
    NodeList icd10 = elem.getElementsByTagName("icd10DiagCodes");
    scData.date = getScandiaValue(basTable, "DATE_OF_CONSULTATION");
    // The consultation timestamp is converted to local form; the same conversion is applied to the
    // restitution, lost and death dates.
    scData.date = convertZuluToLocal(scData.date, true);
    scData.sc_row = getScandiaValue(basTable, "FOLLOW_UP_NUMBER");
    scData.sjskr = getScandiaValue(basTable, "WEEKS_OUT_OF_WORK");
    scData.ekoloss = getScandiaValue(basTable, "ECONOMIC_LOSS");
    list = elem.getElementsByTagName("LIV_DON_FU_FULL_RESTIT");
    if (list != null && list.getLength() > 0) {
   	  Element restitTable = (Element)list.item(0);
   	  scData.fullRest = getScandiaValue(restitTable, "DATE_OF_RESTITUTION");
    	scData.fullRest = convertZuluToLocal(scData.fullRest, true);
    }
    list = elem.getElementsByTagName("LIV_DON_FU_PAIN");
    if (list != null && list.getLength() > 0) {
   	  Element painTable = (Element)list.item(0);
   	  scData.painDrugs = getScandiaValue(painTable, "ANALGESIC_DRUGS");
   	  scData.painLocation = getScandiaValue(painTable, "PAIN_LOCATION");
   	  // Pain location is capped at 32 characters here; setRestitution caps the same field at 25.
   	  if (scData.painLocation != null && scData.painLocation.length() > 32)
   	  	scData.painLocation = scData.painLocation.substring(0, 32);
   	  // pain is set to "Y" when either value is non-empty and to "" otherwise, and stays null when
   	  // the LIV_DON_FU_PAIN table is absent.
   	  scData.pain = scData.painDrugs.length() > 0 || scData.painLocation.length() > 0
   	  		? "Y" : "";
    }
    // negHealth turns true for any NE effect in either effect table and for any MR or PR effect;
    // it later decides health.
    boolean negHealth = false;
    StringBuffer stringbuilder = new StringBuffer("NNNN");
    // Effects from this table are written as the first part of each experience text (firstpart
    // true), so an earlier comment is replaced, not appended.
    list = elem.getElementsByTagName("LIV_DON_FU_FR_EFFECTS");
    if (list != null && list.getLength() > 0) {
      for (int i = 0; i < list.getLength(); i++) {
        Element utTable = (Element)list.item(i);
        String effect = getScandiaValue(utTable, "HEALTH_EFFECT");
        String komm = getScandiaValue(utTable, "COMMENTS");
        // Effect codes other than "PE" and "NE" are ignored in this table; flag slots 2 and 3 are
        // set only from the second table.
        if (effect.equals("PE")) {
          stringbuilder.setCharAt(0, 'Y');
          scData.POSEXPtext = addEffectSpec(komm, scData.POSEXPtext, true);
        } else if (effect.equals("NE")) {
          stringbuilder.setCharAt(1, 'Y');
          scData.NEGEXPtext = addEffectSpec(komm, scData.NEGEXPtext, true);
          negHealth = true;
        }
      }
    }
    // Effects from this table land in the part after ':' for PE and NE. Example: an FR comment "a"
    // and an NR comment "b" for PE give POSEXPtext "a:b".
    list = elem.getElementsByTagName("LIV_DON_FU_NR_EFFECTS");
    if (list != null && list.getLength() > 0) {
      for (int i = 0; i < list.getLength(); i++) {
        Element utTable = (Element)list.item(i);
        String effect = getScandiaValue(utTable, "HEALTH_EFFECT");
        String komm = getScandiaValue(utTable, "COMMENTS");
        if (effect.equals("PE")) {
          stringbuilder.setCharAt(0, 'Y');
          scData.POSEXPtext = addEffectSpec(komm, scData.POSEXPtext, false);
        } else if (effect.equals("NE")) {
          stringbuilder.setCharAt(1, 'Y');
          scData.NEGEXPtext = addEffectSpec(komm, scData.NEGEXPtext, false);
          negHealth = true;
        } else if (effect.equals("MR")) {
          stringbuilder.setCharAt(2, 'Y');
          scData.MENTEXPtext = addEffectSpec(komm, scData.MENTEXPtext, true);
          negHealth = true;
        } else if (effect.equals("PR")) {
          stringbuilder.setCharAt(3, 'Y');
          scData.PHYSEXPtext = addEffectSpec(komm, scData.PHYSEXPtext, true);
          negHealth = true;
        }
      }
    }
    // Flags here use 'Y', while the complication and disease flags built below use 'J'.
    scData.posnegExpStr = stringbuilder.toString();
    // health becomes "J" when any negative-kind effect was seen and "N" otherwise, including when
    // no effect tables are present.
    scData.health = negHealth ? "J" : "N";
    scData.ekolossSpec = getScandiaValue(basTable, "COMPENSATION_COMMENTS");
    // Komplikationer
    scData.lateCompl = getScandiaValue(basTable, "LATE_COMPLICATIONS");
    list = elem.getElementsByTagName("LIV_DON_FU_COMPLIC");
    if (list != null && list.getLength() > 0) {
      // The flag string is rebuilt as "NNNNN" and assigned to complTyp only when complication rows
      // exist; without them complTyp stays null.
      stringbuilder = new StringBuffer("NNNNN");
      for (int i = 0; i < list.getLength(); i++) {
        Element complTable = (Element)list.item(i);
        String code = getScandiaValue(complTable, "COMPLICATION_CODE");
        String diagnCode = getScandiaValue(complTable, "DIAGNOSIS_CODE");
        String komm = getScandiaValue(complTable, "COMMENTS");
        // A repeated code overwrites the earlier text and ICD-10 of the same kind, so the last row
        // wins; unknown codes leave no trace.
        if (code.equals("WC")) {
          stringbuilder.setCharAt(0, 'J');
          scData.woundText = komm;
          scData.woundICD10 = diagnCode;
        } else if (code.equals("UR")) {
          stringbuilder.setCharAt(1, 'J');
          scData.uremiText = komm;
          scData.uremiICD10 = diagnCode;
        } else if (code.equals("RO")) {
          stringbuilder.setCharAt(2, 'J');
          scData.reopText = komm;
          scData.reopICD10 = diagnCode;
        } else if (code.equals("RA")) {
          stringbuilder.setCharAt(3, 'J');
          scData.inlaggnText = komm;
          scData.inlaggnICD10 = diagnCode;
        } else if (code.equals("OT")) {
          stringbuilder.setCharAt(4, 'J');
          scData.akomplText = komm;
          scData.akomplICD10 = diagnCode;
          // For "OT" the diagnosis code is also stored, through addEffectSpec, in spec[5].
          scData.spec[5] = addEffectSpec(diagnCode, scData.spec[5], true);
        }
      }
      // Positions 0 to 4 stand for WC, UR, RO, RA and OT; print reads positions 1 to 4
      // individually.
      scData.complTyp = stringbuilder.toString();
    }
    list = elem.getElementsByTagName("LIV_DON_FU_WOUND");
    if (list != null && list.getLength() > 0) {
      // Wound flags are three positions, HP, LY and SD; woundText itself stays null here and is
      // filled only from a WC complication row above.
      stringbuilder = new StringBuffer("NNN");
      for (int i = 0; i < list.getLength(); i++) {
        Element woundTable = (Element)list.item(i);
        String s1 = getScandiaValue(woundTable, "WOUND_CODE");
        String s2 = getScandiaValue(woundTable, "COMMENTS");
        if (s1.equals("HP")) {
          stringbuilder.setCharAt(0, 'J');
          scData.w_herniaText = s2;
        } else if (s1.equals("LY")) {
          stringbuilder.setCharAt(1, 'J');
          scData.w_lymfoText = s2;
        } else if (s1.equals("SD")) {
          stringbuilder.setCharAt(2, 'J');
          scData.w_sensText = s2;
        }
      }
      scData.woundTyp = stringbuilder.toString();
    }
    // Intercurrenta diagnoser
    scData.icDiseases = getScandiaValue(basTable, "INTERCURR_DISEASE");
    // "NE" is stored as "U", the same mapping convert_toSmart applies.
    if (scData.icDiseases != null && scData.icDiseases.equals("NE"))
    	scData.icDiseases = "U";
    list = elem.getElementsByTagName("LIV_DON_FU_DISEASE");
    if (list != null && list.getLength() > 0) {
      // The seven disease flags go into icDisTyp; the three-position build string becomes
      // trombemb, and only its last position is ever set, by a TE row.
      stringbuilder = new StringBuffer("NNNNNNN"); // 7 data
      StringBuffer build = new StringBuffer("NNN"); // 3 data
      for (int i = 0; i < list.getLength(); i++) {
         Element disTable = (Element)list.item(i);
         String code = getScandiaValue(disTable, "DISEASE_CODE");
         String komm = getScandiaValue(disTable, "COMMENTS");
         String diagnos = getScandiaValue(disTable, "DIAGNOSIS_CODE");
         if (code.equals("UT")) {
           stringbuilder.setCharAt(0, 'J');
           scData.UTtext = komm;
           scData.UTICD10 = diagnos;
         } else if (code.equals("CVD")) {
           stringbuilder.setCharAt(1, 'J');
           scData.CVDtext = komm;
           scData.CVDICD10 = diagnos;
         } else if (code.equals("PD")) {
           stringbuilder.setCharAt(2, 'J');
           scData.PDtext = komm;
           scData.PDICD10 = diagnos;
         } else if (code.equals("TE")) {
           stringbuilder.setCharAt(3, 'J');
           build.setCharAt(2, 'J');
           scData.TEtext = komm;
           scData.TEICD10 = diagnos;
         } else if (code.equals("OIFD")) {
           stringbuilder.setCharAt(4, 'J');
           scData.OIFDtext = komm;
           scData.OIFDICD10 = diagnos;
         } else if (code.equals("OIND")) {
           stringbuilder.setCharAt(5, 'J');
           scData.OINDtext = komm;
           scData.OINDICD10 = diagnos;
         }  else if (code.equals("PR")) {
           stringbuilder.setCharAt(6, 'J');
           scData.PRtext = komm;
           scData.PRICD10 = diagnos;
         }
      }
      scData.icDisTyp = stringbuilder.toString();
      scData.trombemb = build.toString();
    }
    // Urinvägssjukdom
    list = elem.getElementsByTagName("LIV_DON_FU_UT_DISEASE");
    if (list != null && list.getLength() > 0) {
        // Flags are set in the order UI, HE, UL, TU, RA, GL, OT; the result is assigned to UTtyp
        // only when such rows exist.
        StringBuffer buf = new StringBuffer("NNNNNNN"); // 7 data
         for (int i = 0; i < list.getLength(); i++) {
         Element utTable = (Element)list.item(i);
         String code = getScandiaValue(utTable, "DISEASE_CODE");
         String diagn = getScandiaValue(utTable, "DIAGNOSIS_CODE");
         String komm = getScandiaValue(utTable, "COMMENTS");
         if (code.equals("UI")) {
           buf.setCharAt(0, 'J');
           scData.UVItext = komm;
           scData.UVIICD10 = diagn;
         } else if (code.equals("HE")) {
           buf.setCharAt(1, 'J');
           scData.HEMtext = komm;
           scData.HEMICD10 = diagn;
         } else if (code.equals("UL")) {
           buf.setCharAt(2, 'J');
           scData.ULItext = komm;
           scData.ULIICD10 = diagn;
         } else if (code.equals("TU")) {
           buf.setCharAt(3, 'J');
           scData.TUMtext = komm;
           scData.TUMICD10 = diagn;
         } else if (code.equals("RA")) {
           buf.setCharAt(4, 'J');
           scData.RABtext = komm;
           scData.RABICD10 = diagn;
         } else if (code.equals("GL")) {
           buf.setCharAt(5, 'J');
           scData.GLItext = komm;
           scData.GLIICD10 = diagn;
         } else if (code.equals("OT")) {
           buf.setCharAt(6, 'J');
           scData.OTHtext = komm;           
           scData.OTHICD10 = diagn;
         }
      }
      scData.UTtyp = buf.toString();
    }
    // Avbruten follow-up
    scData.lost = getScandiaValue(basTable, "LOST_TO_FOLLOW_UP");
    // With the "X" code, the consultation date doubles as the lost-to-follow-up date; the value is
    // still passed through convertZuluToLocal on the next line even when it was not set.
    if (scData.lost.equals("X"))
    	scData.lostDate = getScandiaValue(basTable, "DATE_OF_CONSULTATION");
    scData.lostDate = convertZuluToLocal(scData.lostDate, true);
    scData.lostSpec = getScandiaValue(basTable, "LOST_TO_FU_COMMENTS");
    // Metabola parametrar
    scData.vikt = getScandiaValue(basTable, "BODY_WEIGHT");
    // Height is the only value taken from basTable2.
    scData.langd = getScandiaValue(basTable2, "HEIGHT");
    scData.kolesterol = getScandiaValue(basTable, "P_CHOLESTOROL");
    scData.TG = getScandiaValue(basTable, "P_TRIGLYCERIDES");
    scData.HDL = getScandiaValue(basTable, "P_HDL");
    scData.LDL = getScandiaValue(basTable, "P_LDL");
    scData.lipDrugs = getScandiaValue(basTable, "ANTI_LIPID_DRUGS");
    scData.tobak = getScandiaValue(basTable, "SMOKING");
    scData.systBltr = getScandiaValue(basTable, "SYSTOLIC_BLOOD_PRESSURE");
    scData.diastBltr = getScandiaValue(basTable, "DIASTOLIC_BLOOD_PRESSURE");
    scData.hDrugs = getScandiaValue(basTable, "ANTI_HYPTERTENS_DRUGS");
    scData.krea = getScandiaValue(basTable, "CREATININE");
    scData.cystC = getScandiaValue(basTable, "CYSTATIN_C");
    scData.protUri = getScandiaValue(basTable, "PROTEINURIA");
    scData.albUri = getScandiaValue(basTable, "MICROALBUMINURIA");
    scData.diabetes = getScandiaValue(basTable, "DIABETES");
    // Glomerulär filtrationshastighet
    list = elem.getElementsByTagName("LIV_DON_FU_GLOM_FILTR");
    // GFR is chosen by priority: IOHEXOL, then CR_EDTA, then CREATININE clearance. Example: Iohex
    // "" and CrEDTA "95" give GFR "95" and GFRmetod "2".
    if (list != null && list.getLength() > 0) {
      Element gfrTable = (Element)list.item(0);
      scData.Iohex = getScandiaValue(gfrTable, "IOHEXOL_CLEARANCE");
      scData.CrEDTA = getScandiaValue(gfrTable, "CR_EDTA_CLEARANCE");
      scData.KreaCl = getScandiaValue(gfrTable, "CREATININE_CLEARANCE");
      // When all three clearances are empty, GFR and GFRmetod become ""; when the table is missing
      // they stay null.
      if (scData.Iohex.length() > 0) {
      	scData.GFR = scData.Iohex;
      	scData.GFRmetod = "1";
      }
      else if (scData.CrEDTA.length() > 0) {
        scData.GFR = scData.CrEDTA;
      	scData.GFRmetod = "2";
      }
      else if (scData.KreaCl.length() > 0) {
        scData.GFR = scData.KreaCl;
      	scData.GFRmetod = "3";
      }
      else {
        scData.GFR = "";
      	scData.GFRmetod = "";
      }
    }
    // Proteinuri
    list = elem.getElementsByTagName("LIV_DON_FU_PROT_UREA");
    if (list != null && list.getLength() > 0) {
      Element proturiTable = (Element)list.item(0);
      // One 'J' per non-empty measurement in the order sticks, protein assay, alb/creat, protein
      // estimate.
      StringBuffer build = new StringBuffer("NNNN");
      scData.pUri1 = getScandiaValue(proturiTable, "PU_MICT_STICKS");
      if (scData.pUri1.length() > 0)
        build.setCharAt(0, 'J');
      scData.pUri2 = getScandiaValue(proturiTable, "PU_PROTEIN_ASSAY");
      if (scData.pUri2.length() > 0)
        build.setCharAt(1, 'J');
      scData.pUri3 = getScandiaValue(proturiTable, "PU_MICT_ALB_CREAT_ASSAY");
      if (scData.pUri3.length() > 0)
        build.setCharAt(2, 'J');
      scData.pUri4 = getScandiaValue(proturiTable, "PU_MICT_PROTEIN_ASSAY");
      if (scData.pUri4.length() > 0)
        build.setCharAt(3, 'J');
      scData.pUriSpec = build.toString();
      // "NNNN" means no measurement was given, so it is stored as "" instead.
      if (scData.pUriSpec.equals("NNNN"))
      	scData.pUriSpec = "";
    }
    // Mikroalbuminuri
    list = elem.getElementsByTagName("LIV_DON_FU_MICROALB_UREA");
    if (list != null && list.getLength() > 0) {
      Element alburiTable = (Element)list.item(0);
      StringBuffer build = new StringBuffer("NNNN");
      scData.albUri1 = getScandiaValue(alburiTable, "MU_MICT_STICKS");
      if (scData.albUri1.length() > 0)
        build.setCharAt(0, 'J');
      scData.albUri2 = getScandiaValue(alburiTable, "MU_ALBUMIN_ASSAY");
      if (scData.albUri2.length() > 0)
        build.setCharAt(1, 'J');
      scData.albUri3 = getScandiaValue(alburiTable, "MU_MICT_ALB_CREAT_ASSAY");
      if (scData.albUri3.length() > 0)
        build.setCharAt(2, 'J');
      scData.albUri4 = getScandiaValue(alburiTable, "MU_MICT_ALBUMIN_ASSAY");
      if (scData.albUri4.length() > 0)
        build.setCharAt(3, 'J');
      scData.albUriSpec = build.toString();
      if (scData.albUriSpec.equals("NNNN"))
      	scData.albUriSpec = "";
    }
    // Diabetes
    list = elem.getElementsByTagName("LIV_DON_FU_DIABETES");
    if (list != null && list.getLength() > 0) {
   	  Element diabetesTable = (Element)list.item(0);
   	  scData.diabYear = getScandiaValue(diabetesTable, "DIAB_DIAGN_YEAR");
   	  scData.diabComm = getScandiaValue(diabetesTable, "DIAB_DIAGN_CRITERIA");
   	  scData.diabBeh = getScandiaValue(diabetesTable, "DIAB_TREATMENT");
    }
    
    // Uremi 
    list = elem.getElementsByTagName("LIV_DON_FU_UREMIA");
    if (list != null && list.getLength() > 0) {
      	Element uremiTable = (Element)list.item(0);
        // Both the dialysis code and its disease type come from the first LIV_DON_FU_UREMIA row
        // only.
        scData.dialys = getScandiaValue(uremiTable, "DIALYSIS");
        scData.dialysText = getScandiaValue(uremiTable, "DISEASE_TYPE");
    }
    // Avliden
    list = elem.getElementsByTagName("LIV_DON_FU_DEATH");
    if (list != null && list.getLength() > 0) {
		Element deadTable = (Element)list.item(0);
		scData.deaddate = getScandiaValue(deadTable, "DEATH_DATE");
        scData.deaddate = convertZuluToLocal(scData.deaddate, true);
        // dead is "Y" only when a death date exists; an empty date gives "".
        scData.dead = scData.deaddate.length() > 0 ? "Y" : "";
        scData.deadICD10 = getScandiaValue(deadTable, "DEATH_CAUSE");
        // deadSpec is built only when a death cause is present, with the diagnosis name appended
        // by addICDtext.
        if (containsData(scData.deadICD10))
          scData.deadSpec = "L0ICD:" + addICDtext(scData.deadICD10, icd10) + ';';
    }
    // dataSpec
    scData.dataSpec = "";
    if (containsData(scData.ekolossSpec))
    	scData.dataSpec += "EKOLOSS:" + scData.ekolossSpec + ';';
    if (containsData(scData.POSEXPtext))
      scData.dataSpec += "POSEXP:" + scData.POSEXPtext + ';';
    if (containsData(scData.NEGEXPtext))
      scData.dataSpec += "NEGEXP:" + scData.NEGEXPtext + ';';
    if (containsData(scData.MENTEXPtext))
      scData.dataSpec += "MENTRED:" + scData.MENTEXPtext + ';';
    if (containsData(scData.PHYSEXPtext))
      scData.dataSpec += "PHYSRED:" + scData.PHYSEXPtext + ';';
    // complSpec
    scData.complSpec = "";
    if (containsData(scData.dialysText))
    	scData.complSpec += "L0TXT:" + scData.dialysText + ';';
    String s1 = "";                    
    if (containsData(scData.woundText))
    	s1 += "\u20ac0" + scData.woundText;
    if (containsData(scData.w_herniaText))
    	s1 += "\u20ac1" + scData.w_herniaText;
    if (containsData(scData.w_lymfoText))
    	s1 += "\u20ac2" + scData.w_lymfoText;
    if (containsData(scData.w_sensText))
    	s1 += "\u20ac3" + scData.w_sensText;
    // L1TXT is written only if at least one wound text was present.
    if (containsData(s1))
    	scData.complSpec += "L1TXT:" + s1 + ';';
    if (containsData(scData.woundICD10))
    	scData.complSpec += "L1ICD:" + addICDtext(scData.woundICD10, icd10) + ';';
    if (containsData(scData.uremiText))
    	scData.complSpec += "L2TXT:" + scData.uremiText + ';';
    if (containsData(scData.uremiICD10))
    	scData.complSpec += "L2ICD:" + addICDtext(scData.uremiICD10, icd10) + ';';
    if (containsData(scData.reopText))
    	scData.complSpec += "L3TXT:" + scData.reopText + ';';
    if (containsData(scData.reopICD10))
    	scData.complSpec += "L3ICD:" + addICDtext(scData.reopICD10, icd10) + ';';
    if (containsData(scData.inlaggnText))
    	scData.complSpec += "L4TXT:" + scData.inlaggnText + ';';
    if (containsData(scData.inlaggnICD10))
    	scData.complSpec += "L4ICD:" + addICDtext(scData.inlaggnICD10, icd10) + ';';
    if (containsData(scData.akomplText))
    	scData.complSpec += "L5TXT:" + scData.akomplText + ';';
    if (containsData(scData.akomplICD10))
    	scData.complSpec += "L5ICD:" + addICDtext(scData.akomplICD10, icd10) + ';';
    if (containsData(scData.UTtext))
    	scData.complSpec += "L6TXT:" + scData.UTtext + ';';
    if (containsData(scData.UTICD10))
    	scData.complSpec += "L6ICD:" + addICDtext(scData.UTICD10, icd10) + ';';
    // Of the three spec strings, only complSpec is passed through rasDB.maskTabReturn.
    scData.complSpec = rasDB.maskTabReturn(scData.complSpec);
    // icDisSpec
    scData.icDisSpec = "";
    if (containsData(scData.UVItext))
        scData.icDisSpec += "L0TXT:" + scData.UVItext + ';';
    if (containsData(scData.UVIICD10))
      scData.icDisSpec += "L0ICD:" + addICDtext(scData.UVIICD10, icd10) + ';';
    if (containsData(scData.HEMtext))
        scData.icDisSpec += "L1TXT:" + scData.HEMtext + ';';
    if (containsData(scData.HEMICD10))
      scData.icDisSpec += "L1ICD:" + addICDtext(scData.HEMICD10, icd10) + ';';
    if (containsData(scData.ULItext))
        scData.icDisSpec += "L2TXT:" + scData.ULItext + ';';
    if (containsData(scData.ULIICD10))
      scData.icDisSpec += "L2ICD:" + addICDtext(scData.ULIICD10, icd10) + ';';
    if (containsData(scData.TUMtext))
        scData.icDisSpec += "L3TXT:" + scData.TUMtext + ';';
    if (containsData(scData.TUMICD10))
      scData.icDisSpec += "L3ICD:" + addICDtext(scData.TUMICD10, icd10) + ';';
    if (containsData(scData.RABtext))
        scData.icDisSpec += "L4TXT:" + scData.RABtext + ';';
    if (containsData(scData.RABICD10))
      scData.icDisSpec += "L4ICD:" + addICDtext(scData.RABICD10, icd10) + ';';
    if (containsData(scData.GLItext))
        scData.icDisSpec += "L5TXT:" + scData.GLItext + ';';
    if (containsData(scData.GLIICD10))
      scData.icDisSpec += "L5ICD:" + addICDtext(scData.GLIICD10, icd10) + ';';
    if (containsData(scData.OTHtext))
        scData.icDisSpec += "L6TXT:" + scData.OTHtext + ';';
    if (containsData(scData.OTHICD10))
      scData.icDisSpec += "L6ICD:" + addICDtext(scData.OTHICD10, icd10) + ';';
    
    if (containsData(scData.CVDtext))
        scData.icDisSpec += "L7TXT:" + scData.CVDtext + ';';
    if (containsData(scData.CVDICD10))
      scData.icDisSpec += "L7ICD:" + addICDtext(scData.CVDICD10, icd10) + ';';
    if (containsData(scData.PDtext))
      scData.icDisSpec += "L8TXT:" + scData.PDtext + ';';
    if (containsData(scData.PDICD10))
        scData.icDisSpec += "L8ICD:" + addICDtext(scData.PDICD10, icd10) + ';';
    if (containsData(scData.TEtext))
      scData.icDisSpec += "L9TXT:" + scData.TEtext + ';';
    if (containsData(scData.TEICD10))
        scData.icDisSpec += "L9ICD:" + addICDtext(scData.TEICD10, icd10) + ';';
    if (containsData(scData.OIFDtext))
      scData.icDisSpec += "L10TXT:" + scData.OIFDtext + ';';
    if (containsData(scData.OIFDICD10))
      scData.icDisSpec += "L10ICD:" + addICDtext(scData.OIFDICD10, icd10) + ';';
    if (containsData(scData.OINDtext))
      scData.icDisSpec += "L11TXT:" + scData.OINDtext + ';';
    if (containsData(scData.OINDICD10))
        scData.icDisSpec += "L11ICD:" + addICDtext(scData.OINDICD10, icd10) + ';';
    if (containsData(scData.PRtext))
      scData.icDisSpec += "L12TXT:" + scData.PRtext + ';';
    if (containsData(scData.PRICD10))
        scData.icDisSpec += "L12ICD:" + addICDtext(scData.PRICD10, icd10) + ';';
   
    return scData;
  }
  
  /**
   * Maps codes in place into the other vocabulary by substring replace, so a value of several
   * characters is changed wherever the pattern occurs. Null fields are skipped, except tobak,
   * which is replaced directly and so must be non-null.
   */
  public void convert_toSmart() {
    if (pain != null)
  		pain = pain.replace("Y", "J");
    if (lost != null)
  		lost = lost.replace("X", "J");
    if (dead != null)
  		dead = dead.replace("Y", "J");
    if (ekoloss != null)
  		ekoloss = ekoloss.replace("Y", "J").replace("T", "W");
    // Replace chains run left to right. Example: painDrugs "SP" becomes "2"; "ED" becomes "1".
    if (painDrugs != null)
  		painDrugs = painDrugs.replace("ED", "1").replace("SP", "2").replace("SN", "3");
    if (lateCompl != null)
  		lateCompl = lateCompl.replace("Y", "J").replace("NE", "U");
    if (icDiseases != null)
  		icDiseases = icDiseases.replace("Y", "J").replace("NE", "U");
    if (woundTyp != null)
  		woundTyp = woundTyp.replace("Y", "J");
    if (dialys != null)
  		dialys = dialys.replace("Y", "J");
    // Smoking codes map "N"→"1", "PR"→"2", "AP"→"3"; setViktTobak and convert_toYaswa map them
    // back.
    tobak = tobak.replace("N", "1").replace("PR", "2").replace("AP", "3");
    // Re-derives GFR from the clearances with the same priority as fill_fromScandia; when none is
    // non-empty, GFR and GFRmetod keep their current values.
    if (Iohex != null && Iohex.length() > 0) {
      GFR = Iohex;
      GFRmetod = "1";
    } else if (CrEDTA != null && CrEDTA.length() > 0) {
      GFR = CrEDTA;
      GFRmetod = "2";
    } else if (KreaCl != null && KreaCl.length() > 0) {
      GFR = KreaCl;
      GFRmetod = "3";    
    } 
    if (protUri != null)
  		protUri = protUri.replace("Y", "J").replace("NE", "");
    if (albUri != null)
      albUri = albUri.replace("Y", "J").replace("NE", "U");
    
    if (diabetes != null)
      diabetes = diabetes.replace("Y", "J").replace("NE", "");
    if (diabBeh != null)
      diabBeh = diabBeh.replace("IN", "4").replace("N", "1").replace("DI", "2")
      .replace("PD", "3");
  }
  
  /**
   * Reverses convert_toSmart and caps the experience texts, calling equals, length or switch
   * directly on pain, lost, dead, ekoloss, painDrugs, lateCompl, icDiseases, woundTyp, dialys,
   * tobak, GFRmetod, protUri, albUri, diabetes and diabBeh, so all of them must be non-null first.
   */
  public void convert_toYaswa() {
    if (pain.equals("J"))
      pain = "Y";
    if (lost.equals("J"))
      lost = "X";
    if (dead.equals("J"))
      dead = "Y";
    // The checks run one after another on the updated value; because "T" and "Y" start with
    // neither 'W' nor 'J', the second check cannot undo the first.
    if (ekoloss.length() > 0) {
      if (ekoloss.charAt(0) == 'W')
        ekoloss = "T";
      if (ekoloss.charAt(0) == 'J')
        ekoloss = "Y";
    }
    if (painDrugs.length() > 0) {
      if (painDrugs.charAt(0) == '1')
        painDrugs = "ED";
      if (painDrugs.charAt(0) == '2')
        painDrugs = "SP";
      if (painDrugs.charAt(0) == '3')
        painDrugs = "SN";
    }
    // Each experience text is limited to 500 characters; a null text becomes "".
    POSEXPtext = truncate(POSEXPtext, 500);
    NEGEXPtext = truncate(NEGEXPtext, 500);
    MENTEXPtext = truncate(MENTEXPtext, 500);
    PHYSEXPtext = truncate(PHYSEXPtext, 500);
    if (lateCompl.length() > 0) {
      if (lateCompl.charAt(0) == 'U')
        lateCompl = "NE";
      if (lateCompl.charAt(0) == 'J')
        lateCompl = "Y";
    }
    if (icDiseases.length() > 0) {
      if (icDiseases.charAt(0) == 'U')
        icDiseases = "NE";
      if (icDiseases.charAt(0) == 'J')
        icDiseases = "Y";
    }
    if (woundTyp.equals("J"))
      woundTyp = "Y";
    if (dialys.equals("J"))
      dialys = "Y";
    // Unknown or empty smoking codes become ""; a null tobak would throw here.
    switch (this.tobak) {
      case "1": this.tobak = "N";
                break;
      case "2": this.tobak = "PR";
                break;
      case "3": this.tobak = "AP";
                break;
      default:  this.tobak = "";        
    }
    // Only the clearance matching GFRmetod keeps the GFR value; the other two become "". Example:
    // GFRmetod "3" sets KreaCl to GFR and clears Iohex and CrEDTA.
    Iohex = GFRmetod.equals("1") ? GFR : "";
    CrEDTA = GFRmetod.equals("2") ? GFR : "";
    KreaCl = GFRmetod.equals("3") ? GFR : "";
    // Anything that starts with neither 'J' nor 'N', and the empty string, becomes "NE".
    if (protUri.length() == 0)
      protUri = "NE";
    else if (protUri.charAt(0) == 'J')
      protUri = "Y";
    else if (protUri.charAt(0) == 'N')
      protUri = "N";
    else
      protUri = "NE";
    // Same mapping as protUri, with an explicit 'U' case so the "U" written by convert_toSmart
    // returns as "NE".
    if (albUri.length() == 0)
      albUri = "NE";
    else if (albUri.charAt(0) == 'U') 
      albUri = "NE";
    else if (albUri.charAt(0) == 'J')
      albUri = "Y";
    else if (albUri.charAt(0) == 'N')
      albUri = "N";
    else
      albUri = "NE";
    if (diabetes.length() == 0)
      diabetes = "NE";
    else if (diabetes.charAt(0) == 'J')
      diabetes = "Y";
    else if (diabetes.charAt(0) == 'N')
      diabetes = "N";
    else
      diabetes = "NE";
    // Returns early on a known code; any other value, including "", falls through to "".
    switch (this.diabBeh) {
      case "1": this.diabBeh = "N";
                return;
      case "2": this.diabBeh = "DI";
                return;
      case "3": this.diabBeh = "PD";
                return;
      case "4": this.diabBeh = "IN";
                return;
    }
    this.diabBeh = "";
  }
  
  /**
   * Searches the ICD list for an exact CODE match. On a match it drops the dots from the code and
   * appends the NAME text after its first ':'. Example: code "A1.2" with NAME "X:abc" gives
   * "A12abc". Without a match the code is returned unchanged, dots included.
   */
  private static String addICDtext(String code, NodeList list) {
    for (int i = 0; i < list.getLength(); i++) {
      String codestr = getFieldValue(list, i, "CODE");
      if (code.equals(codestr)) {
        String namestr = getFieldValue(list, i, "NAME");
        // Without a ':' the whole NAME is appended.
        int z = namestr.indexOf(':');
        if (z != -1)
          namestr = namestr.substring(z + 1);
        code = code.replace(".", "");
        if (namestr.length() > 0)
          code += namestr;
        return code;
      }
    }
    // An empty list, or no matching entry, leaves the code as passed in.
    return code;
  }
   
  /**
   * True only for a non-null, non-empty string; used to skip empty segments when the spec strings
   * are built.
   */
  private static boolean containsData(String s) {
    return s != null && s.length()!= 0;
  }
  
  /**
   * Keeps a "part1:part2" text and replaces one part with komm. Example: old "a:b", komm "c",
   * firstpart true gives "c:b"; firstpart false gives "a:c". A null or empty komm changes nothing,
   * because every string contains "".
   */
  private static String addEffectSpec(String komm, String old, boolean firstpart) {
    if (old == null)
    	old = "";
    if (komm == null || komm.length()== 0)
    	komm = "";
    // Only the first two ':'-separated parts are kept, so a third part in old is dropped; a ':'
    // inside komm adds another split the next time.
    String[] parts = old.split(":");
    String part1 = parts.length > 0 ? parts[0] : "";
    String part2 = parts.length > 1 ? parts[1] : "";
    // komm replaces the part unless that part already contains it, so the same comment seen twice
    // is not stored again.
    if (firstpart) {
    	if (!part1.contains(komm))
        part1 = komm;
    }
    else {
      if (!part2.contains(komm))
        part2 = komm;
    }
    // The ':' is added only when part2 is non-empty, so a text with only a first part has no
    // separator.
    if (part2.length() > 0)
      part1 += ':' + part2;
    return part1;
  }
  
  /**
   * Builds a multi-line text of "<label>value" lines grouped by section and hands it to a new
   * TextInputDialog; null fields print as "null" through string concatenation.
   */
  public void print(String label) {
  	String s = label; // Ledningstext
  	if (s.length() > 0)
  		s += '\n';
  	s += "<donornumber>" + donorno + '\n';
  	s += "<id>" + id + '\n';
  	s += "<datum>" + date + '\n';
  	s += '\n';
  	s += "<sjukskriven>" + sjskr + '\n';
  	s += "<ekonomisk f\u00f6rlust>" + ekoloss + '\n';
  	s += "<-specificera>" + ekolossSpec + '\n';
  	s += "<fullt \u00e5terh\u00e4mtad>" + fullRest + '\n';
  	s += "<negativa effekter>" + health + '\n';
  	s += "<erfarenheter>" + posnegExpStr + '\n';
  	s += "<positiva erfarenheter>" + POSEXPtext + '\n';
  	s += "<negativa erfarenheter>" + NEGEXPtext + '\n';
  	s += "<mentalt reducerad kapacitet>" + MENTEXPtext + '\n';
  	s += "<fysiskt reducerad kapacitet>" + PHYSEXPtext + '\n';
  	s += '\n';
  	s += "<sm\u00e4rta>" + pain + '\n';
  	s += "<-tablettintag>" + painDrugs + '\n';
  	s += "<-lokalisation>" + painLocation + '\n';
  	s += '\n';
  	s += "<sena komplikationer>" + lateCompl + '\n';
  	s += "<-komplikationstyp>" + complTyp + '\n';
  	s += "<s\u00e5rkomplikation>" + woundTyp + '\n';
  	s += "<-s\u00e5r>" + woundText + '\n';
  	s += "<-br\u00e5ck>" + w_herniaText + '\n';
  	s += "<-lymfocele>" + w_lymfoText + '\n';
  	s += "<-k\u00e4nsel>" + w_sensText + '\n';
  	s += "<-icd10>" + woundICD10 + '\n';
  	s += "<dialys>" + dialys + '\n';
  	s += "<-text>" + dialysText + '\n';
  	// Uremi and the other per-kind flags are read by position from complTyp; a null or short
  	// complTyp prints "" instead.
  	s += "<uremi>" + ((complTyp != null && complTyp.length() > 1) ? complTyp.charAt(1) : "") + '\n';
  	s += "<-text>" + uremiText + '\n';
  	s += "<-icd10>" + uremiICD10 + '\n';
  	s += "<reoperation>" + ((complTyp != null && complTyp.length() > 2) ? complTyp.charAt(2) : "") + '\n';
  	s += "<-text>" + reopText + '\n';
  	s += "<-icd10>" + reopICD10 + '\n';
  	s += "<\u00e5terinl\u00e4ggning>" + ((complTyp != null && complTyp.length() > 3) ? complTyp.charAt(3) : "") + '\n';
  	s += "<-text>" + inlaggnText + '\n';
  	s += "<-icd10>" + inlaggnICD10 + '\n';
  	s += "<annan sen komplikation>" + ((complTyp != null && complTyp.length() > 4) ? complTyp.charAt(4) : "") + '\n';
  	s += "<-text>" + akomplText + '\n';
  	s += "<-icd10>" + akomplICD10 + '\n';
  	s += '\n';
  	s += "<intercurrenta sjukdomar [icd]>" + icDiseases + '\n';
  	s += "<icd typ>" + icDisTyp + '\n';
  	// The disease flags are read from icDisTyp by position; thromboembolism is printed from
  	// trombemb instead of position 3.
  	s += "<urinv\u00e4gssjd>" + ((icDisTyp != null && icDisTyp.length() > 0) ? icDisTyp.charAt(0) : "") + '\n';
  	s += "<-text>" + UTtext + '\n';
  	s += "<hj\u00e4rtk\u00e4rlsjd>" + ((icDisTyp != null && icDisTyp.length() > 1) ? icDisTyp.charAt(1) : "") + '\n';
  	s += "<-text>" + CVDtext + '\n';
  	s += "<lungsjd>" + ((icDisTyp != null && icDisTyp.length() > 2) ? icDisTyp.charAt(2) : "") + '\n';
  	s += "<-text>" + PDtext + '\n';
  	s += "<tromboembolism>" + trombemb + '\n';
  	s += "<-text>" + TEtext + '\n';
  	s += "<annan infektionssjd>" + ((icDisTyp != null && icDisTyp.length() > 4) ? icDisTyp.charAt(4) : "") + '\n';
  	s += "<-text>" + OIFDtext + '\n';
  	s += "<annan interkurrent sjd>" + ((icDisTyp != null && icDisTyp.length() > 5) ? icDisTyp.charAt(5) : "") + '\n';
   	s += "<-text>" + OINDtext + '\n';
   	s += "<graviditet>" + ((icDisTyp != null && icDisTyp.length() > 6) ? icDisTyp.charAt(6) : "") + '\n';
  	s += "<-text>" + PRtext + '\n';
  	s += '\n';
  	s += "<urinv\u00e4gssjukdom>" + UTtyp + '\n';
  	s += "<-urinv\u00e4gsinfektion>" + UVItext + '\n';
  	s += "<-icd>" + UVIICD10 + '\n';
  	s += "<-hematuri>" + HEMtext + '\n';
  	s += "<-icd>" + HEMICD10 + '\n';
    s += "<-sten>" + ULItext + '\n';
    s += "<-icd>" + ULIICD10 + '\n';
    s += "<-tum\u00f6r>" + TUMtext + '\n';
    s += "<-icd>" + TUMICD10 + '\n';
    s += "<-anomali>" + RABtext + '\n';
    s += "<-icd>" + RABICD10 + '\n';
    s += "<-glom/interst sjd>" + GLItext + '\n';
    s += "<-icd>" + GLIICD10 + '\n';
    s += "<-annan sjd>" + OTHtext + '\n';
    s += "<-icd>" + OTHICD10 + '\n';
  	s += '\n';
  	s += "<avliden>" + dead + '\n';
  	s += "<-avliden datum>" + deaddate + '\n';
  	s += "<-avliden text>" + dead_text + '\n';
  	s += "<-avliden icd10>" + deadICD10 + '\n';
  	s += '\n';
  	s += "<lost fup>" + lost + '\n';
  	s += "<-lost fup datum>" + lostDate + '\n';
  	s += "<-lost fup spec>" + lostSpec + '\n';
  	s += '\n';
  	s += "<vikt>" + vikt + '\n';
  	s += "<l\u00e4ngd>" + langd + '\n';
  	s += '\n';
  	s += "<kolesterol>" + kolesterol + '\n';
  	s += "<triglycerider>" + TG + '\n';
  	s += "<HDL>" + HDL + '\n';
  	s += "<LDL>" + LDL + '\n';
  	s += "<lipids\u00e4nkare>" + lipDrugs + '\n';
  	s += '\n';
  	s += "<tobak>" + tobak + '\n';
  	s += "<systoliskt bltr>" + systBltr + '\n';
  	s += "<diastoliskt bltr>" + diastBltr + '\n';
  	s += "<blodtryckss\u00e4nkare>" + hDrugs + '\n';
  	s += '\n';
  	s += "<kreatinin>" + krea + '\n';
  	s += "<cystatin C>" + cystC + '\n';
  	s += "<GFR>" + GFR + '\n';
  	s += "<GFR-metod>" + GFRmetod + '\n';
  	s += '\n';
  	s += "<proteinuri>" + protUri + '\n';
  	s += "<-spec>" + pUriSpec + '\n';
  	s += "<-urinsticka>" + pUri1 + '\n';
  	s += "<-24h proteinm\u00e4ngd>" + pUri2 + '\n';
  	s += "<-alb/krea-index>" + pUri3 + '\n';
  	s += "<-protein-estimat g>" + pUri4 + '\n';
  	s += '\n';
  	s += "<mikroalbuminuri>" + albUri + '\n';
  	s += "<-spec>" + albUriSpec + '\n';
  	s += "<-urinsticka>" + albUri1 + '\n';
  	s += "<-24h albuminm\u00e4ngd>" + albUri2 + '\n';
  	s += "<-alb/krea-index>" + albUri3 + '\n';
  	s += "<-albumin-estimat g>" + albUri4 + '\n';
  	s += '\n';
    s += "<diabetes>" + diabetes + '\n';
    s += "<-debut\u00e5r>" + diabYear + '\n';
    s += "<-behandling>" + diabBeh + '\n';
    s += "<-spec>" + diabComm + '\n';
    s += '\n';
  	s += "<uid>" + uid + '\n';
  	s += "<cc>" + cc + '\n';
  	// Passes 650 as the second argument when label equals "iSMaRT" and 450 otherwise; label must
  	// be non-null, as length and equals are called on it.
  	new TextInputDialog(s, (label.equals("iSMaRT") ? 650 : 450), 600, -1, true);
  } // print()
  
  /**
   * Stores both references as given, replacing any earlier lists.
   */
  public void setFupList(ArrayList<DataArray> dataList, ArrayList<DateScnrList> dateList) {
  	this.fupList = dataList;
  	this.fupList2 = dateList;
  }
  
  // Avliden
  public void setDead(String d, String ddate, String spec) {
    // dead is stored as given, unlike lost in setLost, which is mapped.
    dead = d;
    deaddate = scandiaDateFormat(ddate);
    deadICD10 = findLabel("L0ICD:", spec);
    // An ICD code of four or more characters gets a '.' after the third character, and only the
    // fourth character follows it. Example: "ABCD" and "ABCDE" both give "ABC.D".
    if (deadICD10.length() >= 4)
      deadICD10 = deadICD10.substring(0, 3) + '.' + deadICD10.charAt(3);
  }
  
  // Lost FUP
  public void setLost(String d, String ldate, String spec) {
  	// 'J' as the first character maps to "X"; any other value, including "", gives "".
  	lost = (d.length() > 0 && d.charAt(0) == 'J') ? "X" : "";
  	lostDate = scandiaDateFormat(ldate);
  	lostSpec = db.restoreMacString(spec);
  }
  
  // Positiv/Negativ erfarenhet
  public void setExpEffect(String pe, String ne, String me, String ph,
  		String s1, String s2, String s3, String s4) {
  	// Each slot starting with 'J' becomes "Y"; other values are kept as given, and none may be
  	// null.
  	posnegExp = new String[]{pe, ne, me, ph};
  	for (int i = 0; i < 4; i++)
  		if (posnegExp[i].length() > 0 && posnegExp[i].charAt(0) == 'J')
  			posnegExp[i] = "Y";
  	POSEXPtext = truncate(s1, 500);
  	NEGEXPtext = truncate(s2, 500);
  	MENTEXPtext = truncate(s3, 500);
  	PHYSEXPtext = truncate(s4, 500);
  }

  // Restitution
  public void setRestitution(String d, String sj, String loss, String comments, String painD,
  		String painL) {
  	// Any of ekoloss, painDrugs or painLocation given as null makes the length calls below throw.
  	fullRest = scandiaDateFormat(d);  			
  	sjskr = sj;
  	ekoloss = loss;
  	ekolossSpec = comments;
  	painDrugs = painD;
  	painLocation = painL;
  	// The same code mapping convert_toYaswa applies: 'W'→"T", 'J'→"Y", and pain drugs '1'/'2'/'3'
  	// → "ED"/"SP"/"SN".
  	if (ekoloss.length() > 0) {
  		if (ekoloss.charAt(0) == 'W')
  			ekoloss = "T";
      if (ekoloss.charAt(0) == 'J')
          ekoloss = "Y";
  	}
  	if (painDrugs.length() > 0) {
  		if (painDrugs.charAt(0) == '1')
  			painDrugs = "ED";
      if (painDrugs.charAt(0) == '2')
          painDrugs = "SP";
      if (painDrugs.charAt(0) == '3')
        painDrugs = "SN";
  	}
  	// Location is capped at 25 characters here, shorter than the 32 used in fill_fromScandia.
  	if (painLocation.length() > 25)
  		painLocation = painLocation.substring(0, 25);
  }
  
  // Sena komplikationer
  public void setComplications(String lateC, String cTyp, String cSpec,
  		String wTyp) {
  	// "U" maps to "NE" and a leading 'J' to "Y"; other values are kept as given.
  	lateCompl = lateC;
    if (lateCompl.length() > 0) {
      if (lateCompl.charAt(0) == 'U')
        lateCompl = "NE";
      if (lateCompl.charAt(0) == 'J')
        lateCompl = "Y";
    }
  	// complTyp, complSpec and woundTyp are stored without mapping.
  	complTyp = cTyp;
  	complSpec = cSpec;
  	woundTyp = wTyp;
  }
  
  // Intercurrent diseases (infektionssjd icm)
  public void setICDiseases(String dis, String dTyp, String utTyp,
  		String dSpec, String tromb) {
  	// Same "U"→"NE", 'J'→"Y" mapping as lateCompl; the other four values are stored as given.
  	icDiseases = dis;
    if (icDiseases.length() > 0) {
      if (icDiseases.charAt(0) == 'U')
        icDiseases = "NE";
      if (icDiseases.charAt(0) == 'J')
        icDiseases = "Y";
    }
  	icDisTyp = dTyp;
  	icDisSpec = dSpec;
  	UTtyp = utTyp;
  	trombemb = tromb;
  }
  
  // Wound (sens kompl)
  public void setWound(String w, String wstr) {
    // All four wound texts are reset to "" first, so an empty woundTyp leaves them empty and not
    // stale.
    woundTyp = w;
    woundText = "";
    w_herniaText = "";
    w_lymfoText = "";
    w_sensText = "";
    // The texts are read from the L1TXT label at the same indexes 0 to 3 fill_fromSmart uses, each
    // capped at 255 characters.
    if (woundTyp.length() > 0) {
      findLabel("L1ICD:", wstr);
      String s2 = findLabel("L1TXT:", wstr);
      woundText = SpecifyComplDialog.extractText(s2, 0);
      if (woundText.length() > 255)
        woundText = woundText.substring(0, 255);
      w_herniaText = SpecifyComplDialog.extractText(s2, 1);
      if (w_herniaText.length() > 255)
        w_herniaText = w_herniaText.substring(0, 255);
      w_lymfoText = SpecifyComplDialog.extractText(s2, 2);
      if (w_lymfoText.length() > 255)    
        w_lymfoText = w_lymfoText.substring(0, 255);
      w_sensText = SpecifyComplDialog.extractText(s2, 3);
      if (w_sensText.length() > 255)
        w_sensText = w_sensText.substring(0, 255);
    }
  }
  
  // Dialys (uremi)
  public void setDialys(String d, String dstr) {
    // dialysText is reset to "" and filled only when d is non-empty.
    dialys = d;
    this.dialysText = "";
    if (dialys.length() > 0) {
      if (dialys.charAt(0) == 'J')
        dialys = "Y";
      // Joins the L2 ICD code and L2 text with one space, skipping the space if either is empty,
      // then caps the result at 255. Example: "X1" and "abc" give "X1 abc".
      this.dialysText = findLabel("L2ICD:", dstr);
      String ps = findLabel("L2TXT:", dstr);
      if (ps.length() > 0) {
        if (this.dialysText.length() > 0)
          this.dialysText += " ";
        this.dialysText += ps;
      }
      if (this.dialysText.length() > 255)
        this.dialysText = this.dialysText.substring(0, 255); 
    }
  }
  
  // Vikt, tobak
  public void setViktTobak(String s, String t) {
    // vikt is stored as given; the smoking code is mapped "1"/"2"/"3" → "N"/"PR"/"AP", and
    // anything else gives "".
    vikt = s;
    switch (t) {
      case "1": this.tobak = "N";
                return;
      case "2": this.tobak = "PR";
                return;
      case "3": this.tobak = "AP";
                return;
    }
    this.tobak = "";
  }

  /**
   * Stores the lipid values and the lipid drug code unchanged.
   */
  public void setLipider(String kol, String tg, String hdl, String ldl, String x) {
    kolesterol = kol;
    TG = tg;
    HDL = hdl;
    LDL = ldl;
    lipDrugs = x;
  }

  /**
   * Stores both blood pressure values and the drug code unchanged.
   */
  public void setBlodtryck(String s, String d, String x) {
    systBltr = s;
    diastBltr = d;
    hDrugs = x;
  }
  
  /**
   * The three clearance fields are derived from the method code so that only one carries g.
   * Example: metod "1" sets Iohex to g and the other two to "".
   */
  public void setNjurFunc(String k, String c, String g, String metod) {
    krea = k;
    cystC = c;
    GFR = g;
    GFRmetod = metod;
    Iohex = (metod.length() > 0 && metod.equals("1")) ? g : "";
    CrEDTA = (metod.length() > 0 && metod.equals("2")) ? g : "";
    KreaCl = (metod.length() > 0 && metod.equals("3")) ? g : "";
  }
  
  public void setProtUri(String pU, String pU1, String pU2, String pU3,
      String pU4, String pUspec) {
    // An empty value or one that starts with neither 'J' nor 'N' becomes "NE"; the detail values
    // are stored unchanged.
    if (pU.length() == 0)
      protUri = "NE";
    else if (pU.charAt(0) == 'J')
      protUri = "Y";
    else if (pU.charAt(0) == 'N')
      protUri = "N";
    else
      protUri = "NE";
    pUri1 = pU1;
    pUri2 = pU2;
    pUri3 = pU3;
    pUri4 = pU4;
    pUriSpec = pUspec;
  }

  public void setAlbUri(String aU, String aU1, String aU2, String aU3,
      String aU4, String albUspec) {
    // A leading 'U' also maps to "NE", as in convert_toYaswa.
    if (aU.length() == 0)
      albUri = "NE";
    else if (aU.charAt(0) == 'U')
      albUri = "NE";
    else if (aU.charAt(0) == 'J')
      albUri = "Y";
    else if (aU.charAt(0) == 'N')
      albUri = "N";
    else
      albUri = "NE";
    albUri1 = aU1;
    albUri2 = aU2;
    albUri3 = aU3;
    albUri4 = aU4;
    albUriSpec = albUspec;
  }
  
  public void setDiabetes(String diab, String dY, String dC, String dT) {
    // Same mapping as setProtUri; a null diab would throw on length.
    if (diab.length() == 0)
      diabetes = "NE";
    else if (diab.charAt(0) == 'J')
      diabetes = "Y";
    else if (diab.charAt(0) == 'N')
      diabetes = "N";
    else
      diabetes = "NE";
    diabYear = dY;
    diabComm = dC;
    // Treatment codes "1" to "4" map to "N", "DI", "PD" and "IN"; any other value gives "".
    switch (dT) {
      case "1": this.diabBeh = "N";
                return;
      case "2": this.diabBeh = "DI";
                return;
      case "3": this.diabBeh = "PD";
                return;
      case "4": this.diabBeh = "IN";
                return;
    }
    this.diabBeh = "";
  }
  
  /**
   * Never returns null: null becomes "", and longer strings are cut to maxlen characters.
   */
  static String truncate(String s, int maxlen) {
    if (s == null)
      return "";
    if (s.length() > maxlen)
      return s.substring(0, maxlen);
    return s;
  }
}
