/*
 * Wizard dialog for adding elements that can offer one extra button to stop the whole run. When
 * built for several elements, it puts the button in the button bar, and pressing it closes the
 * dialog with CANCEL_ALL as the return code instead of the usual cancel.
 */
package com.ca.endevor.ui.wizards;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Wizard dialog of the add element wizard. When several elements are processed one after the
 * other it has a "cancel all remaining" button, which closes the dialog with {@link #CANCEL_ALL}.
 */
public class ElementWizardDialog extends WizardDialog {

	/** Return code of the "cancel all remaining" button. */
	public static final int CANCEL_ALL = 21;

	/**
	 * Fixed at construction; the button bar is built once, so changing it later would have no
	 * effect.
	 */
	private final boolean multipleElements;

	/**
	 * @param parentShell the parent shell
	 * @param wizard the add element wizard
	 * @param multipleElements true to show the "cancel all remaining" button
	 */
	public ElementWizardDialog(Shell parentShell, AddElementWizard wizard, boolean multipleElements) {
		super(parentShell, wizard);
		this.multipleElements = multipleElements;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		if (multipleElements) {
			// Created before the standard buttons, so it sits ahead of Back, Next, Finish and
			// Cancel in the bar.
			createButton(parent, CANCEL_ALL, Messages.AddElementWizardDialog_CancellAllRemain_btn, false);
		}
		super.createButtonsForButtonBar(parent);
	}

	@Override
	protected void buttonPressed(int buttonId) {
		if (buttonId == CANCEL_ALL) {
			// Setting the code before close makes the dialog's open return CANCEL_ALL rather than
			// a standard code; the ID must not clash with the dialog's other button IDs.
			setReturnCode(CANCEL_ALL);
			close();
		} else {
			super.buttonPressed(buttonId);
		}
	}
}
