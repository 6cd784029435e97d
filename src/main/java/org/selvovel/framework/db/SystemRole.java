/*
 * Maps bs_b_role, one row per role: init declares its name and description columns, their display
 * aliases, and RoleName as key.
 */
package org.selvovel.framework.db;

import org.selvovel.framework.base.AbstractTableBean;

/**
 * <p>Title: 系统角色</p>
 *
 * <p>Description: 系统角色</p>
 *
 */
public class SystemRole
    extends AbstractTableBean {

  public SystemRole() {
  }

  /**
   * 初始化
   */
  public void init() {
    setTableName("bs_b_role");
    addField("RoleName", "");
    addField("RoleDesc", "");

    addAlias("角色名", "RoleName");
    addAlias("角色描述", "RoleDesc");

    addKeyField("RoleName");
  }

}
