package com.garverel.axialfinance.commons;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.rules.RuleRegistry;
import com.garverel.axialfinance.trading.signal.Signal3;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.quotes.Trade;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.StreamingEvent;
import com.garverel.axialfinance.trading.TradeSignal;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Alerte temps réel sur une valeur. Ses réglages sont des paramètres texte (clé, valeur),
 * enregistrés tels quels en base (ALERT_STOCK_PARAM) ; l'identifiant en base est le numéro de
 * l'alerte (getBarNumber). Chaque déclenchement ajoute un événement à l'historique de l'alerte.
 */
public abstract class Alert {

    /** Types d'alerte ; l'ordinal est enregistré en base (ALERT_STOCK.TYPE) */
    public enum AlertType {
        /**
         * The ordinal is stored in ALERT_STOCK.TYPE and passed to AlertSettings, so existing
         * constants must keep their order. Add new types only at the end.
         */
        PRICE_REACH("lib.alert.price.reach"),
        PRICE_CROSS("lib.alert.price.cross"),
        ASK_REACH("lib.alert.ask.reach"),
        BID_REACH("lib.alert.bid.reach"),
        VOLUME("word.volume"),
        VAR_PRIX_ClOSE("lib.var.close"),
        VAR_PRIX_OPEN("lib.var.open"),
        RES_SUP("lib.ressup"),
        INDIC_SECOND("word.indicator"),
        REGLE("word.rule"),
        SIGNAL("word.signal");

        private final String labelKey;

        AlertType(String labelKey) {
            this.labelKey = labelKey;
        }

        public String label() {
            return Messages.getLocalizedString(labelKey);
        }
    }

    /** Paramètre de la périodicité (signature de Periodicite) */
    private static final String PERIOD_KEY = "alert.period";

    /** Paramètre d'activation ("false" pour une alerte désactivée) */
    private static final String ACTIVE_KEY = "alert.active";

    /**
     * The logger is named after the concrete subclass, not after Alert.
     */
    protected Logger logger = Logger.getLogger(getClass().getName());

    protected Map<String, String> params = new HashMap<>();

    /** Identifiant de l'alerte (ID_ALERT) */
    protected int barNumber;

    protected Stock stock;

    /** Dernier cours reçu */
    protected Trade lastTrade;

    /** Date du dernier déclenchement, null tant que l'alerte n'a pas été déclenchée */
    protected Date date;

    /** Dernières valeurs reçues, à l'usage des alertes */
    protected double value;
    protected double level;

    protected NotifyMode notifyMode = NotifyMode.NOTIFY_ALWAYS;

    protected NotificationSettings feed;

    /** Historique des déclenchements */
    protected List<SeriesContext> events = new ArrayList<>();

    public abstract AlertType getAlertType();

    /** Le type n'est modifiable que pour les alertes qui le permettent */
    public void setAlertType(AlertType type) {
        // Passing the alert's current type does nothing; any other type throws. Alerts whose type
        // can change must override this method.
        if (type != getAlertType()) {
            throw new UnsupportedOperationException("Type fixe pour " + getClass().getSimpleName());
        }
    }

    /** @return vrai si l'événement déclenche l'alerte */
    public abstract boolean accepts(StreamingEvent event);

    /** @return vrai si l'alerte a tous les réglages de son type */
    public abstract boolean isAggregated();

    /** @return le niveau de l'alerte ; NaN pour une alerte sans niveau */
    public double getPrice() {
        return Double.NaN;
    }

    /** @return le niveau de l'alerte, au format de la valeur */
    public String formatValue() {
        double price = getPrice();
        // NaN never compares equal to itself, so isNaN is the only reliable test for "no level".
        if (Double.isNaN(price)) {
            return "?";
        }
        // Without a stock there is no price format, so the raw double is used, e.g. 12.5 gives
        // "12.5".
        return stock != null ? PriceFormats.formatForPrice(stock, price).format(price) : String.valueOf(price);
    }

    public String getLabel() {
        return getAlertType().label() + (stock != null ? " (" + stock.getMnemo() + ")" : " (?)");
    }

