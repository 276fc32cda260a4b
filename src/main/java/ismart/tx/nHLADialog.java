/*
 * Shows one record's HLA typing in a Swing dialog with genomic, serological and broad-antigen
 * panels, and saves edits in one of two ways: as an SQL update of PU.dbo.HLAtype, or, when
 * App.isYaswaLogin is set, through SOAP diffgram requests built with GetScandiaAuth. Data enters
 * through the hash-table constructor and showData, or through the string constructor and
 * yaswa_showData. The latter also records the starting values in oldHLAdata, so a later save sends
 * only the changed groups. SOAP replies arrive at scandia_response, which uses the static updNo
 * counter to pair the two save replies and to order the two refresh fetches. Genomic alleles typed
 * without separators are split into colon fields using per-locus rules resources cached in static
 * nHLA fields. The value lists come from the static yaswaHLAlociStr, which yaswa_getLociList must
 * load before makeGUI runs.
 */
package ismart.tx;

import ismart.admin.ImportExportPanel;
import ismart.admin.Importing;
import ismart.app.App;
import ismart.coord.AdPanelBas;
import ismart.nrecip.NTxVantelista;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SpringLayout;
import javax.swing.border.TitledBorder;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import obdeRio.GetScandiaAuth;

import obderio.IsKeyPressed;
import obderio.Privileges;
import obderio.Roles;
import obderio.UI.Button;
import obderio.UI.ComboBox;
import obderio.UI.GridbagConstraints;
import obderio.UI.Label;
import obderio.UI.Panel;
import obderio.UI.TextField;
import obderio.UI.rSpringLayout;
import obderio.db;
import obderio.gui;

class nHLADialog extends JDialog {
  private static final long serialVersionUID = 4334084699722483774L;
  Object par;
  Container contentPane;
  Font mF;

  /**
   * Holds the loci value lists as labelled sections, each ending in "##". It is static, so every
   * dialog shares the text last loaded by yaswa_getLociList, and yaswa_getLocusArray reads it.
   */
  static String yaswaHLAlociStr = "";
  /**
   * Holds broad-antigen values, which yaswa_extractLocus reads when isbroad is true and
   * yaswa_checkBroad compares with the broad fields. Being static, it is shared by all dialogs and
   * replaced by each import constructor.
   */
  static String yaswaTipStr     = "";

  /**
   * Set from privileges only when the parent is an AdPanelBas; for any other parent it stays
   * false.
   */
  boolean mayUpdate = false;

  /**
   * HLA data fetched from Yaswa, kept so that changes made by the
   * user can be detected. Each array has two elements, one per
   * haplotype.
   */
  OldHLA oldHLAdata = new OldHLA();

  /**
   * Builds the dialog from a table of database columns and shows it. id, idStr and dId give the
   * current id, the title text and the donor id, while the parent p decides update rights and
   * where the donor number comes from.
   */
  public nHLADialog(Hashtable<String, String> data,
                        String id,
                        String idStr,
                        String dId,
                        Object p,
                        Font f) {
    par    = p;
    mF     = f;
    // Holding F8 while the dialog opens turns on debug logging for this dialog, which
    // getHLAresource and yaswa_getLociList then write to through ImportExportPanel.
    if (IsKeyPressed.Is_F8_pressed()) {
      isdebug = true;
      ImportExportPanel.activateLogg();
    }

    hashTable = data;

    curId = id;     // possibly ""
    // When the caller passes no id, the "id" entry of the table is used; findData returns "" if
    // that is missing too, so curId can end up empty.
    if (curId == null || curId.length()==0) {
      curId = findData("id");
    }
    mIdStr = idStr;
    mDonId = dId;

    // Only an AdPanelBas parent grants update rights, and then only with the PRIV_CD privilege or
    // App.isMaster.
    if (par instanceof AdPanelBas) {
      mayUpdate = App.privileges.mayUpdate(Privileges.PRIVILEGES.PRIV_CD)
          || App.isMaster;

    } else if (par instanceof nHLA) {
      nHLA hla = (nHLA)par;
      if (hla.basP != null) {
        scnr = hla.basP.DONORNUMBER;
        // The donor number falls back to the "scandianr" value of mDataDesc. If both are empty,
        // the constructor returns here before any GUI is built, so nothing is shown. sessId and
        // scValid are filled only on this fallback path, and scValid decides in makeLayout whether
        // the fetch button is enabled.
        if (scnr.length()==0) {
          scnr = hla.basP.mDataDesc.findData("scandianr");
          if (scnr.length()==0) return;
          sessId  = hla.basP.sessionId;
          scValid = hla.basP.mDataDesc.findData("scValid");
        }
      }
    }
    // The loci list must be loaded before makeGUI, which builds the DRB345 list from it. makeGUI
    // must run before showData, which fills the components it creates; showData already makes the
    // dialog visible through doShow.
    yaswa_getLociList();
    makeGUI();
    showData();
    setVisible(true);
  } // nHLADialog


  /**
   * Created lazily by showDonorHLA for the donor's own typing, reused on later calls, and closed
   * together with this dialog in setClosed.
   */
  nHLADialog mDonorHLA;   // same type as this


  /**
   * Show HLA data imported from Yaswa
   */
  public nHLADialog(String HLAstr,
                        String tipStr,
                        Object p,
                        Font f) {
    // Used for imported text: HLAstr holds the labelled allele values read by yaswa_extractLocus,
    // and tipStr the broad values. No hash table is set, so findData returns "" for every column.
    // yaswa_showData casts the parent to nHLA and reads its basP, so this path needs such a
    // parent.
    par    = p;
    mF     = f;
    if (p instanceof nHLA) {
      nHLA hla = (nHLA)p;
      if (hla.basP != null) {
        scnr     = hla.basP.DONORNUMBER;
        // Here the session id comes from scandia_sessionId, not from sessionId as in the other
        // constructor.
        sessId   = hla.basP.scandia_sessionId;
      }
    }
    yaswaHLAstr = HLAstr;
    yaswaTipStr = tipStr;
    yaswa_getLociList();
    makeGUI();
    yaswa_showData();
  } // nHLADialog


  /**
   * Replaces the shown record and redraws every field from the new table; the previous table is
   * dropped, not merged.
   */
  public void setHashtable(Hashtable<String, String> data) {
    hashTable = data;
    showData();
  } // setHashtable


  static int updNo = 0;

  /**
   * Save changed genomic and/or serological data to Yaswa. updNo
   * counts the number of pending updates.
   */
  void yaswa_getHLA() {
    // Reset before counting, so that the save replies handled in scandia_response are matched
    // against this save only. With both groups changed, updNo is 2 and the first save reply is
    // only counted down.
    updNo = 0;

    boolean changedGenomic       = yaswa_hasGenomicChanged();
    boolean changedSerological   = yaswa_hasSerologicalChanged();
    // When nothing has changed, no confirmation dialog appears and no request is sent.
    if (!changedGenomic && !changedSerological) {
      return;
    } else {
      if (changedGenomic)     { updNo++; }
      if (changedSerological) { updNo++; }
    }
    // Any answer other than OK stops here, and updNo keeps the count just computed.
    if (JOptionPane.showConfirmDialog(null, App.lang.get("savedata"),
          App.lang.get("save")+"?", JOptionPane.OK_CANCEL_OPTION) != JOptionPane.OK_OPTION) return;

    // For genomic data
    if (changedGenomic) {
      // Each changed group starts by fetching its current row, tagged GET_HLA or GET_DONOR. The
      // save request itself is built later in scandia_response from that reply. If the genomic
      // fetch message cannot be built, the method returns and the serological request is not sent
      // either.
      SOAPMessage msg = GetScandiaAuth.getDiffGram("DON_SHORT_GENO_TT", "DONORNUMBER", scnr, true, false, sessId);
      if (msg == null) return; // Error text already given
      GetScandiaAuth.callScandia(msg, this, GetScandiaAuth.Q.GET_HLA);
    }

    if (changedSerological) {
      SOAPMessage msg = GetScandiaAuth.getDiffGram("DONOR", "DONORNUMBER", scnr, false, false, sessId);
      if (msg == null) return; // Error text already given
      GetScandiaAuth.callScandia(msg, this, GetScandiaAuth.Q.GET_DONOR);
    }
  } // yaswa_getHLA


  void yaswa_updHLAfromYaswa() {
    // For genomic data
    SOAPMessage msg = GetScandiaAuth.getDiffGram("DON_SHORT_GENO_TT", "DONORNUMBER", scnr, true, false, sessId);
    if (msg == null) return; // Error text already given
    GetScandiaAuth.callScandia(msg, par, GetScandiaAuth.Q.REFRESH_HLA);
    updNo = 1;
  } // yaswa_updHLAfromYaswa


