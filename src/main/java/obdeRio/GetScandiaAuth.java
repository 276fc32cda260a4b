/*
 * Builds, sends and decodes SOAP requests for a remote web service, and shows a modal login dialog
 * that supplies the user name and password. A caller gets a request from makeSOAPRequest_scandia
 * or getDiffGram, which may open the login dialog when no session id is given. It fills the body
 * with the construct_ helpers and the insert/update attribute helpers, then passes it to
 * callScandia, which sends it on a background thread and hands the response, on the Swing event
 * thread, to a receiver method chosen by reflection from the Q value. All calls share static
 * state: the credentials userStr and syncPw, isTestVersion (reset on every request and used to
 * pick the endpoint), the wait dialog me, the yaswaErrors list and lazily built lookup tables.
 * Response helpers read XPath steps matched on local names, so namespace prefixes in the replies
 * do not matter.
 */
package obdeRio;

import java.awt.Font;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.Set;
import java.util.TimeZone;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.xml.XMLConstants;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import ismart.app.App;
import ismart.base.iSmartApp;
import obderio.R_string;
import obderio.crypt;
import obderio.db;
import obderio.gui;
import obderio.UI.Message;
import obderio.UI.TextInputDialog;

/**
 * funktioner för att skicka data till yaswa
 */
public class GetScandiaAuth extends JDialog implements KeyListener {
	private static final long serialVersionUID = 774960333178700673L;

	/**
	 * Within this class only UPDATE and INSERT change behaviour, in setAttrData and insUpdChild;
	 * any other value leaves elements untouched there.
	 */
	public enum ACTION {UPDATE, INSERT, DELETE, CHECK, LIST}

	/**
	 * Request kinds for callScandia; answer maps most of them to the name of a one-argument
	 * receiver method, but GET_DONOR, GET_ISOUSERDATA, GET_HLA, REFRESH_HLA, SAVE_HLA and
	 * SAVE_DONOR_HLA map to an empty name and so reach only a receiver method taking (SOAPMessage,
	 * Q).
	 */
	public enum Q {GET_DONOR, GET_GRAFT, GET_ISOUSERDATA, GET_LAB, SAVE_LAB, GET_BLGAS, SAVE_BLGAS,
	               GET_IVADATA, SAVE_IVADATA,
	               GET_OFFERS,
	               LD_VALIDATE, LD_GETFUPS, LD_GETFUP_NUMBER, LD_CHECK1FUP, LD_SAVE1FUP, LD_1FUPSAVED,
	               SCANDIA_EXCHANGE,
	               GET_ICD_CODES,
	               GET_HLA, REFRESH_HLA, SAVE_HLA, SAVE_DONOR_HLA, LD_FUPTEST
	}

	public static ACTION pendingAction = null;

	/**
	 * Namespace of the body elements and data rows, and prefix of the SOAPAction header, so method
	 * "getDiffGram" gives serverURI + "/getDiffGram".
	 */
	public static final String serverURI = "http://scandiatransplant.org";

	/**
	 * Production endpoint; send uses it unless isTestVersion is true, after scandiaUrl may have
	 * replaced its host.
	 */
	public static final String serverAsmx = "https://sc40.scandiatransplant.org/isoTopix/isoServe.asmx";

	/**
	 * Endpoint that send uses while isTestVersion is true.
	 */
	public static final String testserverAsmx = "https://sc40.scandiatransplant.org/sctpTest/isoServe.asmx";

	/**
	 * makeEnvelopeHeader binds these three to the xsi, xsd and wsse prefixes on every envelope it
	 * handles.
	 */
	public static final String xmlSchema = "http://www.w3.org/2001/XMLSchema";
	public static final String xmlSchemaInstance = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String envelopeNamespace = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
	/**
	 * Bound to the diffgr and msdata prefixes on each diffgram element built by setObjectXXX and
	 * construct_diffgram.
	 */
	public static final String urnStr = "urn:schemas-microsoft-com:xml-diffgram-v1";
	public static final String msdataStr = "urn:schemas-microsoft-com:xml-msdata";

	/**
	 * User name put into the security header; login and setSyncUserPw write it and
	 * makeSOAPRequest_scandia reads it.
	 */
	public static String userStr = "";
	/**
	 * Stored password, used only for requests made with session id "AUTO" while both it and
	 * userStr are non-empty; otherwise the login dialog is shown.
	 */
	public static String syncPw = "";

	// hanterar loginfunktionen
	String[] data;
	/**
	 * Set only by doOK; getData returns the typed values only when it is true, so closing by
	 * button, Escape or the window frame yields the CLOSE marker.
	 */
	boolean confirm = false;
	/**
	 * Rewritten by makeSOAPRequest_scandia on each request (true unless the configured SQL server
	 * name equals one fixed value), and read by the dialog label, send and makePnrToSmart.
	 */
	public static boolean isTestVersion;

	/**
	 * Empty until the first lookup, when makeUnitCodes fills it.
	 */
	public static Hashtable<String,String> unitCodes = new Hashtable<String,String>();
	/**
	 * Built once at class load; each value array holds the English text at index 0 and the Swedish
	 * text at index 1, as read by getOfferTypeStr and getRefusalCauseStr.
	 */
	public static Hashtable<String,String[]> offerType = makeOfferTypeHash();
	public static Hashtable<String,String[]> refusalCause = makeRefusalCauseHash();

	// gui-variabler
	private JLabel mUserTxt;
    private JLabel mPwTxt;
    private JLabel mTest;
    private JTextField  mAnv;
    private JPasswordField mPW;
    private JButton mOK;
    private JButton mClose;
	private Object trackPanel = null;
	/**
	 * Label strings for the login dialog; setLanguage replaces it, which affects only dialogs
	 * built after the call.
	 */
	public static R_string lang = new R_string("EN");
	Font mF9 = new Font("Verdana", Font.PLAIN, 9);
	Font mF10 = new Font("Verdana", Font.PLAIN, 10);
	/**
	 * The single wait dialog; openMessage creates it only when null and closeMessage destroys and
	 * clears it, so repeated opens never stack dialogs.
	 */
	public static Message me = null;
	/**
	 * Cleared at the start of every decodeError call and then filled with the error attribute of
	 * each errors element found.
	 */
	public static ArrayList<String> yaswaErrors = new ArrayList<String>();

	/**
     * konstruktor
     */
	public GetScandiaAuth() {
		// Two empty strings, so after OK getData never returns null entries.
		data = new String[]{"",""};
		setTitle(lang.get("scandialogin"));
		setLayout(null);
		setResizable(false);
		int x, y = 0;
		x = 10;
		// Top label is empty and only shows a marker text when isTestVersion is already true at
		// construction.
		mTest = gui.makeJLabel("", x, y, 200, 18, mF10, true, this, null);
		if(isTestVersion) mTest.setText("TESTDATABAS");

		String userText = lang.get(R_string.R.USER) + ":";
		y += 18;
		mUserTxt  = gui.makeJLabel( userText, x, y, -1, 18, mF10, true, this, null);
		// labelWidth ends as the wider of the two labels, and both input fields start 20 px to its
		// right; labels of 40 and 55 px put the fields at x = 10 + 20 + 55 = 85.
		int labelWidth = mUserTxt.getWidth();

		String pwText = lang.get(R_string.R.PW) + ":";
		x = 10; y += 20;
		mPwTxt  = gui.makeJLabel( pwText, x, y, -1, 18, mF10, true, this, null);
		if(mPwTxt.getWidth() > labelWidth) labelWidth = mPwTxt.getWidth();
		x += 20 + labelWidth;

		// y already points at the password row, so y - 20 puts the user field on the user label
		// row; the dialog is passed as key listener so Enter and Escape work in this field too.
		mAnv	= gui.makeJTextField( x, y - 20, 92, 18, mF10, true, this, this, null );
		mPW	= new javax.swing.JPasswordField();
		mPW.setSize(92, 18);
		mPW.setLocation(x, y);
		mPW.setFont(mF10);
		mPW.setEchoChar('*');
		mPW.addKeyListener(this);
		add(mPW);
		x += 92;

        y += 25;
		// After x += 92, x is the right edge of the fields; the two 70 px buttons end at that edge
		// with a 5 px gap, OK at x - 145 and Close at x - 70, and Close hides without setting
		// confirm.
		mOK	= gui.makeJButton("OK", x-145, y, 70, 18, mF10, true, this, null, null);
		mOK.addActionListener(e -> {doOK();} );
		mClose	= gui.makeJButton(lang.get(R_string.R.CLOSE), x-70, y, 70, 18, mF10, true, this, null, null);
		mClose.addActionListener(e -> {setVisible(false);} );
        setSize(x + 30,y + 70);
		gui.centerOnScreen(this);
		// Modality must be set before setVisible, otherwise setVisible would not block and login
		// would read the data before the user answered.
		setModal(true);
		setVisible(true);
	}

