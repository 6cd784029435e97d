/*
 * Lists the logged-in user's own shortcuts, read through UserShortCut.getShortCutList, as a
 * one-page XML list. It builds the same columns and page info as the list of all shortcuts; only
 * the source of the records differs.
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
import org.selvovel.framework.db.UserShortCut;

/**
 * 获取当前操作员的快捷方式
 */
public class GetUserSc extends AbstractAction {
	private static final long serialVersionUID = -840739459844501920L;

	/* (non-Javadoc)
	 * @see org.selvovel.framework.base.AbstractAction#execute(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		//当前登录帐号
		String staffId = (String)session.get("UserName");

		String strErrorInfo = "";
		String[][] fields = new String[0][0];
		Hashtable<String,Integer> htbPageInfo = new Hashtable<String,Integer>();

		UserShortCut usc = new UserShortCut();
		ShortCut[] shortCuts = usc.getShortCutList(staffId);
		// A null array marks a failed read; an empty array still succeeds and yields RecCount 0.
		if(shortCuts == null){
			strErrorInfo = "读取记录失败！";
		}else{
			String[][] fieldsObj = {
				{"编号","10%",""},
				{"名称","30%",""},
				{"图标","20%",""},
				{"链接","40%",""},
			};
			fields = fieldsObj;

			// Index 1 with RecCount equal to the length puts every record on one page; for
			// example, 3 shortcuts give RecCount 3 and Index 1.
			htbPageInfo.put("RecCount", new Integer(shortCuts.length));
			htbPageInfo.put("Index", new Integer(1));
			strErrorInfo = null;
		}

		//输出数据
		String strXML = "";
		if(strErrorInfo == null){
			// The shortcut array goes to getListResult as the row data, alongside the column
			// descriptions.
			strXML = XMLResult.getListResult(htbPageInfo, fields, shortCuts);
		}else{
			strXML = XMLResult.getInputResult(false,strErrorInfo);
		}

		response.setContentType("text/xml;charset=gb2312");
		PrintWriter out = response.getWriter(); 
		out.print(strXML);
	}

}
