/*
 * Grants one menu permission to a role or user. It reads MenuId, Operator and OperatorType from
 * the request and reports the first one missing. Otherwise it asks MenuAccess whether the grant is
 * new, adds it, and writes the outcome as an XML input result.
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
 * <p>根据操作者标识符和操作者类别(角色或用户)添加一个新的菜单权限</p>
 * <pre>
 * @for 参数：
 *      MenuId  菜单编号
 *      Operator 操作者标识
 *      OperatorType 操作者类别
 * </pre>
 *
 */
public class AddMenuAcc extends AbstractAction {
	private static final long serialVersionUID = -5218396349114196487L;

	@Override
	public void execute(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		/*
		 * @get MenuId是菜单编号，Operator是操作者标识，OperatorType是操作者类别
		 */
		String strMenuId = request.getParameter("MenuId");
		String strOperator = request.getParameter("Operator");
		String strOperatorType = request.getParameter("OperatorType");
		
		// Starts empty and becomes null only when the grant is added. Any other value ends up as
		// the failure message in the XML.
		String strErrorInfo = "";
		
		/*
		 * @check 检验传递过来的参数
		 */
		if(strMenuId == null || strMenuId.equals("")){
			strErrorInfo = "请选择菜单！";
		}else if(strOperator == null || strOperator.equals("")){
			strErrorInfo = "请选择角色或用户！";
		}else if(strOperatorType == null || strOperatorType.equals("")){
			strErrorInfo = "不能确定操作者类别！";
		}else{
			MenuAccess ma = new MenuAccess();
			ma.setValue("MenuId", strMenuId);
			ma.setValue("Operator", strOperator);
			ma.setValue("OperatorType", strOperatorType);
			// check() returning true is taken to mean the grant does not exist yet, and only then
			// is addAccess called. The first else belongs to addAccess and the second to check.
			if(ma.check())
				if(ma.addAccess())
					strErrorInfo = null;
				else
					strErrorInfo = "添加菜单权限失败！";
			else
				strErrorInfo = "该权限已经存在！";
		}
		String strXML = "";
		// Success sends an empty message. Every other path sends the message chosen above.
		if(strErrorInfo == null){
			strXML = XMLResult.getInputResult(true, "");
		}else{
			strXML = XMLResult.getInputResult(false, strErrorInfo);
		}
		
		// The XML is declared as GB2312 text, so the Chinese messages must be representable in
		// that charset.
		response.setContentType("text/xml;charset=gb2312");
		PrintWriter out = response.getWriter();
		out.print(strXML);
	}
}
