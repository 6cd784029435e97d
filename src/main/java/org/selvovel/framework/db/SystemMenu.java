/*
 * Handles the menu tree in bs_b_menu, where each row points to its parent through ParentId and has
 * a SeqNo giving its place among siblings. getSubMenu lists a parent's children sorted by SeqNo,
 * and the other methods build on it. deleteSubMenu removes a subtree recursively, getNewSeqNo
 * gives the next number under a parent, upStep and downStep swap a menu's SeqNo with a
 * neighbour's, and reSequence renumbers the siblings 1 to n.
 */
package org.selvovel.framework.db;

import java.util.ArrayList;
import java.util.HashMap;

import org.selvovel.framework.base.AbstractTableBean;

/**
 * <p>Title: 系统菜单信息</p>
 *
 * <p>Description: 系统菜单信息</p>
 *
 */
public class SystemMenu
    extends AbstractTableBean {

  public SystemMenu() {
  }

  /**
   * 初始化
   */
  public void init() {
    setTableName("bs_b_menu");
    addField("MenuId", "");
    addField("ParentId", "");
    addField("SeqNo", "");
    addField("MenuName", "");
    addField("HaveSubMenu", "");
    addField("ImageName", "");
    addField("LinkPage", "");
    addField("MenuDesc", "");

    addAlias("菜单编号", "MenuId");
    addAlias("父菜单", "ParentId");
    addAlias("序列号", "SeqNo");
    addAlias("菜单名", "MenuName");
    addAlias("子菜单", "HaveSubMenu");
    addAlias("图标", "ImageName");
    addAlias("连接页面", "LinkPage");
    addAlias("菜单描述", "MenuDesc");

    addAutoField("MenuId");
    addKeyField("MenuId");

    addLinkFields("SystemMenu", "ParentId");
    addLinkClasses("SystemMenu", "org.selvovel.framework.db.SystemMenu");

  }

  /**
   * 删除子菜单
   * @param prmMenuId String
   * @return boolean
   */
  public boolean deleteSubMenu(String prmMenuId) {
    SystemMenu[] subMenus = getSubMenu(prmMenuId);
    if (subMenus != null) {
      for (int i = 0; i < subMenus.length; i++) {
        // Children are recursed only when HaveSubMenu is "1". Otherwise the child row alone is
        // deleted.
        if (subMenus[i].getValue("HaveSubMenu").equals("1")) {
          // The recursive call ends by deleting that child itself, after its own children.
          deleteSubMenu(subMenus[i].getValue("MenuId"));
        }
        else {
          SystemMenu mm = new SystemMenu();
          mm.delete(subMenus[i].getValue("MenuId"));
        }
      }
    }
    SystemMenu mm = new SystemMenu();
    // The result reflects only the deletion of prmMenuId itself. Failed deletions of descendants
    // are not reported.
    if (mm.delete(prmMenuId)) {
      return true;
    }
    else {
      return false;
    }
  }

  /**
   * 获得子菜单
   * @param prmMenuId String
   * @return SystemMenu[]
   */
  public SystemMenu[] getSubMenu(String prmMenuId) {
    SystemMenu[] subMenus = null;
    StringBuffer sql = new StringBuffer(1024);
    sql.append(
        "Select MenuId,ParentId,SeqNo,MenuName,HaveSubMenu,ImageName,");
    sql.append("LinkPage,MenuDesc from bs_b_menu where ParentId='");
    sql.append(escapeSql(prmMenuId));
    sql.append("' order by SeqNo");

    ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
    if (alSet != null) {
      subMenus = new SystemMenu[alSet.size()];
      for (int i = 0; i < alSet.size(); i++) {
        subMenus[i] = new SystemMenu();
        subMenus[i].parseRecord(alSet.get(i));
      }
    }
    else {
      this.setErrorInfo(dbDatabase.getErrorInfo());
    }
    // The result is null when the query fails and an empty array when the parent has no children.
    return subMenus;
  }

  /**
   * 更新序列号
   * @param menuId String
   * @param seqNo String
   * @return boolean
   */
  private boolean updateSeqNo(String menuId, String seqNo) {
    String strSQL = new StringBuilder("update bs_b_menu set SeqNo='").append(
        escapeSql(seqNo)).append("' where MenuId='").append(escapeSql(menuId)).append("'").
        toString();
    if (dbDatabase.executeTransaction(strSQL)) {
      return true;
    }
    else {
      this.setErrorInfo(dbDatabase.getErrorInfo());
      return false;
    }

  }

  /**
   * 获得新的父菜单下的序列号
   * @param parentId String
   * @return String
   */
  public String getNewSeqNo(String parentId) {
    String strSQL = new StringBuilder(
        "Select max(SeqNo) as SeqNo from bs_b_menu where ParentId='").append(escapeSql(parentId)).append("'").
        toString();
    String seqNo;
    ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(strSQL);
    if (alSet != null) {
      if (alSet.size() > 0) {
        HashMap<String, String> hmRecord = alSet.get(0);
        seqNo = hmRecord.get("SeqNo");
        // With no siblings, max gives a single row whose SeqNo is null or empty; that is treated
        // as 0, so the first child gets "1".
        if (seqNo == null || seqNo.equals("")) {
          seqNo = "0";
        }
        // Example: a largest SeqNo of 7 gives "8". A non-numeric value would make parseInt throw.
        return Integer.toString(Integer.parseInt(seqNo) + 1);
      }
      else {
        return "1";
      }
    }
    else {
      this.setErrorInfo(dbDatabase.getErrorInfo());
      // A failed query returns "9999", and the error info is set.
      return "9999";
    }
  }

  /**
   * 重排序列号
   * @param parentId String
   */
  private void reSequence(String parentId) {
    SystemMenu[] subMenus = getSubMenu(parentId);
    // Example: siblings numbered 1, 3, 4 have the second set to "2" and the third to "3". Rows
    // already in place are left untouched.
    for (int i = 0; i < subMenus.length; i++) {
      if (!subMenus[i].getValue("SeqNo").equals(Integer.toString(i + 1))) {
        updateSeqNo(subMenus[i].getValue("MenuId"), Integer.toString(i + 1));
      }
    }
  }

  /**
   * 上移一步
   * @param menuId String
   */
  public void upStep(String menuId) {
    SystemMenu menu = new SystemMenu();
    if (menu.getInfo(menuId)) {
      // A menu whose SeqNo is exactly "1" counts as already at the top. A missing menu is ignored.
      if (menu.getValue("SeqNo").equals("1")) {
        return;
      }
    }
    else {
      return;
    }
    SystemMenu[] siblings = getSubMenu(menu.getValue("ParentId"));
    SystemMenu first = null;
    // The siblings arrive in SeqNo order, so the loop ends holding the sibling just before the
    // target. The holder stays null when the target is first.
    for (int i = 0; i < siblings.length; i++) {
      if (siblings[i].getValue("MenuId").equals(menu.getValue("MenuId"))) {
        break;
      }
      else {
        first = siblings[i];
      }
    }
    if (first != null) {
      // Both SeqNo values were read before either update, so the swap stays correct. Example: the
      // previous sibling with 2 gets 3, and the menu with 3 gets 2.
      this.updateSeqNo(first.getValue("MenuId"), menu.getValue("SeqNo"));
      this.updateSeqNo(menu.getValue("MenuId"), first.getValue("SeqNo"));
    }
  }

  /**
   * 下移一步
   * @param menuId String
   */
  public void downStep(String menuId) {
    SystemMenu menu = new SystemMenu();
    if (!menu.getInfo(menuId)) {
      return;
    }
    SystemMenu[] siblings = getSubMenu(menu.getValue("ParentId"));
    SystemMenu last = null;
    // The scan runs backwards, so last ends as the sibling right after the target. It stays null
    // when the target is already last, and then nothing moves.
    for (int i = siblings.length - 1; i >= 0; i--) {
      if (siblings[i].getValue("MenuId").equals(menu.getValue("MenuId"))) {
        break;
      }
      else {
        last = siblings[i];
      }
    }
    if (last != null) {
      this.updateSeqNo(last.getValue("MenuId"), menu.getValue("SeqNo"));
      this.updateSeqNo(menu.getValue("MenuId"), last.getValue("SeqNo"));
    }
  }

  /**
   * 转义SQL字符串中的单引号和反斜杠
   * @param value String
   * @return String
   */
  private static String escapeSql(String value) {
    if (value == null) {
      return null;
    }
    return value.replace("\\", "\\\\").replace("'", "''");
  }

}
