/*
 * Reports which edition is running and builds its product name, version label and window titles.
 * Each edition test compares one literal, ignoring case, with the version string from the
 * configuration of ContexteBourse's component manager. At most one test is true at a time, and all
 * are false if that string is missing. Titles also draw on system properties and on two separate
 * demo checks: isDemo, from a system property or whether a class loads, and isDemoAccount, from
 * the stored license.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.commons.Restaure;
import com.garverel.commun.i18n.Messages;

import org.apache.commons.configuration.SystemConfiguration;
import org.apache.commons.lang.StringUtils;

/**
 * Methodes ci-dessous utilisees pour "demander" a l'application de se
 * comporter differemment selon la data-version. Cette classe contient d'autres
 * methodes d'instanciation de la plate-forme (titre, version).
 */
public class PlatformInfo {

    /**
     * These names are public and not final. isExpert, isPremier and isMaestro compare the version
     * against them, so reassigning one changes those tests as well.
     */
    public static String expertName = "Expert";
    public static String premierName = "Premier";
    public static String dayByDayName = "Day By Day";
    public static String liveTraderName = "Live Trader";
    public static String maestroName = "Maestro";
    public static String globalTraderName = "Global Trader";
    public static String commoditiesName = "Commodities";

    public static String getProductName() {
        // The first true test wins; with none, for example when the version string is missing, the
        // result is Unknown.
        if (isExpert()) {
            return expertName;
        } else if (isPremier()) {
            return premierName;
        } else if (isDayByDay()) {
            return dayByDayName;
        } else if (isPlatform()) {
            return liveTraderName;
        } else if (isMaestro()) {
            return maestroName;
        } else if (isGlobal()) {
            return globalTraderName;
        } else if (isCommodities()) {
            return commoditiesName;
        }
        return "Unknown";
    }

    public static String getVersionNumber() {
        String versionLabel = "";
        if (isPremier()) {
            versionLabel = "7.2";
        } else if (isExpert()) {
            versionLabel = "7.2";
        } else if (isDayByDay()) {
            versionLabel = "7.2";
        } else if (isPlatform()) {
            versionLabel = "1.1.0.0";

        } else if (isMaestro()) {
            versionLabel = "7.2";

        } else if (isGlobal()) {
            versionLabel = "7.2";

        } else if (isCommodities()) {
            versionLabel = "7.2";
        }

        // This check is independent of the edition branch. A demo license on Premier gives 7.2
        // followed by the demonstration suffix; with no matching edition, only the suffix is
        // appended to an empty string.
        if (isDemoAccount()) {
            versionLabel = versionLabel + " (Démonstration)";
        }

        return versionLabel;
    }

    public static String getWindowTitle() {
        if (isPlatform()) {
            // Only the exact, case-sensitive value test adds the Recette suffix.
            boolean isRecette = "test".equals(System.getProperty("jnlp.fortuneo.env"));
            return "Live Trader" + (isRecette ? " (Recette)" : "");
        } else if (isCommodities()) {
            StringBuilder sb = new StringBuilder();
            sb.append("Axial Finance ");
            sb.append(getProductName()).append(" ");
            String version = System.getProperty("jnlp.commodities.version");
            // capitalize upper-cases only the first character, so abc becomes Abc.
            version = StringUtils.capitalize(version);
            sb.append(version);
            return sb.toString();
        } else if (dayByDayName.equals(getProductName())) {
            return "Axial Finance";
        }
        return "Axial Finance " + getProductName();
    }

    public static String getFullTitle() {
        StringBuilder sb = new StringBuilder();
        sb.append(getWindowTitle());
        sb.append(" ");

        // Commodities titles carry no version or demo text, leaving the window title and a
        // trailing space. On Premier, with both demo checks false, the result is the window title,
        // a space and 7.2.
        if (!isCommodities()) {
            sb.append(isDemo()
                      ? Messages.getLocalizedString("lib.demo1") : getVersionNumber());
        }

        return sb.toString();
    }

    public static boolean isExpert() {
        return isVersion(expertName);
    }

    public static boolean isPremier() {
        return isVersion(premierName);
    }

    public static boolean isGlobal() {
        return isVersion("global");
    }

    public static boolean isCommodities() {
        return isVersion("commodities");
    }

    public static boolean isCommoditiesVersion(String version) {
        // The version is compared only on the commodities edition, so a null argument fails only
        // there.
        return isCommodities() && version.equals(System.getProperty("jnlp.commodities.version"));
    }

    public static boolean isDayByDay() {
        return isVersion("daybyday");
    }

    public static boolean isPlatform() {
        return isVersion("platform");
    }

    public static boolean isBelgian() {
        return "BE".equals(System.getProperty("jnlp.fortuneo.country"));
    }

    public static boolean isMaestro() {
        return isVersion(maestroName);
    }

    public static boolean isVersion(String compareVersion) {
        // Calling equalsIgnoreCase on the literal means a missing configured version gives false
        // instead of throwing.
        return compareVersion.equalsIgnoreCase(
                ContexteBourse.getComponentManager().getConfiguration().getString("version"));
    }

    public static String getVersion() {
        return ContexteBourse.getComponentManager().getConfiguration().getString("version");
    }

    public static boolean isDemo() {
        SystemConfiguration sysConfig = new SystemConfiguration();
        // SystemConfiguration reads Java system properties, so setting demo to true as a system
        // property forces demo mode.
        if (sysConfig.getBoolean("demo", false)) {
            return true;
        }
        try {
            // Any Throwable here, including a linkage error when the class cannot be loaded, marks
            // the build as a demo.
            Class.forName(Restaure.class.getName());
            return false;
        } catch (Throwable e) {
            return true;
        }
    }
    
    public static boolean isDemoAccount() {
    	// A new LicenseStore reads the license on every call.
    	return new com.garverel.axialfinance.persistence.LicenseStore().readLicense().isDemo();
    }
}
