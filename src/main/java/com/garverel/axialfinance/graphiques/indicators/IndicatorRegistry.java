/*
 * Builds, once per instance, the full set of chart graphs and indicators by registering one new
 * instance of each through addGraph, which is inherited from GraphRegistry. The constructor runs
 * registerIndicators, which adds the fixed list and then adds two more graphs only when the
 * subscription check for "JLC" passes. Last, it wraps a separate StrategyPainter in an
 * IndicatorWrapper, which getStrategyBoxIndicator returns.
 */
package com.garverel.axialfinance.graphiques.indicators;

import com.garverel.axialfinance.persistence.SubscriptionDao;

/**
 * Registre des graphiques pouvant être calcule d'une série de prix.
 */
public class IndicatorRegistry extends GraphRegistry implements IndicatorViewFactory {
	/**
	 * Wraps the StrategyPainter created at the end of registerIndicators; it is null until that
	 * method has run.
	 */
	protected IndicatorWrapper indicators;
	
	public IndicatorRegistry( ) {
		// registerIndicators can be overridden and is called from the constructor, so an override
		// runs before the subclass's own field initializers.
		registerIndicators();
	}

	/**
	 * Enregistre les graphiques disponibles.
	 */
	protected void registerIndicators( ) {
	
		// Each entry is a new object created for this registry, so two registries built this way
		// each get their own indicator instances.
		addGraph( new CandleIndicator() );
		addGraph( new HeikinAshiIndicator() );
		addGraph( new PriceLine() );
		addGraph( new BarChartIndicator() );
		addGraph( new KagiIndicator() );
		addGraph( new PointFigureIndicator() );
		addGraph( new RenkoIndicator() );
		addGraph( new LineBreakIndicator() );
        addGraph( new MovingAverageIndicator2() );

		addGraph( new AwesomeOscillator() );
		addGraph( new VwapBandsIndicator() );
		addGraph( new MovingAverageIndicator() );
		addGraph( new BollingerBandsIndicator() );
		addGraph( new BollingerPercentB() );
		addGraph( new BollingerBandWidth() );
		addGraph( new RegressionChannel() );
		addGraph( new DirectionalRangeIndicator() );
		addGraph( new SlopeIndicator2() );
		addGraph( new SlopeIndicator() );
		addGraph( new DeviationIndicator() );
		addGraph( new RSquared() );

		addGraph( new SimpleMovingAverage() );
		addGraph( new ParabolicSar() );
		addGraph( new VolumeProfileIndicator() );
		addGraph( new SupportResistanceIndicator() );
		addGraph( new ZigZagIndicator() );
		addGraph( new StockComparisonSeries() );
		addGraph( new MetaIndexIndicator() );
		addGraph( new TrendMarkers() );
		addGraph( new Envelope() );
		addGraph( new PriceChannel() );
		addGraph( new OffsetEnvelope() );
		addGraph( new RepulseIndicator() );
		addGraph( new CycleIndicator() );
		addGraph( new ChoppinessIndex() );

		addGraph( new AlligatorIndicator() );
		addGraph( new TdiIndicator() );

		addGraph( new MacdIndicator() );
		addGraph( new TripleEmaOscillator() );
		addGraph( new DirectionalMovementIndicator() );
		addGraph( new DirectionalIndicator() );
		addGraph( new CciIndicator() );
		addGraph( new PriceMinusAverage() );
		addGraph( new TrixIndicator() );
		addGraph( new SwingIndicator() );
		addGraph( new AccumulativeSwingIndex() );
		addGraph( new RandomWalkIndex() );
		addGraph( new AroonIndicator() );
		addGraph( new PoscIndicator() );

		addGraph( new DetrendedPriceOscillator() );
		addGraph( new Momentum() );
		addGraph( new RsiIndicator2() );
		addGraph( new RsiIndicator() );
		addGraph( new RsiCrl() );
		addGraph( new RateOfChangeStochastic() );
		addGraph( new RateOfChangeGraph() );
		// This StochasticOscillator is the class from this package, not the
		// com.garverel.commun.indicators one used inside IndexLevelIndicator, because no import
		// here names the latter.
		addGraph( new StochasticOscillator() );
		// Registering only constructs these indicators; IndexLevelIndicator and
		// ChandeMomentumOscillator compute their series later, when calculate is called with a
		// chart.
		addGraph( new IndexLevelIndicator() );
		addGraph( new UltimateOscillatorIndicator() );
		addGraph( new MoneyFlowIndex() );
		addGraph( new OnBalanceVolumeIndicator() );
		addGraph( new ChaikinOscillator() );
		addGraph( new CmfIndicator() );
		addGraph( new OnBalanceVolumeIndicator2() );
		addGraph( new EaseOfMovement() );
		addGraph( new VolumeIndicator() );
		addGraph( new VolumeOscillator() );
		addGraph( new PriceVolumeTrend() );
		addGraph( new VolumeFlowSeries() );
		addGraph( new NegativeVolumeIndex() );
		addGraph( new PviIndicator() );
		addGraph( new KeltnerChannel() );
		addGraph( new DonchianChannel() );
		addGraph( new AverageTrueRange() );
		addGraph( new HistoricalVolatilityIndicator() );
		addGraph( new WeightedMovingAverage() );
		addGraph( new HullMovingAverage() );
		addGraph( new KaufmanAdaptiveMovingAverage() );
		addGraph( new VhfIndicator() );
		addGraph( new ElderRayIndex() );
		addGraph( new CoppockCurve() );
		addGraph( new KnowSureThing() );
		addGraph( new BalanceOfPower() );

		addGraph( new AdlIndicator() );
		addGraph( new AverageDailyRange() );
		addGraph( new RatioAverage() );
		addGraph( new HighLowRatioAverage() );
		addGraph( new DoubleExponentialMovingAverage() );
		addGraph( new TemaIndicator() );

		addGraph( new ChandeMomentumOscillator() );
		addGraph( new MassIndex() );
		addGraph( new TradeVolumeIndexIndicator() );

		addGraph( new KloIndicator() );
		addGraph( new BodyRatioIndicator() );
		addGraph( new PerformanceIndicator() );
		addGraph( new RelativeMomentumIndex() );
		addGraph( new AverageDirectionalIndex() );

		addGraph( new RangeVolatilityIndicator() );
		addGraph( new BodyRatioAverage() );
		addGraph( new BodyRangeAverage() );

		addGraph( new StockSpreadIndicator() );
		addGraph( new RelativeRangeIndicator() );
		addGraph( new StrategySignalIndicator() );
        addGraph( new MaxDrawdownGraph() );
        addGraph( new MacdHistogramIndicator() );
        addGraph( new RsiMovingAverages() );
        addGraph( new T3Indicator() );
        addGraph( new PercentBand() );
        addGraph( new RelativePerformance() );
        addGraph( new MansfieldRelativeStrength() );
        addGraph( new RelativeMovingAverageSeries() );
        addGraph( new MaxMinIndicator() );
        addGraph( new PivotPoints() );
        addGraph( new BetaIndicator() );
        addGraph( new TrueStrengthIndex() );
        addGraph( new MarkIndicator() );
        addGraph( new HighLowExtremes() );
        addGraph( new TsiIndicator() );
        addGraph( new StockPriceGraph() );
        addGraph( new SuperTrend() );
        addGraph( new SuperTrendIndicator() );
        addGraph( new IchimokuIndicator() );
        addGraph( new CogIndicator() );
        addGraph( new ZigZagRetracement() );
        addGraph( new BollingerBands() );
        addGraph( new HighLowChannel() );
        addGraph( new TrendBandIndicator() );
        addGraph( new CprIndicator() );
        addGraph( new StockPriceRatio() );
        addGraph( new ProjectedPriceCurve() );
        addGraph( new SignalLabelRenderer() );
        addGraph( new RuleLabelRenderer() );
        // Registered as an ordinary graph; it is a different object from the StrategyPainter
        // wrapped in indicators below.
        addGraph( new StrategyPainter() );
        addGraph( new RuleMovingAverageIndicator() );
        addGraph( new AskBidLines() );
        addGraph( new PreOpenIndicator() );
        addGraph( new TradeFlowIndicator() );
        
        // Graphique reserves uniquement aux souscription JLC
        if ( new SubscriptionDao().isValidType( "JLC" ) ) {
            // The subscription is checked once, while the registry is built, so these two graphs
            // stay present or absent for the life of this instance, whatever happens to the
            // subscription later.
            addGraph( new ThreeBarBreakout() );
            addGraph( new ThreeBarIndicator() );
        } 
        
        // Set after every addGraph call, using a fresh StrategyPainter rather than the registered
        // one.
        indicators = new IndicatorWrapper( new StrategyPainter() );
    }

	/**
	 * Returns the wrapper built by registerIndicators, the same object on every call.
	 */
	@Override
	public IndicatorWrapper getStrategyBoxIndicator() {
		return indicators;
	}
}
