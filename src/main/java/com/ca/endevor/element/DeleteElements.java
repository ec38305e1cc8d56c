/*
 * Deletes selected elements and local workspace files, either by scheduling one delete job per
 * element or by writing delete SCL into the project's context package. run first picks between a
 * yes/no confirmation (only local files selected), the options dialog (when the preference asks
 * for it) or no dialog, then reads the shared status and dispatches. Local files are deleted after
 * the element step, and the project tree is refreshed at the end. atLeastOneProcessed ties the
 * steps together: it forces appending for later package writes and gates the final refresh.
 */
package com.ca.endevor.element;

import com.ca.endevor.core.utils.EndevorUtils;
import com.ca.endevor.element.actionopts.DeleteActionOptions;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.elements.DeleteElementJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.scl.DeleteSCL;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.dialogs.ActionOptionsDialog;
import com.ca.endevor.ui.dialogs.DeleteActionOptionsDialog;
import com.ca.endevor.ui.views.providers.ProjectTreeViewContentProvider;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;

public class DeleteElements implements IRunnableWithProgress {
	
	/**
	 * Set once jobs have been scheduled or an SCL write has succeeded.
	 */
	private boolean atLeastOneProcessed = false;
	/**
	 * 1 means cancel or No, 0 means OK, 10 means Replace.
	 */
	private int status = 0;
	private List<EndevorModelEntity> eleList;
	private List<IFile> fList;
	/**
	 * Starts as the selected project; run replaces it with the project of the first element when
	 * elements exist.
	 */
	private IProject prj;
	private boolean toPackage = false;
    private IPreferenceStore store;
    
    private IWorkbenchPage activePage;
	
	/**
	 * Needs an active workbench window, since the active page is read here.
	 */
	public DeleteElements(List<EndevorModelEntity> eleList, List<IFile> fList, boolean toPackage) {
		IWorkbench workbench = UIPlugin.getDefault().getWorkbench();
		activePage = workbench.getActiveWorkbenchWindow().getActivePage();
	    prj = ProjectController.getInstance().getSelectedProject();
		this.eleList = eleList;
		this.fList = fList;
		this.toPackage = toPackage;
		this.store = UIPlugin.getDefault().getPreferenceStore();
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		final boolean multipleElements = (eleList.size()) > 1? true : false;
		int fListSize = 0;
		boolean onlyLocal = false;
		
		// With no elements but some files, only a confirmation is shown; otherwise eleList must be
		// non-empty and its first entry a BaseElement.
		if (eleList.size() <= 0 && fList.size() > 0) {
			onlyLocal = true;
		} else {
			BaseElement firstEle = (BaseElement) eleList.get(0);
			prj = firstEle.getProject();
		}
		
		if (fList != null && !fList.isEmpty()) {
			fListSize = fList.size();
		}
		// The context package is read only for package deletes; otherwise an empty string goes to
		// the dialog.
		final String contextPackage = (toPackage) ? prj.getContextPackage() : ""; //$NON-NLS-1$
		
		// Total work is one unit per element plus one per local file.
		monitor.beginTask(Messages.DeleteElements_DeletingElement, eleList.size() + fListSize);
		
		// Options start from preferences; the dialog below edits this same object.
		final DeleteActionOptions options = getOptionsFromPrefStore();
		// With the preference off and real elements, no dialog is shown, status stays 0 and
		// preference defaults are used as they are.
		if (!store.getBoolean("pref_ao_del_always_open_ao_dialog") //$NON-NLS-1$
				|| onlyLocal) {
			if (onlyLocal) {
				// If only local elements selected ask for confirmation.
				Display.getDefault().syncExec(new Runnable() {
	                public void run() {
						String title = Messages.DeleteElements_ConfirmDialogTitle;
						String message = Messages.DeleteElements_ConfirmDialogMessage;
						MessageDialog dialog = new MessageDialog(activePage.getWorkbenchWindow().getShell(), title, null, message,
								MessageDialog.QUESTION, new String[] { "Yes", "No" }, 1);
						status = dialog.open();
					}
				});
	        }
		} else {
			// collect options
			Display.getDefault().syncExec(new Runnable() {
                public void run() {
					// The multiple-elements flag and the context package both go to the dialog.
					DeleteActionOptionsDialog aod = new DeleteActionOptionsDialog(Display.getDefault().getActiveShell(), options, multipleElements, contextPackage);
					status = aod.open();
				}
			});
		}
		
		// 1 means cancel or No, so nothing is deleted or refreshed.
		if (status == 1)
			return;
		
		/**
		 * if not cancelled, then: 
		 * 1) status 0 - user pressed OK
		 * 2) status 10 - user pressed Replace (means that we have from one to many elements) so need to actually add them even if all others are cancelled
 		 */
		if (status == 0 || (toPackage && (status != 1))) {
			
			// Package mode writes SCL only; the other mode schedules real delete jobs.
			if (toPackage) {
				deleteElementsToPackage(options, monitor);
			} else {
				deleteElement(options, monitor);
			}
	        
			// Each file is deleted and then dropped from the temp file manager; a failure is
			// logged and still counts as worked.
			if (fList != null) {
				Iterator<IFile> fileIterator = fList.iterator();
				while (fileIterator.hasNext()) {
					if (monitor.isCanceled()) {
						break;
					}
					IFile file = fileIterator.next();
					try {
						file.delete(true, null);
						TempFileManager.getInstance().removeFile(file, true);
					} catch (CoreException ex) {
						UIPlugin.logError(ex.getMessage(), ex);
					}
					monitor.worked(1);
				}
			}
		}
        
		// Package mode changes nothing in the tree, so only direct deletes trigger a refresh.
		if (prj != null && atLeastOneProcessed &&  !toPackage) {
			// Then at least one element was deleted. Refresh the EPT
			ProjectTreeViewContentProvider.refresh((Project) prj, false);
		}
	}

