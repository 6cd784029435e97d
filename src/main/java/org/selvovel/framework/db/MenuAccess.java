/*
 * Keeps menu grants in bs_r_menuaccess, where OperatorType "1" marks a role and "0" a single user,
 * and keeps related rows in step when a grant changes. Adding a grant inserts the row, grants each
 * missing ancestor menu, drops user grants that a role grant now covers, and adds servlet grants
 * for the menu's servlets. Deleting walks the same relations in reverse. The read methods join
 * menus to grants, merge a user's role grants with their direct grants, and return the result as
 * arrays or XML. The helpers work by building fresh MenuAccess, ServletAccess, UserRole or
 * SystemMenu beans, and they use check() as an existence test before each insert or delete.
 */
package org.selvovel.framework.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.selvovel.framework.base.AbstractTableBean;
import org.selvovel.framework.base.XMLResult;
import org.selvovel.util.StringUtil;

public class MenuAccess extends AbstractTableBean {

	public void init() {
		setTableName("bs_r_menuaccess");
		addField("MenuAccId", "0");
		addField("Operator", "");
		addField("OperatorType", "");
		addField("MenuId", "");
		addAlias("编号", "MenuAccId");
		addAlias("操作人", "Operator");
		addAlias("操作人类别", "OperatorType");
		addAlias("菜单编号", "MenuId");
		addAutoField("MenuAccId");
		addKeyField("MenuAccId");
		addLinkFields("SystemMenu", "MenuId");
		addLinkClasses("SystemMenu", "org.selvovel.framework.db.SystemMenu");
	}

	/**
	 * The follow-up steps run only after a successful insert, and their own failures are not
	 * reported. The return value reflects the insert alone.
	 */
	public boolean addAccess() {
		boolean res = insert();
		if (res) {
			addParentAccess();
			if (getValue("OperatorType").equals("1")) {
				deleteUserRep();
			}
			addServletAccess();
			return true;
		}
		return res;
	}

	/**
	 * Grants the parent menu to the same operator. Because it calls addAccess on the new row, this
	 * climbs the tree until it reaches a parent id of "00" or a parent that is already granted.
	 * Example: granting 0102, whose parent 01 has parent "00", also inserts a grant for 01 and
	 * then stops.
	 */
	private void addParentAccess() {
		SystemMenu sm = new SystemMenu();
		if (sm.getInfo(getValue("MenuId"))) {
			if (!sm.getValue("ParentId").equals("00")) {
				MenuAccess ma = new MenuAccess();
				ma.setValue("MenuId", sm.getValue("ParentId"));
				ma.setValue("Operator", getValue("Operator"));
				ma.setValue("OperatorType", getValue("OperatorType"));
				if (ma.check()) {
					ma.addAccess();
				}
			}
		}
	}

	/**
	 * For a role grant, removes the same menu as a direct grant from each user in that role, so
	 * those users hold it through the role only. Passing the user count as the page size with page
	 * 1 fetches all the role's users in one page.
	 */
	private void deleteUserRep() {
		UserRole ur = new UserRole();
		UserRole[] us = ur.getUsers(getValue("Operator"), 1, ur.getUsersCount(getValue("Operator")));
		for (int i = 0; i < us.length; i++) {
			MenuAccess ma = new MenuAccess();
			ma.setValue("MenuId", getValue("MenuId"));
			ma.setValue("Operator", us[i].getValue("UserName"));
			ma.setValue("OperatorType", "0");
			// check() returns false when a matching row exists or the lookup failed, so that is
			// when deleteAccess runs. deleteAccess also cascades to that user's parent-menu and
			// servlet grants.
			if (!ma.check()) {
				ma.deleteAccess();
			}
		}
	}

