/*
 * Runs a background request that lists element types at one location and turns the JSON reply into
 * Type objects. The constructor reduces the LocationDescriptor to environment, stage number and
 * system names, using "*" for any unset part, and builds the REST client once. run then sends
 * either a single-type or a list request, using the query values from ListActionOptions. Callers
 * read the result through getTypeList after the job ends and release the client with closeClient.
 * isSameJob and belongsTo let a job manager match duplicate or related refresh jobs.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.element.actionopts.ListActionOptions;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.entities.Type;
import com.ca.endevor.model.ui.LocationDescriptor;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.service.beans.TypeJsonBean;
import com.ca.endevor.ui.UIPlugin;

import java.util.ArrayList;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

public class ListTypesJob extends Job implements IListJob {
	public static final String ACTION_NAME = "Listing Types";
	/**
	 * Static, so every instance's constructor assigns the same shared field with the manager
	 * singleton.
	 */
	private static EndevorRestManager rest = null;
	
	// Task status
	private volatile int status;
	
	private Connection conn;
	private LocationDescriptor location;
	private EndevorServiceRest.DatasourceEnvEnvironmentStgnumStageSysSystemType client;

	// Optional values
	private String typeName;
	private ListActionOptions options;

	/**
	 * Starts empty so getTypeList never returns null, even when run fails or never runs; run
	 * replaces it only after a successful parse.
	 */
	private ArrayList<Type> responseTypeList;

	public ListTypesJob(Connection conn, String typeName, LocationDescriptor location, ListActionOptions options, boolean isQuiet) {
		super(Messages.ListTypesJob_ListTypesIn + conn.getConnectionName());
		
		rest = EndevorRestManager.getInstance();
		
		// Unset location parts become the "*" wildcard; for example, a location with only an
		// environment named DEV calls typeAPIResource(conn, "DEV", "*", "*").
		String envName = "*";
		String sysName = "*";
		String stageNum = "*";
		if (location.getEnvironment()!= null) {
			envName = location.getEnvironment().getName();
		}
		if (location.getSystem()!= null) {
			sysName = location.getSystem().getName();
		}
		if (location.getStage()!= null) {
			stageNum = location.getStage().getSequenceNumberAsString();
		}
		
		client = rest.typeAPIResource(conn, envName, stageNum, sysName);
		
		
		this.conn = conn;
		this.location = location;
		this.typeName = typeName;
		this.options = options;
		status = isQuiet ? IStatus.INFO : IStatus.ERROR;
		responseTypeList =  new ArrayList<Type>();
		
		 this.setPriority(INTERACTIVE);
		 // The options object passed in is modified in place, so the caller also sees the search
		 // flag turned off.
		 if (envName.equals("*")) { // no search when all environments are listed
			 options.setSearch(false);
		 }
	}
	
	public ListTypesJob(Connection conn, LocationDescriptor location, ListActionOptions options, boolean isQuiet) {
		this(conn, null, location, options, isQuiet);
	}

	@Override
	public final boolean belongsTo(Object family) {
		// Matches a per-connection family key, so joining or cancelling that family reaches the
		// types jobs of that one connection.
		if (family.equals(Messages.ListTypesJob_refreshTypes + conn.getConnectionName())) {
			return true;
		}
		return super.belongsTo(family);
	}
	
	@Override
	public final boolean isSameJob(Job job){
		if (!(job instanceof ListTypesJob)) {
			return false;
		}
		ListTypesJob listJob = (ListTypesJob)job;

		// Type names match when both are null or both are equal. Connection name, location and
		// options must then match as well, so jobs differing in any of these are not treated as
		// the same.
		if (typeName == null) { //If first is null
			if (listJob.getTypeName() != null) { //If second is not null
				return false;
			}
		}
		else { //If first not null
			if (!typeName.equals(listJob.getTypeName())) //Second must be equal to first
				return false;
		}

		if (!conn.getConnectionName().equals(listJob.getConnection().getConnectionName())) {
			return false;
		}

		if (!location.isSameLocation(listJob.getLocation())) {
			return false;
		}

		if (!options.areSameOptions(listJob.getOptions())) {
			return false;
		}

		return true;
	}
	
	@Override
	protected IStatus run(final IProgressMonitor monitor) {
		String resultJSON = null;
		ProcessedActionResponse response = null;

		try {
			UIPlugin.logInfo("[" + conn.getConnectionName() + "] - " + Messages.ListTypesJob_ListingTypes); //$NON-NLS-1$ //$NON-NLS-2$
			try {

				// A non-empty type name targets that one type's resource; a null or empty name
				// lists all types at the location.
				if (typeName != null && !typeName.isEmpty()) {
					resultJSON = client.type(typeName).getAsJson(options.getPathAsQuery(), options.getSearchAsQuery(), options.getReturnAsQuery(), String.class, monitor);
				}
				else {
					resultJSON = client.getAsJson(options.getPathAsQuery(), options.getSearchAsQuery(), options.getReturnAsQuery(), String.class, monitor);
				}
			}
			catch (WebApplicationException e) {
				Response errorResponse = e.getResponse();
				// The server's error body, when present, is parsed so that its messages are logged
				// and carried in the returned status; without a body the response wraps a null
				// JSON string.
				if (errorResponse.hasEntity()) {
					resultJSON = errorResponse.readEntity(String.class);
				}
				 response = new ProcessedActionResponse(resultJSON);

				 EndevorRestManager.logResult(response, conn.getConnectionName(), Messages.ListTypesJob_ListingTypes, e);					
				return new EndevorStatus(status, Messages.ListTypesJob_ListingTypes, Messages.ListTypesJob_ListingTypes + Messages.Failed, response);
			}
			// A cancel that arrives while the request is in flight is noticed only here, after the
			// request returns, so no types are parsed.
			if (status == IStatus.CANCEL) {
				return new EndevorStatus(status, Messages.ListTypesJob_ListingTypes, Messages.ListTypesJob_ListingTypes + Messages.Canceled);
			}
			// A null reply without an exception is logged with a null response and reported with
			// the NoServer message.
			if (resultJSON == null) {
				EndevorRestManager.logResult(response, conn.getConnectionName(), Messages.ListTypesJob_ListingTypes, null);

				return new EndevorStatus(status, Messages.ListTypesJob_ListingTypes, UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
			}
			response = new ProcessedActionResponse(resultJSON);
			ArrayList<TypeJsonBean> beanList = response.getProcessedData(TypeJsonBean.class);
			// Each JSON bean becomes a Type bound to this connection; the list is rebuilt, not
			// appended to, so a rerun drops earlier results.
			responseTypeList =  new ArrayList<Type>(beanList.size());
			for (TypeJsonBean bean : beanList) {
				responseTypeList.add(new Type(bean, conn));
			}

			EndevorRestManager.logResult(response, conn.getConnectionName(), Messages.ListTypesJob_ListingTypes, null);	
		}
		catch (Exception e) {
			EndevorRestManager.logResult(conn.getConnectionName(), Messages.ListTypesJob_ListingTypes, e);
			return new EndevorStatus(status, Messages.ListTypesJob_ListingTypes, Messages.ListTypesJob_ListingTypes + Messages.Failed, e);
		}
	
		return new EndevorStatus(IStatus.OK, Messages.ListTypesJob_ListingTypes, Messages.ListTypesJob_ListingTypes + Messages.Ended, response);
	}

	public final ArrayList<Type> getTypeList() {
		return responseTypeList;
	}

	@Override
	protected final void canceling() {
		super.canceling();
		status = IStatus.CANCEL;
		UIPlugin.logInfo("[" + conn.getConnectionName() + "] - " + Messages.ListTypesJob_ListingTypes + Messages.Action + Messages.HasBeenCancelled); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
	
	public final LocationDescriptor getLocation() {
		return location;
	}
	
	public final String getTypeName() {
		return typeName;
	}

	public final ListActionOptions getOptions() {
		return options;
	}

	@Override
	public final Connection getConnection() {
		return conn;
	}

	@Override
	public void closeClient() {
		client.closeClient();		
	}
}
