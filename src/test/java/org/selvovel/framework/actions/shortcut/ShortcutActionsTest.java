/*
 * Checks the shortcut list of the logged-in user in bs_r_shortcut: adding entries from the
 * catalogue bs_c_shortcut, reordering them by SeqNo, and deleting them. The shortcut actions take
 * no user parameter, because the user comes from the session. The second test therefore logs in as
 * a freshly added user to see what a user without menus gets.
 */
package org.selvovel.framework.actions.shortcut;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.selvovel.WebTestBase;

public class ShortcutActionsTest extends WebTestBase {

	@Test
	public void shortcutsOfTheLoggedInUser() throws Exception {
		Client c = admin();
		// For admin, getallsc.do lists every catalogue shortcut in ScId order.
		assertEquals(column("select ScId from bs_c_shortcut order by ScId"), tags(c.call("getallsc.do"), "key"));
		for (String id : new String[] { "1", "2", "3" }) {
			assertEquals("1", code(c.call("addusersc.do", "ScId", id)));
		}
		// A shortcut the user already has is refused, and so is an empty id.
		assertEquals("0", code(c.call("addusersc.do", "ScId", "2")));
		assertEquals("0", code(c.call("addusersc.do", "ScId", "")));
		assertEquals(Arrays.asList("1", "2", "3"), tags(c.call("getusersc.do"), "key"));

		// Moving 3 up swaps it with 2: 1, 2, 3 becomes 1, 3, 2. Moving the first entry up then
		// changes nothing, and moving 1 down gives 3, 1, 2.
		c.call("upusersc.do", "ScId", "3");
		assertEquals(Arrays.asList("1", "3", "2"), tags(c.call("getusersc.do"), "key"));
		c.call("upusersc.do", "ScId", "1");
		c.call("downusersc.do", "ScId", "1");
		assertEquals(Arrays.asList("3", "1", "2"), tags(c.call("getusersc.do"), "key"));
		// Moving the last entry down leaves the order unchanged.
		c.call("downusersc.do", "ScId", "2");
		assertEquals(Arrays.asList("3", "1", "2"), tags(c.call("getusersc.do"), "key"));

		assertEquals("1", code(c.call("deleteusersc.do", "ScId", "1")));
		assertEquals(Arrays.asList("3", "2"), tags(c.call("getusersc.do"), "key"));
		// After the delete, the remaining rows are numbered 1 and 2 with no gap.
		assertEquals(Arrays.asList("1", "2"), column("select SeqNo from bs_r_shortcut where StaffId='admin' order by SeqNo"));
		assertEquals("0", code(c.call("deleteusersc.do", "ScId", "")));
	}

	@Test
	public void userWithoutMenusSeesNoShortcuts() throws Exception {
		admin().call("adduser.do", "UserName", "plain", "LoginPass", "pw", "NickName", "", "GroupName", "");
		Client u = Client.login("plain", "pw");
		String all = u.call("getallsc.do");
		assertEquals("1", code(all));
		// A user without menus gets code "1" and an empty catalogue, yet can still add shortcut 4
		// by its id.
		assertTrue(tags(all, "key").isEmpty());
		assertEquals("1", code(u.call("addusersc.do", "ScId", "4")));
		assertEquals(Arrays.asList("4"), tags(u.call("getusersc.do"), "key"));
	}
}
