/*
 * Posts an SCL request to the server as a multipart form in a background job and keeps the reply,
 * deserialized as the caller's class T. The constructor builds the REST client. run assembles the
 * form, sends it, and turns HTTP errors, a null reply or a cancel into statuses. Callers read the
 * result through getOutput after the job ends and release the client with closeClient.
 */
package com.ca.endevor.jobs;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.ui.UIPlugin;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;

public class SubmitSCLJob<T> extends Job implements RESTServiceJob {

	private Connection conn;
	private EndevorServiceRest.DatasourceScl client;
	private String fromLocalFile;
	private String sclString;
	private String submitType;
	private Class<T> outputClass;
	private T output;

	// Task status
	private volatile int status = IStatus.INFO;

	public SubmitSCLJob(Connection conn, String sclString, String submitType, String fromLocalFile, Class<T> outputClass) {
		// The submit type also serves as the job name.
		super(submitType);
		this.setPriority(SHORT);
		client = EndevorRestManager.getInstance().submitSCLAPIResource(conn);

		this.conn = conn;
		this.fromLocalFile = fromLocalFile;
		this.sclString = sclString;
		this.submitType = submitType;
		this.outputClass = outputClass;
	}
	
	@Override
	protected IStatus run(final IProgressMonitor monitor) {
		try {
			String resultJSON = "";
			final FormDataMultiPart formDataMultiPart = constructDataMultiPart(sclString, submitType, fromLocalFile);

			UIPlugin.logInfo("[" + conn.getConnectionName() + "] - " + Messages.SubmitSCLJob_SubmittedSCL + sclString); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

			try {
				output = client.postMultipartFormDataAs(formDataMultiPart, outputClass, monitor);
			}
			catch (WebApplicationException e) {
				Response errorResponse = e.getResponse();
				// An error reply with a body is parsed, logged and returned as an ERROR status
				// that carries that response. A reply without a body falls through to the cancel
				// and null checks below.
				if (errorResponse.hasEntity()) {
					resultJSON = errorResponse.readEntity(String.class);  

					ProcessedActionResponse response = new ProcessedActionResponse(resultJSON);
					EndevorRestManager.logResult(response, conn.getConnectionName(), Messages.SubmitSCLJob_SubmitSCL, e);
					return new EndevorStatus(IStatus.ERROR, Messages.SubmitSCLJob_SubmitSCL, Messages.SubmitSCLJob_SubmitSCL + Messages.Failed, response);		
				}
			}

			// A cancel is noticed only after the post returns, and it yields a plain Status rather
			// than an EndevorStatus.
			if (status == IStatus.CANCEL) {
				return new Status(status, Messages.SubmitSCLJob_SubmitSCL, Messages.SubmitSCLJob_SubmitSCL + Messages.Canceled);
			}
			// A null output is wrapped in an exception so that it is logged and returned like the
			// other failures.
			if (output == null) {
				Exception e = new Exception(UIPlugin.bind(Messages.SubmitSCLJob_NoResponseReceivedForTheRequest,
						Messages.SubmitSCLJob_SubmitSCL));
				EndevorRestManager.logResult(conn.getConnectionName(), Messages.SubmitSCLJob_SubmitSCL + " ", e); //$NON-NLS-1$
				return new Status(IStatus.ERROR, Messages.SubmitSCLJob_SubmitSCL, Messages.SubmitSCLJob_SubmitSCL + Messages.Failed, e);		

			}
		}
		catch (Exception e) {
			EndevorRestManager.logResult(conn.getConnectionName(), Messages.SubmitSCLJob_SubmitSCL, e);
			return new Status(IStatus.ERROR, Messages.SubmitSCLJob_SubmitSCL, Messages.SubmitSCLJob_SubmitSCL + Messages.Failed, e);
		}
		EndevorRestManager.logResult(conn.getConnectionName(), Messages.SubmitSCLJob_SubmitSCL + Messages.wasSuccessful, null);
		return new EndevorStatus(IStatus.OK, Messages.SubmitSCLJob_SubmitSCL, Messages.SubmitSCLJob_SubmitSCL + Messages.Ended);
	}

	public T getOutput(){		
		return output;
	}
	
	/**
	 * Builds the form with the SCL text and submit type under field names taken from Messages. A
	 * local file field, sent as plain text, is added only when the job's fromLocalFile field is
	 * set.
	 */
	public FormDataMultiPart constructDataMultiPart(String requestSCL, String sclType, String localFile) { 
		final FormDataMultiPart formDataMultiPart = new FormDataMultiPart(); 
		formDataMultiPart.setMediaType(MediaType.MULTIPART_FORM_DATA_TYPE);
		formDataMultiPart.field(Messages.SubmitSCLJob_sclString, requestSCL);
		formDataMultiPart.field(Messages.SubmitSCLJob_submitType, sclType);			
		if (fromLocalFile != null) {
			formDataMultiPart.field(Messages.SubmitSCLJob_formLocalFile, localFile , MediaType.TEXT_PLAIN_TYPE);
		}							
		return formDataMultiPart;
	}

	@Override
	protected final void canceling() {
		super.canceling();
		status = IStatus.CANCEL;
		UIPlugin.logInfo("[" + conn.getConnectionName() + "] - " + Messages.SubmitSCLJob_SubmitSCL + Messages.HasBeenCancelled); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Override
	public void closeClient() {
		client.closeClient();
	}

}
