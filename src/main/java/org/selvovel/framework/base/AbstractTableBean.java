/*
 * Maps one database table onto a bean. Subclasses register the table name, fields, key fields,
 * auto-numbered fields, aliases and links in init(). The base class then turns the registered
 * field values into insert, update, delete and select statements sent through DatabaseAPI. All
 * field values sit as strings in one shared Hashtable, so setValue, setKey, getInfo and
 * parseRecord change what the next statement reads or writes. Statement methods report failure by
 * returning false, 0 or null and storing a message for getErrorInfo.
 */
package org.selvovel.framework.base;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;

import org.selvovel.dbapi.DatabaseAPI;
import org.selvovel.framework.console.Console;

public abstract class AbstractTableBean {
	/** 定义SQL语句缓冲区长度 */
	public static final int SQL_BUFFER_SIZE = 1024;
	/** 定义字段缓冲区长度 */
	public static final int FIELDS_BUFFER_SIZE = 256;
	/** 定义字段对应值缓冲区长度 */
	public static final int VALUES_BUFFER_SIZE = 1024;
	/** 数据库访问实例 */
	public DatabaseAPI dbDatabase;
	/** 封装表名的成员变量 */
	private String tableName = "";
	/** 封装中文别名对应数据库字段名的成员变量 */
	private Hashtable<String, String> aliases = new Hashtable<String, String>();
	/** 封装字段和值的成员变量 */
	private Hashtable<String, String> fields = new Hashtable<String, String>();
	/** 封装字段所对应于其它表的主关键字的成员变量 */
	private Hashtable<String, String> linkFields = new Hashtable<String, String>();
	/** 封装所关联表名所对应的JAVA名字的成员变量 */
	private Hashtable<String, String> linkClasses = new Hashtable<String, String>();
	/** 封装主关键字的成员变量 */
	private ArrayList<String> keyFields = new ArrayList<String>();
	/** 封装自动编号的字段名的成员变量 */
	private ArrayList<String> autoFields = new ArrayList<String>();
	/** 封装错误信息的成员变量 */
	private String strErrorInfo;

	/**
	 * 抽象构造方法
	 */
	public AbstractTableBean() {
		// Console is initialised only while its isInit flag is false; each bean then wraps
		// Console.db_pool in its own DatabaseAPI.
		if (!Console.isInit) {
			Console.init();
		}
		dbDatabase = new DatabaseAPI(Console.db_pool);
		// init() runs inside this constructor, before any subclass field initialisers or
		// constructor body. A subclass must therefore register everything in init() through the
		// add methods and cannot rely on its own instance fields there.
		init();
	}

	/**
	 * 抽象方法:在继承类中加入要管理的表的信息
	 */
	public abstract void init();

	/**
	 * 设置表名
	 * 
	 * @param name
	 *            表名
	 */
	public void setTableName(String name) {
		// A null name leaves the table name unchanged. While the name is still empty, every
		// statement method stops with the "Table Name is null!" message.
		if (name != null)
			tableName = name;
	}

	/**
	 * 设置字段名
	 * 
	 * @param name
	 *            字段名
	 * @param value
	 *            字段值
	 */
	public void addField(String name, String value) {
		// Registering a field here is what lets setValue store into it later; Hashtable rejects a
		// null value with NullPointerException.
		fields.put(name, value);
	}

	/**
	 * 设置中文别名对应的字段名
	 * 
	 * @param alias
	 *            中文别名
	 * @param fieldName
	 *            字段名
	 */
	public void addAlias(String alias, String fieldName) {
		// setValueByAlias and getValueByAlias resolve the alias through this map to a registered
		// field name.
		aliases.put(alias, fieldName);
	}

	/**
	 * 设置字段所对应于其它表的主关键字
	 * 
	 * @param linkName
	 *            其它表名
	 * @param linkField
	 *            其它表主关键字
	 */
	public void addLinkFields(String linkName, String linkField) {
		// The stored value is treated by getLinkClass as the name of a field of this bean whose
		// value is the linked record's key.
		linkFields.put(linkName, linkField);
	}

