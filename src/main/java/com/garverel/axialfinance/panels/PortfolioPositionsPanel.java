/*
 * Shows the open positions of one chosen investment portfolio as a summary bar above a sortable
 * table, and keeps them current as portfolio, download and strategy events arrive. The summary bar
 * fills the shared positions list and sets the portfolio field; the table model, cell renderer and
 * mouse handlers all read that same list by row index. Strategy runs are reduced by findLastSignal
 * to a date and comment per stock id, which fill the two signal columns. Positions must be loaded
 * into the list before the table is re-sorted and repainted, so every refresh path reloads first
 * and then calls positionsPanel.refresh().
 */
package com.garverel.axialfinance.panels;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.downloads.DownloadEventBus;
import com.garverel.axialfinance.downloads.StockLoadCallback;
import com.garverel.axialfinance.persistence.PortfolioDao;
import com.garverel.axialfinance.portfolios.OrderBookFrame;
import com.garverel.axialfinance.portfolios.PortfolioEventBus;
import com.garverel.axialfinance.portfolios.PortfolioOperations;
import com.garverel.axialfinance.portfolios.PositionAdjustDialog;
import com.garverel.axialfinance.portfolios.TradeOrderDialog2;
import com.garverel.axialfinance.portfolios.commons.Portfolio;
import com.garverel.axialfinance.portfolios.commons.PortfolioObserver;
import com.garverel.axialfinance.portfolios.commons.Position2;
import com.garverel.axialfinance.trading.dialogs.TradeLabels;
import com.garverel.axialfinance.trading.strategies.StrategyRun;
import com.garverel.axialfinance.trading.strategies.StrategySignal;
import com.garverel.broker.BrokerAccount;
import com.garverel.broker.order.Execution;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.portfolio.Portfolio2;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Registers itself with both event buses in its constructor, so one instance receives portfolio
 * changes, portfolio-list changes and stock-load events.
 */
