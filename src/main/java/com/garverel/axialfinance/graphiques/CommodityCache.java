/*
 * Singleton that computes and caches, per stock id, a configured base value times a code derived
 * from the delivery month, for EBM and EMA stocks only. The feature is off unless the data
 * configuration enables it, and the whole cache is dropped once more than a day has passed since
 * the last reset.
 */
package com.garverel.axialfinance.graphiques;

import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.caltarex.CaltaRexSymbols;
import com.garverel.stocksmanager.model.Stock;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.configuration.Configuration;

public class CommodityCache {
    private Map<Long,Double> values = new HashMap<>();
    /**
     * Starts at 0, so the first computeValue call clears the cache and opens the 24-hour window.
     */
    private long lastResetTime = 0L;

    private Configuration configuration = PreferencesStore.getInstance().getDataConfiguration();

    private static final CommodityCache INSTANCE = new CommodityCache();

    public static synchronized CommodityCache getInstance() {
        return INSTANCE;

    }

    private CommodityCache() {
        super();
    }


    public void clear() {
        values.clear();
    }


    public double getValue(Stock stock) {
        // Off by default; then each stock gets 0 without touching the cache.
        if(this.configuration.getBoolean("july.base.commo.active",false)) {
            return computeValue(stock);
        } else {
            return 0;
        }
    }

    public double computeValue(Stock stock) {
        if(StockClassifier.isEbmOrEmaStock(stock)) {
            // 60 * 60 * 24 * 1000 = 86,400,000 ms; once that has elapsed since the last reset,
            // cached values are recomputed on demand.
            if(new Date().getTime() > lastResetTime + (60 * 60 * 24 * 1000)) {
                values.clear();
                lastResetTime = new Date().getTime();
            }
            
            // Computed once per stock id: with base 2.5 and a March delivery the cached value is
            // 2.5 * 8 = 20.0; a classified stock with another mnemonic caches 0.
            if(values.get(stock.getId()) == null) {
                double base = this.configuration.getDouble("july.base.commo.value",0);
                double value = 0;
                if ("EBM".equals(stock.getMnemo()) || "EBM!".equals(stock.getMnemo())) {
                    value = base * getDeliveryMonthCode(stock);
                } else if("EMA".equals(stock.getMnemo()) || "EMA!".equals(stock.getMnemo())) {
                    value = base * getDeliveryMonthCode(stock);
                }
                values.put(stock.getId(), value);
            }
            return values.get(stock.getId());
        } else {
            return 0.0D;
        }
    }

    public int getDeliveryMonthCode(Stock stock) {
        return monthCode(CaltaRexSymbols.getDelivery(stock), stock.getCurrentSchedule().getTimeZone());
    }

    public int monthCode(Date d, TimeZone tz) {
        if(d != null) {
            // The month is read in the stock's schedule time zone, so an instant near a month
            // boundary can land in a different month than in the local zone.
            Calendar cal = Calendar.getInstance(tz);
            cal.setTime(d);
            
            switch(cal.get(Calendar.MONTH)) {
                case Calendar.JANUARY: return 6;
                case Calendar.FEBRUARY: return 7;
                case Calendar.MARCH: return 8;
                case Calendar.APRIL: return 9;
                case Calendar.MAY: return 10;
                case Calendar.JUNE: return 11;
                case Calendar.JULY: return 12;
                case Calendar.AUGUST: return 13;
                case Calendar.SEPTEMBER: return 2;
                case Calendar.OCTOBER: return 3;
                case Calendar.NOVEMBER: return 4;
                case Calendar.DECEMBER: return 5;
            }
            
        }
        // A null delivery date gives 0.
        return 0;
    }
    
}
