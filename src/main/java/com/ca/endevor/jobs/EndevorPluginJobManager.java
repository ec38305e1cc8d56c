/*
 * Every job passes through one lazily created instance when it is scheduled. A list job is checked
 * against the scheduled list jobs so that an equal fetch is reused, and each job gets one change
 * listener. Element jobs record the element they work on in a map with its own lock, so callers
 * can ask whether an element is busy. REST jobs check credentials first, and a modal dialog asks
 * for them on the UI thread. A set of connections with an open dialog keeps two dialogs from
 * asking for the same connection.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.ui.UIPlugin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Schedules the plug-in's jobs and keeps track of them: the list jobs scheduled (a second job for
 * the same list is not scheduled) and the elements that element jobs are processing.
 */
public final class EndevorPluginJobManager {

    /**
     * Job property that marks a job that already has the tracking listener, so scheduling the same
     * job again adds no second listener.
     */
    private static final QualifiedName TRACKED = new QualifiedName("com.ca.endevor", "tracked"); //$NON-NLS-1$ //$NON-NLS-2$

    private static EndevorPluginJobManager instance;

    /** List jobs scheduled and not yet done. */
    private final List<IListJob> scheduledJobs = new ArrayList<>();

    /** Connections whose credentials dialog is open (UI thread only). */
    private final Set<Connection> asking = new HashSet<>();

    /** Running element jobs, each with the element it processes. */
    private final Map<Job, BaseElement> processing = new HashMap<>();

    private EndevorPluginJobManager() {
    }

    /**
     * @return the single instance
     */
    public static synchronized EndevorPluginJobManager getInstance() {
        // The method is synchronized, so the null check and the creation are one step and only one
        // instance is ever made.
        if (instance == null) {
            instance = new EndevorPluginJobManager();
        }
        return instance;
    }

    /**
     * Schedules a job with the listener that tracks it. A list job is not scheduled when a job
     * fetching the same list is scheduled and not done: that job is returned instead.
     *
     * @return the job scheduled, or the equal list job found
     */
    public Job schedule(Job job) {
        synchronized (scheduledJobs) {
            if (job instanceof IListJob) {
                for (Iterator<IListJob> it = scheduledJobs.iterator(); it.hasNext();) {
                    IListJob scheduled = it.next();
                    // State NONE means the job has ended or is not scheduled, so the scan drops
                    // it. The iterator's remove keeps the loop valid.
                    if (((Job) scheduled).getState() == Job.NONE) {
                        it.remove();
                    } else if (scheduled != job && scheduled.isSameJob(job)) {
                        ((IListJob) job).closeClient();
                        // The new job will never run, so its client is closed above, and the
                        // caller gets the equal job and must read results from it.
                        return (Job) scheduled;
                    }
                }
                // The scheduled != job test lets the same instance be scheduled again without
                // being taken for its own duplicate; addScheduledJob skips it if it is already
                // listed.
                addScheduledJob((IListJob) job);
            }
            if (job.getProperty(TRACKED) == null) {
                job.setProperty(TRACKED, Boolean.TRUE);
                job.addJobChangeListener(new EndevorJobChangeListener(job instanceof IElementJob ? 1 : 0));
            }
        }
        // outside the lock: the job's "scheduled" listener takes it on a worker thread
        job.schedule();
        return job;
    }

    /**
     * Runs the jobs as one batch job, scheduled here.
     *
     * @param synchronous true: one job after the other; false: all scheduled, then joined
     * @param monitor gets one unit of work per finished job; may be null
     * @return the batch job
     */
    public Job schedule(Job[] jobs, boolean synchronous, IProgressMonitor monitor) {
        // The batch goes through schedule(Job), so it gets the tracking listener like any other
        // job.
        return schedule(new BatchOfJobs(jobs, synchronous, null, monitor));
    }

