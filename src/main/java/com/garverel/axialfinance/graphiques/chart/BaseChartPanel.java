package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.bourse.AnalysesNotifier;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.FontSizeNotifier;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.Duration;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.ProgressDialog2;
import com.garverel.axialfinance.commons.TradingCalendar;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.StockDropListener;
import com.garverel.axialfinance.commons.display.StockNames;
import com.garverel.axialfinance.downloads.AbstractTickDownloader;
import com.garverel.axialfinance.downloads.DownloadEventBus;
import com.garverel.axialfinance.downloads.StockLoadCallback;
import com.garverel.axialfinance.graphiques.BaseFrame;
import com.garverel.axialfinance.graphiques.DetachableFrame;
import com.garverel.axialfinance.graphiques.FrameModel;
import com.garverel.axialfinance.graphiques.FrameRegistry;
import com.garverel.axialfinance.graphiques.FrameRequest;
import com.garverel.axialfinance.graphiques.GraphEventListener;
import com.garverel.axialfinance.graphiques.commons.DateRange2;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.axialfinance.graphiques.timecursor.TimeInterval;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.LastTickCache;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.trading.BackTestResult;
import com.garverel.axialfinance.trading.BacktestListener;
import com.garverel.axialfinance.trading.BacktestSignalThread;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.RuleBackTestThread;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.signal.Signal2;
import com.garverel.commun.ui.SelectingDesktopPane;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.commons.lang.SystemUtils;

/**
 * Abstract base for all chart panel implementations.
 * <p>
 * Encapsulates the chart lifecycle: stock loading, data fetching,
 * zoom/scroll management, cursor state and backtesting, rendered through
 * an {@link AbstractGraphPanel}.
 * </p>
 */
