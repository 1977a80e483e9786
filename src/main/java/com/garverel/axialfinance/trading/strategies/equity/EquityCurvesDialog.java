/*
 * Builds a two-tab dialog that edits how backtest equity curves are displayed and stores the
 * choices in the shared data Configuration. The first tab holds a keep-result checkbox and two
 * GraphPanel instances, one of each kind. The second tab is an EquityTab with its own style, scale
 * and annotation controls. Each panel loads its controls from keys prefixed
 * "strategy.graph.main.", "strategy.graph.second." or "strategy.equit." when it is built, and its
 * saveSettings writes the same keys back. OK and Apply both start a SaveThread that saves both
 * tabs and then redraws the charts; OK also disposes the dialog right after starting the thread.
 */
package com.garverel.axialfinance.trading.strategies.equity;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.icons.ColorButton;
import com.garverel.axialfinance.graphiques.icons.ColorMenu;
import com.garverel.axialfinance.graphiques.icons.DashButton;
import com.garverel.axialfinance.graphiques.icons.DashMenu;
import com.garverel.axialfinance.graphiques.icons.LineStyleIconLabel;
import com.garverel.axialfinance.graphiques.icons.StyleListener;
import com.garverel.axialfinance.graphiques.icons.ThicknessMenu;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.FluentLabel;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

public class EquityCurvesDialog {

    private DialogFrame dialog;
    /**
     * Fetched once when the dialog is built; every inner panel reads and writes through this one
     * Configuration via EquityCurvesDialog.this.settings.
     */
    private Configuration settings = PreferencesStore.getInstance().getDataConfiguration();

    /**
     * Kind codes passed to GraphPanel. They choose the key prefix ("main" for 1, "second" for 2)
     * and which controls are shown.
     */
    private static final int MAIN_KIND = 1;
    private static final int SECOND_KIND = 2;

    public EquityCurvesDialog() {
        dialog = new DialogFrame(Messages.getLocalizedString("titre.frmshowequc"), ContexteBourse.getPlatform());
        Icons.applyIcon(dialog, Icons.printIcon);

        // create tabs
        final ResultsTab resultsTab = new ResultsTab();
        // Both tabs load their stored settings in their constructors, so the dialog opens showing
        // saved values. They are final because the button lambdas capture them.
        final EquityTab equityTab = new EquityTab();

        // create tabbed pane
        JTabbedPane pane = new JTabbedPane();
        pane.addTab(Messages.getLocalizedString("onglet.main.eg"), resultsTab);
        pane.addTab(Messages.getLocalizedString("onglet.main.es"), equityTab);

        //create buttons
        JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
        closeButton.addActionListener(new CloseWindowAction(dialog));
        JButton okButton = Buttons.createButton(Messages.getLocalizedString("word.ok"));
        // OK starts the save on a background thread and disposes the dialog at once, without
        // waiting. The thread holds its own references to both tabs and reads their controls after
        // the window has gone.
        okButton.addActionListener(event
                -> {new SaveThread(resultsTab, equityTab).start();
                   dialog.dispose(); });
        JButton applyButton = Buttons.createButton(Messages.getLocalizedString("verb.apply"));
        // Apply runs the same save as OK but leaves the dialog open. Each click starts a new
        // SaveThread.
        applyButton.addActionListener(event -> new SaveThread(resultsTab, equityTab).start() );
        dialog.addCentre(pane);
        dialog.addBas(okButton, closeButton, applyButton);
    }

    /**
     * Packing comes before centering because the placement needs the dialog's final size. The
     * dialog is centered on the platform window.
     */
    public void show() {
        dialog.setPack();
        WindowPlacement.centerOnComponent(ContexteBourse.getPlatform(), dialog);
        dialog.setVisible(true);
    }

    /**
     * Daemon worker named "showEquityCurves", so it does not keep the JVM alive. It writes every
     * key of both tabs before it asks any chart to redraw.
     */
    private class SaveThread extends Thread {
        private ResultsTab resultsTab;
        private EquityTab equityTab;

