/*
 * Lists the shortcuts returned by ShortCut.getList for the logged-in user as a one-page XML list
 * with four described columns. It returns a failure XML when the read yields null.
 */
package org.selvovel.framework.actions.shortcut;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.selvovel.framework.base.AbstractAction;
import org.selvovel.framework.base.XMLResult;
import org.selvovel.framework.db.ShortCut;

/**
 * 获取所有的该系统的快捷方式
 */
public class GetAllSc extends AbstractAction {
	private static final long serialVersionUID = 1452428701732780928L;

	/* (non-Javadoc)
	 * @see org.selvovel.framework.base.AbstractAction#execute(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		//当前登录帐号
		String staffId = (String)session.get("UserName");

		String strErrorInfo = "";
		String[][] fields = new String[0][0];
		// Stays empty on failure; it is only read in the success branch.
		Hashtable<String,Integer> htbPageInfo = new Hashtable<String,Integer>();

		ShortCut sc = new ShortCut();
		ShortCut[] shortCuts = sc.getList(staffId);
		if(shortCuts == null){
			strErrorInfo = "读取记录失败！";
		}else{
			// Each column row holds a name, a width and an empty third value; the widths 10%, 30%,
			// 20% and 40% add up to 100%.
			String[][] datas = {
				{"编号","10%",""},
				{"名称","30%",""},
				{"图标","20%",""},
				{"链接","40%",""},
			};
			fields = datas;

			// All records go on one page: RecCount is the array length and Index is fixed at 1, so
			// 7 shortcuts give RecCount 7 and Index 1.
			htbPageInfo.put("RecCount", new Integer(shortCuts.length));
			htbPageInfo.put("Index", new Integer(1));
			strErrorInfo = null;
		}

		//输出数据
		String strXML = "";
		if(strErrorInfo == null){
			strXML = XMLResult.getListResult(htbPageInfo, fields, shortCuts);
		}else{
			strXML = XMLResult.getInputResult(false,strErrorInfo);
		}

		response.setContentType("text/xml;charset=gb2312");
		PrintWriter out = response.getWriter(); 
		out.print(strXML);
	}

}
