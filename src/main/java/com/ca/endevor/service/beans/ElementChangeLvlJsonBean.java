/*
 * A read-only record for one data entry of a change level list reply, built by
 * ProcessedActionResponse.getProcessedData. Jackson writes the private fields through the
 * properties that the getters imply, and properties missing from the JSON stay null.
 */
package com.ca.endevor.service.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A change level of an element (list data ELE) or of its components (data COMP).
 * Each getter returns the JSON property of the same name; unknown properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ElementChangeLvlJsonBean {
	private String envName, stgNum, sysName, sbsName, typeName, fullElmName;
	/**
	 * Every value, including the VVLL fields and the date, is kept as the text the server sent.
	 * Callers that compare or order levels must parse them themselves.
	 */
	private String chgVVLL, chgDate, chgUser, chgCcid, cmpntVVLL, signoutId;

	public String getEnvName() {
		return envName;
	}

	public String getStgNum() {
		return stgNum;
	}

	public String getSysName() {
		return sysName;
	}

	public String getSbsName() {
		return sbsName;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getFullElmName() {
		return fullElmName;
	}

	public String getChgVVLL() {
		return chgVVLL;
	}

	public String getChgDate() {
		return chgDate;
	}

	public String getChgUser() {
		return chgUser;
	}

	public String getChgCcid() {
		return chgCcid;
	}

	public String getCmpntVVLL() {
		return cmpntVVLL;
	}

	public String getSignoutId() {
		return signoutId;
	}
}
