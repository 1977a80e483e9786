/*
 * Supplies tick series to the Forex performance chart. Most lookups go through findSeries: the
 * chart's current stock maps to this provider's own TickStore, and any other id maps to the shared
 * ForexTickLoader cache. The base series UNE_MINUTE and DAILY receive flat ticks with a close of
 * 1.0 that skip weekends, from fillMissingTicks and fillGapsForTrade; other periods are resampled
 * on demand in ticksFor and loadHistory. A series' revision holds the index of its first visible
 * tick: appendBar and onTimeUpdate set it, and the visible and offset getters read it. applyTrade
 * and applyRecap merge live data into the last bar.
 */
package com.garverel.axialfinance.graphiques.forex;

import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.TickResampler;
import com.garverel.axialfinance.commons.TickSeries;
import com.garverel.axialfinance.commons.TickStore;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.chart.RecapOpenSource;
import com.garverel.commons.Tick;
import com.garverel.quotes.Trade;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Source de données pour le graphique de performance Forex.
 */
public class TickDataProvider extends RecapOpenSource {

	// Stockage en mémoire des ticks du graphique des indices Forex.
	private TickStore store;
	
	// =====================================================================================
	
	public TickDataProvider(ChartPanel chart) {
		super(chart);
		store = new TickStore();
	}
	
	/**
	 * Retourne le store du graphique pour le stock de référence, sinon celui du cache partagé.
	 */
	public TickStore findSeries(long metaIndexId) {
		// The id is compared with the chart's current stock, so changing the stock on the context
		// changes which store an id maps to; context.getStock() must be non-null here.
		if (metaIndexId == context.getStock().getId()) {
			return store;
		} else {
			return ForexTickLoader.getInstance().getTickContainer(metaIndexId);
		}
	}

	/**
     * Transmet la periodicite demandee au cache partage.
     */
	public void requestPeriodicity(Periodicite p) {
		// Asks the shared loader to refresh every registry stock for p; the provider's own store
		// is left as it is.
		ForexTickLoader.getInstance().refreshTicks(MetaIndexRegistry.getInstance().getStocks(), p);
	}
	
	/**
	 * Remplit le store de ticks du graphique Forex, de la date donnee jusqu'a maintenant.<br> 
	 * Ces ticks ont un close de valeur 1 ; les week-ends sont sautes.
	 */
	public void fillMissingTicks(Date searchDate, Periodicite p) {
		// The ticks are collected first and written to the store in a single storeTicks call per
		// branch.
		List<Tick> ticks = new ArrayList<Tick>();
		
		// Determination de la borne inferieure : la date demandee.
		Calendar lowerBoundCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

		// UTC calendars keep the day-of-week tests independent of the default time zone.
		lowerBoundCal.setTime(searchDate);
		
		// Determination de la borne superieure : maintenant, ou le vendredi precedent a 23:59:59 si le jour est Samedi/Dimanche.
		Calendar upperBoundCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

		upperBoundCal.setTime(new Date());
		// On a weekend, the upper bound becomes Friday 23:59:59 UTC; for example, Sunday 10:00
		// gives Friday 23:59:59. On weekdays it stays at the current time.
		if (upperBoundCal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
			upperBoundCal.add(Calendar.DAY_OF_YEAR, -1);  // Vendredi.
			upperBoundCal.set(Calendar.HOUR_OF_DAY, 23);
    		upperBoundCal.set(Calendar.MINUTE, 59);
    		upperBoundCal.set(Calendar.SECOND, 59);

		} else if (upperBoundCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
            upperBoundCal.add(Calendar.DAY_OF_YEAR, -2);  // Vendredi.
            upperBoundCal.set(Calendar.HOUR_OF_DAY, 23);
    		upperBoundCal.set(Calendar.MINUTE, 59);
    		upperBoundCal.set(Calendar.SECOND, 59);
		}
		
		// Ajout des ticks : close = 1.
		if (p.isDaily()) {
			// One tick per weekday from searchDate up to the bound, inclusive, keeping
			// searchDate's time of day. Saturday jumps two days and Sunday one, so both land on
			// Monday before the tick is built.
			while(!lowerBoundCal.after(upperBoundCal)) {
				
            	if (lowerBoundCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
        			lowerBoundCal.add(Calendar.DAY_OF_YEAR, 1);
        		} else if (lowerBoundCal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
        			lowerBoundCal.add(Calendar.DAY_OF_YEAR, 2);
        		}
            	
            	Tick t1 = new Tick();
            	t1.setDate(lowerBoundCal.getTime());
            	t1.setClose(1.0);
            	ticks.add(t1);
            	
            	lowerBoundCal.add(Calendar.DAY_OF_YEAR, 1);
            }
			// Stored under DAILY whichever daily periodicity p is; p only chooses the branch.
			store.storeTicks(ticks, Periodicite.DAILY);
		
		} else if (p.isIntraday()) {
			// One tick per minute up to the current time, ignoring the Friday bound, with the same
			// weekend jump. For example, a start at 10:00 with the time now 10:03 gives ticks at
			// 10:00, 10:01, 10:02 and 10:03.
			while(!lowerBoundCal.getTime().after(new Date())) {
				
            	if (lowerBoundCal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
        			lowerBoundCal.add(Calendar.DAY_OF_YEAR, 1);
        		} else if (lowerBoundCal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
        			lowerBoundCal.add(Calendar.DAY_OF_YEAR, 2);
        		}
            	
				Tick t2 = new Tick();
            	t2.setDate(lowerBoundCal.getTime());
            	t2.setClose(1.0);
            	ticks.add(t2);
            	
				lowerBoundCal.add(Calendar.MINUTE, 1);
            }
			// Only the one-minute series is filled; ticksFor derives the other intraday periods
			// from it.
			store.storeTicks(ticks, Periodicite.UNE_MINUTE);
		}
	}
	