  /**
   * Handles every SOAP reply according to its request tag. GET_HLA and GET_DONOR turn the fetched
   * current row into a setObject diffgram holding the edited values. The SAVE_ tags report the
   * outcome, and REFRESH_HLA copies the fetched values into the fields. An error reply is written
   * out, its message is closed and nothing else happens.
   */
  void scandia_response(SOAPMessage response,
                        GetScandiaAuth.Q func) {
    if (GetScandiaAuth.decodeError(response)) {
      GetScandiaAuth.writeToString(response, true);
      GetScandiaAuth.closeMessage();
      return;
    }
    if (func == GetScandiaAuth.Q.GET_HLA) {
      // Current genomic data fetched; send the changed data back
      SOAPMessage msg;
      int     isocount=0;
      // The reply is searched for an existing DON_SHORT_GENO_TT row only when its iso count is
      // positive. Without such a row, the data is sent as an INSERT with the donor number set;
      // with one, it is an UPDATE that uses the fetched row as its before image.
      Element element = GetScandiaAuth.getDiffGramElement(response);
      if (element != null) {
        isocount = GetScandiaAuth.getIsoCount(element);
        Element beforeData = null;
        if (isocount > 0) {
          NodeList list = element.getElementsByTagName("DON_SHORT_GENO_TT");
          if (list.getLength() > 0) {
            beforeData = (Element) list.item(0);
          }
        }
        try {
          msg = GetScandiaAuth.makeSOAPRequest_scandia("setObject", sessId);
          if (msg == null) return; // Error text already given
          SOAPElement objUpdate = GetScandiaAuth.construct_objUpdate(msg);
          // The new diffgram is built inside the SOAP part of the fetch reply and then attached to
          // the fresh setObject request.
          SOAPPart    updPart   = response.getSOAPPart();
          Element      diffgram  = GetScandiaAuth.construct_diffgram(updPart, "DON_SHORT_GENO_TT");
          Element      isodata   = GetScandiaAuth.construct_isodata(diffgram, updPart);
          Element      before    = GetScandiaAuth.construct_before(diffgram, updPart);
          GetScandiaAuth.ACTION a;
          Element      nData;
          if (beforeData == null) {
            a = GetScandiaAuth.ACTION.INSERT;
            nData    = GetScandiaAuth.construct_newdata(isodata, updPart, "DON_SHORT_GENO_TT");
            nData.setAttribute("DONORNUMBER", scnr);
          } else {
            a = GetScandiaAuth.ACTION.UPDATE;
            nData    = GetScandiaAuth.construct_newdata(isodata, before, beforeData);
          }

          // Every genomic column is written from the current box selection, whether or not that
          // box changed. The DRB345 columns take the locus prefix from the label through
          // yaswa_makeB345; for example, label "DRB3*:" with "01:01" gives "B301:01".
          GetScandiaAuth.setAttrData(nData, "A_1", (String)genoA.box1.getSelectedItem(), a);
          GetScandiaAuth.setAttrData(nData, "A_2", (String)genoA.box2.getSelectedItem(), a);
          GetScandiaAuth.setAttrData(nData, "B_1", (String)genoB.box1.getSelectedItem(), a);
          GetScandiaAuth.setAttrData(nData, "B_2", (String)genoB.box2.getSelectedItem(), a);
          GetScandiaAuth.setAttrData(nData, "CW_1", (String)genoC.box1.getSelectedItem(), a);
          GetScandiaAuth.setAttrData(nData, "CW_2", (String)genoC.box2.getSelectedItem(), a);
          GetScandiaAuth.setAttrData(nData, "DRB1_1", (String)genoDR.box1.getSelectedItem(), a);
          GetScandiaAuth.setAttrData(nData, "DRB1_2", (String)genoDR.box2.getSelectedItem(), a);
          GetScandiaAuth.setAttrData(nData, "DRB345_1", yaswa_makeB345(genoDR3), a);
          GetScandiaAuth.setAttrData(nData, "DRB345_2", yaswa_makeB345(genoDR4), a);
          GetScandiaAuth.setAttrData(nData, "DQB1_1", (String)genoDQB.box1.getSelectedItem(), a);
          GetScandiaAuth.setAttrData(nData, "DQB1_2", (String)genoDQB.box2.getSelectedItem(), a);
          GetScandiaAuth.setAttrData(nData, "DQA1_1", (String)genoDQA.box1.getSelectedItem(), a);
          GetScandiaAuth.setAttrData(nData, "DQA1_2", (String)genoDQA.box2.getSelectedItem(), a);
          GetScandiaAuth.setAttrData(nData, "DPB1_1", (String)genoDPB.box1.getSelectedItem(), a);
          GetScandiaAuth.setAttrData(nData, "DPB1_2", (String)genoDPB.box2.getSelectedItem(), a);
          GetScandiaAuth.setAttrData(nData, "DPA1_1", (String)genoDPA.box1.getSelectedItem(), a);
          GetScandiaAuth.setAttrData(nData, "DPA1_2", (String)genoDPA.box2.getSelectedItem(), a);
          // The diffgram is attached only after all values are set, and saveChanges follows so
          // that the message is serialised with them before callScandia sends it.
          objUpdate.addChildElement((SOAPElement)diffgram);
          msg.saveChanges();
          GetScandiaAuth.callScandia(msg, this, GetScandiaAuth.Q.SAVE_HLA);
        } catch (SOAPException x) {
          x.printStackTrace();
        }
      }
      // The fetch reply's message is closed after the update has been handed to callScandia, or
      // after nothing was sent because the reply held no diffgram.
      GetScandiaAuth.closeMessage();
    } else if (func == GetScandiaAuth.Q.GET_DONOR) {
      // Current serological data fetched; send the changed data back
      SOAPMessage msg;
      int     isocount=0;
      Element element = GetScandiaAuth.getDiffGramElement(response);
      if (element != null) {
        isocount = GetScandiaAuth.getIsoCount(element);
        Element beforeData = null;
        if (isocount > 0) {
          NodeList list = element.getElementsByTagName("DONOR");
          if (list.getLength() > 0) {
            beforeData = (Element) list.item(0);
          }
        }
        msg = GetScandiaAuth.makeSOAPRequest_scandia("setObject", sessId);
        if (msg == null) return; // Error text already given
        SOAPElement objUpdate = GetScandiaAuth.construct_objUpdate(msg);
        SOAPPart    updPart   = response.getSOAPPart();
        Element      diffgram  = GetScandiaAuth.construct_diffgram(updPart, "DONOR");
        Element      isodata   = GetScandiaAuth.construct_isodata(diffgram, updPart);
        Element      before    = GetScandiaAuth.construct_before(diffgram, updPart);
        GetScandiaAuth.ACTION a;
        Element      nData;
        if (beforeData == null) {
          a = GetScandiaAuth.ACTION.INSERT;
          nData    = GetScandiaAuth.construct_newdata(isodata, updPart, "DONOR");
          // The serological insert takes the donor number from the parent's basP, so this path
          // needs an nHLA parent with a basP.
          nData.setAttribute("DONORNUMBER", ((nHLA)par).basP.DONORNUMBER);
        } else {
          a = GetScandiaAuth.ACTION.UPDATE;
          nData    = GetScandiaAuth.construct_newdata(isodata, before, beforeData);
        }
        GetScandiaAuth.setAttrData(nData, "A_1", (String)seroA.box1.getSelectedItem(), a);
        GetScandiaAuth.setAttrData(nData, "A_2", (String)seroA.box2.getSelectedItem(), a);
        GetScandiaAuth.setAttrData(nData, "B_1", (String)seroB.box1.getSelectedItem(), a);
        GetScandiaAuth.setAttrData(nData, "B_2", (String)seroB.box2.getSelectedItem(), a);
        // The Bw boxes hold values without the "w", because yaswa_getLocusArray strips it from the
        // list and the refresh branch strips it from fetched values, so it is added back before
        // sending.
        GetScandiaAuth.setAttrData(nData, "BW_1", "w"+(String)seroBw.box1.getSelectedItem(), a);
        GetScandiaAuth.setAttrData(nData, "BW_2", "w"+(String)seroBw.box2.getSelectedItem(), a);
        GetScandiaAuth.setAttrData(nData, "CW_1", (String)seroC.box1.getSelectedItem(), a);
        GetScandiaAuth.setAttrData(nData, "CW_2", (String)seroC.box2.getSelectedItem(), a);
        GetScandiaAuth.setAttrData(nData, "DR_1", (String)seroDR.box1.getSelectedItem(), a);
        GetScandiaAuth.setAttrData(nData, "DR_2", (String)seroDR.box2.getSelectedItem(), a);
        GetScandiaAuth.setAttrData(nData, "DQ_1", (String)seroDQ.box1.getSelectedItem(), a);
        GetScandiaAuth.setAttrData(nData, "DQ_2", (String)seroDQ.box2.getSelectedItem(), a);
        try {
          objUpdate.addChildElement((SOAPElement)diffgram);
          msg.saveChanges();
        } catch (SOAPException x) {
          x.printStackTrace();
        }
        // The reply to this save is tagged SAVE_DONOR_HLA and is handled together with SAVE_HLA
        // below.
        GetScandiaAuth.callScandia(msg, this, GetScandiaAuth.Q.SAVE_DONOR_HLA);
      }
      GetScandiaAuth.closeMessage();
    } else if (func == GetScandiaAuth.Q.SAVE_HLA
            || func == GetScandiaAuth.Q.SAVE_DONOR_HLA) {
      // response to a save request
      GetScandiaAuth.closeMessage();
      // With two saves pending, the first reply only lowers updNo to 1. The result message and the
      // parent refresh therefore happen once, on the second reply, and the message reflects only
      // that last reply.
      if (updNo == 2) {  // wait for the response to the other update
        updNo--;
        return;
      }
      db.message("Uppdateringen "
        +(GetScandiaAuth.decodeSuccess(response) ? "lyckades" : "misslyckades"));

      // After a save under an nHLA parent, the parent asks for the donor data again through
      // basP.scandia_request and closes its window.
      if (par instanceof nHLA) {
        nHLA hla = (nHLA) par;
        hla.basP.scandia_request(scnr);
        hla.closeW();
      }
    } else if (func == GetScandiaAuth.Q.REFRESH_HLA) {
      // genomic data first (updNo 1), then serological data (updNo 0)
      if (sessId.length()==0) {
        sessId = GetScandiaAuth.extractSessionId(response);
      }

      Element element = GetScandiaAuth.getDiffGramElement(response);
      if (element != null) {
        int     isocount = GetScandiaAuth.getIsoCount(element);
        // Fields are filled only when exactly one row came back. For zero or several rows the
        // fields keep their values, but the serological follow-up is still sent.
        if (isocount == 1) {
          NodeList list;
          String   hlavalue;
          int      z;
          if (updNo == 1) {
            list = element.getElementsByTagName("DON_SHORT_GENO_TT");
            showHLAdata(genoA.box1,  GetScandiaAuth.getFieldValue(list, 0, "A_1"), true);
            showHLAdata(genoA.box2,  GetScandiaAuth.getFieldValue(list, 0, "A_2"), true);
            showHLAdata(genoB.box1,  GetScandiaAuth.getFieldValue(list, 0, "B_1"), true);
            showHLAdata(genoB.box2,  GetScandiaAuth.getFieldValue(list, 0, "B_2"), true);
            showHLAdata(genoC.box1,  GetScandiaAuth.getFieldValue(list, 0, "CW_1"), true);
            showHLAdata(genoC.box2,  GetScandiaAuth.getFieldValue(list, 0, "CW_2"), true);
            showHLAdata(genoDR.box1,  GetScandiaAuth.getFieldValue(list, 0, "DRB1_1"), true);
            showHLAdata(genoDR.box2,  GetScandiaAuth.getFieldValue(list, 0, "DRB1_2"), true);
            // A DRB345 value carries a prefix before "*" that the box does not list, so only the
            // text after it is shown; for example, "X*01:01" gives "01:01". When "*" is missing or
            // is the first character, the value is shown as it is.
            hlavalue = GetScandiaAuth.getFieldValue(list, 0, "DRB345_1");
            z = hlavalue.indexOf("*");
            if (z > 0) { hlavalue = hlavalue.substring(z + 1); }
            showHLAdata(genoDR3.box1, hlavalue, true);
            hlavalue = GetScandiaAuth.getFieldValue(list, 0, "DRB345_2");
            z = hlavalue.indexOf("*");
            if (z > 0) { hlavalue = hlavalue.substring(z + 1); }
            showHLAdata(genoDR4.box1, hlavalue, true);
            showHLAdata(genoDQB.box1, GetScandiaAuth.getFieldValue(list, 0, "DQB1_1"), true);
            showHLAdata(genoDQB.box2, GetScandiaAuth.getFieldValue(list, 0, "DQB1_2"), true);
            showHLAdata(genoDQA.box1, GetScandiaAuth.getFieldValue(list, 0, "DQA1_1"), true);
            showHLAdata(genoDQA.box2, GetScandiaAuth.getFieldValue(list, 0, "DQA1_2"), true);
            showHLAdata(genoDPB.box1, GetScandiaAuth.getFieldValue(list, 0, "DPB1_1"), true);
            showHLAdata(genoDPB.box2, GetScandiaAuth.getFieldValue(list, 0, "DPB1_2"), true);
            showHLAdata(genoDPA.box1, GetScandiaAuth.getFieldValue(list, 0, "DPA1_1"), true);
            showHLAdata(genoDPA.box2, GetScandiaAuth.getFieldValue(list, 0, "DPA1_2"), true);
          } else if (updNo == 0) {
            // The second phase reads the DONOR row and fills the serological boxes and the broad
            // fields.
            list = element.getElementsByTagName("DONOR");
            showHLAdata(seroA.box1,   GetScandiaAuth.getFieldValue(list, 0, "A_1"), true);
            showHLAdata(seroA.box2,   GetScandiaAuth.getFieldValue(list, 0, "A_2"), true);
            showHLAdata(seroB.box1,   GetScandiaAuth.getFieldValue(list, 0, "B_1"), true);
            showHLAdata(seroB.box2,   GetScandiaAuth.getFieldValue(list, 0, "B_2"), true);
            // The "w" is removed from Bw values to match the list items, and isgeno false keeps
            // them from being split as genomic alleles.
            showHLAdata(seroBw.box1,  GetScandiaAuth.getFieldValue(list, 0, "BW_1").replace("w",""), false);
            showHLAdata(seroBw.box2,  GetScandiaAuth.getFieldValue(list, 0, "BW_2").replace("w",""), false);
            showHLAdata(seroC.box1,   GetScandiaAuth.getFieldValue(list, 0, "CW_1"), true);
            showHLAdata(seroC.box2,   GetScandiaAuth.getFieldValue(list, 0, "CW_2"), true);
            showHLAdata(seroDR.box1,  GetScandiaAuth.getFieldValue(list, 0, "DR_1"), true);
            showHLAdata(seroDR.box2,  GetScandiaAuth.getFieldValue(list, 0, "DR_2"), true);
            showHLAdata(seroDQ.box1,  GetScandiaAuth.getFieldValue(list, 0, "DQ_1"), true);
            showHLAdata(seroDQ.box2,  GetScandiaAuth.getFieldValue(list, 0, "DQ_2"), true);
            // Broad antigens
            showHLAdata(broadA.text1,  GetScandiaAuth.getFieldValue(list, 0, "A_1_RED"), false);
            showHLAdata(broadA.text2,  GetScandiaAuth.getFieldValue(list, 0, "A_2_RED"), false);
            showHLAdata(broadB.text1,  GetScandiaAuth.getFieldValue(list, 0, "B_1_RED"), false);
            showHLAdata(broadB.text2,  GetScandiaAuth.getFieldValue(list, 0, "B_2_RED"), false);
            showHLAdata(broadC.text1,  GetScandiaAuth.getFieldValue(list, 0, "CW_1_RED"), false);
            showHLAdata(broadC.text2,  GetScandiaAuth.getFieldValue(list, 0, "CW_2_RED"), false);
            showHLAdata(broadDR.text1, GetScandiaAuth.getFieldValue(list, 0, "DR_1_RED"), false);
            showHLAdata(broadDR.text2, GetScandiaAuth.getFieldValue(list, 0, "DR_2_RED"), false);
            showHLAdata(broadDQ.text1, GetScandiaAuth.getFieldValue(list, 0, "DQ_1_RED"), false);
            showHLAdata(broadDQ.text2, GetScandiaAuth.getFieldValue(list, 0, "DQ_2_RED"), false);
          }
        }
      }
      GetScandiaAuth.closeMessage();
      // Still in the genomic phase, so the serological row is fetched next. Setting updNo to 0
      // marks the next reply as the second phase, after which no further request is made.
      if (updNo == 1) {
        // Now do the same for serological data
        SOAPMessage msg = GetScandiaAuth.getDiffGram("DONOR", "DONORNUMBER", scnr, false, false, sessId);
        if (msg == null) return; // Error text already given
        GetScandiaAuth.callScandia(msg, par, GetScandiaAuth.Q.REFRESH_HLA);
        updNo = 0;
      }
    }
  } // scandia_response


