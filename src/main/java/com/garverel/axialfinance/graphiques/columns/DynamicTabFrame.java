/*
 * Runs a dynamic quotes-table window. It takes or builds a DynamicTabModel, loads its stocks, and
 * places three panels and a tabbed chart view inside a detachable frame. Streaming events come in
 * through processEvent and are routed by topic to the recap, event and volume panels. The
 * streaming state turns volume detection on and off. Personal-list, font and quote-series
 * notifications come from global singletons that the constructor registers with, and onClose must
 * run to detach from them and stop the panels. Stock edits go through the list DAO and then a
 * person-change broadcast, which comes back to this frame through onPersonChanged.
 */
package com.garverel.axialfinance.graphiques.columns;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.FontSizeNotifier;
import com.garverel.axialfinance.bourse.personlist.PersonChangeBus;
import com.garverel.axialfinance.bourse.personlist.PersonListener;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.graphiques.BaseFrame;
import com.garverel.axialfinance.graphiques.DetachableFrame;
import com.garverel.axialfinance.graphiques.FrameModel;
import com.garverel.axialfinance.graphiques.FrameState;
import com.garverel.axialfinance.graphiques.GraphEvent;
import com.garverel.axialfinance.graphiques.StreamingDispatcher;
import com.garverel.axialfinance.graphiques.palmares.QuoteSeriesManager;
import com.garverel.axialfinance.graphiques.palmares.Refreshable;
import com.garverel.axialfinance.graphiques.streaming.StreamingController;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Streaming;
import com.garverel.streaming.Recap;
import com.garverel.streaming.StreamingEvent;
import com.garverel.streaming.StreamingListener;
import com.garverel.streaming.StreamingState;
import com.garverel.streaming.StreamingStateListener;

import java.beans.PropertyChangeEvent;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.commons.configuration.Configuration;
import org.jdesktop.swingx.JXTable;

/**
 * Window controller that is also the listener for every bus it joins: reorder, personal list,
 * streaming events and state, and refresh.
 */
public class DynamicTabFrame extends BaseFrame implements ReorderListener, PersonListener, StreamingListener, StreamingStateListener, Refreshable {

    protected DynamicTabModel tabModel;

    protected RecapPanelController streamPanel;
    protected VolumeAlertManager volumePanel;
    protected RealtimeRefresher eventPanel;
    protected QuotesTabbedPanel chartView;
    /**
     * Per stock id, the time in milliseconds at which each throttled topic was last forwarded;
     * written only by handleLastTick.
     */
    private Map<Long, Map<String, Long>> lastTickTimes = new HashMap<>();
    /**
     * Data configuration from the shared preferences store, read for the font ratio.
     */
    private Configuration fontConfig = PreferencesStore.getInstance().getDataConfiguration();

    public DynamicTabFrame() {
    }

    /**
     * With a null model, it falls back to a default index-sourced model with source id 1, display
     * mode 0 and active set, so the frame always has a model.
     */
    public DynamicTabFrame(JDesktopPane desktopPane, DynamicTabModel tabModel) {
        this.desktopPane = desktopPane;
        this.tabModel = tabModel;
        if (tabModel != null) {
            this.tabModel = tabModel;
        } else {
            this.tabModel = new DynamicTabModel();
            this.tabModel.setDisplayMode(0);
            this.tabModel.setSourceType(DynamicTabModel.TYPE_INDEX);
            this.tabModel.setSourceId(1L);
            this.tabModel.setActive(true);
        }

        // Runs before any panel is built, so the model's stock and recap lists are already filled
        // when the panels receive this frame.
        this.tabModel.loadStocks();

        this.streamPanel = new RecapPanelController(this);
        this.volumePanel = new VolumeAlertManager(this);
        this.eventPanel = new RealtimeRefresher(this);
        this.chartView = new QuotesTabbedPanel(this);
        this.chartView.setStockFilter(this);
        this.chartView.setFilter(this);

        // The holder is created after the chart view exists, because it receives that view as its
        // content panel.
        this.frameHolder = new DetachableFrame(this, desktopPane);

        this.frameHolder.setFrameSettings(this.tabModel);
        this.frameHolder.setContentPanel(this.chartView);
        this.frameHolder.setFrameStyle(Icons.watchlistIcon);

        // Restores the saved location and size, then announces the title so that property
        // listeners can label the window.
        this.frameHolder.restoreFrame(this.tabModel.getLocation(), this.tabModel.getSize());
        PropertyChangeEvent evt = new PropertyChangeEvent(this, "frame.title", "", getTitle());
        this.changeSupport.firePropertyChange(evt);

        // Registers with the global listener buses; onClose removes every one of them.
        PersonChangeBus.getInstance().addListener(this);
        StreamingDispatcher.getInstance().addEventListener(this);
        StreamingDispatcher.getInstance().addStateListener(this);
        QuoteSeriesManager.getInstance().addListener(this);
        FontSizeNotifier.getInstance().addListener(this);
    }

    @Override
    public JComponent getContentComponent() {
        return this.chartView;
    }

    public RecapPanelController getStreamPanel() {
        return this.streamPanel;
    }

