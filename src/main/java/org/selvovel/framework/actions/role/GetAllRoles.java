/*
 * Returns every role as one page. It calls getCount to size a single getList fetch, then builds a
 * list result with one heading and the page info. A null fetch is reported as a failure input
 * result.
 */
package org.selvovel.framework.actions.role;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.selvovel.framework.base.AbstractAction;
import org.selvovel.framework.base.AbstractTableBean;
import org.selvovel.framework.base.XMLResult;
import org.selvovel.framework.db.SystemRole;

/**
 * 得到全部角色
 */
public class GetAllRoles extends AbstractAction {

    private static final long serialVersionUID = -1413536578280516435L;

    @Override
    public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        //错误代码
        String strErrorInfo = "";
        //定义标题及宽度
        String[][] fields = new String[0][0];
        //定义信息列表
        Hashtable<String, Integer> htbPageInfo = new Hashtable<String, Integer>();

        //角色操作记录集
        AbstractTableBean[] roles;
        //构造角色对象
        SystemRole sr = new SystemRole();
        //得到记录
        roles = sr.getList(1, sr.getCount());
        //判断是否得到记录
        if (roles == null) {
            // Only a null array is treated as failure; the count is not checked for an error
            // value.
            strErrorInfo = "读取角色信息失败！";
        } else {
            //标题
            String[][] datas = { { "角色名", "100%", "" } };
            // The single column takes the full width, so only the role name is headed.
            fields = datas;

            //构造信息列表
            htbPageInfo.put("RecCount", new Integer(sr.getCount()));
            // getCount is called again here, separately from the call used for the fetch, so
            // RecCount comes from this second call; Index is 1 because everything is fetched as
            // one page.
            htbPageInfo.put("Index", new Integer(1));
            // Null is the success marker that selects the list result below.
            strErrorInfo = null;
        }
        //生成结果页面
        String strXML = "";
        if (strErrorInfo == null) {
            //生成正确结果
            strXML = XMLResult.getListResult(htbPageInfo, fields, roles);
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

} //class GetAllRoles
