/*
 * Replaces local workspace copies of elements with the copy held in the repository, after a single
 * Yes/No confirmation. For each Element in the list, revertElement checks that a listing mapper
 * entry exists and that the type can be loaded. It then asks whether to override signout and
 * retrieves the element into a temporary .cmp file next to the workspace file. The workspace file
 * is replaced only when the retrieved content's hash differs from the hash stored in the mapper
 * entry. The fields status, oveSignToAll and atLeastOneProcessed carry results from one element to
 * the next. After the loop, run refreshes the project tree and serializes the file map.
 */
package com.ca.endevor.element;

import com.ca.endevor.core.utils.FileUtils;
import com.ca.endevor.element.actionopts.ActionOption;
import com.ca.endevor.element.actionopts.RetrieveActionOptions;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.elements.RetrieveElementJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.IProject;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.views.providers.ProjectTreeViewContentProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Revert elements 
 *
 */
public class RevertElements implements IRunnableWithProgress {

    /**
     * Used only to warn when the project directory cannot be created.
     */
    private static final Logger LOGGER = Logger
            .getLogger(RevertElements.class);

    private List<EndevorModelEntity> elementList;
    private IWorkbenchPage activePage;
    /**
     * Written on the UI thread inside syncExec and read after it. syncExec blocks until the dialog
     * closes, so the value is settled by then.
     */
    private boolean doRevert;
    /**
     * Set once a retrieve finishes without error or cancel. It gates the final refresh and
     * file-map serialization.
     */
    private boolean atLeastOneProcessed = false;
    /**
     * Holds the result of determineOverride, where 1 skips the element, or of the retrieve error
     * dialog.
     */
    private int status = 0;
    /**
     * Carries an override-signout-for-all choice from one element to the next. It starts at NONE.
     */
    private ActionOption.OveSignType oveSignToAll;

    public RevertElements(List<EndevorModelEntity> list) {
        elementList = list;
        IWorkbench workbench = UIPlugin.getDefault().getWorkbench();
        activePage = workbench.getActiveWorkbenchWindow()
                .getActivePage();
        doRevert = false;
        oveSignToAll = ActionOption.OveSignType.NONE;
    }

    public final void run(IProgressMonitor monitor)
            throws InvocationTargetException, InterruptedException {

        Display display = Display.getDefault();
        display.syncExec(new Runnable() {
            @Override
            public void run() {
                String title = UIPlugin
                        .bind("RevertElementsMessageDialog.Title");
                String message = UIPlugin
                        .bind("RevertElementsMessageDialog.Message");
                // The last argument makes No, at index 1, the default button, so the revert goes
                // ahead only when open returns 0 for Yes.
                MessageDialog dialog = new MessageDialog(activePage
                        .getWorkbenchWindow().getShell(), title, null, message,
                        MessageDialog.WARNING, new String[] { "Yes", "No" }, //$NON-NLS-1$ //$NON-NLS-2$
                        1);
                if (dialog.open() == 0) {
                    doRevert = true;
                }
            }
        });

        // Declining returns before beginTask, so nothing is retrieved and nothing is refreshed.
        if (!doRevert) {
            return;
        }
        // project of the last processed element
        IProject prj = null;

        Iterator<?> iterator = elementList.iterator();

        monitor.beginTask(Messages.RevertElements_RevertingElements,
                elementList.size());
        // Entries that are not Elements are skipped without monitor.worked(1), so the progress
        // total may not be reached.
        while (iterator.hasNext() && !monitor.isCanceled()) {

            Object o = iterator.next();

            if (o instanceof Element) {
                Element ele = (Element) o;
                prj = ele.getProject();

                revertElement(ele, monitor);
                monitor.worked(1);
            }
        }

        // Only the project of the last Element seen is refreshed and has its file map serialized.
        if (prj != null && atLeastOneProcessed) {
            ProjectTreeViewContentProvider.refresh((Project) prj, false);
            TempFileManager.getInstance().serializeProjectFileMap(
                    1, (Project) prj);
        }
    }

