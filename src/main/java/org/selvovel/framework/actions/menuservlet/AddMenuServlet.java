/*
 * Links a menu to a servlet. The action reads MenuId and ServletId and rejects either one when it
 * is missing or empty. It refuses a pair that MenuServlet.isExist reports as already present, and
 * otherwise inserts it. The outcome is folded into one error string, which is null on success, and
 * that string picks whether a success or a failure input result is written back as XML.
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
 * 菜单、Servlet关系操作：添加
 */
public class AddMenuServlet extends AbstractAction {

    private static final long serialVersionUID = 7138921025731749520L;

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
            // MenuId is checked before ServletId, so a request missing both ids reports only the
            // menu error.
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
                // Both keys are set before isExist and insert, which work on the values held in
                // this MenuServlet object.
                ms.setValue("ServletId", strServletId);
                //判断菜单、Servlet关系是否存在
                if (ms.isExist()) {
                    // The duplicate message echoes both ids; for example, MenuId 3 and ServletId 7
                    // produce the bracketed text 3:7.
                    strErrorInfo = "对应关系［" + strMenuId + ":" + strServletId + "］已经存在！";
                }else{
                    //执行保存菜单、Servlet关系操作
                    if (ms.insert()) {
                        // Null, not the initial empty string, marks success below; every branch
                        // above assigns a value, so the empty default never reaches the test.
                        strErrorInfo = null;
                    }else{
                        strErrorInfo = "添加菜单操作失败！";
                    }
                }
            }
        }
        //生成结果页面
        String strXML = "";
        // Any non-null message, even an empty one, would be sent as a failure.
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
} //class AddMenuServlet
