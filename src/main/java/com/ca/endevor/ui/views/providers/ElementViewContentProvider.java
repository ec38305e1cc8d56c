/*
 * Feeds an Eclipse table viewer the flat element list of a project and keeps the table in step
 * with project events. The provider is registered with the ProjectController singleton from
 * construction until dispose, and with the current input Project between inputChanged calls.
 * "searchProjectViews" and "map" events replace the viewer input, which makes the viewer call
 * getElements again. getInitialInput schedules background retrieval jobs and returns an empty list
 * at once, so the retrieved data does not arrive through its return value.
 */
package com.ca.endevor.ui.views.providers;

import com.ca.endevor.jobs.ElementTableRetrieveJob;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.ui.views.ElementView;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.LinkedList;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;

public class ElementViewContentProvider implements IStructuredContentProvider, PropertyChangeListener {
	/**
	 * Assigned only in inputChanged, which must run before propertyChange uses it.
	 */
	private TableViewer viewer = null;
	private ElementView elementViewToNotify;

	public ElementViewContentProvider(ElementView elementView) {
		elementViewToNotify = elementView;
		ProjectController.getInstance().addPropertyChangeListener(this);
	}

	@Override
	public final void dispose() {
		ProjectController.getInstance().removePropertyChangeListener(this);
	}

	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if(event.getNewValue() instanceof Project) {
			this.elementViewToNotify.reDrawRequestedElementsDetails((Project) event.getNewValue());
		}	
		if (event.getPropertyName().equals("searchProjectViews")) {
			/* reset topindex when new search result event appeared */
			viewer.getTable().setTopIndex(0); 
		}

		if (event.getPropertyName().equals("searchProjectViews") ||
				event.getPropertyName().equals("map")) {
			// A null new value clears the table, because getElements then returns an empty array.
			Project newProject = (Project)event.getNewValue();
			viewer.setInput(newProject);
		} 
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// A non-Project input or a null element list gives an empty array rather than null.
		LinkedList<Element> list = null;
		if (inputElement instanceof Project) {
			Project p = (Project) inputElement;
			list = p.fetchMapElementsList();
		}
		if (list == null) {
			list = new LinkedList<Element>();
		}
		return list.toArray();
	}

	@Override
	public void inputChanged(Viewer parViewer, Object oldInput, Object newInput) {
		this.viewer = (TableViewer) parViewer;

		if(oldInput != null) {
			Project old = (Project)oldInput;
			old.removePropertyChangeListener(this);
		}
		if (newInput!=null) {
			Project  newP = (Project) newInput;
			newP.addPropertyChangeListener(this);
			if (this.elementViewToNotify!=null) {
				this.elementViewToNotify.reDrawRequestedElementsDetails(newP);
			}
		}
		

	}
	
	/**
	 * Schedules a short-priority, non-user job for the selected project, then a default job for
	 * each listed project whose isCurrent is false. A selected project that is not current
	 * therefore gets two jobs.
	 */
	public LinkedList<Element> getInitialInput() {
		LinkedList<Element> empty = new LinkedList<Element>();
		String list[] = ProjectController.getInstance().getProjectList(false);
		Project selected = (Project) ProjectController.getInstance().getSelectedProject();
		Job tableJob = null;
		if (selected!=null) {
			tableJob = new ElementTableRetrieveJob(selected);
			tableJob.setPriority(Job.SHORT);
			tableJob.setUser(false);
			EndevorPluginJobManager.getInstance().schedule(tableJob);
		}
        for (int i = 0; i < list.length; i++) {
            IProject p = ProjectController.getInstance().getProject(list[i]);
            if (!p.isCurrent()) {
            	tableJob = new ElementTableRetrieveJob((Project)p);
            	EndevorPluginJobManager.getInstance().schedule(tableJob);
            }
           
		}
        return empty;
	}
}
