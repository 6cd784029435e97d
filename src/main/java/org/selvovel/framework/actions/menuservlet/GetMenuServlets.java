/*
 * Lists every servlet linked to one menu as a single page. It counts the links for MenuId, then
 * fetches them with MenuServlet.getServlets, passing 1 and that count. On success it sends a list
 * result made of the page info, three column headings and the records. When the fetch returns null
 * it sends a failure input result instead.
 */
package org.selvovel.framework.actions.menuservlet;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.selvovel.framework.base.AbstractAction;
import org.selvovel.framework.base.XMLResult;
import org.selvovel.framework.db.MenuServlet;
import org.selvovel.framework.db.SystemServlet;

/**
 * 通过菜单代码得到其操作列表
 */
public class GetMenuServlets extends AbstractAction {

    private static final long serialVersionUID = 2222047373185530124L;

    @Override
    public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        
        //得到菜单代码
        String strMenuId = request.getParameter("MenuId");
        //判断菜单代码是否为空
        if (strMenuId == null) {
            // A missing MenuId becomes an empty string rather than being rejected, so the count
            // and fetch still run with it and their results decide the reply.
            strMenuId = "";
        }

        //错误代码
        String strErrorInfo = "";
        //定义标题及宽度
        String[][] fields = new String[0][0];
        //定义信息列表
        Hashtable<String, Integer> htbPageInfo = new Hashtable<String, Integer>();

        //Servlet操作记录集
        SystemServlet[] servlets;
        //构造菜单、Servlet关系对象
        MenuServlet ms = new MenuServlet();
        //得到记录总数
        int count = ms.getServletsCount(strMenuId);
        //得到记录
        servlets = ms.getServlets(strMenuId, 1, count);
        //判断是否得到记录
        if (servlets == null) {
            // Only a null array counts as failure here; the count from getServletsCount is not
            // checked.
            strErrorInfo = "读取Servlet失败！";
        } else {
            //标题
            String[][] datas = { { "编号", "20%", "" },
                    { "引用名", "40%", "" },
                    { "操作名", "40%", "" } };
            // Each heading row holds a label, a width share and an empty third entry; the widths
            // are 20, 40 and 40, which add up to 100%.
            fields = datas;

            //构造信息列表
            htbPageInfo.put("RecCount", new Integer(count));
            // Index is fixed at 1 because the fetch passes 1 with the full count, so RecCount
            // equals the number requested in that one call.
            htbPageInfo.put("Index", new Integer(1));
            // Null is the success marker that selects the list result below.
            strErrorInfo = null;
        }
        //生成结果页面
        String strXML = "";
        // servlets is read only on success. On error an input result is sent instead of a list.
        if (strErrorInfo == null) {
            //生成正确结果
            strXML = XMLResult.getListResult(htbPageInfo, fields, servlets);
        } else {
            //生成错误结果
            strXML = XMLResult.getInputResult(false, strErrorInfo);
        }
        //设置response的类型
        response.setContentType("text/xml;charset=gb2312");
        //得到response的PrintWriter对象
        PrintWriter out = response.getWriter();
        //输出生成的结果页面
        out.print(strXML);
    }

} //class GetMenuServlets
