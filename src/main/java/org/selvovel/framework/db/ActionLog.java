/*
 * Reads and prunes the action log table bs_l_action through the inherited dbDatabase connection,
 * building each SQL string by hand from the caller's filters. getLogCount and getLog build the
 * same WHERE clause, so a count and the pages fetched for it match; getLog then adds ordering and
 * a LIMIT window. When a query or delete fails, each method copies the database error into the
 * bean's error info and signals the failure through its return value.
 */
package org.selvovel.framework.db;

import java.util.ArrayList;
import java.util.HashMap;

import org.selvovel.framework.base.AbstractTableBean;
import org.selvovel.util.DateUtil;

public class ActionLog extends AbstractTableBean {

	public void init() {
		setTableName("bs_l_action");
		addField("LogId", "0");
		addField("ServletId", "");
		addField("ServletName", "");
		addField("OperateName", "");
		addField("ExecuteTime", "");
		addField("ExecuteUser", "");
		addField("Params", "0");
		addField("Remark", "");
		addAlias("编号", "LogId");
		addAlias("Servlet编号", "ServletId");
		addAlias("Servlet", "ServletName");
		addAlias("操作名称", "OperateName");
		addAlias("执行时间", "ExecuteTime");
		addAlias("执行用户", "ExecuteUser");
		addAlias("参数", "Params");
		addAlias("备注", "Remark");
		addAutoField("LogId");
		addKeyField("LogId");
		addLinkFields("SystemUser", "ExecuteUser");
		addLinkClasses("SystemUser", "org.selvovel.framework.db.SystemUser");
		addLinkFields("SystemServlet", "ServletId");
		addLinkClasses("SystemServlet", "org.selvovel.framework.db.SystemServlet");
	}

	/**
	 * Counts by fetching every matching LogId and taking the row count, and returns -1 when the
	 * query fails. An empty string means "no filter", except an empty endDate, which falls back to
	 * today's date from DateUtil.getDate(). A null argument throws NullPointerException at its
	 * equals call.
	 */
	public int getLogCount(String servletId, String userName, String startDate, String endDate) {
		StringBuffer sql = new StringBuffer(1024);
		sql.append("select LogId from bs_l_action where ");
		if (endDate.equals("")) {
			sql.append("date(ExecuteTime)<='");
			sql.append(DateUtil.getDate());
			sql.append("' ");
		} else {
			sql.append("date(ExecuteTime)<='");
			sql.append(escapeSql(endDate));
			sql.append("' ");
		}
		if (!servletId.equals("")) {
			sql.append("and ServletId='");
			sql.append(escapeSql(servletId));
			sql.append("' ");
		}
		if (!userName.equals("")) {
			sql.append("and ExecuteUser='");
			sql.append(escapeSql(userName));
			sql.append("' ");
		}
		if (!startDate.equals("")) {
			sql.append("and date(ExecuteTime)>='");
			sql.append(escapeSql(startDate));
			sql.append("' ");
		}
		ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
		if (alSet != null) {
			return alSet.size();
		} else {
			setErrorInfo(dbDatabase.getErrorInfo());
			return -1;
		}
	}

	public ActionLog[] getLog(String servletId, String userName, String startDate, String endDate, int prmPageIndex, int prmPageSize) {
		// Page numbers start at 1: page 3 with size 20 gives offset 40, so the query ends with
		// "limit 40,20".
		int intStart = (prmPageIndex - 1) * prmPageSize;
		StringBuffer sql = new StringBuffer(1024);
		sql.append("Select LogId,ServletId,ServletName,OperateName,ExecuteTime,");
		sql.append("ExecuteUser,Params,Remark from bs_l_action where ");
		if (endDate.equals("")) {
			sql.append("date(ExecuteTime)<='");
			sql.append(DateUtil.getDate());
			sql.append("' ");
		} else {
			sql.append("date(ExecuteTime)<='");
			sql.append(escapeSql(endDate));
			sql.append("' ");
		}
		if (!servletId.equals("")) {
			sql.append("and ServletId='");
			sql.append(escapeSql(servletId));
			sql.append("' ");
		}
		if (!userName.equals("")) {
			sql.append("and ExecuteUser='");
			sql.append(escapeSql(userName));
			sql.append("' ");
		}
		if (!startDate.equals("")) {
			sql.append("and date(ExecuteTime)>='");
			sql.append(escapeSql(startDate));
			sql.append("' ");
		}
		// Highest LogId first, so page 1 holds the largest ids.
		sql.append("order by LogId desc limit ");
		sql.append(intStart);
		sql.append(",");
		sql.append(prmPageSize);
		ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
		if (alSet != null) {
			// Each row becomes its own ActionLog filled by parseRecord. An empty result gives a
			// zero-length array, while null means the query failed.
			ActionLog[] data = new ActionLog[alSet.size()];
			for (int i = 0; i < alSet.size(); i++) {
				data[i] = new ActionLog();
				data[i].parseRecord(alSet.get(i));
			}
			return data;
		} else {
			setErrorInfo(dbDatabase.getErrorInfo());
			return null;
		}
	}

	/**
	 * Removes every entry whose ExecuteTime date is on or before the given date, that day
	 * included, and returns the transaction result.
	 */
	public boolean deleteLog(String date) {
		StringBuffer sql = new StringBuffer(1024);
		sql.append("delete from bs_l_action where date(ExecuteTime)<='");
		sql.append(escapeSql(date));
		sql.append("'");
		boolean res = dbDatabase.executeTransaction(sql.toString());
		if (!res) {
			setErrorInfo(dbDatabase.getErrorInfo());
		}
		return res;
	}

	/**
	 * Doubles backslashes and single quotes so a value can sit inside a quoted SQL literal:
	 * O'Brien becomes O''Brien and a\b becomes a\\b. Null is returned unchanged, and
	 * StringBuffer.append then writes it as the text "null".
	 */
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
}
