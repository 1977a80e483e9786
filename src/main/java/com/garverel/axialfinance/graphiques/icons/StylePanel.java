/*
 * Builds an editing grid for the line styles of an indicator model, with one row per style whose
 * form is not NONE: name, form, color, thickness, dash and a visibility check box. Each button
 * opens a popup menu that edits the shared LineStyle and calls back styleChanged on this panel.
 * styleChanged refreshes that row's buttons and menus, then sends a repaintGraph action to the
 * listener given at construction. Rows are matched through each button's style index.
 */
package com.garverel.axialfinance.graphiques.icons;

import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

import net.miginfocom.swing.MigLayout;

public class StylePanel extends JPanel implements StyleListener {
    private IndicatorWrapper model;
    protected ActionListener actionListener;
    /**
     * Each of the four lists gets one entry per shown row, in row order, so the same list position
     * refers to the same style in every list; thicknessButtons and dashButtons hold null for rows
     * that are not lines.
     */
    protected List<ColorButton> colorButtons = new ArrayList<>();
    private List<FormButton> formButtons = new ArrayList<>();
    private List<LineStyleIconLabel> thicknessButtons = new ArrayList<>();
    private List<LineStyleLabel> dashButtons = new ArrayList<>();

    /**
     * Leaves the model unset and adds no rows.
     */
    public StylePanel() {

    }

    public StylePanel(IndicatorWrapper model, ActionListener listener) {
        this.model = model;
        actionListener = listener;
        LineStyle[] styles = model.getLineStyles();

        // The layout wraps after six cells, so each row adds exactly six components; otherwise
        // later rows would shift.
        setLayout(new MigLayout("wrap 6, ins 0", "[]2[]2[]2[]2[]2[]", "[]2[]2[]2[]"));
        setOpaque(false);

        // With no styles, a blank label with a left gap gives the panel some width.
        if (styles.length == 0) add(new JLabel("  "), "gapleft 200");
        for (int i = 0; i < styles.length; i++) {
            LineStyle style = styles[i];
            // NONE styles get no row and no list entries, so list position and style index can
            // differ; for example, styles [A, NONE, B] give B list position 1 but index 2.
            if (style.getForm() == ChartType.NONE) {
                continue;
            }
            JLabel label = new JLabel();
            label.setMinimumSize(new Dimension(40, 10));
            if (style.getName() != null && !style.getName().isEmpty()) {
                label.setText(style.getName());
            }

            // The button keeps the style index i, not its position in the list, and refreshButtons
            // matches buttons by that index.
            ColorButton colorButton = new ColorButton(style, i, 27, 18);
            // Forms with a fixed color get a disabled color button with an empty popup.
            colorButton.setEnabled(!style.getForm().hasFixedColor());
            colorButton.setPopupMenu(!style.getForm().hasFixedColor()? new ColorMenu(style, this, colorButton) : new JPopupMenu());
            colorButtons.add(colorButton);

            FormButton formButton = new FormButton(style, i, 50, 18);
            // The menu lists the forms that model.getLineTypes returns for this style index.
            formButton.setPopupMenu(new FormMenu(model.getLineTypes(i), style, this, formButton));
            formButtons.add(formButton);

            add(label, "gapleft 5, width :60:60");
            add(formButton, "width 50:50:");
            // A line row fills form, color, thickness, dash and check box. A non-line row that
            // cannot be hidden adds the color and two blanks instead, while a hideable non-line
            // row has no color cell and adds three blanks.
            if (style.getForm().isLine()) {
                add(colorButton);
            }
            else if (!style.isHideable()) {
                add(colorButton);
                add(new JLabel());
                add(new JLabel());
            }
            else {
                add(new JLabel());
                add(new JLabel());
                add(new JLabel());
            }

            if (style.getForm().isLine()) {
                LineStyleIconLabel thicknessButton = new LineStyleIconLabel(style, i,50, 18);
                thicknessButton.setPopupMenu(style.getForm().isLine() ?
                        new ThicknessMenu(LineStyle.THICKNESS, style, this, thicknessButton) :
                        new JPopupMenu()
                );
                thicknessButtons.add(thicknessButton);
                thicknessButton.setEnabled(style.getForm().isLine());

                LineStyleLabel dashButton = new DashButton(style, i,50, 18);
                dashButton.setPopupMenu(style.getForm().isLine() ? new DashMenu(style, this, dashButton) : new JPopupMenu());
                dashButtons.add(dashButton);
                dashButton.setEnabled(style.getForm().isLine());

                add(thicknessButton);
                add(dashButton);
            }
            else {
                // Null placeholders keep these lists aligned with formButtons by position.
                thicknessButtons.add(null);
                dashButtons.add(null);
            }

            // The check box writes visibility straight into the style and asks the constructor's
            // listener for a repaint, without going through styleChanged.
            if (style.isHideable()) {
                JCheckBox checkBox = new JCheckBox();
                checkBox.setSelected(style.isVisible());
                checkBox.setOpaque(false);
                add(checkBox);
                checkBox.addActionListener(event -> {
                    style.setVisible(checkBox.isSelected());
                    if (listener != null) {
                        listener.actionPerformed(new ActionEvent(this, 0, "repaintGraph"));
                    }
                });
            }
            else {
                add(new JLabel());
            }
        }
    }

