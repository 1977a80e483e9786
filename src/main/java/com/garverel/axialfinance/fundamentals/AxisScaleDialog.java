/*
 * Lets the user set the scale of three chart axes (left, right and horizontal), each on its own
 * tab, and writes the choices into a shared ScaleCalculator. Each tab panel holds an
 * automatic-scale check box, max and min text fields and a division count chosen from twelve
 * items. The dialog's refresh copies the calculator's current values into all three panels, and
 * applySettings reads them back through each panel's getters. Reading max and min also validates
 * them, rewrites the fields and can raise the panel's changed flag, so applySettings must run
 * before the flags are tested. The check boxes write the active state into the calculator at once,
 * without waiting for Apply.
 */
package com.garverel.axialfinance.fundamentals;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.fundamentals2.CurbType;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 * réglage de l'échelle des courbes
 */
public class AxisScaleDialog {

    /**
     * Window holding the tabs and the OK, Close and Apply buttons; OK disposes it.
     */
    private DialogFrame dialog;
    /**
     * Shared scale state: read by each panel's refresh and getters, and written by applySettings
     * and by each panel's updateEnabled.
     */
    private ScaleCalculator settings;
    /**
     * Asked to repaint after Apply or OK, but only when a panel reports a change.
     */
    private FundamentalGraphPanel owner;
    private LeftAxisPanel leftPanel;
    private RightAxisPanel rightPanel;
    private HorizontalAxisPanel horizontalPanel;
    /**
     * Tabs are added left, right, horizontal, so refresh's tabIndex 0, 1 and 2 select those panels
     * in that order.
     */
    private JTabbedPane tabs;
    /**
     * Labels for the division count, shared by all three combo boxes. Item i stands for i + 1
     * divisions, so the twelve entries give counts 1 to 12; the leading spaces only pad the text.
     */
    private String[] monthNames = {"  1", "  2", "  3", "  4", "  5", "  6", "  7", "  8", "  9", " 10", " 11", " 12"};

    /**
     * Builds the three tab panels and the buttons. Until refresh is called, the text fields are
     * empty, the check boxes are unticked and each combo box shows its first item.
     */
    public AxisScaleDialog(FundamentalGraphPanel owner, ScaleCalculator settings) {
        this.dialog = new DialogFrame(Messages.getLocalizedString("lib.scalechoice"));
        this.settings = settings;
        this.owner = owner;

        tabs = new JTabbedPane();
        leftPanel = new LeftAxisPanel();
        tabs.addTab(Messages.getLocalizedString("lib.leftaxe"), leftPanel);
        rightPanel = new RightAxisPanel();
        tabs.addTab(Messages.getLocalizedString("lib.rightaxe"), rightPanel);
        horizontalPanel = new HorizontalAxisPanel();
        tabs.addTab(Messages.getLocalizedString("lib.horizaxe"), horizontalPanel);

        // A one-cell grid makes the tabbed pane fill the whole panel, which asks for 340 by 170
        // pixels.
        JPanel panel = new JPanel(new GridLayout(1, 1));
        panel.setPreferredSize(new Dimension(340, 170));
        panel.add(tabs);

        JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
        // Close only closes the window. It skips applySettings, so typed values are dropped,
        // though active flags already written by the check boxes stay in settings.
        closeButton.addActionListener(new CloseWindowAction(this.dialog));

        JButton applyButton = Buttons.createButton(Messages.getLocalizedString("verb.apply"));
        // Apply keeps the dialog open. applySettings runs first because getMax and getMin can
        // raise the changed flags that the test below reads.
        applyButton.addActionListener((ActionEvent event) -> {
            applySettings();
            if (leftPanel.isChanged() || rightPanel.isChanged() || horizontalPanel.isChanged()) {
                this.owner.requestRepaint();
                // Flags are cleared only after a repaint request, so a later Apply with no new
                // edits triggers none.
                leftPanel.clearChanged();
                rightPanel.clearChanged();
                horizontalPanel.clearChanged();
            }
        });

        JButton okButton = Buttons.createButton(Messages.getLocalizedString("word.ok"));
        // Works like Apply, except the dialog is disposed before the repaint request.
        okButton.addActionListener((ActionEvent event) -> {
            applySettings();
            dialog.dispose();
            if (leftPanel.isChanged() || rightPanel.isChanged() || horizontalPanel.isChanged()) {
                this.owner.requestRepaint();
                leftPanel.clearChanged();
                rightPanel.clearChanged();
                horizontalPanel.clearChanged();
            }
        });

        this.dialog.addCentre(panel);
        // The buttons appear in the order OK, Close, Apply.
        this.dialog.addBas(okButton, closeButton, applyButton);
    }

