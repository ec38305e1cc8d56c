/*
 * Keeps the package lists of connections in step with the server and tells listeners, typically a
 * packages view, what changed. listPackages fetches with the connection's filter, stores the rows
 * as PackageViewElements in its PackageList, and then runs a second query to mark the packages
 * waiting for the user's approval. That query fires the whole-list event. syncWithUI re-reads a
 * single package after an action, and definePackage posts a new package and then lists again.
 * currentConnection is shared state: listPackages sets it, and definePackage and
 * setRefreshForExecutingPkgs read it. All server calls go through getPackages, or the same
 * try/catch pattern, with the client closed in finally.
 */
package com.ca.endevor.model;

import com.ca.endevor.service.ActionResponse;
import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.service.beans.PackageJsonBean;
import com.ca.endevor.ui.UIPlugin;
import com.ca.endevor.ui.wizards.DefinePackagePage.DefinePackageParameters;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.glassfish.jersey.media.multipart.FormDataMultiPart;
import org.glassfish.jersey.media.multipart.file.FileDataBodyPart;

/**
 * Keeps the packages of a connection in step with the server: lists them with the connection's
 * PackageFilter into its PackageList, marks those waiting for the user's approval, refreshes a package
 * after an action, lists and defines package SCL, and tells the registered listeners (a packages view)
 * what changed. The connection of the packages view is the one last listed (or set).
 */
public final class PackageViewController {

	/**
	 * Told when packages changed (called on the thread that changed them).
	 */
	public interface PackageListener {
		/**
		 * @param conn the connection, null when not known
		 * @param pkg the package that changed, null when the whole list changed
		 */
		void packagesChanged(Connection conn, PackageViewElement pkg);
	}

	private static final PackageViewController INSTANCE = new PackageViewController();

	/**
	 * Copy-on-write lets listeners be added or removed from any thread, even while fire is
	 * looping, without a ConcurrentModificationException.
	 */
	private final List<PackageListener> listeners = new CopyOnWriteArrayList<PackageListener>();
	private Connection currentConnection;

	private PackageViewController() {
	}

	/**
	 * @return the single instance
	 */
	public static PackageViewController getInstance() {
		return INSTANCE;
	}

	public void addListener(PackageListener listener) {
		listeners.add(listener);
	}

	public void removeListener(PackageListener listener) {
		listeners.remove(listener);
	}

	/** @return the connection of the packages view (the one last listed or set), or null */
	public Connection getCurrentConnection() {
		return currentConnection;
	}

	public void setCurrentConnection(Connection conn) {
		currentConnection = conn;
	}

	/**
	 * Each listener runs synchronously on the caller's thread, which is often a job thread. A
	 * listener removed during the loop still gets this event, because the loop walks a snapshot.
	 */
	private void fire(Connection conn, PackageViewElement pkg) {
		for (PackageListener listener : listeners) {
			listener.packagesChanged(conn, pkg);
		}
	}

	/**
	 * Lists the packages of the connection that its PackageFilter selects into its PackageList, marks
	 * those waiting for the user's approval and tells the listeners.
	 * @return the server's answer, or null when none came
	 */
	public ProcessedActionResponse listPackages(Connection conn, IProgressMonitor monitor) {
		// Set before the request, so the view's connection becomes this one even when the listing
		// fails.
		currentConnection = conn;
		PackageFilter filter = conn.getPackageFilter();
		// A status list such as {"INEDIT","APPROVED"} is sent as "INEDIT,APPROVED", and a null
		// list sends no status query.
		String[] statuses = filter.getPackageStatus().getStatusList();
		String name = filter.getPackageName();
		// An empty name or "*" sends no name query, which lists every name.
		ProcessedActionResponse response = getPackages(conn,
				Messages.PackageViewController_EndevorRefreshPackagesIn + " " + conn.getConnectionName(), //$NON-NLS-1$
				statuses == null ? null : String.join(",", statuses), str(filter.getPackageType()), //$NON-NLS-1$
				str(filter.getEnterprisePackage()), str(filter.getPackagePromotion()), null,
				name == null || name.isEmpty() || "*".equals(name) ? null : name, monitor); //$NON-NLS-1$
		// A failed or missing answer leaves the old list in place and fires no event, because only
		// the approval step fires.
		if (response != null && response.isSuccess()) {
			conn.getPackageList().setPackages(toElements(response));
			// Runs after setPackages, so the approval marks land on the elements that were just
			// stored.
			getListOfPackagesForApproval(conn);
		}
		return response;
	}

