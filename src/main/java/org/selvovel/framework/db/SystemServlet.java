/*
 * Maps the bs_b_servlet table, which registers servlet entries by name, package, class and
 * description, onto the base table bean. init declares the columns. The query methods escape their
 * inputs and run SQL through dbDatabase, then either load the first row into this bean or wrap
 * each row in a new SystemServlet. getChildren merges getSubPackage and getServlets into one XML
 * tree level, so dotted package names can be browsed one segment at a time. On a failed query, a
 * method copies the database error into setErrorInfo.
 */
package org.selvovel.framework.db;

import java.util.ArrayList;
import java.util.HashMap;

import org.selvovel.framework.base.AbstractTableBean;
import org.selvovel.framework.base.XMLResult;
import org.selvovel.util.StringUtil;

public class SystemServlet extends AbstractTableBean {

	/**
	 * Declares each column with its default value and a Chinese display label, and registers
	 * ServletId as both the auto field and the key field.
	 */
	public void init() {
		setTableName("bs_b_servlet");

		addField("ServletId","0");
		addField("ServletName","");
		addField("OperateName","");
		addField("Package","");
		addField("ServletClass","");
		addField("ServletDesc","");
		addField("LogOut","");

		addAlias("编号","ServletId");
		addAlias("引用名","ServletName");
		addAlias("操作名","OperateName");
		addAlias("所属包","Package");
		addAlias("操作类","ServletClass");
		addAlias("功能描述","ServletDesc");
		addAlias("日志输入","LogOut");

		addAutoField("ServletId");
		addKeyField("ServletId");
	}

	/**
	 * ServletName取servlet
	 * @param prmServletName String
	 * @return boolean
	 */

	public boolean getServletByName(String prmServletName) {
		// Only the first matching row is loaded into this bean. An empty result and a failed query
		// both return false, with "no this servlet" or the database error as the error info.
		StringBuffer sql = new StringBuffer(1024);
		sql.append("Select ServletId,ServletName,OperateName,Package,");
		sql.append("ServletClass,ServletDesc,LogOut from bs_b_servlet ");
		sql.append("where ServletName='");
		sql.append(escapeSql(prmServletName));
		sql.append("'");
		ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
		if (alSet != null) {
			if (alSet.size() > 0) {
				parseRecord(alSet.get(0));
				return true;
			}
			else {
				setErrorInfo("no this servlet");
				return false;
			}
		}
		setErrorInfo(dbDatabase.getErrorInfo());
		return false;
	}

	/**
	 * 检查是否已经有该页面的入口类(servlet)
	 * @param prmServletName String
	 * @return boolean
	 */

	public boolean checkServletName(String prmServletName) {
		// Returns true only when no row has this name, so true means the name is still free. False
		// covers both an existing name and a failed query.
		StringBuffer sql = new StringBuffer(1024);
		sql.append("Select ServletName from bs_b_servlet ");
		sql.append("where ServletName='");
		sql.append(escapeSql(prmServletName));
		sql.append("'");
		ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
		if (alSet != null) {
			if (alSet.size() > 0) {
				return false;
			}
			else {
				return true;
			}
		}
		setErrorInfo(dbDatabase.getErrorInfo());
		return false;
	}

	/**
	 * 取子包名
	 * @param parent String
	 * @return ArrayList
	 */

