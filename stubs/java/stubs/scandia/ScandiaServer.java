// Stand-in for the Scandia/YASWA web service (isoServe.asmx getDiffGram/setObject, getFile.aspx) on 127.0.0.1.
// Rows live in memory, optionally seeded from a folder: *.xml (every element below the root is a row of the
// table named by the element), users.properties (user=password), files/<DONORNUMBER>_<fileID>.pdf.
// Start: java stubs.scandia.ScandiaServer PORT [FOLDER]
package stubs.scandia;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

public class ScandiaServer {
	static final String NS = "http://scandiatransplant.org", DG = "urn:schemas-microsoft-com:xml-diffgram-v1",
		MS = "urn:schemas-microsoft-com:xml-msdata", MP = "urn:schemas-microsoft-com:xml-msprop",
		XS = "http://www.w3.org/2001/XMLSchema";
	static final String[] LINKS = {"DONORNUMBER", "FOLLOW_UP_NUMBER"};

	static class Row {
		String table;
		int id;
		Map<String, String> a = new LinkedHashMap<>();
	}

	final List<Row> rows = new ArrayList<>();
	final Properties users = new Properties();
	final Map<String, byte[]> files = new HashMap<>();
	final Set<String> tokens = new HashSet<>();
	int serial;

	public static HttpServer start(int port, String dir) throws Exception {
		ScandiaServer s = new ScandiaServer();
		if(dir != null) s.load(Paths.get(dir));
		HttpServer h = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		h.createContext("/", s::handle);
		h.start();
		return h;
	}

	public static void main(String[] args) throws Exception {
		HttpServer h = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
		System.out.println("Scandia stand-in on http://127.0.0.1:" + h.getAddress().getPort() + "/");
	}

	void load(Path dir) throws Exception {
		if(Files.exists(dir.resolve("users.properties")))
			try(Reader r = Files.newBufferedReader(dir.resolve("users.properties"))) { users.load(r); }
		try(DirectoryStream<Path> ds = Files.newDirectoryStream(dir, "*.xml")) {
			for(Path p : ds) {
				DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
				f.setNamespaceAware(true);
				NodeList l = f.newDocumentBuilder().parse(p.toFile()).getDocumentElement().getElementsByTagName("*");
				for(int i = 0; i < l.getLength(); i++) add((Element) l.item(i));
			}
		}
		if(Files.isDirectory(dir.resolve("files")))
			try(DirectoryStream<Path> ds = Files.newDirectoryStream(dir.resolve("files"))) {
				for(Path p : ds) files.put(p.getFileName().toString().replaceFirst("\\..*", ""), Files.readAllBytes(p));
			}
	}

	Row add(Element e) {
		Row r = new Row();
		r.table = e.getLocalName();
		r.id = ++serial;
		r.a = attrs(e);
		rows.add(r);
		return r;
	}

	static Map<String, String> attrs(Element e) {
		Map<String, String> m = new LinkedHashMap<>();
		NamedNodeMap l = e.getAttributes();
		for(int i = 0; i < l.getLength(); i++) {
			Attr a = (Attr) l.item(i);
			if(a.getNamespaceURI() == null && !a.getName().contains(":") && !a.getName().equals("xmlns"))
				m.put(a.getName(), a.getValue());
		}
		return m;
	}

	static List<Element> below(Element e) {
		List<Element> l = new ArrayList<>();
		NodeList n = e == null ? null : e.getElementsByTagNameNS("*", "*");
		for(int i = 0; n != null && i < n.getLength(); i++) l.add((Element) n.item(i));
		return l;
	}

	static Element first(Element e, String name) {
		return (Element) e.getElementsByTagNameNS("*", name).item(0);
	}

	synchronized void handle(HttpExchange x) throws IOException {
		String c = x.getRequestHeaders().getFirst("Cookie"), token = null;
		if(c != null && c.contains("ASP.NET_SessionId=")) token = c.replaceFirst(".*ASP.NET_SessionId=([^;]*).*", "$1");
		byte[] out;
		String type = "text/xml; charset=utf-8";
		try {
			if(x.getRequestURI().getPath().contains("getFile.aspx")) {
				Map<String, String> q = new HashMap<>();
				for(String p : String.valueOf(x.getRequestURI().getQuery()).split("&")) q.put(p.replaceFirst("=.*", ""), p.replaceFirst("^[^=]*=?", ""));
				out = tokens.contains(token) ? files.get(q.get("DONORNUMBER") + "_" + q.get("_")) : null;
				type = "application/pdf";
			}
			else out = soap(x, token);
		}
		catch(Exception e) {
			e.printStackTrace();
			out = null;
		}
		x.getResponseHeaders().set("Content-Type", type);
		x.sendResponseHeaders(out == null ? 404 : 200, out == null ? -1 : out.length);
		if(out != null) x.getResponseBody().write(out);
		x.close();
	}

