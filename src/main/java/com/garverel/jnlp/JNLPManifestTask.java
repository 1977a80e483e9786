/*
 * An Ant task that parses the JNLP file given by its file attribute and rewrites the manifest of
 * every jar it declares. Jar hrefs are resolved against the JNLP file's own directory, and jars
 * that do not exist there are skipped. Each jar found gets the Codebase and Permissions attributes
 * that were set on the task.
 */
package com.garverel.jnlp;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.taskdefs.Jar;
import org.apache.tools.ant.taskdefs.Manifest;
import org.apache.tools.ant.taskdefs.ManifestException;

/**
 * Tache ant qui permet de mettre à jour le manifest des jars déclarés dans le fichier jnlp passé en paramètre
 */
public class JNLPManifestTask extends Task {

	private String file;

	private String codebase;

	private String permissions;

	public void setFile(String file) {
		this.file = file;
	}

	public void setCodebase(String codebase) {
		this.codebase = codebase;
	}

	public void setPermissions(String permissions) {
		this.permissions = permissions;
	}

	@Override
	public void execute() throws BuildException {
		File f = new File(file);
		if (!f.exists()) {
			throw new BuildException("Le fichier JNLP n'existe pas : " + f);
		}
		log("Modification du manifest des jars déclarés dans le fichier JNLP : " + file);
		JNLPDescriptor descriptor;
		try {
			descriptor = new JNLPParser().parse(f);
		} catch (Exception e) {
			throw new BuildException("Impossible de lire le fichier JNLP : " + f, e);
		}

		File directory = f.getParentFile();
		// Passing false takes the jars of every resources group, so jars for all platforms are
		// updated, not only those for the build machine.
		for (JNLPResource name : descriptor.getJars(false)) {
			File resource = new File(directory, name.getHref());
			System.out.println(resource);
			if (resource.exists()) {
				log("Modification du manifest de " + name.getHref());
				
				Jar task = new Jar();
				task.setProject(getProject());
				task.setDestFile(resource);
				// Update mode rewrites the existing archive in place instead of building a new
				// one.
				task.setUpdate(true);
				try {
					task.addConfiguredManifest(getManifest());
				} catch (ManifestException e) {
					throw new BuildException(e);
				}
				task.execute();
			}
		}

	}

	/**
	 * Adds each attribute only when it was set; with neither set the manifest is empty.
	 */
	private Manifest getManifest() throws ManifestException {
		Manifest manifest = new Manifest();
		if (codebase != null) {
			manifest.addConfiguredAttribute(new Manifest.Attribute("Codebase", codebase));
		}
		if (permissions != null) {
			manifest.addConfiguredAttribute(new Manifest.Attribute("Permissions", permissions));
		}
		return manifest;
	}

}
