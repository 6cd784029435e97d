/*
 * Gives callers one object for running SQL and stored procedures against a named connection pool
 * held in the static StaticDBConnPool state. The constructor turns the alias into an index into
 * the shared pool lists, first initialising the pools through DBConnManager if
 * StaticDBConnPool.blnInitSuccess is false; the flag and index it sets gate every later call. Each
 * query or update method borrows a connection index from the pool, runs its statement on that
 * connection, turns results into strings, then hands the index back. Failure is reported by a null
 * or false return, with the text kept in this instance's error field for getErrorInfo.
 */
package org.selvovel.dbapi;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.selvovel.framework.base.LogInvoker;
import org.selvovel.util.StringUtil;

public class DatabaseAPI {
	private static final Logger logger = LogInvoker.getDBLogger(DatabaseAPI.class);

	/**
	 * Set only when this instance runs the pool initialisation, or lazily by stopDBConnPool;
	 * otherwise null.
	 */
	private DBConnManager dbmManager;

	/**
	 * Position of the alias in StaticDBConnPool.poolNames, used to pick this instance's entry from
	 * dcpDBConnPool. It is -1 when the alias is absent, and then blnIsEnable is false, so no
	 * execute method reads the pool with it.
	 */
	private int poolIndex = 0;

	/**
	 * True only when the pools initialised and the alias was found; while false, every execute
	 * method returns null or false at once.
	 */
	private boolean blnIsEnable = false;

	private String strErrorInfo = "dbpool need init!";

	/**
	 * Returns the last message: "" after a constructor that found initialised pools, the
	 * initialisation error, "DBPool Disabled", "DBPool Busy", or the exception text of the last
	 * failing call. A successful call does not clear it.
	 */
	public String getErrorInfo() {
		return strErrorInfo;
	}

	/**
	 * Logs at debug level every pool in the shared list and each of its connections, not only the
	 * pool for this instance's alias.
	 */
	public void showConnPoolStatus() {
		for (int i = 0; i < StaticDBConnPool.dcpDBConnPool.size(); i++) {
			logger.debug(StaticDBConnPool.dcpDBConnPool.get(i).toString());
			for (int j = 0; j < StaticDBConnPool.dcpDBConnPool.get(i).getDbConnections().length; j++) {
				logger.debug("  " + StaticDBConnPool.dcpDBConnPool.get(i).getDbConnections()[j].toString());
			}
		}
	}

	/**
	 * Initialises the shared pools with a default DBConnManager only when
	 * StaticDBConnPool.blnInitSuccess is false, otherwise reuses them. Example: with poolNames
	 * ["main","log"], alias "log" gives poolIndex 1 and enables the instance; alias "other" gives
	 * -1, logs "Pool No Exist" and leaves it disabled.
	 */
	public DatabaseAPI(String alias) {
		if (StaticDBConnPool.blnInitSuccess == false) {
			dbmManager = new DBConnManager();
			if (dbmManager.init() == true) {
				poolIndex = StaticDBConnPool.poolNames.indexOf(alias);
				if (poolIndex >= 0) {
					blnIsEnable = true;
				} else {
					blnIsEnable = false;
					logger.error("DBPool[" + alias + "]Disabled:Pool No Exist");
				}
				// The error text is cleared even when the alias was missing, so getErrorInfo gives
				// "" for that disabled instance and only the log line records why.
				strErrorInfo = "";
			} else {
				blnIsEnable = false;
				// Copies the manager's message so getErrorInfo can report why the pools failed to
				// start.
				strErrorInfo = dbmManager.getErrorInfo();
				logger.error("DBPool[" + alias + "]Disabled:" + strErrorInfo);
			}
		} else {
			poolIndex = StaticDBConnPool.poolNames.indexOf(alias);
			if (poolIndex >= 0) {
				blnIsEnable = true;
			} else {
				blnIsEnable = false;
				logger.error("DBPool[" + alias + "]Disabled:Pool No Exist");
			}
			strErrorInfo = "";
		}
	}

