/*
 * Keeps every MARKET_SCHEDULE row in memory, keyed by schedule id, in a single eagerly built
 * instance. The constructor calls loadSchedules, which reads all rows through readAllSchedules
 * into a fresh TreeMap and then publishes it with one assignment to the volatile field, so
 * getSchedule sees either the old map or the new one, never a half-filled one. Each row becomes a
 * schedule with its holidays looked up by id and one open and one close value per weekday.
 * saveSchedules writes schedules back in one transaction but leaves the in-memory map alone, so
 * loadSchedules must run again before getSchedule returns the saved values.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.stocksmanager.model.MarketSchedule;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import org.apache.commons.dbutils.DbUtils;

/**
 * Le gestionnaire des horaires d'ouverture
 */
public class MarketScheduleCache extends JdbcSupport {

    /**
     * The map is replaced whole and never modified in place, so readers need no lock.
     */
    private volatile Map<Integer, MarketSchedule> schedules;

    /**
     * Created when the class is first used, which reads the table at that moment.
     */
    private static final MarketScheduleCache instance = new MarketScheduleCache();

    public static MarketScheduleCache getInstance() {
        return instance;
    }

    private MarketScheduleCache() {
        loadSchedules();
    }

    /**
     * On retourne l'horaire d'ouverture du cache par son ID
     */
    public MarketSchedule getSchedule(int scheduleId) {
        // Returns null for an id that was not loaded; the int is boxed to match the Integer keys.
        return schedules.get(scheduleId);
    }

    
    public void loadSchedules() {
        // Built locally and assigned only when complete; a later row with a duplicate id replaces
        // the earlier one.
        Map<Integer, MarketSchedule> schedules = new TreeMap<>();
        List<MarketSchedule> schedulesList = readAllSchedules();
        for (MarketSchedule marketSchedule : schedulesList) {
            schedules.put(marketSchedule.getId(), marketSchedule);
        }
        // If the read failed, this map holds only the rows read before the error, and it still
        // replaces the previous map.
        this.schedules = schedules;
    }
    
