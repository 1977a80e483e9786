/*
 * Builds a URLClassLoader over the jar files found directly in one directory. The URL list is
 * computed by a static helper because it must exist before the super constructor call.
 */
package com.garverel.update;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Chargeur de classes sur tous les jars d'un dossier (par ordre alphabétique), après le chargeur
 * parent.
 */
public class DirectoryClassLoader extends URLClassLoader {

    public DirectoryClassLoader(File directory, ClassLoader parent) {
        super(getJars(directory), parent);
    }

    private static URL[] getJars(File directory) {
        // Only the name suffix is checked, case sensitively, so a file ending in .JAR is skipped.
        // If the directory is missing or unreadable, listFiles returns null and the loader gets no
        // URLs.
        File[] files = directory.listFiles((dir, name) -> name.endsWith(".jar"));
        List<URL> urls = new ArrayList<>();
        if (files != null) {
            // Sorting by path fixes the search order, so the jar whose name sorts first supplies a
            // class defined in several jars.
            Arrays.sort(files);
            for (File file : files) {
                try {
                    urls.add(file.toURI().toURL());
                } catch (MalformedURLException e) {
                    throw new IllegalArgumentException(file.toString(), e);
                }
            }
        }
        return urls.toArray(new URL[0]);
    }
}
