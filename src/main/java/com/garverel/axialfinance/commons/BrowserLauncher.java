package com.garverel.axialfinance.commons;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Permet de lancer le navigateur par défaut sur une url
 */
public final class BrowserLauncher {

    private static Logger logger = Logger.getLogger(BrowserLauncher.class.getName());

    /**
     * Ouvre la page donnée
     *
     * @param url url ou chemin vers un fichier
     */
    public static void open(String url) {
        try {
            // Reassigned before use so the log message shows the converted url when browsing
            // fails.
            url = toUrl(url);
            if (!tryJnlpShow(url)) {
                Desktop.getDesktop().browse(new URI(url));
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Erreur à l'ouverture du navigateur (" + url + ")", ex);
        }
    }

    /**
     * Si le nom est un fichier, le convertit en url file, sinon normalise l'url
     */
    private static String toUrl(String url) throws Exception {
        // Anything without "://" is treated as a file path, e.g. "doc/a b.html" becomes
        // file:/…/doc/a%20b.html.
        if (url.contains("://")) {
            return new URI(url).normalize().toString();
        } else {
            return new File(url).getCanonicalFile().toURL().toString().replaceAll(" ", "%20");
        }
    }

    // On tente d'ouvrir la page via le BasicService de Java Web Start
    private static boolean tryJnlpShow(String url) {
        try {
            Object basicService = Class.forName("javax.jnlp.ServiceManager")
                    .getMethod("lookup", String.class)
                    .invoke(null, "javax.jnlp.BasicService");
            basicService.getClass().getMethod("showDocument", URL.class).invoke(basicService, new URL(url));
            return true;
        } catch (Exception ignored) {
            // Service indisponible : on laisse l'appelant utiliser le navigateur par défaut
        }
        return false;
    }
}
