/*
 * Holds three listing flags and turns each into the three-letter code a list query uses: logical
 * or physical path (LOG/PHY), search up the map or not (SEA/NOS), and all matches or only the
 * first (ALL/FIR). A fresh instance gives LOG, NOS and FIR, because only pathLogical starts true.
 */
package com.ca.endevor.element.actionopts;

/**
 * Options for listing inventory: logical or physical map path, whether to search up the map from
 * the stage, and whether to return all matches or only the first one found.
 */
public class ListActionOptions {

    private boolean pathLogical = true;
    private boolean search;
    private boolean returnall;

    /**
     * @return the pathLogical
     */
    public boolean isPathLogical() {
        return pathLogical;
    }
    /**
     * @param pathLogical the pathLogical to set
     */
    public void setPathLogical(boolean pathLogical) {
        this.pathLogical = pathLogical;
    }
    /**
     * @return "LOG" or "PHY"
     */
    public String getPathAsQuery() {
        return (pathLogical) ? "LOG" : "PHY";
    }
    /**
     * @return the search
     */
    public boolean isSearch() {
        return search;
    }
    /**
     * @param search the search to set
     */
    public void setSearch(boolean search) {
        this.search = search;
    }
    /**
     * @return "SEA" or "NOS"
     */
    public String getSearchAsQuery() {
        return (search) ? "SEA" : "NOS";
    }
    /**
     * @return the returnall
     */
    public boolean isReturnall() {
        return returnall;
    }
    /**
     * @param returnall the returnall to set
     */
    public void setReturnall(boolean returnall) {
        this.returnall = returnall;
    }
    /**
     * @return "ALL" or "FIR"
     */
    public String getReturnAsQuery() {
        return (returnall) ? "ALL" : "FIR";
    }

    /**
     * @return true when the other options are not null and ask for the same listing
     */
    public boolean areSameOptions(ListActionOptions other) {
        // Compares only the three flags. The subclass adds an overload, not an override, so a call
        // whose argument is typed ListActionOptions runs this comparison and ignores the subclass
        // fields.
        return other != null && pathLogical == other.pathLogical && search == other.search
                && returnall == other.returnall;
    }
}