	/**
	 * Recale la serie courante sur la date de debut du graphique.
	 */
	@Override
	public void onTimeUpdate(Periodicite p) {		
		// p is not used; appendCurrentTick works from the context's own periodicity.
		appendCurrentTick();
	}

	@Override
	public synchronized void loadHistory(Periodicite periodicite) {
		
		// Resamples the seriesFor() ticks of the current stock to periodicite and replaces the
		// getSeries() list with the result. It is synchronized on this provider, like ticksFor, so
		// the two never write the same store at once.
		TickSeries source = findSeries(context.getStock().getId()).seriesFor(periodicite);
		List<Tick> out = TickResampler.resample(context.getStock(), source.getTicks(), periodicite);    			
		TickStore cStore = findSeries(context.getStock().getId()); 
		cStore.getSeries(periodicite).setTicks(out);
	}
	
    /**
     * Positionne le premier tick affiche a partir de la date de debut du graphique.
     */
    @Override
	public void appendBar(Periodicite periodicite) {
    	TickSeries s = findSeries(context.getStock().getId()).getSeries(periodicite);

        // Calcul du premier tick a afficher.
        List<Tick> ticks = getCurrentTicks(periodicite).getTicks();
        Date defaultDate = null;
        if (periodicite.isDaily()) {
        	// DAILY keeps the chart start date; other daily periodicities move it back to their
        	// period start and write it back to the context.
        	if (periodicite == Periodicite.DAILY) {
        		defaultDate = context.getStartDate();
        	} else {
        		defaultDate = DateHelper.periodStart(context.getStartDate(), periodicite, context.getStock());
        		context.setStartDate(defaultDate);
        	}
        } else if (periodicite.isIntraday()) {
            if (periodicite.isTickByTick()) {
            	s.setRevision((int)context.getStartDate().getTime()); // En ticks, context.getStartDate() contient le x du premier tick.
            	return;
            } else {
        	   // The start date is fitted to the session using the context's periodicity seconds,
        	   // not those of the argument.
        	   defaultDate = DateHelper.clampToSession(context.getStartDate(), context.getPeriodicite().getSecondes(), context.getStock());
            }
        }
        // The flag is true for every intraday period and for DAILY, false for other daily periods.
        // The found index becomes the revision, which is the first tick getVisibleTicks returns.
        s.setRevision(TickResampler.indexOfDate(ticks, defaultDate, periodicite.isIntraday() || (periodicite.isDaily() && periodicite == Periodicite.DAILY)));
    }
    
    /**
     * Retourne tous les ticks.
     */
    @Override
	public List<Tick> getAllTicks(Periodicite key) {
    	return findSeries(context.getStock().getId()).getSeries(key).getTicks();
    }
    
