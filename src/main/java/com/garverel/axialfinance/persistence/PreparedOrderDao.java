/*
 * Keeps orders that are prepared but not yet sent in a database table, one row per order id
 * together with its broker number and account. Insert, update and delete each open their own
 * connection from getDataSource() and close it before returning, and loadOrders turns the rows
 * back into Order2 objects ordered by id. setOrderFields binds the thirteen order columns that
 * insert and update share, in one fixed order, and returns the next free parameter index. Database
 * and mapping errors are logged and not thrown, so callers get no signal that a write failed.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.broker.Broker;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.order.OrderStatus2;
import com.garverel.broker.order.OrderType2;
import com.garverel.broker.order.TimeInForce;
import com.garverel.broker.portfolio.PositionType;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.apache.commons.dbutils.DbUtils;

/**
 * Ordres préparés (non transmis) d'un courtier et d'un compte, table PREPARED_ORDER. Enum values
 * are stored by name; an order is keyed by its id, and inserting an id that is already stored
 * replaces it.
 */
public class PreparedOrderDao extends JdbcSupport {

	/**
	 * Each order goes through insert on its own, so each one is committed separately and a failure
	 * on one order leaves the orders before it stored.
	 */
	public void insertAll(int brokerNumber, String account, List<Order2> orders) {
		for (Order2 order : orders) {
			insert(brokerNumber, account, order);
		}
	}

