package com.garverel.jnlp;

/**
 * One jar, native library or Java runtime declared in a resources block of a JNLP file. Two
 * resources are equal when their hrefs are.
 */
public class JNLPResource {

	public enum Type {
		JAR, NATIVELIB, JRE
	}

	private String href;
	private String version;
	private Type type;
	private boolean main;

	public JNLPResource() {
	}

	public JNLPResource(String href) {
		this.href = href;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public Type getType() {
		return type;
	}

	public void setType(Type type) {
		this.type = type;
	}

	public boolean isMain() {
		return main;
	}

	public void setMain(boolean main) {
		this.main = main;
	}

	@Override
	public boolean equals(Object o) {
		// Only href counts; version, type and main are ignored, so a set keeps one resource per
		// href. Two null hrefs are equal.
		return o instanceof JNLPResource && java.util.Objects.equals(href, ((JNLPResource) o).href);
	}

	@Override
	public int hashCode() {
		return java.util.Objects.hashCode(href);
	}

	@Override
	public String toString() {
		// Returns null when no href is set.
		return href;
	}
}
