/*
 * Models one resources group of a JNLP file: its platform limits, its entries and its properties.
 * isApplicable accepts a platform when the operating system begins with one of the listed prefixes
 * and the architecture equals one of the listed values. An empty or null list accepts anything,
 * and a null platform value is compared as "".
 */
package com.garverel.jnlp;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class JNLPResources {

	private String[] os = new String[] {};
	private String[] arch = new String[] {};
	private List<JNLPResource> resources = new ArrayList<JNLPResource>();
	private Properties properties = new Properties();

	public boolean isApplicable(String os, String arch) {
		return isPrefix(this.os, os) && isMatching(this.arch, arch);
	}

	/**
	 * For example {"Windows"} accepts "Windows 10", while {"Mac"} rejects "Linux".
	 */
	private boolean isPrefix(String[] prefixes, String s) {
		if (prefixes == null || prefixes.length == 0) {
			return true;
		}
		if (s == null) {
			s = "";
		}
		for (String prefix : prefixes) {
			if (prefix != null && s.startsWith(prefix)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Exact match only: {"amd64"} accepts "amd64" but not "x86_64".
	 */
	private boolean isMatching(String[] values, String s) {
		if (values == null || values.length == 0) {
			return true;
		}
		if (s == null) {
			s = "";
		}
		for (String prefix : values) {
			if (s.equals(prefix)) {
				return true;
			}
		}
		return false;
	}

	public String[] getOperatingSystems() {
		return os;
	}

	public void setOperatingSystems(String... os) {
		this.os = os;
	}

	public String[] getArchitectures() {
		return arch;
	}

	public void setArchitectures(String... arch) {
		this.arch = arch;
	}

	/**
	 * Returns the live list; the parser adds entries to it directly.
	 */
	public List<JNLPResource> getResources() {
		return resources;
	}

	public void setResources(List<JNLPResource> resources) {
		this.resources = resources;
	}

	/**
	 * Builds a new list each call, keeping the entries of the given type in document order.
	 */
	public List<JNLPResource> getResources(JNLPResource.Type type) {
		List<JNLPResource> filteredResources = new ArrayList<JNLPResource>();
		for (JNLPResource resource : resources) {
			if (resource.getType() == type) {
				filteredResources.add(resource);
			}
		}
		return filteredResources;
	}

	public Properties getProperties() {
		return properties;
	}

	public void setProperties(Properties properties) {
		this.properties = properties;
	}

}
