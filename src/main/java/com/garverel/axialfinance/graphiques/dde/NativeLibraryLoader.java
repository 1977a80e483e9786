package com.garverel.axialfinance.graphiques.dde;

import com.sun.jna.NativeLibrary;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.FileUtils;

public class NativeLibraryLoader {
   private static Logger log = Logger.getLogger(NativeLibraryLoader.class.getName());

   /**
    * Recherche et charge une bibliothèque native à partir des emplacements
    * suivants :
    * (1) Répertoire win32-x86 du classpath (suffixé par -64 si le JRE est 64 bits)
    * (2) Répertoires indiqués dans la propriété 'java.library.path'
    *
    * Les emplacements sont cherchés dans l'ordre ci-dessus, le premier qui convient est
    * utilisé. Un CRC différent de celui attendu est seulement signalé.
    */
   public static boolean loadLibrary(String libname, long crc) {

      // recherche de l'emplacement de la bibliothèque
      File nativeLib = findLibrary(libname);
      if (nativeLib!=null) {
         log.info("Bibliothèque native trouvée : " + nativeLib);

         // vérification de l'intégrité de la bibliothèque
         try {
            // The CRC is only checked and logged. The library is loaded even when the checksum
            // differs or cannot be read.
            long crc2 = FileUtils.checksumCRC32(nativeLib);
            if (crc != crc2) {
               log.warning("Bibliothèque " + nativeLib + " probablement corrompue (CRC: " + Long.toHexString(crc2).toUpperCase() + ", " + nativeLib.length()/1024 + "K)");
            }
         }
         catch (IOException e) {
            log.log(Level.WARNING, "Impossible de vérifier l'intégrité de la bibliothèque " + nativeLib, e);
         }

         // chargement de la bibliothèque dans le JVM
         try {
            // Any Throwable is caught here, including UnsatisfiedLinkError, so a load failure
            // makes the method return false instead of propagating.
            System.load(nativeLib.getAbsolutePath());
            return true;
         }
         catch (Throwable e) {
            log.log(Level.WARNING, "Impossible d'initialiser la bibliothèque " + nativeLib, e);
            logLibraryPath();
            return false;
         }
      }
      else {
         log.warning("Impossible de trouver la bibliothèque " + libname + ".dll");
         logLibraryPath();
         return false;
      }
   }

   private static File findLibrary(String libname) {

      // emplacement des bibliothèques natives
      String libdir = "win32-x86";

      // dans le cas d'un JRE 64 bits, le répertoire est suffixé par '-64'
      if ("64".equals(System.getProperty("sun.arch.data.model"))) {
         libdir += "-64";
      }

      // (1) teste si la bibliothèque est disponible dans ce répertoire du
      // classpath
      URL resUrl = Thread.currentThread().getContextClassLoader().getResource(libdir + "/" + libname + ".dll");
      if (resUrl != null) {
         log.info("Bibliothèque native trouvée sur le classpath : " + resUrl);
         try
         {
            // on récupère l'emplacement local de la bibliothèque
            NativeLibrary nLib = NativeLibrary.getInstance(libname);
            return nLib.getFile();
         }
         catch (Exception e)
         {
            log.log(Level.WARNING, "Impossible de charger la bibliothèque native sur le classpath", e);
         }
         return null;
      }

      // (2) recherche de la bibliothèque parmi les répertoires de 'java.library.path'
      for (String dir : System.getProperty("java.library.path").split(System.getProperty("path.separator"))) {
         File lib = new File(dir,libname + ".dll");
         if (lib.exists()) {
            return lib;
         }
      }

      return null;
   }

   private static void logLibraryPath() {
      StringBuilder sb = new StringBuilder();
      sb.append("java.library.path: \n");
      // The path is split on ';' here, the Windows separator, while findLibrary uses
      // path.separator.
      for (String entry : System.getProperty("java.library.path").split(";")) {
         sb.append("        " + new File(entry).getAbsolutePath() + "\n");
      }
      log.info(sb.toString());
   }
}
