/*
 * Tracks each stock row's cumulative traded volume against its average daily volume and raises an
 * alert when a configured fraction of that average is crossed, either within the opening window or
 * later in the session. volumeRows is rebuilt from the tab's recaps and is shared with the volume
 * table. A background worker fills each row's average, kept as the row's start time, and then
 * starts a periodic scan that compares the current cumulative volume with the value seen on the
 * previous scan. Streaming events go into a queue that a drain timer turns into repaints, and
 * volume-topic events are also delivered again after a short delay to refresh their row. A Swing
 * timer refreshes the whole table every two seconds while the chart is loaded.
 */
package com.garverel.axialfinance.graphiques.columns;

import com.garverel.axialfinance.commons.AlertNotifier;
import com.garverel.axialfinance.commons.AlertSettings;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.Duration;
import com.garverel.axialfinance.commons.NotificationType2;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.TickResampler;
import com.garverel.axialfinance.commons.TickStore;
import com.garverel.axialfinance.graphiques.streaming.StreamingController;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.StreamingEvent;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * Gestionnaire d'alertes sur volumes pour le tableau des cours
 */
public class VolumeAlertManager implements com.garverel.axialfinance.graphiques.columns.StockTextSetter {
    private DynamicTabFrame app;
    /**
     * Maps a stock to its model row index in the tab.
     */
    private DynamicTabModel rowLocator;
    /**
     * Set through setTableModel; setText needs it set before the first delayed dispatch runs.
     */
    private com.garverel.axialfinance.graphiques.columns.RecapTableModel tableModel;
    private com.garverel.axialfinance.graphiques.columns.DelayedDispatcher dispatcher;
    private com.garverel.axialfinance.graphiques.columns.VolumeTab table;

    /**
     * Rebuilt on the caller's thread and read by the scan and drain timer threads without locking;
     * being copy-on-write, each reader walks a snapshot. Never replaced, as the volume table shares it.
     */
    private final List<com.garverel.axialfinance.graphiques.commons.RecapState> volumeRows = new CopyOnWriteArrayList<>();

    /**
     * Replaced on each startDetection; stopDetection cancels it but keeps the reference.
     */
    private java.util.Timer volumeTimer;

    /**
     * Détection active : option activée et flux temps réel ouvert
     */
    private boolean realtimeEnabled;
    /**
     * Highest cumulative-to-average ratio over rows with a known average. Every scan recomputes it
     * from zero, even when detection is off.
     */
    private double maxVolumeRatio;

    /**
     * Timer pour rafraichir le tableau toutes les 2 secondes
     */
    private javax.swing.Timer refreshTimer;
    /**
     * Delay in milliseconds before a volume event is dispatched again to refresh its row.
     */
    private int delayMs = 450;
    private Timer drainTimer;
    /**
     * Bounded to 10000 entries; once full, put in onStreamingEvent blocks the streaming caller
     * until the drain task empties the queue.
     */
    private BlockingQueue<Recap> pendingRecaps = new LinkedBlockingQueue<>(10000);
    private org.apache.commons.configuration.Configuration configuration = PreferencesStore.getInstance().getDataConfiguration();
    private Logger logger = Logger.getLogger(getClass().getName());

    /**
     * All three timers start here, but table and tableModel arrive later through setters and must
     * be set before events or refreshes reach them.
     */
    public VolumeAlertManager(DynamicTabFrame app) {
        this.app = app;
        rowLocator = app.getTab();
        dispatcher = new com.garverel.axialfinance.graphiques.columns.DelayedDispatcher(this);

        drainTimer = new Timer("updatelVolume.VolumesController", true);
        // First drain after 2000 ms, then one every 1000 ms.
        drainTimer.scheduleAtFixedRate(new com.garverel.axialfinance.graphiques.columns.VolumeAlertManager.RecapQueueDrainTask(), 2000, 1000);

        ActionListener alistener = (event) -> refreshTableIfVisible();
        // A Swing timer, so refreshTableIfVisible runs on the event thread every 2000 ms.
        refreshTimer = new javax.swing.Timer(2000, alistener);
        refreshTimer.start();
    }

    public void setTable(com.garverel.axialfinance.graphiques.columns.VolumeTab table) {
        this.table = table;
    }

