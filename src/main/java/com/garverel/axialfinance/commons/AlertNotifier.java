/*
 * Delivers an alert through every channel its settings enable, and the constructor does all of the
 * work. Each channel runs in a different place. The sound and the journal write run on the
 * caller's thread. The e-mail goes out on a new thread, and the dialog is queued on the Swing
 * event thread. The tray message runs under a class-wide lock. Every notifier shares one lazily
 * created tray icon.
 */
package com.garverel.axialfinance.commons;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.display.InfoDialog;
import com.garverel.axialfinance.commons.display.PersistedFrameController;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.persistence.LicenseStore;
import com.garverel.commun.i18n.Messages;
import com.garverel.webdata.service.MessagingService;
import com.garverel.webdata.service.ServiceFactory;

import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.apache.commons.lang.StringUtils;

/**
 * Remet une notification d'alerte par les moyens qu'elle demande : son (active), fenêtre
 * (triggered), journal des alertes (repeat), e-mail (enabled, adresse dans comment, sinon celle
 * des préférences) et zone de notification du système (visible).
 */
public class AlertNotifier {

    /**
     * Created on the first tray message, added to the system tray once and reused afterwards;
     * guarded by the synchronized showInSystemTray.
     */
    private static TrayIcon trayIcon;

    protected Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Builds a notifier that delivers nothing, so subclasses can call writeJournal or sendEmail on
     * their own.
     */
    protected AlertNotifier() {
    }

    /**
     * @param alert l'alerte déclenchée, null pour une notification sans alerte enregistrée
     */
    public AlertNotifier(Alert alert, AlertSettings settings) {
        // A null notification type skips the sound even when the flag is set.
        if (settings.isActive() && settings.getNotificationType() != null) {
            settings.getNotificationType().play();
        }
        if (settings.isRepeat()) {
            writeJournal(settings);
        }
        if (settings.isEnabled()) {
            sendEmail(settings);
        }
        if (settings.isTriggered()) {
            // A missing trigger time shows an empty string instead of a formatted date.
            SwingUtilities.invokeLater(() -> new InfoDialog(alert, Messages.getLocalizedString("word.alert"), settings.getSymbol(), settings.getDescription(),
                    settings.getTriggerTime() != null ? PriceFormats.getDashDateTime().format(settings.getTriggerTime()) : "").showCentered(ContexteBourse.getPlatform()));
        }
        if (settings.isVisible()) {
            showInSystemTray(settings);
        }
    }

    protected void writeJournal(AlertSettings message) {
        try {
            // A missing or differently typed context entry ends in the catch, so a failed journal
            // write only logs a warning and the later channels still run.
            PersistedFrameController frame = (PersistedFrameController) ContexteBourse.get("frameJournalAlertes");
            frame.getOwner().writeRecord(message);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Impossible d'écrire dans le journal des alertes", e);
        }
    }

    protected void sendEmail(AlertSettings message) {
        // The network call runs off the caller's thread, and its failures are logged only on that
        // thread.
        new Thread(() -> {
            // A non-blank comment wins over the preference; if both are blank, nothing is sent.
            String address = StringUtils.isNotBlank(message.getComment()) ? message.getComment()
                    : PreferencesStore.getInstance().getDataConfiguration().getString("alert.adr.email", "");
            if (StringUtils.isNotBlank(address)) {
                try {
                    MessagingService service = ServiceFactory.getInstance().create(MessagingService.class);
                    service.sendAlert(new LicenseStore().readLicense().getCode(), "email", address, message.getSymbol(), message.describe());
                } catch (Exception e) {
                    logger.log(Level.WARNING, "Envoi de l'alerte par e-mail impossible", e);
                }
            }
        }, "AlertNotifier.email").start();
    }

    private static synchronized void showInSystemTray(AlertSettings message) {
        // Without tray support, the message is dropped silently.
        if (!SystemTray.isSupported()) {
            return;
        }
        try {
            // The static lock keeps concurrent first calls from creating and adding two icons.
            if (trayIcon == null) {
                trayIcon = new TrayIcon(com.garverel.axialfinance.commons.display.Icons.blankIcon.getImage(), PlatformInfo.getWindowTitle());
                trayIcon.setImageAutoSize(true);
                SystemTray.getSystemTray().add(trayIcon);
            }
            trayIcon.displayMessage(message.getSymbol(), message.getDescription(), TrayIcon.MessageType.INFO);
        } catch (Exception e) {
            // This static method has no instance logger, so it uses a class-level one.
            Logger.getLogger(AlertNotifier.class.getName()).log(Level.WARNING, "Zone de notification indisponible", e);
        }
    }
}
