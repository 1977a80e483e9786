/*
 * Holds the latest market snapshot for one stock and updates it from streaming events by topic.
 * The snapshot covers the last trade and its trend, best ask and bid, daily open, high, low and
 * volume, previous close, order book ranks and a few contract fields. The percentage changes from
 * open and from previous close are cached, and every setter they depend on marks them stale. A
 * per-topic timestamp map lets callers check whether a value was refreshed recently. getDailyTick
 * turns the snapshot into a daily candle.
 */
package com.garverel.streaming;

import com.garverel.commons.Tick;
import com.garverel.quotes.Trade;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;

public class Recap implements Serializable {
    protected Stock stock;
    protected Trade lastTrade;
    protected Trade preopen;
    protected Carnet carnet;

    protected double askPrice;
    protected Date askDate;
    protected long askVolume;
    protected double bidPrice;
    protected Date bidDate;
    protected long bidVolume;
    protected double open;
    protected double high;
    protected double low;
    protected long cumulVolume;
    protected long previousVolume;
    protected double previousClose;
    protected Date previousCloseDate;
    protected long openInterest;
    protected double settlement;
    /**
     * The cached percentages are transient, and readObject marks them stale after deserialization,
     * so the caches are recomputed on the next read.
     */
    private transient boolean updatePcEcartClose = true;
    private transient double pcEcartClose;
    private transient boolean updatePcEcartOpen = true;
    private transient double pcEcartOpen;
    /**
     * Direction of the last price: 1 after a rise, -1 after a fall, 0 until the first change.
     */
    private byte trend;
    private byte minutesDelayed;
    private double todayMoney;
    /**
     * Maps a topic name to its last refresh time in milliseconds and is created on first use; 0
     * marks a topic seen only once.
     */
    private Map<String,Long> timestamps;

    public Recap(Stock stock) {
        this.stock = stock;
        // The placeholder trade has price 0, which keeps update from setting a trend before a real
        // price arrives.
        this.lastTrade = new Trade(stock, new Date(0), .0, 0);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        updatePcEcartOpen = true;
        updatePcEcartClose = true;
    }

    public void update(StreamingEvent event) {
        final String topic = event.getTopic();

        if ("LastTick!".equals(topic)) {
            // A previous price of 0 means no real trade yet, so no trend is set, and an equal
            // price leaves the trend as it was. With a last price of 10.0 and a new one of 10.5,
            // the trend becomes 1.
            if (lastTrade != null && lastTrade.getCours() != .0) {
                if (event.getTrade().getCours() > lastTrade.getCours()) {
                    trend = 1;
                } else if (event.getTrade().getCours() < lastTrade.getCours()) {
                    trend = -1;
                }
            }
            // Going through setLastTrade marks both cached percentages stale.
            setLastTrade(event.getTrade().clone());
            updateTimestamp("LastPrice");
        } else if ("LastPrice".equals(topic)) {
            getLastTrade().setCours(event.getDoubleValue());
            // The trade is changed in place rather than replaced, so the caches must be flagged
            // here by hand; the time and volume topics do not affect them.
            updatePcEcartOpen = true; updatePcEcartClose = true;
        } else if ("LastTime".equals(topic)) {
            getLastTrade().setDate(event.getDateValue());
        } else if ("LastVolume".equals(topic)) {
            getLastTrade().setVolume(event.getLongValue());
        } else if ("CumulativeVolume".equals(topic)) {
            setCumulVolume(event.getLongValue());
            updateTimestamp("CumulativeVolume");
        } else if ("AskPrice".equals(topic)) {
            setAskPrice(event.getDoubleValue());
            updateTimestamp("AskPrice");
        } else if ("AskTime".equals(topic)) {
            setAskDate(event.getDateValue());
        } else if ("AskVolume".equals(topic)) {
            setAskVolume(event.getLongValue());
        } else if ("BidPrice".equals(topic)) {
            setBidPrice(event.getDoubleValue());
            updateTimestamp("BidPrice");
        } else if ("BidTime".equals(topic)) {
            setBidDate(event.getDateValue());
        } else if ("BidVolume".equals(topic)) {
            setBidVolume(event.getLongValue());
        } else {
            // recherche si le topic correspond à un ordre de carnet
            Matcher matcher;
            // Group 1 is the side, "A" for ask and anything else for bid, and group 2 is the rank.
            // Group 3 is the field: Price or Volume, with any other value setting the quantity. A
            // rank never seen before creates its order in the book.
            if ((matcher = Topic.PATTERN_ORDERBOOK.matcher(topic)).matches()) {
                final int rank = Integer.parseInt(matcher.group(2));
                final OrdreCarnet.Type type = "A".equals(matcher.group(1)) ? OrdreCarnet.Type.ASK : OrdreCarnet.Type.BID;
                final OrdreCarnet ordre = getCarnet().getOrdreCarnet(type, rank, true);
                if (matcher.group(3).equals("Price")) ordre.setPrice(event.getDoubleValue());
                else if (matcher.group(3).equals("Volume")) ordre.setVolume(event.getLongValue());
                else ordre.setQuantity(event.getIntValue());
            } else if ("HighPrice".equals(topic)) {
                setHigh(event.getDoubleValue());
                updateTimestamp("HighPrice");
            } else if ("LowPrice".equals(topic)) {
                setLow(event.getDoubleValue());
                updateTimestamp("LowPrice");
            } else if ("OpenPrice".equals(topic)) {
                setOpen(event.getDoubleValue());
            } else if ("PreOpenTrade".equals(topic)) {
                setPreOpen(event.getTrade());
            } else if ("PreviousClosePrice".equals(topic)) {
                setPreviousClose(event.getDoubleValue());
            } else if ("PreviousCloseTime".equals(topic)) {
                setPreviousCloseDate(event.getDateValue());
            } else if ("PreviousVolume".equals(topic)) {
                setPreviousVolume(event.getLongValue());
            } else if ("OpenInterest".equals(topic)) {
                setOpenInterest(event.getLongValue());
            } else if ("Settlement".equals(topic)) {
                setSettlement(event.getDoubleValue());
            } else if ("MinutesDelayed".equals(topic)) {
                // The int is narrowed to a byte, so values above 127 wrap around (128 becomes
                // -128).
                setMinutesDelayed((byte) event.getIntValue());
            } else if ("TodayMoney".equals(topic)) {
                setTodayMoney(event.getDoubleValue());
            } else if ("ExpirationDate".equals(topic) && stock.isType(SegmentType.OPT) && stock.getDateExpiration() == null) {
                stock.setDateExpiration((Date) event.getValue());
            }
        }
        // rajout du récap dans l'event
        event.setRecap(this);
    }

