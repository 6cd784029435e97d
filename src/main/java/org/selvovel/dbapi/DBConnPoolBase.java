/*
 * Keeps a fixed array of maxConn slots, each a DBConnection marked free, used or none, and hands
 * out slot indexes rather than connections. createPool registers the JDBC drivers, fills every
 * slot and opens the first minConn connections. getConnection marks a slot used and returns its
 * index; freeConnection marks it free again, so callers must pass back the index they got. A
 * search reopens a free connection that is older than maxUsedTime or has been handed out
 * maxUsedCount times. Most methods that change slots are synchronized on the pool, and connError
 * keeps the last failure text.
 */
package org.selvovel.dbapi;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.selvovel.framework.base.LogInvoker;

/**
 *	DBConnPoolBase用于实现数据库连接池的基本功能包括:<br>
 *	初始化连接池,锁定/释放连接,创建/销毁连接等<br><br>
 */
final class DBConnPoolBase {

	private static final Logger logger = LogInvoker.getDBLogger(DBConnPoolBase.class);

	/**
	 * Sized to maxConn by createPool; null until then. An index into it is what getConnection
	 * returns and freeConnection takes.
	 */
	private DBConnection[] dbConnections;
	/**
	 * Raised by each successful createConnection, lowered by destroyConnection, and reset to 0 by
	 * closeAllConnection.
	 */
	private int connCount; //连接数
	/**
	 * Raised by getConnection and lowered by freeConnection, but only for a slot in the used
	 * state.
	 */
	private int usedCount; //使用数

	private int maxConn;
	private int minConn;
	private int maxUsedCount;
	/**
	 * In milliseconds, measured from a slot's createTime.
	 */
	private long maxUsedTime;
	private long maxFreeTime;
	private int retryCount;
	private int retryDelay;
	private long timeOut;

	private String poolName;
	private String userName;
	private String password;
	private String url;
	private String dbDrivers;
	/**
	 * An empty string means no failure, and DBConnManager tests for that after createPool. Only
	 * setConnError can empty it again.
	 */
	private String connError = "";

	// The Getter/Setter Methods 
	int getConnCount() {
		return connCount;
	}

	void setConnCount(int connCount) {
		this.connCount = connCount;
	}
	
	String getConnError() {
		return connError;
	}

	void setConnError(String connError) {
		this.connError = connError;
	}

	DBConnection[] getDbConnections() {
		return dbConnections;
	}

	void setDbConnections(DBConnection[] dbConnections) {
		this.dbConnections = dbConnections;
	}

	String getDbDrivers() {
		return dbDrivers;
	}

	void setDbDrivers(String dbDrivers) {
		this.dbDrivers = dbDrivers;
	}

	int getMaxConn() {
		return maxConn;
	}

	void setMaxConn(int maxConn) {
		this.maxConn = maxConn;
	}

	long getMaxFreeTime() {
		return maxFreeTime;
	}

	void setMaxFreeTime(long maxFreeTime) {
		this.maxFreeTime = maxFreeTime;
	}

	int getMaxUsedCount() {
		return maxUsedCount;
	}

	void setMaxUsedCount(int maxUsedCount) {
		this.maxUsedCount = maxUsedCount;
	}

	long getMaxUsedTime() {
		return maxUsedTime;
	}

	void setMaxUsedTime(long maxUsedTime) {
		this.maxUsedTime = maxUsedTime;
	}

	int getMinConn() {
		return minConn;
	}

	void setMinConn(int minConn) {
		this.minConn = minConn;
	}

	String getPassword() {
		return password;
	}

	void setPassword(String password) {
		this.password = password;
	}

	String getPoolName() {
		return poolName;
	}

	void setPoolName(String poolName) {
		this.poolName = poolName;
	}

	long getTimeOut() {
		return timeOut;
	}

	void setTimeOut(long timeOut) {
		this.timeOut = timeOut;
	}

	String getUrl() {
		return url;
	}

	void setUrl(String url) {
		this.url = url;
	}

	int getUsedCount() {
		return usedCount;
	}

	void setUsedCount(int usedCount) {
		this.usedCount = usedCount;
	}

	String getUserName() {
		return userName;
	}

	void setUserName(String userName) {
		this.userName = userName;
	}

	//======================================
	DBConnPoolBase() {
		connCount = 0;
		usedCount = 0;
	}

	/**
	 * 创建一个数据库连接池
	 * initial connection array and create connections
	 */
	void createPool() {
		logger.info(new StringBuilder("Create DBPool[").append(poolName).append("]").toString());
		// start Drivers
		this.loadDrivers();
		// init connection array from maxConn;
		dbConnections = new DBConnection[maxConn];
		for (int i = 0; i < maxConn; i++) {
			dbConnections[i] = new DBConnection();
			dbConnections[i].setConnIndex(i);
		}
		//create the first minConn connections;
		for (int j = 0; j < minConn; j++) {
			// A failed opening only sets connError and leaves that slot none; the loop goes on
			// with the next index.
			createConnection(j);
		}
	} //end createPool()

