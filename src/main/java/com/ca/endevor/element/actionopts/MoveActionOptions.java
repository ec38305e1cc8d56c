/*
 * Collects the switches of a move action and writes them as the JSON body of a move request. The
 * body starts from the base class's action object and adds the CCID and comment from the base
 * options.
 */
package com.ca.endevor.element.actionopts;

import com.fasterxml.jackson.databind.node.ObjectNode;

/**
 * Options for a move action to the next stage on the map.
 */
public class MoveActionOptions extends ActionOption {

    private boolean moveWithHistory;
    private boolean deleteFromElement;
    private boolean sync;
    private boolean ackElemJump;
    private boolean retainSignout;
    /** Never null; empty for none. */
    private String signoutTo = "";

    /**
     * @return the moveWithHistory
     */
    public boolean isMoveWithHistory() {
        return moveWithHistory;
    }
    /**
     * @param moveWithHistory the moveWithHistory to set
     */
    public void setMoveWithHistory(boolean moveWithHistory) {
        this.moveWithHistory = moveWithHistory;
    }
    /**
     * @return true to delete the element at the source stage
     */
    public boolean isDeleteFromElement() {
        return deleteFromElement;
    }
    /**
     * @param deleteFromElement the deleteFromElement to set
     */
    public void setDeleteFromElement(boolean deleteFromElement) {
        this.deleteFromElement = deleteFromElement;
    }
    /**
     * @return the sync
     */
    public boolean isSync() {
        return sync;
    }
    /**
     * @param sync the sync to set
     */
    public void setSync(boolean sync) {
        this.sync = sync;
    }
    /**
     * @return true to acknowledge an element jump
     */
    public boolean isAckElemJump() {
        return ackElemJump;
    }
    /**
     * @param ackElemJump the ackElemJump to set
     */
    public void setAckElemJump(boolean ackElemJump) {
        this.ackElemJump = ackElemJump;
    }
    /**
     * @return the retainSignout
     */
    public boolean isRetainSignout() {
        return retainSignout;
    }
    /**
     * @param retainSignout the retainSignout to set
     */
    public void setRetainSignout(boolean retainSignout) {
        this.retainSignout = retainSignout;
    }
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
        // Turns null into "" so signoutTo keeps its never-null rule and getJSON can call isEmpty
        // on it without a check.
        this.signoutTo = (signoutTo == null) ? "" : signoutTo;
    }

    /**
     * @return the JSON body of the move action (signout to only without retain signout, as in
     *         the move SCL)
     */
    public String getJSON() {
        // Some switches are sent the other way round or twice. bypassElementDelete is the negation
        // of deleteFromElement, so deleteFromElement false sends bypassElementDelete true.
        // ackElemJump fills both ackElementJump and jump.
        ObjectNode json = newActionJSON("move").put("ccid", getCcid()).put("comment", getComment())
                .put("withHistory", moveWithHistory).put("sync", sync)
                .put("bypassElementDelete", !deleteFromElement).put("retainSignout", retainSignout)
                .put("ackElementJump", ackElemJump).put("jump", ackElemJump);
        // Retaining the signout wins over a new signout user: retainSignout true with signoutTo
        // USER1 leaves the key out. An empty signoutTo also leaves it out.
        if (!retainSignout && !signoutTo.isEmpty()) {
            json.put("signoutTo", signoutTo);
        }
        return json.toString();
    }
}
