/*
 * Base for the shutdown thread, giving subclasses the steps of quitting: a saving splash, a
 * database close with periodic maintenance, data synchronisation to a server and disposal of the
 * application's frames. Flags for skipping the save, interactivity and completion are held here
 * for subclasses to set and read.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.persistence.DataSourceManager;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.axialfinance.persistence.LicenseStore;
import com.garverel.commun.i18n.Messages;

import java.awt.Frame;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.apache.commons.configuration.PropertiesConfiguration;

public abstract class ShutdownThread extends Thread {

  protected boolean skipSave;
  protected SplashFrame savingDialog;
  protected boolean finished;
  protected boolean interactive;

  protected Logger logger = Logger.getLogger(getClass().getName());

  protected ShutdownThread() {
    super("TheEnd");
  }

  public void setSkipSave(boolean skipSave) {
    this.skipSave = skipSave;
  }

  public void setInteractive(boolean interactive) {
    this.interactive = interactive;
  }

  public boolean isFinished() {
    return finished;
  }

  protected void showSavingDialog() {
    try {
      // invokeAndWait builds the splash on the event thread and returns only once it is shown, so
      // savingDialog is set before later steps update its message.
      SwingUtilities.invokeAndWait(
          () -> {
            savingDialog = new SplashFrame();
            savingDialog.setMessage(
                Messages.getLocalizedString("mes.saving"),
                Messages.getLocalizedString("mes.endmes"));
            savingDialog.setVisible(true);
            savingDialog.toFront();
          });
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  protected void closeDatabase() {
    logger.info("Fermeture de la base de données...");
    try {
      HsqlDatabase hsqlDatabase = new HsqlDatabase("hello");

      PropertiesConfiguration config =
          new PropertiesConfiguration(new File(ContexteBourse.getDataPath(), "props_var/preferences-local.properties"));
      config.setAutoSave(true);
      // The first shutdown only records the current time, so compaction starts 30 days after that
      // rather than at once.
      if (!config.containsKey("database.compact.date")) {
        config.setProperty("database.compact.date", String.valueOf(System.currentTimeMillis()));
      }

      // maintenance and compaction at most once every 30 days
      boolean compact =
          !PlatformInfo.isDemo()
              && System.currentTimeMillis() > (config.getLong("database.compact.date") + 2592000000L);
      if (compact) {
        logger.info("Maintenance de la base de données");
        // Only a quit from the window shows the saving dialog; a system interrupt comes here
        // without it.
        if (savingDialog != null) {
          savingDialog.setMessage(Messages.getLocalizedString("mes.maint.database"), null);
        }
        // Old backups are pruned before a new backup is taken. The database then shuts down
        // compacted and the date is reset, which autosave writes to the file.
        hsqlDatabase.deleteOldBackups(hsqlDatabase.getDataDirectory(), 180);
        hsqlDatabase.backupTo(hsqlDatabase.getDataDirectory());

        logger.info("Compactage de la base de données...");
        hsqlDatabase.shutdownCompact();
        logger.info("Compactage terminé");
        config.setProperty("database.compact.date", String.valueOf(System.currentTimeMillis()));
      } else {
        hsqlDatabase.shutdown();
      }

      // This runs after either shutdown path. An exception in any step above skips it and is only
      // logged.
      DataSourceManager.getInstance().closeAll();
    } catch (Exception e) {
      logger.info("Impossible de fermer la base correctement");
    }
  }

  protected void synchronizeData() {
    PreferencesStore prefs = PreferencesStore.getInstance();
    // When sync.enabled is absent, it defaults to true only if PlatformInfo reports platform or
    // commodities.
    boolean enabled =
        prefs
            .getDataConfiguration()
            .getBoolean("sync.enabled", PlatformInfo.isPlatform() || PlatformInfo.isCommodities());

    if (enabled && !PlatformInfo.isDemoAccount()) {
      DataSyncer syncer = new DataSyncer();
      // On the platform build the licence sent is a system property; otherwise it is the stored
      // licence code.
      syncer.setLicense(
          PlatformInfo.isPlatform()
              ? System.getProperty("jnlp.fortuneo.username")
              : new LicenseStore().readLicense().getCode());

      boolean encrypt = prefs.getDataConfiguration().getBoolean("sync.encrypt.enabled", false);
      syncer.setEncrypt(encrypt);
      syncer.setKey(prefs.getDataConfiguration().getString("sync.encrypt.key"));
      syncer.uploadToServer();
    } else {
      logger.info("Synchronisation des données désactivée");
    }
  }

  protected void disposeFrames() {
    Frame[] frames = Frame.getFrames();
    for (Frame frame : frames) {
      // Only frames whose class lies in the application's own package tree are disposed.
      if (frame.getClass().getName().startsWith("com.garverel")) {
        frame.dispose();
      }
    }
  }
}
