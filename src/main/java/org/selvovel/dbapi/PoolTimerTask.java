/*
 * Checks the database connection pools on each run of a Timer that holds this task. All pools sit
 * in the static StaticDBConnPool.dcpDBConnPool vector, and the task reads and writes that vector's
 * pools and the three static flags there. It recounts created and in-use connections per pool. It
 * destroys idle connections that are too old, idle too long or used too many times, and destroys
 * an in-use connection that has run past its timeout. It then creates connections in empty slots
 * until each pool is back at its minimum. Once blnTimerStop is set, the next run cancels this task
 * and its Timer instead of checking.
 */
package org.selvovel.dbapi;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;
import org.selvovel.framework.base.LogInvoker;

/**
 * <p>数据库连接池超时检查计数器</p>
 * 
 */
class PoolTimerTask extends TimerTask {
	/**
	 * Destroyed and newly created connections are reported here at warn level, each with the pool
	 * index, the pool name and the slot index.
	 */
	private static final Logger logger = LogInvoker
			.getDBLogger(PoolTimerTask.class);

	/**
	 * The Timer that schedules this task. run cancels it once the stop flag is set, so it must be
	 * non-null by then.
	 */
	Timer tmrTimer = null;

	/**
	 * <p>获取定时器对象</p>
	 * @return 该计时器对象
	 *
	 */
	Timer getTmrTimer() {
		return tmrTimer;
	}

	/**
	 * <p>设置定时器对象</p>
	 * @param tmrTimer 待设置的计时器对象
	 *
	 */
	void setTmrTimer(Timer tmrTimer) {
		this.tmrTimer = tmrTimer;
	}

	/**
	 * <p>计数器的构造器</p>
	 * @param tmrPara 计数器对象
	 *
	 */
	PoolTimerTask(Timer tmrPara) {
		this.tmrTimer = tmrPara;
	}

	/**
	 * <p>检查数据库连接池中的连接是否有效，循环执行</p>
	 * 
	 */
	public void run() {

		// The stop flag is read once at the start. When it is already set, no check runs in this
		// pass.
		if (!StaticDBConnPool.blnTimerStop) {

			/*
			 * 进行各项检查
			 */
			checkConnCount();
			// checkConnCount runs first because it can set blnTimerStop when the pool vector is
			// null or empty. Each later check tests the flag again, so none of them walks a
			// missing vector.
			checkUsedCount();
			checkOutUsedTime();
			checkOutFreeTime();
			checkTimeOut();
			checkOutUsedCount();
			// Runs last and uses the connCount stored by checkConnCount at the start of this same
			// pass.
			checkOutMinConn();

		} else {
			// Cancelling the Timer as well discards its other scheduled tasks and lets its thread
			// end, so the pool is no longer checked.
			cancel();
			tmrTimer.cancel();
		}
		return;
	}

	/**
	 * <p>检查当前连接池中可以使用的连接数</p>
	 * 
	 */
	private synchronized void checkConnCount() {

		// No pools at all is treated like a failure. The timer is stopped and both init flags are
		// cleared.
		if (StaticDBConnPool.dcpDBConnPool != null
				&& StaticDBConnPool.dcpDBConnPool.size() != 0) {

			// CONN_STATUS_NONE marks an empty slot (checkOutMinConn fills such slots), so every created
			// connection counts, idle or in use.
			for (int n = 0; n < StaticDBConnPool.dcpDBConnPool.size(); n++) {
				int intConnCount = 0;
				// Each pool must hold at least getMaxConn() entries in getDbConnections(), and
				// each entry must be non-null. Every loop in this class indexes slots 0 to
				// maxConn-1.
				for (int i = 0; i < StaticDBConnPool.dcpDBConnPool.get(n).getMaxConn(); i++) {
					if (StaticDBConnPool.dcpDBConnPool.get(n).getDbConnections()[i].getConnStatus() != DBConnection.CONN_STATUS_NONE) {
						intConnCount++;
					}
				}
				StaticDBConnPool.dcpDBConnPool.get(n).setConnCount(intConnCount);
			}
		} else {
			StaticDBConnPool.blnTimerStop = true;
			StaticDBConnPool.blnStartInit = false;
			StaticDBConnPool.blnInitSuccess = false;
		}
		return;
	}

