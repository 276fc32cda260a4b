package ismart.nrecip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import ismart.app.App;
import ismart.app.LoginThread;
import obderio.crypt;
import stubs.server.Server;
import stubs.server.SqlEngine;

/**
 * The waiting list (Recipient › Väntelista) shows the patients of PU.unique_id ⨝ MA.tplist that are on the list,
 * and not those taken off it. Needs Xvfb and stubs/bin first on PATH, as LoginThreadTest.
 */
class NTxVantelistaTest {
	static final List<String> messages = new CopyOnWriteArrayList<>();

	@Test
	void listShowsPatientsOnList() throws Exception {
		SqlEngine eng = new SqlEngine(null);
		int on, off;
		try (Connection c = eng.open()) {
			on = patient(c, "1950-01-01", "Anna Test", "J");
			off = patient(c, "1960-02-02", "Bo Borta", "N");
		}
		login(eng);
		messages.clear();
		SwingUtilities.invokeLater(() -> App.mMenus.ntxvlItem.doClick());
		await(() -> App.ntxVL != null);
		assertEquals(List.of(), messages);
		JTable t = App.ntxVL.mVlTable;
		SwingUtilities.invokeAndWait(() -> {
			assertEquals(1, t.getRowCount(), "only onList='J'; " + off + " is off the list");
			assertEquals("Anna Test", t.getValueAt(0, 3));
			assertEquals(String.valueOf(on), t.getValueAt(0, NTxVantelista.ID_COLUMN));
		});
	}

	static int patient(Connection c, String bdate, String name, String onList) throws Exception {
		PreparedStatement p = c.prepareStatement("insert into PU.unique_id (birthdate,code1,mode) values (?,'1234',1)",
				Statement.RETURN_GENERATED_KEYS);
		p.setString(1, bdate);
		p.executeUpdate();
		ResultSet rs = p.getGeneratedKeys();
		rs.next();
		int uid = rs.getInt(1);
		p = c.prepareStatement("insert into MA.tplist (id,cc,name,blgr,anmdat,onList,tptext) values (?,1,?,'A','2024-01-10',?,'')");
		p.setInt(1, uid);
		p.setString(2, name);
		p.setString(3, onList);
		p.executeUpdate();
		return uid;
	}

	// SSH-key login as LoginThreadTest does it, the password typed into the login dialog
	static void login(SqlEngine eng) throws Exception {
		Path home = Files.createTempDirectory("home"), wtx = Files.createDirectories(home.resolve("wtx"));
		Server srv = new Server(home.resolve("server").toString(), eng);
		int port = srv.start(0);
		// the JDK picks its font configuration by os.name once
		new java.awt.Font(java.awt.Font.DIALOG, 0, 12).getFamily();
		System.setProperty("os.name", "Mac OS X");
		System.setProperty("user.home", home.toString());
		System.setProperty("javax.net.ssl.trustStore", srv.trustStore().getPath());
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		KeyPair k = g.generateKeyPair();
		Server.adduser(eng.open(), "MA", "mast", "tester", Base64.getEncoder().encodeToString(k.getPublic().getEncoded()),
				"JNNNNNNNN", "njf:JJJN");
		Files.writeString(wtx.resolve("wtx_servers.txt"), "Local#127.0.0.1#" + port + "#2#custom\n");
		Files.writeString(home.resolve("wsmart_pref.txt"), "Local\tSWE\tMA\tmast\t\t1\t");
		byte[] salt = crypt.getMachineId().replace("-", "").getBytes(StandardCharsets.UTF_8);
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
				.generateSecret(new PBEKeySpec("Nyckel77".toCharArray(), salt, 65536, 256)).getEncoded(), "AES"), new GCMParameterSpec(128, salt));
		Files.writeString(wtx.resolve("wtx_java_ssh_privkey.txt"), Base64.getEncoder().encodeToString(c.doFinal(k.getPrivate().getEncoded())));
		answerDialogs();
		new App();
		await(() -> LoginThread.socket_isConnected() && LoginThread.loginW_2.mOK.isEnabled());
		SwingUtilities.invokeLater(() -> {
			find(LoginThread.loginW_2, JPasswordField.class).setText("Nyckel77");
			LoginThread.loginW_2.mOK.doClick();
		});
		await(() -> LoginThread.islogin);
	}

	// notes and closes every message
	static void answerDialogs() {
		Thread t = new Thread(() -> {
			for (List<JOptionPane> done = new java.util.ArrayList<>();;) {
				for (Window w : Window.getWindows()) {
					JOptionPane p = w.isShowing() ? find(w, JOptionPane.class) : null;
					if (p != null && !done.contains(p)) {
						done.add(p);
						messages.add(String.valueOf(p.getMessage()));
						SwingUtilities.invokeLater(() -> p.setValue(JOptionPane.OK_OPTION));
					}
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		t.setDaemon(true);
		t.start();
	}

	static <T> T find(Component c, Class<T> k) {
		if (k.isInstance(c))
			return k.cast(c);
		if (c instanceof Container)
			for (Component x : ((Container) c).getComponents()) {
				T t = find(x, k);
				if (t != null)
					return t;
			}
		return null;
	}

	static void await(BooleanSupplier b) throws InterruptedException {
		for (int i = 0; i < 600 && !b.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(b.getAsBoolean(), "timed out");
	}
}
