/*
 * Returns the user listing produced by SystemUser.getChildren for a group name taken from the
 * request. The group parameter is normalised first and converted with StringUtil.convert88591ToGB.
 * The XML from getChildren is written unchanged.
 */
package org.selvovel.framework.actions.user;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.selvovel.framework.base.AbstractAction;
import org.selvovel.framework.db.SystemUser;
import org.selvovel.util.StringUtil;

public class GetSubUser extends AbstractAction {

	private static final long	serialVersionUID	= 3711713107778408056L;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.selvovel.framework.base.AbstractAction#execute(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strGroupName = request.getParameter("GroupName");
		if (strGroupName == null) {
			strGroupName = "";
		}
		// A missing GroupName and the value "00" are treated alike. Both reach getChildren as an
		// empty group name.
		if (strGroupName.equals("00")) {
			strGroupName = "";
		}

		SystemUser su = new SystemUser();
		// No XMLResult wrapper is used here: whatever getChildren returns, including its own
		// failure form, goes straight to the client.
		String strXML = su.getChildren(StringUtil.convert88591ToGB(strGroupName));

		response.setContentType("text/xml;charset=gb2312");
		PrintWriter out = response.getWriter();
		out.print(strXML);
	}

}