        public SaveThread(ResultsTab resultsTab, EquityTab equityTab) {
            super("showEquityCurves");
            setDaemon(true);
            this.resultsTab = resultsTab;
            this.equityTab = equityTab;
        }

        @Override
        public void run() {
            this.equityTab.saveSettings();
            resultsTab.saveSettings();
            // The redraw starts only after both tabs have written their keys. The "EcranEquity"
            // entry is then cast to EquityPanel and refreshed, so that registry entry must be an
            // EquityPanel or the cast throws ClassCastException.
            ContexteBourse.getEcranGraphiques().redrawAllGraphs();
            ((EquityPanel) ContexteBourse.get("EcranEquity")).refresh();
        }
    }

    /**
     * Two equal columns 8u apart. The keep-result checkbox spans both columns on top, with the
     * main GraphPanel on the left and the second GraphPanel on the right.
     */
    private class ResultsTab extends JPanel {
        private JCheckBox keepResultBox;

        private GraphPanel mainGraphPanel;
        private GraphPanel secondGraphPanel;

        public ResultsTab() {
            //Content
            setLayout(new MigLayout("ins 0, fill", "[50%]8u[50%]"));
            setOpaque(false);

          keepResultBox = new JCheckBox(Messages.getLocalizedString("lib.backtest.keep-result"));
          keepResultBox.setOpaque(false);

          mainGraphPanel = new GraphPanel(MAIN_KIND);
          secondGraphPanel = new GraphPanel(SECOND_KIND);

          add(keepResultBox, "span, center");
          add(mainGraphPanel, "grow");
          add(secondGraphPanel, "grow");

          // Falls back to false when "strategy.graph.result.save" has never been stored.
          this.keepResultBox.setSelected(EquityCurvesDialog.this.settings.getBoolean("strategy.graph.result.save", false));
        }

        /**
         * Writes the shared keep-result key, then lets each GraphPanel write its own prefixed
         * keys.
         */
        public void saveSettings() {
            EquityCurvesDialog.this.settings.setProperty("strategy.graph.result.save", keepResultBox.isSelected());
            mainGraphPanel.saveSettings();
            secondGraphPanel.saveSettings();
        }

    }

    /**
     * Controls for one graph. The kind decides the visible set: the main kind shows the equity
     * checkbox and style pickers, and the second kind shows the scale radios and the price-marker
     * box. Controls hidden or never added still exist and are still loaded and saved, so every key
     * under the prefix is written whatever the kind.
     */
    private class GraphPanel extends JPanel {
        private int kind;

        private ColorButton colorPicker;
        private LineStyleIconLabel thicknessPicker;
        private DashButton dashPicker;
        /**
         * One LineStyle shared by the three pickers and their popup menus. The menus edit it, and
         * saveSettings reads thickness, dash and color from it.
         */
        private LineStyle lineStyle = new LineStyle();

        private JCheckBox priceMarkerBox;
        private JCheckBox arrowBox;
        private JCheckBox labelBox;
        private JCheckBox drawDownBox;
        private JCheckBox legendBox;
        private JCheckBox voidSignalBox;
        private JRadioButton closePositionRadio;
        private JRadioButton closeToCloseRadio;
        private JRadioButton cumPercentRadio;
        private JRadioButton amountRadio;
        private JCheckBox equityBox;

