/*
 * Shows, for the exchange chosen in a combo box, one table row per day-by-day analysis with its
 * short, medium and long term support and resistance levels, each next to its relative gap to the
 * last close read from LastTickCache. A level cell turns red with white text when the close lies
 * within the percentage set in the spinner. That percentage is read while painting, so a spinner
 * change only needs a repaint. refresh() must run once to pick the stored exchange, load the rows
 * and hook the combo; after that, rows reload on a place change and on "analyses.updated" events.
 * The selection and the details button feed the shared analysis viewer held by ContexteBourse, and
 * a double click opens the stock's charts.
 */
package com.garverel.axialfinance.panels;

import com.garverel.axialfinance.bourse.Analysis;
import com.garverel.axialfinance.bourse.AnalysesNotifier;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.ExchangeComboBox2;
import com.garverel.axialfinance.commons.display.FlagIcons;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.downloads.DownloadEventBus;
import com.garverel.axialfinance.downloads.StockLoadCallback;
import com.garverel.axialfinance.graphiques.commons.ResSup;
import com.garverel.axialfinance.persistence.DbdAnalysisDao;
import com.garverel.axialfinance.persistence.LastTickCache;
import com.garverel.axialfinance.persistence.SubscriptionDao;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.column.Column2;
import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.commun.ui.renderer.CellContext;
import com.garverel.commun.ui.listeners.DoubleClickListener;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.Collator;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.function.Function;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

/**
 * Table of all analyses (Day By Day) for shares for a given place.
 */
public class DbdStocksPanel extends JPanel implements ActionListener, StockLoadCallback {

  /**
   * Side of a resistance level.
   */
  private static final int RESISTANCE = 0;

  /**
   * Side of a support level.
   */
  private static final int SUPPORT = 1;

  /**
   * Short term level.
   */
  private static final int SHORT_TERM = 1;

  /**
   * Middle term level.
   */
  private static final int MIDDLE_TERM = 2;

  /**
   * Long term level.
   */
  private static final int LONG_TERM = 3;

  /**
   * Analyses table.
   */
  private DataTable<Analysis> table;

  /**
   * Combo box place.
   */
  private ExchangeComboBox2 placeCombo;

  /**
   * Spinner model for the percentage under which the quote is considered near a level.
   */
  private SpinnerNumberModel spinnerModel;

  /**
   * Table model.
   */
  private DataTableModel<Analysis> tableModel;

  /**
   * The data settings.
   */
  private Configuration settings = PreferencesStore.getInstance().getDataConfiguration();