  /**
   * Recomputes the broad antigen for one haplotype of a locus (boxnr 1 or 2) after a box changes.
   * A genomic box takes precedence: its broad value from nHLA.getBroadAntigen is written, and only
   * when that value is empty is the serological box of the same haplotype tried. A serological
   * change does nothing while the genomic box of that haplotype holds text. The second argument to
   * getBroadAntigen is a fixed code per locus, the same in the genomic and serological branch.
   * Components not listed here, such as Bw, DQA or DPB, leave the broad fields unchanged.
   */
  void boxChanged(HLAlocus comp, int boxnr) {
      String data = "";
    // Change broad antigen
    String locusStr = "";
    if (comp == genoA) {
      TextField txt      = (boxnr==1) ? broadA.text1 : broadA.text2;
      ComboBox   genoBox = (boxnr==1) ? genoA.box1   : genoA.box2;
      locusStr   = (String)genoBox.getSelectedItem();
      data       = nHLA.getBroadAntigen(locusStr, 1);
      txt.setText(data);
      // An empty broad value here hands over to the serological branch, which writes its own
      // result over this field.
      if (data.length()==0) { // See if we have serological also
        boxChanged(seroA, boxnr);
      }
    } else if (comp == seroA) {
      TextField txt      = (boxnr==1) ? broadA.text1 : broadA.text2;
      ComboBox   genoBox = (boxnr==1) ? genoA.box1   : genoA.box2;
      ComboBox   b       = (boxnr==1) ? seroA.box1   : seroA.box2;
      // The genomic selection is cast to String and measured, so the box is expected to have a
      // selected item.
      if (((String)genoBox.getSelectedItem()).length()>0) return; // genomic has precedence over serologic
      locusStr   = (String)b.getSelectedItem();
      data       = nHLA.getBroadAntigen(locusStr, 1);
      txt.setText(data);
    } else if (comp == genoB) {
      TextField txt      = (boxnr==1) ? broadB.text1 : broadB.text2;
      ComboBox   genoBox = (boxnr==1) ? genoB.box1   : genoB.box2;
      locusStr   = (String)genoBox.getSelectedItem();
      data       = nHLA.getBroadAntigen(locusStr, 2);
      txt.setText(data);
      if (data.length()==0) { // See if we have serological also
        boxChanged(seroB, boxnr);
      }
    } else if (comp == seroB) {
      TextField txt      = (boxnr==1) ? broadB.text1 : broadB.text2;
      ComboBox   genoBox = (boxnr==1) ? genoB.box1   : genoB.box2;
      ComboBox   b       = (boxnr==1) ? seroB.box1   : seroB.box2;
      if (((String)genoBox.getSelectedItem()).length()>0) return; // genomic has precedence over serologic
      locusStr   = (String)b.getSelectedItem();
      data       = nHLA.getBroadAntigen(locusStr, 2);
      txt.setText(data);
    } else if (comp == genoC) {
      TextField txt      = (boxnr==1) ? broadC.text1 : broadC.text2;
      ComboBox   genoBox = (boxnr==1) ? genoC.box1   : genoC.box2;
      ComboBox   b       = (boxnr==1) ? seroC.box1   : seroC.box2;
      locusStr   = (String)genoBox.getSelectedItem();
      data       = nHLA.getBroadAntigen(locusStr, 6);
      txt.setText(data);
      if (data.length()==0) { // See if we have serological also
        boxChanged(seroC, boxnr);
      }
    } else if (comp == seroC) {
      TextField txt      = (boxnr==1) ? broadC.text1 : broadC.text2;
      ComboBox   genoBox = (boxnr==1) ? genoC.box1   : genoC.box2;
      ComboBox   b       = (boxnr==1) ? seroC.box1   : seroC.box2;
      if (((String)genoBox.getSelectedItem()).length()>0) return; // genomic has precedence over serologic
      locusStr   = (String)b.getSelectedItem();
      data       = nHLA.getBroadAntigen(locusStr, 6);
      txt.setText(data);
    } else if (comp == genoDR) {
      TextField txt      = (boxnr==1) ? broadDR.text1 : broadDR.text2;
      ComboBox   genoBox = (boxnr==1) ? genoDR.box1   : genoDR.box2;
      locusStr   = (String)genoBox.getSelectedItem();
      data       = nHLA.getBroadAntigen(locusStr, 3);
      txt.setText(data);
      if (data.length()==0) { // See if we have serological also
        boxChanged(seroDR, boxnr);
      }
    } else if (comp == seroDR) {
      TextField txt      = (boxnr==1) ? broadDR.text1 : broadDR.text2;
      ComboBox   genoBox = (boxnr==1) ? genoDR.box1   : genoDR.box2;
      ComboBox   b       = (boxnr==1) ? seroDR.box1   : seroDR.box2;
      if (((String)genoBox.getSelectedItem()).length()>0) return; // genomic has precedence over serologic
      locusStr   = (String)b.getSelectedItem();
      data       = nHLA.getBroadAntigen(locusStr, 3);
      txt.setText(data);
    } else if (comp == genoDQB) {
      TextField txt      = (boxnr==1) ? broadDQ.text1 : broadDQ.text2;
      ComboBox   genoBox = (boxnr==1) ? genoDQB.box1  : genoDQB.box2;
      locusStr   = (String)genoBox.getSelectedItem();
      data       = nHLA.getBroadAntigen(locusStr, 4);
      txt.setText(data);
      if (data.length()==0) { // See if we have serological also
        boxChanged(seroDQ, boxnr);
      }
    } else if (comp == seroDQ) {
      TextField txt      = (boxnr==1) ? broadDQ.text1 : broadDQ.text2;
      ComboBox   genoBox = (boxnr==1) ? genoDQB.box1  : genoDQB.box2;
      ComboBox   b       = (boxnr==1) ? seroDQ.box1   : seroDQ.box2;
      if (((String)genoBox.getSelectedItem()).length()>0) return; // genomic has precedence over serologic
      locusStr   = (String)b.getSelectedItem();
      data       = nHLA.getBroadAntigen(locusStr, 4);
      txt.setText(data);
    }
  } // boxChanged


  /**
   * The dialog is made visible first and then centred. showData calls this at its end, so each
   * showData re-centres the dialog.
   */
  public void doShow() {
    setVisible(true);
    gui.centerOnScreen(this);
  }

  /**
   * The shown record, keyed by column name such as "A1" or "seroDR2". It is null for the string
   * constructor, and after a save with no parent it is reloaded through nHLA.getHLAdata.
   */
  Hashtable<String,String> hashTable = null;

  /**
   * Returns "" for a missing table or key, so callers never get null from it; a stored value is
   * returned unchanged.
   */
  private String findData(String col) {
    if (hashTable==null) return "";
    return hashTable.containsKey(col) ? hashTable.get(col) : "";
  } // findData

  String    curId;    // current id
  String    mDonId;   // donor id
  String    mIdStr;   // for title

