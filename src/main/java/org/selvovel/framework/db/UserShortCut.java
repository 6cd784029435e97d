/*
 * Maps the bs_r_shortcut table, which links a staff member to shortcuts with a per-staff SeqNo
 * order, onto the base table bean. getShortCutList joins these rows with bs_c_shortcut in SeqNo
 * order. getNewSeqNo gives the next position for an insert. upStep and downStep swap SeqNo with
 * the neighbouring row, and deleteUserSc renumbers the remaining rows through reSequence. All SQL
 * values pass through escapeSql, and SeqNo writes go one row at a time through updateSeqNo.
 */
package org.selvovel.framework.db;

import java.util.ArrayList;
import java.util.HashMap;

import org.selvovel.framework.base.AbstractTableBean;

public class UserShortCut extends AbstractTableBean {

	public void init() {
		setTableName("bs_r_shortcut");

		addField("RecId","");
		addField("StaffId","");
		addField("ScId","");
		addField("SeqNo","");

		addAlias("编号","RecId");
		addAlias("员工编号","StaffId");
		addAlias("快捷方式","ScId");
		addAlias("序号","SeqNo");
		
		addKeyField("RecId");
		addAutoField("RecId");

		addLinkFields("Staff", "StaffId");
		addLinkClasses("Staff","org.selvovel.framework.db.SystemUser");

		addLinkFields("ShortCut", "ScId");
		addLinkClasses("ShortCut","org.selvovel.framework.db.ShortCut");
	}

	/**
	 * Doubles backslashes and single quotes so an id stays inside its quotes; for example, a'b
	 * becomes a''b. Null is returned as null.
	 */
	private static String escapeSql(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("\\", "\\\\").replace("'", "''");
	}
	
	/**
	 * 删除用户快捷方式
	 * @param recId String
	 * @return boolean
	 */
	public boolean deleteUserSc(String recId){
		// The row is loaded before it is deleted so its StaffId is still known for renumbering
		// afterwards. If the row cannot be loaded, nothing is deleted and true is still returned.
		UserShortCut rec = new UserShortCut();
		if(rec.getInfo(recId)){
			if(rec.delete(recId)){
				reSequence(rec.getValue("StaffId"));
				return true;
			}else {
				setErrorInfo(dbDatabase.getErrorInfo());
				return false;
			}
		}
		return true;
	}

	/**
	 * 获取用户快捷方式列表
	 * @param staffId String 员工编号
	 * @return ShortCut[] 快捷方式列表
	 */
	public ShortCut[] getShortCutList(String staffId) {
		// Selects the shortcut's own columns plus the per-staff SeqNo, so each returned ShortCut
		// carries its position.
		StringBuffer sql = new StringBuffer(1024);
		sql.append("select a.ScId,a.ScName,a.IconName,a.LinkPage,");
		sql.append("b.SeqNo from ");
		sql.append(getTableName());
		sql.append(" b,bs_c_shortcut a ");
		sql.append("where b.StaffId='");
		sql.append(escapeSql(staffId));
		sql.append("' and a.ScId=b.ScId ");
		sql.append("order by b.SeqNo");
		ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
		if (alSet != null) {
			ShortCut[] data = new ShortCut[alSet.size()];
			for (int i=0; i<alSet.size(); i++)  {
				data[i] = new ShortCut();
				data[i].parseRecord(alSet.get(i));
			}
			return data;
		}
		setErrorInfo(dbDatabase.getErrorInfo());
		return null;
	}

	/**
	 * 按快捷方式编号获取记录编号
	 * @param staffId String 员工编号
	 * @param scId String 快捷方式编号
	 * @return String 记录编号
	 */
	public String getRecIdByScId(String staffId, String scId) {
		StringBuffer sql = new StringBuffer(1024);
		sql.append("select RecId from ");
		sql.append(getTableName());
		sql.append(" where StaffId='");
		sql.append(escapeSql(staffId));
		sql.append("' and ScId='");
		sql.append(escapeSql(scId));
		sql.append("'");
		ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
		// Null is returned both when the staff member has no such shortcut and when the query
		// fails. Only a failure also sets the error info.
		if (alSet != null) {
			if (alSet.size()>0) {
				return alSet.get(0).get("RecId");
			}
			else {
				return null;
			}
		}
		setErrorInfo(dbDatabase.getErrorInfo());
		return null;
	}

