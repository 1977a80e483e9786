/*
 * Shows the stored price history of one stock in a table, in daily or intraday mode, with the
 * stock chosen through exchange, segment and stock combo boxes on the right. Choosing an exchange
 * fills the segment box, and choosing a segment fills the stock box and empties the table.
 * Choosing a stock or a mode reloads the rows from DailyTickCache or IntradayTickStore in
 * newest-first order. That row order is shared state: the variation column compares each row with
 * the next, and deletion turns selected rows into date ranges. Daily ticks of editable stocks can
 * be added, edited or deleted, after which listeners are told the stock changed; the chosen
 * exchange and segment are saved in the preferences configuration.
 */
package com.garverel.axialfinance.panels;

import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.IntradayTickStore;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.TitledBorders;
import com.garverel.axialfinance.commons.display.StockComboBox;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.ExchangeComboBox2;
import com.garverel.axialfinance.commons.display.ExchangeComboBox;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.downloads.DownloadEventBus;
import com.garverel.axialfinance.persistence.LastTickCache;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.ActionListenerAction;
import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.commun.ui.column.Column2;
import com.garverel.commun.ui.listeners.ContextMenuMouseListener;
import com.garverel.commun.ui.listeners.DoubleClickListener;
import com.garverel.commun.ui.renderer.CellContext;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

public class TickHistoryPanel extends JPanel {
	private DataTable<Tick> table;
    private ExchangeComboBox2 exchangeBox;
	private ExchangeComboBox segmentBox;
    private StockComboBox stockBox;

	private JRadioButton dailyButton;
    private JRadioButton intradayButton;
	
    protected Configuration config = PreferencesStore.getInstance().getDataConfiguration();
    
