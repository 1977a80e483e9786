/*
 * Table UI that switches the table foreground between the normal and disabled colors from the UI
 * defaults each time the table's enabled property changes.
 */
package com.garverel.commun.ui.lookandfeel;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicTableUI;

/**
 * modifies the color of a disabled table to the disabledForeground.
 */
public class AxialFinanceTableUI extends BasicTableUI implements PropertyChangeListener {

    public static ComponentUI createUI(JComponent c) {
        return new AxialFinanceTableUI();
    }

    @Override
    public void installUI(JComponent c) {
        // The listener is added after the basic install, so the table is fully set up before any
        // enable change is handled.
        super.installUI(c);
        ((JTable) c).addPropertyChangeListener("enabled", this);
    }

    @Override
    public void uninstallUI(JComponent c) {
        super.uninstallUI(c);
        ((JTable) c).removePropertyChangeListener("enabled", this);
    }

    @Override
    public void propertyChange(PropertyChangeEvent event) {
        // A new value of true selects "Table.foreground"; any other value selects
        // "Table.disabledForeground", which the theme sets to light gray.
        if ("enabled".equals(event.getPropertyName())) {
            ((JTable) event.getSource()).setForeground(UIManager.getColor(Boolean.TRUE.equals(event.getNewValue()) ? "Table.foreground" : "Table.disabledForeground"));
        }
    }
}
