/*
 * Signs in each Element of a list, one at a time, as a progress-reporting operation. run walks the
 * list and passes each Element to signinElement. signinElement builds sign-in options from the
 * plug-in preferences, may show the options dialog on the UI thread, and then runs a blocking
 * sign-in job. The dialog result is kept in the shared status field, so a STOP from any dialog
 * ends the loop in run. When the loop ends, the tree of the last Element's project is refreshed,
 * but only if at least one sign-in succeeded.
 */
package com.ca.endevor.element;

import com.ca.endevor.element.actionopts.SignIOActionOptions;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.elements.SigninElementJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.dialogs.SigninActionOptionsDialog;
import com.ca.endevor.ui.views.providers.ProjectTreeViewContentProvider;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;

public class SigninElements implements IRunnableWithProgress
{

    /**
     * The list given at construction; entries that are not an Element are passed over without a
     * sign-in or a progress tick.
     */
    private List<EndevorModelEntity> elementList;

    /**
     * Set only after a sign-in job returns a result whose severity is not ERROR; run refreshes the
     * project tree only when it is true.
     */
    private boolean atLeastOneProcessed = false;

    /**
     * Holds the dialog's return code and carries over between elements: a value other than
     * IDialogConstants.OK_ID skips later sign-ins unless the dialog runs again and returns OK.
     */
    private int status = IDialogConstants.OK_ID;

    public SigninElements(List<EndevorModelEntity> list)
    {
        elementList = list;
    }

    @Override
    public void run(IProgressMonitor monitor)
            throws InvocationTargetException, InterruptedException
    {
        IProject prj = null;

        Iterator<?> iterator = elementList.iterator();
        monitor.beginTask(Messages.SigninElements_SigningInElements,
                elementList.size());
        // The loop stops early on monitor cancel or on STOP_ID from the dialog. Since worked(1) is
        // counted only for Element entries, progress can fall short of the list size.
        while (iterator.hasNext() && !monitor.isCanceled()
               && status != IDialogConstants.STOP_ID)
        {
            Object object = iterator.next();
            if (object instanceof Element)
            {
                Element ele = (Element) object;
                // prj holds the project of the last Element reached, even if that element's
                // sign-in was skipped or failed; only this project is refreshed.
                prj = ele.getProject();
                signinElement(ele);

                monitor.worked(1);
            }
        }
        if (prj != null && atLeastOneProcessed)
            ProjectTreeViewContentProvider.refresh((Project) prj, false);
    }

    private void signinElement(final Element e)
    {
        IProject prj = e.getProject();

        // An element without a project is skipped before any options are built or any dialog is
        // shown.
        if (prj == null)
            return;

        // Counts every list entry, not only Elements, and is passed to the dialog.
        final boolean multipleElements = elementList.size() > 1;

        IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
        final SignIOActionOptions options = new SignIOActionOptions();

        options.updateDefaultCcidComment((Project) prj);
        // When this preference is true, the sign-out target is the connection's user name;
        // otherwise it is the stored "signout to" string.
        boolean signoutToCurrent = store
                .getBoolean("pref_ao_signit_signout_current");
        if (signoutToCurrent)
        {
            Connection conn = prj.getConnectionObject();
            String self = conn.getUserName();
            options.setSignoutTo(self);
        }
        else
        {
            options.setSignoutTo(store
                    .getString("pref_ao_signin_signout_to"));
        }
        options.setOverrideSignout(true);
        if (store.getBoolean(
                "pref_ao_signin_always_open_ao_dialog"))
        {
            // syncExec blocks this worker thread until the dialog closes, so status is set before
            // the check below; without the dialog, status keeps its value from the previous
            // element.
            Display.getDefault().syncExec(new Runnable()
            {
                @Override
                public void run()
                {
                    SigninActionOptionsDialog aod = new SigninActionOptionsDialog(
                            Display.getDefault().getActiveShell(), options,
                            multipleElements);
                    aod.setElement(e);
                    status = aod.open();
                }
            });
        }
        if (status == IDialogConstants.OK_ID)
        {
            SigninElementJob signinJob = new SigninElementJob(
                    prj.getConnectionObject(), e, options);
            EndevorPluginJobManager.getInstance()
                    .scheduleBlocking(signinJob);
            IStatus result = signinJob.getResult();
            // A missing job result ends this element quietly: no message is shown and
            // atLeastOneProcessed is left unchanged.
            if (result == null) {
                return;
            }
            if (result.getSeverity() == IStatus.ERROR) {
                // The dialog's return value is ignored, so run goes on to the next element after
                // an error.
                UIPlugin.displayErrorMessageWithContinue(
                        Messages.SigninElements_SigningInElements,
                        e.getFullName(), null);
                return;
            }
            atLeastOneProcessed = true;
        }
    }

    /**
     * Returns the same store that signinElement reads.
     */
    protected final IPreferenceStore doGetPreferenceStore()
    {
        return UIPlugin.getDefault().getPreferenceStore();
    }
}
