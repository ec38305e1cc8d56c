/*
 * Sends a delete request for one element through the REST client the caller supplies, then, if the
 * parsed reply reports success, removes the element from the project's list, cleans up its local
 * temp files and refreshes the project tree. A WebApplicationException ends the job with ERROR: if
 * the error has a body, the parsed body is attached; if not, a no-server message is used. Any
 * other exception refreshes the element views and returns ERROR. canceling writes the volatile
 * status field, and run reads it once the request returns. closeClient closes the same client
 * instance.
 */
package com.ca.endevor.jobs.elements;

import com.ca.endevor.element.TempFileManager;
import com.ca.endevor.element.actionopts.DeleteActionOptions;
import com.ca.endevor.jobs.RESTServiceJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.views.providers.ProjectTreeViewContentProvider;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Run a background job to delete an element.
 * 
 */
public class DeleteElementJob extends Job implements RESTServiceJob {

  private Connection conn;
  
  /**
   * The caller supplies this client; it is not built from the element or options here. closeClient
   * closes this same instance.
   */
  private EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle client;

  private Project prj;

  private Element elem;

  private DeleteActionOptions options;

  // set to CANCEL once the job is being canceled
  private volatile int status = IStatus.INFO;

  /**
   * Set on the UI thread inside syncExec and read on the job thread afterwards. It stays
   * Window.CANCEL unless the dialog returns a button index, and only 0, the Yes button, deletes
   * the file.
   */
  private int dialogResult = Window.CANCEL;

