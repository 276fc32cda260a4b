/*
 * Runs the client side of a framed text protocol over one TLS socket. The run loop shows a login
 * dialog and then counts down idle time. socket_create and makeStreams open the connection and
 * start a ReadInput reader, and makeDatabaseConnection, ssh_login or new_siths_login carry the
 * login exchange through request. All state is static and shared: request writes a frame, sets
 * socket_block and waits until the reader clears it, then takes the reader's message. Login calls
 * must come after the streams exist, socket_close resets islogin, the connection flag and the
 * reader together, and loginDone copies the server's OK fields into App.
 */
package ismart.app;

import ismart.admin.CodeSystemPanel;
import ismart.base.iSmartApp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import obdeRio.rasDB;
import obdeRio.rasSmartCard;

import obderio.UI.Password;
import obderio.crypt;
import obderio.db;
import obderio.structs.ServerData;

/**
 * Opens the login dialog, connects to the server (a "rasServer"), logs in and carries every request.
 * <p>
 * Protocol: a TLS socket (default SSLSocketFactory, trust from -Djavax.net.ssl.trustStore). Each message is a
 * frame: a 4-byte little-endian length (rasDB.convertIntToArray/extractIntFromArray) and that many bytes of
 * UTF-8 text. The client sends a request, two letters of type then its text; the server answers each with one frame.
 * <ul>
 * <li>HI gVersion TAB sqlserver TAB loginMethod: answer "rasServer" TAB serverVersion TAB version_min TAB
 * version_last TAB idle minutes CR, then the databases and units, one row per database: XXunit1 TAB unit2 CR.
 * Another answer: text 501. gVersion under version_min: text 502 (refused), under version_last: text 503.</li>
 * <li>LI db TAB unit TAB user TAB method TAB gVersion TAB key: key is the hex of the X.509 public key (method 1,
 * SSH keys) or of the card certificate (method 0, SITHS). Answer "CHALLENGE" TAB hex, or "ERROR n" with a
 * text number: 502, 520 no user of XX.dbo.rasAdmin with this unit and public key (SSH) or name (SITHS),
 * 521 no certificate stored (allowcert not J), 522 stored certificate expired or revoked (removed), 524 no such
 * database.</li>
 * <li>LS hex: the challenge signed SHA256withRSA with the private key (SSH) or encrypted RSA/ECB/PKCS1Padding
 * with the card's key (SITHS). Answer "OK" TAB anv TAB namn TAB priv2 TAB roles2 TAB connection id, or ERROR 520/56.</li>
 * <li>After login: SQ T-SQL, or SQLLIST with each statement between chars 1 and 2: answer rows ending CR with
 * TAB-separated fields, OK, or SQL EXCEPTION text (one answer between chars 1 and 2 per statement, a failed one
 * ERROR text); AD command (TEST, LOGG, MAIL, GET CONNDATA, ...): the command's answer.</li>
 * </ul>
 */
public class LoginThread extends Thread {
	/**
	 * Set only by loginDone and cleared by socket_close; the run loop counts idle time only while
	 * it is true.
	 */
	public static boolean islogin = false;
	/**
	 * One-shot flag: a caller sets it before sendDatabase so that this one request does not reset
	 * App.lastAction.
	 */
	public static boolean dontmarkasaction = false;
	public static boolean socket_connected = false;
	/**
	 * Handshake between request and the reader thread; volatile so the waiting loop in request
	 * sees the reader's write.
	 */
	public static volatile boolean socket_block = false;
	/**
	 * Exactly one of w and loginW_2 is set by run, and the login paths test them to learn which
	 * dialog holds the typed values.
	 */
	public static loginW w = null;
	public static obderio.UI.loginW loginW_2 = null;
	public static SSLSocket socket_ssl = null;
	static DataInputStream sIn;
	static OutputStream sOut;
	static ReadInput readInput;
	/**
	 * Taken from field 4 of the first row of the HI answer in makeDatabaseConnection; the run loop
	 * multiplies it by 60000 for milliseconds.
	 */
	static int idleMinutes;

	public LoginThread(ThreadGroup group, String name) {
		super(group, name);
	}

