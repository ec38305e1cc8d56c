/*
 * Runs an add-element wizard and then creates each chosen element, either inside a progress
 * runnable (run) or as one scheduled job per element (runAsJob). Both paths collect options on the
 * UI thread, order them by type sequence, and call createElement once per option. createElement
 * either prepares a workspace file (new, or cleared and overwritten after a question), registers
 * it with the temp file manager and optionally adds it remotely, or, for DSN/USS sources, builds
 * the element and adds or retrieves it directly. The status field is shared by the wizard and the
 * overwrite question, and once an option overrides the CCID, ccid and comment stay set for later
 * calls.
 */
package com.ca.endevor.element;

import com.ca.endevor.core.utils.FileUtils;
import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.element.actionopts.AddStyle;
import com.ca.endevor.element.actionopts.TypeSequenceOrderedSet;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.EndevorProjectJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.Stage;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.dialogs.BasicMessageDialog;
import com.ca.endevor.ui.wizards.AddElementWizard;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;

public class CreateElement implements IRunnableWithProgress {
	
	/**
	 * Holds this instance so the anonymous job built in runAsJob can call createElement on the
	 * same object and share its fields.
	 */
	private CreateElement createInstance;
	private Project endevorProject = null;
	/**
	 * Set only when an option overrides the CCID and never cleared, so later options in the same
	 * run reuse the last override.
	 */
	private String ccid = null;
	private String comment = null;
	// the returned value of dialog
	private int status = 0;
	/**
	 * Initial selection handed to the wizard; the project-only constructor leaves it null.
	 */
	private List<?> createList;
	private AddStyle addStyle;
	
	/**
	 * Base constructor; every other constructor chains here so createInstance is always set.
	 */
	public CreateElement() {
		createInstance = this;
	}
	
	public CreateElement(Project project) {
		this();
		this.endevorProject = project;
		this.createList = null;
	}
	
