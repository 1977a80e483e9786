/*
 * Holds what was read from a JNLP file: the top-level attributes plus an ordered list of resource
 * groups, each of which may be limited to certain operating systems or architectures. Most queries
 * first keep only the groups that match the running JVM's os.name and os.arch, then collect
 * entries of one type from them. The results feed class loading, merged properties, the check of
 * the declared Java version and the pruning of the local lib directory.
 */
package com.garverel.jnlp;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class JNLPDescriptor {

	private Logger log = Logger.getLogger(getClass().getName());
	private String codebase;
	private String href;
	private String title;
	private String vendor;
	private String homepage;
	private String mainClass;
	
	/**
	 * Filled in document order by addResources; that order matters, since getJavaRuntime and
	 * getMainJar return the first match and getProperties lets later groups override earlier ones.
	 */
	List<JNLPResources> resources = new ArrayList<JNLPResources>();

	public ClassLoader getClassLoader() {

		List<URL> urls = new ArrayList<URL>();

		for (JNLPResource jar : getJars()) {
			// Hrefs are taken as file paths relative to the working directory, not to the
			// codebase; entries whose trimmed href does not end in ".jar" are left out.
			if (jar.getHref().trim().endsWith(".jar")) {
				try {
					urls.add(new File(jar.getHref()).toURI().toURL());
				} catch (MalformedURLException e) {
					log.log(Level.WARNING, e.getMessage(), e);
				}
			}
		}
		// With the context class loader as parent, classes that loader already sees are found
		// there before these jars.
		return new URLClassLoader(urls.toArray(new URL[0]), Thread.currentThread().getContextClassLoader());
	}

	public String getCodebase() {
		return codebase;
	}

	public void setCodebase(String codebase) {
		this.codebase = codebase;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getVendor() {
		return vendor;
	}

	public void setVendor(String vendor) {
		this.vendor = vendor;
	}

	public String getHomepage() {
		return homepage;
	}

	public void setHomepage(String homepage) {
		this.homepage = homepage;
	}

	public String getMainClass() {
		return mainClass;
	}

	public void setMainClass(String mainClass) {
		this.mainClass = mainClass;
	}

	public Properties getProperties() {
		Properties properties = new Properties();
		for (JNLPResources res : getApplicableResources()) {
			// putAll overwrites, so when two applicable groups set the same key the later group's
			// value wins.
			properties.putAll(res.getProperties());
		}
		return properties;
	}

	public JNLPResource getMainJar() {
		// Searches each applicable group's native libraries and then its jars, and returns null if
		// no entry has main set.
		for (JNLPResource resource : getResources(true)) {
			if (resource.isMain()) {
				return resource;
			}
		}
		return null;
	}

	public List<JNLPResource> getJars() {
		return getJars(true);
	}

	public List<JNLPResource> getJars(boolean applicable) {
		List<JNLPResource> jars = new ArrayList<JNLPResource>();
		// With applicable false every group is used whatever its platform, as the manifest task
		// needs.
		for (JNLPResources res : applicable ? getApplicableResources() : resources) {
			jars.addAll(res.getResources(JNLPResource.Type.JAR));
		}
		return jars;
	}

	public List<JNLPResource> getNativelibs() {
		return getNativelibs(true);
	}

	public List<JNLPResource> getNativelibs(boolean applicable) {
		List<JNLPResource> nativelibs = new ArrayList<JNLPResource>();
		for (JNLPResources resources : applicable ? getApplicableResources() : this.resources) {
			nativelibs.addAll(resources.getResources(JNLPResource.Type.NATIVELIB));
		}
		return nativelibs;
	}

	public List<JNLPResource> getResources() {
		return getResources(true);
	}

	public List<JNLPResource> getResources(boolean applicable) {
		List<JNLPResource> nativelibs = new ArrayList<JNLPResource>();
		for (JNLPResources res : applicable ? getApplicableResources() : resources) {
			// Within each group, native libraries are listed before jars.
			nativelibs.addAll(res.getResources(JNLPResource.Type.NATIVELIB));
			nativelibs.addAll(res.getResources(JNLPResource.Type.JAR));
		}
		return nativelibs;
	}

	void addResources(JNLPResources resources) {
		this.resources.add(resources);
	}

	private List<JNLPResources> getApplicableResources(String os, String arch) {
		// Works on a copy so the removals below leave the descriptor's own list untouched.
		List<JNLPResources> resources = new ArrayList<JNLPResources>(this.resources);
		for (Iterator<JNLPResources> it = resources.iterator(); it.hasNext();) {
			if (!it.next().isApplicable(os, arch)) {
				it.remove();
			}
		}
		return resources;
	}

	private List<JNLPResources> getApplicableResources() {
		// For example os.name "Windows 10" passes a group with os="Windows" by prefix, while
		// os.arch must equal one listed value exactly.
		return getApplicableResources(System.getProperty("os.name"), System.getProperty("os.arch"));
	}

	public JNLPResource getJavaRuntime() {
		// The version comes from the first java or j2se entry in the first applicable group that
		// has one.
		for (JNLPResources res : getApplicableResources()) {
			List<JNLPResource> runtimes = res.getResources(JNLPResource.Type.JRE);
			if (!runtimes.isEmpty()) {
				return runtimes.get(0);
			}
		}
		return null;
	}

	public String getJavaVersion() {
		JNLPResource runtime = getJavaRuntime();
		return runtime != null ? runtime.getVersion() : null;
	}
	
	public boolean isJavaVersionCompatible() {
		return JavaVersion.isCompatible(getJavaVersion());
	}

	/**
	 * Supprime les jars ou dlls absents du jnlp
	 */
	public void cleanup() {
		// The lib directory is resolved against the working directory, and each file in it is
		// compared as "lib/<name>" with the declared hrefs.
		File directory = new File("lib");
		if (directory.exists() && directory.isDirectory()) {
			for (File file : directory.listFiles()) {
				JNLPResource resource = new JNLPResource("lib/" + file.getName());
				// Only resources for this platform are kept, so a library declared only for
				// another OS is deleted here.
				if (!getJars().contains(resource) && !getNativelibs().contains(resource)) {
					log.info("Suppression de la ressource inutilisée : " + resource.getHref());
					file.delete();
				}
			}
		}
	}

}