	/**
	 * Marks the packages of the connection's list that wait for the user's approval and tells the
	 * listeners.
	 */
	public void getListOfPackagesForApproval(Connection conn) {
		// Asks for the INAPPROVAL packages whose approver is the connection's user. No monitor is
		// passed, so this request cannot be cancelled.
		ProcessedActionResponse response = getPackages(conn,
				com.ca.endevor.jobs.packages.Messages.ListPackageForApprovalJob_GetPackagesForApproval,
				"INAPPROVAL", null, null, null, conn.getUserName(), null, null); //$NON-NLS-1$
		if (response != null && response.isSuccess()) {
			conn.getPackageList().updatePackageApproverStatus(toElements(response));
		}
		// Fires even when the approval query failed. A null package tells listeners to redraw the
		// whole list.
		fire(conn, null);
	}

	/**
	 * Marks the package as having an action running and tells the listeners.
	 */
	public void setRefreshForExecutingPkgs(PackageViewElement pkg) {
		// A null package is allowed; the event then reaches listeners as a whole-list change for
		// the current connection.
		if (pkg != null) {
			pkg.setExecuting(true);
		}
		fire(currentConnection, pkg);
	}

	/**
	 * Ends the running state of the package after an action and tells the listeners.
	 * @param refresh 1: read the package again from the server (its status changed), 0: keep it
	 * @param response the answer of the action (the job logs it), or null
	 * @param conn the connection
	 * @param pkg the package, or null
	 */
	public void syncWithUI(int refresh, ActionResponse response, Connection conn, PackageViewElement pkg) {
		PackageViewElement shown = pkg;
		// The dialog is shown only when the package is kept (refresh 0). With refresh 1 an error
		// answer is not shown here, and the package is read again.
		if (refresh == 0 && pkg != null && response instanceof ProcessedActionResponse
				&& ((ProcessedActionResponse) response).isError() && !response.getMessages().isEmpty()) {
			// the action failed on the server: the user is told why
			UIPlugin.displayErrorMessage(Messages.PackageViewController_EndevorSCMUpdatePackage, pkg.getPkgId(),
					String.join("\n", response.getMessages())); //$NON-NLS-1$
		}
		if (pkg != null) {
			pkg.setExecuting(false);
			// Re-reads the package by name. Only a returned row whose id matches ignoring case
			// replaces the stored element at the old element's index. If the package is no longer
			// in the list (index -1), or the answer failed, nothing is replaced, and listeners get
			// the original element.
			if (refresh == 1 && conn != null) {
				ProcessedActionResponse answer = getPackages(conn, Messages.PackageViewController_EndevorRefreshPackage
						+ " " + pkg.getPkgId(), null, null, null, null, null, pkg.getPkgId(), null); //$NON-NLS-1$
				int index = conn.getPackageList().findPackage(pkg.getPkgId());
				// If several rows match, each replaces the same slot in turn, so the last one is
				// kept.
				for (PackageViewElement fresh : answer != null && answer.isSuccess() ? toElements(answer)
						: new ArrayList<PackageViewElement>()) {
					if (index != -1 && fresh.getPkgId().equalsIgnoreCase(pkg.getPkgId())) {
						conn.getPackageList().getPackages().set(index, fresh);
						shown = fresh;
					}
				}
			}
		}
		// Listeners receive the fresh element when one replaced the old, otherwise the element
		// passed in, which may be null.
		fire(conn, shown);
	}

