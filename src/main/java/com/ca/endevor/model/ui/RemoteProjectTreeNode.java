/*
 * Top node for remote projects, with a fixed message as its label. Its mapper entries are the
 * union of those from all its children, each of which collects from its own subtree.
 */
package com.ca.endevor.model.ui;

import com.ca.endevor.element.RemoteMapperEntry;

import java.util.HashSet;
import java.util.Set;

/**
 * Root node for all remote (mainframe) projects
 *
 */
public class RemoteProjectTreeNode extends AbstractRemoteProjectTreeNode {

    @Override
    public String getNodeName() {
        return com.ca.endevor.model.Messages.Project_RemoteProject;
    }

    @Override
    public Set<RemoteMapperEntry> getChildMapperEntries() {
      Set<RemoteMapperEntry> resultList = new HashSet<>();
      for(IEndevorTreeNode child : this.getChildren())
      {
         // Each child must be an AbstractRemoteProjectTreeNode, such as a DSN or USS node, or the
         // cast fails.
         AbstractRemoteProjectTreeNode remoteNode = (AbstractRemoteProjectTreeNode) child;
         resultList.addAll(remoteNode.getChildMapperEntries());
      }
      return resultList;
    }

}