  /**
   * Labelled allele text for the import path, read by yaswa_extractLocus when isbroad is false.
   */
  String    yaswaHLAstr = "";
  String    scnr        = "";  // ScandiaNr
  /**
   * Session id sent with each SOAP request; it may stay "" until a refresh reply supplies one.
   */
  String    sessId      = "";
  String    curB3       = "";
  String    curB4       = "";
  /**
   * A first character 'J' enables the fetch button in makeLayout, so it must be set before makeGUI
   * runs.
   */
  String    scValid     = "";

  /**
   * Shows the HLA data of the hash table in the dialog.
   */
  public void showData() {
  	String str;
    // The title label prefers the caller's id string and otherwise shows "Id = " followed by
    // curId.
    str = mIdStr.length()>0 ? mIdStr : ("Id = "+curId);
    nIdStr.setText(str);
    mDonor.setVisible(mDonId.length()>0);
    mDonor.setVisible(true);
    // Genomic values are passed with isgeno true, so showHLAdata splits unseparated alleles into
    // colon fields; Bw and serological values are shown as stored.
    showHLAdata(genoA.box1,  findData("A1"), true);
    showHLAdata(genoA.box2,  findData("A2"), true);
    showHLAdata(genoB.box1,  findData("B1"), true);
    showHLAdata(genoB.box2,  findData("B2"), true);
    showHLAdata(genoC.box1,  findData("Cw1"), true);
    showHLAdata(genoC.box2,  findData("Cw2"), true);
    showHLAdata(seroBw.box1,  findData("Bw1"), false);
    showHLAdata(seroBw.box2,  findData("Bw2"), false);
    showHLAdata(genoDR.box1,  findData("DR1"), true);
    showHLAdata(genoDR.box2,  findData("DR2"), true);
    showHLAdata(genoDR3.box1, findData("DRx1"), true);
    showHLAdata(genoDR4.box1, findData("DRx2"), true);
    showHLAdata(genoDQB.box1, findData("DQ1"), true); // DQB
    showHLAdata(genoDQB.box2, findData("DQ2"), true);
    showHLAdata(genoDQA.box1, findData("DQa1"), true);
    showHLAdata(genoDQA.box2, findData("DQa2"), true);
    showHLAdata(genoDPB.box1, findData("DP1"), true);
    showHLAdata(genoDPB.box2, findData("DP2"), true);
    showHLAdata(genoDPA.box1, findData("DPa1"), true);
    showHLAdata(genoDPA.box2, findData("DPa2"), true);
    showHLAdata(seroA.box1,   findData("seroA1"), false);
    showHLAdata(seroA.box2,   findData("seroA2"), false);
    showHLAdata(seroB.box1,   findData("seroB1"), false);
    showHLAdata(seroB.box2,   findData("seroB2"), false);
    showHLAdata(seroC.box1,   findData("seroCw1"), false);
    showHLAdata(seroC.box2,   findData("seroCw2"), false);
    showHLAdata(seroDR.box1,  findData("seroDR1"), false);
    showHLAdata(seroDR.box2,  findData("seroDR2"), false);
    showHLAdata(seroDQ.box1,  findData("seroDQ1"), false);
    showHLAdata(seroDQ.box2,  findData("seroDQ2"), false);
    showHLAdata(seroDRB.box1, findData("seroDRx1"), false);
    showHLAdata(seroDRB.box2, findData("seroDRx2"), false);
    // Only a value starting with "J" counts as locked. The box can be edited only by immunologists
    // or App.isMaster, the same check saveData makes before writing the flag.
    str = findData("locked"); // null or J
    mImmBox.setSelected(str.startsWith("J"));
    mImmBox.setEnabled((Roles.findRoles(Roles.ROLES.IMMUNOLOG)  || App.isMaster));
    str = findData("tstamp");
    // Keeps at most the first 19 characters of the stored timestamp and shows the editor tag after
    // it.
    if (str.length() > 19) {
      str = str.substring(0,19);
    }
    mAnv.setText(str+" "+findData("anv"));
    mCc.setText(String.valueOf(findData("cc")));
    // The donor button works only when a donor id was given; the nested donor dialog is built with
    // "", so its own button stays disabled.
    mDonor.setEnabled(mDonId.length()>0);
    doShow();
  } // showData

  /**
   * Closes the donor dialog, releases the reference held by the
   * parent and hides this dialog.
   */
  public void setClosed() {
    // Closing cascades to the donor dialog first. The dialog is only hidden, not disposed, so a
    // kept reference can show it again.
    if (mDonorHLA != null) {
      mDonorHLA.setClosed();
    }
    // An nHLA parent drops its reference mHLAdp, while an NTxVantelista parent disposes its own
    // mHLAd through w_dispose.
    if (par instanceof nHLA) {
      ((nHLA)par).mHLAdp = null;
    } else if (par instanceof NTxVantelista) {
      ((NTxVantelista)par).mHLAd.w_dispose();
    }
    setVisible(false);
  } // setClosed


  /**
   * The new string is used only from the next showData on.
   */
  public void setIdStr(String str) {
    mIdStr = str;
  }


  /**
   * get currently showing HLA data
   */
  public Hashtable<String,String> getData() {
    // Returns the table itself, not a copy, and null when the dialog came from the string
    // constructor.
    return hashTable;
  } // getData


  /**
   * Return the value of the given locus, e.g. A1, A2, B1, B2, Cw1,
   * DR1, DQ1, DP1, DRx1.
   */
  public String getHLAlocus(String what) {
    // Uses the same lookup as findData, so an unknown locus name gives "".
    return findData(what);
  } // getHLAlocus


  /**
   * Locks or unlocks every editable locus; the broad fields are not touched. When locked, the lock
   * box and the save button are disabled, so nothing can be changed or saved from the dialog.
   */
  public void lock(boolean isImmun) {
    genoA.lock(isImmun);
    genoB.lock(isImmun);
    genoC.lock(isImmun);
    seroBw.lock(isImmun);
    genoDR.lock(isImmun);
    genoDR3.lock(isImmun);
    genoDR4.lock(isImmun);
    genoDQA.lock(isImmun);
    genoDQB.lock(isImmun);
    genoDPB.lock(isImmun);
    genoDPA.lock(isImmun);
    seroA.lock(isImmun);
    seroB.lock(isImmun);
    seroC.lock(isImmun);
    seroDR.lock(isImmun);
    seroDQ.lock(isImmun);
    seroDRB.lock(isImmun);
    mImmBox.setEnabled(!isImmun);
    mSave.setEnabled(!isImmun);
  } // lock


  /**
   * Query the database for the HLA data of donor mDonId and show it
   * in a locked dialog below this one.
   */
  public void showDonorHLA() {
    // Without a donor id there is nothing to query, and a database error also ends the method
    // here.
    if (mDonId.length()==0) return;
    String str;
    str = nHLA.makeSelectHLAstr(mDonId);
    str = App.sendDatabase(str);
    if (db.gotERROR(str)) return;
    // The donor dialog is built once, with no parent and no donor id, so its own donor button is
    // disabled and its save has no parent to refresh. Later calls only show it again and reload
    // its data.
    if (mDonorHLA == null) {
      mDonorHLA = new  nHLADialog(
                               nHLA.HLA_fillHashTable(str),
                               mDonId,
                               "Donor id="+mDonId,
                               "",
                               null,
                               mF);
    } else {
      mDonorHLA.setVisible(true);
    }
    mDonorHLA.showData();
    // The donor dialog is placed 20 pixels below this one and locked, so it is read-only.
    mDonorHLA.setLocation(this.getX(), this.getY() + this.getHeight() + 20);
    mDonorHLA.lock(true);
  } // showDonorHLA


