package ismart.app;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obderio.Privileges.PRIVILEGES;
import obderio.UI.Password;
import obderio.crypt;
import stubs.server.Server;
import stubs.server.SqlEngine;

/**
 * Starts the program against the stand-in server and logs in with SSH keys through the login dialog: first
 * with a key the server does not know (refused, text 520), then with the user's key. Needs a display (Xvfb)
 * and stubs/bin first on PATH (the machine id salts the key file).
 */
class LoginThreadTest {
	static final String PW = "Nyckel77";
	final List<String> messages = new CopyOnWriteArrayList<>();

	@Test
	void sshLogin() throws Exception {
		Path home = Files.createTempDirectory("home"), wtx = Files.createDirectories(home.resolve("wtx"));
		SqlEngine eng = new SqlEngine(null);
		Server srv = new Server(home.resolve("server").toString(), eng);
		int port = srv.start(0);
		// the JDK's socket options and fonts follow os.name once: made (by the server start and here) before it changes
		GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		System.setProperty("os.name", "Mac OS X");
		System.setProperty("user.home", home.toString());
		System.setProperty("javax.net.ssl.trustStore", srv.trustStore().getPath());
		String id = crypt.getMachineId();
		assertFalse(id.isEmpty(), "stubs/bin must be first on PATH");
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		KeyPair user = g.generateKeyPair(), other = g.generateKeyPair();
		Server.adduser(eng.open(), "MA", "mast", "tester", Base64.getEncoder().encodeToString(user.getPublic().getEncoded()),
				"JNNNNNNNN", "njf:JJJNcdn:JNNN");
		Files.writeString(wtx.resolve("wtx_servers.txt"), "Local#127.0.0.1#" + port + "#2#custom\n");
		Files.writeString(home.resolve("wsmart_pref.txt"), "Local\tSWE\tMA\tmast\t\t1\t");
		writeKey(wtx, other.getPrivate(), id);
		answerDialogs();
		new App();

		await(() -> LoginThread.socket_isConnected() && LoginThread.loginW_2.mOK.isEnabled());
		messages.clear();
		SwingUtilities.invokeLater(() -> LoginThread.loginW_2.mOK.doClick());
		await(() -> messages.size() > 0 && LoginThread.socket_isConnected());
		assertEquals(List.of(loginW.getText(520)), messages);
		assertFalse(LoginThread.islogin);

		writeKey(wtx, user.getPrivate(), id);
		SwingUtilities.invokeLater(() -> LoginThread.loginW_2.mOK.doClick());
		await(() -> LoginThread.islogin);
		assertEquals("tester\r", App.sendDatabase("select anv from MA.dbo.rasAdmin where inloggs=1"));
		assertTrue(App.privileges.maySelect(PRIVILEGES.PRIV_NJURTX));
		assertFalse(App.privileges.mayInsert(PRIVILEGES.PRIV_CD));
		assertTrue(App.mMenus.nrMenu.isEnabled());
	}

	// as obderio.SSHkeys saves the private key
	static void writeKey(Path wtx, PrivateKey k, String id) throws Exception {
		byte[] salt = id.replace("-", "").getBytes(StandardCharsets.UTF_8);
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
				.generateSecret(new PBEKeySpec(PW.toCharArray(), salt, 65536, 256)).getEncoded(), "AES"), new GCMParameterSpec(128, salt));
		Files.writeString(wtx.resolve("wtx_java_ssh_privkey.txt"), Base64.getEncoder().encodeToString(c.doFinal(k.getEncoded())));
	}

	static void await(BooleanSupplier b) throws InterruptedException {
		for (int i = 0; i < 600 && !b.getAsBoolean(); i++)
			Thread.sleep(100);
		assertTrue(b.getAsBoolean(), "timed out");
	}

	// notes and closes every message; types the key password into the password dialog
	void answerDialogs() {
		List<Window> done = new ArrayList<>();
		Thread t = new Thread(() -> {
			while (true) {
				for (Window w : Window.getWindows()) {
					JOptionPane p = find(w, JOptionPane.class, null);
					JPasswordField f = w instanceof Password ? find(w, JPasswordField.class, null) : null;
					if (!w.isShowing() || done.contains(w) || p == null && f == null)
						continue;
					done.add(w);
					if (p != null)
						messages.add(String.valueOf(p.getMessage()));
					SwingUtilities.invokeLater(() -> {
						if (p != null)
							p.setValue(JOptionPane.OK_OPTION);
						else {
							f.setText(PW);
							find(w, JButton.class, "OK").doClick();
						}
					});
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

	static <T extends Component> T find(Component c, Class<T> k, String text) {
		if (k.isInstance(c) && (text == null || text.equals(((AbstractButton) c).getText())))
			return k.cast(c);
		if (c instanceof Container)
			for (Component x : ((Container) c).getComponents()) {
				T t = find(x, k, text);
				if (t != null)
					return t;
			}
		return null;
	}
}
