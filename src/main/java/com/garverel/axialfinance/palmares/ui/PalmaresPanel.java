/*
 * Builds a ranking panel: a sortable table of per-stock statistics over a chosen period, with a
 * stock-list selector, two date pickers, a compute button and a help button on the east side.
 * Choosing a list in the selector calls actionPerformed, which stores the stocks and empties the
 * table. The compute button runs a SwingWorker that, off the event thread, builds one StockQuote
 * per stock through DailyTickCache.fillPeriodStats between the two picked dates and reports
 * progress to a ProgressDialog. When the worker finishes, the rows are loaded and sorted by the
 * first-to-last variation. The start date is saved in the data configuration on each compute and
 * read back when the panel is created.
 */
package com.garverel.axialfinance.palmares.ui;

import com.garverel.axialfinance.actionsmarches.StockQuote;
import com.garverel.axialfinance.commons.ProgressDialog;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.ProgressEvent;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.TitledBorders;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.date.DatePickerPanel;
import com.garverel.axialfinance.help.HelpManager;
import com.garverel.axialfinance.panels.StockListPanel;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.column.Column2;
import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.commun.ui.renderer.ThresholdColor;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingWorker;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

public class PalmaresPanel extends JPanel
        implements ActionListener {

    /**
     * Stocks to rank; null until a list arrives through actionPerformed or the compute button
     * pulls one from the selector, then kept until the next list arrives.
     */
    private List<Stock> stocks;
    /**
     * Single-selection table with fixed 18-pixel rows; its row sorter gets its sort key in done.
     */
    private DataTable<StockQuote> table;
    /**
     * Backs the table; its rows are replaced as a whole after each compute and emptied when a new
     * list is chosen.
     */
    private DataTableModel<StockQuote> tableModel;
    private StockListPanel palmarSelector;
    private DatePickerPanel sinceDatePicker;
    private DatePickerPanel lastQuoteDatePicker;
    /**
     * Same data configuration that getDebutDate reads; the worker writes the start date into it.
     */
    private Configuration config = PreferencesStore.getInstance().getDataConfiguration();

    public PalmaresPanel() {
        super();
        setLayout(new BorderLayout(5, 0));
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        // DailyTickCache.fillPeriodStats fills the quote fields: bid = first close, ask = last close,
        // last = variation, open/startDate = high and its date, low/endDate = low and its date,
        // high/close = the moves from the high and from the low to the last close.
        // A value of exactly 0 is treated as "no data" and shown as an empty cell rather than 0.
        // Each percentage column is null when either of its two inputs is 0, so no variation is
        // computed from a missing price.
        tableModel = new DataTableModel<>(
                new Column2<StockQuote>()
                        .setLocalizedTitle("word.name").setWidth(150).setColumnClass(String.class).alignLeft()
                        .setComparator(Collator.getInstance())
                        .setValueGetter(s -> s.getStock().getName()),
                new Column2<StockQuote>()
                        .setLocalizedTitle("word.first").setWidth(60).setColumnClass(Double.class).alignRight()
                        .setValueGetter(s -> s.getBid()==0 ? null : s.getBid())
                        .setFormatter(c -> PriceFormats.formatForStock(c.item.getStock())),
                new Column2<StockQuote>()
                        .setLocalizedTitle("word.last").setWidth(60).setColumnClass(Double.class).alignRight()
                        .setValueGetter(s -> s.getAsk()==0 ? null : s.getAsk())
                        .setFormatter(c -> PriceFormats.formatForStock(c.item.getStock())),
                new Column2<StockQuote>()
                        .setLocalizedTitle("lib.pcvar").setWidth(40).setColumnClass(Double.class).alignRight()
                        .setValueGetter(s -> s.getAsk()==0 || s.getBid()==0 ? null : s.getLast())
                        .setForegroundColor(new ThresholdColor<>())
                        .setFormatter(PriceFormats.getPercentTwoDecimals()),
                new Column2<StockQuote>()
                        .setLocalizedTitle("word.+high").setWidth(40).setColumnClass(Double.class).alignRight()
                        .setValueGetter(s -> s.getOpen()==0 ? null : s.getOpen())
                        .setStripes(ColorPalette.getSoftBlue(), ColorPalette.getLightBlue())
                        .setFormatter(c -> PriceFormats.formatForStock(c.item.getStock())),
                new Column2<StockQuote>()
                        .setLocalizedTitle("word.date").setWidth(60).setColumnClass(Date.class)
                        .setValueGetter(s -> s.getOpen()==0 ? null : s.getStartDate())
                        .setStripes(ColorPalette.getSoftBlue(), ColorPalette.getLightBlue())
                        .setFormatter(PriceFormats.getShortDate()),
                new Column2<StockQuote>()
                        .setLocalizedTitle("lib.pcvar").setWidth(40).setColumnClass(Double.class).alignRight()
                        .setValueGetter(s -> s.getAsk()==0 || s.getOpen()==0 ? null : s.getHigh())
                        .setStripes(ColorPalette.getSoftBlue(), ColorPalette.getLightBlue())
                        .setForegroundColor(new ThresholdColor<>())
                        .setFormatter(PriceFormats.getPercentTwoDecimals()),
                new Column2<StockQuote>()
                        .setLocalizedTitle("word.+low").setWidth(40).setColumnClass(Double.class).alignRight()
                        .setValueGetter(s -> s.getLow()==0 ? null : s.getLow())
                        .setStripes(ColorPalette.getYellow(), ColorPalette.getPaleRose())
                        .setFormatter(c -> PriceFormats.formatForStock(c.item.getStock())),
                new Column2<StockQuote>()
                        .setLocalizedTitle("word.date").setWidth(60).setColumnClass(Date.class)
                        .setValueGetter(s -> s.getLow()==0 ? null : s.getEndDate())
                        .setStripes(ColorPalette.getYellow(), ColorPalette.getPaleRose())
                        .setFormatter(PriceFormats.getShortDate()),
                new Column2<StockQuote>()
                        .setLocalizedTitle("lib.pcvar").setWidth(40).setColumnClass(Double.class).alignRight()
                        .setValueGetter(s -> s.getAsk()==0 || s.getLow()==0 ? null : s.getClose())
                        .setStripes(ColorPalette.getYellow(), ColorPalette.getPaleRose())
                        .setForegroundColor(new ThresholdColor<>())
                        .setFormatter(PriceFormats.getPercentTwoDecimals())
        );
        // Column indices follow the order in which the columns are passed above, and the sort key
        // in done relies on that order.
        table = new DataTable<>(tableModel);
        table.setColumnControlVisible(false);
        table.setRowHeight(18);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        palmarSelector = new StockListPanel("palmar");
        // The selector reports list changes to actionPerformed on this panel.
        palmarSelector.setListener(this);
        // Both pickers are built with the same flag; the last-quote picker gets no initial date
        // here.
        sinceDatePicker = new DatePickerPanel(true);
        // Restores the start date saved by the last compute, or today.
        sinceDatePicker.setDate(getDebutDate());
        lastQuoteDatePicker = new DatePickerPanel(true);
        // Stacks the since and last-quote pickers with their labels in a single centered column
        // under a titled border.
        JPanel periodDatesPanel = new JPanel(new MigLayout("ins 0 n n n, fill, wrap 1","[center]"));
        periodDatesPanel.setBorder(TitledBorders.createTitledBorder(Messages.getLocalizedString("word.period")));
        periodDatesPanel.setOpaque(false);
        periodDatesPanel.add(new JLabel(Messages.getLocalizedString("lib.since.on") +" :"));
        periodDatesPanel.add(sinceDatePicker);
        periodDatesPanel.add(new JLabel(Messages.getLocalizedString("lib.lastquote") +" :"), "center, gaptop 1u");
        periodDatesPanel.add(lastQuoteDatePicker);
        // Each click computes the ranking again from the current stocks and the dates shown in the
        // pickers.
        JButton actionButton = Buttons.createButton(Messages.getLocalizedString("verb.compute"));
        actionButton.addActionListener(e -> {
            // With no list received yet, ask the selector to reload and take its stocks; if it
            // still has none, stop before any dialog or worker is created.
            if (stocks==null) {
                palmarSelector.updateStockList();
                stocks = palmarSelector.getStocks();
                if (stocks==null) return;
            }
            // Shown before the worker starts and disposed in done, whether or not the computation
            // succeeded.
            ProgressDialog progressDialog = new ProgressDialog(null);
            progressDialog.setVisible(true);
            SwingWorker<List<StockQuote>, Integer> backgroundJob = new SwingWorker<List<StockQuote>, Integer>() {
                @Override
                public List<StockQuote> doInBackground() {
                    // Saved as milliseconds under debutpalmares, the key getDebutDate reads, so
                    // the next panel opens on this start date.
                    config.setProperty("debutpalmares", sinceDatePicker.getDate().getTime());
                    List<StockQuote> l = new ArrayList<>();
                    DailyTickCache tickCache = DailyTickCache.getInstance();
                    // One quote per stock, in list order, and both dates are read from the pickers
                    // on each pass. publish hands the zero-based index of the stock just filled to
                    // process.
                    for (int i=0; i<stocks.size(); i++) {
                        StockQuote s = new StockQuote(stocks.get(i)  );
                        tickCache.fillPeriodStats(s, sinceDatePicker.getDate(), lastQuoteDatePicker.getDate());
                        l.add(s);
                        publish(i);
                    }
                    // The full list reaches done through get.
                    return l;
                }

                @Override
                protected void process(List<Integer> chunks) {
                    // SwingWorker may coalesce several published indices into one call, and only
                    // the first is used, so with chunks [4, 5, 6] and 20 stocks the dialog gets 4
                    // of 20.
                    progressDialog.onData(new ProgressEvent(chunks.get(0), stocks.size()));
                }

                @Override
                protected void done() {
                    // Dispose first so the dialog closes even when get throws; a failure in
                    // doInBackground comes back here wrapped, is printed, and the rows are not
                    // replaced.
                    progressDialog.dispose();
                    try {
                        tableModel.setRows(get());
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    // Key 3 is the fourth column, the first-to-last variation, so the biggest gain
                    // comes first; this runs even when get failed.
                    table.getRowSorter().setSortKeys(Collections.singletonList(new RowSorter.SortKey(3, SortOrder.DESCENDING)));
                }
            };
            // execute returns at once, so the click handler exits while the worker runs on a
            // background thread.
            backgroundJob.execute();
        });
        JButton buttonPalette = new JButton(Icons.paletteIcon17.getIcon());
        buttonPalette.setPreferredSize(new Dimension(25, 25));
        buttonPalette.setToolTipText(Messages.getLocalizedString("word.help") + " " + Messages.getLocalizedString("titre.stockshit"));
        // Opens the user guide with the key palmares.
        buttonPalette.addActionListener(e -> HelpManager.openUserGuide("palmares"));

        JPanel eastPanel = new JPanel(new MigLayout("ins 0, fillx, wrap 1", "[center]"));
        eastPanel.setOpaque(false);
        eastPanel.add(palmarSelector, "growx");
        eastPanel.add(periodDatesPanel, "growx");
        eastPanel.add(actionButton, "gaptop 2u");
        eastPanel.add(buttonPalette, "gaptop 2u");
        // The table fills the center, with the selector, period, compute and help controls stacked
        // on the east.
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(eastPanel, BorderLayout.EAST);
    }

    @Override
    public void actionPerformed(ActionEvent ae) {
        String cmd = ae.getActionCommand();
        // Only the newliste command is handled; its event source is the new stock list.
        if ("newliste".equals(cmd)) {
            this.stocks = (List)ae.getSource();
            // Clearing the rows and firing a full change keeps results of the previous list from
            // showing beside the new one until the next compute.
            tableModel.getRows().clear();
            tableModel.fireTableDataChanged();
        }
    }

    public void refresh() {
        // Delegates to the selector's restoreState; the table and stocks are not touched here.
        palmarSelector.restoreState();
    }

    /**
     * Start date for the period, as stored by the last compute.
     */
    private Date getDebutDate() {
        Date d;
        Configuration config = PreferencesStore.getInstance().getDataConfiguration();
        try {
            // Falls back to the current time when the key is missing, and also when reading it
            // throws, for example if the stored value is not a number.
            d = new Date(config.getLong("debutpalmares", new Date().getTime()));
        } catch (Exception e) {
            d = new Date();
        }
        return d;
    }

}