  /**
   * Save changed data, either to Yaswa or to PU.dbo.HLAtype.
   */
  private void saveData() {
    // With App.isYaswaLogin set, the save goes through the SOAP flow of yaswa_getHLA; otherwise an
    // SQL batch is built here.
    if (App.isYaswaLogin) {
      // Changed data is saved in Yaswa via SOAP
      yaswa_getHLA();
    } else {
      String str;
      // App.isUpdated is given the query for the row's current cc and the cc this dialog read.
      // When it returns true, an nHLA parent reloads through basP.getData and nothing is written.
      if (App.isUpdated("select cc from PU.dbo.HLAtype where id=" + curId,
          hashTable.get("cc"))) {
          if (par instanceof nHLA){
            nHLA hla = (nHLA) par;
            if (hla.basP != null){
              hla.basP.getData();
            }
          }
          return;
      }
      str = "";
      // Each call appends "col=value" only when the box differs from the stored value, so str ends
      // up as the comma-separated SET list of changed columns, for example "A1='02', seroB2=null".
      str = updSQLstr(str, "A1", genoA.box1);
      str = updSQLstr(str, "A2", genoA.box2);
      str = updSQLstr(str, "B1", genoB.box1);
      str = updSQLstr(str, "B2", genoB.box2);
      str = updSQLstr(str, "Cw1", genoC.box1);
      str = updSQLstr(str, "Cw2", genoC.box2);
      str = updSQLstr(str, "Bw1", seroBw.box1);
      str = updSQLstr(str, "Bw2", seroBw.box2);
      str = updSQLstr(str, "DR1", genoDR.box1);
      str = updSQLstr(str, "DR2", genoDR.box2);
      str = updSQLstr(str, "DRx1", genoDR3.box1);
      str = updSQLstr(str, "DRx2", genoDR4.box1);
      str = updSQLstr(str, "DQa1", genoDQA.box1);
      str = updSQLstr(str, "DQa2", genoDQA.box2);
      str = updSQLstr(str, "DQ1", genoDQB.box1);
      str = updSQLstr(str, "DQ2", genoDQB.box2);
      str = updSQLstr(str, "DP1", genoDPB.box1);
      str = updSQLstr(str, "DP2", genoDPB.box2);
      str = updSQLstr(str, "DPa1", genoDPA.box1);
      str = updSQLstr(str, "DPa2", genoDPA.box2);
      str = updSQLstr(str, "seroA1", seroA.box1);
      str = updSQLstr(str, "seroA2", seroA.box2);
      str = updSQLstr(str, "seroB1", seroB.box1);
      str = updSQLstr(str, "seroB2", seroB.box2);
      str = updSQLstr(str, "seroCw1", seroC.box1);
      str = updSQLstr(str, "seroCw2", seroC.box2);
      str = updSQLstr(str, "seroDR1", seroDR.box1);
      str = updSQLstr(str, "seroDR2", seroDR.box2);
      str = updSQLstr(str, "seroDQ1", seroDQ.box1);
      str = updSQLstr(str, "seroDQ2", seroDQ.box2);
      str = updSQLstr(str, "seroDRx1", seroDRB.box1);
      str = updSQLstr(str, "seroDRx2", seroDRB.box2);
      // Lock flag changes are applied only for immunologists or App.isMaster: a stored "J" with
      // the box cleared sets the flag to null, and any other value with the box checked sets 'J'.
      if (Roles.findRoles(Roles.ROLES.IMMUNOLOG) || App.isMaster) {
        String ss = findData("locked");  // null or J
        if (ss.equals("J") && !mImmBox.isSelected()) {
          if (str.length() > 0)
            str += ", ";
          str += "locked=null";
        } else if (ss.equals("J") == false && mImmBox.isSelected()) {
          if (str.length() > 0)
            str += ", ";
          str += "locked='J'";
        }
      }
      // When no column and no lock flag changed, there is nothing to save and no confirmation is
      // asked.
      if (str.length() == 0)
        return;
      str = "update PU.dbo.HLAtype set " + str;
      String cCC = findData("cc");
      if (cCC.length() == 0) {
        cCC = "1";
      }
      // The editor tag is db, unit and user joined, with the unit "mast" left out; for example, db
      // "PU", unit "x" and user "u" give "PUxu".
      String anv = App.loginData.unit;
      if (anv.equals("mast")) {
        anv = "";
      }
      anv = App.loginData.db + anv + App.loginData.user;
      str += ", anv='" + anv + "'";
      // cc is raised by one on every save, which is what the isUpdated check above compares on the
      // next save.
      str += ", tstamp=(select getdate()), cc=cc+1";
      str += " where id=" + curId;
      // If the row does not exist
      String is = "if not exists (select * from PU.dbo.HLAtype where id="
                      + curId + ") insert into PU.dbo.HLAtype (id,cc) values ("
                      + curId + ",1);";
      is += str + ";";
      is += nHLA.makeSelectHLAstr(curId) + ";";
      // The batch inserts the row with cc 1 if it does not exist, applies the update and ends with
      // the select from nHLA.makeSelectHLAstr, so the reply carries the saved row. It is sent only
      // after YES.
      if (JOptionPane.showConfirmDialog(this, App.lang.get("savedata"), App.lang.get("save") + "?", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
        str = App.sendDatabase(is);
        // On error the whole SQL batch is shown, and the parent refresh below still runs.
        if (db.gotERROR(str)) {
          db.message(is);
        }
        // An nHLA parent refreshes either through the child data of its ddesc or from the batch
        // reply, and then this dialog closes. With no parent, the record is reloaded and shown
        // again.
        if (par instanceof nHLA) {
          nHLA hlapanel = (nHLA) par;
          if (hlapanel.ddesc != null) {
            hlapanel.ddesc.refreshChildData("PU.dbo.HLAtype");
            hlapanel.setData(hlapanel.ddesc);
          } else {
            hlapanel.setData(db.extractSqlAnswer(str, 2));
          }
          setClosed();
        } else if (par == null) {
          hashTable = nHLA.getHLAdata(curId);
          showData();
        }
      }
    }
  } // saveData


  /**
   * Compare f with current data. The update string is build in SQL
   * format. Used for both genomic and serological data.
   *
   * @param s     the SQL string being build
   * @param col   the table column name
   * @param f     the HLA gui object
   * @return      the SQL string to be returned
   */
  private String updSQLstr(String s, String col, Object f) {
    // Columns containing "sero" or "Bw" count as serological: they are not padded and are cut to 6
    // characters. Genomic values of one character get a leading zero, so "2" becomes "02", and are
    // cut to 16 characters.
    boolean isGeno = (!col.contains("sero") && !col.contains("Bw")) ;
  	String allell = "";
    if (f instanceof TextField)  allell = ((TextField) f).getText().trim();
    if (f instanceof ComboBox)   allell = ((String) ((ComboBox) f).getSelectedItem()).trim();

    if (allell.length()==1 && isGeno) {
      allell = "0" + allell;
    }

    int maxlen = isGeno ? 16 : 6;
    if (allell.length() > maxlen) { allell = allell.substring(0,maxlen); }

    // The comparison is made after trimming, padding and cutting, so a box showing "2" with "02"
    // stored is not a change. A value emptied in the box becomes SQL null, and single quotes are
    // doubled inside the literal.
    if (!allell.equals(findData(col))) {
      if (s.length() > 0) {
        s += ", ";
      }
      if (allell.length() == 0) {
        s += col + "=" + "null";
      } else {
        s += col + "=" + "'" + allell.replace("'", "''") + "'";
      }
    }
    return s;
  } // updSQLstr


  /**
   * showHLAdata splits genomic HLA alleles into ":"-separated fields
   * (if not already done) to make them readable.
   */
  private void showHLAdata(Object obj, String s, boolean isgeno) {
    // Null text or a null target does nothing and leaves the previous content.
    if ( s == null  ||   obj == null) {
      return;
    }
  	// Values already containing "[" or ":" are treated as formatted, and serological values are
  	// never split.
  	if (s.contains("[") == false && s.contains(":") == false && isgeno) {
  		// Genomic data
  		s = splitRules(obj, s);
    }
    if (obj instanceof TextField) {
      ((TextField) obj).setText(s);
    } else if (obj instanceof ComboBox) {
      ComboBox box = (ComboBox) obj;
      box.setSelectedItem(s);
      // The box only grows: its preferred width becomes the larger of its current width and the
      // text width plus 30.
      int ww = gui.findTextLength(s, mF);
      box.setPreferredSize(new Dimension(Math.max(box.getWidth(), ww+30), box.getHeight()));
    }
  } // showHLAdata


  /**
   * Turned on by F8 in the first constructor; it guards all debug logging.
   */
  boolean isdebug = false;


  /**
   * Split a genomic HLA string into its fields (e.g. 16:02:01). The
   * rules resource for the locus is used if it contains the allele,
   * otherwise the digits are split two by two. Note that the final
   * elements may contain non-numeric characters.
   *
   * @param box             (ComboBox)
   * @param allele String
   * @return String
   */
  String splitRules(Object box, String allele) {
    // Each locus reads its rules text once and caches it in a static nHLA field shared by all
    // dialogs. A missing resource is cached as "" and never matches, while a read error leaves
    // null, so the next call reads again.
    String retur = "";
  	if (box == genoA.box1 || box == genoA.box2) {
  	  if (nHLA.rulesA == null) {
  	    nHLA.rulesA = getHLAresource("HLAdocs/A.txt");
  	  }
  		String ts = testIfInResource(allele, nHLA.rulesA);
  		if (ts != null) {
  			return ts;
  		}
  	} else if (box == genoB.box1 || box == genoB.box2) {
  	  if (nHLA.rulesB == null) {
  	    nHLA.rulesB = getHLAresource("HLAdocs/B.txt");
      }
  	  String ts = testIfInResource(allele, nHLA.rulesB);
  	  if (ts != null) {
  	    return ts;
  	  }
  	} else if (box == genoC.box1 || box == genoC.box2) {
  	  if (nHLA.rulesC == null) {
  	    nHLA.rulesC = getHLAresource("HLAdocs/C.txt");
      }
  	  String ts = testIfInResource(allele, nHLA.rulesC);
  	  if (ts != null) {
  	    return ts;
  	  }
  	} else if (box == genoDR.box1 || box == genoDR.box2) {
  	  if (nHLA.rulesDRB1 == null) {
  	    nHLA.rulesDRB1 = getHLAresource("HLAdocs/DRB1.txt");
      }
  	  String ts = testIfInResource(allele, nHLA.rulesDRB1);
  	  if (ts != null) {
  	    return ts;
  	  }
  	} else if (box == genoDR3.box1) {
  		// The DRB3/4/5 boxes use the rules resource chosen by the label that yaswa_updateDRB345
  		// sets. A label still reading "DRBx*:" finds none and falls through to digit splitting.
  		String ts = splitDR345(genoDR3.label.getText(), allele);
  		if (ts != null) {
  			return ts;
  		}
  	} else if (box == genoDR4.box1) {
  		String ts = splitDR345(genoDR4.label.getText(), allele);
  		if (ts != null) {
  			return ts;
  		}
  	} else if (box == genoDQB.box1 || box == genoDQB.box2) {
  	  if (nHLA.rulesDQB1 == null) {
  	    nHLA.rulesDQB1 = getHLAresource("HLAdocs/DQB1.txt");
      }
  	  String ts = testIfInResource(allele, nHLA.rulesDQB1);
  	  if (ts != null) {
  	    return ts;
  	  }
	} else if (box == genoDQA.box1 || box == genoDQA.box2) {
      if (nHLA.rulesDQA1 == null) {
  	    nHLA.rulesDQA1 = getHLAresource("HLAdocs/DQA1.txt");
      }
  	  String ts = testIfInResource(allele, nHLA.rulesDQA1);
  	  if (ts != null) {
  	    return ts;
  	  }
	} else if (box == genoDPB.box1 || box == genoDPB.box2) {
      if (nHLA.rulesDPB1 == null) {
  	    nHLA.rulesDPB1 = getHLAresource("HLAdocs/DPB1.txt");
      }
  	  String ts = testIfInResource(allele, nHLA.rulesDPB1);
  	  if (ts != null) {
  	    return ts;
  	  }
	} else if (box == genoDPA.box1 || box == genoDPA.box2) {
      if (nHLA.rulesDPA1 == null) {
  	    nHLA.rulesDPA1 = getHLAresource("HLAdocs/DPA1.txt");
      }
  	  String ts = testIfInResource(allele, nHLA.rulesDPA1);
  	  if (ts != null) {
  	    return ts;
  	  }
	}
    // In the fallback, digits are taken in pairs, a final group of exactly three is kept whole,
    // and the text beyond the digit count is added back as a suffix. For example, "160201" gives
    // "16:02:01", "12345" gives "12:345" and "1234567" gives "12:34:567".
    String ps = db.removeNonNumbers(allele);
    int    z  = ps.length();
    String suffix = (allele.length() > z) ? allele.substring(z) : "";
	while (ps.length() > 0) {
      int len = ps.length();
      // A one-digit group occurs only for a one-digit input, which is returned without a colon.
      if (len == 3) {
        if (retur.length() > 0) { retur += ":"; }
        retur += ps;
        ps = "";
      } else if (len >= 2) {
        if (retur.length() > 0) {retur += ":"; }
        retur += ps.substring(0,2);
        ps = ps.substring(2);
      } else {
        retur += ps;
        ps = "";
      }
    }
    return retur + suffix;
  } // splitRules


  /**
   * Split an HLA DRB3/4/5 allele into its fields using the rules
   * resource selected by the label.
   *
   * @param label String
   * @param allele String
   * @return String, or null if not found
   */
  String splitDR345(String label, String allele) {
		// Example:  DRB5*02:02
		String ts = null;
		// The label text picks the locus; any other label returns null, which sends splitRules to
		// its digit fallback.
		if (label.contains("DRB3")) {
			if (nHLA.rulesDRB3 == null) {
				nHLA.rulesDRB3 = getHLAresource("HLAdocs/DRB3.txt");
			}
			ts = testIfInResource(allele, nHLA.rulesDRB3);
		} else if (label.contains("DRB4")) {
			if (nHLA.rulesDRB4 == null) {
				nHLA.rulesDRB4 = getHLAresource("HLAdocs/DRB4.txt");
			}
			ts = testIfInResource(allele, nHLA.rulesDRB4);
		} else if (label.contains("DRB5")) {
			if (nHLA.rulesDRB5 == null) {
				nHLA.rulesDRB5 = getHLAresource("HLAdocs/DRB5.txt");
			}
			ts = testIfInResource(allele, nHLA.rulesDRB5);
		}
		return ts;
	} // splitDR345


  /**
   * Read the rules resource for a locus.
   *
   * @param locus   resource path
   * @return String entire content, "" if not found, null on read error
   */
  String getHLAresource(String locus) {
    if (isdebug)
      ImportExportPanel.addLoggText("#getHLAresource");
    try {
      // The class loader is tried with the path as given and then with a leading "/", and "" is
      // returned when both fail.
      ClassLoader loader = this.getClass().getClassLoader();
      InputStream is = loader.getResourceAsStream(locus);
      if (is == null) {
        if (isdebug)
          ImportExportPanel.addLoggText("#inputstream=null1");
        is = loader.getResourceAsStream("/" + locus);
      }
      if (is == null) {
        if (isdebug)
          ImportExportPanel.addLoggText("#inputstream=null2");
        return "";
      }
      InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8);
      BufferedReader buf = new BufferedReader(reader);
      StringBuffer sbuf = new StringBuffer();
      String line = "";
      // Lines are joined again with System.lineSeparator, so that testIfInResource can split on
      // the same separator.
      while ((line = buf.readLine()) != null) {
        sbuf.append(line);
        sbuf.append(System.lineSeparator());
      }
      if (isdebug)
        ImportExportPanel.addLoggText(sbuf.toString());
      return sbuf.toString();
    } catch (IOException e) {
      if (isdebug)
        ImportExportPanel.addLoggText(e.toString());
    }
    return null;
  } // getHLAresource


