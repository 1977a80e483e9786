/*
 * Extends the Ocean theme by adding entries over Ocean's own defaults. It turns off bold Metal
 * fonts, sets combo box, desktop and table colors, registers custom UI delegates for internal
 * frames, tables, spinners and separators, and supplies custom frame icons, border and tree icons.
 */
package com.garverel.commun.ui.lookandfeel;

import com.garverel.commun.ui.SignIcon;

import java.awt.Color;

import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;
import javax.swing.plaf.IconUIResource;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.plaf.metal.MetalIconFactory;
import javax.swing.plaf.metal.OceanTheme;

/**
 * Ocean theme with Axial Finance specific UI defaults.
 */
public class AxialFinanceTheme extends OceanTheme {
    @Override
    public void addCustomEntriesToTable(UIDefaults table) {
        //We need to call super to get the additional data from ocean.
        super.addCustomEntriesToTable(table);
        //turn off boldMetal
        UIManager.put("swing.boldMetal", false);
        // The bold-font flag is written both to the global UIManager and to this table, so both
        // places see plain fonts.
        table.put("swing.boldMetal", false);

        //white combobox background
        table.put("ComboBox.background", new ColorUIResource(Color.WHITE));
        // UI delegates are registered by class name, and UIDefaults instantiates them through
        // their static createUI methods.
        table.put("InternalFrameUI", AxialFinanceInternalFrameUI.class.getName());
        table.put("InternalFrame.border", new InternalFrameBorder());
        // All four frame button icons are 14x14 pixels.
        table.put("InternalFrame.closeIcon", new CloseIcon(14, 14));
        table.put("InternalFrame.minimizeIcon", new MinimizeIcon(14, 14));
        table.put("InternalFrame.maximizeIcon", new MaximizeIcon(14, 14));
        table.put("InternalFrame.iconifyIcon", new IconifyIcon(14, 14));
        table.put("Desktop.background", new ColorUIResource(250, 250, 250));

        // Transparent focus indicator on tabs
        table.put("TabbedPane.focus", new ColorUIResource(new Color(0, 0, 0, 0)));
        table.put("Table.gridColor", new ColorUIResource(Color.LIGHT_GRAY));
        // The table delegate recolors text on enable changes using "Table.disabledForeground"
        // below.
        table.put("TableUI", AxialFinanceTableUI.class.getName());
        table.put("Table.alternateRowColor", new ColorUIResource(0xfa_fa_fa));
        table.put("Table.disabledForeground", new ColorUIResource(Color.LIGHT_GRAY));
        table.put("Tree.collapsedIcon", new IconUIResource(new SignIcon('+')));
        table.put("Tree.expandedIcon", new IconUIResource(new SignIcon('-')));
        // Negative top and bottom insets pull the combo box content 2 pixels closer to the top and
        // bottom edges.
        table.put("ComboBox.padding", new InsetsUIResource(-2, 0, -2, 0));
        table.put("TitledBorder.border", new BorderUIResource.EtchedBorderUIResource());
        // Wraps Metal's radio button menu item icon in RadioButtonMenuItemIcon.
        table.put("RadioButtonMenuItem.checkIcon", new RadioButtonMenuItemIcon(MetalIconFactory.getRadioButtonMenuItemIcon()));
        table.put("SpinnerUI", AxialFinanceSpinnerUI.class.getName());
        table.put("SeparatorUI", AxialFinanceSeparatorUI.class.getName());
    }
}