	/**
	 * A role receives a ServletAccess row for every servlet of the menu that is not already
	 * recorded for it.
	 */
	private void addServletAccess() {
		MenuServlet ms = new MenuServlet();
		SystemServlet[] ss = ms.getServlets(getValue("MenuId"), 1, ms.getServletsCount(getValue("MenuId")));
		if (getValue("OperatorType").equals("1")) {
			for (int i = 0; i < ss.length; i++) {
				ServletAccess sa = new ServletAccess();
				sa.setValue("Operator", getValue("Operator"));
				sa.setValue("OperatorType", getValue("OperatorType"));
				sa.setValue("MenuId", getValue("MenuId"));
				sa.setValue("ServletId", ss[i].getValue("ServletId"));
				if (sa.check()) {
					sa.addAccess();
				}
			}
		} else {
			// For a user, the table collects the servlet ids the user already reaches on this
			// menu, through any role ("1") or directly ("2"). Only the presence of a key is tested
			// below, so only servlets found in neither set get a new user-level row.
			Hashtable<String, String> hash = new Hashtable<String, String>();
			UserRole ur = new UserRole();
			UserRole[] sr = ur.getRoles(getValue("Operator"), 1, ur.getRolesCount(getValue("Operator")));
			for (int n = 0; n < sr.length; n++) {
				ServletAccess sa = new ServletAccess();
				SystemServlet[] sv = sa.getRoleServlets(sr[n].getValue("RoleName"), getValue("MenuId"));
				for (int m = 0; m < sv.length; m++) {
					if (!hash.containsKey(sv[m].getValue("ServletId"))) {
						hash.put(sv[m].getValue("ServletId"), "1");
					}
				}
			}
			ServletAccess sa = new ServletAccess();
			SystemServlet[] sv = sa.getUserServlets(getValue("Operator"), getValue("MenuId"));
			for (int m = 0; m < sv.length; m++) {
				if (!hash.containsKey(sv[m].getValue("ServletId"))) {
					hash.put(sv[m].getValue("ServletId"), "2");
				}
			}
			for (int i = 0; i < ss.length; i++) {
				if (!hash.containsKey(ss[i].getValue("ServletId"))) {
					ServletAccess serv = new ServletAccess();
					serv.setValue("Operator", getValue("Operator"));
					serv.setValue("OperatorType", getValue("OperatorType"));
					serv.setValue("MenuId", getValue("MenuId"));
					serv.setValue("ServletId", ss[i].getValue("ServletId"));
					if (serv.check()) {
						serv.addAccess();
					}
				}
			}
		}
	}

	/**
	 * Deletes by MenuId, Operator and OperatorType rather than by the MenuAccId key. On success it
	 * prunes the parent grant and the servlet grants, but failures in that cascade do not change
	 * the result.
	 */
	public boolean deleteAccess() {
		StringBuffer sql = new StringBuffer(1024);
		sql.append("delete from bs_r_menuaccess where MenuId='");
		sql.append(escapeSql(getValue("MenuId")));
		sql.append("' and Operator='");
		sql.append(escapeSql(getValue("Operator")));
		sql.append("' and OperatorType='");
		sql.append(escapeSql(getValue("OperatorType")));
		sql.append("'");
		boolean res = dbDatabase.executeTransaction(sql.toString());
		if (res) {
			deleteParentMenu();
			deleteServletAccess();
		} else {
			setErrorInfo(dbDatabase.getErrorInfo());
		}
		return res;
	}

	/**
	 * Drops the parent grant once no child of that parent is still granted to the operator. The
	 * sibling list includes the menu just deleted, which now fails the existence test, so only the
	 * remaining grants count. Deleting the parent through deleteAccess repeats this one level up
	 * and stops at "00".
	 */
	private void deleteParentMenu() {
		SystemMenu sm = new SystemMenu();
		if (sm.getInfo(getValue("MenuId"))) {
			if (!sm.getValue("ParentId").equals("00")) {
				SystemMenu[] ss = sm.getSubMenu(sm.getValue("ParentId"));
				boolean haveChild = false;
				for (int i = 0; i < ss.length; i++) {
					MenuAccess ma = new MenuAccess();
					ma.setValue("MenuId", ss[i].getValue("MenuId"));
					ma.setValue("Operator", getValue("Operator"));
					ma.setValue("OperatorType", getValue("OperatorType"));
					if (!ma.check()) {
						haveChild = true;
						break;
					}
				}
				if (!haveChild) {
					MenuAccess ma = new MenuAccess();
					ma.setValue("Operator", getValue("Operator"));
					ma.setValue("OperatorType", getValue("OperatorType"));
					ma.setValue("MenuId", sm.getValue("ParentId"));
					if (!ma.check()) {
						ma.deleteAccess();
					}
				}
			}
		}
	}