    public void setTableModel(com.garverel.axialfinance.graphiques.columns.RecapTableModel tableModel) {
        this.tableModel = tableModel;
    }

    public com.garverel.axialfinance.graphiques.columns.VolumeTab getTable() {
        return table;
    }

    /**
     * Cancelling the dispatcher also drops any pending and later delayed dispatches.
     */
    public void stop() {
        refreshTimer.stop();
        dispatcher.cancel();
        if (drainTimer != null)
            drainTimer.cancel();
        if (volumeTimer != null)
            volumeTimer.cancel();
    }

    public List<com.garverel.axialfinance.graphiques.commons.RecapState> getVolumeRows() {
        return volumeRows;
    }

    /**
     * Reconstruit les lignes de volume à partir des recaps du tableau.
     */
    public void reloadVolumeRows() {
        // Stops the scan before the shared list is cleared. Detection is not restarted here; it
        // resumes when an AverageVolumeWorker finishes.
        stopDetection();
        List<Recap> list = app.getTab().getRecaps();
        // Rows are recreated from scratch, so their averages must be recomputed afterwards, as
        // onStocksChanged does.
        volumeRows.clear();
        for (Recap recap : list) {
            com.garverel.axialfinance.graphiques.commons.RecapState state = new com.garverel.axialfinance.graphiques.commons.RecapState(recap);
            state.setFlagged(false);

            volumeRows.add(state);
        }
        table.refreshData();
    }

    /**
     * Does nothing when no stock was added or removed. Otherwise it rebuilds the rows and
     * recomputes averages in the background, and the worker's done restarts detection.
     */
    public void onStocksChanged(List<Stock> added, List<Stock> removed) {
        if (added.isEmpty() && removed.isEmpty())
            return;

        reloadVolumeRows();
        new VolumeAlertManager.AverageVolumeWorker().execute();
    }


    /**
     * Reached on the event thread through DelayedDispatcher. The text is ignored; only the stock's
     * row is repainted, and only when its model index is in range.
     */
    @Override
    public void setText(Recap recap, String text) {
        int index = rowLocator.indexOfStock(recap.getStock());
        if (index >= 0 && index < tableModel.getRowCount()) {
            tableModel.fireTableRowsUpdated(index, index);
        }
    }


    public void onStreamingEvent(StreamingEvent event) {
        try {
            // Blocks while the queue is full; if interrupted, the recap is not queued and only a
            // warning is logged.
            pendingRecaps.put(event.getRecap());
        } catch (InterruptedException e) {
            logger.log(Level.WARNING, e.getMessage(), e);
        }
        if (isVolumeTopic(event.getTopic()))
            notifyVolumeChange(event.getRecap(), event.getTopic());

        SwingUtilities.invokeLater(() -> {
            int rowIndex = rowLocator.indexOfStock(event.getStock());
            if (rowIndex >= 0 && rowIndex < table.getTable().getModel().getRowCount()) {
                // The table may be sorted, so the model row must be converted to a view row before
                // refreshing.
                int viewRowIndex = table.getTable().convertRowIndexToView(rowIndex);
                table.refreshRow(viewRowIndex);
            }
        });

    }

    private void notifyVolumeChange(Recap recap, String topic) {
        if (!isVolumeTopic(topic))
            return;

        // Fires at now plus delayMs, for example 450 ms later.
        dispatcher.scheduleDispatch(recap, topic, System.currentTimeMillis() + delayMs);
    }

    private boolean isVolumeTopic(String topic) {
        return "CumulativeVolume".equals(topic);
    }


    /**
     * Skips the refresh until a frame exists and the chart is loaded.
     */
    private void refreshTableIfVisible() {
        if (app.getFrame() != null && app.isChartLoaded()) {
            table.refreshData();
        }
    }

    public void recomputeAverages() {
        new VolumeAlertManager.AverageVolumeWorker().execute();
    }

    /**
     * Detection needs both the option and an open stream. The rows are reset and the scan timer is
     * replaced in every case, because the scan also keeps maxVolumeRatio up to date when detection
     * is off.
     */
    public void startDetection() {
        logger.info("Démarrage de la détection des alertes sur volumes dans le tableau des cours");
        realtimeEnabled = configuration.getBoolean("realtime.trieuse", false) &&
                StreamingController.getInstance().isStreamingOpen();

        resetVolumeRows();

        if (volumeTimer != null)
            volumeTimer.cancel();

        volumeTimer = new java.util.Timer("volume.tabdyn", true);
        try {
            // First scan after 500 ms, then one every scanPeriod ms.
            volumeTimer.scheduleAtFixedRate(new com.garverel.axialfinance.graphiques.columns.VolumeAlertManager.VolumeScanTask(), 500, scanPeriod);
        } catch (Exception e) {
        }
    }

