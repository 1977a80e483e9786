package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.commons.AlertSettings;
import com.garverel.axialfinance.commons.SeriesContext;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.commun.i18n.Messages;
import com.garverel.streaming.StreamingEvent;

import java.util.Date;

/**
 * Alerte sur atteinte de volume
 */
public class VolumeAlert extends Alert {

	// vrai une fois l'alerte déclenchée, elle ne se déclenche qu'une fois
	private boolean triggered;

	/**
	 * Constructeur
	 */
	public VolumeAlert()
	{
	}

	@Override
	public Alert.AlertType getAlertType()
	{
		return Alert.AlertType.VOLUME;
	}

	/**
	 * Volume utilisé en alerte
	 * @param lvolume volume d'échanges
	 */
	public void setVolumeLevel(double lvolume)
	{
		params.put("alert.volume", String.valueOf(lvolume));		
	}
	
	/*
	 * Retourne vrai si l'alerte est prêt à se déclencher
	 */
	@Override
    public boolean accepts(StreamingEvent event)
    {
		if (!"LastTick!".equals(event.getTopic()))
		{
			return false;
		}

		// The trade is stored even when the volume is not reached, for later use by the
		// notification.
		lastTrade = event.getTrade();
		try
		{
			double vol = getPrice();
			
			// Fires at most once: triggered and date both block a second trigger until something
			// resets them.
			if (vol > 0 && !triggered && date == null && event.getRecap().getCumulVolume() >= vol)
			{
				date = new Date();
				triggered = true;
				SeriesContext newEvent = newEvent(null, null);
				events.add(newEvent);
				return true;
			}
		}
		catch (Exception ex)
		{
		}
		return false;
    }

	@Override
	public AlertSettings buildNotification()
	{
		AlertSettings alarm2 = super.buildNotification();
		alarm2.setSymbol(Messages.getLocalizedString("word.alert") + " " + Messages.getLocalizedString("word.level") + " -> " + this.stock.getName());
		try
		{
			alarm2.setDescription(formatVolumeText(getPrice()));
		}
		catch(Exception pe)
		{
			alarm2.setDescription("?");
		}
		// date is null unless the alert fired, so the trigger time is empty before that.
		alarm2.setTriggerTime(date);
		return alarm2;
	}

    /**
     * Retourne le volume de l'alerte
     * @return volume de l'alerte
     */
	@Override
    public double getPrice()
	{
		String value = params.get("alert.volume");
		if (value != null)
		{
			try
			{
				return Double.parseDouble(value);
			}
			catch(NumberFormatException nfe)
			{
			}
		}
		return 0.0D;			
	}

	/**
	 * Retourne le texte de la notification de l'alerte
	 * @param volume volume de l'alerte
	 * @return description texte
	 */
	private String formatVolumeText(double volume)
	{
		return Messages.getLocalizedString("word.jump") + " " + Messages.getLocalizedString("word.volume") + " " + PriceFormats.getInteger().format(volume);
	}

	@Override
	public String formatValue()
	{
		return PriceFormats.getInteger().format(getPrice());
	}

	/**
	 * Retourne vrai si l'alerte est agrégée, c'est-à-dire si son volume est renseigné.
	 * @return vrai si le volume de l'alerte est positif
	 */
	@Override
	public boolean isAggregated()
	{
		try
		{
			// Both a missing volume and a non-positive one mean not aggregated.
			return (getPrice() > 0);
		}
		catch (Exception e)
		{
		}
		return false;
	}
}