	byte[] soap(HttpExchange x, String token) throws Exception {
		MimeHeaders h = new MimeHeaders();
		h.addHeader("Content-Type", x.getRequestHeaders().getFirst("Content-Type"));
		SOAPEnvelope env = MessageFactory.newInstance().createMessage(h, x.getRequestBody()).getSOAPPart().getEnvelope();
		Element user = first(env, "Username");
		if(user != null) {
			token = null;
			if(users.getProperty(user.getTextContent(), "\u0000").equals(first(env, "Password").getTextContent())) tokens.add(token = UUID.randomUUID().toString());
		}
		else if(!tokens.contains(token)) token = null;

		SOAPMessage reply = MessageFactory.newInstance().createMessage();
		boolean set = first(env, "setObject") != null;
		SOAPElement res = reply.getSOAPBody().addChildElement(set ? "setObjectResponse" : "getDiffGramResponse", "", NS)
			.addChildElement(set ? "setObjectResult" : "getDiffGramResult");
		if(set) {
			String err = token == null ? "Not logged in" : setObject(first(env, "isoData"), first(env, "before"), res);
			if(err != null) res.addChildElement("errors").setAttribute("error", err);
		}
		else {
			SOAPElement schema = res.addChildElement("schema", "xs", XS);
			schema.addNamespaceDeclaration("msprop", MP);
			schema.addChildElement("element", "xs").addAttribute(new QName("name"), "isoData")
				.addAttribute(new QName(MP, "ASPtoken", "msprop"), token == null ? "" : token);
			SOAPElement iso = res.addChildElement("diffgram", "diffgr", DG).addChildElement("isoData", "", NS);
			iso.addNamespaceDeclaration("msdata", MS);
			if(token == null) iso.addChildElement("errors").setAttribute("error", "Not logged in");
			else getDiffGram(first(env, "objQuery"), first(env, "recurse"), iso);
		}
		reply.saveChanges();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		reply.writeTo(b);
		return b.toByteArray();
	}

	void getDiffGram(Element query, Element recurse, SOAPElement iso) throws Exception {
		Element t = below(query).get(0);
		List<Row> out = new ArrayList<>();
		for(Row r : rows) {
			boolean ok = r.table.equals(t.getLocalName());
			for(Element f : below(t))
				if(f.getLocalName().equals("filt")) ok &= same(r.a.get(f.getAttribute("fld")), f.getAttribute("val"));
			if(ok) out.add(r);
		}
		List<Row> found = new ArrayList<>(out);
		if(first(t, "inclRefs") != null || recurse != null && recurse.getTextContent().trim().equals("true"))
			for(Row r : rows)
				if(!r.table.equals(t.getLocalName()) && found.stream().anyMatch(m -> linked(r, m))) out.add(r);
		iso.addChildElement("isoCount").setAttribute("count", String.valueOf(found.size())); // rows of the table asked for
		for(int i = 0; i < out.size(); i++) {
			Row r = out.get(i);
			SOAPElement e = iso.addChildElement(r.table).addAttribute(new QName(DG, "id", "diffgr"), r.table + r.id)
				.addAttribute(new QName(MS, "rowOrder", "msdata"), String.valueOf(i));
			for(Map.Entry<String, String> a : r.a.entrySet())
				e.setAttribute(a.getKey(), a.getValue().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d") ? a.getValue() + "Z" : a.getValue());
		}
	}

	/** equal, or (a date given without separators or time) the same digits at the start */
	static boolean same(String v, String f) {
		String d = f.replaceAll("\\D", "");
		return v != null && (v.equals(f) || d.length() >= 8 && v.replaceAll("\\D", "").startsWith(d));
	}

	/** rows of another table sharing DONORNUMBER / FOLLOW_UP_NUMBER with the row found */
	static boolean linked(Row r, Row m) {
		boolean any = false;
		for(String k : LINKS) {
			if(r.a.get(k) == null || m.a.get(k) == null) continue;
			if(!r.a.get(k).equals(m.a.get(k))) return false;
			any = true;
		}
		return any;
	}

	/** inserted, modified (replacing the row named by diffgr:id) and deleted (only in before) rows */
	String setObject(Element iso, Element before, SOAPElement res) throws Exception {
		Set<String> ids = new HashSet<>();
		List<Row> inserted = new ArrayList<>();
		String fup = null;
		int n = 0;
		for(Element e : below(iso)) {
			String id = e.getAttributeNS(DG, "id"), ch = e.getAttributeNS(DG, "hasChanges");
			Row r = row(id);
			ids.add(id);
			if(ch.equals("inserted")) inserted.add(r = add(e));
			else if(ch.equals("modified") && r != null) r.a = attrs(e);
			else if(ch.equals("modified")) return "Row " + id + " not found";
			else continue;
			n++;
			if(r.table.equals("LIV_DON_FOLLOW_UP")) {
				String donor = r.a.get("DONORNUMBER");
				if(!r.a.containsKey("FOLLOW_UP_NUMBER"))
					r.a.put("FOLLOW_UP_NUMBER", String.valueOf(1 + rows.stream().filter(o -> o.table.equals("LIV_DON_FOLLOW_UP")
						&& o.a.containsKey("FOLLOW_UP_NUMBER") && o.a.get("DONORNUMBER").equals(donor))
						.mapToInt(o -> Integer.parseInt(o.a.get("FOLLOW_UP_NUMBER"))).max().orElse(0)));
				fup = r.a.get("FOLLOW_UP_NUMBER");
			}
		}
		for(Row r : inserted)
			if(fup != null && r.table.startsWith("LIV_DON_FU_")) r.a.putIfAbsent("FOLLOW_UP_NUMBER", fup);
		for(Element e : below(before)) {
			Row r = row(e.getAttributeNS(DG, "id"));
			if(r != null && !ids.contains(e.getAttributeNS(DG, "id")) && rows.remove(r)) n++;
		}
		res.addChildElement("success");
		res.addChildElement("isoCount").setAttribute("count", String.valueOf(n));
		return null;
	}

	Row row(String id) {
		for(Row r : rows) if((r.table + r.id).equals(id)) return r;
		return null;
	}
}
