/*
 * Tests the console's static state without a servlet container: the rule maps loaded by init,
 * session ids and values found through the BSFSESSIONID cookie, the idle-session sweep, and
 * restarting the sweep once the filter is destroyed. Requests are dynamic proxies that answer only
 * getCookies. The sweep tests count SessionManager.run frames across all live thread stacks. Their
 * counts therefore depend on how many managers are running at that moment.
 */
package org.selvovel.framework.console;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Calendar;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.selvovel.WebTestBase;
import org.selvovel.dbapi.DatabaseAPI;
import org.selvovel.framework.base.FilterServlet;

public class ConsoleTest {

	@BeforeClass
	public static void init() {
		new DatabaseAPI(WebTestBase.CONFIG, "JWDF");
		Console.init();
	}

	/**
	 * Builds a request whose getCookies returns one BSFSESSIONID cookie, or null when sessionId is
	 * null. Every other method returns null.
	 */
	private static HttpServletRequest request(final String sessionId) {
		return (HttpServletRequest) Proxy.newProxyInstance(ConsoleTest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						return method.getName().equals("getCookies") && sessionId != null
								? new Cookie[] { new Cookie("BSFSESSIONID", sessionId) } : null;
					}
				});
	}

	@Test
	public void sessionValuesFollowTheCookie() throws Exception {
		assertTrue(Console.filterLogin.containsKey("login.do"));
		assertTrue(Console.filterAccess.containsKey("logout.do"));
		String id = Console.session_manager.generateSessionId();
		// A generated id is 15 ASCII letters or digits.
		assertTrue(id, id.matches("[a-zA-Z0-9]{15}"));
		Console.session_manager.put(id, new SessionData(id, "admin"));
		Console.putSessionValue(request(id), "Theme", "blue");
		assertEquals("blue", Console.getSessionValue(request(id), "Theme"));
		// An unknown id and a missing cookie both give null, not an exception.
		assertNull(Console.getSessionValue(request("unknown"), "Theme"));
		assertNull(Console.getSessionValue(request(null), "Theme"));
	}

	@Test
	public void sessionsExpireAfterThirtyIdleMinutes() throws Exception {
		SessionManager manager = new SessionManager();
		SessionData idle = new SessionData("idle", "a");
		Calendar past = Calendar.getInstance();
		// The last request is set 31 minutes back, past the thirty-minute idle limit.
		past.add(Calendar.MINUTE, -31);
		idle.setLastRequestTime(past);
		manager.put("idle", idle);
		manager.put("busy", new SessionData("busy", "b"));
		// Polls once a second for up to 70 seconds, because the sweep runs on its own schedule.
		for (int i = 0; i < 70 && manager.get("idle") != null; i++) {
			Thread.sleep(1000);
		}
		assertNull(manager.get("idle"));
		assertNotNull(manager.get("busy"));
	}

	/** How many session sweeps run, once that number is reached or five seconds have passed. */
	private static int sweeps(int expected) throws InterruptedException {
		for (int i = 0;; i++) {
			int n = 0;
			for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
				for (StackTraceElement e : stack) {
					n += e.getClassName().equals(SessionManager.class.getName()) && e.getMethodName().equals("run") ? 1 : 0;
				}
			}
			// A negative expected value returns the current count at once, without waiting.
			if (n == expected || expected < 0 || i == 50) {
				return n;
			}
			Thread.sleep(100);
		}
	}

	@Test
	public void theSweepEndsWithTheFilterAndStartsAgain() throws Exception {
		SessionManager before = Console.session_manager;
		int running = sweeps(-1);
		// Destroying the filter ends one sweep. init then starts a new manager with its own sweep,
		// which brings the count back.
		new FilterServlet().destroy();
		assertEquals(running - 1, sweeps(running - 1));
		Console.init();
		assertNotSame(before, Console.session_manager);
		assertEquals(running, sweeps(running));
		assertTrue(Console.filterLogin.containsKey("login.do"));
	}

	@Test
	public void stopDBPoolFromAnyCaller() {
		Console.stopDBPool();
		// After the pool is stopped, a new DatabaseAPI can still run a query.
		assertNotNull(new DatabaseAPI(WebTestBase.CONFIG, "JWDF").executeQuery("select 1"));
	}
}