  /**
   * Creates a screen where you can scroll through all summaries analyses for shares for a given place.
   */
  public DbdStocksPanel() {

    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    setOpaque(false);
    // The default font size is passed to setWeight of the date and gap columns.
    float fontSize = FontFactory.getDefaultFont().getSize2D();

    // Row striping: each background function returns null for a selected row and otherwise
    // alternates two colours on even and odd view rows. blueBackground is applied to support
    // columns, greenBackground to resistance columns and grayBackground to the rest.
    Function<CellContext<Analysis>, Color> blueBackground = c -> c.selected ? null : (c.row % 2 == 0 ? ColorPalette.getBrightGreen() : ColorPalette.getSoftBlue());
    Function<CellContext<Analysis>, Color> greenBackground = c -> c.selected ? null : (c.row % 2 == 0 ? ColorPalette.getVeryPaleGreen() : ColorPalette.getMintWhite());
    Function<CellContext<Analysis>, Color> grayBackground = c -> c.selected ? null : ((c.row % 2 == 0) ? Color.WHITE : ColorPalette.getLightGray());

    // Column order fixes the model indices: 0 is the flag and 1 is the stock name, which refresh()
    // and actionPerformed() sort on. Then come the two indicator icons, the date, support pairs
    // from long to short term, the last quote, and resistance pairs from short to long term. In
    // each level column pair the level comes first and its gap second, and both go red when
    // isNearLevel holds.
    tableModel = new DataTableModel<>(new Column2<Analysis>().setTitle("").setWidth(20).setColumnClass(ImageIcon.class).alignCenter().setValueGetter(a -> {
      try {
        // Any exception from the flag lookup is swallowed and an empty icon is shown instead, so
        // painting carries on for that row.
        return FlagIcons.getSmallFlagIconForStock(a.getStock());
      } catch (Exception e) {
        return Icons.emptyIcon.getIcon();
      }
    }).setBackgroundColor(grayBackground),

    new Column2<Analysis>().setLocalizedTitle("word.stockname").setWidth(150).setColumnClass(String.class).alignLeft().setValueGetter(a -> a.getStock().getName()).setBackgroundColor(grayBackground).setComparator(Collator.getInstance()),

    new Column2<Analysis>().setTitle("CT").setWidth(20).setColumnClass(ImageIcon.class).alignCenter().setValueGetter(a -> iconForType(a.getFlags())).setBackgroundColor(grayBackground),

    new Column2<Analysis>().setTitle("MT").setWidth(20).setColumnClass(ImageIcon.class).alignCenter().setValueGetter(a -> iconForType(a.getStatus())).setBackgroundColor(grayBackground),

    new Column2<Analysis>().setLocalizedTitle("word.date").setWidth(80).setColumnClass(Date.class).setWeight(fontSize).setValueGetter(Analysis::getDate).setBackgroundColor(grayBackground).setFormatter(PriceFormats.getMediumDate()),

    // Long-term support
    new Column2<Analysis>().asFormatted().setLocalizedTitle("lib.resup.suplt").setWidth(60).setColumnClass(Double.class).alignRight().setValueGetter(a -> supportValue(a, SUPPORT, LONG_TERM))
        .setFormatter(PriceFormats.getPercentOneDecimal()).setForegroundColor(c -> isNearLevel(c.item, SUPPORT, LONG_TERM) ? Color.WHITE : null)
        .setBackgroundColor(c -> isNearLevel(c.item, SUPPORT, LONG_TERM) ? Color.RED : blueBackground.apply(c)),
    new Column2<Analysis>().asFormatted().setLocalizedTitle("lib.resup.pclt").setWidth(50).setColumnClass(Double.class).alignRight().setWeight(fontSize).setValueGetter(a -> supportGap(a, SUPPORT, LONG_TERM)).setFormatter(PriceFormats.getPercent()).setForegroundColor(c -> isNearLevel(c.item, SUPPORT, LONG_TERM) ? Color.WHITE : null)
        .setBackgroundColor(c -> isNearLevel(c.item, SUPPORT, LONG_TERM) ? Color.RED : blueBackground.apply(c)),

    // Medium-term support
    new Column2<Analysis>().asFormatted().setLocalizedTitle("lib.resup.supmt").setWidth(60).setColumnClass(Double.class).alignRight().setValueGetter(a -> supportValue(a, SUPPORT, MIDDLE_TERM))
        .setFormatter(PriceFormats.getPercentOneDecimal()).setForegroundColor(c -> isNearLevel(c.item, SUPPORT, MIDDLE_TERM) ? Color.WHITE : null)
        .setBackgroundColor(c -> isNearLevel(c.item, SUPPORT, MIDDLE_TERM) ? Color.RED : blueBackground.apply(c)),
    new Column2<Analysis>().asFormatted().setLocalizedTitle("lib.resup.pcmt").setWidth(50).setColumnClass(Double.class).alignRight().setWeight(fontSize).setValueGetter(a -> supportGap(a, SUPPORT, MIDDLE_TERM)).setFormatter(PriceFormats.getPercent()).setForegroundColor(c -> isNearLevel(c.item, SUPPORT, MIDDLE_TERM) ? Color.WHITE : null)
        .setBackgroundColor(c -> isNearLevel(c.item, SUPPORT, MIDDLE_TERM) ? Color.RED : blueBackground.apply(c)),

    // Short-term support
    new Column2<Analysis>().asFormatted().setLocalizedTitle("lib.resup.supct").setWidth(60).setColumnClass(Double.class).alignRight().setValueGetter(a -> supportValue(a, SUPPORT, SHORT_TERM))
        .setFormatter(PriceFormats.getPercentOneDecimal()).setForegroundColor(c -> isNearLevel(c.item, SUPPORT, SHORT_TERM) ? Color.WHITE : null)
        .setBackgroundColor(c -> isNearLevel(c.item, SUPPORT, SHORT_TERM) ? Color.RED : blueBackground.apply(c)),
    new Column2<Analysis>().asFormatted().setLocalizedTitle("lib.resup.pcct").setWidth(50).setColumnClass(Double.class).alignRight().setWeight(fontSize).setValueGetter(a -> supportGap(a, SUPPORT, SHORT_TERM)).setFormatter(PriceFormats.getPercent()).setForegroundColor(c -> isNearLevel(c.item, SUPPORT, SHORT_TERM) ? Color.WHITE : null)
        .setBackgroundColor(c -> isNearLevel(c.item, SUPPORT, SHORT_TERM) ? Color.RED : blueBackground.apply(c)),

    // Last Quote
    new Column2<Analysis>().setLocalizedTitle("word.quote").setWidth(60).setColumnClass(Double.class).setValueGetter(a -> LastTickCache.getInstance().getClose(a.getStock())).setBackgroundColor(grayBackground).setFormatter(PriceFormats.getPercentUpToTwoDecimals()),

    // Short-term resistance
    new Column2<Analysis>().asFormatted().setLocalizedTitle("lib.resup.resct").setWidth(60).setColumnClass(Double.class).alignRight().setValueGetter(a -> supportValue(a, RESISTANCE, SHORT_TERM))
        .setFormatter(PriceFormats.getPercentOneDecimal()).setForegroundColor(c -> isNearLevel(c.item, RESISTANCE, SHORT_TERM) ? Color.WHITE : null)
        .setBackgroundColor(c -> isNearLevel(c.item, RESISTANCE, SHORT_TERM) ? Color.RED : greenBackground.apply(c)),
    new Column2<Analysis>().asFormatted().setLocalizedTitle("lib.resup.pcct").setWidth(50).setColumnClass(Double.class).alignRight().setWeight(fontSize).setValueGetter(a -> supportGap(a, RESISTANCE, SHORT_TERM)).setFormatter(PriceFormats.getPercent())
        .setForegroundColor(c -> isNearLevel(c.item, RESISTANCE, SHORT_TERM) ? Color.WHITE : null)
        .setBackgroundColor(c -> isNearLevel(c.item, RESISTANCE, SHORT_TERM) ? Color.RED : greenBackground.apply(c)),

    // Medium-term resistance
    new Column2<Analysis>().asFormatted().setLocalizedTitle("lib.resup.resmt").setWidth(60).setColumnClass(Double.class).alignRight().setValueGetter(a -> supportValue(a, RESISTANCE, MIDDLE_TERM))
        .setFormatter(PriceFormats.getPercentOneDecimal()).setForegroundColor(c -> isNearLevel(c.item, RESISTANCE, MIDDLE_TERM) ? Color.WHITE : null)
        .setBackgroundColor(c -> isNearLevel(c.item, RESISTANCE, MIDDLE_TERM) ? Color.RED : greenBackground.apply(c)),
    new Column2<Analysis>().asFormatted().setLocalizedTitle("lib.resup.pcmt").setWidth(50).setColumnClass(Double.class).alignRight().setWeight(fontSize).setValueGetter(a -> supportGap(a, RESISTANCE, MIDDLE_TERM)).setFormatter(PriceFormats.getPercent())
        .setForegroundColor(c -> isNearLevel(c.item, RESISTANCE, MIDDLE_TERM) ? Color.WHITE : null)
        .setBackgroundColor(c -> isNearLevel(c.item, RESISTANCE, MIDDLE_TERM) ? Color.RED : greenBackground.apply(c)),

    // Long-term resistance
    new Column2<Analysis>().asFormatted().setLocalizedTitle("lib.resup.reslt").setWidth(60).setColumnClass(Double.class).alignRight().setValueGetter(a -> supportValue(a, RESISTANCE, LONG_TERM))
        .setFormatter(PriceFormats.getPercentOneDecimal()).setForegroundColor(c -> isNearLevel(c.item, RESISTANCE, LONG_TERM) ? Color.WHITE : null)
        .setBackgroundColor(c -> isNearLevel(c.item, RESISTANCE, LONG_TERM) ? Color.RED : greenBackground.apply(c)),
    new Column2<Analysis>().asFormatted().setLocalizedTitle("lib.resup.pclt").setWidth(50).setColumnClass(Double.class).alignRight().setWeight(fontSize).setValueGetter(a -> supportGap(a, RESISTANCE, LONG_TERM))
        .setFormatter(PriceFormats.getPercent()).setForegroundColor(c -> isNearLevel(c.item, RESISTANCE, LONG_TERM) ? Color.WHITE : null)
        .setBackgroundColor(c -> isNearLevel(c.item, RESISTANCE, LONG_TERM) ? Color.RED : greenBackground.apply(c)));

    // The code below relies on the table having a row sorter, since getRowSorter() is used without
    // a null check in refresh() and actionPerformed().
    table = new DataTable<>(tableModel);
    table.setFillsViewportHeight(true);
    table.setRowHeight(17);
    // Single selection lets the listeners and the details button treat getSelectedRow() as the one
    // chosen analysis.
    table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

    // Shows the selected analysis in the analysis window when that window is shown
    table.getSelectionModel().addListSelectionListener(e -> {
      // Events fired while the selection is still changing are skipped, so the viewer is updated
      // once per settled selection.
      if (!e.getValueIsAdjusting()) {
        // An emptied selection fires this listener too and has no analysis to show.
        if (((ListSelectionModel) e.getSource()).isSelectionEmpty()) {
          return;
        }

        // Without a valid DBD subscription the selection is not forwarded; the details button
        // reports that case to the user instead.
        if (!new SubscriptionDao().isValidType("DBD")) {
          return;
        }

        // getSelectedRow() is in view order, which the sorter changes, so it is converted to a
        // model index before reading the row list.
        Analysis selectedAnalysis = tableModel.getRows().get(table.convertRowIndexToModel(table.getSelectedRow()));
        AnalysisViewer shareResumePane = ContexteBourse.getFrameShowAnalyse();
        // The viewer is only updated here, never created or opened; it exists once the details
        // button has made it, and it is only fed while shown.
        if (shareResumePane != null && shareResumePane.isShown()) {
          shareResumePane.setAnalysis(selectedAnalysis);
        }
      }
    });

    // Manages the double click to show the stock in the stocks panel
    table.addMouseListener(new DoubleClickListener(2, e -> {
      // Nothing happens when no row is selected.
      if (table.getSelectedRow() < 0) {
        return;
      }
      // The same view-to-model conversion applies; the charts tab is selected before the stock is
      // selected in the stocks panel.
      Analysis a = tableModel.getRows().get(table.convertRowIndexToModel(table.getSelectedRow()));
      ContexteBourse.getOngletGeneral().selectCharts();
      ContexteBourse.getPanelStocks().selectStock(a.getStock());
    }));

    // Dragging headers only reorders view columns; sort key index 1 used elsewhere is a model
    // index, so it still means the stock name.
    table.getTableHeader().setReorderingAllowed(true);

    placeCombo = new ExchangeComboBox2();
    placeCombo.setPreferredSize(new Dimension(140, 20));
    // Shows up to 24 exchanges in the popup before it scrolls.
    placeCombo.setMaximumRowCount(24);

    // The near-level percentage persists in the data settings under dbd.pct.near, and is 2 when
    // unset.
    double foot = settings.getDouble("dbd.pct.near", 2.0D);

    // Range 0.1 to 100 in steps of 0.1; isNearLevel divides the value by 100, so 2.0 means within
    // 2% of the level.
    spinnerModel = new SpinnerNumberModel(foot, 0.1D, 100D, 0.1D);
    JSpinner spinner = new JSpinner(spinnerModel);
    spinner.setPreferredSize(new Dimension(50, 20));
    spinner.addChangeListener(e -> {
      // The new value is saved at once and the table repainted, because the red highlighting is
      // computed from the spinner as each cell paints.
      settings.setProperty("dbd.pct.near", spinnerModel.getValue());
      table.repaint();
    });

    JButton detailsButton = new JButton("...");
    detailsButton.addActionListener(e -> {

      // Checks run in order, subscription first and then a selected row; each failure shows a
      // message dialog and does nothing else.
      if (!new SubscriptionDao().isValidType("DBD")) {
        JOptionPane.showMessageDialog(ContexteBourse.getPlatform(), Messages.getLocalizedString("mes.abonwrong"), Messages.getLocalizedString("word.info"), JOptionPane.INFORMATION_MESSAGE);
      } else if (table.getSelectedRow() < 0) {
        JOptionPane.showMessageDialog(ContexteBourse.getPlatform(), Messages.getLocalizedString("mes.noselstock"), Messages.getLocalizedString("word.error"), JOptionPane.INFORMATION_MESSAGE);
      } else {
        Analysis selectedAnalysis = tableModel.getRows().get(table.convertRowIndexToModel(table.getSelectedRow()));

        // The analysis viewer is shared through ContexteBourse: it is created on first use, placed
        // at -20,-20 and registered, so the selection listener can update it afterwards.
        AnalysisViewer dbdPane = ContexteBourse.getFrameShowAnalyse();
        if (dbdPane == null) {
          dbdPane = new DayByDayPane();
          dbdPane.moveTo(-20, -20);
          ContexteBourse.setFrameShowAnalyse(dbdPane);
        }

        // Each press loads the selected analysis and shows the viewer, whether it is new or
        // reused.
        dbdPane.setAnalysis(selectedAnalysis);
        dbdPane.show();
      }
    });

    // One row above the table holds the place selector, the details button and the near-percentage
    // spinner.
    JPanel placePanel = new JPanel(new MigLayout("ins 0, center"));
    placePanel.setOpaque(false);
    placePanel.setPreferredSize(new Dimension(200, 30));
    placePanel.add(new JLabel(Messages.getLocalizedString("lib.selectplace")), "right");
    placePanel.add(placeCombo);
    placePanel.add(new JLabel(Messages.getLocalizedString("lib.detailanalysis")), "right, gapleft 50");
    placePanel.add(detailsButton, "width 30!, height 20!");
    placePanel.add(new JLabel(Messages.getLocalizedString("lib.pcnear")), "right, gapleft 50");
    placePanel.add(spinner);
    placePanel.add(new JLabel(" %"));

    setLayout(new BorderLayout(5, 0));
    // BorderLayout constraints are given as strings: North holds the controls and Center the
    // scrolled table.
    add(placePanel, "North");
    add(new JScrollPane(table), "Center");

    // The panel receives analysis update events through actionPerformed and stock load events
    // through onStocksLoaded.
    AnalysesNotifier.getInstance().addListener(this);

    DownloadEventBus.getInstance().addListener(this);
  }
  
