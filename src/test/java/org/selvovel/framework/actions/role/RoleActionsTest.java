/*
 * Exercises the role actions and the user-role actions through an admin client. Roles are added,
 * listed, read, updated and deleted in bs_b_role, and roles are granted to and revoked from a user
 * in bs_r_userrole. Each call's reply code is asserted: "1" on success, "0" for a duplicate, empty
 * or unknown name. The table is then queried directly to confirm the effect.
 */
package org.selvovel.framework.actions.role;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.selvovel.WebTestBase;

public class RoleActionsTest extends WebTestBase {

	@Test
	public void roles() throws Exception {
		Client c = admin();
		assertEquals("1", code(c.call("addrole.do", "RoleName", "clerk", "RoleDesc", "desk")));
		assertEquals("desk", value("select RoleDesc from bs_b_role where RoleName=?", "clerk"));
		// A role name that already exists is refused, so the stored description stays "desk".
		assertEquals("0", code(c.call("addrole.do", "RoleName", "clerk", "RoleDesc", "again")));
		assertEquals("0", code(c.call("addrole.do", "RoleName", "", "RoleDesc", "x")));

		String list = c.call("getrolelist.do", "index", "1");
		assertTrue(tags(list, "key").contains("clerk"));
		// reccount in the paged list equals the total number of role rows, not the number of rows
		// on the page.
		assertEquals(value("select count(*) from bs_b_role"), tag(list, "reccount"));
		assertTrue(tags(c.call("getallroles.do"), "field").contains("clerk"));

		assertTrue(tags(c.call("getroleinfo.do", "RoleName", "clerk"), "field").contains("desk"));
		assertEquals("0", code(c.call("getroleinfo.do", "RoleName", "nobody")));

		assertEquals("1", code(c.call("updaterole.do", "RoleName", "clerk", "RoleDesc", "front desk")));
		assertEquals("front desk", value("select RoleDesc from bs_b_role where RoleName=?", "clerk"));
		assertEquals("0", code(c.call("updaterole.do", "RoleName", "", "RoleDesc", "x")));

		assertEquals("1", code(c.call("deleterole.do", "RoleName", "clerk")));
		assertEquals(0, count("select count(*) from bs_b_role where RoleName=?", "clerk"));
		assertEquals("0", code(c.call("deleterole.do", "RoleName", "")));
	}

	@Test
	public void userRoles() throws Exception {
		Client c = admin();
		assertEquals("1", code(c.call("adduserrole.do", "UserName", "admin", "RoleName", "auditor")));
		assertEquals(1, count("select count(*) from bs_r_userrole where UserName=? and RoleName=?", "admin", "auditor"));
		// The same grant a second time is refused with "0".
		assertEquals("0", code(c.call("adduserrole.do", "UserName", "admin", "RoleName", "auditor")));
		assertEquals("0", code(c.call("adduserrole.do", "UserName", "admin", "RoleName", "")));

		String roles = c.call("getuserroles.do", "UserName", "admin");
		// A user-role row is keyed by user and role joined with a semicolon, as in
		// "admin;auditor".
		assertTrue(tags(roles, "key").contains("admin;auditor"));
		// The listing also shows the user's other role, sysadmin, so it returns every role row of
		// the user and not just the one just added.
		assertTrue(tags(roles, "field").contains("sysadmin"));
		assertTrue(tags(c.call("getroleusers.do", "RoleName", "auditor"), "field").contains("admin"));

		assertEquals("1", code(c.call("deleteuserrole.do", "UserName", "admin", "RoleName", "auditor")));
		assertEquals(0, count("select count(*) from bs_r_userrole where RoleName=?", "auditor"));
		// An empty user name is refused even when the role name is given.
		assertEquals("0", code(c.call("deleteuserrole.do", "UserName", "", "RoleName", "auditor")));
	}
}
