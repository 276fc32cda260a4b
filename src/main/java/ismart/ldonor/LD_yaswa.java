/*
 * Keeps a living donor's identity and follow-up data in step between the local database and a
 * remote registry, which it reaches through SOAP diffgram messages built and sent by
 * GetScandiaAuth. Each request method stores what its reply will need in shared fields
 * (requestScnr, smartData, sessionId), then passes this object and a GetScandiaAuth.Q value to
 * GetScandiaAuth.callScandia; the handler methods take the reply message, so a request must come
 * before its handler. Saving goes get1Fup, save1Fup (insert or update), ins_updFupScandia,
 * saved1Fup. Fetching goes getFups, gotFups, updateSmart, then a loop of getFupNumber and
 * copyScandiaToSmart over fupNoList until the queue is empty and the calling panel is refreshed.
 */
package ismart.ldonor;

import ismart.admin.CodeSystemPanel;
import ismart.admin.ImportExportPanel;
import ismart.app.App;

import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.JOptionPane;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import obdeRio.GetScandiaAuth;
import obdeRio.PersonId;
import obdeRio.TextInputDialog;

import obderio.date;
import obderio.db;


public class LD_yaswa {

  /**
   * Static, so one setting covers every instance; when true, replies and the outgoing save message
   * are passed to GetScandiaAuth.writeToString.
   */
  public static boolean istest = false;
  
  /**
   * The calling object; only when it is an LDnjure is it refreshed through getData, and only then
   * does updateSmart skip follow-ups already held locally.
   */
  Object par = null;
  /**
   * In the test version gotValidate overwrites code1Str and modeStr of this object, so the change
   * stays for later calls on the same instance.
   */
  PersonId mPid = null;                        // The PersonId object of member 
  /**
   * Donor number of the latest request; gotValidate and getFupNumber read it, so validate, get1Fup
   * or getFups must have set it before their reply arrives.
   */
  String requestScnr;
  /**
   * Local follow-up record given to get1Fup or getFups; the save builders also change it in place
   * (convert_toYaswa and the default flag strings).
   */
  LdFupRecord smartData;
  /**
   * Queue of {date, follow-up number} pairs found remotely but not locally; updateSmart fills it
   * and getFupNumber takes entries from index 0.
   */
  ArrayList<String[]> fupNoList = new ArrayList<String[]>();
  /**
   * Empty means no session yet; get1Fup sets "AUTO", which checkErrorSessionID replaces with the
   * id from the first error-free reply, while gotValidate and gotFups fill only an empty value.
   */
  public String sessionId = "";

  /**
   Constructor with the PersonId object and calling object as parameters.
   The PersonId object from iSMaRT is later compared field by field with
   the one made from the Yaswa response.
   */
  public LD_yaswa(PersonId pid, Object p) {
    mPid = pid;
    par = p;   
    // Reads fields of pid at once, so the constructor needs a non-null PersonId.
    ImportExportPanel.addLoggText("member PersonId=" + mPid.birthdate + mPid.code1Str + " mode=" + mPid.modeStr + " id=" + mPid.curId);
  }

  /**
   * Closes the current message and checks the Yaswa response for errors.
   * If there is no error the session id is taken from the response when not yet known.
   * @return false if the response contains an error, otherwise true
   */
  public boolean checkErrorSessionID(SOAPMessage message) {
    // The message is closed before the error check so both outcomes leave it closed.
    GetScandiaAuth.closeMessage();
    if (GetScandiaAuth.decodeError(message)) {
      return false;
    }
    
    // A known real session id is kept; only an empty id or the "AUTO" placeholder from get1Fup is
    // replaced.
    if (sessionId.length() == 0 || sessionId.equals("AUTO")) {
      sessionId = GetScandiaAuth.extractSessionId(message);
    }
    
    return true;
  }
  
  
  /**
   * Requests the donor from Yaswa to check that it has the
   * same birthdate etc as in iSMaRT.
   * @param scnr Donatornumber
   */
  public void validate(String scnr) {
    // With an empty donor number the user is told and nothing is sent; requestScnr keeps its old
    // value. A null scnr throws here.
    if (scnr.length() == 0) {
      db.message("Scandianummer saknas!");
      return;
    }
    // Kept for gotValidate, which builds the PersonId with it and, in the test version, writes it
    // into mPid.
    requestScnr = scnr;
    // Asks for the donor view row whose DONORNUMBER equals scnr, carrying the current session id.
    SOAPMessage message = GetScandiaAuth.getDiffGram("V_LIV_KI_DONOR2", "DONORNUMBER", scnr, true, true, sessionId);
    GetScandiaAuth.callScandia(message, this, GetScandiaAuth.Q.LD_VALIDATE);
    }
  
  /**
   * Reads PERSON_NUMBER, DATE_OF_BIRTH and COUNTRY_CODE from the donor node of the reply, turns
   * them into a PersonId with makePnrToSmart and compares birthdate, code1Str and modeStr with
   * mPid. Only when all three match is the local ldonor_bas row of mPid.curId marked scValid='J'
   * and an LDnjure caller refreshed. A missing donor node or attribute throws inside the try and
   * is shown as a message.
   */
  public void gotValidate(SOAPMessage response) {
    String pnr, bdate, country;
    boolean valid = false;
    try {
      // On a reply error the message is closed and nothing else, including the session id,
      // changes.
      if (GetScandiaAuth.decodeError(response)) {
        GetScandiaAuth.closeMessage();
        return;
      }

      // Only an empty session id is filled here; the "AUTO" placeholder is left as it is.
      if (sessionId.length() == 0) {
        sessionId = GetScandiaAuth.extractSessionId(response);
      }
      

      SOAPPart part = response.getSOAPPart();
      Element donor = GetScandiaAuth.getNode("V_LIV_KI_DONOR2", part);

      // Check donor info with iSMaRT.
      pnr = donor.getAttributeNode("PERSON_NUMBER").getValue().trim();
      ImportExportPanel.addLoggText("PERSON_NUMBER " + pnr);
      bdate     = donor.getAttributeNode("DATE_OF_BIRTH").getValue().trim();
      ImportExportPanel.addLoggText("DATE_OF_BIRTH " + bdate);
      country   = donor.getAttributeNode("COUNTRY_CODE").getValue().trim();
      ImportExportPanel.addLoggText("COUNTRY_CODE " + country);

      PersonId pid = GetScandiaAuth.makePnrToSmart(pnr, bdate, country, requestScnr);
      // A null PersonId means no identity could be formed from the reply, so the user is told and
      // the database is not touched.
      if (pid == null) {
        GetScandiaAuth.closeMessage();
        db.message("Identiteten kunde inte verifieras!");
        return;
      }
      
      ImportExportPanel.addLoggText("PersonId[class]=" + pid.birthdate + pid.code1Str + " mode=" + pid.modeStr);
      
     
      // In the test version the member id is set to the requested donor number with mode 1000.
      if (GetScandiaAuth.isTestVersion) {
        // Makes mPid match what makePnrToSmart is expected to produce for the requested number, so
        // the three-field comparison below can succeed in the test version.
        mPid.code1Str = "S" + requestScnr;
        mPid.modeStr  = "1000";
      }
      
      // Check data from other source with those from the object set in the constructor.
      valid = pid.birthdate.equals(mPid.birthdate) && pid.code1Str.equals(mPid.code1Str) && pid.modeStr.equals(mPid.modeStr);
      ImportExportPanel.addLoggText("Valid=" + (valid ? "true" : "false"));
          
      if (valid) {
        // The update is keyed by mPid.curId, and sendDatabase returns a result string that
        // db.gotERROR checks before the panel is refreshed.
        String s = App.sendDatabase("update " + App.getDB() + ".dbo.ldonor_bas set scValid='J' where id=" + mPid.curId);
        if (!db.gotERROR(s)) {
          // Update the calling panel
          if (par instanceof LDnjure)
            ((LDnjure)par).getData();
        }
      }
    } catch (Exception e) {
      GetScandiaAuth.closeMessage();
      db.message(e.toString());
    }
    // Reached after success, after a failed comparison and after the catch block; the early
    // returns above close the message themselves.
    GetScandiaAuth.closeMessage();
  }
  
  
  /**
   * Send a message with the donor number and the date of consultation in the request given by the date.
   * @param date  of consultation
   * @param scnr Donor number
   * @param r LdFupRecord with the iSMaRT follow-up data. 
   * @param action what to do with the response
   */
  public void get1Fup(String scnr, String date, LdFupRecord r, GetScandiaAuth.Q action) {
    // Both are stored for check1Fup and save1Fup, which read them when the reply comes back.
    requestScnr = scnr;
    smartData = r;
    // Without a session id the request carries the "AUTO" placeholder, which checkErrorSessionID
    // later swaps for the id in the reply.
    if (sessionId.length() == 0) {
      sessionId = "AUTO";
    }
    // Asks for the follow-up row matching both the donor number and the consultation date, given
    // as parallel name and value arrays.
    SOAPMessage message = GetScandiaAuth.getDiffGram("LIV_DON_FOLLOW_UP", 
      new String[]{"DONORNUMBER", "DATE_OF_CONSULTATION"}, 
      new String[]{scnr, date},
      true, true, sessionId);
    // If no message could be built nothing is sent and no reply handler will run.
    if (message == null) 
      return;
    // The caller's action value is forwarded unchanged with this object, so the same query serves
    // more than one way of handling the reply.
    GetScandiaAuth.callScandia(message, this, action);
  }
  
  
  /**
   * Compares the follow-up returned from Yaswa with the iSMaRT data
   * and shows the differences.
   * @param response
   */
  public void check1Fup(SOAPMessage response) {
    // A reply error ends the check quietly, as checkErrorSessionID has already closed the message.
    if (!checkErrorSessionID(response))
      return;
    if (istest)
      GetScandiaAuth.writeToString(response, true);
    Element diffGram = GetScandiaAuth.getDiffGramElement(response);
    int isocount = GetScandiaAuth.getIsoCount(diffGram);
    // A count of zero means the remote side holds no follow-up for the requested date, so there is
    // nothing to compare.
    if (isocount == 0) {
      db.message("Detta uppföljningdatum finns inte i YASWA");
      return;
    }
    // The remote record is converted to local coding before the comparison, so compareLDfupRecords
    // compares like with like.
    LdFupRecord scData = LdFupRecord.fill_fromScandia(diffGram);
    scData.convert_toSmart();
    String s = compareLDfupRecords(smartData, scData);
    // An empty result means every compared field matched; otherwise each differing field is one
    // line in the dialog.
    if (s.length() == 0)
      db.message("Data överensstämmer!");
    else {
      new TextInputDialog(s, 400, 600, -1, true);
    }
      
  }
  
