/*
 * Tests script indicators on a small fixed series of one-minute bars. Setup uses a JUnit temporary
 * data folder and installs the chart registry, then the trading factory, both taken from
 * conf.properties. Before each test evaluateOnBars resets the shared evaluation context to four
 * bars closing at 10, 12, 11, 13. script() builds a test indicator with a single int parameter n,
 * and evaluate() runs an indicator at index 0 with n set, so n picks the bar offset back from the
 * last. Some tests replace the evaluation context with their own bars or machine time zone.
 */
package com.garverel.axialfinance.trading.indicateurs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.commons.TickStore;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.indicators.GraphRegistry;
import com.garverel.axialfinance.graphiques.indicators.IndicatorLabels;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.tick.TickLookup;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.MarketSchedule;
import com.garverel.stocksmanager.model.Stock;

import java.io.File;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mozilla.javascript.ScriptableObject;

/**
 * User script indicators as the indicator editor makes them: the factory named by the conf key
 * indicateur.Factory defines the built-in indicators and the helper scripts in the script engine,
 * and a script indicator is evaluated on the bars of the evaluation context.
 */
class ScriptIndicatorsTest {

    @TempDir
    static Path dataFolder;

    /**
     * The component manager's factory, shared by all tests, so indicators created in one test stay
     * visible in the others.
     */
    private static IndicateurFactory factory;

    /** Closes from the oldest to the last bar: offset 0 is 13, offset 1 is 11, offset 2 is 12. */
    private static final double[] CLOSES = {10, 12, 11, 13};

    @BeforeAll
    static void startProgramComponents() {
        ContexteBourse.setDataPath(dataFolder.toString() + File.separator);
        ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
        // As Start does: the chart indicators' registry, then the trading indicators' factory.
        ContexteBourse.setIndicateurViewFactory(
                (GraphRegistry) ContexteBourse.getComponentManager().getComponent("indicateur.ViewFactory"));
        factory = (IndicateurFactory) ContexteBourse.getComponentManager().getComponent("indicateur.Factory");
        ContexteBourse.setIndicateurFactory(factory);
    }

    @BeforeEach
    void evaluateOnBars() {
        List<Tick> ticks = new ArrayList<>();
        // Fixed start, bars one minute apart, each with open, high, low and close equal to its
        // close and a volume of 1000.
        long t = 1_600_000_000_000L;
        for (double c : CLOSES) {
            ticks.add(new Tick(new Date(t), c, c, c, c, 1000));
            t += 60_000;
        }
        TickStore store = new TickStore();
        store.storeTicks(ticks, Periodicite.UNE_MINUTE);
        // t was advanced after the last bar, so the evaluation ends one minute after it: start
        // plus 240000 ms for four bars.
        ContexteEvaluation.init(ContexteEvaluation.MODE_GRAPHE, new Stock(), new TickLookup(), store,
                Periodicite.UNE_MINUTE, new Date(t));
    }

    private static ScriptIndicateur script(String code, String expression) {
        Parameter n = new Parameter("n", ParamType.INT);
        n.setKey("n");
        // Default 0; evaluate() sets the value used.
        n.setNumber(0);
        return new ScriptIndicateur(code, code, new Parameter[] {n}, expression, "", "", Indicateur.TEN,
                new GraphIndicatorFormat());
    }

    private static double evaluate(Indicateur indicator, int n) {
        Parametres values = new Parametres();
        values.setInt("n", n);
        // Index 0 in every call; only n moves the bar looked at.
        return indicator.evaluate(0, values);
    }

    @Test
    void userIndicatorIsCreatedUsedByCodeAndLoadedBackAtTheNextStart() throws Exception {
        // Registering it as CREATED makes the factory resolve TDIFF by its code.
        factory.addIndicateur(script("TDIFF", "CLO(n) - CLO(n+1)"), IndicateurListener.IndicateurChange.CREATED, this);

        // At n 0, 13 - 11 = 2; TUSE below calls TDIFF(1) = 11 - 12 = -1, and -1 * 2 + 1 = -1.
        assertEquals(2.0, evaluate(factory.getIndicateur("TDIFF"), 0), 1e-12);
        // Once created, other scripts call it by its code.
        assertEquals(-1.0, evaluate(script("TUSE", "TDIFF(n + 1) * 2 + 1"), 0), 1e-12);

        // A new factory instance finds TDIFF with its expression and type, so the creation
        // outlived the first factory's memory.
        IndicateurFactory restarted = new IndicateurFactoryExpert();
        Indicateur loaded = restarted.getIndicateur("TDIFF");
        assertNotNull(loaded);
        assertEquals("CLO(n) - CLO(n+1)", loaded.getExpression());
        assertEquals(Indicateur.TEN, loaded.getType());
    }

    @Test
    void scriptsResolveNamesInTheScopeOfTheEvaluation() {
        // coef goes into the evaluation context's scope, and the script reads it there: 13 * 3 =
        // 39.
        ScriptableObject.putProperty(ContexteEvaluation.getInstance().getScope(), "coef", 3);
        assertEquals(39.0, evaluate(script("TCOEF", "CLO(n) * coef"), 0), 1e-12);
    }

