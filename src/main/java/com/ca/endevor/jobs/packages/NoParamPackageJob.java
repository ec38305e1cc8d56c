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

import java.util.ArrayList;

import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Response;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Handles job execution for APPROVE, COMMIT, DENY, EXECUTE and RESET package
 */
public class NoParamPackageJob extends Job implements RESTServiceJob {
  /**
   * Shared by every NoParamPackageJob. The first constructed job sets it and later jobs reuse it.
   */
  @SuppressWarnings("hiding")
  private static PackageViewController pvc; // controls the package view
  private String action;
  private Connection conn;
  private String packageAction;
  private String packageName;
  private volatile int status = IStatus.INFO; // the completion status of the job
  private ArrayList<String> notesList;
  private EndevorServiceRest.DatasourcePackages endevorPackages;

  /**
   * @param action
   *          the package action to execute
   * @param conn
   *          the connection
   * @param packageName
   *          the package to act upon
   * @param endevorPackages
   *          the packages REST client
   */
  public NoParamPackageJob(String action, Connection conn, String packageName, EndevorServiceRest.DatasourcePackages endevorPackages) {
    // The job name is built from conn before any field is set, so conn must be non-null here.
    super(Messages.NoParamPackageJob_Endevor + action + Messages.NoParamPackageJob_package + " " + packageName + Messages.NoParamPackageJob_in + conn.getConnectionName()); //$NON-NLS-1$

    if (pvc == null) {
      pvc = PackageViewController.getInstance();
    }
    this.action = action;
    this.conn = conn;
    this.packageName = packageName;
    this.endevorPackages = endevorPackages;

    // Used both as the plug-in identifier of every returned status and as the prefix of its
    // message.
    packageAction = Messages.NoParamPackageJob_Package + action;
  }

  /**
   * Adds the notes passed to the Approve and Deny requests. With the other constructor, notesList
   * stays null.
   */
  public NoParamPackageJob(String action, Connection conn, String packageName, EndevorServiceRest.DatasourcePackages endevorPackages,
      ArrayList<String> notesList) {
    this(action, conn, packageName, endevorPackages);
    this.notesList = notesList;
  }

