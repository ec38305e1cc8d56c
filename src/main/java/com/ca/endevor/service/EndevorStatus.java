/*
 * Wraps the outcome of a REST job in an Eclipse Status, so it can be returned from a job and shown
 * in error dialogs, while callers can still read the typed server answer. When an answer with
 * messages is given, those messages become part of the status text at construction.
 */
package com.ca.endevor.service;

import org.eclipse.core.runtime.Status;

/**
 * The status of a REST job: an Eclipse status that also carries the server's answer (usually a
 * {@link ProcessedActionResponse}) or the exception that ended the job.
 * @param <T> the type of the answer carried
 */
public class EndevorStatus<T> extends Status {

	/**
	 * Set only by the answer-carrying constructor; the other two constructors leave it null.
	 */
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
		// The helper must be static because the message has to be ready before super() runs.
		// Example: message "Add failed" with messages [A, B] becomes "Add failed\nA\nB".
		super(severity, pluginId, withServerMessages(message, response));
		this.response = response;
	}

	/**
	 * A status carrying the exception that ended the job.
	 */
	public EndevorStatus(int severity, String pluginId, String message, Exception exception) {
		super(severity, pluginId, message, exception);
	}

	// the server's own messages follow the job's message, so an error dialog shows why
	private static String withServerMessages(String message, Object response) {
		if (response instanceof ActionResponse && ((ActionResponse) response).getMessages() != null
				&& !((ActionResponse) response).getMessages().isEmpty()) {
			return message + "\n" + String.join("\n", ((ActionResponse) response).getMessages()); //$NON-NLS-1$ //$NON-NLS-2$
		}
		return message;
	}

	/** @return the server's answer, or null */
	public T getResponse() {
		return response;
	}
}
