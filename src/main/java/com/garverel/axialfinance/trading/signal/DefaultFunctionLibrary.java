/*
 * Fills a SignalFactory with its built-in condition objects as soon as it is constructed. The
 * constructor lets the parent constructor run first, then makes one registration pass that hands a
 * new instance of each condition class to the inherited addSignal. The pass has four stages in a
 * fixed order: the unconditional registrations, four registrations that depend on a subscription
 * lookup, one EmptySignal, and finally the inherited loadSignals followed by defineAll. The last
 * stage is skipped when PlatformInfo reports the platform case. Because all of this runs in the
 * constructor, each new DefaultFunctionLibrary repeats the whole pass, including the subscription
 * lookup.
 */
package com.garverel.axialfinance.trading.signal;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.persistence.SubscriptionDao;
import com.garverel.axialfinance.trading.conditions.AdxBelowRule;
import com.garverel.axialfinance.trading.conditions.AdxThreshold;
import com.garverel.axialfinance.trading.conditions.BearishCandle;
import com.garverel.axialfinance.trading.conditions.BearishCounterAttack;
import com.garverel.axialfinance.trading.conditions.BearishEngulfing;
import com.garverel.axialfinance.trading.conditions.BearishEngulfingConf;
import com.garverel.axialfinance.trading.conditions.BearishHaramiConfirmed;
import com.garverel.axialfinance.trading.conditions.BearishHaramiRule;
import com.garverel.axialfinance.trading.conditions.BearishKicker;
import com.garverel.axialfinance.trading.conditions.BpaCloseAbove;
import com.garverel.axialfinance.trading.conditions.BpaGrowthThreshold;
import com.garverel.axialfinance.trading.conditions.BullishCandleSignal;
import com.garverel.axialfinance.trading.conditions.BullishCounterAttackSignal;
import com.garverel.axialfinance.trading.conditions.BullishEngulfing;
import com.garverel.axialfinance.trading.conditions.BullishEngulfingConfirmation;
import com.garverel.axialfinance.trading.conditions.BullishHarami;
import com.garverel.axialfinance.trading.conditions.BullishHaramiConfirm;
import com.garverel.axialfinance.trading.conditions.BullishKicker;
import com.garverel.axialfinance.trading.conditions.CapitalTurnoverInf;
import com.garverel.axialfinance.trading.conditions.CapitalTurnoverSup;
import com.garverel.axialfinance.trading.conditions.CciAboveCondition;
import com.garverel.axialfinance.trading.conditions.CciBelowRule;
import com.garverel.axialfinance.trading.conditions.ChargesRatioSignal;
import com.garverel.axialfinance.trading.conditions.CloAboveCloLag;
import com.garverel.axialfinance.trading.conditions.CloAboveMmaRule;
import com.garverel.axialfinance.trading.conditions.CloAcnInf;
import com.garverel.axialfinance.trading.conditions.CloAcnRatio;
import com.garverel.axialfinance.trading.conditions.CloBelowHigh;
import com.garverel.axialfinance.trading.conditions.CloBelowLow;
import com.garverel.axialfinance.trading.conditions.CloInfBbb;
import com.garverel.axialfinance.trading.conditions.CloSupOpen;
import com.garverel.axialfinance.trading.conditions.CloseAboveBbHigh;
import com.garverel.axialfinance.trading.conditions.CloseAboveHighCondition;
import com.garverel.axialfinance.trading.conditions.CloseAboveLow;
import com.garverel.axialfinance.trading.conditions.CloseBelowMma;
import com.garverel.axialfinance.trading.conditions.CloseBelowOpen;
import com.garverel.axialfinance.trading.conditions.CloseBelowPastCloseSignal;
import com.garverel.axialfinance.trading.conditions.CloseCrossDownMma;
import com.garverel.axialfinance.trading.conditions.CloCutUpMma;
import com.garverel.axialfinance.trading.conditions.CloseCutUpRang;
import com.garverel.axialfinance.trading.conditions.CloseCutdownDbds;
import com.garverel.axialfinance.trading.conditions.CloseCutupResistance;
import com.garverel.axialfinance.trading.conditions.CloseLvlrProximity;
import com.garverel.axialfinance.trading.conditions.CloseProxRdbd;
import com.garverel.axialfinance.trading.conditions.CloseProxSupport;
import com.garverel.axialfinance.trading.conditions.CloseProximityDbds;
import com.garverel.axialfinance.trading.conditions.CloseVariation;
import com.garverel.axialfinance.trading.conditions.CloCutDownSupport;
import com.garverel.axialfinance.trading.conditions.DarkCloudCover;
import com.garverel.axialfinance.trading.conditions.DcpAtLeastSignal;
import com.garverel.axialfinance.trading.conditions.DojiCondition;
import com.garverel.axialfinance.trading.conditions.DopAboveCondition;
import com.garverel.axialfinance.trading.conditions.DopBelowPeriod;
import com.garverel.axialfinance.trading.conditions.DopEqualsPeriod;
import com.garverel.axialfinance.trading.conditions.DtntCprBelow;
import com.garverel.axialfinance.trading.conditions.DmiBuyRule;
import com.garverel.axialfinance.trading.conditions.DmiSell;
import com.garverel.axialfinance.trading.conditions.DxCrossCondition;
import com.garverel.axialfinance.trading.conditions.DxCrossUp;
import com.garverel.axialfinance.trading.conditions.DxMinusCrossUp;
import com.garverel.axialfinance.trading.conditions.DxPlusBelowDxMinus;
import com.garverel.axialfinance.trading.conditions.EbitCaSup;
import com.garverel.axialfinance.trading.conditions.EmptySignal;
import com.garverel.axialfinance.trading.conditions.EveningStarRule;
import com.garverel.axialfinance.trading.conditions.EvoBpaBelowRule;
import com.garverel.axialfinance.trading.conditions.FrAboveThreshold;
import com.garverel.axialfinance.trading.conditions.FrBelowThreshold;
import com.garverel.axialfinance.trading.conditions.HangingMan;
import com.garverel.axialfinance.trading.conditions.Hammers;
import com.garverel.axialfinance.trading.conditions.InvertedHammers;
import com.garverel.axialfinance.trading.conditions.KagiPullback;
import com.garverel.axialfinance.trading.conditions.KagiReversal;
import com.garverel.axialfinance.trading.conditions.KagiReversal2;
import com.garverel.axialfinance.trading.conditions.KagiReversalFall;
import com.garverel.axialfinance.trading.conditions.KagiReversalRise;
import com.garverel.axialfinance.trading.conditions.KagiReverse;
import com.garverel.axialfinance.trading.conditions.MacdBuySignal;
import com.garverel.axialfinance.trading.conditions.MacdNegativeCondition;
import com.garverel.axialfinance.trading.conditions.MacdPositiveRule;
import com.garverel.axialfinance.trading.conditions.MacdSellSignal;
import com.garverel.axialfinance.trading.conditions.MomCutDownThreshold;
import com.garverel.axialfinance.trading.conditions.MomCutUpThreshold;
import com.garverel.axialfinance.trading.conditions.MorningStarSignal;
import com.garverel.axialfinance.trading.conditions.MovingAvgCrossDown;
import com.garverel.axialfinance.trading.conditions.MovingAverageCrossCondition;
import com.garverel.axialfinance.trading.conditions.MovingAverageCrossSignal;
import com.garverel.axialfinance.trading.conditions.MovingAverageCrossover;
import com.garverel.axialfinance.trading.conditions.NarrowRangeRule;
import com.garverel.axialfinance.trading.conditions.NetRevenueRatioSignal;
import com.garverel.axialfinance.trading.conditions.OpenAboveClose;
import com.garverel.axialfinance.trading.conditions.OpenAboveHigh;
import com.garverel.axialfinance.trading.conditions.OpenAboveLow;
import com.garverel.axialfinance.trading.conditions.OpenAboveOpenRule;
import com.garverel.axialfinance.trading.conditions.OpenBelowClose;
import com.garverel.axialfinance.trading.conditions.OpenBelowHigh;
import com.garverel.axialfinance.trading.conditions.OpenBelowPastOpenSignal;
import com.garverel.axialfinance.trading.conditions.OpenInfLow;
import com.garverel.axialfinance.trading.conditions.PercentChangeRatioInf;
import com.garverel.axialfinance.trading.conditions.PcrwSup;
import com.garverel.axialfinance.trading.conditions.PerAboveThreshold;
import com.garverel.axialfinance.trading.conditions.PerBelow;
import com.garverel.axialfinance.trading.conditions.PiercingLine;
import com.garverel.axialfinance.trading.conditions.PriceBelowMma;
import com.garverel.axialfinance.trading.conditions.PriceInfPrice;
import com.garverel.axialfinance.trading.conditions.PrxAboveMmaRule;
import com.garverel.axialfinance.trading.conditions.PrxBelowThreshold;
import com.garverel.axialfinance.trading.conditions.PrxSup;
import com.garverel.axialfinance.trading.conditions.PrxSupPrx;
import com.garverel.axialfinance.trading.conditions.ProcAxisCross;
import com.garverel.axialfinance.trading.conditions.ProcCutDownAxis;
import com.garverel.axialfinance.trading.conditions.RnetCpprSup;
import com.garverel.axialfinance.trading.conditions.RsiAbove;
import com.garverel.axialfinance.trading.conditions.RsiBelow;
import com.garverel.axialfinance.trading.conditions.RsiBelowRsi;
import com.garverel.axialfinance.trading.conditions.RsiCutDownSignal;
import com.garverel.axialfinance.trading.conditions.RsiCutUpSignal;
import com.garverel.axialfinance.trading.conditions.RsiSup;
import com.garverel.axialfinance.trading.conditions.SarReverse;
import com.garverel.axialfinance.trading.conditions.SarReversal;
import com.garverel.axialfinance.trading.conditions.SarReversal2;
import com.garverel.axialfinance.trading.conditions.SarVariation;
import com.garverel.axialfinance.trading.conditions.StochKSup;
import com.garverel.axialfinance.trading.conditions.StochasticBelowSignal;
import com.garverel.axialfinance.trading.conditions.StochasticCrossCondition;
import com.garverel.axialfinance.trading.conditions.StochasticCrossDown;
import com.garverel.axialfinance.trading.conditions.TbogSell;
import com.garverel.axialfinance.trading.conditions.TbougBuyRule;
import com.garverel.axialfinance.trading.conditions.ThreeBlackCrowsSignal;
import com.garverel.axialfinance.trading.conditions.ThreeWhiteSoldiers;
import com.garverel.axialfinance.trading.conditions.TrendAbove;
import com.garverel.axialfinance.trading.conditions.TrendBelowThreshold;
import com.garverel.axialfinance.trading.conditions.VechafAboveThreshold;
import com.garverel.axialfinance.trading.conditions.VolAboveMmvRule;
import com.garverel.axialfinance.trading.conditions.VolumeAboveThresholdSignal;

