package com.garverel.axialfinance.trading.signal;

import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.dialogs.ParametersDialog;
import com.garverel.axialfinance.trading.indicateurs.FrameVariateurs;
import com.garverel.axialfinance.trading.variateurs.ListVariateur;
import com.garverel.axialfinance.trading.variateurs.NumericVariateur;
import com.garverel.axialfinance.trading.variateurs.Variateur;
import com.garverel.axialfinance.trading.variateurs.VariationRange;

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
    protected JButton createVariateurButton(final Supplier<VariationRange> saiser) {
        JButton bt = new JButton("M");
        bt.setMaximumSize(new Dimension(18, 18));
        bt.addActionListener(e -> {
            FrameVariateurs frm = new FrameVariateurs(super.frame, saiser.get());
            frm.setPack();
            frm.setVisible(true);
        });
        return bt;
    }

    @Override
    protected void updateVariateur(Parameter parameter, VariationRange range, boolean add) {
        String key = parameter.getKey();
        if (add) {
            if (range != null && sequences != null) {
                Variateur sequence = sequences.get(range.getName());
                if (sequence == null) {
                    if (range.getMode() == VariationRange.MODE_RANGE) {
                        NumericVariateur numericSequence = new NumericVariateur();
                        numericSequence.setName(range.getName());
                        numericSequence.setDescription(key);
                        numericSequence.setStart(range.getMin());
                        numericSequence.setEnd(range.getMax());
                        numericSequence.setStep(range.getStep());
                        sequence = numericSequence;
                    } else if (range.getMode() == VariationRange.MODE_LIST) {
                        ListVariateur listSequence = new ListVariateur<>();
                        listSequence.setName(range.getName());
                        listSequence.setDescription(key);
                        listSequence.setItems(range.getValues());
                        sequence = listSequence;
                    }
                    sequences.put(range.getName(), sequence);
                }
                params.setVariateur(key, sequence);
            }
        } else {
            params.removeVariateur(key);
        }
    }
}
