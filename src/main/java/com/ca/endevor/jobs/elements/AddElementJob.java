package com.ca.endevor.jobs.elements;

import com.ca.endevor.element.actionopts.AddActionOptions;
import com.ca.endevor.jobs.RESTServiceJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.ui.UIPlugin;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;

/**
 * Run a background job to add an element.
 * 
 */
public class AddElementJob extends Job implements RESTServiceJob {

  private FormDataMultiPart formDataMultiPart;

  private String elemName = ""; //$NON-NLS-1$

  private AddActionOptions addOptions;

  private Connection conn;
  
  private EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle client;

  /**
   * Requires non-null addOptions and conn. The client is bound to the options' environment, stage,
   * system, subsystem and type, and each request adds the element name.
   */
  public AddElementJob(String name, FormDataMultiPart parFormDataMultiPart,
      AddActionOptions addOptions, Connection conn) {
    super(name);
    this.formDataMultiPart = parFormDataMultiPart;
    this.elemName = addOptions.getElementName();
    this.client = EndevorRestManager.getInstance().eleAPIResource(conn, 
      addOptions.getEnvironment(), addOptions.getStage(), addOptions.getSystem(), 
      addOptions.getSubsystem(), addOptions.getTypeName());
    this.conn = conn;
    this.addOptions = addOptions;
    setPriority(Job.INTERACTIVE);
  }

  private static final String ELM_ADD = Messages.AddElementJob_elementADD;

  /**
   * Returned by getVvllForElement until a response carries a scrape report. The finally block in
   * run then replaces it.
   */
  private String vvll = "0100"; //$NON-NLS-1$

  // set to CANCEL once the job is being canceled
  private volatile int status = IStatus.INFO;

  @Override
  protected EndevorStatus run(IProgressMonitor monitor) {

    ProcessedActionResponse response = null;
    String resultJSON = ""; //$NON-NLS-1$
    try {
      UIPlugin.logInfo("[" + conn.getConnectionName() + "] - " + //$NON-NLS-1$//$NON-NLS-2$
          Messages.AddElementJob_addElement + " " + elemName); //$NON-NLS-1$

        try {
          if (addOptions.isDoUpdate()) {
            resultJSON = client.element(elemName).putMultipartFormDataAsJson(formDataMultiPart,
                String.class, monitor);
          } else {
            resultJSON = client.element(elemName).postMultipartFormDataAsJson(formDataMultiPart,
                String.class, monitor);
          }

          // Cancel is checked only after the request returns, so the add may already be done on
          // the server when the canceled status comes back.
          if (status == IStatus.CANCEL) {

            return new EndevorStatus<>(status, ELM_ADD, ELM_ADD + Messages.Canceled);

          } else {

            // No response body means the server is reported as unreachable. Status is INFO here
            // because CANCEL was ruled out above.
            if (resultJSON == null) {

              EndevorRestManager.logResult(response, conn.getConnectionName(),
                  Messages.AddElementJob_addElement + " " + elemName, null); //$NON-NLS-1$

              return new EndevorStatus<>(status, Messages.AddElementJob_addElement,
                  UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$

            }
          }
          response = new ProcessedActionResponse(resultJSON);

        } catch (WebApplicationException e) {

          Response errorResponse = e.getResponse();

          // An error with a body that isError() flags returns here; one with no body, or with a
          // body not flagged, is a failed add too and returns below.
          if (errorResponse.hasEntity()) {

            resultJSON = errorResponse.readEntity(String.class);

            response = new ProcessedActionResponse(resultJSON);

            if (response.isError()) {
              EndevorRestManager.logResult(response, conn.getConnectionName(),
                  Messages.AddElementJob_addElement + " " + elemName, e); //$NON-NLS-1$

              return new EndevorStatus<ProcessedActionResponse>(IStatus.ERROR, ELM_ADD,
                  ELM_ADD + Messages.Ended, response);

            }
          }
          EndevorRestManager.logResult(response, conn.getConnectionName(),
              Messages.AddElementJob_addElement + " " + elemName, e); //$NON-NLS-1$
          return response == null
              ? new EndevorStatus<>(IStatus.ERROR, ELM_ADD, UIPlugin.bind("PackageViewController.NoServer")) //$NON-NLS-1$
              : new EndevorStatus<ProcessedActionResponse>(IStatus.ERROR, ELM_ADD, ELM_ADD + Messages.Ended, response);
        } finally {
          // This runs on every exit from the inner try, including the error return, so failed adds
          // also set the level and log sync warnings. The null and cancel returns leave response
          // null and skip it.
          if (response != null) {
            if (response.scrapeReport() != null) {
  
              setVvllForElement(response.scrapeReport().getVvll());
  
              // Warn when sync was requested but the report shows it did not happen, or when sync
              // ran without the feature enabled.
              if (!response.scrapeReport().isSynchronize() && this.addOptions.isSynchronize()) {
                UIPlugin.logWarning("[" + conn.getConnectionName() + "] - " + //$NON-NLS-1$//$NON-NLS-2$
                    Messages.bind(Messages.AddElementJob_SyncInPlaceNotInstalled, elemName));
              } else if (response.scrapeReport().isSynchronize()
                  && !response.scrapeReport().isSyncFeatureEnabled()) {
                UIPlugin.logWarning("[" + conn.getConnectionName() + "] - " + //$NON-NLS-1$//$NON-NLS-2$
                    Messages.bind(Messages.AddElementJob_SyncInPlaceNotEnabled, elemName));
              }
            }
          }
        }

      } catch (Exception e) {
        // Any exception not handled above, such as one from reading the error body, ends the job
        // with an error.
        EndevorRestManager.logResult(conn.getConnectionName(),
            Messages.AddElementJob_addElement + " " + elemName, e); //$NON-NLS-1$
        return new EndevorStatus<>(IStatus.ERROR, ELM_ADD, ELM_ADD + Messages.Failed, e);
      }

      EndevorRestManager.logResult(response, conn.getConnectionName(),
          Messages.AddElementJob_addElement + " " + elemName, null); //$NON-NLS-1$

      return new EndevorStatus<ProcessedActionResponse>(IStatus.OK, ELM_ADD,
          ELM_ADD + Messages.Ended, response);

    }

  @Override
  protected void canceling() {
    super.canceling();
    // run reads it only after the request returns.
    status = IStatus.CANCEL;
    UIPlugin.logInfo("[" + conn.getConnectionName() + "] - " + //$NON-NLS-1$//$NON-NLS-2$
        Messages.AddElementJob_addElement + Messages.HasBeenCancelled);
  }

  /**
   * @param vvll
   *          the version and level reported for the element
   */
  private void setVvllForElement(String vvll) {
    this.vvll = vvll;
  }

  /**
   * 
   * @return the version and level of the added element
   */
  public String getVvllForElement() {
    return this.vvll;
  }

  /**
   * Closes the REST client used by this job.
   */
  @Override
  public void closeClient() {
    this.client.closeClient();
  }
}
