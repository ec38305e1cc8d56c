/*
 * Named node that groups file nodes. getChildMapperEntries merges the entries of every child into
 * one set. The sequential data set entry is stored separately through its setter and is not part
 * of that merged set.
 */
package com.ca.endevor.model.ui;

import com.ca.endevor.element.RemoteMapperEntry;

import java.util.HashSet;
import java.util.Set;

public class RemoteProjectDsnTreeNode extends AbstractRemoteProjectTreeNode {

    // Datamembers
    private String nodeName;
    private RemoteMapperEntry sequentialDsn;

    /*
     * Constructor
     */
    public RemoteProjectDsnTreeNode(String nodeName) {
        this.nodeName = nodeName;
    }

    @Override
    public String getNodeName() {
        return this.nodeName;
    }
    
    public RemoteMapperEntry getSequentialDsn() {
      return sequentialDsn;
    }
    
    public void setSequentialDsn(RemoteMapperEntry sequentialDsn) {
      this.sequentialDsn = sequentialDsn;
    }

    @Override
    public Set<RemoteMapperEntry> getChildMapperEntries() {
      Set<RemoteMapperEntry> resultList = new HashSet<>();
      for(IEndevorTreeNode child : this.getChildren())
      {
        // Every child must be a RemoteFileTreeNode, or this cast throws ClassCastException. The
        // same entry coming from two children appears only once in the set.
        RemoteFileTreeNode fileNode = (RemoteFileTreeNode) child;
        resultList.addAll(fileNode.getChildMapperEntries());
      }
      return resultList;
    }
    
    

}
