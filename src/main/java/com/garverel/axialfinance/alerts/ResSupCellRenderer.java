/*
 * Renders a table cell's StockRow as one line summarizing the support/resistance alerts in its
 * indicator list. A single alert shows an up arrow and its name for a resistance, or a down arrow
 * for a support, colored warning or primary. Several alerts of one type show how many have a
 * positive value, and mixed types leave the cell blank. createLabel applies the same rules to a
 * new JLabel.
 */
package com.garverel.axialfinance.alerts;

import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.ResSup;
import com.garverel.commun.i18n.Messages;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Cell renderer for the {@linkplain ResSup ressup}.
 */
public class ResSupCellRenderer extends BaseCellRenderer {

	public ResSupCellRenderer() {
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The text is reset after the base styling, so a reused renderer never shows the previous
		// row's summary.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setText("");

		// The value must be a StockRow whose alerts each wrap a ResSup; anything else fails the
		// casts.
		List<Alert> listResSup = ((StockRow) value).getIndicators();
		if (listResSup.size() == 1) {
			ResSup ressup = (ResSup) listResSup.get(0).getGraphique();
			if (ressup.getType() == ResSup.RESISTANCE) {
				setText(Messages.getLocalizedString("lib.cut.ressup") + " ➚ " + ResSup.getName(ressup.getType(), ressup.getRang()));
				setForeground(GraphColorPalette.getWarningColor());
			} else if (ressup.getType() == ResSup.SUPPORT) {
				setText(Messages.getLocalizedString("lib.cut.ressup") + " ➘ " + ResSup.getName(ressup.getType(), ressup.getRang()));
				setForeground(GraphColorPalette.getPrimaryColor());
			}
		} else if (listResSup.size() > 1) {
			// display patterns when several items of the same type are available (ex: 2 resistances)
			int type = 0;
			// Only items with a positive value are counted, so the count can be lower than the
			// list size: two resistances valued 12.5 and 0 give "  1*Res".
			int count = 0;
			boolean memeType = true;
			// The type is taken from the first item, and memeType turns false at the first item of
			// another type.
			for (int i = 0; i < listResSup.size(); i++) {
				ResSup ressup = (ResSup) listResSup.get(i).getGraphique();
				if (i == 0) {
					type = ressup.getType();
				} else {
					if (ressup.getType() != type) {
						memeType = false;
					}
				}
				if (ressup.getValue() > 0) {
					count++;
				}
			}
			// Mixed supports and resistances leave the text empty.
			if (memeType) {
				if (type == ResSup.RESISTANCE) {
					setText(Messages.getLocalizedString("lib.cut.ressup") + " ➚ " + "  " + count + "*Res");
					setForeground(GraphColorPalette.getWarningColor());
				} else if (type == ResSup.SUPPORT) {
					setText(Messages.getLocalizedString("lib.cut.ressup") + " ➘ " + "  " + count + "*Sup");
					setForeground(GraphColorPalette.getPrimaryColor());
				}
			}
		}
		return this;
	}

	/**
	 * Wraps createLabel's label in a transparent panel, centered by the default GridBag
	 * constraints.
	 */
	private JPanel createPanel(List<Alert> listResSup) {

		JPanel p = new JPanel(new GridBagLayout());
		p.setOpaque(false);

		GridBagConstraints gbc = new GridBagConstraints();

		p.add(createLabel(listResSup), gbc);

		return p;
	}

	/**
	 * Unlike the renderer, sizes 0 and above 1 share the multi-item branch, so an empty list keeps
	 * type 0 and a count of 0.
	 */
	public static JLabel createLabel(List<Alert> listResSup) {

		JLabel ressupLabel = new JLabel();

		if (listResSup.size() == 1) {
			ResSup ressup = (ResSup) listResSup.get(0).getGraphique();
			if (ressup.getType() == ResSup.RESISTANCE) {
				ressupLabel.setText(Messages.getLocalizedString("lib.cut.ressup") + " ➚ " + ResSup.getName(ressup.getType(), ressup.getRang()));
				ressupLabel.setForeground(GraphColorPalette.getWarningColor());
			} else if (ressup.getType() == ResSup.SUPPORT) {
				ressupLabel.setText(Messages.getLocalizedString("lib.cut.ressup") + " ➘ " + ResSup.getName(ressup.getType(), ressup.getRang()));
				ressupLabel.setForeground(GraphColorPalette.getPrimaryColor());
			}
		} else {
			// display patterns when several items of the same type are available (ex: 2 resistances)
			int type = 0;
			int count = 0;
			boolean memeType = true;
			for (int i = 0; i < listResSup.size(); i++) {
				ResSup ressup = (ResSup) listResSup.get(i).getGraphique();
				if (i == 0) {
					type = ressup.getType();
				} else {
					if (ressup.getType() != type) {
						memeType = false;
					}
				}
				if (ressup.getValue() > 0) {
					count++;
				}
			}
			if (memeType) {
				if (type == ResSup.RESISTANCE) {
					ressupLabel.setText(Messages.getLocalizedString("lib.cut.ressup") + " ➚ " + "  " + count + "*Res");
					ressupLabel.setForeground(GraphColorPalette.getWarningColor());
				} else if (type == ResSup.SUPPORT) {
					ressupLabel.setText(Messages.getLocalizedString("lib.cut.ressup") + " ➘ " + "  " + count + "*Sup");
					ressupLabel.setForeground(GraphColorPalette.getPrimaryColor());
				}
			}
		}

		return ressupLabel;
	}

}
