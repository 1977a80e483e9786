/*
 * Records a stock split for one stock through a Swing dialog that shows the stock's earlier splits
 * in a table and offers a date, a ratio field and two checkboxes. One checkbox rescales the stored
 * daily quotes and the other rescales the invest-type portfolio positions and their orders.
 * setStock must run before the user presses OK, because it sets the stock that every update reads
 * and fills the table. On OK the input is checked, the selected rescaling runs, and the split is
 * saved through NominalDivisionDao as a StockPosition. The table is then reloaded and the dialog
 * closes.
 */
package com.garverel.axialfinance.actionsmarches;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.FlagIcons;
import com.garverel.axialfinance.commons.display.date.DatePickerPanel;
import com.garverel.axialfinance.graphiques.GraphEvent;
import com.garverel.axialfinance.graphiques.chart.AbstractGraphPanel;
import com.garverel.axialfinance.persistence.DailyTickCache;
import com.garverel.axialfinance.persistence.NominalDivisionDao;
import com.garverel.axialfinance.persistence.PortfolioDao;
import com.garverel.axialfinance.portfolios.commons.Portfolio;
import com.garverel.axialfinance.portfolios.commons.Position2;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.broker.BrokerAccount;
import com.garverel.broker.portfolio.Portfolio2;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.ComponentTitledBorder;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.column.Column2;
import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.commun.ui.listeners.ActionFocusListener;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class SplitDialog {
	private DialogFrame dialog;
	private Container owner;
	private JLabel iconLabel;
	private Stock stock;
	private DatePickerPanel datePicker;
	private JCheckBox historyCheckBox;
	private JCheckBox portfolioCheckBox;
	private JTextField ratioField;
	/**
	 * The ratio starts at 1, so an untouched field passes validation and divides every price by 1,
	 * leaving the values unchanged.
	 */
	private double ratio = 1;
	/**
	 * Each row is a saved split stored in a StockPosition: price holds the ratio, quantity is 1
	 * when quotes were adjusted, and rank is 1 when portfolios were adjusted.
	 */
	private DataTableModel<StockPosition> table;

	public SplitDialog(Container owner) {
		this.owner = owner;
		dialog = DialogFrame.createDialog(Messages.getLocalizedString("titre.frmsplit"), owner);

		iconLabel = new JLabel();
		iconLabel.setHorizontalAlignment(JLabel.CENTER);
		JLabel info = new JLabel(Messages.getLocalizedString("lib.frmsplit1") + " :");

		table = new DataTableModel<StockPosition>(
				new Column2<StockPosition>().setLocalizedTitle("word.date").setWidth(40).setColumnClass(Date.class)
						.setAlignment(SwingConstants.CENTER).setValueGetter(StockPosition::getDate).setFormatter(PriceFormats.getMediumDate()),

				new Column2<StockPosition>().setLocalizedTitle("word.ratio").setWidth(30).setColumnClass(Double.class).setAlignment(SwingConstants.CENTER)
						.setValueGetter(StockPosition::getPrice).setFormatter(PriceFormats.getUpToFourDecimals()),

				new Column2<StockPosition>().setLocalizedTitle("word.quotes").setWidth(20).setColumnClass(String.class).setAlignment(SwingConstants.CENTER)
						.setValueGetter(p -> Messages.getLocalizedString((p.getQuantity() == 1) ? "word.yes" : "word.no")),

				new Column2<StockPosition>().setLocalizedTitle("word.portof").setWidth(40).setColumnClass(String.class).setAlignment(SwingConstants.CENTER)
						.setValueGetter(p -> Messages.getLocalizedString((p.getRank() == 1) ? "word.yes" : "word.no")));

		DataTable<StockPosition> dataFields = new DataTable<StockPosition>(table);
		dataFields.getTableHeader().setReorderingAllowed(false);
		dataFields.setColumnControlVisible(false);

		JScrollPane scrollPane = new JScrollPane(dataFields);
		scrollPane.setPreferredSize(new Dimension(340, 110));

		// The options panel also creates the checkboxes, date picker and ratio field, which onOk
		// and isValid read later, so it has to be built here in the constructor.
		JPanel options = createOptionsPanel();
		options.setBorder(new ComponentTitledBorder(Messages.getLocalizedString("word.update")));

		JPanel content = new JPanel(new MigLayout("wrap 1, ins 0"));
		content.add(iconLabel, "center, gapbottom 1r");
		content.add(info, "growx");
		content.add(scrollPane, "growx, gapbottom 1r");
		content.add(options, "growx");

		JButton okButton = Buttons.createButton(Messages.getLocalizedString("word.ok"));
		okButton.addActionListener(e -> onOk());
		JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
		closeButton.addActionListener(new CloseWindowAction(dialog));

		dialog.getRootPane().setDefaultButton(okButton);
		dialog.addCentre(content);
		dialog.addBas(okButton, closeButton);
	}

	/**
	 * The dialog is packed before it is centred, so the placement uses its final size.
	 */
	public void show() {
		dialog.setPack();
		WindowPlacement.centerOnComponent(owner, dialog);
		dialog.setVisible(true);
	}

	private void onOk() {
		// An invalid entry shows an error and returns before anything changes, so the dialog stays
		// open for correction.
		if (!isValid()) {
			JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.enterwrong"), Messages.getLocalizedString("word.error"),
					JOptionPane.ERROR_MESSAGE);
			return;
		}
		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		// The quotes are rescaled before the portfolios, and both use the same ratio and date.
		if (historyCheckBox.isSelected()) {
			applySplitToPrices();
		}
		if (portfolioCheckBox.isSelected()) {
			applySplitToPortfolios();
		}
		// The saved record stores the checkbox choices as 1 or 0, which the table's yes/no columns
		// read back.
		StockPosition action = new StockPosition();
		action.setStock(stock);
		action.setDate(datePicker.getDate());
		action.setPrice(ratio);
		action.setQuantity(historyCheckBox.isSelected() ? 1 : 0);
		action.setRank(portfolioCheckBox.isSelected() ? 1 : 0);
		NominalDivisionDao dao = new NominalDivisionDao();
		dao.saveDivision(action);
		// The divisions are reloaded from the DAO, so the table shows the stored list, new row
		// included.
		List<StockPosition> actionList = dao.loadDivisions(stock);
		table.setRows(actionList);
		dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("word.finished"), Messages.getLocalizedString("word.message"),
				JOptionPane.INFORMATION_MESSAGE);
		dialog.dispose();
	}

	/**
	 * The stock must be non-null, because its name and id are read here and in every update.
	 */
	public void setStock(Stock stock) {
		this.stock = stock;
		iconLabel.setIcon(FlagIcons.getFlagIconForStock(stock));
		iconLabel.setText("  " + stock.getName());
		table.setRows(new NominalDivisionDao().loadDivisions(stock));
	}

	/**
	 * Only quotes dated strictly before the split date change, so the quote on the split day
	 * itself is kept. With ratio 2, a close of 100 becomes 50 and a volume of 1000 becomes 2000.
	 * With ratio 1.5, a volume of 1001 gives 1501.5, which the long cast truncates to 1501.
	 */
	private void applySplitToPrices() {
		Date date = datePicker.getDate();
		List<Tick> ticks = DailyTickCache.getInstance().getAllTicks(stock);
		// quotes before the split date: prices divided by the ratio, volume multiplied
		for (Tick tick : ticks) {
			if (tick.getDate().before(date)) {
				tick.setOpen(tick.getOpen() / ratio);
				tick.setHigh(tick.getHigh() / ratio);
				tick.setLow(tick.getLow() / ratio);
				tick.setClose(tick.getClose() / ratio);
				tick.setVolume((long) (tick.getVolume() * ratio));
			}
		}
		// The modified list is merged back into the cache. A graph event with the compute redraw
		// mode then makes charts of this stock redraw from the new prices.
		DailyTickCache.getInstance().mergeTicks(stock, ticks);
		ContexteBourse.getEcranListener().notifyGraphEvent(new GraphEvent(this, AbstractGraphPanel.computeRedrawMode, stock));
	}

	private void applySplitToPortfolios() {
		// Every invest-type portfolio is scanned. Each one's positions are loaded and attached to
		// it before the positions for this stock are looked for.
		for (Portfolio portfolio : PortfolioDao.getInstance().findByType(BrokerAccount.TYPE_INVEST)) {
			List<Position2> positions = PortfolioDao.getInstance().findPositionsByType((Portfolio2) portfolio, Position2.tertiarySortMode);
			portfolio.setPositions(positions);
			for (Position2 position : positions) {
				Stock posStock = position.getStock();
				// A position with no stock is skipped, and a match is found by comparing stock
				// ids.
				if (posStock != null && stock.getId() == posStock.getId()) {
					scalePosition(position);
					for (PortfolioOperation order : PortfolioDao.getInstance().findOrders(position)) {
						// As with the ticks, orders on or after the split date are already in
						// post-split shares and prices, so only earlier orders change.
						if (order.getDate().before(datePicker.getDate())) {
							scaleOrder(order);
						}
					}
				}
			}
		}
		// The portfolio screen is refreshed once, after every portfolio has been processed.
		ContexteBourse.getEcranPortfolio().refreshPortfolios();
	}

	/**
	 * The cost, market value, profit and fee are divided by the ratio, and then the position is
	 * persisted through the DAO.
	 */
	private void scalePosition(Position2 position) {
		position.setCost(position.getCost() / ratio);
		position.setMarketValue(position.getMarketValue() / ratio);
		position.setProfit(position.getProfit() / ratio);
		position.setFee(position.getFee() / ratio);
		PortfolioDao.getInstance().updatePosition(position);
	}

	/**
	 * For an order of 10 shares at 80 with ratio 2, the order becomes 20 shares at 40, so its
	 * total of 800 stays the same. The order is then persisted.
	 */
	private void scaleOrder(PortfolioOperation order) {
		order.setQuantity(order.getQuantity() * ratio);
		order.setPrice(order.getPrice() / ratio);
		PortfolioDao.getInstance().updateOrder(order);
	}

	private JPanel createOptionsPanel() {
		JLabel historyLabel = new JLabel(Messages.getLocalizedString("lib.frmsplit3") + " :");
		historyCheckBox = new JCheckBox(Messages.getLocalizedString("lib.histocours"));
		historyCheckBox.setBorder(BorderFactory.createEmptyBorder(2, 0, 3, 0));
		// By default only the quote history is selected, so validation passes with no checkbox
		// change.
		historyCheckBox.setSelected(true);

		portfolioCheckBox = new JCheckBox(Messages.getLocalizedString("lib.frmsplit2"));
		portfolioCheckBox.setBorder(BorderFactory.createEmptyBorder(2, 0, 3, 0));

		JLabel dateLabel = new JLabel(Messages.getLocalizedString("word.date") + " :");
		datePicker = new DatePickerPanel(true);

		JLabel ratioLabel = new JLabel(Messages.getLocalizedString("word.ratio") + " :");
		ratioField = new JTextField(4);
		ratioField.setHorizontalAlignment(JTextField.CENTER);
		// The typed text is parsed into the ratio field and rewritten in the five-decimal format,
		// so the field shows the value that will be used. The Enter listener below does the same.
		ratioField.addFocusListener(new ActionFocusListener(e -> {
			ratio = NumberParser.parseDouble(ratioField.getText());
			ratioField.setText(PriceFormats.getUpToFiveDecimals().format(ratio));
		}));
		ratioField.addActionListener(e -> {
			ratio = NumberParser.parseDouble(ratioField.getText());
			ratioField.setText(PriceFormats.getUpToFiveDecimals().format(ratio));
		});

		// Labels go in the right-aligned first column. The portfolio checkbox skips that column,
		// so it sits under the history checkbox with no label.
		JPanel panel = new JPanel(new MigLayout("wrap 2, ins 0, center", "[right]1u[]"));

		panel.add(dateLabel);
		panel.add(datePicker);
		panel.add(ratioLabel);
		panel.add(ratioField);
		panel.add(historyLabel);
		panel.add(historyCheckBox);
		panel.add(portfolioCheckBox, "skip");

		return panel;
	}

	/**
	 * The ratio must be strictly positive, which also rules out dividing by zero, and at least one
	 * target must be chosen. For example, ratio 0 or -2 is rejected, and so is ratio 2 with both
	 * boxes cleared.
	 */
	private boolean isValid() {
		return ratio > 0.0 && (historyCheckBox.isSelected() || portfolioCheckBox.isSelected());
	}
}
