/*
 * Returns the details of one role named by RoleName. SystemRole.getInfo loads the role into the
 * object, and its name and description are then read back into two detail rows. Those rows are
 * sent as a detail result. A missing name or a false from getInfo sends a failure input result
 * instead.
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
 * 得到指定角色的信息
 */
public class GetRoleInfo extends AbstractAction {

    private static final long serialVersionUID = 7374760769746241491L;

    @Override
    public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        //得到角色名
        String strRoleName = request.getParameter("RoleName");

        //错误代码
        String strErrorInfo = "";
      //定义标题及宽度
        String[][] fields = new String[0][0];

        // Declared without a value and assigned only in the branch that has a name, so it is used
        // only there.
        SystemRole sr;
        //判断角色名
        if (strRoleName == null || strRoleName.equals("")) {
            // Without a name no lookup is made.
            strErrorInfo = "没有指定要查询的角色！";
        } else {
            //得到角色对象
            sr = new SystemRole();
            // The values are read only after getInfo returns true, because that call fills this
            // object.
            if (sr.getInfo(strRoleName)) {
                //标题
                String[][] datas = { { "0", "角色名", sr.getValue("RoleName") },
                        { "0", "角色描述", sr.getValue("RoleDesc") } };
                // Detail rows differ from list headings: each holds the flag "0", a label and the
                // value read from sr.
                fields = datas;
                strErrorInfo = null;
            }else{
                strErrorInfo = "读取角色信息失败！";
            }
        }
        //生成结果页面
        String strXML = "";
        // On success a detail result is sent rather than a list.
        if (strErrorInfo == null) {
            //生成正确结果
            strXML = XMLResult.getDetailResult(fields);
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
} //class GetRoleInfo
