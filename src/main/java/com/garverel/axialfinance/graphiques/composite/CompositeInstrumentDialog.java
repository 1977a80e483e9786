/*
 * Builds a non-modal Swing dialog that creates a composite instrument, or edits the one passed in,
 * from a name, a decimals spinner, a formula and one stock-picker row per formula variable. The
 * FormulaField reports each variable change through handle, which rebuilds stockVariables and then
 * the VariablesPanel rows. Picking a stock in a row writes into the same map. On save, validate
 * copies the trimmed field values into compositeName and formulaText and checks subscriptions. A
 * background thread then registers a new composite or updates the existing one, while the dialog
 * closes at once.
 */
package com.garverel.axialfinance.graphiques.composite;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.persistence.EchelleCotationCache;
import com.garverel.axialfinance.persistence.SubscriptionDao;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.caltarex.CaltaRexSymbols;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

public class CompositeInstrumentDialog implements StringsHandler {
    
    private DialogFrame dialog;
    private Container owner;
    /**
     * Null means creation mode. Otherwise it is the instrument being edited, and it is changed
     * only when the save thread runs.
     */
    private CompositeInstrument composite;
    private ListePerso stocksPanel;
    
    private String compositeName;
    private JSpinner decimalsSpinner;
    private String formulaText;
    /**
     * Maps each variable name, without its dollar sign, to the chosen stock, or to null until one
     * is picked. The insertion order follows the formula and gives the row order. handle,
     * VariablesPanel and validate all read or rewrite this map.
     */
    private Map<String,Stock> stockVariables = new LinkedHashMap<String,Stock>();
    
    private JTextField nameField;
    private FormulaField formulaField;
    private VariablesPanel variablesPanel;

    public CompositeInstrumentDialog(Container sheetFrame, CompositeInstrument composite, ListePerso stocksPanel) {
        this.owner = sheetFrame;
        this.composite = composite;
        this.stocksPanel = stocksPanel;
        if (this.composite != null) {
            compositeName = composite.getName();
            formulaText = composite.getExpression();
            // The entries are copied into the dialog's own map, so picks made in the dialog do not
            // reach the edited composite until the registry update.
            stockVariables.putAll(composite.getComponents());
        }
        
        dialog = DialogFrame.createDialog(Messages.getLocalizedString("titre.create.composite.instrument"), sheetFrame);
        Icons.applyDefaultIcons(dialog);
        dialog.setModal(false);
        
        nameField = new JTextField(compositeName, 12);
        formulaField = new FormulaField(formulaText, 20);
        formulaField.setListener(this);
        // The start index comes from the composite's echelle id, or is 2 when creating. The model
        // range 0..5 matches the six indices that indexToEchelle converts back.
        decimalsSpinner = new JSpinner(new SpinnerNumberModel(echelleToIndex(composite), 0, 5, 1));
        
        // Must come after the dialog is created, because the constructor's refreshRows ends with
        // dialog.pack().
        variablesPanel = new VariablesPanel();
        
        JPanel panel = new JPanel(new MigLayout("wrap 1, fill, ins 0", "[left]", "[]1u[]0[]0[]1u[]0.5u[]"));
        panel.add(new JLabel(Messages.getLocalizedString("word.label")), " split 2");
        panel.add(nameField, "gapleft 1u");
        panel.add(new JLabel(Messages.getLocalizedString("lib.nbr.decimales")), " split 2");
        panel.add(decimalsSpinner, "gapleft 1u");
        panel.add(new JLabel(Messages.getLocalizedString("lib.comp.formula") + " :"), "gaptop 0.5u");
        panel.add(formulaField, "wrap, growx, width 300::450");
        panel.add(createExampleLabel(), "center");
        panel.add(new JLabel(Messages.getLocalizedString("lib.set.instr.pervar") + " :"));
        panel.add(variablesPanel, "growx");
        
        // The same button either adds or modifies, depending on whether a composite was supplied.
        String txt = (this.composite == null) ? Messages.getLocalizedString("verb.add") : Messages.getLocalizedString("verb.modify");
        JButton save = Buttons.createButton(txt);
        save.addActionListener((ActionEvent ae) -> {
            saveComposite();
        });
        
        JButton cancel = Buttons.createButton(Messages.getLocalizedString("verb.cancel"));
        cancel.addActionListener(new CloseWindowAction(dialog));
        
        dialog.addCentre(panel);
        dialog.addBas(save, cancel);
    }
    