    /**
     * Returns without counting the element when it has no project, no mapper entry, or a type that
     * cannot be loaded.
     */
    private void revertElement(final Element e, IProgressMonitor monitor) {
        Project p = e.getProject();
        if (p == null) {
            return;
        }
        final boolean multipleElements = elementList != null && elementList.size() > 1;
        TempFileManager tfm = TempFileManager.getInstance();
        ListingMapperEntry entry = tfm.getListingMapperEntry(
                1, e, p);

        if (entry == null) {
            return;
        }

        Connection conn = RepositoryController.getInstance().getConnection(
                p.getConnection());

        final RetrieveActionOptions options = new RetrieveActionOptions();
        options.setNoSignout(false);
        options.updateDefaultCcidComment(p);

        // we need to know what type of element this is

        Type type = conn.loadAndGetType(e.getTypeName(), e.getEnvironment()
                .getName(), e.getStage().getName(), e.getSystem().getName());
        if (type == null) {
            UIPlugin.logError(new IllegalArgumentException(Messages.bind(
                    Messages.RevertElements_UnknownType,
                    conn.getConnectionName(), e.getTypeName())));
            return;
        }

        // Seeds the options with any apply-to-all choice made for an earlier element, so
        // determineOverride can reuse it.
        options.setOverrideSignoutForAll(oveSignToAll);
        Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
                status = UIPlugin.getDefault().determineOverride(e,
                        multipleElements, options, true);
                if (status == 0) {
                    oveSignToAll = options.getOverrideSignoutForAll();
                }
            }
        });
        if (status == 1) {
            return;
        }

        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IWorkspaceRoot root = workspace.getRoot();
        org.eclipse.core.resources.IProject currentProject = root.getProject(
                p.getName());
        // The target folder is the workspace root location followed by the project's full path.
        // For example, root /ws and project P give /ws/P.
        File path = new File(root.getLocation().toPortableString()
                + currentProject.getFullPath());

        String extension = type.getBean().getFileExt();
        // Falls back to the type name when the file extension is null or empty. For example,
        // element PROG of type COBOL with extension cbl gives PROG.cbl, and with an empty
        // extension gives PROG.COBOL.
        extension = extension != null && !extension.isEmpty() ? type.getBean()
                .getFileExt() : type.getName();

        String name = e.getName() + "." + extension; //$NON-NLS-1$
        File file = new File(path.getAbsolutePath() + File.separator + name);

        options.setLocalPath(file.getAbsolutePath());

        RetrieveElementJob retrieveJob = new RetrieveElementJob(
                p.getConnectionObject(), e, options);
        // scheduleBlocking is used so that getResult and getStream can be read on the next lines.
        EndevorPluginJobManager.getInstance().scheduleBlocking(retrieveJob);

        EndevorStatus tempStatus = (EndevorStatus) retrieveJob.getResult();

        // Cancel in the error prompt cancels the monitor, which stops the rest of the list.
        if (tempStatus == null || tempStatus.getSeverity() == IStatus.ERROR) {
            status = UIPlugin.displayErrorMessageWithContinue(Messages.RevertElements_Retrieve,
                    e.getName(), null);
            if (status == IDialogConstants.CANCEL_ID) {
                monitor.setCanceled(true);
            }
            return;
        }

        // A CANCEL severity or a cancelled monitor skips the element without counting it as processed.
        if (monitor.isCanceled() || tempStatus.getSeverity() == IStatus.CANCEL) {
            return;
        }

        // The element counts as processed here, even if the stream below turns out to be null.
        atLeastOneProcessed = true;

        InputStream inputStream = retrieveJob.getStream();

        if (inputStream == null) {
            return;
        }

        // mkdir creates only the last path level. A failure is only logged, and the later writes
        // then fail with an IOException that is logged.
        if (!path.exists() || !path.isDirectory()) {
            if (!path.mkdir()) {
                LOGGER.warn("RevertElements failed to create directory: " //$NON-NLS-1$
                        + path.getAbsolutePath());
            }
        }

        Integer revertHashCode = null;
        Integer localHashCode = null;

        // The retrieved content goes to a sibling file, for example PROG.cbl.cmp, so the hashes
        // can be compared before the workspace file is touched.
        File comparedFile = new File(path.getAbsolutePath() + File.separator
                + name + ".cmp"); //$NON-NLS-1$
        // The resource form of try closes the stream on every path, including when the local file
        // does not exist and the stream is never read.
        try (inputStream) {
            if (file.exists()) {

                FileUtils.saveFile(inputStream, comparedFile);
                revertHashCode = FileUtils.getFileHashCode(comparedFile);

                localHashCode = entry.getHashCode();

                // Objects.equals also treats two null hashes as equal. When the hashes differ, the
                // .cmp file replaces the local file and the entry is reset with the new hash;
                // otherwise the .cmp file is deleted.
                if (!Objects.equals(revertHashCode, localHashCode)) {

                    FileUtils.replaceFile(file, comparedFile);
                    entry.resetDetails(e, revertHashCode);
                } else {
                    FileUtils.deleteFile(comparedFile);
                }

            }

            // Inside the try, so views are not refreshed when saving or replacing the file throws.
            p.refreshElementsInViews();
        } catch (IOException ex) {
            UIPlugin.logError(ex);
        } finally {
            if (comparedFile != null && comparedFile.exists()) {
                // deleteOnExit only marks the leftover .cmp file; it stays on disk until the JVM
                // exits.
                comparedFile.deleteOnExit();
            }
        }

    }
}
