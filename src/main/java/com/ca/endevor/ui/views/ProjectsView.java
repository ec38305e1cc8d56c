/*
 * Tree view of all projects, with the controller singleton as input and
 * `ProjectTreeViewContentProvider` building the nodes. Labels add the controller's processing text
 * to busy nodes, and icons are chosen by node kind. Its selection goes to the site, and a context
 * menu is registered so actions can be contributed. A selected project node becomes the
 * controller's selected project. Double-clicking opens a local file in an editor and toggles
 * expansion for any other node.
 */
package com.ca.endevor.ui.views;

import com.ca.endevor.model.ProjectController;
import com.ca.endevor.model.ui.EndevorTreeNode;
import com.ca.endevor.model.ui.IElementTreeNode;
import com.ca.endevor.model.ui.LocalElementTreeNode;
import com.ca.endevor.model.ui.ProjectTreeNode;
import com.ca.endevor.model.ui.RemoteFileTreeNode;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.views.providers.ProjectTreeViewContentProvider;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ViewPart;

/**
 * The projects view: each project with its local files and the remote (data set and USS) files
 * it tracks. Selecting a node makes its project the selected one of the element views; the
 * Properties view shows a project's definition. Double-clicking a local file opens it.
 */
public class ProjectsView extends ViewPart {

	/** The view id (plugin.xml). */
	public static final String ID = "com.ca.endevor.ui.views.ProjectsView"; //$NON-NLS-1$

	private TreeViewer viewer;

	@Override
	public void createPartControl(Composite parent) {
		// MULTI lets context actions act on several nodes at once.
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ProjectTreeViewContentProvider());
		viewer.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				if (!(element instanceof EndevorTreeNode)) {
					return String.valueOf(element);
				}
				// a node a job works on shows what is being done
				String processing = ProjectController.getInstance().getProcessingText((EndevorTreeNode) element);
				String name = ((EndevorTreeNode) element).getNodeName();
				return processing == null ? name : name + " (" + processing + ")"; //$NON-NLS-1$ //$NON-NLS-2$
			}

			@Override
			public Image getImage(Object element) {
				ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
				// Project nodes get the project icon, element and remote file leaves get the file
				// icon, and every other node is shown as a folder.
				if (element instanceof ProjectTreeNode) {
					return images.getImage(org.eclipse.ui.ide.IDE.SharedImages.IMG_OBJ_PROJECT);
				}
				if (element instanceof IElementTreeNode || element instanceof RemoteFileTreeNode) {
					return images.getImage(ISharedImages.IMG_OBJ_FILE);
				}
				return images.getImage(ISharedImages.IMG_OBJ_FOLDER);
			}

			@Override
			public String getToolTipText(Object element) {
				return (element instanceof EndevorTreeNode) ? ((EndevorTreeNode) element).getToolTip() : null;
			}
		});
		// Without this the label provider's `getToolTipText` is never used.
		ColumnViewerToolTipSupport.enableFor(viewer);
		getSite().setSelectionProvider(viewer);
		MenuManager menuManager = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuManager.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));
		viewer.getControl().setMenu(menuManager.createContextMenu(viewer.getControl()));
		getSite().registerContextMenu(menuManager, viewer);
		// Only project nodes change the selected project; selecting a file or folder node leaves
		// it as it was.
		viewer.addSelectionChangedListener(event -> {
			Object first = ((IStructuredSelection) event.getSelection()).getFirstElement();
			if (first instanceof ProjectTreeNode) {
				ProjectController.getInstance().setSelectedProject(((ProjectTreeNode) first).getProject());
			}
		});
		viewer.addDoubleClickListener(event -> {
			Object first = ((IStructuredSelection) event.getSelection()).getFirstElement();
			if (first instanceof LocalElementTreeNode) {
				IFile file = ((LocalElementTreeNode) first).getLocalFile();
				try {
					// A failure to open the editor is only logged; the user sees no dialog.
					IDE.openEditor(getSite().getPage(), file);
				} catch (PartInitException e) {
					UIPlugin.logError(e);
				}
			} else if (first != null) {
				// Nodes other than local files toggle between expanded and collapsed.
				viewer.setExpandedState(first, !viewer.getExpandedState(first));
			}
		});
		// The content provider registers its listeners on the first non-null input, so this call
		// also starts live updates.
		viewer.setInput(ProjectController.getInstance());
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}
}
