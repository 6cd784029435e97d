/*
 * Tests DatabaseAPI and its shared connection pool against the configured database. One class
 * setup builds a scratch table and two procedures. The tests then cover queries, procedure calls,
 * error reporting, a drained pool, slots that cannot be reopened, a timer pass, startup under a
 * folder with a space, and shutdown. The pool is static state shared by every test and by
 * WebTestBase. Each test that changes its settings or connections restores them in a finally block
 * or restarts the pool.
 */
package org.selvovel.dbapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.Vector;

import org.apache.log4j.Logger;
import org.dom4j.io.SAXReader;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.selvovel.WebTestBase;

public class DatabaseAPITest {

	private static DatabaseAPI api;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void createTableAndProcedures() {
		api = new DatabaseAPI(WebTestBase.CONFIG, "JWDF");
		// Setup runs once for the class, and the drops let a rerun start from an empty table and
		// fresh procedures.
		assertTrue(api.executeTransaction("drop table if exists t_api"));
		assertTrue(api.executeTransaction("create table t_api (id int, name varchar(20))"));
		api.executeTransaction("drop procedure if exists t_put");
		assertTrue(api.executeTransaction("create procedure t_put(in i int, in n varchar(20)) insert into t_api values (i, n)"));
		api.executeTransaction("drop procedure if exists t_get");
		assertTrue(api.executeTransaction("create procedure t_get(in i int) select id, name from t_api where id = i"));
	}

	private static DBConnPoolBase pool() {
		// Finds the JWDF pool by its position in poolNames, the index dcpDBConnPool also uses.
		return StaticDBConnPool.dcpDBConnPool.get(StaticDBConnPool.poolNames.indexOf("JWDF"));
	}

	@Test
	public void queriesProceduresAndErrors() {
		DatabaseAPI db = new DatabaseAPI("JWDF");
		// Procedure arguments are strings in call order, here id 1 and name one.
		assertTrue(db.executeStoredProc_Transaction("t_put", new Vector<String>(Arrays.asList("1", "one"))));
		assertTrue(db.executeStoredProc_Transaction("t_put", new Vector<String>(Arrays.asList("2", "two"))));

		ArrayList<HashMap<String, String>> rows = db.executeQuery("select id, name from t_api order by id");
		assertEquals(2, rows.size());
		assertEquals("two", rows.get(1).get("name"));
		String xml = db.xmlQuery("select id, name from t_api order by id");
		assertTrue(xml, xml.contains(">name</field>") && xml.contains(">two</field>"));
		xml = db.xmlQuery("select 'a&b<c' as v");
		assertTrue(xml, xml.contains(">a&amp;b&lt;c</field>"));

		Hashtable<String, Object> res = db.execStoredProc_Result("t_get", new Vector<String>(Arrays.asList("2")));
		// Status 0 marks success, and Result holds one list of column strings per row.
		assertEquals("0", res.get("Status"));
		assertEquals(Arrays.asList(Arrays.asList("2", "two")), res.get("Result"));

		// Failures return null or false instead of throwing, and leave the driver's message in
		// getErrorInfo.
		assertNull(db.executeQuery("select * from no_such_table"));
		assertTrue(db.getErrorInfo().contains("no_such_table"));
		assertTrue(!db.executeTransaction("insert into no_such_table values (1)"));
		assertNull(db.execStoredProc_Result("no_such_proc", new Vector<String>()));

		// An unknown pool name reports DBPool Disabled.
		DatabaseAPI none = new DatabaseAPI("NOPE");
		assertNull(none.executeQuery("select 1"));
		assertEquals("DBPool Disabled", none.getErrorInfo());
	}

	private static List<Integer> takeAll(DBConnPoolBase pool) {
		List<Integer> taken = new ArrayList<Integer>();
		// getConnection returns a slot index, or a negative value when no slot can be handed out,
		// so the loop drains the pool.
		for (int i; (i = pool.getConnection()) >= 0;) {
			taken.add(i);
		}
		return taken;
	}

