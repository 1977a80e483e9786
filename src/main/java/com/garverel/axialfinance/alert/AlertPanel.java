/*
 * Shows the selected alert and edits its settings. setAlert rebuilds the panel with rows chosen by
 * alert type, and each editor writes straight into the alert object. Value fields commit through
 * applyInput, which reformats the text and sets the alert's level or threshold; for price and
 * indicator alerts it also moves the linked chart object in GraphicCache. Period, detection mode
 * and notification changes also go into the alert. Changes are reported to the single
 * ActionListener as ActionEvents whose source is the alert and whose command names what changed.
 * The notification and detection panels are built once and reused for every alert shown.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.commons.Alert.AlertType;
import com.garverel.axialfinance.commons.NotificationSettings;
import com.garverel.axialfinance.commons.NotificationType2;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.SelectAllOnFocus;
import com.garverel.axialfinance.graphiques.FrameRequest;
import com.garverel.axialfinance.graphiques.chart.AbstractGraphPanel;
import com.garverel.axialfinance.graphiques.chart.GraphicCache;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointObjet;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.listeners.ActionFocusListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

/***
 * 
 * Détails de l'alerte sélectionnée et ses réglages.
 * 
 */
class AlertPanel extends JPanel implements ActionListener {

	/**
	 * Alert currently shown; null after setAlert(null), and mutated directly by the editors in
	 * this panel.
	 */
	private Alert alert;
	/**
	 * Built once in the constructor and re-added on each rebuild, so their listeners stay attached
	 * across alerts.
	 */
	private NotificationPanel notificationPanel;
	private NotifyModePanel detectionSelector;
	/**
	 * Recreated for each signal or rule alert and read back when it fires periodicite.updated.
	 */
	private PeriodSelector periodSelector;
	/**
	 * Single downstream receiver. When it is null, most edits still reach the alert but nothing is
	 * reported, and period changes from the selector or the combo are dropped entirely.
	 */
	private ActionListener listener;
	
	public AlertPanel() {
		super();
		setLayout(new MigLayout("wrap 1, ins 0"));
		setOpaque(false);
		
		notificationPanel = new NotificationPanel(true);
		// Notification edits come back through actionPerformed and are relayed as
		// alertNotif.updated.
		notificationPanel.setListener(this);
		
		detectionSelector = new NotifyModePanel();
		// Copies the chosen detection mode into the current alert before notifying, so the
		// listener receives the updated alert as the event source.
		detectionSelector.addPropertyChangeListener("detection", (pcr) -> {
			alert.setNotifyMode(detectionSelector.getMode());
			if(listener!=null) {
				listener.actionPerformed(new ActionEvent(alert, 0, "timing.detection.updated"));
			}
		});
	}
	
