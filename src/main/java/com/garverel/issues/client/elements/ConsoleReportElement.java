package com.garverel.issues.client.elements;

import com.garverel.issues.client.form.Attachment;
import com.garverel.issues.client.form.FileAttachment;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

/**
 * Un élément de rapport affiche les logs systèmes du poste.
 */
public class ConsoleReportElement extends ReportElement {

	@Override
	public Attachment getContent() throws IOException {
		
		File console = File.createTempFile("console", ".zip");
		console.deleteOnExit();
		
		createConsoleArchive(console);
		
		return new FileAttachment(console, "application/zip");
	}


	/**
	 * Récupérer les 10'000 dernières lignes de la console Mac OS X dans une archive ZIP
	 */
	public void createConsoleArchive(File target) throws IOException {
		
		log.info("Archivage de la console...");
		
		File console = File.createTempFile("syslog", ".txt");
		console.deleteOnExit();
		
		try {
			// A shell is used for the pipe and redirect; output is cut to the last 10000 lines.
			// The temp path is inserted unquoted.
			String[] cmd = new String[] { "/bin/sh", "-c", "syslog -C -u -F '$Time $(Sender): $Message' | tail -n 10000 > "+console.getAbsolutePath() };
			Process p = Runtime.getRuntime().exec(cmd);
			// The wait result is ignored, so after 30 seconds the file may still be partial.
			p.waitFor(30, TimeUnit.SECONDS);
		} catch(Exception e) {
			log.log(Level.WARNING, "Impossible de lire la console", e);
			return;
		}
		
		log.info("Fichier console: "+console+" ("+(console.length()/1024)+" KB)");
		
		// Attacher le fichier de log à la requête
		if (console!=null && console.length() < 10*1024*1024) {
			ArchiveUtils.createArchive(target, new File[] { console });
		}
	}






}
