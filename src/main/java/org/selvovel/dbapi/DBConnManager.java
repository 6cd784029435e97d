/*
 * Reads an XML configuration file whose root's child elements each describe one database
 * connection pool, and builds a DBConnPoolBase for each. Pools that open without error are
 * recorded in the shared StaticDBConnPool vectors. init guards repeated start-up with the static
 * flags blnInitSuccess and blnStartInit: a later caller returns at once after a finished run, or
 * polls for up to three seconds while another run is in progress. After all pools are built, a
 * Timer runs a PoolTimerTask. stopDBConnPool clears both flags and closes every pool's
 * connections, so a later init rebuilds everything.
 */
package org.selvovel.dbapi;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Timer;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.selvovel.framework.base.LogInvoker;

/**
 *  负责初始化数据库连接池
 */
class DBConnManager {

	private static final Logger logger = LogInvoker.getDBLogger(DBConnManager.class);
	
	/**
	 * Set by init to the task scheduled on the monitoring timer; each successful init replaces it.
	 */
	private PoolTimerTask pttTimerTask;
	
	/**
	 * Last error text from loading the config or creating a pool. A later success never clears it,
	 * so after several pools it may describe an earlier one.
	 */
	private String strErrorInfo = "";

	// The Getter/Setter Methods 
	PoolTimerTask getPttTimerTask() {
		return pttTimerTask;
	}

	void setPttTimerTask(PoolTimerTask pttTimerTask) {
		this.pttTimerTask = pttTimerTask;
	}
	
	String getStrErrorInfo() {
		return strErrorInfo;
	}

	void setStrErrorInfo(String strErrorInfo) {
		this.strErrorInfo = strErrorInfo;
	}
	
	/**
	 * Returns the same field as getStrErrorInfo.
	 */
	String getErrorInfo() {
		return strErrorInfo;
	}

	/**
	 * initDBConnPool - 从配置文件加载一个数据库连接池
	 * @param poolElement -配置文件指针
	 */
	private void initDBConnPool(Element poolElement) {

		//取所有的参数
		String name 			= poolElement.getName();
		// dom4j's elementText returns null for an absent child element, and the checks below rely
		// on that.
		String poolName 		= poolElement.elementText("PoolName");
		String url 				= poolElement.elementText("URL");
		String userName 		= poolElement.elementText("User");
		String password 		= poolElement.elementText("Password");
		String maxConn 			= poolElement.elementText("MaxConn");
		String minConn 			= poolElement.elementText("MinConn");
		String maxUsedCount 	= poolElement.elementText("MaxUsedCount");
		String maxUsedTime 		= poolElement.elementText("MaxUsedTime");
		String maxFreeTime 		= poolElement.elementText("MaxFreeTime");
		String retryCount 		= poolElement.elementText("RetryCount");
		String retryDelay 		= poolElement.elementText("RetryDelay");
		String dbDrivers 		= poolElement.elementText("Drivers");
		String timeOut 			= poolElement.elementText("TimeOut");
		
		// Only these four are required, and only null is tested, so an empty element passes. A
		// failing pool is logged and skipped, and poolName in the log may be null.
		if (userName == null || password == null || url == null 
			|| dbDrivers == null) {
			
			strErrorInfo = "no enough paras(User,Password,URL,Drivers)";
			logger.error(new StringBuilder("[").append(poolName)
					.append("]Init failed:").append(strErrorInfo).toString());
			return;
		}

		//对于允许缺省的参数采用缺省的条件
		if (maxConn == null||maxConn.equals("")) maxConn = "10";
		// Each default applies to a missing or empty element; with none given, the pool gets 10
		// slots, of which createPool opens the first 5.
		if (minConn == null||minConn.equals("")) minConn = "5";
		if (maxUsedCount == null||maxUsedCount.equals("")) maxUsedCount = "100";
		// Times are in milliseconds: getConnection compares them with a connection's age, so
		// 6000000 means 100 minutes.
		if (maxUsedTime == null||maxUsedTime.equals("")) maxUsedTime = "6000000";
		if (maxFreeTime == null||maxFreeTime.equals("")) maxFreeTime = "6000000";
		
		if (retryCount == null||retryCount.equals("")) retryCount = "3";
		if (retryDelay == null||retryDelay.equals("")) retryDelay = "200";
		if (timeOut == null||timeOut.equals("")) timeOut = "60000";			// 1分钟
		// The pool falls back to the element's tag name.
		if (poolName == null||poolName.equals("")) poolName = name;
				
		DBConnPoolBase dbPool = new DBConnPoolBase();
		//设置初始的参数到DBConnPool
		dbPool.setPoolName(poolName);
		dbPool.setUrl(url);
		dbPool.setUserName(userName);
		dbPool.setPassword(password);
		// Non-numeric text makes Integer.parseInt throw NumberFormatException. This ends the whole
		// of init in its catch block, so no timer is started.
		dbPool.setMaxConn(Integer.parseInt(maxConn));
		dbPool.setMinConn(Integer.parseInt(minConn));
		dbPool.setMaxUsedCount(Integer.parseInt(maxUsedCount));
		dbPool.setMaxUsedTime(Integer.parseInt(maxUsedTime));
		dbPool.setMaxFreeTime(Integer.parseInt(maxFreeTime));
		
		dbPool.setRetryCount(Integer.parseInt(retryCount));
		dbPool.setRetryDelay(Integer.parseInt(retryDelay));
		dbPool.setDbDrivers(dbDrivers);
		dbPool.setTimeOut(Integer.parseInt(timeOut));
		//创建连接
		dbPool.createPool();
		
		//检查是否创建成功
		if(!dbPool.getConnError().equals("")){
			// connError is set by any failed driver load or any failed opening among the first
			// minConn connections, so one such failure drops the whole pool.
			logger.error(new StringBuilder("[").append(poolName)
					.append("]Create error:").append(dbPool.getConnError()).toString());
			strErrorInfo = dbPool.getConnError();
			// The pool is dropped, so the connections it did open are closed here.
			dbPool.closeAllConnection();
		}else{
			logger.info(new StringBuilder("[").append(poolName)
					.append("]Create Success").toString());
			//加入到Vector
			StaticDBConnPool.dcpDBConnPool.add(dbPool);
			// The tag name is stored, not PoolName. Both vectors grow together, so index n in each
			// refers to the same pool.
			StaticDBConnPool.poolNames.add(name);
		}
	}
	
