package com.garverel.issues.client.elements;

import com.garverel.issues.client.form.Attachment;
import com.garverel.issues.client.form.TextAttachment;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Un élément de rapport vérifie la connectivité vers les serveurs du service.
 */
public class ConnectivityReportElement extends ReportElement {


	@Override
	public Attachment getContent() {

		TextAttachment attachment = new TextAttachment("connectivity.txt");
		PrintWriter writer = attachment.getBuffer();

		// Each host is checked in turn, and a failure is written into the text instead of ending
		// the report. The system property issue.report.hosts (host:port, comma-separated)
		// replaces the service's servers.
		String hosts = System.getProperty("issue.report.hosts",
				"streaming.vendor.example:5672,quotes.vendor.example:8080,cm0.caltarex.com:2189");
		for (String host : hosts.split(",")) {
			String[] hostAndPort = host.trim().split(":");
			checkConnection(hostAndPort[0], Integer.parseInt(hostAndPort[1]), writer);
		}

		return attachment;
	}

	
	/**
	 * Vérifier la connexion vers le nom d'hôte donné
	 */
	private void checkConnection(String hostname, int port, PrintWriter out) {
		
		out.println("Vérification de la connexion vers  : "+hostname);
		out.println();
		
		try {

			// Chercher l'IP associée à l'hôte
			InetAddress address = InetAddress.getByName(hostname);
			out.println(address);
			
			try {
				// isReachable may need privileges and can report false even when the TCP connect
				// below works, so both results are logged.
				boolean reachable = address.isReachable(3000);
				out.println("Reachable: "+reachable);
			} catch(IOException e) {
				e.printStackTrace(out);
			}
			
			Socket socket = new Socket();
			// The read timeout does not bound connect, so connect has its own timeout.
			socket.setSoTimeout(3000);
			socket.connect(new InetSocketAddress(address, port), 3000);
			out.println("Bound: "+socket.isBound());
			out.println("Connected: "+socket.isConnected());
			out.println();
			// If connect throws, the socket is not closed by this code.
			socket.close();
			
		} catch (Exception e) {
			e.printStackTrace(out);
		}
		
	}

	
	
}
