/*
 * Builds a Swing dialog that edits a trading signal's parameters on a cloned Parametres object and
 * hands the result back to the signal when the dialog is validated or closed. The constructor
 * wires the validate button and the close handling. load then clones the signal's parameters and
 * builds a panel where addControl picks an editor for each parameter type, and each editor writes
 * its changes straight into the clone. When load receives a non-null sequence map, numeric editors
 * get extra range controls whose behaviour subclasses supply through createVariatorButton and
 * onVariatorChanged. load must run before show or any button press, because signal and parameters
 * stay null until then.
 */
package com.garverel.axialfinance.trading.dialogs;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.commons.PriceUnit;
import com.garverel.axialfinance.commons.MovingAverageType;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.ExchangeComboBox;
import com.garverel.axialfinance.commons.display.ExchangeComboBox2;
import com.garverel.axialfinance.commons.display.StockComboBox;
import com.garverel.axialfinance.persistence.ProfileDao;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.indicatortools.IndicatorSequence;
import com.garverel.axialfinance.trading.indicatortools.ParamRange;
import com.garverel.axialfinance.trading.signal.Signal2;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.listeners.ActionFocusListener;
import com.garverel.commun.ui.listeners.WindowCloseListener2;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.SystemUtils;

public class ParametersDialog {

    /**
     * Window that holds the generated panel. It is created once in the constructor and filled by
     * load.
     */
    protected DialogFrame dialog;
    private JFrame ownerFrame;

    /**
     * Window the dialog is attached to and centred on by show.
     */
    private JFrame parent;
    /**
     * Optional callback told when the dialog ends: action id 1 after validation, id 0 from the
     * window close handler.
     */
    private ActionListener closeListener = null;
    /**
     * When true, validation also opens the indicator dialog of the graphics screen for the edited
     * signal.
     */
    private boolean refreshGraph;

    /**
     * Signal being edited; set by load. Periodicity changes are written to it directly rather than
     * to the parameter copy.
     */
    private Signal2 signal;
    /**
     * Working copy of the signal's parameters. Every editor writes here, and the copy is pushed
     * back to the signal on validation or close.
     */
    protected Parametres parameters;

    /**
     * True when load received a sequence map. It selects the five-column layout and makes the
     * numeric editors add range controls.
     */
    private boolean hasVariators;

    /**
     * Shared format for double text fields. With 1 to 5 fraction digits, 2.5 shows as "2.5", 3 as
     * "3.0" and 0.123456 as "0.12346"; the decimal separator follows the default locale.
     */
    private NumberFormat numberFormat = NumberFormat.getInstance();

    // liste de plages de parametres pour l'optimisation
    private List<ParamRange> ranges = new ArrayList<>();

    /**
     * Sequence map passed to load. Only its nullity is used here, through hasVariators.
     */
    protected Map<String, IndicatorSequence> sequences;

    public ParametersDialog(JFrame parent, String validateLabel) {

        this.parent = parent;

        // At least one fraction digit keeps whole values visibly decimal, and at most five bounds
        // the displayed precision.
        numberFormat.setMinimumFractionDigits(1);
        numberFormat.setMaximumFractionDigits(5);

        dialog = DialogFrame.createDialog("", parent);

        // Modal on every platform except macOS, so on other systems setVisible in show blocks
        // until the dialog is closed.
        dialog.setModal(!SystemUtils.IS_OS_MAC && !SystemUtils.IS_OS_MAC_OSX);

        // Replaces the empty initial list with the stored profiles. These become the choices of
        // every range combo built by addVariatorControls.
        ranges = new ProfileDao().listProfiles();

        // Validation applies the working copy to the signal before disposing the window, so the
        // close listener and the indicator dialog already see the new values.
        var validateButton = Buttons.createButton(validateLabel);
        validateButton.addActionListener((event) -> {

            signal.setParameters(parameters);
            dialog.dispose();

            if (closeListener != null) {
                closeListener.actionPerformed(new ActionEvent(this, 1, "frame.closed"));
            }

            if (refreshGraph) {
                if (ownerFrame != null) {
                }
                // Reopens the indicator dialog for the signal so the chart reflects the newly
                // applied parameters.
                ContexteBourse.getEcranGraphiques().openIndicatorDialog(signal);
            }
        });

        // Closing the window also pushes the copy to the signal, so edits are kept even without
        // validation; listeners tell the two paths apart by action id 0 here versus 1 on
        // validation.
        dialog.addWindowListener(new WindowCloseListener2((event) -> {

            // on applique les parametres modifies dans la boite de dialogue, meme si elle n'a pas ete validee
            signal.setParameters(parameters);

            if (closeListener != null) {
                closeListener.actionPerformed(new ActionEvent(this, 0, "frame.closed"));
            }
        }));

        // The validate button goes in the dialog's bottom area; the parameter panel is added
        // later, in the centre, by load.
        dialog.addBas(validateButton);
    }

