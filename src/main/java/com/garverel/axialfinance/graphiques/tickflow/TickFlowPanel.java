/*
 * Hosts a detachable window listing live trades for the stocks of one index or personal list, with
 * a toolbar to switch the price display and the source. Choosing a source in the combo loads its
 * stocks into FlowSettings, retitles the window and updates streaming subscriptions by difference.
 * Incoming streaming events reach the table only for stocks in that set. The constructor registers
 * the panel with the person list bus, the streaming dispatcher and the font notifier, and
 * onAddDisplay drops all three; opening and closing the frame subscribe and unsubscribe the whole
 * stock set.
 */
package com.garverel.axialfinance.graphiques.tickflow;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.FontSizeNotifier;
import com.garverel.axialfinance.bourse.ProgressListener;
import com.garverel.axialfinance.bourse.personlist.PersonChangeBus;
import com.garverel.axialfinance.bourse.personlist.PersonListener;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.StockTransferable;
import com.garverel.axialfinance.graphiques.BaseFrame;
import com.garverel.axialfinance.graphiques.DetachableFrame;
import com.garverel.axialfinance.graphiques.FrameModel;
import com.garverel.axialfinance.graphiques.GraphEvent;
import com.garverel.axialfinance.graphiques.StreamingDispatcher;
import com.garverel.axialfinance.graphiques.SwitchFrameButton;
import com.garverel.axialfinance.graphiques.palmares.IndexComboBox;
import com.garverel.axialfinance.graphiques.streaming.StreamingController;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.liveticks.TradeFlowTable;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.StreamingEvent;
import com.garverel.streaming.StreamingListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.ButtonGroup;
import javax.swing.JDesktopPane;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

public class TickFlowPanel extends BaseFrame implements PersonListener, StreamingListener, ProgressListener {

    private FlowSettings settings;
    private TradeFlowTable table;
    private IndexComboBox indexCombo;
    /**
     * Application-wide data configuration, read here for the font ratio.
     */
    private Configuration config = PreferencesStore.getInstance().getDataConfiguration();

    public TickFlowPanel(JDesktopPane desktop, FlowSettings settings) {
        this.desktopPane = desktop;

        // A null argument gets fresh defaults, so the rest of the constructor can rely on
        // settings.
        if (settings == null) {
            settings = new FlowSettings();
        }

        this.settings = settings;

        JPanel wrapper = new JPanel(new BorderLayout(5, 5));
        wrapper.setBorder(new EmptyBorder(5, 5, 5, 5));
        TradeFlowTable flowTable = new TradeFlowTable();
        flowTable.setBorder(new LineBorder(Color.LIGHT_GRAY));
        // Dragging a row starts a move of the stock under the drag origin, wrapped in a
        // StockTransferable.
        new DragSource().createDefaultDragGestureRecognizer(flowTable, DnDConstants.ACTION_MOVE, ev -> {
            Stock s = flowTable.getStockAtPoint(ev.getDragOrigin());
            ev.startDrag(null, new StockTransferable(s));
        });

        this.table = flowTable;
        // This must follow the table assignment above, since applyFont sizes rows through table;
        // font.ratio defaults to 1.
        applyFont(config.getFloat("font.ratio", 1f));
        // createToolbar builds indexCombo, which the source selection below needs, so it has to
        // run before that block.
        wrapper.add(createToolbar(), BorderLayout.NORTH);
        wrapper.add(flowTable, BorderLayout.CENTER);

        this.frameHolder = new DetachableFrame(this, desktop);
        frameHolder.setFrameSettings(settings);
        frameHolder.setContentPanel(wrapper);
        frameHolder.setFrameStyle(Icons.bookIcon);
        frameHolder.restoreFrame(settings.getLocation(), settings.getSize());

        // With no saved source, the combo's first index is recorded; this only stores the choice,
        // because stocks are loaded only through applyIndex or applyListe.
        if (settings.getListe() == null && settings.getIndice() == null) {
            settings.setIndex(indexCombo.getFirstIndex());
        }

        // A list takes precedence when deciding which combo entry to select.
        if (settings.getListe() != null) {
            indexCombo.selectMatching(settings.getListe());
        } else if (settings.getIndice() != null) {
            indexCombo.selectMatching(settings.getIndice());
        }

        PersonChangeBus.getInstance().addListener(this);
        StreamingDispatcher.getInstance().addEventListener(this);
        FontSizeNotifier.getInstance().addListener(this);
    }

