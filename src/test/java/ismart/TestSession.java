/*
 * Drives the real application against an in-process SQL engine and server. start sets system
 * properties and config files in a temporary home, launches App and waits for the login dialog;
 * login registers a fresh RSA key for user tester and presses OK. A daemon thread answers every
 * JOptionPane from answers, records its text in messages and fills the key password dialog with
 * PW. The remaining helpers wait for conditions, run code on the event thread, and find windows,
 * components, fields and files. All state is static and set up once per JVM, so start must run
 * before any helper that uses engine or machineId.
 */
package ismart;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.FileDialog;
import java.awt.GraphicsEnvironment;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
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

import ismart.app.App;
import ismart.app.LoginThread;
import obderio.UI.Password;
import obderio.crypt;
import stubs.server.Server;
import stubs.server.SqlEngine;

/**
 * The program started as the README says, against the stand-in server started in-process: a user "tester" with
 * an SSH key, logged in through the login dialog. Messages are noted in {@link #messages} and answered with the
 * next value of {@link #answers} (OK when it is empty). One session a JVM (surefire forks a JVM a test class).
 */
public class TestSession {
	/**
	 * Must be both the password writeKey encrypts with and the one answerDialogs types, or the
	 * program cannot decrypt the key file.
	 */
	public static final String PW = "Nyckel77";
	/**
	 * Written by the watcher thread and read by tests, hence a concurrent list.
	 */
	public static final List<String> messages = new CopyOnWriteArrayList<>();
	/**
	 * One entry is taken per new message box: a String fills an input box, any other value becomes
	 * its chosen value, and an empty queue means OK_OPTION.
	 */
	public static final Queue<Object> answers = new ConcurrentLinkedQueue<>();
	/**
	 * Null until start; login uses that to start the program only on its first call.
	 */
	public static SqlEngine engine;
	public static Path home, wtx;
	public static String machineId;

	/** Starts the server and the program, without logging in; the login dialog set to this database. */
	public static void start(String dbase) throws Exception {
		home = Files.createTempDirectory("home");
		wtx = Files.createDirectories(home.resolve("wtx"));
		engine = new SqlEngine(null);
		Server srv = new Server(home.resolve("server").toString(), engine);
		// Port 0 lets the server pick a free port, which is written into wtx_servers.txt below.
		int port = srv.start(0);
		// the JDK's socket options and fonts follow os.name once: made (by the server start and here) before it changes
		GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		// Reported as macOS so crypt.getMachineId runs system_profiler, which the PATH must
		// resolve for the assertion below.
		System.setProperty("os.name", "Mac OS X");
		System.setProperty("user.home", home.toString());
		System.setProperty("javax.net.ssl.trustStore", srv.trustStore().getPath());
		// no outside calls: the address lookup fails (the address stays "Unknown"), and so do the Scandia service
		// and the table definitions unless a test starts their stand-ins
		for (String k : new String[] { "ipify.url", "scandia.url", "tabledefs.url" })
			System.setProperty(k, System.getProperty(k, "http://127.0.0.1:9/"));
		System.setProperty("sun.awt.disableGtkFileDialogs", "true"); // AWT's own FileDialog, which fileDialog can fill in
		// Read before writeKey, which salts with it.
		machineId = crypt.getMachineId();
		assertFalse(machineId.isEmpty(), "stubs/bin must be first on PATH");
		Files.writeString(wtx.resolve("wtx_servers.txt"), "Local#127.0.0.1#" + port + "#2#custom\n");
		Files.writeString(home.resolve("wsmart_pref.txt"), "Local\tSWE\t" + dbase + "\tmast\t\t1\t");
		writeKey(newKey().getPrivate()); // a key the server doesn't know: the dialog offers SSH keys when a key file exists
		// The watcher starts before App so that any dialog shown during startup is answered.
		answerDialogs();
		new App();
		await(() -> LoginThread.socket_isConnected() && LoginThread.loginW_2.mOK.isEnabled());
		// Cleared so a test sees only the messages from its own steps.
		messages.clear();
	}

	/** Starts the program and logs in to database MA, unit mast, as a user with these roles and privileges. */
	public static void login(String roles, String privs) throws Exception {
		login("MA", roles, privs);
	}

	public static void login(String dbase, String roles, String privs) throws Exception {
		if (engine == null)
			start(dbase);
		// Each login registers a new key pair: the public key, X.509 encoded in Base64, goes into
		// the database and the private key replaces the key file.
		KeyPair k = newKey();
		try (Connection c = engine.open()) {
			Server.adduser(c, dbase, "mast", "tester", Base64.getEncoder().encodeToString(k.getPublic().getEncoded()), roles, privs);
		}
		writeKey(k.getPrivate());
		// Clicked on the event thread without waiting, since OK may open the modal password dialog
		// that the watcher thread answers.
		SwingUtilities.invokeLater(() -> LoginThread.loginW_2.mOK.doClick());
		await(() -> LoginThread.islogin);
		messages.clear();
	}

