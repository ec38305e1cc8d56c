/*
 * Collects the name, description, options and notes of a package to define, and checks the name
 * and description as they are typed. createControl builds the fields from the name and model
 * package set beforehand. A modify listener on each text field reruns validate, which shows the
 * first problem and keeps the page incomplete until there is none. getDefinePackageParameters then
 * reads the controls into a DefinePackageParameters and adds the note lines of every
 * PackageNotesPage in the wizard.
 */
package com.ca.endevor.ui.wizards;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * First page of CreatePackageWizard: name, description and options of the package to define.
 * The package's SCL is the local SCL file of the same name (see PackageList.writeToPackage).
 */
public class DefinePackagePage extends WizardPage {

	/**
	 * What the wizard collects to define a package; PackageViewController.definePackage sends it
	 * to the server (multipart parts of the same names).
	 */
	public static class DefinePackageParameters {
		/** Package name (upper case, 1 to 16 characters). */
		public String packageName;
		/** Package description. */
		public String description;
		/** Package the new one is modelled on, or null. */
		public String modelPackage;
		/** "S" standard or "E" emergency. */
		public String type = "S"; //$NON-NLS-1$
		/** Sharable package. */
		public boolean sharable;
		/** Backout enabled. */
		public boolean backout = true;
		/** Append the SCL to a package that exists already. */
		public boolean append;
		/** Promotion package. */
		public boolean promotion;
		/** Cast the package after the define. */
		public boolean cast;
		/** Note lines (from PackageNotesPage). */
		public List<String> notes = new ArrayList<String>();
	}

	/**
	 * Used as the text limit of the name field and of the model package field.
	 */
	private static final int NAME_LENGTH = 16;
	private static final int DESCRIPTION_LENGTH = 50;

	/**
	 * Read only by createControl, so a name set after the controls exist is not shown.
	 */
	private String packageName;
	/**
	 * Shown only by createControl but also copied by getDefinePackageParameters, so a later change
	 * reaches the parameters and not the display.
	 */
	private String modelPackage;
	private Text nameText;
	private Text descriptionText;
	private Button emergencyButton;
	private Button sharableButton;
	private Button backoutButton;
	private Button appendButton;
	private Button promotionButton;
	private Button castButton;

	/**
	 * Creates the page.
	 */
	public DefinePackagePage() {
		super("definePackagePage"); //$NON-NLS-1$
		setTitle("Define Package");
		setDescription("Name, description and options of the new package");
		setPageComplete(false);
	}

	@Override
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NULL);
		container.setLayout(new GridLayout(2, false));
		// The initial name is set before the modify listener is added, so validate does not run
		// before descriptionText exists.
		nameText = addText(container, "Package name:", packageName, NAME_LENGTH);
		descriptionText = addText(container, "Description:", null, DESCRIPTION_LENGTH);
		// The model package field is created only for a non-empty name and is read-only; the
		// parameters take the field value, not this control.
		if (modelPackage != null && !modelPackage.isEmpty()) {
			addText(container, "Model package:", modelPackage, NAME_LENGTH).setEditable(false);
		}
		emergencyButton = addCheck(container, "Emergency package", false);
		sharableButton = addCheck(container, "Sharable package", false);
		// Backout starts selected, matching the default of DefinePackageParameters.backout.
		backoutButton = addCheck(container, "Enable backout", true);
		appendButton = addCheck(container, "Append SCL to an existing package", false);
		promotionButton = addCheck(container, "Promotion package", false);
		castButton = addCheck(container, "Cast the package after the define", false);
		setControl(container);
		validate();
	}

	/**
	 * The value is set before the listener is added, so filling a field never fires validate.
	 */
	private Text addText(Composite container, String label, String value, int limit) {
		new Label(container, SWT.NONE).setText(label);
		Text text = new Text(container, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		text.setTextLimit(limit);
		if (value != null) {
			text.setText(value);
		}
		text.addModifyListener(e -> validate());
		return text;
	}

	private Button addCheck(Composite container, String label, boolean selected) {
		Button button = new Button(container, SWT.CHECK);
		button.setText(label);
		button.setSelection(selected);
		// Spans both grid columns, because a check box has no separate label cell.
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		return button;
	}

	/**
	 * Checks run in order and only the first failure is shown; the name must be non-empty, match
	 * the pattern, and the description must be non-blank.
	 */
	private void validate() {
		String name = nameText.getText().trim();
		String error = null;
		if (name.isEmpty()) {
			error = "Enter the package name";
		} else if (!name.matches("[A-Za-z0-9@#$][A-Za-z0-9@#$_\\-]*")) { //$NON-NLS-1$
			error = "The package name holds characters that are not allowed";
		} else if (descriptionText.getText().trim().isEmpty()) {
			error = "Enter the package description";
		}
		setErrorMessage(error);
		setPageComplete(error == null);
	}

	/**
	 * @return the values of this page and the notes of the wizard's PackageNotesPage
	 */
	public DefinePackageParameters getDefinePackageParameters() {
		// Needs createControl to have run, since every control is read here.
		DefinePackageParameters params = new DefinePackageParameters();
		// A name typed as "pkg1 " is sent as "PKG1".
		params.packageName = nameText.getText().trim().toUpperCase();
		params.description = descriptionText.getText().trim();
		params.modelPackage = modelPackage;
		params.type = emergencyButton.getSelection() ? "E" : "S"; //$NON-NLS-1$ //$NON-NLS-2$
		params.sharable = sharableButton.getSelection();
		params.backout = backoutButton.getSelection();
		params.append = appendButton.getSelection();
		params.promotion = promotionButton.getSelection();
		params.cast = castButton.getSelection();
		// Notes are appended in page order; with no PackageNotesPage the list stays empty.
		for (IWizardPage page : getWizard().getPages()) {
			if (page instanceof PackageNotesPage) {
				params.notes.addAll(((PackageNotesPage) page).getNotes());
			}
		}
		return params;
	}

	/**
	 * @param modelPackage name of the package the new one is modelled on (before the page is shown)
	 */
	public void setModelPackage(String modelPackage) {
		this.modelPackage = modelPackage;
	}

	/**
	 * @param packageName the name shown first in the name field (before the page is shown)
	 */
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
}
