/*
 * Lists Windows services as aligned name, state and display-name columns by parsing the text of sc
 * query state= all. Lines are scanned in order: each SERVICE_NAME line starts a new record, and
 * the DISPLAY_NAME and STATE lines that follow fill in that record.
 */
package com.garverel.issues.client.elements;

import com.garverel.issues.client.form.Attachment;
import com.garverel.issues.client.form.TextAttachment;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Un élément de rapport liste les services Windows du système.
 */
public class WindowsServicesReportElement extends ReportElement {

	
	@Override
	public Attachment getContent() throws IOException {
		
		// Créer l'attachement texte
		TextAttachment attachment = new TextAttachment("services.txt");
		PrintWriter out = attachment.getBuffer();
		
		for (Service service : getServices()) {
			// The name and state are left-aligned in 30- and 8-character columns, and longer
			// values push the rest of the line to the right.
			out.printf("%-30s %-8s %s\n", service.name, service.state, service.displayName);
		}
		
		return attachment;
	}

	
	/**
	 * Collecter les informations sur les services.
	 */
	private Collection<Service> getServices() throws IOException {
		
		
		StringBuilder output = new StringBuilder();
		CommandRunner runner = new CommandRunner();
		runner.exec("sc", "query", "state=", "all");
		output.append(runner.getOutput());
		
		List<Service> services = new ArrayList<WindowsServicesReportElement.Service>();
		Service service = null;
		for (String line : output.toString().split("\n")) {
			if(line.contains("SERVICE_NAME")) {
				service = new Service();
				service.name = line.substring(line.indexOf(":") + 1).trim();
				services.add(service);
			} else if(line.contains("DISPLAY_NAME")) {
				service.displayName = line.substring(line.indexOf(":") + 1).trim();
			} else if(line.contains("STATE")) {
				String value = line.substring(line.indexOf(":") + 1).trim();
				// STATE values are a numeric code followed by a word, such as "4  RUNNING". The
				// text after the first space is kept, which gives RUNNING.
				service.state = value.substring(value.indexOf(" ")).trim();
			}
		}
		
		Collections.sort(services);
	
		return services;
	}

	
	private static class Service implements Comparable<Service> {
		
		String name;
		String displayName;
		String state;
		
		@Override
		public int compareTo(Service service) {
			// Services are grouped by state text in string order, then by display name. When
			// either state is missing, the display name alone decides.
			if(state != null && service.state != null && !state.equals(service.state)) {
				return state.compareTo(service.state);
			} else {
				return displayName.compareTo(service.displayName);
			}
		}
	}
}
