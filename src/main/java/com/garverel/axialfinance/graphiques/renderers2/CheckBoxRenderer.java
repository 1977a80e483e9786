/*
 * Renders a cell as a centred check box that takes the background the base renderer computed, so
 * stripes, scheme colours and the update highlight still show.
 */
package com.garverel.axialfinance.graphiques.renderers2;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * A renderer for check boxes, drawn with the background of the row.
 *
 */
public class CheckBoxRenderer extends RecapTableRenderer {
    
    private JCheckBox checkBox;

    public CheckBoxRenderer(Color oddRowColor, Color evenRowColor,
            int alignment) {
        super(oddRowColor, evenRowColor, alignment, null);
        // One check box is reused for every cell this renderer paints.
        checkBox = new JCheckBox();
        checkBox.setHorizontalAlignment(SwingConstants.CENTER);
    }
    
    /** {@inheritDoc} */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column) {
        // This call is made only for its background; the component it returns is discarded.
        Component rendered = super.getTableCellRendererComponent(table, value,
                isSelected, hasFocus, row, column);
        
        checkBox.setBackground(rendered.getBackground());
        // A value that is not a Boolean, including null, shows unchecked.
        checkBox.setSelected(value instanceof Boolean ? ((Boolean)value).booleanValue() : false);

        return checkBox;
    }

}
