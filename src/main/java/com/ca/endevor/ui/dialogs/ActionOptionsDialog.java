/*
 * Builds the modal options dialog that the action subclasses share. createDialogArea lays out a
 * two-column grid: element and package info, the CCID and comment fields, the subclass's own
 * controls from createOptionControls, the override signout box, then the Remember and always-open
 * boxes. createButtonsForButtonBar picks the buttons from the context package and perElement.
 * buttonPressed copies the controls into the shared ActionOption, then calls applyOptions and,
 * when Remember is ticked, rememberOptions, and closes. The control fields are set only while
 * createDialogArea runs, so the subclass hooks must not run before the dialog is open.
 */
package com.ca.endevor.ui.dialogs;

import com.ca.endevor.element.actionopts.ActionOption;
import com.ca.endevor.model.entities.Element;
import com.ca.endevor.ui.Messages;
import com.ca.endevor.ui.UIPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Base of the action options dialogs. It edits the CCID, comment and override signout of the
 * options, the subclass edits the rest. On OK (or Replace) the choices are written to the
 * options; "Remember" also writes them to the pref_ao_* preferences the actions read, and the
 * "always open" box writes the preference that makes the action open this dialog.
 * <p>
 * open() returns IDialogConstants.OK_ID (0) to run the action (with a context package: append
 * the SCL to the package), CANCEL_ID (1) to cancel or skip this element, REPLACE_ID (10) to
 * replace the package SCL, or STOP_ID (6) to stop a run over several elements.
 */
public abstract class ActionOptionsDialog extends Dialog {

	/** Return code of the button that replaces the context package's SCL. */
	public static final int REPLACE_ID = 10;

	/**
	 * Edited in place; callers read the choices from this same object after open() returns OK or
	 * Replace.
	 */
	private final ActionOption options;
	/** True when the dialog opens for each of several elements: offers Skip and Stop. */
	private final boolean perElement;
	/**
	 * Never null after the constructor, which turns null into "", so isEmpty() alone decides
	 * whether the package line and the Append/Replace buttons appear.
	 */
	private final String contextPackage;
	private final String title;
	/** Preference key prefix of the action, e.g. "pref_ao_del_". */
	protected final String prefix;
	/**
	 * Set before open() to show the element line; subclasses also read it while building their
	 * controls, so a value set after the dialog area exists changes nothing on screen.
	 */
	protected Element element;
	/**
	 * Stays null when hasCcidComment() is false; buttonPressed tests only ccidText and assumes
	 * commentText was created with it.
	 */
	private Text ccidText;
	private Text commentText;
	/**
	 * Null when hasOverrideSignout() is false, so a subclass that reads it in rememberOptions
	 * needs that hook to return true.
	 */
	protected Button overrideButton;
	private Button rememberButton;
	private Button alwaysOpenButton;

	/**
	 * @param parentShell the parent shell
	 * @param options the options to edit
	 * @param perElement true when the dialog opens for each of several elements
	 * @param contextPackage the context package of a "to package" action, else null or ""
	 * @param title the dialog title
	 * @param prefix the preference key prefix of the action
	 */
	protected ActionOptionsDialog(Shell parentShell, ActionOption options, boolean perElement,
			String contextPackage, String title, String prefix) {
		super(parentShell);
		this.options = options;
		this.perElement = perElement;
		this.contextPackage = (contextPackage == null) ? "" : contextPackage; //$NON-NLS-1$
		this.title = title;
		this.prefix = prefix;
	}