	/**
     * {@inheritDoc}
     */
    @Override
	public synchronized List<Tick> ticksFor(Stock stock, Periodicite period) {      
    	// Intraday periods other than UNE_MINUTE are resampled from the one-minute series the
    	// first time they are found empty. The result is stored, so later calls return the stored
    	// list without resampling.
    	TickStore cStore = findSeries(stock.getId()); 
        if (period.isIntraday()) {
            TickSeries oneMinSeries = cStore.getSeries(Periodicite.UNE_MINUTE);
            if (period == Periodicite.UNE_MINUTE) {
                return oneMinSeries.getTicks();
            } else {
            	TickSeries another = cStore.getSeries(period);
            	if (another.isEmpty()) {
            		List<Tick> source = cStore.getSeries(Periodicite.UNE_MINUTE).getTicks();
            		List<Tick> out = TickResampler.resample(stock, source, period);    			
            		cStore.storeTicks(out, period);
            		return out;
            	} else {
            		return another.getTicks();
            	}
            }
        }
        
        if (period.isDaily()) {
        	// An empty daily series is built once from seriesFor(period) and stored; the stored
        	// list is returned either way.
        	if (cStore.getSeries(period).isEmpty()) {
        		List<Tick> source = cStore.seriesFor(period).getTicks();
        		List<Tick> out = TickResampler.resample(stock, source, period);
        		cStore.storeTicks(out, period);
        	} 
            return cStore.getSeries(period).getTicks();    
        }
        
        // echec ...
        return new ArrayList<>();
    }
    
    /**
     * {@inheritDoc}
     */
	public List<Tick> getVisibleTicks(Periodicite period) {
    	TickSeries s = findSeries(context.getStock().getId()).getSeries(period);
    	try {
    		// Returns the ticks from the revision index to the end. A revision outside 0..size
    		// makes subList throw, and the caller gets an empty list instead.
    		return s.getTicks().subList(s.getRevision(), s.size());
    	} catch( Exception ex ) {
    		return new ArrayList<>();
    	}
    }
        
    /**
     * {@inheritDoc}
     */
    @Override
	public List<Tick> getTicks(Periodicite p) {
    	return findSeries(context.getStock().getId()).seriesFor(p).getTicks();
    }

    /**
     * {@inheritDoc}
     */
    @Override
	public TickSeries getCurrentTicks(Periodicite p) {
    	return findSeries(context.getStock().getId()).getSeries(p);
    }
    