  /**
   * Runs the specified package action
   * 
   * @param monitor
   *          progress monitor
   * @return IStatus code
   */
  @Override
  protected final IStatus run(IProgressMonitor monitor) {
    ProcessedActionResponse response = null; // action response from Endevor
    PackageViewElement pve = null; // object present on view
    String resultJSON = ""; // contains the JSON across all REST calls
    boolean needPkgsForApproval = false; // used to determine if packages for approval list needs refreshing

    try {
      UIPlugin.logInfo("[" + conn.getConnectionName() + "] - " + action + Messages.NoParamPackageJob_package + " " //$NON-NLS-1$
          + (packageName == null ? "" : packageName)); //$NON-NLS-1$

      /*
       * refresh the package for which the action is executed
       */
      pve = conn.getPackageList().getElement(packageName);
      // Marks the package as executing before the request is sent, so the view refreshes it while
      // the job runs.
      pvc.setRefreshForExecutingPkgs(pve);

      // Execute the specified action and process the response
      try {
        // Matching is exact and case-sensitive, so "approve" falls to default. A null action
        // throws NullPointerException, which the outer catch turns into a failure status.
        switch (action) {
        case "Approve": //$NON-NLS-1$
          resultJSON = endevorPackages.packagenameApprove(packageName, this.notesList).putAsJson(String.class, monitor);
          // Set only after the request returns without throwing, so a failed Approve does not
          // refresh the approval list.
          needPkgsForApproval = true;
          break;
        case "Commit": //$NON-NLS-1$
          resultJSON = endevorPackages.packagenameCommit(packageName).putAsJson(String.class, monitor);
          break;
        case "Deny": //$NON-NLS-1$
          resultJSON = endevorPackages.packagenameDeny(packageName, notesList).putAsJson(String.class, monitor);
          needPkgsForApproval = true;
          break;
        case "Execute": //$NON-NLS-1$
          resultJSON = endevorPackages.packagenameExecute(packageName).putAsJson(String.class, monitor);
          /*
           * The list of packages for approval is only refreshed after executing a promotion package.
           */
          if (pve.getPromPkg().equals("Y")) { //$NON-NLS-1$
            // pve is dereferenced here after the request has already been sent.
            needPkgsForApproval = true;
          }
          break;
        case "Reset": //$NON-NLS-1$
          resultJSON = endevorPackages.packagenameReset(packageName).putAsJson(String.class, monitor);
          break;
        default:
          return new Status(IStatus.ERROR, packageAction, Messages.NoParamPackageJob_InvalidPackageAction + action);
        }
      } catch (WebApplicationException e) {
        // When the error response has no body, resultJSON keeps its initial "" and that empty text
        // is parsed and reported.
        Response errResponse = e.getResponse();
        if (errResponse.hasEntity()) {
          resultJSON = errResponse.readEntity(String.class);
        }

        response = new ProcessedActionResponse(resultJSON);
        pvc.syncWithUI(0, response, conn, pve); // bad news, service failed
        EndevorRestManager.logResult(response, conn.getConnectionName(),
            action + Messages.NoParamPackageJob_package + " " + packageName, e); //$NON-NLS-1$
        // A service failure is reported with INFO severity rather than ERROR, with the raw
        // response text appended.
        return new EndevorStatus(IStatus.INFO, packageAction, packageAction + Messages.Failed + "\n" + Messages.JSON + resultJSON, response); //$NON-NLS-1$
      }

      /*
       * the job was canceled while the request was running
       */
      if (status == IStatus.CANCEL) {
        // canceling() sets status while the request blocks. The request itself is not interrupted;
        // its result is discarded here once it returns.
        pvc.syncWithUI(0, null, conn, pve);
        return new Status(status, packageAction, packageAction + Messages.Canceled);
      }

      // Reached when the client returns null instead of a body. status is still INFO here, because
      // CANCEL was handled above.
      if (resultJSON == null) {
        EndevorRestManager.logResult(response, conn.getConnectionName(),
            Messages.NoParamPackageJob_InvalidPackageAction + " " + packageName, null);
        return new EndevorStatus(status, Messages.NoParamPackageJob_InvalidPackageAction,
            UIPlugin.bind("PackageViewController.NoServer")); //$NON-NLS-1$
      }

      /*
       * Happy Day
       */
      response = new ProcessedActionResponse(resultJSON);
      pvc.syncWithUI(1, response, conn, pve); // update package
      EndevorRestManager.logResult(response, conn.getConnectionName(), action + Messages.NoParamPackageJob_package + " " + packageName,
          null);

    } catch (Exception e) {
      // Any other exception, including a null pve or action, is reported to the view through a
      // synthetic ActionResponse built from a fixed code.
      pvc.syncWithUI(0, new ActionResponse(Integer.toString(1000), null), conn, pve);
      EndevorRestManager.logResult(conn.getConnectionName(),
          action + Messages.NoParamPackageJob_package + ' ' + (packageName == null ? "" : packageName), e); //$NON-NLS-1$

      return new Status(IStatus.INFO, packageAction, packageAction + Messages.Failed, e);
    } finally {
      // Runs on every exit from the try, including the default-action return and the cancel
      // return. So an Approve or Deny that completed is followed by an approval-list refresh even
      // if the job was cancelled meanwhile.
      if (needPkgsForApproval) {
        PackageViewController.getInstance().getListOfPackagesForApproval(conn);
      }
    }

    // Reached only from the success path above.
    return new EndevorStatus(IStatus.OK, packageAction, packageAction + Messages.Ended, response);
  }

  /**
   * Canceling method triggered when the job is canceled
   */
  @Override
  protected final void canceling() {
    // May be called from another thread while run is still blocked on the request.
    super.canceling();
    status = IStatus.CANCEL;
    UIPlugin.logInfo("[" + conn.getConnectionName() + "] - " + action + Messages.NoParamPackageJob_package + Messages.HasBeenCancelled); //$NON-NLS-1$
  }

  @Override
  public void closeClient() {
    endevorPackages.closeClient();
  }
}
