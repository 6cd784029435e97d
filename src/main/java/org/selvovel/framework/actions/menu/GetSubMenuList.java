/*
 * Returns, as an XML tree document, the child entries of one menu. The query takes only the menu
 * id, with no user name. SystemMenu.getSubMenu fetches the rows, and each is flattened into seven
 * columns for XMLResult.getTreeResult. A missing MenuId or a null result produces an error
 * document from XMLResult.getInputResult.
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
 * 功能描述：获得指定菜单的子菜单信息，未指定菜单项时返回错误信息
 */
public class GetSubMenuList extends AbstractAction {

	private static final long serialVersionUID = -1494963067827123271L;

	/**
	 * 读取菜单数据库操作
	 */
	@Override
	public void execute(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		//获得子菜单编号，该菜单编号一般不会为空
		String strMenuId = request.getParameter("MenuId");
		// Null becomes an empty string so that the one equals check below handles both absent and
		// blank parameters.
		if (strMenuId == null) {
			strMenuId = "";
		}

		//开始进行菜单查询
		String strErrorInfo = ""; //错误信息
		String[][] fields = new String[0][0]; //查询的记录集
		if (strMenuId.equals("")) {
			//传递的参数为空
			strErrorInfo = "没有指定要查询子菜单的菜单项！";
		} else {
			//开始执行读取菜单的数据库查询操作
			SystemMenu sm = new SystemMenu();
			SystemMenu[] subMenus = sm.getSubMenu(strMenuId);
			// Null means the query failed; an empty array is still success and gives a tree with
			// no rows.
			if (subMenus != null) {
				//读取菜单数据成功，需要组织结果XML并回写到客户端
				String[][] datas = new String[subMenus.length][7];
				for (int i = 0; i < subMenus.length; i++) {
					datas[i][0] = subMenus[i].getValue("MenuId"); //菜单编码
					datas[i][1] = subMenus[i].getValue("MenuName"); //菜单名称
					datas[i][2] = subMenus[i].getValue("HaveSubMenu"); //是否有子菜单
					datas[i][3] = subMenus[i].getValue("ParentId"); //父菜单编码
					datas[i][4] = subMenus[i].getValue("LinkPage"); //链接页面
					datas[i][5] = subMenus[i].getValue("ImageName"); //图片名称
					// Column seven is always blank, so MenuDesc is not sent in this reply.
					datas[i][6] = ""; //菜单描述
				}
				fields = datas; //整理查询的记录集
				strErrorInfo = null;
			} else {
				//查询子菜单失败
				strErrorInfo = "读取子菜单失败！";
			}
		}

		//生成要返回的XML结果并回写
		String strXML = "";
		if (strErrorInfo == null) {
			//返回查询的菜单结果集XML文档
			strXML = XMLResult.getTreeResult(fields);
		} else {
			//返回错误信息XML文档
			strXML = XMLResult.getInputResult(false, strErrorInfo);
		}
		//关键！！！一定要编码返回结果
		response.setContentType("text/xml;charset=gb2312");
		// The content type is set before getWriter so that the writer encodes in gb2312.
		PrintWriter out = response.getWriter();
		out.print(strXML); //将查询的菜单结果发送给客户端
	}

}
