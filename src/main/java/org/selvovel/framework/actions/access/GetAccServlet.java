/*
 * Returns the operations a role or user may use under one menu. Missing parameters become empty
 * strings and are rejected in order. OperatorType then picks a role or user lookup in
 * ServletAccess, whose XML is sent back unchanged.
 */
package org.selvovel.framework.actions.access;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.selvovel.framework.base.AbstractAction;
import org.selvovel.framework.base.XMLResult;
import org.selvovel.framework.db.ServletAccess;

/**
 * <p>根据操作者标识符，操作者类别和菜单编号获取当前操作者对该菜单的所有操作权限</p>
 * <pre>
 * @for 参数：
 *      Operator 操作者标识符
 *      OperatorType 操作者类别
 *      MenuId 菜单编号
 * </pre>
 * <pre>
 * @return 
 *      success 该操作者在该菜单下的所有操作元素编号
 * 	    errorinfo 错误信息
 * </pre>
 * 
 */
public class GetAccServlet extends AbstractAction {
	private static final long serialVersionUID = -3275959496826753679L;

	@Override
	public void execute(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		String strOperator = request.getParameter("Operator");
		String strMenuId = request.getParameter("MenuId");
		String strOperatorType = request.getParameter("OperatorType");
		// A missing parameter becomes an empty string, so the tests below need no null check.
		if(strOperator == null) strOperator = "";
		if(strMenuId == null) strMenuId = "";
		if(strOperatorType == null) strOperatorType = "";
		String strErrorInfo = "";
		String strXML = "";
		// Only the first problem is reported, in the order MenuId, Operator, OperatorType.
		if(strMenuId.equals(""))
			strErrorInfo = "没有指定菜单项！";
		else if(strOperator.equals(""))
			strErrorInfo = "没有指定角色或用户！";
		else if(strOperatorType.equals(""))
			strErrorInfo = "不能确定操作者是角色还是用户！";
		else{
			ServletAccess sa = new ServletAccess();
			// Only "1" selects the role lookup. Any other non-empty value, not just a user code,
			// falls through to the user lookup.
			if(strOperatorType.equals("1"))
				strXML = sa.getAccServletsOfRole(strOperator, strMenuId);
			else
				strXML = sa.getAccServletsOfUser(strOperator, strMenuId);
		}
		
		// On success the XML from ServletAccess is sent as-is, and only failures are wrapped by
		// XMLResult.
		if(!strErrorInfo.equals("")){
			strXML = XMLResult.getInputResult(false, strErrorInfo);
		}
		
		response.setContentType("text/xml;charset=gb2312");
		PrintWriter out = response.getWriter();
		out.print(strXML);
	}

}
