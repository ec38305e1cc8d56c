/*
 * Turns one element command of a context menu into an action that runs in the background. execute
 * sorts the structured selection into elements chosen directly, local files that resolve to
 * elements of a mapped project, and a project node. It takes the action name from the command id
 * after PREFIX and builds the matching runnable. Every runnable except the retrieve job then runs
 * inside a user Job named after the command, which logs failures instead of throwing them.
 * localElement resolves a file through ProjectController and TempFileManager, falling back to a
 * new Element built from the file.
 */
package com.ca.endevor.ui.handlers;

import com.ca.endevor.element.AddElements;
import com.ca.endevor.element.AddProjectElements;
import com.ca.endevor.element.CreateElement;
import com.ca.endevor.element.DeleteElements;
import com.ca.endevor.element.GenerateElements;
import com.ca.endevor.element.GetSummary;
import com.ca.endevor.element.ListComponents;
import com.ca.endevor.element.MoveElements;
import com.ca.endevor.element.RevertElements;
import com.ca.endevor.element.SigninElements;
import com.ca.endevor.element.TempFileManager;
import com.ca.endevor.element.UpdateElementsStatuses;
import com.ca.endevor.element.ViewElements;
import com.ca.endevor.jobs.ElementRetrieveJob;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.ui.ElementTreeNode;
import com.ca.endevor.model.ui.IElementTreeNode;
import com.ca.endevor.model.ui.INodeInProject;
import com.ca.endevor.ui.UIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.common.NotDefinedException;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Starts the element actions of the context menus (plugin.xml, commands com.ca.endevor.commands.*)
 * on the selection: element nodes and rows, local files of a mapped project, or a project node.
 */
public class ElementActionHandler extends AbstractHandler {

