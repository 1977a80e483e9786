/*
 * Builds and refreshes the Swing side panel that edits a chart indicator's parameters. showGraph
 * walks the indicator's Parameter array and, by parameter type, puts a label and an editor into a
 * two-column MigLayout grid. The editor comes from createEditor or one of the create*Combo
 * factories. A style panel follows, and for some panes a volume footer or a south toolbar.
 * Custom-bar charts (PETF, KAGI, RENKO, LINEBREAK) get dedicated layouts instead. Editors write
 * into the indicator's shared Parametres object and then call fireUpdate, which sends an
 * ActionEvent to the single listener set through setActionListener.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.MovingAverageType;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.PivotType;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.commons.PriceUnit;
import com.garverel.axialfinance.commons.StockTickCache;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.ExchangeComboBox;
import com.garverel.axialfinance.commons.display.ExchangeComboBox2;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.MarketComboBox;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.StockComboBox;
import com.garverel.axialfinance.graphiques.icons.StylePanel;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.axialfinance.graphiques.indicators.MarketBreadthLoader;
import com.garverel.axialfinance.graphiques.indicators.RenkoIndicator;
import com.garverel.axialfinance.persistence.IndexRepository;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.listeners.ActionFocusListener;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.NumberFormatter;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;

/**
 * Editors read the stock, periodicity, scale time zone and ticks from chartContext, and StylePanel
 * instances capture actionListener when they are built. So setChartContext and setActionListener
 * must both be called before showGraph for those editors to work and to notify.
 */
public class GraphParametersPanel extends JPanel {

    /**
     * Source of the stock, periodicity, time zone and first tick used by unit names, duration
     * editors and the time picker. Several of those paths dereference it without a null check.
     */
    protected ChartPanel chartContext;
    protected JPanel contentPanel;
    protected JPanel paramsPanel;
    /**
     * Created once in the constructor, but only attached to the south side while a pane-1
     * indicator is shown; showGraph detaches it otherwise.
     */
    protected StyleSettingsPanel toolbar;
    /**
     * Attached below the parameters only for volume-using indicators on pane 0; it gets the chart
     * model in setChartContext and the listener in setActionListener.
     */
    private LinkedIndicatorPanel footerPanel;
    /**
     * The indicator last passed to showGraph. fireUpdate reads its code to choose the event
     * command, and showGraphState redraws it for basic charts.
     */
    protected IndicatorWrapper currentGraph;
    /**
     * One label shared by the unit radio buttons and the box-size or reversal rows: the radio
     * buttons set its text to "%"-style or currency text. Adding it to a new panel moves it out of
     * the old one, as Swing allows one parent per component.
     */
    protected JLabel unitLabel = new JLabel();
    /**
     * Receiver of every update event from this panel and its inner editors; null means edits are
     * stored but nothing is notified.
     */
    protected ActionListener actionListener;
    /**
     * Default-locale format used by NumberField both to display values and after each commit, so
     * the text always shows the stored number.
     */
    private NumberFormat numberFormat = NumberFormat.getInstance();
    protected Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Only contentPanel is placed now, in the centre. The toolbar and footer are built here but
     * added later by showGraph, which decides per indicator whether they appear.
     */
    public GraphParametersPanel() {
        setOpaque(false);
        contentPanel = new JPanel();
        contentPanel.setOpaque(false);
        // Rows are parameters, then style panel, then footer, with gaps 10 and 5; showGraph relies
        // on this order when it inserts a placeholder for empty parameter lists.
        contentPanel.setLayout(new MigLayout("wrap 1, ins 0", "[left]",
                "[]10[]5[]5"));
        toolbar = new StyleSettingsPanel();
        footerPanel = new LinkedIndicatorPanel();
        this.setLayout(new BorderLayout());
        this.add(contentPanel, BorderLayout.CENTER);
    }

    /**
     * Also hands the chart to the footer panel. Call this before showGraph, since editors built
     * there read the context immediately.
     */
    public void setChartContext(ChartPanel context) {
        this.chartContext = context;
        footerPanel.setModel(context);
    }

