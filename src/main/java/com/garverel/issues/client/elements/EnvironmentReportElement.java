package com.garverel.issues.client.elements;

import com.garverel.issues.client.form.Attachment;
import com.garverel.issues.client.form.TextAttachment;

import java.io.PrintWriter;
import java.util.Map;
import java.util.TreeMap;

/**
 * Un élément de rapport liste les propriétés système et les variables d'environnement.
 */
public class EnvironmentReportElement extends ReportElement {


	@Override
	public Attachment getContent() {
		
		// Créer l'attachement texte
		TextAttachment attachment = new TextAttachment("environment.txt");
		
		dumpEnvironment(attachment.getBuffer());
		
		return attachment;
	}

	
	/**
	 * Lister les propriétés et les variables d'environnement
	 */
	private void dumpEnvironment(PrintWriter out) {
		
		out.println("Propri\ufffdt\ufffds syst\ufffdme :");
		// TreeMap sorts keys for stable output; it needs comparable keys, which system property
		// names are.
		Map<Object,Object> properties = new TreeMap<Object,Object>(System.getProperties());
		properties.forEach((key, value) -> {
			out.println(key+" : "+value);
		});
		out.println();
		
		out.println("Variables d'environnement :");
		// Environment names are sorted in case-sensitive order.
		Map<Object,Object> variables = new TreeMap<Object,Object>(System.getenv());
		variables.forEach((key, value) -> {
			out.println(key+" : "+value);
		});
		
		out.flush();
	}
	
	
}
