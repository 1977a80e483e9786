/*
 * Converts between chart x pixels and bar indices for the equity panel, with two mappings chosen
 * by the panel's periodicity. Daily mode is a linear bar-width mapping, shifted by the series
 * start index and by the position of a selected date. Intraday mode counts minutes since session
 * open across whole sessions, turns them into pixels, and subtracts the pixel position of a
 * reference point taken from the series' translateLabel and translateTitle values for "G". The
 * constructor or update must run first, because they cache the bar width, start index, session
 * open, session length and selected-date index that the mapping methods read.
 */
package com.garverel.axialfinance.trading.strategies.equity;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.stocksmanager.model.MarketSchedule;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Converts between horizontal pixel coordinates and price-bar indices,
 * and resolves calendar dates/times to bar indices.
 *
 */
public class BarPositioner {

    private EquityPanel screen;
    private double pixelsPerBar;
    private ChartScale series;
    private int offset;
    private List<Date> dates;
    /**
     * Index of the first date on or after the selected date; daily mode adds it in indexToX and
     * subtracts it in xToIndex.
     */
    private int dateIndex;
    /**
     * Session open and session length in minutes, both read from the market schedule with argument
     * 2; every intraday formula measures minutes from openMinute and treats each day as
     * sessionMinutes long.
     */
    private int openMinute;
    private int sessionMinutes;
    
    public BarPositioner(ChartScale series, Date selectedDate) {
        this.series = series;
        this.screen = (EquityPanel) ContexteBourse.get("EcranEquity");
        this.dates = series.getDates();
        // If any step in this block throws, the fields not yet set keep their defaults, so later
        // mapping calls may compute with zero width or a zero schedule.
        try {
            MarketSchedule memo = screen.getMarketSchedule();
            this.sessionMinutes = memo.getDureeOuverture(2);
            this.openMinute = memo.getOpen(2);
            // The scale is recomputed before bar width and start index are read, so both reflect
            // the series' current state.
            series.recomputeScale();
            this.pixelsPerBar = series.getBarWidth();
            this.offset = series.getStartIndex();            
            dateIndex = findDateIndex(selectedDate);
        } catch (Exception ex) {
        }
    }
    
    public void update(ChartScale series, Date selectedDate){
        this.series = series;
        this.screen = (EquityPanel) ContexteBourse.get("EcranEquity");
            // Unlike the constructor, the schedule and scale lookups here are outside the try, so
            // their exceptions reach the caller; only the date search is guarded.
            MarketSchedule memo = screen.getMarketSchedule();
            this.sessionMinutes = memo.getDureeOuverture(2);
            this.openMinute = memo.getOpen(2);
        series.recomputeScale();
        this.pixelsPerBar = series.getBarWidth();
        this.offset = series.getStartIndex();
        this.dates = series.getDates();
        try {
            dateIndex = findDateIndex(selectedDate);
        } catch (Exception ex) {
        }
    }

    /** Maps a bar index to its x pixel, offsetting by the selected date in daily mode. */
    public int indexToX(int i) {
        
        // Example: pixelsPerBar 5, i 10, dateIndex 3 and offset 8 give leftMargin + 25.
        if(screen.getPeriodicity()
                  .isDaily())
            return (int)Math.round(EquityChartPanel.leftMargin+pixelsPerBar*(i+dateIndex-offset));

        if(screen.getPeriodicity()
                  .isIntraday())
        {
            Periodicite periodicity = ((EquityPanel) ContexteBourse.get("EcranEquity")).getPeriodicity();
            Date d = dates.get(i);
            Calendar date = Calendar.getInstance();
            date.setTime(d);
            int tt = dateToIndex(d);
            int s = 60 * date.get(Calendar.HOUR_OF_DAY) + date.get(Calendar.MINUTE);

            // Days before are counted as intradayCount - tt - 1, so a lower day index lies further
            // right. Example: with 5 days, tt 2, sessionMinutes 390, openMinute 570 and a 10:00
            // bar (600), the result is 2*390 + 30 = 810 minutes, which at 4 pixels per 5-minute
            // bar is 648 pixels.
            int allmin = ((series.getIntradayCount() - tt- 1) * sessionMinutes) + s - openMinute;  
            int x = (int)Math.round(pixelsPerBar * allmin / periodicity.getMinutes());

            int ss = series.translateLabel("G");
            int mm = series.translateTitle("G");

            // The same computation is done for the reference day and minute; subtracting xB places
            // that reference point at the left margin.
            int allminB = ((series.getIntradayCount() - ss- 1) * sessionMinutes) + mm- openMinute;
            int xB = (int)Math.round(pixelsPerBar * allminB / periodicity.getMinutes());
            return EquityChartPanel.leftMargin+x-xB;
        }
        // A periodicity that is neither daily nor intraday maps every index to 0.
        return 0;
    }


