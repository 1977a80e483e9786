/*
 * Builds the indicator registry that the rest of the trading code queries by code. The constructor
 * fills the inherited code-keyed map with a fixed list of built-in indicators. Outside platform
 * mode it then loads user indicators from XML files, defines every registered indicator in the
 * shared JavaScript engine, and runs the two default helper scripts. The order matters: file
 * indicators must already be in the map when registerScriptContexts walks it, or they would never
 * be defined in the engine. At run time, addIndicateur takes one new indicator through the same
 * steps (script definition, map entry) and then notifies listeners and persists it as XML.
 */
package com.garverel.axialfinance.trading.indicateurs;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.graphiques.indicators.ScriptIndicatorSeries;
import com.garverel.axialfinance.trading.indicatortools.IndicatorXmlIO;
import com.garverel.axialfinance.trading.indicateurs.technical.AccumulationDistribution;
import com.garverel.axialfinance.trading.indicateurs.technical.AroonDownIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.AroonOscillatorIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.AroonUpIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.AskPriceIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.AverageDirectionalIndex;
import com.garverel.axialfinance.trading.indicateurs.technical.AverageTrueRangeIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.BarsSinceSignal;
import com.garverel.axialfinance.trading.indicateurs.technical.BidPrice;
import com.garverel.axialfinance.trading.indicateurs.technical.BodyRatioIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.BollingerBandIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.BollingerBandWidth;
import com.garverel.axialfinance.trading.indicateurs.technical.BollingerMiddle;
import com.garverel.axialfinance.trading.indicateurs.technical.BollingerPercentB;
import com.garverel.axialfinance.trading.indicateurs.technical.BollingerUpperIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.BpaIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.BusinessDaysIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.ChaikinMoneyFlowIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.ChaikinOscillator;
import com.garverel.axialfinance.trading.indicateurs.technical.ChandeMomentumOscillator;
import com.garverel.axialfinance.trading.indicateurs.technical.ChannelTrend;
import com.garverel.axialfinance.trading.indicateurs.technical.ChoppinessIndex;
import com.garverel.axialfinance.trading.indicateurs.technical.ClosePosition;
import com.garverel.axialfinance.trading.indicateurs.technical.CloseIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.CloseResidual;
import com.garverel.axialfinance.trading.indicateurs.technical.CogIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.CombinedRsiIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.CommodityChannelIndex;
import com.garverel.axialfinance.trading.indicateurs.technical.CumulativeStrengthIndex;
import com.garverel.axialfinance.trading.indicateurs.technical.DaysToSignalCloseIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.DayCloseIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.DayHighIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.DayLow;
import com.garverel.axialfinance.trading.indicateurs.technical.DayOfMonth;
import com.garverel.axialfinance.trading.indicateurs.technical.DayOpen;
import com.garverel.axialfinance.trading.indicateurs.technical.DemaIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.DirectionalIndex;
import com.garverel.axialfinance.trading.indicateurs.technical.DirectionalIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.DirectionalMovementIndex;
import com.garverel.axialfinance.trading.indicateurs.technical.DpoIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.EaseOfMovement;
import com.garverel.axialfinance.trading.indicateurs.technical.EbitIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.EquityIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.ExponentialMovingAverage;
import com.garverel.axialfinance.trading.indicateurs.technical.ForceIndexIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.HighIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.HighLowRatio;
import com.garverel.axialfinance.trading.indicateurs.technical.HistoricalClose;
import com.garverel.axialfinance.trading.indicateurs.technical.HivIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.HourIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.KagiIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.KbbIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.KlingerOscillator;
import com.garverel.axialfinance.trading.indicateurs.technical.LinearSlope;
import com.garverel.axialfinance.trading.indicateurs.technical.LowIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.MacdHistogram;
import com.garverel.axialfinance.trading.indicateurs.technical.MacdIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.MarketCapRatio;
import com.garverel.axialfinance.trading.indicateurs.technical.MasiIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.MaxHigh;
import com.garverel.axialfinance.trading.indicateurs.technical.MinLowIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.MomentumIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.MonthIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.MoneyFlowIndex;
import com.garverel.axialfinance.trading.indicateurs.technical.MovingAverageHighLowIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.MovingAverageIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.MovingAverageOscillator;
import com.garverel.axialfinance.trading.indicateurs.technical.MovingAverageRangeIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.MovingAverageRsi;
import com.garverel.axialfinance.trading.indicateurs.technical.MovingAverageTrend;
import com.garverel.axialfinance.trading.indicateurs.technical.MovingAverageValue;
import com.garverel.axialfinance.trading.indicateurs.technical.MovingAverageVolume;
import com.garverel.axialfinance.trading.indicateurs.technical.MovingVariance;
import com.garverel.axialfinance.trading.indicateurs.technical.MrsIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.NegativeVolumeIndex;
import com.garverel.axialfinance.trading.indicateurs.technical.NetActionIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.NetDebt;
import com.garverel.axialfinance.trading.indicateurs.technical.NetResultIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.OnBalanceVolume;
import com.garverel.axialfinance.trading.indicateurs.technical.OpenCloseRatioIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.OpenIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.OpenPriceIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.OrpIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.ParabolicSarIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.PcrwIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.PivotLevel;
import com.garverel.axialfinance.trading.indicateurs.technical.PivotPoints;
import com.garverel.axialfinance.trading.indicateurs.technical.PoiIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.PopIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.PositionCloseBars;
import com.garverel.axialfinance.trading.indicateurs.technical.PositionOpenBars;
import com.garverel.axialfinance.trading.indicateurs.technical.PriceAverage;
import com.garverel.axialfinance.trading.indicateurs.technical.PriceEarningsRatioIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.PriceOscillator;
import com.garverel.axialfinance.trading.indicateurs.technical.PriceRelativeIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.PriceVolumeTrend;
import com.garverel.axialfinance.trading.indicateurs.technical.Price;
import com.garverel.axialfinance.trading.indicateurs.technical.PrfIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.PviIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.RateOfChangeIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.RelativeMomentumIndex;
import com.garverel.axialfinance.trading.indicateurs.technical.RevenueIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.RsiIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.RviIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.RwiHighIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.RwiLowIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.SharesOutstandingIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.SignalOpenPrice;
import com.garverel.axialfinance.trading.indicateurs.technical.SmoothedMomentum;
import com.garverel.axialfinance.trading.indicateurs.technical.SmoothedStochastic;
import com.garverel.axialfinance.trading.indicateurs.technical.SmoothedValueRatioIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.Spread;
import com.garverel.axialfinance.trading.indicateurs.technical.StandardDeviation;
import com.garverel.axialfinance.trading.indicateurs.technical.StkIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.StochasticIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.StochasticIndicator2;
import com.garverel.axialfinance.trading.indicateurs.technical.StochasticOscillator;
import com.garverel.axialfinance.trading.indicateurs.technical.SupportLevelIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.SupportResistanceIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.SuperTrendIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.SwingIndex;
import com.garverel.axialfinance.trading.indicateurs.technical.SwingIndexIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.T3MovingAverage;
import com.garverel.axialfinance.trading.indicateurs.technical.TickSignalPriceIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.TickTimeIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.TimeBucketRange;
import com.garverel.axialfinance.trading.indicateurs.technical.TrendIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.TripleEmaIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.TrixIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.TrueStrengthIndex;
import com.garverel.axialfinance.trading.indicateurs.technical.TrueStrengthIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.TviIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.TypicalPriceIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.UltimateOscillator;
import com.garverel.axialfinance.trading.indicateurs.technical.UpperBollingerBand;
import com.garverel.axialfinance.trading.indicateurs.technical.ValueRankIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.Vortex;
import com.garverel.axialfinance.trading.indicateurs.technical.VolatilityChange;
import com.garverel.axialfinance.trading.indicateurs.technical.Volume;
import com.garverel.axialfinance.trading.indicateurs.technical.VolumeOscillatorIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.VolumeRocIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.VerticalHorizontalFilter;
import com.garverel.axialfinance.trading.indicateurs.technical.WeekOfYear;
import com.garverel.axialfinance.trading.indicateurs.technical.WeekdayIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.WeeklyBarIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.WeightedAverageBand;
import com.garverel.axialfinance.trading.indicateurs.technical.WilliamsAccumulation;
import com.garverel.axialfinance.trading.indicateurs.technical.YearIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.ZeroLagMacdIndicator;
import com.garverel.axialfinance.trading.indicateurs.technical.ZeroLagMovingAverage;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;

