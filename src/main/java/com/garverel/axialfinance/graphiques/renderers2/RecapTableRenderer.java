/*
 * Base table renderer for rows backed by Recap objects, which subclasses extend before setting
 * their own text and colours. Each cell first goes through the SwingX default renderer and gets
 * the table font and the configured alignment. Its background then comes from the colour scheme,
 * looked up by stock id, or else from the odd/even stripe. Finally, when an update tracker is set,
 * a stock it reports as updated within 1950 has its background and foreground swapped. getRecap
 * and colorForChange are shared helpers for subclasses.
 */
package com.garverel.axialfinance.graphiques.renderers2;

import com.garverel.axialfinance.graphiques.palmares.ChartDataModel;
import com.garverel.axialfinance.graphiques.palmares.RecapTableModel2;
import com.garverel.axialfinance.graphiques.palmares.UpdateTracker;
import com.garverel.streaming.Recap;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JTable;
import javax.swing.UIManager;

import org.jdesktop.swingx.renderer.DefaultTableRenderer;
import org.jdesktop.swingx.renderer.JRendererLabel;

public class RecapTableRenderer extends DefaultTableRenderer {

	protected Color evenRowColor;
	protected Color oddRowColor;
	protected Color positiveColor;
	protected Color negativeColor;
	protected int alignment;
	protected int unused;
	private ChartDataModel colorScheme;
	/**
	 * Stays null until a subclass setter assigns it.
	 */
	protected NumberFormat numberFormat;
	/**
	 * When null, the recent-update inversion is skipped.
	 */
	protected UpdateTracker stockFilter;
	protected Logger logger = Logger.getLogger(getClass().getName());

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
	public RecapTableRenderer(Color oddRowColor, Color evenRowColor,
			int alignment, UpdateTracker stockFilter) {
		this.oddRowColor = oddRowColor;
		this.evenRowColor = evenRowColor;
		this.alignment = alignment;
		this.stockFilter = stockFilter;
	}

	/**
	 * colorForChange returns these colours, which are null until this is called.
	 */
	public void setChangeColors(Color positiveColor, Color negativeColor) {
		this.positiveColor = positiveColor;
		this.negativeColor = negativeColor;
	}

	/**
	 * When null, getRowColor returns null and rows fall back to striping.
	 */
	public void setColorScheme(ChartDataModel colorScheme) {
		this.colorScheme = colorScheme;
	}

	/**
	 * Paint values with color striping.
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column) {
		JRendererLabel rc = (JRendererLabel) super
				.getTableCellRendererComponent(table, value, isSelected,
						hasFocus, row, column);
		rc.setHorizontalAlignment(alignment);
		rc.setFont(table.getFont());

		Color rowColor = getRowColor(table, row, isSelected);
		// A null scheme colour, whether from no scheme, no recap or no colour for the stock, falls
		// back to the stripe.
		if (rowColor == null) {
			applyStripe(rc, isSelected, row);
		} else {
			rc.setBackground(rowColor);
		}

		// Runs after the background is chosen, so the inversion overrides both scheme and stripe
		// colours.
		if (stockFilter != null) {
			Recap recap = getRecap(table, row);
			if (recap != null) {
				if (stockFilter.isUpdatedWithin(recap.getStock(), 1950L)) {
					rc.setBackground(UIManager.getColor("Table.foreground"));
					rc.setForeground(UIManager.getColor("Table.background"));
				}
			}
		}

		return rc;
	}

	protected void applyStripe(Component c, boolean isSelected, int row) {
		// Selected rows and null stripe colours are left alone, so the base renderer's background
		// stays.
		if (!isSelected) {
			// Parity uses the view row: row 0 gets evenRowColor and row 3 gets oddRowColor, even
			// when the table is sorted.
			if ((row % 2) == 0) {
				if (evenRowColor != null) {
					c.setBackground(evenRowColor);
				}
			} else {
				if (oddRowColor != null) {
					c.setBackground(oddRowColor);
				}
			}
		}
	}

	protected Recap getRecap(JTable table, int row) {
		List<Recap> recaps = new ArrayList<Recap>();
		// Any other model leaves the list empty, so null is returned.
		if (table.getModel() instanceof RecapTableModel2) {
			recaps = ((RecapTableModel2) table.getModel()).getRecaps();
		}
		Recap recap = null;
		if (row < recaps.size()) {
			// The check uses the view index, but the lookup uses the model index. Any exception
			// from get is swallowed and leaves recap null.
			int modelRow = table.convertRowIndexToModel(row); // fix for being
																// sorted.
			try {
				recap = recaps.get(modelRow);
			} catch (Exception e) {
				// ignore
			}
		}
		return recap;
	}

	protected Color colorForChange(double change, boolean isSelected) {
		// Changes within ±0.0001 count as zero. For example, 0.00005 gets the table's plain or
		// selection foreground rather than a change colour.
		if (change >= 0.0001) {
			return positiveColor;
		}
		if (change <= -0.0001) {
			return negativeColor;
		}
		return isSelected ? UIManager.getColor("Table.selectionForeground")
				: UIManager.getColor("Table.foreground");
	}

	protected Color getRowColor(JTable table, int row, boolean isSelected) {
		if (colorScheme == null) {
			return null;
		}
		Recap recap = getRecap(table, row);
		if (recap == null) {
			return null;
		}
		return colorScheme.getColor(recap.getStock().getId());
	}

}
