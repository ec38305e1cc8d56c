/*
 * Runs the list-package-SCL request as a progress-monitored operation. It gets a package REST
 * resource for the stored connection and asks the shared PackageViewController to write the
 * package's SCL into the given file. The REST client is closed in the finally block whether or not
 * the request succeeds. Failures are not rethrown: they clear the success flag and show an error
 * dialog on the UI thread, so callers read isSuccess after run returns.
 */
package com.ca.endevor.model;

import com.ca.endevor.service.EndevorServiceRest;
import com.ca.endevor.ui.UIPlugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

/**
 * Retrieve the LIST PACKAGE SCL for a package
 *
 * implements IRunnableWithProgress --> to be operated in a background process
 * to show the Progressbar.
 *
 */
class ListPackageSCL implements IRunnableWithProgress {

	private String packageName = "";
	private File sclFile = null;
	private Connection repo = null;
	/**
	 * Starts true and is cleared only in the catch block of run, so it reads true even before run
	 * has been called.
	 */
	private boolean success = true;

	public boolean isSuccess() {
		return success;
	}

	ListPackageSCL(String pkgName, File f, Connection c) {
		this.packageName = pkgName;
		this.sclFile = f;
		this.repo = c;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void run(final IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		PackageViewController pvc = PackageViewController.getInstance();
		EndevorServiceRest.DatasourcePackages endevorPackages =
				EndevorRestManager.getInstance().packageAPIResource(repo);

		// IProgressMonitor.UNKNOWN: the dialog shows busy progress with no fixed total.
		monitor.beginTask(UIPlugin.bind(
				"ListPackageSCLProgressDialog.Text"), IProgressMonitor.UNKNOWN); //$NON-NLS-1$
		try {
			pvc.listSCLPackage(packageName, sclFile, endevorPackages, monitor);
		} catch (final Exception e) {
			success = false;
			// SWT widgets may only be used on the display thread, and run can execute on a worker
			// thread; syncExec runs the popup there and blocks until it is dismissed.
			Display.getDefault().syncExec(new Runnable() {
				@Override
				public void run() {
					MessageDialog.openError(PlatformUI.getWorkbench().
							getActiveWorkbenchWindow().getShell(),
							UIPlugin.bind(
							"ListPackageSCLProgressDialog.ErrorPopup.Title"), //$NON-NLS-1$
							e.getMessage()
							);
				}
			});
		} finally {
			// The null check keeps a missing resource from raising a NullPointerException here
			// that would replace an exception already being handled.
			if (endevorPackages != null) {
				endevorPackages.closeClient();
			}
		}
	}

}