    /**
     * Recentre la boite de dialogue pour qu'elle soit centree sur la fenetre
     * parente.
     */
    public void show() {

        // Centring is redone at each show because the dialog's size is only known after load has
        // packed it.
        WindowPlacement.centerOnComponent(parent, dialog);

        dialog.setVisible(true);
    }

    public void setOwnerFrame(JFrame ownerFrame) {
        this.ownerFrame = ownerFrame;
    }

    public void setCloseListener(ActionListener closeListener) {
        this.closeListener = closeListener;
    }

    public void setRefreshGraph(boolean flag) {
        this.refreshGraph = flag;
    }

    /**
     * Prepares the dialog for one signal. The periodicity flag asks for the frequency editor,
     * which is added only on the Maestro platform.
     */
    public void load(Signal2 signal, Map<String, IndicatorSequence> sequences, boolean periodicity) {

        this.signal = signal;
        this.dialog.setTitle(signal.getTitle());
        this.sequences = sequences;
        // Must be set before ParamsPanel is built, since the layout and every editor read it.
        this.hasVariators = sequences != null;

        // on travaille sur une copie de l'objet Parametres.
        parameters = (Parametres) this.signal.getParameters().clone();

        // Built after parameters is cloned, because each editor reads its initial value from the
        // copy.
        var paramsPanel = new ParamsPanel(signal, periodicity);

        dialog.addCentre(paramsPanel);
        // Packs the dialog so its size fits the new panel before show centres it.
        dialog.setPack();
    }

    /**
     * Panel that lays out one label and one editor per parameter, followed by the optional
     * periodicity controls.
     */
    private class ParamsPanel extends JPanel {

        private ParamsPanel(Signal2 signal, boolean periodicity) {

            // on a deux ou cinq colonnes. Si les variateurs ne sont pas utilises, on n'en a que deux
            if (!hasVariators) {
                // Two columns hold the label and the editor. In the five-column layout the extra
                // cells hold the range checkbox, the profile combo and the variator button;
                // editors without range controls fill them with a spanning empty label.
                setLayout(new MigLayout("wrap 2, ins 0", "[right]5[left]"));
            } else {
                setLayout(new MigLayout("wrap 5, ins 0", "[right]5[left]10[left]"));
            }

            setOpaque(false);

            var parametres = signal.getParamSet().getParameters();

            if (parametres.length > 0) {

                // The heading spans the whole row, and each parameter's label then starts a new
                // row.
                add(new JLabel(Messages.getLocalizedString("word.params") + ":"), "left, span");

                for (var parametre : parametres) {
                    addControl(this, parametre);
                }
            }

            // on peut summettre une combo pour saisir la periodicite du signal
            // uniquement en version Maestro et si la periodicite est demandee
            if (PlatformInfo.isMaestro() && periodicity) {
                // Added after the parameters so the frequency block sits at the bottom of the
                // panel.
                addPeriodicityField(this, signal);
            }
        }
    }