    /**
     * Switched between the two static formats by reloadTicks and read by the date column's
     * formatter at each render, so the date column follows the current mode.
     */
    private DateFormat dateFormat = dayFormat;
	/**
	 * These formats are static, so the time zone that reloadTicks sets on them is shared by every
	 * instance of this panel.
	 */
	private static final DateFormat dayFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
	private static final DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT);
    
    private final Color whiteColor = Color.WHITE;
    private final Color grayColor = new Color(240, 240, 240);
    private final Color evenRowColor = new Color(217, 252, 255);
    private final Color oddRowColor = new Color(225, 245, 255);
    private final Color lightYellowColor = new Color(255, 255, 235);
    private final Color paleYellowColor = new Color(247, 247, 235);
    
	
	/**
	 * The table is built before the controls, but its price formatter reads stockBox only when a
	 * cell is rendered, and rows arrive only after init has wired the controls.
	 */
	public TickHistoryPanel() {
		JPanel tablePanel = new JPanel(new GridLayout(1, 1));
		table = createTable();
		tablePanel.add(new JScrollPane(table));
		
		JPanel eastPanel = new JPanel(new BorderLayout());
		eastPanel.setOpaque(false);
		eastPanel.add(createControlPanel(), BorderLayout.NORTH);

		setLayout(new BorderLayout(5, 0));
		setOpaque(false);
		add(tablePanel, BorderLayout.CENTER);
		add(eastPanel, BorderLayout.EAST);
		setPreferredSize(new Dimension(900, 600));

		init();
	}
	
	private DataTable<Tick> createTable() {
	         // Picks a price format from both the selected stock and the cell's value, so the
	         // format can differ per stock and per price.
	         Function<CellContext<Tick>, Format> priceFormatter = c -> PriceFormats.formatForPrice(
	                (Stock) stockBox.getSelectedItem(),
	                ((Number) c.value).doubleValue()
	        );
	    
	        // Columns appear in this order. Each pairs a Tick value getter with a format or
	        // renderer, and every column but the variation one alternates two stripe colours.
	        DataTableModel<Tick> model =
	                new DataTableModel<>(
	                        new Column2<Tick>().setLocalizedTitle("word.date")
	                                .setWidth(100)
	                                .setColumnClass(Date.class)
	                                .bold()
	                                .alignLeft()
	                                .setValueGetter(Tick::getDate)
	                                .setFormatter(c -> dateFormat)
	                                .setStripes(grayColor, whiteColor),
	                        new Column2<Tick>().setLocalizedTitle("word.open")
	                                .setWidth(80)
	                                .setColumnClass(Double.class)
	                                .alignRight()
	                                .setValueGetter(Tick::getOpen)
	                                .setFormatter(priceFormatter)
	                                .setStripes(grayColor, whiteColor),
	                        new Column2<Tick>().setLocalizedTitle("word.highest")
	                                .setWidth(80)
	                                .setColumnClass(Double.class)
	                                .alignRight()
	                                .setValueGetter(Tick::getHigh)
	                                .setFormatter(priceFormatter)
	                                .setStripes(grayColor, whiteColor),
	                        new Column2<Tick>().setLocalizedTitle("word.lowest")
	                                .setWidth(80)
	                                .setColumnClass(Double.class)
	                                .alignRight()
	                                .setValueGetter(Tick::getLow)
	                                .setFormatter(priceFormatter)
	                                .setStripes(grayColor, whiteColor),
	                        new Column2<Tick>().setLocalizedTitle("word.close")
	                                .setWidth(80)
	                                .setColumnClass(Double.class)
	                                .bold()
	                                .alignRight()
	                                .setValueGetter(Tick::getClose)
	                                .setFormatter(priceFormatter)
	                                .setStripes(oddRowColor, evenRowColor),
	                        new Column2<Tick>().setLocalizedTitle("lib.pcvar")
	                                .setWidth(80)
	                                .setColumnClass(Double.class)
	                                .alignLeft()
	                                .setValueGetter((BiFunction<Integer, Tick, Object>) this::getVariation)
	                                .setRenderer(new DefaultTableCellRenderer() {
	                                    @Override
	                                    public Component getTableCellRendererComponent(
	                                            JTable table, Object value, boolean isSelected,
	                                            boolean hasFocus, int row, int column) {

	                                        Format format = PriceFormats.getPercentTwoDecimals();
	                                        // The value is the boxed double from getVariation, for
	                                        // example 0.05 for a close of 105 after 100, shown as
	                                        // a percentage with two decimals.
	                                        double variation = (Double) value;

	                                        Icon icon;
	                                        // An up triangle marks a rise, a down triangle a fall,
	                                        // and a blank icon no change.
	                                        if (variation > 0) {
	                                            icon = Icons.triangleUpIcon.getIcon();
	                                        } else if (variation < 0) {
	                                            icon = Icons.triangleDownIcon.getIcon();
	                                        } else {
	                                            icon = Icons.blankSmallIcon.getIcon();
	                                        }

	                                        // The default renderer supplies the selection colours,
	                                        // focus border and font; the label is then
	                                        // right-aligned, with the text placed to the left of
	                                        // the icon.
	                                        JLabel label = (JLabel) super.getTableCellRendererComponent(
	                                                table, format.format(variation), isSelected,
	                                                hasFocus, row, column);
	                                        label.setHorizontalAlignment(SwingConstants.RIGHT);
	                                        label.setIcon(icon);
	                                        label.setHorizontalTextPosition(SwingConstants.LEFT);
	                                        // The label stays transparent; the wrapping panel
	                                        // below paints the background instead.
	                                        label.setOpaque(false);
	                                        
	                                        if (!isSelected) {
	                                        	// Unselected rows get stripe colours by row parity,
	                                        	// while selected rows keep the selection background
	                                        	// set by the default renderer.
	                                        	label.setBackground(row % 2 == 0 ? evenRowColor : oddRowColor);
	                                        }

	                                        // reserve enough width for the widest value with its icon
	                                        JLabel sizeLabel = new JLabel(format.format(-1));
	                                        sizeLabel.setIcon(label.getIcon());
	                                        sizeLabel.setFont(label.getFont());
	                                        label.setMinimumSize(sizeLabel.getPreferredSize());

	                                        JPanel panel = new JPanel(new MigLayout("ins 0, fill"));
	                                        panel.add(label,
	                                                "center, " +
	                                                "y -" + (label.getInsets().top + label.getInsets().bottom));
	                                        // The panel takes over the label's background and
	                                        // border, so selection and focus painting cover the
	                                        // whole cell. The label keeps its spacing through an
	                                        // empty border with the same insets.
	                                        panel.setOpaque(true);
	                                        panel.setBackground(label.getBackground());
	                                        panel.setBorder(label.getBorder());
	                                        label.setBorder(new EmptyBorder(label.getInsets()));
	                                        return panel;
	                                    }
	                                }),
	                        new Column2<Tick>().setLocalizedTitle("word.volume")
	                                .setWidth(80)
	                                .setColumnClass(Long.class)
	                                .setValueGetter(Tick::getVolume)
	                                .setFormatter(PriceFormats.getInteger())
	                                .setStripes(paleYellowColor, lightYellowColor)
	                );
	    
	    DataTable<Tick> dataTable = new DataTable<Tick>(model);
        dataTable.setColumnControlVisible(false);
        // Single-interval selection lets deleteSelected treat a selection in date order as one
        // contiguous date range.
        dataTable.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		dataTable.addMouseListener(new ContextMenuMouseListener(this::showContextMenu));
		// The Delete key works whenever focus is inside the table and runs the same deleteSelected
		// as the context menu.
		dataTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("DELETE"), "deleteAction");
		dataTable.getActionMap().put("deleteAction", new ActionListenerAction(e -> deleteSelected()));
		// Double-click opens the edit dialog only for a single selected row of an editable stock;
		// getSelectedTick yields null for any other selection.
		dataTable.addMouseListener(new DoubleClickListener(2, e -> {
			Tick tick = getSelectedTick();
			if (tick != null && canEdit((Stock) stockBox.getSelectedItem())) {
				showTickDialog(tick, true);
			}
		}));
		return dataTable;
	}
	
	/**
	 * A right-click first narrows the selection to the row under the pointer, so the menu acts on
	 * that row rather than on an earlier selection.
	 */
	private void showContextMenu(MouseEvent e) {
		JPopupMenu menu = new JPopupMenu();

		int row = table.rowAtPoint(e.getPoint());
		table.getSelectionModel().setSelectionInterval(row, row);

		Tick tick = getSelectedTick();
        Stock stock = (Stock) stockBox.getSelectedItem();

        // No menu appears while no stock is chosen. Editable stocks get Add always and Update only
        // when a tick is selected. Delete is offered for any selection, even when the stock is not
        // editable.
        if (stock != null) {
            if (canEdit(stock)) {
                JMenuItem addItem = new JMenuItem(Messages.getLocalizedString("lib.add.quote"));
                // With isUpdate false, showTickDialog ignores this tick and opens an empty dialog.
                addItem.addActionListener(event -> showTickDialog(tick, false));
                menu.add(addItem);

                JMenuItem updateItem = new JMenuItem(Messages.getLocalizedString("lib.update.quote"));
                updateItem.addActionListener(event -> showTickDialog(tick, true));
                if (tick != null) {
                    menu.add(updateItem);
                }

                if (table.getSelectedRows().length > 0) {
                    menu.addSeparator();
                }
            }

            JMenuItem deleteItem = new JMenuItem(Messages.getLocalizedString("verb.delete"));
            if (table.getSelectedRows().length > 0) {
                menu.add(deleteItem);
                deleteItem.addActionListener(event -> deleteSelected());
            }
            menu.show(e.getComponent(), e.getX(), e.getY());
        }
	}
	
	/**
	 * Editing requires daily mode and a stock that is of segment type OPV or whose id
	 * StockClassifier places in the warrant range, so intraday ticks are never editable here.
	 */
	private boolean canEdit(Stock stock) {
		return stock != null &&
			dailyButton.isSelected() &&
			(stock.isType(SegmentType.OPV) || StockClassifier.isWarrantRange(stock.getId()));
	}
    
	private JPanel createControlPanel() {
		dailyButton = new JRadioButton(Messages.getLocalizedString("word.daily"));
	    dailyButton.setOpaque(false);
    	intradayButton = new JRadioButton(Messages.getLocalizedString("word.intradays"));
    	intradayButton.setOpaque(false);
        // On the premier platform intraday mode is disabled, and init then also adds no reload
        // listeners to either mode button.
        intradayButton.setEnabled(!PlatformInfo.isPremier());
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(dailyButton);
        buttonGroup.add(intradayButton);
        
        exchangeBox = new ExchangeComboBox2();
        exchangeBox.setMaximumRowCount(30);
        segmentBox = new ExchangeComboBox();
        stockBox = new StockComboBox();
        stockBox.setMaximumRowCount(30);
        // A prototype with a long dummy name sets the stock box width, so Swing does not size the
        // box from every stock's name.
        Stock prototype = new Stock();
        prototype.setName("XXXXXXXXXXXXXXXXXXXXXXXXXXXX");
        stockBox.setPrototypeDisplayValue(prototype);

		JLabel exchangeLabel = new JLabel(Messages.getLocalizedString("word.place") + "/" + Messages.getLocalizedString("word.market"));
		JLabel segmentLabel = new JLabel(Messages.getLocalizedString("word.segments"));
		JLabel stockLabel = new JLabel(Messages.getLocalizedString("word.stock"));

    	// One centred column; through split 2, the two mode buttons share its first row.
    	JPanel controlPanel = new JPanel(new MigLayout("ins 5, wrap 1", "[center]"));
    	controlPanel.setOpaque(false);
    	controlPanel.setBorder(TitledBorders.createTitledBorder(Messages.getLocalizedString("word.select")));
    	controlPanel.add(dailyButton, "split 2");
    	controlPanel.add(intradayButton, "gapleft 3u");
    	controlPanel.add(exchangeLabel, "gaptop 1u");
    	controlPanel.add(exchangeBox, "growx");
    	controlPanel.add(segmentLabel, "gaptop 1u");
    	controlPanel.add(segmentBox, "growx");
    	controlPanel.add(stockLabel, "gaptop 1u");
    	controlPanel.add(stockBox, "growx");
    	
    	return controlPanel;
	}
	
	/**
	 * Listener order matters. The exchange listener is added before the saved exchange is
	 * selected, so that selection fills the segments and stocks. The segment and stock listeners
	 * are added afterwards, so this setup does not trigger them.
	 */
	protected void init() {
        dailyButton.setSelected(true);
        exchangeBox.addActionListener(e -> {
        	onExchangeChanged();
            onSegmentChanged();
        });

        // load saved settings
        try {
            // If the saved id cannot be read or selected, the second entry is chosen, provided the
            // box has more than one item.
            exchangeBox.selectExchangeById(config.getInt("showcours.exchange", 1));
        } catch (Exception e) {
            if (exchangeBox.getItemCount() > 1) {
                exchangeBox.setSelectedIndex(1);
            }
        }

        // propagate changes
        segmentBox.addActionListener(e -> onSegmentChanged());
        // Called directly so that the stock list is filled even if selecting the saved exchange
        // fired no action event.
        onSegmentChanged();
        stockBox.addActionListener(e -> reloadTicks());
        
        if (!PlatformInfo.isPremier()) {
            dailyButton.addActionListener(e -> reloadTicks());
            intradayButton.addActionListener(e -> reloadTicks());
        }
	}
    
    protected void onExchangeChanged() {
        Exchange exchange = exchangeBox.getSelectedExchange();
        if (exchange != null) {
            // The segment id saved earlier is tried on the new exchange's segments; when nothing
            // ends up selected, the first segment is chosen.
            config.setProperty("showcours.exchange", exchange.getId());
            segmentBox.loadSegments(exchange.getId());
            segmentBox.selectById(config.getInt("showcours.segment", 0));
            if (segmentBox.getSelectedItem() == null) {
                segmentBox.setSelectedIndex(0);
            }
        }
    }

    private void onSegmentChanged() {
        if (segmentBox.getSelectedItem() != null) {
            Segment segment = (Segment) segmentBox.getSelectedItem();
            config.setProperty("showcours.segment", segment.getId());
            stockBox.setStocksForSegment(segment);
        }
        // If clearing the selection fires the stock box's listener, reloadTicks returns at its
        // no-selection check, leaving the table as clearTicks empties it.
        stockBox.setSelectedItem(null);
        clearTicks();
    }
	
    @SuppressWarnings("unchecked")
	private void reloadTicks() {
    	List<Tick> ticks = new ArrayList<>();
    	// With no stock chosen, the table is left as it is; onSegmentChanged empties it
    	// separately.
    	if (stockBox.getSelectedIndex() < 0) {
    		return;
    	}
    	
    	Stock stock = (Stock) stockBox.getSelectedItem();
    	if (stock != null) {
	        if (dailyButton.isSelected()) {
	            DailyTickCache dailyCache = DailyTickCache.getInstance();
	            // The widest possible date range returns every cached daily tick. Reversing the
	            // list gives the newest-first order that getVariation and deleteSelected depend
	            // on.
	            ticks = dailyCache.getTicksBetween(stock, new Date(Long.MIN_VALUE), new Date(Long.MAX_VALUE));
	            Collections.reverse(ticks);
	            dateFormat = dayFormat;
				// Daily dates are shown in the local time zone, and intraday times in the time
				// zone of the stock's current trading schedule.
				dateFormat.setTimeZone(TimeZone.getDefault());
	        } else if (intradayButton.isSelected()) {
	            ticks = IntradayTickStore.getInstance().getAllTicks(stock);
	            Collections.reverse(ticks);
	            dateFormat = TickHistoryPanel.dateTimeFormat;
				dateFormat.setTimeZone(stock.getCurrentSchedule().getTimeZone());
	        }
    	}

        ((DataTableModel<Tick>) table.getModel()).setRows(ticks);
	}
    
	private void deleteSelected() {
    	// Confirmation is asked before the selection is checked, so with no selection the error
    	// appears only after the user answers yes.
    	if (JOptionPane.showConfirmDialog(getTopLevelAncestor(), Messages.getLocalizedString("word.confirm") + " ?", Messages.getLocalizedString("word.confirm"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
	    	if (table.getSelectedRow() >= 0) {
	    		int[] selectedRows = table.getSelectedRows();
	    		DataTableModel<Tick> tableModel = (DataTableModel<Tick>) table.getModel();
	    		List<Tick> ticks = tableModel.getRows();
	    		// View rows are converted through the row sorter. Model rows are newest first, so one
	    		// block of them is one date range, passed as (older, newer). A view sorted on another
	    		// column can select ticks that are not next to each other in time: each of them is then
	    		// deleted on its own, never the days between them.
	    		int[] modelRows = Arrays.stream(selectedRows).map(table::convertRowIndexToModel).sorted().toArray();
	    		// Example: model rows 3, 4 and 5 give 5 - 3 == 2, one range, so the loop runs once
	    		// with row 5's date as the older bound and row 3's as the newer. Rows 2 and 5 give
	    		// 3, which is not 1, so there are two calls, each bounded by that row's own date.
	    		boolean oneRange = modelRows[modelRows.length - 1] - modelRows[0] == modelRows.length - 1;
	    		Stock stock = stockBox.getSelectedStock();
	    		
	    		for (int i = 0; i < (oneRange ? 1 : modelRows.length); i++) {
	    			Date fromDate = ticks.get(modelRows[i]).getDate();
	    			Date toDate = ticks.get(modelRows[oneRange ? modelRows.length - 1 : i]).getDate();
	    			if (dailyButton.isSelected()) {
	    				// delete selected ticks from the daily tick cache
	    				DailyTickCache.getInstance().removeTicksBetween(stock, toDate, fromDate);
	    			} else if (intradayButton.isSelected()) {
	    				// delete selected ticks from the intraday tick store
	    				IntradayTickStore.getInstance().deleteTicksBetween(stock, toDate, fromDate);
	    			}
	    		}
	    		// Only daily deletions are published to listeners; an intraday deletion only
	    		// reloads the table.
	    		if (dailyButton.isSelected()) {
	    			publishStock(stock);
	    		}
	    		
	    		reloadTicks();
	    	} else {
	    		JOptionPane.showMessageDialog(getTopLevelAncestor(), Messages.getLocalizedString("mes.noselectfile"), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
	    	}
    	}
	}
	
	/**
	 * Displays a dialog allowing the creation or editing of a tick.
	 * @param tick the selected tick (can be null)
	 * @param isUpdate {@code true} to edit the specified tick, {@code false} to add a new tick
	 */
	private void showTickDialog(Tick tick, boolean isUpdate) {
		TickEditDialog tickDialog;
		if (isUpdate) {
			tickDialog = new TickEditDialog(this, com.garverel.commun.i18n.Messages.getLocalizedString("lib.update.quote"), new Tick(tick));
		} else {
			tickDialog = new TickEditDialog(this, com.garverel.commun.i18n.Messages.getLocalizedString("lib.add.quote"), null);
		}
		// On accept, the edited tick's old date is removed before merging, so an edit that changes
		// the date does not leave the previous tick behind. Every write goes to the daily cache,
		// in line with canEdit allowing daily mode only.
		tickDialog.setOnAccept(newTick -> {
			Stock stock = (Stock) stockBox.getSelectedItem();
			if (stock != null) {
	            DailyTickCache cache = DailyTickCache.getInstance();
	            if (isUpdate && tick != null) {
	            	cache.removeTicksBetween(stock, tick.getDate(), tick.getDate()); // delete the edited tick
                }
				cache.mergeTicks(stock, Collections.singletonList(newTick));
                reloadTicks();
                publishStock(stock);
			}
		});
		tickDialog.show();
	}
	
	private Tick getSelectedTick() {
		// Returns a tick only when exactly one row is selected, converting the view index through
		// the row sorter so that a sorted table still maps to the right tick.
		if (table.getSelectedRowCount() == 1) {
			DataTableModel<Tick> tableModel = (DataTableModel<Tick>) table.getModel();
			int rowIndex = table.getSelectedRow();
			return tableModel.getRows().get(table.convertRowIndexToModel(rowIndex));
		} else {
			return null;
		}
	}

	@SuppressWarnings("unchecked")
	private void clearTicks() {
		((DataTableModel<Tick>)table.getModel()).setRows(new ArrayList<Tick>());
	}
    
    private double getVariation(int rowIndex, Tick tick) {
        try {
            // Rows are newest first, so row + 1 holds the previous tick: closes of 105 and 100
            // give 105 / 100 - 1 = 0.05. The oldest row has no next row, and the catch then
            // returns 0.0.
            Tick yesterdayTick = (((DataTableModel<Tick>) table.getModel()).getRows().get(rowIndex + 1));
            return (tick.getClose() / yesterdayTick.getClose()) - 1.0;
        } catch (Exception err) {
            return 0.0;
        }
    }
    
    private void publishStock(Stock stock) {
        // The last-tick cache is refreshed before the DownloadEventBus listeners are notified,
        // with this panel as the source and a list holding only this stock.
        LastTickCache.getInstance().refresh(stock);
        List<Stock> stocks = new ArrayList<>();
        stocks.add(stock);
        DownloadEventBus.getInstance().notifyListeners(this, stocks);
    }
}