  /**
   * @return The value of given support or NaN if the given supports do not exists.
   * 
   * @param a The day by day analysis.
   * @param side The support or resistance.
   * @param terms SHORT LONG MEDIUM term terms.
   */
  private double supportValue(Analysis a, int side, int terms) {
    // An analysis with no level for this side and term gives NaN, which the cell then renders
    // through its number format.
    ResSup support = a.findSupport(side, terms);
    // The side and term constants are passed straight to findSupport; a null result means the
    // analysis has no such level.
    if(support == null)
      return Double.NaN;
    else
      return support.getValue();
  }

  /**
   * Returns the relative gap between the given level and the last close, or NaN if either of them is zero.
   * 
   * @param a The day by day analysis.
   * @param side The support or resistance.
   * @param terms SHORT LONG MEDIUM term terms.
   */
  private double supportGap(Analysis a, int side, int terms) {
    // Example: a support of 95 with a last close of 100 gives 95 / 100 - 1 = -0.05, shown as -5%,
    // and a resistance of 104 gives 0.04. A missing level yields NaN from supportValue, which
    // fails the zero test and stays NaN through the division.
    double support = supportValue(a, side, terms);
    double close = LastTickCache.getInstance().getClose(a.getStock());
    // A zero level or close is treated as unknown; without this test a zero close would give an
    // infinite gap.
    if(support == 0.0 || close == 0.0)
      return Double.NaN;
    else 
      return support / close - 1;
  }