	/**
	 * <p>检查当前连接池中正在使用的连接数</p>
	 * 
	 */
	private synchronized void checkUsedCount() {

		if (!StaticDBConnPool.blnTimerStop) {

			for (int n = 0; n < StaticDBConnPool.dcpDBConnPool.size(); n++) {
				int intUsedCount = 0;
				for (int i = 0; i < StaticDBConnPool.dcpDBConnPool.get(n).getMaxConn(); i++) {

					// Example: five slots holding 2 USED, 1 FREE and 2 NONE give usedCount 2,
					// while checkConnCount gives connCount 3.
					if (StaticDBConnPool.dcpDBConnPool.get(n).getDbConnections()[i].getConnStatus() == DBConnection.CONN_STATUS_USED) {
						intUsedCount++;
					}
				}

				StaticDBConnPool.dcpDBConnPool.get(n).setUsedCount(intUsedCount);
			}
		}
		return;
	}

	/**
	 * <p>检查当前连接池中某条连接的生存时间,如已经属于过期连接,则销毁该连接</p>
	 * 
	 */
	private synchronized void checkOutUsedTime() {

		if (!StaticDBConnPool.blnTimerStop) {
			// One timestamp is taken per pass, so every connection in every pool is measured
			// against the same instant.
			long lngNowTime = System.currentTimeMillis();
			for (int n = 0; n < StaticDBConnPool.dcpDBConnPool.size(); n++) {
				long lngMaxTime = StaticDBConnPool.dcpDBConnPool.get(n).getMaxUsedTime();
				for (int i = 0; i < StaticDBConnPool.dcpDBConnPool.get(n).getMaxConn(); i++) {
					// Age counts from creation, but only idle connections (CONN_STATUS_FREE) are
					// destroyed. An in-use connection past its age waits until it is released. For
					// example, maxUsedTime 3600000 destroys an idle connection created exactly
					// 3600000 ms ago, because the test is >=.
					long lngUsedTime = lngNowTime
							- StaticDBConnPool.dcpDBConnPool.get(n).getDbConnections()[i]
									.getCreateTime().getTimeInMillis();

					if (StaticDBConnPool.dcpDBConnPool.get(n).getDbConnections()[i].getConnStatus() == DBConnection.CONN_STATUS_FREE
							&& lngUsedTime >= lngMaxTime) {
						StaticDBConnPool.dcpDBConnPool.get(n).destroyConnection(i);
						logger
								.warn("DBPOOL["
										+ n
										+ "]:"
										+ StaticDBConnPool.dcpDBConnPool.get(n).getPoolName()
										+ ",Connection[" + i
										+ "] out of UsedTime");
					}
				}
			}
		}
		return;
	}

	/**
	 * <p>检查当前连接池中某条连接的空闲时间,如已经属于过期连接,则销毁该连接</p>
	 * 
	 */
	private synchronized void checkOutFreeTime() {
		if (!StaticDBConnPool.blnTimerStop) {

			long lngNowTime = System.currentTimeMillis();

			for (int n = 0; n < StaticDBConnPool.dcpDBConnPool.size(); n++) {
				// 得到最大空闲时间
				long lngMaxTime = StaticDBConnPool.dcpDBConnPool.get(n).getMaxFreeTime();
				for (int i = 0; i < StaticDBConnPool.dcpDBConnPool.get(n).getMaxConn(); i++) {

					// Idle time counts from the last use. With maxFreeTime 600000, a FREE
					// connection last used 700000 ms ago is destroyed. A USED connection is
					// skipped whatever its idle time.
					long lngFreeTime = lngNowTime
							- StaticDBConnPool.dcpDBConnPool.get(n).getDbConnections()[i]
									.getLastUsedTime().getTimeInMillis();

					if (StaticDBConnPool.dcpDBConnPool.get(n).getDbConnections()[i].getConnStatus() == DBConnection.CONN_STATUS_FREE
							&& lngFreeTime >= lngMaxTime) {
						StaticDBConnPool.dcpDBConnPool.get(n).destroyConnection(i);
						logger
								.warn("DBPOOL["
										+ n
										+ "]:"
										+ StaticDBConnPool.dcpDBConnPool.get(n).getPoolName()
										+ ",Connection[" + i
										+ "] out of FreeTime");
					}
				}
			}
		}

		return;
	}

