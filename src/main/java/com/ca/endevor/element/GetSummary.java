/*
 * Fetches an element or component summary for each selected element by running a blocking list
 * job. It stores the result in the shared summary model and asks the workbench to show the summary
 * view. An empty result for any element stops the whole loop.
 */
package com.ca.endevor.element;

import com.ca.endevor.element.actionopts.ListElementActionOptions;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.elements.ListElementsJob;
import com.ca.endevor.model.ElementSummaryModel;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.ElementChangeLvl;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.ui.UIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PartInitException;

/**
 * Get Summary action.
 *
 */
public class GetSummary implements IRunnableWithProgress {
	private List<EndevorModelEntity> entityList;
	/**
	 * 0 requests the element summary ("ELE") and 1 the component summary ("COMP"); any other value
	 * shows the component message and sets no data.
	 */
	private int summaryType;

	/**
	 *
	 * @param entityList - an entity list
	 * @param type - an activity type: 0 for element summary, 1 for component summary
	 */
	public GetSummary(List<EndevorModelEntity> entityList, int type) {
		summaryType = type;
		this.entityList = entityList;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {
		String msg;
		if (summaryType == 0) {
			msg = Messages.GetSummary_ProcessingSummaryElement;
		} else {
			msg = Messages.GetSummary_ProcessingSummaryComponent;
		}

		monitor.beginTask(msg, entityList.size());
		for (EndevorModelEntity entity : entityList) {
			if (monitor.isCanceled())
				break;
			if (entity instanceof Element) {
				Element e = (Element) entity;

				if (getSummary(e, monitor) == false) {
					// Stops at the first empty summary, before worked is reported and before the
					// view is shown for that element.
					break;
				}
			}

			monitor.worked(1); // element has been processed

			// asyncExec queues the view opening on the UI thread without waiting; it runs once per
			// handled entity, non-elements included.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					try {
						UIPlugin.getDefault().getWorkbench()
								.getActiveWorkbenchWindow().getActivePage()
								.showView("com.ca.endevor.SumaryView");
					} catch (PartInitException e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	private boolean getSummary(Element e, IProgressMonitor monitor) {
		
		ListElementActionOptions options = new ListElementActionOptions();
		if (summaryType == 1) {
			options.setData("COMP");
		}
		if (summaryType == 0) {
			options.setData("ELE");
		}
		
		ListElementsJob<ElementChangeLvl> listJob = new ListElementsJob<ElementChangeLvl>(
				e, options, true,ElementChangeLvl.class);
		// Blocks until the job ends, so getElemList holds the complete result.
		EndevorPluginJobManager.getInstance().scheduleBlocking(listJob);

		LinkedList<ElementChangeLvl> summary = listJob.getElemList();

		if (summary.isEmpty()) {
			return false;
		}

		ElementSummaryModel.INSTANCE.setSummary(summary);

		return true;
	}

}
