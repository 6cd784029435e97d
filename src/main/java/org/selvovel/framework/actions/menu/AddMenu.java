/*
 * Inserts a new menu entry built from request parameters and replies with a success or error XML
 * document. MenuName is required, while the parent id, sub-menu flag and text fields get defaults.
 * SystemMenu.getNewSeqNo supplies the sequence number under the chosen parent, and
 * SystemMenu.insert writes the row.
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
 * 功能描述：添加一个新的菜单项
 */
public class AddMenu extends AbstractAction {

	private static final long serialVersionUID = 3928134477181932107L;

	/**
	 * 添加菜单数据库操作
	 */
	@Override
	public void execute(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		//获得传递的参数
		String strParentId = request.getParameter("ParentId");
		String strMenuName = request.getParameter("MenuName");
		String strHaveSubMenu = request.getParameter("HaveSubMenu");
		String strImageName = request.getParameter("ImageName");
		String strLinkPage = request.getParameter("LinkPage");
		String strMenuDesc = request.getParameter("MenuDesc");

		//进行菜单名称的判断
		String strErrorInfo = ""; //错误信息
		if (strMenuName == null || strMenuName.equals("")) {
			strErrorInfo = "请输入菜单名称！";
		} else {
			//进行其他参数的默认处理
			if (strParentId == null || strParentId.equals("")) {
				// An absent or blank ParentId falls back to "00", and HaveSubMenu falls back to
				// "0" just below.
				strParentId = "00";
			}
			if (strHaveSubMenu == null || strHaveSubMenu.equals("")) {
				strHaveSubMenu = "0";
			}
			// The optional text fields become empty strings rather than null, so every setValue
			// call receives a value.
			if (strImageName == null) {
				strImageName = "";
			}
			if (strLinkPage == null) {
				strLinkPage = "";
			}
			if (strMenuDesc == null) {
				strMenuDesc = "";
			}
			//使用菜单数据库表对象进行更新数据库操作，注意要自己指定序列号
			SystemMenu sm = new SystemMenu();
			sm.setValue("ParentId", strParentId);
			// ParentId must be settled before this line, because getNewSeqNo is called with the
			// defaulted parent, for example "00" when none was sent.
			sm.setValue("SeqNo", sm.getNewSeqNo(strParentId));
			sm.setValue("MenuName", strMenuName);
			sm.setValue("HaveSubMenu", strHaveSubMenu);
			sm.setValue("ImageName", strImageName);
			sm.setValue("LinkPage", strLinkPage);
			sm.setValue("MenuDesc", strMenuDesc);
			// The reply depends only on the boolean insert returns; false yields the add-failed
			// message.
			if (sm.insert()) {
				//更新到数据库成功
				strErrorInfo = null;
			} else {
				//更新到数据库失败
				strErrorInfo = "添加菜单信息失败！";
			}
		}

		//生成要返回的XML结果并回写
		String strXML = "";
		if (strErrorInfo == null) {
			//返回插入成功XML文档
			strXML = XMLResult.getInputResult(true, "");
		} else {
			//返回错误信息XML文档
			strXML = XMLResult.getInputResult(false, strErrorInfo);
		}
		//关键！！！一定要编码返回结果
		response.setContentType("text/xml;charset=gb2312");
		PrintWriter out = response.getWriter();
		out.print(strXML); //将操作的结果发送给客户端
	}

}
