/*
 * Adds local workspace files to Endevor as elements, one element at a time, as a runnable that
 * reports progress. run orders the elements by type sequence and waits for any prefetch or element
 * job to finish. It then calls addElement, which builds action options, may show the add wizard,
 * finds the type and the local file, checks problem markers and the listing mapper entry, and
 * hands the file to TempFileManager. For mapped files that have a source, validateOutOfSync
 * refreshes the remote element and may offer merge choices. The fields status, mergeType and
 * performAddAction are shared with the UI-thread runnables, and addElement resets them for each
 * element.
 */
package com.ca.endevor.element;

import com.ca.endevor.commands.EndevorCommands;
import com.ca.endevor.core.utils.EndevorUtils;
import com.ca.endevor.core.utils.FileUtils;
import com.ca.endevor.element.actionopts.ActionOption;
import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.element.actionopts.AddStyle;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.dialogs.MergeChoicesDialog;
import com.ca.endevor.ui.wizards.AddElementWizard;
import com.ca.endevor.ui.wizards.ElementWizardDialog;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Support the add elements.
 *
 */
public class AddElements implements IRunnableWithProgress {

	/**
	 * Elements to add. This may be null when addElement is called directly; a null list counts as
	 * a single element, and the progress monitor is then passed on to the add.
	 */
	private List<EndevorModelEntity>		elementList;
	
	/**
	 * Result of the add wizard for the current element. It is written on the UI thread inside
	 * addElement and also read by validateOutOfSync, which skips the remote merge prompt when it
	 * equals 2.
	 */
	private int status;

	/**
	 * Passed to each AddElementWizard; run sets it false before the loop starts.
	 */
	private boolean yestoAll = false;
	
	/**
	 * AFTER_MERGE marks the options as a synchronize and keeps validateOutOfSync from asking about
	 * a remote out-of-sync copy.
	 */
	private AddStyle addStyle = AddStyle.DEFAULT;
	
    /**
     * Override-signout-for-all choice, carried from an accepted wizard into the options of the
     * next element; it starts as NONE.
     */
    private ActionOption.OveSignType oveSignToAll;
    /**
     * Cleared by validateOutOfSync for a merge; set again for each element.
     */
    private boolean performAddAction;
    /**
     * Merge choice from MergeChoicesDialog. 0, 3 and 4 mean merge (see performMerge); 1 is the
     * resting value, set again for each element.
     */
    private int mergeType;

	/**
	 * Construct the AddElements object.
	 * 
	 * @param elementList
	 */
	public AddElements(List<EndevorModelEntity> elementList) {
	    status = Window.OK;
		this.elementList = elementList;
        this.oveSignToAll = ActionOption.OveSignType.NONE;
        performAddAction = true;
        this.mergeType = 1;
	}
	
	   /**
     * Construct the AddElements object.
     * 
     * @param elementList
     * @param addStyle whether to add or synchronize
     */
    public AddElements(List<EndevorModelEntity> elementList, AddStyle addStyle) {
        this(elementList);
        this.addStyle = addStyle;
    }

