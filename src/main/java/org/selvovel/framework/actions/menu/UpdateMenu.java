/*
 * Changes an existing menu entry from request parameters and replies with a success or error XML
 * document. MenuId and MenuName are checked in that order, and the optional fields get defaults.
 * SystemMenu.getInfo then loads the current row, the five editable fields are overwritten, and
 * SystemMenu.update saves it.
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
 * 功能描述：修改菜单信息
 */
public class UpdateMenu extends AbstractAction {

	private static final long serialVersionUID = 6049467583098432512L;

	/**
	 * 修改菜单数据库操作
	 */
	@Override
	public void execute(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		//获得传递的参数
		String strMenuId = request.getParameter("MenuId");
		String strMenuName = request.getParameter("MenuName");
		String strHaveSubMenu = request.getParameter("HaveSubMenu");
		String strImageName = request.getParameter("ImageName");
		String strLinkPage = request.getParameter("LinkPage");
		String strMenuDesc = request.getParameter("MenuDesc");

		//进行菜单编号和名称的判断
		String strErrorInfo = ""; //错误信息
		if (strMenuId == null || strMenuId.equals("")) {
			strErrorInfo = "不能确定要修改的菜单！";
		} else {
			if (strMenuName == null || strMenuName.equals("")) {
				strErrorInfo = "请输入菜单名称！";
			} else {
				//进行其他参数的默认处理
				if (strHaveSubMenu == null || strHaveSubMenu.equals("")) {
					// A blank or missing HaveSubMenu resets the flag to "0", so leaving it out of
					// an update clears any stored value rather than keeping it; the text fields
					// likewise become empty.
					strHaveSubMenu = "0";
				}
				if (strImageName == null) {
					strImageName = "";
				}
				if (strLinkPage == null) {
					strLinkPage = "";
				}
				if (strMenuDesc == null) {
					strMenuDesc = "";
				}
				//使用菜单数据库表对象进行更新数据库操作
				SystemMenu sm = new SystemMenu();
				// ParentId and SeqNo are never set from the request, so they come from the row
				// loaded here; loading first also separates a missing entry from a failed save.
				if (sm.getInfo(strMenuId)) {
					//读取菜单数据成功，需要修改读取的菜单信息，然后保存回去
					sm.setValue("MenuName",strMenuName);
					sm.setValue("HaveSubMenu", strHaveSubMenu);
					sm.setValue("ImageName", strImageName);
					sm.setValue("LinkPage", strLinkPage);
					sm.setValue("MenuDesc", strMenuDesc);
					if (sm.update()) {
						//更新到数据库成功
						strErrorInfo = null;
					} else {
						//更新到数据库失败
						strErrorInfo = "修改菜单信息失败！";
					}
				} else {
					//要修改的菜单不存在
					strErrorInfo = "要修改的菜单不存在！";
				}
			}
		}

		//生成要返回的XML结果并回写
		String strXML = "";
		if (strErrorInfo == null) {
			//返回修改成功XML文档
			strXML = XMLResult.getInputResult(true, "");
		} else {
			//返回错误信息XML文档
			strXML = XMLResult.getInputResult(false, strErrorInfo);
		}
		//关键！！！一定要编码返回结果
		response.setContentType("text/xml;charset=gb2312");
		// The gb2312 content type must be set before this call for the writer to use it.
		PrintWriter out = response.getWriter();
		out.print(strXML); //将操作的结果发送给客户端
	}

}
