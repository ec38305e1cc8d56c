/*
 * Names a USS file by its directory path and file name.
 */
package com.ca.endevor.model.ese;

/**
 * A USS target: a file in a directory of the mainframe's UNIX file system.
 */
public class ESEUSSPath extends ESEDirectory {

	private final String path;
	private final String fileName;

	/**
	 * @param path the directory path, e.g. /u/user/dir
	 * @param fileName the file name in that directory
	 */
	public ESEUSSPath(String path, String fileName) {
		this.path = path;
		this.fileName = fileName;
	}

	/**
	 * @return the directory path
	 */
	public String getPath() {
		return path;
	}

	/**
	 * @return the file name
	 */
	public String getFileName() {
		return fileName;
	}

	@Override
	public String getName() {
		// Only the file name is given, without the directory, e.g. "x.cbl" for /u/dir and x.cbl.
		return fileName;
	}
}