	/* 
	 * (non-Javadoc)
	 * @see 
	 * org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {

		// There is one unit of work per element, and each finished element reports worked(1), so a
		// cancel leaves the count short.
		monitor.beginTask(Messages.AddElements_AddingElements, elementList.size());
		setYestoAll(false);
		
		// Elements are processed in the order returned by orderByTypeSequence, not in list order.
		Iterator<BaseElement> elemIter = 
	    EndevorUtils.orderByTypeSequence(elementList).iterator();
		
		while(elemIter.hasNext() && !monitor.isCanceled()) {
			BaseElement ele = elemIter.next();
			Project project = ele.getProject();
	        monitor.setTaskName(Messages.AddElements_PreFetchProGroup);
			// Waits for the job named after the project. If the user cancels during that wait, run
			// returns and no further elements are added.
			EndevorPluginJobManager.getInstance().waitForJob(
			    "ProcGroupPrefetchJob" + project.getName(), monitor); //$NON-NLS-1$
			if (monitor.isCanceled()) {
			    return;
			}
			// If another job is working on this element, this waits for it to end first. An
			// interrupt while joining is only printed, and the add goes ahead.
			Job job = EndevorPluginJobManager.getInstance()
			   .findElementJob(ele);
			if (job != null) {
			    monitor.setTaskName(Messages.bind(
			        Messages.AddElements_WaitingForJob, job.getName()));
			    try {
                    job.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
			}
			monitor.setTaskName(Messages.AddElements_AddingElements);
			addElement(ele, monitor);
			// The project's file map is serialized after each element, not once at the end.
			TempFileManager.getInstance().serializeProjectFileMap(
			    1, project);
			monitor.worked(1);
		}

	}
	
	/**
	 * Add the element.
	 * 
	 * @param ele the element
	 * @param monitor the progress monitor
	 */
	public EndevorStatus addElement(final BaseElement ele, IProgressMonitor monitor) {

		Project project = ele.getProject();
	
		final IPreferenceStore store = doGetPreferenceStore();
		// A null or single-element list gives false, so the wizard opens in single-element mode.
		boolean multipleElements = elementList != null && elementList.size() > 1;
		
		final Project endevorProject = project;
		// Options start from the element and project (see getAddActionOptions). Preference values
		// then set the generate and signout flags, and the processor group is cleared.
		final AddActionOptions addOptions = getAddActionOptions(ele, endevorProject);
	    addOptions.setGenerateAfterAdd(store
	    		.getBoolean("pref_ao_add_generate_afterwards"));
	    addOptions.setOverrideSignout(store
	    		.getBoolean("pref_ao_add_override_signout"));
	    addOptions.setOverrideSignoutForAll(oveSignToAll);
	    addOptions.setProcessGroupId(null);

	    // Reset here so a Cancel or merge choice from the previous element does not skip this element.
	    status = Window.OK;
	    mergeType = 1;
	    performAddAction = true;
	    // The wizard opens when the preference asks for it, or when getAddActionOptions left the
	    // system or subsystem unset because the project name holds '*'. With no wizard, status
	    // stays OK and the defaults are used.
	    if (store.getBoolean("pref_ao_add_always_open_ao_dialog") 
	        || addOptions.getSystem() == null || addOptions.getSubsystem() == null)
	    {
	        // syncExec runs the wizard on the UI thread and blocks this worker until the wizard
	        // closes, so status is set before the checks below read it.
	        Display.getDefault().syncExec(new Runnable() {
	            public void run() {
	                // Open action options wizard
	                AddElementWizard addElemWizard = 
	                    new AddElementWizard(endevorProject, addOptions, 
	                            ele, yestoAll, multipleElements, addStyle);
	                ElementWizardDialog dialog = 
	                    new ElementWizardDialog(
	                            Display.getDefault().getActiveShell(),
	                            addElemWizard, multipleElements);

               	   status = dialog.open();
               	   if (status == Window.OK){
               	       oveSignToAll = addOptions.getOverrideSignoutForAll();
               	   }
	            }});
	    }
	    
	    // do nothing if cancel pressed earlier
	    if (status == ElementWizardDialog.CANCEL_ALL) {
	        // CANCEL_ALL cancels the monitor, which ends run's loop. Any other result that is not
	        // OK falls through and returns null without adding.
	        monitor.setCanceled(true);
	        return null;
	    }
	    EndevorStatus tempStatus = null;
	    if (status == Window.OK) {

	        try {
	            Type type = null;

	            // Project type 1 loads the type from the connection for the chosen environment,
	            // stage and system. Other projects look it up by name and stage. A null type skips
	            // the add and returns null.
	            if (endevorProject.getProjectType() == 1) {
	                Connection repo = endevorProject.getConnectionObject();
	                    type = repo.loadAndGetType(addOptions.getTypeName(),
	                            addOptions.getEnvironment(), addOptions
	                            .getStage(), addOptions.getSystem());
	            } else {
	                type = endevorProject.getType(addOptions.getTypeName(),
	                        addOptions.getStage(), 3);
	            }

	            if (type != null) {

	                String extension = type.getExtension();
	                IWorkspace workspace = ResourcesPlugin.getWorkspace();
	                IWorkspaceRoot root = workspace.getRoot();
	                IProject eclipseProject = root.getProject(endevorProject.getName());

	                // The file is expected at the workspace root location plus the project's full
	                // path, then a separator, then the name and extension. For example, element
	                // PROG1 with extension cbl gives PROJ/PROG1.cbl under the root.
	                String fileName = addOptions.getElementName() +"."+ extension; 
	                File path =
	                    new File(root.getLocation().toPortableString()
	                            + eclipseProject.getFullPath());
	                File file = new File(path.getAbsolutePath() + File.separator
	                        + fileName);
	                
	                addOptions.setFromLocalInfo(path.getAbsolutePath(), fileName);
	                
	                // A missing local file is logged and shown to the user, and null is returned,
	                // so no add is tried.
	                if (!file.exists()) {
	                	String message = Messages.bind(Messages.AddElements_ProblemsWithLocalResource, endevorProject.getName());
	                	UIPlugin.logError(Messages.bind(Messages.AddElements_LocalResourceNotExists, ele.getName()));
						UIPlugin.displayErrorMessage(Messages.AddElements_Add,ele.getName(), message);		
						return null;
	                }

	                IFile fileResource =
	                    FileUtils.getFileResource(file, eclipseProject, false);
	                // The type's source length is parsed from its bean and passed to checkFile
	                // with the truncate option. If checkFile returns null, the hash is computed
	                // from the file further down.
	                int sourceLength = Integer.parseInt(type.getBean()
	                    .getSrcLgt());
	                Integer hashCode = FileUtils.checkFile(fileResource, 
	                    sourceLength, addOptions.getTruncateLines());
	                // canBeAdded shows an error and returns false when problem markers exceed what
	                // the truncate option allows. The element is then skipped and tempStatus stays
	                // null.
	                if (canBeAdded(fileResource, addOptions)) {
	                    ListingMapperEntry entry = TempFileManager.getInstance()
		                        .getListingMapperEntry(fileResource);
	                    if (entry == null) {
	    	                	String message = Messages.bind(Messages.AddElements_ProblemsWithLocalResource, endevorProject.getName());
	    	                	UIPlugin.logError(Messages.bind(Messages.AddElements_MapperEntryNotExists, ele.getName()));
	    						UIPlugin.displayErrorMessage(Messages.AddElements_Add,ele.getName(), message);		
	    						return null;
	                    }	                	
	                    	                    
	                    if (hashCode == null) {
	                    	hashCode = FileUtils.getFileHashCode(file);
	                    }
	                    // Only an entry that is not unsourced is treated as an update and checked
	                    // against the remote element. A null from validateOutOfSync means this
	                    // element must not be added.
	                    if (!entry.isUnsourced()) {
	                        addOptions.setDoUpdate(true); 
	                        tempStatus = this.validateOutOfSync(entry, ele);
		                    if (tempStatus == null) {
		                    	return null;
		                    }
	                    }

	                    // By Java precedence this reads as (in sync and merging) or
	                    // performAddAction. performAddAction is reset to true for each element and
	                    // is cleared only on a path that returns before reaching here.
	                    if (!entry.getFileStatus().contains(StatusFlag.NOT_SYNCHRONIZED)
	                    		&& performMerge()
	                    		|| performAddAction) {
		                    // this is true if nothing is being merged, or if after merge
		                    // operation the user has selected to add anyway
		                    
		                    if (elementList != null && !performMerge()) {
		                        tempStatus = TempFileManager.getInstance().addToEndevorFromLocal(
		                            	    project, fileResource, hashCode, addOptions, null);
		                    } else {
		                        tempStatus = TempFileManager.getInstance().addToEndevorFromLocal(
		                        	    project, fileResource, hashCode, addOptions, monitor);
		                    }
	                    	
		            	    // touch updates the resource's modification stamp in the workspace
		            	    // after the add.
		            	    fileResource.touch(null);
		            	    
		            	    if (performMerge()) // has to be after call to addToEndevorFromLocal
		            	    {
		            	        // A merge choice of 0, 3 or 4 from the remote prompt opens the
		            	        // out-of-sync comparison for this element with that merge type.
		            	        Display.getDefault().syncExec(new Runnable() {
		            	            public void run() {
			                            IWorkbenchWindow win = PlatformUI.getWorkbench()
	                                        .getActiveWorkbenchWindow();
			                            IWorkbenchPart wbp = win.getPartService().getActivePart();
			                            EndevorCommands.compareElementOutOfSync(Arrays
	                                        .asList(new EndevorModelEntity[]{ele}), 
	                                        false, mergeType, wbp);
		                        } });
		            	    }
		             	   
	                    }
	                }
	            }
	        } catch (IOException ex) {
	            // IO and core failures are only logged. tempStatus keeps whatever value it had,
	            // possibly null, and is returned.
	            UIPlugin.logError(ex);
	        } catch (CoreException ex) {
	            UIPlugin.logError(ex);
	        }
	    }
	    return tempStatus;
	}
	
