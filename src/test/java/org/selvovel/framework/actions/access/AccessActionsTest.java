/*
 * Drives the menu and handler grant actions over HTTP as the admin, then logs in as the granted
 * user to check what the grants allow. Each test creates its own user and role and grants either
 * to the user (OperatorType 0) or to the role (OperatorType 1). The grant tables are read back
 * over JDBC. Replies are checked by code: 1 for done, 0 for refused, -2 for no grant.
 */
package org.selvovel.framework.actions.access;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.selvovel.WebTestBase;

/**
 * Seeded menus: 1 at the root, 2..7 under it; 3 holds the role handlers, 7 the action log ones.
 */
public class AccessActionsTest extends WebTestBase {

	private static String acctype(String xml, String key) {
		// Reads the first acctype after the given key; in the asserts below, 2 appears for a
		// user's own grant, 1 for a grant through the role, and 0 for none.
		Matcher m = Pattern.compile("<key>" + key + "</key>[\\s\\S]*?<acctype>(\\d)</acctype>").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	private static Client userInRole(String user, String role) throws Exception {
		// The admin client creates the user, the role and the membership without checking those
		// replies, and is returned to make the grants.
		Client c = admin();
		c.call("adduser.do", "UserName", user, "LoginPass", "pw", "NickName", "", "GroupName", "");
		c.call("addrole.do", "RoleName", role, "RoleDesc", "");
		c.call("adduserrole.do", "UserName", user, "RoleName", role);
		return c;
	}

	private static int grants(String table, String operator) throws Exception {
		// table is joined into the SQL text, so only the fixed table names used below are passed.
		return count("select count(*) from " + table + " where Operator=?", operator);
	}

	@Test
	public void menuGrantsCascade() throws Exception {
		Client c = userInRole("acc", "ops");
		// Granting menu 7 also grants its parent 1, and adds two handler grants.
		assertEquals("1", code(c.call("addmenuacc.do", "MenuId", "7", "Operator", "acc", "OperatorType", "0")));
		assertEquals(Arrays.asList("1", "7"), column("select MenuId from bs_r_menuaccess where Operator='acc' order by MenuId"));
		assertEquals(2, grants("bs_r_servletaccess", "acc"));
		// A repeated grant, and one with an empty operator, are refused with code 0.
		assertEquals("0", code(c.call("addmenuacc.do", "MenuId", "7", "Operator", "acc", "OperatorType", "0")));
		assertEquals("0", code(c.call("addmenuacc.do", "MenuId", "7", "Operator", "", "OperatorType", "0")));

		Client acc = Client.login("acc", "pw");
		assertEquals("1", code(acc.call("getactionloglist.do")));
		assertEquals("-2", code(acc.call("getrolelist.do")));
		// MenuId 00 lists the top level, where only the granted root 1 shows; under 1 only 7
		// shows.
		assertEquals(Collections.singletonList("1"), tags(acc.call("getusersubmenu.do", "MenuId", "00"), "key"));
		assertEquals(Collections.singletonList("7"), tags(acc.call("getusersubmenu.do", "MenuId", "1"), "key"));
		assertEquals("0", code(acc.call("getusersubmenu.do", "MenuId", "")));
		assertEquals("2", acctype(c.call("getaccsubmenu.do", "MenuId", "1", "Operator", "acc", "OperatorType", "0"), "7"));

		// A role grant takes the place of the user's own grant.
		assertEquals("1", code(c.call("addmenuacc.do", "MenuId", "7", "Operator", "ops", "OperatorType", "1")));
		// The role grant removes the user's own menu and handler grants, while the user keeps
		// access through the role.
		assertEquals(0, grants("bs_r_menuaccess", "acc"));
		assertEquals(0, grants("bs_r_servletaccess", "acc"));
		assertEquals(Arrays.asList("1", "7"), column("select MenuId from bs_r_menuaccess where Operator='ops' order by MenuId"));
		assertEquals("1", code(acc.call("getactionloglist.do")));
		String sub = c.call("getaccsubmenu.do", "MenuId", "1", "Operator", "acc", "OperatorType", "0");
		assertEquals("1", acctype(sub, "7"));
		assertEquals("0", acctype(sub, "3"));
		// Without a MenuId, getaccsubmenu lists the top level.
		assertEquals("1", acctype(c.call("getaccsubmenu.do", "Operator", "ops", "OperatorType", "1"), "1"));
		assertEquals("0", code(c.call("getaccsubmenu.do", "Operator", "", "OperatorType", "1")));
		assertEquals(Arrays.asList("1", "1"),
				tags(c.call("getaccservlet.do", "MenuId", "7", "Operator", "ops", "OperatorType", "1"), "acctype"));

		// Revoking a menu keeps the parent while a sibling is still granted.
		c.call("addmenuacc.do", "MenuId", "3", "Operator", "ops", "OperatorType", "1");
		assertEquals("1", code(c.call("deletemenuacc.do", "MenuId", "7", "Operator", "ops", "OperatorType", "1")));
		// Revoking 7 keeps 1 because 3 is still granted, and leaves the role 6 handler grants.
		assertEquals(Arrays.asList("1", "3"), column("select MenuId from bs_r_menuaccess where Operator='ops' order by MenuId"));
		assertEquals(6, grants("bs_r_servletaccess", "ops"));
		assertEquals("-2", code(acc.call("getactionloglist.do")));
		// Revoking the last child removes the parent too, and a second revoke is then refused.
		assertEquals("1", code(c.call("deletemenuacc.do", "MenuId", "3", "Operator", "ops", "OperatorType", "1")));
		assertEquals(0, grants("bs_r_menuaccess", "ops"));
		assertEquals(0, grants("bs_r_servletaccess", "ops"));
		assertEquals("0", code(c.call("deletemenuacc.do", "MenuId", "3", "Operator", "ops", "OperatorType", "1")));
	}

	@Test
	public void servletGrants() throws Exception {
		Client c = userInRole("sacc", "sops");
		// The handler id is looked up by name in bs_b_servlet.
		String sid = value("select ServletId from bs_b_servlet where ServletName='getrolelist.do'");
		assertEquals("1", code(c.call("addservletacc.do", "ServletId", sid, "MenuId", "3", "Operator", "sacc", "OperatorType", "0")));
		// A repeated handler grant, or one with an empty ServletId, gets code 0.
		assertEquals("0", code(c.call("addservletacc.do", "ServletId", sid, "MenuId", "3", "Operator", "sacc", "OperatorType", "0")));
		assertEquals("0", code(c.call("addservletacc.do", "ServletId", "", "MenuId", "3", "Operator", "sacc", "OperatorType", "0")));
		Client u = Client.login("sacc", "pw");
		assertEquals("1", code(u.call("getrolelist.do")));
		// The grant covers only that handler, so getallroles.do stays denied.
		assertEquals("-2", code(u.call("getallroles.do")));
		assertEquals("2", acctype(c.call("getaccservlet.do", "MenuId", "3", "Operator", "sacc", "OperatorType", "0"), sid));
		assertEquals("0", code(c.call("getaccservlet.do", "MenuId", "", "Operator", "sacc", "OperatorType", "0")));

		assertEquals("1", code(c.call("deleteservletacc.do", "ServletId", sid, "MenuId", "3", "Operator", "sacc", "OperatorType", "0")));
		assertEquals("-2", code(u.call("getrolelist.do")));
		// Deleting a grant that is already gone is refused.
		assertEquals("0", code(c.call("deleteservletacc.do", "ServletId", sid, "MenuId", "3", "Operator", "sacc", "OperatorType", "0")));

		// A role grant drops the same grant held by a user of the role.
		c.call("addservletacc.do", "ServletId", sid, "MenuId", "3", "Operator", "sacc", "OperatorType", "0");
		assertEquals("1", code(c.call("addservletacc.do", "ServletId", sid, "MenuId", "3", "Operator", "sops", "OperatorType", "1")));
		// The role grant removes the user's matching grant, and the user keeps access through the
		// role with acctype 1.
		assertEquals(0, grants("bs_r_servletaccess", "sacc"));
		assertEquals("1", code(u.call("getrolelist.do")));
		assertEquals("1", acctype(c.call("getaccservlet.do", "MenuId", "3", "Operator", "sacc", "OperatorType", "0"), sid));
	}
}
