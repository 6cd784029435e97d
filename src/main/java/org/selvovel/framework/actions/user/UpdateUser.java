/*
 * Updates a user's nick name and group name from request parameters and replies with an XML
 * result. The existing record is loaded by user name, the two fields are overwritten, and the
 * record is written back. No parameter is checked here before the lookup.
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

public class UpdateUser extends AbstractAction {

	private static final long	serialVersionUID	= -9120240469638151962L;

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
		String strErrorInfo = "";

		SystemUser su = new SystemUser();
		// The record must be loaded first, so that update writes back this user with only the two
		// fields changed.
		if (su.getInfo(strUserName)) {
			// The parameters are stored as received. If one is absent from the request, its null
			// value is what setValue receives.
			su.setValue("NickName", strNickName);
			su.setValue("GroupName", strGroupName);

			if (su.update()) {
				strErrorInfo = null;
			} else {
				strErrorInfo = "修改用户信息失败！";
			}
		} else {
			// This failure message uses ASCII brackets, where the other actions use full-width
			// ones around the user name.
			strErrorInfo = "用户[" + strUserName + "]不存在！";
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
