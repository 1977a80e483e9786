/*
 * Before each test, points the preferences at an empty temporary data folder. The tests then
 * change the look and feel through LookAndFeels and read back both the look UIManager has
 * installed and the class name stored under LOOK_AND_FEEL_KEY. The second test shows a one-time
 * reset: the first initLookAndFeel replaces a stored choice with the default, and the same choice
 * stored again is kept afterwards.
 */
package com.garverel.axialfinance.commons.display;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.commun.ui.lookandfeel.flat.AxialFinanceFlatLightLookAndFeel;

import java.io.File;
import java.nio.file.Path;

import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.apache.commons.configuration.Configuration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The look and feel chosen in the preferences menu is applied and kept in the
 * preferences; a stored choice that can't be loaded falls back to the default at the next start.
 */
class LookAndFeelsTest {

    @TempDir
    Path dataFolder;

    /**
     * A fresh component manager, data folder and reloaded preferences keep either test from seeing
     * the other's stored look.
     */
    @BeforeEach
    void freshPreferences() {
        ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
        ContexteBourse.setDataPath(dataFolder.toString() + File.separator);
        PreferencesStore.getInstance().reload();
    }

    @Test
    void theChosenLookIsAppliedAndStoredAndAnUnknownOneFallsBackToTheDefault() {
        Configuration prefs = PreferencesStore.getInstance().getDataConfiguration();

        // Setting a look both installs it and writes its class name to the preferences.
        LookAndFeels.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        assertEquals(UIManager.getCrossPlatformLookAndFeelClassName(), UIManager.getLookAndFeel().getClass().getName());
        assertEquals(UIManager.getCrossPlatformLookAndFeelClassName(), prefs.getString(LookAndFeels.LOOK_AND_FEEL_KEY));

        // Setting lookandfeel.reset to false skips the one-time reset seen in the next test, so
        // initLookAndFeel tries the stored class, which does not exist.
        prefs.setProperty("lookandfeel.reset", "false");
        prefs.setProperty(LookAndFeels.LOOK_AND_FEEL_KEY, "com.example.MissingLookAndFeel");
        LookAndFeels.initLookAndFeel();

        // The failed load falls back to the flat light look and overwrites the stored class name
        // with it.
        assertEquals(AxialFinanceFlatLightLookAndFeel.class, UIManager.getLookAndFeel().getClass());
        assertEquals(AxialFinanceFlatLightLookAndFeel.class.getName(), prefs.getString(LookAndFeels.LOOK_AND_FEEL_KEY));
    }

    @Test
    void theStoredChoiceIsResetOnceThenKeptAtEachStart() {
        Configuration prefs = PreferencesStore.getInstance().getDataConfiguration();
        String metal = MetalLookAndFeel.class.getName();
        prefs.setProperty(LookAndFeels.LOOK_AND_FEEL_KEY, metal);

        // On fresh preferences with no reset flag set, the first start replaces the stored Metal
        // choice with the default.
        LookAndFeels.initLookAndFeel();
        assertEquals(AxialFinanceFlatLightLookAndFeel.class, UIManager.getLookAndFeel().getClass());

        // Once the reset has happened, Metal stored again is applied on the next start and stays
        // stored.
        prefs.setProperty(LookAndFeels.LOOK_AND_FEEL_KEY, metal);
        LookAndFeels.initLookAndFeel();
        assertEquals(MetalLookAndFeel.class, UIManager.getLookAndFeel().getClass());
        assertEquals(metal, prefs.getString(LookAndFeels.LOOK_AND_FEEL_KEY));
    }
}
