package com.garverel.axialfinance.trading.dialogs;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.commun.archive.FileSelection;
import com.garverel.commun.archive.ZipArchive;
import com.garverel.commun.i18n.Messages;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;

import org.apache.commons.configuration.Configuration;

/**
 * Base for exports: the constructor asks for a destination folder, then calls export with that
 * path and the object.
 */
public abstract class AbstractExportDialog<T> {

	protected Frame owner;
	protected Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Si un objet est fourni, demande le repertoire de destination puis
	 * l'exporte. Si on clique sur Annuler, alors le listener ne sera pas
	 * notifie.
	 *
	 * @param owner
	 * @param object
	 */
	protected AbstractExportDialog(Frame owner, T object) {

		super();

		this.owner = owner;

		// A null object shows no folder chooser, and export is not called.
		if (object != null) {
			// The chooser passes the selected File as the event's new value. That is why it is
			// cast back to File here.
			chooseDestination((e) -> export(((File) e.getNewValue()).getPath(), object));
		}
	}

	protected abstract String getConfigKey();

	/**
	 * Affiche la boite de dialogue de choix du repertoire de destination.
	 * 
	 * @param listener
	 */
	protected void chooseDestination(PropertyChangeListener listener) {

		Configuration config = PreferencesStore.getInstance().getDataConfiguration();

		// chemin d'accès au dernier répertoire ouvert dans ce contexte d'enregistrement
		String currentPath = config.getString(getConfigKey(), System.getProperty("user.home"));

		// initialisation d'une valeur par défaut
		if (currentPath == null || currentPath.isEmpty()) {
			currentPath = System.getProperty("user.home");
		}

		var chooser = new JFileChooser(currentPath);
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setDialogTitle(Messages.getLocalizedString("lib.repdest"));
		chooser.setApproveButtonText(Messages.getLocalizedString("verb.export"));

		// Cancel or close leaves both the stored folder and the listener untouched.
		if (chooser.showDialog(owner, Messages.getLocalizedString("verb.export")) == JFileChooser.APPROVE_OPTION) {

			File selectedDir = chooser.getSelectedFile();

			// The chosen folder is remembered for the next export under the same key.
			config.setProperty(getConfigKey(), selectedDir.getPath());

			listener.propertyChange(new PropertyChangeEvent(this, getConfigKey(), null, selectedDir));
		}
	}

	protected abstract void export(String destinationPath, T object);

	/**
	 * Cree l'archive contenant les fichiers.
	 * 
	 * @param destinationPath fichier de l'archive à générer.
	 * @param files           liste de chemins de fichiers à mettre dans l'archive.
	 */
	protected void createArchive(String destinationPath, List<File> files) {

		// creation de l'archive
		ZipArchive archive = new ZipArchive(new File(destinationPath));

		for (File file : files) {
			// Each file is stored as "parentFolder/fileName", relative to its grandparent. For
			// example, /data/signals/a.xml is added as "signals/a.xml".
			archive.addSelection(new FileSelection(file.getParentFile().getParentFile(), file.getParentFile().getName() + "/" + file.getName(), null));
		}

		try {
			// A compression failure is only logged, and the caller is not told.
			archive.compress();

		} catch (Exception exception) {
			logger.log(Level.WARNING, "Erreur lors de la création de l'archive "+destinationPath, exception);
		}
	}

	/**
	 * Charge en mémoire la liste des identifiants (code) des signaux personnalises.
	 */
	protected List<String> readPersonalSignals(File file) {

		var personalSignals = new ArrayList<String>();

		try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {

			String line;
			while ((line = reader.readLine()) != null) {

				// je ne prends que la première occurence de la ligne
				var startTimescalesPos = line.indexOf("<signal code=\"");
				if (startTimescalesPos >= 0) {
					// The offset 14 is the length of `<signal code="`. The end is the first `">`
					// on the line. For example, `<signal code="Perso3">` gives "Perso3".
					var code = line.substring(startTimescalesPos + 14, line.indexOf("\">"));
					if (code.startsWith("Perso")) {
						boolean exist = false;
						// Duplicates are skipped, and the codes keep their first-seen order.
						for (String aCode : personalSignals) {
							if (aCode.equals(code)) {
								exist = true;
								break;
							}
						}
						if (!exist) {
							personalSignals.add(code);
						}
					}
				}
			}

		} catch (IOException exception) {
			// A read error is logged, and the codes found so far are still returned.
			logger.log(Level.WARNING, "Impossible lire fichier " + file, exception);
		}

		return personalSignals;
	}
}