	/**
	 * Returns the live data array after OK, otherwise a fresh array whose first entry "CLOSE"
	 * tells login the dialog was dismissed.
	 */
	public String[] getData() {
		if(confirm)	return data;
		else		return new String[]{"CLOSE",""};
	}

	/**
	 * Copies the typed password into data[1]; hiding the dialog releases the blocked setVisible
	 * call in the constructor.
	 */
	private void doOK() {
		data[0] = mAnv.getText();
		char[] pw = mPW.getPassword();
		data[1] = new String(pw);
		confirm = true;
		setVisible(false);
	}

	@Override
	public void keyTyped(KeyEvent ke) {
		// Enter confirms like OK; character 27 (Escape) only hides, leaving confirm false so
		// getData reports CLOSE.
		if     (ke.getKeyChar() == '\n') doOK();
		else if(ke.getKeyChar() == 27)   setVisible(false); // esc
	}
    @Override public void keyPressed(KeyEvent e) {}
    @Override public void keyReleased(KeyEvent e) {}


    /**
     * funktion som startar logindialogen
     *
     * @return
     */
	public static String login() {
		// Blocks while the modal dialog is open; on dismissal returns "" and leaves userStr
		// unchanged, otherwise stores the typed user name in userStr and returns the password,
		// which is also "" if the field was left blank. A typed user name equal to CLOSE is read
		// as a dismissal too.
		GetScandiaAuth login = new GetScandiaAuth();
		String[] data = login.getData();
		if(data[0].equals("CLOSE")) return "";
		userStr = data[0];
		return data[1];
	}
	/**
     * metod som bestammer vilket sprak som skall anvandas
     *
     * @param sprak
     */
	public static void setLanguage(String sprak) {
		lang = new R_string(sprak);
	}
	/**
     * metod som skickar med uppgifterna user(lakarkoden) och pw(losenordet/sessionsid)
     * till funktionen som skickar den till Yaswas webbtjanst
     *
     * @param u
     * @param pw
     */
	public static void setSyncUserPw(String u, String pw){
		// Stores the credentials that makeSOAPRequest_scandia uses for requests made with session
		// id "AUTO".
		userStr = u;
		syncPw = pw;
	}
	/**
     * metod som skapar ett SOAP-meddelande att skicka till Yaswas webbtj
     *
     * @param method
     * @param sessionId
     * @return
     * @throws SOAPException
     */
	public static SOAPMessage makeSOAPMessage(String method, String sessionId) throws SOAPException {

		// Creates an empty message with a SOAPAction MIME header of serverURI + "/" + method, and
		// adds the session cookie only for a non-empty sessionId; with an empty id the caller must
		// add credentials through makeEnvelopeHeader instead. A factory failure is reported and
		// gives null instead of an exception.
		try {
			MessageFactory factory = MessageFactory.newInstance();
			SOAPMessage message = factory.createMessage();

			message.getMimeHeaders().addHeader("SOAPAction", serverURI + "/" + method);

			if(sessionId.length() > 0) {
				message.getMimeHeaders().addHeader("Cookie", "ASP.NET_SessionId=" + sessionId);
			}
			return message;

		}
		catch (SOAPException e) {
			db.message(e.toString());
			return null;
		}
	}// makeSOAPMessage(<..>)
	/**
     * metod för att lägga rätt namespace-deklarationer i headern
     *
     * @param env
     * @param user
     * @param pw
     * @param sessionId
     * @return
     * @throws SOAPException
     */
	public static SOAPEnvelope makeEnvelopeHeader(SOAPEnvelope env,
			                                      String user, String pw, String sessionId) throws SOAPException {
		// Declares the xsi, xsd and wsse prefixes on the envelope, and only when sessionId is
		// empty adds wsse:Security/UsernameToken with Username and Password text, so a request
		// that carries a session cookie carries no password. Returns the same envelope, or null
		// after reporting a SOAPException.
		try {
			env.addNamespaceDeclaration("xsi", xmlSchemaInstance);
			env.addNamespaceDeclaration("xsd", xmlSchema);
			env.addNamespaceDeclaration("wsse", envelopeNamespace);

			if(sessionId.length() == 0) {
				SOAPHeader header = env.getHeader();
				SOAPElement sec = header.addChildElement("Security", "wsse");
				SOAPElement token = sec.addChildElement("UsernameToken", "wsse");
				token.addChildElement("Username", "wsse" ).addTextNode(user);
				token.addChildElement("Password", "wsse" ).addTextNode(pw);
			}

			return env;
		}
		catch (SOAPException e) {
			db.message(e.toString());
		}
		return null;

	}
	/**
     * hjalpmetod som bygger ett xpath-steg "/*[local-name()='...']"
     *
     * @param s
     * @return
     */
	public static String local_name(String s) {
		return "/*[local-name()='" + s + "']";
	}

	/**
     * metod som extraherar sessionsid fran svaret
     *
     * @param response
     * @return
     */
	public static String extractSessionId(SOAPMessage response) {
		// Looks for the first schema element anywhere in the reply and returns the msprop:ASPtoken
		// attribute of its child whose name attribute is "isoData". If no such token is found, or
		// any exception occurs, the result is an empty string.
		try {
			String sessionId = "";
			String[] cookie = response.getMimeHeaders().getHeader("Set-Cookie");
			if(cookie != null && cookie.length > 0) {
				sessionId = cookie[0];
				if(sessionId.length() > 0) {
					int z = sessionId.indexOf(";");
					if(z != -1) sessionId = sessionId.substring(0, z);
				}
			}
			// returnera ASPtoken fran isoData i schemat, annars tomt
			String s = "/" + local_name("schema");
			Element element = (Element) XPathFactory.newInstance()
			                    .newXPath().evaluate(s,
				                response.getSOAPPart().getDocumentElement(), XPathConstants.NODE);

			NodeList nlist = element.getChildNodes();
			for(int i = 0; i < nlist.getLength(); i++) {
				Node node = nlist.item(i);
				NamedNodeMap map = node.getAttributes();
				Node subnode = map.getNamedItem("name");
				if(subnode != null && subnode.getTextContent().equals("isoData")) {
					subnode = map.getNamedItem("msprop:ASPtoken");
					if(subnode != null) {
						sessionId = subnode.getTextContent();
						return sessionId;
					}
				}
			}
		}
		catch(Exception e) {
			db.message(e.toString());
		}
		return "";
	}
	/**
     * hjalpmetod for getDiffGram
     *
     * @param s
     * @param updPart
     * @return
     * @throws XPathExpressionException
     */
	public static Element getNode(String s, SOAPPart updPart) throws XPathExpressionException {
		return (Element) XPathFactory.newInstance().newXPath().evaluate(
				"/" + local_name("diffgram") + "/*" + local_name(s),
		        updPart.getDocumentElement(), XPathConstants.NODE);
	}
	/**
	 * Same path as getNode, but returns every match in document order.
	 */
	public static NodeList getNodeList(String s, SOAPPart updPart) throws XPathExpressionException {
		return (NodeList) XPathFactory.newInstance().newXPath().evaluate(
				"/" + local_name("diffgram") + "/*" + local_name(s),
		        updPart.getDocumentElement(), XPathConstants.NODESET);
	}

