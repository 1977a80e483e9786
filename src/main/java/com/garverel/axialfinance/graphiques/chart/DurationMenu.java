/*
 * Builds a Swing menu of radio items, one per Duration, all kept in one ButtonGroup so at most one
 * is checked. Picking a fixed duration fires a "duree" property change from the menu with that
 * Duration as the new value. Picking one whose short label contains "(n)" instead opens a
 * DurationInputPopup on the chart with a new Duration of the same unit and count, and passes the
 * item itself as the popup's listener. getSelected and select read and move the check by walking
 * the group's buttons.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.Duration;
import com.garverel.commun.i18n.Messages;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Enumeration;

import javax.swing.ButtonGroup;
import javax.swing.JMenu;
import javax.swing.JRadioButtonMenuItem;

public class DurationMenu extends JMenu {
    /**
     * Used only to anchor the input popup for variable durations.
     */
    private BaseChartPanel chart;
    /**
     * Holds every item added by addDurations; getSelected and select walk it rather than the
     * menu's components, so separators are never visited.
     */
    private ButtonGroup group = new ButtonGroup();

    public DurationMenu(BaseChartPanel chart, Duration[] durations) {
        this.chart = chart;

        setText(Messages.getLocalizedString("word.duration"));
        setMnemonic(KeyEvent.VK_D);

        addDurations(this, durations);
    }

    private void addDurations(JMenu menu, Duration[] durations) {
        for (Duration duration : durations) {
            DurationMenuItem menuItem = new DurationMenuItem(duration);

            group.add(menuItem);
            menu.add(menuItem);
            // The separator rule depends on the platform: elsewhere a separator follows each
            // variable "(n)" duration, and on the platform one follows the thousand-bars entry
            // only.
            if (!PlatformInfo.isPlatform()) {
                if (duration.toShortLabel().contains("(n)")) {
                    menu.addSeparator();
                }
            } else {
                if (duration == Duration.THOUSAND_BARS) {
                    menu.addSeparator();
                }
            }
        }
    }

    public Duration getSelected() {
        Enumeration e = group.getElements();
        while (e.hasMoreElements()) {
            DurationMenuItem item = (DurationMenuItem) e.nextElement();
            if (item.isSelected()) {
                return item.getDuration();
            }
        }

        // Reached when no item is checked, for example before select is first called, or when the
        // durations array was empty.
        return null;
    }

    public void select(Duration duration) {
        Enumeration e = group.getElements();
        while (e.hasMoreElements()) {
            DurationMenuItem item = (DurationMenuItem) e.nextElement();

            // Items match by unit and count, not by identity, so a Duration built elsewhere still
            // finds its item. Checking it makes the ButtonGroup uncheck the previous item, and a
            // duration with no match leaves the current check as it was.
            if (item.getDuration ().getUnit() == duration.getUnit()
                && item.getDuration().getCount() == duration.getCount()) {
                if (!duration.isValid ()) {
                    item.setSelected(item.getDuration().getCount() == duration.getCount());
                } else {
                    item.setSelected(true);
                }
            }
        }
    }

    /**
     * Its own actionPerformed is not registered on itself; it runs only when something holding it
     * as a listener, here the popup, sends it events.
     */
    private class DurationMenuItem extends JRadioButtonMenuItem implements ActionListener {
        private Duration duration;

        private DurationMenuItem(final Duration duration) {
            super(duration.toShortLabel());

            this.duration = duration;

            addActionListener(event -> {
                if (this.duration.toShortLabel().contains("(n)")) {
                    // The popup gets a new instance built from unit and count, not this item's own
                    // Duration.
                    showDialog(new Duration(this.duration.getUnit(), this.duration.getCount()), this);
                } else {
                    // Because the old value is null, the change event is delivered even when the
                    // same duration is picked twice in a row.
                    DurationMenu.this.firePropertyChange("duree", null, this.duration);
                }
            });
        }

        public Duration getDuration() {
            return duration;
        }

        public void actionPerformed(ActionEvent event) {
            // Only events with the "duree" command are handled, and their source must be a
            // Duration or the cast below throws ClassCastException.
            if ("duree".equals(event.getActionCommand())) {
                DurationMenu.this.firePropertyChange("duree", null, event.getSource());
                // Listeners are notified before the check moves, so during that notification
                // getSelected still returns the previous duration.
                select((Duration) event.getSource());
            }
        }

        private void showDialog (Duration duration, ActionListener listener) {
            DurationInputPopup popup = new DurationInputPopup(chart, duration, listener);
            popup.show();
        }
    }
}
