package com.garverel.commun;

import java.io.File;

/**
 * Classe qui contient des méthodes utilitaires pour la gestion des dossiers propres à chaque application.
 */
public class AppDirectories {

    /**
     * Retourne le dossier standard pour stocker les données de l'application.
     * Ce dossier dépend de la plate-forme sur laquelle l'application s'exécute.
     * Sous Unix générique, il commence par un point.
     * @param company     Le nom de la société, ou null
     * @param appName     Le nom de l'application
     * @return Le chemin vers le dossier
     */
    public static String buildAppDataPath(String company, String appName) {
        final StringBuilder ret = new StringBuilder();

        // home
        ret.append(System.getProperty("user.home"));
        ret.append(File.separator);

        // OS specific
        final String osName = System.getProperty("os.name");
        // Windows paths end under Roaming when that folder exists or the OS name says Vista/7/8,
        // else under "Application Data".
        if (osName.startsWith("Windows")) {
            final boolean win7 = new File(System.getProperty("user.home") + File.separator + "AppData" + File.separator + "Roaming").exists();
            // The existence check catches later Windows versions whose names the substring tests
            // miss.
            if (osName.contains("Vista") || osName.contains("Windows 7") || osName.contains("Windows 8") || win7) {
                ret.append("AppData");
                ret.append(File.separator);
                ret.append("Roaming");
                ret.append(File.separator);
            } else {
                ret.append("Application Data");
                ret.append(File.separator);
            }
            if (company != null) {
                ret.append(company);
                ret.append(File.separator);
            }
            ret.append(appName);
            ret.append(File.separator);
        } else if (osName.contains("Mac OS X")) {
            // Uses "/" directly rather than File.separator; on macOS both are the same.
            ret.append("Library/Application Support/");
            if (company != null) {
                ret.append(company);
                ret.append(File.separator);
            }
            ret.append(appName);
            ret.append(File.separator);
        } else {
            /*
             * Assume OS is Linux or some other nix clone
             */
            ret.append(".");
            if (company != null) {
                // Spaces are stripped and case lowered only on this branch; Windows and macOS keep
                // names as given.
                ret.append(company.toLowerCase().replaceAll(" ", ""));
                ret.append(File.separator);
            }
            ret.append(appName.toLowerCase().replaceAll(" ", ""));
            ret.append(File.separator);
        }
        return ret.toString();
    }

    /**
     * Vérifie si l'application s'exécute depuis un emplacement App Translocation de Mac OS X.
     */
    public static boolean isRunningFromAppTranslocation() {
        // Checked through the working directory, so a process that changed its current directory
        // gets a different answer.
        return System.getProperty("os.name").contains("Mac OS X") &&
                new File(".").getAbsolutePath().contains("AppTranslocation");
    }
}
