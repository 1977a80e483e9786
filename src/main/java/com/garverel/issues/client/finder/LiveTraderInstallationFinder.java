/*
 * Finds the newest folder whose name contains "axial" inside one vendor folder of the Windows
 * user's roaming application data, using the same filter and ranking as the other finder. Only the
 * Windows branch adds candidates, so on any other system find returns null.
 */
package com.garverel.issues.client.finder;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class LiveTraderInstallationFinder 
extends InstallationFinder {

    @Override
    public File find() {
        String osname = System.getProperty("os.name");
        List<File> candidateDir = new ArrayList<>();
        if (osname.contains("Windows")) {
            StringBuilder applicationDataPath = new StringBuilder();
            applicationDataPath.append(System.getProperty("user.home"));
            applicationDataPath.append(File.separator);
            // These versions keep roaming data under AppData\Roaming; others, such as "Windows
            // XP", use the older Application Data folder.
            if (osname.contains("Vista") || osname.contains("Windows 7") || osname.contains("Windows 8") || osname.contains("Windows 10")) {
                applicationDataPath.append("AppData\\Roaming\\");
            } else {
                applicationDataPath.append("Application Data\\");
            }
            applicationDataPath.append("Fortuneo");
            File applicationData = new File(applicationDataPath.toString());
            if (applicationData.exists()) {
                File[] candidates = applicationData.listFiles(new AxialDirectoryFilter());
                candidateDir.addAll(Arrays.asList(candidates));
            }
        }

        return getLastModifiedDirectory(candidateDir);
    }

    private static class AxialDirectoryFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String name) {
            return name.toLowerCase().contains("axial");
        }
    }

    /**
     * An empty list gives null; otherwise the first strictly newest folder wins, timed by its
     * newest direct child, or for a .app bundle by Contents/Resources/Java.
     */
    protected File getLastModifiedDirectory(List<File> directories) {
        File dir = null;
        long lastModified = 0;
        for (File directory : directories) {
            long time = getDirectoryModificationTime(directory.getName().endsWith(".app") ? new File(directory, "Contents/Resources/Java") : directory);
            if ((dir == null) || (time > lastModified)) {
                dir = directory;
                lastModified = time;
            }
        }
        return dir;
    }

    /**
     * Glob to regex: "update.jar" becomes update\.jar and each * becomes .*, then the pattern is
     * matched against whole file names.
     */
    protected boolean contains(File directory, String name) {
        Pattern pattern = Pattern.compile(name.replaceAll("\\.", "\\\\.").replaceAll("\\*", ".*"));
        for (File file : directory.listFiles()) {
            if (pattern.matcher(file.getName()).matches()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Accepts a folder by an "axial" name in any case, by its Contents/Resources/Java folder when
     * it is a .app bundle, or by holding any of four marker files.
     */
    public boolean isAxialDirectory(File directory) {
        if ((directory == null) || !directory.isDirectory()) {
            return false;
        } else if (directory.getName().toLowerCase().contains("axial")) {
            return true;
        } else if (directory.getName().endsWith(".app")) {
            return isAxialDirectory(new File(directory, "Contents/Resources/Java"));
        } else {
            return contains(directory, "axialfinance-*.jnlp") ||
                    contains(directory, "axial-*.log") ||
                    contains(directory, "launcher.jar") ||
                    contains(directory, "update.jar") ;
        }
    }
}
