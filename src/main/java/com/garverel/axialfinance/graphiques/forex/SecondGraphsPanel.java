/*
 * Builds a non-modal dialog with a single tab for choosing indicators for a chart panel. The
 * constructor assembles the dialog, its close button and a help action reachable through F1.
 * refreshIndicators builds a fresh catalogue of indicator instances and passes it, together with
 * the chart's currently active indicators, to the tab's ChartControlPanel. That panel receives its
 * indicators only through refreshIndicators; the constructor never calls initialize.
 */
package com.garverel.axialfinance.graphiques.forex;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.graphiques.chart.BaseChartPanel;
import com.garverel.axialfinance.graphiques.chart.IndicatorDialog;
import com.garverel.axialfinance.graphiques.indicators.AccumulationIndicator;
import com.garverel.axialfinance.graphiques.indicators.AccumulativeSwingIndex;
import com.garverel.axialfinance.graphiques.indicators.AccumulativeSwingIndex2;
import com.garverel.axialfinance.graphiques.indicators.AroonIndicator;
import com.garverel.axialfinance.graphiques.indicators.AverageDirectionalIndex;
import com.garverel.axialfinance.graphiques.indicators.AverageTrueRange;
import com.garverel.axialfinance.graphiques.indicators.BodyRangeAverage;
import com.garverel.axialfinance.graphiques.indicators.BollingerBandWidth;
import com.garverel.axialfinance.graphiques.indicators.BollingerPercentB;
import com.garverel.axialfinance.graphiques.indicators.CciIndicator;
import com.garverel.axialfinance.graphiques.indicators.ChaikinVolatilityIndicator;
import com.garverel.axialfinance.graphiques.indicators.ChannelIndicator;
import com.garverel.axialfinance.graphiques.indicators.CsiIndicator;
import com.garverel.axialfinance.graphiques.indicators.DeviationIndicator;
import com.garverel.axialfinance.graphiques.indicators.DetrendedPriceOscillator;
import com.garverel.axialfinance.graphiques.indicators.DirectionalIndicator;
import com.garverel.axialfinance.graphiques.indicators.DirectionalMovementIndicator;
import com.garverel.axialfinance.graphiques.indicators.Indicator;
import com.garverel.axialfinance.graphiques.indicators.MacdHistogramIndicator;
import com.garverel.axialfinance.graphiques.indicators.MacdIndicator;
import com.garverel.axialfinance.graphiques.indicators.MassIndex;
import com.garverel.axialfinance.graphiques.indicators.Momentum;
import com.garverel.axialfinance.graphiques.indicators.PoscIndicator;
import com.garverel.axialfinance.graphiques.indicators.PriceAverageRatio;
import com.garverel.axialfinance.graphiques.indicators.PriceMinusAverage;
import com.garverel.axialfinance.graphiques.indicators.RandomWalkIndex;
import com.garverel.axialfinance.graphiques.indicators.RangeRatioIndicator;
import com.garverel.axialfinance.graphiques.indicators.RangeVolatilityIndicator;
import com.garverel.axialfinance.graphiques.indicators.RateOfChangeGraph;
import com.garverel.axialfinance.graphiques.indicators.RelativeMomentumIndex;
import com.garverel.axialfinance.graphiques.indicators.RelativeStrengthIndex;
import com.garverel.axialfinance.graphiques.indicators.RsiIndicator;
import com.garverel.axialfinance.graphiques.indicators.RsiIndicator2;
import com.garverel.axialfinance.graphiques.indicators.RsiMovingAverages;
import com.garverel.axialfinance.graphiques.indicators.StandardDeviation;
import com.garverel.axialfinance.graphiques.indicators.StochasticOscillator;
import com.garverel.axialfinance.graphiques.indicators.SlopeIndicator2;
import com.garverel.axialfinance.graphiques.indicators.SwingIndicator;
import com.garverel.axialfinance.graphiques.indicators.TripleEmaOscillator;
import com.garverel.axialfinance.graphiques.indicators.TrixIndicator;
import com.garverel.axialfinance.graphiques.indicators.TrueStrengthIndex;
import com.garverel.axialfinance.graphiques.indicators.TsiIndicator;
import com.garverel.axialfinance.graphiques.indicators.UltimateOscillatorIndicator;
import com.garverel.axialfinance.graphiques.indicators.VhfIndicator;
import com.garverel.axialfinance.help.ManualFrame;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.ActionListenerAction;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;

public class SecondGraphsPanel extends IndicatorDialog
{

