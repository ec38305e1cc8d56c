/*
 * Wizard that defines a new package. setPackageName and setModelPackageName must be called before
 * addPages, because addPages copies those values into the pages it creates. performFinish passes
 * the define page's parameters to PackageViewController and always returns true.
 */
package com.ca.endevor.ui.wizards;

import com.ca.endevor.model.PackageViewController;

import org.eclipse.jface.wizard.Wizard;

public class CreatePackageWizard extends Wizard {

	private DefinePackagePage packagedefinePage;
    private String packageName;
    private String modelPackageName;

    public CreatePackageWizard() {
        super();
        this.setWindowTitle(com.ca.endevor.ui.Messages.CreatePackageWizard_Title);
    }

	@Override
	public final void addPages() {
		
		this.packagedefinePage = new DefinePackagePage();
		packagedefinePage.setPackageName(this.packageName);
		packagedefinePage.setModelPackage(this.modelPackageName);
		addPage(this.packagedefinePage);
		// The notes page receives only the package name, not the model package.
		addPage(new PackageNotesPage(this.packageName));
		
	}


	@Override
	public final boolean performFinish() {
		PackageViewController.getInstance()
			.definePackage(this.packagedefinePage.getDefinePackageParameters(), true);
		return true;
		
	}

	public final void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	/**
	 * Sets the name of the package used as the model for the new package.
	 */
	public final void setModelPackageName(String modelPackageName) {
		this.modelPackageName = modelPackageName;
	}
	
	@Override
	public final boolean canFinish() {
		// Only the page currently shown is checked, so finishing never waits on the other page.
		return getContainer().getCurrentPage().isPageComplete();
	}
}
