/*
 * Checks MarketSchedule's session times, overnight sessions, holiday and weekend checks, expiry
 * rules that depend on a schedule, and the order in which a Stock picks its schedule. at() builds
 * a date in a chosen zone, so the same wall time can be given in Paris or UTC, and the assertions
 * compare instants. Schedules take open and close as minutes after midnight in the market zone.
 */
package com.garverel.stocksmanager.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.expiration.ExpirationRule;
import com.garverel.expiration.NthDayOfWeekExpirationRule;

import java.time.Duration;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;

class MarketScheduleTest {

    private static final TimeZone PARIS = TimeZone.getTimeZone("Europe/Paris");
    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    /**
     * clear() wipes the current time, milliseconds included, so two calls with the same arguments
     * give equal Dates.
     */
    private static Date at(TimeZone zone, int year, int month, int day, int hour, int minute) {
        Calendar cal = Calendar.getInstance(zone);
        cal.clear();
        cal.set(year, month, day, hour, minute, 0);
        return cal.getTime();
    }

    @Test
    void opensAndClosesAtTheSessionMinutesInTheMarketZone() {
        MarketSchedule schedule = new MarketSchedule(PARIS, 9 * 60, 17 * 60 + 30);
        Date day = at(UTC, 2024, Calendar.MARCH, 12, 3, 0); // 04:00 in Paris
        // Times are read in Paris: 9:00 Paris on 12 March 2024 is 8:00 UTC, as Paris is still one
        // hour ahead of UTC then.
        assertEquals(at(PARIS, 2024, Calendar.MARCH, 12, 9, 0), schedule.getDateOpen(day));
        assertEquals(at(PARIS, 2024, Calendar.MARCH, 12, 17, 30), schedule.getDateClose(day));
        // 17:30 minus 9:00 gives 510 minutes.
        assertEquals(8 * 60 + 30, schedule.getDureeOuverture(Calendar.MONDAY));
    }

    @Test
    void relatesADateToTheCloseOfItsSession() {
        MarketSchedule day = new MarketSchedule(PARIS, 9 * 60, 17 * 60 + 30);
        Date evening = at(PARIS, 2024, Calendar.MARCH, 12, 20, 0);
        // At 20:00, after the 17:30 close, the related close is the one just passed on the same
        // day.
        assertEquals(at(PARIS, 2024, Calendar.MARCH, 12, 17, 30), day.getRelatedClose(evening));

        // a session that opens at 18:00 and closes at 17:00 the next day
        MarketSchedule overnight = new MarketSchedule(PARIS, 18 * 60, 17 * 60);
        // When the close comes before the open the session runs past midnight: 17:00 plus 24 hours
        // minus 18:00 gives 23 hours.
        assertEquals(23 * 60, overnight.getDureeOuverture(Calendar.TUESDAY));
        // 20:00 on the 12th is after the 18:00 open, so it belongs to the session that closes at
        // 17:00 the next day.
        assertEquals(at(PARIS, 2024, Calendar.MARCH, 13, 17, 0), overnight.getRelatedClose(evening));
        // 10:00 on the 12th falls in the session opened at 18:00 on the 11th, so its close is on
        // the 12th.
        assertEquals(at(PARIS, 2024, Calendar.MARCH, 12, 17, 0),
                overnight.getRelatedClose(at(PARIS, 2024, Calendar.MARCH, 12, 10, 0)));
    }

    @Test
    void tradingDaysSkipWeekendsAndHolidaysWhateverZoneTheHolidayWasStoredIn() {
        MarketHolidays holidays = new MarketHolidays();
        // read back from the DATE column as local midnight in Paris, 23:00 UTC the day before
        holidays.getHolidays().add(at(PARIS, 2024, Calendar.DECEMBER, 25, 0, 0));
        MarketSchedule schedule = new MarketSchedule(PARIS, 9 * 60, 17 * 60 + 30);
        schedule.setHolidays(holidays);

        // 00:00 UTC on 25 December is 01:00 Paris on the 25th and counts as the holiday, while
        // 00:00 UTC on the 24th, the same UTC day as the stored instant, is a trading day: the
        // days are compared by their Paris date.
        assertFalse(schedule.isTradingDay(at(UTC, 2024, Calendar.DECEMBER, 25, 0, 0)));
        assertTrue(schedule.isTradingDay(at(UTC, 2024, Calendar.DECEMBER, 24, 0, 0)));
        assertFalse(schedule.isTradingDay(at(UTC, 2024, Calendar.DECEMBER, 28, 0, 0))); // Saturday
    }

