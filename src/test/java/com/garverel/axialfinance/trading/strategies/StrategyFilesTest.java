/*
 * Checks that a strategy written by StrategyRepository reads back the same, and that
 * StrategyOrderPanel gives a default order to a rule with no order parameters. BeforeAll installs
 * the same ContexteBourse components as the other strategy tests. The round trip sets the mode and
 * cash limit, a signal call on rule 0 and an active stop on rule 2, calls writeXml, then calls
 * readFile under a new code and compares each value.
 */
package com.garverel.axialfinance.trading.strategies;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.IndicateurFactory;
import com.garverel.axialfinance.trading.signal.Signal;
import com.garverel.axialfinance.trading.signal.Signal2;
import com.garverel.axialfinance.trading.signal.SignalFactory;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.strategies.exits.TimeExit;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.order.OrderType2;
import com.garverel.broker.order.Stop;

import java.io.File;
import java.nio.file.Path;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A strategy as the strategy editor saves it (and as it is exported and imported)
 * is read back with its sizing, its rules' signals and its exits.
 */
class StrategyFilesTest {

    /**
     * Static so that BeforeAll can use it; the strategy file is written here.
     */
    @TempDir
    static Path dataFolder;

    @BeforeAll
    static void startProgramComponents() {
        ContexteBourse.setDataPath(dataFolder.toString() + File.separator);
        ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
        ContexteBourse.setIndicateurFactory(
                (IndicateurFactory) ContexteBourse.getComponentManager().getComponent("indicateur.Factory"));
        ContexteBourse.setSignalFactory((SignalFactory) ContexteBourse.getComponentManager().getComponent("signal.Factory"));
        // The strategy factory is stored under a string key, as in the backtest tests.
        ContexteBourse.put("StrategyFactory", ContexteBourse.getComponentManager().getComponent("strategy.factory"));
    }

    @Test
    void savedStrategyIsReadBack() throws Exception {
        Parameter n = new Parameter("n", ParamType.INT);
        n.setKey("n");
        // The signal definition is added to the shared factory before the rule that calls it.
        Signal rise = new Signal("TFRISE", "rise", new Parameter[] {n}, "CLO(n) > CLO(n+1)", "", "", 2);
        ContexteBourse.getSignalFactory().addSignal(rise);

        StrategyRepository repository = new StrategyRepository();
        Strategy strategy = repository.newStrategy();
        strategy.setLibelle("Cross & hold");
        strategy.getModalites().setMode(2);
        strategy.getModalites().setCashLimit(5000);
        Parametres values = new Parametres();
        values.setInt("n", 3);
        // Rule 0 gets one call of the signal with n = 3.
        strategy.getRegle(0).getRoot().addChild(new Signal2(rise, values));
        // Index 1 of rule 2's stops is read back as a TimeExit; its priority, 12, is the number of
        // periods of the time exit.
        Stop exit = strategy.getRegle(2).getParams().getStops().get(1);
        exit.setActive(true);
        exit.setPriority(12);

        File file = dataFolder.resolve("s.xml").toFile();
        // Written to s.xml in the shared folder, then read from the same file.
        repository.writeXml(strategy, file);
        // readFile gives the strategy the code S1, checked first below, and is passed an empty
        // map.
        Strategy back = repository.readFile("S1", file, new HashMap<>());

        assertEquals("S1", back.getCode());
        assertEquals("Cross & hold", back.getLibelle());
        assertEquals(2, back.getModalites().getMode());
        assertEquals(5000, back.getModalites().getCashLimit());
        // The first child of rule 0's root must be the saved call, with its code and n = 3.
        Signal2 call = (Signal2) back.getRegle(0).getRoot().getChildren().iterator().next();
        assertEquals("TFRISE", call.getCode());
        assertEquals(3, call.getParametres().getInt("n"));
        Stop exitBack = back.getRegle(2).getParams().getStops().get(1);
        assertTrue(exitBack instanceof TimeExit);
        assertEquals(12, exitBack.getPriority(), "the number of periods of the time exit is kept");
    }

    @Test
    void ruleWithoutOrderGetsADefaultOrderInTheOrderPanel() {
        Strategy2 rule = new Strategy2(Strategy2.KIND_ONE);
        // The rule's parameters are cleared, so binding must supply an order.
        rule.setParams(null);
        new StrategyOrderPanel(null).bindRule(rule);

        // A KIND_ONE rule must end up with OPEN_SHORT as a market order.
        assertEquals(OrderAction.OPEN_SHORT, rule.getParams().getAction());
        assertEquals(OrderType2.MKT, rule.getParams().getOrderType());
    }
}