	/**
	 * Writes the package's SCL, read from the server, into the file.
	 * @throws Exception with the server's messages when the SCL cannot be read or written
	 */
	public void listSCLPackage(String packageName, File sclFile, EndevorServiceRest.DatasourcePackages endevorPackages,
			IProgressMonitor monitor) throws Exception {
		String scl;
		try {
			scl = endevorPackages.packagenameSCL(packageName).getAsTextPlain(String.class, monitor);
		} catch (WebApplicationException e) {
			// The messages in the error body are copied into the thrown exception, and the HTTP
			// error is kept as its cause.
			Response error = e.getResponse();
			ProcessedActionResponse response = new ProcessedActionResponse(
					error.hasEntity() ? error.readEntity(String.class) : null);
			throw new Exception(Messages.PackageViewController_ListPackageSCLFor + " " + packageName + ": " //$NON-NLS-1$ //$NON-NLS-2$
					+ String.join("\n", response.getMessages()), e); //$NON-NLS-1$
		}
		if (scl == null) {
			// answered without a body: the package's SCL is empty
			scl = ""; //$NON-NLS-1$
		}
		try {
			// Missing parent folders are created first. A bare file name with no parent skips this
			// step.
			if (sclFile.getParentFile() != null) {
				Files.createDirectories(sclFile.getParentFile().toPath());
			}
			// Writes in the platform default charset and replaces any existing file.
			Files.write(sclFile.toPath(), scl.getBytes(Charset.defaultCharset()));
		} catch (Exception e) {
			throw new Exception(Messages.PackageViewController_ListPackageSCLActionWriteToFileHasFailed + ": " + sclFile, e); //$NON-NLS-1$
		}
	}

