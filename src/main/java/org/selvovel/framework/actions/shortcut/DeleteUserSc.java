/*
 * Removes one shortcut from the logged-in user's list. The ScId parameter and the session user
 * name are mapped to the user's record id, that record is deleted, and the outcome is returned as
 * XML.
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
 * 当前操作员删除一条快捷方式
 */
public class DeleteUserSc extends AbstractAction {
	private static final long serialVersionUID = 1023486792880576206L;

	/* (non-Javadoc)
	 * @see org.selvovel.framework.base.AbstractAction#execute(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String scId = request.getParameter("ScId");

		String strErrorInfo = "";
		if(scId == null || scId.equals("")){
			strErrorInfo = "不能确定要删除的快捷方式！";
		}else{
			//当前登录帐号
			String staffId = (String)session.get("UserName");

			UserShortCut usc = new UserShortCut();
			// Deletion goes by record id, so the shortcut id is first resolved to this user's
			// record; the delete call is made only when one is found.
			String recId = usc.getRecIdByScId(staffId, scId);
			if(recId != null){
				if(usc.deleteUserSc(recId))strErrorInfo = null;
				else	strErrorInfo = "删除失败！";
			}
		}

		//输出处理结果
		String strXML = "";
		if(strErrorInfo == null){
			strXML=XMLResult.getInputResult(true,"");
		}else{
			strXML = XMLResult.getInputResult(false,strErrorInfo);
		}
		response.setContentType("text/xml;charset=gb2312");
		PrintWriter out = response.getWriter(); 
		out.print(strXML);
	}

}
