/*
 * Wraps MessageDialog so that callers pass only a kind, a title, a message and which side is the
 * default. labels(kind) picks the button set, and the default index is derived from its length.
 * Closing the shell returns the index of the last button.
 */
package com.ca.endevor.ui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

/**
 * A message dialog over the active shell with the usual buttons of its kind: Yes/No for
 * QUESTION, OK/Cancel for CONFIRM, Yes/No/Cancel for QUESTION_WITH_CANCEL, OK otherwise.
 * open() returns the index of the pressed button (Yes 0, No 1); closing the dialog counts as
 * the last button (No or Cancel).
 */
public class BasicMessageDialog extends MessageDialog {

	/**
	 * @param kind the MessageDialog kind, e.g. MessageDialog.QUESTION
	 * @param title the title
	 * @param message the message
	 * @param defaultFirst true to make the first button (Yes, OK) the default, false the last
	 */
	public BasicMessageDialog(int kind, String title, String message, boolean defaultFirst) {
		// With defaultFirst false, a QUESTION_WITH_CANCEL dialog defaults to index 2 (Cancel), and
		// a dialog of any other kind with a single OK button defaults to index 0.
		super(Display.getDefault().getActiveShell(), title, null, message, kind, labels(kind),
				defaultFirst ? 0 : labels(kind).length - 1);
	}

	private static String[] labels(int kind) {
		switch (kind) {
		case QUESTION:
			return new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL };
		case CONFIRM:
			return new String[] { IDialogConstants.OK_LABEL, IDialogConstants.CANCEL_LABEL };
		case QUESTION_WITH_CANCEL:
			return new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL,
					IDialogConstants.CANCEL_LABEL };
		default:
			return new String[] { IDialogConstants.OK_LABEL };
		}
	}

	@Override
	protected void handleShellCloseEvent() {
		// Returns the last index, for example 1 for Yes/No or 2 for Yes/No/Cancel, so closing the
		// window reads as No or Cancel.
		setReturnCode(getButtonLabels().length - 1);
		close();
	}
}
