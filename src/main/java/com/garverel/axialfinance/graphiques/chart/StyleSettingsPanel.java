/*
 * Panel for editing two limit lines of an indicator. Each row has a check box that enables the
 * limit, a value field, a unit label, a thickness control and a dash control. refresh binds every
 * control to the indicator's GraphIndicatorFormat. Edits write straight into its label style and
 * then notify the change listener with a "repaintGraph" action. While the format's isVisible flag
 * is true, values are shown as percentages: the field displays 100 times the stored value, and
 * typed input is divided by 100. refresh must run before any edit, because the inner controls use
 * the format they were bound to.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.graphiques.icons.DashButton;
import com.garverel.axialfinance.graphiques.icons.DashMenu;
import com.garverel.axialfinance.graphiques.icons.LineStyleIconLabel;
import com.garverel.axialfinance.graphiques.icons.LineStyleLabel;
import com.garverel.axialfinance.graphiques.icons.StyleListener;
import com.garverel.axialfinance.graphiques.icons.ThicknessMenu;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.listeners.ActionFocusListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

/**
 * Panel de formato de estilo para las líneas de límite.
 */
public class StyleSettingsPanel extends JPanel implements StyleListener {

    private LimitCheckBox limitCheck1;
    private LimitCheckBox limitCheck2;
    private ValueTextField valueField1;
    private ValueTextField valueField2;
    private JLabel unitLabel1;
    private JLabel unitLabel2;
    LineStyleLabel thickness1;
    LineStyleLabel style1;
    LineStyleLabel thickness2;
    LineStyleLabel style2;
    /**
     * The format uses the default locale and is limited to 6 fraction digits in the constructor.
     */
    private NumberFormat numberFormat = NumberFormat.getInstance();

    private ActionListener changeListener;

    /**
     * Crea un panel de formato de estilo de una linea.
     */
    public StyleSettingsPanel() {
        setOpaque(
                false);
        // Example in an English locale: a stored 0.1234567 is displayed as "0.123457".
        numberFormat.setMaximumFractionDigits(
                6);
        // With "wrap 5", every fifth component ends a row, so the add order below yields one row
        // per limit: check box, field, unit, thickness, dash.
        setLayout(
                new MigLayout(
                        "wrap 5, ins 0",
                        "[]0[]",
                        "[]0[]"));

        // The index passed in, 1 or 2, selects which limit in the label style each control reads
        // and writes.
        limitCheck1 = new LimitCheckBox(
                1);
        limitCheck2 = new LimitCheckBox(
                2);

        valueField1 = new ValueTextField(
                1);
        valueField1.setColumns(
                6);
        valueField2 = new ValueTextField(
                2);
        valueField2.setColumns(
                6);
        unitLabel1 = new JLabel();
        unitLabel1.setHorizontalAlignment(
                SwingConstants.CENTER);
        unitLabel2 = new JLabel();
        unitLabel2.setHorizontalAlignment(
                SwingConstants.CENTER);

        // Each control starts with a new LineStyle; refresh replaces it with the format's actual
        // line style.
        thickness1 = new LineStyleIconLabel(
                new LineStyle(),
                1,
                50,
                18);
        thickness2 = new LineStyleIconLabel(
                new LineStyle(),
                2,
                50,
                18);
        style1 = new DashButton(
                new LineStyle(),
                1,
                50,
                18);
        style2 = new DashButton(
                new LineStyle(),
                2,
                50,
                18);

        // The first five adds form the row for limit 1 and the next five the row for limit 2.
        add(
                limitCheck1);
        add(
                valueField1);
        add(
                unitLabel1);
        add(
                thickness1,
                "gapleft 5");

        add(
                style1,
                "gapleft 5");
        add(
                limitCheck2);
        add(
                valueField2);
        add(
                unitLabel2);
        add(
                thickness2,
                "gapleft 5");

        add(
                style2,
                "gapleft 5");
    }

