package com.meltevio.core.infra.common.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

/**
 * Opens and closes plain JDBC connections.
 */
public class JdbcConnectionUtil {

	public static Connection getConnection(DataSource dataSource) throws SQLException {
		return dataSource.getConnection();
	}

	/**
	 * Closes the result set, the statement and the connection, each when not null; a failure to
	 * close one does not keep the others open.
	 */
	public static void closeConnections(Connection connection, Statement statement, ResultSet resultSet) {
		// Closed in the reverse order of opening, so the dependents go before their connection.
		for (AutoCloseable closeable : new AutoCloseable[] { resultSet, statement, connection }) {
			try {
				if (closeable != null) {
					closeable.close();
				}
			} catch (Exception e) {
				// the others are still closed
			}
		}
	}
}