  /**
   * Test if any line in HLA resource corresponds exactly to 'allele'.
   *
   * @param allele String
   * @param data   String (resource content)
   * @return String (resource line found)
   */
  String testIfInResource(String allele, String data) {
    if (data == null)
      return null;
    // Row 0 is a header and is skipped. Each other row is compared with its colons removed, so
    // allele "160201" matches a row "16:02:01", and that row is returned as the formatted allele.
    // Empty data gives a single empty row and therefore null.
    String[] rows = data.split(System.lineSeparator());
    for (int i = 1; i < rows.length; i++) { // skip 1st row since this is header
      if (allele.equals(rows[i].replace(":", ""))) {
        return rows[i];
      }
    }
    return null;
  } // testIfInResource


  /**
   * Seeds oldHLAdata and the boxes from yaswaHLAstr, where each locus label such as "A*:" yields
   * its two haplotype values. The hasChanged checks later compare against these stored arrays. It
   * needs par to be an nHLA with a basP for the title.
   */
  public void yaswa_showData() {
    nIdStr.setText("Donornumber: " + ((nHLA)par).basP.DONORNUMBER);

    oldHLAdata.A = yaswa_extractLocus("A*:", false);
    genoA.showData(oldHLAdata.A);

    oldHLAdata.B = yaswa_extractLocus("B*:", false);
    genoB.showData(oldHLAdata.B);

    oldHLAdata.C = yaswa_extractLocus("C*:", false);
    genoC.showData(oldHLAdata.C);
    oldHLAdata.serBw = yaswa_extractLocus("Bw4/6:", false);
    seroBw.showData(oldHLAdata.serBw);

    oldHLAdata.DR = yaswa_extractLocus("DRB1*:", false);
    genoDR.showData(oldHLAdata.DR);
    // The DRB3/4/5 boxes are refilled from the two DRB1 values before the DR345 values are
    // selected below, because yaswa_updateDRB345 removes all their items.
    yaswa_updateDRB345(genoDR.box1);
    yaswa_updateDRB345(genoDR.box2);

    oldHLAdata.DQB = yaswa_extractLocus("DQB1*:", false);
    genoDQB.showData(oldHLAdata.DQB);
    oldHLAdata.DQA = yaswa_extractLocus("DQA1*:", false);
    genoDQA.showData(oldHLAdata.DQA);
    oldHLAdata.DPB = yaswa_extractLocus("DPB1*:", false);
    genoDPB.showData(oldHLAdata.DPB);
    oldHLAdata.DPA = yaswa_extractLocus("DPA1*:", false);
    genoDPA.showData(oldHLAdata.DPA);

    oldHLAdata.serA = yaswa_extractLocus("A:", false);
    seroA.showData(oldHLAdata.serA);
    oldHLAdata.serB = yaswa_extractLocus("B:", false);
    seroB.showData(oldHLAdata.serB);
    oldHLAdata.serC = yaswa_extractLocus("Cw:", false);
    seroC.showData(oldHLAdata.serC);
    oldHLAdata.serDR = yaswa_extractLocus("DR:", false);
    seroDR.showData(oldHLAdata.serDR);
    oldHLAdata.serDQ = yaswa_extractLocus("DQ:", false);
    seroDQ.showData(oldHLAdata.serDQ);

    // The prefix up to "*" is stripped from both DRB345 values so that they match the box items,
    // which carry no prefix.
    oldHLAdata.DR345 = yaswa_extractLocus("DRB3/4/5*:", false);
		for (int i = 0; i < oldHLAdata.DR345.length; i++) {
			int z = oldHLAdata.DR345[i].indexOf("*");
			if (z != -1) {
				oldHLAdata.DR345[i] = oldHLAdata.DR345[i].substring(z + 1);
			}
		}
		// setSelectedItem is used directly, not showHLAdata, so these values are not split into
		// fields.
		genoDR3.box1.setSelectedItem(oldHLAdata.DR345[0]);
		genoDR4.box1.setSelectedItem(oldHLAdata.DR345[1]);

    // Check validity
    yaswa_checkBroad("A:", broadA);
    yaswa_checkBroad("B:", broadB);
    yaswa_checkBroad("Cw:", broadC);
    yaswa_checkBroad("DR:", broadDR);
    yaswa_checkBroad("DQ:", broadDQ);

    // The import view offers no lock box, donor button or change counter, and the editor label
    // shows a fixed import text instead.
    mImmBox.setSelected(false);
    mImmBox.setEnabled(false);
    mDonor.setVisible(false);
    mCc.setVisible(false);
    mAnv.setText("YASWA import");
    doShow();
  } // yaswa_showData


  /**
   * Shows one message per locus whose broad fields differ from the broad values in yaswaTipStr.
   * Both haplotypes are compared in order, so swapped values also count as a difference.
   */
  void yaswa_checkBroad(String locus, HLAlocus gui) {
    String[] broad  = yaswa_extractLocus(locus, true);
    String code1 = gui.text1.getText();
    String code2 = gui.text2.getText();
    if (!code1.equals(broad[0]) || !code2.equals(broad[1])) {
      db.message("Check broad antigen " + locus.replace(":", ""));
    }
  } // yaswa_checkBroad


  /**
   * Get the list of HLA loci values, from the database or, for Yaswa
   * logins, from the file yaswaHLAloci.txt (fetched if missing).
   */
  void yaswa_getLociList() {
    // Without the import login, the list comes from the yaswa_HLAloci column of PU.dbo.wtx_dbs,
    // and a database error leaves it "".
    if (!App.isYaswaLogin) {
      yaswaHLAlociStr = App.sendDatabase("select yaswa_HLAloci from PU.dbo.wtx_dbs where db='PU'");
      if (db.gotERROR(yaswaHLAlociStr)) {
        yaswaHLAlociStr = "";
      }
      if (isdebug)
        ImportExportPanel.addLoggText(yaswaHLAlociStr.replace("##", "\n\n"));
      return;
    }

    // With the import login, the list is kept in yaswaHLAloci.txt under App.wtxDir. A missing file
    // is requested through Importing, using the session id of an AdPanelBas grandparent when there
    // is one.
    String   path = App.wtxDir+"/yaswaHLAloci.txt";
    File f = new File(path);
    if (!f.exists()) {
      String sId = "";
      if (par instanceof nHLA) {
        nHLA hlaobj = (nHLA)par;
        if (hlaobj.par instanceof AdPanelBas) {
          sId = ((AdPanelBas)hlaobj.par).scandia_sessionId;
        }
      }
      Importing imp = new Importing();
      if (sId.length()>0) {
        imp.yaswa_setSessionId(sId);
      }
      imp.yaswa_getHLA("V_GENO_HLA_A");
      // wait at most 10 seconds for the file
      int cc = 0;
      // Polls once a second at most ten times. Finding the file sets cc to 10, and the increment
      // that follows ends the loop. This blocks the calling thread for up to about ten seconds.
      while (cc < 10) {
        try {
          Thread.sleep(1000);
          f = new File(path);
          if (f.exists()) {
            cc = 10;
          }
        } catch (InterruptedException x) {
          x.printStackTrace();
        }
        cc++;
      }
    }

    if (f.exists()) {
      try {
        // The whole file is read as UTF-8 into the shared static string, replacing any earlier
        // list.
        RandomAccessFile file = new RandomAccessFile(path, "r");
        byte[] arr  = new byte[(int)file.length()];
        file.readFully(arr);
        file.close();
        yaswaHLAlociStr = new String(arr, StandardCharsets.UTF_8);
      } catch (IOException x1) {
        db.message("Could not read Yaswa HLA-loci file");
      }
    } else {
      db.message("Yaswa HLA-loci file not found");
    }
  } // yaswa_getLociList


  /**
   * Get sorted HLA list for locus s; for V_SERO_HLA_BW the chars "w"
   * and "?? " are removed.
   */
  static ArrayList<String> yaswa_getLocusArray(String s) {
    // Takes the text between the label and the next "##", splits it on single spaces and sorts the
    // parts as strings; for example, " 02 01" gives "", "01", "02", and "10" sorts before "9". It
    // returns null when the label or the closing "##" is missing.
    int z = yaswaHLAlociStr.indexOf(s);
    if (z == -1) {
      return null;
    }
    int z2 = yaswaHLAlociStr.indexOf("##", z);
    if (z2 == -1) {
      return null;
    }
    String ps = yaswaHLAlociStr.substring(z + s.length(), z2);
    // Only the Bw list drops "w" and "?? ", so that its items match values stored without "w".
    if (s.equals("V_SERO_HLA_BW:")) {
      ps = ps.replace("w", "").replace("?? ", "");
    }
    // The limit -1 keeps trailing empty parts, so a section ending in a space adds a final "".
    String[] parts = ps.split(" ", -1);
    ArrayList<String> arr = new ArrayList<String>(Arrays.asList(parts));
    Collections.sort(arr);
    return arr;
  } // yaswa_getLocusArray


