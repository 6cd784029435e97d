/*
 * Creates a user record from request parameters and replies with an XML result. Validation runs
 * first, then the record is filled, checked for a duplicate name and inserted. Each outcome sets
 * one error message, and that message picks the XML reply. The name recorded as the creator comes
 * from the caller's session.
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
import org.selvovel.util.DateUtil;
import org.selvovel.util.MD5;

public class AddUser extends AbstractAction {

	private static final long	serialVersionUID	= 8290649833059829671L;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.selvovel.framework.base.AbstractAction#execute(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strUserName = request.getParameter("UserName");
		String strNickName = request.getParameter("NickName");
		String strGroupName = request.getParameter("GroupName");
		String strPassword = request.getParameter("LoginPass");
		String sessionId = Console.session_manager.getSessionId(request);
		// The creator's name is read through the session manager, so the caller needs a session
		// entry for this id before this action runs.
		String strAddUser = Console.session_manager.get(sessionId).getUserName();
		// An empty string means no outcome yet. After the checks, null means success and any other
		// text is the failure message sent back.
		String strErrorInfo = "";

		if (strUserName == null || strUserName.equals("")) {
			strErrorInfo = "请输入用户名！";
		} else {
			if (strPassword == null || strPassword.equals("")) {
				strErrorInfo = "请输入登录密码！";
			} else {
				if (strNickName == null || strNickName.equals("")) {
					// A missing nick name falls back to the user name. For example, UserName=tom
					// with no NickName stores NickName=tom.
					strNickName = strUserName;
				}

				MD5 md5 = new MD5();

				SystemUser su = new SystemUser();
				su.setValue("UserName", strUserName);
				su.setValue("NickName", strNickName);
				// Only the MD5 string of the password is stored. Login and password change compare
				// against this same hashed form.
				su.setValue("LoginPassword", md5.getMD5ofStr(strPassword));
				su.setValue("GroupName", strGroupName);
				su.setValue("AddUser", strAddUser);
				// Status "0" is the only value login accepts. DeleteUser sets it to "1" instead of
				// removing the row.
				su.setValue("UserStatus", "0");
				su.setValue("RegTime", DateUtil.getFullDateTime());
				su.setValue("ActionTime", DateUtil.getFullDateTime());

				// The duplicate check runs before insert, so a name already in use gets its own
				// message rather than the generic insert failure.
				if (su.isExist()) {
					strErrorInfo = "用户名［" + strUserName + "］已经被使用了！";
				} else {
					if (su.insert()) {
						strErrorInfo = null;
					} else {
						strErrorInfo = "添加用户信息失败！";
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