	/**
	 * Same as the one-argument constructor, but a needed manager is built from filePath; the path
	 * is ignored once blnInitSuccess is true, so later instances share the pools set up before.
	 */
	public DatabaseAPI(String filePath, String alias) {
		if (StaticDBConnPool.blnInitSuccess == false) {
			dbmManager = new DBConnManager(filePath);
			if (dbmManager.init() == true) {
				poolIndex = StaticDBConnPool.poolNames.indexOf(alias);
				if (poolIndex >= 0) {
					blnIsEnable = true;
				} else {
					blnIsEnable = false;
					logger.error("DBPool[" + alias + "]Disabled:Pool No Exist");
				}
				strErrorInfo = "";
			} else {
				blnIsEnable = false;
				strErrorInfo = dbmManager.getErrorInfo();
				logger.error("DBPool[" + alias + "]Disabled:" + strErrorInfo);
			}
		} else {
			poolIndex = StaticDBConnPool.poolNames.indexOf(alias);
			if (poolIndex >= 0) {
				blnIsEnable = true;
			} else {
				blnIsEnable = false;
				logger.error("DBPool[" + alias + "]Disabled:Pool No Exist");
			}
			strErrorInfo = "";
		}
	}

	/**
	 * Closes the shared pools, whichever instance started them.
	 */
	public void stopDBConnPool() {
		// An instance that reused existing pools holds no manager, so a default one is made just
		// to call its stop method.
		if (dbmManager == null) {
			dbmManager = new DBConnManager();
		}
		dbmManager.stopDBConnPool();
		// Only this instance is disabled; other instances keep their own flag set to true.
		blnIsEnable = false;
	}

	/**
	 * Closes a statement, and with it its result set, after a call failed; a close error is
	 * ignored.
	 */
	private static void closeStatement(Statement smtStatement) {
		if (smtStatement != null) {
			try {
				smtStatement.close();
			} catch (SQLException e) {
			}
		}
	}

	/**
	 * Runs the SQL with no bound parameters through the prepared-statement overload.
	 */
	public ArrayList<HashMap<String, String>> executeQuery(String strParaSQL) {
		return executeQuery(strParaSQL, new String[0]);
	}

