/*
 * Moves one of the logged-in user's shortcuts one step down by resolving ScId and the session user
 * to a record id and calling downStep on it.
 */
package org.selvovel.framework.actions.shortcut;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.selvovel.framework.base.AbstractAction;
import org.selvovel.framework.base.XMLResult;
import org.selvovel.framework.db.UserShortCut;

/**
 * 当前操作员把一条快捷方式下移一步
 */
public class DownUserSc extends AbstractAction {
	private static final long serialVersionUID = 6550072933388991777L;

	/* (non-Javadoc)
	 * @see org.selvovel.framework.base.AbstractAction#execute(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String scId = request.getParameter("ScId");

		//当前登录帐号
		String staffId = (String)session.get("UserName");

		UserShortCut usc = new UserShortCut();
		String recId = usc.getRecIdByScId(staffId, scId);
		// With no matching record nothing is moved; no blank-ScId check precedes the lookup.
		if(recId != null){
			usc.downStep(recId);
		}

		//输出处理结果
		String strXML = XMLResult.getInputResult(true,"");
		response.setContentType("text/xml;charset=gb2312");
		PrintWriter out = response.getWriter(); 
		out.print(strXML);
	}

}
