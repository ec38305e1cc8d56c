/*
 * Retrieves an element through one REST request in an Eclipse job and chooses between two calls by
 * the options. With no data set and no USS path, the element's text comes back as an octet stream
 * kept for getStream. Otherwise the server writes the element to the named target and answers with
 * JSON, which is parsed into a response. The constructor builds the element-level client. run
 * records the server's return code and maps each outcome to an EndevorStatus, and canceling sets
 * the status field that run checks once the request has returned.
 */
package com.ca.endevor.jobs.elements;

import com.ca.endevor.element.actionopts.RetrieveActionOptions;
import com.ca.endevor.jobs.RESTServiceJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.entities.BaseElement;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.ui.UIPlugin;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job to retrieve an element: its text (getStream), signed out to the user or not as the options
 * say, or into a data set member or USS file when the options name one. Every result is an
 * EndevorStatus.
 */
public class RetrieveElementJob extends Job implements RESTServiceJob {
    private Connection conn;
    private EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle client;
    private BaseElement elem;
    private RetrieveActionOptions options;
    /**
     * The field is only ever compared with CANCEL; failure statuses use ERROR directly, never this
     * field.
     */
    private volatile int status = Status.INFO;
    private InputStream stream;
    /**
     * The code is -1 until an answer is read, 0 after a text download, and the server's code after
     * a JSON answer or an error body.
     */
    private int returnCode = -1;

    /**
     * @param conn the connection to retrieve from
     * @param e the element, at its own location (any stage when it has none)
     * @param options noSignout, override signout, search, CCID and comment; a data set or USS path
     *            to retrieve into
     */
    public RetrieveElementJob(Connection conn, BaseElement e, RetrieveActionOptions options) {
        super(Messages.RetrieveElementJob_RetrieveElement + " " + e.getName()); //$NON-NLS-1$
        this.conn = conn;
        this.elem = e;
        // An element without a stage is sent with "*" in place of its stage number.
        this.client = EndevorRestManager.getInstance()
                .eleAPIResource(conn,
                        e.getEnvironment().getName(),
                        e.getStage() == null ? "*" : e.getStage().getSequenceNumberAsString(), //$NON-NLS-1$
                        e.getSystem().getName(),
                        e.getSubsystem().getName(),
                        e.getTypeName());
        this.options = options;
        this.setPriority(Job.SHORT);
    }

