/*
 * Fetches Endevor subsystems for a connection over REST in the background, either one named
 * subsystem or all of them, and turns the JSON reply into SubSystem objects kept in a list for the
 * caller. The REST client is built at construction with wildcards for environment, stage and
 * system, and closeClient() releases it. A single severity field decides how failures are
 * reported: INFO for quiet jobs, ERROR otherwise, and CANCEL once the job has been cancelled.
 * isSameJob treats two such jobs as the same when their connection names and subsystem names
 * match.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.entities.SubSystem;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.service.beans.SubsystemJsonBean;
import com.ca.endevor.ui.UIPlugin;

import java.util.ArrayList;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

  public class ListSubSystemsJob extends Job implements IListJob {
    /**
     * Name used in error and status messages.
     */
    public static final String ACTION_NAME = "Listing Subsystems"; //$NON-NLS-1$

    private Connection connection;
    private ArrayList<SubSystem> subsystemList;
    private String subsystemName;
    
    private EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemSubsys client;

    /**
     * Volatile because canceling() sets it from another thread while run() reads it.
     */
    private volatile int status = IStatus.INFO;

    public ListSubSystemsJob(final Connection conn, String subsystemName, boolean isQuiet) {
        super("Endevor: Refresh SubSystems in "  //$NON-NLS-1$
            +conn.getConnectionName());

        this.connection = conn;
        
     // Get API Resource
        client = EndevorRestManager.getInstance().subsystemAPIResource(this.connection, "*", "*", "*");
        
        this.subsystemName = subsystemName;
        subsystemList = new ArrayList<>();
        // Example: when a quiet job's REST call fails, the job returns a status of INFO severity
        // instead of ERROR.
        status = (isQuiet) ? IStatus.INFO : IStatus.ERROR;
        setPriority(INTERACTIVE);
    }

    public ListSubSystemsJob(final Connection conn, boolean isQuiet) {
        // The empty name means all subsystems. It also makes every such job on one connection
        // count as the same job in isSameJob.
        this(conn, "", isQuiet); //$NON-NLS-1$
    }

    @Override
    public final boolean belongsTo(Object family) {
        if (family.equals(Messages.ListSubSystemsJob_refreshSubSystems + connection.getConnectionName())) { 
            return true; 
        }
        return super.belongsTo(family);
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
    	
    	ProcessedActionResponse response = null;
    	
        try {
            UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " //$NON-NLS-1$ //$NON-NLS-2$
                + Messages.ListSubSystemsJob_listingSubsystems);

            String resultJSON = null;
            
            try {
            	// A null or empty name lists every subsystem. Any other name asks for just that
            	// subsystem.
            	if (subsystemName != null && !subsystemName.isEmpty()) {
            		resultJSON = client.subsystem(subsystemName).getAsJson(String.class, monitor);
            	} else {
                	resultJSON = client.getAsJson(String.class, monitor);
            	}
            	
            } catch (WebApplicationException e) {
            	// The error body, when there is one, is parsed so the server's reply is logged and
            	// carried in the returned status.
            	Response errorResponse = e.getResponse();
                if(errorResponse.hasEntity()){
                	resultJSON = errorResponse.readEntity(String.class);
                }
                response = new ProcessedActionResponse(resultJSON);
                
            	EndevorRestManager.logResult(response, connection.getConnectionName(), 
                    Messages.ListSubSystemsJob_listingSubsystems, e);
                return new EndevorStatus(status, 
                    Messages.ListSubSystemsJob_listingSubsystems,  
                    Messages.ListSubSystemsJob_listingSubsystems + Messages.Failed, response);
            }

            // Cancellation is checked only after the call returns. If the job is cancelled before
            // a call fails, that failure is reported with CANCEL severity.
            if (status == IStatus.CANCEL) { 
                return new Status(status, ACTION_NAME, ACTION_NAME + " canceled!"); //$NON-NLS-1$
            }

            // A null body without an exception is reported with the no-server message at the
            // configured severity.
            if (resultJSON == null) {
                EndevorRestManager.logResult(response,
                    this.connection.getConnectionName(), 
                    Messages.ListSubSystemsJob_listingSubsystems, null);
                   return new EndevorStatus(this.status, 
                       Messages.ListSubSystemsJob_listingSubsystems,  
                       UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
            }
            
            response = new ProcessedActionResponse(resultJSON);
            
            // Each bean becomes a SubSystem tied to this connection. The list is only appended to,
            // so a second run adds to what the first run left.
            for (SubsystemJsonBean bean : response.getProcessedData(SubsystemJsonBean.class)) {
                subsystemList.add(new SubSystem(bean, this.connection));
            }
            EndevorRestManager.logResult(response, this.connection.getConnectionName(), 
                Messages.ListSubSystemsJob_listingSubsystems, null);
        }
        catch(Exception e) {
           // Any other exception, parse failures included, is logged and reported at the
           // configured severity with the exception attached.
           EndevorRestManager.logResult(this.connection.getConnectionName(), 
                  Messages.ListSubSystemsJob_listingSubsystems, e);
            return new org.eclipse.core.runtime.Status(status, 
               Messages.ListSubSystemsJob_listingSubsystems, 
               Messages.ListSubSystemsJob_listingSubsystems + Messages.Failed, e); 
        }    
        return new EndevorStatus(IStatus.OK, ACTION_NAME, ACTION_NAME + " ended", response);
    } // end run


    public final ArrayList<SubSystem> getSubSystemList() { 
        return subsystemList; 
    }

    @Override
    protected final void canceling() {
        super.canceling();
        status = IStatus.CANCEL;
        UIPlugin.logInfo("[" + connection.getConnectionName() + "] - " //$NON-NLS-1$ //$NON-NLS-2$
            + ACTION_NAME + " action has been cancelled!"); //$NON-NLS-1$
    }

    @Override
    public final boolean isSameJob(Job job) {
        if (!(job instanceof ListSubSystemsJob)) { 
            return false; 
        }

        ListSubSystemsJob subSystemsJob = (ListSubSystemsJob) job;

        if (!subSystemsJob.getConnection().getConnectionName().equals(connection.getConnectionName())) { 
            return false; 
        }

        // Throws NullPointerException if the other job was built with a null subsystem name.
        if (!subSystemsJob.getSubsystemName().equals(this.subsystemName)) { 
        	return false; 
        }
        
        return true;
    }

    @Override
    public final Connection getConnection() { 
        return connection; 
    }

    public String getSubsystemName() {
		return this.subsystemName;
	}

	/**
	 * Releases the REST client created in the constructor.
	 */
	@Override
	public void closeClient() {
		client.closeClient();
	}	
}
