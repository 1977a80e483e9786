package com.garverel.caltarex;

import com.garverel.expiration.ExpirationRule;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Stock;

import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.temporal.Temporal;
import java.util.Calendar;
import java.util.Date;

public class CaltaRexOptionSymbolParser {

    /**
     * @deprecated use parseOption(Exchange, Segment, CaltaRexInstrument, String, double, ExpirationRule)
     */
    @Deprecated
    public static Stock parseOption(Exchange exchange, Segment segment, CaltaRexInstrument instrument, CaltaRexExchange caltaRexExchange, String optionMnemo, double strikeFactor) throws Exception {
        return parseOption(exchange, segment, instrument, optionMnemo, strikeFactor, null);
    }

    public static Stock parseOption(Exchange exchange, Segment segment, CaltaRexInstrument instrument, String optionMnemo, double strikeFactor, ExpirationRule expirationRule) {
        Stock stock = new Stock();
        stock.setExchange(exchange);
        stock.setSegment(segment);

        // The name is the symbol up to the first "-", without a leading "O:".
        int p = instrument.getSymbol().indexOf("-");
        if (p > 0)
            stock.setName(instrument.getSymbol().substring(0, p));
        else
            stock.setName(instrument.getSymbol());
        
        if (stock.getName().startsWith("O:"))
            stock.setName(stock.getName().substring(2));

        stock.setId("ES", instrument.getSymbol());
        // Segment 267 takes the mnemo from the instrument; every other segment reads it from the
        // symbol.
        stock.setMnemo(segment.getId() == 267 ? instrument.getMnemo() : parseMnemo(instrument.getSymbol()));

        // on filtre les instruments qui ne correspondent pas au sous-jacent demandé
        if (!optionMnemo.equals(stock.getMnemo())) {
            // Returns null when the underlying does not match; callers must expect null.
            return null;
        }

        // With no strike given, the unadjusted strike is multiplied by strikeFactor, e.g. 0.01 ×
        // "4500" = 45.0.
        if (instrument.getStrike() == null) {
            // Sans strike fourni, on ajuste le strike brut par un ratio parametrable.
            stock.setStrike(strikeFactor * Double.parseDouble(instrument.getUnadjustedStrike()));
        } else {
            stock.setStrike(Double.parseDouble(instrument.getStrike()));
        }

        stock.setOptionType(instrument.getOptionType());

        // A YearMonth means a monthly expiry, and the day comes from the rule or is the 15th; a
        // LocalDate means a weekly one.
        Temporal expiration = instrument.getExpirationDate();
        if (expiration != null) {
            LocalDate localDate;
            if (expiration instanceof YearMonth) {
                YearMonth yearMonth = (YearMonth) expiration;
                if (expirationRule == null) {
                    // sans règle d'expiration, on retient le 15 du mois
                    localDate = yearMonth.atDay(15);
                }
                else {
                    // la règle d'expiration fournit le jour d'exercice des options dans le mois
                    Date date = expirationRule.getExpirationDate(stock, yearMonth.getYear(), yearMonth.getMonthValue() -1 );
                    Calendar calendar = Calendar.getInstance(stock.getCurrentSchedule().getTimeZone());
                    calendar.setTime(date);
                    localDate = yearMonth.atDay(calendar.get(Calendar.DATE));
                }
            }
            else {
                localDate = (LocalDate) expiration;
            }

            // périodicité de l'échéance : M(ensuelle) ou W (hebdomadaire)
            stock.setId("PERIOD", expiration instanceof YearMonth ? "M" : "W");
            // l'échéance est fixée a 0:0 dans le TZ du marche de reference de l'option
            ZoneId zone = ZoneId.of(stock.getCurrentSchedule().getTimeZoneId());
            stock.setDateDelivery(Date.from(localDate.atStartOfDay(zone).toInstant()));
        }

        return stock;
    }

    /**
     * The symbol must contain a space; otherwise substring throws.
     */
    private static String parseMnemo(String symbol) {
        int p = symbol.indexOf(" ");
        if (symbol.startsWith("O:"))
            return symbol.substring(2, p);
        else
            return symbol.substring(0, p);
    }
}
