package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.commons.AlertSettings;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.commun.i18n.Messages;
import com.garverel.quotes.Trade;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.RecapRepository;
import com.garverel.streaming.StreamingEvent;

import java.util.Date;

/**
 * Alerte sur un événement de recap
 */
public class PriceAlert extends Alert {

	/**
	 * temps minimal en millisecondes entre 2 alertes pour la même alerte
	 */
	private int getCooldownMillis()
	{
		// 60 000 ms: one minute between two triggers of the same alert.
		return 60 * 1000;
	}
	
	private Alert.AlertType type;

	// dernier cours reçu en alerte prix
	private Trade lastTick;

	// dernier prix reçu en alerte ask ou bid
	private double lastAskPrice;
	private double lastBidPrice;


	// dernier prix différent du niveau, utilisé en alerte price_cross :
	// le niveau n'est franchi que si ce prix était de l'autre côté du niveau
    private double lastPrice;

    // utilisé en alerte price_cross,
    // l'alerte détectée permet de connaitre le sens de la detection
    // up ou down
    private boolean crossedUp;
	
	//style de ligne pour le graphe
	private LineStyle style;
	
	/**
	 * Constructeur
	 * @param type type d'alerte
	 */
	public PriceAlert(Alert.AlertType type)
	{
		this.type = type;
	}

	@Override
	public Alert.AlertType getAlertType()
	{
		return type;
	}

	@Override
	public void setAlertType(Alert.AlertType type)
	{
		this.type = type;
	}

	/**
	 * Niveau horizontal utilisé avec les alerte de type prix
	 * @param hvalue valeur en absolu
	 */
	public void setHorizontalLevel(double hvalue)
	{
		params.put("alert.horiz", String.valueOf(hvalue));		
	}
	
	/**
	 * Style de ligne utilisé en alerte prix affichée dans un graphe
	 * @param style style de ligne
	 */
	public void setStyle(LineStyle style)
	{
		this.style = style;
		params.put("alert.style.color", String.valueOf(style.getColorRGB()));
		params.put("alert.style.thick", String.valueOf(style.getThickness()));
		params.put("alert.style.dash", String.valueOf(style.getDashStyle()));
	}
	
	public LineStyle getStyle()
	{
		if (style == null)
		{
			style = new LineStyle();
			try
			{
				String value = params.get("alert.style.color");
				if (value != null)
				{
					int colorRgb = Integer.parseInt(value);
					style.setColorRGB(colorRgb);
				}
				value = params.get("alert.style.thick");
				if (value != null)
				{
					float thick = Float.parseFloat(value);
					style.setThickness(thick);
				}
				value = params.get("alert.style.dash");
				if (value != null)
				{
					int dash = Integer.parseInt(value);
					style.setDashStyle(dash);
				}
			}
			catch(NumberFormatException nfe)
			{
				// On a parse failure the style keeps whatever values were read before the bad one.
				logger.warning("Impossible parser style alert " + barNumber);
			}
		}
		return style;		
	}

	/**
	 * Identifiant de l'objet graphique associé à l'alerte
	 * @param objectId identifiant de l'objet
	 */
	public void setObjectId(long objectId)
	{
		params.put("alert.idobject", String.valueOf(objectId));		
	}

