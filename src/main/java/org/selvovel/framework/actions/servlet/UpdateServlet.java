/*
 * Edits an existing servlet record. It validates the id and the required fields, then loads the
 * current record by id. It checks that the new reference name is free when it has changed, copies
 * the submitted values over the loaded ones and saves, then reports the outcome as XML.
 */
package org.selvovel.framework.actions.servlet;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.selvovel.framework.base.AbstractAction;
import org.selvovel.framework.base.XMLResult;
import org.selvovel.framework.db.SystemServlet;

/**
 * 修改一个Servlet
 */
public class UpdateServlet extends AbstractAction {

	private static final long serialVersionUID = 5596346758299129947L;

	/* (non-Javadoc)
	 * @see org.selvovel.framework.base.AbstractAction#execute(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		String strServletId = request.getParameter("ServletId");
		String strServletName = request.getParameter("ServletName");
		String strOperateName = request.getParameter("OperateName");
		String strPackage = request.getParameter("Package");
		String strServletClass = request.getParameter("ServletClass");
		String strServletDesc = request.getParameter("ServletDesc");
		String strLogOut = request.getParameter("LogOut");

		String strErrorInfo = "";
		// The id is checked first, so a request without it reports that error even if other fields
		// are also blank.
		if(strServletId == null || strServletId.equals("")){
			strErrorInfo = "不能确定要修改的Servlet！";
		}else if(strServletName == null || strServletName.equals("")){
			strErrorInfo = "请输入引用名！";
		}else if(strOperateName == null || strOperateName.equals("")){
			strErrorInfo = "请输入操作名！";
		}else if(strServletClass == null || strServletClass.equals("")){
			strErrorInfo = "请输入操作类！";
		}else{
			// Same defaults as when adding: an empty description, and LogOut "0" when blank.
			if(strServletDesc == null)	strServletDesc = "";
			if(strLogOut == null || strLogOut.equals(""))	strLogOut = "0";

			SystemServlet ss = new SystemServlet();
			// Loading comes first so the stored reference name is known for the comparison below,
			// and so the object holds the record before its fields are overwritten.
			if(!ss.getInfo(strServletId)){
				strErrorInfo = "读取Servlet信息失败！";
			}else{
				// The availability check runs only when the name differs from the stored one;
				// because && short-circuits, keeping the current name never calls
				// checkServletName.
				if(!ss.getValue("ServletName").equals(strServletName) && !ss.checkServletName(strServletName)){
					strErrorInfo = "引用名［" + strServletName + "］已经被使用了！";
				}else{
					ss.setValue("ServletName", strServletName);
					ss.setValue("OperateName", strOperateName);
					ss.setValue("Package", strPackage);
					ss.setValue("ServletClass", strServletClass);
					ss.setValue("ServletDesc", strServletDesc);
					ss.setValue("LogOut", strLogOut);

					if(ss.update()) strErrorInfo = null;
					else	strErrorInfo = "修改Servlet信息失败！";
				}
			}
		}

		//输出处理结果
		String strXML = "";
		if(strErrorInfo == null)	strXML = XMLResult.getInputResult(true,"");
		else	strXML = XMLResult.getInputResult(false,strErrorInfo);

		response.setContentType("text/xml;charset=gb2312");
		PrintWriter out = response.getWriter(); 
		out.print(strXML);
	}

}
