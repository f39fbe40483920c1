package com.ca.siteminder.util;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter for one file extension; directories are shown too, so the user can move
 * between them.
 */
public class ExampleFileFilter extends FileFilter {
	String extension;
	String description;

	/**
	 * @param extension The extension without its dot, e.g. "log"
	 */
	public ExampleFileFilter(String extension, String description) {
		this.extension = extension;
		this.description = description;
	}

	@Override
	public boolean accept(File file) {
		if (file.isDirectory()) {
			return true;
		}
		String name = file.getName();
		int idx = name.lastIndexOf('.');
		return idx != -1 && name.substring(idx + 1).equalsIgnoreCase(extension);
	}

	@Override
	public String getDescription() {
		return description + " (*." + extension + ")";
	}
}