import org.apache.commons.io.FilenameUtils;

/**
 * Cette factory enregistre l'ensemble des indicateurs natifs, puis les indicateurs définis dans des fichiers XML.
 */
public class IndicateurFactoryExpert extends IndicateurFactory {
	

	/**
	 * The inherited fields (the synchronized indicator map, the weak listener map and the logger)
	 * are initialized before this body runs, so register can be used here. A subclass that
	 * overrides registerAllIndicateurs runs its override during this superclass constructor,
	 * before its own field initializers have run.
	 */
	public IndicateurFactoryExpert() {
		// In platform mode only the built-in list is registered: no XML indicators are read,
		// nothing is defined in the script engine and the default scripts are not loaded.
		// Otherwise all three extra steps run, in the order shown at the end of
		// registerAllIndicateurs.
		registerAllIndicateurs();
	}
	
	/**
	 * Instancie tous les indicateurs, puis configure le contexte des scripts javascript.
	 */
	protected void registerAllIndicateurs() {
		// register stores each indicator under getCode with a map put, so a later registration
		// with the same code silently replaces an earlier one. Order in this list therefore
		// decides which entry wins on a duplicate code, and any XML indicator loaded afterwards
		// with a built-in's code replaces that built-in. The backing HashMap does not keep this
		// order; the listing methods sort by lower-cased label instead.
		register( new CloseIndicator());
		register( new PoiIndicator());
		register( new LowIndicator());
		register( new HighIndicator());
		register( new OpenIndicator() ); 
		register( new Volume() );
		register( new Price() );
		register( new TypicalPriceIndicator() );
		register( new AverageDirectionalIndex() );
		register( new DirectionalIndex() ); 
		register( new DirectionalMovementIndex() );
		register( new DirectionalIndicator() );
		register( new MovingAverageIndicator() );
		register( new ExponentialMovingAverage() );
		register( new MovingAverageTrend() );
		register( new MovingAverageVolume() );
		register( new MovingVariance() );
		register( new MovingAverageValue() );
		register( new MovingAverageRangeIndicator() );
		register( new ZeroLagMovingAverage() );
		register( new SmoothedMomentum() );
		register( new MovingAverageHighLowIndicator() );
		register( new DemaIndicator() );
		register( new TripleEmaIndicator() );
		register( new PriceAverage() );
		register( new CombinedRsiIndicator() );
		register( new MovingAverageRsi() );
		register( new StochasticOscillator() );
		register( new CloseResidual() );
		register( new LinearSlope() );
		register( new RsiIndicator() );
		register( new CommodityChannelIndex() );
		register( new StochasticIndicator() );
		register( new StochasticIndicator2() );
		register( new SmoothedStochastic() );	
		register( new MomentumIndicator() );
		register( new TrendIndicator() );
		register( new UpperBollingerBand() );
		register( new BollingerBandIndicator() );
		register( new BollingerBandWidth() );
		register( new BollingerPercentB() );
		register( new MacdIndicator() );
		register( new MacdHistogram() );
		register( new ZeroLagMacdIndicator() );
		register( new PriceOscillator() );
		register( new VolumeOscillatorIndicator() );
		register( new RateOfChangeIndicator() );
		register( new VolumeRocIndicator() ); 
		register( new HighLowRatio() );
		register( new OpenCloseRatioIndicator() );
		register( new OrpIndicator() );
		register( new VerticalHorizontalFilter() );
		register( new AroonUpIndicator() ); 
		register( new AroonDownIndicator() );
		register( new AroonOscillatorIndicator() );
		register( new AverageTrueRangeIndicator() );
		register( new Vortex() );
		register( new VolatilityChange() );
		register( new ChandeMomentumOscillator() );
		register( new RviIndicator() );
		register( new StandardDeviation() );
		register( new HivIndicator() );
		register( new SmoothedValueRatioIndicator() );
		register( new EaseOfMovement() );
		register( new PrfIndicator() );
		register( new MoneyFlowIndex() );
		register( new RelativeMomentumIndex() );
		register( new ForceIndexIndicator() );
		register( new RwiHighIndicator() );
		register( new RwiLowIndicator() );
		register( new SwingIndex() );
		register( new DpoIndicator() );
		register( new PcrwIndicator() );
		register( new OnBalanceVolume() );
		register( new WilliamsAccumulation() );
		register( new SwingIndexIndicator() );
		register( new AccumulationDistribution() );
		register( new PriceVolumeTrend() );
		register( new PviIndicator() );
		register( new NegativeVolumeIndex() );
		register( new ChaikinMoneyFlowIndicator() );
		register( new CumulativeStrengthIndex() );
		register( new ChaikinOscillator() );
		register( new TviIndicator() );
		register( new BodyRatioIndicator() );
		register( new UltimateOscillator() );
		register( new KlingerOscillator() );
		register( new MasiIndicator() );
		register( new TrixIndicator() );
		register( new Spread() );
		register( new MovingAverageOscillator() );
		register( new ClosePosition() );
		register( new MaxHigh() );
		register( new MinLowIndicator() );
		register( new WeightedAverageBand() );
		register( new KbbIndicator() );
		register( new PriceRelativeIndicator() );
		register( new ChoppinessIndex() );
		register( new MrsIndicator() );
		register( new T3MovingAverage() );
		register( new KagiIndicator() );
		register( new ParabolicSarIndicator() );
		register( new TrueStrengthIndicator() );
		register( new TrueStrengthIndex() );
		register( new StkIndicator());
		register( new ChannelTrend() );
		register( new SuperTrendIndicator() );
		register( new CogIndicator());
		register( new BollingerUpperIndicator());
		register( new BollingerMiddle());
		register( new MarketCapRatio());
		register( new PriceEarningsRatioIndicator());
		register( new EbitIndicator());
		register( new RevenueIndicator());
		register( new NetResultIndicator());
		register( new BpaIndicator());
		register( new NetActionIndicator());
		register( new NetDebt());
		register( new EquityIndicator());
		register( new SharesOutstandingIndicator());
		register( new ValueRankIndicator());
		register(new PivotLevel());
		register(new SupportResistanceIndicator());
		register(new SupportLevelIndicator());
		register(new HourIndicator());
		register(new TickTimeIndicator());
		register(new DayOfMonth());
		register(new WeekdayIndicator());
		register(new WeekOfYear());
		register(new MonthIndicator());
		register(new YearIndicator());
		register(new OpenPriceIndicator());
		register(new HistoricalClose());
		register(new PositionOpenBars());
		register(new PositionCloseBars());
		register(new PopIndicator());
		register(new BarsSinceSignal());
		register(new DaysToSignalCloseIndicator());
		register(new SignalOpenPrice());
		register(new TickSignalPriceIndicator());
		register(new BusinessDaysIndicator());
		register(new WeeklyBarIndicator());
		register(new TimeBucketRange());
		register(new PivotPoints());
		register(new AskPriceIndicator());
		register(new BidPrice());
		register(new DayOpen());
		register(new DayHighIndicator());
		register(new DayLow());
		// This is the last built-in, so the whole fixed list is in the map before the optional
		// steps below. When registerScriptContexts then iterates the map, each indicator whose
		// type is below 10 goes to defineIndicator as is, and every other type, including the
		// stop-suiveurs of type 12, is rebuilt as a ScriptIndicateur first. A failure on one
		// indicator is logged at SEVERE and the loop goes on with the next.
		register(new DayCloseIndicator());
		// chargements complémentaires hors plateforme
		if ( !PlatformInfo.isPlatform() ) {
		// on charge également les indicateurs écrits dans les fichiers
			loadIndicateursFromFiles();
		// on enregistre aussi la définition des indicateurs-scripts
			this.registerScriptContexts();
		// on charge également les scripts locaux (fonctionsAT.js, fonctionsMath.js)
			this.loadDefaultScripts();
		}
	}

