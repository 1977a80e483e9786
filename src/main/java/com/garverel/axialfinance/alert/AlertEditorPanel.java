/*
 * Edits a new alert for one stock: a radio group picks one of eight alert types, most with a
 * threshold text field, and a NotificationPanel edits how the alert notifies. Every radio click
 * rebuilds the alert object for the chosen type in updateAlert, reading the matching field and
 * moving the same NotificationSettings instance to the new alert with a sound recomputed for its
 * type. Leaving or confirming a field goes through updateFieldValue, which reformats the text and
 * writes the value into the current alert. getAlert returns whatever alert the last of these steps
 * left.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.commons.Alert.AlertType;
import com.garverel.axialfinance.commons.NotificationSettings;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.NotificationSound;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.SelectAllOnFocus;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.listeners.ActionFocusListener;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

class AlertEditorPanel extends JPanel implements ActionListener {
	/**
	 * Replaced rather than mutated whenever the selected type changes; it starts as a price-reach
	 * alert built by initSelection.
	 */
	private Alert alert;
	private Stock stock;
	private JRadioButton priceCrossButton;
	private JRadioButton askReachButton;
	private JRadioButton bidReachButton;
	private JRadioButton priceReachButton;
	private JRadioButton volumeButton;
	private JRadioButton varCloseButton;
	private JRadioButton varOpenButton;
	private JRadioButton resSupButton;
	/**
	 * Only the field beside the selected radio button is enabled; the support/resistance type has
	 * no field.
	 */
	private ThresholdField priceCrossField;
	private ThresholdField priceReachField;
	private ThresholdField askReachField;
	private ThresholdField bidReachField;
	private ThresholdField volumeField;
	private ThresholdField varCloseField;
	private ThresholdField varOpenField;
	private NotificationPanel notificationPanel;

	public AlertEditorPanel(Stock stock) {
		this.stock = stock;
		// Rows have zero gaps; spacing comes from the gap constraints given when each component is
		// added.
		setLayout(new MigLayout("wrap 1, ins 0", "[left]", "[]0[]0[]0[]0[]"));
		setOpaque(false);

		priceReachButton = new JRadioButton(Alert.AlertType.PRICE_REACH.label());
		priceReachButton.setOpaque(false);
		priceReachButton.setMargin(new Insets(0, 0, 0, 0));

		priceCrossButton = new JRadioButton(Alert.AlertType.PRICE_CROSS.label());
		priceCrossButton.setOpaque(false);
		priceCrossButton.setMargin(new Insets(0, 0, 0, 0));

		askReachButton = new JRadioButton(Alert.AlertType.ASK_REACH.label());
		askReachButton.setOpaque(false);
		askReachButton.setMargin(new Insets(0, 0, 0, 0));

		bidReachButton = new JRadioButton(Alert.AlertType.BID_REACH.label());
		bidReachButton.setOpaque(false);
		bidReachButton.setMargin(new Insets(0, 0, 0, 0));

		// The label is followed by ≥ and is read together with the field value to its right.
		volumeButton = new JRadioButton(Alert.AlertType.VOLUME.label() + " \u2265");
		volumeButton.setOpaque(false);
		volumeButton.setMargin(new Insets(0, 0, 0, 0));

		varCloseButton = new JRadioButton(Alert.AlertType.VAR_PRIX_ClOSE.label() + " \u2265");
		varCloseButton.setOpaque(false);
		varCloseButton.setMargin(new Insets(0, 0, 0, 0));

		varOpenButton = new JRadioButton(Alert.AlertType.VAR_PRIX_OPEN.label() + " \u2265");
		varOpenButton.setOpaque(false);
		varOpenButton.setMargin(new Insets(0, 0, 0, 0));

		resSupButton = new JRadioButton(Alert.AlertType.RES_SUP.label());
		resSupButton.setOpaque(false);
		resSupButton.setMargin(new Insets(0, 0, 0, 0));

		// Grouping makes the buttons mutually exclusive, so updateAlert's chain of isSelected
		// checks matches exactly one branch.
		ButtonGroup group = new ButtonGroup();
		group.add(priceReachButton);
		group.add(priceCrossButton);
		group.add(askReachButton);
		group.add(bidReachButton);
		group.add(volumeButton);
		group.add(varCloseButton);
		group.add(varOpenButton);
		group.add(resSupButton);

		// Three columns: button, field, and a third cell that only the two variation rows fill
		// with a percent sign; the other rows end with an explicit wrap after the field.
		JPanel typePanel = new JPanel(new MigLayout("wrap 3, ins 0, gapy 0.3r", "10[left]10[left]5[left]"));
		typePanel.setOpaque(false);

		priceCrossField = new ThresholdField(AlertType.PRICE_CROSS);
		priceReachField = new ThresholdField(AlertType.PRICE_REACH);
		askReachField = new ThresholdField(AlertType.ASK_REACH);
		bidReachField = new ThresholdField(AlertType.BID_REACH);
		volumeField = new ThresholdField(AlertType.VOLUME);
		varCloseField = new ThresholdField(AlertType.VAR_PRIX_ClOSE);
		varOpenField = new ThresholdField(AlertType.VAR_PRIX_OPEN);
		typePanel.add(priceReachButton);
		// sgy a puts every field in one height group so the rows line up; the resSup row adds an
		// empty label to that group to get the same row height.
		typePanel.add(priceReachField, "wrap, sgy a");
		typePanel.add(priceCrossButton);
		typePanel.add(priceCrossField, "wrap, sgy a");
		typePanel.add(askReachButton);
		typePanel.add(askReachField, "wrap, sgy a");
		typePanel.add(bidReachButton);
		typePanel.add(bidReachField, "wrap, sgy a");
		typePanel.add(volumeButton);
		typePanel.add(volumeField, "wrap, sgy a");
		typePanel.add(varCloseButton);
		typePanel.add(varCloseField, "sgy a");
		typePanel.add(new JLabel("%"));
		typePanel.add(varOpenButton);
		typePanel.add(varOpenField, "sgy a");
		typePanel.add(new JLabel("%"));
		typePanel.add(resSupButton);
		typePanel.add(new JLabel(), "sgy a");

		notificationPanel = new NotificationPanel(true);
		// The panel's events reach actionPerformed, which acts only on sound-selection updates.
		notificationPanel.setListener(this);

		add(new JLabel(Messages.getLocalizedString("lib.alert.types") + " :"), "gapbottom 1r");
		add(typePanel);

		add(new JLabel(Messages.getLocalizedString("lib.alert.notif") + " :"), "gaptop 1u, gapbottom 1r");
		add(notificationPanel, "gaptop 5");

		priceReachButton.addActionListener(e -> updateAlert());
		priceCrossButton.addActionListener(e -> updateAlert());
		askReachButton.addActionListener(e -> updateAlert());
		bidReachButton.addActionListener(e -> updateAlert());
		volumeButton.addActionListener(e -> updateAlert());
		varCloseButton.addActionListener(e -> updateAlert());
		varOpenButton.addActionListener(e -> updateAlert());
		resSupButton.addActionListener(e -> updateAlert());

		// Must run after notificationPanel exists, since initSelection hands it the initial
		// settings.
		initSelection();
	}

	/**
	 * Starts on price-reach with no level. Unlike updateAlert, it calls loadSettings on a fresh
	 * NotificationSettings; later alerts reuse this instance through updateAlert's else branch.
	 */
	private void initSelection() {
		priceReachButton.setSelected(true);
		updateFieldsEnabled();
		alert = new PriceAlert(AlertType.PRICE_REACH);
		alert.setStock(stock);
		NotificationSettings setting = new NotificationSettings();
		setting.setCalendar(NotificationSound.fromAlert(alert));
		setting.loadSettings();
		alert.setFeed(setting);
		notificationPanel.setSetting(setting);
	}

	public Alert getAlert() {
		return alert;
	}

	/**
	 * Enables the matching field, then builds a new alert of the selected type whose level comes
	 * from that field's text; empty or unparsable text gives a level of 0.
	 */
	private void updateAlert() {
		updateFieldsEnabled();
		Alert oldAlert = alert;
		if (priceCrossButton.isSelected()) {
			alert = new PriceAlert(AlertType.PRICE_CROSS);
			PriceAlert priceAlert = (PriceAlert) alert;
			// The text is re-read here; as in updateFieldValue, the variation fields are divided
			// by 100 on this path.
			priceAlert.setHorizontalLevel(parseNumber(priceCrossField.getText()));
		} else if (priceReachButton.isSelected()) {
			alert = new PriceAlert(AlertType.PRICE_REACH);
			PriceAlert priceAlert = (PriceAlert) alert;
			priceAlert.setHorizontalLevel(parseNumber(priceReachField.getText()));
		} else if (askReachButton.isSelected()) {
			alert = new PriceAlert(AlertType.ASK_REACH);
			PriceAlert priceAlert = (PriceAlert) alert;
			priceAlert.setHorizontalLevel(parseNumber(askReachField.getText()));
		} else if (bidReachButton.isSelected()) {
			alert = new PriceAlert(AlertType.BID_REACH);
			PriceAlert priceAlert = (PriceAlert) alert;
			priceAlert.setHorizontalLevel(parseNumber(bidReachField.getText()));
		} else if (volumeButton.isSelected()) {
			alert = new VolumeAlert();
			VolumeAlert volumeAlert = (VolumeAlert) alert;
			volumeAlert.setVolumeLevel(parseNumber(volumeField.getText()));
		} else if (varCloseButton.isSelected()) {
			alert = new CloseVariationAlert();
			AbstractThresholdAlert thresholdAlert = (CloseVariationAlert) alert;
			thresholdAlert.setThreshold(parseNumber(varCloseField.getText()) / 100.0);
		} else if (varOpenButton.isSelected()) {
			alert = new OpenPriceVariationAlert();
			AbstractThresholdAlert thresholdAlert = (OpenPriceVariationAlert) alert;
			thresholdAlert.setThreshold(parseNumber(varOpenField.getText()) / 100.0);
		} else if (resSupButton.isSelected()) {
			// Support/resistance alerts take no threshold from this panel.
			alert = new TradeLevelAlert();
		}
		alert.setStock(stock);
		// Without a previous alert, a new settings object is made. Otherwise the previous alert's
		// settings instance moves to the new alert, so checkbox choices survive a type change
		// while the sound is recomputed for the new type.
		if (oldAlert == null) {
			NotificationSettings setting = new NotificationSettings();
			setting.setCalendar(NotificationSound.fromAlert(alert));
			alert.setFeed(setting);
			notificationPanel.setSetting(setting);
		} else {
			oldAlert.getFeed().setCalendar(NotificationSound.fromAlert(alert));
			alert.setFeed(oldAlert.getFeed());
			notificationPanel.setSetting(oldAlert.getFeed());
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Other commands, such as notification.updated from the panel's checkboxes, are ignored;
		// the null check skips events while no alert exists.
		if ("sound.selection.updated".equals(e.getActionCommand()) && alert != null) {
			NotificationSettings setting = alert.getFeed();
			setting.setCalendar(NotificationSound.fromAlert(alert));
			notificationPanel.setSetting(setting);
		}
	}

	private void updateFieldsEnabled() {
		priceCrossField.setEnabled(priceCrossButton.isSelected());
		priceReachField.setEnabled(priceReachButton.isSelected());
		askReachField.setEnabled(askReachButton.isSelected());
		bidReachField.setEnabled(bidReachButton.isSelected());
		volumeField.setEnabled(volumeButton.isSelected());
		varCloseField.setEnabled(varCloseButton.isSelected());
		varOpenField.setEnabled(varOpenButton.isSelected());
	}

	/**
	 * Parses with the default locale's NumberFormat, so in a locale with a decimal comma "1,5"
	 * gives 1.5. Parsing stops at the first character it cannot use, so "12abc" gives 12. Null,
	 * empty or wholly unparsable text gives 0; the unparsable case also prints the stack trace.
	 */
	private double parseNumber(String text) {
		if (text != null && !text.isEmpty()) {
			NumberFormat format = NumberFormat.getInstance();
			try {
				return format.parse(text).doubleValue();
			} catch (ParseException e) {
				e.printStackTrace();
				return 0;
			}
		} else {
			return 0;
		}
	}

	/**
	 * Runs from the field's focus listener and its Enter action. The value read before formatting
	 * picks the stock's price format, and the text is rewritten in that format. The stored level
	 * is then re-read from the rewritten text, so the alert holds the displayed, rounded value.
	 */
	private void updateFieldValue(ThresholdField field, AlertType alertType) {
		try {
			double d = field.getValue();
			// The cast assumes the current alert is of this field's type; a mismatch throws and
			// lands in the catch below.
			if (alertType == AlertType.PRICE_CROSS) {
				field.setText(PriceFormats.formatForPrice(alert.getStock(), d).format(NumberParser.parseDouble(field.getText())));
				PriceAlert priceAlert = (PriceAlert) alert;
				priceAlert.setHorizontalLevel(field.getValue());
			} else if (alertType == AlertType.PRICE_REACH) {
				field.setText(PriceFormats.formatForPrice(alert.getStock(), d).format(NumberParser.parseDouble(field.getText())));
				PriceAlert priceAlert = (PriceAlert) alert;
				priceAlert.setHorizontalLevel(field.getValue());
			} else if (alertType == AlertType.ASK_REACH) {
				field.setText(PriceFormats.formatForPrice(alert.getStock(), d).format(NumberParser.parseDouble(field.getText())));
				PriceAlert priceAlert = (PriceAlert) alert;
				priceAlert.setHorizontalLevel(field.getValue());
			} else if (alertType == AlertType.BID_REACH) {
				field.setText(PriceFormats.formatForPrice(alert.getStock(), d).format(NumberParser.parseDouble(field.getText())));
				PriceAlert priceAlert = (PriceAlert) alert;
				priceAlert.setHorizontalLevel(field.getValue());
			} else if (alertType == AlertType.VOLUME) {
				// Volume is shown through the integer format and stored unscaled.
				field.setText(PriceFormats.getInteger().format(NumberParser.parseDouble(field.getText())));
				VolumeAlert volumeAlert = (VolumeAlert) alert;
				volumeAlert.setVolumeLevel(volumeField.getValue());
			} else if (alertType == AlertType.VAR_PRIX_ClOSE) {
				// Variation fields show up to four decimals and are stored as a fraction: a
				// displayed 1.25 becomes a threshold of 0.0125.
				field.setText(PriceFormats.getUpToFourDecimals().format(NumberParser.parseDouble(field.getText())));
				AbstractThresholdAlert thresholdAlert = (CloseVariationAlert) alert;
				thresholdAlert.setThreshold(varCloseField.getValue() / 100.0);
			} else if (alertType == AlertType.VAR_PRIX_OPEN) {
				field.setText(PriceFormats.getUpToFourDecimals().format(NumberParser.parseDouble(field.getText())));
				AbstractThresholdAlert thresholdAlert = (OpenPriceVariationAlert) alert;
				thresholdAlert.setThreshold(varOpenField.getValue() / 100.0);
			}
		} catch (Exception ex) {
			field.setText("0");
		}
	}

	/**
	 * A right-aligned, seven-column text field bound to one alert type; it starts disabled and
	 * selects all its text on focus so typing replaces the old value.
	 */
	private class ThresholdField extends JTextField {
		public ThresholdField(AlertType type) {
			setHorizontalAlignment(SwingConstants.RIGHT);
			setColumns(7);
			setEnabled(false);
			addFocusListener(new SelectAllOnFocus());
			// The focus listener and the Enter action both commit the text through
			// updateFieldValue with this field's type.
			addFocusListener(new ActionFocusListener(e -> updateFieldValue(this, type)));
			addActionListener(e -> updateFieldValue(this, type));
		}

		public double getValue() {
			return NumberParser.parseDouble(getText());
		}
	}
}
