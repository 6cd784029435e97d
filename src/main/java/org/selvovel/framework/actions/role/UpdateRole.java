/*
 * Changes a role's description. RoleName must be present and non-empty, and both values are set on
 * a SystemRole before update is called. No existence check is made, so the boolean from update
 * alone decides between a success and a failure XML input result.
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
 * 修改指定角色信息
 */
public class UpdateRole extends AbstractAction{

    private static final long serialVersionUID = -1804360005566054438L;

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
            // A missing or empty name never reaches update.
            strErrorInfo = "不能确定要修改的角色！";
        }else{
            //构造角色对象
            SystemRole sr = new SystemRole();
            //进行赋值
            sr.setValue("RoleName", strRoleName);
            // update acts on both values set here; only RoleName is checked, so RoleDesc may be
            // null.
            sr.setValue("RoleDesc", strRoleDesc);
            //执行保存角色操作
            if (sr.update()) {
                // Null is the success marker tested below.
                strErrorInfo = null;
            }else{
                // A name with no matching role is reported only through this message when update
                // returns false.
                strErrorInfo = "修改角色信息失败！";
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
} //class UpdateRole
