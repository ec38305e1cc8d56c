package com.ca.endevor.service;

import org.eclipse.core.runtime.Status;

/**
 * The status of a REST job: an Eclipse status that also carries the server's answer (usually a
 * {@link ProcessedActionResponse}) or the exception that ended the job.
 * @param <T> the type of the answer carried
 */
public class EndevorStatus<T> extends Status {

	private T response;

	/**
	 * A status without an answer.
	 */
	public EndevorStatus(int severity, String pluginId, String message) {
		super(severity, pluginId, message);
	}

	/**
	 * A status carrying the server's answer.
	 */
	public EndevorStatus(int severity, String pluginId, String message, T response) {
		super(severity, pluginId, message);
		this.response = response;
	}

	/**
	 * A status carrying the exception that ended the job.
	 */
	public EndevorStatus(int severity, String pluginId, String message, Exception exception) {
		super(severity, pluginId, message, exception);
	}

	/** @return the server's answer, or null */
	public T getResponse() {
		return response;
	}
}