    public SecondGraphsPanel(Component parent, BaseChartPanel graphesContext)
    {
        // parent, graphContext, dialog, secondPanel and tabs are fields of the IndicatorDialog
        // base that this constructor fills in.
        this.parent = parent;
        this.graphContext = graphesContext;
        this.dialog = DialogFrame.createDialog(
            Messages.getLocalizedString("word.indics"),
            parent);
        // Non-modal, so the chart stays usable while the dialog is open.
        dialog.setModal(false);
        secondPanel = new ChartControlPanel();
        tabs = new JTabbedPane();
        tabs.addTab(Messages.getLocalizedString("lib.secondgraphes"), secondPanel);
        // One action serves both the help button and the F1 key, and it opens a new ManualFrame on
        // every use.
        ActionListenerAction actionHelp = new ActionListenerAction((ActionEvent e) ->
        {
            new ManualFrame().setVisible(true);
        });

        JButton helpButton = Buttons.createButton(Messages.getLocalizedString("word.help"));
        helpButton.addActionListener(actionHelp);
        // F1 is bound on the root pane for any focused descendant, so it works whichever control
        // has focus.
        dialog.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(
            KeyStroke.getKeyStroke("F1"),
            "helpAction");
        dialog.getRootPane().getActionMap().put("helpAction", actionHelp);

        JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
        closeButton.addActionListener(new CloseWindowAction(dialog));
        dialog.addCentre(tabs);
        // The help button goes into the bottom bar only when the locale language code is "fr".
        // Other locales get only the close button, yet F1 still opens the manual, because its
        // binding is registered in every case.
        if (ContexteBourse.getLocale().getLanguage().equals("fr"))
            dialog.addBas(closeButton, helpButton);
        else
            dialog.addBas(closeButton);
    }

    @Override
    public void refreshIndicators()
    {
        // Each refresh builds new indicator objects, so these instances carry no state from an
        // earlier refresh. The active list comes from the chart's indicator settings and is passed
        // alongside the catalogue.
        List<Indicator> creerGroupeDons = createIndicators();
        List<Indicator> activeIndicators = graphContext.getSettings().getIndicatorSettings().getIndicators();
        secondPanel.initialize(graphContext, creerGroupeDons, activeIndicators);
    }

    private List<Indicator> createIndicators()
    {
        // One instance of each of 43 distinct indicator classes is added, and the control panel
        // receives them in this order.
        List<Indicator> indicators = new ArrayList<Indicator>();

        indicators.add(new BollingerPercentB());
        indicators.add(new BollingerBandWidth());
        indicators.add(new SlopeIndicator2());
        indicators.add(new DeviationIndicator());
        indicators.add(new MacdIndicator());
        indicators.add(new TripleEmaOscillator());
        indicators.add(new DirectionalMovementIndicator());
        indicators.add(new DirectionalIndicator());
        indicators.add(new CciIndicator());
        indicators.add(new PriceMinusAverage());
        indicators.add(new TrixIndicator());
        indicators.add(new SwingIndicator());
        indicators.add(new AccumulativeSwingIndex());
        indicators.add(new RandomWalkIndex());
        indicators.add(new AroonIndicator());
        indicators.add(new PoscIndicator());
        indicators.add(new DetrendedPriceOscillator());
        indicators.add(new Momentum());
        indicators.add(new RsiIndicator2());
        indicators.add(new RsiIndicator());
        indicators.add(new RateOfChangeGraph());
        indicators.add(new StochasticOscillator());
        indicators.add(new ChannelIndicator());
        indicators.add(new AccumulativeSwingIndex2());
        indicators.add(new VhfIndicator());
        indicators.add(new UltimateOscillatorIndicator());
        indicators.add(new CsiIndicator());
        indicators.add(new AverageTrueRange());
        indicators.add(new PriceAverageRatio());
        indicators.add(new RangeRatioIndicator());
        indicators.add(new ChaikinVolatilityIndicator());
        indicators.add(new StandardDeviation());
        indicators.add(new RelativeStrengthIndex());
        indicators.add(new AccumulationIndicator());
        indicators.add(new MassIndex());
        indicators.add(new RelativeMomentumIndex());
        indicators.add(new AverageDirectionalIndex());
        indicators.add(new RangeVolatilityIndicator());
        indicators.add(new BodyRangeAverage());
        indicators.add(new MacdHistogramIndicator());
        indicators.add(new RsiMovingAverages());
        indicators.add(new TrueStrengthIndex());
        indicators.add(new TsiIndicator());
        return indicators;
    }
}
