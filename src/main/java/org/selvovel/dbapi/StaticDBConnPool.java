package org.selvovel.dbapi;

import java.util.Vector;

/**
 * <p>
 * <b>数据库连接池信息</b>
 * </p>
 * <p>
 * 保存所有数据库连接池及其运行状态标志
 * </p>
 * 
 */
final class StaticDBConnPool {
	/* 总连接池名 */
	static Vector<String> poolNames = null;
	
	
	/* 数据库连接池 */
	static Vector<DBConnPoolBase> dcpDBConnPool = null;
	
	/* 定时器停止标志 */
	static boolean blnTimerStop = false;

	/* 连接池初始化标志 */
	static boolean blnStartInit = false;

	/* 连接池初始化状态 */
	static boolean blnInitSuccess = false;
	
	/**
	 * Instances carry no state. All pools and flags are shared statics read and set by
	 * PoolTimerTask.
	 */
	public StaticDBConnPool(){
		
	}
}
