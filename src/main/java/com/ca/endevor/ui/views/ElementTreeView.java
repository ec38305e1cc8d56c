/*
 * Shows a project's elements as a tree whose levels come from ElementTreeViewContentProvider, with
 * names, images and tooltips taken from the tree nodes. The viewer overrides refresh, inputChanged
 * and expandToLevel so that each calls super only when ProjectInputView's inUiThread returns true;
 * the runnable handed to inUiThread repeats the same call. The viewer field, the providers and
 * tooltip support are all set before hookViewer, which is called last.
 */
package com.ca.endevor.ui.views;

import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.ui.ElementTreeNode;
import com.ca.endevor.model.ui.EndevorTreeNode;
import com.ca.endevor.ui.views.providers.ElementTreeViewContentProvider;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * The project's elements as a tree: system, subsystem, environment, stage, element.
 */
public class ElementTreeView extends ProjectInputView {

	/** The view id (plugin.xml). */
	public static final String ID = "com.ca.endevor.ui.views.ElementTreeView"; //$NON-NLS-1$

	@Override
	public void createPartControl(Composite parent) {
		TreeViewer treeViewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL) {
			@Override
			public void refresh() {
				// Routed through inUiThread like inputChanged and expandToLevel, so these calls
				// can start on a background thread.
				if (inUiThread(this, this::refresh)) {
					super.refresh();
				}
			}

			@Override
			protected void inputChanged(Object input, Object oldInput) {
				if (inUiThread(this, () -> inputChanged(input, oldInput))) {
					super.inputChanged(input, oldInput);
				}
			}

			@Override
			public void expandToLevel(int level) {
				if (inUiThread(this, () -> expandToLevel(level))) {
					super.expandToLevel(level);
				}
			}
		};
		// viewer is the field inherited from ProjectInputView.
		viewer = treeViewer;
		treeViewer.setContentProvider(new ElementTreeViewContentProvider(this));
		treeViewer.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				try {
					// Every tree object is assumed to be an EndevorTreeNode; any RuntimeException,
					// a ClassCastException included, shows "?".
					return ((EndevorTreeNode) element).getNodeName();
				} catch (RuntimeException e) {
					// a location node of an inventory not loaded (yet) has no name
					return "?"; //$NON-NLS-1$
				}
			}

			@Override
			public Image getImage(Object element) {
				if (element instanceof ElementTreeNode) {
					Element ele = ((ElementTreeNode) element).getElement();
					// An element without a bean gets no image; location nodes get the workbench
					// folder image.
					return ele.getBean() == null ? null : ele.getElementNameDecorImage();
				}
				return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
			}

			@Override
			public String getToolTipText(Object element) {
				return (element instanceof EndevorTreeNode) ? ((EndevorTreeNode) element).getToolTip() : null;
			}
		});
		// Without this call the tree does not use the label provider's getToolTipText.
		ColumnViewerToolTipSupport.enableFor(treeViewer);
		hookViewer();
	}
}
