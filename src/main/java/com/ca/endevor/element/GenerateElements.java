/*
 * Runs Generate over a list of elements as a progress-reporting operation. For each element it
 * either schedules a generate job or writes generate SCL into the project's context package. run
 * orders the elements, waits for any job already running on each one, rebuilds the action options
 * from preferences and hands off to generateElement or generateElementToPackage. The fields
 * status, options, oveSignToAll and atLeastOneProcessed are shared by run, both handlers and the
 * options dialog, which runs on the UI thread through syncExec while the worker waits.
 */
package com.ca.endevor.element;

import com.ca.endevor.core.utils.EndevorUtils;
import com.ca.endevor.element.actionopts.ActionOption;
import com.ca.endevor.element.actionopts.AddStyle;
import com.ca.endevor.element.actionopts.GenerateActionOptions;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.elements.GenerateElementJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.scl.GenerateSCL;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.dialogs.ActionOptionsDialog;
import com.ca.endevor.ui.dialogs.GenerateActionOptionsDialog;
import com.ca.endevor.ui.views.providers.ProjectTreeViewContentProvider;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;

/**
 * Generate elements action.
 *
 */
public class GenerateElements implements IRunnableWithProgress {
	/**
	 * Set once an element is generated or written. In package mode it stops the dialog from
	 * reopening and the options from being rebuilt, and it forces later writes to append.
	 */
	private boolean atLeastOneProcessed = false;
	/**
	 * Return code of the latest action options dialog; it carries over from one element to the
	 * next until another dialog overwrites it.
	 */
	private int status = IDialogConstants.OK_ID;
	private boolean toPackage = false;
	/**
	 * Assigned on the UI thread inside syncExec and read afterwards on the worker thread, so it
	 * keeps the last answer given in this run.
	 */
	private MessageDialogWithToggle messageDialog = null;
	private IPreferenceStore store;
	private List<EndevorModelEntity> elementList;
	private GenerateActionOptions options;
	/**
	 * Override-signout-for-all choice from the last dialog closed with OK, copied into each
	 * rebuilt option set.
	 */
	private ActionOption.OveSignType oveSignToAll;

	/**
	 * 
	 * @param list of Models 
	 * @param toPackage - Boolean true to generate to a package 
	 */
	public GenerateElements(List<EndevorModelEntity> list, boolean toPackage) {
		this.elementList = list;
		this.toPackage = toPackage;
		store = UIPlugin.getDefault().getPreferenceStore();
		oveSignToAll = ActionOption.OveSignType.NONE;
	}

