/*
 * Checks a user name and password against the stored record and, on success, registers a session
 * for the request. The steps run in order: the user must exist, the status must be "0", and the
 * password's MD5 must match the stored value. Only then is a SessionData stored under the
 * request's session id. Each failing step sets its own message, and null marks success.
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
import org.selvovel.framework.console.SessionData;
import org.selvovel.framework.db.SystemUser;
import org.selvovel.util.MD5;

public class SystemLogin extends AbstractAction {

	/**
	 * Set at the start of every execute call.
	 */
	Logger						logger;
	private static final long	serialVersionUID	= 4334656091795194263L;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.selvovel.framework.base.AbstractAction#execute(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		this.logger = LogInvoker.getSystemLogger(SystemLogin.class);

		String strUserName = request.getParameter("UserName");
		String strPassword = request.getParameter("LoginPass");
		String strErrorInfo = "";

		if (strUserName == null || strUserName.equals("")) {
			strErrorInfo = "请输入用户名！";
		} else {
			SystemUser su = new SystemUser();
			if (su.getInfo(strUserName)) {
				// Only status "0" can log in, so users marked "1" by DeleteUser get the
				// invalid-user message.
				if (su.getValue("UserStatus").equals("0")) {
					MD5 md5 = new MD5();
					// The comparison is between MD5 strings, because AddUser, ClearPassword and
					// UpdatePassword all store the hashed form.
					if (su.getValue("LoginPassword").equals(md5.getMD5ofStr(strPassword))) {
						String sessionId = Console.session_manager.getSessionId(request);

						// Putting a new SessionData replaces any entry already held under this
						// session id.
						Console.session_manager.put(sessionId, new SessionData(sessionId, strUserName));
						logger.info("User[" + strUserName + "] Login");

						// The session field is not declared in this class. It is pointed at this
						// session's user data map, which receives the user name.
						session = Console.session_manager.get(sessionId).getUserDatas();
						session.put("UserName", strUserName);

						strErrorInfo = null;
					} else {
						strErrorInfo = "密码错误！";
					}
				} else {
					strErrorInfo = "无效的用户名！";
				}
			} else {
				strErrorInfo = "用户名错误！";
			}
		}

		String strXML = "";
		if (strErrorInfo == null) {
			strXML = XMLResult.getInputResult(true, "");
		} else {
			strXML = XMLResult.getInputResult(false, strErrorInfo);
		}

		response.setContentType("text/xml;charset=gb2312");
		PrintWriter out = response.getWriter();
		out.print(strXML);
	}

}
