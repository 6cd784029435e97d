package org.selvovel.dbapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;
import org.selvovel.WebTestBase;

public class DatabaseAPITest {

	private static DatabaseAPI api;

	@BeforeClass
	public static void createTableAndProcedures() {
		api = new DatabaseAPI(WebTestBase.CONFIG, "JWDF");
		assertTrue(api.executeTransaction("drop table if exists t_api"));
		assertTrue(api.executeTransaction("create table t_api (id int, name varchar(20))"));
		api.executeTransaction("drop procedure if exists t_put");
		assertTrue(api.executeTransaction("create procedure t_put(in i int, in n varchar(20)) insert into t_api values (i, n)"));
		api.executeTransaction("drop procedure if exists t_get");
		assertTrue(api.executeTransaction("create procedure t_get(in i int) select id, name from t_api where id = i"));
	}

	private static DBConnPoolBase pool() {
		return StaticDBConnPool.dcpDBConnPool.get(StaticDBConnPool.poolNames.indexOf("JWDF"));
	}

	@Test
	public void queriesProceduresAndErrors() {
		DatabaseAPI db = new DatabaseAPI("JWDF");
		assertTrue(db.executeStoredProc_Transaction("t_put", new Vector<String>(Arrays.asList("1", "one"))));
		assertTrue(db.executeStoredProc_Transaction("t_put", new Vector<String>(Arrays.asList("2", "two"))));

		ArrayList<HashMap<String, String>> rows = db.executeQuery("select id, name from t_api order by id");
		assertEquals(2, rows.size());
		assertEquals("two", rows.get(1).get("name"));
		String xml = db.xmlQuery("select id, name from t_api order by id");
		assertTrue(xml, xml.contains(">name</field>") && xml.contains(">two</field>"));

		Hashtable<String, Object> res = db.execStoredProc_Result("t_get", new Vector<String>(Arrays.asList("2")));
		assertEquals("0", res.get("Status"));
		assertEquals(Arrays.asList(Arrays.asList("2", "two")), res.get("Result"));

		assertNull(db.executeQuery("select * from no_such_table"));
		assertTrue(db.getErrorInfo().contains("no_such_table"));
		assertTrue(!db.executeTransaction("insert into no_such_table values (1)"));
		assertNull(db.execStoredProc_Result("no_such_proc", new Vector<String>()));

		DatabaseAPI none = new DatabaseAPI("NOPE");
		assertNull(none.executeQuery("select 1"));
		assertEquals("DBPool Disabled", none.getErrorInfo());
	}

	private static List<Integer> takeAll(DBConnPoolBase pool) {
		List<Integer> taken = new ArrayList<Integer>();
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

			int slot = taken.remove(0);
			int uses = pool.getDbConnections()[slot].getUsedCount();
			pool.freeConnection(slot);
			assertEquals(taken.size(), pool.getUsedCount());
			assertNotNull(api.executeQuery("select 1"));
			assertEquals(uses + 1, pool.getDbConnections()[slot].getUsedCount());
			assertEquals(DBConnection.CONN_STATUS_FREE, pool.getDbConnections()[slot].getConnStatus());
			api.showConnPoolStatus();
		} finally {
			for (int i : taken) {
				pool.freeConnection(i);
			}
		}
	}

	@Test
	public void timerKeepsARestartedPoolWithinItsSettings() throws Exception {
		new DatabaseAPI("JWDF").stopDBConnPool();
		new DatabaseAPI(WebTestBase.CONFIG, "JWDF");
		DBConnPoolBase pool = pool();
		List<Connection> worn = new ArrayList<Connection>();
		for (int i : takeAll(pool)) {
			worn.add(pool.getDbConnections()[i].getConDBConn());
			pool.freeConnection(i);
		}
		int max = pool.getMaxUsedCount();
		pool.setMaxUsedCount(1);
		try {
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
		assertEquals(pool.getMinConn(), open);
	}

	@Test
	public void anyInstanceStopsTheSharedPool() throws Exception {
		int slot = pool().getConnection();
		pool().freeConnection(slot);
		Connection open = pool().getDbConnections()[slot].getConDBConn();
		new DatabaseAPI("JWDF").stopDBConnPool();
		assertTrue(open.isClosed());
		assertTrue(!StaticDBConnPool.blnInitSuccess);
		assertNotNull(new DatabaseAPI(WebTestBase.CONFIG, "JWDF").executeQuery("select 1"));
	}
}