	public ArrayList<String> getSubPackage(String parent) {
		// Take parent "org" with stored packages "org.a.b" and "org.c": the query matches "org.%",
		// and each value drops its first three characters and the leading dot, then is cut at the
		// next dot, giving ["a", "c"]. With parent "" the first segment of every package is taken.
		String strParent = "";
		if (!parent.equals("")) {
			strParent = parent + ".";
		}
		StringBuffer sql = new StringBuffer(1024);
		sql.append("Select DISTINCT Package from bs_b_servlet ");
		sql.append("where Package like '");
		sql.append(escapeSql(strParent));
		sql.append("%' order by Package");
		ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
		ArrayList<String> rs = new ArrayList<String>();
		if (alSet != null) {
			for (int i=0; i<alSet.size(); i++) {
				HashMap<String, String> hmRecord = alSet.get(i);
				String strTemp = hmRecord.get("Package");
				strTemp = strTemp.substring(parent.length());
				if (strTemp.length()>0 && strTemp.indexOf('.')==0) {
					strTemp = strTemp.substring(1);
				}
				if (strTemp.indexOf('.')>=0) {
					strTemp = strTemp.substring(0, strTemp.indexOf('.'));
				}

				// Packages such as "org.a.b" and "org.a.c" both yield "a", so repeats are skipped.
				// On failure the empty list is returned.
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
	 * 取包下servlet
	 * @param parent String
	 * @return SystemServlet[]
	 */

	public SystemServlet[] getServlets(String parent) {
		// Matches Package exactly, so servlets in deeper packages are not included. An empty array
		// means none were found; null means the query failed.
		StringBuffer sql = new StringBuffer(1024);
		sql.append("Select ServletId,ServletName,OperateName,Package,");
		sql.append("ServletClass,ServletDesc,LogOut ");
		sql.append("from bs_b_servlet where Package='");
		sql.append(escapeSql(parent));
		sql.append("'");
		ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
		if (alSet != null) {
			SystemServlet[] data = new SystemServlet[alSet.size()];
			for (int i=0; i<alSet.size(); i++) {
				data[i] = new SystemServlet();
				data[i].parseRecord(alSet.get(i));
			}
			return data;
		}
		setErrorInfo(dbDatabase.getErrorInfo());
		return null;
	}

	/**
	 * 取包和servlet
	 * @param parent String
	 * @return String
	 */

	public String getChildren(String parent)	{
		// Package leaves come first, with child 1 and the full dotted path as the key. Servlet
		// leaves follow, with child 0 and ServletId as the key.
		StringBuffer xml = new StringBuffer(1024);

		xml.append("<?xml version=\"1.0\" encoding=\"GB2312\" ?>\n");
		xml.append("<result>\n");
		xml.append("  <code>1</code>\n");
		xml.append("  <info></info>\n");
		xml.append("  <sub>\n");

		ArrayList<String> subPackage = getSubPackage(parent);
		for (int i=0; i<subPackage.size(); i++) {
			if (!subPackage.get(i).equals("")) {
				xml.append("    <leaf>\n");
				if (parent.equals("")) {
					xml.append("      <key>");
					xml.append(subPackage.get(i));
					xml.append("</key>\n");
				}
				else {
					xml.append("      <key>");
					xml.append(StringUtil.convertXMLSpecChar(parent));
					xml.append(".");
					xml.append(StringUtil.convertXMLSpecChar(subPackage.get(i)));
					xml.append("</key>\n");
				}
				xml.append("      <name>");
				xml.append(StringUtil.convertXMLSpecChar(subPackage.get(i)));
				xml.append("</name>\n");
				xml.append("      <child>1</child>\n");
				xml.append("      <parent>");
				xml.append(StringUtil.convertXMLSpecChar(parent));
				xml.append("</parent>\n");
				xml.append("    </leaf>\n");
			}
		}
		SystemServlet[] ss = getServlets(parent);
		// A failed servlet query throws away the XML built so far and returns an error result
		// instead. A failed package query only leaves the package list empty.
		if (ss == null) {
			return XMLResult.getInputResult(false, getErrorInfo());
		}
		for (int j=0; j<ss.length; j++) {
			xml.append("    <leaf>\n");
			xml.append("      <key>");
			xml.append(StringUtil.convertXMLSpecChar(ss[j].getValue("ServletId")));
			xml.append("</key>\n");
			xml.append("      <name>");
			xml.append(StringUtil.convertXMLSpecChar(ss[j].getValue("ServletName")));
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

	/**
	 * Doubles each backslash and each single quote so the value stays inside its quoted literal;
	 * for example, O'Neil becomes O''Neil. Null passes through, and StringBuffer.append then
	 * writes "null".
	 */
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * Looks up "login.do" and prints its ServletName, or "No exist!" if the lookup returns false.
	 */
	public static void main(String[] args) {
		SystemServlet s = new SystemServlet();
		if (s.getServletByName("login.do")) {
			System.out.println(s.getValue("ServletName"));
		}
		else {
			System.out.println("No exist!");
		}
	}

}
