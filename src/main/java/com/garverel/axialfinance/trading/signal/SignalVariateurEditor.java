/*
 * Parameter dialog for a signal that adds a button to open a variator window and turns the range
 * the user picks into an indicator sequence attached to the parameter. ParametersDialog calls
 * createVariatorButton to build each button and onVariatorChanged when a variation is added or
 * removed. Sequences are stored in the inherited sequences map under the range name, so parameters
 * that use the same range name share one sequence object.
 */
package com.garverel.axialfinance.trading.signal;

import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.dialogs.ParametersDialog;
import com.garverel.axialfinance.trading.indicateurs.FrameVariateurs;
import com.garverel.axialfinance.trading.indicatortools.IndicatorSequence;
import com.garverel.axialfinance.trading.indicatortools.ListSequence;
import com.garverel.axialfinance.trading.indicatortools.NumericRange;
import com.garverel.axialfinance.trading.indicatortools.ParamRange;

import java.awt.Dimension;
import java.util.function.Supplier;

import javax.swing.JButton;
import javax.swing.JFrame;

/**
 * Interface de saisie des valeurs d'entrée d'un signal.
 */
public class SignalVariateurEditor extends ParametersDialog {

    public SignalVariateurEditor(JFrame owner, String title) {
        super(owner, title);
    }

    @Override
    protected JButton createVariatorButton(final Supplier<ParamRange> saiser) {
        // The maximum size keeps the button at most 18 by 18 pixels next to its field.
        JButton bt = new JButton("M");
        bt.setMaximumSize(new Dimension(18, 18));
        bt.addActionListener(e -> {
            FrameVariateurs frm = new FrameVariateurs(dialog, saiser.get());
            frm.setPack();
            frm.setVisible(true);
        });
        return bt;
    }

    @Override
    protected void onVariatorChanged(Parameter parameter, ParamRange range, boolean add) {
        // The parameter key identifies the variator in the inherited parameters, for both setting
        // and removal.
        String key = parameter.getKey();
        if (add) {
            // When adding with a null range or before the sequences map exists, the method changes
            // nothing, so no variator is attached.
            if (range != null && sequences != null) {
                IndicatorSequence sequence = sequences.get(range.getName());
                // An existing sequence is reused only when one is already stored under this range
                // name. In that case its description still holds the key of the parameter that
                // created it.
                if (sequence == null) {
                    // Range mode copies min, max and step into a NumericRange, and list mode
                    // copies the values into a ListSequence. Both record the parameter key as
                    // their description.
                    if (range.getMode() == ParamRange.MODE_RANGE) {
                        NumericRange numericSequence = new NumericRange();
                        numericSequence.setName(range.getName());
                        numericSequence.setDescription(key);
                        numericSequence.setStart(range.getMin());
                        numericSequence.setEnd(range.getMax());
                        numericSequence.setStep(range.getStep());
                        sequence = numericSequence;
                    } else if (range.getMode() == ParamRange.MODE_LIST) {
                        ListSequence listSequence = new ListSequence<>();
                        listSequence.setName(range.getName());
                        listSequence.setDescription(key);
                        listSequence.setItems(range.getValues());
                        sequence = listSequence;
                    }
                    // The new sequence is cached under the range name before being attached, so a
                    // later parameter with the same range name gets this same object.
                    sequences.put(range.getName(), sequence);
                }
                parameters.setVariateur(key, sequence);
            }
        } else {
            // Removal goes by key only and does not touch the sequences map, so the cached
            // sequence stays available for reuse.
            parameters.removeVariateur(key);
        }
    }
}
