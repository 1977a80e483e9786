/*
 * Base for file import choosers, in which the constructor itself does the work. It opens a
 * multi-select file chooser rooted at the folder remembered under the subclass's config key, or at
 * the home directory, and shows only files with the subclass's extension. On approval it stores
 * the parent folder of the first chosen file and passes every chosen file to importFiles. Because
 * the abstract methods run from this constructor, they execute before subclass field initialisers
 * and must not rely on subclass fields.
 */
package com.garverel.axialfinance.trading.dialogs;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.commun.i18n.Messages;

import java.awt.Frame;
import java.io.File;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.io.FilenameUtils;

/**
 * Import file. 
 * 
 */
public abstract class FileImportDialog {

    /**
     * Shared data configuration. The last import folder is read from it and written back to it
     * under getConfigKey().
     */
    protected Configuration config = PreferencesStore.getInstance().getDataConfiguration();
    protected Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Extension file. 
     */
    protected abstract String getExtension();

    /**
     * Import files. 
     */
    protected abstract void importFiles(File[] files);

    /**
     * Dialog title. 
     */
    protected abstract String getTitle();

    /**
     * File config key. 
     */
    protected abstract String getConfigKey();

    /**
     * Ask for the files to import, then import them. 
     */
    protected FileImportDialog(Frame frame) {

        // Falls back to the home directory when no folder is stored; a stored blank path also
        // falls back.
        String root = config.getString(getConfigKey(), System.getProperty("user.home"));
        if(root == null|| root.isEmpty()){
            root = System.getProperty("user.home");
        }
        // Open file dialog box. 
        final JFileChooser c = new JFileChooser(root);

        // Filter import extension. 
        c.addChoosableFileFilter(new ImportFileFilter());

        // Dialog import. 
        c.setDialogType(JFileChooser.SAVE_DIALOG);
        // Restricts the chooser to plain files, hides the all-files filter so only the import
        // filter applies, and allows several files to be picked.
        c.setFileSelectionMode(JFileChooser.FILES_ONLY);
        c.setAcceptAllFileFilterUsed(false);
        c.setMultiSelectionEnabled(true);
        c.setDialogTitle(getTitle());
        c.setApproveButtonText(Messages.getLocalizedString("verb.import"));

        // Wait for dialog. 
        int returnVal = c.showDialog(frame, Messages.getLocalizedString("verb.import"));
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File[] files = c.getSelectedFiles();
            if(files != null && files.length > 0){
                // Save data path. 
                config.setProperty(getConfigKey(),files[0].getParentFile().toString());

                // Import file. 
                importFiles(files);
            } else {
                // Reached when the chooser is approved with no file selected.
                JOptionPane.showMessageDialog(ContexteBourse.getPlatform(),
                        Messages.getLocalizedString("mes.noselectfile"), Messages.getLocalizedString(
                                "word.error"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Import file filter. 
     */
    private class ImportFileFilter extends FileFilter {

        @Override
        public boolean accept(File f) {
            // Accept all directories and all files with the import extension.
            if (f.isDirectory()) {
                return true;
            }

            // The file's extension is lower-cased before comparison. "Rules.ZIP" yields "zip",
            // which matches only if getExtension() returns lowercase text.
            String extension = FilenameUtils.getExtension(f.getName()).toLowerCase();
            if (extension != null) {
                return extension.equals(getExtension());
            }

            return false;

        }

        @Override
        public String getDescription() {
            // Label shown in the chooser's filter list, built from the subclass extension.
            return "Fichiers  *." + getExtension();
        }
    }

}