	/*================================================
	 *  constructor
	 */
	private String configFile;

	/**
	 * Creates a new DBConnManager.
	 */
	public DBConnManager() {
		// The result is a file: URL string of the class path root plus the relative config path;
		// its prefix is stripped below.
		configFile = DBConnManager.class.getResource("/") + "config/dbconfig.xml";
		// 修复Java对Windows下文件解析问题
		String os = System.getProperty("os.name");
		// On Windows, file:/C:/app/ becomes C:/app/. Elsewhere, file:/opt/app/ becomes /opt/app/,
		// keeping the leading slash.
		if (os.startsWith("Windows"))
			configFile = configFile.replace("file:/", "");
		else
			configFile = configFile.replace("file:", "");
		// The URL escapes a space as %20; a "+" stands for itself in a file path.
		try {
			// UTF-8 is a charset every Java platform must support, so the empty catch is not
			// reached.
			configFile = URLDecoder.decode(configFile.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
	}

	public DBConnManager(String filePath) {
		// The given path is used as is, with no URL decoding.
		configFile = filePath;
	}
	
	
	/*================================================
	 * function:init
	 * 初始化数据库连接池
	 */
	boolean init() {
		logger.info("Init DBPool");
		
		// A finished init makes later calls return true without rereading the file.
		if (StaticDBConnPool.blnInitSuccess) { return true; }
		if (StaticDBConnPool.blnStartInit) {
			//如果有别的线程初始化则等待最多3秒
			boolean res = false;
			// Thirty polls of 100 ms each give the three-second wait. The caller gets false if the
			// other run fails or takes longer, and never reads the config itself.
			for( int i=0; i<30; i++){
				try {
					Thread.sleep(100);//休息0.1s
				} catch (InterruptedException e) {
				}
				if (StaticDBConnPool.blnInitSuccess) { res = true; break; }			
			}
			return res;
		}

		// Set before reading, so callers arriving meanwhile take the waiting branch above.
		StaticDBConnPool.blnStartInit = true;
		// 装入配置信息
		File f = new File(configFile);
		if (f.exists()) {
			try {

				// 读入配置文件
				SAXReader reader = new SAXReader();
				Document doc = reader.read(f);
				Element root = doc.getRootElement();
				//创建所有数据库连接池
				StaticDBConnPool.dcpDBConnPool = new Vector<DBConnPoolBase>();
				StaticDBConnPool.poolNames = new Vector<String>();
				//逐个初始化数据库连接池
				Iterator<Element> i = root.elementIterator();
				while( i.hasNext() ){
					Element poolElement = i.next();
					this.initDBConnPool(poolElement);
				}	
				// 定时检查数据库连接池的监控线程
				Timer tmrTimer = new Timer();
				pttTimerTask = new PoolTimerTask(tmrTimer);
				// Runs once at once, then every 10 000 ms on the timer's own thread. A stop or a
				// timeout left the stop flag set, which would cancel this timer at its first run.
				StaticDBConnPool.blnTimerStop = false;
				tmrTimer.schedule(pttTimerTask, 0, 10000);
				StaticDBConnPool.blnInitSuccess = true;			
				StaticDBConnPool.blnStartInit = false;			
				return true;

			} catch (Exception e) {
				// This catches parse errors and exceptions thrown out of initDBConnPool. Pools
				// added before the failure stay in the new vectors.
				logger.error(new StringBuilder("Parse DBPool Config File Failed:")
						.append(e.toString()).toString());
				strErrorInfo = e.toString();
				StaticDBConnPool.blnStartInit = false;			
				StaticDBConnPool.blnInitSuccess = false;			
				return false;
			}
		} else {
			logger.error(new StringBuilder("DBPool Config File No Exist[")
					.append(configFile).append("]").toString());
			strErrorInfo = "File No Exist!";
			StaticDBConnPool.blnStartInit = false;			
			StaticDBConnPool.blnInitSuccess = false;			
			return false;
		}
	}
	
	/*================================================
	 * Public function:stopDBConnPool
	 * 关闭数据库连接池
	 */
	public void stopDBConnPool() {
		// Clearing both init flags lets a later init reread the config.
		StaticDBConnPool.blnTimerStop = true;
		StaticDBConnPool.blnStartInit = false;			
		StaticDBConnPool.blnInitSuccess = false;			
		//关闭所有连接池
		for (int n = 0; n < StaticDBConnPool.dcpDBConnPool.size(); n++) {
			// Closed pools stay in the vector with every slot in the none state.
			StaticDBConnPool.dcpDBConnPool.get(n).closeAllConnection();
		}
		logger.info("Stop DBPool");
	}

}
