/*
 * Collects HLA codes by requesting one locus table at a time over SOAP and joining the answers
 * into one string. yaswa_getHLA stores the current tag and sends the request.
 * GetScandiaAuth.callScandia hands the reply to scandia_response, which passes a valid GET_HLA
 * reply to yaswa_gotHLAcodes. That method appends the codes and then asks for the next tag in a
 * fixed order. After the last tag the whole string is written to a file or to the database.
 * HLAstr, curHLAtag and the session id are the state the steps share.
 */
package ismart.admin;

import ismart.app.App;

import java.io.IOException;
import java.io.RandomAccessFile;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import obdeRio.GetScandiaAuth;

import obderio.IsKeyPressed;
import obderio.db;

/**
 * Retrieves HLA locus codes via Scandia.
 */
public class Importing {
	/**
	 * Only ever appended to in this class, so starting a second chain on the same instance adds to
	 * the earlier result.
	 */
	String HLAstr = "";
	/**
	 * Serves as the table name in the request, the element name read from the reply, and the key
	 * that picks the next tag.
	 */
	String curHLAtag = "";
	/**
	 * Empty until set by the caller or taken from the first reply, and then reused for every later
	 * request.
	 */
	String scandia_sessionId = "";
	
	public void yaswa_setSessionId(String sId) {
		scandia_sessionId = sId;
	}
	
	/**
	 * Extract one HLA type.
	 * @param s String HLA type
	 */
	public void yaswa_getHLA(String s) {
		curHLAtag = s;
		scandia_requestList(curHLAtag,GetScandiaAuth.Q.GET_HLA);
	}
	
	/**
	 * Request HLA lists.
	 * @param table String query
	 * @param q query state
	 */
	public void scandia_requestList(String table,GetScandiaAuth.Q q) {
		SOAPMessage message = 
				GetScandiaAuth.getDiffGram(table,new String[]{},new String[]{},true,true,scandia_sessionId);
		if (message == null) return;
		// Passes this and q so the reply comes back to scandia_response with the same query state.
		GetScandiaAuth.callScandia(message,this,q);
	}
	
	/**
	 * Response from HLA request.
	 * @param response SOAPMessage
	 * @param func Q query state
	 */
	public void scandia_response(SOAPMessage response,GetScandiaAuth.Q func) {
		// An error reply is only written out, and the chain stops here with nothing saved.
		if (GetScandiaAuth.decodeError(response)) {
			GetScandiaAuth.writeToString(response,true);
			return;
		}
		if (IsKeyPressed.Is_P_pressed()) GetScandiaAuth.writeToString(response,true);
		if (scandia_sessionId.length() == 0)
			scandia_sessionId = GetScandiaAuth.extractSessionId(response);
		
		Element element = GetScandiaAuth.getTopElement(response);
		if (element != null) {
			int isocount = GetScandiaAuth.getIsoCount(element);
			// If the count is zero the chain also stops here, and the collected string is never
			// stored.
			if ((isocount > 0) && (func == GetScandiaAuth.Q.GET_HLA))
				yaswa_gotHLAcodes(element,func);
		}
		GetScandiaAuth.closeMessage();
	}
	
	/**
	 * Extract allelic codes from one HLA locus element.
	 * @param elem Element
	 * @param func Q query state
	 */
	public void yaswa_gotHLAcodes(Element elem,GetScandiaAuth.Q func) {
		String code;
		int i;
		NodeList nodelist = null;
		
		// Each locus adds a block of the form "tag:code1 code2 ##", so a table with two rows gives
		// "V_GENO_HLA_A:c1 c2 ##".
		HLAstr += curHLAtag+":";
		nodelist = elem.getElementsByTagName(curHLAtag);
		for (i=0; i < nodelist.getLength(); i++) {
			code = GetScandiaAuth.getFieldValue(nodelist,i,"CODE");
			GetScandiaAuth.getFieldValue(nodelist,i,"NAME");
			HLAstr += code+" ";
		}
		HLAstr += "##";
		if (curHLAtag.equals("V_GENO_HLA_A")) {
			yaswa_getHLA("V_GENO_HLA_B");
		} else if (curHLAtag.equals("V_GENO_HLA_B")) {
			yaswa_getHLA("V_GENO_HLA_CW");
		} else if (curHLAtag.equals("V_GENO_HLA_CW")) {
			yaswa_getHLA("V_GENO_HLA_DRB1");
		} else if (curHLAtag.equals("V_GENO_HLA_DRB1")) {
			yaswa_getHLA("V_GENO_HLA_DRB345");
		} else if (curHLAtag.equals("V_GENO_HLA_DRB345")) {
			yaswa_getHLA("V_GENO_HLA_DQA1");
		} else if (curHLAtag.equals("V_GENO_HLA_DQA1")) {
			yaswa_getHLA("V_GENO_HLA_DQB1");
		} else if (curHLAtag.equals("V_GENO_HLA_DQB1")) {
			yaswa_getHLA("V_GENO_HLA_DPA1");
		} else if (curHLAtag.equals("V_GENO_HLA_DPA1")) {
			yaswa_getHLA("V_GENO_HLA_DPB1");
		} else if (curHLAtag.equals("V_GENO_HLA_DPB1")) {
			yaswa_getHLA("V_SERO_HLA_A");
		} else if (curHLAtag.equals("V_SERO_HLA_A")) {
			yaswa_getHLA("V_SERO_HLA_B");
		} else if (curHLAtag.equals("V_SERO_HLA_B")) {
			yaswa_getHLA("V_SERO_HLA_BW");
		} else if (curHLAtag.equals("V_SERO_HLA_BW")) {
			yaswa_getHLA("V_SERO_HLA_CW");
		} else if (curHLAtag.equals("V_SERO_HLA_CW")) {
			yaswa_getHLA("V_SERO_HLA_DR");
		} else if (curHLAtag.equals("V_SERO_HLA_DR")) {
			yaswa_getHLA("V_SERO_HLA_DQ");
		} else if (curHLAtag.equals("V_SERO_HLA_DQ")) {
			yaswa_getHLA("V_SERO_HLA_DRB_RED");
		} else if (curHLAtag.equals("V_SERO_HLA_DRB_RED")) {
			yaswa_getHLA("V_SERO_HLA_DQA_RED");
		} else if (curHLAtag.equals("V_SERO_HLA_DQA_RED")) {
			yaswa_getHLA("V_SERO_HLA_DPA_RED");
		} else if (curHLAtag.equals("V_SERO_HLA_DPA_RED")) {
			yaswa_getHLA("V_SERO_HLA_DP_RED");
		} else if (App.isYaswaLogin) {
			try {
				String path = App.wtxDir + "/yaswaHLAloci.txt";
				RandomAccessFile rf = new RandomAccessFile(path,"rw");
				// writeBytes keeps only the low byte of each char.
				rf.writeBytes(HLAstr);
				rf.close();
			} catch (IOException e) {
				db.message("Error saving yaswa HLA loci: "+e.toString());
			}
		} else {
			String s = "update PU.dbo.wtx_dbs set yaswa_HLAloci='";
			s += HLAstr + "' where db='PU'";
			s = App.sendDatabase(s);
			db.gotERROR(s);
		}
	}
	
}
