/*
 * Holds the settings of one alert as a mutable bean: trigger and expiry times, an int type code, a
 * label, a symbol, a description, a URL, a notification type and several flags. Each second set of
 * accessors (getDate, setDate, setTime, getOrigine, setOrigin, getStockName, setStockName,
 * getNature, setNature, setSummary, setMessage) reads or writes the same fields as the main
 * accessors rather than fields of its own. As a result, a value set under one name is read back
 * under the other. describe() is the only method that combines fields.
 */
package com.garverel.axialfinance.commons;

import com.garverel.axialfinance.commons.display.PriceFormats;

import java.net.URL;
import java.util.Date;

/**
 * Settings of an alert.
 *
 */
public class AlertSettings {

    /**
     * Starts at 0 and is only read and written through its accessors; nothing here ties it to the
     * repeat flag or counts it down.
     */
    private int repeatCount;

    /**
     * Shared by getTriggerTime, getDate, setDate and setTime, and read by describe, so the last of
     * these setters called wins.
     */
    private Date triggerTime;
    private Date expiryTime;
    /**
     * Stays 0 unless the int constructor or setAlertType/setOrigin sets it.
     */
    private int alertType;
    /**
     * Also written by setStockName and read by getStockName.
     */
    private String label;
    /**
     * Written by setSymbol, setNature and setSummary alike, so a summary set after a nature
     * replaces it.
     */
    protected String symbol;

    /**
     * Also written by setMessage and appended by describe.
     */
    protected String description;

    private URL url;
    private boolean active;
    /**
     * Stays null until set; nothing here keeps it in step with alertType.
     */
    private NotificationType2 notificationType;
    private boolean triggered;

    private boolean repeat;

    private boolean enabled;

    private String comment;

    private boolean persistent;

    private boolean visible;

    public static final int ALERT_KIND_7=7;
    public static final int ALERT_KIND_8=8;
    public static final int ALERT_KIND_9=9;

    /**
     * Leaves every field at its default: alertType 0, all flags false, all references null.
     */
    public AlertSettings() {
    }

    public AlertSettings(int alertType) {
    	this.alertType = alertType;
    }

    public int getRepeatCount() {
        return repeatCount;
    }

    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    public Date getTriggerTime() {
        return triggerTime;
    }

    public void setTriggerTime(Date triggerTime) {
        this.triggerTime = triggerTime;
    }

    public Date getExpiryTime() {
        return expiryTime;
    }

    public void setExpiryTime(Date expiryTime) {
        this.expiryTime = expiryTime;
    }

    public int getAlertType() {
        return alertType;
    }

    public void setAlertType(int alertType) {
        this.alertType = alertType;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Les mêmes réglages sous les noms du journal des ordres : date (heure de déclenchement),
     * origine (type), nom de la valeur (libellé), nature et résumé (titre), message (description).
     */
    public Date getDate() {
        return triggerTime;
    }

    public void setDate(Date date) {
        this.triggerTime = date;
    }

    /**
     * Same effect as setDate: both overwrite triggerTime.
     */
    public void setTime(Date time) {
        this.triggerTime = time;
    }

    public int getOrigine() {
        return alertType;
    }

    /**
     * Setter counterpart of getOrigine; setOrigin(3) makes getAlertType() return 3.
     */
    public void setOrigin(int origin) {
        this.alertType = origin;
    }

    public String getStockName() {
        return label;
    }

    public void setStockName(String stockName) {
        this.label = stockName;
    }

    public String getNature() {
        return symbol;
    }

    public void setNature(String nature) {
        this.symbol = nature;
    }

    /**
     * Writes symbol, so getNature and getSymbol return the summary afterwards.
     */
    public void setSummary(String summary) {
        this.symbol = summary;
    }

    public void setMessage(String message) {
        this.description = message;
    }

    public String describe() {
        // Formats triggerTime with the shared time format and joins it to the description with "
        // -> "; if the format gives "10:15" and the description is "Seuil", the result is "10:15
        // -> Seuil", and a null description appears as "null".
        return PriceFormats.getTime().format(getTriggerTime()) + " -> " + getDescription();
    }

    public URL getUrl() {
        return url;
    }

    public void setUrl(URL url) {
        this.url = url;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public NotificationType2 getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(NotificationType2 notificationType) {
        this.notificationType = notificationType;
    }

    public boolean isTriggered() {
         return triggered;
    }

    public void setTriggered(boolean triggered) {
         this.triggered = triggered;
    }

    public boolean isRepeat() {
		return repeat;
	}

	public void setRepeat(boolean repeat) {
		this.repeat = repeat;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public boolean isPersistent() {
		return persistent;
	}

	public void setPersistent(boolean persistent) {
		this.persistent = persistent;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

}
