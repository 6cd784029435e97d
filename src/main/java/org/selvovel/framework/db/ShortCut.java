/*
 * Reads rows of bs_c_shortcut and keeps only those that a user may see, judged by menu access
 * through MenuAccess. getList loads every shortcut and tests its menu with MenuAccess.check, first
 * for the user directly and then for each of the user's roles. A shortcut is kept when check
 * returns false for the user, or for at least one role after check returned true for the user.
 * Each kept row is copied into a new ShortCut and returned as an array.
 */
package org.selvovel.framework.db;

import java.util.ArrayList;

import org.selvovel.framework.base.AbstractTableBean;

/**
 * <p>Title: 快捷方式</p>
 *
 * <p>Description: 快捷方式</p>
 *
 */
public class ShortCut
    extends AbstractTableBean {

  public ShortCut() {
  }

  /**
   * 初始化
   */
  public void init() {
    setTableName("bs_c_shortcut");
    addField("ScId", "");
    addField("ScName", "");
    addField("IconName", "");
    addField("LinkPage", "");
    addField("MenuId", "");

    addAlias("编号", "ScId");
    addAlias("名称", "ScName");
    addAlias("图标", "IconName");
    addAlias("链接", "LinkPage");
    addAlias("菜单", "MenuId");

    addKeyField("ScId");
    addAutoField("ScId");

  }

  /**
   * 获得用户所有的快捷方式
   * @param userName String
   * @return ShortCut[]
   */
  public ShortCut[] getList(String userName) {
    // All rows are requested through the base getList, passing 1 and the table's row count.
    AbstractTableBean[] sc = this.getList(1, this.getCount());
    ArrayList<ShortCut> userSC = new ArrayList<ShortCut>();
    for (int i = 0; i < sc.length; i++) {
      String menuId = sc[i].getValue("MenuId");
      // One MenuAccess bean is reused for the user test and all the role tests, so all three of
      // its fields are reset before each check.
      MenuAccess ma = new MenuAccess();
      ma.setValue("Operator", userName);
      ma.setValue("OperatorType", "0");
      ma.setValue("MenuId", menuId);
      if (ma.check()) {
        UserRole ur = new UserRole();
        UserRole[] userRoles = ur.getRoles(userName, 1,
                                           ur.getRolesCount(userName));
        for (int j = 0; j < userRoles.length; j++) {
          ma.setValue("Operator", userRoles[j].getValue("RoleName"));
          ma.setValue("OperatorType", "1");
          ma.setValue("MenuId", menuId);
          if (!ma.check()) {
            ShortCut tempSC = new ShortCut();
            tempSC.setValue("ScId", sc[i].getValue("ScId"));
            tempSC.setValue("ScName", sc[i].getValue("ScName"));
            tempSC.setValue("IconName", sc[i].getValue("IconName"));
            tempSC.setValue("LinkPage", sc[i].getValue("LinkPage"));
            tempSC.setValue("MenuId", sc[i].getValue("MenuId"));
            userSC.add(tempSC);
            // Stopping at the first matching role adds each shortcut at most once.
            break;
          }
        }
      }
      else {
        ShortCut tempSC = new ShortCut();
        tempSC.setValue("ScId", sc[i].getValue("ScId"));
        tempSC.setValue("ScName", sc[i].getValue("ScName"));
        tempSC.setValue("IconName", sc[i].getValue("IconName"));
        tempSC.setValue("LinkPage", sc[i].getValue("LinkPage"));
        tempSC.setValue("MenuId", sc[i].getValue("MenuId"));
        userSC.add(tempSC);
      }
    }
    // An empty list yields a zero-length array, not null.
    ShortCut[] res = new ShortCut[userSC.size()];
    for (int i = 0; i < userSC.size(); i++) {
      res[i] = userSC.get(i);
    }
    return res;
  }

}
