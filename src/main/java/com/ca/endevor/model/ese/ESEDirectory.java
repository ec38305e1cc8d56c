package com.ca.endevor.model.ese;

/**
 * A remote (mainframe) target that elements are retrieved to: a data set or a USS directory.
 */
public abstract class ESEDirectory {

	/**
	 * @return the name of the file at the target, as shown under the project's remote node
	 */
	public abstract String getName();
}
