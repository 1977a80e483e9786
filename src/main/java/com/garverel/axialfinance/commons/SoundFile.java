package com.garverel.axialfinance.commons;

import com.garverel.axialfinance.graphiques.SoundPreferencesDialog;

import java.io.File;
import java.net.URL;

import org.apache.commons.lang.StringUtils;

/**
 * Classe définissant un fichier son
 */
public class SoundFile {
	private File file;
	private String fileName, baseName, extension;
	// Indique s'il s'agit de fichier en ressources
	private boolean fromResources;

	/**
	 * Constructeur basé sur un File
	 * @param file le fichier son
	 */
	public SoundFile(File file) {
		this.file = file;
		this.fileName = file.getName();
		// Only the last dot splits the name: "a.b.wav" gives base "a.b" and extension "wav".
		int idx = fileName.lastIndexOf(".");
		// idx > 0 excludes names starting with a dot and names without one; baseName and extension
		// then stay null.
		if (idx > 0) {
			this.baseName = fileName.substring(0, idx);
			this.extension = fileName.substring(idx+1);
		}
	}

	/**
	 * Constructeur basé sur le nom de fichier
	 * @param fileName le nom du fichier son
	 */
	public SoundFile(String fileName) {
		// Built from a name only, file stays null; play() rebuilds the path from the name instead.
		this.fileName = fileName;
		int idx = fileName.lastIndexOf(".");
		if (idx > 0) {
			this.baseName = fileName.substring(0, idx);
			this.extension = fileName.substring(idx+1);
		}
	}

	/**
	 * @return the file
	 */
	public File getFile() {
		return file;
	}
	/**
	 * @return the fileName
	 */
	public String getFileName() {
		return fileName;
	}
	/**
	 * @return the baseName
	 */
	public String getBaseName() {
		return baseName;
	}
	/**
	 * @return the extension
	 */
	public String getExtension() {
		return extension;
	}

	/**
	 * Indique si le nom du son a une base et une extension
	 * @return true si le nom a une base et une extension (par exemple "1.wav"),
	 * false sinon
	 */
	public boolean hasBaseAndExtension() {
		return StringUtils.isNotBlank(baseName) && StringUtils.isNotBlank(extension);		
	}

	/**
	 * @return the fromResources
	 */
	public boolean isFromResources() {
		return fromResources;
	}

	/**
	 * @param fromResources the fromResources to set
	 */
	public void setFromResources(boolean fromResources) {
		this.fromResources = fromResources;
	}

	/**
	 * Déclenche la lecture de ce son. Reconstitue le chemin vers le fichier
	 * d'après son nom, en ressources ou dans le dossier des sons
	 */
	public void play() {
		// fromResources must be set before play() for a resource sound; it defaults to false.
		if (isFromResources()) {
			// Lecture d'un son en ressources
			String path = "sounds/" + getFileName();
			// getResource returns null when the resource is missing; that null reaches playUrl.
			URL url = getClass().getClassLoader().getResource(path);
			new SoundPlayer().playUrl(url);
		} else {
			// Lecture d'un fichier externe
			File file = new File(SoundPreferencesDialog.soundFolder, getFileName());
			// An external sound whose file no longer exists is skipped silently.
			if (file.exists())
				new SoundPlayer().playFile(file);
		}
	}
}
