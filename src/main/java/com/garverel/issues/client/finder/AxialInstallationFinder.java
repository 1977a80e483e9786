/*
 * Finds the installation folder whose name contains "axial" and whose contents changed most
 * recently, by collecting candidates from locations chosen per operating system. find picks those
 * locations from os.name, filters each one with AxialDirectoryFilter and passes the list to
 * getLastModifiedDirectory, which ranks entries by the inherited getDirectoryModificationTime.
 * isAxialDirectory separately recognises a folder by its name or by marker files inside it.
 */
package com.garverel.issues.client.finder;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

public class AxialInstallationFinder 
extends InstallationFinder {

    @Override
    public File find() {
        // Branches match os.name by substring, so any name containing "Windows" takes the first
        // one; on a system matching none of the three, the list stays empty and find returns null.
        String osname = System.getProperty("os.name");
        List<File> candidateDir = new ArrayList<>();
        if (osname.contains("Windows")) {
            for (File root : File.listRoots()) {
                String[] programDirs = new String[] {"Program Files", "Program Files (x86)"};
                for (String programDirName : programDirs) {
                    File programDir = new File(root, programDirName);
                    if (programDir.exists()) {
                        File[] candidates = programDir.listFiles(new AxialDirectoryFilter());
                        candidateDir.addAll(Arrays.asList(candidates));
                    }
                }
            }

            if (osname.contains("Vista") || osname.contains("Windows 7") || osname.contains("Windows 8") || osname.contains("Windows 10")) {
                // Look into the VirtualStore
                File virtualStoreDir = new File(System.getProperty("user.home") + "/AppData/Local/VirtualStore/Program Files");
                if (virtualStoreDir.exists()) {
                    File[] candidates = virtualStoreDir.listFiles(new AxialDirectoryFilter());
                    candidateDir.addAll(Arrays.asList(candidates));
                }
            }

            StringBuilder applicationDataPath = new StringBuilder();
            applicationDataPath.append(System.getProperty("user.home"));
            applicationDataPath.append(File.separator);
            // os.name "Windows 10" gives <user.home>\AppData\Roaming\ followed by the vendor
            // folder, while "Windows XP" matches no test and gives <user.home>\Application Data\
            // instead.
            if (osname.contains("Vista") || osname.contains("Windows 7") || osname.contains("Windows 8") || osname.contains("Windows 10")) {
                applicationDataPath.append("AppData\\Roaming\\");
            } else {
                applicationDataPath.append("Application Data\\");
            }
            applicationDataPath.append("Ariane Software");
            File applicationData = new File(applicationDataPath.toString());
            if (applicationData.exists()) {
                File[] candidates = applicationData.listFiles(new AxialDirectoryFilter());
                candidateDir.addAll(Arrays.asList(candidates));
            }
        } else if (osname.contains("Mac")) {
            File applicationDir = new File("/Applications");

            // Parents searched are each plain subfolder of /Applications (.app bundles are skipped
            // as parents), plus /Applications itself and the user's Desktop.
            List<File> programDirs = new ArrayList<>(Arrays.asList(applicationDir.listFiles(file -> file.isDirectory() && !file.getName().endsWith(".app"))));
            programDirs.add(applicationDir);
            programDirs.add(new File(System.getProperty("user.home") + "/Desktop"));

            for (File programDir : programDirs) {
                if (programDir.exists()) {
                    File[] candidates = programDir.listFiles(new AxialDirectoryFilter());
                    if (candidates != null) {
                        candidateDir.addAll(Arrays.asList(candidates));
                    }
                }
            }            
        } else if (osname.contains("Linux")) {
            File dir = new File("/usr/share");
            if (dir.isDirectory()) {
                File[] candidates = dir.listFiles(new AxialDirectoryFilter());
                candidateDir.addAll(Arrays.asList(candidates));                
            }
        }

        return getLastModifiedDirectory(candidateDir);
    }

    /**
     * Matches any entry, file or folder alike, whose name contains "axial" in any letter case.
     */
    private static class AxialDirectoryFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String name) {
            return name.toLowerCase().contains("axial");
        }
    }

    /**
     * Returns null for an empty list. The first entry is always taken and later ones replace it
     * only when strictly newer, so ties keep the earlier one: times 5, 9, 9 select the second. A
     * .app bundle is timed by its Contents/Resources/Java folder, but the bundle itself is
     * returned.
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

    protected boolean contains(File directory, String name) {
        // Dots are escaped and each * becomes .*, so "axial-*.log" becomes axial-.*\.log;
        // matches() needs the whole name to fit, so "axial-2.log" passes and "old-axial-2.log"
        // does not.
        Pattern pattern = Pattern.compile(name.replaceAll("\\.", "\\\\.").replaceAll("\\*", ".*"));
        for (File file : directory.listFiles()) {
            if (pattern.matcher(file.getName()).matches()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Null and non-folders are rejected first, so contains only lists real folders; after that a
     * folder counts by its name, a .app bundle by its Contents/Resources/Java folder, and any
     * other folder by holding one of four marker files, checked in order.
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
