/*
 * Base for finders whose find returns an installation folder, with a helper giving the newest
 * modification time among a folder's direct children, or 0.
 */
package com.garverel.issues.client.finder;

import java.io.File;

public abstract class InstallationFinder {

    public abstract File find();

    protected long getDirectoryModificationTime(File directory) {
        long lastModified = 0;
        if (directory.isDirectory()) {
            for (File file : directory.listFiles()) {
                if (file.lastModified() > lastModified) {
                    lastModified = file.lastModified();
                }
            }
        }
        return lastModified;
    }

}