    /**
     * Refreshes the remote element, then decides whether the add may go on. It returns the refresh
     * status to continue. It returns null to stop in three cases: the error prompt is cancelled, a
     * merge is chosen for an unsynchronized local file, or the remote prompt returns 2. It also
     * sets mergeType and performAddAction for addElement.
     */
    private EndevorStatus validateOutOfSync(final ListingMapperEntry entry, BaseElement ele) {
        
        final Project endevorProject= ele.getProject();
        //now check if out of sync
        final Element remoteEle = (Element) ele;
        EndevorStatus endevorStatus = 
            TempFileManager.getInstance().updateElement(remoteEle, endevorProject);
        // A null status or an ERROR severity means the remote element could not be refreshed. The user
        // may continue (with an error status in place of a null one) or cancel.
        if (endevorStatus == null || endevorStatus.getSeverity() == IStatus.ERROR) {
			String errorMessage = Messages.bind(Messages.AddElements_ElementNotExists, ele.getName());
			int errDialogStatus = UIPlugin.displayErrorMessageWithContinue(Messages.AddElements_List,ele.getName(), errorMessage);
			if (errDialogStatus == IDialogConstants.CANCEL_ID) {
				return null;
			}                                    	                    	
			if (endevorStatus == null) {
				endevorStatus = new EndevorStatus<>(IStatus.ERROR, UIPlugin.PLUGIN_ID, errorMessage);
			}
                                   
        }
        // Called after the refresh, so the NOT_SYNCHRONIZED check below sees the entry's state
        // after updateIfSynchronized.
        entry.updateIfSynchronized();
	        
        // For an unsynchronized local file the user picks a merge type. A merge choice clears
        // performAddAction, opens the local comparison for the entry's element, resets mergeType
        // to 1 and returns null, so nothing is added.
        if (entry.getFileStatus().contains(StatusFlag.NOT_SYNCHRONIZED)) {
             Display.getDefault().syncExec(new Runnable() {
                 public void run() {
                     MergeChoicesDialog mergeDialog = new MergeChoicesDialog(
                             Display.getDefault().getActiveShell(), entry, false);
                     mergeType = mergeDialog.open();
                 }
             });
             if (performMerge()) {
                 performAddAction = false;
                 Display.getDefault().syncExec(new Runnable() {
                     public void run() {
                         IWorkbenchWindow win = PlatformUI.getWorkbench()
                                 .getActiveWorkbenchWindow();
                         IWorkbenchPart wbp = win.getPartService().getActivePart();
                         ArrayList<EndevorModelEntity> elemList = new ArrayList<EndevorModelEntity>();
                         BaseElement e = entry.getElement();
                         elemList.add(e);
                         EndevorCommands.compareElementLocal(elemList, 
                                 false, mergeType, wbp);
                 }});
                 mergeType = 1;
                 return null;
             }
        }
        	                    
        // The remote prompt is skipped when the wizard result was 2 or the style is AFTER_MERGE.
        // Otherwise a remote out-of-sync copy lets the user choose a merge type, which addElement
        // uses after the add.
        if (remoteEle.getOutOfSyncElement() != null 
                && status != 2
                && addStyle != AddStyle.AFTER_MERGE) {
            // If the remote element differs from local, then ask user what 
            // to do. 
            Display.getDefault().syncExec(new Runnable() {
                public void run() {
                    MergeChoicesDialog mergeDialog = new MergeChoicesDialog(
                            Display.getDefault().getActiveShell(),
                            remoteEle, false, false);
                    mergeType = mergeDialog.open();
            }});
            
        }
        
        // Choice 2 refreshes the project's views and drops the element without adding it.
        if (mergeType == 2) {
            // refresh view for file
            endevorProject.refreshElementsInViews();
            return null;
        }
        
        return endevorStatus;
    }      

