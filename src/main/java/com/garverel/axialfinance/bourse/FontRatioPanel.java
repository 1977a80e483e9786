/*
 * A Swing panel whose six-step slider chooses a font scaling ratio, either globally or for one
 * chart. With no target, moving the slider stores "font.ratio" in the preferences and broadcasts
 * the ratio through FontSizeNotifier. With a BaseChartPanel target, the ratio goes to the target's
 * setProgressAnimated, and the defaults button puts the chart back to the stored global ratio.
 * selectRatio moves the slider to a ratio and attaches this panel as change listener, so refresh
 * and setTarget detach it first. currentStep filters out events that do not change the step.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.graphiques.chart.BaseChartPanel;
import com.garverel.commun.i18n.Messages;

import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

public class FontRatioPanel extends JPanel implements ChangeListener {

    private JLabel statusLabel;
    private JButton defaultsButton;
    private JSlider ratioSlider;
    /**
     * Last slider step (1 to 6) acted on. stateChanged ignores events equal to it, such as the one
     * caused by setValue in selectRatio.
     */
    private int currentStep;
    private Configuration configuration;
    private ProgressListener target;

    /**
     * Slider step n (1-based) maps to ratios[n-1]: step 3 gives 1.4f, labelled "140%".
     */
    public static float[] ratios = new float[]{
            1f, 1.2f, 1.4f, 1.6f, 1.8f, 2f
    };

    public FontRatioPanel() {
        super();
        this.configuration = PreferencesStore.getInstance().getDataConfiguration();

        this.setLayout(new MigLayout("wrap 3, ins 0", "1u[]1u", "1u[]1u[]1u"));
        this.setOpaque(false);

        this.statusLabel = new JLabel();
        this.defaultsButton = Buttons.createButton(Messages.getLocalizedString("lib.defaultcolors2"));

        this.defaultsButton.addActionListener(e -> onDefaultsClicked());

        Hashtable labels = new Hashtable();

        for (int i = 0; i < ratios.length; i++) {
            int label = (int) (100 * ratios[i]);
            // Labels are keyed from 1 to match the slider range 1..ratios.length.
            labels.put(i + 1, new JLabel(label + "%"));
        }

        this.ratioSlider = new JSlider();
        this.ratioSlider.setOpaque(false);
        this.ratioSlider.setPaintLabels(true);
        this.ratioSlider.setMinimum(1);
        this.ratioSlider.setMaximum(ratios.length);
        this.ratioSlider.setMajorTickSpacing(1);
        this.ratioSlider.setLabelTable(labels);
        this.ratioSlider.setFont(FontFactory.getLabelFont());
        this.ratioSlider.setPaintTicks(true);

        this.add(this.statusLabel, "span 3, center");
        this.add(this.ratioSlider, "span 3, width :300:");
        this.add(this.defaultsButton, "span 3, right");
    }

    public void selectRatio(float ratio) {
        updateStatus();

        // Exact float comparison against the same literals as ratios. Any other value falls back
        // to step 1 (100%).
        int step = 1;
        if (ratio == 1.2f) {
            step = 2;
        } else if (ratio == 1.4f) {
            step = 3;
        } else if (ratio == 1.6f) {
            step = 4;
        } else if (ratio == 1.8f) {
            step = 5;
        } else if (ratio == 2f) {
            step = 6;
        }

        currentStep = step;
        this.ratioSlider.setValue(step);
        // The listener is attached only here, so slider moves are ignored until the first
        // selectRatio call.
        this.ratioSlider.addChangeListener(this);
    }

    public void refresh() {
        if (this.target instanceof BaseChartPanel) {
            this.ratioSlider.removeChangeListener(this);
            // Only a BaseChartPanel target resyncs the slider; any other target leaves it
            // unchanged.
            selectRatio(((BaseChartPanel) target).getSettings().getFontRatio());
        }
    }

    public void setTarget(ProgressListener progressListener) {
        this.target = progressListener;

        if (this.target instanceof BaseChartPanel) {
            this.ratioSlider.removeChangeListener(this);
            selectRatio(((BaseChartPanel) this.target).getSettings().getFontRatio());
        }

        updateStatus();
    }

    @Override
    public void stateChanged(ChangeEvent changeEvent) {
        int step = this.ratioSlider.getValue();

        if (this.currentStep == step) {
            return;
        }

        if (this.target == null) {
            // The step is 1-based, hence the -1. The broadcast is deferred with invokeLater so
            // listeners run after this change event is handled.
            this.configuration.setProperty("font.ratio", ratios[this.ratioSlider.getValue() - 1]);
            SwingUtilities.invokeLater(() -> FontSizeNotifier.getInstance().fireFontSizeChanged(ratios[this.ratioSlider.getValue() - 1]));
        } else if (this.target instanceof BaseChartPanel) {
            // With any other non-null target nothing is applied, though currentStep still
            // advances.
            this.target.setProgressAnimated(ratios[this.ratioSlider.getValue() - 1], true);
            updateStatus();
        }

        this.currentStep = step;
    }

    private void onDefaultsClicked() {
        if (this.target instanceof BaseChartPanel) {
            updateStatus();
            // The chart is reset without animation to the global "font.ratio" (1f if unset), then
            // the slider follows it.
            this.target.setProgressAnimated(this.configuration.getFloat("font.ratio", 1f), false);
            selectRatio(this.configuration.getFloat("font.ratio", 1f));
        }
    }

    private void updateStatus() {
        // With no target the label reads general and the defaults button is hidden. For a chart
        // target the button is shown and enabled only when the chart has its own font-size
        // setting. Other targets leave both unchanged.
        if (this.target == null) {
            this.statusLabel.setText(Messages.getLocalizedString("lib.pref.general"));
            this.defaultsButton.setVisible(false);
        } else if (this.target instanceof BaseChartPanel) {
            if (((BaseChartPanel) this.target).getSettings().hasFontSizeSetting()) {
                this.statusLabel.setText(Messages.getLocalizedString("word.select") + " : " + Messages.getLocalizedString("lib.pref.local"));
                this.defaultsButton.setEnabled(true);
            } else {
                this.statusLabel.setText(Messages.getLocalizedString("word.select") + " : " + Messages.getLocalizedString("lib.pref.general"));
                this.defaultsButton.setEnabled(false);
            }

            this.defaultsButton.setVisible(true);
        }

    }

}
