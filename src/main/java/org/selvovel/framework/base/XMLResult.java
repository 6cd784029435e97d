/*
 * Assembles the XML reply texts by appending to a StringBuffer. head writes the declaration, the
 * opening result element, and its code and info. Each public method then appends its own body and
 * the closing tag. Text values and attributes go through StringUtil.convertXMLSpecChar, so a null
 * value becomes an empty element and markup characters are escaped.
 */
package org.selvovel.framework.base;

import java.util.Hashtable;

import org.selvovel.util.StringUtil;

/**
 * Builds the GB2312 &lt;result&gt; documents that the actions send back. Code 1 is success, 0 a
 * failure whose message is in info, -1 a call without login and -2 a call without a grant.
 */
public class XMLResult {

	/** 列表每页的记录数 */
	public static final int PAGE_SIZE = 20;

	private static StringBuffer head(String code, String info) {
		StringBuffer xml = new StringBuffer(1024);
		xml.append("<?xml version=\"1.0\" encoding=\"GB2312\" ?>\n");
		xml.append("<result>\n");
		xml.append("  <code>").append(code).append("</code>\n");
		xml.append("  <info>").append(StringUtil.convertXMLSpecChar(info)).append("</info>\n");
		return xml;
	}

	public static String getInputResult(boolean success, String info) {
		return head(success ? "1" : "0", info).append("</result>\n").toString();
	}

	public static String getTimeoutResult() {
		return head("-1", "会话已超时，请重新登录！").append("</result>\n").toString();
	}

	public static String getAccessResult() {
		return head("-2", "没有执行该操作的权限！").append("</result>\n").toString();
	}

	/**
	 * @param pageInfo RecCount and Index
	 * @param columns {alias, width, align} per column
	 * @param rows the beans, read by alias
	 */
	public static String getListResult(Hashtable<String, Integer> pageInfo, String[][] columns,
			AbstractTableBean[] rows) {
		// pageInfo must hold RecCount; a missing key makes the unboxing throw
		// NullPointerException.
		int recCount = pageInfo.get("RecCount").intValue();
		StringBuffer xml = head("1", "");
		xml.append("  <page>\n");
		xml.append("    <reccount>").append(recCount).append("</reccount>\n");
		xml.append("    <pagesize>").append(PAGE_SIZE).append("</pagesize>\n");
		// The page count rounds up: 41 records give (41 + 19) / 20 = 3 pages, and 0 records give 0
		// pages.
		xml.append("    <pagecount>").append((recCount + PAGE_SIZE - 1) / PAGE_SIZE).append("</pagecount>\n");
		// Index is written as given, without escaping, and a missing entry prints as null.
		xml.append("    <index>").append(pageInfo.get("Index")).append("</index>\n");
		xml.append("  </page>\n");
		xml.append("  <col>\n");
		for (int i = 0; i < columns.length; i++) {
			xml.append("    <field width=\"").append(StringUtil.convertXMLSpecChar(columns[i][1]));
			xml.append("\" align=\"").append(StringUtil.convertXMLSpecChar(columns[i][2])).append("\">");
			xml.append(StringUtil.convertXMLSpecChar(columns[i][0])).append("</field>\n");
		}
		xml.append("  </col>\n");
		xml.append("  <list>\n");
		for (int n = 0; n < rows.length; n++) {
			xml.append("    <row>\n");
			// num is the zero-based position in this array, not in the whole result set.
			xml.append("      <num>").append(n).append("</num>\n");
			xml.append("      <key>").append(StringUtil.convertXMLSpecChar(rows[n].getKey())).append("</key>\n");
			for (int i = 0; i < columns.length; i++) {
				xml.append("      <field align=\"").append(StringUtil.convertXMLSpecChar(columns[i][2])).append("\">");
				// Each cell is looked up by its column's alias, so the columns array fixes both
				// the header and the order of the cells.
				xml.append(StringUtil.convertXMLSpecChar(rows[n].getValueByAlias(columns[i][0])));
				xml.append("</field>\n");
			}
			xml.append("    </row>\n");
		}
		xml.append("  </list>\n");
		return xml.append("</result>\n").toString();
	}

	/**
	 * @param fields {type, label, value} per item
	 */
	public static String getDetailResult(String[][] fields) {
		StringBuffer xml = head("1", "");
		xml.append("  <detail>\n");
		// Each fields entry needs at least three items, in type, label, value order.
		for (int i = 0; i < fields.length; i++) {
			xml.append("    <field type=\"").append(StringUtil.convertXMLSpecChar(fields[i][0]));
			xml.append("\" label=\"").append(StringUtil.convertXMLSpecChar(fields[i][1])).append("\">");
			xml.append(StringUtil.convertXMLSpecChar(fields[i][2])).append("</field>\n");
		}
		xml.append("  </detail>\n");
		return xml.append("</result>\n").toString();
	}

	/**
	 * @param rows {id, name, haveSub, parentId, linkPage, image, desc} per node
	 */
	public static String getTreeResult(String[][] rows) {
		// Position i of each row is written under tags[i], so each row needs at least seven
		// entries in this order; any extra entries are ignored.
		String[] tags = { "key", "name", "child", "parent", "link", "image", "desc" };
		StringBuffer xml = head("1", "");
		xml.append("  <sub>\n");
		for (int n = 0; n < rows.length; n++) {
			xml.append("    <leaf>\n");
			for (int i = 0; i < tags.length; i++) {
				xml.append("      <").append(tags[i]).append(">");
				xml.append(StringUtil.convertXMLSpecChar(rows[n][i]));
				xml.append("</").append(tags[i]).append(">\n");
			}
			xml.append("    </leaf>\n");
		}
		xml.append("  </sub>\n");
		return xml.append("</result>\n").toString();
	}
}