	/**
	 * Same as executeQuery(String), with each of params bound, as a string, to the next ? in the
	 * SQL.
	 */
	public ArrayList<HashMap<String, String>> executeQuery(String strParaSQL, String... params) {
		ArrayList<HashMap<String, String>> alSet = new ArrayList<HashMap<String, String>>();

		// Null rather than an empty list lets callers tell failure from an empty result; the same
		// holds after a busy pool or an exception.
		if (blnIsEnable == false) {
			strErrorInfo = "DBPool Disabled";
			logger.error("ExecuteQuery Failed:DBPool Disabled");
			return null;
		}
		int intConnIndex = -1;
		// Returns null here without setting strErrorInfo.
		if (StaticDBConnPool.dcpDBConnPool == null || StaticDBConnPool.dcpDBConnPool.get(poolIndex) == null) {
			return null;
		}
		// getConnection gives an index into this pool's connection array; a negative value is
		// treated as no connection being free.
		intConnIndex = StaticDBConnPool.dcpDBConnPool.get(poolIndex).getConnection();
		if (intConnIndex < 0) {
			strErrorInfo = "DBPool Busy";
			logger.error("ExecuteQuery Failed:DBPool Busy");
			return null;
		}
		ResultSet rssResultSet = null;
		ResultSetMetaData rmdResMetaData = null;
		PreparedStatement smtStatement = null;
		String strValue = null;
		HashMap<String, String> hmRecord = null;

		boolean exeException = false;
		boolean freeConnection = false;
		try {
			smtStatement = StaticDBConnPool.dcpDBConnPool.get(poolIndex).getDbConnections()[intConnIndex]
					.getConDBConn().prepareStatement(strParaSQL);
			// Parameters are bound in order from index 1 as strings; a count that does not match
			// the ? marks in the SQL makes JDBC throw, which ends in a null return.
			for (int j = 0; j < params.length; j++) {
				smtStatement.setString(j + 1, params[j]);
			}
			rssResultSet = smtStatement.executeQuery();
			rmdResMetaData = rssResultSet.getMetaData();
			logger.debug("ExecuteQuery:" + strParaSQL);
			while (rssResultSet.next()) {
				hmRecord = new HashMap<String, String>();

				// Each row becomes a map keyed by column name with SQL NULL stored as "". Two
				// columns with the same name, as in a join without aliases, keep only the later
				// value. Example: two rows of ID and NAME give a list of two maps such as {ID=1,
				// NAME=""} when NAME is null.
				for (int i = 1; i <= rmdResMetaData.getColumnCount(); i++) {
					strValue = rssResultSet.getString(i);
					if (strValue == null) {
						strValue = "";
					}
					hmRecord.put(rmdResMetaData.getColumnName(i), strValue);
				}
				alSet.add(hmRecord);
			}
			smtStatement.close();
			rssResultSet.close();
		} catch (Exception e) {
			exeException = true;
			strErrorInfo = e.toString();
			logger.error("ExecuteQuery Error[" + strParaSQL + "]:" + e.toString());
			closeStatement(smtStatement);
		}
		// The connection is freed whether or not the query failed. If the shared pool list or this
		// entry is null, the check is retried three times with a 300 ms pause after each, about
		// 900 ms in all, before giving up with a warning and leaving the index unreturned.
		int retry = 0;
		while (retry < 3) {
			if (StaticDBConnPool.dcpDBConnPool != null
					&& StaticDBConnPool.dcpDBConnPool.get(poolIndex) != null) {

				StaticDBConnPool.dcpDBConnPool.get(poolIndex).freeConnection(intConnIndex);
				freeConnection = true;

				break;
			}
			try {
				Thread.sleep(300L);
			} catch (InterruptedException e) {
			}
			retry++;
		}
		if (!freeConnection) {
			logger.warn("ExecuteQuery FreeConnection Failed");
		}
		// Failure is decided only after the free step, so an exception does not skip handing the
		// index back.
		if (exeException) {
			return null;
		}
		return alSet;
	}