    private void resetVolumeRows() {
        // Clearing warmedUp makes the next scan record baseline volumes only.
        warmedUp = false;

        for (com.garverel.axialfinance.graphiques.commons.RecapState st : volumeRows) {
            st.setEndTime(0);
            st.setStartDate(null);
            st.setEndDate(null);
            st.setActive(false);
            st.setFlagged(false);
        }
    }

    public void stopDetection() {
        logger.info("Arrêt de la détection des alertes sur volumes dans le tableau des cours");
        realtimeEnabled = false;
        if (volumeTimer != null) {
            volumeTimer.cancel();
        }
    }

    private int scanPeriod = 2000;

    /**
     * Par principe on laisse passer la premiere tick avant de s'occuper des alertes de volume
     */
    private boolean warmedUp = false;

    public void onActionEvent(ActionEvent event) {
        if (app == null) return;
        if ("realtime.trieuse.run".equals(event.getActionCommand()) || "newperiod".equals(event.getActionCommand())) {
        }
    }

    public void restartAverages() {
        new VolumeAlertManager.AverageVolumeWorker().execute();
    }

    /**
     * Restarts detection so realtimeEnabled is read again from the option.
     */
    public void onTradingToggled() {
        table.getTableModel().fireTableDataChanged();
        stopDetection();
        startDetection();
        app.getChartState().updateInfo();
    }

    /**
     * The ratios are read on every scan anyway. The restart resets every row's state and the
     * warm-up, so alerts can fire again under the new ratios.
     */
    public void onRatiosChanged() {
        stopDetection();
        app.getChartState().updateInfo();
        startDetection();
        table.getTableModel().fireTableDataChanged();

    }

    /**
     * @return le ratio maximal entre volume cumulé et volume moyen
     */
    public double getMaxVolumeRatio() {
        return maxVolumeRatio;
    }

    /**
     * Drains every queued recap, keeps the last one per stock id and posts one repaint for each
     * kept recap that matches a row. For example, three recaps for stock 7 and one for stock 9,
     * both in the table, give two repaint posts.
     */
    private class RecapQueueDrainTask extends TimerTask {
        @Override
        public void run() {
            List<Recap> pulls = new ArrayList<>();
            pendingRecaps.drainTo(pulls);

            if (pulls.isEmpty()) return;

            // indexation par stockId pour ne garder qu'un seul recap par valeur
            Map<Long, Recap> map = new HashMap<>();

            for (Recap recap : pulls) {
                map.put(recap.getStock().getId(), recap);
            }

            for (Recap recap : map.values()) {
                for (Iterator<com.garverel.axialfinance.graphiques.commons.RecapState> it = volumeRows.iterator(); it.hasNext(); ) {
                    com.garverel.axialfinance.graphiques.commons.RecapState st = it.next();
                    if (st.getRecap().getStock().getId() == recap.getStock().getId()) {
                        SwingUtilities.invokeLater(() -> {
                            if (table != null)
                                table.repaintTable();
                        });
                        break;
                    }
                }
            }
        }
    }

