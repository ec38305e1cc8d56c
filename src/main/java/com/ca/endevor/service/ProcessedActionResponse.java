/*
 * Turns a reply body into an ActionResponse by letting Jackson fill this object's inherited fields
 * in place. It then offers typed views of the reply: a numeric return code, an error test, the
 * data array mapped to bean lists, and values scraped from the report text. A null, blank or
 * unparsable body becomes a failure with code 0012 and one message, so every reply reads the same
 * way.
 */
package com.ca.endevor.service;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * A server answer parsed from its JSON envelope (see {@link ActionResponse}). A missing or unreadable
 * body gives return code 0012 with a message saying so, so the callers can always read the codes.
 */
public class ProcessedActionResponse extends ActionResponse {

	/**
	 * Shared by parsing and getProcessedData. Ignoring unknown properties lets the envelope and
	 * the beans carry fields this code does not model without failing.
	 */
	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	/**
	 * Captures the four digits after VVLL on a line naming an element: "ELEMENT PROG1 VVLL 0102"
	 * yields 0102.
	 */
	private static final Pattern VVLL = Pattern.compile("ELEMENT\\s+\\S+\\s+VVLL\\s+(\\d{4})"); //$NON-NLS-1$
	private static final Pattern SYNC = Pattern.compile("SYNC IN PLACE:\\s*([YN])"); //$NON-NLS-1$
	private static final Pattern SYNC_FEATURE = Pattern.compile("SYNC FEATURE:\\s*([YN])"); //$NON-NLS-1$

	/**
	 * What the add/update report tells: the element's new vvll and the sync flags.
	 */
	public static class Report {
		private final String vvll;
		private final boolean synchronize;
		private final boolean syncFeatureEnabled;

		Report(String vvll, boolean synchronize, boolean syncFeatureEnabled) {
			this.vvll = vvll;
			this.synchronize = synchronize;
			this.syncFeatureEnabled = syncFeatureEnabled;
		}

		/** @return the element's version and level (4 digits) */
		public String getVvll() {
			return vvll;
		}

		/** @return true when the element was synchronized in place */
		public boolean isSynchronize() {
			return synchronize;
		}

		/** @return true when the server has the sync feature enabled */
		public boolean isSyncFeatureEnabled() {
			return syncFeatureEnabled;
		}
	}

	/**
	 * Parses the JSON envelope.
	 * @param json the body of the answer, may be null
	 */
	public ProcessedActionResponse(String json) {
		if (json == null || json.trim().isEmpty()) {
			setFailure("No response received from the server"); //$NON-NLS-1$
			return;
		}
		try {
			// readerForUpdating writes into this instance, so properties absent from the JSON keep
			// their defaults. A parse error midway may leave some fields set before setFailure
			// replaces the code and messages.
			MAPPER.readerForUpdating(this).readValue(json);
		} catch (Exception e) {
			setFailure("Unreadable response: " + json); //$NON-NLS-1$
		}
		// Ensures a non-null message list after a successful parse whose JSON had no messages.
		if (messages == null) {
			messages = new ArrayList<String>();
		}
	}

	/**
	 * Copies the codes and contents of the given envelope.
	 */
	public ProcessedActionResponse(ActionResponse response) {
		super(response.getReturnCode(), response.getReasonCode());
		reports = response.getReports();
		messages = response.getMessages();
		data = response.getData();
	}

	private void setFailure(String message) {
		returnCode = "0012"; //$NON-NLS-1$
		messages = new ArrayList<String>();
		messages.add(message);
	}

	/** @return the return code as a number; 12 when it is missing or not a number */
	public int getIntReturnCode() {
		try {
			// "0004" gives 4. A null code (NullPointerException) and "abc" (NumberFormatException)
			// are both caught as RuntimeException and give 12.
			return Integer.parseInt(returnCode.trim());
		} catch (RuntimeException e) {
			return 12;
		}
	}

	/** @return true when the return code is 8 or more */
	public boolean isError() {
		// So "0004" is a success with a warning, while "0008" and "0012", including the synthetic
		// failure, are errors.
		return getIntReturnCode() >= 8;
	}

	/** @return true when the return code is below 8 (0 or a warning) */
	public boolean isSuccess() {
		return !isError();
	}

	/**
	 * Maps each entry of the data array to a bean.
	 * @param beanClass the bean class
	 * @return the beans, empty when there is no data
	 */
	public <T> ArrayList<T> getProcessedData(Class<T> beanClass) {
		ArrayList<T> list = new ArrayList<T>();
		// Missing or non-array data yields an empty list, never null.
		if (data != null && data.isArray()) {
			for (JsonNode node : data) {
				list.add(MAPPER.convertValue(node, beanClass));
			}
		}
		return list;
	}

	/**
	 * Reads the element's new vvll and the sync flags from the reports of an add or update.
	 * @return the report values, or null when no report names the element's vvll
	 */
	public Report scrapeReport() {
		StringBuilder text = new StringBuilder();
		if (reports != null) {
			// Report values are joined by newlines through their toString, so only the first match
			// of each pattern in the joined text counts.
			for (Object report : reports.values()) {
				text.append(report).append('\n');
			}
		}
		Matcher vvll = VVLL.matcher(text);
		if (!vvll.find()) {
			return null;
		}
		Matcher sync = SYNC.matcher(text);
		Matcher feature = SYNC_FEATURE.matcher(text);
		// A missing sync line, or N, makes that flag false; only a missing VVLL makes the whole
		// result null.
		return new Report(vvll.group(1), sync.find() && "Y".equals(sync.group(1)), //$NON-NLS-1$
				feature.find() && "Y".equals(feature.group(1))); //$NON-NLS-1$
	}
}