	/**
	 * @param element the element the options are for, shown in the dialog
	 */
	public void setElement(Element element) {
		this.element = element;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(title);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite area = (Composite) super.createDialogArea(parent);
		area.setLayout(new GridLayout(2, false));
		// The element line appears only if setElement was called before open(); it shows the full
		// name followed by the type name in parentheses.
		if (element != null) {
			addInfo(area, Messages.ActionOptionsDialog_Element,
					element.getFullName() + " (" + element.getTypeName() + ")"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		if (!contextPackage.isEmpty()) {
			addInfo(area, Messages.ActionOptionsDialog_Package, contextPackage);
		}
		if (hasCcidComment()) {
			// The limits cap what can be typed: 12 characters of CCID and 40 of comment.
			ccidText = addText(area, Messages.ActionOptionsDialog_Ccid, options.getCcid(), 12);
			commentText = addText(area, Messages.ActionOptionsDialog_Comment, options.getComment(), 40);
		}
		// Subclass controls go between the comment and the override box in the same two-column
		// grid, so each of their rows must span or pair the columns to keep the alignment.
		createOptionControls(area);
		if (hasOverrideSignout()) {
			overrideButton = addCheck(area, Messages.ActionOptionsDialog_OverrideSignout,
					options.isOverrideSignout());
		}
		GridDataFactory.fillDefaults().span(2, 1).applyTo(new Label(area, SWT.SEPARATOR | SWT.HORIZONTAL));
		// Remember always starts unticked, so preferences are written only when the user asks each
		// time; always-open starts from the stored value under prefix plus
		// "always_open_ao_dialog".
		rememberButton = addCheck(area, Messages.ActionOptionsDialog_Remember, false);
		alwaysOpenButton = addCheck(area, Messages.ActionOptionsDialog_AlwaysOpen,
				store().getBoolean(prefix + "always_open_ao_dialog")); //$NON-NLS-1$
		return area;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		// A context package takes priority over perElement: a "to package" dialog never offers
		// Skip or Stop.
		if (!contextPackage.isEmpty()) {
			createButton(parent, IDialogConstants.OK_ID, Messages.ActionOptionsDialog_Append, true);
			createButton(parent, REPLACE_ID, Messages.ActionOptionsDialog_Replace, false);
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		} else if (perElement) {
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
			// Skip uses CANCEL_ID, so the caller receives the same code as a cancel and treats it
			// as skipping this one element.
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.SKIP_LABEL, false);
			createButton(parent, IDialogConstants.STOP_ID, IDialogConstants.STOP_LABEL, false);
		} else {
			super.createButtonsForButtonBar(parent);
		}
	}

	@Override
	protected void buttonPressed(int buttonId) {
		// Only OK and Replace save anything; Cancel, Skip and Stop leave both the options and the
		// preferences unchanged.
		if (buttonId == IDialogConstants.OK_ID || buttonId == REPLACE_ID) {
			if (ccidText != null) {
				// Trimmed, so "  ABC " is stored as "ABC" and a blank field becomes "".
				options.setCcid(ccidText.getText().trim());
				options.setComment(commentText.getText().trim());
			}
			if (overrideButton != null) {
				options.setOverrideSignout(overrideButton.getSelection());
			}
			// The base fields are written first and the subclass fields after them, so
			// applyOptions can rely on the base fields already being set.
			applyOptions();
			if (rememberButton.getSelection()) {
				rememberOptions(store());
			}
			// Stored on every OK or Replace, whether or not Remember is ticked.
			store().setValue(prefix + "always_open_ao_dialog", alwaysOpenButton.getSelection()); //$NON-NLS-1$
		}
		// The button id itself becomes the return code, which gives callers the REPLACE_ID and
		// STOP_ID values.
		setReturnCode(buttonId);
		close();
	}

	/**
	 * @return true to show the CCID and comment
	 */
	protected boolean hasCcidComment() {
		return true;
	}

	/**
	 * @return true to show the override signout box
	 */
	protected boolean hasOverrideSignout() {
		return true;
	}

	/**
	 * Creates the controls of the action's own options in a two-column grid.
	 * @param area the dialog area
	 */
	protected abstract void createOptionControls(Composite area);

	/**
	 * Writes the controls of the action's own options to the options.
	 */
	protected abstract void applyOptions();

	/**
	 * Writes the chosen options to the action's pref_ao_* preferences.
	 * @param store the preference store
	 */
	protected abstract void rememberOptions(IPreferenceStore store);

	/**
	 * @return the plug-in's preference store
	 */
	protected static IPreferenceStore store() {
		return UIPlugin.getDefault().getPreferenceStore();
	}

	/**
	 * Adds a check box over both columns.
	 */
	protected static Button addCheck(Composite area, String label, boolean selected) {
		Button button = new Button(area, SWT.CHECK);
		button.setText(label);
		button.setSelection(selected);
		// Spanning both columns keeps the next label and field pair aligned in its own row.
		GridDataFactory.fillDefaults().span(2, 1).applyTo(button);
		return button;
	}

	/**
	 * Adds a label and a text field.
	 */
	protected static Text addText(Composite area, String label, String value, int limit) {
		new Label(area, SWT.NONE).setText(label);
		Text text = new Text(area, SWT.BORDER);
		text.setTextLimit(limit);
		// A null value becomes "", because SWT Text rejects a null string.
		text.setText(value == null ? "" : value); //$NON-NLS-1$
		// Grabs extra width and asks for about 250 pixels, so fields with short limits such as 8
		// are still a usable size.
		GridDataFactory.fillDefaults().grab(true, false).hint(250, SWT.DEFAULT).applyTo(text);
		return text;
	}

	private static void addInfo(Composite area, String label, String value) {
		new Label(area, SWT.NONE).setText(label);
		// The two labels fill both columns of a single grid row.
		new Label(area, SWT.NONE).setText(value);
	}
}
