/*
 * Leaf node that wraps one RemoteMapperEntry. Its label is the name of the entry's ESE directory.
 * It reports that single entry as its mapper entries, and parent nodes gather these into their own
 * sets.
 */
package com.ca.endevor.model.ui;

import com.ca.endevor.element.RemoteMapperEntry;

import java.util.HashSet;
import java.util.Set;

/**
 * A Tree Node that holds a file. <br/>
 */
public class RemoteFileTreeNode extends AbstractRemoteProjectTreeNode {

    private RemoteMapperEntry remoteEntry = null;

    /*
     * Constructor
     */
    public RemoteFileTreeNode(RemoteMapperEntry remoteEntry) {
        this.remoteEntry = remoteEntry;
    }

    /*
     * Accessor
     */
    public RemoteMapperEntry getRemoteEntry() {
        return this.remoteEntry;
    }

    /*
     * Setter
     */
    public void setRemoteEntry(RemoteMapperEntry remoteEntry) {
        this.remoteEntry = remoteEntry;
    }

    @Override
    public String getNodeName() {
        // With no entry the name is null, not an empty string.
        if(this.remoteEntry != null)
            return this.remoteEntry.getEseDirectory().getName();
        else
            return null;
    }

    @Override
    public Set<RemoteMapperEntry> getChildMapperEntries() {
        // Holds exactly one element. If no entry is set, the set contains null, which HashSet
        // accepts.
        Set<RemoteMapperEntry> entryList = new HashSet<>(1);
      	entryList.add(this.remoteEntry);
      	return entryList;
    }

}