	/**
     * nedstigningsfunktion for noder
     *
     * @param n
     * @param name
     * @return
     * @throws XPathExpressionException
     */
	public static Node getChildNode(Node n, String name) throws XPathExpressionException {
		// name is a colon-separated path of local names, so "isoData:DONOR" first descends into an
		// isoData child and then returns its first DONOR child. On a middle step the last matching
		// child becomes the new parent, because the inner loop keeps running after a match. Text
		// nodes have a null local name and never match, and any step without a match gives null.
		if(n == null) return null;

		String[] path = name.split(":");
		boolean found = true;
		for(int order = 0; order < path.length; order++) {
	        if(!found) return null; // ingen vidare nedstigning möjlig

	        boolean isfinal = order == path.length - 1;
	        NodeList list = n.getChildNodes();
	        if(list ==  null) return null;

	        found = false;
	        for(int i = 0; i < list.getLength(); i++) {
	        	Node node = list.item(i);
	        	if(!path[order].equals(node.getLocalName())) continue;
	        	if(isfinal) return node;
	        	n = node;
	        	found = true;
	        }
        }
		return null;
	}

	/**
	 * Appends a shallow clone of each node (the element and its attributes, without children) to
	 * before; the source nodes stay where they are.
	 */
	public static void addNodeListToBefore(NodeList list, Element before) {
		if(list != null) {
			for(int i = 0; i < list.getLength(); i++) {
				before.appendChild(list.item(i).cloneNode(false));
			}
		}
	}

	/**
	 * Returns the first node in list that has an attribute named colname whose value is exactly
	 * typ, or null for a null list or no match.
	 */
	public static Element findScandiaElement(NodeList list, String typ, String colname) {
		if(list == null)  return null;
		for(int i = 0; i < list.getLength(); i++) {
			Node node = list.item(i);
			NamedNodeMap map = node.getAttributes();
			for(int j = 0; j < map.getLength(); j++) {
				if(map.item(j).getNodeName().equals(colname) &&
				   map.item(j).getNodeValue().equals(typ)) {
					return (Element) node;
				}
			}
		}
		return null;
	}

	/**
	 * Walks the child nodes of each list item looking for nodes that carry fld and val attributes,
	 * as the filt elements written by getDiffGram do, so a child filt with fld="DONORNUMBER" and
	 * val="123" and att "DONORNUMBER" gives "123". Attributes are read in map order, and the
	 * result is "" for a null list or no match.
	 */
	public static String findAttribute(String att, NodeList list) {
		if(list == null) return "";
		for(int i = 0; i < list.getLength(); i++) {
			Element item = (Element) list.item(i);
			Node node = item.getFirstChild();
			NamedNodeMap map = node.getAttributes();
			boolean foundit = false;
			for(int j = 0; j < map.getLength(); j++) {
			if(map.item(j).getNodeName().equals("fld") && map.item(j).getNodeValue().equals(att)) foundit = true;
			if(foundit && map.item(j).getNodeName().equals("val")) return map.item(j).getNodeValue();
			}
			while((node = node.getNextSibling()) != null) {
				map = node.getAttributes();
				for(int j = 0; j < map.getLength(); j++) {
					if(map.item(j).getNodeName().equals("fld") && map.item(j).getNodeValue().equals(att)) foundit = true;
					if(foundit && map.item(j).getNodeName().equals("val")) return map.item(j).getNodeValue();
				}
			}
		}
		return "";
	}
	public static boolean anyData(String[] data) {
		// True as soon as one entry is non-empty; an empty array gives false, and entries must not
		// be null.
		for(int i = 0; i < data.length; i++) {
			if(data[i].length() > 0) return true;
		}
		return false;
	}

    /**
     * metod som returnerar ett datum i Scandias format med tiden T00:00:00
     * anvander metoden i formatdate med parametern 1 for att fa en stracka
     *
     * @param d
     * @return
     */
	public static String scandiaDateFormat(String d) {
		// Only the digits of d are passed to db.formatDate(d, 1) and a midnight time part is
		// appended; input with no digits returns "" so no time is added.
		d = db.removeNonNumbers(d);
		if(d.length() == 0) return d;
		d = db.formatDate(d, 1);
		d += "T00:00:00";
		return d;
	}

	/**
     * metod som returnerar datum och tid i Scandias format (datumTHH:mm:ss)
     * anvander metoden i formatdate med parametern 1 for att fa en stracka
     *
     * @param d
     * @param t
     * @return
     */
	public static String scandiaDateFormat(String d, String t) {
		d = db.removeNonNumbers(d);
		if(d.length() == 0) return d;
		d = db.formatDate(d, 1) + "T";

		// Digits of t are taken in pairs as hours, minutes and seconds, and any missing pair
		// becomes 00; "1430" gives T14:30:00, while "14:5" becomes "145" and gives T14:00:00,
		// because its length 3 is below 4.
		t = db.removeNonNumbers(t);
		d += (t.length() >= 2 ? t.substring(0, 2) : "00");
		d += ":";
		d += (t.length() >= 4 ? t.substring(2, 4) : "00");
		d += ":";
		d += (t.length() >= 6 ? t.substring(4, 6) : "00");
		return d;
	}

	/**
     * metod som vander om personnummret for att galla i Yaswa
     *
     * @param pnr
     * @return
     */
	public static String reverseBdate(String pnr) {
		// Reverses the order of the first three 2-character groups, so "750312" gives "120375";
		// fewer than 6 characters gives "". Separators are not removed first.
		return(pnr.length() >= 6 ? pnr.substring(4, 6) + pnr.substring(2, 4) + pnr.substring(0, 2) : "");
	}

	/**
     * returnera vardet i en kolumn pa standardformat
     *
     * @param tab
     * @param field
     * @return
     */
	public static String getScandiaValue(Element tab, String field) {
		// A missing attribute gives "" instead of null, so callers can compare without a null
		// check.
		Attr attr = tab.getAttributeNode(field);
		if(attr == null) return "";

		String value = attr.getNodeValue();
		return(value.length() > 0 ? value : "");
	}

	/**
     * returnerar en falt-value fran en listresponse
     *
     * @param nlist
     * @param idx
     * @param fName
     * @return
     */
	public static String getFieldValue(NodeList nlist, int idx, String fName) {
		// An index past the end of the list, or a missing attribute, gives ""; the list must not
		// be null and its items must be elements.
		int count = nlist.getLength();
		if(idx >= count) return "";

		Attr attr = ((Element) nlist.item(idx)).getAttributeNode(fName);
		return(attr != null ? attr.getNodeValue() : "");
	}

	/**
     * returnerar vardet i formatet som medger jfr med baserna
     *
     * @param nlist
     * @param idx
     * @param fName
     * @return
     */
	public static String getFieldValue_convertMacText(NodeList nlist, int idx, String fName) {
		// The same lookup as getFieldValue, with the result passed through db.adjustMacString.
		return db.adjustMacString(getFieldValue(nlist, idx, fName));
	}

