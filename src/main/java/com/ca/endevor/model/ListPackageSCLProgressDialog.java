package com.ca.endevor.model;

import com.ca.endevor.ui.UIPlugin;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * UI component to start a LIST PACKAGE SCL action and open a Progress-Dialog
 *
 */
public class ListPackageSCLProgressDialog implements Runnable {

	private File fileSCL = null;
	private String packageName = "";
	private Connection repo;
	private boolean ok = false;

	/**
	 * @return boolean <code>true</code> in case everything went ok, <code>false</code> if an error occurred
	 */
	public final boolean isOK() {
		return ok;
	}

	/**
	 * Constructor
	 * @param pkgName
	 * @param packageSCLFile the SCL file to write to
	 * @param conn
	 */
	public ListPackageSCLProgressDialog(String pkgName, File packageSCLFile, Connection conn){
		this.packageName = pkgName;
		fileSCL = packageSCLFile;
		repo = conn;
	}

	/**
	 * Handle the Progress-Dialog and start the back ground process
	 */
	@Override
	public final void run(){
		IWorkbench workbench = PlatformUI.getWorkbench();
		// With no active window there is no shell to parent the dialog; nothing runs and isOK
		// stays false.
		IWorkbenchWindow activeWindow = workbench.getActiveWorkbenchWindow();
		if (activeWindow == null) {
			return;
		}

		ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(activeWindow.getShell());
		try {
			ListPackageSCL listPackageSCL = new ListPackageSCL(packageName, fileSCL, repo);
			// fork=true runs the listing off the UI thread; cancelable=true shows a Cancel button.
			progressDialog.run(true, true, listPackageSCL);
			// ListPackageSCL swallows its own errors, so a dialog that was not cancelled can still
			// hide a failure; both conditions are needed.
			ok = (progressDialog.getReturnCode() != Window.CANCEL) && listPackageSCL.isSuccess();
		}  catch (InvocationTargetException e) {
			UIPlugin.logError(e);
		} catch (InterruptedException e) {
			UIPlugin.logError(e);
		}
	}

}