    /**
     * Renvoit la valeur du topic.
     *
     * @param topic topic recherché
     * @return valeur du topic, {@code null} si inexistante
     */
    Object get(String topic) {
        // Values come back boxed; topics not listed here, such as the ask and bid topics, give
        // null.
        if ("LastPrice".equals(topic)) return getLastTrade().getCours();
        else if ("LastTime".equals(topic)) return getLastTrade().getDate();
        else if ("LastVolume".equals(topic)) return getLastTrade().getVolume();
        else if ("CumulativeVolume".equals(topic)) return getCumulVolume();
        else if ("HighPrice".equals(topic)) return getHigh();
        else if ("LowPrice".equals(topic)) return getLow();
        else if ("OpenPrice".equals(topic)) return getOpen();
        else if ("PreOpenTrade".equals(topic)) return getPreOpen();
        else if ("PreviousClosePrice".equals(topic)) return getPreviousClose();
        else if ("OpenInterest".equals(topic)) return getOpenInterest();
        else if ("Settlement".equals(topic)) return getSettlement();
        else return null;// si le topic n'existe pas
    }

    private void updateTimestamp(String topic) {
        // The first call for a topic stores 0, and only later calls store the current time, so a
        // topic needs two refreshes before isUpdated can be true.
        if (timestamps == null) timestamps = new HashMap<String, Long>(6);
        if (timestamps.containsKey(topic)) {
            timestamps.put(topic, System.currentTimeMillis());
        } else {
            timestamps.put(topic, 0L);
        }
    }

    /**
     * Vérifie si le recap est à jour, c'est-à-dire si la dernière mise à jour
     * du topic date de moins de {@code delai} ms.
     *
     * @param topic topic à tester
     * @param delai delai en ms
     * @return si le topic est considéré comme à jour
     */
    public boolean isUpdated(String topic, long delai) {
        final Long timestamp = timestamps != null ? timestamps.get(topic): null;
        // Example with delai 5000: a topic refreshed at time t is up to date until t + 5000,
        // exclusive. A stored 0 gives false unless delai exceeds the current time, and a topic
        // never seen gives false.
        return timestamp != null && System.currentTimeMillis() < timestamp + delai;
    }

    public Stock getStock() {
        return stock;
    }

    public Trade getLastTrade() {
        return lastTrade;
    }

    public void setLastTrade(Trade lastTrade) {
        this.lastTrade = lastTrade;
        updatePcEcartOpen = true; updatePcEcartClose = true;
    }

    public Carnet getCarnet() {
        // Created lazily, so a recap without order book events, or one read back with a null book,
        // gets an empty one.
        if (carnet == null) carnet = new Carnet();
        return carnet;
    }

    public void setCarnet(Carnet carnet) {
        this.carnet = carnet;
    }

    public double getAskPrice() {
        return askPrice;
    }

    public void setAskPrice(double askPrice) {
        this.askPrice = askPrice;
    }

    public Date getAskDate() {
        return askDate;
    }

    public void setAskDate(Date askDate) {
        this.askDate = askDate;
    }

    public long getAskVolume() {
        return askVolume;
    }

    public void setAskVolume(long askVolume) {
        this.askVolume = askVolume;
    }

    public double getBidPrice() {
        return bidPrice;
    }

    public void setBidPrice(double bidPrice) {
        this.bidPrice = bidPrice;
    }

    public Date getBidDate() {
        return bidDate;
    }

    public void setBidDate(Date bidDate) {
        this.bidDate = bidDate;
    }