	/**
	 * Defines the package in a background job on the connection of the packages view.
	 * @param withSCL true to send the package's local SCL file (when it exists) as its SCL
	 */
	public void definePackage(final DefinePackageParameters params, final boolean withSCL) {
		// The connection is captured now, so a later change of the view's connection does not
		// affect a job that is already scheduled.
		final Connection conn = currentConnection;
		if (conn == null) {
			UIPlugin.logError(Messages.PackageViewController_EndevorDefinePackage + " " + params.packageName //$NON-NLS-1$
					+ ": no connection of the packages view"); //$NON-NLS-1$
			return;
		}
		// Scheduled with no scheduling rule. The method returns at once, and the result shows only
		// in the job's status and the log.
		new Job(Messages.PackageViewController_EndevorDefinePackage + " " + params.packageName) { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				return definePackage(conn, params, withSCL, monitor);
			}
		}.schedule();
	}

	/**
	 * Defines the package on the server (POST packages/{name} with its options, notes and SCL), then
	 * lists the connection's packages again.
	 * @return OK, or ERROR with the server's messages
	 */
	public IStatus definePackage(Connection conn, DefinePackageParameters params, boolean withSCL,
			IProgressMonitor monitor) {
		String action = Messages.PackageViewController_EndevorDefinePackage + " " + params.packageName; //$NON-NLS-1$
		FormDataMultiPart form = new FormDataMultiPart();
		File scl = null;
		try {
			// If resolving the package path fails in any way, scl stays null and the package is
			// defined without SCL. The file is named after the package.
			scl = withSCL ? new File(conn.getPackagePath().getLocation().toFile(), params.packageName) : null;
		} catch (RuntimeException | LinkageError e) {
			// no workspace: no local SCL
		}
		// A file that is missing, or that is a directory, is silently left out rather than failing
		// the define.
		if (scl != null && scl.isFile()) {
			form.bodyPart(new FileDataBodyPart("fromFile", scl, MediaType.TEXT_PLAIN_TYPE)); //$NON-NLS-1$
		}
		// Flags are sent as "yes" or "no". emergency is not a separate parameter: type "E" gives
		// emergency=yes, and any other type gives no. A null description is sent as an empty
		// string.
		form.field("description", params.description == null ? "" : params.description).field("type", params.type) //$NON-NLS-1$ //$NON-NLS-2$
				.field("sharable", yesNo(params.sharable)).field("backout", yesNo(params.backout)) //$NON-NLS-1$ //$NON-NLS-2$
				.field("append", yesNo(params.append)).field("promotion", yesNo(params.promotion)) //$NON-NLS-1$ //$NON-NLS-2$
				.field("emergency", yesNo("E".equals(params.type))).field("cast", yesNo(params.cast)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Each note goes as its own repeated "notes" field, keeping its order.
		for (String note : params.notes) {
			form.field("notes", note); //$NON-NLS-1$
		}
		EndevorServiceRest.DatasourcePackages client = EndevorRestManager.getInstance().packageAPIResource(conn);
		ProcessedActionResponse response = null;
		Exception error = null;
		// The response is null only when a non-HTTP runtime failure occurred, so error then holds
		// the reason used in the status text.
		try {
			response = new ProcessedActionResponse(
					client.packagename(params.packageName).postMultipartFormDataAsJson(form, String.class, monitor));
		} catch (WebApplicationException e) {
			error = e;
			response = new ProcessedActionResponse(
					e.getResponse().hasEntity() ? e.getResponse().readEntity(String.class) : null);
		} catch (RuntimeException e) {
			error = e;
		} finally {
			client.closeClient();
		}
		EndevorRestManager.logResult(response, conn.getConnectionName(), action, error);
		// A null answer or an error answer ends here without relisting, and the answer is attached
		// to the error status for the caller.
		if (response == null || response.isError()) {
			String why = response == null ? String.valueOf(error) : String.join("\n", response.getMessages()); //$NON-NLS-1$
			return new EndevorStatus<ProcessedActionResponse>(IStatus.ERROR, UIPlugin.PLUGIN_ID, action + ": " + why, response); //$NON-NLS-1$
		}
		// Relisting on the same monitor also sets this connection as the view's connection. Its
		// answer is logged inside but not checked here.
		listPackages(conn, monitor);
		return new EndevorStatus<ProcessedActionResponse>(IStatus.OK, UIPlugin.PLUGIN_ID,
				action + " " + Messages.PackageViewController_Ended, response); //$NON-NLS-1$
	}

	/**
	 * GET the packages with the given queries (null: not sent) and log the answer.
	 * @return the answer, or null when none came
	 */
	private static ProcessedActionResponse getPackages(Connection conn, String action, String status, String type,
			String enterprise, String promotion, String approver, String name, IProgressMonitor monitor) {
		EndevorServiceRest.DatasourcePackages client = EndevorRestManager.getInstance().packageAPIResource(conn);
		ProcessedActionResponse response = null;
		Exception error = null;
		try {
			// The fifth query is never sent. Every null argument is left out of the request.
			response = new ProcessedActionResponse(client.getAsJson(status, type, enterprise, promotion, null, approver,
					name, String.class, monitor));
		} catch (WebApplicationException e) {
			error = e;
			response = new ProcessedActionResponse(
					e.getResponse().hasEntity() ? e.getResponse().readEntity(String.class) : null);
		} catch (RuntimeException e) {
			error = e;
		} finally {
			client.closeClient();
		}
		EndevorRestManager.logResult(response, conn.getConnectionName(), action, error);
		return response;
	}

	/**
	 * One element is made per row, in the answer's order, and both UI flags start false.
	 */
	private static ArrayList<PackageViewElement> toElements(ProcessedActionResponse response) {
		ArrayList<PackageViewElement> list = new ArrayList<PackageViewElement>();
		for (PackageJsonBean bean : response.getProcessedData(PackageJsonBean.class)) {
			list.add(new PackageViewElement(bean));
		}
		return list;
	}

	/**
	 * Lets enum or other filter values be passed as their text, and keeps null as "not sent".
	 */
	private static String str(Object value) {
		return value == null ? null : value.toString();
	}

	private static String yesNo(boolean value) {
		return value ? "yes" : "no"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
