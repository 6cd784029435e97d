/*
 * Maps rows of the bs_c_filter table onto a bean and loads every row whose FilterType equals a
 * given value. init declares the table, its four columns with default values, their display
 * aliases and FilterId as key and auto field through the base class. getFilter runs one query and
 * turns each returned row into a new RequestFilter through parseRecord.
 */
package org.selvovel.framework.db;

import java.util.ArrayList;
import java.util.HashMap;

import org.selvovel.framework.base.AbstractTableBean;

/**
 * <p>Title: 过滤字典</p>
 *
 * <p>Description: 过滤字典</p>
 *
 */
public class RequestFilter
    extends AbstractTableBean {

  public RequestFilter() {
  }

  /**
   * 初始化
   */
  public void init() {
    setTableName("bs_c_filter");
    addField("FilterId", "0");
    addField("FilterType", "");
    addField("FilterContent", "");
    addField("Reserve", "");

    addAlias("编号", "FilterId");
    addAlias("过滤类别", "FilterType");
    addAlias("过滤内容", "FilterContent");
    addAlias("保留", "Reserve");

    addAutoField("FilterId");
    addKeyField("FilterId");
  }

  /**
   * 根据过滤类别获得相应过滤内容
   * @param filterType String
   * @return RequestFilter[]
   */
  public RequestFilter[] getFilter(String filterType) {
    RequestFilter[] filters = null;
    StringBuffer sql = new StringBuffer(1024);
    sql.append("Select FilterId,FilterType,FilterContent,");
    sql.append("Reserve from bs_c_filter where FilterType=?");

    // The filter type goes in as a bind parameter instead of being spliced into the SQL. A null
    // result means the query failed, while a type with no rows gives an empty array, not null.
    ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString(), filterType);
    if (alSet != null) {
      filters = new RequestFilter[alSet.size()];
      for (int i = 0; i < alSet.size(); i++) {
        filters[i] = new RequestFilter();
        filters[i].parseRecord(alSet.get(i));
      }
      return filters;
    }
    else {
      // The database error is copied onto this bean so a caller that gets null can read why.
      this.setErrorInfo(dbDatabase.getErrorInfo());
      return null;
    }
  }

  /**
   * Main
   * @param arg String[]
   */
  public static void main(String[] arg) {

  }

}
