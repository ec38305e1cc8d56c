/*
 * Retrieves copies of selected elements and opens them in editors. The constructor captures the
 * active workbench page and the active part's selection provider, and run and openResource later
 * use these captured objects. run passes each BaseElement to viewElement. viewElement resolves the
 * element's type to choose a file extension, runs a blocking retrieve job without signout, saves
 * the returned stream to a temporary file, links that file into the workspace project, and calls
 * openResource. Selecting each entity and opening each editor are posted asynchronously to the
 * display thread.
 */
package com.ca.endevor.element;

import com.ca.endevor.core.utils.FileUtils;
import com.ca.endevor.element.actionopts.RetrieveActionOptions;
import com.ca.endevor.jobs.EndevorPluginJobManager;
import com.ca.endevor.jobs.elements.RetrieveElementJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.EndevorModelEntity;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.ui.UIPlugin;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

public class ViewElements implements IRunnableWithProgress
{


    /**
     * Null makes run return before the task starts. Entries that are not a BaseElement still get a
     * progress tick and are selected, but nothing is retrieved for them.
     */
    private List<EndevorModelEntity> entityList;

    private IWorkbenchPage activePage;

    /**
     * When a file's default editor has this ID, openResource opens ENDEVOR_BROWSER in its place.
     */
    public static final String ENDEVOR_EDITOR = "com.ca.endevor.ui.editors.EndevorEditor"; // $NON-NLS-1$

    /**
     * Also used as the fallback editor when opening with the chosen editor fails.
     */
    public static final String ENDEVOR_BROWSER = "com.ca.endevor.ui.editors.EndevorBrowser"; // $NON-NLS-1$

    private ISelectionProvider selectionProvider = null;

    /**
     * Reads the active window, page and part right away, so it needs a workbench that has an
     * active window with an active part at construction time.
     */
    public ViewElements(List<EndevorModelEntity> elementList)
    {
        IWorkbench workbench = UIPlugin.getDefault().getWorkbench();
        activePage = workbench.getActiveWorkbenchWindow().getActivePage();
        // saves the active selection provider
        selectionProvider = activePage.getActivePart().getSite()
                .getSelectionProvider();
        this.entityList = elementList;
    }