  /**
   * Extract the comma-separated values following the label, up to the
   * next space (max 2 values).
   *
   * @param s       String  (locus label)
   * @param isbroad boolean (yaswaTipStr if true, else yaswaHLAstr)
   * @return String[]  (found elements)
   */
  String[] yaswa_extractLocus(String s, boolean isbroad) {
    // Takes the text from the end of the first occurrence of the label up to the next space and
    // splits it on commas; for example, "A*:01,02 B*:..." with "A*:" gives {"01","02"}. A single
    // value leaves the second entry "", extra values are ignored, and a label with no space after
    // it gives two empty strings.
    String[] retur = {"", ""};
    String str = (isbroad) ? yaswaTipStr : yaswaHLAstr;
    int z = str.indexOf(s);
    if (z==-1) {
      return retur;
    }
    int z2 = str.indexOf(" ", z);
    if (z2==-1) {
      return retur;
    }
    String ps = str.substring(z + s.length(), z2);
    String[] split = ps.split(",", -1);
    if (split.length > 0) {
      retur[0] = split[0];
    }
    if (split.length > 1) {
      retur[1] = split[1];
    }
    return retur;
  } // yaswa_extractLocus


  /**
   * Build the DRB345 value, e.g. B3 followed by the selected allele.
   */
  private String yaswa_makeB345(HLAlocus e) {
    // For labels longer than five characters, characters 3 and 4 are put before the selected
    // allele: "DRB3*:" with "01:01" gives "B301:01". A label of five characters or fewer is used
    // whole.
    String data  = (String)e.box1.getSelectedItem();
    String label = e.label.getText();  // DRBx* or DRB3* ..
    if (label.length() > 5) {
      label = label.substring(3,5);    // t.ex. B3 or B4
    }
    return label+data;
  } // yaswa_makeB345


  /**
   * Entries of the DRB345 list; yaswa_updateDRB345 uses those starting "3*", "4*" or "5*", with
   * that prefix removed.
   */
  ArrayList<String> HLADRB345array = new ArrayList<>();  // set in makeGUI()


  /**
   * Fill the DRB3/4/5 box belonging to the changed DRB1 box with the
   * alleles of the associated locus, or disable it if there is none.
   *
   * @param box The DRB1 box with changed value.
   */
  private void yaswa_updateDRB345(ComboBox box) {
    // The leading characters of the DRB1 value pick the locus: "13:02" fills DRB3 entries, "07:01"
    // DRB4 and "15:01" DRB5. Any other value, including "", disables the box and labels it
    // "DRBx*:". Each filled list starts with "" and the bare locus number.
    String     vald   = (String)box.getSelectedItem();
    ComboBox target = null;
    Label    tTxt = null;
    if (box == genoDR.box1) {
      target = genoDR3.box1;
      tTxt   = genoDR3.label;
    } else if (box == genoDR.box2) {
      target = genoDR4.box1;
      tTxt   = genoDR4.label;
    }
    if (target == null) {
      return;
    }
    // The items are rebuilt on every call, so any earlier selection in the target is lost. The
    // label set below also decides which rules resource splitDR345 uses and which prefix
    // yaswa_makeB345 sends.
    target.removeAllItems();
    target.addItem("");
        if (                                                                     // locus can be chosen
            vald.startsWith("11") ||
            vald.startsWith("12") ||
            vald.startsWith("13") ||
            vald.startsWith("14") ||
            vald.startsWith("3") ||
            vald.startsWith("03") ||
            vald.startsWith("17") ||
            vald.startsWith("18") ||
            vald.startsWith("5") ||
            vald.startsWith("6")     ) {
          target.addItem("3");
          for (int i=0; i<HLADRB345array.size(); i++) {
            String e = HLADRB345array.get(i);
            if (e.startsWith("3*")) target.addItem(e.substring(2));
          }
          tTxt.setText("DRB3*:");
          target.setEnabled(true);
        } else if (
            vald.startsWith("4") ||
            vald.startsWith("04") ||
            vald.startsWith("7") ||
            vald.startsWith("07") ||
            vald.startsWith("9") ||
            vald.startsWith("09")     ) {
          target.addItem("4");
          for (int i=0; i<HLADRB345array.size(); i++) {
            String e = HLADRB345array.get(i);
            if (e.startsWith("4*")) target.addItem(e.substring(2));
          }
          tTxt.setText("DRB4*:");
          target.setEnabled(true);
        } else if (
            vald.startsWith("2") ||
            vald.startsWith("02") ||
            vald.startsWith("15") ||
            vald.startsWith("16")     ) {
          target.addItem("5");
          for (int i=0; i<HLADRB345array.size(); i++) {
            String e = HLADRB345array.get(i);
            if (e.startsWith("5*")) target.addItem(e.substring(2));
          }
          tTxt.setText("DRB5*:");
          target.setEnabled(true);
        } else {
          tTxt.setText("DRBx*:");
          target.setEnabled(false);
        }
  } // yaswa_updateDRB345


  /**
   * Returns true if any genomic value differs from the imported data.
   *
   * @return boolean
   */
  boolean yaswa_hasGenomicChanged() {
    // Checks the loci in a fixed order and stops at the first that differs. DR3 and DR4 compare
    // single values against the two halves of oldHLAdata.DR345.
    if (genoA.hasChanged(oldHLAdata.A)) {
      return true;
    }
    if (genoB.hasChanged(oldHLAdata.B)) {
      return true;
    }
    if (genoC.hasChanged(oldHLAdata.C)) {
      return true;
    }
    if (genoDR.hasChanged(oldHLAdata.DR)) {
      return true;
    }
    if (genoDR3.hasChanged(oldHLAdata.DR345[0])) {
      return true;
    }
    if (genoDR4.hasChanged(oldHLAdata.DR345[1])) {
      return true;
    }
    if (genoDQA.hasChanged(oldHLAdata.DQA)) {
      return true;
    }
    if (genoDQB.hasChanged(oldHLAdata.DQB)) {
      return true;
    }
    if (genoDPA.hasChanged(oldHLAdata.DPA)) {
      return true;
    }
    if (genoDPB.hasChanged(oldHLAdata.DPB)) {
      return true;
    }
    return false;
  } // yaswa_hasGenomicChanged


  /**
   * Makes the same short-circuit check for the serological loci including Bw. seroDRB is not
   * compared, so it never triggers a save here.
   */
  boolean yaswa_hasSerologicalChanged() {
    if (seroA.hasChanged(oldHLAdata.serA)) {
      return true;
    }
    if (seroB.hasChanged(oldHLAdata.serB)) {
      return true;
    }
    if (seroC.hasChanged(oldHLAdata.serC)) {
      return true;
    }
    if (seroDR.hasChanged(oldHLAdata.serDR)) {
      return true;
    }
    if (seroDQ.hasChanged(oldHLAdata.serDQ)) {
      return true;
    }
    if (seroBw.hasChanged(oldHLAdata.serBw)) {
      return true;
    }
    return false;
  } // yaswa_hasSerologicalChanged



  // GUI stuff

  Panel          basePanel;

  /**
   * Row panels: panelRow1 to panelRow3 hold the genomic rows and spanelRow1 the serological row.
   * setFonts walks them together with the titled panels.
   */
  Panel          panelRow1;
  Panel          panelRow2;
  Panel          panelRow3;
  Panel          panelRowSave;
  Panel          panelGenomic;
  Panel          panelSerologic;
  Panel          spanelRow1;
  Panel          spanelRow2;
  Panel          panelBroad;

  /**
   * Editable serological loci, each built in makeLayout with a list key such as "V_SERO_HLA_A:".
   */
  HLAlocus       seroA;
  HLAlocus       seroB;
  HLAlocus       seroC;
  HLAlocus       seroBw;
  HLAlocus       seroDR;
  HLAlocus       seroDQ;
  HLAlocus       seroDRB;

  /**
   * Genomic loci. genoDR3 and genoDR4 use only box1, for the DRB3/4/5 value linked to DRB1 box1
   * and box2 respectively.
   */
  HLAlocus       genoA;
  HLAlocus       genoB;
  HLAlocus       genoC;
  HLAlocus       genoDR;
  HLAlocus       genoDR3;
  HLAlocus       genoDR4;
  HLAlocus       genoDQA;
  HLAlocus       genoDQB;
  HLAlocus       genoDPA;
  HLAlocus       genoDPB;

  /**
   * Broad antigens, held in text1 and text2 and written by boxChanged and by the refresh reply.
   */
  HLAlocus       broadA;
  HLAlocus       broadB;
  HLAlocus       broadC;
  HLAlocus       broadDR;
  HLAlocus       broadDQ;

  /**
   * Filled by showData or yaswa_showData: the title, the editor tag with its time, and the change
   * counter.
   */
  Label          nIdStr;
  Label          mAnv;
  Label          mCc;
  Button         mSave;
  Button         mDonor;
  Button         mYaswa;

  JCheckBox      mImmBox;

  /**
   * Closing the window runs setClosed, and a change in either DRB1 box refills its DRB3/4/5 box. A
   * missing DRB345 section becomes an empty list, leaving those boxes with only "" and the locus
   * number.
   */
  protected void makeGUI() {
    makeLayout();
    gui.centerOnScreen(this);
    addWindowListener(new WindowListener() {
      public void windowOpened(WindowEvent e) {}
      public void windowClosing(WindowEvent e) {
        setClosed();
      }
      public void windowClosed(WindowEvent e) {}
      public void windowIconified(WindowEvent e) {}
      public void windowDeiconified(WindowEvent e) {}
      public void windowActivated(WindowEvent e) {}
      public void windowDeactivated(WindowEvent e) {}
    });
    // The save, donor and fetch buttons each call one method of this dialog; the fetch replies are
    // addressed to par.
    mSave.addActionListener(e -> saveData());
    mDonor.addActionListener( e -> showDonorHLA());
    mYaswa.addActionListener(e -> yaswa_updHLAfromYaswa());
    genoDR.box1.addActionListener(e -> yaswa_updateDRB345(genoDR.box1));
    genoDR.box2.addActionListener(e -> yaswa_updateDRB345(genoDR.box2));
    // This needs yaswaHLAlociStr to be loaded already, and it is left empty if the DRB345 section
    // is missing.
    HLADRB345array = yaswa_getLocusArray("V_GENO_HLA_DRB345:");
    if (HLADRB345array == null) {
      HLADRB345array = new ArrayList<>();
    }
  } // makeGUI

