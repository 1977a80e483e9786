/*
 * A Swing form that collects the reporter's name, email, problem description and installation
 * directory, plus a choice to include the database. All labels come from the "support" resource
 * bundle for the given locale. The directory can only be set through a file chooser or
 * setDirectory, because the field itself is read-only. Pressing send validates the form, swaps the
 * button for an indeterminate progress bar and runs the supplied action on a SwingWorker thread.
 * Any throwable is shown in an error dialog, and done restores the button. The getters let the
 * action read what the user entered.
 */
package com.garverel.issues.client;

import com.garverel.issues.client.finder.AxialInstallationFinder;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Locale;
import java.util.PropertyResourceBundle;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.filechooser.FileFilter;

import net.miginfocom.swing.MigLayout;

public class IssueReportPanel extends JPanel {
    private JTextField firstNameField;
    private JTextField lastNameField;
    private JTextField emailField;
    private JTextPane descriptionField;
    private JTextField directoryField;
    private JCheckBox databaseCheckBox;

    /**
     * Supplies every label and message, and also the locale returned by getLocale.
     */
    private ResourceBundle bundle;
    /**
     * Runs on the worker thread, never on the event thread.
     */
    private Runnable reportAction;

    public IssueReportPanel(Locale locale, Runnable r) {
        // getBundle throws MissingResourceException when no "support" bundle is found, and each
        // getString call throws the same for a missing key.
        bundle = PropertyResourceBundle.getBundle("support", locale);
        reportAction = r;

        JLabel firstNameLabel = new JLabel(bundle.getString("form.firstname"));
        JLabel lastNameLabel = new JLabel(bundle.getString("form.lastname"));
        JLabel emailLabel = new JLabel(bundle.getString("form.email"));
        firstNameField = new JTextField(25);
        lastNameField = new JTextField(25);
        emailField = new JTextField(25);

        JLabel descriptionLabel = new JLabel(bundle.getString("form.description") + " : ");
        descriptionField = new JTextPane();
        JScrollPane scroller = new JScrollPane(descriptionField);

        JLabel directoryLabel = new JLabel(bundle.getString("form.install-directory") + " :");
        directoryField = new JTextField();
        // Neither editable nor focusable, so only the chooser or setDirectory can change its text.
        directoryField.setEditable(false);
        directoryField.setFocusable(false);

        final JFileChooser chooser = new JFileChooser();
        // The chooser selects directories by default. When os.name contains "Mac" it switches to
        // files filtered to names ending in .app, starting in /Applications; on Windows it starts
        // in C:/Program Files.
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

        if (System.getProperty("os.name").contains("Mac")) {
            chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
            chooser.setCurrentDirectory(new File("/Applications"));
            chooser.setFileFilter(new FileFilter() {
                @Override
                public boolean accept(File f) {
                    return f.getName().endsWith(".app");
                }

                @Override
                public String getDescription() {
                    return "Applications";
                }
            });
        } else if (System.getProperty("os.name").contains("Windows")) chooser.setCurrentDirectory(new File(
                "C:/Program Files"));

        chooser.setMultiSelectionEnabled(false);
        JButton directoryButton = new JButton(bundle.getString("form.change"));
        directoryButton.addActionListener(e -> {
            // Opens the chooser at the directory currently shown in the field.
            if (directoryField.getText() != null) chooser.setCurrentDirectory(new File(directoryField.getText()));

            chooser.showOpenDialog(IssueReportPanel.this);

            // Cancelling can leave no selection, and then the field keeps its previous value.
            File dir = chooser.getSelectedFile();
            if (dir != null) directoryField.setText(dir.toString());
        });

        databaseCheckBox = new JCheckBox(bundle.getString("form.include-workspace"));
        databaseCheckBox.setOpaque(false);

        final JProgressBar progressBar = new JProgressBar();
        progressBar.setString(bundle.getString("message.sending"));
        progressBar.setStringPainted(true);
        progressBar.setIndeterminate(true);
        progressBar.setVisible(false);

        final JButton sendButton = new JButton(bundle.getString("form.send"));
        sendButton.setSize(directoryButton.getSize());
        sendButton.addActionListener((ActionEvent e) -> {
            // An invalid form shows its own dialog and leaves the button as it is.
            if (!validateForm()) return;

            // Hiding and disabling the button blocks a second send while one is running; done
            // undoes this.
            sendButton.setEnabled(false);
            sendButton.setVisible(false);
            progressBar.setVisible(true);

            new SwingWorker<Object, Object>() {
                @Override
                protected Object doInBackground() {
                    // Catching Throwable also covers the RuntimeException that wraps an
                    // IOException from the client callback.
                    try {
                        reportAction.run();
                    } catch (Throwable t) {
                        t.printStackTrace();

                        String title = bundle.getString("error.title");
                        // For a wrapped IOException the line reads "(RuntimeException)
                        // java.io.IOException: ..." because a RuntimeException built from a cause
                        // uses the cause's toString as its message.
                        String message = bundle.getString("error.message") + "\n(" + t.getClass().getSimpleName() + ") "
                                + t.getMessage() + "\n";
                        // doInBackground runs off the event thread, so the dialog is posted back
                        // to it with invokeLater.
                        SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(IssueReportPanel.this, message, title,
                                JOptionPane.ERROR_MESSAGE));
                    }

                    return null;
                }

                @Override
                protected void done() {
                    sendButton.setEnabled(true);
                    sendButton.setVisible(true);
                    progressBar.setVisible(false);
                }
            }.execute();
        });