	/**
	 * Runs the SQL exactly as given, with no parameter binding, and returns the whole result as
	 * one XML document string, or null on any failure; it borrows and frees a connection as
	 * executeQuery does.
	 */
	public String xmlQuery(String strParaSQL) {
		String resultXML = null;
		if (blnIsEnable == false) {
			strErrorInfo = "DBPool Disabled";
			logger.error("XmlQuery Failed:DBPool Disabled");
			return null;
		}
		int intConnIndex = -1;
		if (StaticDBConnPool.dcpDBConnPool == null || StaticDBConnPool.dcpDBConnPool.get(poolIndex) == null) {
			return null;
		}
		intConnIndex = StaticDBConnPool.dcpDBConnPool.get(poolIndex).getConnection();
		if (intConnIndex < 0) {
			strErrorInfo = "DBPool Busy";
			logger.error("XmlQuery Failed:DBPool Busy");
			return null;
		}
		ResultSet rssResultSet = null;
		ResultSetMetaData rmdResMetaData = null;
		Statement smtStatement = null;

		boolean exeException = false;
		boolean freeConnection = false;
		try {
			smtStatement = StaticDBConnPool.dcpDBConnPool.get(poolIndex).getDbConnections()[intConnIndex]
					.getConDBConn().createStatement();
			rssResultSet = smtStatement.executeQuery(strParaSQL);
			rmdResMetaData = rssResultSet.getMetaData();
			logger.debug("XmlQuery:" + strParaSQL);

			// Layout: a result element with code 1 and empty info, a col list with one field per
			// column carrying its display size as width, then a list of row elements. The GB2312
			// declaration is only text, since a Java String is returned and nothing is encoded
			// here.
			StringBuffer xml = new StringBuffer(20480);
			xml.append("<?xml version=\"1.0\" encoding=\"GB2312\" ?>\n");
			xml.append("<result>\n");

			xml.append("  <code>1</code>\n");
			xml.append("  <info></info>\n");
			xml.append("  <col>\n");
			for (int i = 1; i <= rmdResMetaData.getColumnCount(); i++) {
				xml.append("    <field width=\"");
				xml.append(rmdResMetaData.getColumnDisplaySize(i));
				xml.append("\">");
				xml.append(rmdResMetaData.getColumnName(i));
				xml.append("</field>\n");
			}
			xml.append("  </col>\n");
			xml.append("  <list>\n");
			// lineNum starts at 0 and is written as both num and key, so the first row reads num 0
			// and key 0, the second 1 and 1.
			int lineNum = 0;

			while (rssResultSet.next()) {
				xml.append("    <row>\n");
				xml.append("      <num>");
				xml.append(lineNum);
				xml.append("</num>\n");
				xml.append("      <key>");
				xml.append(lineNum);
				xml.append("</key>\n");

				for (int i = 1; i <= rmdResMetaData.getColumnCount(); i++) {
					xml.append("      <field align=\"center\">");
					// A null value is appended as the text "null", unlike executeQuery, which uses
					// "". Any other value is escaped for XML.
					String strValue = rssResultSet.getString(i);
					xml.append(strValue == null ? "null" : StringUtil.convertXMLSpecChar(strValue));
					xml.append("</field>\n");
				}
				xml.append("    </row>\n");
				lineNum++;
			}

			xml.append("  </list>\n");
			xml.append("</result>\n");

			smtStatement.close();
			rssResultSet.close();

			resultXML = xml.toString();
		} catch (Exception e) {
			exeException = true;
			strErrorInfo = e.toString();
			logger.error("XmlQuery Error[" + strParaSQL + "]:" + e.toString());
			closeStatement(smtStatement);
		}
		int retry = 0;
		while (retry < 3) {
			if (StaticDBConnPool.dcpDBConnPool != null
					&& StaticDBConnPool.dcpDBConnPool.get(poolIndex) != null) {

				StaticDBConnPool.dcpDBConnPool.get(poolIndex).freeConnection(intConnIndex);
				freeConnection = true;

				break;
			}
			try {
				Thread.sleep(300L);
			} catch (InterruptedException e) {
			}
			retry++;
		}
		if (!freeConnection) {
			logger.warn("XmlQuery FreeConnection Failed");
		}
		if (exeException) {
			return null;
		}
		return resultXML;
	}

	/**
	 * Runs one statement through executeUpdate and returns true when it did not throw; the update
	 * count is discarded, so a statement matching zero rows still gives true. No commit or
	 * rollback is issued here, so whether the change is kept depends on the connection's
	 * auto-commit setting.
	 */
	public boolean executeTransaction(String strParaSQL) {
		boolean blnResult = false;
		if (blnIsEnable == false) {
			strErrorInfo = "DBPool Disabled";
			logger.error("ExecuteTransaction Failed:DBPool Disabled");
			blnResult = false;
		} else {
			int intConnIndex = -1;
			// Returns false here without setting strErrorInfo.
			if (StaticDBConnPool.dcpDBConnPool == null || StaticDBConnPool.dcpDBConnPool.get(poolIndex) == null) {
				return false;
			}
			intConnIndex = StaticDBConnPool.dcpDBConnPool.get(poolIndex).getConnection();

			if (intConnIndex >= 0) {
				Statement smtStatement = null;

				boolean freeConnection = false;
				try {
					smtStatement = StaticDBConnPool.dcpDBConnPool.get(poolIndex)
							.getDbConnections()[intConnIndex].getConDBConn()
							.createStatement();
					smtStatement.executeUpdate(strParaSQL);

					logger.debug("ExecuteTransaction:" + strParaSQL);
					blnResult = true;
					smtStatement.close();
				} catch (Exception e) {
					strErrorInfo = e.toString();
					logger.error("ExecuteTransaction Error[" + strParaSQL + "]:" + e.toString());
					blnResult = false;
					closeStatement(smtStatement);
				}
				// Frees the connection after success or failure, with the same three tries 300 ms
				// apart as executeQuery.
				int retry = 0;
				while (retry < 3) {
					if (StaticDBConnPool.dcpDBConnPool != null
							&& StaticDBConnPool.dcpDBConnPool.get(poolIndex) != null) {

						StaticDBConnPool.dcpDBConnPool.get(poolIndex).freeConnection(intConnIndex);
						freeConnection = true;

						break;
					}
					try {
						Thread.sleep(300L);
					} catch (InterruptedException e) {
					}
					retry++;
				}
				if (!freeConnection) {
					logger.warn("ExecuteTransaction FreeConnection Failed");
				}
			} else {
				strErrorInfo = "DBPool Busy";
				logger.error("ExecuteTransaction Failed:DBPool Busy");
				blnResult = false;
			}
		}
		return blnResult;
	}