    /**
     * Notification commune à toutes les alertes : les moyens choisis dans ses réglages (son,
     * fenêtre, journal, e-mail, zone de notification) ; chaque type y ajoute son titre, sa
     * description et l'heure de déclenchement.
     */
    public AlertSettings buildNotification() {
        AlertSettings settings = new AlertSettings(getAlertType().ordinal());
        settings.setLabel(stock != null ? stock.getName() : "?");
        // A sound chosen in the settings takes priority; otherwise the sound is derived from this
        // alert.
        NotificationType2 sound = feed != null && feed.getCalendar() != null ? feed.getCalendar() : NotificationType2.fromAlert(this);
        settings.setNotificationType(sound);
        if (feed != null) {
            settings.setActive(feed.isSound());
            settings.setTriggered(feed.isPopup());
            settings.setRepeat(feed.isPaper());
            settings.setEnabled(feed.isEmail());
            settings.setComment(feed.getEmailAddress());
            settings.setVisible(feed.isSystemTray());
        }
        // Before the first trigger, date is null, so the notification is stamped with the current
        // time.
        settings.setTriggerTime(date != null ? date : new Date());
        return settings;
    }

    /** Evénement de déclenchement, sur le dernier cours reçu */
    protected SeriesContext newEvent(Tick tick, Map<Date, TradeSignal> orders) {
        SeriesContext context = new SeriesContext();
        context.setPosition(barNumber);
        context.setPeriodicite(getPeriod());
        // lastTrade is null until a trade has been received, so the event may carry no trade.
        context.setTrade(lastTrade);
        context.setLastTick(tick);
        context.setState(feed);
        context.setOrdersByDate(orders);
        return context;
    }

    public List<SeriesContext> getEvents() {
        return events;
    }

    /** Oublie l'historique et le dernier déclenchement */
    public void clearEvents() {
        events.clear();
        // Resetting date along with the history makes the next notification take the current time
        // again.
        date = null;
    }

    public int getBarNumber() {
        return barNumber;
    }

    public void setBarNumber(int barNumber) {
        this.barNumber = barNumber;
    }

    public Stock getStock() {
        return stock;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public Map<String, String> getParams() {
        // This returns the live map, so writes through it change the stored settings, including
        // alert.active and alert.period.
        return params;
    }

    public NotificationSettings getFeed() {
        return feed;
    }

    public void setFeed(NotificationSettings feed) {
        this.feed = feed;
    }

    /** @return vrai si au moins un moyen de notification est choisi */
    public boolean isFeedReady() {
        return feed != null && feed.isAnyAlertEnabled();
    }

    public NotifyMode getNotifyMode() {
        return notifyMode;
    }

    public void setNotifyMode(NotifyMode notifyMode) {
        this.notifyMode = notifyMode;
    }

    public boolean isAlertActive() {
        // Only the exact string "false" disables the alert. A missing key, or any other value such
        // as "FALSE", counts as active, so a new alert starts active.
        return !"false".equals(params.get(ACTIVE_KEY));
    }

    public void setAlertActive(boolean active) {
        params.put(ACTIVE_KEY, String.valueOf(active));
    }

    /** @return la périodicité de l'alerte, null si elle n'est pas renseignée */
    public Periodicite getPeriod() {
        String signature = params.get(PERIOD_KEY);
        // A missing period yields null without calling parse.
        return signature != null ? Periodicite.parse(signature) : null;
    }

    public void setPeriod(Periodicite period) {
        if (period != null) {
            // Storing the signature lets getPeriod rebuild an equivalent Periodicite. A null
            // period removes the key, so getPeriod returns null again.
            params.put(PERIOD_KEY, period.getSignature());
        } else {
            params.remove(PERIOD_KEY);
        }
    }

    /** @return la règle de screening de l'alerte (paramètre alert.regle.code), ou null */
    public Strategy2 getRule() {
        String code = params.get("alert.regle.code");
        return code != null ? RuleRegistry.getInstance().getRule(code) : null;
    }

    /** @return le signal de l'alerte (paramètre alert.signal.code), ou null */
    public Signal3 getSignal() {
        String code = params.get("alert.signal.code");
        // With no signal factory registered, the result is null rather than an exception.
        return code != null && ContexteBourse.getSignalFactory() != null ? ContexteBourse.getSignalFactory().getSignal(code) : null;
    }

    @Override
    public String toString() {
        return getLabel();
    }
}
