package org.selvovel.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date texts as the tables store and compare them.
 */
public class DateUtil {

	/** yyyy-MM-dd HH:mm:ss of now */
	public static String getFullDateTime() {
		return getFullDateTime(new Date());
	}

	/** yyyy-MM-dd HH:mm:ss */
	public static String getFullDateTime(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
	}

	/** yyyy-MM-dd of today */
	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	/** HH:mm:ss */
	public static String getTime(Date date) {
		return new SimpleDateFormat("HH:mm:ss").format(date);
	}
}
