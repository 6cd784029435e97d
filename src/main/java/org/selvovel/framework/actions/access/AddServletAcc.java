/*
 * Grants one operation (servlet) permission under a menu to a role or user. The four request
 * parameters are validated in a fixed order. When all are present, ServletAccess checks that the
 * grant is new and adds it. Either way the result goes back as an XML input result.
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
 * <p>
 * 添加操作权限功能，添加操作权限时需要指明操作所属菜单和操作者标识和操作者类别(角色或用户)
 * </p>
 * <pre>
 * @for 参数：
 *      ServletId 操作编号 
 *      MenuId    菜单编号 
 *      Operator  操作者标识 
 *      OperatorType 操作者类别
 * </pre>
 * 
 */
public class AddServletAcc extends AbstractAction {
	private static final long serialVersionUID = -3977792390511908837L;

	@Override
	public void execute(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		/*
		 * @get ServletId是操作编号，MenuId是菜单编号，Operator是操作者标识，OperatorType是操作者类别
		 */
		String strServletId = request.getParameter("ServletId");
		String strMenuId = request.getParameter("MenuId");
		String strOperator = request.getParameter("Operator");
		String strOperatorType = request.getParameter("OperatorType");
		
		// Stays a message on every failure path. It is set to null only when addAccess succeeds,
		// and that null is what the output step tests for.
		String strErrorInfo = "";
		
		// Only the first missing parameter is reported, in the order ServletId, MenuId, Operator,
		// OperatorType. A blank string counts as missing, just like an absent parameter.
		if(strServletId == null || strServletId.equals("")){
			strErrorInfo = "请选择Servlet！";
		}else if(strMenuId == null || strMenuId.equals("")){
			strErrorInfo = "请选择菜单！";
		}else if(strOperator == null || strOperator.equals("")){
			strErrorInfo = "请选择角色或用户！";
		}else if(strOperatorType == null || strOperatorType.equals("")){
			strErrorInfo = "不能确定操作者类别！";
		}else{
			ServletAccess sa = new ServletAccess();
			sa.setValue("ServletId",strServletId);
			sa.setValue("MenuId", strMenuId);
			sa.setValue("Operator", strOperator);
			sa.setValue("OperatorType", strOperatorType);
			// A true result from check() means no such grant exists yet, so addAccess runs. A
			// false result reports that it already exists.
			if(sa.check())
				if(sa.addAccess())
					strErrorInfo = null;
				else
					strErrorInfo = "添加操作权限失败！";
			else
				strErrorInfo = "该权限已经存在！";
		}
		String strXML = "";
		// Success carries an empty message, and failure carries the text chosen above.
		if(strErrorInfo == null){
			strXML = XMLResult.getInputResult(true, "");
		}else{
			strXML = XMLResult.getInputResult(false, strErrorInfo);
		}
		
		// Declared as GB2312 XML to match the Chinese messages in the result.
		response.setContentType("text/xml;charset=gb2312");
		PrintWriter out = response.getWriter();
		out.print(strXML);
	}
}