	public void insert(int brokerNumber, String account, Order2 order) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getDataSource().getConnection();
			// Manual commit makes the delete and the insert one unit: if the insert fails, the
			// rollback at the catch brings back the row the delete removed.
			conn.setAutoCommit(false);
			ps = conn.prepareStatement("DELETE FROM PREPARED_ORDER WHERE ID_ORDER = ?");
			ps.setInt(1, order.getOrderId());
			ps.executeUpdate();
			// The first statement is closed here because ps is reassigned next, and the finally
			// block only closes the statement ps holds at the end.
			ps.close();
			ps = conn.prepareStatement("INSERT INTO PREPARED_ORDER (ID_ORDER, BROKER, ACCOUNT, ID_STOCK, ACTION, TYPE, TIF, "
					+ "POSITION_TYPE, QTY, LIMIT_PRICE, STOP_PRICE, STOP_LIMIT, EXPIRY, DATE_ORDER, REFERENCE, COMMENT) "
					+ "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			// Placeholders 1 to 3 are the id, broker and account; setOrderFields fills 4 to 16,
			// which accounts for the sixteen placeholders.
			int i = 1;
			ps.setInt(i++, order.getOrderId());
			ps.setInt(i++, brokerNumber);
			ps.setString(i++, account);
			// The returned index, 17 here, is not needed after the last placeholder.
			i = setOrderFields(ps, i, order);
			ps.executeUpdate();
			conn.commit();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Impossible d'enregistrer l'ordre préparé " + order.getOrderId(), e);
			// conn is still null when getConnection itself failed; rollback checks for that.
			rollback(conn);
		} finally {
			// Auto-commit is set back before closing, so the connection isn't left in
			// manual-commit mode if the data source hands it out again.
			resetAutoCommit(conn);
			DbUtils.closeQuietly(conn, ps, null);
		}
	}

	public void update(Order2 order) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement("UPDATE PREPARED_ORDER SET ID_STOCK = ?, ACTION = ?, TYPE = ?, TIF = ?, POSITION_TYPE = ?, "
					+ "QTY = ?, LIMIT_PRICE = ?, STOP_PRICE = ?, STOP_LIMIT = ?, EXPIRY = ?, DATE_ORDER = ?, REFERENCE = ?, COMMENT = ? "
					+ "WHERE ID_ORDER = ?");
			// Starting at 1, setOrderFields binds the thirteen SET columns and returns 14, the
			// index of the ID_ORDER placeholder in the WHERE clause.
			int i = setOrderFields(ps, 1, order);
			ps.setInt(i, order.getOrderId());
			ps.executeUpdate();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Impossible de modifier l'ordre préparé " + order.getOrderId(), e);
		} finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
	}

	public void delete(Order2 order) {
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement("DELETE FROM PREPARED_ORDER WHERE ID_ORDER = ?");
			ps.setInt(1, order.getOrderId());
			ps.executeUpdate();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Impossible de supprimer l'ordre préparé " + order.getOrderId(), e);
		} finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
	}

	/**
	 * The prepared orders of the broker and account; an order whose stock is no longer known is
	 * skipped.
	 */
	public List<Order2> loadOrders(Broker broker, String account) {
		List<Order2> orders = new ArrayList<>();
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement("SELECT * FROM PREPARED_ORDER WHERE BROKER = ? AND ACCOUNT = ? ORDER BY ID_ORDER");
			ps.setInt(1, broker.getBrokerNumber());
			ps.setString(2, account);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				Order2 order = new Order2();
				order.setOrderId(rs.getInt("ID_ORDER"));
				order.setAccount(rs.getString("ACCOUNT"));
				// Rows are tied to stocks only by id, so the stock must be found in
				// StockRepository. When it is not found, the row is skipped with a warning and the
				// other rows are still read.
				order.setStock(StockRepository.getInstance().getStockById(rs.getLong("ID_STOCK")));
				if (order.getStock() == null) {
					logger.warning("Ordre préparé " + order.getOrderId() + " ignoré : valeur " + rs.getLong("ID_STOCK") + " inconnue");
					continue;
				}
				// valueOf throws on a name that no longer matches a constant. The catch below then
				// ends the loop, and the orders read so far are still returned.
				order.setAction(OrderAction.valueOf(rs.getString("ACTION")));
				order.setOrderType(OrderType2.valueOf(rs.getString("TYPE")));
				// TIF and POSITION_TYPE may be NULL because setOrderFields writes NULL when the
				// order has none; the other columns are read as they are.
				if (rs.getString("TIF") != null) {
					order.setTimeInForce(TimeInForce.valueOf(rs.getString("TIF")));
				}
				if (rs.getString("POSITION_TYPE") != null) {
					order.setPortfolioType(PositionType.valueOf(rs.getString("POSITION_TYPE")));
				}
				// getDouble and getLong return 0 for SQL NULL, so a missing price or expiry comes
				// back as 0.
				order.setQuantity(rs.getDouble("QTY"));
				order.setLimitPrice(rs.getDouble("LIMIT_PRICE"));
				order.setStopPrice(rs.getDouble("STOP_PRICE"));
				order.setStopLimit(rs.getDouble("STOP_LIMIT"));
				order.setExpiry(rs.getLong("EXPIRY"));
				order.setDate(rs.getTimestamp("DATE_ORDER"));
				order.setReference(rs.getString("REFERENCE"));
				order.setComment(rs.getString("COMMENT"));
				// The status is not stored; every order read from this table is marked PREPARED.
				order.setStatus(OrderStatus2.PREPARED);
				orders.add(order);
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Impossible de lire les ordres préparés du compte " + account, e);
		} finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
		return orders;
	}

	private int setOrderFields(PreparedStatement ps, int i, Order2 order) throws SQLException {
		// The stock, action and order type must be non-null, or this method throws. The callers'
		// catch blocks log the exception and nothing is written.
		ps.setLong(i++, order.getStock().getId());
		ps.setString(i++, order.getAction().name());
		ps.setString(i++, order.getOrderType().name());
		ps.setString(i++, order.getTimeInForce() != null ? order.getTimeInForce().name() : null);
		ps.setString(i++, order.getPortfolioType() != null ? order.getPortfolioType().name() : null);
		ps.setDouble(i++, order.getQuantity());
		ps.setDouble(i++, order.getLimitPrice());
		ps.setDouble(i++, order.getStopPrice());
		ps.setDouble(i++, order.getStopLimit());
		ps.setLong(i++, order.getExpiry());
		DbScripts.setDateParam(ps, i++, order.getDate());
		ps.setString(i++, order.getReference());
		ps.setString(i++, order.getComment());
		return i;
	}

	/**
	 * Failures here are only logged as warnings, so they don't replace the exception that led to
	 * the rollback.
	 */
	private void rollback(Connection conn) {
		try {
			if (conn != null) {
				conn.rollback();
			}
		} catch (SQLException e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		}
	}

	private void resetAutoCommit(Connection conn) {
		try {
			if (conn != null) {
				conn.setAutoCommit(true);
			}
		} catch (SQLException e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		}
	}
}
