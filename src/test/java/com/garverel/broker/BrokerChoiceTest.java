/*
 * The paper-trading broker is installed through the BrokerRepository singleton once the data path
 * and the component manager are set. The test checks the repository's broker and controller after
 * the change. It then checks that the portfolio window is registered in ContexteBourse under
 * "TradingPortfolio". A second changeBroker must leave that same window object in place.
 */
package com.garverel.broker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.brokers.simulator.SimulatorBroker;
import com.garverel.axialfinance.trading.brokers.simulator.SimulatorBrokerController;
import com.garverel.broker.portfolio.PortfolioFrame;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Choosing the paper-trading broker installs its controller and builds the
 * trading portfolio window once.
 */
class BrokerChoiceTest {

    @TempDir
    static Path dataFolder;

    @BeforeAll
    static void startProgramComponents() {
        ContexteBourse.setDataPath(dataFolder.toString() + File.separator);
        ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
    }

    @Test
    void theSimulatorIsInstalledWithItsPortfolioWindow() {
        BrokerRepository repository = BrokerRepository.getInstance();
        // The repository is a singleton, so this change is seen by all later calls in the same
        // JVM.
        repository.changeBroker(new SimulatorBroker());

        assertEquals(0, repository.getBroker().getBrokerNumber());
        assertTrue(repository.getController() instanceof SimulatorBrokerController);
        // Installing the broker must not open a connection on its own.
        assertFalse(repository.getController().isConnected(), "nothing connects before the user or the start asks");
        Object window = ContexteBourse.get("TradingPortfolio");
        assertTrue(window instanceof PortfolioFrame);

        repository.changeBroker(new SimulatorBroker());
        // The second install of a new SimulatorBroker must find the registered window and keep it,
        // not build another.
        assertEquals(window, ContexteBourse.get("TradingPortfolio"), "the window is built once");
    }
}