  public DeleteElementJob(String name, Project prj, Element e, DeleteActionOptions options,
      EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle client) {
    super(name);
    this.client = client;
    // Taken from the project and used here only for its name in log lines and messages.
    this.conn = prj.getConnectionObject();
    this.elem = e;
    this.prj = prj;
    this.options = options;
    setPriority(Job.INTERACTIVE);
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  @Override
  protected IStatus run(IProgressMonitor monitor) {
    String elementName = elem.getName();
    ProcessedActionResponse response = null;

    try {
      String resultJSON = ""; //$NON-NLS-1$
      UIPlugin.logInfo("[" + conn.getConnectionName() + "] - " + //$NON-NLS-1$//$NON-NLS-2$
          Messages.DeleteElementJob_DeleteElement + " " + (elementName == null ? "" : elementName)); //$NON-NLS-1$
      try {
        // The signout override, CCID and comment from the options go as query values, and the six
        // nulls fill the remaining parameters. Cancellation is only acted on once this call
        // returns.
        resultJSON =
            client.element(elementName).deleteAsJson(
                options.getOverrideSignoutAsQuery(),
                options.getCcidAsQuery(),
                options.getCommentAsQuery(),
                null, null, null, null, null, null,
                String.class,
                monitor);
    
        // A cancel takes precedence over any reply, even a null one. The status returned is a
        // plain Status with no response attached.
        if (status == IStatus.CANCEL) {
          return new Status(status, Messages.DeleteElementJob_ElementDelete,
              Messages.DeleteElementJob_ElementDelete + Messages.Canceled);
        } else {
          if (resultJSON == null) {
            EndevorRestManager.logResult(response, conn.getConnectionName(),
                Messages.DeleteElementJob_ElementDelete + " " + elementName, null); //$NON-NLS-1$
            return new EndevorStatus(status, Messages.DeleteElementJob_ElementDelete,
                UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
          }
        }
        response = new ProcessedActionResponse(resultJSON);
      } catch (WebApplicationException e) {
        Response errorResponse = e.getResponse();
        // Any error with a body returns ERROR without checking isError(). An error with no body
        // is reported as no server.
        if (errorResponse.hasEntity()) {
          resultJSON = errorResponse.readEntity(String.class);
          response = new ProcessedActionResponse(resultJSON);
          EndevorRestManager.logResult(response,
              conn.getConnectionName(), Messages.DeleteElementJob_DeleteElement + " " //$NON-NLS-1$
                  + elementName,
              e);
          return new EndevorStatus<>(IStatus.ERROR,
              Messages.DeleteElementJob_ElementDelete,
              Messages.DeleteElementJob_ElementDelete + Messages.Ended, response);
        }
        EndevorRestManager.logResult(null, conn.getConnectionName(),
            Messages.DeleteElementJob_DeleteElement + " " + elementName, e); //$NON-NLS-1$
        return new EndevorStatus(IStatus.ERROR, Messages.DeleteElementJob_ElementDelete,
            UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
      }
    } catch (Exception e) {
      // Unlike the other failure paths, this one refreshes the element views before it logs and
      // returns ERROR.
      prj.refreshElementsInViews();
      EndevorRestManager.logResult(
          conn.getConnectionName(), Messages.DeleteElementJob_DeleteElement + " " + //$NON-NLS-1$
              (elementName == null ? "" : elementName),
          e);

      return new Status(IStatus.ERROR, Messages.DeleteElementJob_ElementDelete,
          Messages.DeleteElementJob_ElementDelete + Messages.Failed, e);
    }

    // A parsed response that is not a success skips all local cleanup but still reaches the
    // logging and return below.
    if (response != null && response.isSuccess()) {
      this.prj.removeElementFromList(this.elem, true);
      IFile fileResource = TempFileManager.getInstance().getFile(1, elem, prj);
      IFile viewFileResource = TempFileManager.getInstance().getFile(10, elem, prj);
      // With an edit copy the view copy is removed in this branch, otherwise in the else below.
      if (fileResource != null) {
        try {
          // syncExec blocks this job thread until the user answers, so dialogResult is already set
          // when it is read on the next lines.
          Display.getDefault().syncExec(new Runnable() {
            @Override
            public void run() {
              IWorkbench workbench = UIPlugin.getDefault().getWorkbench();
              IWorkbenchPage activePage = workbench.getActiveWorkbenchWindow().getActivePage();
              // The buttons are Yes at index 0 and No at index 1, and the final argument makes No
              // the default.
              MessageDialog dialog =
                  new MessageDialog(activePage.getWorkbenchWindow().getShell(),
                      Messages.DeleteElementJob_Delete_Title, null,
                      Messages.DeleteElementJob_Delete_Dialog_Message, MessageDialog.QUESTION,
                      new String[] {Messages.DeleteElementJob_Yes, Messages.DeleteElementJob_No},
                      1);
              dialogResult = dialog.open();
            }
          });
          // Choosing No or closing the dialog keeps the file. Its view copy is still deleted just
          // below.
          if (dialogResult == 0) {
            // The workspace file is deleted first, with force and no monitor, and then
            // unregistered from TempFileManager.
            fileResource.delete(true, null);
            TempFileManager.getInstance().removeFile(fileResource, true);
          }
          if (viewFileResource != null) {
            viewFileResource.delete(true, null);
            TempFileManager.getInstance().removeFile(viewFileResource, true);
          }
        } catch (CoreException ex) {
          // A failed file delete is only logged. The tree refresh and the OK return still
          // follow.
          UIPlugin.logError(ex.getMessage(), ex);
        }
      } else {
        TempFileManager.getInstance().removeFile(viewFileResource, true);
      }
      // The tree is refreshed by project name after either cleanup branch, including after a
      // logged CoreException.
      ProjectTreeViewContentProvider.refresh(this.prj.getName(), false);
    }


    EndevorRestManager.logResult(response, conn.getConnectionName(),
        Messages.DeleteElementJob_DeleteElement + " " + elementName, //$NON-NLS-1$
        null);

    // Returns OK whenever no exception or early return happened, even if the response is not a
    // success.
    return new EndevorStatus(IStatus.OK, Messages.DeleteElementJob_ElementDelete,
        Messages.DeleteElementJob_ElementDelete + Messages.Ended, response);
  }

  @Override
  protected void canceling() {
    super.canceling();
    status = IStatus.CANCEL;
    UIPlugin.logInfo("[" + conn.getConnectionName() + "] - " + //$NON-NLS-1$//$NON-NLS-2$
        Messages.DeleteElementJob_DeleteElement + Messages.HasBeenCancelled);
  }

  /**
   * Closes the REST client used by this job.
   */
  @Override
  public void closeClient() {
    this.client.closeClient();
  }
}