    /**
     * Packs before centring, so that the final size is used to place the dialog over the owner.
     */
    public void show() {
        dialog.setPack();
        WindowPlacement.centerOnComponent(owner, dialog);
        dialog.setVisible(true);
    }

    /**
     * Rebuilds stockVariables in the order of the formula's variables. A variable seen before
     * keeps its stock. A new one takes the stock of removedVariable if that variable had one, and
     * otherwise starts as null. Names gone from the formula are dropped. Example: map {A=s},
     * variables [AB], removedVariable A gives {AB=s}. The copy is taken because the map is cleared
     * before it is refilled.
     */
    @Override
    public void handle(List<String> variables, String removedVariable, String addedVariable) {
        // Je vérifie si une de mes variables a changé. Si oui, je l'update 
        TreeMap<String,Stock> cloneMap = new TreeMap<String,Stock>(stockVariables);
        stockVariables.clear();
        for (String var : variables) {
            if (cloneMap.containsKey(var)) {
                stockVariables.put(var, cloneMap.get(var));
            } else if (removedVariable != null && cloneMap.get(removedVariable) != null) {
                stockVariables.put(var, cloneMap.get(removedVariable));
            } else {
                stockVariables.put(var, null);
            }
        }
        
        // Je rafraichis mes variables
        variablesPanel.refreshRows();
    }
    