    /**
     * Packing first gives the dialog its real size, which centring over the platform window needs.
     */
    public void show() {
        this.dialog.setPack();
        WindowPlacement.centerOnComponent(ContexteBourse.getPlatform(), this.dialog);
        this.dialog.setVisible(true);
    }

    /**
     * Selects the tab at tabIndex and reloads every panel from settings. The left panel ignores
     * the curve, while the right and horizontal panels use it to enable or disable their check
     * boxes.
     */
    public void refresh(CurbType curve, int tabIndex) {
        this.tabs.setSelectedIndex(tabIndex);
        this.leftPanel.refresh();
        this.rightPanel.refresh(curve);
        this.horizontalPanel.refresh(curve);
    }

    /**
     * Copies each axis's four values into settings in the order active, end, start, count. getMax
     * runs before getMin, so min is checked against the max already corrected and rewritten into
     * its field. For example, max 5 and min 10 give end 11; min 10 is then below 11 and is kept as
     * start.
     */
    private void applySettings() {
        this.settings.setPrimaryActive(this.leftPanel.isAuto());
        this.settings.setPrimaryEnd(this.leftPanel.getMax());
        this.settings.setPrimaryStart(this.leftPanel.getMin());
        this.settings.setPrimaryTotalCount(this.leftPanel.getCount());

        this.settings.setSecondaryActive(this.rightPanel.isAuto());
        this.settings.setSecondaryEnd(this.rightPanel.getMax());
        this.settings.setSecondaryStart(this.rightPanel.getMin());
        this.settings.setSecondaryTotalCount(this.rightPanel.getCount());

        this.settings.setTertiaryActive(this.horizontalPanel.isAuto());
        this.settings.setTertiaryEnd(this.horizontalPanel.getMax());
        this.settings.setTertiaryStart(this.horizontalPanel.getMin());
        this.settings.setTertiaryTotalCount(this.horizontalPanel.getCount());
    }


    /**
     * Tab for the primary axis. Every value it reads from or writes to settings is a primary one.
     */
    private class LeftAxisPanel extends JPanel {

        /**
         * Set by any user edit, and by getMax or getMin when an accepted value differs from
         * settings. The dialog's buttons read and reset it.
         */
        private boolean changed;
        private JCheckBox autoCheck;
        private JTextField maxField;
        private JTextField minField;
        private JComboBox<String> countBox;

