/*
 * Packs the data folder into a zip for synchronisation and unpacks one back. Creating exports the
 * database to a SQL script in the folder, then zips that script and the files chosen by regex
 * patterns into sync.zip. A password taken from setKey is added when setEncrypt(true) was called.
 * Restoring extracts to a temporary folder, copies it over the data folder, imports the script
 * into the database, deletes the script and reloads preferences.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.commun.archive.FileSelection;
import com.garverel.commun.archive.ZipArchive;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;
import org.hsqldb.HsqlException;

public class DataArchive {

  private Logger logger = Logger.getLogger(this.getClass().getName());

  private File folder;
  private boolean encrypt;
  /**
   * This is the password for encrypting and for opening encrypted archives, and it stays null when
   * never set.
   */
  private String key;

  public DataArchive(File folder) {
    this.folder = folder;
  }

  public void setEncrypt(boolean encrypt) {
    this.encrypt = encrypt;
  }

  public void setKey(String key) {
    this.key = key;
  }

  public File createArchive() throws IOException, HsqlException, GeneralSecurityException {
    if (!PlatformInfo.isPlatform()
        && !PlatformInfo.isPremier()) {
      // The object is constructed only for its side effect, and the instance is not kept.
      new ListePersoFileGenerator();
    }

    HsqlDatabase hsqlDatabase = new HsqlDatabase("hello");
    File helloScript = new File(folder, "hello.sql");
    hsqlDatabase.exportTo(helloScript);

    // Patterns are written as paths under the folder. Each exclude below matches files that an
    // include also matches; for example, props_var/sync.properties fits props_var/.*\.properties.
    FileSelection selection = new FileSelection(folder);
    selection.addIncludePattern("hello\\.sql");
    selection.addIncludePattern("docking.*");
    selection.addIncludePattern("props_var/.*\\.properties");
    selection.addIncludePattern("props_var/.*\\.xml");
    selection.addIncludePattern("props_var/layout.*");
    selection.addIncludePattern("indicateurs/.*\\.xml");
    selection.addIncludePattern("signaux/.*\\.xml");
    selection.addIncludePattern("strategies/.*\\.xml");
    selection.addIncludePattern("strategies/.*\\.tab");
    selection.addIncludePattern("fichiers/.*\\.json");
    selection.addIncludePattern("composite/.*\\.xml");
    selection.addExcludePattern("strategies/equities/.*");
    selection.addExcludePattern("fichiers/esignalmapping.json");
    selection.addExcludePattern("props_var/sync.properties");
    selection.addExcludePattern("props_var/preferences-local.properties");

    File archiveFile = new File(folder, "sync.zip");
    ZipArchive archive = new ZipArchive(archiveFile);
    archive.addSelection(selection);

    if (encrypt) {
      logger.info("Cryptage des données activé");
      archive.setPassword(key);
    }
    archive.compress();
    return archiveFile;
  }

  public void restoreArchive(File archiveFile) throws Exception {
    ZipArchive archive = new ZipArchive(archiveFile);
    // The password is applied only when the archive reports itself encrypted, so a plain archive
    // restores whatever key holds.
    if (archive.isEncrypted()) {
      logger.info("Extraction et décryptage des données...");
      archive.setPassword(key);
    } else {
      logger.info("Extraction des données...");
    }
    // The archive is extracted to a temporary folder first so a failed extraction leaves the data intact.
    File extractDir = Files.createTempDirectory("sync").toFile();
    
    try {
      archive.extractTo(extractDir);
      // Only composite is emptied before the copy, so its files that are absent from the archive
      // disappear. Every other folder is merged, with archive files overwriting same-named ones.
      cleanDirectories("composite");
      FileUtils.copyDirectory(extractDir, folder);
    } finally {
      FileUtils.deleteQuietly(extractDir);
    }

    // The script reaches the folder through the copy above, so the import must follow it. The
    // script is then deleted and the preference store reloaded.
    File helloScript = new File(folder, "hello.sql");
    HsqlDatabase dataBase = new HsqlDatabase("hello");
    dataBase.importFrom(helloScript);
    helloScript.delete();
    
    PreferencesStore.getInstance().reload();
  }

  private void cleanDirectories(String... paths) throws IOException {
    for (String path : paths) {
      File file = new File(folder, path);
      if (file.exists()) {
        FileUtils.cleanDirectory(file);
      }
    }
  }
}