	/**
	 * Replaces the base version, which does nothing. The steps run in a fixed order: define in the
	 * script engine, store in the map, notify listeners, save as XML. Registering before notify
	 * means a listener that calls getIndicateur with the new code already finds it. Any exception
	 * propagates to the caller and stops the remaining steps.
	 */
	@Override
	public void addIndicateur(Indicateur indicateur, IndicateurListener.IndicateurChange change,
							  Object object) throws Exception {
		// Unlike the start-up loop, this path always wraps the indicator in a new ScriptIndicateur
		// (name set to a single space), whatever its type, so an indicator of type below 10 passed
		// here is also defined through the wrapper. If this throws, nothing is stored, announced
		// or saved.
		this.registerScriptContext(indicateur);
		// Reusing the code of an existing indicator, for example after editing it, replaces the
		// old entry in the map rather than adding a second one.
		this.register(indicateur);
		// envoi de la notification de create
		notify(indicateur, change, object);
		// enregistrement de la defintion de l'indicateur
		IndicatorXmlIO xmlIO = new IndicatorXmlIO();
		// Saving is the last step, so if it fails the indicator is already in the map and
		// listeners have already been told, but the exception still reaches the caller. The XML
		// written here is meant to be read back by loadIndicateursFromFiles on a later start-up.
		xmlIO.saveXml(indicateur);
	}

