package com.garverel.commun.ui.renderer;

import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Component;
import java.text.NumberFormat;
import java.util.function.Function;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Rendu de cellule contenant un nombre (aligné à droite et formaté en fction de la précision du titre
 */
public class StockNumberRenderer extends BaseRenderer {

	/** Comptant associé à la ligne (permet d'avoir le bon format) */
	private Function<Integer, Stock> stockLookup;

	// #################################################################
	// Interface pour la création
	// #################################################################

	/**
	 * Fabrication d'un rendu pour la colonne
	 * 
	 * @param stockLookup
	 *            Comptant associé à la ligne (permet d'avoir le bon format du nombre)
	 * @return Renderer approprié
	 */
	public static TableCellRenderer create(Function<Integer, Stock> stockLookup) {
		return new StockNumberRenderer(stockLookup);
	}

	/**
	 * Construction du renderer
	 * 
	 * @param stockLookup
	 *            Comptant associé à la ligne (permet d'avoir le bon format du nombre)
	 */
	StockNumberRenderer(Function<Integer, Stock> stockLookup) {
		this.stockLookup = stockLookup;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		resetStyle();
		Number number = (Number) value;
		// The format is chosen per row, so each line is shown with the precision of its own stock.
		Component component = super.getTableCellRendererComponent(table, number != null ? formatFor(row, number).format(number) : "", isSelected, hasFocus, row,
				col);
		if (component instanceof JLabel)
			((JLabel) component).setHorizontalAlignment(SwingConstants.RIGHT);
		return component;
	}

	/** @return Formateur à utiliser en fonction de la précision du titre */
	protected NumberFormat formatFor(int row, Number number) {
		// The row is the view index as the table gives it, passed unchanged to the lookup.
		return PriceFormats.formatForPrice(stockLookup.apply(row), number.doubleValue());
	}
}
