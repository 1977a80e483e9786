/*
 * Packages the files directly inside one directory into a temporary ZIP, keeping those whose names
 * match a comma-separated include glob and no exclude glob, and returns it as an application/zip
 * attachment. The constructors compile the globs to regexes once, and getContent builds a filename
 * filter from them for ArchiveUtils.
 */
package com.garverel.issues.client.elements;

import com.garverel.issues.client.form.Attachment;
import com.garverel.issues.client.form.FileAttachment;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.regex.Pattern;

/**
 * Un élément de rapport archive un répertoire dans un fichier ZIP.
 */
public class ArchiveReportElement extends ReportElement {

	private String name;
	
	private File directory;
	
	private Pattern[] includes = new Pattern[0];
	
	private Pattern[] excludes = new Pattern[0];
	
	
	public ArchiveReportElement(String name, File directory, String includes) {
		this.name = name;
		this.directory = directory;
		this.includes = parsePatterns(includes);
	}
	
	public ArchiveReportElement(String name, File directory, String includes, String excludes) {
		this(name, directory, includes);
		this.excludes = parsePatterns(excludes);
	}
	
	private Pattern[] parsePatterns(String globlist) {
		String[] globs = globlist.split(",");
		Pattern[] patterns = new Pattern[globs.length];
		for (int i = 0; i < globs.length; i++) {
			// Literal text sits inside \Q...\E, and each * or ? closes the quote for .* or . and
			// then reopens it, so "*.log" becomes ^\Q\E.*\Q.log\E$, which matches "app.log" but
			// not "app.log.1".
			patterns[i] = Pattern.compile("^\\Q"+globs[i].replace("*", "\\E.*\\Q").replace("?", "\\E.\\Q")+"\\E$");
		}
		return patterns;
	}
	
	private boolean matches(String s, Pattern[] patterns) {
		for (Pattern pattern : patterns) {
			if (pattern.matcher(s).matches()) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public Attachment getContent() throws IOException {
		
		// Créer le fichier ZIP temporaire
		File archive = File.createTempFile(name, ".zip");
		archive.deleteOnExit();

		// Construire le filtre de fichiers
		FilenameFilter filter = (dir, name) -> {
			// Exclusions are tested first, so a name matching both lists is left out.
			if(matches(name, excludes)) {
				return false;
			}
			return matches(name, includes);
		};

		// Créer l'archive
		ArchiveUtils.createArchive(directory, filter, archive);

		log.info(archive+" : "+archive.length()+" octets");
		
		return new FileAttachment(archive, "application/zip");
	}

}
