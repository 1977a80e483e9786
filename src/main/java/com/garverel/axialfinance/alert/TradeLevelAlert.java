/*
 * Alert that fires when a trade price crosses one of the stock's support or resistance levels.
 * Each "LastTick!" streaming event is compared with the trade before it across three ranks of each
 * level kind; the first crossing found is kept in res and recorded as an event. Per-level state
 * remembers the last price stored for each level and when each level last fired, so a level at an
 * unchanged value fires at most once per minute. buildNotification then describes the level kept
 * from that call.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.bourse.ResSupManager;
import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.commons.AlertSettings;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.commons.ResSup;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.quotes.Trade;
import com.garverel.streaming.StreamingEvent;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Map;

/**
 *  l'alerte va vérifier uniquement si le support/resistance vient d'être cassé
 *
 *  la vérification se base sur chaque trade reçu via la méthode #accepts()
 */
public class TradeLevelAlert extends Alert {
    /**
     * Trade of the previous accepted event; a crossing needs both this and the current trade, so
     * the first tick never fires.
     */
    private Trade previousTrade;
    /**
     * Created lazily on the first tick and kept for the alert's lifetime.
     */
    private LevelState levelState;
    private ResSup res;
    /**
     * One minute, used both for the re-fire guard in isRecent and for isStale.
     */
    private int minIntervalMs = 60*1000;

    @Override
    public AlertType getAlertType() {
        return AlertType.RES_SUP;
    }

    @Override
    public boolean accepts( StreamingEvent e) {
        if (!"LastTick!".equals( e.getTopic()))
            return false;
        lastTrade = e.getTrade();
        if ( levelState == null)
            levelState = new LevelState();
        res = checkLevels( levelState, lastTrade);
        // previousTrade is updated only after the check, so after a crossing it holds the trade
        // that crossed the level.
        previousTrade = lastTrade;
        if ( res != null) {
            events.add( newEvent((Tick) null, (Map) null));
            return true;
        }
        return false;
    }

    @Override
    public boolean isAggregated() {
        return true;
    }


    /**
     * Vérifier s'il y a une pénétration d'une résistance/support
     *
     * @param trade  le trade courant à vérifier
     */
    private ResSup checkLevels(LevelState state, Trade trade) {

        // boucler sur supports et résistances (type 0 : franchissement à la hausse, type 1 : à la baisse)
        for (int type = 0; type <= 1; type++) {
            // Six levels per call: ranks 1 to 3 for each of the two kinds.
            for (int rang = 1; rang <= 3; rang++) {
                ResSup curlevel = ResSupManager.getInstance().getOrCreateResSup(stock, type, rang);
                // A level is skipped when there is no previous trade, it is undefined, the
                // previous price is not positive (NaN included), or it fired within the last
                // minute at the same value.
                if ( this.previousTrade == null || !curlevel.isDefined() || !(previousTrade.getCours() > 0) || state.isRecent( curlevel)) {
                    continue;
                }

                double rsValue = curlevel.getValue();
                double previous = state.getPreviousLevel(type, rang);
                // A resistance is crossed when the previous trade was at or below it, the current
                // one is above, and its stored price is below it; a support mirrors this. For
                // example, resistance 100 with previous trade and stored price 99.8 and a current
                // trade of 100.2 fires. Stored prices start at 0, so for a positive level a
                // resistance can fire from the start while a support must first store a price
                // above it.
                boolean crossed = (type == ResSup.RESISTANCE && previousTrade.getCours() <= rsValue
                        && trade.getCours() > rsValue && previous < rsValue)
                        || (type == ResSup.SUPPORT && previousTrade.getCours() >= rsValue
                        && trade.getCours() < rsValue && previous > rsValue);

                if (crossed) {
                    state.setLevel(type, rang, rsValue);
                    state.markCrossed(type, rang);
                    // Returning here stops the scan, so at most one level fires per trade and the
                    // levels not yet checked keep their older stored prices for this tick.
                    return curlevel;
                }

                // A trade exactly at the level is not stored, so touching the level keeps the side
                // the price came from and a later move through it still counts.
                if (trade.getCours() != rsValue) {
                    state.setPreviousLevel(type, rang, trade.getCours());
                }
            }
        }
        return null;
    }

    @Override
    public AlertSettings buildNotification() {
        AlertSettings settings = super.buildNotification();
        // Relies on res and previousTrade set by an accepts call that returned true; a level that
        // is neither resistance nor support keeps the symbol from the base settings.
        if ( this.res.isResistance())
            settings.setSymbol( Messages.getLocalizedString("word.alert") + " "+Messages.getLocalizedString("word.resistance") + " -> "+this.stock.getName());
            else if ( this.res.isSupport())
            settings.setSymbol( Messages.getLocalizedString("word.alert") + " "+Messages.getLocalizedString("word.support")+ " -> "+this.stock.getName());
        settings.setDescription( describeLevel( res));
        // This is the crossing trade, since accepts stores it after the check.
        settings.setTriggerTime( previousTrade.getDate ());
        return settings;
    }

    private String describeLevel( ResSup rs) {
        NumberFormat fmt = PriceFormats.formatForPrice( stock, rs.getValue());
        return Messages.getLocalizedString("word.jump") + " " + rs.getName() + " = " + fmt.format( rs.getValue());
    }

  /**
     * Text affiché dans le tableau des alertes
     */
    @Override
    public String formatValue() {
        // Empty, so the value column of the alert table stays blank for this alert.
        return "";
    }

    /**
     * Stale when no date is set or more than minIntervalMs have passed since it; at exactly the
     * interval it is not yet stale.
     */
    protected boolean isStale( Date now) {
        return ( this.date == null) || now.getTime() > (this.date.getTime() + minIntervalMs);
    }

    /**
     * The state of the Resistance/Supports
     */
    private class LevelState {
        /** Last time (millis) when cross was detected */
        private long[][] lastCrossTimes = new long[2][3];
        /** last active levels of res & sup*/
        private  double[][] levels = new double[2][3];
        /** last traded prices seen for each level */
        private double[][] previousLevels = new  double[2][3];

        /**
         * Set the active levels
         * @param type of support/resistance
         * @param value value of the levels
         */
        public void setLevel(int type, int rank, double value) {
            // Ranks are 1-based, hence rank-1; a type outside 0 to 1 or a rank outside 1 to 3
            // throws ArrayIndexOutOfBoundsException.
            levels[type][rank-1] = value;
        }

        public double getLevel(int type, int rank) {
            return levels[type][rank-1];
        }

        public void markCrossed(int type, int rank) {
            lastCrossTimes[type][rank - 1] = System.currentTimeMillis();
        }

        public double getPreviousLevel(int type, int rank) {
            return previousLevels[type][rank - 1];
        }

        public void setPreviousLevel(int type, int rank, double value) {
            previousLevels[type][rank - 1] = value;
        }

        public boolean isRecent(ResSup curlevel) {
            int type = curlevel.getType();
            int rang = curlevel.getRang();
            // Recent only within a minute of the level's last crossing and while its value is
            // unchanged, so a moved level can fire at once; crossing times start at 0, so no level
            // is recent before its first crossing.
            return System.currentTimeMillis() - lastCrossTimes[type][rang - 1] < minIntervalMs
                    && curlevel.getValue() == getLevel(type, rang);
        }
    }
}