	static KeyPair newKey() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		return g.generateKeyPair();
	}

	/** As obderio.SSHkeys saves the private key. */
	public static void writeKey(PrivateKey k) throws Exception {
		// The machine id without dashes serves as both the PBKDF2 salt and the GCM IV; the key
		// comes from PW with 65536 iterations into 256 bits, and the file holds Base64 of the
		// ciphertext plus its 128-bit tag.
		byte[] salt = machineId.replace("-", "").getBytes(StandardCharsets.UTF_8);
		Cipher c = Cipher.getInstance("AES/GCM/NoPadding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
				.generateSecret(new PBEKeySpec(PW.toCharArray(), salt, 65536, 256)).getEncoded(), "AES"), new GCMParameterSpec(128, salt));
		Files.writeString(wtx.resolve("wtx_java_ssh_privkey.txt"), Base64.getEncoder().encodeToString(c.doFinal(k.getEncoded())));
	}

	/** Runs one statement on the stand-in's database, values as parameters. */
	public static void sql(String s, Object... values) throws Exception {
		try (Connection c = engine.open(); PreparedStatement p = c.prepareStatement(s)) {
			// JDBC parameters count from 1.
			for (int i = 0; i < values.length; i++)
				p.setObject(i + 1, values[i]);
			p.execute();
		}
	}

	/** The first column of the first row the query gives (null for no row), values as parameters; usable in await. */
	public static Object value(String s, Object... values) {
		try (Connection c = engine.open(); PreparedStatement p = c.prepareStatement(s)) {
			for (int i = 0; i < values.length; i++)
				p.setObject(i + 1, values[i]);
			java.sql.ResultSet r = p.executeQuery();
			return r.next() ? r.getObject(1) : null;
		} catch (java.sql.SQLException e) {
			// Wrapped unchecked so value can run inside an await lambda, which cannot throw
			// checked exceptions.
			throw new IllegalStateException(e);
		}
	}

	public static void await(BooleanSupplier b) throws InterruptedException {
		boolean seen = false; // as the loop saw it: a later look may find the state moved on
		// Up to 600 looks 100 ms apart, about a minute; a condition that is true on the third look
		// stops the loop after two sleeps.
		for (int i = 0; i < 600 && !(seen = b.getAsBoolean()); i++)
			Thread.sleep(100);
		assertTrue(seen, "timed out; messages: " + messages);
	}

	/** Waits until no thread of class k runs (work the program hands to a thread of its own). */
	public static void awaitEnd(Class<? extends Thread> k) throws InterruptedException {
		// Looks at every live thread each time, so any running instance of k or of a subclass
		// keeps it waiting.
		await(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(k::isInstance));
	}

	/** Presses b on the event thread without waiting for it (it may open a modal dialog). */
	public static void click(AbstractButton b) {
		SwingUtilities.invokeLater(b::doClick);
	}

	/** The view of the last tab of the main window. */
	public static Object last() {
		Object[] o = new Object[1];
		try {
			edt(() -> {
				Component c = App.mApp.mAppTab.getComponentAt(App.mApp.mAppTab.getTabCount() - 1);
				// A tab held in a rasScrollPane yields the component it scrolls, not the pane.
				o[0] = c instanceof obdeRio.rasScrollPane ? ((obdeRio.rasScrollPane) c).getViewport().getView() : c;
			});
		} catch (Exception e) {
			// invokeAndWait's checked exceptions are rethrown unchecked so callers need no throws
			// clause.
			throw new RuntimeException(e);
		}
		return o[0];
	}

	/** Runs r on the event thread and waits for it. */
	public static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	// notes and answers every message, once it has been showing a while (a modal dialog closed at once may
	// leave its caller waiting); types the key password into the password dialog
	static void answerDialogs() {
		// Only the watcher thread uses done and pending.
		List<Object> done = new ArrayList<>();
		java.util.Map<Object, Object> pending = new java.util.HashMap<>();
		Thread t = new Thread(() -> {
			while (true) {
				for (Window w : Window.getWindows()) {
					JOptionPane p = w.isShowing() ? find(w, JOptionPane.class, null) : null;
					// Only a showing Password window with a password field counts; its pending
					// answer is null.
					JPasswordField f = w instanceof Password && w.isShowing() ? find(w, JPasswordField.class, null) : null;
					Object o = p != null ? p : f;
					if (o == null)
						continue;
					if (!done.contains(o)) { // first seen: noted, its answer chosen
						done.add(o);
						pending.put(o, p != null ? answers.poll() : null); // before it is noted: answers a test adds on seeing it are the next box's
						if (p != null)
							messages.add(String.valueOf(p.getMessage()));
						continue;
					}
					// An object that has been answered is no longer pending, so it is skipped on
					// later passes while it stays open.
					if (!pending.containsKey(o))
						continue;
					Object a = pending.remove(o);
					// Answers are applied on the event thread, one pass (about 100 ms) after the
					// box was first seen.
					SwingUtilities.invokeLater(() -> {
						if (p == null) {
							f.setText(PW);
							find(w, JButton.class, "OK").doClick();
						} else if (a instanceof String && p.getWantsInput())
							p.setInputValue(a);
						else
							p.setValue(a == null ? JOptionPane.OK_OPTION : a);
						// An input box takes its answer as the input value and then needs
						// OK_OPTION as its value to close with that input.
						if (p != null && p.getWantsInput())
							p.setValue(JOptionPane.OK_OPTION);
					});
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		// A daemon thread, so the endless loop doesn't keep the JVM alive after the tests.
		t.setDaemon(true);
		t.start();
	}

	/** Waits for a FileDialog, types this path into its file field and presses OK (Open/Save). */
	public static void fileDialog(String path) throws Exception {
		FileDialog d = window(FileDialog.class);
		edt(() -> {
			List<TextField> t = all(d, TextField.class);
			// The path goes into the last TextField, and the first Button receives an
			// ACTION_PERFORMED with its own action command.
			t.get(t.size() - 1).setText(path);
			Button b = all(d, Button.class).get(0);
			b.dispatchEvent(new ActionEvent(b, ActionEvent.ACTION_PERFORMED, b.getActionCommand()));
		});
	}

	/** The newest file in the temp folder named prefix*suffix (one the program wrote). */
	public static File tempFile(String prefix, String suffix) {
		// Only the file name is matched; when several runs left files, the one modified last wins.
		return Arrays.stream(new File(System.getProperty("java.io.tmpdir")).listFiles((d, n) -> n.startsWith(prefix) && n.endsWith(suffix)))
				.max(Comparator.comparingLong(File::lastModified)).orElse(new File(prefix + suffix)); // none yet: a file that doesn't exist
	}

	/** The file's text, or null while it can't be read. */
	public static String read(Path p) {
		try {
			return Files.readString(p);
		} catch (Exception e) {
			// Any failure gives null, so read fits await, as in await(() -> read(p) != null).
			return null;
		}
	}

	/** Waits for a window of class k to show and returns it. */
	public static <T extends Window> T window(Class<T> k) throws InterruptedException {
		Object[] w = new Object[1];
		// The array holds the found window since a lambda cannot assign a local; the first showing
		// window of class k wins.
		await(() -> (w[0] = Arrays.stream(Window.getWindows()).filter(x -> k.isInstance(x) && x.isShowing()).findFirst().orElse(null)) != null);
		return k.cast(w[0]);
	}

	/** Every component of class k below c, in order. */
	public static <T extends Component> List<T> all(Component c, Class<T> k) {
		List<T> l = new ArrayList<>();
		// Depth first in pre-order: c itself comes before its children.
		if (k.isInstance(c))
			l.add(k.cast(c));
		if (c instanceof Container)
			for (Component x : ((Container) c).getComponents())
				l.addAll(all(x, k));
		return l;
	}

	/** Types s into the field: sets it and sends the key release the program listens to. */
	public static void type(javax.swing.JTextField f, String s) {
		f.setText(s);
		// s must not be empty: its last char is the event's key char, and the key code is 0.
		f.dispatchEvent(new java.awt.event.KeyEvent(f, java.awt.event.KeyEvent.KEY_RELEASED, 0, 0, 0, s.charAt(s.length() - 1)));
	}

	/** The field of this name (private too) of o or of its superclasses. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object o, String name) {
		// Searches from o's own class upward, so a field in a subclass hides one of the same name
		// above it; if no class has it, IllegalArgumentException carries the name.
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass())
			try {
				java.lang.reflect.Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		throw new IllegalArgumentException(name);
	}

	/** The first component of class k below c, a button with this text where text isn't null. */
	public static <T extends Component> T find(Component c, Class<T> k, String text) {
		// With text given, each match is cast to AbstractButton, so k must then be a button class;
		// no match gives null.
		return all(c, k).stream().filter(x -> text == null || text.equals(((AbstractButton) x).getText())).findFirst().orElse(null);
	}
}