        public GraphPanel(int kind) {
            this.kind = kind;
            setLayout(new MigLayout("wrap 2, fillx"));
            setOpaque(false);

            closePositionRadio = new JRadioButton();
            closePositionRadio.setOpaque(false);
            closePositionRadio.setText("Close Position");
            closeToCloseRadio = new JRadioButton();
            closeToCloseRadio.setOpaque(false);
            closeToCloseRadio.setText("Close to Close");
            ButtonGroup group = new ButtonGroup();
            group.add(closePositionRadio);
            group.add(closeToCloseRadio);

            cumPercentRadio = new JRadioButton();
            cumPercentRadio.setText("% Cum.");
            // The cumulative-percent option is visible only on the second graph.
            cumPercentRadio.setVisible(this.kind == SECOND_KIND);
            cumPercentRadio.setOpaque(false);
            amountRadio = new JRadioButton();
            amountRadio.setText(Messages.getLocalizedString("word.amount"));
            amountRadio.setOpaque(false);
            // On the main graph the amount option is forced on, disabled and hidden. Its
            // ButtonGroup therefore leaves cumPercentRadio unselected, and saveSettings always
            // writes ".echver" false for "main".
            if (this.kind == MAIN_KIND) {
                amountRadio.setSelected(true);
                amountRadio.setEnabled(false);
                amountRadio.setVisible(false);

            }
            ButtonGroup group1 = new ButtonGroup();
            group1.add(cumPercentRadio);
            group1.add(amountRadio);

            priceMarkerBox = new JCheckBox(Messages.getLocalizedString("lib.marker.price"));
            priceMarkerBox.setOpaque(false);
            arrowBox = new JCheckBox(Messages.getLocalizedString("lib.arrowsignals"));
            arrowBox.setOpaque(false);
            labelBox = new JCheckBox(Messages.getLocalizedString("lib.labelsignals"));
            labelBox.setOpaque(false);
            voidSignalBox = new JCheckBox(Messages.getLocalizedString("lib.noexcsignals"));
            voidSignalBox.setOpaque(false);
            drawDownBox = new JCheckBox("Max DrawDown");
            drawDownBox.setOpaque(false);
            legendBox = new JCheckBox(Messages.getLocalizedString("word.legend"));
            legendBox.setOpaque(false);


            // Holds the ".boxActive" flag; it is created for both kinds but shown only on the main
            // graph.
            equityBox = new JCheckBox(Messages.getLocalizedString("lib.backtest.display-equity"));
            equityBox.setOpaque(false);
            // hide equity checker for second graph
            if (this.kind != MAIN_KIND) equityBox.setVisible(false);

  			StyleListener styleListener = (style, changed) -> {
  	          colorPicker.setStyle(style);
  	          thicknessPicker.setStyle(style);
  	          dashPicker.setStyle(style);

  	      };

  	      colorPicker = new ColorButton(lineStyle, 0, 27, 18);
  	      // Evaluated once here, on the LineStyle built with the field and before loadSettings
  	      // runs.
  	      colorPicker.setEnabled(!lineStyle.getForm().isColorFixed());
  	      colorPicker.setPopupMenu(new ColorMenu(lineStyle, styleListener, colorPicker));
  	      thicknessPicker = new LineStyleIconLabel(lineStyle, 0, 50, 18);
  	      thicknessPicker.setPopupMenu(new ThicknessMenu(LineStyle.THICKNESS, lineStyle, styleListener, thicknessPicker));
  	      dashPicker = new DashButton(lineStyle, 0, 50, 18);
  	      dashPicker.setPopupMenu(new DashMenu(lineStyle, styleListener, dashPicker));

          // hide style for  second graph
          if (this.kind != MAIN_KIND) {
              // The style pickers are hidden on the second graph, but its color, thickness and
              // dash are still loaded and saved under the "second" prefix.
              colorPicker.setVisible(false);
              thicknessPicker.setVisible(false);
              dashPicker.setVisible(false);
          }

            // The header text key depends on the kind. "sgy radio" on the following rows puts them
            // in one vertical size group so they get equal heights.
            add(new FluentLabel(Messages.getLocalizedString(this.kind == MAIN_KIND ? "lib.maingraphe" : "lib.secondgraphes")).bold(), "span, center, gapbottom 1u");
            if (this.kind == MAIN_KIND) {
                add(equityBox, "center, span, sgy radio");
                add(new JLabel(Messages.getLocalizedString("word.style") + " :"), "span, sgy radio");
                add(colorPicker, "span, right, top, split 3, sgy radio");
                add(thicknessPicker, "top");
                add(dashPicker, "top");
            } else {
                add(new JLabel(Messages.getLocalizedString("word.scale") + " :"), "span, sgy radio");
                add(amountRadio, "span, sgy radio, pad -1r 0 0 0");
                add(cumPercentRadio, "span, pad -2r 0 0 0");
            }
            add(new JLabel(this.kind == MAIN_KIND ? "Equity :" : "Draw Down :" ), "span");
            add(closeToCloseRadio, "gapleft 1u, span");
            add(closePositionRadio, "gapleft 1u, span, pad -1r 0 0 0");

            add(new JLabel(Messages.getLocalizedString("word.annotations") + " :"), "span, gaptop 1u");
            // The price-marker box is laid out only on the second graph. The main graph still
            // loads and saves ".boxOpenClose" through the unseen checkbox.
            if (this.kind != MAIN_KIND) add(priceMarkerBox, "span");
            add(arrowBox, "span");
            add(labelBox, "span");
            add(voidSignalBox, "span");
            add(drawDownBox, "span");
            add(legendBox, "span");



          // Must run last because it sets every control and picker created above.
          loadSettings();
      }

