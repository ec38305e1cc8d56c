/*
 * A read-only record for one element row of a list reply, built by
 * ProcessedActionResponse.getProcessedData. With no setters, Jackson fills the private fields
 * through the properties that the getters imply. The bean checks nothing: the location, level,
 * date and code values are handed on exactly as received.
 */
package com.ca.endevor.service.beans;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * An element row of a list (data BAS or ALL): location, levels, dates, signout, last CCID,
 * generate date and return codes.
 * Each getter returns the JSON property of the same name; unknown properties are ignored.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ElementJsonBean {
	/**
	 * Every field is a String, also those holding numbers or dates, and any property absent from
	 * the JSON stays null.
	 */
	private String envName, stgNum, stgId, stgName, sysName, sbsName;
	private String typeName, elmName, fullElmName, elmVVLL, baseVVLL, cmpntVVLL;
	private String elmLastLLDate, elmBaseDate, lastActCcid, signoutId, fileExt, generateDate;
	/**
	 * endevorRC and procRC are text. Code that tests them against thresholds must parse them
	 * itself and handle null or blank values.
	 */
	private String endevorRC, procRC, procName, procGrpName, backedOutO, pkgId;
	private String nosource;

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

	public String getSysName() {
		return sysName;
	}

	public String getSbsName() {
		return sbsName;
	}

	public String getTypeName() {
		return typeName;
	}

	public String getElmName() {
		return elmName;
	}

	public String getFullElmName() {
		return fullElmName;
	}

	public String getElmVVLL() {
		return elmVVLL;
	}

	public String getBaseVVLL() {
		return baseVVLL;
	}

	public String getCmpntVVLL() {
		return cmpntVVLL;
	}

	public String getElmLastLLDate() {
		return elmLastLLDate;
	}

	public String getElmBaseDate() {
		return elmBaseDate;
	}

	public String getLastActCcid() {
		return lastActCcid;
	}

	public String getSignoutId() {
		return signoutId;
	}

	public String getFileExt() {
		return fileExt;
	}

	public String getGenerateDate() {
		return generateDate;
	}

	public String getEndevorRC() {
		return endevorRC;
	}

	public String getProcRC() {
		return procRC;
	}

	public String getProcName() {
		return procName;
	}

	public String getProcGrpName() {
		return procGrpName;
	}

	public String getBackedOutO() {
		return backedOutO;
	}

	public String getPkgId() {
		return pkgId;
	}

	public String getNosource() {
		return nosource;
	}
}
