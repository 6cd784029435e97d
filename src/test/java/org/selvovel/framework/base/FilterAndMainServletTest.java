/*
 * Sends real HTTP requests through the filter and the main servlet to check session handling,
 * grants and action logging. A client without the session cookie is redirected to login.jsp and
 * receives a cookie. With a cookie but no login, .do calls answer "-1" and pages redirect to the
 * timeout page. A logged-in user without a grant gets "-2". The logging checks read bs_l_action
 * directly.
 */
package org.selvovel.framework.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.selvovel.WebTestBase;

public class FilterAndMainServletTest extends WebTestBase {

	@Test
	public void firstRequestGetsCookieAndLoginRedirect() throws Exception {
		Client c = new Client();
		// The first request carries no cookie, so even a protected action is answered with a
		// redirect.
		c.get("/getuserlist.do");
		assertEquals(302, c.status);
		assertNotNull(c.cookie);
		assertTrue(c.location, c.location.endsWith("/login.jsp"));
		// The login rows are counted before a login without a cookie, to show that such a request
		// is never handled.
		int logins = count("select count(*) from bs_l_action where ServletName='login.do'");
		Client none = new Client();
		none.call("login.do", "UserName", "admin", "LoginPass", "admin");
		assertEquals(302, none.status);
		// The redirect is already sent, so give a handler that went on anyway time to log.
		Thread.sleep(500);
		assertEquals(logins, count("select count(*) from bs_l_action where ServletName='login.do'"));
		String page = c.get("/login.jsp");
		assertEquals(200, c.status);
		assertTrue(page.contains("action=\"login.do\""));
	}

	@Test
	public void withoutLoginDoAnswersTimeoutAndPagesRedirect() throws Exception {
		Client c = new Client();
		c.get("/login.jsp");
		// With a cookie but no login, a .do call answers "-1" instead of redirecting.
		assertEquals("-1", code(c.call("getuserlist.do")));
		c.get("/main.jsp");
		assertEquals(302, c.status);
		assertTrue(c.location, c.location.endsWith("/error/timeout.jsp"));
		// The path that differs only in letter case is redirected the same way.
		c.get("/Main.jsp");
		assertEquals(302, c.status);
		assertTrue(c.location, c.location.endsWith("/error/timeout.jsp"));
		assertTrue(c.get("/error/timeout.jsp").contains("login.jsp"));
		assertEquals(200, c.status);
		// A wrong password leaves the session logged out.
		assertEquals("0", code(c.call("login.do", "UserName", "admin", "LoginPass", "wrong")));
		assertEquals("-1", code(c.call("getlogininfo.do")));
	}

	@Test
	public void grantsAndTheAccessList() throws Exception {
		assertEquals("1", code(admin().call("adduser.do", "UserName", "nogrant", "LoginPass", "pw",
				"NickName", "", "GroupName", "")));
		Client c = Client.login("nogrant", "pw");
		// The new user has no grant for this action, yet getlogininfo.do still answers for them.
		assertEquals("-2", code(c.call("getuserlist.do")));
		String info = c.call("getlogininfo.do");
		assertEquals("nogrant", tag(info, "username"));
		assertEquals("1", code(admin().call("getuserlist.do")));
	}

	@Test
	public void unknownNameIs404() throws Exception {
		Client c = admin();
		// An extra path segment turns the name into an unknown one, which gives a 404.
		c.call("sub/login.do", "UserName", "admin", "LoginPass", "admin");
		assertEquals(404, c.status);
	}

	@Test
	public void actionLogWithAndWithoutParameters() throws Exception {
		Client c = admin();
		int before = count("select count(*) from bs_l_action");
		// The loop stops at 1025 characters: 10 letters followed by x's. The logged value keeps
		// only the first 10 characters and adds "...".
		StringBuilder memo = new StringBuilder("ABCDEFGHIJ");
		while (memo.length() <= 1024) {
			memo.append('x');
		}
		assertEquals("1", code(c.call("addrole.do", "RoleName", "logged", "RoleDesc", "", "Memo", memo.toString())));
		String params = value("select Params from bs_l_action where ServletName='addrole.do' order by LogId desc");
		assertTrue(params, params.contains("RoleName=[logged];"));
		assertTrue(params, params.contains("Memo=[ABCDEFGHIJ...];"));
		assertEquals("admin", value("select ExecuteUser from bs_l_action order by LogId desc"));

		c.call("clearpassword.do", "UserName", "nobody", "LoginPass", "secret");
		// The clearpassword.do row stores empty Params, so the password sent with it is not
		// written to the log.
		assertEquals("", value("select Params from bs_l_action where ServletName='clearpassword.do' order by LogId desc"));

		c.call("getrolelist.do");
		// Three calls add only two rows, so one of them is not logged.
		assertEquals(before + 2, count("select count(*) from bs_l_action"));
	}
}
