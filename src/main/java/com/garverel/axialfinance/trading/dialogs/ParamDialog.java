/*
 * Edits one Parameter through a staging copy. loadParam fills the copy and the form from an
 * existing parameter, or builds a blank integer one. On OK, saveParam either appends the copy to
 * the shared list or writes its fields back onto the original. The value cell, the panel's sixth
 * component, is swapped between a text field, a price combo and a moving-average combo as the type
 * changes, and each editor writes straight into the staging copy. When the type is fixed, each
 * type change is first checked against per-type counts over the list, and after saving the
 * ParamListener learns whether this was an edit and at which index.
 */
package com.garverel.axialfinance.trading.dialogs;

import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.commons.PriceUnit;
import com.garverel.axialfinance.commons.MovingAverageType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.listeners.ActionFocusListener;

import java.awt.Color;
import java.awt.Component;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog for editing a single {@link Parameter}. Creation and editing both
 * share this form: name, type, default value. Type-specific editors are
 * swapped in (price field, moving-average combo) when selected.
 */
public class ParamDialog {

    /**
     * Shared cap for INT and DOUBLE parameters together; it also sets the combo's visible row
     * count and the value field's column width.
     */
    private static final int MAX_NUMERIC = 10; // int + double combined
    /**
     * These caps are checked by checkTypeLimit for PRIX, MOVAVER, STOCK and UNITE parameters.
     */
    private static final int MAX_PRICE = 10;
    private static final int MAX_MOVAVER = 5;
    private static final int MAX_STOCK = 3;
    private static final int MAX_UNITE = 3;

    private DialogFrame dialog;
    /**
     * Shared with the caller: new parameters are appended to it, and checkTypeLimit counts over
     * it.
     */
    private List<Parameter> params;
    /** The parameter being edited - staging copy until "Ok". */
    private Parameter param;
    /** The original parameter (null if creating a new one). */
    private Parameter original;
    private JPanel panel;
    private JComboBox<ParamType> typeCombo;
    private JTextField nameField;
    private JTextField valueField;
    private JComboBox<PriceField> priceCombo;
    private JComboBox<MovingAverageType> maCombo;
    /**
     * True once loadParam receives an existing parameter; it is passed to the listener on OK.
     */
    private boolean editing;
    /**
     * Set by applyTypeLock; when true, each type change must pass checkTypeLimit.
     */
    private boolean typeFixed;
    private ParamListener listener;
    /**
     * Position given by the caller; applyTypeLock locks editors only at 0, and the listener
     * receives it back.
     */
    private int index;