    @Test
    void anExpiryOnAHolidayMovesBackToThePreviousTradingDay() {
        MarketHolidays holidays = new MarketHolidays();
        // Midnight UTC is 01:00 in Paris, still 15 March.
        holidays.getHolidays().add(at(UTC, 2024, Calendar.MARCH, 15, 0, 0)); // third Friday
        MarketSchedule schedule = new MarketSchedule(PARIS, 9 * 60, 17 * 60 + 30);
        schedule.setHolidays(holidays);
        Stock serie = new Stock();
        serie.setMarketSchedule(schedule);

        // The third Friday of March 2024 is the 15th (Fridays fall on 1, 8 and 15); as that day is
        // a holiday, the expiry moves back to Thursday the 14th at the rule's 18:00 Paris time.
        Date expiry = new NthDayOfWeekExpirationRule(3, Calendar.FRIDAY, 18, 0).getExpirationDate(serie, 2024, Calendar.MARCH);
        assertEquals(at(PARIS, 2024, Calendar.MARCH, 14, 18, 0), expiry);
    }

    @Test
    void aRuleWithAMisspelledWeekdayGivesADateInsteadOfHanging() {
        Stock serie = new Stock();
        serie.setMarketSchedule(new MarketSchedule(PARIS, 9 * 60, 17 * 60 + 30));
        // The preemptive 5-second limit makes a weekday search that never ends fail the test
        // instead of blocking the run.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> {
            // With FRY unreadable, the first rule gives the month's last day and the second its
            // first day, both at 12:00.
            assertEquals(at(PARIS, 2024, Calendar.MARCH, 31, 12, 0),
                    ExpirationRule.createRule("L FRY 12:00").getExpirationDate(serie, 2024, Calendar.MARCH));
            assertEquals(at(PARIS, 2024, Calendar.MARCH, 1, 12, 0),
                    ExpirationRule.createRule("N 3 FRY 12:00").getExpirationDate(serie, 2024, Calendar.MARCH));
        });
    }

    @Test
    void eurexRatesExpireTwoTradingDaysBeforeDeliveryOnTheTenth() {
        Segment segment = new Segment();
        segment.setId(188);
        Stock bund = new Stock();
        bund.setSegment(segment);
        bund.setMarketSchedule(new MarketSchedule(PARIS, 8 * 60, 22 * 60));
        // The rule names segment 188, the id set on this stock's segment.
        ExpirationRule rule = ExpirationRule.createRule("X 188");
        // Tuesday 10 September 2024: the Friday before, not the Sunday
        assertEquals(at(PARIS, 2024, Calendar.SEPTEMBER, 6, 12, 30), rule.getExpirationDate(bund, 2024, Calendar.SEPTEMBER));
        // Wednesday 10 July 2024 gives Monday the 8th
        assertEquals(at(PARIS, 2024, Calendar.JULY, 8, 12, 30), rule.getExpirationDate(bund, 2024, Calendar.JULY));
    }

    @Test
    void aStockUsesItsOwnScheduleThenItsSegmentsThenTheSegmentHoursInTheExchangeZone() {
        Exchange exchange = new Exchange();
        exchange.setId(1);
        exchange.setTimeZone(PARIS);
        Segment segment = new Segment();
        segment.setExchange(exchange);
        segment.setOpen(9 * 60);
        segment.setClose(17 * 60 + 30);
        Stock stock = new Stock();
        stock.setExchange(exchange);
        stock.setSegment(segment);

        // With no schedule on the stock or its segment, one is built from the segment's open and
        // close in the exchange's time zone.
        MarketSchedule fromHours = stock.getCurrentSchedule();
        assertEquals("Europe/Paris", fromHours.getTimeZoneId());
        assertEquals(9 * 60, fromHours.getOpen(Calendar.WEDNESDAY));
        assertEquals(17 * 60 + 30, fromHours.getClose(Calendar.WEDNESDAY));

        MarketSchedule segmentSchedule = new MarketSchedule(PARIS, 8 * 60, 22 * 60);
        segment.setMarketSchedule(segmentSchedule);
        // A schedule on the segment takes precedence over one built from the segment's hours.
        assertSame(segmentSchedule, stock.getCurrentSchedule());

        MarketSchedule own = new MarketSchedule(UTC, 0, 24 * 60);
        stock.setMarketSchedule(own);
        // The stock's own schedule takes precedence over the segment's.
        assertSame(own, stock.getCurrentSchedule());

        // A stock with neither schedule nor segment gets null.
        assertNull(new Stock().getCurrentSchedule());
    }

    @Test
    void derivativeSegmentsAreFuturesAndOptions() {
        Segment segment = new Segment();
        segment.setType(SegmentType.OPT);
        // OPT counts as a derivative and ACT does not; isType is true when the type equals any of
        // its arguments, here ACT.
        assertTrue(segment.isProduitDerive());
        segment.setType(SegmentType.ACT);
        assertFalse(segment.isProduitDerive());
        assertTrue(segment.isType(SegmentType.FUT, SegmentType.ACT));
    }
}