    @Override
    public void run(IProgressMonitor monitor)
            throws InvocationTargetException, InterruptedException
    {
        // Any exception ends the loop and goes to the caller; remaining entities are not processed.
        try
        {
            if (entityList == null)
                return;

            // initialize progress monitor
            monitor.beginTask(
                    UIPlugin.getResourceString("BrowseElements.DialogTitle"), //$NON-NLS-1$
                        entityList.size());

            Iterator<EndevorModelEntity> iterator = entityList.iterator();
            while (iterator.hasNext())
            {
                EndevorModelEntity entity = iterator.next();

                // Cancel is checked before each entity, including a cancel that viewElement sets
                // when the user picks Cancel in its error dialog.
                if (monitor.isCanceled())
                    return;

                if (entity instanceof BaseElement)
                {
                    BaseElement en = (BaseElement) entity;
                    viewElement(en, monitor);
                }

                // Every entity is counted here, so the task reaches its total unless the loop is
                // cancelled.
                monitor.worked(1);

                // Each entity is selected in turn, but asyncExec only queues the change, so the
                // selection updates on the UI thread after this worker has moved on.
                final IStructuredSelection ss = new StructuredSelection(entity);

                Display.getDefault().asyncExec(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        selectionProvider.setSelection(ss);
                    }
                });
            }
            return;
        }
        catch (Exception e)
        {
            // Checked and unchecked exceptions alike are wrapped, because run may only throw
            // InvocationTargetException or InterruptedException.
            throw new InvocationTargetException(e);
        }

    }

    private void viewElement(BaseElement e, IProgressMonitor monitor)
    {
        Project p = e.getProject();
        if (p == null)
            return;

        Connection conn = RepositoryController.getInstance()
                .getConnection(p.getConnection());

        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        IWorkspaceRoot root = workspace.getRoot();
        // Names longer than 10 characters are cut to their first 9, so ABCDEFGHIJK (11) becomes
        // ABCDEFGHI, while a name of exactly 10 is kept.
        String name = e.getName();

        // trim element name for file type name only.
        if (name.length() > 10)
            name = name.substring(0, 9);

        IFile viewFileResource = null;

        String stage;

        // With no stage on the element, the project's entry stage is used. The same stage value
        // feeds both the type lookup and the search-project folder name.
        if (e.getStage() == null)
            stage = e.getProject().getEntryStage();
        else
            stage = e.getStage().getName();

        Type type = conn.loadAndGetType(e.getTypeName(),
                e.getEnvironment().getName(), stage,
                e.getSystem().getName());
        // An unknown type is logged and the element is skipped without a retrieve or an error
        // dialog.
        if (type == null)
        {
            UIPlugin.logError((new IllegalArgumentException(Messages.bind(
                    Messages.ViewElements_UnknownType,
                    conn.getConnectionName(), e.getTypeName()))));
            return;
        }
        String extension = type.getBean().getFileExt();
        // An empty or missing file extension falls back to the type's name, so a type COBOL
        // without an extension gives COBOL.
        extension = (extension != null && !extension.isEmpty())
                ? type.getBean().getFileExt()
                : type.getName();
        // Version and level are joined with no separator, so version 1 and level 3 give PROG1.v13,
        // followed by TempFileManager.getTypeName(10) and the extension.
        name += (".v" + e.getVersion() + e.getLevel() //$NON-NLS-1$
                + "." + TempFileManager.getTypeName(10) //$NON-NLS-1$
                + "." + extension); //$NON-NLS-1$

        // Looked up before the retrieve; once the content is saved, this is replaced by the link
        // created below.
        viewFileResource = TempFileManager.getInstance()
                .getFile(10, name, p);
        // set up options
        RetrieveActionOptions options = new RetrieveActionOptions();
        // Retrieves without signing the element out and without overriding another user's signout.
        options.setNoSignout(true);
        options.setOverrideSignout(false);

        // create job
        RetrieveElementJob retrieveJob = new RetrieveElementJob(conn, e,
                options);

        // execute it;
        EndevorPluginJobManager
                .getInstance().scheduleBlocking(retrieveJob);

        // handle result
        EndevorStatus resultStatus = (EndevorStatus) retrieveJob.getResult();

        // error occurred
        if (resultStatus == null
            || resultStatus.getSeverity() == IStatus.ERROR)
        {
            // Covers both a missing result and ERROR severity. Choosing Cancel in the dialog marks
            // the monitor cancelled, so run stops before the next entity.
            int status = UIPlugin.displayErrorMessageWithContinue(
                    Messages.ViewElements_Retrieve, e.getName(), null);
            if (status == IDialogConstants.CANCEL_ID)
                monitor.setCanceled(true);
            return;
        }
        else
        {
            // Nothing is opened if the monitor was cancelled or if the job itself reports CANCEL.
            if (!monitor.isCanceled()
                    && resultStatus.getSeverity() != IStatus.CANCEL)
            {
                InputStream inputStream = retrieveJob.getStream();
                // A missing stream or a nonzero return code ends this element without a message.
                if (inputStream != null
                    && retrieveJob.getReturnCode() == 0)
                {
                    File f;

                    // Try-with-resources on the existing variable closes the stream after saving
                    // and also when an IOException occurs.
                    try (inputStream)
                    {
                        f = File.createTempFile(name, "." //$NON-NLS-1$
                                + TempFileManager.getTypeName(10)
                                + "." + extension); //$NON-NLS-1$

                        FileUtils.saveFile(inputStream, f);
                        // The temporary file is removed when the JVM exits, and the workspace link
                        // created below points at it.
                        f.deleteOnExit();

                        if (p.isSearchProject())
                        {
                            // Search projects use a folder made of system, subsystem, stage and
                            // element name joined by underscores, such as SYS_SUB_STG1_PROG1, and
                            // the file is not registered with TempFileManager.
                            String dir = e.getSystem().getName() + "_" //$NON-NLS-1$
                                    + e.getSubsystem().getName() + "_" //$NON-NLS-1$
                                    + stage + "_" //$NON-NLS-1$
                                    + e.getName();

                            IProject searchProject = root.getProject(p.getName());
                            viewFileResource = FileUtils.getFileResourceLink(f,
                                    name, dir, searchProject, true);
                        }
                        else
                        {
                            // Other projects use a folder named after the element, and the link is
                            // registered with TempFileManager under category 10.
                            String dir = e.getName();
                            IProject currentProject = root.getProject(p.getName());
                            viewFileResource = FileUtils.getFileResourceLink(f,
                                    name, dir, currentProject, true);
                            TempFileManager.getInstance().addFile(
                                    10, viewFileResource,
                                    e, p);
                        }

                        // Queues the editor opening on the UI thread; this retrieve returns before
                        // the editor appears.
                        openResource(viewFileResource);
                    }
                    catch (IOException ex)
                    {
                        UIPlugin.logError(ex);
                    }
                }
                else
                    return;
            }
            else
                return;
        }
    }

    private void openResource(final IFile resource)
    {
        // When there is no captured page, nothing is opened.
        if (activePage != null)
        {
            Display display = Display.getDefault();
            IFileEditorInput ei = new FileEditorInput(resource);
            display.asyncExec(new Runnable()
            {

                @Override
                public void run()
                {
                    try
                    {
                        IEditorDescriptor editorDesc = null;
                        editorDesc = IDE
                                .getEditorDescriptor(resource, true, false);

                        EndevorFileEditorInput editorInput = new EndevorFileEditorInput(
                                resource);
                        // Files whose default editor is the Endevor editor are opened in the
                        // browser instead; all others open in their default editor.
                        if (editorDesc.getId().equals(ENDEVOR_EDITOR))
                            activePage.openEditor(editorInput,
                                    ENDEVOR_BROWSER);
                        else
                            activePage.openEditor(editorInput,
                                    editorDesc.getId());
                    }
                    catch (PartInitException e)
                    {
                        // Retries with a plain FileEditorInput in ENDEVOR_BROWSER. If that also
                        // fails, the first PartInitException is logged.
                        try
                        {
                            activePage.openEditor(ei, ENDEVOR_BROWSER);
                        }
                        catch (PartInitException inner)
                        {
                            UIPlugin.logError(e);
                        }
                    }
                }
            });
        }

    }

}
