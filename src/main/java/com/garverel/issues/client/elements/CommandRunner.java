package com.garverel.issues.client.elements;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Exécute une commande système et garde sa sortie (standard et erreur mêlées) pour le rapport.
 */
public class CommandRunner {

	private String output = "";

	/**
	 * Exécuter la commande donnée et attendre sa fin; la sortie remplace celle de l'exécution
	 * précédente.
	 */
	public void exec(String... cmd) throws IOException {
		Process process = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		// Closing stdin lets a command that reads input see end of stream instead of waiting
		// forever.
		process.getOutputStream().close();
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		try (InputStream in = process.getInputStream()) {
			// Output is drained before waitFor, so a full pipe cannot block the child.
			in.transferTo(buffer);
		}
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			// Restores the interrupt flag before reporting the interruption as an IOException.
			Thread.currentThread().interrupt();
			throw new IOException("Commande interrompue : " + cmd[0], e);
		}
		// Decoded with the platform charset. Output is replaced only after the command ends, so
		// any failure keeps the previous output.
		output = buffer.toString();
	}

	/**
	 * Sortie de la dernière commande exécutée.
	 */
	public String getOutput() {
		return output;
	}
}
