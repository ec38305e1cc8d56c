/*
 * Sends a generate request for one element as a PUT that carries the options' JSON, and returns a
 * status that holds the parsed reply. The constructor picks which location the REST client
 * targets: the element's own location, or the project's entry location. A WebApplicationException
 * with a body returns ERROR with the parsed body, and one without a body returns ERROR with a
 * no-server message. Any other exception returns a plain ERROR Status. canceling sets the volatile
 * status field, which run reads only after the request returns.
 */
package com.ca.endevor.jobs.elements;

import com.ca.endevor.element.actionopts.GenerateActionOptions;
import com.ca.endevor.jobs.RESTServiceJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.ui.UIPlugin;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class GenerateElementJob extends Job implements RESTServiceJob {

  private Connection conn;
  
  private EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle client;

  private BaseElement elem;

  private GenerateActionOptions options;

  // set to CANCEL once the job is being canceled
  private volatile int status = IStatus.INFO;

  public GenerateElementJob(Connection conn, BaseElement e, GenerateActionOptions options) {
    super(Messages.GenerateElementJob_generateElement + " " + e.getName()); //$NON-NLS-1$
    this.conn = conn;
    this.elem = e;
    // In place means the element's own environment, stage number, system, subsystem and type.
    // Otherwise the project's environment, entry stage, system, subsystem and type are used.
    if (options.isGenerateInPlace()) {
      this.client = EndevorRestManager.getInstance().eleAPIResource(conn, 
        e.getEnvironment().getName(), e.getStage().getSequenceNumberAsString(), 
        e.getSystem().getName(), e.getSubsystem().getName(), e.getTypeName());
    } else {
      Project prj = e.getProject();
      this.client = EndevorRestManager.getInstance().eleAPIResource(conn, 
        prj.getEnvironment().getName(), prj.getEntryStage(), 
        prj.getSystem().getName(), prj.getSubsystem().getName(), prj.getType());
    }
    this.options = options;
    setPriority(Job.SHORT);
  }

  @SuppressWarnings({"rawtypes", "unchecked"})
  @Override
  protected IStatus run(IProgressMonitor monitor) {
    String elementName = elem.getName();
    ProcessedActionResponse response = null;

    try {
      String resultJSON = ""; //$NON-NLS-1$
      UIPlugin.logInfo("[" + conn.getConnectionName() + "] - " + //$NON-NLS-1$//$NON-NLS-2$
          Messages.GenerateElementJob_generateElement + " " //$NON-NLS-1$
          + (elementName == null ? "" : elementName)); //$NON-NLS-1$
  
      try {
        // The options are serialized to JSON and sent as the body. The monitor is passed to the
        // call, but the cancel flag is checked only after it returns.
        resultJSON = client.element(elementName).putJson(options.getJSON(), String.class, monitor);
        
        // This check comes before the cancel check. So a null reply returns the no-server message
        // under whatever status holds at that moment, INFO or CANCEL.
        if (resultJSON == null) {
          EndevorRestManager.logResult(response, conn.getConnectionName(),
              Messages.GenerateElementJob_elementGenerate + " " + elementName, null); //$NON-NLS-1$
          return new EndevorStatus(status, Messages.GenerateElementJob_elementGenerate,
              UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
        }
        response = new ProcessedActionResponse(resultJSON);
        // The reply has already been parsed here, but on cancel it is dropped and a plain Status
        // with no response is returned.
        if (status == IStatus.CANCEL) {
          return new Status(status, Messages.GenerateElementJob_elementGenerate,
              Messages.GenerateElementJob_elementGenerate + Messages.Canceled);
        }
      } catch (WebApplicationException e) {
        Response errorResponse = e.getResponse();
        // Any error with a body returns ERROR. With no body, the server is reported as not reachable.
        if (errorResponse.hasEntity()) {
          resultJSON = errorResponse.readEntity(String.class);
          response = new ProcessedActionResponse(resultJSON);
          EndevorRestManager.logResult(response,
              conn.getConnectionName(), Messages.GenerateElementJob_generateElement + " " //$NON-NLS-1$
                  + elementName,
              e);
          return new EndevorStatus<>(IStatus.ERROR, Messages.GenerateElementJob_elementGenerate,
             Messages.GenerateElementJob_elementGenerate + Messages.Ended, response);
        }
        EndevorRestManager.logResult(null, conn.getConnectionName(),
            Messages.GenerateElementJob_generateElement + " " + elementName, e); //$NON-NLS-1$
        return new EndevorStatus(IStatus.ERROR, Messages.GenerateElementJob_elementGenerate,
            UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
      }
    } catch (Exception e) {
      // Covers any other exception, including one from reading the error body, and reports it as
      // an error.
      EndevorRestManager.logResult(
          conn.getConnectionName(),
          Messages.GenerateElementJob_generateElement + " " //$NON-NLS-1$
              + (elementName == null ? " " : elementName),
          e); 
      // No response is attached, only the exception, because no reply was parsed.
      return new Status(IStatus.ERROR, Messages.GenerateElementJob_elementGenerate,
          Messages.GenerateElementJob_elementGenerate + Messages.Failed, e);
    }
    // Only reached with a non-null parsed response, because every null or error path has returned
    // already. The job reports OK whatever that response contains.
    EndevorRestManager.logResult(response, conn.getConnectionName(), 
        Messages.GenerateElementJob_generateElement + " " + elementName, null); //$NON-NLS-1$
    return new EndevorStatus(IStatus.OK, Messages.GenerateElementJob_elementGenerate,
        Messages.GenerateElementJob_elementGenerate + Messages.Ended, response);
  }

  @Override
  protected void canceling() {
    super.canceling();
    // run checks it only after the request returns.
    status = IStatus.CANCEL;
    UIPlugin.logInfo("[" + conn.getConnectionName() + "] - " + //$NON-NLS-1$//$NON-NLS-2$
        Messages.GenerateElementJob_generateElement + Messages.HasBeenCancelled);
  }

  /**
   * Closes the REST client used by this job.
   */
  @Override
  public void closeClient() {
    // Closes the client built in the constructor, whichever location it targets.
    this.client.closeClient();
  }
}