    /**
     * Ajoute au panneau le controle pour saisir la valeur d'un parametre.
     */
    private void addControl(JPanel panel, Parameter parametre) {

        // Stock parameters get no label here because addStockField adds its own labelled rows for
        // exchange, market and stock.
        if (parametre.getType() != ParamType.STOCK) {
            panel.add(new JLabel(Parametres.getLibelle(parametre.getKey())), "gapleft 20");
        }

        // Dispatch on the parameter type; a type not listed below gets its label and no editor.
        if (parametre.getType() == ParamType.INT) {
            addIntControl(panel, parametre);

        } else if (parametre.getType() == ParamType.DOUBLE && !parametre.isVisible()) {
            addDoubleField(panel, parametre);

        } else if (parametre.getType() == ParamType.DOUBLE && parametre.isVisible()) {
            addDoubleSpinner(panel, parametre);

        } else if (parametre.getType() == ParamType.PRIX) {
            addPriceField(panel, parametre);

        } else if (parametre.getType() == ParamType.MOVAVER) {
            addMovingAverageField(panel, parametre);

        } else if (parametre.getType() == ParamType.STOCK) {
            addStockField(panel, parametre);

        } else if (parametre.getType() == ParamType.UNITE) {
            addUnitField(panel, parametre);

        } else if (parametre.getType() == ParamType.TWO_STATE) {
            addTwoStateField(panel, parametre);
        }
    }

    /**
     * Builds an integer spinner bounded by the parameter's minimum, maximum and step. When range
     * controls are shown and a range is attached, the spinner starts disabled.
     */
    private void addIntControl(JPanel panel, Parameter parameter) {

        int value;

        // un objet ParamRange n'a pas ete associe au parametre
        if (parameters.getVariateur(parameter.getKey()) == null) {

            // The minimum is the fallback when the key is absent, so a missing value starts at the
            // lower bound.
            value = parameters.getInt(parameter.getKey(), (int) parameter.getMinimum());

            // valeur inferieure au minimum: on la remplace par la valeur du parametre
            if (value < parameter.getMinimum()) {
                // Example: with minimum 2 and a stored 0, the spinner starts at the parameter's
                // own value, and that value is written back so the copy matches the display.
                value = (Integer) parameter.getValue();
                parameters.setDouble(parameter.getKey(), value);
            }

        } else {
            // un objet ParamRange est associe au parametre

            var paramValue = (Number) parameters.get(parameter.getKey(), false);

            // cas particulier: le parametre peut etre un double
            if (paramValue instanceof Integer) {
                // With a range attached the raw value is read, and it may be an Integer or a
                // Double. A Double such as 14.7 is truncated to 14, and any other type gives 0.
                value = (int) parameters.get(parameter.getKey(), false);
            } else if (paramValue instanceof Double) {
                value = ((Double) parameters.get(parameter.getKey(), false)).intValue();
            } else {
                value = 0;
            }
        }

        // SpinnerNumberModel throws IllegalArgumentException if value lies outside
        // minimum..maximum, so the starting value must respect the parameter's bounds.
        SpinnerNumberModel spinnerModel = new SpinnerNumberModel(value, (int) parameter.getMinimum(), (int) parameter.getMaximum(), parameter.getStep());

        var spinner = new JSpinner(spinnerModel);

        ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setColumns(5);

        panel.add(spinner);

        // Writes back in whatever numeric type the spinner holds, so the copy follows each click.
        spinner.addChangeListener((event) -> {
            if (spinner.getValue() instanceof Integer) {
                parameters.setInt(parameter.getKey(), (int) spinner.getValue());
            } else if (spinner.getValue() instanceof Double) {
                parameters.setDouble(parameter.getKey(), (double) spinner.getValue());
            }
        });

        if (hasVariators) {
            addVariatorControls(panel, parameter, spinner);

            // une plage de valeurs est associee au controle d'edition: il est alors grise
            if (parameters.getVariateur(parameter.getKey()) != null) {
                // While a range drives the parameter, its single value is not editable; the range
                // checkbox re-enables it.
                spinner.setEnabled(false);
            }
        }
    }

