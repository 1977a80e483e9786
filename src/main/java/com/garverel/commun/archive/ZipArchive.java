/*
 * Writes the files gathered by one or more FileSelection objects into a zip file and reads that
 * file back. compress stores directories as entries ending in '/', and files deflated at level 9;
 * when a password is set each file is deflated, then encrypted through AesEncrypter and stored
 * under its path plus ".aes". extractTo reverses this, decrypting and inflating ".aes" entries
 * when a password is set and copying the rest. verifyChecksums, listEntries and isEncrypted only
 * read the existing file.
 */
package com.garverel.commun.archive;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.Deflater;
import java.util.zip.DeflaterInputStream;
import java.util.zip.InflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.output.NullOutputStream;

public class ZipArchive {

	private File zipFile;
	/**
	 * A null password means no encryption; it must be set before compress or extractTo to take
	 * effect.
	 */
	private String password;
	private List<FileSelection> selections = new ArrayList<FileSelection>();

	public ZipArchive(File zipFile) {

		this.zipFile = zipFile;

	}

	public void setPassword(String password) {

		this.password = password;

	}

	public void addSelection(FileSelection selection) {

		this.selections.add(selection);

	}

	public void compress() throws IOException, GeneralSecurityException {

		// When no selection yields a file, the target is replaced by a zero-byte file instead of a
		// zip; note that collectFiles walks each tree again below.
		if (this.allSelectionsEmpty()) {

			this.zipFile.delete();
			this.zipFile.createNewFile();

			return;

		}

		ZipOutputStream zipOS = new ZipOutputStream(
				new BufferedOutputStream(new FileOutputStream(this.zipFile)));
		zipOS.setMethod(ZipOutputStream.DEFLATED);
		zipOS.setLevel(9);

		AesEncrypter encrypter = null;

		if (this.password != null) {

			encrypter = new AesEncrypter(this.password);

		}

		try {

			for (FileSelection selection : this.selections) {

				for (Map.Entry<String, File> entry : selection.collectFiles()
						.entrySet()) {

					String zipPath = entry.getKey();
					File file = entry.getValue();

					if (file.isDirectory()) {

						// Zip marks directories with a trailing '/', added here if the key lacks
						// it.
						if (!zipPath.endsWith("/")) {

							zipPath = zipPath + '/';

						}

						ZipEntry directoryEntry = new ZipEntry(zipPath);
						directoryEntry.setTime(file.lastModified());
						zipOS.putNextEntry(directoryEntry);
						zipOS.closeEntry();

					} else if (file.exists()) {

						// No size is set for encrypted entries because the stored length depends
						// on compression and padding; the zip stream records it when the entry
						// closes.
						if (this.password != null) {

							ZipEntry fileEntry = new ZipEntry(
									zipPath + ".aes");
							fileEntry.setTime(file.lastModified());
							zipOS.putNextEntry(fileEntry);

							try (InputStream is = new DeflaterInputStream(
									new FileInputStream(file),
									new Deflater(Deflater.BEST_COMPRESSION))) {

								// encrypt writes its header, IV and ciphertext straight into the
								// entry and leaves zipOS open so later entries can follow.
								encrypter.encrypt(is, zipOS);

							}

						} else {

							ZipEntry fileEntry = new ZipEntry(zipPath);
							// The declared size must equal the bytes written, otherwise closing
							// the entry fails.
							fileEntry.setSize(file.length());
							fileEntry.setTime(file.lastModified());
							zipOS.putNextEntry(fileEntry);
							writeFile(file, zipOS);

						}

						zipOS.closeEntry();

					}

				}

			}

			// finish writes the central directory; close in the finally block releases the file
			// even when an entry fails.
			zipOS.finish();

		} finally {

			zipOS.close();

		}

	}

	private boolean allSelectionsEmpty() {

		for (FileSelection selection : this.selections) {

			if (!selection.collectFiles().isEmpty()) {

				return false;

			}

		}

		return true;

	}

	/**
	 * A missing zip file gives an empty list and so counts as not encrypted.
	 */
	public boolean isEncrypted() throws IOException {

		for (String entry : this.listEntries()) {

			if (entry.endsWith(".aes")) {

				return true;

			}

		}

		return false;

	}