  /**
   * Picks insert or update from the reply to the get1Fup query and builds the save message. A
   * count of zero means the date is not yet stored remotely, so INSERT is used; any other count
   * gives UPDATE, where the existing remote row and its children become the before part.
   */
  public void save1Fup(SOAPMessage response) {
    if (!checkErrorSessionID(response))
      return;
    Element diffGram = GetScandiaAuth.getDiffGramElement(response);
    int z = GetScandiaAuth.getIsoCount(diffGram);
    if (istest)
      GetScandiaAuth.writeToString(response, true);
    // For example a reply holding one existing follow-up gives a non-zero count and so UPDATE.
    GetScandiaAuth.ACTION action = z==0 ? GetScandiaAuth.ACTION.INSERT : GetScandiaAuth.ACTION.UPDATE;
    ins_updFupScandia(response, action);
  }
  
  /**
   * Builds a diffgram that inserts or updates the follow-up in Yaswa and sends it.
   * When updating, the response holds the existing LIV_DON_FOLLOW_UP data from Yaswa;
   * copies of these are placed in the diffgr:before part.
   */
  private void ins_updFupScandia(SOAPMessage response, GetScandiaAuth.ACTION action) {
    // Builds the whole save diffgram inside the reply's SOAPPart, so the existing nodes read for
    // an update and the new nodes live in the same document. The before section gets the old
    // state, isodata the new state, and the result is sent as a setObject request whose reply is
    // handled as LD_1FUPSAVED. Any exception is shown as a message and nothing is sent.
    try {
     
      SOAPPart part = response.getSOAPPart();
      // The diffgram root, its isodata part for new values and its before part for old values are
      // made first, as every later step appends to them.
      Element diffgram = GetScandiaAuth.construct_diffgram(part, "LIV_DON_FOLLOW_UP");
      Element isodata = GetScandiaAuth.construct_isodata(diffgram, part);
      Element before = GetScandiaAuth.construct_before(diffgram, part);
      // These stay null on INSERT, so insUpdChild and the list helpers receive null for the
      // existing data.
      Element donor=null, fullRestit=null, pain=null, glomFiltr=null, 
         protUri=null, albUri=null, diabetes=null, dialys=null, dead=null;
      NodeList complications=null, wound=null, ICdisease=null, uvsjd=null, negexp=null, posexp=null;
      if (action == GetScandiaAuth.ACTION.INSERT) {
        // A new follow-up element gets its key attributes: donor number, consultation date with a
        // midnight time, and organization.
        donor = GetScandiaAuth.construct_newdata(isodata, part, "LIV_DON_FOLLOW_UP");
        donor.setAttribute("DONORNUMBER", smartData.donorno);
        donor.setAttribute("DATE_OF_CONSULTATION", date.formatDate(smartData.date, 1) + "T00:00:00");
        donor.setAttribute("ORGANIZATION", "SC");
      }
      else { // UPDATE
        // The existing element is deep-cloned into before ahead of any setAttribute call, so
        // before keeps the unchanged remote values.
        donor = GetScandiaAuth.getNode("LIV_DON_FOLLOW_UP", part);
        before.appendChild(donor.cloneNode(true));
        // Marks the element as modified so the update is treated as a change of the existing row.
        donor.setAttribute("diffgr:hasChanges", "modified");
        
        // Single child nodes are copied without their children.
        fullRestit = GetScandiaAuth.getNode("LIV_DON_FU_FULL_RESTIT", part);
        if (fullRestit != null)
          before.appendChild(fullRestit.cloneNode(false));
        pain = GetScandiaAuth.getNode("LIV_DON_FU_PAIN", part);
        if (pain != null)
          before.appendChild(pain.cloneNode(false));
        glomFiltr = GetScandiaAuth.getNode("LIV_DON_FU_GLOM_FILTR", part);
        if (glomFiltr != null)
          before.appendChild(glomFiltr.cloneNode(false));
        protUri = GetScandiaAuth.getNode("LIV_DON_FU_PROT_UREA", part);
        if (protUri != null)
          before.appendChild(protUri.cloneNode(false));
        albUri = GetScandiaAuth.getNode("LIV_DON_FU_MICROALB_UREA", part);
        if (albUri != null)
          before.appendChild(albUri.cloneNode(false));
        diabetes = GetScandiaAuth.getNode("LIV_DON_FU_DIABETES", part);
        if (diabetes != null)
          before.appendChild(diabetes.cloneNode(false));
        dialys = GetScandiaAuth.getNode("LIV_DON_FU_UREMIA", part);
        if (dialys != null)
          before.appendChild(dialys.cloneNode(false));
        dead = GetScandiaAuth.getNode("LIV_DON_FU_DEATH", part);
        if (dead != null)
          before.appendChild(dead.cloneNode(false));
        
        // Whole nodelists are added to before
        complications = GetScandiaAuth.getNodeList("LIV_DON_FU_COMPLIC", part);
        GetScandiaAuth.addNodeListToBefore(complications, before);
        wound = GetScandiaAuth.getNodeList("LIV_DON_FU_WOUND", part);
        GetScandiaAuth.addNodeListToBefore(wound, before);
        ICdisease = GetScandiaAuth.getNodeList("LIV_DON_FU_DISEASE", part);
        GetScandiaAuth.addNodeListToBefore(ICdisease, before);
        uvsjd = GetScandiaAuth.getNodeList("LIV_DON_FU_UT_DISEASE", part);
        GetScandiaAuth.addNodeListToBefore(uvsjd, before);
        negexp = GetScandiaAuth.getNodeList("LIV_DON_FU_NR_EFFECTS", part);
        GetScandiaAuth.addNodeListToBefore(negexp, before);
        posexp = GetScandiaAuth.getNodeList("LIV_DON_FU_FR_EFFECTS", part);
        GetScandiaAuth.addNodeListToBefore(posexp, before);

      }
      
      // Attributes of the LIV_DON_FOLLOW_UP object.
      smartData.convert_toYaswa();
      // Each main attribute is written with the action, so setAttrData can tell a new row from a
      // changed one.
      GetScandiaAuth.setAttrData(donor, "WEEKS_OUT_OF_WORK",       smartData.sjskr, action);
      GetScandiaAuth.setAttrData(donor, "ECONOMIC_LOSS",           smartData.ekoloss, action);
      GetScandiaAuth.setAttrData(donor, "COMPENSATION_COMMENTS",   smartData.ekolossSpec, action);
      GetScandiaAuth.setAttrData(donor, "LOST_TO_FOLLOW_UP",       smartData.lost, action);
      GetScandiaAuth.setAttrData(donor, "LOST_TO_FU_COMMENTS",     smartData.lostSpec, action);
      GetScandiaAuth.setAttrData(donor, "LATE_COMPLICATIONS",      smartData.lateCompl, action);
      GetScandiaAuth.setAttrData(donor, "INTERCURR_DISEASE",       smartData.icDiseases, action);
      GetScandiaAuth.setAttrData(donor, "BODY_WEIGHT",             smartData.vikt, action);
      GetScandiaAuth.setAttrData(donor, "SMOKING",                 smartData.tobak, action);
      GetScandiaAuth.setAttrData(donor, "P_CHOLESTOROL",           smartData.kolesterol, action);
      GetScandiaAuth.setAttrData(donor, "P_TRIGLYCERIDES",         smartData.TG, action);
      GetScandiaAuth.setAttrData(donor, "P_HDL",                   smartData.HDL, action);
      GetScandiaAuth.setAttrData(donor, "P_LDL",                   smartData.LDL, action);
      GetScandiaAuth.setAttrData(donor, "ANTI_LIPID_DRUGS",        smartData.lipDrugs, action);
      GetScandiaAuth.setAttrData(donor, "SYSTOLIC_BLOOD_PRESSURE", smartData.systBltr, action);   
      GetScandiaAuth.setAttrData(donor, "DIASTOLIC_BLOOD_PRESSURE",smartData.diastBltr, action);  
      GetScandiaAuth.setAttrData(donor, "ANTI_HYPTERTENS_DRUGS",   smartData.hDrugs, action);      
      GetScandiaAuth.setAttrData(donor, "CREATININE",              smartData.krea, action);
      GetScandiaAuth.setAttrData(donor, "CYSTATIN_C",              smartData.cystC, action);
      GetScandiaAuth.setAttrData(donor, "PROTEINURIA",             smartData.protUri, action);
      GetScandiaAuth.setAttrData(donor, "MICROALBUMINURIA",        smartData.albUri, action);
      GetScandiaAuth.setAttrData(donor, "DIABETES",                smartData.diabetes, action);
      if (action == GetScandiaAuth.ACTION.UPDATE) {
        // For an update only a shallow copy of the changed main element goes into isodata; its
        // child rows are added separately below.
        isodata.appendChild(donor.cloneNode(false));  // For update the main object added. No children!
      }
      
      String[] cols;
      String[] data;
      

      // LIV_DON_FU_FULL_RESTIT DATE_OF_RESTITUTION
      cols = new String[] {"DATE_OF_RESTITUTION"};      // fieldIds
      data = new String[] {smartData.fullRest};         // fieldValues
      GetScandiaAuth.insUpdChild(fullRestit, part, "LIV_DON_FU_FULL_RESTIT", "REST956", 
      smartData.donorno, data, cols, isodata, action);
      
      // LIV_DON_FU_PAIN     ANALGESIC_DRUGS PAIN_LOCATION 
      cols = new String[] {"ANALGESIC_DRUGS", "PAIN_LOCATION"};
      data = new String[] {smartData.painDrugs, smartData.painLocation}; 
      GetScandiaAuth.insUpdChild(pain, part, "LIV_DON_FU_PAIN", "PAIN7712", 
      smartData.donorno, data, cols, isodata, action);
      
      //LIV_DON_FU_GLOM_FILTR IOHEXOL_CLEARANCE CR_EDTA_CLEARANCE CREATININE_CLEARANCE
      cols = new String[] {"IOHEXOL_CLEARANCE", "CR_EDTA_CLEARANCE", "CREATININE_CLEARANCE"};
      data = new String[] {smartData.Iohex, smartData.CrEDTA, smartData.KreaCl};
      GetScandiaAuth.insUpdChild(glomFiltr, part, "LIV_DON_FU_GLOM_FILTR", "GFR354", 
      smartData.donorno, data, cols, isodata, action);

      //LIV_DON_FU_PROT_UREA  PU_MICT_STICKS PU_PROTEIN_ASSAY PU_MICT_ALB_CREAT_ASSAY PU_MICT_PROTEIN_ASSAY
      cols = new String[] {"PU_MICT_STICKS", "PU_PROTEIN_ASSAY", "PU_MICT_ALB_CREAT_ASSAY", "PU_MICT_PROTEIN_ASSAY"};
      data = new String[] {smartData.pUri1, smartData.pUri2, smartData.pUri3, smartData.pUri4};
      GetScandiaAuth.insUpdChild(protUri, part, "LIV_DON_FU_PROT_UREA", "PURI319", 
      smartData.donorno, data, cols, isodata, action);

      //LIV_DON_FU_MICROALB_UREA   MU_MICT_STICKS MU_ALBUMIN_ASSAY MU_MICT_ALB_CREAT_ASSAY MU_MICT_ALBUMIN_ASSAY
      cols = new String[] {"MU_MICT_STICKS", "MU_ALBUMIN_ASSAY", "MU_MICT_ALB_CREAT_ASSAY", "MU_MICT_ALBUMIN_ASSAY"};
      data = new String[] {smartData.albUri1, smartData.albUri2, smartData.albUri3, smartData.albUri4};
      GetScandiaAuth.insUpdChild(albUri, part, "LIV_DON_FU_MICROALB_UREA", "AURI713",
      smartData.donorno, data, cols, isodata, action);

      //LIV_DON_FU_DIABETES     DIAB_DIAGN_YEAR   DIAB_DIAGN_CRITERIA   DIAB_TREATMENT
      cols = new String[] {"DIAB_DIAGN_YEAR", "DIAB_DIAGN_CRITERIA", "DIAB_TREATMENT"};
      data = new String[] {smartData.diabYear, smartData.diabComm, smartData.diabBeh};
      GetScandiaAuth.insUpdChild(diabetes, part, "LIV_DON_FU_DIABETES", "DIAB243", 
      smartData.donorno, data, cols, isodata, action);

      //LIV_DON_FU_UREMIA      DIALYSIS   DISEASE_TYPE
      cols = new String[] {"DIALYSIS", "DISEASE_TYPE"};
      data = new String[] {smartData.dialys, smartData.dialysText};
      GetScandiaAuth.insUpdChild(dialys, part, "LIV_DON_FU_UREMIA", "DIAL217", 
      smartData.donorno, data, cols, isodata, action);

      // LIV_DON_FU_DEATH       DEATH_DATE   DEATH_CAUSE_KNOWN (sent empty)   DEATH_CAUSE
      cols = new String[] {"DEATH_DATE", "DEATH_CAUSE_KNOWN", "DEATH_CAUSE"};
      // DEATH_CAUSE_KNOWN is sent as an empty string and the cause code goes through convertICD10
      // first.
      data = new String[] {smartData.deaddate, "", convertICD10(smartData.deadICD10)};
      
      GetScandiaAuth.insUpdChild(dead, part, "LIV_DON_FU_DEATH", "DEAD839", 
      smartData.donorno, data, cols, isodata, action);
      
      // LIV_DON_FU_COMPLIC
      insUpdComplications(complications, part, isodata, action);

      // LIV_DON_FU_WOUND
      insUpdWound(wound, part, isodata, action);
      
      // LIV_DON_FU_DISEASE
      insUpdICdisease(ICdisease, part, isodata, action);
      
      // LIV_DON_FU_UT_DISEASE
      insUpdUrinvagssjd(uvsjd, part, isodata, action);
      
      // LIV_DON_FU_NR_EFFECTS    4 possible
      // LIV_DON_FU_FR_EFFECTS    2 possible
      insUpdPosNegExp(negexp, false, part, isodata, action);
      insUpdPosNegExp(posexp, true,  part, isodata, action);
      
      // The envelope is only made after the diffgram is complete; if none can be made the method
      // returns without sending.
      SOAPMessage message = GetScandiaAuth.makeSOAPRequest_scandia ("setObject", sessionId);
      if (message == null) 
        return;
      SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();              
      // The body holds a setObject element in the registry's namespace with an objUpdate child
      // that carries the diffgram.
      SOAPElement soapBodyElem = envelope.getBody().addChildElement("setObject", "",   "http://scandiatransplant.org");
      SOAPElement objUpdate    = soapBodyElem.addChildElement("objUpdate");
      objUpdate.addChildElement((SOAPElement)diffgram);
      // saveChanges commits the added body elements to the message before it is written out or
      // sent.
      message.saveChanges();
      if (istest)
        GetScandiaAuth.writeToString(message, true);
      GetScandiaAuth.callScandia(message, this, GetScandiaAuth.Q.LD_1FUPSAVED);
  
    } catch (Exception e) {
      db.message(e.toString());
    }
  }
  
