/*
 * Ships one named package as a background Eclipse job. The constructor stores the connection,
 * package name and REST client, and setOptions supplies the ship parameters. run marks the
 * package's view element as executing, then sends one blocking PUT request. It parses the returned
 * JSON into a ProcessedActionResponse, pushes that response to the shared view controller and logs
 * it. Cancellation is recorded through a volatile status that run checks only after the request
 * returns. Every failure path returns an INFO-level status rather than ERROR.
 */
package com.ca.endevor.jobs.packages;

import com.ca.endevor.jobs.RESTServiceJob;
import com.ca.endevor.model.Connection;
import com.ca.endevor.model.EndevorRestManager;
import com.ca.endevor.model.PackageViewController;
import com.ca.endevor.model.PackageViewElement;
import com.ca.endevor.service.ActionResponse;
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
 * Handles job execution for SHIP package
 */
public class ShipPackageJob extends Job implements RESTServiceJob {
  /**
   * Shared by all instances; the first constructor call fills it from the controller singleton.
   */
  @SuppressWarnings("hiding")
  private static PackageViewController pvc; // controls the package view
  private Connection conn;
  private String packageName;
  private String option;
  private String destination;
  private String prefix;
  /**
   * Stays INFO unless canceling(), which runs on another thread, sets it to CANCEL. It is volatile
   * so that run sees that write.
   */
  private volatile int status = IStatus.INFO; // the completion status of the job
  private EndevorServiceRest.DatasourcePackages client;

  /**
   * @param name
   *          the job name
   * @param conn
   *          the connection
   * @param packageName
   *          the package to act upon
   * @param client
   *          the packages REST client
   */
  public ShipPackageJob(String name, Connection conn, String packageName, EndevorServiceRest.DatasourcePackages client) {
    super(name);

    if (pvc == null) {
      pvc = PackageViewController.getInstance();
    }

    this.client = client;
    this.conn = conn;
    this.packageName = packageName;

    setPriority(SHORT);
  }

  /**
   * run passes these three values to the ship request exactly as they are, so any value never set
   * here is sent as null.
   */
  public final void setOptions(String parDestination, String parOption, String parPrefix) {
    this.destination = parDestination;
    this.option = parOption;
    this.prefix = parPrefix;
  }

  /**
   * Runs the ship package action
   * 
   * @param monitor
   *          progress monitor
   * @return IStatus code
   */
  @Override
  protected IStatus run(IProgressMonitor monitor) {
    ProcessedActionResponse response = null; // action response from Endevor
    PackageViewElement pve = null; // object present on view
    // Starts empty, so an HTTP error with no body still produces a response parsed from "" rather
    // than from null.
    String resultJSON = "";

    try {
      UIPlugin.logInfo("[" + conn.getConnectionName() + "] - " + Messages.ShipPackageJob_ShipPackage + " " //$NON-NLS-1$
          + (packageName == null ? "" : packageName)); //$NON-NLS-1$

      /*
       * refresh the package for which the action is executed
       */
      pve = conn.getPackageList().getElement(packageName);
      // Marks the element as executing before the request, so the view can show it during the
      // call.
      pvc.setRefreshForExecutingPkgs(pve);

      try {
        // Blocks until the server answers. An HTTP error status arrives as a
        // WebApplicationException handled below.
        resultJSON = client.packagenameShip(packageName).putAsJson(destination, option, prefix, String.class, monitor);
      } catch (WebApplicationException e) {
        Response errorResponse = e.getResponse();

        if (errorResponse.hasEntity()) {
          resultJSON = errorResponse.readEntity(String.class);
        }

        response = new ProcessedActionResponse(resultJSON);
        pvc.syncWithUI(0, response, conn, pve); // bad news
        EndevorRestManager.logResult(response, conn.getConnectionName(), Messages.ShipPackageJob_ShipPackage + ' ' + packageName, e);
        // A server-side failure returns INFO with the raw JSON in the message and the parsed
        // response attached, not ERROR.
        return new EndevorStatus(
            IStatus.INFO, Messages.ShipPackageJob_PackageShip, Messages.ShipPackageJob_PackageShip + Messages.Failed + "\n"
                + Messages.JSON + resultJSON,
            response);
      }

      /*
       * the job was canceled while the request was running
       */
      if (status == IStatus.CANCEL) {
        // The request has already completed when this check runs. Its result is discarded, and the
        // view is synced with a null response.
        pvc.syncWithUI(0, null, conn, pve);
        return new Status(status, Messages.ShipPackageJob_PackageShip, Messages.ShipPackageJob_PackageShip + Messages.Canceled);
      }

      // A null body is logged with a null response, and the returned status carries the current
      // status value, INFO unless canceled.
      if (resultJSON == null) {
        EndevorRestManager.logResult(response, conn.getConnectionName(), Messages.ShipPackageJob_PackageShip + ' ' + packageName, null);
        return new EndevorStatus(status, Messages.ShipPackageJob_PackageShip, UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
      }

      /*
       * Happy Day
       */
      response = new ProcessedActionResponse(resultJSON);
      pvc.syncWithUI(0, response, conn, pve); // update package
      EndevorRestManager.logResult(response, conn.getConnectionName(), Messages.ShipPackageJob_ShipPackage + ' ' + packageName, null);

    } catch (Exception e) {
      // Any other exception, for example from the package lookup or the parsing, reaches the view
      // as an ActionResponse with code "1000" and no body.
      pvc.syncWithUI(0, new ActionResponse(Integer.toString(1000), null), conn, pve);
      EndevorRestManager.logResult(conn.getConnectionName(), Messages.ShipPackageJob_ShipPackage + ' ' + (packageName == null ? "" : packageName), e); //$NON-NLS-1$

      return new Status(IStatus.INFO, Messages.ShipPackageJob_PackageShip, Messages.ShipPackageJob_PackageShip + Messages.Failed, e);
    }

    // Only this path returns OK, carrying the parsed server response for callers.
    return new EndevorStatus(IStatus.OK, Messages.ShipPackageJob_PackageShip, Messages.ShipPackageJob_PackageShip + Messages.Ended, response);
  }

  /**
   * Canceling method triggered when the job is canceled
   */
  @Override
  protected final void canceling() {
    super.canceling();
    status = IStatus.CANCEL;
    UIPlugin.logInfo("[" + conn.getConnectionName() + "] - " + Messages.ShipPackageJob_ShipPackage + Messages.HasBeenCancelled); //$NON-NLS-1$
  }

  @Override
  public void closeClient() {
    // Releases the REST client given to the constructor.
    client.closeClient();
  }

}