	/**
	 * Removes the operator's ServletAccess row for each servlet linked to this menu, taking a
	 * false check() as "row present".
	 */
	private void deleteServletAccess() {
		MenuServlet ms = new MenuServlet();
		SystemServlet[] ss = ms.getServlets(getValue("MenuId"), 1, ms.getServletsCount(getValue("MenuId")));
		for (int i = 0; i < ss.length; i++) {
			ServletAccess sa = new ServletAccess();
			sa.setValue("Operator", getValue("Operator"));
			sa.setValue("OperatorType", getValue("OperatorType"));
			sa.setValue("MenuId", getValue("MenuId"));
			sa.setValue("ServletId", ss[i].getValue("ServletId"));
			if (!sa.check()) {
				sa.deleteAccess();
			}
		}
	}

	/**
	 * Returns the children of menuId granted directly to the role (OperatorType '1'), ordered by
	 * SeqNo, or null when the query fails.
	 */
	public SystemMenu[] getRoleSubMenu(String roleName, String menuId) {
		StringBuffer sql = new StringBuffer(1024);
		sql.append("Select a.MenuId,a.ParentId,a.SeqNo,a.MenuName,a.HaveSubMenu,");
		sql.append("a.ImageName,a.LinkPage,a.MenuDesc from bs_b_menu a,");
		sql.append("bs_r_menuaccess b where a.ParentId='");
		sql.append(escapeSql(menuId));
		sql.append("' and b.OperatorType='1' and b.Operator='");
		sql.append(escapeSql(roleName));
		sql.append("' and a.MenuId=b.MenuId order by a.SeqNo");
		ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
		if (alSet != null) {
			SystemMenu[] subMenus = new SystemMenu[alSet.size()];
			for (int i = 0; i < alSet.size(); i++) {
				subMenus[i] = new SystemMenu();
				subMenus[i].parseRecord(alSet.get(i));
			}
			return subMenus;
		} else {
			setErrorInfo(dbDatabase.getErrorInfo());
			return null;
		}
	}

	/**
	 * Same as getRoleSubMenu, but for grants held by the user personally (OperatorType '0').
	 */
	public SystemMenu[] getUserSubMenu(String userName, String menuId) {
		StringBuffer sql = new StringBuffer(1024);
		sql.append("Select a.MenuId,a.ParentId,a.SeqNo,a.MenuName,a.HaveSubMenu,");
		sql.append("a.ImageName,a.LinkPage,a.MenuDesc from bs_b_menu a,");
		sql.append("bs_r_menuaccess b where a.ParentId='");
		sql.append(escapeSql(menuId));
		sql.append("' and b.OperatorType='0' and b.Operator='");
		sql.append(escapeSql(userName));
		sql.append("' and a.MenuId=b.MenuId order by a.SeqNo");
		ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
		if (alSet != null) {
			SystemMenu[] subMenus = new SystemMenu[alSet.size()];
			for (int i = 0; i < alSet.size(); i++) {
				subMenus[i] = new SystemMenu();
				subMenus[i].parseRecord(alSet.get(i));
			}
			return subMenus;
		} else {
			setErrorInfo(dbDatabase.getErrorInfo());
			return null;
		}
	}