    /**
     * Ajoute au panneau un spinner servant a la saisie de la valeur d'un
     * parametre double.
     */
    private void addDoubleSpinner(JPanel panel, Parameter parametre) {

        // Same scheme as addIntControl but unbounded, with a 0.01 step; a missing value starts at
        // 0.0.
        double value;

        // un objet ParamRange n'a pas ete associe au parametre
        if (this.parameters.getVariateur(parametre.getKey()) == null) {

            value = this.parameters.getDouble(parametre.getKey(), 0.0);

        } else {
            // un objet ParamRange est associe au parametre

            var paramValue = (Number) this.parameters.get(parametre.getKey(), false);

            // cas particulier: le parametre peut etre un entier ou un double
            if (paramValue instanceof Integer) {
                // A ranged value may be stored as an Integer or a Double, and both are read here;
                // other types give 0.
                value = (int) this.parameters.get(parametre.getKey(), false);
            } else if (paramValue instanceof Double) {
                value = ((Double) this.parameters.get(parametre.getKey(), false)).intValue();
            } else {
                value = 0;
            }
        }

        // Bounds of plus and minus Double.MAX_VALUE let any stored value be shown without the
        // model rejecting it.
        SpinnerNumberModel spinnerModel = new SpinnerNumberModel(value, -Double.MAX_VALUE, Double.MAX_VALUE, 0.01);

        JSpinner spinner = new JSpinner(spinnerModel);

        ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setColumns(5);

        panel.add(spinner);

        spinner.addChangeListener((event) -> {
            if (spinner.getValue() instanceof Integer) {
                this.parameters.setInt(parametre.getKey(), (int) spinner.getValue());
            } else if (spinner.getValue() instanceof Double) {
                this.parameters.setDouble(parametre.getKey(), (double) spinner.getValue());
            }
        });

        if (hasVariators) {
            addVariatorControls(panel, parametre, spinner);

            // une plage de valeurs est associee au controle d'edition: il est alors grise
            if (this.parameters.getVariateur(parametre.getKey()) != null) {
                spinner.setEnabled(false);
            }
        }
    }

    /**
     * Ajoute au panneau un controle servant a la saisie de la valeur d'un
     * parametre double.
     */
    private void addDoubleField(JPanel panel, Parameter parametre) {

        // The text shows the stored value through numberFormat, for example 0.5 as "0.5".
        double value = this.parameters.getDouble(parametre.getKey());

        JTextField field = new JTextField(numberFormat.format(value));
        field.setHorizontalAlignment(JTextField.RIGHT);
        field.setColumns(5);

        // Pressing Enter parses the text, rewrites it in canonical form and stores the double, so
        // typing "3" becomes "3.0".
        field.addActionListener((event) -> {

            double newValue = NumberParser.parseDouble(field.getText());

            field.setText(numberFormat.format(newValue));

            this.parameters.setDouble(parametre.getKey(), newValue);
        });

        // The same parse and store also runs through the focus listener, so the value is committed
        // without pressing Enter.
        field.addFocusListener(new ActionFocusListener((event) -> {

            if (parametre.getType() == ParamType.DOUBLE && !parametre.isVisible()) {

                double newValue = NumberParser.parseDouble(field.getText());

                field.setText(numberFormat.format(newValue));

                this.parameters.setDouble(parametre.getKey(), newValue);

            } else {
                this.parameters.setString(parametre.getKey(), field.getText());
            }
        }));

        panel.add(field);

        if (hasVariators) {

            addVariatorControls(panel, parametre, field);

            // une plage de valeurs est associee au controle d'edition: il est alors grise
            if (this.parameters.getVariateur(parametre.getKey()) != null) {
                field.setEnabled(false);
            }
        }
    }

    /**
     * Builds a combo of price fields. The parameter stores the field's index, not the enum value.
     */
    private void addPriceField(JPanel panel, Parameter parametre) {

        PriceField champPrix = PriceField.CLOSE;

        // Any failure while reading or converting the stored index, such as a missing key or an
        // unknown index, leaves the CLOSE default in place.
        try {
            champPrix = PriceField.fromIndex((int) parameters.get(parametre.getKey(), false));
        } catch (Exception e) {
        }

        var priceCombo = new JComboBox<>(PriceField.values());
        // The prototype fixes the combo width from one item's label instead of measuring every
        // entry.
        priceCombo.setPrototypeDisplayValue(PriceField.WEIGHTED);
        priceCombo.setSelectedItem(champPrix);

        priceCombo.addActionListener((event) -> {
            // Each selection stores the chosen field's index in the copy.
            parameters.put(parametre.getKey(), ((PriceField) priceCombo.getSelectedItem()).getIndex());
        });

        priceCombo.setRenderer(new ComboItemRenderer<PriceField>(PriceField::getLabel));
        panel.add(priceCombo);

        if (hasVariators) {
            // Fills the three range cells so the next label starts a new row in the five-column
            // layout.
            panel.add(new JLabel(), "span");
        }
    }

