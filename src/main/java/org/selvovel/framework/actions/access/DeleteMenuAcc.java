/*
 * Revokes one menu permission from a role or user. It validates MenuId, Operator and OperatorType,
 * asks MenuAccess whether the grant exists, and deletes it if so. The outcome is returned as an
 * XML input result.
 */
package org.selvovel.framework.actions.access;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.selvovel.framework.base.AbstractAction;
import org.selvovel.framework.base.XMLResult;
import org.selvovel.framework.db.MenuAccess;

/**
 * <p>
 * 根据操作者标识、操作者类别、菜单编号撤销菜单权限
 * </p>
 * <pre>
 * @for 参数：
 *      MenuId 菜单编号
 *      Operator 操作者标识
 *      OperatorType 操作者类别
 * </pre>
 * 
 */
public class DeleteMenuAcc extends AbstractAction {
	
	private static final long serialVersionUID = -657793707168031036L;

	@Override
	public void execute(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		String strMenuId = request.getParameter("MenuId");
		String strOperator = request.getParameter("Operator");
		String strOperatorType = request.getParameter("OperatorType");
		
		// Null only after a successful delete. Any other value is reported as the failure message.
		String strErrorInfo = "";
		
		if(strMenuId == null || strMenuId.equals("")){
			strErrorInfo = "请选择菜单！";
		}else if(strOperator == null || strOperator.equals("")){
			strErrorInfo = "请选择角色或用户！";
		}else if(strOperatorType == null || strOperatorType.equals("")){
			strErrorInfo = "不能确定操作者类别！";
		}else{
			MenuAccess ma = new MenuAccess();
			ma.setValue("MenuId",strMenuId);
			ma.setValue("Operator", strOperator);
			ma.setValue("OperatorType", strOperatorType);
			// This is the inverse of the add case. check() returning false means the grant exists,
			// so deleteAccess runs. Returning true reports that the permission does not exist.
			if(!ma.check())
				if(ma.deleteAccess())
					strErrorInfo = null;
				else
					strErrorInfo = "删除菜单权限失败！";
			else
				strErrorInfo = "该权限不存在！";
		}
		String strXML = "";
		// An empty message marks success. Otherwise the chosen error text is sent.
		if(strErrorInfo == null){
			strXML = XMLResult.getInputResult(true, "");
		}else{
			strXML = XMLResult.getInputResult(false, strErrorInfo);
		}
		
		response.setContentType("text/xml;charset=gb2312");
		PrintWriter out = response.getWriter();
		out.print(strXML);
	}
}