    /**
     * On charge les heures d'ouverture
     * MARKET_SCHEDULE
     */
    public List<MarketSchedule> readAllSchedules() {
        List<MarketSchedule> list = new ArrayList<>();
        PreparedStatement stmt = null;
        Connection connection = null;
        try {
            connection = getDataSource().getConnection();
            stmt = connection
                    .prepareStatement("SELECT * FROM MARKET_SCHEDULE");

            ResultSet resultSet = stmt.executeQuery();

            while (resultSet.next()) {
                MarketSchedule marketSchedule = new MarketSchedule();
                marketSchedule.setId(resultSet.getInt("ID_SCHEDULE"));
                marketSchedule.setLibelle(resultSet.getString("LIBELLE"));
                marketSchedule.setTimeZoneId(resultSet.getString("TIMEZONE"));
                // Holidays are resolved through MarketHolidaysCache from the row's ID_HOLIDAYS
                // value.
                marketSchedule.setHolidays(MarketHolidaysCache.getInstance().findHolidays(resultSet.getInt("ID_HOLIDAYS")));
                // Column suffixes run from 1 for Monday to 7 for Sunday, while the Calendar
                // constants run from SUNDAY = 1 to SATURDAY = 7. So OPEN1 goes to Calendar.MONDAY
                // (2) and OPEN7 to Calendar.SUNDAY (1); saveSchedules uses the same mapping.
                marketSchedule.setOpen(Calendar.MONDAY, resultSet.getInt("OPEN1"));
                marketSchedule.setOpen(Calendar.TUESDAY, resultSet.getInt("OPEN2"));
                marketSchedule.setOpen(Calendar.WEDNESDAY, resultSet.getInt("OPEN3"));
                marketSchedule.setOpen(Calendar.THURSDAY, resultSet.getInt("OPEN4"));
                marketSchedule.setOpen(Calendar.FRIDAY, resultSet.getInt("OPEN5"));
                marketSchedule.setOpen(Calendar.SATURDAY, resultSet.getInt("OPEN6"));
                marketSchedule.setOpen(Calendar.SUNDAY, resultSet.getInt("OPEN7"));
                marketSchedule.setClose(Calendar.MONDAY, resultSet.getInt("CLOSE1"));
                marketSchedule.setClose(Calendar.TUESDAY, resultSet.getInt("CLOSE2"));
                marketSchedule.setClose(Calendar.WEDNESDAY, resultSet.getInt("CLOSE3"));
                marketSchedule.setClose(Calendar.THURSDAY, resultSet.getInt("CLOSE4"));
                marketSchedule.setClose(Calendar.FRIDAY, resultSet.getInt("CLOSE5"));
                marketSchedule.setClose(Calendar.SATURDAY, resultSet.getInt("CLOSE6"));
                marketSchedule.setClose(Calendar.SUNDAY, resultSet.getInt("CLOSE7"));
                list.add(marketSchedule);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Impossible d'initialiser les horaires d'ouverture", e);
            // Errors are logged and the rows read so far are returned; no exception reaches the
            // caller.
            return list;
        } finally {
            DbUtils.closeQuietly(connection, stmt, null);
        }
        return list;
    }

    /**
     * Enregistre la liste des horaires d'ouverture
     */
    public void saveSchedules(List<MarketSchedule> schedules) {
        PreparedStatement stmt = null;
        Connection connection = null;
        int index;

        try {
            connection = getDataSource().getConnection();
            // With auto-commit off, every delete and insert below is applied together at commit or
            // undone by the rollback.
            connection.setAutoCommit(false);
            for (MarketSchedule marketSchedule : schedules) {

                // Each schedule is replaced by deleting its row and inserting it again, so a
                // schedule not yet in the table is simply inserted.
                stmt = connection
                        .prepareStatement("DELETE FROM MARKET_SCHEDULE WHERE ID_SCHEDULE = ?");
                stmt.setLong(1, marketSchedule.getId());

                stmt.executeUpdate();
                stmt.close();

                stmt = connection
                        .prepareStatement("INSERT INTO MARKET_SCHEDULE (ID_SCHEDULE, LIBELLE, ID_HOLIDAYS, TIMEZONE, OPEN1, OPEN2, OPEN3, OPEN4, OPEN5, OPEN6, OPEN7, CLOSE1, CLOSE2, CLOSE3, CLOSE4, CLOSE5, CLOSE6, CLOSE7) "
                                + "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
                index = 1;
                stmt.setInt(index++, marketSchedule.getId());
                stmt.setString(index++, marketSchedule.getLibelle());
                // A schedule without holidays stores SQL NULL, which readAllSchedules reads back
                // as 0 through getInt.
                if (marketSchedule.getHolidaysId() != null) {
                    stmt.setInt(index++, marketSchedule.getHolidaysId());
                } else {
                    stmt.setNull(index++, Types.INTEGER);
                }
                stmt.setString(index++, marketSchedule.getTimeZoneId());
                // Parameter 5 is Monday's opening, following the read order: OPEN1 for Monday
                // through OPEN7 for Sunday, then CLOSE1 through CLOSE7.
                stmt.setInt(index++, marketSchedule.getOpen(Calendar.MONDAY));
                stmt.setInt(index++, marketSchedule.getOpen(Calendar.TUESDAY));
                stmt.setInt(index++, marketSchedule.getOpen(Calendar.WEDNESDAY));
                stmt.setInt(index++, marketSchedule.getOpen(Calendar.THURSDAY));
                stmt.setInt(index++, marketSchedule.getOpen(Calendar.FRIDAY));
                stmt.setInt(index++, marketSchedule.getOpen(Calendar.SATURDAY));
                stmt.setInt(index++, marketSchedule.getOpen(Calendar.SUNDAY));
                stmt.setInt(index++, marketSchedule.getClose(Calendar.MONDAY));
                stmt.setInt(index++, marketSchedule.getClose(Calendar.TUESDAY));
                stmt.setInt(index++, marketSchedule.getClose(Calendar.WEDNESDAY));
                stmt.setInt(index++, marketSchedule.getClose(Calendar.THURSDAY));
                stmt.setInt(index++, marketSchedule.getClose(Calendar.FRIDAY));
                stmt.setInt(index++, marketSchedule.getClose(Calendar.SATURDAY));
                stmt.setInt(index++, marketSchedule.getClose(Calendar.SUNDAY));

                stmt.executeUpdate();

                stmt.close();
                stmt.close();
            }
            // Table rows whose ids are not in the list stay as they are; only listed ids are
            // replaced.
            connection.commit();
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Impossible d'enregistrer les horaires d'ouverture", e);
            try {
                if (connection != null) {
                    // A failure on any schedule undoes the whole call, including schedules already
                    // written in it.
                    connection.rollback();
                }
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } finally {
            try {
                if (connection != null) {
                    // Auto-commit is turned back on even after a failure, before the connection is
                    // closed.
                    connection.setAutoCommit(true);
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            DbUtils.closeQuietly(connection, stmt, null);
        }
    }
}
