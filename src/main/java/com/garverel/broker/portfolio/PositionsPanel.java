/*
 * Panel showing the prepared positions (Position2) in a table with id, name, symbol, segment type,
 * opening and closing dates, fees and currency. refresh reloads every row from
 * PortfolioController's full position list. For broker number 0, a right-click menu offers
 * deleting the selected positions; the deletion goes to the broker controller on a background
 * thread, and the rows are reloaded when it finishes.
 */
package com.garverel.broker.portfolio;

import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.commons.ColorConfig;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.broker.BrokerRepository;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.column.Column2;
import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.commun.ui.listeners.ContextMenuMouseListener;
import com.garverel.commun.ui.renderer.ThresholdColor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingWorker;

public class PositionsPanel extends JPanel {
	private DataTable<Position2> table;
	private DataTableModel<Position2> model;

	public PositionsPanel() {
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createEmptyBorder(2, 2, 0, 2));
		setOpaque(false);

		// Fees are shown as a percent with one decimal and take one of two configured colours on
		// either side of the 0.0 threshold.
		model = new DataTableModel<>(
				new Column2<Position2>().setTitle(ColumnKey.ID.getName()).setIdentifier(ColumnKey.ID.getKey())
						.alignLeft().setColumnClass(Integer.class).setValueGetter(Position2::getPositionNumber)
						.setFormatter(PriceFormats.getInteger()),

				new Column2<Position2>().setTitle(ColumnKey.NAME.getName()).setIdentifier(ColumnKey.NAME.getKey()).bold()
						.setValueGetter(o -> o.getStock().getName()),

				new Column2<Position2>().setTitle(ColumnKey.SYMBOL.getName()).setIdentifier(ColumnKey.SYMBOL.getKey()).alignLeft()
						.setValueGetter(o -> o.getStock().getMnemo()),
				new Column2<Position2>().setTitle(ColumnKey.TYPE.getName()).setIdentifier(ColumnKey.TYPE.getKey()).alignLeft()
						.setValueGetter(o -> StockClassifier.getSegmentTypeId(o.getStock())),

				new Column2<Position2>().setTitle(ColumnKey.DT_OPENING.getName()).setIdentifier(ColumnKey.DT_OPENING.getKey()).alignLeft()
						.setValueGetter(o -> o.getOpenDate())
						.setFormatter(PriceFormats.getDashDateTimeShort()),

				new Column2<Position2>().setTitle(ColumnKey.DT_CLOSING.getName()).setIdentifier(ColumnKey.DT_CLOSING.getKey()).alignLeft()
						.setValueGetter(o -> o.getCloseDate())
						.setFormatter(PriceFormats.getDashDateTimeShort()),

				new Column2<Position2>().setTitle(ColumnKey.FEES.getName()).setIdentifier(ColumnKey.FEES.getKey()).setColumnClass(Double.class)
						.setValueGetter(o -> o.getFees()).setFormatter(PriceFormats.getPercentOneDecimal())
						.setForegroundColor(new ThresholdColor<Position2>(0.0, ColorConfig.getColor("table.sensPlus"),
								ColorConfig.getColor("table.sensMinus"))),

				new Column2<Position2>().setTitle(ColumnKey.DEVISE_ABR.getName()).setIdentifier(ColumnKey.DEVISE_ABR.getKey()).alignLeft()
						.setValueGetter(o -> o.getStock().getDevise()));

		table = new DataTable<Position2>(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		table.setShowHorizontalLines(false);
		table.setIntercellSpacing(new Dimension(1, 0));
		table.setRowHeight(17);
		table.getTableHeader().setReorderingAllowed(true);
		// The context menu opens only for broker number 0; other brokers get no menu.
		table.addMouseListener(new ContextMenuMouseListener(e -> {
			if (BrokerRepository.getInstance().getBroker().getBrokerNumber() == 0)
				new PositionPopupMenu().show(e.getComponent(), e.getX(), e.getY());
		}));
		// A press on an unselected row selects just that row, so the popup acts on the row
		// clicked, while a press inside an existing selection keeps all of it.
		table.addMouseListener(new MouseAdapter() {
			public void mousePressed(MouseEvent e) {
				Point p = e.getPoint();
				int row = table.rowAtPoint(p);
				if (!table.getSelectionModel().isSelectedIndex(row))
					table.getSelectionModel().setSelectionInterval(row, row);
			}
		});
		add(new JScrollPane(table), BorderLayout.CENTER);
	}

	public void refresh(Portfolio2 folio) {
		// Rows come from PortfolioController, not from folio.
		model.setRows(PortfolioController.getInstance().getAllPositions());
	}

	private class PositionPopupMenu extends JPopupMenu {

		public PositionPopupMenu() {
			// The selection is captured when the menu is built, so the delete acts on these rows
			// even if the selection changes before the item is clicked.
			final int[] selectedRows = PositionsPanel.this.table.getSelectedRows();

			// With nothing selected the menu has no items.
			if (selectedRows.length > 0) {
				// Example: three selected rows give a label built from "3" and the plural word,
				// prefixed by the localized delete verb.
				String label = "1 " + Messages.getLocalizedString("word.position");
				if (selectedRows.length > 1)
					label = selectedRows.length + " " + Messages.getLocalizedString("word.positions");
				JMenuItem mi = new JMenuItem(Messages.getLocalizedString("verb.delete") + " " + label);
				mi.setFont(FontFactory.getMenuFont());
				add(mi);
				mi.addActionListener(e -> {
					List<Integer> ids = new ArrayList<>();
					// View indexes are converted to model indexes because the table view may be
					// sorted; the ids sent are position numbers.
					for (int sel : selectedRows)
						ids.add(model.getRows().get(PositionsPanel.this.table.convertRowIndexToModel(sel))
								.getPositionNumber());
					new SwingWorker<Void, Void>() {
						@Override
						protected Void doInBackground() {
							// Runs off the event thread; done then reloads the rows on the event
							// thread so the table shows the result.
							BrokerRepository.getInstance().getController().onOrdersChanged(ids);
							return null;
						}

						@Override
						protected void done() {
							model.setRows(PortfolioController.getInstance().getAllPositions());
						};
					}.execute();
				});

			}
		}
	}
}
