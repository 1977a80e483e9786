/*
 * Basic spinner UI that lets the mouse wheel step the value while the pointer is over the editor's
 * text field. One listener instance is attached at install and again after each editor
 * replacement, and that same reference is used to detach it at uninstall.
 */
package com.garverel.commun.ui.lookandfeel;

import java.awt.event.MouseWheelListener;

import javax.swing.JComponent;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicSpinnerUI;

public class AxialFinanceSpinnerUI extends BasicSpinnerUI {
    /**
     * A negative scroll amount (wheel up) picks the next value, otherwise the previous one. A null
     * value at a model bound leaves the spinner unchanged, and a disabled spinner ignores the
     * wheel.
     */
    private MouseWheelListener wheelListener = event -> {
        if (spinner.isEnabled()) {
            Object value = (event.getUnitsToScroll() < 0) ? spinner.getNextValue() : spinner.getPreviousValue();
            if (value != null) {
                spinner.setValue(value);
            }
        }
    };

    public static ComponentUI createUI(JComponent c) {
        return new AxialFinanceSpinnerUI();
    }

    @Override
    protected void installListeners() {
        super.installListeners();
        installWheelListener();
    }

    /**
     * Only JSpinner.DefaultEditor exposes a text field, so other editors get no wheel stepping.
     */
    protected void installWheelListener() {
        JComponent editor = spinner.getEditor();
        if (editor instanceof JSpinner.DefaultEditor) {
            JTextField textField = ((JSpinner.DefaultEditor) editor).getTextField();
            if (textField != null) {
                textField.addMouseWheelListener(this.wheelListener);
            }
        }
    }

    @Override
    protected void replaceEditor(JComponent oldEditor, JComponent newEditor) {
        super.replaceEditor(oldEditor, newEditor);
        // The new editor has its own text field, which needs the listener attached again.
        installWheelListener();
    }

    @Override
    protected void uninstallListeners() {
        super.uninstallListeners();
        // Detaches from the current editor's text field only, since that is the one reachable at
        // this point.
        JComponent editor = spinner.getEditor();
        if (editor instanceof JSpinner.DefaultEditor) {
            JTextField textField = ((JSpinner.DefaultEditor) editor).getTextField();
            if (textField != null) {
                textField.removeMouseWheelListener(this.wheelListener);
            }
        }
    }
}
