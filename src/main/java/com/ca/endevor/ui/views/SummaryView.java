/*
 * Table of the change levels held by the `ElementSummaryModel` singleton, one row per level.
 * `createPartControl` builds the columns, registers this view as a listener on the model and shows
 * the current summary. A later change to `P_SUMMARY`, which may arrive on any thread, reposts
 * `show` to the display thread. `columnText` maps a column index to a field, and `dispose`
 * unregisters the listener.
 */
package com.ca.endevor.ui.views;

import com.ca.endevor.model.ElementSummaryModel;
import com.ca.endevor.model.entities.ElementChangeLvl;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.service.beans.ElementChangeLvlJsonBean;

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
 * The change levels of the last element or component summary (ElementSummaryModel), one row per level.
 */
public class SummaryView extends ViewPart implements PropertyChangeListener {

	/** The view id (plugin.xml). */
	public static final String ID = "com.ca.endevor.SumaryView"; //$NON-NLS-1$

	/**
	 * `COLUMNS`, `WIDTHS` and the cases in `columnText` go by the same index, so a new column
	 * needs an entry in both arrays and a matching case.
	 */
	private static final String[] COLUMNS = { "Element", "Type", "VVLL", "Environment", "Stage", "System",
			"Subsystem", "Date", "User", "CCID", "Component VVLL", "Signout" };
	private static final int[] WIDTHS = { 140, 80, 50, 90, 50, 80, 80, 120, 80, 90, 100, 80 };

	private TableViewer viewer;

	@Override
	public void createPartControl(Composite parent) {
		viewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
		// The factory gets each column's index and hands it to `columnText`.
		Columns.add(viewer, COLUMNS, WIDTHS, column -> new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return element instanceof ElementChangeLvl ? columnText((ElementChangeLvl) element, column) : ""; //$NON-NLS-1$
			}
		});
		viewer.setContentProvider(ArrayContentProvider.getInstance());
		// Registered before the first `show`, so a summary published after this point still
		// reaches the table.
		ElementSummaryModel.INSTANCE.addPropertyChangeListener(this);
		show();
	}

	private static String columnText(ElementChangeLvl lvl, int column) {
		ElementChangeLvlJsonBean bean = lvl.getBean();
		LocationDescriptor loc = lvl.getLocation();
		String text;
		// The default case serves index 11, Signout, and any higher index.
		switch (column) {
		case 0: text = lvl.getName(); break;
		// Columns that need the bean stay blank for a level without one, and the location columns
		// stay blank without a location.
		case 1: text = bean == null ? null : bean.getTypeName(); break;
		case 2: text = lvl.getVvll(); break;
		case 3: text = loc == null ? null : loc.getEnvironmentName(); break;
		case 4: text = loc == null ? null : loc.getStageName(); break;
		case 5: text = loc == null ? null : loc.getSystemName(); break;
		case 6: text = loc == null ? null : loc.getSubsystemName(); break;
		case 7: text = bean == null ? null : lvl.getElmLastLLDate(); break;
		case 8: text = bean == null ? null : bean.getChgUser(); break;
		case 9: text = bean == null ? null : bean.getChgCcid(); break;
		case 10: text = bean == null ? null : lvl.getCmpntVvll(); break;
		default: text = bean == null ? null : lvl.getSignout();
		}
		// Null texts become empty cells.
		return text == null ? "" : text; //$NON-NLS-1$
	}

	/** Shows the model's summary; called on the UI thread. */
	private void show() {
		if (viewer != null && !viewer.getControl().isDisposed()) {
			// The summary is copied to an array, the form `ArrayContentProvider` takes as input.
			viewer.setInput(ElementSummaryModel.INSTANCE.getSummary().toArray());
		}
	}

	/** The summary changed (on any thread): show it on the UI thread. */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if (ElementSummaryModel.P_SUMMARY.equals(event.getPropertyName())) {
			// Posted with `asyncExec` because the model may fire from a job thread; `show` checks
			// disposal since the view may close before the runnable runs.
			Display.getDefault().asyncExec(this::show);
		}
	}

	@Override
	public void setFocus() {
		viewer.getControl().setFocus();
	}

	@Override
	public void dispose() {
		ElementSummaryModel.INSTANCE.removePropertyChangeListener(this);
		super.dispose();
	}
}
