/*
 * Links menus to the servlets they contain through the table bs_r_menuservlet, keyed on MenuId and
 * ServletId together. getServletsCount and getServlets join the same two tables, so a caller can
 * pass the count as the page size to fetch every servlet of a menu in one page, as MenuAccess
 * does. Both methods record database errors in the bean and report them as -1 or null.
 */
package org.selvovel.framework.db;

import java.util.ArrayList;
import java.util.HashMap;

import org.selvovel.framework.base.AbstractTableBean;

public class MenuServlet extends AbstractTableBean {

	public void init() {
		setTableName("bs_r_menuservlet");
		addField("MenuId", "");
		addField("ServletId", "0");
		addAlias("菜单编号", "MenuAccId");
		addAlias("操作编号", "Operator");
		addKeyField("MenuId");
		addKeyField("ServletId");
		addLinkFields("SystemMenu", "MenuId");
		addLinkFields("SystemServlet", "ServletId");
		addLinkClasses("SystemMenu", "org.selvovel.framework.db.SystemMenu");
		addLinkClasses("SystemServlet","org.selvovel.framework.db.SystemServlet");		
	}

	/**
	 * The join with bs_b_servlet means a link row whose servlet is absent from that table is not
	 * counted.
	 */
	public int getServletsCount(String menuId) {
		StringBuffer sql = new StringBuffer(1024);
		sql.append("select a.ServletId from bs_b_servlet a,bs_r_menuservlet b ");
		sql.append("where b.MenuId='");
		sql.append(escapeSql(menuId));
		sql.append("' and a.ServletId=b.ServletId");
		ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
		if (alSet != null) {
			return alSet.size();
		} else {
			setErrorInfo(dbDatabase.getErrorInfo());
			return -1;
		}
	}

	public SystemServlet[] getServlets(String menuId, int prmPageIndex, int prmPageSize) {
		// Page 1 starts at offset 0, and page 2 with size 10 gives "limit 10,10". There is no
		// ORDER BY, so rows come back in whatever order the database returns them.
		int intStart = (prmPageIndex - 1) * prmPageSize;
		StringBuffer sql = new StringBuffer(1024);
		sql.append("Select a.ServletId,a.ServletName,a.OperateName,a.Package,");
		sql.append("a.ServletClass,a.ServletDesc,a.LogOut from bs_b_servlet a,");
		sql.append("bs_r_menuservlet b where b.MenuId='");
		sql.append(escapeSql(menuId));
		sql.append("' and a.ServletId=b.ServletId limit ");
		sql.append(intStart);
		sql.append(",");
		sql.append(prmPageSize);
		ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
		if (alSet != null) {
			SystemServlet[] data = new SystemServlet[alSet.size()];
			for (int i = 0; i < alSet.size(); i++) {
				data[i] = new SystemServlet();
				data[i].parseRecord(alSet.get(i));
			}
			return data;
		} else {
			setErrorInfo(dbDatabase.getErrorInfo());
			return null;
		}
	}

	/**
	 * Doubles backslashes and single quotes so the menu id stays inside its quoted literal. Null
	 * is returned unchanged.
	 */
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}

}
