package com.ca.endevor.model.ui;

/**
 * Data structure to represent a system instance in the Explorer tree<br>
 * 
 * @see LocationTreeNode
 */
public class SystemTreeNode extends LocationTreeNode {

    // Constructors
    public SystemTreeNode(LocationDescriptor locDesc) {
        super(locDesc);
        // getNodeName dereferences the system, so it must be set here.
        assert(locDesc.getSystem() != null);
    }

    @Override
    public String getNodeName() {
        return this.locationDesc.getSystem().getName();
    }

}
