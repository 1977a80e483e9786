/*
 * Keeps the in-memory alerts, grouped by stock id and then by alert number, in step with the
 * AlertDao store, bid/ask streaming and the chart objects that draw price alerts. Construction
 * loads every alert, drops those on expired futures or options, and rebuilds each alert's
 * NotificationSettings from its string params; storeAlertSettings does the reverse before each
 * insert or update. Add, update and remove write through the DAO and then call the registered
 * AlertListeners. The create helpers link an alert to an ObjetGraphique by storing the object id
 * on the alert and the alert number on the object.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.NotificationSettings;
import com.garverel.axialfinance.commons.NotificationType2;
import com.garverel.axialfinance.commons.NotifyMode;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.FrameRequest;
import com.garverel.axialfinance.graphiques.chart.AbstractGraphPanel;
import com.garverel.axialfinance.graphiques.chart.ChartMenuFactory;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.ChartType;
import com.garverel.axialfinance.graphiques.chart.GraphicCache;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointObjet;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.axialfinance.graphiques.streaming.StreamingController;
import com.garverel.axialfinance.persistence.AlertDao;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

public class AlertManager {
    private Logger logger = Logger.getLogger(this.getClass().getName());

    /**
     * Created eagerly when the class initialises, so the constructor's DAO load runs once, before
     * the first getInstance call returns.
     */
    private static final AlertManager instance = new AlertManager();

    /**
     * Outer key is the stock id, inner key the alert's bar number; removeAlert drops a stock's
     * entry when its last alert goes, so a present entry normally means at least one alert.
     */
    private Map<Long, Map<Integer, Alert>> alertsByStock;


    /**
     * Acces singleton.
     */
    public static synchronized AlertManager getInstance() {
        return instance;
    }

    /**
     * Field initialisers, including listeners, run before this body. Expired alerts are purged
     * before settings are rebuilt, so only surviving alerts get a NotificationSettings; null or
     * empty inner maps are skipped.
     */
    private AlertManager() {
        alertsByStock = AlertDao.getInstance().loadAlerts();
        purgeExpiredAlerts();
        if (!alertsByStock.isEmpty()) {
            for (Map<Integer, Alert> mapAlerts : alertsByStock.values()) {
                if (mapAlerts == null || mapAlerts.isEmpty())
                    continue;

                for (Alert alert : mapAlerts.values()) {
                    loadAlertSettings(alert);
                }
            }
        }
    }

    /**
     * LinkedHashSet keeps registration order and ignores a listener added twice; the synchronized
     * wrapper still needs the explicit lock taken around each iteration below.
     */
    private final Set<AlertListener> listeners = Collections.synchronizedSet(new LinkedHashSet<AlertListener>());

    public void addListener(AlertListener l) {
        listeners.add(l);
    }

    public void removeListener(AlertListener l) {
        listeners.remove(l);
    }

    /**
     * Locks the set while iterating so a concurrent add or remove cannot break the loop; each
     * listener receives onAlertChanged.
     */
    private void notifyAdded(Alert a) {
        synchronized (listeners) {
            for (AlertListener l : listeners)
                l.onAlertChanged(a);
        }
    }

    /**
     * Called from updateAlert; each listener receives onAlertSelected, which AlertValueField uses
     * to refresh its text.
     */
    private void notifyUpdated(Alert a) {
        synchronized (listeners) {
            for (AlertListener l : listeners)
                l.onAlertSelected(a);
        }
    }

    /**
     * Called at the end of removeAlert; each listener receives onAlertUpdated.
     */
    private void notifyRemoved(Alert a) {
        synchronized (listeners) {
            for (AlertListener l : listeners)
                l.onAlertUpdated(a);
        }
    }

    /**
     * Returns the live map, not a copy, so callers see and can change the manager's own state.
     */
    public Map<Long, Map<Integer, Alert>> getAlertsByStock() {
        return alertsByStock;
    }

    /**
     * True only when the stock has an entry in the map.
     */
    public boolean hasAlerts(long idStock) {
        return !alertsByStock.isEmpty() && alertsByStock.get(idStock) != null;
    }

    /**
     * Renvoie les alertes configurées sur un sous-jacent donné.
     */
    public Map<Integer, Alert> getAlertsForStock(long idStock) {
        // Returns null, not an empty map, when the stock has no alerts.
        if (!alertsByStock.isEmpty()) {
            return alertsByStock.get(idStock);
        }

        return null;
    }

    /**
     * Liste les sous-jacents pour lequels au moins une alerte est configurée.
     */
    public List<Stock> getStocksWithAlerts() {
        List<Stock> list = new ArrayList<>();

        // Stock ids the repository cannot resolve are skipped, so the list may be shorter than the
        // map.
        for (Long idStock : alertsByStock.keySet()) {
            Stock s = StockRepository.getInstance().getStockById(idStock);
            if (s != null) {
                list.add(s);
            }
        }

        return list;
    }

    /**
     * Renvoie la liste des alertes configurées sur un sous-jacent donné et ayant le type spécifié.
     */
    public List<Alert> getAlertsOfType(Stock stock, Alert.AlertType type) {
        // Returns null rather than an empty list both when the stock has no alerts and when none
        // match the type, so callers must test for null.
        if (!alertsByStock.isEmpty()) {
            // Récupère la liste des alertes sur ce sous-jacent (si il y en a)
            Map<Integer, Alert> alertsOnStock = alertsByStock.get(stock.getId());

            if (alertsOnStock != null && !alertsOnStock.isEmpty()) {
                List<Alert> alerts = null;

                // Construit la liste des alertes du type demandé, le cas échéant.
                for (Alert a : alertsOnStock.values()) {
                    if (a.getAlertType() == type) {
                        if (alerts == null) {
                            alerts = new ArrayList<Alert>();
                        }
                        alerts.add(a);
                    }
                }

                return alerts;
            }
        }

        // Aucune alerte
        return null;
    }

    /**
     * Ajoute l'alerte passée en paramètre.
     */
    public void addAlert(Alert alert) {
        // Enregistre l'alerte.
        storeAlertSettings(alert);
        // Params are filled from the feed first so the stored row carries the notification flags;
        // the bar number is read only after this insert, for the map key.
        AlertDao.getInstance().insertAlert(alert);

        // L'ajoute à notre "cache" de déclenchement.
        alertsByStock.computeIfAbsent(alert.getStock().getId(), (k) -> new HashMap<Integer, Alert> ()).put(Integer.valueOf(alert.getBarNumber()), alert);

        // Demande le flux de prix si ce n'est pas une alerte sur indicateur
        if (!(alert instanceof IndicatorAlert)) {
            // Only non-indicator alerts need live bid/ask prices.
            StreamingController.getInstance().subscribeBidAsk(alert.getStock());
        }

        // Informe les listeners
        notifyAdded(alert);
    }

    /**
     * Retire l'alerte passée en paramètre.
     */
    public void removeAlert(Stock stock, Alert alert) {
        // Supprime l'alerte de la liste en mémoire
        if (!alertsByStock.isEmpty()) {
            // Matching is by bar number, not object identity, so a different Alert instance with
            // the same number removes the cached one.
            Map<Integer, Alert> alertsOnStock = alertsByStock.get(stock.getId());

            if (alertsOnStock != null && !alertsOnStock.isEmpty()) {
                // Supprime l'alerte de la liste en mémoire.
                for (Iterator<Alert> it = alertsOnStock.values().iterator(); it.hasNext(); ) {
                    Alert a = it.next();
                    if (a.getBarNumber() == alert.getBarNumber()) {
                        // Removing through the iterator avoids a ConcurrentModificationException
                        // on the inner map.
                        it.remove();
                        // et supprime le graphique si c'est une alerte de prix
                        if (a instanceof PriceAlert) {
                            removeAlertGraphic((PriceAlert) a);
                        }

                        // Et si c'était la dernière alerte sur ce sous-jacent, on retire le sous-jacent de la liste...
                        // qui ne contient alors plus que les sous-jacens avec au moins une alerte.
                        if (alertsOnStock.isEmpty()) {
                            alertsByStock.remove(stock.getId());
                        }

                        // Et si ce n'est pas une alerte de second niveau, on annule le streaming prix
                        if (!(a instanceof IndicatorAlert)) {
                            // One unsubscribe call per removed price-type alert, pairing with the
                            // subscribe done in addAlert.
                            StreamingController.getInstance().unsubscribeBidAsk(stock);
                        }
                        break;
                    }
                }
            }
        }
        // Supprime l'alerte de la base.
        AlertDao.getInstance().deleteAlert(alert.getBarNumber());
        notifyRemoved(alert);
    }

    /**
     * Met à jour les informations de l'alerte passée en entrée.
     */
    public void updateAlert(Alert alert) {
        // Met à jour les informations sur l'alerte
        storeAlertSettings(alert);
        // Met à jour la base
        AlertDao.getInstance().updateAlert(alert);
        // Prévient les listeners
        notifyUpdated(alert);
    }

    /**
     * Linear scan of every stock's alerts; returns the first with the given bar number, or null.
     */
    public Alert getAlertById(int id) {
        if (!alertsByStock.isEmpty()) {
            Collection<Map<Integer, Alert>> allStocks = alertsByStock.values();

            for (Map<Integer, Alert> mapAlerts : allStocks) {
                for (Alert a : mapAlerts.values()) {
                    if (a.getBarNumber() == id) {
                        return a;
                    }
                }
            }
        }

        return null;
    }

    /**
     * Every notification key is removed first so a channel switched off leaves no stale key; only
     * enabled channels are written back, each with the value "on".
     */
    private void storeAlertSettings(Alert alert) {
        NotificationSettings feed = alert.getFeed();

        if (feed != null) {
            alert.getParams().remove("alert.notif.arrow");
            alert.getParams().remove("alert.arrow.color");
            alert.getParams().remove("alert.notif.paper");
            alert.getParams().remove("alert.notif.popup");
            alert.getParams().remove("alert.notif.bip");
            alert.getParams().remove("alert.notif.bip.name");
            alert.getParams().remove("alert.notif.email");
            alert.getParams().remove("alert.notif.email.adr");
            alert.getParams().remove("alert.notif.systemtray");

            if (feed.isSound()) {
                alert.getParams().put("alert.notif.bip", "on");
                if (feed.getCalendar() != null)
                    alert.getParams().put("alert.notif.bip.name", feed.getCalendar().getKey());
            }

            if (feed.isArrow()) {
                alert.getParams().put("alert.notif.arrow", "on");
                // The colour is stored as its signed ARGB int, e.g. opaque red 0xFFFF0000 is
                // stored as "-65536".
                alert.getParams().put("alert.arrow.color", String.valueOf(feed.getColor().getRGB()));
            }

            if (feed.isPaper()) {
                alert.getParams().put("alert.notif.paper", "on");
            }

            if (feed.isPopup()) {
                alert.getParams().put("alert.notif.popup", "on");
            }

            if (feed.isEmail()) {
                alert.getParams().put("alert.notif.email", "on");
                alert.getParams().put("alert.notif.email.adr", feed.getEmailAddress());
            }

            if (feed.isSystemTray()) {
                alert.getParams().put("alert.notif.systemtray", "on");
            }
        }

        NotifyMode mode = alert.getNotifyMode();
        if (mode != null) {
            // The notify mode is stored as its numeric code and read back through
            // NotifyMode.fromCode.
            alert.getParams().put("alert.timing", String.valueOf(mode.getCode()));
        }
    }

    /**
     * Inverse of storeAlertSettings: a flag is on when its key is present at all, whatever its
     * value.
     */
    private void loadAlertSettings(Alert alert) {
        NotificationSettings note = new NotificationSettings();
        alert.setFeed(note);

        note.setSound(alert.getParams().get("alert.notif.bip") != null);
        note.setCalendar(NotificationType2.fromAlert(alert));
        note.setArrow(alert.getParams().get("alert.notif.arrow") != null);

        if (alert.getParams().get("alert.arrow.color") != null) {
            try {
                // new Color(int) reads only the RGB bits and forces full opacity, so "-65536"
                // comes back as opaque red; an unparsable value leaves the feed's default colour.
                Color c = new Color(Integer.parseInt(alert.getParams().get("alert.arrow.color")));
                note.setColor(c);
            } catch (Exception e) {
                // couleur invalide : ignorée
            }
        }

        note.setPaper(alert.getParams().get("alert.notif.paper") != null);
        note.setPopup(alert.getParams().get("alert.notif.popup") != null);
        note.setEmail(alert.getParams().get("alert.notif.email") != null);
        note.setEmailAddress(alert.getParams().get("alert.notif.email.adr"));
        note.setSystemTray(alert.getParams().get("alert.notif.systemtray") != null);

        String sdetection = alert.getParams().get("alert.timing");
        if (sdetection != null) {
            try {
                // A non-numeric code is logged and the alert keeps its current notify mode.
                alert.setNotifyMode(NotifyMode.fromCode(Integer.parseInt(sdetection)));
            } catch (NumberFormatException nfe) {
                logger.log(Level.WARNING, "Type de détection non supporté: " + sdetection);
            }
        }

    }


    /**
     * The new active flag is persisted first; re-activating a price alert then creates a fresh
     * graphic whose id needs a second updateAlert to be stored.
     */
    public void toggleAlert(Alert alert) {
        alert.setAlertActive(!alert.isAlertActive());
        if (alert.isAlertActive()) {
        }

        // persiste immédiatement
        updateAlert(alert);

        // met à jour la présence, ou non, du graphique sur écran
        if (alert instanceof PriceAlert) {
            if (!alert.isAlertActive()) {
                removeAlertGraphic((PriceAlert) alert);
            } else {
                ObjetGraphique objet = createAlertGraphic((PriceAlert) alert);

                objet.setAlertRealTime(alert.getBarNumber());
                objet.setLibelle(alert.getAlertType().name());

                ((PriceAlert) alert).setObjectId(objet.getId());
                // met à jour l'id de graphique créé
                updateAlert(alert);
            }

            // et rafraichi les graphiques qui ont les alertes de prix de cette action
            ContexteBourse.getEcranListener().onFrameRequest(new FrameRequest(null, AbstractGraphPanel.repaintMode, alert.getStock()));
        }
    }

    /**
     * Retire le graphique lié à l'alerte passée en paramètre.
     */
    private void removeAlertGraphic(PriceAlert priceAlert) {
        // If reading the object id throws, the alert is logged and no graphic is removed.
        long objetId;

        try {
            objetId = priceAlert.getObjectId();
        } catch (Exception e) {
            logger.warning("alert.getIdObjet non défini " + priceAlert);
            return;
        }

        GraphicCache.getInstance().removeObjectById(priceAlert.getStock(), objetId);
    }

    /**
     * Cree le graphique permettant de visualiser l'alerte sur l'ecran.
     */
    public ObjetGraphique createAlertGraphic(PriceAlert priceAlert) {
        // Builds a one-point object at the alert price and the current time, on the one-minute
        // periodicity, labelled with the alert type and linked back through the bar number.
        ObjetGraphique objet = ChartMenuFactory.createDrawingStyle(13, true);

        // initialise le stock
        objet.setStock(priceAlert.getStock());

        // initialise le point
        PointObjet p = new PointObjet();
        p.setYValue(priceAlert.getPrice());
        p.setDate(new Date());

        List<PointObjet> pts = new ArrayList<PointObjet>();
        pts.add(p);

        objet.setPoints(pts);

        objet.setPeriodicite(Periodicite.UNE_MINUTE);
        objet.setCodeIndic(ChartType.BASIC.name());

        objet.setAlertRealTime(priceAlert.getBarNumber());
        objet.setLibelle(priceAlert.getAlertType().name());

        // mets-le en mémoire.
        GraphicCache.getInstance().addObject(priceAlert.getStock(), objet);
        return objet;
    }

    /**
     * Turns a drawn chart object into an active PRICE_REACH alert at the Y value of its first
     * point, remembering the object's id so the graphic can be removed later.
     */
    public void createPriceReachAlert(ObjetGraphique objet) {
        PriceAlert a = new PriceAlert(Alert.AlertType.PRICE_REACH);
        a.setAlertActive(true);
        a.setStock(objet.getStock());
        a.setStyle(objet.getStyle());
        a.setHorizontalLevel(objet.getPoint(0).getYValue());
        a.setObjectId(objet.getId());

        NotificationSettings feed = new NotificationSettings();
        feed.setCalendar(NotificationType2.fromAlert(a));
        // The calendar is set from the alert before loadSettings is called.
        feed.loadSettings();
        a.setFeed(feed);

        a.setPeriod(objet.getPeriodicite());

        // persiste l'alerte
        addAlert(a);

        // initialise l'association alerte / objet graphique.
        objet.setAlertRealTime(a.getBarNumber());
        objet.setLibelle(a.getAlertType().name());
    }

    /**
     * Same flow as createPriceReachAlert for an indicator threshold, also remembering the panel,
     * the indicator's index and code, and marking the indicator's params.
     */
    public void createIndicatorAlert(ChartPanel panel, ObjetGraphique objet, IndicatorWrapper indi) {
        IndicatorAlert a = new IndicatorAlert();
        a.setFrame(panel);
        a.setAlertActive(true);
        a.setStock(objet.getStock());
        a.setStyle(objet.getStyle());
        a.setValue(objet.getPoint(0).getYValue());
        a.setIdObject(objet.getId());
        a.setIndicatorId(indi.getIndex());
        a.setIndicatorCode(indi.getCode());

        NotificationSettings feed = new NotificationSettings();
        feed.setCalendar(NotificationType2.fromAlert(a));

        feed.loadSettings();
        a.setFeed(feed);

        a.setPeriod(objet.getPeriodicite());

        // persiste l'alerte
        addAlert(a);

        //initialise le paramètre de l'indicateur
        indi.getParamValues().put("alert." + a.getBarNumber(), "1");

        // initialise l'association alerte / objet graphique.
        objet.setAlertRealTime(a.getBarNumber());
        objet.setLibelle(a.getAlertType().name());

        // persiste l'objet graphique
        GraphicCache.getInstance().persistObject(panel.getStock(), objet);
    }

    /**
     * Removes every INDIC_SECOND alert on the panel's stock whose indicator id equals the
     * wrapper's index, plus its chart object.
     */
    public void removeIndicatorAlertsMatching(ChartPanel panel, IndicatorWrapper w) {
        List<Alert> alerts = getInstance().getAlertsOfType(panel.getStock(), Alert.AlertType.INDIC_SECOND);

        if (alerts != null) {
            // getAlertsOfType returns a new ArrayList, so removeAlert can change the in-memory map
            // without disturbing this loop.
            for (Alert a : alerts) {
                if (w.getIndex() == ((IndicatorAlert) a).getIndicatorId()) {

                    getInstance().removeAlert(panel.getStock(), a);

                    try {
                        // A failed object deletion is printed and the loop goes on with the next
                        // alert.
                        GraphicCache.getInstance().deleteObjectById(panel.getStock(), ((IndicatorAlert) a).getIdObject());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
            }
        }

    }

    /**
     * Same removal as above, but selects alerts created on this exact panel instance (identity
     * comparison).
     */
    public void removeIndicatorAlertsFor(ChartPanel panel) {
        List<Alert> alerts = getInstance().getAlertsOfType(panel.getStock(), Alert.AlertType.INDIC_SECOND);

        if (alerts != null) {
            for (Alert a : alerts) {
                if (a instanceof IndicatorAlert && ((IndicatorAlert) a).getFrame() == panel) {
                    getInstance().removeAlert(panel.getStock(), a);

                    try {
                        GraphicCache.getInstance().deleteObjectById(panel.getStock(), ((IndicatorAlert) a).getIdObject());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Supprime de la base de données les alertes déclenchées sur les sous-jacents devenus expirés
     * à la date en cours.
     * <p/>
     * Note: il faut en profiter pour supprimer immédiatement les objets graphiques.
     */
    private void purgeExpiredAlerts() {
        // Midnight today in the default time zone: an expiry dated yesterday is removed, one dated
        // today is kept.
        Date today = DateHelper.startOfDayIn(new Date(), TimeZone.getDefault());

        // Parcours des sous-jacens sur lequels des alertes sont présentes.
        for (Iterator<Map<Integer, Alert>> iter = alertsByStock.values().iterator(); iter.hasNext(); ) {
            // Liste des alertes pour un sous-jacent particulier.
            Map<Integer, Alert> mapAlerts = iter.next();

            Collection<Alert> alerts = mapAlerts.values();

            if (!alerts.isEmpty()) {

                // The first alert's stock stands for the whole group, since all alerts in an inner
                // map share one stock id.
                Alert first = (Alert) alerts.toArray()[0];

                // Vérifie que la date d'expiration du sous-jacent n'est pas antérieure à la date du jour.
                Stock stock = first.getStock();
                if (stock.isType(SegmentType.FUT, SegmentType.OPT)) {
                    if (stock.getDateExpiration() != null && stock.getDateExpiration().before(today)) {
                        // Drops the whole stock from the map, then deletes the same alerts from
                        // the store; the values view stays readable after removal.
                        iter.remove();
                        AlertDao.getInstance().deleteAlerts(alerts);
                    }
                }

                // et on profite de l'aubaine pour effacer les graphiques associés.
                for (Alert a : alerts) {
                    if (a instanceof PriceAlert) {
                        if (a.getStock().getDateExpiration() != null && a.getStock().getDateExpiration().before(today)) {
                            removeAlertGraphic((PriceAlert) a);
                        }
                    }
                }
            }
        }
    }
}
