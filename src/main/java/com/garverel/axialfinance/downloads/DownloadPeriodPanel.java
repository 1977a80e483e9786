package com.garverel.axialfinance.downloads;

import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.date.DatePickerPanel;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Exchange;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

/**
 * Choix du début de la période à télécharger : par défaut, la date du dernier téléchargement de la
 * place (clé "last_" + id de la place, au format jj/mm/aaaa), ou un an en arrière s'il n'y en a pas
 * eu.
 */
public class DownloadPeriodPanel extends JPanel {

	private final DatePickerPanel startPicker = new DatePickerPanel(true);

	public DownloadPeriodPanel() {
		super(new MigLayout("ins 5 0 5 0, center", "[]10[]"));
		setOpaque(false);
		add(new JLabel(Messages.getLocalizedString("word.since")));
		add(startPicker);
	}

	/**
	 * Propose la date de début pour la place choisie.
	 */
	public void load(Exchange exchange, Configuration config) {
		// Overwrites any date already picked.
		startPicker.setDate(getDefaultStart(exchange, config));
	}

	static Date getDefaultStart(Exchange exchange, Configuration config) {
		// A null exchange skips the lookup and gives one year back. Otherwise config must not be
		// null.
		String last = exchange != null ? config.getString("last_" + exchange.getId()) : null;
		if (last != null) {
			try {
				return PriceFormats.getSlashDate().parse(last);
			} catch (ParseException e) {
				// date illisible : période par défaut
			}
		}
		// One year before now, keeping the current time of day, in the default time zone.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.YEAR, -1);
		return calendar.getTime();
	}

	public Date getStartDate() {
		return startPicker.getDate();
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Forwarded because a Swing container's enabled state does not reach its children.
		super.setEnabled(enabled);
		startPicker.setEnabled(enabled);
	}
}