    /**
     * Rebuilds the whole panel for one indicator. Standard indicators get a grid driven by
     * parameter type; custom-bar indicators are dispatched by code to their dedicated layout.
     * currentGraph is set first, so fireUpdate sees the new indicator even if parameter loading
     * fails.
     */
    public void showGraph(IndicatorWrapper graph) {
        currentGraph = graph;
        Parameter[] parameters;
        // If reading the parameters throws, the method returns and leaves the previously shown
        // widgets in place.
        try {
            parameters = graph.getParameters();
        } catch (Exception ex) {
            return;
        }

        // Indicators that draw their own bars (PETF, KAGI, RENKO, LINEBREAK) skip the generic grid
        // and go to the switch at the end.
        if (!graph.usesCustomBars()) {
            contentPanel.removeAll();
            // A fresh grid is built on every call, so editors are never reused between indicators
            // and old listeners go away with the old panel.
            paramsPanel = new JPanel();
            paramsPanel.setLayout(new MigLayout("wrap 2, ins 0", "5[]5[]",
                    "5[]2[]2[]2[]2[]2[]2[]"));
            paramsPanel.setOpaque(false);

            for (final Parameter parameter : parameters) {
                switch (parameter.getType()) {
                    case INT:
                        // Integer parameters of the SYD indicator get neither a label nor an
                        // editor.
                        if (!"SYD".equals(graph.getCode())) {
                            paramsPanel.add(new JLabel(Parametres
                                    .getLibelle(parameter.getKey())), "width :60:100");
                            // For TBI and DMM, integers whose key does not start with "period" are
                            // price amounts. They share their cell with a unit label from
                            // getUnitName, such as "points" for a future.
                            if (isTbiOrDmm(graph.getCode())
                                    && !parameter.getKey().startsWith("period")) {
                                paramsPanel.add(
                                        createEditor(parameter, graph.getParamValues()),
                                        "width 50:60:100, split 2");
                                paramsPanel.add(new JLabel(" " + getUnitName()));
                            } else {
                                paramsPanel.add(
                                        createEditor(parameter, graph.getParamValues()),
                                        "width 50:60:100");
                            }
                        }
                        break;
                    case DOUBLE:
                        paramsPanel.add(
                                new JLabel(Parametres.getLibelle(parameter.getKey())),
                                "width :60:100");
                        // Same unit suffix rule for doubles, except that keys starting with
                        // "seuil" stay unit-less.
                        if (isTbiOrDmm(graph.getCode())
                                && !parameter.getKey().startsWith("seuil")) {
                            paramsPanel.add(
                                    createEditor(parameter, graph.getParamValues()),
                                    "width 50:60:100, split 2");
                            paramsPanel.add(new JLabel(" " + getUnitName()));
                        } else {
                            paramsPanel.add(
                                    createEditor(parameter, graph.getParamValues()),
                                    "width 50:60:100");
                        }
                        break;

                    // Date and unit editors are composite panels, so they get no width constraint.
                    case DATE:
                    case UNITE:
                        paramsPanel.add(
                                new JLabel(Parametres.getLibelle(parameter.getKey())),
                                "width :60:100");
                        paramsPanel.add(
                                createEditor(parameter, graph.getParamValues()));
                        break;

                    // Stock and market editors contain their own labels, so they span both columns
                    // with no separate label.
                    case MARKET:
                    case STOCK:
                        paramsPanel.add(
                                createEditor(parameter, graph.getParamValues()),
                                "span 2");
                        break;

                    case COMBO:
                        paramsPanel.add(
                                new JLabel(Parametres.getLibelle(parameter.getKey())),
                                "width :60:100");
                        paramsPanel.add(
                                createEditor(parameter, graph.getParamValues()),
                                "width :100:");
                        break;

                    case PIVOT:
                    case PIVOT_TF:
                        paramsPanel.add(
                                new JLabel(Parametres.getLibelle(parameter.getKey())),
                                "width :60:100");
                        paramsPanel.add(
                                createEditor(parameter, graph.getParamValues()),
                                "width :100:");
                        break;

                    case PIVOT_NBTF:
                        paramsPanel.add(
                                new JLabel(Parametres.getLibelle(parameter.getKey())),
                                "width :60:100");
                        paramsPanel.add(
                                createEditor(parameter, graph.getParamValues()),
                                "width 50:60:100");
                        break;

                    case MOVAVER:
                        paramsPanel.add(
                                new JLabel(Parametres.getLibelle(parameter.getKey())),
                                "width :60:100");
                        paramsPanel.add(
                                createEditor(parameter, graph.getParamValues()),
                                "width :100:");
                        break;

                    case PRIX:
                        paramsPanel.add(
                                new JLabel(Parametres.getLibelle(parameter.getKey())),
                                "width :60:100");
                        paramsPanel.add(
                                createEditor(parameter, graph.getParamValues()),
                                "width :90:");
                        break;

                    // SYNTH and TREND delegate to overridable hooks that return an empty panel
                    // here.
                    case SYNTH:
                        JComponent extra = createExtraPanel(graph);
                        paramsPanel.add(extra, "span 2");
                        break;

                    case TREND:
                        paramsPanel.add(createTrendPanel(graph), "span 2");
                        break;
                }
            }

            // The style panel captures the listener as it is now; a later setActionListener call
            // does not reach it.
            StylePanel stylePanel = new StylePanel(graph, actionListener);
            // With no parameters, a zero-height placeholder fills the first row, so the style
            // panel still lands in the second row of the content layout.
            if (parameters.length > 0) {
                contentPanel.add(paramsPanel);
            } else {
                contentPanel.add(new JLabel(), "height 0:0:0");
            }
            // OSR and BTD indicators show no style panel.
            if ("OSR".equals(graph.getCode()) || "BTD".equals(graph.getCode())) {
                //pas de panneau de style
            } else {
                contentPanel.add(stylePanel);
            }
            // Pane index comes from the indicator's chart: 0 shows the volume footer when the
            // indicator uses volume, and 1 shows the style toolbar at the south edge.
            if (graph.getChart().getPaneIndex() == 0 && graph.usesVolume()) {
                footerPanel.setIndicator(graph);
                contentPanel.add(footerPanel, "growx");
            }
            if (graph.getChart().getPaneIndex() == 1) {
                //ajouter la barre des styles au sud
                this.add(toolbar, BorderLayout.SOUTH);
                toolbar.refresh(graph);
            } else {
                // The toolbar is removed whenever the indicator is not on pane 1, so a previous
                // pane-1 toolbar does not linger.
                if (null != toolbar) {
                    this.remove(toolbar);
                }
            }
            // Both calls are needed because components were removed and added: revalidate redoes
            // the MigLayout, repaint clears leftovers of the old grid.
            repaint();
            revalidate();
        } else {
            // Codes other than these four fall to default and leave the panel unchanged.
            switch (graph.getCode()) {
                case "PETF":
                    showPetfParams(graph);
                    break;
                case "KAGI":
                    showKagiParams(graph);
                    break;
                case "RENKO":
                    showRenkoParams(graph);
                    break;
                case "LINEBREAK":
                    showLinebreakParams(graph);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Codes whose amount-like parameters get a unit suffix in showGraph.
     */
    private boolean isTbiOrDmm(String code) {
        return "TBI".equals(code) || "DMM".equals(code);
    }

    /**
     * Picks the suffix in order: futures give "points", forex gives "pips", else the stock's
     * currency if it is not blank. A stock with none of these gives an empty string, so the label
     * shows only a space.
     */
    private String getUnitName() {
        String unit = "";
        if (chartContext.getStock().isType(SegmentType.FUT)) {
            unit = "points";
        } else if (chartContext.getStock().isType(SegmentType.FRX)) {
            unit = "pips";
        } else if (StringUtils.isNotBlank(chartContext.getStock().getDevise())) {
            unit = chartContext.getStock().getDevise();
        }
        return unit;
    }

    /**
     * Maps a parameter type to its editor widget. Each editor writes into values under
     * parameter.getKey() and then fires an update. Types with no case here, and stock panels that
     * fail to build, end at the warning below with an empty label.
     */
    protected JComponent createEditor(Parameter parameter, Parametres values) {
        switch (parameter.getType()) {
            case COMBO:
                return createStringCombo(parameter, parameter.getChoices(), values);
            case INT:
                if (parameter.isVisible()) {
                    // The stored value is clamped up to the parameter minimum only. For example, a
                    // stored 0 with minimum 2 opens the spinner at 2, but the stored value stays 0
                    // until the user changes it.
                    int value = (int) Math.max(values.getInt(parameter.getKey()), parameter.getMinimum());
                    SpinnerNumberModel model = new SpinnerNumberModel(value, (int) parameter.getMinimum(),
                            (int) parameter.getMaximum(), parameter.getStep());
                    return new NumberSpinner(parameter, model, values);
                }
                // Hidden integer parameters get a plain text field instead of a spinner; false
                // makes it store a truncated int.
                return new NumberField(parameter, values, false);
            case DOUBLE:
                if (parameter.isVisible()) {
                    double value = Math.max(values.getDouble(parameter.getKey()),
                            parameter.getMinimum());
                    SpinnerNumberModel model = new SpinnerNumberModel(value, parameter.getMinimum(),
                            parameter.getMaximum(), parameter.getStep());
                    return new NumberSpinner(parameter, model, values);
                }
                // Hidden double parameters use the same text field in decimal mode.
                return new NumberField(parameter, values, true);
            case UNITE:
                return new UnitPanel(parameter, values);
            case PIVOT:
                return createPivotCombo(parameter, PivotType.values(), values);
            case STOCK:
                // A failure while building the stock panel is logged, and break leaves the switch
                // so the unsupported-type warning and empty label below apply.
                try {
                    return new StockPanel(parameter, values);
                } catch (Exception ex) {
                    logger.log(Level.WARNING, ex.getMessage(), ex);
                    break;
                }
            case MARKET:
                return new IndexPanel(parameter, values);
            case PIVOT_TF:
                // The options array and the lookup function both come from PivotType, so the
                // stored int can be turned back into a periodicity for the initial selection.
                return createPeriodicityCombo(parameter, PivotType.periodicities, values, PivotType::periodicityAt);
            case PRIX:
                return createPriceCombo(parameter, PriceField.values(), values);
            case MOVAVER:
                return createMovingAverageCombo(parameter, MovingAverageType.displayOrder, values);
            case DATE:
                return new DurationPanel(parameter, values);
        }
        // Reached for every type with no case above, including COMBO-like types such as SYNTH or
        // PIVOT_NBTF passed here, and for a failed STOCK panel.
        logger.warning("Le type du paramètre '" + parameter.getKey() + "' n'est pas supporté : " + parameter.getType());
        return new JLabel();
    }

    /**
     * For basic charts, rebuilds the grid for the indicator already held. For the four custom
     * chart types, clears the content and the toolbar and shows the layout for the indicator the
     * view model holds for that type.
     */
    public void showGraphState(ChartMain viewModel) {
        if (viewModel.getChartType() == ChartType.BASIC) {
            showGraph(currentGraph);
        } else {
            clearPanels();
            if (viewModel.getChartType() == ChartType.PETF) {
                showPetfParams(viewModel.getPetfIndicator());
            } else if (viewModel.getChartType() == ChartType.RENKO) {
                showRenkoParams(viewModel.getRenkoIndicator());
            } else if (viewModel.getChartType() == ChartType.KAGI) {
                showKagiParams(viewModel.getKagiIndicator());
            } else if (viewModel.getChartType() == ChartType.LINEBREAK) {
                showLinebreakParams(viewModel.getLineBreakIndicator());
            }
        }
    }

    /**
     * Stores the listener for fireUpdate and new style panels and forwards it to the toolbar and
     * footer. Style panels already built keep the listener they were given.
     */
    public void setActionListener(ActionListener listener) {
        this.actionListener = listener;
        toolbar.setChangeListener(listener);
        footerPanel.setActionListener(listener);

    }

    /**
     * Sends "updateGraph" when no indicator is shown or the indicator is EPC, and "updateparam"
     * otherwise. Without a listener, edits stay in Parametres and no event is sent.
     */
    protected void fireUpdate() {
        if (actionListener != null) {
            if (currentGraph == null || "EPC".equals(currentGraph.getCode())) {
                actionListener.actionPerformed(new ActionEvent(this, 0, "updateGraph"));
            } else {
                if ("BTD".equals(currentGraph.getCode())) {
                    // For BTD, the prepareBtd hook runs before listeners are told, so a subclass
                    // can adjust state first.
                    prepareBtd();
                }
                actionListener.actionPerformed(new ActionEvent(this, 0, "updateparam"));
            }
        }
    }

    /**
     * Empty here; subclasses may override it to prepare BTD-specific state before an update event.
     */
    protected void prepareBtd() {

    }

    /**
     * Point-and-figure layout: each parameter gets its label. Editors are chosen by matching the
     * key against localized strings or the literal "Unités". Keys that match none of the branches
     * get a label with no editor.
     */
    private void showPetfParams(IndicatorWrapper indicator) {
        Parameter[] parameters = indicator.getParameters();
        contentPanel.removeAll();
        paramsPanel = new JPanel();
        paramsPanel.setLayout(new MigLayout("wrap 2, ins 0", "5[]5[]", "5[]2[]2[]2[]"));
        paramsPanel.setOpaque(false);
        for (Parameter parameter : parameters) {
            paramsPanel.add(new JLabel(Parametres.getLibelle(parameter.getKey())));
            // Parameter keys here are compared with localized message strings, so the match
            // depends on the same locale having produced the keys.
            if (Messages.getLocalizedString("lib.reversamount").equals(parameter.getKey())) {
                paramsPanel.add(createEditor(parameter, indicator.getParamValues()), "split 2, width ::60");
                paramsPanel.add(new JLabel(" " + Messages.getLocalizedString("word.boxes")), "gapleft 10");
            } else if ("Unités".equals(parameter.getKey())) {
                paramsPanel.add(new UnitPanel(parameter, indicator.getParamValues()));
            } else if (Messages.getLocalizedString("lib.boxsize").equals(parameter.getKey())) {
                paramsPanel.add(createEditor(parameter, indicator.getParamValues()), "split 2, width ::60");
                // The shared unitLabel follows the box-size spinner and shows the unit chosen in
                // the UnitPanel.
                paramsPanel.add(unitLabel, "gapleft 10");
            } else if (parameter.getType() == ParamType.COMBO) {
                // Remaining COMBO parameters store the selected index, as done by
                // createStringCombo.
                paramsPanel.add(createStringCombo(parameter, parameter.getChoices(), indicator
                        .getParamValues()), "gaptop 1u");
            }
        }
        contentPanel.add(paramsPanel);
        repaint();
        revalidate();
    }

    /**
     * Renko uses its own panel class, which also enables or disables fields by calculation method,
     * followed by the usual style panel.
     */
    private void showRenkoParams(IndicatorWrapper indicator) {
        contentPanel.removeAll();
        paramsPanel = new RenkoParamsPanel(indicator);
        StylePanel stylePanel = new StylePanel(indicator, actionListener);
        contentPanel.add(paramsPanel);
        contentPanel.add(stylePanel);
        repaint();
        revalidate();
    }

    /**
     * Kagi layout: a unit choice and a reversal amount followed by the shared unitLabel. Every
     * parameter still gets its label, and no style panel is added.
     */
    private void showKagiParams(IndicatorWrapper indicator) {
        Parameter[] parameters = indicator.getParameters();
        contentPanel.removeAll();
        paramsPanel = new JPanel();
        paramsPanel.setLayout(new MigLayout("wrap 2, ins 0", "5[]5[]", "5[]2[]2[]2[]"));
        paramsPanel.setOpaque(false);
        for (Parameter parameter : parameters) {
            paramsPanel.add(new JLabel(Parametres.getLibelle(parameter.getKey())));
            if ("Unités".equals(parameter.getKey())) {
                paramsPanel.add(new UnitPanel(parameter, indicator.getParamValues()));
            } else if (Messages.getLocalizedString("lib.reversamount").equals(parameter.getKey())) {
                paramsPanel.add(createEditor(parameter, indicator.getParamValues()), "split 2, width ::60");
                paramsPanel.add(unitLabel, "gapleft 10");
            }
        }
        contentPanel.add(paramsPanel);
        repaint();
        revalidate();
    }

    /**
     * Line-break layout: the "Rang" parameter is shown under the localized lines label, and the
     * method parameter under its library label. Other keys are skipped entirely, label included.
     */
    private void showLinebreakParams(IndicatorWrapper indicator) {
        Parameter[] parameters = indicator.getParameters();
        contentPanel.removeAll();
        paramsPanel = new JPanel();
        paramsPanel.setLayout(new MigLayout("wrap 2, ins 0", "5[]2[]", "5[]2[]2[]2[]"));
        paramsPanel.setOpaque(false);
        for (Parameter parameter : parameters) {
            if ("Rang".equals(parameter.getKey())) {
                paramsPanel.add(new JLabel(Messages.getLocalizedString("word.lines.c")), "width :60:60");
                paramsPanel.add(createEditor(parameter, indicator.getParamValues()), "width ::60");
            } else if (Messages.getLocalizedString("word.method").equals(parameter.getKey())) {
                paramsPanel.add(new JLabel(Parametres.getLibelle(parameter.getKey())), "width :60:60");
                paramsPanel.add(createEditor(parameter, indicator.getParamValues()));
            }
        }
        StylePanel stylePanel = new StylePanel(indicator, actionListener);

        contentPanel.add(paramsPanel);
        contentPanel.add(stylePanel);
        repaint();
        revalidate();
    }

    /**
     * Fixed four-row Renko editor that reads its parameters by position: 0 unit, 1 box size, 2
     * method, 3 reversal duration. It greys out the fields the chosen method does not use.
     */
    private class RenkoParamsPanel extends JPanel implements ActionListener {

        IndicatorWrapper indicator;
        UnitPanel unitPanel;
        JComponent boxSizeSpinner, reversalSpinner;

        public RenkoParamsPanel(IndicatorWrapper indicator) {
            this.indicator = indicator;
            this.setLayout(new MigLayout("wrap 2, ins 0", "5[]5[]", "5[]2[]2[]2[]"));
            this.setOpaque(false);
            Parameter[] params = indicator.getParameters();
            //unités
            Parameter Unit_param = params[0];
            unitPanel = new UnitPanel(Unit_param, indicator.getParamValues());
            this.add(new JLabel(Parametres.getLibelle(Unit_param.getKey())));
            this.add(unitPanel);
            //taille de brique
            Parameter UnitSize_param = params[1];
            // Box size is clamped up to its minimum before building the spinner, as in
            // createEditor.
            double boxSize = Math.max(indicator.getParamValues().getDouble(UnitSize_param.getKey()), UnitSize_param.getMinimum());
            SpinnerNumberModel model = new SpinnerNumberModel(boxSize, UnitSize_param.getMinimum(),
                    UnitSize_param.getMaximum(), UnitSize_param.getStep());
            boxSizeSpinner = new NumberSpinner(UnitSize_param, model, indicator.getParamValues());
            this.add(new JLabel(Parametres.getLibelle(UnitSize_param.getKey())));
            this.add(boxSizeSpinner, "split 2, width ::60");
            this.add(unitLabel, "gapleft 10");
            //méthode de calcul
            Parameter Method_Param = params[2];
            ParamComboBox methodCombo = createStringCombo(Method_Param, Method_Param.getChoices(), indicator.getParamValues());
            methodCombo.addActionListener(this);
            this.add(new JLabel(Parametres.getLibelle(Method_Param.getKey())));
            this.add(methodCombo, "gaptop 1u");
            //Durée de renversement
            Parameter ReversalSize_param = params[3];
            // Read as an int and clamped, then held in a double. Because the model's minimum and
            // maximum are Integers, the spinner's formatter still produces ints.
            double revtime = (int) Math.max(indicator.getParamValues().getInt(ReversalSize_param.getKey()), ReversalSize_param.getMinimum());
            SpinnerNumberModel model2 = new SpinnerNumberModel(revtime, (int) ReversalSize_param.getMinimum(),
                    (int) ReversalSize_param.getMaximum(), ReversalSize_param.getStep());
            reversalSpinner = new NumberSpinner(ReversalSize_param, model2, indicator.getParamValues());
            this.add(new JLabel(Parametres.getLibelle(ReversalSize_param.getKey())));
            this.add(reversalSpinner, "width 50:60:100");
            // Called last because it touches all three widgets, which must exist by now.
            updateEnabledState();
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            ParamComboBox box = (ParamComboBox) e.getSource();
            Parameter methodParam = indicator.getParameters()[2];
            if (RenkoIndicator.methodNames[2].equals(box.getSelectedItem())) {
                indicator.getParamValues().setInt(methodParam.getKey(), RenkoIndicator.atrMethod);
            } else if (RenkoIndicator.methodNames[0].equals(box.getSelectedItem())) {
                indicator.getParamValues().setInt(methodParam.getKey(), RenkoIndicator.closeMethod);
            } else if (RenkoIndicator.methodNames[1].equals(box.getSelectedItem())) {
                indicator.getParamValues().setInt(methodParam.getKey(), RenkoIndicator.highLowMethod);
            }
            updateEnabledState();
            if (GraphParametersPanel.this.actionListener != null) {
                GraphParametersPanel.this.actionListener.actionPerformed(new ActionEvent(this, 0, "updateparam"));
            }
        }

        /**
         * In ATR mode only the reversal duration is editable, and the unit panel is locked to
         * currency. Other methods enable box size and unit and disable the reversal spinner.
         */
        private void updateEnabledState() {
            boolean isATR = indicator.getParamValues().getInt(indicator.getParameters()[2].getKey()) == RenkoIndicator.atrMethod;
            if (isATR) {
                this.reversalSpinner.setEnabled(true);
                this.boxSizeSpinner.setEnabled(false);
                this.unitPanel.setUnitEnabled(false);
            } else {
                this.reversalSpinner.setEnabled(false);
                this.boxSizeSpinner.setEnabled(true);
                this.unitPanel.setUnitEnabled(true);
            }
        }

    }

    /**
     * Pair of mutually exclusive radio buttons, percent and currency, both bound to the same
     * integer parameter.
     */
    private class UnitPanel extends JPanel {

        private UnitRadioButton pcentButton, deviseButton;

        public UnitPanel(Parameter parameter, Parametres values) {
            this.setLayout(new MigLayout("wrap 1, ins 0", "", "[]0[]"));
            this.setOpaque(false);
            pcentButton = new UnitRadioButton(parameter, values, PriceUnit.PCENT);
            deviseButton = new UnitRadioButton(parameter, values, PriceUnit.DEVISE);
            // The group keeps exactly one button selected; each button stores its own ordinal when
            // clicked.
            ButtonGroup group = new ButtonGroup();
            group.add(pcentButton);
            group.add(deviseButton);
            this.add(pcentButton);
            this.add(deviseButton);
        }

        /**
         * Disabling also forces the currency button on, so a locked panel always shows currency.
         * setSelected alone fires no action event, so the parameter value is not written here.
         */
        private void setUnitEnabled(boolean enabled) {
            if (enabled) {
                pcentButton.setEnabled(true);
                deviseButton.setEnabled(true);
            } else {
                pcentButton.setEnabled(false);
                deviseButton.setEnabled(false);
                this.deviseButton.setSelected(true);
            }
        }

    }

    /**
     * Radio button for one PriceUnit. Clicking it stores that unit's ordinal, updates the shared
     * unitLabel and fires an update.
     */
    private class UnitRadioButton extends JRadioButton implements ActionListener {

        private String key;
        private Parametres parametres;
        private String deviseText;
        private PriceUnit unit;

        public UnitRadioButton(Parameter param, Parametres values, PriceUnit unit) {
            parametres = values;
            this.unit = unit;
            setOpaque(false);
            // The parameter holds a PriceUnit ordinal, so it must be a valid index into
            // PriceUnit.values(); for example, 0 selects the first declared unit.
            PriceUnit btnUnit = PriceUnit.values()[values.getInt(param.getKey())];
            key = param.getKey();
            setText(unit.getLocalizedLabel());
            // The currency text comes from the chart's stock when one is available, else from the
            // generic DEVISE label.
            if (chartContext != null && chartContext.getStock() != null) {
                deviseText = PriceFormats.unitFor((chartContext.getStock()));
            } else {
                deviseText = PriceUnit.DEVISE.getLabel();
            }
            // Each button built sets unitLabel from the stored unit, not from its own unit, so
            // both buttons leave it with the same text.
            if (btnUnit == PriceUnit.PCENT) {
                unitLabel.setText(btnUnit.getLabel());
            } else if (btnUnit == PriceUnit.DEVISE) {
                unitLabel.setText(deviseText);
            }
            // Only the button whose unit equals the stored one starts selected.
            setSelected(unit == btnUnit);
            addActionListener(this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (this.unit == PriceUnit.PCENT) {
                unitLabel.setText(unit.getLabel());
            } else if (this.unit == PriceUnit.DEVISE) {
                unitLabel.setText(deviseText);
            }
            parametres.setInt(key, unit.ordinal());
            fireUpdate();
        }

    }

    /**
     * Free-text number editor used for hidden parameters. It parses on Enter or focus loss, stores
     * the value as double or truncated int, and reformats the text to what was stored.
     */
    private class NumberField extends JTextField implements ActionListener {

        private String key;
        private Parametres parametres;
        private boolean decimal;

        public NumberField(Parameter param, Parametres values, boolean decimal) {
            parametres = values;
            key = param.getKey();
            this.decimal = decimal;
            setHorizontalAlignment(JTextField.CENTER);
            setText(numberFormat.format(parametres.getDouble(key)));
            addActionListener(this);
            // Focus loss commits too, so tabbing away applies the edit just like Enter and fires
            // an update.
            addFocusListener(new ActionFocusListener(e -> commitValue()));
        }

        public void actionPerformed(ActionEvent e) {
            commitValue();
        }

        /**
         * For example, a parsed 12.7 is stored as 12.7 in decimal mode. In int mode the cast
         * truncates toward zero, so 12 is stored and shown; text is then reformatted with the
         * shared default-locale format.
         */
        private void commitValue() {
            double value = NumberParser.parseDouble(getText());
            if (decimal) {
                parametres.setDouble(key, value);
                setText(numberFormat.format(value));
            } else {
                parametres.setInt(key, (int) value);
                setText(numberFormat.format((int) value));
            }
            fireUpdate();
        }
    }

    /**
     * Text editor for a string parameter. Enter stores the text and fires an update, while focus
     * loss only stores it.
     */
    private class TextParamField extends JTextField implements ActionListener {

        private String key;
        private Parametres parametres;

        public TextParamField(Parameter param, Parametres values) {
            parametres = values;
            key = param.getKey();
            setText(values.getString(key));
            addActionListener(this);
            // Unlike Enter, losing focus writes the text without calling fireUpdate, so listeners
            // see the change only on a later update.
            addFocusListener(new ActionFocusListener(e -> parametres.setString(key, getText())));
        }

        public void actionPerformed(ActionEvent e) {
            parametres.setString(key, getText());
            fireUpdate();
        }
    }

    /**
     * Spinner bound to one parameter: any value change is stored and fires an update. Integer and
     * double parameters share this class, and the model's bound types decide which number type the
     * text field yields.
     */
    protected class NumberSpinner extends JSpinner {

        private String key;
        private Parametres parametres;

        public NumberSpinner(Parameter param, SpinnerNumberModel model, Parametres values) {
            parametres = values;
            key = param.getKey();
            setModel(model);
            JFormattedTextField field = ((NumberEditor) getEditor()).getTextField();
            // Typed text is parsed with NumberParser rather than the default formatter.
            field.setFormatterFactory(new DefaultFormatterFactory(new NumberFormatter() {
                @Override
                public Object stringToValue(String text) {
                    double d = NumberParser.parseDouble(text);
                    // Integer bounds mean an integer model, so the parsed double is truncated to
                    // int to keep the model's value type consistent. For example, "7.9" becomes 7.
                    if (model.getMaximum() instanceof Integer) {
                        return (int) d;
                    }
                    return d;
                }
            }));
            // Every value is stored through setDouble, integer spinners included, and then the
            // update is fired.
            addChangeListener(ev -> {
                Number d = (Number) getValue();
                parametres.setDouble(key, d.doubleValue());
                fireUpdate();
            });
        }
    }

    /**
     * Start-date editor for a DATE parameter stored as a distance back from the chart's start:
     * calendar days for daily charts, minutes from the market close for intraday ones. It shows
     * the resulting date in a read-only field, and a "..." button opens the time picker.
     */
    private class DurationPanel extends JPanel {

        private String key;
        private Parametres parametres;
        private Calendar calendar;
        private JTextField valueField;
        /**
         * Formatter for the read-only field; its time zone is set to the chart scale's zone in the
         * constructor.
         */
        private DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy  HH:mm");

        private DurationPanel(Parameter param, Parametres values) {
            setLayout(new MigLayout("wrap 2, ins 0", "[]5[]5[]", "[]2[]2[]"));
            setOpaque(false);

            parametres = values;
            key = param.getKey();
            // The formatter and the calendar both use the chart scale's time zone, so the shown
            // date and the picker's fields agree.
            dateFormat.setTimeZone(chartContext.getScale().getTimeZone());
            calendar = Calendar.getInstance(chartContext.getScale().getTimeZone());
            calendar.setTime(getChartStartDate());
            // The calendar starts at midnight of the first tick's day, and refreshDuration moves
            // it back from there.
            DateHelper.truncateToDay(calendar);

            valueField = new JTextField();
            valueField.setHorizontalAlignment(JTextField.CENTER);
            valueField.setEditable(false);
            valueField.setOpaque(false);
            add(valueField, "width :140:");

            JButton btn = new JButton("...");
            btn.setPreferredSize(new Dimension(20, 18));
            add(btn);
            // The picker edits the shared calendar directly. saveDuration runs right after show()
            // returns, turns the calendar back into a distance, and then the field is redrawn.
            btn.addActionListener(ev -> {
                new TimePickerDialog(key, calendar).show();
                saveDuration();
                valueField.setText(dateFormat.format(calendar.getTime()));
            });

            refreshDuration();
        }

        /**
         * Moves the midnight-based calendar back by the stored amount. Daily charts subtract that
         * many days. Intraday charts add the close minute minus the stored minutes: with a close
         * at minute 1050 and 1650 stored, the result is midnight minus 600 minutes, 14:00 on the
         * previous day. Other periodicities leave the date at midnight.
         */
        private void refreshDuration() {
            int daysBack = parametres.getInt(key);

            if (chartContext.getPeriodicite().isDaily()) {
                calendar.add(Calendar.DAY_OF_YEAR, -daysBack);
            } else if (chartContext.getPeriodicite().isIntraday()) {
                int marketMinute = chartContext.getStock().getCurrentSchedule().getClose(2);
                calendar.add(Calendar.MINUTE, marketMinute - daysBack);
            }
            valueField.setText(dateFormat.format(calendar.getTime()));
        }

        /**
         * Inverse of refreshDuration: measures the gap from a reference date to the edited
         * calendar, stores it, and fires an update. Periodicities that are neither daily nor
         * intraday store nothing but still fire.
         */
        private void saveDuration() {
            Calendar startDate = Calendar.getInstance(chartContext.getScale().getTimeZone());
            startDate.setTime(getChartStartDate());
            if (chartContext.getPeriodicite().isDaily()) {
                // le nombre de jour calendaires entre les deux dates
                long diff = startDate.getTime().getTime() - calendar.getTime().getTime();
                // The daily reference is the first tick's own time, not truncated; for example, a
                // calendar exactly three days earlier gives 259200000 ms, which divides to 3.
                int daysBack = Math.round(diff / (1000 * 60 * 60 * 24));
                parametres.setInt(key, daysBack);
            } else if (chartContext.getPeriodicite().isIntraday()) {
                // le nombre de minutes entre les clôtures
                int marketMinute = chartContext.getStock().getCurrentSchedule().getClose(2);
                // Intraday reference is midnight of the start day plus the close minute, the same
                // origin refreshDuration uses, so saving undoes loading.
                startDate.set(Calendar.HOUR_OF_DAY, 0);
                startDate.clear(Calendar.MINUTE);
                startDate.clear(Calendar.SECOND);
                startDate.clear(Calendar.MILLISECOND);
                startDate.add(Calendar.MINUTE, marketMinute);

                long diff = startDate.getTime().getTime() - calendar.getTime().getTime();
                // Milliseconds to whole minutes. For example, a 14:00 calendar the day before a
                // 17:30 close is 1650 minutes back.
                int daysBack = Math.round(diff / (1000 * 60));
                parametres.setInt(key, daysBack);
            }
            fireUpdate();
        }

    }

    /**
     * Dialog for picking day, month, year, hour and minute. Every widget writes straight into the
     * calendar it was given, which the caller then reads. Years are counted backwards from the
     * chart's start year.
     */
    private class TimePickerDialog {

        private DialogFrame dialog;
        private Container container;
        private Calendar calendar;
        private JComboBox<String> dayCombo = new JComboBox<>();
        private JComboBox<String> monthCombo = new JComboBox<>();
        private JComboBox<String> yearCombo = new JComboBox<>();
        private JTextField hourField;
        private JTextField minuteField;
        private SimpleDateFormat hourFormat = new SimpleDateFormat("HH");
        private SimpleDateFormat minuteFormat = new SimpleDateFormat("mm");

        public TimePickerDialog(String title, Calendar cal) {
            calendar = cal;
            // The top-level window is kept so show() can centre the dialog on it.
            container = getTopLevelAncestor();
            hourFormat.setTimeZone(chartContext.getScale().getTimeZone());
            minuteFormat.setTimeZone(chartContext.getScale().getTimeZone());
            dialog = DialogFrame.createDialog(Messages.getLocalizedString("word.select"), getTopLevelAncestor());

            dayCombo = new JComboBox<>(buildDays());
            dayCombo.setPreferredSize(new Dimension(50, 18));
            dayCombo.setMaximumRowCount(12);
            dayCombo.setFont(FontFactory.getDefaultFont());
            // Combo index 0 is day 1; the value is set on the calendar, which adjusts out-of-range
            // days such as 31 in a 30-day month by its leniency.
            dayCombo.addActionListener(e -> {
                int day = dayCombo.getSelectedIndex() + 1;
                calendar.set(Calendar.DAY_OF_MONTH, day);
            });

            monthCombo = new JComboBox<>(buildMonths());
            monthCombo.setPreferredSize(new Dimension(60, 18));
            monthCombo.setMaximumRowCount(12);
            monthCombo.setFont(FontFactory.getDefaultFont());
            // Combo index maps directly to Calendar.MONTH, which is zero-based like the combo.
            monthCombo.addActionListener(e -> {
                int month = monthCombo.getSelectedIndex();
                calendar.set(Calendar.MONTH, month);
            });

            yearCombo = new JComboBox<>(buildYears());
            yearCombo.setPreferredSize(new Dimension(60, 18));
            yearCombo.setFont(FontFactory.getDefaultFont());
            // Index 0 is the chart start year and each step goes one year back; for example, start
            // year 2020 and index 3 gives 2017.
            yearCombo.addActionListener(e -> {
                Calendar start = Calendar.getInstance(chartContext.getScale().getTimeZone());
                start.setTime(getChartStartDate());
                int year = start.get(Calendar.YEAR) - yearCombo.getSelectedIndex();
                calendar.set(Calendar.YEAR, year);
            });

            hourField = new JTextField();
            hourField.setFont(FontFactory.getDefaultFont());
            hourField.setPreferredSize(new Dimension(25, 18));
            hourField.setHorizontalAlignment(JTextField.CENTER);
            // Text that does not parse as an integer sets hour 0. refreshFields then redraws all
            // fields from the calendar, which shows any rollover such as hour 25 moving to the
            // next day.
            hourField.addActionListener(e -> {
                int hour = 0;
                try {
                    hour = Integer.parseInt(hourField.getText());
                } catch (NumberFormatException ex) {
                }
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                refreshFields(calendar);
            });
            // Focus loss applies the hour the same way as Enter, so a typed value is not lost when
            // the user clicks elsewhere.
            hourField.addFocusListener(new ActionFocusListener(e -> {
                int hour = 0;
                try {
                    hour = Integer.parseInt(hourField.getText());
                } catch (NumberFormatException ex) {
                }
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                refreshFields(calendar);
            }));

            minuteField = new JTextField();
            minuteField.setFont(FontFactory.getDefaultFont());
            minuteField.setPreferredSize(new Dimension(25, 18));
            minuteField.setHorizontalAlignment(JTextField.CENTER);
            // Minutes follow the same rules as hours: unparsable text gives 0, and the fields are
            // redrawn.
            minuteField.addActionListener(e -> {
                int min = 0;
                try {
                    min = Integer.parseInt(minuteField.getText());
                } catch (NumberFormatException ex) {
                }
                calendar.set(Calendar.MINUTE, min);
                refreshFields(calendar);
            });
            minuteField.addFocusListener(new ActionFocusListener(e -> {
                int min = 0;
                try {
                    min = Integer.parseInt(minuteField.getText());
                } catch (NumberFormatException ex) {
                }
                calendar.set(Calendar.MINUTE, min);
                refreshFields(calendar);
            }));

            JPanel panel = new JPanel(new MigLayout("wrap 6, ins 0", "[]0[]0[]10[]2[]2[]"));
            panel.setOpaque(false);
            panel.add(new JLabel(title), "span 6, center");

            panel.add(new JLabel(Messages.getLocalizedString("word.Day")), "span 3, center");
            panel.add(new JLabel(Messages.getLocalizedString("word.hour")), "span 3, center");

            panel.add(dayCombo);
            panel.add(monthCombo);
            panel.add(yearCombo);
            panel.add(hourField);
            panel.add(new JLabel(":"));
            panel.add(minuteField);

            JButton btn = Buttons.createButton(Messages.getLocalizedString("verb.close"));
            btn.addActionListener(new CloseWindowAction(dialog));

            dialog.addCentre(panel);
            dialog.addBas(btn);

            // Initial sync of the widgets with the calendar; the combos' listeners fire here and
            // write the same values back.
            refreshFields(calendar);
        }

        /**
         * Packs and centres the dialog on the top-level window, then makes it visible.
         */
        public void show() {
            dialog.setPack();
            WindowPlacement.centerOnComponent(container, dialog);
            dialog.setVisible(true);
        }

        /**
         * Pushes the calendar into the widgets. Years outside the 20 built entries, or after the
         * start year, give an index the year combo cannot select.
         */
        private void refreshFields(Calendar cal) {
            dayCombo.setSelectedIndex(cal.get(Calendar.DAY_OF_MONTH) - 1);
            monthCombo.setSelectedIndex(cal.get(Calendar.MONTH));
            Calendar start = Calendar.getInstance(chartContext.getScale().getTimeZone());
            start.setTime(getChartStartDate());
            // Year index is the start year minus the calendar year, the inverse of the year
            // combo's listener.
            yearCombo.setSelectedIndex(start.get(Calendar.YEAR) - cal.get(Calendar.YEAR));

            // Daily charts have no time of day, so the time fields are locked and show 00:00;
            // periodicities that are neither leave them untouched.
            if (chartContext.getPeriodicite().isDaily()) {
                hourField.setEnabled(false);
                minuteField.setEnabled(false);
                hourField.setText("00");
                minuteField.setText("00");
            } else if (chartContext.getPeriodicite().isIntraday()) {
                hourField.setText(hourFormat.format(cal.getTime()));
                minuteField.setText(minuteFormat.format(cal.getTime()));
            }
        }

        /**
         * Twenty entries, from the chart start year down to nineteen years before it, matching the
         * index arithmetic in the year listener and refreshFields.
         */
        private Vector<String> buildYears() {
            Calendar start = Calendar.getInstance(chartContext.getScale().getTimeZone());
            start.setTime(getChartStartDate());
            Vector<String> years = new Vector<>();
            for (int i = 0; i < 20; i++) {
                years.add(String.valueOf(start.get(Calendar.YEAR) - i));
            }
            return years;
        }

        /**
         * Fixed 31 entries regardless of month; the day combo index plus one is the day of month.
         */
        private Vector<String> buildDays() {
            Vector<String> days = new Vector<>();
            for (int i = 1; i <= 31; i++) {
                days.add(String.valueOf(i));
            }
            return days;
        }

        /**
         * Builds localized month names by formatting a real date in each month. It starts at 1
         * January 2000 and adds 31 days each time, which gives Jan 1, Feb 1, Mar 3, Apr 3 and so
         * on to Dec 7: one date inside each month in order.
         */
        private Vector<String> buildMonths() {
            Date date = new Date();
            try {
                date = PriceFormats.getSlashDate().parse("01/01/2000");
            } catch (Exception ex) {
            }
            Vector<String> months = new Vector<>();
            for (int i = 1; i <= 12; i++) {
                months.add(PriceFormats.getMonthName().format(date));
                // advance by 31 days
                date.setTime(date.getTime() + 2678400000L);
            }
            return months;
        }
    }

    /**
     * Date of the first tick at the chart's periodicity, or the current time when there is none.
     * It is the reference for durations and the year list.
     */
    private Date getChartStartDate() {
        Tick tick = chartContext.getTicks().getFirstTick(chartContext.getPeriodicite());
        if (tick != null) {
            return tick.getDate();
        } else {
            return new Date();
        }
    }

    /**
     * Three cascading combos (exchange, market segment, stock) that store the chosen stock's id as
     * a string under the parameter key. Picking a stock reloads stock data on a background thread
     * before the update is fired.
     */
    private class StockPanel extends JPanel implements ActionListener {

        private String key;
        private Parametres parametres;
        private ExchangeComboBox2 exchangeCombo;
        private ExchangeComboBox marketCombo;
        private StockComboBox stockCombo;
        /**
         * Preferences store in which the chosen exchange index is saved whenever the exchange
         * combo changes.
         */
        private Configuration config = PreferencesStore.getInstance().getDataConfiguration();

        public StockPanel(Parameter param, Parametres values) {
            setLayout(new MigLayout("wrap 3, ins 0", "[]5[]5[]", "[]2[]2[]"));
            setOpaque(false);

            parametres = values;
            key = param.getKey();
            exchangeCombo = new ExchangeComboBox2();
            exchangeCombo.setMaximumRowCount(20);
            marketCombo = new ExchangeComboBox();
            marketCombo.setMaximumRowCount(16);
            stockCombo = new StockComboBox();
            stockCombo.setMaximumRowCount(20);
            // The parameter key itself labels the panel, spanning all three rows of the first
            // column.
            add(new JLabel(param.getKey()), "span 1 3, width :60:60");
            add(new JLabel(Messages.getLocalizedString("word.place")));
            add(exchangeCombo, "width 120:160:180");
            add(new JLabel(Messages.getLocalizedString("word.market")));
            add(marketCombo, "width 120:160:180");
            add(new JLabel(Messages.getLocalizedString("word.stock")));
            add(stockCombo, "width 120:160:180");

            loadStockSelection();
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            if (e.getSource() == exchangeCombo) {
                // The exchange index is saved before the dependent combos are reloaded.
                config.setProperty("panel.param.exchange", exchangeCombo.getSelectedIndex());
                Exchange exc = (Exchange) exchangeCombo.getSelectedItem();
                marketCombo.loadForExchange(exc.getId());
                if (marketCombo.getModel().getSize() > 0) {
                    marketCombo.setSelectedIndex(0);
                }
            } else if (e.getSource() == marketCombo) {
                Segment market = (Segment) marketCombo.getSelectedItem();
                stockCombo.setStocksForSegment(market);
                if (stockCombo.getItemCount() > 0) {
                    stockCombo.selectIndex(0);
                    updateStockSelection();
                }
            } else if (e.getSource() == stockCombo) {
                if (stockCombo.getSelectedIndex() >= 0) {
                    updateStockSelection();
                }
            }
        }

        /**
         * Writes the id first so the parameter is current, then runs the loading thread.
         * fireUpdate is sent back to the Swing event thread, because listeners touch Swing
         * components.
         */
        private void updateStockSelection() {
            Stock stock = stockCombo.getSelectedStock();
            if (stock != null) {
                parametres.setString(key, String.valueOf(stock.getId()));
                // The stock load runs on its own thread. fireUpdate is then posted to the Swing
                // event thread.
                new Thread("updateParam") {

                    // The cache is looked up by name in the bourse context and asked to load every
                    // stock shown in the chart's panes, which includes the newly chosen one.
                    @Override
                    public void run() {
                        ((StockTickCache) ContexteBourse.get("ParamStockRepository")).loadStocksAsync(chartContext.getPanes().getStocks());
                        SwingUtilities.invokeLater(() -> fireUpdate());
                    }
                }.start();
            }
        }

        /**
         * Restores the combos from the stored id, or with no matching stock picks a default
         * exchange and its first market and stock. Listeners are attached only at the end, so
         * these programmatic selections do not run the cascade in actionPerformed.
         */
        private void loadStockSelection() {
            long stockId = parametres.getInt(key);
            Stock stock = StockRepository.getInstance().getStockById(stockId);
            if (stock != null) {
                exchangeCombo.selectExchangeById(stock.getExchangeId());
                marketCombo.loadForExchange(stock.getExchangeId());
                marketCombo.selectSegment(stock.getSegmentId());
                Segment market = (Segment) marketCombo.getSelectedItem();
                stockCombo.setStocksForSegment(market);
                stockCombo.selectStock(stock);
            } else {
                // Default is the exchange at index 1 of the combo; an empty market or stock list
                // stops the chain without storing anything.
                exchangeCombo.setSelectedIndex(1);
                Exchange exc = (Exchange) exchangeCombo.getSelectedItem();
                marketCombo.loadForExchange(exc.getId());
                if (marketCombo.getModel().getSize() > 0) {
                    marketCombo.setSelectedIndex(0);
                    Segment market = (Segment) marketCombo.getSelectedItem();
                    stockCombo.setStocksForSegment(market);
                    if (stockCombo.getModel().getSize() > 0) {
                        stockCombo.selectIndex(0);
                        updateStockSelection();
                    }
                }
            }
            exchangeCombo.addActionListener(this);
            marketCombo.addActionListener(this);
            stockCombo.addActionListener(this);
        }

    }

    /**
     * Exchange and market-or-index picker for a MARKET parameter, stored as "S" plus a segment id
     * or "I" plus an index id. It also has a duration spinner and a button that runs the
     * market-breadth loader for the current choice.
     */
    private class IndexPanel extends JPanel implements ActionListener {

        private String key;
        private Parametres parametres;
        private ExchangeComboBox2 exchangeCombo;
        private MarketComboBox marketCombo;
        /**
         * The current Segment or Index; it is set on load and on each save, and passed to the
         * breadth loader.
         */
        private Object selectedTarget;
        private JSpinner durationSpinner;
        private MarketBreadthLoader loader;

        public IndexPanel(Parameter param, Parametres values) {
            setLayout(new MigLayout("wrap 3, ins 0", "[]5[]5[]", "[]2[]2[]"));
            setOpaque(false);
            parametres = values;
            key = param.getKey();
            exchangeCombo = new ExchangeComboBox2();
            exchangeCombo.setMaximumRowCount(20);
            marketCombo = new MarketComboBox();
            marketCombo.setMaximumRowCount(16);
            // Runs before the market combo gets its listener, so the selection made while loading
            // does not trigger a save; the fallback path saves explicitly.
            loadIndexSelection();
            marketCombo.addActionListener(ev -> {
                if (marketCombo.getSelectedIndex() >= 0) {
                    saveIndexSelection();
                }
            });
            // Duration in minutes, from 1 to 500 in steps of 1, starting at 1.
            SpinnerNumberModel model = new SpinnerNumberModel(1, 1, 500, 1);
            durationSpinner = new JSpinner(model);
            durationSpinner.setPreferredSize(new Dimension(60, 20));
            JButton calcBtn = new JButton("C");
            calcBtn.setPreferredSize(new Dimension(40, 20));
            calcBtn.setMargin(new Insets(0, 0, 0, 0));
            calcBtn.setToolTipText(Messages.getLocalizedString("tip.frmgraphe5"));
            // The spinner's current value is read when the button is clicked and passed to the
            // loader.
            calcBtn.addActionListener(ev -> showDurationDialog((int) durationSpinner.getValue()));

            add(new JLabel(Messages.getLocalizedString("word.place")), "gapleft 5");
            add(exchangeCombo, "wrap, width 120:160:180");
            add(new JLabel(Messages.getLocalizedString("word.market")), "gapleft 5");
            add(marketCombo, "wrap, width 120:160:180");
            add(new JLabel(Messages.getLocalizedString("word.duration") + " (m)"), "gapleft 5");
            add(durationSpinner, "split 2");
            add(calcBtn, "gapleft 20");
        }

        /**
         * Parses the stored code, looks up the target, and loads the matching exchange's markets.
         * An unknown or missing target falls back to the current exchange's first entry and saves
         * it. A code that does not parse is logged and nothing is selected.
         */
        private void loadIndexSelection() {
            int idx;
            try {
                // For example, "S42" gives id 42 and "I7" gives id 7; an empty string gives 0 and
                // then matches neither prefix.
                idx = parametres.getString(key).isEmpty() ? 0
                        : Integer.parseInt(parametres.getString(key).substring(1));
            } catch (NumberFormatException ex) {
                logger.warning("Imossible parser id Segment or index du paramètre " + parametres.getString(key));
                return;
            }
            if (parametres.getString(key).startsWith("S")) {
                selectedTarget = SegmentCache.getInstance().getSegment(idx);
            } else if (parametres.getString(key).startsWith("I")) {
                selectedTarget = IndexRepository.getInstance().getIndex(idx);
            }
            int exchangeId;
            if (selectedTarget != null && selectedTarget instanceof Segment) {
                exchangeId = ((Segment) selectedTarget).getExchangeId();
                marketCombo.loadForExchange(exchangeId, false);
                marketCombo.selectById(selectedTarget, idx);
            } else if (selectedTarget != null && selectedTarget instanceof Index) {
                exchangeId = ((Index) selectedTarget).getExchangeId();
                marketCombo.loadForExchange(exchangeId, false);
                marketCombo.selectById(selectedTarget, idx);
            } else {
                // Fallback uses the exchange of the global stocks model and stores its first
                // entry, which also fires an update.
                exchangeId = ContexteBourse.getStocksModel().getExchange().getId();
                marketCombo.loadForExchange(exchangeId, false);
                marketCombo.setSelectedIndex(0);
                saveIndexSelection();
            }
            // The exchange is selected before the listener is attached, so this does not reload
            // the market list.
            this.exchangeCombo.selectExchangeById(exchangeId);
            this.exchangeCombo.addActionListener(this);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // A new exchange reloads its markets and selects the first one; the market combo's own
            // listener then saves it.
            if (e.getSource() == exchangeCombo) {
                Exchange exc = (Exchange) exchangeCombo.getSelectedItem();
                marketCombo.loadForExchange(exc.getId(), false);
                if (marketCombo.getModel().getSize() > 0) {
                    marketCombo.setSelectedIndex(0);
                }
            } else if (e.getSource() == marketCombo) {
                Segment market = (Segment) marketCombo.getSelectedItem();
            }
        }

        /**
         * Encodes the selection with its type prefix so loadIndexSelection can tell segments from
         * indices. Other item types store nothing, but the update is still fired.
         */
        private void saveIndexSelection() {
            selectedTarget = marketCombo.getSelectedItem();
            if (selectedTarget instanceof Segment) {
                Segment market = (Segment) selectedTarget;
                parametres.setString(key, "S" + market.getId());
            } else if (selectedTarget instanceof Index) {
                Index index = (Index) selectedTarget;
                parametres.setString(key, "I" + index.getId());
            }
            fireUpdate();
        }

        /**
         * The loader is created once, with the listener current at that moment, and reused with
         * the new target on later clicks.
         */
        private void showDurationDialog(int value) {
            if (loader == null) {
                loader = new MarketBreadthLoader(actionListener, selectedTarget);
            } else {
                loader.setSource(selectedTarget);
            }
            loader.runWithProgress(value);
        }

    }

    /**
     * Combo over a fixed option array, with labels from the given function, showing all options
     * without scrolling. Every selection change fires an update.
     */
    private class ParamComboBox<T> extends JComboBox<T> {

        public ParamComboBox(T[] options, Function<T, String> function) {
            setModel(new DefaultComboBoxModel(options));
            setMaximumRowCount(options.length);
            setRenderer(new ComboItemRenderer<T>(function));
            // JComboBox notifies listeners newest first, so the value-writing listeners the
            // create*Combo methods add later run before this fireUpdate.
            addActionListener(e -> GraphParametersPanel.this.fireUpdate());
        }

    }

    /**
     * COMBO parameters store the selected index, other types store the selected string. Reading
     * uses the same rule, so the stored form round-trips.
     */
    public ParamComboBox<String> createStringCombo(Parameter parameter, String[] options, Parametres values) {
        ParamComboBox<String> combo = new ParamComboBox<>(options, Function.identity());

        if (parameter.getType() == ParamType.COMBO) {
            // lecture entière
            combo.setSelectedIndex(values.getInt(parameter.getKey()));
        } else {
            combo.setSelectedItem(values.getString(parameter.getKey()));
        }

        // Added after the constructor's fireUpdate listener, so it runs first and the new value is
        // stored before listeners are told.
        combo.addActionListener(e -> {
            if (parameter.getType() == ParamType.COMBO) {
                // ecriture entière
                values.setInt(parameter.getKey(), combo.getSelectedIndex());
            } else {
                values.setString(parameter.getKey(), (String) combo.getSelectedItem());
            }
        });

        return combo;
    }

    /**
     * Stores PriceField.getIndex of the choice rather than its ordinal; fromIndex maps the stored
     * int back for the initial selection.
     */
    public ParamComboBox<PriceField> createPriceCombo(Parameter parameter, PriceField[] options, Parametres values) {
        ParamComboBox<PriceField> combo = new ParamComboBox<>(options, PriceField::getLabel);

        combo.setSelectedItem(PriceField.fromIndex(values.getInt(parameter.getKey())));

        combo.addActionListener(e
                -> values.setInt(parameter.getKey(), combo.getModel().getElementAt(combo.getSelectedIndex()).getIndex()));

        return combo;
    }

    /**
     * Options come in display order, so the stored value is the type's own index, not the combo
     * position.
     */
    public ParamComboBox<MovingAverageType> createMovingAverageCombo(Parameter parameter,
                                                                     MovingAverageType[] options, Parametres values) {
        ParamComboBox<MovingAverageType> combo = new ParamComboBox<>(options, MovingAverageType::getLabel);

        combo.setSelectedItem(MovingAverageType.fromIndex(values.getInt(parameter.getKey())));

        combo.addActionListener(e
                -> values.setInt(parameter.getKey(), combo.getModel()
                .getElementAt(combo.getSelectedIndex()).getIndex()));

        return combo;
    }

    /**
     * Same index scheme as the price combo, with PivotType's own index and fromIndex.
     */
    public ParamComboBox<PivotType> createPivotCombo(Parameter parameter, PivotType[] options, Parametres values) {
        ParamComboBox<PivotType> combo = new ParamComboBox<>(options, PivotType::getLabel);

        combo.setSelectedItem(PivotType.fromIndex(values.getInt(parameter.getKey())));

        combo.addActionListener(e
                -> values.setInt(parameter.getKey(), combo.getModel().getElementAt(combo.getSelectedIndex()).getIndex()));

        return combo;
    }

    /**
     * The stored int is the combo position in options. The function passed in must map that
     * position back to the same element, or the initial selection will not match.
     */
    public ParamComboBox<Periodicite> createPeriodicityCombo(Parameter parameter, Periodicite[] options,
                                                             Parametres values, Function<Integer, Periodicite> function) {
        ParamComboBox<Periodicite> combo = new ParamComboBox<>(options, Periodicite::getLabelMenu);

        combo.setSelectedItem(function.apply(values.getInt(parameter.getKey())));

        // Writes the raw selected index, unlike the other combos, which store an element index.
        combo.addActionListener(e -> values.setInt(parameter.getKey(), combo.getSelectedIndex()));

        return combo;
    }

    /**
     * Hook for SYNTH parameters; here it returns an empty panel, and subclasses may supply a real
     * editor.
     */
    protected JComponent createExtraPanel(IndicatorWrapper indicator) {
        return new JPanel();
    }

    /**
     * Hook for TREND parameters; returns an empty panel unless overridden.
     */
    protected JComponent createTrendPanel(IndicatorWrapper indicator) {
        return new JPanel();
    }

    /**
     * Empties the content area and the toolbar's children but leaves the toolbar attached;
     * showGraph later detaches or refills it.
     */
    public void clearPanels() {
        contentPanel.removeAll();
        toolbar.removeAll();
    }

}