	/**
	 * Shows the login dialog (the old one where the new one is not supported), then disconnects after
	 * idleMinutes without user requests.
	 */
	public void run() {
		App.loginData.loginMethod = App.conMode;
		App.loginData.hasLocalLang = App.checkLocalLanguage();
		// The newer dialog is built on Windows and macOS only; everywhere else the older loginW is
		// used.
		if (App.iswin || App.ismac) {
			loginW_2 = new obderio.UI.loginW(App.serverList, App.loginData, App.mApp);
			loginW_2.activate();
		}
		else {
			w = new loginW();
			w.setInitialData();
		}
		// Once a second the remaining idle time is recomputed; an interrupt ends the thread.
		while (true) {
			try {
				sleep(1000);
			} catch (InterruptedException e) {
				return;
			}
			// Example: idleMinutes 30 and a last action 10 minutes ago give left = 1,800,000 -
			// 600,000 = 1,200,000 ms, shown as 20 + 1 = "21 min"; the +1 rounds up, so 59 seconds
			// left still shows "1 min".
			long left = idleMinutes * 60000L + App.lastAction - System.currentTimeMillis();
			App.timeLeft.setText(islogin ? (left / 60000 + 1) + " min" : "");
			// When left reaches zero while logged in, the session is cancelled and message 523
			// shown; cancelLogin is expected to clear islogin so this fires once.
			if (islogin && left <= 0) {
				App.cancelLogin("");
				db.message(text(523));
			}
		}
	}

	/**
	 * Public entry for requests; typ is the two-letter request type and s its text, joined with no
	 * separator in the frame.
	 */
	public static String sendDatabase(String s, String typ) {
		// the message poll is no user action
		if (!dontmarkasaction)
			App.lastAction = System.currentTimeMillis();
		// Cleared after every call, so the flag covers only the one request it was set for.
		dontmarkasaction = false;
		return request(typ, s);
	}

	/**
	 * Synchronized so only one frame is in flight: each request is paired with exactly one answer
	 * frame, and the shared socket_block flag serves a single waiter.
	 */
	static synchronized String request(String typ, String s) {
		// Without a connection the answer is an ERROR string rather than an exception, so callers
		// can always test the text.
		if (!socket_isConnected())
			return "ERROR " + text(500);
		try {
			// The length prefix counts UTF-8 bytes, not chars; example: "SQ" followed by one "å"
			// is 4 bytes.
			byte[] b = (typ + s).getBytes(StandardCharsets.UTF_8);
			// Set before the write, so an answer read quickly by the reader cannot clear the flag
			// before this thread starts waiting.
			socket_block = true;
			sOut.write(rasDB.convertIntToArray(b.length));
			sOut.write(b);
			sOut.flush();
			// ReadInput clears socket_block when the answer is read
			while (socket_block)
				Thread.sleep(1);
		} catch (IOException | InterruptedException e) {
			// A write failure or interrupt marks the connection gone, so later requests fail at
			// the check above.
			socket_connected = false;
			return "ERROR " + e;
		}
		// null from the reader means the connection closed while this request waited.
		String a = readInput.getMessage();
		return a == null ? "ERROR " + text(500) : a;
	}

	/**
	 * @return the next frame from the server (blocks), "" for no frame of this protocol, null when the
	 *         connection is gone
	 */
	public static String getMessage() {
		// The stream is held locally so a failure on a stream already replaced by a newer
		// connection does not kill the newer connection's reader.
		DataInputStream is = sIn;
		try {
			byte[] b = new byte[4];
			is.readFully(b);
			int n = rasDB.extractIntFromArray(b, 0);
			// Lengths outside 0 to 2^28 (268,435,456 bytes) are not read as a frame; the caller
			// gets an empty string instead of an allocation of that size.
			if (n < 0 || n > 1 << 28)
				return "";
			b = new byte[n];
			is.readFully(b);
			return new String(b, StandardCharsets.UTF_8);
		} catch (IOException e) {
			if (is == sIn) {
				socket_connected = false;
				readInput.kill();
			}
			return null;
		}
	}

	public static boolean socket_isConnected() {
		return socket_connected && socket_ssl != null;
	}

	public static void out(String s) {
		App.addInfoText(s);
	}

	// texts 500-503 are the program's, the login texts the old dialog's
	static String text(int n) {
		// Example: text(502) goes to iSmartApp.getText, text(520) to loginW.getText.
		return n >= 500 && n < 510 ? iSmartApp.getText(n, "") : loginW.getText(n);
	}

	public void socket_create(String ipadr, int port) throws IOException {
		// Any earlier connection is closed first, which also stops its reader.
		socket_close();
		SSLSocket s = (SSLSocket) SSLSocketFactory.getDefault().createSocket(ipadr, port);
		// The handshake runs here, so certificate and protocol failures surface from this call as
		// IOException rather than on the first write.
		s.startHandshake();
		// The socket is published only after the handshake succeeds.
		socket_ssl = s;
		socket_connected = true;
	}

	public boolean makeStreams() {
		try {
			// Buffered, so request's prefix and body leave together on its flush.
			sIn = new DataInputStream(new BufferedInputStream(socket_ssl.getInputStream()));
			sOut = new BufferedOutputStream(socket_ssl.getOutputStream());
		} catch (IOException e) {
			out(e.toString());
			return false;
		}
		// A new reader per connection; it must be running before any request, since request waits
		// for it to clear socket_block.
		readInput = new ReadInput();
		readInput.start();
		return true;
	}

