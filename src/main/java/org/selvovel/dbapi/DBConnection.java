package org.selvovel.dbapi;

import java.sql.Connection;
import java.util.Calendar;

import org.selvovel.util.DateUtil;

/**
 * <pre>
  * DBConnection类用于管理与数据库实际的连接
  * 包括创建连接,监测连接,关闭连接等功能
 * </pre>
 */
final class DBConnection 
{
	/**
	 * FREE means open and available, USED means handed out, and NONE means no open connection. A
	 * new slot starts as NONE with a null connection.
	 */
	final static int CONN_STATUS_FREE = 0;
	final static int CONN_STATUS_USED = 1;
	final static int CONN_STATUS_NONE = 2;
	
	private int connIndex;
	
	//Time the connection was created
	private Calendar createTime = Calendar.getInstance();
	//Time the connection was last used
    private Calendar lastUsedTime = Calendar.getInstance();
	//Start time of the current use
	private Calendar currentStartTime = Calendar.getInstance();
	
	/**
	 * Counts hand-outs since the connection was last opened. The pool compares it with
	 * maxUsedCount to decide when to reopen.
	 */
	private int usedCount = 0;
	private int connStatus = CONN_STATUS_NONE;
	private Connection conDBConn = null;
    
	Connection getConDBConn() {
		return conDBConn;
	}

	void setConDBConn(Connection conDBConn) {
		this.conDBConn = conDBConn;
	}
	
	/**
	 * @return Returns the connIndex.
	 */
	int getConnIndex() {
		return connIndex;
	}
	
	/**
	 * @param connIndex The connIndex to set.
	 */
	void setConnIndex(int connIndex) {
		this.connIndex = connIndex;
	}
	
	/**
	 * @return Returns the connStatus.
	 */
	int getConnStatus() {
		return connStatus;
	}
	
	/**
	 * @param connStatus The connStatus to set.
	 */
	void setConnStatus(int connStatus) {
		this.connStatus = connStatus;
	}
	
	/**
	 * @return Returns the createTime.
	 */
	Calendar getCreateTime() {
		return createTime;
	}
	
	/**
	 * @param createTime The createTime to set.
	 */
	void setCreateTime(Calendar createTime) {
		this.createTime = createTime;
	}
	
	/**
	 * @return Returns the currentStartTime.
	 */
	Calendar getCurrentStartTime() {
		return currentStartTime;
	}
	
	/**
	 * @param currentStartTime The currentStartTime to set.
	 */
	void setCurrentStartTime(Calendar currentStartTime) {
		this.currentStartTime = currentStartTime;
	}
	
	/**
	 * @return Returns the lastUsedTime.
	 */
	Calendar getLastUsedTime() {
		return lastUsedTime;
	}
	
	/**
	 * @param lastUsedTime The lastUsedTime to set.
	 */
	void setLastUsedTime(Calendar lastUsedTime) {
		this.lastUsedTime = lastUsedTime;
	}
	
	/**
	 * @return Returns the usedCount.
	 */
	int getUsedCount() {
		return usedCount;
	}
	
	/**
	 * @param usedCount The usedCount to set.
	 */
	void setUsedCount(int usedCount) {
		this.usedCount = usedCount;
	}
	
	/**
	 * @return String.
	 */
	@Override
	public String toString(){
		StringBuffer conn = new StringBuffer(200);
		
		conn.append("[<DBConnnect>Status=");
		if(connStatus == CONN_STATUS_FREE){
			conn.append("Free");
		}else if(connStatus == CONN_STATUS_USED){
			conn.append("Used");
		}else if (connStatus == CONN_STATUS_NONE){
			conn.append("None");
		}else{
			// Any status value other than the three constants prints as "Unkown".
			conn.append("Unkown");
		}
		
		conn.append(";Index=");
		conn.append(connIndex);
		conn.append(";UserCount=");		
		conn.append(usedCount);
		conn.append(";CreateTime=");
		conn.append(DateUtil.getFullDateTime(createTime.getTime()));
		conn.append(";LastUserTime=");
		conn.append(DateUtil.getFullDateTime(lastUsedTime.getTime()));
		conn.append(";CurrentStartTime=");
		conn.append(DateUtil.getFullDateTime(currentStartTime.getTime()));
		conn.append("]");
		
		return conn.toString();
	}

}
