package com.ca.endevor.jobs;

import com.ca.endevor.model.Project;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * This refreshes the projects map.
 * 
 */
public class ElementTableRetrieveJob extends Job {
    private static String family = "Endevor"; //$NON-NLS-1$

    /** Identifier used by other Endevor Jobs to specify this family of Job. */
    public final static String JOB_FAMILY = "ProjectMapRetrieveJob";

    /** Project this job operates on */
    private Project project = null;

    public ElementTableRetrieveJob(Project prj) {
        // prj must not be null, since its name is part of the job title.
        super(family + " Project Map Refresh " + prj.getName()); //$NON-NLS-1$
        this.setPriority(LONG);
        project = prj;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        // Always returns OK. The monitor is not consulted.
        project.fetchMapElements(true);
        return org.eclipse.core.runtime.Status.OK_STATUS;
    }

    @Override
    public final boolean belongsTo(Object parFamily) {
        // Matched with equals, so callers must pass exactly JOB_FAMILY.
        if (parFamily.equals(JOB_FAMILY)) { return true; }

        return super.belongsTo(parFamily);
    }
}