    public VolumeAlertManager getVolumePanel() {
        return this.volumePanel;
    }

    public RealtimeRefresher getEventPanel() {
        return this.eventPanel;
    }

    public DynamicTabModel getTab() {
        return this.tabModel;
    }

    /**
     * True when the prices tab of the chart view is selected.
     */
    public boolean isChartReady() {
        return this.chartView.isPricesTabSelected();
    }

    /**
     * True when the volumes tab is selected; getDisplayedTable relies on this.
     */
    public boolean isChartLoaded() {
        return this.chartView.isVolumesTabSelected();
    }

    /**
     * True when the pre-opening tab is selected.
     */
    public boolean isChartVisible() {
        return this.chartView.isPreopenTabSelected();
    }

    public TabDynPanel getChartState() {
        return this.chartView.getHeaderPanel();
    }

    public JFrame getFrame() {
        return this.frameHolder.getHostFrame();
    }

    @Override
    public FrameModel getFrameType() {
        return this.tabModel;
    }

    /**
     * Shows or hides the separate host window to match the selection, but only when the model is
     * detached.
     */
    @Override
    public void onSelectionChanged(boolean selected) {
        if ((this.frameHolder != null) && (this.tabModel.isDetached())) {
            this.frameHolder.getHostFrame().setVisible(selected);
        }
    }

    /**
     * Disposes the host frame; with no holder there is nothing to dispose.
     */
    @Override
    public void onRefresh() {
        if (this.frameHolder != null) {
            this.frameHolder.disposeFrame();
        }
    }

    /**
     * Gives the old and new lists to the recap and volume panels, redraws the event table and then
     * re-announces the title, since the list may have changed.
     */
    @Override
    public void onReorder(List<Stock> list, List<Stock> newList) {
        this.streamPanel.replaceStocks(list, newList);
        this.volumePanel.onStocksChanged(list, newList);
        this.eventPanel.refreshTable();
        PropertyChangeEvent evt = new PropertyChangeEvent(this, "frame.title", "", getTitle());
        this.changeSupport.firePropertyChange(evt);
    }

    /**
     * Applies the value as a font size to the default table, and to the volumes and pre-opening
     * tables only if they have been created.
     */
    @Override
    public void setProgress(float progress) {
        this.chartView.getVolumeTab().setFontSize(progress);
        if (this.chartView.getVolumesTab() != null) {
            this.chartView.getVolumesTab().setFontSize(progress);
        }
        if (this.chartView.getPreopenTab() != null) {
            this.chartView.getPreopenTab().setFontSize(progress);
        }
    }

    /**
     * Reads "font.ratio" from the data configuration and returns 1.0 when the key is absent.
     */
    public float getFontRatio() {
        return this.fontConfig.getFloat("font.ratio", 1.0F);
    }

    @Override
    public void onOpen() {
        // Loads closing ticks for the current stocks before the volume panel recomputes its
        // averages.
        TickCache.getInstance().loadClosingTicks(this.tabModel.getStocks());
        if (this.volumePanel != null) {
            this.volumePanel.recomputeAverages();
        }
    }

    public void onPanelOpened() {
    }

    @Override
    public void onPersonChanged(ListePerso perso, int changeType, Object source) {
        this.chartView.applyPersonalList(perso, changeType, source);
    }

    public void resetChart() {
        this.chartView.refresh();
    }

    /**
     * Only OPEN and CLOSED change detection; any other state leaves it as it is.
     */
    @Override
    public void streamingStateChanged(Streaming ft, StreamingState state) {
        if (state == StreamingState.OPEN) {
            setStreaming(true);
        } else if (state == StreamingState.CLOSED) {
            setStreaming(false);
        }
    }

    public void setStreaming(boolean on) {
        if (on) {
            this.volumePanel.startDetection();
        } else {
            this.volumePanel.stopDetection();
        }
    }

    @Override
    public void onFocusChanged(boolean focus) {
    }

    public void onStockSelected(Stock stock) {
    }

    public void onStockChanged(Stock aStock, Stock newStock) {
    }

    /**
     * One event can match both topic tests, and then both branches run.
     */
    @Override
    public void processEvent(StreamingEvent event) {
        if (event.isTopicTabDyn()) {
            // Events for stocks on exchange 43 go through the LastTick throttle; all others go
            // straight to the recap panel.
            if (event.getStock().getExchange().getId() == 43) {
                handleLastTick(event);
            } else {
                this.streamPanel.onStreamingEvent(event);
            }
            // The event panel gets every tab topic event, whether or not it was throttled.
            this.eventPanel.onStreamingEvent(event);
        }
        if (event.isTopic("CumulativeVolume")) {
            this.volumePanel.onStreamingEvent(event);
        }
    }

    /**
     * Subscribes the same way as onOpened and also starts volume detection, whatever the streaming
     * state is.
     */
    public void refreshTab() {
        StreamingController.getInstance().subscribeTabDynAll(this.tabModel.getStocks());
        this.volumePanel.startDetection();
    }

