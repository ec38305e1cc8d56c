/*
 * Adds the data level asked for and a CCID filter to the list flags, and compares two such option
 * sets field by field.
 */
package com.ca.endevor.element.actionopts;

import java.util.Objects;

/**
 * Options for listing elements: the list options plus the data asked (BAS, ALL, ELE or COMP,
 * null for BAS) and a CCID the last action must have.
 */
public class ListElementActionOptions extends ListActionOptions {

    private String data;
    private String whereCcidChange;

    /**
     * @return the data, null for the basic element data
     */
    public String getData() {
        return data;
    }
    /**
     * @param data the data to set: BAS, ALL, ELE or COMP
     */
    public void setData(String data) {
        this.data = data;
    }
    /**
     * @return the CCID of the last action to list by, null for any
     */
    public String getWhereCcidChange() {
        return whereCcidChange;
    }
    /**
     * @param whereCcidChange the CCID of the last action to list by, null for any
     */
    public void setWhereCcidChange(String whereCcidChange) {
        this.whereCcidChange = whereCcidChange;
    }

    /**
     * @return true when the other options are not null and ask for the same listing
     */
    public boolean areSameOptions(ListElementActionOptions other) {
        // The base check fails first on a null other, so other's fields are read only when it
        // exists. Objects.equals counts two nulls as equal, but a null data and "BAS" differ even
        // though both ask for the basic data.
        return super.areSameOptions(other) && Objects.equals(data, other.data)
                && Objects.equals(whereCcidChange, other.whereCcidChange);
    }
}
