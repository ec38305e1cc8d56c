/*
 * Creates new Endevor elements by first asking the user for add options in a wizard, then creating
 * one element for each option set. The wizard opens on the UI thread while the job waits.
 * Cancelling the wizard ends the job with CANCEL_STATUS, and nothing is created.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.element.CreateElement;
import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.element.actionopts.AddStyle;
import com.ca.endevor.model.Project;
import com.ca.endevor.ui.wizards.AddElementWizard;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

public class ElementsCreateJob extends EndevorProjectJob {

    private Project project;
    private AddStyle addStyle;
    private List<?> createList;
    /**
     * Written by the UI-thread runnable and read only after syncExec returns, which waits for that
     * runnable to finish.
     */
    private int status;

    public ElementsCreateJob(Project project, List<?> createList, AddStyle addStyle) {
        super("Endevor element create element(s)"); //$NON-NLS-1$
        setPriority(SHORT);
        this.project = project;
        this.createList = createList;
        this.addStyle = addStyle;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core
     * .runtime.IProgressMonitor)
     */
    @Override
    protected IStatus run(IProgressMonitor monitor) {
        monitor.beginTask("Creating elements ...", createList.size());
        final AddElementWizard addElemWizard = new AddElementWizard(project, createList, addStyle);
        // syncExec blocks this job's thread until the dialog closes, so the option list read below
        // is complete.
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), addElemWizard);
                status = dialog.open();
            }
        });
        if (status == Window.CANCEL) {
            return Status.CANCEL_STATUS;
        }
        List<AddActionOptions> addOptionsList = addElemWizard.getOptionList();
        CreateElement createElement = new CreateElement(project);

        // Each option set gets its own task name and adds one unit of progress once its
        // createElement call returns.
        for (AddActionOptions addOptions : addOptionsList) {
            monitor.setTaskName("Creating element "+addOptions.getElementName());
            createElement.createElement(addOptions,monitor);
            monitor.worked(1);
        }
        return org.eclipse.core.runtime.Status.OK_STATUS;
    }

    @Override
    public final boolean belongsTo(Object family) {
        if (family.equals("Endevor element")) { return true; } //$NON-NLS-1$
        return super.belongsTo(family);
    }

}