    /**
     * Schedules a job and waits until it is done.
     *
     * @return the job scheduled (or the equal list job found), done
     */
    public Job scheduleBlocking(Job job) {
        Job scheduled = schedule(job);
        try {
            // Joins the returned job, which may be an earlier equal list job rather than the one
            // passed in. An interrupt ends the wait early and sets the thread's interrupt flag
            // again, so the job may not be done on return.
            scheduled.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return scheduled;
    }

    /**
     * Runs a REST job blocking once the connection has credentials; without them the job is not
     * scheduled and has no result.
     */
    public Job scheduleRESTBlocking(Job job, Connection conn) {
        if (!credentialsProvided(conn, false)) {
            // The job comes back unscheduled, so its getResult is null, and callers must read that
            // as no result.
            return job;
        }
        return scheduleBlocking(job);
    }

    /**
     * Makes sure the connection has a user and password. When one is missing (or alwaysAsk) and the
     * workbench runs, a dialog asks for them on the UI thread; outside a workbench only the check
     * is done.
     *
     * @return true when the connection has a user and password
     */
    public boolean credentialsProvided(final Connection conn, final boolean alwaysAsk) {
        if (conn == null) {
            return false;
        }
        boolean present = hasCredentials(conn);
        // Returns at once when the credentials are present and no prompt is forced, or when there
        // is no UI to prompt with because the plug-in or the workbench is not running.
        if ((present && !alwaysAsk) || UIPlugin.getDefault() == null || !PlatformUI.isWorkbenchRunning()) {
            return present;
        }
        // syncExec blocks the calling thread until the dialog closes, so the final check sees what
        // the user entered.
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                // An open dialog's event loop runs this too: the dialog already asking for this
                // connection is answered first, and its credentials are taken.
                while (asking.contains(conn)) {
                    if (!Display.getDefault().readAndDispatch()) {
                        Display.getDefault().sleep();
                    }
                }
                // Checked again after the wait, because the other dialog may have filled the
                // credentials; then none is opened unless alwaysAsk.
                if (hasCredentials(conn) && !alwaysAsk) {
                    return;
                }
                // Marked before open so that a second caller waits in the loop above. The dialog's
                // close removes the mark on OK and on Cancel.
                asking.add(conn);
                new CredentialsDialog(Display.getDefault().getActiveShell(), conn).open();
            }
        });
        // On Cancel the credentials stay as they were, so a missing password still gives false.
        return hasCredentials(conn);
    }

    private static boolean hasCredentials(Connection conn) {
        return conn.getUserName() != null && !conn.getUserName().isEmpty()
                && conn.getPassword() != null && !conn.getPassword().isEmpty();
    }

    /**
     * Waits until no job of the family is left; returns early when the monitor is cancelled.
     */
    public void waitForJob(Object family, IProgressMonitor monitor) {
        // Joins the jobs one after another, and a job of the family scheduled after find is not
        // waited for. The monitor must not be null because subTask is called on it. A timeout of 0
        // waits without limit, and a cancelled monitor throws OperationCanceledException, which
        // ends the whole wait.
        for (Job job : Job.getJobManager().find(family)) {
            monitor.subTask(Messages.EndevorPluginJobManager_WaitingForJob + " " + job.getName()); //$NON-NLS-1$
            try {
                job.join(0, monitor);
            } catch (InterruptedException | OperationCanceledException e) {
                return;
            }
        }
    }

    /**
     * @return the running element job that processes this element (or an equal one), or null
     */
    public Job findElementJob(BaseElement element) {
        synchronized (processing) {
            for (Map.Entry<Job, BaseElement> entry : processing.entrySet()) {
                BaseElement other = entry.getValue();
                // Matches by identity first, then by the element's entity comparison, so two
                // distinct objects for one element are found. A null element finds nothing, since
                // no null element is ever recorded.
                if (other == element || (other != null && element != null && other.isSameEndevorEntity(element))) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    /**
     * @return true when a running element job processes this element (or an equal one)
     */
    public boolean isElementProcessing(BaseElement element) {
        return findElementJob(element) != null;
    }

    /**
     * Records the job as processing the element unless another job processes it (or an equal
     * one); the check and the record are one step.
     *
     * @return the other job processing the element, or null when the job is recorded
     */
    public Job startProcessing(Job job, BaseElement element) {
        synchronized (processing) {
            // Removes any earlier record of this job first, so the job is never reported as busy
            // with itself. The lock is reentrant, so the nested findElementJob call takes it again
            // without blocking.
            processing.remove(job);
            Job other = findElementJob(element);
            if (other == null && element != null) {
                processing.put(job, element);
            }
            return other;
        }
    }

    /**
     * Records the running element job that holds this element as processing it.
     */
    public void addProcessingElement(BaseElement element) {
        if (element == null) {
            return;
        }
        // find(null) returns every job. The first running element job that holds this very object
        // (by identity) and is not yet in the map is recorded, and the scan stops.
        for (Job job : Job.getJobManager().find(null)) {
            if (job instanceof IElementJob && ((IElementJob) job).getElement() == element
                    && job.getState() == Job.RUNNING) {
                synchronized (processing) {
                    if (!processing.containsKey(job)) {
                        processing.put(job, element);
                        return;
                    }
                }
            }
        }
    }

    /**
     * Forgets the ended element jobs that processed this element.
     */
    public void removeProcessingElement(BaseElement element) {
        synchronized (processing) {
            // Entries of a job that is still running stay. Matching here is by identity, not by
            // entity comparison.
            processing.entrySet().removeIf(
                    entry -> entry.getValue() == element && entry.getKey().getState() != Job.RUNNING);
        }
    }

    /**
     * Records a scheduled list job.
     */
    public void addScheduledJob(IListJob job) {
        synchronized (scheduledJobs) {
            if (!scheduledJobs.contains(job)) {
                scheduledJobs.add(job);
            }
        }
    }

    /**
     * Forgets a list job that is done.
     */
    public void removeScheduledJob(IListJob job) {
        synchronized (scheduledJobs) {
            scheduledJobs.remove(job);
        }
    }

    /**
     * Asks for the user and password of a connection.
     */
    private class CredentialsDialog extends Dialog {
        /**
         * Changes the connection's user and password in place on OK. The user field starts with
         * the current user and the password field starts empty.
         */
        private final Connection conn;
        private Text userText;
        private Text passwordText;

        CredentialsDialog(Shell shell, Connection conn) {
            super(shell);
            this.conn = conn;
        }

        @Override
        protected void configureShell(Shell shell) {
            super.configureShell(shell);
            shell.setText("Credentials for " + conn.getConnectionName()); //$NON-NLS-1$
        }

        @Override
        protected Control createDialogArea(Composite parent) {
            Composite area = (Composite) super.createDialogArea(parent);
            area.setLayout(new GridLayout(2, false));
            new Label(area, SWT.NONE).setText("User:"); //$NON-NLS-1$
            userText = new Text(area, SWT.BORDER);
            GridData wide = new GridData(SWT.FILL, SWT.CENTER, true, false);
            wide.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.ENTRY_FIELD_WIDTH);
            userText.setLayoutData(wide);
            userText.setText(conn.getUserName() == null ? "" : conn.getUserName()); //$NON-NLS-1$
            new Label(area, SWT.NONE).setText("Password:"); //$NON-NLS-1$
            passwordText = new Text(area, SWT.BORDER | SWT.PASSWORD);
            passwordText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            return area;
        }

        @Override
        protected void okPressed() {
            // The user is trimmed of spaces; the password is kept exactly as typed.
            conn.setUserName(userText.getText().trim());
            conn.setPassword(passwordText.getText());
            super.okPressed();
        }

        @Override
        public boolean close() {
            // Runs for OK, for Cancel and for closing the window, so the connection always leaves
            // the asking set and waiting callers go on.
            asking.remove(conn);
            return super.close();
        }
    }
}