	/**
	 * Used when a list of items to add and an add style are already known; both go to the wizard.
	 */
	public CreateElement(List<?> list, Project project, AddStyle addStyle) {
		this(project);
		this.createList = list;
		this.addStyle = addStyle;
	}
	
	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		try {
			// The whole run counts as a single unit of work, however many elements are created.
			monitor.beginTask(Messages.CreateElement_CreatingElement, 1);
			List<AddActionOptions> optionsList = askForActionOptions();
			// Null means the wizard was cancelled, so nothing is created, serialized or refreshed.
			if (optionsList == null) {
				return;
			}
			Set<AddActionOptions> addList = orderByTypeSequence(optionsList);
			for (AddActionOptions addOptions : addList) {
				createElement(addOptions, monitor);
			}
			// The project file map is written once after all elements, not after each one.
			TempFileManager.getInstance().serializeProjectFileMap(1, endevorProject);
			// Views are refreshed only for an active project; the wizard may have replaced
			// endevorProject.
			if (this.endevorProject != null && endevorProject.isActive()) {
				endevorProject.refreshElementsInViews();
			}
		} catch (Exception e) {
			// Failures here go to the caller of run.
			throw new InvocationTargetException(e);
		}
	}
	
	/**
	 * runs the creation by jobs
	 */
	public void runAsJob() {
		// The wizard itself opens on the UI thread via syncExec, so this call blocks until it
		// closes.
		final List<AddActionOptions> optionsList = askForActionOptions();
		if (optionsList == null) {
			return; 
		}
		List<Job> jobList = new ArrayList<>(optionsList.size());
		Set<AddActionOptions> addList = orderByTypeSequence(optionsList);
		for (AddActionOptions addOptions : addList) {
			final AddActionOptions currentOptions = addOptions;
			// Each option gets its own job named after the project; the job reports cancel only if
			// the monitor was cancelled by the time createElement returns.
			Job createJob = new EndevorProjectJob(endevorProject.getName()) {
				@Override
				protected IStatus run(IProgressMonitor monitor) {
					createInstance.createElement(currentOptions, monitor);
					if (monitor.isCanceled()) {
						return Status.CANCEL_STATUS;
					}
					return Status.OK_STATUS;
				}
			};
			jobList.add(createJob);
		}
		EndevorPluginJobManager.getInstance().schedule(jobList.toArray(new Job[jobList.size()]), true, null);		
	}
	
	/**
	 * Orders the options by type sequence, so that elements with the lowest type sequence go first.
	 * 
	 * @param optionsList - asking for action options
	 * @return set of options in ordered form
	 */
	private Set<AddActionOptions> orderByTypeSequence(List<AddActionOptions> optionsList) {
		TypeSequenceOrderedSet<AddActionOptions> orderedList = new TypeSequenceOrderedSet<>();
		// Options are added one by one, and the set hands them back in ascending type-sequence
		// order.
		optionsList.stream().forEach(option -> orderedList.add(option));
		return orderedList.getOrderedSet();
	}

	/**
	 * opens the add element wizard and returns the chosen options, or null if it was cancelled
	 */
	private List<AddActionOptions> askForActionOptions() {
		final AddElementWizard addElemWizard = new AddElementWizard(this.endevorProject, this.createList, this.addStyle);
		// syncExec blocks until the dialog closes, so status is already set when it is checked
		// below.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				WizardDialog dialog = new WizardDialog(Display.getDefault().getActiveShell(), addElemWizard);
				status = dialog.open();
			}
		});
		
		// if user canceled the dialog
		if (status == Window.CANCEL ) {
			return null;
		}
		
		// The wizard may change the target project; every later step, including createElement,
		// uses this one.
		endevorProject = addElemWizard.getProject();
		
		return addElemWizard.getOptionList();
	}

	/**
	 * After options were chosen, actual processing begins
	 * 
	 * @param addOptions - options to process
	 * @param monitor - progress monitor to show the current status
	 */
	public void createElement(AddActionOptions addOptions, IProgressMonitor monitor) {

		// Without an override the previous ccid and comment, possibly still null, remain in
		// effect.
		if (addOptions.isOverrideCCID()) {
			ccid = addOptions.getCcid();
			comment = addOptions.getComment();
		}
		
		try {
			Type type = addOptions.getType();
			// An option without a type is skipped silently.
			if (type == null) {
				// nothing to create without a type
				return;
			}
			String extension = type.getExtension();

			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			IWorkspaceRoot root = workspace.getRoot();
			// The workspace project is looked up by the same name as the model project.
			IProject eclipseProject = root.getProject(endevorProject.getName());
			
			// For example, element "PROG1" with type extension "cbl" gives the file name
			// "PROG1.cbl".
			String name = addOptions.getElementName() + "." + extension; //$NON-NLS-1$
			// Built from the workspace root location plus the project's full path, e.g. root "/ws"
			// and project "/P" give "/ws/P".
			File path = new File(root.getLocation().toPortableString() + eclipseProject.getFullPath());
			// Work continues only if the project folder exists or can be created; otherwise the
			// option is dropped.
			if ((path.exists() && path.isDirectory()) ||  path.mkdir()) {
				IFile fileResource = null;
				Integer hashCode = null;
				// Local path: a workspace file is prepared, filled and registered before any
				// remote add.
				if (!addOptions.isFromDSN() && !addOptions.isFromUSS()) {
					File file = new File(path.getAbsolutePath() + File.separator + name);
					
					// if resource already exists, ask the user before overwriting it
					if (file.exists()) {
						final String title = Messages.CreateElement_ResourceExistsTitle;
						final String text = Messages.CreateElement_ResourceExistsMessage;
						Display.getDefault().syncExec(new Runnable() {
							public void run() {
								BasicMessageDialog dialog = new BasicMessageDialog(MessageDialog.QUESTION, title, text, false);
								status = dialog.open();
							}
						});
						// A dialog result of 1 keeps the existing file as it is and skips this
						// element.
						if (status == 1 ) 
							return;
						
						// The existing file's resource comes from the temp file manager and is
						// emptied before the copy below.
						fileResource = TempFileManager.getInstance().getFile(1, name, endevorProject);
						FileUtils.clearResource(fileResource, monitor);
					} else {
						if (file.createNewFile()) {
							fileResource = FileUtils.getFileResource(file, eclipseProject, false);
						}
					}

					// Content is copied only when a source folder was given; otherwise the file
					// stays empty.
					if (addOptions.getFromFilePath() != null && !addOptions.getFromFilePath().isEmpty()) {
						File sourceFile = new File(addOptions.getFromFilePath() + File.separator + addOptions.getFromFileName());
						if (sourceFile != null)
							FileUtils.copyFile(sourceFile, file);
					}

					// set from info (going to be actual mapping info)
					addOptions.setFromLocalInfo(path.getAbsolutePath(), name);
					Connection conn = endevorProject.getConnectionObject();
					// The entry stage is parsed as an int; a non-numeric value throws
					// NumberFormatException, which neither catch below handles.
					Stage stg = conn.findStage(endevorProject.getEnvironmentName(), Integer.parseInt(endevorProject.getEntryStage()));
					Element element = addOptions.getNewElement(type.getName(), endevorProject, stg);
					// The CCID and comment are passed along only when an override has been seen in
					// this or an earlier call.
					if (ccid == null) {
						TempFileManager.getInstance().addFile(1, fileResource, element, endevorProject);
					} else {
						TempFileManager.getInstance().addFile(1, fileResource, element, endevorProject, ccid, comment);
					}

					// The type's source length limits line checks; the returned hash is passed
					// later to the local add.
					int sourceLength  = Integer.parseInt(type.getBean().getSrcLgt());
					hashCode = FileUtils.checkFile(fileResource, sourceLength, addOptions.getTruncateLines());
					// If the file cannot be added, the method stops here, but the file stays
					// registered locally.
					if (!AddElements.canBeAdded(fileResource, addOptions)) {
						return;
					}
				}
				
				EndevorStatus tempStatus = null;
				// DSN/USS sources skip local file handling; the element is built from the same
				// entry stage.
				if ((addOptions.isFromDSN() || addOptions.isFromUSS())) {
					Stage stg = endevorProject.getConnectionObject().findStage(endevorProject.getEnvironmentName(), Integer.parseInt(endevorProject.getEntryStage()));
					Element element = addOptions.getNewElement(type.getName(), endevorProject, stg);
					if(addOptions.isAddToEndevor()) {
						tempStatus = TempFileManager.getInstance().addToEndevorFromMF(endevorProject, element, addOptions, monitor);
						// A null or ERROR status shows an error and stops, so no retrieval follows
						// a failed add.
						if (tempStatus == null || tempStatus.getSeverity() == IStatus.ERROR) {
							UIPlugin.displayErrorMessage(Messages.CreateElement_Add, addOptions.getElementName(), null);
							return;
						}
					}
					// Retrieval runs even without a remote add, taking the element as it already
					// exists.
					if (addOptions.isRetrieveToLocal()) {
						monitor.beginTask(Messages.CreateElement_RetrievingElement, 1);
						RetrieveAndOpenElements openElement = new RetrieveAndOpenElements(2);
						openElement.retrieveElement(element, null, monitor, false);
					}
				} else {
					if (addOptions.isAddToEndevor()) {
						tempStatus = TempFileManager.getInstance().addToEndevorFromLocal(endevorProject, fileResource, hashCode, addOptions, monitor);
						if (tempStatus == null || tempStatus.getSeverity() == IStatus.ERROR) {
							UIPlugin.displayErrorMessage(Messages.CreateElement_Add, addOptions.getElementName(), null);
							return;
						} 
					}

					// Touching the resource signals a change so workspace listeners and editors
					// pick up the new content.
					fileResource.touch(null);

					fileResource.touch(null);
				}
			}
			
		} catch (IOException e) {
			UIPlugin.logError(e);
		} catch (CoreException e) {
			UIPlugin.logError(e);
		}
	}


}
