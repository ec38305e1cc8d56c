/*
 * Maps the server's JSON envelope with Jackson, keeping codes as strings, reports by name,
 * messages as a list and data as an untyped JSON tree for callers to read further.
 */
package com.ca.endevor.service;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.databind.JsonNode;

/**
 * The JSON envelope of every server answer:
 * {"returnCode":"0000","reasonCode":"0000","reports":{...},"messages":[...],"data":[...]}.
 * The return code is a 4-digit string: 0000 OK, 0004 warning, 0008 error, 0012 severe, 0016/0020 fatal.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ActionResponse {
	/**
	 * Kept as text, so "0004" keeps its leading zeros; compare it as a string.
	 */
	protected String returnCode;
	protected String reasonCode;
	/**
	 * A LinkedHashMap keeps reports in the order they were added.
	 */
	protected Map<String, Object> reports = new LinkedHashMap<String, Object>();
	protected List<String> messages = new ArrayList<String>();
	/**
	 * Left as a tree so each caller maps it to its own bean type; null when the answer has no
	 * data.
	 */
	protected JsonNode data;

	/**
	 * An empty envelope, filled by Jackson.
	 */
	public ActionResponse() {
	}

	/**
	 * An envelope with the given codes and no messages or data (a code made by the client itself).
	 */
	public ActionResponse(String returnCode, String reasonCode) {
		// Messages stay empty and data null, so callers can treat it like a server answer.
		this.returnCode = returnCode;
		this.reasonCode = reasonCode;
	}

	public String getReturnCode() {
		return returnCode;
	}

	public String getReasonCode() {
		return reasonCode;
	}

	/** @return the reports by name (e.g. C1MSGS1), each value the report text */
	public Map<String, Object> getReports() {
		return reports;
	}

	/** @return the server's messages, never null */
	public List<String> getMessages() {
		return messages;
	}

	/** @return the data array as a JSON tree, or null */
	public JsonNode getData() {
		return data;
	}
}