    /**
     * Runs on the volume timer thread. It reads each row's average, stored as start time, and the
     * end time that holds the cumulative volume seen on the previous scan.
     */
    class VolumeScanTask extends TimerTask {
        @Override
        public void run() {
            maxVolumeRatio = 0;

            for (com.garverel.axialfinance.graphiques.commons.RecapState st : volumeRows) {
                if (st.getStartTime() > 0) {
                    // For example, a cumulative volume of 30000 against an average of 20000 gives
                    // 1.5.
                    maxVolumeRatio = Math.max(maxVolumeRatio, 1.0 * st.getRecap().getCumulVolume() / st.getStartTime());
                }
            }

            if (!realtimeEnabled) {
                return;
            }

            // Read on each scan, so changes made in the dialog apply from the next pass.
            int OPEN_TICK = configuration.getInt("realtime.open.tps", 15);
            double OPEN_EXCEEDING_VOLUME_RATIO = configuration.getDouble("realtime.open.ratio", 0.2);
            double SESSION_EXCEEDING_VOLUME_RATIO = configuration.getDouble("realtime.seance.ratio", 0.5);

            for (com.garverel.axialfinance.graphiques.commons.RecapState st : volumeRows) {
                long msv = st.getStartTime();

                // The first pass after a start only records the current volume, so volume traded
                // before detection began cannot trigger an alert.
                if (!warmedUp) {
                    st.setEndTime(st.getRecap().getCumulVolume());
                    continue;
                }

                // Rows with no volume yet keep their previous baseline.
                if (st.getRecap().getCumulVolume() > 0) {
                    // A cumulative volume lower than the last one seen, as when a new session
                    // starts, clears the row.
                    if (st.getEndTime() > st.getRecap().getCumulVolume()) {
                        // le volume cumulé a diminué : on réinitialise l'état de la ligne
                        st.setEndTime(0);
                        st.setStartDate(null);
                        st.setEndDate(null);
                        st.setActive(false);
                        st.setFlagged(false);
                        continue;
                    }


                    int type = computeOpenStatus(st.getRecap(), OPEN_TICK);

                    if (type == 1) {
                        // For example, an average of 100000 with ratio 0.2 gives a threshold of
                        // 20000; going from 18000 to 21000 crosses it, records the start date and
                        // alerts. Later scans only keep the row active.
                        double OEV = msv * OPEN_EXCEEDING_VOLUME_RATIO;
                        if (st.getEndTime() < OEV && st.getRecap().getCumulVolume() >= OEV) {
                            st.setStartDate(st.getRecap().getLastTrade().getDate());
                            // Must run before setActive, because fireAlert returns early for rows
                            // that are already active.
                            fireAlert(1, st, OPEN_EXCEEDING_VOLUME_RATIO);
                        }

                        if (st.getRecap().getCumulVolume() >= OEV)
                            st.setActive(true);
                    } else if (type == 2) {
                        // For example, an average of 100000 with ratio 0.5 gives a threshold of
                        // 50000; flagged is set only after the alert for the same reason as
                        // active.
                        double SEV = msv * SESSION_EXCEEDING_VOLUME_RATIO;
                        if (st.getEndTime() < SEV && st.getRecap().getCumulVolume() >= SEV) {
                            st.setEndDate(st.getRecap().getLastTrade().getDate());
                            fireAlert(2, st, SESSION_EXCEEDING_VOLUME_RATIO);
                        }

                        if (st.getRecap().getCumulVolume() >= SEV)
                            st.setFlagged(true);
                    }
                    // Becomes the previous volume for the next scan's crossing test.
                    st.setEndTime(st.getRecap().getCumulVolume());

                }
            }

            warmedUp = true;
            if (table != null)
                table.repaintTable();
        }

        /**
         * Type 1 alerts only while the row is not active and type 2 only while it is not flagged,
         * so each row alerts at most once per threshold until it is reset. The notification
         * switches are read from preferences for each alert, so dialog changes apply to the next
         * one without a restart.
         */
        private void fireAlert(int type, com.garverel.axialfinance.graphiques.commons.RecapState st, double ratio) {
            if (!((type == 1 && !st.isActive()) || (type == 2 && !st.isFlagged()) || type == 3)) {
                return;
            }
            AlertSettings settings = new AlertSettings();
            settings.setStockName(st.getRecap().getStock().getName());
            settings.setSymbol(Messages.getLocalizedString("word.alert") + " " +
                    Messages.getLocalizedString("word.volume") + " -> " + st.getRecap().getStock().getName());
            settings.setDescription(buildAlertTitle(type, ratio));
            settings.setDate(st.getRecap().getLastTrade().getDate());

            org.apache.commons.configuration.Configuration prefs = com.garverel.axialfinance.commons.PreferencesStore.getInstance().getDataConfiguration();
            settings.setActive(prefs.getBoolean("alert.vol.son.onoff", false));
            settings.setNotificationType(NotificationType2.NOTIF_ALERT_VOLUME);
            settings.setTriggered(prefs.getBoolean("alert.vol.popup.onoff", false));
            settings.setRepeat(prefs.getBoolean("alert.vol.journal.onoff", false));
            settings.setEnabled(prefs.getBoolean("alert.vol.email.onoff", false));
            settings.setComment(prefs.getString("alert.adr.email", ""));
            settings.setVisible(prefs.getBoolean("alert.vol.systemtray.onoff", false));
            new AlertNotifier(null, settings);
        }

    }