public class PortfolioPositionsPanel 
extends JPanel 
implements PortfolioObserver,StockLoadCallback {

	private SummaryPanel summaryPanel; 
	private Portfolio portfolio;
	private PositionsTablePanel positionsPanel;
	/**
	 * Supplies the periodicity used to format dates in columns 1 and 8; getValueAt dereferences
	 * it, so it must be set before any row is rendered.
	 */
	private ScreeningOptionsPanel strategyOwner;
	/**
	 * Shared by the model, renderer and mouse handlers; no row sorter is installed and sorting
	 * reorders this list itself, so a view row index is always the matching index here.
	 */
	private List<Position2> positions = new ArrayList<Position2>();
	/**
	 * Each value is a two-element array of a date (or null) and a comment text; filled by
	 * onStrategyUpdated and emptied by invalidateSignals.
	 */
	private Map<Long,Object[]> signalsByStockId = new HashMap<Long,Object[]>();
	/**
	 * Holds the name of the last selected portfolio under the key ptf.portfolio, so the selection
	 * survives a reload.
	 */
	private org.apache.commons.configuration.Configuration config = PreferencesStore.getInstance().getDataConfiguration();
	/**
	 * When true, each strategy update for a held stock is dumped to standard output by logEvents
	 * before its signal is computed.
	 */
	private static boolean eventLogging = false;

	/**
	 * Builds the panel but loads nothing; the list stays empty until refreshAll or a bus
	 * notification triggers a reload.
	 */
	public PortfolioPositionsPanel() {
		super();
		setOpaque(false);
		setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		setLayout(new BorderLayout());
		summaryPanel =   new SummaryPanel(); 
		positionsPanel = new PositionsTablePanel();
		add(summaryPanel,BorderLayout.NORTH);
		add(positionsPanel,BorderLayout.CENTER);
		PortfolioEventBus.getInstance().addListener(this);
		DownloadEventBus.getInstance().addListener(this);
	}

	/**
	 * The combo reload refills the positions list, and only afterwards does the table re-sort it
	 * and fire a change.
	 */
	public void refreshAll() {
		summaryPanel.reloadPortfolios(); 
		positionsPanel.refresh();
	}
	public void setStrategyOwner(ScreeningOptionsPanel strategyOwner) {
		this.strategyOwner = strategyOwner;
	}

	public Portfolio getPortfolio() {
		return portfolio;
	}
	/**
	 * The map is cleared at once on the caller's thread, while the repaint is queued on the event
	 * thread so the table reads the emptied map there.
	 */
	public void invalidateSignals() {
		signalsByStockId.clear();
		SwingUtilities.invokeLater(  ()-> {
			positionsPanel.refresh();
		});

	}

	public void onStrategyUpdated(StrategyRun desc) {
		// Strategy updates may arrive off the event thread, so the whole update is queued
		// on it.
		SwingUtilities.invokeLater(  ()-> {
		Stock stock = desc.getStock();
		// Updates for stocks not in the displayed portfolio are ignored, because only a held
		// position has a kind to match close orders against.
		Position2 p = findPosition(stock.getId());

		if (p !=null) {
			int type = p.getKind();
			
			if (eventLogging ) logEvents(desc);
			
			// A null result leaves any earlier entry for this stock in the map, so the last shown
			// signal stays until invalidateSignals clears it.
			Object[]  row = findLastSignal(desc, type, desc.getEndDate());
			if (row != null) {
				signalsByStockId.put(stock.getId(), row);
				positionsPanel.refresh();
			}

		}
		});

	}
	/**
	 * Wraps the table in a scroll pane; double-click or the popup trigger on a selected row opens
	 * the dialog for that position.
	 */
	private class PositionsTablePanel extends JPanel {

		private PositionsTableModel tableModel; 

		public PositionsTablePanel() {
			super();
			setLayout(new BorderLayout());
			tableModel = new PositionsTableModel();
			JTable table = new JTable(tableModel);
			table.setFillsViewportHeight(true);
			table.setRowHeight(18);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.setToolTipText(Messages.getLocalizedString("tip.record.order"));
			table.addMouseListener(new MouseAdapter()  {
				@Override
				public void mouseClicked(MouseEvent arg0) {
					// Exact equality with BUTTON1_MASK means the left button with no modifier keys
					// held; a Ctrl- or Shift-double-click opens nothing.
					if (arg0.getModifiers() == InputEvent.BUTTON1_MASK && 
							arg0.getClickCount() >1 && 
							table.getSelectedRow() >=0) {
						// The view row indexes the shared list directly, which holds because
						// sorting reorders the list rather than the view.
						Position2 pos = positions.get(table.getSelectedRow());
						openPositionDialog(pos);
					}
				}
				@Override
				public void mouseReleased(MouseEvent e) {
					// Checked on release, so the platform's context-menu click opens the same
					// dialog as a double-click instead of a menu.
					if( e.isPopupTrigger()) {
						if (table.getSelectedRow() >=0) {
							Position2 pos = positions.get(table.getSelectedRow());
							openPositionDialog(pos);
						}
					}
				}
			});
			JTableHeader header = table.getTableHeader();
			// Columns may be dragged into a new order; the sort listener and the renderer both map
			// view columns back to model indexes so they keep working.
			header.setReorderingAllowed(true);
			header.addMouseListener(tableModel.new HeaderSortListener(table));


			// At construction view and model order coincide, so these indexes set width and
			// renderer for model columns 0 to 9 in turn.
			TableColumn col = table.getColumnModel().getColumn(0);
			col.setPreferredWidth(140);
			col.setCellRenderer(new PositionCellRenderer());

			col = table.getColumnModel().getColumn(1);
			col.setPreferredWidth(100);
			col.setCellRenderer(new PositionCellRenderer());

			col = table.getColumnModel().getColumn(2);
			col.setPreferredWidth(40);
			col.setCellRenderer(new PositionCellRenderer());

			col = table.getColumnModel().getColumn(3);
			col.setPreferredWidth(40);
			col.setCellRenderer(new PositionCellRenderer());

			col = table.getColumnModel().getColumn(4);
			col.setPreferredWidth(60);
			col.setCellRenderer(new PositionCellRenderer());

			col = table.getColumnModel().getColumn(5);
			col.setPreferredWidth(70);
			col.setCellRenderer(new PositionCellRenderer());

			col = table.getColumnModel().getColumn(6);
			col.setPreferredWidth(70);
			col.setCellRenderer(new PositionCellRenderer());

			col = table.getColumnModel().getColumn(7);
			col.setPreferredWidth(60);
			col.setCellRenderer(new PositionCellRenderer());

			col = table.getColumnModel().getColumn(8);
			col.setPreferredWidth(100);
			col.setCellRenderer(new PositionCellRenderer());

			col= table.getColumnModel().getColumn(9);
			col.setPreferredWidth(300);
			col.setCellRenderer(new PositionCellRenderer());


			JScrollPane scrollPane = new JScrollPane(table);
			add(scrollPane,BorderLayout.CENTER);

		}
		/**
		 * Re-sorts with the model's current sort column and direction, then fires a full data
		 * change so rows and renderers are rebuilt.
		 */
		public void refresh() {
			tableModel.sortAndRefresh();
		}
	}

	/**
	 * Keeps the portfolio selector and three result labels; as the combo's action listener it
	 * reloads positions whenever the user picks another portfolio.
	 */
	private class SummaryPanel extends JPanel implements ActionListener {

		private JComboBox<Portfolio> portfolioCombo ;
		private JLabel closeProfitLabel;
		private JLabel openProfitLabel;
		private JLabel performanceLabel;

		public SummaryPanel() {
			super();
			setLayout(new GridBagLayout());
			setPreferredSize(new Dimension(400,30));
			// Every component takes the next grid column from this counter; the empty labels with
			// weight 0.2 share the spare width as flexible gaps.
			int index = 0;
			GridBagConstraints gbc;
			 
			JLabel emptyLabel0 = new JLabel();
			gbc = new GridBagConstraints();
			gbc.gridx = index++;
			gbc.weightx = 0.2;
			add(emptyLabel0,gbc);

			JLabel portfoliosLabel = new JLabel(Messages.getLocalizedString("word.portof"));
			portfoliosLabel.setFont(FontFactory.getLabelFont());
			gbc = new GridBagConstraints();
			gbc.gridx = index++;
			gbc.ipadx = 10;
			add(portfoliosLabel,gbc);

			portfolioCombo =new JComboBox<Portfolio>();
			portfolioCombo.setPreferredSize(new Dimension(150, 20));
			portfolioCombo.setActionCommand("portfolio");
			ComboItemRenderer<Portfolio> renderer = new ComboItemRenderer<Portfolio>(Portfolio::getNom);
			portfolioCombo.setRenderer(renderer);
			// the combo shares the caption's constraints, padding included
			gbc.gridx = index++;
			add(portfolioCombo,gbc);

			JLabel emptyLabel1 = new JLabel();
			gbc = new GridBagConstraints();
			gbc.gridx = index++;
			gbc.weightx=0.2;
			add(emptyLabel1,gbc);

			JLabel closeProfitLabelCaption = new JLabel(Messages.getLocalizedString("lib.closeprofit")+" =   ");
			gbc = new GridBagConstraints();
			gbc.gridx = index++;
			add(closeProfitLabelCaption,gbc);

			closeProfitLabel = new JLabel();
			closeProfitLabel.setPreferredSize(new Dimension(120, 20));
			closeProfitLabel.setFont(FontFactory.getLabelFont());
			gbc = new GridBagConstraints();
			gbc.gridx = index++;
			add(closeProfitLabel,gbc);

			JLabel emptyLabel2 = new JLabel();
			gbc = new GridBagConstraints();
			gbc.gridx = index++;
			gbc.weightx = 0.2;
			add(emptyLabel2,gbc);

			JLabel openProfitLabelCaption = new JLabel(Messages.getLocalizedString("lib.openprofit")+" =   ");
			gbc = new GridBagConstraints();
			gbc.gridx = index++;
			add(openProfitLabelCaption,gbc);

			openProfitLabel = new JLabel();
			openProfitLabel.setPreferredSize(new Dimension(120, 20));
			openProfitLabel.setFont(FontFactory.getLabelFont());
			gbc = new GridBagConstraints();
			gbc.gridx = index++;
			add(openProfitLabel,gbc);

			JLabel emptyLabel3 = new JLabel();
			gbc = new GridBagConstraints();
			gbc.gridx = index++;
			gbc.weightx = 0.2;
			add(emptyLabel3,gbc);

			JLabel perfLabelCaption = new JLabel(Messages.getLocalizedString("word.perfom")+" =  ");
			gbc = new GridBagConstraints();
			gbc.gridx = index++;
			add(perfLabelCaption,gbc);

			performanceLabel =  new JLabel();
			performanceLabel.setPreferredSize(new Dimension(150, 20));
			performanceLabel.setFont(FontFactory.getLabelFont());
			gbc = new GridBagConstraints();
			gbc.gridx = index++;
			add(performanceLabel,gbc);

			JLabel emptyLabel9 = new JLabel();
			gbc = new GridBagConstraints();
			gbc.gridx = index++;
			gbc.weightx = 0.2;
			add(emptyLabel9,gbc);

			
			JButton	detailsButton = new JButton(Icons.pinIcon.getIcon());
			detailsButton.setPreferredSize(new Dimension(25,25));
			detailsButton.setToolTipText(Messages.getLocalizedString("tip.showorderbook"));;
			gbc = new GridBagConstraints();
			gbc.gridx = index++;
			add(detailsButton,gbc);
			detailsButton.addActionListener( a -> {
				try {
					// Opens the order book for whichever portfolio is current when clicked; any
					// exception from the frame is caught and the click then does nothing.
					new OrderBookFrame(portfolio).setVisible(true);
				} catch (Exception e) {}
			});
			
			
			
			
			JLabel emptyLabel = new JLabel();
			gbc = new GridBagConstraints();
			// The trailing padding label takes the last column without advancing the counter,
			// since nothing follows it.
			gbc.gridx = index;
			gbc.ipadx = 10;
			add(emptyLabel,gbc);

		}

		/**
		 * The listener is detached while the model is replaced and an entry is selected, so those
		 * programmatic changes do not reach actionPerformed and rewrite the saved name or reload
		 * twice.
		 */
		private void reloadPortfolios() {
			portfolioCombo.removeActionListener(this);
			// Only accounts of the investment type are offered.
			List<Portfolio> ptf = PortfolioDao.getInstance().findByType(BrokerAccount.TYPE_INVEST);
			portfolioCombo.setModel(new DefaultComboBoxModel<Portfolio>( ptf .toArray(new Portfolio[0])));
			// The stored name picks the entry; when it is absent or no longer matches, the first
			// entry is chosen, and an empty list leaves nothing selected.
			Portfolio ptfByName = findPortfolioByName(ptf, config.getString("ptf.portfolio", ""));
			if (ptfByName != null) {
				portfolioCombo.setSelectedItem(ptfByName);
			} else {
				if (portfolioCombo.getModel().getSize()>0) {
					portfolioCombo.setSelectedIndex(0);
				}
			}
			portfolioCombo.addActionListener(this);
			refreshPortfolio();
		}

		/**
		 * Reloads the full portfolio for the current selection and rebuilds the positions list;
		 * with no selection the list is left empty and the labels keep their previous text.
		 */
		private void refreshPortfolio() {

			portfolio = selectedPortfolio();
			positions.clear();
			if (portfolio !=null) {
				// long positions (kinds 2 and 3), then short positions (kind 4)
				positions.addAll(portfolio.getOpenPositions(2, 3));
				positions.addAll(portfolio.getOpenPositions(4));
				updateLabels(portfolio);
			}
		}

		/**
		 * The combo holds light entries; the full portfolio is reloaded by name with the default
		 * position sort mode each time, or null when nothing is selected.
		 */
		private Portfolio selectedPortfolio() {
			Portfolio ptfLight = (Portfolio) portfolioCombo.getSelectedItem();
			if (ptfLight !=null) {
				return PortfolioOperations.getInstance().loadPortfolioByName(ptfLight.getNom(), Position2.defaultSortMode);
			}
			return null;
		}
		/**
		 * Performance is the sum of market value and open profit divided by realized long gains,
		 * or 0 when that divisor is 0; for example 0.10 and 0.05 over 0.5 give 0.15 / 0.5 = 0.30.
		 */
		private void updateLabels(Portfolio ptf) {
			if (ptf != null) {
				
				double closeProfit = PortfolioOperations.getInstance().getPositionsMarketValue(ptf);
				
				double performance = closeProfit;
				closeProfitLabel.setText(PriceFormats.getPercentOneDecimal().format(closeProfit));
				closeProfitLabel.setForeground(ColorPalette.colorForValue(closeProfit));

				double openProfit = ptf.getOpenProfit();
				performance += openProfit;
				openProfitLabel.setForeground(ColorPalette.colorForValue(openProfit));
				openProfitLabel.setText(PriceFormats.getPercentOneDecimal().format(openProfit));
				
				double realizedLongGains =  PortfolioOperations.getInstance().getRealizedLongGains(ptf);
				// The zero test avoids a division by zero, which would otherwise show an infinite
				// or NaN performance.
				performance = realizedLongGains != 0 ? performance / realizedLongGains : 0;
				
				performanceLabel.setText(PriceFormats.getPercentTwoDecimals().format(performance));

			}else {
				// Without a portfolio all three labels show a formatted zero, with the profit
				// labels coloured for a zero value.
				performanceLabel.setText(PriceFormats.getPercentTwoDecimals().format(0));
				closeProfitLabel.setText(PriceFormats.getPercentOneDecimal().format(0));
				closeProfitLabel.setForeground(ColorPalette.colorForValue(0));
				openProfitLabel.setText(PriceFormats.getPercentOneDecimal().format(0));
				openProfitLabel.setForeground(ColorPalette.colorForValue(0));

			}
		}

		/**
		 * Saves the new selection's name first so reloadPortfolios can restore it later, then
		 * rebuilds the positions and labels and refreshes the table.
		 */
		@Override
		public void actionPerformed(ActionEvent arg0) {
			if ("portfolio".equals(arg0.getActionCommand())){
				if (portfolioCombo.getSelectedItem() !=null ) {
					// An empty name is stored when nothing is selected, so the next reload falls
					// back to the first portfolio.
					config.setProperty("ptf.portfolio", ((Portfolio)portfolioCombo.getSelectedItem()).getNom());
				} else  {
					config.setProperty("ptf.portfolio", "");
				}

				portfolio = selectedPortfolio();

				positions.clear();
				positions.addAll(portfolio.getOpenPositions(2, 3));
				positions.addAll(portfolio.getOpenPositions(4));

				updateLabels(portfolio);
				positionsPanel.refresh();

			}

		}
		/**
		 * Returns the first portfolio whose name equals the given one exactly, or null when none
		 * does.
		 */
		private Portfolio findPortfolioByName(List<Portfolio> ptfs,String name) {
			for (Portfolio ptf : ptfs) {
				if (ptf.getNom().equals(name)) return ptf;
			}
			return null;
		}


	}

	/**
	 * Reads rows straight from the shared positions list and signal map; sorting starts on the
	 * open date column in ascending order.
	 */
	private class PositionsTableModel  extends AbstractTableModel {
		String[] columnNames = { Messages.getLocalizedString("word.stocks"), 
				Messages.getLocalizedString("word.open"),
				Messages.getLocalizedString("word.type"),
				Messages.getLocalizedString("lib.qty"),
				Messages.getLocalizedString("lib.avgcost"), 
				Messages.getLocalizedString("word.quotes"),
				Messages.getLocalizedString("lib.openprofit"),
				Messages.getLocalizedString("lib.pcvar"),
				Messages.getLocalizedString("lib.date.signal"),
				Messages.getLocalizedString("word.comment")  };
		private int sortColumn = 1;
		private boolean sortAscending = true;

		@Override
		public int getRowCount() {
			return positions .size();
		}

		@Override
		public int getColumnCount() {
			return columnNames.length;
		}

		public String getColumnName(int col) {
			return columnNames[col];
		}
		/**
		 * Each row joins its position with any signal stored for its stock id; signal columns show
		 * empty text when no signal exists.
		 */
		@Override public Object getValueAt(int row, int col) {
			Position2 pos = positions.get(row);
			Object[] signal = signalsByStockId.get(pos.getStock().getId());
			switch (col) {
			case 0: return pos.getStock().getName();
			// Daily periodicity shows the date alone; any other periodicity adds a short time.
			case 1: if (strategyOwner.getPeriodicity().isDaily()) {
				return PriceFormats.getDashDate().format(pos.getFirstDate());
			}else {
				return PriceFormats.getDashDateTimeShort().format(pos.getFirstDate());
			}
			case 2 : 
				// Returns the position itself rather than text, so the renderer can read its kind
				// and draw the Long or Short badge.
				return pos;
			case 3 : return  PriceFormats.getUpToFiveDecimals().format(pos.computeQuantity()); 
			case 4 : return  PriceFormats.getPercentUpToTwoDecimals().format(pos.computeAverageCost()); 
			case 5 : return  PriceFormats.formatForStock(pos.getStock()).format(pos.getLastPrice()); 
			case 6 : return  PriceFormats.getPercentOneDecimal().format(pos.computeUnrealizedGain()); 
			case 7	: return  PriceFormats.getPercentTwoDecimals().format(pos.computeReturnRatio());
			case 8:
				if (signal == null) return "";
				else if (signal[0] !=null) {
					// A date is formatted by periodicity like column 1; any other non-null value
					// is shown as is, and a null date, as stored for trailing stop comments, shows
					// empty.
					if (signal[0] instanceof Date) {
						if (strategyOwner.getPeriodicity().isDaily()) {
							return PriceFormats.getDashDate().format(signal[0]);
						}else {
							return PriceFormats.getDashDateTimeShort().format(signal[0]);
						}
					}else {
						return signal[0];
					}
				}
				else {
					return ""; 
				}
			case 9:
				if (signal == null) return "";
				else return signal[1];
			}
			// Reached only for a column index outside the ten columns.
			return new Object();
		}



		@SuppressWarnings("serial")
		private class HeaderSortListener extends MouseAdapter {
			protected JTable table;
			public HeaderSortListener(JTable table) {
				this.table = table;
			}

			public void mouseClicked(MouseEvent e) {
				TableColumnModel colModel = table.getColumnModel();
				// The x position gives a view column, converted to its model index so sorting
				// follows the data even after columns are dragged.
				int index = colModel.getColumnIndexAtX(e.getX());
				int modelIndex = colModel.getColumn(index).getModelIndex();

				if (modelIndex < 0)
					return;
				if (sortColumn == modelIndex)
					sortAscending = !sortAscending;
				else
					sortColumn = modelIndex;

				// Header texts are reset from the model names on each click, which keeps them in
				// step after reordering.
				for (int i = 0; i < getColumnCount(); i++) {
					TableColumn column = colModel.getColumn(i);
					column.setHeaderValue(getColumnName(column.getModelIndex()));
				}
				table.getTableHeader().repaint();

				// Sorts the shared list in place, then tells the table all rows changed so it
				// redraws in the new order.
				positions.sort(new RowComparator(modelIndex, sortAscending));
				// apply changes
				table.tableChanged(new TableModelEvent(PositionsTableModel.this));
				table.repaint();

			}
		}
		public void sortAndRefresh() {
			positions.sort(new RowComparator(sortColumn, sortAscending));
			this.fireTableDataChanged();
		}
		/**
		 * Orders positions by one model column; the type, signal date and comment columns have no
		 * case and compare as equal.
		 */
		private  class RowComparator implements Comparator<Position2> {

			protected int column;
			protected boolean ascending;

			public RowComparator(int column, boolean ascending) {
				this.column = column;
				this.ascending = ascending;
			}

			@Override
			public int compare(Position2 one, Position2  two) {
				int result = 0;
				switch (column) {

				case 0:  result  = Stock.NAME_COMPARATOR.compare(one.getStock(), two.getStock());
				break;
				// Comparing the millisecond times as doubles orders positions by their open date
				// and time.
				case 1:  result  = Double.compare(one.getFirstDate().getTime(),two.getFirstDate().getTime());
				break;
				// Quantity, average cost, last price, unrealized gain and return ratio are each
				// compared as numbers, not as the formatted text shown in the cells.
				case 3:  result  = Double.compare(one.computeQuantity(),two.computeQuantity());
				break;
				case 4:  result  = Double.compare(one.computeAverageCost(),two.computeAverageCost());
				break;
				case 5:  result  = Double.compare(one.getLastPrice(),two.getLastPrice());
				break;
				case 6:  result  = Double.compare(one.computeUnrealizedGain(),two.computeUnrealizedGain());
				break;
				case 7:  result  = Double.compare(one.computeReturnRatio(),two.computeReturnRatio());
				break;

				}
				// Negating the result reverses the order for descending sorts; equal pairs give 0
				// either way, and because List.sort is stable they keep their previous relative
				// order.
				if (!ascending)
					result = -result;
				return result;
			}
			/**
			 * Two comparators are equal when they sort the same column in the same direction.
			 */
			@Override  public boolean equals(Object obj) {
				if (obj instanceof RowComparator) {
					RowComparator colComp = (RowComparator) obj;
					return (colComp.column == column) && (colComp.ascending == ascending);
				} else {
					return false;
				}
			}
		}

	}

	/**
	 * Later steps overwrite earlier ones: aligned by model column, striped rows, yellow signal
	 * columns, profit colours, and finally the Long/Short badge.
	 */
	@SuppressWarnings("serial")
	private class PositionCellRenderer extends DefaultTableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int col) {

			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
			// The same component paints every cell, so colours are reset first or a previous
			// cell's badge colours would carry over.
			setForeground(UIManager.getColor( "Table.foreground" ));
			setBackground(UIManager.getColor( "Table.background" ));

			// Columns can be reordered, so styling is chosen by model column, not by position on
			// screen.
			int modelCol = table.convertColumnIndexToModel(col);

			if (modelCol == 1 || modelCol == 2 || modelCol == 3 || modelCol == 7 || modelCol == 8) {
				this.setHorizontalAlignment(JLabel.CENTER);;
			}else if ( modelCol == 4 || modelCol == 5 || modelCol == 6  ) {
				this.setHorizontalAlignment(JLabel.RIGHT);
			}



			// Even rows are white and odd rows off-white; the view row equals the list index
			// because the list itself is sorted.
			if (row %2 == 0) {
				setBackground(Color.WHITE);
			}else {
				setBackground(ColorPalette.getOffWhite());
			}


			// The signal date and comment columns use their own pale yellow and yellow stripes to
			// stand apart from the position data.
			if (modelCol == 8 || modelCol == 9 ) {
				if (row %2 == 0) {
					setBackground(ColorPalette.getPaleYellow());
				}else {
					setBackground(ColorPalette.getYellow());
				}
			}

			if (modelCol == 6 || modelCol == 7) {
				// Both the profit and return columns take their colour from the row's unrealized
				// gain, so they always share one colour.
				setForeground(ColorPalette.colorForValue(positions.get(  row).computeUnrealizedGain()));
			}

			// Kinds 2 and 3 are labelled Long on the positive colour and kind 4 Short on red; the
			// label text replaces the position's own string form.
			if (modelCol == 2 && value instanceof Position2) {
				Position2 pos = (Position2)value;
				setForeground(Color.WHITE);
				if (pos.getKind() == 2 || pos.getKind() == 3) {
					setBackground(ColorPalette.getPositiveText());
					setText("Long");
				}else if (pos.getKind() == 4 ) {
					setBackground(Color.RED);
					setText("Short");
				}

			}
			return this;
		}
	}
	/**
	 * Linear search returning the first held position for the stock id, or null when the stock is
	 * not held.
	 */
	private Position2 findPosition(long stockId) {
		for (Position2 p : positions) {
			if (p.getStock().getId() == stockId) {
				return p;
			}
		}
		return null;

	}
	// Walks the strategy entries from the latest one and returns the date and comment
	// of the last event relevant to a position of the given kind, or null.
	private Object[] findLastSignal(StrategyRun desc, int type,Date refDate) {
		Object[] result = null;
		List<StrategySignal> list = desc.getEntries();

		// An empty run yields null, so onStrategyUpdated leaves the table unchanged.
		if (list.isEmpty())return result;
		boolean done = false;
		for (int i = list.size()-1 ; i >= 0 ; i -- ) {
			StrategySignal signal = list.get(i);
			// A close order counts only when it closes the position's side: CLOSE_LONG for kinds 2
			// and 3, CLOSE_SHORT for kind 4.
			boolean closePositionOrder = (signal.getOrder().getAction() == OrderAction.CLOSE_LONG  &&  (type == 2 || type == 3) ) ||
					(signal.getOrder().getAction() == OrderAction.CLOSE_SHORT  && type == 4 );

			if (closePositionOrder && signal.getState() == StrategySignal.SignalState.SIGNAL) {
				if (signal.getDate().equals(refDate)) {
					result =new Object[] {signal.getDate(),Messages.getLocalizedString("lib.close.signal")  };
				}else if (signal.getDate().before(refDate)){
					result =new Object[] {signal.getDate(), Messages.getLocalizedString("lib.close.valid")};
				}
				done = true;
				break;
			}else if (signal.getState() != StrategySignal.SignalState.PASS) {
				if (closePositionOrder && signal.getState() == StrategySignal.SignalState.NO_EXECUTED) {
					// An unexecuted close on the reference date reports the date of the entry
					// before it; at index 0 there is none, so the result stays null.
					if (signal.getDate().equals(refDate) && i > 0) {
						result = new Object[] {list.get(i-1).getDate(),Messages.getLocalizedString("lib.end.valid.close")};
					}
					done = true;
					break;
				}else if (signal.getState() == StrategySignal.SignalState.EXECUTED) {
					// An executed entry of any action ends the search; the date slot is null and
					// the comment describes the trailing stop when broker orders exist.
					if (!desc.getBrokerOrders().isEmpty()) {
						result = new Object[] {null,trailingStopText(desc)};
					}
					done = true;
					break;
				}else if (signal.getState() == StrategySignal.SignalState.STOP) {
					// A stop entry reports its execution time and the stop's short code with its
					// price.
					result = new Object[] {signal.getExecution().getTime(),describeStop(signal)};
					done = true;
					break;
				}

			}
			if(done)break;
		}
		return result;
	}


	/**
	 * Joins the short code of the signal's execution with its ask price, formatted for the
	 * signal's stock.
	 */
	private String describeStop(StrategySignal signal) {
		return TradeLabels.getShortCode(signal.getExecution().getCode())+" : "+PriceFormats.formatForStock(signal.getStock()).format( signal.getExecution().getAsk());
	}

	/**
	 * With a single broker order its price is the initial trailing stop; with several, the last
	 * order in the list decides: a count of 0 or 1 still shows it as initial, otherwise the stop's
	 * moves are described.
	 */
	private String trailingStopText(StrategyRun desc) {
		
		if (desc.getBrokerOrders().size() == 1) {
			Execution  exec  = desc.getBrokerOrders().get(0);
			return Messages.getLocalizedString("lib.trailstop.init")+" : "
					+PriceFormats.formatForStock(desc.getStock()).format(exec.getPrice());
		} else if (desc.getBrokerOrders().size() > 1) {	
			Execution firstExec = desc.getBrokerOrders().get(desc.getBrokerOrders().size()-1);
			if (firstExec.getCount() == 0 || firstExec.getCount() == 1) {		
				return Messages.getLocalizedString("lib.trailstop.init")+" : "
				+PriceFormats.formatForStock(desc.getStock()).format(firstExec.getPrice());
			} else {
				return trailingStopDescription(desc);
			}
		}
		
		// An empty order list yields empty text.
		return "";
	}
	/**
	 * Kinds 2, 3 and 4 map to dialog types 2, 4 and 8; long kinds open the trade order dialog and
	 * every other kind opens the position adjustment dialog.
	 */
	private void openPositionDialog(Position2 selected) {
		if (selected != null) {
			int positionType = 0 ;
			if (selected.getKind() == 2) {
				positionType = 2;
			}else if (selected.getKind() == 3 ) {
				positionType = 4;
			}else if (selected.getKind() == 4) {
				positionType = 8;
			}
			// Any exception from creating or showing a dialog is caught, so the click then has no
			// visible effect.
			try {
				if (selected.getKind() == 2 ||selected.getKind() == 3) {

					TradeOrderDialog2 dlg = new  TradeOrderDialog2 (positionType);
					dlg.setPosition(selected);
					dlg.show();
				}else {
					new PositionAdjustDialog(selected).show();
				}
			} catch (Exception ex) {
			}
		};
	}


	/**
	 * Only events for the displayed portfolio, matched by name, trigger a reload of its positions
	 * and labels and a re-sort of the table.
	 */
	@Override
	public void notify(Portfolio2 port, String type, Object object) {
		if (portfolio != null && portfolio.getNom().equals(port.getNom())) {
			summaryPanel.refreshPortfolio();
			positionsPanel.refresh();

		}

	}

	/**
	 * A general notification rebuilds the whole combo list, restoring the saved selection, before
	 * the table is refreshed.
	 */
	@Override
	public void notify(Object object) {
		summaryPanel.reloadPortfolios(); 
		positionsPanel.refresh();

	}

	/**
	 * Any stock load, whatever its owner or stock list, reloads the current portfolio so prices
	 * and profits reflect the new data.
	 */
	@Override
	public void onStocksLoaded(Object owner, List<Stock> stock) {
		summaryPanel.refreshPortfolio();
		positionsPanel.refresh();

	}
	/**
	 * Prints the run's entries with their dates, then each broker order's date, price, quantity
	 * and settled flag.
	 */
	private void logEvents(StrategyRun desc) {
		System.out.println("Liste des events ...."+desc.getStock().getName()); 
		for (int i=0;i<desc.getEntries().size();i++) {
			StrategySignal signal = desc.getEntries().get(i);
				System.out.println(signal.getDate()+" "+signal.describe()); 
		}
		System.out.println("Liste des trailing stops ....");

		for (int i=0;i<desc.getBrokerOrders().size();i++) {
			Execution signal = desc.getBrokerOrders().get(i);
			System.out.println(signal.getDate()+" "+signal.getPrice()+"  "+signal.getQuantity()+"  "+signal.isSettled()); 
		}
	}

	// Describes the latest move of the trailing stop, starting from the second order.
	private String trailingStopDescription(StrategyRun desc) {
		int increase = 0;
		double refPrice = 0;
		Date refDate = null;

		
		for (int i=0; i < desc.getBrokerOrders().size();i++) {

			Execution exec = desc.getBrokerOrders().get(i);
			if (i == 1) {
				refPrice = exec.getPrice();
				refDate  = exec.getDate();
			}else if (i > 1) {
				if (exec.getPrice() != refPrice) {
					if (exec.getPrice() > refPrice) {
						increase = 1;
					}else {
						increase = -1;
					}
					refPrice = exec.getPrice();
					refDate  = exec.getDate();
				}
			}
		}
		// No change after index 1 reports the unchanged stop at the seeded price.
		if (increase == 0) {
			return Messages.getLocalizedString("lib.trailstop.idem")+" : "+PriceFormats.formatForStock(desc.getStock()).format(refPrice);
		}else if (increase > 0) {
			return Messages.getLocalizedString("lib.trailstop.new")+"  \u279A  "
			+PriceFormats.formatForStock(desc.getStock()).format(refPrice)+"  le "+PriceFormats.getDashDate().format(refDate);
		}else {
			return Messages.getLocalizedString("lib.trailstop.new")+"  \u2798  "
					+PriceFormats.formatForStock(desc.getStock()).format(refPrice)+"  le "+PriceFormats.getDashDate().format(refDate);

		}
		
	}
	
 }
