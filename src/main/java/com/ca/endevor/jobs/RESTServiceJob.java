package com.ca.endevor.jobs;

/**
 * Implemented by jobs that hold a REST client, so the client can be closed apart from run().
 */
public interface RESTServiceJob {
	
	/**
	 * Closes the REST client used by the job.
	 */
	public void closeClient();
}
