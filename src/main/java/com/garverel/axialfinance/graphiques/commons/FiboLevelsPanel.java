/*
 * Binds a FibonacciLevels model built from one graphic object to a four-column MigLayout grid with
 * one row per level. Each edit is written both to the level and to the data configuration, under
 * keys fibo.<type>.<index>.value, .sel and .col. Every widget listener updates its level, stores
 * the setting and calls fireRedraw, which notifies the listener given to setRedrawListener.
 * Objects of type 26 show and take values as plain ratios. Other types display them multiplied by
 * 100 and divide typed input by 100.
 */
package com.garverel.axialfinance.graphiques.commons;

import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.commun.i18n.Messages;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

/**
 * Panel listing the Fibonacci levels of a graphic object, with an editable value,
 * a selection checkbox and a color swatch per level.
 * A reset button restores the default values, selections and colors.
 */
public class FiboLevelsPanel extends JPanel {

    private ChartPanel chart;
    private ObjetGraphique graphObject;
    private ActionListener redrawListener;
    private List<LevelRow> levelRows = new ArrayList<LevelRow>();
    /**
     * Supplies the levels shown and the values used on reset. The rows wrap the same
     * FibonacciLevel objects that getLevels returned, so edits change those objects in place.
     */
    private FibonacciLevels levelModel;
    private Configuration config;

    public FiboLevelsPanel(ObjetGraphique object, ChartPanel chart) {
        this.config = PreferencesStore.getInstance().getDataConfiguration();
        this.graphObject = object;
        this.chart = chart;
        this.levelModel = new FibonacciLevels(object);

        // "wrap 4" turns every four added components into one row, so the headers, the level rows
        // and the button must be added in this order.
        setLayout(new MigLayout("wrap 4", "[left]20[center]10[center]10[center]", "[]10[]5[]"));
        setOpaque(false);

        // Column headers; objects of type 26 are edited as ratios, the others as percentages
        JLabel headerLevel = new JLabel(Messages.getLocalizedString("word.level") + " ("
                + Messages.getLocalizedString("word.default").toLowerCase() + ")");
        headerLevel.setFont(headerLevel.getFont().deriveFont(Font.BOLD));
        JLabel headerValue = new JLabel(object.getType() == 26 ? "Ratio" : "%");
        headerValue.setFont(headerValue.getFont().deriveFont(Font.BOLD));
        JLabel headerSelect = new JLabel(Messages.getLocalizedString("word.select"));
        headerSelect.setFont(headerValue.getFont().deriveFont(Font.BOLD));
        JLabel headerColor = new JLabel(Messages.getLocalizedString("word.color"));
        headerColor.setFont(headerColor.getFont().deriveFont(Font.BOLD));

        this.add(headerLevel, "center");
        this.add(headerValue);
        this.add(headerSelect);
        this.add(headerColor);

        // Build level rows from the model
        for (FibonacciLevel level : levelModel.getLevels()) {
            LevelRow row = new LevelRow(level);
            levelRows.add(row);
        }

        // Reset button
        JButton reset = Buttons.createButton(Messages.getLocalizedString("verb.reset"));
        reset.setToolTipText(Messages.getLocalizedString("lib.defaultcolors2"));
        // Everything is restored first, and then a single redraw follows.
        reset.addActionListener(e -> {
            saveLevels();
            fireRedraw();
        });
        // "skip" leaves column 0 empty, so the button sits under the value column and spans it and
        // the checkbox column.
        this.add(reset, "gaptop 1u, skip, span 2, left");
    }

    /** Set a listener to notify the chart to redraw when levels change. */
    public void setRedrawListener(ActionListener listener) {
        this.redrawListener = listener;
    }

    /**
     * Only one listener is notified; with none set, edits are stored but nothing is redrawn.
     */
    private void fireRedraw() {
        if (redrawListener != null) {
            redrawListener.actionPerformed(new ActionEvent(this, 0, "redraw"));
        }
    }

    private void saveLevels() {
        for (LevelRow row : levelRows) {
            FibonacciLevel level = row.getLevel();
            // The restored value and selection come from levelModel.findLevel for this type and
            // index. The same color, chosen by whether the chart background is dark, is applied to
            // every level.
            FibonacciLevel prefLevel = levelModel.findLevel(graphObject.getType(), level.getIndex());
            Color defaultColor = GraphColorPalette.parseColor(GraphColorPalette.isBackgroundDark(chart));
            config.setProperty("fibo." + graphObject.getType() + "." + level.getIndex() + ".value", String.valueOf(prefLevel.getValue()));
            config.setProperty("fibo." + graphObject.getType() + "." + level.getIndex() + ".sel", prefLevel.isSelected() ? "true" : "false");
            config.setProperty("fibo." + graphObject.getType() + "." + level.getIndex() + ".col", String.valueOf(defaultColor.getRGB()));
            // The level and the widgets are updated here; these setters do not fire the action
            // listeners, so the stored values come from the writes above.
            level.setValue(prefLevel.getValue());
            level.setSelected(prefLevel.isSelected());
            row.setValue(prefLevel.getValue());
            row.setSelected(prefLevel.isSelected());
            // The level's own color is not set directly here. It changes only through the swatch's
            // "foreground" listener.
            row.setColor(defaultColor);
        }
    }