  /**
   * Each complication set in smartData.complTyp is sent as a row with its label,
   * a diagnosis code and a comment.
   * <br>
   * list holds the existing complication rows when updating.
   */
  public void insUpdComplications(NodeList list, SOAPPart part, Element isodata, GetScandiaAuth.ACTION action) {
    // Label order is positional: character i of smartData.complTyp decides whether complLabels[i]
    // is sent.
    String[] complLabels = {"WC", "UR", "RO", "RA", "OT"};
    String[] complCols   = {"COMPLICATION_CODE", "DIAGNOSIS_CODE", "COMMENTS"};
    
    // First place the data into a hash table
    Hashtable<String, String[]> complHash = new Hashtable<String, String[]>();
    // Each label maps to {text, ICD10 code} from the local record.
    complHash.put("WC", new String[] {smartData.woundText, smartData.woundICD10});
    complHash.put("UR", new String[] {smartData.uremiText, smartData.uremiICD10});
    complHash.put("RO", new String[] {smartData.reopText, smartData.reopICD10});
    complHash.put("RA", new String[] {smartData.inlaggnText, smartData.inlaggnICD10});
    complHash.put("OT", new String[] {smartData.akomplText, smartData.akomplICD10});

    // An empty flag string becomes all 'N', so no complication row is sent.
    if (smartData.complTyp.length() == 0)
      smartData.complTyp = "NNNNN";
    // complTyp must not be longer than the five labels. Any character other than 'N' counts as
    // set, so "NJNNJ" sends the UR and OT rows.
    for (int i=0; i<smartData.complTyp.length(); i++) {
      if (smartData.complTyp.charAt(i) == 'N') continue;
      String[] data = complHash.get(complLabels[i]);
      // Row values follow complCols: the label, the converted ICD10 code and the text cut to 255
      // characters.
      String[] ndata = {complLabels[i], convertICD10(data[1]), LdFupRecord.truncate(data[0], 255)};
      // Looks up the existing row whose COMPLICATION_CODE equals the label; on INSERT the list is
      // null.
      Element elem = GetScandiaAuth.findScandiaElement(list, complLabels[i], complCols[0]);
      // The row id is "COMPL" plus the label, for example "COMPLRO".
      GetScandiaAuth.insUpdChild(elem, part, "LIV_DON_FU_COMPLIC", "COMPL" + complLabels[i], 
      smartData.donorno, ndata, complCols, isodata, action);
    }

  }
  
