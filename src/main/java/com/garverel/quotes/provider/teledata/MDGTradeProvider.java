/*
 * Collects one day's trades for a stock through an MDGSession, following the service's paging
 * until no continuation is returned or ten pages have been read. getTradesRequest builds the first
 * query and getTrades sends it and each follow-up query. parseTrades converts the rows of every
 * page, and the combined list is sorted before it is returned.
 */
package com.garverel.quotes.provider.teledata;

import com.garverel.quotes.Trade;
import com.garverel.quotes.provider.TradeProvider;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.teledata.TeledataQuality;
import com.garverel.streaming.teledata.TeledataQualitySelector;
import com.is_teledata.mdg.MDGObject;
import com.is_teledata.mdg.MDGSession;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MDGTradeProvider implements TradeProvider {

    /**
     * Shared by every instance and set to UTC once in the static block, so the request day is the
     * argument's UTC date.
     */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Rows asked for per page; with the ten-page limit in getTrades, a call returns at most 99,000
     * trades.
     */
    private static final int BLOCKSIZE = 9900;
    
    static{
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    
    private MDGSession session;
    
    private TeledataQualitySelector qualitySelector;

    public MDGTradeProvider(MDGSession session) {
        this.session = session;
    }
    
    public void setQualitySelector(TeledataQualitySelector qualitySelector){
        this.qualitySelector = qualitySelector;
    }
    /**
     * Construit la requête TELEDATA MDG pour accéder aux transactions de la journée.
     * 
     * @param stock la valeur
     * @param date la date de la journée
     * @return la requête
     */
    private String getTradesRequest(Stock stock, Date date) {
        // Without a selector the quality is BEST.
        TeledataQuality qualite = (qualitySelector != null) ? qualitySelector.getQuality(stock) : TeledataQuality.BEST;
        StringBuilder sb = new StringBuilder();
        sb.append("prices/times_and_sales_list?VERSION=2&FORMAT=0&BLOCKSIZE=").append(BLOCKSIZE).append("&SORT=DATETIME_PRICE_ASC");
        sb.append("&CODE_QUALITY_PRICE=").append(qualite.getId());
        String idNotation = stock.getId("ID_NOTATION");
        if (idNotation == null) {
            // Exchanges with ids 1 to 4 query the combined market codes FR,BE,NL,PT; any other
            // exchange uses its country code.
            sb.append("&CODE_MARKET=").append(isEuronext(stock.getExchange()) ? "FR,BE,NL,PT" : stock.getExchange().getPays().getCode());
            sb.append("&ISIN=").append(stock.getIsin());
        } else {
            sb.append("&ID_NOTATION=").append(idNotation);
        }
        // Start and end carry the same day, so the request covers that single UTC day.
        sb.append("&DATETIME_TZ_START_RANGE=").append(DATE_FORMAT.format(date));
        sb.append("&DATETIME_TZ_END_RANGE=").append(DATE_FORMAT.format(date));
        return sb.toString();
    }

    private boolean isEuronext(Exchange exchange) {
        return exchange.getId() >= 1 && exchange.getId() <= 4;
    }

    @Override
    public Collection<Trade> getTrades(Stock stock, Date date) throws IOException {
        List<Trade> trades = new ArrayList<>();
        String request = getTradesRequest(stock, date);
        int page = 0;
        // The post-increment checks the values 0 to 9, so at most ten pages are fetched; reaching
        // the limit ends the loop with the trades read so far and no error.
        while (page++ < 10) {
            MDGObject tableau = MDGObject.getInstance(session, request);
            if (tableau.getStatusCode() != 0) {
                String msg = tableau.getStatusMessage();
                if (msg.contains("|")) {
                    msg = msg.substring(0, msg.indexOf('|'));
                }
                throw new IOException("Impossible de récupérer les transactions (" + stock.getName() + ") : " + msg);
            }
            trades.addAll(parseTrades(stock, tableau));
            // An empty or missing TARGET_NEXT marks the last page.
            String targetNext = tableau.getRawValue("TARGET_NEXT");
            if (targetNext == null || targetNext.trim().length() == 0) {
                break;
            }
            // The follow-up query is the table's name plus the continuation string. When that
            // string carries no quality parameter under either name, the selector's quality is
            // appended so later pages keep the same quality.
            request = tableau.getName() + "?" + targetNext;
            if(!request.contains("CODE_QUALITY_PRICE") && !request.contains("ID_QUALITY_PRICE")){
                TeledataQuality qualite = (qualitySelector != null) ? qualitySelector.getQuality(stock) : TeledataQuality.BEST;
                request += "&CODE_QUALITY_PRICE=" + qualite.getId();
            }
        }
        // Pages are merged in arrival order; the final sort uses Trade's natural ordering.
        Collections.sort(trades);
        return trades;
    }

    private Collection<Trade> parseTrades(Stock stock, MDGObject tableau) {
        List<Trade> trades = new ArrayList<>();
        for (int i = 1; i < tableau.getNumberOfRows(); i++) {
            Trade trade = new Trade();
            trade.setStock(stock);
            trade.setCours(tableau.getFloatValue(i, "PRICE"));
            // VOLUME arrives as a floating value and longValue truncates it, so 12.9 becomes 12.
            trade.setVolume(tableau.getFloatValue(i, "VOLUME").longValue());
            trade.setDate(new Date(tableau.getDateTimeValue(i, "DATETIME_PRICE")));
            trades.add(trade);
        }
        return trades;
    }

}