	/**
	 * Calls procedure strParaName with every entry of vctParams bound as a string and reads its
	 * result set. On success the table holds Status "0" and Result, a vector of rows, each a
	 * vector of column values in column order with NULL as "", so columns are found by position,
	 * not name.
	 */
	public Hashtable<String, Object> execStoredProc_Result(String strParaName, Vector<String> vctParams) {
		Hashtable<String, Object> htbResult = new Hashtable<String, Object>();
		Vector<Vector<String>> vctSet = new Vector<Vector<String>>();

		// These -1 defaults are never returned, since every failure path returns null instead of
		// the table.
		htbResult.put("Status", "-1");
		htbResult.put("Result", vctSet);
		if (blnIsEnable == false) {
			strErrorInfo = "DBPool Disabled";
			logger.error("ExecStoredProc_Result Failed:DBPool Disabled");
			return null;
		}
		int intConnIndex = StaticDBConnPool.dcpDBConnPool.get(poolIndex).getConnection();
		if (intConnIndex < 0) {
			strErrorInfo = "DBPool Busy";
			logger.error("ExecStoredProc_Result Failed:DBPool Busy");
			return null;
		}
		ResultSet rssResultSet = null;
		ResultSetMetaData rmdResMetaData = null;
		CallableStatement csmCallableStatement = null;
		String strCall = null;
		Vector<String> vctRecord = null;
		String strValue = null;

		boolean exeException = false;
		boolean freeConnection = false;
		try {
			int intParamsCount = vctParams.size();
			// Builds the JDBC call escape with one ? per parameter: three parameters give "{call
			// name(?,?,?)}", none gives "{call name()}". strParaName goes into the text as is.
			strCall = "{call " + strParaName + "(";
			for (int i = 0; i < intParamsCount; i++) {
				if (i == intParamsCount - 1) {
					strCall = strCall + "?";
				} else {
					strCall = strCall + "?,";
				}
			}
			strCall = strCall + ")}";

			csmCallableStatement = StaticDBConnPool.dcpDBConnPool.get(poolIndex).getDbConnections()[intConnIndex]
					.getConDBConn().prepareCall(strCall);
			for (int j = 0; j < intParamsCount; j++) {
				csmCallableStatement.setString(j + 1, vctParams.get(j).toString());
			}
			rssResultSet = csmCallableStatement.executeQuery();
			rmdResMetaData = rssResultSet.getMetaData();
			logger.debug("ExecStoredProc_Result:" + strParaName + "{" +

			vctParams.toString() + "}");
			while (rssResultSet.next()) {
				vctRecord = new Vector<String>();
				for (int i = 1; i <= rmdResMetaData.getColumnCount(); i++) {
					strValue = rssResultSet.getString(i);
					if (strValue != null) {
						vctRecord.add(strValue);
					} else {
						vctRecord.add("");
					}
				}
				vctSet.add(vctRecord);
			}
			csmCallableStatement.close();
			rssResultSet.close();

			// Status turns "0" only after all rows are read and both objects closed; any exception
			// before here leads to a null return.
			htbResult.put("Status", "0");
			htbResult.put("Result", vctSet);
		} catch (Exception e) {
			exeException = true;
			strErrorInfo = e.toString();
			logger.error("ExecStoredProc_Result Error[" + strParaName + "{" +

			vctParams.toString() + "}" + "]:" + e.toString());
			closeStatement(csmCallableStatement);
		}
		// Frees the connection whatever the outcome, retrying up to three times 300 ms apart when
		// the shared pool entry is missing.
		int retry = 0;
		while (retry < 3) {
			if (StaticDBConnPool.dcpDBConnPool != null &&
					StaticDBConnPool.dcpDBConnPool.get(poolIndex) != null) {

				StaticDBConnPool.dcpDBConnPool.get(poolIndex).freeConnection(intConnIndex);
				freeConnection = true;

				break;
			}
			try {
				Thread.sleep(300L);
			} catch (InterruptedException e) {
			}
			retry++;
		}
		if (!freeConnection) {
			logger.warn("ExecStoredProc_Result FreeConnection Failed");
		}

		if (exeException) {
			return null;
		}
		return htbResult;
	}