        /**
         * Maps kind 1 to "main" and kind 2 to "second" to build keys such as
         * "strategy.graph.second.arrow". Every boolean falls back to the default given when its
         * key is absent.
         */
        private void loadSettings() {
            String s = "";
            if (this.kind == MAIN_KIND) {
                s = "main";
            } else if (this.kind == SECOND_KIND) {
                s = "second";
            }

            this.equityBox.setSelected(EquityCurvesDialog.this.settings.getBoolean("strategy.graph." + s + ".boxActive", true));

            // The default color differs by kind. It is stored as the int from getRGB, and new
            // Color(int) keeps only the RGB bits, so alpha is set opaque on reload.
            if (this.kind == MAIN_KIND) {
                this.lineStyle.setColorMono(new Color(EquityCurvesDialog.this.settings.getInt("strategy.graph."
                        + s + ".color", new Color(0xff33ff00).getRGB())));
            } else if (this.kind == SECOND_KIND) {
                this.lineStyle.setColorMono(new Color(EquityCurvesDialog.this.settings.getInt("strategy.graph."
                        + s + ".color", new Color(0xff000000).getRGB())));
            }

            // Thickness defaults to 2 and dash style to 0 for both kinds.
            this.lineStyle.setThickness(EquityCurvesDialog.this.settings.getFloat("strategy.graph." + s + ".thick", 2));
            this.lineStyle.setDashStyle(EquityCurvesDialog.this.settings.getInt("strategy.graph." + s + ".dot", 0));


            // Pushes the loaded style into each picker so it redraws from the stored values.
            colorPicker.setStyle(this.lineStyle);
            thicknessPicker.setStyle(this.lineStyle);
            dashPicker.setStyle(this.lineStyle);

            if (this.kind != MAIN_KIND) {
                // Both radios read the same key, so one ends up selected. If the key is false,
                // cumPercent is deselected and amount is selected; if it is absent or true,
                // cumPercent is selected.
                this.cumPercentRadio.setSelected(EquityCurvesDialog.this.settings.getBoolean("strategy.graph." + s + ".echver", true));
                this.amountRadio.setSelected(!EquityCurvesDialog.this.settings.getBoolean("strategy.graph." + s + ".echver", true));
            }
            // ".equpot" true selects Close Position and false selects Close to Close; the default
            // is true.
            this.closePositionRadio.setSelected(EquityCurvesDialog.this.settings.getBoolean("strategy.graph." + s + ".equpot", true));
            this.closeToCloseRadio.setSelected(!EquityCurvesDialog.this.settings.getBoolean("strategy.graph." + s + ".equpot", true));

            this.priceMarkerBox.setSelected(EquityCurvesDialog.this.settings.getBoolean("strategy.graph." + s + ".boxOpenClose", true));
            this.arrowBox.setSelected(EquityCurvesDialog.this.settings.getBoolean("strategy.graph." + s + ".arrow", true));
            this.labelBox.setSelected(EquityCurvesDialog.this.settings.getBoolean("strategy.graph." + s + ".boxLabel", true));
            this.drawDownBox.setSelected(EquityCurvesDialog.this.settings.getBoolean("strategy.graph." + s + ".boxMaxDrawDown", true));
            this.legendBox.setSelected(EquityCurvesDialog.this.settings.getBoolean("strategy.graph." + s + ".boxLegende", true));
            // Unlike the other annotation boxes, void signals default to off.
            this.voidSignalBox.setSelected(EquityCurvesDialog.this.settings.getBoolean("strategy.graph." + s + ".boxVoidSignal", false));
        }