	@Test
	public void busyPoolAndReleasedSlot() {
		DBConnPoolBase pool = pool();
		List<Integer> taken = takeAll(pool);
		try {
			assertEquals(pool.getMaxConn(), taken.size());
			assertNull(api.executeQuery("select 1"));
			assertEquals("DBPool Busy", api.getErrorInfo());

			// Freeing one slot lets the next query take it, which must add one to that slot's use
			// count and leave it free afterwards.
			int slot = taken.remove(0);
			int uses = pool.getDbConnections()[slot].getUsedCount();
			pool.freeConnection(slot);
			assertEquals(taken.size(), pool.getUsedCount());
			assertNotNull(api.executeQuery("select 1"));
			assertEquals(uses + 1, pool.getDbConnections()[slot].getUsedCount());
			assertEquals(DBConnection.CONN_STATUS_FREE, pool.getDbConnections()[slot].getConnStatus());
			api.showConnPoolStatus();
		} finally {
			// Slots still held must be released, or later tests would find the pool busy.
			for (int i : taken) {
				pool.freeConnection(i);
			}
		}
	}

	@Test
	public void failedCallsCloseTheirStatements() throws Exception {
		DBConnPoolBase pool = pool();
		final List<Statement> made = new ArrayList<Statement>();
		Connection[] real = new Connection[pool.getMaxConn()];
		for (int i = 0; i < real.length; i++) {
			final Connection c = real[i] = pool.getDbConnections()[i].getConDBConn();
			if (c == null) {
				continue;
			}
			pool.getDbConnections()[i].setUsedCount(0);
			// Each open connection is wrapped in a proxy that forwards every call and records any
			// Statement the call returns.
			pool.getDbConnections()[i].setConDBConn((Connection) Proxy.newProxyInstance(getClass().getClassLoader(),
					new Class<?>[] { Connection.class }, new InvocationHandler() {
						public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
							try {
								Object result = method.invoke(c, args);
								if (result instanceof Statement) {
									made.add((Statement) result);
								}
								return result;
							} catch (InvocationTargetException e) {
								// Rethrowing the cause hands the driver's SQLException to the API
								// rather than the reflection wrapper.
								throw e.getCause();
							}
						}
					}));
		}
		try {
			DatabaseAPI db = new DatabaseAPI("JWDF");
			assertNull(db.executeQuery("select * from no_such_table"));
			assertNull(db.xmlQuery("select * from no_such_table"));
			assertFalse(db.executeTransaction("insert into no_such_table values (1)"));
			// Two arguments to the one-parameter t_get, and one argument to the two-parameter
			// t_put, make both procedure calls fail.
			assertNull(db.execStoredProc_Result("t_get", new Vector<String>(Arrays.asList("x", "y"))));
			assertFalse(db.executeStoredProc_Transaction("t_put", new Vector<String>(Arrays.asList("x"))));
			// The five failing calls leave five recorded statements, and every one must be closed.
			assertEquals(5, made.size());
			for (Statement s : made) {
				assertTrue(s.toString(), s.isClosed());
			}
		} finally {
			// Putting the real connections back keeps the pool usable for later tests.
			for (int i = 0; i < real.length; i++) {
				if (real[i] != null) {
					pool.getDbConnections()[i].setConDBConn(real[i]);
				}
			}
		}
	}

	@Test
	public void aSlotThatCannotBeReopenedIsNotHandedOut() {
		DBConnPoolBase pool = pool();
		String url = pool.getUrl();
		int max = pool.getMaxUsedCount();
		// Nothing listens on port 1, so every worn connection fails to reopen.
		pool.setUrl("jdbc:mariadb://127.0.0.1:1/jwdf");
		// A maximum of 0 uses marks every slot as worn, so getConnection tries to reopen each one
		// and must give -1, leaving every slot in CONN_STATUS_NONE.
		pool.setMaxUsedCount(0);
		try {
			assertEquals(-1, pool.getConnection());
			for (DBConnection c : pool.getDbConnections()) {
				assertEquals(DBConnection.CONN_STATUS_NONE, c.getConnStatus());
			}
		} finally {
			pool.setUrl(url);
			pool.setMaxUsedCount(max);
		}
		// With the URL and the limit restored, the pool serves queries again.
		assertNotNull(api.executeQuery("select 1"));
	}

	@Test
	public void timerKeepsARestartedPoolWithinItsSettings() throws Exception {
		// Stopping and restarting gives the timer pass a pool in its configured state.
		new DatabaseAPI("JWDF").stopDBConnPool();
		new DatabaseAPI(WebTestBase.CONFIG, "JWDF");
		DBConnPoolBase pool = pool();
		List<Connection> worn = new ArrayList<Connection>();
		// Taking and freeing every slot records each open connection and uses it once.
		for (int i : takeAll(pool)) {
			worn.add(pool.getDbConnections()[i].getConDBConn());
			pool.freeConnection(i);
		}
		int max = pool.getMaxUsedCount();
		// A limit of 1 makes the pass treat the slots just used as worn.
		pool.setMaxUsedCount(1);
		try {
			// Runs one timer pass directly instead of waiting for the schedule.
			new PoolTimerTask(new Timer(true)).run();
		} finally {
			pool.setMaxUsedCount(max);
		}
		for (Connection c : worn) {
			assertTrue(c.isClosed());
		}
		int open = 0;
		for (DBConnection c : pool.getDbConnections()) {
			if (c.getConnStatus() == DBConnection.CONN_STATUS_FREE) {
				assertTrue(!c.getConDBConn().isClosed());
				open++;
			}
		}
		// The pass must close every worn connection and leave exactly minConn free slots, each
		// with an open connection.
		assertEquals(pool.getMinConn(), open);
	}

	@Test
	public void defaultSettingsUnderAFolderWithASpace() throws Exception {
		// The space in the folder name checks that the config is still found when the classpath
		// root URL carries an encoded space.
		File root = tmp.newFolder("class root");
		new File(root, "config").mkdir();
		Files.copy(Paths.get(WebTestBase.CONFIG), new File(root, "config/dbconfig.xml").toPath());
		// The folder comes first, so it is the classpath root that getResource("/") names.
		List<URL> urls = new ArrayList<URL>();
		urls.add(root.toURI().toURL());
		for (Class<?> c : new Class<?>[] { DatabaseAPI.class, Logger.class, SAXReader.class, org.mariadb.jdbc.Driver.class }) {
			urls.add(c.getProtectionDomain().getCodeSource().getLocation());
		}
		// The parent is the system loader's parent, so this loader makes its own copy of
		// DatabaseAPI and of its static pool instead of sharing the test's.
		URLClassLoader loader = new URLClassLoader(urls.toArray(new URL[0]), ClassLoader.getSystemClassLoader().getParent());
		ClassLoader context = Thread.currentThread().getContextClassLoader();
		Thread.currentThread().setContextClassLoader(loader);
		try {
			Class<?> type = loader.loadClass(DatabaseAPI.class.getName());
			// Reflection is needed because this DatabaseAPI is a different class from the one the
			// test imports.
			Object db = type.getConstructor(String.class).newInstance("JWDF");
			// The error info becomes the failure message if the query returns null.
			assertNotNull(String.valueOf(type.getMethod("getErrorInfo").invoke(db)),
					type.getMethod("executeQuery", String.class).invoke(db, "select 1"));
			// Stops the copy's pool so its connections do not stay open after the test.
			type.getMethod("stopDBConnPool").invoke(db);
		} finally {
			Thread.currentThread().setContextClassLoader(context);
			loader.close();
		}
	}

	@Test
	public void anyInstanceStopsTheSharedPool() throws Exception {
		// Taking and freeing a slot gives the index of a connection known to be open.
		int slot = pool().getConnection();
		pool().freeConnection(slot);
		Connection open = pool().getDbConnections()[slot].getConDBConn();
		// A fresh instance stops the pool it shares with every other instance, closing its
		// connections and clearing blnInitSuccess.
		new DatabaseAPI("JWDF").stopDBConnPool();
		assertTrue(open.isClosed());
		assertTrue(!StaticDBConnPool.blnInitSuccess);
		// Restarting from the config restores the pool for the tests that follow.
		assertNotNull(new DatabaseAPI(WebTestBase.CONFIG, "JWDF").executeQuery("select 1"));
	}
}