	/**
     * satter attributvardet enligt angiven aktion (update eller insert)
     *
     * @param elem
     * @param col
     * @param val
     * @param a
     */
	public static void setAttrData(Element elem, String col, String val, ACTION a) {
		// Null becomes "" so both helpers can test the length.
		if(val == null) val = "";
		if(a == ACTION.UPDATE) {
			updateAttrData(elem, col, val);
		}
		else if(a == ACTION.INSERT) {
			insertAttrData(elem, col, val);
		}
	}

	/**
     * lagger till attributet om vardet inte ar tomt; till skillnad mot update tas inget bort
     *
     * @param elem
     * @param col
     * @param val
     */
	public static void insertAttrData(Element elem, String col, String val) {
		// Empty values are skipped, so an insert never writes an empty attribute and never removes
		// one.
		if(val.length() > 0) elem.setAttribute(col, val);
	}

	public static void updateAttrData(Element elem, String col, String val) {
		// Five cases: existing with a different non-empty value is overwritten, existing with the
		// same value is left alone, existing with an empty value is removed, absent with a
		// non-empty value is added, absent with an empty value does nothing.
		if(elem.hasAttribute(col)) {
			if(val.length() > 0) {
				Attr attr = elem.getAttributeNode(col);
				if(val.equals(attr.getValue())) return;
				elem.getAttributeNode(col).setValue(val);
			}
			else {
				elem.removeAttribute(col);
			}
		}
		else if(val.length() > 0) {
			elem.setAttribute(col, val);
		}
	}

	/**
     * detta element motsvarar Scandias DataSet
     *
     * @param message
     * @return
     * @throws SOAPException
     */
	public static SOAPElement getBodyPart(SOAPMessage message) throws SOAPException {
		// Returns the envelope body, where request elements such as getDiffGram or setObject are
		// added; a null message gives null.
		if(message == null) return null;
		SOAPEnvelope envelope = message.getSOAPPart().getEnvelope();
		return envelope.getBody();
	}

	public static boolean decodeError(SOAPMessage response) {
		// Returns true when the reply reports errors or XPath fails, and false for a null reply or
		// one without errors. It handles two shapes of reply: with an isoData element anywhere, it
		// collects the error attribute of each descendant errors element into yaswaErrors; without
		// one, it reads the direct errors child of setObjectResult. Both error paths close the
		// wait dialog.
		yaswaErrors.clear();
		if(response == null) return false;
		try {
			Element elem = (Element) XPathFactory.newInstance().newXPath()
			                     .evaluate("/" + local_name("isoData"),
			                     response.getSOAPPart().getDocumentElement(), XPathConstants.NODE);

			if(elem == null) {
				// testa om det innehaller errors
				elem = (Element) XPathFactory.newInstance().newXPath()
	                     .evaluate("/" + local_name("setObjectResult"),
	                     response.getSOAPPart().getDocumentElement(), XPathConstants.NODE);
				if(elem == null) return false;
				NodeList list = elem.getChildNodes();
				for(int z = 0; z < list.getLength(); z++) {
					Node node = list.item(z);
					if(node.getLocalName().equals("errors")) {
						NamedNodeMap map = node.getAttributes();
						String errorstr = "";
						for(int x = 0; x < map.getLength(); x++) {
							String value = map.item(x).getNodeValue().trim();
							// Each attribute becomes name=value followed by two spaces, so error="
							// Bad " adds "error=Bad  ".
							errorstr += map.item(x).getNodeName() + "=" + value + "  ";
						}
						closeMessage();
						db.message(errorstr);
						return true;
					}
				}
				return false;
			}
			NodeList list = elem.getElementsByTagName("errors");

			if(list.getLength() > 0) {
				for(int i = 0; i < list.getLength(); i++) {
				    Element element = (Element) list.item(i);
				    Attr attr = element.getAttributeNode("error");
				    yaswaErrors.add(attr.getNodeValue());
				    for(int j = 0; j < yaswaErrors.size(); j++) db.message(yaswaErrors.get(j));

				}
				closeMessage();
				return true;
			}
		}
		catch(XPathExpressionException e) {
			db.message(e.toString());
			return true;
		}
		return false;
	}

	public static int getIsoCount(Element element) {
		// Reads the count attribute of the first isoCount descendant; no isoCount or no count
		// gives 0, and a non-numeric count throws NumberFormatException.
		NodeList nlist = element.getElementsByTagName("isoCount");
		if(nlist == null || nlist.getLength() == 0) return 0;
		Attr attr = ((Element) nlist.item(0)).getAttributeNode("count");
		if(attr == null) return 0;
		String value = attr.getNodeValue();
		return Integer.parseInt(value);
	}

	public static int getIsoCount(SOAPMessage response) {
		// -1 stands for no count: null reply, no setObjectResult, no isoCount or an XPath failure;
		// 0 is a real zero count from the server.
		if(response == null) return -1;
		try {
			Element elem = (Element) XPathFactory.newInstance().newXPath()
                     .evaluate("/" + local_name("setObjectResult"),
                     response.getSOAPPart().getDocumentElement(), XPathConstants.NODE);
			if(elem == null) return -1;

			NodeList list = elem.getElementsByTagName("isoCount");
			if(list.getLength() == 0) return -1;

			Attr attr = ((Element) list.item(0)).getAttributeNode("count");
			return Integer.parseInt(attr.getNodeValue());
		}
		catch(XPathExpressionException e) {
			db.message(e.toString());
			return -1;
		}
	}

	/**
     * metod som utfor att lagga till eller uppdatera en futabell
     *
     * @param elem
     * @param part
     * @param tablename
     * @param tableId
     * @param donorno
     * @param data
     * @param cols
     * @param isodata
     * @param action
     */
	public static void insUpdChild(Element elem, SOAPPart part, String tablename, String tableId,
			                       String donorno, String[] data, String[] cols, Element isodata,
			                       ACTION action) {
		// data and cols are parallel, and cols must be at least as long as data. An all-empty
		// INSERT adds nothing. With no element a new inserted row is built from the non-empty
		// values; otherwise the row is marked modified and every column goes through
		// updateAttrData.
		if(!anyData(data) && action == ACTION.INSERT) return;
		if(elem == null) {
	        elem = makeElementToInsert(part, tablename, tableId, donorno);
	        for(int i = 0; i < data.length; i++) {
				if(data[i].length() > 0) insertAttrData(elem, cols[i], data[i]);
			}
		}
		else {
			// detta ar en uppdatering
			elem.setAttribute("diffgr:hasChanges", "modified");
			for(int i = 0; i < data.length; i++) {
				updateAttrData(elem, cols[i], data[i]);
			}
		}

		// INSERT attaches the row itself to isodata, while UPDATE attaches a shallow clone
		// carrying only the attributes; with any other action the row is built or changed but not
		// attached.
		if(action == ACTION.INSERT && elem != null) isodata.appendChild(elem);
		else if(action == ACTION.UPDATE)			isodata.appendChild(elem.cloneNode(false));
	}

	public static Element makeElementToInsert(SOAPPart part, String childTable, String childId, String donnr) {
		// The row is created in serverURI's namespace and is not attached; the caller appends it.
		// An empty donnr leaves DONORNUMBER out, because insertAttrData skips empty values.
		Element elem =  part.createElementNS(serverURI, childTable);
		elem.setAttribute("diffgr:hasChanges", "inserted");
		elem.setAttribute("diffgr:id", childId);
		elem.setAttribute("msdata:rowOrder", "42");
		insertAttrData(elem, "ORGANIZATION", "SC");
		insertAttrData(elem, "DONORNUMBER", donnr);
		insertAttrData(elem, "FOLLOW_UP_NUMBER", "");
		return elem;
	}

