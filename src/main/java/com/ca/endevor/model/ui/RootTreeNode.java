/*
 * Gives the invisible root an empty name and no tool tip, so it shows no label.
 */
package com.ca.endevor.model.ui;

/**
 * Invisible root of a tree of repository nodes; only its children are shown.
 */
public class RootTreeNode extends EndevorTreeNode {

	@Override
	public String getNodeName() {
		return ""; //$NON-NLS-1$
	}

	@Override
	public String getToolTip() {
		return null;
	}
}
