package ismart.app;

import static ismart.TestSession.*;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.HexFormat;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import ismart.admin.UserPrivPanel;
import ismart.base.changePasswordDialog;
import ismart.base.iSmartApp;
import ismart.coord.OrganBalansPanel;
import obderio.R_string;
import obderio.SSHkeys;
import obderio.crypt;
import stubs.server.Server;

/**
 * The start jobs in the order a user meets them, one program run: the Information tab, a custom server and a key
 * pair made in the login window, the version gate, the login with that key as a user without privileges or roles
 * (menus gated), change of password, server messages, manuals, then a user with them: privacy mode and disconnect
 * with unsaved organ-balance rows. Needs Xvfb and stubs/bin first on PATH, as LoginThreadTest.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartJobsTest {
	static Path pub;

	@BeforeAll
	static void begin() throws Exception {
		start("MA");
		pub = home.resolve("wtx_java_ssh_pubkey.txt");
	}

	@Test
	@Order(1)
	void informationTab() throws Exception {
		App a = App.mApp;
		assertEquals("Information", a.mAppTab.getTitleAt(0));
		JTextPane info = find(a, JTextPane.class, null);
		JCheckBox hist = find(a, JCheckBox.class, "versionshistorik"), track = find(a, JCheckBox.class, "spårning");
		edt(hist::doClick);
		assertTrue(info.getText().contains("Version 2.127") && info.getText().contains("--Aktuell klientversion"), info.getText());
		edt(hist::doClick);
		edt(track::doClick);
		await(() -> info.getText().contains(App.verStr + "  Ip-adress: "));
		edt(find(a, JButton.class, "Fil")::doClick);
		assertEquals(info.getText(), Files.readString(tempFile("7f957e_temp__track_", ".txt").toPath()));
		edt(track::doClick);
	}

	@Test
	@Order(2)
	void customServerAndKeyPair() throws Exception {
		obderio.UI.loginW w = LoginThread.loginW_2;
		String port = Files.readString(wtx.resolve("wtx_servers.txt")).split("#")[2];
		SwingUtilities.invokeLater(() -> w.mServer.setSelectedIndex(w.mServer.getItemCount() - 1));
		JDialog d = window(JDialog.class);
		List<JTextField> f = all(d, JTextField.class);
		edt(() -> {
			f.get(0).setText("Lokal2");
			f.get(1).setText("127.0.0.1");
			f.get(2).setText(port);
			all(d, JButton.class).get(0).doClick();
		});
		await(() -> LoginThread.socket_isConnected() && w.mOK.isEnabled());
		assertTrue(Files.readString(wtx.resolve("wtx_servers.txt")).endsWith("\nLokal2#127.0.0.1#" + port + "#2#custom\n"));
		assertEquals("Lokal2", App.loginData.server);

		// F1 shows the key button; it closes the connection and opens the key dialog
		String old = Files.readString(wtx.resolve("wtx_java_ssh_privkey.txt"));
		edt(() -> w.dispatchEvent(new KeyEvent(w, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_F1, KeyEvent.CHAR_UNDEFINED)));
		assertTrue(w.mSSHkeys.isEnabled());
		edt(w.mSSHkeys::doClick);
		assertFalse(LoginThread.socket_isConnected());
		SSHkeys k = window(SSHkeys.class);
		R_string r = new R_string("SE");
		edt(find(k, JButton.class, r.get("sshGen"))::doClick);
		edt(() -> all(k, JPasswordField.class).forEach(p -> type(p, PW)));
		edt(find(k, JButton.class, r.get("sshSavePriv"))::doClick);
		click(find(k, JButton.class, r.get("sshSavePub")));
		fileDialog(pub.toString());
		await(() -> Files.exists(pub));
		assertFalse(old.equals(Files.readString(wtx.resolve("wtx_java_ssh_privkey.txt"))));
	}

	@Test
	@Order(3)
	void versionGate() throws Exception {
		sql("update PU.wtx_version set version_min=328, version_last=328");
		click(Menus.loginItem);
		await(() -> messages.contains(iSmartApp.getText(502, "")));
		assertFalse(LoginThread.socket_isConnected());
		sql("update PU.wtx_version set version_min=327");
		click(Menus.loginItem);
		await(() -> messages.contains(iSmartApp.getText(503, "")) && LoginThread.loginW_2.mOK.isEnabled());
		sql("update PU.wtx_version set version_last=327");
	}

	// the login with the key pair made above, as a user without privileges and roles: only what every user may do is enabled
	@Test
	@Order(4)
	void loginWithoutPrivileges() throws Exception {
		try (Connection c = engine.open()) {
			Server.adduser(c, "MA", "mast", "tester", Files.readString(pub), "NNNNNNNNN", "");
		}
		messages.clear();
		click(LoginThread.loginW_2.mOK);
		await(() -> LoginThread.islogin);
		Menus m = App.mMenus;
		for (JMenuItem i : List.of(m.ddMenu, m.nrMenu, m.ldMenu, m.dcdItem, m.userItem, m.impexpItem, m.loggItem, m.dbItem, m.codeItem, m.userprivItem))
			assertFalse(i.isEnabled(), i.getText());
		for (JMenuItem i : List.of(m.adMenu, m.abokItem, m.icdItem, m.ntxbokItem, Menus.pwItem))
			assertTrue(i.isEnabled(), i.getText());
		assertFalse(m.debugItem.isVisible());
	}

	// the old password must be the one logged in with
	@Test
	@Order(5)
	void changePassword() throws Exception {
		click(Menus.pwItem);
		changePasswordDialog d = window(changePasswordDialog.class);
		List<JPasswordField> p = all(d, JPasswordField.class);
		JButton ok = find(d, JButton.class, "OK");
		edt(() -> {
			p.get(0).setText("fel");
			p.get(1).setText("Nytt12ab");
			p.get(2).setText("Nytt12ab");
		});
		click(ok);
		await(() -> messages.contains(d.getText(10)));
		assertNull(value("select pw from MA.rasAdmin where anv='tester'"));
		await(() -> p.get(0).getPassword().length == 0); // doOK empties it after the message closes: typing sooner is lost
		edt(() -> p.get(0).setText(PW));
		click(ok);
		await(() -> messages.contains(UserPrivPanel.getText(12)) && !d.isVisible());
		assertEquals(crypt.makeBinaryString("Nytt12ab"), HexFormat.of().withUpperCase().formatHex((byte[]) value("select pw from MA.rasAdmin where anv='tester'")));
	}

	@Test
	@Order(6)
	void serverMessage() throws Exception {
		sql("insert into PU.wtx_message (no, text) values (0, 'Driftstopp kl 18')");
		App.tCc = 50; // the next tick polls, not the 51st
		await(() -> App.mMenus.infoMenu != null && messages.contains("App1 DRIFTSTOPP KL 18"));
		assertEquals("DRIFTSTOPP KL 18", App.mMenus.infoMenu.getText());
		sql("update PU.wtx_message set text=''");
		App.tCc = 50;
		await(() -> App.mMenus.infoMenu == null);
	}

	// each manual item hands its own PDF on (as a temp file; no viewer here)
	@Test
	@Order(7)
	void manuals() throws Exception {
		Menus m = App.mMenus;
		List<JMenuItem> items = List.of(m.javaItem, m.manualMenu.getItem(1), m.recuppfItem);
		List<String> pdfs = List.of("login", "yaswasync", "uppf_recip");
		for (int i = 0; i < 3; i++) {
			edt(items.get(i)::doClick);
			Path f = tempFile("wtx_manual_temp__", ".pdf").toPath();
			assertArrayEquals(getClass().getResourceAsStream("/manual/" + pdfs.get(i) + ".pdf").readAllBytes(), Files.readAllBytes(f), pdfs.get(i));
			Files.delete(f); // the next one is then the newest
		}
	}

	// a user with privileges and roles sees their menus
	@Test
	@Order(8)
	void loginWithPrivileges() throws Exception {
		click(Menus.loginItem);
		await(() -> !LoginThread.socket_isConnected() && !App.mMenus.adMenu.isEnabled());
		click(Menus.loginItem);
		await(() -> LoginThread.socket_isConnected() && LoginThread.loginW_2.mOK.isEnabled());
		login("JNJNJNJNN", "cdn:JJJJnjf:JJJJldu:JJJJ");
		Menus m = App.mMenus;
		for (JMenuItem i : List.of(m.ddMenu, m.orgbalItem, m.nrMenu, m.ntxvlItem, m.ldMenu, m.userItem, m.impexpItem, m.loggItem, m.codeItem, m.userprivItem))
			assertTrue(i.isEnabled(), i.getText());
		assertFalse(m.dbItem.isEnabled(), "master only");
	}

	// the waiting list shows initials and birth dates only
	@Test
	@Order(9)
	void privacyMode() throws Exception {
		sql("insert into PU.unique_id (birthdate,code1,mode) values ('1950-01-01','1234',1)");
		sql("insert into MA.tplist (id,cc,name,blgr,anmdat,onList,tptext) values ((select max(uid) from PU.unique_id),1,'Anna Test','A','2024-01-10','J','')");
		edt(App.mMenus.secureItem::doClick);
		assertTrue(iSmartApp.isSecure());
		click(App.mMenus.ntxvlItem);
		await(() -> App.ntxVL != null);
		JTable t = find(App.ntxVL, JTable.class, null);
		edt(() -> {
			assertEquals("19500101", t.getValueAt(0, 2));
			assertEquals("A T", t.getValueAt(0, 3));
		});
	}

	// Disconnect and Quit stop at unsaved organ-balance rows while the user says so
	@Test
	@Order(10)
	void disconnect() throws Exception {
		click(App.mMenus.orgbalItem);
		await(() -> App.mApp.mAppTab.getTabCount() == 3);
		JTable t = find(App.mApp.mAppTab.getComponentAt(2), JTable.class, null);
		edt(() -> t.setValueAt("Oslo", t.getRowCount() - 1, 1));
		String q = OrganBalansPanel.getText(200);
		answers.add(JOptionPane.NO_OPTION);
		click(Menus.loginItem);
		await(() -> messages.contains(q));
		answers.add(JOptionPane.NO_OPTION);
		messages.clear();
		click(Menus.quitItem);
		await(() -> messages.contains(q));
		assertTrue(LoginThread.islogin);
		assertEquals(3, App.mApp.mAppTab.getTabCount());
		answers.add(JOptionPane.YES_OPTION);
		click(Menus.loginItem);
		await(() -> App.mApp.mAppTab.getTabCount() == 1 && !LoginThread.socket_isConnected());
		edt(() -> {}); // seen mid-way (tabs gone, socket closed): the menus and the status follow in the same handler
		assertFalse(LoginThread.islogin);
		assertFalse(App.mMenus.nrMenu.isEnabled() || Menus.pwItem.isEnabled());
		assertEquals("Inte ansluten", App.tS1.getText());
	}
}
