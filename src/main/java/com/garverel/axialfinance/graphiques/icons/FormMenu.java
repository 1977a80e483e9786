/*
 * Popup menu listing the chart forms passed in, each with an icon in the style's color and the
 * form's label. Picking an item sets that form on the shared LineStyle, refreshes the button and
 * calls the listener if one is present. createIcon builds the button's arrowed preview of the
 * current form.
 */
package com.garverel.axialfinance.graphiques.icons;

import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.LineStyle;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Icon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class FormMenu extends JPopupMenu {
    private ChartType[] forms;
    private LineStyle style;
    private StyleListener listener;
    private LineStyleLabel button;

    public FormMenu(ChartType[] forms, LineStyle style, StyleListener listener, LineStyleLabel button) {
        this.forms = forms;
        this.style = style;
        this.listener = listener;
        this.button = button;

        for (int i = 0; i < forms.length; i++) {
            ChartType form = forms[i];

            JMenuItem item = new JMenuItem(new ChartTypeIcon(form, style.getColorMono(), false));
            item.setText(forms[i].getLabel());
            item.addActionListener(new FormAction(i));
            add(item);
        }
    }

    /**
     * Keeps an index into forms rather than the form itself, so the array is read again at click
     * time.
     */
    private class FormAction implements ActionListener {
        private int index;

        private FormAction(int index) {
            this.index = index;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            style.setForm(forms[index]);
            button.setStyle(style);
            if (listener != null) {
                listener.styleChanged(style, button);
            }
        }
    }

    public static Icon createIcon(LineStyle style) {
        return new ChartTypeIcon(style.getForm(), style.getColorMono(), true);
    }
}
