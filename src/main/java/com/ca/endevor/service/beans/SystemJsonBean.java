/*
 * A read-only record for one system entry of a list reply, mapped by
 * ProcessedActionResponse.getProcessedData. Jackson writes the private fields through
 * getter-implied properties.
 */
package com.ca.endevor.service.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A system of an environment stage.
 * Each getter returns the JSON property of the same name; unknown properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SystemJsonBean {
	private String envName, stgNum, sysName, description;

	public String getEnvName() {
		return envName;
	}

	public String getStgNum() {
		return stgNum;
	}

	public String getSysName() {
		return sysName;
	}

	public String getDescription() {
		return description;
	}
}
