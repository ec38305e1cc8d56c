/*
 * A read-only record for one type entry of a list reply, mapped by
 * ProcessedActionResponse.getProcessedData. Jackson fills most fields through the properties that
 * their getters imply; only the source length needs an explicit name.
 */
package com.ca.endevor.service.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A type of a system: file extension, source length, default processor group and its position in
 * the type sequence (typeSeqNum, "0" when the type is not in it).
 * Each getter returns the JSON property of the same name; unknown properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TypeJsonBean {
	private String envName, stgNum, stgId, sysName, typeName, fileExt, defaultPrcGrp, typeSeqNum, description;
	/**
	 * The getter's name would imply a property "srcLgt". Annotating both the field and the getter
	 * with "srcLgth" merges them into one property, so the JSON value reaches this field instead
	 * of being ignored.
	 */
	@JsonProperty("srcLgth")
	private String srcLgth;

	public String getEnvName() {
		return envName;
	}

	public String getStgNum() {
		return stgNum;
	}

	public String getStgId() {
		return stgId;
	}

	public String getSysName() {
		return sysName;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getFileExt() {
		return fileExt;
	}

	/** @return the source length (JSON property srcLgth) */
	@JsonProperty("srcLgth")
	public String getSrcLgt() {
		return srcLgth;
	}

	public String getDefaultPrcGrp() {
		return defaultPrcGrp;
	}

	public String getTypeSeqNum() {
		return typeSeqNum;
	}

	public String getDescription() {
		return description;
	}
}