	/**
     * returnera SOAP-xml-data i string
     *
     * @param message
     * @param show
     * @return
     */
	public static String writeToString(SOAPMessage message, boolean show) {
		// Writes the message to bytes and runs them through an identity Transformer with an indent
		// of 3 to get readable XML; the empty protocol lists stop the transform from loading
		// external DTDs or stylesheets. A null message gives the text "Empty SOAPMessage", show
		// opens the text in a dialog, and a failure is reported and returns whatever text was
		// built so far.
		String xmlText = "";
		try {
			if(message != null) {
			    ByteArrayOutputStream bos = null;
			    bos = new ByteArrayOutputStream();
			    message.writeTo(bos);

			    // Write SOAP to Stream
			    Source xmlInput = new StreamSource(new StringReader(bos.toString()));
			    StringWriter writer = new StringWriter();
			    StreamResult xmlOutput = new StreamResult(writer);
			    TransformerFactory factory = TransformerFactory.newInstance();
			    factory.setAttribute("indent-number", 3);

			    // ingen atkomst till externa DTD:er eller stilmallar
			    factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
			    factory.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");

			    Transformer transformer = factory.newTransformer();
			    transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			    transformer.transform(xmlInput, xmlOutput);
			    xmlText = xmlOutput.getWriter().toString();
			}
			else xmlText = "Empty SOAPMessage";

			if(show) new TextInputDialog(xmlText, 1300, 600,  0, true);
		}
		catch(Exception e) {
			db.message(e.toString());
		}
		return xmlText;
	}

	public static String writeToString(Element element, boolean show) {
		String xmlText = "";
		try {
			if(element != null) {
			    // Uses the element's own toString, not a serializer as the message variant does.
			    xmlText = element.toString();
			}
			else xmlText = "Empty SOAPMessage";

			if(show) new TextInputDialog(xmlText, 1300, 600,  0, true);
		}
		catch(Exception e) {
			db.message(e.toString());
		}
		return xmlText;
	}

    /**
     * metod for att skapa SOAP-meddelande och logga in mot servern om det inte redan ar gjort
     *
     * @param metod
     * @param sessionId
     * @return
     */
	public static SOAPMessage makeSOAPRequest_scandia(String metod, String sessionId) {
		// sessionId rules: "AUTO" uses the stored userStr and syncPw when both are set and
		// otherwise falls back to the dialog; "" always shows the login dialog; any other value is
		// sent as the session cookie with no credentials. With userStr "u" and syncPw "p", "AUTO"
		// gives a header holding u and p and no cookie.
		String pwStr = "";
		// Reset on every call, so the endpoint later chosen by send follows the current server
		// setting.
		isTestVersion = !iSmartApp.getSQLserver().equals("RC Syd");
		// forsok anvanda inloggning som ar inlagd i konfigurationen om det ar enda mojligheten
		if(sessionId.equals("AUTO")) {
		    if(userStr.length() == 0 || syncPw.length() == 0) sessionId = "";
		    else                                              pwStr = syncPw;
		}

		if(sessionId.length() == 0) {
			pwStr = GetScandiaAuth.login();
			// An empty password, from dismissal or a blank field, stops the request here with
			// null.
			if(pwStr.length() == 0) {
				db.message("Login data missing");
				return null;
			}
		}

		// "AUTO" must not reach makeSOAPMessage, or it would be sent as the cookie value and the
		// credentials header would be left out.
		if(sessionId.equals("AUTO")) sessionId = "";

		SOAPMessage message = null;

		try {
			message = GetScandiaAuth.makeSOAPMessage(metod, sessionId);
			SOAPEnvelope env = message.getSOAPPart().getEnvelope();
			env = GetScandiaAuth.makeEnvelopeHeader(env, userStr, pwStr, sessionId);
			// Commits the MIME headers before the body is filled; callers that add body elements
			// must call saveChanges again, as getDiffGram does.
			message.saveChanges();
			return message;
		}
		catch (SOAPException e) {
			db.message("Kan inte skapa SOAP-meddelande");
		}
		return null;
	}

	/**
     * metod som skapar en getDiffGram-fraga mot yaswas webbtj
     *
     * @param tablName
     * @param fld
     * @param id
     * @param recurse
     * @param inclRefs
     * @param sessionId
     * @return
     */
	public static SOAPMessage getDiffGram (String tablName, String fld, String id, boolean recurse,
			                               boolean inclRefs, String sessionId) {
		return getDiffGram(tablName, new String[]{fld}, new String[]{id}, recurse, inclRefs, sessionId);
	}

	public static SOAPMessage getDiffGram(String tablName, String[] fld, String[] id, boolean recurse,
			                              boolean inclRefs, String sessionId) {

		// The table must have an FID; otherwise null. The body holds getDiffGram/objQuery/<table
		// isoFID> with one equality filt per fld/id pair, optional inclRefs, startRec 0, maxItems
		// 0 and the recurse flag. Table "DONOR" with fld DONORNUMBER and id "123" gives a DONOR
		// element with isoFID "636" and one filt with fld DONORNUMBER, val 123 and op "=". id must
		// be at least as long as fld.
		String fid = findFID(tablName);
		if(fid.length() == 0) {
			db.message("FID saknas f\u00f6r denna tabell");
			return null;
		}
		SOAPMessage msg = GetScandiaAuth.makeSOAPRequest_scandia("getDiffGram", sessionId);
		if(msg == null) return null;

		try {
			SOAPElement body = GetScandiaAuth.getBodyPart(msg).addChildElement("getDiffGram", "", serverURI);
			SOAPElement obj = body.addChildElement("objQuery");
			SOAPElement lab = obj.addChildElement(tablName);
			lab.setAttribute("isoFID", findFID(tablName));

			for(int i = 0; i < fld.length; i++) {
				SOAPElement filt = lab.addChildElement("filt");
				filt.setAttribute("fld", fld[i]);
				filt.setAttribute("val", id[i]);
				filt.setAttribute("op", "=");
			}
			if(inclRefs) lab.addChildElement("inclRefs");

        	SOAPElement startRec = body.addChildElement("startRec");
			startRec.addTextNode("0");
			SOAPElement maxItems = body.addChildElement("maxItems");
			maxItems.addTextNode("0");
			SOAPElement recElem = body.addChildElement("recurse");
			recElem.addTextNode(recurse ? "true" : "false");
			msg.saveChanges();
			return msg;

		}
		catch(SOAPException e) {
			db.message(e.toString());
			return null;
		}
	}

	public static Element getDiffGramElement(SOAPMessage response) {
		Element elem = null;
		try {
			// Returns the first diffgram element at any depth, or null when there is none or XPath
			// fails.
			elem = (Element)XPathFactory.newInstance().newXPath()
			.evaluate("/" + local_name("diffgram"), response.getSOAPPart().getDocumentElement(),
					  XPathConstants.NODE);

		}
		catch(XPathExpressionException e) {
			db.message(e.toString());
		}
		return elem;
	}

