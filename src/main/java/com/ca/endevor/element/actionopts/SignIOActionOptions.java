/*
 * Holds the user a sign-in leaves the element signed out to, and writes the sign-in request body
 * with the override flag taken from the base options.
 */
package com.ca.endevor.element.actionopts;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Options for a sign-in action: override signout, and the user the element is signed out to
 * afterwards (none clears the signout).
 */
public class SignIOActionOptions extends ActionOption {

    /** Never null; empty for none. */
    private String signoutTo = "";

    /**
     * @return the signoutTo, "" for none
     */
    public String getSignoutTo() {
        return signoutTo;
    }
    /**
     * @param signoutTo the signoutTo to set, null for none
     */
    public void setSignoutTo(String signoutTo) {
        this.signoutTo = (signoutTo == null) ? "" : signoutTo;
    }

    /**
     * @return the JSON body of the sign-in action
     */
    public String getJSON() {
        ObjectNode json = newActionJSON("signin")
                .put("overrideSignout", isOverrideSignout());
        // An empty user omits the key, so the body carries only overrideSignout; signoutTo USER1
        // adds "signoutTo":"USER1".
        if (!signoutTo.isEmpty()) {
            json.put("signoutTo", signoutTo);
        }
        return json.toString();
    }
}
