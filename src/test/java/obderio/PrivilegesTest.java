/*
 * Checks how Privileges reads its tag-and-flag string and how Roles reads its flag string by
 * position. Both classes keep isMaster, and Roles keeps rolesStr, in static state, which reset()
 * puts back after each test so the order of the tests does not matter.
 */
package obderio;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import obderio.Privileges.PRIVILEGES;
import obderio.Roles.ROLES;

/** The privilege and role rules that gate the menus and the screens. */
class PrivilegesTest {

	@AfterEach
	void reset() {
		Privileges.isMaster = false;
		Roles.isMaster = false;
		Roles.rolesStr = "";
	}

	@Test
	void privilegesAreReadPerTagAndOperation() {
		Privileges p = new Privileges();
		assertFalse(p.maySelect(PRIVILEGES.PRIV_CD), "nothing before setPrivileges");
		// Each tag is followed by a colon and four flags, in the order select, insert, update,
		// delete. Here cdn:JNYN gives select yes, insert no, update yes (Y counts as J) and delete
		// no.
		p.setPrivileges("nju:JJJJcdn:JNYNldu:NNNN");
		assertTrue(p.maySelect(PRIVILEGES.PRIV_CD));
		assertFalse(p.mayInsert(PRIVILEGES.PRIV_CD));
		assertTrue(p.mayUpdate(PRIVILEGES.PRIV_CD), "Y counts as J");
		assertFalse(p.maySelect(PRIVILEGES.PRIV_LD));
		assertFalse(p.maySelect(PRIVILEGES.PRIV_VL), "a missing tag denies");
		assertTrue(p.mayDelete(PRIVILEGES.PRIV_NTXUTRED));
		// The master flag is static, so a new Privileges with no string set still allows
		// everything.
		p.setMaster(true);
		assertTrue(new Privileges().mayDelete(PRIVILEGES.PRIV_VL), "a master may do everything");
	}

	@Test
	void rolesAreReadByPosition() {
		// Only positions 1 and 6 are J; any role past position 6 reads as denied.
		new Roles().setRoles("NJNNNNJ");
		assertTrue(Roles.findRoles(ROLES.CHANGEUNIT));
		assertTrue(Roles.findRoles(ROLES.KOORD));
		assertFalse(Roles.findRoles(ROLES.ADMIN));
		assertFalse(Roles.findRoles(ROLES.BMATP), "a short string denies the roles past its end");
		new Roles().setMaster(true);
		assertTrue(Roles.findRoles(ROLES.BMATP));
		// A null role string overrides the master flag set just above.
		Roles.rolesStr = null;
		assertFalse(Roles.hasRole(ROLES.ADMIN), "no role string denies even a master");
	}
}
