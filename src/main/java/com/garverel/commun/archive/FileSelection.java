/*
 * Collects the files under a root directory whose slash-separated relative paths pass a set of
 * include and exclude regular expressions, and returns them keyed by path in sorted order.
 * Patterns come from the add methods or from comma-separated chains given to the constructor.
 * collectFiles starts a recursive walk that tests every entry with isSelected and records the
 * selected ones, together with their parent directories.
 */
package com.garverel.commun.archive;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class FileSelection {

	private File rootDir;
	private Set<Pattern> includePatterns = new LinkedHashSet<>();
	private Set<Pattern> excludePatterns = new LinkedHashSet<>();

	public FileSelection(File rootDir) {

		this.rootDir = rootDir;

	}

	public FileSelection(String rootDir, String acceptedFilesChain,
			String rejectedFilesChain) {

		this(new File(rootDir), acceptedFilesChain, rejectedFilesChain);

	}

	/**
	 * Each comma-separated piece is compiled as is, so spaces around a comma become part of that
	 * regex; a null chain adds no pattern.
	 */
	public FileSelection(File rootDir, String acceptedFilesChain,
			String rejectedFilesChain) {

		this.rootDir = rootDir;

		if (acceptedFilesChain != null) {

			for (String pattern : acceptedFilesChain.split(",")) {

				this.addIncludePattern(pattern);

			}

		}

		if (rejectedFilesChain != null) {

			for (String pattern : rejectedFilesChain.split(",")) {

				this.addExcludePattern(pattern);

			}

		}

	}

	/**
	 * Blank or null strings are ignored; an invalid regex makes Pattern.compile throw
	 * PatternSyntaxException.
	 */
	public void addIncludePattern(String regex) {

		if (regex != null && !regex.trim().isEmpty()) {

			this.includePatterns.add(Pattern.compile(regex));

		}

	}

	public void addExcludePattern(String regex) {

		if (regex != null && !regex.trim().isEmpty()) {

			this.excludePatterns.add(Pattern.compile(regex));

		}

	}

	/**
	 * Patterns must match the whole path, so "txt" does not select "a/b.txt" but ".*\\.txt" does.
	 */
	private boolean isSelected(String relativePath) {

		return matchesInclude(relativePath) && !matchesExclude(relativePath);

	}

	/**
	 * With no include pattern every path counts as included.
	 */
	private boolean matchesInclude(String relativePath) {

		if (this.includePatterns.isEmpty()) {

			return true;

		}

		for (Pattern p : this.includePatterns) {

			if (p.matcher(relativePath).matches()) {

				return true;

			}

		}

		return false;

	}

	private boolean matchesExclude(String relativePath) {

		if (this.excludePatterns.isEmpty()) {

			return false;

		}

		for (Pattern p : this.excludePatterns) {

			if (p.matcher(relativePath).matches()) {

				return true;

			}

		}

		return false;

	}

	public Map<String, File> collectFiles() {

		// TreeMap orders keys so a directory key such as "a/" sorts before its contents such as
		// "a/b.txt".
		Map<String, File> files = new TreeMap<>();
		this.walk(this.rootDir, "", files);

		return files;

	}

	/**
	 * Example with include ".*\\.txt": "a" fails, but its walk with prefix "a/" selects "a/b.txt"
	 * and also records "a/" mapped to directory a.
	 */
	private void walk(File dir, String relativePath,
			Map<String, File> files) {

		for (File f : dir.listFiles()) {

			String entryPath = relativePath + f.getName();

			if (this.isSelected(entryPath)) {

				// The root itself has an empty path and is never added.
				if (!relativePath.isEmpty()) {

					files.put(relativePath, dir);

				}

				// Directory keys get a trailing '/' to tell them apart from files.
				files.put(f.isDirectory() ? entryPath + '/' : entryPath, f);

			}

			// sub-directories are walked even when not selected themselves
			if (f.isDirectory()) {

				walk(f, entryPath + '/', files);

			}

		}

	}
}
