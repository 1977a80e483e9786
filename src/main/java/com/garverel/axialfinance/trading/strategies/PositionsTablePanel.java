/*
 * Shows a strategy run's positions as a table with one row per order, and opens a details dialog
 * for the order that is double-clicked. The constructor flattens the run's positions through
 * toRows, hands the rows to a column model and wraps the table in a scroll pane. A selection
 * listener keeps selectedOrder current so the double-click handler can use it. Position-level
 * columns are filled only on the first or last row of each position, so one position reads as a
 * group of rows.
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.trading.PositionLabels;
import com.garverel.axialfinance.trading.dialogs.TradeLabels;
import com.garverel.broker.portfolio.Position2;
import com.garverel.commun.ui.column.Column2;
import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.commun.ui.listeners.DoubleClickListener;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class PositionsTablePanel extends JPanel {
	/**
	 * Row chosen last; a cleared selection leaves the previous value in place.
	 */
	private TradePosition selectedOrder;
	private JFrame owner;

	public PositionsTablePanel(StrategyRun run, JFrame owner) {
		this.owner = owner;
		setLayout(new GridLayout(1, 1));

		// The first three columns print only on a position's first row (isPaused) and the close
		// date only on its last row (isLocked); the other columns describe the row's own order.
		// The profit column stays blank when getVolume() is 0 or 1.
		DataTableModel<TradePosition> listModel = new DataTableModel<TradePosition>(
				new Column2<TradePosition>()
					.setTitle("Pos.")
					.setWidth(20)
					.alignLeft()
					.setValueGetter(cell -> cell.isPaused() ? cell.getQuantity() : null)
					.setFormatter(PriceFormats.getInteger()),
				
				new Column2<TradePosition>()
					.setLocalizedTitle("word.type")
					.setWidth(30)
					.alignLeft()
					.setValueGetter(cell -> cell.isPaused() ? PositionLabels.directionLabel(cell.getRank()) : ""),

				new Column2<TradePosition>()
					.setLocalizedTitle("lib.opendate")
					.setWidth(90)
					.alignLeft()
					.setValueGetter(cell -> cell.isPaused() ? cell.getStartDate(): null)
					.setFormatter(PriceFormats.getDashDateTimeShort()),

				new Column2<TradePosition>()
					.setLocalizedTitle("lib.closedate")
					.setWidth(90)
					.alignLeft()
					.setValueGetter(cell -> cell.isLocked() ? cell.getEndDate(): null)
					.setFormatter(PriceFormats.getDashDateTimeShort()),

				new Column2<TradePosition>()
					.setLocalizedTitle("word.order")
					.setWidth(70)
					.alignLeft()
					.setValueGetter(cell -> TradeLabels.getStatusLabel(cell.getVolume())),

				new Column2<TradePosition>()
					.setLocalizedTitle("lib.orderdate")
					.setWidth(90)
					.alignLeft()
					.setValueGetter(TradePosition::getQuoteDate)
					.setFormatter(PriceFormats.getDashDateTimeShort()),

				new Column2<TradePosition>()
					.setLocalizedTitle("word.profit")
					.setWidth(50)
					.alignRight()
					.setValueGetter(cell -> cell.getVolume() != 0 &&
								cell.getVolume() != 1 ?
								Double.valueOf(cell.getLow()) : null)
					.setFormatter(PriceFormats.getPercentOneDecimal()),
				
				new Column2<TradePosition>()
					.setTitle("Qty")
					.setWidth(30)
					.alignRight()
					.setValueGetter(TradePosition::getOpen)
					.setFormatter(PriceFormats.getInteger()),

				new Column2<TradePosition>()
					.setLocalizedTitle("word.price")
					.setWidth(40)
					.alignRight()
					.setValueGetter(cell -> PriceFormats.formatForPrice(run.getStock(), cell.getHigh())));

		listModel.setRows(toRows(run.getPositions()));
		DataTable table = new DataTable<>(listModel);
		
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Without a sorter the rows stay in the order toRows produced them.
		table.setRowSorter(null);
		table.setColumnControlVisible(false);

		table.getSelectionModel().addListSelectionListener(e -> {
			if (!((ListSelectionModel) e.getSource()).isSelectionEmpty()) {
				// Maps the view row back to its index in the model list before reading the row.
				selectedOrder = listModel.getRows().get(table.convertRowIndexToModel(table.getSelectedRow()));
			}
		});
		
		table.addMouseListener(new DoubleClickListener(2, e -> {
			try {
				new TradeDetailsDialog(selectedOrder, this.owner).showDialog();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}));

		add(new JScrollPane(table));
	}

	/**
	 * Flattens positions into rows, one per order. A position with three orders gives rows 0, 1
	 * and 2: row 0 is marked paused, row 2 locked, row 1 neither; a position with one order gives
	 * a single row marked both, and one with no orders gives none.
	 */
	private List<TradePosition> toRows(List<Position2> positions) {
		List<TradePosition> rows = new ArrayList<TradePosition>();

		for (Position2 p : positions)
			for (int i = 0; i < p.getOrderCount(); i++) {
				TradePosition row = new TradePosition();

				row.setQuantity(p.getPositionNumber());
				row.setRank(p.getDirection());
				row.setStartDate(p.getOpenDate());
				row.setEndDate(p.getCloseDate());
				row.setQuote(p.getOrder(i));
				row.setPaused(i == 0);
				row.setLocked(i == p.getOrderCount() - 1);

				rows.add(row);
			}

		return rows;
	}
}