    /**
     * Retourne une copie des ticks d'un stock.
     */
    @Override
	public List<Tick> ticksFor(long stockId, Periodicite periodicite) {
    	// A new list, so callers can add to or remove from it without changing the stored series;
    	// the Tick objects themselves are shared.
    	return new ArrayList<>(findSeries(stockId).getSeries(periodicite).getTicks());
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Tick getTick(int pointIndex) {
    	TickSeries ss = null;
    	// With no current stock, the provider's own store is read directly instead of going
    	// through findSeries.
    	if (context.getStock() != null) {
    		ss = findSeries(context.getStock().getId()).getSeries(context.getPeriodicite());
        	if (ss.getTick(pointIndex) == null) { 
        		ss = findSeries(context.getStock().getId()).getSeries(context.getPeriodicite());
        	}
    	} else {
    		ss = store.getSeries(context.getPeriodicite());
    	}
        // Out-of-range indices, negative ones included, give null.
        if (pointIndex >= 0 && pointIndex < ss.size()) {
            return ss.getTick(pointIndex);
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int getTickCount() {
    	return findSeries(context.getStock().getId()).getSeries(context.getPeriodicite()).size();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int offsetFor(Periodicite p) {
    	return findSeries(context.getStock().getId()).getSeries(p).getRevision();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Tick getFirstTick(Periodicite p) {
    	TickSeries from = findSeries(context.getStock().getId()).seriesFor(p); 
    	return from.isEmpty() ? null : from.getTick(0);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Tick getFirstCurrentTick(Periodicite p) {
    	TickSeries from = findSeries(context.getStock().getId()).getSeries(p); 
    	return from.isEmpty() ? null : from.getTick(0);
    }

    /**
     * {@inheritDoc}
     */
    public Tick getFirstVisibleTick(Periodicite p) {
    	TickSeries s = findSeries(context.getStock().getId()).seriesFor(p);
    	// Null when the series is empty or the revision is at or beyond its size.
    	if (!s.isEmpty() && s.size() > s.getRevision()) {
    		return s.getTick(s.getRevision());
    	}
    	return null;
    }
	
    /**
     * {@inheritDoc}
     */
	public boolean isLoading() {
		return true;
	}

	/**
	 * Recale la serie courante sur la date de debut du graphique.
	 */
	private void appendCurrentTick() {
		// Nothing happens until a start date is set; passing true matches what appendBar passes
		// for intraday periods and DAILY.
		if (context.getStartDate() != null) {
			TickSeries s = findSeries(context.getStock().getId()).seriesFor(context.getPeriodicite());
			s.setRevision(TickResampler.indexOfDate(s.getTicks(), context.getStartDate(), true));
		}
	}
   
    /**
     * Ajoute les ticks manquants (close = 1) jusqu'a la date du trade.
     */
	public void fillGapsForTrade(Trade t, Periodicite p) {
		Date target;
		
		// Date cible a la minute en intraday, au jour sinon.
		if (p.isIntraday()) {
			// The trade date is fitted to the session at one-minute precision for intraday periods
			// and at daily precision otherwise, using the trade's stock.
			target = com.garverel.axialfinance.commons.DateHelper.clampToSession(t.getDate(), Periodicite.UNE_MINUTE.getSecondes(), t.getStock());
		} else {
			target = com.garverel.axialfinance.commons.DateHelper.clampToSession(t.getDate(), Periodicite.DAILY.getSecondes(), t.getStock());
		}
		
		TickSeries s = findSeries(context.getStock().getId()).seriesFor(p);
		// Gaps are measured from the last existing tick, so an empty series gets no filler.
		if (s.isEmpty()) {
			return;
		}
		Tick last = s.getTick(s.size()-1);

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        
        calendar.setTime(last.getDate());
		boolean generatedSomething = false;
		// Steps one minute or one day from the last tick, jumping over weekends, and adds a
		// close-1.0 tick per step while the date is still before target. The final tick can land
		// on or after target; for example, a daily step from Friday reaches Saturday and is moved
		// to Monday.
		while (calendar.getTime().before(target)) {
			if (p.isIntraday()) {
				calendar.add(Calendar.MINUTE, 1);
			} else {
				calendar.add(Calendar.DAY_OF_YEAR, 1);
			}

        	if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
    			calendar.add(Calendar.DAY_OF_YEAR, 1);
    		} else if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
    			calendar.add(Calendar.DAY_OF_YEAR, 2);
    		} 
			
			
			Tick applied = new Tick();
			applied.setDate(calendar.getTime());
			applied.setClose(1.0);
			s.addTick(applied);
			generatedSomething = true;
		}
		
		// After filler ticks are added, derived periods (intraday other than UNE_MINUTE, daily
		// other than DAILY) are rebuilt by loadHistory so their bars include the new ticks.
		if (generatedSomething && (
			   (p.isIntraday() && p != Periodicite.UNE_MINUTE)
			|| ((p.isDaily() && p != Periodicite.DAILY)))
		) {
			loadHistory(p);
		}
	}
	
	/**
	 * Modifie le tick adapte pour y ajouter le {@link Trade}.
	 */
	private void applyTrade(Trade t, Periodicite period) {

		
    	// The trade date is floored to the start of its bar for the period, so all trades in one
    	// bar share one tick date.
    	Date tickDate = com.garverel.axialfinance.commons.DateHelper.floorToBar(t.getDate(), period.getSecondes(), t.getStock()).getTime();
		Tick applied = new Tick();
		applied.setDate(tickDate);
		applied.add(t);
			
		TickSeries s = findSeries(t.getStock().getId()).getSeries(period);
		if (!s.isEmpty()) {
			Tick last = s.getTick(s.size()-1);
			// A trade in the last bar is merged into it, and a later trade starts a new bar; a
			// trade dated before the last bar is not applied.
			if (tickDate.equals(last.getDate())) {
				last.add(t);
			} else if (tickDate.after(last.getDate())) {
				s.addTick(applied);
			}
		} else {
			s.addTick(applied);
		}
	}
		
	private void applyRecap(Recap recap, Periodicite period) {
		
		// Recaps whose open, high or low is zero or negative are ignored.
		if (!(recap.getOpen() > 0 && recap.getHigh() > 0 && recap.getLow() > 0)) {
			return;
		}

		TickStore store = findSeries(recap.getStock().getId());
		Tick applied = recap.getDailyTick();

		TickSeries s = store.getSeries(period);
		// A recap only updates existing data: a missing or empty series is not started from it.
		if (s == null || s.getTicks().isEmpty()) {
			return;
		}

		List<Tick> ticks = s.getTicks();
		Tick oldLast = ticks.get(ticks.size() - 1);
		
		// même date = écrasement.
		if (oldLast.getDate().equals(applied.getDate())) {
			// High and low are widened, close is replaced, and the open of the existing tick is
			// kept.
			oldLast.setHigh(Math.max(applied.getHigh(), oldLast.getHigh()));
			oldLast.setLow(Math.min(applied.getLow(), oldLast.getLow()));
			oldLast.setClose(applied.getClose());			
			// nouveau tick 
		} else if (oldLast.getDate().before(applied.getDate())) {
			// DAILY appends the recap's daily tick as it is; other periods append a copy dated at
			// the start of its bar. A recap older than the last tick changes nothing.
			if (period == Periodicite.DAILY) {
				ticks.add(applied);
			} else {
				Date intraDate = DateHelper.floorToBar(applied.getDate(), period.getSecondes(), recap.getStock()).getTime();
				Tick e = new Tick(applied);
				e.setDate(intraDate);
				ticks.add(e);
			}
		}

	}
	
}