	@Override
	public void run(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {

		IProject prj = null;

		monitor.beginTask(Messages.GenerateElements_GeneratingElement,
				elementList.size());

		// Non-element entries are skipped and are not reported to the monitor as worked.
		for (BaseElement be : EndevorUtils.orderByTypeSequence(elementList)) {

			// the dialog's STOP_ID stops the whole run
			if (monitor.isCanceled() || status == IDialogConstants.STOP_ID) {
				break;
			}

			Element ele = null;
			if (be instanceof Element) {
				ele = (Element) be;
			} else {
				continue;
			}

			Job job = EndevorPluginJobManager.getInstance()
					.findElementJob(ele);
			if (job != null) {
				monitor.setTaskName(Messages.bind(
						Messages.GenerateElements_WaitingForJob, job.getName()));
				try {
					// Blocks until the element's earlier job finishes, so the generate does not
					// overlap with it; an interrupt is printed and the element is processed
					// anyway.
					job.join();
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
			}
			monitor.setTaskName(Messages.GenerateElements_GeneratingElement);
			prj = ele.getProject();
			// Counts the whole list, so one element plus any non-element entries still counts as
			// multiple.
			boolean multipleElements = (elementList.size() > 1);
			String contextPackage = toPackage ? ((Project) prj)
					.getContextPackage() : "";

			// Options are rebuilt from the preferences for every element, so changes made in one
			// dialog do not carry over, except the override-signout-for-all choice. Package runs
			// rebuild them only until an element is written, and keep that dialog's options after.
			if (!toPackage || !atLeastOneProcessed) {
				options = new GenerateActionOptions();
				options.updateDefaultCcidComment((Project) prj);

				boolean bFlag = store
						.getBoolean("pref_ao_gen_gen_in_place");
				options.setGenerateInPlace(bFlag);

				bFlag = store.getBoolean("pref_ao_gen_override_signout");
				options.setOverrideSignout(bFlag);

				bFlag = store
						.getBoolean("pref_ao_gen_nosource");
				options.setGenerateNoSource(bFlag);

		
				options.setProcGroup("");

				options.setOverrideSignoutForAll(oveSignToAll);
			}

			if (!toPackage) {
				generateElement(monitor, ele, prj, multipleElements,
						contextPackage);
			} else {
				generateElementToPackage(ele, prj, multipleElements,
						contextPackage);
			}

			monitor.worked(1); // element has been processed
		}

		// prj holds the last element's project, so only that project's tree is refreshed.
		if (prj != null && atLeastOneProcessed == true && toPackage == false) {
			ProjectTreeViewContentProvider.refresh((Project) prj, false);
		}

	}

	private void generateElement(IProgressMonitor monitor, Element ele,
			IProject prj, boolean multipleElements,	String contextPackage) {

		// Looks up the local temp file tracked for this element; only a file flagged FILE_CHANGED
		// leads to the add-before-generate step.
		Map.Entry<IFile, ListingMapperEntry> entry = TempFileManager.getInstance()
				.getHashMapEntry(1, ele, prj);

		if (entry != null
				&& entry.getValue().getFileStatus()
						.contains(StatusFlag.FILE_CHANGED)) {

			 // 0 asks the user and 1 adds the local changes without asking. A checked toggle
			 // stores YES as 1 and NO as 2, so later elements are not asked.
			 int preferenceSelection = store
			 .getInt("pref_ao_gen_add_changes_before");

			if (preferenceSelection == 0) {
				// syncExec blocks this worker thread until the question is answered, so
				// messageDialog is set before it is read below.
				Display.getDefault().syncExec(new Runnable() {
					public void run() {
						messageDialog = MessageDialogWithToggle
								.openYesNoQuestion(
										Display.getDefault().getActiveShell(),
										Messages.GenerateElements_LocalChangesTitle,
										Messages.GenerateElements_LocalChangesMessage,
										Messages.GenerateElements_LocalChangesToggle, false, null,
										null);
					};
				});
				if (messageDialog.getToggleState()) {
					if(messageDialog.getReturnCode() == IDialogConstants.YES_ID){
						store.setValue("pref_ao_gen_add_changes_before", 1);
					}
					if(messageDialog.getReturnCode() == IDialogConstants.NO_ID){
						store.setValue("pref_ao_gen_add_changes_before", 2);
					}
				}
			}

			 if ((messageDialog != null && messageDialog.getReturnCode() == IDialogConstants.YES_ID)
					|| preferenceSelection == 1) {

				 AddElements addElements = new AddElements(null,AddStyle.BEFORE_GENERATE);
				
					EndevorStatus tempStatus = addElements
							.addElement(ele, monitor);
					
					if (tempStatus == null
							|| tempStatus.getSeverity() == IStatus.ERROR) {
						int errDialogStatus = UIPlugin
								.displayErrorMessageWithContinue(
										Messages.GenerateElements_Add,
										ele.getFullName(), null);
	
						// Cancelling after a failed add skips generating this element; any other
						// answer goes on to generate it.
						if (errDialogStatus == IDialogConstants.CANCEL_ID) {
							return;
						}
					}
			}
		}

		if (store
				.getBoolean("pref_ao_gen_always_open_ao_dialog")) {
			// Pre-set to cancel and then replaced by the dialog's return code; only OK generates.
			// When this preference is off, the status left by earlier elements decides.
			status = IDialogConstants.CANCEL_ID;
			displayActionOptionsDialog(multipleElements, contextPackage, ele, prj);
		}

		if (status == IDialogConstants.OK_ID) {
			monitor.setTaskName(Messages.GenerateElements_GeneratingElement);
			GenerateElementJob generateJob = new GenerateElementJob(
					prj.getConnectionObject(), ele, options);
			EndevorPluginJobManager.getInstance().scheduleBlocking(generateJob);

			IStatus result = generateJob.getResult();
			if (result == null) {
				// A null result leaves the element uncounted and moves on to the next one.
				return;
			}
			if (result.getSeverity() == IStatus.ERROR) {
				int errDialogStatus = IDialogConstants.CANCEL_ID;
				// With a single element, errDialogStatus stays CANCEL_ID, so a failure cancels the
				// monitor. In a multi-element run the monitor is cancelled only when the user
				// chooses cancel in the continue dialog.
				if (multipleElements) {
					errDialogStatus = UIPlugin
							.displayErrorMessageWithContinue(
									Messages.GenerateElements_Generate,
									ele.getFullName(),
									null);
				} else {
					UIPlugin.displayErrorMessage(
							Messages.GenerateElements_Generate,
							ele.getFullName(), null);
				}
				if (errDialogStatus == IDialogConstants.CANCEL_ID) {
					monitor.setCanceled(true);
				}
				return;
			}
			atLeastOneProcessed = true;
		}
	}

	private void generateElementToPackage(Element ele, IProject prj,
			boolean multipleElements, String contextPackage) {
		// The dialog opens until an element is written, and all later elements reuse its options
		// and status.
		if (atLeastOneProcessed == false) {
			/*
			 * if no elements have been generated yet then open the Action
			 * Options dialog
			 */
			displayActionOptionsDialog(multipleElements, contextPackage, ele, prj);
		}

		// Cancelling the first dialog returns without writing; nothing counts as processed yet, so
		// the next element reopens the dialog.
		if (status == IDialogConstants.CANCEL_ID) {
			return;
		}

		GenerateSCL generateSCL = new GenerateSCL(ele, options, true);

		// Example: if the first element's dialog returns OK, the SCL is appended; REPLACE_ID
		// overwrites the package; any other code keeps the options' append setting. Every later
		// element appends because atLeastOneProcessed is set.
		boolean append = options.isAppend();
		if (status == IDialogConstants.OK_ID) {
			append = true;
		}
		// the dialog's REPLACE_ID overwrites the package
		if (status == ActionOptionsDialog.REPLACE_ID) {
			append = false;
		}
		if (atLeastOneProcessed == true) {
			append = true;
		}

		// The connection is looked up by the project's connection key, and its package list writes
		// the SCL into the context package.
		Connection conn = RepositoryController.getInstance()
				.getConnection(prj.getConnection());
		try {
			// An IOException is logged and shown, and the element does not count as processed.
			conn.getPackageList().writeToPackage(contextPackage, generateSCL,
					append);
		} catch (IOException e1) {
			UIPlugin.logError(e1);
			UIPlugin.displayErrorMessage(Messages.GenerateElements_Generate, ele.getFullName(), e1.getMessage());
			return;
		}

		atLeastOneProcessed = true;
	}

	private void displayActionOptionsDialog(final boolean multipleElements,
			final String contextPackage, final Element element,	final IProject prj) {
		// Runs the dialog on the UI thread and blocks the worker until it closes; the dialog edits
		// the shared options in place, and its return code becomes status.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				GenerateActionOptionsDialog aod = new GenerateActionOptionsDialog(
						Display.getDefault().getActiveShell(), options,
						multipleElements, contextPackage);
				aod.setElement(element, prj);
				status = aod.open();
				// Only OK keeps the override-signout-for-all choice for the options rebuilt for
				// later elements.
				if (status == IDialogConstants.OK_ID) {
							oveSignToAll = options.getOverrideSignoutForAll();
				}
			}
		});
	}
}
