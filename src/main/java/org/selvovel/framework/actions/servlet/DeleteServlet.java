/*
 * Deletes one servlet record chosen by the ServletId request parameter. It answers with an XML
 * success flag, or with an error message when the id is missing or the delete call reports
 * failure.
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
 * 删除一个Servlet
 */
public class DeleteServlet extends AbstractAction {

	private static final long serialVersionUID = -4162697001523056381L;

	/* (non-Javadoc)
	 * @see org.selvovel.framework.base.AbstractAction#execute(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strServletId = request.getParameter("ServletId");

		// Empty means not yet decided; null is set only after a successful delete and selects the
		// success XML.
		String strErrorInfo = "";
		if(strServletId == null || strServletId.equals("")){
			strErrorInfo = "不能确定要删除的Servlet！";
		}else{
			SystemServlet ss = new SystemServlet();
			if(ss.delete(strServletId)) strErrorInfo = null;
			else	strErrorInfo = "删除Servlet失败！";
		}

		//输出处理结果
		String strXML = "";
		if(strErrorInfo == null)	strXML=XMLResult.getInputResult(true,"");
		else	strXML = XMLResult.getInputResult(false,strErrorInfo);
		// The charset must be set before getWriter so the GB2312 encoding reaches the writer.
		response.setContentType("text/xml;charset=gb2312");
		PrintWriter out = response.getWriter(); 
		out.print(strXML);
	}

}