    @Override
    public void onClose(GraphEvent ge) {
        this.tabModel.setFrameState(FrameState.CLOSED);
        if (this.frameListener != null) {
            this.frameListener.onFrameEvent(ge);
        }
        StreamingDispatcher.getInstance().removeEventListener(this);
        StreamingDispatcher.getInstance().removeStateListener(this);
        FontSizeNotifier.getInstance().removeListener(this);
        PersonChangeBus.getInstance().removeListener(this);
        this.streamPanel.stopRefresh();
        this.eventPanel.stop();
        this.volumePanel.stop();
        QuoteSeriesManager.getInstance().removeListener(this);
    }

    @Override
    protected String getTitle() {
        return Messages.getLocalizedString("menu.ecrangraph.tabdyn") + " - " + this.tabModel.getSourceName();
    }

    @Override
    protected String getBaseTitle() {
        return getTitle();
    }

    /**
     * Only a personal-list source can be edited. For index or segment sources an error dialog is
     * shown and nothing changes.
     */
    public void addStock(Stock stock) {
        if (stock != null) {
            if (this.tabModel.getSourceType() == DynamicTabModel.TYPE_PERSO) {
                // The membership check stops duplicate rows in the list, but the broadcast below
                // is sent even when the stock was already present.
                if (!new ListePersoDao().isStockInList(stock, this.tabModel.getPerso())) {
                    new ListePersoDao().addStockToList(stock, this.tabModel.getPerso());
                }
                notifyPersoChanged(this.tabModel.getPerso());
            } else {
                JOptionPane.showMessageDialog(getFrameHolder().getHostFrame(), Messages.getLocalizedString("mes.add.stock.tabdyn"), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /** Sélectionne la ligne de la valeur dans le tableau affiché (aucune ligne pour null). */
    public void highlightStock(Stock stock) {
        JXTable table = getDisplayedTable().getTable();
        // indexOfStock gives a position in the model's recaps, which is used as the table model
        // row; null or not-found stocks clear the selection.
        int row = stock != null ? this.tabModel.indexOfStock(stock) : -1;
        if (row >= 0 && row < table.getModel().getRowCount()) {
            // Converts the model row to a view row because sorting can reorder rows. For example,
            // recap 4 sorted to the top is selected at view row 0.
            int viewRow = table.convertRowIndexToView(row);
            table.setRowSelectionInterval(viewRow, viewRow);
        } else {
            table.clearSelection();
        }
    }

    /** Déplace une valeur à la place d'une autre dans l'ordre d'affichage du tableau. */
    public void moveStock(Stock stock, Stock target) {
        // Both positions come from the recaps list, which is the only list reordered here.
        int from = this.tabModel.indexOfStock(stock);
        int to = this.tabModel.indexOfStock(target);
        if (from >= 0 && to >= 0) {
            List<Recap> recaps = this.tabModel.getRecaps();
            // Removes the stock and then inserts it at the target's old index. For example,
            // [A,B,C,D] with A moved to C gives [B,C,A,D], so a stock moved down lands after its
            // target and one moved up lands before it.
            recaps.add(to, recaps.remove(from));
            getDisplayedTable().refreshKeepingSelection();
        }
    }

    /** Le tableau de l'onglet affiché : cours, volumes ou pré-ouverture. */
    private AbstractRecapTablePanel getDisplayedTable() {
        // Picks the volumes or pre-opening table when its tab is selected, and falls back to
        // getVolumeTab for any other tab.
        if (isChartLoaded()) {
            return this.chartView.getVolumesTab();
        } else if (isChartVisible()) {
            return this.chartView.getPreopenTab();
        }
        return this.chartView.getVolumeTab();
    }

    public void removeStock(Stock stock) {
        if ((stock != null) && (this.tabModel.getSourceType() == DynamicTabModel.TYPE_PERSO)) {
            new ListePersoDao().removeStockFromList(stock, this.tabModel.getPerso());
            notifyPersoChanged(this.tabModel.getPerso());
        }
    }

    /**
     * Broadcasts change type 3 with this frame as source, so this frame's own onPersonChanged also
     * receives it.
     */
    private void notifyPersoChanged(ListePerso ap) {
        PersonChangeBus.getInstance().notifyListeners(ap, 3, this);
    }

    @Override
    public void onOpened() {
        StreamingController.getInstance().subscribeTabDynAll(this.tabModel.getStocks());
    }

    @Override
    public void onClosed() {
        StreamingController.getInstance().unsubscribeTabDynAll(this.tabModel.getStocks());
    }

    // Forwards "LastTick!" events at most once every 500 ms per stock; the first one only starts the timer.
    protected void handleLastTick(StreamingEvent event) {
        if (!"LastTick!".equals(event.getTopic())) {
            return;
        }
        Map<String, Long> times = this.lastTickTimes.get(event.getStock().getId());
        if (times == null) {
            times = new HashMap<>();
            times.put(event.getTopic(), System.currentTimeMillis());
            this.lastTickTimes.put(event.getStock().getId(), times);
        } else {
            Long last = times.get(event.getTopic());
            if ((last != null) && (System.currentTimeMillis() > last + 500L)) {
                times.put(event.getTopic(), System.currentTimeMillis());
                this.streamPanel.onStreamingEvent(event);
            }
        }
    }
}
