/*
 * A read-only record for one stage entry of a list reply, mapped by
 * ProcessedActionResponse.getProcessedData. Jackson writes the private fields through the
 * getter-implied properties.
 */
package com.ca.endevor.service.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A stage of an environment: number, id, name, entry stage flag (Y/N) and the next stage on the map.
 * Each getter returns the JSON property of the same name; unknown properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StageJsonBean {
	private String envName, stgNum, stgId, stgName, entryStg, nextEnv;
	/**
	 * Together with nextEnv, this gives the next stage on the map. Both stay null when the JSON
	 * omits them.
	 */
	private String nextStgNum;

	public String getEnvName() {
		return envName;
	}

	public String getStgNum() {
		return stgNum;
	}

	public String getStgId() {
		return stgId;
	}

	public String getStgName() {
		return stgName;
	}

	public String getEntryStg() {
		return entryStg;
	}

	public String getNextEnv() {
		return nextEnv;
	}

	public String getNextStgNum() {
		return nextStgNum;
	}
}
