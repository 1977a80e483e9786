package com.garverel.axialfinance.help;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/**
 * The indicator manual (ManualFrame) lists the indicators that the online documentation, on this
 * machine here, names in its index; a system property of the same name overrides aide.properties.
 */
class HelpManagerTest {

    @Test
    void remoteManualHasThePagesOfTheIndicatorsInItsIndex() throws Exception {
        // Port 0 lets the system pick a free port, which is then read back from the server
        // address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/doc/indicators/indicators.txt", exchange -> {
            // One name ends in CRLF and the other in LF. Both must be read as plain names.
            byte[] body = "RSI\r\nMACD\n".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String indicators = "http://127.0.0.1:" + server.getAddress().getPort() + "/doc/indicators";
        // read at lookup time, once HelpManager has set its paths up
        Class.forName(HelpManager.class.getName());
        System.setProperty("indicators.path", indicators);
        try {
            assertTrue(HelpManager.hasIndicatorPage("RSI"));
            assertTrue(HelpManager.hasIndicatorPage("MACD"));
            assertFalse(HelpManager.hasIndicatorPage("STOCH"));
            // A page address is the base path followed by "/page", the name and ".html".
            assertEquals(indicators + "/pageRSI.html", HelpManager.getIndicatorPage("RSI"));
            // An indicator missing from the index gets no address at all, not a guessed one.
            assertNull(HelpManager.getIndicatorPage("STOCH"));
        } finally {
            // The property is cleared so later tests fall back to aide.properties.
            System.clearProperty("indicators.path");
            server.stop(0);
        }
    }
}