        // Three columns for label, field and button; growth weights of 10 and 200 give the middle
        // column most of the extra width.
        setLayout(new MigLayout("fillx, ins 1u", "[grow 10][grow 200][]"));
        add(firstNameLabel);
        add(firstNameField, "span");
        add(lastNameLabel);
        add(lastNameField, "span");
        add(emailLabel);
        add(emailField, "span, wrap 2u");
        add(descriptionLabel, "span");
        add(scroller, "span, growx, height 150px, wrap 2u");
        add(directoryLabel, "span, growx");
        add(directoryField, "span 2, growx");
        add(directoryButton, "width button, wrap 2u");
        add(databaseCheckBox, "span, wrap 2u");
        // hidemode 3 makes an invisible component take no space, so the send button and the
        // progress bar occupy the same row as they swap.
        add(sendButton, "tag right, span, wrap, hidemode 3");
        add(progressBar, "tag right, span, growx, hidemode 3");
    }

    /**
     * Rejects a blank directory first and then one the installation finder does not recognize,
     * showing an unparented dialog each time.
     */
    public boolean validateForm() {
        String directory = directoryField.getText();

        if (directory == null || directory.trim().length() == 0) {
            JOptionPane.showMessageDialog(null, bundle.getString("error.missing-directory"));
            return false;
        }

        if (!new AxialInstallationFinder().isAxialDirectory(new File(directory))) {
            JOptionPane.showMessageDialog(null, bundle.getString("error.wrong-directory"));
            return false;
        }

        return true;
    }

    public String getDirectory() {
        return directoryField.getText();
    }

    public void setDirectory(String directory) {
        directoryField.setText(directory);
    }

    public String getFirstName() {
        return firstNameField.getText();
    }

    public String getLastName() {
        return lastNameField.getText();
    }

    public String getEmail() {
        return emailField.getText();
    }

    public String getDescription() {
        return descriptionField.getText();
    }

    public boolean isDatabaseRequested() {
        return databaseCheckBox.isSelected();
    }

    /**
     * Returns the locale of the bundle actually loaded, not the requested one. If only the base
     * bundle exists, this is the root locale, and its language is an empty string.
     */
    @Override
    public Locale getLocale() {
        return bundle.getLocale();
    }
}