	/**
	 * 设置关联表名所对应的JAVA名字
	 * 
	 * @param linkName
	 *            关联表名
	 * @param className
	 *            相应类名
	 */
	public void addLinkClasses(String linkName, String className) {
		// The class name must be loadable by Class.forName and have a no-argument constructor,
		// because getLinkClass instantiates it reflectively.
		linkClasses.put(linkName, className);
	}

	/**
	 * 加入主关键字
	 * 
	 * @param fieldName
	 *            主关键字的字段名称
	 */
	public void addKeyField(String fieldName) {
		// The order of calls matters: getKey, setKey and every where clause use the key fields in
		// the order they were added.
		keyFields.add(fieldName);
	}

	/**
	 * 加入自动编号的字段
	 * 
	 * @param fieldName
	 *            自动编号的字段的名称
	 */
	public void addAutoField(String fieldName) {
		// Auto-numbered fields are left out of the insert and update column lists. If any key
		// field is also registered here, isExist answers false without querying.
		autoFields.add(fieldName);
	}

	/**
	 * 取得表名
	 * 
	 * @return 表名
	 */
	public String getTableName() {
		return tableName;
	}

	/**
	 * 取得字段列表
	 * 
	 * @return 字段列表
	 */
	public Hashtable<String, String> getFields() {
		// Returns the bean's own table rather than a copy, so changes the caller makes affect
		// later statements.
		return fields;
	}

	/**
	 * 取得中文别名列表
	 * 
	 * @return 别名列表
	 */
	public Hashtable<String, String> getAliases() {
		return aliases;
	}

	/**
	 * 取得字段所对应于其它表的主关键字列表
	 * 
	 * @return 主关键字列表
	 */
	public Hashtable<String, String> getLinkFields() {
		return linkFields;
	}

	/**
	 * 取得关联表名所对应的JAVA名字列表
	 * 
	 * @return 类名列表
	 */
	public Hashtable<String, String> getLinkClasses() {
		return linkClasses;
	}

	/**
	 * 取得自动编号字段列表
	 * 
	 * @return 字段列表
	 */
	public ArrayList<String> getAutoFields() {
		return autoFields;
	}

	/**
	 * 取得主关键字字段列表
	 * 
	 * @return 字段列表
	 */
	public ArrayList<String> getKeyFields() {
		return keyFields;
	}

	/**
	 * 设置字段的值
	 * 
	 * @param fieldName
	 *            字段名
	 * @param value
	 *            字段值
	 */
	public void setValue(String fieldName, String value) {
		// Only fields registered through addField are updated, so a misspelt name is silently
		// ignored. A null value for a registered field makes Hashtable throw NullPointerException.
		if (fields.containsKey(fieldName)) {
			fields.put(fieldName, value);
		}
	}

	/**
	 * 取得字段的值
	 * 
	 * @param fieldName
	 *            字段名
	 * @return 对应值
	 */
	public String getValue(String fieldName) {
		return fields.get(fieldName);
	}

	/**
	 * 设置中文别名字段的值
	 * 
	 * @param gbName
	 *            别名
	 * @param value
	 *            字段值
	 */
	public void setValueByAlias(String gbName, String value) {
		// An unknown alias is ignored, just like an unknown field name in setValue.
		if (aliases.containsKey(gbName)) {
			setValue(aliases.get(gbName), value);
		}
	}

	/**
	 * 取得中文别名字段的值
	 * 
	 * @param gbName
	 *            别名
	 * @return 对应值
	 */
	public String getValueByAlias(String gbName) {
		// Returns null both for an unknown alias and for an alias that points at an unregistered
		// field.
		if (aliases.containsKey(gbName)) {
			return fields.get(aliases.get(gbName));
		} else
			return null;
	}

