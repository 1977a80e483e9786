/*
 * Base class for the DAOs. It gives each subclass a logger named after its concrete class and a
 * DataSource looked up by name through DataSourceManager. queryStream turns a prepared query into
 * a lazy Stream that owns the connection, statement and result set. ResourceCloser chains their
 * closing so they close in reverse order.
 */
package com.garverel.axialfinance.persistence;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.logging.Logger;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

import javax.sql.DataSource;

public class JdbcSupport {
	protected Logger logger;
	protected String dataSourceName;

	public JdbcSupport() {
		logger = Logger.getLogger(getClass().getName());
		dataSourceName = "hello";
	}

	protected DataSource getDataSource() {
		return DataSourceManager.getInstance().getDataSource(dataSourceName);
	}

	/**
	 * Reads the last generated key on the same connection. Throws SQLException when the call
	 * returns no row.
	 */
	protected int lastInsertId(Connection conn) throws SQLException {
		PreparedStatement stmt = conn.prepareStatement("CALL IDENTITY()");
		ResultSet rs = stmt.executeQuery();
		if (rs.next()) {
			return rs.getInt(1);
		} else {
			throw new SQLException("Impossible de déterminer la dernière clef primaire générée");
		}
	}

	/**
	 * Lets a chain of close calls act as a Runnable, which Stream.onClose needs. When run, any
	 * checked exception from close is wrapped in a RuntimeException.
	 */
	interface ResourceCloser extends Runnable, AutoCloseable {
		@Override
		default public void run() {
			try {
				this.close();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

		static ResourceCloser of(AutoCloseable closeable) {
			return closeable::close;
		}

		/**
		 * The returned closer closes nextCloseable first, then this one, so
		 * of(conn).thenClose(stmt).thenClose(rs) closes rs, then stmt, then conn. If nextCloseable
		 * fails, this one is still closed, and any failure from it is added as suppressed.
		 */
		default ResourceCloser thenClose(AutoCloseable nextCloseable) {
			return () -> {
				ResourceCloser me = this;
				Throwable firstException = null;
				try {
					nextCloseable.close();
				} catch (Throwable t) {
					firstException = t;
					throw t;
				} finally {
					if (me != null) {
						if (firstException != null) {
							try {
								me.close();
							} catch (Throwable t) {
								firstException.addSuppressed(t);
							}
						} else {
							me.close();
						}
					}
				}
			};
		}
	}

	/**
	 * The caller owns the returned stream and must close it, for example with try-with-resources,
	 * to close the result set, statement and connection. Errors during iteration surface as
	 * RuntimeException. If the query itself fails, stmt and conn are closed here before the
	 * exception is rethrown.
	 */
	protected <T> Stream<T> queryStream(Connection conn, PreparedStatement stmt, Function<ResultSet, T> f) throws SQLException {
		ResourceCloser firstCloser = null;
		try {
			stmt.setFetchSize(10000);
			firstCloser = ResourceCloser.of(conn).thenClose(stmt);
			ResultSet rs = stmt.executeQuery();
			firstCloser = firstCloser.thenClose(rs);
			// The stream has an unknown size and is sequential. Each tryAdvance reads one row and
			// maps it with f.
			Stream<T> stream = StreamSupport.stream(new Spliterators.AbstractSpliterator<T>(Long.MAX_VALUE, Spliterator.ORDERED) {
				@Override
				public boolean tryAdvance(Consumer<? super T> action) {
					try {
						if (!rs.next()) {
							return false;
						}
						action.accept(f.apply(rs));
						return true;
					} catch (SQLException e) {
						throw new RuntimeException(e);
					}
				}
			}, false).onClose(firstCloser);
			return stream;
		} catch (SQLException sqlEx) {
			if (firstCloser != null) {
				try {
					firstCloser.close();
				} catch (Exception closeEx) {
					sqlEx.addSuppressed(closeEx);
				}
			}
			throw sqlEx;
		}
	}
}
