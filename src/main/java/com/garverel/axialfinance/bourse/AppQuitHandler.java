/*
 * Answers a desktop quit request by logging it and calling shutdown on the main frame passed to
 * the constructor; the response object is left untouched.
 */
package com.garverel.axialfinance.bourse;

import java.util.logging.Logger;

import org.madlonkay.desktopsupport.QuitHandler;
import org.madlonkay.desktopsupport.QuitResponse;

public class AppQuitHandler implements QuitHandler {

	private Logger log = Logger.getLogger(getClass().getName());
	private MainFrame platform;

	public AppQuitHandler(MainFrame platform) {
		this.platform = platform;
	}

	@Override
	public void handleQuitRequestWith(Object e, final QuitResponse response) {
		log.info("Fermeture par ApplicationListener");
		platform.shutdown();
	}
}
