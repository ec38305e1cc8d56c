/*
 * Last page of the new-repository wizard: it shows package filter controls and, on finish, stores
 * the chosen filter on the wizard's connection and registers that connection with
 * RepositoryController. createControl must run before finish, since conn is fetched from the
 * wizard only there. canFlipToNextPage returning false and getNextPage returning null keep this
 * the final page.
 */
package com.ca.endevor.ui.wizards;

import com.ca.endevor.model.Connection;
import com.ca.endevor.model.PackageFilter;
import com.ca.endevor.model.RepositoryController;
import com.ca.endevor.ui.PackageFilterDialogPage;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;

public class EndevorInventoryFilterPage extends WizardPage {
	
	private PackageFilterDialogPage packageFilterDialog;
	private NewRepositoryWizard parentwizard;
	private Connection conn;
	private PackageFilter packageFilterOptions;
	//
	// Creates a new filtering options wizard page
	//
	public EndevorInventoryFilterPage() {
		super("wizardPage"); //$NON-NLS-1$
		setTitle("CA Endevor SCM Filtering Options");
		setDescription("Please specify CA Endevor SCM repository filtering options");
		packageFilterDialog = new PackageFilterDialogPage();
	}

	//
	// Creates the controls for this wizard page
	//
	@Override
	public void createControl(Composite parent) {

		Composite container = new Composite(parent, SWT.NULL);
		setControl(container);
		container.setLayout(new FormLayout());
		// The cast requires the page to be hosted by a NewRepositoryWizard.
		parentwizard = (NewRepositoryWizard) getWizard();
		conn = parentwizard.getConn();
		packageFilterDialog.createControl(container);
		// Defaults are applied after createControl has built the dialog's widgets inside this
		// container.
		packageFilterDialog.initializeDefaults();
	}

	//
	// Performs finish actions for this wizard page
	//
	public final boolean finish() {
		parentwizard = (NewRepositoryWizard) getWizard();
		// Reads the filter from the embedded dialog just before it is stored on the connection.
		setPackageFilteringOptions();
		conn.setPackageFilter(packageFilterOptions);
		RepositoryController.getInstance().
			addConnection(conn, parentwizard.isRefresh());
		return true;
	}
	
	@Override
	public final boolean canFlipToNextPage() {
		return false;
	}

	@Override
	public IWizardPage getNextPage() {
		return null;
	}

	@Override
	public final IWizardPage getPreviousPage() {
		 return super.getPreviousPage();
	}
	
	@Override
	public boolean isCurrentPage() {
		return super.isCurrentPage();
	}

	private void setPackageFilteringOptions() {
		packageFilterOptions = packageFilterDialog.getPackageFilter();
	}

}
