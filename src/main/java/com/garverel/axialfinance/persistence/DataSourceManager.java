/*
 * Keeps one process-wide registry that maps names to pooled JDBC data sources. initialize builds a
 * pool for each name in its array from that name's part of a classpath properties file.
 * createDataSource registers the pool and opens one connection to log database details, and
 * getDataSource hands pools out by name. Pools limited to one connection are registered behind a
 * LeakDetectingDataSource, and closeDataSource unwraps that wrapper to close the underlying pool.
 */
package com.garverel.axialfinance.persistence;

import com.garverel.axialfinance.bourse.ContexteBourse;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.dbcp.BasicDataSource;

/**
 * Service qui initialise et ferme les datasources
 */
public class DataSourceManager {
	/**
	 * Created eagerly when the class loads, and the private constructor keeps it the only
	 * instance.
	 */
	private static DataSourceManager instance = new DataSourceManager();
	
	private Map<String, DataSource> dataSources;
	
	private Logger logger = Logger.getLogger(getClass().getName());
	
	private DataSourceManager() {
		dataSources = new HashMap<String, DataSource>();		
	}
	
	public static DataSourceManager getInstance() {
		return instance;
	}
	
	/**
	 * Returns null for a name that was never initialized or whose configuration had no url.
	 */
	public synchronized DataSource getDataSource(String name) {
		return dataSources.get(name);
	}
	
	public void initialize() {
		String[] dataSources = new String [] {
				"hello"
		};
		for(String dataSource : dataSources) {
			initDataSource(dataSource);
		}
	}		
	
	public void initDataSource(String dataSource) {
		try {
			// The file is read again on each call. subset keeps only the keys prefixed by the name
			// and a dot and strips that prefix, so a key such as name.url is seen as url.
			PropertiesConfiguration properties = new PropertiesConfiguration(getClass().getClassLoader().getResource("properties/database.properties"));
			createDataSource(dataSource, properties.subset(dataSource));
		}
		catch (ConfigurationException e) {
			logger.log(Level.WARNING, "Impossible d'initialiser le datasource "+dataSource, e);
		}
	}
	
	/** Creation du datasource a partir de la configuration */
	public void createDataSource(String dataSource, Configuration properties) {
		logger.info("Initialisation du datasource "+dataSource);
		if(properties.getProperty("url") != null) {
			BasicDataSource basicDataSource = new BasicDataSource();
			basicDataSource.setDefaultAutoCommit(true);
			// Without a max-active key the pool allows one connection, which also makes it wrapped
			// below. min-idle defaults to 0.
			basicDataSource.setMaxActive(properties.getInt("max-active", 1));
			basicDataSource.setMinIdle(properties.getInt("min-idle", 0));
			basicDataSource.setDriverClassName(properties.getString("driver"));
			// The ${datapath} placeholder in the url is replaced by the value from
			// ContexteBourse.getDataPath(), so the database location follows that directory.
			basicDataSource.setUrl(properties.getString("url").replace("${datapath}", ContexteBourse.getDataPath()));
			basicDataSource.setUsername(properties.getString("username"));
			basicDataSource.setPassword(properties.getString("password"));
			// Un datasource a connexion unique est enveloppe
			DataSource finalDataSource = basicDataSource.getMaxActive() == 1 ? new LeakDetectingDataSource(basicDataSource) : basicDataSource;
			dataSources.put(dataSource, finalDataSource);
			try {
				// Opening a connection here tests the settings at once. A failure only logs a
				// warning, and the pool stays registered.
				logDatabaseInfo(dataSource);
			}
			catch (SQLException e) {
				logger.log(Level.WARNING, "Impossible d'afficher les information du datasource "+dataSource, e);
			}
		}
		else {
			logger.warning("Impossible d'initialiser le datasource "+dataSource+", configuration manquante.");
		}
	}


	private void logDatabaseInfo(String dataSource) throws SQLException {
		DataSource datasource = getDataSource(dataSource);
		if(datasource != null) {
			try(Connection connection = datasource.getConnection()) {
				DatabaseMetaData metaData = connection.getMetaData();
				logger.info(metaData.getDatabaseProductName()+" "+metaData.getDatabaseProductVersion());
				logger.info(metaData.getDriverName()+" "+metaData.getDriverVersion());
				logger.info(metaData.getURL());
				logger.info("");
			}
		}
	}
	
	public void closeAll() throws SQLException{
		for(String dataSource : dataSources.keySet()) {
			closeDataSource(dataSource);
		}
	}
	
	public void closeDataSource(String dataSource) throws SQLException {
		DataSource source = getDataSource(dataSource);
		// Seuls les datasources a connexion unique sont enveloppes
		BasicDataSource basicDataSource = (BasicDataSource)(source instanceof LeakDetectingDataSource
				? ((LeakDetectingDataSource)source).getDataSource() : source);
		logger.info("Fermeture du datasource "+basicDataSource.getUrl());
		basicDataSource.close();
	}
}
