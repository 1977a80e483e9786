package com.garverel.stocksmanager.model;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Horaires d'ouverture d'un marché (MARKET_SCHEDULE) : pour chaque jour de la semaine, l'ouverture
 * et la clôture en minutes depuis minuit dans le fuseau du marché. Les jours sont indexés par les
 * constantes de Calendar (SUNDAY = 1 ... SATURDAY = 7).
 */
public class MarketSchedule implements Serializable {

    private int id;
    private String libelle;
    private String timeZoneId;
    /**
     * Transient: after deserialization the zone is rebuilt from timeZoneId, while holidays comes
     * back null and isTradingDay excludes only weekends until setHolidays is called again.
     */
    private transient TimeZone timeZone;
    private transient MarketHolidays holidays;
    private Integer holidaysId;
    /**
     * Eight slots so the Calendar day constants 1 to 7 index directly; the constructor leaves slot
     * 0 unused.
     */
    private int[] open = new int[8];
    private int[] close = new int[8];

    public MarketSchedule() {}

    /**
     * Same opening and closing minutes on every day of the week.
     */
    public MarketSchedule(TimeZone timeZone, int open, int close) {
        setTimeZoneId(timeZone.getID());
        for (int day = Calendar.SUNDAY; day <= Calendar.SATURDAY; day++) {
            this.open[day] = open;
            this.close[day] = close;
        }
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }

    public String getLibelle() { return libelle; }
    public void setLibelle(String libelle) { this.libelle = libelle; }

    public String getTimeZoneId() { return timeZoneId; }
    public void setTimeZoneId(String timeZoneId) {
        this.timeZoneId = timeZoneId;
        // Drop the cached zone so the next getTimeZone resolves the new id.
        this.timeZone = null;
    }

    /**
     * A missing zone id gives GMT, as for exchanges.
     */
    public TimeZone getTimeZone() {
        if (timeZone == null) {
            // TimeZone.getTimeZone also answers GMT for an id it does not recognise.
            timeZone = TimeZone.getTimeZone(timeZoneId != null ? timeZoneId : "GMT");
        }
        return timeZone;
    }

    public MarketHolidays getHolidays() { return holidays; }
    public void setHolidays(MarketHolidays holidays) {
        this.holidays = holidays;
        // The id is kept alongside because holidays is transient and only the id is serialized.
        this.holidaysId = (holidays != null) ? holidays.getId() : null;
    }

    public Integer getHolidaysId() { return holidaysId; }

    /**
     * @param day jour de la semaine (Calendar.MONDAY...)
     * @return minutes depuis minuit
     */
    public int getOpen(int day) { return open[day]; }
    public void setOpen(int day, int minutes) { open[day] = minutes; }

    public int getClose(int day) { return close[day]; }
    public void setClose(int day, int minutes) { close[day] = minutes; }

    /**
     * Durée de la séance du jour en minutes; a session that closes after midnight counts the
     * minutes up to its close on the next day.
     */
    public int getDureeOuverture(int day) {
        int duree = close[day] - open[day];
        // Open 22:00 (1320) and close 06:00 (360) give -960, plus 1440, so 480 minutes. Equal open
        // and close give 0.
        return (duree < 0) ? duree + 24 * 60 : duree;
    }

    /**
     * Heure d'ouverture du jour de la date, dans le fuseau du marché.
     */
    public Date getDateOpen(Date date) {
        return atMinutes(date, open);
    }

    /**
     * Heure de clôture du jour de la date, dans le fuseau du marché.
     */
    public Date getDateClose(Date date) {
        return atMinutes(date, close);
    }

    private Date atMinutes(Date date, int[] minutes) {
        Calendar cal = Calendar.getInstance(getTimeZone());
        cal.setTime(date);
        // Weekday read in the market's zone before the time is reset, so each day uses its own
        // minutes.
        int day = cal.get(Calendar.DAY_OF_WEEK);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // Minutes are added to midnight, so a value of 1440 or more rolls into the following day.
        cal.add(Calendar.MINUTE, minutes[day]);
        return cal.getTime();
    }

    /**
     * Clôture de la séance à laquelle appartient la date : the close of its own day, except for a
     * session that opens in the evening and closes the next day, where a date after the evening
     * open belongs to the next day's close.
     */
    public Date getRelatedClose(Date date) {
        Date dateClose = getDateClose(date);
        Date dateOpen = getDateOpen(date);
        // Open after close marks an overnight session: with open 22:00 and close 06:00, Monday
        // 23:00 belongs to Tuesday's 06:00 close, as does Tuesday 05:00.
        if (dateOpen.after(dateClose) && !date.before(dateOpen)) {
            Calendar cal = Calendar.getInstance(getTimeZone());
            cal.setTime(date);
            cal.add(Calendar.DAY_OF_YEAR, 1);
            return getDateClose(cal.getTime());
        }
        return dateClose;
    }

    /**
     * Jour de cotation : ni samedi ni dimanche, ni férié. The day is read in UTC, as the trading
     * calendar and the expiration rules count days from UTC midnight.
     */
    public boolean isTradingDay(Date date) {
        // The weekend test ignores the open and close arrays: a schedule with Saturday hours still
        // reports Saturday as closed.
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        cal.setTime(date);
        int day = cal.get(Calendar.DAY_OF_WEEK);
        if (day == Calendar.SATURDAY || day == Calendar.SUNDAY) {
            return false;
        }
        return holidays == null || !holidays.isHoliday(date);
    }

    @Override
    public String toString() {
        return "[MarketSchedule id=" + id + " libelle='" + libelle + "' timezone=" + timeZoneId + "]";
    }
}
