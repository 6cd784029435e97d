/*
 * Ends the current session by removing its entry from the session manager and logging the user
 * out. The reply is always a success result, whether or not a session was found.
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

public class SystemLogout extends AbstractAction {

	private static final long	serialVersionUID	= 8225026790368191291L;
	Logger						logger;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.selvovel.framework.base.AbstractAction#execute(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		this.logger = LogInvoker.getSystemLogger(SystemLogin.class);

		String sessionId = Console.session_manager.getSessionId(request);
		// With no session id or no stored entry, nothing is removed or logged, and the reply is
		// still success.
		if (sessionId != null && Console.session_manager.get(sessionId) != null) {
			logger.info("User[" + Console.session_manager.get(sessionId).getUserName() + "] Logout");

			Console.session_manager.remove(sessionId);
		}

		// The success reply does not depend on the branch above, so repeated logout calls all
		// succeed.
		String strXML = XMLResult.getInputResult(true, "");
		response.setContentType("text/xml;charset=gb2312");
		PrintWriter out = response.getWriter();
		out.print(strXML);
	}

}
