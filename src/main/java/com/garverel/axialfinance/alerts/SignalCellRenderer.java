/*
 * Draws a stock row's alerts in a table cell. It applies the base striping and alignment, then
 * shows either a centred label built from the alert list or an empty cell. One alert yields a
 * localized description coloured by its type, and several alerts yield a single generic blue
 * message.
 */
package com.garverel.axialfinance.alerts;

import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.commun.i18n.Messages;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;

public class SignalCellRenderer extends BaseCellRenderer {
	
	@SuppressWarnings("unchecked")
	@Override
	public Component getTableCellRendererComponent(JTable table,
                                                   Object value, boolean isSelected, boolean hasFocus, int row, int col) {
		// Called first so that the striped background, border and centring are set on this label,
		// which is returned as is when there are no alerts.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
    	// The cell value must be a StockRow, as SignalTableModel returns for columns 4, 5, 6 and
    	// 9; any other value fails the cast.
    	StockRow stockRow = (StockRow)value;
		List alerts = stockRow.getAlerts();
        JComponent component;
        
        if (!alerts.isEmpty()) {
            component = buildPanel(alerts);
        } else {
            component = this;
            this.setText("");
        }
        
        return component;
	}
	
	private JPanel buildPanel(List<Alert> alerts) {
		JPanel panel = new JPanel(new GridBagLayout());
		// The panel is transparent so only the label draws, and default GridBagConstraints centre
		// the single label in the cell.
		panel.setOpaque(false);
		panel.add(createLabel(alerts), new GridBagConstraints());
        return panel;
    }
	
	/**
	 * This method is static and needs no renderer instance; an empty list returns a label with no
	 * text and the default colour.
	 */
	public static JLabel createLabel(List<Alert> alerts) {
		JLabel label = new JLabel();
		
		if (alerts.size() == 1) {
			Alert alert = alerts.get(0);
			label.setText(describeSignal(alert));
			label.setForeground(signalColor(alert.getType()));
		} else if (alerts.size() > 1) {
			label.setText(Messages.getLocalizedString("lib.alert.objets"));
			label.setForeground(Color.BLUE);
		}
		
        return label;
	}
	
	/**
	 * Every known type casts the alert's graphic to ObjetGraphique and appends its type title. The
	 * two cross cases insert an arrow and a Sup or Res suffix, and the two both-lines cases insert
	 * an arrow with no suffix.
	 */
	private static String describeSignal(Alert alert) {
		switch (alert.getType()) {
			case Alert.CROSS_DOWN:
				return Messages.getLocalizedString("lib.cut.ressup") + " \u2798 " + ObjetGraphique.getTitre(((ObjetGraphique) alert.getGraphique()).getType()) + " Sup";
			case Alert.CROSS_UP:
				return Messages.getLocalizedString("lib.cut.ressup") + " \u279a " + ObjetGraphique.getTitre(((ObjetGraphique) alert.getGraphique()).getType()) + " Res";
			case Alert.ENTER_ZONE:
				return Messages.getLocalizedString("lib.go.in") + " " + ObjetGraphique.getTitre(((ObjetGraphique) alert.getGraphique()).getType());
			case Alert.EXIT_ZONE:
				return Messages.getLocalizedString("lib.go.out") + " " + ObjetGraphique.getTitre(((ObjetGraphique) alert.getGraphique()).getType());
			case Alert.LINE_A_TOUCH:
				return Messages.getLocalizedString("lib.go.in.high") + " " + ObjetGraphique.getTitre(((ObjetGraphique) alert.getGraphique()).getType());
			case Alert.LINE_B_TOUCH:
				return Messages.getLocalizedString("lib.go.in.low") + " " + ObjetGraphique.getTitre(((ObjetGraphique) alert.getGraphique()).getType());
			case Alert.LINE_A_CROSS:
				return Messages.getLocalizedString("lib.go.out.high") + " " + ObjetGraphique.getTitre(((ObjetGraphique) alert.getGraphique()).getType());
			case Alert.LINE_B_CROSS:
				return Messages.getLocalizedString("lib.go.out.low") + " " + ObjetGraphique.getTitre(((ObjetGraphique) alert.getGraphique()).getType());
			case Alert.BOTH_LINES_TOUCH:
				return Messages.getLocalizedString("lib.cross") + " \u279a " + ObjetGraphique.getTitre(((ObjetGraphique) alert.getGraphique()).getType());
			case Alert.BOTH_LINES_CROSS:
				return Messages.getLocalizedString("lib.cross") + " \u2798 " + ObjetGraphique.getTitre(((ObjetGraphique) alert.getGraphique()).getType());
			default:
				return null;
		}
	}
	
	/**
	 * ENTER_ZONE and EXIT_ZONE share blue with the multi-alert label; unknown types return null.
	 */
	private static Color signalColor(int type) {
		// Types fall into two palette groups; for example, CROSS_DOWN uses the primary colour and
		// CROSS_UP the warning colour.
		switch (type) {
			case Alert.CROSS_DOWN:
			case Alert.LINE_A_TOUCH:
			case Alert.LINE_B_CROSS:
			case Alert.BOTH_LINES_CROSS:
				return GraphColorPalette.getPrimaryColor();
			case Alert.CROSS_UP:
			case Alert.LINE_B_TOUCH:
			case Alert.LINE_A_CROSS:
			case Alert.BOTH_LINES_TOUCH:
				return GraphColorPalette.getWarningColor();
			case Alert.ENTER_ZONE:
			case Alert.EXIT_ZONE:
				return Color.BLUE;
			default:
				return null;
			}
	}
}
