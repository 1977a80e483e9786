/*
 * Builds the volume alert settings dialog; each control writes its value straight to the data
 * configuration and then tells VolumeAlertManager so it picks up the change. The period combo
 * stores its index and recomputes averages, and the enable checkbox restarts detection. The ratio
 * spinners show percentages but store fractions, and restart detection. The opening-duration
 * spinner only stores its value, which the scan reads on its next pass. The notification switches
 * are saved whenever the notification panel reports an update.
 */
package com.garverel.axialfinance.graphiques.columns;

import com.garverel.axialfinance.alert.NotificationPanel;
import com.garverel.axialfinance.commons.Duration;
import com.garverel.axialfinance.commons.NotificationSettings;
import com.garverel.axialfinance.commons.NotificationType2;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.PanelFrame;
import com.garverel.commun.i18n.Messages;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

/**
 * Panneau de paramétrage des alertes sur volumes
 */
public class VolumeAlertPanelBuilder {

    private PanelFrame alertQueryDialog;
    private com.garverel.axialfinance.graphiques.columns.VolumeAlertManager volumeManager;
    /**
     * Array order matters: the configuration stores an index into it, read here and by
     * AverageVolumeWorker, so reordering changes the meaning of saved values. Index 2, the
     * default, is ONE_MONTH.
     */
    public static final Duration periodOptions[] = {
            Duration.ONE_WEEK,
            Duration.TWO_WEEKS,
            Duration.ONE_MONTH,
            Duration.TWO_MONTHS,
            Duration.THREE_MONTHS,
            Duration.SIX_MONTHS,
            Duration.NINE_MONTHS,
            Duration.ONE_YEAR,
    };
    private org.apache.commons.configuration.Configuration configuration = PreferencesStore.getInstance().getDataConfiguration();
    /**
     * The same object is handed to the notification panel; its listener copies values from it into
     * the configuration.
     */
    private NotificationSettings notificationOptions;

    /**
     * The panel is built once, here. Calling buildPanel again creates a second set of controls and
     * replaces notificationOptions.
     */
    public VolumeAlertPanelBuilder(com.garverel.axialfinance.graphiques.columns.VolumeAlertManager volumeManager) {
        this.volumeManager = volumeManager;

        alertQueryDialog = new PanelFrame(
                Messages.getLocalizedString("titre.volume.alert"));
        JButton closeButton = Buttons.createButton(Messages
                .getLocalizedString("verb.close"));
        closeButton.addActionListener(new CloseWindowAction(alertQueryDialog));

        alertQueryDialog.addCentre(buildPanel());
        alertQueryDialog.addBas(closeButton);
    }

    public void showDialog(JFrame frame) {

        alertQueryDialog.locate(frame);
        alertQueryDialog.setVisible(true);
    }

