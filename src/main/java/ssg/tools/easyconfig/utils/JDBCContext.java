/*
 * Opens one cached JDBC connection from a URI and reads or writes a single column value through
 * expressions of the form "table[where].column". The connection runs with auto-commit off, so
 * writes are committed only by disconnect, which commits, closes and forgets the connection.
 * Driver classes are found by mapping the URI scheme through the "jdbc" options of
 * SourceHandlerFactory.
 */
package ssg.tools.easyconfig.utils;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Properties;

import ssg.tools.easyconfig.data.handler.support.SourceHandlerFactory;

public class JDBCContext {
	Connection connection;
	private URI uri;

	public JDBCContext() {

	}

	public JDBCContext(String uri) {
		try {
			this.uri = new URI(uri);
		} catch (URISyntaxException usex) {
			throw new IllegalArgumentException("Invalid database URI '" + uri + "': " + usex, usex);
		}
	}

	public JDBCContext(URI uri) {
		this.uri = uri;
	}

	/**
	 * Reuses the open connection; a closed or absent one is replaced by a new one.
	 */
	protected Connection connect() throws SQLException {
		if (connection != null && !connection.isClosed()) {
			return connection;
		}

		try {
			String driverName = null;
			String dataSource = null;
			String user = null;
			String password = null;

			// determine driver
			URI u = getUri();
			String scheme = u.getScheme();
			// unwrap nested schemes until the host part becomes visible (the stored URI stays as given)
			while (u.getHost() == null) {
				u = new URI(u.getSchemeSpecificPart());
				if (u.getScheme() == null) {
					break;
				}
				scheme += ":" + u.getScheme();
			}
			scheme += ":";
			String userInfo = u.getUserInfo();
			String host = u.getHost();
			int port = u.getPort();
			String path = u.getPath();
			String query = u.getQuery();
			String fragment = u.getFragment();

			// Two lookups are made: the scheme gives a name, and that name plus ".driver" gives
			// the driver class name.
			driverName = SourceHandlerFactory.getInstance().getOption("jdbc", scheme);
			driverName = SourceHandlerFactory.getInstance().getOption("jdbc", (driverName) + ".driver");

			dataSource = scheme + "//" + host + (port != -1 ? ":" + port : "");
			if (path != null) {
				dataSource += path;
			}
			if (query != null) {
				dataSource += "?" + query;
			}
			if (fragment != null) {
				dataSource += "#" + fragment;
			}

			if (userInfo != null) {
				// "user:pass" is split at colons; the first part is the user and the second the
				// password.
				String[] ss = userInfo.split(":");
				user = ss[0];
				if (ss.length > 1) {
					password = ss[1];
				}
			}
			Driver driver = (Driver) Class.forName(driverName).newInstance();
			Properties connectionProperties = new Properties();
			if (user != null) {
				connectionProperties.put("user", user);
				connectionProperties.put("username", user);
			}
			if (password != null) {
				connectionProperties.put("password", password);
			}
			connection = driver.connect(dataSource, connectionProperties);
			connection.setAutoCommit(false);
			return connection;

		} catch (Exception e) {
			throw new SQLException("Problem opening DB connection: " + e.getMessage(), e);
		}
	}

	/**
	 * Close runs even if commit fails, and the field is reset in every case, so the next connect
	 * opens a fresh connection.
	 */
	public void disconnect() throws SQLException {
		try {
			if (connection == null) {
				return;
			}
			if (!connection.isClosed()) {
				try {
					connection.commit();
				} finally {
					connection.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException("Disconnection from DB failed: " + e.getMessage());
		} finally {
			connection = null;
		}
	}

	public URI getUri() {
		return uri;
	}

	public void setUri(URI uri) {
		this.uri = uri;
	}

	/**
	 * Returns column 1 of the first row, or null when no row matches; the parts of the expression
	 * are pasted into the SQL text rather than bound.
	 */
	public String read(String expr) throws IOException {

		Expr pe = new Expr(expr);
		String sql = "select " + pe.column + " from " + pe.table + ((pe.where != null) ? (" where " + pe.where) : "");

		try {
			Connection conn = connect();

			PreparedStatement ps = conn.prepareStatement(sql);
			try {
				ResultSet rs = ps.executeQuery();

				if(rs.next()) {
					String val = rs.getString(1);
					rs.close();
					return val; 
				} else {
					rs.close();
					return null;
				}
			} finally {
				ps.close();
			}

		} catch (SQLException sex) {
			throw new IOException("Failed to read value with '" + expr + "': " + sex, sex);
		}
	}

	/**
	 * The value is bound as the only parameter. An update that touches zero rows is reported as an
	 * IOException, which passes the SQLException handler unchanged.
	 */
	public void write(String expr, Object value) throws IOException {

		Expr pe = new Expr(expr);
		String sql = "update " + pe.table + " set " + pe.column + "=? " + ((pe.where != null) ? (" where " + pe.where) : "");

		try {
			Connection conn = connect();

			PreparedStatement ps = conn.prepareStatement(sql);
			try {
				ps.setObject(1, value);

				int count = ps.executeUpdate();
				if (count == 0) {
					throw new IOException("No data is updated with '" + expr + "'");
				}
			} finally {
				ps.close();
			}
		} catch (SQLException sex) {
			throw new IOException("Failed to write value with '" + expr + "': " + sex, sex);
		}

	}

	/**
	 * Parsed expression of form "table[where].column" or "table.column".
	 */
	public class Expr {
		String table;
		String column;
		String where;

		/**
		 * Example: "cfg[name='a.b'].val" gives table "cfg", where "name='a.b'" and column "val",
		 * since the column starts after the last dot. With no dot at all, substring(0, -1) throws
		 * and is reported as an IOException.
		 */
		public Expr(String expr) throws IOException {
			try {
				int idx = expr.indexOf('[');
				int idx2 = expr.lastIndexOf('.');
				column = expr.substring(idx2 + 1).trim();
				table = expr.substring(0, (idx != -1) ? idx : idx2);
				if (idx != -1) {
					idx2 = expr.lastIndexOf(']');
					where = expr.substring(idx + 1, idx2);
				}
			} catch (Throwable th) {
				throw new IOException("Failed to parse JDBC expression '" + expr + "': " + th, th);
			}
		}
	}

}
