package com.garverel.axialfinance.persistence;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.commun.archive.FileSelection;
import com.garverel.commun.archive.ZipArchive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.dbutils.DbUtils;
import org.hsqldb.DatabaseExporter;
import org.hsqldb.HsqlException;

/**
 * Gestion physique de la base de données HSQL.
 *
 */
public class HsqlDatabase {
	/**
	 * Logger is keyed on the runtime class name, so a subclass logs under its own name.
	 */
	private Logger logger = Logger.getLogger(this.getClass().getName());
	private String databaseName;
	private File dataDirectory;

	/**
	 * @param dbName le nom de la base de données sans extension.
	 */
	public HsqlDatabase(String dbName) {
		// The data directory is fixed at construction; a later change of the data path in
		// ContexteBourse is not seen by this instance.
		dataDirectory = new File(ContexteBourse.getDataPath());
		databaseName = dbName;
	}

	/**
	 * Only the .data and .properties files count as proof the database exists; a lone .script or
	 * .log file still leads to creation.
	 */
	public boolean dataFilesExist() {
		return new File(dataDirectory, databaseName + ".data").exists() && new File(dataDirectory, databaseName + ".properties").exists();
	}

	/**
	 * Opens and immediately closes one connection; any exception is logged and reported as false,
	 * never rethrown.
	 */
	public boolean canConnect() {
		Connection conn = null;
		boolean connected = false;
		try {
			conn = getDataSource().getConnection();
			connected = true;
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "Impossible d'obtenir une connexion sur la base " + databaseName, e);
		}
		finally {
			DbUtils.closeQuietly(conn, null, null);
		}
		return connected;
	}

	/**
	 * A failed delete is only logged, so opening continues even when a stale lock file stays
	 * behind.
	 */
	public void deleteLockFile() {
		File lock = new File(dataDirectory, databaseName + ".lck");
		if(lock.exists()) {
			if(! lock.delete()) {
				logger.warning("Impossible de supprimer le fichier de verrouillage de la base de données");
			}
		}
	}

	public boolean isLocked() {
		// HSQLDB uses a lock file for the whole set of database files.
		// First, test if the lock file exists.
		File lock = new File(dataDirectory, databaseName + ".lck");
		// Second test: is the lock file locked ?
		if( lock.exists() && lock.length() > 0) {
			// A lock file held by another process cannot be read, which is taken as "locked"; an
			// empty or absent lock file counts as unlocked.
			try {
				FileInputStream fis = new FileInputStream(lock);
				fis.read();
				fis.close();
			}
			catch(IOException ioe) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Ouvre la base de données et crée les fichiers si nécessaire.
	 */
	public boolean open() {
		// A normal open takes a backup before applying schema revisions; recovery opens pass false
		// to avoid archiving a database being restored.
		return openDatabase(true);
	}

	private boolean openDatabase(boolean backup) {
		// The lock file is removed before the data source is initialised so that a file left over
		// from a crash does not block the connection.
		deleteLockFile();
		DataSourceManager.getInstance().initDataSource(databaseName);
		// Without data files the schema is built from the creation script; otherwise an existing
		// database must accept a connection before it is upgraded.
		if(! dataFilesExist()) {
			logger.info("Création de la base de données '" + databaseName + "'");
			return createDatabase();
		}
		else {
			if(canConnect()) {
				return updateSchema(backup);
			}
			else {
				return false;
			}
		}
	}

	private boolean createDatabase() {
		try {
			// The creation script is looked up on the classpath as sql/<databaseName>.sql; its
			// absence makes creation fail without touching files.
			URL url = getClass().getClassLoader().getResource("sql/" + databaseName + ".sql");
			if(url != null) {
				DbScripts.executeScript(url, getDataSource());
			}
			else {
				logger.warning("Le script d'initialisation de la base " + databaseName + " n'a pas été trouvé");
				return false;
			}
			// After the creation script the schema is brought up to the application revision,
			// without a backup of the brand-new files.
			return updateSchema(false);
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "Une erreur est survenue pendant la création de la base de données " + databaseName, e);

			// Sauvegarde les fichiers avant de les supprimer
			shutdown();
			// The half-created files are zipped before deletion so a failed creation can still be
			// inspected; shutdown comes first so HSQLDB releases them.
			backupTo(dataDirectory);
			deleteDatabaseFiles();
		}
		return false;
	}

	public boolean updateSchema(boolean backup) {
		try {
			// Récupère le dernier numéro de version du schéma (database.properties).
			URL url = getClass().getClassLoader().getResource("properties/database.properties");
			// Settings are read per database via the subset prefix, e.g. a key
			// "<databaseName>.revision".
			Configuration configuration = new PropertiesConfiguration(url);
			configuration = configuration.subset(databaseName);

			// Lit la révision du schéma de la BDD
			int dbRevision = getRevision();
			// A missing revision key yields 0, so no update scripts run.
			int appRevision = configuration.getInt("revision", 0);
			// A backup is written only when at least one revision is pending, not on every open.
			if(backup && appRevision > dbRevision) {
				backupTo(dataDirectory);
			}
			// Revisions run from dbRevision+1 up to appRevision; when the database is newer than
			// the application nothing is applied and the result is true.
			return applyRevisions(dbRevision, appRevision);
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "Impossible de mettre à jour la base de données", e);
		}
		return false;
	}

	/**
	 * Applique des patchs à la base existante.
	 *
	 * @param fromRevision the first revision number to apply (exclusive).
	 * @param toRevision the last revision number to apply (inclusive).
	 * @return true if succeeded.
	 */
	public boolean applyRevisions(int fromRevision, int toRevision) {
		// Example: from 3 to 5 runs sql/<name>-update-4.sql then -update-5.sql, storing each
		// number after its script succeeds.
		if(toRevision > fromRevision) {
			try {
				logger.info("Modification de la structure de la base de données '" + databaseName + "'" + " (" + fromRevision + " -> " + toRevision + ")");
				for(int revision = fromRevision + 1; revision <= toRevision; revision++) {
					URL url = getClass().getClassLoader().getResource("sql/" + databaseName + "-update-" + revision + ".sql");
					// A missing script is skipped with a warning and its revision number is not
					// stored, yet later revisions still run and overwrite the stored number.
					if(url == null) {
						logger.warning("Le script de la révision " + revision + " de " + databaseName + " est introuvable (" + url + ")");
					}
					else {
						// Execute all updates in the file.
						DbScripts.executeScript(url, getDataSource());
						// Update the version number on success.
						DbScripts.executeUpdate(getDataSource(), "UPDATE database SET revision=" + revision);
					}
				}
			}
			catch(Exception e) {
				logger.log(Level.SEVERE, "Une erreur est survenue pendant la mise à jour de la base " + databaseName, e);
				// On failure the stored revision stays at the last script that succeeded, so the
				// next open resumes from there.
				return false;
			}
		}
		return true;
	}

	public void deleteDatabaseFiles() {
		logger.info("Suppression de la base de données " + databaseName);
		File[] files = databaseFiles();
		for(File file : files) {
			// Files absent on disk are skipped; a file that cannot be deleted is logged and the
			// loop goes on.
			if(file.exists()) {
				if(! file.delete()) {
					logger.warning("Impossible de supprimer " + file);
				}
			}
		}
	}

	/**
	 * Sauvegarde la base de données dans une archive ZIP.
	 *
	 * @param dir le répertoire destination.
	 */
	public void backupTo(File dir) {
		// The timestamp in the name sorts in date order, which recover() relies on to try the
		// newest backup first.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd.HHmmss");
		File backup = new File(dir, databaseName + "-backup-" + df.format(new Date()) + ".zip");
		logger.info("Sauvegarde de la base de données " + databaseName + " (" + backup.getName() + ") ...");
		if(! dir.exists()) {
			// The result of mkdirs is not checked; a directory that cannot be created shows up as
			// an error during compression.
			dir.mkdirs();
		}
		try {
			FileSelection fs = new FileSelection(dir);
			File[] files = databaseFiles();
			for(File file : files) {
				// The patterns are bare file names relative to the data directory, so only this
				// database's files are archived.
				fs.addIncludePattern(file.getName());
			}
			ZipArchive archive = new ZipArchive(backup);
			archive.addSelection(fs);
			archive.compress();
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "Une erreur est survenue pendant la sauvegarde de la base de données", e);
		}
	}

	/**
	 * Supprime les sauvegardes les plus anciennes.
	 *
	 * @param dir le répertoire contenant les fichiers de sauvegarde.
	 * @param days laisse les sauvegardes retenues en lui indiquant combien de jours on remonte.
	 */
	public void deleteOldBackups(File dir, int days) {
		logger.info("Suppression des anciennes sauvegardes...");
		// The 1000L literal makes the product long, avoiding int overflow for day counts of 25 or
		// more.
		long ms = System.currentTimeMillis() - days * 24 * 3600 * 1000L;
		// listFiles returns null when dir is missing or not a directory.
		File[] files = dir.listFiles();
		for(File file : files) {
			if(file.isFile()) {
				if(file.getName().startsWith(databaseName + "-backup-") || file.getName().startsWith(databaseName + "-invalid-backup-")) {
					if(file.getName().endsWith(".zip")) {
						if(file.lastModified() < ms) {
							logger.info("  " + file.getName());
							// Old backups are removed only when the JVM exits, not right away.
							file.deleteOnExit();
						}
					}
				}
			}
		}
	}

	/**
	 * Effectue une réparation automatique sur la base de données qui n'a pas pu s'allumer correctement.
	 *
	 * @return true si la base a été repareé (réinitialisée à une version antérieure).
	 */
	public boolean recover() {
		logger.info("Récupération de la base de données " + databaseName + "...");
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd.HHmmss");
		// The recovery archive keeps the failing files before any backup overwrites them; it does
		// not match the "-backup" prefix, so it is never restored.
		File recovery = new File(dataDirectory, databaseName + "-recovery-" + df.format(new Date()) + ".zip");

		logger.info("Archivage des fichiers de la base de données " + databaseName + " dans " + recovery.getName());
		try {
			FileSelection fs = new FileSelection(dataDirectory);
			File[] files = databaseFiles();
			for(File file : files) {
				fs.addIncludePattern(file.getName());
			}
			ZipArchive archive = new ZipArchive(recovery);
			archive.addSelection(fs);
			archive.compress();
		}
		catch(Exception e) {
			// A failed archive is only a warning; recovery goes on.
			logger.log(Level.WARNING, "Une erreur est survenue pendant l'archivage de la base de données " + databaseName, e);
		}

		// Reverse name order puts the newest timestamped backup first.
		TreeSet<String> backupFiles = new TreeSet<String>(Comparator.reverseOrder());
		File[] files = dataDirectory.listFiles();
		for(File file : files) {
			if(file.getName().endsWith(".zip") && file.getName().startsWith(databaseName + "-backup")) {
				// Archives of 100000 bytes or less are ignored as too small to hold a usable
				// database.
				if(file.length() > 100000) {
					backupFiles.add(file.getName());
				}
			}
		}

		if(! backupFiles.isEmpty()) {
			logger.info("Sauvegardes disponibles :");
			for(String file : backupFiles) {
				logger.info("  " + file);
			}
		}
		for(String backupName : backupFiles) {
			logger.info("Restauration de l'archive " + backupName);
			File backup = new File(dataDirectory, backupName);
			try {
				ZipArchive archive = new ZipArchive(backup);
				// Checksums are checked before extraction so a corrupt zip does not overwrite the
				// current files.
				archive.verifyChecksums();
				archive.extractTo(dataDirectory);
				if(openDatabase(false)) {
					return true;
				}
				else {
					// The database is shut down so its files are released before the next backup
					// is extracted over them.
					shutdown();
					throw new IllegalStateException("Echec de l'initilisation du backup " + backupName);
				}
			}
			catch(Exception e) {
				logger.log(Level.WARNING, "Une erreur est survenue pendant la restauration de l'archive " + backupName, e);
				// A backup that fails is renamed "-invalid-backup" so later recoveries skip it,
				// while deleteOldBackups still removes it.
				backup.renameTo(new File(backup.getParentFile(), backup.getName().replace("backup", "invalid-backup")));
			}
		}

		logger.info("Aucune sauvegarde à restaurer, réinitialisation de la base de données...");
		// When every backup fails, the files are deleted and the database is created again from
		// scratch.
		deleteDatabaseFiles();
		return openDatabase(false);
	}

	private File[] databaseFiles() {
		// The set of file names HSQLDB keeps per database; backup, recovery and deletion all rely
		// on this one list.
		return new File[] {
			new File(dataDirectory, databaseName + ".log"),
			new File(dataDirectory, databaseName + ".script"),
			new File(dataDirectory, databaseName + ".data"),
			new File(dataDirectory, databaseName + ".properties"),
			new File(dataDirectory, databaseName + ".backup")
		};
	}

	/**
	 * @return le répertoire contenant les fichiers de la base de données.
	 */
	public File getDataDirectory() {
		return dataDirectory;
	}

	/**
	 * Provoque une synchronisation.
	 */
	public void checkpoint() {
		try {
			// Errors are logged and swallowed; callers get no failure signal.
			DbScripts.executeUpdate(getDataSource(), "CHECKPOINT");
		}
		catch(SQLException sqle) {
			logger.log(Level.SEVERE, "Erreur pendant le CHECKPOINT de la base " + databaseName, sqle);
		}
	}

	/**
	 * Arrête la base de données.
	 */
	public void shutdown() {
		try {
			DbScripts.executeUpdate(getDataSource(), "SHUTDOWN");
		}
		catch(SQLException sqle) {
			logger.log(Level.SEVERE, "Erreur à la fermeture de la base de données " + databaseName, sqle);
		}
	}

	/**
	 * Shutdown and compact.
	 */
	public void shutdownCompact() {
		try {
			DbScripts.executeUpdate(getDataSource(), "SHUTDOWN COMPACT");
		}
		catch(SQLException sqle) {
			logger.log(Level.SEVERE, "Erreur pendant la fermeture et le compactage de la base de données " + databaseName, sqle);
		}
	}

	/**
	 * @return the dataSource
	 */
	public DataSource getDataSource() {
		// The data source is looked up on each call, so it reflects the latest initDataSource for
		// this name.
		return DataSourceManager.getInstance().getDataSource(databaseName);
	}

	/**
	 * Retourne le numéro de version du schéma de la base de données (table DATABASE) ou 0 si la table
	 * n'existe pas.
	 */
	public int getRevision() {
		// Any failure, including a missing DATABASE table or no row, yields 0, which makes
		// updateSchema apply every revision from 1.
		int revision = 0;
		PreparedStatement ps = null;
		Connection conn = null;
		try {
			conn = getDataSource().getConnection();
			ps = conn.prepareStatement("SELECT revision FROM database");
			ResultSet rs = ps.executeQuery();
			if(rs.next()) {
				revision = rs.getInt("revision");
			}
		}
		catch(Exception e) {
			logger.log(Level.SEVERE, "Une erreur est survenue pendant la récupération de la révision de la base de données " + databaseName, e);
		}
		finally {
			DbUtils.closeQuietly(conn, ps, null);
		}
		return revision;
	}

	/**
	 * Exporte la base de données.
	 * Utilise l'outil d'exportation de HSQLDB engine.
	 *
	 * @param file le fichier de destination.
	 * @throws HsqlException
	 * @throws IOException
	 */
	public void exportTo(File file) throws HsqlException, IOException {
		logger.info("Exportation de la base de données " + databaseName + " vers " + file + "...");
		long start = System.currentTimeMillis();
		// The export goes through the engine by database name, not through the data source.
		DatabaseExporter.export(databaseName, file);
		long end = System.currentTimeMillis();
		logger.info("Exportation de la base de données " + databaseName + " terminée en " + (end-start) + " ms : " + file.length() / 1024 + " K");
	}

	/**
	 * Réimporte la base de données à partir du fichier spécifié.
	 *
	 * @param importFile le fichier à importer.
	 * @throws HsqlException
	 * @throws IOException
	 * @throws SQLException
	 */
	public void importFrom(File importFile) throws HsqlException, IOException, SQLException {
		logger.info("Réimportation de la base de données " + databaseName + " depuis " + importFile + "...");
		long start = System.currentTimeMillis();
		// The import file is first rewritten into a temporary script, which is then replayed; the
		// temporary file stays behind if either step throws.
		File tmpFile = File.createTempFile(databaseName + "-tmp-", ".sql");
		DatabaseExporter.prepareImport(databaseName, importFile, tmpFile);
		DatabaseExporter.reimport(getDataSource(), tmpFile);
		tmpFile.delete();
		long end = System.currentTimeMillis();
		logger.info("Importation de la base de données " + databaseName + " terminée en " + (end - start) + " ms");
	}
}