  /**
   * Creates the components into a SpringLayout base panel; they are positioned later in resizeW.
   * Each HLAlocus gets its panel, width, constraints and grid position, and the broad loci use the
   * constructor without a list key.
   */
  public void makeLayout() {
    setTitle(App.lang.get("hla"));
    contentPane = getContentPane();
    contentPane.setBackground(gui.ALICEBLUE);
    contentPane.setLayout(new BorderLayout());
    contentPane.add(basePanel = new Panel(true), "Center");
    basePanel.setLayout(new SpringLayout());
    basePanel.setBgImage(App.HLAimage);
    basePanel.add(nIdStr = new Label("", mF, true));

    // Serological data
    basePanel.add(panelSerologic = new Panel(true));
    TitledBorder bord = BorderFactory.createTitledBorder("HLA serological [equivalent]");
    bord.setTitleFont(mF);
    panelSerologic.setBorder(bord);
    panelSerologic.setLayout(new GridBagLayout());
    GridbagConstraints   s_bas = new GridbagConstraints();
    s_bas.anchor(GridBagConstraints.LINE_START).insets(new Insets( 25, 10, 10, 10));

    panelSerologic.add(spanelRow1= new Panel(true), s_bas.insets(new Insets(4,10,4,10)).position(0,0));
    // The serological loci share one row panel and are placed three grid columns apart.
    seroA = new HLAlocus("HLA A:",  "V_SERO_HLA_A:",   spanelRow1, 55, s_bas, 0,  0, mF, this);
    seroB = new HLAlocus("B:",      "V_SERO_HLA_B:",   spanelRow1, 55, s_bas, 3,  0, mF, this);
    seroBw = new HLAlocus("Bw:",    "V_SERO_HLA_BW:",  spanelRow1, 40, s_bas, 6,  0, mF, this);
    seroC = new HLAlocus("Cw:",     "V_SERO_HLA_CW:",  spanelRow1, 45, s_bas, 9,  0, mF, this);
    seroDR = new HLAlocus("DR:",    "V_SERO_HLA_DR:",  spanelRow1, 55, s_bas, 12, 0, mF, this);
    seroDQ = new HLAlocus("DQ:",    "V_SERO_HLA_DQ:",  spanelRow1, 55, s_bas, 15, 0, mF, this);
    seroDRB = new HLAlocus("DB345:","LIST: 51 52 53",  spanelRow1, 50, s_bas, 15, 0, mF, this);

    // Genomic data
    basePanel.add(panelGenomic = new Panel(true));
    bord = BorderFactory.createTitledBorder("HLA genomic");
    bord.setTitleFont(mF);
    panelGenomic.setBorder(bord);
    panelGenomic.setLayout(new GridBagLayout());
    GridbagConstraints c = new GridbagConstraints();
    c.anchor(GridBagConstraints.LINE_START).insets(new Insets( 25, 10, 10, 10));
    panelGenomic.add(panelRow1= new Panel(true), c.insets(new Insets(4,10,4,10)).position(0,0));
    genoA = new HLAlocus("HLA A*:",  "V_GENO_HLA_A:",  panelRow1, 90, c, 0,  0, mF, this);
    genoB = new HLAlocus("HLA B*:",  "V_GENO_HLA_B:",  panelRow1, 90, c, 0,  3, mF, this);
    genoC = new HLAlocus("HLA C*:",  "V_GENO_HLA_CW:", panelRow1, 90, c, 0,  6, mF, this);

    panelGenomic.add(panelRow2= new Panel(true), c.insets(new Insets(4,10,4,10)).position(0,1));
    genoDR  = new HLAlocus("DRB1*:", "V_GENO_HLA_DRB1:",  panelRow2, 90, c, 1, 0, mF, this);
    // The DRB3/4/5 loci start with no list key and the label "DRBx*:"; yaswa_updateDRB345 fills
    // and relabels them.
    genoDR3 = new HLAlocus("DRBx*:", "",                  panelRow2, -1, c, 1, 3, mF, this);
    genoDR4 = new HLAlocus("DRBx*:", "",                  panelRow2, -1, c, 1, 5, mF, this);

    panelGenomic.add(panelRow3= new Panel(true), c.insets(new Insets(4,10,4,10)).position(0,2));
    genoDQB = new HLAlocus("DQB1*:", "V_GENO_HLA_DQB1:",  panelRow3, 90, c, 2, 0, mF, this);
    genoDQA = new HLAlocus("DQA1*:", "V_GENO_HLA_DQA1:",  panelRow3, 90, c, 2, 3, mF, this);
    genoDPB = new HLAlocus("DPB1*:", "V_GENO_HLA_DPB1:",  panelRow3, 90, c, 2, 6, mF, this);
    genoDPA = new HLAlocus("DPA1*:", "V_GENO_HLA_DPA1:",  panelRow3, 90, c, 2, 9, mF, this);

    // Broad antigens
    basePanel.add(panelBroad = new Panel(true));
    bord = BorderFactory.createTitledBorder("Broad antigens");
    bord.setTitleFont(mF);
    panelBroad.setBorder(bord);
    panelBroad.setLayout(new GridBagLayout());
    GridbagConstraints brC = new GridbagConstraints();
    brC.anchor(GridBagConstraints.LINE_START).insets(new Insets( 25, 10, 10, 10));
    // The broad loci hold text fields text1 and text2 instead of boxes.
    broadA   = new HLAlocus("HLA A:", panelBroad, 10, brC, 0,  0, mF);
    broadB   = new HLAlocus("B:",     panelBroad, 15, brC, 0,  3, mF);
    broadC   = new HLAlocus("Cw:",    panelBroad, 20, brC, 0,  6, mF);
    broadDR  = new HLAlocus("DR:",    panelBroad, 25, brC, 0,  9, mF);
    broadDQ  = new HLAlocus("DQ:",    panelBroad, 30, brC, 0, 12, mF);

    basePanel.add(mImmBox   = new JCheckBox(App.lang.get("hlaLock"), true));
    mImmBox.setFont(mF);
    mImmBox.setOpaque(false);

    basePanel.add(mYaswa    = new Button("Get from Yaswa", mF, true));
    // Enabled only when scValid starts with 'J', and the first constructor sets scValid only
    // through the scandianr fallback.
    mYaswa.setEnabled(scValid.length() > 0 && scValid.charAt(0) == 'J');

    basePanel.add(panelRowSave = new Panel(true), s_bas.anchor(GridBagConstraints.LINE_END).position(0,5));
    panelRowSave.setLayout(new GridBagLayout());
    // The donor and save buttons share a row panel that resizeW places at the right, with mYaswa
    // to their left.
    panelRowSave.add(mDonor     = new Button(App.lang.get("hlaDondata"), mF, true), c.position(0,0));
    panelRowSave.add(mSave      = new Button(App.lang.get("save"), mF, true));

    basePanel.add(mAnv      = new Label("user", mF, true));
    basePanel.add(mCc       = new Label("cc", mF, true));
    mCc.setEnabled(false);
    resizeW();
  } //  makeLayout


  public void resizeW() {
    LayoutManager c;
    c = basePanel.getLayout();
    if (c instanceof SpringLayout) {
      SpringLayout lo = (SpringLayout) c;
      // nIdStr is pinned 10 pixels from the top-left corner. Each panel below hangs off the bottom
      // of the one above with gaps of 4 to 10 pixels, so reordering the panels means changing
      // these anchors.
      rSpringLayout.setConstraints(lo, nIdStr,          rSpringLayout.SIDE.LEFT,  basePanel,      rSpringLayout.SIDE.LEFT,  10,  basePanel,      rSpringLayout.SIDE.TOP,    rSpringLayout.SIDE.TOP,     10);

      rSpringLayout.setConstraints(lo, panelSerologic,  rSpringLayout.SIDE.LEFT,  nIdStr,         rSpringLayout.SIDE.LEFT,  0,   nIdStr,         rSpringLayout.SIDE.TOP,    rSpringLayout.SIDE.BOTTOM,  10);

      rSpringLayout.setConstraints(lo, panelGenomic,    rSpringLayout.SIDE.LEFT,  nIdStr,         rSpringLayout.SIDE.LEFT,  0,   panelSerologic, rSpringLayout.SIDE.TOP,    rSpringLayout.SIDE.BOTTOM,  4);

      rSpringLayout.setConstraints(lo, panelBroad,      rSpringLayout.SIDE.LEFT,  panelGenomic,   rSpringLayout.SIDE.LEFT,  0,   panelGenomic,   rSpringLayout.SIDE.TOP,    rSpringLayout.SIDE.BOTTOM,  5);

      rSpringLayout.setConstraints(lo, mImmBox,         rSpringLayout.SIDE.LEFT,  panelBroad,     rSpringLayout.SIDE.LEFT,  0,   panelBroad,     rSpringLayout.SIDE.TOP,    rSpringLayout.SIDE.BOTTOM,  4);

      // The save row aligns its right edge with the serological panel, and the right edge of
      // mYaswa is tied to the left edge of the save row.
      rSpringLayout.setConstraints(lo, panelRowSave,    rSpringLayout.SIDE.RIGHT, panelSerologic, rSpringLayout.SIDE.RIGHT, 0,   panelBroad,     rSpringLayout.SIDE.TOP,    rSpringLayout.SIDE.BOTTOM,  6);
      rSpringLayout.setConstraints(lo, mYaswa,          rSpringLayout.SIDE.RIGHT, panelRowSave,   rSpringLayout.SIDE.LEFT,  0,   panelRowSave,   rSpringLayout.SIDE.TOP,    rSpringLayout.SIDE.TOP,     0);

      // mAnv and mCc are pinned to the bottom corners with negative offsets from the right and
      // bottom edges.
      rSpringLayout.setConstraints(lo, mAnv,            rSpringLayout.SIDE.RIGHT, basePanel,      rSpringLayout.SIDE.RIGHT, -10, basePanel,      rSpringLayout.SIDE.BOTTOM, rSpringLayout.SIDE.BOTTOM, -10);
      rSpringLayout.setConstraints(lo, mCc,             rSpringLayout.SIDE.LEFT,  basePanel,      rSpringLayout.SIDE.LEFT,  5,   basePanel,      rSpringLayout.SIDE.BOTTOM, rSpringLayout.SIDE.BOTTOM, -4);
    }
    // pack computes the preferred sizes before the fixed size of 1065 by 410 replaces the packed
    // size.
    pack();
    setSize(new Dimension(1065, 410));
  } // resizeW



  /**
   * Set the font of the GUI items and resize the dialog to match the
   * font size.
   *
   * @param f  Font
   */
  public void setFonts(Font f) {
    // Applies the font to the panel children and titled borders, then sizes the dialog by how far
    // the font exceeds 11. sz = (size - 11) * 10, and the width adds 1.5 times that. For example,
    // size 14 gives 1045 by 440, size 11 gives the base 1000 by 410, and smaller fonts shrink the
    // dialog.
    Panel[] panels =  {spanelRow1, panelRow1, panelRow2, panelRow3, panelBroad, panelGenomic, panelSerologic};
    for (int y = 0; y < panels.length; y++) {
      TitledBorder b = (TitledBorder) panels[y].getBorder();
      if (b != null) {
        b.setTitleFont(f);
      }
      Component[] elems = panels[y].getComponents();
      for (int i = 0; i < elems.length; i++) {
        Component c = elems[i];
        if (c instanceof Label) {
          ((Label) c).setFont(f);
        } else if (c instanceof TextField) {
          ((TextField) c).setFont(f);
          ((TextField) c).adjustW();
        } else if (c instanceof ComboBox) {
          ((ComboBox) c).setFont(f);
        } else {
          c.setFont(f);
        }
      }
    }
    nIdStr.setFont(f);
    mImmBox.setFont(f);
    mSave.setFont(f);
    mDonor.setFont(f);
    mAnv.setFont(f);
    mCc.setFont(f);
    int sz = f.getSize();
    sz     = (sz - 11)  * 10;
    int w = (int)(1.5 * sz);
    pack();

    setSize(new Dimension(1000+w, 410+sz));
  } // setFonts


} // nHLADialog
