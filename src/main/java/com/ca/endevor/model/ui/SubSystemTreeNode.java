package com.ca.endevor.model.ui;

/**
 * Data structure to represent a subsystem in the Explorer tree<br>
 * 
 * @see LocationTreeNode
 */
public class SubSystemTreeNode extends LocationTreeNode implements Comparable<SubSystemTreeNode> {

    // Data members.
    private int sequenceNum;


    // Constructors
    public SubSystemTreeNode(LocationDescriptor locDesc) {
        super(locDesc);
        assert(locDesc.getSubsystem() != null);
        
        // Every node starts at 0, so nodes compare equal until setSequenceNum assigns an order.
        this.sequenceNum = 0;
    }

    // Access methods
    public int getSequenceNum() {
        return this.sequenceNum;
    }

    public void setSequenceNum(int sequenceNumber) {
        this.sequenceNum = sequenceNumber;
    }

    // Interface implementation.
    @Override
    public final int compareTo(SubSystemTreeNode other) {
        // Sorts in ascending sequence number.
        return (this.sequenceNum - other.sequenceNum);
    }

    @Override
    public String getNodeName() {
        return this.locationDesc.getSubsystem().getName();
    }

}
