/*
 * Retrieves one element's text into a local file, maps that file to the element and can open it.
 * retrieveElement resolves the project that holds the files, builds the local path and asks before
 * overwriting. It then runs a blocking RetrieveElementJob, saves and hashes the stream, creates or
 * resets the TempFileManager entry and refreshes the project tree. The overwrite question and the
 * editor are sent to the display thread, so the method can run from a job.
 */
package com.ca.endevor.element;

import com.ca.endevor.core.utils.FileUtils;
import com.ca.endevor.element.actionopts.RetrieveActionOptions;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.elements.RetrieveElementJob;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.views.providers.ProjectTreeViewContentProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;

/**
 * Retrieves elements into files of their project (a search project's elements into its original
 * project), maps the files in TempFileManager and opens them when asked.
 */
public class RetrieveAndOpenElements {

	/**
	 * Only 2 is tested; any other kind retrieves with signout.
	 */
	private final int kind;

	/**
	 * @param kind 2 to retrieve without signout (an element the user has just added), 8 to retrieve
	 *            it signed out to the user
	 */
	public RetrieveAndOpenElements(int kind) {
		this.kind = kind;
	}

	/**
	 * Retrieves the element's text into a project file and maps the file to the element (kind 1).
	 *
	 * @param element the element
	 * @param file the project file to write, null for name.extension in the project folder (an
	 *            existing one is only replaced when the user agrees)
	 * @param monitor the progress monitor
	 * @param open true to open the file in an editor
	 * @return the project file, null when nothing was retrieved
	 */
	public IFile retrieveElement(final BaseElement element, IFile file, IProgressMonitor monitor, boolean open) {
		Project project = element.getProject();
		// A search project (type 2) keeps its files in the project it was made from, when that
		// project still exists; otherwise the search project itself is used.
		if (project.getProjectType() == 2
				&& ProjectController.getInstance().getProject(project.getOriginalSearchProjectName()) != null) {
			project = (Project) ProjectController.getInstance().getProject(project.getOriginalSearchProjectName());
		}
		monitor.subTask(Messages.RetrieveAndOpenElements_TaskName);
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		File local;
		if (file != null) {
			local = file.getLocation().toFile();
		} else {
			// The default path is the workspace root, then the project's path, then
			// name.extension, where the extension is chosen by type and stage (the entry stage
			// when the element has none). Example: root /ws, project P and element PROG give
			// /ws/P/PROG plus a dot and the extension.
			local = new File(root.getLocation().toPortableString() + root.getProject(project.getName()).getFullPath(),
					element.getName() + "." + project.getTypeExtension(element.getTypeName(), //$NON-NLS-1$
							(element.getStage() == null) ? project.getEntryStage()
									: element.getStage().getSequenceNumberAsString()));
			// Only the default path asks; a file passed in is overwritten without a question.
			if (local.exists() && !confirmOverwrite()) {
				return null;
			}
		}
		RetrieveActionOptions options = new RetrieveActionOptions();
		options.setNoSignout(kind == 2);
		options.updateDefaultCcidComment(project);
		options.setLocalPath(local.getAbsolutePath());
		// The override is checked only for a signout retrieve of an Element while the plug-in
		// runs. A result of 1 ends the retrieve without a file.
		if (!options.isNoSignout() && element instanceof Element && UIPlugin.getDefault() != null
				&& UIPlugin.getDefault().determineOverride((Element) element, false, options, true) == 1) {
			return null;
		}
		RetrieveElementJob job = new RetrieveElementJob(element.getProject().getConnectionObject(), element, options);
		EndevorPluginJobManager.getInstance().scheduleRESTBlocking(job, element.getProject().getConnectionObject());
		IStatus status = job.getResult();
		// Errors show a message; the cancel cases below return null without one.
		if (status == null || status.getSeverity() == IStatus.ERROR) {
			UIPlugin.displayErrorMessage(Messages.RetrieveElements_Retrieve, element.getName(), null);
			return null;
		}
		if (monitor.isCanceled() || status.getSeverity() == IStatus.CANCEL || job.getStream() == null) {
			return null;
		}
		final IFile target;
		Integer hashCode;
		try (InputStream input = job.getStream()) {
			// Makes missing parent folders, so saveFile can create the file.
			local.getParentFile().mkdirs();
			FileUtils.saveFile(input, local);
			// The hash is taken from the saved file, the same way TempFileManager hashes files
			// when it later compares content.
			hashCode = FileUtils.getFileHashCode(local);
			target = FileUtils.getFileResource(local, root.getProject(project.getName()), false);
		} catch (IOException | CoreException e) {
			UIPlugin.logError(e);
			return null;
		}
		TempFileManager manager = TempFileManager.getInstance();
		ListingMapperEntry entry = manager.getListingMapperEntry(target);
		// A file new to the map gets a fresh entry through addFile; a mapped file keeps its entry,
		// reset to this element and hash.
		if (entry == null) {
			manager.addFile(1, target, element, project);
			entry = manager.getListingMapperEntry(target);
		} else {
			entry.resetDetails(element, hashCode);
		}
		// The file now holds retrieved repository text. So the entry is not unsourced, even when
		// addFile made it so for a generic element.
		entry.setUnsourced(false);
		ProjectTreeViewContentProvider.refresh(project, false);
		if (open) {
			// asyncExec returns at once, so the file can be returned before the editor opens.
			Display.getDefault().asyncExec(() -> {
				try {
					IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), target);
				} catch (PartInitException e) {
					UIPlugin.logError(e);
				}
			});
		}
		return target;
	}

	// asks on the UI thread whether to replace the existing local file
	private boolean confirmOverwrite() {
		// A one-slot array carries the answer out of the lambda. syncExec waits for the dialog to
		// close, so the answer is set when read.
		boolean[] answer = { false };
		Display.getDefault().syncExec(() -> answer[0] = MessageDialog.openQuestion(Display.getDefault().getActiveShell(),
				Messages.RetrieveAndOpenElements_ElementExistsDialogTitle,
				Messages.RetrieveAndOpenElements_ElementExistsDialogMessage));
		return answer[0];
	}
}
