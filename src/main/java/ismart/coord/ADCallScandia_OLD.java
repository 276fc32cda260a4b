/*
 * Fetches one donor record from a remote SOAP service on its own thread and writes lab values back
 * into it. run chooses the test or production endpoint from the SQL server name and loads
 * credentials. sendAdLabSoapMessage then sends a getDiffGram query for the donor number, and
 * updateLabScandia turns the reply into a diffgram holding the original donor under diffgr:before
 * and the changed donor under isoData, posting it as setObject over the same connection. Endpoint
 * and credentials are static, so all instances share them, and run must set them before any
 * request is built. Failures are reported through db.message, not thrown.
 */
package ismart.coord;

import com.sun.xml.messaging.saaj.SOAPExceptionImpl;

import ismart.base.iSmartApp;

import java.io.IOException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Element;

import obdeRio.GetScandiaAuth;

import obderio.db;

public class ADCallScandia_OLD extends Thread {
	/**
	 * Starts true and is only recomputed in run, so calling sendAdLabSoapMessage without run keeps
	 * test mode and leaves asmxStr unset.
	 */
	boolean isTest=true;
		   SSLSocketFactory defaultFactory;
		   /**
		    * The endpoint and credential fields are static and shared by every instance; the donor
		    * fields belong to each instance.
		    */
		   static String asmxStr;
		   static String userStr="", pwStr="";
		   String scandianr="", mBdate="", mId="";
		   scandiaLabRecord mLabRecord;
		   
			/**
			 * Donor number and birth date are passed through db.removeNonNumbers before storing;
			 * the lab record supplies every value written in updateLabScandia.
			 */
			public ADCallScandia_OLD(String donornumber, String pnr, String id, scandiaLabRecord r) {
				scandianr=db.removeNonNumbers(donornumber);
				mBdate=db.removeNonNumbers(pnr);
				mId=id;
				mLabRecord=r;
				}
			
			@Override
		    public void run() {
			  // Exact, case-sensitive match: any server name other than "RC Syd" selects the test
			  // endpoint.
			  isTest=!iSmartApp.getSQLserver().equals("RC Syd");
			  asmxStr=isTest?"https://sc40.scandiatransplant.org/sctpTest/isoServe.asmx":"https://sc40.scandiatransplant.org/isoTopix/isoServe.asmx";
			  
			  GetScandiaAuth dp=new GetScandiaAuth();
				String[] r = dp.getData();
				// A first element of "CLOSE" aborts before any request is sent, and the
				// credentials from any earlier run stay in the static fields.
				if (r[0].equals("CLOSE")) return;
				userStr=r[0];
				pwStr=r[1];
			  
			  
			  sendAdLabSoapMessage();
		    }

	 public void sendAdLabSoapMessage() {  

		  // In test mode the constructor's donor number is replaced by a fixed value, so the query
		  // never uses the real donor.
		  if (isTest) scandianr="98946";
		 db.message(asmxStr);
	     SOAPConnection connection=null; 
	     try {       
	         // Send SOAP Message to SOAP Server
	    	 SOAPMessage request = createSOAPRequest("DONOR", scandianr);
	         SOAPConnectionFactory scf=SOAPConnectionFactory.newInstance();
	         connection = scf.createConnection();
	         // The same connection is handed to updateLabScandia for the second call, so it must
	         // stay open until that returns; the finally block closes it on both the success and
	         // the failure path.
	         SOAPMessage response = connection.call(request, asmxStr);
	         updateLabScandia(response, connection);
	    } catch (SOAPExceptionImpl ex) {
	    	 db.message("ADCallScandia "+ex.toString());
		  }
	    catch (Exception ex) {
	    	 db.message("ADCallScandia "+ex.toString());
		  } finally {
	            if (connection != null)
		            try {
			            connection.close();
		            } catch (SOAPException ex) {
		            	 db.message(ex.toString()); 
		            }
	        }        
	} 
	 
