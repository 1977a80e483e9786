/*
 * Builds one Paris stock, open 9:00 to 17:30 with 1 May 2024 off, and checks DateHelper's shifts,
 * period counts and period starts, and TickResampler's grouping, against that schedule. The shift
 * methods change the Date passed in rather than returning a new one, so each step continues from
 * the last result.
 */
package com.garverel.axialfinance.commons;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.MarketHolidays;
import com.garverel.stocksmanager.model.MarketSchedule;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Stock;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The trading-day arithmetic that the charts' time axes and bar grouping rest on: shifts skip
 * weekends and the market's holidays, periods start on their first session, and intraday bars
 * count session time only.
 */
class DateHelperTest {

    /**
     * Rebuilt before each test, so no test sees schedule changes made by another.
     */
    private Stock stock;

    @BeforeEach
    void parisStockWithMayDayOff() {
        // Open and close are minutes after midnight: 540 is 9:00 and 1050 is 17:30.
        MarketSchedule schedule = new MarketSchedule(TimeZone.getTimeZone("Europe/Paris"), 9 * 60, 17 * 60 + 30);
        MarketHolidays holidays = new MarketHolidays();
        holidays.setHolidays(Set.of(day("2024-05-01")));
        schedule.setHolidays(holidays);
        Segment segment = new Segment();
        segment.setId(9101);
        segment.setMarketSchedule(schedule);
        stock = new Stock();
        stock.setSegment(segment);
    }

    @Test
    void dailyShiftsAndPeriodsSkipWeekendsAndHolidays() {
        Date date = day("2024-04-26");
        // Friday 26 April plus two sessions: Monday 29, then Tuesday 30; the weekend is skipped.
        DateHelper.shiftForward(stock, date, 2, Periodicite.DAILY);
        assertEquals(day("2024-04-30"), date);
        // One more session from Tuesday 30 April skips the 1 May holiday and lands on Thursday 2
        // May.
        DateHelper.shiftForward(stock, date, 1, Periodicite.DAILY);
        assertEquals(day("2024-05-02"), date);
        DateHelper.shiftBackward(stock, date, 1, Periodicite.DAILY);
        assertEquals(day("2024-04-30"), date);

        // Three is the number of daily shifts from 26 April to 2 May, namely 29 April, 30 April
        // and 2 May, matching the 2 + 1 shifts above.
        assertEquals(3, DateHelper.countPeriods(stock, day("2024-04-26"), day("2024-05-02"), Periodicite.DAILY));
        // The week of Thursday 2 May starts on Monday 29 April, itself a session.
        assertEquals(day("2024-04-29"), DateHelper.periodStart(day("2024-05-02"), Periodicite.WEEKLY, stock));
        // the month's first session, the 1st being a holiday
        assertEquals(day("2024-05-02"), DateHelper.periodStart(day("2024-05-15"), Periodicite.MONTHLY, stock));
    }

    @Test
    void intradayBarsCountSessionTimeOnly() {
        Date date = paris("2024-04-26T17:25");
        // 17:25 is the last five-minute bar before the 17:30 close, so one bar later is Monday's
        // 9:00 open; the night and the weekend are not counted.
        DateHelper.shiftForward(stock, date, 1, Periodicite.CINQ_MINUTES);
        assertEquals(paris("2024-04-29T09:00"), date);
        DateHelper.shiftBackward(stock, date, 1, Periodicite.CINQ_MINUTES);
        assertEquals(paris("2024-04-26T17:25"), date);

        // Intraday period starts round down to the five-minute grid: 10:07:30 falls in the 10:05
        // bar.
        assertEquals(paris("2024-04-26T10:05"), DateHelper.periodStart(paris("2024-04-26T10:07:30"), Periodicite.CINQ_MINUTES, stock));
    }

    @Test
    void dailyBarsAtParisMidnightGroupInMondayToFridayWeeksAndCalendarMonths() {
        // The default zone is set to Paris only for this test and restored in finally, so the
        // other tests keep the JVM's zone.
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Europe/Paris"));
        try {
            // the weekdays from Monday 28 September to Friday 9 October 2026, one volume each
            List<Tick> days = new ArrayList<>();
            // Ten weekdays: 28 September to 2 October and 5 to 9 October, five each.
            for (LocalDate date = LocalDate.of(2026, 9, 28); !date.isAfter(LocalDate.of(2026, 10, 9)); date = date.plusDays(1)) {
                if (date.getDayOfWeek().getValue() <= 5) {
                    // Each tick has volume 1, so a group's volume is the number of days in it.
                    days.add(new Tick(paris(date + "T00:00"), 1, 1, 1, 1, 1));
                }
            }
            // Two weeks result, each dated on its Monday at Paris midnight with volume 5.
            List<Tick> weeks = TickResampler.resample(stock, days, Periodicite.WEEKLY);
            assertEquals(Arrays.asList(paris("2026-09-28T00:00"), paris("2026-10-05T00:00")), Arrays.asList(weeks.get(0).getDate(), weeks.get(1).getDate()));
            assertEquals(Arrays.asList(5L, 5L), Arrays.asList(weeks.get(0).getVolume(), weeks.get(1).getVolume()));
            // Months split at the calendar boundary: 28 to 30 September give 3, and 1 to 9 October
            // give 7.
            List<Tick> months = TickResampler.resample(stock, days, Periodicite.MONTHLY);
            assertEquals(Arrays.asList(3L, 7L), Arrays.asList(months.get(0).getVolume(), months.get(1).getVolume()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * UTC midnight of the given date, not Paris midnight.
     */
    private static Date day(String isoDate) {
        return Date.from(Instant.parse(isoDate + "T00:00:00Z"));
    }

    /**
     * The given wall-clock time read in Europe/Paris, so the zone rules decide the summer or
     * winter offset.
     */
    private static Date paris(String localDateTime) {
        return Date.from(ZonedDateTime.of(java.time.LocalDateTime.parse(localDateTime), java.time.ZoneId.of("Europe/Paris")).toInstant());
    }
}
