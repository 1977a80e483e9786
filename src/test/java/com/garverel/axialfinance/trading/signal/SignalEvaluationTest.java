/*
 * Four one-minute bars are loaded into a tick store before each test, and the evaluation context
 * is set on them so that formulas such as CLO(n) read closes by offset from the last bar. The
 * program components are started once from the component manager. The signal factory and the
 * indicator factory come from that manager. personal builds a Signal whose only parameter is the
 * int "n". call binds a value of n in Parametres and wraps the signal in Signal2, which is what
 * evaluate runs, alone or as a child of an AndCondition.
 */
package com.garverel.axialfinance.trading.signal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.TickStore;
import com.garverel.axialfinance.trading.ContexteEvaluation;
import com.garverel.axialfinance.trading.JsScriptEngine;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.condition.AndCondition;
import com.garverel.axialfinance.trading.indicateurs.IndicateurFactory;
import com.garverel.axialfinance.trading.tick.TickLookup;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.Stock;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.ScriptableObject;

/**
 * A personal signal as the signal editor makes it (a formula over the indicator scripts)
 * is evaluated on the bars of the evaluation context, alone and inside a rule's condition tree.
 */
class SignalEvaluationTest {

    @TempDir
    static Path dataFolder;

    /**
     * Set once in startProgramComponents and shared by every test; addSignal registers a signal in
     * it so that getSignal finds it by code.
     */
    private static SignalFactory signals;

    /** Closes from the oldest to the last bar: offset 0 is 13, offset 1 is 11, offset 2 is 12. */
    private static final double[] CLOSES = {10, 12, 11, 13};

    /**
     * The indicator factory is read from the component manager, so the manager must be installed
     * in ContexteBourse before that line.
     */
    @BeforeAll
    static void startProgramComponents() {
        // The separator is appended so that the data path ends like a folder prefix.
        ContexteBourse.setDataPath(dataFolder.toString() + File.separator);
        ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
        ContexteBourse.setIndicateurFactory(
                (IndicateurFactory) ContexteBourse.getComponentManager().getComponent("indicateur.Factory"));
        signals = (SignalFactory) ContexteBourse.getComponentManager().getComponent("signal.Factory");
    }

    /**
     * Runs before each test, so a test that calls ContexteEvaluation.init with its own bars
     * changes only its own run.
     */
    @BeforeEach
    void evaluateOnBars() {
        List<Tick> ticks = new ArrayList<>();
        // Bars start at this instant and step by 60 000 ms, one minute, which matches
        // Periodicite.UNE_MINUTE: the four bars fall at t, t+60 000, t+120 000 and t+180 000.
        long t = 1_600_000_000_000L;
        for (double c : CLOSES) {
            // Open, high, low and close all equal the close, with a volume of 1000, so any price
            // field of a bar reads the same value.
            ticks.add(new Tick(new Date(t), c, c, c, c, 1000));
            t += 60_000;
        }
        TickStore store = new TickStore();
        store.storeTicks(ticks, Periodicite.UNE_MINUTE);
        // After the loop t is 240 000 ms past the first bar, one step after the last one, and it
        // is passed as the date of the evaluation.
        ContexteEvaluation.init(ContexteEvaluation.MODE_GRAPHE, new Stock(), new TickLookup(), store,
                Periodicite.UNE_MINUTE, new Date(t));
    }

    /**
     * The code doubles as the name, and the parameter key "n" is the name the formula uses and the
     * key call fills.
     */
    private static Signal personal(String code, String formula) {
        Parameter n = new Parameter("n", ParamType.INT);
        n.setKey("n");
        n.setNumber(0);
        return new Signal(code, code, new Parameter[] {n}, formula, "", "", 2);
    }

    /**
     * The value is stored under "n", the key personal gives the signal's parameter, so the formula
     * sees it as n.
     */
    private static Signal2 call(Signal3 signal, int n) {
        Parametres p = new Parametres();
        p.setInt("n", n);
        return new Signal2(signal, p);
    }

    @Test
    void personalSignalIsEvaluatedOnTheBarsAndFoundByItsCode() {
        Signal rise = personal("TRISE", "CLO(n) > CLO(n+1)");
        signals.addSignal(rise);
        assertSame(rise, signals.getSignal("TRISE"));

        assertTrue(call(rise, 0).evaluate(), "13 > 11");
        assertFalse(call(rise, 1).evaluate(), "11 > 12 is false");

        // An AndCondition is true only when every child is true: TABOVE gives 13 > 12, true, so
        // the rule holds; TBELOW gives 13 < 10, false, and makes the whole rule false.
        AndCondition rule = new AndCondition();
        rule.addChild(call(rise, 0));
        rule.addChild(call(personal("TABOVE", "CLO(n) > 12"), 0));
        assertTrue(rule.evaluate());
        rule.addChild(call(personal("TBELOW", "CLO(n) < 10"), 0));
        assertFalse(rule.evaluate());
    }

    @Test
    void everyPredefinedSignalIsDefinedInTheScripts() {
        // Only the two predefined kinds are checked. Each code must resolve, in the script
        // engine's global scope, to a Rhino Function so that a personal formula can call it.
        for (Signal3 s : signals.getSignals()) {
            if (s.getKind() != Signal3.KIND_PREDEFINED_A && s.getKind() != Signal3.KIND_PREDEFINED_B)
                continue;
            Object f = ScriptableObject.getProperty(JsScriptEngine.getInstance().getScope(), s.getCode());
            assertTrue(f instanceof Function, s.getCode() + " must be callable from a formula");
        }
    }

    @Test
    void formulaOfSeveralLinesReturnsItsLastLine() {
        // toFunctionSource puts the lines into a function named by the code, with n as its
        // parameter, and prefixes return to the last line; with n = 0, d = 13 - 11 = 2, so d == 2
        // is true.
        Signal s = personal("TLINES", "var d = CLO(n) - CLO(n+1);\nd == 2");
        assertEquals("function TLINES(n) {\n    var d = CLO(n) - CLO(n+1);\n    return d == 2;}\n", s.toFunctionSource());
        assertTrue(call(s, 0).evaluate());
    }

    @Test
    void predefinedSignalGetsItsPriceParametersByKey() {
        // A single bar with open 10, high 14, low 9 and close 12 replaces the four bars for this
        // test only, with the context date one minute after it.
        TickStore store = new TickStore();
        store.storeTicks(List.of(new Tick(new Date(1_600_000_000_000L), 10, 14, 9, 12, 1000)), Periodicite.UNE_MINUTE);
        ContexteEvaluation.init(ContexteEvaluation.MODE_GRAPHE, new Stock(), new TickLookup(), store,
                Periodicite.UNE_MINUTE, new Date(1_600_000_060_000L));
        // PRXSupPRX(n, Prix1, p, Prix2): the high (1) of the bar against its low (2)
        assertTrue(call(personal("TKEYS", "PRXSupPRX(n, 1, n, 2)"), 0).evaluate(), "14 > 9");
    }

    @Test
    void aFailingFormulaNeverFiresTheCondition() {
        // NOSUCH is defined nowhere, and evaluate is expected to return false rather than let an
        // error reach the caller.
        assertFalse(call(personal("TBAD", "NOSUCH(n) > 0"), 0).evaluate());
    }
}