    /**
     * Nothing runs until validate returns null. Otherwise its message is shown and the dialog
     * stays open for correction.
     */
    private void saveComposite() {
        String error = validate();
        if (error == null) {
            // The thread reads compositeName, formulaText and stockVariables as validate left
            // them. The dialog is disposed without waiting for the thread to finish.
            new Thread("SetCompositeInstrument") {
                public void run() {
                    if (composite == null) {
                        // Je crée le composite
                        CompositeInstrument newComposite = new CompositeInstrument();
                        newComposite.setName(compositeName);
                        newComposite.setMnemo("$$$");
                        newComposite.setExpression(formulaText);
                        newComposite.getComponents().putAll(stockVariables);
                        // The spinner index is turned back into an echelle id, and the cached
                        // echelle object for that id is attached.
                        newComposite.setEchelle(EchelleCotationCache.getInstance().getEchelle(indexToEchelle()));
                        CompositeInstrumentRegistry.getInstance().register(newComposite, stocksPanel);
                    } else {
                        // Je modifie le composite
                        composite.setName(compositeName);
                        composite.setEchelle(EchelleCotationCache.getInstance().getEchelle(indexToEchelle()));
                        // Name and echelle are set directly, while the expression and components
                        // are handed to the registry's update.
                        CompositeInstrumentRegistry.getInstance().update(composite, formulaText, stockVariables);
                    }
                }
            }.start();
            dialog.dispose();
        } else {
            JOptionPane.showMessageDialog(dialog, error, Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Returns null when everything passes, or else the localized message for the first failed
     * check. As a side effect it stores the trimmed name and formula in the fields that
     * saveComposite's thread uses.
     */
    private String validate() {
        if (StringUtils.isBlank(nameField.getText())) {
            return Messages.getLocalizedString("lib.label.unknown");
        } else {
            compositeName = nameField.getText().trim();
        }
        
        if (StringUtils.isBlank(formulaField.getText())) {
            return Messages.getLocalizedString("lib.formula.unknown");
        } else {
            formulaText = formulaField.getText().trim();
        }
        
        if (!formulaField.isValidFormula()) {
            return Messages.getLocalizedString("lib.wrong.formula");
        } else {
            formulaText = formulaField.getText().trim();
        }
        
        // A formula with no $ variable leaves the map empty and is refused here.
        if (stockVariables.isEmpty()) {
            return Messages.getLocalizedString("lib.instr.var.unknown");
        }
        
        for (String var : stockVariables.keySet()) {
            if (stockVariables.get(var) == null) {
                return Messages.getLocalizedString("lib.no.instr.variable") + " " + var;
            }
        }
        
        // Unlike the earlier checks, this one gathers every stock with no cached subscription into
        // one message, with one " - name" line each.
        StringBuilder sb = new StringBuilder(Messages.getLocalizedString("mes.no.abon.flux2"));
        boolean hasError = false;
        SubscriptionDao dao = new SubscriptionDao();
        for (String var : stockVariables.keySet()) {
            Stock stock = stockVariables.get(var);
            if (stock != null) {
                if (dao.findCachedForStock(stock).isEmpty()) {
                    hasError = true;
                    sb.append("\n");
                    sb.append(" - " + stock.getName());
                }
            }
        }
        
        if (hasError) {
            return sb.toString();
        }
        
        return null;
    }
    
    /**
     * A three-column grid showing the variable name, the chosen instrument and a search popup. It
     * receives each popup's selection.
     */
    private class VariablesPanel extends JPanel implements SearchSelectionListener {
        
        public VariablesPanel() {
            setLayout(new MigLayout("wrap 3, fill, ins 0", "[left]1u[left]1u[]", "[]0.5r[]"));
            refreshRows();
        }
        
        /**
         * Rebuilds the whole grid from stockVariables: the header row first, then one row per
         * variable. dialog.pack() then resizes the window to the new row count.
         */
        private void refreshRows() {
            removeAll();
            add(new JLabel(Messages.getLocalizedString("word.variable")), "width 80:80:100");
            add(new JLabel("Instrument"), "width 160::");
            add(new JLabel(), "width :120:");
            
            for (String var : stockVariables.keySet()) {
                Stock stock = stockVariables.get(var);
                add(new JLabel(var));
                if (stock != null) {
                    // Stocks from exchanges 20 and 43 show their mnemonic; all others show the
                    // caltaRex symbol.
                    if (stock.getExchange().getId() == 20 || stock.getExchange().getId() == 43) {
                        add(new JLabel(stock.getName() + " (" + stock.getMnemo() + ")"));
                    } else {
                        add(new JLabel(stock.getName() + " (" + CaltaRexSymbols.getSymbol(stock) + ")"));
                    }
                } else {
                    // Placeholder for a variable that has no stock yet. validate refuses to save
                    // while one remains.
                    add(new JLabel("............"));
                }
                
                // Each popup is tied to its variable name, so onStockSelected knows which map
                // entry to replace.
                StockSearchPopup fieldPopup = new StockSearchPopup(var);
                fieldPopup.setPreferredSize(new Dimension(120, 20));
                fieldPopup.setToolTipText(Messages.getLocalizedString("lib.enter.mnemo.instr"));
                fieldPopup.setListener(this);
                add(fieldPopup);
            }
            revalidate();
            repaint();
            dialog.pack();
        }
        
        @Override
        public void onStockSelected(String var, Stock newStock) {
            // Overwrites the entry for that variable, then redraws so the instrument column shows
            // the new choice.
            stockVariables.put(var, newStock);
            refreshRows();
        }
    }
    
    private JLabel createExampleLabel() {
        JLabel label = new JLabel(Messages.getLocalizedString("word.example") + " :   ($VAR1 + 1.4 * $VAR2) / 2 - $K / $rate");
        label.setFont(FontFactory.getHintFont());
        label.setForeground(Color.GRAY);
        return label;
    }
    
    /**
     * Converts an echelle id to a spinner index from 0 to 5. A null stock, a null id or any other
     * id gives 2, the same index as id 1. indexToEchelle is its inverse, so id 16 gives 4, and 4
     * gives 16 again.
     */
    private int echelleToIndex(Stock stock) {
        if (stock != null && stock.getEchelleId() != null) {
            Long echelleId = stock.getEchelleId();
            if (echelleId == 10) {
                return 0;
            } else if (echelleId == 9) {
                return 1;
            } else if (echelleId == 1) {
                return 2;
            } else if (echelleId == 3) {
                return 3;
            } else if (echelleId == 16) {
                return 4;
            } else if (echelleId == 21) {
                return 5;
            } else {
                return 2;
            }
        } else {
            return 2;
        }
    }
    
    /**
     * Reads the spinner index and returns the matching echelle id, using the same pairs as
     * echelleToIndex. Any other value gives 1.
     */
    private int indexToEchelle() {
        if ((Integer)decimalsSpinner.getValue() == 0) {
            return 10;
        } else if ((Integer)decimalsSpinner.getValue() == 1) {
            return 9;
        } else if ((Integer)decimalsSpinner.getValue() == 2) {
            return 1;
        } else if ((Integer)decimalsSpinner.getValue() == 3) {
            return 3;
        } else if ((Integer)decimalsSpinner.getValue() == 4) {
            return 16;
        } else if ((Integer)decimalsSpinner.getValue() == 5) {
            return 21;
        } else {
            return 1;
        }
    }
}
