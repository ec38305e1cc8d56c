package com.ca.endevor.ui.views;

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
		TreeViewer treeViewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer = treeViewer;
		treeViewer.setContentProvider(new ElementTreeViewContentProvider(this));
		treeViewer.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return (element instanceof EndevorTreeNode) ? ((EndevorTreeNode) element).getNodeName() : String.valueOf(element);
			}

			@Override
			public Image getImage(Object element) {
				if (element instanceof ElementTreeNode) {
					return ((ElementTreeNode) element).getElement().getElementNameDecorImage();
				}
				return PlatformUI.getWorkbench().getSharedImages().getImage(ISharedImages.IMG_OBJ_FOLDER);
			}

			@Override
			public String getToolTipText(Object element) {
				return (element instanceof EndevorTreeNode) ? ((EndevorTreeNode) element).getToolTip() : null;
			}
		});
		ColumnViewerToolTipSupport.enableFor(treeViewer);
		hookViewer();
	}
}
