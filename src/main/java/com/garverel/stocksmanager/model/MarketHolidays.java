package com.garverel.stocksmanager.model;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

/**
 * Calendrier de jours fériés (MARKET_HOLIDAYS et MARKET_HOLIDAYS_DATE).
 */
public class MarketHolidays implements Serializable {

    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000.
     */
    private static final long DAY = 86400000L;

    private int id;
    private String libelle;
    private Set<Date> holidays = new TreeSet<>();

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getLibelle() { return libelle; }
    public void setLibelle(String libelle) { this.libelle = libelle; }

    public Set<Date> getHolidays() { return holidays; }
    public void setHolidays(Set<Date> holidays) { this.holidays = holidays; }

    /**
     * True if a holiday falls on the same day as the date, the days being counted in UTC like
     * TradingCalendar does. A stored date is rounded to the nearest UTC midnight first, so a
     * holiday read back from the DATE column as local midnight still lands on its own day.
     */
    public boolean isHoliday(Date date) {
        // floorDiv, not /, so a time before 1970 falls in the earlier day: -1 ms gives day -1, not
        // 0.
        long day = Math.floorDiv(date.getTime(), DAY);
        for (Date holiday : holidays) {
            // Half a day is added before flooring, so a midnight stored at 23:00 UTC the evening
            // before lands on the next day.
            if (Math.floorDiv(holiday.getTime() + DAY / 2, DAY) == day) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return "[MarketHolidays id=" + id + " libelle='" + libelle + "']";
    }
}
