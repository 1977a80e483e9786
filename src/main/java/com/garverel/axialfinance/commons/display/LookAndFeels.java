/*
 * Chooses, registers and applies the Swing look and feel at startup, and stores the chosen class
 * name in the shared data configuration. initLookAndFeel first runs one-time resets of the stored
 * choice, which depend on the platform mode. It then checks the stored name against the names
 * allowed in that mode and against the classpath, falling back to getDefaultLookAndFeelClass.
 * Finally it registers the extra look and feels and applies the result through setLookAndFeel.
 * setLookAndFeel makes the switch on the event dispatch thread and writes back the look and feel
 * that is actually active.
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.commun.ui.lookandfeel.AxialFinanceTheme;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.MenuBarUI;
import javax.swing.plaf.MenuItemUI;
import javax.swing.plaf.metal.MetalLookAndFeel;

import org.apache.commons.configuration.Configuration;

public class LookAndFeels {
	public static final String LOOK_AND_FEEL_KEY = "lookandfeel";
	private static Logger logger = Logger.getLogger(LookAndFeels.class.getName());

	private static LookAndFeel currentLookAndFeel;

	public static LookAndFeel getSystemLookAndFeel() {
		// The instance is cached after the first success. If creating it fails, the field stays
		// null, null is returned, and the next call tries again.
		if (currentLookAndFeel == null) {
			try {
				currentLookAndFeel = (LookAndFeel) Class.forName(UIManager.getSystemLookAndFeelClassName()).getDeclaredConstructor().newInstance();
			} catch (Exception e) {
				logger.log(Level.WARNING, "Impossible d'instancier le look and feel système", e);
			}
		}
		return currentLookAndFeel;
	}

	public static void applySystemUI(final JComponent component) {
		try {
			// The UI class name is looked up in the system look and feel's defaults under the
			// component's UI class ID. Only menu bars and menu items receive the new UI. Any
			// failure is logged rather than thrown, including a null system look and feel.
			final ComponentUI ui = (ComponentUI) Class.forName((String) getSystemLookAndFeel().getDefaults().get(component.getUIClassID())).getDeclaredConstructor().newInstance();
			if(component instanceof JMenuBar)
				((JMenuBar)component).setUI((MenuBarUI) ui);
			else if(component instanceof JMenuItem)
				((JMenuItem)component).setUI((MenuItemUI) ui);
		} catch (Exception e) {
			logger.log(Level.WARNING, "Impossible d'appliquer le look and feel système au menu", e);
		}
	}

    public static void installLookAndFeels() {
		if (PlatformInfo.isPlatform()) {
			UIManager.installLookAndFeel("Northwind", "com.garverel.platform.laf.FortuneoLookAndFeel");
			UIManager.installLookAndFeel("Northwind Flat Light", "com.garverel.platform.laf.FortuneoFlatLightLookAndFeel");
			UIManager.installLookAndFeel("Northwind Flat Dark", "com.garverel.platform.laf.FortuneoFlatDarkLookAndFeel");
		}
		else {
			UIManager.installLookAndFeel("Flat Light", "com.garverel.commun.ui.lookandfeel.flat.AxialFinanceFlatLightLookAndFeel");
		}

	}

	public static void initLookAndFeel() {
		Configuration cfg = PreferencesStore.getInstance().getDataConfiguration();

		// Each reset flag reads as true when absent and is stored as "false" once handled, so each
		// reset runs at most once for a given configuration.
		if (!PlatformInfo.isPlatform() && !PlatformInfo.isCommodities() && cfg.getBoolean("lookandfeel.reset", true)) {
			logger.info("Réinitialisation du look and feel");
			cfg.clearProperty(LOOK_AND_FEEL_KEY);
			cfg.setProperty("lookandfeel.reset", "false");
		}
		if (PlatformInfo.isPlatform() && cfg.getBoolean("lookandfeel.reset.livetrader", true)) {
			String currentLAF = cfg.getString(LOOK_AND_FEEL_KEY);
			// When no name is stored, this flag is left as it is, so the check runs again on the
			// next start.
			if (currentLAF != null) {
				logger.info("Réinitialisation du look and feel");
				// A stored name containing this marker is replaced with the platform flat light
				// class instead of being cleared.
				if (currentLAF.contains("Substance")) {
					cfg.setProperty(LOOK_AND_FEEL_KEY, "com.garverel.platform.laf.FortuneoFlatLightLookAndFeel");
				} else {
					cfg.clearProperty(LOOK_AND_FEEL_KEY);
				}
				cfg.setProperty("lookandfeel.reset.livetrader", "false");
			}
		}
		if (PlatformInfo.isCommodities() && cfg.getBoolean("lookandfeel.reset.commodities", true)) {
			logger.info("Réinitialisation du look and feel");
			cfg.clearProperty(LOOK_AND_FEEL_KEY);
			cfg.setProperty("lookandfeel.reset.commodities", "false");
		}

		// A name rejected by isValidLookAndFeel falls back to the default. So does a name whose
		// class cannot be loaded.
		String laf = cfg.getString(LOOK_AND_FEEL_KEY, getDefaultLookAndFeelClass());
		if (!isValidLookAndFeel(laf)) {
			laf = getDefaultLookAndFeelClass();
		}
		try {
			Class.forName(laf);
		}
		catch (ClassNotFoundException xe) {
			laf = getDefaultLookAndFeelClass();
		}
		installLookAndFeels();
		setLookAndFeel(laf);
	}

	public static void setLookAndFeel(String laf) {
		try {
			// The Metal theme is set before the switch, so it is already in place when the new
			// look and feel reads its defaults.
			MetalLookAndFeel.setCurrentTheme(new AxialFinanceTheme());
			if(SwingUtilities.isEventDispatchThread()) {
				UIManager.setLookAndFeel(laf);
			} else {
				// Off the event dispatch thread, the caller blocks until the switch finishes
				// there. Errors inside the task are logged within it, while interruption or an
				// invocation failure reaches the outer catch.
				SwingUtilities.invokeAndWait(() -> {
					try {
						UIManager.setLookAndFeel(laf);
					} catch (Exception ex) {
						logger.log(Level.WARNING, "Erreur à l'initialisation du Look & Feel", ex);
					}
				});
			}
			logger.info("Initialisation du Look & Feel: " + UIManager.getLookAndFeel().getName());
		}
		catch (Exception e) {
			logger.log(Level.WARNING, "Erreur à l'initialisation du Look & Feel", e);
		}
		// This runs even after a failure and stores the class that is actually in use, so the
		// saved preference always matches the active look and feel.
		PreferencesStore.getInstance().getDataConfiguration().setProperty(LOOK_AND_FEEL_KEY, UIManager.getLookAndFeel().getClass().getName());
	}

	public static String getDefaultLookAndFeelClass() {
		if (PlatformInfo.isPlatform()) {
			return "com.garverel.platform.laf.FortuneoFlatDarkLookAndFeel";
		}
		else {
			return "com.garverel.commun.ui.lookandfeel.flat.AxialFinanceFlatLightLookAndFeel";
		}
	}

	private static boolean isValidLookAndFeel(String laf) {
		if (laf == null)
			return false;
		if (PlatformInfo.isPlatform()) {
			// On the platform, only names containing one of these two substrings are accepted.
			// Elsewhere any non-null name passes, and the classpath check in initLookAndFeel does
			// the rest.
			return laf.contains("FortuneoLookAndFeel") || laf.contains("FortuneoFlat");
		}
		return true;
	}

}