    public long getBidVolume() {
        return bidVolume;
    }

    public void setBidVolume(long bidVolume) {
        this.bidVolume = bidVolume;
    }

    public Trade getPreOpen() {
        return preopen;
    }

    public void setPreOpen(Trade preopen) {
        this.preopen = preopen;
    }

    public double getOpen() {
        return open;
    }

    public void setOpen(double open) {
        this.open = open;
        // Only the open-based percentage depends on open, so only that cache is flagged.
        updatePcEcartOpen = true;
    }

    public double getHigh() {
        return high;
    }

    public void setHigh(double high) {
        this.high = high;
    }

    public double getLow() {
        return low;
    }

    public void setLow(double low) {
        this.low = low;
    }

    public long getCumulVolume() {
        return cumulVolume;
    }

    public void setCumulVolume(long cumulVolume) {
        this.cumulVolume = cumulVolume;
    }

    public long getPreviousVolume() {
        return previousVolume;
    }

    public void setPreviousVolume(long previousVolume) {
        this.previousVolume = previousVolume;
    }

    public double getPreviousClose() {
        return previousClose;
    }

    public void setPreviousClose(double previousClose) {
        this.previousClose = previousClose;
        // Only the close-based percentage depends on the previous close, so only that cache is
        // flagged.
        updatePcEcartClose = true;
    }

    public Date getPreviousCloseDate() {
        return previousCloseDate;
    }

    public void setPreviousCloseDate(Date previousCloseDate) {
        this.previousCloseDate = previousCloseDate;
    }

    public long getOpenInterest() {
        return openInterest;
    }

    public void setOpenInterest(long openInterest) {
        this.openInterest = openInterest;
    }

    public double getSettlement() {
        return settlement;
    }

    public void setSettlement(double settlement) {
        this.settlement = settlement;
    }

    public double getEcartClose() {
        // With a last price of 10.5 and a previous close of 10.0, this is 0.5.
        return lastTrade.getCours() - previousClose;
    }

    public double getPcEcartClose() {
        if (updatePcEcartClose) {
            // Recomputed only when flagged. The same example gives 0.05, while a previous close of
            // 0 gives NaN, which is cached like any other value.
            pcEcartClose = getPcEcart(previousClose, lastTrade.getCours());
            updatePcEcartClose = false;
        }
        return pcEcartClose;
    }

    public double getEcartOpen() {
        return lastTrade.getCours() - open;
    }

    public double getPcEcartOpen() {
        if (updatePcEcartOpen) {
            pcEcartOpen = getPcEcart(open, lastTrade.getCours());
            updatePcEcartOpen = false;
        }
        return pcEcartOpen;
    }

    private double getPcEcart(double price1, double price2) {
        // Fractional change from price1 to price2, divided by the absolute base so the sign
        // follows the move: a base of -2 and a new price of -1 gives 0.5.
        return price1 != 0 ? (price2 - price1) / Math.abs(price1) : Double.NaN;
    }

    public byte getTrend() {
        return trend;
    }

    public byte getMinutesDelayed() {
        return minutesDelayed;
    }

    public void setMinutesDelayed(byte minutesDelayed) {
        this.minutesDelayed = minutesDelayed;
    }

    public boolean isDelayed() {
        return minutesDelayed != 0;
    }

    public double getTodayMoney() {
        return todayMoney;
    }

    public void setTodayMoney(double todayMoney) {
        this.todayMoney = todayMoney;
    }

    /**
     * Renvoit le tick journalier correspondant à la bougie journalière.
     *
     * @return tick journalier
     */
    public Tick getDailyTick() {
        return getDailyTick(TimeZone.getDefault());
    }

    /**
     * Renvoit le tick journalier correspondant à la bougie journalière dans le
     * fuseau horaire demandé.
     *
     * @param timezone fuseau horaire du tick
     * @return tick journalier
     */
    public Tick getDailyTick(TimeZone timezone) {
        // The trade's calendar date is read in the stock's schedule time zone. Midnight of that
        // same year, month and day is then built in the requested zone, so a trade late in the
        // evening keeps its exchange date even where it is already the next day.
        Calendar calendar = Calendar.getInstance(stock.getCurrentSchedule().getTimeZone());
        calendar.setTime(lastTrade.getDate());
        Calendar calendar2 = Calendar.getInstance(timezone);
        calendar2.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        // Calendar.getInstance starts from the current time, and setting year, month and day keeps
        // the current time of day, so the hour is reset and the smaller fields are cleared.
        calendar2.set(Calendar.HOUR_OF_DAY, 0);
        calendar2.clear(Calendar.MINUTE);
        calendar2.clear(Calendar.SECOND);
        calendar2.clear(Calendar.MILLISECOND);

        Tick tick = new Tick();
        tick.setDate(calendar2.getTime());
        tick.setOpen(open);
        tick.setHigh(high);
        tick.setLow(low);
        // The close is the last trade price and the volume is the cumulative volume, so a candle
        // taken mid-session reflects the session so far.
        tick.setClose(lastTrade.getCours());
        tick.setVolume(cumulVolume);
        return tick;
    }
}
