package com.garverel.update;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang.SystemUtils;

/**
 * Opérations sur les fichiers du dossier d'installation.
 */
public class FileUtils {

    private static final Logger log = Logger.getLogger(FileUtils.class.getName());

    /**
     * Change les droits du fichier ou dossier donné avec la commande chmod (sans effet sous Windows).
     */
    public static void chmod(String mode, String path) {
        if (SystemUtils.IS_OS_WINDOWS) {
            return;
        }
        try {
            // Arguments go to chmod directly, not through a shell, so a path with spaces stays one
            // argument; chmod's output goes to this process's console.
            Process process = new ProcessBuilder("chmod", mode, path).inheritIO().start();
            // Failures are only logged, never thrown to the caller.
            if (process.waitFor() != 0) {
                log.warning("chmod " + mode + " " + path + " a échoué (" + process.exitValue() + ")");
            }
        } catch (IOException e) {
            log.log(Level.WARNING, "chmod " + mode + " " + path + " impossible", e);
        } catch (InterruptedException e) {
            // Restore the interrupt flag so the caller can still see the interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Remplace le fichier dest par source (source disparaît).
     */
    public static void replace(File source, File dest) throws IOException {
        // Without ATOMIC_MOVE, a move between file systems may be done as a copy then a delete.
        Files.move(source.toPath(), dest.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    /**
     * Empreinte MD5 du contenu du fichier, en hexadécimal minuscule.
     */
    public static String md5(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            return DigestUtils.md5Hex(in);
        }
    }

    /**
     * Premier fichier du dossier (par ordre alphabétique) dont le nom correspond au motif (* et ?),
     * ou null.
     */
    public static File findFile(File directory, String pattern) {
        File[] files = directory.listFiles((dir, name) -> FilenameUtils.wildcardMatch(name, pattern));
        if (files == null || files.length == 0) {
            return null;
        }
        // File order compares path names, case-sensitively on Unix but not on Windows.
        Arrays.sort(files);
        return files[0];
    }
}
