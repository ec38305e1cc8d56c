package com.ca.endevor.model.ui;

import com.ca.endevor.element.TempFileManager;
import com.ca.endevor.model.entities.Element;

import org.eclipse.core.resources.IFile;

public class LocalElementTreeNode extends EndevorTreeNode implements IElementTreeNode {
private IFile localFile = null; // local file
	
	/** Element tree node for local file, or NULL if there's no element with synced file */ 
	private ElementTreeNode elementNode = null;
	
	
	/**
	 * The file is the only required state. The element node link is optional.
	 */
	public LocalElementTreeNode(IFile localFile) {
		setLocalFile(localFile);
	}

	/* (non-Javadoc)
	 * @see com.ca.endevor.model.ui.IElementTreeNode#getLocalFile()
	 */
	@Override
	public IFile getLocalFile() {
		return localFile;
	}

	/* (non-Javadoc)
	 * @see com.ca.endevor.model.ui.IElementTreeNode#setLocalFile(org.eclipse.core.resources.IFile)
	 */
	@Override
	public void setLocalFile(IFile localFile) {
		this.localFile = localFile;
	}

	/**
	 * @return the element tree node this local element refers to, or null
	 */
	public ElementTreeNode getElementNode() {
		return elementNode;
	}

	public void setElementNode(ElementTreeNode elementNode) {
		this.elementNode = elementNode;
	}

	/* (non-Javadoc)
	 * @see com.ca.endevor.model.ui.EndevorTreeNode#getNodeName()
	 */
	@Override
	public String getNodeName() {
		// The name comes from the linked element node if there is one. Otherwise it comes from the
		// element the temp file manager maps to this file, and failing that, from the file name.
		// localFile must be set for the last two.
		if (elementNode != null && elementNode.getElement() != null) {
			return elementNode.getElement().getFullName();
		} else {
			Element element = (Element) TempFileManager.getInstance().getElement(1, getLocalFile());
			if (element != null) {
				return element.getFullName();
			}
		}
		return localFile.getName();
	}


	@Override
	public String getToolTip() {
		return null;
	}

}