        /**
         * Any kind other than main uses "second". Twelve keys are written regardless of which
         * controls are visible.
         */
        public void saveSettings() {

            String s;
            if (this.kind == MAIN_KIND) {
                s = "main";
            } else {
                s = "second";
            }

            EquityCurvesDialog.this.settings.setProperty("strategy.graph." + s + ".boxActive", this.equityBox.isSelected());
            EquityCurvesDialog.this.settings.setProperty("strategy.graph." + s + ".thick", this.lineStyle.getThickness());
            EquityCurvesDialog.this.settings.setProperty("strategy.graph." + s + ".dot", this.lineStyle.getDashStyle());
            // Stored as an RGB int, which loadSettings reads back with getInt.
            EquityCurvesDialog.this.settings.setProperty("strategy.graph." + s + ".color", this.lineStyle.getColorRGB());
            // For the main graph this is always false, because amountRadio was forced selected in
            // the constructor.
            EquityCurvesDialog.this.settings.setProperty("strategy.graph." + s + ".echver", this.cumPercentRadio.isSelected());
            EquityCurvesDialog.this.settings.setProperty("strategy.graph." + s + ".equpot", this.closePositionRadio.isSelected());
            EquityCurvesDialog.this.settings.setProperty("strategy.graph." + s + ".boxOpenClose", this.priceMarkerBox.isSelected());
            EquityCurvesDialog.this.settings.setProperty("strategy.graph." + s + ".arrow", this.arrowBox.isSelected());
            EquityCurvesDialog.this.settings.setProperty("strategy.graph." + s + ".boxLabel", this.labelBox.isSelected());
            EquityCurvesDialog.this.settings.setProperty("strategy.graph." + s + ".boxVoidSignal", this.voidSignalBox.isSelected());
            EquityCurvesDialog.this.settings.setProperty("strategy.graph." + s + ".boxMaxDrawDown", this.drawDownBox.isSelected());
            EquityCurvesDialog.this.settings.setProperty("strategy.graph." + s + ".boxLegende", this.legendBox.isSelected());
        }

    }

    /**
     * Settings for the equity screen, kept under "strategy.equit.". It listens to its own scale
     * radios so the average option is usable only with the time scale.
     */
    private class EquityTab extends JPanel implements ActionListener {
        private LineStyleIconLabel thicknessPicker;
        private DashButton dashPicker;
        private LineStyle lineStyle = new LineStyle();
        private JCheckBox arrowBox;
        private JCheckBox labelBox;
        private JCheckBox drawDownBox;
        private JCheckBox voidSignalBox;
        private JCheckBox keepResultBox;
        private JRadioButton closePositionRadio;
        private JRadioButton closeToCloseRadio;
        private JRadioButton timeScaleRadio;
        private JRadioButton positScaleRadio;
        private JCheckBox legendBox;
        private JCheckBox averageBox;

