/*
 * Turns one delimited line into a Tick according to a stored QuoteFormat looked up by its code,
 * and exposes the line's identifying fields. parseLine splits the line and keeps the fields, so
 * getExchangeCode, getStockId, getIsin and getTicker return values from the most recent parseLine
 * and need a call to it first. Column numbers in the format are 1-based, and 0 means the column is
 * absent.
 */
package com.garverel.axialfinance.downloads.export;

import com.garverel.axialfinance.persistence.CourseFormatDao;
import com.garverel.commons.Tick;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class TickParser {

    private QuoteFormat config;
    private String[] fields;

    public TickParser(String formatCode) {
        CourseFormatDao daoFormat = new CourseFormatDao();
        config = daoFormat.findFormat(formatCode);
    }

    public Tick parseLine(String line, TimeZone timeZone) throws LineFormatException {
        // String.split reads the separator as a regular expression, so separators with special
        // meaning in a regex must be escaped in the format.
        fields = line.split(config.getSeparator());
        // Only an upper bound is checked; columns of 0 are skipped below.
        if (! fieldsInRange(config, fields.length))
            throw new LineFormatException(LineFormatException.ERR_FIELD_COUNT);
        Tick tick = new Tick();
        // A combined date-time column takes precedence over separate date and time columns; with
        // neither, the method returns null instead of a tick.
        if (config.getDatetimeColumn() > 0)
            tick.setDate(parseDateTime(fields[config.getDatetimeColumn()-1], timeZone));
        else if (config.getDateColumn() > 0) {
            tick.setDate(parseDate(fields[config.getDateColumn()-1], timeZone));
            if (config.getTimeColumn() > 0) // add heure
                addTimeOfDay(tick, fields[config.getTimeColumn()-1]);
        }
        else return null;
        if (config.getOpenColumn() > 0)
            tick.setOpen(parsePrice(fields[config.getOpenColumn()-1]));
        if (config.getHighColumn() > 0)
            tick.setHigh(parsePrice(fields[config.getHighColumn()-1]));
        if (config.getLowColumn() > 0)
            tick.setLow(parsePrice(fields[config.getLowColumn()-1]));
        if (config.getCloseColumn() > 0)
            tick.setClose(parsePrice(fields[config.getCloseColumn()-1]));
        if (config.getVolumeColumn() > 0)
            tick.setVolume(parseVolume(fields[config.getVolumeColumn()-1]));
        return tick;
    }

    /**
     * The exchange code is read from the column whose number getFirstLine gives.
     */
    public String getExchangeCode() {
        if (config.getFirstLine() > 0)
            return fields[config.getFirstLine()-1];
        return null;
    }

    public String getStockId() { // Axial id
        if (config.getIdAxialColumn() > 0)
            return fields[config.getIdAxialColumn()-1];
        return null;
    }

    public String getIsin() { // code ISIN
        if (config.getIsinColumn() > 0)
            return fields[config.getIsinColumn()-1];
        return null;
    }

    public String getTicker() {
        if (config.getMnemoColumn() > 0)
            return fields[config.getMnemoColumn()-1];
        return null;
    }

    private Date parseDate(String str, TimeZone tz) throws LineFormatException {
        DateFormat df = new SimpleDateFormat(config.getDateFormat());
        df.setTimeZone(tz);
        Date date;
        try { date = df.parse(str); }
        catch (ParseException e) {throw new LineFormatException(LineFormatException.ERR_DATE);}
        return date;
    }

    private Date parseDateTime(String str, TimeZone tz) throws LineFormatException { // date & heure
        DateFormat df = new SimpleDateFormat(config.getDatetimeFormat());
        df.setTimeZone(tz);
        Date date;
        try { date = df.parse(str); }
        catch (ParseException e) {throw new LineFormatException(LineFormatException.ERR_DATE);}
        return date;
    }

    /**
     * The time is parsed in the default zone, reduced to seconds since midnight and added to the
     * tick's date. Example: "14:30:15" gives 14*3600 + 30*60 + 15 = 52215 seconds.
     */
    private void addTimeOfDay(Tick tick, String timeStr) throws LineFormatException {
        DateFormat df = new SimpleDateFormat(config.getTimeFormat());
        Calendar calend = Calendar.getInstance();
        try { calend.setTime(df.parse(timeStr)); }
        catch (ParseException e) {throw new LineFormatException(LineFormatException.ERR_DATE);}
        int sec = calend.get(Calendar.HOUR_OF_DAY)*3600 + calend.get(Calendar.MINUTE)*60 +
                calend.get(Calendar.SECOND);
        calend.setTime(tick.getDate());
        calend.add(Calendar.SECOND, sec);
        tick.setDate(calend.getTime());
    }

    /**
     * Double.parseDouble ignores locale, so a comma decimal such as "12,5" fails and is reported
     * as a price error.
     */
    private double parsePrice(String doubleStr) throws LineFormatException {
        try { return Double.parseDouble(doubleStr); }
        catch (NumberFormatException e) {throw new LineFormatException(LineFormatException.ERR_PRICE);}
    }

    private long parseVolume(String longStr) throws LineFormatException {
        try { return Long.parseLong(longStr); }
        catch (NumberFormatException e) {throw new LineFormatException(LineFormatException.ERR_VOLUME);}
    }

    /**
     * Only upper bounds are checked, so a field count of at least the largest configured column
     * number passes.
     */
    private boolean fieldsInRange(QuoteFormat config, int length) { // control field count
        return config.getDateColumn()<=length && config.getDatetimeColumn()<=length && config.getTimeColumn()<=length &&
               config.getOpenColumn()<=length && config.getHighColumn()<=length && config.getLowColumn()<=length &&
               config.getCloseColumn()<=length && config.getVolumeColumn()<=length && config.getIsinColumn()<=length &&
               config.getMnemoColumn()<=length && config.getIdAxialColumn()<=length && config.getFirstLine()<=length;
    }
}
