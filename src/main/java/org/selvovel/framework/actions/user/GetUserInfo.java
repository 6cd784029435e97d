/*
 * Looks up one user by name and replies with a detail XML of their fields. On a successful lookup,
 * seven labelled rows are passed to XMLResult.getDetailResult. A missing name or a failed lookup
 * produces an input-style failure result.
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

public class GetUserInfo extends AbstractAction {

	private static final long	serialVersionUID	= 7626304407787518538L;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.selvovel.framework.base.AbstractAction#execute(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strUserName = request.getParameter("UserName");
		String strErrorInfo = "";

		// Starts empty so it always holds an array, even though it is only sent on success.
		String[][] fields = new String[0][0];

		if (strUserName == null || strUserName.equals("")) {
			strErrorInfo = "没有指定要查询的用户！";
		} else {
			SystemUser su = new SystemUser();
			if (su.getInfo(strUserName)) {
				// Each row is {"0", label, value}, and the order here is the order shown. The
				// password and status fields are not included in the detail.
				String[][] datas = { { "0", "用户编号", su.getValue("UserId") }, { "0", "用户名", su.getValue("UserName") },
						{ "0", "用户昵称", su.getValue("NickName") }, { "0", "用户组", su.getValue("GroupName") },
						{ "0", "添加用户", su.getValue("AddUser") }, { "0", "添加时间", su.getValue("RegTime") },
						{ "0", "活动时间", su.getValue("ActionTime") } };
				fields = datas;
				strErrorInfo = null;
			} else {
				strErrorInfo = "读取用户信息失败！";
			}
		}

		String strXML = "";
		if (strErrorInfo == null) {
			strXML = XMLResult.getDetailResult(fields);
		} else {
			strXML = XMLResult.getInputResult(false, strErrorInfo);
		}

		response.setContentType("text/xml;charset=gb2312");
		PrintWriter out = response.getWriter();
		out.print(strXML);
	}

}