	/**
	 * 创建一个连接
	 * @param index - 创建连接的序号
	 */
	synchronized boolean createConnection( int index) {
		// Timestamps and the count are reset before the attempt, so a slot that fails to open also
		// gets a fresh createTime.
		dbConnections[index].setCreateTime(Calendar.getInstance()); //The createTime
		dbConnections[index].setLastUsedTime(Calendar.getInstance()); //The lastUsedTime
		dbConnections[index].setUsedCount(0);
		dbConnections[index].setConnStatus(DBConnection.CONN_STATUS_FREE);
		dbConnections[index].setConDBConn(null);
		try {

			// With no user name, any credentials must come from the URL.
			if (userName == null) {
				dbConnections[index].setConDBConn(DriverManager.getConnection(url));
			} else {
				dbConnections[index].setConDBConn(DriverManager.getConnection(url, userName, password));
			}
			// Only successful openings are counted.
			connCount++;
			return true;

		} catch (SQLException e) {
			// A slot with no connection is empty, not free.
			dbConnections[index].setConnStatus(DBConnection.CONN_STATUS_NONE);
			connError = e.toString();
			logger.error(new StringBuilder("[").append(poolName).append("]Create Connection[")
			.append(index).append("] Error:").append(e.toString()).toString());
			return false;
		}
	}

	/**
	 * 关闭一个连接
	 * 将状态设为None并关闭实际连接。
	 * 此部分连接池还需要重新建立连接。
	 */
	synchronized void destroyConnection( int index) {
		// The slot is set to none before closing, so the recovery pass in getConnection can reopen
		// it. A close error is only logged.
		dbConnections[index].setUsedCount(0);
		dbConnections[index].setCreateTime(Calendar.getInstance());
		dbConnections[index].setLastUsedTime(Calendar.getInstance());
		dbConnections[index].setConnStatus(DBConnection.CONN_STATUS_NONE);

		try {
			if (dbConnections[index].getConDBConn() != null) {
				dbConnections[index].getConDBConn().close();
			}
		} catch (SQLException ex) {
			logger.error(new StringBuilder("[").append(poolName)
					.append("]Destroy Connection[").append(index)
					.append("] Error:").append(ex.toString()).toString());
		}
		connCount--;
	}

	/**
	 * Get a Connection from pool
	 * @return if sucess return index 
	 * 			else return -1;
	 */
	synchronized int getConnection() {

		// One timestamp serves the whole call, retries included. With retryCount 3 and retryDelay
		// 200, a pool with nothing usable sleeps three times and returns -1 after about 600 ms.
		long nowTime = System.currentTimeMillis();
		int useable = -1;
		int retry = 0, i, j;
		long lngConnAge;

		while (retry < retryCount) //重试次数限制
			{

			// First pass: take the lowest free slot still inside its limits.
			for (i = 0; i < maxConn; i++)
				{

				// With the defaults, a free slot created 6000000 ms ago, or already handed out 100
				// times, fails the test below and is reopened instead.
				lngConnAge = nowTime - dbConnections[i].getCreateTime().getTimeInMillis();

				if (dbConnections[i].getConnStatus() == DBConnection.CONN_STATUS_FREE) {
					if ( lngConnAge < maxUsedTime && 	dbConnections[i].getUsedCount() < maxUsedCount ){
							//找到一个可用的连接池
							useable = i;
							break;
					} else {
							// Destroy free Connection; a slot that cannot be opened again is passed over.
							this.destroyConnection(i);
							if (this.createConnection(i)) {
								useable = i;
								break;
							}
					}
				}
			} // End of for search one usable connection;

			if (useable != -1) {
					dbConnections[useable].setConnStatus(DBConnection.CONN_STATUS_USED);
					dbConnections[useable].setUsedCount(dbConnections[useable].getUsedCount() + 1);
					dbConnections[useable].setCurrentStartTime(Calendar.getInstance());
					usedCount++;
					return useable;
				}
			//no usable exist
			//find none Connection and recover it;
			for (j = 0; j < maxConn; j++)
				{
				// Second pass, reached only when no free slot worked: reopen the lowest none slot.
				// This includes slots just destroyed above whose reopening failed.
				if (dbConnections[j].getConnStatus() == DBConnection.CONN_STATUS_NONE) {
					if (this.createConnection(j)) {
						dbConnections[j].setConnStatus(DBConnection.CONN_STATUS_USED);
						dbConnections[j].setUsedCount(dbConnections[j].getUsedCount() + 1);
						dbConnections[j].setCurrentStartTime(Calendar.getInstance());
						usedCount++;
						return j;
					}
				}
			} //end for search none connection

			try {
				// The pool lock is held while sleeping, so freeConnection and every other
				// synchronized call wait until this retry ends.
				Thread.sleep(retryDelay); //wait retryDelay milliseconds for retry;
			} catch (InterruptedException e) {
			}
			retry++; //retry one more time;

		} // end of while

		logger.warn(new StringBuilder("[").append(poolName)
				.append("]GetConnection Failed").toString());
		return -1;

	}

