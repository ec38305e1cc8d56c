/*
 * Runs one REST request as an Eclipse job that asks the server for an element's component listing
 * as plain text, and keeps the returned stream for getStream. The constructor builds the
 * element-level client from the element's location. run addresses the element by name and turns
 * every outcome into an EndevorStatus. canceling only marks the status field, which run checks
 * after the request returns. Callers read getStream once the job has ended and call closeClient to
 * release the client.
 */
package com.ca.endevor.jobs.elements;

import com.ca.endevor.jobs.RESTServiceJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.ui.UIPlugin;

import java.io.InputStream;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Job to print a listing of an element; getStream() gives the listing text. The kind of listing
 * the server prints is the component list (kind 7).
 */
public class PrintElementJob extends Job implements RESTServiceJob {
    /** Kind of listing: the element's input and output components. */
    public static final int COMPONENTS = 7;

    private Connection conn;
    /**
     * Client bound at construction to the element's environment, stage number, system, subsystem
     * and type; run only adds the element name.
     */
    private EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle client;
    private Element elem;
    private InputStream stream;
    // failure severity; CANCEL once the job is being canceled
    private volatile int status;

    /**
     * @param conn the connection to print from
     * @param e the element, at its own location
     * @param kind the kind of listing, {@link #COMPONENTS}
     * @param isQuiet true: failures are reported as INFO, otherwise as ERROR
     */
    public PrintElementJob(Connection conn, Element e, int kind, boolean isQuiet) {
        // The job name is built before the kind check because super must come first; a null
        // element fails here with a NullPointerException.
        super(Messages.PrintElementJob_PrintElement + " " + e.getName()); //$NON-NLS-1$
        // Only the component listing is accepted, and kind is not stored, since run always sends
        // the literal "COMPONENTS".
        if (kind != COMPONENTS) {
            throw new IllegalArgumentException("Listing kind " + kind); //$NON-NLS-1$
        }
        this.conn = conn;
        this.elem = e;
        // The element must have a stage here; unlike a retrieve, there is no "*" fallback for an
        // element without one.
        this.client = EndevorRestManager.getInstance()
                .eleAPIResource(conn,
                        e.getEnvironment().getName(),
                        e.getStage().getSequenceNumberAsString(),
                        e.getSystem().getName(),
                        e.getSubsystem().getName(),
                        e.getTypeName());
        // The field starts as the severity of every failure status, so a quiet job reports
        // failures as INFO; canceling later overwrites it with CANCEL.
        this.status = isQuiet ? IStatus.INFO : IStatus.ERROR;
        this.setPriority(Job.SHORT);
    }

    /*
     * Print the component list
     */
    @Override
    protected IStatus run(IProgressMonitor monitor) {
        String elementName = elem.getName();
        String action = Messages.PrintElementJob_PrintElement + " " + elementName; //$NON-NLS-1$
        try {
            UIPlugin.logInfo("[" + conn.getConnectionName() + "] - " + action); //$NON-NLS-1$ //$NON-NLS-2$
            try {
                stream = client.element(elementName).getAsTextPlain("COMPONENTS", null, monitor); //$NON-NLS-1$
            } catch (WebApplicationException e) {//Operation completed with error
                Response errorResponse = e.getResponse();
                ProcessedActionResponse response = null;
                // A body is parsed into a response whose messages travel with the status; without
                // one, the status says the server was not reached.
                if (errorResponse.hasEntity()) {
                    response = new ProcessedActionResponse(errorResponse.readEntity(String.class));
                }
                EndevorRestManager.logResult(response, conn.getConnectionName(), action, e);
                // The severity is the status field: ERROR, INFO for a quiet job, or CANCEL if a
                // cancel arrived while the request was running.
                return (response == null)
                        ? new EndevorStatus(status, Messages.PrintElementJob_ElementPrint,
                                UIPlugin.bind("PackageViewController.NoServer")) //$NON-NLS-1$
                        : new EndevorStatus(status, Messages.PrintElementJob_ElementPrint,
                                Messages.PrintElementJob_ElementPrint + Messages.Ended, response);
            }
            // A cancel is seen only after the request has returned; the stream is dropped so that
            // getStream gives null.
            if (status == IStatus.CANCEL) {
                stream = null;
                return new EndevorStatus(status, Messages.PrintElementJob_ElementPrint,
                        Messages.PrintElementJob_ElementPrint + Messages.Canceled);
            }
            // A successful call without a body counts as no server answer, not as an empty
            // listing.
            if (stream == null) {
                EndevorRestManager.logResult(null, conn.getConnectionName(), action, null);
                return new EndevorStatus(status, Messages.PrintElementJob_ElementPrint,
                        UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
            }
        } catch (Exception e) {
            //catch other exceptions
            EndevorRestManager.logResult(conn.getConnectionName(), action, e);
            // Any other exception, including one raised while parsing an error body, ends here
            // with the same quiet-aware severity.
            return new EndevorStatus(status, Messages.PrintElementJob_ElementPrint,
                    Messages.PrintElementJob_ElementPrint + Messages.Failed, e);
        }
        EndevorRestManager.logResult(conn.getConnectionName(), action, null);
        // Success is OK even for a quiet job, and the stream is left open; the job never closes
        // it.
        return new EndevorStatus(IStatus.OK, Messages.PrintElementJob_ElementPrint,
                Messages.PrintElementJob_ElementPrint + Messages.Ended);
    }

    /**
     * @return the listing text once the job has ended well, otherwise null
     */
    public InputStream getStream() {
        return stream;
    }

    @Override
    protected void canceling() {
        super.canceling();
        // The field is volatile because canceling runs on the thread that cancels the job, while
        // run reads the field on the job's thread.
        status = IStatus.CANCEL;
        UIPlugin.logInfo("[" + conn.getConnectionName() + "] - " +  //$NON-NLS-1$ //$NON-NLS-2$
                Messages.PrintElementJob_PrintElement + Messages.HasBeenCancelled);
    }

    @Override
    public void closeClient() {
        this.client.closeClient();
    }
}
