/*
 * Paints each trade cell as a reused panel with the stock name on the left and either price or
 * variation on the right. The name is coloured by trend, and the background fades from a highlight
 * to the table colour over the last ten trades added. Colours and fonts come from default Swing
 * components and are rebuilt whenever the table's UI object changes. Null values and an empty list
 * render as a blank label, and a trade without a stock renders as a separator line.
 */
package com.garverel.liveticks;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.plaf.TableUI;
import javax.swing.table.TableCellRenderer;

public class TradeRenderer  implements TableCellRenderer {
	private DecimalFormat priceFormat = new DecimalFormat("0.000");
	private DecimalFormat variationFormat = new DecimalFormat("0.00%");
	
	public TradeRenderer() {
		panel.add(labelName, BorderLayout.CENTER);
		panel.add(labelInfo, BorderLayout.EAST);
		panel.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		
	}

	private static final JLabel EMPTY_LABEL = new JLabel();

	private static final Color HIGHLIGHT_COLOR = new Color(0xFFFF66);

	private static final Color DOWN_TREND_COLOR = Color.RED;

	private static final Color UP_TREND_COLOR = Color.GREEN.darker();

	private Color NO_TREND_COLOR = new JTable().getForeground();
	/**
	 * Index 0 is full highlight, and each later entry blends one tenth further toward the
	 * background, so index 9 keeps 10% of the highlight.
	 */
	private Color[] HIGHLIGHT_PALETTE = new Color[10];
	private JComponent SEPARATOR;
	private JLabel labelName = new FastJLabel();
	private final JLabel labelInfo =new FastJLabel();
	private final JPanel panel = new JPanel(new BorderLayout());

	private TableUI currentUI;

	private void init() {
		Color background = new JTable().getBackground();
		Color hightlight = adjustHighlight(background, HIGHLIGHT_COLOR, 0.20f);

		for (int i = 0; i < HIGHLIGHT_PALETTE.length; i++) {
			HIGHLIGHT_PALETTE[i] = compose(hightlight, background, 1 - 1f / (HIGHLIGHT_PALETTE.length) * i);
		}

		NO_TREND_COLOR = new JTable().getForeground();

		JSeparator separator = new JSeparator();
		separator.setForeground(new JLabel().getForeground());
		SEPARATOR = new JPanel(new BorderLayout());
		SEPARATOR.add(separator);
		SEPARATOR.setOpaque(false);

		JLabel defaultLabel = new JLabel();
		labelName.setFont(defaultLabel.getFont().deriveFont(Font.PLAIN, defaultLabel.getFont().getSize2D() * 0.9f));
		labelInfo.setFont(defaultLabel.getFont().deriveFont(Font.PLAIN, defaultLabel.getFont().getSize2D() * 0.8f));
		labelInfo.setForeground(defaultLabel.getForeground());

	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// A new UI object, as after a look-and-feel change, means the default colours and fonts
		// may have changed, so they are derived again.
		if (currentUI != table.getUI()) {
			currentUI = table.getUI();
			init();
		}

		if (value == null || ((FlowingTable) table).getListModel().getSize() == 0) {
			return EMPTY_LABEL;
		} else {
			Trade trade = (Trade) value;
			if (trade.getStock() == null) {
				return SEPARATOR;
			}
			TradeFlowTable.Style style = ((TradeFlowTable)table).getStyle(); 
			if (!trade.getStock().getName().equals(labelName.getText())) {
				labelName.setText(trade.getStock().getName());
			}
			switch (style) {
			case PRICE:
				labelInfo.setText(priceFormat.format(trade.getPrice()));
				break;
			case VARIATION:
				labelInfo.setText(variationFormat.format(trade.getPcEcartClose()));
				break;
			default:
				break;
			
			}
			labelName.setForeground(getForeground(trade.getTrend()));

			int count = ((CircularListModel) ((FlowingTableModel) table.getModel()).getModel()).getCount();
			// The newest trade has pos 1 because the list count is incremented after stamping, so
			// it gets palette entry 0. Trades older than ten additions get the plain table
			// background.
			int pos = (int) (count - trade.getCount());
			if (pos > HIGHLIGHT_PALETTE.length) {
				panel.setBackground(table.getBackground());
			} else {
				panel.setBackground(HIGHLIGHT_PALETTE[pos - 1]);
			}
			return panel;
		}
	}

	private Color getForeground(Trend trend) {
		if (trend == null) {
			return NO_TREND_COLOR;
		}
		switch (trend) {
		case DOWN:
			return DOWN_TREND_COLOR;
		case UP:
			return UP_TREND_COLOR;
		}
		return NO_TREND_COLOR;
	}

	private static Color compose(Color src, Color dst, float alpha) {
		int r = (int) (src.getRed() * alpha + dst.getRed() * (1 - alpha));
		int g = (int) (src.getGreen() * alpha + dst.getGreen() * (1 - alpha));
		int b = (int) (src.getBlue() * alpha + dst.getBlue() * (1 - alpha));
		return new Color(r, g, b);
	}

	/**
	 * Blends the highlight toward the background so their luminance differs by at most
	 * maxBrightnessDelta times 255. On a white background (255) the yellow highlight has a
	 * luminance of about 237.6. That gives a = 51 / 17.4, which is clamped to 1, so the highlight
	 * is used unchanged.
	 */
	private static Color adjustHighlight(Color background, Color highlight, float maxBrightnessDelta) {

		float brightnessBackground = brightness(background);
		float brightnessHighlight = brightness(highlight);

		float a = Math.abs(255 * maxBrightnessDelta / (brightnessHighlight - brightnessBackground));
		a = Math.min(Math.max(a, 0), 1);

		return compose(highlight, background, a);
	}

	/**
	 * Luma computed with the standard 0.299/0.587/0.114 weights.
	 */
	private static float brightness(Color c) {
		return 0.299f * c.getRed() + 0.587f * c.getGreen() + 0.114f * c.getBlue();
	}

}
