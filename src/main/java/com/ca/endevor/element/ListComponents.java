/*
 * Lists the input and output components of each selected element by running a blocking print job
 * and parsing its output. The components are stored in the shared component model and on the
 * element itself. After each element, the component view is opened on the UI thread.
 */
package com.ca.endevor.element;

import com.ca.endevor.core.utils.ReadWithScanner;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.elements.PrintElementJob;
import com.ca.endevor.model.Component;
import com.ca.endevor.model.ComponentModel;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.ui.UIPlugin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;

/**
 * List Components action.
 * 
 */
public class ListComponents implements IRunnableWithProgress {
	private List<EndevorModelEntity> elementList;

	/**
	 * 
	 * @param elementList - a list of element models
	 */
	public ListComponents(List<EndevorModelEntity> elementList) {
		this.elementList = elementList;
	}

	/**
	 * Leaves the element list unset; getComponents does not use it.
	 */
	public ListComponents() {
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {

		monitor.beginTask(Messages.ListComponents_ProcessingComponentList,
				elementList.size());

	
		for (EndevorModelEntity entity : elementList) {
			if (monitor.isCanceled())
				break;

			Element ele = null;
			if (entity instanceof Element) {
				ele = (Element) entity;
			} else {
				// Non-elements are skipped without being counted as worked.
				continue;
			}

			getComponents(ele, monitor);

			monitor.worked(1); // element has been processed

			// The view is opened even when getComponents returned null for this element.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					try {
						UIPlugin.getDefault().getWorkbench()
								.getActiveWorkbenchWindow().getActivePage()
								.showView("com.ca.endevor.ComponetView");
					} catch (PartInitException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	/**
	 * Returns null when the print job yields no stream, ends in error, or its output cannot be
	 * read; in those cases neither the component model nor the element is updated.
	 */
	public List<Component> getComponents(Element e,
			IProgressMonitor monitor) {
		List<Component> components = null;
		Project endevorProject = e.getProject();
		Connection conn = endevorProject.getConnectionObject();
		PrintElementJob printJob = new PrintElementJob(conn, e, 7, false);
		EndevorPluginJobManager.getInstance().scheduleBlocking(printJob);
		InputStream resultStream = printJob.getStream();
		if (resultStream == null || printJob.getResult().getSeverity() == IStatus.ERROR) {
			return null;
		}

		try {

			String name = e.getName();
			if (name.length() > 10) {
				name = name.substring(0, 9);
			}
		
			// The scanner reads the print output line by line and collects the components it
			// finds.
			ReadWithScanner rws = new ReadWithScanner(resultStream);
			rws.processLineByLine();
			components = rws.getComponents();
			resultStream.close();
			// An empty list still replaces the model's components and the element's components;
			// only a warning is logged.
			if (components.isEmpty()) {
				UIPlugin.logWarning("[" + conn.getConnectionName() + "]"
						+ " - No Input and Output Components available for the Element");
			}
			ComponentModel.INSTANCE.setComponents(components,e); 
		} catch (IOException ex) {
			UIPlugin.logError(ex);
			return null;
		}
		e.setComponents(components);
		return components;
	}
}
