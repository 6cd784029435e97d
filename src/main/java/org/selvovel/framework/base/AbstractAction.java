/*
 * Request handlers extend this: init finds the caller's session through the shared
 * Console.session_manager and keeps that session's user-data table in session, and each subclass
 * writes execute to handle the request with it.
 */
package org.selvovel.framework.base;

import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.selvovel.framework.console.Console;
import org.selvovel.framework.console.SessionData;

/**
 * Base of every action that MainServlet runs: init is called first, then execute.
 */
public abstract class AbstractAction implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 当前会话的用户数据，没有会话时为null */
	protected Hashtable<String, Object> session;

	public void init(HttpServletRequest request, HttpServletResponse response) {
		String sessionId = Console.session_manager.getSessionId(request);
		SessionData sd = sessionId == null ? null : Console.session_manager.get(sessionId);
		// session stays null when the request has no session id or the manager holds no data for
		// it, so subclasses must check for null before reading it.
		session = sd == null ? null : sd.getUserDatas();
	}

	public abstract void execute(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException;
}
