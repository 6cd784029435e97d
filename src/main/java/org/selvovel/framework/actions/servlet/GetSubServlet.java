/*
 * Returns the servlet list under one package as XML, passing the Package parameter to
 * SystemServlet.getChildren and writing its string straight back.
 */
package org.selvovel.framework.actions.servlet;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.selvovel.framework.base.AbstractAction;
import org.selvovel.framework.db.SystemServlet;

/**
 * 获取包下的Servlet的列表
 */
public class GetSubServlet extends AbstractAction {

	private static final long serialVersionUID = -7359164909654378460L;

	/* (non-Javadoc)
	 * @see org.selvovel.framework.base.AbstractAction#execute(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String strPackage = request.getParameter("Package");

		// A missing parameter and the value "00" both become the empty string, so getChildren gets
		// the same argument in either case; for example, Package=00 and no Package at all give
		// identical output.
		if(strPackage == null)	strPackage = "";
		if(strPackage.equals("00"))	strPackage = "";

		SystemServlet ss = new SystemServlet();
		String strXML = ss.getChildren(strPackage);

		//输出处理结果
		response.setContentType("text/xml;charset=gb2312");
		PrintWriter out = response.getWriter(); 
		out.print(strXML);
	}

}
