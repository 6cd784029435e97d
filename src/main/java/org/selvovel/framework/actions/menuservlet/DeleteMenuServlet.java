/*
 * Removes the link between the menu and servlet named by MenuId and ServletId. Both ids must be
 * present and non-empty. Unlike the add action it checks nothing for existence first, so the reply
 * depends only on the boolean from MenuServlet.delete. That result is turned into an XML input
 * result, success or failure, and written to the response.
 */
package org.selvovel.framework.actions.menuservlet;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.selvovel.framework.base.AbstractAction;
import org.selvovel.framework.base.XMLResult;
import org.selvovel.framework.db.MenuServlet;

/**
 * 菜单、Servlet关系操作：删除
 */
public class DeleteMenuServlet extends AbstractAction {

    private static final long serialVersionUID = 8827997184691560664L;

    @Override
    public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        //得到菜单代码
        String strMenuId = request.getParameter("MenuId");
        //得到Servlet代码
        String strServletId = request.getParameter("ServletId");

        //错误代码
        String strErrorInfo = "";

        //判断菜单代码
        if (strMenuId == null || strMenuId.equals("")) {
            // MenuId is checked first, so a request missing both ids reports only the menu error.
            strErrorInfo = "不能确定菜单！";
        }else{
            //判断Servlet代码
            if (strServletId == null || strServletId.equals("")) {
                strErrorInfo = "不能确定Servlet！";
            }else{
                //构造菜单、Servlet关系对象
                MenuServlet ms = new MenuServlet();
                //进行赋值
                ms.setValue("MenuId", strMenuId);
                // delete acts on the pair set on this object just above.
                ms.setValue("ServletId", strServletId);
                //执行删除菜单、Servlet关系操作
                if (ms.delete()) {
                    // Null is the success marker tested below; every branch assigns a value, so
                    // the empty default is never tested.
                    strErrorInfo = null;
                }else{
                    // Any false from delete, whatever its cause, produces this single message.
                    strErrorInfo = "删除菜单操作失败！";
                }
            }
        }
        //生成结果页面
        String strXML = "";
        // This action always answers with an input result, never a list or detail.
        if (strErrorInfo == null) {
            //生成正确结果
            strXML = XMLResult.getInputResult(true, "");
        }else{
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
} //class DeleteMenuServlet