    /**
     * Same pattern as addPriceField for the moving-average type, defaulting to ARITH and listing
     * the types in displayOrder.
     */
    private void addMovingAverageField(JPanel panel, Parameter parametre) {

        MovingAverageType champMoyenne = MovingAverageType.ARITH;

        try {
            champMoyenne = MovingAverageType.fromIndex((int) parameters.get(parametre.getKey(), false));
        } catch (Exception e) {
        }

        var movingAverageCombo = new JComboBox<>(MovingAverageType.displayOrder);
        movingAverageCombo.setPrototypeDisplayValue(MovingAverageType.TRIANG);
        movingAverageCombo.setSelectedItem(champMoyenne);

        movingAverageCombo.addActionListener((event) -> {
            parameters.put(parametre.getKey(), ((MovingAverageType) movingAverageCombo.getSelectedItem()).getIndex());
        });

        movingAverageCombo.setRenderer(new ComboItemRenderer<MovingAverageType>(MovingAverageType::getLabel));
        panel.add(movingAverageCombo);

        if (hasVariators) {
            panel.add(new JLabel(), "span");
        }
    }

    /**
     *
     * Ajoute au panneau une combo servant a la saisie de l'unite d'un
     * parametre.
     *
     * @param panel Panneau dans lequel le controle sera ajoute
     * @param param Parametre.
     */
    private void addUnitField(JPanel panel, Parameter param) {

        // The stored int is used as an ordinal into PriceUnit.values(), so it must lie between 0
        // and the number of units minus one, or the array access throws.
        var unite = PriceUnit.values()[parameters.getInt(param.getKey())];

        var unitCombo = new JComboBox<>(PriceUnit.values());
        unitCombo.setSelectedItem(unite);
        unitCombo.setPrototypeDisplayValue(PriceUnit.DEVISE);

        // Stores the ordinal back, keeping the same encoding that was read above.
        unitCombo.addActionListener(e -> parameters.setInt(param.getKey(), ((PriceUnit) unitCombo.getSelectedItem()).ordinal()));

        unitCombo.setRenderer(new ComboItemRenderer<PriceUnit>(PriceUnit::getLabel));
        panel.add(unitCombo);

        if (hasVariators) {
            panel.add(new JLabel(), "span");
        }
    }

    /**
     * Two radio buttons encode the value: 0 selects the first and 1 the second, and any other
     * stored int selects neither until the user clicks.
     */
    private void addTwoStateField(JPanel panel, Parameter param) {

        boolean choix1 = this.parameters.getInt(param.getKey()) == 0;
        boolean choix2 = this.parameters.getInt(param.getKey()) == 1;

        ButtonGroup buttonGroup = new ButtonGroup();

        JRadioButton choice1;
        // When choices are given, the array needs at least two entries for the two labels; without
        // choices both buttons are labelled "?".
        if (param.getChoices() != null) {
            choice1 = new JRadioButton(param.getChoices()[0]);
        } else {
            choice1 = new JRadioButton("?");
        }
        // Grouping makes the buttons mutually exclusive, so a click always leaves exactly one
        // selected.
        buttonGroup.add(choice1);

        JRadioButton choice2;
        if (param.getChoices() != null) {
            choice2 = new JRadioButton(param.getChoices()[1]);
        } else {
            choice2 = new JRadioButton("?");
        }
        buttonGroup.add(choice2);

        choice1.setSelected(choix1);
        choice2.setSelected(choix2);

        choice1.addActionListener((event) -> this.parameters.setInt(param.getKey(), 0));
        choice2.addActionListener((event) -> this.parameters.setInt(param.getKey(), 1));

        // Stacks both buttons vertically inside a single grid cell, next to the label.
        JPanel buttonPanel = new JPanel(new MigLayout("ins 0, wrap", "[left]"));

        buttonPanel.add(choice1);
        buttonPanel.add(choice2);

        panel.add(buttonPanel);

        if (hasVariators) {
            panel.add(new JLabel(), "span");
        }
    }

