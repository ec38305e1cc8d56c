package com.ca.endevor.element.actionopts;

/**
 * Options for a retrieve action. Each boolean flag also has an AsQuery form that renders it as a
 * "yes" or "no" query value.
 */
public class RetrieveActionOptions extends ActionOption {

    /**
     * The three location fields stay null until set, and nothing here checks which of them is
     * filled.
     */
    private String dsn;
    private String ussPath;
    private String localPath;
    private boolean replaceMember;
    private boolean noSignout;

    private boolean search;
    private boolean trackRemoteFile;

    /**
     * @return the dsn
     */
    public final String getDsn() {
        return dsn;
    }
    /**
     * @param dsn the dsn to set
     */
    public final void setDsn(String dsn) {
        this.dsn = dsn;
    }
    /**
     * @return the USS path
     */
    public final String getUssPath() {
        return ussPath;
    }
    /**
     * @param ussPath the USS Path to set
     */
    public final void setUssPath(String ussPath) {
        this.ussPath = ussPath;
    }
    /**
     * @return the localPath
     */
    public String getLocalPath() {
        return localPath;
    }
    /**
     * @param localPath the localPath to set
     */
    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
    /**
     * @return the replaceMember
     */
    public final boolean isReplaceMember() {
        return replaceMember;
    }
    /**
     * @param replaceMember the replaceMember to set
     */
    public final void setReplaceMember(boolean replaceMember) {
        this.replaceMember = replaceMember;
    }
    /**
     * @return the replaceMember
     */
    public final String getReplaceMemberAsQuery() {
        // Always "yes" or "no", never null. An unset flag renders as "no".
        return (replaceMember) ? "yes" : "no";
    }
    /**
     * @return the noSignout
     */
    public boolean isNoSignout() {
        return noSignout;
    }
    /**
     * @param noSignout the noSignout to set
     */
    public void setNoSignout(boolean noSignout) {
        this.noSignout = noSignout;
    }
    /**
     * @return the noSignout
     */
    public String getNoSignoutAsQuery() {
        // Same "yes"/"no" rendering as getReplaceMemberAsQuery.
        return (noSignout) ? "yes" : "no";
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
     * @return the search
     */
    public String getSearchAsQuery() {
        return (search) ? "yes" : "no";
    }
    /**
     * @return the trackRemoteFile
     */
    public boolean isTrackRemoteFile() {
        return trackRemoteFile;
    }
    /**
     * @param trackRemoteFile the trackRemoteFile to set
     */
    public void setTrackRemoteFile(boolean trackRemoteFile) {
        this.trackRemoteFile = trackRemoteFile;
    }

}
