/*
 * Reports the current session's user name and login time as XML. The reply is built by hand when
 * the session manager has an entry for the request's session id. Otherwise the string stays empty
 * and a generic failure result is sent instead.
 */
package org.selvovel.framework.actions.user;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.selvovel.framework.base.AbstractAction;
import org.selvovel.framework.base.LogInvoker;
import org.selvovel.framework.base.XMLResult;
import org.selvovel.framework.console.Console;
import org.selvovel.util.DateUtil;

public class GetLoginInfo extends AbstractAction {

	private static final long	serialVersionUID	= 4009104551312273154L;
	/**
	 * Set at the start of every execute call.
	 */
	Logger						logger;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.selvovel.framework.base.AbstractAction#execute(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		this.logger = LogInvoker.getSystemLogger(GetLoginInfo.class);

		String sessionId = Console.session_manager.getSessionId(request);
		String strXML = "";

		// Both a session id and a stored session entry are required. With either one missing,
		// strXML stays "" and the failure branch below runs.
		if ((sessionId != null) && (Console.session_manager.get(sessionId) != null)) {
			String strUserName = Console.session_manager.get(sessionId).getUserName();
			// The login time is taken as a millisecond value from getLoginTime and formatted by
			// DateUtil.getTime.
			String strLoginTime = DateUtil.getTime(Console.session_manager.get(sessionId)
				.getLoginTime().getTime());

			StringBuffer xml = new StringBuffer(512);
			xml.append("<?xml version=\"1.0\" encoding=\"GB2312\" ?>\n");
			xml.append("<result>\n");
			// The code 1 and empty info elements come first, ahead of the extra username and
			// logintime fields.
			xml.append("  <code>1</code>\n");
			xml.append("  <info></info>\n");
			xml.append("  <username>").append(strUserName).append("</username>\n");
			xml.append("  <logintime>").append(strLoginTime).append("</logintime>\n");
			xml.append("</result>\n");

			strXML = xml.toString();
		}

		// An empty string is the only signal that no session was found, because a successful build
		// always yields non-empty XML.
		if (strXML.equals("")) {
			strXML = XMLResult.getInputResult(false, "读取登录信息失败！");
		}

		// The gb2312 content type matches the GB2312 encoding declared in the XML header above.
		response.setContentType("text/xml;charset=gb2312");
		PrintWriter out = response.getWriter();
		out.print(strXML);
	}

}
