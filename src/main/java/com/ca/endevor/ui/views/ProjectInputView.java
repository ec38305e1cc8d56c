/*
 * Base for views that show the elements of one project at a time. A subclass creates its viewer,
 * assigns it to `viewer`, then calls `hookViewer`. That call publishes the viewer's selection to
 * the site, attaches a context menu registered for contributions, starts listening to page
 * selections and shows the controller's selected project. Later, selecting a node in another part
 * switches the input through `show`, which schedules a retrieve for a project that is not active
 * yet. `inUiThread` lets calls arriving on job threads repost themselves to the display thread,
 * and `dispose` drops the page listener added by `hookViewer`.
 */
package com.ca.endevor.ui.views;

import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.ProjectRetrieveJob;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.ui.INodeInProject;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

/**
 * Base of the element views: the input is one project, the selected one of the projects view
 * (or ProjectController's selected project when the view opens). The view's selection goes to the
 * site and its context menu is registered with the site, so plugin.xml can contribute element
 * actions to it.
 */
abstract class ProjectInputView extends ViewPart implements ISelectionListener {

	/** Set by the subclass in createPartControl before hookViewer. */
	protected StructuredViewer viewer;

	/**
	 * Hooks the viewer to the site (selection provider, context menu, selection service) and
	 * shows the selected project.
	 */
	protected final void hookViewer() {
		// The viewer must already be assigned here; the subclass sets it before calling this
		// method, otherwise every step below fails on null.
		getSite().setSelectionProvider(viewer);
		MenuManager menuManager = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		// The MB_ADDITIONS marker is the slot where actions contributed for this view's menu are
		// inserted.
		menuManager.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		viewer.getControl().setMenu(menuManager.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menuManager, viewer);
		getSite().getPage().addSelectionListener(this);
		// Gives the view an initial input; without it the view stays empty until the user selects
		// something in another part.
		Object selected = ProjectController.getInstance().getSelectedProject();
		if (selected instanceof Project) {
			show((Project) selected);
		}
	}

	/** Shows the project; one whose elements were not fetched yet is loaded (inventory and map). */
	private void show(Project project) {
		// The input is set right away without waiting for the job, so the viewer first shows
		// whatever the project already holds.
		if (!project.isActive()) {
			EndevorPluginJobManager.getInstance().schedule(new ProjectRetrieveJob(project, false));
		}
		viewer.setInput(project);
	}

	/** Shows the project of a node selected in another view (the projects view). */
	@Override
	public void selectionChanged(IWorkbenchPart part, ISelection selection) {
		// The view's own selections are ignored, and so are selections that are not structured.
		if (part == this || !(selection instanceof IStructuredSelection)) {
			return;
		}
		Object first = ((IStructuredSelection) selection).getFirstElement();
		if (first instanceof INodeInProject) {
			Project project = ((INodeInProject) first).getProject();
			// Re-selecting a node of the project already shown neither resets the input nor
			// schedules another retrieve.
			if (project != null && project != viewer.getInput()) {
				show(project);
			}
		}
	}

	/**
	 * Shows the project's location in the content description; callable from any thread.
	 * @param project the project shown
	 */
	public void reDrawRequestedElementsDetails(final Project project) {
		// Off the UI thread, `inUiThread` posts this same call and returns false, so the
		// description is set only on the second run, on the display thread; a disposed control
		// sets nothing.
		if (project != null && viewer != null && inUiThread(viewer, () -> reDrawRequestedElementsDetails(project))) {
			setContentDescription(describe(project));
		}
	}

	/**
	 * @return "name [connection] env/stage/system/subsystem type element" of the project
	 */
	static String describe(Project project) {
		// For example, name P1, connection C, environment DEV, stage 1, system S, subsystem SS,
		// type COB and element * give "P1 [C] DEV/1/S/SS  type COB  element *", with two blanks
		// before each label.
		return project.getName() + " [" + project.getConnection() + "] " //$NON-NLS-1$ //$NON-NLS-2$
				+ project.getEnvironmentName() + "/" + project.getStageNum() + "/" //$NON-NLS-1$ //$NON-NLS-2$
				+ project.getSystemName() + "/" + project.getSubsystemName() //$NON-NLS-1$
				+ "  type " + project.getType() + "  element " + project.getElement(); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * The content providers update the viewer from the thread that fires the project's events (a
	 * job's thread): such a call is run later in the UI thread.
	 * @return true when called in the UI thread
	 */
	static boolean inUiThread(Viewer target, Runnable call) {
		Control control = target.getControl();
		// A disposed control returns false and schedules nothing, so callers skip their update.
		if (control.isDisposed()) {
			return false;
		}
		Display display = control.getDisplay();
		if (display.getThread() == Thread.currentThread()) {
			return true;
		}
		// The disposal check is repeated inside the runnable because the view can close between
		// posting and running.
		display.asyncExec(() -> {
			if (!control.isDisposed()) {
				call.run();
			}
		});
		return false;
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		// Removes the listener that `hookViewer` added to the page.
		getSite().getPage().removeSelectionListener(this);
		super.dispose();
	}
}
