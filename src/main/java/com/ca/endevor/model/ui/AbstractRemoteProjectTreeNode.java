package com.ca.endevor.model.ui;

import com.ca.endevor.element.RemoteMapperEntry;
import com.ca.endevor.model.Project;

import java.util.Set;

/**
 * This abstract class represents common functionality of remote project tree
 * nodes.
 */
public abstract class AbstractRemoteProjectTreeNode extends EndevorTreeNode implements INodeInProject {
	/**
	 * Null until setProject is called.
	 */
	private Project project;
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object object) {
		// Equal when both nodes have the same runtime class and the same node name.
		return super.equals(object);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Hashes the node name so equal nodes hash alike. The node name must not be null here.
		return getNodeName().hashCode();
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

	/**
	 * returns set of entries for Project's Packages or staging Element
	 * 
	 * @return set of child mapper entries
	 */
	public abstract Set<RemoteMapperEntry> getChildMapperEntries();

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ca.endevor.model.ui.INodeInProject#getProject()
	 */
	@Override
	public Project getProject() {
		return project;
	}

	/**
	 * @param project
	 *            the Project to be set
	 */
	public void setProject(Project project) {
		this.project = project;
	}

}
