// Stand-in for the program's own server (the "rasServer" that ismart.app.LoginThread talks to; protocol in its
// javadoc): TLS on 127.0.0.1 with a self-signed certificate, one thread and one H2 session (SqlEngine) per client,
// the login checked against XX.dbo.rasAdmin, SQ requests run by SqlEngine, AD commands answered here.
//   java -cp ... stubs.server.Server <dir> <port>
//     keeps in <dir>: the H2 data, server.p12 (+ server.pw), truststore.jks (give the client
//     -Djavax.net.ssl.trustStore=<dir>/truststore.jks), server.log, outbox/ (MAIL), blacklist.txt, siths.crl
//   java -cp ... stubs.server.Server adduser <dir> <db> <unit> <user> <pubkeyfile> <roles> <privs>
//     (server stopped) adds a user with the public key file obderio.SSHkeys saves, e.g.
//     adduser data MA mast tester wtx_java_ssh_pubkey.txt JNNNNNJNN nju:JJJJnjf:JJJJnjv:JJJJcdn:JJJJldu:JJJJ
package stubs.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.security.spec.X509EncodedKeySpec;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import obderio.crypt;

public class Server {
	static final int VERSION = 100, IDLE = 30;
	static final HexFormat HEX = HexFormat.of().withUpperCase();
	final File dir;
	final SqlEngine engine;
	final List<Session> sessions = new CopyOnWriteArrayList<>();
	final Map<String, Integer> suspected = new ConcurrentHashMap<>();
	final long started = System.currentTimeMillis();
	volatile long lastTime = started;
	Set<String> blacklist = Set.of();
	X509CRL crl;
	int ids;

	public Server(String dir, SqlEngine engine) {
		this.dir = new File(dir);
		this.dir.mkdirs();
		this.engine = engine;
	}

	public static void main(String[] a) throws Exception {
		if (a.length == 8 && a[0].equals("adduser")) {
			try (Connection c = new SqlEngine(a[1]).open()) {
				System.out.println(adduser(c, a[2], a[3], a[4], Files.readString(Paths.get(a[5])), a[6], a[7]));
			}
			return;
		}
		Server s = new Server(a[0], new SqlEngine(a[0]));
		System.out.println("rasServer on 127.0.0.1:" + s.start(Integer.parseInt(a[1])) + ", trust store " + s.trustStore());
	}

	public File trustStore() {
		return new File(dir, "truststore.jks");
	}

