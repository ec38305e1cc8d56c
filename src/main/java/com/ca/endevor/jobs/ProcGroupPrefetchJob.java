/*
 * Loads a project's types from the connection, then fetches the processor groups of the project's
 * environment and system in one REST call with wildcard stage and type. Each type is then given
 * the group names of its own stage. The REST client is made in the constructor and closed only
 * through closeClient. Cancel runs on another thread and sets the volatile status, which run reads
 * after the call.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.Project;
import com.ca.endevor.model.entities.Stage;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.service.beans.ProcGroupJsonBean;
import com.ca.endevor.ui.UIPlugin;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Fetches the processor groups of the types of a project's environment and system (all stages) in
 * one call and gives each type its list. Its family is "ProcGroupPrefetchJob" + the project name.
 */
public class ProcGroupPrefetchJob extends Job implements RESTServiceJob {
	public static final String JOB_FAMILY = "ProcGroupPrefetchJob"; //$NON-NLS-1$

	private Project project;
	private Connection conn;
	private EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemType client;
	/**
	 * Severity used by the failure statuses: INFO until the job is cancelled, then CANCEL. Success
	 * always returns OK.
	 */
	private volatile int status = IStatus.INFO;

	public ProcGroupPrefetchJob(Project prj) {
		super(Messages.ListProcessorGroupsJob_ListProcessorGroupIn + " " + prj.getName()); //$NON-NLS-1$
		this.project = prj;
		this.conn = prj.getConnectionObject();
		this.client = EndevorRestManager.getInstance().typeAPIResource(conn, prj.getEnvironmentName(), "*", //$NON-NLS-1$
				prj.getSystemName());
		setPriority(LONG);
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		String action = Messages.ListProcessorGroupsJob_ListProcessorGroup;
		ProcessedActionResponse response = null;
		try {
			UIPlugin.logInfo("[" + conn.getConnectionName() + "] - " + action + " " + project.getName()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			List<Type> types = conn.loadTypes(project.getEnvironment(), project.getSystem(), false);
			String resultJSON = null;
			try {
				// A wildcard type under the wildcard stage, so one request returns the groups of
				// every type and stage.
				resultJSON = client.type("*").pgrp().getAsJson(String.class, monitor); //$NON-NLS-1$
			} catch (WebApplicationException e) {
				Response errorResponse = e.getResponse();
				if (errorResponse.hasEntity()) {
					// An error body, when there is one, is wrapped and logged with the status;
					// without a body the response is built from null.
					resultJSON = errorResponse.readEntity(String.class);
				}
				response = new ProcessedActionResponse(resultJSON);
				EndevorRestManager.logResult(response, conn.getConnectionName(), action, e);
				return new EndevorStatus(status, action, action + Messages.Failed, response);
			}
			// Checked after the call returns, so a cancel during the request throws its result
			// away and no type is changed.
			if (status == IStatus.CANCEL) {
				return new EndevorStatus(status, action, action + Messages.Canceled);
			}
			if (resultJSON == null) {
				EndevorRestManager.logResult(response, conn.getConnectionName(), action, null);
				return new EndevorStatus(status, action, UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
			}
			response = new ProcessedActionResponse(resultJSON);
			List<ProcGroupJsonBean> groups = response.getProcessedData(ProcGroupJsonBean.class);
			// each type gets the groups of its own stage
			for (Type type : types) {
				// Every type's list is replaced, so a type with no matching group ends with an
				// empty list. Example: type COBOL at stage sequence 2, with groups (COBOL,2,PG1),
				// (cobol,2,PG2) and (COBOL,1,PG3), gets [PG1, PG2]. The name matches
				// case-insensitively and the stage must have the same sequence number.
				List<String> names = new ArrayList<String>();
				for (ProcGroupJsonBean bean : groups) {
					if (type.getName().equalsIgnoreCase(bean.getTypeName())
							&& type.getStage().getSequenceNumber() == new Stage(bean.getStgNum()).getSequenceNumber()) {
						names.add(bean.getProcGroupName());
					}
				}
				type.setProcessorGroups(names);
			}
			EndevorRestManager.logResult(response, conn.getConnectionName(), action, null);
		}
		catch (Exception e) {
			EndevorRestManager.logResult(conn.getConnectionName(), action, e);
			return new EndevorStatus(status, action, action + Messages.Failed, e);
		}
		return new EndevorStatus(IStatus.OK, action, action + Messages.Ended, response);
	}

	/**
	 * Matches the family string made of JOB_FAMILY and the project name: project APP1 belongs to
	 * "ProcGroupPrefetchJobAPP1". Other families fall back to Job.belongsTo.
	 */
	@Override
	public final boolean belongsTo(Object family) {
		// the add waits for the prefetch of its project by this family
		if (family.equals(JOB_FAMILY + project.getName())) {
			return true;
		}
		return super.belongsTo(family);
	}

	@Override
	protected final void canceling() {
		super.canceling();
		// Set after super.canceling, and because the field is volatile, run on the job's thread
		// sees CANCEL at its next read.
		status = IStatus.CANCEL;
		UIPlugin.logInfo("[" + conn.getConnectionName() + "] - " + Messages.ListProcessorGroupsJob_ListProcessorGroup //$NON-NLS-1$ //$NON-NLS-2$
				+ Messages.HasBeenCancelled);
	}

	@Override
	public void closeClient() {
		client.closeClient();
	}
}
