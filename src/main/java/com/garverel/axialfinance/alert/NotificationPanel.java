/*
 * Shows and edits one NotificationSettings object: sound, chart arrow with its color, popup,
 * system tray, record file and an extra channel panel. Each checkbox writes its state straight
 * into the current settings. If a listener is set, it is then sent an ActionEvent with the
 * settings as source and the command "notification.updated". setSetting swaps in another settings
 * instance and refreshes every control from it, so callers share the instance with the panel. The
 * panel also registers with AlertManager and redraws when an alert using its settings is selected.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.commons.NotificationSettings;
import com.garverel.axialfinance.commons.NotificationSound;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.SoundFile;
import com.garverel.axialfinance.commons.SoundManager;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.icons.GearIcon;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.SoundPreferencesDialog;
import com.garverel.axialfinance.graphiques.icons.ColorButton;
import com.garverel.axialfinance.graphiques.icons.ColorIcon;
import com.garverel.axialfinance.graphiques.icons.ColorMenu;
import com.garverel.axialfinance.graphiques.icons.LineStyleLabel;
import com.garverel.axialfinance.graphiques.icons.StyleListener;
import com.garverel.commun.i18n.Messages;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

/**
 * Settings panel for an alert notification channel.
 */
public class NotificationPanel extends JPanel implements StyleListener, AlertListener {
	/**
	 * Never null after construction and edited in place, so any object holding the same instance
	 * sees each change at once.
	 */
	private NotificationSettings setting;
	private EmailAlertPanel channelPanel;
	private JCheckBox soundCheckBox;
	private JLabel soundLabel;
	private JCheckBox arrowGraphCheckBox;
	private ColorButton lineStyleButton;
	private LineStyle lineStyle;
	private JCheckBox popupCheckBox;
	private JCheckBox systemTrayCheckBox;
	private JCheckBox recFileCheckBox;
	/**
	 * May stay null; every notification is guarded, and the sound dialog receives whatever
	 * listener is set when it opens.
	 */
	private ActionListener listener;
	/**
	 * Data configuration used to look up which sound file is mapped to each notification sound.
	 */
	private Configuration config;

