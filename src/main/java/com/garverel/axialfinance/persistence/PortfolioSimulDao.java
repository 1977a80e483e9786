/*
 * Stores simulated portfolio positions in PORTFOLIO_SIMUL and their orders in
 * PORTFOLIO_SIMUL_ORDERS, with the two tables linked by ID_POSITION, and dates kept as epoch
 * milliseconds. Every method borrows a connection from getDataSource(), runs prepared statements,
 * logs any exception at SEVERE without rethrowing, and closes in finally, so callers see a failure
 * only as a short or empty list or an unchanged table. Loading resolves each stored stock id
 * against StockRepository. Rows whose stock is unknown are dropped from the result and deleted:
 * positions from both tables, orders from the orders table only. loadPositions then attaches each
 * surviving position's order history through loadOrdersByPosition.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.order.OrderState2;
import com.garverel.broker.order.OrderType2;
import com.garverel.broker.portfolio.Position2;
import com.garverel.stocksmanager.model.Stock;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

public class PortfolioSimulDao extends JdbcSupport {

    /**
     * Shared instance created when the class loads and handed out by getInstance.
     */
    private static PortfolioSimulDao instance = new PortfolioSimulDao();
    
    public static PortfolioSimulDao getInstance() {
        return instance;
    }

    /**
     * The flag selects rows by the OPEN column, newest position first. If the query fails partway,
     * the rows read so far are still resolved, purged and returned.
     */
    public List<Position2> loadPositions(boolean openPositions) {
        Connection connection = null;
        PreparedStatement pstmt = null;
        List<Position2> positions = new ArrayList<>();
        try {
            connection = getDataSource().getConnection();
            String query = "SELECT * FROM PORTFOLIO_SIMUL WHERE OPEN = ? ORDER BY ID_POSITION DESC";
            pstmt = connection.prepareStatement(query);
            pstmt.setBoolean(1, openPositions);
            ResultSet rs = pstmt.executeQuery();
            while (rs.next()) {
                Position2 position2 = new Position2();
                position2.setPositionNumber(rs.getInt("ID_POSITION"));
                // The hedged flag is set to the filter value, so it mirrors the row's OPEN column,
                // which insertPosition and updatePosition write from isHedged().
                position2.setHedged(openPositions);

                // Placeholder Stock holding only the id; the resolution loop below swaps in the
                // repository's instance or drops the position.
                Stock stock = new Stock();
                stock.setId(rs.getLong("ID_STOCK"));
                position2.setStock(stock);

                position2.setQuantity(rs.getInt("QTY"));
                // Direction follows the sign of the quantity: QTY 5 gives 1 and QTY -3 gives -1.
                // QTY 0 leaves whatever direction Position2 starts with.
                if (position2.getQuantity() > 0) {
                    position2.setDirection(1);
                } else if (position2.getQuantity() < 0) {
                    position2.setDirection(-1);
                }

                // AVGPRIX fills both contract size and entry price. The write methods store
                // getContractSize() into AVGPRIX, so only that value round-trips.
                position2.setContractSize(rs.getDouble("AVGPRIX"));
                position2.setEntryPrice(rs.getDouble("AVGPRIX"));

                position2.setFees(rs.getDouble("REALIZEDPNL"));

                // The longs are epoch milliseconds; a stored 0 yields a Date at the epoch rather
                // than null.
                position2.setOpenDate(new Date(rs.getLong("DATE_OPEN")));
                position2.setCloseDate(new Date(rs.getLong("DATE_CLOSE")));

                // Reduces to this: closed loads keep every row, and open loads skip rows whose
                // quantity is 0.
                if ((openPositions && position2.getQuantity() != 0) || !openPositions) {
                    positions.add(position2);
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            org.apache.commons.dbutils.DbUtils.closeQuietly(connection, pstmt, null);
        }

        // positions whose stock is no longer known are dropped and purged from the database
        List<Long> lstStockToDelete = new ArrayList<>();
        // Runs after the connection is closed, and iter.remove drops positions while walking. Two
        // positions on one unknown stock add its id twice; the repeated delete then matches no
        // rows.
        for (Iterator<Position2> iter = positions.iterator(); iter.hasNext();) {
            Position2 position2 = iter.next();
            Stock stock = StockRepository.getInstance().getStockById(position2.getStock().getId());
            if (stock != null) {
                position2.setStock(stock);
            } else {
                lstStockToDelete.add(position2.getStock().getId());
                iter.remove();
            }
        }

        // Runs even for an empty list, which opens a connection and executes no statement.
        deletePositionsByStock(lstStockToDelete);

        // Each surviving position costs one more query and connection to fetch its orders, oldest
        // first.
        for (Position2 position2 : positions) {
            List<OrderState2> states = loadOrdersByPosition(position2.getPositionNumber());
            position2.setOrders(states);
        }

        return positions;
    }

    /**
     * getStock(), getOpenDate() and getCloseDate() must be non-null. Otherwise the exception is
     * thrown before executeUpdate, it is logged, no row is written, and the position number stays
     * unchanged.
     */
    public void insertPosition(Position2 position2) {
        Connection connection = null;
        PreparedStatement pstmt = null;
        try {
            connection = getDataSource().getConnection();
            String query = "INSERT INTO PORTFOLIO_SIMUL (ID_STOCK,QTY,AVGPRIX,REALIZEDPNL,OPEN,DATE_OPEN,DATE_CLOSE)";
            query += " VALUES (?,?,?,?,?,?,?)";
            pstmt = connection.prepareStatement(query);
            int index = 1;
            pstmt.setLong(index++, position2.getStock().getId());
            pstmt.setDouble(index++, position2.getQuantity());
            pstmt.setDouble(index++, position2.getContractSize());
            pstmt.setDouble(index++, position2.getFees());
            pstmt.setBoolean(index++, position2.isHedged());
            pstmt.setLong(index++, position2.getOpenDate().getTime());
            pstmt.setLong(index, position2.getCloseDate().getTime());
            pstmt.executeUpdate();
            // The generated ID_POSITION is read on the same connection that ran the insert and
            // before it is closed. The position then carries the key that insertOrder and
            // updatePosition need.
            int nu = lastInsertId(connection);
            position2.setPositionNumber(nu);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            org.apache.commons.dbutils.DbUtils.closeQuietly(connection, pstmt, null);
        }
    }

    /**
     * Rewrites every column except ID_STOCK for the row matching the position number. A number
     * that matches no row changes nothing and raises no error.
     */
    public void updatePosition(Position2 position2) {
        Connection connection = null;
        PreparedStatement pstmt = null;
        try {
            connection = getDataSource().getConnection();
            String query = "UPDATE PORTFOLIO_SIMUL SET";
            query += " QTY = ?, AVGPRIX = ?, REALIZEDPNL = ?, OPEN = ?, DATE_OPEN = ? , DATE_CLOSE = ? WHERE ID_POSITION = ?";
            pstmt = connection.prepareStatement(query);
            int index = 1;
            pstmt.setDouble(index++, position2.getQuantity());
            pstmt.setDouble(index++, position2.getContractSize());
            pstmt.setDouble(index++, position2.getFees());
            pstmt.setBoolean(index++, position2.isHedged());
            pstmt.setLong(index++, position2.getOpenDate().getTime());
            pstmt.setLong(index++, position2.getCloseDate().getTime());
            pstmt.setInt(index, position2.getPositionNumber());
            pstmt.executeUpdate();
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            org.apache.commons.dbutils.DbUtils.closeQuietly(connection, pstmt, null);
        }
    }

    /**
     * Removes the position row first and then its orders, on one connection. If the first delete
     * throws, the orders are not touched.
     */
    public void deletePosition(Position2 position2) {
        Connection connection = null;
        PreparedStatement pstmt = null;
        try {
            connection = getDataSource().getConnection();
            String query = "DELETE FROM PORTFOLIO_SIMUL WHERE ID_POSITION = ?";
            pstmt = connection.prepareStatement(query);
            pstmt.setInt(1, position2.getPositionNumber());
            pstmt.executeUpdate();
            query = "DELETE FROM PORTFOLIO_SIMUL_ORDERS WHERE ID_POSITION = ?";
            pstmt = connection.prepareStatement(query);
            pstmt.setInt(1, position2.getPositionNumber());
            pstmt.executeUpdate();
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            org.apache.commons.dbutils.DbUtils.closeQuietly(connection, pstmt, null);
        }
    }

    /**
     * Each statement is prepared once and re-bound per id. All position rows go before any order
     * rows. An empty list runs nothing, and a null element fails when unboxed to int, which ends
     * both loops.
     */
    public void deletePositions(List<Integer> lstIdPosition) {
        Connection connection = null;
        PreparedStatement pstmt = null;
        try {
            connection = getDataSource().getConnection();
            String query = "DELETE FROM PORTFOLIO_SIMUL WHERE ID_POSITION = ?";
            pstmt = connection.prepareStatement(query);
            for (int nui : lstIdPosition) {
                pstmt.setInt(1, nui);
                pstmt.executeUpdate();
            }
            query = "DELETE FROM PORTFOLIO_SIMUL_ORDERS WHERE ID_POSITION = ?";
            pstmt = connection.prepareStatement(query);
            for (int nui : lstIdPosition) {
                pstmt.setInt(1, nui);
                pstmt.executeUpdate();
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            org.apache.commons.dbutils.DbUtils.closeQuietly(connection, pstmt, null);
        }
    }

    /**
     * Empties only the positions table; stored orders stay until deleteAllOrders is called.
     */
    public void deleteAllPositions() {
        Connection connection = null;
        PreparedStatement pstmt = null;
        try {
            connection = getDataSource().getConnection();
            String query = "DELETE FROM PORTFOLIO_SIMUL";
            pstmt = connection.prepareStatement(query);
            pstmt.executeUpdate();
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            org.apache.commons.dbutils.DbUtils.closeQuietly(connection, pstmt, null);
        }
    }

    /**
     * The position must already have its number, such as the one set by insertPosition, because it
     * is stored in ID_POSITION for loadOrdersByPosition. The action is stored as its enum ordinal
     * and decoded by index in loadOrders and in actionToCode, so reordering the OrderAction
     * constants changes the meaning of stored rows.
     */
    public void insertOrder(Position2 position, Order2 order, Date date, double avg, double position2) {
        Connection connection = null;
        PreparedStatement pstmt = null;
        try {
            connection = getDataSource().getConnection();
            String query = "INSERT INTO PORTFOLIO_SIMUL_ORDERS (DATE_ORDER,ID_STOCK,ID_POSITION,ACTION,TYPE,QTY,AVGPRIX,REALIZEDPNL,PRXLIM,PRXSTOP,VALID,TILLDATE)";
            query += " VALUES (?,?,?,?,?,?,?,?,?,?,?,?)";
            pstmt = connection.prepareStatement(query);
            int index = 1;
            pstmt.setLong(index++, date.getTime());
            pstmt.setLong(index++, position.getStock().getId());
            pstmt.setInt(index++, position.getPositionNumber());
            pstmt.setInt(index++, order.getAction().ordinal());
            // The type is stored through getCode() and read back with OrderType2.fromCode in
            // loadOrders.
            pstmt.setInt(index++, order.getOrderType().getCode());
            pstmt.setDouble(index++, order.getLimitPrice());
            pstmt.setDouble(index++, avg);
            pstmt.setDouble(index++, position2);
            pstmt.setDouble(index++, order.getLastFillPrice());
            pstmt.setDouble(index++, order.getCommission());
            pstmt.setString(index++, order.getTimeInForce().getLabel());
            // TILLDATE takes the order's own date when one is set and otherwise the date given for
            // the order.
            if (order.getDate() != null) {
                pstmt.setLong(index, order.getDate().getTime());
            } else {
                pstmt.setLong(index, date.getTime());
            }

            pstmt.executeUpdate();
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            org.apache.commons.dbutils.DbUtils.closeQuietly(connection, pstmt, null);
        }
    }

    /**
     * Returns every stored order newest first, each as a three-element array {Position2, Order2,
     * Date} that callers must unpack by index and cast. The Position2 carries only the number, the
     * stock, the AVGPRIX values and REALIZEDPNL, not the quantity or dates.
     */
    public List<Object[]> loadOrders() {
        Connection connection = null;
        PreparedStatement pstmt = null;
        List<Object[]> objects = new ArrayList<>();

        try {
            connection = getDataSource().getConnection();
            String query = "SELECT * FROM PORTFOLIO_SIMUL_ORDERS ORDER BY DATE_ORDER DESC";
            pstmt = connection.prepareStatement(query);
            ResultSet resultSet = pstmt.executeQuery();
            while (resultSet.next()) {
                Date dateOrder = new Date(resultSet.getLong("DATE_ORDER"));

                Position2 position2 = new Position2();
                position2.setPositionNumber(resultSet.getInt("ID_POSITION"));

                Stock stock = new Stock();
                stock.setId(resultSet.getLong("ID_STOCK"));
                position2.setStock(stock);

                position2.setContractSize(resultSet.getDouble("AVGPRIX"));
                position2.setEntryPrice(resultSet.getDouble("AVGPRIX"));

                position2.setFees(resultSet.getDouble("REALIZEDPNL"));

                Order2 order = new Order2();
                // An ordinal outside OrderAction throws here. That ends the whole loop, so later
                // rows are lost and only the rows built so far go on to stock resolution.
                order.setAction(OrderAction.values()[resultSet.getInt("ACTION")]);
                order.setOrderType(OrderType2.fromCode(resultSet.getInt("TYPE")));
                // Each Order2 field reads back the column that insertOrder bound it to: QTY holds
                // getLimitPrice(), PRXLIM holds getLastFillPrice() and PRXSTOP holds
                // getCommission().
                order.setLimitPrice(resultSet.getInt("QTY"));
                order.setLastFillPrice(resultSet.getDouble("PRXLIM"));
                order.setCommission(resultSet.getDouble("PRXSTOP"));
                objects.add(new Object[]{position2, order, dateOrder});
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            org.apache.commons.dbutils.DbUtils.closeQuietly(connection, pstmt, null);
        }

        // orders whose stock is no longer known are dropped and purged from the database
        List<Long> lstStockToDelete = new ArrayList<>();
        // Same stock check as in loadPositions, but only order rows of unknown stocks are purged;
        // any position rows on those stocks stay.
        for (Iterator<Object[]> iterator = objects.iterator(); iterator.hasNext();) {
            Object[] obj = iterator.next();
            Position2 position2 = (Position2) obj[0];
            Stock stock = StockRepository.getInstance().getStockById(position2.getStock().getId());
            if (stock != null) {
                position2.setStock(stock);
            } else {
                lstStockToDelete.add(position2.getStock().getId());
                iterator.remove();
            }
        }

        deleteOrdersByStock(lstStockToDelete);
        return objects;
    }

    /**
     * Orders come back oldest first as OrderState2 snapshots: the action goes through
     * actionToCode, AVGPRIX becomes the ask, QTY the bid and REALIZEDPNL the last price. No
     * matching rows, or a failed query, gives an empty list.
     */
    public List<OrderState2> loadOrdersByPosition(int positionNumber) {
        Connection connection = null;
        PreparedStatement pstmt = null;
        List<OrderState2> orders = new ArrayList<>();

        try {
            connection = getDataSource().getConnection();
            String query = "SELECT * FROM PORTFOLIO_SIMUL_ORDERS WHERE ID_POSITION = ? ORDER BY DATE_ORDER";
            pstmt = connection.prepareStatement(query);
            pstmt.setInt(1, positionNumber);
            ResultSet resultSet = pstmt.executeQuery();
            while (resultSet.next()) {
                OrderState2 order = new OrderState2();
                order.setTime(new Date(resultSet.getLong("DATE_ORDER")));
                order.setCode(actionToCode(resultSet.getInt("ACTION")));
                order.setAsk(resultSet.getDouble("AVGPRIX"));
                order.setBid(resultSet.getInt("QTY"));
                order.setLastPrice(resultSet.getDouble("REALIZEDPNL"));
                orders.add(order);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            org.apache.commons.dbutils.DbUtils.closeQuietly(connection, pstmt, null);
        }

        return orders;
    }

    // maps a stored action ordinal to the order state code
    private int actionToCode(int action) {
        // Yields OPEN_LONG 0, OPEN_SHORT 1, CLOSE_LONG 2 and CLOSE_SHORT 3. Any other ordinal also
        // yields 0, the same as OPEN_LONG.
        if (action == OrderAction.OPEN_LONG.ordinal()) {
            return 0;
        } else if (action == OrderAction.CLOSE_LONG.ordinal()) {
            return 2;
        } else if (action == OrderAction.OPEN_SHORT.ordinal()) {
            return 1;
        } else if (action == OrderAction.CLOSE_SHORT.ordinal()) {
            return 3;
        }
        return 0;
    }

    /**
     * Empties only the orders table, leaving positions in place.
     */
    public void deleteAllOrders() {
        Connection connection = null;
        PreparedStatement pstmt = null;
        try {
            connection = getDataSource().getConnection();
            String query = "DELETE FROM PORTFOLIO_SIMUL_ORDERS";
            pstmt = connection.prepareStatement(query);
            pstmt.executeUpdate();
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            org.apache.commons.dbutils.DbUtils.closeQuietly(connection, pstmt, null);
        }
    }

    /**
     * Runs only from loadPositions. For each stock id it prepares two statements, deleting that
     * stock's positions and then its orders. An exception stops the loop, so later ids keep their
     * rows.
     */
    private void deletePositionsByStock(List<Long> lstStockToDelete) {
        Connection connection = null;
        PreparedStatement pstmt = null;
        try {
            connection = getDataSource().getConnection();
            for (Long l : lstStockToDelete) {
                String query = "DELETE FROM PORTFOLIO_SIMUL WHERE ID_STOCK = ?";
                pstmt = connection.prepareStatement(query);
                pstmt.setLong(1, l);
                pstmt.executeUpdate();
                query = "DELETE FROM PORTFOLIO_SIMUL_ORDERS WHERE ID_STOCK = ?";
                pstmt = connection.prepareStatement(query);
                pstmt.setLong(1, l);
                pstmt.executeUpdate();
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            org.apache.commons.dbutils.DbUtils.closeQuietly(connection, pstmt, null);
        }
    }

    /**
     * Runs only from loadOrders. One statement is prepared and re-bound for each id, and positions
     * on those stocks are left alone.
     */
    private void deleteOrdersByStock(List<Long> lstStockToDelete) {
        Connection connection = null;
        PreparedStatement pstmt = null;
        try {
            connection = getDataSource().getConnection();
            String query = "DELETE FROM PORTFOLIO_SIMUL_ORDERS WHERE ID_STOCK = ?";
            pstmt = connection.prepareStatement(query);
            for (Long l : lstStockToDelete) {
                pstmt.setLong(1, l);
                pstmt.executeUpdate();
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
        } finally {
            org.apache.commons.dbutils.DbUtils.closeQuietly(connection, pstmt, null);
        }
    }
}
