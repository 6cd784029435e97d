/*
 * Tests the table beans directly against the database, without going through HTTP. The class setup
 * builds a DatabaseAPI from the shared config so that beans created afterwards can reach the
 * "JWDF" database. The tests cover quoting of stored values, round trips of insert, update and
 * delete, access by alias, counting and paging, and the link beans that resolve related rows.
 */
package org.selvovel.framework.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;
import org.selvovel.WebTestBase;
import org.selvovel.dbapi.DatabaseAPI;
import org.selvovel.framework.db.ActionLog;
import org.selvovel.framework.db.MenuAccess;
import org.selvovel.framework.db.MenuServlet;
import org.selvovel.framework.db.RequestFilter;
import org.selvovel.framework.db.ServletAccess;
import org.selvovel.framework.db.SystemMenu;
import org.selvovel.framework.db.SystemRole;
import org.selvovel.framework.db.SystemServlet;
import org.selvovel.framework.db.SystemUser;
import org.selvovel.framework.db.UserRole;
import org.selvovel.framework.db.UserShortCut;

public class AbstractTableBeanTest {

	@BeforeClass
	public static void pool() {
		// Only the construction matters here; the object itself is not kept.
		new DatabaseAPI(WebTestBase.CONFIG, "JWDF");
	}

	@Test
	public void valuesWithQuotesAndBackslashesRoundTrip() {
		// The name holds a single quote and ends in a backslash. Both must survive being written
		// and read back unchanged.
		String name = "o'k\\";
		SystemRole role = new SystemRole();
		role.setValue("RoleName", name);
		role.setValueByAlias("角色描述", "it's \\' \"q\"");
		assertTrue(role.getErrorInfo(), role.insert());
		// A second insert with the same key fails.
		assertFalse(role.insert());
		assertTrue(role.isExist(name));

		SystemRole back = new SystemRole();
		assertTrue(back.getInfo(name));
		assertEquals("it's \\' \"q\"", back.getValueByAlias("角色描述"));
		back.setValue("RoleDesc", "\\'");
		assertTrue(back.update());
		SystemRole again = new SystemRole();
		again.getInfo(name);
		assertEquals("\\'", again.getValue("RoleDesc"));

		assertTrue(again.delete(name));
		assertFalse(new SystemRole().isExist(name));

		// Lookups keyed by the quoted name return empty arrays rather than failing.
		assertEquals(0, new RequestFilter().getFilter(name).length);
		assertEquals(0, new SystemMenu().getSubMenu(name).length);
	}

	@Test
	public void countAndPagedList() throws Exception {
		SystemServlet s = new SystemServlet();
		assertEquals(WebTestBase.count("select count(*) from bs_b_servlet"), s.getCount());
		// Page 2 with a page size of 10 comes back full. Every entry is a SystemServlet, the same
		// class as the bean that listed it.
		AbstractTableBean[] page = s.getList(2, 10);
		assertEquals(10, page.length);
		assertTrue(page[0] instanceof SystemServlet);
		// The alias value of the first bean equals the ServletName stored under that bean's key.
		assertEquals(WebTestBase.value("select ServletName from bs_b_servlet where ServletId=?", page[0].getKey()),
				page[0].getValueByAlias("引用名"));
	}

	@Test
	public void linkClassesAreTheProjectBeans() throws Exception {
		AbstractTableBean[] beans = { new ActionLog(), new MenuAccess(), new MenuServlet(), new ServletAccess(),
				new SystemMenu(), new SystemUser(), new UserRole(), new UserShortCut() };
		for (AbstractTableBean bean : beans) {
			// getLinkClasses maps link names to class names. Each class must load and must extend
			// AbstractTableBean.
			for (String className : bean.getLinkClasses().values()) {
				assertTrue(className, AbstractTableBean.class.isAssignableFrom(Class.forName(className)));
			}
		}
		UserShortCut sc = new UserShortCut();
		sc.setValue("StaffId", "admin");
		sc.setValue("ScId", "1");
		// getLinkClass loads the related row from this bean's own fields: StaffId gives the user
		// row and ScId gives the shortcut row.
		assertEquals("管理员", sc.getLinkClass("Staff").getValue("NickName"));
		assertEquals("用户管理", sc.getLinkClass("ShortCut").getValue("ScName"));
		MenuServlet ms = new MenuServlet();
		// A composite key whose first part is empty comes back unchanged.
		ms.setKey(";5");
		assertEquals(";5", ms.getKey());
		UserRole ur = new UserRole();
		// Setting the composite key fills both parts, so the SystemRole link reads the sysadmin
		// role.
		ur.setKey("admin;sysadmin");
		assertEquals("系统管理员", ur.getLinkClass("SystemRole").getValue("RoleDesc"));
	}
}