    public ParamDialog(Component owner, Parameter parameter, List<Parameter> params, int index) {
        this.dialog = DialogFrame.createDialog(Messages.getLocalizedString("word.param"), owner);
        this.params = params;
        this.index = index;

        typeCombo = new JComboBox<>(ParamType.commonTypes);
        typeCombo.setMaximumRowCount(MAX_NUMERIC);
        typeCombo.setForeground(new Color(10, 10, 124));
        typeCombo.setRenderer(new ComboItemRenderer<>(ParamType::getLabel));

        nameField = new JTextField(10);
        nameField.setHorizontalAlignment(SwingConstants.CENTER);
        // Enter in the name field moves focus to the value field, and Enter in the value field
        // moves it back.
        nameField.addActionListener(e -> (valueField).requestFocus());

        valueField = new JTextField(MAX_NUMERIC);
        valueField.setHorizontalAlignment(SwingConstants.CENTER);
        valueField.addActionListener(e -> (nameField).requestFocus());
        // Focus events on the value field run parseValue on its text; this is the only path from
        // typed text into the staging parameter, since saveParam does not read the field.
        valueField.addFocusListener(new ActionFocusListener(e -> parseValue(valueField.getText())));

        priceCombo = new JComboBox<>(PriceField.values());
        priceCombo.setSelectedItem(PriceField.CLOSE);
        priceCombo.setRenderer(new ComboItemRenderer<>(PriceField::getLabel));

        maCombo = new JComboBox<>(MovingAverageType.displayOrder);
        maCombo.setSelectedItem(MovingAverageType.ARITH);
        maCombo.setRenderer(new ComboItemRenderer<>(MovingAverageType::getLabel));

        // build layout
        panel = new JPanel(new MigLayout("wrap 2, ins 0", "[80]1u[fill]"));
        // Labels and editors alternate, making the value editor component 5 at cell 1 2, which
        // both the type listener and loadParam replace by that index.
        panel.add(new JLabel(Messages.getLocalizedString("word.name")));
        panel.add(nameField);
        panel.add(new JLabel(Messages.getLocalizedString("word.type")));
        panel.add(typeCombo);
        panel.add(new JLabel(Messages.getLocalizedString("lib.default.value")));
        panel.add(valueField);

        // buttons
        JButton ok = Buttons.createButton(Messages.getLocalizedString("word.ok"));
        // Saves before notifying so the listener sees the updated list or original; editing here
        // is the field set by loadParam.
        ok.addActionListener(e -> {
            saveParam();
            if (listener != null) {
                listener.paramUpdated(this.editing, index);
            }
            dialog.dispose();
        });

        JButton cancel = Buttons.createButton(Messages.getLocalizedString("verb.cancel"));
        cancel.addActionListener(new CloseWindowAction(dialog));

        dialog.addCentre(panel);
        dialog.addBas(ok, cancel);

        // Loaded before the type listener is attached, so the setSelectedItem inside loadParam
        // does not reset the copied value to the type's default.
        loadParam(parameter);

        // listeners
        typeCombo.addActionListener(e -> {
            // After setTypeDefault replaces the staged value with the type's default, the matching
            // editor is shown. Numeric types get an enabled text field, and PRIX and MOVAVER get
            // their combos. UNITE gets a disabled field fixed to DEVISE, and any other type gets a
            // disabled field with its display value. If checkTypeLimit refuses, nothing changes
            // here and the dialog is already closed.
            if (typeCombo.getSelectedItem() == null) {
                return;
            }
            ParamType type = (ParamType) typeCombo.getSelectedItem();
            boolean ok1 = true;
            if (typeFixed) {
                ok1 = checkTypeLimit(type);
            }
            if (ok1) {
                setTypeDefault(param, type);
                if (type.isNumeric()) {
                    replaceComponent(panel.getComponent(5), valueField);
                    valueField.setEnabled(true);
                    valueField.setText(param.getDisplayValue());
                } else if (type == ParamType.PRIX) {
                    replaceComponent(panel.getComponent(5), priceCombo);
                    priceCombo.setSelectedItem(param.getValue());
                } else if (type == ParamType.MOVAVER) {
                    replaceComponent(panel.getComponent(5), maCombo);
                    maCombo.setSelectedItem(param.getValue());
                } else if (type == ParamType.UNITE) {
                    replaceComponent(panel.getComponent(5), valueField);
                    valueField.setEnabled(false);
                    valueField.setText(PriceUnit.DEVISE.getLocalizedLabel());
                    param.setValue(PriceUnit.DEVISE);
                } else {
                    replaceComponent(panel.getComponent(5), valueField);
                    valueField.setEnabled(false);
                    valueField.setText(param.getDisplayValue());
                }
            }
        });

        // The combos write their selection straight into the staging copy; the original changes
        // only in saveParam.
        priceCombo.addActionListener(e -> {
            PriceField price = (PriceField) priceCombo.getSelectedItem();
            param.setValue(price);
        });

        maCombo.addActionListener(e -> {
            MovingAverageType movAver = (MovingAverageType) maCombo.getSelectedItem();
            param.setValue(movAver);
        });
    }

    /** Display the dialog centered on its owner. */
    public void show(Component owner) {
        dialog.setPack();
        WindowPlacement.centerOnComponent(owner, dialog);
        dialog.setVisible(true);
    }

    public void setListener(ParamListener listener) {
        this.listener = listener;
    }

    /** Locks the name and type editors of the first parameter when the type is fixed and it is not being edited. */
    public void applyTypeLock(boolean typeFixed, boolean editing) {
        // The lock depends on the editing argument, not the editing field; typeFixed is kept for
        // later type changes even when nothing is locked.
        this.typeFixed = typeFixed;
        if (this.typeFixed && index == 0 && !editing) {
            nameField.setEnabled(false);
            typeCombo.setEnabled(false);
        }
    }