        public LeftAxisPanel() {
            setLayout(new GridBagLayout());
            setOpaque(false);

            // case à cocher pour échelle automatique
            autoCheck = new JCheckBox();
            autoCheck.setOpaque(false);
            // Controls go in column 0 and their labels in column 2, with one row per setting:
            // auto, max, min, count.
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.anchor = GridBagConstraints.CENTER;
            add(this.autoCheck, constraints);
            // Ticking or unticking enables or disables the manual inputs and always counts as a
            // change, even if the box is ticked back again.
            autoCheck.addActionListener(event -> {
                updateEnabled();
                changed = true;
            });

            // This empty label, padded by 20 pixels, is a spacer between column 0 and the labels
            // in column 2.
            JLabel label = new JLabel();
            constraints = new GridBagConstraints();
            constraints.gridx = 1;
            constraints.gridy = 0;
            constraints.ipadx = 20;
            add(label, constraints);

            label = new JLabel(Messages.getLocalizedString("lib.calculauto"));
            label.setFont(FontFactory.getLabelFont());
            label.setHorizontalAlignment(SwingConstants.LEFT);
            constraints = new GridBagConstraints();
            constraints.gridx = 2;
            constraints.gridy = 0;
            constraints.ipadx = 20;
            constraints.ipady = 10;
            constraints.anchor = GridBagConstraints.WEST;
            add(label, constraints);

            // valeur maximale de l'échelle
            this.maxField = new JTextField();
            this.maxField.setPreferredSize(new Dimension(50, 20));
            this.maxField.setHorizontalAlignment(SwingConstants.CENTER);
            constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 1;
            add(this.maxField, constraints);
            // Runs when Enter is pressed in the max field. An unparsable max or min text falls
            // back to the current top from the settings. A max not above min is replaced by min +
            // 1. For example, max 5 with min 10 becomes 11. The field is then rewritten with
            // two decimals, and focus moves to the min field.
            this.maxField.addActionListener(event -> {
                // value is overwritten by the parsed max before min is parsed. So if only the min
                // text is unreadable, the typed max is kept as it is and changed is not set.
                double value = settings.getPrimaryTop();
                try {
                    value = NumberParser.parseDouble(maxField.getText());
                    if (value > NumberParser.parseDouble(minField.getText())) {
                        if (settings.getPrimaryTop() != value) {
                            changed = true;
                        }
                    } else {
                        // The corrected value never sets changed by itself.
                        value = NumberParser.parseDouble(minField.getText()) + 1;
                    }
                } catch (Exception e) {
                }
                maxField.setText(PriceFormats.getPercentOneDecimal().format(value));
                // Moving focus to min lets Enter step back and forth between the two fields.
                minField.requestFocus();
            });

            label = new JLabel(Messages.getLocalizedString("lib.gradmax"));
            label.setHorizontalAlignment(SwingConstants.LEFT);
            label.setFont(FontFactory.getLabelFont());
            constraints = new GridBagConstraints();
            constraints.gridx = 2;
            constraints.gridy = 1;
            constraints.ipadx = 20;
            constraints.ipady = 10;
            constraints.anchor = GridBagConstraints.WEST;
            add(label, constraints);

            // valeur minimale de l'échelle
            this.minField = new JTextField();
            this.minField.setPreferredSize(new Dimension(50, 20));
            this.minField.setHorizontalAlignment(SwingConstants.CENTER);
            constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 2;
            add(this.minField, constraints);
            // Mirrors the max handler. An unreadable min falls back to the stored bottom, and a
            // min not below max becomes max - 1; for example, min 20 with max 15 becomes 14. Focus
            // then goes back to the max field.
            this.minField.addActionListener(event -> {
                double value = settings.getPrimaryBottom();
                try {
                    value = NumberParser.parseDouble(minField.getText());
                    if (value < NumberParser.parseDouble(maxField.getText())) {
                        if (settings.getPrimaryBottom() != value) {
                            changed = true;
                        }
                    } else {
                        // As with max, the corrected value leaves changed untouched.
                        value = NumberParser.parseDouble(maxField.getText()) - 1;
                    }
                } catch (Exception e) {
                }
                minField.setText(PriceFormats.getPercentOneDecimal().format(value));
                maxField.requestFocus();
            });

            label = new JLabel(Messages.getLocalizedString("lib.gradmin"));
            label.setHorizontalAlignment(SwingConstants.LEFT);
            label.setFont(FontFactory.getLabelFont());
            constraints = new GridBagConstraints();
            constraints.gridx = 2;
            constraints.gridy = 2;
            constraints.ipadx = 20;
            constraints.ipady = 10;
            constraints.anchor = GridBagConstraints.WEST;
            add(label, constraints);

            // choix du nombre de divisions
            this.countBox = new JComboBox<>(monthNames);
            this.countBox.setPreferredSize(new Dimension(50, 20));
            // The popup shows eight rows; the other four of the twelve are reached by scrolling.
            this.countBox.setMaximumRowCount(8);
            constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 3;
            add(this.countBox, constraints);
            // Any action from the box counts as a change; the new count is not compared with
            // settings.
            this.countBox.addActionListener(event -> {
                changed = true;
            });

            label = new JLabel(Messages.getLocalizedString("lib.nombregrads"));
            label.setHorizontalAlignment(SwingConstants.LEFT);
            label.setFont(FontFactory.getLabelFont());
            constraints = new GridBagConstraints();
            constraints.gridx = 2;
            constraints.gridy = 3;
            constraints.ipadx = 20;
            constraints.ipady = 10;
            constraints.anchor = GridBagConstraints.WEST;
            add(label, constraints);
        }

