/*
 * Brings the project's locally tracked element files, as listed by TempFileManager, into line with
 * the repository. For each file that has a listing mapper entry, an unsourced file is matched to a
 * project element by base name and extension and then linked to it. A sourced file whose status
 * includes StatusFlag.UNKNOWN is retrieved again through RetrieveAndOpenElements. After the loop,
 * even one ended by cancel, the file map is serialized so the new links persist.
 */
package com.ca.endevor.element;

import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.model.entities.Element;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IWorkbenchPart;

public class UpdateElementsStatuses implements IRunnableWithProgress
{
    /**
     * The project whose files are scanned and whose element list is searched for matches.
     */
    private Project endevorProject;

    public UpdateElementsStatuses(Project project)
    {
        this.endevorProject = project;
    }

    /**
     * The workbench part is not used; this delegates to the single-argument constructor.
     */
    public UpdateElementsStatuses(IWorkbenchPart wbp, Project project)
    {
        this(project);
    }

    @Override
    public void run(IProgressMonitor monitor)
            throws InvocationTargetException, InterruptedException
    {
        // get files in project
        List<IFile> filesInProject = TempFileManager.getInstance()
                .getFilesForProject(1,
                        endevorProject.getName());

        Iterator<IFile> iterator = filesInProject.iterator();
        // The total is the number of files, but worked(1) is counted only for retrieved files, so
        // the bar can end short of full.
        monitor.beginTask(
                Messages.UpdateElementsStatuses_UpdatingElementsStatuses,
                filesInProject.size());
        while (iterator.hasNext() && !monitor.isCanceled())
        {
            IFile file = iterator.next();
            monitor.setTaskName(Messages.bind(
                    Messages.UpdateElementsStatuses_UpdatingStatus,
                    file.getName()));
            ListingMapperEntry listingMapperEntry = TempFileManager
                    .getInstance().getListingMapperEntry(file);

            // Files that have no mapper entry are ignored.
            if (listingMapperEntry == null)
                continue;

            BaseElement ele = listingMapperEntry.getElement();

            // For example, a file named PROG1.cbl is looked up as base name PROG1 with extension
            // cbl. If no element matches, the file stays unsourced. Unsourced files are never
            // retrieved in this pass.
            if (listingMapperEntry.isUnsourced())
            {
                // find element in project list
                Element foundEle = endevorProject
                        .findElementInProject(
                                FilenameUtils.getBaseName(file.getName()),
                                file.getFileExtension());
                if (foundEle != null)
                {
                    TempFileManager.linkWithResource(file.getName(), foundEle, endevorProject);
                    ele = foundEle;
                }
            }
            else
            {
                // Only sourced files flagged UNKNOWN are retrieved; files in any other state are
                // left alone.
                if (!listingMapperEntry.getFileStatus()
                        .contains(StatusFlag.UNKNOWN))
                    continue;

                // Falls back to the element that TempFileManager records for the file when the
                // mapper entry has none.
                if (ele == null)
                    ele = TempFileManager.getInstance().getElement(
                            1, file);
                RetrieveAndOpenElements retrieveEndevorAction = new RetrieveAndOpenElements(
                        8);
                retrieveEndevorAction.retrieveElement(ele, file, monitor,
                        false);

                monitor.worked(1);
            }
        }
        // save modifications of temp file manager to file
        TempFileManager.getInstance().serializeProjectFileMap(
                1, endevorProject);
    }

}
