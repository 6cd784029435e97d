/*
 * Manages rows of bs_r_servletaccess, each granting an operator a servlet under a menu, where
 * OperatorType "0" marks a user and "1" a role as the queries here use them. Grants are added,
 * deleted and tested through SQL built from the bean's own field values, each passed through
 * escapeSql. checkAccess answers a runtime request by looking for a direct user grant first and
 * then for a grant to any of the user's roles. getAccServletsOfUser and getAccServletsOfRole merge
 * these grants with the servlets linked to a menu into XML for a tree control.
 */
package org.selvovel.framework.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

import org.selvovel.framework.base.AbstractTableBean;
import org.selvovel.framework.base.XMLResult;
import org.selvovel.util.StringUtil;

/**
 * <p>Title: 请求访问控制</p>
 *
 * <p>Description: 请求访问控制</p>
 *
 */
public class ServletAccess
    extends AbstractTableBean {

  public ServletAccess() {
  }

  /**
   * 初始化
   */
  public void init() {
    setTableName("bs_r_servletaccess");
    addField("ServletAccId", "");
    addField("Operator", "");
    addField("OperatorType", "");
    addField("ServletId", "");
    addField("MenuId", "");

    addAlias("编号", "ServletAccId");
    addAlias("操作人", "Operator");
    addAlias("操作人类别", "OperatorType");
    addAlias("操作编号", "ServletId");
    addAlias("菜单编号", "MenuId");

    addAutoField("ServletAccId");
    addKeyField("ServletAccId");

    // Each link name appears in both the field call and the class call, pairing ServletId with
    // SystemServlet and MenuId with SystemMenu.
    addLinkFields("SystemServlet", "ServletId");
    addLinkFields("SystemMenu", "MenuId");

    addLinkClasses("SystemServlet", "org.selvovel.framework.db.SystemServlet");
    addLinkClasses("SystemMenu", "org.selvovel.framework.db.SystemMenu");

  }

  /**
   * 增加操作控制
   * @return boolean
   */
  public boolean addAccess() {
    boolean res = insert();
    // Only a successfully inserted role grant triggers the clean-up, which removes the same grant
    // held separately by that role's users. A user grant is inserted with no clean-up.
    if (res && this.getValue("OperatorType").equals("1")) {
      this.deleteUserRep();
    }
    return res;
  }

  /**
   * 删除重复的操作控制角色中单独删除，用户控制中组合删除
   */
  private void deleteUserRep() {
    UserRole ur = new UserRole();
    // The role's user count is read first and passed as the last argument, with 1 before it.
    UserRole[] us = ur.getUsers(this.getValue("Operator"), 1,
                                ur.getUsersCount(this.getValue("Operator")));
    // Each user of the role is tested with a fresh bean that copies this grant's servlet and menu
    // but has OperatorType "0".
    for (int i = 0; i < us.length; i++) {
      ServletAccess sa = new ServletAccess();
      sa.setValue("ServletId", this.getValue("ServletId"));
      sa.setValue("Operator", us[i].getValue("UserName"));
      sa.setValue("OperatorType", "0");
      sa.setValue("MenuId", this.getValue("MenuId"));
      // check returns false when a matching row exists, and also when its query fails. In either
      // case the delete is attempted.
      if (!sa.check()) {
        sa.deleteAccess();
      }
    }
  }

  /**
   * 删除操作控制
   * @return boolean
   */
  public boolean deleteAccess() {
    // Rows are matched on all four columns rather than on ServletAccId, so every row with this
    // exact combination is removed in one statement.
    StringBuffer sql = new StringBuffer(1024);
    sql.append("delete from bs_r_servletaccess where ServletId='");
    sql.append(escapeSql(this.getValue("ServletId")));
    sql.append("' and Operator='");
    sql.append(escapeSql(this.getValue("Operator")));
    sql.append("' and OperatorType='");
    sql.append(escapeSql(this.getValue("OperatorType")));
    sql.append("' and MenuId='");
    sql.append(escapeSql(this.getValue("MenuId")));
    sql.append("'");

    // A false result leaves the database error on this bean for the caller.
    boolean res = dbDatabase.executeTransaction(sql.toString());

    if (!res) {
      this.setErrorInfo(dbDatabase.getErrorInfo());
    }
    return res;
  }

  /**
   * 获得相应编号的操作控制信息
   * @param servletAccId String
   * @return boolean
   */
  public boolean getAccessInfo(String servletAccId) {
    StringBuffer sql = new StringBuffer(1024);
    sql.append("Select ServletAccId,Operator,OperatorType,ServletId,MenuId ");
    sql.append("from bs_r_servletaccess where ServletAccId='");
    sql.append(escapeSql(servletAccId));
    sql.append("'");

    // A result of false covers two cases: no row with that id, or a query failure. Only the
    // failure case sets error info.
    ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
    if (alSet != null) {
      if (alSet.size() > 0) {
        parseRecord(alSet.get(0));
        return true;
      }
      else {
        return false;
      }
    }
    else {
      this.setErrorInfo(dbDatabase.getErrorInfo());
      return false;
    }
  }

  /**
   * 获得角色的操作控制信息
   * @param roleName String
   * @param menuId String
   * @return SystemServlet[]
   */
  public SystemServlet[] getRoleServlets(String roleName, String menuId) {
    // The three-way join keeps a servlet only when it is attached to the menu in bs_r_menuservlet
    // and granted to the role under that same menu.
    StringBuffer sql = new StringBuffer(1024);
    sql.append("Select a.ServletId,a.ServletName,a.OperateName,a.Package,");
    sql.append("a.ServletClass,a.ServletDesc from bs_b_servlet a,");
    sql.append("bs_r_menuservlet b,bs_r_servletaccess c where c.MenuId='");
    sql.append(escapeSql(menuId));
    sql.append(
        "' and a.ServletId=b.ServletId and b.ServletId=c.ServletId ");
    sql.append("and b.MenuId=c.MenuId and c.Operator='");
    sql.append(escapeSql(roleName));
    sql.append("' and c.OperatorType='1'");

    ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
    if (alSet != null) {
      // No matching grants gives an empty array. Null is returned only when the query fails.
      SystemServlet[] data = new SystemServlet[alSet.size()];
      for (int i = 0; i < alSet.size(); i++) {
        data[i] = new SystemServlet();
        data[i].parseRecord(alSet.get(i));
      }
      return data;
    }
    else {
      this.setErrorInfo(dbDatabase.getErrorInfo());
      return null;
    }
  }

  /**
   * 获得用户的操作控制信息
   * @param userName String
   * @param menuId String
   * @return SystemServlet[]
   */
  public SystemServlet[] getUserServlets(String userName, String menuId) {
    // This is the same join as getRoleServlets, except that the operator is matched as a user with
    // OperatorType "0".
    StringBuffer sql = new StringBuffer(1024);
    sql.append("Select a.ServletId,a.ServletName,a.OperateName,a.Package,");
    sql.append("a.ServletClass,a.ServletDesc from bs_b_servlet a,");
    sql.append("bs_r_menuservlet b,bs_r_servletaccess c where c.MenuId='");
    sql.append(escapeSql(menuId));
    sql.append(
        "' and a.ServletId=b.ServletId and b.ServletId=c.ServletId ");
    sql.append("and b.MenuId=c.MenuId and c.Operator='");
    sql.append(escapeSql(userName));
    sql.append("' and c.OperatorType='0'");

    ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
    if (alSet != null) {
      SystemServlet[] data = new SystemServlet[alSet.size()];
      for (int i = 0; i < alSet.size(); i++) {
        data[i] = new SystemServlet();
        data[i].parseRecord(alSet.get(i));
      }
      return data;
    }
    else {
      this.setErrorInfo(dbDatabase.getErrorInfo());
      return null;
    }
  }

  /**
   * 生成请求列表的Xml供用户控制的TreeView控件生成树
   * @param userName String
   * @param menuId String
   * @return String
   */
  public String getAccServletsOfUser(String userName, String menuId) {

    // Maps ServletId to a grant marker: "1" when one of the user's roles grants it and "2" when
    // only the user does. Role grants are stored first and keys are never overwritten, so a
    // servlet granted both ways stays "1".
    Hashtable<String, String> hash = new Hashtable<String, String>();

    //处理用户角色的操作控制信息
    UserRole ur = new UserRole();
    UserRole[] sr = ur.getRoles(userName, 1, ur.getRolesCount(userName));
    for (int n = 0; n < sr.length; n++) {
      SystemServlet[] ss = this.getRoleServlets(sr[n].getValue("RoleName"),
                                                menuId);
      // Any failed role query stops the whole build and returns error XML from XMLResult instead
      // of a tree.
      if (ss == null) {
        return XMLResult.getInputResult(false, getErrorInfo());
      }
      for (int m = 0; m < ss.length; m++) {
        if (!hash.containsKey(ss[m].getValue("ServletId"))) {
          hash.put(ss[m].getValue("ServletId"), "1");
        }
      }
    }
    //处理用户的操作控制信息
    SystemServlet[] ss = this.getUserServlets(userName, menuId);
    if (ss == null) {
      return XMLResult.getInputResult(false, getErrorInfo());
    }
    for (int m = 0; m < ss.length; m++) {
      if (!hash.containsKey(ss[m].getValue("ServletId"))) {
        hash.put(ss[m].getValue("ServletId"), "2");
      }
    }

    //获得菜单所对应的操作列表
    MenuServlet serv = new MenuServlet();
    // The leaves come from every servlet attached to the menu, granted or not, so the tree can
    // show ungranted ones too.
    SystemServlet[] servlets = serv.getServlets(menuId, 1,
                                                serv.getServletsCount(menuId));
    //生成返回的xml
    StringBuffer xml = new StringBuffer(1024);
    // The XML is assembled by hand. Text values pass through convertXMLSpecChar, while num is the
    // loop index starting at 0.
    xml.append("<?xml version=\"1.0\" encoding=\"GB2312\" ?>\n");
    xml.append("<result>\n");
    xml.append("  <code>1</code>\n");
    xml.append("  <info></info>\n");
    xml.append("  <sub>\n");
    for (int i = 0; i < servlets.length; i++) {
      xml.append("    <leaf>\n");
      xml.append("      <num>");
      xml.append(i);
      xml.append("</num>");
      xml.append("      <key>");
      xml.append(StringUtil.convertXMLSpecChar(servlets[i].getValue("ServletId")));
      xml.append("</key>\n");
      xml.append("      <name>");
      xml.append(StringUtil.convertXMLSpecChar(servlets[i].getValue("ServletName")));
      xml.append("</name>\n");
      xml.append("      <child>0</child>\n");
      xml.append("      <parent>");
      xml.append(StringUtil.convertXMLSpecChar(servlets[i].getValue("Package")));
      xml.append("</parent>\n");

      // Example: servlet S granted to a role of the user gets acctype 1, granted to the user alone
      // gets 2, and granted to neither gets 0.
      if (hash.containsKey(servlets[i].getValue("ServletId"))) {
        xml.append("      <acctype>");
        xml.append(hash.get(servlets[i].getValue("ServletId")));
        xml.append("</acctype>\n");
      }
      else {
        xml.append("      <acctype>0</acctype>\n");
      }

      xml.append("    </leaf>\n");
    }
    xml.append("  </sub>\n");
    xml.append("</result>\n");

    return xml.toString();
  }

  /**
   * 生成请求列表的Xml供角色控制的TreeView控件生成树
   * @param roleName String
   * @param menuId String
   * @return String
   */
  public String getAccServletsOfRole(String roleName, String menuId) {

    // Only the role's own grants are loaded here, so acctype can only be "1" or "0".
    Hashtable<String, String> hash = new Hashtable<String, String>();

    //处理角色的操作控制信息
    SystemServlet[] ss = this.getRoleServlets(roleName, menuId);
    if (ss == null) {
      return XMLResult.getInputResult(false, getErrorInfo());
    }
    for (int m = 0; m < ss.length; m++) {
      if (!hash.containsKey(ss[m].getValue("ServletId"))) {
        hash.put(ss[m].getValue("ServletId"), "1");
      }
    }

    //获得菜单所对应的操作列表
    MenuServlet serv = new MenuServlet();
    SystemServlet[] servlets = serv.getServlets(menuId, 1,
                                                serv.getServletsCount(menuId));

    //生成返回的xml
    StringBuffer xml = new StringBuffer(1024);
    xml.append("<?xml version=\"1.0\" encoding=\"GB2312\" ?>\n");
    xml.append("<result>\n");
    xml.append("  <code>1</code>\n");
    xml.append("  <info></info>\n");
    xml.append("  <sub>\n");
    for (int i = 0; i < servlets.length; i++) {
      xml.append("    <leaf>\n");
      xml.append("      <num>");
      xml.append(i);
      xml.append("</num>");
      xml.append("      <key>");
      xml.append(StringUtil.convertXMLSpecChar(servlets[i].getValue("ServletId")));
      xml.append("</key>\n");
      xml.append("      <name>");
      xml.append(StringUtil.convertXMLSpecChar(servlets[i].getValue("ServletName")));
      xml.append("</name>\n");
      // Unlike the user tree, each leaf here also carries the operation name as optname.
      xml.append("      <optname>");
      xml.append(StringUtil.convertXMLSpecChar(servlets[i].getValue("OperateName")));
      xml.append("</optname>\n");
      xml.append("      <child>0</child>\n");
      xml.append("      <parent>");
      xml.append(StringUtil.convertXMLSpecChar(servlets[i].getValue("Package")));
      xml.append("</parent>\n");

      if (hash.containsKey(servlets[i].getValue("ServletId"))) {
        xml.append("      <acctype>");
        xml.append(hash.get(servlets[i].getValue("ServletId")));
        xml.append("</acctype>\n");
      }
      else {
        xml.append("      <acctype>0</acctype>\n");
      }

      xml.append("    </leaf>\n");
    }
    xml.append("  </sub>\n");
    xml.append("</result>\n");

    return xml.toString();
  }

  /**
   * 实现操作控制，若用户对操作有单独的控制，则首先考虑，若用户无单独记录，则考虑角色控制
   * @param userName String
   * @param servletName String
   * @return boolean
   */
  public boolean checkAccess(String userName, String servletName) {
    SystemServlet serv = new SystemServlet();
    // A servlet name not found in SystemServlet means access is refused outright.
    if (serv.getServletByName(servletName)) {
      ServletAccess sa = new ServletAccess();
      sa.setValue("Operator", userName);
      sa.setValue("OperatorType", "0");
      sa.setValue("ServletId", serv.getValue("ServletId"));
      // checkServletAccess ignores MenuId, so a user grant under any menu is enough. Having no
      // user row never denies access; it only moves the check on to the roles.
      if (sa.checkServletAccess()) {
        return true;
      }
      //处理用户角色的操作控制信息
      UserRole ur = new UserRole();
      UserRole[] sr = ur.getRoles(userName, 1, ur.getRolesCount(userName));
      // The roles are tried in the order getRoles returns them, and the first role with a grant
      // ends the search with true.
      for (int n = 0; n < sr.length; n++) {
        ServletAccess sa1 = new ServletAccess();
        sa1.setValue("Operator", sr[n].getValue("RoleName"));
        sa1.setValue("OperatorType", "1");
        sa1.setValue("ServletId", serv.getValue("ServletId"));
        if (sa1.checkServletAccess()) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * 检查是否唯一
   * @return boolean
   */
  public boolean check() {
    // This check includes MenuId, so the same servlet may be granted to one operator under
    // different menus.
    StringBuffer sql = new StringBuffer(1024);
    sql.append("Select ServletAccId,Operator,OperatorType,ServletId ");
    sql.append("from bs_r_servletaccess where ServletId='");
    sql.append(escapeSql(this.getValue("ServletId")));
    sql.append("' and Operator='");
    sql.append(escapeSql(this.getValue("Operator")));
    sql.append("' and OperatorType='");
    sql.append(escapeSql(this.getValue("OperatorType")));
    sql.append("' and MenuId='");
    sql.append(escapeSql(this.getValue("MenuId")));
    sql.append("'");

    ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
    if (alSet != null) {
      // An existing row means the grant is not unique, so the result is false. A failed query also
      // gives false.
      if (alSet.size() > 0) {
        return false;
      }
      else {
        return true;
      }
    }
    else {
      this.setErrorInfo(dbDatabase.getErrorInfo());
      return false;
    }
  }

  /**
   * 检查请求操作是否可访问
   * @return boolean
   */
  public boolean checkServletAccess() {
    // MenuId is left out, so any grant of the servlet to this operator and type counts.
    StringBuffer sql = new StringBuffer(1024);
    sql.append("Select ServletAccId,Operator,OperatorType,ServletId ");
    sql.append("from bs_r_servletaccess where ServletId='");
    sql.append(escapeSql(this.getValue("ServletId")));
    sql.append("' and Operator='");
    sql.append(escapeSql(this.getValue("Operator")));
    sql.append("' and OperatorType='");
    sql.append(escapeSql(this.getValue("OperatorType")));
    sql.append("'");

    ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
    if (alSet != null) {
      // The result is true only when at least one row matches. A failed query gives false and
      // leaves error info set.
      if (alSet.size() > 0) {
        return true;
      }
      else {
        return false;
      }
    }
    else {
      this.setErrorInfo(dbDatabase.getErrorInfo());
      return false;
    }
  }

  /**
   * 转义SQL字符串中的单引号和反斜杠
   * @param value String
   * @return String
   */
  private static String escapeSql(String value) {
    // Null passes through unchanged. Otherwise each backslash and each single quote is doubled.
    if (value == null) {
      return null;
    }
    // Example: the input O'Brien becomes O''Brien, and a single backslash becomes two.
    return value.replace("\\", "\\\\").replace("'", "''");
  }

}