  /**
   * Refreshes the table data.
   */
  public void refresh() {

    try {
      // The stored exchange id defaults to 1 when unset. If selecting it throws, the second combo
      // entry is chosen instead, provided the combo has more than one entry.
      placeCombo.selectExchangeById(settings.getInt("dbd.place.analyses", 1));
    } catch (Exception e) {
      if (placeCombo.getItemCount() > 1) {
        placeCombo.setSelectedIndex(1);
      }
    }

    // Loads the rows for the chosen exchange, then sorts them ascending on the stock name column,
    // which compares with a Collator.
    tableModel.setRows(new DbdAnalysisDao().listAnalyses(placeCombo.getSelectedExchange().getId(), 2));
    table.getRowSorter().setSortKeys(Collections.singletonList(new RowSorter.SortKey(1, SortOrder.ASCENDING)));

    // From here on, each change of place is saved under dbd.place.analyses, and the rows are
    // reloaded and re-sorted the same way.
    placeCombo.addActionListener(e -> {
      settings.setProperty("dbd.place.analyses", placeCombo.getSelectedExchange().getId());
      tableModel.setRows(new DbdAnalysisDao().listAnalyses(placeCombo.getSelectedExchange().getId(), 2));
      table.getRowSorter().setSortKeys(Collections.singletonList(new RowSorter.SortKey(1, SortOrder.ASCENDING)));
    });
  }

