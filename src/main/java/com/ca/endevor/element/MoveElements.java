package com.ca.endevor.element;

import com.ca.endevor.core.utils.EndevorUtils;
import com.ca.endevor.element.actionopts.AddStyle;
import com.ca.endevor.element.actionopts.MoveActionOptions;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.elements.MoveElementJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.scl.MoveSCL;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.dialogs.ActionOptionsDialog;
import com.ca.endevor.ui.dialogs.MoveActionOptionsDialog;
import com.ca.endevor.ui.views.providers.ProjectTreeViewContentProvider;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;

/**
 * Move Elements 
 *
 */
public class MoveElements implements IRunnableWithProgress {

    /**
     * This flag decides three things. For package moves, only elements before the first one
     * written show the options dialog. Later package writes always append. The project tree is
     * refreshed only when it is set.
     */
    private boolean atLeastOneProcessed = false;
    /**
     * Holds the return code of the last options dialog. The run loop ends when it is 6.
     */
    private int status = 0;
    private boolean toPackage = false;
    private List<EndevorModelEntity> elementList;
    private MoveActionOptions options;
    private MessageDialogWithToggle messageDialog = null;

    /**
     * The list must not be empty, and its first entry must be an Element, because run casts
     * elementList.get(0) after the loop.
     */
    public MoveElements(List<EndevorModelEntity> list, boolean toPackage) {
        elementList = list;
        this.toPackage = toPackage;
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException,
            InterruptedException {
        monitor.beginTask(Messages.MoveElements_MovingElement,
                elementList.size());
        // Elements are processed in the order orderByTypeSequence returns, not in the order of the
        // list.
        Iterator<BaseElement> iterator = EndevorUtils.orderByTypeSequence(
                elementList).iterator();
        while (iterator.hasNext() && !monitor.isCanceled()
                && status != IDialogConstants.STOP_ID) {
            BaseElement be = iterator.next();
            if (be instanceof Element) {
                Element ele = (Element) be;
                Project prj = ele.getProject();
                // Counts every entry in the list, including non-Element ones, so the dialogs may
                // show multi-element choices.
                boolean multipleElements = elementList.size() > 1;
                String contextPackage = toPackage ? prj.getContextPackage()
                        : "";
                IPreferenceStore store = doGetPreferenceStore();
                // Repository moves reload the preferences for every element. Package moves load
                // them only before the first element is processed.
                if (!toPackage || !atLeastOneProcessed) {
                    getOptionsFromPrefStore(prj);
                }
                if (!toPackage) {
                    moveElement(ele, monitor, store, multipleElements,
                            contextPackage, prj);
                } else {
                    moveElementToPackage(ele, monitor, multipleElements,
                            contextPackage, prj);
                }
                monitor.worked(1);
            }
        }
        // Only the first entry's project is refreshed, and only after a repository move reached
        // the move step.
        IProject prj = ((Element)elementList.get(0)).getProject();
        if (prj != null && atLeastOneProcessed && !toPackage) {
            ProjectTreeViewContentProvider
                    .refresh((Project) prj, false);
        }
    }

    /**
     * Private method to move an element to an endevor repository
     * 
     * @param ele
     *            Element to be moved
     * @param monitor
     *            Progress monitor
     * @param store
     * @param multipleElements
     *            Boolean identifying if is is one element or more
     * @param contextPackage
     *            Context package for the project
     * @param prj
     *            Endevor Project
     */
    private void moveElement(Element ele, IProgressMonitor monitor,
            IPreferenceStore store, boolean multipleElements,
            String contextPackage, Project prj) {
        // A prompt about local changes only appears when the element has a mapped local file
        // flagged FILE_CHANGED.
        Map.Entry<IFile, ListingMapperEntry> entry = TempFileManager.getInstance()
                .getHashMapEntry(1, ele, prj);
        if (entry != null
                && entry.getValue().getFileStatus()
                        .contains(StatusFlag.FILE_CHANGED)) {
            // Preference values: 0 asks each time, 1 always adds the changes before moving, 2
            // never adds them.
            int preferenceSelection = store
                    .getInt("pref_ao_move_add_changes_before");
            if (preferenceSelection == 0) {
                /*
                 * Prompt to add changes before moving
                 */

                Display.getDefault().syncExec(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog has to open on the UI thread. It is kept in a field so the
                        // code after syncExec can read the answer.
                        messageDialog = MessageDialogWithToggle.openYesNoQuestion(Display.getDefault().getActiveShell(),
                                Messages.MoveElements_LocalChangesTitle,
                                Messages.MoveElements_LocalChangesMessage,
                                Messages.MoveElements_LocalChangesToggle, false, null, null);
                    }
                });

                // The answer is saved only when the toggle is checked: Yes stores 1 and No stores
                // 2, so later moves skip the prompt.
                if (messageDialog.getToggleState()) {
                    if (messageDialog.getReturnCode() == IDialogConstants.YES_ID) {
                        store.setValue("pref_ao_move_add_changes_before", 1);
                    }
                    if (messageDialog.getReturnCode() == IDialogConstants.NO_ID) {
                        store.setValue("pref_ao_move_add_changes_before", 2);
                    }
                }
            }
            // messageDialog keeps the last answer given during this run, so it is read here even
            // when no prompt was shown for this element.
            if ((messageDialog != null && messageDialog.getReturnCode() == IDialogConstants.YES_ID)
                    || preferenceSelection == 1) {
                AddElements addElements = new AddElements(null, AddStyle.BEFORE_MOVE);
                EndevorStatus tempStatus = addElements.addElement(ele,
                        monitor);
                // A null result or an ERROR severity counts as a failed add. Cancel in the error prompt
                // skips moving this element; any other choice lets the move go ahead.
                if (tempStatus == null
                        || tempStatus.getSeverity() == IStatus.ERROR) {
                    int errDialogStatus = UIPlugin
                            .displayErrorMessageWithContinue(
                                    Messages.MoveElements_Add,
                                    ele.getName(), null);
                    if (errDialogStatus == IDialogConstants.CANCEL_ID) {
                        return;
                    }
                }

            }
        }
        // When the dialog is not shown, options come only from the preferences, and status keeps
        // its earlier value.
        if (store.getBoolean("pref_ao_move_always_open_ao_dialog")) {
            displayActionOptionsDialog(multipleElements, contextPackage, ele);
        }
        // Any other status, such as a cancelled options dialog, skips the move.
        if (status == IDialogConstants.OK_ID) {
            MoveElementJob moveElementJob = new MoveElementJob(
                    prj.getConnectionObject(), ele, options);
            EndevorPluginJobManager.getInstance().scheduleBlocking(
                    moveElementJob);
            if (moveElementJob.getResult().isOK()) {
                // After a successful move that deletes the source, the user is asked whether to
                // remove the local copy. Button index 1, "No", is the default.
                if (options.isDeleteFromElement()) {
                    IFile fileResource = TempFileManager.getInstance().getFile(
                            1, ele, prj);
                    if (fileResource != null) {
                        // The answer is kept apart from status, so a No does not skip the next
                        // elements' moves.
                        final int[] answer = { 1 };
                        Display.getDefault().syncExec(new Runnable() {
                            @Override
                            public void run() {
                                String title = Messages.MoveElements_ConfirmDialogTitle;
                                String message = Messages.bind(
                                        Messages.MoveElements_ConfirmDialogMessage,
                                        ele.getName());
                                MessageDialog dialog = new MessageDialog(Display
                                        .getDefault().getActiveShell(), title,
                                        null, message,
                                        MessageDialog.QUESTION,
                                        new String[] { "Yes", "No" }, //$NON-NLS-1$ //$NON-NLS-2$
                                        1);
                                answer[0] = dialog.open();
                            }
                        });
                        if (answer[0] == 0) {
                            TempFileManager.getInstance().removeFile(
                                    1, ele, prj, true);
                        }
                        // The element leaves the project list whenever a local file existed,
                        // whatever the answer to the prompt.
                        prj.removeElementFromList(ele, true);
                    }
                } else {
                    TempFileManager.getInstance().updateElement(ele, prj);
                }
            }
            // Set even when the move job failed, so the tree is still refreshed.
            atLeastOneProcessed = true;
        }
    }

    /**
     * Private method to move an element into a package
     * 
     * @param ele
     *            Element to add into package
     * @param monitor
     *            Progress monitor
     * @param multipleElements
     *            Boolean identifying if is is one element or more
     * @param contextPackage
     *            Context package for the project
     * @param prj
     *            Endevor Project
     */
    private void moveElementToPackage(Element ele, IProgressMonitor monitor,
            boolean multipleElements, String contextPackage, Project prj) {
        // Only elements before the first one written ask for the action options.
        if (!atLeastOneProcessed) {
            displayActionOptionsDialog(multipleElements, contextPackage, ele);
        }
        // CANCEL_ID from the options dialog stops this element from being written to the package.
        if (status == IDialogConstants.CANCEL_ID) {
            return;
        }
        // Create package element
        MoveSCL moveSCL = new MoveSCL(ele, options, true);
        // Order matters: the preference value comes first, status 0 forces an append and status 10
        // forces an overwrite. The atLeastOneProcessed check is last so that later elements never
        // overwrite what the first one wrote.
        boolean append = options.isAppend();
        if (status == IDialogConstants.OK_ID) {
            append = true;
        }
        if (status == ActionOptionsDialog.REPLACE_ID) {
            append = false;
        }
        // Appending should be always for further elements
        if (atLeastOneProcessed) {
            append = true;
        }
        Connection conn = RepositoryController.getInstance().getConnection(
                prj.getConnection());
        try {
            // A write failure is logged and shown, and the element does not count as processed.
            conn.getPackageList().writeToPackage(contextPackage, moveSCL,
                    append);
        } catch (IOException e1) {
            UIPlugin.logError(e1);
            UIPlugin.displayErrorMessage(Messages.MoveElements_MovingElement, ele.getName(), e1.getMessage());
            return;
        }
        atLeastOneProcessed = true;
    }

    /**
     * Reads the options saved in the preferences
     * 
     * @param prj
     *            Endevor Project being used
     */
    private void getOptionsFromPrefStore(IProject prj) {
        // Defaults are set first, starting with the CCID and comment from the project, and then
        // each stored preference overrides its default.
        options = new MoveActionOptions();
        // Set the default options values and revert back
        // to the last saved value if it exists
        IPreferenceStore store = doGetPreferenceStore();
        options.updateDefaultCcidComment((Project) prj);
        boolean bFlag = store.getBoolean("pref_ao_move_move_with_history");
        options.setMoveWithHistory(bFlag);
        bFlag = store.getBoolean("pref_ao_move_del_from_element");
        options.setDeleteFromElement(bFlag);
        bFlag = store.getBoolean("pref_ao_move_sync");
        options.setSync(bFlag);
        bFlag = store.getBoolean("pref_ao_move_ack_elem_jump");
        options.setAckElemJump(bFlag);
        bFlag = store.getBoolean("pref_ao_move_retain_signout");
        options.setRetainSignout(bFlag);
        String sText = store.getString("pref_ao_move_signout_to");
        options.setSignoutTo(sText);
        bFlag = store.getBoolean("pref_ao_move_append_to_package");
        options.setAppend(bFlag);
    }

    /**
     * Get preference store
     * 
     * @return IPreferenceStore
     */
    protected final IPreferenceStore doGetPreferenceStore() {
        return UIPlugin.getDefault().getPreferenceStore();
    }

    /**
     * Method to display the move action options dialog
     * 
     * @param multipleElements
     *            Boolean identifying if is is one element or more
     * @param contextPackage
     *            Context package for the project
     * @param e
     *            Element being manipulated
     */
    private void displayActionOptionsDialog(final boolean multipleElements,
            final String contextPackage, final Element e) {
        // Blocks until the dialog closes on the UI thread. The dialog edits the shared options,
        // and its return code lands in status.
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                MoveActionOptionsDialog aod = new MoveActionOptionsDialog(
                        Display.getDefault().getActiveShell(), options,
                        multipleElements, contextPackage);
                aod.setElement(e);
                status = aod.open();

            }
        });
    }

}
