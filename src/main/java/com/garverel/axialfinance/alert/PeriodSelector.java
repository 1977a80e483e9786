/*
 * Lets the user pick a bar period from a drop-down menu. Entries whose menu label contains "(n)"
 * instead open an inline count editor that takes the drop-down's place. The current choice is held
 * in periodicite, which the menu listener, the Enter handler and the focus callback all overwrite.
 * Each change goes to the single registered listener as an ActionEvent whose source is the new
 * Periodicite and whose command is "periodicite.updated", or "periodicite.specific" when a "(n)"
 * entry opens the editor. Only one of display and menuPanel is meant to be visible at a time.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.commons.DropDownToggle;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.listeners.ActionFocusListener;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

public class PeriodSelector extends JPanel {

    /**
     * Menu entries in display order, filled once by buildPeriodicites before the popup is built.
     * It includes the placeholder entries that carry a negative duration.
     */
    private List<Periodicite> periodicites = new ArrayList<>();
    /**
     * Current selection. It can hold a negative-duration placeholder from the moment a "(n)" entry
     * is chosen until the editor accepts a count or its focus callback runs.
     */
    private Periodicite periodicite;
    private DropDownToggle display;
    private JPanel menuPanel;
    private JTextField textField;
    private JLabel label;
    /**
     * Single listener, replaced by each setListener call. While it is null, changes are applied
     * without notification.
     */
    private ActionListener listener;

    public PeriodSelector(Periodicite initial) {

        // Must be assigned before createDisplay, whose describe() call reads this field for the
        // initial drop-down text.
        this.periodicite = initial;

        // Runs before createDisplay because buildMenu iterates periodicites. If the order were
        // swapped, the popup would be built from an empty list.
        buildPeriodicites();

        // Cree l'affichage
        this.display = createDisplay();
        display.setBackground(UIManager.getColor("TabbedPane.selected"));

        // Cree l'editeur de duree
        menuPanel = new JPanel();
        menuPanel.setBorder(new LineBorder(Color.GRAY));
        menuPanel.setBackground(UIManager.getColor("TabbedPane.selected"));
        menuPanel.setLayout(new MigLayout("wrap 2, ins 2"));
        textField = new JTextField(5);
        textField.setHorizontalAlignment(JTextField.CENTER);
        textField.setText(formatDuree(initial));
        textField.selectAll();
        textField.addActionListener(event -> {
            // The editor closes first, whether or not the typed count is accepted.
            showDisplay();
            // Only a positive count is accepted. It keeps the current unit and replaces the
            // duration, so an hourly unit with input 6 gives Periodicite.of(Calendar.HOUR_OF_DAY,
            // 6). Any other input restores the previous count.
            int valeur = NumberParser.parseInt(((JTextField) event.getSource()).getText());
            if (valeur > 0) {
                periodicite = Periodicite.of(periodicite.getUnite(), valeur);
                display.setText(describe());
                if (listener != null) {
                    listener.actionPerformed(new ActionEvent(periodicite, 0, "periodicite.updated"));
                }
            } else {
                ((JTextField) event.getSource()).setText(formatDuree(periodicite));
            }
        });
        textField.addFocusListener(new ActionFocusListener(event -> {
            showDisplay();
            // A placeholder negative duration takes the positive count that the editor showed.
            if (periodicite.getDuree() < 0) {
                periodicite = Periodicite.of(periodicite.getUnite(), -periodicite.getDuree());
            }
            // The field's text is not read here: the display is refreshed from periodicite, and
            // "periodicite.updated" is sent even when nothing changed.
            display.setText(describe());
            if (listener != null) {
                listener.actionPerformed(new ActionEvent(periodicite, 0, "periodicite.updated"));
            }
        }));

        // Starts with the initial unit. showEditor refreshes it, because a menu choice can switch
        // to another unit.
        label = new JLabel(unitLabel(initial));
        menuPanel.add(textField, "gapleft 10");
        menuPanel.add(label);

        // Assemble
        setOpaque(false);
        setLayout(new FlowLayout());
        add(display);
        add(menuPanel);
        // Starts hidden so only the drop-down shows; showEditor and showDisplay swap the two.
        menuPanel.setVisible(false);
    }

    public Periodicite getPeriodicite() {
        return periodicite;
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Private methods
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private void showEditor() {
        // Text and unit are reloaded from periodicite because the selection may have changed since
        // the editor was last shown. selectAll after requestFocus lets the first keystroke replace
        // the whole count.
        display.setVisible(false);
        menuPanel.setVisible(true);
        label.setText(unitLabel(periodicite));
        textField.setText(formatDuree(periodicite));
        textField.requestFocus();
        textField.selectAll();
    }

    private void showDisplay() {
        menuPanel.setVisible(false);
        display.setVisible(true);
    }

    private DropDownToggle createDisplay() {
        DropDownToggle display = new DropDownToggle();
        display.setText(describe());
        // The popup is built once, from the list filled in the constructor.
        display.setPopupMenu(buildMenu());
        return display;
    }

    private JPopupMenu buildMenu() {
        JPopupMenu popup = new JPopupMenu();
        for (Periodicite periodicite : periodicites) {
            JMenuItem item = new JMenuItem(periodicite.getLabelMenu());
            popup.add(item);
            // Each item gets its own listener holding its own entry, so choosing the item selects
            // exactly that Periodicite.
            item.addActionListener(new PeriodiciteMenuListener(periodicite));
        }
        return popup;
    }

    private class PeriodiciteMenuListener implements ActionListener {

        private Periodicite periodicite;

        public PeriodiciteMenuListener(Periodicite periodicite) {
            this.periodicite = periodicite;
        }

        @Override
        public void actionPerformed(ActionEvent event) {
            // The selection is replaced even for a "(n)" placeholder, so getPeriodicite returns
            // the negative-duration entry until the editor settles it.
            PeriodSelector.this.periodicite = periodicite;
            // For final entries the display shows the menu label itself, not describe(). A label
            // containing "(n)" opens the editor instead and sends "periodicite.specific".
            if (!periodicite.getLabelMenu().contains("(n)")) {
                display.setText(periodicite.getLabelMenu());
                if (listener != null) {
                    listener.actionPerformed(new ActionEvent(PeriodSelector.this.periodicite, 0, "periodicite.updated"));
                }
            } else {
                showEditor();
                if (listener != null) {
                    listener.actionPerformed(new ActionEvent(PeriodSelector.this.periodicite, 0, "periodicite.specific"));
                }
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // Utilitaires
    ////////////////////////////////////////////////////////////////////////////////////////////////
    private String formatDuree(Periodicite periodicite) {
        // abs() lets the entries built with a negative duration show a positive count. For
        // example, Periodicite.of(Calendar.MINUTE, -3) shows "3".
        return PriceFormats.getInteger().format(Math.abs(periodicite.getDuree()));
    }

    private String unitLabel(Periodicite periodicite) {
        // Only the five Calendar units offered by the menu have a label; any other unit shows "?".
        switch (periodicite.getUnite()) {
            case Calendar.MINUTE:
                return Messages.getLocalizedString("word.minutes");
            case Calendar.HOUR_OF_DAY:
                return Messages.getLocalizedString("word.hours");
            case Calendar.DAY_OF_YEAR:
                return Messages.getLocalizedString("word.days");
            case Calendar.WEEK_OF_YEAR:
                return Messages.getLocalizedString("word.weeks");
            case Calendar.MONTH:
                return Messages.getLocalizedString("word.months");
            default:
                return "?";
        }
    }

    private String describe() {
        // A day period of duration 1 shows the daily word, while any other day count shows the
        // count followed by the days word, so 2 gives "2 " + days. Week and month periods ignore
        // the duration.
        switch (periodicite.getUnite()) {
            case Calendar.MINUTE:
                return periodicite.getDuree() + " " + Messages.getLocalizedString("word.minutes");
            case Calendar.HOUR_OF_DAY:
                return periodicite.getDuree() + " " + Messages.getLocalizedString("word.hours");
            case Calendar.DAY_OF_YEAR:
                if (periodicite.getDuree() == 1) {
                    return Messages.getLocalizedString("word.daily");
                } else {
                    return periodicite.getDuree() + " " + Messages.getLocalizedString("word.days");
                }
            case Calendar.WEEK_OF_YEAR:
                return Messages.getLocalizedString("word.weekly");
            case Calendar.MONTH:
                return Messages.getLocalizedString("word.monthly");
            default:
                return "?";
        }
    }

    private void buildPeriodicites() {
        // Copies the standard periods in order and inserts a custom entry right after three of
        // them. A minute entry of -3 follows TRENTE_MINUTES, an hour entry of -3 follows
        // QUATRE_HEURES, and a 2-day entry follows DAILY. The focus callback flips the two
        // negative durations to positive, and formatDuree shows both of them as 3.
        for (Periodicite periodicite : Periodicite.PERIODES_LIVETRADER) {
            periodicites.add(periodicite);
            if (periodicite == Periodicite.TRENTE_MINUTES) {
                periodicites.add(Periodicite.of(Calendar.MINUTE, -3));
            } else if (periodicite == Periodicite.QUATRE_HEURES) {
                periodicites.add(Periodicite.of(Calendar.HOUR_OF_DAY, -3));
            } else if (periodicite == Periodicite.DAILY) {
                periodicites.add(Periodicite.of(Calendar.DAY_OF_YEAR, 2));
            }
        }
    }
}
