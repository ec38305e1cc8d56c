/*
 * Moves one element by sending the move options as JSON in a PUT to the element endpoint for its
 * environment, stage, system, subsystem and type. The constructor builds the client from the
 * element's own location, and run() makes the call and turns the JSON reply or error body into a
 * status. canceling() sets the shared volatile status, which run() reads when the PUT returns, so
 * a reply that arrives after cancellation is reported as canceled. closeClient releases the
 * client.
 */
package com.ca.endevor.jobs.elements;

import com.ca.endevor.element.actionopts.MoveActionOptions;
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
 * Job to move an Element 
 *
 */
public class MoveElementJob extends Job implements RESTServiceJob {
    private Connection conn;
    private EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsysSubsystemTypeTypeEle client;
    private BaseElement elem;
    private MoveActionOptions options;
    /**
     * Volatile because canceling() runs on a different thread than run(); it starts as INFO and
     * becomes CANCEL on cancellation.
     */
    private volatile int status = Status.INFO;

    /**
     * 
     * @param conn of what connection to use to move the element
     * @param e what element to move
     * @param options action options
     */
    public MoveElementJob(Connection conn, BaseElement e, MoveActionOptions options){
        super(Messages.MoveElementJob_moveElement + " " + e.getName()); //$NON-NLS-1$
        this.conn = conn;
        this.elem = e;
        // The element's environment, stage, system and subsystem must all be non-null, or this
        // line throws NullPointerException inside the constructor.
        this.client = EndevorRestManager.getInstance()
                .eleAPIResource(conn, 
                        e.getEnvironment().getName(), 
                        e.getStage().getSequenceNumberAsString(), 
                        e.getSystem().getName(), 
                        e.getSubsystem().getName(), 
                        e.getTypeName());
        this.options = options;
        // SHORT priority marks the move as a brief job for the scheduler.
        this.setPriority(Job.SHORT);
    }

    /*
     * Move the element
     */
    @Override
    protected IStatus run(IProgressMonitor monitor) { 
        ProcessedActionResponse response = null;
        String elementName = elem.getName();
        try {
            String resultJSON = ""; //$NON-NLS-1$
            UIPlugin.logInfo("[" + conn.getConnectionName() + "] - " +  //$NON-NLS-1$ //$NON-NLS-2$
                    Messages.MoveElementJob_moveElement + " " +  //$NON-NLS-1$
                    (elementName == null? "" : elementName)); //$NON-NLS-1$
            try {
                //perform action
                resultJSON = client.element(elementName).putJson(options.getJSON(), 
                        String.class, monitor);
                // A null reply is reported as an unreachable server at the current status, which
                // is INFO or CANCEL.
                if (resultJSON == null) {
                    EndevorRestManager.logResult(response, conn.getConnectionName(), Messages.MoveElementJob_ElementMove + " " + elementName, null);//$NON-NLS-1$
                    return new EndevorStatus(status, Messages.MoveElementJob_ElementMove, 
                            UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
                }
                response = new ProcessedActionResponse(resultJSON); 
                // Cancellation is checked only after the PUT returns, so the move may already have
                // happened on the server; the parsed response is not attached to the canceled
                // status.
                if (status == Status.CANCEL) {
                    return new Status(status, Messages.MoveElementJob_ElementMove, Messages.MoveElementJob_ElementMove + Messages.Canceled);
                }
            } catch (WebApplicationException e) {//Operation completed with error
                Response errorResponse = e.getResponse();
                // An error body is parsed and returned with ERROR severity so its messages reach
                // the user. Without a body the server is reported as not reachable.
                if (errorResponse.hasEntity()) {
                    resultJSON = errorResponse.readEntity(String.class);
                    response = new ProcessedActionResponse(resultJSON);
                    EndevorRestManager.logResult(response, conn.getConnectionName(), Messages.MoveElementJob_moveElement + " " + elementName, e);//$NON-NLS-1$
                    return new EndevorStatus(Status.ERROR, Messages.MoveElementJob_ElementMove, 
                            Messages.MoveElementJob_ElementMove + Messages.Ended, response);
                }
                EndevorRestManager.logResult(null, conn.getConnectionName(), Messages.MoveElementJob_moveElement + " " + elementName, e);//$NON-NLS-1$
                return new EndevorStatus(Status.ERROR, Messages.MoveElementJob_ElementMove,
                        UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
            } 
        } catch (Exception e) {
            //catch other exceptions
            EndevorRestManager.logResult(conn.getConnectionName(), Messages.MoveElementJob_moveElement + " " +  //$NON-NLS-1$
                    (elementName == null? "" : elementName), e); //$NON-NLS-1$

            // Other exceptions are returned with ERROR severity and the exception attached.
            return new Status(Status.ERROR, Messages.MoveElementJob_ElementMove,
                    Messages.MoveElementJob_ElementMove + Messages.Failed, e);
        } 

        // Success logs the parsed response and returns it with OK severity.
        EndevorRestManager.logResult(response, conn.getConnectionName(), Messages.MoveElementJob_moveElement + " " //$NON-NLS-1$
                + elementName , null);
        return new EndevorStatus(Status.OK, Messages.MoveElementJob_ElementMove,
                Messages.MoveElementJob_ElementMove + Messages.Ended, response);
    }

    @Override
    protected void canceling() {
        super.canceling();
        // Set after super.canceling() so that run() sees CANCEL once the pending call returns.
        status = Status.CANCEL;
        UIPlugin.logInfo("[" + conn.getConnectionName() + "] - " +  //$NON-NLS-1$ //$NON-NLS-2$
                Messages.MoveElementJob_moveElement + Messages.HasBeenCancelled);
    }

    @Override
    public void closeClient() {
        this.client.closeClient();

    } 

}
