/*
 * Retrieves a list of Endevor elements in the background by running a RetrieveElementsToMF over
 * them, then turns its result into a job status. An exception, or a missing or ERROR status, gives
 * ERROR. A CANCEL status gives CANCEL, and anything else, warnings included, gives OK.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.element.RetrieveElementsToMF;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.service.EndevorStatus;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
* This retrieves an element from endevor
*
*/
public class ElementRetrieveJob extends EndevorProjectJob implements IElementJob {

    private List<EndevorModelEntity> elementList = null;

    public ElementRetrieveJob(List<EndevorModelEntity> elementList) {
        super("Endevor element retrieve element(s)"); //$NON-NLS-1$
        setPriority(SHORT);
        this.elementList = elementList;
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
        // A new retriever is made for each run, and its status is read only after its run returns
        // without throwing.
        RetrieveElementsToMF retrieveElements = new RetrieveElementsToMF(elementList);
        try {
            retrieveElements.run(monitor);
        } catch (Exception e) {
            e.printStackTrace();
            return new Status(IStatus.ERROR, "ElementRetrieve", Messages.ElementRetrieveJob_ErrorLogMessage); //$NON-NLS-1$
        }
        EndevorStatus status = retrieveElements.getStatus();
        if (status != null && status.getSeverity() != IStatus.ERROR) {
            if (status.getSeverity() == IStatus.CANCEL) {
                return new Status(IStatus.CANCEL, "ElementRetrieve", Messages.ElementRetrieveJob_CancelMessage);
            }
            return org.eclipse.core.runtime.Status.OK_STATUS;
        }
        else {
            return new Status(IStatus.ERROR, "ElementRetrieve", Messages.ElementRetrieveJob_ErrorLogMessage); //$NON-NLS-1$
        }
    }

    @Override
    public final boolean belongsTo(Object family) {
        // Puts this job in the "Endevor element" family, the same family the save and create jobs
        // answer to, so a family lookup matches all of them.
        if (family.equals("Endevor element")) { return true; } //$NON-NLS-1$
        return super.belongsTo(family);
    }

    @Override
    public final Element getElement() {
        // Only the first entry stands for the job. The cast fails if that entry is not an Element,
        // and an empty list gives null.
        if (elementList.size() > 0)
            return (Element) elementList.get(0);
        return null;
    }

}