	public void socket_close() {
		islogin = false;
		socket_connected = false;
		if (readInput != null)
			readInput.kill();
		try {
			if (socket_ssl != null)
				socket_ssl.close();
		} catch (IOException e) {
			out(e.toString());
		}
		socket_ssl = null;
		// Cleared last so a request still looping on it leaves its wait.
		socket_block = false;
	}

	/**
	 * Checks that the server is a rasServer and lets this client version run, then gives the dialog the
	 * databases and units.
	 */
	public boolean makeDatabaseConnection(String name, String sqlserver, int loginMethod) {
		// Must be the first request after makeStreams; the answer's first row is the server
		// header, and every row after the first CR lists a database and its units.
		String s = request("HI", App.gVersion + "\t" + sqlserver + "\t" + loginMethod);
		if (!s.startsWith("rasServer\t"))
			return refuse(text(501));
		// Fields are counted from 0 on the first row: 1 server version, 2 minimum, 3 last, 4 idle
		// minutes.
		db d = new db(s);
		App.serverVersion = d.getFieldInt(0, 1);
		App.minVersion = d.getFieldInt(0, 2);
		App.lastVersion = d.getFieldInt(0, 3);
		idleMinutes = d.getFieldInt(0, 4);
		// Example: gVersion 40 with minimum 42 is refused and the socket closed; with minimum 38
		// and last 41 the login goes on after message 503.
		if (App.gVersion < App.minVersion)
			return refuse(text(502));
		if (App.gVersion < App.lastVersion)
			db.message(text(503));
		// Everything after the first CR goes to whichever dialog run built.
		s = s.substring(s.indexOf('\r') + 1);
		if (loginW_2 != null)
			loginW_2.setDbEnhetHash(name, App.updateDbEnhetHash(s));
		else
			w.updateDbEnhetData(s);
		return true;
	}

	/**
	 * Connects the old dialog to its selected server.
	 */
	public void socket_make() {
		socket_close();
		// Every list entry whose name equals the dialog's server is connected in turn; each
		// socket_create closes the one before.
		for (ServerData sd : App.serverList)
			if (sd.name.equals(w.getServerName())) {
				App.loginData.server = sd.name;
				try {
					socket_create(sd.ipadr, sd.port);
					if (makeStreams())
						makeDatabaseConnection(sd.name, sd.sqlserver, App.conMode);
				} catch (IOException e) {
					refuse(text(500) + "\n" + e);
				}
			}
	}

	public void activate() {
		w.setInitialData();
	}

	public void setOKdisabled() {
		if (w != null)
			w.mOK.setEnabled(false);
		if (loginW_2 != null)
			loginW_2.mOK.setEnabled(false);
	}

	public void doCancel() {
		App.cancelLogin("");
	}

	boolean refuse(String s) {
		socket_close();
		db.message(s);
		return false;
	}

	// a refused or cancelled login; the old dialog is shown again (the new one does that itself)
	boolean fail(String a) {
		// null means a cancelled step: the socket closes with no message. An answer that is
		// exactly "ERROR" and digits is shown as that text number; example: "ERROR 521" shows
		// text(521), while an exception text is shown as it is.
		if (a == null)
			socket_close();
		else
			refuse(a.matches("ERROR \\d+") ? text(Integer.parseInt(a.substring(6))) : a);
		// Only the old dialog is shown again here.
		if (w != null)
			activate();
		return false;
	}

	/**
	 * Method 1 is the key-file login and 0 the card login, as the two callers pass.
	 */
	String login(int method, String key) {
		return request("LI", App.loginData.db + "\t" + App.loginData.unit + "\t" + App.loginData.user + "\t" + method
				+ "\t" + App.gVersion + "\t" + key);
	}