	/**
     * skapar ett setObject-meddelande for uppdatering av data
     *
     * @param tableName
     * @param updPart
     * @param fld
     * @param id
     * @param recurse
     * @param inclRefs
     * @param sessionId
     * @return
     */
	public static SOAPMessage setObjectXXX(String tableName, SOAPPart updPart, String fld, String id, boolean recurse,
			                            boolean inclRefs, String sessionId) {
		// Builds setObject/objUpdate holding an empty diffgram that binds the diffgr and msdata
		// prefixes and carries the table's isoFID. The element comes from updPart and is cast to
		// SOAPElement, so updPart must be a SOAP part whose created elements are SOAPElements.
		try {
			SOAPMessage msg = makeSOAPRequest_scandia("setObject", sessionId);
			if(msg == null) return null;

			SOAPEnvelope envelope = msg.getSOAPPart().getEnvelope();
			SOAPElement soapBodyElem = envelope.getBody().addChildElement("setObject", "", serverURI);
			SOAPElement objUpdate = soapBodyElem.addChildElement("objUpdate");

			Element diffgram = updPart.createElementNS(urnStr, "diffgr:diffgram");
			diffgram.setAttribute("xmlns:diffgr", urnStr);
			diffgram.setAttribute("xmlns:msdata", msdataStr);
			diffgram.setAttribute("isoFID", findFID(tableName));
			objUpdate.addChildElement((SOAPElement) diffgram);

			msg.saveChanges();
			return msg;
		}
		catch(SOAPException e) {
			db.message(e.toString());
			return null;
		}
	}

	/**
     * konverteringsfunktion tid
     *
     * @param zulu
     * @return
     */
	public static String convertZuluToLocal(String zulu) {
		return convertZuluToLocal(zulu, false);
	}

	public static String convertZuluToLocalDate(String zulu) {
		// Date part only, "" on empty or unparsable input.
		String datetime = convertZuluToLocal(zulu, true);
		if(datetime.length() > 10) datetime = datetime.substring(0, 10);
		return datetime;
	}

	public static String convertZuluToLocal(String zulu, boolean onlydate) {
		// Accepts yyyy-MM-ddTHH:mm:ss followed by Z or by "+00:00", which is first rewritten to Z,
		// so "...T10:00:00+00:00" prints as 11:00:00 in a UTC+1 default zone. Fractional seconds
		// or other offsets fail to parse, which is reported and returns "".
		if(zulu == null || zulu.length() == 0) return "";

		int z = zulu.indexOf("+00:00");
		if(z > 0) zulu = zulu.substring(0, z) + 'Z';
		try {
			DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
			utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date date = utcFormat.parse(zulu);
			DateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			localFormat.setTimeZone(TimeZone.getDefault());
			String datestr = localFormat.format(date);
			// The local pattern separates date and time with a space, so onlydate cuts the string
			// at that space.
			if(onlydate) {
				z = datestr.indexOf(' ');
				if(z > 0) datestr = datestr.substring(0, z);
			}
			return datestr;
		}
		catch(ParseException e) {
			db.message("Kunde inte konvertera till lokal tid");
			return "";
		}
	}
	public static String convertLocalToZulu(String zulu) {
		// Reads yyyy-MM-ddTHH:mm:ss as time in the default zone and writes it back in UTC with the
		// same pattern and no Z suffix; T11:00:00 in a UTC+1 zone gives T10:00:00.
		if(zulu.length() == 0) return "";
		try {
			DateFormat localFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			localFormat.setTimeZone(TimeZone.getDefault());
			Date date = localFormat.parse(zulu);
			DateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
			utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			String datestr = utcFormat.format(date);
			return datestr;
		}
		catch(ParseException e) {
			db.message("Kunde inte konvertera till zulu-tid");
			return "";
		}
	}

	public static String getUnitStrFromCode(String code) {
		// An unknown code is returned unchanged.
		if(unitCodes.size() == 0) makeUnitCodes();
		if(unitCodes.containsKey(code)) return unitCodes.get(code);
		return code;
	}

	public static String getUnitCodeFromStr(String txt) {
		// Reverse lookup by a linear search of the keys; text not found is returned unchanged.
		if(unitCodes.size() == 0) makeUnitCodes();
		if(unitCodes.containsValue(txt)) {
			for(String key : unitCodes.keySet()) {
				if(unitCodes.get(key).equals(txt)) return key;
			}
		}
		return txt;
	}

	private static void makeUnitCodes() {
		// Cleared first so a repeated call cannot leave stale entries; six fixed two-letter codes.
		unitCodes.clear();
		unitCodes.put("GO", "G\u00f6teborg");
		unitCodes.put("ML", "Malm\u00f6/Lund");
		unitCodes.put("ST", "Huddinge");
		unitCodes.put("UP", "Uppsala");
		unitCodes.put("HE", "Helsingfors");
		unitCodes.put("OS", "Oslo");
	}

    /**
     * metod som converterar till organisationskod enligt Yaswa
     *
     * @param s
     * @return
     */
	public static String convertOwnerToYaswaCode(String s) {
		// Maps three local owner codes to the codes used in unitCodes (MA to ML, HU to ST, GB to
		// GO), so the result can go to getUnitStrFromCode; any other code passes through
		// unchanged, and s must not be null.
		if(s.equals("MA")) return "ML";
		if(s.equals("HU")) return "ST";
		if(s.equals("GB")) return "GO";
		return s;
	}

	public static char convertYChar(String s) {
		// Only the first character counts: "Yes" gives 'J', "No" gives 'N', and empty or anything
		// else gives '_'.
		if(s.length() == 0) return '_';  // unknown
		if(s.charAt(0) == 'Y') return 'J';
		if(s.charAt(0) == 'N') return 'N';
		return '_';
	}

	public static String calcIdentifier(String center, String insertedtime) {
		// Hashes the UTF-8 bytes of center followed by insertedtime with crypt.hashSum and writes
		// the hash as unsigned hex inside Yaswa[...]; a hash of -1 gives Yaswa[ffffffff].
		String identifier = center + insertedtime;
		try {
			String hex = Integer.toHexString(crypt.hashSum(identifier.getBytes("UTF-8")));
			identifier = "Yaswa[" + hex + "]";
			return identifier;
		}
		catch (UnsupportedEncodingException e) {
			db.message("Could not calculate identifier");
			return "";
		}
	}
	public static String getOfferTypeStr(String s, int idx) {
		// idx 0 gives the English text and 1 the Swedish; an unknown key or an idx of 2 or more
		// gives "".
		if(offerType.containsKey(s)) {
			String[] data = offerType.get(s);
			if(idx >= data.length) return "";
			return data[idx];
		}
		return "";
	}
	public static Hashtable<String,String[]> makeOfferTypeHash() {
		// Keys are the numeric strings 1 to 12 and 20; there are no keys 13 to 19.
		Hashtable<String,String[]> hash = new Hashtable<String,String[]>();
		hash.put("1", new String[]{"Exchange obligation urgent/match", "Scandia skickningstv\u00e5ng"});
		hash.put("2", new String[]{"Payback", "\u00c5terbetalning"});
		hash.put("3", new String[]{"No recipient locally", "Ingen egen mottagare"});
		hash.put("4", new String[]{"No resources locally", "Kapacitetsbrist"});
		hash.put("5", new String[]{"Pancreas used for islets", "\u00d6-cellspreparation"});
		hash.put("6", new String[]{"Response to 'Kind Request'", "Kind request"});
		hash.put("7", new String[]{"Liver used for livercells", "Leverceller"});
		hash.put("8", new String[]{"Local agreement", "Samarbetspartner"});
		hash.put("9", new String[]{"Heart to be used for valves", "Hj\u00e4rtklaffar"});
		hash.put("10", new String[]{"Other, please specify in remarks", "Annat erbjudande"});
		hash.put("11", new String[]{"Pediatric liver and MW waiting list", "Pediatrisk lever/MW v\u00e4ntelista"});
		hash.put("12", new String[]{"Organ offer rotalist", "Rota-listan"});
		hash.put("20", new String[]{"No exchange (to be transplanted locally)", "Lokal transplantation"});
		return hash;
	}
	public static String getRefusalCauseStr(String s, int idx) {
		// Same lookup as getOfferTypeStr on the two-letter refusal codes.
		if(refusalCause.containsKey(s)) {
			String[] data = refusalCause.get(s);
			if(idx >= data.length) return "";
			return data[idx];
		}
		return "";
	}
	public static Hashtable<String,String[]> makeRefusalCauseHash() {
		Hashtable<String,String[]> hash = new Hashtable<String,String[]>();
		hash.put("AB", new String[]{"ABO blood group not acceptable", "Blodgrupp accepteras inte"});
		hash.put("AG", new String[]{"Age of donor", "Donatorns \u00e5lder"});
		hash.put("CA", new String[]{"Lack of capacity", "Kapacitetsbrist"});
		hash.put("IT", new String[]{"Ischemia time", "Ischemitiden f\u00f6r l\u00e5ng"});
		hash.put("LA", new String[]{"Donor lab results ", "Donatorns lab-v\u00e4rde"});
		hash.put("LO", new String[]{"Logistics", "Logistiska sv\u00e5righeter"});
		hash.put("NR", new String[]{"No suitable recipient on waiting list", "Ingen l\u00e4mplig mottagare"});
		hash.put("OT", new String[]{"Other, specify", "Annan orsak, specificera"});
		hash.put("PO", new String[]{"Poor organ function, please specify", "D\u00e5lig organfunktion"});
		hash.put("QL", new String[]{"Too large difference in quality between liver/kidney sent and offered"
				                   , "F\u00f6r stor kvalitetsskillnad mellan skickat och erbjudet organ"});
		hash.put("SM", new String[]{"No size match (too large, to small)", "Mismatch avseende storlek"});
		return hash;
	}
	public static String[] getRefusalCauseList(int language) {
		// One text per cause in Hashtable key order, which is unspecified, so position i is not
		// tied to a given code; a language index past the array gives "".
		Set<String> keyset = refusalCause.keySet();
		ArrayList<String> list = new ArrayList<String>();
		for(String key : keyset) {
			String[] data = refusalCause.get(key);
			list.add(data.length > language ? data[language] : "");
		}
		String[] r = new String[list.size()];
		for(int i = 0; i < r.length; i++) {
			r[i] = list.get(i);
		}
		return r;
	}

