/*
 * Base for indicators that follow a Segment or Index picked by a text code instead of the chart's
 * own prices. calculate stores the chart and its ticks. loadTicks then resolves the code into
 * target and fills sourceTicks with daily synthetic ticks from the first chart tick's date up to
 * now. aggregateByPeriodicity finally regroups sourceTicks into aggregatedTicks to match the
 * chart's periodicity. The calls must run in that order, because loadTicks reads chart and
 * priceData and aggregation reads sourceTicks; the four period helpers share one grouping loop
 * that differs only in the DateHelper key compared, and mergeTick decides how the ticks of a group
 * combine.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.graphiques.chart.ChartPanel;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.persistence.IndexRepository;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.SyntheticTickCache;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Segment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class AccumulatorBase extends BaseIndicator {
    /**
     * Holds the resolved Segment or Index, or null after a failed lookup; getTargetName tells the
     * two apart with instanceof.
     */
    protected Object target;

    /**
     * Ticks journaliers chargés pour la cible.
     */
    protected List<Tick> sourceTicks = new ArrayList<>();
    /**
     * Rebuilt from sourceTicks on each aggregateByPeriodicity call and handed out as the same list
     * by getAggregatedTicks.
     */
    protected List<Tick> aggregatedTicks = new ArrayList<>();

    @Override
    public void calculate( ChartPanel chart, Parametres parametres ) {
        // Kept for loadTicks and aggregateByPeriodicity, which both read the periodicity from the
        // chart.
        this.chart = chart;
        priceData = chart.getTicks();
    }

    @Override
    public int getPrecision() {
        return 4;
    }

    @Override
    public abstract Parameter[] getParameters();

    /**
     * Builds one 0.0 per chart tick so the list lines up index for index with priceData; priceData
     * must have been set by calculate first, and an empty chart gives an empty list.
     */
    protected List<Double> getZeroValues() {
        List<Double> result = new ArrayList<Double>();
        for( int i = 0; i < priceData.size(); i++ ) {
            result.add( 0.0 );
        }
        return result;
    }

    @Override
    public LineStyle[] getLineStyles() {
        return new LineStyle[] {
            new LineStyle( Messages.getLocalizedString( "word.style" ), ChartType.MOUNTAIN_UNI, getDefaultColor(), getLineWidth(),
                           LineStyle.DASH0 ),
        };
    }

    protected List<Tick> getAggregatedTicks() {
        return aggregatedTicks;
    }

    protected void aggregateByPeriodicity() {
        // Clearing first makes a repeated call replace the result rather than append to it; if the
        // periodicity matches none of the five cases below, the list stays empty.
        aggregatedTicks.clear();

        if( Periodicite.DAILY.equals( chart.getPeriodicite() ) ) {
            // Daily data needs no grouping, so the source ticks are copied as they are.
            aggregatedTicks.addAll( sourceTicks );
        } else if( Periodicite.WEEKLY.equals( chart.getPeriodicite() ) ) {
            aggregateWeekly();
        } else if( Periodicite.MONTHLY.equals( chart.getPeriodicite() ) ) {
            aggregateMonthly();
        } else if( Periodicite.QUARTERLY.equals( chart.getPeriodicite() ) ) {
            aggregateQuarterly();
        } else if( Periodicite.YEARLY.equals( chart.getPeriodicite() ) ) {
            aggregateYearly();
        }
    }

    protected void loadTicks( String target ) {
        // Cleared up front so each early return below leaves an empty source list rather than
        // stale ticks.
        sourceTicks.clear();
        // The first chart tick at the chart's periodicity gives the start date of the load;
        // without it there is no range to load.
        Tick firstTick = priceData.getFirstTick( chart.getPeriodicite() );
        if( firstTick == null ) {
            return;
        }

        int id = 0;
        try {
            // The code is one prefix letter followed by a number: for example "S12" gives id 12
            // looked up as a Segment, and "I7" gives id 7 looked up as an Index.
            id = Integer.parseInt( target.substring( 1 ) );
        } catch( NumberFormatException e ) {
            logger.warning( "Impossible obtenir le Segment ou l'index pour avec le paramètre " + target );
            return;
        }
        int exchangeId = 0;
        if( target.startsWith( "S" ) ) {
            // this.target is the field; the String parameter with the same name hides it inside
            // this method.
            this.target = SegmentCache.getInstance().getSegment( id );
            exchangeId = this.target != null ? ((Segment)this.target).getExchangeId() : 0;
        } else if( target.startsWith( "I" ) ) {
            this.target = IndexRepository.getInstance().getIndex( id );
            exchangeId = this.target != null ? ((Index)this.target).getExchangeId() : 0;
        }

        if( this.target != null ) {
            // The tag uses the whole code, so "S12" becomes "MKI.market_S12".
            String tag = "MKI.market_" + target;
            // Always loaded at daily periodicity; coarser periods are built afterwards by
            // aggregateByPeriodicity.
            List<Tick> loadedTicks = SyntheticTickCache.getInstance().loadTicks( tag, Periodicite.DAILY, firstTick.getDate(), new Date() );
            sourceTicks.addAll( loadedTicks );
        } else {
            logger.warning( "Impossible obtenir le Segment pour avec le paramètre " + target );
        }
    }

    protected String getTargetName() {
        if( target instanceof Segment ) {
            Segment segment = (Segment)target;
            return getLabel() + " - " + segment.getNom();
        } else if( target instanceof Index ) {
            Index index = (Index)target;
            return getLabel() + " - " + index.getNom();
        }
        // Reached when no Segment or Index is held, for example before loadTicks has run or after
        // a failed lookup.
        return getLabel() + " ? ";
    }

    protected void aggregateWeekly() {
        int sourceCount = sourceTicks.size();
        if( sourceCount > 0 ) {
            Tick source = sourceTicks.get( 0 );
            Tick result = new Tick();
            // Grouping relies on sourceTicks being in ascending date order, because a new group
            // starts only when the key grows and a smaller key is merged into the current group.
            // For example, week keys 10, 10, 11 give two ticks, the first one built from two days.
            int n = DateHelper.weekKey( source.getDate() );
            mergeTick( source, result );
            for( int i = 1; i < sourceCount; i++ ) {
                source = sourceTicks.get( i );
                int m = DateHelper.weekKey( source.getDate() );
                if( m > n ) {
                    // Le tick combine est ajouté seulement si la date du tick suivant n'est pas la même
                    aggregatedTicks.add( result );
                    result = new Tick();
                    n = m;
                    mergeTick( source, result );
                } else {
                    mergeTick( source, result );
                }
            }
            // The last open group is never closed inside the loop, so it is added here.
            aggregatedTicks.add( result );
        }
    }

    protected void aggregateMonthly() {
        int sourceCount = sourceTicks.size();
        if( sourceCount > 0 ) {
            Tick source = sourceTicks.get( 0 );
            Tick result = new Tick();
            // Same grouping as aggregateWeekly, keyed by DateHelper.monthKey.
            int n = DateHelper.monthKey( source.getDate() );
            mergeTick( source, result );
            for( int i = 1; i < sourceCount; i++ ) {
                source = sourceTicks.get( i );
                int m = DateHelper.monthKey( source.getDate() );
                if( m > n ) {
                    // Le tick combine est ajouté seulement si la date du tick suivant n'est pas la même
                    aggregatedTicks.add( result );
                    result = new Tick();
                    n = m;
                    mergeTick( source, result );
                } else {
                    mergeTick( source, result );
                }
            }
            aggregatedTicks.add( result );
        }
    }

    protected void aggregateQuarterly() {
        int sourceCount = sourceTicks.size();
        if( sourceCount > 0 ) {
            Tick source = sourceTicks.get( 0 );
            Tick result = new Tick();
            // Same grouping loop, keyed by DateHelper.quarterKey.
            int n = DateHelper.quarterKey( source.getDate() );
            mergeTick( source, result );
            for( int i = 1; i < sourceCount; i++ ) {
                source = sourceTicks.get( i );
                int m = DateHelper.quarterKey( source.getDate() );
                if( m > n ) {
                    // Le tick combine est ajouté seulement si la date du tick suivant n'est pas la même
                    aggregatedTicks.add( result );
                    result = new Tick();
                    n = m;
                    mergeTick( source, result );
                } else {
                    mergeTick( source, result );
                }
            }
            aggregatedTicks.add( result );
        }
    }

    protected void aggregateYearly() {
        int sourceCount = sourceTicks.size();
        if( sourceCount > 0 ) {
            Tick source = sourceTicks.get( 0 );
            Tick result = new Tick();
            // Same grouping loop, keyed by DateHelper.yearKey.
            int n = DateHelper.yearKey( source.getDate() );
            mergeTick( source, result );
            for( int i = 1; i < sourceCount; i++ ) {
                source = sourceTicks.get( i );
                int m = DateHelper.yearKey( source.getDate() );
                if( m > n ) {
                    // Le tick combine est ajouté seulement si la date du tick suivant n'est pas la même
                    aggregatedTicks.add( result );
                    result = new Tick();
                    n = m;
                    mergeTick( source, result );
                } else {
                    mergeTick( source, result );
                }
            }
            aggregatedTicks.add( result );
        }
    }

    /**
     * Combine les valeurs du tick source au tick résultant.
     * 
     * @param source tick d'entrée
     * @param result tick sortie
     */
    protected void mergeTick( Tick source, Tick result ) {
        // A fresh result has no date, so the first tick of a group seeds every field, including
        // the group's date, open and volume.
        if( result.getDate() == null ) {
            result.setDate( source.getDate() );
            result.setOpen( source.getOpen() );
            result.setHigh( source.getHigh() );
            result.setLow( source.getLow() );
            result.setClose( source.getClose() );
            result.setVolume( source.getVolume() );
        } else {
            // Later ticks add their high, low and close to the running values instead of taking a
            // maximum, minimum or last value, while open, volume and date stay those of the first
            // tick. For example, closes of 2.0 then 3.5 in one week give a close of 5.5.
            result.setHigh( result.getHigh() + source.getHigh() );
            result.setLow( result.getLow() + source.getLow() );
            result.setClose( result.getClose() + source.getClose() );
        }
    }
}
