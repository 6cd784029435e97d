/*
 * Returns the child menus that a role or user may access under one parent menu. Unlike the other
 * handlers, MenuId is not required. OperatorType chooses a role or user query in MenuAccess, and
 * that query's XML is sent straight back.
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
 * <p>根据操作者标识、操作者类别获取当前操作的所有下级菜单(范围为权限菜单，而不是全部菜单)</p>
 * <pre>
 * @for 参数：
 *      Operator 操作者标识
 *      OperatorType 操作者类别
 *      MenuId 父菜单编号，未指定时为"00"
 * </pre>
 * <pre>
 * @return 
 *      success 表示当前操作者在某菜单项的下级菜单的XML
 * 	    errorinfo 错误信息
 * </pre>
 * 
 */
public class GetAccSubMenu extends AbstractAction {
	private static final long serialVersionUID = 4452607271067489440L;

	@Override
	public void execute(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		String strOperator = request.getParameter("Operator");
		String strMenuId = request.getParameter("MenuId");
		String strOperatorType = request.getParameter("OperatorType");
		if(strOperator == null) strOperator = "";
		// The parent defaults to "00" only when MenuId is absent. An empty MenuId is passed on as
		// an empty string.
		if(strMenuId == null) strMenuId = "00";
		if(strOperatorType == null) strOperatorType = "";
		String strErrorInfo = "";
		String strXML = "";

		// Only Operator and OperatorType are validated here, because the parent menu always has a
		// value.
		if(strOperator.equals(""))
			strErrorInfo = "没有指定角色或用户！";
		else if(strOperatorType.equals(""))
			strErrorInfo = "不能确定操作者是角色还是用户！";
		else{
			MenuAccess ma = new MenuAccess();
			// "1" means role. Any other non-empty OperatorType is looked up as a user.
			if(strOperatorType.equals("1"))
				strXML = ma.getAccSubMenuOfRole(strOperator, strMenuId);
			else
				strXML = ma.getAccSubMenuOfUser(strOperator, strMenuId);
		}
		
		// The error branch replaces strXML with a failure result. Otherwise the XML from
		// MenuAccess is sent unchanged.
		if(!strErrorInfo.equals("")){
			strXML = XMLResult.getInputResult(false, strErrorInfo);
		}
		
		response.setContentType("text/xml;charset=gb2312");
		PrintWriter out = response.getWriter();
		out.print(strXML);
	}

}
