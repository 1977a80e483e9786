/*
 * Wraps a date picker in a transparent panel that shows one read-only, centred date and reports
 * each user change to a single DateSelectionListener. The constructor configures the settings
 * first: weekends are greyed, the year buttons are optional, and the text format is given. It then
 * installs custom navigation icons whenever the calendar popup opens. setDate and getDate convert
 * between Date and LocalDate in the system time zone. setDate detaches the panel as change
 * listener while it writes, so only user picks reach the listener.
 */
package com.garverel.axialfinance.commons.display.date;

import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.icons.ChevronRightIcon;
import com.garverel.axialfinance.commons.icons.DoubleChevronIcon;
import com.garverel.axialfinance.commons.icons.MirroredIcon;
import com.garverel.axialfinance.commons.icons.MirroredIcon2;
import com.github.lgooddatepicker.components.CalendarPanel;
import com.github.lgooddatepicker.components.DatePicker;
import com.github.lgooddatepicker.components.DatePickerSettings;
import com.github.lgooddatepicker.optionalusertools.DateChangeListener;
import com.github.lgooddatepicker.zinternaltools.DateChangeEvent;
import com.github.lgooddatepicker.zinternaltools.HighlightInformation;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.EventObject;
import java.util.function.Predicate;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * Date picker.
 */
public class DatePickerPanel extends JPanel implements DateChangeListener {

    private DatePicker picker = new DatePicker();
    /**
     * Single receiver of selection events; it stays null until setListener is called, and
     * dateChanged skips notification while it is null.
     */
    private DateSelectionListener listener;


    /**
     * Defaults to showing the year buttons and the "d MMM yyyy" format.
     */
    public DatePickerPanel() {
        this(true);
    }


    public DatePickerPanel(boolean changeYears) {
        this(changeYears, "d MMM yyyy");
    }


    public DatePickerPanel(boolean changeYears, String format) {
        setOpaque(false);
        setLayout(new BorderLayout());

        DatePickerSettings s = new DatePickerSettings();
        // getDate calls picker.getDate() without a null check, so it relies on the picker never
        // holding an empty date.
        s.setAllowEmptyDates(false);
        s.setVisibleTodayButton(false);
        s.setVisibleNextYearButton(changeYears);
        s.setVisiblePreviousYearButton(changeYears);
        s.setFormatForDatesCommonEra(format);

        // Grey out weekends
        s.setHighlightPolicy(date -> {
            if (date.getDayOfWeek() != DayOfWeek.SATURDAY && date.getDayOfWeek() != DayOfWeek.SUNDAY) {
                return null;
            }
            var hi = new HighlightInformation();
            hi.colorBackground = s.getColor(DatePickerSettings.DateArea.CalendarBackgroundNormalDates);
            hi.colorText = UIManager.getColor("Label.disabledForeground");
            return hi;
        });

        // All four navigation icons are 14 by 14 and use the palette's button icon colour.
        int size = 14;
        final Icon previousMonthIcon = new MirroredIcon2(size, size, ColorPalette.getButtonIconColor());
        final Icon nextMonthIcon = new ChevronRightIcon(size, size, ColorPalette.getButtonIconColor());
        final Icon previousYearIcon = new MirroredIcon(size, size, ColorPalette.getButtonIconColor());
        final Icon nextYearIcon = new DoubleChevronIcon(size, size, ColorPalette.getButtonIconColor());
        // The navigation buttons belong to the calendar panel built at each opening of the popup,
        // so the icons go on them once the popup is open.
        final Runnable applyIcons = () -> {
            // This is null while no popup is open, so calling applyIcons then does nothing.
            CalendarPanel calendar = s.getParentCalendarPanel();
            if (calendar != null) {
                setIcon(calendar.getPreviousMonthButton(), previousMonthIcon);
                setIcon(calendar.getNextMonthButton(), nextMonthIcon);
                setIcon(calendar.getPreviousYearButton(), previousYearIcon);
                setIcon(calendar.getNextYearButton(), nextYearIcon);
            }
        };
        // The popup's border is copied from a fresh JPopupMenu, so it matches the look and feel's
        // own popup border.
        s.setBorderCalendarPopup(new JPopupMenu().getBorder());

        picker.setSettings(s);
        picker.setOpaque(false);
        picker.addDateChangeListener(this);
        // The text field is not editable, so a press on it toggles the popup instead. The icons
        // are applied right after the toggle, and when the press closes the popup the null check
        // makes that a no-op.
        picker.getComponentDateTextField().addMouseListener(new MouseAdapter() {
            @Override public void mousePressed(MouseEvent e) {
                picker.togglePopup();
                applyIcons.run();
            }
        });
        // Deferred with invokeLater so it runs after the current click has been fully handled, by
        // which time the popup's calendar panel exists.
        picker.getComponentToggleCalendarButton().addActionListener(e -> SwingUtilities.invokeLater(applyIcons));
        picker.getComponentDateTextField().setBorder((new JTextField()).getBorder());
        picker.getComponentDateTextField().setEditable(false);
        picker.getComponentDateTextField().setHorizontalAlignment(SwingConstants.CENTER);
        picker.getComponentDateTextField().setMargin(new Insets(0, 0, 0, 0));

        // Sizes the toggle button as a square as tall as the text field; for example, a 24-pixel
        // field gives a 24 by 24 button.
        final int toggleButtonHeight = picker.getComponentDateTextField().getPreferredSize().height;
        picker.getComponentToggleCalendarButton().setPreferredSize(new Dimension(toggleButtonHeight, toggleButtonHeight));
        add(picker);
    }


    /**
     * Clears the button's text so that only the icon shows.
     */
    private static void setIcon(JButton button, Icon icon) {
        button.setText("");
        button.setIcon(icon);
    }


    /**
     * The panel itself is the event source, and the event's old and new dates are not passed on,
     * so listeners read the value back through getDate.
     */
    @Override
    public void dateChanged(DateChangeEvent event) {
        if (listener != null) {
            listener.onDateSelected(new EventObject(this));
        }
    }


    public void setListener(DateSelectionListener listener) {
        this.listener = listener;
    }


    /**
     * The time of day is dropped after converting in the system zone; for example, 23:30 local
     * time stays on that local day. Removing the listener first means this programmatic change
     * fires no selection event.
     */
    public void setDate(Date date) {
        picker.removeDateChangeListener(this);
        picker.setDate(date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate());
        picker.addDateChangeListener(this);
    }


    /**
     * Returns midnight at the start of the picked day in the system zone.
     */
    public Date getDate() {
        return Date.from(picker.getDate().atStartOfDay().atZone(ZoneId.systemDefault()).toInstant());
    }


    /**
     * Text as shown in the field, in the format given to the constructor.
     */
    public String getText() {
        return picker.getText();
    }


    /**
     * Forwarded because disabling the panel alone leaves the picker and its button active.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        picker.setEnabled(enabled);
    }

    /**
     * Adapts the Predicate to the library's veto policy, where true allows a date. This acts on
     * the settings the constructor already applied.
     */
    public void setVetoPolicy(Predicate<LocalDate> vetoPolicy) {
        picker.getSettings().setVetoPolicy(vetoPolicy::test);
    }
}
