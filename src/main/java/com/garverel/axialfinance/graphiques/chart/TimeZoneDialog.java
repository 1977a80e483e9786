/*
 * Shows a non-modal dialog for choosing the time zone used for intraday display: the machine's
 * default zone or one picked from the exchange time zones in ExchangeRepository. Each radio or
 * combo change is written at once to the PreferencesStore data configuration under
 * "timezone.intra.tz" and "timezone.intra.mode", with no confirm step. Every change also asks the
 * global screen listener to redraw all charts. The dialog's Close button runs a CloseWindowAction
 * on it.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.graphiques.FrameRequest;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Container;
import java.util.TimeZone;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

public class TimeZoneDialog {
	private DialogFrame dialog;

	private Container container;

	/**
	 * Values stored under "timezone.intra.mode"; the panel below writes only MODE_LOCAL or
	 * MODE_SPECIFIC.
	 */
	public static int MODE_NONE = 0;
	public static int MODE_LOCAL = 1;
	public static int MODE_SPECIFIC = 2;

	public TimeZoneDialog(Container container) {
		this.container = container;
		dialog = DialogFrame.createDialog(Messages.getLocalizedString("lib.timezone.select"), container);
		dialog.setModal(false);
		Icons.applyDefaultIcons(dialog);

		TimeZonePanel pnlTimeZone = new TimeZonePanel();
		dialog.addCentre(pnlTimeZone);

		JButton button = Buttons.createButton(Messages.getLocalizedString("verb.close"));
		button.addActionListener(new CloseWindowAction(dialog));
		dialog.addBas(button);
	}

	public void showDialog() {
		// Packed before centering, so centering uses the dialog's final size.
		dialog.setPack();
		WindowPlacement.centerOnComponent(container, dialog);
		dialog.setVisible(true);
	}

	private static class TimeZonePanel extends JPanel {
		private JRadioButton radLocal, radSpecific;
		private JComboBox<TimeZone> cboTimeZone;
		private Configuration config;

		public TimeZonePanel() {
			config = PreferencesStore.getInstance().getDataConfiguration();

			setLayout(new MigLayout("wrap 1"));
			setOpaque(false);

			// The label shows the default zone's ID with underscores turned into spaces.
			radLocal = new JRadioButton(Messages.getLocalizedString("lib.timezone.local") + " (" + TimeZone.getDefault().getID().replace("_", " ") + ")");
			radLocal.setOpaque(false);
			// Preselected from the stored mode; with no stored mode, local counts as selected.
			radLocal.setSelected(isModeSet("timezone.intra.mode", TimeZoneDialog.MODE_LOCAL));
			radLocal.addActionListener(ev -> {
				// Choosing local also stores the default zone's ID as the zone, replacing any zone
				// picked earlier.
				config.setProperty("timezone.intra.tz", TimeZone.getDefault().getID());
				applyMode(TimeZoneDialog.MODE_LOCAL);
			});

			radSpecific = new JRadioButton(Messages.getLocalizedString("lib.timezone.specific") + " : ");
			radSpecific.setOpaque(false);
			radSpecific.setSelected(isModeSet("timezone.intra.mode", TimeZoneDialog.MODE_SPECIFIC));
			radSpecific.addActionListener(ev -> {
				// Takes the zone currently shown in the combo, so switching to specific applies it
				// without another selection.
				String selected = ((TimeZone) cboTimeZone.getSelectedItem()).getID();
				config.setProperty("timezone.intra.tz", selected);
				applyMode(TimeZoneDialog.MODE_SPECIFIC);
			});

			ButtonGroup group = new ButtonGroup();
			group.add(radLocal);
			group.add(radSpecific);

			cboTimeZone = new JComboBox<>(ExchangeRepository.getInstance().getTimeZones().toArray(new TimeZone[0]));
			cboTimeZone.setMaximumRowCount(20);
			cboTimeZone.setEnabled(radSpecific.isSelected());
			// The saved zone, "GMT" when none is stored, is selected before the listener is added,
			// so opening the dialog neither writes the configuration nor triggers a redraw.
			cboTimeZone.setSelectedItem(getSavedZone());
			cboTimeZone.setRenderer(new ComboItemRenderer<TimeZone>(zone -> zone.getID().replace("_", " ")));
			// Any new combo selection also switches the mode to specific, even if local was
			// selected.
			cboTimeZone.addActionListener(ev -> {
				String selected = ((TimeZone) cboTimeZone.getSelectedItem()).getID();
				config.setProperty("timezone.intra.tz", selected);
				applyMode(TimeZoneDialog.MODE_SPECIFIC);
			});

			add(radLocal, "gapleft 15");
			add(radSpecific, "gapleft 15, split");
			add(cboTimeZone, "gapleft 10, wrap");
		}

		/**
		 * Order matters: the mode is stored before the charts are redrawn, so the redraw reads the
		 * new settings.
		 */
		private void applyMode(int mode) {
			config.setProperty("timezone.intra.mode", mode);
			// The combo stays usable only in specific mode, matching the radio choice.
			cboTimeZone.setEnabled(mode == TimeZoneDialog.MODE_SPECIFIC);
			ContexteBourse.getEcranListener().onFrameRequest(new FrameRequest(this, AbstractGraphPanel.onlyRedrawMode, null));
		}

		private TimeZone getSavedZone() {
			String id = config.getString("timezone.intra.tz", "GMT");
			return TimeZone.getTimeZone(id);
		}

		private boolean isModeSet(String key, int mode) {
			// A missing key reads as MODE_LOCAL, so local counts as set and specific as not set.
			int current = config.getInt(key, TimeZoneDialog.MODE_LOCAL);
			return current == mode;
		}
	}
}