        public EquityTab() {
            setLayout(new MigLayout("ins 0 n n n, wrap 2, fillx"));
            setOpaque(false);

            keepResultBox = new JCheckBox(Messages.getLocalizedString("lib.backtest.keep-result"));
            keepResultBox.setOpaque(false);

            thicknessPicker = new LineStyleIconLabel(lineStyle, 0, 50, 18);
            // The menus get no StyleListener, and there is no color picker here. Color is neither
            // loaded nor saved by this tab.
            thicknessPicker.setPopupMenu(new ThicknessMenu(LineStyle.THICKNESS, lineStyle, null, thicknessPicker));
            dashPicker = new DashButton(lineStyle, 0, 50, 18);
            dashPicker.setPopupMenu(new DashMenu(lineStyle, null, dashPicker));

            closePositionRadio = new JRadioButton();
            closePositionRadio.setText("Close Position");
            closePositionRadio.setOpaque(false);
            closeToCloseRadio = new JRadioButton();
            closeToCloseRadio.setText("Close to Close");
            closeToCloseRadio.setOpaque(false);
            ButtonGroup group = new ButtonGroup();
            group.add(closePositionRadio);
            group.add(closeToCloseRadio);

            timeScaleRadio = new JRadioButton();
            timeScaleRadio.setText(Messages.getLocalizedString("lib.timescale"));
            timeScaleRadio.addActionListener(this);
            timeScaleRadio.setOpaque(false);
            positScaleRadio = new JRadioButton();
            positScaleRadio.setText(Messages.getLocalizedString("lib.positscale"));
            positScaleRadio.addActionListener(this);
            positScaleRadio.setOpaque(false);
            ButtonGroup group1 = new ButtonGroup();
            group1.add(timeScaleRadio);
            group1.add(positScaleRadio);

            arrowBox = new JCheckBox(Messages.getLocalizedString("lib.arrowsignals"));
            arrowBox.setOpaque(false);
            labelBox = new JCheckBox(Messages.getLocalizedString("lib.labelsignals"));
            labelBox.setOpaque(false);
            voidSignalBox = new JCheckBox(Messages.getLocalizedString("lib.noexcsignals"));
            voidSignalBox.setOpaque(false);
            drawDownBox = new JCheckBox("Max DrawDown");
            drawDownBox.setOpaque(false);
            legendBox = new JCheckBox(Messages.getLocalizedString("word.legend"));
            legendBox.setOpaque(false);
            averageBox = new JCheckBox(Messages.getLocalizedString("word.average"));
            averageBox.setOpaque(false);


            add(keepResultBox, "center, span");
            add(new JLabel(Messages.getLocalizedString("word.style") + " :"), "span");
            add(thicknessPicker, "gapleft 1u, split 2, span");
            add(dashPicker);
            // With "wrap 2", the cells from here pair up: the Equity and Scale labels share a row,
            // and then each equity radio sits beside a scale radio.
            add(new JLabel("Equity :"), "gaptop 1u");
            add(new JLabel(Messages.getLocalizedString("word.scale") + " :"));
            add(closeToCloseRadio, "gapleft 1u");
            add(timeScaleRadio, "gapleft 1u");
            add(closePositionRadio, "gapleft 1u, pad -1r 0 0 0");
            add(positScaleRadio, "gapleft 1u, pad -1r 0 0 0");
            add(new JLabel(Messages.getLocalizedString("word.annotations") + " :"), "span, gaptop 1u");
            add(arrowBox, "span");
            add(labelBox, "span");
            add(voidSignalBox, "span");
            add(drawDownBox, "span");
            add(legendBox, "span");
            add(averageBox, "span");

            loadSettings();
        }