  /**
   * Each wound type set in smartData.woundTyp is sent as a row with its label
   * and a comment.
   * <br>
   * list holds the existing wound rows when updating.
   */
  private void insUpdWound(NodeList list, SOAPPart part, Element isodata, GetScandiaAuth.ACTION action) {
    // Character i of smartData.woundTyp decides whether woundLabels[i] is sent.
    String[] woundLabels = {"HP", "LY", "SD"};
    String[] WoundCols   = {"WOUND_CODE", "COMMENTS"};
    
    // An empty flag string becomes "NNN", so no wound row is sent.
    if (smartData.woundTyp.length() == 0)
      smartData.woundTyp = "NNN";
    for (int i=0; i<smartData.woundTyp.length(); i++) {
      if (smartData.woundTyp.charAt(i) == 'N') continue;
      // The comment comes from the text field tied to the position, so "JNJ" sends HP with
      // w_herniaText and SD with w_sensText.
      String komm = "";
      if (i==0)
        komm = smartData.w_herniaText;
      else if (i==1)
        komm = smartData.w_lymfoText;
      else if (i==2)
        komm = smartData.w_sensText;
      String[] ndata = {woundLabels[i], komm};
      // Finds the existing row whose WOUND_CODE equals the label, so an update changes that row.
      Element elem = GetScandiaAuth.findScandiaElement(list, woundLabels[i], WoundCols[0]);
      // Wound rows use the "COMPL" prefix too, giving ids such as "COMPLHP".
      GetScandiaAuth.insUpdChild(elem, part, "LIV_DON_FU_WOUND", "COMPL" + woundLabels[i], 
      smartData.donorno, ndata, WoundCols, isodata, action);
    }
  }
  
  /**
   * LIV_DON_FU_DISEASE: each disease set in smartData.icDisTyp is sent as a row with its label and a comment.
   * <br>
   * UT      1. Disease urinary tract
   * CVD    2. Cardiovascular disease
   * PD     3. Pulmonary disease
   * TE      4. Thromboembolism
   * OIFD  5. Other infectious disease
   * OIND  6. Other immunological disease
   * PR     7. Pregnancy
   * 
   * <br>
   * list holds the existing disease rows when updating.
   */
  private void insUpdICdisease(NodeList list, SOAPPart part, Element isodata, GetScandiaAuth.ACTION action) {
    // Order matches the positions in smartData.icDisTyp, as listed in the method comment.
    String[] diseaseLabels = {"UT", "CVD", "PD", "TE", "OIFD", "OIND", "PR"};
    String[] diseaseCols   = {"DISEASE_CODE", "COMMENTS"};

    // Each label maps to {text, ICD10 code}; only the text is sent, as the table has just a code
    // and a comment column.
    Hashtable<String, String[]> diseaseHash = new Hashtable<String, String[]>();
    diseaseHash.put("UT",   new String[] {smartData.UTtext,   smartData.UTICD10});   
    diseaseHash.put("CVD",  new String[] {smartData.CVDtext,  smartData.CVDICD10});  
    diseaseHash.put("PD",   new String[] {smartData.PDtext,   smartData.PDICD10});   
    diseaseHash.put("TE",   new String[] {smartData.TEtext,   smartData.TEICD10});   
    diseaseHash.put("OIFD", new String[] {smartData.OIFDtext, smartData.OIFDICD10});   
    diseaseHash.put("OIND", new String[] {smartData.OINDtext, smartData.OINDICD10});   
    diseaseHash.put("PR",   new String[] {smartData.PRtext,   smartData.PRICD10});
    
    // An empty flag string becomes seven 'N's, so no disease row is sent.
    if (smartData.icDisTyp.length() == 0)
      smartData.icDisTyp = "NNNNNNN";
   
    for (int i=0; i<smartData.icDisTyp.length(); i++) {
      if (smartData.icDisTyp.charAt(i) == 'N') continue;
      String[] data = diseaseHash.get(diseaseLabels[i]);
      // Row values are the label and the text cut to 255 characters.
      String[] ndata = {diseaseLabels[i], LdFupRecord.truncate(data[0], 255)};
      Element elem = GetScandiaAuth.findScandiaElement(list, diseaseLabels[i], diseaseCols[0]);
      // The row id is "ICDIS" plus the label, for example "ICDISCVD".
      GetScandiaAuth.insUpdChild(elem, part, "LIV_DON_FU_DISEASE", "ICDIS" + diseaseLabels[i], 
      smartData.donorno, ndata, diseaseCols, isodata, action);
    }
  }
  
  /**
   * LIV_DON_FU_UT_DISEASE: each urinary tract disease set in smartData.UTtyp is sent
   * as a row with its label, a diagnosis code and a comment.
   * <br>
   * list holds the existing rows when updating.
   */
  public void insUpdUrinvagssjd(NodeList list, SOAPPart part, Element isodata, GetScandiaAuth.ACTION action) {
    // Character i of smartData.UTtyp decides whether UTLabels[i] is sent.
    String[] UTLabels = {"UI", "HE", "UL", "TU", "RA", "GL", "OT"};
    String[] UTCols   = {"DISEASE_CODE", "DIAGNOSIS_CODE", "COMMENTS"};
    
    // First place the data into a hash table
    Hashtable<String, String[]> uvsjdHash = new Hashtable<String, String[]>();
    uvsjdHash.put("UI", new String[] {smartData.UVItext, smartData.UVIICD10});
    uvsjdHash.put("HE", new String[] {smartData.HEMtext, smartData.HEMICD10});
    uvsjdHash.put("UL", new String[] {smartData.ULItext, smartData.ULIICD10});
    uvsjdHash.put("TU", new String[] {smartData.TUMtext, smartData.TUMICD10});
    uvsjdHash.put("RA", new String[] {smartData.RABtext, smartData.RABICD10});
    uvsjdHash.put("GL", new String[] {smartData.GLItext, smartData.GLIICD10});
    uvsjdHash.put("OT", new String[] {smartData.OTHtext, smartData.OTHICD10});

    // An empty flag string becomes seven 'N's, so no row is sent.
    if (smartData.UTtyp.length() == 0)
      smartData.UTtyp = "NNNNNNN";
    for (int i=0; i<smartData.UTtyp.length(); i++) {
      if (smartData.UTtyp.charAt(i) == 'N') continue;
      String[] data = uvsjdHash.get(UTLabels[i]);
      // Row values follow UTCols: label, converted code, and text cut to 255 characters.
      String[] ndata = {UTLabels[i], convertICD10(data[1]), LdFupRecord.truncate(data[0], 255)};
      Element elem = GetScandiaAuth.findScandiaElement(list, UTLabels[i], UTCols[0]);
      // The row id is "UTDIS" plus the label, for example "UTDISGL".
      GetScandiaAuth.insUpdChild(elem, part, "LIV_DON_FU_UT_DISEASE", "UTDIS" + UTLabels[i], 
      smartData.donorno, ndata, UTCols, isodata, action);
    }

  }