        /**
         * Loads the stored primary values into the widgets. Counts 1 to 12 map to items 0 to 11.
         * updateEnabled runs last so the fields' enabled state matches the restored check box.
         */
        public void refresh() {
            this.autoCheck.setSelected(settings.isPrimaryActive());
            this.maxField.setText(PriceFormats.getPercentOneDecimal().format(settings.getPrimaryTop()));
            this.minField.setText(PriceFormats.getPercentOneDecimal().format(settings.getPrimaryBottom()));
            updateCountBox();
            updateEnabled();
        }

        /**
         * Greys out max, min and count when automatic is ticked, and writes that state straight
         * into settings. This is why the active flag changes even when the dialog is closed
         * without Apply.
         */
        private void updateEnabled() {
            if (this.autoCheck.isSelected()) {
                this.maxField.setEnabled(false);
                this.minField.setEnabled(false);
                this.countBox.setEnabled(false);
                settings.setPrimaryActive(true);
            } else {
                this.maxField.setEnabled(true);
                this.minField.setEnabled(true);
                this.countBox.setEnabled(true);
                settings.setPrimaryActive(false);
            }
        }

        private void updateCountBox() {
            // Converts the 1-based count to the box's 0-based index: a stored count of 4 selects
            // item 3, labelled 4.
            this.countBox.setSelectedIndex(settings.getPrimaryTotalCount() - 1);
        }

        /**
         * Reads the box itself, whose state updateEnabled has already mirrored into settings.
         */
        public boolean isAuto() {
            return this.autoCheck.isSelected();
        }

        /**
         * Validates and returns the max by the same rules as the max field's Enter handler.
         * Unreadable max text falls back to the stored top, and a max not above min becomes min +
         * 1. It also rewrites the field and may set changed, so calling it has side effects.
         */
        public double getMax() {
            double value = settings.getPrimaryTop();
            try {
                value = NumberParser.parseDouble(this.maxField.getText());
                if (value > NumberParser.parseDouble(this.minField.getText())) {
                    if (settings.getPrimaryTop() != value) {
                        changed = true;
                    }
                } else {
                    value = NumberParser.parseDouble(this.minField.getText()) + 1;
                }
            } catch (Exception ex) {
            }
            this.maxField.setText(PriceFormats.getPercentOneDecimal().format(value));
            return value;
        }

        /**
         * Counterpart for min. Unreadable text falls back to the stored bottom, and a min not
         * below the current max text becomes max - 1; for example, min 8 with max 8 gives 7.
         * Because max is read from the field, applySettings sees the value getMax has just
         * written.
         */
        public double getMin() {
            double value = settings.getPrimaryBottom();
            try {
                value = NumberParser.parseDouble(this.minField.getText());
                if (value < NumberParser.parseDouble(this.maxField.getText())) {
                    if (settings.getPrimaryBottom() != value) {
                        changed = true;
                    }
                } else {
                    value = NumberParser.parseDouble(this.maxField.getText()) - 1;
                }
            } catch (Exception ex) {
            }
            this.minField.setText(PriceFormats.getPercentOneDecimal().format(value));
            return value;
        }

        /**
         * Index 0 returns 1 and index 11 returns 12; with no selection the index is -1 and it
         * returns 0.
         */
        public int getCount() {
            return this.countBox.getSelectedIndex() + 1;
        }

        /**
         * Called by the dialog only after it has requested a repaint.
         */
        public void clearChanged() {
            this.changed = false;
        }

        public boolean isChanged() {
            return this.changed;
        }
    }



    /**
     * Tab for the secondary axis. It repeats the left panel's layout and checks, but reads and
     * writes only the secondary values in settings.
     */
    private class RightAxisPanel extends JPanel {

        private boolean changed;
        private JCheckBox autoCheck;
        private JTextField maxField;
        private JTextField minField;
        private JComboBox<String> countBox;

