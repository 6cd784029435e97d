/*
 * Maps the bs_b_user table onto the base table bean. Users are grouped under dotted GroupName
 * paths, and only rows with UserStatus '0' are counted, paged or listed. getChildren builds one
 * XML tree level from the direct subgroups (getSubGroup) and the users in exactly that group
 * (getUsers). A failed query copies the database error into setErrorInfo and returns -1, null or
 * an empty list.
 */
package org.selvovel.framework.db;

import java.util.ArrayList;
import java.util.HashMap;

import org.selvovel.framework.base.AbstractTableBean;
import org.selvovel.framework.base.XMLResult;
import org.selvovel.util.StringUtil;

public class SystemUser extends AbstractTableBean {

	/**
	 * UserName, not the auto-filled UserId, is the key field. AddUser is registered as a link
	 * field named SystemUser, which resolves to this same class.
	 */
	public void init() {
		setTableName("bs_b_user");

		addField("UserId","0");
		addField("UserName","");
		addField("NickName","");
		addField("LoginPassword","");
		addField("GroupName","");
		addField("UserStatus","0");
		addField("AddUser","");
		addField("RegTime","");
		addField("ActionTime","");

		addAlias("用户编号","UserId");
		addAlias("用户名","UserName");
		addAlias("用户昵称","NickName");
		addAlias("登录密码","LoginPassword");
		addAlias("用户组","GroupName");
		addAlias("用户状态","UserStatus");
		addAlias("添加人","AddUser");
		addAlias("添加时间","RegTime");
		addAlias("活动时间","ActionTime");

		addAutoField("UserId");
		addKeyField("UserName");

		addLinkFields("SystemUser", "AddUser");
		addLinkClasses("SystemUser","org.selvovel.framework.db.SystemUser");
	}

	/**
	 * Doubles backslashes and single quotes so the value cannot end its quoted literal early; for
	 * example, a'b becomes a''b. Null passes through unchanged.
	 */
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * 取用戶數
	 * @return int
	 */

	public int getUserCount() {
		// Fetches every matching UserId and counts the rows in Java. The -1 result tells a failure
		// apart from a real zero.
		String strSQL = "select UserId from bs_b_user where UserStatus='0'";
		ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(strSQL);
		if (alSet != null) {
			return alSet.size();
		}
		else {
			setErrorInfo(dbDatabase.getErrorInfo());
			return -1;
		}
	}

	/**
	 * 取用戶信息
	 * @param prmPageIndex int
	 * @param prmPageSize int
	 * @return SystemUser[]
	 */

	public SystemUser[] getUser(int prmPageIndex, int prmPageSize) {
		// Pages are 1-based: page 3 with size 20 gives an offset of 40, so the query appends
		// "limit 40,20" and returns rows 41 to 60.
		int intStart = (prmPageIndex-1)*prmPageSize;

		StringBuffer sql = new StringBuffer(1024);
		sql.append("Select UserId,UserName,NickName,LoginPassword,GroupName,");
		sql.append("UserStatus,AddUser,RegTime,ActionTime from bs_b_user ");
		sql.append("where UserStatus='0' limit ");
		sql.append(intStart);
		sql.append(",");
		sql.append(prmPageSize);
		ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
		if (alSet != null) {
			SystemUser[] data = new SystemUser[alSet.size()];
			for (int i=0; i<alSet.size(); i++)  {
				data[i] = new SystemUser();
				data[i].parseRecord(alSet.get(i));
			}
			return data;
		}
		setErrorInfo(dbDatabase.getErrorInfo());
		return null;
	}

	/**
	 * 取子組名
	 * @param parent String
	 * @return ArrayList
	 */