    /**
     * Ajoute au panneau un controle servant a selectionner le nominatif d'un
     * titre. La valeur correspond a l'identifiant en base de donnees du titre.
     */
    private void addStockField(JPanel panel, Parameter param) {

        // Lets the user pick a stock through three cascading combos (exchange, then market
        // segment, then stock) and stores the selected stock's id in the parameter.
        panel.add(new JLabel(), "gaptop 10, span");

        var paramKey = param.getKey();

        var exchangeCombo = new ExchangeComboBox2();
        exchangeCombo.setMaximumRowCount(20);

        var segmentCombo = new ExchangeComboBox();

        // The dummy stock's long name serves only as the prototype that sizes the stock combo's
        // width.
        var dummyStock = new Stock();
        dummyStock.setName("XXXXXXXXXXXXXXXXXXXX");

        var stockCombo = new StockComboBox();
        stockCombo.setPrototypeDisplayValue(dummyStock);
        stockCombo.setMaximumRowCount(30);

        panel.add(new JLabel(Messages.getLocalizedString("word.place")), "gapleft 20, left");
        panel.add(exchangeCombo, "growx");
        // Each combo row takes the label and editor cells, and the spacer fills the range cells of
        // the five-column layout.
        if (hasVariators) {
            panel.add(new JLabel(), "span");
        }

        panel.add(new JLabel(Messages.getLocalizedString("word.market")), "gapleft 20, left");
        panel.add(segmentCombo, "growx");
        if (hasVariators) {
            panel.add(new JLabel(), "span");
        }

        panel.add(new JLabel(Messages.getLocalizedString("word.stock")), "gapleft 20, left");
        panel.add(stockCombo, "growx");
        if (hasVariators) {
            panel.add(new JLabel(), "span");
        }

        panel.add(new JLabel(), "gaptop 10, span");

        // identifiant du titre présélectionné dans les paramètres du signal
        long currentStockId = parameters.getInt(paramKey);

        // rechercher le titre sélectionné dans la base de données
        var currentStock = StockRepository.getInstance().getStockById(currentStockId);

        // The combos are filled in order, each from the selection above it, so every combo already
        // holds the matching items before its entry is selected.
        if (currentStock != null) {

            // on place initialement la valeur sélectionnée dans les combos
            exchangeCombo.selectExchangeById(currentStock.getExchangeId());

            segmentCombo.populateForExchange(currentStock.getExchangeId());
            segmentCombo.selectSegmentById(currentStock.getSegmentId());

            stockCombo.setStocksForSegment((Segment) segmentCombo.getSelectedItem());
            stockCombo.selectStock(currentStock);

        } else {
            // aucun titre trouve: on preselectionne une place
            exchangeCombo.setSelectedIndex(1);

            segmentCombo.populateForExchange(((Exchange) exchangeCombo.getSelectedItem()).getId());

            // on selectionne le premier segment
            if (segmentCombo.getModel().getSize() > 0) {

                segmentCombo.setSelectedIndex(0);

                stockCombo.setStocksForSegment((Segment) segmentCombo.getSelectedItem());

                // on selectionne le premier titre
                if (stockCombo.getModel().getSize() > 0) {

                    stockCombo.selectIndex(0);
                    // Storing the first stock ensures the parameter names an existing stock even
                    // if the user changes nothing.
                    storeStockId(paramKey, stockCombo.getSelectedStock());
                }
            }
        }

        // changement d'un des combos
        exchangeCombo.addActionListener((e) -> {

            segmentCombo.populateForExchange(((Exchange) exchangeCombo.getSelectedItem()).getId());

            // selectionner le premier segment
            if (segmentCombo.getModel().getSize() > 0) {
                // Selecting the first segment fires the segment listener, which reloads the stocks
                // and stores the first one, so changing the exchange updates the whole cascade.
                segmentCombo.setSelectedIndex(0);
            }
        });

        // changement d'un des combos
        segmentCombo.addActionListener((e) -> {

            stockCombo.setStocksForSegment((Segment) segmentCombo.getSelectedItem());

            // selectionner le premier titre
            if (stockCombo.getItemCount() > 0) {
                stockCombo.selectIndex(0);
                // Reloading the stock list always stores its first entry, so the parameter never
                // keeps a stock from the previous segment.
                storeStockId(paramKey, stockCombo.getSelectedStock());
            }
        });

        // changement d'un des combos
        stockCombo.addActionListener((e) -> {

            // si ce n'est pas une notification du vidage du combo...
            if (stockCombo.getSelectedIndex() >= 0) {
                // A selected index of -1 occurs while the list is being replaced; it is ignored so
                // no stale or null stock is stored.
                storeStockId(paramKey, stockCombo.getSelectedStock());
            }
        });
    }