	/**
	 * Makes the certificate on first start, listens on 127.0.0.1 (port 0: a free one) and returns the port.
	 */
	public int start(int port) throws Exception {
		File ks = new File(dir, "server.p12"), pwf = new File(dir, "server.pw");
		if (!ks.exists()) {
			Files.writeString(pwf.toPath(), new BigInteger(130, new SecureRandom()).toString(32));
			if (new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
					"-alias", "rasserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=localhost",
					"-ext", "SAN=ip:127.0.0.1,dns:localhost", "-storetype", "PKCS12", "-keystore", ks.getPath(),
					"-storepass", Files.readString(pwf.toPath())).inheritIO().start().waitFor() != 0)
				throw new IOException("keytool failed");
		}
		char[] pw = Files.readString(pwf.toPath()).toCharArray();
		KeyStore k = KeyStore.getInstance("PKCS12"), t = KeyStore.getInstance("JKS");
		try (InputStream in = new FileInputStream(ks)) {
			k.load(in, pw);
		}
		t.load(null, null);
		t.setCertificateEntry("rasserver", k.getCertificate("rasserver"));
		try (OutputStream o = new FileOutputStream(trustStore())) {
			t.store(o, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(k, pw);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		ServerSocket ss = ctx.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
		loadBlacklist();
		loadCrl();
		new Thread(() -> {
			while (true)
				try {
					Socket s = ss.accept();
					if (blacklist.contains(s.getInetAddress().getHostAddress()))
						s.close();
					else
						new Session(s).start();
				} catch (IOException e) {
					return;
				}
		}, "rasServer").start();
		log("started on port " + ss.getLocalPort());
		return ss.getLocalPort();
	}

	synchronized void log(String s) {
		try {
			Files.writeString(new File(dir, "server.log").toPath(), new Timestamp(System.currentTimeMillis()) + " " + s + "\n",
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		} catch (IOException e) {
			System.err.println(e);
		}
	}

	int loadBlacklist() throws IOException {
		File f = new File(dir, "blacklist.txt");
		blacklist = f.exists() ? new HashSet<>(Files.readAllLines(f.toPath()).stream().map(String::trim).toList()) : Set.of();
		return blacklist.size();
	}

	String loadCrl() throws Exception {
		File f = new File(dir, "siths.crl");
		crl = null;
		if (!f.exists())
			return "ERROR no " + f;
		try (InputStream in = new FileInputStream(f)) {
			crl = (X509CRL) CertificateFactory.getInstance("X.509").generateCRL(in);
		}
		return "OK " + (crl.getRevokedCertificates() == null ? 0 : crl.getRevokedCertificates().size()) + " revoked";
	}

	static PreparedStatement st(Connection c, String sql, Object... p) throws SQLException {
		PreparedStatement s = c.prepareStatement(sql);
		for (int i = 0; i < p.length; i++)
			s.setObject(i + 1, p[i]);
		s.closeOnCompletion();
		return s;
	}

	/**
	 * Adds a rasAdmin row as UserPrivPanel stores it (priv2, roles2 hex), with the public key (Base64 X.509,
	 * or its hex form from SSHkeys with F2) in pubkey.
	 */
	public static String adduser(Connection c, String db, String unit, String user, String pubkey, String roles, String privs) throws Exception {
		String schema = db.equals("AD") ? "PU" : db, t = pubkey.trim();
		if (!schema.matches("[A-Z]{2}"))
			throw new IllegalArgumentException(db);
		if (t.matches("[0-9A-Fa-f]+"))
			t = crypt.restoreBinaryString(t);
		PublicKey k = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(t)));
		try (PreparedStatement p = st(c, "insert into " + schema + ".rasAdmin (anv,enhet,namn,priv2,roles2,pubkey,pubkeystr,sanv,tstamp,inloggs)"
				+ " values (?,?,?,?,?,?,?,'adduser',current_timestamp,0)", user, unit, user, crypt.makeBinaryString(privs),
				crypt.makeBinaryString(roles), k.getEncoded(), k.toString())) {
			p.executeUpdate();
		}
		return "added " + user + " to " + schema + ".dbo.rasAdmin, unit " + unit;
	}

	class Session extends Thread {
		final Socket so;
		final String ip;
		final int id = ++ids;
		final long t0 = System.currentTimeMillis();
		long last = t0, prev, in, out;
		String db = "", unit = "", user = "", name = "", status = "LOGIN", client = "", method = "", schema;
		String[] row;
		int uid;
		byte[] challenge;
		PublicKey key;
		Connection c;

		Session(Socket s) {
			so = s;
			ip = s.getInetAddress().getHostAddress();
		}

		public void run() {
			sessions.add(this);
			log("connect " + id + " " + ip);
			try (Socket s = so; Connection c0 = engine.open()) {
				c = c0;
				DataInputStream is = new DataInputStream(new BufferedInputStream(s.getInputStream()));
				OutputStream os = new BufferedOutputStream(s.getOutputStream());
				while (true) {
					byte[] b = new byte[4];
					is.readFully(b);
					int n = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
					if (n < 2 || n > 1 << 28)
						break;
					b = new byte[n];
					is.readFully(b);
					in += n + 4;
					prev = lastTime;
					lastTime = last = System.currentTimeMillis();
					String r = new String(b, StandardCharsets.UTF_8), a;
					try {
						a = answer(r.substring(0, 2), r.substring(2));
					} catch (Exception e) {
						a = "ERROR " + e;
					}
					b = a.getBytes(StandardCharsets.UTF_8);
					os.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(b.length).array());
					os.write(b);
					os.flush();
					out += b.length + 4;
				}
			} catch (Exception e) {
				log("connection " + id + ": " + e);
			}
			sessions.remove(this);
			log("disconnect " + id);
		}

