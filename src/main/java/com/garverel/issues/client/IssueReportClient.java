/*
 * Shows a Swing window where a user describes a problem, then builds and posts the issue report.
 * main picks a look and feel and shows the frame on the event thread. start then prints
 * environment details, installs the panel with a callback to sendReport, and launches a thread
 * that looks for the installation directory. sendReport reads the panel's fields, resolves a macOS
 * .app bundle to its inner directory, and adds the license, logs, optional database, network data,
 * a directory listing and the Windows application and service lists before sending.
 */
package com.garverel.issues.client;

import com.garverel.issues.client.finder.AxialInstallationFinder;

import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * This class provides a window collecting diagnostic data and sending an
 * issue report to the support team.
 * 
 */
public class IssueReportClient extends JFrame {
    /**
     * Created in start, and read by both the search thread and sendReport, so start must run
     * before either of them.
     */
    private IssueReportPanel panel;

    public static void main(final String[] args) {
        SwingUtilities.invokeLater(() -> {
            try {
                // When the system look and feel is Metal, Nimbus is used if it is installed;
                // otherwise the platform's own look and feel is applied.
                if ("javax.swing.plaf.metal.MetalLookAndFeel".equals(UIManager.getSystemLookAndFeelClassName())) {
                    for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                        if ("Nimbus".equals(info.getName())) {
                            UIManager.setLookAndFeel(info.getClassName());
                            break;
                        }
                    }
                } else {
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                }
            } catch (Exception e) {
                // A failure only leaves the default look and feel in place; the window still
                // opens.
                e.printStackTrace();
            }

            Dimension mainSize = Toolkit.getDefaultToolkit().getScreenSize();
            IssueReportClient client = new IssueReportClient();

            client.setTitle("Axial Finance Support");
            client.setSize(800, 600);
            // Centers the frame; on a 1920x1080 screen the 800x600 window is placed at (560, 240).
            client.setLocation((int) (mainSize.getWidth() - client.getWidth()) / 2,
                    (int) (mainSize.getHeight() - client.getHeight()) / 2);
            // Closing the window disposes the frame instead of calling System.exit.
            client.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
            client.setVisible(true);
            client.start();
        });
    }

    public void start() {
        System.out.println("Diagnostique et Rapport d'erreur pour Axial Finance, Copyright (c) 2009-"
                + Calendar.getInstance().get(Calendar.YEAR) + " Sample Software");

        // Prints the patch level when it is present and not "unknown"; otherwise it prints
        // os.version.
        String patch = System.getProperty("sun.os.patch.level");
        System.out.println(System.getProperty("os.name") + " "
                + (((patch == null) || ("unknown".equals(patch))) ? System.getProperty("os.version") : patch) + " "
                + System.getProperty("os.arch") + " (" + System.getProperty("sun.desktop") + ")");
        System.out.println(System.getProperty("java.vm.name") + " " + System.getProperty("java.version"));
        System.out.println();

        // Runnable.run cannot throw checked exceptions, so an IOException is wrapped in a
        // RuntimeException; the panel's worker catches it and shows it to the user.
        panel = new IssueReportPanel(Locale.getDefault(), () -> {
            try {
                sendReport();
            } catch (IOException ioe) {
                throw new RuntimeException(ioe);
            }
        });

        getContentPane().add(panel);

        // The search runs off the event thread so the window stays responsive while the directory
        // is looked up.
        new Thread("SearchInstall") {
            @Override
            public void run() {
                System.out.println("Recherche du répertoire d'installation d'Axial Finance...");
                File dir = new AxialInstallationFinder().find();
                System.out.println("Répertoire d'installation détecté : " + dir);

                // Fills the field only when it is still empty or blank, so a directory the user
                // picked before the search finished is kept.
                if (dir != null)
                    if ((panel.getDirectory() == null) || (panel.getDirectory().trim().length() == 0))
                        panel.setDirectory(dir.toString());
            }
        }.start();
    }

    public void sendReport() throws IOException {
        // Runs on the panel's background worker after validateForm has confirmed that the
        // directory is not blank.
        File directory = new File(panel.getDirectory());

        // A bundle path such as /Applications/X.app becomes
        // /Applications/X.app/Contents/Resources/Java.
        if (directory.getName().endsWith(".app"))
            directory = new File(directory, "Contents/Resources/Java");

        System.out.println("Répertoire d'installation : " + directory);

        IssueReport report = new IssueReport();
        report.setDescription(panel.getDescription());
        report.setFirstName(panel.getFirstName());
        report.setLastName(panel.getLastName());
        report.setEmail(panel.getEmail());
        // The license comes from a file on disk, not from the form.
        report.setLicense(getLicence(directory));
        report.setLanguage(panel.getLocale().getLanguage());

        System.out.println("Archivage des logs...");
        report.includeLogFiles(directory);
        if (panel.isDatabaseRequested()) {
            System.out.println("Archivage des bases de données...");
            // The database is taken from the data subdirectory of the resolved install directory.
            report.includeDatabase(new File(directory, "data"));
        }

        report.includeNetworkInfo();
        report.includeDirectoryListing("installdir", directory);
        report.includeApplicationsAndServices();
        report.send();
    }

    /**
     * Tries directory/license.key first, then directory/data/license.key, and returns the file's
     * first line. It returns "" when neither file exists or reading fails, and null when the file
     * is empty.
     */
    protected String getLicence(File directory) {
        File file = new File(directory, "license.key");
        if (!file.exists())
            file = new File(directory, "data/license.key");

        String licence = "";
        if (file.exists())
            try (BufferedReader in = new BufferedReader(new FileReader(file))) {
                licence = in.readLine();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }

        return licence;
    }
}
