/*
 * Holds the alert notification choices: six on/off channels (sound, chart arrow, paper, popup,
 * email, system tray), plus a calendar, a colour and an email address. Each channel has a
 * one-argument setter that only changes the field, and a two-argument setter that also writes the
 * value to the shared data configuration under its NotificationType key when save is true.
 * loadSettings reads the channels and the address back through the non-saving setters, so loading
 * never writes anything. isAnyAlertEnabled tells whether at least one channel is on.
 */
package com.garverel.axialfinance.commons;

import java.awt.Color;

import org.apache.commons.configuration.Configuration;

public class NotificationSettings
{
	private boolean sound;
	private NotificationType2 calendar;
	private boolean arrow;
	/**
	 * Defaults to blue; nothing in this class loads or saves the colour, the calendar or the
	 * address.
	 */
	private Color color = Color.BLUE;
	private boolean paper;
	private boolean popup;
	private boolean email;
	private String emailAddress;
	private boolean systemTray;
	
	/**
	 * Data configuration taken when the object is built; it is shared by loadSettings and every
	 * saving setter.
	 */
	private Configuration config = PreferencesStore.getInstance().getDataConfiguration();

	public boolean isSound()
	{
		return sound;
	}
	public void setSound(boolean val)
	{
		setSound(val, false);
	}
	/**
	 * With save false only the field changes; with true the configuration gets the value under the
	 * sound key.
	 */
	public void setSound(boolean val, boolean save)
	{
		sound = val;
		if (save)
			config.setProperty(NotificationType.SOUND.getKey(), val);
	}
	public NotificationType2 getCalendar()
	{
		return calendar;
	}
	public void setCalendar(NotificationType2 calendar)
	{
		this.calendar = calendar;
	}

	public boolean isArrow()
	{
		return arrow;
	}
	public void setArrow(boolean arrow)
	{
		setArrow(arrow, false);
	}
	public void setArrow(boolean arrow, boolean save)
	{
		this.arrow = arrow;
		if (save)
			config.setProperty(NotificationType.ARROW.getKey(), arrow);
	}
	/**
	 * True when the alert's events are marked on the chart (the arrow channel).
	 */
	public boolean isActive()
	{
		return isArrow();
	}

	public Color getColor()
	{
		return color;
	}
	public void setColor(Color color)
	{
		this.color = color;
	}

	public boolean isPaper()
	{
		return paper;
	}
	public void setPaper(boolean val)
	{
		setPaper(val, false);
	}
	public void setPaper(boolean val, boolean save)
	{
		paper = val;
		if (save)
			config.setProperty(NotificationType.PAPER.getKey(), val);
	}
	public boolean isPopup()
	{
		return popup;
	}
	public void setPopup(boolean val)
	{
		setPopup(val, false);
	}
	public void setPopup(boolean val, boolean save)
	{
		popup = val;
		if (save)
			config.setProperty(NotificationType.POPUP.getKey(), val);
	}
	public boolean isEmail()
	{
		return email;
	}
	public void setEmail(boolean val)
	{
		setEmail(val, false);
	}
	public void setEmail(boolean val, boolean save)
	{
		email = val;
		if (save)
			config.setProperty(NotificationType.EMAIL.getKey(), val);
	}
	public String getEmailAddress()
	{
		return emailAddress;
	}
	public void setEmailAddress(String emailAddress)
	{
		this.emailAddress = emailAddress;
	}
	public boolean isSystemTray()
	{
		return systemTray;
	}
	public void setSystemTray(boolean val)
	{
		setSystemTray(val, false);
	}
	public void setSystemTray(boolean val, boolean save)
	{
		this.systemTray = val;
		if (save)
			config.setProperty(NotificationType.SYSTEMTRAY.getKey(), val);
	}
	
	public void loadSettings()
	{
		// Defaults used when a key is missing: sound and popup on, the other channels off. The
		// address uses its own key and defaults to an empty string.
		setSound(config.getBoolean(NotificationType.SOUND.getKey(), true));
		setArrow(config.getBoolean(NotificationType.ARROW.getKey(), false));
		setPopup(config.getBoolean(NotificationType.POPUP.getKey(), true));
		setPaper(config.getBoolean(NotificationType.PAPER.getKey(), false));
		setEmail(config.getBoolean(NotificationType.EMAIL.getKey(), false));
		setEmailAddress(config.getString("alert.adr.email", ""));
		setSystemTray(config.getBoolean(NotificationType.SYSTEMTRAY.getKey(), false));
	}

	public boolean isAnyAlertEnabled()
	{
		// Combines the six channel flags; calendar, colour and address do not count.
		return isSound() || isArrow() || isPaper() || isPopup() || isEmail() || isSystemTray();
	}
}