    /**
     * Other types get "?" as the key. The ratio arrives as a fraction, such as 0.2, not as a
     * percentage.
     */
    private String buildAlertTitle(int type, double ratio) {
        String key = "?";
        if (type == 1)
            key = Messages.getLocalizedString("lib.volopen");
        else if (type == 2)
            key = Messages.getLocalizedString("lib.volsession");

        return Messages.format("mes.volalertbook.2", key, com.garverel.axialfinance.commons.display.PriceFormats.getTwoToThreeDecimals().format(ratio));
    }

    /**
     * @return 1 pendant la période d'ouverture, 2 après celle-ci, 0 avant l'ouverture ou sans heure de dernier échange
     */
    private int computeOpenStatus(Recap recap, int openDuration) {
        // Open and time are compared in the units returned by DateHelper.toTimeOfDay. A time of 0
        // is treated as unknown. For example, with open 540 and duration 15, time 550 gives 1,
        // time 556 gives 2 and time 530 gives 0.
        int open = recap.getStock().getCurrentSchedule().getOpen(2);
        int time = 0;
        if (recap.getLastTrade().getDate() != null) {
            time = DateHelper.toTimeOfDay(recap.getLastTrade().getDate(),
                    recap.getStock().getCurrentSchedule().getTimeZone());
        }
        if (time != 0 && time >= open) {
            if (time >= open && time <= open + openDuration) {
                return 1;
            }
            return 2;
        }
        return 0;
    }


    /**
     * Fills every row's average off the event thread. done then runs on the event thread, repaints
     * the table and starts detection, which resets the rows.
     */
    private class AverageVolumeWorker extends SwingWorker {

        @Override
        protected Object doInBackground() throws Exception {
            Duration d = Duration.ONE_MONTH;
            try {
                // The stored value is an index into periodOptions, 2 by default. An index at or
                // past the end keeps ONE_MONTH, and a negative one throws inside the try and also
                // keeps it.
                int cfgIndex = configuration.getInt("realtime.update-periode-trivol", 2);
                if (cfgIndex < VolumeAlertPanelBuilder.periodOptions.length) {
                    d = VolumeAlertPanelBuilder.periodOptions[cfgIndex];
                }
            } catch (Exception e) {
            }

            // Goes back approxDays times 86,400,000 ms; for example, 7 days is 604,800,000 ms.
            Date from = new Date(new Date().getTime() - d.toApproxDays() * 24 * 60 * 60 * 1000L);
            for (com.garverel.axialfinance.graphiques.commons.RecapState st : volumeRows) {

                // The average is stored as the row's start time; the scan uses it as the threshold
                // base.
                st.setStartTime(averageVolumeSince(st.getRecap().getStock(), from));
            }

            return null;
        }

        @Override
        protected void done() {
            table.repaintTable();
            startDetection();
        }
    }

    /**
     * Volume quotidien moyen depuis la date donnée
     */
    private long averageVolumeSince(Stock stock, Date from) {
        // Returns 0 when there is no series, no daily ticks, no tick on or after from, or the
        // start index is out of range.
        TickStore store = com.garverel.axialfinance.graphiques.palmares.QuoteSeriesManager.getInstance().getSeries(stock.getId());
        if (store == null)
            return 0;


        List<Tick> ticks = store.seriesFor(Periodicite.DAILY).getTicks();
        if (ticks.isEmpty() || ticks.get(ticks.size() - 1).getDate().before(from))
            return 0;

        int startIndex = TickResampler.indexOfDate(ticks, from, true);
        if (startIndex < 0 || startIndex >= ticks.size())
            return 0;

        long sum = 0;
        // Averages over the ticks from startIndex through the last one, with integer division:
        // volumes 100, 200 and 400 give 700 / 3 = 233.
        for (int i = startIndex; i < ticks.size(); i++) {
            sum += ticks.get(i).getVolume();
        }

        if (!ticks.isEmpty())
            sum = sum / (ticks.size() - startIndex);
        else
            sum = 0;

        return sum;
    }
}
