/*
 * A read-only record for one subsystem entry of a list reply, mapped by
 * ProcessedActionResponse.getProcessedData. Jackson fills the private fields through the
 * properties that the getters imply.
 */
package com.ca.endevor.service.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A subsystem of a system.
 * Each getter returns the JSON property of the same name; unknown properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SubsystemJsonBean {
	private String envName, stgNum, sysName, sbsName, description;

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

	public String getDescription() {
		return description;
	}
}
