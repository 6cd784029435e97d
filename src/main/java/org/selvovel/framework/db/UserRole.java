/*
 * Maps the bs_r_userrole table, which pairs user names with role names, onto the base table bean.
 * It counts or pages those pairs from either side: the roles of one user or the users of one role.
 * Each method escapes its input, runs SQL through dbDatabase, and on failure copies the database
 * error into setErrorInfo, returning -1 or null.
 */
package org.selvovel.framework.db;

import java.util.ArrayList;
import java.util.HashMap;

import org.selvovel.framework.base.AbstractTableBean;

public class UserRole extends AbstractTableBean {

	/**
	 * UserName and RoleName together form the key. Each is also a link field that resolves to
	 * SystemUser or SystemRole.
	 */
	public void init() {
		setTableName("bs_r_userrole");

		addField("UserName","");
		addField("RoleName","");

		addAlias("用户名","UserName");
		addAlias("角色名","RoleName");

		addKeyField("UserName");
		addKeyField("RoleName");

		addLinkFields("SystemUser", "UserName");
		addLinkFields("SystemRole", "RoleName");
		addLinkClasses("SystemUser","org.selvovel.framework.db.SystemUser");
		addLinkClasses("SystemRole","org.selvovel.framework.db.SystemRole");
	}

	/**
	 * Doubles backslashes and single quotes so the name stays one quoted literal; for example, x'y
	 * becomes x''y.
	 */
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * 取用戶角色數
	 * @param prmUserName String
	 * @return int
	 */

	public int getRolesCount(String prmUserName) {
		// Counts the rows returned for the user. It returns -1 only when the query itself fails.
		StringBuffer sql = new StringBuffer(1024);
		sql.append("select UserName,RoleName from bs_r_userrole ");
		sql.append("where UserName='");
		sql.append(escapeSql(prmUserName));
		sql.append("'");
		ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
		if (alSet != null) {
			return alSet.size();
		}
		else {
			setErrorInfo(dbDatabase.getErrorInfo());
			return -1;
		}
	}

	/**
	 * 取用戶角色
	 * @param prmUserName String
	 * @param prmPageIndex int
	 * @param prmPageSize int
	 * @return UserRole[]
	 */

	public UserRole[] getRoles(String prmUserName, int prmPageIndex, int prmPageSize) {
		// Pages are 1-based: page 2 with size 10 gives "limit 10,10", which is the user's 11th to
		// 20th roles.
		int intStart = (prmPageIndex-1)*prmPageSize;

		StringBuffer sql = new StringBuffer(1024);
		sql.append("Select UserName,RoleName from bs_r_userrole ");
		sql.append("where UserName='");
		sql.append(escapeSql(prmUserName));
		sql.append("' limit ");
		sql.append(intStart);
		sql.append(",");
		sql.append(prmPageSize);
		ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
		if (alSet != null) {
			UserRole[] data = new UserRole[alSet.size()];
			for (int i=0; i<alSet.size(); i++)  {
				data[i] = new UserRole();
				data[i].parseRecord(alSet.get(i));
			}
			return data;
		}
		setErrorInfo(dbDatabase.getErrorInfo());
		return null;
	}

	/**
	 * 取角色用戶數
	 * @param prmRoleName String
	 * @return int
	 */

	public int getUsersCount(String prmRoleName) {
		// The same counting as getRolesCount, but filtered by RoleName, which gives the number of
		// users holding the role.
		StringBuffer sql = new StringBuffer(1024);
		sql.append("select UserName,RoleName from bs_r_userrole ");
		sql.append("where RoleName='");
		sql.append(escapeSql(prmRoleName));
		sql.append("'");
		ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
		if (alSet != null) {
			return alSet.size();
		}
		else {
			setErrorInfo(dbDatabase.getErrorInfo());
			return -1;
		}
	}

	/**
	 * 取角色用戶
	 * @param prmRoleName String
	 * @param prmPageIndex int
	 * @param prmPageSize int
	 * @return UserRole[]
	 */

	public UserRole[] getUsers(String prmRoleName, int prmPageIndex, int prmPageSize) {
		// Uses the same 1-based paging as getRoles. Each returned UserRole holds one user/role
		// pair, read by parseRecord.
		int intStart = (prmPageIndex-1)*prmPageSize;

		StringBuffer sql = new StringBuffer(1024);
		sql.append("Select UserName,RoleName from bs_r_userrole ");
		sql.append("where RoleName='");
		sql.append(escapeSql(prmRoleName));
		sql.append("' limit ");
		sql.append(intStart);
		sql.append(",");
		sql.append(prmPageSize);
		ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
		if (alSet != null) {
			UserRole[] data = new UserRole[alSet.size()];
			for (int i=0; i<alSet.size(); i++)  {
				data[i] = new UserRole();
				data[i].parseRecord(alSet.get(i));
			}
			return data;
		}
		setErrorInfo(dbDatabase.getErrorInfo());
		return null;
	}

}