	/**
	 * 得到外键类
	 * 
	 * @param linkName
	 *            外键名
	 * @return 对应的类
	 */
	public AbstractTableBean getLinkClass(String linkName) {
		// Both maps must hold the link name. The new bean's key comes from this bean's value of
		// the field named in linkFields, and getInfo then loads that row into it.
		if (linkFields.containsKey(linkName) && linkClasses.containsKey(linkName)) {
			try {
				AbstractTableBean table = (AbstractTableBean)Class.forName(linkClasses.get(linkName)).newInstance();
				// If the linked field is not registered, fields.get gives null and setKey throws;
				// the catch below stores the exception text on this bean.
				table.setKey(fields.get(linkFields.get(linkName)));
				// A missing linked row also returns null, but only the exception path records an
				// error on this bean.
				if (table.getInfo()) {
					return table;
				} else {
					return null;
				}
			} catch (Exception e) {
				setErrorInfo(e.toString());
				return null;
			}
		} else
			return null;
	}

	/**
	 * 返回主关键字
	 * 
	 * @return 主关键字
	 */
	public String getKey() {
		// Joins the values with ';' in key order. For example, keys UserName then RoleName holding
		// u1 and r1 give "u1;r1". With no key fields the result is an empty string.
		String tmp = "";
		for (int i = 0; i < keyFields.size(); i++) {
			if (i == 0)
				tmp = getValue(keyFields.get(i));
			else
				tmp += ";" + getValue(keyFields.get(i));
		}

		return tmp;
	}

	/**
	 * 设置主关键字
	 * 
	 * @param values
	 *            主关键字的值
	 */
	public void setKey(String values) {
		// Splitting on ';' mirrors getKey. Extra parts are ignored, and missing parts leave the
		// remaining key fields unchanged: "u1" or "u1;" sets only the first of two keys, since
		// split drops trailing empty parts. A key value containing ';' does not round-trip.
		String[] vs = values.split(";");
		for (int i = 0; i < keyFields.size(); i++) {
			if (vs.length > i) {
				setValue(keyFields.get(i), vs[i]);
			}
		}
	}

	/**
	 * 返回错误信息
	 * 
	 * @return 错误信息
	 */
	public String getErrorInfo() {
		return strErrorInfo;
	}

	/**
	 * 设置错误信息
	 * 
	 * @param errorInfo
	 *            错误信息
	 */
	public void setErrorInfo(String errorInfo) {
		strErrorInfo = errorInfo;
	}

