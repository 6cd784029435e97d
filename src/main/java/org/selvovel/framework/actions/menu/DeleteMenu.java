/*
 * Deletes the menu entry named by the MenuId parameter through SystemMenu.deleteSubMenu and
 * replies with a success or error XML document. A missing or blank MenuId is rejected before the
 * database is touched.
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
 * 功能描述：删除一个菜单项
 */
public class DeleteMenu extends AbstractAction {

	private static final long serialVersionUID = -3783406648205124736L;

	/**
	 * 删除菜单数据库操作
	 */
	@Override
	public void execute(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		//获得传递的参数
		String strMenuId = request.getParameter("MenuId");

		//进行要删除菜单项的判断
		String strErrorInfo = ""; //错误信息
		if (strMenuId == null || strMenuId.equals("")) {
			strErrorInfo = "不能确定要删除的菜单！";
		} else {
			//使用菜单数据库表对象进行更新数据库操作
			SystemMenu sm = new SystemMenu();
			// The reply depends only on the boolean deleteSubMenu returns; false yields the
			// delete-failed message.
			if (sm.deleteSubMenu(strMenuId)) {
				//更新到数据库成功
				strErrorInfo = null;
			} else {
				//更新到数据库失败
				strErrorInfo = "删除菜单失败！";
			}
		}

		//生成要返回的XML结果并回写
		String strXML = "";
		if (strErrorInfo == null) {
			//返回删除成功XML文档
			strXML = XMLResult.getInputResult(true, "");
		} else {
			//返回错误信息XML文档
			strXML = XMLResult.getInputResult(false, strErrorInfo);
		}
		//关键！！！一定要编码返回结果
		response.setContentType("text/xml;charset=gb2312");
		// The charset is set before getWriter so that the reply is written as gb2312.
		PrintWriter out = response.getWriter();
		out.print(strXML); //将操作的结果发送给客户端
	}

}
