/*
 * Resets a named user's stored password to a given value and replies with an XML success or
 * failure result. The user is loaded first, the new password is hashed into the loaded record, and
 * the record is written back. Each check that fails leaves a distinct message, and null marks
 * success.
 */
package org.selvovel.framework.actions.user;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.selvovel.framework.base.AbstractAction;
import org.selvovel.framework.base.XMLResult;
import org.selvovel.framework.db.SystemUser;
import org.selvovel.util.MD5;

public class ClearPassword extends AbstractAction {

	private static final long	serialVersionUID	= -4968563811148299897L;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.selvovel.framework.base.AbstractAction#execute(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strUserName = request.getParameter("UserName");
		String strPassword = request.getParameter("LoginPass");
		// Holds "" until decided. Null means success and any text is the failure message.
		String strErrorInfo = "";

		if (strUserName == null || strUserName.equals("")) {
			strErrorInfo = "无法确定用户！";
		} else {
			if (strPassword == null || strPassword.equals("")) {
				strErrorInfo = "请输入初始密码！";
			} else {
				MD5 md5 = new MD5();

				SystemUser su = new SystemUser();
				// getInfo must load the existing record before setValue and update, so that update
				// writes back that user's record with only the password changed.
				if (su.getInfo(strUserName)) {
					// The new password is stored as its MD5 string, the same form SystemLogin
					// compares against. Clearing to "abc" makes "abc" the next valid login
					// password.
					su.setValue("LoginPassword", md5.getMD5ofStr(strPassword));

					if (su.update()) {
						strErrorInfo = null;
					} else {
						strErrorInfo = "清除用户密码失败！";
					}
				} else {
					strErrorInfo = "用户［" + strUserName + "］不存在！";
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
