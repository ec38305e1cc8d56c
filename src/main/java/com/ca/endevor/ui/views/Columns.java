/*
 * Adds one left-aligned column per name to a table viewer, turns on its header and grid lines, and
 * gives each column the label provider that the caller's function makes for that column's index.
 */
package com.ca.endevor.ui.views;

import java.util.function.IntFunction;

import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;

/**
 * The columns of the table views: a header, a width and the label provider the view makes for the
 * column's index.
 */
final class Columns {

	private Columns() {
	}

	static void add(TableViewer viewer, String[] names, int[] widths, IntFunction<ColumnLabelProvider> labels) {
		viewer.getTable().setHeaderVisible(true);
		viewer.getTable().setLinesVisible(true);
		// widths must be at least as long as names; passing i lets one provider factory choose its
		// text by column number.
		for (int i = 0; i < names.length; i++) {
			TableViewerColumn viewerColumn = new TableViewerColumn(viewer, SWT.LEFT);
			viewerColumn.getColumn().setText(names[i]);
			viewerColumn.getColumn().setWidth(widths[i]);
			viewerColumn.setLabelProvider(labels.apply(i));
		}
	}
}
