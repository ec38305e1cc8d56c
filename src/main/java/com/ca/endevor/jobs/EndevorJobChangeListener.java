package com.ca.endevor.jobs;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;

/**
 * jobType 0 only tracks list jobs and closes REST clients. Type 1 also tracks elements and
 * requires every job to be an IElementJob, or the cast fails.
 */
class EndevorJobChangeListener implements IJobChangeListener {
    private int jobType = 0;

    EndevorJobChangeListener(int jobType) {
        this.jobType = jobType;
    }

    public void aboutToRun(IJobChangeEvent event) {
        switch (jobType) {
            case 0:
                break;
            case 1:
                IElementJob eleJob = (IElementJob)event.getJob();
                // Before an element job starts, it waits for any job already working on the same
                // element and then records itself as processing it, in one step with the check, so
                // two jobs never process one element at once. An interrupted wait lets it start
                // anyway.
                Job job;
                while ((job = EndevorPluginJobManager.getInstance().startProcessing(event.getJob(), eleJob.getElement())) != null) {
                    //found job, joining it
                    try {
                        job.join();
                    }
                    catch (InterruptedException e) {
                        break;
                    }
                }
                break;
        }
    }

    public void awake(IJobChangeEvent event) {
        //NOOP
    }

    public void done(IJobChangeEvent event) {
        // The REST client is closed whatever the job's result.
        if (event.getJob() instanceof RESTServiceJob) {
            ((RESTServiceJob) event.getJob()).closeClient();
        }        

        if (event.getJob() instanceof IListJob) {
            EndevorPluginJobManager.getInstance().removeScheduledJob((IListJob) event.getJob());
        }
        
        switch (jobType) {
            case 0:
                break;
            case 1:
                IElementJob eleJob = (IElementJob)event.getJob();
                // Pairs with startProcessing in aboutToRun() and addProcessingElement in running(),
                // freeing the element for waiting jobs.
                EndevorPluginJobManager.getInstance().removeProcessingElement(eleJob.getElement());
                break;
        }
    }

    public void running(IJobChangeEvent event) {
        switch (jobType) {
            case 0:
                break;
            case 1:
                IElementJob eleJob = (IElementJob)event.getJob();
                EndevorPluginJobManager.getInstance().addProcessingElement(eleJob.getElement());
                break;
        }
    }

    public void scheduled(IJobChangeEvent event) {
        if (event.getJob() instanceof IListJob) {
            // List jobs are recorded when scheduled and removed in done().
            EndevorPluginJobManager.getInstance().addScheduledJob((IListJob) event.getJob());
        }
    }

    public void sleeping(IJobChangeEvent event) {
        //NOOP
    }
}