    public FlowSettings getChartSettings() {
        return settings;
    }

    public TradeFlowTable getTable() {
        return table;
    }

    @Override
    public FrameModel getFrameType() {
        return settings;
    }

    @Override
    public void onSelectionChanged(boolean selected) {
        // Only a floatable frame's host window is shown or hidden along with the selection.
        if (frameHolder != null && settings.isFloatable()) {
            frameHolder.getHostFrame().setVisible(selected);
        }
    }

    @Override
    public void onRefresh() {
        if (frameHolder != null) {
            frameHolder.disposeFrame();
        }
    }

    @Override
    public void setProgress(float size) {
        // The value is applied as a font ratio, the same way font.ratio is applied at
        // construction.
        applyFont(size);
    }

    private void applyFont(float size) {
        Font f = FontFactory.createFont(size);
        // Row height is taken from the new font's metrics so that rows fit the text at any ratio.
        int rowHeight = table.getFontMetrics(f).getHeight();
        table.setRowHeight(rowHeight);
        table.setFont(f);
    }

    @Override
    public void processEvent(StreamingEvent ev) {
        // Events for stocks outside the current set are dropped; with the TreeSet this panel
        // installs, contains compares by Stock.ID_COMPARATOR rather than equals.
        if (settings.getStocks().contains(ev.getStock())) {
            table.processEvent(ev);
        }
    }

    @Override
    public void onOpened() {
        // Subscribes the whole current set; onClosed undoes this with the same collection.
        StreamingController.getInstance().subscribeCollection(settings.getStocks());
    }

    @Override
    public void onClosed() {
        StreamingController.getInstance().unsubscribeCollection(settings.getStocks());
    }

    @Override
    public void onAddDisplay(GraphEvent e) {
        if (frameListener != null) {
            frameListener.onEvent(e);
        }
        // The dispatcher, font and PersonChangeBus listeners are removed here.
        StreamingDispatcher.getInstance().removeEventListener(this);
        FontSizeNotifier.getInstance().removeListener(this);
        PersonChangeBus.getInstance().removeListener(this);
    }

    @Override
    protected String getTitle() {
        // The index name wins over the list name, though the setters keep only one of them set.
        StringBuilder builder = new StringBuilder("Tick Flow");
        if (settings.getIndice() != null) {
            builder.append(" - ").append(settings.getIndice().getNom());
        } else if (settings.getListe() != null) {
            builder.append(" - ").append(settings.getListe().getNom());
        }
        return builder.toString();
    }

