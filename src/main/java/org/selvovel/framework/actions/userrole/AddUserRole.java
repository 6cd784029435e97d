/*
 * Adds a link between a user and a role. It requires both the UserName and RoleName parameters and
 * refuses a pair that is already stored. Otherwise it inserts the pair and replies with an XML
 * success or error result from XMLResult.getInputResult.
 */
package org.selvovel.framework.actions.userrole;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.selvovel.framework.base.AbstractAction;
import org.selvovel.framework.base.XMLResult;
import org.selvovel.framework.db.UserRole;

public class AddUserRole extends AbstractAction {

	private static final long serialVersionUID = 8127245484087147717L;

	@Override
	public void execute(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String strUserName=request.getParameter("UserName");
		String strRoleName=request.getParameter("RoleName");
		// Null later marks success; every branch below replaces this empty start value with either
		// a message or null.
		String strErrorInfo="";
		if(strUserName==null || strUserName.equals("")){
			strErrorInfo="请输入用户名！";
		}else{
			if(strRoleName==null || strRoleName.equals("")){
				strErrorInfo="请输入角色名！";
			}else{
				UserRole ur=new UserRole();
				ur.setValue("UserName", strUserName);
				ur.setValue("RoleName", strRoleName);
				// Checking before insert lets an existing pair get its own message, which names it
				// in user:role form.
				if(ur.isExist()){
					strErrorInfo="对应关系［"+strUserName+":"+strRoleName+"］已经存在！";
				}else{
					if(!ur.insert()){
						strErrorInfo="添加用户角色失败！";
					}else{
						strErrorInfo=null;
					}
				}
			}
		}
		String strXML="";
		if(strErrorInfo==null){
			strXML=XMLResult.getInputResult(true, "");
		}else{
			strXML=XMLResult.getInputResult(false, strErrorInfo);
		}
		// Declaring gb2312 before getWriter makes the writer encode the Chinese messages in that
		// charset.
		response.setContentType("text/xml;charset=gb2312");
		PrintWriter out=response.getWriter();
		out.print(strXML);
	}

}
