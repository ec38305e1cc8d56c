/*
 * Contract for Endevor tree nodes: parent and child links addressed by node name, plus the refresh
 * calls the base node uses to mark stale children and then prune them.
 */
package com.ca.endevor.model.ui;

import java.util.LinkedList;

public interface IEndevorTreeNode {
	public LinkedList<IEndevorTreeNode> getChildren();

	public IEndevorTreeNode setChild(IEndevorTreeNode child);

	public void replaceChild(IEndevorTreeNode child);

	public IEndevorTreeNode getParent();

	public void setParent(IEndevorTreeNode parent);

	public String getNodeName();

	public boolean hasChildren();

	public boolean isChild();

	public void refresh();

	public boolean isRefreshing();

	public void refreshed();

	public void refreshFinished();

	public void removeUnrefreshedChildren();
}
