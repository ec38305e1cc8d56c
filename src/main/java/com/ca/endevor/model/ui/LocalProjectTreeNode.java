package com.ca.endevor.model.ui;

import com.ca.endevor.model.Project;

/**
 * This tree-node is used to return as parent of local-element tree node 
 */
public class LocalProjectTreeNode extends EndevorTreeNode implements INodeInProject {

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public final boolean equals(Object object) {
		return super.equals(object);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return getNodeName().hashCode();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ca.endevor.model.ui.EndevorTreeNode#getNodeName()
	 */
	@Override
	public String getNodeName() {
		// A fixed message, so all instances share one name. Being of the same class, they compare
		// equal and hash alike.
		return com.ca.endevor.model.Messages.Project_LocalProject;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ca.endevor.model.ui.EndevorTreeNode#getToolTip()
	 */
	@Override
	public String getToolTip() {
		return null;
	}

	@Override
	public Project getProject() {
		// Assumes the parent is a ProjectTreeNode. Any other parent throws ClassCastException, and
		// no parent throws NullPointerException.
		ProjectTreeNode pNode = (ProjectTreeNode) getParent();
		return pNode.getProject();
	}

}
