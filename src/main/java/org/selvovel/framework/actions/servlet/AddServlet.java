/*
 * Handles a request to register a new servlet record. It reads six request parameters and rejects
 * the request when the reference name, operation name or class is blank. Otherwise it fills a
 * SystemServlet with the values, refuses a reference name already in use, inserts the record and
 * writes an XML result back to the client.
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
 * 添加一个Servlet
 */
public class AddServlet extends AbstractAction {

	private static final long serialVersionUID = 2226511176689325942L;

	/* (non-Javadoc)
	 * @see org.selvovel.framework.base.AbstractAction#execute(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		
		String strServletName = request.getParameter("ServletName");
		String strOperateName = request.getParameter("OperateName");
		String strPackage = request.getParameter("Package");
		String strServletClass = request.getParameter("ServletClass");
		String strServletDesc = request.getParameter("ServletDesc");
		String strLogOut = request.getParameter("LogOut");

		// Holds the outcome: it stays non-null for any error and becomes null only when insert
		// succeeds, and that null is what selects the success XML below.
		String strErrorInfo = "";
		if(strServletName == null || strServletName.equals("")){
			strErrorInfo = "请输入引用名！";
		}else if(strOperateName == null || strOperateName.equals("")){
			strErrorInfo = "请输入操作名！";
		}else if(strServletClass == null || strServletClass.equals("")){
			strErrorInfo = "请输入操作类！";
		}else{
			// Description and log flag are optional: a missing description becomes empty, and a
			// missing or empty LogOut defaults to "0". Package is stored as sent, possibly null.
			if(strServletDesc == null)	strServletDesc = "";
			if(strLogOut == null || strLogOut.equals(""))	strLogOut = "0";

			SystemServlet ss = new SystemServlet();
			ss.setValue("ServletName", strServletName);
			ss.setValue("OperateName", strOperateName);
			ss.setValue("Package", strPackage);
			ss.setValue("ServletClass", strServletClass);
			ss.setValue("ServletDesc", strServletDesc);
			ss.setValue("LogOut", strLogOut);

			// A false result from checkServletName is reported as the name being taken, so the
			// insert is skipped.
			if(!ss.checkServletName(strServletName)){
				strErrorInfo = "引用名［" + strServletName + "］已经被使用了！";
			}else{
				if(ss.insert()) strErrorInfo = null;
				else	strErrorInfo = "添加Servlet失败！";
			}
		}

		//输出处理结果
		String strXML = "";
		if(strErrorInfo == null)	strXML = XMLResult.getInputResult(true,"");
		else	strXML = XMLResult.getInputResult(false,strErrorInfo);
		// The content type with its charset is set before getWriter so the writer encodes the
		// Chinese messages as GB2312.
		response.setContentType("text/xml;charset=gb2312");
		PrintWriter out = response.getWriter(); 
		out.print(strXML);
	}

}
