/*
 * Records one logged-in session: its id, user name, login and last request times, and a map of
 * per-session values. Both times start at construction; the filter updates the last request time
 * on each request and the sweeper compares it with the timeout.
 */
package org.selvovel.framework.console;

import java.util.Calendar;
import java.util.Hashtable;

public class SessionData {

	private String SessionId;

	private String UserName;

	private Calendar LoginTime;

	private Calendar LastRequestTime;

	/**
	 * Handed out by reference, so Console.putSessionValue writes straight into this session's map.
	 */
	private Hashtable<String, Object> userDatas = new Hashtable<String, Object>();

	public SessionData(String sessionId, String userName) {
		SessionId = sessionId;
		UserName = userName;
		LoginTime = Calendar.getInstance();
		LastRequestTime = Calendar.getInstance();
	}

	public Hashtable<String, Object> getUserDatas() {
		return userDatas;
	}

	public Calendar getLastRequestTime() {
		return LastRequestTime;
	}

	public void setLastRequestTime(Calendar lastRequestTime) {
		LastRequestTime = lastRequestTime;
	}

	public Calendar getLoginTime() {
		return LoginTime;
	}

	public void setLoginTime(Calendar loginTime) {
		LoginTime = loginTime;
	}

	public String getSessionId() {
		return SessionId;
	}

	public void setSessionId(String sessionId) {
		SessionId = sessionId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}
}
