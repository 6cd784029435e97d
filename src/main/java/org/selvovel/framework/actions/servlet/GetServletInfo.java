/*
 * Looks up one servlet record by the ServletId parameter and returns its fields as a detail XML
 * document. A missing id or a failed lookup returns a failure XML with a message instead.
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
 * 读取一个Servlet的信息
 */
public class GetServletInfo extends AbstractAction {

	private static final long serialVersionUID = -1558641289269597049L;

	/* (non-Javadoc)
	 * @see org.selvovel.framework.base.AbstractAction#execute(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strServletId = request.getParameter("ServletId");

		String strErrorInfo = "";
		// Starts as an empty array so the variable is never null; it is only passed on when the
		// lookup succeeds.
		String[][] fields = new String[0][0];
		if(strServletId == null || strServletId.equals("")){
			strErrorInfo = "没有指定要查询的Servlet！";
		}else{
			SystemServlet ss = new SystemServlet();
			if(ss.getInfo(strServletId)){
				// Each row is a three-element array: a constant "0", the display label and the
				// value read from the loaded record, in the order the detail view lists them.
				String[][] datas = {
					 {"0","编号",ss.getValue("ServletId")}
					,{"0","引用名",ss.getValue("ServletName")}
					,{"0","操作名",ss.getValue("OperateName")}
					,{"0","所属包",ss.getValue("Package")}
					,{"0","操作类",ss.getValue("ServletClass")}
					,{"0","功能描述",ss.getValue("ServletDesc")}
					,{"0","日志输出",ss.getValue("LogOut")}
				};
				fields = datas;
				strErrorInfo = null;
			}else{
				strErrorInfo = "读取Servlet信息失败！";
			}
		}

		//格式化XMLString输出
		String strXML = "";
		// Success uses the detail format while failure reuses the input-result format, so the
		// client gets two different XML shapes.
		if(strErrorInfo == null)	strXML=XMLResult.getDetailResult(fields);
		else	strXML = XMLResult.getInputResult(false,strErrorInfo);

		response.setContentType("text/xml;charset=gb2312");
		PrintWriter out = response.getWriter(); 
		out.print(strXML);
	}

}