    /**
     * Enregistre l'identifiant du titre sélectionné.
     */
    private void storeStockId(String paramKey, Stock stock) {

        // Stores the id as text; a null stock leaves the previous value untouched.
        if (stock != null) {
            parameters.setString(paramKey, String.valueOf(stock.getId()));
        }
    }

    /**
     * Ajoute au panneau les controles de saisie de la periodicite du signal.
     */
    private void addPeriodicityField(JPanel panel, Signal2 signal) {

        // Builds the choice between the signal's default periodicity and an explicit one. The
        // choice is written to the signal itself rather than to the parameter copy, so it takes
        // effect even if the dialog is not validated.
        JComboBox<Periodicite> periodicityCombo = createPeriodicityCombo(signal);

        JRadioButton defaultFrequencyRadio = new JRadioButton();
        JRadioButton frequencyRadio = new JRadioButton();

        // Adds a separating gap only when parameter rows were already added above.
        if (panel.getComponentCount() > 0) {
            panel.add(new JLabel(), "gaptop 10, span");
        }

        panel.add(new JLabel(Messages.getLocalizedString("word.frequency") + ":"), "left, span");
        panel.add(defaultFrequencyRadio, "right, gapleft 20");
        panel.add(new JLabel(Messages.getLocalizedString("lib.per.default")), "wrap");
        panel.add(frequencyRadio, "right, gapleft 20");
        panel.add(periodicityCombo);

        var buttonGroup = new ButtonGroup();
        buttonGroup.add(defaultFrequencyRadio);
        buttonGroup.add(frequencyRadio);

        // A null periodicity on the signal means "use default", so the default radio starts
        // selected and the combo disabled.
        defaultFrequencyRadio.setSelected(signal.getPeriodicity() == null);
        frequencyRadio.setSelected(signal.getPeriodicity() != null);

        periodicityCombo.setSelectedItem(signal.getPeriodicity());
        periodicityCombo.setEnabled(signal.getPeriodicity() != null);

        // Both radios share the same logic: the combo is enabled only when an explicit frequency
        // is chosen. Choosing default clears the signal's periodicity, and choosing explicit
        // restores the saved one or falls back to the first entry.
        defaultFrequencyRadio.addActionListener((event) -> {

            periodicityCombo.setEnabled(frequencyRadio.isSelected());

            if (defaultFrequencyRadio.isSelected()) {

                signal.setPeriodicity((Periodicite) null);

            } else if (frequencyRadio.isSelected()) {

                // select last saved period, if any, otherwise the first item
                if (signal.getPeriodicity() != null) {
                    periodicityCombo.setSelectedItem(signal.getPeriodicity());
                } else {
                    periodicityCombo.setSelectedIndex(0);
                }

                signal.setPeriodicity((Periodicite) periodicityCombo.getSelectedItem());
            }
        });

        // Same handling as the default radio, so clicking either button recomputes the state from
        // whichever is selected.
        frequencyRadio.addActionListener((event) -> {

            periodicityCombo.setEnabled(frequencyRadio.isSelected());

            if (defaultFrequencyRadio.isSelected()) {

                signal.setPeriodicity((Periodicite) null);

            } else if (frequencyRadio.isSelected()) {

                // select last saved period, if any, otherwise the first item
                if (signal.getPeriodicity() != null) {
                    periodicityCombo.setSelectedItem(signal.getPeriodicity());
                } else {
                    periodicityCombo.setSelectedIndex(0);
                }

                signal.setPeriodicity((Periodicite) periodicityCombo.getSelectedItem());
            }
        });
    }