		String answer(String typ, String s) throws Exception {
			if (typ.equals("HI"))
				return hello(s.split("\t", -1));
			if (typ.equals("LI"))
				return loginRequest(s.split("\t", -1));
			if (typ.equals("LS"))
				return loginCheck(s.trim());
			if (status.equals("LOGIN"))
				return "ERROR not logged in";
			if (status.equals("SLEEP"))
				return "ERROR SLEEP";
			if (typ.equals("SQ"))
				return SqlEngine.run(c, s);
			return typ.equals("AD") ? admin(s.trim()) : "ERROR unknown request " + typ;
		}

		int[] versions() throws SQLException {
			try (ResultSet rs = st(c, "select version_min, version_last from PU.wtx_version").executeQuery()) {
				return rs.next() ? new int[] { rs.getInt(1), rs.getInt(2) } : new int[2];
			}
		}

		// greeting, then the units per database: XXunit1<TAB>unit2<CR>
		String hello(String[] f) throws SQLException {
			client = "wTx " + String.join(" ", f).trim();
			int[] v = versions();
			StringBuilder b = new StringBuilder("rasServer\t" + VERSION + "\t" + v[0] + "\t" + v[1] + "\t" + IDLE);
			String d = null;
			try (ResultSet rs = st(c, "select db, enhet from PU.wtx_enheter order by db, enhet").executeQuery()) {
				while (rs.next()) {
					b.append(rs.getString(1).equals(d) ? "\t" : "\r" + rs.getString(1)).append(rs.getString(2));
					d = rs.getString(1);
				}
			}
			return b.append('\r').toString();
		}

		String refused(String a) {
			suspected.merge(ip, 1, Integer::sum);
			log("refused " + id + " " + ip + " " + a);
			return a;
		}

