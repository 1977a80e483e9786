/*
 * Lets the user choose a stock list, either the last quote or a specific date, and a frequency,
 * then turns each change into an IndicatorEvent sent to the listener given at construction. The
 * choices persist in the shared data configuration under the alert.date.status, alert.date.value
 * and alert.freq.value keys, and reset reads them back into the widgets. Each user change writes
 * its key first and then calls fireSelection. fireSelection also reloads the stored alert
 * indicator and looks up the signal and rule by their stored codes, so each event carries the
 * saved alert setup as it stands at that moment. The frequency combo only reports changes after
 * reset has run, because reset is where its listener is attached.
 */
package com.garverel.axialfinance.alerts;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.StockListComboBox;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.date.DatePickerPanel;
import com.garverel.axialfinance.commons.display.date.DateSelectionListener;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.rules.RuleRegistry;
import com.garverel.axialfinance.trading.signal.Signal3;
import com.garverel.commun.i18n.Messages;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;

import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

public class AlertSettingsPanel extends JPanel implements ActionListener, DateSelectionListener {
    private StockListComboBox listPanel;
    private JRadioButton dateRadio;
    private JRadioButton lastQuoteRadio;
    private DatePickerPanel datePicker;
    private JComboBox<Periodicite> frequencyCombo;
    /**
     * Receives every IndicatorEvent. When it is null, fireSelection does nothing.
     */
    private ActionListener listener;
    /**
     * Read at field initialisation, before the constructor body runs. Every persisted choice of
     * this panel is stored here.
     */
    private Configuration settings = PreferencesStore.getInstance().getDataConfiguration();

    public AlertSettingsPanel(ActionListener listener) {
        this.listener = listener;

        listPanel = new StockListComboBox(AlertSettingsPanel.class.getSimpleName());

        frequencyCombo = new JComboBox<>(Periodicite.PERIODES_DAILY);
        frequencyCombo.setRenderer(new ComboItemRenderer<>(Periodicite::getLabelMenu));
        frequencyCombo.setPreferredSize(new Dimension(120, 18));

        JLabel stocksLabel = new JLabel(Messages.getLocalizedString("word.stocks"));
        stocksLabel.setFont(FontFactory.getLabelFont());
        JLabel dateLabel = new JLabel(Messages.getLocalizedString("lib.detect.date"));
        dateLabel.setFont(FontFactory.getLabelFont());
        JLabel labelSearchFrequency = new JLabel(Messages.getLocalizedString("word.frequency"));
        labelSearchFrequency.setFont(FontFactory.getLabelFont());

        // Three centred columns: the labels fill the first row, and each control sits below its
        // label spanning two rows.
        setLayout(new MigLayout("ins 0, fillx, wrap 3", "[center][center][center]"));
        setOpaque(false);
        add(stocksLabel);
        add(dateLabel);
        add(labelSearchFrequency);

        add(listPanel, "span 1 2");
        add(createDateOptions(), "span 1 2");
        add(frequencyCombo, "span 1 2");

        // List changes arrive in actionPerformed with the command liste.stocks.changed.
        listPanel.setChangeListener(this);
    }

    public void reset() {
        listPanel.restoreSelection();
        // Status "0" selects the last quote and "1" selects the date, with "0" as the default.
        // setSelected fires no action event, so the radio listeners do not rewrite the setting
        // here.
        lastQuoteRadio.setSelected("0".equals(settings.getString("alert.date.status", "0")));
        dateRadio.setSelected("1".equals(settings.getString("alert.date.status", "0")));
        // If no date is stored, the current time is used.
        Date date = new Date(settings.getLong("alert.date.value", new Date().getTime()));
        datePicker.setDate(date);
        frequencyCombo.setSelectedIndex(settings.getInt("alert.freq.value", 0));
        // This listener is attached after the stored index is restored, so that restore does not
        // trigger it. Every later change persists the new index and fires an immediate selection.
        frequencyCombo.addActionListener(event -> {
            settings.setProperty("alert.freq.value", frequencyCombo.getSelectedIndex());
            fireSelection(true);
        });
    }

    /**
     * Re-sends the current selection with immediate set to false, whereas the user-driven paths
     * pass true.
     */
    public void refresh() {
        fireSelection(false);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        // Only the stock list change command is handled. The dispatcher's stocks are cleared
        // before the new selection is sent.
        if ("liste.stocks.changed".equals(command)) {
            EventDispatcher.getInstance().clearStocks();
            fireSelection(true);
        }
    }

    public ListePerso getStockList() {
        return listPanel.getSelectedPerso();
    }

