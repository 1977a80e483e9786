/*
 * Number renderer whose cell colour can come from another column: Double values are coloured by
 * their own sign, other Numbers by the Number in column this.column of the same row. Recap values
 * show their last trade price formatted for their stock and are coloured by percent change. Any
 * other non-null value gets a fresh label reading ???.
 */
package com.garverel.broker.portfolio.render;

import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.streaming.Recap;

import java.awt.Color;
import java.awt.Component;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;

public class RecapRenderer extends FormattedNumberRenderer {

	/**
	 * Model column read for the colour of non-Double numbers; it is fixed at construction and
	 * separate from the column being painted.
	 */
	private int column;
	
	public RecapRenderer(NumberFormat format, int column)
	{	
		super(format);
		this.column = column;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel r = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (value != null) {
			if (value instanceof Double) {
				r.setForeground(colorFor(((Double) value).doubleValue(), isSelected));
			} else if (value instanceof Number) {
				// A null there leaves the colour set by the superclass.
				Number change = (Number) table.getModel().getValueAt(row, this.column);
				if (change != null)
					r.setForeground(colorFor(change.doubleValue(), isSelected));
			} else if (value instanceof Recap) { // NOSONAR
				Recap recap = (Recap) value;

				r.setText(PriceFormats.formatForStock(recap.getStock()).format(recap.getLastTrade().getCours()));
				r.setForeground(colorForChange(recap.getPcEcartClose(), isSelected));
			} else
				return new JLabel("???");
		}
		return r;
	}

	protected Color colorForChange(double change, boolean isSelected) {
		if (change >= 0.001) // On se laisse une certaine marge d'erreur pour le pourcentage
			return positiveColor;
		else if (change <= -0.001)
			return negativeColor;
		else
			return isSelected ? UIManager.getColor("Table.selectionForeground") : UIManager.getColor("Table.foreground");
	}

}
