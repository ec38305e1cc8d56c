/*
 * Sets up the shared options dialog for a delete with no controls of its own, so only the base
 * CCID, comment and override signout appear. Remember stores only the override signout box, under
 * the delete prefix.
 */
package com.ca.endevor.ui.dialogs;

import com.ca.endevor.element.actionopts.DeleteActionOptions;
import com.ca.endevor.ui.Messages;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * Options of a delete: CCID, comment and override signout. It opens once for all the selected
 * elements; see ActionOptionsDialog for the return codes.
 */
public class DeleteActionOptionsDialog extends ActionOptionsDialog {

	/**
	 * @param parentShell the parent shell
	 * @param options the options to edit
	 * @param multipleElements true when several elements are deleted
	 * @param contextPackage the context package of a "to package" delete, else ""
	 */
	public DeleteActionOptionsDialog(Shell parentShell, DeleteActionOptions options,
			boolean multipleElements, String contextPackage) {
		// perElement is always false here, so the dialog shows plain OK/Cancel or the package
		// buttons, never Skip or Stop.
		super(parentShell, options, false, contextPackage, Messages.DeleteActionOptionsDialog_Title,
				"pref_ao_del_"); //$NON-NLS-1$
	}

	@Override
	protected void createOptionControls(Composite area) {
		// only the common options
	}

	@Override
	protected void applyOptions() {
		// only the common options
	}

	@Override
	protected void rememberOptions(IPreferenceStore store) {
		// overrideButton exists because hasOverrideSignout() stays true for delete; the CCID and
		// comment are not remembered.
		store.setValue("pref_ao_del_override_signout", overrideButton.getSelection()); //$NON-NLS-1$
	}
}
