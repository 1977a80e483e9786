/*
 * Lists installed application names, one per line, by running reg query on the Windows uninstall
 * keys and scraping DisplayName values from the combined text output. Names are deduplicated and
 * sorted case-insensitively, and hotfix-like entries are dropped.
 */
package com.garverel.issues.client.elements;

import com.garverel.issues.client.form.Attachment;
import com.garverel.issues.client.form.TextAttachment;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Un élément de rapport liste les applications installées.
 */
public class InstalledAppsReportElement extends ReportElement {

	
	private final Pattern hotfixPattern = Pattern.compile("KB[0-9]{5}");

	
	@Override
	public Attachment getContent() throws IOException {
		
		// Créer l'attachement texte
		TextAttachment attachment = new TextAttachment("applications.txt");
		PrintWriter out = attachment.getBuffer();
		
		for (String application : getApplications()) {
			out.println(application);
		}
		
		return attachment;
	}


	/**
	 * Lister les applications installées sur ce système.
	 */
	private Set<String> getApplications() throws IOException {
		
		
		StringBuilder output = new StringBuilder();
		CommandRunner runner = new CommandRunner();
		runner.exec("reg", "query", "HKLM\\Software\\Microsoft\\Windows\\CurrentVersion\\Uninstall", "/s");
		output.append(runner.getOutput());
		
		// When ProgramFiles(x86) is set, the Wow6432Node uninstall key is also queried, and its
		// output is appended to the same buffer.
		if(System.getenv("ProgramFiles(x86)") != null) {
			runner.exec("reg", "query", "HKLM\\Software\\Wow6432Node\\Microsoft\\Windows\\CurrentVersion\\Uninstall", "/s");
			output.append(runner.getOutput());
		}
		
		// The case-insensitive order also merges names that differ only in case, and the first one
		// found is kept.
		Set<String> applications = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		Pattern pattern = Pattern.compile("DisplayName\\s+REG_SZ\\s+(.*)");
		Matcher matcher = pattern.matcher(output);
		while(matcher.find()) {
			// Entries are skipped when they contain KB followed by five digits (for example
			// "Update (KB12345)"), equal the literal %ProductName%, or include another REG_SZ in
			// the captured text.
			String application = matcher.group(1);
			// Ignorer les patches
			if(hotfixPattern.matcher(application).find() || "%ProductName%".equals(application) || application.contains("REG_SZ")) {
				continue;
			}
			applications.add(application);
		}
		
		return applications;
	}

}
