/*
 * Returns one page of users as a list XML with paging information. The total count is read first;
 * a page of users is read only if that count succeeds. The count, the page index, the column
 * layout and the user array all go to XMLResult.getListResult.
 */
package org.selvovel.framework.actions.user;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.selvovel.framework.base.AbstractAction;
import org.selvovel.framework.base.XMLResult;
import org.selvovel.framework.db.SystemUser;

public class GetUserList extends AbstractAction {

	private static final long	serialVersionUID	= 2991896190565022978L;

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.selvovel.framework.base.AbstractAction#execute(javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strIndex = request.getParameter("index");
		if (strIndex == null || strIndex.equals("")) {
			// A missing or empty index defaults to page 1.
			strIndex = "1";
		}
		// A non-numeric index makes Integer.parseInt throw NumberFormatException before any
		// lookup.
		int intIndex = Integer.parseInt(strIndex);
		String strErrorInfo = "";

		String[][] fields = new String[0][0];
		Hashtable<String, Integer> htbPageInfo = new Hashtable<String, Integer>();
		SystemUser su = new SystemUser();
		SystemUser[] us = new SystemUser[0];

		// A count of -1 is the failure signal, and it stops the page read.
		int intRecCount = su.getUserCount();
		if (intRecCount == -1) {
			strErrorInfo = "读取用户数失败！";
		} else {
			// XMLResult.PAGE_SIZE fixes the page length. A null return means the read failed,
			// while an empty array is still a success.
			us = su.getUser(intIndex, XMLResult.PAGE_SIZE);
			if (us == null) {
				strErrorInfo = "读取用户信息失败！";
			} else {
				// Each column is {label, width, alignment}. The widths 10+20+20+25+25 add up to
				// 100%.
				String[][] datas = { { "用户编号", "10%", "center" }, { "用户名", "20%", "center" },
						{ "用户昵称", "20%", "center" }, { "添加时间", "25%", "center" }, { "活动时间", "25%", "center" } };
				fields = datas;
				// RecCount and Index are the keys getListResult receives alongside the fields and
				// users.
				htbPageInfo.put("RecCount", new Integer(intRecCount));
				htbPageInfo.put("Index", new Integer(intIndex));
				strErrorInfo = null;
			}
		}

		String strXML = "";
		if (strErrorInfo == null) {
			strXML = XMLResult.getListResult(htbPageInfo, fields, us);
		} else {
			strXML = XMLResult.getInputResult(false, strErrorInfo);
		}

		response.setContentType("text/xml;charset=gb2312");
		PrintWriter out = response.getWriter();
		out.print(strXML);
	}

}
