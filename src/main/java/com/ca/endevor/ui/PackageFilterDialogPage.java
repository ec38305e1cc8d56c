/*
 * Builds the package filter controls inside a given composite and converts between them and a
 * PackageFilter. createControl must run first, because initializeDefaults and getPackageFilter use
 * the widgets it creates. The labels of the status boxes and radios come from comma-separated
 * messages. Radio order doubles as enum order: each radio group's selected index is used as the
 * ordinal of PackageType, PackagePromotion or EnterprisePackage. The "do not load" box enables or
 * disables everything else.
 */
package com.ca.endevor.ui;

import com.ca.endevor.model.PackageFilter;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The controls of a connection's package filter: do not load, package name, statuses, package
 * type, promotion and enterprise packaging. Used by the connection wizard.
 */
public class PackageFilterDialogPage {

	private Button doNotLoadButton;
	private Text nameText;
	/** One box per PackageFilter.PackageStatusList value, in its order. */
	private Button[] statusButtons;
	/** Radios in the order of the enum values (A, S, E). */
	private Button[] typeButtons;
	/** Radios in the order of the enum values (A, P, X). */
	private Button[] promotionButtons;
	/** Radios in the order of the enum values (A, E, X). */
	private Button[] enterpriseButtons;

	/**
	 * Creates the controls in the parent; a parent with a FormLayout gets them over its whole
	 * area.
	 * @param parent the parent composite
	 */
	public void createControl(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		area.setLayout(new GridLayout(2, false));
		// Attaching all four edges at 0% and 100% makes the area fill a FormLayout parent. Any
		// other layout keeps its own sizing.
		if (parent.getLayout() instanceof FormLayout) {
			FormData data = new FormData();
			data.left = new FormAttachment(0);
			data.right = new FormAttachment(100);
			data.top = new FormAttachment(0);
			data.bottom = new FormAttachment(100);
			area.setLayoutData(data);
		}
		doNotLoadButton = new Button(area, SWT.CHECK);
		doNotLoadButton.setText(Messages.PackageFilterDialogPage_DoNotLoad);
		GridDataFactory.fillDefaults().span(2, 1).applyTo(doNotLoadButton);
		// Toggling the box disables the other controls at once.
		doNotLoadButton.addListener(SWT.Selection, e -> updateEnablement());

		new Label(area, SWT.NONE).setText(Messages.PackageFilterDialogPage_PackageName);
		nameText = new Text(area, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, false).applyTo(nameText);

		// Four columns, so eight status boxes form two rows of four.
		Group statusGroup = group(area, Messages.PackageFilterDialogPage_Status, 4);
		String[] statusLabels = Messages.PackageFilterDialogPage_Statuses.split(","); //$NON-NLS-1$
		statusButtons = new Button[statusLabels.length];
		for (int i = 0; i < statusLabels.length; i++) {
			statusButtons[i] = new Button(statusGroup, SWT.CHECK);
			statusButtons[i].setText(statusLabels[i]);
		}
		// Each radio group gets one column per label, so its choices sit on one row.
		typeButtons = radios(area, Messages.PackageFilterDialogPage_Type, Messages.PackageFilterDialogPage_Types);
		promotionButtons = radios(area, Messages.PackageFilterDialogPage_Promotion,
				Messages.PackageFilterDialogPage_Promotions);
		enterpriseButtons = radios(area, Messages.PackageFilterDialogPage_Enterprise,
				Messages.PackageFilterDialogPage_Enterprises);
	}

	/**
	 * Sets the controls to the values of a new (not filtering) package filter.
	 */
	public void initializeDefaults() {
		PackageFilter filter = new PackageFilter();
		doNotLoadButton.setSelection(filter.isDoNotLoad());
		nameText.setText(filter.getPackageName());
		// Every status box starts checked; the statuses of the new filter are not read here.
		for (Button button : statusButtons) {
			button.setSelection(true);
		}
		// Selects the radio whose index equals the enum ordinal. An ordinal past the last radio
		// leaves the group with no selection.
		select(typeButtons, filter.getPackageType().ordinal());
		select(promotionButtons, filter.getPackagePromotion().ordinal());
		select(enterpriseButtons, filter.getEnterprisePackage().ordinal());
		// setSelection does not fire SWT.Selection, so the enablement must be applied explicitly
		// after setting the "do not load" box.
		updateEnablement();
	}

	/**
	 * @return a package filter of the values in the controls ("*" for an empty name)
	 */
	public PackageFilter getPackageFilter() {
		String name = nameText.getText().trim();
		boolean[] s = new boolean[statusButtons.length];
		for (int i = 0; i < s.length; i++) {
			s[i] = statusButtons[i].getSelection();
		}
		// The name is trimmed and blank becomes "*": "  AB " gives "AB", "   " gives "*". The
		// status constructor takes the first eight boxes in order, and each enum comes from its
		// group's selected radio index.
		return new PackageFilter(doNotLoadButton.getSelection(), name.isEmpty() ? "*" : name, //$NON-NLS-1$
				new PackageFilter.Status(s[0], s[1], s[2], s[3], s[4], s[5], s[6], s[7]),
				PackageFilter.PackageType.values()[selected(typeButtons)],
				PackageFilter.PackagePromotion.values()[selected(promotionButtons)],
				PackageFilter.EnterprisePackage.values()[selected(enterpriseButtons)]);
	}

	/** The filter controls mean nothing when the packages are not loaded. */
	private void updateEnablement() {
		boolean enabled = !doNotLoadButton.getSelection();
		nameText.setEnabled(enabled);
		// Covers every filter control except the "do not load" box itself.
		for (Button[] buttons : new Button[][] { statusButtons, typeButtons, promotionButtons, enterpriseButtons }) {
			for (Button button : buttons) {
				button.setEnabled(enabled);
			}
		}
	}

	private static Group group(Composite area, String title, int columns) {
		Group group = new Group(area, SWT.NONE);
		group.setText(title);
		group.setLayout(new GridLayout(columns, false));
		GridDataFactory.fillDefaults().grab(true, false).span(2, 1).applyTo(group);
		return group;
	}

	/** A group of radios, labels comma-separated. */
	private static Button[] radios(Composite area, String title, String labels) {
		String[] texts = labels.split(","); //$NON-NLS-1$
		// A group with three labels gets three columns and three radios.
		Group group = group(area, title, texts.length);
		Button[] buttons = new Button[texts.length];
		for (int i = 0; i < texts.length; i++) {
			// SWT radios that share a parent Group exclude each other, so selecting one clears the
			// rest without extra code.
			buttons[i] = new Button(group, SWT.RADIO);
			buttons[i].setText(texts[i]);
		}
		return buttons;
	}

	private static void select(Button[] buttons, int index) {
		for (int i = 0; i < buttons.length; i++) {
			// Ensures exactly the indexed radio is on and all others are off.
			buttons[i].setSelection(i == index);
		}
	}

	private static int selected(Button[] buttons) {
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].getSelection()) {
				return i;
			}
		}
		// With no radio selected, the first enum value is returned, so getPackageFilter always has
		// a valid ordinal.
		return 0;
	}
}