	/**
	 * 获取快捷方式列表
	 * @param staffId String 员工编号
	 * @return UserShortCut[] 快捷方式列表
	 */
	private UserShortCut[] getUserScList(String staffId) {
		StringBuffer sql = new StringBuffer(1024);
		sql.append("select RecId,StaffId,ScId,SeqNo from ");
		sql.append(getTableName());
		sql.append(" where StaffId='");
		sql.append(escapeSql(staffId));
		sql.append("' order by SeqNo");
		ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
		if (alSet != null) {
			UserShortCut[] data = new UserShortCut[alSet.size()];
			for (int i=0; i<alSet.size(); i++)  {
				data[i] = new UserShortCut();
				data[i].parseRecord(alSet.get(i));
			}
			return data;
		}
		setErrorInfo(dbDatabase.getErrorInfo());
		return null;
	}

	/**
	 * 取新序号
	 * @param staffId String 员工编号
	 * @return String 新序号
	 */
	public String getNewSeqNo(String staffId) {

		// max() yields one row even when the staff member has no rows, with an empty or null
		// SeqNo, so that case is treated as 0 and returns "1". A non-numeric SeqNo would make
		// Integer.parseInt throw NumberFormatException.
		String strSQL = "Select max(SeqNo) as SeqNo from bs_r_shortcut where StaffId='" + escapeSql(staffId) + "'";
		ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(strSQL);
		if (alSet != null) {
			if (alSet.size()>0) {
				HashMap<String, String> hmRecord = alSet.get(0);
				String seqNo = hmRecord.get("SeqNo");
				if (seqNo==null || seqNo.equals("")) { seqNo = "0"; }

				return Integer.toString(Integer.parseInt(seqNo)+1);
			}
			else {
				return "1";
			}
		}
		else {
			setErrorInfo(dbDatabase.getErrorInfo());
			return "999";
		}
	}

	/**
	 * 修改序号
	 * @param recId String 记录编号
	 * @param seqNo String 序号
	 * @return boolean 执行结果
	 */
	private boolean updateSeqNo(String recId, String seqNo) {
		String strSQL = "update bs_r_shortcut set SeqNo='" + escapeSql(seqNo) + "' where RecId='" + escapeSql(recId) + "'";
		// Each call runs one update statement, so a swap made of two calls is applied as two
		// separate writes.
		if (dbDatabase.executeTransaction(strSQL)) {
			return true;
		}
		else {
			setErrorInfo(dbDatabase.getErrorInfo());
			return false;
		}
	}

	/**
	 * 上移(与前一项交换序号)
	 * @param recId String 记录编号
	 */
	public void upStep(String recId) {
		UserShortCut rec = new UserShortCut();
		if(rec.getInfo(recId)){
			// A row at position 1 has nothing above it. The scan then keeps the last row seen
			// before recId in SeqNo order, which is its upper neighbour; with positions 1, 2 and 3
			// and the row at 3, the swap leaves it at 2 and the other row at 3.
			if (rec.getValue("SeqNo").equals("1")) { return; }
			UserShortCut[] recs = getUserScList(rec.getValue("StaffId"));
	
			UserShortCut first = null;
			for (int i=0; i<recs.length; i++) {
				if (!recs[i].getValue("RecId").equals(recId)) {
					first = recs[i];
				}
				else {
					break;
				}
			}
			if (first != null) {
				updateSeqNo(first.getValue("RecId"), rec.getValue("SeqNo"));
				updateSeqNo(rec.getValue("RecId"), first.getValue("SeqNo"));
			}
		}		
	}

	/**
	 * 下移(与后一项交换序号)
	 * @param recId String 记录编号
	 */
	public void downStep(String recId) {
		UserShortCut rec = new UserShortCut();
		if(rec.getInfo(recId)){
			UserShortCut[] recs = getUserScList(rec.getValue("StaffId"));
	
			UserShortCut last = null;
			// Scans from the end and stops at recId, so last is the row just after it. For the
			// final row, last stays null and nothing changes.
			for (int i=recs.length-1; i>=0; i--) {
				if (!recs[i].getValue("RecId").equals(recId)) {
					last = recs[i];
				}
				else {
					break;
				}
			}
			if (last != null) {
				updateSeqNo(last.getValue("RecId"), rec.getValue("SeqNo"));
				updateSeqNo(rec.getValue("RecId"), last.getValue("SeqNo"));
			}
		}
	}
	
	/**
	 * 重排序号
	 * @param staffId String 员工编号
	 */
	private void reSequence(String staffId) {
		// Rewrites positions as 1 to n in the current order, updating only rows that differ; after
		// a delete that leaves 1, 3, 4, the 3 becomes 2 and the 4 becomes 3.
		UserShortCut[] recs = getUserScList(staffId);
		for (int i=0; i<recs.length; i++) {
			if (!recs[i].getValue("SeqNo").equals(Integer.toString(i+1))) {
				updateSeqNo(recs[i].getValue("RecId"), Integer.toString(i+1));
			}
		}
	}
	
}
