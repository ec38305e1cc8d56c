/*
 * Wraps one package row from the server with two UI flags, both false when created. The controller
 * sets executing while an action runs and eligibleForApproval from the approval query. Name,
 * status and promotion are read through from the row on every call, so a fresh row means a new
 * element rather than an update of this one.
 */
package com.ca.endevor.model;

import com.ca.endevor.service.beans.PackageJsonBean;

/**
 * A package as the packages view shows it: the server's package row, whether the user is still to
 * approve it, and whether an action on it is running.
 */
public class PackageViewElement {

	private final PackageJsonBean bean;
	/**
	 * Set by the approval query, never by the server row itself, so a freshly read element starts
	 * unmarked.
	 */
	private boolean eligibleForApproval;
	private boolean executing;

	/**
	 * @param bean the package row from the server
	 */
	public PackageViewElement(PackageJsonBean bean) {
		this.bean = bean;
	}

	/** @return the package row from the server */
	public PackageJsonBean getBean() {
		return bean;
	}

	/** @return the package name */
	public String getPkgId() {
		return bean.getPkgId();
	}

	/** @return the package status (INEDIT, INAPPROVAL, APPROVED, ...) */
	public String getStatus() {
		return bean.getStatus();
	}

	/** @return "Y" for a promotion package, else "N" */
	public String getPromPkg() {
		// The comparison is case-sensitive, so "Y" gives "Y", while null, "N" or "y" give "N".
		return "Y".equals(bean.getPromotion()) ? "Y" : "N"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	/** @return true when the user is an approver still to approve the package */
	public boolean isEligibleForApproval() {
		return eligibleForApproval;
	}

	public void setEligibleForApproval(boolean eligibleForApproval) {
		this.eligibleForApproval = eligibleForApproval;
	}

	/** @return true while an action on the package runs */
	public boolean isExecuting() {
		return executing;
	}

	public void setExecuting(boolean executing) {
		this.executing = executing;
	}
}
