/*
 * Covers the user actions through HTTP: adding users into dotted groups, paged listing, reading,
 * updating, resetting and changing passwords, deleting, and the login session info. Each reply
 * code is checked together with the bs_b_user columns it should have changed. Passwords are
 * compared as the stored LoginPassword strings, never as plain text. Later steps rely on earlier
 * ones in the same test; for example, u2 logs in with the password set by clearpassword.do.
 */
package org.selvovel.framework.actions.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.selvovel.WebTestBase;

public class UserActionsTest extends WebTestBase {

	@Test
	public void addListAndReadUsers() throws Exception {
		Client c = admin();
		assertEquals("1", code(c.call("adduser.do", "UserName", "u1", "LoginPass", "p1", "NickName", "",
				"GroupName", "dept.sales")));
		// An empty NickName defaults to the user name.
		assertEquals("u1", value("select NickName from bs_b_user where UserName=?", "u1"));
		// The stored LoginPassword is a fixed 32-character string rather than the plain password
		// "p1".
		assertEquals("ecf346f2b7251efb63b2061eeeff7343", value("select LoginPassword from bs_b_user where UserName=?", "u1"));
		// AddUser records the logged-in user who made the row.
		assertEquals("admin", value("select AddUser from bs_b_user where UserName=?", "u1"));
		assertEquals("0", code(c.call("adduser.do", "UserName", "u1", "LoginPass", "p1", "NickName", "",
				"GroupName", "")));
		// An empty password is refused, and no row is written for u9.
		assertEquals("0", code(c.call("adduser.do", "UserName", "u9", "LoginPass", "", "NickName", "",
				"GroupName", "")));
		assertEquals(0, count("select count(*) from bs_b_user where UserName=?", "u9"));

		String list = c.call("getuserlist.do", "index", "1");
		assertTrue(tags(list, "key").contains("u1"));
		// reccount counts only users whose UserStatus is "0", so deleted users are left out.
		assertEquals(value("select count(*) from bs_b_user where UserStatus='0'"), tag(list, "reccount"));

		String info = c.call("getuserinfo.do", "UserName", "u1");
		assertTrue(tags(info, "field").contains("dept.sales"));
		assertEquals("0", code(c.call("getuserinfo.do", "UserName", "nobody")));

		// Listing the group root "00" shows the first segment "dept" of "dept.sales".
		assertTrue(tags(c.call("getsubuser.do", "GroupName", "00"), "key").contains("dept"));
		// u3 goes into the group "depth", which shares the letters of "dept". The children of
		// "dept" must still be only "dept.sales", so matching is by whole segments and not by
		// prefix.
		c.call("adduser.do", "UserName", "u3", "LoginPass", "p1", "NickName", "", "GroupName", "depth");
		assertEquals(Arrays.asList("dept.sales"), tags(c.call("getsubuser.do", "GroupName", "dept"), "key"));
		List<String> users = tags(c.call("getsubuser.do", "GroupName", "dept.sales"), "key");
		assertTrue(users.contains("u1"));
	}

	@Test
	public void updatePasswordsAndDelete() throws Exception {
		Client c = admin();
		c.call("adduser.do", "UserName", "u2", "LoginPass", "p1", "NickName", "two", "GroupName", "g");
		assertEquals("1", code(c.call("updateuser.do", "UserName", "u2", "NickName", "Two", "GroupName", "h")));
		assertEquals("Two", value("select NickName from bs_b_user where UserName=?", "u2"));
		assertEquals("h", value("select GroupName from bs_b_user where UserName=?", "u2"));
		assertEquals("0", code(c.call("updateuser.do", "UserName", "nobody", "NickName", "x", "GroupName", "")));

		// An admin sets a new password for u2; an empty one is refused.
		assertEquals("1", code(c.call("clearpassword.do", "UserName", "u2", "LoginPass", "p2")));
		assertEquals("0", code(c.call("clearpassword.do", "UserName", "u2", "LoginPass", "")));
		Client u = Client.login("u2", "p2");
		// A wrong old password and two new passwords that differ are each refused. Only the third
		// call, with matching values, changes the stored password.
		assertEquals("0", code(u.call("updatepassword.do", "OldLoginPass", "bad", "LoginPass1", "p3", "LoginPass2", "p3")));
		assertEquals("0", code(u.call("updatepassword.do", "OldLoginPass", "p2", "LoginPass1", "p3", "LoginPass2", "p4")));
		assertEquals("1", code(u.call("updatepassword.do", "OldLoginPass", "p2", "LoginPass1", "p3", "LoginPass2", "p3")));
		assertEquals("7bcb78e0adeebbc092d1fc7cf17208f9", value("select LoginPassword from bs_b_user where UserName=?", "u2"));

		assertEquals("1", code(c.call("deleteuser.do", "UserName", "u2")));
		// Deleting sets UserStatus to "1" instead of removing the row, and such a user can no
		// longer log in.
		assertEquals("1", value("select UserStatus from bs_b_user where UserName=?", "u2"));
		Client again = new Client();
		// Loading the login page first gives the new client a session cookie, which login.do
		// needs.
		again.get("/login.jsp");
		assertEquals("0", code(again.call("login.do", "UserName", "u2", "LoginPass", "p3")));
		assertEquals("0", code(c.call("deleteuser.do", "UserName", "")));
	}

	@Test
	public void loginInfoAndLogout() throws Exception {
		Client c = admin();
		String info = c.call("getlogininfo.do");
		assertEquals("admin", tag(info, "username"));
		// The login time is given as three pairs of digits separated by colons, such as 09:05:30.
		assertTrue(tag(info, "logintime").matches("\\d\\d:\\d\\d:\\d\\d"));
		assertEquals("1", code(c.call("logout.do")));
		// After logout, the same session answers "-1".
		assertEquals("-1", code(c.call("getlogininfo.do")));
		assertEquals("0", code(c.call("login.do", "UserName", "", "LoginPass", "admin")));
		assertEquals("0", code(c.call("login.do", "UserName", "nobody", "LoginPass", "admin")));
	}
}