    /*
     * Retrieve the element
     */
    @Override
    protected IStatus run(IProgressMonitor monitor) {
        ProcessedActionResponse response = null;
        String elementName = elem.getName();
        String search = options.isSearch() ? "SEA" : "NOS"; //$NON-NLS-1$ //$NON-NLS-2$
        try {
            UIPlugin.logInfo("[" + conn.getConnectionName() + "] - " +  //$NON-NLS-1$ //$NON-NLS-2$
                    Messages.RetrieveElementJob_RetrieveElement + " " + elementName); //$NON-NLS-1$
            try {
                // Either target switches to the JSON call; when both are set, the data set takes
                // precedence through toDsn.
                if (options.getDsn() != null || options.getUssPath() != null) {
                    // into a data set member or a USS file of the element's name: a JSON answer
                    boolean toDsn = options.getDsn() != null;
                    // The element name fills exactly one target name. With a data set "A.B", it is
                    // the member name and the USS file name is null; with only a USS path, it is
                    // the file name and the member name is null. With both set, the USS path is
                    // still sent, but without a file name.
                    String resultJSON = client.element(elementName).getAsJsonToFile(search,
                            options.getNoSignoutAsQuery(), options.getOverrideSignoutAsQuery(),
                            options.getCcidAsQuery(), options.getCommentAsQuery(),
                            options.getDsn(), toDsn ? elementName : null,
                            options.getUssPath(), toDsn ? null : elementName,
                            options.getReplaceMemberAsQuery(), String.class, monitor);
                    // A null answer means no server reply; response is still null at this point,
                    // so the log entry carries no server messages.
                    if (resultJSON == null) {
                        EndevorRestManager.logResult(response, conn.getConnectionName(), Messages.RetrieveElementJob_ElementRetrieve + " " + elementName, null);//$NON-NLS-1$
                        return new EndevorStatus(Status.ERROR, Messages.RetrieveElementJob_ElementRetrieve,
                                UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
                    }
                    // The return code comes from the JSON answer; stream stays null on this path,
                    // so getStream gives nothing for a retrieve into a file.
                    response = new ProcessedActionResponse(resultJSON);
                    returnCode = response.getIntReturnCode();
                } else {
                    stream = client.element(elementName).getAsOctetStream(search,
                            options.getNoSignoutAsQuery(), options.getOverrideSignoutAsQuery(),
                            options.getCcidAsQuery(), options.getCommentAsQuery(), monitor);
                    // an element with no text comes back without a body
                    if (stream == null) {
                        // An element without text still yields a readable, empty stream, so a
                        // successful download never leaves getStream null.
                        stream = new ByteArrayInputStream(new byte[0]);
                    }
                    // A received text has no JSON answer, so its return code is taken as 0.
                    returnCode = 0;
                }
                // The cancel is checked once the request has returned.
                if (status == Status.CANCEL) {
                    // The cancel check covers both paths, and whatever was already received (the
                    // stream or the return code) is kept.
                    return new EndevorStatus(status, Messages.RetrieveElementJob_ElementRetrieve,
                            Messages.RetrieveElementJob_ElementRetrieve + Messages.Canceled);
                }
            } catch (WebApplicationException e) {//Operation completed with error
                Response errorResponse = e.getResponse();
                String action = Messages.RetrieveElementJob_RetrieveElement + " " + elementName; //$NON-NLS-1$
                // Without a body the server is reported as not reachable.
                if (!errorResponse.hasEntity()) {
                    // returnCode stays -1 here, as no answer was read.
                    EndevorRestManager.logResult(null, conn.getConnectionName(), action, e);
                    return new EndevorStatus(Status.ERROR, Messages.RetrieveElementJob_ElementRetrieve,
                            UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
                }
                // With a body, the server's return code is recorded before the ERROR status is
                // built, so getReturnCode reports it after the failure.
                response = new ProcessedActionResponse(errorResponse.readEntity(String.class));
                returnCode = response.getIntReturnCode();
                EndevorRestManager.logResult(response, conn.getConnectionName(), action, e);
                return new EndevorStatus(Status.ERROR, Messages.RetrieveElementJob_ElementRetrieve,
                        Messages.RetrieveElementJob_ElementRetrieve + Messages.Ended, response);
            }
        } catch (Exception e) {
            //catch other exceptions
            EndevorRestManager.logResult(conn.getConnectionName(), Messages.RetrieveElementJob_RetrieveElement + " " + elementName, e); //$NON-NLS-1$
            // Other exceptions leave returnCode as it was when they were raised.
            return new EndevorStatus(Status.ERROR, Messages.RetrieveElementJob_ElementRetrieve,
                    Messages.RetrieveElementJob_ElementRetrieve + Messages.Failed, e);
        }

        // Only the file path has a response to log; a text download ends without a final log
        // entry.
        if (response != null) {
            EndevorRestManager.logResult(response, conn.getConnectionName(), Messages.RetrieveElementJob_RetrieveElement + " " //$NON-NLS-1$
                    + elementName, null);
        }
        // A JSON answer that reports an error turns a call without an HTTP failure into ERROR; a
        // text download always ends OK.
        return new EndevorStatus(response != null && response.isError() ? Status.ERROR : Status.OK,
                Messages.RetrieveElementJob_ElementRetrieve,
                Messages.RetrieveElementJob_ElementRetrieve + Messages.Ended, response);
    }

    /**
     * @return the element's text once the job has ended well, otherwise null
     */
    public InputStream getStream() {
        return stream;
    }

    /**
     * @return the server's return code (0 for a text received), -1 before an answer
     */
    public int getReturnCode() {
        return returnCode;
    }

    @Override
    protected void canceling() {
        super.canceling();
        // The field is volatile because canceling runs on the canceling thread, while run reads
        // the field on the job's thread after its request.
        status = Status.CANCEL;
        UIPlugin.logInfo("[" + conn.getConnectionName() + "] - " +  //$NON-NLS-1$ //$NON-NLS-2$
                Messages.RetrieveElementJob_RetrieveElement + Messages.HasBeenCancelled);
    }

    @Override
    public void closeClient() {
        this.client.closeClient();
    }
}
