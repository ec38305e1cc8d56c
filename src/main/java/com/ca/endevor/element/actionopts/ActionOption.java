/*
 * Holds the options every element action shares and turns them into request values. The setters
 * map null to "" (or to NONE for the choice made for all elements), so the getters never return
 * null and `isEmpty` checks are always safe. The `...AsQuery` methods convert back for requests:
 * an empty string becomes null, and a flag becomes "yes" or "no". `updateDefaultCcidComment` fills
 * only blank values from the project, so it should run after any explicit values are set, which it
 * will not overwrite. Subclasses start their JSON bodies from `newActionJSON` and add their own
 * members to it.
 */
package com.ca.endevor.element.actionopts;

import com.ca.endevor.model.Project;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Options shared by the element actions: CCID, comment, override signout (with the choice made
 * once for all elements of a selection) and whether package SCL is appended.
 */
public abstract class ActionOption {

    /**
     * Override-signout choice carried from one element of a selection to the next.
     */
    public enum OveSignType {
        /** No choice for all yet: decide for each element. */
        NONE,
        /** Override the signout of every remaining element. */
        YES_TO_ALL,
        /** Override the signout of no remaining element. */
        NO_TO_ALL
    }

    /** Never null; empty when not set. */
    private String ccid = "";
    /** Never null; empty when not set. */
    private String comment = "";
    /**
     * The override-signout setting for the current action; `getOverrideSignoutAsQuery` sends it as
     * "yes" or "no".
     */
    private boolean overrideSignout;
    /**
     * Starts at NONE, so each element is decided separately until a choice for all is recorded.
     * The setter turns null back into NONE, so this field is never null.
     */
    private OveSignType overrideSignoutForAll = OveSignType.NONE;
    private boolean append;

    /**
     * Takes the project's CCID and comment (its description) where none is set yet.
     * @param project the project of the element, may be null
     */
    public void updateDefaultCcidComment(Project project) {
        // A null project leaves the CCID and comment as they are.
        if (project == null) {
            return;
        }
        // Only blank values are filled, so a CCID set earlier wins. If the project's CCID is null,
        // `setCcid` stores "" and the value stays blank for a later call.
        if (ccid.isEmpty()) {
            setCcid(project.getCCID());
        }
        if (comment.isEmpty()) {
            setComment(project.getDescription());
        }
    }
    /**
     * @return the CCID, "" when not set
     */
    public String getCcid() {
        return ccid;
    }
    /**
     * @param ccid the CCID to set, null for none
     */
    public void setCcid(String ccid) {
        // Mapping null to "" keeps the non-null rule that `isEmpty` in `getCcidAsQuery` and
        // `updateDefaultCcidComment` relies on.
        this.ccid = (ccid == null) ? "" : ccid;
    }
    /**
     * @return the CCID as query value, null when not set
     */
    public String getCcidAsQuery() {
        // Turns the empty default back into null. For example, after `setCcid(null)` this returns
        // null, and after `setCcid("A1")` it returns "A1".
        return ccid.isEmpty() ? null : ccid;
    }
    /**
     * @return the comment, "" when not set
     */
    public String getComment() {
        return comment;
    }
    /**
     * @param comment the comment to set, null for none
     */
    public void setComment(String comment) {
        this.comment = (comment == null) ? "" : comment;
    }
    /**
     * @return the comment as query value, null when not set
     */
    public String getCommentAsQuery() {
        // Works the same way as `getCcidAsQuery`: "" gives null, and any other text is returned
        // unchanged.
        return comment.isEmpty() ? null : comment;
    }
    /**
     * @return the overrideSignout
     */
    public boolean isOverrideSignout() {
        return overrideSignout;
    }
    /**
     * @param overrideSignout the overrideSignout to set
     */
    public void setOverrideSignout(boolean overrideSignout) {
        this.overrideSignout = overrideSignout;
    }
    /**
     * @return the overrideSignout
     */
    public String getOverrideSignoutAsQuery() {
        // For example, `setOverrideSignout(true)` makes this return "yes".
        return asQuery(overrideSignout);
    }
    /**
     * @return the override-signout choice for all elements of the selection
     */
    public OveSignType getOverrideSignoutForAll() {
        return overrideSignoutForAll;
    }
    /**
     * @param overrideSignoutForAll the choice for all elements, null for NONE
     */
    public void setOverrideSignoutForAll(OveSignType overrideSignoutForAll) {
        // Mapping null to NONE means callers never need a null check on
        // `getOverrideSignoutForAll`.
        this.overrideSignoutForAll = (overrideSignoutForAll == null) ? OveSignType.NONE : overrideSignoutForAll;
    }
    /**
     * @return true to append to the package SCL file rather than replace it
     */
    public boolean isAppend() {
        return append;
    }
    /**
     * @param append the append to set
     */
    public void setAppend(boolean append) {
        this.append = append;
    }

    /**
     * @return "yes" or "no"
     */
    protected static String asQuery(boolean flag) {
        return (flag) ? "yes" : "no";
    }

    /**
     * @return a JSON body of an element action, holding only its "action" member
     */
    protected static ObjectNode newActionJSON(String action) {
        // Each call builds a new node, so bodies never share state. Since Jackson's `put` returns
        // the same `ObjectNode`, callers can chain more members onto the result.
        return JsonNodeFactory.instance.objectNode().put("action", action);
    }
}
