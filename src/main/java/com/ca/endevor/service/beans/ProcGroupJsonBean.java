/*
 * A read-only record for one processor group entry of a list reply, mapped by
 * ProcessedActionResponse.getProcessedData. Jackson writes its private fields through the
 * getter-implied properties, and absent properties stay null.
 */
package com.ca.endevor.service.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A processor group of a type.
 * Each getter returns the JSON property of the same name; unknown properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProcGroupJsonBean {
	private String envName, stgNum, sysName, typeName, procGroupName, description;

	public String getEnvName() {
		return envName;
	}

	public String getStgNum() {
		return stgNum;
	}

	public String getSysName() {
		return sysName;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getProcGroupName() {
		return procGroupName;
	}

	public String getDescription() {
		return description;
	}
}
