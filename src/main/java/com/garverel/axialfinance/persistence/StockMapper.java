/*
 * Builds a Stock from the current JDBC row, filling exchange, segment, scale and schedule from
 * their caches, and then applying per-stock trading hours and time zone overrides from a JSON
 * table. loadTradingHours fills INSTANCE2, either from a cache file in the temp directory while
 * that file is less than a day old or from a remote JSON feed, which it then writes back to the
 * cache. handle consults that map through applyTradingHours; until loadTradingHours has run, the
 * map is empty and no override applies. Overrides work on copies of the segment and exchange, so
 * the instances obtained from the caches are not modified. Each stock's identifiers are attached
 * as a lazy map that queries StockRepository on first access.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.OptionType;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;
import com.google.gson.Gson;
import com.google.gson.stream.JsonWriter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.collections.Transformer;
import org.apache.commons.collections.map.LazyMap;
import org.apache.commons.dbutils.ResultSetHandler;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.StringUtils;

public class StockMapper implements ResultSetHandler<Stock> {

    /**
     * Trading hours keyed by segment id, then by normalized mnemo.
     * An entry with a time zone also overrides the exchange's time zone.
     */
    private Map<Integer, Map<String, TradingHours>> INSTANCE2 = new HashMap<>();

    /**
     * When false, every fetch goes to the network and no cache file is written.
     */
    private boolean cacheEnabled = true;
    private String cacheDirectory;
    {
        // The cache file lives in the JVM temp directory.
        cacheDirectory = new File(System.getProperty("java.io.tmpdir")).getPath();
    }

    /**
     * 24 * 3600 * 1000 = 86,400,000 ms, one day; the int product fits before widening to long.
     */
    private long cacheMaxAgeMillis = 24 * 3600 * 1000;

    /**
     * One feed entry for a mnemo within a segment; a blank timeZoneId means only the hours are
     * overridden and the exchange keeps its own zone.
     */
    private static class TradingHours {
        private String mnemo;
        private String timeZoneId;
        private int open;
        private int close;

        public String getMnemo() {
            return mnemo;
        }

        public void setMnemo(String mnemo) {
            this.mnemo = mnemo;
        }

        public String getTimeZoneId() {
            return timeZoneId;
        }

        public void setTimeZoneId(String timeZoneId) {
            this.timeZoneId = timeZoneId;
        }

        public int getOpen() {
            return open;
        }

        public void setOpen(int open) {
            this.open = open;
        }

        public int getClose() {
            return close;
        }

        public void setClose(int close) {
            this.close = close;
        }
    }

    private static StockMapper INSTANCE = new StockMapper();

    public static StockMapper getInstance() { return INSTANCE; }

    @Override
    public Stock handle(ResultSet rs) throws SQLException {
        // A row number of 0 means no current row, so the cursor is advanced once; this lets the
        // handler take a fresh result set as well as one the caller has already positioned. On an
        // empty result set the reads that follow fail with SQLException.
        if (rs.getRow() == 0) {
            rs.next();
        }
        Stock stock = new Stock();
        stock.setId(rs.getLong("id_stock"));
        stock.setExchange(ExchangeRepository.getInstance().getExchange(rs.getInt("id_exc")));
        stock.setSegment(SegmentCache.getInstance().getSegment(rs.getInt("id_seg")));
        stock.setName(rs.getString("stockname"));
        stock.setTicker(rs.getString("ticker"));
        stock.setIsin(rs.getString("isin"));
        stock.setNsin(rs.getString("nsin"));
        // A whitespace-only mnemo becomes null, which excludes the stock from the trading-hours
        // lookup.
        stock.setMnemo(nullIfBlank(rs.getString("mnemo")));
        stock.setSecteurId(rs.getInt("id_sec"));
        stock.setDevise(rs.getString("devise"));
        // 0 means NULL. With no explicit scale, the default scale id 1 is used only when the
        // segment has no scale id of its own; otherwise echelle stays unset.
        long echelleId = rs.getLong("id_echelle");
        if (echelleId != 0) {
            stock.setEchelle(EchelleCotationCache.getInstance().getEchelle(echelleId));
        } else {
            if (stock.getSegment().getEchelleId() == null) {
                stock.setEchelle(EchelleCotationCache.getInstance().getEchelle(1L));
            }
        }
        // 0 means no schedule is attached.
        int idSchedule = rs.getInt("id_schedule");
        if (idSchedule != 0) {
            stock.setMarketSchedule(MarketScheduleCache.getInstance().getSchedule(idSchedule));
        }
        long idSousJacent = rs.getLong("id_sous_jacent");
        if (idSousJacent != 0) {
            stock.setSousJacentId(idSousJacent);
        }
        stock.setDateExpiration(rs.getTimestamp("date_expiration"));
        stock.setDateCreation(rs.getTimestamp("date_creation"));
        stock.setDateModif(rs.getTimestamp("date_modif"));
        double strike = rs.getDouble("STRIKE");
        // wasNull separates a NULL strike from a real 0.0.
        stock.setStrike(rs.wasNull() ? null : strike);
        // A stored 0 or 1 wins; NULL becomes -1, and any value outside 0..1 falls back to the
        // name, where "(C)" is tested before "(P)". For example, DERIV_TYPE NULL with a name
        // containing "(P)" yields PUT's ordinal; the type is set only when the resulting ordinal
        // is 0 or 1.
        int optionType = rs.getInt("DERIV_TYPE");
        if (rs.wasNull()) {
            optionType = -1;
        }
        if (!(optionType >= 0 && optionType <= 1) && stock.getName() != null) {
            if (stock.getName().contains("(C)")) {
                optionType = OptionType.CALL.ordinal();
            } else if (stock.getName().contains("(P)")) {
                optionType = OptionType.PUT.ordinal();
            }
        }
        if (optionType == 0 || optionType == 1) {
            stock.setOptionType(OptionType.values()[optionType]);
        }
        stock.setDateDelivery(rs.getTimestamp("date_delivery"));

        // Stocks in this range get a default exchange, a futures segment and the default scale
        if (StockClassifier.isCertificateRange(stock.getId())) {
            // The exchange built here carries only the JVM default time zone and replaces the one
            // from id_exc; segment id 0 means the trading-hours lookup uses the table under key 0.
            Exchange exchange = new Exchange();
            exchange.setTimeZone(TimeZone.getDefault());
            stock.setExchange(exchange);
            Segment segment = new Segment();
            segment.setId(0);
            segment.setExchange(stock.getExchange());
            segment.setType(SegmentType.FUT);
            stock.setSegment(segment);
            stock.setEchelle(EchelleCotationCache.getInstance().getEchelle(1L));
        }

        // Override trading hours and time zone from the loaded trading hours table
        applyTradingHours(stock);

        // Checked after the overrides; the exchange is null when id_exc was unknown to
        // ExchangeRepository and the stock is outside the range above.
        if (stock.getExchange() == null) {
            throw new SQLException("Exchange inconnu pour le stock " + stock);
        }
        if (stock.getId() == 0L) {
            throw new SQLException("Pas de stock dans la base avec cet id");
        }

        // LazyMap calls the transformer on a get for an absent key and then stores the returned
        // value, even null, under that key. The first miss therefore loads every identifier into
        // this backing map, and a key that is still missing maps to null from then on without a
        // new query.
        Map<String, String> identifiers = new HashMap<>();
        stock.setIdentifiers(LazyMap.decorate(identifiers, new IdentifierTransformer(stock.getId(), identifiers)));

        return stock;
    }

    /**
     * Only whitespace-only strings are changed; null and non-blank strings pass through unchanged.
     */
    private String nullIfBlank(String str) {
        if (str != null && str.trim().isEmpty()) {
            return null;
        }
        return str;
    }

    private static class IdentifierTransformer implements Transformer, Serializable {

        private long stockId;
        private Map<String, String> identifiers;

        private IdentifierTransformer(long stockId, Map<String, String> identifiers) {
            this.stockId = stockId;
            this.identifiers = identifiers;
        }

        /**
         * Merges the stock's full identifier set into the shared backing map on each call, then
         * answers the requested key from it.
         */
        public Object transform(Object key) {
            this.identifiers.putAll(StockRepository.getInstance().getStockIdentifiers(this.stockId));
            return this.identifiers.get(key);
        }
    }

    @Deprecated
    private void applyTradingHours(Stock stock) {
        // Needs a non-blank mnemo, a segment, and a table loaded for that segment id; otherwise
        // the stock is left as mapped.
        if (StringUtils.isNotBlank(stock.getMnemo()) && stock.getSegment() != null &&
                INSTANCE2.get(stock.getSegment().getId()) != null) {
            String mnemo = normalizeMnemo(stock);
            TradingHours tradingHours = INSTANCE2.get(stock.getSegment().getId()).get(mnemo);
            if (tradingHours != null) {
                // TimeZone.getTimeZone falls back to GMT for an unrecognized id.
                if (StringUtils.isBlank(tradingHours.getTimeZoneId())) {
                    applyHours(stock, tradingHours.getOpen(), tradingHours.getClose());
                } else {
                    applyHoursAndZone(stock, TimeZone.getTimeZone(tradingHours.getTimeZoneId()), tradingHours.getOpen(), tradingHours.getClose());
                }
            }
        }
    }

    @Deprecated
    public boolean hasTimeZone(Stock stock) {
        // True only when the normalized mnemo has an entry with a non-blank time zone in the table
        // for the stock's segment.
        if (StringUtils.isNotBlank(stock.getMnemo()) && INSTANCE2.get(stock.getSegment().getId()) != null) {
            String mnemo = normalizeMnemo(stock);
            TradingHours tradingHours = INSTANCE2.get(stock.getSegment().getId()).get(mnemo);
            if (tradingHours != null && StringUtils.isNotBlank(tradingHours.getTimeZoneId())) {
                return true;
            }
        }
        return false;
    }

    @Deprecated
    public boolean hasTradingHours(Stock stock) {
        // True whenever an entry exists for the normalized mnemo, with or without a time zone.
        if (StringUtils.isNotBlank(stock.getMnemo()) && INSTANCE2.get(stock.getSegment().getId()) != null) {
            String mnemo = normalizeMnemo(stock);
            TradingHours tradingHours = INSTANCE2.get(stock.getSegment().getId()).get(mnemo);
            if (tradingHours != null) {
                return true;
            }
        }
        return false;
    }

    @Deprecated
    public void loadTradingHours() throws IOException {
        // Each feed element needs a string "seg" and a "stocks" list whose mnemo, tz, open and
        // close values are strings, because of the casts and parseInt below. A parse failure stops
        // the load with the segments already processed replaced. A repeated mnemo within a segment
        // keeps the last entry, and keys are stored exactly as given, then matched against
        // normalized mnemos.
        List<Map> list = fetchTradingHours();

        for (Map map : list) {
            int segId = Integer.parseInt((String)map.get("seg"));
            List<Map> seg = (ArrayList<Map>)map.get("stocks");
            Map<String, TradingHours> mapHours = new HashMap<>();
            Iterator<Map> iterSeg = seg.iterator();
            while (iterSeg.hasNext()) {
                Map tsFormat = iterSeg.next();
                TradingHours tradingHours = new TradingHours();
                tradingHours.setMnemo((String)tsFormat.get("mnemo"));
                tradingHours.setTimeZoneId((String)tsFormat.get("tz"));
                tradingHours.setOpen(Integer.parseInt((String)tsFormat.get("open")));
                tradingHours.setClose(Integer.parseInt((String)tsFormat.get("close")));
                mapHours.put(tradingHours.getMnemo(), tradingHours);
            }
            INSTANCE2.put(segId, mapHours);
        }
    }

    private List<Map> fetchTradingHours() throws IOException {
        List<Map> list;
        // A fresh cache file is read as UTF-8, the encoding used when it is written below.
        if (isCacheFresh()) {
            Gson gson = new Gson();
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(getCacheFile()), "UTF-8"));
            list = gson.fromJson(reader, List.class);
            reader.close();
        } else {
            HttpURLConnection con = null;
            URL url;
            try {
                url = new URL("https://data.market-hours.example/trading-hours.json");
                con = (HttpURLConnection) url.openConnection();
                con.setConnectTimeout(10000);
                con.setReadTimeout(20000);
            } finally {
                if (con != null) {
                    con.disconnect();
                }
            }

            // The feed is decoded as ISO-8859-1 and written back to the cache as UTF-8.
            BufferedReader reader = new BufferedReader(new InputStreamReader(url.openStream(), "ISO-8859-1"));
            Gson gson = new Gson();
            list = gson.fromJson(IOUtils.toString(reader), ArrayList.class);
            reader.close();

            // An empty download does not overwrite the existing cache file; write failures
            // propagate as IOException.
            if (cacheEnabled && !list.isEmpty()) {
                try (BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(getCacheFile()), "UTF-8"))) {
                    JsonWriter jsonWriter = gson.newJsonWriter(writer);
                    gson.toJson(list, List.class, jsonWriter);
                }
            }
        }
        return list;
    }

    /**
     * "2!" is tested before "!" so both characters are stripped: "ABC2!" becomes "ABC" and "ABC!"
     * becomes "ABC". A trailing "2" is dropped only when the name contains "spread" in any case,
     * so "FOO2" becomes "FOO".
     */
    private String normalizeMnemo(Stock stock) {
        String mnemo = stock.getMnemo();
        if (mnemo.endsWith("2!")) {
            mnemo = mnemo.substring(0, mnemo.length() - 2);
        } else if (mnemo.endsWith("!")) {
            mnemo = mnemo.substring(0, mnemo.length() - 1);
        } else if (StringUtils.isNotBlank(stock.getName()) &&
                stock.getName().toLowerCase().contains("spread") &&
                mnemo.endsWith("2")) {
            mnemo = mnemo.substring(0, mnemo.length() - 1);
        }
        return mnemo;
    }

    private void applyHours(Stock stock, int open, int close) {
        // Only the copy gets the new hours.
        Segment segment = copySegment(stock.getSegment());
        segment.setOpen(open);
        segment.setClose(close);
        stock.setSegment(segment);
    }

    /**
     * The copied segment points at the copied exchange, so the stock and its segment agree on the
     * exchange and its new zone.
     */
    private void applyHoursAndZone(Stock stock, TimeZone timezone, int open, int close) {
        Segment segment = copySegment(stock.getSegment());
        Exchange exchange = copyExchange(stock.getExchange());
        exchange.setTimeZone(timezone);
        stock.setExchange(exchange);
        segment.setExchange(exchange);
        segment.setExchangeId(exchange.getId());
        segment.setOpen(open);
        segment.setClose(close);
        stock.setSegment(segment);
    }

    /**
     * A shallow copy: the exchange and scale references stay shared with the original, and open
     * and close are not copied because both callers set them right after.
     */
    private Segment copySegment(Segment s) {
        Segment segment = new Segment();
        segment.setId(s.getId());
        segment.setNom(s.getNom());
        segment.setType(s.getType());
        segment.setExchange(s.getExchange());
        segment.setExchangeId(s.getExchangeId());
        segment.setEchelle(s.getEchelle());
        segment.setEchelleId(s.getEchelleId());
        segment.setPoids(s.getPoids());
        return segment;
    }

    /**
     * The time zone is not copied, because applyHoursAndZone sets it on the copy right after.
     */
    private Exchange copyExchange(Exchange s) {
        Exchange exchange = new Exchange();
        exchange.setId(s.getId());
        exchange.setNom(s.getNom());
        exchange.setNoms(s.getNoms());
        exchange.setPays(s.getPays());
        exchange.setRang(s.getRang());
        exchange.setVersion(s.getVersion());
        exchange.setMic(s.getMic());
        exchange.setRemoved(s.isRemoved());
        return exchange;
    }

    /**
     * For example, a file written 23 hours ago counts as fresh, while one written 25 hours ago
     * triggers a new download.
     */
    private boolean isCacheFresh() {
        File cacheFile = getCacheFile();
        return cacheEnabled && cacheFile != null && cacheFile.exists() &&
                System.currentTimeMillis() - cacheFile.lastModified() < cacheMaxAgeMillis;
    }

    private File getCacheFile() {
        // The file name is fixed, the SHA-1 hex of a constant string plus ".json", so every
        // instance using the same temp directory shares one cache file.
        String filename = DigestUtils.shaHex("trading-hours") + ".json";
        return new File(cacheDirectory, filename);
    }
}
