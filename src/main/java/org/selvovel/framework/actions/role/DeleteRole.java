/*
 * Deletes a role chosen by the RoleName parameter. The name goes straight to SystemRole.delete as
 * an argument, not through setValue as in the add and update actions. The boolean from delete is
 * turned into a success or failure XML input result.
 */
package org.selvovel.framework.actions.role;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.selvovel.framework.base.AbstractAction;
import org.selvovel.framework.base.XMLResult;
import org.selvovel.framework.db.SystemRole;

/**
 * 删除角色
 */
public class DeleteRole extends AbstractAction {

    private static final long serialVersionUID = 5763965813655228506L;

    @Override
    public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        //得到角色名
        String strRoleName = request.getParameter("RoleName");

        //错误代码
        String strErrorInfo = "";

        //判断角色名
        if (strRoleName == null || strRoleName.equals("")) {
            // A missing or empty name never reaches delete.
            strErrorInfo = "不能确定要删除的角色！";
        }else{
            //构造角色对象
            SystemRole sr = new SystemRole();
            //执行删除角色操作
            if (sr.delete(strRoleName)) {
                // Null is the success marker that selects the success result below.
                strErrorInfo = null;
            }else{
                // A false from delete, whatever its cause, yields this single message.
                strErrorInfo = "删除角色失败！";
            }
        }
        //生成结果页面
        String strXML = "";
        // This action always answers with an input result.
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
} //class DeleteRole
