/*
 * Lets the user choose how intraday chart times are zoned: the exchange's zone, the machine's
 * default zone, or one picked from the exchange repository's list. With a chart, choices go into
 * that chart's settings; without one, they go into the global data configuration. Reads take the
 * chart's value first and fall back to the global one, with exchange mode and GMT as last
 * defaults. Every change is saved at once and followed by refreshChart.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.graphiques.FrameRequest;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.commun.i18n.Messages;

import java.util.TimeZone;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

/**
 * Panel for choosing the time zone of the intraday charts.
 */
public class TimezonePanel extends JPanel {

	private BaseChartPanel chart;
	private JRadioButton exchangeRadio;
	private JRadioButton localRadio;
	private JRadioButton otherRadio;
	private JComboBox<TimeZone> zoneCombo;
	private Configuration config = PreferencesStore.getInstance().getDataConfiguration();
	/**
	 * Modes are stored as these ints; a saved value matching none of them leaves every radio
	 * unselected.
	 */
	public static int MODE_EXCHANGE = 0;
	public static int MODE_LOCAL = 1;
	public static int MODE_OTHER = 2;

	/**
	 * Constructor.
	 * 
	 * @param paramChart chart panel, or null for the global settings
	 */
	public TimezonePanel(BaseChartPanel paramChart) {
		this.chart = paramChart;
		setLayout(new MigLayout("wrap 1"));
		setOpaque(false);

		exchangeRadio = new JRadioButton(Messages.getLocalizedString("lib.timezone.exchange"));
		exchangeRadio.setOpaque(false);
		exchangeRadio.setSelected(isModeSet("timezone.intra.mode", MODE_EXCHANGE));
		exchangeRadio.addActionListener(e -> saveMode(MODE_EXCHANGE));

		localRadio = new JRadioButton(Messages.getLocalizedString("lib.timezone.local") + " ("
				+ TimeZone.getDefault().getID().replace("_", " ") + ")");
		localRadio.setOpaque(false);
		localRadio.setSelected(isModeSet("timezone.intra.mode", MODE_LOCAL));
		localRadio.addActionListener(e -> saveMode(MODE_LOCAL));

		otherRadio = new JRadioButton(Messages.getLocalizedString("word.other") + " : ");
		otherRadio.setOpaque(false);
		otherRadio.setSelected(isModeSet("timezone.intra.mode", MODE_OTHER));
		otherRadio.addActionListener(e -> saveMode(MODE_OTHER));

		// Grouping makes the three radios exclusive, so only the clicked one stays selected while
		// its listener saves its own mode.
		ButtonGroup group = new ButtonGroup();
		group.add(localRadio);
		group.add(exchangeRadio);
		group.add(otherRadio);

		zoneCombo = new JComboBox<>(ExchangeRepository.getInstance().getTimeZones().toArray(new TimeZone[0]));
		zoneCombo.setMaximumRowCount(20);
		// The zone list is usable only in the other mode, the same rule saveMode and
		// reloadControls apply.
		zoneCombo.setEnabled(otherRadio.isSelected());
		zoneCombo.setSelectedItem(loadSavedTimeZone());
		zoneCombo.setRenderer(new ComboItemRenderer<TimeZone>(mapper -> {
			return mapper.getID().replace("_", " ");
		}));

		// Added after the initial setSelectedItem, so loading the saved zone neither writes a
		// setting nor triggers a redraw.
		zoneCombo.addActionListener(event -> {
			String zone = ((TimeZone) zoneCombo.getSelectedItem()).getID();
			if (paramChart == null)
				config.setProperty("timezone.intra.tz", zone);
			else
				paramChart.getSettings().setStringSetting("timezone.intra.tz", zone);
			refreshChart();
		});

		JButton resetButton = Buttons.createButton(Messages.getLocalizedString("verb.apply"));
		resetButton.setToolTipText(Messages.getLocalizedString("tip.pref.color2"));
		// Clearing comes before reloading so the controls show the fallback values. The button is
		// only added when a chart is given, which clearIntraOverrides needs since it reads the
		// chart's settings.
		resetButton.addActionListener(event -> {
			clearIntraOverrides();
			reloadControls();
			refreshChart();
		});

		// add components
		this.add(new JLabel(Messages.getLocalizedString("lib.timezone.title") + " :"), "gapleft 5");
		this.add(exchangeRadio, "gapleft 15");
		this.add(localRadio, "gapleft 15");
		this.add(otherRadio, "gapleft 15, split");
		this.add(zoneCombo, "gapleft 10, wrap");

		if (paramChart != null) {
			this.add(new JLabel(), "pushy"); // force the content to the top
			this.add(new JLabel(Messages.getLocalizedString("lib.defaultcolors2")), "gapleft 5, split");
			this.add(resetButton, "gapleft 20, wrap");
		}
	}