    /**
     * Called by the popup menus after they modify the style; it refreshes the matching row first,
     * then requests a repaint.
     */
    @Override
    public void styleChanged(LineStyle style, LineStyleLabel button) {
        refreshButtons(style, button);
        if (actionListener != null) {
            actionListener.actionPerformed(new ActionEvent(this, 0, "repaintGraph"));
        }
    }

    /**
     * Only the buttons at the list position of the form button whose index equals
     * button.getIndex() are touched. The popups are
     * rebuilt because each menu keeps the style and colors it was built with.
     */
    private void refreshButtons(LineStyle style, LineStyleLabel button) {
        for (int i = 0; i < formButtons.size(); i++) {
            LineStyleLabel fb = formButtons.get(i);
            // Form buttons are compared by style index rather than by identity, so the row is
            // found even when the caller is the color, thickness or dash button.
            if (fb.getIndex() == button.getIndex()) {
                fb.setStyle(style);
                fb.setPopupMenu(new FormMenu(model.getLineTypes(button.getIndex()), style, this, fb));
            }
        }
        // Thickness and dash buttons are refreshed only when the style's current form is a line.
        if (style.getForm().isLine()) {
            for (int i = 0; i < thicknessButtons.size(); i++) {
                LineStyleLabel tb = thicknessButtons.get(i);
                // formButtons.get(i) is the same row as thicknessButtons.get(i), because both
                // lists get one entry per row.
                if (tb != null && formButtons.get(i).getIndex() == button.getIndex()) {
                    if (!style.getForm().isLine()) {
                        style.setThickness(1);
                        style.setDash(LineStyle.DASH0);
                    }
                    tb.setStyle(style);
                    tb.setPopupMenu(style.getForm().isLine() ?
                            new ThicknessMenu(LineStyle.THICKNESS, style, this, tb) :
                            new JPopupMenu()
                    );
                }
            }
            for (int i = 0; i < dashButtons.size(); i++) {
                LineStyleLabel db = dashButtons.get(i);
                if (db != null && formButtons.get(i).getIndex() == button.getIndex()) {
                    if (!style.getForm().isLine()) {
                        style.setThickness(1);
                        style.setDash(LineStyle.DASH0);
                    }
                    db.setStyle(style);
                    db.setPopupMenu(style.getForm().isLine() ? new DashMenu(style, this, db) : new JPopupMenu());
                }
            }
        }
        for (int i = 0; i < colorButtons.size(); i++) {
            ColorButton fb = colorButtons.get(i);
            // Only the color button's popup is rebuilt here; its icon is not touched.
            if (formButtons.get(i).getIndex() == button.getIndex()) {
                fb.setPopupMenu(!style.getForm().hasFixedColor() ? new ColorMenu(style, this, fb) : new JPopupMenu());
            }
        }
    }
}
