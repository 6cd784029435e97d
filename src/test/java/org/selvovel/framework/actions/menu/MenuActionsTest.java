/*
 * Drives the menu actions end to end through an admin client, checking each reply code and then
 * the rows left in bs_b_menu and bs_r_menuservlet. The menu helper adds one item and reads its id
 * back by name, so each test builds a small tree before acting on it. A reply code of "1" marks
 * success and "0" a refused request. Both outcomes are asserted, with empty ids, unknown ids and
 * duplicate links as the refused cases.
 */
package org.selvovel.framework.actions.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.selvovel.WebTestBase;

public class MenuActionsTest extends WebTestBase {

	/**
	 * Adds a menu under parent and returns its id. max(MenuId) picks the highest id among rows
	 * with that name, because "A" and "B" are added in more than one test.
	 */
	private static String menu(Client c, String parent, String name) throws Exception {
		assertEquals("1", code(c.call("addmenu.do", "ParentId", parent, "MenuName", name, "HaveSubMenu", "",
				"ImageName", "i.gif", "LinkPage", "p.jsp", "MenuDesc", "d")));
		return value("select max(MenuId) from bs_b_menu where MenuName=?", name);
	}

	@Test
	public void addReadUpdateAndDeleteMenus() throws Exception {
		Client c = admin();
		String top = menu(c, "", "Top");
		// An empty ParentId is stored as "00", the same id used to ask getsubmenulist.do for the
		// top level.
		assertEquals("00", value("select ParentId from bs_b_menu where MenuId=?", top));
		assertTrue(tags(c.call("getsubmenulist.do", "MenuId", "00"), "key").contains(top));
		String a = menu(c, top, "A");
		String b = menu(c, top, "B");
		// SeqNo numbers the children of one parent from 1 in the order they were added: A gets 1,
		// B gets 2.
		assertEquals(Arrays.asList("1", "2"), column("select SeqNo from bs_b_menu where ParentId=? order by MenuId", top));
		// An empty MenuName is refused with "0".
		assertEquals("0", code(c.call("addmenu.do", "ParentId", top, "MenuName", "", "HaveSubMenu", "",
				"ImageName", "", "LinkPage", "", "MenuDesc", "")));

		String tree = c.call("getsubmenulist.do", "MenuId", top);
		assertEquals(Arrays.asList(a, b), tags(tree, "key"));
		// Every menu added by the helper has LinkPage "p.jsp", so the first link tag in the tree
		// is that value.
		assertEquals("p.jsp", tag(tree, "link"));
		assertEquals("0", code(c.call("getsubmenulist.do", "MenuId", "")));

		assertTrue(tags(c.call("getmenuinfo.do", "MenuId", a), "field").contains("A"));
		assertEquals("0", code(c.call("getmenuinfo.do", "MenuId", "99999")));

		assertEquals("1", code(c.call("updatemenu.do", "MenuId", b, "MenuName", "B2", "HaveSubMenu", "1",
				"ImageName", "", "LinkPage", "", "MenuDesc", "")));
		assertEquals("B2", value("select MenuName from bs_b_menu where MenuId=?", b));
		assertEquals("0", code(c.call("updatemenu.do", "MenuId", "99999", "MenuName", "X", "HaveSubMenu", "",
				"ImageName", "", "LinkPage", "", "MenuDesc", "")));
		// B1 hangs under B, so the delete below must reach a grandchild of top as well.
		String b1 = menu(c, b, "B1");

		// Deleting top removes its whole subtree, so none of the four ids top, A, B and B1 is
		// left.
		assertEquals("1", code(c.call("deletemenu.do", "MenuId", top)));
		assertEquals(0, count("select count(*) from bs_b_menu where MenuId in (?,?,?,?)", top, a, b, b1));
		assertEquals("0", code(c.call("deletemenu.do", "MenuId", "")));
	}

	@Test
	public void reorderMenus() throws Exception {
		Client c = admin();
		String top = menu(c, "", "Order");
		String a = menu(c, top, "A");
		String b = menu(c, top, "B");
		String d = menu(c, top, "C");
		String order = "select MenuId from bs_b_menu where ParentId=? order by SeqNo";
		// Moving C up swaps it with its previous sibling: A, B, C becomes A, C, B.
		c.call("upmenu.do", "MenuId", d);
		assertEquals(Arrays.asList(a, d, b), column(order, top));
		// Moving the first child up leaves the order as it is.
		c.call("upmenu.do", "MenuId", a);
		assertEquals(Arrays.asList(a, d, b), column(order, top));
		// Moving A down swaps it with C: A, C, B becomes C, A, B.
		c.call("downmenu.do", "MenuId", a);
		assertEquals(Arrays.asList(d, a, b), column(order, top));
		// Moving the last child down still answers "1", but the order is unchanged.
		assertEquals("1", code(c.call("downmenu.do", "MenuId", b)));
		assertEquals(Arrays.asList(d, a, b), column(order, top));
		assertEquals("0", code(c.call("upmenu.do", "MenuId", "")));
	}

	@Test
	public void menuServlets() throws Exception {
		Client c = admin();
		String m = menu(c, "", "Links");
		// The link needs an existing servlet id, so the id is read from the row registered for
		// getrolelist.do.
		String s = value("select ServletId from bs_b_servlet where ServletName='getrolelist.do'");
		assertEquals("1", code(c.call("addmenuservlet.do", "MenuId", m, "ServletId", s)));
		assertEquals(1, count("select count(*) from bs_r_menuservlet where MenuId=? and ServletId=?", m, s));
		// Adding the same menu and servlet pair a second time is refused, and the table keeps its
		// single row.
		assertEquals("0", code(c.call("addmenuservlet.do", "MenuId", m, "ServletId", s)));
		assertEquals("0", code(c.call("addmenuservlet.do", "MenuId", m, "ServletId", "")));
		assertTrue(tags(c.call("getmenuservlets.do", "MenuId", m), "field").contains("getrolelist.do"));
		assertEquals("1", code(c.call("deletemenuservlet.do", "MenuId", m, "ServletId", s)));
		assertEquals(0, count("select count(*) from bs_r_menuservlet where MenuId=?", m));
		assertEquals("0", code(c.call("deletemenuservlet.do", "MenuId", "", "ServletId", s)));
	}
}