  /**
   * smartData.posnegExpStr holds a 'Y' flag for each effect and the comments are
   * in the POSEXP/NEGEXP/MENTEXP/PHYSEXP texts. The positive and negative texts
   * are split at ':' into the part for each table.
   * <br>
   * LIV_DON_FU_NR_EFFECTS    4 possible
   * <br>
   * LIV_DON_FU_FR_EFFECTS    2 possible
   * <br>
   */
  private void insUpdPosNegExp(NodeList list, boolean firstpart, SOAPPart part, Element isodata, GetScandiaAuth.ACTION action) {
    //PE	 PositiveExperiences
    //NE	 Negative Experiences
    //MR	 MentalReduced
    //PR	 PhysicallyReduced
    
    String[] PosNegExpLabels = {"PE", "NE", "MR", "PR"};
    // Rows carry the effect label in HEALTH_EFFECT and the text in COMMENTS.
    String[] PosNegExpCols   = {"HEALTH_EFFECT", "COMMENTS"};
    
    // LIV_DON_FU_NR_EFFECTS or LIV_DON_FU_FR_EFFECTS
    String table = firstpart ? "LIV_DON_FU_FR_EFFECTS" : "LIV_DON_FU_NR_EFFECTS";
    // The FR table uses only the first two flags (PE, NE); the NR table uses all four.
    int max      = firstpart ? 2 : 4;
    
    // For the FR table the part before ':' is used, for the NR table the part after; "good:better"
    // gives "good" and "better", and a text without ':' goes whole to both.
    String pospart = extractStr(smartData.POSEXPtext, firstpart);
    String negpart = extractStr(smartData.NEGEXPtext, firstpart);

    Hashtable<String, String[]> expHash = new Hashtable<String, String[]>();
    expHash.put("PE", new String[] {pospart});
    expHash.put("NE", new String[] {negpart});
    expHash.put("MR", new String[] {smartData.MENTEXPtext});
    expHash.put("PR", new String[] {smartData.PHYSEXPtext});
  
    
    for (int i=0; i<max; i++) {
      // Only effects flagged with 'Y' in smartData.posnegExpStr are sent.
      if (smartData.posnegExpStr.length() <= i || smartData.posnegExpStr.charAt(i) != 'Y') continue;
      String[] data = expHash.get(PosNegExpLabels[i]);
      String[] ndata = {PosNegExpLabels[i], LdFupRecord.truncate(data[0], 255)};
      Element elem = GetScandiaAuth.findScandiaElement(list, PosNegExpLabels[i], PosNegExpCols[0]);
      // Both tables use a row id starting with "LIV_DON_FU_NR_EFFECTS" followed by the label.
      GetScandiaAuth.insUpdChild(elem, part, table, "LIV_DON_FU_NR_EFFECTS" + PosNegExpLabels[i], 
      smartData.donorno, ndata, PosNegExpCols, isodata, action);
    }
  }
  
  /**
   * With true and a ':' present the part before the first ':' is returned; otherwise the part
   * after it. Without ':' z is -1, so substring(0) returns the whole string. A null s throws.
   */
  public static String extractStr(String s, boolean isneg) {
    int z = s.indexOf(':');
    if (isneg && z != -1) {
      s = s.substring(0, z);
    }
    else
      s = s.substring(z+1);
    return s;
  }
  
  /**
   * Prepares an ICD10 code for Yaswa. Anything after the first space is dropped.
   * If CodeSystemPanel has a replacement for the code, the user is told and the
   * replacement is used (empty if the code cannot be sent).
   * <br>
   * A code with four chars gets a dot after the third.
   * @param code
   */
  public String convertICD10(String code) {
    // Null or empty input gives an empty code, so nothing is looked up or shown.
    if (code == null || code.length() == 0)
      return "";
    // Text after the first space is dropped, so "K43.2 Hernia" becomes "K43.2".
    int z = code.indexOf(' ');
    if (z != -1)
      code = code.substring(0, z);
    // The replacement lookup uses the code without dots, for example "K432". A null result means
    // the code is kept.
    String replaceStr = CodeSystemPanel.getYaswaReplace(code.replace(".", ""));
    if (replaceStr != null) {
      // An empty replacement means the code cannot be sent; the user is told and an empty code
      // goes on.
      if (replaceStr.length() == 0) {
        db.message("Koden " + code + " finns inte i Yaswa och kan därför inte skickas"); 
      }
      else {
        db.message("Koden " + code + " finns inte i Yaswa men byts till " + replaceStr);
      }
      code = replaceStr;
    }
    // Add dot if ICD-10 with four chars
    if (code.length() == 4)   
      code = code.substring(0, 3) + '.' + code.charAt(3);
    return code;
  }
  
  /**
   * After an error-free save reply, stamps the local follow-up row (smartData.uid) with
   * smartData.cc, the login user and the server time; a database error ends silently after
   * db.gotERROR, otherwise the user is told.
   */
  public void saved1Fup(SOAPMessage response) {
    if (!checkErrorSessionID(response)) {
      return;
    }
    // Setting the sc_cc, sc_user and sc_time
    String s1 = "update " + App.getDB() + ".dbo.ldonor_uppfoljn set ";
    s1 += "sc_cc=" + smartData.cc; 
    s1 += ",sc_user='" + App.loginData.user + "'";
    s1 += ",sc_time=(select getdate())";
    s1 += " where uid=" + smartData.uid;
    s1 = App.sendDatabase(s1); 
    if (db.gotERROR(s1)) {
      return;
    }
    else
      db.message("Data uppdaterades i YASWA");
  }

  
  
  
  /////////////////////////////////////////////////////////////////////////////////////////////
  //
  //                         Fetch all follow-ups from Scandia data
  //
  //////////////////////////////////////////////////////////////////////////////////////////////
  /**
   * Fetch all follow-up numbers belonging to this donor.
   */
  public void getFups(String scnr, LdFupRecord r) {
    // Both are kept for the fetch loop: getFupNumber queries with requestScnr and updateSmart and
    // copyScandiaToSmart read smartData.
    requestScnr = scnr;
    smartData = r;
    // Asks for every follow-up row of the donor; the reply goes through the LD_GETFUPS action.
    SOAPMessage message = GetScandiaAuth.getDiffGram("LIV_DON_FOLLOW_UP", "DONORNUMBER", scnr, true, true, sessionId);
    GetScandiaAuth.callScandia(message, this, GetScandiaAuth.Q.LD_GETFUPS);
  }
 
  
  public void gotFups(SOAPMessage response) {
    // The message is closed first, so the error path below does not need to close it.
    GetScandiaAuth.closeMessage();
    if (istest)
      GetScandiaAuth.writeToString(response, true);
    // On an error the reply is written out in full and the loop never starts.
    if (GetScandiaAuth.decodeError(response)) {
      GetScandiaAuth.writeToString(response, true);
      return;
    }
    if (sessionId.length() == 0)
      sessionId = GetScandiaAuth.extractSessionId(response);
    Element elem = GetScandiaAuth.getDiffGramElement(response);
    // Only the date and follow-up number of each remote row are needed to decide what to fetch.
    ArrayList<DateScnrList> fupDates = arrayFromResponse(elem);
    if (fupDates.size() == 0) {
      db.message("Det finns inga uppföljningar i Scandia");
    }
    else
      updateSmart(fupDates, elem);
  }
  
  /**
   * Just get all DATE_OF_CONSULTATION fields and their followup number 
   * from the response.
   * @param diffGram
   * @return
   */
  private ArrayList<DateScnrList> arrayFromResponse(Element diffGram) {
    // A null diffgram gives an empty list, which gotFups reports as no follow-ups.
    ArrayList<DateScnrList> array = new ArrayList<DateScnrList>();

    if (diffGram != null) {
      NodeList list = diffGram.getElementsByTagName("LIV_DON_FOLLOW_UP");
      for (int i=0; i<list.getLength(); i++) {
        String date = GetScandiaAuth.getFieldValue(list, i, "DATE_OF_CONSULTATION");
        // Dates are converted from UTC form to a local date before they are compared with local
        // dates.
        date = GetScandiaAuth.convertZuluToLocalDate(date);
        String number = GetScandiaAuth.getFieldValue(list, i, "FOLLOW_UP_NUMBER");
        array.add(new DateScnrList(date, number, ""));
      }
      return array;
    }
    return array;
  }
  
  /**
   * Go through all dates and test against the follow-ups already in smartData.
   * Those not present are put in fupNoList to be fetched one by one.
   * @param fupDates
   */
  private void updateSmart(ArrayList<DateScnrList> fupDates, Element diffGram) {
    // Cleared so entries left from an earlier run are not fetched again.
    fupNoList.clear();

    for (int i=0; i<fupDates.size(); i++) {
      boolean f = false;
      // Remote follow-ups are matched against local ones only with an LDnjure parent; otherwise
      // every remote follow-up is queued.
      if (par instanceof LDnjure) {
        for (int j=0; j<smartData.fupList2.size(); j++) {
          // Only digits are compared, so two differently formatted forms of the same day match.
          String sDate = db.removeNonNumbers(smartData.fupList2.get(j).date);
          String yDate = db.removeNonNumbers(fupDates.get(i).date);
          // A remote follow-up counts as present only when both its date and its number match a
          // local one.
          if (sDate.equals(yDate) && smartData.fupList2.get(j).no.equals(fupDates.get(i).no))
            f = true;
        }
      }
      if (!f) 
        fupNoList.add(new String[]{fupDates.get(i).date, fupDates.get(i).no});
    }

    // Starts the one-by-one loop; with an empty queue it goes straight to the panel refresh.
    getFupNumber();
  }

  
  /**
   * Takes the next follow-up from fupNoList and asks whether it should be fetched.
   * When fupNoList is empty the calling panel is updated.
   */
  public void getFupNumber() {
    // An empty queue ends the loop: the message is closed and an LDnjure parent reloads its data.
    if (fupNoList.size() == 0) {
      GetScandiaAuth.closeMessage();
      // Update the calling panel
      if (par instanceof LDnjure)
        ((LDnjure)par).getData();
      return;
    }
    // Removing the head entry first means each pair is offered once, whatever the answer.
    String[] s = fupNoList.remove(0);

    // YES_OPTION and OK_OPTION share the value 0 in JOptionPane, so this test is true for Yes;
    // texts 105 and 106 surround the formatted date.
    if (JOptionPane.showConfirmDialog(null, getText(105) + date.formatDate(s[0], 1) + getText(106), "", JOptionPane.YES_NO_OPTION) == JOptionPane.OK_OPTION) {
      GetScandiaAuth.closeMessage();
      // Asks for one follow-up by donor number and follow-up number; copyScandiaToSmart handles
      // the reply and calls getFupNumber again.
      SOAPMessage message = GetScandiaAuth.getDiffGram("LIV_DON_FOLLOW_UP", 
        new String[]{"DONORNUMBER", "FOLLOW_UP_NUMBER"}, 
        new String[]{requestScnr, s[1]},
        true, true, sessionId);
      GetScandiaAuth.callScandia(message, this, GetScandiaAuth.Q.LD_GETFUP_NUMBER);
      
    }
    else
      getFupNumber();
  }
  