    public JPanel buildPanel() {
        JPanel panel = new JPanel();
        // Two columns with automatic wrapping; "span" and "split" below put several items on one
        // row.
        panel.setLayout(new MigLayout("fill, ins 0, wrap 2"));
        panel.setOpaque(false);

        JComboBox periodCombo = new JComboBox(periodOptions);
        // Shows all eight periods without scrolling.
        periodCombo.setMaximumRowCount(periodOptions.length);
        periodCombo.setSelectedItem(selectedPeriod());
        periodCombo.setRenderer(new ComboItemRenderer<>(Duration::toDisplayString));
        periodCombo.addActionListener(e -> {
            // Saves the index before restartAverages, because the worker reads it from the
            // configuration.
            configuration.setProperty("realtime.update-periode-trivol", periodCombo.getSelectedIndex());
           volumeManager.restartAverages();
        });



        NotificationPanel notificationPanel = new NotificationPanel(false);
        notificationOptions = buildNotificationOptions();
        notificationPanel.setSetting(notificationOptions);
        notificationPanel.setListener(e -> {
            // Saves only on the panel's "notification.updated" command.
            if ("notification.updated".equals(e.getActionCommand())) {
                configuration.setProperty("alert.vol.son.onoff", notificationOptions.isSound());
                configuration.setProperty("alert.vol.popup.onoff", notificationOptions.isPopup());
                configuration.setProperty("alert.vol.journal.onoff", notificationOptions.isPaper());
                configuration.setProperty("alert.vol.email.onoff", notificationOptions.isEmail());
                configuration.setProperty("alert.vol.systemtray.onoff", notificationOptions.isSystemTray());
            }
        });


        JCheckBox enabledCheckBox = new JCheckBox(Messages.getLocalizedString("mes.alert.volume.enable"));
        enabledCheckBox.setOpaque(false);
        enabledCheckBox.setSelected(configuration.getBoolean("realtime.trieuse", false));
        enabledCheckBox.addActionListener((e) -> {
            configuration.setProperty("realtime.trieuse", enabledCheckBox.isSelected());
            // Restarts detection so the new option takes effect at once.
            volumeManager.onTradingToggled();
        });


        // Range 1 to 60, step 1; the default of 15 is then replaced by the stored value.
        JSpinner tickNumberSpinner = new JSpinner(new SpinnerNumberModel(15, 1, 60, 1));
        tickNumberSpinner.setValue(configuration.getInteger("realtime.open.tps", 15));
        tickNumberSpinner.addChangeListener((e) -> {
            // No restart needed, because each scan reads this key again.
            configuration.setProperty("realtime.open.tps", tickNumberSpinner.getValue());
        });


        JSpinner openRatioSpinner = new JSpinner(new SpinnerNumberModel(20d, 0d, 1000d, 1d));
        // Shown as a percentage: a stored 0.2 appears as 20.
        openRatioSpinner.setValue(100d * configuration.getDouble("realtime.open.ratio", 0.2d));
        openRatioSpinner.addChangeListener((e) -> {
            // Stored as a fraction: 35 becomes 0.35. Every spinner step triggers a detection
            // restart.
            configuration.setProperty("realtime.open.ratio", (Double) openRatioSpinner.getValue() / 100d);
            volumeManager.onRatiosChanged();
        });


        JSpinner sessionRatioSpinner = new JSpinner(new SpinnerNumberModel(50d, 0d, 1000d, 1d));
        sessionRatioSpinner.setValue(100d * configuration.getDouble("realtime.seance.ratio", 0.5d));
        sessionRatioSpinner.addChangeListener((e) -> {
            configuration.setProperty("realtime.seance.ratio", (Double) sessionRatioSpinner.getValue() / 100d);
            volumeManager.onRatiosChanged();
        });


        panel.add(enabledCheckBox, "span");


        panel.add(new JLabel(Messages.getLocalizedString("lib.avgvolume") + " :"), "gaptop 1u, span");

        panel.add(new JLabel(Messages
                .getLocalizedString("word.period")), "gapleft 2u, split 2, span");
        panel.add(periodCombo, "span");

        panel.add(new JLabel(Messages.getLocalizedString("lib.during.open") + " :"), "gaptop 1u, span");

        panel.add(new JLabel(Messages.getLocalizedString("word.duration")), "gapleft 2u");
        // The size group "f1" gives the three spinners the same width.
        panel.add(tickNumberSpinner, "split 2, sg f1");
        panel.add(new JLabel(Messages.getLocalizedString("word.minutes")));

        panel.add(new JLabel(Messages.getLocalizedString("word.exceeding")), "gapleft 2u");
        panel.add(openRatioSpinner, "split 2, sg f1");
        panel.add(new JLabel("%"));

        panel.add(new JLabel(Messages.getLocalizedString("lib.during.tradingday") + " :"), "gaptop 1u, span");
        panel.add(new JLabel(Messages.getLocalizedString("word.exceeding")), "gapleft 2u");
        panel.add(sessionRatioSpinner, "split 2, sg f1");
        panel.add(new JLabel("%"));
        
        panel.add(new JLabel(Messages.getLocalizedString("lib.alert.notif") + " :"), "gaptop 1u, span");

        panel.add(notificationPanel, "span, grow");

        return panel;
    }

    /**
     * These defaults apply when a key is absent; only popup defaults to on.
     */
    private NotificationSettings buildNotificationOptions() {
        NotificationSettings settings = new NotificationSettings();
        settings.setCalendar(NotificationType2.NOTIF_ALERT_VOLUME);
        settings.setSound(configuration.getBoolean("alert.vol.son.onoff", false));
        settings.setPopup(configuration.getBoolean("alert.vol.popup.onoff", true));
        settings.setPaper(configuration.getBoolean("alert.vol.journal.onoff", false));
        settings.setEmail(configuration.getBoolean("alert.vol.email.onoff", false));
        settings.setSystemTray(configuration.getBoolean("alert.vol.systemtray.onoff", false));
        return settings;
    }

    /**
     * Uses the same fallback as AverageVolumeWorker, so the combo shows the period used for the
     * averages.
     */
    private Duration selectedPeriod() {
        Duration d = Duration.ONE_MONTH;
        try {
            int cfgIndex = configuration.getInt("realtime.update-periode-trivol", 2);
            if (cfgIndex < periodOptions.length) {
                d = periodOptions[cfgIndex];
            }
        } catch (Exception e) {
        }
        return d;
    }
}