	/**
	 * <p>检查当前某条连接的使用时间是否已经超时</p>
	 * 
	 */
	private synchronized void checkTimeOut() {

		if (!StaticDBConnPool.blnTimerStop) {

			// A timeout is treated as a pool failure, unlike the other limits. The connection is
			// destroyed and all three flags are reset, so the remaining checks in this pass are
			// skipped and the next run cancels the timer.
			long lngNowTime = System.currentTimeMillis();

			for (int n = 0; n < StaticDBConnPool.dcpDBConnPool.size(); n++) {
				// 取得该数据库连接池的超时时间
				long lngTimeOut = StaticDBConnPool.dcpDBConnPool.get(n).getTimeOut();
				for (int i = 0; i < StaticDBConnPool.dcpDBConnPool.get(n).getMaxConn(); i++) {

					// Only in-use connections (CONN_STATUS_USED) are timed. The time runs from the start
					// of the current use against getTimeOut().
					long lngTime = lngNowTime
							- StaticDBConnPool.dcpDBConnPool.get(n).getDbConnections()[i]
									.getCurrentStartTime().getTimeInMillis();

					// Example: with timeOut 30000, a connection whose current use began 31000 ms
					// ago is destroyed. The loop does not break, so every timed-out connection in
					// the pass is destroyed and logged.
					if (StaticDBConnPool.dcpDBConnPool.get(n).getDbConnections()[i].getConnStatus() == DBConnection.CONN_STATUS_USED
							&& lngTime >= lngTimeOut) {

						StaticDBConnPool.dcpDBConnPool.get(n).destroyConnection(i);
						StaticDBConnPool.blnTimerStop = true;
						StaticDBConnPool.blnStartInit = false;
						StaticDBConnPool.blnInitSuccess = false;
						logger.warn("DBPOOL["
								+ n
								+ "]:"
								+ StaticDBConnPool.dcpDBConnPool.get(n).getPoolName()
								+ ",Connection[" + i
								+ "] timeout,DBPool re-init");
					}
				}
			}
		}
		return;
	}

	/**
	 * <p>检查当前连接池中某条连接的使用次数,超过最大使用次数则销毁该连接</p>
	 * 
	 */
	private synchronized void checkOutUsedCount() {
		if (!StaticDBConnPool.blnTimerStop) {
			for (int n = 0; n < StaticDBConnPool.dcpDBConnPool.size(); n++) {
				int intMaxCount = StaticDBConnPool.dcpDBConnPool.get(n).getMaxUsedCount();
				for (int i = 0; i < StaticDBConnPool.dcpDBConnPool.get(n).getMaxConn(); i++) {

					// Example: with maxUsedCount 100, a FREE connection whose usedCount has
					// reached 100 is destroyed, because the test is >=. A USED connection over the
					// limit waits until it is free.
					int intUsedCount = StaticDBConnPool.dcpDBConnPool.get(n).getDbConnections()[i].getUsedCount();
					if (StaticDBConnPool.dcpDBConnPool.get(n).getDbConnections()[i].getConnStatus() == DBConnection.CONN_STATUS_FREE
							&& intUsedCount >= intMaxCount) {

						StaticDBConnPool.dcpDBConnPool.get(n).destroyConnection(i);
						logger.warn("DBPOOL["
								+ n
								+ "]:"
								+ StaticDBConnPool.dcpDBConnPool.get(n).getPoolName()
								+ ",Connection[" + i
								+ "] out of maxusedcount");
					}

				}

			}

		}

		return;

	}

	/**
	 * <p>检查当前连接池的连接数是否少于最小连接数,不足时创建新连接</p>
	 * 
	 */
	private synchronized void checkOutMinConn() {
		if (!StaticDBConnPool.blnTimerStop) {
			for (int n = 0; n < StaticDBConnPool.dcpDBConnPool.size(); n++) {
				int intMinConn = StaticDBConnPool.dcpDBConnPool.get(n).getMinConn();
				int intConnCount = StaticDBConnPool.dcpDBConnPool.get(n).getConnCount();

				// Example: minConn 5 and connCount 3 give intNewCount 2. The scan then fills the
				// first two NONE slots in index order.
				if (intConnCount < intMinConn) {
					int intNewCount = intMinConn - intConnCount;
					int intCreatedCount = 0;

					for (int i = 0; i < StaticDBConnPool.dcpDBConnPool.get(n).getMaxConn(); i++) {
						if (StaticDBConnPool.dcpDBConnPool.get(n).getDbConnections()[i].getConnStatus() == DBConnection.CONN_STATUS_NONE) {
							StaticDBConnPool.dcpDBConnPool.get(n).createConnection(i);
							intCreatedCount++;
						}
						// The target is tested after each slot. If fewer NONE slots exist than
						// needed, the scan ends at maxConn having created fewer. The log still
						// reports intNewCount.
						if (intCreatedCount >= intNewCount) {
							break;
						}
					}

					logger
							.warn("DBPOOL["
									+ n
									+ "]:"
									+ StaticDBConnPool.dcpDBConnPool.get(n).getPoolName()
									+ ",Connection less than minconn, Create Connection["
									+ intNewCount + "]");

				}
			}
		}
		return;
	}

}
