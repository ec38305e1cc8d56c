/*
 * Fills a connection's inventory in four steps, counted one unit each on the monitor. Stages are
 * read first, then systems, which go into the environments the stages gave. Subsystems and types
 * come next, each from a list job run blocking through the job manager. A failing step stores its
 * status in failure. Steps after the stages also reset the stages to an empty list through clear.
 * A cancelled monitor ends the job between steps with a CANCEL status.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.element.actionopts.ListActionOptions;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.entities.Environment;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.service.beans.StageJsonBean;
import com.ca.endevor.service.beans.SystemJsonBean;
import com.ca.endevor.ui.UIPlugin;

import java.util.ArrayList;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Loads the inventory of a connection from the server, all environments: the stages (with entry
 * stages and the map route), the systems, the subsystems (ListSubSystemsJob) and the types with
 * their place in the type sequence (ListTypesJob). When a step fails the connection is left empty.
 */
public class InventoryRetrieveJob extends Job {
	private static final String LIST_SYSTEMS = "Listing systems"; //$NON-NLS-1$

	private Connection conn;

	// the status of the step that failed
	private IStatus failure;

	public InventoryRetrieveJob(Connection conn) {
		super(Messages.ListStagesJob_refreshStages + " " + conn.getConnectionName()); //$NON-NLS-1$
		this.conn = conn;
		setPriority(LONG);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		monitor.beginTask(getName(), 4);
		// a connection without a password asks for it (in the workbench)
		if (!EndevorPluginJobManager.getInstance().credentialsProvided(conn, false)) {
			return new EndevorStatus(IStatus.CANCEL, Messages.ListStagesJob_ListingStages,
					Messages.ListStagesJob_ListingStages + Messages.Canceled);
		}
		EndevorRestManager rest = EndevorRestManager.getInstance();
		ProcessedActionResponse response = list(rest.stageAPIResource(conn, "*", "*"), //$NON-NLS-1$ //$NON-NLS-2$
				Messages.ListStagesJob_ListingStages, monitor);
		if (response == null) {
			// The stages request failed before anything was set, so the connection is not reset
			// here.
			return failure;
		}
		conn.setStages(response.getProcessedData(StageJsonBean.class));
		monitor.worked(1);

		response = list(rest.systemAPIResource(conn, "*", "*"), LIST_SYSTEMS, monitor); //$NON-NLS-1$ //$NON-NLS-2$
		if (response == null || monitor.isCanceled()) {
			return clear(monitor);
		}
		synchronized (conn) {
			for (SystemJsonBean bean : response.getProcessedData(SystemJsonBean.class)) {
				Environment env = conn.findEnvironment(bean.getEnvName());
				// A system whose environment is unknown is skipped, and one already present is not
				// added again, so a second run over a filled connection adds no duplicates.
				if (env != null && env.findSystem(bean.getSysName()) == null) {
					com.ca.endevor.model.entities.System sys = new com.ca.endevor.model.entities.System(bean.getSysName());
					sys.setEnvironment(env);
					env.getSystems().add(sys);
				}
			}
		}
		monitor.worked(1);

		// scheduleBlocking may hand back an equal list job that was already scheduled, so the
		// result is read from the returned job, not from the new one.
		Job subsystems = EndevorPluginJobManager.getInstance().scheduleBlocking(new ListSubSystemsJob(conn, true));
		if (!isOK(subsystems) || monitor.isCanceled()) {
			return clear(monitor);
		}
		conn.setSubSystems(((ListSubSystemsJob) subsystems).getSubSystemList());
		monitor.worked(1);

		ListActionOptions options = new ListActionOptions();
		// returnall gives ALL instead of FIR, so every matching type is listed, not only the first
		// found.
		options.setReturnall(true);
		Job types = EndevorPluginJobManager.getInstance().scheduleBlocking(
				new ListTypesJob(conn, new LocationDescriptor(null, null, null, null), options, true));
		if (!isOK(types) || monitor.isCanceled()) {
			return clear(monitor);
		}
		conn.setTypes(((ListTypesJob) types).getTypeList());
		monitor.done();
		return new EndevorStatus(IStatus.OK, Messages.ListStagesJob_ListingStages,
				Messages.ListStagesJob_ListingStages + Messages.Ended);
	}

	// true when the list job ended well; otherwise its result becomes the failure
	private boolean isOK(Job job) {
		IStatus result = job.getResult();
		if (result != null && result.isOK()) {
			return true;
		}
		// A job with no result (never run, or the wait interrupted) gets a message made of its
		// name plus the failed text; otherwise the job's own message is kept.
		failure = new EndevorStatus(IStatus.ERROR, job.getName(),
				(result == null) ? job.getName() + Messages.Failed : result.getMessage());
		return false;
	}

	// leaves the connection empty, returns why
	private IStatus clear(IProgressMonitor monitor) {
		// Only the stages are reset. A cancel wins over the stored failure when both apply.
		conn.setStages(new ArrayList<StageJsonBean>());
		if (monitor.isCanceled()) {
			return new EndevorStatus(IStatus.CANCEL, getName(), getName() + Messages.Canceled);
		}
		return failure;
	}

	/**
	 * GETs a list; on failure sets the failure status and returns null. A refused user or password
	 * is forgotten, so that it is asked for again.
	 */
	private ProcessedActionResponse list(EndevorServiceRest.Listing resource, String action, IProgressMonitor monitor) {
		String resultJSON = null;
		ProcessedActionResponse response = null;
		try {
			UIPlugin.logInfo("[" + conn.getConnectionName() + "] - " + action); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				resultJSON = resource.getAsJson(String.class, monitor);
			} catch (WebApplicationException e) {
				Response errorResponse = e.getResponse();
				// A 401 clears the stored user and password, so the next credentialsProvided call
				// asks for them again.
				if (errorResponse.getStatus() == Response.Status.UNAUTHORIZED.getStatusCode()) {
					conn.clearCredentials();
				}
				// An error without a body falls through with resultJSON still null and is reported
				// by the no-server branch below.
				if (errorResponse.hasEntity()) {
					response = new ProcessedActionResponse(errorResponse.readEntity(String.class));
					EndevorRestManager.logResult(response, conn.getConnectionName(), action, e);
					failure = new EndevorStatus(IStatus.ERROR, action, action + Messages.Failed, response);
					return null;
				}
			}
			if (resultJSON == null) {
				EndevorRestManager.logResult(response, conn.getConnectionName(), action, null);
				failure = new EndevorStatus(IStatus.ERROR, action, UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
				return null;
			}
			response = new ProcessedActionResponse(resultJSON);
			EndevorRestManager.logResult(response, conn.getConnectionName(), action, null);
			return response;
		} catch (Exception e) {
			EndevorRestManager.logResult(conn.getConnectionName(), action, e);
			failure = new EndevorStatus(IStatus.ERROR, action, action + Messages.Failed, e);
			return null;
		} finally {
			// Runs on every return path, so the REST client is closed after each list call.
			resource.closeClient();
		}
	}
}