	/**
     * skapar YASWA-menyn
     *
     * @return
     */
	public static JMenu makeYaswaMenu() {
		// Three items with fonts only; callers attach the actions.
		JMenu yaswaMenu = new JMenu("YASWA");
		yaswaMenu.setFont(new Font("Verdana", Font.PLAIN, 9));

		JMenuItem yaswaItem = new JMenuItem("skicka data");
		yaswaItem.setFont(new Font("Verdana", Font.PLAIN, 9));
		yaswaMenu.add(yaswaItem);

		JMenuItem yaswaItem2 = new JMenuItem("ta bort data");
		yaswaItem2.setFont(new Font("Verdana", Font.PLAIN, 9));
		yaswaMenu.add(yaswaItem2);

		JMenuItem yaswaItem3 = new JMenuItem("kontrollera data");
		yaswaItem3.setFont(new Font("Verdana", Font.PLAIN, 9));
		yaswaMenu.add(yaswaItem3);

		return yaswaMenu;
	}

	/**
     * returnerar isoFID for tabellen, tom strang om den saknas
     *
     * @param s
     * @return
     */
	public static String findFID(String s) {
		// Maps a table or view name to its isoFID string. Unknown names give "", which getDiffGram
		// rejects, and names starting with V_GENO_HLA_ or V_SERO_HLA_ give "0" like the two cases
		// above.
		switch(s) {
			case "HARVESTED_GRAFT": 		return "67";
			case "DONOR":		 			return "636";
			case "LIVING_DONOR":	 		return "1091";
			case "donorMedicalInfo": 		return "326";
			case "donorBloodGasVent": 		return "318";
			case "icd10DiagCodes": 			return "1473";
			case "donorLabTest": 			return "86";
			case "donorAllocation":			return "388";
			case "donorAllocCenter":		return "389";
			case "v_donorExchangeGreen":	return "497";
			case "v_organAllocPending":		return "498";
			case "LIV_DON_FOLLOW_UP":		return "1112";
			case "LIV_DON_FU_GLOM_FILTR":	return "1355";
			case "V_LIV_KI_DONOR2":			return "3793";
			case "V_LIV_KI_DONOR_FU2":		return "3794";
			case "v_donorAllocation":		return "387";
			case "V_DONOR_EXCHANGE_INFO":	return "377";
			case "V_DONOR_EXCHANGE_DETAILS":return "376";
			// numren for dessa finns inte i koden; "0" tills de ar kanda
			case "DON_SHORT_GENO_TT":		return "0";
			case "LIV_DON_FU_DEATH":		return "0";
			default: return s.startsWith("V_GENO_HLA_") || s.startsWith("V_SERO_HLA_") ? "0" : "";
		}
	}

	/**
     * startar message-dialog
     */
	public static void openMessage() {
		// Does nothing while a dialog is already shown, so nested calls share one dialog.
		if(me != null) return;
		me = new Message("", "V\u00e4nta medan YASWA-data h\u00e4mtas...", 10, gui.mF11);
		me.start();
	}

	public static void closeMessage() {
		// Clearing me after destroy lets the next openMessage build a fresh dialog.
		if(me != null) me.destroy();
		me = null;
	}

	/**
	 * adressen med vardet av systemegenskapen scandia.url i stallet for https://sc40.scandiatransplant.org/
	 */
	public static String scandiaUrl(String s) {
		String host = "https://sc40.scandiatransplant.org/";
		// Every occurrence of the fixed host prefix is replaced by the scandia.url property, or
		// kept when it is unset; the path follows directly, so the property value must end with
		// "/".
		return s.replace(host, System.getProperty("scandia.url", host));
	}

	/**
	 * skickar msg i bakgrunden; svaret lamnas pa EDT till mottagarens metod for q.
	 * Utan svar (msg null eller fel) far bara metoder med (SOAPMessage, Q) veta det, med null.
	 */
	public static void callScandia(SOAPMessage msg, Object receiver, Q q) {
		// The wait dialog opens only when there is something to send. This class closes it on a
		// send failure, and after success only inside decodeError when errors are found.
		if(msg != null) openMessage();
		// A new thread per call, so concurrent calls may answer in any order.
		new Thread(() -> {
			SOAPMessage response = send(msg);
			// invokeLater hands the response to the event thread, so the receiver may update Swing
			// components directly.
			SwingUtilities.invokeLater(() -> answer(receiver, q, response));
		}).start();
	}

	private static SOAPMessage send(SOAPMessage msg) {
		// A null message returns null without any network call.
		if(msg == null) return null;
		try {
			SOAPConnection con = SOAPConnectionFactory.newInstance().createConnection();
			// The endpoint is chosen by isTestVersion as last set by makeSOAPRequest_scandia and
			// then passed through scandiaUrl.
			SOAPMessage response = con.call(msg, scandiaUrl(isTestVersion ? testserverAsmx : serverAsmx));
			con.close();
			return response;
		}
		catch(SOAPException e) {
			// Runs on the worker thread, so the wait dialog is closed from there when the call
			// fails.
			closeMessage();
			db.message(e.toString());
			return null;
		}
	}

