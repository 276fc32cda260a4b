/*
 * Runs as a background thread that moves living-donor data between the local database and the
 * remote Scandia SOAP service. It performs one of five jobs, chosen by the mode set in the
 * constructor. run() picks the endpoint and credentials, asks the user to confirm, then calls one
 * send method; each opens its own SOAPConnection, queries rows through createSOAPRequest and
 * closes the connection in finally. Export builds a diffgram of before and after rows from the
 * local LdFupRecord and posts it with setObject. Import goes the other way, through
 * fillRecordFromScandia into SQL inserts built by copyScandiaToSmart.
 */
package ismart.ldonor;

import com.sun.xml.messaging.saaj.SOAPExceptionImpl;

import ismart.app.App;
import ismart.base.iSmartApp;

import java.io.IOException;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.swing.JOptionPane;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import obdeRio.GetScandiaAuth;
import obdeRio.rasDB;
import obdeRio.rasMessage;

import obderio.db;

/**
 * Because it extends Thread, calling start() runs the remote calls on a separate thread. Each
 * instance handles one mode and at most one local record, and the send methods overwrite the
 * instance fields below as they work, so an instance should not be run twice at the same time.
 */
public class exportScandia extends Thread
{
  /**
   * run() uses these values to choose both the confirmation text and the send method; a mode that
   * matches none of them shows a confirmation and then does nothing.
   */
  public final static int
    MODE_LDVAL = 1, // validate that donor number and birthdate matches personnumber
    MODE_LDFUP = 2, // send follow-up form information
    MODE_LDREG = 3, // register living donor in Scandia
    MODE_GETFUPS = 4, // fetch available follow-ups from Scandia and check against iSMaRT
    MODE_CHECKFUP = 5; // fetch one follow-up from Scandia and check against iSMaRT
  /**
   * Set only by the constructors and read only in run(); the validation constructor always forces
   * MODE_LDVAL.
   */
  int             mode;
  /**
   * Static, so every instance shares them: run() fills them before dispatching, and the static
   * createSOAPRequest plus the setObject builders read them to sign each envelope. asmxStr is the
   * endpoint that run() chooses.
   */
  static String   userStr = "", pwStr = "", asmxStr;
  /**
   * Only the validation path reads donor_number, mPnr and mId: mPnr is compared against the remote
   * personal number and birth date, and mId selects the ldonor_bas row that gets marked valid.
   */
  String          follow_up_number, donor_number, mPnr, mId;
  rasMessage      me; // message box shown while waiting for response
  /**
   * Every send method's finally block installs this as the default HTTPS socket factory, but only
   * when it is non-null.
   */
  SSLSocketFactory defaultFactory;
  /**
   * Computed at the start of run(); when true, every send method replaces the donor number with
   * one fixed number before querying.
   */
  boolean          isTest;

  /**
   * LDfupTableStr serves both as the table named in queries and as the element tag looked up in
   * responses, so it must match the remote row tag exactly.
   */
  final static String   LDfupTableStr = "LIV_DON_FOLLOW_UP",
                        LDvalTable = "V_LIV_KI_DONOR2",
                        LDTable = "LIVING_DONOR";