    /**
     * A null argument starts a new INT parameter with empty key and name and number 0.0. Otherwise
     * the name, type, value, key, minimum and step are copied, so Cancel leaves the original
     * untouched.
     */
    private void loadParam(Parameter param2) {
        if (param2 == null) {
            this.editing = false;
            this.param = new Parameter("", ParamType.INT);
            param.setKey("");
            param.setName("");
            param.setNumber(0.0);
            typeCombo.setSelectedItem(ParamType.INT);
        } else {
            this.original = param2;
            this.editing = true;
            param = new Parameter(param2.getName(), param2.getType());
            param.setValue(param2.getValue());
            param.setKey(param2.getKey());
            param.setMinimum(param2.getMinimum());
            param.setStep(param2.getStep());
            typeCombo.setSelectedItem(param.getType());
        }
        valueField.setEnabled(param.getType().isNumeric());
        nameField.setText(param.getKey());

        // The stored value must match its type: a PriceField for PRIX, a MovingAverageType for
        // MOVAVER, a PriceUnit for UNITE; otherwise the casts below throw ClassCastException.
        if (param.getType() == ParamType.PRIX) {
            replaceComponent(panel.getComponent(5), priceCombo);
            PriceField field = (PriceField) param.getValue();
            priceCombo.setSelectedItem(field);
        } else if (param.getType() == ParamType.MOVAVER) {
            replaceComponent(panel.getComponent(5), maCombo);
            MovingAverageType movaver = (MovingAverageType) param.getValue();
            maCombo.setSelectedItem(movaver);
        } else if (param.getType() == ParamType.UNITE) {
            valueField.setEnabled(false);
            PriceUnit unit = (PriceUnit) param.getValue();
            valueField.setText(unit.getLocalizedLabel());
        } else {
            if (!param.getType().isNumeric()) {
                valueField.setEnabled(false);
            }
            valueField.setText(param.getDisplayValue());
        }
    }

    /**
     * The new editor is added at the end of the panel's component list, so it stays component 5
     * for the next swap; validate and repaint make the layout show it.
     */
    private void replaceComponent(Component previous, Component newComp) {
        panel.remove(previous);
        panel.add(newComp, "cell 1 2");
        panel.validate();
        panel.repaint();
    }

    /**
     * Called only with the staging parameter. INT and DOUBLE both reset the number to 0.0 and
     * differ in the visible flag, true for INT and false for DOUBLE. STOCK, PRIX, MOVAVER and
     * UNITE get fixed default values, and any other type keeps its value.
     */
    private void setTypeDefault(Parameter param2, ParamType type) {
        param2.setType(type);
        if (type == ParamType.INT) {
            param.setVisible(true);
            param.setNumber(0.0);
        } else if (type == ParamType.DOUBLE) {
            param.setVisible(false);
            param.setNumber(0.0);
        } else if (type == ParamType.STOCK) {
            param.setValue("15328");
        } else if (type == ParamType.PRIX) {
            param.setValue(PriceField.CLOSE);
        } else if (type == ParamType.MOVAVER) {
            param.setValue(MovingAverageType.ARITH);
        } else if (type == ParamType.UNITE) {
            param.setValue(PriceUnit.DEVISE);
        }
    }

    /**
     * INT and DOUBLE text goes through NumberParser, and every other type stores the raw string;
     * the field is then rewritten with the parameter's display value, so it shows the stored form
     * rather than what was typed.
     */
    private void parseValue(String val) {
        if (param.getType() == ParamType.INT) {
            int parsed = NumberParser.parseInt(val);
            param.setValue(parsed);
        } else if (param.getType() == ParamType.DOUBLE) {
            double parsed = NumberParser.parseDouble(val);
            param.setValue(parsed);
        } else if (param.getType() == ParamType.PRIX) {
            param.setValue(val);
        } else if (param.getType() == ParamType.MOVAVER) {
            param.setValue(val);
        } else {
            param.setValue(val);
        }
        valueField.setText(param.getDisplayValue());
    }

