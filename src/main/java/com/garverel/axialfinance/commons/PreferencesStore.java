/*
 * Keeps a single shared preference store, created when the class loads. It reads
 * preferences.properties under props_var in the data path, creating an empty file if it is
 * missing. It hands out the file through a DataConfiguration wrapper under two getter names, with
 * auto-save on.
 */
package com.garverel.axialfinance.commons;

import com.garverel.axialfinance.bourse.ContexteBourse;

import java.io.File;

import org.apache.commons.configuration.DataConfiguration;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.apache.commons.io.FileUtils;

public class PreferencesStore {

  private static PreferencesStore instance = new PreferencesStore();
  
  private PropertiesConfiguration config;
  private DataConfiguration dataConfig;
  
  public static PreferencesStore getInstance() {
    return instance;
  }

  private PreferencesStore() {
      load();
  }

  /**
   * Initialise la configuration
   */
  private void load() {
      try {
          File configFile = new File(ContexteBourse.getDataPath(), "props_var/preferences.properties");
          if (!configFile.exists()) {
              FileUtils.touch(configFile);
          }
          // Crée une nouvelle configuration pour accéder au fichier de préférences
          config = new PropertiesConfiguration(configFile);
          // The subclass only makes writes through this wrapper synchronized; reads are not.
          dataConfig = new DataConfiguration(config) {
              @Override
              public synchronized void setProperty(String key, Object value) {
                  super.setProperty(key, value);
              }
          };
          // With auto-save, each property change rewrites the file, so save() is only needed for
          // changes made some other way.
          config.setAutoSave(true);
          config.getLayout().setForceSingleLine(true);
      } catch (Exception ex) {
          ex.printStackTrace();
      }
  }

  /**
   * Sauvegarde les préférences
   */
  public void save() {
      try {
          config.save();
      } catch (Exception ex) {
          ex.printStackTrace();
      }
  }

  /**
   * Renvoie la configuration
   */
  public DataConfiguration getDataConfiguration() {
      return dataConfig;
  }

  /**
   * Renvoie la configuration, sous le nom qu'emploient certains écrans
   */
  public DataConfiguration getConfiguration() {
      return dataConfig;
  }

  /**
   * Recharge la configuration
   */
  public void reload() {
      // Builds new objects, so a DataConfiguration obtained before the reload keeps pointing to
      // the old one.
      load();
  }
}