/**
 * Bibliothèque de fonctions par défaut.
 */
public class DefaultFunctionLibrary extends SignalFactory {
	
    /**
     * Java runs the parent constructor before registerFunctions, so whatever state SignalFactory
     * sets up already exists when the first addSignal call arrives.
     */
    public DefaultFunctionLibrary() {
        super();
        // The registration pass is private and runs only here, so the set of registered conditions
        // is decided once per instance and cannot be rebuilt later through this class.
        registerFunctions();
    }
    
    /**
     * Registers 129 condition instances unconditionally, then the subscription-gated ones, then
     * EmptySignal, then optionally loads and defines the rest. Blank lines only group the calls
     * visually and have no effect at runtime. Moving a call changes only the point at which
     * addSignal receives that instance relative to the others.
     */
    private void registerFunctions() {
        // Every call constructs a fresh object, so two DefaultFunctionLibrary instances never
        // share a condition instance from this method.
        addSignal(new RsiAbove());
        addSignal(new RsiBelow());
        addSignal(new RsiCutUpSignal());
        addSignal(new RsiCutDownSignal());
        addSignal(new RsiSup());
        addSignal(new RsiBelowRsi());
        
        addSignal(new StochKSup());
        addSignal(new StochasticBelowSignal());
        addSignal(new StochasticCrossCondition());
        addSignal(new StochasticCrossDown());
        
        addSignal(new CciAboveCondition());
        addSignal(new CciBelowRule());
        
        addSignal(new CloCutUpMma());
        addSignal(new CloseCrossDownMma());
        
        addSignal(new NarrowRangeRule());
        
        addSignal(new MovingAverageCrossover());
        addSignal(new MovingAvgCrossDown());
        addSignal(new MovingAverageCrossCondition());
        addSignal(new MovingAverageCrossSignal());

        addSignal(new MomCutUpThreshold());
        addSignal(new MomCutDownThreshold());
        
        addSignal(new OpenAboveOpenRule());
        addSignal(new OpenBelowPastOpenSignal());
        addSignal(new OpenAboveHigh());
        addSignal(new OpenAboveLow());
        addSignal(new OpenBelowHigh());
        addSignal(new OpenInfLow());
        addSignal(new OpenAboveClose());
        addSignal(new OpenBelowClose());
        
        addSignal(new CloAboveCloLag());
        addSignal(new CloseBelowPastCloseSignal());        
        addSignal(new CloSupOpen());
        addSignal(new CloseBelowOpen());
        addSignal(new CloseAboveLow());
        addSignal(new CloBelowLow());
        addSignal(new CloseAboveHighCondition());
        addSignal(new CloBelowHigh());
        addSignal(new CloseVariation());
        addSignal(new CloseBelowMma());
        addSignal(new CloAboveMmaRule());
        
        addSignal(new PrxSup());
        addSignal(new PrxBelowThreshold());
        addSignal(new PriceInfPrice());
        addSignal(new PrxSupPrx());
        addSignal(new PrxAboveMmaRule());
        addSignal(new PriceBelowMma());        
        
        addSignal(new DopEqualsPeriod());
        addSignal(new DopAboveCondition());
        addSignal(new DopBelowPeriod());
        addSignal(new DcpAtLeastSignal());
        addSignal(new TrendAbove());
        addSignal(new TrendBelowThreshold());

        addSignal(new VolAboveMmvRule());        
        addSignal(new VolumeAboveThresholdSignal());
        
        addSignal(new CloseAboveBbHigh());
        addSignal(new CloInfBbb());
        
        addSignal(new MacdPositiveRule());
        addSignal(new MacdNegativeCondition());
        addSignal(new MacdBuySignal());
        addSignal(new MacdSellSignal());
        
        addSignal(new ProcAxisCross());
        addSignal(new ProcCutDownAxis());
        
        addSignal(new AdxThreshold());
        addSignal(new AdxBelowRule());
        
        addSignal(new DxCrossUp());
        addSignal(new DxMinusCrossUp());
        addSignal(new DxCrossCondition());
        addSignal(new DxPlusBelowDxMinus());
        
        addSignal(new PcrwSup());
        addSignal(new PercentChangeRatioInf());
        
        addSignal(new FrAboveThreshold());
        addSignal(new FrBelowThreshold());
        
        // From here through the counter-attack pair, most registrations come as two adjacent calls
        // whose class names differ by Bullish/Bearish. Keep both halves together when adding or
        // removing one of them.
        addSignal(new DojiCondition());
        addSignal(new BullishCandleSignal());
        addSignal(new BearishCandle());
        
        addSignal(new BullishKicker());
        addSignal(new BearishKicker());
        
        addSignal(new BullishEngulfing());
        addSignal(new BearishEngulfing());
        
        addSignal(new BullishEngulfingConfirmation());
        addSignal(new BearishEngulfingConf());
        
        addSignal(new PiercingLine());
        addSignal(new DarkCloudCover());
        
        addSignal(new MorningStarSignal());
        addSignal(new EveningStarRule());
        
        addSignal(new Hammers());
        addSignal(new InvertedHammers());
        addSignal(new HangingMan());
        
        addSignal(new BullishHarami());
        addSignal(new BearishHaramiRule());
        addSignal(new BullishHaramiConfirm());
        addSignal(new BearishHaramiConfirmed());
        
        addSignal(new ThreeBlackCrowsSignal());
        addSignal(new ThreeWhiteSoldiers());
        
        addSignal(new BullishCounterAttackSignal());
        addSignal(new BearishCounterAttack());
        
        // This block of fifteen calls is the longest uninterrupted group in the pass and is
        // registered unconditionally, like everything before the subscription check.
        addSignal(new CapitalTurnoverSup());
        addSignal(new CapitalTurnoverInf());
        addSignal(new PerBelow());
        addSignal(new PerAboveThreshold());
        addSignal(new EbitCaSup());
        addSignal(new NetRevenueRatioSignal());
        addSignal(new BpaCloseAbove());
        addSignal(new CloAcnRatio());
        addSignal(new CloAcnInf());
        addSignal(new RnetCpprSup());
        addSignal(new DtntCprBelow());
        addSignal(new VechafAboveThreshold());
        addSignal(new ChargesRatioSignal());
        addSignal(new BpaGrowthThreshold());
        addSignal(new EvoBpaBelowRule());
        
        addSignal(new CloseCutupResistance());
        addSignal(new CloCutDownSupport());
        addSignal(new CloseLvlrProximity());
        addSignal(new CloseProxSupport());
        addSignal(new CloseCutUpRang());
        addSignal(new CloseCutdownDbds());
        addSignal(new CloseProxRdbd());
        addSignal(new CloseProximityDbds());

        addSignal(new KagiReversal2());
        addSignal(new KagiReverse());
        addSignal(new KagiReversalFall());
        addSignal(new KagiPullback());
        addSignal(new KagiReversalRise());
        addSignal(new KagiReversal());
        
        addSignal(new SarVariation());
        addSignal(new SarReversal2());
        addSignal(new SarReverse());
        addSignal(new SarReversal());
        
        // A new SubscriptionDao is created for every library construction and is used only for the
        // single isValidType call below. The check result is not stored, so the gated conditions
        // are fixed for the lifetime of this instance.
        SubscriptionDao tx = new SubscriptionDao();
        // When the check returns false, these four registrations are skipped entirely and
        // registration continues directly with EmptySignal.
        if(tx.isValidType("JLC")) {
            addSignal(new TbougBuyRule());
            addSignal(new TbogSell());
            
            // This second gated pair depends on the same single check as the first pair. The two
            // pairs are always either both registered or both absent.
            addSignal(new DmiBuyRule());
            addSignal(new DmiSell());
        }
        
        // EmptySignal is registered after every built-in and gated condition and before anything
        // loadSignals brings in.
        addSignal(new EmptySignal());
        // When isPlatform returns true, neither inherited call runs. Otherwise loadSignals always
        // runs before defineAll, and the built-in registrations above are already complete by
        // then.
        if(!PlatformInfo.isPlatform()) {
            loadSignals();
            defineAll();
        }
    }
}