    /**
     * Represents a single Fibonacci level row with value, selection, and color widgets.
     */
    private class LevelRow {

        private FibonacciLevel level;
        private JTextField valueField;
        private JCheckBox selectedBox;
        private ColoredLabel colorButton;

        public LevelRow(FibonacciLevel level) {
            this.valueField = new JTextField(5);
            this.selectedBox = new JCheckBox();
            this.level = level;

            // Ratio/percent value
            if (graphObject.getType() != 26) {
                // For a type other than 26, a stored 0.618 is shown as 61.8.
                valueField.setText(PriceFormats.getOneDecimal().format(level.getValue() * 100) + "");
            } else {
                valueField.setText(PriceFormats.getOneDecimalOptional().format(level.getValue()) + "");
            }
            valueField.setHorizontalAlignment(SwingConstants.RIGHT);
            // Disabled levels keep their widgets visible but not editable.
            valueField.setEnabled(level.isEnabled());
            valueField.addActionListener(e -> {
                double ratio;
                if (graphObject.getType() != 26) {
                    // Typing 38.2 stores 0.382 in the level and in the configuration. The field is
                    // then rewritten from the level's value. For type 26 the text is taken as the
                    // ratio itself.
                    ratio = NumberParser.parseDouble(valueField.getText()) / 100;
                    level.setValue(ratio);
                    valueField.setText(PriceFormats.getOneDecimal().format(level.getValue() * 100) + "");
                } else {
                    ratio = NumberParser.parseDouble(valueField.getText());
                    level.setValue(ratio);
                    valueField.setText(PriceFormats.getOneDecimalOptional().format(level.getValue()) + "");
                }
                config.setProperty("fibo." + graphObject.getType() + "." + level.getIndex() + ".value", String.valueOf(ratio));
                fireRedraw();
            });

            // Selection checkbox
            selectedBox.setSelected(level.isSelected());
            selectedBox.setOpaque(false);
            selectedBox.setEnabled(level.isEnabled());
            selectedBox.addActionListener(e -> {
                level.setSelected(selectedBox.isSelected());
                config.setProperty("fibo." + graphObject.getType() + "." + level.getIndex() + ".sel",
                        selectedBox.isSelected() ? "true" : "false");
                fireRedraw();
            });

            // Color swatch
            colorButton = new ColoredLabel(30, 20, level.getColor());
            // A null new color is ignored. Otherwise the color becomes the level color and is
            // stored as Color.getRGB().
            colorButton.addPropertyChangeListener("foreground", e -> {
                Color newColor = (Color) e.getNewValue();
                if (newColor != null) {
                    level.setColor(newColor);
                    config.setProperty("fibo." + graphObject.getType() + "." + level.getIndex() + ".col", String.valueOf(newColor.getRGB()));
                    fireRedraw();
                }
            });

            // Add widgets in row order: label | value | checkbox | color
            FiboLevelsPanel.this.add(new JLabel(buildLabelText()));
            FiboLevelsPanel.this.add(valueField);
            FiboLevelsPanel.this.add(selectedBox);
            FiboLevelsPanel.this.add(colorButton);
        }

        public FibonacciLevel getLevel() {
            return level;
        }

        private void setColor(Color color) {
            colorButton.setForeground(color);
        }

        private void setSelected(boolean selected) {
            selectedBox.setSelected(selected);
        }

        private void setValue(double value) {
            if (graphObject.getType() != 26) {
                valueField.setText(PriceFormats.getOneDecimal().format(value * 100) + "");
            } else {
                valueField.setText(PriceFormats.getOneDecimalOptional().format(value) + "");
            }
        }

        private String buildLabelText() {
            double[] defaults = FibonacciLevels.getDefaultRatios(graphObject.getType());
            // Level indexes are 1-based, so index 1 reads defaults[0]. The default is shown
            // percent-formatted whatever the object type.
            return level.getLabel() + "   (" + PriceFormats.getPercent().format(defaults[level.getIndex() - 1]) + ")";
        }
    }
}
