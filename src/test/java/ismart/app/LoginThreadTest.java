/*
 * Drives the login dialog twice in one program run. The first attempt must be refused while the
 * connection stays up. The second is a login whose database row, privileges and menus are then
 * checked.
 */
package ismart.app;

import static ismart.TestSession.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import obderio.Privileges.PRIVILEGES;

/**
 * Logs in with SSH keys through the login dialog: first with a key the server does not know (refused, text 520),
 * then with the user's key. Needs a display (Xvfb) and stubs/bin first on PATH (the machine id salts the key file).
 */
class LoginThreadTest {

	@Test
	void sshLogin() throws Exception {
		start("MA");
		// invokeLater returns at once, so the test thread is free to poll for the refusal while
		// the click runs on the event thread.
		SwingUtilities.invokeLater(() -> LoginThread.loginW_2.mOK.doClick());
		// The refusal is expected to leave the socket connected, with only the login flag staying
		// false.
		await(() -> messages.size() > 0 && LoginThread.socket_isConnected());
		assertEquals(List.of(loginW.getText(520)), messages);
		assertFalse(LoginThread.islogin);

		login("JNNNNNNNN", "njf:JJJNcdn:JNNN");
		// The carriage return is part of what sendDatabase returns for the single row.
		assertEquals("tester\r", App.sendDatabase("select anv from MA.dbo.rasAdmin where inloggs=1"));
		assertTrue(App.privileges.maySelect(PRIVILEGES.PRIV_NJURTX));
		assertFalse(App.privileges.mayInsert(PRIVILEGES.PRIV_CD));
		assertTrue(App.mMenus.nrMenu.isEnabled());
	}
}