  /**
   * Gets the DiffGram element from the response, converts it to a LdFupRecord
   * and inserts the fields that have data into ldonor_view3 and ldonor_uppfoljn.
   * Then continues with the next follow-up.
   */
  public void copyScandiaToSmart(SOAPMessage response) {
    // Add existent follow-up to smart data.
    GetScandiaAuth.closeMessage();  
    // Builds one local follow-up from the reply and inserts it as two rows: the view3 measurements
    // first, then the ldonor_uppfoljn row that points to them. Only fields holding data become
    // columns, so empty fields are left out of the insert. Numeric fields are put in as they are,
    // text fields through sqlText. A database error is shown but the loop still moves on to the
    // next follow-up.
    Element diffGram = GetScandiaAuth.getDiffGramElement(response);
    
    String idStr = smartData.id;
    LdFupRecord scData = LdFupRecord.fill_fromScandia(diffGram);
    scData.convert_toSmart();
    // The base row is marked imported with cc and sc_cc set to 1, and its view3 column takes
    // scope_identity(), the id made by the view3 insert earlier in the same batch.
    String b_cols = "id,date,sc_import,cc,sc_cc,view3", b_vals=idStr + "," + sqlText(scData.date) + ",'J',1,1,(select scope_identity())";
    String v3_cols = "id,date,sc_import,typ", v3_vals=idStr + "," + sqlText(scData.date) + ",'J','U'";

    // OK now check all fields with data in scData and add these to insert string as they occur.
    // First the basic diffgram values
    if (containsData(scData.lateCompl)) { 
      b_cols += ",lateCompl"; b_vals += "," + sqlText(scData.lateCompl);
    }
    if (containsData(scData.sc_row)) { 
      b_cols += ",sc_row"; b_vals += "," + scData.sc_row;
    }
    
      
    if (containsData(scData.sjskr)) { 
      b_cols += ",sjskr"; b_vals += "," + scData.sjskr;
    }
    if (containsData(scData.ekoloss)) { 
      b_cols += ",ekoloss"; b_vals += "," + sqlText(scData.ekoloss);
    }

    // Being lost to follow-up also records the consultation date as lostDate.
    if (containsData(scData.lost)) { 
      b_cols += ",lost,lostDate"; b_vals += "," + sqlText(scData.lost);
      b_vals += "," + sqlText(scData.date);
    }
    if (containsData(scData.lostSpec)) { 
      b_cols += ",lostSpec"; b_vals += ",'" + db.adjustMacString(scData.lostSpec) + "'";
    }
    if (containsData(scData.icDiseases)) { 
      b_cols += ",icDis"; b_vals += "," + sqlText(scData.icDiseases);
    }
    

    // Go through view3 fields
    if (containsData(scData.vikt)) { 
      v3_cols += ",vikt"; v3_vals += "," + scData.vikt;
    }
    if (containsData(scData.langd)) { 
      v3_cols += ",langd"; v3_vals += "," + scData.langd;
    }
    if (containsData(scData.kolesterol)) { 
      v3_cols += ",kol"; v3_vals += "," + scData.kolesterol;
    }
    if (containsData(scData.TG)) { 
      v3_cols += ",tg"; v3_vals += "," + scData.TG;
    }
    if (containsData(scData.HDL)) { 
      v3_cols += ",hdl"; v3_vals += "," + scData.HDL;
    }
    if (containsData(scData.LDL)) { 
      v3_cols += ",ldl"; v3_vals += "," + scData.LDL;
    }
    if (containsData(scData.lipDrugs)) { 
      v3_cols += ",lipdrugs"; v3_vals += "," + scData.lipDrugs;
    }
    if (containsData(scData.tobak)) { 
      v3_cols += ",tobak"; v3_vals += "," + scData.tobak;
    }
    if (containsData(scData.systBltr)) { 
      v3_cols += ",systol"; v3_vals += "," + scData.systBltr;
    }
    if (containsData(scData.diastBltr)) { 
      v3_cols += ",diast"; v3_vals += "," + scData.diastBltr;
    }
    if (containsData(scData.hDrugs)) { 
      v3_cols += ",antihyp"; v3_vals += "," + scData.hDrugs;
    }
    if (containsData(scData.krea)) { 
      v3_cols += ",krea"; v3_vals += "," + scData.krea;
    }
    if (containsData(scData.cystC)) { 
      v3_cols += ",cystC"; v3_vals += "," + scData.cystC;
    }
    if (containsData(scData.protUri)) { 
      v3_cols += ",proturi"; v3_vals += "," + sqlText(scData.protUri);
    }
    if (containsData(scData.albUri)) { 
      v3_cols += ",alburi"; v3_vals += "," + sqlText(scData.albUri);
    }
    if (containsData(scData.diabetes)) { 
      if (scData.diabetes.length() == 0)
        scData.diabetes = "null";
      else
        scData.diabetes = sqlText(scData.diabetes);
      v3_cols += ",diab"; v3_vals += "," + scData.diabetes;
    }
    
    // Now the subitems LIV_DON_FU_* 
    if (containsData(scData.health)) { 
      b_cols += ",health"; b_vals += "," + sqlText(scData.health);
    }
    if (containsData(scData.fullRest)) { 
      b_cols += ",rest_date"; b_vals += "," + sqlText(scData.fullRest);
    }
    if (containsData(scData.pain)) { 
      b_cols += ",pain"; b_vals += "," + sqlText(scData.pain);
    }
    if (containsData(scData.painDrugs)) { 
      b_cols += ",analg"; b_vals += "," + scData.painDrugs;
    }
    if (containsData(scData.painLocation)) { 
      b_cols += ",analg_loc"; b_vals += "," + sqlText(scData.painLocation);
    }
    // If any of the three clearances came back, the single GFR value and method worked out by
    // convert_toSmart are stored.
    if (containsData(scData.Iohex) || containsData(scData.CrEDTA) || containsData(scData.KreaCl)) { 
      v3_cols += ",GFR,GFRmetod"; v3_vals += "," + scData.GFR + "," + scData.GFRmetod;
    }

    
    // protUri again
    if (containsData(scData.pUriSpec)) { 
      v3_cols += ",proturi_spec"; v3_vals += "," + sqlText(scData.pUriSpec);
    }
    if (containsData(scData.pUri1)) { 
      v3_cols += ",proturi_1"; v3_vals += "," + scData.pUri1;
    }
    if (containsData(scData.pUri2)) { 
      v3_cols += ",proturi_2"; v3_vals += "," + scData.pUri2;
    }
    if (containsData(scData.pUri3)) { 
      v3_cols += ",proturi_3"; v3_vals += "," + scData.pUri3;
    }
    if (containsData(scData.pUri4)) { 
      v3_cols += ",proturi_4"; v3_vals += "," + scData.pUri4;
    }
    
    // albUri again
    if (containsData(scData.albUriSpec)) { 
      v3_cols += ",alburi_spec"; v3_vals += "," + sqlText(scData.albUriSpec);
    }
    if (containsData(scData.albUri1)) { 
      v3_cols += ",alburi_1"; v3_vals += "," + scData.albUri1;
    }
    if (containsData(scData.albUri2)) { 
      v3_cols += ",alburi_2"; v3_vals += "," + scData.albUri2;
    }
    if (containsData(scData.albUri3)) { 
      v3_cols += ",alburi_3"; v3_vals += "," + scData.albUri3;
    }
    if (containsData(scData.albUri4)) { 
      v3_cols += ",alburi_4"; v3_vals += "," + scData.albUri4;
    }

    
    // diabetes again
    if (containsData(scData.diabYear)) { 
      v3_cols += ",diab_ar"; v3_vals += "," + scData.diabYear;
    }
    if (containsData(scData.diabBeh)) { 
      v3_cols += ",diab_beh"; v3_vals += "," + scData.diabBeh;
    }
    if (containsData(scData.diabComm)) { 
      v3_cols += ",specDiab"; v3_vals += "," + sqlText(scData.diabComm);
    }
    
    
    
    if (containsData(scData.dialys)) { 
      b_cols += ",dialys"; b_vals += "," + sqlText(scData.dialys);
    }
    if (containsData(scData.dead)) { 
      b_cols += ",dead"; b_vals += "," + sqlText(scData.dead);
    }
    if (containsData(scData.deaddate)) { 
      b_cols += ",deaddate"; b_vals += "," + sqlText(scData.deaddate);
    }
    if (containsData(scData.deadSpec)) { 
      b_cols += ",dead_spec"; b_vals += "," + sqlText(scData.deadSpec);
    }
    if (containsData(scData.complTyp)) { 
      b_cols += ",complTyp"; b_vals += "," + sqlText(scData.complTyp);
    }
    if (containsData(scData.woundTyp)) { 
      b_cols += ",woundTyp"; b_vals += "," + sqlText(scData.woundTyp);
    }
    if (containsData(scData.icDisTyp)) { 
      b_cols += ",icDisTyp"; b_vals += "," + sqlText(scData.icDisTyp);
    }
    if (containsData(scData.trombemb)) { 
      b_cols += ",trombemb"; b_vals += "," + sqlText(scData.trombemb);
    }
    if (containsData(scData.UTtyp)) { 
      b_cols += ",UTDisTyp"; b_vals += "," + sqlText(scData.UTtyp);
    }
    // Each position of the flag string maps to col[k]; 'Y' becomes 'J' and is quoted, any other
    // character gives null. "YNYN" gives posExp='J', negExp=null, redMent='J', redPhys=null. The
    // string must not be longer than the four columns.
    if (containsData(scData.posnegExpStr)) { 
      String s = scData.posnegExpStr.replace("Y", "J");
      String[] col = {"posExp", "negExp", "redMent", "redPhys"};
      for (int k=0; k<s.length(); k++) {
        char ch = s.charAt(k);
        String val = ch == 'J' ? "'" + ch + "'" : "null";
        b_cols += "," + col[k];
        b_vals += "," + val;
      }
    }
        
    // Finally the remaining isolated data (none number)
    if (containsData(scData.dataSpec)) { 
      b_cols += ",data_spec"; b_vals += "," + sqlText(scData.dataSpec);
    }
    if (containsData(scData.complSpec)) { 
      b_cols += ",latecompl_spec"; b_vals += "," + sqlText(scData.complSpec);
    }
    if (containsData(scData.icDisSpec)) { 
      b_cols += ",icdis_spec"; b_vals += "," + sqlText(scData.icDisSpec);
    }

    
    // Both inserts go in one batch so the scope_identity() in the second insert refers to the
    // view3 row of the first; swapping their order would break that link.
    String sndstr = "set nocount off;";
    // Add these values
    sndstr += "insert into " + App.getDB() + ".dbo.ldonor_view3 (";
    sndstr += v3_cols + ") values (" + v3_vals + ")" + ';';
    
    sndstr += "insert into " + App.getDB() + ".dbo.ldonor_uppfoljn (";
    sndstr += b_cols + ") values (" + b_vals + ")" + ';';
    sndstr = App.sendDatabase(sndstr); 
    // An error does not stop here as there are more records to update
    db.gotERROR(sndstr);
    getFupNumber();
  }
  