  /**
   * These arrays are positional: insUpdChild writes data[i] into column cols[i], so the order in
   * which each caller fills data_array must match the order here. For example, slot 1 of DeadCols
   * is always given an empty value.
   */
  static String[] RestitCols = {"DATE_OF_RESTITUTION"},
                  PainCols = {"ANALGESIC_DRUGS","PAIN_LOCATION"},
                  DeadCols = {"DEATH_DATE","DEATH_CAUSE_KNOWN","DEATH_CAUSE"},
                  ProtUriCols = {"PU_MICT_STICKS", "PU_PROTEIN_ASSAY", "PU_MICT_ALB_CREAT_ASSAY", "PU_MICT_PROTEIN_ASSAY"},
                  AlbUriCols = {"MU_MICT_STICKS", "MU_ALBUMIN_ASSAY", "MU_MICT_ALB_CREAT_ASSAY", "MU_MICT_ALBUMIN_ASSAY"},
                  GFRCols = {"IOHEXOL_CLEARANCE", "CR_EDTA_CLEARANCE", "CREATININE_CLEARANCE"},
                  DiabCols = {"DIAB_DIAGN_YEAR", "DIAB_DIAGN_CRITERIA", "DIAB_TREATMENT"},
                  ComplCols = {"COMPLICATION_CODE", "DIAGNOSIS_CODE", "COMMENTS"},
                  WoundCols = {"WOUND_CODE", "COMMENTS"},
                  UremiCols = {"DIALYSIS", "DISEASE_TYPE"},
                  DiseaseCols = {"DISEASE_CODE", "COMMENTS"},
                  UTCols = {"DISEASE_CODE", "DIAGNOSIS_CODE", "COMMENTS"},
                  PosNegExpCols = {"HEALTH_EFFECT","COMMENTS"};
  /**
   * Position i in each label array matches character i of the local flag strings (complTyp,
   * woundTyp, icDisTyp, UTtyp) or slot i of posnegExp. The label is sent as the row's code column
   * and is also built into the row id, and fillRecordFromScandia maps the codes back to the same
   * positions. A flag string longer than its label array would index past the end.
   */
  static String[] compLabels = {"WC", "UR", "RO", "RA", "OT"}, // WC: Wound complications; UR: Urological complications; RO: Rejection; RA: Renal artery & vein; OT: Other
                  woundLabels = {"HP", "LY", "SD"}, // HP: Hernia; LY: Lymphocele; SD: Seroma/haematoma/Wound pain
                  diseaseLabels = {"UT", "CVD", "PD", "TE", "OIFD", "OIND", "PR"}, // UT: Urinary tract complication; CVD: Cardiovascular disease; PD: Post-Transplant diabetes; TE: Cancer; OIFD: Other infection of foreign origin; OIND: Other infection of native origin; PR: Psychiatric
                  UTLabels = {"UI","HE","UL","TU","RA","GL","OT"}, // UI: Urinary infection; HE: Hydronephrosis; UL: Urinary leakage; TU: Tumor; RA: Recurrent acute infections; GL: Gross hematuria; OT: Other
                  PosNegExpLabels = {"PE", "NE", "MR", "PR"}; // PE: positive experience; NE: Negative experience; MR: Mental problems; PR: Physical problems
  /**
   * A scratch array that is reallocated for each child table; insertScandia and updateScandia
   * reuse the same four-slot array for both the protein and the albumin urine tables.
   */
  String[]  data_array;
  /**
   * The local follow-up being exported; its fupList holds the follow-ups already stored locally
   * and is compared against the remote list.
   */
  LdFupRecord   smartData;
  /**
   * Holds the date and follow-up number of every remote follow-up row from the latest list query.
   * arrayFromResponse rebuilds it, and insertScandia and updateSmart read it.
   */
  ArrayList<DataArray>  scArray;

// ********************************************************************************
  public exportScandia(int m, LdFupRecord rec)
  {
    // This constructor serves every mode except validation; the send methods for those modes
    // dereference rec, so it must not be null.
    mode = m;
    smartData = rec;
  }
  public exportScandia(String donornumber, String pnr, String id)
  {
    // Validation-only constructor: smartData stays null, so only sendValidateMessage, which never
    // touches it, can run on an instance built here.
    mode = MODE_LDVAL;
    donor_number = donornumber;
    mPnr = pnr;
    mId = id;
  }
  /**
   * Entry point of the thread: it fixes the endpoint, obtains credentials from the database or
   * from a prompt, asks for confirmation and dispatches on mode. Any cancel or empty credential
   * ends the thread before a connection is opened.
   */
  public void run()
  {
	String       mstr;

    // Any SQL server name other than the one compared here counts as test; test runs skip the
    // stored credentials and use the test endpoint.
    isTest = !iSmartApp.getSQLserver().equals("RC Syd");
    asmxStr = (isTest ? "https://sc40.scandiatransplant.org/sctpTest/isoServe.asmx"
                      : "https://sc40.scandiatransplant.org/isoTopix/isoServe.asmx");
    if (!isTest)
    {
      String s;
      db   db;
      // The stored credentials are read from the first row of wtx_dbs for the current database,
      // column 0 as user and column 1 as password.
      s = "select sc_user,sc_pw from PU.dbo.wtx_dbs where db ='" + App.getDB() + "'";
      s = App.sendDatabase(s);
      db = new db(s);
      userStr = db.getField(0, 0);
      pwStr = db.getField(0, 1);
    }
    if ( userStr.length() == 0 || pwStr.length() == 0)
    {
      GetScandiaAuth dp;
      String[] r;

      dp = new GetScandiaAuth();
      r = dp.getData();
      // GetScandiaAuth returns the word CLOSE in the first slot when the user cancels, and the
      // thread then ends quietly.
      if (r[0].equals("CLOSE")) return;
      userStr = r[0];
      pwStr = r[1];
      // A dialog confirmed with one field blank also aborts, because the remote calls cannot
      // authenticate without both values.
      if ( userStr.length() == 0 || pwStr.length() == 0) return;
    }

    // Validation, fetch-all and check modes each have their own question from getText; export and
    // register share the application-wide text 102.
    if (mode == MODE_LDVAL) mstr = getText(111);
    else if (mode == MODE_GETFUPS) mstr = getText(112);
    else if (mode == MODE_CHECKFUP) mstr = getText(113);
    else mstr = iSmartApp.getText(102,"");

    // Any answer other than Yes, including closing the dialog, ends the thread without contacting
    // the service.
    if (JOptionPane.showConfirmDialog(null, mstr, "", JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) return;

    // Each send method opens and closes its own connection, so the order of these branches has no
    // effect; exactly one runs for a known mode.
    if (mode == MODE_LDFUP)
      sendSoapMessage();
    else if (mode == MODE_LDVAL)
      sendValidateMessage();
    else if (mode == MODE_LDREG)
      sendRegisterMessage();
    else if (mode == MODE_GETFUPS)
      sendGetFupsMessage();
    else if (mode == MODE_CHECKFUP)
      sendCheckFupMessage();
    // Clearing the shared credentials means the next job reloads them from the database or asks
    // again.
    userStr = ""; pwStr = "";
  }

// for mode == MODE_LDVAL
  // validate that donor number and birthdate matches personnumber
  public void sendValidateMessage()
  {
    // Compares the donor's remote personal number, or failing that the birth date, with the local
    // personal number; on a match it sets scValid to 'J' in ldonor_bas for row mId.
    SOAPConnectionFactory soapConnectionFactory;
    SOAPConnection        connection = null;
    SOAPMessage           response;
    Element               donor;
    boolean               valid;
    String                ps, pps;

    // The wait box is created before the call and destroyed after the finally block; it is toggled
    // around each message so the message can be shown.
    me = new rasMessage ("ANROPAR SCANDIATRANSPLANT - VÄNTA...", 0);

    // In test mode the local donor number is replaced before the query.
    if (isTest) donor_number = "88870";
    try
    {
      soapConnectionFactory = SOAPConnectionFactory.newInstance();
      connection = soapConnectionFactory.createConnection();
      // An empty follow-up number makes createSOAPRequest filter on DONORNUMBER only.
      response = connection.call (createSOAPRequest(LDvalTable, donor_number, ""), asmxStr);
      // When decodeError reports a failure, the method returns at once; the finally block still
      // closes the connection.
      if (GetScandiaAuth.decodeError(response)) return;

      donor = GetScandiaAuth.getNode("V_LIV_KI_DONOR2", response.getSOAPPart());
      valid = false;
      // The remote personal number is trimmed and passed through removeNonNumbers. A 12-character
      // local number loses its first two characters, so "195001011234" is compared as
      // "5001011234".
      if (donor.hasAttribute("PERSON_NUMBER"))
      {
        ps = donor.getAttributeNode("PERSON_NUMBER").getValue().trim();
        ps = rasDB.removeNonNumbers(ps);
        pps = mPnr;
        if (pps.length() == 12) pps = pps.substring(2);
        if (ps.equals(pps)) valid = true;
      }
      // The birth-date fallback compares the first eight characters of the cleaned remote
      // DATE_OF_BIRTH with the first eight characters of mPnr. A value shaped like
      // YYYY-MM-DDThh:mm:ss can match only if removeNonNumbers leaves YYYYMMDD at its front.
      if (!valid && donor.hasAttribute("DATE_OF_BIRTH"))
      {
        ps = donor.getAttributeNode("DATE_OF_BIRTH").getValue().trim();
        ps = rasDB.removeNonNumbers(ps).substring(0,8);
        if (ps.equals(mPnr.substring(0,8))) valid = true;
      }
      // Neither attribute matched, so the user sees text 110 and nothing is written locally.
      if (!valid)
      {
        me.toggle();
        db.message(getText(110));
        me.toggle();
      }
      else
      {
        String sndstr;

        // The update result goes to db.ERROR, which is given the result string both as the text to
        // check and as the message.
        sndstr = "update " + App.getDB() + ".dbo.ldonor_bas set scValid='J' where id="+mId;
        sndstr = App.sendDatabase(sndstr);
        db.ERROR(sndstr, true, sndstr);
      }
    }
    catch (SOAPExceptionImpl ex)
    {
      // SOAPExceptionImpl must be caught before the general Exception clause, as Java requires for
      // a subclass. This branch reports without toggling the wait box.
      db.message("sendValidation Error " + ex.toString());
      App.out(ex.toString());
    }
    catch (Exception ex)
    {
      me.toggle();
      db.message("sendValidation Error " + ex.toString());
      App.out(ex.toString());
      me.toggle();
    }
    finally
    {
      // The connection is closed on every path, including the early return after decodeError; a
      // close failure is only logged.
      if ( connection != null )
        try
        { connection.close(); }
        catch(SOAPException ex)
        { App.out(ex.toString()); }
      if ( defaultFactory!= null)
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
    }
    me.destroy();
  }

// for mode == MODE_LDREG
  public void sendRegisterMessage()
  {
    // Queries the LIVING_DONOR table and checks the response only for an error; nothing is read
    // from the response and nothing is stored locally.
    SOAPConnectionFactory soapConnectionFactory;
    SOAPConnection        connection = null;
    SOAPMessage           response;

    me = new rasMessage ("ANROPAR SCANDIATRANSPLANT - VÄNTA...", 0);

    if (isTest) donor_number = "88870";
    try
    {
      soapConnectionFactory = SOAPConnectionFactory.newInstance();
      connection = soapConnectionFactory.createConnection();
      // The query always uses the literal donor number written here, not the donor_number field.
      response = connection.call (createSOAPRequest(LDTable, "88870", ""), asmxStr);
      if (GetScandiaAuth.decodeError(response)) return;
    }
    catch (SOAPExceptionImpl ex)
    {
      db.message("M1 "+ex.toString());
    }
    catch (Exception ex)
    {
      me.toggle();
      // Any failure other than a SOAP implementation exception shows the same text 110 as a failed
      // validation.
      db.message(getText(110));
      me.toggle();
    }
    finally
    {
      if ( connection != null )
        try
        { connection.close(); }
        catch(SOAPException ex)
        { db.message(ex.toString()); }
      if ( defaultFactory!= null)
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
    }
    me.destroy();
  }
// for mode == MODE_LDFUP
  // main function: either insert or update follow-up and send relevant changes
  public void sendSoapMessage()
  {
    // Exports one local follow-up: it lists the donor's remote follow-ups, then inserts or updates
    // the matching remote row, and afterwards offers to import remote follow-ups that are missing
    // locally.
    SOAPConnectionFactory soapConnectionFactory;
    SOAPConnection        connection = null;
    SOAPMessage           request, response, response2;
    Element               diffgram;
    int                   no;

    me = new rasMessage ("ANROPAR SCANDIATRANSPLANT - VÄNTA...", 0);
// In test mode the record's donor number is overwritten for the rest of the run, so the later
// import also uses the fixed number.
if (isTest) smartData.donorno = "88870";
    try
    {
      // This first request has no follow-up filter, so the response lists every follow-up row of
      // the donor.
      request = createSOAPRequest(LDfupTableStr, smartData.donorno, "");
      soapConnectionFactory = SOAPConnectionFactory.newInstance();
      connection = soapConnectionFactory.createConnection();
      response = connection.call (request, asmxStr);
      // first fetch the donor's follow-up list
      // without a Scandia row number, or if that row is not found: insert to Scandia
      // (unless a follow-up with the same date exists) and update the iSMaRT record on success
      // otherwise: update the existing follow-up in Scandia
      if (GetScandiaAuth.decodeError(response)) return;
      // scArray must be filled before insertScandia, which rejects the insert when a remote row
      // has the same date, and before updateSmart.
      arrayFromResponse(response);
      // An empty sc_row means this record has never been linked to a remote row.
      if (smartData.sc_row.length()==0)
        insertScandia(response,connection);
      else
      {
        // The second query filters on the stored follow-up number, so its diffgram holds at most
        // that one row and its child rows; updateScandia edits those nodes directly.
        request = createSOAPRequest(LDfupTableStr, smartData.donorno, smartData.sc_row);
        response2 = connection.call (request, asmxStr);
        diffgram = GetScandiaAuth.getDiffGramElement(response2);
        no = GetScandiaAuth.getIsoCount(diffgram);
        // A count of zero means the linked row is no longer found remotely, so the record is
        // inserted again and gets a new number. insertScandia builds on the first, list response,
        // because it needs only its SOAP part and scArray.
        if (no == 0) // insert with new sc_row number
          insertScandia(response,connection);
        else
          updateScandia(response2,connection);
      }
      // copy Scandia values missing in iSMaRT but do not synchronise
      updateSmart(connection);
    }
    catch (SOAPExceptionImpl ex)
    {
      // Both catch clauses show the same prefix; SOAPExceptionImpl comes first because it is a
      // subclass of Exception.
      db.message("sendSOAPM "+ex.toString());
      App.out(ex.toString());
    }
    catch (Exception ex)
    {
      db.message("sendSOAPM  "+ex.toString());
      App.out(ex.toString());
    }
    finally
    {
      if ( connection != null )
        try
        { connection.close(); }
        catch(SOAPException ex)
        { App.out(ex.toString()); }
      if ( defaultFactory!= null)
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
    }
    me.destroy();
  }
// ********************************************************************************
  // for mode == MODE_GETFUPS
  // fetch all follow-ups in Scandia and check if they are in iSMaRT
  // if not copy Scandia values to iSMaRT
  public void sendGetFupsMessage()
  {
    // Imports remote follow-ups that are missing locally, without exporting anything; the actual
    // comparison and any copying are done by updateSmart.
    SOAPConnectionFactory soapConnectionFactory;
    SOAPConnection        connection = null;
    SOAPMessage           response1;

    me = new rasMessage ("ANROPAR SCANDIATRANSPLANT - VÄNTA...", 0);
if (isTest) smartData.donorno = "88870";
    try
    {
      soapConnectionFactory = SOAPConnectionFactory.newInstance();
      connection = soapConnectionFactory.createConnection();
      response1 = connection.call (createSOAPRequest(LDfupTableStr, smartData.donorno, ""), asmxStr);
      if (GetScandiaAuth.decodeError(response1)) return;
      arrayFromResponse(response1);
      // An empty remote list produces an informational message in Swedish and no further calls.
      if (scArray.size() == 0)
      {
        me.toggle();
        db.message("Det finns inga uppföljningar i Scandia");
        me.toggle();
      }
      else
        updateSmart(connection);
    }
    catch (SOAPExceptionImpl ex)
    {
      db.message("M1 "+ex.toString());
    }
    catch (Exception ex)
    {
      db.message("M2 "+ex.toString());
    }
    finally
    {
      if ( connection != null )
        try
        { connection.close(); }
        catch(SOAPException ex)
        { App.out(ex.toString()); }
      if ( defaultFactory!= null)
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
    }
    me.destroy();
  }
  // for mode == MODE_CHECKFUP
  // fetch the follow-ups in Scandia, write out the response and fill the follow-up array
  public void sendCheckFupMessage()
  {
    // Lists the donor's remote follow-ups, writes the raw response out through
    // GetScandiaAuth.writeToString and fills scArray; nothing is compared or stored.
    SOAPConnectionFactory soapConnectionFactory;
    SOAPConnection        connection = null;
    SOAPMessage           response1;

    me = new rasMessage ("ANROPAR SCANDIATRANSPLANT - VÄNTA...", 0);
    if (isTest) smartData.donorno = "88870";
    try
    {
      soapConnectionFactory = SOAPConnectionFactory.newInstance();
      connection = soapConnectionFactory.createConnection();
      response1 = connection.call (createSOAPRequest(LDfupTableStr, smartData.donorno, ""), asmxStr);
      // The response is written out before the error check, so error responses are recorded as
      // well.
      GetScandiaAuth.writeToString(response1, true);
      if (GetScandiaAuth.decodeError(response1)) return;
      arrayFromResponse(response1);
    }
    catch (SOAPExceptionImpl ex)
    {
      db.message("M1 "+ex.toString());
    }
    catch (Exception ex)
    {
      db.message("M2 "+ex.toString());
    }
    finally
    {
      if ( connection != null )
        try
        { connection.close(); }
        catch(SOAPException ex)
        { App.out(ex.toString()); }
      if ( defaultFactory!= null)
        HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
    }
    me.destroy();
  }
// ********************************************************************************
  // fill follow-up date array from SOAPMessage response
  private void arrayFromResponse(SOAPMessage response) throws XPathExpressionException
  {
    // Rebuilds scArray from a list response by reading DATE_OF_CONSULTATION and FOLLOW_UP_NUMBER
    // from every follow-up row inside the diffgram.
    Element   elem;
    NodeList  list;
    Attr      de,ne;
    int       i,z;
    String    s;


    // A new list replaces the old one on every call, so scArray always reflects only the latest
    // response.
    scArray = new ArrayList<DataArray>();

    // Matching on local-name() finds the diffgram element whatever namespace prefix the service
    // uses.
    elem = (Element)XPathFactory.newInstance().newXPath().evaluate("//*[local-name()='diffgram']", response.getSOAPPart().getDocumentElement(),XPathConstants.NODE);
    list = elem.getElementsByTagName(LDfupTableStr);
    if (list == null) return;
    for (i = 0; i < list.getLength(); i++)
    {
      de = ((Element)list.item(i)).getAttributeNode("DATE_OF_CONSULTATION");
      // Rows without a consultation date are left out of scArray completely.
      if (de != null)
      {
        s = de.getNodeValue();
        // Only the date part is kept: a value like YYYY-MM-DDThh:mm:ss has 'T' at index 10 and
        // becomes YYYY-MM-DD. A value without 'T' is kept whole.
        z = s.indexOf('T');
        if (z > 0) s = s.substring(0,z);
        ne = ((Element)list.item(i)).getAttributeNode("FOLLOW_UP_NUMBER");
        scArray.add(new DataArray(s, ne.getNodeValue()));
      }
    }
  }
// ********************************************************************************
  // insert follow-up to Scandia
  private void insertScandia(SOAPMessage response, SOAPConnection connection) throws SOAPException, XPathExpressionException
  {
    // Builds an insert diffgram from smartData, with an empty before section, and sends it with
    // setObject. On success it stores the new remote follow-up number locally; on a date clash it
    // sends nothing.
    int       i;
    SOAPPart    part;
    Element     dg, after, newRec;
    String      s,pps;

    // Each remote date is reduced with removeNonNumbers and compared with smartData.date, so the
    // local date is expected in the same digits-only form. On a match, text 100 is shown;
    // sendSoapMessage then continues with updateSmart, which offers the remote row for import.
    for (i = 0; i < scArray.size(); i++)
    {
      s = rasDB.removeNonNumbers(scArray.get(i).date);
      if (s.equals(smartData.date))
      {
        db.message(getText(100));
        return;
      }
    }
    part = response.getSOAPPart();
    // The diffgr and msdata namespaces are declared as plain attributes on the root, so the
    // prefixed attributes set below resolve when the message is serialised. isoFID identifies the
    // table to the service.
    dg = part.createElementNS("urn:schemas-microsoft-com:xml-diffgram-v1","diffgr:diffgram");
    dg.setAttribute("xmlns:diffgr", "urn:schemas-microsoft-com:xml-diffgram-v1");
    dg.setAttribute("xmlns:msdata","urn:schemas-microsoft-com:xml-msdata");
    dg.setAttribute("isoFID",GetScandiaAuth.findFID(LDfupTableStr));

    // Every new row, base and child alike, is appended under isoData; the before section stays
    // empty because nothing existed before.
    after = (Element)dg.appendChild(part.createElementNS("http://scandiatransplant.org", "isoData"));
    dg.appendChild(part.createElementNS("urn:schemas-microsoft-com:xml-diffgram-v1","diffgr:before"));

    newRec = (Element)after.appendChild(part.createElementNS("http://scandiatransplant.org",LDfupTableStr));

    // The single base row is marked as inserted, with diffgram id 1 and row order 1.
    newRec.setAttribute("diffgr:hasChanges","inserted");
    newRec.setAttribute("diffgr:id","1");
    newRec.setAttribute("msdata:rowOrder","1");
    newRec.setAttribute("DONORNUMBER",smartData.donorno);
    // The local date is formatted with db.formatDate style 1 and given a midnight time part to fit
    // the remote date-time field.
    s = db.formatDate(smartData.date,1)+"T00:00:00";
    newRec.setAttribute("DATE_OF_CONSULTATION",s);
    newRec.setAttribute("ORGANIZATION","SC");
    // The base columns here must stay the same as the list in updateScandia, so that insert and
    // update send the same fields.
    GetScandiaAuth.insertAttrData(newRec,"WEEKS_OUT_OF_WORK",smartData.sjskr);
    GetScandiaAuth.insertAttrData(newRec,"ECONOMIC_LOSS",smartData.ekoloss);
    GetScandiaAuth.insertAttrData(newRec,"COMPENSATION_COMMENTS",smartData.ekolossSpec);
    GetScandiaAuth.insertAttrData(newRec,"LOST_TO_FOLLOW_UP",smartData.lost);
    GetScandiaAuth.insertAttrData(newRec,"LOST_TO_FU_COMMENTS",smartData.lostSpec);
    GetScandiaAuth.insertAttrData(newRec,"LATE_COMPLICATIONS",smartData.lateCompl);
    GetScandiaAuth.insertAttrData(newRec,"INTERCURR_DISEASE",smartData.icDiseases);
    GetScandiaAuth.insertAttrData(newRec,"BODY_WEIGHT",smartData.vikt);
    GetScandiaAuth.insertAttrData(newRec,"SMOKING",smartData.tobak);
    GetScandiaAuth.insertAttrData(newRec,"P_CHOLESTOROL",smartData.kolesterol);
    GetScandiaAuth.insertAttrData(newRec,"P_TRIGLYCERIDES",smartData.TG);
    GetScandiaAuth.insertAttrData(newRec,"P_HDL",smartData.HDL);
    GetScandiaAuth.insertAttrData(newRec,"P_LDL",smartData.LDL);
    GetScandiaAuth.insertAttrData(newRec,"ANTI_LIPID_DRUGS",smartData.lipDrugs);
    GetScandiaAuth.insertAttrData(newRec,"SYSTOLIC_BLOOD_PRESSURE",smartData.systBltr);
    GetScandiaAuth.insertAttrData(newRec,"DIASTOLIC_BLOOD_PRESSURE",smartData.diastBltr);
    GetScandiaAuth.insertAttrData(newRec,"ANTI_HYPTERTENS_DRUGS",smartData.hDrugs);
    GetScandiaAuth.insertAttrData(newRec,"CREATININE",smartData.krea);
    GetScandiaAuth.insertAttrData(newRec,"CYSTATIN_C",smartData.cystC);
    GetScandiaAuth.insertAttrData(newRec,"PROTEINURIA",smartData.protUri);
    GetScandiaAuth.insertAttrData(newRec,"MICROALBUMINURIA",smartData.albUri);
    GetScandiaAuth.insertAttrData(newRec,"DIABETES",smartData.diabetes);

  // LIV_DON_FU_FULL_RESTIT: full restitution
    Element hnode = null;

    // hnode is still null here, so insUpdChild creates a new element rather than editing one.
    data_array = new String[1];
    data_array[0] = smartData.fullRest;
    if (GetScandiaAuth.anyData(data_array))
    {
      // The row is created only when at least one slot has data, and insUpdChild returns null when
      // none has, so the null check after the call is a second guard.
      hnode = insUpdChild(hnode, part, "LIV_DON_FU_FULL_RESTIT", "REST956", data_array, RestitCols);
      if (hnode != null) after.appendChild(hnode);
    }
  // LIV_DON_FU_PAIN: Pain after discharge
    data_array = new String[2];
    data_array[0] = smartData.painDrugs;
    data_array[1] = smartData.painLocation;
    if (GetScandiaAuth.anyData(data_array))
    {
      hnode = insUpdChild(null, part, "LIV_DON_FU_PAIN", "PAIN7712", data_array, PainCols);
      if (hnode != null) after.appendChild(hnode);
    }
  // LIV_DON_FU_GLOM_FILTR: Glomerular Filtration rate
    data_array = new String[3];
    data_array[0] = smartData.Iohex;
    data_array[1] = smartData.CrEDTA;
    data_array[2] = smartData.KreaCl;
    if (GetScandiaAuth.anyData(data_array))
    {
      hnode = insUpdChild(null, part, "LIV_DON_FU_GLOM_FILTR", "GFR354", data_array, GFRCols);
      if (hnode != null) after.appendChild(hnode);
    }
  // LIV_DON_FU_PROT_UREA: Proteinuria and microalbuminuria
    data_array = new String[4];
    data_array[0] = smartData.pUri1;
    data_array[1] = smartData.pUri2;
    data_array[2] = smartData.pUri3;
    data_array[3] = smartData.pUri4;
    if (GetScandiaAuth.anyData(data_array))
    {
      hnode = insUpdChild(null, part, "LIV_DON_FU_PROT_UREA", "PURI319", data_array, ProtUriCols);
      if (hnode != null) after.appendChild(hnode);
    }
    // The four-slot array from the protein table is reused for albumin; all four slots are
    // overwritten, so no protein values carry over.
    data_array[0] = smartData.albUri1;
    data_array[1] = smartData.albUri2;
    data_array[2] = smartData.albUri3;
    data_array[3] = smartData.albUri4;
    if (GetScandiaAuth.anyData(data_array))
    {
      hnode = insUpdChild(null, part, "LIV_DON_FU_MICROALB_UREA", "AURI713", data_array, AlbUriCols);
      if (hnode != null) after.appendChild(hnode);
    }
  // LIV_DON_FU_DIABETES: Glucose metabolism
    data_array = new String[3];
    data_array[0] = smartData.diabYear;
    data_array[1] = smartData.diabComm;
    data_array[2] = smartData.diabBeh;
    if (GetScandiaAuth.anyData(data_array))
    {
      hnode = insUpdChild(null, part, "LIV_DON_FU_DIABETES", "DIAB243", data_array, DiabCols);
      if (hnode != null) after.appendChild(hnode);
    }
  // LIV_DON_FU_UREMIA: Uremia after donation
    data_array = new String[2];
    data_array[0] = smartData.dialys;
    data_array[1] = smartData.dialysText;
    // This table depends on the dialysis flag alone: text entered without a flag is not sent.
    if (smartData.dialys.length()>0)
    {
      hnode = insUpdChild(null, part, "LIV_DON_FU_UREMIA", "DIAL217", data_array, UremiCols);
      if (hnode != null) after.appendChild(hnode);
    }
  // LIV_DON_FU_DEATH: Information about death of the donor
    data_array = new String[3];
    // Slot 1 feeds DEATH_CAUSE_KNOWN and is always empty; for a new element insUpdChild skips
    // empty slots, so that column is never set here. The whole table depends on the dead flag, not
    // on the date or the code.
    data_array[0] = smartData.deaddate;
    data_array[1] = "";
    data_array[2] = smartData.deadICD10;
    if (smartData.dead.length()>0)
    {
      hnode = insUpdChild(null, part, "LIV_DON_FU_DEATH", "DEAD839", data_array, DeadCols);
      if (hnode != null) after.appendChild(hnode);
    }
  // complications, wound, intercurrent disease and urinary tract
    insUpdComplications(null,part,after);
    insUpdWound(null,part,after);
    insUpdDisease(null,part,after);
    insUpdUT(null,part,after);
  // positive and negative experience
    insUpdPosNegExp(null,part,after,"LIV_DON_FU_NR_EFFECTS");
    insUpdPosNegExp(null,part,after,"LIV_DON_FU_FR_EFFECTS");

  // send
    SOAPMessage message = GetScandiaAuth.makeSOAPMessage("setObject","");
    SOAPEnvelope envelope = GetScandiaAuth.makeEnvelopeHeader(message.getSOAPPart().getEnvelope(), userStr, pwStr, "");
    SOAPElement soapBodyElem = envelope.getBody().addChildElement("setObject","","http://scandiatransplant.org");
    SOAPElement objUpdate = soapBodyElem.addChildElement("objUpdate");
    objUpdate.addChildElement((SOAPElement)dg);
    message.saveChanges();
    // The response variable is reused for the setObject reply; the list response it held before is
    // no longer needed.
    response = connection.call(message, asmxStr);
    part = response.getSOAPPart();
    // A success element inside setObjectResult means the insert was accepted, and it should carry
    // the new follow-up row with its assigned number.
    Element elem = (Element)XPathFactory.newInstance().newXPath().evaluate("//*[local-name()='setObjectResult']/*[local-name()='success']", part.getDocumentElement(), XPathConstants.NODE);
    if (elem != null)
    {
      NodeList list = elem.getElementsByTagName(LDfupTableStr);
      // The number assigned by the service is stored as sc_row, together with the record's cc as
      // sc_cc and the user and time of the export, which links the record to the remote row for
      // later updates.
      pps = GetScandiaAuth.findAttribute("FOLLOW_UP_NUMBER",list);
      if (pps.length()>0)
      {
        String sndstr;

        sndstr = "update "+App.getDB()+".dbo.ldonor_uppfoljn set ";
        sndstr += "sc_row="+pps+",sc_cc="+smartData.cc+",sc_user='";
        sndstr += App.getFullUser() + "',sc_time=(select getdate())";
        sndstr += " where uid="+smartData.uid;
        sndstr = App.sendDatabase(sndstr);
        db.ERROR(sndstr, true, " updating follow-up record");
        return;
      }
    }
    // Reached when there is no success element or no number in it; decodeError shows whatever
    // error the reply carries.
    GetScandiaAuth.decodeError(response);
  }

// ********************************************************************************
  // update follow-up in Scandia
  private void updateScandia(SOAPMessage response, SOAPConnection connection)
                                        throws XPathExpressionException, SOAPException, IOException
  {
    // Edits the remote row and its child rows in place, from a response filtered on one follow-up
    // number. It sends a diffgram in which before holds the original rows and after holds the
    // changed ones, then stores the record's cc as sc_cc when the update is accepted.
    Element     dg, after, before, donor;
    Element     fullRestit, pain, glomFiltr, protUri, albUri, diabetes, dialys, dead;
    NodeList    complications, wound, disease, ut,
                            negexp, posexp;
    SOAPPart    updPart;


    // New nodes are created from the same SOAP part the remote rows came from, so originals and
    // new rows share one document.
    updPart = response.getSOAPPart();
    dg = updPart.createElementNS("urn:schemas-microsoft-com:xml-diffgram-v1","diffgr:diffgram");
    dg.setAttribute("xmlns:diffgr", "urn:schemas-microsoft-com:xml-diffgram-v1");
    dg.setAttribute("xmlns:msdata","urn:schemas-microsoft-com:xml-msdata");
    dg.setAttribute("isoFID",GetScandiaAuth.findFID(LDfupTableStr));

    after = (Element)dg.appendChild(updPart.createElementNS("http://scandiatransplant.org", "isoData"));
    before = (Element)dg.appendChild(updPart.createElementNS("urn:schemas-microsoft-com:xml-diffgram-v1","diffgr:before"));

    // get all other elements from Scandia - these will be updated as necessary
    donor = GetScandiaAuth.getNode(LDfupTableStr,updPart);
    // Single-row child tables come back as one element or null, which insUpdChild later takes as
    // "create new".
    fullRestit = GetScandiaAuth.getNode("LIV_DON_FU_FULL_RESTIT", updPart);
    pain = GetScandiaAuth.getNode("LIV_DON_FU_PAIN", updPart);
    glomFiltr = GetScandiaAuth.getNode("LIV_DON_FU_GLOM_FILTR", updPart);
    protUri = GetScandiaAuth.getNode("LIV_DON_FU_PROT_UREA", updPart);
    albUri = GetScandiaAuth.getNode("LIV_DON_FU_MICROALB_UREA", updPart);
    diabetes = GetScandiaAuth.getNode("LIV_DON_FU_DIABETES", updPart);
    dialys = GetScandiaAuth.getNode("LIV_DON_FU_UREMIA", updPart);
    dead = GetScandiaAuth.getNode("LIV_DON_FU_DEATH", updPart);

    // Multi-row child tables come back as lists, which the insUpd helpers search by code to decide
    // between updating and inserting.
    complications = GetScandiaAuth.getNodeList("LIV_DON_FU_COMPLIC", updPart);
    wound = GetScandiaAuth.getNodeList("LIV_DON_FU_WOUND", updPart);
    disease = GetScandiaAuth.getNodeList("LIV_DON_FU_DISEASE", updPart);
    ut = GetScandiaAuth.getNodeList("LIV_DON_FU_UT_DISEASE", updPart);

    negexp = GetScandiaAuth.getNodeList("LIV_DON_FU_NR_EFFECTS", updPart);
    posexp = GetScandiaAuth.getNodeList("LIV_DON_FU_FR_EFFECTS", updPart);

    // copy from Scandia to before as it is
    before.appendChild(donor.cloneNode(true));
    // The clones into before are taken before any attribute is changed, so before holds the remote
    // values. cloneNode(false) copies an element with its attributes but not its children, which
    // keeps each row flat; only the base row is copied deep.
    if (fullRestit != null) before.appendChild(fullRestit.cloneNode(false));
    if (pain != null) before.appendChild(pain.cloneNode(false));
    if (glomFiltr != null) before.appendChild(glomFiltr.cloneNode(false));
    if (protUri != null) before.appendChild(protUri.cloneNode(false));
    if (albUri != null) before.appendChild(albUri.cloneNode(false));
    if (diabetes != null) before.appendChild(diabetes.cloneNode(false));
    if (dialys != null) before.appendChild(dialys.cloneNode(false));
    if (dead != null) before.appendChild(dead.cloneNode(false));
    GetScandiaAuth.addNodeListToBefore(complications,before);
    GetScandiaAuth.addNodeListToBefore(wound,before);
    GetScandiaAuth.addNodeListToBefore(disease,before);
    GetScandiaAuth.addNodeListToBefore(ut,before);
    GetScandiaAuth.addNodeListToBefore(negexp,before);
    GetScandiaAuth.addNodeListToBefore(posexp,before);

  // LIV_DON_FOLLOW_UP
    GetScandiaAuth.updateAttrData(donor,"WEEKS_OUT_OF_WORK",smartData.sjskr);
    GetScandiaAuth.updateAttrData(donor,"ECONOMIC_LOSS",smartData.ekoloss);
    GetScandiaAuth.updateAttrData(donor,"COMPENSATION_COMMENTS",smartData.ekolossSpec);
    GetScandiaAuth.updateAttrData(donor,"LOST_TO_FOLLOW_UP",smartData.lost);
    GetScandiaAuth.updateAttrData(donor,"LOST_TO_FU_COMMENTS",smartData.lostSpec);
    GetScandiaAuth.updateAttrData(donor,"LATE_COMPLICATIONS",smartData.lateCompl);
    GetScandiaAuth.updateAttrData(donor,"INTERCURR_DISEASE",smartData.icDiseases);
    GetScandiaAuth.updateAttrData(donor,"BODY_WEIGHT",smartData.vikt);
    GetScandiaAuth.updateAttrData(donor,"SMOKING",smartData.tobak);
    GetScandiaAuth.updateAttrData(donor,"P_CHOLESTOROL",smartData.kolesterol);
    GetScandiaAuth.updateAttrData(donor,"P_TRIGLYCERIDES",smartData.TG);
    GetScandiaAuth.updateAttrData(donor,"P_HDL",smartData.HDL);
    GetScandiaAuth.updateAttrData(donor,"P_LDL",smartData.LDL);
    GetScandiaAuth.updateAttrData(donor,"ANTI_LIPID_DRUGS",smartData.lipDrugs);
    GetScandiaAuth.updateAttrData(donor,"SYSTOLIC_BLOOD_PRESSURE",smartData.systBltr);
    GetScandiaAuth.updateAttrData(donor,"DIASTOLIC_BLOOD_PRESSURE",smartData.diastBltr);
    GetScandiaAuth.updateAttrData(donor,"ANTI_HYPTERTENS_DRUGS",smartData.hDrugs);
    GetScandiaAuth.updateAttrData(donor,"CREATININE",smartData.krea);
    GetScandiaAuth.updateAttrData(donor,"CYSTATIN_C",smartData.cystC);
    GetScandiaAuth.updateAttrData(donor,"PROTEINURIA",smartData.protUri);
    GetScandiaAuth.updateAttrData(donor,"MICROALBUMINURIA",smartData.albUri);
    GetScandiaAuth.updateAttrData(donor,"DIABETES",smartData.diabetes);
    // The base row is marked modified whether or not any value actually changed.
    donor.setAttribute("diffgr:hasChanges","modified");

    // A shallow copy goes to after, so the remote child rows nested in the base row are not sent
    // twice; the changed children are appended separately.
    after.appendChild(donor.cloneNode(false));

  // LIV_DON_FU_FULL_RESTIT: full restitution
    data_array = new String[1];
    data_array[0] = smartData.fullRest;
    // An existing row is changed in place and marked modified, a missing one is created, and the
    // result is null when all slots are empty; in that case an existing row appears only in
    // before.
    fullRestit = insUpdChild(fullRestit, updPart, "LIV_DON_FU_FULL_RESTIT", "REST956", data_array, RestitCols);
    if (fullRestit != null) after.appendChild(fullRestit.cloneNode(false));

  // LIV_DON_FU_PAIN: Pain after discharge
    data_array = new String[2];
    data_array[0] = smartData.painDrugs;
    data_array[1] = smartData.painLocation;
    pain = insUpdChild(pain, updPart, "LIV_DON_FU_PAIN", "PAIN7712", data_array, PainCols);
    if (pain != null) after.appendChild(pain.cloneNode(false));

  // LIV_DON_FU_GLOM_FILTR: Glomerular Filtration rate
    data_array = new String[3];
    data_array[0] = smartData.Iohex;
    data_array[1] = smartData.CrEDTA;
    data_array[2] = smartData.KreaCl;
    glomFiltr = insUpdChild(glomFiltr, updPart, "LIV_DON_FU_GLOM_FILTR", "GFR354", data_array, GFRCols);
    if (glomFiltr != null) after.appendChild(glomFiltr.cloneNode(false));

  // LIV_DON_FU_PROT_UREA: Proteinuria and microalbuminuria
    data_array = new String[4];
	
		    // The four protein slots are filled first and then overwritten with the albumin
		    // values, so each call to insUpdChild must come right after its own fill.
		    data_array[0] = smartData.pUri1;
		    data_array[1] = smartData.pUri2;
		    data_array[2] = smartData.pUri3;
		    data_array[3] = smartData.pUri4;
    protUri = insUpdChild(protUri, updPart, "LIV_DON_FU_PROT_UREA", "PURI319", data_array, ProtUriCols);
    if (protUri != null) after.appendChild(protUri.cloneNode(false));
		    data_array[0] = smartData.albUri1;
		    data_array[1] = smartData.albUri2;
		    data_array[2] = smartData.albUri3;
		    data_array[3] = smartData.albUri4;
    albUri = insUpdChild(albUri, updPart, "LIV_DON_FU_MICROALB_UREA", "AURI713", data_array, AlbUriCols);
    if (albUri != null) after.appendChild(albUri.cloneNode(false));

  // LIV_DON_FU_DIABETES: Glucose metabolism
    data_array = new String[3];
    data_array[0] = smartData.diabYear;
    data_array[1] = smartData.diabComm;
    data_array[2] = smartData.diabBeh;
    diabetes = insUpdChild(diabetes, updPart, "LIV_DON_FU_DIABETES", "DIAB243", data_array, DiabCols);
    if (diabetes != null) after.appendChild(diabetes.cloneNode(false));

  // LIV_DON_FU_UREMIA: Uremia after donation
    data_array = new String[2];
    data_array[0] = smartData.dialys;
    data_array[1] = smartData.dialysText;
    dialys = insUpdChild(dialys, updPart, "LIV_DON_FU_UREMIA", "DIAL217", data_array, UremiCols);
    if (dialys != null) after.appendChild(dialys.cloneNode(false));

  // LIV_DON_FU_DEATH: Information about death of the donor
    data_array = new String[3];
    data_array[0] = smartData.deaddate;
    // DEATH_CAUSE_KNOWN is given an empty value; on an existing row insUpdChild passes even empty
    // values to updateAttrData.
    data_array[1] = "";
    data_array[2] = smartData.deadICD10; 
    dead = insUpdChild(dead, updPart, "LIV_DON_FU_DEATH", "DEAD839", data_array, DeadCols);
    if (dead != null) after.appendChild(dead.cloneNode(false));

    // complications, wound, intercurrent disease and urinary tract
    insUpdComplications(complications,updPart,after);
    insUpdWound(wound,updPart,after);
    insUpdDisease(disease,updPart,after);
    insUpdUT(ut,updPart,after);

  // positive and negative experience
    insUpdPosNegExp(negexp,updPart,after,"LIV_DON_FU_NR_EFFECTS");
    insUpdPosNegExp(posexp,updPart,after,"LIV_DON_FU_FR_EFFECTS");

    SOAPMessage message = GetScandiaAuth.makeSOAPMessage("setObject","");
    SOAPEnvelope envelope = GetScandiaAuth.makeEnvelopeHeader(message.getSOAPPart().getEnvelope(), userStr, pwStr, "");
    SOAPElement soapBodyElem = envelope.getBody().addChildElement("setObject","","http://scandiatransplant.org");
    SOAPElement objUpdate = soapBodyElem.addChildElement("objUpdate");
    objUpdate.addChildElement((SOAPElement)dg);
    message.saveChanges();
    response = connection.call(message, asmxStr);
    // On an error the local record is left unchanged; on success only sc_cc is updated, because
    // sc_row already links the two rows.
    if (GetScandiaAuth.decodeError(response)) return;
    String s;

      s = "update "+App.getDB()+".dbo.ldonor_uppfoljn set ";
      s += "sc_cc="+smartData.cc+" where uid="+smartData.uid;
      s = App.sendDatabase(s);
      db.ERROR(s, true, " updating follow-up record");
  }
// ********************************************************************************
  // insert conditionally depending if something is entered for one or more in the data_array
  // if so create element in part with childtable and tbIdstr and insert data
  // if an element is passed - update this with data
  private Element insUpdChild(Element elem, SOAPPart part, String chTable, String tbIdStr, String[] data, String[] cols)
  {
    // Nothing is created or changed when every slot is empty, and the caller takes null to mean
    // "append nothing to after".
    if (!GetScandiaAuth.anyData(data)) return(null);
    if (elem == null)
    {
      // A new element is built with the given table and id string for this donor; only non-empty
      // slots become attributes, so the service receives no empty columns.
      elem = GetScandiaAuth.makeElementToInsert(part,chTable,tbIdStr,smartData.donorno);
      for (int i = 0; i < data.length; i++)
          if (data[i].length()>0) GetScandiaAuth.insertAttrData(elem,cols[i],data[i]);
      return(elem);
    }
    else
    {
      // An existing element is marked modified and every column is passed to updateAttrData,
      // including empty ones, so the remote values are brought into line with the local record.
      elem.setAttribute("diffgr:hasChanges","modified");
      for (int i = 0; i < data.length; i++)
          GetScandiaAuth.updateAttrData(elem,cols[i],data[i]);
    }
    return(elem);
  }
  // LIV_DON_FU_COMPLIC: late complications
  private void insUpdComplications(NodeList list, SOAPPart part, Element after)
  {
    // Sends one complication row for each position marked in complTyp, taking the diagnosis code
    // and text for position i from the labelled parts of complSpec.
    String[]  ndata;
    String    icd,txt;
    Element   elem;
    int       i;

    // An empty flag string is treated as five N flags, so the loop sends nothing rather than
    // failing.
    if (smartData.complTyp.length() == 0) smartData.complTyp = "NNNNN";
    for (i = 0; i < smartData.complTyp.length(); i++)
    {
      if (smartData.complTyp.charAt(i) == 'N') continue;
      // The remote row with the same code, if any, is reused so that it gets updated instead of
      // duplicated.
      elem = GetScandiaAuth.findScandiaElement(list, compLabels[i], ComplCols[0]);
      // Positions are numbered from 1 in complSpec: position 1 (label UR) reads the parts labelled
      // L2ICD: and L2TXT:.
      icd = LD_yaswa.findLabel("L"+(i+1)+"ICD:", smartData.complSpec);
      txt = LD_yaswa.findLabel("L"+(i+1)+"TXT:", smartData.complSpec);
      // Position 0 (WC) takes its text from woundText instead, and never sends a diagnosis code.
      if (i == 0)
      {
          txt = smartData.woundText;
          icd = "";
      }
      // Text is cut to 255 characters and then trimmed; codes are cut to 5 characters, which
      // appear to be the limits of the remote columns.
      if (txt.length() > 255) txt = txt.substring(0,255).trim();
      if (icd.length() > 5) icd = icd.substring(0,5);
      ndata = new String[3];
      ndata[0] = compLabels[i];
      ndata[1] = icd;
      ndata[2] = txt;
      elem = insUpdChild(elem, part, "LIV_DON_FU_COMPLIC", "COMPL"+compLabels[i], ndata, ComplCols);
      if (elem != null) after.appendChild(elem.cloneNode(false));
    }
  }
  // positive and negative experience
  private void insUpdPosNegExp(NodeList list, SOAPPart part, Element after, String chTable)
  {
    // Sends one effect row for each of the first max positions whose local flag starts with 'Y',
    // using the matching free text from the record.
    String[]  ndata;
    String    spec[];
    Element   elem;
    int       i,max;

    // The NR table takes all four effect types and any other table only the first two, positive
    // and negative.
    max = chTable.equals("LIV_DON_FU_NR_EFFECTS") ? 4 : 2;
    spec = new String[4];
    spec[0] = smartData.POSEXPtext;
    spec[1] = smartData.NEGEXPtext;
    spec[2] = smartData.MENTEXPtext;
    spec[3] = smartData.PHYSEXPtext;
    for (i = 0; i < max; i++)
    {
      if (smartData.posnegExp[i].length()>0 && smartData.posnegExp[i].charAt(0) == 'Y')
      {
        elem = GetScandiaAuth.findScandiaElement(list, PosNegExpLabels[i], PosNegExpCols[0]);
        ndata = new String[2];
        ndata[0] = PosNegExpLabels[i];
        ndata[1] = spec[i];
        // max is part of the row id, so the same type gets different ids in the two tables:
        // "PNEXP_4PE" here and "PNEXP_2PE" in the FR table.
        elem = insUpdChild(elem, part, chTable, "PNEXP_"+max+PosNegExpLabels[i], ndata, PosNegExpCols);
        if (elem != null) after.appendChild(elem.cloneNode(false));
      }
    }
  }
  // LIV_DON_FU_WOUND: Wound complications material
  private void insUpdWound(NodeList list, SOAPPart part, Element after)
  {
    // Sends one wound row for each of the three types that is either flagged or has text.
    String[]  ndata, olddata;
    Element   elem;
    int       i;

    if (smartData.woundTyp.length() == 0) smartData.woundTyp = "NNN";
    olddata = new String[3];
    olddata[0] = smartData.w_herniaText;
    olddata[1] = smartData.w_lymfoText;
    olddata[2] = smartData.w_sensText;
    for (i = 0; i < smartData.woundTyp.length(); i++)
    {
      // A row is sent even when its flag is N if the old text field for that type is filled, so
      // text entered without a flag is not lost.
      if (smartData.woundTyp.charAt(i) == 'N'  && olddata[i].length() == 0) continue;
      elem = GetScandiaAuth.findScandiaElement(list, woundLabels[i], WoundCols[0]);
      ndata = new String[2];
      ndata[0] = woundLabels[i];
      ndata[1] = olddata[i];
      elem = insUpdChild(elem, part, "LIV_DON_FU_WOUND", "COMPL"+woundLabels[i], ndata, WoundCols);
      if (elem != null) after.appendChild(elem.cloneNode(false));
    }
  }
  // LIV_DON_FU_DISEASE: Intercurrent disease
  private void insUpdDisease(NodeList list, SOAPPart part, Element after)
  {
    // Sends one intercurrent-disease row for each flagged position; the code, when present, is put
    // in front of the text, because DiseaseCols has no code column.
    int i, x;
    String    icd,txt;
    String[]  ndata;
    Element   elem;

    if (smartData.icDisTyp.length() == 0) smartData.icDisTyp = "NNNNNNN";
    for (i = 0; i < smartData.icDisTyp.length(); i++)
    {
      if (smartData.icDisTyp.charAt(i) == 'N') continue;
      elem = GetScandiaAuth.findScandiaElement(list, diseaseLabels[i], DiseaseCols[0]);
      // Disease positions use labels 6 to 12 in icDisSpec: position 0 reads the parts labelled
      // L6ICD: and L6TXT:, and position 6 reads L12.
      x = 6 + i;
      icd = LD_yaswa.findLabel("L"+x+"ICD:", smartData.icDisSpec);
      txt = LD_yaswa.findLabel("L"+x+"TXT:", smartData.icDisSpec);
      // A code "ABC" with text "xyz" is sent as "ABC xyz".
      if (icd.length()>0) txt = icd + " " + txt; // if coded: prefix text with the code
      if (txt.length() > 255) txt = txt.substring(0,255).trim();
      ndata = new String[2];
      ndata[0] = diseaseLabels[i];
      ndata[1] = txt;
      elem = insUpdChild(elem, part, "LIV_DON_FU_DISEASE", "ICDIS"+diseaseLabels[i], ndata, DiseaseCols);
      if (elem != null) after.appendChild(elem.cloneNode(false));
    }
  }
  // LIV_DON_FU_UT_DISEASE: Urinary tract material
  private void insUpdUT(NodeList list, SOAPPart part, Element after)
  {
    // Sends one urinary-tract row for each flagged position, with a separate code column used only
    // for the last type.
    String[]  ndata;
    String    icd,txt;
    Element   elem;
    int       i;

    if (smartData.UTtyp.length() == 0) smartData.UTtyp = "NNNNNNN";
    for (i = 0; i < smartData.UTtyp.length(); i++)
    {
      if (smartData.UTtyp.charAt(i) == 'N') continue;
      elem = GetScandiaAuth.findScandiaElement(list, UTLabels[i], UTCols[0]);
      // Positions 0 to 6 read the parts labelled L0 to L6 from icDisSpec, the same string the
      // disease rows use.
      icd = LD_yaswa.findLabel("L"+i+"ICD:", smartData.icDisSpec);
      txt = LD_yaswa.findLabel("L"+i+"TXT:", smartData.icDisSpec);
      if (i == 6)
      {
        // Only the last type (OT) sends its code, with a dot after the third character: "ABCD"
        // becomes "ABC.D". Codes shorter than four characters are dropped.
        if ( icd.length()>=4) icd = icd.substring(0,3) + "." + icd.charAt(3); // put a dot after the third character of the code
        else icd = "";
      }
      else
      {
        // For every other type the code, if any, goes in front of the text and the code column is
        // sent empty.
        if (icd.length()>0) txt = icd + " " + txt; // if coded: prefix text with the code
        icd = "";
      }
      if (txt.length() > 255) txt = txt.substring(0,255).trim();
      ndata = new String[3];
      ndata[0] = UTLabels[i];
      ndata[1] = icd;
      ndata[2] = txt;
      elem = insUpdChild(elem, part, "LIV_DON_FU_UT_DISEASE", "UTDIS"+UTLabels[i], ndata, UTCols);
      if (elem != null) after.appendChild(elem.cloneNode(false));
    }
  }
// ********************************************************************************
  // createSOAPRequest
  private static SOAPMessage createSOAPRequest(String tabl, String idStr, String fupNo) throws Exception
  {
    // Builds a getDiffGram query for one table that filters on the donor number and, when fupNo is
    // not empty, also on the follow-up number. It relies on run() having set the shared
    // credentials.
    String        fidStr;

    fidStr = GetScandiaAuth.findFID(tabl);
    SOAPMessage message = GetScandiaAuth.makeSOAPMessage("getDiffGram","");
    SOAPEnvelope envelope = GetScandiaAuth.makeEnvelopeHeader(message.getSOAPPart().getEnvelope(), userStr, pwStr, "");
    SOAPElement bodyElement = envelope.getBody().addChildElement("getDiffGram", "", "http://scandiatransplant.org");
    SOAPElement objQuery = bodyElement.addChildElement("objQuery");
    SOAPElement livingDonors = objQuery.addChildElement(tabl);
    livingDonors.setAttribute("isoFID",fidStr);
    SOAPElement filt = livingDonors.addChildElement("filt");
    // Filters are child elements of the table element; a second filter element is added only for a
    // specific follow-up.
    filt.setAttribute("fld", "DONORNUMBER"); // condition for which to retrieve donor
    filt.setAttribute("val", idStr);
    filt.setAttribute("op", "=");
    filt.setAttribute("fld", "DONORNUMBER");
    if (fupNo.length() > 0)
    {
      filt = livingDonors.addChildElement("filt");
      filt.setAttribute("op", "=");
      filt.setAttribute("fld", "FOLLOW_UP_NUMBER");
      filt.setAttribute("val",fupNo);
      filt.setAttribute("op", "=");
    }
    livingDonors.addChildElement("inclRefs");
    // Start record, item limit and recursion are always sent with these fixed values; the
    // recursion flag goes with inclRefs on the table.
    bodyElement.addChildElement("startRec").addTextNode("0");
    bodyElement.addChildElement("maxItems").addTextNode("0");
    bodyElement.addChildElement("recurse").addTextNode("true");
    message.saveChanges();
    return message;
  }
// ********************************************************************************
// copy Scandia values missing in iSMaRT but do not synchronise
  private void updateSmart(SOAPConnection connection) throws Exception
  {
    // Offers to import every remote follow-up that has no local match; uses scArray, so a list
    // response must have been parsed first.
    String    s,d,n;
    int       i,j;
    boolean   f;

    for (i = 0; i < scArray.size(); i++)
    {
      d = rasDB.removeNonNumbers(scArray.get(i).date);
      n = scArray.get(i).no;
      f = false;
      for (j = 0; j < smartData.fupList.size(); j++)
      {
        s = rasDB.removeNonNumbers(smartData.fupList.get(j).date);
        // A local follow-up matches only when both the digits of its date and its follow-up number
        // are equal, so a same-date row with another number is still offered.
        if (s.equals(d) && smartData.fupList.get(j).no.equals(n)) f = true;
      }
      if (!f)
      {
        me.toggle();
        // The wait box is toggled off for the question and on again on both answers; on Yes the
        // row is fetched and inserted before the next remote row is checked.
        if (JOptionPane.showConfirmDialog(null, getText(105) + db.formatDate(d, 1) + getText(106), "",
            JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
        {
          me.toggle();
          copyScandiaToSmart(n,connection);
        }
        else
          me.toggle();
      }
    }
  }
  // create SQL message to add follow-up data to iSMaRT
  private void copyScandiaToSmart(String scCol, SOAPConnection connection) throws Exception
  {
    // Fetches one remote follow-up by number, converts it with fillRecordFromScandia and inserts
    // it locally as a new ldonor_view3 row and a new ldonor_uppfoljn row, both sent in one batch.
    SOAPMessage       request, response;
    LdFupRecord    scData;
    String            b_cols, b_vals, v3_cols, v3_vals, sndstr;

    request = createSOAPRequest(LDfupTableStr, smartData.donorno, scCol);
    response = connection.call (request, asmxStr);
    // When the fetch fails, decodeError reports it and nothing is inserted.
    if (GetScandiaAuth.decodeError(response)) return;
    scData = fillRecordFromScandia(response);
  // iSMaRT base data
    b_cols = "id,date,sc_import,cc,sc_cc,view3";
    // The base row is marked as imported, with cc and sc_cc both 1. Its view3 column takes
    // scope_identity(), which only works because the view3 insert runs first in the same batch.
    b_vals = smartData.id+",'"+scData.date+"','J',1,1,"+"(select scope_identity())";

  // iSMaRT view3 data
    v3_cols = "id,date,sc_import,typ";
    // The view3 row shares the patient id and date and is typed 'U'.
    v3_vals = smartData.id+",'"+scData.date+"','J','U'";

  // late complications & sc_row
    if (containsData(scData.lateCompl))
    {
      b_cols += ",lateCompl";
      b_vals += ","+scData.lateCompl;
    }
    if (containsData(scData.sc_row))
    {
      b_cols += ",sc_row";
      b_vals += ","+scData.sc_row;
    }

    if (containsData(scData.sjskr))
    {
      b_cols += ",sjskr";
      b_vals += ","+scData.sjskr;
    }

    if (containsData(scData.ekoloss))
    {
      b_cols += ",ekoloss";
      b_vals += ","+scData.ekoloss;
    }

    if (containsData(scData.lost))
    {
      b_cols += ",lost";
      b_vals += ","+scData.lost;
    }

    if (containsData(scData.lostSpec))
    {
      b_cols += ",lostSpec";
      // Free text is passed through db.adjustMacString and has its single quotes doubled before
      // quoting, so O'Brien becomes 'O''Brien'.
      b_vals += ",'"+db.adjustMacString(scData.lostSpec).replace("'", "''")+"'";
    }

    if (containsData(scData.icDiseases))
    {
      b_cols += ",icDis";
      b_vals += ","+scData.icDiseases;
    }

  // near health
    if (containsData(scData.vikt))
    {
      v3_cols += ",vikt";
      v3_vals += ","+scData.vikt;
    }

    if (containsData(scData.kolesterol))
    {
      v3_cols += ",kol";
      v3_vals += ","+scData.kolesterol;
    }

    if (containsData(scData.TG))
    {
      v3_cols += ",tg";
      v3_vals += ","+scData.TG;
    }

    if (containsData(scData.HDL))
    {
      v3_cols += ",hdl";
      v3_vals += ","+scData.HDL;
    }

    if (containsData(scData.LDL))
    {
      v3_cols += ",ldl";
      v3_vals += ","+scData.LDL;
    }

    if (containsData(scData.lipDrugs))
    {
      v3_cols += ",lipdrugs";
      v3_vals += ","+scData.lipDrugs;
    }

    if (containsData(scData.tobak))
    {
      v3_cols += ",tobak";
      v3_vals += ","+scData.tobak;
    }

    if (containsData(scData.systBltr))
    {
      v3_cols += ",systol";
      v3_vals += ","+scData.systBltr;
    }

    if (containsData(scData.diastBltr))
    {
      v3_cols += ",diast";
      v3_vals += ","+scData.diastBltr;
    }

    if (containsData(scData.hDrugs))
    {
      v3_cols += ",antihyp";
      v3_vals += ","+scData.hDrugs;
    }

    if (containsData(scData.krea))
    {
      v3_cols += ",krea";
      v3_vals += ","+scData.krea;
    }

    if (containsData(scData.cystC))
    {
      v3_cols += ",cystC";
      v3_vals += ","+scData.cystC;
    }

    if (containsData(scData.protUri))
    {
      v3_cols += ",proturi";
      v3_vals += ","+scData.protUri;
    }

    if (containsData(scData.albUri))
    {
      v3_cols += ",alburi";
      v3_vals += ","+scData.albUri;
    }

    if (containsData(scData.diabetes))
    {
      v3_cols += ",diab";
      v3_vals += ","+scData.diabetes;
    }

  // health
    if (containsData(scData.health))
    {
      b_cols += ",health";
      b_vals += ","+scData.health;
    }

    // Dates and flag strings are raw text, so they are quoted here.
    if (containsData(scData.fullRest))
    {
      b_cols += ",rest_date";
      b_vals += ",'"+scData.fullRest+"'";
    }

    if (containsData(scData.pain))
    {
      b_cols += ",pain";
      b_vals += ","+scData.pain;
    }

    if (containsData(scData.painDrugs))
    {
      b_cols += ",analg";
      b_vals += ","+scData.painDrugs;
    }

    if (containsData(scData.painLocation))
    {
      b_cols += ",analg_loc";
      b_vals += ",'"+scData.painLocation.replace("'", "''")+"'";
    }

  // GFR
    if (containsData(scData.GFR))
    {
      // The clearance value and its method number always go in together, as fillRecordFromScandia
      // sets both.
      v3_cols += ",GFR,GFRmetod";
      v3_vals += ","+scData.GFR+","+scData.GFRmetod;
    }
    if (containsData(scData.pUriSpec))
    {
      v3_cols += ",proturi_spec";
      v3_vals += ",'"+scData.pUriSpec+"'";
    }
    if (containsData(scData.pUri1))
    {
      v3_cols += ",proturi_1";
      v3_vals += ","+scData.pUri1;
    }
    if (containsData(scData.pUri2))
    {
      v3_cols += ",proturi_2";
      v3_vals += ","+scData.pUri2;
    }
    if (containsData(scData.pUri3))
    {
      v3_cols += ",proturi_3";
      v3_vals += ","+scData.pUri3;
    }
    if (containsData(scData.pUri4))
    {
      v3_cols += ",proturi_4";
      v3_vals += ","+scData.pUri4;
    }
    if (containsData(scData.albUriSpec))
    {
      v3_cols += ",alburi_spec";
      v3_vals += ",'"+scData.albUriSpec+"'";
    }
    if (containsData(scData.albUri1))
    {
      v3_cols += ",alburi_1";
      v3_vals += ","+scData.albUri1;
    }
    if (containsData(scData.albUri2))
    {
      v3_cols += ",alburi_2";
      v3_vals += ","+scData.albUri2;
    }
    if (containsData(scData.albUri3))
    {
      v3_cols += ",alburi_3";
      v3_vals += ","+scData.albUri3;
    }
    if (containsData(scData.albUri4))
    {
      v3_cols += ",alburi_4";
      v3_vals += ","+scData.albUri4;
    }
    if (containsData(scData.diabYear))
    {
      v3_cols += ",diab_ar";
      v3_vals += ","+scData.diabYear;
    }

    if (containsData(scData.diabBeh))
    {
      v3_cols += ",diab_beh";
      v3_vals += ","+scData.diabBeh;
    }

    if (containsData(scData.diabComm))
    {
      v3_cols += ",specDiab";
      v3_vals += ",'"+scData.diabComm.replace("'", "''")+"'";
    }

  // dialysis & death
    if (containsData(scData.dialys))
    {
      b_cols += ",dialys";
      b_vals += ",'"+scData.dialys+"'";
    }

    if (containsData(scData.dead))
    {
      b_cols += ",dead";
      b_vals += ","+scData.dead;
    }

    if (containsData(scData.deaddate))
    {
      b_cols += ",deaddate";
      b_vals += ",'"+scData.deaddate+"'";
    }

    if (containsData(scData.deadICD10))
    {
      b_cols += ",dead_spec";
      b_vals += ",'"+scData.deadICD10+"'";
    }

    if (containsData(scData.complTyp))
    {
      b_cols += ",complTyp";
      b_vals += ",'"+scData.complTyp+"'";
    }
    if (containsData(scData.woundTyp))
    {
      b_cols += ",woundTyp";
      b_vals += ",'"+scData.woundTyp+"'";
    }
    if (containsData(scData.icDisTyp))
    {
      b_cols += ",icDisTyp";
      b_vals += ",'"+scData.icDisTyp+"'";
    }
    if (containsData(scData.UTtyp))
    {
      b_cols += ",UTDisTyp";
      b_vals += ",'"+scData.UTtyp+"'";
    }
  // positive negative experience
    if (containsData(scData.posnegExp[0]) && scData.posnegExp[0].equals("J"))
    {
      b_cols += ",posExp";
      b_vals += ",'J'";
    }
    if (containsData(scData.posnegExp[1]) && scData.posnegExp[1].equals("J"))
    {
      b_cols += ",negExp";
      b_vals += ",'J'";
    }
    if (containsData(scData.posnegExp[2]) && scData.posnegExp[2].equals("J"))
    {
      b_cols += ",redMent";
      b_vals += ",'J'";
    }
    if (containsData(scData.posnegExp[3]) && scData.posnegExp[3].equals("J"))
    {
      b_cols += ",redPhys";
      b_vals += ",'J'";
    }
  // text data
    if (containsData(scData.dataSpec))
    {
      b_cols += ",data_spec";
      b_vals += ",'"+scData.dataSpec.replace("'", "''")+"'";
    }
    if (containsData(scData.complSpec))
    {
      b_cols += ",latecompl_spec";
      b_vals += ",'"+scData.complSpec.replace("'", "''")+"'";
    }
    if (containsData(scData.icDisSpec))
    {
      b_cols += ",icdis_spec";
      b_vals += ",'"+scData.icDisSpec.replace("'", "''")+"'";
    }

    // The view3 insert must come before the follow-up insert, because the follow-up row reads its
    // identity through scope_identity().
    sndstr = "set nocount off;";
    sndstr += "insert into "+App.getDB()+".dbo.ldonor_view3 (";
    sndstr += v3_cols + ") values (" + v3_vals + ")" + ';';
    sndstr += "insert into "+App.getDB()+".dbo.ldonor_uppfoljn (";
    sndstr += b_cols + ") values (" + b_vals + ")" + ';';
    sndstr = App.sendDatabase(sndstr);
    // Any error text returned by the batch is handled by db.gotERROR; on failure no row is
    // retried.
    db.gotERROR(sndstr);
  }

  /**
   * Null and empty both count as no data; the word "null" set by fillRecordFromScandia counts as
   * data and is appended as an SQL literal.
   */
  private boolean containsData(String s) { return (s != null && s.length() != 0); }

  /**
   * Converts one remote follow-up response into a new LdFupRecord. Remote codes become local codes
   * or ready-made SQL literals, and child rows become flag strings plus labelled text in dataSpec,
   * complSpec and icDisSpec. Fields whose table or attribute is missing stay as the record's
   * defaults.
   */
  public LdFupRecord fillRecordFromScandia(SOAPMessage response) throws XPathExpressionException
  {
    Element     elem;
    NodeList    list;
    Element     basTable,restitTable,painTable,gfrTable,proturiTable,alburiTable,diabetesTable,uremiTable,deadTable,
                            complTable,wdcompltbl,disTable,utTable;
    Attr        de;
    int         z,i;
    LdFupRecord  scData;
    String      s,ps,icd,txt,specPhysEffect,specMentEffect,specNegEffect,specPosEffect,
                ekolossSpec, complSpec, icDisSpec, dataSpec;
    StringBuffer buf;

  // open the diffgram node for child tables
    scData = new LdFupRecord();
    // The diffgram is found by local name, so any namespace prefix works; child tables are
    // searched beneath it.
    elem = (Element)XPathFactory.newInstance().newXPath().evaluate("//*[local-name()='diffgram']", response.getSOAPPart().getDocumentElement(),XPathConstants.NODE);

  // fill from LIV_DON_FOLLOW_UP
    list = elem.getElementsByTagName(LDfupTableStr);
    // With no follow-up row, an empty record is returned and copyScandiaToSmart inserts little
    // more than the id, date and markers.
    if (list.getLength() == 0) return(scData);

    basTable = (Element)list.item(0);
    de = basTable.getAttributeNode("DATE_OF_CONSULTATION");
    // The date part before 'T' is kept, as in arrayFromResponse.
    scData.date = de.getNodeValue();
    z = scData.date.indexOf('T');
    if (z > 0) scData.date = scData.date.substring(0,z);

    de = basTable.getAttributeNode("FOLLOW_UP_NUMBER");
    scData.sc_row = de.getNodeValue();

    // NE becomes 'U', a value starting with Y becomes 'J' and one starting with N becomes 'N'; any
    // other value passes through unchanged and unquoted.
    ps = GetScandiaAuth.getScandiaValue(basTable, "LATE_COMPLICATIONS"); // "Y,N"
    if (ps != null)
    {
      if (ps.equals("NE")) ps = "'U'";
      else if (ps.length() > 0)
      {
        if (ps.charAt(0) == 'Y') ps = "'J'";
        else if (ps.charAt(0) == 'N') ps = "'N'";
      }
      scData.lateCompl = ps;
    }

    scData.sjskr = GetScandiaAuth.getScandiaValue(basTable, "WEEKS_OUT_OF_WORK"); // number
    scData.ekoloss = GetScandiaAuth.getScandiaValue(basTable, "ECONOMIC_LOSS"); // "Y,N"
    // The first letter chooses the local value: N gives 'N', T gives 'W', Y gives 'J', and
    // anything else gives the literal null.
    if (scData.ekoloss != null)
    {
      switch(scData.ekoloss.charAt(0))
      {
        case 'N':
          scData.ekoloss = "'N'";
          break;
        case 'T': // "temporary"
          scData.ekoloss = "'W'";
          break;
        case 'Y':
          scData.ekoloss = "'J'";
          break;
        default:
          scData.ekoloss = "null"; // default
          break;
      }
    }
    ekolossSpec = GetScandiaAuth.getScandiaValue(basTable, "COMPENSATION_COMMENTS");
    scData.lost = GetScandiaAuth.getScandiaValue(basTable, "LOST_TO_FOLLOW_UP");
    // Only a value starting with X counts as lost, which becomes 'J'; a missing or other value
    // becomes the literal null.
    if (scData.lost == null || scData.lost.length() == 0 || scData.lost.charAt(0) != 'X')
                scData.lost = "null";
    else
                scData.lost = "'J'";
    // A missing comment becomes the word null, which containsData treats as data, so
    // copyScandiaToSmart quotes it as text.
    scData.lostSpec = GetScandiaAuth.getScandiaValue(basTable, "LOST_TO_FU_COMMENTS"); // strt(100)
    if (scData.lostSpec == null || scData.lostSpec.length() == 0)
                scData.lostSpec = "null";

    // Mapped like LATE_COMPLICATIONS: NE gives 'U', Y gives 'J', N gives 'N'.
    scData.icDiseases = GetScandiaAuth.getScandiaValue(basTable, "INTERCURR_DISEASE"); // Y,N
    if (scData.icDiseases != null)
    {
      if (scData.icDiseases.equals("NE")) scData.icDiseases = "'U'";
      else if (scData.icDiseases.length() > 0)
      {
        if (scData.icDiseases.charAt(0) == 'Y') scData.icDiseases = "'J'";
        else if (scData.icDiseases.charAt(0) == 'N') scData.icDiseases = "'N'";
      }
    }

    scData.vikt = GetScandiaAuth.getScandiaValue(basTable, "BODY_WEIGHT");
    // The numeric measurements go through removeNonNumbersKeepKommaToPunkt; the blood pressures,
    // creatinine and cystatin C below are taken unchanged.
    if (scData.vikt != null) scData.vikt = rasDB.removeNonNumbersKeepKommaToPunkt(scData.vikt);
    scData.kolesterol = GetScandiaAuth.getScandiaValue(basTable, "P_CHOLESTOROL");
    if (scData.kolesterol != null)
        scData.kolesterol = rasDB.removeNonNumbersKeepKommaToPunkt(scData.kolesterol);
    scData.TG = GetScandiaAuth.getScandiaValue(basTable, "P_TRIGLYCERIDES");
    if (scData.TG != null)
        scData.TG = rasDB.removeNonNumbersKeepKommaToPunkt(scData.TG);
    scData.HDL = GetScandiaAuth.getScandiaValue(basTable, "P_HDL");
    if (scData.HDL != null)
        scData.HDL = rasDB.removeNonNumbersKeepKommaToPunkt(scData.HDL);
    scData.LDL = GetScandiaAuth.getScandiaValue(basTable, "P_LDL");
    if (scData.LDL != null)
        scData.LDL = rasDB.removeNonNumbersKeepKommaToPunkt(scData.LDL);
    scData.lipDrugs = GetScandiaAuth.getScandiaValue(basTable, "ANTI_LIPID_DRUGS"); // Y, N
    scData.tobak = GetScandiaAuth.getScandiaValue(basTable, "SMOKING"); // N (No), PR (Previous), AP (Active, presently)
    // Smoking codes become local numbers: N gives 1, PR gives 2 and AP gives 3; any other code
    // passes through.
    if (scData.tobak != null)
    {
      if (scData.tobak.equals("AP")) scData.tobak = "3";
      else if (scData.tobak.equals("N")) scData.tobak = "1";
      else if (scData.tobak.equals("PR")) scData.tobak = "2";
    }
    scData.systBltr = GetScandiaAuth.getScandiaValue(basTable, "SYSTOLIC_BLOOD_PRESSURE");
    scData.diastBltr = GetScandiaAuth.getScandiaValue(basTable, "DIASTOLIC_BLOOD_PRESSURE");
    scData.hDrugs = GetScandiaAuth.getScandiaValue(basTable, "ANTI_HYPTERTENS_DRUGS"); // Y, N
    scData.krea = GetScandiaAuth.getScandiaValue(basTable, "CREATININE");
    scData.cystC = GetScandiaAuth.getScandiaValue(basTable, "CYSTATIN_C");
    scData.protUri = GetScandiaAuth.getScandiaValue(basTable, "PROTEINURIA"); // null, ANY, NE, N, Y
    // For proteinuria NE becomes null, while for albuminuria NE becomes 'U'; empty becomes null
    // for both.
    if (scData.protUri != null)
    {
      if (scData.protUri.length() == 0) scData.protUri = "null";
      else if (scData.protUri.equals("NE") ) scData.protUri = "null";
      else if (scData.protUri.equals("N") ) scData.protUri = "'N'";
      else if (scData.protUri.equals("Y") ) scData.protUri = "'J'";
    }
    scData.albUri = GetScandiaAuth.getScandiaValue(basTable, "MICROALBUMINURIA"); // null, ANY, NE, N, Y
    if (scData.albUri != null)
    {
      if (scData.albUri.length() == 0) scData.albUri = "null";
      else if (scData.albUri.equals("NE") ) scData.albUri = "'U'";
      else if (scData.albUri.equals("N") ) scData.albUri = "'N'";
      else if (scData.albUri.equals("Y") ) scData.albUri = "'J'";
    }
    scData.diabetes = GetScandiaAuth.getScandiaValue(basTable, "DIABETES");
    if (scData.diabetes != null)
    {
      if (scData.diabetes.length() == 0) scData.diabetes = "null";
      else if (scData.diabetes.equals("NE") ) scData.diabetes = "null";
      else if (scData.diabetes.equals("N") ) scData.diabetes = "'N'";
      else if (scData.diabetes.equals("Y") ) scData.diabetes = "'J'";
    }
    // Health starts as 'N' and becomes 'J' once pain data or a mental or physical effect is found
    // below.
    scData.health = "'N'"; // default is no complaints, will be overwritten

  // LIV_DON_FU_FULL_RESTIT
    list = elem.getElementsByTagName("LIV_DON_FU_FULL_RESTIT");
    if (list != null && list.getLength()>0)
    {
      restitTable = (Element)list.item(0);
      scData.fullRest = GetScandiaAuth.getScandiaValue(restitTable, "DATE_OF_RESTITUTION");
      if (scData.fullRest != null)
      {
        z = scData.fullRest.indexOf('T');
        if (z > 0) scData.fullRest = scData.fullRest.substring(0,z);
      }
    }
  //LIV_DON_FU_PAIN
    list = elem.getElementsByTagName("LIV_DON_FU_PAIN");
    if (list != null && list.getLength()>0)
    {
      painTable = (Element)list.item(0);
      // Analgesic codes ED, SP and SN become 1, 2 and 3. Any pain attribute at all marks both pain
      // and health as 'J'.
      scData.painDrugs = GetScandiaAuth.getScandiaValue(painTable, "ANALGESIC_DRUGS"); // ED, SP, SN
      if (scData.painDrugs != null)
      {
        if (scData.painDrugs.equals("ED")) scData.painDrugs = "1";
        else if (scData.painDrugs.equals("SP")) scData.painDrugs = "2";
        else if (scData.painDrugs.equals("SN")) scData.painDrugs = "3";
        scData.health = "'J'";
        scData.pain = "'J'";
      }
      scData.painLocation = GetScandiaAuth.getScandiaValue(painTable, "PAIN_LOCATION");
      // The pain location is cut to 32 characters to fit the local column.
      if (scData.painLocation != null)
      {
        // limit to 32 characters
        if (scData.painLocation.length()>32) scData.painLocation = scData.painLocation.substring(0,32);
        scData.health = "'J'";
        scData.pain = "'J'";
      }
    }
  // LIV_DON_FU_GLOM_FILTR
    list = elem.getElementsByTagName("LIV_DON_FU_GLOM_FILTR");
    if (list != null && list.getLength()>0)
    {
      gfrTable = (Element)list.item(0);
      scData.Iohex = GetScandiaAuth.getScandiaValue(gfrTable, "IOHEXOL_CLEARANCE"); // float
      scData.CrEDTA = GetScandiaAuth.getScandiaValue(gfrTable, "CR_EDTA_CLEARANCE"); // float
      scData.KreaCl = GetScandiaAuth.getScandiaValue(gfrTable, "CREATININE_CLEARANCE"); // float
      // Only one clearance is kept, in order of priority: iohexol (method 1), then Cr-EDTA (2),
      // then creatinine clearance (3).
      if (scData.Iohex != null)
      {
        scData.GFR = scData.Iohex;
        scData.GFRmetod = "1";
      }
      else if (scData.CrEDTA != null)
      {
        scData.GFR = scData.CrEDTA;
        scData.GFRmetod = "2";
      }
      else if (scData.KreaCl != null)
      {
        scData.GFR = scData.KreaCl;
        scData.GFRmetod = "3";
      }
    }
  // LIV_DON_FU_PROT_UREA
    list = elem.getElementsByTagName("LIV_DON_FU_PROT_UREA");
    if (list != null && list.getLength()>0)
    {
      proturiTable = (Element)list.item(0);
      // pUriSpec gets one J or N for each of the four methods in column order, so only the first
      // and third present gives "JNJN"; albUriSpec below follows the same pattern.
      scData.pUriSpec = "";
      scData.pUri1 = GetScandiaAuth.getScandiaValue(proturiTable, "PU_MICT_STICKS"); // ANY, NE, field
      scData.pUriSpec += scData.pUri1 == null ? 'N' : 'J';
      scData.pUri2 = GetScandiaAuth.getScandiaValue(proturiTable, "PU_PROTEIN_ASSAY"); // ANY, NE, field
      scData.pUriSpec += scData.pUri2 == null ? 'N' : 'J';
      scData.pUri3 = GetScandiaAuth.getScandiaValue(proturiTable, "PU_MICT_ALB_CREAT_ASSAY"); // ANY, NE, field
      scData.pUriSpec += scData.pUri3 == null ? 'N' : 'J';
      scData.pUri4 = GetScandiaAuth.getScandiaValue(proturiTable, "PU_MICT_PROTEIN_ASSAY"); // ANY, NE, field
      scData.pUriSpec += scData.pUri4 == null ? 'N' : 'J';
    }
  // LIV_DON_FU_MICROALB_UREA
    list = elem.getElementsByTagName("LIV_DON_FU_MICROALB_UREA");
    if (list != null && list.getLength()>0)
    {
      alburiTable = (Element)list.item(0);
      scData.albUriSpec = "";
      scData.albUri1 = GetScandiaAuth.getScandiaValue(alburiTable, "MU_MICT_STICKS"); // ANY, NE, field
      scData.albUriSpec += scData.albUri1 == null ? 'N' : 'J';
      scData.albUri2 = GetScandiaAuth.getScandiaValue(alburiTable, "MU_ALBUMIN_ASSAY"); // ANY, NE, field
      scData.albUriSpec += scData.albUri2 == null ? 'N' : 'J';
      scData.albUri3 = GetScandiaAuth.getScandiaValue(alburiTable, "MU_MICT_ALB_CREAT_ASSAY"); // ANY, NE, field
      scData.albUriSpec += scData.albUri3 == null ? 'N' : 'J';
      scData.albUri4 = GetScandiaAuth.getScandiaValue(alburiTable, "MU_MICT_ALBUMIN_ASSAY"); // ANY, NE, field
      scData.albUriSpec += scData.albUri4 == null ? 'N' : 'J';
    }
  // LIV_DON_FU_DIABETES
    list = elem.getElementsByTagName("LIV_DON_FU_DIABETES");
    if (list != null && list.getLength()>0)
    {
      diabetesTable = (Element)list.item(0);
      scData.diabYear = GetScandiaAuth.getScandiaValue(diabetesTable, "DIAB_DIAGN_YEAR"); // date
      scData.diabComm = GetScandiaAuth.getScandiaValue(diabetesTable, "DIAB_DIAGN_CRITERIA"); // strt(100)
      scData.diabBeh = GetScandiaAuth.getScandiaValue(diabetesTable, "DIAB_TREATMENT"); // codes
      // Only the first four characters of the diagnosis date are kept as the year; the criteria
      // text is cut to 128 characters.
      if (scData.diabYear != null && scData.diabYear.length() > 4)
        scData.diabYear = scData.diabYear.substring(0, 4); // only save 4 digits for year
      if (scData.diabComm != null && scData.diabComm.length() > 128)
        scData.diabComm = scData.diabComm.substring(0, 128); // shorten comment to 128 characters
      if (scData.diabBeh != null) // N, DI, PD, IN
      {
        if (scData.diabBeh.equals("N")) scData.diabBeh = "1";
        else if (scData.diabBeh.equals("DI")) scData.diabBeh = "2";
        else if (scData.diabBeh.equals("PD")) scData.diabBeh = "3";
        else if (scData.diabBeh.equals("IN")) scData.diabBeh = "4";
      }
    }
  // LIV_DON_FU_UREMIA
    list = elem.getElementsByTagName("LIV_DON_FU_UREMIA");
    if (list != null && list.getLength()>0)
    {
      uremiTable = (Element)list.item(0);
      scData.dialys = GetScandiaAuth.getScandiaValue(uremiTable, "DIALYSIS"); // Y/N
      scData.dialysText = GetScandiaAuth.getScandiaValue(uremiTable, "DISEASE_TYPE"); // Strt(100)
      // Only a dialysis value starting with Y is changed, to J; any other value is kept as it
      // came.
      if (scData.dialys != null && scData.dialys.length() > 0 && scData.dialys.charAt(0) == 'Y') scData.dialys = "J";
    }
  // LIV_DON_FU_DEATH
    list = elem.getElementsByTagName("LIV_DON_FU_DEATH");
    if (list != null && list.getLength()>0)
    {
      deadTable = (Element)list.item(0);
      scData.deaddate = GetScandiaAuth.getScandiaValue(deadTable, "DEATH_DATE"); // optional
      // Either a death date or a cause code marks the donor as dead ('J').
      if (scData.deaddate != null)
      {
        z = scData.deaddate.indexOf('T');
        if (z > 0) scData.deaddate = scData.deaddate.substring(0,z);
        scData.dead = "'J'";
      }
      scData.deadICD10 = GetScandiaAuth.getScandiaValue(deadTable, "DEATH_CAUSE"); // DomainName ICD10
      if (scData.deadICD10 != null) // remove possible dot in ICD
      {
        // The first dot is removed and the code wrapped in a labelled part: "X12.3" becomes
        // "L0ICD:X123;".
        z = scData.deadICD10.indexOf('.');
        if (z > 0) scData.deadICD10 = scData.deadICD10.substring(0,z)+scData.deadICD10.substring(z+1);
        scData.deadICD10 = "L0ICD:"+scData.deadICD10+';';
        scData.dead = "'J'";
      }
    }
  // LIV_DON_FU_COMPLIC
    list = elem.getElementsByTagName("LIV_DON_FU_COMPLIC"); // max 5
    if (list != null && list.getLength()>0)
    {
      // Each known code sets its position in a five-character flag string in compLabels order;
      // several rows with the same code leave the text of the last one. Text goes to spec slots 0
      // to 4, and the OT code to slot 5.
      buf = new StringBuffer("NNNNN");
      for (i = 0; i < list.getLength(); i++)
      {
        complTable = (Element)list.item(i);
        s = GetScandiaAuth.getScandiaValue(complTable, "COMPLICATION_CODE"); // => compLabels
        icd = GetScandiaAuth.getScandiaValue(complTable, "DIAGNOSIS_CODE");
        txt = GetScandiaAuth.getScandiaValue(complTable, "COMMENTS");
        if (s.equals("WC"))
        {
          buf.setCharAt(0,'J');
          if (txt != null && txt.length()>0) scData.spec[0] = txt;
        }
        else if (s.equals("UR"))
        {
          buf.setCharAt(1,'J');
          if (txt != null && txt.length()>0) scData.spec[1] = txt;
        }
        else if (s.equals("RO"))
        {
          buf.setCharAt(2,'J');
          if (txt != null && txt.length()>0) scData.spec[2] = txt;
        }
        else if (s.equals("RA"))
        {
          buf.setCharAt(3,'J');
          if (txt != null && txt.length()>0) scData.spec[3] = txt;
        }
        else if (s.equals("OT"))
        {
          buf.setCharAt(4,'J');
          if (txt != null && txt.length()>0) scData.spec[4] = txt;
          if (icd != null && icd.length()>0) scData.spec[5] = icd;
        }
      }
      scData.complTyp = buf.toString();
    }
  // LIV_DON_FU_WOUND
    list = elem.getElementsByTagName("LIV_DON_FU_WOUND"); // max 3
    if (list != null && list.getLength()>0)
    {
      // Wound codes set positions in "NNN" in woundLabels order, and their text goes to the three
      // wound text fields.
      buf = new StringBuffer("NNN");
      for (i = 0; i < list.getLength(); i++)
      {
        wdcompltbl = (Element)list.item(i);
        s = GetScandiaAuth.getScandiaValue(wdcompltbl, "WOUND_CODE"); // => HP (Hernia), LY (Lymphocele), SD (Seroma/hematoma/wound pain/wound complication)
        txt = GetScandiaAuth.getScandiaValue(wdcompltbl, "COMMENTS");
        if (s.equals("HP"))
        {
          buf.setCharAt(0,'J');
          if (txt != null && txt.length()>0) scData.w_herniaText = txt;
        }
        else if (s.equals("LY"))
        {
          buf.setCharAt(1,'J');
          if (txt != null && txt.length()>0) scData.w_lymfoText = txt;
        }
        else if (s.equals("SD"))
        {
          buf.setCharAt(2,'J');
          if (txt != null && txt.length()>0) scData.w_sensText = txt;
        }
      }
      scData.woundTyp = buf.toString();
    }
  // LIV_DON_FU_DISEASE
    list = elem.getElementsByTagName("LIV_DON_FU_DISEASE"); // max 7
    if (list != null && list.getLength()>0)
    {
      // Disease codes set positions in a seven-character string in diseaseLabels order, and their
      // text goes to spec slots 6 to 12.
      buf = new StringBuffer("NNNNNNN");
      for (i = 0; i < list.getLength(); i++)
      {
        disTable = (Element)list.item(i);
        s = GetScandiaAuth.getScandiaValue(disTable, "DISEASE_CODE"); // => diseaseLabels: UT, CVD, PD, TE, OIFD, OIND, PR
        txt = GetScandiaAuth.getScandiaValue(disTable, "COMMENTS");
        if (s.equals("UT"))
        {
          buf.setCharAt(0,'J');
          if (txt != null && txt.length()>0) scData.spec[6] = txt;
        }
        else if (s.equals("CVD"))
        {
          buf.setCharAt(1,'J');
          if (txt != null && txt.length()>0) scData.spec[7] = txt;
        }
        else if (s.equals("PD"))
        {
          buf.setCharAt(2,'J');
          if (txt != null && txt.length()>0) scData.spec[8] = txt;
        }
        else if (s.equals("TE"))
        {
          buf.setCharAt(3,'J');
          if (txt != null && txt.length()>0) scData.spec[9] = txt;
        }
        else if (s.equals("OIFD"))
        {
          buf.setCharAt(4,'J');
          if (txt != null && txt.length()>0) scData.spec[10] = txt;
        }
        else if (s.equals("OIND"))
        {
          buf.setCharAt(5,'J');
          if (txt != null && txt.length()>0) scData.spec[11] = txt;
        }
        else if (s.equals("PR"))
        {
          buf.setCharAt(6,'J');
          if (txt != null && txt.length()>0) scData.spec[12] = txt;
        }
      }
      scData.icDisTyp = buf.toString();
    }
  // LIV_DON_FU_UT_DISEASE
    list = elem.getElementsByTagName("LIV_DON_FU_UT_DISEASE"); // max 7
    if (list != null && list.getLength()>0)
    {
      // Urinary-tract codes set positions in UTLabels order, with text in spec slots 13 to 19 and
      // the OT diagnosis code in slot 20.
      buf = new StringBuffer("NNNNNNN");
      for (i = 0; i < list.getLength(); i++)
      {
        utTable = (Element)list.item(i);
        s = GetScandiaAuth.getScandiaValue(utTable, "DISEASE_CODE"); // UI, HE, UL, TU, RA, GL, OT
        icd = GetScandiaAuth.getScandiaValue(utTable, "DIAGNOSIS_CODE");
        txt = GetScandiaAuth.getScandiaValue(utTable, "COMMENTS");
        if (s.equals("UI"))
        {
          buf.setCharAt(0,'J');
          if (txt != null && txt.length()>0) scData.spec[13] = txt;
        }
        else if (s.equals("HE"))
        {
          buf.setCharAt(1,'J');
          if (txt != null && txt.length()>0) scData.spec[14] = txt;
        }
        else if (s.equals("UL"))
        {
          buf.setCharAt(2,'J');
          if (txt != null && txt.length()>0) scData.spec[15] = txt;
        }
        else if (s.equals("TU"))
        {
          buf.setCharAt(3,'J');
          if (txt != null && txt.length()>0) scData.spec[16] = txt;
        }
        else if (s.equals("RA"))
        {
          buf.setCharAt(4,'J');
          if (txt != null && txt.length()>0) scData.spec[17] = txt;
        }
        else if (s.equals("GL"))
        {
          buf.setCharAt(5,'J');
          if (txt != null && txt.length()>0) scData.spec[18] = txt;
        }
        else if (s.equals("OT"))
        {
          buf.setCharAt(6,'J');
          if (txt != null && txt.length()>0) scData.spec[19] = txt;
          if (icd != null && icd.length()>0) scData.spec[20] = icd;
        }
      }
      scData.UTtyp = buf.toString();
    }
  // LIV_DON_FU_FR_EFFECTS
    specPosEffect = "";
    // Effect text is collected from both effect tables, so these holders are reset once, before
    // the FR table.
    specNegEffect = "";
    list = elem.getElementsByTagName("LIV_DON_FU_FR_EFFECTS"); // positive or negative experience
    if (list != null && list.getLength()>0)
    {
      for (i = 0; i < list.getLength(); i++)
      {
        utTable = (Element)list.item(i);
        s = GetScandiaAuth.getScandiaValue(utTable, "HEALTH_EFFECT"); // PE, NE
        txt = GetScandiaAuth.getScandiaValue(utTable, "COMMENTS");
        // In the FR table a later row of the same type replaces the earlier text.
        if (s.equals("PE"))
        {
          scData.posnegExp[0] = "J";
          if (txt != null && txt.length() > 0)
              specPosEffect = txt;
        }
        else if (s.equals("NE"))
        {
          scData.posnegExp[1] = "J";
          if (txt != null && txt.length() > 0)
              specNegEffect = txt;
        }
      }
    }
  // LIV_DON_FU_NR_EFFECTS
    specMentEffect = "";
    specPhysEffect = "";
    list = elem.getElementsByTagName("LIV_DON_FU_NR_EFFECTS"); // positive or negative experience, mental and physical problems
    if (list != null && list.getLength()>0)
    {
      for (i = 0; i < list.getLength(); i++)
      {
        utTable = (Element)list.item(i);
        s = GetScandiaAuth.getScandiaValue(utTable, "HEALTH_EFFECT"); // PE, NE, MR, PR
        txt = GetScandiaAuth.getScandiaValue(utTable, "COMMENTS");
        // NR text for positive and negative effects is appended after the FR text with a space, so
        // the same effect in both tables keeps both comments.
        if (s.equals("PE"))
        {
          scData.posnegExp[0] = "J";
          if (txt != null && txt.length() > 0)
          {
            if (specPosEffect.length() > 0)
                specPosEffect += " ";
            specPosEffect += txt;
          }
        }
        else if (s.equals("NE"))
        {
          scData.posnegExp[1] = "J";
          if (txt != null && txt.length() > 0)
          {
            if (specNegEffect.length() > 0)
                specNegEffect += " ";
            specNegEffect += txt;
          }
        }
        else if (s.equals("MR"))
        {
          // A mental or physical effect also sets health to 'J'.
          scData.posnegExp[2] = "J";
          if (txt != null && txt.length() > 0)
              specMentEffect = txt;
          scData.health = "'J'";
        }
        else if (s.equals("PR"))
        {
          scData.posnegExp[3] = "J";
          if (txt != null && txt.length() > 0)
              specPhysEffect = txt;
          scData.health = "'J'";
        }
      }
    }

  // construct dataSpec from the labelled text fields
    // first the text fields that are not in the complication or disease sections
    dataSpec = "";
    // Each non-empty text becomes a labelled part ending in ';', for example
    // "EKOLOSS:text;POSEXP:text;", and the joined string goes through rasDB.maskTabReturn.
    if (containsData(ekolossSpec)) dataSpec += "EKOLOSS:" + ekolossSpec + ";";
    if (containsData(specPosEffect)) dataSpec += "POSEXP:" + specPosEffect + ";";
    if (containsData(specNegEffect)) dataSpec += "NEGEXP:" + specNegEffect + ";";
    if (containsData(specMentEffect)) dataSpec += "MENTRED:" + specMentEffect + ";";
    if (containsData(specPhysEffect)) dataSpec += "PHYSRED:" + specPhysEffect + ";";
    scData.dataSpec = rasDB.maskTabReturn(dataSpec);

    // next complication fields both with and without subfields
    complSpec = "";
    s = "";
    // Label L1TXT: joins the WC comment and the three wound texts, each preceded by a marker
    // character and its digit 0 to 3; labels L2 to L5 carry the other complication texts, and
    // L5ICD: the OT code.
    if (containsData(scData.spec[0])) s += "\u20ac0"+ scData.spec[0];
    if (containsData(scData.w_herniaText)) s += "\u20ac1"+ scData.w_herniaText;
    if (containsData(scData.w_lymfoText)) s += "\u20ac2"+ scData.w_lymfoText;
    if (containsData(scData.w_sensText)) s += "\u20ac3"+ scData.w_sensText;
    if (s.length() > 0) complSpec += "L1TXT:" + s + ';';
    if (containsData(scData.spec[1])) complSpec += "L2TXT:" + scData.spec[1] + ';';
    if (containsData(scData.spec[2])) complSpec += "L3TXT:" + scData.spec[2] + ';';
    if (containsData(scData.spec[3])) complSpec += "L4TXT:" + scData.spec[3] + ';';
    if (containsData(scData.spec[4])) complSpec += "L5TXT:" + scData.spec[4] + ';';
    if (containsData(scData.spec[5])) complSpec += "L5ICD:" + scData.spec[5] + ';';
    scData.complSpec = rasDB.maskTabReturn(complSpec);

    // finally disease fields with and without subfields
    icDisSpec = "";
    // Labels L0 to L6 take the urinary-tract texts and the OT code, which is the layout insUpdUT
    // reads; labels L7 to L12 take disease texts from spec slots 7 to 12.
    s = "";
    if (containsData(scData.spec[13])) icDisSpec += "L0TXT:" + scData.spec[13] + ';';
    if (containsData(scData.spec[14])) icDisSpec += "L1TXT:" + scData.spec[14] + ';';
    if (containsData(scData.spec[15])) icDisSpec += "L2TXT:" + scData.spec[15] + ';';
    if (containsData(scData.spec[16])) icDisSpec += "L3TXT:" + scData.spec[16] + ';';
    if (containsData(scData.spec[17])) icDisSpec += "L4TXT:" + scData.spec[17] + ';';
    if (containsData(scData.spec[18])) icDisSpec += "L5TXT:" + scData.spec[18] + ';';
    if (containsData(scData.spec[19])) icDisSpec += "L6TXT:" + scData.spec[19] + ';';
    if (containsData(scData.spec[20])) icDisSpec += "L6ICD:" + scData.spec[20] + ';';
    if (containsData(scData.spec[7])) icDisSpec += "L7TXT:" + scData.spec[7] + ';';
    if (containsData(scData.spec[8])) icDisSpec += "L8TXT:" + scData.spec[8] + ';';
    if (containsData(scData.spec[9])) icDisSpec += "L9TXT:" + scData.spec[9] + ';';
    if (containsData(scData.spec[10])) icDisSpec += "L10TXT:" + scData.spec[10] + ';';
    if (containsData(scData.spec[11])) icDisSpec += "L11TXT:" + scData.spec[11] + ';';
    if (containsData(scData.spec[12])) icDisSpec += "L12TXT:" + scData.spec[12] + ';';
    scData.icDisSpec = rasDB.maskTabReturn(icDisSpec);

    return(scData);
  }

// ********************************************************************************
  public String getText(int z)
  {
    // Returns the Swedish text when App.langStr is "SWE" and the English text otherwise; 105 and
    // 106 are the two halves of one question that surround a formatted date.
    String langStr;

    langStr = App.langStr;
    switch (z)
    {
      case 100:
        if (langStr.equals("SWE")) return ("Uppföljning med detta datum finns redan i Scandias databas. Inga data läggs till utan dessa hämtas från Scandia.");
        else                       return ("Follow-up with this date already exists in Scandia database. No data are added but these Scandia data are fetched.");
      case 105:
        if (langStr.equals("SWE")) return ("Uppföljning med datum ");
        else                       return ("Follow-up with date ");
      case 106:
        if (langStr.equals("SWE")) return (" finns i Scandia. Skall den läggas till iSMaRT?");
        else                       return (" exsits in Scandia. Should it be added to iSMaRT?");
      case 110:
        if (langStr.equals("SWE")) return ("Donor number kunde inte valideras i Scandiadatabasen!");
        else                       return ("Donor number could not be validated in the  Scandia database!");
      case 111:
        if (langStr.equals("SWE")) return ("Skall detta donatornummer valideras mot Scandias databas!");
        else                       return ("Shall this donor number be validated against the Scandia database!");
      case 112:
        if (langStr.equals("SWE")) return ("Skall uppföljningar hämtas från Scandias databas!");
        else                       return ("Shall follow-ups be fetched from the Scandia database!");
      case 113:
        if (langStr.equals("SWE")) return ("Skall uppföljning kontrolleras mot Scandias databas!");
        else                       return ("Shall follow-up be checked against the Scandia database!");
    }
    // Unknown codes give an empty string, which would show an empty message or dialog.
    return ("");
  }
}