    /**
     * The trimmed name becomes both key and name, and the type always comes from the combo. A new
     * parameter is appended to the end of the shared list. An edited one has its fields copied
     * onto the original object, so references to it elsewhere see the change.
     */
    private void saveParam() {
        String newName = nameField.getText().trim();
        if (original == null) {
            param.setType((ParamType) typeCombo.getSelectedItem());
            param.setKey(newName);
            param.setName(newName);
            params.add(param);
        } else {
            original.setType((ParamType) typeCombo.getSelectedItem());
            original.setKey(newName);
            original.setName(newName);
            original.setValue(param.getValue());
            original.setMinimum(param.getMinimum());
            original.setStep(param.getStep());
        }
    }

    /**
     * Counts the list's parameters by type, skipping index 0. INT and DOUBLE share one cap: with 6
     * INT and 4 DOUBLE present, 6 + 4 = 10 is not below MAX_NUMERIC, so a numeric type is refused.
     * On refusal the dialog is disposed, an error naming the type and cap is shown, and false is
     * returned. A type outside the six counted ones returns false with no message.
     */
    private boolean checkTypeLimit(ParamType type) {
        int nbInt = 0, nbDouble = 0, nbPRIX = 0, nbMOVAVER = 0, nbStock = 0, nbUnite = 0;
        for (int i = 1; i < params.size(); i++) {
            Parameter p = params.get(i);
            if (p.getType() == ParamType.INT) {
                nbInt++;
            } else if (p.getType() == ParamType.DOUBLE) {
                nbDouble++;
            } else if (p.getType() == ParamType.PRIX) {
                nbPRIX++;
            } else if (p.getType() == ParamType.MOVAVER) {
                nbMOVAVER++;
            } else if (p.getType() == ParamType.STOCK) {
                nbStock++;
            } else if (p.getType() == ParamType.UNITE) {
                nbUnite++;
            }
        }
        if (type == ParamType.INT) {
            if (nbInt + nbDouble < MAX_NUMERIC) {
                return true;
            }
            dialog.dispose();
            JOptionPane.showMessageDialog(dialog,
                    Messages.format("mes.rejected.paramtype",
                            Messages.getLocalizedString("lib.numerical"), MAX_NUMERIC),
                    Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
            return false;
        } else if (type == ParamType.DOUBLE) {
            if (nbInt + nbDouble < MAX_NUMERIC) {
                return true;
            }
            dialog.dispose();
            JOptionPane.showMessageDialog(dialog,
                    Messages.format("mes.rejected.paramtype",
                            Messages.getLocalizedString("lib.numerical"), MAX_NUMERIC),
                    Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
            return false;
        } else if (type == ParamType.PRIX) {
            if (nbPRIX < MAX_PRICE) {
                return true;
            }
            dialog.dispose();
            // The type label is taken by position from ParamType.commonTypes, so these indexes
            // must match that array's order.
            JOptionPane.showMessageDialog(dialog,
                    Messages.format("mes.rejected.paramtype",
                            ParamType.commonTypes[2].getLabel(), MAX_PRICE),
                    Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
            return false;
        } else if (type == ParamType.MOVAVER) {
            if (nbMOVAVER < MAX_MOVAVER) {
                return true;
            }
            dialog.dispose();
            JOptionPane.showMessageDialog(dialog,
                    Messages.format("mes.rejected.paramtype",
                            ParamType.commonTypes[3].getLabel(), MAX_MOVAVER),
                    Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
            return false;
        } else if (type == ParamType.STOCK) {
            if (nbStock < MAX_STOCK) {
                return true;
            }
            dialog.dispose();
            JOptionPane.showMessageDialog(dialog,
                    Messages.format("mes.rejected.paramtype",
                            ParamType.commonTypes[4].getLabel(), MAX_STOCK),
                    Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
            return false;
        } else if (type == ParamType.UNITE) {
            if (nbUnite < MAX_UNITE) {
                return true;
            }
            dialog.dispose();
            JOptionPane.showMessageDialog(dialog,
                    Messages.format("mes.rejected.paramtype",
                            ParamType.commonTypes[5].getLabel(), MAX_UNITE),
                    Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return false;
    }
}
