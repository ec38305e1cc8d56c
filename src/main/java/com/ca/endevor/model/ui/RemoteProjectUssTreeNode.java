/*
 * Named node that groups file nodes. Its mapper entries are the union of its children's entries,
 * and the set drops duplicates.
 */
package com.ca.endevor.model.ui;

import com.ca.endevor.element.RemoteMapperEntry;

import java.util.HashSet;
import java.util.Set;

public class RemoteProjectUssTreeNode extends AbstractRemoteProjectTreeNode {

    // Datamembers
    private String nodeName;

    /*
     * Constructor
     */
    public RemoteProjectUssTreeNode(String nodeName) {
        this.nodeName = nodeName;
    }

    @Override
    public String getNodeName() {
        return this.nodeName;
    }

    @Override
    public Set<RemoteMapperEntry> getChildMapperEntries() {
      Set<RemoteMapperEntry> resultList = new HashSet<>();
      for(IEndevorTreeNode child : this.getChildren())
      {
         // A child of any other type than RemoteFileTreeNode throws ClassCastException.
         RemoteFileTreeNode fileNode = (RemoteFileTreeNode) child;
         resultList.addAll(fileNode.getChildMapperEntries());
      }
      return resultList;
    }

    
}