	/**
	 * 释放一个连接
	 * Gives back the slot that getConnection handed out.
	 * @param index - 释放连接的序号
	 */
	synchronized void freeConnection(int index) {
		// Only a used slot changes, so freeing the same index twice lowers usedCount once. The
		// connection stays open for reuse.
		if (dbConnections[index].getConnStatus() == DBConnection.CONN_STATUS_USED) {
			dbConnections[index].setConnStatus(DBConnection.CONN_STATUS_FREE);
			dbConnections[index].setLastUsedTime(Calendar.getInstance());
			usedCount--;
		}
	}

	/**
	 * closeAllConnection-关闭所有连接，释放所有资源
	 *  This method called when the pool need to be cleaned up
	 */
	synchronized void closeAllConnection() {
		// Needs createPool to have filled the array. Each slot goes to none, and its connection is
		// closed if still open; createConnection replaces the Connection object when it reopens
		// the slot.
		for (int i = 0; i < maxConn; i++) {
			dbConnections[i].setUsedCount(0);
			dbConnections[i].setCreateTime(Calendar.getInstance());
			dbConnections[i].setLastUsedTime(Calendar.getInstance());
			dbConnections[i].setConnStatus(DBConnection.CONN_STATUS_NONE);
			
			if (dbConnections[i].getConDBConn() != null) {
				try {
					
					//检查链接是否被关闭
					if( !dbConnections[i].getConDBConn().isClosed() ){
						dbConnections[i].getConDBConn().close();					
					}
					
				} catch (SQLException ex) {
					// A close failure overwrites connError, but the loop carries on with the
					// remaining slots.
					connError = ex.toString();
					logger.error(new StringBuilder("[").append(poolName)
							.append("]CloseAll Connection[").append(i)
							.append("] Error:").append(ex.toString()).toString());
				}
			}
		}
		// Both counts are reset outright rather than adjusted per slot.
		connCount = 0;
		usedCount = 0;
	}

	/**
	 * loadDrivers - 加载数据库驱动程序
	 * Load database drivers for JDBC
	 */
	private void loadDrivers() {

		// Driver class names are split on whitespace, StringTokenizer's default delimiters, so two
		// names separated by a space load two drivers.
		StringTokenizer st = new StringTokenizer(dbDrivers);

		while (st.hasMoreElements()) {
			String driverClassName = st.nextToken().trim();
			try {
				// A class that fails to load or instantiate sets connError, which makes
				// DBConnManager drop the pool even if the other drivers load.
				Driver driver = (Driver) Class.forName(driverClassName).newInstance();
				DriverManager.registerDriver(driver);
			} catch (Exception e) {
				//加载数据库驱动程序出错
				connError = new StringBuilder("Load JDBC Drivers:[").append(driverClassName)
				.append("] Failed!").append("Error: ").append(e).toString();
				
				logger.error(new StringBuilder("[").append(poolName)
						.append("]").append(connError).toString());
			}
		}

	}

	/**
	 * toString() - convert DBConnPool to string;
	 * @return A string 
	 */
	@Override
	public String toString() {
		// The password is left out of this summary.
		StringBuffer poolInfo = new StringBuffer();
		poolInfo.append("[Pool:");
		poolInfo.append("Name=");
		poolInfo.append(poolName);
		poolInfo.append(";UserName=");
		poolInfo.append(userName);
		poolInfo.append(";MaxConn=");
		poolInfo.append(maxConn);
		poolInfo.append(";MinConn=");
		poolInfo.append(minConn);
		poolInfo.append(";MaxUsedCount=");
		poolInfo.append(maxUsedCount);
		poolInfo.append(";MaxUsedTime=");
		poolInfo.append(maxUsedTime);
		poolInfo.append(";MaxFreeTime=");
		poolInfo.append(maxFreeTime);
		poolInfo.append(";RetryCount=");
		poolInfo.append(retryCount);
		poolInfo.append(";RetryDelay=");
		poolInfo.append(retryDelay);
		poolInfo.append(";TimeOut=");
		poolInfo.append(timeOut);
		poolInfo.append(";ConnCount=");
		poolInfo.append(connCount);
		poolInfo.append(";UsedCount=");
		poolInfo.append(usedCount);
		poolInfo.append("]");
		return poolInfo.toString();
	}

	/**
	 * @return Returns the retryCount.
	 */
	public int getRetryCount() {
		return retryCount;
	}
	
	/**
	 * @param retryCount The retryCount to set.
	 */
	public void setRetryCount(int retryCount) {
		// The number of search passes getConnection makes; with 0 it returns -1 without searching.
		this.retryCount = retryCount;
	}
	
	/**
	 * @return Returns the retryDelay.
	 */
	public int getRetryDelay() {
		return retryDelay;
	}
	
	/**
	 * @param retryDelay The retryDelay to set.
	 */
	public void setRetryDelay(int retryDelay) {
		// Milliseconds slept between passes of getConnection, while the pool lock is held.
		this.retryDelay = retryDelay;
	}
	
}
