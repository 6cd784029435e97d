/*
 * Keeps the live sessions in a table keyed by session id, reads the id from the BSFSESSIONID
 * cookie and creates new unique ids. A daemon thread started by the constructor wakes every minute
 * and drops sessions idle for more than thirty minutes. stop interrupts that thread, which ends
 * its loop.
 */
package org.selvovel.framework.console;

import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.selvovel.framework.base.LogInvoker;
import org.selvovel.util.RandomStrg;

public class SessionManager implements Runnable {

	// LOGGER
	Logger logger = LogInvoker.getSystemLogger(SessionManager.class);

	private static final int SLEEP_TIME = 60000;

	private static final int SESSION_TIMEOUT = 1800000;

	private Hashtable<String, SessionData> sessions = new Hashtable<String, SessionData>();

	private Thread sweeper;

	public SessionManager() {
		sweeper = new Thread(this);
		// As a daemon, the sweeper does not keep the JVM running on its own.
		sweeper.setDaemon(true);
		sweeper.start();
	}

	/**
	 * Ends the thread that expires idle sessions.
	 */
	public void stop() {
		sweeper.interrupt();
	}

	public void put(String key, SessionData value) throws IOException {
		sessions.put(key, value);
		logger.debug("Session Add New Object:[" + maskKey(key) + "]");
	}

	public SessionData get(String key) {
		return sessions.get(key);
	}

	public void remove(String key) {
		sessions.remove(key);
	}

	public String generateSessionId() {

		RandomStrg rs = new RandomStrg();
		rs.setCharset("a-zA-Z0-9");
		rs.setLength(15);

		String sessionId = null;
		boolean done = false;
		// Retries until the id is not already a key; the id is not reserved, so it stays free
		// until put is called with it.
		while (!done) {
			try {
				rs.generateRandomObject();
			} catch (Exception e) {
			}
			sessionId = rs.getRandom();
			if (sessions.get(sessionId) == null) {
				done = true;
			}
		}
		return sessionId;
	}

	public String getSessionId(HttpServletRequest httpRequest) {
		Cookie[] cs = httpRequest.getCookies();
		if (cs != null) {
			for (int i = 0; i < cs.length; i++) {
				// The first cookie with that name wins; no cookies at all, or none with that name,
				// gives null.
				if (cs[i].getName().equals("BSFSESSIONID")) {
					return cs[i].getValue();
				}
			}
			return null;
		} else {
			return null;
		}
	}

	public void run() {
		while (true) {
			try {
				logger.debug("SessionManager Working!");
				Thread.sleep(SLEEP_TIME);

				Object key;
				SessionData sd;
				String userName;
				Enumeration keys = sessions.keys();
				while (keys.hasMoreElements()) {
					key = keys.nextElement();
					sd = sessions.get(key);
					userName = sd.getUserName();
					// The session is dropped only when idle for more than 1,800,000 ms; with a
					// one-minute sweep it can stay up to about 31 idle minutes.
					if (Calendar.getInstance().getTimeInMillis()
							- sd.getLastRequestTime().getTimeInMillis() > SESSION_TIMEOUT) {
						// Hashtable's key Enumeration is not fail-fast, so removing during the
						// scan does not throw.
						sessions.remove(key);
						logger.debug("User[" + userName + "<" + key
								+ ">] Session Timeout!");
					}
				}
			} catch (InterruptedException e) {
				// An interrupt during sleep ends the thread; an interrupt during the scan leaves
				// the flag set, so the next sleep throws at once, while any other exception is
				// swallowed and sweeping goes on.
				return;
			} catch (Exception e) {
			}
		}
	}

	// 日志中只保留会话号的前几位
	private static String maskKey(String key) {
		if (key == null) {
			return null;
		}
		if (key.length() <= 4) {
			return "...";
		}
		return key.substring(0, 4) + "...";
	}
}