    @Test
    void helperFunctionsOfTheDefaultScriptsAreAvailable() {
        // Mean of the last three closes 13, 11 and 12 is 12.
        assertEquals(12.0, evaluate(script("TMOVA", "MOVA(CLO, n, 0, 0, 0, 3)"), 0), 1e-12);
        // Weights 3, 2, 1 from the last bar back.
        assertEquals((3 * 13 + 2 * 11 + 12) / 6.0, evaluate(script("TMOVP", "MOVP(CLO, n, 0, 0, 0, 3)"), 0), 1e-12);
        // At n 0, CLO(2) is 12: 12 - 13 = -1 and 12 - 11 = 1, so the larger is 1.
        assertEquals(1.0, evaluate(script("TMIN", "MAX(CLO(n+2) - CLO(n), CLO(n+2) - CLO(n+1))"), 0), 1e-12);
        // The closes go from 11 to 13 across the constant 12, and the test expects the crossing to
        // be true.
        assertEquals(1.0, evaluate(script("TCUT", "CUTUP(CLO, n, 0, 0, 0, CONST, 12, 0, 0, 0) ? 1 : 0"), 0), 1e-12);
    }

    @Test
    void rsiIsTakenAtBarNWhateverTheIndex() {
        // With n 1 the bar is fixed, so indices 0 and 1 must give the same value.
        Parametres atBar1 = new Parametres();
        atBar1.setInt("n", 1);
        atBar1.setInt("Periode", 1);
        // Period 1: 0 after the fall from 12 to 11 at bar 1, 100 after the rise to 13 at bar 0.
        assertEquals(0.0, factory.getIndicateur("RSI").evaluate(0, atBar1), 1e-12);
        assertEquals(0.0, factory.getIndicateur("RSI").evaluate(1, atBar1), 1e-12);
    }

    @Test
    void closeResidualIsTakenAtBarNWhateverTheIndex() {
        Parametres atBar1 = new Parametres();
        atBar1.setInt("n", 1);
        // Period 3 covers bars 3, 2 and 1 back from the last.
        atBar1.setInt("Periode", 3);
        // Closes 10, 12, 11 up to bar 1: the regression line ends at 11.5, the close is 11.
        assertEquals(-0.5, factory.getIndicateur("ORL").evaluate(0, atBar1), 1e-12);
    }

    @Test
    void scriptErrorsComeOutAsUndefinedValues() {
        // An unknown function name comes out of evaluate as an ArithmeticException.
        assertThrows(ArithmeticException.class, () -> evaluate(script("TBAD", "NOSUCH(n)"), 0));
    }

    @Test
    void signatureIsTheCallFormOfTheIndicator() {
        Parameter n = new Parameter("n", ParamType.INT);
        n.setKey("n");
        Parameter period = new Parameter("Periode", ParamType.INT);
        period.setKey("Periode");
        ScriptIndicateur indicator = new ScriptIndicateur("TSIG", "sig", new Parameter[] {n, period}, "CLO(n)", "", "",
                Indicateur.TEN, new GraphIndicatorFormat());
        // The signature is the code followed by the parameter keys in order.
        assertEquals("TSIG(n, Periode)", indicator.getSignature());
        // Built-in indicators are formatted the same way.
        assertEquals("RSI(n, Periode)", IndicatorLabels.formatIndicatorSignature(factory.getIndicateur("RSI")));
    }

    @Test
    void volatilityIndexIsAHundredWhenTheDeviationOnlyRose() {
        // Closes 10, 10, 11, 13: the deviations over 2 bars rise from 0 to 0.5, then to 1.
        List<Tick> ticks = new ArrayList<>();
        long t = 1_600_000_000_000L;
        for (double c : new double[] {10, 10, 11, 13}) {
            // Single-price ticks, one minute apart, ending with close 13 at offset 0.
            ticks.add(new Tick(new Date(t), c, 1000));
            t += 60_000;
        }
        TickStore store = new TickStore();
        store.storeTicks(ticks, Periodicite.UNE_MINUTE);
        ContexteEvaluation.init(ContexteEvaluation.MODE_GRAPHE, new Stock(), new TickLookup(), store,
                Periodicite.UNE_MINUTE, new Date(t));
        Parametres values = new Parametres();
        values.setInt("n", 0);
        values.setInt("Periode", 2);
        assertEquals(100.0, factory.getIndicateur("RVI").evaluate(0, values), 1e-12);
    }

    @Test
    void weeklyBarStartsOnTheMondayOfTheExchangeWhateverTheMachineZone() {
        TimeZone zone = TimeZone.getDefault();
        // The machine zone is forced to UTC so Tokyo midnights fall on the previous UTC day, and
        // it is restored in finally for the tests that follow.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            // Daily bars at midnight in Tokyo, from Friday 2 to Monday 12 October 2026, each priced at
            // its day of the month; in UTC they fall on the day before.
            List<Tick> days = new ArrayList<>();
            for (int day : new int[] {2, 5, 6, 7, 8, 9, 12}) {
                days.add(new Tick(Date.from(LocalDate.of(2026, 10, day).atStartOfDay(ZoneId.of("Asia/Tokyo")).toInstant()), day, 1));
            }
            TickStore store = new TickStore();
            store.storeTicks(days, Periodicite.UNE_MINUTE);
            Stock stock = new Stock();
            // A Tokyo schedule over the whole day, minutes 0 to 1440.
            stock.setMarketSchedule(new MarketSchedule(TimeZone.getTimeZone("Asia/Tokyo"), 0, 24 * 60));
            ContexteEvaluation.init(ContexteEvaluation.MODE_GRAPHE, stock, new TickLookup(), store, Periodicite.UNE_MINUTE,
                    new Date());
            // The open of the week of Wednesday 7 (offset 3) is Monday 5's.
            Parametres wednesday = new Parametres();
            wednesday.setInt("n", 3);
            // Prix selects the open among the price fields.
            wednesday.setInt("Prix", PriceField.OPEN.getIndex());
            // Offsets back from Monday 12: 9 is 1, 8 is 2, 7 is 3; the week counted in Tokyo
            // starts Monday 5, whose bar is Sunday 4 in UTC.
            assertEquals(5.0, factory.getIndicateur("TKWE").evaluate(0, wednesday), 1e-12);
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