	/**
	 * The private key file of obderio.SSHkeys is opened with the password (typed in the dialog, otherwise
	 * asked for) and the machine id, or a machine code given with F12, as salt.
	 */
	public boolean ssh_login(String machineCode) {
		// The old dialog keeps the typed password in a static field, the new one in App.loginData.
		String pw = loginW_2 != null ? App.loginData.pw : loginW.pwstr;
		if (pw.length() == 0)
			pw = new Password(App.mApp).getData();
		// The value CLOSE is taken as a cancel and ends the login quietly.
		if (pw.equals("CLOSE"))
			return fail(null);
		try {
			// A code given to the call replaces the machine id; dashes are removed before the id
			// becomes the salt.
			String id = machineCode != null && machineCode.length() > 0 ? machineCode.trim() : crypt.getMachineId();
			byte[] salt = id.replace("-", "").getBytes(StandardCharsets.UTF_8);
			// The same salt bytes serve as PBKDF2 salt and GCM nonce, so the file opens only with
			// the same password and id; a wrong one fails the GCM tag check and reaches fail with
			// the exception text.
			Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
					.generateSecret(new PBEKeySpec(pw.toCharArray(), salt, 65536, 256)).getEncoded(), "AES"),
					new GCMParameterSpec(128, salt));
			// The key file holds Base64 text; trim removes line ends before decoding.
			byte[] b = c.doFinal(Base64.getDecoder().decode(Files.readString(Paths.get(obderio.UI.loginW.pathToSSHprivKey)).trim()));
			KeyFactory kf = KeyFactory.getInstance("RSA");
			RSAPrivateCrtKey key = (RSAPrivateCrtKey) kf.generatePrivate(new PKCS8EncodedKeySpec(b));
			// The public key is rebuilt from the private key's modulus and public exponent, so
			// only the private file is needed; its X.509 encoding in hex is what the server
			// matches.
			String s = login(1, crypt.convertBinaryToString(kf.generatePublic(new RSAPublicKeySpec(key.getModulus(),
					key.getPublicExponent())).getEncoded()));
			if (!s.startsWith("CHALLENGE\t"))
				return fail(s);
			Signature sig = Signature.getInstance("SHA256withRSA");
			sig.initSign(key);
			// substring(10) drops "CHALLENGE" and the tab (9 + 1 characters), leaving the hex
			// challenge.
			sig.update(crypt.convertStringToBinary(s.substring(10)));
			// The password is passed on so loginDone can keep it in App.pwStr.
			return loginDone(request("LS", crypt.convertBinaryToString(sig.sign())), pw);
		} catch (Exception e) {
			return fail(e.toString());
		}
	}

	/**
	 * SITHS card: the password is the card's PIN; the card's key encrypts the server's challenge.
	 */
	public boolean new_siths_login() {
		String pw = loginW_2 != null ? App.loginData.pw : loginW.pwstr;
		// The PIN is handed to the card layer before connecting.
		rasSmartCard.setPW(pw);
		try {
			// A failed connect or read counts as a cancel: the socket closes with no message.
			if (!rasSmartCard.siths_connect() || !rasSmartCard.siths_read())
				return fail(null);
			String s = login(0, crypt.convertBinaryToString(rasSmartCard.mCert.getEncoded()));
			if (!s.startsWith("CHALLENGE\t"))
				return fail(s);
			byte[] ch = crypt.convertStringToBinary(s.substring(10)), b = rasSmartCard.encrypt_privateKey(ch);
			// The card's result is checked by reversing it with the certificate's public key
			// before anything is sent; a mismatch shows text 57 and closes the socket.
			if (b == null || !Arrays.equals(rasSmartCard.decrypt_publicKey_byte(b), ch))
				return fail(text(57));
			if (!loginDone(request("LS", crypt.convertBinaryToString(b)), pw))
				return false;
			// Card data is saved only after the server accepted the login.
			rasSmartCard.siths_saveData();
			return true;
		} catch (Exception e) {
			return fail(e.toString());
		} finally {
			// The card session is logged out on every path, including errors and early returns.
			rasSmartCard.siths_logout();
		}
	}

	boolean loginDone(String a, String pw) {
		if (!a.startsWith("OK\t"))
			return fail(a);
		// Limit -1 keeps empty trailing fields, so f has six entries even when the last ones are
		// empty; fewer fields throw, and the callers' catch turns that into fail.
		String[] f = a.split("\t", -1);
		App.loginData.user = f[1];
		App.namnStr = db.restoreMacString(f[2]);
		App.privStr = crypt.restoreBinaryString(f[3]);
		App.rolesStr = crypt.restoreBinaryString(f[4]);
		App.conId = Integer.parseInt(f[5]);
		App.pwStr = pw;
		// The database named AD makes the user master for both privilege and role checks.
		App.isMaster = App.loginData.db.equals("AD");
		App.privileges.setMaster(App.isMaster);
		App.roles.setMaster(App.isMaster);
		App.privileges.setPrivileges(App.privStr);
		App.roles.setRoles(App.rolesStr);
		// The idle countdown starts from the login itself.
		App.lastAction = System.currentTimeMillis();
		App.mMenus.dimMenus(true);
		App.tS2.setText(App.namnStr);
		CodeSystemPanel.getCodeData();
		App.getEmails();
		App.mApp.annonsPanel.updateAnnonser();
		// Set last, so the run loop starts counting only after the user's data has been loaded.
		islogin = true;
		return true;
	}
}