    /**
     * Registra una acción que se debe realizar si el estilo de la línea es cambiado.
     *
     * @param act
     */
    public void setChangeListener(ActionListener act) {
        // Only one listener is kept: a new call replaces the previous one, and null turns
        // notifications off.
        changeListener = act;
    }

    /**
     * Llama a la acción de actualización en los estilos.
     */
    protected void fireChanged() {
        // With no listener registered, the change is silently dropped.
        if (changeListener != null) {
            changeListener.actionPerformed(
                    new ActionEvent(
                            this,
                            0,
                            "repaintGraph"));
        }
    }

    /* (non-Javadoc)
     * @see StyleListener#styleChanged(LineStyle, LineStyleLabel)
     */
    @Override
    public void styleChanged(LineStyle style, LineStyleLabel source) {
        // Style edits coming from the thickness and dash menus send the same "repaintGraph" event;
        // the style and source arguments are not used.
        if (changeListener != null) {
            changeListener.actionPerformed(
                    new ActionEvent(
                            this,
                            0,
                            "repaintGraph"));
        }
    }

    /**
     * Actualiza el estilo.
     *
     * @param ws
     */
    public void refresh(IndicatorWrapper ws) {

        // The indicator's format is what every control below is bound to.
        GraphIndicatorFormat style = ws.getChart();

        // The format's isVisible flag decides percentage display, both here for the unit labels
        // and inside ValueTextField.
        boolean percentage = style.isVisible();
        // Each check box is bound before its value field. Its bind enables or disables the
        // matching field from the stored limit flag.
        limitCheck1.bind(
                style);
        valueField1.bind(
                style);
        limitCheck2.bind(
                style);
        valueField2.bind(
                style);

        // Limit 1 uses line style 1 of the label style, and limit 2 uses line style 2.
        LineStyle lineStyle1 = style.getLabelStyle().getLineStyle(
                1);
        thickness1.setStyle(
                lineStyle1);
        // When the line's form has no line style, the control is disabled and gets an empty popup,
        // so no thickness can be chosen.
        thickness1.setEnabled(
                lineStyle1.getForm().hasLineStyle());
        thickness1.setPopupMenu(
                lineStyle1.getForm().hasLineStyle() ? new ThicknessMenu(
                        LineStyle.THICKNESS,
                        lineStyle1,
                        this,
                        thickness1) : new JPopupMenu());

        // A fresh DashMenu or empty popup is created on every refresh, tied to the newly bound
        // line style.
        this.style1.setPopupMenu(
                lineStyle1.getForm().hasLineStyle() ? new DashMenu(
                        lineStyle1,
                        this,
                        this.style1) : new JPopupMenu());
        this.style1.setStyle(
                lineStyle1);
        this.style1.setEnabled(
                lineStyle1.getForm().hasLineStyle());

        LineStyle lineStyle2 = style.getLabelStyle().getLineStyle(
                2);
        thickness2.setStyle(
                lineStyle2);
        thickness2.setEnabled(
                lineStyle2.getForm().hasLineStyle());
        thickness2.setPopupMenu(
                lineStyle2.getForm().hasLineStyle() ? new ThicknessMenu(
                        LineStyle.THICKNESS,
                        lineStyle2,
                        this,
                        thickness2) : new JPopupMenu());

        this.style2.setPopupMenu(
                lineStyle2.getForm().hasLineStyle() ? new DashMenu(
                        lineStyle2,
                        this,
                        this.style2) : new JPopupMenu());
        this.style2.setStyle(
                lineStyle2);
        this.style2.setEnabled(
                lineStyle2.getForm().hasLineStyle());
        // The "%" unit marks percentage mode; otherwise the unit labels are emptied.
        if (percentage) {
            unitLabel1.setText(
                    "%");
            unitLabel2.setText(
                    "%");
        } else {
            unitLabel1.setText(
                    "");
            unitLabel2.setText(
                    "");

        }
    }