	public ArrayList<String> getSubGroup(String parent) {
		// Below a parent only the groups that start with "parent." are its subgroups.
		String strParent = "";
		if (!parent.equals("")) {
			strParent = parent + ".";
		}
		StringBuffer sql = new StringBuffer(1024);
		sql.append("Select DISTINCT GroupName from bs_b_user ");
		sql.append("where GroupName like '");
		sql.append(escapeSql(strParent));
		sql.append("%' order by GroupName");
		ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
		ArrayList<String> rs = new ArrayList<String>();
		if (alSet != null) {
			for (int i=0; i<alSet.size(); i++) {
				HashMap<String, String> hmRecord = alSet.get(i);
				String strTemp = hmRecord.get("GroupName");
				// For parent "dept" and group "dept.sales.east", this strips "dept", then the dot,
				// then everything after the next dot, leaving "sales". With parent "" it keeps the
				// first segment of every group.
				strTemp = strTemp.substring(parent.length());
				if (strTemp.length()>0 && strTemp.indexOf('.')==0) {
					strTemp = strTemp.substring(1);
				}
				if (strTemp.indexOf('.')>=0) {
					strTemp = strTemp.substring(0, strTemp.indexOf('.'));
				}
				// Different deeper groups can share a subgroup name, so each name is added once.
				// Empty leftovers, such as a group equal to parent, are dropped.
				if (!strTemp.equals("") && !rs.contains(strTemp)) {
					rs.add(strTemp);
				}
			}
			return rs;
		}
		setErrorInfo(dbDatabase.getErrorInfo());
		return rs;
	}

	/**
	 * 取組下用戶
	 * @param parent String
	 * @return SystemUser[]
	 */

	public SystemUser[] getUsers(String parent) {
		// Only users whose GroupName equals parent are returned, not users in subgroups. An empty
		// array means none; null means the query failed.
		StringBuffer sql = new StringBuffer(1024);
		sql.append("Select UserId,UserName,NickName,LoginPassword,GroupName,");
		sql.append("UserStatus,AddUser,RegTime,ActionTime from bs_b_user ");
		sql.append("where UserStatus='0' and GroupName='");
		sql.append(escapeSql(parent));
		sql.append("'");
		ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
		if (alSet != null) {
			SystemUser[] data = new SystemUser[alSet.size()];
			for (int i=0; i<alSet.size(); i++)  {
				data[i] = new SystemUser();
				data[i].parseRecord(alSet.get(i));
			}
			return data;
		}
		setErrorInfo(dbDatabase.getErrorInfo());
		return null;
	}

	/**
	 * 取組各用戶
	 * @param parent String
	 * @return String
	 */

	public String getChildren(String parent)	{
		// Subgroup leaves come first, with child 1 and the dotted group path as the key. User
		// leaves follow, with child 0 and UserName as both key and name.
		StringBuffer xml = new StringBuffer(1024);

		xml.append("<?xml version=\"1.0\" encoding=\"GB2312\" ?>\n");
		xml.append("<result>\n");
		xml.append("  <code>1</code>\n");
		xml.append("  <info></info>\n");
		xml.append("  <sub>\n");

		ArrayList<String> subGroup = getSubGroup(parent);
		for (int i=0; i<subGroup.size(); i++) {
			if (!subGroup.get(i).equals("")) {
				xml.append("    <leaf>\n");
				if (parent.equals("")) {
					xml.append("      <key>");
					xml.append(StringUtil.convertXMLSpecChar(subGroup.get(i)));
					xml.append("</key>\n");
				}
				else {
					xml.append("      <key>");
					xml.append(StringUtil.convertXMLSpecChar(parent));
					xml.append(".");
					xml.append(StringUtil.convertXMLSpecChar(subGroup.get(i)));
					xml.append("</key>\n");
				}
				xml.append("      <name>");
				xml.append(StringUtil.convertXMLSpecChar(subGroup.get(i)));
				xml.append("</name>\n");
				xml.append("      <child>1</child>\n");
				xml.append("      <parent>");
				xml.append(StringUtil.convertXMLSpecChar(parent));
				xml.append("</parent>\n");
				xml.append("    </leaf>\n");
			}
		}
		SystemUser[] ss = getUsers(parent);
		// A failed user query discards the XML already built and returns an error result from
		// XMLResult instead.
		if (ss == null) {
			return XMLResult.getInputResult(false, getErrorInfo());
		}
		for (int j=0; j<ss.length; j++) {
			xml.append("    <leaf>\n");
			xml.append("      <key>");
			xml.append(StringUtil.convertXMLSpecChar(ss[j].getValue("UserName")));
			xml.append("</key>\n");
			xml.append("      <name>");
			xml.append(StringUtil.convertXMLSpecChar(ss[j].getValue("UserName")));
			xml.append("</name>\n");
			xml.append("      <child>0</child>\n");
			xml.append("      <parent>");
			xml.append(StringUtil.convertXMLSpecChar(parent));
			xml.append("</parent>\n");
			xml.append("    </leaf>\n");
		}

		xml.append("  </sub>\n");
		xml.append("</result>\n");

		return xml.toString();
	}

}
