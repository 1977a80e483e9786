/*
 * Names the streamable stock fields and links them to streaming topics in both directions:
 * topicToFields lists the fields a topic refreshes, and fieldToTopics lists the topics a field
 * depends on. getFieldValue reads a field's current value from the stock and its recap. Field
 * names are matched case-insensitively through FIELD_INDEX, which is built once at class load from
 * FIELD_NAMES. Order book level fields are not in the index. They are recognised by LEVEL_PATTERN
 * instead, so every lookup first tries the index and then falls back to the pattern.
 */
package com.garverel.axialfinance.graphiques.dde;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.bourse.ResSupManager;
import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.StockNames;
import com.garverel.axialfinance.graphiques.CommodityCache;
import com.garverel.axialfinance.graphiques.commons.ResSup;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.OrdreCarnet;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;
import com.garverel.streaming.Topic;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StreamFields {

    public static final String ID = "Id";
    public static final String NAME = "Name";
    public static final String ISIN = "Isin";
    public static final String COUNTRY = "Country";
    public static final String EXCHANGE = "Exchange";
    public static final String SYMBOL = "Symbol";
    public static final String CURRENCY = "Currency";
    public static final String LAST = "Last";
    public static final String LAST_B7 = "LastB7";
    public static final String VOLUME = "Volume";
    public static final String TIME = "Time";
    public static final String DAY = "Day";
    public static final String OPEN = "Open";
    public static final String HIGH = "High";
    public static final String LOW = "Low";
    public static final String CLOSE = "Close";
    public static final String CUMUL_VOLUME = "CumulVolume";
    public static final String MONEY_FLOW = "MoneyFlow";
    public static final String PREV_VOLUME = "PrevVolume";
    public static final String PRE_OPEN_PRICE = "PreOpenPrice";
    public static final String PRE_OPEN_TIME = "PreOpenTime";
    public static final String PRE_OPEN_PCT = "PreOpenPct";
    public static final String CHANGE = "Change";
    public static final String CHANGE_PCT = "ChangePct";
    public static final String CHANGE_OPEN = "ChangeOpen";
    public static final String CHANGE_OPEN_PCT = "ChangeOpenPct";
    public static final String BID_PRICE = "BidPrice";
    public static final String BID_VOLUME = "BidVolume";
    public static final String BID_TIME = "BidTime";
    public static final String ASK_PRICE = "AskPrice";
    public static final String ASK_VOLUME = "AskVolume";
    public static final String ASK_TIME = "AskTime";
    public static final String CHANGE_FIRST_YEAR = "ChangeFirstYear";
    public static final String OPEN_INTEREST = "OpenInterest";
    public static final String SETTLEMENT = "Settlement";
    public static final String SPREAD = "Spread";
    public static final String EXPIRY = "Expiry";
    public static final String DELIVERY = "Delivery";
    public static final String DESCRIPTION = "Description";
    public static final String CHANGE_SETTLEMENT = "ChangeSettlement";
    public static final String GROUP_NAME = "GroupName";

    public static final String RESISTANCE_1 = "Resistance1";
    public static final String RESISTANCE_2 = "Resistance2";
    public static final String RESISTANCE_3 = "Resistance3";
    public static final String SUPPORT_1 = "Support1";
    public static final String SUPPORT_2 = "Support2";
    public static final String SUPPORT_3 = "Support3";

    /**
     * Regular expression for an order book level field
     */
    public static final Pattern LEVEL_PATTERN = Pattern.compile("Level([0-9]+)(Ask|Bid)(Price|Volume|Qty)", Pattern.CASE_INSENSITIVE);

    /**
     * Only names listed here enter FIELD_INDEX. A constant left out of this array is never matched
     * by the switches in fieldToTopics or getFieldValue, because both switch on the index value.
     */
    private static final String[] FIELD_NAMES = new String[]{
            ID, NAME, ISIN, COUNTRY, EXCHANGE, SYMBOL, CURRENCY, LAST, LAST_B7, VOLUME, TIME, DAY, OPEN, HIGH, LOW, CLOSE,
            CUMUL_VOLUME, MONEY_FLOW, PREV_VOLUME, CHANGE, CHANGE_PCT, CHANGE_OPEN, CHANGE_OPEN_PCT, BID_PRICE, BID_VOLUME, BID_TIME,
            ASK_PRICE, ASK_VOLUME, ASK_TIME, CHANGE_FIRST_YEAR, OPEN_INTEREST, SETTLEMENT, SPREAD, EXPIRY, DELIVERY,
            GROUP_NAME, PRE_OPEN_PRICE, PRE_OPEN_TIME, PRE_OPEN_PCT, DESCRIPTION, CHANGE_SETTLEMENT, RESISTANCE_1, RESISTANCE_2, RESISTANCE_3, SUPPORT_1, SUPPORT_2, SUPPORT_3,
    };

    /**
     * Keys are lower-cased and values are the canonical constants, so "LAST" and "last" both map
     * to "Last". That canonical string is what the case labels compare against.
     */
    private static final Map<String, String> FIELD_INDEX = new HashMap<>();

    static {
        for (String fieldName : FIELD_NAMES) {
            FIELD_INDEX.put(fieldName.toLowerCase(), fieldName);
        }
    }

    /**
     * A null field gives false. Otherwise the field is known if it is an indexed name in any case,
     * or a level field such as "level3bidqty".
     */
    public static boolean isKnownField(String field) {
        if (field == null) return false;
        if (FIELD_INDEX.containsKey(field.toLowerCase())) return true;
        if (LEVEL_PATTERN.matcher(field).matches()) return true;
        return false;
    }

    /**
     * Some topics refresh several fields because derived fields depend on them. A topic that
     * matches no case and no order book pattern returns a one-element array holding the empty
     * string, not an empty array.
     */
    public static String[] topicToFields(String topic) {
        String result = "";
        Matcher matcher;

        switch (topic) {
            // A new tick refreshes the last price and time, plus every change figure computed from
            // the last price.
            case "LastTick!":
                return new String[]{StreamFields.LAST, StreamFields.LAST_B7, StreamFields.VOLUME, StreamFields.TIME,
                        StreamFields.DAY, StreamFields.CHANGE, StreamFields.CHANGE_PCT, StreamFields.CHANGE_SETTLEMENT,
                        StreamFields.CHANGE_OPEN, StreamFields.CHANGE_OPEN_PCT};
            case "OpenPrice":
                return new String[]{OPEN, DAY, CHANGE_OPEN, CHANGE_OPEN_PCT};
            case "HighPrice":
                result = HIGH;
                break;
            case "LowPrice":
                result = StreamFields.LOW;
                break;
            case "PreviousClosePrice":
                // The previous close feeds Change and ChangePct, so those are refreshed along with
                // Close.
                return new String[]{CLOSE, CHANGE, CHANGE_PCT};
            case "CumulativeVolume":
                result = StreamFields.CUMUL_VOLUME;
                break;
            case "TodayMoney":
                result = StreamFields.MONEY_FLOW;
                break;
            case "PreviousVolume":
                result = StreamFields.PREV_VOLUME;
                break;
            case "BidPrice":
                result = StreamFields.BID_PRICE;
                break;
            case "BidVolume":
                result = StreamFields.BID_VOLUME;
                break;
            case "BidTime":
                result = StreamFields.BID_TIME;
                break;
            case "AskPrice":
                result = StreamFields.ASK_PRICE;
                break;
            case "AskVolume":
                result = StreamFields.ASK_VOLUME;
                break;
            case "AskTime":
                result = StreamFields.ASK_TIME;
                break;
            case "PreOpenTrade":
                return new String[]{StreamFields.PRE_OPEN_PRICE, StreamFields.PRE_OPEN_TIME, StreamFields.PRE_OPEN_PCT};
            default:
                // Group 1 is the side letter ("A" means Ask, anything else Bid), group 2 is the
                // level and group 3 is the value type, with "Orders" renamed to "Qty". For
                // example, groups "B", "2" and "Price" give "Level2BidPrice", which LEVEL_PATTERN
                // accepts.
                if ((matcher = Topic.PATTERN_ORDERBOOK.matcher(topic)).matches()) {
                    String level = matcher.group(2);
                    String side = "A".equals(matcher.group(1)) ? "Ask" : "Bid";
                    String type = matcher.group(3).equals("Orders") ? "Qty" : matcher.group(3);

                    result = "Level" + level + side + type;
                }
        }
        // Topics that refresh a single field end here with that field, or with the empty string.
        return new String[]{result};
    }

    /**
     * A null field throws on toLowerCase. Fields read only from the stock, such as Id, Name or
     * Isin, have no case and give null, as do unknown names.
     */
    public static String[] fieldToTopics(String field) {
        // order book level fields are not in the index and fall through to the default branch
        switch (FIELD_INDEX.getOrDefault(field.toLowerCase(), "")) {
            // Changes against settlement are computed from the last price, so they follow the same
            // topic.
            case LAST:
            case LAST_B7:
            case CHANGE_SETTLEMENT:
                return new String[]{"LastPrice"};
            case TIME:
            case DAY:
                return new String[]{"LastTime"};
            case OPEN:
                return new String[]{"OpenPrice"};
            case HIGH:
                return new String[]{"HighPrice"};
            case LOW:
                return new String[]{"LowPrice"};
            case CLOSE:
                return new String[]{"PreviousClosePrice"};
            case VOLUME:
                return new String[]{"LastVolume"};
            case CUMUL_VOLUME:
                return new String[]{"CumulativeVolume"};
            case MONEY_FLOW:
                return new String[]{"TodayMoney"};
            case PREV_VOLUME:
                return new String[]{"PreviousVolume"};
            case BID_PRICE:
                return new String[]{"BidPrice"};
            case BID_VOLUME:
                return new String[]{"BidVolume"};
            case BID_TIME:
                return new String[]{"BidTime"};
            case ASK_PRICE:
                return new String[]{"AskPrice"};
            case ASK_VOLUME:
                return new String[]{"AskVolume"};
            case ASK_TIME:
                return new String[]{"AskTime"};
            // Derived fields need both inputs, e.g. ChangePct = f(last price, previous close), so
            // both topics are returned.
            case CHANGE:
            case CHANGE_PCT:
                return new String[]{"LastPrice", "PreviousClosePrice"};
            case CHANGE_OPEN:
            case CHANGE_OPEN_PCT:
                return new String[]{"LastPrice", "OpenPrice"};
            case PRE_OPEN_PRICE:
            case PRE_OPEN_TIME:
            case PRE_OPEN_PCT:
                return new String[]{"PreOpenTrade"};
            default:
                // Every order book level field, whatever its side, depth or type, depends on the
                // single "OrderBook" topic.
                if (LEVEL_PATTERN.matcher(field).matches()) {
                    return new String[]{"OrderBook"};
                }
        }
        return null;
    }

    /**
     * Returns a boxed number, a string ("" when data is absent), or null for an unknown field. The
     * recap is fetched before the switch even for fields taken only from the stock.
     */
    public static Object getFieldValue(Stock stock, String field) {
        Recap recap = RecapRepository.getInstance().getRecap(stock);

        // order book level fields are not in the index and fall through to the default branch
        switch (FIELD_INDEX.getOrDefault(field.toLowerCase(), "")) {
            case ID:
                return stock.getId();
            case NAME:
                return StockNames.getSymbolOrName(stock, PlatformInfo.isCommodities());
            case ISIN:
                return stock.getIsin();
            case COUNTRY:
                return StockClassifier.getCountryCode(stock);
            case EXCHANGE:
                return stock.getExchange().getNom();
            case SYMBOL:
                // A missing mnemonic becomes "" rather than null.
                return stock.getMnemo() != null ? stock.getMnemo() : "";
            case CURRENCY:
                return stock.getDevise();
            case LAST:
                return recap.getLastTrade().getCours();
            case LAST_B7:
                // The last price minus the value CommodityCache computes for the same stock.
                return recap.getLastTrade().getCours() - CommodityCache.getInstance().computeValue(recap.getStock());
            case VOLUME:
                return recap.getLastTrade().getVolume();
            case DAY:
                // A new formatter is created on each call and gives the day as year-month-day
                // text.
                return new SimpleDateFormat("yyyy-MM-dd").format(recap.getLastTrade().getDate());
            case TIME:
                return PriceFormats.getTime().format(recap.getLastTrade().getDate());
            case CUMUL_VOLUME:
                return recap.getCumulVolume();
            case MONEY_FLOW:
                return recap.getTodayMoney();
            case PREV_VOLUME:
                return recap.getPreviousVolume();
            case HIGH:
                return recap.getHigh();
            case LOW:
                return recap.getLow();
            case OPEN:
                return recap.getOpen();
            case CLOSE:
                return recap.getPreviousClose();
            case CHANGE:
                return recap.getEcartClose();
            case CHANGE_PCT:
                return recap.getPcEcartClose();
            case CHANGE_OPEN:
                return recap.getEcartOpen();
            case CHANGE_OPEN_PCT:
                return recap.getPcEcartOpen();
            case BID_PRICE:
                return recap.getBidPrice();
            case BID_VOLUME:
                return recap.getBidVolume();
            case BID_TIME:
                return PriceFormats.getTime().format(recap.getBidDate());
            case ASK_PRICE:
                return recap.getAskPrice();
            case ASK_VOLUME:
                return recap.getAskVolume();
            case ASK_TIME:
                return PriceFormats.getTime().format(recap.getAskDate());
            case EXPIRY:
                Date dateExpiration = recap.getStock().getDateExpiration();
                // An absent expiry or delivery date gives "" instead of a formatted date.
                return dateExpiration != null ? PriceFormats.getDashDate().format(dateExpiration) : "";
            case DELIVERY:
                Date dateDelivery = recap.getStock().getDateDelivery();
                return dateDelivery != null ? PriceFormats.getMonthShortYear().format(dateDelivery) : "";
            case SPREAD:
                // Spread is always returned as an empty string.
                return "";
            case OPEN_INTEREST:
                // A stock with id 0 gets "" here. Description follows the same rule below.
                return recap.getStock().getId() != 0 ? recap.getOpenInterest() : "";
            case SETTLEMENT:
                return recap.getSettlement();
            case GROUP_NAME:
                return StockNames.getCommodityDisplayName(stock);
            case PRE_OPEN_PRICE:
                return recap.getPreOpen() != null ? recap.getPreOpen().getCours() : "";
            case PRE_OPEN_TIME:
                return recap.getPreOpen() != null ? PriceFormats.getTime().format(recap.getPreOpen().getDate()) : "";
            case PRE_OPEN_PCT:
                // Without a pre-open trade or a last trade there is no reference price, so "" is
                // returned.
                if (recap.getPreOpen() == null || recap.getLastTrade() == null) {
                    return "";
                }

                double previousPrice;
                // The reference is the last trade price when the pre-open is later than that
                // trade, otherwise the previous close.
                if (recap.getPreOpen().getDate().after(recap.getLastTrade().getDate())) {
                    previousPrice = recap.getLastTrade().getCours();
                } else {
                    previousPrice = recap.getPreviousClose();
                }

                // The result is a fraction, not a percent: pre-open 102 against a reference of 100
                // gives (102-100)/100 = 0.02. A reference of 0 gives Infinity or NaN, because this
                // is double division.
                return (recap.getPreOpen().getCours() - previousPrice) / previousPrice;

            case DESCRIPTION:
                return recap.getStock().getId() == 0 ? "" : recap.getStock().getName();
            case CHANGE_SETTLEMENT:
                // Only futures or options with a nonzero id get a value: last 50.5 with settlement
                // 50 gives 0.5. Every other stock gets "".
                if (recap.getStock().getId() != 0
                        && (recap.getStock().isType(SegmentType.FUT) || recap.getStock().isType(SegmentType.OPT))) {
                    return recap.getLastTrade().getCours() - recap.getSettlement();
                } else {
                    return "";
                }

            case RESISTANCE_1:
                // The third argument is the level, 1 to 3.
                return ResSupManager.getInstance().getOrCreateResSup(recap.getStock(), ResSup.RESISTANCE, 1).getValue();
            case RESISTANCE_2:
                return ResSupManager.getInstance().getOrCreateResSup(recap.getStock(), ResSup.RESISTANCE, 2).getValue();
            case RESISTANCE_3:
                return ResSupManager.getInstance().getOrCreateResSup(recap.getStock(), ResSup.RESISTANCE, 3).getValue();
            // Supports use the same levels 1 to 3 as resistances, with ResSup.SUPPORT.
            case SUPPORT_1:
                return ResSupManager.getInstance().getOrCreateResSup(recap.getStock(), ResSup.SUPPORT, 1).getValue();
            case SUPPORT_2:
                return ResSupManager.getInstance().getOrCreateResSup(recap.getStock(), ResSup.SUPPORT, 2).getValue();
            case SUPPORT_3:
                return ResSupManager.getInstance().getOrCreateResSup(recap.getStock(), ResSup.SUPPORT, 3).getValue();

            default:
                Matcher matcher;
                // Level fields land here because they are not indexed. The digits are parsed as an
                // int, so a level too large for int throws NumberFormatException.
                if ((matcher = LEVEL_PATTERN.matcher(field)).matches()) {
                    int level = Integer.parseInt(matcher.group(1));
                    // The side test ignores case, like the pattern. Anything not "Ask" can only be
                    // "Bid", because the pattern accepts no other value.
                    OrdreCarnet.Type side = "Ask".equalsIgnoreCase(matcher.group(2)) ? OrdreCarnet.Type.ASK :
                            OrdreCarnet.Type.BID;

                    OrdreCarnet ordreCarnet = recap.getCarnet().getOrdreCarnet(side, level);
                    if (ordreCarnet != null) {
                        double value;
                        // These comparisons ignore case, like the pattern.
                        if (matcher.group(3).equalsIgnoreCase("Price")) {
                            value = ordreCarnet.getPrice();
                        } else if (matcher.group(3).equalsIgnoreCase("Volume")) {
                            value = ordreCarnet.getVolume();
                        } else {
                            // The pattern leaves "Qty" as the only remaining value type, which
                            // reads the order quantity.
                            value = ordreCarnet.getQuantity();
                        }
                        return value;
                    } else {
                        // An empty book level yields the Integer 0, while a filled level yields a
                        // Double.
                        return 0;
                    }
                }
        }
        // Reached only for names that are neither indexed nor level fields.
        return null;
    }
}
