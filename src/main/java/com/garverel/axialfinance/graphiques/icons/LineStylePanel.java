/*
 * Builds the style panel for an indicator's line styles. Each style whose form isn't NONE gets a
 * row with a color button, a label and a numeric field. The color menus and fields write back into
 * the styles and into the chart's label style, then ask the owning ActionListener to repaint with
 * a "repaintGraph" action. When the chart is visible, values are shown and entered as percentages
 * and stored divided by 100. styleChanged rebuilds the popup of the matching color button.
 */
package com.garverel.axialfinance.graphiques.icons;

import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.JLabel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.listeners.ActionFocusListener;

/**
 * La classe LineStylePanel correspond à l'affichage des style de ligne
 * de l'indicateur concerné dans le graphique.
 */
public class LineStylePanel extends StylePanel {

	/**
	 * Uses the default locale's format, so the shown decimal separator follows the user's locale.
	 */
	private NumberFormat format = NumberFormat.getInstance();

	public LineStylePanel(IndicatorWrapper indicator, ActionListener actionListener) {
		this.actionListener = actionListener;
		LineStyle[] styles = indicator.getLineStyles();
		setLayout(new MigLayout("ins 0", "[]5[]5[]", "[]5[]2[]2[]"));
		setOpaque(false);
		// With no styles, a spacer label keeps the panel from collapsing to nothing.
		if (styles.length == 0) {
			add(new JLabel("  "), "gapleft 200");
		}

		add(new JLabel(), "span 2");
		add(new JLabel(Messages.getLocalizedString("lib.indic.value") + ":"), "span 2, center, wrap");

		// The loop index is kept for skipped NONE styles, so button indices match positions in the
		// styles array.
		for (int i = 0; i < styles.length; i++) {
			LineStyle style = styles[i];
			if (style.getForm() != ChartType.NONE) {

				ColorButton colorButton = new ColorButton(style, i, 27, 18);
				colorButton.setPopupMenu(new ColorMenu(style, this, colorButton));
				colorButtons.add(colorButton);

				// The field edits label-style value i + 1, one more than the color button's index
				// i.
				NumberField value = new NumberField(i + 1);
				value.setColumns(6);
				value.setSource(indicator.getChart());

				// Only the style at index 0 gets the "1" and "above" labels; every later shown
				// style gets "2" and "under".
				if (i == 0) {
					add(new JLabel(Messages.getLocalizedString("word.color") + " 1"), "right");
				} else {
						add(new JLabel(Messages.getLocalizedString("word.color") + " 2"), "right");
				}
				add(colorButton);

				if (i == 0) {
					add(new JLabel(Messages.getLocalizedString("lib.above")), "right");
				} else {
						add(new JLabel(Messages.getLocalizedString("lib.under")), "right");
				}
				// A visible chart takes percentages, so a "%" label follows the field and ends the
				// row; otherwise the field ends the row.
				if (indicator.getChart().isVisible()) {
					add(value);
					add(new JLabel("%"), "gapleft 5, wrap");
				} else {
					add(value, "wrap");
				}
			}
		}
		
	}

	private void fireRepaint() {
		if (actionListener != null) {
			actionListener.actionPerformed(new ActionEvent(this, 0, "repaintGraph"));
		}
	}

	@Override
	public void styleChanged(LineStyle style, LineStyleLabel label) {
		refreshLine(style, label);
		if (actionListener != null) {
			actionListener.actionPerformed(new ActionEvent(this, 0, "repaintGraph"));
		}
	}

	private void refreshLine(LineStyle style, LineStyleLabel label) {
		for (int i = 0; i < colorButtons.size(); i++) {
			ColorButton button = colorButtons.get(i);
			if (label.getIndex() == button.getIndex()) {
				// Only buttons whose index equals the label's index are updated; forms that have
				// their own popup form get an empty popup instead of a color menu.
				button.setPopupMenu(!style.getForm().hasPopupForm() ? new ColorMenu(style, this, button) : new JPopupMenu());
			}
		}

	}
	
	/**
	 * setSource must be called before the user presses Enter or the field loses focus, because
	 * both handlers read source; each handler parses, stores, reformats and repaints.
	 */
	private class NumberField extends JTextField implements ActionListener {

		private int index;
		private GraphIndicatorFormat source;

		public NumberField(int index) {
			this.index = index;
			setHorizontalAlignment(JLabel.CENTER);
			addActionListener(this);
			addFocusListener(new ActionFocusListener(e -> {
				double val = parseValue(getText(), source.isVisible());
				source.getLabelStyle().setValue(index, val);
				setText(formatValue(val, source.isVisible()));
				fireRepaint();
			}));
		}

		public void setSource(GraphIndicatorFormat source) {
			this.source = source;
			setText(formatValue(source.getLabelStyle().getValue(index), source.isVisible()));
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			double val = parseValue(getText(), source.isVisible());
			source.getLabelStyle().setValue(index, val);
			setText(formatValue(val, source.isVisible()));
			fireRepaint();
		}

		private double parseValue(String text, boolean visible) {
			// With a visible chart, entering 25 stores 0.25, and formatValue shows it as 25 again.
			double value = NumberParser.parseDouble(text);
			if(visible)
				value /= 100;
			return value;
		}

		private String formatValue(double value, boolean visible) {
			if(visible)
				return format.format(value*100);
			else
				return format.format(value);
		}
		
	}
	
}
