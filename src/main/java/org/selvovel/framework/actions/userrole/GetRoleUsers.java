/*
 * Lists the users that hold one role as an XML list. It counts the role's users, then fetches them
 * as page 1 with a page size equal to that count. The users go to XMLResult.getListResult together
 * with a one-column layout and paging info. A null result from the fetch becomes an XML error
 * reply instead.
 */
package org.selvovel.framework.actions.userrole;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.selvovel.framework.base.AbstractAction;
import org.selvovel.framework.base.XMLResult;
import org.selvovel.framework.db.UserRole;

public class GetRoleUsers extends AbstractAction {

	private static final long serialVersionUID = -4938665095365533626L;

	@Override
	public void execute(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		String strRoleName=request.getParameter("RoleName");
		// A missing RoleName is passed on as an empty string rather than rejected.
		if(strRoleName==null){
			strRoleName="";
		}
		String strErrorInfo="";
		String fields[][]=new String[0][0];
		Hashtable<String,Integer> htbPageInfo=new Hashtable<String,Integer>();
		
		UserRole ur=new UserRole();
		int count=ur.getUsersCount(strRoleName);
		// Using the count as the page size puts the whole counted set on page 1.
		UserRole[] us=ur.getUsers(strRoleName,1,count);
		if(us==null){
			strErrorInfo="读取用户信息失败！";
		}else{
			String datas[][]={{"用户名", "100%", ""}};
			fields=datas;
			// The paging info carries the total from the count query and index 1, matching the
			// single-page fetch above.
			htbPageInfo.put("RecCount", new Integer(count));
			htbPageInfo.put("Index", new Integer(1));
			strErrorInfo=null;
		}
		String strXML="";
		if(strErrorInfo==null){
			strXML=XMLResult.getListResult(htbPageInfo,fields,us);
		}else{
			strXML=XMLResult.getInputResult(false, strErrorInfo);
		}
		response.setContentType("text/xml;charset=gb2312");
		PrintWriter out=response.getWriter();
		out.print(strXML);
	}

}
