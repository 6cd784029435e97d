/*
 * Returns one page of the action log as an XML list document, filtered by servlet id, user name
 * and a date range from the request. getLogCount first reads the total matching count, then getLog
 * fetches the page at the requested index with XMLResult.PAGE_SIZE rows. The count and the index
 * go into a page-info table, which XMLResult.getListResult receives along with five column headers
 * and the log objects. A count of -1 or a null page produces an error document instead.
 */
package org.selvovel.framework.actions.actionlog;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Hashtable;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.selvovel.framework.base.AbstractAction;
import org.selvovel.framework.base.XMLResult;
import org.selvovel.framework.db.ActionLog;

/**
 * 功能描述：获得系统操作日志列表
 */
public class GetActionLogList extends AbstractAction {

	private static final long serialVersionUID = -7016916021098779388L;

	/**
	 * 读取日志
	 */
	@Override
	public void execute(HttpServletRequest request,
			HttpServletResponse response) throws ServletException,
			IOException {
		//获得要读取的记录页索引值
		String strIndex = request.getParameter("index");
		//获得日志查询条件
		String servletId = request.getParameter("ServletId");
		String userName = request.getParameter("UserName");
		String startDate = request.getParameter("StartDate");
		String endDate = request.getParameter("EndDate");

		//处理获得的数据意义
		if (strIndex == null || strIndex.equals("")) {
			strIndex = "1";
		}
		// A missing or blank index defaults to page 1; a non-numeric value makes parseInt throw
		// NumberFormatException out of execute.
		int intIndex = Integer.parseInt(strIndex);
		if (servletId == null) {
			servletId = "";
		}
		if (userName == null) {
			userName = "";
		}
		if (startDate == null) {
			startDate = "";
		}
		if (endDate == null) {
			endDate = "";
		}

		//开始执行数据读取工作，错误处理是关键
		String strErrorInfo = ""; //错误信息
		String[][] fields = new String[0][0]; //查询的记录集
		Hashtable<String, Integer> htbPageInfo = new Hashtable<String, Integer>();

		//从数据库读取日志数据，这里需要注意的是，要先读取日志记录总数，然后再读取某一页数据
		ActionLog log = new ActionLog();
		ActionLog[] logs = new ActionLog[0];
		int intRecCount = log.getLogCount(servletId,userName,
				startDate,endDate);
		// -1 is the failure value of getLogCount; a count of 0 still goes on to read the page.
		if (intRecCount == (-1)) {
			//读取日志记录数失败
			strErrorInfo = "读取日志数失败！";
		} else {
			logs = log.getLog(servletId,userName,startDate,endDate,
					intIndex, XMLResult.PAGE_SIZE);
			if (logs == null) {
				//读取日志对象失败
				strErrorInfo = "读取日志失败！";
			} else {
				//需要生成数据返回结果，包括字段标题和每条记录的该5个字段的数据
				String[][] datas = { { "编号", "10%", "center" },
						{ "操作名称", "30%", "" },
						{ "Servlet", "20%", "" },
						{ "执行用户", "15%", "center" },
						{ "执行时间", "25%", "center" }
				};
				// These rows are column headers (title, width, alignment), not data; the records
				// are passed separately as logs.
				fields = datas;
				// Page info is filled only on success, so an error reply never carries RecCount or
				// Index.
				htbPageInfo.put("RecCount", new Integer(intRecCount));
				htbPageInfo.put("Index", new Integer(intIndex));
				strErrorInfo = null;
			}
		}

		//生成要返回的XML结果并回写
		String strXML = "";
		if (strErrorInfo == null) {
			//返回查询的日志结果集XML文档
			strXML = XMLResult.getListResult(htbPageInfo, fields, logs);
		} else {
			//返回错误信息XML文档
			strXML = XMLResult.getInputResult(false, strErrorInfo);
		}
		//关键！！！一定要编码返回结果
		response.setContentType("text/xml;charset=gb2312");
		PrintWriter out = response.getWriter();
		out.print(strXML); //将查询的日志结果发送给客户端
	}

}
