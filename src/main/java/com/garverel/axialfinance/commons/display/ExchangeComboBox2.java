/*
 * Combo box listing stock exchanges grouped under their geographic zones, each zone with at least
 * one exchange in ExchangeRepository appearing as a ZoneGeo header followed by its exchanges.
 * ZoneGeo items count as separators, so setSelectedIndex steps past them, and getSelectedExchange
 * falls back to the exchange with id 1 when no exchange is selected. The constructor registers one
 * renderer for headers and one for exchanges, then fills the model with every zone from
 * ExchangeSegments.
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.ExchangeSegments;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.commun.ui.ComboListCellRenderer;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.ZoneGeo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;

public class ExchangeComboBox2 extends BaseComboBox {

    public ExchangeComboBox2() {
        setBaseRenderer(new ZoneGeoCellRenderer());
        setRenderer(new ExchangeCellRenderer());
        populateAllZones();
    }

    @Override
    protected boolean isSeparator(Object item) {
        return item instanceof ZoneGeo;
    }

    /**
     * The fallback changes the combo's selection as a side effect; null comes back only when no
     * exchange is selected and none with id 1 is in the model.
     */
    public Exchange getSelectedExchange() {
        if (getSelectedItem() instanceof Exchange) {
            return (Exchange) getSelectedItem();
        } else {
            // Fall back to the exchange with id 1
            selectExchangeById(1);
            Object selected = getSelectedItem();
            return selected instanceof Exchange ? (Exchange) selected : null;
        }
    }

    /**
     * Choosing a zone header selects the row just after it, which is that zone's first exchange
     * because headers are only added for zones that have exchanges; for index -1 the default model
     * returns null, so the selection is simply cleared.
     */
    @Override
    public void setSelectedIndex(int selectedIndex) {
        Object nextItem = getModel().getElementAt(selectedIndex);
        if (isSeparator(nextItem)) {
            super.setSelectedIndex(selectedIndex + 1);
        } else {
            super.setSelectedIndex(selectedIndex);
        }
    }

    /**
     * Linear scan: only the first exchange with a matching id is selected, and the selection is
     * left unchanged when none matches.
     */
    public void selectExchangeById(int id) {
        for (int i = 0; i < getModel().getSize(); ++i) {
            Object option = getModel().getElementAt(i);
            if (option instanceof Exchange) {
                Exchange exchange = (Exchange) option;
                if (exchange.getId() == id) {
                    setSelectedIndex(i);
                    break;
                }
            }
        }
    }

    /**
     * Replaces the whole model, so any previous selection is dropped; exchanges keep the order the
     * repository returns them in.
     */
    protected void populateAllZones() {
        final DefaultComboBoxModel<Object> model = new DefaultComboBoxModel<>();
        for (ZoneGeo zone : ExchangeSegments.getZones()) {
            List<Exchange> exchanges = ExchangeRepository.getInstance().getExchangesByZone(zone.getCode());
            if (!exchanges.isEmpty()) {
                model.addElement(zone);
                for (Exchange exchange : exchanges) {
                    model.addElement(exchange);
                }
            }
        }
        setModel(model);
    }

    /**
     * Same grouping as populateAllZones, limited to the given zones in the order of the list.
     */
    public void populateFrom(List<ZoneGeo> zones) {
        final DefaultComboBoxModel<Object> model = new DefaultComboBoxModel<>();
        for (ZoneGeo zone : zones) {
            List<Exchange> exchanges = ExchangeRepository.getInstance().getExchangesByZone(zone.getCode());
            if (!exchanges.isEmpty()) {
                model.addElement(zone);
                for (Exchange exchange : exchanges) {
                    model.addElement(exchange);
                }
            }
        }
        setModel(model);
    }

    private static class ExchangeCellRenderer extends ComboListCellRenderer {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            Exchange createur = (Exchange) value;
            String text = null;
            if (createur != null) {
                // The name falls back from the current locale's language to English and then to
                // the plain name.
                text = createur.getNom(ContexteBourse.getLocale().getLanguage());
                if (text == null) { text = createur.getNom("en"); }
                if (text == null) { text = createur.getNom(); }
                // Index -1 is the closed combo's own display, so the two-space indent only shows
                // in the popup, under the zone header.
                if (index != -1) {
                    text = "  " + text;
                }
            }
            return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
        }
    }

    private static class ZoneGeoCellRenderer extends ComboListCellRenderer {
        private static final Color ZONE_COLOR = new Color(49, 49, 115);

        private Font baseFont;
        private Font boldFont;

        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            ZoneGeo createur = (ZoneGeo) value;
            String text = createur.getNom(ContexteBourse.getLocale().getLanguage());
            if (text == null) { text = createur.getNom("en"); }
            // Selection and focus are forced to false so a header never looks selected.
            Component component = super.getListCellRendererComponent(list, text, index, false, false);
            component.setForeground(ZONE_COLOR);
            Font font = component.getFont();
            // The bold font is derived once per base font instance, one point larger: a 12-point
            // font gives a 13-point bold one.
            if (baseFont != font) {
                baseFont = font;
                boldFont = baseFont.deriveFont(Font.BOLD, baseFont.getSize() + 1);
            }
            component.setFont(boldFont);
            return component;
        }
    }
}
