/*
 * Checks a workspace file against the source length of the element type the file maps to, as a
 * short-priority background job.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.core.utils.FileUtils;
import com.ca.endevor.element.TempFileManager;
import com.ca.endevor.model.entities.Type;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class ResourcesCheckJob extends Job {
	
	private static String family = "Endevor"; //$NON-NLS-1$
	private IFile fileResource;
	
	public ResourcesCheckJob(IFile fileResource) {
		super(family + " Resource check " + fileResource.getName()); //$NON-NLS-1$
		this.setPriority(SHORT);
		
		this.fileResource = fileResource;
	}

	@Override
	protected IStatus run(final IProgressMonitor monitor) {

		// Ends as cancelled when no type is known for the file.
		Type type = TempFileManager.getInstance().getEndevorType(1, fileResource);
		if (type == null) { //No type? No reason to go on.
			return Status.CANCEL_STATUS;
		}
		// The source length arrives as a string on the type's bean; a non-numeric value throws
		// NumberFormatException out of run.
		int sourceLength = Integer.parseInt(type.getBean().getSrcLgt());
        final int numOfVerticalRulers = 2;
		FileUtils.checkFile(fileResource, sourceLength, numOfVerticalRulers);
		return Status.OK_STATUS;
	}
	
	@Override
	public final boolean belongsTo(Object parFamily) {
		// Uses the same family string as ProjectRetrieveJob's family prefix, so both kinds of job
		// answer to that family.
		if (parFamily.equals(family)) {
			return true;
		}
		return super.belongsTo(parFamily);
	}
}
