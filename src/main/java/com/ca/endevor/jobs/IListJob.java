package com.ca.endevor.jobs;

import com.ca.endevor.model.Connection;

import org.eclipse.core.runtime.jobs.Job;

/**
 * A job that lists entities of a connection. While one is scheduled, the job manager schedules no
 * second job that would fetch the same list, and hands back the one already scheduled.
 */
public interface IListJob extends RESTServiceJob {

    /**
     * @return true when the given job fetches the same list as this one
     */
    public boolean isSameJob(Job job);

    /**
     * @return the connection the job lists from
     */
    public Connection getConnection();
}
