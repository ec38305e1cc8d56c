/*
 * Tree content of the projects view: project nodes come from the controller's project list, and
 * their local and remote children are built lazily in `getChildren` by `buildChildren`, from
 * `TempFileManager`'s file lists. The first non-null input stores the viewer in a static field and
 * registers listeners for controller events, workspace changes and, per expanded project, project
 * events. Those events, and the static `refresh` methods, rebuild one project node through
 * `redraw` on the display thread, or refresh the whole tree. `dispose` removes all listeners and
 * clears the static viewer, so static calls made while no view is open do nothing to the tree.
 */
package com.ca.endevor.ui.views.providers;

import com.ca.endevor.element.RemoteMapperEntry;
import com.ca.endevor.element.TempFileManager;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.ProjectRetrieveJob;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.ese.ESEDsname;
import com.ca.endevor.model.ese.ESEUSSPath;
import com.ca.endevor.model.ui.AbstractRemoteProjectTreeNode;
import com.ca.endevor.model.ui.IEndevorTreeNode;
import com.ca.endevor.model.ui.LocalElementTreeNode;
import com.ca.endevor.model.ui.LocalProjectTreeNode;
import com.ca.endevor.model.ui.ProjectTreeNode;
import com.ca.endevor.model.ui.RemoteFileTreeNode;
import com.ca.endevor.model.ui.RemoteProjectDsnTreeNode;
import com.ca.endevor.model.ui.RemoteProjectTreeNode;
import com.ca.endevor.model.ui.RemoteProjectUssTreeNode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

/**
 * Content of the projects view: one ProjectTreeNode per project, each with a local node (the
 * project's mapped workspace files) and a remote node (the data set and USS files the project
 * tracks). The input is the ProjectController. The static refresh methods may be called from
 * any thread, also when no projects view is open.
 */