  /**
   * Repaints the table once stocks have been loaded.
   */
  @Override
  public void onStocksLoaded(Object sender, List<Stock> stocks) {
    // No reload is needed: the quote, gap and highlight cells call LastTickCache while painting,
    // so a repaint makes them read it again.
    table.repaint();
  }

  /**
   * Reloads the analyses when they have been updated.
   */
  @Override
  public void actionPerformed(ActionEvent event) {
    // Only the analyses.updated command triggers a reload; any other command is ignored. The sort
    // on the stock name is set again after the new rows are in.
    if ("analyses.updated".equals(event.getActionCommand())) {
      tableModel.setRows(new DbdAnalysisDao().listAnalyses(placeCombo.getSelectedExchange().getId(), 2));
      table.getRowSorter().setSortKeys(Collections.singletonList(new RowSorter.SortKey(1, SortOrder.ASCENDING)));
    }
  }

  /**
   * Returns the icon corresponding to the negative/positive indicators and short / median terms of the analysis.
   * 
   * @param type The type of the indicator returned by Analysis.getStatus() or Analysis.getFlags().
   * @return The corresponding icon.
   */
  private Icon iconForType(int type) {
    // Serves both the flags and the status of an analysis: 1, 2 and 3 each map to an icon, and any
    // other value gives an empty icon.
    switch (type) {
      case 1:
        return Icons.closeIconSmall.getIcon();
      case 2:
        return Icons.redCrossIcon.getIcon();
      case 3:
        return Icons.grayCrossIcon.getIcon();
    }
    return Icons.emptyIcon.getIcon();
  }

  /**
   * Returns true if the last close is within the configured percentage of the given resistance or support level.
   * 
   * @param a The analyse.
   * @param side RESISTANCE SUPPORT side of resistances or resistance.
   * @param terms SHORT LONG MEDIUM term terms.
   * @return true if the analysis happens to be at a resistance or support level, false otherwise.
   */
  private boolean isNearLevel(Analysis a, int side, int terms) {
    ResSup res = a.findSupport(side, terms);
    if (res != null) {
      // The spinner holds a percent, so 2.0 becomes 0.02. Example: a support at 98 with a close of
      // 100 gives |98 / 100 - 1| = 0.02, which is within 0.02, so the cell turns red.
      double percent = ((Number) spinnerModel.getValue()).doubleValue() / 100D;
      double close = LastTickCache.getInstance().getClose(a.getStock());
      double p = res.getValue();
      // A zero close makes the ratio infinite, or NaN when the level is zero too; both compare
      // false, so the cell is not highlighted.
      return Math.abs((p / close) - 1) <= percent;
    } else {
      return false;
    }
  }
}