        public RightAxisPanel() {
            setLayout(new GridBagLayout());
            setOpaque(false);

            // case à cocher pour échelle automatique
            autoCheck = new JCheckBox();
            autoCheck.setOpaque(false);
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.anchor = GridBagConstraints.CENTER;
            add(this.autoCheck, constraints);
            // As on the left tab, this counts as a change even if the box is ticked back.
            this.autoCheck.addActionListener(event -> {
                updateEnabled();
                changed = true;
            });

            JLabel label = new JLabel();
            constraints = new GridBagConstraints();
            constraints.gridx = 1;
            constraints.gridy = 0;
            constraints.ipadx = 20;
            add(label, constraints);

            label = new JLabel(Messages.getLocalizedString("lib.calculauto"));
            label.setFont(FontFactory.getLabelFont());
            label.setHorizontalAlignment(SwingConstants.LEFT);
            constraints = new GridBagConstraints();
            constraints.gridx = 2;
            constraints.gridy = 0;
            constraints.ipadx = 20;
            constraints.ipady = 10;
            constraints.anchor = GridBagConstraints.WEST;
            add(label, constraints);

            // valeur maximale de l'échelle
            this.maxField = new JTextField();
            this.maxField.setPreferredSize(new Dimension(50, 20));
            this.maxField.setHorizontalAlignment(SwingConstants.CENTER);
            constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 1;
            add(this.maxField, constraints);
            // Enter in the max field. An unreadable max falls back to the stored secondary top,
            // and the typed max is kept if only min is unreadable. A max not above min becomes min
            // + 1; for example, 3 over min 7 becomes 8. Focus then moves to the min field.
            this.maxField.addActionListener(event -> {
                double value = settings.getSecondaryTop();
                try {
                    value = NumberParser.parseDouble(maxField.getText());
                    if (value > NumberParser.parseDouble(minField.getText())) {
                        if (settings.getSecondaryTop() != value) {
                            changed = true;
                        }
                    } else {
                        value = NumberParser.parseDouble(minField.getText()) + 1;
                    }
                } catch (Exception e) {
                }
                maxField.setText(PriceFormats.getPercentOneDecimal().format(value));
                minField.requestFocus();
            });

            label = new JLabel(Messages.getLocalizedString("lib.gradmax"));
            label.setHorizontalAlignment(SwingConstants.LEFT);
            label.setFont(FontFactory.getLabelFont());
            constraints = new GridBagConstraints();
            constraints.gridx = 2;
            constraints.gridy = 1;
            constraints.ipadx = 20;
            constraints.ipady = 10;
            constraints.anchor = GridBagConstraints.WEST;
            add(label, constraints);

            // valeur minimale de l'échelle
            this.minField = new JTextField();
            this.minField.setPreferredSize(new Dimension(50, 20));
            this.minField.setHorizontalAlignment(SwingConstants.CENTER);
            constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 2;
            add(this.minField, constraints);
            // Enter in the min field. A min not below max becomes max - 1; for example, min 50
            // with max 40 becomes 39. Only an accepted min that differs from the stored bottom
            // sets changed.
            this.minField.addActionListener(event -> {
                double value = settings.getSecondaryBottom();
                try {
                    value = NumberParser.parseDouble(minField.getText());
                    if (value < NumberParser.parseDouble(maxField.getText())) {
                        if (settings.getSecondaryBottom() != value) {
                            changed = true;
                        }
                    } else {
                        value = NumberParser.parseDouble(maxField.getText()) - 1;
                    }
                } catch (Exception e) {
                }
                minField.setText(PriceFormats.getPercentOneDecimal().format(value));
                maxField.requestFocus();
            });

            label = new JLabel(Messages.getLocalizedString("lib.gradmin"));
            label.setHorizontalAlignment(SwingConstants.LEFT);
            label.setFont(FontFactory.getLabelFont());
            constraints = new GridBagConstraints();
            constraints.gridx = 2;
            constraints.gridy = 2;
            constraints.ipadx = 20;
            constraints.ipady = 10;
            constraints.anchor = GridBagConstraints.WEST;
            add(label, constraints);

            // choix du nombre de divisions
            this.countBox = new JComboBox<>(monthNames);
            this.countBox.setPreferredSize(new Dimension(50, 20));
            this.countBox.setMaximumRowCount(8);
            constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 3;
            add(this.countBox, constraints);
            this.countBox.addActionListener(event -> {
                changed = true;
            });

            label = new JLabel(Messages.getLocalizedString("lib.nombregrads"));
            label.setHorizontalAlignment(SwingConstants.LEFT);
            label.setFont(FontFactory.getLabelFont());
            constraints = new GridBagConstraints();
            constraints.gridx = 2;
            constraints.gridy = 3;
            constraints.ipadx = 20;
            constraints.ipady = 10;
            constraints.anchor = GridBagConstraints.WEST;
            add(label, constraints);
        }

