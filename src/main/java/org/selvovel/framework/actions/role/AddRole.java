/*
 * Creates a role. RoleName must be present and non-empty, while RoleDesc is passed through as
 * given. A role that SystemRole.isExist reports as present is refused; otherwise the role is
 * inserted. The result becomes a success or failure XML input result.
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
 * 添加角色
 */
public class AddRole extends AbstractAction {

    private static final long serialVersionUID = 4983750257523876446L;

    @Override
    public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        //得到角色名
        String strRoleName = request.getParameter("RoleName");
        //得到角色描述
        String strRoleDesc = request.getParameter("RoleDesc");

        //错误代码
        String strErrorInfo = "";

        //判断角色名
        if (strRoleName == null || strRoleName.equals("")) {
            // Only RoleName is validated; a missing RoleDesc reaches setValue as null.
            strErrorInfo = "请输入角色名！";
        }else{
            //构造角色对象
            SystemRole sr = new SystemRole();
            //进行赋值
            sr.setValue("RoleName", strRoleName);
            // isExist and insert both work on the values set on this SystemRole.
            sr.setValue("RoleDesc", strRoleDesc);
            //判断角色是否存在
            if (sr.isExist()) {
                // The message repeats the rejected name inside the brackets, for example RoleName
                // admin gives 角色名［admin］已经存在！.
                strErrorInfo = "角色名［" + strRoleName + "］已经存在！";
            }else{
                //执行保存角色操作
                if (sr.insert()) {
                    // Null is the success marker tested below; every branch assigns a value, so
                    // the empty default never reaches the test.
                    strErrorInfo = null;
                }else{
                    // Any false from insert produces this one message.
                    strErrorInfo = "添加角色失败！";
                }
            }
        }
        //生成结果页面
        String strXML = "";
        if (strErrorInfo == null) {
            //生成正确结果
            strXML = XMLResult.getInputResult(true, "");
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
} //class AddRole