	private void deleteElement(DeleteActionOptions options, IProgressMonitor monitor) {
		Element e;
		List<Job> jobList = new ArrayList<>();
		// Elements are ordered by type sequence, and entries that are not Element are skipped.
		Iterator<BaseElement> eleIterator = EndevorUtils.orderByTypeSequence(eleList).iterator();
		while (eleIterator.hasNext()) {
			if(monitor.isCanceled()) {
				break;
			}
			
			BaseElement be = eleIterator.next();
			e = null;
			if (be instanceof Element) {
				e = (Element) be;
				
				EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle client = EndevorRestManager.getInstance().eleAPIResource(prj.getConnectionObject(), e.getEnvironment().getName(), e.getStage().getName(), e.getSystem().getName(), e.getSubsystem().getName(), e.getTypeName());
				// A missing REST client ends the method at once: no jobs are scheduled and
				// atLeastOneProcessed stays false.
				if (client == null) {
					return;
				}				
				String jobName = new StringBuilder("Endevor: Delete Element ").append(e.getFullName()).append(  //$NON-NLS-1$
						" in ").append(prj.getConnection()).toString(); //$NON-NLS-1$
				DeleteElementJob deleteJob = new DeleteElementJob(jobName, (Project) prj, e, options, client);
		
				jobList.add(deleteJob);
			}
		}
		
		Job[] jobArray = jobList.toArray(new Job[jobList.size()]);
		
		if (jobArray.length > 0) {
			// Waits on the control job so the file deletion and refresh in run come after the
			// element jobs.
			Job controlJob = EndevorPluginJobManager.getInstance().schedule(jobArray, false, monitor);
			try {
				controlJob.join();
			} catch (InterruptedException e1) {
			}
			// Set after the jobs finish, whatever their result.
			atLeastOneProcessed = true;
		}
	}
	
	private void deleteElementsToPackage(DeleteActionOptions options, IProgressMonitor monitor) {
		String contextPackage = (toPackage) ? prj.getContextPackage() : ""; //$NON-NLS-1$
		
		DeleteSCL deleteSCL;
		Element ele;
		Iterator<EndevorModelEntity> eleIterator = eleList.iterator();
		while (eleIterator.hasNext()) {
			if(monitor.isCanceled()) {
				break;
			}
			EndevorModelEntity entity = eleIterator.next();
			ele = null;
			if (entity instanceof Element) {
				ele = (Element) entity;
				// The final flag marks the SCL as a package action rather than an immediate
				// delete.
				deleteSCL = new DeleteSCL(ele, options, true /*package action*/);
				
				// OK forces append and Replace (10) starts fresh, but every element after the first
				// always appends. For example, status 10 with three elements gives false, true,
				// true.
				boolean append = options.isAppend();
				if (status == 0) {
					append = true;
				}
				if (status == ActionOptionsDialog.REPLACE_ID) {
					append = false;
				}
				if (atLeastOneProcessed) {
					append =  true;
				}
				
				Connection conn = prj.getConnectionObject();
				
				try {
					// All SCL goes to the same context package through the connection's package
					// list.
					conn.getPackageList().writeToPackage(contextPackage, deleteSCL, append);
				} catch (IOException e1) {
					// A failed write is shown, and the element does not count as processed.
					UIPlugin.logError(e1);
					UIPlugin.displayErrorMessage(Messages.DeleteElements_DeletingElement, ele.getName(), e1.getMessage());
					continue;
				}
				atLeastOneProcessed = true;
			}
		}
	}
	
	/**
	 * Default CCID and comment come from the project, and override-signout comes from the
	 * preference store.
	 */
	private DeleteActionOptions getOptionsFromPrefStore() {		
		DeleteActionOptions options = new DeleteActionOptions();
		options.updateDefaultCcidComment((Project)prj);
		
		//set override signout
		boolean overrideSignout = store.getBoolean("pref_ao_del_override_signout"); //$NON-NLS-1$
		options.setOverrideSignout(overrideSignout);
		
		return options;
	}
}
