/*
 * Signs an element in with one REST PUT, run as an Eclipse job, whose body is the JSON built by
 * the options. The constructor binds the element-level client to the element's location. run
 * parses the server's JSON answer or error body into a response that rides on the returned status.
 * canceling marks the status field that run reads once the request has returned.
 */
package com.ca.endevor.jobs.elements;

import com.ca.endevor.element.actionopts.SignIOActionOptions;
import com.ca.endevor.jobs.RESTServiceJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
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

/**
 * Job to sign in an Element: its signout is cleared, or set to the user the options name.
 */
public class SigninElementJob extends Job implements RESTServiceJob {
    private Connection conn;
    private EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle client;
    private BaseElement elem;
    private SignIOActionOptions options;
    /**
     * The field starts as INFO and changes only to CANCEL; it serves both as the severity of the
     * no-answer status and as the cancel test.
     */
    private volatile int status = Status.INFO;

    /**
     * @param conn the connection to use
     * @param e the element to sign in, at its own location
     * @param options override signout and the user to sign it out to
     */
    public SigninElementJob(Connection conn, BaseElement e, SignIOActionOptions options) {
        super(Messages.SigninElementJob_SigninElement + " " + e.getName()); //$NON-NLS-1$
        this.conn = conn;
        this.elem = e;
        // The element must have a stage; getStage is dereferenced without a null check.
        this.client = EndevorRestManager.getInstance()
                .eleAPIResource(conn,
                        e.getEnvironment().getName(),
                        e.getStage().getSequenceNumberAsString(),
                        e.getSystem().getName(),
                        e.getSubsystem().getName(),
                        e.getTypeName());
        this.options = options;
        this.setPriority(Job.SHORT);
    }

    /*
     * Sign in the element
     */
    @Override
    protected IStatus run(IProgressMonitor monitor) {
        // response stays null until a JSON answer or an error body is parsed, so the no-answer
        // path logs it as null.
        ProcessedActionResponse response = null;
        String elementName = elem.getName();
        try {
            String resultJSON = ""; //$NON-NLS-1$
            UIPlugin.logInfo("[" + conn.getConnectionName() + "] - " +  //$NON-NLS-1$ //$NON-NLS-2$
                    Messages.SigninElementJob_SigninElement + " " + elementName); //$NON-NLS-1$
            try {
                // The request body is whatever options.getJSON() builds, so the override and the
                // target user are decided entirely by the options.
                resultJSON = client.element(elementName).putJson(options.getJSON(), String.class, monitor);
                if (resultJSON == null) {
                    EndevorRestManager.logResult(response, conn.getConnectionName(), Messages.SigninElementJob_ElementSignin + " " + elementName, null);//$NON-NLS-1$
                    // This no-answer status takes the field's severity: INFO, or CANCEL when a
                    // cancel arrived during the request.
                    return new EndevorStatus(status, Messages.SigninElementJob_ElementSignin,
                            UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
                }
                response = new ProcessedActionResponse(resultJSON);
                // The cancel is checked once the request has returned.
                if (status == Status.CANCEL) {
                    // A cancel returns a plain Status with CANCEL severity, and the parsed
                    // response is not carried with it.
                    return new Status(status, Messages.SigninElementJob_ElementSignin, Messages.SigninElementJob_ElementSignin + Messages.Canceled);
                }
            } catch (WebApplicationException e) {//Operation completed with error
                Response errorResponse = e.getResponse();
                // An error body is parsed and returned with ERROR severity so its messages reach
                // the user.
                if (errorResponse.hasEntity()) {
                    resultJSON = errorResponse.readEntity(String.class);
                    response = new ProcessedActionResponse(resultJSON);
                    EndevorRestManager.logResult(response, conn.getConnectionName(), Messages.SigninElementJob_SigninElement + " " + elementName, e);//$NON-NLS-1$
                    return new EndevorStatus(Status.ERROR, Messages.SigninElementJob_ElementSignin,
                            Messages.SigninElementJob_ElementSignin + Messages.Ended, response);
                }
                // Without a body, the result is reported as no server, with the exception logged.
                EndevorRestManager.logResult(null, conn.getConnectionName(), Messages.SigninElementJob_SigninElement + " " + elementName, e);//$NON-NLS-1$
                return new EndevorStatus(Status.ERROR, Messages.SigninElementJob_ElementSignin,
                        UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
            }
        } catch (Exception e) {
            //catch other exceptions
            EndevorRestManager.logResult(conn.getConnectionName(), Messages.SigninElementJob_SigninElement + " " + elementName, e); //$NON-NLS-1$
            // Other exceptions return a plain Status carrying the exception rather than an
            // EndevorStatus.
            return new Status(Status.ERROR, Messages.SigninElementJob_ElementSignin,
                    Messages.SigninElementJob_ElementSignin + Messages.Failed, e);
        }

        EndevorRestManager.logResult(response, conn.getConnectionName(), Messages.SigninElementJob_SigninElement + " " //$NON-NLS-1$
                + elementName, null);
        // Success is OK whatever the parsed response holds; unlike a retrieve, its error flag is
        // not consulted here.
        return new EndevorStatus(Status.OK, Messages.SigninElementJob_ElementSignin,
                Messages.SigninElementJob_ElementSignin + Messages.Ended, response);
    }

    @Override
    protected void canceling() {
        super.canceling();
        // The field is volatile because canceling runs on the canceling thread, while run reads
        // the field on the job's thread.
        status = Status.CANCEL;
        UIPlugin.logInfo("[" + conn.getConnectionName() + "] - " +  //$NON-NLS-1$ //$NON-NLS-2$
                Messages.SigninElementJob_SigninElement + Messages.HasBeenCancelled);
    }

    @Override
    public void closeClient() {
        // run never closes the client itself; the caller releases it through this RESTServiceJob
        // hook.
        this.client.closeClient();
    }
}