	/**
	 * Builds the getDiffGram query: an objQuery with one element named after tabl, carrying the
	 * FID from findFID, a DONORNUMBER equality filter and inclRefs, followed by startRec, maxItems
	 * and recurse. For tabl "DONOR" and idStr "12345" it yields a DONOR element with a filt whose
	 * fld is DONORNUMBER, val is 12345 and op is "=".
	 */
	private static SOAPMessage createSOAPRequest(String tabl, String idStr) throws Exception {
		
		String fidStr=GetScandiaAuth.findFID(tabl);
		
	    SOAPMessage message =  GetScandiaAuth.makeSOAPMessage("getDiffGram", "");
	    SOAPEnvelope envelope = GetScandiaAuth.makeEnvelopeHeader(message.getSOAPPart().getEnvelope(),  userStr, pwStr, "");
	    SOAPElement soapBodyElem = envelope.getBody().addChildElement("getDiffGram", "", "http://scandiatransplant.org");
	    SOAPElement objQuery= soapBodyElem.addChildElement("objQuery");
	    SOAPElement objElem= objQuery.addChildElement(tabl);
	    objElem.setAttribute("isoFID", fidStr);
	    SOAPElement filtel= objElem.addChildElement("filt");
	    filtel.setAttribute("fld", "DONORNUMBER");
	    filtel.setAttribute("val", idStr);
	    filtel.setAttribute("op", "=");
	    filtel.setAttribute("fld", "DONORNUMBER");
	    objElem.addChildElement("inclRefs");
	    SOAPElement startElem= soapBodyElem.addChildElement("startRec");
	    startElem.addTextNode("0");
	    SOAPElement maxElem= soapBodyElem.addChildElement("maxItems");
	    maxElem.addTextNode("0");
	    SOAPElement recurseElem= soapBodyElem.addChildElement("recurse");
	    recurseElem.addTextNode("true");
	    // saveChanges commits the edits to the message before it is returned for sending.
	    message.saveChanges();
	    return message;
	}

