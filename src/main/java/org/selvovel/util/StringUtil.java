package org.selvovel.util;

import java.io.UnsupportedEncodingException;

/**
 * String helpers for the XML replies and the request parameters.
 */
public class StringUtil {

	/**
	 * Escapes &amp; &lt; &gt; &quot; and ' for XML text and attributes; null gives "".
	 */
	public static String convertXMLSpecChar(String value) {
		if (value == null) {
			return "";
		}
		StringBuffer sb = new StringBuffer(value.length() + 16);
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Reads a parameter that was decoded as ISO-8859-1 again as GB2312.
	 */
	public static String convert88591ToGB(String value) {
		if (value == null) {
			return null;
		}
		try {
			return new String(value.getBytes("ISO-8859-1"), "GB2312");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
