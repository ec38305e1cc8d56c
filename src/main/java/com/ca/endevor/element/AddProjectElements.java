/*
 * Brings elements into a project by retrieving a local copy of each one. Depending on a preference
 * or the user's answer, that copy is then added back to Endevor through AddElements. run handles
 * only BaseElement entries and stores each element's project in a field that addElement reads.
 * Afterwards run serializes that project's file map, or for project type 2 the map of the original
 * search project.
 */
package com.ca.endevor.element;

import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.ui.UIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;

/**
 * Add project elements.
 *
 */
public class AddProjectElements implements IRunnableWithProgress {

	private List<EndevorModelEntity> elementList;

	/**
	 * Project of the element being handled. run sets it before each addElement call, and it is
	 * left at the last element's project for serialization.
	 */
	private Project project = null;
	
	/**
	 * Last add prompt. It is kept across elements and read again for each one, even when that
	 * element was not prompted.
	 */
	private MessageDialogWithToggle messageDialog = null;
		
	/**
	 * Construct the <code>AddProjectElement</code> object
	 * 
	 * @param elementList elements
	 */
	public AddProjectElements(List<EndevorModelEntity> elementList) {
		
		this.elementList = elementList;
		
	}
	
	/**
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void run(IProgressMonitor monitor)
		throws InvocationTargetException, InterruptedException {
		
		Iterator<EndevorModelEntity> elemIter = elementList.iterator();
		int elementCount = elementList.size();
		
		monitor.beginTask(Messages.AddProjectElements_AddingToProject, elementCount);

		while(elemIter.hasNext() && !monitor.isCanceled()) {
            Object obj = elemIter.next();
            // Entries that are not BaseElement are skipped and do not advance the monitor.
            if (obj instanceof BaseElement) {
            	BaseElement ele = (BaseElement) obj;
    			project = ele.getProject();
				addElement(ele, monitor);
				monitor.worked(1);
		    }
		}
		
		// With no BaseElement entries there is no project, so nothing is serialized.
		if (project == null) {
		    return;
		}
		Project projectToSerialize = project;
		// For project type 2, the file map of the project named by getOriginalSearchProjectName is
		// serialized instead.
		if (project.getProjectType() == 2) {
		    projectToSerialize = (Project) ProjectController.getInstance().getProject(
		        project.getOriginalSearchProjectName());
	    }
		TempFileManager.getInstance().serializeProjectFileMap(
		    1, projectToSerialize);

	}
	/**
	 * Add the element.
	 * 
	 * @param ele the element
	 * @param monitor the progress monitor
	 */
	private void addElement(final BaseElement ele, IProgressMonitor monitor) {
		
		IPreferenceStore store = UIPlugin.getDefault().getPreferenceStore();
		
		monitor.setTaskName(Messages.bind(
		    Messages.AddProjectElements_RetrievingElement, ele.getName()));
		// The expected local name is the element name plus the type's extension for the element's
		// stage. If the project already maps such a file, an error is shown and the element is
		// skipped.
		String fileName = ele.getName() + "." + 
		    project.getTypeExtension(ele.getTypeName(), ele.getStage().getSequenceNumberAsString());
	    IFile fileResource = 
	        TempFileManager.getInstance().getFile(
	            1, fileName, project);
		if (fileResource != null) {
		    Display.getDefault().syncExec(new Runnable() {
	            public void run() {
		            MessageDialog.openError(
	                    Display.getDefault().getActiveShell(), 
	                    Messages.AddProjectElements_LocalFileExistsInProject, 
	                    Messages.bind(
	                        Messages.AddProjectElements_ElementCouldNotBeAdded, project.getName()));
	            }
		    });
			return;
		}
		
		// retrieve local copy of the element
		final RetrieveAndOpenElements openElement = 
		    new RetrieveAndOpenElements(8);
		// A cancel, or a null file from the retrieve, ends this element without adding it.
		fileResource = openElement
		    .retrieveElement(ele, null, monitor, true);
					       
		if (monitor.isCanceled() || fileResource == null) {
		    return;
		}
		
		// Preference 0 prompts each time, 1 adds without asking, and 2 never adds. Remembering the
		// prompt answer stores 1 for Yes and 2 for No.
		int preferenceSelection = store.getInt("pref_ao_addtoproj_add_afterwards");
		
		// prompt to add retrieved element to Endevor
		if (preferenceSelection == 0) {
	        Display.getDefault().syncExec(new Runnable() {
	            public void run() {
		            messageDialog = MessageDialogWithToggle.openYesNoQuestion
		    		(Display.getDefault().getActiveShell(), 
		    	    Messages.AddProjectElements_AddRetrievedElementTitle,
		    	    Messages.AddProjectElements_AddRetrievedElementMessage,
		    		Messages.AddProjectElements_RememberDecision, false, null, null);
	            }
	         });

		  	if (messageDialog.getToggleState()) {

		  		if (messageDialog.getReturnCode() == IDialogConstants.YES_ID) {
		  			store.setValue("pref_ao_addtoproj_add_afterwards", 1);
		  		}
		  		
		  		if (messageDialog.getReturnCode() == IDialogConstants.NO_ID) {
		  			store.setValue("pref_ao_addtoproj_add_afterwards", 2);
		  		}
		  	}			
		}
		
		if ((messageDialog != null && messageDialog.getReturnCode() == IDialogConstants.YES_ID) || preferenceSelection == 1) {

			// add it to Endevor
			if (ele instanceof Element) {
			    // The remote element is refreshed before the add.
			    TempFileManager.getInstance()
			        .updateElement((Element) ele, project);
			}
	        // A null list makes AddElements treat this as a single element and pass the monitor
	        // on. The element added is the one mapped to the retrieved file, not the original.
	        AddElements addElements = new AddElements(null);
	        BaseElement projectElement = TempFileManager.getInstance()
                .getElement(1, fileResource);
	        EndevorStatus tempStatus = addElements.addElement(projectElement, monitor);

			// With several elements, an ERROR result lets the user cancel the rest, which stops
			// run's loop. A single element only gets an error message, and a null result is
			// ignored.
			if (tempStatus != null && tempStatus.getSeverity() == IStatus.ERROR) {
				if (elementList.size() > 1) {
					int status = UIPlugin.displayErrorMessageWithContinue(Messages.AddProjectElements_Add,ele.getName(), null);
					if (status == IDialogConstants.CANCEL_ID) {
						monitor.setCanceled(true);
					} 
				} else {
					UIPlugin.displayErrorMessage(Messages.AddProjectElements_Add,ele.getName(), null);
				}
			}

		}
		
		return;

	}
}