	/**
	 * 转义字段值中的引号和反斜杠，使其可以安全地放在单引号之间
	 * 
	 * @param value
	 *            字段值
	 * @return 转义后的值
	 */
	private static String escapeSql(String value) {
		// A null value becomes the bare word null; every caller wraps the result in quotes, so it
		// reaches the database as the text 'null'.
		if (value == null) {
			return "null";
		}
		// Backslashes are doubled and each single quote becomes two, so it's becomes it''s and a\b
		// becomes a\\b. This keeps the value inside the quotes the callers add.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

	/**
	 * 分解数据记录
	 * 
	 * @param record
	 *            数据记录
	 */
	public void parseRecord(HashMap<String, String> record) {
		String fieldName;
		String value;

		// Walks the registered fields rather than the record, so unregistered record columns are
		// ignored and column names must match field names exactly.
		Enumeration<String> fs = fields.keys();

		while (fs.hasMoreElements()) {
			fieldName = fs.nextElement();
			value = record.get(fieldName);
			// Columns that are missing or null in the record keep the bean's current value, which
			// also keeps null out of the Hashtable.
			if (value != null) {
				setValue(fieldName, value);
			}
		}
	}

	/**
	 * 插入数据
	 * 
	 * @return 成功为真，错误为 false
	 */
	public boolean insert() {

		if (tableName.equals("")) {
			setErrorInfo("Table Name is null!");
			return false;
		}
		// An existing key stops the insert before any SQL is built. Because isExist answers false
		// for auto-numbered keys, such rows always go on to the insert.
		if (isExist()) {
			setErrorInfo("The Key is Exist!");
			return false;
		}

		StringBuffer sql = new StringBuffer(SQL_BUFFER_SIZE);
		StringBuffer f = new StringBuffer(FIELDS_BUFFER_SIZE);
		StringBuffer v = new StringBuffer(VALUES_BUFFER_SIZE);

		String fName;

		// Columns and values come from one pass over the same enumeration, so they stay paired
		// even though Hashtable order differs from the order fields were added. For example,
		// UserName=u1 and RoleName=r1 give insert into T(UserName,RoleName) values('u1','r1'),
		// possibly with the columns swapped.
		Enumeration<String> fs = fields.keys();
		boolean isFirst = true;
		while (fs.hasMoreElements()) {
			fName = fs.nextElement();
			if (!autoFields.contains(fName)) {
				if (isFirst) {
					f.append(fName);
					v.append("'");
					v.append(escapeSql(getValue(fName)));
					v.append("'");
					isFirst = false;
				} else {
					f.append(",");
					f.append(fName);
					v.append(",");
					v.append("'");
					v.append(escapeSql(getValue(fName)));
					v.append("'");
				}
			}
		}

		sql.append("insert into ");
		sql.append(tableName);
		sql.append("(");
		sql.append(f.toString());
		sql.append(") values(");
		sql.append(v.toString());
		sql.append(")");

		// On failure the database layer's message is copied here so callers can read it through
		// getErrorInfo.
		boolean res = dbDatabase.executeTransaction(sql.toString());
		if (!res) {
			setErrorInfo(dbDatabase.getErrorInfo());
		}
		return res;
	}

	/**
	 * 更新数据
	 * 
	 * @return 成功为真，错误为 false
	 */
	public boolean update() {

		if (tableName.equals("")) {
			setErrorInfo("Table Name is null!");
			return false;
		}

		StringBuffer sql = new StringBuffer(SQL_BUFFER_SIZE);
		StringBuffer v = new StringBuffer(VALUES_BUFFER_SIZE);
		StringBuffer w = new StringBuffer(FIELDS_BUFFER_SIZE);

		String fName;

		// The set clause takes every field that is neither auto-numbered nor a key. Keys appear
		// only in the where clause, so update changes data columns but never the key itself.
		Enumeration<String> fs = fields.keys();
		boolean isFirst = true;
		while (fs.hasMoreElements()) {
			fName = fs.nextElement();
			if (!autoFields.contains(fName)) {
				if (!keyFields.contains(fName)) {
					if (isFirst) {
						v.append(fName);
						v.append("='");
						v.append(escapeSql(getValue(fName)));
						v.append("'");
						isFirst = false;
					} else {
						v.append(",");
						v.append(fName);
						v.append("='");
						v.append(escapeSql(getValue(fName)));
						v.append("'");
					}
				}
			}
		}
		// Key conditions are joined with and, for example UserName='u1' and RoleName='r1', so the
		// statement targets the row holding that exact key.
		for (int i = 0; i < keyFields.size(); i++) {
			if (i == 0) {
				w.append(keyFields.get(i));
				w.append("='");
				w.append(escapeSql(getValue(keyFields.get(i))));
				w.append("'");
			} else {
				w.append(" and ");
				w.append(keyFields.get(i));
				w.append("='");
				w.append(escapeSql(getValue(keyFields.get(i))));
				w.append("'");
			}
		}

		sql.append("update ");
		sql.append(tableName);
		sql.append(" set ");
		sql.append(v.toString());
		sql.append(" where ");
		sql.append(w.toString());
		boolean res = dbDatabase.executeTransaction(sql.toString());
		if (!res) {
			setErrorInfo(dbDatabase.getErrorInfo());
		}
		return res;
	}

	/**
	 * 删除数据
	 * 
	 * @return 成功为真，错误为 false
	 */
	public boolean delete() {

		if (tableName.equals("")) {
			setErrorInfo("Table Name is null!");
			return false;
		}

		StringBuffer sql = new StringBuffer(SQL_BUFFER_SIZE);
		StringBuffer w = new StringBuffer(FIELDS_BUFFER_SIZE);

		// Uses the same key-only where clause as update, so the key values must be set by
		// setValue, setKey or getInfo before calling.
		for (int i = 0; i < keyFields.size(); i++) {
			if (i == 0) {
				w.append(keyFields.get(i));
				w.append("='");
				w.append(escapeSql(getValue(keyFields.get(i))));
				w.append("'");
			} else {
				w.append(" and ");
				w.append(keyFields.get(i));
				w.append("='");
				w.append(escapeSql(getValue(keyFields.get(i))));
				w.append("'");
			}
		}

		sql.append("delete from ");
		sql.append(tableName);
		sql.append(" where ");
		sql.append(w.toString());

		boolean res = dbDatabase.executeTransaction(sql.toString());
		if (!res) {
			setErrorInfo(dbDatabase.getErrorInfo());
		}
		return res;
	}

	/**
	 * 删除数据
	 * 
	 * @return 成功为真，错误为 false
	 */
	public boolean delete(String key) {
		// Key parts missing from the string keep whatever values the key fields already held.
		setKey(key);
		return delete();
	}

	/**
	 * 判断指定记录是否存在
	 * 
	 * @return 存在为真，否则为假
	 */
	public boolean isExist() {

		if (tableName.equals("")) {
			setErrorInfo("Table Name is null!");
			return false;
		}

		// A key that includes an auto-numbered field is reported as absent without any query.
		for (int i = 0; i < keyFields.size(); i++) {
			if (autoFields.contains(keyFields.get(i))) {
				return false;
			}
		}

		StringBuffer sql = new StringBuffer(SQL_BUFFER_SIZE);
		StringBuffer w = new StringBuffer(FIELDS_BUFFER_SIZE);

		for (int i = 0; i < keyFields.size(); i++) {
			if (i == 0) {
				w.append(keyFields.get(i));
				w.append("='");
				w.append(escapeSql(getValue(keyFields.get(i))));
				w.append("'");
			} else {
				w.append(" and ");
				w.append(keyFields.get(i));
				w.append("='");
				w.append(escapeSql(getValue(keyFields.get(i))));
				w.append("'");
			}
		}

		sql.append("select * from ");
		sql.append(tableName);
		sql.append(" where ");
		sql.append(w.toString());

		ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
		// A failed query and an empty result both give false; only the failure stores an error
		// message.
		if (alSet != null) {
			if (alSet.size() > 0) {
				return true;
			} else {
				return false;
			}
		} else {
			setErrorInfo(dbDatabase.getErrorInfo());
			return false;
		}
	}

	/**
	 * 判断指定记录是否存在
	 * 
	 * @return 存在为真，否则为假
	 */
	public boolean isExist(String key) {
		setKey(key);
		return isExist();
	}

	/**
	 * 取得指定记录
	 * 
	 * @return 如果该记录存在，则返回为真；否则，返回为假
	 */
	public boolean getInfo() {
		if (tableName.equals("")) {
			setErrorInfo("Table Name is null!");
			return false;
		}

		StringBuffer sql = new StringBuffer(SQL_BUFFER_SIZE);
		StringBuffer f = new StringBuffer(FIELDS_BUFFER_SIZE);
		StringBuffer w = new StringBuffer(FIELDS_BUFFER_SIZE);

		String fName;
		// Selects every registered field, auto-numbered ones included, so the whole bean can be
		// refilled.
		Enumeration<String> fs = fields.keys();
		boolean isFirst = true;
		while (fs.hasMoreElements()) {
			fName = fs.nextElement();
			if (isFirst) {
				f.append(fName);
				isFirst = false;
			} else {
				f.append(",");
				f.append(fName);
			}
		}

		for (int i = 0; i < keyFields.size(); i++) {
			if (i == 0) {
				w.append(keyFields.get(i));
				w.append("='");
				w.append(escapeSql(getValue(keyFields.get(i))));
				w.append("'");
			} else {
				w.append(" and ");
				w.append(keyFields.get(i));
				w.append("='");
				w.append(escapeSql(getValue(keyFields.get(i))));
				w.append("'");
			}
		}

		sql.append("select ");
		sql.append(f.toString());
		sql.append(" from ");
		sql.append(tableName);
		sql.append(" where ");
		sql.append(w.toString());

		ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
		if (alSet != null) {
			if (alSet.size() > 0) {
				// Only the first matching row is loaded; parseRecord overwrites this bean's
				// matching fields with it.
				parseRecord(alSet.get(0));
				return true;
			} else {
				return false;
			}
		} else {
			setErrorInfo(dbDatabase.getErrorInfo());
			return false;
		}
	}

	/**
	 * 取得指定记录
	 * 
	 * @return 如果该记录存在，则返回为真；否则，返回为假
	 */
	public boolean getInfo(String key) {
		setKey(key);
		return getInfo();
	}

	/**
	 * 取得表内的数据个数
	 * 
	 * @return 数据个数
	 */
	public int getCount() {
		if (tableName.equals("")) {
			setErrorInfo("Table Name is null!");
			return 0;
		}

		StringBuffer sql = new StringBuffer(SQL_BUFFER_SIZE);

		// The count is read back under the alias RecCount. A missing column or an empty result
		// gives 0, as does a failed query, which also stores the error.
		sql.append("select count(*) as RecCount from ");
		sql.append(tableName);

		ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
		if (alSet != null) {
			if (alSet.size() > 0) {
				HashMap<String, String> hm = alSet.get(0);
				String count = hm.get("RecCount");
				if (count == null) {
					return 0;
				} else {
					return Integer.parseInt(count);
				}
			} else {
				return 0;
			}
		} else {
			setErrorInfo(dbDatabase.getErrorInfo());
			return 0;
		}
	}

	/**
	 * 取得列出数据记录列表
	 * 
	 * @param prmPageIndex
	 *            要读取的页
	 * @param prmPageSize
	 *            页面大小
	 * @return 对应的数据记录列表
	 */
	public AbstractTableBean[] getList(int prmPageIndex, int prmPageSize) {
		if (tableName.equals("")) {
			setErrorInfo("Table Name is null!");
			return null;
		}

		StringBuffer sql = new StringBuffer(SQL_BUFFER_SIZE);
		StringBuffer f = new StringBuffer(FIELDS_BUFFER_SIZE);

		// Pages start at 1: page 3 of size 20 gives offset 40. The statement then ends with limit
		// 40,20, which skips 40 rows and returns up to 20.
		int intStart = (prmPageIndex - 1) * prmPageSize;
		Enumeration<String> fs = fields.keys();
		String fName;
		boolean isFirst = true;
		while (fs.hasMoreElements()) {
			fName = fs.nextElement();
			if (isFirst) {
				f.append(fName);
				isFirst = false;
			} else {
				f.append(",");
				f.append(fName);
			}
		}

		sql.append("select ");
		sql.append(f.toString());
		sql.append(" from ");
		sql.append(tableName);
		sql.append(" limit ");
		sql.append(intStart);
		sql.append(",");
		sql.append(prmPageSize);

		ArrayList<HashMap<String, String>> alSet = dbDatabase.executeQuery(sql.toString());
		if (alSet != null) {
			AbstractTableBean[] list = new AbstractTableBean[alSet.size()];
			for (int i = 0; i < alSet.size(); i++) {
				HashMap<String, String> hmRecord = alSet.get(i);
				try {
					// Each row gets a new instance of the runtime class. Its constructor runs
					// init(), so the row's columns land on registered fields; this needs a public
					// no-argument constructor. If reflection fails, the stack trace is printed and
					// that array slot stays null.
					list[i] = (AbstractTableBean) Class.forName(this.getClass().getName()).newInstance();
					list[i].parseRecord(hmRecord);
				} catch (InstantiationException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			}
			return list;
		} else {
			setErrorInfo(dbDatabase.getErrorInfo());
			return null;
		}
	}

}
