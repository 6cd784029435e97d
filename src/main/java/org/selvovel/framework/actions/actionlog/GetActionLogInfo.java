/*
 * Looks up one action log record by the LogId parameter and returns its fields as an XML detail
 * document. ActionLog.getInfo loads the record, and eight label/value rows are then built from it
 * for XMLResult.getDetailResult. A blank or missing LogId, or a failed load, produces an error
 * document from XMLResult.getInputResult instead.
 */
package org.selvovel.framework.actions.actionlog;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.selvovel.framework.base.AbstractAction;
import org.selvovel.framework.base.XMLResult;
import org.selvovel.framework.db.ActionLog;

/**
 * 功能描述：查看日志详细信息
 */
public class GetActionLogInfo extends AbstractAction {

	private static final long serialVersionUID = -5541103264138281220L;

	/**
	 * 获得日志信息
	 */
	@Override
	public void execute(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		//获得传递的参数
		String logId = request.getParameter("LogId");
		//开始进行要查询的日志判断
		String strErrorInfo = ""; //错误信息
		String[][] fields = new String[0][0]; //查询的记录集
		if (logId == null || logId.equals("")) {
			//没有指定要查询日志
			strErrorInfo = "没有指定要查询的日志！";
		} else {
			ActionLog log = new ActionLog();
			// getInfo loads the record into log, and the getValue calls below read from that loaded
			// state.
			if (log.getInfo(logId)) {
				//读取日志信息成功，需要组织XML结果返回。这里整理页面显示字段
				String[][] datas = { { "0", "编号", log.getValue("LogId") },
						{ "0", "Servlet编号", log.getValue("ServletId") },
						{ "0", "Servlet", log.getValue("ServletName") },
						{ "0", "操作名称", log.getValue("OperateName") },
						{ "0", "执行时间", log.getValue("ExecuteTime") },
						{ "0", "执行用户", log.getValue("ExecuteUser") },
						{ "0", "参数", log.getValue("Params") },
						{ "0", "备注", log.getValue("Remark") } };
				// Each row holds a constant "0", a display label and the loaded value; fields is
				// replaced only here, so on any error path it stays the empty array.
				fields = datas; //整理要 返回的数据
				// Null marks success for the output step below; every other path leaves a message
				// string, and the initial "" is never left in place.
				strErrorInfo = null;
			} else {
				strErrorInfo = "读取日志信息失败！";
			}
		}

		//生成要返回的XML结果并回写
		String strXML = "";
		if (strErrorInfo == null) {
			//返回查询的日志结果集XML文档
			strXML = XMLResult.getDetailResult(fields);
		} else {
			//返回错误信息XML文档
			strXML = XMLResult.getInputResult(false, strErrorInfo);
		}
		//关键！！！一定要编码返回结果
		response.setContentType("text/xml;charset=gb2312");
		// setContentType comes first so that getWriter encodes the reply as gb2312.
		PrintWriter out = response.getWriter();
		out.print(strXML); //将查询的日志结果发送给客户端
	}

}
