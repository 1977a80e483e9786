/*
 * Shows an order book as a table under a buy/sell pressure gauge and a last-trade label. The
 * constructor installs a DepthPanel in the frame. Stream events, stock updates and progress calls
 * all go through onUpdate, which merges them into one refresh on the Swing event thread. That
 * refresh reads the recap's carnet, passes it to the table model and passes getBuyPressure to the
 * gauge.
 */
package com.garverel.axialfinance.graphiques.carnet;

import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.SwitchFrameButton;
import com.garverel.axialfinance.graphiques.chart.GroupLinkButton;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Carnet;
import com.garverel.streaming.OrdreCarnet;
import com.garverel.streaming.RecapRepository;
import com.garverel.streaming.StreamingEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

import javax.swing.JDesktopPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;

import net.miginfocom.swing.MigLayout;

/**
 * Carnet d'ordres en tableau : une ligne par limite, les acheteurs à gauche (nombre d'ordres,
 * quantité, prix) et les vendeurs à droite (prix, quantité, nombre d'ordres), sous une jauge de la
 * pression acheteurs / vendeurs du carnet.
 */
public class DockableOrderBookFrame extends OrderBookFrame {

	public DockableOrderBookFrame(JDesktopPane desktopPane, OrderBookSettings settings) {
		// With no settings given, the frame uses table-book settings, whose depth preference sets
		// the number of rows.
		super(desktopPane, settings != null ? settings : new CarnetTradeFrame());
		install(new DepthPanel(this), Icons.orderbookIcon);
	}

	/**
	 * Part des acheteurs dans le carnet : le volume à l'achat rapporté au volume des deux côtés,
	 * NaN quand le carnet est vide.
	 */
	public static double getBuyPressure(Carnet carnet) {
		if (carnet == null) {
			return Double.NaN;
		}
		long bid = carnet.getVolumes(OrdreCarnet.Type.BID);
		long ask = carnet.getVolumes(OrdreCarnet.Type.ASK);
		// Bid 300 and ask 100 give 300 / 400 = 0.75, so the gauge is three quarters green. An
		// empty book gives NaN, which leaves the gauge grey.
		return bid + ask == 0 ? Double.NaN : (double) bid / (bid + ask);
	}

	/** Modèle du tableau : la limite de rang row + 1 de chaque côté du carnet. */
	static class DepthTableModel extends AbstractTableModel {

		/**
		 * Columns 0–2 are the bid side and 3–5 the ask side, in mirrored order, so the two price
		 * columns sit next to each other in the middle.
		 */
		private static final String[] COLUMNS = {"word.nb", "word.qty", "word.bid", "word.ask", "word.qty", "word.nb"};
		private Carnet carnet;

		void setCarnet(Carnet carnet) {
			this.carnet = carnet;
		}

		@Override
		public int getRowCount() {
			// The row count is read from the preference on each call, so a new depth shows at the
			// next fireTableDataChanged.
			return CarnetTradeFrame.getBookDepth();
		}

		@Override
		public int getColumnCount() {
			return COLUMNS.length;
		}

		@Override
		public String getColumnName(int column) {
			return Messages.getLocalizedString(COLUMNS[column]);
		}

		@Override
		public Class<?> getColumnClass(int column) {
			return Number.class;
		}

		/** null quand la limite n'existe pas ou n'a pas de prix. */
		@Override
		public Object getValueAt(int row, int column) {
			if (carnet == null) {
				return null;
			}
			// The column picks the side and the row picks the rank, from 1. For example, column 4
			// at row 2 reads the ask limit of rank 3.
			OrdreCarnet ordre = carnet.getOrdreCarnet(column < 3 ? OrdreCarnet.Type.BID : OrdreCarnet.Type.ASK, row + 1);
			// A limit priced at zero or below is treated as absent and renders as an empty cell.
			if (ordre == null || ordre.getPrice() <= 0) {
				return null;
			}
			// Columns 0 and 5 return getQuantity, 1 and 4 return getVolume, and 2 and 3 return the
			// price.
			switch (column) {
			case 0:
			case 5:
				return ordre.getQuantity();
			case 1:
			case 4:
				return ordre.getVolume();
			default:
				return ordre.getPrice();
			}
		}
	}