	/**
	 * Saves the chosen mode and enables the zone list for the other mode.
	 * 
	 * @param value mode
	 */
	private void saveMode(int value) {
		if (chart == null)
			config.setProperty("timezone.intra.mode", value);
		else
			chart.getSettings().setIntSetting("timezone.intra.mode", value);
		zoneCombo.setEnabled(value == MODE_OTHER);
		refreshChart();
	}

	/**
	 * Redraws the charts in a background thread.
	 */
	private void refreshChart() {
		// The redraw runs on a new thread: with no chart, a frame request in only-redraw mode goes
		// to the screen listener; with a chart, its redraw mode is set to NONE.
		new Thread() {
			@Override
			public void run() {
				if (chart == null)
					ContexteBourse.getEcranListener()
							.onFrameRequest(new FrameRequest(this, AbstractGraphPanel.onlyRedrawMode, null));
				else
					chart.setRedrawMode(RedrawMode.NONE);
			}
		}.start();
	}

	/**
	 * Tells whether the saved mode is the given one, the chart's own value first.
	 * 
	 * @param property property name
	 * @param mode mode to check
	 * @return true if the saved mode is the given one
	 */
	private boolean isModeSet(String property, int mode) {
		if (chart == null) {
			return config.getInt(property, MODE_EXCHANGE) == mode;
		} else {
			// -1 means the chart holds no mode of its own; for example, with no chart value and 1
			// in the global configuration, only the local mode is reported as set.
			int fx = chart.getSettings().getIntSetting(property, -1);
			if (fx == -1)
				return config.getInt(property, MODE_EXCHANGE) == mode;
			else
				return fx == mode;
		}
	}

	/**
	 * @return the saved time zone, GMT by default
	 */
	private TimeZone loadSavedTimeZone() {
		if (chart == null) {
			return TimeZone.getTimeZone(config.getString("timezone.intra.tz", "GMT"));
		} else {
			String id = chart.getSettings().getStringSetting("timezone.intra.tz");
			// A null id means the chart holds no zone, so the global one is used, GMT when none is
			// saved.
			if (id == null)
				return TimeZone.getTimeZone(config.getString("timezone.intra.tz", "GMT"));
			else
				return TimeZone.getTimeZone(id);
		}
	}

	// removes the chart's own time zone settings so that the defaults apply
	private void clearIntraOverrides() {
		chart.getSettings().getSettings().keySet()
				.removeIf(k -> k.equals("gra.timezone.intra.tz") || k.equals("gra.timezone.intra.mode"));
	}

	/**
	 * Re-reads both stores after the chart's overrides are cleared; the combo's enabled state
	 * follows the other radio as in the constructor.
	 */
	private void reloadControls() {
		exchangeRadio.setSelected(isModeSet("timezone.intra.mode", MODE_EXCHANGE));
		localRadio.setSelected(isModeSet("timezone.intra.mode", MODE_LOCAL));
		otherRadio.setSelected(isModeSet("timezone.intra.mode", MODE_OTHER));
		zoneCombo.setSelectedItem(loadSavedTimeZone());
		zoneCombo.setEnabled(otherRadio.isSelected());
	}	
}