	/**
	 * Returns the children of menuId that the user can reach through any of their roles or through
	 * a direct grant. The granted ids are gathered into a set, then all children are read again in
	 * SeqNo order and filtered against it. A menu granted twice therefore appears once, and the
	 * order follows the menu table. If any lookup fails, the whole result is null.
	 */
	public SystemMenu[] getSubMenu(String userName, String menuId) {
		Hashtable<String, String> hash = new Hashtable<String, String>();
		UserRole ur = new UserRole();
		UserRole[] sr = ur.getRoles(userName, 1, ur.getRolesCount(userName));
		for (int n = 0; n < sr.length; n++) {
			SystemMenu[] sm = getRoleSubMenu(sr[n].getValue("RoleName"), menuId);
			if (sm == null) {
				return null;
			}
			for (int m = 0; m < sm.length; m++) {
				if (!hash.containsKey(sm[m].getValue("MenuId"))) {
					hash.put(sm[m].getValue("MenuId"), "");
				}
			}
		}
		SystemMenu[] sm = getUserSubMenu(userName, menuId);
		if (sm == null) {
			return null;
		}
		for (int m = 0; m < sm.length; m++) {
			if (!hash.containsKey(sm[m].getValue("MenuId"))) {
				hash.put(sm[m].getValue("MenuId"), "");
			}
		}
		StringBuffer sql = new StringBuffer(1024);
		sql.append("Select MenuId,ParentId,SeqNo,MenuName,HaveSubMenu,ImageName,");
		sql.append("LinkPage,MenuDesc from bs_b_menu where ParentId='");
		sql.append(escapeSql(menuId));
		sql.append("' order by SeqNo");
		ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
		if (alSet != null) {
			ArrayList<HashMap<String, String>> alGranted = new ArrayList<HashMap<String, String>>();
			for (int k = 0; k < alSet.size(); k++) {
				HashMap<String, String> hmRecord = alSet.get(k);
				if (hash.containsKey(hmRecord.get("MenuId"))) {
					alGranted.add(hmRecord);
				}
			}
			SystemMenu[] subMenus = new SystemMenu[alGranted.size()];
			for (int i = 0; i < alGranted.size(); i++) {
				subMenus[i] = new SystemMenu();
				subMenus[i].parseRecord(alGranted.get(i));
			}
			return subMenus;
		} else {
			setErrorInfo(dbDatabase.getErrorInfo());
			return null;
		}
	}

	/**
	 * Builds an XML list of every child of menuId with an acctype for each item: "1" if granted
	 * through some role, "2" if granted only to the user directly, and "0" otherwise. Roles are
	 * read first and existing keys are never overwritten, so a menu granted both ways reports "1".
	 * Example: roles grant A and the user holds A and B, so A gets 1, B gets 2 and an ungranted C
	 * gets 0.
	 */
	public String getAccSubMenuOfUser(String userName, String menuId) {
		Hashtable<String, String> hash = new Hashtable<String, String>();
		UserRole ur = new UserRole();
		UserRole[] sr = ur.getRoles(userName, 1, ur.getRolesCount(userName));
		for (int n = 0; n < sr.length; n++) {
			SystemMenu[] sm = getRoleSubMenu(sr[n].getValue("RoleName"), menuId);
			if (sm == null) {
				// A failed query returns the XMLResult error document instead of the list.
				return XMLResult.getInputResult(false, getErrorInfo());
			}
			for (int m = 0; m < sm.length; m++) {
				if (!hash.containsKey(sm[m].getValue("MenuId"))) {
					hash.put(sm[m].getValue("MenuId"), "1");
				}
			}
		}
		SystemMenu[] sm = getUserSubMenu(userName, menuId);
		if (sm == null) {
			return XMLResult.getInputResult(false, getErrorInfo());
		}
		for (int m = 0; m < sm.length; m++) {
			if (!hash.containsKey(sm[m].getValue("MenuId"))) {
				hash.put(sm[m].getValue("MenuId"), "2");
			}
		}
		SystemMenu menu = new SystemMenu();
		SystemMenu[] submenus = menu.getSubMenu(menuId);
		StringBuffer xml = new StringBuffer(1024);
		xml.append("<?xml version=\"1.0\" encoding=\"GB2312\" ?>\n");
		xml.append("<result>\n");
		xml.append("  <code>1</code>\n");
		xml.append("  <info></info>\n");
		xml.append("  <sub>\n");
		// num is the zero-based position in the SeqNo order returned by SystemMenu.getSubMenu. The
		// text fields pass through convertXMLSpecChar, while HaveSubMenu is written as stored.
		for (int i = 0; i < submenus.length; i++) {
			xml.append("    <leaf>\n");
			xml.append("      <num>");
			xml.append(i);
			xml.append("</num>");
			xml.append("      <key>");
			xml.append(StringUtil.convertXMLSpecChar(submenus[i].getValue("MenuId")));
			xml.append("</key>\n");
			xml.append("      <name>");
			xml.append(StringUtil.convertXMLSpecChar( submenus[i].getValue("MenuName")));
			xml.append("</name>\n");
			xml.append("      <child>");
			xml.append(submenus[i].getValue("HaveSubMenu"));
			xml.append("</child>\n");
			xml.append("      <parent>");
			xml.append(StringUtil.convertXMLSpecChar( submenus[i].getValue("ParentId")));
			xml.append("</parent>\n");
			if (hash.containsKey(submenus[i].getValue("MenuId"))) {
				xml.append("      <acctype>");
				xml.append(hash.get(submenus[i].getValue("MenuId")));
				xml.append("</acctype>\n");
			} else {
				xml.append("      <acctype>0</acctype>\n");
			}
			xml.append("    </leaf>\n");
		}
		xml.append("  </sub>\n");
		xml.append("</result>\n");
		return xml.toString();
	}