    /** Maps a minute-of-day value for a given bar to pixel X. */
    public int minuteToX(int i, int minuteOfDay) {
        Periodicite periodicity = ((EquityPanel) ContexteBourse.get("EcranEquity")).getPeriodicity();
        int tt = series.getIntradayCount() - i - 1;
        // A minute of 0 is read as session open, so a bare day index lands on that day's first
        // minute.
        minuteOfDay = minuteOfDay == 0 ? openMinute: minuteOfDay;
        int allmin = (tt)* sessionMinutes + minuteOfDay - openMinute;
        int x = (int)Math.round(pixelsPerBar * allmin / periodicity.getMinutes());

        int ss = series.translateLabel("G");
        int mm = series.translateTitle("G");
        int allminB = ((series.getIntradayCount() - ss- 1) * sessionMinutes) + mm- openMinute;
        int xB = (int)Math.round(pixelsPerBar * allminB / periodicity.getMinutes());
        return EquityChartPanel.leftMargin+x-xB;
    }

    public int calendarToX(Calendar c) {
        Date date = c.getTime();
        date = DateHelper.startOfDay(date);

        // The day index comes from the date at midnight and the minute from the calendar's hour
        // and minute; seconds are ignored.
        return minuteToX(dateToIndex(date), 60 * c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE));
    }

    /** Finds the index of the first date on or after the selected date by linear scan. */ 
    private int findDateIndex(Date selectedDate) {
        int i = 0;
        for (; i < dates.size(); i++) {
            Date d = dates.get(i);
            if (selectedDate.equals(d)){
                return i;
            }
                else if(selectedDate.before(d))
                {
                    return i;
                }
        }
        // Reaching here means every date is before the selected one, so the result is
        // dates.size(), one past the last index.
        return i;
    }

    /** Maps a horizontal pixel x to the nearest bar index in the series. */
    public int xToIndex(int xWindow) 
    {
        int i = 0;
        if(screen.getPeriodicity()
                  .isDaily())
            return (int) Math.floor((xWindow - EquityChartPanel.leftMargin) / series.getBarWidth())+ series.getStartIndex() - dateIndex;
        if(screen.getPeriodicity()
                .isIntraday())
        {
            int ss = series.translateLabel("G");
            int mm = series.translateTitle("G");
            Periodicite periodicity = ((EquityPanel) ContexteBourse.get("EcranEquity")).getPeriodicity();
            double minutePixels = pixelsPerBar / periodicity.getMinutes();
            int tt = series.getIntradayCount() - ss - 1;
            // Half a bar is removed so positions snap to bar centres; the pixels are then turned
            // into minutes and the reference offset is added back.
            int allmin = (int) Math.round((xWindow - EquityChartPanel.leftMargin - (1.0 * pixelsPerBar / 2)) / minutePixels) + mm + tt * sessionMinutes- openMinute;
            double nn = (double) allmin / (double) sessionMinutes;
            // Whole sessions give the day index by reversing intradayCount - tt - 1: in the
            // example above, 810 / 390 ≈ 2.08, so tt1 = 5 - 2 - 1 = 2.
            int tt1 = series.getIntradayCount() - (int) Math.floor(nn) - 1;
            Date date = series.getDayStarts().get(tt1);

            nn = nn - (int) Math.floor(nn);
            // The fraction of a session becomes a minute of day: 0.077 * 390 ≈ 30, plus 570 gives
            // 600.
            int time = openMinute+ (int) Math.round(nn * sessionMinutes);
            i = series.indexAtTime(date, time);
        }
        return i;
    }

    /** Resolves the index of the day start matching the given date. */
    public int dateToIndex(Date d) {
        d = DateHelper.startOfDay( d );
        
        List<Date> daily = series.getDayStarts();
        for (int i = 0; i < daily.size() ; i++) {
            if (daily.get(i).equals(d)){
                return i;
            }
        }
        // With no exact match, a date before the last day start maps to the last index and any
        // other date maps to 0; this read needs a non-empty list.
        if (    d.before(daily.get(daily.size() - 1))) {
            return daily.size()-1;
        }

        return 0;
    }

}
