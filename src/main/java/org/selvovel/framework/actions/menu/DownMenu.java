/*
 * Moves a menu entry one position down through SystemMenu.downStep and replies with an XML result
 * document. Only a missing or blank MenuId produces an error reply.
 */
package org.selvovel.framework.actions.menu;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.selvovel.framework.base.AbstractAction;
import org.selvovel.framework.base.XMLResult;
import org.selvovel.framework.db.SystemMenu;

/**
 * 功能描述：将一个系统菜单项向下移动一个位置
 */
public class DownMenu extends AbstractAction {

	private static final long serialVersionUID = -1620998158835430349L;

	/**
	 * 菜单下移数据库操作
	 */
	@Override
	public void execute(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		//获得传递的参数
		String strMenuId = request.getParameter("MenuId");

		//进行要下移菜单项的判断
		String strErrorInfo = ""; //错误信息
		if (strMenuId == null || strMenuId.equals("")) {
			strErrorInfo = "不能确定要移动的菜单！";
		} else {
			//使用菜单数据库表对象进行更新数据库操作
			SystemMenu  sm = new SystemMenu();
			sm.downStep(strMenuId);
			// No result from downStep is read, so any MenuId that is present gets a success reply.
			strErrorInfo = null;
		}

		//生成要返回的XML结果并回写
		String strXML = "";
		if (strErrorInfo == null) {
			//返回下移成功XML文档
			strXML = XMLResult.getInputResult(true, "");
		} else {
			//返回错误信息XML文档
			strXML = XMLResult.getInputResult(false, strErrorInfo);
		}
		//关键！！！一定要编码返回结果
		response.setContentType("text/xml;charset=gb2312");
		// getWriter is taken after setContentType so that the gb2312 charset applies to the
		// output.
		PrintWriter out = response.getWriter();
		out.print(strXML); //将操作的结果发送给客户端
	}

}