	protected final IPreferenceStore doGetPreferenceStore() {
		return UIPlugin.getDefault().getPreferenceStore();
	}

	private void setYestoAll(boolean yestoAll) {
		this.yestoAll = yestoAll;
	}

    /**
     * Merge types 0, 3 and 4 count as a merge. Type 1 (the reset value) and type 2 (which stops in
     * validateOutOfSync) do not.
     */
    private boolean performMerge() {
        return (mergeType == 0 
                || mergeType == 4 
                || mergeType == 3);
    }	
	
	/**
	 * For project type 1, environment and entry stage come from the element when the project's
	 * environment name holds '*', and otherwise from the project's environment found on the
	 * connection. System and subsystem are copied only when the project's names hold no '*'; when
	 * they are left null, addElement opens the wizard. Other project types take system, subsystem
	 * and environment from the element and the stage from the project.
	 */
	private AddActionOptions getAddActionOptions(BaseElement ele, Project project) {
		AddActionOptions addOptions = new AddActionOptions();
		addOptions.updateDefaultCcidComment(project);

		addOptions.setElementName(ele.getName());
		addOptions.setType(ele.getType());
		addOptions.setSynchronize(addStyle == AddStyle.AFTER_MERGE);

		if (project.getProjectType() == 1) {
	    	addOptions.setDoUpdate(true);
	    	
	        if (project.getEnvironmentName().contains("*")) {
	        	addOptions.setEnvironment(ele.getEnvironment().getName());
	        	addOptions.setStage(ele.getEnvironment().findEntryStage()
	            	    .getSequenceNumberAsString());
	        } else {
	        	addOptions.setEnvironment(project.getEnvironmentName());

	        	// Use the entry stage of the project's environment
	        	Connection repo = project.getConnectionObject();
	        	Environment env = repo.findEnvironment(project.getEnvironmentName());
	         	addOptions.setStage(env.findEntryStage().getSequenceNumberAsString());
	        	
	        }

	        if (!project.getSystemName().contains("*")) {
	        	addOptions.setSystem(project.getSystemName());
	        }  

	        if (!project.getSubsystemName().contains("*")) {
	        	addOptions.setSubsystem(project.getSubsystemName());
	        }  

         } else {
	    	addOptions.setSystem(ele.getSystem().getName());
	    	addOptions.setSubsystem(ele.getSubsystem().getName());
	    	addOptions.setEnvironment(ele.getEnvironment().getName());
        	addOptions.setStage(project.getEntryStage());
		}

		return addOptions;
	}
			