	/**
	 * Every handled command id starts with this, and execute strips its length, so
	 * "com.ca.endevor.commands.move" gives "move".
	 */
	private static final String PREFIX = "com.ca.endevor.commands."; //$NON-NLS-1$

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		ISelection selection = HandlerUtil.getCurrentSelection(event);
		// A selection that is not structured does nothing.
		if (!(selection instanceof IStructuredSelection)) {
			return null;
		}
		// elements selected as such, local files, and the elements of those files
		List<EndevorModelEntity> elements = new ArrayList<>();
		List<IFile> files = new ArrayList<>();
		// all is the list most actions receive, in selection order; when no project node is
		// selected, its first entry also decides the project.
		List<EndevorModelEntity> all = new ArrayList<>();
		Project project = null;
		// A project node only sets project and adds no element; when several project nodes are
		// selected, the last one wins.
		for (Object o : ((IStructuredSelection) selection).toList()) {
			if (o instanceof ElementTreeNode || o instanceof Element) {
				// A tree node contributes the Element it wraps, so rows and nodes end up as the
				// same kind of entry.
				Element e = (o instanceof Element) ? (Element) o : ((ElementTreeNode) o).getElement();
				elements.add(e);
				all.add(e);
			} else if (o instanceof INodeInProject) {
				project = ((INodeInProject) o).getProject();
			} else {
				// Any other object is resolved to a file, either from the node's local file or by
				// adapting it; objects that give no file, or a file of no mapped project, are
				// skipped without notice.
				IFile file = (o instanceof IElementTreeNode) ? ((IElementTreeNode) o).getLocalFile()
						: Adapters.adapt(o, IFile.class);
				Element e = (file == null) ? null : localElement(file);
				if (e != null) {
					files.add(file);
					all.add(e);
				}
			}
		}
		// Both element branches add only Element instances, so this cast holds.
		if (project == null && !all.isEmpty()) {
			project = ((Element) all.get(0)).getProject();
		}
		// The command id must start with PREFIX; a shorter id would make substring throw.
		String action = event.getCommand().getId().substring(PREFIX.length());
		// Only "create" and "updateStatuses" can run with no element, and only when a project is
		// known; selecting just a project node and choosing "move" returns here.
		if (all.isEmpty() && (project == null || !action.equals("create") && !action.equals("updateStatuses"))) { //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		IRunnableWithProgress runnable;
		switch (action) {
		case "view": runnable = new ViewElements(all); break; //$NON-NLS-1$
		case "add": runnable = new AddElements(all); break; //$NON-NLS-1$
		case "create": runnable = new CreateElement(project); break; //$NON-NLS-1$
		case "addToProject": runnable = new AddProjectElements(all); break; //$NON-NLS-1$
		// selected local files are deleted locally only; a deleted element's own copy is offered by its job
		case "delete": runnable = new DeleteElements(elements, files, false); break; //$NON-NLS-1$
		// The package variant gets no local files and passes true where plain delete passes false.
		case "deleteToPackage": runnable = new DeleteElements(elements, new ArrayList<>(), true); break; //$NON-NLS-1$
		case "generate": runnable = new GenerateElements(all, false); break; //$NON-NLS-1$
		case "generateToPackage": runnable = new GenerateElements(all, true); break; //$NON-NLS-1$
		case "move": runnable = new MoveElements(all, false); break; //$NON-NLS-1$
		case "moveToPackage": runnable = new MoveElements(all, true); break; //$NON-NLS-1$
		case "signin": runnable = new SigninElements(all); break; //$NON-NLS-1$
		case "revert": runnable = new RevertElements(all); break; //$NON-NLS-1$
		// summary and componentSummary share GetSummary and differ only in the int argument, 0 or
		// 1.
		case "summary": runnable = new GetSummary(all, 0); break; //$NON-NLS-1$
		case "componentSummary": runnable = new GetSummary(all, 1); break; //$NON-NLS-1$
		case "listComponents": runnable = new ListComponents(all); break; //$NON-NLS-1$
		// This action takes the active part and the project rather than the selected elements.
		case "updateStatuses": runnable = new UpdateElementsStatuses(HandlerUtil.getActivePart(event), project); break; //$NON-NLS-1$
		// This action is already a job, so it goes straight to EndevorPluginJobManager and skips
		// the user job below.
		case "retrieveToMF": //$NON-NLS-1$
			EndevorPluginJobManager.getInstance().schedule(new ElementRetrieveJob(all));
			return null;
		// An id this switch does not know returns without doing anything.
		default: return null;
		}
		// A user job, not a modal progress dialog: the error dialog of a job that ends while the
		// action runs would open on that dialog and close with it.
		String name = action;
		try {
			name = event.getCommand().getName();
		} catch (NotDefinedException e) {
			// named after the command's id
		}
		// The runnable's checked exceptions are handled inside the job: an
		// InvocationTargetException logs its cause through UIPlugin, and cancellation ends
		// quietly, so the job itself reports no error.
		Job job = Job.create(name, monitor -> {
			try {
				runnable.run(monitor);
			} catch (InvocationTargetException e) {
				UIPlugin.logError(e.getCause());
			} catch (InterruptedException e) {
				// cancelled
			}
		});
		// A user job shows its progress to the user instead of running silently in the background.
		job.setUser(true);
		job.schedule();
		return null;
	}

	/**
	 * @return the element of a file of a mapped project: the one its map holds (with its type), else
	 *         one made from the file name; null for a file of no mapped project
	 */
	private static Element localElement(IFile file) {
		// The mapped project is looked up by the workspace project's name; any result that is not
		// a Project, including null, means the file belongs to no mapped project.
		Object project = ProjectController.getInstance().getProject(file.getProject().getName());
		if (!(project instanceof Project)) {
			return null;
		}
		BaseElement mapped = TempFileManager.getInstance().getElement(1, file);
		return (mapped instanceof Element && mapped.getType() != null) ? (Element) mapped
				: new Element(file, (Project) project);
	}
}