	private static void answer(Object receiver, Q q, SOAPMessage response) {
		// Each Q maps to a receiver method name; unlisted values map to "", which no method can
		// match by name.
		String name = switch(q) {
			case GET_GRAFT -> "scandia_response";
			case GET_LAB -> "LabData_gotYaswaLabData";
			case SAVE_LAB -> "LabData_dataSavedInYaswa";
			case GET_BLGAS -> "BlgasData_gotYaswaBlgasData";
			case SAVE_BLGAS -> "BlgasData_dataSavedInYaswa";
			case GET_IVADATA -> "gotYaswaIvaData";
			case SAVE_IVADATA -> "dataSavedInYaswa";
			case GET_OFFERS -> "scandia_gotOffersData";
			case SCANDIA_EXCHANGE -> "scandia_gotExchange";
			case GET_ICD_CODES -> "gotYaswaICD";
			case LD_VALIDATE -> "gotValidate";
			case LD_CHECK1FUP -> "check1Fup";
			case LD_SAVE1FUP -> "save1Fup";
			case LD_1FUPSAVED -> "saved1Fup";
			case LD_GETFUPS -> "gotFups";
			case LD_GETFUP_NUMBER -> "copyScandiaToSmart";
			case LD_FUPTEST -> "testScandia";
			default -> "";
		};
		try {
			// Scans only methods declared on the receiver's own class, in reflection order, which
			// is unspecified. The first method with (SOAPMessage, Q) parameters wins whatever its
			// name, even with a null response, so a class should declare at most one. Otherwise
			// the method with the mapped name and a single SOAPMessage parameter is called, and
			// only when there is a response.
			for(Method m : receiver.getClass().getDeclaredMethods()) {
				boolean withQ = Arrays.equals(m.getParameterTypes(), new Class<?>[]{SOAPMessage.class, Q.class});
				if(withQ || response != null && m.getName().equals(name)
				   && Arrays.equals(m.getParameterTypes(), new Class<?>[]{SOAPMessage.class})) {
					// Lets private receiver methods be called.
					m.setAccessible(true);
					m.invoke(receiver, withQ ? new Object[]{response, q} : new Object[]{response});
					return;
				}
			}
		}
		catch(InvocationTargetException e) {
			// Exceptions thrown inside the receiver method are printed, not shown to the user;
			// when no method matches, nothing happens.
			e.getCause().printStackTrace();
		}
		catch(IllegalAccessException e) {
			db.message(e.toString());
		}
	}

	/**
	 * 10: fragan fore borttagning i YASWA
	 */
	public static String getText(int z) {
		// Code 10 is the only one defined; any other code gives "". The Swedish text is used when
		// App.langStr equals "SWE".
		if(z != 10) return "";
		return App.langStr.equals("SWE") ? "\u00c4r det s\u00e4kert att dessa data skall tas bort i YASWA?"
		                                 : "Shall this data be removed from YASWA?";
	}

	/**
	 * dokumentelementet; raderna och isoCount ligger under det
	 */
	public static Element getTopElement(SOAPMessage response) {
		// For a SOAP part the document element is the envelope, so callers search below it; a null
		// response gives null.
		return response == null ? null : response.getSOAPPart().getDocumentElement();
	}

	/**
	 * true om setObject-svaret har setObjectResult/success
	 */
	public static boolean decodeSuccess(SOAPMessage response) {
		if(response == null) return false;
		try {
			return XPathFactory.newInstance().newXPath().evaluate("/" + local_name("setObjectResult") + local_name("success"),
			       response.getSOAPPart().getDocumentElement(), XPathConstants.NODE) != null;
		}
		catch(XPathExpressionException e) {
			return false;
		}
	}

	/**
	 * personnummer fran Yaswa till PersonId (mode efter landet: SE 1, DK 2, NO 3, FI 4, IS 5);
	 * andra lander och testversionen ger "S"+donornummer med mode 1000. null om det inte godkanns.
	 */
	public static PersonId makePnrToSmart(String pnr, String bdate, String country, String donorno) {
		PersonId pid = new PersonId();
		// Only the first 8 digits of bdate are kept as the birth date.
		String b = db.removeNonNumbers(bdate);
		pid.birthdate = b.length() > 8 ? b.substring(0, 8) : b;
		// mode is the country's position in the list plus 1, so SE gives 1 and IS gives 5; any
		// other country gives 0.
		int mode = Arrays.asList("SE", "DK", "NO", "FI", "IS").indexOf(country) + 1;
		// Test runs and unknown countries skip pnr and use "S" + donorno with mode 1000.
		if(isTestVersion || mode == 0) {
			mode = 1000;
			pid.code1Str = "S" + donorno;
		}
		else {
			String c = pnr.replaceAll("[^0-9A-Za-z]", "");
			// Keeps the last n letters and digits of pnr, 5 for mode 3 (NO) and 4 otherwise, so a
			// number ending "-1234" from SE gives "1234".
			int n = mode == 3 ? 5 : 4;
			pid.code1Str = c.length() > n ? c.substring(c.length() - n) : c;
		}
		pid.modeStr = String.valueOf(mode);
		// PersonId.testPersonnummer decides acceptance; a rejected value gives null.
		return PersonId.testPersonnummer(pid.birthdate, pid.code1Str, mode) ? pid : null;
	}

	/**
	 * setObject/objUpdate i meddelandets body
	 */
	public static SOAPElement construct_objUpdate(SOAPMessage msg) {
		try {
			// Adds setObject in serverURI's namespace and objUpdate below it directly to the body;
			// call once per message. Null after a reported failure.
			return msg.getSOAPBody().addChildElement("setObject", "", serverURI).addChildElement("objUpdate");
		}
		catch(SOAPException e) {
			db.message(e.toString());
			return null;
		}
	}

	public static Element construct_diffgram(SOAPPart part, String table) {
		// The diffgram is created unattached; callers append it, for example to objUpdate, and
		// then add isoData and before with the helpers below. An unknown table gives an empty
		// isoFID.
		Element diffgram = part.createElementNS(urnStr, "diffgr:diffgram");
		diffgram.setAttribute("xmlns:diffgr", urnStr);
		diffgram.setAttribute("xmlns:msdata", msdataStr);
		diffgram.setAttribute("isoFID", findFID(table));
		return diffgram;
	}

	public static Element construct_isodata(Element diffgram, SOAPPart part) {
		// Children appear in the order these helpers are called, so calling construct_isodata
		// before construct_before puts isoData first.
		return (Element) diffgram.appendChild(part.createElementNS(serverURI, "isoData"));
	}

	public static Element construct_before(Element diffgram, SOAPPart part) {
		// Holds the original copies of modified rows, as filled by the second construct_newdata.
		return (Element) diffgram.appendChild(part.createElementNS(urnStr, "diffgr:before"));
	}

	/**
	 * ny rad att lagga till
	 */
	public static Element construct_newdata(Element isodata, SOAPPart part, String table) {
		// The row is appended to isodata, marked inserted with id and rowOrder 42; callers fill
		// its columns with insertAttrData or setAttrData.
		Element row = (Element) isodata.appendChild(part.createElementNS(serverURI, table));
		row.setAttribute("diffgr:hasChanges", "inserted");
		row.setAttribute("diffgr:id", "42");
		row.setAttribute("msdata:rowOrder", "42");
		return row;
	}

	/**
	 * kopia av raden att uppdatera; originalet laggs i before
	 */
	public static Element construct_newdata(Element isodata, Element before, Element beforeRow) {
		// The clone goes into isodata and a copy of it into before before hasChanges is set, so
		// the before copy keeps the original attributes; later updateAttrData calls change only
		// the returned row.
		Element row = (Element) isodata.appendChild(beforeRow.cloneNode(false));
		before.appendChild(row.cloneNode(false));
		row.setAttribute("diffgr:hasChanges", "modified");
		return row;
	}
}