	/**
	 * Reads every file in the indicateurs folder under ContexteBourse.getDataPath(). If that
	 * folder does not exist or is not a directory, nothing is loaded and no error is logged. Each
	 * readable file adds one indicator to the map and, when no graph is known yet for its code,
	 * adds its graph format to the view factory.
	 */
	private void loadIndicateursFromFiles() {
		File userDir = new File(ContexteBourse.getDataPath(), "indicateurs");
		if (userDir.isDirectory()) {
			// listFiles gives no guaranteed order. Because register replaces by code, when two
			// files declare the same code the one processed last is the one that stays in the map.
			for (File file : userDir.listFiles()) {
				// The extension check ignores case: "Perso.XML" gives "xml" and is read, while
				// "notes.txt" gives "txt" and "README" gives an empty string, and both are
				// skipped.
				String extension = FilenameUtils.getExtension(file.getName()).toLowerCase();
				if (extension != null && extension.equals("xml")) {
					// A fresh reader is created for every file, so getScript and getFormat below
					// report the load of this file alone.
					IndicatorXmlIO xmlIO = new IndicatorXmlIO();

					try {
						// Only IOException is caught. It is logged at INFO and the code still asks
						// the reader for a script, so a failed load leaves this file out only when
						// getScript then returns null. Any other exception type escapes the loop
						// and the constructor, and the remaining files are never read.
						xmlIO.loadFile(file, false);
					} catch (IOException e) {
						logger.log(Level.INFO, "Impossible de parser l'indicateur " + file + " deuxième tentative en ISO-8859-1", e);
					}

					// Both values come from the loadFile call above. The script is the indicator
					// definition, and the format describes how its series is drawn.
					Indicateur indicateur = xmlIO.getScript();
					ScriptIndicatorSeries graph = xmlIO.getFormat();

					// A null script means the file yielded no indicator: nothing is registered and
					// no graph is added for it.
					if (indicateur != null) {
						// Built-ins were registered first, so a file whose code matches a built-in
						// replaces that built-in in the map. Because this runs before
						// registerScriptContexts, the file indicator is also defined in the script
						// engine there.
						this.register(indicateur);

						// The flag is true when the view factory already has a graph for this
						// code, in which case the graph read from the file is not added.
						boolean registerNeeded = ContexteBourse.getIndicateurViewFactory().getGraph(indicateur.getCode()) != null;
						if (!registerNeeded) {
							// Runs only when no graph is known yet under the indicator's code. An
							// existing graph is kept as it is, and the format from the file is
							// then not applied.
							ContexteBourse.getIndicateurViewFactory().addGraph(graph);
						}
					}
				}
			}
		}

	}

}
