/*
 * Renders market list entries by name: personal lists, indexes and segments through getNom, other
 * objects through toString, and null as an empty label. Unselected rows are then recoloured:
 * indexes in red when highlighting was requested at construction, and futures or options segments
 * with the palette's adaptive text colour.
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.commun.ui.ComboListCellRenderer;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JList;

public class MarketListCellRenderer extends ComboListCellRenderer {

    /**
     * Stays false with the no-arg constructor, so indexes then keep the default colour.
     */
    private boolean highlightIndexes;

    public MarketListCellRenderer() {
    }

    public MarketListCellRenderer(boolean highlightIndexes) {
        this.highlightIndexes = highlightIndexes;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        String text = "";
        if (value instanceof ListePerso) {
            text = ((ListePerso) value).getNom();
        } else if (value instanceof Index) {
            text = ((Index) value).getNom();
        } else if (value instanceof Segment) {
            text = ((Segment) value).getNom();
        } else if (value != null) {
            text = value.toString();
        }
        Component component = super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
        // Colours apply only to unselected rows so the list's selection colours stay readable.
        if ((value instanceof Index) && (!isSelected) && highlightIndexes) {
            component.setForeground(Color.RED);
        } else if ((value instanceof Segment) && (!isSelected)) {
            String segmentTypeId = ((Segment) value).getType().getId();
            // Compares type ids rather than SegmentType instances.
            if (SegmentType.FUT.getId().equals(segmentTypeId) || SegmentType.OPT.getId().equals(segmentTypeId)) {
                component.setForeground(GraphColorPalette.getAdaptiveTextColor());
            }
        }
        return component;
    }

}
