/*
 * Changes the logged-in user's password after checking the old one. The user name comes from the
 * session. The three password fields are checked for presence in order, then the stored MD5 is
 * compared with the old password's hash, and only then are the two new entries compared. On
 * success, the new password's hash is written with update.
 */
package org.selvovel.framework.actions.user;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.selvovel.framework.base.AbstractAction;
import org.selvovel.framework.base.XMLResult;
import org.selvovel.framework.console.Console;
import org.selvovel.framework.db.SystemUser;
import org.selvovel.util.MD5;

public class UpdatePassword extends AbstractAction {

	private static final long	serialVersionUID	= -4278824529656728637L;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.selvovel.framework.base.AbstractAction#execute(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strOldPassword = request.getParameter("OldLoginPass");
		String strPassword1 = request.getParameter("LoginPass1");
		String strPassword2 = request.getParameter("LoginPass2");

		String sessionId = Console.session_manager.getSessionId(request);

		// Stays "" when there is no session, and getInfo then decides whether such a lookup fails.
		String strUserName = "";
		if ((sessionId != null) && (Console.session_manager.get(sessionId) != null)) {
			strUserName = Console.session_manager.get(sessionId).getUserName();
		}
		String strErrorInfo = "";

		if (strOldPassword == null || strOldPassword.equals("")) {
			strErrorInfo = "请输入原密码！";
		} else {
			if (strPassword1 == null || strPassword1.equals("")) {
				strErrorInfo = "请输入新密码！";
			} else {
				if (strPassword2 == null || strPassword2.equals("")) {
					strErrorInfo = "请重复新密码！";
				} else {
					MD5 md5 = new MD5();

					SystemUser su = new SystemUser();
					if (su.getInfo(strUserName)) {
						// The old password is verified before the two new entries are compared. A
						// wrong old password therefore reports that error even when the new
						// entries also differ.
						if (su.getValue("LoginPassword").equals(md5.getMD5ofStr(strOldPassword))) {
							// The comparison is exact and case-sensitive. "Abc" and "abc" count as
							// different and are rejected.
							if (strPassword1.equals(strPassword2)) {
								su.setValue("LoginPassword", md5.getMD5ofStr(strPassword1));

								if (su.update()) {
									strErrorInfo = null;
								} else {
									strErrorInfo = "修改密码失败！";
								}
							} else {
								strErrorInfo = "新密码两次输入不同，请重新输入！";
							}
						} else {
							strErrorInfo = "原密码不正确，请重新输入！";
						}
					} else {
						strErrorInfo = "读取用户信息失败！";
					}
				}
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