	public NotificationPanel(boolean arrowIndicator) {
		config = PreferencesStore.getInstance().getDataConfiguration();
		setLayout(new MigLayout("wrap 1, fill, ins 0", "10[left]", "[]2[]2[]2[]2[]"));
		setOpaque(false);

		soundCheckBox = new JCheckBox(Messages.getLocalizedString("word.sound"));
		soundCheckBox.setMargin(new Insets(0, 0, 0, 0));
		soundCheckBox.setOpaque(false);
		soundCheckBox.addActionListener(e -> {
			setting.setSound(soundCheckBox.isSelected(), true);
			if (listener != null) {
				listener.actionPerformed(new ActionEvent(setting, 0, "notification.updated"));
			}
		});

		soundLabel = new JLabel();
		soundLabel.setFont(FontFactory.getTitleFont());
		JButton soundPlayButton = new JButton(Icons.stopIcon.getIcon());
		soundPlayButton.setMargin(new Insets(0, 0, 0, 0));
		soundPlayButton.setPreferredSize(new Dimension(22, 20));
		soundPlayButton.setToolTipText(Messages.getLocalizedString("tip.play.sound"));
		// Plays the current settings' sound, read at click time so it follows later setSetting
		// calls.
		soundPlayButton.addActionListener(e -> setting.getCalendar().play());

		JButton libraryButton = new JButton(new GearIcon(16, 16, ColorPalette.getButtonIconColor()));
		libraryButton.setMargin(new Insets(0, 0, 0, 0));
		libraryButton.setPreferredSize(new Dimension(22, 20));
		libraryButton.setToolTipText(Messages.getLocalizedString("lib.sound.biblio"));
		libraryButton.addActionListener(e -> {
			// A new dialog is built on each click, parented to this panel's window.
			SoundPreferencesDialog dialog = new SoundPreferencesDialog(getTopLevelAncestor());
			dialog.setActionListener(listener);
			dialog.show();
		});

		arrowGraphCheckBox = new JCheckBox(Messages.getLocalizedString("lib.arrowgraph"));
		arrowGraphCheckBox.setMargin(new Insets(0, 0, 0, 0));
		arrowGraphCheckBox.setOpaque(false);
		arrowGraphCheckBox.addActionListener(e -> {
			setting.setArrow(arrowGraphCheckBox.isSelected(), true);
			if (listener != null) {
				listener.actionPerformed(new ActionEvent(setting, 0, "notification.updated"));
			}
		});

		lineStyle = new LineStyle();
		// The line-style button's menu reports color picks back to styleChanged through this
		// panel.
		lineStyleButton = new ColorButton(lineStyle, "", 30, 20);
		lineStyleButton.setIcon(new ColorIcon(lineStyle.getColorMono(), 30, 20));
		lineStyleButton.setPopupMenu(new ColorMenu(lineStyle, this, lineStyleButton));

		popupCheckBox = new JCheckBox(Messages.getLocalizedString("lib.popup"));
		popupCheckBox.setMargin(new Insets(0, 0, 0, 0));
		popupCheckBox.setOpaque(false);
		popupCheckBox.addActionListener(e -> {
			setting.setPopup(popupCheckBox.isSelected(), true);
			if (listener != null) {
				listener.actionPerformed(new ActionEvent(setting, 0, "notification.updated"));
			}
		});

		systemTrayCheckBox = new JCheckBox(Messages.getLocalizedString("word.systemtray"));
		systemTrayCheckBox.setMargin(new Insets(0, 0, 0, 0));
		systemTrayCheckBox.setOpaque(false);
		systemTrayCheckBox.addActionListener(e -> {
			setting.setSystemTray(systemTrayCheckBox.isSelected(), true);
			if (listener != null) {
				listener.actionPerformed(new ActionEvent(setting, 0, "notification.updated"));
			}
		});

		recFileCheckBox = new JCheckBox(Messages.getLocalizedString("lib.recfile"));
		recFileCheckBox.setMargin(new Insets(0, 0, 0, 0));
		recFileCheckBox.setOpaque(false);
		recFileCheckBox.addActionListener(e -> {
			setting.setPaper(recFileCheckBox.isSelected(), true);
			if (listener != null) {
				listener.actionPerformed(new ActionEvent(setting, 0, "notification.updated"));
			}
		});

		channelPanel = new EmailAlertPanel();

		add(soundCheckBox, "sgy 1, split 4");
		add(soundLabel, "gapleft 20");
		add(soundPlayButton, "gapleft 10");
		add(libraryButton, "gapleft 20");
		// Without the arrow indicator, the checkbox and color button are still built and kept in
		// sync by setSetting; they are just not shown.
		if (arrowIndicator) {
			add(arrowGraphCheckBox, "sgy 1, split 2");
			add(lineStyleButton);
		}
		add(popupCheckBox, "sgy 1");
		add(systemTrayCheckBox, "sgy 1");
		add(recFileCheckBox, "sgy 1");
		add(channelPanel, "sgy 1, grow");

		// Runs last because setSetting reads every control built above; it also makes setting
		// non-null before any checkbox can be clicked.
		setSetting(new NotificationSettings());
		AlertManager.getInstance().addListener(this);
		// Unregisters from AlertManager once the panel stops being displayable, so a discarded
		// panel no longer receives selection callbacks.
		addHierarchyListener(e -> {
			if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0) {
				if (!isDisplayable()) {
					AlertManager.getInstance().removeListener(this);
				}
			}
		});
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
		// Forwarded so the channel panel reports to the same listener.
		channelPanel.setListener(listener);
	}

	@Override
	public void styleChanged(LineStyle newStyle, LineStyleLabel styleLabel) {
		// Only the mono color of the picked style is kept in the settings.
		setting.setColor(newStyle.getColorMono());
		if (listener != null) {
			listener.actionPerformed(new ActionEvent(setting, 0, "notification.updated"));
		}
	}

	@Override
	public void onAlertSelected(Alert alert) {
		// Identity check: only a selection whose alert shares this exact settings instance redraws
		// the panel, and the refresh is deferred to the Swing event thread.
		if (alert.getFeed() == setting) {
			SwingUtilities.invokeLater(() -> setSetting(setting));
		}
	}

	public void setSetting(NotificationSettings setting) {
		this.setting = setting;
		soundCheckBox.setSelected(setting.isSound());
		if (setting.getCalendar() != null) {
			NotificationSound calendar = setting.getCalendar();
			// The file configured under "notif." plus the sound's key wins, falling back to the
			// sound's message. The label shows the matching sound file's base name, or the raw key
			// when no file is found.
			String soundFileKey = config.getString("notif." + calendar.getKey(), calendar.getMessage());
			SoundFile soundFile = SoundManager.getInstance().findSound(soundFileKey);
			soundLabel.setText(soundFile != null ? soundFile.getBaseName() : soundFileKey);
		} else {
			// "?" marks settings without a sound.
			soundLabel.setText("?");
		}
		arrowGraphCheckBox.setSelected(setting.isArrow());
		lineStyle.setColorMono(setting.getColor());
		lineStyleButton.setStyle(lineStyle);
		popupCheckBox.setSelected(setting.isPopup());
		systemTrayCheckBox.setSelected(setting.isSystemTray());
		recFileCheckBox.setSelected(setting.isPaper());
		// The channel panel is refreshed from the same settings instance.
		channelPanel.setSettings(setting);
	}

	public NotificationSettings getSetting() {
		return setting;
	}
}
