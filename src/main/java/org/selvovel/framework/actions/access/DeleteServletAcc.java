/*
 * Revokes one operation permission under a menu from a role or user. All four request parameters
 * must be non-blank. ServletAccess then confirms the grant exists before deleting it, and the
 * result is written back as XML.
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
 * <p>根据操作者标识符、操作者类别、菜单编号、操作名撤消操作权限</p>
 * <pre>
 * @for 参数 
 *      ServletId 操作编号
 *      MenuId    菜单编号
 *      Operator  操作者标识
 *      OperatorType 操作者类别
 * </pre>
 *
 */
public class DeleteServletAcc extends AbstractAction {
	private static final long serialVersionUID = 2363641508637233457L;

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
		
		// Becomes null only when deleteAccess succeeds. Any message left here marks a failure and
		// is sent to the client.
		String strErrorInfo = "";
		/*
		 * @check 检验传递过来的参数
		 */
		if(strServletId == null || strServletId.equals("")){
			// Checks run in the order ServletId, MenuId, Operator, OperatorType, and only the
			// first missing one is reported.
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
			// check() returning false means the grant is present, so it can be deleted. Returning
			// true means there is nothing to revoke.
			if(!sa.check())
				if(sa.deleteAccess())
					strErrorInfo = null;
				else
					strErrorInfo = "删除操作权限失败！";
			else
				strErrorInfo = "该权限不存在！";
		}
		
		String strXML = "";
		// The success result carries an empty message, and the failure result carries the error
		// text.
		if(strErrorInfo == null){
			strXML = XMLResult.getInputResult(true, "");
		}else{
			strXML = XMLResult.getInputResult(false, strErrorInfo);
		}
		
		// GB2312 XML, to match the Chinese messages sent with failures.
		response.setContentType("text/xml;charset=gb2312");
		PrintWriter out = response.getWriter();
		out.print(strXML);
	}
}