        /**
         * The check box is disabled for CURB1 and CURB2 and enabled for CURB3. Any other curve,
         * null included, leaves its enabled state as it was. A disabled box still shows the stored
         * state, and updateEnabled still applies that state to the fields.
         */
        public void refresh(CurbType curve) {
            if (curve == CurbType.CURB1 || curve == CurbType.CURB2) {
                this.autoCheck.setEnabled(false);
            } else if (curve == CurbType.CURB3) {
                this.autoCheck.setEnabled(true);
            }
            this.autoCheck.setSelected(settings.isSecondaryActive());
            this.maxField.setText(PriceFormats.getPercentOneDecimal().format(settings.getSecondaryTop()));
            this.minField.setText(PriceFormats.getPercentOneDecimal().format(settings.getSecondaryBottom()));
            updateCountBox();
            updateEnabled();
        }

        /**
         * Writes the secondary active flag into settings at once, both on clicks and on refresh.
         */
        private void updateEnabled() {
            if (this.autoCheck.isSelected()) {
                this.maxField.setEnabled(false);
                this.minField.setEnabled(false);
                this.countBox.setEnabled(false);
                settings.setSecondaryActive(true);
            } else {
                this.maxField.setEnabled(true);
                this.minField.setEnabled(true);
                this.countBox.setEnabled(true);
                settings.setSecondaryActive(false);
            }
        }

        private void updateCountBox() {
            // A stored count n selects item n - 1.
            this.countBox.setSelectedIndex(settings.getSecondaryTotalCount() - 1);
        }

        public boolean isAuto() {
            return this.autoCheck.isSelected();
        }

        /**
         * Same validation as the Enter handler, run by applySettings before getMin. It rewrites
         * the field with the value it returns.
         */
        public double getMax() {
            double value = settings.getSecondaryTop();
            try {
                value = NumberParser.parseDouble(this.maxField.getText());
                if (value > NumberParser.parseDouble(this.minField.getText())) {
                    if (settings.getSecondaryTop() != value) {
                        changed = true;
                    }
                } else {
                    value = NumberParser.parseDouble(this.minField.getText()) + 1;
                }
            } catch (Exception ex) {
            }
            this.maxField.setText(PriceFormats.getPercentOneDecimal().format(value));
            return value;
        }

        /**
         * Parses min against the max text, which getMax has already rewritten when applySettings
         * calls both. For example, min 12 under max 12 returns 11.
         */
        public double getMin() {
            double value = settings.getSecondaryBottom();
            try {
                value = NumberParser.parseDouble(this.minField.getText());
                if (value < NumberParser.parseDouble(this.maxField.getText())) {
                    if (settings.getSecondaryBottom() != value) {
                        changed = true;
                    }
                } else {
                    value = NumberParser.parseDouble(this.maxField.getText()) - 1;
                }
            } catch (Exception ex) {
            }
            this.minField.setText(PriceFormats.getPercentOneDecimal().format(value));
            return value;
        }

        /**
         * The count is the 1-based position of the selection.
         */
        public int getCount() {
            return this.countBox.getSelectedIndex() + 1;
        }

        public void clearChanged() {
            this.changed = false;
        }

        public boolean isChanged() {
            return this.changed;
        }
    }



    /**
     * Tab for the horizontal axis, bound to the tertiary values in settings. Its layout and checks
     * match the other two tabs.
     */
    private class HorizontalAxisPanel extends JPanel {

