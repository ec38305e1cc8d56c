/*
 * A read-only record for one entry of a configuration list reply, built by
 * ProcessedActionResponse.getProcessedData. There are no setters: Jackson fills the private fields
 * through the properties that the getters imply.
 */
package com.ca.endevor.service.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A configuration (datasource) of the server: name, status (Available/Unavailable/Warning), description.
 * Each getter returns the JSON property of the same name; unknown properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ConfigurationJsonBean {
	private String name, status, description;

	public String getName() {
		return name;
	}

	public String getStatus() {
		return status;
	}

	public String getDescription() {
		return description;
	}
}