    public void fireSelection(boolean immediate) {
        if (listener != null) {
            Indicateur indicator = IndicatorParams.loadAlertIndicator();
            // The signal and rule are looked up again on every call, so they follow the latest
            // saved codes.
            Signal3 signal = ContexteBourse.getSignalFactory().getSignal(settings.getString("alert.signal.code", ""));
            Strategy2 rule = RuleRegistry.getInstance().getRule(settings.getString("alert.regle.code", ""));

            // The date choice sends the picker's date, while the last-quote choice sends null in
            // the date slot.
            if (dateRadio.isSelected()) {
                Date selectedDate = datePicker.getDate();
                listener.actionPerformed(new IndicatorEvent(listPanel.getStocks(), "liste.stocks", selectedDate, (Periodicite) frequencyCombo.getSelectedItem(), indicator, signal, rule, immediate));
            } else {
                listener.actionPerformed(new IndicatorEvent(listPanel.getStocks(), "liste.stocks", null, (Periodicite) frequencyCombo.getSelectedItem(), indicator, signal, rule, immediate));
            }
        }
    }

    @Override
    public void onDateSelected(EventObject event) {
        // The date is read from the event source, stored, and then the selection is re-sent.
        DatePickerPanel picker = (DatePickerPanel) event.getSource();
        settings.setProperty("alert.date.value", picker.getDate().getTime());
        fireSelection(true);
    }

    /**
     * Each radio persists its status value before firing: "0" for the last quote, "1" for the
     * date.
     */
    private JPanel createDateOptions() {
        lastQuoteRadio = new JRadioButton(Messages.getLocalizedString("lib.lastquote"));
        lastQuoteRadio.setOpaque(false);
        lastQuoteRadio.addActionListener(event -> {
            settings.setProperty("alert.date.status", "0");
            fireSelection(true);
        });

        dateRadio = new JRadioButton(Messages.getLocalizedString("word.date"));
        dateRadio.setOpaque(false);
        dateRadio.addActionListener(event -> {
            settings.setProperty("alert.date.status", "1");
            fireSelection(true);
        });

        // The group keeps at most one of the two radios selected.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(lastQuoteRadio);
        buttonGroup.add(dateRadio);

        datePicker = new DatePickerPanel(true);
        datePicker.setListener(this);

        JPanel dateOptionsPanel = new JPanel();
        dateOptionsPanel.setOpaque(false);
        // Two-column grid: the last-quote radio fills the first row, and the date radio shares the
        // second row with the picker.
        dateOptionsPanel.setLayout(new MigLayout("ins 0, wrap 2", "left"));
        dateOptionsPanel.add(lastQuoteRadio, "span 2");
        dateOptionsPanel.add(dateRadio);
        dateOptionsPanel.add(datePicker, "gapleft 1u");
        return dateOptionsPanel;
    }

    // Moves the date to the start of its period, skipping weekends and New Year's Day
    private Date adjustDate(Date date, Periodicite periodicite) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Weekly moves to Monday of the calendar's current week, and which week that is depends on
        // the default locale's first day of week. A Monday that falls on the first of January
        // becomes the second.
        if (periodicite == Periodicite.WEEKLY) {
            calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            skipNewYearsDay(calendar);
        } else if (periodicite == Periodicite.MONTHLY) {
            // Monthly takes the 1st. If the 1st is a Saturday the result is the 3rd, and if it is
            // a Sunday the result is the 2nd.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            skipWeekend(calendar);
            skipNewYearsDay(calendar);
        } else if (periodicite == Periodicite.QUARTERLY) {
            // Quarterly moves February back one month and March back two, so both land on January.
            // Every other month keeps its own 1st.
            if (calendar.get(Calendar.MONTH) == Calendar.FEBRUARY) {
                calendar.add(Calendar.MONTH, -1);
            } else if (calendar.get(Calendar.MONTH) == Calendar.MARCH) {
                calendar.add(Calendar.MONTH, -2);
            }
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            skipNewYearsDay(calendar);
        } else if (periodicite == Periodicite.YEARLY) {
            // Yearly takes the second day of the year and pushes it past a weekend if needed.
            calendar.set(Calendar.DAY_OF_YEAR, 2);
            skipWeekend(calendar);
        }
        return calendar.getTime();
    }

    private void skipWeekend(Calendar calendar) {
        // Saturday moves ahead two days and Sunday one day, so both land on the following Monday.
        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
            calendar.add(Calendar.DAY_OF_YEAR, 2);
        } else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    private void skipNewYearsDay(Calendar calendar) {
        // The first of January moves to the second, and the second is then pushed to Monday if it
        // falls on a weekend.
        if (calendar.get(Calendar.MONTH) == Calendar.JANUARY && calendar.get(Calendar.DAY_OF_MONTH) == 1) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
            skipWeekend(calendar);
        }
    }
}