		// db unit user method version key
		String loginRequest(String[] f) throws Exception {
			db = f[0];
			unit = f[1];
			method = f[3];
			schema = db.equals("AD") ? "PU" : db;
			if (Integer.parseInt(f[4]) < versions()[0])
				return refused("ERROR 502");
			if (!schema.matches("[A-Z]{2}") || !c.getMetaData().getSchemas(null, schema).next())
				return refused("ERROR 524");
			byte[] k = HEX.parseHex(f[5]);
			String sql = "select uid, anv, namn, priv2, roles2, roles, cert2, cert, allowcert from " + schema + ".rasAdmin where enhet=? and ";
			boolean ssh = method.equals("1");
			try (ResultSet rs = (ssh ? st(c, sql + "pubkey=? and (anv=? or ?='')", unit, k, f[2], f[2]) : st(c, sql + "anv=?", unit, f[2])).executeQuery()) {
				if (!rs.next())
					return refused("ERROR 520");
				uid = rs.getInt(1);
				row = new String[] { rs.getString(2), rs.getString(3), rs.getString(4), rs.getString(5) != null ? rs.getString(5) : rs.getBytes(6) == null ? "" : HEX.formatHex(rs.getBytes(6)) };
				if (ssh)
					key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(k));
				else {
					// the certificate stored for the user, or with allowcert J the one the card sent
					byte[] cb = rs.getString(7) != null && rs.getString(7).length() > 0 ? HEX.parseHex(rs.getString(7)) : rs.getBytes(8);
					if (cb == null && !"J".equals(rs.getString(9)))
						return refused("ERROR 521");
					X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(cb == null ? k : cb));
					try {
						cert.checkValidity();
						if (crl != null && crl.isRevoked(cert))
							throw new CertificateException("revoked");
					} catch (CertificateException e) {
						setCert(null, null);
						return refused("ERROR 522");
					}
					key = cert.getPublicKey();
					if (cb == null)
						setCert(k, key);
				}
			}
			challenge = new byte[32];
			new SecureRandom().nextBytes(challenge);
			return "CHALLENGE\t" + HEX.formatHex(challenge);
		}

		void setCert(byte[] cert, PublicKey k) throws SQLException {
			try (PreparedStatement p = st(c, "update " + schema + ".rasAdmin set cert=?, cert2=?, pubkey=?, pubkeystr=? where uid=?", cert,
					cert == null ? null : HEX.formatHex(cert), k == null ? null : k.getEncoded(), k == null ? null : k.toString(), uid)) {
				p.executeUpdate();
			}
		}

		String loginCheck(String s) throws Exception {
			byte[] ch = challenge;
			challenge = null;
			boolean ok = false;
			try {
				if (method.equals("1")) {
					Signature v = Signature.getInstance("SHA256withRSA");
					v.initVerify(key);
					v.update(ch);
					ok = v.verify(HEX.parseHex(s));
				}
				else {
					Cipher ci = Cipher.getInstance("RSA/ECB/PKCS1Padding");
					ci.init(Cipher.DECRYPT_MODE, key);
					ok = Arrays.equals(ci.doFinal(HEX.parseHex(s)), ch);
				}
			} catch (GeneralSecurityException | RuntimeException e) {
				log("login check " + id + ": " + e);
			}
			if (!ok)
				return refused(method.equals("1") ? "ERROR 520" : "ERROR 56");
			try (PreparedStatement p = st(c, "update " + schema + ".rasAdmin set inloggs=coalesce(inloggs,0)+1 where uid=?", uid)) {
				p.executeUpdate();
			}
			user = row[0];
			name = row[1] == null ? "" : row[1];
			status = "ACTIVE";
			log("login " + id + " " + db + " " + unit + " " + user);
			return "OK\t" + user + "\t" + name + "\t" + (row[2] == null ? "" : row[2]) + "\t" + row[3] + "\t" + id;
		}

		String admin(String s) throws Exception {
			if (s.startsWith("MAIL ")) {
				File f = new File(dir, "outbox/mail-" + System.currentTimeMillis() + "-" + id + ".txt");
				f.getParentFile().mkdirs();
				Files.writeString(f.toPath(), obderio.db.restoreMacString(s.substring(5)));
				log("mail " + f.getName());
				return "OK";
			}
			if (s.startsWith("SLEEPID ") || s.startsWith("KILLID ")) {
				for (Session o : sessions)
					if (s.endsWith(" " + o.id)) {
						if (s.startsWith("K"))
							o.so.close();
						else
							o.status = "SLEEP";
						return "OK";
					}
				return "ERROR no connection " + s;
			}
			Runtime r = Runtime.getRuntime();
			long now = System.currentTimeMillis();
			return switch (s) {
				case "TEST" -> "OK";
				case "LOGG" -> Files.readString(new File(dir, "server.log").toPath());
				case "FREE MEMORY" -> "free " + r.freeMemory() / 1048576 + " MB of " + r.totalMemory() / 1048576 + " MB, max " + r.maxMemory() / 1048576 + " MB";
				case "LAST TIME" -> new Timestamp(prev).toString();
				case "IDLE" -> IDLE + " min";
				case "SUSPECTED IP" -> suspected.entrySet().stream().map(e -> e.getKey() + ":" + e.getValue()).collect(Collectors.joining(";"));
				case "BLACKLIST" -> "OK " + loadBlacklist();
				case "CRL" -> loadCrl();
				case "WSDL" -> "ERROR no web service";
				// 5 fields, then one row per connection (the columns DbEnhetPanel shows)
				case "GET CONNDATA" -> "rasServer;" + VERSION + ";" + new Timestamp(started) + ";" + sessions.size() + ";" + IDLE + ";"
						+ sessions.stream().map(o -> String.join(",", o.ip, o.db, o.unit, o.user, o.name.replace(',', ' '), "" + o.in, "" + o.out,
								"" + (now - o.t0) / 1000, "" + o.id, "" + (now - o.last) / 1000, o.status, "false", o.client, o.method) + ";").collect(Collectors.joining());
				default -> "ERROR unknown command " + s;
			};
		}
	}
}