    private JPanel createToolbar() {
        JPanel bar = new JPanel(new MigLayout("ins 0, fill"));
        SwitchFrameButton switchFrame = new SwitchFrameButton(settings, () -> this);

        ActionListener apply = ev -> {
            JToggleButton button = (JToggleButton) ev.getSource();
            // Each toggle carries its style as a client property, so one listener serves both
            // buttons and saves the choice under price.style.
            TradeFlowTable.Style style = (TradeFlowTable.Style) button.getClientProperty("style");
            table.setStyle(style);
            table.repaint();
            settings.setStringSetting("price.style", style.name());
        };

        TradeFlowTable.Style s;
        // A missing key or an unknown name makes valueOf throw, and the view falls back to
        // VARIATION.
        try {
            s = TradeFlowTable.Style.valueOf((String) settings.getSettings().get("price.style"));
        } catch (Exception e) {
            s = TradeFlowTable.Style.VARIATION;
        }
        table.setStyle(s);

        JToggleButton tbPrice = new JToggleButton("Prix");
        tbPrice.putClientProperty("style", TradeFlowTable.Style.PRICE);
        tbPrice.setSelected(TradeFlowTable.Style.PRICE == s);
        tbPrice.addActionListener(apply);

        JToggleButton tbVar = new JToggleButton("% Var");
        tbVar.putClientProperty("style", TradeFlowTable.Style.VARIATION);
        tbVar.setSelected(TradeFlowTable.Style.VARIATION == s);
        tbVar.addActionListener(apply);

        // The group keeps the two toggles mutually exclusive.
        ButtonGroup gr = new ButtonGroup();
        gr.add(tbPrice);
        gr.add(tbVar);

        this.indexCombo = new IndexComboBox(false);
        // Combo items are either personal lists or indexes, and each kind goes to its own apply
        // method.
        indexCombo.addActionListener(ev -> {
            if (indexCombo.getSelectedItem() instanceof ListePerso) {
                applyListe((ListePerso) indexCombo.getSelectedItem());
            } else if (indexCombo.getSelectedItem() instanceof Index) {
                applyIndex((Index) indexCombo.getSelectedItem());
            }
        });

        bar.add(switchFrame, "width pref!, height pref!");
        bar.add(tbPrice);
        bar.add(tbVar);
        bar.add(indexCombo, "width 200, right, push");

        return bar;
    }

    @Override
    public void onPersonChanged(ListePerso liste, int action, Object actionValue) {
        // Only a change to the list on display triggers a reload, with lists matched by id.
        if (settings.getListe() != null && settings.getListe().getId() == liste.getId()) {
            applyListe(liste);
        }
    }

    private void applyListe(ListePerso liste) {
        // The old set is captured before setStocks replaces it, so updateStocks can compare the
        // two.
        Collection<Stock> old = settings.getStocks();
        Collection<Stock> newStocks = new TreeSet<>(Stock.ID_COMPARATOR);
        newStocks.addAll(new ListePersoDao().loadStocks(liste));
        settings.setListe(liste);
        settings.setStocks(newStocks);

        // The old value is an empty string, which never equals a title starting with Tick Flow, so
        // PropertyChangeSupport does not suppress the event as a no-op.
        PropertyChangeEvent e = new PropertyChangeEvent(this, "frame.title", "", getTitle());
        changeSupport.firePropertyChange(e);

        updateStocks(old, newStocks);
    }

    /**
     * Follows the same sequence as applyListe, with the stocks taken from the repository for the
     * index.
     */
    private void applyIndex(Index index) {
        Collection<Stock> old = settings.getStocks();
        Collection<Stock> newStocks = new TreeSet<>(Stock.ID_COMPARATOR);
        newStocks.addAll(StockRepository.getInstance().findStocksByIndex(index));
        settings.setIndex(index);
        settings.setStocks(newStocks);

        PropertyChangeEvent e = new PropertyChangeEvent(this, "frame.title", "", getTitle());
        changeSupport.firePropertyChange(e);

        updateStocks(old, newStocks);
    }

    private void updateStocks(Collection<Stock> old, Collection<Stock> newStocks) {
        // Working copies leave the sets held by the settings untouched while the common stocks are
        // removed.
        Collection<Stock> stocksToRemove = new TreeSet<>(Stock.ID_COMPARATOR);
        Collection<Stock> stocksToAdd = new TreeSet<>(Stock.ID_COMPARATOR);

        stocksToRemove.addAll(old);
        stocksToAdd.addAll(newStocks);

        // Stocks found in both sets are removed from both, so only real changes reach the
        // controller. Example: old {A,B} and new {B,C} unsubscribe A, subscribe C and leave B
        // alone.
        for (Iterator<Stock> it = stocksToRemove.iterator(); it.hasNext(); ) {
            Stock s = it.next();
            if (stocksToAdd.contains(s)) { // on garde l'abonnement
                it.remove();
                stocksToAdd.remove(s);
            }
        }

        StreamingController.getInstance().unsubscribeCollection(stocksToRemove);
        StreamingController.getInstance().subscribeCollection(stocksToAdd);
    }
}
