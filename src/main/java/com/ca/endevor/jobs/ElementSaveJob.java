/*
 * Saves a local file back to Endevor as an element add in the background, using the given add
 * options and hash code. The element behind the file is looked up in the temporary-file manager at
 * construction, and it is given this job's project if it has none. The add result becomes OK, or
 * ERROR when it is missing or has ERROR severity.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.element.TempFileManager;
import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.service.EndevorStatus;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class ElementSaveJob extends EndevorProjectJob implements IElementJob {
	private Project project = null;
	private IFile fileResource = null;
	private AddActionOptions addOptions = null;
	private BaseElement ele;
	private int hashCode;

	public ElementSaveJob(IFile fileResource, int hashCode, IProject prj, AddActionOptions addOptions) {
		// addOptions must not be null, because its element name forms the job name. prj must be a
		// Project, or the cast below fails.
		super("Endevor element save " + addOptions.getElementName()); // $NON-NLS-1$
		this.setPriority(SHORT);
		this.fileResource = fileResource;
		this.project = (Project) prj;
		this.addOptions = addOptions;
		this.hashCode = hashCode;
		// May be null. In that case no project is attached and getElement() returns null.
		this.ele = TempFileManager.getInstance().getElement(1, fileResource);
		if (ele != null && ele.getProject() == null) {
			ele.setProject(this.project);
		}
	}
	

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.
	 * IProgressMonitor)
	 */
	@Override
	protected IStatus run(IProgressMonitor monitor) {
		
		EndevorStatus addStatus = project.addElementFromLocal(fileResource,hashCode,addOptions, monitor);
		if (addStatus != null && addStatus.getSeverity() != IStatus.ERROR) {
			return org.eclipse.core.runtime.Status.OK_STATUS;
		} else {
			return new org.eclipse.core.runtime.Status(IStatus.ERROR, "ElementAdd", //$NON-NLS-1$
					Messages.ElementSaveJob_SeeLogMessage);
		}
	}

	@Override
	public final boolean belongsTo(Object family) {
		if (family.equals("Endevor element")) { //$NON-NLS-1$
			return true;
		}

		return super.belongsTo(family);
	}

	@Override
	public final BaseElement getElement() {
		return ele;
	}
}
