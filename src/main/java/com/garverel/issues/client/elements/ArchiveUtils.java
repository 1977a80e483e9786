package com.garverel.issues.client.elements;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Utilitaires d'archivage de fichiers.
 */
class ArchiveUtils {


	/**
	 * Créer une archive ZIP du contenu du répertoire donné.
	 */
	public static void createArchive(File dir, FilenameFilter filter, File target) throws IOException {
		// listFiles takes only direct children, so subdirectories are not descended; a directory
		// that cannot be read gives null and an empty file.
		createArchive(target, dir.listFiles(filter));
	}

	/**
	 * Créer une archive ZIP des fichiers donnés, ou un fichier vide s'il n'y en a aucun.
	 */
	public static void createArchive(File target, File[] files) throws IOException {
		if(files!=null && files.length>0) {
			ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(target)));
			zipFiles(files, out);
		} else {
			// Delete then create leaves a zero-byte target, which is not a valid ZIP.
			target.delete();
			target.createNewFile();
		}
	}

	
	/**
	 * Archiver les fichiers donnés dans le flux ZIP.
	 */
	public static void zipFiles(File[] files, ZipOutputStream out) throws IOException {
		// Size and CRC are set before putNextEntry; with DEFLATED these values are checked against
		// the written data when the entry is closed.
		out.setMethod(ZipOutputStream.DEFLATED);
		out.setLevel(9);
		// Entries use the bare file name, so two files with the same name would collide.
		for (File file : files) {
			ZipEntry entry = new ZipEntry(file.getName());
			entry.setSize(file.length());
			entry.setTime(file.lastModified());
			entry.setCrc(getCRC(file));
			out.putNextEntry(entry);
			copy(file, out);
			out.closeEntry();
		}
		out.finish();
		// Closing here means the caller's stream cannot be reused after zipFiles.
		out.close();
	}

	
	/**
	 * Calculer le CRC du fichier donné.
	 */
	private static long getCRC(File file) throws IOException {
		CRC32 checksum = new CRC32();
		try (FileInputStream in = new FileInputStream(file)) {
			byte[] buffer = new byte[4096];
			int length;
			// read returns -1 only at end of stream, so a zero-length read still loops on.
			while((length=in.read(buffer)) > -1) {
				checksum.update(buffer, 0, length);
			}
		}
		return checksum.getValue();
	}


	/**
	 * Copier le contenu du fichier donné vers le flux de sortie donné.
	 */
	private static void copy(File file, OutputStream out) throws IOException {
		try (FileInputStream in = new FileInputStream(file)) {
			byte[] buffer = new byte[4096];
			int length;
			while((length=in.read(buffer)) > -1) {
				out.write(buffer, 0, length);
			}
		}
	}

}
