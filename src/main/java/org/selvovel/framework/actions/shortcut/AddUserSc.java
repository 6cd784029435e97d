/*
 * Adds one shortcut, chosen by the ScId parameter, to the logged-in user's list. It reads the
 * user's current shortcuts, enforces a limit of five and rejects a shortcut already present. It
 * then stores the new one with a sequence number from getNewSeqNo and replies with an XML result.
 */
package org.selvovel.framework.actions.shortcut;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.selvovel.framework.base.AbstractAction;
import org.selvovel.framework.base.XMLResult;
import org.selvovel.framework.db.ShortCut;
import org.selvovel.framework.db.UserShortCut;

/**
 * 当前操作员添加一条快捷方式
 */
public class AddUserSc extends AbstractAction {
	private static final long serialVersionUID = 428365551456541161L;

	/* (non-Javadoc)
	 * @see org.selvovel.framework.base.AbstractAction#execute(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public void execute(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		String scId = request.getParameter("ScId");

		String strErrorInfo = "";
		if(scId == null || scId.equals("")){
			strErrorInfo = "没有选择快捷方式！";
		}else{
			//当前登录帐号
			String staffId = (String)session.get("UserName");

			UserShortCut usc = new UserShortCut();
			//已有5个就不能再添加了
			ShortCut[] shortCuts = usc.getShortCutList(staffId);
			if(shortCuts == null){
				strErrorInfo = "读取记录失败！";
			}else if(shortCuts.length >= 5){
				strErrorInfo = "超出了自定义快捷方式的数量限制：5个！";
			}else{
				// A non-null record id is reported as the shortcut already existing. The limit is
				// checked before this, so a full list reports the limit even for a duplicate.
				if(usc.getRecIdByScId(staffId, scId) != null){
					strErrorInfo = "该快捷方式已经存在了！";
				}else{
					usc.setValue("StaffId", staffId);
					usc.setValue("ScId", scId);
					usc.setValue("SeqNo", usc.getNewSeqNo(staffId));

					if(usc.insert())strErrorInfo = null;
					else	strErrorInfo = "添加失败！";
				}
			}
		}

		//输出处理结果
		String strXML = "";
		
		if(strErrorInfo == null){
			strXML = XMLResult.getInputResult(true,"");
		}else{
			strXML = XMLResult.getInputResult(false,strErrorInfo);
		}

		//输出
		response.setContentType("text/xml;charset=gb2312");
		PrintWriter out = response.getWriter(); 
		out.print(strXML);
	}

}
