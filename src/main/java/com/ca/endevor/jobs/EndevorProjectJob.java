/*
 * Common Job base for the project element jobs; it only passes the name on to Job.
 */
package com.ca.endevor.jobs;

import org.eclipse.core.runtime.jobs.Job;

/**
 * Base of the jobs that work on the elements of a project (create, save, retrieve to a data set).
 */
public abstract class EndevorProjectJob extends Job {

    /**
     * @param name the job's name, shown in the progress view
     */
    public EndevorProjectJob(String name) {
        super(name);
    }
}
