/*
 * Metal separator UI that watches the separator's "ComboBox.separator" property and, when it
 * becomes true, recolors the separator with the combo box foreground from the UI defaults. The
 * listener is added in installListeners and removed in uninstallListeners.
 */
package com.garverel.commun.ui.lookandfeel;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JSeparator;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalSeparatorUI;

public class AxialFinanceSeparatorUI extends MetalSeparatorUI implements PropertyChangeListener {

    public static ComponentUI createUI(JComponent c) {
        return new AxialFinanceSeparatorUI();
    }

    @Override
    protected void installListeners(JSeparator s) {
        super.installListeners(s);
        // Registered only for this property name, so other property changes never reach
        // propertyChange.
        s.addPropertyChangeListener("ComboBox.separator", this);
    }

    @Override
    protected void uninstallListeners(JSeparator s) {
        super.uninstallListeners(s);
        s.removePropertyChangeListener("ComboBox.separator", this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // Only a new value of true acts; setting it to false or removing it leaves the current
        // foreground as it is.
        if ("ComboBox.separator".equals(event.getPropertyName()) && Boolean.TRUE.equals(event.getNewValue())) {
            ((Component) event.getSource()).setForeground(UIManager.getColor("ComboBox.foreground"));
        }
    }
}
