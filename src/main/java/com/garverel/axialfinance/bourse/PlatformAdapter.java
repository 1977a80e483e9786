/*
 * Main frame subclass whose session restore just runs the inherited restoreSession.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.bourse.logo.SplashWindow;

public class PlatformAdapter extends MainFrame {

    @Override
    public void restoreSession(SplashWindow splash) {
        super.restoreSession(splash);
    }

}
