/*
 * Creates a role through the admin client so that the call is logged. It then checks the log list
 * against counts taken over JDBC, with and without filters, and reads the logged entry back by its
 * id.
 */
package org.selvovel.framework.actions.actionlog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.selvovel.WebTestBase;

public class ActionLogActionsTest extends WebTestBase {

	@Test
	public void listAndReadTheLog() throws Exception {
		Client c = admin();
		c.call("addrole.do", "RoleName", "logrole", "RoleDesc", "");
		String sid = value("select ServletId from bs_b_servlet where ServletName='addrole.do'");
		// The newest log row of addrole.do is the one just made, and it must head the filtered
		// list.
		String logId = value("select max(LogId) from bs_l_action where ServletId=?", sid);
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

		String all = c.call("getactionloglist.do");
		assertEquals(value("select count(*) from bs_l_action"), tag(all, "reccount"));
		String mine = c.call("getactionloglist.do", "ServletId", sid, "UserName", "admin", "StartDate", today,
				"EndDate", today, "index", "1");
		assertEquals(value("select count(*) from bs_l_action where ServletId=?", sid), tag(mine, "reccount"));
		assertEquals(logId, tags(mine, "key").get(0));
		assertTrue(tags(mine, "field").contains("addrole.do"));
		// A start date far in the future matches no rows, so reccount is 0.
		assertEquals("0", tag(c.call("getactionloglist.do", "StartDate", "2999-01-01"), "reccount"));

		String info = c.call("getactionloginfo.do", "LogId", logId);
		assertTrue(info.contains("RoleName=[logrole];"));
		// An empty LogId is refused with code 0.
		assertEquals("0", code(c.call("getactionloginfo.do", "LogId", "")));
	}
}
