package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.commons.AlertSettings;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.indicators.Indicator;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.commun.i18n.Messages;
import com.garverel.streaming.StreamingEvent;

import java.util.Date;

/**
 * Alerte sur le franchissement d'un niveau par un indicateur (alerte de second niveau) : le niveau
 * est porté par un objet graphique du panneau de l'indicateur, la valeur est celle que calcule le
 * graphique ouvert.
 */
public class IndicatorAlert extends Alert {

	// graphique sur lequel l'indicateur est calculé, non persisté
	private ChartPanel frame;

	// dernière valeur de l'indicateur reçue, NaN tant qu'aucune valeur n'est connue
	private double lastIndicatorValue = Double.NaN;

	// sens du dernier franchissement
	private boolean crossedUp;

	@Override
	public Alert.AlertType getAlertType()
	{
		return Alert.AlertType.INDIC_SECOND;
	}

	public ChartPanel getFrame()
	{
		return frame;
	}

	public void setFrame(ChartPanel frame)
	{
		this.frame = frame;
	}

	/**
	 * Niveau de l'alerte, dans l'unité de l'indicateur
	 */
	public void setValue(double value)
	{
		params.put("alert.indic.value", String.valueOf(value));
	}

	public void setIdObject(long objectId)
	{
		params.put("alert.idobject", String.valueOf(objectId));
	}

	/**
	 * A missing or unparsable id is signalled by an exception, as for price alerts.
	 */
	public long getIdObject() throws Exception
	{
		String value = params.get("alert.idobject");
		if (value != null)
		{
			try
			{
				return Long.parseLong(value);
			}
			catch(NumberFormatException nfe)
			{
			}
		}
		throw new Exception("Objet graphique non renseigné pour l'alerte " + barNumber);
	}

	public void setIndicatorId(int index)
	{
		params.put("alert.indic.id", String.valueOf(index));
	}

	/**
	 * Index de l'indicateur dans son graphique, -1 s'il n'est pas renseigné
	 */
	public int getIndicatorId()
	{
		try
		{
			// Integer.parseInt also throws NumberFormatException on null, so a missing id gives -1
			// as well.
			return Integer.parseInt(params.get("alert.indic.id"));
		}
		catch(NumberFormatException nfe)
		{
			return -1;
		}
	}

	public void setIndicatorCode(String code)
	{
		params.put("alert.indic.code", code);
	}

	public String getIndicatorCode()
	{
		return params.get("alert.indic.code");
	}

	/**
	 * Libellé de l'indicateur, ou son code s'il n'est pas enregistré
	 */
	public String getIndicatorName()
	{
		Indicator indicator = ContexteBourse.getIndicateurViewFactory() == null ? null
				: ContexteBourse.getIndicateurViewFactory().getGraph(getIndicatorCode());
		// The code itself is shown when there is no view factory or the code is unknown. It is
		// null when no code was set.
		return indicator != null ? indicator.getLabel() : getIndicatorCode();
	}

	public void setStyle(LineStyle style)
	{
		params.put("alert.style.color", String.valueOf(style.getColorRGB()));
		params.put("alert.style.thick", String.valueOf(style.getThickness()));
		params.put("alert.style.dash", String.valueOf(style.getDashStyle()));
	}

	@Override
	public double getPrice()
	{
		String value = params.get("alert.indic.value");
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
		// A missing or unparsable level reads as 0.0, so accepts then tests for crossings of zero.
		return 0.0D;
	}

	/**
	 * Fires when the indicator value computed by the open chart crosses the level between two
	 * trades. Without an open chart, or before a first value, nothing fires.
	 */
	@Override
	public boolean accepts(StreamingEvent event)
	{
		// Only "LastTick!" events count, and lastTrade is updated only for them.
		if (!"LastTick!".equals(event.getTopic()) || frame == null)
		{
			return false;
		}
		lastTrade = event.getTrade();
		double current = currentIndicatorValue();
		if (Double.isNaN(current))
		{
			return false;
		}
		double level = getPrice();
		double previous = lastIndicatorValue;
		// The new value is stored before the first-value check below. The first reading therefore
		// only primes the comparison, and the next trade can fire.
		lastIndicatorValue = current;
		if (Double.isNaN(previous))
		{
			return false;
		}
		// A value resting on the level does not fire twice. With level 50, going from 49 to 50
		// fires upward. Going on from 50 to 51 fires nothing, because previous equals the level.
		if ((previous < level && current >= level) || (previous > level && current <= level))
		{
			// True for an upward crossing. buildNotification chooses the up or down message from
			// it.
			crossedUp = current >= level;
			date = new Date();
			events.add(newEvent(null, null));
			return true;
		}
		return false;
	}

	/**
	 * Valeur de l'indicateur sur la dernière barre du graphique, NaN si l'indicateur n'y est plus
	 */
	private double currentIndicatorValue()
	{
		for (IndicatorWrapper wrapper : frame.getPanes().getIndicators())
		{
			if (wrapper.getIndex() == getIndicatorId())
			{
				int last = wrapper.getIndicator().getValues().size() - 1;
				// The last bar is read with the wrapper's own parameter values. An empty series
				// gives NaN instead of reading index -1.
				return last < 0 ? Double.NaN : wrapper.getIndicator().getValueAt(last, wrapper.getParamValues());
			}
		}
		return Double.NaN;
	}

	@Override
	public AlertSettings buildNotification()
	{
		AlertSettings settings = super.buildNotification();
		settings.setSymbol(Messages.getLocalizedString("word.alert") + " " + Messages.getLocalizedString("word.indic") + " -> " + stock.getName());
		settings.setDescription(getIndicatorName() + " " + (crossedUp
				? Messages.format("lib.jump.level.up", formatValue())
				: Messages.format("lib.jump.level.down", formatValue())));
		settings.setTriggerTime(date);
		return settings;
	}

	@Override
	public String formatValue()
	{
		return PriceFormats.getUpToFiveDecimals().format(getPrice());
	}

	/**
	 * Agrégée dès que son niveau est renseigné
	 */
	@Override
	public boolean isAggregated()
	{
		return params.get("alert.indic.value") != null;
	}
}
