package com.garverel.axialfinance.graphiques.renderers2;

import com.garverel.axialfinance.commons.display.SuffixIcon;
import com.garverel.axialfinance.graphiques.palmares.UpdateTracker;
import com.garverel.streaming.Recap;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

import org.jdesktop.swingx.renderer.JRendererLabel;

/**
 * Renderer for a stock, drawn in bold. Inverts the cell colors of recently
 * updated stocks and shows a small minutes icon when the quote is delayed.
 * Uses data from the Recap.
 * 
 */
public class DelayedStockRenderer extends RecapTableRenderer {

	/**
	 * Cache for deriveSmallFont: smallFont is derived from sourceFont and rebuilt only when the
	 * label font changes, so repaints do not derive a new font each time.
	 */
	private Font sourceFont;
	private Font smallFont;

	/**
	 * Build renderer.
	 * 
	 * @param oddRowColor
	 *            color for odd rows.
	 * @param evenRowColor
	 *            color for even rows.
	 * @param alignment
	 *            text alignment
	 * @param stockFilter
	 *            tracks which stocks were updated with fresh data.
	 */
	public DelayedStockRenderer(Color oddRowColor, Color evenRowColor,
			int alignment, UpdateTracker stockFilter) {
		super(oddRowColor, evenRowColor, alignment, stockFilter);
	}

	/**
	 * Paint values with color striping.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {

		// Super already applies the stripe, the scheme color and the update inversion. After the
		// font is switched to bold, the same steps run again here so the order stays the same:
		// scheme color or stripe first, then inversion.
		JRendererLabel rc = (JRendererLabel) super
				.getTableCellRendererComponent(table, value, isSelected,
						hasFocus, row, column);
		rc.setHorizontalAlignment(alignment);
		// Derived from the table font on every call, so a change to the table font takes effect on
		// the next paint.
		rc.setFont(table.getFont().deriveFont(Font.BOLD));

		Color rowColor = getRowColor(table, row, isSelected);
		if (rowColor == null) {
			applyStripe(rc, isSelected, row);
		} else {
			rc.setBackground(rowColor);
		}

		Recap recap = getRecap(table, row);
		if (recap == null) {
			return rc;
		}

		// Invert the colors of recently updated stocks
		if (stockFilter != null) {
			// The tracker is asked about this row's stock with the same window the base class
			// uses. The table's own foreground and background are swapped so the flash follows the
			// look and feel.
			if (stockFilter.isUpdatedWithin(recap.getStock(), 1950L)) {
				rc.setBackground(UIManager.getColor("Table.foreground"));
				rc.setForeground(UIManager.getColor("Table.background"));
			}
		}

		// display a small minute icon when delayed
		if (recap.isDelayed()) {
			// The delay is passed to SuffixIcon as a byte. The icon takes the label's foreground,
			// so it follows the inverted colors set above.
			byte minutes = recap.getMinutesDelayed();
			rc.setIcon(new SuffixIcon(minutes, deriveSmallFont(rc.getFont()),
					rc.getForeground()));
			// Places the text left of the icon, so the minutes show as a suffix after the stock.
			rc.setHorizontalTextPosition(SwingConstants.LEFT);
		}

		return rc;

	}

	/**
	 * Returns a font at 70% of the base size, for example 12pt gives 8.4pt. It is recomputed only
	 * when the base font is not equal to the last one seen.
	 */
	private Font deriveSmallFont(Font baseFont) {
		if (!baseFont.equals(sourceFont)) {
			this.sourceFont = baseFont;
			smallFont = baseFont.deriveFont(baseFont.getSize2D() * 0.7f);
		}
		return smallFont;
	}

}