	/** 
	 * This method will look for problems with file before an attempt is sent
	 * to Endevor (line length checks).
	 * 
	 * @param fileResource the local file
	 * @param addOptions the action options
	 * 
	 * @return 
	 * 	<ul>
	 * 		<li>true to continue</li>
	 * 		<li>false to skip add element</li>
	 * 	</ul>
	 * 
	 * @throws CoreException
	 */
	public static boolean canBeAdded(final IFile fileResource, 
	    final AddActionOptions addOptions) 
		throws CoreException {
		
		boolean bReturn = true;
		// Only markers on the file itself count (depth zero), and only the PROBLEM type exactly,
		// not its subtypes.
		int problemSeverity = 
		    fileResource.findMaxProblemSeverity(IMarker.PROBLEM, false, IResource.DEPTH_ZERO);

		// Adds are blocked for an error marker unless the truncate option is 1, or for a warning
		// marker when it is 2. For example, truncate 1 with an error passes, truncate 2 with a
		// warning fails, and truncate 0 with only a warning passes.
		if ( (problemSeverity == IMarker.SEVERITY_ERROR
			   && addOptions.getTruncateLines() != 1) ||
			 (addOptions.getTruncateLines() == 2 
			   && problemSeverity == IMarker.SEVERITY_WARNING) ) {

			// The dialog runs synchronously on the UI thread, so the caller gets false only after
			// the user closes it.
			Display.getDefault().syncExec(new Runnable() {
		        public void run() {
		        	String dialogTitle = Messages.AddElements_ExceededSourceLengthTitle;
					String dialogMessage = Messages.bind
						(Messages.AddElements_ExceededSourceLengthMessage,
						addOptions.getTypeName());
	
			    	MessageDialog.openError(
		    		Display.getDefault().getActiveShell(), dialogTitle, dialogMessage);
		        }
			});
					
			bReturn = false;
		}
		
		return bReturn;
	}

}
