/*
 * Holds the application-wide state shared through static fields: the database pool alias, the
 * session manager and the two tables of servlet names exempt from the login and access checks.
 * init runs once per isInit cycle, reading the pool alias from config/jwdf.xml under the classpath
 * root, then loading the RequestFilter rows, then creating the SessionManager. The session helpers
 * read and write a per-session map found through the request's cookie, so init must run before
 * they are called.
 */
package org.selvovel.framework.console;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.selvovel.dbapi.DatabaseAPI;
import org.selvovel.framework.base.LogInvoker;
import org.selvovel.framework.db.RequestFilter;

public class Console {

	// LOGGER
	private static Logger logger;

	// 会话管理器
	public static SessionManager session_manager;
	
	// 无需登录即可访问的Servlet
	public static Hashtable<String, String> filterLogin;
	
	// 无需权限检查的Servlet
	public static Hashtable<String, String> filterAccess;

	// 数据库连接池
	public static String db_pool = "JWDF";

	// 系统是否初始化
	public static boolean isInit = false;

	public static void init() {
		if (!isInit) {

			// Set before the work starts, so a repeat call returns at once even if the steps below
			// fail.
			isInit = true;
			
			logger = LogInvoker.getErrorLogger(Console.class);
			
			// 读取连接池配置
			String configFile = Console.class.getResource("/")
					+ "config/jwdf.xml";
			String os = System.getProperty("os.name");
			System.out.println("OS:"+os);
			if (os.startsWith("Windows")) {
				// The classpath URL string is cut to a file path: "file:/C:/app/" becomes
				// "C:/app/" on Windows, and "file:/opt/app/" becomes "/opt/app/" elsewhere.
				configFile = configFile.replace("file:/", "");
			} else {
				configFile = configFile.replace("file:", "");
			}
			// The URL escapes a space as %20; a "+" stands for itself in a file path.
			try {
				configFile = URLDecoder.decode(configFile.replace("+", "%2B"), "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			File f = new File(configFile);
			if (f.exists()) {
				try {
					SAXReader reader = new SAXReader();
					Document doc = reader.read(f);
					Element root = doc.getRootElement();
					Element element;
					for (Iterator<Element> i = root.elementIterator(); i.hasNext();) {
						element = i.next();
						if (element.getName().equals("dbpool")) {
							// Each top-level dbpool element overwrites the alias, so the last one
							// wins; a missing or unreadable file keeps the default "JWDF".
							db_pool = element.elementText("alias");
						}
					}
				} catch (Exception e) {
					logger.error("read<jwdf.xml> error:" + e.toString());
				}
			} else {
				logger.error("config file<" + configFile + "> is not find!");
			}
			
			RequestFilter filter = new RequestFilter();
			
			RequestFilter[] login = filter.getFilter("login");
			filterLogin = new Hashtable<String, String>();
			filterAccess = new Hashtable<String, String>();
			for(int i = 0; i < login.length; i++){
				// Keys are the FilterContent values, so duplicate rows collapse into one entry;
				// the stored values are empty and only key presence is checked.
				filterLogin.put(login[i].getValue("FilterContent"), "");
			}
			
			RequestFilter[] access = filter.getFilter("access");
			for(int j = 0; j < access.length; j++){
				filterAccess.put(access[j].getValue("FilterContent"), "");
			}
			
			// 初始化SessionManager
			session_manager = new SessionManager();

		}
	}

	public static Object getSessionValue(HttpServletRequest httpRequest,
			String key) {
		String sessionId = session_manager.getSessionId(httpRequest);
		// Null comes back when there is no cookie, the id is unknown or the key is absent.
		SessionData sd = sessionId == null ? null : session_manager.get(sessionId);
		if (sd != null) {
			Hashtable<String, Object> session = sd.getUserDatas();
			return session.get(key);
		} else {
			return null;
		}
	}

	public static void putSessionValue(HttpServletRequest httpRequest,
			String key, Object value) {
		String sessionId = session_manager.getSessionId(httpRequest);
		SessionData sd = sessionId == null ? null : session_manager.get(sessionId);
		if (sd != null) {
			Hashtable<String, Object> session = sd.getUserDatas();
			// Nothing is stored without a live session, and a null value makes Hashtable.put throw
			// NullPointerException.
			session.put(key, value);
		}
	}

	public static void stopDBPool() {
		// Uses the alias current at call time, which is the configured one only after init has
		// read jwdf.xml.
		DatabaseAPI api = new DatabaseAPI(db_pool);
		api.stopDBConnPool();
	}

}
