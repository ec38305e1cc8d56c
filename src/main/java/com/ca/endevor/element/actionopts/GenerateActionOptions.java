/*
 * Builds the JSON body for a generate action from the inherited CCID, comment and override-signout
 * setting plus the generate-specific flags. `getJSON` only reads this state, so all setters should
 * be called before it. The copy-back member is derived from the in-place and no-source flags
 * rather than stored. The processor group is sent only when the override is switched on and a
 * group is set.
 */
package com.ca.endevor.element.actionopts;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Options for a generate action. Generating in place generates the element where it is;
 * otherwise it is copied back to the entry stage first (unless no source is asked).
 */
public class GenerateActionOptions extends ActionOption {

    private boolean generateInPlace;
    private boolean generateNoSource;
    /**
     * The group in `procGroup` is used only while this flag is true.
     */
    private boolean procGroupOverride;
    /** Never null; empty for none. */
    private String procGroup = "";

    /**
     * @return the generateInPlace
     */
    public boolean isGenerateInPlace() {
        return generateInPlace;
    }
    /**
     * @param generateInPlace the generateInPlace to set
     */
    public void setGenerateInPlace(boolean generateInPlace) {
        this.generateInPlace = generateInPlace;
    }
    /**
     * @return the generateNoSource
     */
    public boolean isGenerateNoSource() {
        return generateNoSource;
    }
    /**
     * @param generateNoSource the generateNoSource to set
     */
    public void setGenerateNoSource(boolean generateNoSource) {
        this.generateNoSource = generateNoSource;
    }
    /**
     * @return true when the processor group given here replaces the element's
     */
    public boolean isProcGroupOverride() {
        return procGroupOverride;
    }
    /**
     * @param procGroupOverride the procGroupOverride to set
     */
    public void setProcGroupOverride(boolean procGroupOverride) {
        this.procGroupOverride = procGroupOverride;
    }
    /**
     * @return the processor group, "" for none
     */
    public String getProcGroup() {
        return procGroup;
    }
    /**
     * @param procGroup the processor group to set, null for none
     */
    public void setProcGroup(String procGroup) {
        this.procGroup = (procGroup == null) ? "" : procGroup;
    }

    /**
     * @return the JSON body of the generate action (copy back as the generate SCL writes COP)
     */
    public String getJSON() {
        // The CCID and comment are always sent, as "" when unset, unlike the query getters, which
        // return null. `copyBack` is true only when both flags are false: in place gives false,
        // and no source gives `copyBack` false with `noSource` true.
        ObjectNode json = newActionJSON("generate").put("ccid", getCcid()).put("comment", getComment())
                .put("overrideSignout", isOverrideSignout())
                .put("copyBack", !generateInPlace && !generateNoSource)
                .put("noSource", generateNoSource);
        // Both conditions must hold. With the override on but an empty group, no `procGroup`
        // member is sent.
        if (procGroupOverride && !procGroup.isEmpty()) {
            // Sent in upper case; for example, "pgrp1" becomes "PGRP1".
            json.put("procGroup", procGroup.toUpperCase());
        }
        // Returns the body as a single compact JSON string built from the node.
        return json.toString();
    }
}
