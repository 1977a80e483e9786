package com.garverel.streaming.teledata;

import com.garverel.webdata.service.MDGSessionService;
import com.garverel.webdata.service.ServiceFactory;
import com.is_teledata.mdg.MDGConfigException;
import com.is_teledata.mdg.MDGSession;
import com.is_teledata.mdg.push.PushConfig;
import com.is_teledata.mdg.push.PushSession;
import com.is_teledata.property.HashPropertyGetter;
import com.is_teledata.property.ImmutableValueContainer;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Gestionnaire de session utilisant un serveur de données Teledata. Les paramètres nécessaires à la connexion
 * au service Teledata sont récupérés via le service web MDGSessionService. Le service web nécessite une application
 * à laquelle est associée une configuration de connexion à Teledata différente.
 * <p>
 * Fonctionne comme un SessionManager, la création/renouvelement de la session se fait automatiquement. Un mécanisme
 * de ouvert/fermée permet de gérer l'ouverture de la session.
 * Utilisation de la methode <b>open</b> / <b>close</b> pour l'ouverture /fermeture de la connexion et sa
 * récupération avec <b>getSession</b>.
 * </p>
 */
public class TeledataRemoteSessionManager extends TeledataSessionManager {
    private final String application;
    private boolean persistent;
    private File directory;

    public TeledataRemoteSessionManager() {
        this("ARIANE");
    }

    public TeledataRemoteSessionManager(String application) {
        this.application = application;
    }

    /**
     * Le gestionnaire doit conserver physiquement sur disque les derniers paramètres de connexion. Ils pourront être
     * utilisés plus tard à défaut d'obtenir les paramètres de manière standard.
     * Nécessite de définir le répertoire de sauvegarde.
     * @param persistent true si persistance souhaitée
     */
    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    /**
     * Le répertoire de sauvegarde des paramètres de connexion.
     * @param directory le répertoire de sauvegarde
     */
    public void setDirectory(File directory) {
        this.directory = directory;
    }

    @Override
    protected MDGSession createSession(String userName, String password) throws MDGConfigException {
        HashPropertyGetter params = new HashPropertyGetter("params");
        params.put("PUSH_SERVER_DELAY", "200");
        params.put("ENABLE_USE_CACHES", "false");

        // Added after the two defaults, so server-supplied values override PUSH_SERVER_DELAY and
        // ENABLE_USE_CACHES when it returns those keys.
        params.putAll(getSessionConfig(userName));

        // The built params sit over the default push config, so every key set here or returned by
        // the service wins over the defaults.
        PushConfig config = PushConfig.getPushConfig(new ImmutableValueContainer(null, params, PushConfig.getPushConfig()));
        return PushSession.getUserPushInstanceByZID(config);
    }

    /**
     * Récupère les paramètres de session Teledata (ok si réseau / api du serveur accessible) et stocke
     * le résultat dans le répertoire de sauvegarde (persistence).
     * <p>
     * Si le serveur n'est pas accessible et que la persistence est activée, recherche une sauvegarde précédente
     * des paramètres de session Teledata pour l'application (dans ce cas, on risque une erreur d'ouverture
     * du côté Teledata car les paramètres de connexion sont probablement périmés..).
     * </p>
     * @param userName compte utilisateur
     * @return les paramètres de connexion obtenus
     */
    private Properties getSessionConfig(String userName) {
        Properties properties = new Properties();
        try {
            MDGSessionService service = ServiceFactory.getInstance().create(MDGSessionService.class);
            Map<String, String> result = service.getSessionConfig(userName, application);
            properties.putAll(result);
            if (persistent && directory != null) {
                save(properties);
            }
        } catch (Throwable e) {
            log.log(Level.WARNING, "Impossible d'obtenir les paramètres de session Teledata du serveur", e);

            // With no persistence or no directory, the returned properties are empty and the
            // session is built from the two defaults alone.
            if (persistent && directory != null) {
                // consulte dans un fichier la dernière session enregistrée
                File file = getFile();
                if (file.exists()) {
                    log.info("Utilisation des paramètres de session Teledata précédents enregistrés dans " + file);
                    load(properties);

                    // AUTH_ID_EXPIRES is read as seconds, e.g. 1700000000 becomes 1700000000000
                    // ms; a missing key throws NumberFormatException out of this handler.
                    long expireTime = 1000 * Long.parseLong(properties.getProperty("AUTH_ID_EXPIRES"));
                    // Expired parameters are only logged and still returned, so the open may fail
                    // later on the Teledata side.
                    if (expireTime < System.currentTimeMillis()) {
                        log.warning("Paramètres de session Teledata expirés depuis le " + new Date(expireTime));
                    }
                }
            }
        }
        return properties;
    }

    private File getFile() {
        // One file per application, named from the lower-cased application, e.g. "ARIANE" gives
        // teledata-session-ariane.properties.
        return new File(directory, "teledata-session-" + application.toLowerCase() + ".properties");
    }

    /**
     * A write failure is only logged, so the previous file may remain as the fallback.
     */
    private void save(Properties properties) {
        File file = getFile();
        try (FileWriter out = new FileWriter(file)) {
            properties.store(out, null);
        } catch (IOException e) {
            log.log(Level.WARNING, "Impossible d'enregistrer les paramètres de session Teledata dans " + file, e);
        }
    }

    private void load(Properties properties) {
        File file = getFile();
        try (FileReader in = new FileReader(file)) {
            // On a read error the properties stay as far as loaded, possibly empty.
            properties.load(in);
        } catch (IOException e) {
            log.log(Level.WARNING, "Impossible de relire les paramètres de session Teledata dans " + file);
        }
    }
}
