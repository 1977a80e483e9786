/*
 * Writes a recursive listing of one directory into a text attachment, which is returned
 * compressed. Each entry gets one line with its permissions, size, modification time and absolute
 * path. Within a folder, files come before subfolders, and each subfolder's own line is followed
 * by its contents.
 */
package com.garverel.issues.client.elements;

import com.garverel.issues.client.form.Attachment;
import com.garverel.issues.client.form.CompressedAttachment;
import com.garverel.issues.client.form.TextAttachment;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Un élément de rapport énumère le contenu d'un dossier.
 */
public class DirectoryListingReportElement extends ReportElement {

	private File directory;


	public DirectoryListingReportElement(File directory) {

		this.directory = directory;
	}

	@Override
	public Attachment getContent() throws IOException {

		// Créer l'attachement texte
		TextAttachment attachment = new TextAttachment("files.txt");

		// Lister les fichiers
		enumerateFile(directory, attachment.getBuffer(), 0);

		return new CompressedAttachment(attachment);
	}

	/**
	 * Écrit les informations du dossier donné et de son contenu, récursivement.
	 *
	 * @param out flux dans lequel écrire.
	 */
	private void enumerateFile(File dir, PrintWriter out, final int depth) {

		printFileInfo(dir, out);
		
		File[] children = dir.listFiles();
		// The folder's own line is already printed, so an unreadable folder only needs the flush
		// before returning.
		if(children == null) { // Dossier illisible
			out.flush();
			return;
		}
		
		final List<File> files = new ArrayList<File>(Arrays.asList(children));
		files.sort((file1, file2) -> {
			// XOR is true only when exactly one of the two is a directory. The subtraction then
			// gives 1 or -1, which puts directories after files; otherwise entries are ordered by
			// path.
			if(file1.isDirectory() ^ file2.isDirectory()) { // Dossiers en dernier
				return (file1.isDirectory() ? 1 : 0) - (file2.isDirectory() ? 1 : 0);
			}
			return file1.compareTo(file2);
		});
		
		for (File file : files) {
			if (file.isDirectory()) {
				// Below depth 100, deeper subfolders are skipped entirely, including their own
				// line.
				if(depth < 100) {
					enumerateFile(file, out, depth+1);
				}
			} else {
				printFileInfo(file, out);
			}
		}
		
		out.flush();
	}

	private void printFileInfo(File file, PrintWriter out) {

		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			out.print(file.canRead() ? "r" : "-");
			out.print(file.canWrite() ? "w" : "-");
			out.print(file.canExecute() ? "x" : "-");
			out.print("   ");
		} catch(Throwable e) {
			// ignore
		}

		String length = file.isDirectory() ? "" : String.valueOf(file.length());
		// Sizes are right-aligned in a 12-character column, so a 4096-byte file gets 8 leading
		// spaces and a directory gets 12 blanks.
		for (int j = 0; j < 12 - length.length(); j++) {
			out.print(" ");
		}
		out.print(length);
		out.print("   ");

		out.print(fmt.format(new Date(file.lastModified())));
		out.print("   ");
		out.print(file.getAbsolutePath());
		if (file.isDirectory()) {
			out.print(File.separator);
		}

		out.println();
	}
	
}
