/*
 * Serves every mapped request by looking up a SystemServlet record named after the servlet path
 * and running the action class that the record names. The class is loaded by reflection, then
 * given the request and response through init before execute. The record's LogOut value decides
 * whether an ActionLog row is written first, with or without the request parameters. A missing
 * record gives 404, and any exception during the run is logged and gives 500.
 */
package org.selvovel.framework.base;

import java.io.IOException;
import java.util.Enumeration;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.selvovel.framework.console.Console;
import org.selvovel.framework.db.ActionLog;
import org.selvovel.framework.db.SystemServlet;
import org.selvovel.util.DateUtil;

public class MainServlet extends HttpServlet implements Servlet {

	private static final long serialVersionUID = 3402406934656738825L;

	// 记录系统运行时状态的LOGGER
	Logger error_logger;

	// 记录操作日志的LOGGER
	Logger action_logger;

	protected void doGet(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		
		doPost(request, response);

	}

	protected void doPost(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		error_logger = LogInvoker.getErrorLogger(MainServlet.class);
		action_logger = LogInvoker.getActionLogger(MainServlet.class);

		// Only the leading slash is cut and case is kept, unlike the filter: "/userAdd.do" gives
		// "userAdd.do".
		String strServletName = request.getServletPath().substring(1);

		SystemServlet ss = new SystemServlet();
		if (ss.getServletByName(strServletName)) {
			try {
				action_logger.info(strServletName + " -> "
						+ ss.getValue("ServletClass"));
				// The class must have a public no-argument constructor and extend AbstractAction,
				// or the cast or newInstance throws and the catch below returns 500.
				AbstractAction sv = (AbstractAction) Class.forName(
						ss.getValue("ServletClass")).newInstance();
				sv.init(request, response);
				// LogOut "1" logs the call without parameters and "2" logs it with them; any other
				// value writes no log row.
				if (ss.getValue("LogOut").equals("1")
						|| ss.getValue("LogOut").equals("2")) {

					String sessionId = Console.session_manager
							.getSessionId(request);
					String strUserName = request.getParameter("UserName");
					if (strUserName == null) {
						strUserName = "";
					}
					if (sessionId != null) {
						if (Console.session_manager.get(sessionId) != null) {
							// A known session's user name overrides the UserName request
							// parameter.
							strUserName = Console.session_manager
									.get(sessionId).getUserName();
						}
					}

					ActionLog log = new ActionLog();
					log.setValue("ServletId", ss.getValue("ServletId"));
					log.setValue("ServletName", ss.getValue("ServletName"));
					log.setValue("OperateName", ss.getValue("OperateName"));
					log.setValue("ExecuteTime", DateUtil.getFullDateTime());
					log.setValue("ExecuteUser", strUserName);
					if (ss.getValue("LogOut").equals("2")) {
						StringBuffer params = new StringBuffer(1024);
						Enumeration<String> names = request.getParameterNames();
						while (names.hasMoreElements()) {
							String name = names.nextElement();
							if (!name.equals("randomid")) {
								params.append(name);
								params.append("=[");
								String value = request.getParameter(name);
								if (value != null && value.length() > 1024) {
									// A value over 1024 characters is logged as its first 10
									// characters plus "...", so "a=[short];" stays whole and a
									// 2000-character value becomes 13 characters.
									value = value.substring(0, 10) + "...";
								}
								params.append(value);
								params.append("];");
							}
						}
						log.setValue("Params", params.toString());
					} else {
						log.setValue("Params", "");
					}
					log.setValue("Remark", "");
					log.insert();
				}
				sv.execute(request, response);
			} catch (Exception e) {
				error_logger.error(e.toString());
				// A failure in the log insert also lands here, and execute is then never reached.
				response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			}
		} else {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		}

	}
}