	/**
	 * Role version of getAccSubMenuOfUser: each child of menuId is marked "1" when the role holds
	 * it and "0" otherwise, in the same XML layout.
	 */
	public String getAccSubMenuOfRole(String roleName, String menuId) {
		Hashtable<String, String> hash = new Hashtable<String, String>();
		SystemMenu[] sm = getRoleSubMenu(roleName, menuId);
		if (sm == null) {
			return XMLResult.getInputResult(false, getErrorInfo());
		}
		for (int m = 0; m < sm.length; m++) {
			if (!hash.containsKey(sm[m].getValue("MenuId"))) {
				hash.put(sm[m].getValue("MenuId"), "1");
			}
		}
		SystemMenu menu = new SystemMenu();
		SystemMenu[] submenus = menu.getSubMenu(menuId);
		StringBuffer xml = new StringBuffer(1024);
		xml.append("<?xml version=\"1.0\" encoding=\"GB2312\" ?>\n");
		xml.append("<result>\n");
		xml.append("  <code>1</code>\n");
		xml.append("  <info></info>\n");
		xml.append("  <sub>\n");
		for (int i = 0; i < submenus.length; i++) {
			xml.append("    <leaf>\n");
			xml.append("      <num>");
			xml.append(i);
			xml.append("</num>");
			xml.append("      <key>");
			xml.append(StringUtil.convertXMLSpecChar(submenus[i].getValue("MenuId")));
			xml.append("</key>\n");
			xml.append("      <name>");
			xml.append(StringUtil.convertXMLSpecChar( submenus[i].getValue("MenuName")));
			xml.append("</name>\n");
			xml.append("      <child>");
			xml.append(submenus[i].getValue("HaveSubMenu"));
			xml.append("</child>\n");
			xml.append("      <parent>");
			xml.append(StringUtil.convertXMLSpecChar( submenus[i].getValue("ParentId")));
			xml.append("</parent>\n");
			if (hash.containsKey(submenus[i].getValue("MenuId"))) {
				xml.append("      <acctype>");
				xml.append(hash.get(submenus[i].getValue("MenuId")));
				xml.append("</acctype>\n");
			} else {
				xml.append("      <acctype>0</acctype>\n");
			}
			xml.append("    </leaf>\n");
		}
		xml.append("  </sub>\n");
		xml.append("</result>\n");
		return xml.toString();
	}

	/**
	 * Returns true only when no row matches this bean's Operator, OperatorType and MenuId, so
	 * callers treat true as "free to insert". False covers both a row that exists and a failed
	 * query; in the second case the error info is also set.
	 */
	public boolean check() {
		StringBuffer sql = new StringBuffer(1024);
		sql.append("Select MenuAccId,Operator,OperatorType,MenuId ");
		sql.append("from bs_r_menuaccess where Operator='");
		sql.append(escapeSql(getValue("Operator")));
		sql.append("' and OperatorType='");
		sql.append(escapeSql(getValue("OperatorType")));
		sql.append("' and MenuId='");
		sql.append(escapeSql(getValue("MenuId")));
		sql.append("'");
		ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
		if (alSet != null) {
			if (alSet.size() > 0) {
				return false;
			} else {
				return true;
			}
		} else {
			setErrorInfo(dbDatabase.getErrorInfo());
			return false;
		}
	}

	/**
	 * Doubles backslashes and single quotes for use inside a quoted SQL literal: O'Brien becomes
	 * O''Brien. Null is returned as is.
	 */
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	public static void main(String[] args) {
	}

}
