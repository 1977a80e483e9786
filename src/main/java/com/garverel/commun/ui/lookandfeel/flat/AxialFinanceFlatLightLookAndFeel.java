package com.garverel.commun.ui.lookandfeel.flat;

import com.formdev.flatlaf.FlatLightLaf;

/**
 * The default look and feel of the desktop editions: FlatLaf's light theme under the name shown
 * in the look-and-feel menu.
 */
public class AxialFinanceFlatLightLookAndFeel extends FlatLightLaf {

    public static final String NAME = "Flat Light";

    @Override
    public String getName() {
        return NAME;
    }
}