public class ProjectTreeViewContentProvider implements ITreeContentProvider, PropertyChangeListener,
		IResourceChangeListener {

	/** The viewer of the open projects view, null when none is open. */
	private static volatile TreeViewer viewer;

	/** Project nodes whose children were built for this provider's viewer. */
	private final Set<ProjectTreeNode> built = new HashSet<ProjectTreeNode>();

	/**
	 * Refreshes the project's node in the projects view (its local and remote files), and its
	 * elements in the element views after an action changed them on the server.
	 * @param project the project
	 * @param retrieveMap true to retrieve the whole project again (ProjectRetrieveJob), false to
	 *        list its elements again
	 */
	public static void refresh(final Project project, boolean retrieveMap) {
		// A null project is ignored.
		if (project == null) {
			return;
		}
		// A full retrieve is scheduled as a job; otherwise only an active project lists its
		// elements again, since an inactive one has none loaded.
		if (retrieveMap) {
			EndevorPluginJobManager.getInstance().schedule(new ProjectRetrieveJob(project, false));
		} else if (project.isActive()) {
			project.refreshElementsInViews();
		}
		// The node is redrawn in both cases, showing the local and remote files as they stand now.
		redraw(project);
	}

	/** Rebuilds the project's node in the open projects view, without listing its elements. */
	private static void redraw(final Project project) {
		// A local copy is taken because `dispose` may null the field between this check and the
		// runnable.
		final TreeViewer current = viewer;
		if (current == null || current.getControl().isDisposed()) {
			return;
		}
		current.getControl().getDisplay().asyncExec(() -> {
			if (!current.getControl().isDisposed()) {
				ProjectTreeNode node = project.getProjectNode();
				// Children are rebuilt on the display thread, where the viewer reads the nodes.
				buildChildren(node);
				current.refresh(node);
			}
		});
	}

	/**
	 * Refreshes the node of the project of this name, see {@link #refresh(Project, boolean)}.
	 * @param projectName the project's name
	 * @param retrieveMap true to also reload the project's element map from the server
	 */
	public static void refresh(String projectName, boolean retrieveMap) {
		IProject project = ProjectController.getInstance().getProject(projectName);
		if (project instanceof Project) {
			refresh((Project) project, retrieveMap);
		}
	}

	/** Rebuilds the local and remote children of a project node, keeping nodes that stay. */
	private static void buildChildren(ProjectTreeNode node) {
		Project project = node.getProject();
		node.refresh();
		LocalProjectTreeNode local = (LocalProjectTreeNode) node.setChild(new LocalProjectTreeNode());
		List<IFile> files = TempFileManager.getInstance().getFilesForProject(1, project.getName());
		if (files != null) {
			for (IFile file : files) {
				// Files no longer on disk are left out of the local node.
				if (file.exists()) {
					local.setChild(new LocalElementTreeNode(file), true);
				}
			}
		}
		RemoteProjectTreeNode remote = (RemoteProjectTreeNode) node.setChild(new RemoteProjectTreeNode());
		remote.setProject(project);
		for (RemoteMapperEntry entry : TempFileManager.getInstance().getRemoteFiles(project)) {
			AbstractRemoteProjectTreeNode dir;
			// An entry that targets neither a data set nor a USS path adds nothing.
			if (entry.isTargetDsn()) {
				ESEDsname dsn = (ESEDsname) entry.getEseDirectory();
				dir = (AbstractRemoteProjectTreeNode) remote.setChild(new RemoteProjectDsnTreeNode(dsn.getDsname()), true);
				// A sequential data set has no members, so its directory node carries the entry
				// itself and gets no file child (see the condition below).
				if (dsn.isSequential()) {
					((RemoteProjectDsnTreeNode) dir).setSequentialDsn(entry);
				}
			} else if (entry.isTargetUSS()) {
				dir = (AbstractRemoteProjectTreeNode) remote.setChild(
						new RemoteProjectUssTreeNode(((ESEUSSPath) entry.getEseDirectory()).getPath()), true);
			} else {
				continue;
			}
			dir.setProject(project);
			if (!entry.isTargetDsn() || !((ESEDsname) entry.getEseDirectory()).isSequential()) {
				((AbstractRemoteProjectTreeNode) dir.setChild(new RemoteFileTreeNode(entry), true)).setProject(project);
			}
		}
		node.refreshFinished();
	}

	@Override
	public Object[] getElements(Object inputElement) {
		List<ProjectTreeNode> nodes = new ArrayList<ProjectTreeNode>();
		ProjectController controller = ProjectController.getInstance();
		for (String name : controller.getProjectList(false)) {
			IProject project = controller.getProject(name);
			if (project instanceof Project) {
				nodes.add(((Project) project).getProjectNode());
			}
		}
		return nodes.toArray();
	}

	@Override
	public Object[] getChildren(Object parentElement) {
		// built once for each viewer: the files may have changed while no projects view was open
		if (parentElement instanceof ProjectTreeNode && built.add((ProjectTreeNode) parentElement)) {
			Project project = ((ProjectTreeNode) parentElement).getProject();
			// a new element map (an element added, created, retrieved) refreshes the project's files
			project.removePropertyChangeListener(this);
			project.addPropertyChangeListener(this);
			buildChildren((ProjectTreeNode) parentElement);
		}
		if (parentElement instanceof IEndevorTreeNode) {
			return ((IEndevorTreeNode) parentElement).getChildren().toArray();
		}
		return new Object[0];
	}

	@Override
	public Object getParent(Object element) {
		return (element instanceof IEndevorTreeNode) ? ((IEndevorTreeNode) element).getParent() : null;
	}

	@Override
	public boolean hasChildren(Object element) {
		// a project always has its local and remote node
		return element instanceof ProjectTreeNode
				|| (element instanceof IEndevorTreeNode && ((IEndevorTreeNode) element).hasChildren());
	}

	@Override
	public void inputChanged(Viewer parViewer, Object oldInput, Object newInput) {
		// Only the first non-null input stores the viewer and registers the listeners; later input
		// changes register nothing.
		if (viewer == null && newInput != null) {
			viewer = (TreeViewer) parViewer;
			ProjectController.getInstance().addPropertyChangeListener(this);
			ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
		}
	}

	@Override
	public void dispose() {
		ProjectController controller = ProjectController.getInstance();
		controller.removePropertyChangeListener(this);
		// Projects are fetched with the `true` flag here, unlike `getElements`, so listeners are
		// removed from every project this call returns.
		for (String name : controller.getProjectList(true)) {
			IProject project = controller.getProject(name);
			if (project instanceof Project) {
				((Project) project).removePropertyChangeListener(this);
			}
		}
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		// With the field null, `redraw` and `propertyChange` do nothing until another projects
		// view opens.
		viewer = null;
	}

	/** A project's element map changed: its node is redrawn; other changes refresh the tree. */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Events from a project redraw only its node; events from any other source, such as the
		// controller, refresh the whole tree.
		if (event.getSource() instanceof Project) {
			redraw((Project) event.getSource());
			return;
		}
		final TreeViewer current = viewer;
		if (current != null && !current.getControl().isDisposed()) {
			current.getControl().getDisplay().asyncExec(() -> {
				if (!current.getControl().isDisposed()) {
					current.refresh();
				}
			});
		}
	}

	/** Files added to or removed from a project's workspace project redraw that project's node. */
	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		// A POST_CHANGE event can come without a delta.
		if (event.getDelta() == null) {
			return;
		}
		// The root delta's children are workspace projects, looked up by name among the
		// controller's projects.
		for (IResourceDelta delta : event.getDelta().getAffectedChildren(IResourceDelta.ADDED
				| IResourceDelta.REMOVED | IResourceDelta.CHANGED)) {
			// Only files added or removed directly in the project count; content changes alone do
			// not redraw.
			if (delta.getAffectedChildren(IResourceDelta.ADDED | IResourceDelta.REMOVED).length > 0) {
				IProject project = ProjectController.getInstance().getProject(delta.getResource().getName());
				if (project instanceof Project) {
					redraw((Project) project);
				}
			}
		}
	}
}