        private void loadSettings() {
            // Keep-result uses its own key, separate from the Results tab's. Thickness and dash
            // default to 1 here, unlike the GraphPanel defaults of 2 and 0.
            this.keepResultBox.setSelected(EquityCurvesDialog.this.settings.getBoolean("strategy.equit.save", false));
            this.lineStyle.setThickness(EquityCurvesDialog.this.settings.getFloat("strategy.equit.thick", 1));
            this.lineStyle.setDashStyle(EquityCurvesDialog.this.settings.getInt("strategy.equit.dot",1));


            thicknessPicker.setStyle(this.lineStyle);
            dashPicker.setStyle(this.lineStyle);

            this.closePositionRadio.setSelected(EquityCurvesDialog.this.settings.getBoolean("strategy.equit.equpot", true));
            this.closeToCloseRadio.setSelected(!EquityCurvesDialog.this.settings.getBoolean("strategy.equit.equpot", true));

            // ".echhoriz" true selects the position scale; when absent or false, the time scale is
            // selected.
            this.timeScaleRadio.setSelected(!EquityCurvesDialog.this.settings.getBoolean("strategy.equit.echhoriz", false));
            this.positScaleRadio.setSelected(EquityCurvesDialog.this.settings.getBoolean("strategy.equit.echhoriz", false));

            this.arrowBox.setSelected(EquityCurvesDialog.this.settings.getBoolean("strategy.equit.arrow", true));
            this.labelBox.setSelected(EquityCurvesDialog.this.settings.getBoolean("strategy.equit.boxLabel", false));
            this.drawDownBox.setSelected(EquityCurvesDialog.this.settings.getBoolean("strategy.equit.boxMaxDrawDown", false));
            this.voidSignalBox.setSelected(EquityCurvesDialog.this.settings.getBoolean("strategy.equit.boxVoidSignal", false));
            this.legendBox.setSelected(EquityCurvesDialog.this.settings.getBoolean("strategy.equit.boxLegende", true));

            // The average setting is honored only on the time scale. Example: with ".echhoriz"
            // true, positScale is selected, so average is forced off and disabled, and the next
            // save writes ".average" false.
            if (this.timeScaleRadio.isSelected()) {
                this.averageBox.setSelected(EquityCurvesDialog.this.settings.getBoolean("strategy.equit.average", true));
            } else this.averageBox.setSelected(false);
            this.averageBox.setEnabled(this.timeScaleRadio.isSelected());

        }

        /**
         * Writes eleven keys. ".echhoriz" is saved as whether the position scale is selected.
         */
        public void saveSettings() {
            EquityCurvesDialog.this.settings.setProperty("strategy.equit.save", keepResultBox.isSelected());
            EquityCurvesDialog.this.settings.setProperty("strategy.equit.thick", this.lineStyle.getThickness());
            EquityCurvesDialog.this.settings.setProperty("strategy.equit.dot", this.lineStyle.getDashStyle());
            EquityCurvesDialog.this.settings.setProperty("strategy.equit.equpot", this.closePositionRadio.isSelected());
            EquityCurvesDialog.this.settings.setProperty("strategy.equit.echhoriz", this.positScaleRadio.isSelected());
            EquityCurvesDialog.this.settings.setProperty("strategy.equit.arrow", this.arrowBox.isSelected());
            EquityCurvesDialog.this.settings.setProperty("strategy.equit.boxLabel", this.labelBox.isSelected());
            EquityCurvesDialog.this.settings.setProperty("strategy.equit.boxVoidSignal", this.voidSignalBox.isSelected());
            EquityCurvesDialog.this.settings.setProperty("strategy.equit.boxMaxDrawDown", this.drawDownBox.isSelected());
            EquityCurvesDialog.this.settings.setProperty("strategy.equit.boxLegende", this.legendBox.isSelected());
            EquityCurvesDialog.this.settings.setProperty("strategy.equit.average", this.averageBox.isSelected());
        }

        /**
         * Registered only on the two scale radios. Choosing time scale re-enables average without
         * checking it, while position scale disables and clears it, so switching back leaves it
         * unchecked.
         */
        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == this.timeScaleRadio) {
                this.averageBox.setEnabled(true);
            } else if (e.getSource() == this.positScaleRadio) {
                this.averageBox.setEnabled(false);
                this.averageBox.setSelected(false);
            }
        }


    }
}