	/**
	 * Calls the procedure through executeUpdate with every entry of vctParams bound as a string,
	 * and returns true when no exception was thrown; no result set or OUT value is read. The call
	 * text is built as in execStoredProc_Result.
	 */
	public boolean executeStoredProc_Transaction(String strParaName, Vector<String> vctParams) {
		boolean blnResult = false;
		if (blnIsEnable == false) {
			strErrorInfo = "DBPool Disabled";
			logger.error("ExecuteStoredProc_Transaction Failed:DBPool Disabled");
			blnResult = false;
		} else {
			int intConnIndex = StaticDBConnPool.dcpDBConnPool.get(poolIndex).getConnection();
			if (intConnIndex >= 0) {
				CallableStatement csmCallableStatement = null;
				String strCall = null;

				boolean freeConnection = false;
				try {
					int intParamsCount = vctParams.size();
					strCall = "{call " + strParaName + "(";
					for (int i = 0; i < intParamsCount; i++) {
						if (i == intParamsCount - 1) {
							strCall = strCall + "?";
						} else {
							strCall = strCall + "?,";
						}
					}
					strCall = strCall + ")}";

					csmCallableStatement = StaticDBConnPool.dcpDBConnPool.get(poolIndex)
							.getDbConnections()[intConnIndex].getConDBConn()
							.prepareCall(strCall);
					for (int j = 0; j < intParamsCount; j++) {
						csmCallableStatement.setString(j + 1, vctParams.get(j).toString());
					}
					// The update count executeUpdate returns is dropped, so success means only
					// that the call did not throw.
					csmCallableStatement.executeUpdate();
					logger.debug("ExecuteStoredProc_Transaction:" + strParaName + "{" +

					vctParams.toString() + "}");
					blnResult = true;
					csmCallableStatement.close();
				} catch (Exception e) {
					strErrorInfo = e.toString();
					logger.error("ExecuteStoredProc_Transaction Error[" + strParaName + "{" +

					vctParams.toString() + "}" + "]:" + e.toString());
					blnResult = false;
					closeStatement(csmCallableStatement);
				}
				// Hands the connection back after success or failure, retrying up to three times
				// 300 ms apart, as the other methods do.
				int retry = 0;
				while (retry < 3) {
					if (StaticDBConnPool.dcpDBConnPool != null &&
							StaticDBConnPool.dcpDBConnPool.get(poolIndex) != null) {

						StaticDBConnPool.dcpDBConnPool.get(poolIndex).freeConnection(intConnIndex);
						freeConnection = true;

						break;
					}
					try {
						Thread.sleep(300L);
					} catch (InterruptedException e) {
					}
					retry++;
				}
				if (!freeConnection) {
					logger.warn("ExecuteStoredProc_Transaction FreeConnection Failed");
				}
			} else {
				// A negative index means no free connection, so the call is refused without
				// waiting and false is returned.
				strErrorInfo = "DBPool Busy";
				logger.error("ExecuteStoredProc_Transaction Failed:DBPool Busy");
				blnResult = false;
			}
		}
		return blnResult;
	}
}