    /**
     * Overwrites the donor fields with the lab record and posts the change back; it relies on the
     * static credentials and endpoint set in run.
     */
    private void updateLabScandia(SOAPMessage response, SOAPConnection connection) throws XPathExpressionException, SOAPException, IOException {
    	SOAPPart updPart = response.getSOAPPart();
    	 
  
    	Element dg = updPart.createElementNS("urn:schemas-microsoft-com:xml-diffgram-v1", "diffgr:diffgram"); 
    	dg.setAttribute("xmlns:diffgr","urn:schemas-microsoft-com:xml-diffgram-v1");
    	dg.setAttribute("xmlns:msdata","urn:schemas-microsoft-com:xml-msdata");
    	// The diffgram carries the DONOR FID, the same lookup the query used.
    	dg.setAttribute("isoFID",GetScandiaAuth.findFID("DONOR"));

    	Element after= (org.w3c.dom.Element)dg.appendChild(updPart.createElementNS("http://scandiatransplant.org","isoData"));
    	Element before= (org.w3c.dom.Element)dg.appendChild(updPart.createElementNS("urn:schemas-microsoft-com:xml-diffgram-v1", "diffgr:before"));

    	// The donor element is read from the getDiffGram response, so any missing element surfaces
    	// here before anything is sent.
    	Element donor=GetScandiaAuth.getNode("DONOR",updPart); //before data
    	
    	
    	// The deep clone is taken before any update, so diffgr:before keeps the server's original
    	// values.
    	before.appendChild(donor.cloneNode(true));
    	//update donor
    	GetScandiaAuth.updateAttrData(donor,"ADMISSION_S_CREATININE", mLabRecord.adm_krea);
    	GetScandiaAuth.updateAttrData(donor,"ADMISSION_S_ASAT", mLabRecord.adm_asat);
    	GetScandiaAuth.updateAttrData(donor,"ADMISSION_S_ALAT", mLabRecord.adm_alat);
    	GetScandiaAuth.updateAttrData(donor,"ADMISSION_S_ALKALINE_PHOT", mLabRecord.adm_alp);
    	GetScandiaAuth.updateAttrData(donor,"ADMISSION_S_GAMMA_GT", mLabRecord.adm_gt);
    	GetScandiaAuth.updateAttrData(donor,"ADMISSION_S_LDH", mLabRecord.adm_ld);
    	GetScandiaAuth.updateAttrData(donor,"ADMISSION_S_BILIRUBIN", mLabRecord.adm_bil);
    	GetScandiaAuth.updateAttrData(donor,"ADMISSION_P_GLUKOSE", mLabRecord.adm_glc);
    	GetScandiaAuth.updateAttrData(donor,"ADMISSION_S_AMYLASE", mLabRecord.adm_amylas);
    	GetScandiaAuth.updateAttrData(donor,"ADMISSION_B_HBA1C", mLabRecord.adm_hba1c);
    	GetScandiaAuth.updateAttrData(donor,"S_C_REACTIVE_PROT", mLabRecord.adm_crp);

    	GetScandiaAuth.updateAttrData(donor,"HEMOGLOBIN", mLabRecord.hb);

    	GetScandiaAuth.updateAttrData(donor,"LAST_S_CREATININE", mLabRecord.last_krea);
    	GetScandiaAuth.updateAttrData(donor,"LAST_S_ASAT", mLabRecord.last_asat);
    	GetScandiaAuth.updateAttrData(donor,"LAST_S_ALAT", mLabRecord.last_alat);
    	GetScandiaAuth.updateAttrData(donor,"LAST_S_ALKALINE_PHOSPHOTASE", mLabRecord.last_alp);
    	GetScandiaAuth.updateAttrData(donor,"LAST_S_GAMMA_GT", mLabRecord.last_gt);
    	GetScandiaAuth.updateAttrData(donor,"LAST_S_LDH", mLabRecord.last_ld);
    	GetScandiaAuth.updateAttrData(donor,"LAST_S_BILIRUBIN", mLabRecord.last_bil);
    	GetScandiaAuth.updateAttrData(donor,"LAST_B_GLUKOSE", mLabRecord.last_glc);
    	GetScandiaAuth.updateAttrData(donor,"LAST_S_AMYLASE", mLabRecord.last_amylas);
    	GetScandiaAuth.updateAttrData(donor,"LAST_B_HBA1C", mLabRecord.last_hba1c);
    	GetScandiaAuth.updateAttrData(donor,"LAST_C_REACTIVE_PROTEIN", mLabRecord.last_crp);
    	//add update labs
    	GetScandiaAuth.updateAttrData(donor,"SODIUM", mLabRecord.na);
    	GetScandiaAuth.updateAttrData(donor,"POTASSIUM", mLabRecord.k);
    	GetScandiaAuth.updateAttrData(donor,"LEUCOCYTES", mLabRecord.lpk);
    	GetScandiaAuth.updateAttrData(donor,"TROMBOCYTES", mLabRecord.tr);
    	GetScandiaAuth.updateAttrData(donor,"PK_INR", mLabRecord.pk);
    	GetScandiaAuth.updateAttrData(donor,"CK_MB", mLabRecord.ckmb);
   	
    	// Marks the element so the diffgram treats it as a modification of the row in before.
    	donor.setAttribute("diffgr:hasChanges", "modified");
    	
      	// Shallow clone: the updated element with its attributes but without child nodes goes
      	// under isoData.
      	after.appendChild(donor.cloneNode(false));

      	SOAPMessage message =  GetScandiaAuth.makeSOAPMessage("setObject", "");
      	SOAPEnvelope env = GetScandiaAuth.makeEnvelopeHeader(message.getSOAPPart().getEnvelope(),  userStr, pwStr, "");
    	SOAPElement soapBodyElem = env.getBody().addChildElement("setObject", "", "http://scandiatransplant.org");
    	SOAPElement objUpdate= soapBodyElem.addChildElement("objUpdate"); 
    	objUpdate.addChildElement((SOAPElement) dg); 

    	message.saveChanges();
    	// Reuses the caller's open connection and replaces the response parameter with the
    	// setObject reply, which decodeError then checks.
    	response = connection.call(message, asmxStr);
    	
    	if (!GetScandiaAuth.decodeError(response)) return;
 
  }
}
