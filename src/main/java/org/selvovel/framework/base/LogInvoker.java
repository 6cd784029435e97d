package org.selvovel.framework.base;

import org.apache.log4j.Logger;

/**
 * Hands out the log4j loggers of the framework. Each kind of log has a category of its own
 * (error, action, request, system, db), under which the class name is appended, so that
 * log4j.properties can route each kind.
 */
public class LogInvoker {

	public static Logger getErrorLogger(Class<?> c) {
		return Logger.getLogger("error." + c.getName());
	}

	public static Logger getActionLogger(Class<?> c) {
		return Logger.getLogger("action." + c.getName());
	}

	public static Logger getRequestLogger(Class<?> c) {
		return Logger.getLogger("request." + c.getName());
	}

	public static Logger getSystemLogger(Class<?> c) {
		return Logger.getLogger("system." + c.getName());
	}

	public static Logger getDBLogger(Class<?> c) {
		return Logger.getLogger("db." + c.getName());
	}
}