  private boolean containsData(String s) {
    // Null and empty both count as no data.
    return s == null || s.length() == 0 ? false : true;
  }
  
  /**
   * Returns the text as a quoted SQL string literal.
   */
  private static String sqlText(String s) {
    // Null becomes an empty literal; single quotes are doubled, so it's becomes 'it''s'.
    if (s == null)
      s = "";
    return "'" + s.replace("'", "''") + "'";
  }
  
  
  
  
  ////////////////////////////////////////////////////////////////////////////////////////
  //
  //                            Assist Methods
  //
  ////////////////////////////////////////////////////////////////////////////////////////
  
  /**
   * Compares the iSMaRT follow-up with the one from Yaswa field by field.
   * @param smartData iSMaRT follow-up
   * @param scData follow-up from Yaswa
   * @return one line for each difference, empty if all fields match
   */
  public static String compareLDfupRecords(LdFupRecord smartData, LdFupRecord scData) {
    // Builds a report with one line per differing field, or an empty string when all match. Values
    // from the remote record are mapped to local coding where the two differ, and numbers are
    // compared as floats so formatting differences do not count. The method also cuts albUriSpec
    // of both records to three characters in place.
    String s = "";
    
    s += compare(smartData.sjskr, scData.sjskr, "Sjukskrivning");
    s += compare(smartData.ekoloss, scData.ekoloss, "Ekonomisk förlust");
    s += compare(smartData.ekolossSpec, scData.ekolossSpec, "Specifikation av förlust");
    s += compare(smartData.posnegExpStr, scData.posnegExpStr, "Erfarenheter");
    s += comparePosNeg(smartData.POSEXPtext, scData.POSEXPtext, "Positiva erfarenheter");
    s += comparePosNeg(smartData.NEGEXPtext, scData.NEGEXPtext, "Negativa erfarenheter");
    s += compare(smartData.MENTEXPtext, scData.MENTEXPtext, "Mentalt reducerad kapacitet");
    s += compare(smartData.PHYSEXPtext, scData.PHYSEXPtext, "Fysiskt reducerad kapacitet");
    s += compare(smartData.fullRest, scData.fullRest, "Fullt återhämtad");
    s += compare(smartData.pain, scData.pain, "Smärta");
    s += compare(smartData.painDrugs, scData.painDrugs, "Medicinering mot smärta");
    s += compare(smartData.painLocation, scData.painLocation, "Smärtlokalisation");
    s += compare(smartData.lateCompl, scData.lateCompl, "Sena komplikationer");
    s += compare(smartData.complTyp, scData.complTyp, "Komplikationstyp");
    s += compare(smartData.woundTyp, scData.woundTyp, "Sårtyp");
    s += compare(smartData.woundText, scData.woundText, "sårbesvär");
    s += compare(smartData.w_herniaText, scData.w_herniaText, "bråck");
    s += compare(smartData.w_lymfoText, scData.w_lymfoText, "lymfocele");
    s += compare(smartData.w_sensText, scData.w_sensText, "sensibiliet");
    s += compareICD10(smartData.woundICD10, scData.woundICD10, "-icd10");    
    s += compare(smartData.icDiseases, scData.icDiseases, "Interkurrenta sjukdomar");    
    s += compare(smartData.icDisTyp, scData.icDisTyp, "-IC typ");
    s += compare(smartData.UTtext, scData.UTtext, "urinvägssjd");
    s += compare(smartData.CVDtext, scData.CVDtext, "kardiovask sjd");
    s += compare(smartData.PDtext, scData.PDtext, "lungsjd");
    s += compare(smartData.TEtext, scData.TEtext, "tromboembolism");
    s += compare(smartData.OIFDtext, scData.OIFDtext, "annan infektionssjd");
    s += compare(smartData.OINDtext, scData.OINDtext, "annan IDdisease");
    s += compare(smartData.PRtext, scData.PRtext, "graviditet");
    s += compare(smartData.UTtyp, scData.UTtyp, "-typ urinvägssjd");
    s += compare(smartData.dialys, scData.dialys, "dialys");
    s += compare(smartData.dialysText, scData.dialysText, "-spec");
    s += compare(smartData.uremiText, scData.uremiText, "uremi");
    s += compareICD10(smartData.uremiICD10, scData.uremiICD10, "-icd10");
    s += compare(smartData.reopText, scData.reopText, "reoperation");
    s += compareICD10(smartData.reopICD10, scData.reopICD10, "-icd10");
    s += compare(smartData.inlaggnText, scData.inlaggnText, "återinläggning");
    s += compareICD10(smartData.inlaggnICD10, scData.inlaggnICD10, "-icd10");
    s += compare(smartData.akomplText, scData.akomplText, "annan komplikation");
    s += compareICD10(smartData.akomplICD10, scData.akomplICD10, "-icd10");
    s += compare(smartData.OTHtext, scData.OTHtext, "annan komplikation");
    s += compareICD10(smartData.OTHICD10, scData.OTHICD10, "-icd10");
    s += compare(smartData.dead, scData.dead, "Avliden");
    s += compare(smartData.deaddate, scData.deaddate, "-avliden datum");
    s += compareICD10(smartData.deadICD10, scData.deadICD10, "-avliden icd10");
    s += compare(smartData.lost, scData.lost, "Lost FUP");
    s += compare(smartData.lostDate, scData.lostDate, "-lost FUP datum");
    s += compare(smartData.lostSpec, scData.lostSpec, "-lost FUP text");
    
    s += compareFloat(smartData.vikt, scData.vikt, "Vikt");
    s += compare(smartData.langd, scData.langd, "Längd");
    s += compareFloat(smartData.TG, scData.TG, "Triglycerid");
    s += compareFloat(smartData.kolesterol, scData.kolesterol, "Kolesterol");
    s += compareFloat(smartData.HDL, scData.HDL, "HDL");
    s += compare(smartData.lipDrugs, scData.lipDrugs, "Lipidsänkare");
    // Remote smoking codes are mapped N to 1, PR to 2 and AP to 3 before comparing.
    s += compare(smartData.tobak, scData.tobak.replace("N", "1").replace("PR", "2").replace("AP", "3"), "Rökare");

    s += compare(smartData.systBltr, scData.systBltr, "Systoliskt blodtryck");
    s += compare(smartData.diastBltr, scData.diastBltr, "Diastoliskt blodtryck");
    s += compare(smartData.hDrugs, scData.hDrugs, "Blodtryckssänkare");
    s += compare(smartData.krea, scData.krea, "Kreatinin");
    s += compareFloat(smartData.cystC, scData.cystC, "Cystatin C");
    s += compareGFR(smartData.GFR, smartData.GFRmetod, scData.Iohex, scData.CrEDTA, scData.KreaCl);
                                                    
    // Yaswa values are converted to iSMaRT form before comparison
    s += compare(smartData.protUri, scData.protUri.replace("NE", "").replace("Y", "J"), "Proteinuri");
    s += compare(smartData.pUriSpec, scData.pUriSpec, "-spec[proturi]");
    s += compare(smartData.pUri1, scData.pUri1, "-single/stix");
    s += compareFloat(smartData.pUri2, scData.pUri2, "-24-tim gram");
    s += compareFloat(smartData.pUri3, scData.pUri3, "-alb/krea-index");
    s += compareFloat(smartData.pUri4, scData.pUri4, "-protein estimat");
    
    // For microalbuminuria "NE" becomes "U" and "Y" becomes "J".
    s += compare(smartData.albUri, scData.albUri.replace("NE", "U").replace("Y", "J"), "Mikroalbuminuriuri");
    // Only the first three chars of the specification are compared
    if (smartData.albUriSpec != null && smartData.albUriSpec.length() > 3)
      smartData.albUriSpec = smartData.albUriSpec.substring(0, 3);
    if (scData.albUriSpec != null && scData.albUriSpec.length() > 3)
      scData.albUriSpec = scData.albUriSpec.substring(0, 3);
    s += compare(smartData.albUriSpec, scData.albUriSpec, "-spec[alburi]");
    s += compare(smartData.albUri1, scData.albUri1, "-albumin single/stix");
    s += compareFloat(smartData.albUri2, scData.albUri2, "-albumin 24-tim gram");
    s += compareFloat(smartData.albUri3, scData.albUri3, "-albumin alb/krea-index");
    return s;
  }

