/*
 * Base for explorer nodes that wrap a LocationDescriptor. Subclasses read the shared locationDesc
 * field. By default a node's label is the descriptor's text form and it has no tooltip.
 */
package com.ca.endevor.model.ui;

/**
 * The base class for tree nodes that represent an Endevor location
 *
 */
abstract class LocationTreeNode extends EndevorTreeNode {

    protected LocationDescriptor locationDesc;


    // Constructor
    LocationTreeNode(LocationDescriptor locDesc) {
        assert(locDesc != null);
        this.locationDesc = locDesc;
    }


    // Access Methods
    public LocationDescriptor getLocationDesc() {
        return this.locationDesc;
    }

    public void setLocationDesc(LocationDescriptor locDesc) {
        this.locationDesc = locDesc;
    }


    @Override
    public String getNodeName() {
        // The descriptor is null only if it was set to null later, or if assertions were off when
        // a null was passed in. The label is then empty.
        if(this.locationDesc != null) {
            return this.locationDesc.toString();
        }
        else {
            return "";
        }
    }

    @Override
    public String getToolTip() {
        return null;
    }
}
