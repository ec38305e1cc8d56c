/*
 * Shows the elements of the project's map as a table filled by ElementViewContentProvider.
 * createPartControl makes a table whose inputChanged goes through inUiThread, as in the tree view.
 * It builds the columns through Columns with one provider per index that reads columnText and
 * columnImage, hooks the viewer, then asks the provider for its first input. Columns that need the
 * element's bean stay empty and show no image when the bean is null.
 */
package com.ca.endevor.ui.views;

import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.ui.views.providers.ElementViewContentProvider;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * The project's elements as a table, one row per element of the project's map.
 */
public class ElementView extends ProjectInputView {

	/** The view id (plugin.xml). */
	public static final String ID = "com.ca.endevor.ui.views.ElementView"; //$NON-NLS-1$

	/**
	 * COLUMNS, WIDTHS and the case numbers in columnText and columnImage pair up by index; of the
	 * 13 columns, index 12 reaches default and shows the last level date.
	 */
	private static final String[] COLUMNS = { "Element", "Type", "VVLL", "Environment", "Stage", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			"System", "Subsystem", "Signout", "Generate", "Package", "CCID", "Processor Group", "Last Level Date" };
	private static final int[] WIDTHS = { 140, 80, 50, 90, 50, 80, 80, 80, 60, 60, 90, 100, 120 };

	@Override
	public void createPartControl(Composite parent) {
		TableViewer tableViewer = new TableViewer(parent, SWT.MULTI | SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL) {
			@Override
			protected void inputChanged(Object input, Object oldInput) {
				if (inUiThread(this, () -> inputChanged(input, oldInput))) {
					super.inputChanged(input, oldInput);
				}
			}
		};
		viewer = tableViewer;
		Columns.add(tableViewer, COLUMNS, WIDTHS, column -> new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				// Rows that are not an Element get no text and no image.
				return (element instanceof Element) ? columnText((Element) element, column) : ""; //$NON-NLS-1$
			}

			@Override
			public Image getImage(Object element) {
				return (element instanceof Element) ? columnImage((Element) element, column) : null;
			}
		});
		ElementViewContentProvider provider = new ElementViewContentProvider(this);
		tableViewer.setContentProvider(provider);
		hookViewer();
		// schedules the map retrieval of the projects
		provider.getInitialInput();
	}

	private static String columnText(Element ele, int column) {
		LocationDescriptor loc = ele.getLocation();
		// bean decides whether the generate, package, CCID and processor group columns are read or
		// left empty; name, type, VVLL, signout and last level date are read in every case.
		boolean bean = ele.getBean() != null;
		switch (column) {
		case 0: return ele.getName();
		case 1: return ele.getTypeName();
		case 2: return ele.getVvll();
		// A missing location leaves all four location columns empty.
		case 3: return loc == null ? "" : loc.getEnvironmentName(); //$NON-NLS-1$
		case 4: return loc == null ? "" : loc.getStageName(); //$NON-NLS-1$
		case 5: return loc == null ? "" : loc.getSystemName(); //$NON-NLS-1$
		case 6: return loc == null ? "" : loc.getSubsystemName(); //$NON-NLS-1$
		case 7: return ele.getSignout();
		// An element with a bean but no generate date shows "", just as an element without a bean
		// does.
		case 8: return bean && ele.getBean().getGenerateDate() != null ? ele.getBean().getGenerateDate() : ""; //$NON-NLS-1$
		case 9: return bean && ele.getBean().getPkgId() != null ? ele.getBean().getPkgId() : ""; //$NON-NLS-1$
		case 10: return bean ? ele.getCCID() : ""; //$NON-NLS-1$
		case 11: return bean ? ele.getProcGroupName() : ""; //$NON-NLS-1$
		default: return ele.getElmLastLLDate();
		}
	}

	private static Image columnImage(Element ele, int column) {
		// An element without a bean shows no image in any column.
		if (ele.getBean() == null) {
			return null;
		}
		switch (column) {
		// Only columns 0, 7, 8 and 9 carry a decoration: name, signout, generate status and
		// package lock.
		case 0: return ele.getElementNameDecorImage();
		case 7: return ele.getSignoutDecorImage();
		case 8: return ele.getStatusDecorImage();
		case 9: return ele.getPkgLckDecorImage();
		default: return null;
		}
	}
}
