/*
 * Guards every request by its session cookie before the servlet chain runs. On the first request
 * it starts Console, then reads the session id from the cookie and looks it up in
 * Console.session_manager. A request with no cookie gets a fresh id cookie and is sent to
 * login.jsp. For a known session the user name is taken, the idle timer is reset, and the user's
 * ActionTime row is updated. The servlet name is then checked against Console.filterLogin,
 * Console.filterAccess and ServletAccess to pass the request on or answer with a timeout or access
 * result.
 */
package org.selvovel.framework.base;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.selvovel.framework.console.Console;
import org.selvovel.framework.db.ServletAccess;
import org.selvovel.framework.db.SystemUser;
import org.selvovel.util.DateUtil;

public class FilterServlet implements Filter {

	/**
	 * Reassigned at the start of every doFilter call, and held by the one filter instance that
	 * serves all requests.
	 */
	Logger logger;
	private FilterConfig config = null;

	public FilterConfig getConfig() {
		return config;
	}

	public void init(FilterConfig config) throws ServletException {
		this.config = config;
	}

	public void destroy() {
		this.config = null;
		// The session sweep stops with the application; the next request's Console.init starts
		// a new one.
		if (Console.session_manager != null) {
			Console.session_manager.stop();
		}
		Console.isInit = false;
	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {

		logger = LogInvoker.getRequestLogger(FilterServlet.class);
		// Console is started lazily on the first request, and again after destroy has reset
		// isInit.
		if (!Console.isInit) {
			Console.init();
		}

		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		String strServletName = "";
		String sessionId = Console.session_manager.getSessionId(httpRequest);
		String strUserName = "";
		// 取得当前请求的servlet
		String strServletPath = httpRequest.getServletPath();
		// Lowercasing first means table lookups use lowercase names: "/Admin/UserList.do" gives
		// strServletName "userlist.do".
		strServletPath = strServletPath.toLowerCase();
		strServletName = strServletPath
				.substring(strServletPath.lastIndexOf("/") + 1);

		// 判断session是否存在
		if (sessionId != null) {
			// 如存在：取得用户名，更新时间戳
			if (Console.session_manager.get(sessionId) != null) {
				// A cookie whose id is not in the session table leaves strUserName empty, so the
				// request is handled below as timed out.
				strUserName = Console.session_manager.get(sessionId)
						.getUserName();
				Console.session_manager.get(sessionId)
						.setLastRequestTime(Calendar.getInstance());

				// 同时，更新用户表中的更新时间
				SystemUser su = new SystemUser();
				if (su.getInfo(strUserName)) {
					su.setValue("ActionTime", DateUtil.getFullDateTime());
					su.update();
				}
			}
		} else {
			// 如不存在：返回login.jsp
			Cookie cookie = new Cookie("BSFSESSIONID", Console.session_manager
					.generateSessionId());
			// A max age of -1 keeps the cookie only until the browser closes; the return below
			// means no servlet runs for a cookieless request.
			cookie.setMaxAge(-1);
			httpResponse.addCookie(cookie);
			httpResponse.sendRedirect("login.jsp");
			return;
		}

		logger.info(request.getRemoteAddr() + "[" + strUserName + "<"
				+ maskSessionId(sessionId) + ">" + "]: " + strServletPath);

		// Names listed as needing no login skip both the login and the access checks.
		if (Console.filterLogin.containsKey(strServletName)) {
			chain.doFilter(request, response);
		} else {
			if (!strUserName.equals("")) {
				// Only paths containing ".do" get the permission check; any other path passes for
				// a logged-in user.
				if (strServletPath.indexOf(".do") != -1) {
					if (Console.filterAccess.containsKey(strServletName)) {
						chain.doFilter(request, response);
					} else {
						/********************** 判断用户是否具有权限 **********************/
						ServletAccess sa = new ServletAccess();
						if (sa.checkAccess(strUserName, strServletName)) {
							chain.doFilter(request, response);
						} else {
							// A denied ".do" request gets the XML access result in place of the
							// servlet's output.
							String strXML = XMLResult.getAccessResult();
							response.setContentType("text/xml;charset=gb2312");
							PrintWriter out = response.getWriter();
							out.print(strXML);
						}
					}
				} else {
					chain.doFilter(request, response);
				}
			} else {
				// 服务请求
				if (strServletPath.indexOf(".do") != -1) {
					String strXML = XMLResult.getTimeoutResult();
					response.setContentType("text/xml;charset=gb2312");
					PrintWriter out = response.getWriter();
					out.print(strXML);
				} else {
					String requestURL = httpRequest.getRequestURL().toString();
					// The context root is the URL up to the servlet path: a URL ending in
					// "/app/page.jsp" with servlet path "/page.jsp" gives a root ending in "/app".
					String root = requestURL.substring(0, requestURL
							.indexOf(httpRequest.getServletPath()));
					httpResponse
							.sendRedirect(root + "/error/timeout.jsp");
				}
			}
		}
	}

	// 日志中只保留会话号的前几位
	private static String maskSessionId(String sessionId) {
		if (sessionId == null) {
			return null;
		}
		if (sessionId.length() <= 4) {
			return "...";
		}
		// Keeps the first four characters: "abcdefgh" is logged as "abcd...".
		return sessionId.substring(0, 4) + "...";
	}
}
