package org.selvovel;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.selvovel.dbapi.DatabaseAPI;

/**
 * Starts the web app from src/main/webapp in an embedded Jetty once per test run, and drives it
 * over HTTP as a browser client does. Rows are read back over JDBC from the database that
 * scripts/setup-db.sh loads.
 */
public abstract class WebTestBase {

	public static final String CONFIG = "target/classes/config/dbconfig.xml";

	private static Server server;

	protected static String base;

	static {
		// The test side's own beans use the same pool settings as the app.
		new DatabaseAPI(CONFIG, "JWDF");
		try {
			server = new Server();
			ServerConnector connector = new ServerConnector(server);
			connector.setHost("127.0.0.1");
			server.addConnector(connector);
			WebAppContext ctx = new WebAppContext("src/main/webapp", "/");
			// The app's classes load in the web app's own class loader, as from WEB-INF/classes.
			ctx.setExtraClasspath("target/classes");
			Configuration.ClassList.setServerDefault(server).addBefore(
					"org.eclipse.jetty.webapp.JettyWebXmlConfiguration", AnnotationConfiguration.class.getName());
			server.setHandler(ctx);
			server.start();
			base = "http://127.0.0.1:" + connector.getLocalPort();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** A browser-like client that keeps the BSFSESSIONID cookie. */
	public static class Client {
		public String cookie;
		public int status;
		public String location;

		/** Fetches login.jsp for the cookie, then logs in. */
		public static Client login(String user, String password) throws Exception {
			Client c = new Client();
			c.get("/login.jsp");
			assertEquals("1", code(c.call("login.do", "UserName", user, "LoginPass", password)));
			return c;
		}

		public String get(String path) throws Exception {
			return send(path, null);
		}

		/** Posts the name/value pairs to a handler and returns the GB2312 reply. */
		public String call(String handler, String... nameValues) throws Exception {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < nameValues.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(nameValues[i]).append('=')
						.append(URLEncoder.encode(nameValues[i + 1], "UTF-8"));
			}
			return send("/" + handler, body.toString());
		}

		private String send(String path, String body) throws Exception {
			HttpURLConnection con = (HttpURLConnection) new URL(base + path).openConnection();
			con.setInstanceFollowRedirects(false);
			if (cookie != null) {
				con.setRequestProperty("Cookie", "BSFSESSIONID=" + cookie);
			}
			if (body != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = con.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			status = con.getResponseCode();
			location = con.getHeaderField("Location");
			String setCookie = con.getHeaderField("Set-Cookie");
			if (setCookie != null && setCookie.startsWith("BSFSESSIONID=")) {
				cookie = setCookie.substring(13).split(";")[0];
			}
			InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; in != null && (n = in.read(buf)) != -1;) {
				bytes.write(buf, 0, n);
			}
			String type = con.getContentType();
			return bytes.toString(type != null && type.contains("gb2312") ? "GB2312" : "UTF-8");
		}
	}

	public static Client admin() throws Exception {
		return Client.login("admin", "admin");
	}

	/** The text of the first element with this name, or null. */
	public static String tag(String xml, String name) {
		List<String> list = tags(xml, name);
		return list.isEmpty() ? null : list.get(0);
	}

	public static String code(String xml) {
		return tag(xml, "code");
	}

	/** Every text of the elements with this name, in order. */
	public static List<String> tags(String xml, String name) {
		List<String> list = new ArrayList<String>();
		Matcher m = Pattern.compile("<" + name + "(?: [^>]*)?>([^<]*)</" + name + ">").matcher(xml);
		while (m.find()) {
			list.add(m.group(1));
		}
		return list;
	}

	/** The first column of every row that the query gives. */
	public static List<String> column(String sql, Object... args) throws Exception {
		Connection con = DriverManager.getConnection("jdbc:mariadb://localhost:3306/jwdf", "jwdf", "jwdf");
		try {
			PreparedStatement ps = con.prepareStatement(sql);
			for (int i = 0; i < args.length; i++) {
				ps.setObject(i + 1, args[i]);
			}
			ResultSet rs = ps.executeQuery();
			List<String> list = new ArrayList<String>();
			while (rs.next()) {
				list.add(rs.getString(1));
			}
			return list;
		} finally {
			con.close();
		}
	}

	public static String value(String sql, Object... args) throws Exception {
		List<String> list = column(sql, args);
		return list.isEmpty() ? null : list.get(0);
	}

	public static int count(String sql, Object... args) throws Exception {
		return Integer.parseInt(value(sql, args));
	}
}
