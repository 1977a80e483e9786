package com.garverel.update;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Met à jour les fichiers du dossier d'installation d'après les ressources du serveur : seules
 * celles dont le contenu a changé sont téléchargées.
 */
public class ResourcesUpdater {

    private Logger log = Logger.getLogger(getClass().getName());
    private File directory;
    private List<URLResource> resources = new ArrayList<>();
    /**
     * Cache of the resources to download; null means not computed yet.
     */
    private List<URLResource> updates;

    public ResourcesUpdater(File directory) {
        this.directory = directory;
    }

    public void addResource(URLResource resource) {
        resources.add(resource);
        // Drops the cached list so the next query checks every resource again, the new one
        // included.
        updates = null;
    }

    private File getFile(URLResource resource) {
        return new File(directory, resource.getPath());
    }

    /**
     * Ressources dont le fichier local est absent ou différent; une ressource que le serveur ne
     * décrit pas est laissée de côté.
     */
    private List<URLResource> getUpdates() {
        // The check runs once. A local file that changes later is not seen until another resource
        // is added.
        if (updates == null) {
            updates = new ArrayList<>();
            for (URLResource resource : resources) {
                try {
                    if (resource.isContentChanged(getFile(resource))) {
                        updates.add(resource);
                    }
                } catch (IOException e) {
                    log.log(Level.WARNING, "Impossible de vérifier " + resource.getURL(), e);
                }
            }
        }
        return updates;
    }

    public boolean hasUpdates() {
        return !getUpdates().isEmpty();
    }

    public boolean isUpdated(URLResource resource) {
        return getUpdates().contains(resource);
    }

    /**
     * Taille totale en octets des fichiers à télécharger.
     */
    public long getUpdateLength() {
        long length = 0;
        for (URLResource resource : getUpdates()) {
            try {
                // A negative length counts as zero: lengths 100 and -1 give 100. A size that
                // cannot be read adds nothing.
                length += Math.max(0, resource.getContentLength());
            } catch (IOException e) {
                log.log(Level.WARNING, "Taille inconnue pour " + resource.getURL(), e);
            }
        }
        return length;
    }

    /**
     * Télécharge les fichiers modifiés. Une erreur (ou l'interruption par l'utilisateur) arrête la
     * mise à jour, est signalée au listener et renvoie false.
     */
    public boolean update(DownloadListener listener) {
        for (URLResource resource : getUpdates()) {
            File file = getFile(resource);
            try {
                log.info("Téléchargement de " + resource.getURL());
                resource.download(file, listener);
            } catch (IOException | RuntimeException e) {
                log.log(Level.SEVERE, "Erreur pendant le téléchargement de " + resource.getURL(), e);
                listener.error(new DownloadEvent(resource.getPath(), e));
                return false;
            }
        }
        return true;
    }
}
