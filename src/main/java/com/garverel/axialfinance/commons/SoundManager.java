package com.garverel.axialfinance.commons;

import com.garverel.axialfinance.bourse.ContexteBourse;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.lang.SystemUtils;

/**
 * Gère la liste des fichiers son, intégrés dans l'application et utilisateur
 */
public class SoundManager {

  /**
   * Created eagerly; sounds stay empty until loadSounds is called.
   */
  private static SoundManager instance = new SoundManager();
  private List<SoundFile> sounds = new ArrayList<>();
  private Map<String, String> aliases = new HashMap<>();
  private Logger logger;
  
  public static synchronized SoundManager getInstance() {
      return instance;
  }

  /**
   * Older .aiff and .wav names, such as ones kept in preferences, are mapped to the .ogg files now
   * supplied.
   */
  public SoundManager() {
      aliases.put("Basso.aiff", "Basso.ogg");
      aliases.put("Blow.aiff", "Blow.ogg");
      aliases.put("Frog.aiff", "Frog.ogg");
      aliases.put("Glass.aiff", "Glass.ogg");
      aliases.put("Ping.aiff", "Ping.ogg");
      aliases.put("Purr.aiff", "Purr.ogg");
      aliases.put("Submarine.aiff", "Submarine.ogg");
      aliases.put("Hero.aiff", "Hero.ogg");
      aliases.put("bing.wav", "bing.ogg");
      aliases.put("ding.wav", "ding.ogg");
      aliases.put("gun.wav", "gun.ogg");
      aliases.put("notify.wav", "notify.ogg");
      aliases.put("psitt.wav", "psitt.ogg");
      aliases.put("ringout.wav", "ringout.ogg");
      logger = Logger.getLogger(SoundManager.class.getName());
  }

  /**
   * Renvoie la liste des sons
   */
  public List<SoundFile> getSounds() {
      return sounds;
  }

  /**
   * Renvoie le son correspondant au nom donné ou null si pas trouvé
   *
   * @param fileName nom de fichier, non null
   * @return son correspondant ou null si inconnu
   */
  public SoundFile findSound(String fileName) {
      // Names without an alias are looked up as given; the first match in sorted order wins.
      String alias = aliases.getOrDefault(fileName, fileName);
      for (SoundFile s : sounds) {
          if (s.getFileName().equals(alias)) {
              return s;
          }
      }
      return null;
  }

  /**
   * Ajoute un son
   *
   * @param soundFile fichier externe
   */
  public void addSound(SoundFile soundFile) {
      sounds.add(soundFile);
      // Re-sorts by lower-cased base name so the list stays in case-insensitive alphabetical
      // order.
      sounds.sort(Comparator.comparing(s -> s.getBaseName().toLowerCase()));
  }

  /**
   * Supprime le son donné
   *
   * @param soundFile fichier
   */
  public void removeSound(SoundFile soundFile) {
      // Built-in sounds cannot be removed; the call is then silently ignored.
      if (!soundFile.isFromResources()) {
          sounds.remove(soundFile);
      }
  }

  /**
   * Charge la liste des sons intégrés et utilisateur
   */
  public void loadSounds() {
      // Paquet de sons fournis pour chaque système
      String[] soundFiles = new String[0];
      if (SystemUtils.IS_OS_WINDOWS) {
          soundFiles = new String[]{"bing.ogg", "ding.ogg", "gun.ogg", "notify.ogg", "psitt.ogg", "ringout.ogg"};
      } else if (SystemUtils.IS_OS_MAC_OSX) {
          soundFiles = new String[]{"Basso.ogg", "Blow.ogg", "Frog.ogg", "Glass.ogg", "Ping.ogg", "Purr.ogg", "Submarine.ogg", "Hero.ogg"};
      }
      // Acquisition des sons fournis par l'application
      for (String sound : soundFiles) {
          URL res = SoundManager.class.getResource("/sounds/" + sound);
          if (res != null) {
              // Works only when the resource is a plain file; inside a jar, getFile gives a path
              // that is not a real file.
              File file = new File(res.getFile());
              SoundFile soundFile = new SoundFile(file);
              soundFile.setFromResources(true);
              sounds.add(soundFile);
          } else {
              logger.warning("Fichier son inconnu " + sound);
          }
      }
      // Acquisition des sons installés par l'utilisateur
      File soundsDir = new File(ContexteBourse.getDataPath() + "sounds");
      if (!soundsDir.exists()) {
          soundsDir.mkdirs();
      }
      File[] listFiles = soundsDir.listFiles();
      if (listFiles != null) {
          for (File file : listFiles) {
              String name = file.getName();
              // Built from the file name only, not the full path in the sounds directory.
              SoundFile soundFile = new SoundFile(name);
              // Files without both a base name and an extension are skipped.
              if (soundFile.hasBaseAndExtension()) {
                  sounds.add(soundFile);
              }
          }
      }
      sounds.sort(Comparator.comparing(s -> s.getBaseName().toLowerCase()));
  }
}