        private boolean changed;
        private JCheckBox autoCheck;
        private JTextField maxField;
        private JTextField minField;
        private JComboBox<String> countBox;

        public HorizontalAxisPanel() {
            setLayout(new GridBagLayout());
            setOpaque(false);

            // case à cocher pour échelle automatique
            autoCheck = new JCheckBox();
            autoCheck.setOpaque(false);
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 0;
            constraints.anchor = GridBagConstraints.CENTER;
            add(this.autoCheck, constraints);
            this.autoCheck.addActionListener(event -> {
                updateEnabled();
                changed = true;
            });

            JLabel label = new JLabel();
            constraints = new GridBagConstraints();
            constraints.gridx = 1;
            constraints.gridy = 0;
            constraints.ipadx = 20;
            add(label, constraints);

            label = new JLabel(Messages.getLocalizedString("lib.calculauto"));
            label.setFont(FontFactory.getLabelFont());
            label.setHorizontalAlignment(SwingConstants.LEFT);
            constraints = new GridBagConstraints();
            constraints.gridx = 2;
            constraints.gridy = 0;
            constraints.ipadx = 20;
            constraints.ipady = 10;
            constraints.anchor = GridBagConstraints.WEST;
            add(label, constraints);

            // valeur maximale de l'échelle
            this.maxField = new JTextField();
            this.maxField.setPreferredSize(new Dimension(50, 20));
            this.maxField.setHorizontalAlignment(SwingConstants.CENTER);
            constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 1;
            add(this.maxField, constraints);
            // Applies the other tabs' max rule to the tertiary top: max 2 with min 2 becomes 3.
            this.maxField.addActionListener(event -> {
                double value = settings.getTertiaryTop();
                try {
                    value = NumberParser.parseDouble(maxField.getText());
                    if (value > NumberParser.parseDouble(minField.getText())) {
                        if (settings.getTertiaryTop() != value) {
                            changed = true;
                        }
                    } else {
                        value = NumberParser.parseDouble(minField.getText()) + 1;
                    }
                } catch (Exception e) {
                }
                maxField.setText(PriceFormats.getPercentOneDecimal().format(value));
                minField.requestFocus();
            });

            label = new JLabel(Messages.getLocalizedString("lib.gradmax"));
            label.setHorizontalAlignment(SwingConstants.LEFT);
            label.setFont(FontFactory.getLabelFont());
            constraints = new GridBagConstraints();
            constraints.gridx = 2;
            constraints.gridy = 1;
            constraints.ipadx = 20;
            constraints.ipady = 10;
            constraints.anchor = GridBagConstraints.WEST;
            add(label, constraints);

            // valeur minimale de l'échelle
            this.minField = new JTextField();
            this.minField.setPreferredSize(new Dimension(50, 20));
            this.minField.setHorizontalAlignment(SwingConstants.CENTER);
            constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 2;
            add(this.minField, constraints);
            // Applies the same rule to the tertiary bottom. An accepted min equal to the stored
            // bottom leaves changed false.
            this.minField.addActionListener(event -> {
                double value = settings.getTertiaryBottom();
                try {
                    value = NumberParser.parseDouble(minField.getText());
                    if (value < NumberParser.parseDouble(maxField.getText())) {
                        if (settings.getTertiaryBottom() != value) {
                            changed = true;
                        }
                    } else {
                        value = NumberParser.parseDouble(maxField.getText()) - 1;
                    }
                } catch (Exception e) {
                }
                minField.setText(PriceFormats.getPercentOneDecimal().format(value));
                maxField.requestFocus();
            });

            label = new JLabel(Messages.getLocalizedString("lib.gradmin"));
            label.setHorizontalAlignment(SwingConstants.LEFT);
            label.setFont(FontFactory.getLabelFont());
            constraints = new GridBagConstraints();
            constraints.gridx = 2;
            constraints.gridy = 2;
            constraints.ipadx = 20;
            constraints.ipady = 10;
            constraints.anchor = GridBagConstraints.WEST;
            add(label, constraints);

            // choix du nombre de divisions
            this.countBox = new JComboBox<>(monthNames);
            this.countBox.setPreferredSize(new Dimension(50, 20));
            this.countBox.setMaximumRowCount(8);
            constraints = new GridBagConstraints();
            constraints.gridx = 0;
            constraints.gridy = 3;
            add(this.countBox, constraints);
            this.countBox.addActionListener(event -> {
                changed = true;
            });

            label = new JLabel(Messages.getLocalizedString("lib.nombregrads"));
            label.setHorizontalAlignment(SwingConstants.LEFT);
            label.setFont(FontFactory.getLabelFont());
            constraints = new GridBagConstraints();
            constraints.gridx = 2;
            constraints.gridy = 3;
            constraints.ipadx = 20;
            constraints.ipady = 10;
            constraints.anchor = GridBagConstraints.WEST;
            add(label, constraints);
        }

