package com.ca.endevor.model.ui;

import org.eclipse.core.resources.IFile;

/**
 * A tree node that stands for an element and may be linked with a local file of the project.
 */
public interface IElementTreeNode {

	/**
	 * @return the local file of the node, or null when none is linked
	 */
	public IFile getLocalFile();

	/**
	 * @param localFile
	 *            - the local file to link, or null
	 */
	public void setLocalFile(IFile localFile);
}