    /**
     * Activa la limitación de valores para la línea.
     */
    private class LimitCheckBox extends JCheckBox implements ActionListener {

        /**
         * The index is compared in updateEnabled to pick which value field this box controls.
         */
        private int index;
        private GraphIndicatorFormat style;

        /**
         * Crea un cuadro de verificación de límite.
         *
         * @param index número del límite
         */
        public LimitCheckBox(int index) {
            this.index = index;
            setText(
                    Messages.getLocalizedString(
                            "word.limit") + " " + index);
            addActionListener(
                    this);
            setOpaque(
                    false);
        }

        /**
         * Engancha el estilo del formato de indicador para la acción.
         */
        public void bind(GraphIndicatorFormat style) {
            // setSelected fires no ActionEvent, so binding only mirrors the stored flag and
            // neither writes it back nor fires a change.
            this.style = style;
            setSelected(
                    style.getLabelStyle().isLimitEnabled(
                            index));
            updateEnabled();
        }

        /* (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(ActionEvent ev) {
            // A user click stores the flag, then enables or disables the value field, then asks
            // for a repaint, in that order.
            style.getLabelStyle().setLimitEnabled(
                    index,
                    isSelected());
            updateEnabled();
            fireChanged();
        }

        private void updateEnabled() {
            // Index values other than 1 and 2 leave both fields untouched.
            if (index == 1) {
                valueField1.setEnabled(
                        isSelected());
            } else if (index == 2) {
                valueField2.setEnabled(
                        isSelected());
            }
        }
    }

    /**
     * Campo de valor de un límite.
     */
    private class ValueTextField extends JTextField implements ActionListener {

        private int index;
        private GraphIndicatorFormat style;

        /**
         * Crea un campo de valor de texto.
         *
         * @param index
         */
        public ValueTextField(int index) {
            this.index = index;
            setHorizontalAlignment(
                    SwingConstants.CENTER);
            addActionListener(
                    this);

            // Losing focus commits the text exactly as pressing Enter does: parse, store, reformat
            // and notify. Example in percent mode: typing "12.5" stores 0.125 and redisplays
            // "12.5".
            addFocusListener(
                    new ActionFocusListener(ev -> {
                        double value = parseValue(
                                getText(),
                                style.isVisible());
                        style.getLabelStyle().setLimitValue(
                                index,
                                value);
                        setText(
                                formatValue(
                                        value,
                                        style.isVisible()));
                        fireChanged();
                    }));
        }

        /**
         * Engancha el estilo para el campo.
         *
         * @param style
         */
        public void bind(GraphIndicatorFormat style) {
            this.style = style;
            // Binding only displays the stored limit value; it writes nothing and fires no change.
            setText(
                    formatValue(
                            style.getLabelStyle().getLimitValue(
                                    index),
                            style.isVisible()));
        }

        /* (non-Javadoc)
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        @Override
        public void actionPerformed(ActionEvent ev) {
            // A JTextField fires this action when Enter is pressed in it.
            double value = parseValue(
                    getText(),
                    style.isVisible());
            style.getLabelStyle().setLimitValue(
                    index,
                    value);
            setText(
                    formatValue(
                            value,
                            style.isVisible()));
            fireChanged();
        }

        /**
         * Lee un valor.
         *
         * @param text
         */
        private double parseValue(String text, boolean percent) {
            // Text is parsed by NumberParser, and in percent mode the result is divided by 100, so
            // "50" becomes 0.5.
            double value = NumberParser.parseDouble(
                    text);
            if (percent) {
                value /= 100;
            }
            return value;
        }

        private String formatValue(double value, boolean percent) {
            // Example: the stored value 0.05 is shown as "5" in percent mode and as "0.05"
            // otherwise.
            if (percent) {
                return numberFormat.format(
                        100 * value);
            }
            return numberFormat.format(
                    value);
        }
    }
}