  /**
   * String comparison.
   */
  private static String compare(String s1, String s2, String label) {
    // Null is treated as empty, so null and "" are equal. A difference reads "label: smart=x
    // yaswa=y" plus a newline.
    if (s1 == null) s1 = "";
    if (s2 == null) s2 = "";
    return s1.equals(s2) ? "" : label + ": smart=" + s1 + " yaswa=" + s2 + '\n';
  }
  
  /**
   * Float conversion before comparison. Value -1 for unspecified number!
   * @param s1
   * @param s2
   * @param label
   * @return
   */
  private static String compareFloat(String s1, String s2, String label) {
    // An empty value stays at -1, so two empty values are equal while empty against "0" gives -1
    // against 0 and is reported.
    float f1=-1f, f2=-1f;
    if (s1 == null) s1 = "";
    if (s2 == null) s2 = "";
    // Both strings are cleaned by the same db helper before parsing, and the cleaned text is what
    // the report shows.
    s1 = db.removeNonNumbersKeepKommaToPunkt(s1);
    s2 = db.removeNonNumbersKeepKommaToPunkt(s2);
    if (s1.length() > 0)
      f1 = Float.parseFloat(s1);
    if (s2.length() > 0)
      f2 = Float.parseFloat(s2);
    return f1 == f2 ? "" : label + ": smart=" + s1 + " yaswa=" + s2 + '\n';
  }
  
  /**
   * The Yaswa value may consist of two parts separated by ':'. If the iSMaRT value
   * has no ':' and both Yaswa parts equal it, the values are regarded as equal.
   * @param smStr iSMaRT value
   * @param yaStr Scandia value
   * @param label
   * @return
   */
  private static String comparePosNeg(String smStr, String yaStr, String label) {
    // Smart "ok" against remote "ok:ok" counts as equal; "ok:fine" is reported.
    if (smStr == null) smStr = "";
    if (yaStr == null) yaStr = "";
    if ((smStr.indexOf(':') == -1 && yaStr.indexOf(':') != -1)) {
      // The -1 limit keeps a trailing empty part, so "ok:" splits into two parts and index 1
      // exists.
      String[] yaParts = yaStr.split(":", -1); 
      if (yaParts[0].equals(smStr) &&  yaParts[1].equals(smStr))
        return "";
    }
    return smStr.equals(yaStr) ? "" : label + ": smart=" + smStr + " yaswa=" + yaStr + '\n';
  }
  
  /**
   * Compares the iSMaRT GFR and method with the first Yaswa clearance given
   * (Iohexol, CrEDTA, creatinine clearance in that order).
   * @param smGFR
   * @param smMetod
   * @param scIohex
   * @param scCrEDTA
   * @param scKreaCl
   * @return
   */
  private static String compareGFR(String smGFR, String smMetod, 
   String scIohex, String scCrEDTA, String scKreaCl) {
    // The first non-empty remote clearance wins: Iohexol as method "1", then CrEDTA as "2", then
    // creatinine clearance as "3"; with none, both stay empty.
    String scMetod="", bestScGFR="";
    if (scIohex != null && scIohex.length() > 0) {
      bestScGFR = scIohex;
      scMetod = "1";
    }
    else if (scCrEDTA != null && scCrEDTA.length() > 0) {
      bestScGFR = scCrEDTA;
      scMetod = "2";
    }
    else if (scKreaCl != null && scKreaCl.length() > 0) {
      bestScGFR = scKreaCl;
      scMetod = "3";
    }
    // smGFR and smMetod must not be null. Equality needs the same value text and the same method
    // code.
    if (smGFR.equals(bestScGFR) && smMetod.equals(scMetod))
      return "";
    else {
      // Method names are added only for the report; smart "80" with method "2" against Iohexol
      // "78" gives "GFR: smart=80 [CrEDTA] yaswa=78 [Iohexol]".
      if (smGFR.length() > 0) {
        if (smMetod.equals("1"))
          smGFR += " [Iohexol]";
        else if (smMetod.equals("2"))
          smGFR += " [CrEDTA]";
        else if (smMetod.equals("3"))
          smGFR += " [KreaCl]";
      }
      if (bestScGFR.length() > 0) {
        if (scMetod.equals("1"))
          bestScGFR += " [Iohexol]";
        else if (scMetod.equals("2"))
          bestScGFR += " [CrEDTA]";
        else if (scMetod.equals("3"))
          bestScGFR += " [KreaCl]";
      }
    }
    return "GFR: smart=" + smGFR + " yaswa=" + bestScGFR + '\n';
  }
  
  /**
   * Comparison of the codes only; text after the first space and dots are ignored.
   */
  private static String compareICD10(String s1, String s2, String label) {
    // "K43.2 Hernia" against "K432" counts as equal, since text after the space and all dots are
    // ignored. A difference is reported under "ICD10:".
    if (s1 == null) s1 = "";
    if (s2 == null) s2 = "";
    int z = s1.indexOf(' ');
    if (z != -1)
      s1 = s1.substring(0, z);
    z = s2.indexOf(' ');
    if (z != -1)
      s2 = s2.substring(0, z);
    if (s1.replace(".", "").equals(s2.replace(".", "")))
      return "";
    return "ICD10: smart=" + s1 + " yaswa=" + s2 + '\n';
  }
  
  
  /**
   * Returns the text between the label and the next ';'.
   * @param label to find
   * @param txt text where to search
   * @return
   */
  public static String findLabel(String label, String txt) {
    // findLabel("A=", "X=1;A=42;") returns "42". A missing label, or no ';' after it, gives an
    // empty string; a null txt throws.
    int z1 = txt.indexOf(label);
    if (z1 == -1)
      return "";
    int z2 = txt.indexOf(';', z1);
    if (z2 == -1)
      return "";
    return txt.substring(z1+label.length(), z2);
  }
  

  //////////////////////////////////////////////////////////////////////////////////////
  //
  //                           Multi language texts
  //
  //////////////////////////////////////////////////////////////////////////////////////
  
  public static String getText(int z) {
    // App.langStr "SWE" selects Swedish, any other value English; an unknown key falls through to
    // an empty string.
    String langStr = App.langStr;
    switch (z) {
      case 100:
        return langStr.equals("SWE") 
          ? "Uppföljning med detta datum finns redan i Scandias databas. Inga data läggs till utan dessa hämtas från Scandia." :
            "Follow-up with this date already exists in Scandia database. No data are added but these Scandia data are fetched.";
      // Texts 105 and 106 are joined around a formatted date in getFupNumber's question.
      case 105:
        return langStr.equals("SWE") 
         ? "Uppföljning med datum " : "Follow-up with date ";
      case 106:
        return langStr.equals("SWE") 
         ? " finns i Scandia. Skall den läggas till iSMaRT?"
         : " exsits in Scandia. Should it be added to iSMaRT?";
      case 110:
        return langStr.equals("SWE") 
         ? "Donor number kunde inte valideras i Scandiadatabasen!"
         : "Donor number could not be validated in the  Scandia database!";
      case 111:
        return langStr.equals("SWE") 
         ? "Skall detta donatornummer valideras mot Scandias databas!"
         : "Shall this donor number be validated against the Scandia database!";
      case 112:
        return langStr.equals("SWE") 
         ? "Skall uppföljningar hämtas från Scandias databas!"
         : "Shall follow-ups be fetched from the Scandia database!";
    }
    return "";
  }

}