	@SuppressWarnings("serial")
	static class DepthPanel extends CarnetPanelBase {

		private final DepthTableModel model = new DepthTableModel();
		private final JTable table = new JTable(model);
		private final PressureGauge gauge = new PressureGauge();
		private final JLabel lastTradeLabel = new JLabel();
		/**
		 * Set by any thread that calls onUpdate and cleared on the event thread, so it is volatile
		 * to keep that change visible across threads.
		 */
		private volatile boolean refreshPending;

		DepthPanel(OrderBookFrame frame) {
			this.orderBookFrame = frame;
			setLayout(new BorderLayout());
			JPanel header = new JPanel(new MigLayout("fillx, ins 2 2 2 1", "[][][grow, center]"));
			header.add(new GroupLinkButton(frame.getSettings()), "width pref!, height pref!");
			// The supplier reads chart when it is called, because install sets chart only after
			// this constructor has run.
			header.add(new SwitchFrameButton(frame.getSettings(), () -> chart), "width pref!, height pref!");
			header.add(lastTradeLabel, "wrap");
			header.add(gauge, "span, growx, height pref!");
			add(header, BorderLayout.NORTH);

			table.setRowSelectionAllowed(false);
			table.getTableHeader().setReorderingAllowed(false);
			table.setDefaultRenderer(Number.class, new DepthCellRenderer());
			add(new JScrollPane(table), BorderLayout.CENTER);
		}

		@Override
		public void initListeners() {
		}

		@Override
		public void setStock(Stock value) {
			stock = value;
			// A null recap makes each later refresh return without touching the table.
			recap = RecapRepository.getInstance().getRecap(stock);
			onUpdate();
		}

		/** Plusieurs évènements rapprochés ne donnent qu'un rafraîchissement. */
		@Override
		public void processEvent(StreamingEvent event) {
			onUpdate();
		}

		@Override
		public void onUpdate(Object source) {
			onUpdate();
		}

		@Override
		public void onUpdate() {
			// While a refresh is queued, further calls are dropped. The flag is cleared before
			// refresh runs, so an event that arrives during the refresh queues one more.
			if (refreshPending) {
				return;
			}
			refreshPending = true;
			SwingUtilities.invokeLater(() -> {
				refreshPending = false;
				refresh();
			});
		}

		private void refresh() {
			if (recap == null) {
				return;
			}
			model.setCarnet(recap.getCarnet());
			model.fireTableDataChanged();
			gauge.setValue(getBuyPressure(recap.getCarnet()));
			double last = recap.getLastTrade().getCours();
			// A price of zero or below leaves the label empty instead of showing a zero price.
			lastTradeLabel.setText(last > 0 ? PriceFormats.formatForPrice(stock, last).format(last) : "");
		}

		/** Prix au format de la valeur, quantités en entiers ; achats en vert, ventes en rouge. */
		private class DepthCellRenderer extends DefaultTableCellRenderer {
			@Override
			public Component getTableCellRendererComponent(JTable t, Object value, boolean selected, boolean focused, int row, int column) {
				String text = "";
				// getPrice values arrive as Double and use the stock's price format. Any other
				// non-null number is formatted as an integer.
				if (value instanceof Double) {
					text = PriceFormats.formatForPrice(stock, (Double) value).format(value);
				} else if (value != null) {
					text = PriceFormats.getInteger().format(value);
				}
				// Passing false for selected and focused keeps cells from ever being highlighted.
				super.getTableCellRendererComponent(t, text, false, false, row, column);
				setHorizontalAlignment(SwingConstants.RIGHT);
				// Columns below 3 belong to the bid side and use the positive colour; ask columns
				// are red.
				setForeground(column < 3 ? ColorPalette.getPositiveText() : Color.RED);
				return this;
			}
		}
	}
}
