package com.garverel.commun;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.dbcp.BasicDataSource;

/**
 * Sur-couche de javax.sql.DataSource
 * permettant d'initialiser et utiliser un DataSource.
 * Cette classe est un singleton, elle peut être configurée de 2 manières:
 * <ul><li>soit à partir d'un objet Configuration.
 * Dans ce cas, les entrées de configuration doivent être présentes,
 * (sans le préfixe dataSource)</li>
 * <ul>
 * <li>jndi : le nom du contexte JNDI où chercher le DataSource, s'il est renseigné, le reste est ignoré</li>
 * <li>driver : la classe du jdbc driver, exemple: com.mysql.jdbc.Driver</li>
 * <li>url : l'url jdbc, exemple: jdbc:mysql://localhost/database</li>
 * <li>username : le nom de l'utilisateur de la connexion jdbc</li>
 * <li>password : le mot de passe de l'utilisateur</li>
 * <li>autocommit : false par défaut</li>
 * <li>minIdle : 1 par défaut</li>
 * <li>maxActive : 50 par défaut</li></ul>
 * Exemple de configuration (en XML):<BR/>
 * <code>
 * &lt;dataSource&gt;<BR/>
 * &nbsp;&lt;driver&gt;com.mysql.jdbc.Driver&lt;/driver&gt;<BR/>
 * &nbsp;&lt;url&gt;jdbc:mysql://localhost/database&lt;/url&gt;<BR/>
 * &nbsp;&lt;username&gt;user&lt;/username&gt;<BR/>
 * &nbsp;&lt;password&gt;password&lt;/password&gt;<BR/>
 * &lt;/dataSource&gt;
 * </code>
 * <li>soit à partir d'un DataSource déclaré dans le contexte JNDI du container
 * (recherché d'abord sous java:comp/env/, puis sous le nom tel quel).
 * Dans ce cas, seule la configuration suivante sera nécessaire:<BR/>
 * <code>
 * &lt;dataSource&gt;<BR/>
 * &nbsp;&lt;jndi&gt;jdbc/database&lt;/jndi&gt;<BR/>
 * &lt;/dataSource&gt;
 * </code></li>
 * </li>
 */
public final class DataSourceManager {

    private final Logger log = Logger.getLogger(getClass().getName());
    private static final DataSourceManager INSTANCE = new DataSourceManager();
    private final Map<String, DataSource> datasources = new HashMap<String, DataSource>();
    private static final String DEFAULT_DATASOURCE = "DEFAULT";

    private DataSourceManager() {
    }

    public static DataSourceManager getInstance() {
        return INSTANCE;
    }

    public DataSource getDataSource() {
        return getDataSource(DEFAULT_DATASOURCE);
    }

    /**
     * Returns null for an environment that was never configured or whose configuration failed.
     */
    public DataSource getDataSource(final String environnement) {
        return datasources.get(environnement);
    }

    public void setConfiguration(final Configuration config) {
        setConfiguration(config, DEFAULT_DATASOURCE);
    }

    /**
     * Each environment name maps to one DataSource; the "jndi" key takes precedence over "url".
     * The map is a plain HashMap, so concurrent configuration calls are not coordinated.
     */
    public void setConfiguration(final Configuration config, final String environnement) {
        log.info("Initialisation du datasource (env: " + environnement + ")");
        try {
            String jndiName = config.getString("jndi");
            if (jndiName != null) {
                log.fine("Utilisation de la DataSource dans le contexte JNDI (" + jndiName + ")");
                Context context = new InitialContext();
                try {
                    // Tries the container's component environment first. A failure here is only
                    // logged, so the bare name below still gets its chance.
                    datasources.put(environnement, (DataSource) context.lookup("java:comp/env/" + jndiName));
                    log.fine("DataSource trouvé dans java:comp/env/" + jndiName);
                } catch (NamingException e) {
                    log.log(Level.WARNING, "DataSource non déclarée dans l'environnement de l'application", e);
                }
                // Reached when the first lookup threw, or when it returned null, since a null
                // value leaves the key absent. A NamingException here is not caught locally and
                // ends in the SEVERE log, leaving this environment without a DataSource.
                if (!datasources.containsKey(environnement)) {
                    datasources.put(environnement, (DataSource) context.lookup(jndiName));
                    log.fine("DataSource trouvé dans " + jndiName);
                }
            } else if (config.getString("url") != null) {
                log.fine("Création d'un DataSource");
                BasicDataSource datasource = new BasicDataSource();
                datasource.setDefaultAutoCommit(config.getBoolean("autocommit", false));
                datasource.setDriverClassName(config.getString("driver"));
                datasource.setUrl(config.getString("url"));
                datasource.setUsername(config.getString("username"));
                datasource.setPassword(config.getString("password"));
                datasource.setMinIdle(config.getInt("minIdle", 1));
                datasource.setMaxActive(config.getInt("maxActive", 50));
                // Requête de validation des connexions pour MySQL
                if (datasource.getUrl().contains("mysql")) {
                    datasource.setValidationQuery("SELECT 1");
                }
                // Registering replaces any DataSource already held under this name; the previous
                // pool is not closed.
                datasources.put(environnement, datasource);
            } else {
                log.warning("Paramètres insuffisants pour initiliser le DataSourceManager.");
            }
            // Logs null when neither branch registered a DataSource.
            log.fine("datasource = " + datasources.get(environnement));
        } catch (Exception e) {
            log.log(Level.SEVERE, e.getMessage(), e);
        }
    }
}
