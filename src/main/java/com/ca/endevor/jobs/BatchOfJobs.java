/*
 * Runs an array of jobs as one background job, either one at a time with blocking scheduling, or
 * all at once and then joined in order. In the non-blocking mode with a connection, it first makes
 * a pass-ticket authentication call. If that call fails on an MFA connection, it clears the
 * connection's credentials and stops its heartbeat, and it returns CANCEL_STATUS if credentials
 * are then not provided. Progress is one unit per job, on the batch monitor and on the optional
 * foreground monitor. Cancelling the batch cancels every child in non-blocking mode, or only the
 * current one in blocking mode.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.service.ActionResponse;
import com.ca.endevor.service.ProcessedActionResponse;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

class BatchOfJobs extends Job {

    private Job[] jobs;
    /**
     * Volatile because canceling() reads it from the thread that cancels the batch while run()
     * updates it.
     */
    private volatile Job currentJob;
    private boolean synchronousScheduling;
    private Connection repo;
    private IProgressMonitor foregroundMonitor;
    
    /**
     * The jobs array is kept as given, and run() overwrites its entries with the jobs the
     * scheduling calls return, so getJobs() shows those afterwards.
     */
    BatchOfJobs(Job[] jobs, boolean synchronous, Connection repo, IProgressMonitor foregroundMonitor) {
        super("Endevor Batch of Jobs");
        this.jobs = jobs;
        this.currentJob = null;
        this.synchronousScheduling = synchronous;
        this.repo = repo;
        this.foregroundMonitor = foregroundMonitor;
        setPriority(Job.LONG);
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        monitor.beginTask(getName() , jobs.length);
        // Authentication happens only on the non-blocking path. The blocking path uses
        // scheduleRESTBlocking for each job when a connection is given.
        if (!synchronousScheduling && repo != null) {
            ProcessedActionResponse response = EndevorRestManager.getInstance().authenticationCallForPassTicket(repo);

            // if something wrong happens or the response is not ok ...
            if(response != null && response.getIntReturnCode() != 0) {

                // MFA verification
                if(this.repo.isMfaEnabled()) {
                    //clear out all user credentials
                    this.repo.clearCredentials();
                    this.repo.stopHeartBeat();
                }
            }

            if (!EndevorPluginJobManager.getInstance().credentialsProvided(this.repo, false)) {
                return Status.CANCEL_STATUS;
            }
        }

        // A cancelled batch schedules no further job.
        for (int index = 0; index < jobs.length && !monitor.isCanceled(); index++) {
            monitor.subTask("Running job: " + jobs[index].getName()); //$NON-NLS-1$
            this.currentJob = jobs[index];
            // this is just scheduling, not yet running ...
            if (synchronousScheduling) {
                if (repo != null) {
                    jobs[index] = EndevorPluginJobManager.getInstance().scheduleRESTBlocking(currentJob, repo);
                }
                else {
                    jobs[index] = EndevorPluginJobManager.getInstance().scheduleBlocking(currentJob);
                }
                // Both monitors get one unit per finished job in both modes: here after each
                // blocking run, below after each join.
                monitor.worked(1);
                if (foregroundMonitor != null) {
                    foregroundMonitor.worked(1);
                }
            }
            else {
                jobs[index] = EndevorPluginJobManager.getInstance().schedule(currentJob);
            }
        }

        // wait for the scheduled jobs to finish
        if (!synchronousScheduling) {
            for (Job jobToJoin : jobs) {
                try {
                    // A timeout of 0 waits with no limit until the job ends or the monitor is
                    // cancelled. An interrupted join moves on to the next job without adding a
                    // unit of progress.
                    jobToJoin.join(0, monitor);
                    // Checked after each join, so a cancel during the wait skips the remaining
                    // joins and cancels all the children.
                    if (monitor.isCanceled()) {
                        cancelSubJobs();
                        break;
                    }
                    monitor.worked(1);
                    if (foregroundMonitor != null) {
                        foregroundMonitor.worked(1);
                    }
                }
                catch (InterruptedException e) {
                }
                catch (OperationCanceledException e) {
                    // job was canceling, cancel children
                    cancelSubJobs();
                    break;
                }
            } // end for
        } // end if

        return org.eclipse.core.runtime.Status.OK_STATUS;
        
    } // end run()
    
    /**
     * Builds a response whose two codes are both "0000". If the constructor throws, the exception
     * is printed and null is returned.
     */
    public ProcessedActionResponse fillJson() {
        ProcessedActionResponse resultJSON = null;
        try {
            resultJSON = new ProcessedActionResponse 
                             (new ActionResponse("0000","0000"));
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        return resultJSON;
    }

    private void cancelSubJobs() {
        if (!synchronousScheduling) {
            for (Job jobToCancel : jobs) {
                jobToCancel.cancel();
            }
        }
        else {
            if (currentJob != null) {
                currentJob.cancel();
            }
        }
    }
    
    /**
     * The job framework calls this when the batch is cancelled, so the children stop even while
     * run() is blocked on a join or on a blocking schedule.
     */
    @Override
    protected void canceling() {
        super.canceling();
        cancelSubJobs();
    }

    /**
     * @return the jobs
     */
    public Job[] getJobs() {
        return jobs;
    }
    
}