	public long getObjectId() throws Exception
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
		// A missing or unparsable id is signalled by a plain Exception, never a default value.
		throw new Exception();
	}

	/**
	 * Retourne vrai si l'alerte est prêt à se déclencher
	 * @return vrai si l'alerte est déclenchée
	 */
	@Override
    public boolean accepts(StreamingEvent event)
    {
		// Other topics are ignored; each type then accepts only its own topic.
		if (event.isTopic(new String[]{"BidPrice", "AskPrice", "LastTick!"}))
		{
			switch(type)
			{
				case PRICE_REACH:
					return (("LastTick!".equals(event.getTopic())) &&  checkPriceReach(event));
				case PRICE_CROSS:
					return (("LastTick!".equals(event.getTopic())) && checkPriceCross(event));
				case ASK_REACH:
					return (("AskPrice".equals(event.getTopic())) && checkAskReach(event));
				case BID_REACH:
					return (("BidPrice".equals(event.getTopic())) && checkBidReach(event));
				default:
					logger.info("Alerte prix non reconnue " + type);
					return false;
			}
		}
		return false;
    }

	@Override
	public AlertSettings buildNotification()
	{
		AlertSettings alarm2 = super.buildNotification();
		alarm2.setSymbol(Messages.getLocalizedString("word.alert") + " " + getAlertType().label() + " -> " + this.stock.getName());
		try
		{
			alarm2.setDescription(formatAlertText(this.stock, getPrice()));
		}
		catch(Exception pe)
		{
			alarm2.setDescription("?");
		}
		
		switch(getAlertType())
		{
			case PRICE_REACH:
			case PRICE_CROSS:
				alarm2.setTriggerTime(this.lastTrade.getDate());
				break;
			case ASK_REACH:
				alarm2.setTriggerTime(RecapRepository.getInstance().getRecap(this.stock).getAskDate());
				break;
			case BID_REACH:
				alarm2.setTriggerTime(RecapRepository.getInstance().getRecap(this.stock).getBidDate());
				break;
			default:
				// Unknown types get the epoch as trigger time.
				alarm2.setTriggerTime(new Date(0));
				break;
		}
		return alarm2;
	}


	/**
     * Retourne la valeur de l'alerte
     * @return niveau de l'alerte
     */
	@Override
    public double getPrice()
	{
		String value = params.get("alert.horiz");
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
		// Missing or unparsable level gives 0, which the check methods treat as "no level" and
		// never fire.
		return 0.0D;			
	}

	/**
	 * Retourne vrai si l'alerte est agrégée, c'est-à-dire si son niveau est renseigné.
	 * @return vrai si le niveau de l'alerte est positif
	 */
	@Override
	public boolean isAggregated()
	{
		// A level of 0 or below, or an unparsable one, is not aggregated.
		return (getPrice() > 0);
	}

	/**
     * Réinitialise l'alerte
     */
    public void reset()
    {
		// crossedUp and the cooldown date are kept, so a reset does not reopen the cooldown.
		lastTick = null;
		lastPrice = 0.0D;
		lastAskPrice = 0.0D;
		lastBidPrice = 0.0D;
    }
	
	/**
	 * Retourne le texte de la notification de l'alerte
	 * @param stock ticker
	 * @param price niveau
	 * @return description texte
	 */
	private String formatAlertText(Stock stock, double price)
	{
		switch(type)
		{
			case PRICE_REACH:
				return Messages.getLocalizedString("word.reach") + " " + Messages.getLocalizedString("word.level") + " " + PriceFormats.formatForPrice(stock, price).format(price);
			case PRICE_CROSS:
                if (crossedUp)
                {
                    return Messages.format("lib.jump.level.up", PriceFormats.formatForPrice(stock, price).format(price));
                }
                else
                {
                    return Messages.format("lib.jump.level.down", PriceFormats.formatForPrice(stock, price).format(price));
                }
			case ASK_REACH:
				return Messages.getLocalizedString("lib.ask.meet") + " = " + PriceFormats.formatForPrice(stock, price).format(price);
			case BID_REACH:
				return Messages.getLocalizedString("lib.bid.meet") + " = " + PriceFormats.formatForPrice(stock, price).format(price);
			default:
				logger.info("Alerte prix non reconnue " + type);
				return "?";
		}
	}

	private boolean isCooldownElapsed(Date now)
	{
		// No previous trigger means the cooldown is over; otherwise strictly more than one minute
		// must have passed.
		return date == null
			|| now.getTime() > date.getTime() + getCooldownMillis();
	}

	private boolean checkPriceReach(StreamingEvent event)
	{
		lastTrade = event.getTrade();
		try
		{
			double level = getPrice();
			// The first tick only seeds lastTick; at least two ticks are needed to see a crossing.
			if (lastTick != null && level > 0)
			{
				Date now = new Date();
				// Le niveau est atteint lorsqu'on traverse le niveau à la hausse ou à la baisse
				if (lastTick.getCours() > level && lastTrade.getCours() <= level)
				{
					// Le niveau est traversé à la baisse, on alerte
					lastTick = lastTrade;
					// When the cooldown is not over, the crossing is consumed without firing and
					// will not fire later.
					if (isCooldownElapsed(now))
					{
						date = now;
						crossedUp = false;
						events.add(newEvent(null, null));
						return true;
					}
				}
				else if (lastTick.getCours() < level && lastTrade.getCours() >= level)
				{
					// Le niveau est traversé à la hausse, on alerte
					lastTick = lastTrade;
					if (isCooldownElapsed(now))
					{
						date = now;
						crossedUp = true;
						events.add(newEvent(null, null));
						return true;
					}
				}
			}
			// Always store the tick so the next event compares against the latest price.
			lastTick = lastTrade;
		}
		catch(Exception ex)
		{
			// on ne fait rien
		}
		return false;
	}

	// le niveau est franchi seulement si le dernier prix différent du niveau était de l'autre côté
	private boolean checkPriceCross(StreamingEvent event)
	{
		lastTrade = event.getTrade();

		try
		{
			double level = getPrice();
			
			if (lastTick != null && level > 0)
			{
				Date now = new Date();

				// Le niveau est atteint lorsqu'on traverse le niveau à la hausse ou à la baisse
				if (lastTick.getCours() >= level && lastTrade.getCours() < level && lastPrice > level)
				{
					// Le niveau est traversé à la baisse, on alerte
					lastTick = lastTrade;
					if (isCooldownElapsed(now))
					{
						date = now;
						crossedUp = false;
						events.add(newEvent(null, null));
						return true;
					}
				}

				else if (lastTick.getCours() <= level && lastTrade.getCours() > level && lastPrice < level)
				{
					// Le niveau est traversé à la hausse, on alerte
					lastTick = lastTrade;
					if (isCooldownElapsed(now))
					{
						date = now;
						crossedUp = true;
						events.add(newEvent(null, null));
						return true;
					}
				}

			}

			// Le dernier prix est différent du niveau, on sauvegarde le dernier prix
			if (lastTrade.getCours() != level)
			{
				lastPrice = lastTrade.getCours();
			}

			lastTick = lastTrade;
		}
		catch(Exception ex)
		{
			// on ne fait rien
		}
		return false;
	}

	private boolean checkAskReach(StreamingEvent event)
	{
		value = event.getRecap().getAskPrice();
		try
		{
			double level = getPrice();

			// A zero last ask means none received yet, so the first ask only seeds the comparison.
			if (lastAskPrice > 0 && level > 0)
			{
				Date now = new Date();
				// Le niveau est atteint lorsqu'on traverse le niveau à la hausse ou à la baisse
				if (lastAskPrice > level && value <= level)
				{
					// Le niveau est traversé à la baisse, on alerte
					lastAskPrice = value;
					if (isCooldownElapsed(now))
					{
						date = now;
						crossedUp = false;
						events.add(newEvent(null, null));
						return true;
					}
				}
				else if (lastAskPrice < level && value >= level)
				{
					// Le niveau est traversé à la hausse, on alerte
					lastAskPrice = value;
					if (isCooldownElapsed(now))
					{
						date = now;
						crossedUp = true;
						events.add(newEvent(null, null));
						return true;
					}
				}
			}
			lastAskPrice = value;
		}
		catch(Exception ex)
		{
			// on ne fait rien
		}
		return false;
	}

	private boolean checkBidReach(StreamingEvent event)
	{
		// Assigns the inherited field level; the local declared below hides it, so this.level is
		// the bid.
		level = event.getRecap().getBidPrice();
		try
		{
			// this.level : prix bid reçu, level : niveau de l'alerte
			double level = getPrice();
			// Same order as the ask check: seed on the first bid, then compare against the level.
			if (lastBidPrice > 0 && level > 0)
			{
				Date now = new Date();
				// Le niveau est atteint lorsqu'on traverse le niveau à la hausse ou à la baisse
				if (lastBidPrice > level && this.level <= level)
				{
					// Le niveau est traversé à la baisse, on alerte
					lastBidPrice = this.level;
					if (isCooldownElapsed(now))
					{
						date = now;
						crossedUp = false;
						events.add(newEvent(null, null));
						return true;
					}
				}
				else if (lastBidPrice < level && this.level >= level)
				{
					// Le niveau est traversé à la hausse, on alerte
					lastBidPrice = this.level;
					if (isCooldownElapsed(now))
					{
						date = now;
						crossedUp = true;
						events.add(newEvent(null, null));
						return true;
					}
				}
			}
			lastBidPrice = this.level;
		}
		catch(Exception ex)
		{
			// on ne fait rien
		}
		return false;
	}
}
