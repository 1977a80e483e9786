/*
 * Lays out a single-column alert form for a subclass: a type combo, a period selector, a
 * notify-mode choice and a notification settings panel. Subclasses supply the combo through
 * configureType and the alert through createAlert. buildLayout reads alert's period and writes its
 * notify mode and notification settings, so alert must already be set when buildLayout runs.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.commons.NotificationSettings;
import com.garverel.axialfinance.commons.NotificationSound;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.util.logging.Logger;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

abstract class AbstractAlertPanel extends JPanel {
	protected Stock stock;
	protected Alert alert;
	/**
	 * Must be created by configureType, which buildLayout calls before adding the combo to the
	 * panel.
	 */
	protected JComboBox typeCombo;
	protected PeriodSelector periodField;
	protected Logger logger = Logger.getLogger(getClass().getName());

	protected void buildLayout() {
		setOpaque(false);
		setLayout(new MigLayout("ins 0, wrap 1", "[left]"));
		configureType();
		periodField = new PeriodSelector(alert.getPeriod());
		
		// notify mode
		NotifyModePanel notifyModePanel = new NotifyModePanel();
		alert.setNotifyMode(notifyModePanel.getMode());
		
		// The panel's default settings get the sound derived from this alert and are pushed back
		// so the sound label refreshes; the same instance then becomes the alert's feed.
		NotificationPanel notificationPanel = new NotificationPanel(true);
		NotificationSettings settings = notificationPanel.getSetting();
		settings.setCalendar(NotificationSound.fromAlert(alert));
		notificationPanel.setSetting(settings);
		alert.setFeed(notificationPanel.getSetting());

		// layout alert components		
		add(new JLabel(Messages.getLocalizedString("word.select") + " :"));
		add(typeCombo, "gapleft 5, gapright 5, growx, wrap");
		add(new JLabel(Messages.getLocalizedString("lib.default.period") + " :"), "split, gaptop 5, left");
		add(periodField, "gapleft 10, wrap");
		add(new JLabel(Messages.getLocalizedString("lib.alert.send")+ " :"), "gaptop 5");
		add(notifyModePanel, "left, growx, wrap");
		add(new JLabel(Messages.getLocalizedString("lib.alert.notif") + " :"), "gaptop 1u");
		add(notificationPanel, "left");
	}

	protected abstract Alert createAlert();
	protected abstract void configureType();
}
