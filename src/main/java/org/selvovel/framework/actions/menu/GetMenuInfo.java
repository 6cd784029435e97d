/*
 * Loads one menu entry by the MenuId parameter and returns its fields as an XML detail document.
 * SystemMenu.getInfo fills the object, and eight label/value rows are read from it for
 * XMLResult.getDetailResult. A missing id or a failed load yields an error document instead.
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
 * 功能描述：获得菜单详细信息
 */
public class GetMenuInfo extends AbstractAction {

	private static final long serialVersionUID = 4865116826538573487L;

	/**
	 * 读取菜单信息数据库操作
	 */
	@Override
	public void execute(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		//获得传递的参数
		String strMenuId = request.getParameter("MenuId");

		//开始进行要查询的菜单判断
		String strErrorInfo = ""; //错误信息
		String[][] fields = new String[0][0]; //查询的记录集
		if (strMenuId == null || strMenuId.equals("")) {
			//没有指定要查询菜单
			strErrorInfo = "没有指定要查询的菜单！";
		} else {
			SystemMenu sm = new SystemMenu();
			// getInfo loads the record into sm, so the getValue calls that follow rely on it
			// having returned true.
			if (sm.getInfo(strMenuId)) {
				//读取菜单信息成功，需要组织XML结果返回。这里整理页面显示字段
				String[][] datas = {
						{"0","编号",sm.getValue("MenuId")},
						{"0","父菜单编号",sm.getValue("ParentId")},
						{"0","序列号",sm.getValue("SeqNo")},
						{"0","菜单名",sm.getValue("MenuName")},
						{"0","子菜单",sm.getValue("HaveSubMenu")},
						{"0","图片名",sm.getValue("ImageName")},
						{"0","链接页面",sm.getValue("LinkPage")},
						{"0","菜单描述",sm.getValue("MenuDesc")}
				};
				// Unlike the sub-menu tree reply, this detail view includes SeqNo and MenuDesc;
				// each row is a constant "0", a label and the value.
				fields = datas;//整理要 返回的数据
				strErrorInfo = null;
			} else {
				strErrorInfo = "读取菜单信息失败！";
			}
		}

		//生成要返回的XML结果并回写
		String strXML = "";
		if (strErrorInfo == null) {
			//返回查询的菜单结果集XML文档
			strXML = XMLResult.getDetailResult(fields);
		} else {
			//返回错误信息XML文档
			strXML = XMLResult.getInputResult(false, strErrorInfo);
		}
		//关键！！！一定要编码返回结果
		response.setContentType("text/xml;charset=gb2312");
		PrintWriter out = response.getWriter();
		out.print(strXML); //将查询的菜单结果发送给客户端
	}

}