	public void extractTo(File destinationDir)
			throws IOException, GeneralSecurityException {

		ZipFile zf = new ZipFile(this.zipFile);

		if (!destinationDir.exists()) {

			destinationDir.mkdirs();

		}

		AesEncrypter encrypter = null;

		if (this.password != null) {

			encrypter = new AesEncrypter(this.password);

		}

		try {

			// A trailing separator keeps a sibling such as "/dest2" from passing the prefix test
			// for "/dest".
			String destDirPath = destinationDir.getCanonicalPath();
			if (!destDirPath.endsWith(File.separator)) {

				destDirPath = destDirPath + File.separator;

			}

			Enumeration<? extends ZipEntry> e = zf.entries();

			while (e.hasMoreElements()) {

				ZipEntry entry = e.nextElement();
				String entryName = entry.getName();
				// The four-character ".aes" suffix is dropped only when a password is set;
				// otherwise the entry is written under its full name.
				if (this.password != null && entryName.endsWith(".aes")) {

					entryName = entryName.substring(0, entryName.length() - 4);

				}
				File destFile = new File(destinationDir, entryName);
				String destPath = destFile.getCanonicalPath();

				// An entry like "../x" resolves outside the destination and stops extraction; the
				// second test lets an entry that resolves to the destination itself pass.
				if (!destPath.startsWith(destDirPath)
						&& !(destPath + File.separator).equals(destDirPath)) {

					throw new IOException(
							"Entrée hors du répertoire de destination dans l'archive "
									+ this.zipFile.getName() + " : "
									+ entry.getName());

				}

				if (entry.isDirectory()) {

					destFile.mkdirs();

					continue;

				}

				// Parent directories are created because a file entry may come without its
				// directory entry.
				destFile.getParentFile().mkdirs();
				InputStream in = zf.getInputStream(entry);

				if (this.password != null && entry.getName().endsWith(".aes")) {

					// Decrypted bytes pass through an inflater to undo the deflation applied
					// before encryption.
					try (OutputStream output = new InflaterOutputStream(
							new FileOutputStream(destFile))) {

						encrypter.decrypt(in, output);

					}

				} else {

					copyStreamToFile(in, destFile);

				}

				in.close();

				destFile.setLastModified(entry.getTime());

			}

		} finally {

			zf.close();

		}

	}

	/**
	 * Recomputes the CRC32 of each file entry's uncompressed data and compares it with the CRC
	 * stored in the archive.
	 */
	public void verifyChecksums() throws IOException {

		try (ZipFile zip = new ZipFile(this.zipFile)) {

			Enumeration<? extends ZipEntry> e = zip.entries();
			while (e.hasMoreElements()) {

				ZipEntry entry = e.nextElement();

				if (!entry.isDirectory()) {

					CheckedOutputStream cos = new CheckedOutputStream(
							new NullOutputStream(), new CRC32());

					IOUtils.copy(zip.getInputStream(entry), cos);

					if (cos.getChecksum().getValue() != entry.getCrc()) {

						throw new IOException(
								"Erreur d'intégrité dans l'archive "
										+ this.zipFile.getName()
										+ " pour l'entrée "
										+ entry.getName());

					}

				}

			}

		}
	}

	/**
	 * Names are returned in the order ZipFile enumerates them.
	 */
	public List<String> listEntries() throws IOException {

		if (!this.zipFile.exists()) {

			return Collections.emptyList();

		}

		List<String> result = new ArrayList<String>();

		try (ZipFile zipFile = new ZipFile(this.zipFile)) {

			Enumeration<? extends ZipEntry> e = zipFile.entries();

			while (e.hasMoreElements()) {

				ZipEntry entry = e.nextElement();
				result.add(entry.getName());

			}

		}

		return result;

	}

	/**
	 * The output is left open because it is the shared zip stream.
	 */
	private static void writeFile(File file, OutputStream output)
			throws IOException {

		try (InputStream in = new FileInputStream(file)) {

			IOUtils.copy(in, output);

		}

	}

	private static void copyStreamToFile(InputStream in, File destFile)
			throws IOException {

		try (OutputStream output = new BufferedOutputStream(
				new FileOutputStream(destFile))) {

			IOUtils.copy(in, output);

		}

	}
}
