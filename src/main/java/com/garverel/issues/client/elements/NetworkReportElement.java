package com.garverel.issues.client.elements;

import com.garverel.issues.client.form.Attachment;
import com.garverel.issues.client.form.TextAttachment;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Arrays;

/**
 * Un élément de rapport décrit la configuration réseau du système.
 */
public class NetworkReportElement extends ReportElement {

	@Override
	public Attachment getContent() {
		
		TextAttachment attachment = new TextAttachment("network.txt");
		PrintWriter writer = attachment.getBuffer();
		
		// os.name decides the command set; every other system is given the Unix commands.
		if(System.getProperty("os.name").contains("Windows")) {
			exec(writer, "ipconfig", "/all");
			exec(writer, "route", "print");
		} else {
			exec(writer, "ifconfig");
			exec(writer, "route");
		}
		
		// Reverse lookup shows which DNS server answers and whether it resolves; the system
		// property issue.report.lookup replaces the address looked up.
		exec(writer, "nslookup", System.getProperty("issue.report.lookup", "203.0.113.10"));
		
		return attachment;
	}

	
	/**
	 * Exécuter la commande donnée et imprimer son résultat dans le buffer donné
	 */
	protected void exec(PrintWriter out, String...cmd) {
		
		out.println("Exécution de la commande : "+Arrays.asList(cmd));
		out.println();
		
		try {
			CommandRunner runner = new CommandRunner();
			runner.exec(cmd);
			out.println(runner.getOutput());
			out.println();
		} catch(IOException e) {
			e.printStackTrace(out);
		}
	}
}