public abstract class BaseChartPanel extends GraphContext implements ActionListener, GraphMenuListener,
        StockLoadCallback, BacktestListener, IndicatorListener {

    /** Settings */
    protected ChartPanel settings;

    /** Ticks to graph */
    protected ChartSeries dataSource;

    /** Chart panel normal */
    protected AbstractGraphPanel graphPanel;

    /** Periodicity */
    protected Periodicite periodicity;

    /** reload demande */
    protected boolean reloadPending;

    /** History */
    protected StockHistory stockHistory = new StockHistory();

    /** Initializing */
    protected boolean initializing;

    /** Updating */
    protected boolean updating;

    /** Locker pour les maj des indicateurs */
    protected final Object lock = new Object();

    /** Format des pourcents */
    private DecimalFormat percentFormat = new DecimalFormat("#0.00%");

    /** Layout fait */
    protected boolean layoutDone;

    /** Glass overlay pour le chargement des cours */
    protected JPanel glassOverlay;

    /**
     * CTOR vide, pour les sous-classes.
     */
    protected BaseChartPanel() {
    }

    /**
     * CTOR standard : cree le graphe standard et le branche au settings.
     */
    public BaseChartPanel(JDesktopPane pane, ChartPanel settings) {
        super();

        // Stays true while the constructor wires the chart, so isInitializing reports setup in
        // progress.
        initializing = true;

        // Store le settings
        this.settings = settings;
        stock = settings.getStock();
        dataSource = settings.getTicks();

        // Charge le font size pour le chart
        this.settings.loadFontRatio();

        // Cree le graphe et l'initialise
        graphPanel = (AbstractGraphPanel) ContexteBourse.getComponentManager().getComponent("graphepanel");
        // Owner and theme are set before the frame holder and listeners use the graph panel.
        graphPanel.setOwner(this);
        graphPanel.setTheme(this);

        // Fait du chart panel un drop target
        new DropTarget(graphPanel, new StockDropListener(this));

        // Cree le frame holder approprie
        if (pane instanceof SelectingDesktopPane) {
            // Pane avec selection
            frameHolder = new DetachableFrame(this, pane);

            // Associe les settings au frame holder
            frameHolder.setFrameSettings(settings);

            // Initialise le contenu et le frame
            frameHolder.setContentPanel(graphPanel);
            frameHolder.setFrameStyle(Icons.twoToneIcon);
            frameHolder.restoreFrame(settings.getLocation(), settings.getSize());
        }

        // Utilise la taille de depart du chart
        settings.setSize(graphPanel.getPainter().getSize());

        // Enregistre le graphe aupres des panneaux
        settings.getPanes().register(this);

        // Demande le chargement du stock
        GraphicCache.getInstance().loadStock(settings.getStock());

        // Recoit l'update des analyses
        AnalysesNotifier.getInstance().addListener(this);
        DownloadEventBus.getInstance().addListener(this);

        // Rattache le conteneur de la fenetre
        if (frameHolder != null) {
            attachContainer(frameHolder);
        }

        // Initialization ends before the chart joins the frame registry and the font-size
        // notifier, so those see a fully built chart.
        initializing = false;

        FrameRegistry.getInstance().addListener(this);

        FontSizeNotifier.getInstance().addListener(this);
    }

    @Override
    public FrameModel getFrameType() {
        return settings;
    }

    @Override
    public void closeFrame(FrameRequest frameRequest) {
        // S'efface des notifications d'analyse
        AnalysesNotifier.getInstance().removeListener(this);

        // S'efface dans le download event bus
        DownloadEventBus.getInstance().removeListener(this);

        // S'efface du holder
        graphPanel = null;
        frameHolder = null;

        // S'efface du frame registry
        FrameRegistry.getInstance().removeListener(this);

        // S'efface du font size notifier
        FontSizeNotifier.getInstance().removeListener(this);

        super.closeFrame(frameRequest);
    }

    /**
     * Affiche ou cache l'indicateur de chargement sur le panneau glass du conteneur de la fenêtre.
     *
     * @param flag true pour afficher l'indicateur, false pour le masquer
     */
    public void showLoadingOverlay(boolean flag) {
        // The overlay is changed on the event thread, since this may be called from loader
        // threads.
        SwingUtilities.invokeLater(() -> {
            if (!flag) {
                if (this.glassOverlay != null) {
                    this.glassOverlay.removeAll();
                    this.glassOverlay.setVisible(false);
                }
            } else {
                if (this.frameHolder != null) {
                    // The glass pane of the frame holder is used first, then the panel's own root
                    // pane.
                    this.glassOverlay = (JPanel) this.frameHolder.getRootPane().getGlassPane();
                } else if (this.rootPane != null && this.rootPane.getGlassPane() != null) {
                    this.glassOverlay = (JPanel) this.rootPane.getGlassPane();
                }

                if (this.glassOverlay != null) {
                    this.glassOverlay.setLayout(new BorderLayout());

                    try {
                        // The indicator is added on each show, so the panel is emptied when
                        // hidden.
                        this.glassOverlay.add(new DownloadingIndicator());
                        this.glassOverlay.setVisible(true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        });

    }

    @Override
    public void onSelectionChanged(boolean newVisible) {
        if (frameHolder != null) {
            // applique le visible dans le frame si demande
            if (settings.isVisibilityLinked()) {
                frameHolder.getHostFrame().setVisible(newVisible);
            }
        }
    }

    @Override
    public void onRefresh() {
        if (frameHolder != null) {
            frameHolder.disposeFrame();
        }
    }

    /**
     * Change le stock affiche par le graphe.
     */
    public abstract void onStockChanged(Stock stock);


    public Stock getStock() {
        return stock;
    }

    /**
     * Appele quand l'etat de disponibilite du chart change.
     */
    protected abstract void onReadyChanged(boolean ready);

    @Override
    public void onStockSelected(Stock newStock) {
        // Utilise duplication ou non
        if (settings.getIndex() == 0) {
            // Change le stock pour celui de la selection
            onStockChanged(newStock);
        } else {
            // Construit le frame request
            FrameRequest frameRequest = new FrameRequest(this, settings.getIndex(), newStock);

            // Demande le changement du stock pour les ecrans qui matchent
            ContexteBourse.getEcranListener().dispatch(frameRequest);
        }
    }

    @Override
    public void setFrameListener(GraphEventListener listener) {
        frameListener = listener;
        graphPanel.setDateRange(listener);
    }

    /**
     * Retourne les settings du graphe.
     */
    public ChartPanel getSettings() {
        return settings;
    }

    /**
     * Retourne le panneau de graphe.
     */
    public AbstractGraphPanel getGraphPanel() {
        return graphPanel;
    }

    @Override
    public JComponent getMainComponent() {
        return graphPanel;
    }

    /**
     * Retourne le painter du graphe, ou null si le panneau n'existe plus.
     */
    public ChartPainter getPainter() {
        if (graphPanel != null) {
            return graphPanel.getPainter();
        }
        return null;
    }

    public JPanel getControlPanel() {
        return graphPanel.getControlPanel();
    }

    /**
     * Retourne la zone de dessin du graphe, ou null si le panneau n'existe plus.
     */
    public GraphPanel getChartArea() {
        if (graphPanel != null) {
            return graphPanel.getPainter();
        }
        return null;
    }

    /**
     * Retourne le bandeau d'en-tete (menus et legende), ou null si le panneau n'existe plus.
     */
    public JComponent getLegendPanel() {
        if (graphPanel != null) {
            return graphPanel.getInfoPanel();
        }
        return null;
    }

    /** Fenetre qui accueille les dialogues ouverts depuis le composant du graphe donne. */
    public Container getContainer(Component source) {
        GraphPanel area = getChartArea();
        if (area != null && area.getTopLevelAncestor() != null) {
            return area.getTopLevelAncestor();
        }
        return source != null && source.getParent() != null ? source.getParent() : null;
    }

    public Container findContainer(Component source) {
        return getContainer(source);
    }

    /** Supprime l'objet graphique selectionne. */
    public void deleteSelected() {
        if (isChartReady()) {
            getChartArea().deleteSelected();
        }
    }

    /** Duplique l'objet graphique donne. */
    public void duplicate(ObjetGraphique object) {
        if (isChartReady()) {
            getChartArea().copyObject(object);
        }
    }

    /** Ecouteur des dialogues d'edition des objets : redessine le graphe. */
    public ActionListener getEditListener() {
        return e -> setMode(RedrawMode.NONE);
    }

    public void requestRedraw(int mode) {
        setMode(mode);
    }

    public void setRedrawMode(int mode) {
        setMode(mode);
    }

    public void repaintGraph() {
        setMode(RedrawMode.NONE);
    }

    /** Affiche le stock choisi (recherche, liste), en tenant compte du groupe du graphe. */
    public void selectStock(Stock newStock) {
        onStockSelected(newStock);
    }

    /** Les donnees de reference sont pretes : le graphe recharge ses cours. */
    public void onMapReady() {
        if (isChartReady()) {
            reloadView();
        }
    }

    /**
     * Retourne la regle du graphe, ou null si le panneau n'existe plus.
     */
    public PriceAxisPanel getRuler() {
        if (graphPanel != null) {
            return graphPanel.getRuler();
        }
        return null;
    }

    /**
     * Par defaut, ne fait rien.
     */
    public void onAttach() {
    }

    /**
     * Show/hide les labels du graphe.
     */
    public void toggleCrosshair() {
        settings.setShowLabels(!settings.isShowLabels());
        graphPanel.showTopPanel();
    }

    /**
     * Show/hide la grille du graphe.
     */
    public void toggleGrid() {
        settings.setShowGrid(!settings.isShowGrid());
        graphPanel.showBottomPanel();
    }

    /**
     * Applique une bounds au frame holder.
     *
     * @param x      <CODE>int</CODE>
     * @param y      <CODE>int</CODE>
     * @param width  <CODE>int</CODE>
     * @param height <CODE>int</CODE>
     */
    public void setPanelBounds(int x, int y, int width, int height) {
        if (frameHolder != null) {
            frameHolder.setBounds(x, y, width, height);
        }
    }

    public void stepForward() {
        Stock stock = stockHistory.forward();

        if (stock != null) {
            onStockChanged(stock);
        }
    }

    public void stepBackward() {
        Stock stock = stockHistory.back();

        if (stock != null) {
            onStockChanged(stock);
        }
    }

    public void setCursorMode(int cursorMode) {
        graphPanel.setNavigatorZoom(cursorMode);
    }

    /**
     * Rafraichit le graphique en chargeant les nouvelles donnees depuis la source.
     *
     * <p>Recharge l'historique des cours, rafraichit la vue via {@link #refreshView()},
     * puis charge les cours quotidiens.</p>
     */
    protected void reloadData() {
        // The series is loaded first, before the view is rebuilt and before daily quotes are
        // merged, so the chart shows cached data while the download runs.
        dataSource.getSeries().load(settings.getStock(), computeHistoryStart(), settings.getPeriodicite(), settings.hasDividends(),
                                                          settings.hasJulyPriceBase());
        refreshView();

        // Charge les quotidiens
        loadDailyQuotes(!PlatformInfo.isCommodities());

        // Traitement post chargement
        if (settings.getStock().getId() != 0L) {
            onPostLoad();
        }

        // Traitement si pas en un tick
        if (settings.getPeriodicite() != Periodicite.UN_TICK) {
            onTickLoaded();
        }

        // The view is rebuilt a second time so it reflects the quotes merged by loadDailyQuotes.
        refreshView();
    }

    /**
     * Rafraichit la vue du graphique en rechargeant la periode visible.
     *
     * <p>Charge l'historique selon la periodicite courante, recalcule
     * les dates de vue, met a jour le titre et le layout
     * via {@link #updateTitleAndLayout()}.</p>
     */
    public void refreshView() {
        dataSource.loadHistory(settings.getPeriodicite());

        // Outside tick by tick, a kept shift preserves the current start and end; the dates are
        // only recomputed when needsShiftReload allows it.
        if (!settings.getPeriodicite().isTickByTick()) {
            // Recalcule les dates, ou conserve la plage courante
            if (needsShiftReload()) {
                settings.updateDates();
            } else {
                settings.setDateRange(settings.getStartDate(), settings.getEndDate());
            }

            // Charge les cours precedents
            settings.loadPreviousTicks();
        } else {
            settings.updateDates();
        }

        // Ajuste les dates si on shift en tick
        if (settings.getPeriodicite().isTickByTick() && needsShiftReload()) {
            settings.updateDates();
        }

        // Applique l'intervalle visible
        dataSource.appendBar(settings.getPeriodicite());

        // Mise a jour du titre
        updateTitleAndLayout();
        settings.resetView();

        // Panning left then right brings the view back to its right edge after the reset.
        settings.panLeft();
        settings.panRight();

        // The intervals are applied after the dates and scale are settled, since the time cursor
        // reads them from settings.
        applyIntervals(settings.getPreviewRange(), settings.getViewRange(), settings.getDataRange());

        onRedraw();
        setMode(RedrawMode.PARTIAL);
    }

    /**
     * Active ou desactive l'autoscale et notifie le registre des frames.
     *
     * @param autoScale true pour l'autoscale
     */
    public void setAutoscale(boolean autoScale) {
        settings.setShowLegend(autoScale);
        FrameRegistry.getInstance().notifyListeners(settings);
    }

    /**
     * Applique la position axeY, la date de curseur et la marge basse. Cette methode sert
     * a transmettre l'etat du curseur d'un graph a l'autre.
     *
     * @param topMargin   double
     * @param cursorDate  <CODE>Date</CODE>
     * @param bottomMargin <CODE>int</CODE>
     */
    public void applyCursorState(double topMargin, Date cursorDate, int bottomMargin) {
        settings.setTopMargin(topMargin);
        settings.setCursorDate(cursorDate);
        settings.setBottomMargin(bottomMargin);
    }

    @Override
    public void onChange(ChartPanel newSettings) {
        // applique le highlight sur les autres graphes du meme groupe
        boolean matchGroup = settings != newSettings && settings.getIndex() == newSettings.getIndex()
                && newSettings.getIndex() > 0;

        if (matchGroup) {
            // Valide si le curseur est vivant ou non
            if (newSettings.isShowLegend() && newSettings.getCursorDate() != null) {
                graphPanel.getPainter().setHighlight(newSettings);
            } else {
                graphPanel.getPainter().setHighlight((ChartPanel) null);
            }
        }
    }

    /**
     * Retourne true si les dates de la vue doivent etre recalculees : keep.shift.graph
     * inactif, pas de decalage, ou dates de vue absentes.
     */
    private boolean needsShiftReload() {
        // The dates are recomputed when shift keeping is off, when no shift state is set, or when
        // either view date is missing; a null date would otherwise reach setDateRange.
        return !settings.getBooleanSetting("keep.shift.graph")
               || settings.getPaneIndex() == ChartPanel.stateNone || settings.getStartDate() == null
               || settings.getEndDate() == null;
    }

    /**
     * Calcule la date de depart du telechargement en fonction de la duree configuree.
     *
     * @return la date la plus ancienne a charger
     */
    protected Date computeHistoryStart() {
        final Calendar now = DateHelper.truncateToDay(Calendar.getInstance());
        int minDays;

        if (!PlatformInfo.isCommodities()) {
            // 1825 days is about 5 years, the least history loaded for non-commodities, even when
            // the configured duration is shorter.
            minDays = Math.max(1825, // minimum 5 ans
                    DateHelper.daysInPeriod(settings.getDuration(), settings.getPeriodicite()));
        } else {
            // 7300 days is about 20 years, the least history loaded on the commodities platform.
            minDays = Math.max(7300, // minimum 20 ans
                    DateHelper.daysInPeriod(settings.getDuration(), settings.getPeriodicite()));
        }

        // The start is counted back from today truncated to midnight, so two calls on the same day
        // give the same date.
        now.add(Calendar.DAY_OF_YEAR, -minDays);

        // Ne donne jamais une date samedi ou dimanche
        if (now.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            // A Sunday start is moved forward one day and a Saturday start two days, so the start
            // always falls on a Monday when it would be a weekend.
            now.add(Calendar.DAY_OF_YEAR, 1);
        } else if (now.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            now.add(Calendar.DAY_OF_YEAR, 2);
        }

        return now.getTime();
    }

    /**
     * Telecharge et fusionne les cotations quotidiennes dans le cache.
     *
     * <p>Determine la date de debut : historique complet si le premier tick charge est
     * plus recent que la date de depart, sinon 5 jours avant le dernier tick en cache.
     * Sur les actions, verifie un saut de prix ({@link DailyTickCache#hasPriceJump})
     * et recharge alors l'historique complet. Affiche un overlay de chargement
     * sur OS X ou quand la date de debut remonte a plus de 180 jours.</p>
     */
    protected void loadDailyQuotes(boolean mode) {
        // Date 0 means a full history download; it stays so when mode is false or when neither the
        // series nor the cache has a tick.
        Date startDate = new Date(0L);
        boolean splitAdj = false;

        // A stock with id 0 is the empty placeholder stock and has no quotes to download.
        if (settings.getStock().getId() == 0L) {
            return;
        }
        if (mode) {
            Tick tick = dataSource.getFirstTick(Periodicite.DAILY);

            if (tick != null) {
                // When the oldest loaded daily tick is more recent than the wanted start, the
                // cache does not reach back far enough, so the whole history is fetched from the
                // epoch (date 0).
                if (tick.getDate().after(computeHistoryStart())) {
                    startDate = new Date(0L);
                    splitAdj = true;
                }
            }

            if (!splitAdj) {
                Tick lastTick = DailyTickCache.getInstance().getLastTick(settings.getStock());

                if (lastTick != null) {
                    Date last = lastTick.getDate();

                    // 5 jours avant le dernier tick
                    startDate = new Date(last.getTime() - 432000000L);
                    splitAdj = true;
                }
            }
        }

        try {
            // Indicateur de chargement quand on remonte a plus de 180 jours
            if (startDate.before(new Date(new Date().getTime() - 15552000000L))) {
                showLoadingOverlay(PlatformInfo.isCommodities());
            }

            // Affiche l'indicateur de chargement sur Mac
            if (SystemUtils.IS_OS_MAC_OSX) {
                showLoadingOverlay(true);
            }

            AbstractTickDownloader downloader = (AbstractTickDownloader) ContexteBourse.getComponentManager()
                    .getComponent("histo.daily");
            List daily = downloader.getTicks(settings.getStock(), startDate,
                    DateHelper.startOfDayIn(new Date(), TimeZone.getTimeZone("UTC")));

            // Historique complet recu : remplace les cours en cache
            if (startDate.getTime() == 0L && !daily.isEmpty()) {
                DailyTickCache.getInstance().deleteTicks(settings.getStock());
            }

            // The merge runs even after the delete above, so on a full reload the cache holds
            // exactly the downloaded ticks.
            DailyTickCache.getInstance().mergeTicks(settings.getStock(), daily);

            // Pour les actions, un saut dans le prix indique un split
            if (splitAdj && settings.getStock().isType(SegmentType.ACT)) {
                if (DailyTickCache.getInstance().hasPriceJump(settings.getStock())) {
                    logger.info("Reload cours cause split : " + settings.getStock().getName());
                    List newTicks = downloader.getTicks(settings.getStock(), new Date(0L), DateHelper
                            .startOfDayIn(new Date(), TimeZone.getTimeZone("UTC")));
                    DailyTickCache.getInstance().mergeTicks(settings.getStock(), newTicks);
                }
            }

            // Recharge les donnees de la serie
            dataSource.getSeries().load(settings.getStock(), computeHistoryStart(), settings.getPeriodicite(), settings.hasDividends(),
                                                              settings.hasJulyPriceBase());

            // Enleve l'overlay
            showLoadingOverlay(false);

            // Refresh les metadonnees du cours
            LastTickCache.getInstance().refresh(settings.getStock());
        } catch (Exception e) {
            // Enleve l'overlay
            showLoadingOverlay(false);

            // Download errors are logged and swallowed, so the caller always goes on with whatever
            // the cache holds.
            logger.log(Level.WARNING,
                    "Erreur pendant la mise à jour des cours journaliers de " + settings.getStock(), e);
        }
    }

    /**
     * Traitement post-chargement, appele par {@link #reloadData()} pour un stock
     * d'id non nul. La base est vide.
     */
    protected void onPostLoad() {
    }

    @Override
    public void onDataChanged() {
    }

    /**
     * Traitement appele par {@link #reloadData()} quand la periodicite n'est pas
     * un tick. La base est vide.
     */
    protected void onTickLoaded() {
    }

    @Override
    public void onStocksLoaded(Object loadSource, List<Stock> stocks) {
        // Si daily, on demande de recharger les donnees
        if ((stocks != null) && settings.getPeriodicite().isDaily()) {
            // Only a daily chart reacts, and only when its own stock is in the loaded list;
            // matches compare ids.
            for (Stock st : stocks) {
                if (st.getId() == settings.getStock().getId()) {
                    dataSource.loadStock(st);
                    reloadData();
                }
            }
        }
    }

    public void onStockRange(Stock stock, int stockCount) {
    }

    @Override
    public void clearSegments() {
        if (isChartReady()) {
            graphPanel.repaint();
        }
    }

    /**
     * Change le mode de redessin du chart.
     *
     * @param newMode le mode de redessin
     */
    @Override
    public void setMode(int newMode) {
        if (isChartReady()) {
            graphPanel.repaintAsync(newMode);
        }
    }

    public void fireTitleChange() {
        PropertyChangeEvent event = new PropertyChangeEvent(this, "frame.title", "", getTitle());
        changeSupport.firePropertyChange(event);

        if (isChartReady()) {
            graphPanel.repaint();
        }
    }

    /**
     * Construit le titre affiche dans la barre de frame ou l'onglet : nom du stock,
     * periodicite et prix.
     *
     * @return le titre formate
     */
    @Override
    public String getTitle() {
        if ((settings != null) && (settings.getStock() != null)) {
            StringBuilder title = new StringBuilder();

            // Titre de l'action
            title.append(StockNames.getDisplayName(settings.getStock()));

            // Periodicite
            title.append("  [" + settings.getPeriodicite().getLabel() + "]");

            // Prix
            String priceValue = buildPriceLabel();

            if (priceValue != null) {
                title.append("    " + priceValue);
            }

            return title.toString();
        }

        return "";
    }

    @Override
    protected String getBaseTitle() {
        String title = "";

        if ((settings != null) && (settings.getStock() != null) && (settings.getStock().getId() != 0L)) {
            title = StockNames.getDisplayName(settings.getStock());
        }

        return title;
    }

    public void setVisibleBars(int visibleBars) {
        graphPanel.setScale(visibleBars);
    }

    @Override
    public void actionPerformed(ActionEvent actionevent) {
        // Si analyse finie, on demande un redraw
        if (settings.getBooleanSetting("dbd") && "analyses.updated".equals(actionevent.getActionCommand())) {
            // Redessine si le graphe est complete
            if (isChartReady()) {
                graphPanel.repaint();
            }
        }
    }

    /** Redessine le graphe selon le mode donné (voir {@link RedrawMode}). */
    public void redraw(int mode) {
        setMode(mode);
    }

    public void clearCursor() {
        if (isChartReady()) {
            graphPanel.clearCursor();
        }
    }

    public void resetView() {
        if (isChartReady()) {
            graphPanel.resetView();
        }
    }

    /**
     * Par defaut, ne fait rien.
     */
    public void onIndicatorAdded(IndicatorWrapper wrapper) {
    }

    /**
     * Par defaut, ne fait rien.
     */
    @Override
    public void zoomOut() {
    }

    /**
     * Implementation par defaut, n'intervient pas.
     */
    protected void refreshIndicators() {
    }

    /**
     * Implementation par defaut, ne fait rien.
     */
    public void updateAnalyses() {
    }

    public void redrawLayers() {
        if (isChartReady()) {
            graphPanel.redrawLayers();
        }
    }

    /**
     * Met a jour le titre et le layout du graphe. Si le painter n'a pas encore
     * de largeur, remet seulement l'echelle a zero.
     */
    public void updateTitleAndLayout() {
        if (!isChartReady()) {
            return;
        }

        // Valide si on est deja size
        if (graphPanel.getPainter().getWidth() == 0) {
            settings.getScale().clear();
            return;
        }

        // Met a jour le titre
        PropertyChangeEvent event = new PropertyChangeEvent(this, "frame.title", "", getTitle());
        changeSupport.firePropertyChange(event);

        // Applique les changements ici
        settings.setDirty(true);

        // Applique le scale size
        settings.getScale().update();

        // Efface n'importe quel cursor mode
        settings.getRenderer().setCursorActive(false);
    }

    /**
     * Change la periodicite de donnees du graphe, dans un thread separe. Les parametres
     * de la fenetre changent en consequence.
     *
     * @param newPeriodicity <CODE>Periodicite</CODE>
     */
    public void changePeriodicity(final Periodicite newPeriodicity) {
        // The whole change runs off the event thread; updating stays true during the work and is
        // reset only when it ends normally, so an exception leaves it set.
        new Thread(() -> {
            updating = true;

            // Sauve la premiere periodicite
            Periodicite lastPeriodicity = settings.getPeriodicite();

            // Sauve la nouvelle periodicite
            settings.setPeriodicite(newPeriodicity);

            // Ancienne et nouvelle periodicite en 1 tick
            boolean under1Day = lastPeriodicity.isTickByTick() && (lastPeriodicity.getUnite() == Periodicite.UNITE_TICK)
                    && (lastPeriodicity.getDuree() <= 1);
            boolean newIsTick = settings.getPeriodicite().isTickByTick()
                    && (settings.getPeriodicite().getUnite() == Periodicite.UNITE_TICK)
                    && (settings.getPeriodicite().getDuree() <= 1);

            // Vide les recaps si on change de periodicite
            settings.getTicks().clearRecaps();

            // Adapte si on passe en 1 tick ou si on le quitte
            if ((!under1Day) && newIsTick) {
                settings.getPanes().enterSingleTickMode();
            }

            else if (under1Day && (!newIsTick)) {
                settings.getPanes().leaveSingleTickMode();
            }

            // De daily à daily
            if (lastPeriodicity.isDaily() && settings.getPeriodicite().isDaily()) {
                // Verifie si on doit recharger les donnees compte tenu du range de la vue
                reloadDailyIfStale();

                reloadView();
            }
            // de intraday à intraday
            else if (lastPeriodicity.isIntraday() && settings.getPeriodicite().isIntraday()) {
                // Reset le delta entre le debut et la fin
                settings.setDoubleSetting("delta.deb.fin", -1.0D);

                if (lastPeriodicity.isMinute() && settings.getPeriodicite().isMinute()) {
                    reloadView();
                } else {
                    if (lastPeriodicity.isTickByTick() && settings.getPeriodicite().isTickByTick()) {
                        // Tick by tick
                        onTickByTick();
                    } else {
                        // Classic reload du stock
                        settings.setPaneIndex(ChartPanel.stateNone);

                        // Recharge les ticks
                        onStockChanged(settings.getStock());
                    }
                }
            }
            // de daily à intraday
            else if (lastPeriodicity.isDaily() && settings.getPeriodicite().isIntraday()) {
                prepareDaily();

                // Reset le delta entre le debut et la fin
                settings.setDoubleSetting("delta.deb.fin", -1.0D);

                // Prepare vers le mode intraday
                prepareIntraday();

                // Sur minute, recharge le stock si demande
                if (settings.getPeriodicite().isMinute() && reloadPending && (!settings.hasDividends())) {
                    onStockChanged(settings.getStock());
                }
            }
            // de intraday à daily
            else if (lastPeriodicity.isIntraday() && settings.getPeriodicite().isDaily()) {
                clearIntradayCache();

                // Reset le delta entre le debut et la fin
                settings.setDoubleSetting("delta.deb.fin", -1.0D);

                resetLegend();

                // Adapte la periode quotidienne
                fitTimeRange();
            }

            updating = false;
        }).start();
    }

    /**
     * Recharge la vue pour la periodicite courante : recharge l'historique, recalcule
     * les dates, cale la vue a droite, applique les intervalles et met a jour le titre.
     */
    public void reloadView() {
        // Offsets are zeroed so the reloaded view is anchored at the right edge.
        settings.setDirty(true);
        settings.setStartOffset(0.0);
        settings.setEndOffset(0.0);

        // re-Charge l'historique necessaire depuis la source de donnees
        dataSource.loadHistory(settings.getPeriodicite());

        // Met a jour les dates de la vue
        settings.updateDates();

        dataSource.appendBar(settings.getPeriodicite());
        onRedraw();
        settings.getScale().update();

        settings.panRight();

        // Applique les intervalles
        applyIntervals(settings.getPreviewRange(), settings.getViewRange(), settings.getDataRange());

        settings.getPanes().clearSelectedDeal();

        // Mise a jour du titre
        PropertyChangeEvent event = new PropertyChangeEvent(this, "frame.title", "", getTitle());
        changeSupport.firePropertyChange(event);

        setMode(RedrawMode.PARTIAL);

        // onIntradayStart runs last, after the view and title are updated.
        if (settings.getPeriodicite().isIntraday()) {
            onIntradayStart();
        }
    }

    /**
     * Remet a zero la regle du graphe.
     */
    protected void resetLegend() {
        if (isChartReady()) {
            graphPanel.getRuler().reset();
        }
    }

    /**
     * Appele lors d'un changement entre deux periodicites tick by tick. La base est vide.
     */
    public void onTickByTick() {
    }

    /**
     * Change la duree de la vue et replace la periode a sa position d'origine.
     *
     * @param range <CODE>Duration</CODE>
     */
    public void setPeriodRange(Duration range) {
        updating = true;

        // Stocke l'ancienne duree
        Duration oldRange = settings.getDuration();

        // Met a jour la duree
        settings.setDuration(range);

        PropertyChangeEvent event = new PropertyChangeEvent(this, "frame.title", "", getTitle());
        changeSupport.firePropertyChange(event);

        // Enleve le mode de shift
        settings.setPaneIndex(ChartPanel.stateNone);

        settings.setDirty(true);

        if (settings.getPeriodicite().isDaily()) {
            reloadDailyIfStale();
        }
        else if (settings.getPeriodicite().isIntraday()) {
            onRangeChanged(oldRange);
        }

        // Place la periode a sa position originelle
        resetShift();

        updating = false;
    }

    /**
     * Recharge les donnees si les quotes chargees ne remontent pas jusqu'a la date
     * de depart demandee, ou si l'historique est vide.
     */
    private void reloadDailyIfStale() {
        Tick firstTick = settings.getTicks().getFirstTick(settings.getPeriodicite());
        Date requestedStart = computeHistoryStart();

        if (firstTick != null) {

            // Reload si requis
            if (requestedStart.before(firstTick.getDate())) {
                reloadData();
            }
        } else {
            // Cas des historiques vides
            reloadData();
        }
    }

    /**
     * Appele a la fin de {@link #reloadView()} en intraday.
     */
    protected void onIntradayStart() {
    }

    /**
     * Declenche lorsque la plage est changee en intraday.
     *
     * @param oldRange l'ancienne plage
     */
    protected void onRangeChanged(Duration oldRange) {
    }

    /**
     * Service de preparation de l'intraday.
     */
    protected void prepareIntraday() {
    }

    /**
     * Appele au passage de daily a intraday.
     */
    protected void prepareDaily() {
    }

    /**
     * Appele apres le rechargement de la vue.
     */
    protected void onRedraw() {

    }

    /**
     * Appele au passage d'intraday a daily.
     */
    protected void clearIntradayCache() {
    }

    /**
     * Adaptation de la fenetre lorsqu'on revient a un chart quotidien.
     */
    protected void fitTimeRange() {
        // Passe au mois si la plage fait moins de 30 jours
        if (settings.getDuration().toApproxDays() < 30) {
            setPeriodRange(Duration.ONE_MONTH);
        } else {
            reloadData();
        }
    }

    /**
     * Applique les intervalles de preview, de vue et de donnees au curseur temporel du graphe.
     *
     * @see com.garverel.axialfinance.graphiques.timecursor.TimeInterval
     */
    protected void applyIntervals(DateRange2 preview, DateRange2 window, DateRange2 dataRange) {
        if (!isChartReady()) {
            return;
        }

        // Applique la periode a afficher
        graphPanel.getTimeCursor().setViewInterval(toTimeInterval(window));

        // Adapte la preview a la date de debut (resultat non utilise)
        Date previewStart = preview.getStartDate();
        // The snapped preview bounds below are computed but never written back; only the unchanged
        // preview is applied.
        Date startDate = settings.snapToSession(previewStart);

        if (!TradingCalendar.isTradingDay(settings.getStock(), startDate)) {
            Date newMinimum = TradingCalendar.getFloorTradingDay(settings.getStock(), previewStart);
            new Date(newMinimum.getTime() + 86400000L - 1L);
        }

        // Adapte la preview a la date de fin (resultat non utilise)
        Date previewEnd = preview.getEndDate();
        Date endDate = settings.snapToSession(previewEnd);

        if (!TradingCalendar.isTradingDay(settings.getStock(), endDate)) {
            Date newMaximum = TradingCalendar.getNearestTradingDay(settings.getStock(), previewEnd);
            new Date(newMaximum.getTime());
        }

        // Applique la marge temporelle de preview
        graphPanel.getTimeCursor().setPreviewInterval(toTimeInterval(preview));

        // Applique l'intervalle de donnees
        graphPanel.getTimeCursor().setDataInterval(toTimeInterval(dataRange));

        // Applique le pas
        graphPanel.getTimeCursor().setStep(settings.getStepMillis());

        graphPanel.getTimeCursor().setBarMode(!settings.getPeriodicite().isTickByTick());

        // Applique le range temporel
        graphPanel.getTimeCursor().apply();
    }

    /**
     * Convertit un {@link DateRange2} en {@link TimeInterval} utilise
     * pour l'affichage par le curseur temporel. La conversion depend du type
     * de periodicite : quotidien (minuit UTC), intraday (alignement session)
     * ou tick par tick (conversion en microsecondes).
     *
     * @param range <CODE>DateRange2</CODE>
     * @return TimeInterval correspondant, ou null
     */
    private TimeInterval toTimeInterval(DateRange2 range) {
        // Fuseau horaire du stock
        TimeZone timezone = settings.getStock().getCurrentSchedule().getTimeZone();

        if (settings.getPeriodicite().isDaily()) {
            // Daily bounds are taken as calendar days in the stock's exchange time zone and
            // anchored at UTC midnight.
            return new TimeInterval(truncateToDay(range.getStartDate(), timezone), truncateToDay(range.getEndDate(),
                                                                                                                  timezone));
        } else if (settings.getPeriodicite().isIntraday()) {
            if (!settings.getPeriodicite().isTickByTick()) {
                return new TimeInterval(settings.alignToSession(range.getStartDate()),
                                        settings.alignToSession(range.getEndDate()));
            } else {
                TimeInterval value = new TimeInterval();

                // Microsecondes
                value.setBegin(1000L * range.getStartDate().getTime());
                value.setEnd(1000L * range.getEndDate().getTime());

                return value;
            }
        }

        // Returns null for a periodicity that is neither daily nor intraday.
        return null;
    }

    /**
     * Applique les intervalles de vue et de preview au graphe.
     *
     * @param range        <CODE>TimeInterval</CODE>, l'intervalle de vue
     * @param previewRange <CODE>TimeInterval</CODE>, l'intervalle de preview
     *
     * @see TimeInterval
     */
    public void applyTimeWindows(TimeInterval range, TimeInterval previewRange) {
        // stateThree marks the view as moved, so refreshView keeps these dates when
        // keep.shift.graph is on.
        settings.setPaneIndex(ChartPanel.stateThree);

        if (!settings.getPeriodicite().isTickByTick()) {
            settings.scrollToDate(range.getBeginDate());

            settings.setEndFromDate(range.getEndDate());
        } else {
            // Les ticks by tick sont en microsecondes
            settings.scrollToDate(new Date(range.getBegin() / 1000L));

            settings.setEndFromDate(new Date(range.getEnd() / 1000L));
        }

        // Ajuste les dates selon la periodicite
        if (!settings.getPeriodicite().isTickByTick()) {
            settings.setViewRange(new DateRange2(settings.snapToSession(range.getBeginDate()).getTime(),
                                                                 settings.snapToSession(range.getEndDate()).getTime()));
            settings.setPreviewRange(new DateRange2(settings.snapToSession(previewRange.getBeginDate()).getTime(),
                                                                    settings.snapToSession(previewRange.getEndDate()).getTime()));
        } else {
            // In tick by tick the view range comes from the start and end dates just set, not from
            // the interval.
            settings.setViewRange(new DateRange2(settings.getStartDate().getTime(), settings.getEndDate().getTime()));
            settings.setPreviewRange(new DateRange2(previewRange.getBegin() / 1000L, previewRange.getEnd() / 1000L));
        }

        if (!settings.getPeriodicite().isTickByTick()) {
            settings.loadPreviousTicks();
        }

        dataSource.appendBar(settings.getPeriodicite());

        settings.setDirty(false);

        settings.getScale().update();

        setMode(getDefaultMode());
    }

    /**
     * Change la date du curseur de la vue courante.
     *
     * @param newDate <CODE>Date</CODE>, la nouvelle date du curseur
     */
    public void setCursorDate(Date newDate) {
        // Convertit en millisecondes en tick by tick
        if (settings.getPeriodicite().isTickByTick()) {
            // In tick by tick the incoming date is in microseconds; dividing by 1000 turns it into
            // milliseconds.
            newDate = new Date(newDate.getTime() / 1000L);
        }

        settings.setPaneIndex(ChartPanel.stateOne);

        settings.scrollToDate(newDate);

        if (!settings.getPeriodicite().isTickByTick()) {
            settings.getViewRange().setStartDate(settings.snapToSession(newDate).getTime());
        } else {
            settings.getViewRange().setStartDate(newDate.getTime());
        }

        if (!settings.getPeriodicite().isTickByTick()) {
            settings.loadPreviousTicks();
        }

        dataSource.appendBar(settings.getPeriodicite());

        settings.setDirty(true);

        settings.getScale().update();

        setMode(getDefaultMode());
    }

    /**
     * Change les dates de fin de la vue et de la preview.
     *
     * @param start <CODE>Date</CODE>, la nouvelle date de fin de la vue
     * @param end   <CODE>Date</CODE>, la nouvelle date de fin de la preview
     */
    public void setDateRange(Date start, Date end) {
        // Convertit en millisecondes en tick by tick
        if (settings.getPeriodicite().isTickByTick()) {
            // Both dates are in microseconds in tick by tick and are turned into milliseconds.
            start = new Date(start.getTime() / 1000L);
            end = new Date(end.getTime() / 1000L);
        }

        settings.setPaneIndex(ChartPanel.stateTwo);

        // The start argument is used as the new end of the view and end as the end of the preview.
        settings.setEndFromDate(start);

        if (!settings.getPeriodicite().isTickByTick()) {
            settings.getViewRange().setEndDate(settings.snapToSession(start).getTime());
            settings.getPreviewRange().setEndDate(settings.snapToSession(end).getTime());
        } else {
            settings.getViewRange().setEndDate(start.getTime());
            settings.getPreviewRange().setEndDate(end.getTime());
        }

        settings.setDirty(true);

        settings.getScale().update();

        setMode(getDefaultMode());
    }

    protected int getDefaultMode() {
        return RedrawMode.NONE;
    }

    /**
     * Reinitialise le decalage temporel de la vue et rafraichit la vue.
     */
    public void resetShift() {
        settings.setIntSetting("shift.bar", 0);
        settings.setDoubleSetting("delta.deb.fin", -1.0D);
        settings.setPaneIndex(ChartPanel.stateNone);
        settings.setStartOffset(0.0);
        settings.setEndOffset(0.0);

        refreshView();
    }

    /**
     * Decale la vue d'une barre vers la gauche (-1) ou la droite (1).
     */
    public void shiftBars(int factor) {
        // Ne sort pas de la plage des donnees
        if (((factor == -1) && (!settings.getStartDate().after(settings.getDataRange().getStartDate())))
            || ((factor == 1) && (!settings.getEndDate().before(settings.getDataRange().getEndDate())))) {
            return;
        }

        // Enregistre le decalage pour le prochain refresh
        settings.setIntSetting("shift.bar", settings.getIntSetting("shift.bar", 0) + factor);

        // Retire si on revient a 0
        if (settings.getIntSetting("shift.bar", 0) == 0) {
            settings.setPaneIndex(ChartPanel.stateNone);
        } else {
            settings.setPaneIndex(ChartPanel.stateThree);
        }

        if (settings.getPeriodicite().isDaily()) {
            // Decale les dates
            DateHelper.shiftDate(settings.getStock(), settings.getStartDate(), factor, settings.getPeriodicite());
            DateHelper.shiftDate(settings.getStock(), settings.getEndDate(), factor, settings.getPeriodicite());
            DateHelper.shiftDate(settings.getStock(), settings.getViewRange().getStartDate(), factor, settings.getPeriodicite());
            DateHelper.shiftDate(settings.getStock(), settings.getViewRange().getEndDate(), factor, settings.getPeriodicite());

            // The preview start moves only when the view start has reached or passed it, so the
            // preview always contains the view.
            if (!settings.getStartDate().after(settings.getPreviewRange().getStartDate())) {
                DateHelper.shiftDate(settings.getStock(), settings.getPreviewRange().getStartDate(), factor,
                                                 settings.getPeriodicite());
            }

            if (!settings.getEndDate().before(settings.getPreviewRange().getEndDate())) {
                DateHelper.shiftDate(settings.getStock(), settings.getPreviewRange().getEndDate(), factor,
                                                 settings.getPeriodicite());
            }
        } else if (settings.getPeriodicite().isIntraday()) {
            if (!settings.getPeriodicite().isTickByTick()) {
                // Decalage en secondes dans la periodicite actuelle
                int ticks = factor * settings.getPeriodicite().getSecondes();

                DateHelper.shiftByTicks(settings.getStock(), settings.getStartDate(), ticks, settings.getPeriodicite());
                DateHelper.shiftByTicks(settings.getStock(), settings.getEndDate(), ticks, settings.getPeriodicite());
                DateHelper.shiftByTicks(settings.getStock(), settings.getViewRange().getStartDate(), ticks,
                                                      settings.getPeriodicite());
                DateHelper.shiftByTicks(settings.getStock(), settings.getViewRange().getEndDate(), ticks, settings.getPeriodicite());

                if (!settings.getStartDate().after(settings.getPreviewRange().getStartDate())) {
                    DateHelper.shiftByTicks(settings.getStock(), settings.getPreviewRange().getStartDate(), ticks, settings.getPeriodicite());
                }

                if (!settings.getEndDate().before(settings.getPreviewRange().getEndDate())) {
                    DateHelper.shiftByTicks(settings.getStock(), settings.getPreviewRange().getEndDate(), ticks, settings.getPeriodicite());
                }
            }
            // Tick by tick, decale toutes les dates du facteur
            else {
                // In tick by tick the dates move by the factor in milliseconds, i.e. 1 ms per
                // step.
                settings.setStartDate(new Date(settings.getStartDate().getTime() + factor));
                settings.setEndDate(new Date(settings.getEndDate().getTime() + factor));
                settings.getViewRange().setStartDate(settings.getViewRange().getStartDate().getTime() + factor);
                settings.getViewRange().setEndDate(settings.getViewRange().getEndDate().getTime() + factor);
                settings.getPreviewRange().setStartDate(settings.getPreviewRange().getStartDate().getTime() + factor);
                settings.getPreviewRange().setEndDate(settings.getPreviewRange().getEndDate().getTime() + factor);

                // Modifie les dates de preview si necessaire
                if (!settings.getStartDate().after(settings.getPreviewRange().getStartDate())) {
                    settings.getPreviewRange().setStartDate(settings.getStartDate().getTime());
                }

                if (!settings.getEndDate().before(settings.getPreviewRange().getEndDate())) {
                    settings.getPreviewRange().setEndDate(settings.getEndDate().getTime());
                }
            }
        }

        // Applique le changement
        applyIntervals(settings.getPreviewRange(), settings.getViewRange(), settings.getDataRange());

        if (!settings.getPeriodicite().isTickByTick()) {
            settings.loadPreviousTicks();
        }

        dataSource.appendBar(settings.getPeriodicite());

        settings.setDirty(false);

        settings.getScale().update();

        // The redraw comes last, after the intervals, previous ticks and scale are updated.
        setMode(RedrawMode.NONE);
    }

    public void zoomTo(double ratio) {
        settings.setPaneIndex(ChartPanel.stateOne);

        settings.scrollByAmount(ratio);

        settings.loadPreviousTicks();
        dataSource.appendBar(settings.getPeriodicite());

        settings.setDirty(true);

        settings.getScale().update();

        settings.resetView();

        // The cursor is applied before the intervals below, which apply it again with the new
        // ranges.
        graphPanel.getTimeCursor().apply();

        // Applique le changement
        applyIntervals(settings.getPreviewRange(), settings.getViewRange(), settings.getDataRange());

        setMode(RedrawMode.NONE);
    }

    /**
     * Retourne les objets graphiques du stock courant.
     *
     * @return une liste de {@link ObjetGraphique}
     * @see com.garverel.axialfinance.graphiques.commons.ObjetGraphique
     */
    public List<ObjetGraphique> getObjects() {
        return GraphicCache.getInstance().getAllObjects(settings.getStock());
    }

    /**
     * Retourne l'etat d'initialisation.
     *
     * @return <CODE>boolean</CODE>
     */
    public boolean isInitializing() {
        return initializing;
    }

    /**
     * Enregistre ce graphe aupres du frame de resistance support, s'il existe.
     */
    protected void registerFrame() {
        if (ContexteBourse.get("FrameEnterResSup") != null) {
            ((ResSupDialog) ContexteBourse.get("FrameEnterResSup")).bindChart(this);
        }
    }

    public JPanel getExtraPanel() {
        return null;
    }

    /**
     * Implementation par defaut, n'intervient pas.
     */
    public void onFocusChange(boolean focus, int oldIndex) {
    }

    public void onResize() {
    }

    public void onCleared() {
    }

    @Override
    public void redraw() {
        graphPanel.resetPainter();

    }

    public void setChartStyle(int style) {
        graphPanel.setPainterMode(style);
    }

    @Override
    public void addObject(ObjetGraphique object) {
        graphPanel.setGraphObject(object);
    }

    protected void setIndicatorIndex(int newIndex) {
        if (isChartReady()) {
            graphPanel.repaintNow(newIndex);
        }
    }

    public void refreshCursorLayer() {
        if (isChartReady()) {
            graphPanel.repaintPainter();
        }
    }

    @Override
    public void zoomIn() {
        graphPanel.updateZoomButtons();
    }

    public void setSpacing(int spacing) {
        graphPanel.scrollBy(spacing);
    }

    @Override
    public void setProgress(float progress) {
        // Applique la taille seulement si aucune taille de font n'est fixee
        if (!settings.hasFontSizeSetting()) {
            settings.setFontRatio(progress);
        }

        graphPanel.resetZoom();
    }

    @Override
    public void setProgressAnimated(float size, boolean nevasave) {
        // Sauve la taille, ou enleve le reglage
        if (nevasave) {
            settings.setFloatSetting("font.size", size);
        } else {
            settings.getProperties().remove("gra.font.size");
        }

        // Change le font size
        settings.setFontRatio(size);

        graphPanel.resetZoom();
    }

    /**
     * Lance le backtesting d'un signal.
     *
     * @param rule le signal a backtester
     */
    public void openIndicatorDialog(Signal2 rule) {
        // Cree le thread de backtesting du signal
        BacktestSignalThread thread = new BacktestSignalThread(this, rule);
        // The listener is set before the thread starts so onStarted is not missed.
        thread.setListener(this);

        // Cree le progress monitor
        ProgressDialog2 progressDialog = new ProgressDialog2();
        thread.setProgressMonitor(progressDialog);
        progressDialog.setVisible(true);
        thread.start();
    }

    @Override
    public void onStarted(Object asyncObject) {
        // Supprime les resultats precedents
        settings.getPanes().setBackTestResult((BackTestResult) null);

        setMode(RedrawMode.NONE);
    }

    @Override
    public void onFinished(Object source, BackTestResult result) {
        // Applique le resultat
        settings.getPanes().setBackTestResult(result);

        setMode(RedrawMode.NONE);
    }

    /**
     * Lance le backtesting d'une strategie.
     *
     * @param signal la strategie a backtester
     */
    public void openRuleDialog(final Strategy2 signal) {
        // Cree le thread de backtesting pour une regle complexe
        RuleBackTestThread thread = new RuleBackTestThread(this, signal);
        thread.setListener(this);

        // Cree le progress monitor
        ProgressDialog2 progressDialog = new ProgressDialog2();
        thread.setProgressMonitor(progressDialog);
        progressDialog.setVisible(true);
        thread.start();
    }

    @Override
    public void onStopped(Object asyncObject) {
        // Supprime les resultats
        settings.getPanes().setProgressResult((BackTestResult) null);

        setMode(RedrawMode.NONE);
    }

    @Override
    public void onProgress(Object obj, BackTestResult result) {
        // Applique le resultat
        settings.getPanes().setProgressResult(result);

        setMode(RedrawMode.NONE);
    }

    /**
     * Enleve le deal courant selectionne
     */
    public void clearSelectedDeal() {
        settings.getPanes().clearSelectedDeal();

        setMode(RedrawMode.NONE);
    }

    @Override
    public void refreshFrame(FrameRequest frameRequest) {
        setMode(RedrawMode.NONE);
    }

    @Override
    public void toggleFrameVisibility(FrameRequest frameRequest) {
        // Change la visibilite du frame
        if (frameHolder != null) {
            // The general tab is selected before the visibility flips so the frame change can be
            // seen.
            if ((ContexteBourse.getOngletGeneral() != null) && (!ContexteBourse.getOngletGeneral().isChartsSelected())) {
                ContexteBourse.getOngletGeneral().selectCharts();
            }

            frameHolder.getFrameSettings().setShown(!frameHolder.getFrameSettings().isShown());

            // Mets a jour le titre
            PropertyChangeEvent event = new PropertyChangeEvent(this, "frame.title", "", getTitle());
            changeSupport.firePropertyChange(event);
        }

        resizeFrame(frameRequest);
    }

    @Override
    public void resizeFrame(FrameRequest frameRequest) {
        if (!isChartReady()) {
            return;
        }

        settings.setGraphHeight(graphPanel.getPainter().getHeight());
        settings.setGraphWidth(graphPanel.getPainter().getWidth());

        settings.setDirty(true);

        // Reajuste l'echelle en fonction des nouvelles dimensions
        settings.getScale().resize();

        setMode(RedrawMode.NONE);
    }

    @Override
    public void resetFrame(FrameRequest fs) {
        if (isChartReady()) {
            graphPanel.getPainter().reset();
        }
    }

    public void onLayoutRefresh() {
    }

    @Override
    protected void onLayoutChanged() {
        layoutSettings.bindKey(KeyStroke.getKeyStroke("ctrl M"), "graphAction1");
        layoutSettings.bindAction("graphAction1", new GraphActionHandler(this, 1));

        layoutSettings.bindKey(KeyStroke.getKeyStroke("ctrl O"), "graphAction2");
        layoutSettings.bindAction("graphAction2", new GraphActionHandler(this, 2));

        layoutSettings.bindKey(KeyStroke.getKeyStroke("ctrl G"), "graphAction4");
        layoutSettings.bindAction("graphAction4", new GraphActionHandler(this, 4));

        layoutSettings.bindKey(KeyStroke.getKeyStroke("ctrl P"), "graphAction3");
        layoutSettings.bindAction("graphAction3", new GraphActionHandler(this, 3));

        layoutSettings.bindKey(KeyStroke.getKeyStroke("alt LEFT"), "previousStockAction");
        layoutSettings.bindAction("previousStockAction", new ChartAction(this));

        layoutSettings.bindKey(KeyStroke.getKeyStroke("alt RIGHT"), "nextStockAction");
        layoutSettings.bindAction("nextStockAction", new GraphAction(this));

        layoutSettings.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0), "findAction");

        // Every letter, digit and listed sign typed on the chart opens the stock search, and
        // letters also in upper case.
        for (char c : "abcdefghijklmnopqrstuvwxyz0123456789./:!+-_ ".toCharArray()) {
            layoutSettings.bindKey(KeyStroke.getKeyStroke(c), "findAction");

            if (Character.isLetter(c)) {
                layoutSettings.bindKey(KeyStroke.getKeyStroke(Character.toUpperCase(c)),
                                                    "findAction");
            }
        }

        // Touche F3 (commodities seulement)
        if (PlatformInfo.isCommodities()) {
            layoutSettings.bindKey(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), "enterStockAction");
            layoutSettings.bindAction("enterStockAction", new ApplyAction(this));
        }

        layoutSettings.bindAction("findAction", new StockSearchAction(this));
    }

    /**
     * Truncates the given timestamp to the start of the local calendar day
     * resolved in the supplied time zone, then re-anchors it at UTC midnight.
     *
     * @param instant the timestamp to truncate
     * @param timezone the timezone resolving the local calendar day
     * @return the UTC midnight timestamp anchoring the local calendar day
     */
    private Date truncateToDay(Date instant, TimeZone timezone) {
        // Year, month and day are read in the stock's time zone, so a late-evening instant there
        // stays on the same local day even when UTC has already moved on.
        Calendar calendar = Calendar.getInstance(timezone);
        calendar.setTime(instant);

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        Calendar dayStart = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        dayStart.set(year, month, day, 0, 0, 0);
        // Calendar.set leaves milliseconds untouched, so they are cleared to get an exact
        // midnight.
        dayStart.clear(Calendar.MILLISECOND);

        return dayStart.getTime();
    }

    /**
     * Retourne la date de depart du tick. La base retourne null.
     *
     * @return <CODE>Date</CODE>
     */
    protected Date getStartTickDate() {
        return null;
    }

    @Override
    public void onStockRemoved(Stock removedStock) {
        // Si le stock est le stock courant, vide le graphe
        if (removedStock.getId() == settings.getStock().getId()) {
            Stock stock = new Stock();
            stock.setExchange(ExchangeRepository.getInstance().getExchange(1));
            stock.setSegment(SegmentCache.getInstance().getSegment(0));
            stock.setName("");
            stock.setMnemo("");
            onStockChanged(stock);

            // Envoie le changement du titre dans l'onglet ou frame
            PropertyChangeEvent event = new PropertyChangeEvent(this, "frame.title", "", " ");
            // A single space is sent as title so the tab or frame shows an empty title.
            changeSupport.firePropertyChange(event);
        }
    }

    /**
     * Construit la chaine d'affichage du prix dans le titre. Utilise les recaps
     * et ticks pour determiner le dernier prix et la variation.
     *
     * @return la chaine du prix formatee, ou null si indisponible
     */
    private String buildPriceLabel() {
        int tickCount = settings.getTicks().getTickCount();

        // At least two ticks are needed so that a last tick and a change can both be shown;
        // otherwise the title has no price part.
        if (tickCount < 2) {
            return null;
        }

        Tick lastTick = settings.getTicks().getTick(tickCount - 1);
        Recap recap = RecapRepository.getInstance().getRecap(settings.getStock());

        // En intraday, pas de prix si le recap est absent ou plus ancien que le dernier tick
        if (settings.getPeriodicite().isIntraday()) {
            // In intraday the price is hidden when the recap has no last trade (time 0) or its
            // last trade is older than the last tick, so a stale recap never labels a fresher bar.
            if ((recap.getLastTrade().getDate().getTime() == 0L) || recap.getLastTrade().getDate().before(lastTick.getDate())) {
                return null;
            }
        }

        double valueRecapClose;
        if (recap.getLastTrade().getDate().getTime() != 0L) {
            valueRecapClose = recap.getPcEcartClose();
        } else {
            // si pas de recap, calcule la variation a partir de la cloture precedente
            double closePrevious = settings.getTicks().getPreviousClose(settings.getPeriodicite(), settings.hasDividends());
            // A previous close of zero would divide by zero, so the price label is dropped
            // instead.
            if (closePrevious == 0D) {
                return null;
            }
            // Without a recap the change is derived from the previous close, e.g. close 105
            // against a previous close of 100 gives 105 / 100 - 1 = 0.05, shown as "+5.00%".
            valueRecapClose = (lastTick.getClose() / closePrevious) - 1d;
        }

        String currency = "";

        // The currency is appended only for stocks the classifier accepts; for others the price is
        // followed by an empty currency.
        if (StockClassifier.isEligibleStock(settings.getStock())) {
            currency = settings.getStock().getDevise();
        }

        try {
            if (!PlatformInfo.isCommodities()) {
                // The plus sign is added by hand because the percent format prints only the minus
                // sign; a change of exactly zero takes the branch without a sign.
                if (valueRecapClose > 0d) {
                    return PriceFormats.formatForPrice(settings.getStock(), lastTick.getClose()).format(lastTick.getClose()) + " "
                           + currency + "  " + "(+" + percentFormat.format(valueRecapClose) + ")";
                } else {
                    return PriceFormats.formatForPrice(settings.getStock(), lastTick.getClose()).format(lastTick.getClose()) + " "
                           + currency + "  " + "(" + percentFormat.format(valueRecapClose) + ")";
                }
            }
            // Commodities : ecart en valeur
            else {
                // Commodities show the change as a price difference formatted for the stock, not
                // as a percentage.
                if (recap.getEcartClose() > 0d) {
                    return PriceFormats.formatForPrice(settings.getStock(), lastTick.getClose()).format(lastTick.getClose()) + "   "
                           + "(+" + PriceFormats.formatForStock(settings.getStock()).format(recap.getEcartClose()) + ")";
                } else {
                    return PriceFormats.formatForPrice(settings.getStock(), lastTick.getClose()).format(lastTick.getClose()) + "   "
                           + "(" + PriceFormats.formatForStock(settings.getStock()).format(recap.getEcartClose()) + ")";
                }
            }
        } catch (Exception e) {
            logger.log(Level.WARNING, "Impossible de créer la string du prix", e);
        }

        // Reached only when formatting threw; the title then gets an empty price rather than none.
        return "";
    }

    /**
     * Retourne un booleen signalant si le chart panel est pret a recevoir
     * les interactions avec l'utilisateur.
     *
     * @return <CODE>boolean</CODE>
     */
    protected boolean isChartReady() {
        // The chart is ready only while the graph panel and its painter exist; the panel becomes
        // null once the frame is closed.
        return (graphPanel != null) && (graphPanel.getPainter() != null);
    }


    public boolean containsStock(Long stockId) {
        for (Long id : collectStockIds()) {
            // Ids are compared as double values, so equal longs match whatever Long instances hold
            // them.
            if (id.doubleValue() == stockId.doubleValue()) {
                return true;
            }
        }

        return false;
    }

    // Ids des stocks passes en parametre aux indicateurs
    private Set<Long> collectStockIds() {
        // A TreeSet keeps each id once, however many indicators refer to it.
        final Set ids = new TreeSet<>();
        final List<IndicatorWrapper> wrappers = settings.getPanes().getIndicators();

        for (IndicatorWrapper wrapper : wrappers) {
            final Parameter[] definitions = wrapper.getParameters();
            final Parametres values = wrapper.getParamValues();

            for (String key : values.keySet()) {
                final ParamType type = findParamType(definitions, key);

                // Only parameters whose definition is of STOCK type give ids; keys without a
                // definition are skipped.
                if (type != null && ParamType.STOCK == type) {
                    ids.add(values.getLong(key));
                }
            }
        }
        return ids;
    }

    private ParamType findParamType(Parameter[] parameters, String key) {
        for (Parameter parameter : parameters) {
            if (parameter.getKey().equals(key)) {
                return parameter.getType();
            }
        }
        return null;
    }
}