	public void setListener(ActionListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Clears and rebuilds all rows, and a null alert leaves the panel empty. Signal and rule
	 * alerts get a period selector and a detection mode. Support/resistance alerts get only a
	 * label. Percentage-variation alerts get a value field with a % suffix. Price and indicator
	 * alerts get a value field plus a chart-period combo, and other types get a plain value field.
	 * Every non-null layout ends with the notification settings.
	 */
	public void setAlert(Alert alert) {
		this.alert = alert;
		removeAll();
		if (alert != null) {
			notificationPanel.setSetting(alert.getFeed());
			add(new JLabel(Messages.getLocalizedString("lib.alert.selected")+" :"), "wrap");
			if (alert.getAlertType() == AlertType.SIGNAL || alert.getAlertType() == AlertType.REGLE) {
				// Uses the preferred height of a one-character text field as the description row's
				// min and preferred height, so that row matches the height of rows that contain
				// text fields.
				int height = (int) new JTextField("9").getPreferredSize().getHeight();
				add(new JLabel(describe(alert)), "gapleft 10, height " + height + ":" + height + ":, wrap");
				add(new JLabel(Messages.getLocalizedString("lib.default.period")), "split, gapleft 10, left");
				periodSelector = new PeriodSelector(alert.getPeriod());
				periodSelector.setListener(this);
				add(periodSelector, "gapleft 10, wrap");
				add(new JLabel(Messages.getLocalizedString("lib.alert.send")+" :"), "gaptop 1u");
				detectionSelector.setMode(alert.getNotifyMode());
				add(detectionSelector, "wrap");
			} 
			else if (alert.getAlertType() == AlertType.RES_SUP) {
				add(new JLabel(describe(alert)), "gapleft 10, wrap");
			} 
			else if (alert.getAlertType() == AlertType.VAR_PRIX_ClOSE || alert.getAlertType() == AlertType.VAR_PRIX_OPEN) {
				add(new JLabel(describe(alert)), "gapleft 10, split 3");
				ValueField text = new ValueField(alert);
				fillValue(text, alert);
				add(text, "gapleft 5");
				add(new JLabel("%"), "gapleft 5, wrap");
			} 
			else {
				// Price and indicator alerts also get the chart-period combo; other types get only
				// the value field.
				if (alert instanceof PriceAlert || alert instanceof IndicatorAlert) {
					add(new JLabel(describe(alert)), "gapleft 10, split 4");
					ValueField text = new ValueField(alert);
					fillValue(text, alert);
					add(text);
					add(new JLabel(Messages.getLocalizedString("lib.graphe.visible")), "gapleft 1u");
					add(createPeriodBox(alert));
				} else { 
					add(new JLabel(describe(alert)), "gapleft 10, split 2");
					ValueField text = new ValueField(alert);
					fillValue(text, alert);
					add(text, "gapleft 20, wrap");
				}
			}
			add(new JLabel(Messages.getLocalizedString("lib.alert.notif")+" :"), "gaptop 1u");
			add(notificationPanel);
		}
		// Needed after removeAll and add so that the layout and display reflect the new rows.
		revalidate();
		repaint();
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		// Handles commands from the notification panel and the period selector; other commands are
		// ignored.
		if("notification.updated".equals(e.getActionCommand())) {
			if(listener!=null) {
				listener.actionPerformed(new ActionEvent(alert, 0, "alertNotif.updated"));
			}
		} 
		else if("sound.selection.updated".equals(e.getActionCommand())) {
			if(alert!=null) {
				 
				// Recomputes the feed's calendar from the alert and reloads it into the
				// notification panel; nothing is reported to the listener.
				NotificationSettings feed = alert.getFeed();
				feed.setCalendar(NotificationType2.fromAlert(alert));
				notificationPanel.setSetting(feed);
			}
		} 
		else if("periodicite.updated".equals(e.getActionCommand())) {
			if(listener!=null) {
				// The period is written into the alert only when a listener exists, and is then
				// reported as alert.period.updated.
				alert.setPeriod(periodSelector.getPeriodicite());
				listener.actionPerformed(new ActionEvent(alert, 0, "alert.period.updated"));
			}
		}
	}

	/**
	 * Builds the row label from the alert type. Signal, rule and indicator labels append the
	 * chosen item's name, threshold types end with ≥, and unhandled types show ?.
	 */
	private String describe(Alert alert) {
		switch (alert.getAlertType()) {
		case PRICE_REACH:
			return Messages.getLocalizedString("lib.price.meet");
		case PRICE_CROSS:
			return Messages.getLocalizedString("lib.price.cross");
		case ASK_REACH:
			return Messages.getLocalizedString("lib.ask.meet");
		case BID_REACH:
			return Messages.getLocalizedString("lib.bid.meet");
		case VOLUME:
			return Messages.getLocalizedString("word.volume") + " \u2265";
		case VAR_PRIX_ClOSE:
			return Messages.getLocalizedString("lib.var.abs.veille") + " \u2265";
		case VAR_PRIX_OPEN:
			return Messages.getLocalizedString("lib.var.abs.open") + " \u2265";
		case RES_SUP:
			return Messages.getLocalizedString("lib.ressup");
		case SIGNAL:
			return Messages.getLocalizedString("word.signal") + " : " + alert.getSignal().getName();
		case REGLE:
			return Messages.getLocalizedString("word.rule") + " : " + alert.getRule().getName();
		case INDIC_SECOND:
			return Messages.getLocalizedString("word.indic") + " " + ((IndicatorAlert) alert).getIndicatorName();
		default:
			return "?";
		}
	}

	/**
	 * Numeric input that commits on Enter and again on focus loss, so applyInput can run twice for
	 * one edit. getValue parses the current text with NumberParser.
	 */
	private class ValueField extends JTextField {

		public ValueField(Alert alert) {
			setHorizontalAlignment(JTextField.RIGHT);
			setColumns(7);
			addFocusListener(new SelectAllOnFocus());
			addFocusListener(new ActionFocusListener(e -> applyInput(this, alert)));
			addActionListener(e -> applyInput(this, alert));
		}

		public double getValue() {
			return NumberParser.parseDouble(getText());
		}
	}
	
	/**
	 * Fills the field from the alert. Absolute types use the alert's own formatting. Percentage
	 * variations multiply the stored fraction by 100, so 0.025 shows as 2.5. Any exception shows
	 * 0, and types not listed leave the field empty.
	 */
	private void fillValue(ValueField text, Alert alert) {
		try {
			switch (alert.getAlertType()) {
			case PRICE_REACH:
			case PRICE_CROSS:
			case ASK_REACH:
			case BID_REACH:
			case VOLUME:
			case INDIC_SECOND:
				text.setText(alert.formatValue());
				break;
			case VAR_PRIX_ClOSE:
			case VAR_PRIX_OPEN:
				double value = 100 * alert.getPrice();
				text.setText(PriceFormats.getPercentUpToTwoDecimals().format(value));
				break;
			}
		} catch (Exception ex) {
			text.setText("0");
		}
	}

	/**
	 * Parses the text, rewrites it in the type's format, then reads the value back from the
	 * rewritten text, so the alert stores exactly the rounded figure shown. The alert must be the
	 * subclass that matches its type, otherwise the cast fails. alert.updated is sent for every
	 * type, including types with no case.
	 */
	private void applyInput(ValueField text, Alert alert) {
		double value = 0;
		switch (alert.getAlertType()) {
		case PRICE_REACH:
		case PRICE_CROSS:
			//on reformate le texte avec un format adapté
			value = NumberParser.parseDouble(text.getText());
			text.setText(PriceFormats.formatForPrice(alert.getStock(), value).format(value));
			//on déclare l'alerte
			((PriceAlert) alert).setHorizontalLevel(text.getValue());
			//on met à jour l'objet graphique
			pushToChart(alert);
			break;
		// Bid and ask levels update the alert but, unlike price levels, leave chart objects
		// untouched.
		case ASK_REACH:
		case BID_REACH:
			//on reformate le texte avec un format adapté
			value = NumberParser.parseDouble(text.getText());
			text.setText(PriceFormats.formatForPrice(alert.getStock(), value).format(value));
			//on déclare l'alerte
			((PriceAlert) alert).setHorizontalLevel(text.getValue());
			break;
		case VOLUME:
			text.setText(PriceFormats.getInteger().format(NumberParser.parseDouble(text.getText())));
			((VolumeAlert) alert).setVolumeLevel(text.getValue());
			break;
		case VAR_PRIX_ClOSE:
		case VAR_PRIX_OPEN:
			// The field holds a percentage while the threshold is a fraction, so entering 2.5
			// stores 0.025.
			text.setText(PriceFormats.getPercentUpToTwoDecimals().format(NumberParser.parseDouble(text.getText())));
			((AbstractThresholdAlert) alert).setThreshold(text.getValue() / 100);
			break;
		case INDIC_SECOND:
			// Indicator values keep up to five decimals and also move the linked chart object.
			text.setText(PriceFormats.getUpToFiveDecimals().format(NumberParser.parseDouble(text.getText())));
			((IndicatorAlert) alert).setValue(text.getValue());
			//on met à jour l'objet graphique
			pushToChart(alert);
			break;
		}
		if(listener!=null) {
			listener.actionPerformed(new ActionEvent(alert, 0, "alert.updated"));
		}
	}

	/**
	 * Finds the chart object linked to a price or indicator alert, using id -1 for other kinds,
	 * moves its first point to the alert's price and persists it. Objects without points are still
	 * persisted. Errors are printed and swallowed, so applyInput still goes on to notify the
	 * listener.
	 */
	private void pushToChart(Alert alert) {
		try {
			long id = -1;
			if (alert instanceof PriceAlert) {
				id = ((PriceAlert) alert).getObjectId();
			}
			else if (alert instanceof IndicatorAlert) {
				id = ((IndicatorAlert) alert).getIdObject();
			}
			ObjetGraphique o = GraphicCache.getInstance().findObjectById(alert.getStock(), id);
			if (o != null) {
				List<PointObjet> points = o.getPoints();
				if (! points.isEmpty()) {
					points.get(0).setYValue(alert.getPrice());
				}
				GraphicCache.getInstance().persistObject(alert.getStock(), o);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Offers only the daily and 15-minute periods. Any daily period selects the first item and any
	 * intraday period the second; anything else leaves the model's initial selection, which is the
	 * first item.
	 */
	private JComboBox<Periodicite> createPeriodBox(Alert alert) {
		JComboBox<Periodicite> period = new JComboBox<Periodicite>();
		period.setModel(new DefaultComboBoxModel<Periodicite>(new Periodicite[] {Periodicite.DAILY, Periodicite.QUINZE_MINUTES}));
		if (alert.getPeriod() != null) {
			if (alert.getPeriod().isDaily()) {
				period.setSelectedItem(Periodicite.DAILY);
			} else if (alert.getPeriod().isIntraday()) {
				period.setSelectedItem(Periodicite.QUINZE_MINUTES);
			}
		}
		// Every non-daily entry is rendered as Intraday.
		period.setRenderer(new ComboItemRenderer<Periodicite>((periodicite) -> {
			if (periodicite.isDaily()) {
				return Messages.getLocalizedString("word.daily");
			}
			return "Intraday";
		}));
		// Without a listener the choice is ignored. Otherwise the alert takes the new period, and
		// so does each chart object whose getAlertRealTime equals the alert's getBarNumber. One
		// period event and one repaint request are sent per matching object, so none are sent when
		// nothing matches.
		period.addActionListener((e) -> {
			if(listener!=null) {
				alert.setPeriod((Periodicite) period.getSelectedItem()); //on met à jour la période de l'alerte
				
				//pour tous les objets graphiques liés à cette alerte, on répercute la période
				for (ObjetGraphique o : GraphicCache.getInstance().getAllObjects(alert.getStock())) {
					if (o.getAlertRealTime() == alert.getBarNumber()) {
						o.setPeriodicite((Periodicite) period.getSelectedItem());
						listener.actionPerformed(new ActionEvent(alert, 0, "alert.period.updated"));
						ContexteBourse.getEcranListener().onFrameRequest(new FrameRequest(this, AbstractGraphPanel.repaintMode, alert.getStock()));
					}
				}
			}
		});
		return period;
	}
}
