/*
 * Shows the components held by the shared ComponentModel in a table and keeps the table current.
 * createPartControl builds the columns through Columns, registers the view with the model and
 * shows the model's present state. propertyChange reacts only to P_COMPONENTS and moves to the UI
 * thread before show reads the model again. dispose removes the listener, so the model stops
 * calling a closed view.
 */
package com.ca.endevor.ui.views;

import com.ca.endevor.model.Component;
import com.ca.endevor.model.ComponentModel;
import com.ca.endevor.model.entities.Element;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.ViewPart;

/**
 * The input and output components of the element last listed (ComponentModel), one row per component.
 */
public class ComponentsView extends ViewPart implements PropertyChangeListener {

	/** The view id (plugin.xml). */
	public static final String ID = "com.ca.endevor.ComponetView"; //$NON-NLS-1$

	/**
	 * COLUMNS and WIDTHS pair up by index, and that index is the case chosen in columnText;
	 * reordering one means reordering the other two.
	 */
	private static final String[] COLUMNS = { "Input/Output", "Name", "Type", "Environment", "Stage", "System",
			"Subsystem", "VVLL" };
	private static final int[] WIDTHS = { 80, 140, 80, 90, 50, 80, 80, 50 };

	private TableViewer viewer;

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		Columns.add(viewer, COLUMNS, WIDTHS, column -> new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Rows that are not a Component get an empty cell instead of failing the cast.
				return element instanceof Component ? columnText((Component) element, column) : ""; //$NON-NLS-1$
			}
		});
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		// Changes made before this point produced no event for this view, so show() reads the
		// model as it stands now.
		ComponentModel.INSTANCE.addPropertyChangeListener(this);
		show();
	}

	private static String columnText(Component comp, int column) {
		String text;
		switch (column) {
		// Column 0 is the only derived text; index 7, and any index beyond it, falls to default
		// and gives VVLL.
		case 0: text = comp.isInput() ? "Input" : "Output"; break;
		case 1: text = comp.getName(); break;
		case 2: text = comp.getType(); break;
		case 3: text = comp.getEnvironment(); break;
		case 4: text = comp.getStage(); break;
		case 5: text = comp.getSystem(); break;
		case 6: text = comp.getSubsystem(); break;
		default: text = comp.getVvll();
		}
		// A null getter result gives an empty cell.
		return text == null ? "" : text; //$NON-NLS-1$
	}

	/** Shows the model's components and their element; called on the UI thread. */
	private void show() {
		// Guards the queued call, which can run after the view has closed and its table has been
		// disposed.
		if (viewer != null && !viewer.getControl().isDisposed()) {
			Element element = ComponentModel.INSTANCE.getElement();
			// With no element in the model, the description is cleared.
			setContentDescription(element == null ? "" : "Components of " + element.getName()); //$NON-NLS-1$
			viewer.setInput(ComponentModel.INSTANCE.getComponents().toArray());
		}
	}

	/** The components changed (on any thread): show them on the UI thread. */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (ComponentModel.P_COMPONENTS.equals(event.getPropertyName())) {
			// asyncExec queues show on the UI thread without blocking the thread that fired the
			// change; other property names are ignored.
			Display.getDefault().asyncExec(this::show);
		}
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		ComponentModel.INSTANCE.removePropertyChangeListener(this);
		super.dispose();
	}
}
