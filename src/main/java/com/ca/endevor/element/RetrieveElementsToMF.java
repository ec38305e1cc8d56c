/*
 * Runs as a progress runnable. askTarget gets the target name on the UI thread. run then fills one
 * RetrieveActionOptions for all elements and retrieves each through a blocking RetrieveElementJob.
 * Each success is recorded as a RemoteMapperEntry in TempFileManager, and each touched project's
 * tree is refreshed once at the end. The outcome is left in status for the caller to read after
 * run.
 */
package com.ca.endevor.element;

import com.ca.endevor.element.actionopts.RetrieveActionOptions;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.elements.RetrieveElementJob;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.ese.ESEDirectory;
import com.ca.endevor.model.ese.ESEDsname;
import com.ca.endevor.model.ese.ESEUSSPath;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.views.providers.ProjectTreeViewContentProvider;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

/**
 * Retrieves elements (without signout) into a data set, as members named after the elements, or
 * into a USS directory, as files named after them. The user names the target. Each file retrieved
 * is recorded as a RemoteMapperEntry, so it shows under its project's remote node.
 */
public class RetrieveElementsToMF implements IRunnableWithProgress {

	private final List<EndevorModelEntity> elementList;

	/**
	 * Stays null until run. It then holds OK, ERROR after a failed retrieve, or CANCEL.
	 */
	private EndevorStatus<?> status;

	/**
	 * @param elementList the elements to retrieve; other entities are skipped
	 */
	public RetrieveElementsToMF(List<EndevorModelEntity> elementList) {
		this.elementList = elementList;
	}

	@Override
	public void run(IProgressMonitor monitor) {
		String target = askTarget();
		if (target == null) {
			status = new EndevorStatus<>(IStatus.CANCEL, UIPlugin.PLUGIN_ID, Messages.RetrieveElements_RetrieveCanceled);
			return;
		}
		RetrieveActionOptions options = new RetrieveActionOptions();
		// A leading slash means a USS directory; anything else is a data set name, upper-cased.
		// Example: "/u/out" sets the USS path, while "a.b" sets DSN A.B.
		if (target.startsWith("/")) { //$NON-NLS-1$
			options.setUssPath(target);
		} else {
			options.setDsn(target.toUpperCase());
		}
		options.setNoSignout(true);
		options.setReplaceMember(true);
		// Tracking is set here, so every successful retrieve below is recorded.
		options.setTrackRemoteFile(true);
		status = new EndevorStatus<>(IStatus.OK, UIPlugin.PLUGIN_ID, Messages.ElementRetrieve);
		Set<Project> projects = new HashSet<>();
		// The task counts every entity, element or not, and each loop pass reports one unit, so
		// skipped entities still advance the bar.
		monitor.beginTask(Messages.RetrieveElementsToMF_TaskName, elementList.size());
		for (EndevorModelEntity entity : elementList) {
			if (monitor.isCanceled()) {
				status = new EndevorStatus<>(IStatus.CANCEL, UIPlugin.PLUGIN_ID, Messages.RetrieveElements_RetrieveCanceled);
				break;
			}
			if (entity instanceof Element) {
				Element e = (Element) entity;
				monitor.subTask(e.getName());
				RetrieveElementJob job = new RetrieveElementJob(e.getProject().getConnectionObject(), e, options);
				EndevorPluginJobManager.getInstance().scheduleRESTBlocking(job, e.getProject().getConnectionObject());
				IStatus result = job.getResult();
				// A failure marks the run as an error and shows a message, but the loop goes on
				// with the next element.
				if (result == null || result.getSeverity() == IStatus.ERROR) {
					status = new EndevorStatus<>(IStatus.ERROR, UIPlugin.PLUGIN_ID, Messages.ElementRetrieve);
					UIPlugin.displayErrorMessage(Messages.RetrieveElements_Retrieve, e.getName(), null);
				} else if (options.isTrackRemoteFile()) {
					// The location is the target plus the element name: member NAME of the data
					// set, or file NAME in the directory.
					ESEDirectory dir = (options.getDsn() != null) ? new ESEDsname(options.getDsn(), e.getName())
							: new ESEUSSPath(options.getUssPath(), e.getName());
					TempFileManager.getInstance().addRemoteFile(new RemoteMapperEntry(e.getName(), e.getTypeName(),
							e.isGeneric() ? "" : e.getProcGroupName(), dir, e.getProject())); //$NON-NLS-1$
					projects.add(e.getProject());
				}
			}
			monitor.worked(1);
		}
		// Each project is refreshed once, however many of its elements were retrieved.
		projects.forEach(p -> ProjectTreeViewContentProvider.refresh(p, false));
	}

	/**
	 * @return the worst result: error when a retrieve failed, cancel when cancelled, null before run
	 */
	public EndevorStatus<?> getStatus() {
		return status;
	}

	// asks for the data set name or USS directory (starting with "/"); null when cancelled
	private static String askTarget() {
		// Without the plug-in there is no UI to ask, so run ends as cancelled.
		if (UIPlugin.getDefault() == null) {
			return null;
		}
		String[] target = { null };
		Display.getDefault().syncExec(() -> {
			InputDialog dialog = new InputDialog(Display.getDefault().getActiveShell(),
					Messages.RetrieveElementsToMF_TaskName, Messages.ElementRetrieve, "", //$NON-NLS-1$
					value -> value.trim().isEmpty() ? Messages.ElementRetrieve : null);
			if (dialog.open() == Window.OK) {
				target[0] = dialog.getValue().trim();
			}
		});
		return target[0];
	}
}
