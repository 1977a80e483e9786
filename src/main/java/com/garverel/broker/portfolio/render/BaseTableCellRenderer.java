package com.garverel.broker.portfolio.render;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shared base for the table renderers: applies a fixed alignment, an optional font and the sign
 * colours used by colorFor.
 */
public class BaseTableCellRenderer extends DefaultTableCellRenderer
{

	protected int			alignment;
	protected Font			font = null;
	protected Color		positiveColor, negativeColor;

	public BaseTableCellRenderer(int alignment)
	{
		super();
		this.alignment = alignment;
	}

	public void setFontSize(int fontSize) {
		JLabel l = new JLabel();
		// The int overload of deriveFont takes a style, not a size, so the size is passed as a
		// float.
		font = l.getFont().deriveFont((float) fontSize);
	}

	/**
	 * Both colours stay null until this is called, and colorFor then returns null for nonzero
	 * values.
	 */
	public void setColors(Color positiveColor, Color negativeColor) {
		this.positiveColor = positiveColor;
		this.negativeColor = negativeColor;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel r = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		r.setHorizontalAlignment(this.alignment);
		if (font!=null)
			r.setFont(font);
		return r;
	}

	/**
	 * For example, 0.0005 and -0.0009 get the neutral foreground, while 0.001 gets the positive
	 * colour.
	 */
	protected Color colorFor(double value, boolean isSelected) {
		// values within 0.001 of zero are shown in the neutral colour
		if (value >= 0.001) // NOSONAR
			return positiveColor;
		else if (value <= -0.001) // NOSONAR
			return negativeColor;
		else
			return isSelected ? UIManager.getColor("Table.selectionForeground") : UIManager.getColor("Table.foreground");
	}

}
