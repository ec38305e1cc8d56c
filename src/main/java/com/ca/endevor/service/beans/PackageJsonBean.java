/*
 * A read-only record for one package row of a package list reply, built by
 * ProcessedActionResponse.getProcessedData. Jackson fills the private fields through the
 * properties that the getters imply, so no field can change after mapping.
 */
package com.ca.endevor.service.beans;

import java.util.List;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A package: id, description, type (S/E), status, promotion flag (Y/N), enterprise flag, users and
 * dates, and the users still to approve it.
 * Each getter returns the JSON property of the same name; unknown properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PackageJsonBean {
	private String pkgId, description, pkgType, stgId, status, promotion;
	private String enterprise, createUser, createDate, updateDate, castUser;
	/**
	 * The only list property. It stays null, not empty, when the JSON has no approvers, so callers
	 * must check for null before iterating.
	 */
	private List<String> approvers;

	public String getPkgId() {
		return pkgId;
	}

	public String getDescription() {
		return description;
	}

	public String getPkgType() {
		return pkgType;
	}

	public String getStgId() {
		return stgId;
	}

	public String getStatus() {
		return status;
	}

	public String getPromotion() {
		return promotion;
	}

	public String getEnterprise() {
		return enterprise;
	}

	public String getCreateUser() {
		return createUser;
	}

	public String getCreateDate() {
		return createDate;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public String getCastUser() {
		return castUser;
	}

	public List<String> getApprovers() {
		return approvers;
	}
}