    private JComboBox<Periodicite> createPeriodicityCombo(Signal2 signal) {

        var periodicityCombo = new JComboBox<Periodicite>();
        periodicityCombo.setMaximumRowCount(20);
        periodicityCombo.setRenderer(new ComboItemRenderer<Periodicite>(Periodicite::getLabelMenu));
        // Lists every periodicity, and the renderer shows each one's menu label.
        periodicityCombo.setModel(new DefaultComboBoxModel<>(Periodicite.PERIODES_ALL));

        // Each selection writes straight into the signal, which keeps it in step with the combo.
        periodicityCombo.addActionListener((e) -> {
            signal.setPeriodicity((Periodicite) periodicityCombo.getSelectedItem());
        });

        return periodicityCombo;
    }

    /**
     * Ajoute au panneau les controles permettant d'associer une plage de
     * valeurs au parametre.
     */
    private void addVariatorControls(JPanel panel, Parameter parametre, Component component) {

        // Adds three cells: a checkbox, a profile combo and a button. Ticking the checkbox
        // attaches a range to the parameter and disables its single-value editor.
        var rangeCheckBox = new JCheckBox();
        var rangesCombo = new JComboBox<ParamRange>(new DefaultComboBoxModel<>(ranges.toArray(new ParamRange[]{})));
        rangesCombo.setEnabled(rangeCheckBox.isSelected());

        // Listener registered before the preselection below, so preselecting an attached range can
        // already call onVariatorChanged during construction.
        rangesCombo.addActionListener((event) -> {
            onVariatorChanged(parametre, (ParamRange) rangesCombo.getSelectedItem(), rangeCheckBox.isSelected());
        });

        rangesCombo.setRenderer(new ComboItemRenderer<ParamRange>(ParamRange::getName));

        // The supplier reads the combo lazily, so the button always sees the current selection
        // rather than the one at build time.
        var button = createVariatorButton(() -> (ParamRange) rangesCombo.getSelectedItem());
        button.setEnabled(parameters.getVariateur(parametre.getKey()) != null);

        // un objet ParamRange est associe au parametre: on coche la case et on la rend accessible
        if (parameters.getVariateur(parametre.getKey()) != null) {

            rangeCheckBox.setSelected(true);
            rangesCombo.setEnabled(true);

            // on selectionne le ParamRange défini dans la combo
            String rangeName = parameters.getVariateur(parametre.getKey()).getName();
            // Matches the attached range by name; if several profiles share the name the last one
            // wins, and if none matches the combo keeps its default selection.
            for (var range : ranges) {
                if (range.getName().equals(rangeName)) {
                    rangesCombo.setSelectedItem(range);
                }
            }
        }

        panel.add(rangeCheckBox);
        panel.add(rangesCombo);
        panel.add(button);

        rangeCheckBox.addActionListener((event) -> {

            // Notifies the subclass first, then enables the combo and button and disables the
            // value editor while a range is active.
            onVariatorChanged(parametre, (ParamRange) rangesCombo.getSelectedItem(), rangeCheckBox.isSelected());

            rangesCombo.setEnabled(rangeCheckBox.isSelected());
            button.setEnabled(rangeCheckBox.isSelected());
            component.setEnabled(!rangeCheckBox.isSelected());

            // On unticking, the editor is refreshed from the copy so it shows the current single
            // value; text fields go through numberFormat like the other double fields.
            if (!rangeCheckBox.isSelected() && component instanceof JSpinner) {
                ((JSpinner) component).setValue(parameters.get(parametre.getKey()));
            } else if (!rangeCheckBox.isSelected() && component instanceof JTextField) {
                ((JTextField) component).setText(numberFormat.format(parameters.get(parametre.getKey())));
            }
        });
    }

    /**
     * Cree le bouton associe a la plage selectionnee. A redefinir dans les
     * classes derivees.
     */
    protected JButton createVariatorButton(Supplier<ParamRange> supplier) {
        // Default button with no label and no action, handed the supplier of the currently
        // selected range; subclasses override it to give the button a purpose.
        return new JButton();
    }

    /**
     * Appele lorsque la plage associee au parametre change. A redefinir dans
     * les classes derivees.
     */
    protected void onVariatorChanged(Parameter parametre, ParamRange paramRange, boolean selected) {
    }
}
