/*
 * Returns one page of roles. The page number comes from the index parameter and defaults to 1. It
 * first gets the total count and stops if that count is -1. Otherwise it fetches the page with
 * XMLResult.PAGE_SIZE and sends the records, two headings and the page info as a list result; a
 * null page is sent as a failure input result.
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
 * 得到角色列表
 */
public class GetRoleList extends AbstractAction {

    private static final long serialVersionUID = 5213194280700381376L;

    @Override
    public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

        //得到页码
        String strIndex = request.getParameter("index");
        //判断页码是否有效
        if (strIndex == null || strIndex.equals("")) {
            // An absent or empty index means page 1.
            strIndex = "1";
        }
        // parseInt throws NumberFormatException for non-numeric text such as abc, and no range
        // check follows, so 0 or a negative page reaches getList unchanged.
        int intIndex = Integer.parseInt(strIndex);

        //错误代码
        String strErrorInfo = "";
        //定义标题及宽度
        String[][] fields = new String[0][0];
        //定义信息列表
        Hashtable<String, Integer> htbPageInfo = new Hashtable<String, Integer>();

        //角色操作记录集
        AbstractTableBean[] roles = new AbstractTableBean[0];
        //构造角色对象
        SystemRole sr = new SystemRole();
        //得到记录总数
        int intRecCount = sr.getCount();
        //判断得到记录数是否有效
        if (intRecCount == -1) {
            // -1 is the value treated as a failed count; the page is fetched only after a usable
            // count.
            strErrorInfo = "读取角色数失败！";
        } else {
            //得到记录
            roles = sr.getList(intIndex, XMLResult.PAGE_SIZE);

            //判断是否得到记录
            if (roles == null) {
                // A usable count does not guarantee the fetch, so a null page is reported on its
                // own.
                strErrorInfo = "读取角色信息失败！";
            } else {
                //标题
                String[][] datas = { { "角色名", "30%", "" },
                        { "角色描述", "70%", "" } };
                // The two columns split the width 30% for the name and 70% for the description.
                fields = datas;

                //构造信息列表
                htbPageInfo.put("RecCount", new Integer(intRecCount));
                // RecCount is the overall total and Index is the requested page; for example, 45
                // roles with index 2 send Index 2 and RecCount 45.
                htbPageInfo.put("Index", new Integer(intIndex));
                // Null is the success marker that selects the list result below.
                strErrorInfo = null;
            }
        }
        //生成结果页面
        String strXML = "";
        if (strErrorInfo == null) {
            //生成正确结果
            strXML = XMLResult.getListResult(htbPageInfo, fields, roles);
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
    
} //class GetRoleList