        /**
         * Here CURB1 and CURB3 disable the check box and CURB2 enables it, so CURB2 and CURB3 are
         * paired the opposite way from the right tab.
         */
        public void refresh(CurbType curve) {
            if (curve == CurbType.CURB1 || curve == CurbType.CURB3) {
                this.autoCheck.setEnabled(false);
            } else if (curve == CurbType.CURB2) {
                this.autoCheck.setEnabled(true);
            }
            this.autoCheck.setSelected(settings.isTertiaryActive());
            this.maxField.setText(PriceFormats.getPercentOneDecimal().format(settings.getTertiaryTop()));
            this.minField.setText(PriceFormats.getPercentOneDecimal().format(settings.getTertiaryBottom()));
            updateCountBox();
            updateEnabled();
        }

        /**
         * Ticked means automatic: the fields are disabled and tertiary active is written to
         * settings straight away.
         */
        private void updateEnabled() {
            if (this.autoCheck.isSelected()) {
                this.maxField.setEnabled(false);
                this.minField.setEnabled(false);
                this.countBox.setEnabled(false);
                settings.setTertiaryActive(true);
            } else {
                this.maxField.setEnabled(true);
                this.minField.setEnabled(true);
                this.countBox.setEnabled(true);
                settings.setTertiaryActive(false);
            }
        }

        private void updateCountBox() {
            this.countBox.setSelectedIndex(settings.getTertiaryTotalCount() - 1);
        }

        public boolean isAuto() {
            return this.autoCheck.isSelected();
        }

        /**
         * Returns the validated tertiary max. A failed parse of min keeps the parsed max, and a
         * failed parse of max keeps the stored top.
         */
        public double getMax() {
            double value = settings.getTertiaryTop();
            try {
                value = NumberParser.parseDouble(this.maxField.getText());
                if (value > NumberParser.parseDouble(this.minField.getText())) {
                    if (settings.getTertiaryTop() != value) {
                        changed = true;
                    }
                } else {
                    value = NumberParser.parseDouble(this.minField.getText()) + 1;
                }
            } catch (Exception ex) {
            }
            this.maxField.setText(PriceFormats.getPercentOneDecimal().format(value));
            return value;
        }

        /**
         * Returns the validated tertiary min and rewrites the field. changed is set only for an
         * accepted value that differs from the stored bottom.
         */
        public double getMin() {
            double value = settings.getTertiaryBottom();
            try {
                value = NumberParser.parseDouble(this.minField.getText());
                if (value < NumberParser.parseDouble(this.maxField.getText())) {
                    if (settings.getTertiaryBottom() != value) {
                        changed = true;
                    }
                } else {
                    value = NumberParser.parseDouble(this.maxField.getText()) - 1;
                }
            } catch (Exception ex) {
            }
            this.minField.setText(PriceFormats.getPercentOneDecimal().format(value));
            return value;
        }

        /**
         * Returns 1 to 12 when an item is selected.
         */
        public int getCount() {
            return this.countBox.getSelectedIndex() + 1;
        }

        /**
         * Called by the dialog only after it has requested a repaint.
         */
        public void clearChanged() {
            this.changed = false;
        }

        /**
         * True after any user edit on this tab since the last clear, or when getMax or getMin
         * found a new value.
         */
        public boolean isChanged() {
            return this.changed;
        }
    }
}
